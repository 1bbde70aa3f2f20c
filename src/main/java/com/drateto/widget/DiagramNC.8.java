package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import com.drateto.variable.object.NCData;

import java.math.BigDecimal;

public class DiagramNC extends View {
	static public boolean DEBUG = false;
	
	private Paint paint;
	private NCData ncData;
	private float pixel;     //一個小節線有幾畫素
	private BigDecimal maxSpreadShow;
	private BigDecimal minSpreadShow;
	private BigDecimal zero;
	private float rangeDistance;
	private Vertex vertexPrice;

	// 這個class紀錄四個頂點的座標
	class Vertex {
		public float topLeftY;
		public float topLeftX;
		public float bottomLeftY;
		public float bottomLeftX;
		public float topRightY;
		public float topRightX;
		public float bottomRightY;
		public float bottomRightX;
	}	
	private void drawSpreadVertex(Canvas canvas) {
		if (DEBUG) Log.i("DiagramNC", "--------------------StartDrawSpreadVertex--------------------");

		int curTime = 0;
		int curRange = 0;
		int lastTime = 0;
		if (maxSpreadShow==null || minSpreadShow==null) return;
		if (maxSpreadShow.equals(zero) || minSpreadShow.equals(zero)) return;
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		// The horizontal start comes from vertexPrice.bottomLeftX even though the variable is
		// named startY; each range's bars are placed from here.
		float startY = vertexPrice.bottomLeftX;
		float maxSpread = maxSpreadShow.floatValue();
		float minSpread = minSpreadShow.floatValue();
		float middleY = vertexPrice.topLeftY + (vertexPrice.bottomLeftY-vertexPrice.topLeftY)/2;
		for (int i=0;i<ncData.range.size();i++) {
			curTime += ncData.minute.get(i);		
			// Consumes every spread sample whose idx falls at or before the running minute total,
			// so samples are drawn in idx order across ranges.
			while (curRange < ncData.idx.size() && ncData.idx.get(curRange)<=curTime) {
				double spread = ncData.spread.get(curRange);
				if (spread > 0) {
					//畫多方
					float x = startY + pixel*(ncData.idx.get(curRange)-lastTime);
					float y = middleY;
					paint.setColor(-9106676);
					paint.setStyle(Paint.Style.FILL);
					// Positive spreads are filled upward from the middle line, scaled so maxSpread
					// reaches the top edge; each bar is 2.4 pixel units wide.
					canvas.drawRect(x-pixel*1.2f, y-(float) spread/maxSpread*(middleY-vertexPrice.topLeftY), x+pixel*1.2f, y, paint);				
				} else if (spread < 0){
					//畫空方
					float x = startY + pixel*(ncData.idx.get(curRange)-lastTime);
					float y = middleY;
					paint.setColor(-16163060);
					paint.setStyle(Paint.Style.FILL);
					// Negative spreads divided by a negative minSpread give a positive height, so
					// bars grow down from the middle line toward the bottom edge.
					canvas.drawRect(x-pixel*1.2f, y, x+pixel*1.2f, y+(float) spread/minSpread*(vertexPrice.bottomLeftY-middleY), paint);
				}	
				curRange++;
			}
			
			startY += ncData.minute.get(i)*pixel;
			if (i<ncData.rangeCount-1) {
				int hour = Integer.parseInt(ncData.range.get(i).substring(4, 6));
				int minute = Integer.parseInt(ncData.range.get(i).substring(6, 8));
				//判斷區間的大小
				int distance = (Integer.parseInt(ncData.range.get(i+1).substring(0, 2)) - hour)*60 + Integer.parseInt(ncData.range.get(i+1).substring(2, 4)) - minute;
				if (distance < 0) distance += 24*60;
				// rangeDistance -1 draws the gap at its real length in minutes, a positive value
				// draws a fixed pixel gap, and 0 draws no gap.
				if (ncData.rangeDistance==-1) startY += (float) distance*pixel;
				else if (ncData.rangeDistance>0) startY += ncData.rangeDistance;
				if (DEBUG) Log.d("DiagramNC", "Range:"+distance);
				
				lastTime = curTime+distance;
				curTime = curTime+distance;				
			}
		}

		if (DEBUG) Log.i("DiagramNC", "--------------------EndDrawVolumeVertex--------------------");		
	}
}
