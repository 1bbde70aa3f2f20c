/*
 * Runnable whose run calls sendTel on the fragment held in its field.
 */
package com.drateto.function;

class GubaContentFragment$1 implements Runnable {
    GubaContentFragment fragment;

    @Override
    public void run() {
        fragment.sendTel();
    }
}
