package com.drateto.trade.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.NetworkManager;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.model.TpCommandAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.order.NewOrderFrame;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class WebViewFragment extends BaseFragment {
	
	private Handler handler;

	private DratetoWebViewForAccountsV2 wv;
	private LinearLayout main_layout;

	private String currentURL;

	private Activity mActivity;
	private UserGroup group;
	private AccountDialog dialog;
	private int accountType;

	private TextView mOrderAccountTitle;
	private TextView mSecOrderAccountTitle;
	private TextView mFrameAccountTitle;
	private boolean isReload;
	private NewOrderFrame.MyAccountWebViewCallback mCallback;
	private ImageView filterBtn;

	private IOrderActionListener orderActionListener;

	private String mTpProdId;
	private String mPid;
	private String mSN;
	private String mOS;
	private String mIMEI;

	private long mTimeMargin;

	private ProgressBar mProgress;

	public interface IOrderActionListener {
		void onForward(ForwardId forwardId, String data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.drateto.trade.R.layout.fragment_webview_layout,
				container, false);

		main_layout = (LinearLayout) view.findViewById(com.drateto.trade.R.id.main_layout);
		mProgress = (ProgressBar) view.findViewById(R.id.webview_progressbar);

		if (TextUtils.isEmpty(currentURL)) {
			if (savedInstanceState != null)
				currentURL = savedInstanceState.getString("URL", currentURL);

		}
		if (currentURL != null) {
			wv = new DratetoWebViewForAccountsV2(getActivity());

			wv.setBackgroundColor(0);

			wv.setProgressBar(mProgress);

			// setup the javascript to android hook
			wv.setTpCommandAction(new TpCommandAction() {

				@Override
				public void showNewWebPage(String[] params) {

				}

				@Override
				public void onSendEddaTelegram(String url,
						IWebViewClientTelegram webViewTelegram) {

				}

				@Override
				public void onSendScanTelegram(String url,
						IWebViewClientTelegram webViewTelegram) {

				}

				@Override
				public void onForward(ForwardId id, Object data) {
					if (orderActionListener != null) {
						orderActionListener.onForward(id,  (String)data);
					}

				}

				@Override
				public void do$Action(String command) {

				}

				@Override
				public void doTpCommandAction(String command) {

				}

				@Override
				public void dialPhone(String phoneNo) {

				}

				@Override
				public void onExitApp() {

				}

				@Override
				public void sendTelegramCommand(AccountWebView.AccountWebViewCallback.TPCommandParameter command) {

				}
			});

			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					wv.shouldSkipPageFinished(wv, currentURL);

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					String traderRoot = mActivity.getFilesDir().getPath()
							+ "/billing/";
					int offset = url.indexOf(traderRoot)
							+ traderRoot.length();
					String uri = url.substring(offset);
					
					boolean isTP = false;
					if(uri.startsWith("$")){
					    isTP = !uri.startsWith("$INFO");
						isTP = doAction(uri, isTP);
				}
					if(isTP){	
						return true;	
					}else{

						return super.shouldOverrideUrlLoading(view, url);	
						
					
					}
				}
				
			});

			main_layout.addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

		}

		// 由於filter不會reset所以要每次這裡才給它帶入預設值吧
		LinkedHashMap<String, String> tmp = wv.getFilterResult();
		tmp.put("IDNO", group.getMapUserInfo().getID());
		tmp.put("BID", group.getMapUserInfo().getCurrentAccount(accountType)
				.getBID());
		tmp.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType)
				.getAC());
		tmp.put("PWD", group.getMapUserInfo().getPWD());
		
		return view;
	}
	
	@Override
	  public void onDestroyView() {
		if (NetworkManager.getInstance().hasObserver(wv.pushStock)) {
			NetworkManager.getInstance().removeObserver(wv.pushStock);
		}
	    super.onDestroyView();
	  }

	@Override
	public void onPause() {
		if (wv != null) {
			wv.dratetoLibClose();
			 if(NetworkManager.getInstance().hasObserver(wv.pushStock)){
				   NetworkManager.getInstance().removeObserver(wv.pushStock);
			    }
			
		}
		super.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("URL", currentURL);
	}

	public void reloadView() {
		if (wv.isResetFilter()) {
			LinkedHashMap<String, String> resetvalue = wv.getFilterResult();
			wv.setFilterResetData(dialog.resetDefaultItem().split("@"));
			String[] paramArray = dialog.resetDefaultItem().split("@");
			dialog.resetDefaultItem();
			for (int i = 0; i < paramArray.length; i++) {
				String[] strArray = paramArray[i].split(":");
				if (strArray.length > 1) {
					resetvalue.put(strArray[0], strArray[1]);
				} else {
					resetvalue.put(strArray[0], "");
				}
				
			}
			resetvalue.put("IDNO", group.getMapUserInfo().getID());
			resetvalue.put("BID", group.getMapUserInfo().getCurrentAccount(accountType).getBID());
			resetvalue.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType).getAC());
			resetvalue.put("PWD", group.getMapUserInfo().getPWD());
			wv.setFilterResult(resetvalue);
			
		}

		 if(NetworkManager.getInstance().hasObserver(wv.pushStock)){
			   NetworkManager.getInstance().removeObserver(wv.pushStock);
		    }
		if (filterBtn != null) {
			wv.setFilterBtn(filterBtn);
			filterBtn = null;
		}

		if (wv.getisAleadyTag()) {
			wv.dratetoLibFocus(1);
			wv.dratetoLibReload();
		} else {
			wv.loadUrl(currentURL);
		}
	
	}

	public void resetDefaultItem() {
		dialog.resetDefaultItem();
	}

	public void setAccountUI(TextView orderAccountTitle,
			TextView secOrderAccountTitle, TextView frameAccountTitle) {
		mOrderAccountTitle = orderAccountTitle;
		mFrameAccountTitle = frameAccountTitle;
		mSecOrderAccountTitle = secOrderAccountTitle;
	}

	public void setActivation() {
		if (wv != null) {
			wv.setActivation();
		}
	}

	public void setCallback(NewOrderFrame.MyAccountWebViewCallback callback) {
		mCallback = callback;
	}

	public void setFilterBtn(ImageView imageView) {
		filterBtn = imageView;
	}

	public void setOrderActionListener(IOrderActionListener listener){
		this.orderActionListener = listener;
	}

	public void setRELOAD(boolean isReload) {
		this.isReload = isReload;
	}

	
	public TradeInfo setupFOTradeChangeRawData(Context context, TradeInfo tradeInfo,
			String[] tags, String price, String orcn) {
		String strTradKind = "";
		if (TPParameters.getInstance().getRAWFP() != null) {
			
			Hashtable<String, String> rawData = TPUtil.setupRAWDATA(
					context, TPParameters.getInstance().getRAWFP(),
					tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN,
					mOS, mIMEI, mTimeMargin);

			try {
				strTradKind = TPParameters.getInstance().getRAWFP_String(rawData);

			} catch (Exception e) {
				Message msg = handler.obtainMessage(1, e.getMessage());
				handler.sendMessage(msg);
				e.printStackTrace();
			}

			boolean isChangePlace = formatSign(tradeInfo, strTradKind);
			if (isChangePlace) {
				return tradeInfo;
			}

		} else {

			RawDataObj raw_data = new RawDataObj();
			raw_data.setAccount_type(group.getMapUserInfo()
					.getSelectFCUserDetailInfo().getTYPE());
			raw_data.setAccount_BID(group.getMapUserInfo()
					.getSelectFCUserDetailInfo().getBID());
			raw_data.setAccount_AC(group.getMapUserInfo()
					.getSelectFCUserDetailInfo().getAC());
			raw_data.setAccount_ID(group.getMapUserInfo().getID());

			if (mTpProdId.toUpperCase(java.util.Locale.US).equals("DCN")) {
				raw_data.setFo_Price(price);
				raw_data.setFo_Orcn(orcn);
				raw_data.setFo_Vol(tags[2]);
				raw_data.setFo_Odo(tradeInfo.getORDERNO());
				raw_data.setFo_OdoSerial(tradeInfo.getONO());
				raw_data.setAccount_type(tags[10]);
			}else if(mTpProdId.toUpperCase(java.util.Locale.US).equals("HNS")){
				raw_data.setFo_Odo(tradeInfo.getONO());
				raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
				raw_data.setFo_Orcn(orcn);
				raw_data.setFo_Price(price);
				
				String[] str_orderno = tradeInfo.getORDERNO().split("_");
				raw_data.setAccount_type(str_orderno[3]);
			}else if (mTpProdId.toUpperCase(java.util.Locale.US).equals("CSC")) {
				raw_data.setFo_Price(price);
				raw_data.setAccount_ip(group.getMapUserInfo().getIP());
				raw_data.setFo_Odo(tradeInfo.getONO());
				raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
				raw_data.setFo_Vol(tags[2]);
				raw_data.setFo_Orcn(orcn);
			}  else if (mTpProdId.toUpperCase(java.util.Locale.US).equals("PLS")) {

				raw_data.setAccount_Combination(group.getMapUserInfo()
						.getSelectFCUserDetailInfo().getFTemp());
				raw_data.setStock_action(4);
				raw_data.setFo_Item(tags[10]);
				raw_data.setFo_Vol(tags[2]);

				String[] selectedArray = null;

				selectedArray = tags[12].split("_");
				if (selectedArray.length > 0) {
					raw_data.setFo_CP1(selectedArray[0]);
					raw_data.setFo_Date1(selectedArray[1]);
					raw_data.setFo_Price1(selectedArray[2]);
					raw_data.setFo_BS1(selectedArray[3]);
				}

				String select = tags[13];
				selectedArray = select.split("_");
				if (selectedArray.length > 1) {
					raw_data.setFo_CP2(selectedArray[0]);
					raw_data.setFo_Date2(selectedArray[1]);
					raw_data.setFo_Price2(selectedArray[2]);
					raw_data.setFo_BS2(selectedArray[3]);
				} else {
					raw_data.setFo_CP2("");
					raw_data.setFo_Date2("");
					raw_data.setFo_Price2("");
					raw_data.setFo_BS2("");
				}

				raw_data.setFo_Kind(tags[14]);
				raw_data.setFo_Mark(tags[15]);

				raw_data.setFo_Price(price);
				 raw_data.setFo_PriceType(tags[16]);
				raw_data.setFo_TradeDate(tags[17]);
				raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
				raw_data.setFo_Orcn(orcn);

			} else if (mTpProdId.toUpperCase(java.util.Locale.US).equals("SKIS")) {
				raw_data.setFo_Orcn(orcn);
				raw_data.setFo_Odo(tradeInfo.getORDERNO());
				raw_data.setFo_OdoSerial(tags[10]);
				raw_data.setFo_Price(price);
				raw_data.setAccount_type(tags[11]);
			} else if (mTpProdId.toUpperCase(java.util.Locale.US).equals("MLS")) {
				raw_data.setAccount_PW(group.getMapUserInfo().getPWD());
				if (tags[9].equals("N")) {
					raw_data.setfo_Double(true);
				}
				raw_data.setFo_Odo(tags[10]);
				raw_data.setAccount_ip(group.getMapUserInfo().getIP());
				raw_data.setFo_Vol(tags[2]);
				raw_data.setFo_Price(price);
				if (price.equals("M")) {
					raw_data.setFo_Mark("1");
				} else {
					raw_data.setFo_Mark("2");
				}
				raw_data.setFo_Orcn(orcn);

			} 

			String cmdType = "7";
			if (mTpProdId.toUpperCase(java.util.Locale.US).equals("MLS")
					|| mTpProdId.equals("SKIS")) {
				cmdType = "10";
			}

			RawDataExceptions.raw_data = raw_data;

			String[] retSign = RawDataExceptions
					.getRawData(mActivity, mTpProdId, cmdType,
							mTimeMargin);
			Base64 base = new Base64();

			
			tradeInfo
					.setCertID(CertificateUtility.getCertSerial(context,
							mTpProdId, group.getMapUserInfo().getID()));
			tradeInfo.setCACN(CertificateUtility.getCN(context, mTpProdId,
					group.getMapUserInfo().getID()));
			tradeInfo.setOU(FS_DB_Utility.getFSOU(context,
					mTpProdId, group.getMapUserInfo().getID()));


				if (mTpProdId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					tradeInfo.setCertID(CertificateUtility.getCN(context,
							mTpProdId, group.getMapUserInfo().getID()));
					tradeInfo.setCASN(CertificateUtility.getCertSerial(
							context, mTpProdId, group.getMapUserInfo().getID()));
					
					tradeInfo.setRawData(base.encode(IOUtility.readBytes(retSign[1])));
				} else {
					retSign[0] = TradeHelper.setupRawData(tradeInfo,
							retSign);
				}


			FS_DB_Utility.setOldGCCAbyID(context, mTpProdId,
					group.getMapUserInfo().getID());
			try {
				tradeInfo
						.setSignCA(CertificateUtility.signIn(
								context,
								mTpProdId,
								group.getMapUserInfo().getID(),
								retSign[0],
								(TPParameters.getInstance().getP7() == 1) ? true
										: false));
				return tradeInfo;
			} catch (Exception e1) {
				e1.printStackTrace();
				Logger.debug("S2=pid=="
						+ mTpProdId
						+ "\nuid=="
						+ group.getMapUserInfo()
								.getID()
						+ "\n" + mTimeMargin + "\n"
						+ e1.getMessage());
				Message msg = handler.obtainMessage(1,
						ACCInfo.getMessage("SNP_CASIGN_MSG"));
				handler.sendMessage(msg);
				return null;
			}

		}
		return null;
	}

	public void showProgress(){
		if(mProgress != null && !mProgress.isShown()){
			mProgress.setVisibility(ViewGroup.VISIBLE);
		}
	}

}
