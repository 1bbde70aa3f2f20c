package com.drateto.trade.classic.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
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
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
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
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

public class EOOrder_Push extends BaseFragment implements ICallback, IObserver {

	private ACCInfo accInfo;
	private UserGroup group;
	private EOITEMLIST EItemList;
	private EOItem EItem;
	private EditText ET_TPWD = null;

	
	private String[] month_list;
	private STKItem[] items;
	
	private boolean isOrdering = false;
	private boolean isComfirm = false;
	private String ITEMID = "";
	private String SelectID = "";
	private String StoreID = "";
	private View checkView;
	private TradeInfo ti;
	private OrderBoxV2 oss = null;
	private boolean isOSS = false;
	boolean alarmSuspended = true;
	private EditText ETPRICE_M, ET_TOUCH_PRICE_M;

	private void CheckPRICEM(String sBuySell, String sPrice) {
		if (EItem != null) {
			if ((EItem.MPRICE != null) && !EItem.MPRICE.equals("")) {
				if (Double.parseDouble(sPrice) > Double.parseDouble(EItem.MPRICE)) {
					showSimpleAlertDialog("分數商品價格必須小於" + EItem.MPRICE);

					if (sBuySell.equals("1")) {
						if (ETPRICE_M != null)
							ETPRICE_M.setText("0");
					} else if (sBuySell.equals("2")) {
						if (ET_TOUCH_PRICE_M != null)
							ET_TOUCH_PRICE_M.setText("0");
					}
				}
			}
		}
	}
	
