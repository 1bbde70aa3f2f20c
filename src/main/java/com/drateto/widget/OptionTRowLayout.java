/*
 * Displays rows of quote cells inside a horizontal and a vertical scroll view, and repaints only
 * the cells whose text changes. Each child of this layout is a row. Each cell in a row holds a
 * background view at index 0, a TextView at index 1 and an underline view at index 2 that is shown
 * briefly after a change. Values travel as strings of the form text_flag, where the flag picks the
 * text and background colors. One path caches raw string arrays in PushDataAdapter, marks them
 * changed through renewTableByIdCode, and repaints every row from computeScroll once scrolling
 * stops; the other path, updateRow, builds the strings straight from an STKItem.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The caller must add rows as children before any update, because every update method fetches a
 * row with getChildAt and its cell views by fixed positions. Row position i in the cache is
 * painted into child i of this layout.
 */
public class OptionTRowLayout extends LinearLayout {

    private final String TAG = "OptionTRowLayout";

    /**
     * Column and row window set by rangeOfRenewTable; the update methods copy these into locals
     * and never write them back.
     */
    private int startColumnIndex = 0;
    private int endColumnIndex = 0;
    private int startRowIndex = 0;
    private int endRowIndex = 0;
    /**
     * Starts at -1 and is only stored and returned through setIsLimited and getIsLimited.
     */
    private int isLimited = -1;
    private Context context = null;
    /**
     * Static, so setting it to false stops both updateRow overloads in every instance at once; the
     * cache-based repaint methods do not check it.
     */
    public static boolean updateRightAway = true;
    /**
     * Scroll offsets seen on the previous computeScroll call, used to tell whether scrolling has
     * stopped.
     */
    int lastScrollX = 0;
    int lastScrollY = 0;
    /**
     * Holds the pushed string arrays in insertion order; rows are matched to arrays by that order,
     * not by id.
     */
    private PushDataAdapter pushAdapter = new PushDataAdapter();
    /**
     * Set by renewTableByIdCode and cleared by updateAllRows, so many pushes between two scroll
     * checks cause one full repaint.
     */
    public boolean isDataChanged = false;

    /**
     * Cell widths in pixels for each orientation, text sizes passed to UICalculator.getRatioWidth,
     * and how long in milliseconds the underline stays visible.
     */
    private int portrainWidth = 0, horizontalWidth = 0, portrainTextSize = 14, horizontalTextSize = 10, flashLineTime = 800;
    /**
     * Expected number of entries per value array; a row is painted only when it has exactly
     * columnNum minus one cells, since entry 0 is the id.
     */
    private int columnNum = 13, portrtainDisplayColumnNum = 5, horizontalDisplayColumnNum = 7;

    /**
     * Must be called once per row, in row order, before updateRows or updateAllRows, because those
     * look rows up by the position at which ids were added here. value[0] is the id and the rest
     * are text_flag cells.
     */
    public void cacheBaseData(String [] value){

        pushAdapter.fillHashMap(value);
    }

    /**
     * The context is cast to Activity here and in every repaint, so it must be one. A non-positive
     * columnNum falls back to 13, and a non-positive width is derived from the screen width
     * divided by the visible column count: a 1080-pixel screen gives 1080 / 5 = 216 in portrait
     * and 1080 / 7 = 154 in landscape. Text sizes and flash time keep their field defaults.
     */
    public OptionTRowLayout(Context context, int columnNum, int portrainWidth, int horizontalWidth) {
        super(context);

        this.context = context;

        if (columnNum <= 0) {
            this.columnNum = 13;
        } else {
            this.columnNum = columnNum;
        }

        if (portrainWidth <= 0) {
            this.portrainWidth = (int) (UICalculator.getWidth((Activity) context) / portrtainDisplayColumnNum);
        } else
            this.portrainWidth = portrainWidth;

        if (horizontalWidth <= 0)
            this.horizontalWidth = (int) (UICalculator.getWidth((Activity) context) / horizontalDisplayColumnNum);
        else
            this.horizontalWidth = horizontalWidth;
    }

