package com.drateto.securities.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
	/** Context */
	private Activity mActivity;

	/** Handler */
	private Handler handler;

	/** UserGroup */
	private UserGroup group;

	/** AccountWebCommand */
	public AccountWebCommand accountWebCommand;

	/** ACCInfo */
	private ACCInfo accInfo;

	/** GestureDetector */
	final GestureDetector gestureDetector;

	/** PictureCallback */
	Camera.PictureCallback pictureCallback;

	private String mPid;

	/** 序號 **/
	private String mSN;

	/** 作業系統 **/
	private String mOS;

	/** 平台號ID **/
	private String mTpProdId;

	private boolean keepPage;

	/** 手持裝置國際碼 **/
	private String mIMEI;

	/** 時間差 **/
	private long mTimeMargin;

	/**
	 * 顯示取消申購資訊對話框，確認後送出取消申購電文
	 * 
	 * @param data
	 */
	private void delete_AS(String[] data) {
		final UserInfo userInfo = this.group.getMapUserInfo();
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(data[0]);
		CheckBox cb;
		final EditText passwordField;
		//判斷是否將輸入框替換為長按顯示明碼的
		if(accInfo.isLongTouchShowPw){
			v.findViewById(
					R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(
					R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			
			passwordField = ((EditText) v
					.findViewById(R.id.et_show_mp));
			layoutShowPW(v);
		}else{
			passwordField = ((EditText) v
					.findViewById(R.id.ET_TPWD));
		}
		cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		// ESUN passwords are capped at 10 characters.
		if(this.mTpProdId.equals("ESUN")){
			passwordField.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(10)
					
			});
		}
		
		// The password row stays only when a CA password is configured, or when a trade password
		// is configured and the product ID is not "SUN". Otherwise the row is removed from the
		// layout, so the click handler then reads an empty field.
		if (TPParameters.getInstance().getCAPWD() != 0
				|| (TPParameters.getInstance().getTPWD() != 0
						&& !this.accInfo.getTPProdID().equals("SUN"))) {
			int value;
			if ((value = TPParameters.getInstance().getCAPWD()) != 0) {
				((TextView) v.findViewById(R.id.TV_TPWD))
						.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
				// 憑證密碼
				passwordField.setHint(ACCInfo.getMessage("CA_MP"));
				// A saved CA password prefills the field and pre-ticks "remember", so confirming
				// keeps it saved.
				if (!userInfo.getCAPWD().equals("")) {
					passwordField.setText(userInfo.getCAPWD());
					cb.setChecked(true);
					// With CAPWD mode 2 and a saved password, the whole row is hidden and the
					// saved password is submitted silently.
					if (value == 2) {
						((LinearLayout) v.findViewById(R.id.LinearLayout02))
								.setVisibility(View.GONE);

					}
				}
			}
			
		}else {
			LinearLayout ll = (LinearLayout) v
					.findViewById(R.id.LinearLayout02);
			((ViewGroup) ll.getParent()).removeView(ll);

		}
		
		getDialogStyle(mActivity).setTitle("取消申購資訊")
				.setView(v).setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								TradeInfo info = new TradeInfo();
								// This stays empty unless CERT64 is enabled.
								String cert64="";
								//檢查CA密碼
								if (TPParameters
										.getInstance()
										.getCAPWD() != 0
										&& !AccountWebView.this.accInfo
												.getTPProdID()
												.equals("SUN")) {
									String cdpw = passwordField
											.getText()
											.toString();
									// The typed CA password must match the one stored for this
									// product and user ID. On a mismatch only a toast is shown and
									// nothing is sent.
									if (!cdpw
											.equals(DB_Utility
													.getPassword(
															AccountWebView.this.mActivity,
															AccountWebView.this.mTpProdId,
															userInfo.getID()))) {
										Toast.makeText(
												AccountWebView.this.mActivity,
												ACCInfo.getMessage("O_CAPWD_W"),
												Toast.LENGTH_SHORT)
												.show();
										return;
									} else {
										// The checkbox decides whether the password is remembered
										// on userInfo; unticking it clears the saved value.
										if (cb != null && cb.isChecked()) {
											userInfo.setCAPWD(cdpw);

										} else {
											userInfo.setCAPWD("");
										}
									}
								} else if (TPParameters
										.getInstance()
										.getTPWD() == 1
										&& !AccountWebView.this.accInfo
												.getTPProdID()
												.equals("SUN")) {

									// When TPWD is 1, an empty trade password posts message 2 to
									// the handler and sends nothing. A non-empty one travels with
									// the order.
									if (passwordField
											.length() != 0) {
										info.setTPpwd(passwordField
												.getText()
												.toString());
										if (cb != null && cb.isChecked()) {
											userInfo.setTPWD(passwordField
													.getText()
													.toString());

										} else {
											userInfo.setTPWD("");
										}
									} else {
										handler.sendMessage(handler
												.obtainMessage(
														2,
														ACCInfo.getMessage("O_TPPWD_W")));
										return;
									}
								}
								// data[0] is only the dialog text. data[1] to data[3] are optional
								// stock ID, ORDERNO and ONO, and any that are missing are left
								// unset on the TradeInfo.
								if (data.length > 1)
									info.setStockID(data[1]);
								if (data.length > 2)
									info.setORDERNO(data[2]);
								if (data.length > 3)
									info.setONO(data[3]);

								// add external params
								if (AccountWebView.this.accountWebCommand != null)
									AccountWebView.this.accountWebCommand
											.setupTradeInfoAccWebParam(
													AccountWebView.this.mActivity,
													info);
							
								
								if(TPParameters.getInstance().isCERT64()){
	                   				 cert64 = AccountUtility.getCERT64(AccountWebView.this.mActivity,group.getMapUserInfo());
	                                 
	                                      info.setCERT64(cert64);
	                                    
	                   			}

                        
                                //proc OU
                                String ou = FS_DB_Utility.getFSOU(AccountWebView.this.mActivity,AccountWebView.this.mTpProdId,group.getMapUserInfo().getID());
                                // The OU is looked up by product and user ID and set on every
                                // order, whether or not it is signed.
                                info.setOU(ou);
                             
								// Signing runs only when the selected sub-account needs a CA. A
								// false result from any signer aborts before the telegram is
								// built.
								if (AccountWebView.this.group
										.getMapUserInfo()
										.getSelectSCUserDetailInfo()
										.isNeedCA()) {
									boolean b;
									// A configured RAWAD key table takes priority over every
									// per-product branch below.
									if (TPParameters
											.getInstance()
											.getRAWAD() != null) {
										Hashtable<String, String> rawadkey = TPParameters
												.getInstance()
												.getRAWAD();
										Hashtable<String, String> rawadtable = TPUtil
												.setupRAWDATA(
														AccountWebView.this.mActivity,
														rawadkey,
														info,
														AccountWebView.this.group
																.getMapUserInfo(),
														AccountWebView.this.mTpProdId,
														mPid,
														AccountWebView.this.mSN,
														AccountWebView.this.mOS,
														AccountWebView.this.mIMEI,
														mTimeMargin);
										String signString="";
										try {
											signString = TPParameters
													.getInstance()
													.getRAWAD_String(
															rawadtable);
										} catch (Exception e) {
											// If building the sign string fails, message 1 is
											// posted, but signing still goes ahead with the empty
											// string. The result of formatSign then decides
											// whether to continue.
											handler.sendMessage(handler
													.obtainMessage(
															1,
															e.getMessage()));
											e.printStackTrace();
										}
										b = AccountWebView.this
												.formatSign(info,
														signString);
									} else if (AccountWebView.this.mTpProdId
											.equals("TCS")
											|| AccountWebView.this.mTpProdId
													.equals("SLS")) {
										RawDataObj raw_data = new RawDataObj();
										UserInfo user_info = AccountWebView.this.group
												.getMapUserInfo();
										raw_data.setAccount_BID(user_info
												.getSelectSCUserDetailInfo()
												.getBID());
										raw_data.setAccount_AC(user_info
												.getSelectSCUserDetailInfo()
												.getAC());

										// TCS signs with the sub-account's ID, while SLS uses the
										// login user's ID.
										if (AccountWebView.this.mTpProdId
												.equals("TCS"))
											raw_data.setAccount_ID(user_info
													.getSelectSCUserDetailInfo()
													.getID());
										else
											raw_data.setAccount_ID(user_info
													.getID());

										raw_data.setAccount_ip(user_info
												.getIP());
										// 股票代號
										raw_data.setStock_id(data[1]);

										if (AccountWebView.this.mTpProdId
												.equals("TCS")) {
											// TCS reads data[4] and data[5], while SLS reads
											// data[2] as its date. The caller must pass arrays
											// long enough for the branch taken, or indexing
											// throws.
											raw_data.setsdate(data[4]);
											raw_data.setpdate(data[5]);
										} else if (AccountWebView.this.mTpProdId
												.equals("SLS")) {
											raw_data.setsdate(data[2]);
										}

										// The raw data goes through a static field, so it must be
										// assigned immediately before getRawData, and it replaces
										// whatever an earlier call left there.
										RawDataExceptions.raw_data = raw_data;

										String[] sRawdata = RawDataExceptions
												.getRawData(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														"10",
														mTimeMargin);
										b = AccountWebView.this
												.formatSign2(info,
														sRawdata);
									} else if (AccountWebView.this.mTpProdId
											.equals("HNS")) {
										RawDataObj raw_data = new RawDataObj();

										UserInfo user_info = AccountWebView.this.group
												.getMapUserInfo();

										raw_data.setAccount_BID(user_info
												.getSelectSCUserDetailInfo()
												.getBID());
										raw_data.setAccount_AC(user_info
												.getSelectSCUserDetailInfo()
												.getAC());

										raw_data.setAccount_ID(user_info
												.getID());
										// 股票代號
										raw_data.setStock_id(data[1]);
										// HNS also needs data[1], data[4] and data[5] to be
										// present.
										raw_data.setsdate(data[4]);
										raw_data.setpdate(data[5]);

										RawDataExceptions.raw_data = raw_data;

										String[] sRawdata = RawDataExceptions
												.getRawData(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														"11",
														mTimeMargin);
										b = AccountWebView.this
												.formatSign2(info,
														sRawdata);
									} else if (AccountWebView.this.mTpProdId
											.equals("DCN")) {
										RawDataObj raw_data = new RawDataObj();
										String SN;
										SN = CertificateUtility
												.getCertSerial(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														AccountWebView.this.group
																.getMapUserInfo()
																.getID());
										// The certificate serial is put on the TradeInfo itself,
										// not only into the raw data.
										info.setCASN(SN);

										UserInfo user_info = AccountWebView.this.group
												.getMapUserInfo();

										// DCN needs data[4] to data[6]; it uses no stock ID.
										raw_data.setTrade_date(data[4]);
										raw_data.setFo_OdoSerial(data[5]);
										raw_data.setFo_Odo(data[6]);

										raw_data.setAccount_BID(user_info
												.getSelectSCUserDetailInfo()
												.getBID());
										raw_data.setAccount_AC(user_info
												.getSelectSCUserDetailInfo()
												.getAC());
										RawDataExceptions.raw_data = raw_data;
										String[] sRawdata = RawDataExceptions
												.getRawData(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														"11",
														mTimeMargin);
										b = AccountWebView.this
												.formatSign2(info,
														sRawdata);
									} else if (AccountWebView.this.mTpProdId
											.equals("SKIS")) {
										RawDataObj raw_data = new RawDataObj();
										UserInfo user_info = AccountWebView.this.group
												.getMapUserInfo();
										// 分行代號+帳號
										raw_data.setAccount_BID(user_info
												.getSelectSCUserDetailInfo()
												.getBID());
										raw_data.setAccount_AC(user_info
												.getSelectSCUserDetailInfo()
												.getAC());
										// 股票代號
										raw_data.setStock_id(data[1]);
										RawDataExceptions.raw_data = raw_data;
										String[] sRawdata = RawDataExceptions
												.getRawData(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														"11",
														mTimeMargin);
										b = AccountWebView.this
												.formatSign2(info,
														sRawdata);
									} else {
										// Products with no RAWAD table and no branch of their own
										// send the order unsigned.
										b = true;
									}
	
									if (!b) 
										return;
									
								}

								// keepPage is set before publishing, so the current page stays
								// while the result comes back.
								AccountWebView.this.keepPage = true;
								String msg = TPTelegram
										.W9102ORDER(
												AccountWebView.this.group
														.getMapUserInfo(),
												info,
												AccountWebView.this.mSN,
												AccountWebView.this.mIMEI,
												mTimeMargin,
												mPid);
								// 送出電文
								publishTpTradeCommand(
										filterTag(msg), null);

							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

}
