/*
 * Draws a 12-column chart: rounded column backgrounds, three left-axis series of dots joined by
 * lines, optional right-axis series, tick values, unit text and column labels. setData parses the
 * JSON item array under root into reversed per-column values, validity flags and labels, computes
 * six left tick values and reruns initLayout. setRightData must follow it, because it sizes its
 * arrays by the itemCount that setData stored. initLayout fixes column x positions and six tick
 * pixel rows from screen size, and both axes share those rows. onDraw reads this shared state, and
 * touch handling maps an x position back to a column and an item index.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCommonLineChart extends View{

	protected float columnSpacing;
	protected int itemCount, seriesCount,rightSeriesCount;
	protected float itemWidth;
	/**
	 * Series colors by series index; setData and setRightData replace them with the caller's
	 * array, which needs at least three entries since three series are drawn.
	 */
	protected int [] leftColors = {-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
	protected int [] rightColors = {-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
	/**
	 * Indexed [series][column]; column 0 holds the last JSON item used. The matching valid arrays
	 * mark which points have data.
	 */
	protected float [][] leftValues, rightValues;
	protected boolean[][] leftValid, rightValid;
	protected int chartWidth, chartHeight;
	protected float leftMargin,plotWidth,plotHeight,labelHeight;


	JSONArray itemArray;
	protected String[] labels;
	protected String leftUnit, rightUnit;
	protected int columnCount;
	protected float[] columnX;
	/**
	 * Tick values, index 0 the top (largest) and 5 the bottom, as computeTicks builds them.
	 */
	protected float[]  leftTicks = new float[6];
	/**
	 * Pixel y of each tick row, top first, set by initLayout; the right axis maps onto these same
	 * rows.
	 */
	protected float[]  leftPixelY = new float[6];
	protected float[]  rightTicks = new float[6];
	/**
	 * Column index of the highlighted column, or -1 for none; drawBackground indexes columnX with
	 * it directly.
	 */
	protected int selectedIndex;
	/**
	 * Only setRightData sets hasRightAxis to true, and setData never clears it, so it stays on for
	 * later data.
	 */
	protected boolean hasRightAxis,leftDecimal, rightDecimal;
	protected Context context;

	/**
	 * Each constructor resets selection, units and right-axis state, then runs initLayout so
	 * geometry exists and drawBackground can paint columns before any data arrives.
	 */
	public NativeCommonLineChart(Context context) {
		super(context);
		selectedIndex = -1;
		leftDecimal = false;
		rightDecimal = false;
		itemCount = 0;
		this.context = context;
		leftUnit = "";
		rightUnit = "";
		hasRightAxis = false;
		initLayout();
	}

	public NativeCommonLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		selectedIndex = -1;
		leftDecimal = false;
		rightDecimal = false;
		this.context = context;
		leftUnit = "";
		rightUnit = "";
		hasRightAxis = false;
		initLayout();
	}

	public NativeCommonLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedIndex = -1;
		leftDecimal = false;
		rightDecimal = false;
		this.context = context;
		leftUnit = "";
		rightUnit = "";
		hasRightAxis = false;
		initLayout();
	}

	/**
	 * Paints all 12 columns at full plot height regardless of itemCount, then repaints the
	 * selected column on top in a second color.
	 */
	private void drawBackground(Canvas canvas){
		Paint paint = new Paint();
		RectF rectF;
		float height = plotHeight;

		paint.setColor(-15262947);
		paint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < columnCount; i ++) {
			rectF = new RectF((int)columnX[i], 0,
					(int)(columnX[i] + itemWidth), (int)(0 + height));
			canvas.drawRoundRect(rectF, 8, 8, paint);
		}
		if (selectedIndex != -1) {
			paint.setColor(-14142664);
			rectF = new RectF((int)columnX[selectedIndex],0,
					(int)(columnX[selectedIndex] + itemWidth), (int)(0 + height));
			canvas.drawRoundRect(rectF, 8, 8, paint);
		}

	}
	/**
	 * Each valid point gets a radius-4 dot at its column center. A segment joins it to the
	 * previous column only when that column is also valid, so a blank field breaks the line; valid
	 * flags true, false, true give two lone dots.
	 */
	private void drawPicLine(Canvas canvas){

		for(int i=0; i<leftValues.length;i++){
			Paint drawPaint = new Paint();
			drawPaint.setColor(leftColors[i]);
			drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			drawPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 2));

			Paint LinePaint = new Paint();
			LinePaint.setColor(leftColors[i]);
			LinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			LinePaint.setStrokeWidth(UICalculator.getRatioWidth(context, 1));


			float nowY = getYAxis(leftValues[i][0]);
			float preY = getYAxis(leftValues[i][0]);

			if(leftValid[i][0])
				canvas.drawCircle(columnX[0] + itemWidth /2, nowY, 4, drawPaint);
			for(int j=1; j<leftValues[i].length; j++){
				if(leftValid[i][j]){
					nowY = getYAxis(leftValues[i][j]);
					canvas.drawCircle(columnX[j] + itemWidth /2, nowY, 4, drawPaint);

					if(leftValid[i][j - 1])
						canvas.drawLine(columnX[j - 1] + itemWidth /2, preY, columnX[j] + itemWidth /2, nowY, LinePaint);
					preY = nowY;
				}
			}
		}

		if(hasRightAxis){
			for(int i=0; i<rightValues.length;i++){
				Paint drawPaint = new Paint();
				drawPaint.setColor(rightColors[i]);
				drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				drawPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 2));

				Paint LinePaint = new Paint();
				LinePaint.setColor(rightColors[i]);
				LinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				LinePaint.setStrokeWidth(UICalculator.getRatioWidth(context, 1));

				float nowY = getRightYAxis(rightValues[i][0]);
				float preY = getRightYAxis(rightValues[i][0]);

				if(rightValid[i][0])
					canvas.drawCircle(columnX[0] + itemWidth /2, nowY, 4, drawPaint);

				for(int j=1; j<rightValues[i].length; j++){
					if(rightValid[i][j]){
						nowY = getRightYAxis(rightValues[i][j]);
						canvas.drawCircle(columnX[j] + itemWidth /2, nowY, 4, drawPaint);

						if(rightValid[i][j - 1])
							canvas.drawLine(columnX[j - 1] + itemWidth /2, preY, columnX[j] + itemWidth /2, nowY, LinePaint);
						preY = nowY;
					}

				}
			}

		}
	}
	/**
	 * Same mapping as getYAxis but with the right tick values, so both axes use one set of pixel
	 * rows.
	 */
	private float getRightYAxis(float value){
		return leftPixelY[5] - (leftPixelY[5] - leftPixelY[0]) *
				(value - rightTicks[5]) / (rightTicks[0] - rightTicks[5]);
	}
	/**
	 * Linear map from value to pixel y: leftTicks[5] lands on the bottom row, leftTicks[0] on the
	 * top. Example: ticks 105 to -5 and rows 25 to 505 put 50 at 505 - 480*55/110 = 265.
	 */
	private float getYAxis(float value){
		return leftPixelY[5] - (leftPixelY[5] - leftPixelY[0]) *
				(value - leftTicks[5]) / (leftTicks[0] - leftTicks[5]);
	}
	// Six tick values from the padded maximum (index 0) down to the padded minimum (index 5).
	protected float[] computeTicks(float max, float min){
		float[]  ticks = new float[6];
		float space;
		// Distinct max and min are padded by a twentieth of their range; max 100 and min 0 give
		// top 105 and bottom -5.
		if(max != min){
			space = (max - min) / 20;
			ticks[0] = max + space;
			ticks[5] = min - space;
		}else if(max == 0){
			ticks[0] = 3.0f;
			ticks[5] = -2.0f;
		}else{
			ticks[0] = max * 1.05f;
			ticks[5] = min * 0.95f;
		}
		// A range under 5 is widened by 3 above and 2 below; 10.5 and 9.5 become 13.5 and 7.5.
		if((ticks[0] - ticks[5]) < 5){
			ticks[0] += 3.0f;
			ticks[5] -= 2.0f;
		}
		// The four inner ticks split the range into five equal steps; for 105 and -5 the step is
		// 22, giving 83, 61, 39 and 17.
		space = (ticks[0] - ticks[5]) / 5;
		ticks[4] = ticks[5] + space*1;
		ticks[3] = ticks[5] + space*2;
		ticks[2] = ticks[5] + space*3;
		ticks[1] = ticks[5] + space*4;
		return ticks;
	}

	protected void drawAxisLabels(Canvas canvas) {
		int margin = 10;
		int fontSize = (int)UICalculator.getRatioWidth(context, 12);
		Paint leftUnit_paint = new Paint();
		leftUnit_paint.setColor(Color.rgb(225,225,225));
		leftUnit_paint.setTextSize(fontSize);
		leftUnit_paint.setTextAlign(Paint.Align.RIGHT);

		// The 12-unit size set above is overwritten; all text starts from the 10-unit size.
		fontSize = (int)UICalculator.getRatioWidth(context, 10);
		float txt_size = fontSize;

		leftUnit_paint.setTextSize(txt_size);
		leftUnit_paint.setTextAlign(Paint.Align.RIGHT);

		float[] width = null;
		for(int i = 0; i < leftPixelY.length; i++){
			String tick;
			// Decimal mode truncates to two places, so 12.349 shows as 12.34.
			if(leftDecimal){
				tick = String.valueOf((int)(leftTicks[i] * 100)/100f);
			}else{
				// Otherwise the truncated integer goes through CommonUtility.formatVolume, and any
				// -- in its result is shown as 0.
				tick = CommonUtility.formatVolume("01", String.valueOf((int)leftTicks[i])).replace("--", "0");
			}
			// The size is recomputed for each tick from txt_size, passing a box the width of the
			// left margin less 10 on each side and the height of one tick interval.
			leftUnit_paint.setTextSize(DrawTextUtility.calculateSize(tick, leftUnit_paint,
					(int)leftMargin - margin - margin,(int)(leftPixelY[1] - leftPixelY[0]), txt_size));
			canvas.drawText(tick, leftMargin - margin, leftPixelY[i], leftUnit_paint);
		}
		leftUnit_paint.setTextSize(DrawTextUtility.calculateSize(leftUnit, leftUnit_paint,
				(int)leftMargin - margin - margin,(int)( leftPixelY[1] - leftPixelY[0]), txt_size));
		canvas.drawText(leftUnit, leftMargin - margin, chartHeight - fontSize / 2 + 10, leftUnit_paint);

		leftUnit_paint.setTextAlign(Paint.Align.LEFT);
		// Labels exist only for itemCount columns; each is fitted to the column width and label
		// height, then centered using its summed glyph widths.
		for (int i = 0; i < labels.length; i++) {
			leftUnit_paint.setTextSize(DrawTextUtility.calculateSize(labels[i], leftUnit_paint, (int) (itemWidth),
					(int) labelHeight,  txt_size));
			width = new float[labels[i].length()];
			leftUnit_paint.getTextWidths(labels[i], width);
			float text_width = 0;
			for (int j = 0; j < width.length; j++) {
				text_width += width[j];
			}
			// Labels and unit text share the baseline chartHeight - fontSize/2 + 10, with fontSize
			// halved as an integer.
			canvas.drawText(labels[i], columnX[i] + (itemWidth - text_width) / 2, chartHeight - fontSize / 2 + 10, leftUnit_paint);
		}
		if(hasRightAxis){
			leftUnit_paint.setTextSize(txt_size);
			leftUnit_paint.setTextAlign(Paint.Align.LEFT);

			for(int i = 0; i < leftPixelY.length; i++){
				String tick;
				if(rightDecimal){
					tick = String.valueOf((int)(rightTicks[i] * 100)/100f);
				}else{
					tick = CommonUtility.formatVolume("01", String.valueOf(( int) rightTicks[i])).replace("--", "0");
				}
				// Right ticks reuse the left box width, since the right margin is also leftMargin
				// wide.
				leftUnit_paint.setTextSize(DrawTextUtility.calculateSize(tick, leftUnit_paint,
						(int)leftMargin - margin - margin, (int)(leftPixelY[1] - leftPixelY[0]), txt_size));
				canvas.drawText(tick, leftMargin + plotWidth + margin, leftPixelY[i], leftUnit_paint);
			}

			// The right unit is drawn at the starting size without fitting.
			leftUnit_paint.setTextSize(txt_size);
			canvas.drawText(rightUnit, leftMargin + plotWidth + margin, chartHeight - fontSize / 2 + 10, leftUnit_paint);
		}
	}
	protected void initLayout() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Sizes come from the screen via UICalculator, not from the view's measured size:
		// chartHeight is a third of screen height less two 14-unit gaps.
		chartHeight = (int)UICalculator.getHeight(context) / 3 - 2*(int)UICalculator.getRatioWidth(context, 14);
		chartWidth = (int) UICalculator.getWidth(context);
		int leftMargin_times = 4;
		leftMargin = leftMargin_times*(int) UICalculator.getRatioWidth(context, 10);
		labelHeight = (int) UICalculator.getRatioWidth(context, 12) + 6;
		plotHeight = chartHeight - labelHeight;
		plotWidth = chartWidth - 2 * leftMargin;
		columnSpacing = 3;
		columnCount = 12;
		// Example: a plotWidth of 960 gives itemWidth 77 and columns 80 apart, so columnX[i] =
		// leftMargin + 80i.
		itemWidth = plotWidth / columnCount - columnSpacing;

		this.columnX = new float[columnCount];
		for(int i = 0; i < this.columnCount; i++){
			if(i == 0){
				this.columnX[0] = leftMargin;
			}else{
				this.columnX[i] = columnX[i - 1] + itemWidth + columnSpacing;
			}
		}

		// Rows start at a 10-unit inset plus about 1 percent of plotHeight and step by the rest of
		// the height over five, shrunk by 1.04. With plotHeight 520 and a 20-pixel inset, row 0
		// sits near 25.4 and row 5 near 506.2.
		leftPixelY = new float[leftTicks.length];
		final float plot_height = plotHeight - (int) UICalculator.getRatioWidth(context, 10);
		final float intervals = (float)leftTicks.length - 1;
		final float tick_space = (float)(plot_height / intervals / 1.04);
		for(int i=0; i<leftTicks.length; i++){
			if(i == 0){
				leftPixelY[i] = (float) ((int) UICalculator.getRatioWidth(context, 10) + 0 + plotHeight*0.0104);
			}else{
				leftPixelY[i] = (float) (i*tick_space + 0 + (int) UICalculator.getRatioWidth(context, 10) + plotHeight*0.0104);
			}
		}
	}
	/**
	 * Maps a touch x to a column, keeps that column as the selection drawn by drawBackground, and
	 * returns it reversed with itemCount so the result indexes the newest-first item order.
	 */
	public int checkSelectItem(MotionEvent event) {
		// Before any data it returns -1 and leaves the selection as it was.
		if (leftValues == null) return -1;
		float x = event.getX() - columnX[0];
		int pre_click = selectedIndex;
		// With itemWidth 77 and spacing 3, x = 170 falls in column 2, returned as 9 when itemCount
		// is 12. Small negative x truncates to 0, which is why x <= 0 is tested on its own below.
		selectedIndex = (int)(x / (itemWidth + columnSpacing));
		// A touch left of the first column or past the last item keeps a prior selected column,
		// returned through the same reversal. With no prior selection, it returns -1.
		if (x <= 0 || selectedIndex > itemCount - 1) {
			if (pre_click == -1) {
				return selectedIndex = pre_click;
			}
			else {
				selectedIndex = pre_click;
			}
		}
		return itemCount - selectedIndex - 1;
	}
	/**
	 * Returns the column index, not the reversed item index that checkSelectItem returns.
	 */
	public int getSelectItem() {
		return selectedIndex;
	}
	@Override
	public void onDraw(Canvas canvas){
		// Columns are drawn even before data; tick text and lines wait until setData has filled
		// leftValues.
		drawBackground(canvas);
		if(leftValues != null){
			drawAxisLabels(canvas);
			drawPicLine(canvas);
		}

	}
	/**
	 * setData runs first because it sets itemCount and the geometry that the right arrays and
	 * scale depend on; both parse the same root item array.
	 */
	public void setData(JSONObject graphic_data, int[] color, int[] color2){
		this.setData(graphic_data,color);
		this.setRightData(graphic_data,color2);
	}
	/**
	 * Reads the same f, h and j fields as setData into arrays sized by the current itemCount, so
	 * items beyond that count are ignored.
	 */
	public void setRightData(JSONObject graphic_data, int[] color){
		try{
			itemArray =
					graphic_data.
							getJSONObject("root").
							getJSONArray("item");

			if(itemArray == null || itemArray.length() == 0)
				return;


			rightColors = color;
			rightDecimal = false;

			rightSeriesCount = 3;
			rightValues = new float[rightSeriesCount][itemCount];
			rightValid = new boolean[rightSeriesCount][itemCount];
			// Items are stored in reverse order.
			for(int j = 0; j < itemCount; j++){
				rightValues[0][itemCount - 1 - j] = Float.parseFloat(itemArray.getJSONObject(j).getString("f").length() > 0 ? itemArray.getJSONObject(j).getString("f").replace(",", "") : "0");
				rightValues[1][itemCount - 1 - j] = Float.parseFloat(itemArray.getJSONObject(j).getString("h").length() > 0 ? itemArray.getJSONObject(j).getString("h").replace(",", "") : "0");
				rightValues[2][itemCount - 1 - j] = Float.parseFloat(itemArray.getJSONObject(j).getString("j").length() > 0 ? itemArray.getJSONObject(j).getString("j").replace(",", "") : "0");

				rightValid[0][itemCount - 1 - j] = itemArray.getJSONObject(j).optString("f").length() > 0;
				rightValid[1][itemCount - 1 - j] = itemArray.getJSONObject(j).optString("h").length() > 0;
				rightValid[2][itemCount - 1 - j] = itemArray.getJSONObject(j).optString("j").length() > 0;
			}
			// The range scan includes blank fields stored as 0, so a blank can pull min down to 0.
			float max = rightValues[0][0];
			float min = rightValues[0][0];

			for(int i = 0; i < rightValues.length; i++){
				for(int j = 0; j < rightValues[i].length; j++){
					if(max < rightValues[i][j])
						max = rightValues[i][j];
					if(min > rightValues[i][j])
						min = rightValues[i][j];
				}
			}
			rightTicks = computeTicks(max,min);
			rightUnit = "股價";
			// hasRightAxis turns on only once the ticks are in place; an earlier JSONException
			// leaves it unchanged.
			hasRightAxis = true;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}
	public void setData(JSONObject graphic_data,int[] color){
		try{
			itemArray =
					graphic_data.
							getJSONObject("root").
							getJSONArray("item");

			if(itemArray == null || itemArray.length() == 0)
				return;
			// Every item used needs the label field a; read it before any chart data is replaced.
			for(int k = 0; k < Math.min(itemArray.length(), 12); k++)
				itemArray.getJSONObject(k).getString("a");

			leftDecimal = false;
			leftColors = color;
			seriesCount = 3;

			// Capped at the 12 columns, so a 20-item array uses items 0 to 11.
			itemCount = itemArray.length() > 12 ?12:itemArray.length();
			leftValues = new float[seriesCount][itemCount];
			leftValid = new boolean[seriesCount][itemCount];
			labels = new String[itemCount];
			// Items are stored in reverse order.
			for(int j = 0; j < itemCount; j++){
				// Commas are stripped before parsing, so "1,234.5" becomes 1234.5; a blank string
				// parses as 0.
				leftValues[0][itemCount - 1 - j] = Float.parseFloat(itemArray.getJSONObject(j).getString("f").length() > 0 ? itemArray.getJSONObject(j).getString("f").replace(",", "") : "0");
				leftValues[1][itemCount - 1 - j] = Float.parseFloat(itemArray.getJSONObject(j).getString("h").length() > 0 ? itemArray.getJSONObject(j).getString("h").replace(",", "") : "0");
				leftValues[2][itemCount - 1 - j] = Float.parseFloat(itemArray.getJSONObject(j).getString("j").length() > 0 ? itemArray.getJSONObject(j).getString("j").replace(",", "") : "0");

				// A field counts as present only if its string is non-empty; a blank one is stored
				// as 0 above. getString above already throws if the key is absent.
				leftValid[0][itemCount - 1 - j] = itemArray.getJSONObject(j).optString("f").length() > 0;
				leftValid[1][itemCount - 1 - j] = itemArray.getJSONObject(j).optString("h").length() > 0;
				leftValid[2][itemCount - 1 - j] = itemArray.getJSONObject(j).optString("j").length() > 0;

				// Each label keeps field a from its fourth character on and fills columns in the
				// same reversed order.
				labels[labels.length - 1 - j] = itemArray.getJSONObject(j).getString("a").substring(3);
			}
			float max = leftValues[0][0];
			float min = leftValues[0][0];

			// One tick range covers all three series together.
			for(int i = 0; i < leftValues.length; i++){
				for(int j = 0; j < leftValues[i].length; j++){
					if(max < leftValues[i][j])
						max = leftValues[i][j];
					if(min > leftValues[i][j])
						min = leftValues[i][j];
				}
			}
			leftTicks = computeTicks(max,min);
			leftUnit = "張";
			// Rebuilds columnX and leftPixelY, sizing leftPixelY from the length of the leftTicks
			// just replaced.
			initLayout();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}
	public void setSelect_line(int line){

	}
	/**
	 * Takes a column index directly, with no reversal or range check, and requests no redraw;
	 * drawBackground indexes columnX with it, so it must be -1 or 0 to 11.
	 */
	public void setSelectItem(int selectItem) {
		selectedIndex = selectItem;
	}
}
