package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {

	private ACCInfo accInfo;

	private TradeUtility tu;

	private Spinner FO_PRODUCTS, FO_ORDERKIND, FO_STRATEGY;

	private String fo_products_code[];
	private String fo_o_list[], fo_f_list[];

	private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
	private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();

	private int MODE = 0;

	private String fo_data[] = { "期貨單式", "期貨價差", "選擇權單式", "選擇權複式" };

	private String fo_price[], fo_price_COLD[], fo_price_PLUS[];

	private String POPULAR_LIMIT_FLAG = "N";

	private View SubFOView = null;

	private View.OnClickListener listenr_setup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The FF, WW and NN product codes open no picker at all; the listener returns before
			// any list is read.
			if (fo_products_code[FO_PRODUCTS.getSelectedItemPosition()].equals("FF")) {
				return;
			} else if (fo_products_code[FO_PRODUCTS.getSelectedItemPosition()].equals("WW")) {
				return;
			} else if (fo_products_code[FO_PRODUCTS.getSelectedItemPosition()].equals("NN")) {
				return;
			}

			String[] f_o_list = null;

			// 等待對應的到期月清單載入完成
			do {

				int orderKindPos = FO_ORDERKIND.getSelectedItemPosition();

				if (fo_data[orderKindPos].equals("期貨單式") || fo_data[orderKindPos].equals("期貨價差")) {
					f_o_list = fo_f_list;
				} else {
					f_o_list = fo_o_list;
				}

			} while (f_o_list == null || f_o_list[f_o_list.length - 1] == null);

			String[] strikePriceValues = new String[0];// 履約價
			String[] fo_main_dataset_type_cp = new String[0];// 類型(Call/Put)
			String[] strikePriceCodeMap = new String[0];// 履約價商品代碼
			String[] fo_main_dataset_title_type = new String[0];// 類型代碼(C/P)
			String[] strikePriceInfoTitle = new String[0];// 目前選擇
			String[] strikePriceCodeMapTitle = new String[0];// 目前選擇代碼

			LinkedHashMap<String, BigDecimal[]> strikePriceMap = new LinkedHashMap<String, BigDecimal[]>();
			LinkedHashMap<String, String[]> strikePriceCodeMap2 = new LinkedHashMap<String, String[]>();

			StringBuffer sm = new StringBuffer();
			StringBuffer sm_value = new StringBuffer();

			int fo_title_orderkind_type = FO_ORDERKIND.getSelectedItemPosition();

			if (fo_data[fo_title_orderkind_type].equals("期貨單式")) {

				sm.delete(0, sm.length());
				sm_value.delete(0, sm_value.length());

				for (int i = 0; i < fo_f_list.length; i++) {
					// Plain futures months are the entries with no "/". Spread entries hold two
					// months joined by "/", so this filter and the one in the spread branch split
					// the same list into disjoint sets.
					if (fo_f_list[i].indexOf("/") == -1) {
						if (sm.length() > 0) {
							sm.append("#");
							sm_value.append("#");
						}
						sm_value.append(fo_f_list[i]);
						sm.append(tu.TransFutureShortDate(true, fo_f_list[i]));
					}
				}

				// The "#" joins and this split keep display text and raw value in step, index for
				// index. On an empty list each split gives a single empty string, not an empty
				// array.
				String[] tmp1 = sm.toString().split("#");
				String[] tmp2 = sm_value.toString().split("#");

				// Current-selection titles are built only when the first buy/sell field holds
				// something other than "--". Text holds what is shown and hint holds the code for
				// the same field.
				if (!((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().equals("--")) {

					strikePriceInfoTitle = new String[2];
					strikePriceCodeMapTitle = new String[2];

					strikePriceInfoTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().toString();
					strikePriceInfoTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getText().toString();
					strikePriceCodeMapTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString();
					strikePriceCodeMapTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString();

					// A placeholder in both the text and the hint of the first field counts as no
					// selection. The title arrays are emptied so no header row is added further
					// down.
					if (strikePriceInfoTitle[0].equals("--") && strikePriceCodeMapTitle[0].equals("--")) {
						strikePriceInfoTitle = new String[0];
						strikePriceCodeMapTitle = new String[0];
					}

				}

			} else if (fo_data[fo_title_orderkind_type].equals("期貨價差")) {

				sm.delete(0, sm.length());
				sm_value.delete(0, sm_value.length());

				for (int i = 0; i < fo_f_list.length; i++) {
					if (fo_f_list[i].indexOf("/") != -1) {
						if (sm.length() > 0) {
							sm.append("#");
							sm_value.append("#");
						}
						sm_value.append(fo_f_list[i]);
						// Each spread entry is expected to hold exactly two parts around "/". A
						// value with no second part would throw here.
						String date_expiry[] = fo_f_list[i].split("/");
						sm.append(tu.TransFutureShortDate(true, date_expiry[0]));
						sm.append("及");
						sm.append(tu.TransFutureShortDate(true, date_expiry[1]));
					}
				}

				String tmp1[] = sm.toString().split("#");
				String tmp2[] = sm_value.toString().split("#");

				if (!((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().equals("--")) {

					strikePriceInfoTitle = new String[2];
					strikePriceCodeMapTitle = new String[2];

					// Spread titles pair leg 1 and leg 2 fields. Codes are joined with "/" and the
					// display date with "及", so only the code form can be split back on "/".
					strikePriceInfoTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getText().toString();
					strikePriceCodeMapTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getHint().toString();

					strikePriceInfoTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getText().toString() + "及" + ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).getText().toString();
					strikePriceCodeMapTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).getHint().toString();

					// With two legs, the empty-selection placeholder becomes "--/--", so the check
					// compares against the joined form.
					if (strikePriceInfoTitle[0].equals("--/--") && strikePriceCodeMapTitle[0].equals("--/--")) {
						strikePriceInfoTitle = new String[0];
						strikePriceCodeMapTitle = new String[0];
					}

				}

			} else if (fo_data[fo_title_orderkind_type].equals("選擇權單式")) {

				String[] fo_main_dataset_expiry = new String[fo_o_list.length];
				for (int i = 0; i < fo_o_list.length; i++) {
					// Each options month is shown with a "/" after its first four characters.
					// Entries shorter than four characters would throw.
					fo_main_dataset_expiry[i] = fo_o_list[i].substring(0, 4) + "/" + fo_o_list[i].substring(4);
				}

				String[] fo_main_dataset_expiry_value = fo_o_list;

				// Only the first options month supplies the initial strike list and its codes. The
				// full maps are handed on as well, so other months can be looked up by their raw
				// month key.
				BigDecimal[] strikePriceInfo = fo_o_price.get(fo_o_list[0]);
				strikePriceValues = new String[strikePriceInfo.length];

				for (int i = 0; i < strikePriceInfo.length; i++) {
					strikePriceValues[i] = strikePriceInfo[i].toString();
				}

				strikePriceCodeMap = fo_o_price_code.get(fo_o_list[0]);

				strikePriceMap = fo_o_price;

				strikePriceCodeMap2 = fo_o_price_code;

				fo_main_dataset_type_cp = new String[] { "Call", "Put" };
				fo_main_dataset_title_type = new String[] { "C", "P" };

				if (!((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().equals("--")) {

					strikePriceInfoTitle = new String[4];
					strikePriceCodeMapTitle = new String[4];

					strikePriceInfoTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().toString();
					strikePriceInfoTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getText().toString();
					strikePriceInfoTitle[2] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getText().toString();
					strikePriceInfoTitle[3] = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getText().toString();

					strikePriceCodeMapTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString();
					strikePriceCodeMapTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString();
					strikePriceCodeMapTitle[2] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getHint().toString();
					strikePriceCodeMapTitle[3] = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getHint().toString();

					if (strikePriceInfoTitle[0].equals("--") && strikePriceCodeMapTitle[0].equals("--")) {
						strikePriceInfoTitle = new String[0];
						strikePriceCodeMapTitle = new String[0];
					}

				}

			} else if (fo_data[fo_title_orderkind_type].equals("選擇權複式")) {

				// The strategy selects which Call/Put pairings are offered. Display labels and
				// codes stay index-aligned ("Call/Put" with "C/P"), and any unlisted strategy
				// offers all four pairings.
				if (FO_STRATEGY.getSelectedItem().equals("價差交易")) {
					fo_main_dataset_type_cp = new String[] { "Call/Call", "Put/Put" };
					fo_main_dataset_title_type = new String[] { "C/C", "P/P" };
				} else if (FO_STRATEGY.getSelectedItem().equals("跨月價差")) {
					fo_main_dataset_type_cp = new String[] { "Call/Call", "Put/Put" };
					fo_main_dataset_title_type = new String[] { "C/C", "P/P" };
				} else if (FO_STRATEGY.getSelectedItem().equals("跨式組合")) {
					fo_main_dataset_type_cp = new String[] { "Call/Put" };
					fo_main_dataset_title_type = new String[] { "C/P" };
				} else if (FO_STRATEGY.getSelectedItem().equals("勒式組合")) {
					fo_main_dataset_type_cp = new String[] { "Put/Call" };
					fo_main_dataset_title_type = new String[] { "P/C" };
				} else if (FO_STRATEGY.getSelectedItem().equals("轉換/逆轉組合")) {
					fo_main_dataset_type_cp = new String[] { "Call/Put" };
					fo_main_dataset_title_type = new String[] { "C/P" };
				} else {
					fo_main_dataset_type_cp = new String[] { "Call/Put", "Put/Call", "Call/Call", "Put/Put" };
					fo_main_dataset_title_type = new String[] { "C/P", "P/C", "C/C", "P/P" };
				}

				String[] fo_main_dataset_expiry = new String[fo_o_list.length];
				for (int i = 0; i < fo_o_list.length; i++) {
					fo_main_dataset_expiry[i] = fo_o_list[i].substring(0, 4) + "/" + fo_o_list[i].substring(4);
				}

				String[] fo_main_dataset_expiry_value = fo_o_list;

				BigDecimal[] strikePriceInfo = fo_o_price.get(fo_o_list[0]);
				strikePriceValues = new String[strikePriceInfo.length];
				for (int i = 0; i < strikePriceInfo.length; i++) {
					strikePriceValues[i] = strikePriceInfo[i].toString();
				}

				strikePriceCodeMap = fo_o_price_code.get(fo_o_list[0]);

				strikePriceMap = fo_o_price;

				strikePriceCodeMap2 = fo_o_price_code;

				if (!((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().equals("--")) {

					// Combination titles use six slots: buy/sell pair, leg-1 month and strike,
					// leg-2 month and strike, and the C/P pair. This order matches the six columns
					// of the combination dataset built below.
					strikePriceInfoTitle = new String[6];
					strikePriceCodeMapTitle = new String[6];

					strikePriceInfoTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getText().toString();
					strikePriceInfoTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getText().toString();
					strikePriceInfoTitle[2] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getText().toString();
					strikePriceInfoTitle[3] = ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).getText().toString();
					strikePriceInfoTitle[4] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).getText().toString();
					strikePriceInfoTitle[5] = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getText().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_CP2)).getText().toString();

					strikePriceCodeMapTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getHint().toString();
					strikePriceCodeMapTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString();
					strikePriceCodeMapTitle[2] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getHint().toString();
					strikePriceCodeMapTitle[3] = ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).getHint().toString();
					strikePriceCodeMapTitle[4] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).getHint().toString();
					strikePriceCodeMapTitle[5] = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getHint().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_CP2)).getHint().toString();

					if (strikePriceInfoTitle[0].equals("--/--") && strikePriceCodeMapTitle[0].equals("--/--")) {
						strikePriceInfoTitle = new String[0];
						strikePriceCodeMapTitle = new String[0];
					}

				}
			}

			// These expiry arrays stay empty; only the strike and type columns carry data when
			// built here.
			String[] fo_mainlist_title_expiry = new String[0];
			String[] fo_mainlist_expiry = new String[0];
			String[] fo_mainlist_title_expiry_code = new String[0];
			String[] fo_mainlist_expiry_code = new String[0];

			Collection fo_main_dataset = new ArrayList();

			Collection fo_main_dataset_price = new ArrayList();

			Collection fo_title = new ArrayList();

			if (fo_data[fo_title_orderkind_type].equals("期貨價差") || fo_data[fo_title_orderkind_type].equals("期貨單式")) {

				// The adapter receives two parallel arrays per order kind, display values first
				// and codes second, with matching column order. Futures kinds add no price maps.
				String tmp_data[][] = { fo_mainlist_title_expiry, fo_mainlist_expiry };
				String tmp_code[][] = { fo_mainlist_title_expiry_code, fo_mainlist_expiry_code };

				fo_main_dataset.add(tmp_data);
				fo_main_dataset.add(tmp_code);

			} else if (fo_data[fo_title_orderkind_type].equals("選擇權單式")) {

				String tmp_data[][] = { fo_mainlist_title_expiry, fo_mainlist_expiry, strikePriceValues, fo_main_dataset_type_cp };
				String tmp_code[][] = { fo_mainlist_title_expiry_code, fo_mainlist_expiry_code, strikePriceCodeMap, fo_main_dataset_title_type };

				fo_main_dataset.add(tmp_data);
				fo_main_dataset.add(tmp_code);

				fo_main_dataset_price.add(strikePriceMap);
				fo_main_dataset_price.add(strikePriceCodeMap2);

			} else if (fo_data[fo_title_orderkind_type].equals("選擇權複式")) {

				// Combination orders reuse the same expiry and strike columns for both legs, so
				// either leg can pick from the full set.
				String tmp_data[][] = { fo_mainlist_title_expiry, fo_mainlist_expiry, strikePriceValues, fo_mainlist_expiry, strikePriceValues, fo_main_dataset_type_cp };
				String tmp_code[][] = { fo_mainlist_title_expiry_code, fo_mainlist_expiry_code, strikePriceCodeMap, fo_mainlist_expiry_code, strikePriceCodeMap, fo_main_dataset_title_type };

				fo_main_dataset.add(tmp_data);
				fo_main_dataset.add(tmp_code);

				fo_main_dataset_price.add(strikePriceMap);
				fo_main_dataset_price.add(strikePriceCodeMap2);
			}

			// A title pair is passed only when a current selection was found. Otherwise fo_title
			// stays empty.
			if (strikePriceInfoTitle.length > 0) {
				fo_title.add(strikePriceInfoTitle);
				fo_title.add(strikePriceCodeMapTitle);
			}

			ExpandableListView listView = new ExpandableListView(activity);
			listView.setAdapter(new MyExpandableListAdapter(listView, FO_ORDERKIND.getSelectedItemPosition(), FO_STRATEGY, fo_main_dataset, fo_main_dataset_price, fo_title));

			OpenSelectPage(listView);

		}
	};

	private View.OnClickListener btn_price = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String price[];

			// The "plus" price list applies whenever NPRICEFLAG is on, except in MODE 3. In all
			// other cases POPULAR_LIMIT_FLAG "Y" picks the COLD list over the default one.
			if (TPParameters.getInstance().isNPRICEFLAG() && MODE != 3) {
				price = fo_price_PLUS;
			} else {
				price = POPULAR_LIMIT_FLAG.equals("Y") ? fo_price_COLD : fo_price;
			}

			AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(price, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index passed on is the position within whichever price list was shown,
					// so getPrice must read from the same list this dialog used.
					getPrice(which);
				}
			}).show();

		}
	};

}
