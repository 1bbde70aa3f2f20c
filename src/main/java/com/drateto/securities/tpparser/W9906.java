/*
 * Parses a report list line by line. Each line's first "|>" is dropped and the rest is split. Tag
 * 1 sets data.repTotal, tags 2 to 6 have their digit stripped in place, and tag 8 sets the ACCInfo
 * check code. Every line but the first is stored, as its array of parts, in the Vector
 * data.repItem.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Vector;

public class W9906 extends BaseTPParser{

	@Override
	public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {
		Vector btmp = new Vector();

        final String[] sourceArray = rcvmsg.split("\r\n");

        for (int index = 0; index < sourceArray.length; index++) {
            // "|>13|>8CK" becomes ["13", "8CK"]; dropping the first "|>" avoids an empty leading
            // element.
            final String[] mainValue = sourceArray[index].replaceFirst("[|]>", "").split("[|]>");

            for (int index2 = 0; index2 < mainValue.length; index2++) {
                // 筆數
                if (mainValue[index2].startsWith("1")) {
                    // A non-numeric count makes parseInt throw NumberFormatException.
                    data.repTotal = Integer.parseInt(mainValue[index2].replaceFirst("1", ""));
                }
                else if (mainValue[index2].startsWith("2")) {
                    mainValue[index2] = mainValue[index2].replaceFirst("2", "");
                }
                else if (mainValue[index2].startsWith("3")) {
                    mainValue[index2] = mainValue[index2].replaceFirst("3", "");
                }
                else if (mainValue[index2].startsWith("4")) {
                    mainValue[index2] = mainValue[index2].replaceFirst("4", "");
                }
                else if (mainValue[index2].startsWith("5")) {
                    mainValue[index2] = mainValue[index2].replaceFirst("5", "");
                }
                else if (mainValue[index2].startsWith("6")) {
                    mainValue[index2] = mainValue[index2].replaceFirst("6", "");
                }
                // CHKCODE
                else if (mainValue[index2].startsWith("8")) {
                    ACCInfo.getInstance().ServerCHKCODE = mainValue[index2].replaceFirst("8", "");
                }
            }
            // 第二行起加入結果
            if (index > 0) {
                // The first line is the header. Stored arrays keep the digit on any part outside
                // tags 2 to 6.
                btmp.add(mainValue);
            }
        }

        data.repItem=btmp;

        return true;
	}
}