    /**
     * Takes every setting as given with no fallback, so zero or negative widths and column counts
     * stay as passed; the two display column counts are only stored.
     */
    public OptionTRowLayout(Context context, int columnNum, int portrainWidth, int horizontalWidth, int portrainTextSize, int horizontalTextSize, int flashLineTime, int portrtainDisplayColumnNum, int horizontalDisplayColumnNum) {
        super(context);

        this.context = context;
        this.columnNum = columnNum;
        this.portrainWidth = portrainWidth;
        this.horizontalWidth = horizontalWidth;
        this.portrainTextSize = portrainTextSize;
        this.horizontalTextSize = horizontalTextSize;
        this.flashLineTime = flashLineTime;
        this.portrtainDisplayColumnNum = portrtainDisplayColumnNum;
        this.horizontalDisplayColumnNum = horizontalDisplayColumnNum;
    }

    /**
     * Inflation constructor: all settings keep their field defaults, and both cell widths stay 0
     * because no width is computed here.
     */
    public OptionTRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public void dataFormat(String[] value){


    }

    /**
     * The second pair of arguments act as lengths added to the starts. For rangeOfRenewTable(2, 3,
     * 4, 5) the columns become 2 to 6 and the rows 3 to 7. updateRows then walks rows 3 through 7
     * inclusive, renewTableRowValue walks columns 2 through 6 inclusive, and the four-argument
     * updateRow without reFreshAll stops before column 6.
     */
    public void rangeOfRenewTable(int startColumnIndex, int startRowIndex, int endColumnIndex, int endRowIndex){
        this.startColumnIndex = startColumnIndex;
        this.startRowIndex = startRowIndex;
        this.endColumnIndex = this.startColumnIndex + endColumnIndex;
        // The minus one makes the row end inclusive, so a row count of 5 yields exactly five rows
        // in updateRows.
        this.endRowIndex = this.startRowIndex + endRowIndex -1;
    }

