package com.drateto.trade.order;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 複委託下單頁面角色
 */
public class EoTrade extends BaseTrade implements ICallback {

	private static String FILE_NAME = "";
	private static String FILE_NAME_DETAIL = "";

	private TextView TV_MARKET;
	private TextView TV_DATE;
	private TextView TV_STPRICE;
	private TextView TV_CP;
	private TextView TV_MONTH;
	private Spinner SP_KIND;
	private EditText ET_PRICE;
	private EditText ET_TOUCH_PRICE;// 觸發價格

	private EditText ET_PRICE_MEMBER;
	private EditText ET_TOUCH_PRICE_MEMBER;

	private Hashtable<String, EOCatalogEntry> MarketData_F;
	private Hashtable<String, EOCatalogEntry> MarketData_O;
	private String OVERSEAS_FUTURES;
	private String OVERSEAS_OPTIONS;
	private String[] emarket_list = {"無"};
	private String[] kind_list = {"自動", "新倉", "平倉"};
	private TextView TV_BS;

	private ArrayList<STKItem> stk;
	private EOITEMLIST EItemList;
	private String BS = "";
	private String ITEMID = "";
	private String EMARK = "";
	private EOItem EItem;
	private boolean MCHECK = false;
	private String exname = "";
	private String tmpSelectID = "";
	private int MODE = 0;
	private int selectMarket = 0;
	private String selected_order_mode;

	private String saveMode = "";
	private String saveDate = "";
	private String saveStprice = "";
	private String saveCP = "";
	private String saveBS = "";
	private boolean hasOverseasOptionsTrade;
	private EOCatalogHelper eoHelp;


	private String getMPRICE(String price, String YMPRICE) {
		String CPRICE = "0";

		String tmpPrice = "", mPrice = "";
		String YPRICE = YMPRICE;

		try {
			CPRICE = TradeUtility.getNumerator(price, YPRICE);
		} catch (Exception e) {
			e.printStackTrace();
			tmpPrice = String.valueOf(price);
			String[] tArray = tmpPrice.split("[.]");
			ET_PRICE.setText(tArray[0]);
			// Fallback when getNumerator fails: the integer part goes back into ET_PRICE and the
			// fraction is scaled by YPRICE then divided by 10000, so YPRICE is expected to carry
			// that scale.
			mPrice = FinanceFormat.converString((FinanceFormat.converLong(tmpPrice) - FinanceFormat.converLong(tArray[0]) )* FinanceFormat.converLong(YPRICE) / 10000);
			if (mPrice.contains(".")) {
				CPRICE = tradeUtility.formatStringFloat(0, mPrice).substring(0, mPrice.indexOf("."));
			}else{
				CPRICE = tradeUtility.formatStringFloat(0, mPrice);
			}

			// Strips a trailing all-zero fraction such as "3.00" down to "3".
			if (CPRICE.matches("^\\d+\\.[0]+$")) {
				CPRICE = CPRICE.substring(0, CPRICE.indexOf("."));
			}
		} // 分子
		return CPRICE;
	}

	private String getDratetoTextViewValue(int index, STKItem stkItem,
			String mPrice) {

		FractionItem mFractionItem = new FractionItem();
		mFractionItem = STKItemUtility.getFractionInfo(mPrice, stkItem);

		if (index == 0) {
			return mFractionItem.left;
		}
		if (index == 1) {
			return mFractionItem.up;
		}
		if (index == 2) {
			return mFractionItem.down;
		}
		return "";

	}

	private void getOptEX() {
		String tmpSelectID = this.tmpSelectID;
		String sendStr = FunctionTelegram.getInstance().getOptEX(tmpSelectID, 0,
				100,"");
		unsetValue = PublishTelegram.getInstance().send("E",
				sendStr, this);
	}

