/*
 * Holds one user's profile fields and that user's accounts, grouped by integer account type in
 * mUserInfoGroup. It also keeps one selected account per type in currentUDI, with a matching
 * selection index per type. Accounts come in through addUserDetailInfo or the per-type list
 * setters. They are selected through initialAccount, mapAccount, resetSelectedAccountIndex or the
 * setSelect*Index methods, and read back through getCurrentAccount, whose per-type getters fall
 * back to a list entry when no account is selected. The object round-trips through Java
 * serialization, as the default fields followed by a String-keyed HashMap, and through an Android
 * Parcel, where the reading constructor must consume values in exactly the order writeToParcel
 * produces them.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.utility.ParcelHelper;
import com.drateto.securities.utility.TPUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No field is transient, so defaultWriteObject stores every instance field and the custom map is
 * written on top. Fields missing from that map still come back through defaultReadObject.
 */
public class UserInfo implements Serializable, Parcelable {

    /**
     * These strings are the keys of the HashMap written by writeObject and looked up by
     * readObject. Changing any of them makes previously stored objects lose that value when they
     * are read back.
     */
    private static final String KEY_ID = "ki";
    private static final String KEY_MP = "kp";
    private static final String KEY_MP_TYPE = "kptype";
    private static final String KEY_PHONE = "kphone";
    private static final String KEY_SELECT_SC_INDEX = "kssi";
    private static final String KEY_SELECT_FC_INDEX = "ksfi";
    private static final String KEY_SELECT_GC_INDEX = "ksgi";
    private static final String KEY_SELECT_EC_INDEX = "ksei";
    private static final String KEY_SELECT_OTHER_INDEX = "ksoi";
    private static final String KEY_MA_COUNT = "kac";
    private static final String KEY_IS_FIRST = "kif";
    private static final String KEY_IS_ACCOUNT_LOGIN = "kial";
    private static final String KEY_CERT_STATUS = "kcs";
    private static final String KEY_MSG = "km";
    private static final String KEY_IP = "kip";
    private static final String KEY_DATE = "kd";
    private static final String KEY_NAME = "kn";
    private static final String KEY_SEX = "ks";
    private static final String KEY_PERSONAL_ID = "kpi";
    /**
     * The five per-type list keys are only read, never written. readObject uses them to rebuild
     * mUserInfoGroup when a stream has no KEY_USERINFO_GROUP entry.
     */
    private static final String KEY_SC_USER_LIST = "ksul";
    private static final String KEY_FC_USER_LIST = "kful";
    private static final String KEY_GC_USER_LIST = "kgul";
    private static final String KEY_EC_USER_LIST = "keul";
    private static final String KEY_OTHER_USER_LIST = "koul";
    private static final String KEY_T_MP = "ktpwe";
    private static final String KEY_CA_MP = "kcapwd";
    private static final String KEY_CUR_MP = "kcurpwd";
    private static final String KEY_IS_LOGIN = "kil";
    private static final String KEY_FID = "kfid";
    private static final String KEY_FMSG = "kfmsg";
    private static final String KEY_CA_CODE = "kcc";
    private static final String KEY_CA_TYPE = "kct";
    private static final String KEY_BIRTHDAY = "kbirth";
    private static final String KEY_CURRENT_UDI = "keyCurrentUDI";
    private static final String KEY_CURRENT_USERDETAIL = "keyCurrentUserDetail";
    private static final String KEY_IS_FIRST_PERIODIC_FUND = "isFirstPeriodicFund";
    private static final String KEY_SELECT_IC_INDEX = "ksii";
    private static final String KEY_USERINFO_GROUP = "userInfoGroup";
    private static final String KEY_HKT = "HKT";
    private static final String KEY_SST = "SST";
    private static final String KEY_UST = "UST";
    private static final String KEY_LOGINAC = "LOGINAC";
    private static final String KEY_LOGINBID = "LOGINBID";
    private static final String KEY_INVESTMENT_ADVISER_PERMISSION = "InvestmentAdviserPermission";

    private static final String KEY_DISABLE_CONDITION_ORDER_MSG = "disableConditionOrderMsg";

    private static final String KEY_SKIS_GET_CA = "isSKISCanGetCA";

    /**
     * A fixed value keeps streams written earlier readable. Java rejects a stream whose stored UID
     * differs from this one.
     */
    private static final long serialVersionUID = -6828575793103262180L;

    // 帳號類型
    public static final int SO = 0;
    /**
     * These values are the keys of mUserInfoGroup and the slots of currentUDI. SOFO has no list of
     * its own: it is read as a view combining SO and FO. Type 7 is used throughout as a further
     * group without a named constant.
     */
    public static final int FO = 1;
    public static final int GO = 2;
    public static final int EO = 3;
    public static final int SOFO = 4;
    public static final int OTHER = 5;
    public static final int IO = 6;
    public static final int ODD = 8;
    /**
     * currentUDI and currentUDIShowName are sized by this value, so their valid slots run from 0
     * to 7.
     */
    public static final int MAX_ACCOUNT_TYPE = 8;

    /**
     * ID holds the hex form produced by setID. getID decodes it, and getNonEncodeId returns it as
     * stored.
     */
    private String ID = "";
    /**
     * This is the one String field the constructor leaves null. setPWD sets it, getPWD returns it,
     * and asJSONFormat sends its MD5 under "pwd".
     */
    private String MP = null;
    private String MP_TYPE = "";
    private String Phone = "";
    /**
     * What a selection index means depends on the setter that stored it. setSelect*Index counts
     * positions in the full list, while the *WithoutHidingAccount setters count positions in the
     * list of unhidden accounts only.
     */
    private int selectSCIndex = 0;
    private int selectFCIndex = 0;
    private int selectGCIndex = 0;
    private int selectECIndex = 0;
    private int selectOtherIndex = 0;
    private int selectICIndex = 0;
    /**
     * The serialization map and the parcel both leave this out. It survives serialization only
     * through defaultWriteObject, and after a parcel round trip it is 0.
     */
    private int selectTrustAccountIndex = 0;//選擇信託帳號index
    private String MA_Count = "";
    private boolean isFirst = false;
    private boolean isAccountLogin = false;
    private String CertStatus = "";
    private String MSG = "";
    private String IP = "";
    private String Date = "";
    private String NameTest = "";
    private String Sex = "";
    private String PersonalID = "";
    /**
     * KEY is parceled but not put in the serialization map. TOKEN and CASTATUS are in neither, so
     * they return to their defaults after a parcel round trip.
     */
    private String KEY = "";
    private String CACODE = "";
    private String BIRTHDAY = "";
    /**
     * getCATYPE returns this value only when ACCInfo supplies no CA type of its own.
     */
    private String CATYPE = "FSCA";
    private String TOKEN = "";
    private String T_MP = "";
    private String CA_MP = "";
    private String CUR_MP = "";
    private boolean isSKISCanGetCA = false;
    private boolean isLoin = false;
    private String FAILEID = "";
    private String FAILEMSG = "";
    public boolean isFirstPeriodicFund = false;

    /**
     * There is one slot per type. A null slot means nothing is selected, and the
     * getSelect*UserDetailInfo getters then fall back to a list entry.
     */
    private UserDetailInfo[] currentUDI = new UserDetailInfo[MAX_ACCOUNT_TYPE];

    /**
     * Only setSelectDetailInfo changes this, and getCurrentAccount() with no argument reads it.
     */
    public int currentType = SO;

    /**
     * Entries are written by setCurrentUDIShowName. The array is recreated on demand when it is
     * null.
     */
    private String[] currentUDIShowName = new String[MAX_ACCOUNT_TYPE];

    /**
     * The no-arg constructor sets this to CLASS_VERSION. A deserialized object keeps whatever
     * value defaultReadObject restores.
     */
    public int classVersion = -1;

    public static final int CLASS_VERSION = 2;

    public String HKT = "";

    public String SST = "";

    public String UST = "";

    private byte[] loginAC;

    private byte[] loginBID;

    public boolean InvestmentAdviserPermission = false;

    /**
     * The field initializer leaves this null, but both constructors end up setting it: the no-arg
     * constructor sets it to "" and the parcel constructor then reads it from the parcel.
     */
    public String disableConditionOrderMsg;

    private boolean CASTATUS = false;

    /**
     * 所有類型帳號的list，key 為帳號類型
     */
    private Map<Integer, List<UserDetailInfo>> mUserInfoGroup;

    /**
     * Every field is reset to a known value, and the group map gets an empty list for each real
     * type. The per-type list getters therefore return empty lists rather than null until a setter
     * replaces them.
     */
    public UserInfo() {
        super();
        ID = "";
        MP_TYPE = "";
        Phone = "";
        selectSCIndex = 0;
        selectFCIndex = 0;
        selectGCIndex = 0;
        selectECIndex = 0;
        selectOtherIndex = 0;
        selectICIndex = 0;
        MA_Count = "";
        isFirst = false;
        isAccountLogin = false;
        CertStatus = "";
        MSG = "";
        IP = "";
        Date = "";
        NameTest = "";
        Sex = "";
        PersonalID = "";
        KEY = "";
        CACODE = "";
        BIRTHDAY = "";
        CATYPE = "FSCA";
        T_MP = "";
        CA_MP = "";
        CUR_MP = "";
        isLoin = false;
        FAILEID = "";
        FAILEMSG = "";
        isFirstPeriodicFund = false;
        initialGroup();
        currentType = SO;
        currentUDI = new UserDetailInfo[MAX_ACCOUNT_TYPE];
        currentUDIShowName = new String[MAX_ACCOUNT_TYPE];
        loginAC = new byte[0];
        loginBID = new byte[0];
        InvestmentAdviserPermission = false;
        isSKISCanGetCA = false;
        disableConditionOrderMsg = "";
        classVersion = CLASS_VERSION;
    }

