/*
 * Parses a W7003 reply for product TSS into users in the shared UserGroup and saves the default
 * account order and hidden flags to preferences. parseTelegram reads the main user through the
 * inherited parseAccountInfo. When several distinct IDs appear, it builds one UserInfo per ID via
 * createUserForId, and it fills UserGroup only when slot 0 is empty. It then passes the tail of
 * the telegram to parseTPParams and calls saveDefaultAccountSort. That method clears both
 * preference keys and rebuilds them through SetUserState; since saveHiddenAccountStatus and
 * SaveAccountSequence append to the stored strings, the clearing must come first.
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
import com.drateto.securities.utility.TPParameters;

import java.util.Arrays;
import java.util.List;

public class TSSW7003MultiUser extends W7003
{
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String telegram)
    {
        UserInfo user = new UserInfo();
        user.setPWD(UserGroup.getInstance().getUserKeyInPW());
        // The reply lines are CRLF separated; the same split is repeated below to cut out the
        // parameter section.
        String[] result = telegram.split("\r\n");
        UserInfo mainUserInfo = parseAccountInfo(tpData, result);

        //保存伺服器傳過來的總帳號用於設定 會用到 主要負責帳號隱藏腳碼
        UserInfo serverCopyInfo = new UserInfo();
        // The server's account entries are collected into a separate UserInfo now because, with
        // several users, the main user's detail list is removed below. saveDefaultAccountSort at
        // the end still needs every account.
        for (int i = 0; i < mainUserInfo.getAllAccountList().size(); i++)
        {
            serverCopyInfo.addUserDetailInfo(mainUserInfo.getAllAccountList().get(i));
        }


        //get other accounts of same user
        int telegramIndex = getTelegramIndex();
        // Comma-joined list of distinct IDs, starting with the personal ID. For example "A1,B2"
        // gives two users. An ID is treated as a duplicate only when it equals an already listed ID;
        // an empty ID is never added.
        StringBuffer foundId = new StringBuffer();
        foundId.append(mainUserInfo.getPersonalID());
        for (int i = 0; i < mainUserInfo.getAllAccountList().size(); i++)
        {
            if (!mainUserInfo.getAllAccountList().get(i).getID().equals("")
                    && !Arrays.asList(foundId.toString().split(",")).contains(mainUserInfo.getAllAccountList().get(i).getID()))
            {
                foundId.append("," + mainUserInfo.getAllAccountList().get(i).getID());
            }
        }

        // ids[0] is always the personal ID, so userInfos[0] is that person's user. Later IDs keep
        // the order in which they first appear in the account list.
        String[] ids = foundId.toString().split(",");
        UserInfo[] userInfos = new UserInfo[ids.length];

        boolean mulitUser = false;
        if (ids.length > 1)
            mulitUser = true;

        // This needs a personal ID of at least two characters; a shorter one makes substring throw
        // StringIndexOutOfBoundsException.
        boolean isAPUser = mainUserInfo.getPersonalID().substring(0, 2).equalsIgnoreCase("AP");

        if (mulitUser)
        {
            for (int i = 0; i < ids.length; i++)
            {
                userInfos[i] = createUserForId(context, mainUserInfo, ids[i], isAPUser);
            }
            mainUserInfo.removeUserDetailInfo();
        }

        UserGroup ug = UserGroup.getInstance();

        //set main user info
        if (ug.getUser(0) == null)
        {
            // UserGroup is filled only when slot 0 is empty, so a repeat parse skips this block
            // but still saves the account sort. A non-AP multi-user reply puts the personal ID's
            // own user first. Otherwise the main user is named after the first getAllScFcUserList
            // entry, which must not be empty.
            if (mulitUser && !isAPUser)
            {
                ug.add(0, userInfos[0]);
            }
            else
            {
                mainUserInfo.setName(mainUserInfo.getAllScFcUserList().get(0).getUSERNAME());
                ug.add(0, mainUserInfo);
            }
            String[] tempTelegram = null;
            String[] telegramArray = telegram.split("\r\n");
            tempTelegram = new String[telegramArray.length - telegramIndex];
            for (int i = 0; i < tempTelegram.length; i++, telegramIndex++)
            {
                tempTelegram[i] = telegramArray[telegramIndex];
            }

            AccountsObject accountsObj = new AccountsObject();
            TPParameters tpParameters = TPParameters.getInstance();
            parseTPParams(context, tpData, tempTelegram, accountsObj, tpParameters);

            if (mulitUser)
            {
                // Other IDs go to slots 1 and up in ids order. For an AP user, slot 0 keeps
                // mainUserInfo, so userInfos[0] is not stored.
                for (int i = 1; i < ids.length; i++)
                {
                    ug.add(i, userInfos[i]);
                }
                if (!isAPUser)
                {
                    UserInfo tmpUser = ug.getUser(0);
                    tmpUser.setCATYPE(DB_Utility.getCATYPE(context, ACCInfo.getInstance().getTPProdID(), tmpUser.getID()));
                }
            }
        }
        // This runs whether or not slot 0 was empty, and it reads getUser(0), so slot 0 must be
        // filled by this point.
        saveDefaultAccountSort(context, serverCopyInfo);

        mainUserInfo.initialAccount();
        tpData.parse_funcID = tpData.funcID;
        return true;
    }


    /**
     * Builds a logged-in user for one ID with the main user's password, IP and a stored CA type.
     * For non-AP replies it takes every account with that ID and names the user after the last
     * non-empty USERNAME seen. It copies the main user's personal fields only when the ID is the
     * personal ID. For AP replies, accounts of the personal ID itself are never added.
     */
    protected UserInfo createUserForId(Context context, UserInfo mainUserInfo, String id, boolean isAPUser)
    {
        UserInfo rtnUser = new UserInfo();
        rtnUser.setID(id);
        rtnUser.setPWD(UserGroup.getInstance().getUserKeyInPW());
        rtnUser.setCATYPE(DB_Utility.getCATYPE(context, ACCInfo.getInstance().getTPProdID(), id));
        rtnUser.setLoginStatus(true);
        rtnUser.setIP(mainUserInfo.getIP());

        for (int j = 0; j < mainUserInfo.getAllAccountList().size(); j++)
        {
            UserDetailInfo detail = mainUserInfo.getAllAccountList().get(j);
            if (id.equals(detail.getID()))
            {
                if (!isAPUser)
                {
                    rtnUser.addUserDetailInfo(detail);
                    if (!detail.getUSERNAME().equals(""))
                    {
                        rtnUser.setName(detail.getUSERNAME());
                    }
                    if (id.equals(mainUserInfo.getPersonalID()))
                    {        //set main data
                        rtnUser.setAccountCount(mainUserInfo.getAccountCount());
                        rtnUser.setFirst(mainUserInfo.isFirst());
                        rtnUser.setCertStatus(mainUserInfo.getCertStatus());
                        rtnUser.setMSG(mainUserInfo.getMSG());
                        rtnUser.setDate(mainUserInfo.getDate());
                        rtnUser.setSex(mainUserInfo.getSex());
                        rtnUser.setPersonalID(mainUserInfo.getPersonalID());
                        rtnUser.setKEY(mainUserInfo.getKEY());
                        rtnUser.setCACODE(mainUserInfo.getCACODE());
                        rtnUser.setBIRTHDAY(mainUserInfo.getBIRTHDAY());
                    }
                }
                else
                {
                    if (isAPUser && !id.equals(mainUserInfo.getPersonalID()))
                    {
                        rtnUser.addUserDetailInfo(detail);
                        if (!detail.getUSERNAME().equals(""))
                        {
                            rtnUser.setName(detail.getUSERNAME());
                        }
                    }
                }
            }
        }

        // If the KEY is still empty, the main user's KEY is used, so each per-ID user carries a
        // KEY whenever the main user has one.
        if (TextUtils.isEmpty(rtnUser.getKEY()))
        {
            rtnUser.setKEY(mainUserInfo.getKEY());
        }
        return rtnUser;
    }

    /**
     * 將預設的帳號順序記錄到機器裡面
     *
     * @param context
     * @param mainUserInfo
     */
    private void saveDefaultAccountSort(Context context, UserInfo mainUserInfo)
    {
        // Each of the four account types 0 to 3 gets one row per account: "BID-AC USERNAME", the
        // ID and the hidden status, for example {"12-345 NAME", "A1", "Y"}.
        String[][][] customData = new String[4][][];

        for (int j = 0; j < 4; j++)
        {
            List<UserDetailInfo> accountList = mainUserInfo.getAccountsByType(j);
            customData[j] = new String[accountList.size()][3];
            for (int k = 0; k < customData[j].length; k++)
            {
                customData[j][k][0] = accountList.get(k).getBID() + "-" + accountList.get(k).getAC() + " " + accountList.get(k).getUSERNAME();
                customData[j][k][1] = accountList.get(k).getID();
                customData[j][k][2] = accountList.get(k).getHiddenStatus();
            }
        }


        String ID = UserGroup.getInstance().getUser(0).getPersonalID();
        // Both keys are cleared first because the save helpers append to the stored value; without
        // this step, entries from earlier logins would pile up.
        DB_Utility.deletePreference(context, "TSS" + ID + "AccountHidden");
        DB_Utility.deletePreference(context, "TSSAccountSequence");
        for (int i = 0; i < 4; i++)
        {
            // Types with no accounts are skipped and add nothing to either preference.
            if (customData[i] != null && customData[i].length > 0)
            {
                SetUserState(i, customData[i], context);
            }
        }
    }

    /**
     * Each saved row is matched against the current total account list of the same type on ID, BID
     * and AC. A match stores the hidden flag and appends the account to the sequence, so the
     * sequence follows the row order of state.
     */
    private void SetUserState(int type, String[][] state, Context context)
    {
        List<UserDetailInfo> list = UserGroup.getInstance().getTotalAccountList(context, type);
        for (int j = 0; j < state.length; j++)
        {
            for (int i = 0; i < list.size(); i++)
            {
                UserDetailInfo detail = list.get(i);
                // BID is the text before the first dash. AC drops this detail's " USERNAME" and
                // takes the text after the first dash, so "12-345 NAME" with username NAME gives
                // "345". If the username differs, the suffix stays and AC does not match.
                String bid =state[j][0].split("-")[0];
                String ac =state[j][0].replace(" "+detail.getUSERNAME(), "").split("-")[1];
                String id = state[j][1];
                if (detail.getID().equals(id) && detail.getBID().equals(bid)&&detail.getAC().equals(ac))
                {
                    // Y is tested before N. A status containing neither changes no hidden entry
                    // but still adds the account to the sequence.
                    if (state[j][2].contains("Y"))
                    {
                        saveHiddenAccountStatus(true, detail.getTYPE(),bid,ac, context);
                    }
                    else if (state[j][2].contains("N"))
                    {
                        saveHiddenAccountStatus(false, detail.getTYPE(),bid,ac,context);
                    }

                    SaveAccountSequence(detail.getTYPE(),bid,ac,context);
                    detail.setHiddenStatus(state[j][2]);
                }
            }
        }
    }

    /**
     * A hidden account appends type+BID+AC plus a comma to the stored list. A shown account
     * removes the first occurrence together with the comma after it. For example, stored "012345,"
     * with type 0, BID 12 and AC 345 deletes 7 characters from index 0, leaving an empty string.
     */
    private void saveHiddenAccountStatus(boolean isHidden, String index,String bid,String ac,Context context)
    {
        StringBuffer sb = new StringBuffer();
        String ID = UserGroup.getInstance().getUser(0).getPersonalID();
        byte[] ary = DB_Utility.getPreference(context, "TSS" + ID + "AccountHidden");
        if (true == isHidden)
        {
            if (ary != null)
            {
                sb.append(IOUtility.readString(ary, 0, ary.length));
            }
            sb.append(index);
            sb.append(bid);
            sb.append(ac);
            sb.append(",");
        }
        else
        {
            if (ary != null)
            {
                sb.append(IOUtility.readString(ary, 0, ary.length));
                String delString = index + bid + ac;
                int idx = sb.indexOf(delString);
                if (idx > -1)
                {
                    sb.delete(idx, idx + delString.length() + 1);
                }
            }
        }

        String result = sb.toString();
        // Any literal "null" text, which StringBuffer writes for a null part, is stripped before
        // saving.
        result = result.replace("null", "");
        DB_Utility.setPreference(context, "TSS" + ID + "AccountHidden", IOUtility.readBytes(result));
    }

    /**
     * Appends type+BID+AC and a semicolon, so the stored string lists accounts in the order they
     * were matched since saveDefaultAccountSort cleared it.
     */
    private void SaveAccountSequence(String type,String bid,String ac, Context context)
    {
        StringBuffer sb = new StringBuffer();
        byte[] ary = DB_Utility.getPreference(context, "TSSAccountSequence" );
        if (ary != null)
        {
            sb.append(IOUtility.readString(ary, 0, ary.length));
        }
        sb.append(type);
        sb.append(bid);
        sb.append(ac);
        sb.append(";");
        String result = sb.toString();
        result = result.replace("null", "");
        DB_Utility.setPreference(context, "TSSAccountSequence" , IOUtility.readBytes(result));
    }
}
