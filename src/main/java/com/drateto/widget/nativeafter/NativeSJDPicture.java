/*
 * Draws a percentage bar chart: one rounded bar for each row given to setdata, over a fixed row of
 * 13 column backgrounds, with a 0 to 100 scale labelled on the right. Every constructor runs init,
 * which fixes all geometry once from the screen size: column x positions, six gridline y positions
 * and the plot height. setdata fills the scale values and the bar values in cash. onDraw then
 * paints backgrounds, labels, bars and a triangle under the selected column. The selection lives
 * in select_item, where -1 means none; checkSelectItem sets it from a touch and setSelectItem sets
 * it directly.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class NativeSJDPicture extends View{

	/**
	 * 總共幾個柱狀圖(表格中每年度為一柱狀圖)
	 */
	private int columnNumber;
	private boolean isDividend;
	/**
	 * 圖表高度
	 */
	private float picHeight;
	/**
	 * 圖表寬度
	 */
	private float picWidth;
	/**
	 * 圖表內容寬度
	 */
	private float columnWidth;
	/**
	 * 內容間距
	 */
	private float columnMargin;
	/**
	 * 填充寬度(內容與周邊留白)
	 */
	private float paddingRLWidth;
	private float paddingTDHeight;
	/**
	 * 每個內容的X座標
	 */
	private float[] xcolumn;
	/**
	 * 每個內容的頂部或底部Y座標
	 */
	private float[] ycolumn;
	/**
	 * 每個內容的或底部Y所代表值
	 */
	private float[] yvalue;
	
	private Context activity;
	private ArrayList<NativeDividenditem> mDividend;
	
	/**
	 * X軸年度資料
	 */
	private String[] year;
	/**
	 * 股利資料
	 */
	private float[] cash;
	/**
	 * 股利配發率(%)
	 */
	private float[] arrPer;
	
	/**
	 * Either -1 or an index into xcolumn, so any other value must stay below 13 or drawBackground
	 * and drawTriangle index past the array.
	 */
	private int select_item = -1;
	
	/**
	 * Taken from the screen in init, not from the view's measured bounds, and every coordinate
	 * below is computed from these two.
	 */
	private int ScrWidth;
	private int ScrHeight;
	
	private final int COLUMNBACKGROUNDCOLOR = 0xFF171B1D;
	private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xFF283338;
	
	/**
	 * 柱狀圖顏色
	 */
	private final int[] color_column = new int[]{
			0xFF0C8BCF
			};
	
	public NativeSJDPicture(Context context) {
		super(context);
		// Each constructor stores the Context before init and drawText use it.
		this.activity = context;
		init();
	}

	public NativeSJDPicture(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.activity = context;
		init();
	}

	public NativeSJDPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = context;
		init();
	}
	
	private void drawBackground(Canvas canvas){
		Paint paint = new Paint();
		paint.setColor(COLUMNBACKGROUNDCOLOR);
		paint.setStyle(Paint.Style.FILL);
		/**底部Y座標*/
		float bottomY = 0 + picHeight;
		// All 13 backgrounds are drawn whether or not data is set. The selected one is painted
		// again afterwards so its lighter colour covers the first fill.
		for (int i = 0; i < columnNumber; i++) {
			float columnTopX = xcolumn[i];
			float columnRightX = columnTopX + columnWidth;
			canvas.drawRoundRect(new RectF((int)columnTopX, 0, (int)columnRightX, (int)bottomY)
					, 15, 15, paint);
		}
		if(select_item != -1){
		    paint.setColor(SELECTCOLUMNBACKGROUNDCOLOR);
			float columnTopX = xcolumn[select_item];
			float columnRightX = columnTopX + columnWidth;
			canvas.drawRoundRect(new RectF((int)columnTopX, 0, (int)columnRightX, (int)bottomY)
					, 15, 15, paint);
		}
	}
	
	private void drawLine(Canvas canvas){
		Paint[] paint = new Paint[color_column.length];
		for (int i = 0; i < paint.length; i++) {
			paint[i] = new Paint();
			paint[i].setColor(color_column[i]);
			paint[i].setStyle(Paint.Style.FILL);
		}
		
	}
	
	private void drawStrip(Canvas canvas){
		Paint[] paint = new Paint[color_column.length];
		for (int i = 0; i < color_column.length; i++) {
			paint[i] = new Paint();
			paint[i].setColor(color_column[i]);
			paint[i].setStyle(Paint.Style.FILL);
		}
		
		/**柱狀圖底部Y座標*/
		float bottomY = 0 + picHeight;
		// The scale factor is value per pixel. With yvalue 100 and 0, and ycolumn[0]=20 and
		// ycolumn[5]=220, it is 100/200=0.5, so cash 50 gives a top of 220-50/0.5=120.
		float temp_value = yvalue[0] - yvalue[5];
		float temp_picheight = ycolumn[5] - ycolumn[0];
		float i_picheight = temp_value / temp_picheight;
		// Bars are positioned through xcolumn, which has 13 entries, so data may hold at most 13
		// rows.
		for(int i = 0; i < cash.length; i++){
			float columnTopX = xcolumn[i];
			float columnRightX = columnTopX + columnWidth;	
			
			float radius = 15;
			float[] outerR = new float[8];
			Path path = new Path();
			for (int j = 0; j < outerR.length; j++) {
				outerR[j] = radius;
			}
			
			float columnMy = ycolumn[5] + ((cash[i] - yvalue[5]) * -1) / i_picheight;
			// A nonzero bar shorter than 2% of picHeight is raised to 2%, so with picHeight 200 it
			// is at least 4 px tall. A zero bar fails the >0 test and stays flat.
			if((bottomY - columnMy) / picHeight < 0.02 && ((bottomY - columnMy) / picHeight) > (float) 0){
				columnMy = (float) (bottomY - picHeight * 0.02);
			}
			// A value of exactly 100 snaps the top to the view's top edge, above the 100 gridline
			// at ycolumn[0].
			if((cash[i] - yvalue[5]) == 100){
				columnMy = (float) 0;
			}
			RectF rf = new RectF((int)columnTopX, (int)columnMy, (int)columnRightX, (int)bottomY);
			path.addRoundRect(rf, outerR, Path.Direction.CCW);
			canvas.drawPath(path, paint[0]);
		}

	}
	
	private void drawText(Canvas canvas){
		int textSize = (int) UICalculator.getRatioWidth(activity, 12);
		Paint paint = new Paint();
		paint.setColor(0xFFE1E1E1);
		paint.setTextSize(textSize);
		
		/**Y座標資料*/
		int ytextSize = (int) UICalculator.getRatioWidth(activity, 10);
		paint.setTextSize(ytextSize);
		for (int i = 0; i < ycolumn.length; i++) {
			/**y軸標籤小數過長時截斷為一位小數*/
			float f = yvalue[i];
			String s = String.valueOf(f);
			// A label with more than two digits after the point is cut to one, so "12.345" gives
			// 4>3 and becomes "12.3", while "20.0" is kept.
			if(s.length()-s.indexOf(".") > 3){
				s = s.substring(0, s.indexOf(".")+2);
			}else if(yvalue[i] == 0){
				s = "0";
			}
			canvas.drawText(s,
					(ScrWidth - paddingRLWidth + 10), 
					ycolumn[i]
					, paint);
		}
		// The unit sign sits near the view's bottom edge, below the 0 label at picHeight.
		canvas.drawText("%",
				(ScrWidth - paddingRLWidth + 10), 
				(float) ((ScrHeight- ytextSize / 2) + 10)
				, paint);
	}
	
	private void drawTriangle(Canvas canvas){	
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);//类型
        paint.setColor(0xFFAA204A);//设置颜色
		
		// 绘制正三角形
		Path path = new Path();
		
		// Reached from onDraw whenever cash is set; nothing is drawn until a column is selected.
		if(select_item == -1){
			return;
		}
		float topPointX = xcolumn[select_item];
		float leftPointX = topPointX + columnWidth;
		float PointY = ScrHeight;
		float totalX = topPointX + leftPointX;
		float midTopPoint = totalX/2;
		// 0.87 approximates √3/2, the height of an equilateral triangle on a base of columnWidth.
		// The apex is then lowered by 10 px.
		float height = (float) (columnWidth * 0.87);
		
		// The base lies on ScrHeight, the view's bottom, which is paddingTDHeight below the bar
		// bottoms at picHeight.
		path.moveTo(topPointX, PointY);
		path.lineTo(leftPointX, PointY);
		path.lineTo(midTopPoint, (PointY-height + 10));
		path.close();
		canvas.drawPath(path, paint);
	}
	
	private void init(){
		this.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		// The chart is one third of the screen height, less two 14-unit ratio widths.
		ScrHeight = (int) UICalculator.getHeight(activity)/3-(int) UICalculator.getRatioWidth(activity, 14)*2;
		ScrWidth = (int) UICalculator.getWidth(activity);
		
		paddingRLWidth = (int) UICalculator.getRatioWidth(activity, 10)*4;
		
		paddingTDHeight = (float) ((int) UICalculator.getRatioWidth(activity, 12)+6);
		/**圖表寬度與高度*/
		picHeight = ScrHeight - paddingTDHeight;
		picWidth = ScrWidth - paddingRLWidth * 2;
		/**內容與內容間距*/
		columnMargin = 8;
		
		/**13個柱狀圖*/
		columnNumber = 13;
		// Width is split evenly minus the margin. For example, picWidth 390 gives 390/13-8=22 px
		// bars on a 30 px pitch.
		columnWidth = picWidth / columnNumber - columnMargin;
		xcolumn = new float[columnNumber];
		for (int i = 0; i < columnNumber; i++) {
			if(i == 0){
				xcolumn[0] = paddingRLWidth;
			}else{
				xcolumn[i] = xcolumn[i-1] + columnWidth + columnMargin;
			}
		}
		
		ycolumn = new float[6];
		yvalue = new float[6];
		// ycolumn[5] = ycolumn[0] + 5·yMargin works out to exactly picHeight, so the bottom
		// gridline coincides with the bar base bottomY.
		float yMargin = (picHeight - UICalculator.getRatioWidth(activity, 10)) / 5;
		
		for (int i = 0; i < ycolumn.length; i++) {
			if(i == 0){
				ycolumn[i] = 0 + UICalculator.getRatioWidth(activity, 10);
			}else{
				ycolumn[i] = ycolumn[0] + yMargin * i;
			}
				
		}
		
	}
	
	public int checkSelectItem(MotionEvent event){
		float evX = event.getX();
		float beginx = evX - xcolumn[0];
		// Maps x to a slot by pitch. With xcolumn[0]=40 and pitch 30, x=100 gives 60/30=2. A touch
		// in the gap after a bar counts as that bar.
		int tNum = (int) (beginx / (columnWidth + columnMargin));
		int tSelect = select_item;
		
		if (cash == null)
			return -1;
		
		select_item = tNum;
		// The int cast truncates toward zero, so a touch just left of the first column would also
		// give 0. The beginx check rejects it, and a miss keeps the previous selection.
		if (beginx <= 0 || select_item >= cash.length) {
			// 無點擊柱狀圖
			select_item = tSelect;
		}
		
		return select_item;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		drawBackground(canvas);
		
		// Only backgrounds appear until setdata has run. Text, bars and triangle are layered in
		// that order.
		if(cash == null){
			return ;
		}
		
		drawText(canvas);
		drawStrip(canvas);
		drawTriangle(canvas);
	}
	
	public void setdata(String[][] data){
		if (data == null)
			return ;
		
		isDividend = false;
		
		/**設置年度標籤*/
		year = new String[1];
		year[0] = "";
		
		/**重新給予Y座標標籤 hardcode */
		
		yvalue[5] = (float) 0;
		yvalue[4] = (float) 20;
		yvalue[3] = (float) 40;
		yvalue[2] = (float) 60;
		yvalue[1] = (float) 80;
		yvalue[0] = (float) 100;
		
		/**取得股利配發率資料*/
		cash = new float[data.length];
		for (int i = 0; i < cash.length; i++) {
			try {
				if (data[i][3].equals("-")) {
					cash[i] = (float) 0;
				} else {
					cash[i] = Float.parseFloat(data[i][3].replaceAll("%",
							""));
				}
			} catch (Exception e) {
				cash[i] = (float) 0;
			}
		}
	}

	public int getSelectItem() 
	{
		return select_item;
	}

	/**
	 * Stored without bounds checking, so the value must be -1 or below 13.
	 */
	public void setSelectItem(int select_item) 
	{
		this.select_item = select_item;
	}
	
}
