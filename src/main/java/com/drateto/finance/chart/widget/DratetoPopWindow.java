/*
 * Wraps a PopupWindow around a caller-supplied content view, making it focusable and dismissed by
 * a touch outside it. It offers two placements: centred on screen at a caller-given size, or
 * beside an anchor at half the display size, flipped left or up when it would run off screen. All
 * touches pass through onTouch first.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 
 * base on PopupWindow. <br>
 * provide some easy to use method
 * 
 * 
 */
public class DratetoPopWindow implements View.OnTouchListener {
	private Context mContext;
	private PopupWindow mWindow;
	private View contentView;

	public DratetoPopWindow(final Context context, final OnResultListener listener, final int width, View contentView) {
		mContext = context;
		mWindow = new PopupWindow(context);
		this.contentView = contentView;
		mWindow.setContentView(contentView);
		mWindow.setBackgroundDrawable(new BitmapDrawable());// 让back键可以關閉popupwindow
		mWindow.setFocusable(true);// 让popupwindow获得焦点
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(true);
		// This call replaces the bitmap background set above. A non-null background is what lets
		// back presses and outside touches dismiss the window.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchInterceptor(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Outside touchable makes outside touches arrive as ACTION_OUTSIDE; consuming them
		// dismisses the window, and other events pass on.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			mWindow.dismiss();
			return true;
		}

		return false;
	}

	/**
	 * Diplay contentview around the anchor view
	 * @param anchor anchor view
	 */
	public void showAround(final View anchor) {
		// Inset spanning the whole anchor, so the popup is placed against the anchor's own edges.
		Rect inset = new Rect();
		inset.left = 0;
		inset.right = anchor.getWidth();

		inset.top = 0;
		inset.bottom = anchor.getHeight();
		showAround(anchor, inset);
	}

	/**
	 * 
	 * show around  center on the SCREEN .
	 * @param parent
	 * @param width
	 * @param height
	 */
	public void showCenter(View parent, final int width, final int height) {
		// contentView is set only by the constructor, so this fires only when null was passed
		// there.
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		mWindow.setWidth(width);
		mWindow.setHeight(height);
		mWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * 
	 * @param anchor  show around this view
	 * @param rect 	describle the relation with anchor
	 */

	public void showAround(final View anchor, final Rect rect) {
		// The popup is sized to half the display's width and height.
		Display t = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int width = t.getWidth() / 2;
		final int height = t.getHeight() / 2;
		mWindow.setWidth(width);
		mWindow.setHeight(height);

		int xoffset;
		int yoffset;
		final int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		// Example: display 1080 wide, popup 540, anchor at x 600, rect.right 200. Since
		// 600+200+540 is at least 1080, xoffset is 0-540 and the popup opens to the left.
		if ((location[0] + rect.right + width) < t.getWidth()) { // right direction
			xoffset = rect.right;
		} else { // left direction
			xoffset = rect.left - width;
		}

		if ((location[1] + rect.top + height) < t.getHeight()) { // down direction
			// showAsDropDown measures from the anchor's bottom, so subtracting the anchor height
			// puts the popup's top at anchor top plus rect.top. In the upward case, the popup's
			// bottom meets anchor top plus rect.bottom.
			yoffset = rect.top - anchor.getHeight();
		} else { // up direction
			yoffset = rect.bottom - anchor.getHeight() - height;
		}

		mWindow.showAsDropDown(anchor, xoffset, yoffset);
	}

}
