/*
 * Both onInterceptTouchEvent and onTouchEvent record the last touch point, so startDrag, called
 * during a gesture that has already reached this layer, can work out where the finger sits inside
 * the dragged view. While mDragging is true every event is intercepted, so children get no touches
 * until ACTION_UP or ACTION_CANCEL calls endDrag. findDropTarget writes the hit target's local
 * coordinates into the shared mCoordinates array, which each DropTarget callback reads right after
 * a lookup.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateto.widget.object.DragController;
import com.drateto.widget.object.DragSource;
import com.drateto.widget.object.DropTarget;

/**
 * 捷徑編輯的拖曳層：startDrag 後拖曳中的格子以半透明影像跟著手指移動，
 * 經過子 View 中的 DropTarget 時通知 onDragEnter / onDragOver / onDragExit，
 * 放開時交給接受的 DropTarget.onDrop，最後通知來源 DragSource.onDropCompleted。
 */
public class DragLayer extends FrameLayout implements DragController
{
	private boolean mDragging = false;
	private DragSource mDragSource;
	private Object mDragInfo;
	private Bitmap mDragBitmap;
	private float mTouchOffsetX, mTouchOffsetY;
	private float mLastMotionX, mLastMotionY;
	private DropTarget mLastDropTarget;
	private final Paint mDragPaint = new Paint();
	private final int[] mCoordinates = new int[2];
	private final Rect mRect = new Rect();

	public DragLayer(Context context)
	{
		super(context);
		init();
	}

	public DragLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		// Alpha 160 of 255 draws the floating copy about 63% opaque.
		mDragPaint.setAlpha(160);
		setWillNotDraw(false);
	}

	@Override
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction)
	{
		int[] viewLocation = new int[2];
		int[] layerLocation = new int[2];
		v.getLocationOnScreen(viewLocation);
		getLocationOnScreen(layerLocation);
		// This is the finger's offset inside the dragged view in layer coordinates: a finger at
		// (150, 400) over a view placed 120, 380 from the layer gives (30, 20), so the image keeps
		// the same grip.
		mTouchOffsetX = mLastMotionX - (viewLocation[0] - layerLocation[0]);
		mTouchOffsetY = mLastMotionY - (viewLocation[1] - layerLocation[1]);

		// A view not yet laid out gets no bitmap; the drag still runs, but nothing floats under
		// the finger.
		if (v.getWidth() > 0 && v.getHeight() > 0)
		{
			mDragBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(mDragBitmap));
		}
		mDragSource = source;
		mDragInfo = dragInfo;
		mDragging = true;
		// 拖曳從手指下的 DropTarget 開始 (如工具列自己的格子)：先進入它，手指一步跨出去時它也收到 onDragExit
		mLastDropTarget = findDropTarget(this, (int) mLastMotionX, (int) mLastMotionY);
		if (mLastDropTarget != null)
			mLastDropTarget.onDragEnter(mDragSource, mCoordinates[0], mCoordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
		invalidate();
	}

	public boolean isDragging()
	{
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		mLastMotionX = ev.getX();
		mLastMotionY = ev.getY();
		// Returning true while dragging takes the rest of the gesture from children, so moves and
		// the release arrive in onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		mLastMotionX = ev.getX();
		mLastMotionY = ev.getY();
		if (!mDragging)
			return super.onTouchEvent(ev);

		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				DropTarget target = findDropTarget(this, x, y);
				// Enter and exit fire only when the target changes; an unchanged target gets
				// onDragOver on each move.
				if (target != mLastDropTarget)
				{
					if (mLastDropTarget != null)
						mLastDropTarget.onDragExit(mDragSource, mCoordinates[0], mCoordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
					if (target != null)
						target.onDragEnter(mDragSource, mCoordinates[0], mCoordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
				}
				else if (target != null)
				{
					target.onDragOver(mDragSource, mCoordinates[0], mCoordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
				}
				mLastDropTarget = target;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// drop must run before endDrag, which clears mLastDropTarget and recycles the
				// bitmap.
				drop(x, y);
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mLastDropTarget != null)
					mLastDropTarget.onDragExit(mDragSource, mCoordinates[0], mCoordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
				// A cancelled drag reports failure with no target; through either UP or CANCEL,
				// the source hears onDropCompleted once per drag.
				mDragSource.onDropCompleted(null, false);
				endDrag();
				break;
		}
		return true;
	}

	private void drop(int x, int y)
	{
		// The target is looked up again at the release point rather than taken from
		// mLastDropTarget; a refused drop gets onDragExit instead of onDrop.
		DropTarget target = findDropTarget(this, x, y);
		boolean success = false;
		if (target != null)
		{
			if (target.acceptDrop(mDragSource, mCoordinates[0], mCoordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo))
			{
				target.onDrop(mDragSource, mCoordinates[0], mCoordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
				success = true;
			}
			else
			{
				target.onDragExit(mDragSource, mCoordinates[0], mCoordinates[1], (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
			}
		}
		// The source receives the target only when it is a View, and null otherwise.
		mDragSource.onDropCompleted(target instanceof View ? (View) target : null, success);
	}

	private void endDrag()
	{
		mDragging = false;
		mLastDropTarget = null;
		if (mDragBitmap != null)
		{
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	/**
	 * 找出 (x, y) 下最深的 DropTarget，並把座標換成它自己的座標(存在 mCoordinates)
	 */
	private DropTarget findDropTarget(ViewGroup container, int x, int y)
	{
		// Walks the children from last to first, so the topmost drawn child wins; non-VISIBLE
		// children are skipped, and a hit ViewGroup is searched before being tested itself, so a
		// nested DropTarget beats a DropTarget parent.
		for (int i = container.getChildCount() - 1; i >= 0; i--)
		{
			View child = container.getChildAt(i);
			if (child.getVisibility() != VISIBLE)
				continue;
			child.getHitRect(mRect);
			if (mRect.contains(x, y))
			{
				// Converts into the child's content coordinates: x 200 on a child at left 150
				// scrolled by 10 gives 200 - 150 + 10 = 60.
				int childX = x - child.getLeft() + child.getScrollX();
				int childY = y - child.getTop() + child.getScrollY();
				if (child instanceof ViewGroup)
				{
					DropTarget inner = findDropTarget((ViewGroup) child, childX, childY);
					if (inner != null)
						return inner;
				}
				if (child instanceof DropTarget)
				{
					mCoordinates[0] = childX;
					mCoordinates[1] = childY;
					return (DropTarget) child;
				}
			}
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children draw first, so the drag image floats above them, with its top-left at the
		// finger position minus the touch offset.
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, mLastMotionX - mTouchOffsetX, mLastMotionY - mTouchOffsetY, mDragPaint);
	}
}
