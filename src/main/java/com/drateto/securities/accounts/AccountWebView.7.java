package com.drateto.securities.accounts;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.drateto.securities.object.WebButton;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AccountWebView implements
		SurfaceHolder.Callback,
		WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {

	public AccountWebCommand accountWebCommand;
	private View layout_2;
	final GestureDetector gestureDetector;
	private Handler handler;
	private Activity mActivity;
	private UserGroup group;
	private ACCInfo accInfo;
	private boolean isPad;
	private boolean enableWebButton;
	private String mIMEI;
	private String mOS;
	private String mTpProdId;
	private String mPid;
	private long mTimeMargin;
	private String mSN;

	/**
	 * Builds the password panel for a delete confirmation; str[0] is set as data text, then both
	 * data lines are hidden, so only the password input shows.
	 */
	private View confirmDeleteStock(final String[] str, final boolean format) {
		View v = LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(str[0]);
		((TextView) v.findViewById(R.id.TV_Data)).setVisibility(View.INVISIBLE);

		final String sqliteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		final EditText pwField;

		// With long-touch display the visible-password field and its eye toggle replace the plain
		// field, so pwField must be taken from whichever is shown.
		if (this.accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwField = (EditText) v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwField = (EditText) v.findViewById(R.id.ET_TPWD);
		}

		// The ESUN product caps password input at 10 characters.
		if(mTpProdId.equals("ESUN")){
			pwField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		checkPWDInput(v, sqliteKey, true);
		// Resetting the shared login click time lets the next login-dialog action through without
		// waiting out an earlier click.
		TPLoginDialog.loginLastClickTime = 0;
		((TextView) v.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);
		return v;
	}

	private void createWebButtonGroup(List<WebButton> webBtns)
	{
		LinearLayout layout = (LinearLayout) layout_2
				.findViewById(R.id.LinearLayout_WebButton);
		// Clears old buttons first so repeated calls do not stack duplicates.
		layout.removeAllViews();

		// With web buttons turned off the bar is hidden, and the arrow update below is skipped.
		if(!enableWebButton){
			layout.setVisibility(View.GONE);
			return;
		}

		if (!webBtns.isEmpty()) {		
			
			for (int i = 0, g = webBtns.size(); i < g; i++) {
				WebButton webButton = webBtns.get(i);
				Button btn = new Button(mActivity);
				btn.setGravity(Gravity.CENTER);
				btn.setText(webButton.text);								
				if (isPad) {
					btn.setTextAppearance(mActivity,android.R.style.TextAppearance_Small);
					// On tablets the bar height is fixed at 80 pixels; this is reset on each pass
					// of the loop.
					layout.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 80));
				}

				// Disabled buttons stay visible but get no click listener.
				if (!webButton.enable) {
					btn.setEnabled(false);
					btn.setOnClickListener(null);
				} else {
					btn.setOnClickListener(new AccountWebViewClickListener(
							mActivity, webBtns.get(i)));
				}					
				layout.addView(btn);
			}
		}		
		// Runs even for an empty list so the cleared bar and its scroll arrows are refreshed.
		layout.requestLayout();		
		setLeftRightArrow();
	}
	
	private void deleteEOSTOCK(final String[] Data,final boolean isApp_ALTERNATIVE) {
		
		View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(Data[0]);

		final String sqliteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		final EditText pwField;

		if (this.accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwField = (EditText) v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwField = (EditText) v.findViewById(R.id.ET_TPWD);
		}

		if(mTpProdId.equals("ESUN")){
			pwField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		// Unlike the other delete dialogs, the EO path asks for the trade password only when the
		// account setting calls for it.
		checkPWDInput(v, sqliteKey, this.accInfo.isEOUseTPWD());

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
				.setView(v).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// When the hide flag is set the stored trade password is used instead, so
						// the typed field is not required for the trade password check.
						boolean hideFlag = DB_Utility.checkTradePwDialogHide(
								mActivity, group.getMapUserInfo().getID());
						// A password is required when the trade password or the CA password check applies
						final boolean useTPWD = accInfo.isEOUseTPWD()
								&& (TPParameters.getInstance().getTPWD() != 0) && !hideFlag;
						// The CA password check alone is enough to demand input, even when the
						// trade password is hidden or disabled.
						final boolean usePWD = useTPWD
								|| (TPParameters.getInstance().getCAPWD() != 0);
						// Proceeds when a password was typed or none is needed; otherwise the else
						// branch posts message 2 with the trade-password prompt and sends nothing.
						if (pwField.getText().length() > 0 || !usePWD) {
							// Remembering the trade password follows the checkbox: checked stores
							// the typed text under sqliteKey, unchecked deletes any stored copy.
							if (useTPWD
									&& (TPParameters.getInstance().getTPWD() != 0)) {
								if (cb != null && cb.isChecked()) {
									DB_Utility.setPreference(mActivity,
											sqliteKey, pwField.getText()
													.toString()
													.getBytes());
								} else {
									DB_Utility.deletePreference(
											mActivity, sqliteKey);
								}
							} else if (TPParameters.getInstance().getCAPWD() != 0) {
								String i = DB_Utility.getPassword(
										mActivity, 
										mTpProdId,
										group.getMapUserInfo()
												.getID());
								// The typed CA password must match the stored one; on mismatch
								// message 1 is posted and the delete is abandoned before any
								// telegram is built.
								if (pwField.getText().toString()
										.equals(i)) {
									if (cb != null && cb.isChecked()) {
										group.getMapUserInfo()
												.setCAPWD(
														pwField
																.getText()
																.toString());
									}
								} else {
									handler.sendMessage(handler.obtainMessage(
											1, ACCInfo.getMessage("A_CAPWD_W")));
									return;
								}
							}

							TradeInfo tradeInfo = new TradeInfo();
							tradeInfo.setOriginalVol(Data[1]);// 冲销量
							tradeInfo.setSubvol(Data[2]);// 可用量

							// Alternative rows put the order fields at indexes 15, 16 and 17
							// instead of 4, 5 and 6; both layouts need at least that many entries.
							tradeInfo
									.setORDERNO(isApp_ALTERNATIVE ? Data[15]
											: Data[4]);// 序号
							tradeInfo.setONO(isApp_ALTERNATIVE ? Data[16]
									: Data[5]);// 委托书号
							if (accountWebCommand != null) {
								accountWebCommand.setupTradeInfoAccWebParam(
										mActivity, tradeInfo);
							}
							if (pwField != null) {
								tradeInfo.setTPpwd(pwField.getText()
										.toString().trim());
							}

							// Overrides the typed password set just above, so with the hide flag
							// the stored value is what gets sent.
							if (hideFlag) {
								byte[] tpData = DB_Utility
										.getPreference(
												mActivity,
												TPUtil.getSQLiteKey(
														"TWPD",
														group.getMapUserInfo()
																.getID()));
								String pass = IOUtility
										.readString(tpData);
								tradeInfo.setTPpwd(pass);
							}
							if (TPParameters.getInstance().isCERT64()) {
								tradeInfo
										.setCERT64(AccountUtility
												.getCERT64(
														mActivity,
														group.getMapUserInfo()));
							}

							// OU網域字串
						String ou = FS_DB_Utility.getFSOU(mActivity, mTpProdId,group.getMapUserInfo().getID());
							tradeInfo.setOU(ou);

							if (group.getMapUserInfo().getSelectECUserDetailInfo().isNeedCA()) {
								if (TPParameters.getInstance().getRAWED() != null) {
									Hashtable<String, String> r = TPParameters.getInstance().getRAWED();
									
									Hashtable<String, String> rawDataObj = TPUtil
											.setupRAWDATA(mActivity, r, tradeInfo, group
													.getMapUserInfo(), mTpProdId, mPid,
													mSN, mOS, mIMEI, mTimeMargin);
									// If building the signed string throws, the error is posted
									// and formatSign still runs with an empty string; a false
									// result stops the delete.
									String rawed = "";
									try {
										rawed = TPParameters.getInstance().getRAWED_String(rawDataObj);
										
									} catch (final Exception e) {
										handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
										e.printStackTrace();
									}
									if (!formatSign(tradeInfo, rawed))
										return;

								} else {
									// Without a RAWED template the raw data is assembled by hand
									// and handed over through the static
									// RawDataExceptions.raw_data before getRawData reads it.
									RawDataObj rawObj = new RawDataObj();
									rawObj.setAccount_type(group.getMapUserInfo()
											.getSelectECUserDetailInfo().getTYPE());
									rawObj.setAccount_BID(group.getMapUserInfo()
											.getSelectECUserDetailInfo().getBID());
									rawObj.setAccount_AC(group.getMapUserInfo()
											.getSelectECUserDetailInfo().getAC());
									rawObj.setAccount_ID(group.getMapUserInfo().getID());
									rawObj.setAccount_ip(group.getMapUserInfo().getIP());

									// Only the MLS product adds the password, order number and
									// available volume to the raw data.
									if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
										rawObj.setAccount_PW(group.getMapUserInfo()
												.getPWD());
										rawObj.setFo_Odo(isApp_ALTERNATIVE ? Data[17]
												: Data[6]); // 委託書號
										rawObj.setAccount_ip(group.getMapUserInfo()
												.getIP());
										rawObj.setFo_Vol(Data[2]); // 可用量
									}
									RawDataExceptions.raw_data = rawObj;

									String[] ra = RawDataExceptions.getRawData(
											mActivity, 
											mTpProdId, "12", mTimeMargin);
									treatTradeInfoData(tradeInfo, ra);
								}
							}

							// The telegram is built only after every password and signing step has
							// passed; each failure above returns early.
							String trade_data = TPTelegram
									.doEOTradeDelete(group.getMapUserInfo(),
											tradeInfo, mSN, mIMEI,
											mTimeMargin, mPid);
							publishTpTradeCommand(filterTag(trade_data), null);
						} else {
							handler.sendMessage(handler.obtainMessage(
									2, ACCInfo.getMessage("A_TPPWD_W")));
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}
	
	private void deleteFOSTOCK(final String[] str, final boolean isAlternative) {
		String title = "";
		title = str[0];
		// Alternative rows get a delete-order question added to the title.
		if(isAlternative){
			title = str[0]+" 是否要刪單?";
		}
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(title);

		final String sqliteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		final EditText pwField;

		if (this.accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwField = (EditText) v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwField = (EditText) v.findViewById(R.id.ET_TPWD);
		}

		if(mTpProdId.equals("ESUN")){
			pwField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		checkPWDInput(v, sqliteKey, true);

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
				.setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFOSTOCKOK(str, v);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	private void deleteGOSTOCK(final String[] str) {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(str[0]);

		final String sqliteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		final EditText pwField;

		if (this.accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwField = (EditText) v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwField = (EditText) v.findViewById(R.id.ET_TPWD);
		}

		if(mTpProdId.equals("ESUN")){
			pwField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		checkPWDInput(v, sqliteKey, true);

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
				.setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteGOSTOCKOK(str, v);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	private View deleteStock(final String[] str, final boolean isAlternative) {
		String[] obj = isAlternative ? formatSPtoSS(str)
				: str;
		// In alternative mode the reformatted row is also stored on the web command so later steps
		// see the same fields as the dialog.
		if (isAlternative && accountWebCommand != null) {
			accountWebCommand.getWebCommandObject().obj = obj;
		}
		// A non-null view from the product-specific check takes precedence over the generic
		// confirmation.
		View view = checkConfirmDialog4Esun(obj, false);
		if (view != null) {
			return view;
		} else {
			return confirmDeleteStock(obj, isAlternative);
		}
	}
}
