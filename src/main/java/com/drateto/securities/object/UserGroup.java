/*
 * Holds one process-wide set of user records and tracks, for each account-type index, which user
 * and which account are currently selected. group is the ordered list of users. getLoginUserList
 * filters it to the logged-in ones, and most lookup, listing and subscription methods build on
 * that filtered list. mapUser and mapCurrentAccount write a selection into userInfo,
 * currentUser[type] and currentMapAccount, and getLastMapAccount reads it back, choosing the first
 * unhidden account when nothing usable is stored. State survives recreation three ways: Bundle
 * (createBundle/restoreData), Parcel (writeToParcel/private constructor, same field order), and
 * reflection JSON plus a side Bundle (createJson/restoreJson).
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.BundleUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.JsonUtility;
import com.drateto.securities.utility.ParcelHelper;
import com.drateto.securities.utility.TPUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGroup implements Serializable, Parcelable {

    /**
     * Type indices 0 to 6. They index the seven-slot currentUser array and key currentMapAccount,
     * and SO through IO are also passed to getAccountsByType and getAllAccountList(type) on each
     * user.
     */
    public static final int SO = 0;
    public static final int FO = 1;
    public static final int GO = 2;
    public static final int EO = 3;
    public static final int SOFO = 4;
    public static final int ALL = 5;
    public static final int IO = 6;
    private static final long serialVersionUID = -1843286620151479120L;
    /**
     * Holds the key as hex text of its bytes, written by setMKEY and decoded by getMKEY. The empty
     * default makes getMKEY return an empty string.
     */
    private String MKEY = "";
    /**
     * Order matters: index 0 is the fallback user for getUser(0), isMainUser,
     * getUserInfoByUserDetailInfo and findUserInfoByBidAndAc. It is returned live by
     * getAllUserList, so callers that change that list change this field.
     */
    private List<UserInfo> group = new Vector<UserInfo>(1);
    /**
     * Saved selections, key to id, filled by setQuerySelectData and pruned by substring in
     * clearSavedQueryData.
     */
    private Hashtable<String, String> querySelectData = new Hashtable<String, String>();
    /**
     * One slot per type index 0 to 6, holding the user last mapped for that type. createBundle
     * writes all seven slots, empty ones included, so restoreData can copy them back by position.
     */
    private UserInfo[] currentUser = new UserInfo[7];
    /**
     * 各類型目前對應的帳戶，類型為key
     */
    private SparseArray<UserDetailInfo> currentMapAccount = new SparseArray<>();
    /**
     * Currently mapped user. getMapUserInfo fills it lazily with the first user in group, and
     * mapping methods replace it with the owner of the chosen account.
     */
    private UserInfo userInfo;
    private AccountsObject ACO;
    /**
     * The typed-in login values. userID is plain text, while userPW and userPWDType hold hex
     * produced by their setters. userPW is transient, so Java serialization and createJson leave
     * it out, and neither the Bundle nor the Parcel path writes it.
     */
    private String userID;
    private transient String userPW;
    private String userPWDType;
    /**
     * Set by mapUserByAccount to the type it was asked for whenever the user has accounts of that
     * type, even if none matched. getSelectAccount reads it in place of its own argument.
     */
    private int accountTYPE;
    /**
     * Switches both comparers used by update between BID/AC matching (true) and ID matching
     * (false).
     */
    private boolean isAccountLoginMode;

    private static UserGroup instance;

    /**
     * Creates the shared object on first call. After clear, the next call starts again with an
     * empty group and empty maps.
     */
    public static synchronized UserGroup getInstance()
    {
        if (instance == null)
        {
            instance = new UserGroup();
        }
        return instance;
    }

    /**
     * Drops the shared object. Any reference already held elsewhere keeps working on the old data.
     */
    public static void clear(){
        instance = null;
    }

    private UserGroup()
    {
    }

    /**
     * Installs the given object itself as the shared instance. Nothing is copied, so later changes
     * through either reference are seen by both.
     */
    public static void clone(UserGroup ug) {
        instance = ug;
    }

    /**
     * Only a UserGroup replaces the shared instance. Any other Parcelable, or null, leaves it
     * unchanged.
     */
    public static void restore(Parcelable p) {
        if (p instanceof UserGroup) {
            instance = (UserGroup) p;
        }
    }

    /**
     * 取得登入的證券戶數目
     *
     */
    public int LoginAccountNumber() {
        // Counts accounts rather than users. For example, two logged-in users with 3 and 1
        // accounts give 4, and users that are not logged in add nothing.
        int num = 0;
        List<UserInfo> userList = getLoginUserList();
        if (userList != null && !userList.isEmpty()) {
            for (int i = 0; i < userList.size(); i++) {
                num += userList.get(i).getAllAccountList().size();
            }
        }
        return num;
    }

    /**
     * Inserts at the given position unless an equal user, by List.contains, is already present, in
     * which case it returns false. As with Vector.add, an index past the size throws.
     */
    public boolean add(int index, UserInfo info)
    {
        if(group != null && !group.contains(info))
        {
            group.add(index, info);
            return true;
        }
        return false;
    }

    /**
     * Must run after setUserKeyInID, setUserKeyInPW and setUserKeyInPWDType. With append true the
     * user gets the typed-in ID, otherwise its own personal ID. The password and its type are
     * decoded from hex first.
     */
    public void appendUIDAndPWToUserInfo(UserInfo info, boolean append) {
        if (append) {
            info.setID(userID);
        }
        else {
            info.setID(info.getPersonalID());
        }
        info.setPWD(getUserKeyInPW());
        info.setPWDTYPE(getUserKeyInPWDType());
        // The typed-in values are cleared once copied, so a second call has nothing left to hand
        // over.
        userID = null;
        userPW = null;
        userPWDType = null;
    }

    /**
     * Builds {"multi_id": [...]} from each user's JSON form. Users whose JSON is null or has no
     * "id" key are skipped, and an empty group yields an empty array rather than a missing key.
     */
    public JSONObject asJSONObject()
    {
        JSONObject obj = new JSONObject();
        if(group != null && !group.isEmpty())
        {
            int size = group.size();
            JSONArray array = new JSONArray();
            for(int i = 0; i < size; i++)
            {
                UserInfo info = group.get(i);
                JSONObject id = info.asJSONFormat();
                if (id != null && id.has("id")) {
                    array.put(id);
                }
            }
            try {
                obj.put("multi_id", array);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                obj.put("multi_id", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 清除Map中,key包含參數字串的所有key-value配對
     *
     */
    public void clearSavedQueryData(String preFix) {
        // Matching uses contains, not startsWith. For example, preFix "A" removes both "A1" and
        // "BA". An empty or null prefix removes nothing.
        if (querySelectData != null && !querySelectData.isEmpty() && !TextUtils.isEmpty(preFix)) {
            List<String> keys = new ArrayList<>();
            boolean hasPreFixKey = false;
            // Keys are collected first and removed afterwards, because removing from a Hashtable
            // while iterating its key set throws ConcurrentModificationException.
            for (String key : querySelectData.keySet()) {
                if (key.contains(preFix)) {
                    keys.add(key);
                    hasPreFixKey = true;
                }
            }
            if (hasPreFixKey) {
                final int size = keys.size();
                for (int i = 0; i < size; i++) {
                    querySelectData.remove(keys.get(i));
                }
            }
        }
    }

    /**
     * Writes under the same keys restoreData reads. ACO is stored as a nested Bundle only when
     * present.
     */
    public Bundle createBundle()
    {
        Bundle bundle = new Bundle();
        BundleUtility.putSerializableArray(bundle, "group", group.toArray(new Serializable[0]));
        bundle.putParcelable("userInfo", userInfo);
        BundleUtility.putHashtableString(bundle, "querySelectData", querySelectData);
        if (ACO != null) {
            bundle.putBundle("ACO", ACO.createBundle());
        }
        bundle.putString("userID", userID);
        bundle.putString("userPWDType", userPWDType);
        bundle.putInt("accountTYPE", accountTYPE);
        bundle.putString("MKEY", MKEY);
        bundle.putBoolean("isAccountLoginMode", isAccountLoginMode);
        // Copies all seven currentUser slots, null ones included, so positions survive the round
        // trip.
        List<UserInfo> userList = new ArrayList<>();
        for (int i = 0; i < currentUser.length; i++) {
            userList.add(currentUser[i]);
        }
        BundleUtility.putSerializableArray(bundle, "currentUser",
                userList.toArray(new Serializable[0]));
        bundle.putSparseParcelableArray("currentMapAccount", currentMapAccount);
        return bundle;
    }

    public JSONObject createJson(final Bundle outState) {
        JSONObject json = new JSONObject();
        // Fields are read with reflection from the singleton instance, not from this, and failures
        // are ignored field by field. Transient fields, such as the typed-in password, are left
        // out. The objects that do not convert to JSON are saved in a
        // separate Bundle inside outState under the class's simple name. restoreJson reads them
        // from the same place.
        Field[] fields = UserGroup.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            final Field f = fields[i];
            try {
                String name = f.getName();
                Class<?> typ = f.getType();
                // The transient check comes first, so the typed-in password never reaches the
                // JSON. Static fields, such as the constants, CREATOR and instance, are also
                // offered to JsonUtility, and any that fail are skipped silently.
                if (Modifier.isTransient(f.getModifiers())) {
                    continue;
                }
                if (Modifier.isStatic(f.getModifiers())) {
                    Object obj = f.get(null);
                    JsonUtility.createJson(obj, typ, json, name);
                }
                else {
                    Object obj = f.get(instance);
                    JsonUtility.createJson(obj, typ, json, name);
                }
            }
            catch (Exception e) {
            }
        }

        // The side Bundle carries group, userInfo, ACO, currentUser and currentMapAccount. The
        // string, int and boolean fields and querySelectData are expected to come back from the
        // JSON in restoreJson.
        Bundle bundle = new Bundle();
        BundleUtility.putSerializableArray(bundle, "group", UserGroup.getInstance().group.toArray(new Serializable[0]));
        bundle.putParcelable("userInfo", UserGroup.getInstance().userInfo);
        if (UserGroup.getInstance().ACO != null) {
            bundle.putBundle("ACO", UserGroup.getInstance().ACO.createBundle());
        }
        ArrayList<UserInfo> currentUserList = new ArrayList<UserInfo>(Arrays.asList(UserGroup.getInstance().currentUser));
        BundleUtility.putSerializableArray(bundle, "currentUser",
                currentUserList.toArray(new Serializable[0]));
        bundle.putSparseParcelableArray("currentMapAccount", UserGroup.getInstance().currentMapAccount);
        outState.putBundle(UserGroup.class.getSimpleName(), bundle);
        return json;
    }
    /**
     * Comparer used by update during the multi-account login process. It returns true when info1
     * should replace info2 in group, and on a BID/AC match it records that pair as info1's login
     * BID and AC as a side effect.
     */
    private boolean compareUserInfo2(UserInfo info1, UserInfo info2)
    {
        final boolean r;
        // In account-login mode two users with different non-empty IDs never match, unless info1
        // is flagged first.
        if (isAccountLoginMode())
        {
            if (!info1.isFirst()
                    && !TextUtils.isEmpty(info1.getID())
                    && !TextUtils.isEmpty(info2.getID())) // 不是同一個身份證ID
            {
                if (!info1.getID().equals(info2.getID()))
                {
                    return false;
                }
            }

            final String loginBID = info2.getLoginBID();
            // info2 has no login pair yet. When info1 is first, its first account's BID and AC are
            // compared with info2's first account. Both users then need at least one account.
            if (loginBID == null
                    || info2.getLoginBID().equals(""))
            {
                if (info1.isFirst()) {
                    List<UserDetailInfo> ufiList = info1.getAllAccountList();
                    String bid1 = null, ac1 = null;
                    if (ufiList != null && !ufiList.isEmpty()) {
                        UserDetailInfo ufi = ufiList.get(0);
                        ac1 = ufi.getAC();
                        bid1 = ufi.getBID();
                    }
                    if (!TextUtils.isEmpty(bid1) && !TextUtils.isEmpty(ac1)) {
                        UserDetailInfo ufi2 = info2.getAllAccountList().get(0);
                        r = ufi2.getBID().equals(bid1)
                                && ufi2.getAC().equals(ac1);
                        if (r) //同一個BIDAC只需要登錄一次
                        {
                            info1.setLoginBID(bid1);
                            info1.setLoginAC(ac1);
                            return true;
                        }
                    } else {
                        // info1 has no usable first account, so full equality decides.
                        return info1.isEqualTo(info2);
                    }
                }
                else
                {
                    return info1.isEqualTo(info2);
                }
            }
            else
            {
                // info2 already has a login pair. It is compared with info1's first account, and a
                // match between two users both flagged first is still rejected.
                final String bid1 = info2.getLoginBID();
                final String ac1 = info2.getLoginAC();
                // A partial pair, with one side empty, cannot identify an account, so full
                // equality decides.
                if (TextUtils.isEmpty(bid1) || TextUtils.isEmpty(ac1)) {
                    return info1.isEqualTo(info2);
                }
                List<UserDetailInfo> ufiList = info1.getAllAccountList();
                UserDetailInfo ufi = ufiList.get(0);
                final String bid2 = ufi.getBID();
                final String ac2 = ufi.getAC();
                r = bid2.equals(bid1) && ac2.equals(ac1);
                if (r) //同一個BIDAC只需要登錄一次
                {
                    if (info1.isFirst() && info2.isFirst()) {
                        return false;
                    }
                    info1.setLoginBID(bid1);
                    info1.setLoginAC(ac1);
                    return true;
                }
            }
        }
        else
        {
            // ID mode. A typed-in ID wins: info2 matches only if its ID equals that ID, whatever
            // info1 holds.
            String uid = getUserKeyInID();

            if (!TextUtils.isEmpty(uid))
            {
                r = info2.getID().equals(uid);
                return r;
            }
            else {
                String infoID1 = info1.getID();
                // A first user without an ID cannot be matched by ID, so full equality decides.
                // Otherwise the two IDs must be equal.
                if (info1.isFirst() && TextUtils.isEmpty(infoID1)) {
                    return info1.isEqualTo(info2);
                }
                else {
                    r = info2.getID().equals(infoID1);
                    return r;
                }
            }
        }

        // Reached only when info1 is first, its first account has BID and AC, and info2's first
        // account differs, so r is false here.
        return r;
    }

    /**
     * Comparer used by update outside the multi-account login process. In account-login mode the
     * login pair is the first two entries of ACCInfo's temp data when available, otherwise info1's
     * first account, and then only when info1 is flagged first.
     */
    private boolean compareUserInfo(UserInfo info1, UserInfo info2)
    {
        final boolean r;
        ACCInfo accInfo = ACCInfo.getInstance();
        if (isAccountLoginMode())
        {
            if (!info1.isFirst()
                    && !TextUtils.isEmpty(info1.getID())
                    && !TextUtils.isEmpty(info2.getID())) // 不是同一個身份證ID
            {
                if (!info1.getID().equals(info2.getID()))
                {
                    return false;
                }
            }

            String[] tempData = accInfo.getTEMPDATA();
            String loginBid = "";
            String loginAc = "";
            if (tempData != null && tempData.length > 1) {
                loginBid = tempData[0];
                loginAc = tempData[1];
            } else {
                if (info1.isFirst()) {
                    List<UserDetailInfo> ufiList = info1.getAllAccountList();
                    if (ufiList != null && !ufiList.isEmpty()) {
                        UserDetailInfo ufi = ufiList.get(0);
                        loginAc = ufi.getAC();
                        loginBid = ufi.getBID();
                    }
                } else {
                    return info1.isEqualTo(info2);
                }
            }
            // Full equality is used when the pair is incomplete or when Login_7005_Mode is 1 with
            // isLOGIN_COMBINE_ACCOUNT_ID set. Otherwise info2's stored login pair must equal the
            // chosen pair.
            if (TextUtils.isEmpty(loginBid)
                    || TextUtils.isEmpty(loginAc)
                    || (accInfo.Login_7005_Mode == 1 && accInfo.isLOGIN_COMBINE_ACCOUNT_ID()))
            {
                return info1.isEqualTo(info2);
            }

            final boolean result = info2.getLoginBID().equals(loginBid)
                    && info2.getLoginAC().equals(loginAc);
            // On a match the pair is stored on info1, so the user that replaces info2 keeps the
            // login pair.
            if (result) //同一個BIDAC只需要登錄一次
            {
                info1.setLoginBID(loginBid);
                info1.setLoginAC(loginAc);
            }

            return result;
        }
        else
        {
            // ID mode works as in compareUserInfo2: a typed-in ID decides first, then info1's ID,
            // and a first user without an ID falls back to full equality.
            String uid = getUserKeyInID();

            if (!TextUtils.isEmpty(uid)) {
                return info2.getID().equals(uid);
            }
            else {
                String infoID1 = info1.getID();
                if (info1.isFirst() && TextUtils.isEmpty(infoID1)) {
                    return info1.isEqualTo(info2);
                }
                else {
                    return info2.getID().equals(infoID1);
                }
            }
        }
    }

    /**
     * 以userID查詢登入的userInfo
     *
     */
    public UserInfo findUserInfoByBidAndAc(String userID, String bid, String ac) {
        // Example: with bid "B1" and ac "A1", the first user whose ID fits and whose login pair,
        // or failing that any account, is B1/A1 is returned. With no hit, or with bid or ac empty,
        // it falls back to group[0] when userID is empty (group must then be non-empty), otherwise
        // to getMapUserInfo(userID).
        UserInfo mapUserInfo = null;
        // 身分證上送查詢多戶的情況
        if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(ac)) {
            if (TextUtils.isEmpty(userID)) {
                mapUserInfo = group.get(0);
            }
            else {
                mapUserInfo = getMapUserInfo(userID);
            }
        }
        else {
            // 使用指定BIDAC
            for (UserInfo userInfo : this.group)
            {
                // An empty userID, or a user without an ID, lets that user take part whatever its
                // ID is.
                if (TextUtils.isEmpty(userID)
                        || TextUtils.isEmpty(userInfo.getID())
                        || userInfo.getID().equals(userID)) {
                    // A stored login pair takes priority. The user's full account list is scanned
                    // only when that pair is incomplete.
                    if (!TextUtils.isEmpty(userInfo.getLoginBID()) && !TextUtils.isEmpty(userInfo.getLoginAC())) {
                        if (userInfo.getLoginAC().equals(ac)
                                && userInfo.getLoginBID().equals(bid)) {
                            return userInfo;
                        }
                    }
                    else {
                        List<UserDetailInfo> userDetailInfoList = userInfo.getAllAccountList();
                        for(int j=0;j<userDetailInfoList.size();j++)
                        {
                            UserDetailInfo userDetailInfo = userDetailInfoList.get(j);
                            if(userDetailInfo.getBID().equals(bid) && userDetailInfo.getAC().equals(ac))
                            {
                                return userInfo;
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(userID)) {
                mapUserInfo = group.get(0);
            }
            else {
                mapUserInfo = getMapUserInfo(userID);
            }
        }
        return mapUserInfo;
    }

    /**
     * Searches every user, logged in or not, and returns null when no account matches by isEqual.
     * getUserInfoByUserDetailInfo falls back to the first user instead.
     */
    public UserInfo findUserInfoByUserDetailInfo(UserDetailInfo udi)
    {
        List<UserInfo> all = getAllUserList();
        for (UserInfo user : all)
        {
            List<UserDetailInfo> udiList = user.getAllAccountList();
            for (UserDetailInfo udi2 : udiList)
            {
                if (udi2.isEqual(udi))
                {
                    return user;
                }
            }
        }
        return null;
    }
    
    public AccountsObject getACO()
    {
        return ACO;
    }

    public int getAccountTYPE()
    {
        return accountTYPE;
    }

    /**
     * 取得所有login帳戶
     *
     */
    public List<UserDetailInfo> getAllAccountList()
    {
        // Flattens the accounts of logged-in users in group order. Users not logged in contribute
        // nothing, and the result is a new list each call.
        List<UserDetailInfo> list = new ArrayList<>();
        List<UserInfo> loginList = getLoginUserList();
        int size = 0;
        if(loginList != null)
        {
            size = loginList.size();
        }

        for (int i = 0; i < size; i++)
        {
            list.addAll(loginList.get(i).getAllAccountList());
        }
        return list;
    }
    public String getAllAccountStringWithChineseType(UserInfo ui)
    {
        List<UserDetailInfo> list = ui.getAllAccountList();
        StringBuilder sb = new StringBuilder();
        for(UserDetailInfo udi:list)
        {
            if(sb.length()>0)
                sb.append(",");
            if(udi.getTYPE().equals("S"))
            {
                sb.append("(證)");
            }
            else if(udi.getTYPE().equals("F"))
            {
                sb.append("(期)");
            }
            else if(udi.getTYPE().equals("G"))
            {
                sb.append("(複)");
            }
            else if(udi.getTYPE().equals("E"))
            {
                sb.append("(外期)");
            }
            else if(udi.getTYPE().equals("I"))
            {
                sb.append("(基金)");
            }
            else if(udi.getTYPE().equals("T"))
            {
                sb.append("(信託)");
            }
            sb.append(udi.getUserBidAc());
        }
        return sb.toString();
    }
    public String[] getAllLoginUserInfoID()
    {
        // IDs are joined with commas and then split again. No logged-in users gives a one-element
        // array holding an empty string, and an ID that itself contains a comma is split into two
        // entries.
        StringBuffer ID = new StringBuffer();
        List<UserInfo> loginList = getLoginUserList();
        int size = 0;
        if(loginList != null)
        {
            size = loginList.size();
        }
        for (int i = 0; i < size; i++)
        {
            if(ID.length() == 0)
            {
                ID.append(loginList.get(i).getID());
            }
            else
            {
                ID.append(",").append(loginList.get(i).getID());
            }
        }

        return ID.toString().split(",");
    }
    /**
     * The loop starts at index 1, so the first user's accounts are never included. The list is
     * read from the shared instance, not from this object.
     */
    public List<UserDetailInfo>getAllMultikeyAccount(int type){
        List<UserInfo>userInfos = getInstance().getAllUserList();
        List<UserDetailInfo> result = new ArrayList<UserDetailInfo>();

        for (int i = 1; i < userInfos.size(); i++) {
            UserInfo ui = userInfos.get(i);
            if(ui != null){
                result.addAll(ui.getAllAccountList(type));
            }
        }
        return result;
    }
    /**
     * Like getAllLoginUserInfoID, but over every user in group, keeping only users that have at
     * least one account.
     */
    public String[] getAllUserInfoID()
    {
        StringBuffer ID = new StringBuffer();
        List<UserInfo> loginList = getAllUserList();
        int size = 0;
        if(loginList != null)
        {
            size = loginList.size();
        }
        for (int i = 0; i < size; i++)
        {
            UserInfo ui = loginList.get(i);
            List<UserDetailInfo> udiList = ui.getAllAccountList();
            if(udiList != null && !udiList.isEmpty()){
                if(ID.length() == 0)
                {
                    ID.append(ui.getID());
                }
                else
                {
                    ID.append(",").append(ui.getID());
                }
            }
        }

        return ID.toString().split(",");
    }

    /**
     * 取得全部userinfolist
     */
    public List<UserInfo> getAllUserList()
    {
        if(group != null)
        {
            return group;
        }
        return null;
    }

    /**
     * Searches logged-in users in group order for the first unhidden account of the type. If none
     * exists, the first account of that type, hidden or not, is taken and marked unhidden, which
     * changes that account object.
     */
    public UserDetailInfo getFirstNotHiddenAccount(String accountType) {
        UserDetailInfo udi = null;
        List<UserInfo> list = getLoginUserList();
        for (UserInfo user: list) {
            udi = getUserFirstNotHiddenAccount(user, UserDetailInfo.getAccountTypeIntValue(accountType));
            if (udi != null) {
                break;
            }
        }
        if (udi == null) {
            List<UserDetailInfo> uList = getTotalAccountList(UserDetailInfo.getAccountTypeIntValue(accountType));
            if (uList != null && !uList.isEmpty()) {
                udi = uList.get(0);
                udi.setHiddenStatus("N");
            }
        }
        return udi;
    }

    /**
     * Users not logged in are skipped outright. The result is the first account of the type whose
     * hidden flag is off, or null.
     */
    private UserDetailInfo getUserFirstNotHiddenAccount(UserInfo user, int type) {
        UserDetailInfo udi = null;
        if (!user.isLogin()) {
            return null;
        }
        List<UserDetailInfo> list = user.getAllAccountList(type);
        if (list != null && !list.isEmpty()) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                UserDetailInfo detail = list.get(i);
                if (!detail.isHiddenAccount()) {
                    udi = detail;
                    break;
                }
            }
        }
        return udi;
    }

    /**
     * 取得type當前的mapping account，若無則重新設定
     *
     */
    public UserDetailInfo getLastMapAccount(int type) {
        // Returns the stored account for the type when one exists and is not hidden. A hidden
        // entry is dropped and a fresh one is chosen by obtainAndSetupMapAccount, which also
        // stores it.
        UserDetailInfo udi;
        if (currentMapAccount == null || currentMapAccount.size() == 0 ||
                currentMapAccount.get(type) == null) {
            udi = obtainAndSetupMapAccount(type);
        }
        else {
            udi = currentMapAccount.get(type);
            if (udi != null && udi.isHiddenAccount()) {
                currentMapAccount.remove(type);
                udi = obtainAndSetupMapAccount(type);
            }
        }
        return udi;
    }

    /**
     * 確認目前userInfo仍在group中，再對應type的第一個未隱藏帳戶
     */
    private UserDetailInfo obtainAndSetupMapAccount(int type) {
        // First makes sure userInfo still refers to a user in group, compared by ID, and falls
        // back to group[0] otherwise. Then it maps the first unhidden account of the type through
        // mapCurrentAccount.
        if (group != null && group.size() > 0) {
            boolean notFound = true;
            if (userInfo != null) {
                for (UserInfo user : group) {
                    if (userInfo.getID().equals(user.getID())) {
                        notFound = false;
                    }
                }
            }
            if (notFound) {
                userInfo = group.get(0);
            }
        }
        UserDetailInfo udi = getFirstNotHiddenAccount(UserDetailInfo.getAccountTypeString(type));
        if (udi != null) {
            mapCurrentAccount(udi);
        }
        else if (group.size() > 1) {
            List<UserDetailInfo> list = getTotalUnhideenAccountList(type);
            if (list != null && !list.isEmpty()) {
                udi = list.get(0);
                mapCurrentAccount(udi);
            }
        }
        return udi;
    }

    /**
     * 取得全部login的userinfo
     */
    public List<UserInfo> getLoginUserList()
    {

        // Builds a new list on every call, so callers that loop with getLoginUserList().size()
        // rebuild it each iteration.
        List<UserInfo> list = new ArrayList<UserInfo>();
        if(group != null)
        {
            for (int i = 0; i < group.size(); i++)
            {
                UserInfo info = group.get(i);
                if (info.isLogin())
                {
                    list.add(info);
                }
            }
        }
        return list;
    }
    
    /**
     * Reverses setMKEY: the hex text is turned back into bytes and read as a string.
     */
    public String getMKEY()
    {
        if(TextUtils.isEmpty(MKEY))
        {
            return "";
        }
        else
        {
            String r = MKEY;
            return IOUtility.readString(IOUtility.hex2Byte(r));
        }
    }
    
    /**
     * Lazily picks the first user. With an empty group this stays null and is looked up again next
     * time.
     */
    public UserInfo getMapUserInfo() {
        if(null == userInfo) {
            userInfo = getUser(0);
        }
        return userInfo;
    }

    public Hashtable<String, String> getQuerySelectData()
    {
        return querySelectData;
    }

    /**
     * @param type
     * @return BIDAC
     */
    public String getSelectAccount(int type)
    {
        // Only SO returns a value, and it shows the current account for accountTYPE rather than
        // for the argument. userInfo must be non-null here.
        if (type == UserGroup.SO)
        {
            return userInfo.getCurrentUDIShowName(accountTYPE);
        }
        else
        {
            return "";
        }
    }

    public int getSelectedAccountIndex(int type)
    {
        return getSelectedAccountIndex(null, type);
    }

    /**
     * An account's own CA personal ID wins. Otherwise the owner's ID is returned only when the
     * owner equals the mapped user, and null is returned in every other case.
     */
    public String getSignCaRequestUserId(UserDetailInfo account) {
        UserInfo mapUser = getMapUserInfo();
        if (!TextUtils.isEmpty(account.getCaPersonalId())) {
            return account.getCaPersonalId();
        }
        UserInfo user = findUserInfoByUserDetailInfo(account);
        if (null !=user) {
            if (mapUser.isEqualTo(user)) {
                return user.getID();
            }
        }
        return null;
    }

    /**
     * Reorders accounts by the saved sequence stored under the product ID plus "AccountSequence",
     * with entries separated by semicolons and written as TYPE+BID+AC. Example: saved
     * "SB1A1;FB2A2" with input [F/B2/A2, G/B3/A3, S/B1/A1] gives [S/B1/A1, F/B2/A2, G/B3/A3], and
     * unmatched accounts keep their order at the end.
     */
    public List<UserDetailInfo> getSortedAccountList(Context context, List<UserDetailInfo> orgList) {
        if (context != null) {
            //get Account sequence from db and sort
            byte[] accountData = DB_Utility.getPreference(context,
                    ACCInfo.getInstance().getTPProdID() + "AccountSequence");
            if (null != accountData) {
                List<UserDetailInfo> result = new ArrayList<>();
                String tempAcc = IOUtility.readString(accountData);
                String[] accData = tempAcc.split(";");
                for (int i = 0; i < accData.length; i++) {
                    Iterator<UserDetailInfo> origIterator = orgList.iterator();
                    while (origIterator.hasNext()) {
                        UserDetailInfo udi = origIterator.next();
                        String tempOrigStr = udi.getTYPE() + udi.getBID() + udi.getAC();
                        if (accData[i].equals(tempOrigStr)) {
                            result.add(udi);
                            // Matched accounts are removed from the caller's list itself, so after
                            // a sort that list holds only the leftovers that were appended.
                            origIterator.remove();
                            break;
                        }
                    }
                }
                result.addAll(orgList);
                orgList = result;
            }
        }
        return orgList;
    }

    /**
     * 取得帳號訂閱字串
     */
    public String getSubScribeAccounts(boolean isLogin) {
        // Writes, for each user, the XOR-encrypted ID and CRLF followed by that user's own
        // subscription text, and always ends with "MSG" and CRLF. An empty list therefore yields
        // only "MSG\r\n".
        final String prodID = ACCInfo.getInstance().getTPProdID();
        List<UserInfo> list;
        if (isLogin) {
            list = getLoginUserList();
        }
        else {
            list = getAllUserList();
        }
        StringBuilder sb = new StringBuilder();
        if(list != null)
        {
            for(UserInfo user:list)
            {
                sb.append(ACCInfo.getInstance().xorEncrypt(user.getID()));
                sb.append("\r\n");
                sb.append(user.getSubScribeAccounts(prodID));
            }
        }
        sb.append("MSG");
        sb.append("\r\n");
        return sb.toString();
    }

    public List<UserDetailInfo> getTotalAccountList(int type)
    {
        return getTotalAccountList(null, type);
    }

    public List<UserDetailInfo> getTotalUnhideenAccountList(int type) {
        return getTotalUnhideenAccountList(null, type);
    }
    /**
     * Only the upper bound is checked. An index at or past the size gives null.
     */
    public UserInfo getUser(int index) {
        if(group != null && index < group.size()) {
            return group.get(index);
        }
        else {
            return null;
        }
    }

    public String[] getUserAccount(int type) {
        return getUserAccount(null, type);
    }

    /**
     * 取得所有帳號名稱
     */
    public String[] getUserAccountName(int type) {
        return getUserAccountName(null, type);
    }
    /**
     * Same search as findUserInfoByUserDetailInfo, but an account owned by nobody yields the first
     * user instead of null.
     */
    public UserInfo getUserInfoByUserDetailInfo(UserDetailInfo udi)
    {
        List<UserInfo> all = getAllUserList();
        for (UserInfo user : all)
        {
            List<UserDetailInfo> udiList = user.getAllAccountList();
            for (UserDetailInfo udi2 : udiList)
            {
                if (udi2.isEqual(udi))
                {
                    return user;
                }
            }
        }
        return getUser(0);
    }

    public String getUserKeyInID()
    {
        return userID;
    }
    
    /**
     * Decodes the hex text written by setUserKeyInPW back into the typed password.
     */
    public String getUserKeyInPW()
    {
        return IOUtility.readString(IOUtility.hexToByteArray(userPW));
    }
    
    public String getUserKeyInPWDType()
    {
        return IOUtility.readString(IOUtility.hexToByteArray(userPWDType));
    }

    public boolean isAccountLoginMode()
    {
        return isAccountLoginMode;
    }
    
    /**
     * True only for a logged-in user equal to group[0]. A null or logged-out user gives false.
     */
    public boolean isMainUser(UserInfo info)
    {
        if(info != null && info.isLogin())
        {
            return info.isEqualTo(getUser(0));
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Records udi as the current account for its type, then finds its owner by ID, BID and AC.
     * When the owner differs from the mapped user, the owner's selection and display name
     * ("BID-AC", for example "B1-A1") are set and the owner becomes the mapped user. Finally the
     * owner fills currentUser[type] and the mapped user maps the account.
     */
    public void mapCurrentAccount(UserDetailInfo udi)
    {
        if(udi == null)
        {
            return;
        }
        int type = udi.asAccountType();
        currentMapAccount.put(type,udi);
        UserInfo mapUserInfo = findUserInfoByBidAndAc(udi.getID(),udi.getBID(),udi.getAC());
        if(!getMapUserInfo().isEqualTo(mapUserInfo))
        {
            mapUserInfo.setSelectDetailInfo(type,udi);
            mapUserInfo.setCurrentUDIShowName(type,udi.getBID() + "-" + udi.getAC());
            mapUserInfo.currentType = type;
            userInfo = mapUserInfo;
        }
        currentUser[type] = mapUserInfo;
        getMapUserInfo().mapAccount(udi);
    }

    /**
     * The type argument is ignored, and the account's own type decides.
     */
    public void mapCurrentAccount(int type, UserDetailInfo udi) {
        mapCurrentAccount(udi);
    }

    /**
     * Maps by the account's own type, BID and AC, not by object identity.
     */
    public void mapUser(UserDetailInfo udi) {
        mapUser(udi.asAccountType(), udi.getBID(), udi.getAC());
    }

    /**
     * For SO, FO, GO, EO and IO, each user is tried in group order, and every user holding a
     * visible match is mapped in turn, so the last such user ends up current. SOFO and any other
     * type stop at the first match.
     */
    public void mapUser(int type, String bid, String ac) {
        List<UserInfo> list = getAllUserList();
        UserInfo ui = null;
        for (int i = 0; i < list.size(); i++) {
            ui = list.get(i);
            UserDetailInfo mappedUdi = null;
            if (type == SO) {
                mappedUdi = MapUser_SO(ui, type, bid, ac);
            }
            else if (type == FO) {
                mappedUdi = MapUser_FO(ui, type, bid,ac);
            }
            else if (type == GO){
                mappedUdi = MapUser_GO(ui, type, bid,ac);
            }
            else if (type == EO) {
                mappedUdi = MapUser_EO(ui, type, bid,ac);
            }
            else if (type == SOFO){
                // SOFO searches the user's combined list, writes that user's selection and display
                // name directly, and then maps the account.
                List<UserDetailInfo> scFcAccounts = ui.getAllScFcUserList();
                if (scFcAccounts != null) {
                    for (int j = 0; j < scFcAccounts.size(); j++) {
                        UserDetailInfo udi = scFcAccounts.get(j);
                        if (bid.equals(udi.getBID()) && ac.equals(udi.getAC())) {
                            ui.setSelectDetailInfo(SOFO, udi);
                            ui.setCurrentUDIShowName(SOFO, bid + "-" + ac);
                            ui.currentType = SOFO;
                            userInfo = ui;
                            currentUser[SOFO] = ui;
                            mapCurrentAccount(type, udi);

                            return;
                        }
                    }
                }

            }
            else if (type == IO){
                mappedUdi = MapUser_IO(ui, type, bid, ac);
            }
            else {
                // Any other type searches all of the user's accounts and maps the first match by
                // that account's own TYPE letter. The owner becomes the mapped user even when
                // mapping returns null.
                List<UserDetailInfo> ulist = ui.getAllAccountList();
                if (ulist != null) {
                    for (int j = 0; j <ulist.size(); j++) {
                        UserDetailInfo udi = ulist.get(j);
                        if (bid.equals(udi.getBID()) && ac.equals(udi.getAC())) {
                            if (udi.getTYPE().equals("S")) {
                                mappedUdi = MapUser_SO(ui, SO, bid, ac);
                            }
                            else if (udi.getTYPE().equals("F")) {
                                mappedUdi = MapUser_FO(ui, FO, bid, ac);
                            }
                            else if (udi.getTYPE().equals("G")) {
                                mappedUdi = MapUser_GO(ui, GO, bid, ac);
                            }
                            else if (udi.getTYPE().equals("E")) {
                                mappedUdi = MapUser_EO(ui, EO, bid, ac);
                            }
                            else if (udi.getTYPE().equals("I")) {
                                mappedUdi = MapUser_IO(ui, IO, bid, ac);
                            }
                            else {
                                mappedUdi = mapUserByAccount(ui, udi.asAccountType(), bid, ac);
                            }
                            userInfo = ui;
                            if (mappedUdi != null) {
                                mapCurrentAccount(type, mappedUdi);
                            }

                            return;
                        }
                    }
                }
            }

            if (mappedUdi != null) {
                mapCurrentAccount(type, mappedUdi);
            }
        }//end of for...
    }

    /**
     * Each MapUser_ helper delegates to mapUserByAccount with the type it is given.
     */
    private UserDetailInfo MapUser_SO(UserInfo ui, int type, String bid, String ac) {
        UserDetailInfo udi = null;
        udi = mapUserByAccount(ui, type, bid, ac);

        return udi;
    }

    private UserDetailInfo MapUser_FO(UserInfo ui, int type, String bid, String ac) {
        UserDetailInfo udi = null;
        udi = mapUserByAccount(ui, type, bid,ac);

        return udi;
    }

    private UserDetailInfo MapUser_GO(UserInfo ui, int type, String bid, String ac) {
        UserDetailInfo udi = null;
        udi = mapUserByAccount(ui, type, bid,ac);

        return udi;
    }

    private UserDetailInfo MapUser_EO(UserInfo ui, int type, String bid, String ac) {
        UserDetailInfo udi = null;
        udi = mapUserByAccount(ui, type, bid,ac);

        return udi;
    }

    private UserDetailInfo MapUser_IO(UserInfo ui, int type, String bid, String ac) {
        UserDetailInfo udi = null;
        udi = mapUserByAccount(ui, type, bid, ac);

        return udi;
    }

    /**
     * Only logged-in users are searched. A match that is hidden returns null without changing any
     * state, while a visible match becomes the mapped user and fills currentUser[type].
     */
    private UserDetailInfo mapUserByAccount(UserInfo ui, int type, String bid, String ac) {
        UserDetailInfo udi = null;
        if (ui.isLogin()) {
            List<UserDetailInfo> list = ui.getAccountsByType(type);
            int size = 0;
            if (list != null) {
                size = list.size();
                if (size > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        UserDetailInfo userDetailInfo = list.get(i);
                        if (bid.equals(userDetailInfo.getBID()) && ac.equals(userDetailInfo.getAC())) {
                            if (userDetailInfo.isHiddenAccount()) {
                                return null;
                            }
                            udi = userDetailInfo;
                            userInfo = ui;
                            currentUser[type] = ui;
                            break;
                        }
                    }
                    // accountTYPE is set whenever the user has any accounts of this type, even
                    // when none matched bid and ac.
                    setAccountTYPE(type);
                }
            }
        }

        return udi;
    }

    /**
     * ALL and SOFO are treated as SO. Only the first user with the given ID is used, and it
     * becomes the mapped user even when it has no unhidden accounts of the type.
     */
    public void mapUser(int index, String userID)
    {
        List<UserInfo> list = getAllUserList();
        for (int i = 0; i < list.size(); i++) {
            UserInfo ui = list.get(i);
            String userID2 = ui.getID();

            if (index == ALL || index == SOFO)
            {
                index = SO;
            }
            if (userID2.equals(userID))
            {
                userInfo = ui;
                List<UserDetailInfo> accountList = ui.getUnhiddenAccountList(index);
                if (accountList != null) {
                    int size = accountList.size();
                    if (size > 0)
                    {
                        currentUser[index] = ui;
                        // The user's saved select index is used only when it falls inside the
                        // unhidden list. Otherwise the first unhidden account is chosen.
                        int initial = ui.getSelectIndexByAccountType(index);
                        UserDetailInfo udi = null;
                        if (initial >= 0 && initial < accountList.size()) {
                            udi = accountList.get(initial);
                        }
                        else {
                            udi = accountList.get(0);
                        }
                        ui.mapAccount(udi);
                        mapCurrentAccount(udi);
                    }
                }
                break;
            }
        }
    }

    /**
     * 檢查訊息訂閱的BIDAC是否是指定userinfo的某個就要收
     */
    public boolean receiveActionMessage(String bidAc, String type) {
        // After the user check, bidAc is matched against BID and AC joined with no separator, for
        // example "B1" and "A1" give "B1A1", and the TYPE letter must also match. Only accounts of
        // logged-in users are searched.
        if (group != null) {
            for (int i = 0; i < group.size(); i++)
            {
                UserInfo ui = group.get(i);
                if (ui.equals(bidAc) && ui.isLogin())
                {
                    return true;
                }
            }

            //找特定BIDAC
            List<UserDetailInfo> udiList = getAllAccountList();
            for(int i=0;i<udiList.size();i++)
            {
                UserDetailInfo udi = udiList.get(i);
                if((udi.getBID()+udi.getAC()).equals(bidAc) && udi.getTYPE().equals(type))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns true whenever group exists, even if info was not in it, and then re-points any
     * current account that belonged to info.
     */
    public boolean remove(UserInfo info)
    {
        if(group != null)
        {
            group.remove(info);
            resetMappedAccount(info);
            return true;
        }
        return false;
    }
    
    /**
     * Users are appended to group rather than replacing it, so restoring into a non-empty group
     * keeps the existing users. Password values are not restored.
     */
    public void restoreData(Bundle savedInstanceState) {
        Serializable[] tempGroup = BundleUtility.getSerializableArray(savedInstanceState, "group");
        if (tempGroup != null) {
            for (Serializable info : tempGroup) {
                group.add((UserInfo) info);
            }
        }
        userInfo = savedInstanceState.getParcelable("userInfo");
        Hashtable<String, String> table = BundleUtility.getHashtableString(savedInstanceState, "querySelectData");
        if (table != null) {
            querySelectData = table;
        }
        if (savedInstanceState.getBundle("ACO") != null) {
            ACO = new AccountsObject();
            ACO.restoreData(savedInstanceState.getBundle("ACO"));
        }
        userID = savedInstanceState.getString("userID");
        userPWDType = savedInstanceState.getString("userPWDType");
        accountTYPE = savedInstanceState.getInt("accountTYPE");
        MKEY = savedInstanceState.getString("MKEY");
        isAccountLoginMode = savedInstanceState.getBoolean("isAccountLoginMode");

        // Slots are copied by position. createBundle always writes seven entries, matching the
        // array size.
        Serializable[] currentUserInfo = BundleUtility.getSerializableArray(savedInstanceState, "currentUser");
        if (currentUserInfo != null) {
            for (int i = 0; i < currentUserInfo.length; i++) {
                currentUser[i] = (UserInfo) currentUserInfo[i];
            }
        }
        currentMapAccount = savedInstanceState.getSparseParcelableArray("currentMapAccount");
    }

    /**
     * Each declared field is refilled from the JSON key with its own name, according to its type.
     * A missing key or a conversion error is caught, so that field keeps its current value. Arrays
     * are refilled only when non-empty and of type String[], int[] or long[].
     */
    public void restoreJson(JSONObject json, Bundle outState) {
        Field[] fields = UserGroup.class.getDeclaredFields();
        for (int t = 0; t < fields.length; t++) {
            final Field f = fields[t];
            String name = f.getName();
            Class c = f.getType();
            try {
                if (c.isArray()) {
                    try {
                        JSONArray array = json.getJSONArray(name);
                        f.setAccessible(true);
                        if (array != null && array.length() > 0) {
                            f.setAccessible(true);
                            if (c.getSimpleName().equals("String[]")) {
                                String[] data = new String[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                   data[i] = array.getString(i);
                                }
                                if (Modifier.isStatic(f.getModifiers())) {
                                    f.set(null, data);
                                }
                                else {
                                    f.set(instance, data);
                                }
                            }
                            else if(c.getSimpleName().equals("int[]")) {
                                int[] data = new int[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    data[i] = array.getInt(i);
                                }
                                if (Modifier.isStatic(f.getModifiers())) {
                                    f.set(null, data);
                                }
                                else {
                                    f.set(instance, data);
                                }
                            }
                            else if(c.getSimpleName().equals("long[]")) {
                                long[] data = new long[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    data[i] = array.getLong(i);
                                }
                                if (Modifier.isStatic(f.getModifiers())) {
                                    f.set(null, data);
                                }
                                else {
                                    f.set(instance, data);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(String.class)) {
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.set(null, json.getString(name));
                        }
                        else {
                            f.set(instance, json.getString(name));
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(int.class)) {
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.setInt(null, json.getInt(name));
                        }
                        else {
                            f.setInt(instance, json.getInt(name));
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(float.class)) {
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.setFloat(null, (float)json.getDouble(name));
                        }
                        else {
                            f.setFloat(instance, (float)json.getDouble(name));
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(double.class)) {
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.setDouble(null, json.getDouble(name));
                        }
                        else {
                            f.setDouble(instance, json.getDouble(name));
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(boolean.class)) {
                    try {
                        if (Modifier.isStatic(f.getModifiers())) {
                            f.setBoolean(null, json.getBoolean(name));
                        }
                        else {
                            f.setBoolean(instance, json.getBoolean(name));
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(Bundle.class)) {
                    try {
                        JSONObject obj =  json.getJSONObject(name);
                        Bundle b = new Bundle();
                        Iterator<String> it = obj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object data = obj.get(key);
                            if (data instanceof Integer) {
                                b.putInt(key, (int)data);
                            }
                            else if (data instanceof String) {
                                b.putString(key, (String)data);
                            }
                            else if (data instanceof Boolean) {
                                b.putBoolean(key, (boolean)data);
                            }
                            else if (data instanceof JSONArray) {
                                JSONArray a = (JSONArray) data;
                                String[] s = new String[a.length()];
                                for (int k = 0; k<a.length(); k++) {
                                    s[k] = a.getString(k);
                                }
                                b.putStringArray(key, s);
                                if (Modifier.isStatic(f.getModifiers())) {
                                    f.set(null, b);
                                }
                                else {
                                    f.set(instance, b);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(Hashtable.class)) {
                    // Map fields are rebuilt only when the JSON object is non-empty and its first
                    // value is a string. An empty object leaves the field unchanged.
                    try {
                        JSONObject obj =  json.getJSONObject(name);
                        Hashtable<String, String> h = null;
                        Iterator<String> it = obj.keys();
                        if (it.hasNext()) {
                            String key = it.next();
                            try {
                                Object data = obj.get(key);
                                if (data instanceof String) {
                                    h = new Hashtable<>();
                                    h.put(key, (String)data);
                                    while (it.hasNext()) {
                                        key = it.next();
                                        data = obj.get(key);
                                        h.put(key, (String)data);
                                    }
                                    if (Modifier.isStatic(f.getModifiers())) {
                                        f.set(null, h);
                                    }
                                    else {
                                        f.set(instance, h);
                                    }
                                }
                            }
                            catch (Exception e) {
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(HashMap.class)) {
                    try {
                        JSONObject obj =  json.getJSONObject(name);
                        Map<String, String> h = null;
                        Iterator<String> it = obj.keys();
                        if (it.hasNext()) {
                            String key = it.next();
                            try {
                                Object data = obj.get(key);
                                if (data instanceof String) {
                                    h = new HashMap<>();
                                    h.put(key, (String)data);
                                    while (it.hasNext()) {
                                        key = it.next();
                                        data = obj.get(key);
                                        h.put(key, (String)data);
                                    }
                                    if (Modifier.isStatic(f.getModifiers())) {
                                        f.set(null, h);
                                    }
                                    else {
                                        f.set(null, h);
                                    }
                                }
                            }
                            catch (Exception e) {
                            }
                        }

                    }
                    catch (Exception e) {
                    }
                }
                else if (c.equals(LinkedHashMap.class)) {
                    try {
                        JSONObject obj = json.getJSONObject(name);
                        Map<String, String> h = null;
                        Iterator<String> it = obj.keys();
                        if (it.hasNext()) {
                            String key = it.next();
                            try {
                                Object data = obj.get(key);
                                if (data instanceof String) {
                                    h = new LinkedHashMap<>();
                                    h.put(key, (String)data);
                                    while (it.hasNext()) {
                                        key = it.next();
                                        data = obj.get(key);
                                        h.put(key, (String)data);
                                    }
                                    if (Modifier.isStatic(f.getModifiers())) {
                                        f.set(null, h);
                                    }
                                    else {
                                        f.set(instance, h);
                                    }
                                }
                            }
                            catch (Exception e) {
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
            catch (Exception e) {
            }
        }

        // The side Bundle written by createJson is read back here. group is cleared only when a
        // saved group exists, unlike restoreData, which appends.
        Bundle bundle = outState.getBundle(UserGroup.class.getSimpleName());
        Serializable[] tempGroup = BundleUtility.getSerializableArray(bundle, "group");
        if (tempGroup != null) {
            UserGroup.getInstance().group.clear();
            for (Serializable info : tempGroup) {
                UserGroup.getInstance().group.add((UserInfo) info);
            }
        }
        UserGroup.getInstance().userInfo = bundle.getParcelable("userInfo");
        if(bundle.getBundle("ACO") != null)
        {
            getInstance().ACO = new AccountsObject();
            getInstance().ACO.restoreData(bundle.getBundle("ACO"));
        }
        Serializable[] currentUserInfo = BundleUtility.getSerializableArray(bundle, "currentUser");
        if (currentUserInfo != null) {
            for (int i = 0; i < currentUserInfo.length; i++) {
                UserGroup.getInstance().currentUser[i] = (UserInfo) currentUserInfo[i];
            }
        }
        UserGroup.getInstance().currentMapAccount = bundle.getSparseParcelableArray("currentMapAccount");
        // The saved accounts are separate copies, so each is swapped for the account with the same
        // BID and AC among the restored logged-in users. This lets later isEqual and hidden checks
        // act on the live objects.
        if (UserGroup.getInstance().currentMapAccount != null && UserGroup.getInstance().currentMapAccount.size() > 0) {
            for (int i = 0; i < UserGroup.getInstance().currentMapAccount.size(); i++) {
                // This takes the mapped account at position i together with its type key. Each
                // hit is then replaced with the equal account, matched by BID and AC, from the
                // freshly restored login list, so that later identity comparisons see the restored
                // objects.
                UserDetailInfo UDI = UserGroup.getInstance().currentMapAccount.valueAt(i);
                final List<UserDetailInfo> list = getTotalAccountList(UserGroup.getInstance().currentMapAccount.keyAt(i));
                if (list != null && list.size() > 0) {
                    for (int t1 = 0; t1 < list.size(); t1++) {
                        UserDetailInfo udi = list.get(t1);
                        if (UDI != null && udi != null) {
                            if (UDI.getBID().equals(udi.getBID()) && UDI.getAC().equals(udi.getAC())) {
                                UserGroup.getInstance().currentMapAccount.setValueAt(i, udi);
                                UDI = udi;
                            }
                        }

                    }
                }

            }
        }
    }

    public void setACO(AccountsObject object)
    {
        ACO = object;
    }

    public void setAccountLoginMode(boolean mode)
    {
        isAccountLoginMode = mode;
    }

    /**
     * The owner is looked up by the account's ID, falling back to the mapped user. For IO the
     * owner goes into the SOFO slot and the IO slot stays as it was.
     */
    public void setAccountSelectedIndex(UserDetailInfo account) {
        int type = account.asAccountType();
        userInfo = getMapUserInfo(account.getID());
        userInfo.setSelectDetailInfo(type, account);
        if (type == UserGroup.IO) {
            currentUser[SOFO] = userInfo;
        }
        else {
            currentUser[type] = userInfo;
        }
    }

    public void setAccountTYPE(int type)
    {
        accountTYPE = type;
    }
    
    /**
     * Stores the key as hex text of its bytes, which getMKEY reverses.
     */
    public void setMKEY(String key)
    {
        MKEY = IOUtility.byte2Hex(IOUtility.readBytes(key));
    }

    /**
     * Only the first user with an equal ID is taken. With no match the mapped user stays
     * unchanged.
     */
    public void setMapUserInfo(String userID) {

        List<UserInfo> list = getAllUserList();
        for (int i = 0; i < list.size(); i++) {
            UserInfo ui = list.get(i);
            String userID2 = ui.getID();
            if (userID2.equals(userID))
            {
                userInfo = ui;
                return;
            }
        }
    }
    
    public void setQuerySelectData(String key, String id)
    {
        querySelectData.put(key,id);
    }
    
    public void setUserKeyInID(String id)
    {
        this.userID = id;
    }
    
    /**
     * Keeps the password as hex text. getUserKeyInPW reverses it, and appendUIDAndPWToUserInfo
     * clears it.
     */
    public void setUserKeyInPW(String pw)
    {
        this.userPW = IOUtility.bytesToHex(IOUtility.readBytes(pw));
    }
    
    public void setUserKeyInPWDType(String type)
    {
        this.userPWDType = IOUtility.bytesToHex(IOUtility.readBytes(type));
    }

    /**
     * With checkUserID, users are matched by ID only. Otherwise the comparer is chosen by the
     * multi-account login process flag and may store a login pair on info. A match replaces that
     * position, otherwise info is appended, and the method always returns true.
     */
    public boolean update(UserInfo info, boolean checkUserID)
    {
        boolean match = false;
        int index = -1;
        if(checkUserID)
        {
            for (int i = 0; i < getAllUserList().size(); i++)
            {
                UserInfo user = getUser(i);
                String userID = info.getID();
                if (userID.equals(user.getID()))
                {
                    index = i;
                    match = true;
                    break;
                }
            }
        }
        else
        {
            if(group != null && !group.isEmpty())
            {
                int size = group.size();
                for(int i = 0; i < size; i++)
                {
                    boolean equal;
                    if (ACCInfo.getInstance().isMultiAccountLoginProcess()) {
                        equal = compareUserInfo2(info, getUser(i));
                    }
                    else {
                        equal = compareUserInfo(info, getUser(i));
                    }
                    if(equal)
                    {
                        match = true;
                        index = i;
                        break;
                    }
                }
            }
        }
        if(match)
        {
            group.set(index, info);
        }
        else
        {
            group.add(info);
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the private Parcel constructor exactly, because a Parcel is
        // read back by position. The typed-in password is not written.
        parcel.writeTypedList(group);
        parcel.writeParcelable(userInfo, i);
        ParcelHelper.writeMap(parcel, i, querySelectData);
        parcel.writeParcelable(ACO, i);
        parcel.writeString(userID);
        parcel.writeString(userPWDType);
        parcel.writeInt(accountTYPE);
        parcel.writeString(MKEY);
        ParcelHelper.writeUserInfoArray(parcel, currentUser);
        parcel.writeValue(isAccountLoginMode);
        ParcelHelper.writeParcelableSparseArray(parcel, currentMapAccount, i);
    }

    public static final Parcelable.Creator<UserGroup> CREATOR = new Creator<UserGroup>() {

        public UserGroup createFromParcel(Parcel source) {
        	return new UserGroup(source);
        }

		@Override
		public UserGroup[] newArray(int size) {
			return new UserGroup[size];
		}
	};

    /**
     * Reads the fields in the same order writeToParcel wrote them. isAccountLoginMode is unboxed
     * from writeValue's Boolean.
     */
    private UserGroup(Parcel parcel) {
        this();
        group = parcel.createTypedArrayList(UserInfo.CREATOR);
        userInfo = parcel.readParcelable(UserInfo.class.getClassLoader());
        querySelectData = ParcelHelper.readHashtable(parcel, String.class, String.class);
        ACO = parcel.readParcelable(AccountsObject.class.getClassLoader());
        userID = parcel.readString();
        userPWDType = parcel.readString();
        accountTYPE = parcel.readInt();
        MKEY = parcel.readString();
        currentUser = ParcelHelper.readUserInfoArray(parcel);
        isAccountLoginMode = (boolean) parcel.readValue(Boolean.class.getClassLoader());
        currentMapAccount = ParcelHelper.readParcelableSparseArray(parcel, UserDetailInfo.class);
    }

    /**
     * For a virtual account, the subscription text of every user is returned. Otherwise only this
     * user's ID line and accounts, followed by "MSG" and CRLF. Null input yields just "MSG\r\n".
     */
    public String getSubScribeAccounts(UserInfo userInfo) {
        StringBuilder sb = new StringBuilder();
        if (userInfo != null) {
            if (userInfo.isVirtualAccount()) {
                sb.append(getSubScribeAccounts(false));
            } else {
                sb.append(ACCInfo.getInstance().xorEncrypt(userInfo.getID()));
                sb.append("\r\n");
                sb.append(userInfo.getSubScribeAccounts(ACCInfo.getInstance().getTPProdID()));
                sb.append("MSG");
                sb.append("\r\n");
            }
        }
        if (sb.length() == 0) {
            sb.append("MSG");
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * 取得登入帳後ID狀態=啟動的帳號代號
     */
    public String[] getUserAccount(Context context, int type) {
        // For ALL, unhidden accounts of every logged-in user are gathered and sorted. For any
        // other type, the sorted unhidden list of that type is used. Returns null rather than an
        // empty array when nothing is found.
        List<String> bidAcList = new ArrayList<>();
        if (type == ALL) {
            List<UserDetailInfo> allList = new ArrayList<>();
            for (int i = 0; i < getLoginUserList().size(); i++) {
                allList.addAll(getLoginUserList().get(i).getAllUnhiddenAccountList());
            }
            if (!allList.isEmpty()) {
                allList = getSortedAccountList(context, allList);
                int tempSize = allList.size();
                for (int i = 0; i < tempSize; i++) {
                    UserDetailInfo detail = allList.get(i);
                    bidAcList.add(detail.getUserBidAc());
                }
            }
        }
        else {
            List<UserDetailInfo> list = getTotalUnhideenAccountList(context, type);
            int tempSize = list.size();
            for (int i = 0; i < tempSize; i++) {
                UserDetailInfo detail = list.get(i);
                bidAcList.add(detail.getUserBidAc());
            }
        }

        if (bidAcList.size() > 0) {
            String[] temp = new String[bidAcList.size()];
            return bidAcList.toArray(temp);
        }
        else {
            return null;
        }
    }

    /**
     * 取得所有type帳號
     */
    public List<UserDetailInfo> getTotalAccountList(Context context, int type)
    {
        // Gathers all accounts of the type, hidden ones included, from logged-in users and sorts
        // them. A null context skips sorting.
        List<UserDetailInfo> list = new ArrayList<>();
        for(int i=0;i<getLoginUserList().size();i++)
        {
            list.addAll(getLoginUserList().get(i).getAllAccountList(type));
        }
        return getSortedAccountList(context, list);
    }

    /**
     * Same as getTotalAccountList but only unhidden accounts, and this is the list
     * getSelectedAccountIndex positions refer to.
     */
    public List<UserDetailInfo> getTotalUnhideenAccountList(Context context, int type) {
        List<UserDetailInfo>   list = new ArrayList<>();
        List<UserInfo> userList = getLoginUserList();
        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                list.addAll(userList.get(i).getUnhiddenAccountList(type));
            }
        }

        return getSortedAccountList(context, list);
    }

    /**
     * Finds which user holds the type's selection, resolving the stored account when the slot is
     * empty, then returns the account's position in the sorted unhidden list. Returns 0 when
     * nothing is found, which matches picking the first entry.
     */
    public int getSelectedAccountIndex(Context context, int type) {
        UserInfo ui = currentUser[type];
        if(ui == null) {
            UserDetailInfo udi = getLastMapAccount(type);
            if(udi != null) {
                ui = getUserInfoByUserDetailInfo(udi);
            }
            if(ui == null) {
                ui = getMapUserInfo();
            }
        }

        if (ui != null) {
            // The stored current account is preferred, and the user's own current account is used
            // only when none is stored.
            UserDetailInfo udi = getLastMapAccount(type);
            if (udi == null) {
                udi = ui.getCurrentAccount(type);
            }
            if (udi != null) {
                List<UserDetailInfo> list = getTotalUnhideenAccountList(context, type);
                for (int index  = 0; index < list.size(); index++) {
                    UserDetailInfo udi2 = list.get(index);
                    if (udi2.isEqual(udi)) {
                        return index;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Display names are built from each account's user name. The ALL path keeps group order
     * without sorting, and an empty result gives an empty array rather than null.
     */
    public String[] getUserAccountName(Context context, int type) {
        List<UserDetailInfo> allList = new ArrayList<>();
        if (type == ALL) {
            for (int i = 0; i < getLoginUserList().size(); i++) {
                allList.addAll(getLoginUserList().get(i).getAllUnhiddenAccountList());
            }
        }
        else {
            allList = getTotalUnhideenAccountList(context, type);
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            UserDetailInfo udi = allList.get(i);
            list.add(udi.getUserShowName(udi.getUSERNAME()));
        }
        if (list.size() > 0) {
            String[] temp = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                temp[i] = list.get(i);
            }
            return temp;
        }
        else {
            return new String[0];
        }
    }

    /**
     * 證期權可多個帳.
     */
    public UserInfo[] loadMultiUserInfoFromDb(Context context) {
        return loadMultiUserInfoFromDb(context, null, null);
    }

    /**
     * 證期權可多個帳號登入，也可只登入一個, 次登入帳號需存取
     *
     */
    public UserInfo[] loadMultiUserInfoFromDb(Context context, String srcBID, String srcAC) {
        // The storage key is the product ID, then a tag, then "MAM". When Login_7005_Mode is 1 the
        // tag is AC+BID or the unique account, depending on isLOGIN_COMBINE_ACCOUNT_ID.
        ACCInfo accInfo = ACCInfo.getInstance();
        UserInfo[] users = null;
        String BAC = null;
        final String prodId = accInfo.getTPProdID();
        if (accInfo.Login_7005_Mode == 1) {
            if (srcBID == null) {
                srcBID = "";
            }
            if (srcAC == null) {
                srcAC = "";
            }
            String tag = accInfo.isLOGIN_COMBINE_ACCOUNT_ID() ? srcAC + srcBID : accInfo.TPUniqueAccount;
            users = TPUtil.loadAccountListFromSQLlite(context, prodId + tag + "MAM");
        }
        else {
            // For login types 8, 6 and 5 the key also includes the first logged-in account's BID
            // and AC, so at least one logged-in account must exist.
            if (accInfo.getLoginType() == 8 || accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5) {
                UserDetailInfo udi = getInstance().getAllAccountList().get(0);
                BAC = udi.getBID() + udi.getAC();
                users = TPUtil.loadAccountListFromSQLlite(context, prodId + accInfo.getTPUniqueID() + BAC + "MAM");
            }
            else {
                users = TPUtil.loadAccountListFromSQLlite(context, prodId + accInfo.getTPUniqueID() + "MAM");
            }
        }

        return users;
    }

    /**
     * Returns the first user whose ID equals userID. An empty, null or unmatched ID falls back to
     * the lazily chosen mapped user.
     */
    public UserInfo getMapUserInfo(String userID) {
        UserInfo mUI = null;
        if (userID != null && userID.length() > 0) {
            List<UserInfo> list = getAllUserList();
            for (int i = 0; i < list.size(); i++) {
                UserInfo ui = list.get(i);
                String userID2 = ui.getID();
                if (userID2.equals(userID)) {
                    mUI = ui;
                    break;
                }
            }
            if (mUI == null) {
                mUI = getMapUserInfo();
            }
        }
        else {
            mUI = getMapUserInfo();
        }
        return mUI;
    }

    /**
     * Appends unless an equal user is already present, and returns false on a duplicate.
     */
    public boolean add(UserInfo userInfo) {
        if (group != null && !group.contains(userInfo)) {
            group.add(userInfo);
            return true;
        }
        return false;
    }

    /**
     * Runs for a removed user's accounts of one type. If the type's current account is among them,
     * it is replaced by the first unhidden account of the remaining logged-in users, or failing
     * that by a hidden one made visible, or else the entry is removed.
     */
    private void resetCurrentAccount(List<UserDetailInfo> list, int type) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // getLastMapAccount can itself choose and store an account when none is stored, before the
        // comparison below.
        UserDetailInfo udi = getLastMapAccount(type);
        if (udi != null) {
            for (UserDetailInfo detail : list) {
                if (detail.isEqual(udi)) {
                    List<UserDetailInfo> userList = getTotalUnhideenAccountList(type);
                    if (userList != null && !userList.isEmpty()) {
                        currentMapAccount.put(type, userList.get(0));
                        break;
                    }
                    else {
                        userList = getTotalAccountList(type);
                        if (userList != null && !userList.isEmpty()) {
                            for (UserDetailInfo d : userList) {
                                if (d.isHiddenAccount()) {
                                    d.setHiddenStatus("N");
                                    currentMapAccount.put(type, d);
                                    return;
                                }
                            }
                            currentMapAccount.remove(type);
                        }
                        else {
                            currentMapAccount.remove(type);
                        }
                    }
                }
            }
        }
    }

    /**
     * Repeats the reset for each type the removed user may hold, key 7 included.
     */
    private void resetMappedAccount(UserInfo userInfo) {
        resetCurrentAccount(userInfo.getAccountsByType(SO), SO);
        resetCurrentAccount(userInfo.getAccountsByType(FO), FO);
        resetCurrentAccount(userInfo.getAccountsByType(GO), GO);
        resetCurrentAccount(userInfo.getAccountsByType(EO), EO);
        resetCurrentAccount(userInfo.getAccountsByType(IO), IO);
        resetCurrentAccount(userInfo.getAccountsByType(7), 7);
    }

    /**
     * The type argument is unused. When group exists, mapUI becomes the mapped user only if some
     * member equals it, and it is not added.
     */
    public void setMapUserInfo(UserInfo mapUI, int type) {
        if (group == null) {
            group = new ArrayList<UserInfo>();
            group.add(mapUI);
            userInfo = mapUI;
        }
        else {
            for (UserInfo user : group) {
                if (user.isEqualTo(mapUI)) {
                    userInfo = mapUI;
                }
            }
        }
    }
}
