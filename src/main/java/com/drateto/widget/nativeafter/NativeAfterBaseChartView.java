/*
 * Draws a screen-sized chart with up to twelve columns and two independent value axes, left and
 * right, each shown as stacked bars, center-split bars, or lines. Layout is fixed once at
 * construction from the screen size, so `columnX`, `plotHeight` and the margins are shared by
 * every drawing and hit-test method. Callers set `itemCount` through `setData`, then call
 * `setLeftData`/`setRightData` (or the customize variants), which build tick pixel positions and
 * tick values. `onDraw` paints the background, then bars, lines and labels, and labels read the
 * selected-point values that line drawing records. `selectedItem` holds a column index in drawing
 * order, while the public selection methods return it reversed as `itemCount - column - 1`.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAfterBaseChartView extends View {

	// data
	protected JSONArray dataItems;
	/**
	 * X-axis labels by column; setData fills them in reverse, and drawLabels reads the first
	 * itemCount entries, so the array must exist and hold at least that many slots.
	 */
	protected String[] xLabels;
	/**
	 * Number of leftValues rows that the bar modes stack and sum; setData fixes it at 3, so
	 * leftValues needs at least that many rows for bar charts.
	 */
	protected int barSeriesCount;
	/**
	 * Right-side counterpart of barSeriesCount; setData fixes it at 1.
	 */
	protected int rightBarSeriesCount;
	/**
	 * Left values indexed [series][column]. Bar modes read only the first barSeriesCount rows,
	 * while line modes draw every row.
	 */
	protected float[][] leftValues;
	/**
	 * Per-point flags: line drawing skips points marked false and joins only neighbouring valid
	 * points; line selection also requires the point to be valid.
	 */
	protected boolean[][] leftValid;
	protected float[][] rightValues;
	protected boolean[][] rightValid;
	/**
	 * Per-line item totals, used to turn a selected column into an index counted from the line's
	 * own end; when non-null it also bounds setSelectLineIndex.
	 */
	protected int[] lineItemCounts;
	
	// actual measurement
	protected int chartHeight;
	/**
	 * Comes from the screen width, not the measured view; right-side labels use getWidth()
	 * instead.
	 */
	protected int viewWidth;
	protected float columnWidth;
	protected int columnCount;
	protected float columnGap;
	/**
	 * The same margin is reserved on both sides: plotWidth subtracts it twice, and right labels
	 * start at getWidth() minus it.
	 */
	protected float leftMargin;
	/**
	 * Band below the plot that holds the x labels and the axis titles.
	 */
	protected float bottomMargin;
	protected float plotHeight;
	protected float plotWidth;
	/**
	 * Left edge of each of the columnCount columns, filled by layoutChart and used by drawing and
	 * hit testing.
	 */
	protected float[] columnX;
	/**
	 * Pixel y of each left tick, from the top (index 0) downward; entries pair one-to-one with
	 * leftAxisValues.
	 */
	protected float[] leftAxisY;
	protected float[] rightAxisY;
	
	// y-axis
	protected String[] leftAxisLabels;
	/**
	 * Right tick texts, used only when rightYType is Y_TYPE_CUSTOMIZE.
	 */
	protected String[] rightAxisLabels;
	
	// chart type
    public final int CHART_TYPE_BAR = 0;          // support multiple series -- being stacked
    public final int CHART_TYPE_CENTER_BAR = 1;   // support multiple series -- pos side up and neg side down
    public final int CHART_TYPE_LINE = 2;
    /**
     * Drawn like CHART_TYPE_LINE, but drawLabels also shows an amber tag with the selected value
     * beside the axis.
     */
    public final int CHART_TYPE_PRICE = 3;
    
    // y-axis style type
    public final int Y_TYPE_INT = 0;
    public final int Y_TYPE_FLOAT = 1;
    /**
     * No switch case in drawLabels matches this type, so its tick labels come out empty.
     */
    public final int Y_TYPE_NULL = 2;
    /**
     * buildAxisTicks raises the top tick to at least 100 for this type.
     */
    public final int Y_TYPE_INT_PERCENT = 3;
    /**
     * With either no-buffer type, needBuffer returns false and buildAxisTicks skips range padding.
     */
    public final int Y_TYPE_INT_NO_BUFFER = 4;
    public final int Y_TYPE_FLOAT_NO_BUFFER = 5;
    /**
     * From-zero types start a narrow line range at zero; the int variant also forces the bottom
     * tick to zero.
     */
    public final int Y_TYPE_INT_FROM_ZERO = 6;
    public final int Y_TYPE_FLOAT_FROM_ZERO = 7;
    /**
     * Tick texts come from leftAxisLabels/rightAxisLabels, each drawn in the matching series
     * color.
     */
    public final int Y_TYPE_CUSTOMIZE = 8;
    
    /**
     * Tick values, top to bottom: index 0 is the maximum and the last entry the minimum;
     * buildAxisTicks replaces the array with one sized to the tick count.
     */
    protected float[] leftAxisValues = new float[7];
    protected int leftYType = Y_TYPE_INT;
	/**
	 * Set true by setLeftData or seLeftYCustomize and reset to false if setLeftData throws; every
	 * left-side drawing step is gated on it.
	 */
	protected boolean leftEnabled = false;
	protected float[] rightAxisValues = new float[7];
	protected int rightYType = Y_TYPE_INT;
	protected boolean rightEnabled = false;

	// select
    protected int selectedItem = -1;
    /**
     * When false, the selected column is neither highlighted nor given a price tag, though
     * selection state is still kept.
     */
    protected boolean showSelection = true;
    /**
     * Series row that is drawn thicker and whose validity and item count drive line selection; -1
     * means none.
     */
    protected int selectedLine = -1;
    protected boolean selectedLineHighlight = true;
    /**
     * Chooses which side's series the selectedLine highlight applies to.
     */
    protected boolean highlightOnLeft = true;
    
    /**
     * Pixel y of the selected point, or -1 if none; drawLine fills it and drawLabels reads it, so
     * drawLine must run first in a frame.
     */
    protected float selectedLeftY = -1;
	protected String selectedLeftText = "";
	protected float selectedRightY = -1;
	protected String selectedRightText = "";

    
    // style
    protected int leftChartType = CHART_TYPE_BAR;
    protected int rightChartType = CHART_TYPE_BAR;
    protected int itemCount = 0;
    /**
     * Lets onDraw draw even when dataItems was never set through setData.
     */
    protected boolean dataLoaded = false;
    protected Context context;
    protected String leftTitle = "";
    protected String rightTitle = "";
    /**
     * Two-decimal format for float tick labels and selected-value text, e.g. 3.14159 becomes
     * "3.14".
     */
    private DecimalFormat df_float = new DecimalFormat("0.00");
    
    /**
     * Color for tick and x labels; the right block restores it because customize mode recolors
     * labels.
     */
    protected int labelColor = 0xFFE1E1E1;
    protected int leftAxisColor = 0xFFE1E1E1;
    protected int rightAxisColor = 0xFFE1E1E1;
    
    /**
     * Series colors, chosen by series index modulo length, so a fourth series reuses the first
     * color.
     */
    protected int[] leftColors = new int[]{0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00};
	protected int[] rightColors = new int[]{0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00};
    

	/**
	 * Each constructor stores the context before init, because layoutChart measures the screen
	 * through it.
	 */
	public NativeAfterBaseChartView(Context context) {
		super(context);
        this.context = context;
        init();
	}
	
	public NativeAfterBaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
	
	public NativeAfterBaseChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
    protected void init(){
    	// Must be set before layoutChart, which divides plot width by it and sizes columnX from
    	// it.
    	columnCount = 12;

    	// set layout
    	layoutChart();

    }
    
    protected void layoutChart(){
    	
    	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	
    	// One third of the screen height, less two 14-unit ratio widths; each term is truncated to
    	// int before subtracting.
    	chartHeight = (int)UICalculator.getHeight(context) / 3 - 2 * (int)UICalculator.getRatioWidth(context, 14);
    	viewWidth = (int)UICalculator.getWidth(context);
    	// Four times a 10-unit ratio width, truncated first, so the margin is a whole number of
    	// pixels.
    	leftMargin = (int)UICalculator.getRatioWidth(context, 10) * 4;
    	bottomMargin = (int)UICalculator.getRatioWidth(context, 12) + 6;
        plotHeight = chartHeight - bottomMargin;
        plotWidth = viewWidth - 2 * leftMargin;
        columnGap = UICalculator.getRatioWidth(context, 5);
        // Twelve columns need thirteen gaps, one outside each end: with plotWidth 1000 and gap 10,
        // width = (1000 - 130) / 12 = 72.5.
        columnWidth = (plotWidth - (columnCount + 1) * columnGap) / columnCount;

        // The first column starts one gap after the margin, and each later one advances by width
        // plus gap; with margin 40 this gives 50, 132.5, 215, and so on.
        columnX = new float[columnCount];
        for (int i = 0; i < columnCount; i++) {
            if (i == 0)
                columnX[0] = leftMargin + columnGap;
            else
                columnX[i] = columnX[i - 1] + columnWidth + columnGap;
        }
        
    }
    
    /**
     * Reads the array at root.item and sets itemCount and the x labels; a null source or a missing
     * key leaves all state as it was.
     */
    public void setData(JSONObject dataSource) {

		int dataDotNumber;

		if (dataSource != null) {
			try {
				if (dataSource.has("root") && dataSource.getJSONObject("root").has("item")) {
					dataItems = dataSource.getJSONObject("root").getJSONArray("item");
					// Extra items are dropped: 20 items give itemCount 12.
					itemCount = dataItems.length() > columnCount ? columnCount : dataItems.length();

					for (int i = 0; i < itemCount; i++) {
						// Item 0 goes to the last used column, e.g. with 5 items to xLabels[4];
						// the first three characters of field "a" are cut, and a shorter string
						// makes substring throw.
						xLabels[itemCount - i - 1] = dataItems.getJSONObject(i).getString("a").substring(3);
					}

					// refresh data
					barSeriesCount = 3;
					rightBarSeriesCount = 1;
					dataDotNumber = itemCount;

					float[][] barValues = new float[barSeriesCount][dataDotNumber];
					// Validity arrays are replaced with all-false arrays sized to the new item
					// count.
					leftValid = new boolean[barSeriesCount][dataDotNumber];
					float[][] lineValues = new float[rightBarSeriesCount][dataDotNumber];
					rightValid = new boolean[rightBarSeriesCount][dataDotNumber];

					for (int i = 0; i < dataDotNumber; i++) {
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON failure zeroes itemCount, so onDraw then paints only the column
				// background.
				itemCount = 0;
			}
		}

	}

    /**
     * Returns yScaleTicksCount values spaced evenly from the adjusted maximum (index 0) down to
     * the adjusted minimum (last index). The padding rules keep flat or tiny ranges visible.
     */
    protected float[] buildAxisTicks(float maximum, float minimum, int yScaleTicksCount, int chartType, int yType) {
    	float[] ticks = new float[yScaleTicksCount];

        switch (chartType) {
        // Stacked bars grow from zero, so the bottom is forced to 0 even without a buffer; a
        // buffered maximum below 7 gains 7, e.g. 3 becomes 10.
        case CHART_TYPE_BAR:
        	if (needBuffer(yType))
        		if (maximum < 7)
        			maximum += 7;
        	minimum = 0;
        	break;
        	
        // A buffered span below 6 widens by 3 each way: -2..2 becomes -5..5.
        case CHART_TYPE_CENTER_BAR:
        	if (needBuffer(yType)) {
        		if (maximum - minimum < 6) {
        			maximum += 3;
        			minimum -= 3;
        		}
        	}
        	break;
        
        // A narrow buffered span widens by 3 each way (10..12 becomes 7..15), unless a from-zero
        // type has a minimum under 3, which gives a fixed 0..6 (1..4 becomes 0..6).
        case CHART_TYPE_LINE:
        case CHART_TYPE_PRICE:
        	if (needBuffer(yType)) {
        		if (maximum - minimum < 6) {
            		if ((yType == Y_TYPE_INT_FROM_ZERO || yType == Y_TYPE_FLOAT_FROM_ZERO) && minimum < 3) {
            			minimum = 0;
            			maximum = 6;
            		}
            		else {
            			maximum += 3;
            			minimum -= 3;
            		}
        		}
        	}
        	break;
		}

        if (yType == Y_TYPE_INT_PERCENT) {
        	if (maximum < 100)
        		maximum = 100;
        }

        // Only the int variant is forced to zero here; the float from-zero type relies on the
        // padding branch above.
        if (yType == Y_TYPE_INT_FROM_ZERO && minimum > 0) {
			minimum = 0;
		}
        
        ticks[0] = maximum;
        ticks[yScaleTicksCount - 1] = minimum;
        
        // Example: max 10, min 0, 6 ticks gives a space of 2 and values 10, 8, 6, 4, 2, 0;
        // setLeftData/setRightData pass at least 2 ticks, so the divisor is never zero.
        float space = (ticks[0] - ticks[yScaleTicksCount - 1]) / (float)(yScaleTicksCount - 1);
        for (int i = 1; i < yScaleTicksCount - 1; i++){
            ticks[i] = maximum - space * i;
		}
        
        return ticks;

    }
    
    protected void drawBackground(Canvas g2d){
    	
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(0xFF171B1D);
		backgroundPaint.setStyle(Paint.Style.FILL);
		// Column blocks span from the top down to the plot bottom, leaving the label band
		// uncovered.
		float y2_1 = plotHeight + 0;
    	for (int i = 0; i < columnCount; i++) {
    		float x_1 = columnX[i];
    		float x2_1 = x_1 + columnWidth;
    		g2d.drawRoundRect(new RectF((int)x_1, 0, (int)x2_1, (int)y2_1), 8F, 8F, backgroundPaint);
    	}
    	
    	// draw selected x block
		if (selectedItem != -1 && showSelection) {
			// The selected column is repainted in a lighter shade over its base block, so it must
			// be drawn after the loop.
			backgroundPaint.setColor(0xFF283338);
			float x_2 = columnX[selectedItem];
			float x2_2 = x_2 + columnWidth;
			g2d.drawRoundRect(new RectF((int)x_2, 0, (int)x2_2, (int)y2_1), 8F, 8F, backgroundPaint);
		}
    }
    
    /**
     * Draws only the bar modes for each enabled side, left first; line and price modes draw
     * nothing here.
     */
    protected void drawBars(Canvas g2d){
    	
    	if (leftEnabled) {
    		// Stacked mode: positive values stack upward from the plot bottom in series order,
    		// zero and negative values are skipped, and only the outermost segments get rounded
    		// corners.
    		if (leftChartType == CHART_TYPE_BAR) {
    	    	Paint[] barPaints = new Paint[barSeriesCount];
    	    	for (int i = 0; i < barSeriesCount; i++) {
    	    		barPaints[i] = new Paint();
    	    		barPaints[i].setColor(leftColors[i % leftColors.length]);
    	    		barPaints[i].setStyle(Style.FILL);
    	    	}
    	    	
    	    	Path path = new Path();
    	        for (int i = 0; i < itemCount; i++) {
    	            // check if any of values is not zero from the stake
    	            int firstBackwardNonZeroIndex = 0;
    	            // Lowest series index with a non-zero value, the bottom of the stack; it stays
    	            // 0 when all values are zero.
    	            for (int idx = 0; idx < barSeriesCount; idx++) {
    	                if (leftValues[idx][i] != 0) {
    	                	firstBackwardNonZeroIndex = idx;
    	                	break;
    	                }
    	                	
    	            }

    	            // Highest series index with a non-zero value, the top of the stack.
    	            int firstForwardNonZeroIndex = barSeriesCount - 1;
    	            for (int idx = firstForwardNonZeroIndex; idx > -1; idx--) {
    	                if (leftValues[idx][i] != 0) {
    	                	firstForwardNonZeroIndex = idx;
    	                	break;
    	                }
    	            }

    	            float y = plotHeight;
    	            for (int j = 0; j < barSeriesCount; j++) {
    	            	
    	            	if (leftValues[j][i] > 0) {
    	            		// Bar height is the value's share of the top tick times the axis pixel
    	            		// span, with a small floor so tiny values stay visible.
    	            		float barLength = getBarLength(leftAxisY, leftAxisValues, leftValues[j][i]);
    	                	float barTop = y - barLength;
    	                	RectF rx = new RectF(columnX[i], barTop, (int)columnX[i] + columnWidth, y);
    	                	// Radii go top-left, top-right, bottom-right, bottom-left: a lone
    	                	// segment is rounded all round, the top one on top, the bottom one
    	                	// below. For values {5, 0, 3}, series 0 gets rounded bottom corners
    	                	// and series 2 rounded top corners.
    	                	if (j == firstForwardNonZeroIndex && j == firstBackwardNonZeroIndex){
    	                		float[] radius = {8,8, 8,8, 8,8, 8,8};
    	                		path.reset();
    	                		path.addRoundRect(rx, radius, Direction.CCW);
    	                		g2d.drawPath(path, barPaints[j]);
    	                	}
    	                	else if (j == firstForwardNonZeroIndex) {
    	                		float[] radius = {8,8, 8,8, 0,0, 0,0};
    	                		path.reset();
    	                		path.addRoundRect(rx, radius, Direction.CCW);
    	                		g2d.drawPath(path, barPaints[j]);
    	                	}
    	                	else if (j == firstBackwardNonZeroIndex) {
    	                		float[] radius = {0,0, 0,0, 8,8, 8,8};
    	                		path.reset();
    	                		path.addRoundRect(rx, radius, Direction.CCW);
    	                		g2d.drawPath(path, barPaints[j]);
    	                	}
    	                	else {
    	                		g2d.drawRect(rx, barPaints[j]);
    	                	}
    	                	// The next positive series starts where this one ended.
    	                	y = barTop;
    	
    	            	}
    	            }
    	        }
    		}
    		
	    	else if (leftChartType == CHART_TYPE_CENTER_BAR) {
	    		// Center mode: positives stack up from just above mid-plot and negatives down from
	    		// just below it, around a 2-pixel white stake.
	    		Paint[] barPaints = new Paint[barSeriesCount];
	    		for (int i = 0; i < barSeriesCount; i++) {
	    			barPaints[i] = new Paint();
	    			barPaints[i].setColor(leftColors[i % leftColors.length]);
	    			barPaints[i].setStyle(Style.FILL);
	    		}
	    		
	    		Path path = new Path();
		        for (int i = 0; i < itemCount; i++) {
		            // check if any of values is not zero from the stake
		            boolean hasSelectivePositiveValue = false;
		            // A column whose values are all zero gets no stake and no segments.
		            for (int idx = 0; idx < barSeriesCount; idx++) {
		                if (leftValues[idx][i] != 0) {
		                	hasSelectivePositiveValue = true;
		                	break;
		                }
		            }
		            int firstForwardPnsitiveValueIndex = -1;
		            int firstForwardNegativeValueIndex = -1;
		            if (hasSelectivePositiveValue) {
			            // Scanning from the last series finds the highest-index positive and
			            // negative series; stacking runs outward from index 0, so these are the
			            // outer segments that get rounded ends.
			            for (int idx = barSeriesCount - 1; idx > -1; idx--) {
			                if (firstForwardPnsitiveValueIndex == -1 && leftValues[idx][i] > 0)
			                	firstForwardPnsitiveValueIndex = idx;
			                if (firstForwardNegativeValueIndex == -1 && leftValues[idx][i] < 0)
			                	firstForwardNegativeValueIndex = idx;
			            }
			            
			            // The stake spans plotHeight/2 plus or minus 1, and the two stacking
			            // cursors start at its edges.
			            float yPosStake = plotHeight / 2.0f - 1;
			            float yNegStake = plotHeight / 2.0f + 1;
			            RectF rxx = new RectF(columnX[i], yPosStake, (int)columnX[i] + columnWidth, yNegStake);
			            Paint stakePaint = new Paint();
			            stakePaint.setColor(Color.WHITE);
			            stakePaint.setStyle(Style.FILL);
			            g2d.drawRect(rxx, stakePaint);

	    	            for (int j = 0; j < barSeriesCount; j++) {
	    	            	// Uses half the axis span because each direction fills only half the
	    	            	// plot.
	    	            	float barLength = getMarkerOffset(leftAxisY, leftAxisValues, leftValues[j][i]);
	    	            	
	    	            	// Zero values take the positive branch with length 0, so they draw
	    	            	// nothing visible.
	    	            	if (leftValues[j][i] >= 0) {
	    	            		float yPosEnd = yPosStake - barLength;
	    	                	RectF rx = new RectF(columnX[i], yPosEnd, (int)columnX[i] + columnWidth, yPosStake);
	    	                	if (j == firstForwardPnsitiveValueIndex){
	    	                		float[] radius = {8,8, 8,8, 0,0, 0,0};
	    	                		path.reset();
	    	                		path.addRoundRect(rx, radius, Direction.CCW);
	    	                		g2d.drawPath(path, barPaints[j]);
	    	                	}
	    	                	else
	    	                		g2d.drawRect(rx, barPaints[j]);
	    	                	yPosStake = yPosEnd;
	    	            	}
	    	            	else {
	    	            		float yNegEnd = yNegStake + barLength;
	    	            		RectF rx = new RectF(columnX[i], yNegStake, (int)columnX[i] + columnWidth, yNegEnd);
	    	                	if (j == firstForwardNegativeValueIndex){
	    	                		float[] radius = {0,0, 0,0, 8,8, 8,8};
	    	                		path.reset();
	    	                		path.addRoundRect(rx, radius, Direction.CCW);
	    	                		g2d.drawPath(path, barPaints[j]);
	    	                	}
	    	                	else
	    	                		g2d.drawRect(rx, barPaints[j]);
	    	                	yNegStake = yNegEnd;
	    	            	}
	    	        	}
		            }
	            }
	    	}
    	}

    	if (rightEnabled) {
    		// Same stacked and center-split logic as the left side, using rightValues,
    		// rightBarSeriesCount, rightColors and the right axis.
    		if (rightChartType == CHART_TYPE_BAR) {
    	    	Paint[] barPaints = new Paint[rightBarSeriesCount];
    	    	for (int i = 0; i < rightBarSeriesCount; i++) {
    	    		barPaints[i] = new Paint();
    	    		barPaints[i].setColor(rightColors[i % rightColors.length]);
    	    		barPaints[i].setStyle(Style.FILL);
    	    	}
    	    	
    	    	Path path = new Path();
    	        for (int i = 0; i < itemCount; i++) {
    	            // check if any of values is not zero from the stake
    	            int firstBackwardNonZeroIndex = 0;
    	            for (int idx = 0; idx < rightBarSeriesCount; idx++) {
    	                if (rightValues[idx][i] != 0) {
    	                	firstBackwardNonZeroIndex = idx;
    	                	break;
    	                }
    	                	
    	            }

    	            int firstForwardNonZeroIndex = rightBarSeriesCount - 1;
    	            for (int idx = firstForwardNonZeroIndex; idx > -1; idx--) {
    	                if (rightValues[idx][i] != 0) {
    	                	firstForwardNonZeroIndex = idx;
    	                	break;
    	                }
    	            }

    	            float y = plotHeight;
    	            for (int j = 0; j < rightBarSeriesCount; j++) {
    	            	
    	            	if (rightValues[j][i] > 0) {
    	            		float barLength = getBarLength(rightAxisY, rightAxisValues, rightValues[j][i]);
    	                	float barTop = y - barLength;
    	                	RectF rx = new RectF(columnX[i], barTop, (int)columnX[i] + columnWidth, y);
    	                	if (j == firstForwardNonZeroIndex && j == firstBackwardNonZeroIndex){
    	                		float[] radius = {8,8, 8,8, 8,8, 8,8};
    	                		path.reset();
    	                		path.addRoundRect(rx, radius, Direction.CCW);
    	                		g2d.drawPath(path, barPaints[j]);
    	                	}
    	                	else if (j == firstForwardNonZeroIndex) {
    	                		float[] radius = {8,8, 8,8, 0,0, 0,0};
    	                		path.reset();
    	                		path.addRoundRect(rx, radius, Direction.CCW);
    	                		g2d.drawPath(path, barPaints[j]);
    	                	}
    	                	else if (j == firstBackwardNonZeroIndex) {
    	                		float[] radius = {0,0, 0,0, 8,8, 8,8};
    	                		path.reset();
    	                		path.addRoundRect(rx, radius, Direction.CCW);
    	                		g2d.drawPath(path, barPaints[j]);
    	                	}
    	                	else {
    	                		g2d.drawRect(rx, barPaints[j]);
    	                	}
    	                	y = barTop;
    	
    	            	}
    	            }
    	        }
    		}
    		
	    	else if (rightChartType == CHART_TYPE_CENTER_BAR) {
	    		// Mirrors the left center-split drawing with the right-side arrays.
	    		Paint[] barPaints = new Paint[rightBarSeriesCount];
	    		for (int i = 0; i < rightBarSeriesCount; i++) {
	    			barPaints[i] = new Paint();
	    			barPaints[i].setColor(rightColors[i % rightColors.length]);
	    			barPaints[i].setStyle(Style.FILL);
	    		}
	    		
	    		Path path = new Path();
		        for (int i = 0; i < itemCount; i++) {
		            // check if any of values is not zero from the stake
		            boolean hasSelectivePositveValue = false;
		            for (int idx = 0; idx < rightBarSeriesCount; idx++) {
		                if (rightValues[idx][i] != 0) {
		                	hasSelectivePositveValue = true;
		                	break;
		                }
		            }
		            int firstForwardPnsitiveValueIndex = -1;
		            int firstForwardNegativeValueIndex = -1;
		            if (hasSelectivePositveValue) {
			            for (int idx = rightBarSeriesCount - 1; idx > -1; idx--) {
			                if (firstForwardPnsitiveValueIndex == -1 && rightValues[idx][i] > 0)
			                	firstForwardPnsitiveValueIndex = idx;
			                if (firstForwardNegativeValueIndex == -1 && rightValues[idx][i] < 0)
			                	firstForwardNegativeValueIndex = idx;
			            }
			            
			            float yPosStake = plotHeight / 2.0f - 1;
			            float yNegStake = plotHeight / 2.0f + 1;
			            RectF rxx = new RectF(columnX[i], yPosStake, (int)columnX[i] + columnWidth, yNegStake);
			            Paint stakePaint = new Paint();
			            stakePaint.setColor(Color.WHITE);
			            stakePaint.setStyle(Style.FILL);
			            g2d.drawRect(rxx, stakePaint);

	    	            for (int j = 0; j < rightBarSeriesCount; j++) {
	    	            	float barLength = getMarkerOffset(rightAxisY, rightAxisValues, rightValues[j][i]);
	    	            	
	    	            	if (rightValues[j][i] >= 0) {
	    	            		float yPosEnd = yPosStake - barLength;
	    	                	RectF rx = new RectF(columnX[i], yPosEnd, (int)columnX[i] + columnWidth, yPosStake);
	    	                	if (j == firstForwardPnsitiveValueIndex){
	    	                		float[] radius = {8,8, 8,8, 0,0, 0,0};
	    	                		path.reset();
	    	                		path.addRoundRect(rx, radius, Direction.CCW);
	    	                		g2d.drawPath(path, barPaints[j]);
	    	                	}
	    	                	else
	    	                		g2d.drawRect(rx, barPaints[j]);
	    	                	yPosStake = yPosEnd;
	    	            	}
	    	            	else {
	    	            		float yNegEnd = yNegStake + barLength;
	    	            		RectF rx = new RectF(columnX[i], yNegStake, (int)columnX[i] + columnWidth, yNegEnd);
	    	                	if (j == firstForwardNegativeValueIndex){
	    	                		float[] radius = {0,0, 0,0, 8,8, 8,8};
	    	                		path.reset();
	    	                		path.addRoundRect(rx, radius, Direction.CCW);
	    	                		g2d.drawPath(path, barPaints[j]);
	    	                	}
	    	                	else
	    	                		g2d.drawRect(rx, barPaints[j]);
	    	                	yNegStake = yNegEnd;
	    	            	}
	    	        	}
		            }
	            }
	    	}
    	}
    }
    
    /**
     * For line and price modes, draws every series as dots at column centers, joined between
     * neighbouring valid points, and records the selected point's pixel y and formatted value for
     * drawLabels.
     */
    private void drawLine(Canvas g2d) {
    	
    	if (leftEnabled) {
    		if (leftChartType == CHART_TYPE_LINE || leftChartType == CHART_TYPE_PRICE) {
    	    	// Selection readouts are cleared before redrawing.
    	    	selectedLeftY = -1;
    			// Both sides' readouts are reset in the left block, and the right block resets its
    			// own again.
    			selectedLeftText = "";
    			selectedRightY = -1;
    			selectedRightText = "";
    			
    			// Every row of leftValues is drawn, not only the first barSeriesCount.
    			for (int n = 0; n < leftValues.length; n++) {
    				Paint dataPaint = new Paint();
    				dataPaint.setColor(leftColors[n % leftColors.length]);
    		    	dataPaint.setStyle(Style.FILL_AND_STROKE);
    		    	dataPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 2));
    		    	
    		    	Paint borderPaint = new Paint();
    				borderPaint.setColor(leftColors[n % leftColors.length]);
    				borderPaint.setStyle(Style.FILL_AND_STROKE);
    		    	borderPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 1));
    		    	
    		    	// The highlighted line gets wider strokes for both its dots and its segments.
    		    	if (n == selectedLine && selectedLineHighlight && highlightOnLeft) {
    		    		dataPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 4));
    		    		borderPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 3));
    		    	}
    		    	
    		    	// Computed before the validity check; y_prev is only the starting point for
    		    	// the first segment.
    		    	float y0 = getLeftYAxis(leftValues[n][0]);
    		    	float y_prev = getLeftYAxis(leftValues[n][0]);
    		    	// Point 0 has no segment before it, so it is handled outside the loop.
    		    	if(leftValid[n][0]){
    					g2d.drawCircle(columnX[0] + columnWidth / 2, y0, 4, dataPaint);
    					// With several series, the last series that is valid at the selected
    					// column sets the readout, since each one overwrites it.
    					if (selectedItem == 0) {
    						selectedLeftY = y0;
    						selectedLeftText = df_float.format(leftValues[n][0]);
    					}
    		    	}
    				// Points beyond the twelve columns are not drawn.
    				for (int i = 1; i < Math.min(leftValues[n].length, columnX.length); i++) {
    					if (leftValid[n][i]){
    						float y = getLeftYAxis(leftValues[n][i]);
    						if (i == selectedItem) {
    							selectedLeftY = y;
    							selectedLeftText = df_float.format(leftValues[n][i]);
    						}
    						g2d.drawCircle(columnX[i] + columnWidth / 2, y, 4, dataPaint);
    						// A segment is drawn only when the previous point is also valid, so an
    						// invalid point leaves a gap on both sides.
    						if (leftValid[n][i - 1])
    							g2d.drawLine(columnX[i-1] + columnWidth / 2, y_prev, columnX[i] + columnWidth / 2, y, borderPaint);
    	
    						y_prev = y;
    					}
    				}
    			}
    		}
    	}

    	if (rightEnabled) {
    		if (rightChartType == CHART_TYPE_LINE || rightChartType == CHART_TYPE_PRICE) {
    			selectedRightY = -1;
    			selectedRightText = "";
    			for (int n = 0; n < rightValues.length; n++) {
    				Paint dataPaint = new Paint();
    				dataPaint.setColor(rightColors[n % rightColors.length]);
    		    	dataPaint.setStyle(Style.FILL_AND_STROKE);
    		    	dataPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 2));
    		    	
    		    	Paint borderPaint = new Paint();
    				borderPaint.setColor(rightColors[n % rightColors.length]);
    				borderPaint.setStyle(Style.FILL_AND_STROKE);
    		    	borderPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 1));
    		    	
    		    	// Right lines are highlighted only when highlightOnLeft is false.
    		    	if (n == selectedLine && selectedLineHighlight && !highlightOnLeft) {
    		    		dataPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 4));
    		    		borderPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 3));
    		    	}
    		    	
    		    	float y0 = getRightYAxis(rightValues[n][0]);
    		    	float y_prev = getRightYAxis(rightValues[n][0]);
    		    	if(rightValid[n][0]){
    					g2d.drawCircle(columnX[0] + columnWidth / 2, y0, 4, dataPaint);
    					if (selectedItem == 0) {
    						selectedRightY = y0;
    						selectedRightText = df_float.format(rightValues[n][0]);
    					}
    		    	}
    				for (int i = 1; i < Math.min(rightValues[n].length, columnX.length); i++) {
    					if (rightValid[n][i]){
    						float y = getRightYAxis(rightValues[n][i]);
    						if (i == selectedItem) {
    							selectedRightY = y;
    							selectedRightText = df_float.format(rightValues[n][i]);
    						}
    						g2d.drawCircle(columnX[i] + columnWidth / 2, y, 4, dataPaint);
    						if (rightValid[n][i - 1])
    							g2d.drawLine(columnX[i-1] + columnWidth / 2, y_prev, columnX[i] + columnWidth / 2, y, borderPaint);
    	
    						y_prev = y;
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Draws left tick labels right-aligned at leftMargin, right tick labels left-aligned at
     * getWidth() - leftMargin, both axis titles, any price tags, and the x labels centered under
     * their columns.
     */
    protected void drawLabels(Canvas g2d){
    	
    	// Either enabled axis resets this to the 10-unit size, and the x labels use the last
    	// value, so they are 12 units only when neither axis is enabled.
    	int labelSize = (int)UICalculator.getRatioWidth(context, 12);
    	Paint labelPaint = new Paint();
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(labelSize);
		
		if (leftEnabled) {
    		labelSize = (int)UICalculator.getRatioWidth(context, 10);
			float tempLabelSize = labelSize;
    		labelPaint.setTextSize(tempLabelSize);
    		for (int i = 0; i < leftAxisY.length; i++) {
    			// Reset every pass because calculateSize may shrink the size to fit the previous
    			// label.
    			labelPaint.setTextSize(tempLabelSize);
    			String labelText = "";
    			switch  (leftYType) {
    			case Y_TYPE_INT:
    			case Y_TYPE_INT_PERCENT:
    			case Y_TYPE_INT_NO_BUFFER:
    			case Y_TYPE_INT_FROM_ZERO:
    				// Int types go through CommonUtility.formatVolume, and a "--" result is shown
    				// as "0".
    				labelText = CommonUtility.formatVolume("01", String.valueOf((int)leftAxisValues[i])).replace("--", "0");
    				break;
    			case Y_TYPE_FLOAT:
    			case Y_TYPE_FLOAT_NO_BUFFER:
    			case Y_TYPE_FLOAT_FROM_ZERO:
    				labelText = df_float.format(leftAxisValues[i]);
    				break;
    			case Y_TYPE_CUSTOMIZE:
    				labelText = leftAxisLabels[i];
    				labelPaint.setColor(leftColors[i % leftColors.length]);
    				break;
    			}
    			
    			// The fit box is the margin minus one gap wide and one tick interval high; with a
    			// single tick, 999 serves as the height bound.
    			if (leftAxisY.length > 1)
    				labelPaint.setTextSize(DrawTextUtility.calculateSize(labelText, labelPaint, (int)(leftMargin - columnGap), (int)(leftAxisY[1] - leftAxisY[0]), tempLabelSize));
    			else
    				labelPaint.setTextSize(DrawTextUtility.calculateSize(labelText, labelPaint, (int)(leftMargin - columnGap), 999, tempLabelSize));
    			labelPaint.setTextAlign(Align.RIGHT);
    			g2d.drawText(labelText, leftMargin, leftAxisY[i], labelPaint);
    		}
    		
    		// The title is still right-aligned at leftMargin, on the x-label baseline below the
    		// plot.
    		labelPaint.setColor(leftAxisColor);
			g2d.drawText(leftTitle, leftMargin, chartHeight - (labelSize / 2) + 10, labelPaint);
			
			// Shown only when drawLine found a valid selected point; the amber box is 14 ratio
			// units tall, centered on the point, and runs from one gap to just past the margin.
			if (leftChartType == CHART_TYPE_PRICE && selectedItem != -1 && selectedLeftY != -1 && showSelection) {
				RectF rx1 = new RectF(columnGap, selectedLeftY - UICalculator.getRatioWidthInt(context, 7), leftMargin + columnGap / 2, selectedLeftY + UICalculator.getRatioWidthInt(context, 7));
				Paint borderPaint = new Paint();
				borderPaint.setColor(0xFFFFAF00);
				borderPaint.setStyle(Style.FILL);
				g2d.drawRect(rx1, borderPaint);
				labelPaint.setColor(0xFF111416);
				// Adding half the text size to the baseline roughly centers the dark text in the
				// box.
				g2d.drawText(selectedLeftText, leftMargin, selectedLeftY + labelSize / 2, labelPaint);
			}
		}
		
    	if (rightEnabled) {
			// Restores the base color, since a customized left axis may have left a series color
			// set.
			labelPaint.setColor(labelColor);
			labelSize = (int)UICalculator.getRatioWidth(context, 10);
			float tempLabelSize = labelSize;
    		labelPaint.setTextSize(tempLabelSize);
    		for (int i = 0; i < rightAxisY.length; i++) {
    			labelPaint.setTextSize(tempLabelSize);
    			String labelText = "";
    			switch  (rightYType) {
    			case Y_TYPE_INT:
    			case Y_TYPE_INT_PERCENT:
    			case Y_TYPE_INT_NO_BUFFER:
    			case Y_TYPE_INT_FROM_ZERO:
    				labelText = CommonUtility.formatVolume("01", String.valueOf((int)rightAxisValues[i])).replace("--", "0");
    				break;
    			case Y_TYPE_FLOAT:
    			case Y_TYPE_FLOAT_NO_BUFFER:
    			case Y_TYPE_FLOAT_FROM_ZERO:
    				labelText = df_float.format(rightAxisValues[i]);
    				break;
    			case Y_TYPE_CUSTOMIZE:
    				labelText = rightAxisLabels[i];
    				labelPaint.setColor(rightColors[i % rightColors.length]);
    				break;
    			}
    			
    			if (rightAxisY.length > 1)
    				labelPaint.setTextSize(DrawTextUtility.calculateSize(labelText, labelPaint, (int)(leftMargin - columnGap), (int)(rightAxisY[1] - rightAxisY[0]), tempLabelSize));
    			else
    				labelPaint.setTextSize(DrawTextUtility.calculateSize(labelText, labelPaint, (int)(leftMargin - columnGap), 999, tempLabelSize));
    			labelPaint.setTextAlign(Align.LEFT);
    			// Labels start at the right margin; the width bound reuses leftMargin because the
    			// margins are symmetric.
    			g2d.drawText(labelText, getWidth() - leftMargin, rightAxisY[i], labelPaint);
    		}
    		
    		labelPaint.setColor(rightAxisColor);
			g2d.drawText(rightTitle, getWidth() -leftMargin, chartHeight - (labelSize / 2) + 10, labelPaint);
			
			// Mirror of the left price tag, anchored to the right edge.
			if (rightChartType == CHART_TYPE_PRICE && selectedItem != -1 && selectedRightY != -1 && showSelection) {
				RectF rx2 = new RectF(getWidth() - leftMargin - columnGap / 2, selectedRightY - UICalculator.getRatioWidthInt(context, 7), getWidth() - columnGap, selectedRightY + UICalculator.getRatioWidthInt(context, 7));
				Paint borderPaint = new Paint();
				borderPaint.setColor(0xFFFFAF00);
				borderPaint.setStyle(Style.FILL);
				g2d.drawRect(rx2, borderPaint);
				labelPaint.setColor(0xFF111416);
				g2d.drawText(selectedRightText, (float)getWidth() - leftMargin, selectedRightY + labelSize / 2, labelPaint);
			}
    	}
		
		labelPaint.setColor(0xFFE1E1E1);
		labelPaint.setTextAlign(Align.LEFT);
		for (int i = 0; i < Math.min(itemCount, columnX.length); i++) {
			// Each x label is fitted to its column width and the bottom band height.
			labelPaint.setTextSize(DrawTextUtility.calculateSize(xLabels[i], labelPaint, (int)columnWidth, (int)bottomMargin, labelSize));
			// Glyph widths are summed to center the text: with width 72.5 and text 40, it starts
			// 16.25 past the column edge.
			float[] charWidth = new float[xLabels[i].length()];
			float totalWidth = 0;
			for (int j = 0; j < labelPaint.getTextWidths(xLabels[i], charWidth); j++)
				totalWidth += charWidth[j];
			g2d.drawText(xLabels[i], columnX[i] + (columnWidth - totalWidth) / 2, chartHeight - (labelSize / 2) + 10, labelPaint);
		}

    }
    
    /**
     * Maps a value linearly between the last tick (bottom) and the first tick (top), then lifts it
     * by 5 ratio units. With ticks at y 10..210 for values 10..0, value 5 gives 210 - 200 * 5 / 10
     * = 110 before the lift. Equal top and bottom tick values make the float division yield NaN or
     * infinity instead of throwing.
     */
    private float getLeftYAxis(float leftValue){
    	return (leftAxisY[leftAxisY.length - 1] - ((leftAxisY[leftAxisY.length - 1] - leftAxisY[0]) * (leftValue -
				leftAxisValues[leftAxisValues.length - 1]) / (leftAxisValues[0] - leftAxisValues[leftAxisValues.length - 1])) - UICalculator.getRatioWidth(context, 5));
    }
    
    /**
     * Same mapping as getLeftYAxis, using the right tick arrays.
     */
    private float getRightYAxis(float rightValue){
    	return (rightAxisY[rightAxisY.length - 1] - ((rightAxisY[rightAxisY.length - 1] - rightAxisY[0]) * (rightValue -
    			rightAxisValues[rightAxisValues.length - 1]) / (rightAxisValues[0] - rightAxisValues[rightAxisValues.length - 1])) - UICalculator.getRatioWidth(context, 5));
    }

    /**
     * Only the two no-buffer types turn off range padding; every other type is padded.
     */
    private boolean needBuffer(int yType) {
    	return !(yType == Y_TYPE_INT_NO_BUFFER || yType == Y_TYPE_FLOAT_NO_BUFFER);
    }
    
    /**
     * Maps a touch to a column and returns the reversed index, keeping the previous selection when
     * the touch misses.
     */
    public int checkSelectBarItem(MotionEvent e) {
    	if (xLabels == null)
    		return -1;

		// Negative offsets would truncate toward column 0 in the cast below, so the tmpX <= 0 test
		// is what rejects touches left of the first column.
		float tmpX = e.getX() - columnX[0];
		int tmpSelected = selectedItem;
		// With width 72.5 and gap 10, an offset of 100 gives 100 / 82.5 = 1.21, so column 1; with
		// itemCount 5 the method returns 5 - 1 - 1 = 3.
		selectedItem = (int) (tmpX / (columnWidth + columnGap));
		// A miss with no earlier selection returns -1; otherwise the old column is restored and
		// reported.
		if (tmpX <= 0 || selectedItem >= itemCount){
			if (tmpSelected == -1) {
				selectedItem = -1;
				return -1;
			}
			else
				selectedItem = tmpSelected;
		}
    	return itemCount - selectedItem - 1;
	}
    
    /**
     * Converts the stored column back to the reversed index, passing -1 through.
     */
    public int getSelectBarItem() {
    	return selectedItem == -1 ? selectedItem :itemCount - selectedItem - 1;
    }
	
	/**
	 * Uses the same hit test as checkSelectBarItem, then reports the index counted back from the
	 * selected line's item total, but only if that point is valid.
	 */
	public int checkSelectLineItem(MotionEvent e) {
    	if (xLabels == null)
    		return -1;

		float tmpX = e.getX() - columnX[0];
		int tmpSelected = selectedItem;
		selectedItem = (int) (tmpX / (columnWidth + columnGap));
		if (tmpX <= 0 || selectedItem >= itemCount){
			if (tmpSelected == -1) {
				selectedItem = -1;
				return -1;
			}
			else
				selectedItem = tmpSelected;
		}
		// selectedLine -1 or missing arrays raise the caught exceptions and yield -1; selectedItem
		// has already changed by then.
		try {
			if (leftValid[selectedLine][selectedItem])
				return lineItemCounts[selectedLine] - selectedItem - 1;
			else
				return -1;
		} catch (IndexOutOfBoundsException e1) {
			e1.printStackTrace();
			return -1;
		} catch (NullPointerException e1) {
			e1.printStackTrace();
			return -1;
		}
	}
	
	public void setSelectLineIndex(int line) {
		// The upper bound comes from lineItemCounts when present, otherwise from barSeriesCount;
		// negative values are stored unchanged.
		if (lineItemCounts != null) {
			if (line >= lineItemCounts.length)
				selectedLine = -1;
			else
				selectedLine = line;
		}
		else {
			if (line >= barSeriesCount)
				selectedLine = -1;
			else
				selectedLine = line;
		}
	}
	
	/**
	 * Takes a reversed index: with itemCount 5, index 0 selects column 4, and anything outside
	 * 0..4 clears the selection.
	 */
	public void setSelectBarItem(int index){

		if (index == -1)
			selectedItem = index;
		else if (itemCount - index - 1 >= 0 && itemCount - index - 1 < itemCount)
			selectedItem = itemCount - index - 1;
		else
			selectedItem = -1;
	}
	
	public int getSelectLineItem(){
		try {
			// Returns -1 when nothing is selected, when the column lies past the line's item
			// count, or when the point is invalid.
			return (selectedItem < 0 || selectedItem >= lineItemCounts[selectedLine] || !leftValid[selectedLine][selectedItem]) ? -1 : lineItemCounts[selectedLine] - selectedItem - 1;
		} catch (IndexOutOfBoundsException e1) {
			e1.printStackTrace();
			return -1;
		}
	}
	
	public int getSelectLineIndex(){
		return selectedLine;
	}
	
	/**
	 * Scales the magnitude against the top tick value: with a span of 200 px and top tick 10,
	 * value 5 gives 100 px.
	 */
	protected float getBarLength(float[] yAxis, float[] axisValues, float value) {
		if (value == 0) return 0;
		float len = (yAxis[yAxis.length - 1] - yAxis[0]);
		// Example: value 0.1 gives 2 px, below 2% of 200 (4 px), so 4 px is returned.
		if((Math.abs(value) / axisValues[0] * len) < 0.02f * len) //小於2%-->設定2%
			return 0.02f * len;
		else
			return Math.abs(value) / axisValues[0] * len;
	}

	protected float getMarkerOffset(float[] yAxis, float[] axisValues, float value) {
		if (value == 0) return 0;
		// With a span of 200 px (half 100) and top tick 10, value 3 gives 30 px, while 0.2 gives 2
		// px and is raised to the 4 px floor.
		float offset = Math.abs(value) / axisValues[0] * ((yAxis[yAxis.length - 1] - yAxis[0]) / 2.0f);
		float minOffset = 0.04f * ((yAxis[yAxis.length - 1] - yAxis[0]) / 2.0f); //中間最小值（4%）
		if((Math.abs(value) / axisValues[0] * ((yAxis[yAxis.length - 1] - yAxis[0]) / 2.0f)) < minOffset) //小於4%-->設定4%
			return minOffset;
		else
			return offset;
	}

	/**
	 * Enables the left axis, stores its series, lays out tick pixel positions, scans the data
	 * range for the chart type and builds tick values; itemCount must already be set, because only
	 * that many columns are scanned.
	 */
	public void setLeftData(float[][] dataSource, int[] leftColors, int chartType, int numSample, int yAxisType, String leftTitle){
		
		try {			

			leftEnabled = true;
			
			leftValues = dataSource;
			leftYType = yAxisType;
			this.leftColors = leftColors;
			leftChartType = chartType;

			// At least two ticks keep the spacing divisor below, and the one in buildAxisTicks,
			// non-zero.
			numSample = Math.max(numSample, 2);
			leftAxisY = new float[numSample];
	        // The first tick sits 10 ratio units down, and the spacing puts the last exactly at
	        // plotHeight: 10r + (n - 1) * axisBlank = plotHeight.
	        float axisBlank = (plotHeight - UICalculator.getRatioWidth(context, 10) * leftAxisY.length) / (leftAxisY.length - 1) + UICalculator.getRatioWidth(context, 10);
	        for (int i = 0; i < leftAxisY.length; i++) {
	            if (i == 0)
	            	leftAxisY[i] = UICalculator.getRatioWidth(context, 10);
	            else
		            leftAxisY[i] = leftAxisY[i - 1] + axisBlank;
	        }


			// Both extremes start at 0, so the bar ranges always include zero.
			float max = 0;
			float min = 0;
	        switch (leftChartType) {
	        // The largest per-column sum of the stacked series becomes the top of the range; min
	        // stays 0.
	        case CHART_TYPE_BAR:
	    		// the max and min refer to bar length accumulated
	    		for (int j = 0; j < itemCount; j++) {
	    			float tmp = 0;
	    			for (int i = 0; i < barSeriesCount; i++) {
	    				tmp += leftValues[i][j];
	    			}
	    			if (tmp > max)
	    				max = tmp;
	    		}
	    		break;
	        	
	        // Positive and negative sums per column give a range made symmetric about zero: sums
	        // of 8 and -12 give -12..12.
	        case CHART_TYPE_CENTER_BAR:
	    		// the max and min refer to bar length accumulated
	    		for (int j = 0; j < itemCount; j++) {
	    			float tmpPos = 0;
	    			float tmpNeg = 0;
	    			for (int i = 0; i < barSeriesCount; i++) {
	    				if (leftValues[i][itemCount - 1 - j] >= 0)
	    					tmpPos += leftValues[i][itemCount - 1 - j];
	    				else
	    					tmpNeg += leftValues[i][itemCount - 1 - j];	    					
	    			}
	    			
	    			
	    			max = Math.max(max, tmpPos);
	    			min = Math.min(min, tmpNeg);
	    		}
	    		max = Math.max(Math.abs(max), Math.abs(min));
	    		min = -1 * max;
	    		break;
	    		
	        // Range seeded from the first point and taken over all rows and itemCount columns,
	        // including points flagged invalid.
	        case CHART_TYPE_LINE:
	        case CHART_TYPE_PRICE:
	    		max = leftValues[0][0];
	    		min = leftValues[0][0];
	    		for (int i = 0; i < itemCount; i++) {
	    			for (int j = 0; j < leftValues.length; j++) {
	    				if (leftValues[j][i] > max)
	    					max = leftValues[j][i];
	    				if (leftValues[j][i] < min)
	    					min = leftValues[j][i];
	    			}
	    		}
	    		break;
			}
			
			// The tick count here matches leftAxisY, so values and pixel positions pair
			// one-to-one.
			leftAxisValues = buildAxisTicks(max, min, numSample, leftChartType, leftYType);
			
			this.leftTitle = leftTitle;

		} catch (Exception e) {
			// Any failure, such as a null or too-short array, turns the left side off but keeps
			// the fields already assigned.
			leftEnabled = false;
			e.printStackTrace();
		}

	}

	/**
	 * Right-side counterpart of setLeftData, summing rightBarSeriesCount rows for bars.
	 */
	public void setRightData(float[][] dataSource, int[] rightColors, int chartType, int numSample, int yAxisType, String rightTitle){
		
		try {
			
			rightEnabled = true;
			
			rightValues = dataSource;
			rightYType = yAxisType;
			this.rightColors = rightColors;
			rightChartType = chartType;

			numSample = Math.max(numSample, 2);
			rightAxisY = new float[numSample];
	        float axisBlank = (plotHeight - UICalculator.getRatioWidth(context, 10) * rightAxisY.length) / (rightAxisY.length - 1) + UICalculator.getRatioWidth(context, 10);
	        for (int i = 0; i < rightAxisY.length; i++) {
	            if (i == 0)
	            	rightAxisY[i] = UICalculator.getRatioWidth(context, 10);
	            else
		            rightAxisY[i] = rightAxisY[i - 1] + axisBlank;
	        }
			
			float max = 0;
			float min = 0;
	        switch (rightChartType) {
	        case CHART_TYPE_BAR:
	    		// the max and min refer to bar length accumulated
	    		for (int j = 0; j < itemCount; j++) {
	    			float tmp = 0;
	    			for (int i = 0; i < rightBarSeriesCount; i++) {
	    				tmp += rightValues[i][j];
	    			}
	    			if (tmp > max)
	    				max = tmp;
	    		}
	    		
	    		break;
	        	
	        case CHART_TYPE_CENTER_BAR:
	    		// the max and min refer to bar length accumulated
	    		for (int j = 0; j < itemCount; j++) {
	    			float tmpPos = 0;
	    			float tmpNeg = 0;
	    			for (int i = 0; i < rightBarSeriesCount; i++) {
	    				if (rightValues[i][itemCount - 1 - j] >= 0)
	    					tmpPos += rightValues[i][itemCount - 1 - j];
	    				else
	    					tmpNeg += rightValues[i][itemCount - 1 - j];	    					
	    			}
	    			max = Math.max(max, tmpPos);
	    			min = Math.min(min, tmpNeg);
	    		}

	    		max = Math.max(Math.abs(max), Math.abs(min));
	    		min = -1 * max;
	    		break;
	    		
	        case CHART_TYPE_LINE:
	        case CHART_TYPE_PRICE:
	    		max = rightValues[0][0];
	    		min = rightValues[0][0];
	    		for (int i = 0; i < itemCount; i++) {
	    			for (int j = 0; j < rightValues.length; j++) {
	    				if (rightValues[j][i] > max)
	    					max = rightValues[j][i];
	    				if (rightValues[j][i] < min)
	    					min = rightValues[j][i];
	    			}
	    		}
	    		break;
			}
			
			rightAxisValues = buildAxisTicks(max, min, numSample, rightChartType, rightYType);
			
			this.rightTitle = rightTitle;
			
		} catch (Exception e) {
			rightEnabled = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Enables the left axis with fixed texts instead of computed values; leftAxisValues is left
	 * untouched.
	 */
	public void seLeftYCustomize(String[] leftAxisLabels, int[] leftColors, int leftAxisType, String leftTitle) {
		
		leftEnabled = true;
		
		this.leftAxisLabels = leftAxisLabels;
		this.leftColors = leftColors;
		leftYType = leftAxisType;
		
		this.leftTitle = leftTitle;
		
		// With null inputs the side stays enabled and keeps its previous tick positions.
		if (leftAxisLabels == null || leftColors == null)
			return;
		
		// Only as many ticks as there are both labels and colors.
		int numTicks = Math.min(leftAxisLabels.length, leftColors.length);
		leftAxisY = new float[numTicks];
        // Ticks run from 20 ratio units down to plotHeight minus 10: 20r + (n - 1) * axisBlank =
        // plotHeight - 10r.
        float axisBlank = (plotHeight - UICalculator.getRatioWidth(context, 10) * (leftAxisY.length + 2)) / (leftAxisY.length - 1) + UICalculator.getRatioWidth(context, 10);
        for (int i = 0; i < leftAxisY.length; i++) {
            if (i == 0)
            	leftAxisY[i] = UICalculator.getRatioWidth(context, 10) * 2;
            else
	            leftAxisY[i] = leftAxisY[i - 1] + axisBlank;
        }
	}

	/**
	 * Right-side counterpart of seLeftYCustomize, with the same tick spacing.
	 */
	public void setRightYCustomize(String[] rightAxisLabels, int[] rightColors, int rightAxisType, String rightTitle) {
		rightEnabled = true;
		
		this.rightAxisLabels = rightAxisLabels;
		this.rightColors = rightColors;
		rightYType = rightAxisType;
		
		this.rightTitle = rightTitle;
		
		if (rightAxisLabels == null || rightColors == null)
			return;
		
		int numTicks = Math.min(rightAxisLabels.length, rightColors.length);
		rightAxisY = new float[numTicks];
        float axisBlank = (plotHeight - UICalculator.getRatioWidth(context, 10) * (rightAxisY.length + 2)) / (rightAxisY.length - 1) + UICalculator.getRatioWidth(context, 10);
        for (int i = 0; i < rightAxisY.length; i++) {
            if (i == 0)
    			rightAxisY[i] = UICalculator.getRatioWidth(context, 10) * 2;
            else
            	rightAxisY[i] = rightAxisY[i - 1] + axisBlank;
        }
	}
	
	// "-", "" and "--" all count as no value and come back as "-"
	protected String optValidString(JSONObject item, String key) {
		// A missing key also ends up as "-", since optString then returns the supplied default.
		return item.optString(key, "-").equals("-") || item.optString(key).equals("") || item.optString(key).equals("--") ? "-" : item.optString(key);
	}

	/**
	 * Always paints the background, then bars, lines over the bars, and labels last, which reads
	 * the selection readouts drawLine just set.
	 */
	@Override
	public void onDraw(Canvas g2d){
		
		drawBackground(g2d);
		
		// Draws data only when setData supplied items or dataLoaded is set, and itemCount is
		// positive.
		if (dataItems != null || dataLoaded) {
			if (itemCount > 0) {
				drawBars(g2d);
				drawLine(g2d);
				drawLabels(g2d);
			}
		}
		
	}
	
}
