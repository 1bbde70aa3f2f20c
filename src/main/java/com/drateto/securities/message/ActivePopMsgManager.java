/*
 * Lazily created shared ActivePopMsgBase instance; getInstance is synchronized so concurrent first
 * calls get the same object.
 */
package com.drateto.securities.message;

public class ActivePopMsgManager extends ActivePopMsgBase {

    private static ActivePopMsgManager instance;

    public static synchronized ActivePopMsgManager getInstance() {
        if (instance == null) {
            instance = new ActivePopMsgManager();
        }
        return instance;
    }

    public void setLastDataDurationTime(long duration) {
        this.singleDataDurationTime = duration;
    }
}
