/*
 * Lays out and draws a financial chart view made of four regions: a value bar strip across the
 * top, the chart area, a value scale column beside the chart and a time scale row under it.
 * layout() splits the view's size among the four Layout objects using visibility flags, rowHeight
 * and the value-scale width, then calls calculateTimeScale, which clamps the visible index window
 * in timeScale and has every Layer measure the shared valueScale. onDraw paints each region with
 * the canvas translated and clipped to it; it draws the time lines and time labels itself and
 * hands scale and chart content to the layers. onDataInit stores the data and passes it to each
 * layer, and calculateDataIndex maps a touch x back to a data index across the pixel gaps between
 * sections.
 */
package com.drateto.finance.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drateto.finance.chart.data.Section;
import com.drateto.finance.chart.data.TimeLine;
import com.drateto.finance.chart.formula.RtFormula;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.variable.utility.UICalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

public class ChartView extends View {
    /**
     * Compared only against valueScaleAlign; layout() tests just for ALIGN_RIGHT, so any other
     * value, ALIGN_LEFT included, puts the value scale on the left of the chart.
     */
    private static final int ALIGN_LEFT  = 3;
    private static final int ALIGN_RIGHT = 5;
    private static final boolean DEBUG = false;
    private static final String TAG = "ChartView";
    /**
     * Static, so it is shared by every ChartView; each constructor reloads it from its own
     * Context.
     */
    protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

    /**
     * Built once when the class loads, from the properties available at that moment, so later
     * reloads in the constructors do not change these labels; onDraw indexes it by
     * data.getIntervalType(), so interval types must be 0 to 3.
     */
    private static final String[] DURATION = {messageProperties.getProperty("HOUR"),messageProperties.getProperty("DAY"),messageProperties.getProperty("MONTH"),messageProperties.getProperty("YEAR")};
    private static final SimpleDateFormat[] FORMAT = {
            new SimpleDateFormat("MM/dd HH:mm"),
            new SimpleDateFormat("MM/dd HH:mm"),
            new SimpleDateFormat("yyyy/MM/dd"),
            new SimpleDateFormat("yyyy/MM")
    };
    

    private Context mContext;
    private Drawable chartBackground = null;
    /**
     * Null until onDataInit; most drawing and index methods return early or fall back to defaults
     * while it is null.
     */
    private ChartData data;
    private Drawable valueScaleBackground = null;
    private Drawable timeScaleBackground = null;

    // 顯示在右邊的檔數
    public int yieldTickCount = 2;
    /**
     * Passed to every layer, and setDiagramTextSize also derives rowHeight from it.
     */
    private int diagramTextSize = 0;
    private ArrayList<Layer> layers = new ArrayList<Layer>();
    /**
     * Holds the TechFormula layers whose getAdvCount() was positive when they were added;
     * onDrawValueBar reads only the first entry.
     */
    private ArrayList<Layer> layersAdv = new ArrayList<Layer>();
    /**
     * Inner rectangle of the plot; its width drives the unit width, displayCount and hit testing,
     * which is why it is public and read by other code.
     */
    public Layout layoutChart = new Layout();
    private Layout layoutTimeScale = new Layout();
    private Layout layoutValueBar = new Layout();
    private Layout layoutValueScale = new Layout();

    /**
     * Colour of the vertical time lines drawn by onDrawTimeLine.
     */
    private int lineColor = 0xFF3A3A3A;
    private ChartViewListener listener = null;
    private Paint paint = new Paint();
    private Params params = new Params();
    /**
     * Height given to the value bar and the time scale row when they are shown; stays 0 until
     * setDiagramTextSize runs.
     */
    private int rowHeight = 0;
    /**
     * When non-null, the time scale labels come from parseTimeFormat instead of the per-interval
     * digit substrings.
     */
    private SimpleDateFormat timeFormat = null;
    private SimpleDateFormat timeFormatSelect = null;

    /**
     * Shared live with the layers during measuring and drawing: indexStart and indexEnd bound the
     * visible window, unitWidth is pixels per data item (0 means fit all data), select is the
     * highlighted index or -1.
     */
    public TimeScale timeScale = new TimeScale();
    /**
     * min and max are recomputed by the layers each time calculateTimeScale runs.
     */
    private ValueScale valueScale = new ValueScale();
    private int valueScaleAlign = ALIGN_RIGHT;
    
    /**
     * A value of 0 makes layout() measure the value scale width from the orientation ratios
     * instead.
     */
    public int widthValueScale = 0;
    /**
     * Drawn at (15, 15) on every frame, including the not-supported path.
     */
    private String chartFrequencyTextString = "";
    public boolean isMainChartView = false;
    
    /**
     * Fractions of the view width used for the value scale and value bar width; for example a 1080
     * px wide portrait view gets (int)(1080 * 0.15) = 162 px.
     */
    public double yProtFrameWidthRatio = 0.15;
	public double yLandFrameWidthRatio = 0.085;

    /**
     * Delegates through the attribute constructor with no attributes, so the default style
     * R.style.style_chart_view supplies the values.
     */
    public ChartView(Context context) {
        this(context, null);
        mContext = context;
        messageProperties = ChartMessageUtility.initMessageProperties(mContext);
    }

    /**
     * Supplies R.style.style_chart_view, which the three-argument constructor uses only as the
     * default style resource for obtainStyledAttributes.
     */
    public ChartView(final Context context, AttributeSet attrs) {
        this(context, attrs, R.style.style_chart_view);
        mContext = context;
        messageProperties = ChartMessageUtility.initMessageProperties(mContext);
    }

    /**
     * super receives 0 as the default style attribute; defStyle only reaches
     * obtainStyledAttributes. At construction getWidth() is 0 and there are no layers, so the
     * layout() calls made by the setters below only set up zero-sized regions and the time scale
     * step does nothing.
     */
    public ChartView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        mContext = context;
        messageProperties = ChartMessageUtility.initMessageProperties(mContext);
        
