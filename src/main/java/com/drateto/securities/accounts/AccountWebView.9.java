package com.drateto.securities.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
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
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;

public class AccountWebView
        implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {

	public AccountWebCommand accountWebCommand;
	protected DratetoWebView webView;

	private CustomDialogInterface mCustomDialogInterface;
	private Handler handler;
	private AccountHelper.CaCheckListener onCACheckListener;

	// Camera
	Camera.PictureCallback pictureCallback;

	private Activity mActivity;
	private UserGroup group;
	private ACCInfo accInfo;

	private String mPid, mIMEI, mSN, mOS, mTpProdId;
	private long mTimeMargin;

	private boolean keepPage = false;

	// Shows the withdrawal-cancel confirmation dialog and sends the cancel telegram once confirmed.
	private void delete_DS(String[] orderNo) {
		final View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
		TextView info = (TextView) v.findViewById(R.id.TV_Data);
		info.setText(orderNo[0]);
		final String infoID = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final EditText tpwdEdit = (EditText) v.findViewById(R.id.ET_TPWD);

		checkCURPWDInput(1, v, infoID, checkShowCURRPW("DS", ""));

		// For HNS and CAP the LinearLayout02 block is taken out of the dialog. The OK handler also
		// lets these two products through with an empty trade password.
		if (mTpProdId.equals("HNS") || mTpProdId.equals("CAP")) {
			LinearLayout la = (LinearLayout) v.findViewById(R.id.LinearLayout02);
			if (la != null) {
				((ViewGroup) la.getParent()).removeView(la);
			}
		}

		getDialogStyle(mActivity)
				.setTitle("出金取消資訊")
				.setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean hideTDpage = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
								// The typed trade password is required only when CURRTPWD is
								// non-zero and the trade-password dialog is not hidden for this
								// user. HNS and CAP are exempt.
								if (TPParameters.getInstance().getCURRTPWD() != 0 && !hideTDpage) {
									if (tpwdEdit.getText().length() <= 0) {
										if (!mTpProdId.equals("HNS") && !mTpProdId.equals("CAP")) {
											handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("FO_OMPWD_W")));
											return;
										}
									}
								}
								TradeInfo tradeInfo = new TradeInfo();
								tradeInfo.setORDERNO(orderNo[1]);
								if (orderNo.length > 2) {
									tradeInfo.setONO(orderNo[2]);
								}
								if (tpwdEdit != null) {
									tradeInfo.setTPpwd(tpwdEdit.getText().toString().trim());
								}
								// With the password dialog hidden, the stored password replaces
								// whatever was typed. This runs after the typed value is read so
								// that the stored one wins.
								if (hideTDpage) {
									tradeInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity,
											TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
								}

								if (TPParameters.getInstance().isCERT64()) {
									tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
								}
								((TradeInfo) tradeInfo).setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

								if (group.getMapUserInfo()
										.getSelectFCUserDetailInfo().isNeedCA()) {
									// GCCA is updated before the CA existence check so the check
									// sees the refreshed value.
									FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID()); //更新GCCA

									final UserInfo user = group.getMapUserInfo();
									boolean isCAExist = AccountHelper.isUserCAExist(mActivity, user, AccountHelper.AccountType.FuturesOptions, onCACheckListener, mCustomDialogInterface);

									if (isCAExist) {
										String msg = "";
										// When a RAWDS template is configured it wins over every
										// product-specific branch below. The raw data is then
										// built from the template and TradeInfo, not from orderNo.
										if (TPParameters.getInstance().getRAWDS() != null) {
											Hashtable<String, String> table = TPParameters.getInstance().getRAWDS();
											table = TPUtil.setupRAWDATA(mActivity, table,
													(TradeInfo) tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
											try {
												msg = TPParameters.getInstance().getRAWDS_String(table);
											} catch (Exception e1) {
												handler.sendMessage(handler.obtainMessage(1, e1.getMessage()));
												e1.printStackTrace();
											}
											// formatSign returning false aborts the cancel before
											// any telegram is built. The same applies to
											// formatSign2 and the other product branches.
											if (!formatSign(tradeInfo, msg)) return;

										} else if (mTpProdId.equals("TCS")) {
											RawDataObj raw = new RawDataObj();

											raw.setAccount_BID(user.getSelectFCUserDetailInfo().getBID());
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											raw.setAccount_ID(user.getID());
											raw.setAccount_ip(user.getIP());
											raw.setStock_odoserial(orderNo[1]);

											// getRawData reads its input from the static
											// RawDataExceptions.raw_data. That field must be
											// assigned just before each call.
											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(mActivity, mTpProdId,
													"8", mTimeMargin);

											if (!formatSign2(tradeInfo, DATA)) return;

										} else if (mTpProdId.equals("DCN")) {

											RawDataObj raw = new RawDataObj();
											raw.setAccount_BID(user.getSelectFCUserDetailInfo().getBID());
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											// DCN reads orderNo[2] and orderNo[3], so the array
											// must have at least four entries.
											raw.setFo_OdoSerial(orderNo[2]);
											raw.setBANKACC(orderNo[3]);
											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(mActivity, mTpProdId, "9", mTimeMargin);
											Base64 base64 = new Base64();

											// 不做ＭＤ５ＣＡ的
											TPParameters.getInstance().setMD5(0);
											((TradeInfo) tradeInfo).setCertID(CertificateUtility.getCN(mActivity,
													mTpProdId, group.getMapUserInfo().getID()));
											((TradeInfo) tradeInfo).setCASN(CertificateUtility.getCertSerial(mActivity,
													mTpProdId, group.getMapUserInfo().getID()));
											((TradeInfo) tradeInfo).setRawData(base64
													.encode(IOUtility.readBytes((String) DATA[1])));

											try {
												(tradeInfo)
														.setSignCA(CertificateUtility.signIn(
																mActivity, mTpProdId, group.getMapUserInfo().getID(),
																DATA[0]));
											} catch (final Exception e) {
												// The signing failure is logged with product, data
												// and time margin. The user gets only the generic
												// CA-sign message and nothing is sent.
												String message = "S2=pid==" + mTpProdId + "\n" + "uid==" + "" + "\n"
														+ "data==" + DATA[0] + "\n" + mTimeMargin + "\n"
														+ e.getMessage();
												Logger.debug(message);

												handler.sendMessage(handler.obtainMessage(1,
														ACCInfo.getMessage("SNP_CASIGN_MSG")));
												return;
											}

										} else if (mTpProdId.equals("SKIS")) {

											RawDataObj raw = new RawDataObj();
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											raw.setFo_OdoSerial(orderNo[1]);
											raw.setCURR(orderNo[3]);
											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(
													mActivity, mTpProdId, "8", mTimeMargin);

											if (!formatSign(tradeInfo, DATA[1])) return;

										} else if (mTpProdId.equals("HNS")) {
											RawDataObj raw = new RawDataObj();
											raw.setAccount_BID(user.getSelectFCUserDetailInfo().getBID());
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											raw.setAccount_ID(user.getID());
											// For HNS, orderNo[1] must hold at least three
											// "_"-separated parts: serial, currency and trade
											// date. Fewer parts throw
											// ArrayIndexOutOfBoundsException inside the click
											// handler.
											String[] odo = orderNo[1].split("_");
											raw.setFo_OdoSerial(odo[0]);
											raw.setCURR(odo[1]);
											raw.setFo_TradeDate(odo[2]);

											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(
													mActivity, mTpProdId, "9", mTimeMargin);

											if (!formatSign(tradeInfo, DATA[1]))
												return;

										} else if (mTpProdId.equals("MLS")) { // MLS
											RawDataObj raw = new RawDataObj();
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											raw.setFo_Odo(orderNo[1]);
											raw.setFo_OdoSerial(orderNo[2]);
											raw.setfo_OdoSerialNumber(orderNo[3]);
											raw.setAccount_ip(group.getMapUserInfo().getIP());
											raw.setAccount_PW(user.getPWD());
											raw.setAccount_ID(user.getID());

											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(mActivity, mTpProdId, "8", mTimeMargin);

											if (!formatSign(tradeInfo, DATA[1]))
												return;
										}
									} else {
										// With CA required but missing, nothing is sent.
										// isUserCAExist is given the listener and dialog interface
										// to handle the missing-certificate case.
										return;
									}
								}

								// The remember-password checkbox is honoured only when TPWD is
								// non-zero. Checked stores the typed text under infoID, and
								// unchecked deletes any stored copy.
								if (TPParameters.getInstance().getTPWD() != 0) {
									final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
									if (cb != null) {
										if (cb.isChecked()) {
											DB_Utility.setPreference(mActivity,
													infoID, tpwdEdit.getText().toString().getBytes());
										} else {
											DB_Utility.deletePreference(mActivity, infoID);
										}
									}
								}
								// keepPage is set once every check has passed and the telegram is
								// about to be sent.
								keepPage = true;
								String tmp = TPTelegram.doNewDS(group.getMapUserInfo(),
										tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
								// With CAPWD 2 and a CA password already held, the telegram goes
								// out directly. Any other non-zero CAPWD goes through CAPWD_Dialog
								// first, and CAPWD 0 sends directly.
								if (TPParameters.getInstance().getCAPWD() != 0) {
									if ((((TPParameters.getInstance().getCAPWD() == 2)) && (!TextUtils.isEmpty(group.getMapUserInfo().getCAPWD())))) {
										publishTpTradeCommand(filterTag(tmp), null);
									} else {
										CAPWD_Dialog(tmp);
									}
								} else {
									publishTpTradeCommand(filterTag(tmp), null);
								}
							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * Same cancel flow as delete_DS, with three differences. The password requirement is driven by
	 * orderNo[3]. Extra parameters come from accountWebCommand. Signing uses only the RAWDS
	 * template, with no product-specific branches.
	 */
	private void delete_DSEX(String[] orderNo) {
		final View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
		final TextView info = (TextView) v.findViewById(R.id.TV_Data);
		info.setText(orderNo[0]);
		final String infoID = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

		final EditText tpwdEdit = (EditText) v.findViewById(R.id.ET_TPWD);

		checkCURPWDInput(1, v, infoID, checkShowCURRPW("DSEX", orderNo[3]));

		if (mTpProdId.equals("HNS") || mTpProdId.equals("CAP")) {
			LinearLayout la = (LinearLayout) v.findViewById(R.id.LinearLayout02);
			if (la != null) {
				((ViewGroup) la.getParent()).removeView(la);
			}
		}

		getDialogStyle(mActivity)
				.setTitle("出金取消資訊")
				.setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean hideTDpage = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
								// In this variant the password requirement comes from the order
								// itself: orderNo[3] equal to "Y" makes it mandatory. orderNo must
								// therefore have at least four entries.
								if (orderNo[3].equals("Y")) {
									if (tpwdEdit.getText().length() <= 0) {
										if (!mTpProdId.equals("HNS") && !mTpProdId.equals("CAP")) {
											handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("FO_OMPWD_W")));
											return;
										}
									}
								}
								TradeInfo tradeInfo = new TradeInfo();
								tradeInfo.setORDERNO(orderNo[1]);
								if (orderNo.length > 2) {
									tradeInfo.setONO(orderNo[2]);
								}
								if (tpwdEdit != null) {
									tradeInfo.setTPpwd(tpwdEdit.getText().toString().trim());
								}
								// Adds the web command's parameters before the stored-password
								// override and signing, so the signed raw data includes them.
								if (accountWebCommand != null) {
									accountWebCommand.setupTradeInfoAccWebParam(mActivity,tradeInfo);
								}

								if (hideTDpage) {
									tradeInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity,
											TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
								}

								if (TPParameters.getInstance().isCERT64()) {
									tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
								}
								((TradeInfo) tradeInfo).setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

								// Starts as true so accounts that need no CA still send. Inside
								// the CA block it becomes the result of the CA check and then of
								// signing, and any false skips sending.
								boolean isCAExist = true;
								if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {

									final UserInfo user = group.getMapUserInfo();

									isCAExist = AccountHelper.isUserCAExist(mActivity, user, AccountHelper.AccountType.FuturesOptions, onCACheckListener, mCustomDialogInterface);

									// Without a RAWDS template, an account with an existing CA is
									// sent unsigned here.
									if (isCAExist && TPParameters.getInstance().getRAWDS() != null) {
										String msg = "";
										Hashtable<String, String> table = TPParameters.getInstance().getRAWDS();
										table = TPUtil.setupRAWDATA(mActivity, table, (TradeInfo) tradeInfo, group.getMapUserInfo(),
												mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
										try {
											msg = TPParameters.getInstance().getRAWDS_String(table);
										} catch (Exception e1) {
											handler.sendMessage(handler.obtainMessage(1, e1.getMessage()));
											e1.printStackTrace();
										}

										isCAExist = formatSign(tradeInfo, msg);
									}
								}

								if (isCAExist) {
									if (TPParameters.getInstance().getTPWD() != 0) {
										final CheckBox cb = (CheckBox) v
												.findViewById(R.id.CB_TPWD);
										if (cb != null) {
											if (cb.isChecked()) {
												DB_Utility.setPreference(mActivity,
														infoID, tpwdEdit.getText().toString().getBytes());
											} else {
												DB_Utility.deletePreference(mActivity, infoID);
											}
										}
									}

									String tmp = TPTelegram.doNewDS(group.getMapUserInfo(),
											tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
									// The CAPWD rules are the same as in delete_DS: 2 plus a
									// stored CA password sends directly, other non-zero values
									// prompt, and 0 sends directly.
									if (TPParameters.getInstance().getCAPWD() != 0) {
										if ((((TPParameters.getInstance().getCAPWD() == 2)) && (!TextUtils.isEmpty(group.getMapUserInfo().getCAPWD())))) {
											publishTpTradeCommand(filterTag(tmp), null);
										} else {
											CAPWD_Dialog(tmp);
										}
									} else {
										publishTpTradeCommand(filterTag(tmp), null);
									}
								}
							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
				.show();
	}

}
