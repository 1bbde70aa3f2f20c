/*
 * Keeps a simulated stock portfolio: open long and short positions and closed records live in the
 * SQLite table TB_STOCK_PROFIT, fee and tax rates in TB_CHARGE_INFO, and both appear in two
 * horizontally scrolling lists on a two-page ViewPager. queryDatabase loads the rows and prebuilds
 * the cell strings and colours that the adapters draw. querySTK fetches quotes, and each quote
 * goes through calculateUnRealizedProfit, which recomputes cost and profit and writes the row back
 * before the handler redraws. Add, close, adjust and delete flows return through onActivityResult,
 * setBackData or dialog listeners, save through updateDataBase and refresh the shared lists, the
 * selected index and the active sub-tab.
 */
package com.drateto.function;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.IDatabaseCallBack;
import com.drateto.function.object.TB_CHARGE_INFO;
import com.drateto.function.object.TB_STOCK_PROFIT;
import com.drateto.function.util.DatabaseHelper;
import com.drateto.function.util.DratetoLogger;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.InvestCalculatingRowData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.InvestCalculatingTextView;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.InvestStocksAdjDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;
import com.drateto.widget.utility.DialogUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lifecycle order matters here. onCreate sizes the row layouts, opens the database and builds the
 * column key arrays. onCreateView recreates the position lists and builds every view and dialog.
 * onResume then loads rows from the database and requests quotes. Most methods read state set up
 * by the earlier steps: mChargeInfo, the title arrays, mColumnWidth and the list fields.
 */
public class InvestCalculatingV3 extends BaseFragment {
    private final String TAG = "InvestCalculatingV3";
    private final boolean DEBUG = false;
    private View layout_2;
    private TextView tab_one_text;
    private TextView tab_two_text;
    private InvestCalculatingViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private View tabcontent1;
    private View tabcontent2;
    private TextView sub_tab_one_text;
    private TextView sub_tab_two_text;
    private FinanceListExpanableListView expandableListViewTabOne;
    private FinanceListExpanableListView expandableListViewTabTwo;
    /**
     * Horizontal scroll offset, in pixels, of the unrealized page. onSliding and onFling update
     * it. getGroupView scrolls each newly bound or recycled row to this value, so rows that appear
     * later line up with the header strip.
     */
    private int scrollXPosTabOne;
    private int scrollXPosTabTwo;
    private ItemAdapterTabOne adapterTabOne;
    private ItemAdapterTabTwo adapterTabTwo;
    private FinanceDataLayout titleRightTabOne;
    private FinanceDataLayout titleRightTabTwo;
    /**
     * There is one scroller per page. The header strip and every row data strip of that page
     * receive the same instance through setScroller, so a fling started on the header drives the
     * rows with it.
     */
    private ScrollerCompat scrollerCompatTabOne;
    private ScrollerCompat scrollerCompatTabTwo;
    /**
     * A single bottom dialog serves both pages. Each row click listener shows or hides its buttons
     * to fit the page before showing it, so button handlers must check recordSubTab or rely on
     * that visibility.
     */
    private Dialog mOptionMenuDialog;
    private Button mOptionMenuDialogButton;
    private TextView mOptionMenuDialogTitle;
    private Button mOptionMenuDialogButton1;
    private Button mOptionMenuDialogButton2;
    private Button mOptionMenuDialogButton3;
    private Button mOptionMenuDialogButton4;
    /**
     * Both lists are indexed directly by adapter group position and by mSelectedItemIndex.
     * queryDatabase replaces them with sorted lists, so any stored index is only valid until the
     * next reload.
     */
    private ArrayList<InvestProductDataObject> mRealizedDataObjects;
    private ArrayList<InvestProductDataObject> mUnrealizedDataObjects;
    /**
     * Per-row colour holders that run parallel to the position lists. queryDatabase rebuilds them
     * with the same length as the list, and getGroupView indexes them by group position.
     */
    private InvestCalculatingRowData[] productRowTabOne;
    private InvestCalculatingRowData[] productRowTabTwo;

    /**
     * Request codes handed to host.doFunctionEvent. The add screen answers with INVEST_NEW and the
     * close screen with INVEST_CLOSE, and onActivityResult dispatches on them.
     */
    private final int INVEST_NEW = 100;
    private final int INVEST_CLOSE = 200;
    /**
     * Fee rates read by initDataBase, either from the charge table or as a fresh object when the
     * table was empty. getTPHandleFee and the adjust dialog always read from here, so it must be
     * set before any profit is calculated.
     */
    private InvestProductChargeInfo mChargeInfo;
    /**
     * Width of one list column: a quarter of the screen width. Row layouts, header cells and
     * scroll limits are all multiples of it.
     */
    private int mColumnWidth;
    /**
     * Full column keys for each page. The unrealized keys start with "NAME" and the realized keys
     * with "CLOSE_DATE" and "NAME". Those leading columns are drawn as fixed text views, and the
     * remaining keys become scrollable cells.
     */
    private String[] tabContentOneTitles;
    private String[] tabContentTwoTitles;
    private String[] oneTitles;
    private String[] twoTitles;
    private String[] tabNames;
    private String[] tabIDs;
    /**
     * Number of data columns that do not fit on screen. Multiplied by mColumnWidth, it gives the
     * largest horizontal scroll offset allowed for that page.
     */
    private int scrollerMaxColumnTabOne = 0;
    private int scrollerMaxColumnTabTwo = 0;
    /**
     * Position of the row last tapped in whichever list recordSubTab selects. The close, adjust
     * and delete buttons, ChangeProduct and setBackData all act on the entry at this index.
     */
    private int mSelectedItemIndex;
    private boolean bShowNotic = false;/*控制公告是否已顯示*/

    /**
     * Display strings per row: column k-1 holds the value for tabContentOneTitles[k], because
     * column 0 (NAME) is drawn separately. The realized array is shifted by 2 in the same way.
     * Keys not handled in queryDatabase leave a null cell.
     */
    private String[][] contentValuesTabOne;
    private String[][] contentValuesTabTwo;

    private ArrayList<String> titles;
    /**
     * Page totals for the footer. calculateUnrealize and calculateRealize refill them on every
     * setBottomData, and setProfitLossTextView shows the pair that matches recordSubTab.
     */
    private double unrealizedTotal = 0, unrealizedTotalRate = 0;
    private double realizedTotal = 0, realizedTotalRate = 0;
    public final String TAG_EDIT_PRODUCT = "EditProduct";
    private DatabaseHelper dbHelper;

    /**
     * Result of initialDatabaseHelper. When it is false, queryDatabase skips the read, so both
     * lists end up empty.
     */
    private boolean bDBInitialization;
    private boolean isNeedReloadOnResume = false;
    /**
     * Quotes from the last successful querySTK call. calculateData reapplies them on each
     * updateView, so the open positions are recalculated against these prices even when no new
     * quote has arrived.
     */
    private ArrayList<STKItem> stkList = null;
    private int recordMainTab = 0;
    /**
     * recordSubTab selects the page: 0 is the open positions and 1 the closed records. It decides
     * which adapter is refreshed, which totals are shown, and which list the delete button and
     * mSelectedItemIndex refer to.
     */
    private int recordSubTab = 0;

    /**
     * Message codes for the handler. EXIT_FRAGMENT is sent in arg1 of a SHOW_SIMPLE_ALERT message,
     * not as its own what value.
     */
    private final int UPDATE_SCREEN = 0;
    private final int SHOW_SIMPLE_ALERT = 2;
    private final int EXIT_FRAGMENT = 3;

