/*
 * Extends IHttpCallback with a failure callback that also gets the HttpData.
 */
package com.drateto.network;

public interface IHttpCallbackV2 extends IHttpCallback {
	void exception(int code, String message, HttpData data);
}
