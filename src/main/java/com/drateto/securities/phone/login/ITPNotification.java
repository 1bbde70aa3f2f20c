/*
 * One method that receives a login result as an Android Message.
 */
package com.drateto.securities.phone.login;

import android.os.Message;

/**
 * 登入結果通知，message.what 為結果代碼，message.obj 為訊息
 */
public interface ITPNotification {
	void notification(Message message);
}
