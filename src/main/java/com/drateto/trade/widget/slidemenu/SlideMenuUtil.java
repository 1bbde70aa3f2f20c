/*
 * Holds a single public count field and has no other behaviour.
 */
package com.drateto.trade.widget.slidemenu;

public class SlideMenuUtil {
    public int count = 0;
}
