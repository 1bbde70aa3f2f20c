/*
 * Wraps the platform FingerprintManager in static state shared by the whole app. init checks for a
 * manager, fingerprint hardware, a secure keyguard and enrolled fingerprints, and only when all
 * pass does it build the authentication callback and mark the device as supported. Callers
 * register one OnFingerPrintListener with setListener, then call startListening with a
 * CryptoObject, and the callback reports cancel, fail and success to that listener. Dialog
 * display, cancellation and toasts are posted as numbered messages to a Handler on the main
 * looper. init must run first, because it creates that handler, stores the context and builds the
 * callback.
 */
package com.drateto.trade.setup;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.drateto.securities.object.Properties;

public class FingerprintUtility {
    private static int retryCount;
    private static final int FINGERPRINT_PASS = 1;
    private static final int FINGERPRINT_FAILED = -1;
    private static final int FINGERPRINT_NONE = 0;

    /**
     * Passed to every authenticate call made by startListening; handler message 1 cancels it, and
     * only startFingerprintListening creates a new one.
     */
    private static CancellationSignal cancellationSignal = null;
    /**
     * Callback handed to the platform by startListening; it stays null until init passes all four
     * checks and calls startFingerprintListening.
     */
    private static FingerprintManager.AuthenticationCallback mSelfCancelled;

    private static FingerprintManager mFingerprintManager = null;
    private static KeyguardManager mKeyguardManager = null;

    /** 是否支援指紋辨識 */
    public static boolean isSupport = false;
    /** 是否啟用指紋辨識 */
    public static boolean isNativeFingerOK = false;
    public static boolean isCancelFingerTouch;
    private static boolean isSamsung = false;//原生的三星款

    /** 指紋辨識訊息處理 (主執行緒) */
    private static Handler mFingerPrintHandler;
    /** 是否在辨識中 */
    private static boolean isFingerPrintIdentify = false;
    /**
     * Single receiver of authentication results; setListener replaces it, and the callback checks
     * it for null before every notification.
     */
    private static OnFingerPrintListener identifyListener;

    /**
     * Set by init and used for toasts and for the lazy manager lookup in getFingerPrinterManager,
     * so both need init to have run.
     */
    private static Context context;

    private static int fingerprintType;// 手機辨識指紋的方式

    public static void identifyWithBuildInDialog(String message) {
        show(message);
    }

    /**
     * Runs on the main looper given in init, so dialog, toast and cancel work happens on the UI
     * thread whatever thread posts it. It dispatches on msg.what: 1 cancels the current signal, 2
     * shows a Dialog carried in msg.obj, and 4 shows a toast. Codes not matched by a case fall to
     * default.
     */
    private static class FingerPrintHandler extends Handler {
        public FingerPrintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String text;
            switch (msg.what) {
                case 1:
                    //取消辨識
                    if (cancellationSignal != null)
                        cancellationSignal.cancel();
                    break;
                // Skipped when isSamsung and the Properties built-in-dialog flag are both set;
                // otherwise the Dialog in msg.obj is shown only if it is not already showing.
                case 2:
                    /** 使用 App Dialog */
                    if (isSamsung && Properties.getInstance().useBuildinFingerPrintDialog)
                        return;

                    Object objDialog = msg.obj;
                    Dialog dialog = null;
                    if (objDialog != null) {
                        dialog = (Dialog) objDialog;
                    }

                    if (dialog != null) {
                        if (dialog instanceof Dialog) {
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    }
                    break;
                case 3:
                    if (isSamsung) {
                        Object obj = msg.obj;
                        String samsungMessage = null;
                        if (obj != null) {
                            samsungMessage = (String) obj;
                        }
                        int fingerPrintType = fingerprintType;
                    }
                    break;
                // Null or empty text in msg.obj shows no toast.
                case 4:
                    Object obj = msg.obj;
                    text = null;
                    if (obj != null) {
                        text = (String) obj;
                    }

                    if (!TextUtils.isEmpty(text))
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The callback built in startFingerprintListening calls only onCancel, onFail and onSuccess;
     * nothing in this class calls onStarted or onReady.
     */
    public interface OnFingerPrintListener {
        void onStarted();

        void onReady();

        void onFail();

        void onCancel();

        void onSuccess();
    }

    public static int getFingerprintSize() {

        return 0;
    }


    /**
     * Stores the context, creates the main-thread handler and fetches both managers before any
     * check, so these are set even when it returns false. The checks stop at the first failure.
     * Only when all pass does it build the callback and set isSupport to true.
     */
    public static boolean init(Context context) {

        FingerprintUtility.context = context;

        mFingerPrintHandler = new FingerPrintHandler(context.getMainLooper());

        FingerprintUtility.mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        FingerprintUtility.mFingerprintManager = context.getSystemService(FingerprintManager.class);

        // Reset first, so a repeated init on a device that no longer passes the checks reports
        // unsupported.
        FingerprintUtility.isSupport = false;

        //檢查設備是否有指紋辨識器
        if (FingerprintUtility.mFingerprintManager == null) {
            return false;
        }

        //檢查設備是否有指紋辨識器硬體
        if (!FingerprintUtility.mFingerprintManager.isHardwareDetected()) {
            return false;
        }


        //檢查裝置有沒有指紋鎖
        if (!mKeyguardManager.isKeyguardSecure()) {
            return false;
        }

        //檢查裝置有沒有可用指紋
        if (!FingerprintUtility.mFingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }

        // Repeats the hardware, enrollment and keyguard checks, so here it is true; on any early
        // return above it keeps its earlier value.
        FingerprintUtility.isNativeFingerOK = isFingerOK();

        FingerprintUtility.startFingerprintListening();

        FingerprintUtility.isSupport = true;


        return true;
    }

    private static boolean isFingerOK() {
        return getFingerPrinterManager().isHardwareDetected()
                && getFingerPrinterManager().hasEnrolledFingerprints()
                && mKeyguardManager.isKeyguardSecure();
    }


    /**
     * Only prepares a fresh CancellationSignal and callback; startListening starts the scan.
     * Calling this again replaces both, and later startListening calls use the new pair.
     */
    public static void startFingerprintListening() {
        cancellationSignal = new CancellationSignal();

        //Callback for when a fingerprint is authenticated, has failed, or has
        //caused an error
        mSelfCancelled = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // An error clears the identifying flag. FINGERPRINT_ERROR_CANCELED is reported as
                // onCancel, and every other error code is reported as onFail.
                isFingerPrintIdentify = false;
                if (identifyListener != null) {
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        identifyListener.onCancel();
                    } else {
                        identifyListener.onFail();
                    }
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A finger that does not match is reported as onFail, the same as a non-cancel
                // error.
                isFingerPrintIdentify = false;
                if (identifyListener != null)
                    identifyListener.onFail();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Success notifies the listener but leaves isFingerPrintIdentify as it was.
                if (identifyListener != null) {
                    identifyListener.onSuccess();
                }
            }
        };
    }

