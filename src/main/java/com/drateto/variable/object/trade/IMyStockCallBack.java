/*
 * Message callback declaring four distinct status codes, SUCCESS through RETURN_PARAMS.
 */
package com.drateto.variable.object.trade;

import android.os.Message;

public interface IMyStockCallBack {

	int SUCCESS = 1;

	int FAIL = 2;

	int SENDING = 3;

	int RETURN_PARAMS = 4;

	void notification(Message message);
}
