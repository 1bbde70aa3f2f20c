/*
 * Creates and shows Android toasts. showNormalToast only builds an unshown toast, swapping null
 * text for an empty string. showIconToast builds on it, sets duration and gravity, then restyles
 * the default toast view: it lays it out horizontally, can put an icon before the text, and can
 * set text size and colour. showMessage shows a toast on the main thread and keeps it in a static
 * field, so each new message cancels the one before. Callers of the builder methods must call
 * show() themselves.
 */
package com.drateto.variable.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtility {

    private static final String TAG = "ToastUtility";

    /**
     * Marker meaning "not set", used for imgResId and textColor.
     */
    public static final int NO_SETTING = -65534;
    public static final int SHORT_TIME  = 0;
    public static final int LONG_TIME = 1;

    /**
     * Only showMessage reads and writes this, and only from inside its main-thread callback.
     */
    private static Toast toast;

    /**
     * When textSize is positive, context must be an Activity, because it is cast to one for size
     * scaling.
     */
    public static Toast showIconToast(Context context, String text, int textSize, int textColor, int imgResId, int gravity, int toastDuration) {
        Toast toast = showNormalToast(context, text);

        // Zero or a negative value gives short, anything else long; for example, 5 gives
        // LENGTH_LONG.
        if (toastDuration <= SHORT_TIME) {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        else {
            toast.setDuration(Toast.LENGTH_LONG);
        }

        // A negative gravity keeps the platform's default position.
        if (gravity >= 0) {
            toast.setGravity(gravity, 0, 0);
        }

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        // The cast assumes the default view is a LinearLayout; with no view, the toast keeps only
        // its duration and gravity.
        LinearLayout layout = (LinearLayout) toast.getView();
        if (layout == null)
            return toast;
        layout.setOrientation(LinearLayout.HORIZONTAL);
        if (imgResId == NO_SETTING) {
            // Child 0 is taken to be the message text view.
            TextView textView = (TextView) layout.getChildAt(0);
            textView.setLayoutParams(textParams);
            // With textSize zero or less, the text and colour from makeText are left as they are.
            if (textSize > 0) {
                textView.setText(text);
                textView.setTextSize(UICalculator.getRatioWidth((Activity) context, textSize));
                if (textColor != NO_SETTING) {
                    textView.setTextColor(textColor);
                }
                else {
                    textView.setTextColor(Color.WHITE);
                }
            }
        }
        else {
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margin in pixels between the icon and the text.
            imgParams.rightMargin = 10;
            imgParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView iconLabel = new ImageView(context);
            iconLabel.setImageResource(imgResId);
            iconLabel.setLayoutParams(imgParams);
            layout.addView(iconLabel, 0);

            // The icon was inserted first, so the text view is now the second child
            TextView textView = (TextView) layout.getChildAt(1);
            textView.setLayoutParams(textParams);
            if (textSize > 0) {
                textView.setText(text);
                textView.setTextSize(UICalculator.getRatioWidth((Activity) context, textSize));
                if (textColor != NO_SETTING) {
                    textView.setTextColor(textColor);
                }
                else {
                    textView.setTextColor(Color.WHITE);
                }
            }
        }

        return toast;
    }

    public static void showMessage(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        // Show on the main thread, replacing any toast still visible
        Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

                toast.show();
                return true;
            }
        });
        // The callback ignores the message code, so 0 is arbitrary.
        mHandler.sendEmptyMessage(0);
    }

    public static Toast showNormalToast(Context context, String text, int duration) {
        if (text == null) {
            text = "";
        }
        // Zero and negative values become LENGTH_SHORT (0), and positive values pass through
        // unchanged, so LONG_TIME (1) matches LENGTH_LONG.
        if (duration <= SHORT_TIME) {
            duration = Toast.LENGTH_SHORT;
        }

        Toast toast = Toast.makeText(context, text, duration);

        return toast;
    }

    public static Toast showNormalToast(Context context, String text) {
        if (text == null) {
            text = "";
        }

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        return toast;
    }
}
