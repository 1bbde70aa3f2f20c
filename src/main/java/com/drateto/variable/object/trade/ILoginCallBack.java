/*
 * Callback that receives an Android Message through its single notification method.
 */
package com.drateto.variable.object.trade;

import android.os.Message;

public interface ILoginCallBack {
    void notification(Message message);
}