    /**
     * 手機驗證用
     */
    public static void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Needs init to have passed, because cancellationSignal and mSelfCancelled come from
        // startFingerprintListening.
        FingerprintManager manager = getFingerPrinterManager();
        manager.authenticate(cryptoObject, cancellationSignal, 0, mSelfCancelled, null);
    }

    private static FingerprintManager getFingerPrinterManager() {
        if (mFingerprintManager == null) {
            mFingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return mFingerprintManager;
    }

    private static void show() {
        FingerprintUtility.show(null);
    }

    /**
     * 顯示指紋彈窗
     *
     * @param title
     */
    private static void show(String title) {
        // Clears the identifying flag, then posts message 3 with the title as msg.obj after 1000
        // ms; the no-argument show passes null.
        isFingerPrintIdentify = false;
        mFingerPrintHandler.sendMessageDelayed(mFingerPrintHandler.obtainMessage(3, title), 1000);
    }

    /**
     * 使用 App Dialog 顯示指紋辨識彈窗
     *
     * @param dialog
     */
    public static void showIdentifyDialog(Dialog dialog) {
        // Posted without delay; case 2 of the handler decides whether the dialog is actually
        // shown.
        mFingerPrintHandler.sendMessage(mFingerPrintHandler.obtainMessage(2, dialog));
    }

    public static void showAuthenticationScreen() {
    }

    /**
     * 終止指紋辨識
     */
    public static void cancel() {
        postCancel();
    }

    /**
     * 開啟指紋辨識
     */
    public static void identify() {
        postIdentify();
    }

    /**
     * 系統取得指紋並驗證
     */
    public static void identifyImmediately() {
        // Sets the identifying flag, then sends message 3 at once when the Properties
        // built-in-dialog flag is on and message 0 otherwise. postIdentify makes the same choice
        // with a 200 ms or 1000 ms delay.
        isFingerPrintIdentify = true;
        if (Properties.getInstance().useBuildinFingerPrintDialog) {
            mFingerPrintHandler.sendEmptyMessage(3);
        } else {
            mFingerPrintHandler.sendEmptyMessage(0);
        }
    }

    private static void postIdentify() {
        isFingerPrintIdentify = true;
        if (Properties.getInstance().useBuildinFingerPrintDialog) {
            mFingerPrintHandler.sendEmptyMessageDelayed(3, 200);
        } else {
            mFingerPrintHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 發送通知關閉指紋辨識
     */
    private static void postCancel() {
        // The flag is cleared at once, while the signal is cancelled later, when the main thread
        // handles message 1.
        isFingerPrintIdentify = false;
        mFingerPrintHandler.sendEmptyMessage(1);
    }

    /**
     * 設定是否在辨識中
     *
     * @param isFingerPrintIdentify
     */
    public static void setIsFingerPrintIdentify(boolean isFingerPrintIdentify) {
        FingerprintUtility.isFingerPrintIdentify = isFingerPrintIdentify;
    }

    /**
     * Returns the value computed in init, not a live check, so fingerprints enrolled or removed
     * afterwards show up only after init runs again.
     */
    public static boolean hasRegisteredFinger() {
        //原生指紋驗證
        return isNativeFingerOK;
    }

    public static void setListener(OnFingerPrintListener listener) {
        identifyListener = listener;
    }

    public static boolean isFingerPrintIdentify() {
        return isFingerPrintIdentify;
    }

    public static void setSAMSUNG(boolean isSAMSUNG) {
        FingerprintUtility.isSamsung = isSAMSUNG;
    }

    public static boolean isSAMSUNG() {
        return isSamsung;
    }

    public static int getFingerPrintType() {
        return fingerprintType;
    }

    public static void setFingerPrintType(int fingerPrintType) {
        FingerprintUtility.fingerprintType = fingerPrintType;
    }
}
