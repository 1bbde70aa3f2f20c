package com.drateto.securities.object;

/**
 * Callbacks for the stages of fingerprint authentication, plus five integer constants numbered 0
 * to 4.
 */
public interface IFingerTouchListener {

    int START_AUTH = 0;
    int CANCEL_AUTH = 1;
    int SHOW_CUSTOMER_AUTH_DIALOG = 2;
    int START_AUTH_WITH_BUILDIN_DIALOG = 3;
    int SHOW_TOAST = 4;

     void onStarted();
     void onSuccess();
     void onFail();
     void onCancel();
     void onReady();
}
