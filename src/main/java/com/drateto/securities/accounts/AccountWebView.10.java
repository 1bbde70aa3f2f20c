package com.drateto.securities.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.InputFilter;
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
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
	private Handler						handler;
	private Activity					mActivity;
	private String						mSN;
	private String						mIMEI;
	private String						mPid;
	private String						mTpProdId, mOS;
	private ACCInfo						accInfo;
	private boolean						keepPage;
	private long						mTimeMargin;
	private AccountHelper.CaCheckListener	onCACheckListener;
	private UserGroup					group;
	Camera.PictureCallback				pictureCallback;
	public AccountWebCommand			accountWebCommand;
	private CustomDialogInterface		mCustomDialogInterface;

	/**
	 * Builds the confirmation dialog for cancelling this kind of withdrawal. data must hold at
	 * least four entries: [0] the text shown, [1] the order number, [2] the ONO and [3] the "Y"
	 * flag that asks for a password.
	 */
	private void delete_EDSEX(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View partview = inflater.inflate(R.layout.accounts_web_check, null);
		TextView tv = (TextView) partview.findViewById(R.id.TV_Data);
		tv.setText(data[0]);

		final String keyTWPD = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final EditText pwdTPwd = (EditText) partview.findViewById(R.id.ET_TPWD);
		checkCURPWDInput(1, partview, keyTWPD, checkShowCURRPW("DSEX", data[3]));
		// For HNS and CAP the new-password block is taken out of the dialog. The null check lets
		// layouts without LinearLayout02 pass unchanged.
		if(mTpProdId.equals("HNS")||
				mTpProdId.equals("CAP")){
			LinearLayout llNewPw = (LinearLayout)partview.findViewById(R.id.LinearLayout02);
			if (llNewPw != null) {
				((ViewGroup) llNewPw.getParent()).removeView(llNewPw);
			}
		}
		getDialogStyle(mActivity).setTitle("出金取消資訊").setView(partview).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean TPWD = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

				// A trade password is required only when data[3] is "Y"; HNS and CAP skip the
				// check because their password block is removed from the layout above.
				if (data[3].equals("Y") && pwdTPwd.getText().length() <= 0&&!mTpProdId.equals("HNS")&&!mTpProdId.equals("CAP"))
					handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("FO_OMPWD_W")));
				else {
					TradeInfo trade = new TradeInfo();
					trade.setORDERNO(data[1]);
					// data[2] is guarded by the length check, but data[3] is read before this
					// point, so a shorter array fails earlier anyway.
					if (data.length > 2)
						trade.setONO(data[2]);
					if (pwdTPwd != null) {
						trade.setTPpwd(pwdTPwd.getText().toString().trim());
					}
					// When the trade password dialog is hidden, the saved password overrides
					// whatever was typed, so the stored value wins even if the field is not empty.
					if (TPWD) {
						trade.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
					}
					// CERT64 is set before the raw data is built and signed below, so setupRAWDATA
					// and the signature see the certificate already on the trade.
					if (TPParameters.getInstance().isCERT64()) {
						trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
					}
					trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

					boolean isCACheckValid = true;
					if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {
						isCACheckValid = AccountHelper.isUserCAExist(mActivity, group.getMapUserInfo(), AccountHelper.AccountType.FuturesOptions, onCACheckListener,
								mCustomDialogInterface);

						// Signing runs only when the CA check passed and a RAWEDS template exists.
						// With no template the trade goes out unsigned while isCACheckValid stays
						// true.
						if (isCACheckValid && TPParameters.getInstance().getRAWEDS() != null) {
							Hashtable<String, String> hashtable = TPParameters.getInstance().getRAWEDS();
							hashtable = TPUtil.setupRAWDATA(mActivity, hashtable, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

							String certResult = "";
							// If building the string throws, the error goes to the handler as
							// message 1 and certResult stays "", which formatSign then receives.
							try {
								certResult = TPParameters.getInstance().getRAWEDS_String(hashtable);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
								e.printStackTrace();
							}
							// 憑證簽名
							isCACheckValid = formatSign(trade, certResult);
						}
					}

					// Nothing is sent when the CA check or the signature fails. The password is
					// saved or deleted only after that check passes.
					if (isCACheckValid) {
						if (TPParameters.getInstance().getTPWD() != 0) {
							CheckBox cb = (CheckBox) partview.findViewById(R.id.CB_TPWD);
							if (cb != null) {
								if (cb.isChecked()) {
									// Whether the box is checked decides whether the raw typed
									// password is stored under keyTWPD or any stored one is
									// removed.
									DB_Utility.setPreference(mActivity, keyTWPD, pwdTPwd.getText().toString().getBytes());
								} else {
									DB_Utility.deletePreference(mActivity, keyTWPD);
								}
							}
						}
						String request = TPTelegram.doNewEDS(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);

						// With CAPWD on, the CA password dialog appears when no CA password is
						// stored or when the mode is not 2. Only mode 2 with a stored password
						// sends the request at once.
						if (TPParameters.getInstance().getCAPWD() != 0) {
							if (group.getMapUserInfo().getCAPWD().equals("") || TPParameters.getInstance().getCAPWD() != 2) {
								CAPWD_Dialog(request);
							} else {
								publishTpTradeCommand(filterTag(request), null);
							}
						} else {
							publishTpTradeCommand(filterTag(request), null);
						}

					}
				}
			}
		}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * Same flow as delete_EDSEX for the overseas-stock account (GC detail, RAWGDS template,
	 * doGDSEX telegram). The difference is that account-web parameters are applied to the trade
	 * before the saved password is.
	 */
	private void delete_GDSEX(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View partview = inflater.inflate(R.layout.accounts_web_check, null);
		TextView tv = (TextView) partview.findViewById(R.id.TV_Data);
		tv.setText(data[0]);

		final String keyTWPD = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		EditText etTempTpwd;
		// With long-touch show-password the visible field is et_show_mp, so pwdTPwd must point to
		// it and not to ET_TPWD. Otherwise the check and send would read the hidden, empty field.
		if (accInfo.isLongTouchShowPw) {
			partview.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			partview.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			etTempTpwd =  (EditText) partview.findViewById(R.id.et_show_mp);
			layoutShowPW(partview);
		} else {
			etTempTpwd = (EditText) partview.findViewById(R.id.ET_TPWD);
		}
		final EditText pwdTPwd = etTempTpwd;

		//交易密碼限制10碼
		if (mTpProdId.equals("ESUN")) {
			pwdTPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		checkCURPWDInput(1, partview, keyTWPD, checkShowCURRPW("GDSEX", data[3]));
		if(mTpProdId.equals("HNS")||
				mTpProdId.equals("CAP")){
			LinearLayout llNewPw = (LinearLayout)partview.findViewById(R.id.LinearLayout02);
			if (llNewPw != null) {
				((ViewGroup) llNewPw.getParent()).removeView(llNewPw);
			}
		}
		getDialogStyle(mActivity).setTitle("出金取消資訊").setView(partview).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean TPWD = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

				if (data[3].equals("Y") && pwdTPwd.getText().length() <= 0&&!mTpProdId.equals("HNS")&&!mTpProdId.equals("CAP"))
					handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("FO_OMPWD_W")));
				else {
					TradeInfo trade = new TradeInfo();
					trade.setORDERNO(data[1]);
					if (data.length > 2)
						trade.setONO(data[2]);
					if (pwdTPwd != null) {
						trade.setTPpwd(pwdTPwd.getText().toString().trim());
					}
					// The account-web parameters are applied before the saved password and CERT64,
					// so those two can still override anything this call sets on the trade.
					if(accountWebCommand!=null){
						accountWebCommand.setupTradeInfoAccWebParam(mActivity, trade);
					}

					if (TPWD) {
						trade.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
					}
					if (TPParameters.getInstance().isCERT64()) {
						trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
					}
					trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

					boolean isCACheckValid = true;
					if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA()) {
						isCACheckValid = AccountHelper.isUserCAExist(mActivity, group.getMapUserInfo(), AccountHelper.AccountType.OverSeasStock, onCACheckListener,
								mCustomDialogInterface);

						if (isCACheckValid && TPParameters.getInstance().getRAWGDS() != null) {
							Hashtable<String, String> hashtable = TPParameters.getInstance().getRAWGDS();
							hashtable = TPUtil.setupRAWDATA(mActivity, hashtable, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

							String certResult = "";
							try {
								certResult = TPParameters.getInstance().getRAWGDS_String(hashtable);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
								e.printStackTrace();
							}
							// 憑證簽名
							isCACheckValid = formatSign(trade, certResult);
						}
					}

					if (isCACheckValid) {
						if (TPParameters.getInstance().getTPWD() != 0) {
							CheckBox cb = (CheckBox) partview.findViewById(R.id.CB_TPWD);
							if (cb != null) {
								if (cb.isChecked()) {
									DB_Utility.setPreference(mActivity, keyTWPD, pwdTPwd.getText().toString().getBytes());
								} else {
									DB_Utility.deletePreference(mActivity, keyTWPD);
								}
							}
						}
						String request = TPTelegram.doGDSEX(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);

						if (TPParameters.getInstance().getCAPWD() != 0) {
							if (group.getMapUserInfo().getCAPWD().equals("") || TPParameters.getInstance().getCAPWD() != 2) {
								CAPWD_Dialog(request);
							} else {
								publishTpTradeCommand(filterTag(request), null);
							}
						} else {
							publishTpTradeCommand(filterTag(request), null);
						}

					}
				}
			}
		}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/** 刪除基金申購 本方法訂定此類明細按鈕的處理 */
	private void delete_IS(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View partview = inflater.inflate(R.layout.accounts_web_check, null);
		TextView tv = (TextView) partview.findViewById(R.id.TV_Data);
		tv.setText(data[0]);

		// Unlike the other two methods this is not null-checked, so the layout must contain
		// LinearLayout02.
		LinearLayout llNewPw = (LinearLayout) partview.findViewById(R.id.LinearLayout02);
		((ViewGroup) llNewPw.getParent()).removeView(llNewPw);

		if(this.accInfo.getTPProdID().equals("PSC")){
			getDialogStyle(mActivity).setTitle("刪單確認");			
		}else{
			getDialogStyle(mActivity).setTitle("取消基金申購");
		}

		// getDialogStyle is called again here; the title set above carries over only if it returns
		// the same builder.
		getDialogStyle(mActivity).setView(partview).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				TradeInfo trade = new TradeInfo();
				trade.setStockID(data[1]);
				trade.setORDERNO(data[2]);
				trade.setONO(data[3]);

				if(accountWebCommand!=null){
					accountWebCommand.setupTradeInfoAccWebParam(mActivity, trade);
				}

				if (TPParameters.getInstance().isCERT64()) {
					trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

				// For the IC account, a RAWID template is signed and a failed signature stops the
				// send. Without a template the raw data is built from the detail fields in data.
				if (group.getMapUserInfo().getSelectICUserDetailInfo().isNeedCA()) {
					if (TPParameters.getInstance().getRAWID() != null) {
						Hashtable<String, String> hashtable = TPParameters.getInstance().getRAWID();
						hashtable = TPUtil.setupRAWDATA(mActivity, hashtable, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

						String certResult = "";
						try {
							certResult = TPParameters.getInstance().getRAWID_String(hashtable);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
							e.printStackTrace();
						}
						// 憑證簽名
						if (!formatSign(trade, certResult)) {
							return;
						}
					} else {
						RawDataObj rawData = new RawDataObj();
						rawData.setAccount_BID(group.getMapUserInfo().getSelectICUserDetailInfo().getBID());
						rawData.setAccount_AC(group.getMapUserInfo().getSelectICUserDetailInfo().getAC());

						rawData.setfund_del_kd(data[4]);
						//實體單號
						rawData.setfund_ono(data[5]);
						rawData.setfund_ch_kd(data[6]);
						//委託序號
						rawData.setfund_seqno(data[7]);
						//舊投信交易序號
						rawData.setfund_old_txseq(data[8]);
						//新投信交易序號
						rawData.setfund_txseq(data[9]);
						// This overwrites the AC set from getAC() three lines up with the detail's
						// ID, so the ID is what ends up in Account_AC.
						rawData.setAccount_AC(group.getMapUserInfo().getSelectICUserDetailInfo().getID());
						rawData.setAccount_ID(group.getMapUserInfo().getID());
						// getRawData reads the static RawDataExceptions.raw_data, so that field
						// must be set right before the call.
						RawDataExceptions.raw_data=rawData;
						String[] chkAry = RawDataExceptions.getRawData(mActivity,mTpProdId,"12",mTimeMargin);
						treatTradeInfoData(trade,chkAry);
					}
				}

				// keepPage is set before the request is published, so the flag is already in place
				// when the response is handled.
				keepPage = true;
				String request = TPTelegram.W12001ORDER(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);
				publishTpTradeCommand(filterTag(request), null);
			}
		}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

}
