/*
 * Shows an index and its constituent stocks as a sortable table of price change, amount and
 * weight, and keeps it current from push updates. When server "S" reports status 0, queryData
 * requests the list, and its callback builds ProductRow entries, ranks them, measures the columns
 * and sorts by amount. It then posts CALLBACK so the handler builds the views and registers the
 * codes for push on "P". pushAlarm merges each pushed item into items, marks changed constituents
 * in pushFlag and posts UPDATE_VIEW, which rebuilds only the marked rows, re-ranks them, re-sorts
 * by the current column and redraws. Titles and body scroll through one shared touch listener so
 * they move together.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceView;
import com.drateto.widget.ProductBaseInfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public abstract class IndexFundsFlow extends BaseFragment implements IObserver
{
    /**
     * Market code read from the settings key MarketType in onAttach and sent with the range query.
     */
    protected String marketType;
    /**
     * When true, bar columns 2 and 5 are shown and the bottom menu is hidden; it is saved under
     * SCREEN_MODE and restored in onCreate so it survives re-creation.
     */
    protected boolean screenMode;

    private static final String SCREEN_MODE = "screenmode";

    /**
     * Last parsed list: element 0 is the index row shown in productBaseInfoView, later elements
     * are the constituents behind productRow, and pushAlarm updates them in place.
     */
    private ArrayList <STKItem> items;
    private LinearLayout layout_2;
    private View actionbar = null;
    private boolean moniterPushEvent;
    private Button back;
    private ImageView btnRight;

    /**
     * Number of constituent rows, one less than items.size() because the first item is the index.
     */
    private int count;
    /**
     * Index amount in whole units of 100,000,000 (truncated), used as the denominator for the
     * amount bar in GridView.onDraw.
     */
    private int POWMoney;
    /**
     * Handler message codes; CALLBACK has no initializer and so is 0, which keeps it apart from
     * POW_PUSH 2 and UPDATE_VIEW 3.
     */
    private static int CALLBACK;
    private static int PUSH = 1;
    private static int POW_PUSH = 2;
    private static int UPDATE_VIEW = 3;
    /**
     * Codes of every item, the index included, registered for push on server "P".
     */
    private String idCodes[];
    private TextView title;
    private ProductBaseInfoView productBaseInfoView;
    private ScrollView scrollView;
    private boolean hasPush;
    private long beforePushProcessTime;
    private int drawPushDataGapTime = 10000;

    /**
     * Column indices shared by compareColumn, the title view ids and columnWidth; 2 and 5 are the
     * bar columns, which are never sorted.
     */
    private static final int SORT_NAME_COLUMN = 0;
    private static final int SORT_UPDN_COLUMN = 1;
    private static final int SORT_MONEY_COLUMN = 3;
    private static final int SORT_PROPORTION_COLUMN = 4;
    /**
     * Values held in sort; one direction is shared by all columns and flips on every title click.
     */
    private static final int SORT_TYPE_DESC = 1;
    private static final int SORT_TYPE_ASC = 2;

    private static final int COMPARE_NAME = 0;
    private static final int COMPARE_UPDN = 1;
    private static final int COMPARE_MONEY = 3;
    private static final int COMPARE_PROPORTION = 4;

    /**
     * Last touch position seen by the view in controlView, used to turn each move into a scroll
     * delta.
     */
    private int downX;
    private int downY;
    /**
     * View that received the touch sequence in progress, or null between sequences.
     */
    private View controlView;
    private VelocityTracker velocityTracker;
    private HorizontalScrollView bodyHSV;
    private HorizontalScrollView titleHSV;
    private GridView rightView;
    private LinearLayout titleLinearLayout;
    private LinearLayout otherTitleLayout;

    /**
     * Separate arrays over the same ProductRow objects, because Arrays.copyOfRange copies
     * references, so text changed through one is seen through the other while their order can
     * differ; tempproductRow is the display-order array both GridViews hold.
     */
    private ProductRow productRow[];
    private ProductRow tempproductRow[];
    /**
     * Six content widths in pixels indexed by column, without padding; the array is handed by
     * reference to both GridViews, so calculateColumnWidth changes what they use.
     */
    private int columnWidth[];
    private String columnTitle[];
    /**
     * Width of the text "9", used as padding on each side of every column.
     */
    private int columnPaddingSize;
    private float fontSize;

    private GridView leftView;
    /**
     * sort is SORT_TYPE_DESC or SORT_TYPE_ASC and applies to sortColumn, whose title shows the
     * direction triangle.
     */
    private int sort;
    private boolean isTouchOrder;

    private int sortColumn;

    /**
     * Writes a dense rank into each row's range and proportion text, so equal values share a
     * number and the next distinct value gets the next one. Each pass sorts tempproductRow
     * descending, strips any earlier "(..)" suffix and appends the rank padded to two digits. A
     * zero value gets "(--)" instead and does not advance the count. Example ranges +3.00%,
     * +3.00%, +1.50%, 0% get (01), (01), (02), (--). The array ends up ordered by proportion, so
     * callers sort again afterwards.
     */
    private void appendSortNumber()
    {
        // The comparator reads only the text before "%", so a suffix left from an earlier pass
        // does not disturb this sort.
        compareColumn(tempproductRow, SORT_UPDN_COLUMN, false);

        String tempRange = "";
        int number = 0;
        for (int f = 0; f < count; f++)
        {
            if (tempproductRow[f].range.indexOf("(") > -1)
            {
                tempproductRow[f].range = tempproductRow[f].range.substring(0, tempproductRow[f].range.indexOf("("));
            }
            // The comparison uses the text after the old suffix is stripped.
            if (!tempRange.equals(tempproductRow[f].range)
                && !tempproductRow[f].range.equals("0%"))
            {
                number++;
            }
            tempRange = tempproductRow[f].range;
            if (tempproductRow[f].range.equals("0%"))
            {
                tempproductRow[f].range = tempproductRow[f].range + "(--)";
            }
            else
            {
                tempproductRow[f].range = tempproductRow[f].range + "(" + ((number < 10) ? "0" : "") + Integer.toString(number) + ")";
            }
        }

        // Second pass ranks the weight column the same way, with the count restarted.
        compareColumn(tempproductRow, SORT_PROPORTION_COLUMN, false);

        tempRange = "";
        number = 0;
        for (int f = 0; f < count; f++)
        {
            if (tempproductRow[f].proportion.indexOf("(") > -1)
            {
                tempproductRow[f].proportion = tempproductRow[f].proportion.substring(0, tempproductRow[f].proportion.indexOf("("));
            }
            // Zero weight is matched as "0.00%", the form written when the index amount is zero.
            if (!tempRange.equals(tempproductRow[f].proportion)
                && !tempproductRow[f].proportion.equals("0.00%"))
            {
                number++;
            }
            tempRange = tempproductRow[f].proportion;
            if (tempproductRow[f].proportion.equals("0.00%"))
            {
                tempproductRow[f].proportion = tempproductRow[f].proportion + "(--)";
            }
            else
            {
                tempproductRow[f].proportion = tempproductRow[f].proportion + "(" + ((number < 10) ? "0" : "") + Integer.toString(number) + ")";
            }
        }
    }

    /** 計算每欄的寬度 */
    private void calculateColumnWidth()
    {
        // j walks the four text columns, and k maps them to columnWidth indices 0, 1, 3 and 4.
        // Each width starts at its title's text width and grows to the widest cell text at
        // fontSize. Because this runs after appendSortNumber, the rank suffixes are included in
        // the measurement.
        int k=0;
        for (int j = 0; j < 4; j++)
        {
            if (j == 0)
            {
                k = 0;
            }
            else if (j == 1)
            {
                k = 1;
            }
            else if (j == 2)
            {
                k = 3;
            }
            else if (j == 3)
            {
                k = 4;
            }
            columnWidth[k] = UICalculator.getTextWidth(columnTitle[k], fontSize);
            for (int i = 0; i < count; i++)
            {
                String title = "";
                if (j == 0)
                {
                    title = tempproductRow[i].name;
                }
                else if (j == 1)
                {
                    title = tempproductRow[i].range;
                }
                else if (j == 2)
                {
                    title = tempproductRow[i].money;
                }
                else if (j == 3)
                {
                    title = tempproductRow[i].proportion;
                }
                columnWidth[k] = Math.max(columnWidth[k], UICalculator.getTextWidth(title, fontSize));
            }
        }
        // Whatever screen width is left is split evenly between bar columns 2 and 5 in either
        // mode. The four text widths, padding on both sides of all six columns and one pixel per
        // column are subtracted first. Example: width 1080 with text widths 100+120+140+130=490
        // and columnPaddingSize 10 adds 120, plus 6 gives 616, so each bar column gets
        // (1080-616)/2 = 232.
        int total = 0;
        total += columnWidth[0];
        total += columnWidth[1];
        total += columnWidth[3];
        total += columnWidth[4];

        total += (columnPaddingSize * 2) * 6;
        total += 6;
        if (true == screenMode)
        {
            columnWidth[2] = columnWidth[5] = ((int) UICalculator.getWidth(context) - total) / 2;
        }
        else
        {
            columnWidth[2] = columnWidth[5] = ((int) UICalculator.getWidth(context) - total) / 2;
        }
    }

    /** 個股依據設定的標題及排序自動排序 */
    private void compareColumn(ProductRow productRow[], int column, final boolean ascending)
    {
        // Sorts the given array in place. Column 0 compares names as strings, columns 1 and 4
        // parse the number before "%", column 3 parses the number before "億", and any other column
        // leaves the order unchanged. An exception inside one comparison, such as a missing "%"
        // making substring fail, makes that pair compare equal. ascending false gives
        // largest-first, which the ranking and the default amount sort use.
        if (column == 0)
        {
            Arrays.sort(productRow, new Comparator <ProductRow>()
            {
                @Override
                public int compare(ProductRow productRow, ProductRow productRow2)
                {
                    try
                    {
                        if (ascending)
                        {
                            return productRow.name.compareTo(productRow2.name);
                        }
                        return productRow2.name.compareTo(productRow.name);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }
        else if (column == 1) // 升降排序
        {
            Arrays.sort(productRow, new Comparator <ProductRow>()
            {
                @Override
                public int compare(ProductRow productRow, ProductRow productRow2)
                {
                    try
                    {
                        String v1 = productRow.range;
                        // The sign prefix stays in the parsed text, so "-2.10" sorts below
                        // "+0.50".
                        v1 = v1.substring(0, v1.indexOf("%"));
                        String v2 = productRow2.range;
                        v2 = v2.substring(0, v2.indexOf("%"));

                        return compareDouble(v1, v2, ascending);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }
        else if (column == 3)//金額排序
        {
            Arrays.sort(productRow, new Comparator <ProductRow>()
            {
                public int compare(ProductRow productRow, ProductRow productRow2)
                {
                    try
                    {
                        String v1 = productRow.money;
                        // Works only when the amount text contains 億, as part of the BILLION
                        // suffix added in queryData; otherwise indexOf returns -1, substring
                        // throws and the pair counts as equal.
                        v1 = v1.substring(0, v1.indexOf("億"));
                        String v2 = productRow2.money;
                        v2 = v2.substring(0, v2.indexOf("億"));
                        return compareDouble(v1, v2, ascending);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }
        else if (column == 4)//權值佔比排序
        {
            try
            {
                Arrays.sort(productRow, new Comparator <ProductRow>()
                {
                    public int compare(ProductRow productRow, ProductRow productRow2)
                    {
                        try
                        {
                            String v1 = productRow.proportion;
                            v1 = v1.substring(0, v1.indexOf("%"));
                            String v2 = productRow2.proportion;
                            v2 = v2.substring(0, v2.indexOf("%"));
                            return compareDouble(v1, v2, ascending);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /** 數字排序比較 */
    private int compareDouble(String v1, String v2, boolean ascending)
    {
        // Text that does not parse counts as 0.0, so such rows sort among zero values instead of
        // stopping the sort. Descending order swaps the operands rather than negating the result.
        try
        {
            Double d1, d2;
            try
            {
                d1 = Double.parseDouble(v1);
            }
            catch (Exception ex)
            {
                d1 = 0.0;
            }
            try
            {
                d2 = Double.parseDouble(v2);
            }
            catch (Exception ex)
            {
                d2 = 0.0;
            }

            if (ascending)
            {
                return d1.compareTo(d2);
            }
            return d2.compareTo(d1);
        }
        catch (Exception ex2)
        {
        }
        return 0;
    }

    /**
     * Builds the whole table into layout_2 once data has arrived. It adds the header panel, then a
     * title row with column 0 fixed and columns 1 to 5 inside titleHSV. Below that comes a
     * vertical scrollView holding leftView for names beside bodyHSV with rightView. This keeps
     * names in place while the other columns scroll sideways. All three scrolling views share
     * scrollViewTouchControl, which moves titleHSV and bodyHSV together. Both GridViews get the
     * same tempproductRow and columnWidth arrays.
     */
    private void getFoundView()
    {
        // ~~~~~~~~~~~~~~~~~~~~~~~~~~Layout add View~~~~~~~~~~~~~~~~~~~~~~~~~~~//
        layout_2.removeAllViews();
        // The header panel shows the index item, and its own panel height sets the height of this
        // row.
        layout_2.addView(productBaseInfoView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, productBaseInfoView.getPanelHeight()));

        this.titleLinearLayout = new LinearLayout(this.context);
        titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        drawTitle(0, titleLinearLayout);

        otherTitleLayout = new LinearLayout(this.context);
        otherTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int c = 1; c < 6; c++)
        {
            drawTitle(c, otherTitleLayout);
        }

        titleHSV = new HorizontalScrollView(context);
        titleHSV.setVerticalScrollBarEnabled(false);
        titleHSV.setHorizontalScrollBarEnabled(false);
        titleHSV.setOnTouchListener(scrollViewTouchControl);
        titleHSV.addView(otherTitleLayout);
        // titleHSV sits after the fixed column 0 title, mirroring leftView and bodyHSV in the
        // body.
        titleLinearLayout.addView(titleHSV);
        layout_2.addView(this.titleLinearLayout);

        this.scrollView = new ScrollView(this.context);
        this.scrollView.setVerticalScrollBarEnabled(false);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setOnTouchListener(scrollViewTouchControl);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the table take the height left under the header and titles.
        vp.weight = 1.0f;
        layout_2.addView(scrollView, vp);
        LinearLayout hLayout = new LinearLayout(context);
        hLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(hLayout);

        leftView = new GridView(context, true);
        leftView.setFontSize((int) fontSize, columnPaddingSize);
        leftView.setProductRow(tempproductRow);
        leftView.setCount(count);
        leftView.setColumnWidth(columnWidth);
        hLayout.addView(leftView);

        bodyHSV = new HorizontalScrollView(context);
        bodyHSV.setVerticalScrollBarEnabled(false);
        bodyHSV.setHorizontalScrollBarEnabled(false);
        bodyHSV.setOnTouchListener(scrollViewTouchControl);
        rightView = new GridView(context, false);
        rightView.setFontSize((int) fontSize, columnPaddingSize);
        rightView.setProductRow(tempproductRow);
        rightView.setCount(count);
        rightView.setColumnWidth(columnWidth);
        bodyHSV.addView(rightView);
        hLayout.addView(bodyHSV);
    }

    /**
     * Adds one title cell whose view id is its column number, so the click handler knows which
     * column was tapped. On sortColumn the triangle is type 2 for descending and type 1 for
     * ascending; other sortable columns get type 0. Bar columns 2 and 5 get no triangle and no
     * click handler, and are hidden unless screenMode. The cell width is the column width plus
     * padding on both sides with a one-pixel margin, as in GridView, so titles line up with the
     * body.
     */
    private void drawTitle(final int column, LinearLayout linearLayout)
    {
        LinearLayout vLayout = new LinearLayout(context);
        vLayout.setOrientation(LinearLayout.HORIZONTAL);
        vLayout.setId(column);
        TextView titleTextView = UICalculator.drawTextView(context, columnTitle[column], (int) fontSize, false, Color.WHITE, false, -999, Gravity.CENTER);
        titleTextView.setId(column + 10);
        vLayout.addView(titleTextView);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vp.gravity = Gravity.CENTER;
        vp.leftMargin = (int) (fontSize / 4f);
        if (column != 2 && column != 5)
        {
            if (column == sortColumn)
            {
                if (sort == SORT_TYPE_DESC)
                {
                    vLayout.addView(FinanceView.getSortTriangleView(context, 2, (int) fontSize * 2), vp);
                }
                else if (sort == SORT_TYPE_ASC)
                {
                    vLayout.addView(FinanceView.getSortTriangleView(context, 1, (int) fontSize * 2), vp);
                }
            }
            else
            {
                vLayout.addView(FinanceView.getSortTriangleView(context, 0, (int) fontSize * 2), vp);
            }

            vLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    isTouchOrder = true;
                    int column = view.getId();
                    // One direction is shared by all columns, so tapping a new column flips the
                    // last direction; after the default amount sort, the first tap on the name
                    // column sorts ascending.
                    sort = (sort == SORT_TYPE_DESC) ? SORT_TYPE_ASC : SORT_TYPE_DESC;
                    sortColumn = column;
                    // Sorting tempproductRow in place reorders the array both GridViews already
                    // hold, so invalidating them is enough to redraw the rows.
                    compareColumn(tempproductRow, column, sort != SORT_TYPE_DESC);
                    // removeAllViews also detaches titleHSV, so it is added back after the column
                    // 0 title to keep the same layout.
                    titleLinearLayout.removeAllViews();
                    drawTitle(0, titleLinearLayout);
                    otherTitleLayout.removeAllViews();
                    for (int c = 1; c < 6; c++)
                    {
                        drawTitle(c, otherTitleLayout);
                    }
                    titleLinearLayout.addView(titleHSV);

                    leftView.invalidate();
                    rightView.invalidate();
                    isTouchOrder = false;
                }
            });
        }
        vLayout.setGravity(Gravity.CENTER);
        vLayout.setBackgroundResource(R.drawable.title_bar);
        vp = new LinearLayout.LayoutParams(columnWidth[column] + (columnPaddingSize * 2), LinearLayout.LayoutParams.WRAP_CONTENT);
        vp.leftMargin = 1;
        if (column == 2 || column == 5)
        {
            if (screenMode)
            {
                vLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                vLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            vLayout.setVisibility(View.VISIBLE);
        }
        linearLayout.addView(vLayout, vp);
    }

    /** 檢查是否已註冊此報價 **/
    private boolean getPushFlag(ArrayList <String> list, String item)
    {
        // A null list counts as not registered.
        if (list == null)
        {
            return false;
        }

        return list.contains(item);
    }

    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus)
    {
        super.onNetworkStatus(networkStatus);
        // Only status 0 triggers work: the query server "S" fetches the list again, and the push
        // server "P" registers the known codes again.
        if (networkStatus.status == 0)
        {
            if (networkStatus.serverName.equals("S"))
            {
                queryData();
            }
            else if (networkStatus.serverName.equals("P"))
            {
                PublishTelegram.getInstance().register("P", idCodes);
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        marketType = settings.getString("MarketType");
        if (marketType.equals("01ZZ"))
        {

        }
        else if (marketType.equals("02ZZ"))
        {

        }
        messageProperties = CommonUtility.getMessageProperties(activity);
        productBaseInfoView = new ProductBaseInfoView(activity, 1);
        // Font size is 18 scaled by the screen ratio, and every measured width below depends on
        // it; columns 2 and 5 get a blank title because they hold bars.
        fontSize = UICalculator.getRatioWidth(activity, 18);
        columnPaddingSize = UICalculator.getTextWidth("9", fontSize);
        columnTitle = new String[] {
            messageProperties.getProperty("INDEX_PRODUCT"),
            messageProperties.getProperty("INDEX_UPDNPRICE"),
            " ",
            messageProperties.getProperty("INDEX_MONEY"),
            messageProperties.getProperty("INDEX_WEIGHT"),
            " "
        };
        columnWidth = new int[6];
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the mode saved by onSaveInstanceState; without it a re-created fragment starts
        // with screenMode false.
        if (savedInstanceState != null)
        {
            this.screenMode = savedInstanceState.getBoolean(SCREEN_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        if (this.screenMode)
        {
            ShowBottomMenu(false);
        }
        else
        {
            ShowBottomMenu(true);
        }
        setRetainInstance(false);
        // The inflated layout is emptied here, and its content is built by getFoundView once the
        // query returns.
        layout_2 = (LinearLayout) inflater.inflate(R.layout.fragment_index_funds_flow, container, false);
        layout_2.removeAllViews();
        return layout_2;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // productBaseInfoView outlives this view; getFoundView adds it to the next one.
        layout_2.removeAllViews();
        moniterPushEvent = false;
        if (progressDialog.isProgressDialogShowing())
            progressDialog.dismissProgressDialog();
        // Removing the observer stops pushAlarm calls; the handler adds it again after the next
        // query result.
        NetworkManager.getInstance().removeObserver(this);
    }

    /**
     * 當手機方向改變時，Android會呼叫該Activity的onDestroy()，但新的Activity被生成時，
     * 需要回呈被destroy前的狀態，所以要儲存螢幕的模式到Bundle outState中。
     * 
     * */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SCREEN_MODE, this.screenMode);
    }

    @Override
    public void pushAlarm(String server, String format, byte[] message)
    {
        // Fields compared between the old and merged item to decide whether the change should
        // flash.
        String push[] = {
            "NAME",
            "BUY",
            "RANGE",
            "UPDN_PRICE"
        };
        // Only the first item of each push message is handled.
        ArrayList <STKItem> stks = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(message)).list;
        STKItem stk = stks.get(0);
        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                if (items.get(i).code.equals(stk.code))
                {
                    // The merged copy is built before the stored item is updated, so setPushFlag
                    // can compare old and new values.
                    STKItem source = new STKItem();
                    STKItemUtility.copyItem(source, items.get(i));
                    STKItemUtility.updateItem(source, stk);
                    STKItemUtility.calDnUp(source);
                    // 若推播有變更即閃爍
                    ArrayList <String> newFlag = Utility.setPushFlag(items.get(i), source, push);
                    if (newFlag != null && newFlag.size() > 0)
                    {
                        pushFlag.putBoolean(items.get(i).code, true);
                    }

                    STKItemUtility.updateItem(items.get(i), stk);
                    // Item 0 is the index. Its header view is updated and POWMoney is recomputed
                    // from its buy value in units of 100,000,000, truncated, so 24,000,000,000
                    // gives 240. Only a header redraw is posted.
                    if (i == 0)
                    {
                        productBaseInfoView.setSTKItem(items.get(i), newFlag);
                        POWMoney = (int) (Float.parseFloat(items.get(i).buy) / 100000000f);
                        handler.sendEmptyMessage(POW_PUSH);
                    }
                    else
                    {
                        // Constituent changes are batched: each push posts UPDATE_VIEW one second
                        // later, and the first such message to run rebuilds every row marked in
                        // pushFlag so far.
                        handler.sendEmptyMessageDelayed(UPDATE_VIEW, 1000);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void pushMessage(String server, String message)
    {

    }

    /**
     * Per-code booleans set by pushAlarm when a constituent changed and cleared by UPDATE_VIEW
     * after its row is rebuilt.
     */
    private Bundle pushFlag = new Bundle();

    /**
     * Requests positions 0 to 999 of marketType from server "S" while a progress dialog shows. On
     * success the first item becomes the index and each later item a ProductRow; the rows are
     * ranked, measured and sorted by amount descending, then CALLBACK passes view building to the
     * handler. A negative request id, a non-zero gateway or peter code, or a timeout each show a
     * message and close the dialog.
     */
    protected void queryData()
    {
        // ===查詢===
        int requestID = 0;
        progressDialog.showProgressDialog();

        requestID = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKRange(marketType, 0, 999), new ICallback()
        {

            @Override
            public void callback(TelegramData data)
            {
                if (data.gatewayCode == 0 && data.peterCode == 0)
                {
                    ArrayList <STKItem> stks = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;
                    items = stks;
                    // The index value is the denominator of every weight; divided by 100,000,000
                    // and truncated it becomes POWMoney.
                    double POWValue = Double.parseDouble(stks.get(0).buy);
                    POWMoney = (int) (POWValue / 100000000);

                    count = stks.size() - 1;
                    productBaseInfoView.setSTKItem(stks.get(0), pushFlag.getStringArrayList(stks.get(0).code));
                    productBaseInfoView.showProductName(false);
                    productRow = new ProductRow[count];
                    // idCodes covers all items including the index, while productRow skips item 0,
                    // so row s comes from item s+1.
                    idCodes = new String[stks.size()];
                    for (int i = 0; i < stks.size(); i++)
                    {
                        idCodes[i] = stks.get(i).code;
                    }
                    for (int s = 0; s < count; s++)
                    {
                        productRow[s] = new ProductRow();
                        productRow[s].idCode = stks.get(s + 1).code;
                        productRow[s].name = stks.get(s + 1).name;

                        productRow[s].range = stks.get(s + 1).range;
                        String range = productRow[s].range;
                        if (range.indexOf("%") > -1)
                        {
                            range = range.substring(0, range.indexOf("%"));
                        }
                        // iRange holds the change in hundredths of a percent, taken before any
                        // sign is added: "1.25%" gives 125.
                        productRow[s].iRange = (int) (Double.parseDouble(range) * 100);
                        productRow[s].rangeColor = Color.WHITE;
                        // Flags "+" or "*" add a plus sign and red, "-" or "/" add a minus sign
                        // and green, and any other flag leaves the text unsigned and white.
                        if (stks.get(s + 1).upDnFlag.equals("+") || stks.get(s + 1).upDnFlag.equals("*"))
                        {
                            productRow[s].range = "+" + productRow[s].range;
                            productRow[s].rangeColor = Color.RED;
                        }
                        else if (stks.get(s + 1).upDnFlag.equals("-") || stks.get(s + 1).upDnFlag.equals("/"))
                        {
                            productRow[s].range = "-" + productRow[s].range;
                            productRow[s].rangeColor = Color.GREEN;
                        }
                        if (productRow[s].range.indexOf("%") < 0)
                        {
                            productRow[s].range = productRow[s].range + "%";
                        }
                        // Amount is shown in units of 100,000,000 with two decimals: buy
                        // 1,234,567,890 gives "12.35" plus the BILLION text, and iMoney 12.
                        double buy = Double.parseDouble(stks.get(s + 1).buy);
                        double money = buy / 100000000;
                        productRow[s].iMoney = (int) money;
                        productRow[s].money = String.format("%1.2f", money) + messageProperties.getProperty("BILLION");
                        // Weight is the row amount over the index amount as a percent: buy
                        // 3,000,000,000 with an index of 120,000,000,000 gives "2.50%". A zero
                        // index gives "0.00%", which appendSortNumber ranks as "(--)".
                        if (POWValue == 0 || stks.get(0).buy.equals(""))
                        {
                            productRow[s].proportion = "0.00%";
                        }
                        else
                        {
                            productRow[s].proportion = String.format("%1.2f", buy * 100 / POWValue) + "%";
                        }

                    }

                    // Ranking and sorting act on this second array over the same row objects, and
                    // the views are later given this array.
                    tempproductRow = Arrays.copyOfRange(productRow, 0, productRow.length);
                    appendSortNumber();
                    calculateColumnWidth();
                    // The default view is amount descending; sortColumn and sort are set to match
                    // so the title shows the descending triangle.
                    compareColumn(tempproductRow, 3, false);
                    sortColumn = 3;
                    sort = SORT_TYPE_DESC;
                    progressDialog.dismissProgressDialog();
                    handler.sendEmptyMessage(CALLBACK);
                }
                else
                {
                    ToastUtility.showMessage(context, data.message);
                    progressDialog.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout()
            {
                ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                progressDialog.dismissProgressDialog();
            }
        });

        // A negative id means the request was not sent, and getErrorMessage turns it into text.
        if (requestID < 0)
        {
            ToastUtility.showMessage(context, getErrorMessage(requestID));
            progressDialog.dismissProgressDialog();
        }
    }

    /**
     * Network callbacks post message codes here to build, rebuild and redraw the table.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            if (CALLBACK == msg.what)
            {
                // After the first result this builds the views, adds the observer only if it is
                // not already present, and registers every code on "P".
                getFoundView();
                if (!NetworkManager.getInstance().hasObserver(IndexFundsFlow.this))
                {
                    NetworkManager.getInstance().addObserver(IndexFundsFlow.this);
                }
                PublishTelegram.getInstance().register("P", idCodes);
            }
            else if (POW_PUSH == msg.what)
            {
                if (productBaseInfoView != null)
                    productBaseInfoView.postInvalidate();
            }
            else if (UPDATE_VIEW == msg.what)
            {
                // productRow takes the displayed order. Rows whose code is marked in pushFlag are
                // rebuilt from items by the same rules as queryData, then unmarked. The outer loop
                // starts at 1 to skip the index item.
                productRow = Arrays.copyOfRange(tempproductRow, 0, tempproductRow.length);
                for (int i = 1; i < items.size(); i++)
                {
                    for (int s = 0; s < productRow.length; s++)
                    {
                        if (pushFlag.getBoolean(items.get(i).code, false) && productRow[s].idCode.equals(items.get(i).code))
                        {
                            // 漲跌幅
                            productRow[s].range = items.get(i).range;
                            String range = productRow[s].range;
                            if (range.indexOf("%") > -1)
                            {
                                range = range.substring(0, range.indexOf("%"));
                            }
                            productRow[s].iRange = (int) (Double.parseDouble(range) * 100);
                            productRow[s].rangeColor = Color.WHITE;

                            if (items.get(i).upDnFlag.equals("+") || items.get(i).upDnFlag.equals("*"))
                            {
                                productRow[s].range = "+" + productRow[s].range;
                                productRow[s].rangeColor = Color.RED;
                            }
                            else if (items.get(i).upDnFlag.equals("-") || items.get(i).upDnFlag.equals("/"))
                            {
                                productRow[s].range = "-" + productRow[s].range;
                                productRow[s].rangeColor = Color.GREEN;
                            }
                            if (productRow[s].range.indexOf("%") < 0)
                            {
                                productRow[s].range = productRow[s].range + "%";
                            }
                            // 金額
                            double buy = Double.parseDouble(items.get(i).buy);
                            double money = buy / 100000000;
                            productRow[s].iMoney = (int) money;
                            productRow[s].money = String.format("%1.2f", money) + getMessageProperties(context).getProperty("BILLION");
                            // 權值比例
                            if (Double.parseDouble(items.get(0).buy) == 0 || items.get(0).buy.equals(""))
                            {
                                productRow[s].proportion = "0.00%";
                            }
                            else
                            {
                                productRow[s].proportion = String.format("%1.2f", buy * 100 / Double.parseDouble(items.get(0).buy)) + "%";
                            }
                            pushFlag.putBoolean(items.get(i).code, false);
                            break;
                        }
                    }
                }
                // Unchanged rows still carry their "(NN)" suffixes. appendSortNumber strips and
                // recomputes them for all rows, and the current column and direction are applied
                // again because ranking leaves the array ordered by weight.
                tempproductRow = Arrays.copyOfRange(productRow, 0, productRow.length);
                appendSortNumber();
                compareColumn(tempproductRow, sortColumn, !(sort == SORT_TYPE_DESC));
                // Widths are measured on the new texts, and the new array is handed to both views
                // before they are invalidated.
                calculateColumnWidth();
                leftView.setProductRow(tempproductRow);
                rightView.setProductRow(tempproductRow);
                leftView.invalidate();
                rightView.invalidate();
            }

            return true;
        }
    });

    /** 標題與內容的捲動由此同步處理，含拖曳及快速滑動 **/
    private View.OnTouchListener scrollViewTouchControl = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Returning true for every event keeps the views' own touch scrolling from running, so
            // all scrolling goes through the scrollBy and fling calls here. One VelocityTracker
            // follows the current sequence and is recycled on up or cancel.
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (velocityTracker == null)
            {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                controlView = view;
                downX = x;
                downY = y;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // When a move reaches a different listened view from the one that saw the down,
                // the anchor restarts at this event so the switch causes no jump.
                if (controlView != view)
                {
                    controlView = view;
                    downX = x;
                    downY = y;
                }
                // The delta is previous minus current position: moving the finger 30 pixels left
                // gives deltaX 30, and both horizontal views scroll 30 pixels further along.
                int deltaX = downX - x;
                int deltaY = downY - y;
                downX = x;
                downY = y;
                if (controlView == titleHSV || controlView == bodyHSV)
                {
                    titleHSV.scrollBy(deltaX, 0);
                    bodyHSV.scrollBy(deltaX, 0);
                }
                else if (controlView == scrollView)
                {
                    scrollView.scrollBy(0, deltaY);
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // Velocity is in pixels per second. fling gets the negated velocity because finger
                // motion and scroll direction are opposite. Only the axis of the view that owned
                // the sequence is flung, and only above the system minimum fling velocity.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                int velocityY = (int) velocityTracker.getYVelocity();
                if ((controlView == titleHSV || controlView == bodyHSV)
                    && Math.abs(velocityX) > ViewConfiguration.get(context).getScaledMinimumFlingVelocity())
                {
                    titleHSV.fling(-velocityX);
                    bodyHSV.fling(-velocityX);
                }
                else if (controlView == scrollView
                    && Math.abs(velocityY) > ViewConfiguration.get(context).getScaledMinimumFlingVelocity())
                {
                    scrollView.fling(-velocityY);
                }
                if (velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                controlView = null;
            }
            return true;
        }
    };

    private class ProductRow
    {
        /**
         * One table row. range and proportion are display text carrying the rank suffix; iRange is
         * the change in hundredths of a percent and iMoney the amount in whole units of
         * 100,000,000, both used for bar lengths; rangeColor comes from the up/down flag.
         */
        public String name;
        public String range;
        public String idCode;
        public int iRange;
        public String money;
        public String proportion;
        public int iMoney;
        public int rangeColor;
    }

    /** 因ScrollView覆蓋範圍包含Title，故無法做個股的排序，因此須將ScrollView切割，但他所提供在setScroll偏移方式，又會使所有ScrollView都被切割，因此不得不手動實作物件跟隨移動 **/
    private class GridView extends View
    {
        /**
         * isLeft selects the name column only; otherwise the view draws range, amount and weight,
         * plus the two bars when screenMode. Rows, count and widths are set from outside and read
         * on each measure and draw.
         */
        private boolean isLeft;
        private int rowHeight;
        private int barHeight;
        private int count;
        private Paint p;
        private ProductRow row[];
        private int columnWidth[];
        private int columnPaddingSize;
        private Rect rect;
        private GradientDrawable gradientDrawable[];
        private ClipDrawable clipDrawable[];

        public GridView(Context context, boolean isLeft)
        {
            super(context);
            this.isLeft = isLeft;
            p = new Paint();
            p.setTextAlign(Paint.Align.RIGHT);
            p.setAntiAlias(true);
            rect = new Rect();
            gradientDrawable = new GradientDrawable[4];
            clipDrawable = new ClipDrawable[4];
            // Drawable index 0 is the bar background, 1 the amount bar, 2 the range bar for rows
            // whose rangeColor is Color.RED and 3 the range bar for the rest. Each ClipDrawable
            // reveals its gradient from the left by level out of 10000.
            int c[][] = {
                { 0xFF959595, 0xFF555555, 0xFF757575 },
                { 0xFFFFFF00, 0xFFFF9900, 0xFFFFAE00 },
                { 0xFFFF0000, 0xFF990000, 0xFFAE0000 },
                { 0xFF00FF00, 0xFF009900, 0xFF00AE00 }
            };
            for (int i = 0; i < gradientDrawable.length; i++)
            {
                gradientDrawable[i] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c[i]);
                gradientDrawable[i].setShape(GradientDrawable.RECTANGLE);
                gradientDrawable[i].setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gradientDrawable[i].setGradientRadius(270);
                gradientDrawable[i].setGradientCenter(0, 0.75f);
                clipDrawable[i] = new ClipDrawable(gradientDrawable[i], Gravity.LEFT, ClipDrawable.HORIZONTAL);
            }
        }

        /**
         * An exact spec is used as given; otherwise width sums the columns this view draws, each
         * with padding on both sides and one pixel, and height is rowHeight times count.
         */
        private int getMeasuredLength(int measureSpec, boolean isWidth)
        {
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);
            int size = 0;
            if (specMode == MeasureSpec.EXACTLY)
            {
                size = specSize;
            }
            else
            {
                if (isWidth)
                {
                    if (isLeft)
                    {
                        size = columnWidth[0] + (columnPaddingSize * 2) + 1;
                        size += 0;
                    }
                    else
                    {
                        for (int i = 0; i < 5; i++)
                        {
                            // In the right view, loop index i stands for column i+1, so i values 1
                            // and 4 skip bar columns 2 and 5 when screenMode is false.
                            boolean isHide = (!screenMode && (i == 1 || i == 4));
                            if (!isHide)
                                size += columnWidth[i + 1] + (columnPaddingSize * 2) + 1;
                        }
                    }
                }
                else
                {
                    size = rowHeight * count;
                }
            }
            return size;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            int top = 0;
            for (int i = 0; i < count; i++)
            {
                // Text is right-aligned, so each drawText x is the right edge of its column less
                // the padding, and leftPadding moves from one right edge to the next.
                int leftPadding = 0;
                if (true == isLeft)
                {
                    leftPadding = columnWidth[0] + (columnPaddingSize * 2) + 1;
                    p.setColor(0xFFFFFFFF);
                    canvas.drawText(row[i].name, leftPadding - columnPaddingSize + 1, top + p.getFontSpacing(), p);
                }
                else
                {
                    leftPadding = columnWidth[1] + (columnPaddingSize * 2) + 1;
                    p.setColor(row[i].rangeColor);
                    canvas.drawText(row[i].range, leftPadding - columnPaddingSize + 1, top + p.getFontSpacing(), p);
                    if (screenMode)
                    {
                        int width = columnWidth[2] + (columnPaddingSize * 2) + 1;
                        // Bars are inset by barHeight at top and bottom and drawn over the index 0
                        // background.
                        rect.set(leftPadding, top + barHeight, leftPadding + width, top + rowHeight - barHeight);
                        gradientDrawable[0].setBounds(rect);
                        gradientDrawable[0].draw(canvas);
                        int color = 2;
                        if (row[i].rangeColor == Color.RED)
                        {
                            color = 2;
                        }
                        else
                        {
                            color = 3;
                        }
                        clipDrawable[color].setBounds(rect);
                        // The level scales iRange so that 700 fills the bar: iRange 350 gives
                        // level 5000, half the width. It reads tempproductRow, the same array that
                        // was set as row.
                        clipDrawable[color].setLevel((int) Math.floor((tempproductRow[i].iRange * 10000 / 700)));
                        clipDrawable[color].draw(canvas);
                        leftPadding += width;
                    }
                    leftPadding += columnWidth[3] + (columnPaddingSize * 2) + 1;
                    p.setColor(0xFFFFFF00);
                    canvas.drawText(row[i].money, leftPadding - columnPaddingSize + 1, top + p.getFontSpacing(), p);
                    leftPadding += columnWidth[4] + (columnPaddingSize * 2) + 1;
                    p.setColor(0xFFFFFF00);
                    canvas.drawText(row[i].proportion, leftPadding - columnPaddingSize + 1, top + p.getFontSpacing(), p);
                    
                    if (screenMode)
                    {
                        int width = columnWidth[5] + (columnPaddingSize * 2) + 1;
                        rect.set(leftPadding, top + barHeight, leftPadding + width, top + rowHeight - barHeight);
                        gradientDrawable[0].setBounds(rect);
                        gradientDrawable[0].draw(canvas);
                        clipDrawable[1].setBounds(rect);
                        try
                        {
                            // Money bar is filled by this row's amount relative to the index
                            // amount POWMoney, both in units of 100,000,000. Example: iMoney 12
                            // with POWMoney 240 gives level 500. If POWMoney is 0 the integer
                            // division throws and the bar is shown empty.
                            clipDrawable[1].setLevel((int) Math.floor((row[i].iMoney * 10000 / POWMoney)));
                        }
                        catch (Exception ex)
                        {
                            clipDrawable[1].setLevel(0);
                        }
                        clipDrawable[1].draw(canvas);
                    }
                    
                    
                }
                // A one-pixel line closes each row at its bottom edge.
                p.setColor(0xFF909090);
                canvas.drawRect(0, top + rowHeight - 1, this.getWidth(), top + rowHeight, p);
                top = top + rowHeight;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true), getMeasuredLength(heightMeasureSpec, false));
        }

        public void setColumnWidth(int columnWidth[])
        {
            this.columnWidth = columnWidth;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        /**
         * Row height uses ascent, which is negative, so it partly cancels descent, and the result
         * is close to two line spacings. Bars are inset by an eighth of the row and rounded by a
         * quarter: a 64-pixel row gives an 8-pixel inset and corner radius 16. rowHeight stays 0
         * until this is called, so it must run before measuring.
         */
        public void setFontSize(int size, int columnPaddingSize)
        {
            this.columnPaddingSize = columnPaddingSize;
            this.p.setTextSize(size);
            rowHeight = (int) (p.ascent() + p.descent() + (p.getFontSpacing() * 2));
            barHeight = rowHeight / 8;
            int conner = rowHeight / 4;

            gradientDrawable[0].setCornerRadius(conner);
            gradientDrawable[1].setCornerRadius(conner);
            gradientDrawable[2].setCornerRadius(conner);
            gradientDrawable[3].setCornerRadius(conner);
        }

        public void setProductRow(ProductRow row[])
        {
            this.row = row;
        }
    }
}
