/*
 * Detects when the soft keyboard closes on the stock code field and then calls
 * iStockEditText.getImmAction(true). When a root view is set, a global layout listener compares
 * that view's visible frame with its full height to follow the keyboard. When no root view is set,
 * a back key release seen before the IME hides the keyboard and notifies instead. Both paths end
 * in notifyImm.
 */
package com.drateto.trade.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 下單畫面的股票代碼輸入框：鍵盤收起時（按返回鍵或畫面高度回復），通知 iStockEditText 以輸入的代碼查詢商品。
 */
public class StockEditText extends EditText {

	/** 鍵盤收起時要通知的畫面 */
	public IStockEditText iStockEditText;

	private Activity activity;

	private View activityRootView;

	private boolean keyboardShown = false;

	/**
	 * Notifies only on a change from shown to hidden while this field has focus, so one keyboard
	 * close gives one notification. For example, with a root height of 1920 and a visible height
	 * of 1100, the gap of 820 exceeds 480, so the keyboard counts as shown.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (activityRootView == null) return;
			Rect r = new Rect();
			activityRootView.getWindowVisibleDisplayFrame(r);
			int screenHeight = activityRootView.getRootView().getHeight();
			// 可見區域少了四分之一以上，視為鍵盤打開
			boolean shown = screenHeight - r.height() > screenHeight / 4;
			if (keyboardShown && !shown && hasFocus()) {
				notifyImm(true);
			}
			// The result is stored on every layout pass so the next pass can detect the change.
			keyboardShown = shown;
		}
	};

	public StockEditText(Context context) {
		super(context);
	}

	public StockEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StockEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * When set, this activity is preferred over the view's own context for looking up the input
	 * method service.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** 以這個 View 的可見高度判斷鍵盤開關 */
	public void setActivityRootView(View rootView) {
		// Detaches the listener from the previous root view so that view stops driving
		// notifications. Passing null leaves the field on the back key path.
		if (activityRootView != null) {
			activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
		activityRootView = rootView;
		if (rootView != null) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Reacts only to ACTION_UP so one press notifies once. It is limited to the case with no
		// root view, because otherwise the layout listener also reports the close and the screen
		// would be notified twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activityRootView == null) {
			// 沒有可量的畫面時，返回鍵收鍵盤就當作輸入完成
			hideKeyboard();
			notifyImm(true);
		}
		// The event is passed on rather than consumed, so normal back key handling still runs.
		return super.onKeyPreIme(keyCode, event);
	}

	private void hideKeyboard() {
		Context context = activity != null ? activity : getContext();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	private void notifyImm(boolean changed) {
		if (iStockEditText != null) {
			iStockEditText.getImmAction(changed);
		}
	}
}
