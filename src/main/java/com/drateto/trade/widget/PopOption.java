/*
 * Builds a full-screen popup where the user picks one or two option legs from a grid of strikes
 * against months, and hands the pick back through a Handler. The constructor loads strikes into a
 * Cache of StradPrice rows whose StradBS cells hold buy and sell states, groups StrategyInfo
 * strategies into tabs, and restores an earlier pick from StrategyData and FOTradeTypeSetup. Each
 * buy or sell tap records a leg and reruns the settle methods, which enable or disable the other
 * cells by the strategy's BS, CP, DATE_REL and STPR_REL codes. Confirm sends an ordered
 * StrategyResult as message what 1.
 */
package com.drateto.trade.widget;

import com.drateto.finance.chart.widget.SegmentedRadioGroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.order.StrategyData;
import com.drateto.trade.order.StrategyResult;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.variable.utility.CommonUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The class is also the click listener of the tactics dialog's cancel buttons, where onClick only
 * dismisses that dialog.
 */
public class PopOption implements View.OnClickListener {
    /**
     * Constants
     */
    private static final int STATE_DISABLE = 0;
    /**
     * Cell side states. 0 is also the int default, so a StradBS side that addMonth never enables
     * starts as STATE_DISABLE. STATE_SELECTED marks the side of a chosen leg, and makeResult
     * reports a leg as buy when its buy side holds it.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_SELECTED = 2;

    /**
     * 外層元件
     */
    private PopupWindow TacticsWindow;
    /**
     * Root view inflated from R.layout.popoption; the grid, the buttons and the title bar are all
     * looked up inside it.
     */
    private View popview;
    /**
     * 戰略選擇之彈出視窗
     */
    private ArrayList<TacticsItem> tItem1, tItem2, tItem3, tItem4;
    private LinearLayout layout_tactics;
    private TextView title_text_left;
    private ImageView title_image_left;
    private TextView title_text_right;
    private ImageView title_image_right;
    /**
     * Dropdown List
     */
    private PopupWindow popupWindow;
    private ListView listView;
    /**
     * 內層元件
     */
    private android.widget.TabHost tabs;
    private Dialog tDialog;

    /**
     * The three vertically synced lists: strike prices in the middle, with call cells on one side
     * and put cells on the other. initContext links each list to the other two so they scroll
     * together.
     */
    private SyncScrollListView mPriceGroup;
    private SyncScrollListView mCallBSGroup;
    private SyncScrollListView mPutBSGroup;
    private RelativeLayout mHead;
    private PriceGroupAdapter mPriceAdapter;
    private BSGroupAdapter mCallAdapter;
    private BSGroupAdapter mPutAdapter;
    private HorizontalScrollView mCallHScroll, mPutHScroll;
    private Button mConfirmButton;
    private Button mResetButton;
    /**
     * 狀態列高度
     */
    private int statusBarHeight = 0;
    /**
     * Screen height minus the visible frame's top offset; the tactics dialog is sized from it.
     */
    private int popHeight = 0;
    private int popWidth = 0;
    /**
     * Activity
     */
    private Activity activity;

    private Handler dataHandler;
    /**
     * A holder is added only when an adapter creates a new row view, so these lists hold one entry
     * per created row, not one per strike. The click and reset paths walk them to redraw rows
     * after cell states change.
     */
    private ArrayList<ViewHolder> mCallHolder = new ArrayList<ViewHolder>();

    private ArrayList<ViewHolder> mPutHolder = new ArrayList<ViewHolder>();
    /**
     * Overwritten from R.dimen.acc_strad_row_height whenever a row is built; 24 is only the value
     * before any row exists.
     */
    private int mRowHeight = 24;
    private float mPriceTextSize = 16;
    private int verticalColumnWidth = 0;

    /**
     * Month codes in display order. Index i names put column i and call column monthCount - 1 - i,
     * and createMonth shows each code from its fifth character on.
     */
    private String[] MonthList;
    private String[] columnTitle;
    private int titlecount = 0;
    /**
     * Price used to pick the row to scroll to. An empty StrategyData.TargetPrice becomes "0",
     * which findBalancePrice treats as having no price.
     */
    private String TargetPrice = "";
    /**
     * Tab whose saved item CustomAdapter highlights. It is copied from cache.tabIndex after a
     * strategy is chosen, and from fs when the dialog opens.
     */
    private int tabIndex = 0;

    private boolean hideTitle = false;

    /**
     * Items
     */
    private ArrayList<String> PriceCodeList;
    private ArrayList<String> PriceList;
    private FOTradeTypeSetup fs;

    /**
     * Tab icons indexed by TabHost tab number in setStradList.
     */
    private int[] image_tab = {R.drawable.icon_option_bull,
            R.drawable.icon_option_short, R.drawable.icon_option_break,
            R.drawable.icon_option_conso};

    /**
     * Icon arrays for setTacticsItem categories 1 to 6. Each must be at least as long as the
     * matching comma-separated name list, because setItemData indexes both in step.
     */
    private int[] image1 = {R.drawable.strad_m_custom, R.drawable.strad_s_b_1,
            R.drawable.strad_s_b_2};

    private int[] image2 = {R.drawable.strad_m_custom, R.drawable.strad_s_s_1,
            R.drawable.strad_s_s_2};

    private int[] image3 = {R.drawable.strad_m_custom,
            R.drawable.strad_m_b_1, R.drawable.strad_m_b_2,
            R.drawable.strad_m_b_3};

    private int[] image4 = {R.drawable.strad_m_custom,
            R.drawable.strad_m_s_1, R.drawable.strad_m_s_2,
            R.drawable.strad_m_s_3};

    private int[] image5 = {R.drawable.strad_m_custom,
            R.drawable.strad_m_k_1, R.drawable.strad_m_k_2};

    private int[] image6 = {R.drawable.strad_m_custom,
            R.drawable.strad_m_c_1, R.drawable.strad_m_c_2,
            R.drawable.strad_m_c_3, R.drawable.strad_m_c_4};

    /**
     * Order data shared with the caller. It is read for months, strikes and the previous pick, and
     * written by setStradList with the chosen tab and strategy names and icons.
     */
    private StrategyData stradData;

    public enum StyleType {
        Single, Multi
    }

