/*
 * Keeps one shared pop-up that shows active messages in a web view inside a dialog, plus a
 * floating icon and a close strip added directly to the window manager. init binds it to an
 * activity; when the activity changes it drops the old views before building the web view and the
 * dialog. Dialog and window changes are posted as message codes to one Handler, which adds,
 * removes, shows or dismisses views on the looper of the thread that first created the instance.
 * Sizes are scaled from a 375 by 667 reference grid to the real screen.
 */
package com.drateto.trade.activemessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drateto.securities.message.ActiveMessageFloatView;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.trade.R;
import com.drateto.variable.utility.UICalculator;

import java.io.File;

public class ActiveMessageDialog implements ActiveMessageFloatView.IActiveMsgCloseView {

    /**
     * SHOW and HIDE are the text flags passed with EXECUTE_JS to the web view; scaleWidth and
     * scaleHeight are the reference size that getCalculateWidth and getCalculateHeight scale from.
     */
    private final String EXECUTE_JS = "execJS";
    private final String SHOW = "1";
    private final String HIDE = "0";
    private final int scaleHeight = 667;
    private final int scaleWidth = 375;

    /**
     * Message codes for handler; each one maps to one case in handleMessage.
     */
    private final int NOTIFY_WEB = 0;
    private final int SHOW_DIALOG = 1;
    private final int HIDE_DIALOG = 2;
    private final int SHOW_ICON = 3;
    private final int HIDE_ICON = 4;
    private final int SHOW_CLOSE_VIEW = 5;
    private final int HIDE_CLOSE_VIEW = 6;
    private final int CLOSE_ICON = 7;

    /*
     *WindowManager, FloatIcon and Dialog
     */
    private WindowManager mWindowManager;
    /**
     * Static like closeView, and init clears both when the activity changes, so views from an old
     * activity are not reused.
     */
    private static ActiveMessageFloatView activeMsgIconView;
    private Dialog mDialog;
    private ActiveMessageWebView activeMsgWebView;
    /**
     * Shared layout params for the close strip, filled in by createCloseView and used when
     * SHOW_CLOSE_VIEW adds the strip.
     */
    private static WindowManager.LayoutParams closeViewParams = new WindowManager.LayoutParams();

    private static View closeView;
    private int screenHeight;
    private int screenWidth;

    private Activity activity;
    private static ActiveMessageDialog instance;

    private ActiveMessageDialog() {

    }

    /**
     * Synchronized so that callers racing on first use all get the same instance.
     */
    public static synchronized ActiveMessageDialog getInstance() {
        if (instance == null) {
            instance = new ActiveMessageDialog();
        }
        return instance;
    }

    /**
     * Views are tied to the activity they were made with, so a different activity nulls them and
     * setupWebView rebuilds them. With the same activity the views are kept, and only the window
     * manager and screen size are refreshed.
     */
    public void init(Activity activity) {
        if (this.activity != activity) {
            activeMsgWebView = null;
            mDialog = null;
            activeMsgIconView = null;
            closeView = null;
        }
        this.activity = activity;
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        setupWebView();
    }

    //In here we have to create WebView and load HTML file first.
    private void setupWebView() {
        // Loads billreport.html from the app's private billreport folder when that file exists;
        // otherwise startPage runs without setting a URL first.
        if (activeMsgWebView == null) {
            activeMsgWebView = new ActiveMessageWebView(activity);
            File path = activity.getFileStreamPath("billreport");
            File file = new File(path.getPath() + "/billreport.html");
            if (file.exists()) {
                activeMsgWebView.setActiveMessageUrl("file://" + file);
            }
            activeMsgWebView.startPage(false);
        }
        // The dialog is built after the web view because createActiveMessageDialog adds that view
        // to its layout.
        if (mDialog == null) {
            createActiveMessageDialog();
        }
    }

    /*
     *Create WebView and embed in Dialog
     */
    private void createActiveMessageDialog() {
        // The dialog can't be cancelled by Back or an outside tap, so it closes through
        // hideDialog.
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.active_msg_dialog);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        LinearLayout rootView = (LinearLayout) mDialog.findViewById(R.id.rootView);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Makes sure the web view exists; mDialog is already set above, so this call does not come
        // back into this method.
        setupWebView();
        rootView.addView(activeMsgWebView, params);

