/*
 * Draws a chart of up to twelve periods of NativeProfitLossItem data on a software-layered View.
 * setdata keeps the period labels and a copy of the item rows, and derives the Y scale from them.
 * init fixes the column and grid geometry from the screen size. onDraw draws the column
 * backgrounds, the axis labels, and then one of two layouts. Rows with more than two values get
 * stacked bars from columns 0 and 1 plus lines for columns 2 to 4. Shorter rows get two lines from
 * columns 0 and 1. checkSelectItem maps a touch X to a column index, and setSelect_line chooses
 * which series is drawn thick.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class NativeBalanceSheetPicture extends View{

	private final int[] color_column = { 0xffffaf00, 0xff0c8bcf, 0xffe64d3e, 0xff7a50a4, 0xffa9c413, 0xffff5608, 0xffaa204a, 0xff00c0ba };
	private final int COLUMNBACKGROUNDCOLOR = 0xff171b1d;
	private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xff283338;
	private int screenHeight;
	private int screenWidth;
	private float paddingRLWidth;
	private float paddingTDHeight;
	private float  picWidth;
	private float  picHeight;
	private float columnMargin;
	private float columnWidth;
	private int columnNumber;

	/**
	 * Column index picked by touch or by setSelectItem; -1 until one is chosen.
	 */
	private int select_item= -1;
	/**
	 * Series whose line is drawn thicker: 0 and 1 in drawRateLine, 2 to 4 in drawPicLine; -1
	 * highlights none.
	 */
	private int line_index = -1;

	/**
	 * Left edge of each of the 12 columns, in pixels.
	 */
	private float[] xcolumn;
	/**
	 * Y pixels of the five grid levels, from top (index 0) to baseline (index 4).
	 */
	private float[] ycolumn = new float[5];
	/**
	 * Values at the grid levels in ycolumn: yvalue[0] is the scale maximum and yvalue[4] is 0,
	 * both set in setdata.
	 */
	private float[] yvalue = new float[5];
	private float[] yRprice_value = new float[6];
	private boolean isPercent = true;

	private float[] arrPer;

	/**
	 * Row copy made by setdata; null until the first non-empty setdata call, and every draw step
	 * is skipped while it is null.
	 */
	private String[][] data;

	/**
	 * Period labels, oldest first, so month[i] belongs under column i.
	 */
	private String[] month;

	private Context activity;

	public NativeBalanceSheetPicture(Context activity) {
		super(activity);
		this.activity = activity;
		init();
	}

	public NativeBalanceSheetPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = context;
		init();
	}

	public NativeBalanceSheetPicture(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.activity = context;
		init();
	}

	/**
	 * Fixes all geometry once from the screen size, not from the view's measured size, so layout
	 * changes later do not move the columns.
	 */
	private void init(){
		//使用軟體繪製圖層
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Height uses a third of the screen minus twice a 14-unit ratio width; the labels along
		// the bottom are placed relative to this value.
		screenHeight 	= (int) UICalculator.getHeight(activity) / 3  - (int) (UICalculator.getRatioWidth(activity, 14)) * 2;
		screenWidth 	= (int)(UICalculator.getWidth(activity));
		paddingRLWidth 	= 4 * ((int)(UICalculator.getRatioWidth(activity, 10)));
		paddingTDHeight = 6 + (int)(UICalculator.getRatioWidth(activity, 12)); //top and bottom

		picHeight = screenHeight - paddingTDHeight;
		picWidth = (screenWidth - (2 * paddingRLWidth));
		columnMargin = 3;
		columnNumber = 12;

		// Each column takes an equal share of picWidth minus the 3 px gap, for example picWidth
		// 960 gives 960/12 - 3 = 77 px.
		columnWidth=(picWidth / columnNumber) - columnMargin;

		xcolumn = new float[12];
		for(int i=0;i<columnNumber;i++){
			if(i==0){
				xcolumn[0] = paddingRLWidth;
			}
			else{
				xcolumn[i] = xcolumn[i-1] + columnWidth + columnMargin;
			}
		}

		double factory = 1.04;
		// One grid step is a quarter of the plot height less a 10-unit top reserve, shrunk by 1.04
		// so the baseline ycolumn[4] stays above the bottom of the picture.
		float yUnit = (float) (((picHeight - (int)(UICalculator.getRatioWidth(activity, 10))) / 4.0f) / factory);
		
		for(int i=0;i<ycolumn.length;i++){
			if(i==0){
				//最上方預留空間
				ycolumn[i] = (float) (0 + (int)(UICalculator.getRatioWidth(activity, 10)) + (picHeight * 0.0104));
			}
			else{
				// Each level sits i steps below the same top offset used for level 0, so
				// ycolumn[4] - ycolumn[0] is always 4 * yUnit.
				ycolumn[i] = (float)(0 + ((i *yUnit)+(int)(UICalculator.getRatioWidth(activity, 10))  + (picHeight * 0.0104)));
			}

		}
	}


	/**
	 * Turns a touch X into a column index and returns it. When no data is set, it returns -1 and
	 * leaves select_item unchanged.
	 */
	public int checkSelectItem(final MotionEvent ev){
		float x = ev.getX();
		x = x - xcolumn[0];
		int old_select_item = select_item;

		if(this.data == null){
			return -1;
		}

		// Integer division by the column pitch, for example pitch 80 and x 250 past the first
		// column give index 3. A touch inside a 3 px gap counts toward the column on its left.
		select_item = (int) (x /(columnWidth+columnMargin));
		// Touches left of the first column or past the twelfth column keep the previous selection.
		if(x <= 0 || select_item > 11){
			select_item = old_select_item;
		}
		return select_item;
	}

	/**
	 * Backgrounds are always drawn. Labels and series need data, and the width of the first row
	 * chooses the layout.
	 */
	@Override
	public void onDraw(Canvas canvas){
		drawBackground(canvas);
		if(this.data != null){
			drawText(canvas);
			if(this.data[0].length > 2){
				drawStrip(canvas);
				drawPicLine(canvas);
			}
			else{
				drawRateLine(canvas);
			}
		}
	}

	private void drawBackground(Canvas canvas){
		Paint paintBackground = new Paint();
		paintBackground.setColor(COLUMNBACKGROUNDCOLOR);
		paintBackground.setStyle(Paint.Style.FILL);

		float ytop = 0;
		float ybottom= ytop+picHeight; 
		for(int i=0;i<columnNumber;i++){
			float xright = xcolumn[i]+columnWidth;
			RectF rectBackright = new RectF((int)xcolumn[i],(int)ytop,(int)xright,(int)ybottom);
			canvas.drawRoundRect(rectBackright, 15, 15, paintBackground);
		}

	}

	/**
	 * Draws one stacked bar per column. Column 0 of each row is the lower segment and column 1
	 * sits on top of it.
	 */
	private void drawStrip(Canvas canvas){

		Paint paintF = new Paint();
		paintF.setColor(0xff0c8bcf);
		paintF.setStyle(Paint.Style.FILL);

		Paint paintD = new Paint();
		paintD.setColor(0xffa9c413);
		paintD.setStyle(Paint.Style.FILL);

		Paint[] paint = {paintF,paintD};

		float ytop = 0;
		float ybottom= ytop+picHeight;

		// Value per pixel. For example, yvalue 200..0 over ycolumn 20..180 gives 200/160 = 1.25.
		float magn = (yvalue[0] - yvalue[4]) / (ycolumn[4] - ycolumn[0]);

		// At most 12 rows are drawn. Column i reads row ldNum-i-1, so the last drawn row lands in
		// the leftmost column.
		int ldNum = xcolumn.length;
		if(ldNum >= this.data.length){
			ldNum = this.data.length;
		}

		for(int i=0;i<ldNum;i++){
			float xright = xcolumn[i] + columnWidth;
			float[] rx = new float[8];

			Path path = new Path();

			// The eight radii are x/y pairs for the top-left, top-right, bottom-right and
			// bottom-left corners. The lower segment gets square top corners unless the upper
			// value is exactly the string "0".
			for(int k=0;k<8;k++){
				rx[k] = 15;
				if("0".equals(this.data[ldNum-i-1][1])){
					continue;
				}
				if(k<4){
					rx[k] = 0;
				}
			}

			float flt = Float.parseFloat(this.data[ldNum-i-1][0].replaceAll(",", ""));
			// Maps the value to a pixel. With magn 1.25, a value of 100 gives -100/1.25 + 180 =
			// 100 px.
			float fixflt = ytop + (magn == 0 ? 0 : ((flt - yvalue[4]) * -1)/magn) + ycolumn[4];
			float percer = (ybottom-fixflt) /picHeight;

			// A segment shorter than 2% of picHeight is stretched to 2%. Zero or negative heights
			// are left unchanged.
			if(percer < 0.02 && percer > 0){
				fixflt = (float) (ybottom - (picHeight * 0.02));
			}

			RectF rectright1 = new RectF((int)xcolumn[i],(int)fixflt,(int)xright,(int)ybottom);
			path.addRoundRect(rectright1, rx,  Path.Direction.CCW);
			canvas.drawPath(path, paint[0]);

			// The upper segment gets square bottom corners so it joins the lower one, unless the
			// lower value is exactly "0".
			for(int k=0;k<8;k++){
				rx[k] = 15;
				if("0".equals(this.data[ldNum-i-1][0])){
					continue;
				}
				if(k>3){
					rx[k] = 0;
				}
			}

			float deb = Float.parseFloat(this.data[ldNum-i-1][1].replaceAll(",", ""));
			// The top of the upper segment is the sum of both values, so its rectangle spans from
			// fixdeb down to fixflt.
			float fixdeb = ytop + (magn == 0 ? 0 : ((deb + flt - yvalue[4]) * -1)/magn) + ycolumn[4];
			float percer2 = (fixflt-fixdeb) / picHeight;

			if(percer2 < 0.02 && percer2 > 0){
				fixdeb = (float) (fixflt - (picHeight * 0.02));
			}

			RectF rectright2 = new RectF((int)xcolumn[i],(int)fixdeb,(int)xright,(int)(fixflt));
			path.reset();
			path.addRoundRect(rectright2, rx,  Path.Direction.CCW);
			canvas.drawPath(path, paint[1]);
		}
	}

	/**
	 * Draws two polylines with point markers, one for column 0 and one for column 1, with the same
	 * right-to-left row order as the bars.
	 */
	private void drawRateLine(Canvas canvas){
		Paint paintLine = new Paint();
		paintLine.setColor(0xffffaf00);
		paintLine.setStyle(Paint.Style.FILL_AND_STROKE);

		Paint pointStrokeColor = new Paint();
		pointStrokeColor.setColor(0xffffaf00);
		pointStrokeColor.setStyle(Paint.Style.FILL_AND_STROKE);

		if(line_index == 0){
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 3));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
		}else{
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		}

		float first_y = ycolumn[4];
		float deby;
		int ldNum = xcolumn.length;

		if(ldNum >= this.data.length){
			ldNum = this.data.length;
		}

		for(int i=0;i<this.data.length;i++){
			if(i>=xcolumn.length){
				break;
			}

			// deby scales the value linearly between the baseline and the top level. With yvalue
			// 100..0 and ycolumn 20..180, a value of 25 gives 180 - 0.25*160 = 140.
			float price = Float.parseFloat(this.data[ldNum-i-1][0].replaceAll(",", ""));
			//i為陣列累加數字 為bar的順序  但不是XcolumnBar的順序是反著的
			//		3	2	1	0
			// 8	9	10	11
			//绘制圆圈
			deby = ycolumn[4] - (yvalue[0] == yvalue[4] ? 0 : (price - yvalue[4]) / (yvalue[0] - yvalue[4])) * (ycolumn[4] - ycolumn[0]);
			canvas.drawCircle(xcolumn[i]+(columnWidth/2) ,  deby, 4, pointStrokeColor);
			if(i > 0){
				canvas.drawLine(xcolumn[i-1] + columnWidth/2, first_y ,  xcolumn[i] + columnWidth/2, deby, paintLine);
			}
			first_y = deby;
		}

		paintLine.setColor(0xff0c8bcf);
		pointStrokeColor.setColor(0xff0c8bcf);
		if(line_index == 1){
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 3));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
		}else{
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		}
		// first_y still holds the last point of the first series, but no segment is drawn at i ==
		// 0, so the two lines stay separate.
		for(int i=0;i<this.data.length;i++){
			if(i>=xcolumn.length){
				break;
			}
			float price = Float.parseFloat(this.data[ldNum-i-1][1].replaceAll(",", ""));
			deby = ycolumn[4] - (yvalue[0] == yvalue[4] ? 0 : (price - yvalue[4]) / (yvalue[0] - yvalue[4])) * (ycolumn[4] - ycolumn[0]);
			canvas.drawCircle(xcolumn[i]+(columnWidth/2) ,  deby, 4, pointStrokeColor);
			if(i > 0){
				canvas.drawLine(xcolumn[i-1] + columnWidth/2, first_y ,  xcolumn[i] + columnWidth/2, deby, paintLine);
			}
			first_y = deby;
		}

	}

	/**
	 * Draws lines for columns 2, 3 and 4 of each row on top of the stacked bars, on the same Y
	 * scale. line_index 2 to 4 selects which one is thick.
	 */
	private void drawPicLine(Canvas canvas){
		Paint paintLine = new Paint();
		paintLine.setColor(0xffffaf00);
		paintLine.setStyle(Paint.Style.FILL_AND_STROKE);

		Paint pointStrokeColor = new Paint();
		pointStrokeColor.setColor(0xffffaf00);
		pointStrokeColor.setStyle(Paint.Style.FILL_AND_STROKE);

		if(line_index == 2){
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 3));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
		}else{
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		}

		float first_y = ycolumn[4];
		float deby;
		int ldNum = xcolumn.length;

		if(ldNum >= this.data.length){
			ldNum = this.data.length;
		}

		for(int i=0;i<this.data.length;i++){
			if(i>=xcolumn.length){
				break;
			}
			float price = Float.parseFloat(this.data[ldNum-i-1][2].replaceAll(",", ""));
			//i為陣列累加數字 為bar的順序  但不是Xcolumn的順序是反著的
			//		3	2	1	0
			// 8	9	10	11
			//绘制圆圈

			deby = ycolumn[4] - (yvalue[0] == yvalue[4] ? 0 : (price - yvalue[4]) / (yvalue[0] - yvalue[4])) * (ycolumn[4] - ycolumn[0]);
			canvas.drawCircle(xcolumn[i]+(columnWidth/2) ,  deby, 4, pointStrokeColor);
			if(i > 0){
				canvas.drawLine(xcolumn[i-1] + columnWidth/2, first_y ,  xcolumn[i] + columnWidth/2, deby, paintLine);
			}
			first_y = deby;
		}

		paintLine.setColor(0xff7a50a4);
		pointStrokeColor.setColor(0xff7a50a4);
		if(line_index == 3){
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 3));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
		}else{
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		}
		for(int i=0;i<this.data.length;i++){
			if(i>=xcolumn.length){
				break;
			}
			float price = Float.parseFloat(this.data[ldNum-i-1][3].replaceAll(",", ""));
			deby = ycolumn[4] - (yvalue[0] == yvalue[4] ? 0 : (price - yvalue[4]) / (yvalue[0] - yvalue[4])) * (ycolumn[4] - ycolumn[0]);
			canvas.drawCircle(xcolumn[i]+(columnWidth/2) ,  deby, 4, pointStrokeColor);
			if(i > 0){
				canvas.drawLine(xcolumn[i-1] + columnWidth/2, first_y ,  xcolumn[i] + columnWidth/2, deby, paintLine);
			}
			first_y = deby;
		}

		paintLine.setColor(0xffe74c3b);
		pointStrokeColor.setColor(0xffe74c3b);
		if(line_index == 4){
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 3));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
		}else{
			paintLine.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
			pointStrokeColor.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		}

		for(int i=0;i<this.data.length;i++){
			if(i>=xcolumn.length){
				break;
			}
			float price = Float.parseFloat(this.data[ldNum-i-1][4].replaceAll(",", ""));
			deby = ycolumn[4] - (yvalue[0] == yvalue[4] ? 0 : (price - yvalue[4]) / (yvalue[0] - yvalue[4])) * (ycolumn[4] - ycolumn[0]);
			canvas.drawCircle(xcolumn[i]+(columnWidth/2) ,  deby, 4, pointStrokeColor);
			if(i > 0){
				canvas.drawLine(xcolumn[i-1] + columnWidth/2, first_y ,  xcolumn[i] + columnWidth/2, deby, paintLine);
			}
			first_y = deby;
		}

	}

	/**
	 * Draws the Y-axis labels right-aligned at the left padding, a unit label, and every other
	 * period label under the columns.
	 */
	private void drawText(Canvas canvas){
		//設定文字大小
		int textSize=(int) UICalculator.getRatioWidth(activity, 12);
		Paint paint = new Paint();
		paint.setColor(0xffe1e1e1);
		paint.setTextSize(textSize);
		int screenFontSize = (int)(UICalculator.getRatioWidth(activity, 10));
		// This size replaces the 12-unit size set just above.
		paint.setTextSize(screenFontSize);
		paint.setTextAlign(Paint.Align.RIGHT);

		//Y軸刻度
		if(this.data[0].length <= 3 && this.yvalue[0] == 100){
			// Reached for short rows when the scale maximum is exactly 100, the percent floor set
			// in setdata. The labels are plain values truncated to one decimal.
			for(int i=0;i<ycolumn.length;i++){
				canvas.drawText(String.valueOf((int)(yvalue[i] *10)/10.0f), paddingRLWidth, ycolumn[i], paint);
			}
		}
		else{
			// Below 10000, each label is truncated to one decimal. Its size comes from
			// DrawTextUtility.calculateSize, given the label, a width of paddingRLWidth minus 20,
			// one grid step of height, and the default size.
			if(yvalue[0] < 10000){
				for(int i=0;i<ycolumn.length;i++){
					float tranp = (int)(yvalue[i] *10)/10.0f;
					String show = String.valueOf(tranp);
					int textwidth = 0;
					int fontsize = (int) (paddingRLWidth - 10 - 10);
					textwidth = (int) (ycolumn[1] - ycolumn[0]);
					paint.setTextSize(DrawTextUtility.calculateSize(show, paint, fontsize, textwidth, screenFontSize));
					float px = paddingRLWidth - (5 * 2);
					canvas.drawText(String.valueOf(tranp), px, ycolumn[i], paint);

				}
			}
			else{
				for(int i=0;i<ycolumn.length;i++){
					// Integer division by 1000 and then by 10.0 gives units of ten thousand with
					// one decimal. For example, 256789 becomes 256 and then 25.6.
					float tranp = ((int) yvalue[i]) / 1000 / 10.0f;
					String show = String.valueOf(tranp) + "萬";
					int textwidth = 0;
					int fontsize = (int) (paddingRLWidth - 10 - 10);
					textwidth = (int) (ycolumn[1] - ycolumn[0]);
					paint.setTextSize(DrawTextUtility.calculateSize(show, paint, fontsize, textwidth, screenFontSize));
					float px = paddingRLWidth - (5 * 2);
					canvas.drawText(String.valueOf(tranp) + "萬" , px , ycolumn[i], paint);
				}
			}
		}


		// Rows with more than three values get the millions unit label, and all other rows get
		// "%".
		if(this.data[0].length > 3){
			canvas.drawText("百萬", paddingRLWidth, screenHeight - (screenFontSize/2) + 10, paint);
		}
		else{
			canvas.drawText("%", paddingRLWidth, screenHeight - (screenFontSize/2) + 10, paint);
		}


		//底列日期
		int month_num = ((this.month.length + 1) / 2);

		// Only even indices are labelled, up to six. For example, 5 periods give (5+1)/2 = 3
		// labels: month[0], month[2] and month[4].
		if(month_num > 6){
			month_num = 6;
		}
		for(int i=0;i<month_num;i++){
			float vertical = screenHeight - (screenFontSize/2) + 10;
			// Right alignment ends each label at the right edge of its column.
			canvas.drawText(this.month[i*2], xcolumn[(i*2)] + columnWidth, vertical, paint);
		}

	}

	public int getSelectItem(){
		return this.select_item;
	}
	public void setSelectItem(int index){
		this.select_item = index;
	}

	public void setSelect_line(int index){
		this.line_index = index;
	}

	/**
	 * Loads rows for drawing and sets the Y scale. A displayState of 0 turns off the 100 percent
	 * floor, and any other value turns it on. The caller must invalidate the view itself, because
	 * this method does not redraw.
	 */
	public void setdata(final ArrayList<NativeProfitLossItem> inData, int displayState){

		if(displayState == 0){
			this.isPercent = false;
		}
		else{
			this.isPercent = true;
		}

		String[] temp;

		//空判斷
		if(inData == null || inData.size()==0){
			// Null or empty input returns here and keeps the previous labels, scale and rows.
			return;
		}
		
		//處理顯示資料
		if(inData.size() > 12){
			// Labels and the scale use only the first 12 items.
			temp = new String[12];
		}
		else{
			temp = new String[inData.size()];
		}

		month = temp;

		for(int i=0;i<temp.length;i++){
			String dataY = inData.get(temp.length-i-1).quarter;
			// Labels are read from the end of the first 12 items backwards. Each one is the
			// quarter string from index 2 on, a dash, and its first character, so "3Q21" becomes
			// "21-3".
			temp[i] = dataY.substring(2) + "-"+dataY.substring(0, 1);
		}

		float yvalueMax = 100.0f;

		int timeTotal = month.length;

		// For rows with more than three values, the maximum of column 2 sets the scale. Otherwise
		// the maximum of columns 0 and 1 sets it. Both searches start at 0, so negative values
		// never raise the scale.
		if(inData.get(0).data.length > 3 ){
			yvalueMax = 0;
			for(int i=0;i<timeTotal;i++){
				String revenuey = inData.get(i).data[2].replaceAll(",", "");
				float revenueSumX = Float.parseFloat(revenuey);
				if(yvalueMax < revenueSumX){
					yvalueMax = Float.parseFloat(revenuey);
				}
			}
		}
		else{
			float min_max = 0.0f;
			for(int i=0;i<timeTotal;i++){
				String revenuey = inData.get(i).data[0].replaceAll(",", "");
				float revenueSumX = Float.parseFloat(revenuey);
				if(min_max < revenueSumX){
					min_max = Float.parseFloat(revenuey);
				}

				revenuey = inData.get(i).data[1].replaceAll(",", "");
				revenueSumX = Float.parseFloat(revenuey);
				if(min_max < revenueSumX){
					min_max = Float.parseFloat(revenuey);
				}
			}
			//檢查最大值是否小於100
			if(min_max < 100 && this.isPercent){
				// In percent mode the scale is never below 100. drawText tests for this exact
				// value to choose plain labels.
				min_max = 100;
			}
			yvalueMax = min_max;
		}

		//bar 最大跟最小值 四等分
		yvalue[0] = yvalueMax;
		// The baseline is fixed at 0 and the other levels split the range into quarters. For
		// example, a maximum of 200 gives 200, 150, 100, 50 and 0.
		yvalue[4] = 0;
		yvalue[3] = (1*((yvalue[0] - yvalue[4]) / 4.0f)) + yvalue[4];
		yvalue[2] = (2*((yvalue[0] - yvalue[4]) / 4.0f)) + yvalue[4];
		yvalue[1] = (3*((yvalue[0] - yvalue[4]) / 4.0f)) + yvalue[4];

		//放資料
		this.data = new String[inData.size()][inData.get(0).data.length];
		// Every item is copied, not only the first 12. The row width comes from the first item, so
		// each later item needs at least that many values.
		for(int i=0;i<inData.size();i++){
			for(int k=0;k<inData.get(0).data.length;k++){
				this.data[i][k] = inData.get(i).data[k];
			}
		}
		return;
	}
}
