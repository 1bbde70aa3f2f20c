/*
 * Keeps a vertical price ladder for one instrument on a fast-order screen and maps live quotes and
 * order reports onto its rows. initialPriceList builds the ladder in tick steps around a center
 * price, bounded by the daily limits. updatePrice then follows each quote: it extends the ladder,
 * moves the deal, center, high and low rows, and refills the best-five maps. saveActiveReport and
 * updatePriceContracts place order reports on rows, cache reports that arrive before their order,
 * and keep market-price orders that have no row in a side list. All of these read the ladder, the
 * limit flags and the current item, so initialPriceList must run before the other paths. Toasts,
 * dialogs and the margin-query result are shown through a Handler.
 */
package com.drateto.trade.speedorder.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.speedorder.UpDnFlag;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.IOrderDealReportData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.PriceNotFoundException;
import com.drateto.trade.speedorder.model.PreferenceObject;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the alter-price listener that updatePriceInfo registers on rows, and as a comparator
 * that orders reports by their numeric time.
 */
public class SpeedOrderHelper implements Price.AlterPriceListener, Comparator<DataCrypt> {

	private static final boolean DEBUG = false;

	/**
	 * Message codes for handler; each value selects one branch in handleMessage, so the codes must
	 * stay distinct.
	 */
	private static final int SHOW_POPUP_DELAY = 6;


	private static final int DIALOG_MESSAGE = 4;

	private static final int SHOW_WEBVIEW = 5;


	private static final int REQUEST_FOCUS = 7;

	private static final int TOAST_MESSAGE = 3;

	/**
	 * Static, so every helper shares it; getTickInfoKey returns the futures and options key for
	 * market types 03 and 04.
	 */
	public static String tickStockMarketType;
	public static String tickFuturesOptionMarketType;
	private static String lastFuturesOptioncalculateTime;

	/**
	 * Best-five levels of the latest quote, keyed by the quote's price string; updatePrice clears
	 * and refills both maps on each matching quote, and a value may be a detached Price when its
	 * level has no ladder row.
	 */
	public Map<String, Price> mBidPriceMap;
	public Map<String, Price> mAskPriceMap;

	/**
	 * Direction codes: upper grows the ladder at index 0 toward higher prices, lower appends
	 * toward lower prices at the end.
	 */
	public final static int TAKE_UPPER_PRICE = 1;

	public final static int TAKE_LOWER_PRICE = -1;

	/**
	 * Translucent highlight colors, alpha 70 of 255 for red and green and 110 for yellow.
	 */
	public static final int colorRed = Color.argb(70, 255, 0, 0);
	public static final int colorGreen = Color.argb(70, 0, 255, 0);
	public static final int colorYellow = Color.argb(110, 255, 255, 0);

	/**
	 * Rows are ordered from the highest price at index 0 to the lowest at the end, and
	 * searchPricePosition and binarySearch rely on that descending order. The other Price fields
	 * point at the centered row and at the rows flagged as day high, day low and last deal.
	 */
	public LinkedList<Price> mPriceList;
	public Price mPriceCenter;
	public Price mPriceHi;
	public Price mPriceLow;
	public Price mPriceDeal;
	/**
	 * Last list handed to saveActiveReport; updatePriceContracts removes from it market-price
	 * reports that have no row.
	 */
	public List<ActiveReport> activeReportGroup;

	/**
	 * Market-price orders that have no ladder row; their book numbers and delete parameters are
	 * still added to the bulk delete strings.
	 */
	private List<ActiveReport> marketPriceList;

	public UserInfo userInfo;
	public UserDetailInfo currentUserDetail;

	private Activity activity;
	public STKItem mCurrentSTKItem;

	/**
	 * Decides how the center follows quotes; in updatePrice only Deal moves the center to each new
	 * deal price.
	 */
	public PricePositionMode mPricePositionStrategy;

	private SpeedOrderMarket mMarket;
	/**
	 * Set by initialPriceList. When true, isValidPrice rejects prices outside
	 * limitDnPrice..limitUpPrice and ladder growth stops at them; both limits are 0 otherwise.
	 */
	private boolean hasLimitUpDown;
	private float limitUpPrice;
	private float limitDnPrice;
	/**
	 * True when the quote's flagged market side has a market-price entry in its best five; it
	 * switches findPrice to a linear scan and allows a market-price row.
	 */
	private boolean hasStockMarketPrice;
	private FinanceDatabase mDatabase;
	private PopupWindow popupWindow;
	/**
	 * Built on the first call to showChangeAccountDialog and reused afterwards.
	 */
	private Dialog mAccountSelectorDialog;

	/**
	 * Held weakly, and clearPreference drops it; getPreference does not read it and builds a fresh
	 * object on each call.
	 */
	public WeakReference<PreferenceObject> preferenceRef;
	private OnSearchResultListener mSearchResultListener;
	private OnPriceListStateChangeListener priceListStateListener;
	private Properties messageProperties;

	private IOrderDealReportData orderReportData;
	/**
	 * Guards the margin query so only one is in flight; both telegram callbacks reset it.
	 */
	private boolean isQueryW3007;

	public int wtmsgIdx;

	/**
	 * The -1 value that searchPricePosition returns when no row matches.
	 */
	private final int PRICE_NOT_FOUND;

	/**
	 * Deal or cancel pushes that arrived before the new-order report of their book number; they
	 * wait here until handlerCachedReport applies them.
	 */
	private LinkedList<ActiveReport> cachedReports = new LinkedList<ActiveReport>();

	/**
	 * Applies the waiting reports that share this new order's bookNo, then drops them from the
	 * cache. It returns how many were matched, and the caller moves on to its next report when
	 * that count is above zero. The new order goes in first so the reports that follow can find
	 * its contract.
	 * When there is no price row and the push price is a market price, the matched reports are
	 * only dropped, not applied.
	 */
	private int handlerCachedReport(Price price, ActiveReport activeReport) {
		// Matches are gathered first and removed afterwards, so the cache does not change while it
		// is walked by index.
		int count = cachedReports.size();
		List<ActiveReport> actives = new ArrayList<ActiveReport>();
		for (int i = 0; i < count; i++) {
			final ActiveReport cache = cachedReports.get(i);
			if (cache.bookNo.equals(activeReport.bookNo)) {
				actives.add(cache);
			}
		}

		if ((price == null) && (Price.isMarketPrice(activeReport.getPushPrice()))) {
			for (ActiveReport active : actives) {
				cachedReports.remove(active);
			}
		} else {
			// When nothing matched, nothing is applied here, the count is 0, and the caller
			// applies the new order itself.
			if (!actives.isEmpty()) {
				updatePriceInfo(price, activeReport);
				for (ActiveReport active : actives) {
					updatePriceInfo(price, active);
					cachedReports.remove(active);
				}
			}
		}

		return actives.size();
	}

