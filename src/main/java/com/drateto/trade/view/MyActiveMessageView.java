/*
 * A LinearLayout subclass that carries two public fields, a raw HashMap and an ActiveMessageData
 * holder; its three constructors only pass their arguments to the matching LinearLayout
 * constructors.
 */
package com.drateto.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;

public class MyActiveMessageView extends LinearLayout {
    public HashMap map;
    public ActiveMessageData activeMessageDataList;

    public MyActiveMessageView(Context context) {
        super(context);
    }

    public MyActiveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyActiveMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setType(String type) {

    }

    /**
     * Holds the raw HashMap given to its constructor in the public map field.
     */
    public static class ActiveMessageData {
        public HashMap map;

        public ActiveMessageData(HashMap map) {
            this.map = map;
        }
    }
}
