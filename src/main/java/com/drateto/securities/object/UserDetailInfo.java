/*
 * Holds one trading account's details: account type, branch, account number, display names, flags,
 * the day-trade note and its color, and two broker-to-connection maps. Other code fills it through
 * setters and the two parsers that turn "key=value" lists into the connection maps. The getters
 * and the display-name builders read this state together with global settings from ACCInfo. Three
 * copy paths keep every field in step: Parcel (writeToParcel paired with CREATOR), Java
 * serialization (writeObject paired with readObject, which wrap the fields in a keyed HashMap),
 * and ordering by account type through compareTo.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.utility.ParcelHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Ordering uses only the account type, so two accounts of the same type compare as equal even when
 * their branch or number differ; use isEqual for identity.
 */
public class UserDetailInfo implements Serializable, Parcelable, Comparable<UserDetailInfo> {

    private static final long serialVersionUID = -8819732749809236682L;
    /**
     * Keys of the HashMap that writeObject stores and readObject reads. Changing any of these
     * values stops older serialized objects from supplying that field.
     */
    private static final String Key_Detail_AC = "kda";
    private static final String Key_Detail_BID = "kdb";
    private static final String Key_Detail_SIGN = "kdsign";
    private static final String Key_Detail_HIDDEN = "kdh";
    private static final String Key_Detail_BIDNAME = "kdbn";
    private static final String Key_Detail_ID = "kdid";
    private static final String Key_Detail_TYPE = "kdt";
    private static final String Key_Detail_USERNAME = "kdname";
    private static final String Key_Detail_TOUCHSTR = "kdtouch";
    private static final String Key_Detail_E_Number = "kden";
    private static final String Key_Detail_F_Temp = "ldfy";
    private static final String Key_Detail_Need_CA = "kdnca";
    private static final String Key_Detail_available_Loan = "kdal";

    private static final String Key_IsUsingCurrentUserCA = "KeyIsUsingCurrentUserCA";

    private static final String Key_StockDt_Msg = "KeyStockDtMsg";
    private static final String Key_StockDT_Msg_Color = "KeyStockDTMsgColor";
    private static final String Key_STKDayTradeFlag = "KeySTKDayTradeFlag";
    private static final String Key_BirthdayFormat = "KeyBirthdayFormat";
    private static final String Key_GO_MA_Name = "KeyGOAccountName";

    private static final String Key_Has_Define_Connection = "hasDefineConnection";
    private static final String Key_Has_Define_OrderConnection = "hasDefineOrderConnection";
    private static final String Key_ConnectionType_Map = "connectionTypeMap";
    private static final String Key_ConnectionOrderType_Map = "connectionOrderTypeMap";
    private static final String Key_Detail_CSKEY = "kCSKEY";
    private static final String Key_Detail_isCAApply = "KisCAApply";
    private static final String Key_SellStockForRepayment = "KeySellStockForRepayment";
    private static final String Key_Bid_Acc = "KeyBidAcc";
    private static final String Key_CaPersonalId = "KeyCaPersonalId";
    private static final String Key_fund_NTD_Bank_Code = "fund_NTD_Bank_Code";
    private static final String Key_fund_NTD_Account = "fund_NTD_Account";
    private static final String Key_fund_Foreign_Bank_Code = "fund_Foreign_Bank_Code";
    private static final String Key_fund_Foreign_Account = "fund_Foreign_Account";

    /**
     * Rebuilds an instance from a Parcel. Each read must match writeToParcel exactly in type and
     * position, so a field added to one method must be added to the other at the same place.
     */
    public static final Creator<UserDetailInfo> CREATOR = new Creator<UserDetailInfo>() {

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }

