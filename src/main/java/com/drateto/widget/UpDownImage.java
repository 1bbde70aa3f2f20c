/*
 * Draws a centered status marker: an upward triangle, a downward triangle, or a circle for the
 * balanced state, each filled with a skin color looked up at draw time. Geometry is recomputed
 * from the current size on every draw. The shape stays the circle until setUpDownType is called.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

public class UpDownImage extends View {

	public enum UpDownType{
		UP,
		DOWN,
		BALANCE
	}
	
	private Path path;
	private Paint paint;
	
	private float centerX = 0;
	private float centerY = 0;
	private float radius = 0;
	
	private UpDownType upDownType;
	
	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		path = new Path();
		upDownType = UpDownType.BALANCE;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		centerX = getWidth()/2;
		centerY = getHeight()/2;
		
		// Radius is a third of the shorter side in integer math: a view 30 px tall and wider than
		// that gives 30*2/3/2 = 10.
		if(getWidth() > getHeight())
			radius = getHeight()*2/3/2;
		else
			radius = getWidth()*2/3/2;
		
		// The shared path is cleared so points from an earlier draw don't accumulate.
		path.reset();
		
		if(upDownType == UpDownType.DOWN){
			
			paint.setColor(SkinUtility.getColor(SkinKey.Z12));
			
			// Apex at the bottom and flat edge across the top, each a radius away from the center.
			path.moveTo(centerX, centerY+radius);
			path.lineTo(centerX-radius, centerY-radius);
			path.lineTo(centerX+radius, centerY-radius);
			path.lineTo(centerX, centerY+radius);
			path.close();
			canvas.drawPath(path, paint);
			
		} else if(upDownType == UpDownType.UP){
			
			paint.setColor(SkinUtility.getColor(SkinKey.Z11));
	
			path.moveTo(centerX, centerY-radius);
			path.lineTo(centerX-radius, centerY+radius);
			path.lineTo(centerX+radius, centerY+radius);
			path.lineTo(centerX, centerY-radius);
			path.close();
			canvas.drawPath(path, paint);
			
		} else {
			
			paint.setColor(SkinUtility.getColor(SkinKey.Z13));

			canvas.drawCircle(centerX, centerY, radius, paint);
			
		}
	}
	
	public void setUpDownType(UpDownType upDownType) {
		this.upDownType = upDownType;
	}
	
	public UpDownImage(Context context) {
		this(context, null);
	}

	public UpDownImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UpDownImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
}