	/**
	 * 選擇商品代號
	 */
	private String getOptionIdCode(String[] st) {
		String dratetoID = tmpSelectID;
		// Only a field 8 ending in ".IO" is rebuilt; shorter arrays or other suffixes return
		// tmpSelectID unchanged.
		if (st.length > 8) {
			if (st[8].endsWith(".IO")) {
				// Field 8 is cleared just before the isEmpty test, so the else branch never runs
				// and the ID is always rebuilt from the date, strike and call/put fields.
				st[8] = "";
				this.showProgressDialog("商品履約月份資料查詢中");
				if (TextUtils.isEmpty(st[8])) {
					String file_path = EoTrade.FILE_NAME_DETAIL;
					String str = TPUtil.replaceOption(file_path, st[2].replace("/", ""));
					StringBuilder builder = new StringBuilder();
					builder.append(str).append(st[6]);

					// The date must have at least 6 digits once slashes are removed, e.g.
					// "2025/03" gives "202503": month "03" from index 4..5 and the single year
					// digit "5" from index 3.
					String date = st[2].replace("/", "");

					String datestr = date.substring(4, 6);
					String openYear = date.substring(3, 4);
					// "B" is treated like "C", matching the call/put mapping in initData.
					boolean isCallOption = st[7].equals("C") || st[7].equals("B");
					builder.append(TradeUtility.getOptionDate(datestr,isCallOption)).append(openYear).append(".IO");
					dratetoID = builder.toString();
				} else {
					dratetoID = st[8];
				}
			}
		}
		return dratetoID;
	}

	private String getPRICE() {
		String tmpPrice = ET_PRICE.getText().toString().trim();
		if (MCHECK) {
			String YPRICE = EItem.MPRICE;
			String MPRICE = ET_PRICE_MEMBER.getText().toString().trim();
			// Whole part plus numerator/denominator, e.g. price "101" with member "8" over MPRICE
			// "32" gives 101 + 0.25 = 101.25. An empty or non-numeric field throws
			// NumberFormatException.
			tmpPrice = tradeUtility.Math_BigDecimal("+", tmpPrice, String.valueOf((Double.parseDouble(MPRICE) / Double.parseDouble(YPRICE))));
		}
		return tmpPrice;
	}

