/*
 * Sends a request on its own thread and relays the reply or timeout to a wrapped callback. run
 * hands requestParam to the shared PublishTelegram instance with this object as the callback, and
 * both callback methods forward to callbackTarget when it is set and then call notifyAll.
 */
package com.drateto.trade.classic.order;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;

public class GetSTKFullAsync extends Thread implements ICallback {
    String requestParam;
    ICallback callbackTarget;

    public GetSTKFullAsync(String requestParam, ICallback callbackTarget) {
        this.requestParam = requestParam;
        this.callbackTarget = callbackTarget;
    }

    @Override
    public void callback(TelegramData data) {
        // The monitor must be held for notifyAll, which otherwise throws
        // IllegalMonitorStateException.
        synchronized (this) {
            if (callbackTarget != null) {
                callbackTarget.callback(data);
            }
            this.notifyAll();
        }
    }

    @Override
    public void callbackTimeout() {
        synchronized (this) {
            if (callbackTarget != null) {
                callbackTarget.callbackTimeout();
            }
            // All waiters are woken on timeout, as on a normal reply.
            this.notifyAll();
        }
    }

    @Override
    public void run() {
        PublishTelegram.getInstance().send("S", requestParam, this);
    }
}
