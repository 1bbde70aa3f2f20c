/*
 * Gallery subclass that sets a PaintFlagsDrawFilter on the canvas before drawing its children;
 * every constructor calls initial, so the filter exists before the first draw.
 */
package com.drateto.widget.coverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.Gallery;

public class HackerGallery extends Gallery
{
	private PaintFlagsDrawFilter mPaintFilter;
	
	public HackerGallery(Context context)
	{
		super(context);
		initial();
	}

	private void initial()
	{
		// Clears no paint flags and adds anti-aliasing and bitmap filtering to every child paint.
		mPaintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		canvas.setDrawFilter(mPaintFilter);
		super.dispatchDraw(canvas);
	}

	public HackerGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initial();
	}

	public HackerGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initial();
	}
}