	/** 判斷要叫出 交易密碼 / 憑證密碼 / 逕行下單 **/
	private void ComfirmDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("委託確認");
		builder.setView(checkView);
		builder.setCancelable(false);
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(isComfirm == false) {
							isComfirm = true;
							
							ACCInfo.getInstance();
							if (oss != null && oss.isEnable(14)) {
								if (oss.getOrderPasswordStatus().equals("1")) {
									SendOrder();
								} else if (oss.getOrderPasswordStatus().equals("2")) {
									ORDER_PASSWORD_Dialog();
								} else if (oss.getOrderPasswordStatus().equals("3")) {
									if (OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
										ORDER_PASSWORD_Dialog();
									} else {
										SendOrder();
									}
								}
							} else {
								if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
									String Key = TPUtil.getSQLiteKey("HideTradeDialog", group.getMapUserInfo().getID());
									byte temp[] = DB_Utility.getPreference(activity, Key);
									if (temp == null) // 沒有記住交易密碼
										TPPWD_Dialog();
									else {
										temp = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID()));
										ti.setTPpwd(IOUtility.readString(temp));
										SendOrder();
									}
								} else {
									if (TPParameters.getInstance().getCAPWD() != 0)
										CAPWD_Dialog();
									else
										SendOrder();
								}
							}
						}
					}
				});
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isOrdering = false;
						isComfirm = false;
					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					isOrdering = false;
					isComfirm = false;
				}
				return false;
			}
		});
		builder.show();
	}

	private int GetItemSelect(String StockID) {
		
		int Item = 0;
		String ITEMNAME = "";

		for (int i = 0; i < EItemList.ITEMID.length; i++) {
			if (EItemList.ITEMID[i].equals(StockID)) {
				ITEMNAME = EItemList.ITEMNAME[i];
			}
		}

		// 以完整代碼找不到時，去掉尾碼再比對
		if (ITEMNAME.equals("")) {
			if (StockID.contains("FF.IF")) {
				StockID = StockID.substring(0, StockID.length() - 5);
			} else {
				if (StockID.length() > 6) {
					StockID = StockID.substring(0, StockID.length() - 6);
				}
			}
			for (int i = 0; i < EItemList.ITEMID.length; i++) {
				if (EItemList.ITEMID[i].equals(StockID)) {
					ITEMNAME = EItemList.ITEMNAME[i];
				}
			}
		}

		for (int i = 0; i < EItemList.ITEMID.length; i++) {
			if (EItemList.ITEMID[i].equals(StockID)) {
				Item = i;
			}
		}

		return Item;
	}

	private void ORDER_PASSWORD_Dialog(){
		final View dialogView = LayoutInflater.from(activity).inflate(R.layout.order_tppwd, null);
		CheckBox cbTpwd = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);
		cbTpwd.setVisibility(View.GONE);
		((TextView)dialogView.findViewById(R.id.TV_TPWD)).setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));
		((EditText)dialogView.findViewById(R.id.ET_TPWD)).setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));
		/*是否顯示密碼*/
		if (accInfo.isOrderPwShow)
		{
			CheckBox Checkbox_show = new CheckBox(activity);
			Checkbox_show.setTextColor(Color.WHITE);
			Checkbox_show.setTextSize(0, (int) UICalculator.getRatioWidth(activity, 12));
			Checkbox_show.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
			Checkbox_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					//取得當前游標位置
					int keyPos = ((EditText)dialogView.findViewById(R.id.ET_TPWD)).getSelectionStart();
					//設定鍵盤type
					if (isChecked) {
						((EditText)dialogView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT |
				                   InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						((EditText)dialogView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT |
				                   InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				
					((EditText)dialogView.findViewById(R.id.ET_TPWD)).setSelection(keyPos);
				}
			});
			
			LinearLayout checkboxLL = new LinearLayout(activity);
			checkboxLL.addView(Checkbox_show);
			((LinearLayout)dialogView.findViewById(R.id.order_tppwd)).addView(checkboxLL);
		}
		
		TextView buyPassWordTv = new TextView(activity);
		buyPassWordTv.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		buyPassWordTv.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
		buyPassWordTv.setTextColor(Color.YELLOW);
		buyPassWordTv.setGravity(Gravity.CENTER);
		((LinearLayout)dialogView.findViewById(R.id.order_tppwd)).addView(buyPassWordTv);
		final String PreferenceKey = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());
		

		TextView toptitle = new TextView(activity);
		toptitle.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
		toptitle.setTextAppearance(activity, android.R.style.TextAppearance_Large);
		toptitle.setGravity(Gravity.CENTER);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCustomTitle(toptitle);
		builder.setView(dialogView);
		
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText TPWD = (EditText) dialogView.findViewById(R.id.ET_TPWD);
						CheckBox CBmp = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);
						
						if (TPWD != null)
							ti.setTPpwd(TPWD.getText().toString().trim());
						if (TPParameters.getInstance().getTPWD() != 0) {
							if (CBmp != null && CBmp.isChecked() == true)
							{
								DB_Utility.setPreference(activity,PreferenceKey,TPWD.getText().toString().getBytes());
							} else {
								DB_Utility.deletePreference(activity,PreferenceKey);
							}
						}

						ACCInfo accInfo = ACCInfo.getInstance();
						UserInfo user = getSelectedUser();
						if (user.getPWD().equals("")) {
							showToast(accInfo.getMessage("O_TPPWD_W"));
							ORDER_PASSWORD_Dialog();
						} else if(!user.getPWD().equals(TPWD.getText().toString().trim())){
							showToast("交易密碼錯誤");
							ORDER_PASSWORD_Dialog();
						} else if (user.getPWD().equals(TPWD.getText().toString().trim())) {
							if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one
									&& oss.getOrderPasswordStatus().equals("3")) {
								OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
							}
							SendOrder();
						}
					}
				});
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						clearflag();
					}
				});
		
		builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					clearflag();
				}
				return false;
			}
		});
		builder.show();
	}
	
	private void CAPWD_Dialog() {
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.order_tppwd, null);
		UserInfo user = getSelectedUser();

		if(accInfo.isLongTouchShowPw) {
			View showPw = createLayoutShowPW();
			ET_TPWD = (EditText)showPw.findViewById(R.id.et_show_mp);
			ET_TPWD.setMinEms(6);

			dialogView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			((LinearLayout)dialogView.findViewById(R.id.layout_et_tpwd_eye)).addView(showPw);
			((LinearLayout)dialogView.findViewById(R.id.layout_et_tpwd_eye)).setVisibility(View.VISIBLE);
		} 
		else {
			ET_TPWD = (EditText) dialogView.findViewById(R.id.ET_TPWD);
		}

		if(accInfo.getTPProdID().equals("ESUN"))
			ET_TPWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

		if (TPParameters.getInstance().getCAPWD() == 1) {
			((TextView) dialogView.findViewById(R.id.TV_TPWD)).setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
			ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));
			if (!user.getCAPWD().equals("")) {
				ET_TPWD.setText(user.getCAPWD());
				((CheckBox) dialogView.findViewById(R.id.CB_TPWD)).setChecked(true);
			}
		}

		final CheckBox CBmp = (CheckBox) dialogView.findViewById(R.id.CB_TPWD);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("輸入憑證密碼");
		builder.setView(dialogView);
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (TPParameters.getInstance().getCAPWD() != 0 && ET_TPWD.getText().length() <= 0) {
							clearflag();
							showToast(accInfo.getMessage("O_TPPWD_W"));
							return;
						}

						if (!ET_TPWD.getText().toString().equals(DB_Utility.getPassword(activity, accInfo.getTPProdID(), getSelectedUser().getID()))) {
							showToast(accInfo.getMessage("O_CAPWD_W"));
							clearflag();
							return;
						}
						if (CBmp != null && CBmp.isChecked() == true) {
							getSelectedUser().setCAPWD(ET_TPWD.getText().toString());
						}

						SendOrder();
					}
				});
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clearflag();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					clearflag();
				}
				return false;
			}
		});
		builder.show();
	}

	private void ParseRangeData() {
		if (items != null) {
			boolean getInfo = false;
			month_list = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				month_list[i] = TransDate(items[i].code);

				if (!StoreID.equals("")) {
					if (!getInfo) { // 尚未取得進入點的商品資料
						if ((String) items[i].specialTag.get("I_1") == null
								|| ((String) items[i].specialTag.get("I_1")).trim().equals("")) {
							if (items[i].error == null
									|| items[i].error.trim().equals("")) {
								// 沒有ERROR訊息的才判斷為主要的
								if (ITEMID.contains("FF.IF")) {
									String item = ITEMID.substring(0, ITEMID.length() - 5);
									SelectID = item + StoreID;
								} else if (!ITEMID.contains(".")) {
									SelectID = ITEMID + StoreID;
								} else {
									SelectID = ITEMID;
								}

								getInfo = true;
							}
						} else {
							if (ITEMID.equals((String) items[i].specialTag.get("I_1")) && items[i].code.contains(StoreID)) {
								SelectID = items[i].code.substring(0, items[i].code.length() - 6) + StoreID;
								getInfo = true;
							}
						}
					}
				}
			}

			if (!StoreID.equals("")) {
				StoreID = "";
				handler.sendEmptyMessage(3);
			}
		}
	}

	private void ParseEODATA(String value) {
		value = value.substring(value.indexOf("=")+1).trim();
		String[] splitComma = value.split(";");
		String[] emark = new String[splitComma.length];
		String[] emark_show = new String[splitComma.length];

		for (int i = 0; i < splitComma.length; i++) {
			String[] splitSemicolo = splitComma[i].split(",");

			emark[i] = splitSemicolo[0];
			emark_show[i] = splitSemicolo[1];
		}

		TPParameters.getInstance().setEMARK(emark);
		TPParameters.getInstance().setEMARK_SHOW(emark_show);
	}
	
	private void PushStock(String msg) {
		PublishTelegram.getInstance().register("e", msg);
		
		if (!NetworkManager.getInstance().hasObserver(this)) {
			NetworkManager.getInstance().addObserver(this);
		}
	}

	private void SendOrder() {
		UserInfo user = getSelectedUser();
		if (user.getPWD().equals("")) {
			showToast(accInfo.getMessage("O_USERPWD_W"));
			clearflag();
			return;
		}
		
		if (isComfirm && !ti.getVol().equals("")) {
			alarmSuspended = true;
			
			String telegram = TPTelegram.doEOTradeNew(user, ti, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(),
					"G:" + accInfo.getTPProdID());

			PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, this);

			ti.setVol("");
			handler.sendEmptyMessage(17);
			function.showProgressDialog();
			if(isOSS && oss.isEnable(4)) {
				if(oss.getClearStatu())
					clearOrderParameter();
			}
			else 
				clearOrderParameter();
		}
		else {
			function.showProgressDialog();
		}
	}
}
