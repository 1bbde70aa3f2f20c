/*
 * Runnable that asks the fragment held in context to log in again.
 */
package com.drateto.function;

class GubaPostFragmentLoginTask implements Runnable {
    GubaPostFragment context;

    @Override
    public void run() {
        context.sendTellogin();
    }
}