    /**
     * 取得目前選取帳號的顯示名稱陣列
     * @return
     */
    private String[] getCurrentUDIShowNameArray() {
        // The array is recreated here because an object restored from a stream that lacked the
        // field can have it null.
        if (currentUDIShowName == null) {
            currentUDIShowName = new String[MAX_ACCOUNT_TYPE];
        }
        return currentUDIShowName;
    }

    /**
     * 取得指定類型中第一個未隱藏的帳號
     *
     * @param type
     * @return
     *
     */
    private UserDetailInfo getFirstNotHiddenAccount(int type) {
        // Returns the first entry whose hidden flag is off. If every entry is hidden, it takes
        // entry 0 and clears that entry's hidden flag through setHiddenStatus("N"), which changes
        // the shared account object. Example: [A hidden, B hidden] returns A, and A is no longer
        // hidden afterwards. A type with no accounts gives null.
        List<UserDetailInfo> allList = getAllAccountList(type);
        UserDetailInfo info = null;
        if (allList != null && !allList.isEmpty()) {
            int listSize = allList.size();
            for (int i = 0; i < listSize; i++) {
                UserDetailInfo detailInfo = allList.get(i);
                if (!detailInfo.isHiddenAccount()) {
                    info = detailInfo;
                    break;
                }
            }
            //如果所有帳號都被隱藏，默認使用第一個帳號，這一個帳號也不能被隱藏
            if (info == null) {
                info = allList.get(0);
                info.setHiddenStatus("N");
            }
        }
        return info;
    }

    /**
     * 取得指定類型中第一個未隱藏帳號的index
     *
     * @param type
     * @return
     */
    private int getSelectableAccountIndex(int type) {
        // The result is a position in the full list, hidden entries included, so it matches the
        // setSelect*Index setters that initialCurrentUDI calls. Example: [A hidden, B] returns 1.
        // If every entry is hidden, it returns -1.
        List<UserDetailInfo> allList = getAllAccountList(type);
        if (!allList.isEmpty()) {
            int listSize = allList.size();
            for (int i = 0; i < listSize; i++) {
                UserDetailInfo info = allList.get(i);
                if (!info.isHiddenAccount()) {
                    return i;
                }
            }
        }
        return -1;//找不到就直接回傳-1;
    }

    /**
     * 選取指定類型中第一個未隱藏的帳號
     *
     * @param type
     *
     */
    private void initialCurrentUDI(int type) {
        // Only types with a non-empty list are touched. OTHER, SOFO and any other value fall to
        // the default branch, and their selection stays as it was.
        boolean hasAccount = false;
        switch (type) {
            case SO:
                hasAccount = hasStockAccount();
                break;
            case FO:
                hasAccount = hasFuturesOptionsAccount();
                break;
            case GO:
                hasAccount = hasSubBrokerageAccount();
                break;
            case EO:
                hasAccount = hasOverseasFuturesAccount();
                break;
            case IO:
                hasAccount = hasFundAccount();
                break;
            case 7: // 信託
                hasAccount = hasTrustAccount();
                break;
            default:
                break;
        }
        if (hasAccount) {
            int selectableAccountIndex = getSelectableAccountIndex(type);
            // A result of -1 means every account of the type is hidden, and the earlier selection
            // is then kept.
            if (selectableAccountIndex != -1) {
                switch (type) {
                    case SO:
                        setSelectSCIndex(selectableAccountIndex);
                        break;
                    case FO:
                        setSelectFCIndex(selectableAccountIndex);
                        break;
                    case GO:
                        setSelectGCIndex(selectableAccountIndex);
                        break;
                    case EO:
                        setSelectECIndex(selectableAccountIndex);
                        break;
                    case IO:
                        setSelectICIndex(selectableAccountIndex);
                        break;
                    case 7: // 信託
                        setSelectTrustAccountIndex(selectableAccountIndex);
                        break;
                }
            }
        }
    }

