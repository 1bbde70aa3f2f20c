package com.drateto.securities.tpparser;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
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
import java.util.List;

public class TTBW7003 extends BaseTPParser implements Parcelable {

    /**
     * Static, so every instance shares it and the last write wins: SaveContent writes it on a
     * background thread, CREATOR writes it when reading a parcel, and writeToParcel reads it.
     */
    private static String content;

    /**
     * Set at the start of parseTelegram and read by parseUserInfo when it stores the U field, so
     * parseUserInfo relies on parseTelegram having run first on this instance.
     */
    private Context context;

    /**
     * Index into the split lines of the first line after the detail records. parseUserInfo sets it
     * and parseTelegram reads it right after, so the two calls must stay in that order.
     */
    protected int detailStart = 0;

    /**
     * Only assigned when a header carries a V field; otherwise it keeps its previous value, or
     * null on a fresh instance.
     */
    private String[] VList = null;

    /**
     * Both values are read from the singleton once, when the instance is created, so later changes
     * to ACCInfo.isW7006 do not reach an instance that already exists.
     */
    private ACCInfo accInfo = ACCInfo.getInstance();

    private boolean isw7006 = ACCInfo.getInstance().isW7006;


    static String setContent(String val){
        content = val;
        return val;
    }

    /**
     * Runs on its own thread, started from parseTelegram. Until it finishes, getContent still
     * returns the earlier value. getBytes() uses the platform default charset.
     */
    private class SaveContent implements Runnable {
        private String message;

        public SaveContent(String v){
            message = v;
        }

        @Override
        public void run() {
            setContent(IOUtility.byte2Hex(message.getBytes()));
        }
    }

    public static String getContent() {
        return content;
    }

    /**
     * Reads the preference bytes under the given key and casts the object DB_Utility.getObject
     * rebuilds from them to UserInfo[]. An IOException or ClassNotFoundException is swallowed and
     * gives null, which the caller checks.
     */
    private UserInfo[] loadAccountListFromSQLlite(String name, Context context) {

        byte[] buf = DB_Utility.getPreference(context, name);
        UserInfo[] list = null;

        try {
            list = (UserInfo[]) DB_Utility.getObject(buf);
        } catch (IOException e) {

        } catch (ClassNotFoundException e) {

        }
        return list;
    }

