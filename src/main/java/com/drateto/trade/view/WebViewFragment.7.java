package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class WebViewFragment extends BaseFragment {

	private ACCInfo accInfo;
	private String currentIdCode;
	private UserGroup group;
	private boolean keepPage;
	private Activity mActivity;
	private NewOrderFrame.MyAccountWebViewCallback mCallback;
	private AccountWebView.CustomDialogInterface mCustomDialogInterface;
	private String mIMEI;
	private String mOS;
	private String mPid;
	private ProgressBar mProgress;
	private String mSN;
	private long mTimeMargin;
	private String mTpProdId;
	private STKItem stkItem;
	private String mCurrentPageCommand = "";
	public boolean isNewAO = true;
	private Handler handler;

	/**
	 * Routes a page request by its first character. Only a plain command changes
	 * mCurrentPageCommand, and only that path returns a non-empty string.
	 */
	private String executeQueryDialog(String type, String params) {
		String rtn = "";
		if (params.startsWith("[") || params.startsWith("{")) {
			// 看起來像是 JSON 的格式則丟到外面做 LIVE QUERY
			mCallback.executeQuery(type, params, null, params);
		} else if (params.startsWith("$")) {
			// doAction 執行預設的 action
			doAction(params, false);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			rtn = processCommand(params, map);
			mCurrentPageCommand = rtn;
		}
		return rtn;
	}

	/**
	 * Drops the leading tag from a telegram: "[AB]XYZ" gives "XYZ". The "{" branch cuts at the
	 * first "}", and if there is none, indexOf gives -1 and the whole string is kept.
	 */
	private String filterTag(String str) {
		int startIndex;
		if (str.indexOf("]") != -1) {
			startIndex = str.indexOf("]");
			str = str.substring(startIndex + 1);
		} else if (str.indexOf("{") != -1) {
			startIndex = str.indexOf("}");
			str = str.substring(startIndex + 1);
		}
		return str;
	}

	/**
	 * Signs the raw data built from arrText and stores the signature in tInfo.
	 * @param tInfo	        TradeInfo
	 * @param arrText       sign data, arrText[0] receives the formatted raw data
	 */
	private boolean formatSign2(TradeInfo tInfo, String[] arrText) {
		new Base64();

		// Certificate serial, CN and OU go into tInfo before setupRawData, because the raw data is
		// built from tInfo.
		tInfo.setCertID(CertificateUtility.getCertSerial ( mActivity , mTpProdId , group.getMapUserInfo().getID() ));
		tInfo.setCACN(CertificateUtility.getCN ( mActivity , mTpProdId , group.getMapUserInfo().getID() ));
		tInfo.setOU(FS_DB_Utility.getFSOU(mActivity , mTpProdId , group.getMapUserInfo().getID() ));

		// When CAZERO is set, the signed text carries a trailing NUL. It must be added before the
		// raw data is built, or the NUL is not signed.
		if (TPParameters.getInstance().getCAZERO() != 0)
			arrText[1] += '\0';

		arrText[0] = TradeHelper.setupRawData(tInfo, arrText);
		// This runs before signing, so it takes effect even if the signature then fails.
		FS_DB_Utility.setOldGCCAbyID( mActivity, mTpProdId, group.getMapUserInfo().getID() ); 

		 	try {
				// The P7 parameter selects the signature form; a value of 1 requests it.
				String rawsign = CertificateUtility.signIn( mActivity , mTpProdId , group.getMapUserInfo().getID() , arrText[0] , TPParameters.getInstance().getP7() == 1);
				tInfo.setSignCA( rawsign);
				return true;
			} catch (Exception ex) {
				handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
				return false;
			}

	}

	/**
	 * Converts an order volume into the number of units that can still be changed, keeping one
	 * unit back for most products. Below one unit (unit 1000, volume 500) the result is 499, or
	 * 500 for TSS. Otherwise unit 1000 and volume 2500 give 2500/1000 - 1 = 1, or 2 for SUN, MLS
	 * and TSS.
	 */
	private int getChangableVolume(int volume, int unit) {
		String tpProdID = ACCInfo.getInstance().getTPProdID();
		if (unit > 0 && volume < unit) {
			if (!tpProdID.equals("TSS")) {
				volume--;
			}
		} else {
			// A unit of zero or less counts as 1 so the division below cannot divide by zero.
			if (unit <= 0) {
				unit = 1;
			}
			Locale locale = Locale.US;
			// SUN and MLS are compared case-insensitively, but TSS must match exactly.
			if (!tpProdID.toUpperCase(locale).equals("SUN") && !tpProdID.toUpperCase(locale).equals("MLS")
					&& !tpProdID.equals("TSS")) {
				volume = volume / unit - 1;
			} else {
				volume /= unit;
			}
		}
		return volume;
	}

	/**
	 * A custom dialog provider, when one is set, decides the style of every dialog here.
	 */
	private AlertDialog.Builder getDialogStyle(Context context) {
		AccountWebView.CustomDialogInterface customDialogInterface = this.mCustomDialogInterface;
		if (customDialogInterface != null) {
			return customDialogInterface.getCustomDialog(context);
		}
		return new AlertDialog.Builder(context);
	}

	// 查詢 params[1] 的商品資料，成功後記錄為目前商品
	private void getStkSOActionPopUpWindow(String[] params) {
		currentIdCode = null;
		PublishTelegram publish = PublishTelegram.getInstance();
		publish.send(publish.getServerName(params[1], true), FunctionTelegram.getInstance().getSTKFull(params[1]),
				new ICallback() {
			@Override
			public void callback(TelegramData data) {
				if (data.isSuccess()) {
					if ("GETSTK".equals(TPParse.parseTelegram(WebViewFragment.this.hostActivity, data).funcID)) {
						STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
								CommonUtility.copyByteArray(data.content)).list.get(0);
						if (item != null && item.error == null) {
							if (item.marketType != null) {
								String type = item.type;
								if (type != null && !type.equals("ZZ")) {
									WebViewFragment.this.stkItem = item;
									WebViewFragment.this.currentIdCode = item.code;
									WebViewFragment.this.handler.sendEmptyMessage(34);
									return;
								}
							}
							WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1,
									ACCInfo.getMessage("O_STOCK_UNAVAILBLE")));
						} else {
							WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1,
									item.error));
						}
					} else {
						WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1,
								"\u67e5\u7121\u6b64\u5546\u54c1!"));
					}
				} else {
					WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1, data.message));
				}
			}

			@Override
			public void callbackTimeout() {
				WebViewFragment.this.handler.sendMessage(WebViewFragment.this.handler.obtainMessage(1,
						"\u767c\u9001\u5e33\u52d9\u96fb\u6587\u903e\u6642!"));
			}
		});
	}

	/**
	 * data[0] is the text shown in the dialog and data[1] the stock id. Later indexes depend on
	 * the product: TCS uses 2 and 3, MLS and HNS use 2, DCN uses 2 and 3, FUL uses 2 to 5, and FSC
	 * uses 3 to 6.
	 */
	private void new_AO(final String[] data) {
		final UserInfo userInfo = group.getMapUserInfo();

		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View textEntryView = factory
				.inflate(R.layout.accounts_web_check, null);

		((TextView) textEntryView.findViewById(R.id.TV_Data))
				.setText(data[0]);

		final CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.CB_TPWD);

		EditText passwordView;
		// With long-touch display enabled, the ET_TPWD field is hidden and the password is read
		// from et_show_mp instead. All later checks use pwdField, whichever field was chosen.
		if (accInfo.isLongTouchShowPw) {
			// 使用可顯示密碼的輸入框
			textEntryView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			textEntryView.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			passwordView = (EditText) textEntryView.findViewById(R.id.et_show_mp);
			layoutShowPW(textEntryView);
		} else {
			passwordView = (EditText) textEntryView.findViewById(R.id.ET_TPWD);
		}
		final EditText pwdField = passwordView;

		if (mTpProdId.equals("ESUN")) {
			pwdField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			// ESUN凭证密码只限于十码
		}

		// The password row is hidden only when no CA password is required and either no trade
		// password is required or the product is SUN.
		if (TPParameters.getInstance().getCAPWD() == 0
				&& (TPParameters.getInstance().getTPWD() == 0 || this.accInfo
						.getTPProdID().equals("SUN"))) {
			((LinearLayout) textEntryView.findViewById(R.id.LinearLayout02))
					.setVisibility(View.GONE);
		} else if (TPParameters.getInstance().getTPWD() == 1) {
			if (!userInfo.getCAPWD().equals("")) {
				pwdField.setText(userInfo.getCAPWD());
				cb.setChecked(true);
			}
		} else if (TPParameters.getInstance().getCAPWD() != 0) {
			((TextView) textEntryView.findViewById(R.id.TV_TPWD)).setText(ACCInfo
					.getMessage("CA_DIALOG_PW_TITLE"));

			pwdField.setHint(ACCInfo.getMessage("CA_MP"));
			if (!userInfo.getCAPWD().equals("")) {
				pwdField.setText(userInfo.getCAPWD());
				cb.setChecked(true);
				// In mode 2 a saved CA password is filled in and the row is hidden, so the user is
				// not asked again.
				if (TPParameters.getInstance().getCAPWD() == 2) {
					((LinearLayout) textEntryView.findViewById(R.id.LinearLayout02))
							.setVisibility(View.GONE);
				}
			}
		}

		// This runs after the view is built but before the dialog is shown, so a failed check
		// shows nothing.
		if (!checkCACODE()) {
			return;
		}

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("AO_TITLE"))
				.setView(textEntryView)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 需要輸入密碼但未輸入
								if ((!accInfo.getTPProdID().equals("SUN")
										&& TPParameters.getInstance().getTPWD() != 0
										|| TPParameters.getInstance().getCAPWD() != 0)
										&& pwdField.getText().length() <= 0) {
									Toast.makeText(
											mActivity,
											ACCInfo.getMessage("O_TPPWD_W"),
											Toast.LENGTH_SHORT).show();
									return;
								}
								// The CA password must match the stored one before anything is
								// saved or signed. The checkbox decides whether it is remembered;
								// unchecked clears the saved copy.
								if (TPParameters.getInstance().getCAPWD() != 0) {
									// must be set password.
									if (!pwdField
											.getText()
											.toString()
											.equals(DB_Utility
													.getPassword(
															mActivity,
															mTpProdId,
															userInfo.getID()))) {
										Toast.makeText(
												mActivity,
												ACCInfo.getMessage("O_CAPWD_W"),
												Toast.LENGTH_SHORT).show();
										return;
									}
									if (cb != null && cb.isChecked()) {
										userInfo.setCAPWD(pwdField
												.getText().toString());
									} else {
										userInfo.setCAPWD("");
									}
								} else if (TPParameters.getInstance().getTPWD() != 0) {
									if (cb != null && cb.isChecked()) {
										userInfo.setTPWD(pwdField.getText()
												.toString());
									} else {
										userInfo.setTPWD("");
									}
								}

								TradeInfo info = new TradeInfo();
								info.setStockID(data[1]);

								if (TPParameters.getInstance().isCERT64()) {
									info.setCERT64(AccountUtility
											.getCERT64(mActivity, group
													.getMapUserInfo()));
								}
								info.setOU(FS_DB_Utility.getFSOU(
										mActivity, mTpProdId, group.getMapUserInfo().getID()));

								// Signing happens only when the selected sub-account needs a CA.
								// Products with no matching branch leave re true and send
								// unsigned.
								if (group.getMapUserInfo().getSelectSCUserDetailInfo()
										.isNeedCA()) {
									boolean re = true;
									if (TPParameters.getInstance()
											.getRAWAO() != null) {
										Hashtable<String, String> rAOtranAct = TPParameters
												.getInstance().getRAWAO();
										Hashtable<String, String> rAOAct = TPUtil
												.setupRAWDATA(mActivity,
														rAOtranAct, info, group.getMapUserInfo(),
														mTpProdId, mPid, mSN, mOS,
														mIMEI, mTimeMargin);
										String rawAo = "";
										// If building the RAWAO string fails, the error is posted
										// but signing still runs, with an empty rawAo.
										try {
											rawAo = TPParameters
													.getInstance()
													.getRAWAO_String(
															rAOAct);

										} catch (Exception e) {
											handler.sendMessage(handler.obtainMessage(1,
													e.getMessage()));
											e.printStackTrace();
										}
										re = formatSign(info, rawAo);
									} else if (mTpProdId.equals("TCS")
											|| mTpProdId.equals("SLS")) {
										RawDataObj rawdata = new RawDataObj();

										UserInfo mapUserInfo = group.getMapUserInfo();
										rawdata.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										rawdata.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										// TCS signs with the sub-account ID, while SLS signs with
										// the login ID.
										if (mTpProdId.equals("TCS")) {
											rawdata.setAccount_ID(mapUserInfo
													.getSelectSCUserDetailInfo()
													.getID());
										} else {
											rawdata.setAccount_ID(mapUserInfo
													.getID());
										}
										rawdata.setAccount_ip(mapUserInfo.getIP());
										rawdata.setStock_id(data[1]);
										rawdata.setsdate(data[2]);
										if (mTpProdId.equals("TCS"))
											rawdata.setpdate(data[3]);
										// The raw data is handed over through a static field, so
										// it must be set just before getRawData.
										RawDataExceptions.raw_data = rawdata;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"9",
														mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("SKIS")) {
										RawDataObj raw = new RawDataObj();
										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setStock_id(data[1]);
										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"9",
														mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("MLS")) {
										RawDataObj raw = new RawDataObj();
										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setAccount_ID(mapUserInfo
												.getID());
										raw.setAccount_ip(mapUserInfo
												.getIP());
										raw.setStock_id(data[1]);
										raw.setTrade_date(data[2]);

										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"9",
														mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("HNS")) {
										RawDataObj raw = new RawDataObj();
										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo.getSelectSCUserDetailInfo()
												.getAC());
										raw.setAccount_ID(mapUserInfo.getID());
										raw.setStock_id(data[1]);
										raw.setsdate(data[2]);
										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"10", mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("DCN")) {
										RawDataObj raw = new RawDataObj();
										info.setCASN(CertificateUtility
												.getCertSerial(
														mActivity,
														mTpProdId,
														group.getMapUserInfo().getID()));
										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setStock_id(data[1]);
										// A non-numeric data[2] throws NumberFormatException here.
										raw.setStock_ordersum(Integer
												.parseInt(data[2]));
										raw.setTrade_date(data[3]);
										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"10", mTimeMargin);
										re = formatSign2(info, aa);

									} else if (mTpProdId.equals("FUL")) {
										RawDataObj raw = new RawDataObj();

										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setAccount_ID(mapUserInfo.getID());
										raw.setAccount_ip(mapUserInfo.getIP());
										raw.setStock_id(data[1]);
										raw.setsdate(data[2]);
										raw.setMarket(data[3]);

										raw.setStock_ordersum(Integer
												.valueOf(data[4]));
										raw.setStock_pricce(data[5]);

										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"10", mTimeMargin);
										re = formatSign2(info, aa);
									} else if (mTpProdId.equals("FSC")) {
										RawDataObj raw = new RawDataObj();

										UserInfo mapUserInfo = group.getMapUserInfo();
										raw.setAccount_BID(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getBID());
										raw.setAccount_AC(mapUserInfo
												.getSelectSCUserDetailInfo()
												.getAC());
										raw.setAccount_ID(mapUserInfo.getID());
										raw.setAccount_ip(mapUserInfo.getIP());
										raw.setStock_id(data[1]);
										// FSC takes its date from data[6], not data[2] as the
										// other products do.
										raw.setsdate(data[6]);
										raw.setMarket(data[3]);

										raw.setStock_ordersum(Integer
												.valueOf(data[4]));
										raw.setStock_pricce(data[5]);

										RawDataExceptions.raw_data = raw;
										String[] aa = RawDataExceptions
												.getRawData(
														mActivity,
														mTpProdId,
														"10", mTimeMargin);
										re = formatSign2(info, aa);
									}

									// A failed signature ends the click before keepPage is set or
									// anything is sent.
									if (re == false)
										return;
								}

								// keepPage is set before the order is published.
								keepPage = true;

								String telgram = TPTelegram
										.W9101ORDER(group.getMapUserInfo(),
												info, mSN, mIMEI,
												mTimeMargin, mPid);

								// The tag prefix is removed before the telegram is sent.
								publishTPCommand(filterTag(telgram), null);

								// The progress bar is started only once; isNewAO records that this
								// order has begun.
								if (mProgress != null
										&& (!mProgress.isShown())) {
									isNewAO = false;
									showProgress();
								}
							}
						})
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * Asks for an account, then opens NAO_Dialog with "BID-AC". With a single account the picker
	 * is skipped. A null or empty list posts ERR_SULIST_NULL instead.
	 */
	private void new_NAO(final String[] data) {
		if (!checkCACODE()) {
			return;
		}
		List<UserDetailInfo> userList = group.getMapUserInfo().getSCUserList();
		if (userList != null && userList.size() != 0) {
			int ucount = userList.size();
			final String[] strList = new String[ucount];
			for (int i = 0; i < userList.size(); ++i) {
				strList[i] = userList.get(i).getBID() + "-"
						+ userList.get(i).getAC();
			}
			if (ucount == 1) {
				NAO_Dialog(strList[0], data);
			} else {
				getDialogStyle(mActivity).setTitle("\u5e33\u865f\u9078\u64c7")
						.setItems(strList,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String strName = strList[which];
								NAO_Dialog(strName, data);
							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
			}
			return;
		}
		handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("ERR_SULIST_NULL")));
	}

	/**
	 * Does nothing when no callback is attached.
	 */
	private void onForward(ForwardId forwardId, Object object) {
		NewOrderFrame.MyAccountWebViewCallback callback = this.mCallback;
		if (callback != null) {
			callback.onForward(forwardId, object);
		}
	}
}
