/*
 * Checks the typed admin password and reports back through handler messages. Code 4 carries a
 * notice that leads back to the prompt. Code 5 follows a match, once the test-mode flag file has
 * been written.
 */
package com.drateto.securities.phone.login;

import android.content.DialogInterface;
import android.widget.EditText;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.TPUtil;

class PasswordOkListener implements DialogInterface.OnClickListener {
	final TPLoginMessageHandler messageHandler;
	final EditText input;

	PasswordOkListener(final TPLoginMessageHandler messageHandler, final EditText input) {
		this.messageHandler = messageHandler;
		this.input = input;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		final String password = this.input.getText().toString().trim();
		// The input is trimmed first, so spaces alone count as empty.
		if (password.length() < 1) {
			this.messageHandler
					.sendMessage(this.messageHandler.obtainMessage(4,
							"密碼欄位不可為空白,請查明後再試!"));
		} else {
			// the admin password is month + day + 1 of the adjusted date
			final String nowTime = TPUtil
					.getDate(this.messageHandler.dialog.loginInfo.TimeMargin);
			// Digits 4–5 and 6–7 of the TimeMargin-shifted string are summed plus one: fields "03"
			// and "15" expect "19". A non-digit or short string throws.
			final int tmpValue = Integer.parseInt(
					nowTime.substring(4, 6))
					+ Integer.parseInt(nowTime.substring(6, 8)) + 1;
			if (password.equals(Integer.toString(tmpValue))) {
				IOUtility.saveFile(this.messageHandler.dialog.activity, "securitiestestmode",
						IOUtility.readBytes("Y"));
				this.messageHandler.sendMessage(this.messageHandler
						.obtainMessage(5, "設定完成,請重新啟動程式!"));
			} else {
				this.messageHandler
						.sendMessage(this.messageHandler.obtainMessage(4,
								"密碼錯誤,請查明後再試!"));
			}
		}
	}
}
