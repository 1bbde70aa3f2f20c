/*
 * Builds and shows a bottom popup for a single order. initView must run before the popup is shown:
 * it lays out the title, the order fields, a quote line and one button per action. setUserShowName
 * and setStkItem fill in the title and the quote afterwards. A button press dismisses the popup
 * and passes the order fields to the registered listener, chosen by the action's text. Because the
 * manager is a process-wide singleton that holds views, it drops them when the activity it was
 * built for is destroyed.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

/**
 * 新版委託回報的單筆動作視窗：列出這筆委託的欄位與商品現價，並依動作（刪單、改量、改價）
 * 交給 NewAccountPopupWindowListener 處理。
 */
public class NewAccountPopupWindowManager {

	public interface NewAccountPopupWindowListener {
		void alterStock(View orderView, String[] tickData);

		void changePrice(Context context, View orderView, String[] tickData);

		void deleteStock(String[] tickData, View orderView);

		void doCheckPWDInput(View orderView, String password, boolean checked);
	}

	/**
	 * One instance per process, so every caller shares the listener and the popup currently built.
	 */
	private static NewAccountPopupWindowManager instance;

	public static synchronized NewAccountPopupWindowManager getInstance() {
		if (instance == null) {
			instance = new NewAccountPopupWindowManager();
		}
		return instance;
	}

	private NewAccountPopupWindowListener listener;
	private Activity activity;
	private String[] actions;
	private String[] tickData;
	private View parent;
	private PopupWindow popupWindow;
	private LinearLayout contentView;
	private TextView titleView;
	private TextView quoteView;
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	private void registerReleaseOnDestroy(Activity activity) {
		// Registered at most once. The callback compares against whatever activity the manager
		// holds at that moment, so later activities are handled by the same callback.
		if (lifecycleCallbacks != null) return;
		lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

			@Override
			public void onActivityStarted(Activity a) {}

			@Override
			public void onActivityResumed(Activity a) {}

			@Override
			public void onActivityPaused(Activity a) {}

			@Override
			public void onActivityStopped(Activity a) {}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {}

			@Override
			public void onActivityDestroyed(Activity a) {
				// Clears state only for the activity currently held. actions and tickData are
				// kept.
				if (a != NewAccountPopupWindowManager.this.activity) return;
				NewAccountPopupWindowManager.this.activity = null;
				listener = null;
				parent = null;
				popupWindow = null;
				contentView = null;
				titleView = null;
				quoteView = null;
			}
		};
		activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	public void setNewAccountPopupWindowListener(NewAccountPopupWindowListener listener) {
		this.listener = listener;
	}

	/**
	 * @param actions  動作名稱（刪單、改量、改價）
	 * @param tickData 這筆委託的欄位
	 */
	public void initView(Activity activity, String[] actions, String[] tickData) {
		this.activity = activity;
		registerReleaseOnDestroy(activity);
		this.actions = actions;
		this.tickData = tickData;
		// A popup still on screen is closed before its views are replaced, so two popups never
		// stack.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		contentView = new LinearLayout(activity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setPadding(24, 24, 24, 24);

		titleView = new TextView(activity);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		contentView.addView(titleView);

		TextView fields = new TextView(activity);
		fields.setTextColor(Color.DKGRAY);
		StringBuilder sb = new StringBuilder();
		// Empty entries are skipped; for example {"2330", "", "買"} shows as "2330\n買".
		if (tickData != null) {
			for (String s : tickData) {
				if (!TextUtils.isEmpty(s)) {
					if (sb.length() > 0) sb.append('\n');
					sb.append(s);
				}
			}
		}
		fields.setText(sb.toString());
		contentView.addView(fields);

		quoteView = new TextView(activity);
		quoteView.setTextColor(Color.BLACK);
		contentView.addView(quoteView);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		if (actions != null) {
			for (final String action : actions) {
				// Empty action names get no button. The rest share the row equally because each
				// has weight 1 and width 0.
				if (TextUtils.isEmpty(action)) continue;
				Button button = new Button(activity);
				button.setText(action);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doAction(action);
					}
				});
				buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		contentView.addView(buttons);

		// Focusable, with a background and outside touch enabled, so a touch outside the popup
		// closes it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	private void doAction(String action) {
		// Without a listener a button press does nothing, and the popup stays open.
		if (listener == null) return;
		popupWindow.dismiss();
		// Labels are matched by character in this order: 刪, then 價, then 量. So "改價" calls
		// changePrice, and a label with none of the three just closes the popup.
		if (action.contains("刪")) {
			listener.deleteStock(tickData, contentView);
		} else if (action.contains("價")) {
			listener.changePrice(activity, contentView, tickData);
		} else if (action.contains("量")) {
			listener.alterStock(contentView, tickData);
		}
	}

	public void setUserShowName(String name) {
		if (titleView != null) {
			titleView.setText(name);
		}
	}

	public void setParent(View parent) {
		this.parent = parent;
	}

	/** 商品資料回來後顯示名稱與成交價 */
	public void setStkItem(final STKItem stkItem) {
		// Ignored before initView has run, or after the activity's destroy has cleared the views.
		if (quoteView == null || stkItem == null) return;
		// post moves the update onto the view's UI thread, so a quote reply arriving on another
		// thread can call this.
		quoteView.post(new Runnable() {
			@Override
			public void run() {
				// A null deal price shows as "--".
				quoteView.setText(stkItem.name + " " + stkItem.code + "  成交 " + (stkItem.deal == null ? "--" : stkItem.deal));
			}
		});
	}

	public void showNewAccountPopupWindow() {
		if (popupWindow == null) return;
		// Uses the parent set through setParent when there is one; otherwise the activity's decor
		// view anchors the popup at the bottom.
		View anchor = parent != null ? parent : activity.getWindow().getDecorView();
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
