package com.drateto.trade.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class WebViewFragment extends BaseFragment {
	private IFunction function;
	private int accountType;
	private String currentURL;
	private Handler handler;
	private String mPid;
	private String mCurrentPageCommand = "";
	private String mProdId;
	private String mTpProdId;
	private String mSN;
	private String mIMEI;
	private String mOS;
	private long mTimeMargin;

	public AccountPageInfoHelper pageInfoHelper;
	
	private Activity mActivity;

	private DratetoWebViewForAccountsV2 wv;

	private ACCInfo accInfo;
	private UserGroup group;
	private TPLibAdapter TPLib;
	private AccountDialog dialog;
	private STKItem stkItem;
	private String currentIdCode;
	private boolean keepPage , isReload ;
	public void init (String url , int accountType , IFunction function){
		currentURL = url;
		this.accountType = accountType;
		this.function = function;
	}
	
	public void onActivePopMsgReload() {
		isReload = true;
		publishTPCommand(getReloadCommand(), "重新整理頁面中...");
	}
	private TextView mFrameAccountTitle, mOrderAccountTitle, mSecOrderAccountTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TPLib = TPLibAdapter.getInstance(activity);
		group = UserGroup.getInstance();
		AccountVariable accountVariable = TradeUtility.createAccountVariable();
		accountVariable.sn = "G:" + ACCInfo.getInstance().getTPProdID() +CommonInfo.getSimpleSN();
		accountVariable.os = "G:" + CommonInfo.getUserAgent();
		accountVariable.imei = PhoneInfo.imei;
		accountVariable.margin = CommonInfo.margin;
		dialog = new AccountDialog(TPLib.TLHelper, group.getACO(), accountVariable);
		mTpProdId = (accInfo = ACCInfo.getInstance()).getTPProdID();
		mProdId = accountVariable.getProdId(AccountVariable.ProdType.TP);
		mPid = accountVariable.getPid(AccountVariable.ProdType.DRATETO);
		mSN = accountVariable.sn;
		mIMEI = accountVariable.imei;
		mOS = accountVariable.os;
		mTimeMargin = accountVariable.margin;
		mActivity = getActivity();
		pageInfoHelper = new AccountPageInfoHelper();
	}
	public AccountPageInfoHelper.PageInfo getPageInfo() {
		return pageInfoHelper.get();
	}
	
	public void doChangeSOStock(final Context context ,final View v ,final String data[]){
		final String checkKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
    	final CheckBox checkTPWD = (CheckBox) v.findViewById(com.drateto.trade.R.id.CB_TPWD);
		final EditText tpwd = getFOAlterPricePassword(v);
		final boolean isTradePwDialogHID = DB_Utility.checkTradePwDialogHide(context, group.getMapUserInfo().getID());
		if ((TPParameters.getInstance().getTPWD() != 0 && !isTradePwDialogHID) || TPParameters.getInstance().getCAPWD() != 0) {
			if (tpwd.getText().length() <= 0) {
				handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
				return;
			}
		}
		if (TPParameters.getInstance().getTPWD() != 0 && !isTradePwDialogHID) {
			if(checkTPWD != null && checkTPWD.isChecked()){
				DB_Utility.setPreference(activity, checkKey, tpwd.getText().toString().getBytes());
	    	}else{
	    		DB_Utility.deletePreference(activity, checkKey);
	    	}
		}else if(TPParameters.getInstance().getCAPWD() != 0){
			if(!tpwd.getText().toString().equals(DB_Utility.getPassword(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID()))){
				handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_CAPWD_W")));
				return;
			}
			if(checkTPWD != null && checkTPWD.isChecked()){
				group.getMapUserInfo().setCAPWD(tpwd.getText().toString());
			}
		}	
		String alterPrice = ((EditText)v.findViewById(com.drateto.trade.R.id.ET_ChangePrice)).getText().toString().trim();
		if (alterPrice.equals("市價"))
			alterPrice = "M";
		else if(alterPrice.equals("範圍市價"))
			alterPrice = "N";
		else if(alterPrice.equals("跌停"))
			alterPrice = "#1";
		else if(alterPrice.equals("平盤"))
			alterPrice = "#5";
		else if(alterPrice.equals("漲停"))
			alterPrice = "#9";
		else {
			if (alterPrice.length() <= 0 || Double.parseDouble(alterPrice) < 0.0){
				handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("FO_ALERTPRICE_W")));
				return;
			}
		}
		String signString = "";
		if (!alterPrice.equals("")){
			TradeInfo tInfo = new TradeInfo();
			tInfo.setStockID(data[1]);
			tInfo.setOriginalVol(data[2]);
			tInfo.setChangeVol(data[3]);
			tInfo.setUnit(data[4]);
			tInfo.setPrice(data[8]);
			tInfo.setORDERNO(data[9]);
			tInfo.setONO(data[10]);
			tInfo.setORDERPRICE(alterPrice);
			if(tpwd != null)tInfo.setTPpwd(tpwd.getText().toString().trim());
			if(isTradePwDialogHID){
				tInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
			}
			if (TPParameters.getInstance().isCERT64()){
				tInfo.setCERT64(AccountUtility.getCERT64(activity , group.getMapUserInfo()));
			}
			tInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID()));
			String mDeviceID = "G:" + ACCInfo.getInstance().getTPProdID() +CommonInfo.getSimpleSN();
			if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()){
				if(TPParameters.getInstance().getRAWSP()!= null){
					Hashtable _raw = TPParameters.getInstance().getRAWSP();
					Hashtable<String, String> _data = TPUtil.setupRAWDATA(activity, _raw, tInfo, group.getMapUserInfo(), accInfo.getTPProdID(), "G:" + accInfo.getTPProdID(), mDeviceID, CommonInfo.getUserAgent(), PhoneInfo.imei, CommonInfo.margin);
					try {
						signString = TPParameters.getInstance().getRAWSP_String(_data);
					}catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
						e.printStackTrace();
					}
					formatSign(tInfo, signString);
				}
				else{
					RawDataObj obj = new RawDataObj();
					obj.setAccount_type(group.getMapUserInfo().getSelectSCUserDetailInfo().getTYPE());
					obj.setAccount_BID(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID());
					obj.setAccount_AC(group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());
					obj.setAccount_ID(group.getMapUserInfo().getID());
					obj.setAccount_ip(group.getMapUserInfo().getIP());
					obj.setStock_odo(data[9]);
					obj.setStock_odoserial(data[10]);
					obj.setStock_pricce(alterPrice);
					obj.setAccount_PW(group.getMapUserInfo().getPWD());
					obj.setCNT(data[8]);
					obj.setSEQNO_F(data[9]);
					obj.setSEQNO_L(data[10]);
					if (data[12].equals("3")){
						obj.setMarket("06");//興櫃
					}
					else{
						obj.setMarket("01");//非興櫃
					}
					if (data[13].equals("1")){
						obj.setStock_market("S_MARKET_NORMAL");
					}else if(data[13].equals("2")){
						obj.setStock_market("S_MARKET_SHARE");
					}
					else if(data[13].equals("3")) {
						obj.setStock_market("S_MARKET_AFTER");
					}
					else {
						obj.setStock_market("S_MARKET_NORMAL");
					}
					RawDataExceptions.raw_data = obj;
					String[] pData = RawDataExceptions.getRawData(activity ,  "G:" + accInfo.getTPProdID() ,   "3", CommonInfo.margin);
					new Base64();
					tInfo.setCertID(CertificateUtility.getCertSerial(activity,accInfo.getTPProdID(), group.getMapUserInfo().getID()));
					tInfo.setCACN(CertificateUtility.getCN(activity,accInfo.getTPProdID(), group.getMapUserInfo().getID()));
					tInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID()));
					pData[0] = TradeHelper.setupRawData(tInfo, pData);
					FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID());
					try {
						tInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID(), pData[0], (TPParameters.getInstance().getP7() == 1 ? true:false)));
						Logger.debug("S2=pid=="+accInfo.getTPProdID()+"\r\n" +CommonInfo.margin);
					}catch (Exception e2) {
						e2.printStackTrace();
						Logger.debug("S2=pid=="+accInfo.getTPProdID()+"\r\n" +mTimeMargin+"\r\n" + e2.getMessage());
					}
				}
			}
			String telegram = TPTelegram.doTradeAlterPrice(group.getMapUserInfo() , tInfo , mSN , mIMEI , mTimeMargin ,mPid , group.getUser(0).getID());
			telegram = filterTag(telegram);
			publishTPCommand(telegram,null);
		}
		else {
			handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("FO_ALERTPRICE_W")));
		}
	}
	
	public void focusView(int startAt) {
		wv.dratetoLibFocus(startAt);
	}
	
	public String[] formatSPtoSS(String[] content) {
		String[] result = new String[content.length - 3];
		// fields 6 to 8 of the source are dropped
		result[0] = content[0];
		result[1] = content[1];
		result[2] = content[2];
		result[3] = content[3];
		result[4] = content[4];
		result[5] = content[5];
		result[6] = content[9];
		result[7] = content[10];
		if (content.length > 11) 
			for (int i=11; i<content.length; i++) 
				result[i - 3] = content[i];
		return result;
	}
	
	public boolean formatSign(TradeInfo tInfo , String signString) {
		new Base64();
		tInfo.setCertID(CertificateUtility.getCertSerial(mActivity,mTpProdId, group.getMapUserInfo().getID()));
		tInfo.setCACN(CertificateUtility.getCN(mActivity,mTpProdId, group.getMapUserInfo().getID()));
		tInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
		if(TPParameters.getInstance().getCAZERO() != 0)
			signString += '\u0000';
		signString = TradeHelper.setupRawDataFromString(tInfo, signString);
		FS_DB_Utility.setOldGCCAbyID(mActivity,mTpProdId, group.getMapUserInfo().getID());
		try {
			tInfo.setSignCA(CertificateUtility.signIn(mActivity,mTpProdId, group.getMapUserInfo().getID(), signString, (TPParameters.getInstance().getP7() == 1 ? true:false)));
		}catch (Exception e2) {
			handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
			return false;
		}
		return true;
	}
	
	public EditText getFOAlterPricePassword(View view) {
		if(accInfo.isLongTouchShowPw) 
			return (EditText) view.findViewById(R.id.et_show_mp);
		else 
			return (EditText) view.findViewById(R.id.ET_TPWD);
	}
	
	public String getFilterContext() {
		return wv.getFilterData();
	}
	
	public void getFilterView() {
		dialog.setFilterData(wv.getFilterData());
		if (wv.isResetFilter())
			dialog.resetDefaultItem();
		dialog.showFilterDialog(new AccountDialog.IAccountV2Action() {
			@Override
			public void reloadByFilterData(String filterData) {
				if (wv != null) {
					LinkedHashMap<String, String> filterResult = wv.getFilterResult();
					wv.setFilterResetData(filterData.split("@"));
					String[] data = filterData.split("@");
					for (int i = 0; i < data.length; i++) {
						String[] item = data[i].split(":");
						if (item.length > 1) {
							if (item[0].startsWith("AccountList")) {
								int selectedPosition = Integer.parseInt(item[1]);
								String[] accounts = group.getUserAccount(mActivity , accountType);
								String accountNames[] = group.getUserAccountName(mActivity , accountType);
								String[] accountParts = accounts[selectedPosition].split("-");
								group.mapUser(accountType,accountParts[0], accountParts[1]);
								group.getMapUserInfo().mapAccount((UserDetailInfo) group.getTotalUnhideenAccountList(mActivity , accountType).get(selectedPosition));
								String value = accounts[selectedPosition];
								String name = accountNames[selectedPosition];
								mOrderAccountTitle.setText(name);
								mOrderAccountTitle.setTag(value);
								if(mSecOrderAccountTitle != null){
									mSecOrderAccountTitle.setText(name);
									mSecOrderAccountTitle.setTag(value);
								}
								UICalculator.setAutoText(mFrameAccountTitle, group.getMapUserInfo().getCurrentAccount(accountType).getBID() + "-" + group.getMapUserInfo().getCurrentAccount(accountType).getAC() +
										" " + group.getMapUserInfo().getCurrentAccount(accountType).getUSERNAME(),mFrameAccountTitle.getWidth(),(int) UICalculator.getRatioWidth(mActivity, 15));
							}
							else {
								filterResult.put(item[0], item[1]);
							}		
						}
						else
							filterResult.put(item[0], "");
					}
					filterResult.put("IDNO",group.getMapUserInfo().getID());
					filterResult.put("BID",group.getMapUserInfo().getCurrentAccount(accountType).getBID());
					filterResult.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType).getAC());
					filterResult.put("PWD",group.getMapUserInfo().getPWD());
					wv.setFilterResult(filterResult);
					wv.dratetoLibReload();
				}
			}
			
		});
	}
	public String getReloadCommand() {
		AccountPageInfoHelper.PageInfo info= pageInfoHelper.get();
		if (info == null)
			return mCurrentPageCommand;
		else
			return info.command;
	}
	
	public DratetoWebViewExtImpl getWebView() {
		return wv;
	}
	
	public boolean isKeepPage() {
		return keepPage;
	}
	
	public View layoutShowPW(View view) {
		View view1 = view;
		ImageView imageView = (ImageView) view1.findViewById(R.id.imv_show_mp);
		final EditText ed = (EditText) view1.findViewById(R.id.et_show_mp);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int index = ed.getSelectionStart();
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				ed.setSelection(index);
				return true;
			}
		});
		return view1;
	}
	public void onChangeSOSTOCK(final String[] data){
			currentIdCode = null;
			PublishTelegram pubTel = PublishTelegram.getInstance();
			String serverName = pubTel.getServerName(data[1], true);
			
			String content = FunctionTelegram.getInstance().getSTKFull(data[1]);
			pubTel.send(serverName, content, new ICallback() {
				
				@Override
				public void callbackTimeout() {
					handler.sendMessage(handler.obtainMessage(1, "發送帳務電文逾時!"));			
				}
				
				@Override
				public void callback(TelegramData telegramData) {
					if (telegramData.isSuccess()) {
						String funcID = TPParse.parseTelegram(activity, telegramData).funcID;
						if ("GETSTK".equals(funcID)) {
							byte[] b = CommonUtility.copyByteArray(telegramData.content);
							STKItem si = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY , b).list.get(0);
							if (si != null && si.error == null){
								if(si.marketType == null || si.type == null || si.type.equals("ZZ")){
									handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("O_STOCK_UNAVAILBLE")));
								}
								else {
									stkItem = si;
									currentIdCode = si.code;
									ArrayList<Object> l = new ArrayList<Object>();
									l.add(data);
									l.add(si);
									handler.sendMessage(handler.obtainMessage(27, l));		
								}
							}
							else {
								handler.sendMessage(handler.obtainMessage(1, si.error));
							}
							
						} else {
							handler.sendMessage(handler.obtainMessage(1,"查無此商品!"));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(1, telegramData.message));
					}
				}
					
			});
	}
}
