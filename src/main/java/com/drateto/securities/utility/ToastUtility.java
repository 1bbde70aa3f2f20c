/*
 * Builds and shows Android toasts. Both showNormalToast methods return toasts that have not been
 * shown, turning a null message into an empty one, and showIconToast restyles one of them with
 * duration, gravity, an optional leading icon and text size and color. showMessage posts to the
 * main looper and keeps a single static toast, cancelling the previous one so that messages
 * replace each other instead of queuing.
 */
package com.drateto.securities.utility;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtility {
	private static final String TAG = "ToastUtility";

	/**
	 * Sentinel meaning "no icon" for resID and "default white" for fontColor.
	 */
	public static final int NO_SETTING = -65534;
	public static final int SHORT_TIME = 0;
	public static final int LONG_TIME = 1;

	/**
	 * Last toast from showMessage; touched only on the main thread.
	 */
	private static Toast toast;

	/**
	 * A duration of 0 or less gives a short toast, anything else a long one; a negative gravity
	 * keeps the default position.
	 */
	public static Toast showIconToast(Context context, String msg, int fontSize,
			int fontColor, int resID, int gravity, int duration) {
		Toast toast = showNormalToast(context, msg);
		// 无此选项时，使用默认设置
		if (duration <= 0)
			toast.setDuration(Toast.LENGTH_SHORT);
		else
			toast.setDuration(Toast.LENGTH_LONG);
		// 小于0时，使用默认设置
		if (gravity >= 0)
			toast.setGravity(gravity, 0, 0);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		// Assumes the default view is a LinearLayout whose first child is the text; a null view
		// returns the toast unstyled.
		LinearLayout view = (LinearLayout) toast.getView();
		if (view == null)
			return toast;
		view.setOrientation(LinearLayout.HORIZONTAL);
		if (resID == NO_SETTING) {
			TextView tv = (TextView) view.getChildAt(0);
			tv.setLayoutParams(lp);
			// Size and color are applied only when fontSize > 0; otherwise only the layout params
			// change.
			if (fontSize > 0) {
				tv.setText(msg);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				if (fontColor != NO_SETTING) {
					tv.setTextColor(fontColor);
				} else {
					tv.setTextColor(Color.WHITE);
				}
			}
		} else {
			LinearLayout.LayoutParams lpForImg = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Leaves a 10 px gap between icon and text.
			lpForImg.rightMargin = 10;
			lpForImg.gravity = Gravity.CENTER_VERTICAL;
			ImageView img = new ImageView(context);
			img.setImageResource(resID);
			img.setLayoutParams(lpForImg);
			// Inserting at index 0 moves the text view to index 1.
			view.addView(img, 0);
			TextView tv = (TextView) view.getChildAt(1);
			tv.setLayoutParams(lp);
			if (fontSize > 0) {
				tv.setText(msg);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				if (fontColor != NO_SETTING) {
					tv.setTextColor(fontColor);
				} else {
					tv.setTextColor(Color.WHITE);
				}
			}
		}

		return toast;
	}

	public static void showMessage(final Context context, final String message) {
		if (context != null && message != null) {
			// The main-looper handler lets this be called from any thread.
			new Handler(Looper.getMainLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					toast.show();
					return true;
				}

			}).sendEmptyMessage(0);
		}
	}

	public static Toast showNormalToast(Context context, String msg,
			int duration) {
		if (msg == null)
			msg = "";

		// A positive duration is passed through unchanged, so callers pass Toast.LENGTH_LONG for
		// long.
		if (duration <= 0)
			duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, msg, duration);
		return toast;
	}

	public static Toast showNormalToast(Context context, String msg) {
		if (msg == null)
			msg = "";
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		return toast;
	}
}
