/*
 * Reads a binary reply rather than a text one. After the optional 11-byte header is dropped, a
 * length is read at offset 0 and that many bytes from offset 4 are Base64-decoded into ca, tagged
 * "CA".
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.fs.util.Base64Utils;
import com.drateto.finance.sqlite.util.IOUtility;

public class GETCA extends BaseTPParser {
	@Override
	public boolean parse(Context context, TPTelegramData tpTelegramData, byte[] messageByte) {
		int i = 0;
		if (removeHeaderBytes)
			messageByte = IOUtility.readBytes(messageByte, 11, messageByte.length - 11);

		i = IOUtility.getIntegerFromBytes(messageByte, i);
		// Rejects a length that would run past the array: for 20 bytes after the header, 16 is
		// accepted and 17 makes parse return false.
		if (i < 0 || i > messageByte.length - 4)
			return false;
		messageByte = IOUtility.readBytes(messageByte, 4, i);
		messageByte = Base64Utils.decode(IOUtility.readString(messageByte));
		tpTelegramData.ca = messageByte;
		tpTelegramData.parse_funcID = "CA";

		return true;
	}
}
