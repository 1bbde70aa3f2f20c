package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import java.util.Hashtable;

public class StockOrder extends BaseFragment implements ICallback, IObserver {
	private LayoutInflater localInflater;
	private CheckBox cb_fstsell;
	private boolean isComfirm = false;
	private UserGroup group;
	private EditText ET_TPWD = null;

	private View ComfirmView;

	private String[] DLG;
	private String NMSG;
	private String YMSG;

	private ACCInfo accInfo;

	private boolean isEmergingStock;

	private TradeInfo ti;

	private String OPTYPE = "";

	private String OMSG = "";

	private boolean isSellDayTrade = false;// 現股賣出當沖註記，非信用交易
	private STKItem stk;
	private Hashtable<String, String> loanData;
	private Hashtable<String, String> loanData_fstSell;

	private void CAPWD_Dialog() {
		View localView = localInflater.inflate(R.layout.order_tppwd, null);
		UserInfo localUserInfo = getSelectedUser();
		if (accInfo.isLongTouchShowPw) {// 長按顯示密碼
			final View layoutShowPW = createLayoutShowPW();
			ET_TPWD = (EditText) layoutShowPW
					.findViewById(R.id.et_show_mp);
			ET_TPWD.setMinEms(6);
			localView.findViewById(R.id.ET_TPWD).setVisibility(
					View.GONE);
			((LinearLayout) localView
					.findViewById(R.id.layout_et_tpwd_eye))
					.addView(layoutShowPW);
			((LinearLayout) localView
					.findViewById(R.id.layout_et_tpwd_eye))
					.setVisibility(View.VISIBLE);
		} else {
			ET_TPWD = (EditText) localView
					.findViewById(R.id.ET_TPWD);
		}
		// ESUN input is capped at 10 characters.
		if(accInfo.getTPProdID().equals("ESUN")){//密碼固定長度為10
			ET_TPWD.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10) });	
		}
		if (TPParameters.getInstance().getCAPWD() == 1) {
			((TextView) localView.findViewById(R.id.TV_TPWD))
					.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
			ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));
			// The field and the remember checkbox are pre-filled only when a certificate password
			// was saved earlier.
			if (!localUserInfo.getCAPWD().equals("")) {
				ET_TPWD.setText(localUserInfo.getCAPWD());
				((CheckBox) localView.findViewById(R.id.CB_TPWD))
						.setChecked(true);
			}
		}
		final CheckBox localCheckBox = (CheckBox) localView
				.findViewById(R.id.CB_TPWD);

		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity)
				.setTitle("輸入憑證密碼");
		localBuilder.setView(localView);
		localBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// 1.判斷證號密碼是否為空
						if ((TPParameters.getInstance().getCAPWD() != 0)
								&& (ET_TPWD.getText().length() <= 0)) {
							clearflag();
							showToast(ACCInfo.getMessage("O_TPPWD_W"));
							return;
						} else {

							// 2.判斷證號密碼是否正確
							String sqlkey = accInfo.getTPProdID();
							String account = getSelectedUser().getID();
							String ecaPas = ET_TPWD.getText().toString();

							// The entry must match the password stored in the database for this
							// product and account ID. It is remembered on the user only when the
							// checkbox is ticked.
							if (ecaPas.equals(DB_Utility.getPassword(activity,
									sqlkey, account))) {

								if (localCheckBox != null) {
									if (localCheckBox.isChecked()) {
										getSelectedUser().setCAPWD(
												ET_TPWD.getText()
														.toString());
									}
								}
								SendOrder();

							} else {
								showToast(ACCInfo.getMessage("O_CAPWD_W"));
								clearflag();
							}

						}
					}
				});
		localBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						clearflag();
					}
				});
		localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				// Key code 4 is the back key. It resets the flags, and returning false lets the
				// dialog still handle the key and close.
				if (paramInt == 4)
					clearflag();
				return false;
			}
		});
		localBuilder.show();
	}

	private void CheckDLG(final AccountsObject accountsObject) {
		if (DLG == null)
			return;

		// DLG[0] is expected as "message:yesLabel,yesCmd;noLabel,noCmd". For example,
		// "Continue?:Yes,A1;No,B2" gives the title text "Continue?", the buttons "Yes" and "No",
		// YMSG "A1" and NMSG "B2". A missing ':' , ';' or ',' raises an index exception here.
		String[] arrayOfString0 = DLG[0].split(":");
		String str1 = arrayOfString0[0];
		String[] arrayOfString1 = arrayOfString0[1].split(";");
		String[] arrayOfString2 = arrayOfString1[0].split(",");
		String str2 = arrayOfString2[0];
		YMSG = arrayOfString2[1];
		String[] arrayOfString3 = arrayOfString1[1].split(",");
		String str3 = arrayOfString3[0];
		NMSG = arrayOfString3[1];
		new AlertDialog.Builder(this.activity).setTitle("確認訊息")
				.setMessage(str1)
				.setPositiveButton(str2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// The command is sent only if the account object maps YMSG to a function.
						// Otherwise pressing the positive button does nothing.
						if (accountsObject.hasFuncCommand(YMSG)) {
							showProgressDialog("委託單送出處理中...");
							String fun = (String) accountsObject
									.getLink_Func().get(YMSG);
							PublishTelegram.getInstance().send(
									"p", "TP_SERVER",
									accInfo.getTPProdID(), fun, StockOrder.this);
							handler.sendEmptyMessage(14);
						}
					}
				}).setNegativeButton(str3, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						handler.sendEmptyMessage(2);
					}
				}).show();
	}

	private boolean CheckFirstETF() {
		boolean bool = false;
		// CAP and TBS use their own rule: the upper price starts with 9999 or 9995, the lower
		// price is exactly 0.01, and the market type is 01 or 02. Other products are checked only
		// when isFirst_ETF_limit is set.
		if (accInfo.getTPProdID().toUpperCase().equals("CAP")
				|| accInfo.getTPProdID().toUpperCase().equals("TBS")) {
			if ((stk.upPrice.startsWith("9999") || stk.upPrice
					.startsWith("9995"))
					&& (stk.downPrice.equals("0.01"))
					&& ((stk.marketType.equals("01")) || (stk.marketType
							.equals("02"))))
				bool = true;
		} else if (accInfo.isFirst_ETF_limit) {
			bool = (stk.upPrice.startsWith("9999.95")
					&& stk.downPrice.equals("0.01") || stk.upPrice
						.startsWith("9995"))
					&& stk.downPrice.equals("0.01")
					&& ((stk.marketType.equals("01")) || (stk.marketType
							.equals("02")));
		}
		return bool;
	}

	private boolean CheckSwitch() {
		// Only when OSS is active and its switch status is off does iswitch decide, and then it
		// needs at least 2. In every other case the result is false.
		if (isOSS && !oss.getSwitchStatu()) {
			return (iswitch >= 2);
		}
		return false;
	}

	private void ClearViewData() {
		// Stock and loan data are dropped before refreshView so the view does not redraw with the
		// previous stock's values.
		stk = null;
		loanData = null;
		loanData_fstSell = null;

		isEmergingStock = false;
		if (cb_fstsell != null) {
			cb_fstsell.setChecked(false);
		}
		isSellDayTrade = false;

		refreshView();
	}

	private void ComfirmDialog() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity)
				.setTitle("委託確認");
		localBuilder.setView(ComfirmView);
		localBuilder.setCancelable(false);
		localBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// isComfirm works as a one-shot latch, so repeated taps on OK cannot start
						// the verification and send flow more than once. The cancel paths reset it
						// through clearflag().
						if (!isComfirm) {
							isComfirm = true;

							ACCInfo.getInstance();
							if (oss != null
									&& oss.isEnable(14)) {

								if (oss.getOrderPasswordStatus().equals(
										"1"))// 1:全部委託均不驗證交易驗證碼
									SendOrder();
								else if (oss.getOrderPasswordStatus()
										.equals("2")) // 2:全部委託均需驗證交易密碼
									ORDER_PASSWORD_Dialog(); // 交易密碼驗證
								else if (oss.getOrderPasswordStatus()
										.equals("3")) { // 3:連網第一筆委託需檢驗交易密碼,其他不需要

									// Status "3" asks for the password only while this static flag
									// is still set. ORDER_PASSWORD_Dialog clears the flag after
									// the first correct entry, so later orders go straight to
									// SendOrder.
									if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one)
										ORDER_PASSWORD_Dialog();// 交易密碼驗證
									else
										SendOrder();
								}

								return;

							}

							// 產品不支援新式驗證機制 -> 改以原本機制進行
							if (TPParameters.getInstance().getTPWD() == 1) {

								String key = TPUtil.getSQLiteKey(
										"HideTradeDialog", group.getMapUserInfo()
												.getID());
								byte[] value = DB_Utility
										.getPreference(activity, key);
								// A stored HideTradeDialog preference for this user means the
								// trading password is read from the saved TWPD preference and the
								// dialog is skipped.
								if (value != null) {
									byte[] pre = DB_Utility.getPreference(
											activity, TPUtil.getSQLiteKey("TWPD",
													getSelectedUser().getID()));
									ti.setTPpwd(IOUtility
											.readString(pre));
									SendOrder();
								} else {
									TPPWD_Dialog();
								}

							} else if (TPParameters.getInstance().getCAPWD() != 0) {
								// For ESUN, a certificate password already remembered on the user
								// bypasses the certificate dialog.
								if (accInfo.getTPProdID().equals("ESUN")
										&& !(getSelectedUser().getCAPWD()
												.equals("")))
									SendOrder();
								else
									CAPWD_Dialog();
							}

							else
								SendOrder();

						}
					}
				});
		localBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						clearflag();
					}
				});
		localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				if (paramInt == 4)
					clearflag();
				return false;
			}
		});
		localBuilder.show();
	}

	private int iswitch = 0;
	private boolean isOSS = false;
	private OrderBoxV2 oss = null;

	private void JumpOrder() {
		new AlertDialog.Builder(this.activity).setMessage(OMSG)
				.setPositiveButton(ACCInfo.getMessage("OK"),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								activity.onBackPressed();
							}
						}).setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The list mode and target function are set before forwarding, so the
						// details screen opens on the order query.
						AccountsDetail.LISTMODE = 0;
						AccountsDetail.GOFUNCSTR ="@W3005";
						AccountDetailHelper.create((IFunction) activity).forward(100121, "@W3005");
					}
				}).show();
	}

	private void ORDER_PASSWORD_Dialog() {
		final View localView = localInflater.inflate(R.layout.order_tppwd,null);
		CheckBox cb_tw_pwd = (CheckBox) localView.findViewById(R.id.CB_TPWD);
		cb_tw_pwd.setVisibility(View.GONE);
		((TextView) localView.findViewById(R.id.TV_TPWD)).setText(ACCInfo
				.getMessage("TRANSACTION_PWD_TEXT")); // 交易密碼
		((EditText) localView.findViewById(R.id.ET_TPWD)).setHint(ACCInfo
				.getMessage("TRANSACTION_PWD_EDIT"));// 輸入密碼
		// 顯示密碼
		if (this.accInfo.isOrderPwShow) {
			CheckBox cb_show_pw = new CheckBox(activity);
			cb_show_pw.setTextColor(Color.WHITE);
			cb_show_pw.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(activity, 12));
			cb_show_pw.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
			cb_show_pw
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The cursor position is read first because changing the input type
							// moves the selection. It is restored afterwards.
							int index = ((EditText) localView
									.findViewById(R.id.ET_TPWD))
									.getSelectionStart();
							if (isChecked) {
								((EditText) localView.findViewById(R.id.ET_TPWD))
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							} else {
								((EditText) localView.findViewById(R.id.ET_TPWD))
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
							((EditText) localView.findViewById(R.id.ET_TPWD))
									.setSelection(index);
						}
					});
			LinearLayout checkBoxRoot = new LinearLayout(activity);
			checkBoxRoot.addView(cb_show_pw);

			((LinearLayout) localView.findViewById(R.id.order_tppwd))
					.addView(checkBoxRoot);
		}

		TextView textView = new TextView(activity);
		textView.setTextAppearance(activity,
				android.R.style.TextAppearance_Medium);
		textView.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
		textView.setTextColor(Color.YELLOW);
		textView.setGravity(Gravity.CENTER);
		((LinearLayout) localView.findViewById(R.id.order_tppwd))
				.addView(textView);

		final String key = TPUtil.getSQLiteKey("TWPD", getSelectedUser()
				.getID());

		TextView customTitleView = new TextView(this.activity);
		customTitleView.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
		customTitleView.setTextAppearance(this.activity,
				android.R.style.TextAppearance_Large);
		customTitleView.setGravity(Gravity.CENTER);

		AlertDialog.Builder localBuilder = new AlertDialog.Builder(
				this.activity);
		localBuilder.setCustomTitle(customTitleView);
		localBuilder.setView(localView);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
				EditText edit_pw = (EditText) localView.findViewById(R.id.ET_TPWD);
				CheckBox cb_save_tw_pwd = (CheckBox) localView
						.findViewById(R.id.CB_TPWD);

				// The trimmed text becomes the order's trading password. The remembered copy below
				// stores the untrimmed text.
				if (null != edit_pw)
					ti.setTPpwd(edit_pw.getText().toString().trim());

				// 產品有"記住交易密碼"功能
				if (TPParameters.getInstance().getTPWD() != 0) {
					if (cb_save_tw_pwd != null && cb_save_tw_pwd.isChecked()) {
						DB_Utility.setPreference(activity, key, edit_pw
								.getText().toString().getBytes());
					} else {
						DB_Utility.deletePreference(activity, key);
					}
				}

				ACCInfo.getInstance();
				UserInfo userInfo = getSelectedUser();
				// An empty or wrong password reopens the dialog instead of clearing the flag, so
				// isComfirm stays set while the user retries.
				if (userInfo.getPWD().equals("")) {
					showToast(ACCInfo.getMessage("O_TPPWD_W"));
					ORDER_PASSWORD_Dialog();
				} else if (!userInfo.getPWD().equals(
						edit_pw.getText().toString().trim())) {
					showToast("交易密碼錯誤");
					ORDER_PASSWORD_Dialog();
				} else if (userInfo.getPWD().equals(
						edit_pw.getText().toString().trim())) {
					// 連網第一筆委託需檢驗交易密碼
					if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one
							&& oss.getOrderPasswordStatus().equals("3")) {
						OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
					}
					SendOrder();
				}
			}
		};

		localBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				onClickListener);

		localBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						clearflag();
					}
				});
		localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				if (paramInt == 4)
					clearflag();
				return false;
			}
		});
		localBuilder.show();
	}

	private void PushStock(String s) {
		PublishTelegram.getInstance().register("P", s);
		// This check keeps the fragment from being registered as an observer twice, which would
		// deliver each push more than once.
		if (!NetworkManager.getInstance().hasObserver(this)) {
			NetworkManager.getInstance().addObserver(this);
		}
	}

	private void Query3007(String p_kind, String p_qry_mode) {

		// Without a selected stock there is no code to query, so no loan request is sent.
		if(null == stk)
			return ;

		UserInfo userInfo = getSelectedUser();
		
		String strCMD = TPTelegram.searchLoan(userInfo.getID(),
				userInfo.getPWD(), userInfo.getSelectSCUserDetailInfo()
						.getBID(), userInfo.getSelectSCUserDetailInfo().getAC(),
				stk.code, userInfo.getKEY(), p_kind, p_qry_mode,
				CommonInfo.getSN(), ACCInfo.getInstance().getPhoneIP(),
				PhoneInfo.imei, CommonUtility.getMargin(),
				accInfo.getTPProdID());
		PublishTelegram.getInstance().send("p", "TP_SERVER",
				accInfo.getTPProdID(), strCMD, this);
		showProgressDialog("取得融資融券資料中...");
	}

	private String ReadCSS() {
		return new String(IOUtility.loadFile(this.activity, "ACCOUNTS.css"));
	}

	private void SendOrder() {

		// Order type "$SY" marks the trade with the warning value "Y".
		if (OPTYPE.equals("$SY"))
		{
			ti.setOPTYPE("Y");//下單警示值
		}
		
		// Bit 0x0400 of productStatus marks a foreign-currency stock. Only then is the order's
		// currency taken from the stock, and only when the stock carries a currency code.
		if (stk != null && (Long.valueOf(stk.productStatus) & 0x0400) > 0)
		{
			//外幣股票
			if(stk.currencyCode != null)
				ti.curr = stk.currencyCode;
		}

		UserInfo userInfo = getSelectedUser();
		// An empty login password blocks sending and clears the flags, so the user can confirm
		// again after logging in.
		if (userInfo.getPWD().equals("")) {
			showToast(ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			return;
		}
		// 正式發委託
		if (isComfirm && !ti.getVol().equals("")) {

			String strCMD = TPTelegram.doTradeNew(userInfo, ti,
					CommonInfo.getSN(), PhoneInfo.imei,
					CommonInfo.margin, accInfo.getTPProdID());

			// The volume is emptied as soon as the command string is built. A repeated SendOrder
			// call without a fresh volume then falls into the incomplete-order branch instead of
			// sending the same order twice.
			ti.setVol("");
			showProgressDialog("委託單送出處理中...");
			// send() returning a value above zero is treated as a successful dispatch. Any other
			// result only closes the progress dialog and leaves the entered prices as they are.
			if (PublishTelegram.getInstance().send("p", "TP_SERVER",
					accInfo.getTPProdID(), strCMD, this) > 0) {
				handler.sendEmptyMessage(14);
				// Under OSS, the server-side clear status decides whether prices are reset after
				// sending. Without OSS they are always reset.
				if (isOSS) {
					if (oss.getClearStatu()) {
						clearPrice();
					}
				} else {
					clearPrice();
				}

			} else {
				stopProgressDialog();
			}
		}

		// 未確認或交易變數未設定完整,此時不可下單
		else {
			showProgressDialog("下單流程未完整處理,請重新確認下單條件...");
		}
	}
}
