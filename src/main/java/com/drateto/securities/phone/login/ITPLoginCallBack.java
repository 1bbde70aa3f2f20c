/*
 * Receives trading host replies: parsed reply data, or a timeout or publish failure identified by
 * command and guid.
 */
package com.drateto.securities.phone.login;

import com.drateto.securities.tpparser.TPTelegramData;

/**
 * 交易主機電文回覆
 */
public interface ITPLoginCallBack {
	void callback(TPTelegramData data);

	void callbackTimeout(String command, String guid);

	void onPublishCommandFail(String command, String guid, int errorCode, boolean isPush);
}
