/*
 * Splits the reply on "|>" and assigns each field, minus its tag character, to the FS_ member for
 * tags 0 to 9 and then A, B and C. Tags 1 and 7 go to two distinct fields, FS_STATE and FS_state,
 * which differ only in case. Unknown tags are skipped, and parse_funcID is set from funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class FSCACHK extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message) {

		String data[] = message.split("[|]>");
		for (int j = 0; j < data.length; j++) {
			if (data[j].startsWith("0"))
				tpTelegramData.FS_CODE = data[j].replaceFirst("0", "");
			else if (data[j].startsWith("1"))
				tpTelegramData.FS_STATE = data[j].replaceFirst("1", "");
			else if (data[j].startsWith("2"))
				tpTelegramData.FS_SERIAL = data[j].replaceFirst("2", "");
			else if (data[j].startsWith("3"))
				tpTelegramData.FS_CA = data[j].replaceFirst("3", "");
			else if (data[j].startsWith("4"))
				tpTelegramData.FS_CADATE = data[j].replaceFirst("4", "");
			else if (data[j].startsWith("5"))
				tpTelegramData.FS_CAAPPLYDATE = data[j].replaceFirst("5", "");
			else if (data[j].startsWith("6"))
				tpTelegramData.FS_CAAPPLYMODEL = data[j].replaceFirst("6", "");
			else if (data[j].startsWith("7"))
				tpTelegramData.FS_state = data[j].replaceFirst("7", "");
			else if (data[j].startsWith("8"))
				tpTelegramData.FS_MESSAGE = data[j].replaceFirst("8", "");
			else if (data[j].startsWith("9"))
				tpTelegramData.FS_REVOKE = data[j].replaceFirst("9", "");
			else if (data[j].startsWith("A")) {
				// Unlike the CHT key-size path, an empty value leaves the shared ACCInfo key size
				// as it was. A non-numeric value throws NumberFormatException out of
				// parseTelegram.
				tpTelegramData.FS_KEYSIZE = data[j].replaceFirst("A", "");
				if (!tpTelegramData.FS_KEYSIZE.equals(""))
					ACCInfo.getInstance().setCA_KEY_SIZE(Integer.parseInt(tpTelegramData.FS_KEYSIZE));
			} else if (data[j].startsWith("B"))
				tpTelegramData.FS_CACN = data[j].replaceFirst("B", "");
			else if (data[j].startsWith("C"))
				tpTelegramData.FS_PASSTYPE = data[j].replaceFirst("C", "");
		}

		tpTelegramData.parse_funcID = tpTelegramData.funcID;

		return true;
	}

}
