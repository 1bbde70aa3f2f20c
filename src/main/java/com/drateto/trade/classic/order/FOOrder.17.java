package com.drateto.trade.classic.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class FOOrder extends BaseFragment implements ICallback, IObserver,
		OrderBidAskAdapter.OnPriceClickListener {

	private ImageView IV_DEC = null;
	private ImageView IV_IN = null;

	private STKItem[] stk = null;

	private String Target_idCode;
	private String[] fo_f_list;

	private String[] fo_o_list;

	private Spinner FO_ORDERKIND, FO_PRODUCTS, FO_SELECT, FO_KIND;

	private View SubFOView = null;

	private String[] fo_products;
	private String[] fo_products_code;
	private String[] fo_select = { "ROD", "IOC", "FOK" };
	private String[] fo_select2 = { "IOC", "FOK" };
	private String[] fo_kind = { "自動", "新倉", "平倉" };

	private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
	private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();

	private ScrollView SV_FO = null;
	private Bundle TransData = new Bundle();
	private Button FO_SETUP;

	private TextView TV_B_PRICE, TV_S_PRICE, TV_N_PRICE;
	private ACCInfo accInfo;

	private TradeUtility tu;

	private int MODE = 0;
	private String[] FODATA=null;

	private View.OnClickListener listenr_cancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Message 13 is posted before the five-price setting is cleared and the screen closes.
			handler.sendEmptyMessage(13);

			// The shared five-price selection is reset so the next order screen does not inherit
			// it.
			TPParameters.getInstance().setFivePrice("");
			activity.onBackPressed();
		}
	};

	private void setdef() {
		String FO_Product = null;

		String FO_PriMonth = null;
		String FO_SecMonth = null;
		String FO_Price = null;
		String sm_FO_Price = null;
		String FO_CPCODE = "";
		String QTYCODE = "";
		TextView FO_DATE1 = (TextView) SubFOView.findViewById(R.id.TV_DATE1);
		TextView FO_BS1 = (TextView) SubFOView.findViewById(R.id.TV_BS1);

		// MODE 0 is a single future (buy side, first month). MODE 1 is a two-month spread (sell
		// near, buy far). MODE 2 is a single option. MODE 3 is a two-leg option, Call and Put at
		// the same month and strike.
		if (MODE == 0) {

			showProgressDialog("取得商品資料中...");
			FO_Product = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];
			FO_PriMonth = fo_f_list[0];

			FO_DATE1.setText(tu.TransFutureShortDate(true, FO_PriMonth));
			FO_DATE1.setHint(FO_PriMonth);
			FO_BS1.setText("買");
			FO_BS1.setTextColor(Color.RED);
			FO_BS1.setHint("B");
			SV_FO.setBackgroundColor(0xfffee2e3);
			SENDPUSH(FO_Product + FO_PriMonth);
		} else if (MODE == 1) {
			showProgressDialog("取得商品資料中...");
			FO_Product = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];
			FO_PriMonth = fo_f_list[0];
			// A spread needs two contract months. With one or none, message 5 is posted and no
			// push is sent.
			if (fo_f_list.length <= 1) {
				handler.sendEmptyMessage(5);
				return;
			}
			// 第二次月份

			FO_SecMonth = fo_f_list[1];

			String PriDate = tu.TransFutureShortDate(true, FO_PriMonth);
			String SecDate = tu.TransFutureShortDate(true, FO_SecMonth);

			FO_DATE1.setText(PriDate);
			FO_DATE1.setHint(FO_PriMonth);
			FO_BS1.setText("賣");
			FO_BS1.setTextColor(0xff006666);
			FO_BS1.setHint("S");
			((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setText(SecDate);
			((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setHint(FO_SecMonth);
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買");
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(Color.RED);
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
			SV_FO.setBackgroundColor(0xffe3ffd2);

			String C_order = "";
			// A 3-character month on either leg means both legs need the full product prefix.
			// Otherwise the second leg is sent as the month only, for example "TXF12/01".
			if (FO_SecMonth.length() == 3 || FO_PriMonth.length() == 3) {
				C_order = FO_Product + FO_PriMonth + "/" + FO_Product + FO_SecMonth;
			} else
				C_order = FO_Product + FO_PriMonth + "/" + FO_SecMonth;

			SENDPUSH(C_order);
		} else if (MODE == 2) {

			FO_Product = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];

			// Option modes use the first entry of fo_o_list as the month key. Its first strike
			// price and its matching code must both exist, or a NullPointerException follows.
			FO_Price = String.valueOf(fo_o_price.get(fo_o_list[0])[0]);
			QTYCODE = fo_o_price_code.get(fo_o_list[0])[0];

			FO_BS1.setText("買");
			FO_BS1.setTextColor(Color.RED);
			FO_BS1.setHint("B");
			FO_PriMonth = fo_o_list[0];
			// fo_o_list entries are shown as "yyyy/rest". The code below also reads characters 3–4
			// and 4–6, so entries must be at least 6 characters long.
			FO_DATE1.setText(fo_o_list[0].substring(0, 4) + "/"
					+ fo_o_list[0].substring(4, fo_o_list[0].length()));
			FO_DATE1.setHint(fo_o_list[0]);

			((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setText(FO_Price);
			((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setHint(QTYCODE);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Call", BufferType.EDITABLE);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setTextColor(Color.RED);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("C");
			// The hint was set to "C" just above, so this always yields "C". It is kept in step
			// with the CP field rather than a literal.
			FO_CPCODE = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getHint().equals("C") ? "C"
					: "P";
			sm_FO_Price = tu.ReplaceOption(FO_Product, FO_PriMonth);

			// The push symbol is built as replaced product, then strike code, then the month
			// letter for the call/put side, then the final year digit, taken from character index
			// 3 of the month string.
			SENDPUSH(new StringBuffer().append(sm_FO_Price).append(QTYCODE)
					.append(TradeUtility.getOptionDate(FO_PriMonth.substring(4, 6), FO_CPCODE.equals("C"))).append(
							FO_PriMonth.substring(3, 4))
					.toString());
			SV_FO.setBackgroundColor(0xfffee2e3);

		} else if (MODE == 3) {
			FO_Product = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];

			FO_Price = String.valueOf(fo_o_price.get(fo_o_list[0])[0]);
			QTYCODE = fo_o_price_code.get(fo_o_list[0])[0];

			FO_BS1.setText("買");
			FO_BS1.setTextColor(Color.RED);
			FO_BS1.setHint("B");
			FO_PriMonth = fo_o_list[0];
			String tmp = fo_o_list[0].substring(0, 4) + "/"
					+ fo_o_list[0].substring(4, fo_o_list[0].length());
			FO_DATE1.setText(tmp);
			FO_DATE1.setHint(fo_o_list[0]);

			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買");
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(Color.RED);
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
			((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setText(tmp);

			((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setHint(fo_o_list[0]);

			((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setText(FO_Price);
			((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setHint(QTYCODE);

			((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).setText(FO_Price);
			((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).setHint(QTYCODE);

			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Call", BufferType.EDITABLE);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setTextColor(Color.RED);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("C");
			((TextView) SubFOView.findViewById(R.id.TV_CP2)).setText("Put", BufferType.EDITABLE);
			((TextView) SubFOView.findViewById(R.id.TV_CP2)).setTextColor(Color.GREEN);
			((TextView) SubFOView.findViewById(R.id.TV_CP2)).setHint("P");
			FO_CPCODE = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getHint().equals("C") ? "C"
					: "P";
			sm_FO_Price = tu.ReplaceOption(FO_Product, FO_PriMonth);

			SENDPUSH(new StringBuffer().append(sm_FO_Price).append(QTYCODE)
					.append(TradeUtility.getOptionDate(FO_PriMonth.substring(4, 6), FO_CPCODE.equals("C"))).append(
							FO_PriMonth.substring(3, 4))
					.toString());
			SV_FO.setBackgroundColor(0xfffee2e3);

		}
	}

	// 預設定頁面資訊
	private void settingUpData(boolean refresh) {
		// A refresh drops the cached quote so the bid/ask view is cleared, not shown stale.
		if (refresh)
			stk = null;
		OrderBestBidAskView bidAskView = (OrderBestBidAskView) SubFOView.findViewById(R.id.order_best_bid_ask_layout);
		// With no new quote and nothing currently shown, there is nothing to redraw.
		if (stk == null && bidAskView.getAdapter().getSTKItem() == null) {
			return;
		}
		if (stk != null) {
			bidAskView.getAdapter().setSTKItem(stk[0]);
		} else
			bidAskView.getAdapter().setSTKItem(null);

		if (refresh) {
			// Bid/ask ratio display is turned off on refresh until new quote data arrives.
			bidAskView.setBidAskRationEnable(false);
		}
		 bidAskView.getAdapter().notifyDataSetChanged();
	}

	private ArrayAdapter<String> setupAdapter(String[] list) {
		ArrayAdapter<String> adapter;
		if (checkPad()) {
			adapter = new ArrayAdapter<String>(activity,R.layout.spinner_textview_pad, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			adapter = new ArrayAdapter<String>(activity,R.layout.spinner_textview, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
		}
		return adapter;
	}

	private ArrayAdapter<Object> setupAdapter_Object(Object[] list) {
		ArrayAdapter<Object> adapter;
		if (checkPad()) {
			adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview_pad, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
		}
		return adapter;
	}

	private ArrayAdapter<Object> setupAdapter_Object_strategy(Object[] list) {
		ArrayAdapter<Object> adapter;
		if (checkPad()) {
			adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview_pad, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			// Short-future accounts on phones use a smaller spinner text layout for strategy
			// lists. Pads always use the pad layouts.
			if (accInfo.isFuture_Short()) {
				adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview_small, list);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			} else {
				adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview, list);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			}

		}
		return adapter;
	}

	private void setupSpinner() {
		FO_PRODUCTS = (Spinner) SubFOView.findViewById(R.id.Spinner_TRADE);
		ArrayAdapter<String> adapter = setupAdapter(fo_products);
		FO_PRODUCTS.setAdapter(adapter);

		FO_SELECT = (Spinner) SubFOView.findViewById(R.id.Spinner_SELECT);

		// The first three order kinds allow ROD, IOC and FOK. Later kinds offer only IOC and FOK.
		if (FO_ORDERKIND.getSelectedItemPosition() <= 2) {
			adapter = setupAdapter(fo_select);

		} else {
			adapter = setupAdapter(fo_select2);
		}

		FO_SELECT.setAdapter(adapter);

		FO_KIND = (Spinner) SubFOView.findViewById(R.id.Spinner_KIND);
		adapter = setupAdapter(fo_kind);
		FO_KIND.setAdapter(adapter);
		FO_PRODUCTS.setOnItemSelectedListener(listenr_products);
		FO_SELECT.setOnItemSelectedListener(listenr_select);
		FO_SETUP.setOnClickListener(listenr_setup2);

		((Button) SubFOView.findViewById(R.id.But_GetPrice)).setOnClickListener(btn_price);
		((Button) SubFOView.findViewById(R.id.BTN_F_OK)).setOnClickListener(listenr_order);
		((Button) SubFOView.findViewById(R.id.BTN_F_CANCEL)).setOnClickListener(listenr_cancel);
		TV_B_PRICE.setOnClickListener(listenr_click);
		TV_S_PRICE.setOnClickListener(listenr_click);
		TV_N_PRICE.setOnClickListener(listenr_click);
		IV_DEC = (ImageView) SubFOView.findViewById(R.id.IV_DEC);
		IV_IN = (ImageView) SubFOView.findViewById(R.id.IV_IN);
		IV_DEC.setOnClickListener(listen_decrease);
		IV_IN.setOnClickListener(listen_increase);
		SetupORCN();
		if (Target_idCode != null && !Target_idCode.equals("")) {
			// A target code of 10 or more characters with no "/" is treated as an option symbol.
			// Exactly 10 characters is one leg, split 3+5+1+rest. Anything longer must be two
			// comma-separated 10-character-style legs, or the substring calls throw.
			if (Target_idCode.length() >= 10 && Target_idCode.indexOf("/") == -1) {
				if (Target_idCode.length() == 10) {
					String[] Target = { Target_idCode.substring(0, 3), Target_idCode.substring(3, 8),
							Target_idCode.substring(8, 9), Target_idCode.substring(9) };
					// The third character of the 3-character product code picks the product set to
					// check. Types 1, 2, 4 and 5 are looked up under the first two characters plus
					// "O".
					String productType = Target[0].substring(2, 3);
					String stodID, indexID = Target[0];
					if (productType.equals("1") || productType.equals("2") || productType.equals("4")
							|| productType.equals("5")) {
						indexID = Target[0].substring(0, 2) + "O";
					}
					stodID = indexID;
					// TransData is filled only when the product is in the account's set. Otherwise
					// the incoming target is ignored, but Target_idCode is still cleared below.
					if (CheckProductSet(stodID)) {
						TransData.putString("STK", Target_idCode);
						TransData.putStringArray("TARGET", Target);
					}
				} else {
					String[] Target = new String[8];
					String[] string = Target_idCode.split(",");

					Target[0] = string[0].substring(0, 3);
					Target[1] = string[0].substring(3, 8);
					Target[2] = string[0].substring(8, 9);
					Target[3] = string[0].substring(9);
					Target[4] = string[1].substring(0, 3);
					Target[5] = string[1].substring(3, 8);
					Target[6] = string[1].substring(8, 9);
					Target[7] = string[1].substring(9);

					String productType = Target[0].substring(2, 3);
					String stodID, indexID = Target[0];
					if (productType.equals("1") || productType.equals("2") || productType.equals("4")
							|| productType.equals("5")) {
						indexID = Target[0].substring(0, 2) + "O";
					}
					stodID = indexID;
					if (CheckProductSet(stodID)) {
						TransData.putString("STK", Target_idCode);
						TransData.putStringArray("TARGET", Target);
					}
				}

			} else if (Target_idCode.indexOf("/") == -1) {
				String[] Target_array = new String[2];
				// A short code with no "/" is split into product and month. Short-future accounts
				// with a 6-character code use a 3-character month (for example "ABC123" gives
				// "ABC" and "123"). Every other code uses the last 2 characters as the month.
				if (accInfo.isFuture_Short() && Target_idCode.length() == 6) {
					Target_array[0] = Target_idCode.substring(0, Target_idCode.length() - 3);
					Target_array[1] = Target_idCode.substring(Target_idCode.length() - 3);
				} else{
					Target_array[0] = Target_idCode.substring(0, Target_idCode.length() - 2);
					Target_array[1] = Target_idCode.substring(Target_idCode.length() - 2);
				}
				if (CheckProductSet(Target_array[0])) {
					TransData.putString("STK", Target_idCode);
					TransData.putStringArray("TARGET", Target_array);
				}
			} else {

				String[] string = null;
				String[] Target_array = new String[3];
				// For spreads, a code longer than 10 is parsed leg by leg through TradeUtility. A
				// shorter code like "TXF12/03" becomes product "TXF", first month "12" and second
				// month "03".
				if (Target_idCode.indexOf("/") != -1 && Target_idCode.length() > 10) {
					string = Target_idCode.split("/");
					Target_array[0] = tu.ParseFutureMainID(string[0]);
					Target_array[1] = tu.ParseFutureShortID(string[0]);
					Target_array[2] = tu.ParseFutureShortID(string[1]);
				} else {
					Target_array[0] = Target_idCode.substring(0, Target_idCode.indexOf("/") - 2);
					Target_array[1] = Target_idCode.substring(Target_idCode.indexOf("/") - 2, Target_idCode.indexOf("/"));
					Target_array[2] = Target_idCode.substring(Target_idCode.indexOf("/") + 1);
				}

				if (CheckProductSet(Target_array[0])) {
					TransData.putString("STK", Target_idCode);
					TransData.putStringArray("TARGET", Target_array);
				}
			}
			// Cleared so later spinner setups do not re-apply the same incoming target.
			Target_idCode = null;
		}
	}

	private void showSimpleAlertDialog(final String Message) {
		// These helpers may be called from network callbacks, so the UI work is posted to the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, Message).show();
			}
		});
	}
	private void showToast(final String Message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single Toast is reused so quick messages replace each other instead of
				// queueing.
				if (toast == null) {
					toast = Toast.makeText(activity, Message, Toast.LENGTH_SHORT);
				} else {
					toast.setText(Message); // else, just change the text
				}
				toast.show();
			}
		});
	}

	private Toast toast;

	// FODATA 為「名稱=代碼」格式，找到對應名稱時回傳代碼
	private String transfid(String name) {
		if(name != null){
			// Every FODATA entry must contain "=". An entry without one makes indexOf return -1
			// and substring throw. FODATA must also be non-null here.
			for(int i = 0; i <FODATA.length;i++){
				String f = FODATA[i].substring(0,FODATA[i].indexOf("="));
				if(f.equals(name)){
					f = FODATA[i].substring(FODATA[i].indexOf("=")+1 ,FODATA[i].length());
					return f;
				}

			}

		}else{
			// A null name shows the no-data alert and returns null. An unmatched name is returned
			// unchanged.
			showSimpleAlertDialog(ACCInfo.getMessage("FO_NO_DATA"));

		}

		return name;

	}

	public void NoItem_Alert() {
		showSimpleAlertDialog("此商品無期貨價差單可下,請重新確認!");
	}
}
