/*
 * Lets a web view client hand over TPTelegramData objects to a listener.
 */
package com.drateto.securities.model;

import com.drateto.securities.tpparser.TPTelegramData;

public interface IWebViewClientTelegram {
	/**
	 * 接收到的電文回調
	 */
	public void callback(TPTelegramData telegram);
}
