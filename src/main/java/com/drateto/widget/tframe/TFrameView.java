/*
 * Draws a two-sided quote table on a SurfaceView and scrolls it by touch. surfaceCreated turns the
 * view size into one-percent units, and doDraw uses them to lay out header bands, a centre price
 * column, and left and right title and detail grids. Drags call setupScreen directly. On release
 * the velocity goes to the attached TFrameScroller, whose worker thread calls setupScreen back for
 * each fling step. Touches do nothing until setScroller has been called.
 */
package com.drateto.widget.tframe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.drateto.variable.object.OptionData;

public class TFrameView extends SurfaceView implements
		SurfaceHolder.Callback, IScrollListener {

	private int mPointerId;
	private int mMaxVelocity;
	/**
	 * True when the last press began in the left half; it decides which grid moves and which
	 * mirrors.
	 */
	private boolean isLeftFlig = true;
	/**
	 * One percent of the view width and height in pixels, set in surfaceCreated; for example, 1080
	 * px wide gives 10.8.
	 */
	private float widthUnit;
	private float heightUnit;
	private float temp_X;
	private float temp_Y;
	private String title = "加權指(POWOO)";
	private SurfaceHolder holder;
	private Canvas canvas;
	private TFrameScroller scroller;
	private OptionData optionData;

	private VelocityTracker mVelocityTracker;

	private UnitPrice price;
	private UnitRightTitle rightTitle;
	private UnitDetailRight rightArea;
	private UnitLeftTitle leftTitle;
	private UnitDetailLeft leftArea;

	public TFrameView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMaxVelocity = configuration.getMaximumFlingVelocity();

	}

	private void acquireVelocityTracker(final MotionEvent event) {
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void drawDetail(Canvas canvas) {
		// Clips to the whole view, then draws each grid inside save/restore so one grid's
		// translations and clips don't reach the other.
		canvas.clipRect(0, 0, getPercentWidth(100), getPercentHeight(100));
		canvas.save();
		rightArea.draw(canvas);
		canvas.restore();
		canvas.save();
		leftArea.draw(canvas);
		canvas.restore();
	}

	private float getPercentHeight(float value) {
		return value * heightUnit;
	}

	private float getPercentWidth(float value) {
		return value * widthUnit;
	}

	private void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public void setupScreen(float temp_X, float temp_Y) {
		// Scroll along the dominant axis only
		if (Math.abs(temp_X) > Math.abs(temp_Y)) {
			temp_Y = 0;
		} else {
			temp_X = 0;
		}
		price.move(temp_Y);
		// The touched side gets move and the other gets reverse. reverse subtracts X while both
		// add Y, so rows stay aligned and horizontal motion is mirrored.
		if (isLeftFlig) {
			rightArea.move(temp_X, temp_Y);
			rightTitle.move(temp_X);
			leftArea.reverse(temp_X, temp_Y);
			leftTitle.reverse(temp_X);
		} else {
			rightArea.reverse(temp_X, temp_Y);
			rightTitle.reverse(temp_X);
			leftArea.move(temp_X, temp_Y);
			leftTitle.move(temp_X);
		}
		try {
			// Runs on the UI thread during drags and on the scroller's worker thread during
			// flings.
			canvas = holder.lockCanvas();
			doDraw(canvas);
			holder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.err.println("surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The units must be set before doDraw, which sizes every unit from them.
		heightUnit = getHeight();
		heightUnit /= 100;
		widthUnit = getWidth();
		widthUnit /= 100;
		try {
			canvas = this.holder.lockCanvas();
			doDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.err.println("surfaceDestroyed");
	}

	public void doDraw(Canvas canvas) {
		int y = 0;
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Fixed pixel bands: black from 0 to 100, grey rounded from 99 to 149, then red and green
		// halves from 150 to 200.
		canvas.drawRect(new Rect(0, y, getWidth(), 100), paint);
		paint.setColor(Color.GRAY);
		canvas.drawRoundRect(new RectF(1, 99, getWidth() - 1, 149), 10, 10, paint);
		paint.setColor(Color.RED);
		canvas.drawRect(0, 150, getPercentWidth(50), 200, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(getPercentWidth(50), 150, getWidth(), 200, paint);
		// Units are built only on the first draw; later draws only refresh column widths. At a
		// width of 1080, the price column starts at x 432, the right grid at 648, and the left
		// grid spans 0 to 432.
		if (price == null)
			price = new UnitPrice(getPercentWidth(40), 200,
					getPercentHeight(100) - 200);
		price.setWidth(getPercentWidth(20));
		paint.setColor(Color.WHITE);
		canvas.drawText("Test", 10, 120, paint);
		price.drawPriceList(canvas);
		canvas.save();
		if (rightTitle == null)
			rightTitle = new UnitRightTitle(getPercentWidth(60), 200);
		rightTitle.setRowWidth(getPercentWidth(20));
		rightTitle.drawRightTitle(canvas);
		canvas.restore();
		canvas.save();
		if (rightArea == null)
			rightArea = new UnitDetailRight(getPercentWidth(60), 250,
					getPercentHeight(100) - 250);
		rightArea.setRowWidth(getPercentWidth(20));
		rightArea.draw(canvas);
		canvas.restore();
		canvas.save();
		if (leftTitle == null)
			leftTitle = new UnitLeftTitle(0, 200, getPercentWidth(40));
		leftTitle.setRowWidth(getPercentWidth(20));
		leftTitle.drawLeftTitle(canvas);
		canvas.restore();
		canvas.save();
		if (leftArea == null)
			leftArea = new UnitDetailLeft(0, 250, getPercentWidth(40),
					getPercentHeight(100) - 250);
		leftArea.setRowWidth(getPercentWidth(20));
		leftArea.draw(canvas);
		canvas.restore();
	}

	public OptionData getOptionData() {
		return optionData;
	}

	public boolean onTouchEvent(final MotionEvent event) {
		if (scroller != null) {
			int action = event.getAction();
			acquireVelocityTracker(event);
			final VelocityTracker tracker = mVelocityTracker;
			// On a press: remember the point, halt any fling, track this pointer, and pick the
			// side by comparing x with half the width.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				temp_X = event.getX();
				temp_Y = event.getY();
				scroller.stopFling();
				mPointerId = event.getPointerId(0);
				isLeftFlig = event.getX() <getPercentWidth(50) ? true : false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Skipped while a fling runs. The velocity is in px/s, capped at the system
				// maximum.
				if (!scroller.getFlingStatus()) {
					tracker.computeCurrentVelocity(1000, mMaxVelocity);
					final float xVelocity = tracker.getXVelocity(mPointerId);
					final float yVelocity = tracker.getYVelocity(mPointerId);
					scroller.setSpeedX(xVelocity);
					scroller.setSpeedY(yVelocity);
					// A finger moving right 10 px gives an X delta of -10; moving down 10 px gives
					// a Y delta of +10.
					setupScreen(temp_X - event.getX(), event.getY() - temp_Y);
					temp_X = (int) event.getX();
					temp_Y = (int) event.getY();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// startFling must precede scroll, since the worker loops only while the flag is
				// set.
				tracker.computeCurrentVelocity(1000, mMaxVelocity);
				scroller.setSpeedX(tracker.getXVelocity(mPointerId));
				scroller.setSpeedY(tracker.getYVelocity(mPointerId));
				scroller.startFling();
				releaseVelocityTracker();
				scroller.scroll();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				releaseVelocityTracker();
			}
		}
		// Always consumes the event, so the rest of the gesture keeps arriving.
		return true;
	}

	public void setOptionData(OptionData optionData) {
		this.optionData = optionData;
	}

	public void setScroller(TFrameScroller scroller) {
		scroller.setScrollListener(this);
		this.scroller = scroller;
	}
}
