package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;

/**
 * Hosts the withdrawal dialogs. Each new_* method builds a fresh view and dialog per call and
 * keeps the latest dialog in DO_Dialog.
 */
public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
	private Activity mActivity;
	private ACCInfo accInfo;
	private UserGroup group;
	private Handler handler;
	private String mTpProdId;
	private boolean isPad;
	private AlertDialog DO_Dialog;
	private AlertDialog explain_Dialog;

	// Shows the withdrawal dialog; values[0] is the currency, values[1] the withdrawable limit
	private void new_DO(final String[] values) {

		
		// Both references are cleared before building, so a failed check below never leaves a
		// stale dialog referenced.
		DO_Dialog = null;
		explain_Dialog = null;
		View v ;
		if(isPad){
			v = LayoutInflater.from(mActivity).inflate(
				R.layout.pad_accounts_web_ds, null);
		}else{
			v = LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_ds, null);
		}
		StringBuffer content = new StringBuffer();
		if (TPParameters.getInstance().getCURR().get(values[0]) != null) {
			content.append(ACCInfo.getMessage("DO_CURR_NAME")
					+ (String) TPParameters.getInstance().getCURR()
							.get(values[0]));
		} else {
			content.append(ACCInfo.getMessage("DO_CURR_NAME") + values[0]);
		}
		content.append('\n');
		// An empty limit, or a negative one, leaves the limit line out. A non-numeric, non-empty
		// value makes parseDouble throw before the dialog is shown.
		if (!(values[1].equals(""))) {
			if (Double.parseDouble(values[1]) >= 0) {
				content.append(ACCInfo.getMessage("DO_AMT_LIMIT") + values[1]);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.TV_Data);
		tv.setText(content);
		final EditText et = (EditText) v.findViewById(R.id.ET_Alter);
		et.setText("");
		((TextView) v.findViewById(R.id.TV_Unit)).setText("");
		((TextView) v.findViewById(R.id.TV_AlterTitle)).setText(ACCInfo.getMessage("DO_AMT_INPUT"));
		// When the CA code check fails, the method returns before any dialog is created. DO_Dialog
		// and explain_Dialog are left null from the resets above.
		if (!checkCACODE())
			return;
		String strpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final EditText pwdText = (EditText) v.findViewById(R.id.ET_TPWD);
		Button btn = (Button) v.findViewById(R.id.button_alldo);
		btn.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
		// This dialog passes an empty flag, unlike the DOEX variants, which pass values[3].
		checkCURPWDInput(0, v, strpwd,checkShowCURRPW("DO", ""));
		checkALLInput(v);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TradeInfo info = new TradeInfo();
					info.setCURR(values[0]);
					info.setAMT("");
					info.setDOFLAG("Y");
					// The "withdraw all" path always attaches the raw values array. The
					// typed-amount path attaches it only for the listed product IDs.
					info.settmpDATA(values);
					if (pwdText != null) {
						info.setTPpwd(pwdText.getText().toString().trim());
					}
					DO_Confirm(info);
				}
			});
		//獨立顯示TopBar
			View titleView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_doex_topbar, null);
			AlertDialog.Builder doConfirm = getDialogStyle(mActivity);
			doConfirm.setCustomTitle(titleView);
			doConfirm.setView(v);
		// The notice dialog is built only when isPayExplain is set. Otherwise BTN_explain keeps
		// its layout visibility and has no click handler.
		if(ACCInfo.getInstance().isPayExplain){
			final AlertDialog.Builder  ab = getDialogStyle(mActivity);
			ab.setTitle("注意事項");
			titleView.findViewById(R.id.BTN_explain).setVisibility(View.VISIBLE);
			titleView.findViewById(R.id.BTN_explain).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The same builder is shown again on every tap, so each tap opens a new notice
					// dialog.
					ab.show();
				}
			});
			// The notice dialog's positive button has an empty handler, so it only dismisses the
			// notice.
			ab.setPositiveButton(ACCInfo.getMessage("確定"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ab.setMessage(Html.fromHtml(ACCInfo.getMessage("EXPLAIN_MESSAGE")));
		}
			doConfirm.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The password check here depends on the global CURRTPWD setting, not on a
					// per-call flag as in the other withdrawal dialogs. When CURRTPWD is 0, an
					// empty password field is accepted.
					if (TPParameters.getInstance().getCURRTPWD() != 0
							&& pwdText.getText().length() <= 0) {
						handler.sendMessage(handler.obtainMessage(2, accInfo
								.getMessage("FO_OMPWD_W")));// 請輸入交易密碼
					} else {
						if (et.getText().length() <= 0)
							handler.sendMessage(handler.obtainMessage(2, accInfo
									.getMessage("FO_EMPTY_DO")));// 請輸入出金金額
						else {
							// Both sides are parsed as doubles, so a non-numeric amount or an
							// empty values[1] throws here. Equal amounts pass, e.g. 500 against a
							// limit of 500 goes on to DO_Confirm.
							if(Double.valueOf(et.getText().toString()) > Double.valueOf(values[1])){
								handler.sendMessage(handler.
										obtainMessage(2, accInfo.getMessage("出金委託金額不可大於可出金金額")));
							}else{
								TradeInfo info = new TradeInfo();
								info.setCURR(values[0]);
								info.setAMT(et.getText().toString());
								if (pwdText != null) {
									info.setTPpwd(pwdText.getText().toString().trim());
								}
								// tmpDATA is attached only for these product IDs. For every other
								// product the raw values array is not passed on to DO_Confirm.
								if ((mTpProdId.equals("TCS") || mTpProdId
										.equals("HNS")) || mTpProdId.equals("SKIS")|| mTpProdId.equals("DCN")) {
									info.settmpDATA(values);
								}
								DO_Confirm(info);
							}
						}
					}
				}
			});
			// A null listener means Cancel only dismisses the dialog.
			doConfirm.setNegativeButton(ACCInfo.getMessage("CANCEL"),null);
		

		DO_Dialog = doConfirm.create();
		DO_Dialog.show();
	}

	// Shows the withdrawal application dialog; values[3] tells whether the trade password is required
	private void new_DOEX(final String[] values) {
		DO_Dialog = null;
		View v ;
		if(isPad){
			v= LayoutInflater.from(mActivity).inflate(
				R.layout.pad_accounts_web_ds, null);
		}else{
			v= LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_ds, null);
		}
		StringBuffer content = new StringBuffer();
		if (TPParameters.getInstance().getCURR().get(values[0]) != null) {
			content.append(ACCInfo.getMessage("DO_CURR_NAME")
					+ (String) TPParameters.getInstance().getCURR()
							.get(values[0]));
		} else {
			content.append(ACCInfo.getMessage("DO_CURR_NAME") + values[0]);
		}
		content.append('\n');
		if (!(values[1].equals(""))) {
			if (Double.parseDouble(values[1]) >= 0) {
				content.append(ACCInfo.getMessage("DO_AMT_LIMIT") + values[1]);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.TV_Data);
		tv.setText(content);
		final EditText et = (EditText) v.findViewById(R.id.ET_Alter);
		et.setText("");
		((TextView) v.findViewById(R.id.TV_Unit)).setText("");
		((TextView) v.findViewById(R.id.TV_AlterTitle)).setText(ACCInfo.getMessage("DO_AMT_INPUT"));
		if (!checkCACODE())
			return;
		String strpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final EditText pwdText = (EditText) v.findViewById(R.id.ET_TPWD);
		Button btn = (Button) v.findViewById(R.id.button_alldo);
		btn.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
		checkCURPWDInput(0, v, strpwd, checkShowCURRPW("DOEX", values[3]));
		checkALLInput(v);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TradeInfo info = new TradeInfo();
				info.setCURR(values[0]);
				info.setAMT("");
				info.setDOFLAG("Y");
				if (pwdText != null) {
					info.setTPpwd(pwdText.getText().toString().trim());
				}
				// values[4] is optional. A four-element array simply leaves PARAM unset.
				if (values.length > 4) {
					info.setPARAM(values[4]);
				}
				DO_Confirm(info);
			}

		});
		AlertDialog.Builder doConfirm = getDialogStyle(mActivity);
		doConfirm.setTitle("出金申請資訊");
		doConfirm.setView(v);
		doConfirm.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// values[3] must equal exactly "Y" to require the password. Any other
						// value, including lowercase, skips the check.
						if (values[3].equals("Y")
								&& pwdText.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(2, accInfo
									.getMessage("FO_OMPWD_W")));// 請輸入交易密碼
						} else {
							if (et.getText().length() <= 0)
								handler.sendMessage(handler.obtainMessage(
										2,
										accInfo.getMessage("FO_EMPTY_DO")));// 請輸入出金金額
							else {
								TradeInfo info = new TradeInfo();

								info.setCURR(values[0]);
								info.setAMT(et.getText().toString());
								if (pwdText != null) {
									info.setTPpwd(pwdText.getText().toString().trim());
								}
								if (mTpProdId.equals("TCS")
										|| mTpProdId.equals("SKIS")){
									info.settmpDATA(values);
								}
								else if (mTpProdId.equals("DCN")){
									info.settmpDATA(values);
								} else if(TPParameters.getInstance().getRAWDO()==null){
									info.settmpDATA(values);
								}
								if (values.length > 4) {
									info.setPARAM(values[4]);
								}
								DO_Confirm(info);
							}
						}
					}
				});
		doConfirm.setNegativeButton(ACCInfo.getMessage("CANCEL"),null);

		DO_Dialog = doConfirm.create();
		DO_Dialog.show();
	}

	// Shows the foreign-currency withdrawal application dialog, confirmed through EDO_Confirm
	private void new_EDOEX(final String[] values) {
		DO_Dialog = null;
		View v ;
		if(isPad){
			v = LayoutInflater.from(mActivity).inflate(
				R.layout.pad_accounts_web_ds, null);
		}else{
			v = LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_ds, null);
		}
		StringBuffer content = new StringBuffer();
		if (TPParameters.getInstance().getCURR().get(values[0]) != null) {
			content.append(ACCInfo.getMessage("DO_CURR_NAME")
					+ (String) TPParameters.getInstance().getCURR()
							.get(values[0]));
		} else {
			content.append(ACCInfo.getMessage("DO_CURR_NAME") + values[0]);
		}
		content.append('\n');
		if (!(values[1].equals(""))) {
			if (Double.parseDouble(values[1]) >= 0) {
				content.append(ACCInfo.getMessage("DO_AMT_LIMIT") + values[1]);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.TV_Data);
		tv.setText(content);
		final EditText et = (EditText) v.findViewById(R.id.ET_Alter);
		et.setText("");
		((TextView) v.findViewById(R.id.TV_Unit)).setText("");
		((TextView) v.findViewById(R.id.TV_AlterTitle)).setText(ACCInfo.getMessage("DO_AMT_INPUT"));
		if (!checkCACODE())
			return;
		String strpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final EditText pwdText = (EditText) v.findViewById(R.id.ET_TPWD);
		Button btn = (Button) v.findViewById(R.id.button_alldo);
		btn.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
		checkCURPWDInput(0, v, strpwd, checkShowCURRPW("EDOEX", values[3]));
		checkALLInput(v);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TradeInfo info = new TradeInfo();
				info.setCURR(values[0]);
				// The withdraw-all path also sets ECURR. The typed-amount path below sets only
				// CURR.
				info.ECURR=(values[0]);
				info.setAMT("");
				info.setDOFLAG("Y");
				if (pwdText != null) {
					info.setTPpwd(pwdText.getText().toString().trim());
				}
				if (values.length > 4) {
					info.setPARAM(values[4]);
				}
				EDO_Confirm(info);
			}
		});
		
		//獨立顯示TopBar
		View titleView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_doex_topbar, null);
		AlertDialog.Builder doConfirm = getDialogStyle(mActivity);
		doConfirm.setTitle("出金申請資訊");
		// setCustomTitle replaces the text title set just above.
		doConfirm.setCustomTitle(titleView);
		doConfirm.setView(v);
	
		if(ACCInfo.getInstance().isPayExplain){
			final AlertDialog.Builder  ab = getDialogStyle(mActivity);
			ab.setTitle("注意事項");
			titleView.findViewById(R.id.BTN_explain).setVisibility(View.VISIBLE);
			titleView.findViewById(R.id.BTN_explain).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					ab.show();
				}
			});
			ab.setPositiveButton(ACCInfo.getMessage("確定"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			ab.setMessage(Html.fromHtml(ACCInfo.getMessage("EO_EXPLAIN_MESSAGE")));
		}
	
		doConfirm.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (values[3].equals("Y")
								&& pwdText.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(2, accInfo
									.getMessage("FO_OMPWD_W")));// 請輸入交易密碼
						} else {
							if (et.getText().length() <= 0)
								handler.sendMessage(handler.obtainMessage(
										2,
										accInfo.getMessage("FO_EMPTY_DO")));// 請輸入出金金額
							else {
								TradeInfo info = new TradeInfo();
								info.setCURR(values[0]);
								info.setAMT(et.getText().toString());
								if (pwdText != null) {
									info.setTPpwd(pwdText.getText().toString()
											.trim());
								}
								// This follows the same tmpDATA rule as new_DOEX: always for these
								// three products, otherwise only when RAWDO is null.
								if (mTpProdId.equals("TCS")
										|| mTpProdId.equals("SKIS") || mTpProdId.equals("DCN")) {
									info.settmpDATA(values);

								} else {
									if(TPParameters.getInstance().getRAWDO()==null){
										info.settmpDATA(values);	
									}
								}
								if (values.length > 4) {
									info.setPARAM(values[4]);
								}
								EDO_Confirm(info);
							}
						}
					}
				});
		doConfirm.setNegativeButton(ACCInfo.getMessage("CANCEL"), null);
		
		DO_Dialog = doConfirm.create();
		DO_Dialog.show();
	}

	// Shows the withdrawal dialog built on the GCURR currency table; values[2] is the limit,
	// values[4] tells whether the trade password is required
	private void new_GDOEX(final String[] values) {
		DO_Dialog = null;
		View v ;
		if(isPad){
			v= LayoutInflater.from(mActivity).inflate(
				R.layout.pad_accounts_web_ds, null);
		}else{
			v= LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_ds, null);
		}
		StringBuffer content = new StringBuffer();
		final String aaa001Curr = values[0];
		String beg = "";
		// This logs the size of the CURR table, although the lookup below uses GCURR.
		Logger.debug("TPParameters.getInstance().getCURR().size() : "
				+ TPParameters.getInstance().getCURR().size());
		// When GCURR has entries, values[0] must be one of its keys, or toString() on the null
		// lookup throws. An empty GCURR falls back to the raw currency code.
		if (TPParameters.getInstance().getGCURR().size() > 0) {
			beg = ((String) TPParameters.getInstance().getGCURR()
					.get(values[0])).toString();
		} else {
			beg = aaa001Curr;
		}

		content.append(ACCInfo.getMessage("DO_CURR_NAME") + beg);
		content.append('\n');
		if (!(values[2].equals(""))) {
			if (Double.parseDouble(values[2]) >= 0) {
				content.append(ACCInfo.getMessage("DO_AMT_LIMIT") + values[2]);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.TV_Data);
		tv.setText(content);
		final EditText et = (EditText) v.findViewById(R.id.ET_Alter);
		et.setText("");
		((TextView) v.findViewById(R.id.TV_Unit)).setText("");
		((TextView) v.findViewById(R.id.TV_AlterTitle)).setText(ACCInfo.getMessage("DO_AMT_INPUT"));
		if (!checkCACODE())
			return;
		String strpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final EditText pwdText = (EditText) v.findViewById(R.id.ET_TPWD);
		Button btn = (Button) v.findViewById(R.id.button_alldo);
		// The withdraw-all button is wired only when GDOFLAG is 1. Any other value hides it, so
		// only the typed-amount path remains.
		if (TPParameters.getInstance().getGDOFLAG() == 1) {
			btn.setTextAppearance(mActivity,
					android.R.style.TextAppearance_Medium);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TradeInfo info = new TradeInfo();
					info.setCURR(values[0]);
					// The "withdraw all" path sends a fixed fourteen-digit amount instead of the
					// typed value. Unlike the other handlers it reads values[5] without a length
					// check, so a shorter array throws here.
					info.setAMT("99999999999999");
					info.setDOFLAG("Y");
					info.setPARAM(values[5]);
					info.setMARK(values[1]);
					if (pwdText != null) {
						info.setTPpwd(pwdText.getText().toString().trim());
					}
					GDO_Confirm(info);
				}
			});
		} else {
			btn.setVisibility(View.GONE);
		}
		checkCURPWDInput(0, v, strpwd, checkShowCURRPW("GDOEX", values[4]));
		checkALLInput(v);
		AlertDialog.Builder doConfirm = getDialogStyle(mActivity);
		doConfirm.setTitle("出金申請資訊");
		doConfirm.setView(v);
		doConfirm.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here the password requirement comes from values[4]. The other dialogs
						// read it from values[3] or from CURRTPWD.
						if (values[4].equals("Y")
								&& pwdText.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(2, accInfo
									.getMessage("FO_OMPWD_W")));// 請輸入交易密碼
						} else {
							if (et.getText().length() <= 0)
								handler.sendMessage(handler.obtainMessage(
										2,
										accInfo.getMessage("FO_EMPTY_DO")));// 請輸入出金金額
							else {
								TradeInfo info = new TradeInfo();

								info.setCURR(values[0]);
								info.setMARK(values[1]);
								// values[5] is optional on this path. Without it, PARAM stays
								// unset.
								if (values.length > 5) {
									info.setPARAM(values[5]);
								}
								info.setAMT(et.getText().toString());
								if (pwdText != null) {
									info.setTPpwd(pwdText.getText().toString()
											.trim());
								}
								GDO_Confirm(info);
							}
						}
					}
				});
		doConfirm.setNegativeButton(ACCInfo.getMessage("CANCEL"),null);

		DO_Dialog = doConfirm.create();
		DO_Dialog.show();
	}

}
