/*
 * Declares a fingerprint helper: setup with a Context, identification with a built-in or
 * caller-supplied dialog, listening with a FingerprintManager CryptoObject, cancellation, state
 * flags, and a listener setter.
 */
package com.drateto.securities.object;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public interface IFingerTouchHelper {


    void FingerprintInit(Context context);

    void identifyWithBuildInDialog(String dialogTitle);

    void identifyImmediately();

    void identify();

    void showDialog(Dialog dialog);

    boolean hasRegisteredFinger();

    boolean getCancelFingerTouch();

    void setCancelFingerTouch(boolean cancelFingerTouch);

    void startListening(FingerprintManager.CryptoObject cryptoObject);

    void cancel();

    void setFingerTouchListener(IFingerTouchListener listener);

    boolean isFingerPrintIdentify();

    void setFingerPrintIdentify(boolean fingerPrintIdentify);

    boolean isSAMSUNG();

    boolean isSupport();
}
