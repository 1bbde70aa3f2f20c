/*
 * Calls sendTel on the assigned fragment, which must be set first.
 */
package com.drateto.function;

class GubaAuthorSendTelRunnable implements Runnable {
    GubaAuthorContent fragment;

    @Override
    public void run() {
        fragment.sendTel();
    }
}