	private void clearCachedReport() {
		cachedReports.clear();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the helper. The telegram callbacks post here instead of touching views, and the message code
	 * selects a toast, an HTML dialog, an alert, a focus request or the delayed popup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TOAST_MESSAGE) {
				String toastMessage = (String) msg.obj;
				Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
			} else if (msg.what == SHOW_WEBVIEW) {
				String html = (String) msg.obj;
				ACCInfo.getInstance();
				String title = ACCInfo.getMessage("ALLOCATION_OF_MARGIN");
				// arg1 is 0 for the margin query's HTML and 1 for its alert text, which gets a
				// fixed title instead of the message-property title.
				if (msg.arg1 > 0) {
					title = "個股狀態提示";
				}
				showLoadInfoDialog(title, html);
			} else if (msg.what == DIALOG_MESSAGE) {
				DialogHelper.showAlertDialog(activity, (String) msg.obj);
			} else if (msg.what == REQUEST_FOCUS) {
				((View) msg.obj).requestFocus();
			} else if (msg.what == SHOW_POPUP_DELAY) {
				final View amountView = (View) msg.obj;
				showPopWindow(amountView);
			}

		}
	};

	/**
	 * Starts in Lock mode with empty best-five maps; mPriceList stays null until initialPriceList
	 * runs.
	 */
	public SpeedOrderHelper(Activity context, SpeedOrderMarket market) {
		PRICE_NOT_FOUND = -1;
		this.activity = context;
		mMarket = market;
		mPricePositionStrategy = PricePositionMode.Lock;
		mBidPriceMap = new ConcurrentHashMap<>();
		mAskPriceMap = new ConcurrentHashMap<>();

		messageProperties = CommonUtility.getMessageProperties(activity);
		marketPriceList = new ArrayList<>();

		initialAttribute();

	}

	/**
	 * Chooses the setup by market; overseas futures and any other market get no extra setup.
	 */
	private void initialAttribute() {
		if (mMarket == SpeedOrderMarket.STOCK) {
			initialStock();
		} else if (mMarket == SpeedOrderMarket.TW_FUTURES
				|| mMarket == SpeedOrderMarket.TW_OPTIONS) {
			initialFuturesOption();
		}
	}

	/**
	 * Gets the found item, the ladder and the index to show.
	 */
	public interface OnSearchResultListener {
		void onSearchResult(STKItem stk, List<Price> priceList, int index);

		void onSearchCancel();
	}

	/**
	 * initialPriceList calls this with the built ladder and the center index, and updatePrice
	 * calls it after each quote has been applied to the rows and maps.
	 */
	public interface OnPriceListStateChangeListener {
		void onInitialComplete(STKItem stk, List<Price> priceList, int index);

		void onPriceUpdate();

		void updateBottomInfo(ActiveReport otherReport);
	}

	/**
	 * needChangeCenterPosition reacts only to Deal, so Hi, Low and Lock leave the center where it
	 * is during updatePrice.
	 */
	public enum PricePositionMode {
		Hi,
		Low,
		Lock,
		Deal;
	}

	public void initialFuturesOption() {

	}

	public void initialStock() {
	}

	/**
	 * Empty or non-digit times count as 0, so those reports sort before every report that has a
	 * time.
	 */
	private int getTimeValue(String time) {
		if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
			return 0;
		}
		return Integer.parseInt(time);
	}

	/**
	 * 回報時間排序
	 */
	@Override
	public int compare(DataCrypt o1, DataCrypt o2) {
		// Both arguments must be ActiveReport instances or the cast throws. Example: times 093015
		// and 093001 give 93015 - 93001 = 14, so the first sorts after the second.
		int time1 = getTimeValue(((ActiveReport) o1).time);
		int time2 = getTimeValue(((ActiveReport) o2).time);

		return time1 - time2;
	}

	/**
	 * Returns 0 when there is no item, center or ladder; indexOf gives -1 when the center object
	 * is no longer in the list.
	 */
	public int getCenterPosition() {
		if (mCurrentSTKItem != null && mPriceCenter != null && (mPriceList != null && !mPriceList.isEmpty())) {
			return mPriceList.indexOf(mPriceCenter);
		}
		return 0;
	}

	/**
	 * Passes only a non-empty price that is inside the daily limits; M and N always pass
	 * isValidPrice.
	 */
	private boolean checkReport(ActiveReport report) {
		return !TextUtils.isEmpty(report.price) && isValidPrice(report.price);
	}

	/**
	 * The result comes from isValidPrice alone: true when the price lies within the daily limits,
	 * or when there are no limits, so extendPriceList may still reach it by growing the ladder.
	 */
	private boolean isPriceTaken(Price price, int orientation) {
		if (orientation == TAKE_UPPER_PRICE) {
			Price head = mPriceList.get(0);
			head.compareTo(price);
		} else if (orientation == TAKE_LOWER_PRICE) {
			Price tail = mPriceList.get(mPriceList.size() - 1);
			tail.compareTo(price);
		}

		boolean isExists = isValidPrice(price.priceValue);
		if (!isExists) {
			Logger.debug("==============================================================");
			Logger.debug(">>>>>>>>>> The Push price value " + price.priceValue + " not exist <<<<<<<<<<");
			Logger.debug("==============================================================");
		}

		return isExists;
	}

	/**
	 * Compares with the middle row first. Because the ladder is descending, a higher target
	 * searches 0..mid, a lower one searches mid..end, and an equal value returns the middle row.
	 * Example: rows 102,101,100,99,98 and target 101 give mid 2 (value 100), so 0..2 is searched
	 * and index 1 is found. The ladder must be non-empty and every row value numeric.
	 */
	private Price binarySearch(String priceValue) {
		int mid = mPriceList.size() / 2;
		float base = Float.parseFloat(mPriceList.get(mid).priceValue);
		float target = Float.parseFloat(priceValue);

		if (target > base) {
			mid = searchPricePosition(priceValue, 0, mid);
		} else if (target < base) {
			mid = searchPricePosition(priceValue, mid, mPriceList.size() - 1);
		}

		if (mid != PRICE_NOT_FOUND) {
			return mPriceList.get(mid);
		}

		Logger.debug("findPrice " + priceValue + " failed , not found !!");

		return null;
	}

	/**
	 * Recursive search over the descending ladder, begin and end inclusive; a middle value above
	 * the target sends the search to higher indices. Values are compared as floats, so 100 and
	 * 100.0 match, and an empty range gives -1.
	 */
	public int searchPricePosition(String priceValue, int begin, int end) {
		if (end < begin) {
			return -1;
		} else {
			int middle = (begin + end) / 2;
			Price midPrice = mPriceList.get(middle);
			float target = Float.parseFloat(priceValue);
			float mid = Float.parseFloat(midPrice.priceValue);
			if (mid == target) {
				return middle;
			} else if (mid > target) {
				return searchPricePosition(priceValue, middle + 1, end);
			} else if (mid < target) {
				return searchPricePosition(priceValue, begin, middle - 1);
			} else {
				return -1;
			}
		}
	}

	/**
	 * Uses an exact string match, unlike findPrice, so 100 and 100.0 do not match; empty input or
	 * an empty list gives -1.
	 */
	private int findPricePosition(String priceValue, List<Price> list) {
		if (!TextUtils.isEmpty(priceValue) && list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).priceValue.equals(priceValue)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Takes the default color from comparing the value with yesterday's close, then formats the
	 * row for the market type and sets its attributes from the quote.
	 */
	private Price initialPriceObject(String priceValue, STKItem stk) {
		int color = Price.getPriceDefaultColor(priceValue, stk.yClose);

		Price newItem = new Price(priceValue, color);
		newItem.formatDisplay(stk.marketType);
		newItem.setupAttribute(stk);
		return newItem;
	}

	/**
	 * Grows the ladder toward the value and returns what findPrice then finds, which can be null.
	 * PriceNotFoundException comes from extendPriceList when the value is the market price, lies
	 * outside the limits, or cannot be reached.
	 */
	private Price createNewPrice(String priceValue) throws PriceNotFoundException {
		Price search = Price.instance(priceValue, mCurrentSTKItem, false);
		extendPriceList(search, mCurrentSTKItem);
		return findPrice(priceValue);
	}


	/**
	 * Search price information.
	 *
	 * @param priceValue the price.
	 * @return the price info. object.
	 */
	public Price findPrice(String priceValue) {
		if (TextUtils.isEmpty(priceValue)) {
			return null;
		}

		// ignore all flag price regardless of STOCK or FUTURES_OPTIONS
		if (Price.isFlagPrice(priceValue) && !Price.isMarketPrice(priceValue)) {
			return null;
		}
		if (Price.isMarketPrice(priceValue) && !hasStockMarketPrice) {
			return null;
		}
		// When market-price rows are in play the ladder is scanned linearly; binarySearch is used
		// only when every row is a numeric value in descending order.
		if (hasStockMarketPrice) {
			return sequenceSearch(priceValue);
		}
		return binarySearch(priceValue);

	}

	/**
	 * N, M and MarketType.MarketPrice all match the first market-price row; any other value is
	 * matched numerically through BigDecimal, so 100 and 100.00 match.
	 */
	private Price sequenceSearch(String priceValue) {
		if ((mPriceList != null && !mPriceList.isEmpty()) && !TextUtils.isEmpty(priceValue)) {
			boolean isMarketPrice = priceValue.equals("N") || priceValue.equals("M") || priceValue.equals(MarketType.MarketPrice);
			for (Price price : mPriceList) {
				if (isMarketPrice && price.isMarketPrice()) {
					return price;
				} else if (!isMarketPrice) {
					if (new BigDecimal(priceValue).floatValue() == new BigDecimal(price.priceValue).floatValue()) {
						return price;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Generates up to 200 rows beyond the top or bottom row and adds them in place. If none can be
	 * made, the edge row is marked as a bound and 0 is returned, which tells extendPriceList that
	 * growth has ended.
	 */
	public synchronized int doPriceListAppend(int orientation) {
		int count = 0;
		int position = orientation == TAKE_UPPER_PRICE ? 0 : mPriceList.size() - 1;
		Price edgePrice = mPriceList.get(position);
		List<Price> priceList = getPriceList(mCurrentSTKItem, edgePrice.priceValue, orientation);
		if (priceList.isEmpty()) {
			edgePrice.isBound = true;
		} else {
			synchronized (mPriceList) {
				if (orientation == TAKE_UPPER_PRICE) {
					mPriceList.addAll(0, priceList);
				} else {
					mPriceList.addAll(priceList);
				}
			}
			count = priceList.size();
		}
		return count;
	}

	/**
	 * The sign of compareTo against the center serves as the direction, matching TAKE_UPPER_PRICE
	 * (1) or TAKE_LOWER_PRICE (-1), and an equal price returns at once. Batches are added until
	 * findPrice locates the value. PriceNotFoundException is thrown for the market price, for a
	 * value outside the limits, or when a batch adds nothing before the value appears.
	 */
	public boolean extendPriceList(Price previous, STKItem stk) throws PriceNotFoundException {
		String priceValue = previous.priceValue;
		Logger.debug("extendPriceList == " + priceValue);

		if (priceValue.equals(MarketType.MarketPrice)) {
			throw new PriceNotFoundException(priceValue);
		}

		int orientation = previous.compareTo(mPriceCenter);
		if (orientation == 0) {
			return true;
		}

		boolean isTaken = isPriceTaken(previous, orientation);
		if (!isTaken) {
			throw new PriceNotFoundException(priceValue);
		}

		boolean verifySucceed = false;

		// isTaken turns false only when a batch adds no rows, which ends the loop and leads to the
		// exception below.
		while (!verifySucceed && isTaken) {

			int offset = doPriceListAppend(orientation);
			if (offset > 0) {
				isTaken = isPriceTaken(previous, orientation);
			} else {
				isTaken = false;
			}

			if (isTaken) {
				Price priceObj = findPrice(priceValue);
				if (priceObj != null) {
					verifySucceed = true;
				}
			}
		}
		if (!isTaken) {
			throw new PriceNotFoundException(priceValue);
		}

		return true;
	}

	/**
	 * Empty input is invalid and M and N are always valid. A numeric value is checked against
	 * [limitDnPrice, limitUpPrice] only when limits exist. Example: limits 90 and 110 accept 90
	 * and 110 but reject 110.5.
	 */
	public boolean isValidPrice(String price) {
		boolean isValid = true;

		if (!TextUtils.isEmpty(price)) {
			if (!price.equals("M") && !price.equals("N")) {
				if (hasLimitUpDown) {
					float value = Float.parseFloat(price);
					isValid = (value <= limitUpPrice) && (value >= limitDnPrice);
				}
			}
		} else {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Returns null unless market prices are enabled and stk is given. The row is marked as a
	 * market price and as a bound, and its value is taken from the first best-five level of the
	 * side the quote flags as market.
	 */
	private Price createMarketPrice(STKItem stk) {
		if (hasStockMarketPrice && stk != null) {
			Price price = initialPriceObject(MarketType.MarketPrice, stk);
			boolean isMarketBuyPrice = MarketType.isMarketBuySellPrice(stk, Price.BestFiveType.BUY.getString());
			price.setMarketPrice(true);
			price.isBound = true;
			if (isMarketBuyPrice) {
				price.priceValue = stk.buyPrice5[0];
			} else {
				price.priceValue = stk.sellPrice5[0];
			}
			price.checkBestFive(stk);
			price.formatDisplay(null);
			return price;
		}

		return null;
	}

	/**
	 * Stock screens get codes 01, 02 and 06, and every other market gets 03 and 04.
	 */
	private List<String> getSelectableMarketType() {
		List<String> marketTypeList = new ArrayList<>();
		if (mMarket == SpeedOrderMarket.STOCK) {
			marketTypeList.add("01");
			marketTypeList.add("02");
			marketTypeList.add("06");
		} else {
			marketTypeList.add("03");
			marketTypeList.add("04");
		}
		return marketTypeList;
	}

	/**
	 * For 01 and 02 a limit exists unless the up price is 9990 or more or the down price is 0.01
	 * or less; for example, an up price of 9995 gives false. Code 06 never has limits, 03 and 04
	 * always do, and any other code has none.
	 */
	public boolean hasLimitUpDown(STKItem stk) {
		if (stk.marketType.equals("01")
				|| stk.marketType.equals("02")) {
			float upPrice = Float.parseFloat(stk.upPrice);
			float downPrice = Float.parseFloat(stk.downPrice);
			return !(upPrice >= 9990) && !(downPrice <= 0.01);
		} else if (stk.marketType.equals("06")) {
			return false;
		} else if (stk.marketType.equals("03")
				|| stk.marketType.equals("04")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks only the side the quote flags as market, buy first; false when neither side is
	 * flagged.
	 */
	public boolean hasMarketPrice(STKItem stk) {
		boolean isBuyPrice = MarketType.isMarketBuySellPrice(stk, Price.BestFiveType.BUY.getString());
		boolean isSellPrice = MarketType.isMarketBuySellPrice(stk, Price.BestFiveType.SELL.getString());
		if (isBuyPrice) {
			return hasMarketPriceInBestFive(stk.buyPrice5);
		} else if (isSellPrice) {
			return hasMarketPriceInBestFive(stk.sellPrice5);
		}
		return false;
	}

	/**
	 * True when either side's best five holds the market-price value.
	 */
	private boolean hasMarketPriceInBestFive(@NonNull STKItem stk) {
		return hasMarketPriceInBestFive(stk.buyPrice5) || hasMarketPriceInBestFive(stk.sellPrice5);
	}

	/**
	 * A null or empty array gives false.
	 */
	private boolean hasMarketPriceInBestFive(String[] priceList) {
		if (priceList != null && priceList.length != 0) {
			for (String price : priceList) {
				if (price.equals(MarketType.MarketPrice)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any best-five buy price equals the up limit or any sell price equals the down
	 * limit, compared as numbers; a null quote gives false.
	 */
	private boolean isMarketPriceOutOfLimit(STKItem stk) {
		if (stk == null) {
			return false;
		}
		return isMarketPriceOutOfLimit(stk, Price.BestFiveType.BUY)
				|| isMarketPriceOutOfLimit(stk, Price.BestFiveType.SELL);
	}

	/**
	 * Empty entries are skipped; buy prices are compared with upPrice and sell prices with
	 * downPrice.
	 */
	private boolean isMarketPriceOutOfLimit(STKItem stk, Price.BestFiveType type) {
		String[] priceList;
		if (type == Price.BestFiveType.BUY) {
			priceList = stk.buyPrice5;
		} else {
			priceList = stk.sellPrice5;
		}
		if (priceList != null && priceList.length != 0) {
			String limitPrice = (type == Price.BestFiveType.BUY) ? stk.upPrice : stk.downPrice;
			for (String price : priceList) {
				if (!TextUtils.isEmpty(price) && new BigDecimal(limitPrice).floatValue() == new BigDecimal(price).floatValue()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Drops only entries that are exactly 0; 0.0 is kept.
	 */
	private List<String> getFilterList(List<String> orderPriceList) {
		List<String> temp = new ArrayList<>();
		for (String price : orderPriceList) {
			if (!price.equals("0")) {
				temp.add(price);
			}
		}
		return temp;
	}

	/**
	 * The map is locked while it is refilled. Zero levels such as 0 or 0.00 are skipped but still
	 * advance index, so index 0 always means the first level. A level with no ladder row gets a
	 * detached Price that lives only in the map, marked as a market price when it is the first
	 * level and market prices are enabled; an existing row has its best-five status refreshed.
	 */
	private void updateBestFiveData(Map<String, Price> bestFiveMap, STKItem stk, Price.BestFiveType type) {

		synchronized (bestFiveMap) {

			String[] priceList = (type == Price.BestFiveType.BUY) ? stk.buyPrice5 : stk.sellPrice5;
			MarketType.isMarketBuySellPrice(stk, type.getString());
			int index = 0;
			for (String priceValue : priceList) {
				if (!TextUtils.isEmpty(priceValue)) {
					if (priceValue.matches("^[0]+(\\.[0]+)?$")) {
						index++;
						continue;
					}
					Price price = findPrice(priceValue);
					if (price == null) {
						price = Price.instance(priceValue, stk, false);
						if (index == 0 && hasStockMarketPrice) {
							price.setMarketPrice(true);
							price.isBound = true;
						}
					} else {
						price.checkBestFive(stk);
					}
					bestFiveMap.put(priceValue, price);
				}
				index++;
			}

		}
	}

	/**
	 * Resets the best-five status of each row in the chosen map before emptying it, so rows that
	 * left the best five lose that status.
	 */
	private void clearBestFiveMap(Price.BestFiveType type) {
		Map<String, Price> priceMap = type == Price.BestFiveType.BUY ? mBidPriceMap : mAskPriceMap;

		for (Map.Entry<String, Price> entry : priceMap.entrySet()) {
			entry.getValue().clearBestFiveStatus();
		}

		priceMap.clear();
	}

	/**
	 * Reports without a price, and alter-price reports, are searched across every row; any other
	 * report is searched only on the row of its price, giving null when that row is missing.
	 */
	public ActiveReport findContract(ActiveReport report) {
		int count = mPriceList.size();
		if (TextUtils.isEmpty(report.price) || report.action == ActiveReport.ActionType.AlterPrice) {
			for (int i = 0; i < count; i++) {
				ActiveReport item = mPriceList.get(i).searchContract(report);
				if (item != null) {
					return item;
				}
			}
			return null;
		} else {
			Price price = findPrice(report.price);
			return price == null ? null : price.searchContract(report);
		}
	}

	/**
	 * Linear scan that returns the first row holding a contract matching the report.
	 */
	public Price findPriceByActiveReport(ActiveReport report) {
		for (Price price : mPriceList) {
			if (price.searchContract(report) != null) {
				return price;
			}
		}
		return null;
	}

	/**
	 * Removes the contract from its row only when the reported price differs numerically.
	 * BigDecimal.compareTo ignores scale, so 100 and 100.00 count as equal and nothing changes. A
	 * missing contract shows an alert.
	 */
	public void alterPriceChange(ActiveReport report) {
		Logger.debug("alterPriceChange(" + report.price + ")");
		Logger.debug("===== " + report);
		Price price = findPriceByActiveReport(report);
		if (price != null) {
			Logger.debug("===== original order Price = " + price);
			if (new BigDecimal(report.price).compareTo(new BigDecimal(price.priceValue)) != 0) {
				price.removeContract(report);
			} else {
				Logger.debug(">>>>>> Current push price is equals to original price, skip changed! <<<<<<<");
			}
		} else {
			Logger.debug("改價契約[" + report.bookNo + "]不存在");
			DialogHelper.showAlertDialog(activity, "改價(" + report.price + ")契約[" + report.bookNo + "]不存在");
		}
	}

	/**
	 * 一般下單時創造假價格，委託使用。
	 */
	public Price createFlagPrice(SpeedOrderMarket market, String transactType) {
		// Stock orders get #1, or #9 for a B order, and M replaces either when stock matching is
		// open; every other market gets N.
		Price flagPrice;
		if (market == SpeedOrderMarket.STOCK) {
			String price = "#1";
			if (transactType.equals("B")) {
				price = "#9";
			}
			if (ACCInfo.getInstance().isOpenStockMatching()) {
				price = "M";
			}
			flagPrice = new Price(price, Color.WHITE);
		} else {
			flagPrice = new Price("N", Color.WHITE);
		}
		return flagPrice;
	}

	/**
	 * Walks from priceValue one tick at a time for at most 200 rows and returns them high to low,
	 * without the start value. Upward rows are inserted at index 0 and downward rows appended, so
	 * the newest row is list.get(0) or list.get(loop - 1). Example: start 100 with a 0.5 tick
	 * upward gives 100.5, 101, 101.5 and the list [101.5, 101, 100.5]. The rows flagged as high,
	 * low and deal are also stored in the shared fields.
	 */
	public List<Price> getPriceList(STKItem stk, String priceValue, int orientation) {
		LinkedList<Price> list = new LinkedList<Price>();
		synchronized (this) {
			boolean isTakeUpperPrice = orientation == TAKE_UPPER_PRICE;
			boolean hasMarketPriceInBestFive = false;
			boolean isOutOfLimit = false;

			if (hasStockMarketPrice) {
				hasMarketPriceInBestFive = hasMarketPriceInBestFive(isTakeUpperPrice ? stk.buyPrice5 : stk.sellPrice5);
			}

			if (hasMarketPriceInBestFive) {
				isOutOfLimit = isMarketPriceOutOfLimit(stk, isTakeUpperPrice ? Price.BestFiveType.BUY : Price.BestFiveType.SELL);
			}

			String tickInfoKey = getTickInfoKey(stk);

			int loop = 0;

			while (true) {
				if (loop >= 200) {
					break;
				}

				// The tick is looked up for the current value at each step, so the step size
				// changes when the walk crosses into another tick band.
				TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stk.marketType, tickInfoKey, priceValue);

				Price beforePrice = null;

				if (isTakeUpperPrice) {
					if (loop != 0) {
						beforePrice = list.get(0);
					}
				} else {
					if (loop != 0) {
						beforePrice = list.get(loop - 1);
					}
				}

				String nextValue;
				if (isTakeUpperPrice) {
					nextValue = MathUtility.add(priceValue, tickInfo.tick);

				} else {
					nextValue = MathUtility.sub(priceValue, tickInfo.tick);
					if (Float.parseFloat(nextValue) > 0) {
						// When tickInfo.isMin holds for the current value and a lower band exists,
						// that band's tick replaces the step before the next value is computed.
						if (tickInfo.isMin(priceValue)) {
							TickInfo downTickInfo = TickInfoUtil.getInstance().getDownLowerTickInfo(stk.marketType, tickInfoKey, tickInfo);
							if (downTickInfo != null) {
								tickInfo = downTickInfo;
							}

							nextValue = MathUtility.sub(priceValue, tickInfo.tick);
						}
					}
				}

				// Trailing zeros are trimmed so row values match quote strings. Reaching zero or
				// below ends the downward walk and marks the last row as a bound.
				priceValue = TradeUtility.trimTailZero(nextValue);
				if (!isTakeUpperPrice && Float.parseFloat(priceValue) <= 0) {
					if (beforePrice != null) {
						beforePrice.isBound = true;
					}
					break;
				}

				boolean isLimitPrice = false;

				// Past a daily limit the walk normally marks the previous row as a bound and
				// stops. When that side's best five holds a market price at the limit, one
				// market-price row is added beyond the limit instead, and the previous row stays
				// unbound. The walk stops on the next step because that market row is then the
				// previous row.
				if (hasLimitUpDown) {
					if (isTakeUpperPrice) {
						isLimitPrice = Float.parseFloat(priceValue) > limitUpPrice;
						if (isLimitPrice) {
							if (hasMarketPriceInBestFive && isOutOfLimit) {
								if (beforePrice != null) {
									if (beforePrice.isMarketPrice()) {
										break;
									}
									beforePrice.isBound = false;
								}
							} else {
								if (beforePrice != null) {
									beforePrice.isBound = true;
								}
								break;
							}
						}
					} else {
						isLimitPrice = Float.parseFloat(priceValue) < limitDnPrice;
						if (isLimitPrice) {
							if (hasMarketPriceInBestFive && isOutOfLimit) {
								if (beforePrice != null) {
									if (beforePrice.isMarketPrice()) {
										break;
									}
									beforePrice.isBound = false;
								}
							} else {
								if (beforePrice != null) {
									beforePrice.isBound = true;
								}
								break;
							}
						}
					}
				}

				Price priceItem;
				// A limit step only reaches here when market prices are enabled, so
				// createMarketPrice yields a row.
				if (isLimitPrice) {
					priceItem = createMarketPrice(stk);
				} else {
					priceItem = initialPriceObject(priceValue, stk);
				}

				if (isTakeUpperPrice) {
					list.add(0, priceItem);
					if (priceItem.isHiPrice()) {
						mPriceHi = priceItem;
					}
				} else {
					list.add(priceItem);
					if (priceItem.isLowPrice()) {
						mPriceLow = priceItem;
					}
				}

				if (priceItem.isDealPrice) {
					mPriceDeal = priceItem;
				}
				loop++;
			}
		}
		return list;
	}

	/**
	 * True when any row holds a contract on the given side, or when any row-less market-price
	 * order is kept, whatever its side.
	 */
	public boolean hasContracts(String transactType) {
		for (Price price : mPriceList) {
			List<ActiveReport> contracts = price.getContractList(transactType);
			if (!contracts.isEmpty()) {
				return true;
			}
		}

		return !marketPriceList.isEmpty();

	}

	/**
	 * Clears the row contracts, the row-less market-price list and the early-report cache
	 * together.
	 */
	public void clearPriceContract() {
		for (Price price : mPriceList) {
			price.clearContract();
		}
		marketPriceList.clear();
		clearCachedReport();
	}

	/**
	 * 查詢自己的可刪除委託全滿委託書號清單。
	 */
	public String getBookNo(@NonNull Price price, @NonNull String transactType) {
		// S reads the deletable ask contracts and B the bid ones; any other side gives null.
		String bookNos = null;
		if (transactType.equals("S")) {
			bookNos = price.getDeletableAskContracts();
		} else if (transactType.equals("B")) {
			bookNos = price.getDeletableBidContracts();
		}
		return bookNos;
	}

	/**
	 * With a row given, only that row's book numbers are returned. With null, the book numbers of
	 * every row with a contract on the side, plus row-less market-price reports of that side
	 * (case-insensitive), are joined by commas. Example: rows giving A1 and A2 and a market report
	 * A3 give A1,A2,A3 once the trailing comma is removed.
	 */
	public String getAllDelContracts(String transactType, Price price) {
		StringBuffer buffer = new StringBuffer();
		if (price != null) {
			buffer.append(price.getContractBookNo(transactType));
		} else {
			for (Price item : mPriceList) {
				if (item.hasContract(transactType)) {
					buffer.append(item.getContractBookNo(transactType));
					buffer.append(",");
				}
			}

			for (ActiveReport report : marketPriceList) {
				if (report.bsMode.equalsIgnoreCase(transactType)) {
					buffer.append(report.bookNo);
					buffer.append(",");
				}
			}
		}

		if (buffer.length() > 0 && buffer.toString().endsWith(",")) {
			buffer.deleteCharAt(buffer.length() - 1);
		}

		return buffer.toString();
	}

	/**
	 * An empty ladder returns an empty string even when row-less market-price reports exist.
	 * Otherwise parameters of rows with a cancelable amount come first, then those of every
	 * market-price report on either side, joined by commas.
	 */
	public String getAllDeleteParams(String transactType) {
		if (mPriceList.isEmpty()) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		for (Price price : mPriceList) {
			if (price.getCancelableAmount(transactType) > 0) {
				String temp = price.getDeleteParams(transactType);
				if (!TextUtils.isEmpty(temp)) {
					buffer.append(temp);
					buffer.append(",");
				}
			}
		}

		for (ActiveReport report : marketPriceList) {
			if (!TextUtils.isEmpty(report.deleteOrderParam)) {
				buffer.append(report.deleteOrderParam);
				buffer.append(",");
			}
		}

		if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ',') {
			buffer.deleteCharAt(buffer.length() - 1);
		}

		return buffer.toString();
	}

	/**
	 * For a deal report, adds up across activeReportGroup the volumes of new orders with the same
	 * book number and side, and subtracts volume-change reports. Example: a new order of 5 and a
	 * change of 2 give 3. A non-deal report or an empty group gives 0.
	 */
	private int getDealVolumeFromARG(ActiveReport otherReport) {
		int result = 0;
		if (activeReportGroup == null || activeReportGroup.isEmpty() || !otherReport.isDeal()) {
			return result;
		}
		int count = activeReportGroup.size();
		for (int i = 0; i < count; i++) {
			ActiveReport report = activeReportGroup.get(i);
			if (report.bookNo.equals(otherReport.bookNo) && report.bsMode.equals(otherReport.bsMode)) {
				if (report.isNewOrder()) {
					result += report.orderVolume;
				} else if (report.isAlterVolume()) {
					result -= report.orderVolume;
				}
			}
		}
		return result;
	}

	public STKItem getCurrentSTKItem() {
		return mCurrentSTKItem;
	}

	public SpeedOrderMarket getMarket() {
		return mMarket;
	}

	public IOrderDealReportData getOrderReportData() {
		return orderReportData;
	}

	public void setPriceListStateChangeListener(OnPriceListStateChangeListener listener) {
		priceListStateListener = listener;
	}

	public OnPriceListStateChangeListener getPriceListStateChangeListener() {
		return priceListStateListener;
	}

	/**
	 * Uses the attached fragment's resources first, then the activity's default display; with
	 * neither, an empty DisplayMetrics is returned. The fragment argument must not be null.
	 */
	public DisplayMetrics getDisplayMetrics(Activity activity, Fragment fragment) {
		DisplayMetrics dm = new DisplayMetrics();

		if (fragment.isAdded()) {
			dm = fragment.getContext().getResources().getDisplayMetrics();
		} else if (activity != null) {
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
		}
		return dm;
	}

	/**
	 * Fetched lazily once; closeDatabase closes it and resets the field, so a later call fetches a
	 * new helper.
	 */
	public void openDatabase() {
		if (mDatabase == null) {
			mDatabase = (FinanceDatabase) SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
		}
	}

	public void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	public void setOnSearchResultListener(OnSearchResultListener listener) {
		mSearchResultListener = listener;
	}

	public void clearPreference() {
		if (preferenceRef != null) {
			preferenceRef.clear();
			preferenceRef = null;
		}
	}

	/**
	 * A new object is built on each call, so getQuoteDisplayMode reads the stored settings every
	 * time.
	 */
	public PreferenceObject getPreference() {
		return new PreferenceObject(activity);
	}

	/**
	 * Strips a leading asterisk. On the futures screen, when the current item's market is 03, a
	 * trailing FF or WW is replaced by the quote's futureDV; for example, *ABCFF becomes ABC
	 * followed by futureDV. updatePriceContracts matches reports against this code.
	 */
	public String getFuturesIdCode(STKItem stk) {
		String code = stk.code.startsWith("*") ? stk.code.substring(1) : stk.code;
		if (mMarket == SpeedOrderMarket.TW_FUTURES && mCurrentSTKItem.marketType.equals("03")) {
			String lastCode = code.substring(code.length() - 2);
			String baseCode = code.substring(0, code.length() - 2);
			if (lastCode.equals("FF") || lastCode.equals("WW")) {
				code = baseCode + stk.futureDV;
			}
		}
		return code;
	}

	/**
	 * Empty gives 0; non-digit text throws NumberFormatException.
	 */
	public int getIntValue(String number) {
		if (TextUtils.isEmpty(number)) {
			return 0;
		}

		return Integer.parseInt(number);
	}

	/**
	 * Accepts an optional minus sign and decimals and truncates toward zero, so 12.7 gives 12 and
	 * -3.5 gives -3. Any other text gives 0.
	 */
	public int getIntegerValue(String number) {
		int result = 0;
		try {
			if (!TextUtils.isEmpty(number) && number.matches("^[-]?\\d+(\\.\\d+)?$")) {
				result = new BigDecimal(number).intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Empty values are shown as --.
	 */
	public String formatString(String source) {
		return TextUtils.isEmpty(source) ? "--" : source;
	}

	public String formatNumber(String source) {
		return TextUtils.isEmpty(source) ? "--" : NumberUtil.format(source);
	}

	/**
	 * Uses the deal price unless it is empty, 0 or a futures pre-open value; falls back to
	 * yesterday's close unless that is empty or 0; otherwise returns null.
	 */
	public String getScreenCenterPriceValue(STKItem stk) {
		boolean isValidDealPrice = !TextUtils.isEmpty(stk.deal) && !stk.deal.equals("0") && !MarketType.isFuturesPreOpenPrice(stk.marketType, stk.deal);
		boolean isValidYClosePrice = !TextUtils.isEmpty(stk.yClose) && !stk.yClose.equals("0");
		return isValidDealPrice ? stk.deal : isValidYClosePrice ? stk.yClose : null;
	}


	private Price createBaselinePrice(STKItem stk) {
		return Price.instance(getScreenCenterPriceValue(stk), stk, true);
	}

	/**
	 * Negative offsets turn the text green and positive ones red; zero or empty leaves the color
	 * unchanged. Non-numeric text throws from BigDecimal.
	 */
	public void setTextColor(TextView textView, String offset) {
		float target = 0;
		if (TextUtils.isEmpty(offset)) {
			target = 0;
		} else {
			BigDecimal num = new BigDecimal(offset);
			target = num.floatValue();
		}

		if (target < 0) {
			textView.setTextColor(activity.getResources().getColor(R.color.green));
		} else if (target > 0) {
			textView.setTextColor(activity.getResources().getColor(R.color.red));
		}
	}

	/**
	 * Returns the first row flagged as day high for hi or day low for low; any other type gives
	 * null.
	 */
	private Price findHiOrLowPrice(String type) {
		for (Price price : mPriceList) {
			if (type.equals("hi") && price.isHiPrice()) {
				return price;
			}
			if (type.equals("low") && price.isLowPrice()) {
				return price;
			}
		}
		return null;
	}

	/**
	 * For alter-price reports this helper is registered on the row so onPriceChange can move the
	 * contract, and then the contract is inserted or updated. A null row is only logged, which is
	 * how reports without a row are dropped.
	 */
	private void updatePriceInfo(Price price, ActiveReport otherReport) {
		if (price != null) {
			if (otherReport.isAlterPrice() && price.getAlterPriceListener() == null) {
				price.setAlterPriceListener(this);
			}

			price.insertOrUpdateContract(otherReport);
			if (otherReport.isDeal()) {
				price.areEquals(otherReport.getPushPrice());
			}

		} else {
			Logger.debug("The active report price not found for [" + otherReport.toString() + "]");
		}
	}

	/**
	 * 3007下單融資查詢。
	 */
	public void query3007(String margin) {
		// Does nothing while a query is pending or when no account or item is set. Accounts that
		// cannot trade on margin get a toast and no query.
		if (currentUserDetail != null && mCurrentSTKItem != null && !isQueryW3007) {
			if (!currentUserDetail.isAvailableLoan()) {
				Activity activity = this.activity;
				String errorMsg = ACCInfo.getInstance().getMessage("CAN_NOT_MARGIN_TRADING");
				Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
			} else {
				isQueryW3007 = true;
				sendW3007Telegram(currentUserDetail, margin);
			}
		}
	}

	private void sendW3007Telegram(final UserDetailInfo user, String searchType) {
		String commend = getW3007TelegramCommand(user, searchType);
		// Both callbacks pass their results to handler instead of touching views, and both reset
		// isQueryW3007 so the next query can go out.
		PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), commend, new ICallback() {

			@Override
			public void callbackTimeout() {
				handler.sendMessage(handler.obtainMessage(DIALOG_MESSAGE, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "資料交換逾時")));
				isQueryW3007 = false;
			}

			@Override
			public void callback(TelegramData telegramData) {
				if (telegramData.isSuccess()) {
					TPParse tpParse = new TPParse();
					Hashtable result = (Hashtable) tpParse.parseTelegram(activity, telegramData).tp;
					// The HTML result is sent with arg1 0, so the dialog takes its title from the
					// message properties.
					handler.sendMessage(handler.obtainMessage(SHOW_WEBVIEW, result.get("HTML")));
					// type 2 also shows the alert text
					if (TPParameters.getInstance().getType3007() == 2 && !TextUtils.isEmpty((CharSequence) result.get("ALERT"))) {
						handler.sendMessage(handler.obtainMessage(SHOW_WEBVIEW, 1, -1, result.get("ALERT")));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(TOAST_MESSAGE, telegramData.message));
				}

				isQueryW3007 = false;
			}

		});
	}

	public String getW3007TelegramCommand(UserDetailInfo userDetailInfo, String searchType) {
		UserInfo user = getSelectedUser(userDetailInfo.getBID(), userDetailInfo.getAC());
		String commend = TPTelegram.searchLoan(user.getID(), user.getPWD(), user.getSelectSCUserDetailInfo().getBID(), user.getSelectSCUserDetailInfo().getAC(), mCurrentSTKItem.code, user.getKEY(), searchType, "0",
				CommonInfo.getSN(), ACCInfo.getInstance().getPhoneIP(), PhoneInfo.imei, CommonUtility.getMargin(),
				ACCInfo.getInstance().getTPProdID());
		return commend;
	}

	/**
	 * Maps branch and account in the shared UserGroup and returns the user it selected.
	 */
	private UserInfo getSelectedUser(String bid, String ac) {
		UserGroup group = UserGroup.getInstance();
		group.mapUser(0, bid, ac);
		UserInfo userinfo = group.getMapUserInfo();
		return userinfo;
	}

	/**
	 * Places the CSS read from ACCOUNTS.css before the HTML inside a body, loads it with an
	 * about:blank base into a web view, and shows that view in a dialog with one close button.
	 */
	private void showLoadInfoDialog(String title, String html) {
		WebView webview = new DratetoWebView(activity);

		webview.loadDataWithBaseURL("about:blank", new StringBuffer()
				.append("<html><body>")
				.append(ReadCSS())
				.append(html)
				.append("</body></html>")
				.toString(), "text/html", "utf-8", null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(title);
		builder.setView(webview);
		builder.setPositiveButton("關\u3000閉", null);
		builder.show();
	}

	private String ReadCSS() {
		return new String(IOUtility.loadFile(activity, "ACCOUNTS.css"));
	}

	/**
	 * Markets 01, 02 and 06 use the market type plus the item type as key; 03 and 04 use the
	 * static tickFuturesOptionMarketType; other markets get null.
	 */
	private String getTickInfoKey(STKItem stk) {
		String key = null;

		String marketType = stk.marketType;

		if (marketType.equals("01") || marketType.equals("02")
				|| marketType.equals("06")) {
			key = stk.marketType + stk.type;
		} else if (marketType.equals("03")) {
			key = tickFuturesOptionMarketType;
		} else if (marketType.equals("04")) {
			key = tickFuturesOptionMarketType;
		}

		return key;
	}

	/**
	 * True when any value in the map is a market-price row; a null or empty map gives false.
	 */
	public boolean checkMarketPrice(Map<String, Price> priceMap) {
		if (priceMap != null && !priceMap.isEmpty()) {
			for (Map.Entry<String, Price> entry : priceMap.entrySet()) {
				if (entry.getValue().isMarketPrice()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the ladder for a newly shown item. The limits and the market-price flag are set
	 * first, because getPriceList and findPrice read them; then come the center row, up to 200
	 * rows above and below it, and finally a market-price row when one is needed. An empty side
	 * marks the center as a bound.
	 */
	public void initialPriceList(STKItem stk) {

		mCurrentSTKItem = stk;

		if (mPriceList == null) {
			mPriceList = new LinkedList<Price>();
		}

		hasLimitUpDown = hasLimitUpDown(stk);
		hasStockMarketPrice = hasMarketPrice(stk);
		limitUpPrice = hasLimitUpDown ? Float.parseFloat(stk.upPrice) : 0;
		limitDnPrice = hasLimitUpDown ? Float.parseFloat(stk.downPrice) : 0;

		// The same list object is cleared and reused.
		mPriceList.clear();


		//center price
		mPriceCenter = createBaselinePrice(stk);

		Logger.debug(">>>>>>>>> The center price [" + mPriceCenter.priceValue + "] <<<<<<<<<<");

		if (mPriceCenter.isDealPrice) {
			mPriceDeal = mPriceCenter;
		}

		//add up prices
		List<Price> upperResult = getPriceList(stk, mPriceCenter.priceValue, TAKE_UPPER_PRICE);
		//add down Prices
		List<Price> lowerResult = getPriceList(stk, mPriceCenter.priceValue, TAKE_LOWER_PRICE);

		if (!upperResult.isEmpty()) {
			mPriceList.addAll(0, upperResult);
		} else {
			mPriceCenter.isBound = true;
		}
		mPriceList.add(mPriceCenter);
		if (!lowerResult.isEmpty()) {
			mPriceList.addAll(lowerResult);
		} else {
			mPriceCenter.isBound = true;
		}

		//insert market Price

		boolean isAppendMarketPrice = false;

		// A market-price row is inserted only when the best five holds a market price that does
		// not sit at a limit and no such row exists yet; at a limit, getPriceList has already
		// placed one beyond the limit.
		if (hasStockMarketPrice) {
			isAppendMarketPrice = hasMarketPriceInBestFive(stk);
			boolean isBestFiveOutOfLimit = false;
			if (isAppendMarketPrice) {
				isBestFiveOutOfLimit = isMarketPriceOutOfLimit(stk);
			}

			if (isAppendMarketPrice && !isBestFiveOutOfLimit) {
				Price market = findPrice(MarketType.MarketPrice);
				if (market == null) {
					mPriceList = insertMarketPrice(stk, mPriceList);
				}
			}
		}

		// The center is found again by exact string. If it is missing, the baseline object stays
		// as the center and the listener receives -1.
		int centerPosition = findPricePosition(getScreenCenterPriceValue(stk), mPriceList);

		if (centerPosition != -1) {
			mPriceCenter = mPriceList.get(centerPosition);
		}

		if (priceListStateListener != null) {
			priceListStateListener.onInitialComplete(stk, mPriceList, centerPosition);
		}


	}



	/**
	 * Dismisses the popup if it is showing, and hides the keyboard when the amount view is an
	 * EditText.
	 */
	public void closePopupWindow(View amountView) {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		popupWindow = null;

		if (amountView != null) {
			if (amountView instanceof EditText) {
				CommonUtility.hiddenKeyboard(activity);
			}
		}
	}

	public boolean checkTotalOverOrderCount(int price, int overCount, int volume, int action) {
		return false;
	}

	/**
	 * Only 03 and 04 count as futures or options.
	 */
	public boolean isFuturesOptionsMarketType(String marketType) {
		return !TextUtils.isEmpty(marketType) && (marketType.equals("03") || marketType.equals("04"));
	}

	private void showPopWindow(final View amountView) {
	}

	/**
	 * Treats null or empty as 0 and adds y times 1000 to x: 5 and 2 give 5 + 2000 = 2005. y must
	 * be an integer string.
	 */
	private String StringValueAdd(String x, String y) {
		String X = x == null || TextUtils.isEmpty(x) ? "0" : x;
		String Y = y == null || TextUtils.isEmpty(y) ? "0" : y;
		int btcYint = Integer.parseInt(Y) * 1000;


		return MathUtility.add(X, btcYint + "").toString();
	}

	public void updateSummaryData(IOrderDealReportData data) {
		orderReportData = data;
	}

	/**
	 * Splits value on commas and looks for an exact element, so AB,C does not contain A.
	 */
	protected boolean containsDelimitedValue(String value, String source) {
		String[] result = value.split(",");

		boolean isContain = false;


		for (String temp : result) {
			if (source.equals(temp)) {
				isContain = true;
			}
		}

		return isContain;
	}

	/**
	 * Reads the per-order limit from message properties. Stocks have one limit; futures and
	 * options use the OTHER limit when otherId is in the matching comma list and the normal limit
	 * otherwise; overseas futures have their own; any other market gets 0. A non-numeric property
	 * throws NumberFormatException.
	 */
	public int getMaxOrderVolume(SpeedOrderMarket market, String otherId) {
		ACCInfo info = ACCInfo.getInstance();
		int result = 0;
		if (market == SpeedOrderMarket.STOCK) {
			result = Integer.parseInt(ACCInfo.getInstance().getMessage("O_Q_LIMIT"));
		} else if (market == SpeedOrderMarket.TW_FUTURES || market == SpeedOrderMarket.TW_OPTIONS) {

			int futures = 0;
			int options = 0;

			boolean isFuturesMarket = market == SpeedOrderMarket.TW_FUTURES;
			if (isFuturesMarket) {
				futures = Integer.parseInt(info.getMessage("FO_F_LIMIT"));
				options = Integer.parseInt(info.getMessage("FO_F_LIMIT_OTHER"));
			} else {
				futures = Integer.parseInt(info.getMessage("FO_O_LIMIT"));
				options = Integer.parseInt(info.getMessage("FO_O_LIMIT_OTHER"));
			}

			String otherIds = isFuturesMarket ? info.getMessage("FO_F_LIMIT_OTHERID") : info.getMessage("FO_O_LIMIT_OTHERID");
			result = containsDelimitedValue(otherIds, otherId) ? options : futures;
		} else if (market == SpeedOrderMarket.OVERSEAS_FUTURES) {
			result = Integer.parseInt(info.getMessage("EO_ORDER_LIMIT"));
		}

		return result;
	}

	/**
	 * The pattern allows only positive whole numbers without a leading zero, so 0, 012, -1 and
	 * empty text fail with a toast. Example: a limit of 499 accepts 499 and rejects 500.
	 */
	public boolean validateOrderAmount(String value, String idCode) {
		ACCInfo info = ACCInfo.getInstance();

		if (!value.matches("^[1-9]+\\d*$")) {
			Toast.makeText(activity, info.getMessage("SPEEDORDER_ERROR_NUMBER_FORMAT"), Toast.LENGTH_LONG).show();
			return false;
		}

		int volume = getMaxOrderVolume(mMarket, idCode);
		int amount = Integer.parseInt(value);
		if (amount > volume) {
			Toast.makeText(activity, ACCInfo.getInstance().getMessage("SPEEDORDER_ERROR_OVER_MAX_SINGLE_COUNTS", String.valueOf(volume)), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public String getQuoteDisplayMode() {
		return getPreference().quoteListDisplayMode;
	}

	/**
	 * Reached through the listener set in updatePriceInfo. For an alter-price report, a copy
	 * turned into a new order is placed on the row at previous.detail's price, and that row is
	 * created when missing; if creation fails or no row results, nothing is added.
	 */
	@Override
	public void onPriceChange(Price price, ActiveReport previous, ActiveReport newValue) {
		if (previous.isAlterPrice()) {
			Price targetPrice = findPrice(previous.detail.price);
			if (targetPrice == null && !TextUtils.isEmpty(previous.detail.price)) {
				try {
					targetPrice = createNewPrice(previous.detail.price);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

			if (targetPrice == null) {
				return;
			}

			// The clone leaves the original report untouched while the copy becomes a new order
			// whose volumes are reset by updateAlterPriceReport.
			ActiveReport report = previous.clone();
			report.action = ActiveReport.ActionType.newOrder;

			updateAlterPriceReport(previous, report, newValue);
			targetPrice.addContract(report);
			targetPrice.updateBidAndAskCount(previous.bsMode);
		}
	}

	/**
	 * Remaining volume is the original order volume minus cancels, or 1 when no order volume is
	 * known; the deal volume comes from dealReport or is 0, and the cancel volume is reset.
	 * Example: order 10, cancel 3 and a deal of 2 give order 7, deal 2, cancel 0. A parse error is
	 * logged and leaves the copy unchanged.
	 */
	private void updateAlterPriceReport(ActiveReport originalReport, ActiveReport alterReport, ActiveReport dealReport) {
		try {

			String origOrderVolume = originalReport.detail.orderVolume;
			String origCancelVolume = originalReport.detail.cancelVolume;


			int orderVolume = TextUtils.isEmpty(origOrderVolume) ? 0 : Integer.parseInt(origOrderVolume);
			int cancelVolume = TextUtils.isEmpty(origCancelVolume) ? 0 : Integer.parseInt(origCancelVolume);
			int volume = orderVolume == 0 ? 1 : orderVolume - cancelVolume;
			int dealVolume = dealReport == null ? 0 : dealReport.getDealVolume();
			alterReport.setDealVolume(dealVolume);
			alterReport.setCancelVolume(0);
			alterReport.setOrderVolume(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the center only in Deal mode, and only when the deal string differs from the center's,
	 * so 100 and 100.0 count as different.
	 */
	private boolean needChangeCenterPosition(String dealPrice, String centerPrice) {
		boolean isDealPriceChanged = dealPrice != null && !dealPrice.equals(centerPrice);
		boolean isDealPriceMode = mPricePositionStrategy == PricePositionMode.Deal;
		return isDealPriceChanged && isDealPriceMode;
	}

	/**
	 * Hands the amount view to showPopWindow 500 ms later through handler.
	 */
	public void openCommonOrderAmountWindow(final View amountView) {
		handler.sendMessageDelayed(handler.obtainMessage(SHOW_POPUP_DELAY, amountView), 500);
	}

	/**
	 * The dialog is built with the first call's list and listener; later calls only show it again
	 * when it is hidden and do not use their arguments.
	 */
	public void showChangeAccountDialog(List<String> accountList, DialogInterface.OnClickListener listener) {
		if (mAccountSelectorDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String title = ACCInfo.getInstance().getMessage("SELECT_ACCOUNT_TITLE");
			builder.setTitle(title);
			String closeText = ACCInfo.getInstance().getMessage("CLOSE");
			builder.setPositiveButton(closeText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});

			builder.setItems(accountList.toArray(new String[]{}), listener);
			mAccountSelectorDialog = builder.create();
			mAccountSelectorDialog.show();
		} else {
			if (!mAccountSelectorDialog.isShowing()) {
				mAccountSelectorDialog.show();
			}
		}
	}

	public boolean isPriceListEmpty() {
		return mPriceList == null || mPriceList.isEmpty();
	}

	/**
	 * Keeps the list for later filtering and creates rows for reported prices not yet on the
	 * ladder; returns whether any row was created.
	 */
	public boolean saveActiveReport(List<ActiveReport> value) {
		activeReportGroup = value;

		return createPriceIfNecessary(value);
	}

	private boolean createPriceIfNecessary(List<ActiveReport> list) {

		boolean isCreate = false;

		for (ActiveReport report : list) {

			// A flag price is replaced in the report itself by the real price for the current item
			// before the lookup.
			if (Price.isFlagPrice(report.price)) {
				report.price = Price.getRealFlagPrice(mCurrentSTKItem, report.price);
			}

			Price price = findPrice(report.price);

			if (price == null) {
				// A priced report off the ladder gets a new row, and creation errors are logged
				// and skipped. A market-price report without a row is kept in marketPriceList
				// instead.
				if ((price == null) && !Price.isFlagPrice(report.price)) {
					try {
						Price result = createNewPrice(report.price);

						if (!isCreate && result != null) {
							isCreate = true;
						}
					} catch (PriceNotFoundException e) {
						e.printStackTrace();
					}
				} else if ((price == null) && Price.isMarketPrice(report.price)) {
					if (marketPriceList == null) {
						marketPriceList = new ArrayList<ActiveReport>();
					}
					marketPriceList.add(report);
				}
			}
		}
		return isCreate;
	}

	/**
	 * Applies a quote only when its code matches the current item; a quote for another code
	 * returns false and changes nothing. Returns true when rows were added, or when the
	 * market-price row was added or removed.
	 */
	public synchronized boolean updatePrice(STKItem stk) throws PriceNotFoundException {
		boolean hasAppendNewPrice = false;

		// Only stock screens can have market-price rows; other markets always clear the flag.
		hasStockMarketPrice = mMarket == SpeedOrderMarket.STOCK ? hasMarketPrice(stk) : false;
		if (stk.code.equals(mCurrentSTKItem.code)) {
			// An empty, all-zero or non-decimal deal value, such as 0.00 or a market marker, ends
			// the update before the best-five maps are touched.
			if (TextUtils.isEmpty(stk.deal) || stk.deal.matches("^[0]+(\\.[0]+)?$") || !stk.deal.matches("^\\d+(\\.\\d+)?$")) {
				return false;
			}
			String priceValue = stk.deal;
			Price price = findPrice(priceValue);
			if (price == null) {
				price = Price.instance(priceValue, stk, false);
				hasAppendNewPrice = extendPriceList(price, stk);
			} else {
				// A known deal row may still lie close to an edge; needExtendPrice decides whether
				// to grow the ladder.
				boolean needExtend = needExtendPrice(price);
				if (needExtend) {
					hasAppendNewPrice = extendPriceList(price, stk);
				}
			}

			// Adds or removes the market-price row when the quote's market-price state no longer
			// matches the ladder.
			if (mMarket == SpeedOrderMarket.STOCK) {
				boolean hasMarketPrice = findPrice(MarketType.MarketPrice) != null;
				boolean createNewMarketPrice = hasStockMarketPrice && !hasMarketPrice;
				boolean removeMarketPrice = !hasStockMarketPrice && hasMarketPrice;
				if (createNewMarketPrice || removeMarketPrice) {
					onMarketPriceStateChange(stk);
					hasAppendNewPrice = true;
				}
			}

			// update center position if needed
			if (needChangeCenterPosition(priceValue, mPriceCenter.priceValue)) {
				mPriceCenter.isBaselinePrice = false;
				mPriceCenter = findPrice(priceValue);
				mPriceCenter.isBaselinePrice = true;
				mPriceCenter.checkDealPrice(stk);
			}

			if (!stk.deal.equals("0")) {
				if (mPriceDeal == null) {
					mPriceDeal = findPrice(stk.deal);
				} else if (!mPriceDeal.areEquals(stk.deal)) {
					// When the deal moves, the old row is checked against the new quote before
					// mPriceDeal switches to the row of the new deal.
					mPriceDeal.checkDealPrice(stk);
					mPriceDeal = findPrice(stk.deal);
				}

				mPriceDeal.checkDealPrice(stk);
			}

			// Both maps are cleared before they are refilled, so levels that left the best five
			// lose their status.
			clearBestFiveMap(Price.BestFiveType.BUY);

			clearBestFiveMap(Price.BestFiveType.SELL);

			if (stk.hasBuyPrice5()) {
				updateBestFiveData(mBidPriceMap, stk, Price.BestFiveType.BUY);
			}

			if (stk.hasSellPrice5()) {
				updateBestFiveData(mAskPriceMap, stk, Price.BestFiveType.SELL);
			}

			if (priceListStateListener != null) {
				priceListStateListener.onPriceUpdate();
			}

			// The row flagged as high is refreshed first; if the day high moved, the row at the
			// new high is refreshed too. The low is handled the same way below.
			if (!TextUtils.isEmpty(stk.hi)) {
				Price hiPrice = findHiOrLowPrice("hi");
				if (hiPrice == null) {
					hiPrice = findPrice(stk.hi);
				}
				if (hiPrice != null) {
					hiPrice.setupAttribute(stk);
					if (!hiPrice.priceValue.equals(stk.hi)) {
						findPrice(stk.hi).setupAttribute(stk);
					}
				}

			} else {
				Price hiPrice = findHiOrLowPrice("hi");
				if (hiPrice != null) {
					hiPrice.setupAttribute(stk);
				}
			}


			if (!TextUtils.isEmpty(stk.low)) {
				Price lowPrice = findHiOrLowPrice("low");
				if (lowPrice == null) {
					lowPrice = findPrice(stk.low);
				}
				if (lowPrice != null) {
					lowPrice.setupAttribute(stk);
					if (!lowPrice.priceValue.equals(stk.low)) {
						findPrice(stk.low).setupAttribute(stk);
					}
				}
			} else {
				Price lowPrice = findHiOrLowPrice("low");
				if (lowPrice != null) {
					lowPrice.setupAttribute(stk);
				}
			}

		}

		return hasAppendNewPrice;
	}

	/**
	 * Growth is needed unless each side has more than 50 rows or already ends at its limit row; a
	 * price that binary search cannot find always needs growth. Example: with 120 rows, index 60
	 * needs none, while index 30 needs it when the first row is not at the up limit.
	 */
	private boolean needExtendPrice(Price price) {
		boolean needExtend = true;

		if (price == null) {
			return true;
		}

		Price first = mPriceList.get(0);
		Price last = mPriceList.get(mPriceList.size() - 1);

		int position = searchPricePosition(price.priceValue, 0, mPriceList.size() - 1);

		if (position != -1) {
			boolean isUpperLimit = position > 50;

			boolean isLowerLimit = (mPriceList.size() - position) > 50;


			needExtend = !((isUpperLimit || first.isLimitUp()) && (isLowerLimit || last.isLimitDown()));
		}

		return needExtend;
	}

	/**
	 * Adds the market-price row when the quote now has one, and removes it otherwise. After
	 * adding, a limit-up buy side unbinds the limit-up row found in the upper half, and a
	 * limit-down sell side unbinds the limit-down row found in the lower half, scanning from the
	 * bottom.
	 */
	private void onMarketPriceStateChange(STKItem stk) {

		if (hasStockMarketPrice) {

			mPriceList = insertMarketPrice(stk, mPriceList);

			List<Price> priceList = mPriceList;

			boolean isBuyPrice = MarketType.isMarketBuySellPrice(stk, "buy");
			boolean isSellPrice = MarketType.isMarketBuySellPrice(stk, "sell");

			if (isBuyPrice) {

				boolean isLimitUp = stk.upDnFlag.equals(UpDnFlag.LIMIT_UP.value());
				final int center = priceList.size() / 2;

				int index = 0;

				if (isLimitUp) {
					while (index < center) {
						Price limitPrice = priceList.get(index);
						if (limitPrice.isLimitUp()) {
							limitPrice.isBound = false;
							break;
						}
						index++;
					}
				}

			} else if (isSellPrice) {

				boolean isLimitDown = stk.upDnFlag.equals(UpDnFlag.LIMIT_DOWN.value());
				final int center = (priceList.size() - 1) / 2;
				final int height = priceList.size() - 1;


				int index = height;

				if (isLimitDown) {
					while (index >= center) {
						Price limitPrice = priceList.get(index);
						if (limitPrice.isLimitDown()) {
							limitPrice.isBound = false;
							break;
						}
						index--;
					}
				}

			}
		} else {
			// On removal, hidden rows are made visible again and the index of a visible
			// market-price row is noted. A market row at either end is removed and its new
			// neighbour at that end becomes the bound; otherwise the noted row is removed.
			synchronized (mPriceList) {
				int marketPriceIndex = -1;//remember market Price Index
				if (mPriceList != null && !mPriceList.isEmpty()) {
					for (int i = 0; i < mPriceList.size(); i++) {
						Price price = mPriceList.get(i);
						if (!price.isVisible()) {
							price.setVisible(true);
						} else if (price.isMarketPrice()) {
							marketPriceIndex = i;
						}
					}
				}

				if (mPriceList.get(0).isMarketPrice()) {
					mPriceList.remove(0);
					mPriceList.get(0).isBound = true;
				} else if (mPriceList.get(mPriceList.size() - 1).isMarketPrice()) {
					mPriceList.remove(mPriceList.size() - 1);
					mPriceList.get(mPriceList.size() - 1).isBound = true;
				} else if (marketPriceIndex != -1) {
					mPriceList.remove(marketPriceIndex);
				}

			}
		}

	}

	/**
	 * Anchors the market row at the deal, or at the second best-five level when the quote's buy or
	 * sell is the market price. On the descending ladder a buy market row goes just above the
	 * anchor and a sell one just below it. Nothing is inserted when the anchor has no row, and a
	 * null list is replaced by a new one.
	 */
	private LinkedList<Price> insertMarketPrice(STKItem stk, LinkedList<Price> mPriceList) {
		if (mPriceList == null) {
			mPriceList = new LinkedList<Price>();
		}

		Price marketPrice = Price.instance(MarketType.MarketPrice, stk, false);

		String dealPrice = stk.deal;

		if (stk.buy.equals(MarketType.MarketPrice)) {
			dealPrice = stk.buyPrice5[1];
		} else if (stk.sell.equals(MarketType.MarketPrice)) {
			dealPrice = stk.sellPrice5[1];
		}
		final int result = findPricePosition(dealPrice, mPriceList);

		if (result != -1) {
			if (stk.buy.equals(MarketType.MarketPrice)) {
				synchronized (mPriceList) {
					if (result == 0) {
						mPriceList.add(0, marketPrice);
					} else {
						mPriceList.add(result, marketPrice);
					}
				}
			} else if (stk.sell.equals(MarketType.MarketPrice)) {
				synchronized (mPriceList) {
					int lastIndex = mPriceList.size() - 1;
					if (result == lastIndex) {
						mPriceList.add(marketPrice);
					} else {
						mPriceList.add(result + 1, marketPrice);
					}
				}
			}
		}
		return mPriceList;
	}

    /**
     * Applies the reports of the current item to the price list.
     *
     * @param ars the reports
     * @return whether new prices were created
     */
    public synchronized boolean updatePriceContracts(List<ActiveReport> ars) {
        boolean chanageCenterPrice = false;
        STKItem tempSTKItem = mCurrentSTKItem;
        // Only reports whose id code equals this code for the current item are applied; all others
        // are skipped.
        String futuresIdCode = getFuturesIdCode(tempSTKItem);

        List<ActiveReport> removeReports = new ArrayList<>();

        for (ActiveReport report : ars) {

            if (!report.idCode.equals(futuresIdCode)) {
                continue;
            }
            Price price = null;
            try {
                // Non-push reports with a valid price use the row of that price. A missing numeric
                // row is created and flags the result, while a row-less market-price report is
                // queued for removal from activeReportGroup.
                if (!report.isActivePush()) {

                    if (checkReport(report)) {
                        price = findPrice(report.price);
                        if (price == null) {
                            if (Price.isMarketPrice(report.price)) {
                                removeReports.add(report);
                                continue;
                            } else {
                                price = createNewPrice(report.price);
                                chanageCenterPrice = true;
                            }
                        }

                    }
                } else if (!report.isNewOrder() || !Price.isMarketPrice(report.price) || hasStockMarketPrice) {

                    // Push reports reach here unless they are new market-price orders while the
                    // ladder has no market-price row; those keep a null row and are only logged by
                    // updatePriceInfo.
                    if (report.isCancel()) {
                        Logger.debug("動態退單|刪單");
                    }

                    // Pushes for market-price orders that have no ladder row update the matching
                    // entry in marketPriceList and are not applied to any row.
                    if (Price.isMarketPrice(report.price) && !hasStockMarketPrice) {
                        Logger.debug("[閃電市價單主回] >> " + report);
                        for (ActiveReport item : marketPriceList) {
                            if (item.bsMode.equals(report.bsMode) && item.bookNo.contains(report.bookNo)) {
                                Logger.debug("[閃電市價單主回更新] (閃電查詢) >> " + item);
                                updateSpeedQueryReportData(report, item);
                                break;
                            }
                        }
                        continue;
                    }

                    // Changes, deals and cancels go to the row holding their contract; a deal or
                    // cancel with no such row has arrived before its order and is cached.
                    if (!report.isNewOrder()) {
                        price = findPriceByActiveReport(report);
                        if (price == null && (report.isDeal() || report.isCancel())) {
                            Logger.debug("===> 先" + (report.isDeal() ? "成交" : "刪單") + "後委託 == " + report);
                            cachedReports.add(report);
                        }
                    } else {
                        // New orders try the row at the push price first, then a row already
                        // holding the contract, and finally a newly created row.
                        if (!TextUtils.isEmpty(report.getPushPrice())) {
                            price = findPrice(report.getPushPrice());
                        }

                        if (price == null) {
                            price = findPriceByActiveReport(report);
                        }

                        if (price == null) {
                            price = createNewPrice(report.getPushPrice());
                            chanageCenterPrice = price == null ? false : true;
                        }
                    }

                }

                // A new order that resolves cached early reports is applied inside
                // handlerCachedReport. The loop then moves on to the next report.
                if (!cachedReports.isEmpty() && report.isNewOrder()) {

                    final int count = handlerCachedReport(price, report);
                    if (count > 0) {
                        continue;
                    }
                }

                updatePriceInfo(price, report);
            } catch (Exception e) {
                // An error on one report is logged and the batch continues with the next report.
                e.printStackTrace();
                continue;
            }
        }

        if (!removeReports.isEmpty()) {
            for (ActiveReport report : removeReports) {
                activeReportGroup.remove(report);
            }
        }
        return chanageCenterPrice;
    }

    /**
     * Updates the row-less market-price entry that matches a push, but only while the summary data
     * holds a contract on that side.
     */
    private void updateSpeedQueryReportData(ActiveReport tempReport, ActiveReport reportData) {

        if (getOrderReportData().hasContract(tempReport.bsMode)) {

            ActiveReport pushReport = getCachedMarketPriceReport(tempReport);

            if (pushReport == null) return;

            boolean isBookNoModify = false;


            // An entry can carry several book numbers. A deal or cancel on some of them removes
            // those numbers and their delete parameters from the two comma lists, which must line
            // up index by index; for example, A1,A2,A3 with p1,p2,p3 and a report for A2 leave
            // A1,A3 and p1,p3. When the book numbers are equal, the whole entry is dropped.
            if (tempReport.isDeal() || tempReport.isCancel()) {
                if (!pushReport.bookNo.equals(tempReport.bookNo)) {

                    isBookNoModify = true;

                    String[] pushBookNo = pushReport.bookNo.split(",");
                    String[] pushDeleteParam = pushReport.deleteOrderParam.split(",");

                    String[] tempBookNo = tempReport.bookNo.split(",");

                    StringBuilder newBookNo = new StringBuilder();
                    StringBuilder newDeleteParam = new StringBuilder();

                    for (int i = 0; i < pushBookNo.length; i++) {

                        String pushBook = pushBookNo[i];
                        String pushDelete = pushDeleteParam[i];
                        boolean isEquals = false;

                        for (int j = 0; j < tempBookNo.length; j++) {
                            String temBook = tempBookNo[j];

                            if (pushBook.equals(temBook)) {
                                isEquals = true;
                                break;
                            }
                        }

                        // keep only the book numbers that are not in the report
                        if (!isEquals) {
                            newBookNo.append(pushBook);
                            newBookNo.append(",");
                            newDeleteParam.append(pushDelete);
                            newDeleteParam.append(",");
                        }


                    }

                    if (newBookNo.length() > 0 && newBookNo.charAt(newBookNo.length() - 1) == ',') {
                        newBookNo.deleteCharAt(newBookNo.length() - 1);
                        newDeleteParam.deleteCharAt(newDeleteParam.length() - 1);
                    }
                    pushReport.bookNo = newBookNo.toString();
                    pushReport.deleteOrderParam = newDeleteParam.toString();

                }

                if (!isBookNoModify) {
                    marketPriceList.remove(pushReport);
                }

            } else if (tempReport.isAlterPrice()) {
                // An alter-price push moves the entry's price and places a new-order copy on the
                // row of the new price, taking the deal volume from reportData.
                pushReport.setPushPrice(tempReport.getPushPrice());
                Price price = findPrice(tempReport.getPushPrice());
                if (price != null) {
                    ActiveReport report = tempReport.clone();
                    report.action = ActiveReport.ActionType.newOrder;

                    updateAlterPriceReport(tempReport, report, reportData);
                    price.addContract(report);
                    price.updateBidAndAskCount(tempReport.bsMode);
                } else {
                    Logger.debug("【市價單改價價格不存在】" + tempReport);
                }
            } else if (tempReport.isAlterVolume()) {
                // A volume change lowers the kept order volume by the cancelled amount, so 10 less
                // 3 gives 7.
                pushReport.setOrderVolume(pushReport.getOrderVolume() - tempReport.getCancelVolume());
            }
        }
    }

	/**
	 * Returns the first entry whose comma-joined book numbers contain the report's book number as
	 * a substring.
	 */
	private ActiveReport getCachedMarketPriceReport(ActiveReport tempReport) {
		if (marketPriceList.isEmpty()) {
			return null;
		}
		ActiveReport report = null;
		for (ActiveReport item : marketPriceList) {
			if (item.bookNo.contains(tempReport.bookNo)) {
				report = item;
				break;
			}
		}
		return report;
	}

	/**
	 * Applies a single report to the price list.
	 *
	 * @return whether new prices were created
	 */
	public boolean updatePriceContracts(ActiveReport ar, ActiveReport reportData) {
		// Runs reportData through the batch path as a one-element list.
		List<ActiveReport> list = new ArrayList<ActiveReport>();
		list.add(reportData);
		return updatePriceContracts(list);
	}
}
