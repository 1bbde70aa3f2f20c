/*
 * Draws a small info panel for one bar of a price chart: its date or date-and-time, open, high,
 * low, close and volume, picked by dataIndex. Callers supply the market type, volume unit and data
 * through setData, move the shown bar with setIndex or initIndex, and switch layout through
 * setRequestedOrientation. onDraw reads those fields to lay out a two-row, three-column grid in
 * landscape or a three-row, two-column grid in portrait. Each price is coloured by comparing it
 * with the previous bar's close, and a touch-down tells the listener to hide the panel.
 */
package com.drateto.function.classical.td;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FuturesNumberView;

import java.util.Properties;

public class KBarInfoAreaView extends View{
    /**
     * One Paint is shared by every draw call, so its colour is set again before each label or
     * value.
     */
    private Paint paint;
    /**
     * Reused on every draw and cleared at the start of onDraw, so text from the previous bar never
     * carries over.
     */
    private StringBuffer datetime;
    private String marketType;
    private DiagramData diagramData;
    /**
     * dataIndex selects the bar read from every DiagramData array; unit is the divisor applied to
     * volume only when marketType is "06".
     */
    private int dataIndex, unit;
    /**
     * Set only by setRequestedOrientation; it picks both the text size and the grid layout in
     * onDraw and the row count in getViewHeight.
     */
    private boolean landscapeMode;
    private Activity activity;
    private IKBarInfoAreaEventListener kBarInfoAreaEventListener;

    public KBarInfoAreaView(Context context, IKBarInfoAreaEventListener kBarInfoAreaEventListener) {
        super(context);
        this.kBarInfoAreaEventListener = kBarInfoAreaEventListener;

        datetime = new StringBuffer();
        paint = new Paint();
    }

    /**
     * The first bar has no earlier close to compare against, so it is always yellow. Otherwise the
     * colour comes from FinanceFormat.getFinanceColor(previous close, value); for index 5 it
     * compares close[4] with the given value.
     */
    private void getFontColor(int index, double data) {
        if (index == 0)
            paint.setColor(Color.YELLOW);
        else
            paint.setColor(FinanceFormat.getFinanceColor(diagramData.close[index - 1], data));
    }

    /**
     * Height is the text size for 18 times the row count, plus 6 pixels. Landscape has 2 rows and
     * portrait 3. For example, if getRatioWidth returns 30, portrait gives 96 and landscape gives
     * 66. The view's context must be an Activity for the cast to work.
     */
    public int getViewHeight(Activity activity) {
        int dataCnt;
        if(true == landscapeMode) {
            dataCnt = 2;

            return (int)(UICalculator.getRatioWidth((Activity)getContext(),18) * dataCnt) + 6;
        }
        else {
            dataCnt = 3;

            return (int)(UICalculator.getRatioWidth((Activity)getContext(),18) * dataCnt) + 6;
        }
    }