        // On a 750 by 1334 screen, 300 units give 1334/667*300 = 600 pixels high and 340 units
        // give 750/375*340 = 680 pixels wide.
        activeMsgWebView.getLayoutParams().height = getCalculateHeight(300);
        activeMsgWebView.getLayoutParams().width = getCalculateWidth(340);
    }

    /**
     * Multiplies by the ratio of the screen height to 667 and rounds to the nearest pixel;
     * getCalculateWidth does the same with the width and 375.
     */
    private int getCalculateHeight(int height) {
        return Math.round((float) screenHeight / (float) scaleHeight * (float) height);
    }

    private int getCalculateWidth(int width) {
        return Math.round((float) screenWidth / (float) scaleWidth * (float) width);
    }

    //Create Floating icon
    private void createFloatingIcon(final String name, final String account, final String direction, final String type) {
        // Places the icon at the top right. On a 750-pixel-wide screen, 47 units give an icon 94
        // pixels wide at x = 656, and the height also scales from width, so 70 units give 140.
        checkWindowManager();
        // These are the static params owned by ActiveMessageFloatView, so updateFloatingIcon
        // reuses the same values when it re-adds the icon.
        WindowManager.LayoutParams wmParams = ActiveMessageFloatView.wmParams;
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the icon still reach
        // the activity below.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = screenWidth - getCalculateWidth(47);
        wmParams.y = (int) UICalculator.getRatioWidth(activity, 25);
        wmParams.width = getCalculateWidth(47);
        wmParams.height = getCalculateWidth(70);

        activeMsgIconView = new ActiveMessageFloatView(activity);
        // A tap asks the web view, on the UI thread, to run its script with the SHOW flag.
        activeMsgIconView.setIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activeMsgWebView.dratetoLibFocus(null, SHOW, EXECUTE_JS);
                    }
                });
            }
        });

        // Adding the icon is posted through the handler, while its text is set on the UI thread.
        // The close strip is built last and tied to the icon, which reports back through this
        // object's showCloseView, hideCloseView and closeFloatingIcon.
        addFloatIconToWindowManager(wmParams);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activeMsgIconView.updateFloatIcon(name, account, direction, type);
            }
        });

        createCloseView();
        activeMsgIconView.setCloseViewListener(this);
        activeMsgIconView.attachCloseView(closeView.findViewById(R.id.close_view), closeView.findViewById(R.id.close_bg_view));
    }

    /**
     * Sets up a full-width strip 80 units tall at 80 percent of the screen height; for a
     * 1334-pixel screen y is 1067. It is only inflated here and added later by SHOW_CLOSE_VIEW.
     */
    private void createCloseView() {
        checkWindowManager();

        closeViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        closeViewParams.format = PixelFormat.RGBA_8888;
        closeViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;

        closeViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        closeViewParams.x = 0;
        closeViewParams.y = (int) (screenHeight * 0.8);
        closeViewParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        closeViewParams.height = getCalculateWidth(80);

        closeView = LayoutInflater.from(activity).inflate(R.layout.active_message_close_view, null);
    }

    private void addFloatIconToWindowManager(final WindowManager.LayoutParams wmParams) {
        checkWindowManager();
        handler.sendMessage(handler.obtainMessage(SHOW_ICON, wmParams));
    }

    /**
     * Falls back to the application context's window manager when none is set yet.
     */
    private void checkWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * Sends the message object through the handler, so the web view is called on the handler's
     * thread.
     */
    private void notifyWeb(ActiveMessage activeMsg) {
        if (activeMsgWebView == null) {
            setupWebView();
        }
        handler.sendMessage(handler.obtainMessage(NOTIFY_WEB, activeMsg));
    }

    public void showDialog() {
        handler.sendEmptyMessage(SHOW_DIALOG);
    }

    public void notifyFloatIconChangeView() {
        // Only reacts while the icon is attached to a window.
        if (activeMsgIconView != null && activeMsgIconView.getParent() != null) {
            activeMsgIconView.activeFloatIcon();
        }
    }

    /**
     * Does nothing before init has set an activity. When neither the dialog nor the icon exists,
     * the dialog is built first; every path then forwards the message to the web view.
     */
    public void setActiveMessage(final ActiveMessage activeMessage) {
        if (activity == null) {
            return;
        }
        if (mDialog == null && activeMsgIconView == null) {
            createActiveMessageDialog();
            notifyWeb(activeMessage);
        } else if (mDialog.isShowing()) {
            notifyWeb(activeMessage);
        } else {
            notifyWeb(activeMessage);
        }
    }

    private void reloadWebView() {
        if (activeMsgWebView != null) {
            activeMsgWebView.startPage(false);
        }
    }

    /**
     * Reuses the existing icon, re-adding it with the shared params if it was removed; when there
     * is no icon, it goes through the full creation path.
     */
    public void updateFloatingIcon(final String name, final String symbol, final String direction, final String cmdName) {
        if (activeMsgIconView != null) {
            if (activeMsgIconView.getParent() == null) {
                addFloatIconToWindowManager(ActiveMessageFloatView.wmParams);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activeMsgIconView.updateFloatIcon(name, symbol, direction, cmdName);
                }
            });
        } else {
            createFloatingIcon(name, symbol, direction, cmdName);
        }
    }

    @Override
    public void showCloseView() {
        checkWindowManager();
        handler.sendEmptyMessage(SHOW_CLOSE_VIEW);
    }

    @Override
    public void hideCloseView() {
        checkWindowManager();
        handler.sendMessage(handler.obtainMessage(HIDE_CLOSE_VIEW));
    }

    public void hideDialog() {
        handler.sendEmptyMessage(HIDE_DIALOG);
    }

    @Override
    public void closeFloatingIcon() {
        handler.sendEmptyMessage(HIDE_ICON);
        handler.sendEmptyMessage(CLOSE_ICON);
    }

    /**
     * Skipped when no icon exists, since the HIDE_ICON case calls methods on the icon directly.
     */
    public void hideFloatingIcon() {
        checkWindowManager();
        if (activeMsgIconView != null) {
            handler.sendEmptyMessage(HIDE_ICON);
        }
    }

    /**
     * All window and dialog changes run here in message order. Each case checks the view's parent
     * before adding or removing it, so a repeated show or hide message does nothing more.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_WEB:
                    ActiveMessage activeMessage = (ActiveMessage) msg.obj;
                    activeMsgWebView.dratetoLibReportNotify(activeMessage.source,
                            activeMessage.pid, null);
                    return true;
                case SHOW_DIALOG:
                    // Rebuilds the dialog if init dropped it before showing.
                    if (mDialog == null) createActiveMessageDialog();
                    mDialog.show();
                    mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    return true;
                case HIDE_DIALOG:
                    if (mDialog != null) mDialog.dismiss();
                    return true;
                case SHOW_ICON:
                    WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams) msg.obj;
                    if (activeMsgIconView.getParent() == null)
                        mWindowManager.addView(activeMsgIconView, wmParams);
                    return true;
                case HIDE_ICON:
                    // The icon's background and new-message state are reset before removal, so a
                    // re-added icon starts without the new-message marker.
                    activeMsgIconView.resetBackgroundColor();
                    activeMsgIconView.setHasNewMessage(false);
                    if (activeMsgIconView.getParent() != null)
                        mWindowManager.removeViewImmediate(activeMsgIconView);
                    if (closeView != null && closeView.getParent() != null)
                        mWindowManager.removeViewImmediate(closeView);
                    return true;
                case SHOW_CLOSE_VIEW:
                    if (closeView != null && closeView.getParent() == null)
                        mWindowManager.addView(closeView, closeViewParams);
                    return true;
                case HIDE_CLOSE_VIEW:
                    if (closeView != null && closeView.getParent() != null)
                        mWindowManager.removeViewImmediate(closeView);
                    return true;
                case CLOSE_ICON:
                    // Reloads the page so the web view starts over after the icon is closed.
                    reloadWebView();
                    return true;
            }
            return false;
        }
    });
}
