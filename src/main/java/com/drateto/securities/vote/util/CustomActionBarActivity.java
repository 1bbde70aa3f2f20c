/*
 * Gives vote screens a shared base: setCustomBar swaps the action bar title for an inflated
 * layout, and the listener callbacks show dialogs for failures and logout while onRSFinish is left
 * for subclasses.
 */
package com.drateto.securities.vote.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.securities.R;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.securities.vote.tel.BaseRSTel;

/**
 * 電子投票頁面的基底：自訂標題列（左右圖示、標題），以及電文失敗、登出的共用處理。
 * 使用者按 Home 離開後再回來時 isBackFromBG 為 true，子頁面依此關閉。
 */
public class CustomActionBarActivity extends Activity implements ConnectionRSListener {
	/** 目前顯示的投票頁面，供靜態方法顯示對話框 */
	public static Context newContext;
	/**
	 * Set in onUserLeaveHint and not reset in this class, so once true it stays true for the
	 * activity's lifetime.
	 */
	protected boolean isBackFromBG = false;

	/**
	 * @param title 標題
	 * @param leftIcon 左側圖示（0 不顯示）
	 * @param rightIcon 右側圖示（0 不顯示）
	 * @param rightText 右側文字資源（0 不顯示）
	 * @param listener 圖示的點選處理（依 view id 判斷）
	 */
	protected void setCustomBar(String title, int leftIcon, int rightIcon, int rightText, View.OnClickListener listener,
			Context context, Class<?> owner) {
		ActionBar bar = getActionBar();
		// A theme without an action bar gives null, and then the bar is left unchanged.
		if (bar == null) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.vote_action_bar, null);
		((TextView) view.findViewById(R.id.actionbar_title)).setText(title);
		setIcon((ImageView) view.findViewById(R.id.actionbar_title_left_icon), leftIcon, listener);
		setIcon((ImageView) view.findViewById(R.id.actionbar_title_right_icon), rightIcon, listener);
		TextView right = (TextView) view.findViewById(R.id.actionbar_title_right_text);
		// A resource id of 0 hides the text instead of setting it, matching how setIcon treats
		// icons.
		if (rightText != 0) {
			right.setText(rightText);
			right.setOnClickListener(listener);
		} else {
			right.setVisibility(View.GONE);
		}
		// The default title is turned off so only the inflated layout's title shows.
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(view);
	}

	private static void setIcon(ImageView icon, int res, View.OnClickListener listener) {
		if (res != 0) {
			icon.setImageResource(res);
			icon.setOnClickListener(listener);
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Android calls this when the activity goes to the background by the user's choice, such
		// as pressing Home.
		isBackFromBG = true;
	}

	@Override
	public void onRSFinish(BaseRSTel rs) {
	}

	@Override
	public void onRSFail(String message) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton("確定", null).show();
	}

	@Override
	public void onRSLogout(String message) {
		// Not cancelable, so Back cannot dismiss it; the only way out is the button, which
		// finishes this activity.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton("確定", (dialog, which) -> finish()).show();
	}
}
