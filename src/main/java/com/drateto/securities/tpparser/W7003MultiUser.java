/*
 * Splits a login telegram that lists accounts for several ID numbers into one UserInfo per ID,
 * reusing the base parsing in W7003. parseTelegram parses the account block, gathers distinct IDs
 * with the main personal ID first, and builds a user for each ID with createUserInfoForId. When
 * the main ID begins with "AP", the combined user stays as user 0 and the others follow it;
 * otherwise the combined user's accounts are dropped and the per-ID users fill the group in ID
 * order. Unlike W7003, it skips the FBS save, the stored multi-account refresh and hidden-account
 * handling.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;

import java.util.Arrays;

public class W7003MultiUser extends W7003 {

    /**
     * 創立一個Id為Id的UserInfo類別，並從info中取得資訊，
     * 取得的資訊若是和目前使用者的id相同，即將info中的個資也Copy到新的UserInfo中
     *
     * @param info
     * @param Id
     * @param isAP  是否為AP起始的身分證號
     * @return
     */
    protected UserInfo createUserInfoForId(Context context, UserInfo info, String Id, boolean isAP) {
        UserInfo userInfo = new UserInfo();
        userInfo.setID(Id);
        // Each per-ID user gets the password the user keyed in and its own CA type, looked up by
        // product and ID.
        userInfo.setPWD(UserGroup.getInstance().getUserKeyInPW());
        userInfo.setCATYPE(DB_Utility.getCATYPE(context, ACCInfo.getInstance().getTPProdID(), Id));
        userInfo.setLoginStatus(true);

        UserDetailInfo currentInfo = null;
        for (int i = 0; i < info.getAllAccountList().size(); i++) {
            currentInfo = info.getAllAccountList().get(i);
            if (Id.equals(currentInfo.getID())) {
                // Non-AP: the user gets every account with its ID and takes its name from the last
                // of those with a non-empty name; for the main personal ID it also copies the
                // header fields from info, but only if at least one account has that ID.
                if (isAP == false) {
                    userInfo.addUserDetailInfo(currentInfo);
                    if (!currentInfo.getUSERNAME().equals("")) {
                        userInfo.setName(currentInfo.getUSERNAME());
                    }

                    if (Id.equals(info.getPersonalID())) {
                        userInfo.setAccountCount(info.getAccountCount());
                        userInfo.setFirst(info.isFirst());
                        userInfo.setCertStatus(info.getCertStatus());
                        userInfo.setMSG(info.getMSG());
                        userInfo.setIP(info.getIP());
                        userInfo.setDate(info.getDate());
                        userInfo.setSex(info.getSex());
                        userInfo.setPersonalID(info.getPersonalID());
                        userInfo.setKEY(info.getKEY());
                        userInfo.setCACODE(info.getCACODE());
                        userInfo.setBIRTHDAY(info.getBIRTHDAY());
                    }
                } else if (isAP == true && !Id.equals(info.getPersonalID())) {
                    userInfo.addUserDetailInfo(currentInfo);
                    if (!currentInfo.getUSERNAME().equals("")) {
                        userInfo.setName(currentInfo.getUSERNAME());
                    }
                }
            }
        }
        return userInfo;
    }

    @Override
    public boolean parseTelegram(Context context, TPTelegramData data,
                                 String baseTelegram) {
        UserInfo localUserInfo = new UserInfo();
        localUserInfo.setPWD(UserGroup.getInstance().getUserKeyInPW());

        String[] lines = baseTelegram.split("\r\n");
        UserInfo userInfo = null;

        userInfo = parseAccountInfo(data, lines);

        // 取得帳號資料之後的起始行
        int start = getTelegramIndex();

        // 多組ID的電文,且開頭碼為AP時合併UserInfo,其餘多組ID拆開UserInfo

        // 收集所有不重複的身分證號
        StringBuffer sb = new StringBuffer();
        // The main ID goes first, so ids[0] and loginUsers[0] always belong to it.
        sb.append(userInfo.getPersonalID());
        for (int i = 0; i < userInfo.getAllAccountList().size(); i++) {
            // An ID is treated as already present only when it equals a listed ID; an empty ID is
            // never added.
            if (!userInfo.getAllAccountList().get(i).getID().equals("")
                    && !Arrays.asList(sb.toString().split(",")).contains(userInfo.getAllAccountList().get(i).getID())) {
                sb.append("," + userInfo.getAllAccountList().get(i).getID());
            }
        }

        //多筆ID要登入的UserInfo陣列
        String[] ids = sb.toString().split(",");
        UserInfo[] loginUsers = new UserInfo[ids.length];

        //是否為多筆ID
        boolean isMultiID = true;
        if (ids.length <= 1) {
            isMultiID = false;
        }

        //是否為AP起始的身分證號
        String previx = userInfo.getPersonalID().substring(0, 2);
        // Only the first two characters are compared, ignoring case.
        boolean isAP = previx.equalsIgnoreCase("AP");

        if (isMultiID){
            for (int i = 0; i < ids.length; i++) {
                loginUsers[i] = createUserInfoForId(context, userInfo, ids[i], isAP);
            }
            // In the non-AP case the combined user loses its accounts once they are split out; in
            // the AP case it keeps them and is added.
            if (!isAP) {
                userInfo.removeUserDetailInfo();
            }
        }

        UserGroup usergroup = UserGroup.getInstance();

        // 判斷有無個人資料儲存在userInfo裡
        boolean exists = usergroup.getUser(0) != null ? true : false;
        if (!exists) {

            // Slot 0 gets the combined user for a single ID or in the AP case, otherwise the main
            // ID's own user.
            if(isMultiID == false || (isMultiID == true && isAP)){
                usergroup.add(0, userInfo);
            }else{
                usergroup.add(0, loginUsers[0]);
            }

            // Parameter lines are parsed only when no user was stored before; when one exists,
            // this parser neither adds nor updates anything in the group.
            int numberOfTelegram = lines.length - start;
            String[] telegram = new String[numberOfTelegram];

            for (int i = 0; i < numberOfTelegram; i++) {
                telegram[i] = lines[start];
                start++;
            }
            parseTPParams(context, data, telegram, new AccountsObject(), TPParameters.getInstance());

            if (isMultiID) {
                // The other IDs fill slots 1 onward in ID order; for product CTY they are added
                // marked as logged out.
                for (int i = 1; i < ids.length; i++) {
                    if(ACCInfo.getInstance().getTPProdID().equals("CTY")){
                        loginUsers[i].setLoginStatus(false);
                    }
                    usergroup.add(i, loginUsers[i]);
                }

                if (!isAP){
                    // In the non-AP case the CA type of user 0 is looked up again after
                    // parseTPParams has run.
                    UserInfo firstID = usergroup.getUser(0);
                    firstID.setCATYPE(DB_Utility.getCATYPE(context, ACCInfo.getInstance().getTPProdID(), firstID.getID()));
                }
            }
        }

        // 排序帳號
        userInfo.initialAccount();
        // loginUsers is filled only for several IDs, so its entries are sorted only then.
        if (isMultiID) {
            for (int i = 0; i < loginUsers.length; i++) {
                loginUsers[i].initialAccount();
            }
        }

        data.parse_funcID = data.funcID;
        return true;
    }
}