    /**
     * Returns the full screen width from the display metrics, not the width the view was laid out
     * with.
     */
    public int getViewWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Points at the last bar, or at 0 when there is no data. It reads diagramData, so it must be
     * called after setData.
     */
    public void initIndex() {
        if(diagramData.count > 0) dataIndex = diagramData.count-1;
        else dataIndex = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no data nothing is drawn, which also keeps the array reads below from running on
        // empty arrays.
        if (diagramData != null && diagramData.count > 0) {
            float ratioWidth = 0;
            if(true == landscapeMode) {
                // Landscape uses the smaller 14 size and portrait 18, matching the two- and
                // three-row heights from getViewHeight.
                ratioWidth = UICalculator.getRatioWidth((Activity) getContext(), 14);
            }
            else {
                ratioWidth = UICalculator.getRatioWidth((Activity) getContext(), 18);
            }
            // The width of this fixed sample text at the chosen size is the gap between each label
            // and its value. Every value is drawn at its column start plus this width.
            float dateDataWidth = UICalculator.getTextWidth("\u96e3:",ratioWidth);
            paint.setTextSize(ratioWidth);
            paint.setAntiAlias(true);

            // Empties the reused buffer before the date text is rebuilt.
            datetime.delete(0, datetime.length());
            // Intraday/minute data types show time of day; others show the date only
            if (diagramData.dataType.equals(IFormula.diagramDataType[0]) || diagramData.dataType.equals(IFormula.diagramDataType[2]) || diagramData.dataType.equals(IFormula.diagramDataType[3]) ||
                    diagramData.dataType.equals(IFormula.diagramDataType[7]) || diagramData.dataType.equals(IFormula.diagramDataType[8])) {
                // Keeps only the third and fourth characters of the year, so a four-digit year
                // shows as its last two digits. A year string shorter than four characters would
                // throw here.
                datetime.append(diagramData.year[dataIndex].substring(2, 4));
                datetime.append("/");
                datetime.append(diagramData.month[dataIndex]);
                datetime.append("/");
                datetime.append(diagramData.day[dataIndex]);
                datetime.append(" ");
                datetime.append(diagramData.hour[dataIndex]);
                datetime.append(":");
                datetime.append(diagramData.minute[dataIndex]);
            }
            else {
                // Non-intraday types show the full year and no time of day.
                datetime.append(diagramData.year[dataIndex]);
                datetime.append("/");
                datetime.append(diagramData.month[dataIndex]);
                datetime.append("/");
                datetime.append(diagramData.day[dataIndex]);
            }

            paint.setColor(Color.WHITE);
            // The date goes on the first row just after the time label, which is drawn at x = 0.
            // Its baseline is ratioWidth, and each later row's baseline is a further multiple of
            // ratioWidth.
            canvas.drawText(datetime.toString(), dateDataWidth, ratioWidth, paint);
            Properties languageProperties = CommonUtility.getMessageProperties();
            // For these codes, prices are drawn with plain String.valueOf output instead of the
            // fixed two-decimal format.
            boolean isIdCode = CommonUtility.containIdCode(diagramData.idCode, STKItem.OSF_CODE);
            if(true == landscapeMode) {
                // The landscape grid has three equal columns. The width is first divided as an
                // int, so 1080 gives columns starting at 0, 360 and 720.
                float sWidth = getWidth() / 3;
                paint.setColor(Color.WHITE);
                // Labels are drawn white at each column start. Row 1 holds time, open and close;
                // row 2 holds high, low and volume.
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_TIME"),0,ratioWidth, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_OPEN"),sWidth,ratioWidth, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_CLOSE"),sWidth*2,ratioWidth, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_HI"),0,ratioWidth*2, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_LOW"),sWidth,ratioWidth*2, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_VOLUM"),sWidth*2,ratioWidth*2, paint);

                // Each price uses one of three formats. Fraction style is formatted with the
                // data's denominator and drawn by FuturesNumberView. Otherwise the codes matched
                // above get raw String.valueOf, and all others get two decimals, so 12.3 becomes
                // "12.30".
                getFontColor(dataIndex, diagramData.open[dataIndex]);
                if (diagramData.isFractionStyle) {
                    String numSeries = FinanceFormat.formatOSFPrice(((Activity)getContext()), String.valueOf(diagramData.open[dataIndex]), diagramData.denominator);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, sWidth + dateDataWidth,ratioWidth, numSeries);
                }
                else if (isIdCode) {
                    canvas.drawText(String.valueOf(diagramData.open[dataIndex]), sWidth + dateDataWidth,ratioWidth, paint);
                }
                else{
                    canvas.drawText(String.format("%1.2f", diagramData.open[dataIndex]), sWidth + dateDataWidth,ratioWidth, paint);
                }
                // Close sits in the third column of row 1, next to its label.
                getFontColor(dataIndex, diagramData.close[dataIndex]);
                if (diagramData.isFractionStyle) {
                    String numSeries = FinanceFormat.formatOSFPrice((Activity)getContext(), String.valueOf(diagramData.close[dataIndex]), diagramData.denominator);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, sWidth*2 + dateDataWidth,ratioWidth, numSeries);
                }
                else if (isIdCode) {
                    canvas.drawText(String.valueOf(diagramData.close[dataIndex]), sWidth*2 + dateDataWidth,ratioWidth, paint);
                }
                else {
                    canvas.drawText(String.format("%1.2f", diagramData.close[dataIndex]), sWidth * 2 + dateDataWidth,ratioWidth, paint);
                }
                // High is in the first column of row 2. Its x is only dateDataWidth because that
                // column starts at 0.
                getFontColor(dataIndex, diagramData.hi[dataIndex]);
                if (diagramData.isFractionStyle) {
                    String numSeries = FinanceFormat.formatOSFPrice((Activity)getContext(), String.valueOf(diagramData.hi[dataIndex]), diagramData.denominator);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, dateDataWidth,ratioWidth*2, numSeries);
                }
                else if (isIdCode) {
                    canvas.drawText(String.valueOf(diagramData.hi[dataIndex]), dateDataWidth,ratioWidth*2, paint);
                }
                else {
                    canvas.drawText(String.format("%1.2f", diagramData.hi[dataIndex]), dateDataWidth,ratioWidth*2, paint);
                }
                // Low is in the second column of row 2.
                getFontColor(dataIndex, diagramData.low[dataIndex]);
                if (diagramData.isFractionStyle) {
                    String numSeries = FinanceFormat.formatOSFPrice((Activity)getContext(), String.valueOf(diagramData.low[dataIndex]), diagramData.denominator);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, sWidth + dateDataWidth, ratioWidth*2,numSeries);
                }
                else if (isIdCode) {
                    canvas.drawText(String.valueOf(diagramData.low[dataIndex]), sWidth + dateDataWidth,ratioWidth*2, paint);
                }
                else {
                    canvas.drawText(String.format("%1.2f", diagramData.low[dataIndex]), sWidth + dateDataWidth,ratioWidth*2, paint);
                }
                // Volume is always drawn yellow and is never compared with the previous bar.
                paint.setColor(Color.YELLOW);
                // For market "06", volume is divided by unit using long integer division, so 12345
                // with unit 1000 shows as 12. A unit of 0 would throw ArithmeticException.
                if(true == marketType.equals("06"))
                {
                    canvas.drawText(FinanceFormat.formatVolume((Activity)getContext(), marketType, Long.toString(diagramData.volume[dataIndex] / unit)), sWidth*2 + dateDataWidth,ratioWidth*2, paint);
                }
                else
                {
                    canvas.drawText(FinanceFormat.formatVolume((Activity) getContext(), marketType, Long.toString(diagramData.volume[dataIndex])), sWidth * 2 + dateDataWidth, ratioWidth * 2, paint);
                }
            } else {
                // The portrait grid has two columns of half the view width each.
                float sWidth = getWidth() / 2;
                paint.setColor(Color.WHITE);
                // Portrait rows are: time and high on row 1, open and low on row 2, close and
                // volume on row 3.
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_TIME"),0,ratioWidth, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_HI"),sWidth,ratioWidth, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_OPEN"),0,ratioWidth*2, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_LOW"),sWidth,ratioWidth*2, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_CLOSE"),0,ratioWidth*3, paint);
                canvas.drawText(languageProperties.getProperty("PRODUCT_RT_VOLUM"), sWidth, ratioWidth * 3, paint);
                // High sits in the right column of row 1, beside the date on the left.
                getFontColor(dataIndex, diagramData.hi[dataIndex]);
                if (diagramData.isFractionStyle) {
                    String numSeries = FinanceFormat.formatOSFPrice((Activity)getContext(), String.valueOf(diagramData.hi[dataIndex]), diagramData.denominator);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, sWidth + dateDataWidth, ratioWidth, numSeries);
                }
                else if (isIdCode) {
                    canvas.drawText(String.valueOf(diagramData.hi[dataIndex]), sWidth + dateDataWidth,ratioWidth, paint);
                }
                else {
                    canvas.drawText(String.format("%1.2f", diagramData.hi[dataIndex]), sWidth + dateDataWidth,ratioWidth, paint);
                }
                // Open sits in the left column of row 2.
                getFontColor(dataIndex, diagramData.open[dataIndex]);
                if (diagramData.isFractionStyle) {
                    String numSeries = FinanceFormat.formatOSFPrice((Activity)getContext(), String.valueOf(diagramData.open[dataIndex]), diagramData.denominator);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, dateDataWidth, ratioWidth*2, numSeries);
                }
                else if (isIdCode) {
                    canvas.drawText(String.valueOf(diagramData.open[dataIndex]), dateDataWidth,ratioWidth*2, paint);
                }
                else {
                    canvas.drawText(String.format("%1.2f", diagramData.open[dataIndex]), dateDataWidth,ratioWidth*2, paint);
                }
                // Low sits in the right column of row 2.
                getFontColor(dataIndex, diagramData.low[dataIndex]);
                if (diagramData.isFractionStyle) {
                    String numSeries = FinanceFormat.formatOSFPrice((Activity)getContext(), String.valueOf(diagramData.low[dataIndex]), diagramData.denominator);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, sWidth + dateDataWidth, ratioWidth * 2, numSeries);
                }
                else if (isIdCode) {
                    canvas.drawText(String.valueOf(diagramData.low[dataIndex]), sWidth + dateDataWidth,ratioWidth*2, paint);
                }
                else {
                    canvas.drawText(String.format("%1.2f", diagramData.low[dataIndex]), sWidth + dateDataWidth,ratioWidth*2, paint);
                }

                // Close sits in the left column of row 3.
                getFontColor(dataIndex, diagramData.close[dataIndex]);
                if (diagramData.isFractionStyle) {
                    String numSeries = FinanceFormat.formatOSFPrice((Activity)getContext(), String.valueOf(diagramData.close[dataIndex]), diagramData.denominator);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, dateDataWidth,ratioWidth*3, numSeries);
                }
                else if (isIdCode) {
                    canvas.drawText(String.valueOf(diagramData.close[dataIndex]), dateDataWidth,ratioWidth*3, paint);
                }
                else {
                    canvas.drawText(String.format("%1.2f", diagramData.close[dataIndex]), dateDataWidth,ratioWidth*3, paint);
                }
                // Volume sits in the right column of row 3, with the same "06" unit division as in
                // landscape.
                paint.setColor(Color.YELLOW);
                if(true == marketType.equals("06"))
                {
                    canvas.drawText(FinanceFormat.formatVolume((Activity)getContext(), marketType, Long.toString(diagramData.volume[dataIndex] / unit)), sWidth + dateDataWidth,ratioWidth*3, paint);
                }
                else
                {
                    canvas.drawText(FinanceFormat.formatVolume((Activity)getContext(), marketType, Long.toString(diagramData.volume[dataIndex])), sWidth + dateDataWidth,ratioWidth*3, paint);
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press itself reports the panel as no longer visible. Move and up events are
        // ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            kBarInfoAreaEventListener.visibilityStatusChanged(false);
        }
        // Every event is consumed, so the rest of a gesture that starts here keeps coming to this
        // view.
        return true;
    }

    /**
     * Stores the inputs and points at the last bar. No redraw is requested here, so the caller
     * must invalidate the view.
     */
    public void setData(String marketType, int unit, DiagramData diagramData) {

        this.marketType = marketType;
        this.unit=unit;
        this.diagramData = diagramData;
        // With count 0 this stores -1, which onDraw never uses because it skips drawing when count
        // is 0.
        this.dataIndex =  diagramData.count-1;
    }

    /**
     * The index is stored as given. onDraw reads every array at this index, so it must lie between
     * 0 and count - 1.
     */
    public void setIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    /**
     * Changing orientation also jumps back to the last element of the close array, but only once
     * data has been set.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        if(diagramData != null) {
            this.dataIndex = diagramData.close.length-1;
        }

        // Only SCREEN_ORIENTATION_PORTRAIT selects portrait. Every other value, including other
        // landscape or unspecified constants, turns on landscape mode.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            landscapeMode = false;
        }
        else {
            landscapeMode = true;
        }
    }
}
