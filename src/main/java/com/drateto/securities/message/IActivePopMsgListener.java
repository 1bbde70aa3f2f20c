/*
 * Callbacks for active pop-up messages: handling a tap, receiving order text, and running a
 * message's event.
 */
package com.drateto.securities.message;

import android.app.Activity;

import com.drateto.securities.object.ActiveMessage;

public interface IActivePopMsgListener {
    void onMsgClick(ActiveMessage activeMessage);

    void setOrderMsgToActivePopMsg(String msg);

    void doActivePopMsgEvent(Activity act, final ActiveMessage message);
}
