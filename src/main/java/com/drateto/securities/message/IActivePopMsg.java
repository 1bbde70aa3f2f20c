/*
 * Contract for showing active pop-up messages: set text and animation, and show a message.
 */
package com.drateto.securities.message;

import com.drateto.securities.object.ActiveMessage;

public interface IActivePopMsg {

    void setMsg(String msg);

    void setAnimationStyle(int animationStyle);

    void showMsgV2(ActiveMessage activeMessage);

    void showMsgPad(ActiveMessage activeMessage);
}
