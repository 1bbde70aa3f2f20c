/*
 * Builds one horizontal row of warrant quote cells as a LinearLayout of TextViews filled from a
 * StockWarrant detail object. setupViewWithData stores the detail and the listener, then asks
 * WarrantColumnProvider for each column index, which dispatches to a per-column setter. Each
 * setter creates its TextView on first use and adds it to the layout through setupDiffParam with a
 * fixed column number. On every call it rewrites the text, color and gravity, so the same row can
 * be rebound to new data without adding views. Change-driven cells are red above zero, green below
 * zero, and yellow at zero or when parsing fails.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.widget.object.StockWarrant;

import java.util.ArrayList;
import java.util.List;

public class StockWarrantRow<E extends StockWarrant>
{
    public interface OnProductClickListener<E extends StockWarrant>
    {
        void onClick(E warrant);
    }

    /**
     * Sign colors shared by the change-driven cells. COLOR_YELLOW is a darker gold than
     * Color.YELLOW, which some setters use directly for the zero case.
     */
    private static final int COLOR_RED = Color.RED;
    private static final int COLOR_GREEN = Color.rgb(0, 0x66, 0);
    private static final int COLOR_YELLOW = Color.rgb(238, 201, 0);

    private static final int COLOR_DEFAULT_TEXT = Color.WHITE;
    private static final int COLOR_LINK_TEXT = Color.WHITE;
    /**
     * display values
     */
    private TextView buy;
    private TextView effect;
    private TextView finalDay;
    private TextView IV;
    private TextView inOutSide;
    private TextView leftDay;
    private TextView limit;
    private TextView priceForContract;
    private TextView priceNow;
    private TextView productName;
    private TextView productPriceNow;
    private TextView productUpDown;
    private TextView sell;
    private TextView type;
    private TextView upDown;
    private TextView use;
    private TextView whole;

    /**
     * Root view handed out by getView. It is created once in the constructor, and the code here
     * only appends cells to it.
     */
    private LinearLayout layout;

    /**
     * Shared layout params for every cell when no per-column widths are set: columnWidth wide, and
     * wrapping the content in height.
     */
    private LinearLayout.LayoutParams colParams;

    private Context context;

    /**
     * The warrant currently bound. setBuy, setSell, setProductPriceNow and setProductUpDown read
     * their sign from it instead of from their argument. While it is null, those reads fail inside
     * their try blocks and the cell falls back to yellow.
     */
    private E detail;

    private int columnWidth;

    /**
     * Holds at most one array of per-column pixel widths, indexed by the column numbers the
     * setters pass to setupDiffParam. Null means every cell uses colParams.
     */
    private List<int[]> diffColumnWidth;

    private OnProductClickListener listener;

    /**
     * initializes the row, but does not set up the views with data
     * 
     * @param context current activity
     * @param columnWidth default column width in pixels, used when no per-column widths are set
     */
    public StockWarrantRow(Context context, int columnWidth)
    {
        this.context = context;
        this.columnWidth = columnWidth;

        this.layout = new LinearLayout(context);
        this.layout.setOrientation(LinearLayout.HORIZONTAL);
        // AbsListView params let the row be returned directly as a list item view, with both
        // dimensions wrapping the cells.
        this.layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

        this.colParams = new LinearLayout.LayoutParams(columnWidth, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stores the warrant and the click listener but creates no cells. Cells appear when
     * setupViewWithData or the individual setters run.
     */
    public StockWarrantRow(Context context, int columnWidth, E detail, String[] columnHeaders, OnProductClickListener listener)
    {
        this(context, columnWidth);

        this.detail = detail;

        this.listener = listener;
    }

    /**
     * adds a text view to this row with the width of its column
     * 
     * @param textView the TextView to add
     * @param columNo column index used to look up the width
     */
    private void setupDiffParam(TextView textView, int columNo)
    {
        // Widths are looked up only when a cell is first added, so setColumnSetting must be called
        // before the first setupViewWithData for its widths to take effect. A column number beyond
        // the array's length throws ArrayIndexOutOfBoundsException. Example: with widths {60, 80,
        // 70}, the current-price cell (column 1) is added 80 pixels wide.
        if (this.diffColumnWidth != null)
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.diffColumnWidth.get(0)[columNo], LinearLayout.LayoutParams.WRAP_CONTENT);
            this.layout.addView(textView, layoutParams);
        }
        else
        {
            this.layout.addView(textView, this.colParams);
        }
    }

    /**
     * Maps a StockWarrant key constant to its setter, passes the matching field of detail, and
     * returns that cell. An unknown key yields a new TextView that is never added to the layout.
     * Because each cell is appended when it is first created, the order of the first calls fixes
     * the left-to-right order of the cells.
     */
    public TextView WarrantColumnProvider(int columnNumber)
    {
        TextView result;

        switch (columnNumber)
        {
            case StockWarrant.KEY_TYPE:
                result = this.getType(detail.getmType());
                break;
            case StockWarrant.KEY_PRICE_NOW:
                result = this.setPriceNow(detail.getmPriceNow(), detail.getmUpDown());
                break;
            case StockWarrant.KEY_UP_DOWN:
                result = this.setUpDown(detail.getmUpDown());
                break;
            case StockWarrant.KEY_BUY:
                result = this.setBuy(detail.getmBuy());
                break;
            case StockWarrant.KEY_SELL:
                result = this.setSell(detail.getmSell());
                break;
            case StockWarrant.KEY_WHOLE:
                result = this.setWhole(detail.getmWhole());
                break;
            case StockWarrant.KEY_PRODUCT_NAME:
                // The product name is the only cell that receives the click listener.
                result = this.setProductName(detail.getmProductName(), listener);
                break;   
            case StockWarrant.KEY_PRODUCT_PRICE_NOW:
                result = this.setProductPriceNow(detail.getmProductPriceNow());    
                break;
            case StockWarrant.KEY_PRODUCT_UP_DOWN:
                result = this.setProductUpDown(detail.getProductUpDown());
                break;    
            case StockWarrant.KEY_PRICE_OF_CONTRACT:
                result = this.setPriceforContract(detail.getmPriceforContract());
                break;
            case StockWarrant.KEY_USE:
                result = this.setUse(detail.getmUse());
                break;
            case StockWarrant.KEY_INOUTSIDE:
                result = this.setInOutSide(detail.getmInOutSide());
                break;   
            case StockWarrant.KEY_EFFECT:
                result = this.setEffect(detail.getmEffect());    
                break;
            case StockWarrant.KEY_IV:
                result = this.setIV(detail.getmIV());
                break; 
            case StockWarrant.KEY_FINAL_DAY:
                result = this.setFinalDay(detail.getmFinalDay());
                break;    
            case StockWarrant.KEY_LEFT_DAY:
                result = this.setLeftDay(detail.getmLeftDay());
                break;
            case StockWarrant.KEY_LIMIT:
                result = this.setLimit(detail.getmLimit());
                break;        
            default:
                result = new TextView(this.context);
        }

        return result;
    }

    public TextView getType(String type)
    {
        // As in every setter below, the view is created and appended only on the first call, at a
        // fixed column number (0 here). Later calls only update the existing view.
        if (this.type == null)
        {
            setupDiffParam(this.type = new TextView(this.context), 0);
        }

        // Listed call-type labels are red and put-type labels green; any other label gets the
        // default text color. A null type throws.
        if (type.equals("認購") || type.equals("上限") || type.equals("牛證"))
            this.type.setTextColor(StockWarrantRow.COLOR_RED);

        else if (type.equals("認售") || type.equals("下限") || type.equals("熊證"))
            this.type.setTextColor(StockWarrantRow.COLOR_GREEN);
        else
            this.type.setTextColor(StockWarrantRow.COLOR_DEFAULT_TEXT);

        this.type.setText(type);
        this.type.setGravity(Gravity.CENTER);

        return this.type;
    }

    /**
     * Returns the row layout for use as a list item. It holds only the cells created so far.
     */
    public LinearLayout getView()
    {
        return this.layout;
    }

    /**
     * The buy cell is colored by the sign of the warrant's change value read from detail, not by
     * the buy price it shows.
     */
    public TextView setBuy(String buy)
    {
        if (this.buy == null)
        {
            setupDiffParam(this.buy = new TextView(this.context), 3);
        }

        float tmp = 0;

        try
        {
            // Float.valueOf throws for null, empty or non-numeric text. The empty catch then
            // leaves tmp at 0, which selects yellow.
            tmp = Float.valueOf(detail.getmUpDown());
        }
        catch (Exception e)
        {
        }

        // For example, "0.15" gives red, "-0.15" gives green and "0" gives yellow.
        if (tmp > 0)
            this.buy.setTextColor(StockWarrantRow.COLOR_RED);
        else if (tmp < 0)
            this.buy.setTextColor(StockWarrantRow.COLOR_GREEN);
        else
            this.buy.setTextColor(StockWarrantRow.COLOR_YELLOW);

        this.buy.setText(buy);
        this.buy.setGravity(Gravity.RIGHT);

        return this.buy;
    }

    /**
     * Replaces any earlier width array with this one at index 0, the only index setupDiffParam
     * reads. The array is kept by reference, and only cells created after this call use it.
     */
    public void setColumnSetting(int[] columnWidth)
    {
        this.diffColumnWidth = new ArrayList<int[]>(1);
        this.diffColumnWidth.add(0, columnWidth);
    }

    /**
     * Plain white, right-aligned cell that shows the text unchanged. The other informational cells
     * (final day, IV, left day, price for contract, use) follow the same pattern at their own
     * column numbers.
     */
    public TextView setEffect(String effect)
    {
        if (this.effect == null)
        {
            setupDiffParam(this.effect = new TextView(this.context), 12);
        }

        this.effect.setText(effect);
        this.effect.setTextColor(StockWarrantRow.COLOR_DEFAULT_TEXT);
        this.effect.setGravity(Gravity.RIGHT);

        return this.effect;
    }

    public TextView setFinalDay(String finalDay)
    {
        if (this.finalDay == null)
        {
            setupDiffParam(this.finalDay = new TextView(this.context), 14);
        }

        this.finalDay.setText(finalDay);
        this.finalDay.setTextColor(StockWarrantRow.COLOR_DEFAULT_TEXT);
        this.finalDay.setGravity(Gravity.RIGHT);

        return this.finalDay;
    }

    public TextView setIV(String IV)
    {
        if (this.IV == null)
        {
            setupDiffParam(this.IV = new TextView(this.context), 13);
        }

        this.IV.setText(IV);
        this.IV.setTextColor(StockWarrantRow.COLOR_DEFAULT_TEXT);
        this.IV.setGravity(Gravity.RIGHT);

        return this.IV;
    }

    public TextView setInOutSide(String inOutSide)
    {
        if (this.inOutSide == null)
        {
            setupDiffParam(this.inOutSide = new TextView(this.context), 11);
        }

        // 內 is checked first and then 外, so a value containing both gets the pink-purple tint. Any
        // other value stays white.
        if (inOutSide.contains("內"))
            this.inOutSide.setTextColor(Color.rgb(255, 100, 255));
        else if (inOutSide.contains("外"))
            this.inOutSide.setTextColor(Color.rgb(100, 100, 255));
        else
            this.inOutSide.setTextColor(StockWarrantRow.COLOR_DEFAULT_TEXT);
        this.inOutSide.setText(inOutSide);
        this.inOutSide.setGravity(Gravity.RIGHT);

        return this.inOutSide;
    }

    public TextView setLeftDay(String leftDay)
    {
        if (this.leftDay == null)
        {
            setupDiffParam(this.leftDay = new TextView(this.context), 15);
        }

        this.leftDay.setText(leftDay);
        this.leftDay.setTextColor(StockWarrantRow.COLOR_DEFAULT_TEXT);
        this.leftDay.setGravity(Gravity.RIGHT);

        return this.leftDay;
    }

    /**
     * Always yellow regardless of the value, using Color.YELLOW and not the darker COLOR_YELLOW.
     */
    public TextView setLimit(String limit)
    {
        if (this.limit == null)
        {
            setupDiffParam(this.limit = new TextView(this.context), 16);
        }

        this.limit.setText(limit);
        this.limit.setTextColor(Color.YELLOW);
        this.limit.setGravity(Gravity.RIGHT);

        return this.limit;
    }

    /**
     * Unlike setBuy, the sign comes from the upDown argument, and WarrantColumnProvider passes the
     * warrant's change value. A zero or unparsable change shows bright Color.YELLOW, not
     * COLOR_YELLOW.
     */
    public TextView setPriceNow(String priceNow, String upDown)
    {
        if (this.priceNow == null)
        {
            setupDiffParam(this.priceNow = new TextView(this.context), 1);
        }

        float upDownNum = 0;
        try
        {
            // For example, "-1.2" parses to -1.2 and turns the price green. Null or "N/A" throws
            // inside the try and leaves the value at 0.
            upDownNum = Float.valueOf(upDown);
        }
        catch (Exception e)
        {
        }

        if (upDownNum > 0)
            this.priceNow.setTextColor(StockWarrantRow.COLOR_RED);
        else if (upDownNum < 0)
            this.priceNow.setTextColor(StockWarrantRow.COLOR_GREEN);
        else
            this.priceNow.setTextColor(Color.YELLOW);

        this.priceNow.setText(priceNow);
        this.priceNow.setGravity(Gravity.RIGHT);

        return this.priceNow;
    }

    public TextView setPriceforContract(String priceforContract)
    {
        if (this.priceForContract == null)
        {
            setupDiffParam(this.priceForContract = new TextView(this.context), 9);
        }

        this.priceForContract.setText(priceforContract);
        this.priceForContract.setTextColor(StockWarrantRow.COLOR_DEFAULT_TEXT);
        this.priceForContract.setGravity(Gravity.RIGHT);

        return this.priceForContract;
    }

    public TextView setProductName(String productName, OnProductClickListener onProductClickListener)
    {
    	if (this.productName == null)
        {
            setupDiffParam(this.productName = new TextView(this.context), 6);
        }

        // The underline spans the whole name, marking the cell as the clickable one in the row.
        SpannableString content = new SpannableString(productName);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        this.productName.setText(content);
        this.productName.setGravity(Gravity.CENTER);
        this.productName.setTextColor(Color.WHITE);

        // Each call sets a new click listener that replaces the previous one. The listener reads
        // the detail field at click time, so a rebound row reports the warrant bound last, passed
        // to the listener object given in this call.
        this.productName.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onProductClickListener.onClick(detail);
            }
        });

        return this.productName;
    }
        
    /**
     * Colored by the underlying product's change read from detail (getProductUpDown), not by the
     * price shown. A zero or unparsable change gives Color.YELLOW.
     */
    public TextView setProductPriceNow(String productPriceNow)
    {
        if (this.productPriceNow == null)
        {
            setupDiffParam(this.productPriceNow = new TextView(this.context), 7);
        }
        
        float tmp = 0;
        try
        {
            tmp = Float.valueOf(detail.getProductUpDown());
        }
        catch (Exception e)
        {
        }

        if (tmp > 0)
            this.productPriceNow.setTextColor(StockWarrantRow.COLOR_RED);
        else if (tmp < 0)
            this.productPriceNow.setTextColor(StockWarrantRow.COLOR_GREEN);
        else
            this.productPriceNow.setTextColor(Color.YELLOW);

        this.productPriceNow.setText(productPriceNow);
        this.productPriceNow.setGravity(Gravity.RIGHT);

        return this.productPriceNow;
    }
    
    /**
     * This setter also parses detail's product change instead of its own argument. Through
     * WarrantColumnProvider, both are the same value, and the zero case uses the darker
     * COLOR_YELLOW.
     */
    public TextView setProductUpDown(String productUpDown)
    {
        if (this.productUpDown == null)
        {
            setupDiffParam(this.productUpDown = new TextView(this.context), 8);
        }
        
        float tmp = 0;
        try
        {
            tmp = Float.valueOf(detail.getProductUpDown());
        }
        catch (Exception e)
        {
        }
      
        
        if (tmp > 0)
            this.productUpDown.setTextColor(StockWarrantRow.COLOR_RED);
        else if (tmp < 0)
            this.productUpDown.setTextColor(StockWarrantRow.COLOR_GREEN);
        else
            this.productUpDown.setTextColor(StockWarrantRow.COLOR_YELLOW);

        this.productUpDown.setText(productUpDown);
        this.productUpDown.setGravity(Gravity.RIGHT);

        return this.productUpDown;
    }

    /**
     * Uses the same warrant-change coloring as setBuy, but the text is centered horizontally
     * instead of right-aligned.
     */
    public TextView setSell(String sell)
    {
        if (this.sell == null)
        {
            setupDiffParam(this.sell = new TextView(this.context), 4);
        }

        float tmp = 0;
        try
        {
            tmp = Float.valueOf(detail.getmUpDown());
        }
        catch (Exception e)
        {
        }

        if (tmp > 0)
            this.sell.setTextColor(StockWarrantRow.COLOR_RED);
        else if (tmp < 0)
            this.sell.setTextColor(StockWarrantRow.COLOR_GREEN);
        else
            this.sell.setTextColor(StockWarrantRow.COLOR_YELLOW);

        this.sell.setText(sell);
        this.sell.setGravity(Gravity.CENTER_HORIZONTAL);

        return this.sell;
    }

    /**
     * Colored by its own parsed sign. For example, "+0.05" parses to 0.05 and shows red.
     */
    public TextView setUpDown(String upDown)
    {
        if (this.upDown == null)
        {
            setupDiffParam(this.upDown = new TextView(this.context), 2);
        }

        float tmp = 0;
        try
        {
            tmp = Float.valueOf(upDown);
        }
        catch (Exception e)
        {
        }

        if (tmp > 0)
            this.upDown.setTextColor(StockWarrantRow.COLOR_RED);
        else if (tmp < 0)
            this.upDown.setTextColor(StockWarrantRow.COLOR_GREEN);
        else
            this.upDown.setTextColor(StockWarrantRow.COLOR_YELLOW);

        this.upDown.setText(upDown);
        this.upDown.setGravity(Gravity.RIGHT);

        return this.upDown;
    }

    public TextView setUse(String use)
    {
        if (this.use == null)
        {
            setupDiffParam(this.use = new TextView(this.context), 10);
        }

        this.use.setText(use);
        this.use.setTextColor(StockWarrantRow.COLOR_DEFAULT_TEXT);
        this.use.setGravity(Gravity.RIGHT);

        return this.use;
    }

    /**
     * Always the gold COLOR_YELLOW, regardless of the value.
     */
    public TextView setWhole(String whole)
    {
        if (this.whole == null)
        {
            setupDiffParam(this.whole = new TextView(this.context), 5);
        }

        this.whole.setTextColor(StockWarrantRow.COLOR_YELLOW);
        this.whole.setText(whole);
        this.whole.setGravity(Gravity.RIGHT);

        return this.whole;
    }

    /**
     * The loop index is matched directly against the key constants in WarrantColumnProvider, and
     * an index with no matching case only creates a detached TextView. The first call builds the
     * cells; later calls with new data restyle the same views.
     */
    public void setupViewWithData(E detail, OnProductClickListener listener)
    {
        this.detail = detail;

        this.listener = listener;
        
        for (int i = 0; i < StockWarrant.WARRANT_COLUMN.length; i++)
        {
            WarrantColumnProvider(i);
        }
    }
}
