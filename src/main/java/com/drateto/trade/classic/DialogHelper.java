/*
 * Static factories for Android dialogs: alert, progress, list, custom-view and bottom-anchored
 * dialogs. Most methods build with AlertDialog.Builder and show at once, while the create methods
 * return an unshown dialog for the caller to show. A missing title falls back to an empty string
 * or the default notice title. In several overloads a button is added only when its listener is
 * non-null. showAlertDialog_Check keeps a "don't show again" choice in a file through the Utility
 * helpers, so callers pass a stable file name for each message.
 */
package com.drateto.trade.classic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.variable.utility.CommonUtility;

public class DialogHelper {
    /**
     * Private, so the class only holds static methods.
     */
    private DialogHelper() {

    }

    public static AlertDialog createCustomViewDialog(Context context, View v, String title, OnCancelListener l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null title becomes an empty string; the dialog is returned unshown, with only the
        // cancel listener attached.
        if (title == null) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }
        builder.setOnCancelListener(l);
        builder.setView(v);
        return builder.create();
    }

    public static ProgressDialog createProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }

        if (message != null) {
            dialog.setMessage(message);
        } else {
            dialog.setMessage("請稍候，資料處理中...");
        }

        // The listener returns true for every key, so it consumes all key events while the dialog
        // has focus. Only back dismisses it, and dismiss() does not fire a cancel callback.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    dialog.dismiss();
                return true;
            }
        });
        return dialog;
    }

    public static void showAlertDialog(Context context, CharSequence message) {
        // Delegates with cancelable true, so a back press closes the dialog.
        showAlertDialog(context, message, true);
    }

    public static void showAlertDialogWithHTML(Context context, String html) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        android.widget.TextView textView = new android.widget.TextView(context);
        // Html.fromHtml turns the markup into styled text shown in a plain TextView as the dialog
        // body.
        textView.setText(android.text.Html.fromHtml(html));
        builder.setView(textView);
        builder.setTitle("提示訊息").setCancelable(true).setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showAlertDialog_Check(final Context context, String title, CharSequence message, final String fileName) {
        if (title == null || title.equals("")) {
            title = "提示訊息";
        }

        // An existing file, even an empty one, means the user already opted out, so nothing is
        // shown. Only a read IOException, such as a missing file, lets the dialog appear.
        if (Utility.loadFileAndRemoveBOM(context, fileName) != null) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.alert_check, null);
        TextView msg = view.findViewById(R.id.TV_MSG);
        msg.setText(message);

        final CheckBox checkBox = view.findViewById(R.id.CB_ALERT_CHECK);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setView(view).setTitle(title).setCancelable(true).setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {

                // Only the file's presence is checked later, so the "1" content just marks the
                // choice. The save result is ignored, so a failed write lets the dialog show again
                // next time.
                if (checkBox.isChecked()) {
                    byte[] content = "1".getBytes();
                    Utility.saveFileAndRemoveBOM(context, fileName, content);

                }

                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * show() comes first because the decor view is attached to the window manager only after
     * showing, and updateViewLayout needs an attached view with layout params.
     */
    public static void showBottomInBottomOutDialog(Dialog dialog) {
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.phone_Animation_Dialog_BottomIn300);
        // 0xAA000000 is ARGB black with alpha 0xAA, which is 170 of 255 or about two thirds
        // opaque.
        ColorDrawable drawable = new ColorDrawable(0xAA000000);
        window.setBackgroundDrawable(drawable);
        // The width spans the screen and the height follows the content. The edited params are
        // then pushed to the window manager, since changing the object alone does not relayout the
        // window.
        window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
    }

    public static void showCustomViewDialog(Context context, View v, String title, String ok, DialogInterface.OnClickListener okL
            , String cancel, OnClickListener cancelL, OnCancelListener cancelOnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title == null) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }
        // Both buttons are added whatever their labels or listeners. builder.show() creates and
        // shows the dialog but hands no reference back to the caller.
        builder.setPositiveButton(ok, okL);
        builder.setNegativeButton(cancel, cancelL);
        builder.setOnCancelListener(cancelOnListener);
        builder.setView(v);
        builder.show();
    }

    public static void showAlertDialog(Context context, CharSequence message, boolean cancelable) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        // The later setCancelable(cancelable) overrides the earlier true; with false, back press
        // and outside touch are ignored and only the button closes the dialog.
        builder.setMessage(message).setTitle("提示訊息").setCancelable(true).setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setCancelable(cancelable);
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showAlertDialog(Context context, String title, CharSequence message) {
        // A null or empty title falls back to the default notice title. The button calls cancel(),
        // so it acts like a back press.
        if (title == null || title.equals("")) {
            title = "提示訊息";
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(title).setCancelable(true).setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showCustomViewDialog(Context context, View v, String title, String ok, DialogInterface.OnClickListener okL
            , String cancel, OnClickListener cancelL, String neutral, OnClickListener neutralL, OnCancelListener cancelOnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title == null) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }
        builder.setPositiveButton(ok, okL);
        // AlertDialog places positive, neutral and negative buttons by role, not by the order of
        // these calls.
        builder.setNeutralButton(neutral, neutralL);
        builder.setNegativeButton(cancel, cancelL);
        builder.setOnCancelListener(cancelOnListener);
        builder.setView(v);
        builder.show();
    }

    /**
     * Same sequence as the one-argument variant, except that the caller's drawable replaces the
     * fixed translucent black.
     */
    public static void showBottomInBottomOutDialog(Dialog dialog, Drawable drawable) {
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.phone_Animation_Dialog_BottomIn300);
        window.setBackgroundDrawable(drawable);
        window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
    }

    public static void showAlertDialog(Activity context, String title, CharSequence message, String positiveBtn,
                                       DialogInterface.OnClickListener positiveLis, String negativeBtn, DialogInterface.OnClickListener negativeLis) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back press and outside touch are ignored. Each button is added only
        // when its listener is non-null; a label alone is not enough.
        builder.setMessage(message).setTitle(title).setCancelable(false);

        if (positiveLis != null) {
            builder.setPositiveButton(positiveBtn, positiveLis);
        }
        if (negativeLis != null) {
            builder.setNegativeButton(negativeBtn, negativeLis);
        }
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }


    public static void showAlertDialog(Context context, CharSequence message, String positiveBtn,
                                       DialogInterface.OnClickListener positiveLis) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle("提示訊息").
                setPositiveButton(positiveBtn, positiveLis);
        AlertDialog alertDialog = builder.create();
        // Back press still cancels this dialog; only touches outside it are ignored.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    public static void showAlertDialog(Activity context, CharSequence message, String positiveBtn,
                                       DialogInterface.OnClickListener positiveLis, DialogInterface.OnCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The cancel listener runs on back press or outside touch but not on the positive button,
        // since a button click dismisses rather than cancels.
        builder.setMessage(message).setTitle("提示訊息").setCancelable(true).setOnCancelListener(listener).
                setPositiveButton(positiveBtn, positiveLis);

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showAlertDialog(Activity context, CharSequence message, String positiveBtn,
                                       DialogInterface.OnClickListener positiveLis, String negativeBtn, DialogInterface.OnClickListener negativeLis) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Same rules as the titled Activity overload, but with the default notice title.
        builder.setMessage(message).setTitle("提示訊息").setCancelable(false);
        if (positiveLis != null) {
            builder.setPositiveButton(positiveBtn, positiveLis);
        }

        if (negativeLis != null) {
            builder.setNegativeButton(negativeBtn, negativeLis);
        }
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showAlertDialog(Context context, CharSequence message, String positiveBtn,
                                       DialogInterface.OnClickListener positiveLis, String negativeBtn, DialogInterface.OnClickListener negativeLis) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Behaves like the Activity overload above but accepts any Context.
        builder.setMessage(message).setTitle("提示訊息").setCancelable(false);


        if (positiveLis != null) {
            builder.setPositiveButton(positiveBtn, positiveLis);
        }
        if (negativeLis != null) {
            builder.setNegativeButton(negativeBtn, negativeLis);
        }
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showAlertDialog(Activity context, String[] item, String title, DialogInterface.OnClickListener lis) {
        final AlertDialog.Builder popDialog = new AlertDialog.Builder(context);
        // Tapping an item calls lis with that item's index and closes the list; the negative
        // button only dismisses.
        popDialog.setItems(item, lis);

        if (title != null) {
            popDialog.setTitle(title);
        }
        // The label is read from the message properties under the key "BACK".
        popDialog.setNegativeButton(CommonUtility.getMessageProperties().getProperty("BACK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        popDialog.show();

    }

    public static void showAlertDialog(Context context, View content, String title, String positiveBtn,
                                       DialogInterface.OnClickListener positiveLis, String negativeBtn, DialogInterface.OnClickListener negativeLis) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(content);
        // A null title becomes an empty string, and each button is added only when its listener is
        // non-null; create() and show() run in one step.
        if (title == null) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }

        if (positiveLis != null) {
            builder.setPositiveButton(positiveBtn, positiveLis);
        }
        if (negativeLis != null) {
            builder.setNegativeButton(negativeBtn, negativeLis);
        }

        builder.create().show();
    }


}