        // The layout preview gets fixed defaults without reading any attributes.
        if (isInEditMode()) {
            setChartBackground(null);
            setTimeScaleBackground(null);
            setLineColor(0xFF3A3A3A);
            // The text size is always 14 scaled by screen width here; no styled attribute is read
            // for it.
            setDiagramTextSize((int)UICalculator.getRatioWidth(mContext, 14));

            setUnitWidth(4);
            setBorderWidth(2);
            setLineWidth(1);
            setScaleLines(3);
            setVisibility(false, false, false);

            setTimeLineVisibility(true);
            setTimeUnitVisibility(false);

            setValueScaleAlign(ALIGN_RIGHT);
            setTimeFormat(null);
        }
        else {
            // The array must be recycled once all reads are done, which happens at the end of this
            // branch.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChartView, 0, defStyle);

            setChartBackground(array.getDrawable(R.styleable.ChartView_ChartBackground));
            setValueScaleBackground(array.getDrawable(R.styleable.ChartView_ValueScaleBackground));
            setTimeScaleBackground(array.getDrawable(R.styleable.ChartView_TimeScaleBackground));

            setLineColor(array.getColor(R.styleable.ChartView_LineColor, 0xFF3A3A3A));
            setDiagramTextSize((int)UICalculator.getRatioWidth(mContext, 14));

            setUnitWidth(array.getDimensionPixelSize(R.styleable.ChartView_UnitWidth, 10));
            setBorderWidth(array.getDimensionPixelSize(R.styleable.ChartView_BorderWidth, 0));
            setLineWidth(array.getDimensionPixelSize(R.styleable.ChartView_LineWidth, 1));
            setScaleLines(array.getInt(R.styleable.ChartView_ScaleLines, 3));

            setValueScaleAlign(array.getInt(R.styleable.ChartView_ValueScaleAlign, ALIGN_RIGHT));
            setTimeFormat(array.getString(R.styleable.ChartView_TimeFormat));
            setTimeFormatSelect(array.getString(R.styleable.ChartView_TimeFormatSelect));

            setVisibility(
                    array.getBoolean(R.styleable.ChartView_ValueBarVisibility, false),
                    array.getBoolean(R.styleable.ChartView_TimeScaleVisibility, false),
                    array.getBoolean(R.styleable.ChartView_ValueScaleVisibility, false));

            setTimeLineVisibility(array.getBoolean(R.styleable.ChartView_TimeLineVisibility, true));
            setTimeUnitVisibility(array.getBoolean(R.styleable.ChartView_TimeUnitVisibility, false));

            {
                // PaddingChart is the fallback for all four sides; each side-specific attribute
                // overrides it.
                int defValue = array.getDimensionPixelSize(R.styleable.ChartView_PaddingChart, 0);

                // Top and bottom are mirrored onto the value scale and left and right onto the
                // time scale, so both line up with the plot.
                setPaddingChart(
                        array.getDimensionPixelSize(R.styleable.ChartView_PaddingChartTop, defValue),
                        array.getDimensionPixelSize(R.styleable.ChartView_PaddingChartBottom, defValue),
                        array.getDimensionPixelSize(R.styleable.ChartView_PaddingChartLeft, defValue),
                        array.getDimensionPixelSize(R.styleable.ChartView_PaddingChartRight, defValue));
            }
            {
                setPaddingScale(
                        array.getDimensionPixelSize(R.styleable.ChartView_PaddingScaleLeft, 0),
                        array.getDimensionPixelSize(R.styleable.ChartView_PaddingScaleRight, 0));
            }
            {
                setPaddingTime(
                        array.getDimensionPixelSize(R.styleable.ChartView_PaddingTimeTop, 0),
                        array.getDimensionPixelSize(R.styleable.ChartView_PaddingTimeBottom, 0));
            }

            // Hands the TypedArray back to the system; it must not be read after this.
            array.recycle();
        }
    }

    /**
     * Returns timeScale.unitWidth, or in fit mode (0) a width that spreads all data over the plot.
     * With a section split of 0 or more, split pixels are set aside between sections: width 600, 3
     * sections, split 10, size 290 gives (600 - 20) / 290 = 2.0; a negative split gives width /
     * length. Without data a 0 is returned unchanged.
     */
    private double getUnitWith() {
        double unitWidth = timeScale.unitWidth;
    	if(data != null) {
    		int dataLength = data.length();
    		int dataSize = data.size();
    		if (unitWidth == 0) {
    			if (data.getSectionSplit() >= 0) {
    				unitWidth = (layoutChart.width - (double) (data.getSectionSize() - 1) * data.getSectionSplit()) / dataSize;
    			} else {
    				unitWidth = (double) layoutChart.width / dataLength;
    			}
    		}
    	}
    	
		return unitWidth;
	}
    
    public void setAction(int eventAction) {
    }
    /**
     * Changes only the stored padding; the following layout() turns it into new region rectangles.
     */
    private void setPaddingChart(int top, int bottom, int left, int right) {
        layoutChart.paddingTop = top;
        layoutChart.paddingBottom = bottom;
        layoutChart.paddingLeft = left;
        layoutChart.paddingRight = right;
        layoutValueScale.paddingTop = top;
        layoutValueScale.paddingBottom = bottom;
        layoutTimeScale.paddingLeft = left;
        layoutTimeScale.paddingRight = right;
        layout();
    }

    private void setPaddingScale(int left, int right) {
        layoutValueScale.paddingLeft = left;
        layoutValueScale.paddingRight = right;
        layout();
    }

    private void setPaddingTime(int top, int bottom) {
        layoutTimeScale.paddingTop = top;
        layoutTimeScale.paddingBottom = bottom;
        layout();
    }

    /**
     * Null is ignored. The layer gets the current text size and scale lines at once, and a
     * TechFormula joins layersAdv only if its adv count is positive now. Existing data is handed
     * over immediately; otherwise the layer waits for onDataInit. No layout or redraw is triggered
     * here.
     */
    public void addLayer(Layer layer) {
        if (layer != null) {
            layers.add(layer);
            layer.setDiagramTextSize(diagramTextSize);

            if (layer instanceof RtFormula) {
                RtFormula formula = (RtFormula)layer;
                formula.setScaleLines(params.scaleLines);
            }
            if (layer instanceof TechFormula) {
                TechFormula formula = (TechFormula)layer;
                formula.setScaleLines(params.scaleLines);

                int count = formula.getAdvCount();
                if (count > 0) layersAdv.add(formula);
            }

            if (data != null) layer.onDataInit(data);
        }
    }

    /**
     * Converts a view x into a data index; y is not used. x is clamped into the plot, then
     * sections are walked in order while an offset collects the pixel gaps between them. For
     * sections 0..99 and 100..199, unitWidth 2, split 10 and indexStart 0, the second section's
     * offset becomes (100 - 99) * 2 - 10 = -8, so x = 210 gives (210 + -8) / 2 = 101.
     */
    public int calculateDataIndex(float x, float y) {
        // Without data there is nothing to map, so -1 is returned.
        if (data == null) return -1;
        double unitWith = getUnitWith();

        float offset = 0;
        int moveUnits;
        int dataIndex = -1;
        int dataIndexTemp;
        Section sectionTemp = null;
        x -= layoutChart.left;
        if (x < 0) x = 0;
        if (x > layoutChart.width) x = layoutChart.width;
        for (int i = 0; i < data.getSectionSize(); i++) {
            Section section = data.getSection(i);
            if (sectionTemp != null) {
                offset = (float) (offset + ((section.index_start - sectionTemp.index_end) * unitWith - data.getSectionSplit()));
            }

            moveUnits = (int) ((offset + x) / unitWith);
            dataIndexTemp = timeScale.indexStart + moveUnits;
            if (section.isInsideIndex(dataIndexTemp)) {
                dataIndex = dataIndexTemp;
                break;
            } else {
                // distance to the previous candidate, measured once before either boundary is taken
                int distance = Math.abs(dataIndexTemp - dataIndex);
                // When both boundaries are nearer than the previous candidate the end boundary
                // wins: with candidate -1 and temp index 105 in a section 0..99, 0 is taken first
                // and then replaced by 99.
                if (distance > Math.abs(dataIndexTemp - section.index_start)) {
                    dataIndex = section.index_start;
                }
                if (distance > Math.abs(dataIndexTemp - section.index_end)) {
                    dataIndex = section.index_end;
                }
            }

            sectionTemp = section;
        }

        // The chosen index, or -1 if no section matched, is passed through data.findNearDataIndex.
        return data.findNearDataIndex(dataIndex);
    }

    /**
     * Maps x to a scroll position in reverse order: the left edge gives the largest index and the
     * right edge -1, with 10 px margins. With width 620, unit 2 and size 500, displayCount is 310
     * and count 192; x = 10 gives 192, x = 610 gives -1 and x = 310 gives (int)(0.5 * 193) - 1 =
     * 95. x is compared against the plot width without subtracting layoutChart.left.
     */
    public int calculateMoveIndex(float x, float y) {
        int dataIndex = -1;
        if (data != null && x < layoutChart.width) {
            double unitWith = getUnitWith();

            int displayCount = (int) (layoutChart.width / unitWith);
            int count = data.size() - displayCount + 2;
            if (-1 < count) {
                dataIndex = (int)(( 1.0f - ((x - 10) / (layoutChart.width - 20))) * (count + 1)) - 1;
                dataIndex = Math.max(dataIndex, -1);
                dataIndex = Math.min(dataIndex, count);
            }
        }
        
        return dataIndex;
    }
    /**
     * Does nothing until at least one layer exists. Fit mode pins indexStart to 0 and leaves
     * indexEnd as it was.
     */
    public void calculateTimeScale() {
        if (layers.size() > 0) {
            if (data != null && data.size() != 0) {
                int unitWidth = timeScale.unitWidth;

                if (unitWidth == 0) {
                    timeScale.indexStart = 0;
                } else {
                    int displayCount = layoutChart.width / unitWidth;
                    // Upper bound for indexStart: width 600 and unit 10 show 60 items, so 200
                    // items give 200 - 60 + 2 = 142, and moveLast's Integer.MAX_VALUE clamps to
                    // 142 with indexEnd min(142 + 59, 199) = 199.
                    int count = Math.max(data.size() - displayCount + yieldTickCount, 0);

                    timeScale.indexStart = Math.max(-1, Math.min(timeScale.indexStart, count));
                    timeScale.indexEnd = Math.min(timeScale.indexStart + displayCount - 1, data.length() - 1);
                }

                for (int i = 0; i < layers.size(); i++) {
                	// A NullPointerException from one layer is logged and skipped so the remaining
                	// layers still measure.
                	try{
                		layers.get(i).measureValueScale(layoutChart, layoutValueScale, timeScale, valueScale);
                	}
                	catch(NullPointerException e){
                		Log.d(TAG,"measureValueScale error");
                	}
                }

                // 設定最大值與最小值的間隔
                if (valueScale.max == valueScale.min) {
                    // A flat series keeps a non-zero range: min = max = 50 becomes 50..150. Empty
                    // data takes the branch below and keeps a zero range.
                    valueScale.max += 100;
                }
            }
            else {
                valueScale.max = valueScale.min = 0;
            }
        }

    }

    public int getBorderWidth() {
        return params.borderWidth;
    }

    public int getDiagramTextSize() {
        return diagramTextSize;
    }

    public int getFrameWidth() {
        return layoutValueScale.frameWidth;
    }

    public int getIndexStart() {
        return timeScale.indexStart;
    }

    public int getLayerSize() {
        return layers.size();
    }

    @SuppressWarnings("unchecked")
	public ArrayList<Layer> getLayers() {
        // ArrayList.clone is shallow: callers can reorder their copy without touching the view,
        // but the Layer objects are shared.
        return (ArrayList<Layer>) layers.clone();
    }

    public int getLineWidth() {
        return params.lineWidth;
    }

    public int getSelect() {
        return timeScale.getSelect();
    }

    public TimeScale getTimeScale() {
        // Returns the live object; changes made through it skip the clamping in calculateTimeScale
        // until something calls it.
        return timeScale;
    }

    /**
     * Method to get timescale drawable object of specific view.
     */
    public TimeScaleDrawable getTimeScaleDrawable() {
        // Each call creates a new drawable bound to this view.
        return new TimeScaleDrawable(this);
    }

    public int getUnitWidth() {
        return timeScale.unitWidth;
    }

    /**
     * Method to get valuebar drawable object of specific view.
     */
    public ValueBarDrawable getValueBarDrawable() {
        return new ValueBarDrawable(this);
    }

    public int getWidthValueScale() {
    	return widthValueScale;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Heights are settled first: each shown row gets rowHeight, the chart gets what remains and
     * the value scale matches it. Widths follow: value scale first, chart the rest, time scale
     * matches chart. View 1000x600, rowHeight 30, both rows and the scale shown, portrait ratio
     * 0.15, border 1 and no padding: chart frame 850x540 at top 30, inner 848x538 with top 31.
     */
    public void layout() {
        if (layoutValueBar.isShow) {
            layoutValueBar.frameHeight = rowHeight;
        }
        else {
            layoutValueBar.frameHeight = 0;
        }
        if (layoutTimeScale.isShow) {
            layoutTimeScale.frameHeight = rowHeight;
        }
        else {
            layoutTimeScale.frameHeight = 0;
        }
        layoutChart.frameHeight = Math.max(0, getHeight() - layoutValueBar.frameHeight - layoutTimeScale.frameHeight);
        if (layoutValueScale.isShow) {
            layoutValueScale.frameHeight = layoutChart.frameHeight;
        }
        else {
            layoutValueScale.frameHeight = 0;
        }

        if (layoutValueBar.isShow) {
            layoutValueBar.frameWidth = getWidth();
        }
        else {
            layoutValueBar.frameWidth = 0;
        }
        if (layoutValueScale.isShow) {
        	// A fixed widthValueScale takes priority; otherwise the width is a share of the
        	// current view width.
        	layoutValueScale.frameWidth = widthValueScale == 0 ? measureWidthValueScale() : widthValueScale;
        }
        else {
            layoutValueScale.frameWidth = 0;
        }
        layoutChart.frameWidth = Math.max(0, getWidth() - layoutValueScale.frameWidth);
        if (layoutTimeScale.isShow) {
            layoutTimeScale.frameWidth = layoutChart.frameWidth;
        }
        else {
            layoutTimeScale.frameWidth = 0;
        }

        layoutChart.frameTop = layoutValueBar.frameHeight;
        layoutValueScale.frameTop = layoutValueBar.frameHeight;
        layoutTimeScale.frameTop = layoutChart.frameTop + layoutChart.frameHeight;

        // Only the chart and value scale swap sides; the time scale always follows the chart's
        // left edge.
        if (valueScaleAlign == ALIGN_RIGHT) {
            layoutChart.frameLeft = 0;
            layoutValueScale.frameLeft = layoutValueScale.isShow ? layoutChart.frameWidth : 0;
        }
        else {
            layoutChart.frameLeft = layoutValueScale.isShow ? layoutValueScale.frameWidth : 0;
            layoutValueScale.frameLeft = 0;
        }
        layoutTimeScale.frameLeft = layoutChart.frameLeft;

        layoutValueBar.width = layoutValueBar.frameWidth;
        layoutValueBar.height = layoutValueBar.frameHeight;
        layoutValueBar.left = layoutValueBar.frameLeft;
        layoutValueBar.top = layoutValueBar.frameTop;

        // The chart and value scale lose the border on both sides; the time scale has no border
        // term.
        layoutChart.width = layoutChart.frameWidth - layoutChart.paddingLeft - layoutChart.paddingRight - params.borderWidth * 2;
        if (layoutChart.width < 0) layoutChart.width = 0;
        layoutChart.height = layoutChart.frameHeight - layoutChart.paddingTop - layoutChart.paddingBottom - params.borderWidth * 2;
        if (layoutChart.height < 0) layoutChart.height = 0;

        // A collapsed inner area is anchored at the centre of its frame, and the drawing code
        // skips zero-sized areas.
        if (layoutChart.width == 0) {
            layoutChart.left = layoutChart.frameLeft + layoutChart.frameWidth / 2;
        }
        else {
            layoutChart.left = layoutChart.frameLeft + layoutChart.paddingLeft;
        }
        if (layoutChart.height == 0) {
            layoutChart.top = layoutChart.frameTop + layoutChart.frameHeight / 2 + params.borderWidth;
        }
        else {
            layoutChart.top = layoutChart.frameTop + layoutChart.paddingTop + params.borderWidth;
        }

        layoutValueScale.width = layoutValueScale.frameWidth - layoutValueScale.paddingLeft - layoutValueScale.paddingRight;
        if (layoutValueScale.width < 0) layoutValueScale.width = 0;

        layoutValueScale.height = layoutValueScale.frameHeight - layoutValueScale.paddingTop - layoutValueScale.paddingBottom - params.borderWidth * 2;
        if (layoutValueScale.height < 0) layoutValueScale.height = 0;

        if (layoutValueScale.width == 0) {
            layoutValueScale.left = layoutValueScale.frameLeft + layoutValueScale.frameWidth / 2;
        }
        else {
            layoutValueScale.left = layoutValueScale.frameLeft + layoutValueScale.paddingLeft;
        }
        if (layoutValueScale.height == 0) {
            layoutValueScale.top = layoutValueScale.frameTop + layoutValueScale.frameHeight / 2 + params.borderWidth;
        }
        else {
            layoutValueScale.top = layoutValueScale.frameTop + layoutValueScale.paddingTop + params.borderWidth;
        }

        layoutTimeScale.width = layoutTimeScale.frameWidth - layoutTimeScale.paddingLeft - layoutTimeScale.paddingRight;
        if (layoutTimeScale.width < 0) layoutTimeScale.width = 0;
        layoutTimeScale.height = layoutTimeScale.frameHeight - layoutTimeScale.paddingTop - layoutTimeScale.paddingBottom;
        if (layoutTimeScale.height < 0) layoutTimeScale.height = 0;

        if (layoutTimeScale.width == 0) {
            layoutTimeScale.left = layoutTimeScale.frameLeft + layoutTimeScale.frameWidth / 2;
        }
        else {
            layoutTimeScale.left = layoutTimeScale.frameLeft + layoutTimeScale.paddingLeft;
        }
        if (layoutTimeScale.height == 0) {
            layoutTimeScale.top = layoutTimeScale.frameTop + layoutTimeScale.frameHeight / 2;
        }
        else {
            layoutTimeScale.top = layoutTimeScale.frameTop + layoutTimeScale.paddingTop;
        }

        // Must run last, because the new chart width changes displayCount and the clamp of the
        // visible window.
        calculateTimeScale();
    }

    /**
     * Depends only on orientation and current view width, so it returns 0 before the view is
     * measured.
     */
    public int measureWidthValueScale() {
        int width = 0;
        Resources resources = getResources();

        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (getWidth() * yLandFrameWidthRatio);
        }
        else {
            width = (int) (getWidth() * yProtFrameWidthRatio);
        }

        return width;
    }

    /**
     * Positive offsets scroll toward newer data; calculateTimeScale then clamps the result into
     * [-1, count].
     */
    public void moveBy(int offset) {
        timeScale.indexStart += offset;
        calculateTimeScale();
    }

    public void moveLast() {
        // Relies on the clamp in calculateTimeScale to turn Integer.MAX_VALUE into the last start
        // position, showing the newest data.
        moveTo(Integer.MAX_VALUE);
    }

    public void moveTo(int index) {
        timeScale.indexStart = index;
        calculateTimeScale();
    }

    /**
     * Only forwards to the layers; this view's data reference, time window and value scale are not
     * updated here.
     */
    public void onDataChange(ChartData data, int offset) {
        if (layers.size() > 0) {
            for (Layer layer : layers) {
                layer.onDataChange(data, offset);
            }
        }
    }

    public void onDataInit(ChartData data) {
        // Not forced, so the current scroll position is kept instead of jumping to the newest
        // data.
        onDataInit(data, false);
    }

    /**
     * Regions are painted in order, so later ones cover earlier ones: value bar, time scale, unit
     * label, value scale, chart background, border, time lines and layers, then the frequency text
     * on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(data != null) {
	        // Unsupported data shows only a centred message and the frequency text, then returns
	        // before any region is drawn.
	        if (!data.isSupport()) {
	        	paint.setTextSize(UICalculator.getRatioWidth(mContext, 18));
	        	Utility.drawText(canvas, paint, 0, 0xFF5B6164, 0, messageProperties.getProperty("CHART_NOT_SUPPORT"), Utility.ALIGN_H_CENTER, layoutChart.width / 2, Utility.ALIGN_V_CENTER, layoutChart.height / 2);
	        	paint.setTextSize(UICalculator.getRatioWidth(mContext, 14));
	        	Utility.drawText(canvas, paint, 0, Color.WHITE, 0, chartFrequencyTextString, Utility.ALIGN_H_LEFT, 15, Utility.ALIGN_V_TOP, 15);
	            return;
	        }
        }

        // 更新繪圖區寬度設定
        if (layoutValueBar.frameWidth == 0) {

            // Runs while the value bar frame width is 0. It stores a ratio-based width in the
            // static Utility.widthValueScale, shared by every view, then layout() rebuilds every
            // region and sets that frame width again from the value bar's visibility.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutValueBar.frameWidth = (int) (getWidth() * yLandFrameWidthRatio);
            }
            else {
                layoutValueBar.frameWidth = (int) (getWidth() * yProtFrameWidthRatio);
            }

            Utility.widthValueScale = layoutValueBar.frameWidth;
            layout();
        }

        if (layoutValueBar.isShow) {
            if (layoutValueBar.frameWidth > 0 && layoutValueBar.frameHeight > 0) {
                // save, translate and clip let onDrawValueBar draw from (0, 0) without spilling
                // outside its frame; restore undoes all three.
                canvas.save();
                canvas.translate(layoutValueBar.frameLeft, layoutValueBar.frameTop);
                canvas.clipRect(0, 0, layoutValueBar.frameWidth, layoutValueBar.frameHeight);
                onDrawValueBar(canvas, layoutValueBar);
                canvas.restore();
            }
        }

        // time scale
        if (layoutTimeScale.isShow) {
            if (layoutTimeScale.frameWidth > 0 && layoutTimeScale.frameHeight > 0) {
                // The background fills the full frame, while the labels below are clipped to the
                // inner rectangle inside the padding.
                if (timeScaleBackground != null) {
                    timeScaleBackground.setBounds(layoutTimeScale.frameLeft, layoutTimeScale.frameTop,
                            layoutTimeScale.frameWidth + layoutTimeScale.frameLeft, layoutTimeScale.frameHeight + layoutTimeScale.frameTop);
                    timeScaleBackground.draw(canvas);
                }
            }
        }
        if (layoutTimeScale.isShow) {
            if (layoutTimeScale.width > 0 && layoutTimeScale.height > 0) {
                canvas.save();
                canvas.translate(layoutTimeScale.left, layoutTimeScale.top);
                canvas.clipRect(0, 0, layoutTimeScale.width, layoutTimeScale.height);
                onDrawTimeScale(canvas, layoutTimeScale);
                canvas.restore();
            }
        }
        if (params.timeUnitVisibility && data != null) {
            // An interval type outside 0 to 3 throws ArrayIndexOutOfBoundsException on DURATION.
            int dataType = data.getIntervalType();
            if (valueScaleAlign == ALIGN_RIGHT) {
                Utility.drawText(canvas, paint, 0, Color.LTGRAY, 0, DURATION[dataType], Utility.ALIGN_H_RIGHT, layoutValueScale.left + layoutValueScale.width, Utility.ALIGN_V_BOTTOM, layoutTimeScale.top + layoutTimeScale.height);
            } else {
                Utility.drawText(canvas, paint, 0, Color.LTGRAY, 0, DURATION[dataType], Utility.ALIGN_H_LEFT, layoutTimeScale.left, Utility.ALIGN_V_BOTTOM, layoutTimeScale.top + layoutTimeScale.height);
            }
        }

        // 畫值域
        if (layoutValueScale.isShow) {
            if (layoutValueScale.width > 0 && layoutValueScale.height > 0) {
                canvas.save();
                canvas.translate(layoutValueScale.left, layoutValueScale.top);
                canvas.clipRect(0, 0, layoutValueScale.width, layoutValueScale.height);

                // border and background
                if (valueScaleBackground != null) {
                    valueScaleBackground.setBounds(layoutChart.frameLeft, layoutChart.frameTop,
                            layoutChart.frameWidth + layoutChart.frameLeft, layoutChart.frameHeight + layoutChart.frameTop);
                    valueScaleBackground.draw(canvas);
                }

                // Each layer draws its labels from the valueScale range measured in
                // calculateTimeScale.
                for (Layer layer : layers) layer.onDrawScale(canvas, layoutValueScale, timeScale, valueScale);
                canvas.restore();
            }
        }

        // border and background
        if (layoutChart.frameWidth > 0 && layoutChart.frameHeight > 0) {
            if (chartBackground != null) {
                chartBackground.setBounds(layoutChart.frameLeft, layoutChart.frameTop,
                        layoutChart.frameWidth + layoutChart.frameLeft, layoutChart.frameHeight + layoutChart.frameTop);
                chartBackground.draw(canvas);
            }
        }

        // frame
        if (layoutChart.width > 0 && layoutChart.height > 0) {
            // paint.reset() clears any earlier text size or style before the four border bands are
            // drawn inside the frame edges.
            if (params.borderWidth > 0) {
                paint.reset();
                paint.setColor(0xFF888888);

                int left = layoutChart.frameLeft;
                int right = layoutChart.frameLeft + layoutChart.frameWidth;
                int top = layoutChart.frameTop;
                int bottom = layoutChart.frameTop + layoutChart.frameHeight;

                // top
                canvas.drawRect(left, top, right, top + params.borderWidth, paint);

                // bottom
                canvas.drawRect(left, bottom - params.borderWidth, right, bottom, paint);

                // left
                canvas.drawRect(left, top, left + params.borderWidth, bottom, paint);

                // right
                canvas.drawRect(right - params.borderWidth, top, right, bottom, paint);
            }

            canvas.save();

            // Time lines go first so the layers draw over the grid.
            canvas.translate(layoutChart.left, layoutChart.top);
            canvas.clipRect(0, 0, layoutChart.width, layoutChart.height);

            if (params.timeLineVisibility) {
                onDrawTimeLine(canvas);
            }
            if (layers.size() > 0) {
                for (Layer layer : layers) layer.onDrawChart(canvas, layoutChart, timeScale, valueScale);
            }

            canvas.restore();
        }
        
        // Earlier steps reset the shared paint, so the text size must be set again before the
        // frequency text.
        paint.setTextSize(UICalculator.getRatioWidth(mContext, 14));
    	Utility.drawText(canvas, paint, 0, Color.WHITE, 0, chartFrequencyTextString, Utility.ALIGN_H_LEFT, 15, Utility.ALIGN_V_TOP, 15);
    
    }

    /**
     * Draws one vertical line per TimeLine inside the visible window. TimeLines must be sorted by
     * index, because j only moves forward across sections. Sections ending before indexStart are
     * skipped, and the first visible one starts at offset 0.
     */
    public void onDrawTimeLine(Canvas canvas) {
        paint.reset();
        paint.setColor(lineColor);

        if (data != null) {
            int dataLength = data.length();
            int dataSize = data.size();
            float unitWidth = timeScale.unitWidth;
    	
    		if (unitWidth == 0) {
    			if (data.getSectionSplit() >= 0) {
    				unitWidth = (layoutChart.width - (float) (data.getSectionSize() - 1) * data.getSectionSplit()) / dataSize;
    			} else {
    				unitWidth = (float) layoutChart.width / dataLength;
    			}
    		}
    
	        Section sectionTemp = null;
	        float pixel;
	        boolean visible = true;
	        int i, j;
	        float offset = 0;
	        int width = layoutChart.width;
	        ArrayList<TimeLine> timeLines = data.getTimeLineList();
	
	        for (j = 0; j < timeLines.size(); j++) {
	            // Finds the first time line at or after indexStart.
	            if (timeScale.indexStart <= timeLines.get(j).index) break;
	        }
	        for (i = 0; i < data.getSectionSize() && visible; i++) {
	            Section section = data.getSection(i);
	            if (timeScale.indexStart <= section.index_end) {
	                if (sectionTemp != null) {
	                    // The inverse of the offset in calculateDataIndex: with sections 0..99 and
	                    // 100..199, unit 2 and split 10, offset becomes 10 - 2 = 8, so index 100
	                    // is drawn at 8 + 100 * 2 = 208.
	                    offset += data.getSectionSplit() - (section.index_start - sectionTemp.index_end) * unitWidth;
	                }
	
	                while(visible && j < timeLines.size() && timeLines.get(j).index <= section.index_end) {

	                    pixel = offset + (timeLines.get(j).index - timeScale.indexStart) * unitWidth;
	                    // The first line past the right edge stops both loops; lines at or left of
	                    // pixel 0 are skipped but still consumed.
	                    if (pixel > width) visible = false;
	                    if (pixel > 0) {
	                        canvas.drawLine(pixel, 0, pixel, layoutChart.height, paint);
	                    }
	                    j++;
	                }
	                sectionTemp = section;
	            }
	        }
        }
    }

    /**
     * Walks sections and time lines the same way onDrawTimeLine does, but draws labels in the time
     * scale row, then the highlighted time of the selected index. Fit mode uses this row's width.
     */
    public void onDrawTimeScale(Canvas canvas, Layout layout) {
        if (data == null) {
            paint.reset();
            paint.setTextSize(diagramTextSize);
        } else {
            int dataType = data.getIntervalType();
            int dataLength = data.length();
            int dataSize = data.size();
            float unitWidth = timeScale.unitWidth;
    	
    		if (unitWidth == 0) {
    			if (data.getSectionSplit() >= 0) {
    				unitWidth = (layout.width - (float) (data.getSectionSize() - 1) * data.getSectionSplit()) / dataSize;
    			} else {
    				unitWidth = (float) layout.width / dataLength;
    			}
    		}
            Section sectionTemp = null;
            float pixelDiff;
            String strTemp = "";
            int j, k, m;
            float textOffset = -1;
            float offset = 0;
            float pixelStr = 0;
            float pixelTemp = layout.width;
            ArrayList<TimeLine> timeLines = data.getTimeLineList();
            boolean visible = true;
            int textColor = 0;

            paint.reset();
            paint.setTextSize(diagramTextSize);

            for (j = 0; j < timeLines.size(); j++) {
                if (timeScale.indexStart <= timeLines.get(j).index) break;
            }

            for (k = 0; k < data.getSectionSize() && visible; k++) {
                Section section = data.getSection(k);
                if (timeScale.indexStart <= section.index_end) {
                    if (sectionTemp != null) {
                        offset += data.getSectionSplit() - (section.index_start - sectionTemp.index_end) * unitWidth;
                    }
                    while(visible && j < timeLines.size() && timeLines.get(j).index <= section.index_end) {
                        TimeLine timeLine = timeLines.get(j);

                        pixelDiff = offset + (timeLine.index - timeScale.indexStart) * unitWidth;
                        // The label at the last visible index is pulled one unit left so it does
                        // not start at the right edge.
                        if (timeLine.index == timeScale.indexEnd) pixelDiff -= unitWidth;

                        if (pixelDiff > pixelTemp) visible = false;
                        // textOffset is the previous label's right edge plus 4 px, so overlapping
                        // labels are skipped: a label at 100 that is 30 px wide blocks any label
                        // at or before 134.
                        if (pixelDiff > textOffset) {
                            if (timeFormat == null) {
                                // Without a format the label is a digit slice of the decimal time
                                // value: type 0 uses digits 8-9, type 1 digits 6-7, type 2 digits
                                // 4-5, and type 3 digits 0-3 in the accent colour. A value too
                                // short for its slice throws StringIndexOutOfBoundsException.
                                switch (dataType) {
                                case 0:
                                    strTemp = String.valueOf(timeLine.time).substring(8, 10);
                                    textColor = Color.LTGRAY;
                                    break;
                                case 1:
                                    strTemp = String.valueOf(timeLine.time).substring(6, 8);
                                    textColor = Color.LTGRAY;
                                    break;
                                case 2:
                                    strTemp = String.valueOf(timeLine.time).substring(4, 6);
                                    // When digits 4-5 read 01 the label switches to digits 0-3 in
                                    // the accent colour, marking where the longer period begins.
                                    if (strTemp.equals("1") || strTemp.equals("01")) {
                                        textColor = 0xFF00E4FF;
                                        strTemp = String.valueOf(timeLine.time).substring(0, 4);
                                    } else {
                                        textColor = Color.LTGRAY;
                                    }
                                    break;
                                case 3:
                                    strTemp = String.valueOf(timeLine.time).substring(0, 4);
                                    textColor = 0xFF00E4FF;
                                    break;
                                default:
                                    break;
                                }

                                m = strTemp.length();
                                float[] ws = new float[m];
                                paint.getTextWidths(strTemp, ws);

                                // 避開被切到的文字
                                if (pixelDiff + ws[0] * m < pixelTemp) {
                                        textOffset = pixelDiff +
                                        		Utility.drawText(canvas, paint, 0, textColor, 0, strTemp, Utility.ALIGN_H_LEFT, pixelDiff, Utility.ALIGN_V_CENTER, layout.height / 2).width() + 4;
                                }
                            } else {
                                // A custom format draws the parseTimeFormat text without the
                                // right-edge width check.
                                textOffset = pixelDiff +
                                		Utility.drawText(canvas, paint, 0, Color.LTGRAY, 0, parseTimeFormat(timeLine.time), Utility.ALIGN_H_LEFT, pixelDiff, Utility.ALIGN_V_CENTER, layout.height / 2).width() + 4;
                            }
                        }
                        j++;
                    }

                    // Remembers where the selected index falls; if no visited section holds it,
                    // pixelStr stays 0.
                    if (section.isInsideIndex(timeScale.getSelect())) {
                        pixelStr = offset + (timeScale.getSelect() - timeScale.indexStart) * unitWidth;
                    }

                    sectionTemp = section;
                }
            }

            // Only a selection of 0 or more draws the highlighted label, centred on pixelStr and
            // kept inside the row rectangle.
            if (timeScale.getSelect() > -1) {
                Rect border = new Rect(0, 0, layout.width, layout.height);
                if(timeFormatSelect == null) {
                    Utility.drawText(canvas, paint, 4, 0xFF000000, 0xFFFFB600, parseTimeFormat(data.getTime(timeScale.getSelect())), Utility.ALIGN_H_CENTER, pixelStr, Utility.ALIGN_V_CENTER, layout.height / 2, border, new Rect[]{}, widthValueScale, isMainChartView);
                } else {
                    Utility.drawText(canvas, paint, 4, 0xFF000000, 0xFFFFB600, parseTimeFormat(data.getTime(timeScale.getSelect())), Utility.ALIGN_H_CENTER, pixelStr, Utility.ALIGN_V_CENTER, layout.height / 2, border, new Rect[]{}, widthValueScale, isMainChartView);
                }

            }
        }
    }

    // 畫指標的敘述位置在圖表視圖的上方
    public void onDrawValueBar(Canvas canvas, Layout layout) {
        // Draws only when the first layersAdv entry has a positive count. The frame width minus 10
        // is split into equal blocks: width 1010 with 4 values gives 250 px blocks, with labels at
        // x = 5, 255, 505 and 755. Colours come from Render.getColor of each value's colour index.
        if (layersAdv.size() > 0) {
            TechFormula formula = (TechFormula)layersAdv.get(0);
            int count = formula.getAdvCount();
            if (count > 0) {
                float blockWidth = (layout.frameWidth - 10) / (float) count;
                String strTemp;
                int textColor;
                paint.reset();
                paint.setTextSize(diagramTextSize);

                for (int i = 0; i < count; i++) {
                    textColor = Render.getColor(formula.getColorIndex(i));
                    strTemp = formula.getAdvValue(i, timeScale);
                    Utility.drawText(canvas, paint, 0, textColor, 0, strTemp, Utility.ALIGN_H_LEFT, 5 + blockWidth * i, Utility.ALIGN_V_CENTER, layout.frameHeight / 2);
                }
            }
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Regions are recomputed on every layout pass, not just when the size changes.
        super.onLayout(changed, left, top, right, bottom);
        layout();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // layout() runs before the listener is told, so the listener sees the new regions.
        super.onSizeChanged(w, h, oldw, oldh);
        layout();
        if (listener != null) listener.onEvent(ChartViewListener.EVENT_SIZE_CHANGED);
    }

    /**
     * Regroups the decimal digits of value by the current interval type. Types 0 and 1 need at
     * least 12 digits and give digits 4-5 "/" 6-7 " " 8-9 ":" 10-11; type 2 needs 8 and gives
     * 0-3/4-5/6-7; type 3 needs 6 and gives 0-3/4-5. Shorter values or other types come back as
     * raw digits, and data must be non-null.
     */
    public String parseTimeFormat(long value) {
        String stringValue = String.valueOf(value);
        int type = data.getIntervalType();

        if (stringValue != null && stringValue.length() > 0) {
            if (type == 0 && stringValue.length() > 11) {
                stringValue = stringValue.substring(4, 6) + "/" + stringValue.substring(6, 8) + " " +
                        stringValue.substring(8, 10) + ":" + stringValue.substring(10, 12);
            } else if (type == 1 && stringValue.length() > 11) {
                stringValue = stringValue.substring(4, 6) + "/" + stringValue.substring(6, 8) + " " +
                        stringValue.substring(8, 10) + ":" + stringValue.substring(10, 12);
            } else if (type == 2 && stringValue.length() > 7) {
                stringValue = stringValue.substring(0, 4)  + "/" + stringValue.substring(4, 6) + "/" + stringValue.substring(6, 8);
            } else if (type == 3 && stringValue.length() > 5) {
                stringValue = stringValue.substring(0, 4)  + "/" + stringValue.substring(4, 6);
            }
        }
        return stringValue;
    }

    public void removeLayer(int index) {
        // removeLayer also drops the layer from layersAdv, so a removed TechFormula no longer feeds
        // the value bar.
        Layer removed = layers.remove(index);
        // An index out of range makes ArrayList.remove throw before layersAdv is touched; nothing
        // is redrawn or recalculated here.
        layersAdv.remove(removed);
    }

    public void setBorderWidth(int borderWidth) {
        // Stored only; it takes effect at the next layout().
        params.borderWidth = borderWidth;
    }

    public void setChartBackground(Drawable drawable) {
        chartBackground = drawable;
    }

	public void setChartFrequencyText(String chartFrequencyText) {
		// No redraw is requested, so the text appears on the next draw.
		this.chartFrequencyTextString = chartFrequencyText;
	}
    
    /**
     * rowHeight is the font's bottom-to-top span plus 1: bottom 4 and top -16 give 21. A local
     * Paint is used so the shared paint's state is left alone.
     */
    public void setDiagramTextSize(int size) {
        diagramTextSize = size;

        Paint paint = new Paint();
        paint.setTextSize(size);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        rowHeight = (int)(fontMetrics.bottom - fontMetrics.top) + 1;

        // Re-runs layout so the value bar and time scale rows pick up the new rowHeight.
        layout();

        if (layers.size() > 0) {
            for (Layer layer : layers) {
                layer.setDiagramTextSize(size);
            }
            
            // When the fixed widthValueScale is below the ratio-based width, the listener is given
            // the measured width.
            int widthMeasuredValueScaleDraw = measureWidthValueScale();
            if (widthValueScale < widthMeasuredValueScaleDraw) {
            	if (listener != null) {
            		listener.onExtendValueScale(widthMeasuredValueScaleDraw);
            	}
            }
        }
    }

    /**
     * Replaces the contents of the view's own list, so later changes to the argument list do not
     * reach the view. Each layer gets the same setup as in addLayer, and no layout or redraw is
     * triggered.
     */
    public void setLayers(ArrayList<Layer> layers) {
        this.layers.clear();
        this.layersAdv.clear();

        for(Layer layer : layers) {
            this.layers.add(layer);
            layer.setDiagramTextSize(diagramTextSize);

            if (layer instanceof RtFormula) {
                RtFormula formula = (RtFormula)layer;
                formula.setScaleLines(params.scaleLines);
            }
            if (layer instanceof TechFormula) {
                TechFormula formula = (TechFormula)layer;
                formula.setScaleLines(params.scaleLines);

                int count = formula.getAdvCount();
                if (count > 0) this.layersAdv.add(formula);
            }

            if (data != null) {
                layer.onDataInit(data);
            }
        }
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(int lineWidth) {
        params.lineWidth = lineWidth;
    }

    public void setOnChartEventListener(ChartViewListener l) {
        listener = l;
    }

    public void setScaleLines(int scaleLines) {
        // Only stored; layers added earlier keep their old scale line count, and only layers added
        // later receive this one.
        params.scaleLines = scaleLines;
    }

    public void setSelect(int selectIndex) {
        // Redraws so the highlighted time label moves; -1 clears the highlight.
        timeScale.setSelect(selectIndex);
        this.invalidate();
    }

    public void setTimeFormat(String format) {
        // Null or empty falls back to the built-in digit labels.
        if(format == null || format.length() == 0) {
            timeFormat = null;
        } else {
            timeFormat = new SimpleDateFormat(format);
        }
    }

    public void setTimeFormatSelect(String format) {
        if(format == null || format.length() == 0) {
        	timeFormatSelect = null;
        } else {
        	timeFormatSelect = new SimpleDateFormat(format);
        }
    }

    public void setTimeLineVisibility(boolean visible) {
        params.timeLineVisibility = visible;
    }

    /**
     * Copies the four fields instead of keeping the argument, then re-clamps the window against
     * this view's data and width.
     */
    public void setTimeScale(TimeScale timeScale) {
        this.timeScale.indexStart = timeScale.indexStart;
        this.timeScale.indexEnd = timeScale.indexEnd;
        this.timeScale.unitWidth = timeScale.unitWidth;
        this.timeScale.select = timeScale.select;
        calculateTimeScale();
    }

    public void setTimeScaleBackground(Drawable drawable) {
        timeScaleBackground = drawable;
    }

    public void setTimeUnitVisibility(boolean visible) {
        this.params.timeUnitVisibility = visible;
    }

    public void setUnitWidth(int unitWidth) {
        // Passing 0 switches to fit mode, which also resets indexStart to 0.
        timeScale.unitWidth = unitWidth;
        calculateTimeScale();
    }

    public void setValueScaleAlign(int align) {
        // Takes effect at the next layout().
        valueScaleAlign = align;
    }

    public void setValueScaleBackground(Drawable drawable) {
        valueScaleBackground = drawable;
    }

    /**
     * Flags change which regions receive space; layout() recomputes them right away.
     */
    public void setVisibility(boolean valueBar, boolean timeScale, boolean valueScale) {
        layoutValueBar.isShow = valueBar;
        layoutTimeScale.isShow = timeScale;
        layoutValueScale.isShow = valueScale;
        layout();
    }

    public void setWidthValueScale(int valueScaleWidth) {
		// The value bar frame width gets the same ratio-based width. layout() runs only when the
		// result differs from the static Utility.widthValueScale, so a width another view has
		// already published skips it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			widthValueScale = layoutValueBar.frameWidth = (int)(getWidth() * yLandFrameWidthRatio);
		} else {
			widthValueScale = layoutValueBar.frameWidth = (int)(getWidth() * yProtFrameWidthRatio);
		}
		if (widthValueScale != Utility.widthValueScale) {
			Utility.widthValueScale = widthValueScale;
			layout();
		}
    }

    public void onDataInit(ChartData data, boolean force) {
        // Selection is cleared because the old index may not exist in the new data.
        this.data = data;
        timeScale.setSelect(-1);

        // Without layers the data is only stored; no layout or scrolling happens.
        if (layers.size() > 0) {
        	for (Layer layer : layers) {
        		layer.onDataInit(data);
        	}

        	// 將畫面移至後方
        	layout();
        	// force jumps to the newest data; otherwise the clamped previous position is kept.
        	if (force)
        		moveLast();
        }
    }
    
    public void setUnitWidth(int unitWidth, float x) {
        // Must be stored before the recalculation, since calculateDataIndex reads the new unit
        // width.
        timeScale.unitWidth = unitWidth;
        calculateTimeScale(x);
    }
    
    /**
     * Zooms around x: the data index under x is found with the new unit width and kept at the same
     * relative position in the window. An old window of 100..199 with index 150 and a new
     * displayCount of 50 gives 150 - (int)(50 * 0.5) = 125, and the normal clamp follows.
     */
    public void calculateTimeScale(float x) {
        if (layers.size() > 0) {
            if (data != null && data.size() != 0) {
                int unitWidth = timeScale.unitWidth;

                if (unitWidth == 0) {
                    timeScale.indexStart = 0;
                } else {
                    int dataIndex = calculateDataIndex(x, 0);
                    int displayCount;
                    int count;

                    int tempIndexStart = timeScale.indexStart;
                    int tempIndexEnd = timeScale.indexEnd;
                    displayCount = layoutChart.width / timeScale.unitWidth;
                    tempIndexStart = dataIndex - (int) (displayCount * (((float) dataIndex - (float)tempIndexStart) / ((float) tempIndexEnd - (float)tempIndexStart)));
                    // The new start is used only if it is below the old end; otherwise the old
                    // start goes to the clamp.
                    if (tempIndexStart < tempIndexEnd) {
                        timeScale.indexStart = tempIndexStart;
                    }
                    count = Math.max(data.size() - displayCount + yieldTickCount, 0);

                    timeScale.indexStart = Math.max(-1, Math.min(timeScale.indexStart, count));
                    timeScale.indexEnd = Math.min(timeScale.indexStart + displayCount - 1, data.length() - 1);
                }

                for (int i = 0; i < layers.size(); i++) {
                	try{
                	layers.get(i).measureValueScale(layoutChart, layoutValueScale, timeScale, valueScale);
                	}
                	catch(NullPointerException e){
                		Log.d(TAG,"measureValueScale error");
                	}
                }

                // 設定最大值與最小值的間隔
                if (valueScale.max == valueScale.min) {
                    valueScale.max += 100;
                }
            } else {
                valueScale.max = valueScale.min = 0;
            }
        }

    }


    /**
     * Drawing settings set by the constructor and setters; layout() reads borderWidth, onDraw
     * reads the two visibility flags, and layers receive scaleLines when they are added.
     */
    public class Params {
        public int borderWidth = 0;
        public int lineWidth = 0;
        public int scaleLines = 0;
        public boolean timeLineVisibility = true;
        public boolean timeUnitVisibility = false;
    }

    /**
     * onEvent receives EVENT_SIZE_CHANGED from onSizeChanged; onExtendValueScale receives a wider
     * measured value-scale width from setDiagramTextSize.
     */
    public interface ChartViewListener {
        public static final int EVENT_SIZE_CHANGED = 0;
        public void onEvent(int action);
        public void onExtendValueScale(int width); 
    }

}
