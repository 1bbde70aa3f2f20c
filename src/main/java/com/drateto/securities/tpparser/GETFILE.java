/*
 * Reads a binary file reply: a 21-byte file name, 15 version bytes from offset 21, a length at
 * offset 36 and the data from offset 41. parse_funcID is not touched.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.finance.sqlite.util.IOUtility;

public class GETFILE extends BaseTPParser {
	@Override
	public boolean parse(Context context, TPTelegramData tpTelegramData, byte[] messageByte) {
		//一定要先處理 header
		if (removeHeaderBytes)
			messageByte = IOUtility.readBytes(messageByte, 11, messageByte.length - 11);

		tpTelegramData.fileName = IOUtility.readString(messageByte, 0, 21);
		tpTelegramData.version = IOUtility.readBytes(messageByte, 21, 15);
		int i = IOUtility.getIntegerFromBytes(messageByte, 36);
		// The data must fit after offset 41: with 100 bytes left after the header, lengths 0 to 59
		// pass and 60 returns false.
		if (i < 0 || i > messageByte.length - 41)
			return false;
		tpTelegramData.data = IOUtility.readBytes(messageByte, 41, i);

		return true;
	}

}