    protected UserInfo parseUserInfo(TPTelegramData tpTelegramData,
                                     String[] contents) {
        UserInfo userInfo = new UserInfo();
        int startRecord;
        // stays contents.length when no line after the header ends the detail records
        int firstOtherRecord = contents.length;
        ACCInfo single = ACCInfo.getInstance();
        // Computed once before the loop, so clearing the stored BID and AC after the first match
        // does not turn single mode off for the remaining records.
        boolean singleLogin = single.isMAM_SINGLE() && single.getSingle_BID().equals("") == false && single.getSingle_AC().equals("") == false;
        userInfo.setLoginStatus(true);

        for (startRecord = 0; startRecord < contents.length; startRecord++) {
            Logger.debug(contents[startRecord]);


            if (startRecord == 0) {
                // "[|]>" is a regex for a literal "|" followed by ">". A line that begins with
                // "|>" yields an empty first piece, which the length check skips. Example:
                // "|>03|>1Y" gives "", "03" and "1Y", which set the account count to "3" and first
                // to true.
                String[] data = contents[startRecord].split("[|]>");
                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < data.length; i++) {

                    if (data[i].length() > 0) {
                        // The buffer is emptied and refilled with each trimmed piece, so s is
                        // always exactly the current field. The tag is its first character and the
                        // value is the trimmed remainder.
                        if (buffer.length() > 0){
                            buffer.delete(0, buffer.length());
                        }
                        buffer.append(data[i].trim());
                        String s = buffer.toString();

                        if (s.startsWith("0")) {
                            userInfo.setAccountCount(s.substring(1,
                                    s.length()).trim());
                        }
                        else if (s.startsWith("1")) {
                            userInfo.setFirst(s.substring(1, s.length()).trim().equals("Y"));
                        }
                        else if (s.startsWith("2")) {
                            userInfo.setCertStatus(s.substring(1, s.length()).trim());
                        }
                        else if (s.startsWith("3")) {
                            userInfo.setMSG(s.substring(1, s.length()).trim());
                        }
                        else if (s.startsWith("4")) {
                            // The IP also goes into the ACCInfo singleton as the phone IP.
                            String ip = s.substring(1).trim();
                            userInfo.setIP(ip);
                            ACCInfo accInfo = ACCInfo.getInstance();
                            accInfo.setPhoneIP(ip);
                        } else if (s.startsWith("5")) {
                            userInfo.setDate(s.substring(1, s.length()).trim());
                        } else if (s.startsWith("6")) {
                            userInfo.setName(s.substring(1, s.length()).trim());

                        } else if (s.startsWith("7")) {
                            userInfo.setSex(s.substring(1, s.length()).trim());

                        } else if (s.startsWith("C")) {
                            userInfo.setPersonalID(s.substring(1, s.length()).trim());

                        } else if (s.startsWith("I")) {
                            userInfo.setKEY(s.substring(1, s.length()).trim());

                        } else if (s.startsWith("J")) {
                            userInfo.setCACODE(s.substring(1, s.length()).trim());

                        } else if (s.startsWith("M")) {
                            userInfo.setBIRTHDAY(s.substring(1, s.length()).trim());

                        } else if (s.startsWith("W")) {

                            // A non-empty value that differs from ACCInfo.CHKCODE clears
                            // MatchWithCHKCODE. Nothing here sets it back to true, so an earlier
                            // false stays false.
                            String t = s.substring(1, s.length()).trim();
                            ACCInfo aci = ACCInfo.getInstance();

                            if (!TextUtils.isEmpty(t)) {
                                if (!aci.CHKCODE.equals(t)) {
                                    aci.MatchWithCHKCODE = false;
                                }
                            }

                        } else if (s.startsWith("R")) {

                            String t = s.substring(1, s.length()).trim();
                            if (!TextUtils.isEmpty(t)) {
                                if (t.contains("=")) {
                                    // The value is a comma list of key=value pairs with
                                    // case-insensitive keys. Example: "hkt=1,SST=2" sets HKT to
                                    // "1" and SST to "2". A pair with no "=" throws at pair[1];
                                    // that is caught and printed, and the next pair is still read.
                                    // Unknown keys are ignored.
                                    String[] arr = t.split(",");
                                    int count = arr.length;
                                    for (int k = 0; k < count; k++) {
                                        try {
                                            String[] pair = arr[k].split("=");
                                            String key = pair[0];
                                            String value = pair[1];
                                            key = key.toUpperCase();
                                            if (key.equals("HKT")) {
                                                userInfo.HKT = value;
                                            } else if (key.equals("SST")) {
                                                userInfo.SST = value;
                                            } else if (key.equals("UST")) {
                                                userInfo.UST = value;
                                            }


                                        } catch (Exception err) {
                                            err.printStackTrace();

                                        }
                                    }
                                }
                            }

                        } else if (s.startsWith("U")) {
                            UserGroup ug = UserGroup.getInstance();

                            String uKey = s.substring(1, s.length()).trim();
                            ug.setMKEY(uKey);

                            // FBS keeps the MKEY in the phone database
                            if (accInfo.getTPProdID().equals("FBS")) {
                                // The check uses the accInfo field, not the local variable
                                // declared in the "4" branch. It stores the key through
                                // IOUtility.readBytes under "FBSMKEY" using the context field.
                                PhoneDatabaseUtil.setPreference(context, "FBSMKEY", IOUtility.readBytes(uKey));
                            }

                        } else if (s.startsWith("V")) {
                            String vv = s.substring(1, s.length()).trim();
                            // Each ";" entry is later split on commas by parseTelegram, which uses
                            // fields 2 and 3 as BID and AC.
                            VList = vv.split(";");
                        }
                    }
                }
            } else {
                if (contents[startRecord].startsWith("|>")) {
                    ACCInfo aci = ACCInfo.getInstance();
                    UserDetailInfo userDetailInfo = parseUserDetailInfo(contents[startRecord]);
                    // In single mode with both a BID and an AC set, only the record that matches
                    // them is kept. The stored BID and AC are then cleared; the mode was taken
                    // before the loop, so later records are still dropped.
                    if (singleLogin) {
                        // Example: with single BID "123" and single AC "456", only the first
                        // record whose BID is "123" and AC is "456" is added. Every other record
                        // is dropped.
                        if (aci.getSingle_BID().equals(userDetailInfo.getBID()) && aci.getSingle_AC().equals(userDetailInfo.getAC())) {
                            userInfo.addUserDetailInfo(userDetailInfo);
                            aci.setSingle_BID("");
                            aci.setSingle_AC("");
                        }
                    } else {
                        userInfo.addUserDetailInfo(userDetailInfo);
                    }
                } else {
                    // A line that is not a "|>" record marks where the trailing lines for
                    // parseTPParams start.
                    firstOtherRecord = startRecord;
                    break;
                }

            }
        }
        // With no such line, the value stays contents.length, and parseTelegram then copies no
        // trailing lines.
        setDetailStart(firstOtherRecord);
        return userInfo;
    }

    protected int getDetailStart() {
        return detailStart;
    }

    protected void setDetailStart(int detailStart) {
        this.detailStart = detailStart;
    }

    /**
     * Always returns true. Failures inside the called helpers are either caught there or propagate
     * as exceptions.
     */
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpTelegramData,
                                 String contentString) {

        this.context = context;

        if(accInfo.getTPProdID().equals("FBS")){
            // Only for the FBS product, the raw reply is converted on a separate thread. The parse
            // below does not wait for it.
            new Thread(new SaveContent(contentString)).start();
        }

        // Only an exact CRLF separates lines; a bare "\n" leaves text on the same line.
        String[] contents = contentString.split("\r\n");

        UserInfo userInfo = parseUserInfo(tpTelegramData, contents);

        // Stored groups live under prodID + personal ID + "MAM". Every group is first set to
        // logged out. It is set back to logged in only when the first account in its list matches
        // the BID and AC of some V entry. The whole array is then saved back.
        if (isw7006) {
            // Load accounts information from SQLite and set the login status of those found in VList
            UserInfo[] accountGroup = loadAccountListFromSQLlite(
                    tpTelegramData.prodID + userInfo.getPersonalID() + "MAM",
                    context);

            if (accountGroup != null && accountGroup.length > 0) {
                for (int a = 0; a < accountGroup.length; a++) {
                    List<UserDetailInfo> list = accountGroup[a].getAllAccountList();
                    accountGroup[a].setLoginStatus(false);
                    if (list != null && VList != null && VList.length > 0) {
                        for (int i = 0; i < VList.length; i++) {
                            String[] arr = VList[i].split(",");
                            // Example: the V entry "x,y,123,456" yields BID "123" and AC "456".
                            // Entries with fewer than four comma fields are skipped.
                            if (arr != null && arr.length > 3) {
                                String currentBID = arr[2];
                                String currentAC = arr[3];
                                if ((list.get(0).getAC().equals(currentAC)) &&
                                        (list.get(0).getBID().equals(currentBID))) {
                                    accountGroup[a].setLoginStatus(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                TPUtil.saveAccountListToSQLlite(context, tpTelegramData.prodID, userInfo.getPersonalID(), accountGroup);
            }
        }

        int startRecord = getDetailStart();

        // Moves a hidden list stored under the product-wide key to the per-user key, but only when
        // the per-user key has nothing. The product-wide entry is then deleted, so the read below
        // always uses the per-user key.
        byte[] accountHidden = DB_Utility.getPreference(context, tpTelegramData.prodID + userInfo.getPersonalID() + "AccountHidden");
        byte[] accountHidden_Common = DB_Utility.getPreference(context, tpTelegramData.prodID+ "AccountHidden");
        if(accountHidden == null && accountHidden_Common != null) {
            DB_Utility.setPreference(context, tpTelegramData.prodID + userInfo.getPersonalID() + "AccountHidden", accountHidden_Common);
            DB_Utility.deletePreference(context, tpTelegramData.prodID + "AccountHidden");
        }

        byte[] buf = DB_Utility.getPreference(context, tpTelegramData.prodID + userInfo.getPersonalID() + "AccountHidden");

        if(buf != null) {
            /*
                  0 ->  stock count
                  1 -> future count
                  2 -> gold count
                  3 -> exchange count
             */
            int[] Hidden_Count = new int[] {0, 0, 0, 0};

            // The stored text is a comma list of TYPE+BID+AC strings. Example: "S123456" matches
            // an account with type "S", BID "123" and AC "456", which is then marked hidden with
            // "Y". That match adds one to the stock count.
            String hiddenS_Str = IOUtility.readString(buf);

            String[] tp_UID_Arr = hiddenS_Str.split(",");

            List<UserDetailInfo> list = userInfo.getAllAccountList();

            for(int a =0; a < tp_UID_Arr.length; a++){
                for(int b = 0; b < list.size(); b++){
                    UserDetailInfo uInfo = list.get(b);
                    String tempStr = uInfo.getTYPE() + uInfo.getBID() + uInfo.getAC();
                    if(tp_UID_Arr[a].equals(tempStr)){
                        uInfo.setHiddenStatus("Y");
                        if(list.get(b).getTYPE().equals("S")) {
                            Hidden_Count[0] += 1;
                        } else if(list.get(b).getTYPE().equals("F")) {
                            Hidden_Count[1] += 1;
                        } else if(list.get(b).getTYPE().equals("G")) {
                            Hidden_Count[2] += 1;
                        } else if(list.get(b).getTYPE().equals("E")) {
                            Hidden_Count[3] += 1;
                        }
                    }
                }
            }

        }

        userInfo.initialAccount();
        String[] detailsContent;
        UserGroup userGroup = UserGroup.getInstance();

        userGroup.setAccountLoginMode(tpTelegramData.isAccountLogin);

        // Only when slot 0 is empty is the user added and the trailing lines parsed. Otherwise the
        // new info is merged into the existing user, with append true when this is not an account
        // login, and the trailing lines are not parsed.
        if (userGroup.getUser(0) == null) {
            userGroup.add(0, userInfo);
            // Copies contents[startRecord..]; none when the detail records run to the end.
            detailsContent = new String[contents.length - startRecord];
            // The loop advances startRecord itself, copying contents[startRecord..] into slots 0
            // onward.
            for (int i = 0; startRecord < contents.length; startRecord++, i++) {
                detailsContent[i] = contents[startRecord];
            }

            parseTPParams(context, tpTelegramData, detailsContent,
                    new AccountsObject(), TPParameters.getInstance());
        }
        else {
            boolean append = (!tpTelegramData.isAccountLogin);
            userGroup.appendUIDAndPWToUserInfo(userInfo, append);
            userGroup.update(userInfo, true);
        }

        tpTelegramData.parse_funcID = tpTelegramData.funcID;

        return true;
    }

    /**
     * Splits one record line the same way as the header. Unlike the header, fields F, G, H, K, L,
     * N, P, O, Q, R, S, T and "a" keep their surrounding whitespace, and Z passes the whole piece,
     * tag letter included. Tags are case-sensitive, so "a" and "A" are separate fields.
     */
    protected UserDetailInfo parseUserDetailInfo(String dataString) {

        String[] s = dataString.split("[|]>");

        UserDetailInfo userDetailInfo = new UserDetailInfo();

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < s.length; i++) {

            if (s[i].length() > 0) {
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                buffer.append(s[i]);
                String s1 = buffer.toString();

                if (s1.startsWith("8")) {
                    userDetailInfo.setTYPE(s1.substring(1, s1.length()).trim());
                } else if (s1.startsWith("9")) {
                    userDetailInfo.setBID(s1.substring(1, s1.length()).trim());
                } else if (s1.startsWith("A")) {
                    userDetailInfo.setAC(s1.substring(1, s1.length()).trim());
                } else if (s1.startsWith("B")) {
                    userDetailInfo.setNeedCA(s1.substring(1, s1.length()).trim().equals("Y"));
                } else if (s1.startsWith("D")) {
                    userDetailInfo.setAvailableLoan(s1.substring(1, s1.length()).trim().equals("Y"));
                } else if (s1.startsWith("E")) {
                    userDetailInfo.setENumber(s1.substring(1, s1.length()).trim());
                } else if (s1.startsWith("F")) {
                    userDetailInfo.setFTemp(s1.substring(1, s1.length()));
                } else if (s1.startsWith("G")) {
                    userDetailInfo.setBIDNAME(s1.substring(1, s1.length()));
                } else if (s1.startsWith("H")) {
                    userDetailInfo.setID(s1.substring(1, s1.length()));
                } else if (s1.startsWith("K")) {
                    userDetailInfo.setUSERNAME(s1.substring(1, s1.length()));
                } else if (s1.startsWith("L")) {
                    userDetailInfo.setTOUCHSTR(s1.substring(1, s1.length()));
                } else if (s1.startsWith("N")) {
                    userDetailInfo.setStockDT_Msg(s1.substring(1, s1.length()));
                } else if (s1.startsWith("P")) {
                    userDetailInfo.setSTKDayTradeFlag(s1.substring(1, s1.length()));
                } else if (s1.startsWith("O")) {
                    userDetailInfo.birthday = s1.substring(1);
                } else if (s1.startsWith("Q")) {
                    // Any record with a Q field sets use7003Name on the singleton, except under
                    // the CBS product, where it is forced back to false.
                    ACCInfo aci = ACCInfo.getInstance();
                    aci.use7003Name = true;

                    if(aci.getTPProdID().equals("CBS")){
                        aci.use7003Name = false;
                    }

                    userDetailInfo.setDisplayAccName(s1.substring(1, s1.length()));
                } else if (s1.startsWith("R")) {
                    String v = s1.substring(1, s1.length());
                    userDetailInfo.addSubBrokerageConnection(v);
                } else if (s1.startsWith("S")) {
                    userDetailInfo.CSKEY = s1.substring(1, s1.length());
                    // The singleton's CSKEY is overwritten by each record that has an S field, so
                    // the last such record wins.
                    ACCInfo aci = ACCInfo.getInstance();
                    aci.CSKEY = userDetailInfo.CSKEY;
                } else if (s1.startsWith("T")) {
                    userDetailInfo.isCAApply = s1.substring(1, s1.length());
                } else if (s1.startsWith("X")) {
                    userDetailInfo.setSellStockForRepayment(s1.substring(1, s1.length()).trim().equals("Y"));
                }else if (s1.startsWith("Z")) {
                    userDetailInfo.setHiddenStatus(s1);
                } else if (s1.startsWith("a")) {
                    String v = s1.substring(1, s1.length());
                    userDetailInfo.addOrderSubBrokerageConnection(v);
                }


            }
        }

        return userDetailInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the static content string, not any instance state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    public static final Parcelable.Creator<TTBW7003> CREATOR = new Parcelable.Creator<TTBW7003>(){
        @Override
        public TTBW7003 createFromParcel(Parcel source) {
            // The new instance is empty. Reading a parcel replaces the content string shared by
            // every instance.
            TTBW7003 t = new TTBW7003();
            setContent(source.readString());
            return t;
        }

        @Override
        public TTBW7003[] newArray(int size) {
            return new TTBW7003[size];
        }
    };
}