    /**
     * 初始化各類型帳號列表
     */
    private void initialGroup() {
        // Clearing rebuilds every group with new, empty lists. Lists obtained earlier from the
        // getters are detached from this object and no longer reflect it.
        if (mUserInfoGroup == null) {
            mUserInfoGroup = new HashMap<>();
        } else {
            mUserInfoGroup.clear();
        }
        mUserInfoGroup.put(SO, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(FO, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(GO, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(EO, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(OTHER, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(IO, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(7, new ArrayList<UserDetailInfo>());
    }

    /**
     * 帳號列表中是否存在指定帳號(不分大小寫比對AC)
     *
     * @param userInfoList
     * @param bidAc
     * @return
     *
     */
    private boolean isAccountExist(List<UserDetailInfo> userInfoList, String bidAc) {
        // Only the AC field is compared, and letter case is ignored. Type and BID play no part, so
        // equal ACs under different branches or types count as a match. A null or empty list gives
        // false.
        if (userInfoList != null && !userInfoList.isEmpty()) {
            for (UserDetailInfo info : userInfoList) {
                if (info.getAC().equalsIgnoreCase(bidAc)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isListEmpty(List userInfoList) {
        return userInfoList == null || userInfoList.isEmpty();
    }

    /**
     * 讀出儲存的參數
     *
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // This must run first because writeObject calls defaultWriteObject before writing the map,
        // and Java serialization reads values back in the order they were written. The map values
        // then overwrite the default-read fields.
        in.defaultReadObject();
        HashMap<String, Object> readInput = (HashMap<String, Object>) in.readObject();
        ID = (String) readInput.get(KEY_ID);
        MP = (String) readInput.get(KEY_MP);
        MP_TYPE = (String) readInput.get(KEY_MP_TYPE);
        Phone = (String) readInput.get(KEY_PHONE);
        // Keys read without a null check must be present: unboxing a missing Integer or Boolean
        // throws NullPointerException. The keys guarded by a null check keep their default-read
        // value when absent.
        selectSCIndex = (Integer) readInput.get(KEY_SELECT_SC_INDEX);
        selectFCIndex = (Integer) readInput.get(KEY_SELECT_FC_INDEX);
        selectGCIndex = (Integer) readInput.get(KEY_SELECT_GC_INDEX);
        selectECIndex = (Integer) readInput.get(KEY_SELECT_EC_INDEX);
        selectOtherIndex = (Integer) readInput.get(KEY_SELECT_OTHER_INDEX);
        if(readInput.get(KEY_SELECT_IC_INDEX) != null) {
            selectICIndex = (Integer) readInput.get(KEY_SELECT_IC_INDEX);
        }
        MA_Count = (String) readInput.get(KEY_MA_COUNT);
        isFirst = (Boolean) readInput.get(KEY_IS_FIRST);
        if(readInput.get(KEY_IS_ACCOUNT_LOGIN)!=null)
        {
            isAccountLogin = (Boolean) readInput.get(KEY_IS_ACCOUNT_LOGIN);
        }
        CertStatus = (String) readInput.get(KEY_CERT_STATUS);
        MSG = (String) readInput.get(KEY_MSG);
        IP = (String) readInput.get(KEY_IP);
        Date = (String) readInput.get(KEY_DATE);
        NameTest = (String) readInput.get(KEY_NAME);
        Sex = (String) readInput.get(KEY_SEX);
        PersonalID = (String) readInput.get(KEY_PERSONAL_ID);
        // Streams without the grouped map are rebuilt from the five per-type lists, plus an empty
        // list for IO. Type 7 gets no entry there, so hasTrustAccount reports false for such
        // objects.
        mUserInfoGroup = (Map<Integer, List<UserDetailInfo>>) readInput.get(KEY_USERINFO_GROUP);
        if (mUserInfoGroup == null) {
            mUserInfoGroup = new HashMap<>();
            mUserInfoGroup.put(SO, (List<UserDetailInfo>) readInput.get(KEY_SC_USER_LIST));
            mUserInfoGroup.put(FO, (List<UserDetailInfo>) readInput.get(KEY_FC_USER_LIST));
            mUserInfoGroup.put(GO, (List<UserDetailInfo>) readInput.get(KEY_GC_USER_LIST));
            mUserInfoGroup.put(EO, (List<UserDetailInfo>) readInput.get(KEY_EC_USER_LIST));
            mUserInfoGroup.put(OTHER, (List<UserDetailInfo>) readInput.get(KEY_OTHER_USER_LIST));
            mUserInfoGroup.put(IO, new ArrayList<UserDetailInfo>());
        }
        T_MP = (String) readInput.get(KEY_T_MP);
        CA_MP = (String) readInput.get(KEY_CA_MP);
        CUR_MP = (String) readInput.get(KEY_CUR_MP);
        isLoin = (Boolean) readInput.get(KEY_IS_LOGIN);
        FAILEID = (String) readInput.get(KEY_FID);
        FAILEMSG = (String) readInput.get(KEY_FMSG);
        CACODE = (String) readInput.get(KEY_CA_CODE);
        CATYPE = (String) readInput.get(KEY_CA_TYPE);
        BIRTHDAY = (String) readInput.get(KEY_BIRTHDAY);
        // A null array is replaced so that the getSelect* getters can index currentUDI without a
        // null check.
        currentUDI = (UserDetailInfo[]) readInput.get(KEY_CURRENT_UDI);
        if (currentUDI == null) {
            currentUDI = new UserDetailInfo[MAX_ACCOUNT_TYPE];
        }
        if (readInput.get(KEY_IS_FIRST_PERIODIC_FUND) != null) {
            isFirstPeriodicFund = (Boolean) readInput.get(KEY_IS_FIRST_PERIODIC_FUND);
        }
        HKT = (String) readInput.get(KEY_HKT);
        SST = (String) readInput.get(KEY_SST);
        UST = (String) readInput.get(KEY_UST);
        byte[] loginACKey = (byte[]) readInput.get(KEY_LOGINAC);
        loginAC = loginACKey;
        byte[] loginBIDKey = (byte[]) readInput.get(KEY_LOGINBID);
        loginBID = loginBIDKey;
        if (readInput.get(KEY_INVESTMENT_ADVISER_PERMISSION) != null) {
            InvestmentAdviserPermission = (Boolean) readInput.get(KEY_INVESTMENT_ADVISER_PERMISSION);
        }
        if (readInput.get(KEY_SKIS_GET_CA) != null) {
            isSKISCanGetCA = (Boolean) readInput.get(KEY_SKIS_GET_CA);
        }
        this.disableConditionOrderMsg = (String) readInput.get(KEY_DISABLE_CONDITION_ORDER_MSG);
    }

    /**
     * Types 0, 1, 2, 3 and 6 go through the *WithoutHidingAccount setters, so index is a position
     * among unhidden accounts. Type 7 uses the full list. OTHER, SOFO and unknown values do
     * nothing.
     */
    private void setSelectedIndex(int type, int index){
        switch (type){
            case SO:
                setSelectSCIndexWithoutHidingAccount(index);
                break;
            case FO:
                setSelectFCIndexWithoutHidingAccount(index);
                break;
            case GO:
                setSelectGCIndexWithoutHidingAccount(index);
                break;
            case EO:
                setSelectECIndexWithoutHidingAccount(index);
                break;
            case IO:
                setSelectICIndexWithoutHidingAccount(index);
                break;
            case 7: // 信託
                setSelectTrustAccountIndex(index);
                break;
            default:
                break;
        }
    }

    /**
     * 儲存參數
     *
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Primitive fields are boxed because the map only holds objects. readObject unboxes them
        // with matching casts, so changing a value's type here requires the same change there.
        HashMap<String, Object> writeParmeter = new HashMap<>();
        writeParmeter.put(KEY_ID, ID);
        writeParmeter.put(KEY_MP, MP);
        writeParmeter.put(KEY_MP_TYPE, MP_TYPE);
        writeParmeter.put(KEY_PHONE, Phone);
        writeParmeter.put(KEY_SELECT_SC_INDEX, new Integer(selectSCIndex));
        writeParmeter.put(KEY_SELECT_FC_INDEX, new Integer(selectFCIndex));
        writeParmeter.put(KEY_SELECT_GC_INDEX, new Integer(selectGCIndex));
        writeParmeter.put(KEY_SELECT_EC_INDEX, new Integer(selectECIndex));
        writeParmeter.put(KEY_SELECT_OTHER_INDEX, new Integer(selectOtherIndex));
        writeParmeter.put(KEY_SELECT_IC_INDEX, new Integer(selectICIndex));
        writeParmeter.put(KEY_MA_COUNT, MA_Count);
        writeParmeter.put(KEY_IS_FIRST, new Boolean(isFirst));
        writeParmeter.put(KEY_IS_ACCOUNT_LOGIN, new Boolean(isAccountLogin));
        writeParmeter.put(KEY_CERT_STATUS, CertStatus);
        writeParmeter.put(KEY_MSG, MSG);
        writeParmeter.put(KEY_IP, IP);
        writeParmeter.put(KEY_DATE, Date);
        writeParmeter.put(KEY_NAME, NameTest);
        writeParmeter.put(KEY_SEX, Sex);
        writeParmeter.put(KEY_PERSONAL_ID, PersonalID);
        writeParmeter.put(KEY_USERINFO_GROUP, mUserInfoGroup);
        writeParmeter.put(KEY_T_MP, T_MP);
        writeParmeter.put(KEY_CA_MP, CA_MP);
        writeParmeter.put(KEY_CUR_MP, CUR_MP);
        writeParmeter.put(KEY_IS_LOGIN, new Boolean(isLoin));
        writeParmeter.put(KEY_FID, FAILEID);
        writeParmeter.put(KEY_FMSG, FAILEMSG);
        writeParmeter.put(KEY_CA_CODE, CACODE);
        writeParmeter.put(KEY_CA_TYPE, CATYPE);
        writeParmeter.put(KEY_BIRTHDAY, BIRTHDAY);
        writeParmeter.put(KEY_CURRENT_UDI, currentUDI);
        writeParmeter.put(KEY_IS_FIRST_PERIODIC_FUND, new Boolean(isFirstPeriodicFund));
        writeParmeter.put(KEY_HKT, HKT);
        writeParmeter.put(KEY_SST, SST);
        writeParmeter.put(KEY_UST, UST);
        writeParmeter.put(KEY_LOGINAC, loginAC);
        writeParmeter.put(KEY_LOGINBID, loginBID);
        writeParmeter.put(KEY_INVESTMENT_ADVISER_PERMISSION, new Boolean(InvestmentAdviserPermission));
        writeParmeter.put(KEY_SKIS_GET_CA, new Boolean(isSKISCanGetCA));
        writeParmeter.put(KEY_DISABLE_CONDITION_ORDER_MSG, disableConditionOrderMsg);

        // The default fields go first and the map second. readObject reads them in that same
        // order.
        out.defaultWriteObject();
        out.writeObject(writeParmeter);

    }

    /**
     * 新增新的使用者帳號
     *
     * @param info
     */
    public void addUserDetailInfo(UserDetailInfo info) {
        int type;
        if (info.getTYPE().toUpperCase().equals("S")) {
            type = SO;
        } else if (info.getTYPE().toUpperCase().equals("F")) {
            type = FO;
        } else if (info.getTYPE().toUpperCase().equals("G")) {
            type = GO;
        } else if (info.getTYPE().toUpperCase().equals("E")) {
            type = EO;
        } else if (info.getTYPE().toUpperCase().equals("I")) {
            type = IO;
        } else if(info.getTYPE().equals("T")){
            type = 7;
        } else {
            type = OTHER;
        }

        // A type can hold a null list, for example after readObject rebuilt the groups from an
        // older stream, so a list is created before the add.
        if (mUserInfoGroup.get(type) == null)
        {
            List<UserDetailInfo> list = new ArrayList<>();
            mUserInfoGroup.put(type, list);
        }

        mUserInfoGroup.get(type).add(info);
    }

    /**
     * Builds {"id", "pwd", "accounts"}. The id is the decoded ID and pwd is the MD5 of MP.
     * Accounts carries STK, FUT and OSB arrays for SO, FO and GO. A type with no accounts gives a
     * null array, and its key is then left out. On JSONException the stack trace is printed and
     * the partly filled object is returned.
     */
    public JSONObject asJSONFormat() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", getID());
            json.putOpt("pwd", new MD5().getMD5ofStr(MP));
            JSONObject jsonAccounts = new JSONObject();
            if (!isAccountEmpty()) {
                JSONArray array1 = getAccountJsonArray(SO);
                JSONArray array2 = getAccountJsonArray(FO);
                JSONArray array3 = getAccountJsonArray(GO);
                JSONArray array4 = getAccountJsonArray(EO);
                JSONArray array5 = getAccountJsonArray(IO);
                JSONArray array7 = getAccountJsonArray(7);
                if (array1 != null) {
                    jsonAccounts.put("STK", array1);
                }
                if (array2 != null) {
                    jsonAccounts.put("FUT", array2);
                }
                if (array3 != null) {
                    jsonAccounts.put("OSB",array3);
                }
            }
            json.put("accounts", jsonAccounts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @param bidAc
     * @param type  -1 表示查詢所有類型
     * @return false: 帳號不存在  true:帳號存在
     */
    public boolean checkAccountExist(String bidAc, int type) {
        // Type -1 searches every group. For any other type the list is looked up only when
        // hasAccount(type) is true, so OTHER, SOFO and unknown types leave the list null and the
        // result is false.
        if (TextUtils.isEmpty(bidAc)) {
            return false;
        }
        List<UserDetailInfo> list = null;
        if (type == -1) {
            list = getAllAccountList();
        } else if (hasAccount(type)) {
            list = getAllAccountList(type);
        }
        return isAccountExist(list, bidAc);
    }

    public String getAccountCount() {
        return MA_Count;
    }

    /**
     * 取得指定類型帳號的 JSON 陣列，沒有帳號時回傳 null
     *
     * @param type
     * @return
     */
    public JSONArray getAccountJsonArray(int type) {
        // No accounts gives null rather than an empty array, and callers such as asJSONFormat rely
        // on that to leave a key out. Entries with null or empty asJSON are skipped, so the result
        // can be a non-null empty array.
        JSONArray array = null;
        List<UserDetailInfo> accountList = getAllAccountList(type);
        if (accountList != null && accountList.size() > 0) {
            int listSize = accountList.size();
            array = new JSONArray();
            for (int i = 0; i < listSize; i++) {
                UserDetailInfo detailInfo = accountList.get(i);
                if (detailInfo != null && !TextUtils.isEmpty(detailInfo.asJSON())) {
                    array.put(detailInfo.asJSON());
                }
            }
        }
        return array;
    }

    /**
     * 取得指定類型帳號的 bidAc 清單
     *
     * @return
     */
    public List<String> getAccountNameList(int type, boolean filterHiddenAccount) {
        // With filtering on, hidden accounts are left out. For SOFO, both branches end up with
        // only unhidden accounts, because getAllAccountList(SOFO) already filters them.
        List<String> nameList = new ArrayList<>();
        List<UserDetailInfo> detailInfoList = filterHiddenAccount ?
                getUnhiddenAccountList(type) :
                getAllAccountList(type);
        if (detailInfoList == null) {
            return nameList;
        }
        for (UserDetailInfo info : detailInfoList) {
            nameList.add(info.getUserBidAc());
        }
        return nameList;
    }

    /**
     * 根據不同類型取得帳號詳細資料清單
     *
     * @param type
     * @return
     */
    public List<UserDetailInfo> getAccountsByType(int type) {
        // For single types, the returned list is the one stored in the map, so changing it changes
        // this object's accounts. SOFO gives a new SO-then-FO list with hidden accounts included.
        // Any other value, -1 included, gives every account sorted. A null result becomes an empty
        // list.
        List<UserDetailInfo> list = new ArrayList<>();
        switch (type) {
            case SO:
                list = getSCUserList();
                break;
            case FO:
                list = getFCUserList();
                break;
            case GO:
                list = getGCUserList();
                break;
            case EO:
                list = getECUserList();
                break;
            case IO:
                list = getICUserList();
                break;
            case OTHER:
                list = getOtherUserList();
                break;
            case SOFO:
                list = getAllScFcUserList();
                break;
            case 7: // 信託
                list = mUserInfoGroup.get(7);
                break;
            default:
                list = getAllAccountList();
                break;
        }
        if(list == null){
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 取得目前所有的帳號詳細清單(已排序)
     * @return
     */
    public List<UserDetailInfo> getAllAccountList() {
        // The groups are merged into a new list and sorted by UserDetailInfo's natural order. The
        // list is new, but its elements are the same objects held in the groups.
        List<UserDetailInfo> allList = new ArrayList<>();
        for(Map.Entry<Integer, List<UserDetailInfo>> entry : mUserInfoGroup.entrySet()){
            if(mUserInfoGroup.containsKey(entry.getKey())){
                List<UserDetailInfo> accountList = mUserInfoGroup.get(entry.getKey());
                if (accountList != null && !accountList.isEmpty()) {
                    allList.addAll(mUserInfoGroup.get(entry.getKey()));
                }
            }
        }
        Collections.sort(allList);
        return allList;
    }

    /**
     * 取得所有類型帳號的 bidAc 清單(不含證券期權合併類型)
     *
     */
    public List<String> getAllAccountNameList(boolean filterHiddenAccount) {
        // Types 0 to 7 are walked in order, skipping SOFO so that SO and FO names are not counted
        // twice. Types without a map entry add nothing.
        List<String> names = new ArrayList<>();
        for (int i =0; i < MAX_ACCOUNT_TYPE; i++) {
            if (i == SOFO) {
                continue;
            }
            names.addAll(getAccountNameList(i, filterHiddenAccount));
        }
        return names;
    }

    /**
     * @return
     */
    public List<UserDetailInfo> getAllScFcUserList() {
        // SO accounts come before FO accounts, and hidden accounts are kept.
        // getAllAccountList(SOFO), by contrast, leaves hidden accounts out.
        List<UserDetailInfo> allList = new ArrayList<>();
        List<UserDetailInfo> scList = mUserInfoGroup.get(SO);
        List<UserDetailInfo> fcList = mUserInfoGroup.get(FO);
        if (scList != null && !scList.isEmpty()) {
            allList.addAll(scList);
        }
        if (fcList != null && !fcList.isEmpty()) {
            allList.addAll(fcList);
        }
        return allList;
    }

    /**
     * The list follows type order 0 to 7 and is not sorted, unlike getAllAccountList().
     */
    public List<UserDetailInfo> getAllUnhiddenAccountList() {
        List<UserDetailInfo> infoList = new ArrayList<>();
        for (int i =0; i < MAX_ACCOUNT_TYPE; i++) {
            if (i == SOFO) {
                continue;
            }
            infoList.addAll(getUnhiddenAccountList(i));
        }
        return  infoList;
    }

    /**
     * 依類型順序取得第一個可用的選取帳號
     * @return
     */
    public UserDetailInfo getAvailableFirstAccount() {
        // The types are tried in the order SO, FO, GO, EO, SOFO, OTHER, IO, 7, and the first
        // non-null selection wins. The getters called here can fill empty currentUDI slots as a
        // side effect.
        UserDetailInfo info = getSelectSCUserDetailInfo();
        if (info == null) {
            info = getSelectFCUserDetailInfo();
        }
        if (info == null) {
            info = getSelectGCUserDetailInfo();
        }
        if (info == null) {
            info = getSelectECUserDetailInfo();
        }
        if (info == null) {
            info = getSelectSCFCUserDetailInfo();
        }
        if (info == null) {
            info = getSelectOtherUserDetailInfo();
        }
        if (info == null) {
            info = getSelectICUserDetailInfo();
        }
        if (info == null) {
            info = getSelectTrustUserDetailInfo();
        }
        return info;
    }

    public String getBIRTHDAY() {
        return BIRTHDAY;
    }

    public boolean getCAApplyStatus() {
        return CASTATUS;
    }

    public String getCACODE() {
        return CACODE;
    }

    public String getCAPWD() {
        return CA_MP;
    }

    public String getCATYPE() {
        // A non-empty CA type from ACCInfo takes precedence over this object's own CATYPE.
        String type = ACCInfo.getInstance().getCaTypeForOrder();
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return CATYPE;
    }

    public String getCURPWD() {
        return CUR_MP;
    }

    public String getCertStatus() {
        return CertStatus;
    }

    public UserDetailInfo getCurrentAccount() {
        return getCurrentAccount(currentType);
    }

    /**
     * 回傳各類型目前選取的帳號陣列
     * @return
     *
     */
    public UserDetailInfo[] getCurrentUDI() {
        // initialAccount runs only when the stored array has zero length. A newly created array
        // has 8 slots and is returned with its null entries.
        if (currentUDI == null) {
            currentUDI = new UserDetailInfo[MAX_ACCOUNT_TYPE];
        }
        if (currentUDI.length == 0) {
            initialAccount();
        }
        return currentUDI;
    }

    /**
     * 取得指定類型目前選取帳號的顯示名稱
     * @param index
     * @return
     *
     */
    public String getCurrentUDIShowName(int index) {
        // index is an account type. The type must resolve to an account, because a null result
        // from getCurrentAccount makes the next call throw. The user's name is passed only when
        // ACCInfo says names are shown; otherwise an empty string is passed.
        UserDetailInfo info = getCurrentAccount(index);
        return info.getUserShowName(ACCInfo.getInstance().getShowAccName() ? getName() : "");
    }

    public String getDate() {
        return Date;
    }

    public String getDisplayId() {
        // An empty ID gives "" without calling TPUtil. Otherwise the decoded ID is handed to
        // TPUtil for display formatting.
        if (TextUtils.isEmpty(ID)) {
            return "";
        }
        return TPUtil.getShowPersonalUID(getID());
    }

    public List<UserDetailInfo> getECUserList() {
        return mUserInfoGroup.get(EO);
    }

    public String getFAILEID() {
        return FAILEID;
    }

    public String getFAILEMSG() {
        return FAILEMSG;
    }

    public List<UserDetailInfo> getFCUserList() {
        return mUserInfoGroup.get(FO);
    }

    /**
     * 取得指定類型中第一個有使用者名稱的帳號名稱
     * @param type
     * @return
     */
    public String getFirstUserInfoName(int type) {
        // Walks the type's list in stored order and returns the first non-empty USERNAME, or ""
        // when none has one. A type without a map entry gives an empty list and returns "".
        List<UserDetailInfo> infoList = getAllAccountList(type);
        for (UserDetailInfo info : infoList) {
            String name = info.getUSERNAME();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "";
    }

    public List<UserDetailInfo> getGCUserList() {
        return mUserInfoGroup.get(GO);
    }

    /**
     * 列出隱藏帳號清單
     * @param type
     * @return
     */
    public List<UserDetailInfo> getHiddenAccountList(int type) {
        // Only types with their own map entry are searched, so SOFO always gives an empty list.
        List<UserDetailInfo> infoList = new ArrayList<>();
        if (mUserInfoGroup.containsKey(type)) {
            List<UserDetailInfo> accountList = mUserInfoGroup.get(type);
            if (accountList == null) {
                return infoList;
            }
            for (UserDetailInfo info : accountList) {
                if (info.isHiddenAccount()) {
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    public List<UserDetailInfo> getICUserList() {
        return mUserInfoGroup.get(IO);
    }

    public String getID() {
        // A null ID is normalised to "" before decoding. The stored hex string is decoded back to
        // the original text by IOUtility.hexToStr.
        if (ID == null) {
            ID = "";
        }
        return !TextUtils.isEmpty(ID) ? IOUtility.hexToStr(ID) : "";
    }

    public String getIP() {
        return IP;
    }

    public boolean getIsSKISCanGetCA() {
        return isSKISCanGetCA;
    }

    public String getKEY() {
        return KEY == null ? "" : KEY;
    }

    public String getLoginAC() {
        // loginAC is kept as bytes, written by IOUtility.readBytes in setLoginAC and turned back
        // into a String here.
        return IOUtility.readString(loginAC);
    }

    public String getLoginBID() {
        return IOUtility.readString(loginBID);
    }

    public String getMSG() {
        return MSG;
    }

    public String getName() {
        return NameTest;
    }

    public String getNonEncodeId() {
        return ID;
    }

    public List<UserDetailInfo> getOtherUserList() {
        return mUserInfoGroup.get(OTHER);
    }

    public String getPWD() {
        return MP;
    }

    public String getPWDTYPE() {
        return MP_TYPE;
    }

    public String getPersonalID() {
        return IOUtility.hexToStr(PersonalID);
    }

    public String getPhone() {
        return Phone;
    }

    public List<UserDetailInfo> getSCUserList() {
        return mUserInfoGroup.get(SO);
    }

    public int getSelectECIndex() {
        return selectECIndex;
    }

    /**
     * With nothing selected, this stores the unhidden EO account at selectECIndex in
     * currentUDI[EO] and returns entry 0 of the full EO list for this call. Later calls return the
     * stored account. selectECIndex must be within the unhidden list, or the setter throws
     * IndexOutOfBoundsException.
     */
    public UserDetailInfo getSelectECUserDetailInfo() {
        // 帳號存在但是沒有指定預設帳號時，會回傳第一筆帳號資料
        if (currentUDI[EO] != null) {
            return currentUDI[EO];
        }
        if (hasOverseasFuturesAccount()) {
            setSelectECIndexWithoutHidingAccount(selectECIndex);
            return getECUserList().get(0);
        }
        return null;
    }

    public int getSelectFCIndex() {
        return selectFCIndex;
    }

    /**
     * Works like the EO getter: with nothing selected, the unhidden FO account at selectFCIndex is
     * stored in currentUDI[FO] and entry 0 of the full FO list is returned.
     */
    public UserDetailInfo getSelectFCUserDetailInfo() {
        // 帳號存在但是沒有指定預設帳號時，會回傳第一筆帳號資料
        if (currentUDI[FO] != null) {
            return currentUDI[FO];
        }
        if (hasFuturesOptionsAccount()) {
            setSelectFCIndexWithoutHidingAccount(selectFCIndex);
            return getFCUserList().get(0);
        }
        return null;
    }

    public int getSelectGCIndex() {
        return selectGCIndex;
    }

    /**
     * Works like the EO getter: with nothing selected, the unhidden GO account at selectGCIndex is
     * stored in currentUDI[GO] and entry 0 of the full GO list is returned.
     */
    public UserDetailInfo getSelectGCUserDetailInfo() {
        // 帳號存在但是沒有指定預設帳號時，會回傳第一筆帳號資料
        if (currentUDI[GO] != null) {
            return currentUDI[GO];
        }
        if (hasSubBrokerageAccount()) {
            setSelectGCIndexWithoutHidingAccount(selectGCIndex);
            return getGCUserList().get(0);
        }
        return null;
    }

    /**
     * Unlike the SO, FO, GO and EO getters, nothing is stored here. Each call without a selection
     * returns entry 0 of the IO list again.
     */
    public UserDetailInfo getSelectICUserDetailInfo() {
        // 帳號存在但是沒有指定預設帳號時，會回傳第一筆帳號資料
        if (currentUDI[IO] != null) {
            return currentUDI[IO];
        }
        if (hasFundAccount()) {
            return getICUserList().get(0);
        }
        return null;
    }

    /**
     * 取得指定類型目前選取的index
     *
     * @param type
     * @return
     *
     */
    public int getSelectIndexByAccountType(int type) {
        // OTHER, SOFO and unknown types return 0. selectOtherIndex is not reported here.
        switch (type) {
            case SO:
                return selectSCIndex;
            case FO:
                return selectFCIndex;
            case GO:
                return selectGCIndex;
            case EO:
                return selectECIndex;
            case IO:
                return selectICIndex;
            case 7: // 信託
                return selectTrustAccountIndex;
            default:
                return 0;
        }
    }

    public int getSelectOtherIndex() {
        return selectOtherIndex;
    }

    /**
     * With nothing selected, this returns entry 0 of the OTHER list without storing it.
     */
    public UserDetailInfo getSelectOtherUserDetailInfo() {
        // 帳號存在但是沒有指定預設帳號時，會回傳第一筆帳號資料
        if (currentUDI[OTHER] != null) {
            return currentUDI[OTHER];
        }
        return hasOtherAccount(null) ? getOtherUserList().get(0) : null;
    }

    //證券, 期權共同使用
    public UserDetailInfo getSelectSCFCUserDetailInfo() {
        // Slot SOFO is filled only through setSelectDetailInfo. Otherwise the SO selection is
        // preferred, and FO is used only when there are no SO accounts.
        if (currentUDI[SOFO] != null) {
            return currentUDI[SOFO];
        }
        if (hasStockAccount()) {
            return getSelectSCUserDetailInfo();
        } else if (hasFuturesOptionsAccount()) {
            return getSelectFCUserDetailInfo();
        }
        return null;
    }

    public int getSelectSCIndex() {
        return selectSCIndex;
    }

    /**
     * Works like the EO getter: with nothing selected, the unhidden SO account at selectSCIndex is
     * stored in currentUDI[SO] and entry 0 of the full SO list is returned.
     */
    public UserDetailInfo getSelectSCUserDetailInfo() {
        // 帳號存在但是沒有指定預設帳號時，會回傳第一筆帳號資料
        if (currentUDI[SO] != null) {
            return currentUDI[SO];
        }
        if (hasStockAccount()) {
            setSelectSCIndexWithoutHidingAccount(selectSCIndex);
            return getSCUserList().get(0);
        }
        return null;
    }

    /**
     * Type 7 has no stored fallback: entry 0 of its list is returned each time until a selection
     * is made.
     */
    public UserDetailInfo getSelectTrustUserDetailInfo() {
        if (currentUDI[7] != null) {
            return currentUDI[7];
        }
        if (hasTrustAccount()) {
            return mUserInfoGroup.get(7).get(0);
        }
        return null;
    }

    public String getSex() {
        return Sex;
    }

    /**
     * The saved order is read from the preference key made of the product ID followed by
     * "AccountSequence". Its entries are separated by ";", each being TYPE+BID+AC. Matching
     * accounts are moved into the result in saved order, and the rest follow in their original
     * order. Example: saved "S01A;F02B" with allList [F02B, X, S01A] gives [S01A, F02B, X].
     * allList is emptied of the moved entries as a side effect. A null context or no saved value
     * returns allList unchanged.
     */
    public List<UserDetailInfo> getSortedAccountList(Context context, List<UserDetailInfo> allList) {
        if (context != null) {
            String key = ACCInfo.getInstance().getTPProdID() + "AccountSequence";
            byte[] tempByteArray = DB_Utility.getPreference(context, key);
            if (tempByteArray != null) {
                List<UserDetailInfo> list = new ArrayList<>();
                String[] accountSequence = IOUtility.readString(tempByteArray).split(";");
                int size = accountSequence.length;
                for (int i = 0; i < size; i++) {
                    Iterator<UserDetailInfo> iter = allList.iterator();
                    while (iter.hasNext()) {
                        UserDetailInfo userDetailInfo = iter.next();
                        StringBuilder sb = new StringBuilder();
                        sb.append(userDetailInfo.getTYPE()).append(userDetailInfo.getBID()).append(userDetailInfo.getAC());
                        if (accountSequence[i].equals(sb.toString())) {
                            list.add(userDetailInfo);
                            iter.remove();
                            break;
                        }
                    }
                }
                list.addAll(allList);
                return list;
            }
        }
        return allList;
    }

    /**
     * Each account's subscription line is followed by "\r\n", grouped in the map's iteration
     * order. The result ends with a trailing "\r\n", and it is "" when there are no accounts.
     */
    public String getSubScribeAccounts(String field) {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<Integer, List<UserDetailInfo>> entry : mUserInfoGroup.entrySet()){
            List<UserDetailInfo> list = entry.getValue();
            if(list != null) {
                for (UserDetailInfo info : list) {
                    sb.append(info.getSubScribeAccount(field))
                            .append("\r\n");
                }
            }
        }
        return sb.toString();
    }

    public String getTOKEN() {
        return TOKEN;
    }

    public String getTPWD() {
        return T_MP;
    }

    public List<UserDetailInfo> getUnhiddenAccountList(int type) {
        List<UserDetailInfo> infoList = new ArrayList<>();
        // SOFO has no entry of its own, so its unhidden SO accounts and then its unhidden FO
        // accounts are collected. Every call returns a new list, so changing the result never
        // changes the stored groups.
        if (type == SOFO) {
            if (mUserInfoGroup.containsKey(SO) ||
                    mUserInfoGroup.containsKey(FO)) {
                List<UserDetailInfo> scList = mUserInfoGroup.get(SO);
                List<UserDetailInfo> fcList = mUserInfoGroup.get(FO);
                if (scList != null) {
                    for (UserDetailInfo info : scList) {
                        if (!info.isHiddenAccount()) {
                            infoList.add(info);
                        }
                    }
                }
                if (fcList != null) {
                    for (UserDetailInfo info : fcList) {
                        if (!info.isHiddenAccount()) {
                            infoList.add(info);
                        }
                    }
                }
            }
        } else {
            if (mUserInfoGroup.containsKey(type)) {
                List<UserDetailInfo> accountList = mUserInfoGroup.get(type);
                if (accountList == null) {
                    return infoList;
                }
                for (UserDetailInfo info : accountList) {
                    if (!info.isHiddenAccount()) {
                        infoList.add(info);
                    }
                }
            }
        }
        return infoList;
    }

    /**
     * This is the stored list itself and can be null for a key with no entry, such as SOFO.
     */
    public List<UserDetailInfo> getUserList(int index) {
        return mUserInfoGroup.get(index);
    }

    /**
     * Only types 0, 1, 2, 3, 6 and 7 can report true. OTHER, SOFO and unknown types give false.
     */
    public boolean hasAccount(int type) {
        switch (type) {
            case SO:
                return hasStockAccount();
            case FO:
                return hasFuturesOptionsAccount();
            case GO:
                return hasSubBrokerageAccount();
            case EO:
                return hasOverseasFuturesAccount();
            case IO:
                return hasFundAccount();
            case 7: // 信託
                return hasTrustAccount();
            default:
                return false;
        }
    }

    public boolean hasFundAccount() {
        List<UserDetailInfo> list = getICUserList();
        return list != null && !list.isEmpty();
    }

    public boolean hasFuturesOptionsAccount() {
        List<UserDetailInfo> list = getFCUserList();
        return list != null && !list.isEmpty();
    }

    /**
     * An empty or null type only tests whether the OTHER list is non-empty. Otherwise an account
     * whose TYPE equals the argument exactly, letter case included, must exist. This branch
     * expects the OTHER list to be present, as initialGroup and the setters leave it.
     */
    public boolean hasOtherAccount(String type) {
        List<UserDetailInfo> list = getOtherUserList();
        if (TextUtils.isEmpty(type)) {
            return list != null && !list.isEmpty();
        } else {
            for (UserDetailInfo detailInfo : list) {
                if (detailInfo.getTYPE().equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasOverseasFuturesAccount() {
        List<UserDetailInfo> list = getECUserList();
        return list != null && !list.isEmpty();
    }

    /**
     * 判斷是否有帳號，列表是否為空
     *
     * @return
     */
    public boolean hasStockAccount() {
        List<UserDetailInfo> list = getSCUserList();
        return list != null && !list.isEmpty();
    }

    public boolean hasSubBrokerageAccount() {
        List<UserDetailInfo> list = getGCUserList();
        return list != null && !list.isEmpty();
    }

    public boolean hasTrustAccount() {
        List<UserDetailInfo> list = mUserInfoGroup.get(7);
        return list != null && !list.isEmpty();
    }

    /**
     * 各類型帳號選取第一個未隱藏的帳號
     *
     */
    public void initialAccount() {
        // OTHER and SOFO are not initialised here. Their selection comes from the getter fallbacks
        // or setSelectDetailInfo.
        initialCurrentUDI(SO);
        initialCurrentUDI(FO);
        initialCurrentUDI(GO);
        initialCurrentUDI(EO);
        initialCurrentUDI(IO);
        initialCurrentUDI(7);
    }

    /**
     * 是否沒有帳號
     *
     * @return
     */
    public boolean isAccountEmpty() {
        // getAllAccountList() never returns null, so the null test cannot succeed. The result is
        // true exactly when no group holds an account.
        List<UserDetailInfo> allList = getAllAccountList();
        return allList == null || allList.isEmpty();
    }

    public boolean isAccountLogin() {
        return isAccountLogin;
    }

    /**
     * 比較ID、KEY及所有帳號(類型、分公司、帳號)是否相同
     *
     * @param infoClass
     * @return
     *
     */
    public boolean isEqualTo(UserInfo infoClass) {
        if (infoClass == null) {
            return false;
        }

        // The decoded IDs and then the KEY values must be equal before any account is checked.
        if (!infoClass.getID().equals(getID()))
            return false;

        if (!getKEY().equals(infoClass.getKEY()))
            return false;

        // Both lists are sorted by getAllAccountList, so the order in which accounts were added
        // does not matter. Only TYPE, BID and AC are compared at each position, and hidden status
        // and names are ignored.
        List<UserDetailInfo> updInfoList = infoClass.getAllAccountList();
        List<UserDetailInfo> userInfoList = getAllAccountList();

        if (updInfoList.size() != userInfoList.size())
            return false;

        for (int i = 0, s = userInfoList.size(); i < s; i++) {
            UserDetailInfo updUserInfo = updInfoList.get(i);
            UserDetailInfo userInfo = userInfoList.get(i);

            if (updUserInfo.getTYPE().equals(userInfo.getTYPE()) && updUserInfo.getBID().equals(userInfo.getBID()) && updUserInfo.getAC().equals(userInfo.getAC())) {
                continue;
            } else {
                return false;
            }
        }

        return true;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLogin() {
        return isLoin;
    }

    public boolean isVirtualAccount() {
        // Both conditions must hold: the product ID from ACCInfo is exactly "CAP", and the decoded
        // ID contains "AP".
        return ACCInfo.getInstance().getTPProdID().equals("CAP") && getID().contains("AP");
    }

    /**
     * 將選好的帳號設為該類型的目前帳號，並更新選取的index及顯示名稱
     *
     * @param detailInfo
     *
     */
    public void mapAccount(UserDetailInfo detailInfo) {
        if (detailInfo == null) {
            return;
        }

        // The type comes from the account itself. setSelectDetailInfo also makes that type the
        // currentType.
        int mappedAccountType = detailInfo.asAccountType();
        setSelectDetailInfo(mappedAccountType, detailInfo);
        int index = 0;
        List<UserDetailInfo> list = getUnhiddenAccountList(mappedAccountType);
        int listSize = list.size();
        // Finds the account's position among unhidden accounts by BID and AC. Example: unhidden
        // [A, B, C] with detailInfo matching B gives index 1. No match, for instance because the
        // account is hidden, leaves index 0.
        for (int i = 0; i < listSize; i++) {
            UserDetailInfo info = list.get(i);
            if (info.getBID().equals(detailInfo.getBID()) && info.getAC().equals(detailInfo.getAC())) {
                index = i;
                break;
            }
        }

        // For types 0, 1, 2, 3 and 6, this replaces currentUDI[type] with the unhidden entry at
        // index. That entry is detailInfo when a match was found and the first unhidden account
        // otherwise.
        setSelectedIndex(mappedAccountType, index);
        // The BID is passed as the branch-code argument, so the shown name becomes BIDNAME-AC or
        // BID-AC depending on ACCInfo's setting.
        setCurrentUDIShowName(mappedAccountType, detailInfo.getBID(), detailInfo.getAC(), detailInfo.getBIDNAME());
    }

    /**
     * Every group is emptied, but the currentUDI selections and indexes keep their old values.
     */
    public void removeUserDetailInfo() {
        initialGroup();
    }

    /**
     * accountList is indexed by account type, and each non-empty entry holds the TYPE+BID+AC keys
     * to check against. A visible current account found in its entry is selected again. A hidden
     * current account is replaced by the first unhidden one, or by the first account once that
     * account has been unhidden. Each setSelectDetailInfo call sets currentType to that type, so
     * the last type handled wins.
     */
    public void resetSelectedAccountIndex(List<String>[] accountList) {
        for (int i = 0; i < accountList.length; i++) {
            if (accountList[i] == null || accountList[i].isEmpty()) {
                continue;
            }
            // The getters can fill an empty slot as a side effect, so the account examined here
            // may be one the fallback has just stored.
            UserDetailInfo info = getCurrentAccount(i);
            if (info != null) {
                if (!info.isHiddenAccount()) {
                    String bidAc = info.getTYPE() + info.getBID() + info.getAC();
                    if (!TextUtils.isEmpty(bidAc)) {
                        List<String> accountNameList = accountList[i];
                        int listSize = accountNameList.size();
                        for (int j = 0; j < listSize; j++) {
                            String addAccountBidAc = accountNameList.get(j);
                            if (bidAc.equals(addAccountBidAc)) {
                                setSelectDetailInfo(i, info);
                                break;
                            }
                        }
                    }
                } else {
                    info = getFirstNotHiddenAccount(i);
                    if (info != null) {
                        setSelectDetailInfo(i, info);
                    }
                }
            }

            info = getCurrentAccount(i);
            // The index is the account's position among unhidden names. Example: names [x, y] with
            // a current account of y gives 1. A name not found gives -1, which Math.max raises to
            // 0.
            int index = info == null ? 0 : getAccountNameList(i, true).indexOf(info.getUserBidAc());
            setSelectedIndex(i, Math.max(index, 0));
        }
    }

    public void setAccountCount(String cnt) {
        MA_Count = cnt;
    }

    public void setAccountLogin(boolean isLogin) {
        isAccountLogin = isLogin;
    }

    public void setBIRTHDAY(String birthday) {
        BIRTHDAY = birthday;
    }

    public void setCAApplyStatus(boolean status) {
        CASTATUS = status;
    }

    public void setCACODE(String code) {
        CACODE = code;
    }

    public void setCAPWD(String pwd) {
        CA_MP = pwd;
    }

    public void setCATYPE(String caType) {
        CATYPE = caType;
    }

    public void setCURPWD(String pwd) {
        CUR_MP = pwd;
    }

    public void setCertStatus(String status) {
        CertStatus = status;
    }

    /**
     * 設定顯示帳號名稱，依設定使用分公司名稱或分公司代號
     *
     * @param index
     * @param branchName
     * @param bidAC
     * @param bidName
     *
     */
    public void setCurrentUDIShowName(int index, String branchName, String bidAC, String bidName) {
        // The bidName form is used when ACCInfo says branch names are shown; otherwise the
        // branchName form is used. Both are joined to bidAC with "-".
        String showName;
        if (ACCInfo.getInstance().getShowBranchName()) {
            showName = bidName + "-" + bidAC;
        } else {
            showName = branchName + "-" + bidAC;
        }
        setCurrentUDIShowName(index, showName);
    }

    public void setDate(String date) {
        Date = date;
    }

    /**
     * The given list is stored as is, not copied. Null is replaced by an empty list so that the
     * has* checks and the getters never meet null for this type.
     */
    public void setECUserList(List<UserDetailInfo> infoArray) {
        if (infoArray == null) {
            infoArray = new ArrayList<UserDetailInfo>();
        }
        mUserInfoGroup.put(EO, infoArray);
    }

    public void setFAILEID(String id) {
        FAILEID = id;
    }

    public void setFAILEMSG(String msg) {
        FAILEMSG = msg;
    }

    public void setFCUserList(List<UserDetailInfo> infoArray) {
        if (infoArray == null) {
            infoArray = new ArrayList<UserDetailInfo>();
        }
        mUserInfoGroup.put(FO, infoArray);
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setGCUserList(List<UserDetailInfo> infoArray) {
        if (infoArray == null) {
            infoArray = new ArrayList<UserDetailInfo>();
        }
        mUserInfoGroup.put(GO, infoArray);
    }

    public void setICUserList(List<UserDetailInfo> list) {
        if (list == null) {
            list = new ArrayList<UserDetailInfo>();
        }
        mUserInfoGroup.put(IO, list);
    }

    /**
     * 輸入的字串會轉換成十六進位字串儲存
     *
     * @param id
     *
     */
    public void setID(String id) {
        // The ID is stored hex-encoded. getID undoes the encoding, while getNonEncodeId returns
        // the hex form.
        ID = IOUtility.strToHex(id);
    }

    public void setIP(String ip) {
        IP = ip;
    }

    public void setIsSKISCanGetCA(boolean isSKISCanGetCA) {
        this.isSKISCanGetCA = isSKISCanGetCA;
    }

    public void setKEY(String key) {
        KEY = key;
    }

    public void setLoginAC(String acStr) {
        // The String is stored as bytes, and getLoginAC turns them back into a String through
        // IOUtility.
        loginAC = IOUtility.readBytes(acStr);
    }

    public void setLoginBID(String bidStr) {
        loginBID = IOUtility.readBytes(bidStr);
    }

    public void setLoginStatus(boolean status) {
        isLoin = status;
    }

    public void setMSG(String msg) {
        MSG = msg;
    }

    public void setName(String name) {
        NameTest = name;
    }

    public void setOtherUserList(List<UserDetailInfo> infoArray) {
        if (infoArray == null) {
            infoArray = new ArrayList<UserDetailInfo>();
        }
        mUserInfoGroup.put(OTHER, infoArray);
    }

    public void setPWD(String pwd) {
        MP = pwd;
    }

    public void setPWDTYPE(String type) {
        MP_TYPE = type;
    }

    /**
     * Stored hex-encoded in the same way as ID. getPersonalID decodes it.
     */
    public void setPersonalID(String id) {
        PersonalID = IOUtility.strToHex(id);
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setSCUserList(List<UserDetailInfo> infoArray) {
        if (infoArray == null) {
            infoArray = new ArrayList<UserDetailInfo>();
        }
        mUserInfoGroup.put(SO, infoArray);
    }

    /**
     * 把選到的帳號設在 index 所指定的類型下，並將 currentType 設為 index
     * @param index
     * @param info
     *
     */
    public void setSelectDetailInfo(int index, UserDetailInfo info) {
        // index must be 0 to 7. This changes only the slot and currentType; the per-type index and
        // the show name are left as they were.
        currentType = index;
        currentUDI[index] = info;
    }

    /**
     * 列表為空時清除目前選取的帳號
     * @param index
     *
     */
    public void setSelectECIndex(int index) {
        // index is a position in the full EO list, hidden accounts included. It must be in range,
        // or list.get throws IndexOutOfBoundsException. An empty list clears the slot but still
        // stores index.
        selectECIndex = index;
        List<UserDetailInfo> list = getECUserList();
        if (list.isEmpty()) {
            currentUDI[EO] = null;
        } else {
            currentUDI[EO] = list.get(index);
        }
    }

    /**
     * index is a position among unhidden accounts only, so the same number can reach a different
     * account than setSelectECIndex. Example: [A hidden, B, C] with index 1 selects C here but B
     * there.
     */
    public void setSelectECIndexWithoutHidingAccount(int index) {
        selectECIndex = index;
        List<UserDetailInfo> list = getUnhiddenAccountList(EO);
        if (list.isEmpty()) {
            currentUDI[EO] = null;
        } else {
            currentUDI[EO] = list.get(index);
        }
    }

    /**
     * 列表為空時清除目前選取的帳號
     * @param index
     *
     */
    public void setSelectFCIndex(int index) {
        // This is the full-list version for FO: hidden accounts count toward index, and index must
        // be in range for a non-empty list.
        selectFCIndex = index;
        List<UserDetailInfo> list = getFCUserList();
        if (list.isEmpty()) {
            currentUDI[FO] = null;
        } else {
            currentUDI[FO] = list.get(index);
        }
    }

    /**
     * This is the unhidden-list version for FO. If every FO account is hidden, the slot is
     * cleared.
     */
    public void setSelectFCIndexWithoutHidingAccount(int index) {
        selectFCIndex = index;
        List<UserDetailInfo> list = getUnhiddenAccountList(FO);
        if (list.isEmpty()) {
            currentUDI[FO] = null;
        } else {
            currentUDI[FO] = list.get(index);
        }
    }

    /**
     * 列表為空時清除目前選取的帳號
     * @param index
     *
     */
    public void setSelectGCIndex(int index) {
        // This is the full-list version for GO, with the same range rule as setSelectECIndex.
        selectGCIndex = index;
        List<UserDetailInfo> list = getGCUserList();
        if (list.isEmpty()) {
            currentUDI[GO] = null;
        } else {
            currentUDI[GO] = list.get(index);
        }
    }

    /**
     * This is the unhidden-list version for GO. If every GO account is hidden, the slot is
     * cleared.
     */
    public void setSelectGCIndexWithoutHidingAccount(int index) {
        selectGCIndex = index;
        List<UserDetailInfo> list = getUnhiddenAccountList(GO);
        if (list.isEmpty()) {
            currentUDI[GO] = null;
        } else {
            currentUDI[GO] = list.get(index);
        }
    }

    /**
     * This is the full-list version for IO. initialCurrentUDI calls it with a position from the
     * full list.
     */
    public void setSelectICIndex(int index) {
        selectICIndex = index;
        List<UserDetailInfo> list = getICUserList();
        if (list.isEmpty()) {
            currentUDI[IO] = null;
        } else {
            currentUDI[IO] = list.get(index);
        }
    }

    /**
     * This is the unhidden-list version for IO, used by setSelectedIndex and therefore by
     * mapAccount.
     */
    public void setSelectICIndexWithoutHidingAccount(int index) {
        selectICIndex = index;
        List<UserDetailInfo> list = getUnhiddenAccountList(IO);
        if (list.isEmpty()) {
            currentUDI[IO] = null;
        } else {
            currentUDI[IO] = list.get(index);
        }
    }

    /**
     * This is the full-list version for OTHER. None of the type dispatchers call it.
     */
    public void setSelectOtherIndex(int index) {
        selectOtherIndex = index;
        List<UserDetailInfo> list = getOtherUserList();
        if (list.isEmpty()) {
            currentUDI[OTHER] = null;
        } else {
            currentUDI[OTHER] = list.get(index);
        }
    }

    /**
     * This is the unhidden-list version for OTHER. setSelectedIndex does not route OTHER here.
     */
    public void setSelectOtherIndexWithoutHidingAccount(int index) {
        selectOtherIndex = index;
        List<UserDetailInfo> list = getUnhiddenAccountList(OTHER);
        if (list.isEmpty()) {
            currentUDI[OTHER] = null;
        } else {
            currentUDI[OTHER] = list.get(index);
        }
    }

    /**
     * This is the full-list version for SO. initialCurrentUDI passes it a position from
     * getSelectableAccountIndex, which counts hidden entries.
     */
    public void setSelectSCIndex(int index) {
        selectSCIndex = index;
        List<UserDetailInfo> list = getSCUserList();
        if (list.isEmpty()) {
            currentUDI[SO] = null;
        } else {
            currentUDI[SO] = list.get(index);
        }
    }

    /**
     * This is the unhidden-list version for SO. The SO getter calls it with the stored
     * selectSCIndex when nothing is selected.
     */
    public void setSelectSCIndexWithoutHidingAccount(int index) {
        selectSCIndex = index;
        List<UserDetailInfo> list = getUnhiddenAccountList(SO);
        if (list.isEmpty()) {
            currentUDI[SO] = null;
        } else {
            currentUDI[SO] = list.get(index);
        }
    }

    /**
     * The type 7 list must exist here, since isEmpty is called on it directly. index counts every
     * entry, hidden or not.
     */
    public void setSelectTrustAccountIndex(int index) {
        selectTrustAccountIndex = index;
        List<UserDetailInfo> list = mUserInfoGroup.get(7);
        if (list.isEmpty()) {
            currentUDI[7] = null;
        } else {
            currentUDI[7] = list.get(index);
        }
    }

    /**
     * Also indexes the full type 7 list, hidden entries included.
     */
    public void setSelectUnhideTrustAccountIndex(int index) {
        selectTrustAccountIndex = index;
        List<UserDetailInfo> list = mUserInfoGroup.get(7);
        if (list.isEmpty()) {
            currentUDI[7] = null;
        } else {
            currentUDI[7] = list.get(index);
        }
    }

    /**
     * 設定指定類型的顯示帳號名稱
     * @param index
     * @param newValue
     *
     */
    public void setCurrentUDIShowName(int index, String newValue) {
        // index must be 0 to 7. A missing array is recreated before the write.
        getCurrentUDIShowNameArray()[index] = newValue;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public void setTOKEN(String token) {
        TOKEN = token;
    }

    public void setTPWD(String pwd) {
        T_MP = pwd;
    }

    /**
     * 回傳 index 所指類型目前選取的帳號
     * @param index
     * @return
     *
     */
    public UserDetailInfo getCurrentAccount(int index) {
        // Each branch goes through the per-type getter, so reading a type with no selection can
        // store a fallback selection as a side effect. Values outside the known types give null.
        UserDetailInfo currentInfo;
        switch (index) {
            case SO:
                currentInfo = getSelectSCUserDetailInfo();
                break;
            case FO:
                currentInfo = getSelectFCUserDetailInfo();
                break;
            case GO:
                currentInfo = getSelectGCUserDetailInfo();
                break;
            case EO:
                currentInfo = getSelectECUserDetailInfo();
                break;
            case IO:
                currentInfo = getSelectICUserDetailInfo();
                break;
            case OTHER:
                currentInfo = getSelectOtherUserDetailInfo();
                break;
            case SOFO:
                currentInfo = getSelectSCFCUserDetailInfo();
                break;
            case 7: // 信託
                currentInfo = getSelectTrustUserDetailInfo();
                break;
            default:
                currentInfo = null;
                break;
        }
        return currentInfo;
    }

    public List<UserDetailInfo> getAllAccountList(int index) {
        List<UserDetailInfo> allAccount = new ArrayList<>();
        // A type with its own entry returns the stored list, which may be null if a null was
        // stored. SOFO is built fresh from unhidden SO accounts followed by unhidden FO accounts.
        // Example: SO [A, B hidden] and FO [C] give [A, C]. Any other missing type gives a new
        // empty list.
        if (mUserInfoGroup.containsKey(index)) {
            allAccount = mUserInfoGroup.get(index);
        } else if (index == SOFO &&
                (mUserInfoGroup.containsKey(SO) || mUserInfoGroup.containsKey(FO))) {
            List<UserDetailInfo> scList = mUserInfoGroup.get(SO);
            List<UserDetailInfo> fcList = mUserInfoGroup.get(FO);
            if (scList != null) {
                for (UserDetailInfo info : scList) {
                    if (!info.isHiddenAccount()) {
                        allAccount.add(info);
                    }
                }
            }
            if (fcList != null) {
                for (UserDetailInfo info : fcList) {
                    if (!info.isHiddenAccount()) {
                        allAccount.add(info);
                    }
                }
            }
        }
        return allAccount;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * 將包裹拆出
     * See{@link ParcelHelper#writeParcelableValueListMap(Parcel, int, Map)}
     *
     * @param parcel
     *
     *
     */
    public UserInfo(Parcel parcel) {
        // this() runs first so that fields the parcel does not carry, such as TOKEN, CASTATUS,
        // selectTrustAccountIndex and the show-name array, start from their defaults. Every read
        // below must mirror writeToParcel's order and kind of value, or later fields are read from
        // the wrong position.
        this();
        ID = parcel.readString();
        MP = parcel.readString();
        MP_TYPE = parcel.readString();
        Phone = parcel.readString();
        selectSCIndex = parcel.readInt();
        selectFCIndex = parcel.readInt();
        selectGCIndex = parcel.readInt();
        selectECIndex = parcel.readInt();
        selectOtherIndex = parcel.readInt();
        MA_Count = parcel.readString();

        // Booleans are sent with writeValue and read back with readValue, then cast to Boolean and
        // unboxed.
        isFirst = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isAccountLogin = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        CertStatus = parcel.readString();
        MSG = parcel.readString();
        IP = parcel.readString();
        Date = parcel.readString();
        NameTest = parcel.readString();
        Sex = parcel.readString();
        PersonalID = parcel.readString();
        KEY = parcel.readString();
        CACODE = parcel.readString();
        BIRTHDAY = parcel.readString();
        CATYPE = parcel.readString();
        mUserInfoGroup = ParcelHelper.readParcelableValueListMap(
                parcel,
                Integer.class,
                UserDetailInfo.CREATOR,
                false);
        T_MP = parcel.readString();
        CA_MP = parcel.readString();
        CUR_MP = parcel.readString();
        isLoin = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        FAILEID = parcel.readString();
        FAILEMSG = parcel.readString();
        // currentUDI is rebuilt by ParcelHelper instead of keeping the empty array set up by
        // this().
        currentUDI = ParcelHelper.readUserDetailInfoArray(parcel);
        isFirstPeriodicFund = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        selectICIndex = parcel.readInt();
        HKT = parcel.readString();
        SST = parcel.readString();
        UST = parcel.readString();
        loginAC = parcel.createByteArray();
        loginBID = parcel.createByteArray();
        InvestmentAdviserPermission = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        isSKISCanGetCA = (Boolean) parcel.readValue(boolean.class.getClassLoader());
        currentType = parcel.readInt();
        disableConditionOrderMsg = parcel.readString();
    }

    /**
     * See{@link ParcelHelper#writeParcelableValueListMap(Parcel, int, Map)}
     *
     * @param parcel
     * @param flags
     *
     */
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the contract with the Parcel constructor. Adding, removing or moving a
        // write requires the same change there.
        parcel.writeString(ID);
        parcel.writeString(MP);
        parcel.writeString(MP_TYPE);
        parcel.writeString(Phone);
        parcel.writeInt(selectSCIndex);
        parcel.writeInt(selectFCIndex);
        parcel.writeInt(selectGCIndex);
        parcel.writeInt(selectECIndex);
        parcel.writeInt(selectOtherIndex);
        parcel.writeString(MA_Count);
        parcel.writeValue(isFirst);
        parcel.writeValue(isAccountLogin);
        parcel.writeString(CertStatus);
        parcel.writeString(MSG);
        parcel.writeString(IP);
        parcel.writeString(Date);
        parcel.writeString(NameTest);
        parcel.writeString(Sex);
        parcel.writeString(PersonalID);
        parcel.writeString(KEY);
        parcel.writeString(CACODE);
        parcel.writeString(BIRTHDAY);
        parcel.writeString(CATYPE);
        // The account groups are written between CATYPE and T_MP, matching the
        // readParcelableValueListMap call in the constructor.
        ParcelHelper.writeParcelableValueListMap(parcel, flags, mUserInfoGroup);
        parcel.writeString(T_MP);
        parcel.writeString(CA_MP);
        parcel.writeString(CUR_MP);
        parcel.writeValue(isLoin);
        parcel.writeString(FAILEID);
        parcel.writeString(FAILEMSG);
        ParcelHelper.writeUserDetailInfoArray(parcel, currentUDI);
        parcel.writeValue(isFirstPeriodicFund);
        parcel.writeInt(selectICIndex);
        parcel.writeString(HKT);
        parcel.writeString(SST);
        parcel.writeString(UST);
        parcel.writeByteArray(loginAC);
        parcel.writeByteArray(loginBID);
        parcel.writeValue(InvestmentAdviserPermission);
        parcel.writeValue(isSKISCanGetCA);
        parcel.writeInt(currentType);
        parcel.writeString(disableConditionOrderMsg);
    }

    /**
     * Android uses this to rebuild UserInfo objects from a Parcel, and each one goes through the
     * Parcel constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
