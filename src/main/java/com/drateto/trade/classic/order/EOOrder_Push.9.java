package com.drateto.trade.classic.order;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

public class EOOrder_Push extends BaseFragment implements ICallback, IObserver {
	//設定暫存檔名
	private static String FILE_NAME = "";
	private String[] StoreData = null;
	
	//Value for can order mode: bit 1 = overseas futures, bit 2 = overseas options
	private int can_order_mode = 0;	//海外期權可下單模式
	private ACCInfo accInfo;
	private UserGroup group;
	
	private ArrayList<String> tmp_order_list = new ArrayList<>();
	private String OVERSEAS_FUTURES, OVERSEAS_OPTIONS;
	private String[] order_list;
	private Spinner orderSpinner;
	private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<>();
	private Queue<Integer> pick_M1 = new LinkedList<>();
	private Queue<Integer> pick_P1 = new LinkedList<>();
	
	private String BS = "";
	private String[] month_list;
	
	private View strategyView;
	
	private OrderBoxV2 oss = null;
	private boolean isOSS = false;
	private TextView TV_BS, TV_DATE;
	private FuturesNumberView TV_PRICE_BUY, TV_PRICE_SELL, TV_PRICE_DEAL;
	private boolean ClickOrderDone = false;
	private static View OrderEOView;
	private String selected_order_mode;
	
	private STKItem[] stk;
	
