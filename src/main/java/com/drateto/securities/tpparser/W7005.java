/*
 * Parses a login response telegram whose CRLF-separated lines are a header, then zero or more
 * account lines, then optional parameter lines. Each header piece is keyed by its first character
 * and fills a new UserInfo, the ACCInfo and UserGroup singletons, an AccountsObject, and up to
 * four extra-login slots. The three MAM helpers each load the account list stored under prodID +
 * ID + "MAM", change it, and save it again. After the accounts are read, hidden-account flags are
 * applied. The user is then either added as the first group member, with the remaining lines
 * passed to parseTPParams, or merged into the existing group.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class W7005 extends BaseTPParser {
    @Override
    public boolean parseTelegram(final Context context, final TPTelegramData data, final String telegram ) {
        // The login status is set before any field is read, so the user counts as logged in even
        // if the header carries a failure message.
        final UserInfo uin = new UserInfo();
        uin.setLoginStatus(true);

        // The first line is the header and each following line starting with "|>" is an account.
        // The first line that is neither ends the loop, and its index marks where the parameter
        // lines start.
        final String[] lines = telegram.split("\r\n");

        final AccountsObject accounts = new AccountsObject();
        // This stays empty unless a "Q" piece appears. SetLoginFaileID_MAM splits it on commas.
        String failedID = "";

        // The outer key names a slot ("FisrtID", "SecondID", "ThirdID" or "FourthID"). The inner
        // keys are "ID:", "NAME:", "MSG:" and "BD:", which CheckLoginID_MAM reads back.
        final HashMap<String, HashMap<String, String>> loginMap = new HashMap<>();
        // The counter is declared outside the loop so that its value after a break can be used to
        // cut the parameter lines from the telegram.
        int i = 0;
        for (i = 0; i < lines.length; ++i) {
            Logger.debug(lines[i]);
            if (i == 0) {
                // The character class makes the pipe literal, so the split is on "|>". For
                // example, "|>1Y|>P3" gives "", "1Y" and "P3", and the empty piece is skipped.
                final String[] tmp = lines[i].split("[|]>");
                final StringBuffer sbuf = new StringBuffer();
                for (int j = 0; j < tmp.length; ++j) {
                    if (tmp[j].length() > 0) {
                        if (sbuf.length() > 0)
                            sbuf.delete(0, sbuf.length());

                        // The piece is trimmed, its first character is the tag, and the rest,
                        // trimmed again, is the value. The checks run in order, so the first
                        // matching prefix wins.
                        sbuf.append(tmp[j].trim());
                        if (sbuf.toString().startsWith("0")) {
                            // The IP value is written both to the user and to the ACCInfo
                            // singleton.
                            uin.setIP(sbuf.substring(1, sbuf.length()).trim());
                            ACCInfo.getInstance().setPhoneIP(sbuf.substring(1, sbuf.length()).trim());
                        }
                        else if (sbuf.toString().startsWith("1")) {
                            // The flag is true only when the value is exactly "Y". Any other text,
                            // or an empty value, gives false.
                            uin.setFirst(sbuf.substring(1, sbuf.length()).trim().equals("Y"));
                        } else if (sbuf.toString().startsWith("A")) {
                            uin.setPersonalID(sbuf.substring(1, sbuf.length()).trim()); // ID
                        } else if (sbuf.toString().startsWith("B")) {
                            uin.setName(sbuf.substring(1, sbuf.length()).trim());
                        } else if (sbuf.toString().startsWith("C")) {
                            uin.setMSG(sbuf.substring(1, sbuf.length()).trim());
                        }
                        else if (sbuf.toString().startsWith("a")) {
                            uin.setBIRTHDAY(sbuf.substring(1, sbuf.length()).trim());
                        }
                        else if (sbuf.toString().startsWith("D") || sbuf.toString().startsWith("E") ||
                                sbuf.toString().startsWith("F") || sbuf.toString().startsWith("b")) {
                            // An existing slot map is reused, so the fields of one slot can arrive
                            // in any order and still accumulate in the same map.
                            HashMap<String, String> loginMap_1 = loginMap.containsKey("FisrtID") ? loginMap.get("FisrtID") : new HashMap<String, String>();
                            if (sbuf.toString().startsWith("D")) {
                                // A "D" piece that contains the DLGMODE= marker is a mode setting,
                                // not the first slot's ID. replaceFirst strips the marker, so
                                // "DLGMODE=X" yields "X".
                                if (sbuf.toString().contains("DLGMODE=")) {
                                    String dlg = sbuf.toString().replaceFirst("DLGMODE=","");
                                    // The mode is kept only when the group has no user at index 0.
                                    // That is the same case in which the accounts object reaches
                                    // parseTPParams.
                                    if (UserGroup.getInstance().getUser(0) == null)
                                        accounts.setDLGMODE(dlg);
                                }
                                else {
                                    loginMap_1.put("ID:", sbuf.substring(1, sbuf.length()).trim());
                                }
                            }
                            else if (sbuf.toString().startsWith("E"))
                                loginMap_1.put("NAME:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("F"))
                                loginMap_1.put("MSG:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("b"))
                                loginMap_1.put("BD:", sbuf.substring(1, sbuf.length()).trim());
                            // The slot map is stored back each time, so a map created just above
                            // is registered under its slot.
                            loginMap.put("FisrtID", loginMap_1);

                        } else if (sbuf.toString().startsWith("G") || sbuf.toString().startsWith("H") ||
                                sbuf.toString().startsWith("I") || sbuf.toString().startsWith("c")) {
                            HashMap<String, String> loginMap_2 = loginMap.containsKey("SecondID") ? loginMap.get("SecondID") : new HashMap<String, String>();
                            if (sbuf.toString().startsWith("G"))
                                loginMap_2.put("ID:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("H"))
                                loginMap_2.put("NAME:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("I"))
                                loginMap_2.put("MSG:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("c"))
                                loginMap_2.put("BD:", sbuf.substring(1, sbuf.length()).trim());
                            loginMap.put("SecondID", loginMap_2);

                        } else if (sbuf.toString().startsWith("J") || sbuf.toString().startsWith("K") ||
                                sbuf.toString().startsWith("L") || sbuf.toString().startsWith("d")) {
                            HashMap<String, String> loginMap_3 = loginMap.containsKey("ThirdID") ? loginMap.get("ThirdID") : new HashMap<String, String>();
                            if (sbuf.toString().startsWith("J"))
                                loginMap_3.put("ID:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("K"))
                                loginMap_3.put("NAME:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("L"))
                                loginMap_3.put("MSG:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("d"))
                                loginMap_3.put("BD:", sbuf.substring(1, sbuf.length()).trim());
                            loginMap.put("ThirdID", loginMap_3);

                        } else if (sbuf.toString().startsWith("M") || sbuf.toString().startsWith("N") ||
                                sbuf.toString().startsWith("O") || sbuf.toString().startsWith("e")) {
                            HashMap<String, String> loginMap_4 = loginMap.containsKey("FourthID") ? loginMap.get("FourthID") : new HashMap<String, String>();
                            if (sbuf.toString().startsWith("M"))
                                loginMap_4.put("ID:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("N"))
                                loginMap_4.put("NAME:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("O"))
                                loginMap_4.put("MSG:", sbuf.substring(1, sbuf.length()).trim());
                            else if (sbuf.toString().startsWith("e"))
                                loginMap_4.put("BD:", sbuf.substring(1, sbuf.length()).trim());
                            loginMap.put("FourthID", loginMap_4);
                        } else if (sbuf.toString().startsWith("P")) { // account count
                            // The count is stored as the raw string and is not parsed to a number
                            // here.
                            uin.setAccountCount(sbuf.substring(1, sbuf.length()).trim());
                        } else if (sbuf.toString().startsWith("Q")) {  // failed id
                            // The value is also held locally, because SetLoginFaileID_MAM is
                            // called with it after every piece has been read.
                            failedID = sbuf.substring(1, sbuf.length()).trim();
                            uin.setFAILEID(failedID);
                        } else if (sbuf.toString().startsWith("S")) {
                            uin.setKEY(sbuf.substring(1, sbuf.length()).trim());
                        } else if (sbuf.toString().startsWith("Y")) {
                            // This value goes to the UserGroup singleton, not to the user being
                            // built.
                            UserGroup.getInstance().setMKEY(sbuf.substring(1, sbuf.length()).trim());
                        } else if (sbuf.toString().startsWith("Z")) {
                            uin.InvestmentAdviserPermission = sbuf.substring(1, sbuf.length()).trim().equals("Y");
                        } else if (sbuf.toString().startsWith("f")) {
                            // The check code is written into ACCInfo, which W7006 also sets from
                            // its own telegram.
                            ACCInfo.getInstance().ServerCHKCODE = sbuf.substring(1, sbuf.length()).trim();
                        } else if (sbuf.toString().startsWith("i")) {
                            ACCInfo.getInstance().setForwardFuncId(sbuf.substring(1, sbuf.length()).trim());
                        } else if (sbuf.toString().startsWith("j")) {
                            //Y : 登入密碼已過期
                            ACCInfo.getInstance().setLoginPwdExpired(sbuf.substring(1, sbuf.length()).trim().equals("Y"));
                        }
                    }
                }

                // This call comes only after the whole header is read, because it needs the final
                // personal ID and all filled slots. It also sets the user's FAILEMSG when a stored
                // list exists.
                CheckLoginID_MAM(uin, loginMap, context, data);

                // This runs after CheckLoginID_MAM, so it reloads the stored list that was just
                // saved and then marks the failed IDs in it. Both methods may resolve the key ID
                // differently.
                SetLoginFaileID_MAM(uin.getPersonalID(), failedID, context, data);

            }
            else if (lines[i].startsWith("|>")) {
                // Each account line becomes a UserDetailInfo, using the tag set of
                // parse7005UserDetailInfo.
                final UserDetailInfo udi = parse7005UserDetailInfo(lines[i]);

                // An account whose ID equals the logged-in personal ID is attached to this user.
                // Any other account is merged into the stored MAM list.
                if (uin.getPersonalID().equals(udi.getID())) {
                    uin.addUserDetailInfo(udi);
                }
                else {
                    AddUserData_MAM(uin.getPersonalID(), udi, context, data);
                }
                continue;
            }
            else {
                // Reaching a line that is neither the header nor an account line ends parsing, and
                // i then points to the first parameter line.
                break;
            }
        }
        //所有行都處理完時，參數從第一行開始
        if (i >= lines.length)
            i = 0;

        // Hidden-account flags are applied only in MAM mode.
        if( true == ACCInfo.getInstance().getMAM() ) {
            byte[] buf = DB_Utility.getPreference(context, data.prodID + uin.getPersonalID() + "AccountHidden");
            byte[] buf_all = DB_Utility.getPreference(context, data.prodID + "AccountHidden");

            // If no per-user hidden list exists but a product-wide one does, the product-wide list
            // is moved under the per-user key and the old key is deleted. It is then read again
            // below.
            if (buf == null && buf_all != null) {
                DB_Utility.setPreference(context, data.prodID + uin.getPersonalID() + "AccountHidden", buf_all);
                DB_Utility.deletePreference(context, data.prodID + "AccountHidden");
            }

            buf = DB_Utility.getPreference(context, data.prodID + uin.getPersonalID() + "AccountHidden");

            if (buf != null) {
                // The stored value is a comma-separated list of keys, each made of TYPE + BID +
                // AC. For example, TYPE "S", BID "01" and AC "123" give "S01123". Every account
                // with a matching key is marked hidden, and keys with no match are ignored.
                final String[] bufstring = IOUtility.readString(buf).split(",");
                List<UserDetailInfo> account = uin.getAllAccountList();

                for (int k = 0; k < bufstring.length; k++) {
                    for (int j = 0; j < account.size(); j++) {
                        UserDetailInfo info = account.get(j);
                        if (bufstring[k].equals(info.getTYPE() + info.getBID() + info.getAC())) {
                            info.setHiddenStatus("Y");
                        }
                    }
                }
            }
        }

        // initialAccount runs after every account is added and every hidden flag is set.
        uin.initialAccount();

        UserGroup group = UserGroup.getInstance();
        // With no user at index 0, this login becomes the first group member and the parameter
        // lines are parsed. Otherwise the user is merged into the existing group using the
        // account-login flag.
        if(group.getUser(0)==null){
            group.add(0, uin);

            final String[] params = new String[lines.length - i];
            for (int k = 0; k < params.length; ++k) {
                params[k] = lines[i];
                i++;
            }

            parseTPParams(context,data,params,accounts,TPParameters.getInstance());
        }
        else{
            final boolean isTAB = data.isAccountLogin;
            group.appendUIDAndPWToUserInfo(uin, isTAB);
            group.update(uin, isTAB);
        }

        // This records which function was just parsed. The method returns true on every path.
        data.parse_funcID = data.funcID;

        return true;
    }

    /**
     * Merges one account that belongs to another login ID into the stored MAM list. Stored entries
     * whose ID equals the account's ID, or whose non-empty login AC equals its AC, are marked
     * logged in and given the account. The list is saved even if nothing matched. If no list is
     * stored or it fails to load, nothing happens.
     */
    private void AddUserData_MAM(String ID , UserDetailInfo udi , Context context ,TPTelegramData data ){


        // In mode 1, with combined account IDs on and a keyed-in AC present, the list key uses the
        // keyed-in BID + AC instead of the personal ID.
        if(ACCInfo.getInstance().Login_7005_Mode == 1 &&
                ACCInfo.getInstance().isLOGIN_COMBINE_ACCOUNT_ID() &&
                ACCInfo.getInstance().getKeyInAC() != null
                ){
            ID = ACCInfo.getInstance().getKeyInBID() + ACCInfo.getInstance().getKeyInAC();
        }

        // For CBS, a non-empty keyed-in BID selects the BID + AC key whatever the mode.
        if(ACCInfo.getInstance().getTPProdID().equals("CBS")){
            //CBS改鍵入帳號BID+AC
            if( !TextUtils.isEmpty(ACCInfo.getInstance().getKeyInBID())){
                ID = ACCInfo.getInstance().getKeyInBID() + ACCInfo.getInstance().getKeyInAC();
            }
        }

        final UserInfo info[] = loadAccountListFromSQLlite(data.prodID + ID + "MAM" , context );

        if(info != null) {
            for (int i = 0; i < info.length; i++) {

                if (info[i].getID().equals(udi.getID()) || (!TextUtils.isEmpty(info[i].getLoginAC()) && info[i].getLoginAC().equals(udi.getAC()))) {
                    info[i].setLoginStatus(true);
                    info[i].addUserDetailInfo(udi);
                }
            }

            TPUtil.saveAccountListToSQLlite(context, data.prodID, data.isAccountLogin, ID, info);
        }
    }

    /**
     * 依登入結果更新已存的MAM帳號，並收集各帳號的訊息
     */
    private void CheckLoginID_MAM(UserInfo uin , HashMap<String, HashMap<String,String>> loginMap ,Context context,TPTelegramData data ){

        // This collects messages across every matched entry. For TTB each entry adds "MSG;". Other
        // products add "ID,MSG;", so two entries give "ID1,M1;ID2,M2;".
        final StringBuffer failid = new StringBuffer();

        String id = uin.getPersonalID();

        // The key is chosen by the same override rules as in AddUserData_MAM.
        if(ACCInfo.getInstance().isLOGIN_COMBINE_ACCOUNT_ID() &&
                ACCInfo.getInstance().getKeyInBID() != null &&
                ACCInfo.getInstance().getKeyInAC() != null &&
                ACCInfo.getInstance().Login_7005_Mode == 1
                ){
            id = ACCInfo.getInstance().getKeyInBID() + ACCInfo.getInstance().getKeyInAC();
        }

        if(ACCInfo.getInstance().getTPProdID().equals("CBS")){
            //CBS改鍵入帳號BID+AC
            if( !TextUtils.isEmpty(ACCInfo.getInstance().getKeyInBID())){
                id = ACCInfo.getInstance().getKeyInBID() + ACCInfo.getInstance().getKeyInAC();
            }
        }

        final UserInfo info[] = loadAccountListFromSQLlite(data.prodID + id + "MAM" , context );

        if(info != null) {
            for (int i = 0; i < info.length; i++) {

                // For each stored entry, the slots are searched and the first one whose ID matches
                // the entry's ID or non-empty login AC is applied. HashMap iteration order is not
                // defined, so the order in which slots are checked is not fixed.
                for( String key : loginMap.keySet() ) {

                    HashMap<String, String> login = loginMap.get(key);

                    if(info[i].getID().equals(login.get("ID:")) || (!TextUtils.isEmpty(info[i].getLoginAC()) && info[i].getLoginAC().equals(login.get("ID:")))){
                        if(!TextUtils.isEmpty(login.get("MSG:"))){
                            info[i].setMSG(login.get("MSG:"));
                            if( data.prodID.equals("TTB")){
                                failid.append(login.get("MSG:"));
                                failid.append(";");
                            }
                            else{
                                failid.append(login.get("ID:"));
                                failid.append(",");
                                failid.append(login.get("MSG:"));
                                failid.append(";");
                            }

                        }

                        // failid is cumulative, so details are removed only while no message has
                        // been collected so far. For example, entry A with no message loses its
                        // details, entry B with a message keeps them, and entry C after B keeps
                        // them too.
                        if(TextUtils.isEmpty(failid)){
                            info[i].removeUserDetailInfo();
                        }
                        // Every matched entry is marked logged in, even when it carries a message.
                        info[i].setLoginStatus(true);
                        if(!TextUtils.isEmpty(login.get("NAME:"))){
                            info[i].setName(login.get("NAME:"));
                        }
                        if(!TextUtils.isEmpty(login.get("BD:")))
                            info[i].setBIRTHDAY(login.get("BD:"));
                        break;
                    }
                }
            }

            // FAILEMSG and the save both happen only when a stored list was loaded.
            uin.setFAILEMSG(failid.toString());
            TPUtil.saveAccountListToSQLlite(context, data.prodID, data.isAccountLogin, id, info);
        }

    }

    /**
     * 將登入失敗的MAM帳號設為未登入並清除密碼
     */
    private void SetLoginFaileID_MAM(String ID,String FaileID ,Context context,TPTelegramData data ){

        // In mode 1, a keyed-in BID or AC replaces the key ID with BID + AC, even when one of the
        // two is empty.
        if(!TextUtils.isEmpty(ACCInfo.getInstance().getKeyInBID()) || !TextUtils.isEmpty(ACCInfo.getInstance().getKeyInAC())) {

            if(ACCInfo.getInstance().Login_7005_Mode == 1){
                ID = ACCInfo.getInstance().getKeyInBID() + ACCInfo.getInstance().getKeyInAC();
            }
        }

        List<UserInfo> AL = new ArrayList<UserInfo>();

        // An empty failedID splits to a single empty element, so the matching loop below still
        // runs once.
        String[] FaileIDs = FaileID.split(",");

        final UserInfo info[] = loadAccountListFromSQLlite(data.prodID + ID + "MAM" , context );
        if(info != null) {
            if (FaileIDs.length > 0) {
                for (int j = 0; j < FaileIDs.length; j++) {
                    for (int i = 0; i < info.length; i++) {

                        // A failed entry is logged out and its password cleared. Any other entry
                        // is logged out only if it has no saved password. This check is repeated
                        // once for each failed ID.
                        if (info[i].getID().equals(FaileIDs[j]) || (!TextUtils.isEmpty(info[i].getLoginAC()) && info[i].getLoginAC().equals(FaileIDs[j]))) {
                            info[i].setLoginStatus(false);
                            info[i].setPWD("");
                        }
                        else {
                            if(TextUtils.isEmpty(info[i].getPWD())){
                                info[i].setLoginStatus(false);
                            }
                        }
                    }
                }
                // For KGI, only entries that are still logged in are kept and written directly as
                // a UserInfo array. If none remain, the stored list is left as it was. Other
                // products save the whole list through TPUtil.
                if (data.prodID.equals("KGI")) {
                    for (int j = 0; j < info.length; j++) {
                        if(info[j].isLogin()){
                            AL.add(info[j]);
                        }
                    }
                    //AL有資料才清除SQLlite及儲存
                    if (!AL.isEmpty()) {
                        UserInfo[] newinfo = new UserInfo[AL.size()];
                        for (int i = 0; i < AL.size(); i++){
                            newinfo[i] = AL.get(i);
                        }
                        try {
                            DB_Utility.setPreference(context, data.prodID + ID + "MAM", DB_Utility.getBytes(newinfo));
                        } catch (IOException e) {
                            e.printStackTrace();

                        }

                    }

                } else {
                    TPUtil.saveAccountListToSQLlite(context, data.prodID, data.isAccountLogin, ID, info);
                }
            }
            // Entries from the fifth position on are logged out with their passwords cleared, and
            // the full loaded array is saved after each one. This happens whether or not any
            // failed IDs were given.
            for(int j = 0 ;j < info.length ;j++){
                if(j>=4){

                    info[j].setLoginStatus(false);
                    info[j].setPWD("");
                    TPUtil.saveAccountListToSQLlite(context, data.prodID, data.isAccountLogin, ID, info);
                }
            }
        }
    }

    /**
     * Reads the preference at the given key and deserializes it as a UserInfo array. IO and class
     * errors are swallowed and yield null, which each caller treats as no stored list.
     */
    private UserInfo[] loadAccountListFromSQLlite(String userAC,Context context) {
        byte[] buf = DB_Utility.getPreference(context, userAC);
        UserInfo[] info = null;
        try {
            info = (UserInfo[]) DB_Utility.getObject(buf);
        } catch (IOException | ClassNotFoundException e) {
        }

        return info;
    }

    /**
     * 解析登入成功後要ID的電文
     */
    private UserDetailInfo parse7005UserDetailInfo(final String line) {
        // This uses the same "|>" split as the header, with empty pieces skipped.
        final String[] data = line.split("[|]>");

        final UserDetailInfo udi = new UserDetailInfo();

        final StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < data.length; ++i) {
            if (data[i].length() <= 0)
                continue;

            if (sbuf.length() > 0)
                sbuf.delete(0, sbuf.length());

            // Unlike the header, the piece is not trimmed first, so the tag must be its very first
            // character. The T, R, U, W, X and g values keep their spacing.
            sbuf.append(data[i]);

            String tmp = sbuf.toString();
            if (tmp.startsWith("2")) {
                udi.setID(tmp.substring(1, tmp.length()).trim());
            } else if (tmp.startsWith("3")) {
                udi.setBID(tmp.substring(1, tmp.length()).trim());
            } else if (tmp.startsWith("4")) {
                udi.setAC(tmp.substring(1, tmp.length()).trim());
            } else if (tmp.startsWith("5")) {
                udi.setSIGN(tmp.substring(1, tmp.length()).trim());
            } else if (tmp.startsWith("6")) {
                udi.setBIDNAME(tmp.substring(1, tmp.length()).trim());
            } else if (tmp.startsWith("7")) {
                udi.setTYPE(tmp.substring(1, tmp.length()).trim());
            } else if (tmp.startsWith("8")) {
                // Both the CA flag and the loan flag are true only for exactly "Y".
                udi.setNeedCA(tmp.substring(1, tmp.length()).trim().equals("Y"));
            } else if (tmp.startsWith("9")) {
                udi.setAvailableLoan(tmp.substring(1, tmp.length()).trim().equals("Y"));
            } else if (tmp.startsWith("T")) {
                udi.setUSERNAME(tmp.substring(1, tmp.length()));
            } else if (tmp.startsWith("R")) {
                udi.setFTemp(tmp.substring(1, tmp.length()));
            } else if (tmp.startsWith("U")) {
                udi.setTOUCHSTR(tmp.substring(1, tmp.length()));
            } else if (tmp.startsWith("W")) {
                udi.setSTKDayTradeFlag(tmp.substring(1, tmp.length()));
            } else if (tmp.startsWith("X")) {
                udi.setStockDT_Msg(tmp.substring(1, tmp.length()));
            } else if (tmp.startsWith("g")) {
                // The "g" value sets both the bid account and the display name, and it sets the
                // global use7005Name flag, which is never reset here.
                String account = tmp.substring(1, tmp.length());
                udi.setBidAcc(account);
                udi.setDisplayAccName(account);
                ACCInfo.getInstance().use7005Name = true;
            }
        }

        return udi;
    }
}
