/*
 * Contract for parsers that fill a TPTelegramData from a telegram given as text or raw bytes.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public interface TPParser {
	boolean parse(Context context, TPTelegramData tpTelegramData,
			String telegramString);

	boolean parse(Context context, TPTelegramData tpTelegramData,
			byte[] telegramBytes);

    void setRemoveHeaderBytes(boolean removeHeaderBytes);
}
