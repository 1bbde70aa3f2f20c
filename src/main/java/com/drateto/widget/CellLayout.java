/*
 * Lays its children out as a five-column grid of square cells and acts as the drag source for
 * them. onMeasure derives the cell size from the width and stores it in iconSize, which onLayout
 * then uses to place each child by its index, so measuring must happen before layout.
 * onInterceptTouchEvent records the pressed child in a CellInfo kept in the view tag. startDrag
 * hands that cell to the DragController set by setDragger, and onDropCompleted forwards the result
 * to the drop target and clears the dragged view.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.drateto.widget.object.DragController;
import com.drateto.widget.object.DragSource;

public class CellLayout extends FrameLayout implements DragSource
{
	private final String TAG = "CellLayout";
	private final boolean DEBUG = false;
	
	private int x = 0;
	private int y = 0;
	//	每個item的大小
	private int iconSize;
	//	盒子的空隙
	private int padding = 10;
	private boolean isScroll;
	
	//	判斷item裡的view
	private Rect mRect = new Rect();
	//	儲存被點到的item
	private CellInfo mCellInfo = new CellInfo();
	//	拖曳用的controller設定
	private DragController mDragger;
	/**
	 * The view being dragged, from startDrag until onDropCompleted.
	 */
	private View dragNow;
	
	/**
	 *	供內部存取item上資訊的class
	 */
	public static class CellInfo
	{
		public View cell;
		public Drawable drawable;
		public String name;
		public View previous;
		public View next;
		public boolean first;
		public boolean last;
	}
	
	public CellLayout(Context context)
	{
		this(context, null);
	}
	
	public CellLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public CellLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 *	當其拖曳放入item時，釋放item
	 */
	@Override
	public void onDropCompleted(View target, boolean success)
	{
		// If the target is also a DragSource, it is told about the drop and given the dragged
		// view; dragNow is cleared in either case.
		if(target != null)
		{
			if(target instanceof DragSource)
			{
				((DragSource) target).onDropCompleted(dragNow, success);
			}
		}
		dragNow = null;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int count = getChildCount();
		for(int i=0; i<count; i++)
		{
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			int childLeft = 0;
			int childTop = 0;
			// Index i maps to row i/5 and column i%5, and each step adds one cell plus one gap
			// after a leading gap. Example: i=7 with padding 10 and iconSize 84 gives column 2 and
			// row 1, so left is 2*10+2*84+10 = 198 and top is 10+84+10 = 104.
			final int x = i/5;
			final int y = i%5;
			childLeft = y*padding + y*iconSize + padding;
			childTop = x*padding + x*iconSize + padding;
			// Each child is placed in an iconSize square whatever size it measured itself to.
			child.layout(childLeft, childTop, childLeft + iconSize, childTop + iconSize);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// (childCount+4)/5 rounds the row count up: 7 children make 2 rows, so an unbounded height
		// becomes 2*(84+10)+10 = 198.
		final int childCount = getChildCount();
		// Six gaps come off the width before dividing: one before each of the five columns and one
		// after the last. For example, a width of 480 with padding 10 gives (480-60)/5 = 84;
		// integer division drops any remainder.
		iconSize = (widthSpecSize - padding*6)/5;
		for(int i=0; i<childCount; i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.AT_MOST), 
					MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.AT_MOST));
		}
		// In a scroll view (no height given) it takes the height of its rows.
		setMeasuredDimension(widthSpecSize, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? (childCount + 4) / 5 * (iconSize + padding) + padding : heightSpecSize);
	}
	
	/**
	 *	抓取在item範圍內的點
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
		final CellInfo cellInfo = mCellInfo;
		int x, y;
		boolean intercept = false;
		// On a press the last child whose hit rectangle contains the point is recorded, or null if
		// none does. The CellInfo is published with setTag so that it can be read back through
		// getTag.
		if(action == MotionEvent.ACTION_DOWN)
		{
			final Rect frame = mRect;
			x = (int) ev.getX();
			y = (int) ev.getY();
			final int count = getChildCount();
			for(int i=0; i<count; i++)
			{
				final View child = getChildAt(i);
				child.getHitRect(frame);
				if(frame.contains(x, y))
				{
					cellInfo.cell = child;
					intercept = true;
				}
			}
			if(!intercept)
			{
				cellInfo.cell = null;
			}
			setTag(cellInfo);
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			cellInfo.cell = null;
			setTag(cellInfo);
		}
		// Always returns false, so touch events still reach the children; this method only records
		// which cell was pressed.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	/**
	 *	開始拖曳item
	 */
	public void startDrag(CellInfo cellInfo)
	{
		// Requires setDragger to have been called and cellInfo.cell to be non-null. The cell's own
		// tag is passed to the controller as the drag data.
		final View cell = cellInfo.cell;
		dragNow = cell;
		mDragger.startDrag(cell, this, cell.getTag(), 0);
		invalidate();
	}
	
	/**
	 *	設定拖曳控制者
	 */
	public void setDragger(DragController dragger)
	{
		mDragger = dragger;
	}
	
	/**
	 * 設定item空隙
	 */
	public void setPadding(int padding)
	{
		// Changes the gap used by both measure and layout; iconSize is recomputed from it on the
		// next measure pass.
		this.padding = padding;
	}
}
