/*
 * Lets the user pick a stock account or login ID, sends a stock back-list query for it to the TP
 * server and reports progress to an ITradeNotification as Android Messages. getStockAccount builds
 * the candidate list from UserGroup using the trade mode code in TPParameters. It then either
 * shows a selection dialog or queries the single entry directly, and both routes end in
 * queryStockBackList. Results and errors reach the listener on the main thread through
 * runOnUiThread, with what set to SENDING, SUCCESS or FAIL. The last reply's stocks string and the
 * last queried parameters are kept in fields for later reads.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class MyStockList implements ITradeMyStockList {
    /**
     * Values used as Message.what: SUCCESS carries the stocks string in obj, FAIL an error
     * message, and SENDING the command just sent.
     */
    final public static int SUCCESS = 1;
    final public static int FAIL = 2;
    final public static int SENDING = 3;
    /**
     * Mirrors the integer trade mode code from TPParameters.getTrade3099(); value() returns the
     * code each constant was built with.
     */
    public enum Mode {
        NotAvailable(0),
        UseAccount(1),
        UseID(2);

        private final int value;
        private Mode(int value) {
            this.value = value;
        }
        public int value() {
            return value;
        }
        /**
         * Any code other than 1 or 2 maps to NotAvailable, e.g. 0 or 3;
         * getAvailableStockAccountList has no case for NotAvailable and returns an empty list for
         * it.
         */
        public static Mode create(int value){
            if(value==1){
                return Mode.UseAccount;
            }
            if(value==2){
                return Mode.UseID;
            }
            return Mode.NotAvailable;
        }

    }

    protected Context context;
    protected ACCInfo accInfo;
    /**
     * May be null; every reporting path checks it first, so with null nothing is reported and no
     * stocks value is stored.
     */
    private ITradeNotification notification;
    /**
     * Kept in a field so the item click listener, created before the dialog exists, can dismiss
     * it.
     */
    protected DratetoDialog backListDialog;
    /**
     * Null until a successful reply or after clearStocks; a missing entry in the reply is stored
     * as an empty string.
     */
    private String stocks;
    private Handler uiHandler;
    /**
     * Compared with the current thread in runOnUiThread to decide between running an action at
     * once and posting it.
     */
    private Thread mUiThread;
    private MyStockParams lastQueryStockParams;

    public MyStockList(Context context, ITradeNotification notification) {
        this.context = context;
        this.accInfo = ACCInfo.getInstance();
        this.notification = notification;
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.mUiThread = Looper.getMainLooper().getThread();
    }

    /**
     * Builds the menu choices in UserGroup order. UseAccount yields one entry per visible account
     * of each logged-in user. UseID yields one entry per user, logged in or not, with accountType
     * "NO" and empty branch and account.
     */
    private List<MyStockParams> getAvailableStockAccountList(
            Mode mode
    ) {
        UserGroup ug = UserGroup.getInstance();
        TPParameters tpParm = TPParameters.getInstance();
        List<MyStockParams> listAC = new ArrayList<MyStockParams>();
        List<UserInfo> listUI = ug.getAllUserList();
        switch (mode){
            case UseAccount:
                for (int i = 0; i < listUI.size(); i++) {
                    UserInfo ui_tmp = listUI.get(i);
                    if (!ui_tmp.isLogin()) continue;
                    List<UserDetailInfo> listAL_tmp = ui_tmp.getAllScFcUserList();
                    // With "ALL" no type filter applies. When getTrade3099() is 1 and LST3099 is
                    // set, the full account list is used instead, keeping only types the LST3099
                    // string contains; e.g. "SF" keeps S and F accounts and drops G.
                    String lst3099 = "ALL";
                    if (tpParm.getTrade3099() == 1 && tpParm.getLST3099() != null) {
                        lst3099 = tpParm.getLST3099();
                        listAL_tmp = ui_tmp.getAllAccountList();
                    }

                    for (int j = 0; j < listAL_tmp.size(); j++) {
                        UserDetailInfo ui_big = listAL_tmp.get(j);
                        if (!lst3099.equals("ALL") && !lst3099.contains(ui_big.getTYPE()))
                            continue;
                        // Accounts whose hidden status is "Y" are never offered.
                        if (ui_big.getHiddenStatus().equals("Y")) continue;
                        MyStockParams info = new MyStockParams(ui_tmp.getKEY());
                        info.accountType = ui_big.getTYPE();
                        info.id = ui_tmp.getID();
                        info.branchId = ui_big.getBID();
                        info.account = ui_big.getAC();
                        info.password = ui_tmp.getPWD();
                        StringBuffer msg = new StringBuffer();
                        // The label is a type prefix, two spaces and the show name; a type with no
                        // prefix, such as "I", gives a label starting with two spaces. When
                        // LST3099 is set but lacks the type, contentDescript keeps whatever the
                        // constructor set.
                        if (tpParm.getLST3099() == null || (tpParm.getLST3099() != null && tpParm.getLST3099().contains(info.accountType))) {
                            if (info.accountType.equals("S")) {
                                msg.append(ACCInfo.getMessage("STOCK_NAME"));
                            }
                            else if (info.accountType.equals("F")) {
                                msg.append(ACCInfo.getMessage("FO_NAME"));
                            }
                            else if (info.accountType.equals("G")) {
                                msg.append(ACCInfo.getMessage("GO_NAME"));
                            }
                            else if (info.accountType.equals("E")) {
                                msg.append(ACCInfo.getMessage("EO_NAME"));
                            }
                            info.contentDescript = msg.append("  ").append(ui_big.getUserShowName(ui_tmp.getName())).toString();
                        }
                        listAC.add(info);
                    }
                }
                break;
            case UseID:
                for (int i = 0; i < listUI.size(); i++) {
                    UserInfo ui_tmp = listUI.get(i);
                    MyStockParams info = new MyStockParams(ui_tmp.getKEY());
                    info.accountType = "NO";
                    info.id = ui_tmp.getID();
                    info.branchId = "";
                    info.account = "";
                    info.password = ui_tmp.getPWD();
                    info.contentDescript = ui_tmp.getID();
                    listAC.add(info);
                }
                break;
        }
        return listAC;
    }

    /**
     * Posts a FAIL message with the given text to the main thread; without a notification target
     * the error is dropped.
     */
    private void notifyError(final String message) {
        if (notification != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = MyStockList.FAIL;
                    msg.obj = message;
                    notification.notification(msg);
                }
            });
        }
    }

    @Override
    public void clearStocks() {
        stocks = null;
    }

    /**
     * Runs the action inline when already on the main thread and posts it there otherwise, so the
     * listener is always called on the main thread.
     */
    void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            uiHandler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * Menu positions follow the order of params, so the clicked index picks the matching entry;
     * choosing one sends its query and then closes the dialog.
     */
    protected void showAccountMenu(final List<MyStockParams> params) {
        String[] items = MyStockParams.getContentDescriptArray(params);

        backListDialog = DialogUtility.showMenuAlertDialog(context, items, ACCInfo.getMessage("BACK_LIST_TITLE"), true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                queryStockBackList(params.get(position));
                backListDialog.dismiss();
            }

        });
        backListDialog.show();
    }

    @Override
    public void getStockAccount() {
        Logger.debug("MyStockList::getStockAccount()");
        // The same mode code selects how the list is built and which branch below runs.
        int bErrAlreadyOpenAcc = TPParameters.getInstance().getTrade3099();
        // Checked before the mode, so with no accounts at all even UseID mode reports this error.
        if ((UserGroup.getInstance().getAllAccountList().size() == 0)) {
            notifyError(ACCInfo.getMessage("NO_BACK_LIST_ACCOUNT"));
            return;
        }
        // A mode code other than 1 or 2 gives an empty list here and so the same error.
        List<MyStockParams> listAC = getAvailableStockAccountList(Mode.create(bErrAlreadyOpenAcc));
        if (listAC.isEmpty()) {
            notifyError(ACCInfo.getMessage("NO_BACK_LIST_ACCOUNT"));
        } else {
            if (bErrAlreadyOpenAcc == Mode.UseAccount.value()) {
                // A single candidate is queried at once without showing a menu.
                if (listAC.size() > 1) {
                    showAccountMenu(listAC);
                } else {
                    queryStockBackList(listAC.get(0));
                }
            }else if(bErrAlreadyOpenAcc == Mode.UseID.value()){
                if (listAC.size() > 1) {
                    showAccountMenu(listAC);
                } else {
                    queryStockBackList(listAC.get(0));
                }
            }
        }
    }

    @Override
    public String getStocks() {
        return stocks;
    }

    @Override
    public boolean isTrade3099() {
        // True for any positive code, including codes that Mode.create maps to NotAvailable.
        return TPParameters.getInstance().getTrade3099() > 0;
    }

    @Override
    public MyStockParams getLastQueryStockParams() {
        return lastQueryStockParams;
    }

    @Override
    public void queryStockBackList(final MyStockParams params) {
        // Stored before sending for getLastQueryStockParams. The success callback maps the account
        // of this query, even if a later query overwrites the field before this reply arrives.
        this.lastQueryStockParams = params;

        final String cmd = TPTelegram.getQueryStockBackListCommand(
                params.id, params.password, params.accountType, params.branchId, params.account,
                params.key, CommonInfo.getSN(), accInfo.getClientIP(), PhoneInfo.imei, CommonUtility.getMargin()
        );

        // The server name defaults to "p". With IPX available, the function id plus the bracketed
        // account type, e.g. the id followed by "[S]", is looked up, and an empty lookup falls
        // back to "p".
        String ips = "p";
        if (NetworkManager.getInstance().hasIPX()){
            String fullCMD = NetworkManager.getInstance().getFuncId(cmd);
            fullCMD += "["+params.accountType+"]";
            String ipsCMD = NetworkManager.getInstance().checkServerName(fullCMD);
            ips =  TextUtils.isEmpty(ipsCMD)?"p":ipsCMD;
        }

        PublishTelegram.getInstance().send(ips, "TP_SERVER", accInfo.getTPProdID(), cmd, new ICallback() {
            @Override
            public void callback(final TelegramData data) {
                // Only a reply with both gateway and peter codes zero is parsed; otherwise the
                // reply's own message is reported as FAIL.
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    TPParse parse = new TPParse();
                    final TPTelegramData result = parse.parseTelegram(context, data);

                    // A mismatch counts only when both check codes are non-empty. The stored code
                    // is then cleared, so the next reply passes this test whatever code it
                    // carries.
                    if (!TextUtils.isEmpty(result.checkCode) &&
                            !TextUtils.isEmpty(accInfo.ServerCHKCODE) &&
                            !result.checkCode.equals(accInfo.ServerCHKCODE)) {
                        accInfo.ServerCHKCODE = "";
                        notifyError(ACCInfo.getMessage("CHECKCODE_ERROR_MSG"));
                        return;
                    }
                    if (notification != null) {

                        // Written on the callback thread before posting, so getStocks can return
                        // the new value before listeners get SUCCESS.
                        stocks = (result.stocks[1] != null) ? result.stocks[1] : "";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                msg.what = SUCCESS;
                                msg.obj = stocks;
                                notification.notification(msg);
                                final MyStockParams lastQueryStockParams = params;
                                // Maps the queried account type to the index passed to UserGroup:
                                // S 0, F 1, G 2, E 3, I 6. Any other type, including "NO" from
                                // UseID mode, stays -1 and skips the mapping.
                                int accType=-1;
                                if(lastQueryStockParams.accountType.equals("S")){
                                    accType = 0;
                                }else if(lastQueryStockParams.accountType.equals("F")){
                                    accType = 1;
                                }else if(lastQueryStockParams.accountType.equals("G")){
                                    accType = 2;
                                }else if(lastQueryStockParams.accountType.equals("E")){
                                    accType = 3;
                                }else if(lastQueryStockParams.accountType.equals("I")){
                                    accType = 6;
                                }
                                if(accType>=0) {
                                    UserGroup ug = UserGroup.getInstance();
                                    UserInfo ui=ug.getMapUserInfo();
                                    ug.mapUser(accType, lastQueryStockParams.branchId, lastQueryStockParams.account);
                                    List<UserDetailInfo> mapAL = ug.getTotalUnhideenAccountList(context, accType);//<---looks for the account detail
                                    UserDetailInfo mapAI = null;
                                    if(mapAL!=null&&mapAL.size()>0){
                                        // Searches the visible accounts of that type for the
                                        // queried branch and account; with no break the last match
                                        // wins, and with no match the current account is left
                                        // unchanged.
                                        for(int i=0;i<mapAL.size();++i){
                                            UserDetailInfo tmp = mapAL.get(i);
                                            if(tmp.getBID().equals(lastQueryStockParams.branchId)&&
                                                    tmp.getAC().equals(lastQueryStockParams.account)){
                                                mapAI = tmp;
                                            }
                                        }
                                    }
                                    // The matched account is applied both as the group's current
                                    // account for the type and to the user info read above.
                                    if(mapAI!=null){
                                        ug.mapCurrentAccount(accType, mapAI);
                                        ui.mapAccount(mapAI);
                                    }
                                }
                            }
                        });
                    }

                } else {
                    notifyError(data.message);
                }
            }

            @Override
            public void callbackTimeout() {
                // A timeout is reported as FAIL with a fixed message, and no stocks value is
                // stored.
                notifyError(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });

        // SENDING is posted after send returns, so on the main thread a fast reply's SUCCESS could
        // be queued before it.
        if (notification != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = SENDING;
                    msg.obj = cmd;
                    notification.notification(msg);
                }
            });
        }
    }
}
