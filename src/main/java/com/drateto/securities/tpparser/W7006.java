/*
 * Handles a one-line account telegram by turning it into a single account that needs CA, then
 * adding a new logged-in user to UserGroup. The user is keyed by the ID from the telegram and a
 * password read from a local file. Telegrams with any other line count add nothing but still
 * return true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

public class W7006 extends BaseTPParser {

    /**
     * Both fields are shared with parseUserDetailInfo: the context lets it load the account type
     * file, and ID is filled as a side effect of parsing.
     */
    private Context context;
    private String ID;


    @Override
    public boolean parseTelegram(Context context, TPTelegramData data, String telegram) {
        this.context = context;
        final UserInfo uin = new UserInfo();
        final String[] lines = telegram.split("\r\n");

        // Only a telegram of exactly one line is handled.
        if (lines != null && lines.length == 1){
            final String MP = IOUtility.readString(IOUtility.loadFile(context, "FbsAddMultikeyMP"));

            UserDetailInfo udi = parseUserDetailInfo(lines[0]);
            // CA is always required for this account, whatever the telegram says.
            udi.setNeedCA(true);
            uin.addUserDetailInfo(udi);
            uin.initialAccount();

            UserGroup group = UserGroup.getInstance();
            // ID was set while parsing the line. If the line had no "1" piece, ID keeps its value
            // from an earlier call on this instance, or null.
            group.setUserKeyInID(ID);
            group.setUserKeyInPW(MP);

            // The ID and password are appended before the login flag is set and the user is added.
            // The add uses no index, unlike the first-login path in W7005.
            group.appendUIDAndPWToUserInfo(uin, true);
            uin.setLoginStatus(true);
            group.add(uin);
        }
        return true;
    }


    /**
     * 解析帳號資料電文
     *
     * @param line 原始電文
     * @return 帳號資料物件
     */
    private UserDetailInfo parseUserDetailInfo(final String line) {
        final String[] data = line.split("[|]>");
        final UserDetailInfo udi = new UserDetailInfo();

        final StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < data.length; ++i) {
            if (data[i].length() <= 0)
                continue;

            if (sbuf.length() > 0)
                sbuf.delete(0, sbuf.length());

            // Pieces are trimmed, but the "0" and "1" values are not trimmed again after the tag
            // is removed.
            sbuf.append(data[i].trim());

            if (sbuf.toString().startsWith("0")) {
                udi.setUSERNAME(sbuf.substring(1, sbuf.length()));
            } else if (sbuf.toString().startsWith("1")) {
                udi.setID(sbuf.substring(1, sbuf.length()));
                ID = sbuf.substring(1, sbuf.length()).toString();
            } else if (sbuf.toString().startsWith("2")) {
                udi.setBID(sbuf.substring(1, sbuf.length()).trim());
            } else if (sbuf.toString().startsWith("3")) {
                udi.setAC(sbuf.substring(1, sbuf.length()).trim());
            } else if (sbuf.toString().startsWith("4")) {
                ACCInfo.getInstance().ServerCHKCODE = sbuf.substring(1, sbuf.length()).trim();
            }
        }
        // The account type comes from a local file rather than from the telegram.
        final String TYPE = IOUtility.readString(IOUtility.loadFile(context, "FbsAddMultikeyAccountType"));
        udi.setTYPE(TYPE);

        return udi;
    }
}