	/**
	 * 小數分數換算
	 */
	private FractionItem getPrice(STKItem stkItem, String mPrice) {

		FractionItem mFractionItem = new FractionItem();
		String value = "";
		String showString = "";
		String totallength = "";
		if (mPrice.equals("")) {
			return mFractionItem;
		}
		// 小數位分數的顯示
		if (!CommonUtility.isShowFractionNumber(EItem.MPRICE)) {
			// Prices whose market does not use fractional display are shown as plain decimals in
			// left only.
			mFractionItem.left = mPrice;
		} else {
			try {
				// 取得完整的數字
				BigDecimal b = new BigDecimal(mPrice);
				// 組合成小數為的字串
				totallength = b.toPlainString();
				// 先看看有沒有小數點
				if (b.scale() > 0) {

					// A zero integer part is left blank so only the fraction is shown; for
					// negatives only the magnitude is kept.
					value = b.intValue() == 0 ? "" : String.valueOf(Math.abs(b.intValue()));
					// 算出小數位的字串
					showString = totallength.substring(totallength.length() - b.scale(), totallength.length());

					BigDecimal sub = new BigDecimal(showString);
					BigDecimal mark = new BigDecimal(stkItem.cBuy);
					BigDecimal base = new BigDecimal(10);
					// Fraction digits times cBuy over 10^scale, truncated to 2 places, e.g. 12.5
					// with cBuy 32: 5*32/10 = 16, so left "12", up "16".
					BigDecimal valueBigDecimal = sub.multiply(mark).divide(base.pow(b.scale()), 2, BigDecimal.ROUND_DOWN);

					String leftString = value;
					String rightString = valueBigDecimal.stripTrailingZeros().toPlainString();
					mFractionItem.left = leftString;
					mFractionItem.up = rightString;
				} else {
					mFractionItem.left = totallength;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return mFractionItem;

	}

	private void getStockData(String itemId) {
		this.showProgressDialog("商品價格資料查詢中...");
		String sendStr = FunctionTelegram.getInstance().getEOSTK(itemId);
		unsetValue = PublishTelegram.getInstance().send("E", sendStr, this);
	}

	private String getTPRICE() {
		String tmpPrice = ET_TOUCH_PRICE.getText().toString().trim();
		if (MCHECK) {
			String YPRICE = EItem.MPRICE;
			String MPRICE = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();
			tmpPrice = tradeUtility.Math_BigDecimal("+", tmpPrice, String.valueOf((Double.parseDouble(MPRICE) / Double.parseDouble(YPRICE))));
		}
		return tmpPrice;
	}

	private void getitemdata(String marketId) {

		EOCatalogEntry mEOCatalogEntry;
		Logger.debug("getitemData(" + marketId + ")");

		if (selected_order_mode.equals(OVERSEAS_FUTURES))
			mEOCatalogEntry = MarketData_F.get(marketId);
		else if (selected_order_mode.equals(OVERSEAS_OPTIONS))
			mEOCatalogEntry = MarketData_O.get(marketId);
		else
			mEOCatalogEntry = null;

		if (mEOCatalogEntry != null) {
			EItemList = new EOITEMLIST();
			EOCatalogEntry.EntryItem[] entryItems = mEOCatalogEntry.getCatalogEntryList();
			int cnt = 0;
			// The count pass must run before init so EItemList arrays are sized to the tradable
			// entries only.
			for (int i = 0; i < entryItems.length; i++) {
				if (entryItems[i].tradable)
					cnt++;
			}

			EItemList.count = cnt;
			EItemList.init();

			int idx = 0;
			String itemList = "";
			for (int i = 0; i < entryItems.length; i++) {
				if (entryItems[i].tradable) {
					EItemList.ITEMID[idx] = entryItems[i].idCode;
					EItemList.ITEMNAME[idx] = entryItems[i].cName;
					EItemList.ITEMTYPE[idx] = entryItems[i].marketType;
					EItemList.ITEMDATE[idx] = "";
					idx += 1;
					if (itemList.length() == 0) {
						itemList = entryItems[i].cName + "[" + entryItems[i].idCode + "]";
					} else {
						itemList = itemList + ";" + entryItems[i].cName + "[" + entryItems[i].idCode + "]";
					}
				}
			}
			EItemList.ITEMLIST = itemList;
			stk_handler.sendEmptyMessage(3);
		} else if (EItemList == null) {
			showAlert(ACCInfo.getMessage("EO_ITEM_NO"));
		}
	}

	private void initData() {
		Logger.debug("==>initData()");
		if (spareNames == null) {
			return;
		}
		for (String name : spareNames) {
			Logger.debug("=====>["+name+"]");
		}
		// Option mode applies only when at least seven fields are present and index 6 (strike) is
		// non-empty; otherwise this branch treats index 2 as a month code. Index 7 is also read
		// below, so option input needs at least eight fields.
		if (spareNames.length < 7 || TextUtils.isEmpty(spareNames[6])) {
			if (spareNames[2] != null && !spareNames[2].equals("")) {
				if (!spareNames[2].equals("")) {
					// A 3-character month is split as first char for the month via getFutureDate
					// and chars 1..2 for the year via getEOYear, e.g. "F25" gives getEOYear("25")
					// followed by getFutureDate("F").
					if (spareNames[2].length() == 3) {
						String tmpDate = tradeUtility.getEOYear(spareNames[2].substring(1, 3)) + tradeUtility.getFutureDate(spareNames[2].substring(0, 1));
						TV_MONTH.setText(tmpDate);
						// Blanking consumed spareNames entries keeps a later initData or
						// initMarket pass from applying the same preset twice.
						spareNames[2] = "";
						Trans_StoreID(tmpDate);
						ITEMID = spareNames[1];
					} else if (spareNames[2].length() == 6) {
						Trans_StoreID(spareNames[2]);
						TV_MONTH.setText(spareNames[2]);
						ITEMID = spareNames[1];
						spareNames[1] = "";
						spareNames[2] = "";
					} else {
						TV_MONTH.setText(spareNames[2]);
						spareNames[2] = "";
					}
				}
			} else {
				if (spareNames[1].contains(".")) {
					TV_DATE.setText(TransDate(spareNames[1]));
				}
			}

			if (!spareNames[3].equals("")) {
				quantityInput.setText(spareNames[3]);
			}

			setDefaultBSMode();
		} else if (spareNames.length >= 7 && !TextUtils.isEmpty(spareNames[5])) {
			ITEMID = spareNames[1];
			if (spareNames[2] != null) {
				TV_DATE.setText(spareNames[2]);
				spareNames[2] = spareNames[2].replace("/", "");
				TV_DATE.setTag(spareNames[2]);
			}
			if (spareNames[6] != null) {
				// Passing the strike through BigDecimal normalises the text, e.g. "0150" becomes
				// "150"; a non-numeric value throws NumberFormatException here.
				String stPrice = new BigDecimal(spareNames[6]).toString();
				TV_STPRICE.setText(stPrice);
			}

			if (spareNames[4] != null && spareNames[4].equals("B")) {
				BS = "B";
				TV_BS.setText("買", BufferType.EDITABLE);
				TV_BS.setTag("B");
				TV_BS.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
			} else if (spareNames[4] != null && spareNames[4].equals("S")) {
				BS = "S";
				TV_BS.setText("賣", BufferType.EDITABLE);
				TV_BS.setTag("S");
				TV_BS.getEditableText().setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 0)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
			} else {
				BS = "";
				orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
			}

			// "B"/"C" both mean Call and "S"/"P" both mean Put; any other value leaves TV_CP
			// unchanged.
			if (spareNames[7] != null && (spareNames[7].equals("B") || spareNames[7].equals("C"))) {
				TV_CP.setText("Call", BufferType.EDITABLE);
				TV_CP.setTag("C");
				// The span ends at 4 and 3 to match the lengths of "Call" and "Put"; changing the
				// label text needs these ends changed too.
				TV_CP.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (spareNames[7] != null && (spareNames[7].equals("S") || spareNames[7].equals("P"))) {
				TV_CP.setText("Put", BufferType.EDITABLE);
				TV_CP.setTag("P");
				TV_CP.getEditableText().setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 0)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

			ET_PRICE.setText(spareNames[5]);

			if (!spareNames[3].equals("")) {
				quantityInput.setText(spareNames[3]);
			}
		}

	}

	private boolean isEO_KindAvailable() {
		return SP_KIND != null && SP_KIND.isShown() && SP_KIND.isEnabled();
	}

	private String masurePrice(String mPrice) {

		ArrayList<String> mPriceArrayList = null;
		ArrayList<Float> mPriceArrayFloat = null;

		if (stk == null) {
			return mPrice;
		} else if (mPrice.equals("")) {
			return mPrice;
		} else if (priceSeekBar.upperPrice == null) {
			return mPrice;
		} else if (priceSeekBar.lowerPrice == null) {
			return mPrice;
		}

		mPriceArrayList = new ArrayList<String>();
		mPriceArrayFloat = new ArrayList<Float>();

		// Builds an ascending tick ladder: lower prices reversed, then yesterday's close, then
		// upper prices. This assumes lowerPrice is stored nearest-first.
		for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
			mPriceArrayList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
		}
		mPriceArrayList.add(stockItem.yClose);
		for (int i = 0; i < priceSeekBar.upperPrice.size(); i++) {
			mPriceArrayList.add(priceSeekBar.upperPrice.get(i));
		}

		for (String value : mPriceArrayList) {
			mPriceArrayFloat.add(Float.valueOf(value));
		}

		int findIndex = 0;

		// On an exact tick, boundaryMode 1 steps up one tick and 2 steps down one; at either end
		// of the ladder the price is kept unchanged.
		findIndex = mPriceArrayFloat.indexOf(Float.valueOf(mPrice));
		if (-1 != findIndex) {
			if (boundaryMode == 1) {
				try {
					mPrice = mPriceArrayList.get(findIndex + 1);
				} catch (IndexOutOfBoundsException e) {

				}
			} else if (boundaryMode == 2) {
				try {
					mPrice = mPriceArrayList.get(findIndex - 1);
				} catch (IndexOutOfBoundsException e) {

				}
			} else {
				// With mode 0 on an exact tick the result is empty.
				mPrice = "";
			}
			boundaryMode = 0;
			return mPrice;
		}

		// 差距
		float disconnection = 0;
		float min = 0;
		float searchFloat = Float.valueOf(mPrice);
		min = Math.abs(mPriceArrayFloat.get(0) - searchFloat);
		findIndex = 0;

		for (int i = 0; i < mPriceArrayFloat.size(); i++) {
			disconnection = Math.abs(mPriceArrayFloat.get(i) - searchFloat);

			if (min > disconnection) {
				min = disconnection;
				findIndex = i;
			}
		}

		// Mode 0 reports the tick size around the nearest tick, or both sizes when they differ; at
		// the ladder ends one neighbour is missing, so the result is empty.
		if (boundaryMode == 0) {
			try {
				float f21 = mPriceArrayFloat.get(findIndex + 1) - mPriceArrayFloat.get(findIndex);
				float f12 = mPriceArrayFloat.get(findIndex) - mPriceArrayFloat.get(findIndex - 1);
				if (f21 == f12)
					mPrice = Float.toString(f21);
				else
					mPrice = "向上:" + Float.toString(f21) + "向下" + Float.toString(f12);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				mPrice = "";
			}

		} else if (boundaryMode == 1) {
			try {
				mPrice = mPriceArrayList.get(findIndex + 1);
			} catch (IndexOutOfBoundsException e) {

			}
		} else if (boundaryMode == 2) {
			try {
				mPrice = mPriceArrayList.get(findIndex - 1);
			} catch (IndexOutOfBoundsException e) {

			}
		} else {
			mPrice = "";
		}
		// boundaryMode is consumed: every call that gets past the guards resets it to 0.
		boundaryMode = 0;
		return mPrice;
	}


	private void initEOView() {
		Logger.debug("initEOView()");

		FILE_NAME = "";

		OVERSEAS_FUTURES = messageProperties.getProperty("OVERSEAS_FUTURES", activity.getResources().getString(R.string.eo_overseas_future));

		// Overseas futures need account type 3 and a non-zero MODE; otherwise only the no-account
		// alert is shown.
		if (userGroup.getUserAccount(3) != null && MODE != 0) {

			selected_order_mode = OVERSEAS_FUTURES;

			orderView.findViewById(R.id.eo_layout_group_overseas_future).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_group_overseas_option).setVisibility(View.GONE);
			eo_futures_getfile();
			clearViewData(true);

			if (accInfo.getORDER_SETUP_FLAG() && !tpProdId.equals("SUN") && !(configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")))
				orderSetupEnabled = true;

			emarket_list = eoHelp.getCatalogNameList();

		} else {
			DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
		}

	}

	private void initMarket() {
		Logger.debug("initMarket()");

		emarket_list = eoHelp.getCatalogNameList();
		String[] emarket_key_list = eoHelp.getCatalogIdList();

		selectMarket = 0;

		// A preset market ID from spareNames selects the matching catalog entry and is then
		// blanked; when nothing matches, the first market is used.
		if (spareNames != null && spareNames[0] != null && !spareNames[0].equals("")) {
			for (int i = 0; i < emarket_key_list.length; i++) {
				if (emarket_key_list[i].equals(spareNames[0])) {
					selectMarket = i;
					spareNames[0] = "";
					break;
				}
			}
		}

		TV_MARKET = (TextView) orderView.findViewById(R.id.tv_market);
		TV_MARKET.setText(emarket_list[selectMarket]);

		if (emarket_key_list != null) {
			exname = emarket_list[selectMarket];
			EMARK = emarket_key_list[selectMarket];
		}

		getitemdata(EMARK);
	}

	private void initOptionView() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Logger.debug("initOptionView()");

				kind_list = tpParameters.getEOOTRADE_SHOW();
				hasOverseasOptionsTrade = tpParameters.hasEOOTRADE();

				Spinner mKindSpinner = (Spinner) orderView.findViewById(R.id.eo_sp_otrade);
				if (hasOverseasOptionsTrade) {
					if (!mKindSpinner.isEnabled()) {
						orderView.findViewById(R.id.eo_layout_otrade).setVisibility(View.VISIBLE);
						mKindSpinner.setEnabled(true);
					}
					mKindSpinner.setAdapter(createStringAdapter(kind_list));
				} else {
					orderView.findViewById(R.id.eo_layout_otrade).setVisibility(View.GONE);
					mKindSpinner.setEnabled(false);
				}

				// Restores call/put and buy/sell saved from an earlier options session once, then
				// clears saveMode so it is not reapplied.
				if (selected_order_mode != null && saveMode.equals(OVERSEAS_OPTIONS)) {
					saveMode = "";
					TV_DATE.setText(saveDate);
					TV_STPRICE.setText(saveStprice);
					TV_CP.setText(saveCP);
					TV_BS.setText(saveBS);

					// Any saved CP other than "CALL" is treated as Put.
					if (saveCP.equals("CALL")) {
						TV_CP.setTag("C");
						TV_CP.setTextColor(Color.RED);
					} else {
						TV_CP.setTag("P");
						TV_CP.setTextColor(Color.GREEN);
					}

					if (saveBS.equals(activity.getResources().getString(R.string.option_text_buy))) {
						TV_BS.setTextColor(Color.RED);
						TV_BS.setTag("B");
						orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
					} else {
						TV_BS.setTextColor(Color.GREEN);
						TV_BS.setTag("S");
						orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
					}
				}

			}
		});
	}

}
