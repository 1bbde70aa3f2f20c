/*
 * Callback contract: implementers receive trade results as Android Message objects.
 */
package com.drateto.variable.object.trade;

import android.os.Message;

// 交易回调Handler
public interface ITradeNotification {
	void notification(Message msg);
}