    /**
     * Paints one row from a cached array whose entry 0 is the id and whose entry i + 1 feeds cell
     * i. If the array length does not match the row's cell count, it returns without painting.
     * With reFreshAll every cell is checked; otherwise only the stored column window, both ends
     * inclusive.
     */
    private void renewTableRowValue(String[] values, int rowIndex, boolean reFreshAll) {
        int startColumnIndex = this.startColumnIndex;
        int endColumnIndex = this.endColumnIndex;
        TextView textView = null;
        // The row is cast to LinearLayout and each cell to FrameLayout, so this path needs rows
        // built that way.
        LinearLayout linearLayout = (LinearLayout) getChildAt(rowIndex);

        // Keeps arrays shaped for another column set out of this row: a 13-entry array is painted
        // only into a row of 12 cells.
        if (values.length - 1 != linearLayout.getChildCount()){
            return;
        }

        if(reFreshAll) {
            startColumnIndex = 0;
            endColumnIndex = linearLayout.getChildCount()-1;
        }

        // Both ends are inclusive, so the stored window end must not exceed the last cell index.
        for (; startColumnIndex <= endColumnIndex; startColumnIndex++) {
            FrameLayout childFrameLayout = (FrameLayout) linearLayout.getChildAt(startColumnIndex);
            textView = (TextView) childFrameLayout.getChildAt(1);
            View tmpView = childFrameLayout.getChildAt(0);
            // values[0] holds the id code, the columns start at index 1
            String[] tmpStr = values[startColumnIndex+1].split("_");

            // Cells whose shown text already equals the new text are skipped entirely, so they
            // keep their colors and do not flash. Each entry must contain an underscore followed
            // by a flag, since tmpStr[1] is read below.
            if(!textView.getText().equals(tmpStr[0])) {
                if (CommonUtility.isPortrait((Activity) context)) {
                    // The text handed to setAutoText is prefixed with the row index and an
                    // underscore, while the comparison above uses the bare text. Portrait measures
                    // with the two-argument getRatioWidth, landscape with the three-argument form.
                    UICalculator.setAutoText(textView, rowIndex + "_" + tmpStr[0], portrainWidth, UICalculator.getRatioWidth((Activity) context, portrainTextSize));
                } else {
                    UICalculator.setAutoText(textView, rowIndex + "_" + tmpStr[0], horizontalWidth, UICalculator.getRatioWidth((Activity) context, horizontalTextSize, false));
                }

                // Flags Y, R and G set the text color and clear the background; LU and LD set
                // white text on a constant background color. Any other flag leaves both colors as
                // they were, but the cell still flashes.
                if (tmpStr[1].equals("Y")) {
                    textView.setTextColor(Color.YELLOW);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if (tmpStr[1].equals("R")) {

                    textView.setTextColor(Color.RED);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if (tmpStr[1].equals("G")) {

                    textView.setTextColor(Color.GREEN);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if (tmpStr[1].equals("LU")) {
                    textView.setTextColor(Color.WHITE);
                    tmpView.setBackgroundColor(-6750208);

                } else if (tmpStr[1].equals("LD")) {
                    textView.setTextColor(Color.WHITE);
                    tmpView.setBackgroundColor(-16738048);
                }

                // The underline view at index 2 is shown, then hidden again after flashLineTime
                // milliseconds.
                flashIt(childFrameLayout.getChildAt(2), flashLineTime);
            }
        }
    }

    /**
     * Repaints the stored row window, each row from the cached array at the same position and only
     * within the stored column window. It does not check isDataChanged, and it needs at least
     * endRowIndex + 1 cached arrays or the position lookup throws.
     */
    public void updateRows(){

        int startIndex = startRowIndex;

        for(; startIndex <= endRowIndex; startIndex++){

            renewTableRowValue(pushAdapter.getObjectByIndex(startIndex), startIndex, false);
        }
    }

    /**
     * Replaces the cached array for value[0] without repainting; the change shows on the next
     * updateAllRows. An id never passed to cacheBaseData is stored in the map but has no position,
     * so no row shows it.
     */
    public void renewTableByIdCode(String[] value){

        pushAdapter.renewValueByIdCode(value);

        isDataChanged = true;
    }

    /**
     * Repaints every cell of every row from the cache, but only when a push arrived since the last
     * run. It needs as many cached arrays as there are rows.
     */
    public void updateAllRows(){

        if(!isDataChanged)
            return;

        int startIndex = 0;

        for(; startIndex < getChildCount(); startIndex++){

            renewTableRowValue(pushAdapter.getObjectByIndex(startIndex), startIndex, true);
        }

        // Cleared only after all rows are painted; if a row throws, the flag stays set and the
        // next call tries again.
        isDataChanged = false;
    }

    /**
     * Returns the adapter's own map, not a copy, so writes through it change what later repaints
     * show without setting isDataChanged.
     */
    public HashMap<String,String[]> getCacheMap(){

        return pushAdapter.getCacheHashMap();
    }

    /**
     * Builds the display strings for one row directly from an STKItem and paints every cell of
     * that row, ignoring the stored column window. isNocmalorder true places time first and deal
     * last; false mirrors the order so deal comes first and time last, with the id at entry 0 in
     * both. The hard-coded entries 0 to 12 assume columnNum is at least 13.
     */
    public void updateRow(STKItem object, int rowIndex, boolean isNocmalorder) {

        String[] value;
        TextView textView;
        LinearLayout linearLayout;

        String flashValueStr = "";

        int startColumnIndex = this.startColumnIndex;
        int endColumnIndex = this.endColumnIndex;

        // The static switch lets callers pause direct updates in every instance.
        if (!updateRightAway)
            return;


        int count = columnNum;

        value = new String[count];

        linearLayout = (LinearLayout) getChildAt(rowIndex);

        // A row index past the last child yields null here, and the call does nothing.
        if(linearLayout == null){
            return;
        }

        // Rows must have exactly columnNum - 1 cells; for the default 13, that is twelve.
        if (count - 1 != linearLayout.getChildCount()){
            return;
        }

        // This overload overrides the stored window and paints cells 0 to childCount - 1.
        startColumnIndex = 0;
        endColumnIndex = linearLayout.getChildCount();

        if(isNocmalorder){

            // if null is return, the value will be a `--`
            if(object.deal == null && object.volume == null) {

                // Only when both deal and volume are null is every cell set to a yellow
                // placeholder. If just one of them is null, the other branch runs and calls equals
                // on every field, so all fields must then be non-null.
                for (int index = 0; index < count; index++) {

                    if(index == 0){

                        value[index] = object.code;
                    }
                    else {

                        value[index] = "--" + "_" + "Y";
                    }
                }
            }
            else {

                value[0] = object.code;
                // The time is always yellow and is not checked for zero.
                value[1] = object.hour + ":" + object.minute + ":" + object.second + "_" + "Y";

                // A zero value written either as "0" or "0.0" becomes a yellow placeholder; other
                // spellings such as "0.00" are shown as they are.
                if(object.yClose.equals("0") || object.yClose.equals("0.0"))
                    value[2] = "--"+"_"+"Y";
                else
                    value[2] = object.yClose+"_"+"Y";

                if(object.open.equals("0") || object.open.equals("0.0"))
                    value[3] = "--"+"_"+"Y";
                else {

                    // The suffix from defineColumnColor is appended with no separator of its own,
                    // so it must carry the underscore and flag that the paint loop splits off.
                    flashValueStr = FinanceFormat.defineColumnColor(object.open, object.yClose, object.upPrice, object.downPrice);
                    value[3] = object.open + flashValueStr;
                }

                if(object.low.equals("0") || object.low.equals("0.0"))
                    value[4] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.low, object.yClose, object.upPrice, object.downPrice);
                    value[4] = object.low + flashValueStr;
                }

                if(object.hi.equals("0") || object.hi.equals("0.0"))
                    value[5] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.hi, object.yClose, object.upPrice, object.downPrice);
                    value[5] = object.hi +flashValueStr;
                }

                // Volume and previous close are never colored by price comparison; they stay
                // yellow.
                if(object.volume.equals("0") || object.volume.equals("0.0"))
                    value[6] = "--"+"_"+"Y";
                else{

                    value[6] = object.volume+"_"+"Y";
                }


                if(object.startDay.equals("0") || object.startDay.equals("0.0"))
                    value[7] = "--"+"_"+"Y";
                else {

                    // startDay is green when ioDishFlag is "0" and red for any other value.
                    if (object.ioDishFlag.equals("0")) {
                        value[7] = object.startDay + "_" + "G";
                    } else {
                        value[7] = object.startDay + "_" + "R";
                    }
                }

                if(object.sell.equals("0") || object.sell.equals("0.0"))
                    value[8] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.sell, object.yClose, object.upPrice, object.downPrice);
                    value[8] = object.sell + flashValueStr;
                }

