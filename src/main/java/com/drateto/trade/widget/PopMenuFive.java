/*
 * Shows a best-quote panel in a PopupWindow beside an anchor view and dims an optional ImageView
 * while the popup is open. The constructor builds the content, finds the IBestQuote view and makes
 * the window through overridable create methods, so a subclass can swap the layout and the quote
 * view. settingUpData passes an STKItem, the screen width and a mode to the quote view and records
 * the mode. The touch interceptor that showAsDropDown installs uses that mode to decide whether a
 * touch inside closes the popup.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;

public class PopMenuFive {

	View containerView;
	private Context context;
	/**
	 * Read once in the constructor from the display metrics.
	 */
	int screenWidth = 0;
	protected PopupWindow popupWindow;
	public IBestQuote bestQuoteView = null;

	protected ImageView imageBest5 = null;

	protected int mode = 0;

	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.popmenufive, null);
	}

	/**
	 * The layout must contain a view with id BestFive that implements IBestQuote. The null check
	 * keeps a view that is already set.
	 */
	protected IBestQuote createBestQuoteView(View containerView) {
		if (bestQuoteView == null) {
			bestQuoteView = (IBestQuote) containerView
					.findViewById(R.id.BestFive);
		}
		return bestQuoteView;
	}

	protected PopupWindow createPopupWindow(View containerView) {

		PopupWindow pw = new PopupWindow(containerView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pw.setAnimationStyle(R.style.PopupAnimation_Right);
		pw.setBackgroundDrawable(new BitmapDrawable());

		return pw;
	}

	/**
	 * Order matters: the quote view is found inside containerView, and the window wraps that same
	 * containerView.
	 */
	public PopMenuFive(Context context) {
		this.context = context;
		containerView = createContentView(context);
		bestQuoteView = createBestQuoteView(containerView);
		popupWindow = createPopupWindow(containerView);
		initScreenWidth();
	}

	void initScreenWidth() {
		final DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
	}

	/**
	 * Restores the image before closing, so each dismiss path (an outside touch, a touch down in
	 * another mode, or a caller) undoes hideImageBest5.
	 */
	public void dismiss() {

		showImageBest5();
		popupWindow.dismiss();

	}

	public void hideImageBest5() {
		if (imageBest5 != null) {
			imageBest5.setAlpha(50);
		}
	}


	/**
	 * An outside touch closes the popup and consumes the event. A touch down inside, in the
	 * BestFive modes SO, FO_F, FO_O or GO, only restores the image and returns false so the
	 * content still gets it; in any other mode the popup closes. bestQuoteView must be a BestFive
	 * for these casts.
	 */
	boolean onTouch(View v, MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			return true;
		}
		else if (me.getAction() == MotionEvent.ACTION_DOWN) {
			if (mode == ((BestFive) bestQuoteView).MODE_SO
					|| mode == ((BestFive) bestQuoteView).MODE_FO_F
					|| mode == ((BestFive) bestQuoteView).MODE_FO_O
					|| mode == ((BestFive) bestQuoteView).MODE_GO) {
				showImageBest5();

			} else {
				dismiss();
				return true;
			}
		}
		return false;
	}

	public void setImageBest5(ImageView iv) {
		imageBest5 = iv;
	}

	public void settingUpData(STKItem item, int mode) {
		this.mode = mode;
		// The mode is stored before the data is passed on, so onTouch judges later touches by it;
		// update() refreshes the window already shown.
		bestQuoteView.settingUpData(item, screenWidth, mode);
		popupWindow.update();
	}

	public void showAsDropDown(View anchor) {

		hideImageBest5();

		int wid = popupWindow.getWidth();
		if (wid == LayoutParams.WRAP_CONTENT) {
			View content = popupWindow.getContentView();
			int spec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			content.measure(spec, spec);
			wid = content.getMeasuredWidth();
		}

		// Example: a screen 1080 wide with a popup 400 wide gives popX = -(680*3)/4 = -510 and
		// popY = popmenu_yoff - 360. getWidth() is the value the popup was built with, so when it
		// is WRAP_CONTENT the content view is measured to get the real width.
		int popY = screenWidth / 3;
		popY = context.getResources().getDimensionPixelSize(
				R.dimen.popmenu_yoff)
				- popY;

		int popX = -((screenWidth - wid) * 3) / 4;

		popupWindow.showAsDropDown(anchor, popX, popY);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The interceptor is set again on each show and forwards to onTouch, so a subclass's
		// onTouch override takes effect.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return PopMenuFive.this.onTouch(v, event);
			}
		});
		popupWindow.update();
	}

	public void showImageBest5() {
		if (imageBest5 != null) {
			imageBest5.setAlpha(255);
		}
	}
}