        @Override
        public UserDetailInfo createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, so fields not read below (isShowAccount,
            // GO_MA_Name apart from the setter) keep their declared defaults.
            UserDetailInfo info = new UserDetailInfo();
            info.TYPE = source.readString();
            info.BID = source.readString();
            info.AC = source.readString();
            info.NeedCA = source.readInt() == 1;
            info.availableLoan = source.readInt() == 1;
            info.ENumber = source.readString();
            info.FTemp = source.readString();
            info.hidden = source.readString();
            info.ID = source.readString();
            info.SIGN = source.readString();
            info.BIDNAME = source.readString();
            info.USERNAME = source.readString();
            info.TOUCHSTR = source.readString();
            info.StockDT_Msg = source.readString();
            info.StockDT_Msg_Color = source.readString();
            info.STKDayTradeFlag = source.readString();
            info.birthday = source.readString();
            // Goes through the setter so GO_MA_Name receives the same value as displayAccName.
            info.setDisplayAccName(source.readString());
            info.connectionTypeMap = ParcelHelper.readHashMap(source, String.class, String.class);
            info.connectionOrderTypeMap = ParcelHelper.readHashMap(source, String.class, String.class);
            // readValue returns a Boolean object that is unboxed into the primitive field; this
            // mirrors the writeValue calls in writeToParcel.
            info.hasDefineConnection = (Boolean) source.readValue(Boolean.class.getClassLoader());
            info.hasDefineOrderConnection = (Boolean) source.readValue(Boolean.class.getClassLoader());
            info.CSKEY = source.readString();
            info.isCAApply = source.readString();
            info.sellStockForRepayment = (Boolean) source.readValue(Boolean.class.getClassLoader());
            info.bidAcc = source.readString();
            info.caPersonalId = source.readString();
            info.isUsingCurrentUserCA = (Boolean) source.readValue(Boolean.class.getClassLoader());
            return info;
        }
    };
    public String GO_MA_Name;
    public String birthday;
    public String CSKEY;
    /**
     * 交易類別
     */
    private String TYPE = "";
    /**
     * 分公司
     */
    private String BID = "";
    /**
     * 帳號
     */
    private String AC = "";
    /**
     * 是否需要憑證登入
     */
    private boolean NeedCA = false;

    /**
     * Defaults to true, unlike NeedCA, which defaults to false; both travel as 1/0 ints in the
     * parcel.
     */
    private boolean availableLoan = true;

    /**
     * 身分證
     */
    private String ENumber = "";
    /**
     * 密碼
     */
    private String FTemp = "";
    /**
     * 是否隱藏
     */
    private String hidden = "N";
    /**
     * ID
     */
    private String ID = "";
    /**
     * SIGN
     */
    private String SIGN = "";
    /**
     * 分公司名稱
     */
    private String BIDNAME = "";
    /**
     * 使用者名稱
     */
    private String USERNAME = "";
    /**
     * TOUCHSTR
     */
    private String TOUCHSTR = "";
    /**
     * 當沖畫記Message
     */
    private String StockDT_Msg = "";
    /**
     * 當沖畫記Message顏色
     */
    private String StockDT_Msg_Color = "000000";
    /**
     * 當沖註記
     */
    private String STKDayTradeFlag = "3";

    /**
     * Used as an override name by getUserShowName. It is always set through setDisplayAccName so
     * that GO_MA_Name stays equal to it.
     */
    public String displayAccName = null;

    /**
     * 條件單是否需要CA
     */
    public String isCAApply = "";

    private String bidAcc = "";

    private boolean sellStockForRepayment = false;

    /**
     * Included in neither writeToParcel nor the writeObject map, so a parceled copy starts again
     * at true.
     */
    private boolean isShowAccount = true;

    /**
     * Broker key to connection type, filled by addSubBrokerageConnection. The matching flag
     * hasDefineConnection reports whether the map has any entries.
     */
    public Map<String, String> connectionTypeMap = new HashMap<String, String>();

    private Map<String, String> connectionOrderTypeMap = new HashMap<String, String>();

    public boolean hasDefineConnection = false;
    public boolean hasDefineOrderConnection = false;

    /**
     * Defaults to true. readObject also falls back to true when an older stream lacks the key.
     */
    private boolean isUsingCurrentUserCA = true;

    private String caPersonalId = "";

    public UserDetailInfo() {
    }

    /**
     * Maps a letter code to its numeric constant, for example "F" gives FO = 1 and "SOFO" gives
     * SOFO = 4; any other code gives OTHER. accountType must be non-null, because equals is called
     * on it.
     */
    public static int getAccountTypeIntValue(String accountType) {
        if (accountType.equals(AccountType.S))
            return AccountType.SO;
        else if (accountType.equals(AccountType.F))
            return AccountType.FO;
        else if (accountType.equals(AccountType.G))
            return AccountType.GO;
        else if (accountType.equals(AccountType.E))
            return AccountType.EO;
        else if (accountType.equals(AccountType.I))
            return AccountType.IO;
        else if (accountType.equals(AccountType.T))
            return AccountType.TO;
        else if (accountType.equals(AccountType.SF))
            return AccountType.SOFO;

        return AccountType.OTHER;
    }

    /**
     * Builds "branch-AC name". The branch is BIDNAME, or BID when BIDNAME is empty. The name is
     * USERNAME, or the passed userName when USERNAME is empty and the product ID is not "SUN".
     */
    private String getAccountName(String userName) {
        ACCInfo acc = ACCInfo.getInstance();
        StringBuilder accName = new StringBuilder();
        String fixUsername = getUSERNAME();
        // 無使用者名稱時（SUN除外），改為顯示傳入的名稱
        if (TextUtils.isEmpty(getUSERNAME())) {
            // With the "SUN" product ID, fixUsername stays as the empty USERNAME, so the result
            // ends in "-AC " with a trailing space.
            if (!acc.getTPProdID().equals("SUN"))
            {
                if (userName == null) {
                    userName = "";
                }
                fixUsername = userName;
                if (TextUtils.isEmpty(getBIDNAME())) {
                    accName.append(getBID());
                } else {
                    accName.append(getBIDNAME());
                }
            } else {
                if (TextUtils.isEmpty(getBIDNAME())) {
                    accName.append(getBID());
                } else {
                    accName.append(getBIDNAME());
                }
            }
        } else {
            if (TextUtils.isEmpty(getBIDNAME())) {
                accName.append(getBID());
            } else {
                accName.append(getBIDNAME());
            }
        }
        // Example: BIDNAME "", BID "123", AC "4567", USERNAME "", userName null, product not "SUN"
        // gives "123-4567 " (null is replaced with "").
        accName.append("-").append(getAC()).append(" ")
                .append(fixUsername);
        return accName.toString();
    }

    /**
     * Reverse of getAccountTypeIntValue. SO and any unlisted number, including ODD = 8, fall to
     * the default and return "S"; OTHER returns the literal "OTHER".
     */
    public static String getAccountTypeString(int accountType) {
        switch (accountType) {
            case AccountType.SO:
            default:
                return AccountType.S;
            case AccountType.FO:
                return AccountType.F;
            case AccountType.GO:
                return AccountType.G;
            case AccountType.EO:
                return AccountType.E;
            case AccountType.IO:
                return AccountType.I;
            case AccountType.TO:
                return AccountType.T;
            case AccountType.SOFO:
                return AccountType.SF;
            case AccountType.OTHER:
                return "OTHER";
        }
    }

    /**
     * defaultReadObject restores the declared fields first. The map then overwrites them key by
     * key, so for each key the map wins over the default stream data.
     */
    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        s.defaultReadObject();
        HashMap map = (HashMap) s.readObject();

        USERNAME = (String) map.get(Key_Detail_USERNAME);
        TOUCHSTR = (String) map.get(Key_Detail_TOUCHSTR);
        ID = (String) map.get(Key_Detail_ID);
        SIGN = (String) map.get(Key_Detail_SIGN);
        BIDNAME = (String) map.get(Key_Detail_BIDNAME);
        TYPE = (String) map.get(Key_Detail_TYPE);
        BID = (String) map.get(Key_Detail_BID);
        AC = (String) map.get(Key_Detail_AC);
        ENumber = (String) map.get(Key_Detail_E_Number);
        FTemp = (String) map.get(Key_Detail_F_Temp);
        hidden = (String) map.get(Key_Detail_HIDDEN);
        NeedCA = (Boolean) map.get(Key_Detail_Need_CA);
        availableLoan = (Boolean) map.get(Key_Detail_available_Loan);
        StockDT_Msg = (String) map.get(Key_StockDt_Msg);
        StockDT_Msg_Color = (String) map.get(Key_StockDT_Msg_Color);
        STKDayTradeFlag = (String) map.get(Key_STKDayTradeFlag);
        birthday = (String) map.get(Key_BirthdayFormat);
        this.setDisplayAccName((String) map.get(Key_GO_MA_Name));

        // These keys are applied only when present. A stream without them leaves the field as
        // defaultReadObject restored it.
        if (map.containsKey(Key_Has_Define_Connection))
            hasDefineConnection = (boolean) map.get(Key_Has_Define_Connection);

        if (map.containsKey(Key_Has_Define_OrderConnection))
            hasDefineOrderConnection = (boolean) map
                    .get(Key_Has_Define_OrderConnection);

        if (map.containsKey(Key_ConnectionType_Map))
            connectionTypeMap = (Map<String, String>) map
                    .get(Key_ConnectionType_Map);

        if (map.containsKey(Key_ConnectionOrderType_Map))
            connectionOrderTypeMap = (Map<String, String>) map
                    .get(Key_ConnectionOrderType_Map);

        CSKEY = (String) map.get(Key_Detail_CSKEY);
        isCAApply = (String) map.get(Key_Detail_isCAApply);

        if (map.containsKey(Key_SellStockForRepayment))
            sellStockForRepayment = (boolean) map.get(Key_SellStockForRepayment);

        if (map.containsKey(Key_Bid_Acc))
            bidAcc = (String) map.get(Key_Bid_Acc);

        if (map.containsKey(Key_CaPersonalId))
            caPersonalId = (String) map.get(Key_CaPersonalId);

        // A missing key yields true rather than keeping the restored value.
        isUsingCurrentUserCA = map.containsKey(Key_IsUsingCurrentUserCA) ? (boolean) map.get(Key_IsUsingCurrentUserCA) : true;
    }

    /**
     * Stores every field in a HashMap under the Key_ constants and writes it after the default
     * fields. readObject reads in the same order: default fields first, then this map.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        HashMap data = new HashMap();
        data.put(Key_Detail_ID, ID);
        data.put(Key_Detail_SIGN, SIGN);
        data.put(Key_Detail_BIDNAME, BIDNAME);
        data.put(Key_Detail_USERNAME, USERNAME);
        data.put(Key_Detail_TOUCHSTR, TOUCHSTR);
        data.put(Key_Detail_TYPE, TYPE);
        data.put(Key_Detail_BID, BID);
        data.put(Key_Detail_AC, AC);
        data.put(Key_Detail_E_Number, ENumber);
        data.put(Key_Detail_F_Temp, FTemp);
        data.put(Key_Detail_Need_CA, new Boolean(NeedCA));
        data.put(Key_Detail_available_Loan, new Boolean(availableLoan));
        data.put(Key_Detail_HIDDEN, hidden);
        data.put(Key_StockDt_Msg, StockDT_Msg);
        data.put(Key_StockDT_Msg_Color, StockDT_Msg_Color);
        data.put(Key_STKDayTradeFlag, STKDayTradeFlag);
        data.put(Key_BirthdayFormat, birthday);
        data.put(Key_GO_MA_Name, displayAccName);

        data.put(Key_Has_Define_Connection, hasDefineConnection);
        data.put(Key_Has_Define_OrderConnection, hasDefineOrderConnection);
        data.put(Key_ConnectionType_Map, connectionTypeMap);
        data.put(Key_ConnectionOrderType_Map, connectionOrderTypeMap);
        data.put(Key_ConnectionOrderType_Map, connectionOrderTypeMap);
        data.put(Key_Detail_CSKEY, CSKEY);
        data.put(Key_Detail_isCAApply, isCAApply);
        data.put(Key_SellStockForRepayment, sellStockForRepayment);
        data.put(Key_Bid_Acc, bidAcc);
        data.put(Key_CaPersonalId, caPersonalId);
        data.put(Key_IsUsingCurrentUserCA, isUsingCurrentUserCA);

        s.defaultWriteObject();
        s.writeObject(data);
    }

    /**
     * Same mapping as getAccountTypeIntValue but returns the number as a string, for example "G"
     * gives "2". compareTo relies on it.
     */
    public String TransformType(String type) {
        if (type.equals(AccountType.S))
            return String.valueOf(AccountType.SO);
        else if (type.equals(AccountType.F))
            return String.valueOf(AccountType.FO);
        else if (type.equals(AccountType.G))
            return String.valueOf(AccountType.GO);
        else if (type.equals(AccountType.E))
            return String.valueOf(AccountType.EO);
        else if (type.equals(AccountType.I))
            return String.valueOf(AccountType.IO);
        else if (type.equals(AccountType.T))
            return String.valueOf(AccountType.TO);
        else if (type.equals(AccountType.SF))
            return String.valueOf(AccountType.SOFO);
        else
            return String.valueOf(AccountType.OTHER);
    }

    /**
     * Parses "k1=v1,k2" into k1 mapped to v1 and k2 mapped to "". Entries merge into the existing
     * map, and a repeated key keeps the last value.
     */
    public void addOrderSubBrokerageConnection(String typeString) {
        // An empty or null input returns before the flag is recomputed, so
        // hasDefineOrderConnection keeps its previous value.
        if (TextUtils.isEmpty(typeString))
            return;

        String[] typeArray = typeString.split(",");
        for (String type : typeArray) {
            // Only the first two parts are used: "a=b=c" stores a mapped to b.
            String[] split = type.split("=");
            if (split.length > 1) {
                connectionOrderTypeMap.put(split[0], split[1]);
            } else {
                connectionOrderTypeMap.put(split[0], "");
            }
        }

        // Recomputed from the whole map, so it stays true if earlier calls added entries.
        hasDefineOrderConnection = !connectionOrderTypeMap.isEmpty();
    }

    /**
     * Same parsing and merging as addOrderSubBrokerageConnection, but fills connectionTypeMap and
     * sets hasDefineConnection.
     */
    public void addSubBrokerageConnection(String typeString) {
        if (TextUtils.isEmpty(typeString))
            return;

        String[] typeArray = typeString.split(",");
        for (String type : typeArray) {
            String[] split = type.split("=");
            if (split.length > 1) {
                connectionTypeMap.put(split[0], split[1]);
            } else {
                connectionTypeMap.put(split[0], "");
            }
        }

        hasDefineConnection = !connectionTypeMap.isEmpty();
    }

    public int asAccountType() {
        return getAccountTypeIntValue(TYPE);
    }

    public String asJSON() {
        return toString();
    }

    public String getAC() {
        return AC;
    }

    public String getBID() {
        return BID;
    }

    public String getBIDNAME() {
        return BIDNAME;
    }

    public String getBidAcc() {
        return bidAcc;
    }

    public String getCaPersonalId() {
        return caPersonalId;
    }

    public String getDisplayAccName() {
        return displayAccName;
    }

    public String getENumber() {
        return ENumber;
    }

    public String getFTemp() {
        return FTemp;
    }

    public String getHiddenStatus() {
        return hidden;
    }

    public String getID() {
        return ID;
    }

    /**
     * Returns "" for an unknown broker. A broker listed without "=" also yields "", so the two
     * cases can't be told apart.
     */
    public String getOrderSubBrokageConnType(String broker) {
        if (connectionOrderTypeMap.containsKey(broker))
            return connectionOrderTypeMap.get(broker);

        return "";
    }

    /**
     * Returns the field itself, so a caller's changes alter this object's map and
     * hasDefineOrderConnection isn't updated.
     */
    public Map<String, String> getOrderSubBrokageConnnection() {
        return connectionOrderTypeMap;
    }

    public String getSIGN() {
        return SIGN;
    }

    public String getSTKDayTradeFlag() {
        return STKDayTradeFlag;
    }

    public String getStockDT_Msg() {
        return StockDT_Msg;
    }

    public String getStockDT_MsgColor() {
        return StockDT_Msg_Color;
    }

    public String getSubBrokageConnType(String broker) {
        if (connectionTypeMap.containsKey(broker))
            return connectionTypeMap.get(broker);

        return "";
    }

    public Map<String, String> getSubBrokageConnnection() {
        return connectionTypeMap;
    }

    /**
     * 取得訂閱申請電子單證帳號(XOR)
     */
    public String getSubScribeAccount(String type) {
        // BID and AC are joined with no separator before ACCInfo.xorEncrypt is applied.
        StringBuilder builder = new StringBuilder();
        builder.append(ACCInfo.getInstance().xorEncrypt(getBID() + getAC()));
        // Only for type "PLS" is a CRLF appended, followed by the encrypted, trimmed FTemp. type
        // must be non-null.
        if (type.equals("PLS")) {
            builder.append("\r\n").append(ACCInfo.getInstance().xorEncrypt(getFTemp().trim()));
        }
        return builder.toString();
    }

    public String getTOUCHSTR() {
        return TOUCHSTR;
    }

    public String getTYPE() {
        return TYPE;
    }

    public boolean getTagIsShowAccount() {
        return this.isShowAccount;
    }

    public String getUSERNAME() {
        return USERNAME;
    }

    public String getUserBidAc() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBID()).append("-").append(getAC());

        return sb.toString();
    }

    /**
     * Order of choice: first displayAccName, when it is non-empty and ACCInfo's use7003Name or
     * use7005Name flag is set. Next, getShowAccName decides whether the full getAccountName form
     * is used.
     */
    public String getUserShowName(String userName) {
        ACCInfo acc = ACCInfo.getInstance();
        if (!TextUtils.isEmpty(displayAccName) && (acc.use7003Name || acc.use7005Name) && !TextUtils.isEmpty(displayAccName)) {
            return displayAccName;
        }

        // Without the account name, getShowBranchName picks "BIDNAME-AC" (falling back to BID when
        // BIDNAME is empty). When it is off, the result is always "BID-AC", for example
        // "123-4567".
        if (acc.getShowBranchName()) {
            if (acc.getShowAccName()) {
                return getAccountName(userName);
            } else {
                if (TextUtils.isEmpty(getBIDNAME())) {
                    return new StringBuilder().append(getBID()).append("-")
                            .append(getAC()).toString();
                } else {
                    return new StringBuilder().append(getBIDNAME()).append("-")
                            .append(getAC()).toString();
                }
            }
        } else {
            if (acc.getShowAccName()) {
                return getAccountName(userName);
            } else {
                return new StringBuilder().append(getBID()).append("-")
                        .append(getAC()).toString();
            }
        }
    }

    public boolean isAvailableLoan() {
        return availableLoan;
    }

    /**
     * Matches on TYPE, BID and AC only, and returns false for null. This object's three fields
     * must be non-null, because equals is called on them.
     */
    public boolean isEqual(UserDetailInfo info) {
        if (info == null)
            return false;

        return TYPE.equals(info.getTYPE()) && BID.equals(info.getBID()) && AC.equals(info.getAC());
    }

    /**
     * Only the exact string "Y" counts as hidden; "y", "N" or null give false.
     */
    public boolean isHiddenAccount() {
        return hidden.equals("Y");
    }

    public boolean isNeedCA() {
        return NeedCA;
    }

    public boolean isSellStockForRepayment() {
        return sellStockForRepayment;
    }

    /**
     * 是否使用當前CA登入
     */
    public boolean isUsingCurrentUserCA() {
        return isUsingCurrentUserCA;
    }

    public void setAC(String aC) {
        AC = aC;
    }

    public void setAvailableLoan(boolean availableLoan) {
        this.availableLoan = availableLoan;
    }

    public void setBID(String bID) {
        BID = bID;
    }

    public void setBIDNAME(String bIDNAME) {
        BIDNAME = bIDNAME;
    }

    public void setBidAcc(String bidAcc) {
        this.bidAcc = bidAcc;
    }

    public void setCaPersonalId(String caPersonalId) {
        this.caPersonalId = caPersonalId;
    }

    /**
     * Keeps both name fields equal. writeObject stores displayAccName under Key_GO_MA_Name, and
     * readObject sets both from it.
     */
    public void setDisplayAccName(String name) {
        displayAccName = name;
        GO_MA_Name = name;
    }

    public void setENumber(String eNumber) {
        ENumber = eNumber;
    }

    public void setFTemp(String fTemp) {
        FTemp = fTemp;
    }

    public void setHiddenStatus(String status) {
        hidden = status;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public void setIsUsingCurrentUserCA(boolean isUsingCurrentUserCA) {
        this.isUsingCurrentUserCA = isUsingCurrentUserCA;
    }

    public void setNeedCA(boolean need_CA) {
        NeedCA = need_CA;
    }

    public void setSIGN(String sIGN) {
        SIGN = sIGN;
    }

    public void setSTKDayTradeFlag(String tradeFlag) {
        this.STKDayTradeFlag = tradeFlag;
    }

    public void setSellStockForRepayment(boolean sellStockForRepayment) {
        this.sellStockForRepayment = sellStockForRepayment;
    }

    // 格式為 "顏色:訊息"
    public void setStockDT_Msg(String stockDT_Msg) {
        // Expects "color:message". For example, "FF0000:text" sets the color to "#FF0000" and the
        // message to "text". Null, a string without a colon, or one ending in a colon changes
        // nothing. With "a:b:c", only "b" becomes the message.
        if (stockDT_Msg != null && !stockDT_Msg.endsWith(":") && stockDT_Msg.contains(":")) {
            String[] info = stockDT_Msg.split(":");
            // The "#" is added here, whereas the declared default "000000" has no "#".
            setStockDT_MsgColor("#" + info[0]);
            this.StockDT_Msg = info[1];

            // A global side effect: any successful parse turns on ACCInfo's day-trade message
            // display for the whole app.
            ACCInfo.getInstance().setShowDayTradeMsg(true);
        }
    }

    public void setStockDT_MsgColor(String stock_DT_Msg_Color) {
        this.StockDT_Msg_Color = stock_DT_Msg_Color;
    }

    public void setTOUCHSTR(String tOUCHSTR) {
        TOUCHSTR = tOUCHSTR;
    }

    public void setTYPE(String tYPE) {
        TYPE = tYPE;
    }

    public void setTagIsShowAccount(boolean isShowAccount) {
        this.isShowAccount = isShowAccount;
    }

    public void setUSERNAME(String uSERNAME) {
        USERNAME = uSERNAME;
    }

    /**
     * Gives "BID-AC", or "" when either part is empty or null. asJSON and getUserBidAc build from
     * the same two fields, but only toString checks for emptiness.
     */
    public String toString() {
        if (!TextUtils.isEmpty(BID) && !TextUtils.isEmpty(AC)) {
            return BID + "-" + AC;
        } else {
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that createFromParcel reads back.
        dest.writeString(TYPE);
        dest.writeString(BID);
        dest.writeString(AC);
        dest.writeInt(NeedCA ? 1 : 0);
        dest.writeInt(availableLoan ? 1 : 0);
        dest.writeString(ENumber);
        dest.writeString(FTemp);
        dest.writeString(hidden);
        dest.writeString(ID);
        dest.writeString(SIGN);
        dest.writeString(BIDNAME);
        dest.writeString(USERNAME);
        dest.writeString(TOUCHSTR);
        dest.writeString(StockDT_Msg);
        dest.writeString(StockDT_Msg_Color);
        dest.writeString(STKDayTradeFlag);
        dest.writeString(birthday);
        // GO_MA_Name isn't written separately; the reader restores it through setDisplayAccName.
        dest.writeString(displayAccName);
        ParcelHelper.writeMap(dest, flags, connectionTypeMap);
        ParcelHelper.writeMap(dest, flags, connectionOrderTypeMap);
        dest.writeValue(hasDefineConnection);
        dest.writeValue(hasDefineOrderConnection);
        dest.writeString(CSKEY);
        dest.writeString(isCAApply);
        dest.writeValue(sellStockForRepayment);
        dest.writeString(bidAcc);
        dest.writeString(caPersonalId);
        dest.writeValue(isUsingCurrentUserCA);
    }

    @Override
    public int compareTo(UserDetailInfo another) {
        return TransformType(this.TYPE).compareTo(TransformType(
                another.TYPE));
    }

    /**
     * Numeric account-type constants paired with letter codes. ODD has no letter code, so the
     * conversion methods never return it.
     */
    public interface AccountType {
        public int SO = 0; // 現貨
        public int FO = 1; // 期貨
        public int GO = 2; // 黃金
        public int EO = 3; // 電子
        public int SOFO = 4; // 現貨 & 期貨
        public int OTHER = 5; // 其餘未知類型帳號都歸類在此
        public int IO = 6;
        public int TO = 7; // 海期
        public int ODD = 8; // 零股

        /**
         * Equals ODD, the highest constant.
         */
        public int maxSize = 8;

        public String S = "S";
        public String F = "F";
        public String G = "G";
        public String E = "E";
        public String I = "I";
        public String T = "T";
        /**
         * The letter code for SOFO is the full string "SOFO", not a single letter.
         */
        public String SF = "SOFO";
        public String undefined = "OTHER";
    }
}