                if(object.buy.equals("0") || object.buy.equals("0.0"))
                    value[9] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.buy, object.yClose, object.upPrice, object.downPrice);
                    value[9] = object.buy + flashValueStr;
                }

                if(object.range.equals("0") || object.range.equals("0.0"))
                    value[10] = "--"+"_"+"Y";
                else {

                    // range and upDnPrice are colored from deal against yClose only, not from
                    // their own values.
                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose);
                    value[10] = object.range + flashValueStr;
                }

                if(object.upDnPrice.equals("0") || object.upDnPrice.equals("0.0"))
                    value[11] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose);
                    value[11] = object.upDnPrice + flashValueStr;
                }

                if(object.deal.equals("0") || object.deal.equals("0.0"))
                    value[12] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose, object.upPrice, object.downPrice);
                    // deal is formatted for the item's marketType here, but the paint loop later
                    // replaces this cell's text with a "01" formatted one.
                    value[12] = FinanceFormat.formatPrice(object.marketType, object.deal) + flashValueStr;
                }

            }
        }
        else {

            // if null is return, the value will be a `--`
            if(object.deal == null && object.volume == null) {

                // Same placeholder fill as the normal order, since only entry 0 differs from the
                // rest.
                for (int index = 0; index < count; index++) {

                    if(index == 0){

                        value[index] = object.code;
                    }
                    else {

                        value[index] = "--" + "_" + "Y";
                    }
                }
            }
            else {

                // Same fields as the normal order, written from the other end: time goes to entry
                // 12 and deal to entry 1, so entry k here equals entry 13 - k there, for k from 1
                // to 12.
                value[0] = object.code;
                value[12] = object.hour + ":" + object.minute + ":" + object.second + "_" + "Y";

                if(object.yClose.equals("0") || object.yClose.equals("0.0"))
                    value[11] = "--"+"_"+"Y";
                else
                    value[11] = object.yClose+"_"+"Y";

                if(object.open.equals("0") || object.open.equals("0.0"))
                    value[10] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.open, object.yClose, object.upPrice, object.downPrice);
                    value[10] = object.open + flashValueStr;
                }

                if(object.low.equals("0") || object.low.equals("0.0"))
                    value[9] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.low, object.yClose, object.upPrice, object.downPrice);
                    value[9] = object.low + flashValueStr;
                }

                if(object.hi.equals("0") || object.hi.equals("0.0"))
                    value[8] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.hi, object.yClose, object.upPrice, object.downPrice);
                    value[8] = object.hi + flashValueStr;
                }

                if(object.volume.equals("0") || object.volume.equals("0.0"))
                    value[7] = "--"+"_"+"Y";
                else{

                    value[7] = object.volume+"_"+"Y";
                }


                if(object.startDay.equals("0") || object.startDay.equals("0.0"))
                    value[6] = "--"+"_"+"Y";
                else {

                    if (object.ioDishFlag.equals("0")) {
                        value[6] = object.startDay + "_" + "G";
                    } else {
                        value[6] = object.startDay + "_" + "R";
                    }
                }

                if(object.sell.equals("0") || object.sell.equals("0.0"))
                    value[5] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.sell, object.yClose, object.upPrice, object.downPrice);
                    value[5] = object.sell + flashValueStr;
                }

                if(object.buy.equals("0") || object.buy.equals("0.0"))
                    value[4] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.buy, object.yClose, object.upPrice, object.downPrice);
                    value[4] = object.buy + flashValueStr;
                }

                if(object.range.equals("0") || object.range.equals("0.0"))
                    value[3] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose);
                    value[3] = object.range + flashValueStr;
                }

                if(object.upDnPrice.equals("0") || object.upDnPrice.equals("0.0"))
                    value[2] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose);
                    value[2] = object.upDnPrice + flashValueStr;
                }

                if(object.deal.equals("0") || object.deal.equals("0.0"))
                    value[1] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose, object.upPrice, object.downPrice);
                    value[1] = FinanceFormat.formatPrice(object.marketType, object.deal) + flashValueStr;
                }

            }
        }

        // Cell i shows entry i + 1. With 13 entries, in normal order cell 11 reads entry 12
        // (deal); in reversed order cell 0 reads entry 1 (deal).
        for (; startColumnIndex < endColumnIndex; startColumnIndex++) {

            FrameLayout childFrameLayout = (FrameLayout) linearLayout.getChildAt(startColumnIndex);
            textView = (TextView) childFrameLayout.getChildAt(1);
            View tmpView = childFrameLayout.getChildAt(0);
            String[] tmpStr = value[startColumnIndex+1].split("_");

            // the deal column is shown with the "01" price format
            if(isNocmalorder) {
                // The deal cell is rebuilt from the raw deal, overriding the marketType formatted
                // entry. A null or zero deal gives a yellow placeholder; otherwise the color
                // suffix is recomputed and the text is formatted with market type "01".
                if(startColumnIndex == 11){

                    if(object.deal == null || object.deal.equals("0") || object.deal.equals("0.0")){

                        tmpStr = ("--"+"_"+"Y").split("_");
                    }
                    else {

                        flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose, object.upPrice, object.downPrice);

                        tmpStr = (object.deal + flashValueStr).split("_");
                        tmpStr[0] = FinanceFormat.formatPrice("01", tmpStr[0]);
                    }
                }
            }
            else {

                // Mirror of the case above: in reversed order the deal cell is cell 0.
                if(startColumnIndex == 0){

                    if(object.deal == null || object.deal.equals("0") || object.deal.equals("0.0")){

                        tmpStr = ("--"+"_"+"Y").split("_");
                    }
                    else {

                        flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose, object.upPrice, object.downPrice);

                        tmpStr = (object.deal + flashValueStr).split("_");
                        tmpStr[0] = FinanceFormat.formatPrice("01", tmpStr[0]);
                    }
                }
            }

            // Unchanged cells are skipped, so only changed cells are recolored and flashed. Both
            // orientations use the three-argument getRatioWidth here, unlike renewTableRowValue.
            if(!textView.getText().equals(tmpStr[0])) {
                if (CommonUtility.isPortrait((Activity) context)) {

                    UICalculator.setAutoText(textView, tmpStr[0], portrainWidth, UICalculator.getRatioWidth((Activity) context, portrainTextSize, false));

                } else {

                    UICalculator.setAutoText(textView, tmpStr[0], horizontalWidth, UICalculator.getRatioWidth((Activity) context, horizontalTextSize, false));
                }

                // Same color table as renewTableRowValue: unknown flags leave colors untouched.
                if (tmpStr[1].equals("Y")) {
                    textView.setTextColor(Color.YELLOW);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if (tmpStr[1].equals("R")) {
                    textView.setTextColor(Color.RED);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if (tmpStr[1].equals("G")) {
                    textView.setTextColor(Color.GREEN);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if(tmpStr[1].equals("LU")){
                    textView.setTextColor(Color.WHITE);
                    tmpView.setBackgroundColor(-6750208);
                }else if(tmpStr[1].equals("LD")){
                    textView.setTextColor(Color.WHITE);
                    tmpView.setBackgroundColor(-16738048);
                }

                flashIt(childFrameLayout.getChildAt(2), flashLineTime);
            }
        }
    }

    /**
     * Same string building as the three-argument updateRow, but rows are TableRow children with
     * LinearLayout cells. Without reFreshAll it paints only the stored column window, with an
     * exclusive end; with it, every cell. The fixed entries up to 12 again assume columnNum is at
     * least 13.
     */
    public void updateRow(STKItem object, int rowIndex, boolean isNocmalorder, boolean reFreshAll) {

        String[] value;
        TextView textView;
        TableRow tableRow;

        String flashValueStr = "";

        if (!updateRightAway)
            return;

        int startColumnIndex = this.startColumnIndex;
        int endColumnIndex = this.endColumnIndex;

        int count = columnNum;

        value = new String[count];

        // Cast to TableRow, so this overload suits only layouts whose rows are TableRows; the
        // three-argument overload expects LinearLayout rows.
        tableRow = (TableRow) getChildAt(rowIndex);

        if(tableRow == null){
            return;
        }

        if (count - 1 != tableRow.getChildCount()){
            return;
        }

        // Because the end is exclusive here, rangeOfRenewTable(2, r, 4, n) paints cells 2 to 5,
        // one fewer than renewTableRowValue covers.
        if(reFreshAll) {
            endColumnIndex = tableRow.getChildCount();
            startColumnIndex = 0;
        }

        if(isNocmalorder){

            // if null is return, the value will be a `--`
            if(object.deal == null && object.volume == null) {

                for (int index = 0; index < count; index++) {

                    if(index == 0){

                        value[index] = object.code;
                    }
                    else {

                        value[index] = "--" + "_" + "Y";
                    }
                }
            }
            else {

                value[0] = object.code;
                value[1] = object.hour + ":" + object.minute + ":" + object.second + "_" + "Y";

                if(object.yClose.equals("0") || object.yClose.equals("0.0"))
                    value[2] = "--"+"_"+"Y";
                else
                    value[2] = object.yClose+"_"+"Y";

                if(object.open.equals("0") || object.open.equals("0.0"))
                    value[3] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.open, object.yClose, object.upPrice, object.downPrice);
                    value[3] = object.open + flashValueStr;
                }

                if(object.low.equals("0") || object.low.equals("0.0"))
                    value[4] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.low, object.yClose, object.upPrice, object.downPrice);
                    value[4] = object.low + flashValueStr;
                }

                if(object.hi.equals("0") || object.hi.equals("0.0"))
                    value[5] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.hi, object.yClose, object.upPrice, object.downPrice);
                    value[5] = object.hi +flashValueStr;
                }

                if(object.volume.equals("0") || object.volume.equals("0.0"))
                    value[6] = "--"+"_"+"Y";
                else{

                    value[6] = object.volume+"_"+"Y";
                }


                if(object.startDay.equals("0") || object.startDay.equals("0.0"))
                    value[7] = "--"+"_"+"Y";
                else {

                    if (object.ioDishFlag.equals("0")) {
                        value[7] = object.startDay + "_" + "G";
                    } else {
                        value[7] = object.startDay + "_" + "R";
                    }
                }

                if(object.sell.equals("0") || object.sell.equals("0.0"))
                    value[8] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.sell, object.yClose, object.upPrice, object.downPrice);
                    value[8] = object.sell + flashValueStr;
                }

                if(object.buy.equals("0") || object.buy.equals("0.0"))
                    value[9] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.buy, object.yClose, object.upPrice, object.downPrice);
                    value[9] = object.buy + flashValueStr;
                }

                if(object.range.equals("0") || object.range.equals("0.0"))
                    value[10] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose);
                    value[10] = object.range + flashValueStr;
                }

                if(object.upDnPrice.equals("0") || object.upDnPrice.equals("0.0"))
                    value[11] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose);
                    value[11] = object.upDnPrice + flashValueStr;
                }

                if(object.deal.equals("0") || object.deal.equals("0.0"))
                    value[12] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose, object.upPrice, object.downPrice);
                    value[12] = FinanceFormat.formatPrice(object.marketType, object.deal) + flashValueStr;
                }

            }
        }
        else {

            // if null is return, the value will be a `--`
            if(object.deal == null && object.volume == null) {

                for (int index = 0; index < count; index++) {

                    if(index == 0){

                        value[index] = object.code;
                    }
                    else {

                        value[index] = "--" + "_" + "Y";
                    }
                }
            }
            else {

                value[0] = object.code;
                value[12] = object.hour + ":" + object.minute + ":" + object.second + "_" + "Y";

                if(object.yClose.equals("0") || object.yClose.equals("0.0"))
                    value[11] = "--"+"_"+"Y";
                else
                    value[11] = object.yClose+"_"+"Y";

                if(object.open.equals("0") || object.open.equals("0.0"))
                    value[10] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.open, object.yClose, object.upPrice, object.downPrice);
                    value[10] = object.open + flashValueStr;
                }

                if(object.low.equals("0") || object.low.equals("0.0"))
                    value[9] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.low, object.yClose, object.upPrice, object.downPrice);
                    value[9] = object.low + flashValueStr;
                }

                if(object.hi.equals("0") || object.hi.equals("0.0"))
                    value[8] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.hi, object.yClose, object.upPrice, object.downPrice);
                    value[8] = object.hi + flashValueStr;
                }

                if(object.volume.equals("0") || object.volume.equals("0.0"))
                    value[7] = "--"+"_"+"Y";
                else{

                    value[7] = object.volume+"_"+"Y";
                }


                if(object.startDay.equals("0") || object.startDay.equals("0.0"))
                    value[6] = "--"+"_"+"Y";
                else {

                    if (object.ioDishFlag.equals("0")) {
                        value[6] = object.startDay + "_" + "G";
                    } else {
                        value[6] = object.startDay + "_" + "R";
                    }
                }

                if(object.sell.equals("0") || object.sell.equals("0.0"))
                    value[5] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.sell, object.yClose, object.upPrice, object.downPrice);
                    value[5] = object.sell + flashValueStr;
                }

                if(object.buy.equals("0") || object.buy.equals("0.0"))
                    value[4] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.buy, object.yClose, object.upPrice, object.downPrice);
                    value[4] = object.buy + flashValueStr;
                }

                if(object.range.equals("0") || object.range.equals("0.0"))
                    value[3] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose);
                    value[3] = object.range + flashValueStr;
                }

                if(object.upDnPrice.equals("0") || object.upDnPrice.equals("0.0"))
                    value[2] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose);
                    value[2] = object.upDnPrice + flashValueStr;
                }

                if(object.deal.equals("0") || object.deal.equals("0.0"))
                    value[1] = "--"+"_"+"Y";
                else {

                    flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose, object.upPrice, object.downPrice);
                    value[1] = FinanceFormat.formatPrice(object.marketType, object.deal) + flashValueStr;
                }

            }
        }

        // Each cell reads entry i + 1, so the stored window end must stay at or below the cell
        // count.
        for (; startColumnIndex < endColumnIndex; startColumnIndex++) {

            LinearLayout childLinearLayout = (LinearLayout) tableRow.getChildAt(startColumnIndex);
            textView = (TextView) childLinearLayout.getChildAt(1);
            View tmpView = childLinearLayout.getChildAt(0);
            String[] tmpStr = value[startColumnIndex+1].split("_");

            // the deal column is shown with the "01" price format
            if(isNocmalorder) {
                if(startColumnIndex == 11){

                    if(object.deal == null || object.deal.equals("0") || object.deal.equals("0.0")){

                        tmpStr = ("--"+"_"+"Y").split("_");
                    }
                    else {

                        flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose, object.upPrice, object.downPrice);

                        tmpStr = (object.deal + flashValueStr).split("_");
                        tmpStr[0] = FinanceFormat.formatPrice("01", tmpStr[0]);
                    }
                }
            }
            else {

                if(startColumnIndex == 0){

                    if(object.deal == null || object.deal.equals("0") || object.deal.equals("0.0")){

                        tmpStr = ("--"+"_"+"Y").split("_");
                    }
                    else {

                        flashValueStr = FinanceFormat.defineColumnColor(object.deal, object.yClose, object.upPrice, object.downPrice);

                        tmpStr = (object.deal + flashValueStr).split("_");
                        tmpStr[0] = FinanceFormat.formatPrice("01", tmpStr[0]);
                    }
                }
            }

            if(!textView.getText().equals(tmpStr[0])) {
                if (CommonUtility.isPortrait((Activity) context)) {

                    // Both orientations measure with the two-argument getRatioWidth in this
                    // overload.
                    UICalculator.setAutoText(textView, tmpStr[0], portrainWidth, UICalculator.getRatioWidth((Activity) context, portrainTextSize));

                } else {

                    UICalculator.setAutoText(textView, tmpStr[0], horizontalWidth, UICalculator.getRatioWidth((Activity) context, horizontalTextSize));
                }

                if (tmpStr[1].equals("Y")) {
                    textView.setTextColor(Color.YELLOW);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if (tmpStr[1].equals("R")) {
                    textView.setTextColor(Color.RED);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if (tmpStr[1].equals("G")) {
                    textView.setTextColor(Color.GREEN);
                    tmpView.setBackgroundColor(Color.TRANSPARENT);
                } else if(tmpStr[1].equals("LU")){
                    textView.setTextColor(Color.WHITE);
                    tmpView.setBackgroundColor(-6750208);
                }else if(tmpStr[1].equals("LD")){
                    textView.setTextColor(Color.WHITE);
                    tmpView.setBackgroundColor(-16738048);
                }

                // The flash length is fixed at 800 milliseconds here rather than taken from
                // flashLineTime.
                flashIt(childLinearLayout.getChildAt(2), 800L);
            }
        }
    }

    /**
     * isLimited is only stored and read back; nothing in this layout's drawing depends on it.
     */
    public void setIsLimited(int limited) {
        isLimited = limited;
    }

    public int getIsLimited() {
        return isLimited;
    }

    /**
     * Shows the view now and posts a task to hide it after flashLineTime milliseconds. Pending
     * hide tasks are never cancelled, so when a cell changes twice within the delay, the first
     * task hides the underline before the second delay has run out.
     */
    public void flashIt(View view, long flashLineTime) {
        final View underline = view;
        view.setVisibility(View.VISIBLE);

        view.postDelayed(new dismissUnderline(underline), flashLineTime);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the underline keeps its space in the cell.
     */
    private class dismissUnderline implements Runnable {
        View underline;

        public dismissUnderline(View underline) {
            this.underline = underline;
        }

        @Override
        public void run() {
            underline.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by the framework while drawing; this layout uses it as a per-frame check for stopped
     * scrolling. The parent must be an ObservableHScrollView whose parent is an
     * ObservableScrollView, or the casts throw.
     */
    @Override
    public void computeScroll() {
        int dx = 0, dy = 0;
        ObservableHScrollView tmpHorizontalScrollView = (ObservableHScrollView) getParent();
        ObservableScrollView tmpScrollView = (ObservableScrollView) tmpHorizontalScrollView.getParent();

        // Distance moved on each axis since the previous call. With the last horizontal offset at
        // 120, a current offset of 120 gives dx 0 and allows a repaint, while 150 gives dx 30 and
        // skips it.
        dx = Math.abs(tmpHorizontalScrollView.getScrollX() - lastScrollX);
        dy = Math.abs(tmpScrollView.getScrollY() - lastScrollY);

        // refresh only once scrolling has stopped
        if (dx < 1 && dy < 1) {
            updateAllRows();
        }

        // Recorded on every call, whether or not a repaint happened, so the next call compares
        // against this frame. Both start at 0, so the first call at offset 0,0 repaints if data
        // has changed.
        lastScrollX = tmpHorizontalScrollView.getScrollX();
        lastScrollY = tmpScrollView.getScrollY();
    }

    /**
     * Keeps the pushed arrays two ways: idOrder gives each row a position, and cacheMap gives the
     * current array for an id. Positions come only from fillHashMap, while renewValueByIdCode only
     * swaps the array behind an id.
     */
    private class PushDataAdapter{

        ArrayList<String> idOrder = new ArrayList<String>();
        HashMap<String, String[]> cacheMap = new HashMap<String, String[]>();

        public PushDataAdapter(){

        }

        private void fillIdByOrder(String id){

            this.idOrder.add(id);
        }

        /**
         * A repeated id is appended again, so two positions then point to the same, latest array.
         */
        public void fillHashMap(String [] value){

            this.fillIdByOrder(value[0]);
            this.cacheMap.put(value[0], value);
        }

        public HashMap<String, String[]> getCacheHashMap() {

            return cacheMap;
        }

        /**
         * Throws IndexOutOfBoundsException when index is at least the number of ids added by
         * fillHashMap.
         */
        public String[] getObjectByIndex(int index){

            String id = idOrder.get(index);

            return cacheMap.get(id);
        }

        public void renewValueByIdCode(String [] value){

            // idOrder is not touched, so an id keeps the row position it got when first filled.
            cacheMap.put(value[0], value);
        }
    }
}