	private void initial() {
		FILE_NAME = "";
		OVERSEAS_FUTURES = messageProperties.getProperty("OVERSEAS_FUTURES", activity.getResources().getString(R.string.eo_overseas_future));
		OVERSEAS_OPTIONS = messageProperties.getProperty("OVERSEAS_OPTIONS", activity.getResources().getString(R.string.eo_overseas_option));
		
		// Bit 1 of can_order_mode enables overseas futures and bit 2 enables overseas options, so
		// 3 means both. Without account 3, or with mode 0, the screen alerts and backs out before
		// building any views.
		if (group.getUserAccount(3) == null || can_order_mode == 0) {
			showSimpleAlertDialog(ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
			activity.onBackPressed();
		} else {
			if ((can_order_mode & 1) == 1) {
				tmp_order_list.add(OVERSEAS_FUTURES);
			}
			if ((can_order_mode & 2) == 2) {
				tmp_order_list.add(OVERSEAS_OPTIONS);
			}
			// This can still be empty when can_order_mode has only bits other than 1 and 2 set,
			// for example 4. In that case the screen shows ORDER_UNAVAILBLE and leaves.
			if (tmp_order_list.size() > 0) {
				order_list = new String[tmp_order_list.size()];
				order_list = tmp_order_list.toArray(order_list);
				ArrayAdapter<String> orderListAdapter = setupAdapter(order_list);
				orderSpinner = (Spinner) OrderEOView.findViewById(R.id.Spinner_Order);
				orderSpinner.setAdapter(orderListAdapter);
				if (StoreData != null) {
					// A 6-element StoreData selects the first entry, which is futures when futures
					// is enabled (mode 1 or 3). A 9-element StoreData selects futures when only
					// futures is enabled (mode 1) and options, at index 1, when both are enabled
					// (mode 3). Any other length or mode combination leaves the spinner at its
					// default position.
					if (StoreData.length == 6 && (can_order_mode == 1 ||
							can_order_mode == 3)) {
						orderSpinner.setSelection(0);
					} else if (StoreData.length == 9 && can_order_mode == 1) {
						orderSpinner.setSelection(0);
					} else if (StoreData.length == 9 && can_order_mode == 3) {
						orderSpinner.setSelection(1);
					}
				}
				orderSpinner.setOnItemSelectedListener(
					new Spinner.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// The spinner items are matched by their display text, so
							// OVERSEAS_FUTURES and OVERSEAS_OPTIONS must stay distinct strings, or
							// the options branch can never be reached.
							if (parent.getAdapter().getItem(position).equals(OVERSEAS_FUTURES)) {
								selected_order_mode = OVERSEAS_FUTURES;
								((LinearLayout)OrderEOView.findViewById(R.id.ll_overseas_futures)).setVisibility(View.VISIBLE);
								((LinearLayout)OrderEOView.findViewById(R.id.ll_overseas_options)).setVisibility(View.GONE);
								// Order fields are cleared only after an order has been completed,
								// so switching modes before ordering keeps whatever the user has
								// typed.
								if (ClickOrderDone) {
									clearOrderParameter();
								}
								
								eo_futures_getfile();
								
							} else if (parent.getAdapter().getItem(position).equals(OVERSEAS_OPTIONS)) {
								selected_order_mode = OVERSEAS_OPTIONS;
								((LinearLayout)OrderEOView.findViewById(R.id.ll_overseas_futures)).setVisibility(View.GONE);
								((LinearLayout)OrderEOView.findViewById(R.id.ll_overseas_options)).setVisibility(View.VISIBLE);
								if (ClickOrderDone) {
									clearOrderParameter();
								}
								
								eo_options_getfile();
								
							}
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// Falls back to the first entry so some panel is always shown.
							parent.setSelection(0);
						}
					}
				);
				((TextView)OrderEOView.findViewById(R.id.TV_TPRICE)).setText(ACCInfo.getMessage("TOUCH_PRICE"));
				OrderEOView.setBackgroundColor(Color.WHITE);
				
				// FORCE_DISABLE_ORDERBOX set to "Y" in the config overrides the account's
				// order-setup flag.
				if (accInfo.getORDER_SETUP_FLAG() && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
					isOSS = true;
					oss = new OrderBoxV2(activity, accInfo.getTPProdID());
				}
				
				String name = ACCInfo.getMessage("OVERSEAS_FUTURES_NAME");
				// The title spaces out the first four characters of OVERSEAS_FUTURES_NAME and
				// appends the order suffix. A name shorter than four characters throws in
				// substring and falls back to a fixed title, whose wording depends on the product
				// ID.
				try {
					name = name.substring(0, 1) + "　" +
							name.substring(1, 2) + "　" +
							name.substring(2, 3) + "　" +
							name.substring(3, 4) + "　下　單";
					((TextView)OrderEOView.findViewById(R.id.order_Title)).setText(name);
				} catch (Exception e) {
					if (accInfo.getTPProdID().equals("SNP"))
						((TextView) (OrderEOView.findViewById(R.id.order_Title))).setText("國　外　期　權　下　單");
					else
						((TextView) (OrderEOView.findViewById(R.id.order_Title))).setText("海　外　期　權　下　單");
				}
				((TextView)OrderEOView.findViewById(R.id.order_Title)).setVisibility(View.VISIBLE);
				
				TV_PRICE_BUY = (FuturesNumberView) OrderEOView.findViewById(R.id.TV_PriceBuy);
				TV_PRICE_SELL = (FuturesNumberView) OrderEOView.findViewById(R.id.TV_PriceSell);
				TV_PRICE_DEAL = (FuturesNumberView) OrderEOView.findViewById(R.id.TV_PriceDeal);
				TV_PRICE_BUY.setOnClickListener(listenr_click);
				TV_PRICE_SELL.setOnClickListener(listenr_click);
				TV_PRICE_DEAL.setOnClickListener(listenr_click);
				
			} else {
				showSimpleAlertDialog(ACCInfo.getMessage("ORDER_UNAVAILBLE"));
				activity.onBackPressed();
				return;
			}
		}
	}

	private void putData() {
		if (strategyView == null)
			return;
		
		StringBuffer sb = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		//BS
		CharSequence bs_tag = ((TextView) OrderEOView.findViewById(R.id.TV_O_BS)).getHint();
		// The hint, not the visible text, carries the B/S and C/P codes. A null or unrecognised
		// hint leaves the radio buttons as they were.
		if (bs_tag != null && bs_tag.toString().equals("B"))
			((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
		else if (bs_tag != null && bs_tag.toString().equals("S"))
			((RadioButton) strategyView.findViewById(R.id.RB_S1)).setChecked(true);
		//P/C
		CharSequence cp_tag = ((TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT)).getHint();
		if (cp_tag != null && cp_tag.toString().equals("C"))
			((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
		else if (cp_tag != null && cp_tag.toString().equals("P"))
			((RadioButton) strategyView.findViewById(R.id.RB_P1)).setChecked(true);
		
		CharSequence date = ((TextView) OrderEOView.findViewById(R.id.TV_O_DATE)).getText();
		if (date != null) {
			sb.append(date.toString());
			
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) ((Spinner) strategyView.findViewById(R.id.Spinner_M1)).getAdapter();
			// The date is compared after trimming with each month entry. Only the first match is
			// queued, and it is consumed at once to select the month.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).equals(sb.toString().trim())) {
					pick_M1.offer(i);
					break;
				}
			}
			if (!pick_M1.isEmpty()) {
				((Spinner) strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
			}
		}
		
		CharSequence price_tag = ((TextView)OrderEOView.findViewById(R.id.TV_O_PRICE)).getHint();
		if (price_tag != null) {
			sb1.append(price_tag.toString());
			// "--" marks an unset date, so no price lookup is attempted. Price-code keys are dates
			// with "/" removed, for example "2024/05" looks up "202405".
			if (!sb.toString().equals("--")) {
				String M = sb.toString().replace("/", "");
				String[] P = fo_o_price_code.get(M);
				// With no price codes for this month, the method returns early and nothing is
				// queued in pick_P1.
				if (P == null)
					return;
				for (int i = 0; i < P.length; i++) {
					if (P[i].equals(sb1.toString().trim())) {
						// The matching price index is queued in pick_P1 but not applied here.
						// Something else polls it later.
						pick_P1.offer(i);
						break;
					}
				}
			}
		}
		
	}
	
	private void refreshView() {
		// Detaching and reattaching the fragment forces its view to be rebuilt.
		getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
	}
	
	private void setDefaultBSMode() {
		// StoreData must be non-null with at least 5 elements. Element 4 is a one-shot B/S preset:
		// it is blanked after use so the mode is applied only once.
		if (StoreData[4] != null && !StoreData[4].equals("")) {
			if (StoreData[4].equals("B")) {
				BS = "B";
				TV_BS.setText("買進");
				TV_BS.setTextColor(Color.RED);
				TV_DATE.setTextColor(Color.RED);
				OrderEOView.setBackgroundColor(0xFFFEE2E3);
			} else if (StoreData[4].equals("S")) {
				BS = "S";
				TV_BS.setText("賣出");
				TV_BS.setTextColor(Color.GREEN);
				TV_DATE.setTextColor(Color.GREEN);
				OrderEOView.setBackgroundColor(0xFFE3FFD2);
			} else {
				BS = "";
				TV_BS.setText("--");
				TV_BS.setTextColor(Color.BLACK);
				TV_DATE.setTextColor(Color.BLACK);
				OrderEOView.setBackgroundColor(Color.WHITE);
			}
			StoreData[4] = "";
		}
	}
	
	private void set_month_list(String month) {
		// An empty string yields a single empty entry, not an empty array.
		month_list = month.split(";");
	}
	
	private ArrayAdapter<String> setupAdapter(String[] ary) {
		ArrayAdapter<String> adapter = null;
		if (checkPad()) {
			adapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview_pad, ary);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			adapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, ary);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
		}
		return adapter;
	}

	private void setupBestTenData(boolean isClearData) {
		// When clearing, or when stk is null, these stay arrays of nulls, so every row takes the
		// placeholder branch.
		String[] buyPrice = new String[10], buyVolume = new String[10],
				sellPrice = new String[10], sellVolume = new String[10];
		String H = null, L = null, C = null;
		// Only stk[0] is read, so a non-null stk must have at least one element.
		if (!isClearData && stk != null) {
			H = stk[0].hi;
			L = stk[0].low;
			C = stk[0].cBuy;
			// The buyPrice5/sellPrice5 arrays replace the 10-slot arrays, so hasValue must cover
			// indexes past their length, since the loops run to 10.
			buyPrice = stk[0].buyPrice5;
			buyVolume = stk[0].buyVolume5;
			sellPrice = stk[0].sellPrice5;
			sellVolume = stk[0].sellVolume5;
		}
		for (int i = 0; i < 10; i++) {
			TextView TV_H = null, TV_V = null;
			FuturesNumberView TV_P = null;
			if (i == (0)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow1_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow1_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow1_2));
			} else if (i == (1)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow2_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow2_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow2_2));
			} else if (i == (2)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow3_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow3_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow3_2));
			} else if (i == (3)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow4_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow4_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow4_2));
			} else if (i == (4)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow5_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow5_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow5_2));
			} else if (i == (5)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow6_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow6_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow6_2));
			} else if (i == (6)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow7_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow7_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow7_2));
			} else if (i == (7)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow8_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow8_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow8_2));
			} else if (i == (8)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow9_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow9_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow9_2));
			} else if (i == (9)) {
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow10_0));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow10_1));
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow10_2));
			}

			// Empty rows are still clickable unless the data is being cleared, so a tap on a blank
			// level still reaches the order listener.
			if (isClearData || !hasValue(buyPrice, i)) {
				TV_H.setTextColor(Color.WHITE);
				TV_H.setText("");
				TV_V.setTextColor(Color.WHITE);
				TV_V.setText("--");
				TV_P.setTextColor(Color.WHITE);
				TV_P.setText("--");
				TV_P.setBackgroundColor(Color.BLACK);
				if (isClearData) {
					TV_P.setOnClickListener(null);
				} else {
					TV_P.setOnClickListener(price_orderB);
				}
				continue;
			}

			TV_V.setText(buyVolume[i]);

			try {
				// The price colour is relative to the previous close: red above, yellow equal,
				// green below. Prices that fail to parse, or a null close, show yellow.
				float buyRef = Float.parseFloat(buyPrice[i]) - Float.parseFloat(stk[0].yClose);
				if (buyRef > 0F) {
					TV_P.setTextColor(Color.RED);
				} else if (buyRef == 0F) {
					TV_P.setTextColor(Color.YELLOW);
				} else {
					TV_P.setTextColor(Color.GREEN);
				}
			} catch (Exception e) {
				TV_P.setTextColor(Color.YELLOW);
			}

			// The level equal to the last deal gets a dark grey background. The compare is exact
			// text, so "10.0" and "10" do not match.
			if (stk[0].deal.equals(buyPrice[i])) {
				TV_P.setBackgroundColor(Color.DKGRAY);
			} else {
				TV_P.setBackgroundColor(Color.BLACK);
			}

			// The H/L marks compare text against the session high and low, with high checked
			// first.
			if (buyPrice[i].equals(H)) {
				TV_H.setTextColor(Color.RED);
				TV_H.setText("H");
			} else if (buyPrice[i].equals(L)) {
				TV_H.setTextColor(Color.GREEN);
				TV_H.setText("L");
			} else {
				TV_H.setTextColor(Color.WHITE);
				TV_H.setText("");
			}
			TV_P.setText(FinanceFormat.formatOSFPrice(activity, buyPrice[i], C));

			if (isClearData) {
				TV_P.setOnClickListener(null);
			} else {
				TV_P.setOnClickListener(price_orderB);
			}
		}

		// The sell side mirrors the buy side, but the columns run price, volume, mark left to
		// right, and taps go to price_orderS.
		for (int i = 0; i < 10; i++) {
			TextView TV_H = null, TV_V = null;
			FuturesNumberView TV_P = null;
			if (i == (0)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow1_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow1_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow1_5));
			} else if (i == (1)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow2_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow2_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow2_5));
			} else if (i == (2)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow3_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow3_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow3_5));
			} else if (i == (3)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow4_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow4_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow4_5));
			} else if (i == (4)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow5_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow5_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow5_5));
			} else if (i == (5)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow6_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow6_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow6_5));
			} else if (i == (6)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow7_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow7_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow7_5));
			} else if (i == (7)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow8_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow8_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow8_5));
			} else if (i == (8)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow9_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow9_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow9_5));
			} else if (i == (9)) {
				TV_P = (FuturesNumberView) (OrderEOView.findViewById(R.id.TV_URow10_3));
				TV_V = (TextView) (OrderEOView.findViewById(R.id.TV_URow10_4));
				TV_H = (TextView) (OrderEOView.findViewById(R.id.TV_URow10_5));
			}

			if (isClearData || !hasValue(sellPrice, i)) {
				TV_V.setTextColor(Color.WHITE);
				TV_V.setText("--");
				TV_P.setTextColor(Color.WHITE);
				TV_P.setText("--");
				TV_H.setTextColor(Color.WHITE);
				TV_H.setText("");
				TV_P.setBackgroundColor(Color.BLACK);
				if (isClearData) {
					TV_P.setOnClickListener(null);
				} else {
					TV_P.setOnClickListener(price_orderS);
				}
				continue;
			}

			TV_V.setText(sellVolume[i]);

			try {
				float sellRef = Float.parseFloat(sellPrice[i]) - Float.parseFloat(stk[0].yClose);
				if (sellRef > 0F) {
					TV_P.setTextColor(Color.RED);
				} else if (sellRef == 0F) {
					TV_P.setTextColor(Color.YELLOW);
				} else {
					TV_P.setTextColor(Color.GREEN);
				}
			} catch (Exception e) {
				TV_P.setTextColor(Color.YELLOW);
			}

			if (stk[0].deal.equals(sellPrice[i])) {
				TV_P.setBackgroundColor(Color.DKGRAY);
			} else {
				TV_P.setBackgroundColor(Color.BLACK);
			}

			if (sellPrice[i].equals(H)) {
				TV_H.setTextColor(Color.RED);
				TV_H.setText("H");
			} else if (sellPrice[i].equals(L)) {
				TV_H.setTextColor(Color.GREEN);
				TV_H.setText("L");
			} else {
				TV_H.setTextColor(Color.WHITE);
				TV_H.setText("");
			}
			TV_P.setText(FinanceFormat.formatOSFPrice(activity, sellPrice[i], C));

			if (isClearData) {
				TV_P.setOnClickListener(null);
			} else {
				TV_P.setOnClickListener(price_orderS);
			}
		}
	}
	
	private void showSimpleAlertDialog(final String message) {

        // The dialog is posted to the UI thread, so this can be called from network callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }
}
