package com.drateto.securities.vote.connection;

import com.drateto.securities.vote.tel.BaseRSTel;

/**
 * 電子投票電文回覆通知
 */
public interface ConnectionRSListener {
	/** 收到回覆（returnCode 由呼叫端判斷） */
	void onRSFinish(BaseRSTel rs);

	/** 連線或解析失敗 */
	void onRSFail(String message);

	/** 連線逾時或被登出（訊息含回傳代碼，如 8000） */
	void onRSLogout(String message);
}