    /**
     * Multi lets two legs be picked and sends settling through the spread and custom paths; Single
     * stops at one leg.
     */
    private StyleType style = StyleType.Single;
    private View.OnClickListener listener_cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tDialog.dismiss();
        }
    };
    /**
     * OnClickListener
     */
    private View.OnClickListener mBSGroupButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ViewHolder tags each radio group with its StradBS, so the tapped button's parent
            // maps straight to a grid cell.
            StradBS bs = (StradBS) ((RadioGroup) view.getParent()).getTag();
            int id = view.getId();
            // The first tap becomes leg 1 and a tap on any other cell becomes leg 2. StradBS does
            // not override equals, so a repeat tap on the same cell object, or any tap once both
            // legs exist, is ignored.
            if (cache.firstSelection == null) {
                cache.firstSelection = bs;
            } else if ((cache.secondSelection == null)
                    && !cache.firstSelection.equals(bs)) {
                cache.secondSelection = bs;
            } else {
                return;
            }
            // The buy radio's id picks the side for the leg just added. Settling rewrites every
            // cell's state, so every created row is redrawn afterwards and the buttons are
            // re-evaluated.
            settleStradByComm(id == R.id.RB_BUY);
            for (ViewHolder vh : mCallHolder) {
                vh.updateViews();
            }
            for (ViewHolder vh : mPutHolder) {
                vh.updateViews();
            }
            updateButton();
        }
    };
    private View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Confirm closes the grid and hands the StrategyResult to the caller's Handler as
            // message what 1.
            if (id == R.id.o_btn_ok) {
                popupWindow.dismiss();
                Message msgSend = new Message();
                StrategyResult sr = makeResult();
                sr = makeResult();
                msgSend.obj = sr;
                msgSend.what = 1;
                dataHandler.sendMessage(msgSend);

            } else if (id == R.id.o_btn_reset) {
                // Reset clears both legs; Reset stays enabled and Confirm disabled until a new
                // first leg is picked.
                mConfirmButton.setEnabled(false);
                mResetButton.setEnabled(true);
                resetStartegySelect();

            } else if (id == R.id.o_btn_cancel) {
                // Cancel closes the grid without sending anything.
                popupWindow.dismiss();
            }
        }
    };

    private Cache cache;

    /**
     * The steps depend on order. initContext creates the Cache that initButton reads, and
     * reSetButton and reSetStradView need the strategies and the selected strategy it loads.
     * isMulti sets style and hideTitle hides the title bar. data must be non-null, because its
     * TargetPrice is read before any check.
     */
    public PopOption(Activity activity, String[] list, StrategyData data,
                     Handler dataHandler, boolean hideTitle, boolean isMulti) {
        this.activity = activity;
        this.stradData = data;
        this.MonthList = list;
        this.dataHandler = dataHandler;
        this.hideTitle = hideTitle;
        if (isMulti) {
            style = StyleType.Multi;
        } else {
            style = StyleType.Single;
        }
        // Singleton that keeps the chosen tab, tab item and strategy detail, so a later popup can
        // start from them.
        fs = FOTradeTypeSetup.getInstance();
        popview = LayoutInflater.from(activity).inflate(R.layout.popoption,
                null);

        if (TextUtils.isEmpty(data.TargetPrice)) {
            TargetPrice = "0";
        } else {
            TargetPrice = data.TargetPrice;
        }
        // initTitleLayout reads stradData's Tab fields, so stradData must be assigned before this
        // call.
        initTitleLayout();
        // 計算外層popup高度和寬度
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // frame.top is the top offset of the visible frame. It is used both to size the popup and
        // as the y offset in showAsDropDown.
        statusBarHeight = frame.top;

        popHeight = activity.getResources().getDisplayMetrics().heightPixels
                - statusBarHeight;
        // 95 percent of the screen width, truncated; for example, 1080 pixels gives 1026.
        popWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95);

        // 設定月份
        titlecount = MonthList.length;
        columnTitle = MonthList;

        // 設置popupwindow
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation_bottom);
        // PopupWindow needs a background drawable to react to outside touches and the back key on
        // older platform versions, so an empty one is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        initContext(popview);
        initButton();

        // reSetButton runs settleStradBySDI, which needs cache.selectedStrategy from initContext.
        // It also nulls both legs, so the grid opens with no leg chosen even after setStradComm
        // has marked some.
        reSetButton();
        // Applies the strategy remembered in stradData, or the first item of tab 0, through
        // initialStradList.
        reSetStradView();
    }

    /**
     * 判斷第一腳之月份是否晚於第二腳
     */
    private boolean checkMonth(StrategyResult result) {
        // Turns each date string into an int so the two compare as numbers: a W is replaced by 0,
        // otherwise "03" is appended. For example, StrDate1 "201905" gives 20190503 and StrDate2
        // "201905W1" gives 20190501, so the result is true and processTacticsRule swaps the legs.
        // Text that is not all digits after this throws NumberFormatException.
        int Date1 = 0;
        int Date2 = 0;
        if (result.StrDate1.indexOf("W") > -1) {
            Date1 = Integer.parseInt(result.StrDate1.replace("W", "0"));
        } else {
            Date1 = Integer.parseInt(result.StrDate1 + "03");
        }
        if (result.StrDate2.indexOf("W") > -1) {
            Date2 = Integer.parseInt(result.StrDate2.replace("W", "0"));
        } else {
            Date2 = Integer.parseInt(result.StrDate2 + "03");
        }
        return Date1 > Date2;
    }

    /**
     * Binds the call or put cell list to a BSGroupAdapter with one column per month. isCall also
     * decides which holder list the adapter's new rows join.
     */
    private void createBSGroup(View view, int BSGroup_ID, int MonthListNum,
                               boolean isCall) {
        if (isCall) {
            mCallBSGroup = (SyncScrollListView) view
                    .findViewById(BSGroup_ID);
            mCallAdapter = new BSGroupAdapter(activity, MonthListNum, true);
            mCallBSGroup.setAdapter(mCallAdapter);
        } else {
            mPutBSGroup = (SyncScrollListView) view.findViewById(BSGroup_ID);
            mPutAdapter = new BSGroupAdapter(activity, MonthListNum, false);
            mPutBSGroup.setAdapter(mPutAdapter);
        }
    }

    /**
     * 建立月份上方標題列
     */
    private void createMonth(View view, int layout_ID, boolean isCall) {
        // Header width uses the same dimension as each cell column in ViewHolder, so headers line
        // up with the radio groups below them.
        int w = activity.getResources().getDimensionPixelSize(
                R.dimen.acc_strad_month_column_width);
        LinearLayout layout = (LinearLayout) view.findViewById(layout_ID);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
        // Call headers are inserted at index 0 and so appear in reverse MonthList order, matching
        // StradPrice's reversed call cells; put headers keep MonthList order. A month code shorter
        // than four characters makes substring throw.
        for (int i = 0; i < MonthList.length; i++) {
            String month = MonthList[i].substring(4);

            TextView txt = new TextView(activity);
            txt.setText(month);
            txt.setTextSize(mPriceTextSize);
            txt.setTextColor(Color.WHITE);
            txt.setGravity(Gravity.CENTER);
            if (isCall) {
                layout.addView(txt, 0, params);
            } else {
                layout.addView(txt, params);
            }
        }
    }

    private void createPrice(View view, int Price_ID) {

        mPriceGroup = (SyncScrollListView) view
                .findViewById(Price_ID);
        listView = mPriceGroup;
        mPriceGroup.setSelector(R.drawable.option_selector);
        // PriceGroupAdapter captures cache.currentPrice when it is built, so findBalancePrice must
        // run first, as it does in initContext.
        mPriceAdapter = new PriceGroupAdapter(activity);
        mPriceGroup.setAdapter(mPriceAdapter);
    }

    /**
     * Logs the grid one strike per line. Each enabled cell prints as [buyState|sellState] with the
     * state numbers, and each month the strike is not listed in prints ddddd. Calls are printed
     * left of the price and puts right, in array order.
     */
    private void dumpPriceList() {
        Logger.debug("dumpPriceList:");
        Logger.debug("-----------------------------");
        for (StradPrice sPrice : cache.prices) {
            // Call
            StringBuffer sb = new StringBuffer();
            for (StradBS sbs : sPrice.callBSs) {
                if (sbs.enabled) {
                    sb.append("[");
                    sb.append(sbs.buyState);
                    sb.append("|");
                    sb.append(sbs.sellState);
                    sb.append("] ");
                } else {
                    sb.append("ddddd ");
                }
            }
            sb.append(sPrice.price);
            sb.append(" ");
            for (StradBS sbs : sPrice.putBSs) {
                if (sbs.enabled) {
                    sb.append("[");
                    sb.append(sbs.buyState);
                    sb.append("|");
                    sb.append(sbs.sellState);
                    sb.append("] ");
                } else {
                    sb.append("ddddd ");
                }
            }
            Logger.debug(sb.toString());
        }
        Logger.debug("-----------------------------");
    }

    /**
     * 找出最接近現價之履約價
     *
     * @param target 現價
     * @return index
     */
    private int findBalancePrice(String target) {
        // Walks the ascending strikes to the first one at or above the target, then picks it or
        // the one below, whichever is nearer; ties go to the lower strike. With strikes 100, 110,
        // 120: target 108 gives distances -8 then 2, so index 1; target 103 gives -3 then 7, so
        // index 0; target 105 gives -5 then 5, so index 0.
        double dTarget = Double.parseDouble(target);
        int count = cache.prices.size();
        // A zero target counts as no price: the middle row is used and currentPrice stays unset,
        // so no strike is highlighted. With no strikes this returns 0.
        if (dTarget == 0) {
            return count / 2;
        }

        double distOld = 0;
        for (int i = 0; i < count; i++) {
            StradPrice sPrice = cache.prices.get(i);
            double dCurrent = Double.parseDouble(sPrice.price);
            double distNew = dCurrent - dTarget;
            // A target at or below the lowest strike returns row 0.
            if (i == 0 && distNew >= 0) {
                cache.currentPrice = sPrice.price;
                return i;
            }
            if (distNew >= 0) {
                if (distNew < Math.abs(distOld)) {
                    cache.currentPrice = sPrice.price;
                    return i;
                } else {
                    cache.currentPrice = cache.prices.get(i - 1).price;
                    return i - 1;
                }
            } else {
                // Only negative distances reach this line, so distOld holds the gap to the last
                // strike below the target when the loop meets the first strike at or above it.
                distOld = distNew;
            }
        }

        // Every strike is below the target; currentPrice is not set.
        return -1;
    }

    /**
     * Finds the StrategyDetailInfo that fits the legs already picked. BS is "01" for a selected
     * buy side and "02" otherwise; CP is "01" for a call and "02" for a put. Single style returns
     * the first strategy, in tab order, whose leg 1 matches the first selection. Multi style needs
     * both legs and returns null when only one exists.
     */
    private StrategyDetailInfo findCustomStrategyDetail() {
        if (style == StyleType.Single) {
            // 單式
            String strBS = "01";
            String strCP = "01";
            strCP = cache.firstSelection.isCall ? "01" : "02";
            strBS = cache.firstSelection.buyState == STATE_SELECTED ? "01"
                    : "02";
            for (StrategyDetailInfo[] sarr : cache.strategies) {
                for (StrategyDetailInfo sdi : sarr) {
                    if (strBS.equals(sdi.getBS1())
                            && strCP.equals(sdi.getCP1())) {
                        return sdi;
                    }
                }
            }
        } else {
            // 複式
            if (cache.secondSelection == null) {
                return null;
            }
            String strBS1 = cache.firstSelection.buyState == STATE_SELECTED ? "01"
                    : "02";
            String strBS2 = cache.secondSelection.buyState == STATE_SELECTED ? "01"
                    : "02";
            String strCP1 = cache.firstSelection.isCall ? "01" : "02";
            String strCP2 = cache.secondSelection.isCall ? "01" : "02";

            int iDATE1 = stradData.getMonthIndex(cache.firstSelection.month);
            int iDATE2 = stradData.getMonthIndex(cache.secondSelection.month);
            boolean bSTPR = cache.firstSelection.price
                    .equals(cache.secondSelection.price);
            BigDecimal dec1 = new BigDecimal(cache.firstSelection.price);
            BigDecimal dec2 = new BigDecimal(cache.secondSelection.price);

            ArrayList<StrategyDetailInfo> sdiList = new ArrayList<StrategyDetailInfo>();

            for (StrategyDetailInfo[] sdis : cache.strategies) {
                for (StrategyDetailInfo sdi : sdis) {
                    boolean matchTab1 = strBS1.equals(sdi.getBS1())
                            && strCP1.equals(sdi.getCP1());

                    // Type "00" entries are skipped here, so multi mode never returns them.
                    if (sdi.getTYPE().equals("00")) {
                        continue;
                    }

                    // Rejects strategies whose sides disagree with the pick. A strategy with both
                    // an "01" and an "02" leg needs the two selections to differ in BS; one with
                    // only "01" legs rejects any "02" selection; one with only "02" legs rejects
                    // any "01". For example, a buy call plus sell call pick passes a strategy
                    // coded 01/02 but not one coded 01/01.
                    boolean bCompareBS = false;
                    boolean bSELL = (sdi.getBS1().equals("01") || sdi.getBS2()
                            .equals("01"));
                    boolean bBUY = (sdi.getBS1().equals("02") || sdi.getBS2()
                            .equals("02"));
                    if (bSELL && bBUY) {
                        bCompareBS = strBS1.equals(strBS2);
                    } else if (bSELL) {
                        bCompareBS = (strBS1.equals("02") || strBS2.equals("02"));
                    } else if (bBUY) {
                        bCompareBS = (strBS1.equals("01") || strBS2.equals("01"));
                    }
                    if (bCompareBS) {
                        continue;
                    }

                    // The same test on call and put codes; bCompareBS is reused as the reject
                    // flag.
                    boolean bCP1 = (sdi.getCP1().equals("01") || sdi.getCP2()
                            .equals("01"));
                    boolean bCP2 = (sdi.getCP1().equals("02") || sdi.getCP2()
                            .equals("02"));
                    if (bCP1 && bCP2) {
                        bCompareBS = strCP1.equals(strCP2);
                    } else if (bCP1) {
                        bCompareBS = (strCP1.equals("02") || strCP2.equals("02"));
                    } else if (bCP2) {
                        bCompareBS = (strCP1.equals("01") || strCP2.equals("01"));
                    }
                    if (bCompareBS) {
                        continue;
                    }

                    // DATE_REL compares month indexes from stradData.getMonthIndex: "01" means the
                    // same month, "02" a different one, "03" the strategy's leg 1 later than its
                    // leg 2, and "04" earlier. matchTab1 says which selection plays leg 1. Any
                    // other code passes.
                    boolean bCompareDATE = true;
                    String DATE_REL = sdi.getDATE_REL();
                    if (DATE_REL.equals("01")) {
                        bCompareDATE = (iDATE1 == iDATE2);
                    } else if (DATE_REL.equals("02")) {
                        bCompareDATE = (iDATE1 != iDATE2);
                    } else if (DATE_REL.equals("03")) {
                        bCompareDATE = matchTab1 ? (iDATE1 > iDATE2)
                                : (iDATE2 > iDATE1);
                    } else if (DATE_REL.equals("04")) {
                        bCompareDATE = matchTab1 ? (iDATE1 < iDATE2)
                                : (iDATE2 < iDATE1);
                    }
                    if (!bCompareDATE) {
                        continue;
                    }

                    // STPR_REL does the same for strikes: "01" equal text, "02" different text,
                    // "03" leg 1 strike at or above leg 2 while the texts differ, "04" at or
                    // below. Equality uses string comparison and the ordering uses BigDecimal
                    // value.
                    boolean bCompareSTPR = true;
                    String STPR_REL = sdi.getSTPR_REL();
                    if (STPR_REL.equals("01")) {
                        bCompareSTPR = bSTPR;
                    } else if (STPR_REL.equals("02")) {
                        bCompareSTPR = !bSTPR;
                    } else if (STPR_REL.equals("03")) {
                        bCompareSTPR = matchTab1 ? !bSTPR
                                && dec1.compareTo(dec2) >= 0 : !bSTPR
                                && dec2.compareTo(dec1) >= 0;
                    } else if (STPR_REL.equals("04")) {
                        bCompareSTPR = matchTab1 ? !bSTPR
                                && dec1.compareTo(dec2) <= 0 : !bSTPR
                                && dec2.compareTo(dec1) <= 0;
                    }
                    if (!bCompareSTPR) {
                        continue;
                    }

                    // Finally both legs must map exactly onto the strategy's legs. When the first
                    // selection fits leg 1, the second must fit leg 2; otherwise the second must
                    // fit leg 1 and the first leg 2. The first survivor in tab order is returned.
                    if (matchTab1) {
                        if (strBS1.equals(sdi.getBS1())
                                && strCP1.equals(sdi.getCP1())) {
                            if (strBS2.equals(sdi.getBS2())
                                    && strCP2.equals(sdi.getCP2())) {
                                sdiList.add(sdi);
                            }
                        }
                    } else {
                        if (strBS2.equals(sdi.getBS1())
                                && strCP2.equals(sdi.getCP1())) {
                            if (strBS1.equals(sdi.getBS2())
                                    && strCP1.equals(sdi.getCP2())) {
                                sdiList.add(sdi);
                            }
                        }
                    }

                }
            }
            if (sdiList.size() > 0) {
                return sdiList.get(0);
            }
        }

        return null;
    }

    /**
     * 依名稱找出index
     *
     * @param strMonth 月份名稱
     * @return 找不到時為-1
     */
    private int findMonth(String strMonth) {
        // Returns the position in fo_o_list, which addMonth uses as the put column index; -1 when
        // the month is absent.
        int iResult = -1;
        int count = stradData.fo_o_list.length;
        for (int i = 0; i < count; i++) {
            if (stradData.fo_o_list[i].equals(strMonth)) {
                iResult = i;
                break;
            }
        }
        return iResult;
    }

    /**
     * Builds one StradPrice row per distinct strike across all months, enabling only the cells of
     * months that list that strike, then sorts the rows by value. For example, months A and B both
     * listing 100 and only B listing 105 give two rows: row 100 with both month cells enabled and
     * row 105 with only B's.
     */
    private void getAllPriceList() {
        cache.prices.clear();

        // Each row needs one cell per month; MonthList's length is the fallback count when
        // fo_o_list is null.
        int monthCount = stradData.fo_o_list == null ? MonthList.length
                : stradData.fo_o_list.length;
        Map<String, StradPrice> pMap = new Hashtable<String, StradPrice>();

        // 整理s_fo_o_price
        Iterator iter = stradData.fo_o_price.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry mapItem = (Map.Entry) iter.next();
            int iMonthIndex = findMonth((String) mapItem.getKey());
            BigDecimal[] pricesArr = (BigDecimal[]) mapItem.getValue();
            // Strikes and codes come as parallel arrays under each month key, so codeArr must be
            // at least as long as pricesArr.
            String[] codeArr = stradData.fo_o_price_code.get(mapItem.getKey());
            int count2 = pricesArr.length;
            for (int i = 0; i < count2; i++) {
                BigDecimal b = pricesArr[i];
                String code = codeArr[i];
                String priceString = b.toString().trim();
                // Strikes are keyed by BigDecimal.toString, so 100 and 100.0 become separate rows.
                // Only the first code seen for a strike is stored, and every cell of that row
                // carries it.
                if (!pMap.containsKey(priceString)) {
                    StradPrice sPrice = new StradPrice(priceString, code,
                            monthCount);
                    sPrice.addMonth(iMonthIndex);
                    cache.prices.add(sPrice);
                    pMap.put(priceString, sPrice);
                } else {
                    StradPrice sPrice = pMap.get(priceString);
                    sPrice.addMonth(iMonthIndex);
                }
            }
        }

        // Sort price by asc
        Collections.sort(cache.prices, new Comparator<StradPrice>() {
            @Override
            public int compare(StradPrice obj1, StradPrice obj2) {
                // Sorted ascending by value rather than by text, so 95 comes before 100;
                // findBalancePrice relies on this order.
                BigDecimal p1 = new BigDecimal(obj1.price);
                BigDecimal p2 = new BigDecimal(obj2.price);
                return p1.compareTo(p2);
            }
        });
        dumpPriceList();
    }

    /**
     * Sorts every strategy from the StrategyInfo singleton into tabs by GTYPE. "00" goes into
     * every tab, "01" to "04" go into tabs 0 to 3, and any other GTYPE goes into none. The two-tab
     * branch is chosen by stradData.fo_kind, not by this popup's style; the other branch builds
     * four tabs. When no strategy is selected yet, the first one of tab 0 becomes the default, so
     * tab 0 must not be empty.
     */
    private void getTabStrategyList() {
        // 增加選項
        StrategyInfo stradInfo = StrategyInfo.getInstance();
        if (stradData.fo_kind == StyleType.Single) {
            cache.tabCount = 2;
            cache.strategies = new StrategyDetailInfo[2][];
            ArrayList<StrategyDetailInfo> temp0 = new ArrayList<StrategyDetailInfo>();
            ArrayList<StrategyDetailInfo> temp1 = new ArrayList<StrategyDetailInfo>();
            Object[] infoArray = stradInfo.getSingleStraegyListType();
            for (int i = 0; i < infoArray.length; i++) {
                StrategyDetailInfo sdi = stradInfo.getSingleStraegyDetail(i);
                if (sdi.getGTYPE().equals("00")) {
                    temp0.add(sdi);
                    temp1.add(sdi);
                } else if (sdi.getGTYPE().equals("01")) {
                    temp0.add(sdi);
                } else if (sdi.getGTYPE().equals("02")) {
                    temp1.add(sdi);
                }
            }
            cache.strategies[0] = temp0.toArray(new StrategyDetailInfo[temp0
                    .size()]);
            cache.strategies[1] = temp1.toArray(new StrategyDetailInfo[temp1
                    .size()]);

            if (cache.selectedStrategy == null) {
                cache.selectedStrategy = cache.strategies[0][0];
            }
        } else {
            cache.tabCount = 4;
            cache.strategies = new StrategyDetailInfo[4][];
            ArrayList<StrategyDetailInfo> temp0 = new ArrayList<StrategyDetailInfo>();
            ArrayList<StrategyDetailInfo> temp1 = new ArrayList<StrategyDetailInfo>();
            ArrayList<StrategyDetailInfo> temp2 = new ArrayList<StrategyDetailInfo>();
            ArrayList<StrategyDetailInfo> temp3 = new ArrayList<StrategyDetailInfo>();

            Object[] infoArray = stradInfo.getDoubleStraegyListType();
            for (int i = 0; i < infoArray.length; i++) {
                StrategyDetailInfo sdi = stradInfo.getDoubleStraegyDetail(i);
                if (sdi.getGTYPE().equals("00")) {
                    temp0.add(sdi);
                    temp1.add(sdi);
                    temp2.add(sdi);
                    temp3.add(sdi);
                } else if (sdi.getGTYPE().equals("01")) {
                    temp0.add(sdi);
                } else if (sdi.getGTYPE().equals("02")) {
                    temp1.add(sdi);
                } else if (sdi.getGTYPE().equals("03")) {
                    temp2.add(sdi);
                } else if (sdi.getGTYPE().equals("04")) {
                    temp3.add(sdi);
                }
            }
            cache.strategies[0] = temp0.toArray(new StrategyDetailInfo[temp0
                    .size()]);
            cache.strategies[1] = temp1.toArray(new StrategyDetailInfo[temp1
                    .size()]);
            cache.strategies[2] = temp2.toArray(new StrategyDetailInfo[temp2
                    .size()]);
            cache.strategies[3] = temp3.toArray(new StrategyDetailInfo[temp3
                    .size()]);

            if (cache.selectedStrategy == null) {
                cache.selectedStrategy = cache.strategies[0][0];
            }
        }
    }

    /**
     * Reads cache.firstSelection, so it must run after initContext. With no leg chosen, both
     * Confirm and Reset start disabled.
     */
    private void initButton() {
        mConfirmButton = (Button) popview.findViewById(R.id.o_btn_ok);
        mConfirmButton.setOnClickListener(mButtonClick);
        mResetButton = (Button) popview.findViewById(R.id.o_btn_reset);
        mResetButton.setOnClickListener(mButtonClick);
        Button mCancelButton = (Button) popview.findViewById(R.id.o_btn_cancel);
        mCancelButton.setOnClickListener(mButtonClick);

        if (cache.firstSelection == null) {
            mConfirmButton.setEnabled(false);
            mResetButton.setEnabled(false);
        }

    }

    /**
     * Builds the cache once, restores the previous order's legs and strategy, then creates the
     * three synced lists and scrolls them to the strike nearest TargetPrice.
     */
    private void initContext(View view) {
        TextView tv = (TextView) view.findViewById(R.id.TradeCommName);
        tv.setText(stradData.fo_name);

        // Headers are added on every call, before the cache check.
        createMonth(view, R.id.CALL_Month_Layout, true);
        createMonth(view, R.id.PUT_Month_Layout, false);
        if ((cache == null) && (stradData != null)) {
            cache = new Cache();

            // 取得所有選擇權資訊
            getAllPriceList();
            // 取得所有可用之戰略
            getTabStrategyList();

            // Restoring starts when the earlier order has a first date or a second strike.
            boolean bCom1 = stradData.StrDate1 != null
                    && stradData.StrDate1.length() > 0;
            boolean bCom2 = stradData.StrPrice2 != null
                    && stradData.StrPrice2.length() > 0;
            if (bCom1 || bCom2) {
                // 由外部變數取得設定
                setStradComm(bCom1, bCom2);

                // A strategy saved in FOTradeTypeSetup wins. Otherwise a non-custom default is
                // replaced by whatever findCustomStrategyDetail matches to the restored legs,
                // which can be null.
                if (fs.getSDI() != null) {
                    cache.selectedStrategy = fs.getSDI();
                } else {
                    if (!cache.selectedStrategy.getTYPE().equals("00")) {
                        cache.selectedStrategy = findCustomStrategyDetail();
                    }
                }

                // 讓策略定位至已設定的戰略
                int index = -1;
                // Scans the tabs in order and stops at the first one holding a strategy of the
                // same TYPE, storing that tab in cache.tabIndex. Because "00" strategies sit in
                // every tab, they always land on tab 0.
                int sarrIndex = 0;
                while ((index < 0) && (sarrIndex < cache.tabCount)) {
                    StrategyDetailInfo[] sarr = cache.strategies[sarrIndex];
                    for (int i = 0; i < sarr.length; i++) {
                        if (cache.selectedStrategy.getTYPE().equals(
                                sarr[i].getTYPE())) {
                            index = i;
                            cache.tabIndex = sarrIndex;
                            break;
                        }
                    }
                    sarrIndex++;
                }
            }
        } else {
            if (cache.selectedStrategy != null) {
                StrategyDetailInfo[] sarr = cache.strategies[cache.tabIndex];
                for (int i = 0; i < sarr.length; i++) {
                    if (cache.selectedStrategy.getTYPE().equals(
                            sarr[i].getTYPE())) {
                        break;
                    }
                }
            }
        }
        // 目前成交價預設置中
        cache.balancePriceIndex = findBalancePrice(TargetPrice);
        createPrice(view, R.id.PRICE_Group);
        createBSGroup(view, R.id.CALL_BSGroup, MonthList.length, true);
        createBSGroup(view, R.id.PUT_BSGroup, MonthList.length, false);
        mCallHScroll = (HorizontalScrollView) view
                .findViewById(R.id.CALL_HScroll);
        mPutHScroll = (HorizontalScrollView) view.findViewById(R.id.PUT_HScroll);

        // Each list gets a distinct tag and is linked to the other two, so scrolling any column
        // vertically moves all three.
        mPriceGroup.setTag(0);
        mCallBSGroup.setTag(1);
        mPutBSGroup.setTag(2);

        mPriceGroup.addSyncScroll(mCallBSGroup);
        mPriceGroup.addSyncScroll(mPutBSGroup);
        mCallBSGroup.addSyncScroll(mPriceGroup);
        mCallBSGroup.addSyncScroll(mPutBSGroup);
        mPutBSGroup.addSyncScroll(mPriceGroup);
        mPutBSGroup.addSyncScroll(mCallBSGroup);

        // 延時上下滑動
        mPriceGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is posted rather than run inline, so the lists are positioned after setup
                // returns. The selection lands four rows above the balance row so that row shows
                // lower on screen: balance 10 selects row 6, while balance 3 gives -1 and falls
                // back to row 3.
                mPriceGroup.smoothScrollToPosition(cache.balancePriceIndex);
                int sel = cache.balancePriceIndex - 4;
                if (sel <= 0) {
                    sel = cache.balancePriceIndex;
                }
                mPriceGroup.setSelection(sel);
                mCallBSGroup.setSelection(sel);
                mPutBSGroup.setSelection(sel);
            }
        }, 10);

        // 預設看到Call
        mCallHScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                // MonthList[0] is the rightmost call column, next to the price column, so
                // scrolling fully right shows the first MonthList columns of the calls.
                mCallHScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 10);

    }

    /**
     * 標題列，顯示被選擇的項目，點選後會顯示戰術選項
     */
    private void initTitleLayout() {
        layout_tactics = (LinearLayout) popview
                .findViewById(R.id.layout_option_tactics_title);
        // With hideTitle the method returns before wiring the title bar's tap handler, so the
        // tactics dialog cannot be opened and the title views stay null.
        if (hideTitle) {
            layout_tactics.setVisibility(View.GONE);
            return;
        }

        title_image_left = (ImageView) layout_tactics
                .findViewById(R.id.iv_option_state);
        title_text_left = (TextView) layout_tactics
                .findViewById(R.id.tv_option_state);
        title_image_right = (ImageView) layout_tactics
                .findViewById(R.id.iv_option_tactics_select);
        title_text_right = (TextView) layout_tactics.findViewById(R.id.tv_option_tactics_select);

        // Shows the tab and strategy that setStradList last stored in stradData.
        if (!TextUtils.isEmpty(stradData.TabStrategyName)) {

            title_text_left.setText(stradData.TabStrategyName);
            title_image_left.setImageResource(stradData.TabStrategyImage);
            title_text_right.setText(stradData.TabStrategySelectName);
            title_image_right.setImageResource(stradData.TabStrategySelectImage);
        }

        // 標題列
        LinearLayout OptionType = (LinearLayout) popview.findViewById(R.id.layout_option_type);
        OptionType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTacticsWindows(v);
            }
        });

    }

    /**
     * Selects item index of the tab stored in fs, records the choice back in fs, and resets the
     * grid to that strategy's allowed sides. The tab read back from fs and index must together
     * point inside cache.strategies.
     */
    private void initialStradList(int index) {
        cache.strategyIndex = index;
        fs.setTabSelect(index);
        cache.tabIndex = fs.getTabIndex();
        cache.selectedStrategy = cache.strategies[cache.tabIndex][index];
        fs.setSDI(cache.selectedStrategy);

        resetStartegySelect();
        for (ViewHolder vh : mCallHolder) {
            vh.updateViews();
        }
        for (ViewHolder vh : mPutHolder) {

            vh.updateViews();
        }
        tabIndex = cache.tabIndex;
    }

    private StrategyResult makeResult() {
        StrategyResult result = new StrategyResult();
        result.fo_kind = stradData.fo_kind;
        result.fo_name = stradData.fo_name;

        // 填入1
        if (cache.firstSelection != null) {
            // Leg 1 counts as a buy when its buy side is STATE_SELECTED; ploy is cleared until leg
            // 2 is known.
            result.BS1 = cache.firstSelection.buyState == STATE_SELECTED;
            result.setStrDate1(cache.firstSelection.month);
            result.setStrPrice1(cache.firstSelection.price,
                    cache.firstSelection.code);
            result.CP1 = cache.firstSelection.isCall;
            result.ploy = "";
        }
        // 單式無填入2
        if (result.fo_kind == style) {
            // Leg 2 is filled only when stradData.fo_kind equals this popup's style and a second
            // leg exists. ploy is derived from the legs in pick order, before processTacticsRule
            // may swap them.
            if (cache.secondSelection != null) {
                result.BS2 = cache.secondSelection.buyState == STATE_SELECTED;
                result.setStrDate2(cache.secondSelection.month);
                result.setStrPrice2(cache.secondSelection.price,
                        cache.secondSelection.code);
                result.CP2 = cache.secondSelection.isCall;
                // 依策略結果取得條件式
                result.ploy = FOTradeTypeSetup.getInstance().getPLOY(result);
                // 判斷兩腳之先後順序
                result = processTacticsRule(result);
            }
        }
        return result;
    }

    /**
     * 依買賣別、日期、履約價及買賣權調整兩腳之先後順序
     *
     * @param tempResult 選取資訊
     * @return StrategyResult某些欄位可能值會被交換過
     */
    private StrategyResult processTacticsRule(StrategyResult tempResult) {
        // BS true means buy and CP true means call. When both legs share a side and a date, a
        // put-then-call pair is swapped so the call comes first; different dates are left alone.
        // With opposite sides and the same date, equal strikes put the call first, two calls put
        // the higher strike first, and two puts the lower. With different dates and equal strikes,
        // two calls or two puts put the smaller checkMonth value first. The input object is
        // changed in place and returned.
        StrategyResult result = new StrategyResult();
        //買買
        if (tempResult.BS1 && tempResult.BS2) {
            //日期
            if (tempResult.StrDate1.equals(tempResult.StrDate2)) {
                //價格
                if (tempResult.StrPrice1.equals(tempResult.StrPrice2)) {
                    //買權在前
                    if (!tempResult.CP1 && tempResult.CP2) {
                        tempResult.SwitchResult();
                    }
                } else {
                    //買權在前
                    if (!tempResult.CP1 && tempResult.CP2) {
                        tempResult.SwitchResult();
                    }
                }

            }
        }//END 買買
        //賣賣
        else if (!tempResult.BS1 && !tempResult.BS2) {
            //日期
            if (tempResult.StrDate1.equals(tempResult.StrDate2)) {
                //價格
                if (tempResult.StrPrice1.equals(tempResult.StrPrice2)) {
                    //買權在前
                    if (!tempResult.CP1 && tempResult.CP2) {
                        tempResult.SwitchResult();
                    }
                } else {
                    //買權在前
                    if (!tempResult.CP1 && tempResult.CP2) {
                        tempResult.SwitchResult();
                    }
                }
            }
        }//買賣或賣買
        else if ((!tempResult.BS1 && tempResult.BS2) ||
                (tempResult.BS1 && !tempResult.BS2)) {
            if (tempResult.StrDate1.equals(tempResult.StrDate2)) {
                //價格
                if (tempResult.StrPrice1.equals(tempResult.StrPrice2)) {
                    //買權在前
                    if (!tempResult.CP1 && tempResult.CP2) {
                        tempResult.SwitchResult();
                    }
                } else {
                    if (tempResult.CP1 && tempResult.CP2) {
                        // For example, a buy call at 100 and a sell call at 110 in the same month
                        // are swapped, so the 110 leg comes first. Prices are compared as doubles
                        // here.
                        if (Double.parseDouble(tempResult.StrPrice1) < Double.parseDouble(tempResult.StrPrice2)) {
                            tempResult.SwitchResult();
                        }
                    } else if (!tempResult.CP1 && !tempResult.CP2) {
                        if (Double.parseDouble(tempResult.StrPrice1) > Double.parseDouble(tempResult.StrPrice2)) {
                            tempResult.SwitchResult();
                        }
                    }
                }
            } else//日期
            {
                if (!tempResult.StrPrice1.equals(tempResult.StrPrice2))//價格
                {
                    //不相同則不需要串改
                } else {
                    if (tempResult.CP1 && tempResult.CP2) {
                        if (checkMonth(tempResult)) {
                            tempResult.SwitchResult();
                        }
                    } else if (!tempResult.CP1 && !tempResult.CP2) {
                        if (checkMonth(tempResult)) {
                            tempResult.SwitchResult();
                        }
                    }
                }
            }
        }
        return tempResult;
    }

    /**
     * Puts the grid back to the selected strategy's allowed sides with no leg chosen.
     */
    private void reSetButton() {
        mConfirmButton.setEnabled(false);
        mResetButton.setEnabled(true);
        resetStartegySelect();
    }

    /**
     * 重設戰略
     */
    private void reSetStradView() {
        // When stradData names a remembered strategy, rebuilds that tab's item list and selects
        // the item with the matching name. fs's tab index plus 1 gives categories 1 and 2 for
        // single; plus 3 gives categories 3 to 6 for multi, the same mapping setTabView uses. If
        // no name matches, initialStradList is not called and the selection from initContext
        // stays; if several match, the last one wins.
        if (!TextUtils.isEmpty(stradData.TabStrategyName)) {

            ArrayList<TacticsItem> reTacticsItem = new ArrayList<TacticsItem>();

            if (style == StyleType.Single) {
                int tabindex = fs.getTabIndex() + 1;
                setTacticsItem(tabindex, reTacticsItem);
            } else {
                int tabindex = fs.getTabIndex() + 1 + 2;
                setTacticsItem(tabindex, reTacticsItem);
            }

            for (int i = 0; i < reTacticsItem.size(); i++) {
                if (reTacticsItem.get(i).name
                        .equals(stradData.TabStrategySelectName)) {
                    initialStradList(i);
                }
            }

        } else {
            // Without a remembered name, the first item of tab 0 is used.
            fs.setTabIndex(0);
            initialStradList(0);
        }
    }

    /**
     * Resets every cell, narrows the cells by the strategy, then redraws the created rows.
     * settleStradBySDI needs a non-null cache.selectedStrategy.
     */
    private void resetStartegySelect() {
        resetStrads();
        // 編輯選擇時設定初始戰略
        settleStradBySDI();

        for (ViewHolder vh : mCallHolder) {
            vh.updateViews();
        }
        for (ViewHolder vh : mPutHolder) {
            vh.updateViews();
        }
    }

    /**
     * Only cells of listed months go back to STATE_NORMAL; unlisted cells keep whatever state they
     * had, and updateViews disables both of their buttons anyway.
     */
    private void resetStrads() {
        for (StradPrice sPrice : cache.prices) {
            for (StradBS sbs : sPrice.callBSs) {
                if (sbs.enabled) {
                    sbs.buyState = STATE_NORMAL;
                    sbs.sellState = STATE_NORMAL;
                }
            }
            for (StradBS sbs : sPrice.putBSs) {
                if (sbs.enabled) {
                    sbs.buyState = STATE_NORMAL;
                    sbs.sellState = STATE_NORMAL;
                }
            }
        }
        cache.firstSelection = null;
        cache.secondSelection = null;
    }

    /**
     * 設定戰略選項項目資料
     *
     * @param Item     每個項目資料陣列
     * @param name     名稱陣列
     * @param infoStr2 資訊陣列
     * @param image    圖示陣列
     */
    private void setItemData(ArrayList<TacticsItem> Item, String[] name,
                             String[] infoStr2, int[] image) {

        // name sets the count, so infoStr2 and image must be at least as long. add(i, ...) inserts
        // at position i, which on an empty list keeps resource order.
        for (int i = 0; i < name.length; i++) {
            TacticsItem tacticsItem = new TacticsItem();
            tacticsItem.name = name[i];
            tacticsItem.image = image[i];
            tacticsItem.info = infoStr2[i];

            Item.add(i, tacticsItem);
        }
    }

    /**
     * 依外部設定之下單資料還原選取結果
     */
    private void setStradComm(boolean bCom1, boolean bCom2) {
        // Marks the earlier order's legs on the grid and disables every other cell, enabled or
        // not. A cell takes leg 1 when its strike equals StrPrice1, its month equals StrDate1 and
        // its side matches CP1. Leg 2 works the same way, but only among cells not taken by leg 1,
        // and only the first match of each leg counts. BS1 and BS2 choose which side becomes
        // STATE_SELECTED.
        for (StradPrice sPrice : cache.prices) {
            // Strikes compare as floats, so "100" and "100.0" match.
            boolean bPrice1 = bCom1
                    && stradData.StrPrice1 != null
                    && !stradData.StrPrice1.equals("")
                    && sPrice.price != null
                    && Float.parseFloat(sPrice.price) == Float
                    .parseFloat(stradData.StrPrice1);
            boolean bPrice2 = bCom2
                    && stradData.StrPrice2 != null
                    && !stradData.StrPrice2.equals("")
                    && sPrice.price != null
                    && Float.parseFloat(sPrice.price) == Float
                    .parseFloat(stradData.StrPrice2);
            for (StradBS sbs : sPrice.callBSs) {
                if (cache.firstSelection == null && bPrice1
                        && stradData.CP1 && sbs.month.equals(stradData.StrDate1)) {
                    if (stradData.BS1) {
                        sbs.buyState = STATE_SELECTED;
                        sbs.sellState = STATE_DISABLE;
                    } else {
                        sbs.buyState = STATE_DISABLE;
                        sbs.sellState = STATE_SELECTED;
                    }
                    cache.firstSelection = sbs;
                } else if (cache.secondSelection == null && bPrice2
                        && stradData.CP2 && sbs.month.equals(stradData.StrDate2)) {
                    if (stradData.BS2) {
                        sbs.buyState = STATE_SELECTED;
                        sbs.sellState = STATE_DISABLE;
                    } else {
                        sbs.buyState = STATE_DISABLE;
                        sbs.sellState = STATE_SELECTED;
                    }
                    cache.secondSelection = sbs;
                } else {
                    sbs.buyState = STATE_DISABLE;
                    sbs.sellState = STATE_DISABLE;
                }
            }
            for (StradBS sbs : sPrice.putBSs) {
                if (cache.firstSelection == null && bPrice1
                        && !stradData.CP1 && sbs.month.equals(stradData.StrDate1)) {
                    if (stradData.BS1) {
                        sbs.buyState = STATE_SELECTED;
                        sbs.sellState = STATE_DISABLE;
                    } else {
                        sbs.buyState = STATE_DISABLE;
                        sbs.sellState = STATE_SELECTED;
                    }
                    cache.firstSelection = sbs;

                } else if (cache.secondSelection == null && bPrice2
                        && !stradData.CP2 && sbs.month.equals(stradData.StrDate2)) {
                    if (stradData.BS2) {
                        sbs.buyState = STATE_SELECTED;
                        sbs.sellState = STATE_DISABLE;
                    } else {
                        sbs.buyState = STATE_DISABLE;
                        sbs.sellState = STATE_SELECTED;
                    }
                    cache.secondSelection = sbs;
                } else {
                    sbs.buyState = STATE_DISABLE;
                    sbs.sellState = STATE_DISABLE;
                }
            }
        }
    }

    /**
     * 選取單一戰略
     */
    private void setStradList(ArrayList<TacticsItem> truePosition, int position) {

        // Runs from a tactics list tap after the dialog is dismissed; the current tab of the
        // dialog's TabHost picks the strategy array. The choice is saved in fs and in stradData's
        // Tab fields, which initTitleLayout and reSetStradView read when a popup is built with the
        // same StrategyData.
        cache.tabIndex = tabs.getCurrentTab();
        cache.strategyIndex = position;
        cache.selectedStrategy = cache.strategies[tabs.getCurrentTab()][position];
        // 紀錄策略選項參數值
        fs.setTabIndex(cache.tabIndex);
        fs.setTabSelect(position);
        fs.setSDI(cache.selectedStrategy);

        resetStartegySelect();
        for (ViewHolder vh : mCallHolder) {
            vh.updateViews();
        }
        for (ViewHolder vh : mPutHolder) {

            vh.updateViews();
        }

        // 更新標題列顯示名稱
        title_text_left.setText(tabs.getCurrentTabTag());
        title_image_left.setImageResource(image_tab[tabs.getCurrentTab()]);

        title_text_right.setText(truePosition.get(position).name);
        title_image_right.setImageResource(truePosition.get(position).image);
        title_image_right.setPadding(3, 3, 3, 3);

        stradData.TabStrategyName = tabs.getCurrentTabTag();
        stradData.TabStrategyImage = image_tab[tabs.getCurrentTab()];
        stradData.TabStrategySelectName = truePosition.get(position).name;
        stradData.TabStrategySelectImage = truePosition.get(position).image;

        tabIndex = cache.tabIndex;
        // Confirm stays disabled until a leg is picked for the new strategy.
        mConfirmButton.setEnabled(false);
    }

    private void setTabView(View view) {

        // A new TabHost is set up from each freshly inflated dialog layout, so tabs always refers
        // to the latest dialog.
        tabs = (android.widget.TabHost) view.findViewById(android.R.id.tabhost);
        tabs.setup();
        tabs.setOnTabChangedListener(new android.widget.TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
            }
        });

        // setStradList uses a tapped list position as the index into that tab's row of
        // cache.strategies. Each resource name list must therefore follow the same order as the
        // strategies grouped into that tab.
        if (style == StyleType.Single) {
            // 單式
            String str1 = activity.getResources().getString(
                    R.string.option_tactics_name1);
            tItem1 = new ArrayList<TacticsItem>();
            setTacticsItem(1, tItem1);
            setTabView(str1, R.id.tabcontent_01, tItem1, 0);

            str1 = activity.getResources()
                    .getString(R.string.option_tactics_name2);
            tItem2 = new ArrayList<TacticsItem>();
            setTacticsItem(2, tItem2);
            setTabView(str1, R.id.tabcontent_02, tItem2, 1);
        } else if (style == StyleType.Multi) {
            String str1 = activity.getResources()
                    .getString(R.string.option_tactics_name1);
            tItem1 = new ArrayList<TacticsItem>();
            setTacticsItem(3, tItem1);
            setTabView(str1, R.id.tabcontent_01, tItem1, 0);

            str1 = activity.getResources()
                    .getString(R.string.option_tactics_name2);
            tItem2 = new ArrayList<TacticsItem>();
            setTacticsItem(4, tItem2);
            setTabView(str1, R.id.tabcontent_02, tItem2, 1);

            str1 = activity.getResources()
                    .getString(R.string.option_tactics_name3);
            tItem3 = new ArrayList<TacticsItem>();
            setTacticsItem(5, tItem3);
            setTabView(str1, R.id.tabcontent_03, tItem3, 2);

            str1 = activity.getResources()
                    .getString(R.string.option_tactics_name4);
            tItem4 = new ArrayList<TacticsItem>();
            setTacticsItem(6, tItem4);
            setTabView(str1, R.id.tabcontent_04, tItem4, 3);
        }

    }

    /**
     * 設定戰略選項之項目資料
     *
     * @param index 哪一個分類標籤
     * @param items 紀錄每一個項目資料的陣列
     */
    private void setTacticsItem(int index, ArrayList<TacticsItem> items) {
        // Names are split on commas and descriptions on semicolons from string resources; an index
        // outside 1 to 6 leaves items untouched.
        String[] nameList = {};
        String[] infoStr = {};
        int[] image = {};

        switch (index) {
            case 1:// 單式買
                nameList = activity.getResources().getString(R.string.option_type_text_1)
                        .split(",");
                infoStr = activity.getResources()
                        .getString(R.string.option_tactics_info_1).split(";");
                image = image1;
                setItemData(items, nameList, infoStr, image);
                break;
            case 2:// 單式賣
                nameList = activity.getResources().getString(R.string.option_type_text_2)
                        .split(",");
                infoStr = activity.getResources()
                        .getString(R.string.option_tactics_info_2).split(";");
                image = image2;
                setItemData(items, nameList, infoStr, image);
                break;

            case 3:// 複式買
                nameList = activity.getResources().getString(R.string.option_type_text_3)
                        .split(",");
                infoStr = activity.getResources()
                        .getString(R.string.option_tactics_info_3).split(";");
                image = image3;
                setItemData(items, nameList, infoStr, image);
                break;
            case 4:// 複式賣
                nameList = activity.getResources().getString(R.string.option_type_text_4)
                        .split(",");
                infoStr = activity.getResources()
                        .getString(R.string.option_tactics_info_4).split(";");
                image = image4;
                setItemData(items, nameList, infoStr, image);
                break;
            case 5:
                nameList = activity.getResources().getString(R.string.option_type_text_5)
                        .split(",");
                infoStr = activity.getResources()
                        .getString(R.string.option_tactics_info_5).split(";");
                image = image5;
                setItemData(items, nameList, infoStr, image);
                break;
            case 6:
                nameList = activity.getResources().getString(R.string.option_type_text_6)
                        .split(",");
                infoStr = activity.getResources()
                        .getString(R.string.option_tactics_info_6).split(";");
                image = image6;
                setItemData(items, nameList, infoStr, image);
                break;

        }
    }

    /**
     * Dispatches by style and by how many legs exist; each path rewrites cell states around the
     * first selection.
     */
    private void settleStradByComm(boolean bBuy) {
        if (style == StyleType.Single) {
            // 單式戰略
            settleStradByComm_Single(bBuy);
        } else {
            // With both legs chosen, everything else is locked. The first leg's cell keeps its
            // states, the second leg's cell gets the tapped side selected, and every other cell in
            // both grids is disabled.
            if (cache.firstSelection != null && cache.secondSelection != null) {
                for (StradPrice sPrice : cache.prices) {
                    boolean bSTPR_1 = sPrice.price.equals(cache.firstSelection.price);
                    boolean bSTPR_2 = sPrice.price.equals(cache.secondSelection.price);
                    for (StradBS sbs : sPrice.callBSs) {
                        // 已選選項不變更狀態
                        if (cache.firstSelection.isCall && bSTPR_1
                                && sbs.month.equals(cache.firstSelection.month)) {
                        } else if (cache.secondSelection.isCall && bSTPR_2
                                && sbs.month.equals(cache.secondSelection.month)) {
                            if (bBuy) {
                                sbs.buyState = STATE_SELECTED;
                                sbs.sellState = STATE_DISABLE;
                            } else {
                                sbs.sellState = STATE_SELECTED;
                                sbs.buyState = STATE_DISABLE;
                            }
                        } else {
                            sbs.buyState = STATE_DISABLE;
                            sbs.sellState = STATE_DISABLE;
                        }
                    }
                    for (StradBS sbs : sPrice.putBSs) {
                        // 已選選項不變更狀態
                        if (!cache.firstSelection.isCall && bSTPR_1
                                && sbs.month.equals(cache.firstSelection.month)) {
                        } else if (!cache.secondSelection.isCall && bSTPR_2
                                && sbs.month.equals(cache.secondSelection.month)) {
                            if (bBuy) {
                                sbs.buyState = STATE_SELECTED;
                                sbs.sellState = STATE_DISABLE;
                            } else {
                                sbs.sellState = STATE_SELECTED;
                                sbs.buyState = STATE_DISABLE;
                            }
                        } else {
                            sbs.buyState = STATE_DISABLE;
                            sbs.sellState = STATE_DISABLE;
                        }
                    }
                }
            } else {
                // 戰略類型"00"以客製化方式處理
                if (cache.selectedStrategy != null
                        && !cache.selectedStrategy.getTYPE().equals("00")) {
                    // 其他複式戰略
                    settleStradByComm_Spread(bBuy);
                } else {
                    // 客製化複式戰略
                    settleStradByComm_Custom(bBuy);
                }
            }
        }
    }

    /**
     * For the custom strategy with one leg picked: locks the grid to that leg, then reopens one
     * side of any cell that could be the other leg of a defined strategy containing the first leg.
     * The candidates are all non-"00" strategies whose leg 1 or leg 2 matches the pick's BS and
     * CP.
     */
    private void settleStradByComm_Custom(boolean bBuy) {
        // 第一步
        settleStradByComm_Single(bBuy);
        // 第二步
        String strBS = cache.firstSelection.buyState == STATE_SELECTED ? "01"
                : "02";
        // strBS is read after settleStradByComm_Single has set the first leg's state, so it
        // reflects the tap just made.
        String strCP = cache.firstSelection.isCall ? "01" : "02";
        int iDATE = stradData.getMonthIndex(cache.firstSelection.month);
        BigDecimal decPrice = new BigDecimal(cache.firstSelection.price);

        ArrayList<StrategyDetailInfo> sdiList = new ArrayList<StrategyDetailInfo>();
        // 找出所有匹配的戰略定義
        for (StrategyDetailInfo[] sdis : cache.strategies) {
            for (StrategyDetailInfo sdi : sdis) {
                if (sdi.getTYPE().equals("00")) {
                    continue;
                }

                boolean matchTab1 = (strBS.equals(sdi.getBS1()) && strCP
                        .equals(sdi.getCP1()));
                boolean matchTab2 = (strBS.equals(sdi.getBS2()) && strCP
                        .equals(sdi.getCP2()));
                if (matchTab1 || matchTab2) {
                    sdiList.add(sdi);
                }
            }
        }
        Logger.debug("settleStradByComm_Custom:");
        for (StrategyDetailInfo sdi : sdiList) {
            Logger.debug(sdi.getNAME() + "(" + sdi.getTYPE() + ")");
        }

        for (StradPrice sPrice : cache.prices) {
            // 判斷StrPrice相同
            boolean bSTPR_SAME = sPrice.price.equals(cache.firstSelection.price);
            BigDecimal dec = new BigDecimal(sPrice.price);
            for (StradBS sbs : sPrice.callBSs) {
                // Unlisted cells and the chosen cell keep the states settleStradByComm_Single gave
                // them.
                if (!sbs.enabled) {
                    continue;
                }
                if (sbs.buyState == STATE_SELECTED
                        || sbs.sellState == STATE_SELECTED) {
                    continue;
                }

                boolean bDisableBuy = false;
                boolean bDisableSell = false;
                for (StrategyDetailInfo sdi : sdiList) {
                    // 取出判斷條件
                    String BS1 = sdi.getBS1();
                    String BS2 = sdi.getBS2();
                    String CP1 = sdi.getCP1();
                    String CP2 = sdi.getCP2();
                    String DATE_REL = sdi.getDATE_REL();
                    String STPR_REL = sdi.getSTPR_REL();
                    // Type "72" is treated as needing a different strike, whatever its STPR_REL
                    // says.
                    if (sdi.getTYPE().equals("72")) {
                        STPR_REL = "02";
                    }
                    // 比較結果
                    boolean matchTab1 = (strBS.equals(sdi.getBS1()) && strCP
                            .equals(sdi.getCP1()));
                    // The flag names run opposite to their effect: bDisableBuy reopens the buy
                    // side. It is set when the other leg's BS is "01"; otherwise the sell side is
                    // reopened. For example, with a buy call plus sell call strategy and the pick
                    // as its buy leg, qualifying call cells get sell reopened.
                    boolean disableBuy = matchTab1 ? BS2.equals("01") : BS1
                            .equals("01");
                    boolean disableSell = !disableBuy;
                    boolean matchCP = false;
                    // 判斷另一腳之CP
                    if (matchTab1) {
                        if (cache.firstSelection.isCall) {
                            // In the call grid the other leg must not be a put; both isCall
                            // branches apply the same test.
                            matchCP = !CP2.equals("02");
                        } else {
                            matchCP = !CP2.equals("02");
                        }
                    } else {
                        if (cache.firstSelection.isCall) {
                            matchCP = !CP1.equals("02");
                        } else {
                            matchCP = !CP1.equals("02");
                        }
                    }
                    if (!matchCP) {
                        continue;
                    }

                    boolean bDATE = true;
                    // The month and strike tests use the same codes as findCustomStrategyDetail,
                    // measured against the first leg's month index and strike.
                    int compareDate = stradData.getMonthIndex(sbs.month);

                    if (DATE_REL.equals("01")) {
                        bDATE = sbs.month.equals(cache.firstSelection.month);
                    } else if (DATE_REL.equals("02")) {
                        bDATE = !sbs.month.equals(cache.firstSelection.month);
                    } else if (DATE_REL.equals("03")) {
                        bDATE = matchTab1 ? iDATE > compareDate : compareDate > iDATE;
                    } else if (DATE_REL.equals("04")) {
                        bDATE = matchTab1 ? iDATE < compareDate : compareDate < iDATE;
                    }
                    if (!bDATE) {
                        continue;
                    }

                    boolean bSTPR = true;
                    if (STPR_REL.equals("01")) {
                        bSTPR = bSTPR_SAME;
                    } else if (STPR_REL.equals("02")) {
                        bSTPR = !bSTPR_SAME;
                    } else if (STPR_REL.equals("03")) {
                        bSTPR = matchTab1 ? (!bSTPR_SAME && decPrice
                                .compareTo(dec) >= 0) : (!bSTPR_SAME && dec
                                .compareTo(decPrice) >= 0);
                    } else if (STPR_REL.equals("04")) {
                        bSTPR = matchTab1 ? (!bSTPR_SAME && decPrice
                                .compareTo(dec) <= 0) : (!bSTPR_SAME && dec
                                .compareTo(decPrice) <= 0);
                    }
                    if (!bSTPR) {
                        continue;
                    }

                    if (disableBuy) {
                        bDisableBuy = true;
                    }
                    if (disableSell) {
                        bDisableSell = true;
                    }
                }
                // Only sides that some candidate allows are reset to STATE_NORMAL; the rest stay
                // disabled from the first step.
                if (bDisableBuy) {
                    sbs.buyState = STATE_NORMAL;
                }
                if (bDisableSell) {
                    sbs.sellState = STATE_NORMAL;
                }
            }
            for (StradBS sbs : sPrice.putBSs) {
                if (!sbs.enabled) {
                    continue;
                }
                if (sbs.buyState == STATE_SELECTED
                        || sbs.sellState == STATE_SELECTED) {
                    continue;
                }

                boolean bDisableBuy = false;
                boolean bDisableSell = false;
                for (StrategyDetailInfo sdi : sdiList) {
                    // 取出判斷條件
                    String BS1 = sdi.getBS1();
                    String BS2 = sdi.getBS2();
                    String CP1 = sdi.getCP1();
                    String CP2 = sdi.getCP2();
                    String DATE_REL = sdi.getDATE_REL();
                    String STPR_REL = sdi.getSTPR_REL();

                    if (sdi.getTYPE().equals("72")) {
                        STPR_REL = "02";
                    }

                    // 比較結果
                    boolean matchTab1 = (strBS.equals(sdi.getBS1()) && strCP
                            .equals(sdi.getCP1()));
                    boolean disableBuy = matchTab1 ? BS2.equals("01") : BS1
                            .equals("01");
                    boolean disableSell = !disableBuy;
                    boolean matchCP = false;
                    // 判斷另一腳之CP
                    if (matchTab1) {
                        if (cache.firstSelection.isCall) {
                            // In the put grid the other leg must not be a call; the remaining
                            // tests match the call grid.
                            matchCP = !CP2.equals("01");
                        } else {
                            matchCP = !CP2.equals("01");
                        }
                    } else {
                        if (cache.firstSelection.isCall) {
                            matchCP = !CP1.equals("01");
                        } else {
                            matchCP = !CP1.equals("01");
                        }
                    }
                    if (!matchCP) {
                        continue;
                    }

                    boolean bDATE = true;
                    int compareDate = stradData.getMonthIndex(sbs.month);
                    if (DATE_REL.equals("01")) {
                        bDATE = sbs.month.equals(cache.firstSelection.month);
                    } else if (DATE_REL.equals("02")) {
                        bDATE = !sbs.month.equals(cache.firstSelection.month);
                    } else if (DATE_REL.equals("03")) {
                        bDATE = matchTab1 ? iDATE > compareDate : compareDate > iDATE;
                    } else if (DATE_REL.equals("04")) {
                        bDATE = matchTab1 ? iDATE < compareDate : compareDate < iDATE;
                    }
                    if (!bDATE) {
                        continue;
                    }

                    boolean bSTPR = true;
                    if (STPR_REL.equals("01")) {
                        bSTPR = bSTPR_SAME;
                    } else if (STPR_REL.equals("02")) {
                        bSTPR = !bSTPR_SAME;
                    } else if (STPR_REL.equals("03")) {
                        bSTPR = matchTab1 ? (!bSTPR_SAME && decPrice
                                .compareTo(dec) >= 0) : (!bSTPR_SAME && dec
                                .compareTo(decPrice) >= 0);
                    } else if (STPR_REL.equals("04")) {
                        bSTPR = matchTab1 ? (!bSTPR_SAME && decPrice
                                .compareTo(dec) <= 0) : (!bSTPR_SAME && dec
                                .compareTo(decPrice) <= 0);
                    }
                    if (!bSTPR) {
                        continue;
                    }

                    if (disableBuy) {
                        bDisableBuy = true;
                    }
                    if (disableSell) {
                        bDisableSell = true;
                    }
                }
                if (bDisableBuy) {
                    sbs.buyState = STATE_NORMAL;
                }
                if (bDisableSell) {
                    sbs.sellState = STATE_NORMAL;
                }
            }
        }
    }

    /**
     * 單式
     *
     * @param bBuy 是否為買方
     */
    private void settleStradByComm_Single(boolean bBuy) {
        // Keeps only the first leg's cell: its tapped side becomes STATE_SELECTED and its other
        // side disabled, and every other cell in both grids is disabled.
        for (StradPrice sPrice : cache.prices) {
            // Strikes are compared as text here, so a match needs the same string as the stored
            // row price.
            boolean bSTPR_SAME = sPrice.price.equals(cache.firstSelection.price);
            for (StradBS sbs : sPrice.callBSs) {
                if (cache.firstSelection.isCall && bSTPR_SAME
                        && sbs.month.equals(cache.firstSelection.month)) {
                    if (bBuy) {
                        sbs.buyState = STATE_SELECTED;
                        sbs.sellState = STATE_DISABLE;
                    } else {
                        sbs.sellState = STATE_SELECTED;
                        sbs.buyState = STATE_DISABLE;
                    }
                } else {
                    sbs.buyState = STATE_DISABLE;
                    sbs.sellState = STATE_DISABLE;
                }
            }
            for (StradBS sbs : sPrice.putBSs) {
                if (!cache.firstSelection.isCall && bSTPR_SAME
                        && sbs.month.equals(cache.firstSelection.month)) {
                    if (bBuy) {
                        sbs.buyState = STATE_SELECTED;
                        sbs.sellState = STATE_DISABLE;
                    } else {
                        sbs.sellState = STATE_SELECTED;
                        sbs.buyState = STATE_DISABLE;
                    }
                } else {
                    sbs.buyState = STATE_DISABLE;
                    sbs.sellState = STATE_DISABLE;
                }
            }
        }
    }

    /**
     * 複式
     *
     * @param bBuy 是否為買方
     */
    private void settleStradByComm_Spread(boolean bBuy) {

        // 取出判斷條件
        String BS1 = cache.selectedStrategy.getBS1();
        // For a defined two-leg strategy with one leg picked, the tapped cell is selected, and
        // other cells stay open only where they could be the strategy's other leg.
        String BS2 = cache.selectedStrategy.getBS2();
        String CP1 = cache.selectedStrategy.getCP1();
        String CP2 = cache.selectedStrategy.getCP2();
        String DATE_REL = cache.selectedStrategy.getDATE_REL();
        String STPR_REL = cache.selectedStrategy.getSTPR_REL();
        String strBS = bBuy ? "01" : "02";
        String strCP = cache.firstSelection.isCall ? "01" : "02";

        int iDATE = stradData.getMonthIndex(cache.firstSelection.month);
        BigDecimal decPrice = new BigDecimal(cache.firstSelection.price);
        // The tap counts as leg 1 when its side and call/put match the strategy's leg 1. Anything
        // else is treated as leg 2, and the other leg's codes then come from leg 1.
        boolean matchTab1 = (strBS.equals(BS1) && strCP.equals(CP1));

        for (StradPrice sPrice : cache.prices) {
            // 判斷StrPrice相同
            boolean bSTPR_SAME = sPrice.price.equals(cache.firstSelection.price);

            BigDecimal dec = new BigDecimal(sPrice.price);
            for (StradBS sbs : sPrice.callBSs) {
                // Cells with both sides already disabled are never reopened here, so reopening
                // them needs resetStartegySelect first.
                if (sbs.buyState != STATE_DISABLE
                        || sbs.sellState != STATE_DISABLE) {
                    if (cache.firstSelection.isCall && bSTPR_SAME
                            && sbs.month.equals(cache.firstSelection.month)) {
                        // The tapped side is selected only if it was not disabled; the click
                        // handler has set firstSelection either way.
                        if (bBuy && sbs.buyState != STATE_DISABLE) {
                            sbs.buyState = STATE_SELECTED;
                            sbs.sellState = STATE_DISABLE;
                        } else if (!bBuy && sbs.sellState != STATE_DISABLE) {
                            sbs.sellState = STATE_SELECTED;
                            sbs.buyState = STATE_DISABLE;
                        }
                    } else {

                        // BS
                        if (matchTab1) {
                            // BS: if the other leg is "01", the sell side is closed and buy kept;
                            // otherwise buy is closed. For example, a buy call plus sell call
                            // strategy tapped on its buy leg leaves only sell open elsewhere.
                            if (BS2.equals("01")) {
                                // Sell
                                sbs.sellState = STATE_DISABLE;
                            } else {
                                // Buy
                                sbs.buyState = STATE_DISABLE;
                            }
                        } else {
                            if (BS1.equals("01")) {
                                // Sell
                                sbs.sellState = STATE_DISABLE;
                            } else {
                                // Buy
                                sbs.buyState = STATE_DISABLE;
                            }
                        }
                        // CP
                        if (matchTab1) {
                            // CP: a call cell is fully closed when the other leg is a put; each
                            // isCall branch runs the same test.
                            if (cache.firstSelection.isCall) {
                                if (CP2.equals("02")) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            } else {
                                if (CP2.equals("02")) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            }
                        } else {
                            if (cache.firstSelection.isCall) {
                                if (CP1.equals("02")) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            } else {
                                if (CP1.equals("02")) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            }
                        }
                        // DATE
                        int compareDate = stradData.getMonthIndex(sbs.month);
                        // DATE: "01" keeps only the first leg's month and "02" only the other
                        // months. With "03", when the tap is leg 1 only earlier month indexes stay
                        // open, and when it is leg 2 only later ones; "04" is the reverse.
                        if (DATE_REL.equals("01")) {
                            if (!sbs.month.equals(cache.firstSelection.month)) {
                                sbs.buyState = STATE_DISABLE;
                                sbs.sellState = STATE_DISABLE;
                                continue;
                            }
                        } else if (DATE_REL.equals("02")) {
                            if (sbs.month.equals(cache.firstSelection.month)) {
                                sbs.buyState = STATE_DISABLE;
                                sbs.sellState = STATE_DISABLE;
                                continue;
                            }
                        } else if (DATE_REL.equals("03")) {
                            if (matchTab1) {
                                if (iDATE <= compareDate) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            } else {
                                if (compareDate <= iDATE) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            }
                        } else if (DATE_REL.equals("04")) {
                            if (matchTab1) {
                                if (iDATE >= compareDate) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            } else {
                                if (compareDate >= iDATE) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            }
                        }
                        // STPR
                        if (STPR_REL.equals("01")) {
                            // STPR: "01" keeps only the first leg's strike and "02" the others.
                            // With "03" and the tap as leg 1, only strikes strictly below it stay
                            // open: a tapped 100 keeps 95 and closes 100 and 105. As leg 2 only
                            // strikes above stay open, and "04" is the reverse. This is the last
                            // test, so no continue is needed.
                            if (!bSTPR_SAME) {
                                sbs.buyState = STATE_DISABLE;
                                sbs.sellState = STATE_DISABLE;
                            }
                        } else if (STPR_REL.equals("02")) {
                            if (bSTPR_SAME) {
                                sbs.buyState = STATE_DISABLE;
                                sbs.sellState = STATE_DISABLE;
                            }
                        } else if (STPR_REL.equals("03")) {
                            if (matchTab1) {
                                if (bSTPR_SAME || decPrice.compareTo(dec) < 0) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                }
                            } else {
                                if (bSTPR_SAME || dec.compareTo(decPrice) < 0) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                }
                            }
                        } else if (STPR_REL.equals("04")) {
                            if (matchTab1) {
                                if (bSTPR_SAME || decPrice.compareTo(dec) > 0) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                }
                            } else {
                                if (bSTPR_SAME || dec.compareTo(decPrice) > 0) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                }
                            }
                        }
                    }
                }
            }
            for (StradBS sbs : sPrice.putBSs) {
                if (sbs.buyState != STATE_DISABLE
                        || sbs.sellState != STATE_DISABLE) {
                    if (!cache.firstSelection.isCall && bSTPR_SAME
                            && sbs.month.equals(cache.firstSelection.month)) {
                        if (bBuy && sbs.buyState != STATE_DISABLE) {
                            sbs.buyState = STATE_SELECTED;
                            sbs.sellState = STATE_DISABLE;
                        } else if (!bBuy && sbs.sellState != STATE_DISABLE) {
                            sbs.sellState = STATE_SELECTED;
                            sbs.buyState = STATE_DISABLE;
                        }
                    } else {
                        // BS
                        if (matchTab1) {
                            if (BS2.equals("01")) {
                                // Sell
                                sbs.sellState = STATE_DISABLE;
                            } else {
                                // Buy
                                sbs.buyState = STATE_DISABLE;
                            }
                        } else {
                            if (BS1.equals("01")) {
                                // Sell
                                sbs.sellState = STATE_DISABLE;
                            } else {
                                // Buy
                                sbs.buyState = STATE_DISABLE;
                            }
                        }
                        // CP
                        if (matchTab1) {
                            if (cache.firstSelection.isCall) {
                                // Put grid: fully closed when the other leg is a call; the
                                // remaining tests match the call grid.
                                if (CP2.equals("01")) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            } else {
                                if (CP2.equals("01")) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            }
                        } else {
                            if (cache.firstSelection.isCall) {
                                if (CP1.equals("01")) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            } else {
                                if (CP1.equals("01")) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            }
                        }
                        // DATE
                        int compareDate = stradData.getMonthIndex(sbs.month);
                        if (DATE_REL.equals("01")) {
                            if (!sbs.month.equals(cache.firstSelection.month)) {
                                sbs.buyState = STATE_DISABLE;
                                sbs.sellState = STATE_DISABLE;
                                continue;
                            }
                        } else if (DATE_REL.equals("02")) {
                            if (sbs.month.equals(cache.firstSelection.month)) {
                                sbs.buyState = STATE_DISABLE;
                                sbs.sellState = STATE_DISABLE;
                                continue;
                            }
                        } else if (DATE_REL.equals("03")) {
                            if (matchTab1) {
                                if (iDATE <= compareDate) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            } else {
                                if (compareDate <= iDATE) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            }
                        } else if (DATE_REL.equals("04")) {
                            if (matchTab1) {
                                if (iDATE >= compareDate) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            } else {
                                if (compareDate >= iDATE) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                    continue;
                                }
                            }
                        }
                        // STPR
                        if (STPR_REL.equals("01")) {
                            if (!bSTPR_SAME) {
                                sbs.buyState = STATE_DISABLE;
                                sbs.sellState = STATE_DISABLE;
                            }
                        } else if (STPR_REL.equals("02")) {
                            if (bSTPR_SAME) {
                                sbs.buyState = STATE_DISABLE;
                                sbs.sellState = STATE_DISABLE;
                            }
                        } else if (STPR_REL.equals("03")) {
                            if (matchTab1) {
                                if (bSTPR_SAME || decPrice.compareTo(dec) < 0) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                }
                            } else {
                                if (bSTPR_SAME || dec.compareTo(decPrice) < 0) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                }
                            }
                        } else if (STPR_REL.equals("04")) {
                            if (matchTab1) {
                                if (bSTPR_SAME || decPrice.compareTo(dec) > 0) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                }
                            } else {
                                if (bSTPR_SAME || dec.compareTo(decPrice) > 0) {
                                    sbs.buyState = STATE_DISABLE;
                                    sbs.sellState = STATE_DISABLE;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Narrows every cell to the sides and grids the selected strategy can use, before any leg is
     * picked. BS "01" is what the pick paths write for a buy, so strategies with only "01" legs
     * close every sell side and those with only "02" legs close every buy side. Call-only or
     * put-only strategies close the whole other grid.
     */
    private void settleStradBySDI() {
        boolean IsETOVisible = (cache.selectedStrategy.getBS1().equals("01") || cache.selectedStrategy
                .getBS2().equals("01"));
        boolean IsETCVisible = (cache.selectedStrategy.getBS1().equals("02") || cache.selectedStrategy
                .getBS2().equals("02"));
        boolean IsCallVisible = (cache.selectedStrategy.getCP1().equals("01") || cache.selectedStrategy
                .getCP2().equals("01"));
        boolean IsPutVisible = (cache.selectedStrategy.getCP1().equals("02") || cache.selectedStrategy
                .getCP2().equals("02"));
        for (StradPrice sPrice : cache.prices) {
            if (IsCallVisible && IsPutVisible) {
                // For a strategy with calls and puts on both sides, leg 1 decides the pairing: BS1
                // "01" keeps call buy and put sell open, and BS1 "02" keeps call sell and put buy
                // open.
                if (IsETOVisible && IsETCVisible) {
                    if (cache.selectedStrategy.getBS1().equals("01")) {
                        // Call賣方
                        for (StradBS sbs : sPrice.callBSs) {
                            sbs.sellState = STATE_DISABLE;
                        }
                        // Put買方
                        for (StradBS sbs : sPrice.putBSs) {
                            sbs.buyState = STATE_DISABLE;
                        }
                    } else if (cache.selectedStrategy.getBS1().equals("02")) {
                        // Call買方
                        for (StradBS sbs : sPrice.callBSs) {
                            sbs.buyState = STATE_DISABLE;
                        }
                        // Put賣方
                        for (StradBS sbs : sPrice.putBSs) {
                            sbs.sellState = STATE_DISABLE;
                        }
                    }
                } else {
                    if (IsETOVisible) {
                        // Call賣方
                        for (StradBS sbs : sPrice.callBSs) {
                            sbs.sellState = STATE_DISABLE;
                        }
                        // Put賣方
                        for (StradBS sbs : sPrice.putBSs) {
                            sbs.sellState = STATE_DISABLE;
                        }
                    } else if (IsETCVisible) {
                        // Call買方
                        for (StradBS sbs : sPrice.callBSs) {
                            sbs.buyState = STATE_DISABLE;
                        }
                        // Put買方
                        for (StradBS sbs : sPrice.putBSs) {
                            sbs.buyState = STATE_DISABLE;
                        }
                    }
                }
            } else {
                if (IsCallVisible) {
                    // Put全部
                    for (StradBS sbs : sPrice.putBSs) {
                        sbs.buyState = STATE_DISABLE;
                        sbs.sellState = STATE_DISABLE;
                    }
                    // Both sides are used on one grid, so only the other grid is closed.
                    if (IsETOVisible && IsETCVisible) {
                        continue;
                    }
                    if (IsETOVisible) {
                        // Call賣方
                        for (StradBS sbs : sPrice.callBSs) {
                            sbs.sellState = STATE_DISABLE;
                        }
                    } else if (IsETCVisible) {
                        // Call買方
                        for (StradBS sbs : sPrice.callBSs) {
                            sbs.buyState = STATE_DISABLE;
                        }
                    }
                } else if (IsPutVisible) {
                    // Call全部
                    for (StradBS sbs : sPrice.callBSs) {
                        sbs.buyState = STATE_DISABLE;
                        sbs.sellState = STATE_DISABLE;
                    }
                    if (IsETOVisible && IsETCVisible) {
                        continue;
                    }
                    if (IsETOVisible) {
                        // Put賣方
                        for (StradBS sbs : sPrice.putBSs) {
                            sbs.sellState = STATE_DISABLE;
                        }
                    } else if (IsETCVisible) {
                        // Put買方
                        for (StradBS sbs : sPrice.putBSs) {
                            sbs.buyState = STATE_DISABLE;
                        }
                    }
                }
            }
        }
    }

    /**
     * 開啟戰略選項視窗
     */
    private void showTacticsWindows(View view) {
        // Each open inflates a new dialog layout and TabHost and replaces tDialog, so the cancel
        // listeners dismiss the latest dialog.
        View items = LayoutInflater.from(activity).inflate(
                R.layout.option_tactics_setup, null);

        Button button_cancel = (Button) items.findViewById(R.id.btn_tactic_cancel);
        button_cancel.setOnClickListener(this);

        tDialog = new Dialog(activity);
        tDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dialog height is 80 percent of popHeight; for example, 1800 gives 1440 pixels.
        ViewGroup.LayoutParams tactics_params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                (int) (popHeight * 0.8));

        setTabView(items);
        int index = tabIndex = fs.getTabIndex();
        // 單式時，回復記錄時，有超過範圍重設為single開頭
        if (style == StyleType.Single && index > 1) tabIndex = 0;
        // For example, a saved tab 3 opens tab 0 here, and CustomAdapter then compares its tabs
        // against 0.
        tabs.setCurrentTab(tabIndex);

        tDialog.setContentView(items, tactics_params);
        tDialog.show();
    }

    private void updateButton() {
        // Single style enables Confirm with one leg. Multi style needs both legs for Confirm but
        // allows Reset with one.
        if (cache.firstSelection != null) {
            if (style == StyleType.Single) {
                mConfirmButton.setEnabled(true);
                mResetButton.setEnabled(true);
            } else {
                if (cache.secondSelection != null) {
                    mConfirmButton.setEnabled(true);
                }
                mResetButton.setEnabled(true);
            }
        } else {
            mConfirmButton.setEnabled(false);
            mResetButton.setEnabled(false);
        }
    }

    /**
     * Appends each target string to source, dropping its last two characters when slice is set.
     * For example, "ABCDE" becomes "ABC", and a string shorter than two characters makes substring
     * throw.
     */
    public void addItems(ArrayList<String> source, String[] target, boolean slice) {
        if (slice) {
            for (String s : target) {
                source.add(s.substring(0, s.length() - 2));
            }
        } else {
            for (String s : target) {
                source.add(s);
            }
        }
    }

    /**
     * Closes only the grid popup, not an open tactics dialog.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The cancel buttons of every tactics tab and of the dialog footer route here.
        tDialog.dismiss();
    }

    /**
     * 設置popup item監聽
     *
     * @param listener 項目點選監聽
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // listView is the price column, the list whose rows are plain items.
        listView.setOnItemClickListener(listener);
    }

    /**
     * 以指定view所在視窗顯示popup
     */
    public void showAsDropDown(View view) {
        // The popup is shown centred in view's window with a y offset of the status bar height.
        // The focus and outside-touch flags change after showing, so update() is needed to apply
        // them to the visible window.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, statusBarHeight);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Adds one tab whose content is the layout id and whose list shows items; position is the tab
     * index, passed to CustomAdapter for highlighting. The cancel button and the list are found by
     * their tags "button_cancel" and "list".
     */
    private void setTabView(String str, int id, final ArrayList<TacticsItem> items, final int position) {
        android.widget.TabHost.TabSpec tabSpec = tabs.newTabSpec(str);
        tabSpec.setContent(id);
        tabSpec.setIndicator(str);
        Button btnCancel = (Button) tabs.findViewById(id).findViewWithTag("button_cancel");
        btnCancel.setOnClickListener(this);
        ListView tabItemlist = (ListView) tabs.findViewById(id).findViewWithTag("list");
        CustomAdapter adapter = new CustomAdapter(items, position);
        tabItemlist.setAdapter(adapter);
        tabItemlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                // The dialog is dismissed first; setStradList then reads tabs.getCurrentTab() to
                // know which tab's strategy array pos indexes.
                tDialog.dismiss();
                setStradList(items, pos);
            }
        });
        tabItemlist.requestFocus();
        tabItemlist.setVisibility(View.VISIBLE);

        tabs.addTab(tabSpec);
    }

    /**
     * One strategy entry in the dialog: display name, icon resource and the description shown by
     * the info button.
     */
    class TacticsItem {
        String name;
        int image;
        String info;
    }

    /**
     * Forwards each touch to the horizontal scroll view inside owner.mHead and returns false so
     * the touched view still handles it.
     */
    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
        PopOption owner;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            HorizontalScrollView headSrcrollView = (HorizontalScrollView) owner.mHead
                    .findViewById(R.id.MyHScrollViewRight);
            headSrcrollView.onTouchEvent(event);
            return false;
        }
    }

    /**
     * Holds all grid state for one popup: the sorted strike rows, the two picked cells, which are
     * references into those rows, the strategy table per tab and the chosen strategy.
     */
    private class Cache {
        ArrayList<StradPrice> prices = new ArrayList<StradPrice>();

        StradBS firstSelection;
        StradBS secondSelection;

        StrategyDetailInfo selectedStrategy;

        /**
         * Indexed [tab][position]; the tab count is tabCount, either two or four.
         */
        StrategyDetailInfo[][] strategies;

        int tabIndex = 0;
        int tabCount = 0;
        int strategyIndex;
        /**
         * 目 前 成 交 價
         */
        String currentPrice;
        /**
         * Row to scroll to, set by findBalancePrice; -1 when every strike is below the target.
         */
        int balancePriceIndex = 0;
    }

    /**
     * One month cell for one strike and side. enabled is true only for months that list the
     * strike. buyState and sellState hold the STATE_ constants and start at 0, which is
     * STATE_DISABLE.
     */
    private class StradBS {
        String price;
        String code;
        String month;
        boolean isCall;
        boolean enabled;

        int buyState;
        int sellState;

        public StradBS(String strPrice, String strCode, String strMonth, boolean bCall) {
            this.price = strPrice;
            this.code = strCode;
            this.month = strMonth;
            this.isCall = bCall;
        }

        /**
         * Compares by value: strike, month and side. The click handler uses equals instead, which
         * StradBS inherits as identity.
         */
        public boolean isSame(StradBS newObj) {
            return (this.price.equals(newObj.price)) &&
                    (this.month.equals(newObj.month)) &&
                    (this.isCall == newObj.isCall);
        }
    }

    /**
     * BSGroup Adapter
     */
    private class BSGroupAdapter extends BaseAdapter {
        private Context mContext;
        private int mMonthCount;
        private boolean mCallPut;

        public BSGroupAdapter(Context context, int monthCount, boolean callPut) {
            mContext = context;
            mMonthCount = monthCount;
            mCallPut = callPut;
        }

        @Override
        public int getCount() {
            // One row per strike, the same count as the price adapter, so the three synced lists
            // stay row-aligned.
            return cache.prices.size();
        }

        @Override
        public Object getItem(int position) {
            if ((position >= 0) && (position < cache.prices.size())) {
                return cache.prices.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // New rows get a ViewHolder registered in the call or put holder list so later state
            // changes can redraw them; recycled rows are retagged to the new strike's cells.
            // Either way the row is redrawn from the cell states.
            StradPrice sPrice = (StradPrice) getItem(position);
            ViewHolder holder;
            if (row == null) {
                holder = new ViewHolder(mContext, sPrice, position,
                        mMonthCount, mCallPut);
                if (mCallPut) {
                    mCallHolder.add(holder);
                } else {
                    mPutHolder.add(holder);
                }
                row = holder.rowLayout;
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
                holder.update(sPrice, position, mCallPut);
            }
            holder.updateViews();
            return row;
        }
    }

    /**
     * BSGroup Holder
     */
    private class ViewHolder {
        /**
         * Row of radio groups, one per month. Each group is tagged with its StradBS; child 0 is
         * the buy button and child 1 the sell button.
         */
        LinearLayout rowLayout;
        SegmentedRadioGroup[] radioGroups;

        public ViewHolder(Context context, StradPrice sPrice, int position,
                          int monthCount, boolean callPut) {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.VERTICAL);
            int dip2pix_2 = CommonUtility.dip2px(context, 2);
            rowLayout.setPadding(0, dip2pix_2, 0, dip2pix_2);

            int width = context.getResources().getDimensionPixelSize(
                    R.dimen.acc_strad_month_column_width);
            // This also overwrites the shared mRowHeight field.
            mRowHeight = activity.getResources().getDimensionPixelSize(
                    R.dimen.acc_strad_row_height);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mRowHeight);
            ViewGroup.LayoutParams colParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtility.dip2px(context, 2));

            LinearLayout innerLayout = new LinearLayout(context);
            innerLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Call rows align right and put rows left, so both grids sit against the price column.
            innerLayout.setGravity(callPut ? Gravity.RIGHT | Gravity.CENTER_VERTICAL
                    : Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rowLayout.addView(innerLayout, rowParams);

            radioGroups = new SegmentedRadioGroup[monthCount];
            for (int i = 0; i < monthCount; i++) {
                SegmentedRadioGroup srg = (SegmentedRadioGroup) activity
                        .getLayoutInflater().inflate(
                                R.layout.option_strategy_bs_group, null);
                srg.getChildAt(0).setOnClickListener(mBSGroupButtonClick);
                srg.getChildAt(1).setOnClickListener(mBSGroupButtonClick);
                innerLayout.addView(srg, colParams);
                // Call groups take callBSs[i], whose months run in reverse MonthList order,
                // matching the reversed call headers.
                srg.setTag(callPut ? sPrice.callBSs[i] : sPrice.putBSs[i]);
                radioGroups[i] = srg;
            }

            View sep = new View(context);
            sep.setBackgroundResource(R.drawable.t_sep);
            rowLayout.addView(sep, sepParams);
        }

        /**
         * position is not used; only the tags change, and updateViews must be called to redraw.
         */
        public void update(StradPrice sPrice, int position, boolean callPut) {
            int count = radioGroups.length;
            for (int i = 0; i < count; i++) {
                radioGroups[i].setTag(callPut ? sPrice.callBSs[i]
                        : sPrice.putBSs[i]);
            }
        }

        public void updateViews() {
            int count = radioGroups.length;
            for (int i = 0; i < count; i++) {
                SegmentedRadioGroup srg = radioGroups[i];
                RadioButton buyRadio = (RadioButton) srg.getChildAt(0);
                RadioButton sellRadio = (RadioButton) srg.getChildAt(1);
                StradBS sbs = (StradBS) srg.getTag();
                // The check is cleared first, so a disabled side, which the switch leaves
                // unchecked, never shows as checked.
                srg.clearCheck();

                if (sbs.enabled) {
                    switch (sbs.buyState) {
                        case STATE_NORMAL:
                            buyRadio.setEnabled(true);
                            buyRadio.setChecked(false);
                            break;

                        case STATE_SELECTED:
                            buyRadio.setEnabled(true);
                            buyRadio.setChecked(true);
                            break;

                        case STATE_DISABLE:
                            buyRadio.setEnabled(false);
                            break;
                    }
                    switch (sbs.sellState) {
                        case STATE_NORMAL:
                            sellRadio.setEnabled(true);
                            sellRadio.setChecked(false);
                            break;

                        case STATE_SELECTED:
                            sellRadio.setEnabled(true);
                            sellRadio.setChecked(true);
                            break;

                        case STATE_DISABLE:
                            sellRadio.setEnabled(false);
                            break;
                    }
                } else {
                    // Unlisted month: both buttons are disabled, whatever the states say.
                    buyRadio.setEnabled(false);
                    sellRadio.setEnabled(false);
                }
            }
        }
    }

    /**
     * One strike row with a call cell and a put cell per month, all sharing the strike's code.
     * Call cells are stored in reverse month order and put cells in MonthList order.
     */
    private class StradPrice {
        String price;
        int monthCount;
        StradBS[] callBSs;
        StradBS[] putBSs;

        public StradPrice(String price, String strCode, int monthCount) {
            this.price = price;
            this.monthCount = monthCount;
            callBSs = new StradBS[monthCount];
            putBSs = new StradBS[monthCount];

            for (int i = 0; i < monthCount; i++) {
                callBSs[i] = new StradBS(price, strCode, getMonth(i, true), true);
                putBSs[i] = new StradBS(price, strCode, getMonth(i, false), false);
            }
        }

        public void addMonth(int monthIndex) {
            // Maps one month index into both arrays: with three months, index 0 enables call cell
            // 2 and put cell 0. The index comes from fo_o_list while cell months come from
            // MonthList, so both must list months in the same order.
            int ci = monthCount - monthIndex - 1;
            callBSs[ci].enabled = true;
            callBSs[ci].buyState = STATE_NORMAL;
            callBSs[ci].sellState = STATE_NORMAL;

            putBSs[monthIndex].enabled = true;
            putBSs[monthIndex].buyState = STATE_NORMAL;
            putBSs[monthIndex].sellState = STATE_NORMAL;
        }

        public String getMonth(int index, boolean isCall) {
            // Inverse of the index mapping in addMonth.
            int realIndex = isCall ? monthCount - index - 1 : index;
            return MonthList[realIndex];
        }
    }

    /**
     * Price Group Adapter
     */
    private class PriceGroupAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Captured once when the adapter is built; null when findBalancePrice did not set a
         * current price.
         */
        private String mCurrentPrice = "";

        public PriceGroupAdapter(Context context) {
            mContext = context;
            mCurrentPrice = cache.currentPrice;
        }

        @Override
        public int getCount() {
            return cache.prices.size();
        }

        @Override
        public Object getItem(int position) {
            if ((position >= 0) && (position < cache.prices.size())) {
                return cache.prices.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            StradPrice sPrice = (StradPrice) getItem(position);
            if (row == null) {
                row = new LinearLayout(mContext);
                LinearLayout rowLayout = (LinearLayout) row;
                rowLayout.setOrientation(LinearLayout.VERTICAL);
                int dip2pix_2 = CommonUtility.dip2px(mContext, 2);
                rowLayout.setPadding(0, dip2pix_2, 0, dip2pix_2);

                mRowHeight = activity.getResources().getDimensionPixelSize(
                        R.dimen.acc_strad_row_height);
                ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight);
                ViewGroup.LayoutParams sepParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        CommonUtility.dip2px(mContext, 2));
                TextView priceText = new TextView(mContext);
                priceText.setTag("strad_price");
                priceText.setTextSize(mPriceTextSize);
                priceText.setGravity(Gravity.CENTER);
                priceText.setSingleLine(true);
                rowLayout.addView(priceText, rowParams);

                View sep = new View(mContext);
                sep.setBackgroundResource(R.drawable.t_sep);
                rowLayout.addView(sep, sepParams);
            }
            LinearLayout rowLayout = (LinearLayout) row;
            TextView priceText = (TextView) rowLayout
                    .findViewWithTag("strad_price");
            priceText.setText(sPrice.price.trim());
            // The strike closest to the target price is shown in yellow and every other in white.
            // The colour is set on every bind, so recycled rows do not keep it.
            if (mCurrentPrice != null && mCurrentPrice.equals(sPrice.price)) {
                priceText.setTextColor(Color.YELLOW);
            } else {
                priceText.setTextColor(Color.WHITE);
            }

            return row;
        }
    }

    private class CustomAdapter extends BaseAdapter {

        private ArrayList<TacticsItem> Item;
        /**
         * Index of the tab this list belongs to, compared with the outer tabIndex to decide
         * highlighting.
         */
        private int tIndex = 0;

        public CustomAdapter(ArrayList<TacticsItem> tacticsItems, int index) {

            this.Item = tacticsItems;
            tIndex = index;
        }

        @Override
        public int getCount() {
            return (Item == null) ? 0 : Item.size();
        }

        @Override
        public Object getItem(int index) {

            // Returns no item; the click handling works from the position instead.
            return null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder rowHolder;
            if (convertView == null) {
                int w = parent.getWidth();
                // Splits the row five to one between the name area and the info area; for example,
                // a 600-pixel list gives 500 and 100.
                int leftWidth = w * 5 / 6;
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.option_tactics_listview_item, null);
                rowHolder = new ViewHolder();
                convertView.setTag(rowHolder);
                convertView.findViewById(R.id.left).getLayoutParams().width = leftWidth;
                convertView.findViewById(R.id.right).getLayoutParams().width = w - leftWidth;
                rowHolder.icon = (ImageView) convertView
                        .findViewById(R.id.tactics_icon);
                rowHolder.name = (TextView) convertView
                        .findViewById(R.id.tactics_name);
                rowHolder.infoButton = (ImageView) convertView
                        .findViewById(R.id.tactics_info);
                rowHolder.infoText = (TextView) convertView
                        .findViewById(R.id.tv_tactics_info_text);
                LinearLayout layout = (LinearLayout) convertView
                        .findViewById(R.id.tactic_main_layout);

                // The highlight is applied only when a row view is first created: to the saved
                // position in the saved tab, or to row 0 in any other tab. Recycled rows keep
                // whatever background they already had.
                if ((fs.getTabSelect() == position) && tIndex == tabIndex) {
                    layout.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.drawable.btn_tactic_p));
                } else if ((position == 0) && tIndex != tabIndex) {
                    layout.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.drawable.btn_tactic_p));
                }

            } else {
                rowHolder = (ViewHolder) convertView.getTag();
            }

            rowHolder.icon.setImageResource(Item.get(position).image);
            rowHolder.name.setText(Item.get(position).name);

            // The info button toggles the strategy description, and the text is set each time it
            // is shown.
            rowHolder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowHolder.infoText.getVisibility() == View.VISIBLE) {
                        rowHolder.infoText.setVisibility(View.GONE);
                    } else {
                        rowHolder.infoText.setVisibility(View.VISIBLE);
                        rowHolder.infoText.setText(Item.get(position).info);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views so that recycled rows skip the lookups.
         */
        private final class ViewHolder {
            ImageView icon;
            TextView name;
            ImageView infoButton;
            TextView infoText;
        }
    }

}
