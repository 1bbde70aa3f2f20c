/*
 * Shows recent trades as a table, one row per trade, with time, price, change from the previous
 * close, volume and a unit label in each row. Calls have to come in order: setRows and
 * setOrderPriceListener before createLayout, and createLayout before any fill or reset.
 * createLayout sizes and builds the grid of text views, and the other methods index into it.
 * settingUpData takes the trade rows from the STKItem and fills each column in turn. In each trade
 * row, index 0 is the time, 3 the price and 6 the volume, and 1, 2 and 5 decide the volume color.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.drateto.securities.object.GOItem;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PriceDetailView extends LinearLayout implements IGoPrice {

    private Context context;

    /**
     * Row count of the grid. It is not final so setRows can change it, but the grid is sized from
     * it in createLayout, so a later change no longer matches dratetoTextViews.
     */
    private int ROWS = 2;
    private final int COLUMNS = 5;

    /**
     * Column indexes into each grid row, and the order in which createLayout adds the cells to a
     * TableRow.
     */
    private final int COLUMN_TIME = 0;
    private final int COLUMN_DEAL = 1;
    private final int COLUMN_UPDN = 2;
    private final int COLUMN_VOLUME = 3;
    private final int COLUMN_UNIT = 4;

    /**
     * Grid indexed [row][column], filled by createLayout and null until then.
     */
    private DratetoTextView[][] dratetoTextViews;

    /**
     * Read only in createLayout, so setting it afterwards does not reach rows already built.
     */
    View.OnClickListener orderPriceListener = null;

    /**
     * Trade rows being shown. settingUpData replaces it with the STKItem's own list rather than a
     * copy, and only the first ROWS entries are displayed.
     */
    ArrayList<String[]> tickArray = new ArrayList();

    public PriceDetailView(Context context) {
        super(context);
        this.context = context;
    }

    public PriceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Only grid rows that have a matching trade row are redrawn. For example, with ROWS 2 and one
     * trade, only row 0 is redrawn.
     */
    private void invalidateColumn(int position) {
        for (int i = 0; i < ROWS; i++) {
            if (i < tickArray.size()) {
                dratetoTextViews[i][position].invalidate();
            }
        }
    }

    /**
     * The unit column is reset with the time-style helper, so it also gets left gravity.
     */
    private void resetAllTextView() {
        for (int i = 0; i < ROWS; i++) {
            resetTimeTextView(dratetoTextViews[i][COLUMN_TIME]);
            resetTextView(dratetoTextViews[i][COLUMN_DEAL]);
            resetTextView(dratetoTextViews[i][COLUMN_UPDN]);
            resetVolumeTextView(dratetoTextViews[i][COLUMN_VOLUME]);
            resetTimeTextView(dratetoTextViews[i][COLUMN_UNIT]);
        }
    }

    /**
     * Used when there is no trade data, so the unit labels set by an earlier fill stay in place.
     */
    private void resetAllTextViewExceptUnit() {
        for (int i = 0; i < ROWS; i++) {
            resetTimeTextView(dratetoTextViews[i][COLUMN_TIME]);
            resetTextView(dratetoTextViews[i][COLUMN_DEAL]);
            resetTextView(dratetoTextViews[i][COLUMN_UPDN]);
            resetVolumeTextView(dratetoTextViews[i][COLUMN_VOLUME]);
        }
    }

    private void resetTextView(DratetoTextView tx) {
        tx.setText("--");
        tx.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        tx.setTextSize(UICalculator.getRatioWidth(context, 16));
        tx.invalidate();
    }

    private void resetTimeTextView(DratetoTextView tx) {
        tx.setText("--");
        tx.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        tx.setGravity(Gravity.LEFT);
        tx.setTextSize(UICalculator.getRatioWidth(context, 16));
        tx.invalidate();
    }

    private void resetVolumeTextView(DratetoTextView tx) {
        tx.setText("--");
        tx.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        tx.setGravity(Gravity.CENTER);
        tx.setTextSize(UICalculator.getRatioWidth(context, 16));
        tx.invalidate();
    }

    /**
     * Each filled price cell gets the "SIMPLE_PRICE" key and the item, and its text is the raw
     * price string from index 3.
     */
    private void setDealTextView(STKItem stkItem) {
        for (int i = 0; i < ROWS; i++) {
            if (i < tickArray.size()) {
                dratetoTextViews[i][COLUMN_DEAL].setStkItemKey("SIMPLE_PRICE");
                dratetoTextViews[i][COLUMN_DEAL].setSTKItem(stkItem);
                dratetoTextViews[i][COLUMN_DEAL].setText(tickArray.get(i)[3]);
            }
        }
    }

    private void setTimeTextView() {
        for (int i = 0; i < ROWS; i++) {
            if (i < tickArray.size()) {
                dratetoTextViews[i][COLUMN_TIME].setText(tickArray.get(i)[0]);
            }
        }
    }

    /**
     * A row whose time (index 0) is null or "--" shows "--" in the unit column, in color Z06,
     * instead of the unit label.
     */
    private void setUnitTextView(String unit) {
        for (int i = 0; i < ROWS; i++) {
            if (i < tickArray.size()) {
                if (tickArray.get(i)[0] == null || tickArray.get(i)[0].equals("--")) {
                    dratetoTextViews[i][COLUMN_UNIT].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    dratetoTextViews[i][COLUMN_UNIT].setText("--");
                } else {
                    dratetoTextViews[i][COLUMN_UNIT].setText(unit);
                    dratetoTextViews[i][COLUMN_UNIT].invalidate();
                }
            }
        }

    }

    /**
     * Computes the change as the trade price at index 3 minus stkItem.yClose. Any parse failure,
     * such as a null or "--" price, shows "--", and so does a result made only of zeros, such as
     * "0" or "0.0".
     */
    private void setUpDownTextView(STKItem stkItem) {
        for (int i = 0; i < ROWS; i++) {
            if (i < tickArray.size()) {

                dratetoTextViews[i][COLUMN_UPDN].setStkItemKey("SIMPLE_UPDN_PRICE");
                dratetoTextViews[i][COLUMN_UPDN].setSTKItem(stkItem);
                String updnStr = "--";
                try {
                    BigDecimal price = new BigDecimal(tickArray.get(i)[3]);
                    BigDecimal yesterday = new BigDecimal(stkItem.yClose);
                    BigDecimal sub = price.subtract(yesterday);
                    String checkBigZero = String.valueOf(sub.doubleValue());
                    // The offset is the number of digits after the point in the double form of the
                    // difference. For example, price "101.5" and yClose "100" give 1.5, the string
                    // "1.5" and offset 3-1-1 = 1.
                    int offset = checkBigZero.length() - checkBigZero.indexOf(".") - 1;
                    updnStr = TPUtil.Math_Sub(offset, tickArray.get(i)[3], stkItem.yClose);
                    if (updnStr.matches("^[0]+(\\.[0]+)?$")) {
                        updnStr = "--";
                    }
                } catch (Exception e) {
                    updnStr = "--";
                }

                dratetoTextViews[i][COLUMN_UPDN].setText(updnStr);
            }
        }
    }

    /**
     * Picks the volume color from the trade row. The first match wins: a null or "0" price gives
     * Z06, a price equal to index 1 gives green, equal to index 2 gives red, then index 5 null
     * gives Z06, "0" gives green, "1" gives red, and anything else gives A18.
     */
    private void setVolumeTextColor() {

        for (int i = 0; i < ROWS; i++) {

            if (i < tickArray.size()) {
                if (tickArray.get(i)[3] != null && !tickArray.get(i)[3].equals("0")) {

                    if (tickArray.get(i)[3].equals(tickArray.get(i)[1])) {
                        //AB長
                        dratetoTextViews[i][COLUMN_VOLUME].setTextColor(Color.GREEN);
                    } else if (tickArray.get(i)[3].equals(tickArray.get(i)[2])) {
                        //AS長
                        dratetoTextViews[i][COLUMN_VOLUME].setTextColor(Color.RED);

                    } else if (tickArray.get(i)[5] == null) {
                        //BCAS
                        dratetoTextViews[i][COLUMN_VOLUME].setTextColor(SkinUtility.getColor(SkinKey.Z06));

                    } else if (tickArray.get(i)[5].equals("0")) {
                        //B
                        dratetoTextViews[i][COLUMN_VOLUME].setTextColor(Color.GREEN);

                    } else if (tickArray.get(i)[5].equals("1")) {
                        //S
                        dratetoTextViews[i][COLUMN_VOLUME].setTextColor(Color.RED);

                    } else {
                        // In the old show mode a "--" price falls back to Z06 rather than A18.
                        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && tickArray.get(i)[3].equals("--")){
                            dratetoTextViews[i][COLUMN_VOLUME].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        } else {
                            dratetoTextViews[i][COLUMN_VOLUME].setTextColor(SkinUtility.getColor(SkinKey.A18));
                        }
                    }
                } else {
                    dratetoTextViews[i][COLUMN_VOLUME].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                }
            }
        }
    }

    /**
     * The cell first shows the raw volume from index 6. For market type "06" that text is replaced
     * by the volume divided by stkItem.unit, with "1000" used when unit is null. For example,
     * "2500" becomes "2.5", and "3000" becomes "3.0" and is trimmed to "3".
     */
    private void setVolumeTextView(STKItem stkItem) {
        for (int i = 0; i < ROWS; i++) {
            if (i < tickArray.size()) {
                dratetoTextViews[i][COLUMN_VOLUME].setText(tickArray.get(i)[6]);

                //成交量換算
                //轉換成張數
                if (TextUtils.isEmpty(stkItem.marketType) == false) {
                    if (stkItem.marketType.equals("06")) {
                        String volumeUnit = stkItem.unit != null ? stkItem.unit : "1000";
                        // If either parse fails, volParse stays "--" and that replaces the raw
                        // volume text.
                        String volParse = "--";
                        try {
                            String volString = tickArray.get(i)[6];
                            volString = String.valueOf(Double.parseDouble(volString) / Double.parseDouble(volumeUnit));
                            volParse = volString;
                        } catch (Exception e) {
                        }

                        if (volParse.endsWith(".0")) {
                            dratetoTextViews[i][COLUMN_VOLUME].setText(volParse.substring(0, volParse.indexOf(".")));
                        } else {
                            dratetoTextViews[i][COLUMN_VOLUME].setText(volParse);
                        }
                    }
                }
            }
        }

        // The color is set after the text so every filled row also gets its volume color.
        setVolumeTextColor();
    }

    @Override
    public void clearUpData() {

        // The reset is skipped when createLayout has not yet built the grid, while the list is
        // still replaced.
        if(dratetoTextViews != null && dratetoTextViews.length > 0)
            resetAllTextView();
        // An empty list makes every later per-row loop skip all rows until the next settingUpData.
        tickArray = new ArrayList<String[]>();

    }

    /**
     * Inflates order_price_detail, adds it to this view, and fills the table PriceViewForm_V2 with
     * ROWS new rows of COLUMNS cells each. Each call adds another inflated copy and replaces the
     * grid.
     */
    public void createLayout() {


            View priceDetail = View.inflate(getContext(), R.layout.order_price_detail, null);

            if (null != priceDetail) {

                super.addView(priceDetail);

                //**Table LAYOUT
                TableLayout tableLayout = (TableLayout) priceDetail.findViewById(R.id.PriceViewForm_V2);

                //**Table ROW
                dratetoTextViews = new DratetoTextView[ROWS][COLUMNS];
                for (int i = 0; i < ROWS; i++) {
                    TableRow tableRow = new TableRow(context);

                    for (int j = 0; j < COLUMNS; j++) //Table COLUMN
                    {

                        dratetoTextViews[i][j] = new DratetoTextView(context);
                        dratetoTextViews[i][j].setText("--");
                        dratetoTextViews[i][j].setGravity(Gravity.CENTER);
                        dratetoTextViews[i][j].setTextSize(UICalculator.getRatioWidth(context, 16));

                        // Relative widths are 1.5 for time, 1 each for price and change, 0.75 for
                        // volume and 0.25 for unit, 4.5 in total.
                        float weight = 1f;

                        if (j == COLUMN_TIME) {
                            dratetoTextViews[i][j].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            weight = 1.5f;
                        } else if (j == COLUMN_UNIT) {
                            weight = 0.25f;
                        } else if (j == COLUMN_VOLUME) {
                            weight = 0.75f;
                        }
                        TableRow.LayoutParams juAddIW = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, weight);

                        dratetoTextViews[i][j].setLayoutParams(juAddIW);

                        // The row is tagged with its index, so the shared listener can tell which
                        // row was tapped, for example to read that row through getPrice.
                        if (orderPriceListener != null) {
                            tableRow.setTag(i);
                            tableRow.setOnClickListener(orderPriceListener);
                        }

                        //add to column
                        tableRow.addView(dratetoTextViews[i][j]);
                    }

                    //add to ROW
                    tableLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                }

            }

    }

    /**
     * Returns the text of the price cell of the given row, which must be below ROWS.
     */
    public String getPrice(int position){
        return dratetoTextViews[position][COLUMN_DEAL].getText();
    }

    public int getROWS()
    {
        return ROWS;
    }

    /**
     * Returns the live list, so changes made by a caller show in later redraws.
     */
    public ArrayList<String[]> getTickArray() {
        return tickArray;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void setOrderPriceListener(OnClickListener orderPriceListener) {
        this.orderPriceListener = orderPriceListener;
    }

    /**
     * Only takes effect for a grid built by a later createLayout call.
     */
    public void setRows(int rows){
        this.ROWS = rows;
    }

    @Override
    public void settingUpData(STKItem stkItem, GOItem goItem) {

        settingUpData(stkItem, goItem, false);
    }

    /**
     * isOddIntra selects oddIntraTick instead of tick. A null item, or an empty or null list,
     * resets every column but the unit column.
     */
    public void settingUpData(STKItem stkItem, GOItem goItem, boolean isOddIntra) {

        if (stkItem != null) {

            if (isOddIntra)
                tickArray = stkItem.oddIntraTick;
            else
                tickArray = stkItem.tick;

            if (tickArray != null && tickArray.size() != 0) {

                if (tickArray.size() == 0)
                    return;

                // The unit label is chosen in order: type "GD" first, then market type codes.
                // isOddIntra picks the share label only when no earlier code matched, and any
                // other case falls back to the same label as "06".
                if (TextUtils.equals("GD", stkItem.type)) {
                    setUnitTextView("台兩");
                } else if (TextUtils.equals("07", stkItem.marketType) || TextUtils.equals("08", stkItem.marketType)) {
                    setUnitTextView("張");
                } else if (TextUtils.equals("06", stkItem.marketType)) {
                    setUnitTextView("張");
                } else if (TextUtils.equals("03", stkItem.marketType) || TextUtils.equals("04", stkItem.marketType) || TextUtils.equals("10", stkItem.marketType)) {
                    setUnitTextView("口");
                } else if (TextUtils.equals("09", stkItem.marketType) || TextUtils.equals("11", stkItem.marketType) || TextUtils.equals("12", stkItem.marketType) || TextUtils.equals("13", stkItem.marketType) || isOddIntra == true) {
                    setUnitTextView("股");
                } else {
                    setUnitTextView("張");
                }


                // Each column is filled before it is invalidated, so the redraw shows the new
                // text.
                invalidateColumn(COLUMN_UNIT);

                setTimeTextView();
                invalidateColumn(COLUMN_TIME);
                setDealTextView(stkItem);
                setUpDownTextView(stkItem);
                invalidateColumn(COLUMN_DEAL);
                invalidateColumn(COLUMN_UPDN);

                setVolumeTextView(stkItem);
                invalidateColumn(COLUMN_VOLUME);

                String bcas = tickArray.get(0)[4];
                String time = tickArray.get(0)[0];

            } else {
                resetAllTextViewExceptUnit();
                return;
            }

        } else {
            resetAllTextViewExceptUnit();
        }

        // After a fill, and also when stkItem is null, the time and unit columns of every grid row
        // are recolored to Z06, which overrides the Z06/unit coloring done above.
        for (int i = 0; i < ROWS; i++) {

            for (int j = 0; j < COLUMNS; j++) {
                dratetoTextViews[i][COLUMN_TIME].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                dratetoTextViews[i][COLUMN_UNIT].setTextColor(SkinUtility.getColor(SkinKey.Z06));
            }
        }

    }



}
