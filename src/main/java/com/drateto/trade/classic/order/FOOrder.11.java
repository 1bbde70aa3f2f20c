package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.UICalculator;

public class FOOrder extends BaseFragment implements ICallback, IObserver,
		OrderBidAskAdapter.OnPriceClickListener {

	private boolean ORDERCHECK = true;

	private TradeUtility tu;//交易共通

	private LayoutInflater localInflater;
	
	private boolean isComfirm = false;//委託確認旗標

	private EditText ET_TPWD = null;//密碼
	
	private UserGroup group;
	private TradeInfo FO_TI;

	private ACCInfo accInfo;
	
	private OrderBoxV2 oss = null;//委託相關

	private void ComfirmDialog(final View dialogView) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("委託確認");
		
		builder.setView(dialogView);
		
		builder.setCancelable(false);
		
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						ORDERCHECK = true;
						
						if (isComfirm == false) {
							isComfirm = true;
						} else {
							return;
						}
						
						if (oss != null && oss.isEnable(14)) {
							
							if (oss.getOrderPasswordStatus().equals("1")) {
								SendOrder();
							} else if (oss.getOrderPasswordStatus()
									.equals("2")) {
								ORDER_PASSWORD_Dialog();
							} else if (oss.getOrderPasswordStatus()
									.equals("3")) {
								if (OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
									ORDER_PASSWORD_Dialog();
								} else {
									SendOrder();
								}
							}
						}
						// 是否需要下單密碼
						else if (TPParameters.getInstance().getTPWD() == 1) {
							// 隱藏訂單確認
							String SQLiteKey = tu
									.getSQLiteKey("HideTradeDialog",
											group.getMapUserInfo().getID());
							if (DB_Utility.getPreference(activity, SQLiteKey) != null) {
								byte[] _TPWD = DB_Utility.getPreference(activity,tu.getSQLiteKey("TWPD",
										getSelectedUser().getID()));
								FO_TI.setTPpwd(IOUtility.readString(_TPWD));
								SendOrder();
							} else {
								TPPWD_Dialog();
							}
						}
						
						else if (TPParameters.getInstance().getCAPWD() != 0) {

							if (accInfo.getTPProdID().equals("ESUN")&& !getSelectedUser().getCAPWD().equals("")) {
								
								SendOrder();
							} else {
								
								CAPWD_Dialog();
							}
						}
						
						else {
							
							// 下單
							SendOrder();
						}
					}
				});
		
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ORDERCHECK = true;
						isComfirm = false;
					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					ORDERCHECK = true;
					isComfirm = false;
				}
				return false;
			}
		});

		builder.show();
	}
	
	private void ORDER_PASSWORD_Dialog() {

		final View dialogView = localInflater.inflate(
				R.layout.order_tppwd, null);
		
		final CheckBox CB_TPWD = (CheckBox) dialogView
				.findViewById(R.id.CB_TPWD);
		CB_TPWD.setVisibility(View.GONE);
		
		final TextView ET_TPWD_txt = (TextView) dialogView
				.findViewById(R.id.TV_TPWD);
		ET_TPWD_txt.setText(ACCInfo
				.getMessage("TRANSACTION_PWD_TEXT"));

		final EditText edt = (EditText) dialogView
				.findViewById(R.id.ET_TPWD);
		// 在密碼提示裡放入預設的 提示文字
		edt.setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));
		
		// 交易密碼顯示按鈕權限
		if(accInfo.isOrderPwShow== true){
			CheckBox cb_password = new CheckBox(activity);
			cb_password.setTextColor(Color.WHITE);
			cb_password.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(activity, 12));
			cb_password.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
			cb_password
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {

							int cursorStart = ((EditText) dialogView
									.findViewById(R.id.ET_TPWD))
									.getSelectionStart();

							if (arg1) {
								((EditText) dialogView
										.findViewById(R.id.ET_TPWD))
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							} else {
								((EditText) dialogView
										.findViewById(R.id.ET_TPWD))
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
							((EditText) dialogView.findViewById(R.id.ET_TPWD))
									.setSelection(cursorStart);
						}
					});

			LinearLayout showPW = new LinearLayout(activity);
			showPW.addView(cb_password);
			((LinearLayout) dialogView.findViewById(R.id.order_tppwd))
					.addView(showPW);
		}
		
		// 新增密碼說明
		TextView explanation = new TextView(activity);
		explanation.setTextAppearance(activity,
				android.R.style.TextAppearance_Medium);
		explanation.setText(ACCInfo
				.getMessage("EXPLANATION_TRANSACTION_PWD"));
		explanation.setTextColor(Color.YELLOW);
		explanation.setGravity(Gravity.CENTER);

		((LinearLayout) dialogView.findViewById(R.id.order_tppwd))
				.addView(explanation);

		//找到使用者
		UserInfo info = getSelectedUser();
		
		//存儲交易密碼
		final String SQLiteKey = tu.getSQLiteKey("TWPD",
				info.getID());
		
		// 提示文字
		TextView alertTitle = new TextView(activity);
		alertTitle.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
		alertTitle.setTextAppearance(activity,//文字
				android.R.style.TextAppearance_Large);
		alertTitle.setGravity(Gravity.CENTER);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setCustomTitle(alertTitle);

		builder.setView(dialogView);

		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						EditText et = (EditText) dialogView
								.findViewById(R.id.ET_TPWD);
						CheckBox cb = (CheckBox) dialogView
								.findViewById(R.id.CB_TPWD);
						
						if (et != null) {
							FO_TI.setTPpwd(et.getText().toString().trim());
						}

						if (TPParameters.getInstance().getTPWD() != 0) {
							// 記住交易密碼
							if (cb != null && cb.isChecked()) {
								DB_Utility.setPreference(activity,SQLiteKey, et.getText()
										.toString().getBytes());
							} else {
								DB_Utility.deletePreference(activity,SQLiteKey);
							}
						}
						
						ACCInfo.getInstance();
						UserInfo info = getSelectedUser();
						//獲取使用者的ID和密碼
						if (info.getPWD().equals("")) {//資料庫密碼
							showToast(ACCInfo.getMessage("O_TPPWD_W"));
							ORDER_PASSWORD_Dialog();
						} else if (!info.getPWD().equals(et.getText().toString()
								.trim())) {
							showToast("交易密碼錯誤");
							ORDER_PASSWORD_Dialog();
						} else if (info.getPWD().equals(et.getText().toString()
								.trim())) {
							
							// 只觸發交易密碼一次
							if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one
									&& oss.getOrderPasswordStatus()
											.equals("3"))
								OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
							
							//下單
							SendOrder();
						}
					}
				});

		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		});

		builder.show();
	}
}