    /**
     * Created when the fragment object is constructed, so the handler runs its callback on that
     * thread's looper. The quote callback posts its results here instead of touching views
     * directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Reloading the database before updateView matters: the reload rebuilds the cell
            // arrays from the rows that calculateUnRealizedProfit just saved, and updateView then
            // recalculates the totals and re-attaches the adapter.
            if (msg.what == UPDATE_SCREEN) {
                queryDatabase();
                updateView();
                host.dismissProgressDialog();
            } else if (msg.what == SHOW_SIMPLE_ALERT) {
                host.dismissProgressDialog();
                // The alert text comes from msg.obj. A missing obj shows an empty message instead
                // of failing.
                String message = msg.obj != null ? msg.obj.toString() : "";
                if (msg.arg1 == EXIT_FRAGMENT) {/*顯示訊息後離開此頁*/
                    DialogUtility.showSimpleAlertDialog(activity, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Popping the back stack closes this screen once the user acknowledges
                            // the error.
                            getFragmentManager().popBackStack();
                        }
                    }).show();
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
            }
            // Returning false lets the Handler also run its own handleMessage. On a plain Handler
            // that method does nothing.
            return false;
        }
    });

    /**
     * Reads the result of the add screen. Any exception while reading, for example from a null
     * bundle, sets isUpdate to false and skips the add entirely, so nothing partial is stored.
     */
    private void AddProduct(Bundle config) {
        boolean isUpdate = true;
        int type = 1;
        STKItem curr_item = new STKItem();
        InvestProductChargeInfo mailCharge = new InvestProductChargeInfo();
        double deal = 0;
        int stocksNumber = 0;
        try {
            // Keys written by the add screen: "ToggleStatus" (1 long, 2 short), "CurrentSTKItem"
            // (the quote), "ChargeInfo", "Amount" (share count) and "Price" (entry price per
            // share).
            type = config.getInt("ToggleStatus");
            curr_item = config.getParcelable("CurrentSTKItem");
            mailCharge = (InvestProductChargeInfo) config.getSerializable("ChargeInfo");
            stocksNumber = config.getInt("Amount");
            deal = config.getDouble("Price");
        } catch (Exception e) {
            isUpdate = false;
            e.printStackTrace();
        }
        if (isUpdate)/*資料取得正確，進行更新UI等後續動作*/
            addNewUnrealizedItem(type, curr_item, mailCharge, stocksNumber, deal);

    }

    /**
     * Applies a close-position result. The closed record is inserted first, so a failed insert
     * returns before the open position is touched.
     */
    private void ChangeProduct(Bundle config) {
        InvestProductDataObject unRealizedItem = (InvestProductDataObject) config.getSerializable("UnrealizeProduct");
        InvestProductDataObject realizedItem = (InvestProductDataObject) config.getSerializable("CloseProduct");
        // The insert's own list handling in updateDataBase only appends entries whose calculate
        // type is "0", so the closed record is added to mRealizedDataObjects here.
        if (updateDataBase(realizedItem, true, mSelectedItemIndex) != -1) {/*商品移動至已實現*/
            mRealizedDataObjects.add(realizedItem);
        } else {/*商品移動至已實現失敗*/
            DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_SAVE", "")).show();
            return;
        }

        int id = mUnrealizedDataObjects.get(mSelectedItemIndex).getId();
        // The update below passes the shortened size as its index, which is always past the last
        // element, so updateDataBase skips its in-memory set. The add then puts the reduced
        // position back at its old slot. Example: 3 items with index 1 selected: after the removal
        // the size is 2, 2-1>=2 is false, and the item is added at 1.
        mUnrealizedDataObjects.remove(mSelectedItemIndex);
        if (updateDataBase(unRealizedItem, false, mUnrealizedDataObjects.size()) != -1)/*更新未实现商品成功*/
            mUnrealizedDataObjects.add(mSelectedItemIndex, unRealizedItem);
        else {/*更新未实现商品失败*/
            // On failure, the method returns without updateView, and the removed entry stays out
            // of the list until the next queryDatabase.
            DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_UPDATE", "")).show();
            return;
        }
        updateView();
    }

    /**
     * Builds a new open position from the entry price deal and the current quote curr_item.deal.
     * If a position with the same name and side already exists, it merges into it; otherwise it
     * inserts a new row.
     */
    private void addNewUnrealizedItem(int type, STKItem curr_item, InvestProductChargeInfo mailCharge,
                                      int stocksNumber, double deal) {
        if (mUnrealizedDataObjects == null)
            mUnrealizedDataObjects = new ArrayList<>();

        long stocks = stocksNumber;
        // The current quote is parsed from the item's deal string. A null or non-numeric deal
        // throws from Double.valueOf before anything is stored.
        double welfareCur = Double.valueOf(curr_item.deal);
        InvestProductDataObject product = new InvestProductDataObject();
        // Calculate type "0" marks an open position. containProduct searches by it, and
        // updateDataBase only appends type "0" items to the open list after an insert.
        product.setCalculateType("0");
        product.setProductId(curr_item.code);
        product.setProductName(curr_item.name);
        product.setCurrPrice(curr_item.deal);
        product.setType(String.valueOf(type));

        // These rates come from the charge info returned by the add screen, while every
        // getTPHandleFee call reads mChargeInfo.
        double charge = Double.valueOf(mailCharge.getCharge());
        double discount = Double.valueOf(mailCharge.getDiscount());
        double transactionTax = Double.valueOf(mailCharge.getTransactionTax());
        double ForeignInvestmentLoanLimitTax = Double.valueOf(mailCharge.getLoanTax());

        /* 総成本 */
        double later_TotalCost = 0;
        /* 損益 */
        double netProfit = 0;
        /* 淨市值 */
        double stockNetWorth = 0;
        /* 投入成本 */
        double costPrice;
        /* 損益率 */
        double netValue;

        // Long example with the rates seeded in initDataBase, 1000 shares bought at 50 and quoted
        // at 52. The fee is 1000*50*0.001425*10/10 = 71.25, so the total cost is about 50071. Net
        // profit is 52000*0.997 minus a sell fee of about 74 minus 50071, about 1699, which is a
        // rate of about 3.39%.
        if (type == 1) {/*多頭 */
            double TPHandlefee = getTPHandleFee(stocks, deal);
            later_TotalCost = ((deal * stocks) + TPHandlefee);
            // Net market value is the quote value less the fee rate and the transaction tax,
            // rounded to 0 decimals. Example: 52000*(1-0.001425-0.003) = 51769.9, about 51770.
            stockNetWorth = MathUtility.roundHalfValue((welfareCur * stocks) * (1 - charge * discount / 10 - transactionTax), 0);
            netProfit = (welfareCur * stocks) * (1 - transactionTax) - getTPHandleFee(stocks, welfareCur) - later_TotalCost;
        } else if (type == 2) {/*空頭 */
            double TPHandlefee = getTPHandleFee(stocks, deal);
            later_TotalCost = (deal * stocks) * (1 - transactionTax - ForeignInvestmentLoanLimitTax) - TPHandlefee;
            stockNetWorth = MathUtility.roundHalfValue((1 - charge * discount / 10) * (welfareCur * stocks), 0);
            netProfit = MathUtility.roundHalfValue(later_TotalCost - (welfareCur * stocks) - getTPHandleFee(stocks, welfareCur));
        }
        /*投入成本 = 總成本 / 投入股數*/
        costPrice = later_TotalCost / stocks;
        /*設置損益率*/
        netValue = netProfit / later_TotalCost * 100;
        boolean isInsert = true;/*是否為新增商品*/
        // containProduct returns the index of the first open position with the same name and side,
        // or -1. That index also becomes the updateDataBase index, so the merged object replaces
        // the old one in place.
        int containProductIndex = containProduct(product);
        if (containProductIndex > -1) {/*清單中已經有該商品 計算合併後的總成本、投入股數、損益、損益率等*/

            // Merge example: an existing 1000 long shares at price 50 with cost price about
            // 50.071, plus 500 new shares at 56. The stock count becomes 1500 and the average
            // price (28000+50000)/1500 = 52.
            long stocksFromDB = Long.valueOf(mUnrealizedDataObjects.get(containProductIndex).getStockAmount());
            double costPriceFromDB = Double.valueOf(mUnrealizedDataObjects.get(containProductIndex).getCostPrice());
            double priceFromDB = mUnrealizedDataObjects.get(containProductIndex).getPrice();
            double totalPrice = (deal * stocks) + (priceFromDB * stocksFromDB);

            stocks = stocksFromDB + stocks;
            deal = totalPrice / stocks;

            // The new purchase's total cost (28000 + about 40 fee = 28040) is added to the old
            // cost price times the old share count (about 50071), giving about 78111 and a cost
            // price of about 52.07.
            later_TotalCost = later_TotalCost + (costPriceFromDB * stocksFromDB);

            costPrice = later_TotalCost / stocks;

            // The stored profit of the old position, computed at its last quote, is added to the
            // new lot's profit. The rate is then taken over the merged total cost.
            netProfit += Double.valueOf(mUnrealizedDataObjects.get(containProductIndex).getProfitAndLoss());
            netValue = netProfit / later_TotalCost * 100;
            // Long positions also deduct the transaction tax, as in the long branch above.
            stockNetWorth = MathUtility.roundHalfValue((stocks * welfareCur) * (1 - charge * discount / 10 - (type == 1 ? transactionTax : 0)), 0);
            // Reusing the stored _id makes updateDataBase update the existing row instead of
            // inserting a second one.
            product.setId(mUnrealizedDataObjects.get(containProductIndex).getId());

            isInsert = false;
        }
        // Every numeric value is stored as a string, because all TB_STOCK_PROFIT columns are
        // declared as text. The net value string comes from MathUtility.numberFormaterForDouble.
        product.setStockAmount(String.valueOf(stocks));
        product.setCostPrice(String.valueOf(costPrice));
        product.setProfitAndLoss(String.valueOf(netProfit));
        product.setProfitAndLossRate(String.valueOf(netValue));
        product.setTotalCost(String.valueOf(later_TotalCost));
        product.setStocksNetValue(MathUtility.numberFormaterForDouble(stockNetWorth, null));
        // price keeps the (average) entry price per share. calculateUnRealizedProfit later treats
        // it as the entry price and recomputes everything against fresh quotes.
        product.setPrice(deal);
        /*將資料存入DB*/
        updateDataBase(product, isInsert, containProductIndex);
    }

    // 計算已實現的總損益及計算已實現的總損益百分比
    private void calculateRealize(ArrayList<InvestProductDataObject> list) {
        // An empty or null list sets both realized totals to 0.
        if (list == null || list.size() == 0) {
            realizedTotal = 0;
            realizedTotalRate = 0;
        } else {
            // The realized rate is based on stock amount times cost price for each record.
            // Example: profits of 1000 and -200 over cost bases of 50000 and 30000 give
            // 800/80000*100 = 1.00%.
            realizedTotal = 0;
            double total_sTotalCost = 0;
            for (int i = 0; i < list.size(); i++) {
                realizedTotal += Double.parseDouble(list.get(i).getProfitAndLoss());
                total_sTotalCost += (Double.parseDouble(list.get(i).getStockAmount()) * Double.parseDouble(list.get(i).getCostPrice()));
            }
            // Any exception from the rounding sets the rate to 0 instead of leaving the previous
            // value.
            try {
                realizedTotalRate = MathUtility.round(realizedTotal / total_sTotalCost * 100, 2);
            } catch (Exception e) {
                e.printStackTrace();
                realizedTotalRate = 0;
            }
        }
    }

    /**
     * Revalues one open position against one quote. stkList here is a single quote, despite its
     * name. It uses the same long and short formulas as addNewUnrealizedItem, with the stored
     * price as the entry and the quote as the exit. The result is written to the database and
     * replaced in the list, then returned.
     */
    private InvestProductDataObject calculateUnRealizedProfit(STKItem stkList, InvestProductChargeInfo mailCharge, InvestProductDataObject product, int index) {
        long stocks = Long.parseLong(product.getStockAmount());
        int type = Integer.parseInt(product.getType());
        // A quote with no deal value counts as 0. That 0 is stored as the current price, and the
        // close and adjust buttons refuse to act on it.
        double deal = stkList.deal == null ? 0 : Double.parseDouble(stkList.deal);
        // The entry price is the stored price. Rows with price 0, such as rows upgraded from
        // database version 1 where the new column defaults to 0, fall back to the current quote.
        double welfareCur = product.getPrice() == 0 ? deal : product.getPrice();
        double charge = Double.valueOf(mailCharge.getCharge());
        double discount = Double.valueOf(mailCharge.getDiscount());
        double transactionTax = Double.valueOf(mailCharge.getTransactionTax());
        double ForeignInvestmentLoanLimitTax = Double.valueOf(mailCharge.getLoanTax());

        /* 総成本 */
        double later_TotalCost = 0;
        /* 損益 */
        double netProfit = 0;
        /* 淨市值 */
        double stockNetWorth = 0;
        /* 投入成本 */
        double costPrice;
        /* 損益率 */
        double netValue;

        // Long: the cost is the entry value plus the entry fee, and the profit is the quote value
        // after tax less the exit fee and the cost. With entry 50, quote 52 and 1000 shares, the
        // profit is about 1699 on a cost of about 50071.
        if (type == 1) {/*多單*/
            double TPHandlefee = getTPHandleFee(stocks, welfareCur);
            later_TotalCost = ((welfareCur * stocks) + TPHandlefee);
            stockNetWorth = MathUtility.roundHalfValue((1 - charge * discount / 10 - transactionTax) * (deal * stocks), 0);
            netProfit = (deal * stocks) * (1 - transactionTax) - getTPHandleFee(stocks, deal) - later_TotalCost;
        } else if (type == 2) {/*空單*/
            double TPHandlefee = getTPHandleFee(stocks, welfareCur);
            later_TotalCost = (welfareCur * stocks) * (1 - transactionTax - ForeignInvestmentLoanLimitTax) - TPHandlefee;
            stockNetWorth = MathUtility.roundHalfValue((deal * stocks) * (1 - charge * discount / 10), 0);
            netProfit = later_TotalCost - (deal * stocks) - getTPHandleFee(stocks, deal);
        }
        /*成本損益率換算*/
        netValue = netProfit / later_TotalCost * 100;
        // Zero shares or a zero total cost yield an infinite or NaN double here, not an exception,
        // because the division is done in double.
        costPrice = later_TotalCost / stocks;

        product.setStockAmount(String.valueOf(stocks));
        product.setCurrPrice(String.valueOf(deal));
        product.setTotalCost(String.valueOf(later_TotalCost));
        product.setCostPrice(String.valueOf(costPrice));
        product.setProfitAndLoss(String.valueOf(netProfit));
        product.setProfitAndLossRate(String.valueOf(netValue));
        product.setStocksNetValue(MathUtility.numberFormaterForDouble(stockNetWorth, null));
        product.setPrice(welfareCur);
        // The index passed is the product's list position. The in-memory set only happens when
        // that index is within range.
        updateDataBase(product, false, index);
        return product;
    }

    // 計算未實現的總損益值及未實現的總損益百分比
    private void calculateUnrealize(ArrayList<InvestProductDataObject> list) {
        // Open-position totals use the stored total cost of each row as the base, unlike
        // calculateRealize, which uses amount times cost price. Example: profits of 1699 and -300
        // over costs of 50071 and 29000 give 1399/79071*100, about 1.77%.
        if (list == null || list.size() == 0) {
            unrealizedTotal = 0;
            unrealizedTotalRate = 0;
        } else {
            unrealizedTotal = 0;
            double total_sTotalCost = 0;
            for (int i = 0; i < list.size(); i++) {
                unrealizedTotal += Double.parseDouble(list.get(i).getProfitAndLoss());
                total_sTotalCost += Double.parseDouble(list.get(i).getTotalCost());
            }
            try {
                unrealizedTotalRate = MathUtility.round(unrealizedTotal / total_sTotalCost * 100, 2);
            } catch (Exception e) {
                // On an exception the rate is only logged and keeps its value from the previous
                // call.
                DratetoLogger.log(TAG, e.getMessage());
            }
        }
    }

    /**
     * Highlights the selected sub-tab (Z06 text, pressed background) and dims the other one (A04
     * text), based on recordSubTab rather than the index argument. It then saves the tab state.
     */
    private void changeTab(int index) {
        if (recordSubTab == 0) {
            sub_tab_one_text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            sub_tab_two_text.setTextColor(SkinUtility.getColor(SkinKey.A04));
            sub_tab_one_text.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            sub_tab_two_text.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            sub_tab_one_text.setTextColor(SkinUtility.getColor(SkinKey.A04));
            sub_tab_two_text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            sub_tab_one_text.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            sub_tab_two_text.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }
        SharePreferenceManager shareManager = new SharePreferenceManager(activity);
        shareManager.loadPreference();
        shareManager.putInt("FINANCE_TOOL_TAB_INDEX", recordMainTab);
        // The saved value has the form "main=sub", such as "0=1". onCreate reads it back by
        // splitting on "=".
        shareManager.putString("FINANCE_TOOL_INVEST_TAB_RECORD_V3", recordMainTab + "=" + recordSubTab);
    }
    // 依據category在未實現或已實現清單中尋找相同名稱與類型的商品, 找不到回傳-1

    private int containProduct(InvestProductDataObject newProduct) {
        /* containIndex = -1 -> no exist */
        int containIndex = -1;
        // The calculate type must parse as an integer. Category 0 searches the open list and
        // category 1 the closed list, and any other value returns -1. Matching uses name and side,
        // not product id, so a long and a short position on the same stock stay separate entries.
        int category = Integer.valueOf(newProduct.getCalculateType());
        String newProduct_name = newProduct.getProductName();
        String newProduct_type = newProduct.getType();

        switch (category) {
            case 0: {/*未實現*/
                if (mUnrealizedDataObjects == null || mUnrealizedDataObjects.size() <= 0)
                    break;

                for (int i = 0; i < mUnrealizedDataObjects.size(); i++) {
                    String oldProduct_name = mUnrealizedDataObjects.get(i).getProductName();
                    String oldProduct_type = mUnrealizedDataObjects.get(i).getType();
                    if (oldProduct_name.equals(newProduct_name) && oldProduct_type.equals(newProduct_type)) {
                        containIndex = i;
                        break;
                    }
                }
                break;
            }
            case 1: {/*已實現*/
                if (mRealizedDataObjects == null || mRealizedDataObjects.size() <= 0)
                    break;

                for (int i = 0; i < mRealizedDataObjects.size(); i++) {
                    String oldProduct_name = mRealizedDataObjects.get(i).getProductName();
                    String oldProduct_type = mRealizedDataObjects.get(i).getType();
                    if (oldProduct_name.equals(newProduct_name) && oldProduct_type.equals(newProduct_type)) {
                        containIndex = i;
                        break;
                    }
                }
                break;
            }
        }
        return containIndex;
    }

    /**
     * Computes the brokerage fee for a trade of amount shares at price deal, always using
     * mChargeInfo's rate and discount.
     */
    private Double getTPHandleFee(long amount, double deal) {
        Double charge = Double.valueOf(mChargeInfo.getCharge());
        Double discount = Double.valueOf(mChargeInfo.getDiscount());
        Double netHandlingFees;

        // The discount is divided by 10, so 10.0 means the full rate and 6 means 60% of it.
        // Example: 1000 shares at 50 give 71.25, which is rounded. 100 shares at 10 give 1.425,
        // which is below the minimum, so 20.0 is returned.
        netHandlingFees = amount * deal * charge * discount / 10;
        /*netHandlingFees小於20則回傳20元 否則回傳四捨五入後的數字*/
        return netHandlingFees < 20 ? 20.0 : (double) MathUtility.roundHalfValue(netHandlingFees);
    }

    /**
     * Creates the helper only once, but reads the charge table on every call. onCreate and
     * onCreateView both call it, so mChargeInfo is reloaded each time the view is rebuilt.
     */
    private void initDataBase() {
        if (dbHelper == null) {
            // The upgrade callback only acts when the old version is 1.
            dbHelper = new DatabaseHelper(activity, new IDatabaseCallBack() {
                @Override
                public void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
                    String upgradeSql = null;
                    // Adds the price column with default 0. Upgraded rows therefore read a price
                    // of 0, and calculateUnRealizedProfit then uses the current quote as their
                    // entry price.
                    if (oldVersion == 1) {
                        upgradeSql = "alter table TB_STOCK_PROFIT add column price text not null default 0;";
                        if (upgradeSql != null)
                            db.execSQL(upgradeSql);
                    }
                }
            });

            /*SQLite 初始化*/
            bDBInitialization = dbHelper.initialDatabaseHelper("drateto.financedb",
                    new String[]{"TB_STOCK_PROFIT", "TB_CHARGE_INFO"},
                    new String[]{
                            "CREATE TABLE IF NOT EXISTS " + "TB_STOCK_PROFIT" + " (_id integer primary key autoincrement,"
                                    + "calculate_type" + " text not null,"
                                    + "product_name" + " text not null,"
                                    + "product_id" + " text not null,"
                                    + "product_type" + " text not null,"
                                    + "stock_amount" + " text not null,"
                                    + "current_price" + " text,"
                                    + "cost_price" + " text,"
                                    + "profit" + " text not null,"
                                    + "profit_rate" + " text not null,"
                                    + "close_date" + " text,"
                                    + "close_price" + " text,"
                                    + "total_cost_price" + " text,"
                                    + "stocks_net_value" + " text,"
                                    + "price" + " text,"
                                    + "closed_total_cost" + " text default 0,"
                                    + "closed_netProfit" + " text default 0"
                                    + ");",
                            "CREATE TABLE IF NOT EXISTS " + "TB_CHARGE_INFO" + " (charge TEXT DEFAULT 0.001425,"
                                    + "charge_discount TEXT DEFAULT 10.0,"
                                    + "charge_trade_rate TEXT DEFAULT 0.003,"
                                    + "charge_loan_rate TEXT DEFAULT 0.0008"
                                    + ");"
                            }
            );

            // A failed initialization is only logged. bDBInitialization stays false, so
            // queryDatabase will not read, but the charge query below still goes through dbHelper.
            if (!bDBInitialization) {
                DratetoLogger.log("MITAKEAPI", "[InvestCalculating] Database initialization failed");
            }
        }

        // Reads every charge row. The first row read by TB_CHARGE_INFO.getChargeInfoObject becomes
        // mChargeInfo.
        Cursor cs = dbHelper.query("TB_CHARGE_INFO",
                null, null, null, null, null);

        // With no cursor or no rows, a row is seeded with the same values as the column defaults.
        // An insert id of -1 means failure and shows an alert.
        if (cs == null || cs.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("charge", "0.001425");
            values.put("charge_discount", "10.0");
            values.put("charge_trade_rate", "0.003");
            values.put("charge_loan_rate", "0.0008");
            long id = dbHelper.insert("TB_CHARGE_INFO", null, values);
            if (id == -1)
                DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_CHARGE_ALERT_MSG", "")).show();
            // After seeding, mChargeInfo is a newly constructed InvestProductChargeInfo, not the
            // row just inserted.
            mChargeInfo = new InvestProductChargeInfo();
        } else
            mChargeInfo = TB_CHARGE_INFO.getChargeInfoObject(cs);
        if (cs != null)
            cs.close();
    }

    /**
     * Reloads both lists from TB_STOCK_PROFIT and rebuilds the cell arrays and colours. It
     * dereferences both list fields, so they must be non-null, as onCreate and onCreateView
     * ensure. It ends by refreshing the footer totals.
     */
    private void queryDatabase() {
        Cursor cs = null;

        // When initialization failed, no cursor is read, yet the lists are still cleared, so both
        // pages show empty.
        if (!bDBInitialization) {
            DratetoLogger.log("MITAKEAPI", "[InvestCalculating] Database initialize failed.");
        } else {
            cs = dbHelper.query("TB_STOCK_PROFIT",
                    null, null,
                    null, "calculate_type", "product_id");
        }

        // Clearing first means an empty result leaves both lists empty. A non-empty result
        // replaces both fields with new lists, which the adapters pick up because they read the
        // fields on every call.
        if (mRealizedDataObjects.size() > 0)
            mRealizedDataObjects.clear();
        if (mUnrealizedDataObjects.size() > 0)
            mUnrealizedDataObjects.clear();

        // If the cursor is missing or has no rows, the cell arrays keep their previous contents.
        // The adapters still use the now empty lists for their counts.
        if (cs != null && cs.getCount() > 0) {
            // Both lists come from the same cursor, split by the TB_STOCK_PROFIT helpers. Each is
            // sorted by InvestProductDataObject's natural ordering when it has more than one
            // entry.
            mUnrealizedDataObjects = TB_STOCK_PROFIT.getUnrealizedProfitData(cs);
            /*排序*/
            if (mUnrealizedDataObjects.size() > 1)
                Collections.sort(mUnrealizedDataObjects);
            // The arrays are sized to the list, because getGroupView indexes them with the same
            // group position as the list.
            productRowTabOne = new InvestCalculatingRowData[mUnrealizedDataObjects.size()];
            contentValuesTabOne = new String[mUnrealizedDataObjects.size()][tabContentOneTitles.length - 1];
            for (int i = 0; i < mUnrealizedDataObjects.size(); i++) {
                productRowTabOne[i] = new InvestCalculatingRowData();
                // The loop starts at 1 to skip NAME, so key k fills cell k-1.
                for (int k = 1; k < tabContentOneTitles.length; k++) {
                    // Side "1" is shown as the long label in red and side "2" as the short label
                    // in green. Any other value leaves the cell null and the type colour unset.
                    if (tabContentOneTitles[k].equals("TYPE")) {
                        if (mUnrealizedDataObjects.get(i).getType().
                                equals(String.valueOf(1))) {
                            productRowTabOne[i].typeColor = 0xffff0000;
                            contentValuesTabOne[i][k - 1] = properties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (mUnrealizedDataObjects.get(i).getType().
                                equals(String.valueOf(2))) {
                            productRowTabOne[i].typeColor = 0xff00ff00;
                            contentValuesTabOne[i][k - 1] = properties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    } else if (tabContentOneTitles[k].equals("COUNT")) {
                        productRowTabOne[i].countColor = 0xffffffff;
                        contentValuesTabOne[i][k - 1] = mUnrealizedDataObjects.get(i).getStockAmount();
                    } else if (tabContentOneTitles[k].equals("DEAL_PRICE")) {
                        productRowTabOne[i].dealColor = 0xffffffff;
                        contentValuesTabOne[i][k - 1] = mUnrealizedDataObjects.get(i).getCurrPrice();
                    } else if (tabContentOneTitles[k].equals("DEAL_AVG")) {
                        productRowTabOne[i].dealAvgColor = 0xffffffff;
                        contentValuesTabOne[i][k - 1] = String.valueOf(MathUtility.round(
                                mUnrealizedDataObjects.get(i).getPrice(), 2));
                    } else if (tabContentOneTitles[k].equals("COST")) {
                        productRowTabOne[i].costColor = 0xffffffff;
                        contentValuesTabOne[i][k - 1] = MathUtility.round(
                                mUnrealizedDataObjects.get(i).getCostPrice(), 2);
                    } else if (tabContentOneTitles[k].equals("PROFIT")) {
                        // Profit is rounded to a whole number, and a leading "+" is added only
                        // when positive. Example: 1699.4 shows "+1699" in red, while 0 and
                        // negative values show without a sign in green.
                        String tempProfit = "";
                        int temp = (int) MathUtility.roundHalfValue(Double.valueOf(
                                mUnrealizedDataObjects.get(i).getProfitAndLoss()));
                        if (temp > 0) {
                            productRowTabOne[i].profitColor = 0xffff0000;
                            // 獲利時加上+號
                            tempProfit = "+";
                        } else
                            productRowTabOne[i].profitColor = 0xff00ff00;
                        contentValuesTabOne[i][k - 1] = tempProfit + temp;
                    } else if (tabContentOneTitles[k].equals("PROFIT_RATE")) {
                        // Rate example: 3.39312 is rounded to 3.39 and shown as "+3.39%". A rate
                        // of 0.0 shows "0.0%" in green.
                        String tempRate = "";
                        double temp = MathUtility.round(Double.valueOf(
                                mUnrealizedDataObjects.get(i).getProfitAndLossRate()), 2);
                        if (temp > 0) {
                            productRowTabOne[i].profitRateColor = 0xffff0000;
                            // 獲利時加上+號
                            tempRate = "+";
                        } else
                            productRowTabOne[i].profitRateColor = 0xff00ff00;
                        contentValuesTabOne[i][k - 1] = tempRate + String.valueOf(temp) + "%";
                    }
                }
            }

            // Closed records get the same treatment, except that the loop starts at 2, because
            // CLOSE_DATE and NAME are drawn as separate text views.
            mRealizedDataObjects = TB_STOCK_PROFIT.getRealizedProfitData(cs);
            if (mRealizedDataObjects.size() > 1)
                Collections.sort(mRealizedDataObjects);
            productRowTabTwo = new InvestCalculatingRowData[mRealizedDataObjects.size()];
            // Two fewer columns than keys, matching the k-2 offset used below.
            contentValuesTabTwo = new String[mRealizedDataObjects.size()][tabContentTwoTitles.length - 2];
            for (int i = 0; i < mRealizedDataObjects.size(); i++) {
                productRowTabTwo[i] = new InvestCalculatingRowData();
                for (int k = 2; k < tabContentTwoTitles.length; k++) {
                    if (tabContentTwoTitles[k].equals("ORI_TYPE")) {
                        if (mRealizedDataObjects.get(i).getType().equals("1")) {
                            productRowTabTwo[i].typeColor = Color.RED;
                            contentValuesTabTwo[i][k - 2] = properties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (mRealizedDataObjects.get(i).getType().equals("2")) {
                            productRowTabTwo[i].typeColor = Color.GREEN;
                            contentValuesTabTwo[i][k - 2] = properties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    } else if (tabContentTwoTitles[k].equals("COUNT")) {
                        productRowTabTwo[i].countColor = Color.WHITE;
                        contentValuesTabTwo[i][k - 2] = mRealizedDataObjects.get(i).getStockAmount();
                    } else if (tabContentTwoTitles[k].equals("BUY_PRICE")) {
                        // Both the buy and sell price cells take the side colour: red for long,
                        // green for short.
                        if (mRealizedDataObjects.get(i).getType().equals("1")) {
                            productRowTabTwo[i].buyColor = Color.RED;
                        } else if (mRealizedDataObjects.get(i).getType().equals("2")) {
                            productRowTabTwo[i].buyColor = Color.GREEN;
                        }
                        // The buy price cell shows the stored cost price and the sell price cell
                        // the close price, each rounded to 2 decimals.
                        contentValuesTabTwo[i][k - 2] = MathUtility.round(
                                mRealizedDataObjects.get(i).getCostPrice(), 2);
                    } else if (tabContentTwoTitles[k].equals("SELL_PRICE")) {
                        if (mRealizedDataObjects.get(i).getType().equals("1")) {
                            productRowTabTwo[i].sellColor = Color.RED;
                        } else if (mRealizedDataObjects.get(i).getType().equals("2")) {
                            productRowTabTwo[i].sellColor = Color.GREEN;
                        }
                        contentValuesTabTwo[i][k - 2] = MathUtility.round(
                                mRealizedDataObjects.get(i).getClosePrice(), 2);
                    } else if (tabContentTwoTitles[k].equals("PROFIT")) {
                        String tempProfit = "";
                        // Closed profit uses Math.round, which rounds halves upward: -12.5 becomes
                        // -12. The open list uses MathUtility.roundHalfValue instead.
                        int temp = (int) Math.round(Double.valueOf(
                                mRealizedDataObjects.get(i).getProfitAndLoss()));
                        if (temp > 0) {
                            productRowTabTwo[i].profitColor = 0xffff0000;
                            tempProfit = "+";
                        } else
                            productRowTabTwo[i].profitColor = 0xff00ff00;
                        contentValuesTabTwo[i][k - 2] = tempProfit + temp;
                    } else if (tabContentTwoTitles[k].equals("PROFIT_RATE")) {
                        String tempRate = "";
                        double temp = MathUtility.round(Double.valueOf(
                                mRealizedDataObjects.get(i).getProfitAndLossRate()), 2);
                        if (temp > 0) {
                            productRowTabTwo[i].profitRateColor = 0xffff0000;
                            tempRate = "+";
                        } else
                            productRowTabTwo[i].profitRateColor = 0xff00ff00;
                        contentValuesTabTwo[i][k - 2] = tempRate + String.valueOf(temp) + "%";
                    }
                }
            }

        } else
            Log.e("MITAKEAPI", "[InvestCalculating] No result datas.");

        if (cs != null)
            cs.close();
        // The footer totals are recalculated even when the read was skipped or empty.
        setBottomData(recordSubTab);
    }

    /**
     * Requests quotes for every open position and revalues each matching position in the callback.
     * The progress dialog is shown here and dismissed on every exit path.
     */
    private void querySTK() {
        host.showProgressDialog();
        // The ids are joined with a trailing comma, so two positions give "id1,id2,".
        StringBuffer codes = new StringBuffer();/*join array by ","*/
        for (InvestProductDataObject object : mUnrealizedDataObjects) {
            codes.append(object.getProductId());
            codes.append(",");
        }

        // send returns an error code immediately. A negative code means the request never went
        // out, which is handled after the call.
        int errCode = PublishTelegram.getInstance().send("S",
                FunctionTelegram.getInstance().getSTK(codes.toString(), "01234abc"), new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        // The quote counts only when both the gateway and peter codes are 0. The
                        // content is copied before parsing.
                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            try {
                                STKItemArray streams = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                                stkList = streams.list;
                                // An empty or null quote list only dismisses the progress dialog.
                                // No redraw is requested, and stkList still holds that empty
                                // result.
                                if (stkList != null && stkList.size() > 0) {
                                    // Each quote is applied to every open position with the same
                                    // product id. calculateUnRealizedProfit saves and replaces
                                    // each matching entry at index j.
                                    for (int i = 0; i < stkList.size(); i++) {
                                        for (int j = 0; j < mUnrealizedDataObjects.size(); j++) {
                                            InvestProductDataObject product = mUnrealizedDataObjects.get(j);
                                            if (product.getProductId().equals(stkList.get(i).code))
                                                calculateUnRealizedProfit(stkList.get(i), mChargeInfo, product, j);
                                        }
                                    }

                                    /* tellHandler to update UI */
                                    handler.sendEmptyMessage(UPDATE_SCREEN);
                                } else
                                    host.dismissProgressDialog();

                            } catch (Exception exception) {
                                // A parse failure shows an alert but keeps the screen open. No
                                // arg1 is set, so the handler just dismisses the alert on OK.
                                exception.printStackTrace();
                                Message msgDialog = Message.obtain();
                                msgDialog.what = SHOW_SIMPLE_ALERT;
                                msgDialog.obj = properties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG1", "");
                                handler.sendMessage(msgDialog);
                            }
                        } else {
                            // A gateway or peter error shows an alert and then leaves the screen
                            // through the EXIT_FRAGMENT path.
                            Message msgDialog = Message.obtain();
                            msgDialog.what = SHOW_SIMPLE_ALERT;
                            msgDialog.arg1 = EXIT_FRAGMENT;
                            msgDialog.obj = properties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG2", "");
                            handler.sendMessage(msgDialog);
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        // On timeout, a toast is shown and the spinner removed. The positions keep
                        // their last saved values.
                        ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
                });

        // Covers the synchronous failure case, where no callback will ever come.
        if (errCode < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(errCode));
            host.dismissProgressDialog();
        }
    }

    /**
     * Convenience overload that uses the active sub-tab.
     */
    private void setBottomData() {
        setBottomData(recordSubTab);
    }

    /**
     * Fills the footer labels of the page that recordSubTab selects; the tab argument is not read.
     * The labels come from page-specific view ids inside tabcontent1 or tabcontent2, so those
     * pages must already be inflated.
     */
    private void setProfitLossTextView(int tab) {
        DratetoTextView titleProfit, titleProfitRate, contentProfit, contentProfitRate;
        if (recordSubTab == 0) {/*未實現*/
            titleProfit = (DratetoTextView) tabcontent1.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss);
            titleProfitRate = (DratetoTextView) tabcontent1.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            contentProfit = (DratetoTextView) tabcontent1.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
            contentProfitRate = (DratetoTextView) tabcontent1.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate);
        } else {/*已實現*/
            titleProfit = (DratetoTextView) tabcontent2.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss);
            titleProfitRate = (DratetoTextView) tabcontent2.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            contentProfit = (DratetoTextView) tabcontent2.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
            contentProfitRate = (DratetoTextView) tabcontent2.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate);
        }
        titleProfit.setTextSize(UICalculator.getRatioWidth(activity, 18));
        titleProfit.setCustomText(properties.getProperty("INVESTCALCULATING_PROFITLOSS", ""), Gravity.LEFT);
        titleProfitRate.setTextSize(UICalculator.getRatioWidth(activity, 18));
        titleProfitRate.setCustomText(properties.getProperty("INVESTCALCULATING_PROFITLOSS_RATE", ""), Gravity.LEFT);

        /*依據當前的 index 更新對應的已實現/未實現的總損益 及 總損益率*/
        double profitAndLoss = 0, profitLossRate = 0;
        // The totals are chosen here to match the page, using the values that setBottomData just
        // computed.
        if (recordSubTab == 0) {/*未實現*/
            profitAndLoss = unrealizedTotal;
            profitLossRate = unrealizedTotalRate;
        } else if (recordSubTab == 1) {/*已實現*/
            profitAndLoss = realizedTotal;
            profitLossRate = realizedTotalRate;
        }

        // The colour follows the total rounded to whole units: 0.4 rounds to 0 and shows white,
        // -0.6 shows green, and 1699 shows red.
        contentProfit.setTextColor(setTextViewColor(MathUtility.round(profitAndLoss, 0)));/*設定總損益的顏色*/
        contentProfit.setTextSize(UICalculator.getRatioWidth(activity, 18));
        contentProfit.setText(MathUtility.double_String(profitAndLoss));

        contentProfitRate.setTextColor(setTextViewColor(profitLossRate));/*設定總損益的%數顏色*/
        contentProfitRate.setTextSize(UICalculator.getRatioWidth(activity, 18));
        // The rate is shown as the raw double plus "%", for example "3.39%", with no "+" sign,
        // unlike the list cells.
        contentProfitRate.setText(Double.toString(profitLossRate) + "%");

        titleProfit.invalidate();
        titleProfitRate.invalidate();
        contentProfit.invalidate();
        contentProfitRate.invalidate();
    }

    /*新增或更新商品資料到DB 成功時同步更新本地清單*/
    private long updateDataBase(InvestProductDataObject product, boolean isInsert, int index) {
        // Writes all sixteen data columns on both insert and update, so every field of the product
        // must already hold its final value.
        ContentValues values = new ContentValues();
        values.put("calculate_type", product.getCalculateType());
        values.put("product_name", product.getProductName());
        values.put("product_id", product.getProductId());
        values.put("product_type", product.getType());
        values.put("stock_amount", product.getStockAmount());
        values.put("current_price", product.getCurrPrice());
        values.put("cost_price", product.getCostPrice());
        values.put("profit", product.getProfitAndLoss());
        values.put("profit_rate", product.getProfitAndLossRate());
        values.put("close_date", product.getClosePositionDate());
        values.put("close_price", product.getClosePrice());
        values.put("total_cost_price", product.getTotalCost());
        values.put("stocks_net_value", product.getStocksNetValue());
        values.put("price", String.valueOf(product.getPrice()));
        values.put("closed_total_cost", String.valueOf(product.getClosedTotalCost()));
        values.put("closed_netProfit", String.valueOf(product.getClosedNetProfit()));
        // -1 marks failure. A result greater than 0 is treated as success for updating the
        // in-memory list, while callers compare against -1.
        long ret = -1;
        try {
            if (isInsert) {
                ret = dbHelper.insert("TB_STOCK_PROFIT", null, values);
                // On insert, a new unrealized item is added to the unrealized list. Closed records
                // are added to the realized list by the caller.
                if (ret > 0) {/*更新本地清單 反之則沒進行更新*/
                    // Only open positions, calculate type "0", are appended after an insert.
                    // Closed records are added by the caller.
                    if ("0".equals(product.getCalculateType()))
                        mUnrealizedDataObjects.add(product);
                }
            } else {
                // The update matches on _id, so the product must carry the id of an existing row,
                // as in merges or revaluations.
                String where = "_id" + "=" + product.getId();
                ret = dbHelper.update("TB_STOCK_PROFIT", values, where, null);
                // The in-memory set only runs for an index inside the list. ChangeProduct relies
                // on this by passing the list size to skip it.
                if (ret > 0 && mUnrealizedDataObjects.size() - 1 >= index)
                    mUnrealizedDataObjects.set(index, product);
            }
        } catch (SQLException sqle) {
            // Only SQLException is caught here. Other exceptions from dbHelper reach the caller.
            sqle.printStackTrace();
            Log.e("MITAKEAPI", "[InvestCalculating] SQLException : " + sqle.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * Recalculates open positions from the cached quotes (which also saves them), re-attaches only
     * the visible page's adapter, then refreshes the footer. The cell strings are not rebuilt
     * here; they come from the last queryDatabase.
     */
    private void updateView() {
        calculateData();
        if (recordSubTab == 0) {
            expandableListViewTabOne.setAdapter(adapterTabOne);
            adapterTabOne.notifyDataSetChanged();
        } else if (recordSubTab == 1) {
            expandableListViewTabTwo.setAdapter(adapterTabTwo);
            adapterTabTwo.notifyDataSetChanged();
        }
        setBottomData(recordSubTab);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        switch (requestCode) {
            case INVEST_NEW: {
                Bundle config = data.getExtras();
                AddProduct(config);
                break;
            }
            case INVEST_CLOSE: {
                Bundle config = data.getExtras();
                ChangeProduct(config);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FinanceRowLayout and FinanceDataLayout sizes are computed from the screen size before
        // any row or header is built.
        float width = UICalculator.getWidth(activity);
        float height = UICalculator.getHeight(activity);
        FinanceRowLayout.calcSize(activity, width, height);
        FinanceDataLayout.calcSize(activity, width, height);

        /*首次建立時 savedInstanceState 為 null*/
        if (savedInstanceState == null) {
            /*儲存已實現/未實現資料object*/
            mRealizedDataObjects = new ArrayList<InvestProductDataObject>();
            mUnrealizedDataObjects = new ArrayList<InvestProductDataObject>();
        }
        /*建構db 並將db游標指到 charge tb 並存入mChargeInfo*/
        initDataBase();
        /*公告已顯示過時 只進行資料更新 不再進行公告通知*/
        if (!bShowNotic) {
            // On a new fragment instance bShowNotic starts false, so the start notice is always
            // shown once. Confirming it also dismisses the progress dialog.
            DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_START_MSG", ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    host.dismissProgressDialog();
                }
            }).show();
            // Later calls on the same instance skip the notice and reload from the database
            // instead.
            bShowNotic = true;
        } else {
            /*更新資料*/
            queryDatabase();
        }

        oneTitles = CommonUtility.getInvestUnrealizeColumnName(activity);/*取得未實現欄位名字*/
        // Prepends "NAME" to the open-position keys. Six keys from CommonUtility give seven
        // entries, and entry 0 is drawn as the fixed name column.
        tabContentOneTitles = new String[oneTitles.length + 1];
        /*未實現欄位名字*/
        for (int i = 0; i < oneTitles.length + 1; i++) {
            if (i == 0)
                tabContentOneTitles[i] = "NAME";
            else
                tabContentOneTitles[i] = oneTitles[i - 1];
        }

        twoTitles = CommonUtility.getInvestRealizeColumnName(activity);/*取得已實現欄位名字*/
        // Prepends "CLOSE_DATE" and "NAME" to the closed-record keys, which is why the realized
        // cells use a k-2 offset.
        tabContentTwoTitles = new String[twoTitles.length + 2];

        /*已實現欄位名字*/
        for (int i = 0; i < twoTitles.length + 2; i++) {
            if (i == 0)
                tabContentTwoTitles[i] = "CLOSE_DATE";
            else if (i == 1)
                tabContentTwoTitles[i] = "NAME";
            else
                tabContentTwoTitles[i] = twoTitles[i - 2];
        }

        // Four columns fit across the screen: name plus three data columns on the open page, and
        // date, name and two data columns on the closed page.
        mColumnWidth = (int) (UICalculator.getWidth(activity) / 4);
        // Both pages show four columns, so the hidden count is the key count minus 4. Seven keys
        // leave three hidden columns and a maximum scroll of 3*mColumnWidth.
        scrollerMaxColumnTabOne = tabContentOneTitles.length - 4;
        scrollerMaxColumnTabTwo = tabContentTwoTitles.length - 4;

        /*讀取子Tab名字 */
        tabNames = getPropertyArray("MENU_I22_Name");
        // Tab names and ids come from parallel property arrays. onCreateView reads indexes 0 and 1
        // of both, so each needs at least two entries.
        tabIDs = getPropertyArray("MENU_I22_Code");
        recordMainTab = 0;
        SharePreferenceManager shareManager = new SharePreferenceManager(activity);
        shareManager.loadPreference();
        /*string = 0=0*/
        String string = shareManager.getString("FINANCE_TOOL_INVEST_TAB_RECORD_V3", "0=0");
        // The sub-tab index is the part after "=" in the saved "main=sub" string, which defaults
        // to "0=0".
        recordSubTab = Integer.parseInt(string.split("=")[1]);
        recordSubTab = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDataBase is called again here, so the charge rates are re-read whenever the view is
        // rebuilt.
        needsNetworkListener = true;
        isNeedReloadOnResume = true;
        initDataBase();
        View actionBar = inflater.inflate(R.layout.actionbar_normal, container, false);
        View actionBar2 = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
        /*use ActionBar*/
        ((Button) actionBar2.findViewById(R.id.left)).setBackgroundResource(R.drawable.btn_menu);
        ((Button) actionBar2.findViewById(R.id.left)).setText("選單");
        actionBar2.findViewById(R.id.left).setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
        ((MarginLayoutParams) ((Button) actionBar2.findViewById(R.id.left)).getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        ((MarginLayoutParams) ((Button) actionBar2.findViewById(R.id.left)).getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
        ((MarginLayoutParams) ((Button) actionBar2.findViewById(R.id.left)).getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);

        // The lists are replaced on every view creation. queryDatabase in onResume fills them
        // again.
        mRealizedDataObjects = new ArrayList<InvestProductDataObject>();
        mUnrealizedDataObjects = new ArrayList<InvestProductDataObject>();
        ((Button) actionBar2.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.switchLeftMenu();
            }
        });
        ((TextView) actionBar2.findViewById(R.id.text)).setText(properties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
        ((TextView) actionBar2.findViewById(R.id.text)).setTextColor(Color.WHITE);

        Button actionbarbutton = ((Button) actionBar2.findViewById(R.id.right));
        actionbarbutton.setVisibility(View.VISIBLE);
        actionbarbutton.setText(properties.getProperty("INVESTCALCULATING_TITLE_ADD", ""));
        actionbarbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button refuses at exactly 20 open positions. Otherwise it opens the add
                // event, whose result returns under INVEST_NEW.
                if (mUnrealizedDataObjects.size() == 20) {/*判斷清單是否已滿20筆 若是則顯示AlertDialog*/
                    DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_TITLE_ADD_ALERT", "")).show();
                } else {/*未滿則新增商品*/
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "InvestAddProduct");
                    host.doFunctionEvent(config, INVEST_NEW, InvestCalculatingV3.this);
                }
            }
        });
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBar2);

        layout_2 = inflater.inflate(R.layout.fragment_invest_calculatiing_v3, null);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        layout_2.findViewById(R.id.tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
        RelativeLayout tab_one = (RelativeLayout) layout_2.findViewById(R.id.tab_one);
        tab_one.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
        // Each main tab is tagged "index=id", built from tabIDs.
        tab_one.setTag("0=" + tabIDs[0]);
        tab_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first main tab leaves this screen and opens the function named
                // "ExcludeDRCalculatorV3".
                recordMainTab = 0;
                getFragmentManager().popBackStack();
                openFunction("ExcludeDRCalculatorV3", new Bundle());
            }
        });
        tab_one_text = (TextView) layout_2.findViewById(R.id.tab_one_text);
        UICalculator.setAutoText(tab_one_text, tabNames[0], (int) (UICalculator.getWidth(activity) / 2), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A04));
        RelativeLayout tab_two = (RelativeLayout) layout_2.findViewById(R.id.tab_two);
        tab_two.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
        tab_two.setTag("1=" + tabIDs[1]);
        tab_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second main tab is this screen, so tapping it only records the index.
                recordMainTab = 1;
            }
        });
        tab_two_text = (TextView) layout_2.findViewById(R.id.tab_two_text);
        UICalculator.setAutoText(tab_two_text, tabNames[1], (int) (UICalculator.getWidth(activity) / 2), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A04));
        // The second main tab is drawn as active, with A16 text and an A16 underline half the
        // screen wide.
        tab_one_text.setTextColor(SkinUtility.getColor(SkinKey.A04));
        tab_two_text.setTextColor(SkinUtility.getColor(SkinKey.A16));
        layout_2.findViewById(R.id.tab_two_underline).setBackgroundColor(SkinUtility.getColor(SkinKey.A16));
        layout_2.findViewById(R.id.tab_two_underline).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 3);
        layout_2.findViewById(R.id.tab_two_underline).getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 2);
        layout_2.findViewById(R.id.sub_tab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
        layout_2.findViewById(R.id.sub_tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        titles = new ArrayList<String>();
        // Sub-tab titles come from a property array. Entries 0 and 1 are read directly, and the
        // pager gets one page per title: index 0 builds the open page and every other index builds
        // the closed page.
        String tabs[] = getPropertyArray("INVEST_CALCULATING_TABS");
        for (int i = 0; i < tabs.length; i++) {
            titles.add(tabs[i]);
        }
        sub_tab_one_text = (TextView) layout_2.findViewById(R.id.sub_tab_one_text);
        UICalculator.setAutoText(sub_tab_one_text, tabs[0], (int) (UICalculator.getWidth(activity) / 2 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, 12), SkinUtility.getColor(SkinKey.Z06));
        sub_tab_one_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the index is set first, so the totals, the tab styling and the
                // page switch all read the new value.
                recordSubTab = 0;
                setBottomData(recordSubTab);
                changeTab(recordSubTab);
                viewPager.setCurrentItem(recordSubTab);
            }
        });
        sub_tab_two_text = (TextView) layout_2.findViewById(R.id.sub_tab_two_text);
        UICalculator.setAutoText(sub_tab_two_text, tabs[1], (int) (UICalculator.getWidth(activity) / 2 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, 12), SkinUtility.getColor(SkinKey.Z06));
        sub_tab_two_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordSubTab = 1;
                setBottomData(recordSubTab);
                changeTab(recordSubTab);
                viewPager.setCurrentItem(recordSubTab);
            }
        });
        // Styles the sub-tabs for the restored recordSubTab before the pager exists.
        changeTab(recordSubTab);
        viewPager = (InvestCalculatingViewPager) layout_2.findViewById(R.id.viewpager);
        ArrayList<View> view = new ArrayList<View>();
        for (int i = 0; i < titles.size(); i++) {
            if (i == 0) {
                tabcontent1 = inflater.inflate(R.layout.tab_invest_calculating_v2_tab_contnet1, null);

                /*「未實現」header 圖層*/
                FinanceRowLayout headerLayouts = (FinanceRowLayout) tabcontent1.findViewById(R.id.main_title);
                headerLayouts.setIsTitle(true);
                headerLayouts.setHeight();

                /* initial field */
                scrollerCompatTabOne = ScrollerCompat.create(activity);

                /*「未實現」欄位標題圖層*/
                titleRightTabOne = (FinanceDataLayout) tabcontent1.findViewById(R.id.title_column_data);
                titleRightTabOne.setScroller(scrollerCompatTabOne);

                // A page rebuilt after scrolling starts at the remembered offset. Otherwise it
                // starts at the scroller's current position.
                if (scrollXPosTabOne != 0)
                    titleRightTabOne.scrollTo(scrollXPosTabOne, 0);
                else
                    titleRightTabOne.scrollTo(scrollerCompatTabOne.getCurrX(), 0);

                // The header strip is three columns wide on screen. The extra columns are reached
                // by scrolling the strip.
                titleRightTabOne.getLayoutParams().width = 3 * mColumnWidth;

                titleRightTabOne.setIsTitle(true);
                titleRightTabOne.setHeight();

                /*「未實現」 listview*/
                expandableListViewTabOne = (FinanceListExpanableListView) tabcontent1.findViewById(R.id.expanablelistview);
                expandableListViewTabOne.setGroupIndicator(null);
                expandableListViewTabOne.setCacheColorHint(0);
                expandableListViewTabOne.setOnGroupExpandListener(null);
                adapterTabOne = new ItemAdapterTabOne();
                expandableListViewTabOne.setAdapter(adapterTabOne);
                expandableListViewTabOne.setOnListener(activity,
                        new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
                            @Override
                            public void onFling(int startX, int startY,
                                                int velocityX, int velocityY, int minX, int maxX,
                                                int minY, int maxY, int overX,
                                                int overY) {/*處理捲動*/
                                // The fling starts from the header's own scroll position, not
                                // startX, with the right bound replaced by the hidden columns
                                // times the column width. The final position is stored so rows
                                // bound later match.
                                scrollerCompatTabOne.fling(
                                        titleRightTabOne.getScrollX(), startY, velocityX, velocityY,
                                        minX,
                                        (scrollerMaxColumnTabOne)
                                                * mColumnWidth, minY,
                                        maxY, overX, overY);
                                titleRightTabOne.invalidate();
                                // Redraws the header and each visible row's data strip so they
                                // follow the shared scroller.
                                for (int i = 0; i < expandableListViewTabOne.getChildCount(); i++) {
                                    if (((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data) != null)
                                        ((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data).invalidate();
                                }
                                scrollXPosTabOne = scrollerCompatTabOne.getFinalX();
                            }

                            @Override
                            public void onCloseHeader() {
                            }

                            @Override
                            public void onSliding(int distanceX) {
                                // Dragging left past the start snaps the header and all visible
                                // rows to 0.
                                if (titleRightTabOne.getScrollX() <= 0 && distanceX < 0) {
                                    for (int i = 0; i < expandableListViewTabOne.getChildCount(); i++) {
                                        if (((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data) != null)
                                            ((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data).scrollTo(0, 0);
                                    }
                                    titleRightTabOne.scrollTo(0, 0);
                                    scrollXPosTabOne = 0;
                                } else if (titleRightTabOne.getScrollX() > (scrollerMaxColumnTabOne) * mColumnWidth && distanceX > 0) {
                                    for (int i = 0; i < expandableListViewTabOne.getChildCount(); i++) {
                                        if (((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data) != null)
                                            ((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data).scrollTo((scrollerMaxColumnTabOne) * mColumnWidth, 0);
                                    }
                                    titleRightTabOne.scrollTo((scrollerMaxColumnTabOne) * mColumnWidth, 0);
                                    scrollXPosTabOne = (scrollerMaxColumnTabOne) * mColumnWidth;
                                } else {
                                    for (int i = 0; i < expandableListViewTabOne.getChildCount(); i++) {
                                        if (((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data) != null)
                                            ((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data).scrollBy(distanceX, 0);
                                    }
                                    titleRightTabOne.scrollBy(distanceX, 0);
                                    scrollXPosTabOne = scrollXPosTabOne + distanceX;
                                }
                            }

                            @Override
                            public void onPulling(int distance, String message) {
                            }

                            @Override
                            public void onCloseLeftMenu() {
                            }

                            @Override
                            public void onOpenLeftMenu() {
                            }

                            @Override
                            public void onRefreshing(int distance, String message) {
                            }

                            @Override
                            public void onTouchDown(float rawX, float rawY) {/*停止捲動並重繪*/
                                // A touch stops any running fling, so the next drag starts from
                                // where the strips are.
                                scrollerCompatTabOne.abortAnimation();
                                titleRightTabOne.invalidate();
                                for (int i = 0; i < expandableListViewTabOne.getChildCount(); i++) {
                                    if (((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data) != null)
                                        ((RelativeLayout) expandableListViewTabOne.getChildAt(i)).findViewById(R.id.right_data).invalidate();
                                }
                            }

                            @Override
                            public void onTouchUp(float rawX, float rawY) {
                            }
                        });

                /*「未實現」名稱關鍵字*/
                TextView tv_1 = (TextView) tabcontent1.findViewById(R.id.title_column_name);
                // The fixed name header cell is one column wide, with the list title height.
                LayoutParams params = (LayoutParams) tv_1.getLayoutParams();
                params.width = mColumnWidth;
                params.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height));
                tv_1.setLayoutParams(params);
                UICalculator.setAutoText(tv_1,
                        properties.getProperty(tabContentOneTitles[0], ""),
                        mColumnWidth,
                        UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)),
                        Color.WHITE);


                // One header cell per data key, each one column wide. Together they form the strip
                // that scrolls with the rows.
                for (int k = 1; k < tabContentOneTitles.length; k++) {//start 1 ignore "name"
                    TextView text = new TextView(activity);
                    text.setTextColor(Color.WHITE);
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

                    text.setText(properties.getProperty(tabContentOneTitles[k], ""));

                    text.setCompoundDrawables(null, null, null, null);
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    titleRightTabOne.addView(text, new LayoutParams(
                            mColumnWidth, (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height))));
                }
                // Fills the footer labels while the pages are built.
                setBottomData(i);
                view.add(tabcontent1);
            } else {
                // The closed page mirrors the open page, with its own scroller, offset and limits.
                tabcontent2 = inflater.inflate(R.layout.tab_invest_calculating_v2_tab_contnet2, null);

                /*「已實現」header 圖層*/
                FinanceRowLayout headerLayouts = (FinanceRowLayout) tabcontent2.findViewById(R.id.main_title);
                headerLayouts.setIsTitle(true);
                headerLayouts.setHeight();

                /* initial field */
                scrollerCompatTabTwo = ScrollerCompat.create(activity);

                /*「已實現」欄位標題圖層*/
                titleRightTabTwo = (FinanceDataLayout) tabcontent2.findViewById(R.id.title_column_data);
                titleRightTabTwo.setIsTitle(true);
                titleRightTabTwo.setScroller(scrollerCompatTabTwo);
                titleRightTabTwo.setHeight();
                if (scrollXPosTabTwo != 0)/*如果已滑動*/
                    titleRightTabTwo.scrollTo(scrollXPosTabTwo, 0);
                else/*如果未滑動*/
                    titleRightTabTwo.scrollTo(scrollerCompatTabTwo.getCurrX(), 0);

                // The closed page's header strip is two columns wide, because date and name take
                // the first two.
                titleRightTabTwo.getLayoutParams().width = mColumnWidth * 2;

                /*「已實現」listview*/
                expandableListViewTabTwo = (FinanceListExpanableListView) tabcontent2.findViewById(R.id.expanablelistview);
                expandableListViewTabTwo.setGroupIndicator(null);
                expandableListViewTabTwo.setCacheColorHint(0);
                expandableListViewTabTwo.setOnGroupExpandListener(null);
                adapterTabTwo = new ItemAdapterTabTwo();
                expandableListViewTabTwo.setAdapter(adapterTabTwo);
                expandableListViewTabTwo.setOnListener(activity,
                        new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
                            @Override
                            public void onFling(int startX, int startY,
                                                int velocityX, int velocityY, int minX, int maxX,
                                                int minY, int maxY, int overX,
                                                int overY) {/*處理捲動*/
                                // Same fling handling as the open page, bounded by
                                // scrollerMaxColumnTabTwo.
                                scrollerCompatTabTwo.fling(
                                        titleRightTabTwo.getScrollX(), startY, velocityX, velocityY,
                                        minX,
                                        (scrollerMaxColumnTabTwo)
                                                * mColumnWidth, minY,
                                        maxY, overX, overY);
                                titleRightTabTwo.invalidate();
                                for (int i = 0; i < expandableListViewTabTwo.getChildCount(); i++) {
                                    if (((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data) != null)
                                        ((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data).invalidate();
                                }
                                scrollXPosTabTwo = scrollerCompatTabTwo.getFinalX();
                            }

                            @Override
                            public void onCloseHeader() {
                            }

                            @Override
                            public void onSliding(int distanceX) {
                                // Same clamping as the open page: snap to 0 on the left and to the
                                // maximum on the right, otherwise move everything together.
                                if (titleRightTabTwo.getScrollX() <= 0 && distanceX < 0) {
                                    for (int i = 0; i < expandableListViewTabTwo.getChildCount(); i++) {
                                        if (((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data) != null)
                                            ((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data).scrollTo(0, 0);
                                    }
                                    titleRightTabTwo.scrollTo(0, 0);
                                    scrollXPosTabTwo = 0;
                                } else if (titleRightTabTwo.getScrollX() > (scrollerMaxColumnTabTwo) * mColumnWidth && distanceX > 0) {
                                    for (int i = 0; i < expandableListViewTabTwo.getChildCount(); i++) {
                                        if (((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data) != null)
                                            ((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data).scrollTo((scrollerMaxColumnTabTwo) * mColumnWidth, 0);
                                    }
                                    titleRightTabTwo.scrollTo((scrollerMaxColumnTabTwo) * mColumnWidth, 0);
                                    scrollXPosTabTwo = (scrollerMaxColumnTabTwo) * mColumnWidth;
                                } else {
                                    for (int i = 0; i < expandableListViewTabTwo.getChildCount(); i++) {
                                        if (((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data) != null)
                                            ((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data).scrollBy(distanceX, 0);
                                    }
                                    titleRightTabTwo.scrollBy(distanceX, 0);
                                    scrollXPosTabTwo = scrollXPosTabTwo + distanceX;
                                }
                            }

                            @Override
                            public void onPulling(int distance, String message) {
                            }

                            @Override
                            public void onCloseLeftMenu() {
                            }

                            @Override
                            public void onOpenLeftMenu() {
                            }

                            @Override
                            public void onRefreshing(int distance, String message) {
                            }

                            @Override
                            public void onTouchDown(float rawX, float rawY) {/*停止捲動並重繪*/
                                scrollerCompatTabTwo.abortAnimation();
                                titleRightTabTwo.invalidate();
                                for (int i = 0; i < expandableListViewTabTwo.getChildCount(); i++) {
                                    if (((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data) != null)
                                        ((RelativeLayout) expandableListViewTabTwo.getChildAt(i)).findViewById(R.id.right_data).invalidate();
                                }
                            }

                            @Override
                            public void onTouchUp(float rawX, float rawY) {
                            }
                        });

                /*「已實現」日期關鍵字*/
                TextView tv_1 = (TextView) tabcontent2.findViewById(R.id.title_column_name1);
                // Fixed date header cell, taken from key CLOSE_DATE.
                LayoutParams params = (LayoutParams) tv_1.getLayoutParams();
                params.width = mColumnWidth;
                params.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height));
                tv_1.setLayoutParams(params);
                UICalculator.setAutoText(tv_1,
                        properties.getProperty(tabContentTwoTitles[0], ""),
                        mColumnWidth,
                        UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)),
                        Color.WHITE);

                /*「已實現」名稱關鍵字*/
                TextView tv_2 = (TextView) tabcontent2.findViewById(R.id.title_column_name2);
                // Fixed name header cell, taken from key NAME.
                LayoutParams params2 = (LayoutParams) tv_2.getLayoutParams();
                params2.width = mColumnWidth;
                params2.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height));
                tv_2.setLayoutParams(params2);
                UICalculator.setAutoText(tv_2, properties.getProperty(tabContentTwoTitles[1], ""),
                        mColumnWidth,
                        UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)),
                        Color.WHITE);

                // Header cells for the scrollable closed-record columns, starting after date and
                // name.
                for (int k = 2; k < tabContentTwoTitles.length; k++) { //start 2 to ignore name and date
                    TextView text = new TextView(activity);
                    text.setTextColor(Color.WHITE);
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

                    text.setText(properties.getProperty(tabContentTwoTitles[k], ""));

                    text.setCompoundDrawables(null, null, null, null);
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    titleRightTabTwo.addView(text, new LayoutParams(
                            mColumnWidth, (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height))));
                }
                setBottomData(i);
                view.add(tabcontent2);
            }
        }
        // The pager owns the two prebuilt pages, and the page shown first follows recordSubTab.
        pagerAdapter = new ViewPagerAdapter(view, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(recordSubTab);
        /*底部對話框*/
        View view1 = inflater.inflate(R.layout.dialog_custom_bottom, null);
        // Bottom action dialog shared by both lists. Each row click fills its title and chooses
        // which buttons are visible before showing it.
        mOptionMenuDialog = new Dialog(this.activity);
        mOptionMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mOptionMenuDialog.setContentView(view1);
        mOptionMenuDialog.setCancelable(true);
        /*設置對話框內容*/
        mOptionMenuDialogTitle = (TextView) mOptionMenuDialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_titleTextView);
        mOptionMenuDialogButton = (Button) mOptionMenuDialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button);
        mOptionMenuDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOptionMenuDialog.dismiss();
            }
        });
        /*平倉*/
        mOptionMenuDialogButton1 = (Button) mOptionMenuDialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control1);
        mOptionMenuDialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionMenuDialog.dismiss();
                // A current price of 0, which calculateUnRealizedProfit stores when a quote had no
                // deal value, blocks closing.
                if (Double.parseDouble(mUnrealizedDataObjects.get(mSelectedItemIndex).getCurrPrice()) == 0) {
                    DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG1", "")).show();
                } else if (mRealizedDataObjects.size() == 50) {
                    DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG2", "")).show();
                } else {
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "InvestClosePosition");
                    Bundle config2 = new Bundle();
                    // The selected open position is passed to the close screen under
                    // TAG_EDIT_PRODUCT, nested in "Config". The result returns under INVEST_CLOSE.
                    config2.putSerializable(TAG_EDIT_PRODUCT, (Serializable) mUnrealizedDataObjects.get(mSelectedItemIndex));
                    config.putBundle("Config", config2);
                    host.doFunctionEvent(config, INVEST_CLOSE, InvestCalculatingV3.this);
                }
            }
        });
        /*加碼/減碼*/
        mOptionMenuDialogButton2 = (Button) mOptionMenuDialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control2);
        mOptionMenuDialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*判斷是在未實現還是已實現進行顯示對應的dialog*/
                if (recordSubTab == 0) {
                    mOptionMenuDialog.dismiss();
                    // Adjusting is only offered on the open page, and like closing it is blocked
                    // while the current price is 0.
                    if (Double.parseDouble(mUnrealizedDataObjects.get(mSelectedItemIndex).getCurrPrice()) == 0) {
                        DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG1", "")).show();
                    } else {/*顯示修改Dialog*/
                        // This is the list entry itself, so the edits below change the in-memory
                        // position directly before it is saved.
                        final InvestProductDataObject selectedDataObject = mUnrealizedDataObjects.get(mSelectedItemIndex);
                        final InvestStocksAdjDialog adjDialog = new InvestStocksAdjDialog(activity);
                        adjDialog.initialDialogView(activity, selectedDataObject);
                        adjDialog.setOnConfirmClickListener(new InvestStocksAdjDialog.OnConfirmClickListener() {
                            @Override
                            public void onConfirm(String stockNumbers, String costPrice) {
                                double totalCost = 0.0;/*總成本*/
                                double netProfit = 0.0;/*損益 */
                                double stockNetWorth = 0.0;/*淨市值 */
                                int productType = Integer.valueOf(selectedDataObject.getType());
                                long stockCount = Long.valueOf(stockNumbers);
                                double TotalInvestment_Cost = Double.valueOf(costPrice);/*修正成本*/
                                double currDealPrice = Double.valueOf(selectedDataObject.getCurrPrice());/*當前成交價*/

                                // Fee and tax rates come from mChargeInfo, the same source
                                // getTPHandleFee uses.
                                double charge = Double.valueOf(mChargeInfo.getCharge());/*手續費*/
                                double discount = Double.valueOf(mChargeInfo.getDiscount());/*手續費折扣率*/
                                double transactionTax = Double.valueOf(mChargeInfo.getTransactionTax());/*交易稅*/
                                double ForeignInvestmentLoanLimitTax = Double.valueOf(mChargeInfo.getLoanTax());/*借券費用*/
                                /*依據long/short 分別進行實現損益及模擬淨市值計算*/

                                if (productType == 1) {/*多單*/
                                    // Long: the cost is shares times the adjusted cost plus the
                                    // entry fee. With 1000 shares at 50 and a quote of 52, the
                                    // cost is about 50071 and the profit about 1699, as in the add
                                    // path.
                                    totalCost = MathUtility.mul(stockCount, TotalInvestment_Cost) +
                                            getTPHandleFee(stockCount, TotalInvestment_Cost);
                                    stockNetWorth = MathUtility.roundHalfValue(stockCount * currDealPrice *
                                            (1 - ((charge * discount) / 10) - transactionTax), 0);
                                    // For a long position, the sell fee here is taken at the quote.
                                    netProfit = (stockCount * currDealPrice) * (1 - transactionTax) -
                                            getTPHandleFee(stockCount, currDealPrice) - totalCost;
                                } else if (productType == 2) {/*空單*/
                                    // Short: the cost is the proceeds after both taxes, less the
                                    // entry fee. Both fees in this branch are taken at the
                                    // adjusted cost price.
                                    totalCost = MathUtility.mul(stockCount, TotalInvestment_Cost) *
                                            (1 - transactionTax - ForeignInvestmentLoanLimitTax) -
                                            getTPHandleFee(stockCount, TotalInvestment_Cost);
                                    stockNetWorth = MathUtility.roundHalfValue(stockCount * currDealPrice *
                                            (1 - ((charge * discount) / 10)), 0);
                                    netProfit = totalCost - (stockCount * currDealPrice) -
                                            getTPHandleFee(stockCount, TotalInvestment_Cost);
                                }

                                // A share count or total cost of 0 gives an infinite or NaN double
                                // here, because all of this is double arithmetic.
                                double netValue = netProfit / totalCost * 100;/*成本損益率換算*/
                                double unitCost = totalCost / stockCount;/*每股成本*/

                                // The derived values are stored as strings. The stock amount is
                                // written again below from the text as typed, which replaces this
                                // normalized value.
                                selectedDataObject.setStockAmount(String.valueOf(stockCount));/*修改後的股票數*/
                                selectedDataObject.setCostPrice(String.valueOf(unitCost));
                                selectedDataObject.setProfitAndLoss(String.valueOf(netProfit));
                                selectedDataObject.setProfitAndLossRate(String.valueOf(netValue));
                                selectedDataObject.setTotalCost(String.valueOf(totalCost));
                                selectedDataObject.setStocksNetValue(MathUtility.numberFormaterForDouble(stockNetWorth, null));

                                selectedDataObject.setStockAmount(stockNumbers);/*更新後的投入股數*/
                                // The adjusted cost per share becomes the stored entry price, so
                                // later quote refreshes revalue the position from it.
                                selectedDataObject.setPrice(TotalInvestment_Cost);/*更新後的投入成本*/
                                selectedDataObject.setCurrPrice(String.valueOf(currDealPrice));/*更新後的成交價*/
                                // Saves, reloads the rows and cell arrays, requests fresh quotes
                                // asynchronously and redraws right away with the cached quotes.
                                updateDataBase(selectedDataObject, false, mSelectedItemIndex);
                                queryDatabase();
                                querySTK();
                                updateView();
                                adjDialog.dismiss();
                            }
                        });
                        adjDialog.show();
                    }
                } else {/*已實現*/
                    mOptionMenuDialog.dismiss();
                    DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG2", "")).show();
                }
            }
        });
        /*刪除*/
        mOptionMenuDialogButton3 = (Button) mOptionMenuDialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control3);
        // Deletes the selected row of the active page after confirmation.
        mOptionMenuDialogButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOptionMenuDialog.dismiss();
                Dialog dialog = DialogUtility.showTwoButtonAlertDialog(activity,
                        properties.getProperty("INVESTCALCULATING_BUTTON3_ALERT_TITLE", ""),
                        properties.getProperty("DIALOG_OK", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                /*先進行DB操作 */
                                String where = "_id" + " = " +
                                        (recordSubTab == 0 ? mUnrealizedDataObjects.get(mSelectedItemIndex).getId() :
                                                (recordSubTab == 1 ? mRealizedDataObjects.get(mSelectedItemIndex).getId() : -1));
                                String message;
                                // The row is deleted by the _id of the selected entry in the list
                                // that recordSubTab selects. Any result other than -1 counts as
                                // success.
                                if (dbHelper.delete("TB_STOCK_PROFIT", where, null) != -1) {
                                    message = properties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_OK", "");
                                    // The entry is removed from the list before queryDatabase
                                    // reloads everything, so the index is not reused afterward.
                                    if (recordSubTab == 0)
                                        mUnrealizedDataObjects.remove(mSelectedItemIndex);
                                    else if (recordSubTab == 1)
                                        mRealizedDataObjects.remove(mSelectedItemIndex);
                                    queryDatabase();
                                } else message = properties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_FAILE", "");
                                Dialog alertDialog = DialogUtility.showSimpleAlertDialog(activity, message,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The view is only redrawn after the result alert is
                                                // acknowledged.
                                                updateView();/*更新View 顯示並計算當前總損益  */
                                            }
                                        }
                                );
                                alertDialog.show();
                            }
                        },
                        properties.getProperty("DIALOG_CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }
                );
                dialog.show();
            }
        });
        /*清除*/
        mOptionMenuDialogButton4 = (Button) mOptionMenuDialog.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control4);
        // Clears all closed records after confirmation.
        mOptionMenuDialogButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionMenuDialog.dismiss();
                Dialog dialog = DialogUtility.showTwoButtonAlertDialog(activity,
                        properties.getProperty("INVESTCALCULATING_BUTTON4_ALERT_TITLE", ""),
                        properties.getProperty("DIALOG_OK", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                /*依 id 逐筆刪除已實現資料*/
                                for (int category = 0; category < mRealizedDataObjects.size(); category++) {
                                    // Each closed record is deleted by its id. A failed delete is
                                    // only printed, and the loop goes on with the rest.
                                    long id = mRealizedDataObjects.get(category).getId();
                                    String where = "_id" + " = " + id;
                                    if (dbHelper.delete("TB_STOCK_PROFIT", where, null) == -1) {
                                        try {
                                            throw new Exception("Delete data id[" + id + "] failed");
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                }
                                // The list is cleared whatever the delete results were. Rows that
                                // failed to delete come back on the next queryDatabase.
                                mRealizedDataObjects.clear();
                                updateView();
                            }
                        },
                        properties.getProperty("DIALOG_CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }
                );
                dialog.show();
            }
        });
        mOptionMenuDialogButton1.setText(properties.getProperty("INVESTCALCULATING_BUTTON1", ""));
        mOptionMenuDialogButton2.setText(properties.getProperty("INVESTCALCULATING_BUTTON2", ""));
        mOptionMenuDialogButton3.setText(properties.getProperty("INVESTCALCULATING_BUTTON3", ""));
        mOptionMenuDialogButton4.setText(properties.getProperty("INVESTCALCULATING_BUTTON4", ""));
        mOptionMenuDialogButton1.setBackgroundResource(R.drawable.cht_btn_blue);
        mOptionMenuDialogButton2.setBackgroundResource(R.drawable.cht_btn_blue);
        mOptionMenuDialogButton3.setBackgroundResource(R.drawable.cht_btn_blue);
        mOptionMenuDialogButton4.setBackgroundResource(R.drawable.cht_btn_blue);
        return layout_2;
    }

    /**
     * Reapplies the cached quotes to every open position with a matching id. Each match is
     * recalculated and saved through calculateUnRealizedProfit.
     */
    public void calculateData() {/*更新數據*/
        // Without cached quotes nothing is recalculated, and only the progress dialog is
        // dismissed.
        if (stkList != null && stkList.size() > 0) {
            for (int index = 0; index < stkList.size(); index++) {/*更新資料值 並計算*/
                for (int j = 0; j < mUnrealizedDataObjects.size(); j++) {
                    InvestProductDataObject product = mUnrealizedDataObjects.get(j);
                    if (product.getProductId().equals(stkList.get(index).code))
                        calculateUnRealizedProfit(stkList.get(index), mChargeInfo, product, j);
                }
            }
        } else {
            host.dismissProgressDialog();
        }
    }

    /**
     * List adapter for open positions. Group rows come from mUnrealizedDataObjects, and their
     * cells from contentValuesTabOne and productRowTabOne at the same position.
     */
    private class ItemAdapterTabOne extends BaseExpandableListAdapter {/*未實現*/

        private int TEXT_SIZE = getResources().getInteger(R.integer.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                 View view, ViewGroup parent) {
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // getGroup dereferences the list field on each call, so it always uses the list most
            // recently assigned by queryDatabase or onCreateView.
            return mUnrealizedDataObjects != null ? mUnrealizedDataObjects.get(groupPosition) : new InvestProductDataObject();
        }

        @Override
        public int getGroupCount() {
            return mUnrealizedDataObjects != null ? mUnrealizedDataObjects.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            /*依據list陣列長度取出商品*/
            InvestProductDataObject product = (InvestProductDataObject) getGroup(groupPosition);
            ViewDataHolderTabOne holder = null;
            // The expensive setup runs only when a row view is created. Recycled views reuse the
            // holder stored in the view's tag.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.list_item_invest_calculating_v2, parent, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                ((FinanceRowLayout) view.findViewById(R.id.invest_calculating_item_row_layout)).setIsTitle(false);
                ((FinanceRowLayout) view.findViewById(R.id.invest_calculating_item_row_layout)).setHeight();
                holder = new ViewDataHolderTabOne();
                holder.nameText = (DratetoTextView) view.findViewById(R.id.text_name);
                holder.nameText.getLayoutParams().width = mColumnWidth;
                holder.nameText.setGravity(Gravity.CENTER);
                /*set text size with row.xml*/
                holder.nameText.setTextSize(UICalculator.getRatioWidth(activity, TEXT_SIZE));
                holder.dataLayout = (FinanceDataLayout) view.findViewById(R.id.right_data);
                holder.dataLayout.setIsTitle(false);
                holder.dataLayout.setHeight();
                holder.dataLayout.setScroller(scrollerCompatTabOne);
                // The data strip is wide enough for every data column: seven keys give
                // 6*mColumnWidth, of which three columns show without scrolling.
                holder.dataLayout.getLayoutParams().width = (tabContentOneTitles.length - 1) * mColumnWidth;
                holder.dataTextView = (InvestCalculatingTextView) view.findViewById(R.id.right_data_textview);
                holder.dataTextView.setColumnWidth(mColumnWidth);
                holder.dataTextView.setColumnHeight((int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)));
                holder.dataTextView.setGravity(Gravity.RIGHT);
                // The column keys passed to the cell view exclude NAME, matching the k-1 layout of
                // contentValuesTabOne.
                holder.dataTextView.setColumnKey(oneTitles);
                holder.dataTextView.setContentValues(contentValuesTabOne[groupPosition]);
                holder.dataTextView.setProductRow(productRowTabOne[groupPosition]);
                holder.dataTextView.setProductCount(tabContentOneTitles.length - 1);
                holder.dataTextView.setFlag(0);
                holder.errorText = (TextView) view.findViewById(R.id.text_error);
                UICalculator.setAutoText(holder.errorText, properties.getProperty("ERROR_ITEM"),
                        mColumnWidth * 3, UICalculator.getRatioWidth(activity, TEXT_SIZE), Color.RED);
                view.setTag(holder);
            } else {
                holder = (ViewDataHolderTabOne) view.getTag();
            }
            // The click listener is set on every bind, so it captures the current group position.
            // It shows the close and adjust buttons and hides clear.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOptionMenuDialogButton1.setVisibility(View.VISIBLE);
                    mOptionMenuDialogButton2.setVisibility(View.VISIBLE);
                    mOptionMenuDialogButton4.setVisibility(View.GONE);
                    mOptionMenuDialogTitle.setText(properties.getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "") + mUnrealizedDataObjects.get(groupPosition).getProductName());
                    DialogUtility.showPopFromBottomDialog(mOptionMenuDialog, new ColorDrawable(0xaa000000));
                    /*更新當前點選的position*/
                    mSelectedItemIndex = groupPosition;
                }
            });
            holder.nameText.setTag(groupPosition);
            holder.dataLayout.setTag(groupPosition);
            holder.dataTextView.setTag(groupPosition);
            holder.errorText.setTag(groupPosition);

            // Both text fields are reset before being filled, so a recycled view never shows the
            // previous row's text or error.
            holder.nameText.setText("");
            holder.nameText.invalidate();
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);
            holder.nameText.setText(product.getProductName());
            holder.nameText.invalidate();
            // The cells are reassigned on each bind, because a recycled view may have been created
            // for another position.
            holder.dataTextView.setContentValues(contentValuesTabOne[groupPosition]);
            holder.dataTextView.setProductRow(productRowTabOne[groupPosition]);
            holder.dataTextView.invalidate();

            // Each bound row is scrolled to the page's current offset, so it lines up with the
            // header.
            if (scrollXPosTabOne != 0)/*如果已滑動*/
                ((FinanceDataLayout) view.findViewById(R.id.right_data)).scrollTo(scrollXPosTabOne, 0);
            else/*如果未滑動*/
                ((FinanceDataLayout) view.findViewById(R.id.right_data)).scrollTo(scrollerCompatTabOne.getCurrX(), 0);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches the child views of an open-position row so they are looked up only once per created
     * view.
     */
    private class ViewDataHolderTabOne {/*未實現列表項目*/
        DratetoTextView nameText;
        FinanceDataLayout dataLayout;
        InvestCalculatingTextView dataTextView;
        TextView errorText;
    }

    /**
     * Caches the child views of a closed-record row, which adds a date column.
     */
    private class ViewDataHolderTabTwo {/*已實現*/
        DratetoTextView dateText;
        DratetoTextView nameText;
        FinanceDataLayout dataLayout;
        InvestCalculatingTextView dataTextView;
        TextView errorText;
    }

    /**
     * List adapter for closed records. It works like the open-position adapter but adds a fixed
     * date column and reads from mRealizedDataObjects and the tab-two arrays.
     */
    private class ItemAdapterTabTwo extends BaseExpandableListAdapter {

        private int TEXT_SIZE = getResources().getInteger(R.integer.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        // 展開時呼叫此view
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                 View view, ViewGroup parent) {
            return view;
        }

        // return child 數量
        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        // return group 物件
        @Override
        public Object getGroup(int groupPosition) {
            return mRealizedDataObjects != null ? mRealizedDataObjects.get(groupPosition) : new InvestProductDataObject();
        }

        // return group 數量
        @Override
        public int getGroupCount() {
            return mRealizedDataObjects != null ? mRealizedDataObjects.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            /*依據list陣列長度取出商品*/
            InvestProductDataObject product = (InvestProductDataObject) getGroup(groupPosition);
            ViewDataHolderTabTwo holder = null;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.list_item_invest_calculating_v2, parent, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                ((FinanceRowLayout) view.findViewById(R.id.invest_calculating_item_row_layout)).setIsTitle(false);
                ((FinanceRowLayout) view.findViewById(R.id.invest_calculating_item_row_layout)).setHeight();
                holder = new ViewDataHolderTabTwo();
                holder.dateText = (DratetoTextView) view.findViewById(R.id.text_date);
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.getLayoutParams().width = mColumnWidth;
                holder.dateText.setGravity(Gravity.CENTER);
                holder.dateText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

                holder.nameText = (DratetoTextView) view.findViewById(R.id.text_name);
                holder.nameText.getLayoutParams().width = mColumnWidth;
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

                holder.dataLayout = (FinanceDataLayout) view.findViewById(R.id.right_data);
                holder.dataLayout.setIsTitle(false);
                holder.dataLayout.setHeight();
                holder.dataLayout.setScroller(scrollerCompatTabTwo);
                // The data strip holds every key after date and name, for example five keys give
                // 3*mColumnWidth.
                holder.dataLayout.getLayoutParams().width = (tabContentTwoTitles.length - 2) * mColumnWidth;

                holder.dataTextView = (InvestCalculatingTextView) view.findViewById(R.id.right_data_textview);
                holder.dataTextView.setColumnWidth(mColumnWidth);
                holder.dataTextView.setColumnHeight((int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)));
                holder.dataTextView.setGravity(Gravity.RIGHT);
                holder.dataTextView.setColumnKey(twoTitles);
                holder.dataTextView.setContentValues(contentValuesTabTwo[groupPosition]);
                holder.dataTextView.setProductRow(productRowTabTwo[groupPosition]);
                // The column count passed to the cell view leaves out date and name, matching the
                // k-2 layout of contentValuesTabTwo.
                holder.dataTextView.setProductCount(tabContentTwoTitles.length - 2);
                holder.dataTextView.setFlag(1);
                holder.errorText = (TextView) view.findViewById(R.id.text_error);
                UICalculator.setAutoText(holder.errorText, properties.getProperty("ERROR_ITEM"),
                        mColumnWidth * 3, UICalculator.getRatioWidth(activity, TEXT_SIZE), Color.RED);
                view.setTag(holder);
            } else {
                holder = (ViewDataHolderTabTwo) view.getTag();
            }
            // A closed-record click hides close and adjust and shows clear. The delete button
            // stays visible, as on the open page.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOptionMenuDialogButton1.setVisibility(View.GONE);
                    mOptionMenuDialogButton2.setVisibility(View.GONE);
                    mOptionMenuDialogButton4.setVisibility(View.VISIBLE);
                    // The dialog title adds the characters at index 4–5 and 6–7 of the close date,
                    // joined by "/", so the stored date must have at least eight characters.
                    InvestProductDataObject dataObject = mRealizedDataObjects.get(groupPosition);
                    mOptionMenuDialogTitle.setText(properties.getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE", "") +
                            dataObject.getClosePositionDate().substring(4, 6) +
                            "/" + dataObject.getClosePositionDate().substring(6, 8) + " " + dataObject.getProductName());
                    DialogUtility.showPopFromBottomDialog(mOptionMenuDialog, new ColorDrawable(0xaa000000));
                    /*更新當前點選的position*/
                    mSelectedItemIndex = groupPosition;
                }
            });
            holder.dateText.setTag(groupPosition);
            holder.nameText.setTag(groupPosition);
            holder.dataLayout.setTag(groupPosition);
            holder.dataTextView.setTag(groupPosition);
            holder.errorText.setTag(groupPosition);

            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText("");
            holder.dateText.invalidate();
            holder.nameText.setText("");
            holder.nameText.invalidate();
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);

            /*取得平倉日期的月/日*/
            String date = product.getClosePositionDate();
            String DateA, DateB;
            // The month and day parts are taken from fixed positions 4–6 and 6–8 of the close date
            // and shown as "MM/DD".
            DateA = (date.substring(4, 6).length() == 1) ? "0" + date.substring(4, 6) : date.substring(4, 6);
            DateB = (date.substring(6, 8).length() == 1) ? "0" + date.substring(6, 8) : date.substring(6, 8);
            date = DateA + "/" + DateB;

            holder.dateText.setText(date);
            holder.dateText.invalidate();
            holder.nameText.setText(product.getProductName());
            holder.nameText.invalidate();
            // The cell strings come from contentValuesTabTwo at the same position as the list
            // entry.
            holder.dataTextView.setContentValues(contentValuesTabTwo[groupPosition]);
            holder.dataTextView.setProductRow(productRowTabTwo[groupPosition]);
            holder.dataTextView.invalidate();

            // Restores the page's horizontal offset on each bind, as the open-position adapter
            // does.
            if (scrollXPosTabTwo != 0)/*如果已滑動*/
                ((FinanceDataLayout) view.findViewById(R.id.right_data)).scrollTo(scrollXPosTabTwo, 0);
            else/*如果未滑動*/
                ((FinanceDataLayout) view.findViewById(R.id.right_data)).scrollTo(scrollerCompatTabTwo.getCurrX(), 0);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    protected void handleNetworkStatus(NetworkStatus nStatus) {
        // Status 0 reloads from the database. Any other status only removes the spinner.
        if (nStatus.status == 0) {
            queryDatabase();
        } else {
            host.dismissProgressDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes sure no progress dialog outlives the view.
        host.dismissProgressDialog();
    }

    @Override
    public void onResume() {
        // Reloads the stored rows first, so querySTK builds its id list from the current open
        // positions.
        super.onResume();
        queryDatabase();
        querySTK();
    }

    @Override
    public void setBackData(int requestCode, Bundle config) {
        // Handles a close result delivered through setBackData. The closed record is inserted
        // first, and the open position is then removed at mSelectedItemIndex.
        super.setBackData(requestCode, config);
        switch (requestCode) {
            case 69633: {
                boolean flag = true;
                // The bundle carries the reduced open position and the new closed record.
                InvestProductDataObject unRealizedProduct = (InvestProductDataObject) config.getSerializable("UnrealizeProduct");/*平倉後的未實現商品*/
                InvestProductDataObject realizedProduct = (InvestProductDataObject) config.getSerializable("CloseProduct");/*平倉後的已實現商品*/
                /*先將商品更新至已實現的商品物件清單內*/
                if (updateDataBase(realizedProduct, true, mSelectedItemIndex) != -1) {/*商品移動至已實現*/
                    mRealizedDataObjects.add(realizedProduct);
                } else {/*商品移動至已實現失敗*/
                    DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_SAVE", "")).show();
                    return;
                }
                // The id is captured before the removal, because the delete branch below needs it
                // after the entry has left the list.
                int realizedId = mUnrealizedDataObjects.get(mSelectedItemIndex).getId();
                mUnrealizedDataObjects.remove(mSelectedItemIndex);
                // Dispatches again on the same request code to choose between updating the reduced
                // position and deleting the old row.
                switch (requestCode) {/*依據requestCode進行不同的操作*/
                    case 69632: {/*更新未實現商品*/
                        if (updateDataBase(unRealizedProduct, false, mSelectedItemIndex) != -1)/*更新未实现商品成功*/
                            mUnrealizedDataObjects.add(mSelectedItemIndex, unRealizedProduct);
                        else {/*更新未实现商品失败*/
                            flag = false;
                            DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_UPDATE", "")).show();
                        }
                        break;
                    }
                    case 69633: {/*刪除*/
                        /*商品刪除未實現商品*/
                        if (dbHelper.delete("TB_STOCK_PROFIT", "_id" + " = " + realizedId, null) == -1) {/*刪除未實現商品失敗*/
                            flag = false;
                            DialogUtility.showSimpleAlertDialog(activity, properties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", "")).show();
                        }
                        break;
                    }
                }
                // The view is reloaded and redrawn only when every step succeeded.
                if (flag) {/* <- UI更新*/
                    queryDatabase();
                    /* <- 更新UI 顯示 */
                    updateView();
                }
                break;
            }
        }
    }

    /**
     * Recalculates both totals from the current lists and refreshes the footer labels. The index
     * argument is not read.
     */
    private void setBottomData(int index) {
        calculateUnrealize(mUnrealizedDataObjects);/*未實現總損益 */
        calculateRealize(mRealizedDataObjects);/*已實現總損益 */
        setProfitLossTextView(recordSubTab);
    }

    /**
     * Positive values are red, negative values green and exactly 0 white. The list cells use the
     * same scheme.
     */
    private int setTextViewColor(double value) {
        return value > 0 ? 0xffff0000 : (value < 0 ? 0xff00ff00 : 0xffffffff);
    }

    /*子分頁的 ViewPager adapter*/
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> view;
        private ArrayList<String> title;

        /**
         * Holds the prebuilt page views and their titles. The pages are created once in
         * onCreateView and only attached or detached here.
         */
        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching does not destroy the page, so instantiateItem can add the same view again
            // later.
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            // With a non-null view list, the count is the number of titles, which must match the
            // number of pages.
            if (view == null) {
                return 0;
            } else {
                return title.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt page is attached at child index 0 and returned as the page key.
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by reference, because the key returned from instantiateItem is
            // the view itself.
            return view == object;
        }
    }
}
