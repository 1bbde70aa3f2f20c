/*
 * Keeps the user's custom stock list in step between the device and a cloud store by sending
 * CloudListSYNC telegrams ("D" to download, "U" to upload), followed where needed by a SETGSTKS
 * telegram that writes the merged list back to the server. A download reply goes through Callback
 * or MLSCallback, which hand the downloaded list to executeSetGSTKS or MLSexecuteSetGSTKS. A
 * successful SETGSTKS saves the list locally, then either notifies the ICloudSyncListener or
 * refreshes the top back-stack fragment. The mutable action_type field tells the callbacks which
 * step is pending, and gsn carries the sequence value from a SETGSTKS send into the local save, so
 * overlapping operations on one instance share both. The host Activity must implement IFunction
 * for list conversion, storage and progress dialogs, and may implement ITradeCloud to take over
 * uploads, downloads or download failures.
 */
package com.drateto.trade.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Properties;

/**
 * One instance serves one host Activity. The download and upload entry points are synchronized on
 * the instance, but the network callbacks that read and write the same fields are not.
 */
public class CloudListFunction {

    /**
     * Tag of the step whose reply is pending. It is overwritten just before each send, so a reply
     * is always interpreted by whichever tag was written last on this instance.
     */
    private String action_type = "";
    private Activity activity;
    /**
     * Set from TPUtil.getPhoneDateTime right before each SETGSTKS send and reused by
     * SYNCtoDBandRefreshPage, so a local save always carries the value of the most recent
     * SETGSTKS.
     */
    private String gsn = "";
    /**
     * Callback and MLSCallback compare action_type against these tags to decide what a successful
     * reply triggers next.
     */
    private final String SYNC_UPLOAD = "SYNC_UPLOAD";
    private final String SYNC_DOWNLOAD = "SYNC_DOWNLOAD";
    private final String ACTION_SYNC = "ACTION_SYNC";
    private final String ACTION_SYNC_WITH_DOWNLOAD_ERROR = "ACTION_SYNC_WITH_DOWNLOAD_ERROR";

    private ACCInfo accInfo;
    private UserInfo mCurrentUserInfo;
    /**
     * True when the Activity's onCustomizeCloudDownload took over the latest download; Callback
     * then skips onOfficialCloudDownloadFailed. It is recomputed on every download call.
     */
    private boolean hasCustomizeDownloadAction;

    /**
     * When null, results are shown by refreshing the top fragment instead, and each send holds the
     * calling thread for one second afterwards.
     */
    private ICloudSyncListener cloudSyncListener;

    /**
     * Without a listener, sync results reach the UI only through getActiveFragment and
     * IFragmentEvent.refreshData.
     */
    public CloudListFunction(Activity activity) {
        this(activity, null);
    }

    /**
     * The UserInfo reference (ID, PWD, KEY, IP) is taken once here, while AC and BID are looked up
     * from UserGroup again on every upload or download.
     */
    public CloudListFunction(Activity activity, ICloudSyncListener cloudSyncListener) {
        this.activity = activity;
        accInfo = ACCInfo.getInstance();
        mCurrentUserInfo = UserGroup.getInstance().getMapUserInfo();
        this.cloudSyncListener = cloudSyncListener;
    }

    /**
     * Parses a CloudListSYNC download reply or a failed SETGSTKS reply with TPParse; if parsing
     * returns null nothing happens, and the progress dialog is left as it is. On success the
     * branch is chosen by action_type. On failure the Activity may claim the error, otherwise a
     * toast and a failed Switch notification follow.
     */
    private void Callback(TelegramData data) {
        TPParse parse = new TPParse();
        TPTelegramData result = parse.parseTelegram(activity, data);
        if (result != null) {
            Logger.debug("CloudListFunction:Callback == " + result.isSuccess() + " , " + action_type);
            if (result.isSuccess()) {
                // ACTION_SYNC is written by executeSetGSTKS, so reaching it here means the
                // SETGSTKS step has been answered and only a refresh is left.
                if (action_type.equals(ACTION_SYNC)) {
                    refreshCurrentFragment(cloudSyncListener, ICloudSyncListener.ActionType.Switch);
                } else if (action_type.equals(SYNC_DOWNLOAD)) {
                    // First reply of a download: the server's list in loginGSTKS is merged and
                    // written back through SETGSTKS, which moves action_type on to ACTION_SYNC.
                    executeSetGSTKS(result.loginGSTKS, ACTION_SYNC, true);
                } else if (action_type.equals(ACTION_SYNC_WITH_DOWNLOAD_ERROR)) {
                    // The download after the upload failed: store the local list again
                    SYNCtoDBandRefreshPage(((IFunction) activity).Convert9903Uto9907U(activity, ((IFunction) activity).getCustomStockDataV3(activity), "Local"));
                    refreshCurrentFragment(cloudSyncListener, ICloudSyncListener.ActionType.Switch);
                }
            } else {
                boolean isCaught = false;
                // Only the built-in download path reports failures to ITradeCloud; a customised
                // download already handled its own request.
                if (!hasCustomizeDownloadAction && activity instanceof ITradeCloud) {
                    isCaught = ((ITradeCloud) activity).onOfficialCloudDownloadFailed(result.peterCode, result.gatewayCode, result.message, cloudSyncListener);
                }
                // When the Activity claims the failure, this method neither dismisses the progress
                // dialog nor notifies the listener.
                if (isCaught) {
                    return ;
                }
                // Falls back to a fixed text when the server gives no message, so the toast is
                // never blank.
                String message = TextUtils.isEmpty(result.message) ? "雲端下載失敗!" : result.message;
                ((IFunction) activity).dismissProgressDialog();

                showToast(message);
                if (cloudSyncListener != null) {
                    cloudSyncListener.onSyncComplete(ICloudSyncListener.ActionType.Switch, false);
                }
            }
        }
    }

    /**
     * Same role as Callback for MLS lists, but a failure shows an alert without notifying the
     * listener, and success with any tag other than ACTION_SYNC or SYNC_DOWNLOAD does nothing.
     */
    private void MLSCallback(TelegramData data) {
        TPParse parse = new TPParse();
        TPTelegramData result = parse.parseTelegram(activity, data);
        if (result != null) {
            Logger.debug("CloudListFunction:Callback == " + result.isSuccess() + " , " + action_type);
            if (result.isSuccess()) {
                if (action_type.equals(ACTION_SYNC)) {
                    refreshCurrentFragment(cloudSyncListener, ICloudSyncListener.ActionType.Switch);
                } else if (action_type.equals(SYNC_DOWNLOAD)) {
                    MLSexecuteSetGSTKS(result.loginGSTKS, ACTION_SYNC, true);
                }
            } else {
                ((IFunction) activity).dismissProgressDialog();
                // Unlike Callback, this path gives ITradeCloud no chance to claim the error.
                showSimpleAlertDialog(result.message);
            }
        }
    }

    /**
     * Converts the downloaded MLS list with MLSConvert9907Dto9903D and sends it as a SETGSTKS
     * under the fixed product ID "MLS99". Unlike executeSetGSTKS, no locally kept groups are
     * prepended, and success is reported as MlsDownload.
     */
    private void MLSexecuteSetGSTKS(String stocks, String action_type, boolean isNewVersion) {
        gsn = TPUtil.getPhoneDateTime(CommonInfo.margin);
        String downloadSTKs = ((IFunction) activity).MLSConvert9907Dto9903D(activity, stocks, "Cloud", isNewVersion);

        Logger.debug("CloudListFunction:executeSetGSTKS(stocks)>>" + stocks);
        Logger.debug("CloudListFunction:executeSetGSTKS(downloadSTKs)>>" + downloadSTKs);
        // The trailing "@" keeps the last group terminated the same way as the others before the
        // list is handed to getFullGstks.
        if (!downloadSTKs.endsWith("@"))
            downloadSTKs += "@";
        // A non-null result from getFullGstks replaces the list; null keeps the list built so far.
        String transformedStocks = TradeImpl.other.getFullGstks(downloadSTKs);
        if (transformedStocks != null) {
            downloadSTKs = transformedStocks;
        }

        Logger.debug("CloudListFunction:executeSetGSTKS(SETGSTKS)>>" + downloadSTKs);

        // getDelStock is derived from the same final list that is sent, so both describe one
        // state.
        String telegram = FunctionTelegram.getInstance().setGSTKS(activity, "MLS99", gsn, downloadSTKs, ((IFunction) activity).getDelStock(activity, downloadSTKs));
        // Written before the send so that a failed reply routed to Callback sees ACTION_SYNC.
        this.action_type = action_type;
        final String cStocks = downloadSTKs;
        PublishTelegram.getInstance().send("S", telegram, new ICallback() {

            @Override
            public void callbackTimeout() {
                ((IFunction) activity).dismissProgressDialog();
                showSimpleAlertDialog(CommonUtility.getMessageProperties(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                if (cloudSyncListener != null) {
                    cloudSyncListener.onSyncComplete(ICloudSyncListener.ActionType.Switch, false);
                }
            }

            @Override
            public void callback(TelegramData data) {
                // Only a successful send stores cStocks, the exact list that was sent; failures go
                // through Callback, whose success branch just refreshes.
                if (data.isSuccess()) {
                    SYNCtoDBandRefreshPage(cStocks);
                    refreshCurrentFragment(cloudSyncListener, ICloudSyncListener.ActionType.MlsDownload);

                } else {
                    Callback(data);
                }
                ((IFunction) activity).dismissProgressDialog();
            }
        });
    }

    /**
     * Writes the list twice, through IFunction.updateAndSaveData and the phone database, both
     * keyed by the current gsn. Despite the name it does not refresh anything; callers follow it
     * with refreshCurrentFragment.
     */
    private void SYNCtoDBandRefreshPage(String s) {
        Logger.debug("SYNCtoDBandRefreshPage() == " + s);
        ((IFunction) activity).updateAndSaveData(activity, gsn, s, null);
        updateToPhoneDatabase(activity, gsn, s);
    }

    /**
     * Returns the fragment whose tag equals the name of the top back-stack entry, or null when the
     * back stack is empty or no fragment has that tag. The Activity must be an AppCompatActivity,
     * or the cast throws.
     */
    public Fragment getActiveFragment() {
        if (((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }

        String tag = ((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryAt(((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    public UserInfo getCurrentUser() {
        return mCurrentUserInfo;
    }

    public ICloudSyncListener getOnCloudSyncListener() {
        return cloudSyncListener;
    }

    public boolean isValidCloudStocks(String cloudStocks) {
        // Every configured list code must appear, and the list must not consist of empty groups only
        if (TextUtils.isEmpty(cloudStocks)) {
            return false;
        }
        Properties properties = CommonUtility.getConfigProperties(activity);
        StringBuffer checkString = new StringBuffer();
        if (properties.containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
            String[] keyArray = properties.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
            for (String key : keyArray) {
                String filled = key + ":";
                if (!filled.equals("A:"))
                    filled = "@" + filled;
                if (!cloudStocks.contains(filled)) {
                    return false;
                }
                checkString.append(key);
                checkString.append(":");
                checkString.append("@");
            }
            // For codes "A,B" checkString becomes "A:@B:@". The first contains uses it whole; if
            // that fails, deleteCharAt trims it in place to "A:@B:" and the second contains
            // retries. So "A:@B:" is rejected, while "A:2330@B:@" passes both checks.
            if (checkString.length() > 0 && (cloudStocks.contains(checkString) || cloudStocks.contains(checkString.deleteCharAt(checkString.length() - 1)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same checks as isValidCloudStocks, but driven by the config key CUSTOMER_Code, and the
     * exempt first code is "1".
     */
    public boolean isValidLocalStocks(String localStocks) {
        // Every configured customer code must appear, and the list must not consist of empty groups only
        if (TextUtils.isEmpty(localStocks)) {
            return false;
        }

        Properties cp = CommonUtility.getConfigProperties(activity);
        StringBuffer checkString = new StringBuffer();
        if (cp.containsKey("CUSTOMER_Code")) {
            String[] keyArray = cp.getProperty("CUSTOMER_Code").split(",");
            for (String key : keyArray) {
                String filled = key + ":";
                if (!filled.equals("1:"))
                    filled = "@" + filled;
                if (!localStocks.contains(filled)) {
                    return false;
                }
                checkString.append(key);
                checkString.append(":");
                checkString.append("@");
            }
            // With codes "1,2", a list "1:@2:@" or "1:@2:" is rejected here, while "1:2330@2:@"
            // passes.
            if (checkString.length() > 0 && (localStocks.contains(checkString) || localStocks.contains(checkString.deleteCharAt(checkString.length() - 1)))) {
                return false;
            }
        }

        return true;
    }

    private String getEmptyDratetoStocks() {
        Properties p = CommonUtility.getConfigProperties(activity);
        String prefix = p.getProperty("CUSTOMER_Code", "1,2,3,4,5");
        String[] temp = prefix.split(",");
        StringBuffer Mitakestocks = new StringBuffer();
        for (String index : temp) {
            Mitakestocks.append(index);
            Mitakestocks.append(":@");
        }
        return Mitakestocks.toString();
    }

    /**
     * Keeps only groups whose code before ":" is all digits, each ending in "@". For example
     * "1:2330@A:0050@2:@" yields "1:2330@2:@". An empty input, or one with no such group, yields
     * the empty default from getEmptyDratetoStocks.
     */
    private String getDratetoStocks(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return getEmptyDratetoStocks();
        }
        String[] items = origin.split("@");
        StringBuffer Mitakestocks = new StringBuffer();
        for (String item : items) {
            String[] item_spilt = item.split(":");
            if (item_spilt.length > 0 && TextUtils.isDigitsOnly(item_spilt[0])) {
                Mitakestocks.append(item);
                Mitakestocks.append("@");
            }
        }

        return Mitakestocks.length() == 0 ? getEmptyDratetoStocks() : Mitakestocks.toString();
    }

    /**
     * The listener takes precedence; only without one is the top back-stack fragment asked to
     * reload, and only if it implements IFragmentEvent.
     */
    public void refreshCurrentFragment(ICloudSyncListener listener, ICloudSyncListener.ActionType actionType) {
        if (listener != null) {
            listener.onSyncComplete(actionType, true);
        } else {
            Fragment fragment = getActiveFragment();
            if (fragment instanceof IFragmentEvent) {
                ((IFragmentEvent) fragment).refreshData();
            }
        }
    }

    /**
     * Builds the SETGSTKS list from the downloaded cloud groups plus the digit-coded groups kept
     * in the local list, then sends it under the account's TP product ID. A successful reply saves
     * the merged list locally and reports Switch.
     */
    private void executeSetGSTKS(String stocks, String action_type, boolean isNewVersion) {
        gsn = TPUtil.getPhoneDateTime(CommonInfo.margin);
        String downloadSTKs = ((IFunction) activity).Convert9907Dto9903D(activity, stocks, "Cloud", isNewVersion);

        Logger.debug("CloudListFunction:executeSetGSTKS(stocks)>>" + stocks);
        Logger.debug("CloudListFunction:executeSetGSTKS(downloadSTKs)>>" + downloadSTKs);
        // The local digit-coded groups go first. With a local list "1:2330@A:0050@" and converted
        // cloud groups "A:0050", the result is "1:2330@A:0050", and then "1:2330@A:0050@" after
        // the trailing "@" is added.
        String dratetoStocks = getDratetoStocks(((IFunction) activity).getCustomStockDataV3(activity));
        // getDratetoStocks never returns an empty string, so this branch always runs; the else
        // branch only adds a missing separator.
        if (!TextUtils.isEmpty(dratetoStocks)) {
            if (dratetoStocks.endsWith("@")) {
                downloadSTKs = dratetoStocks + downloadSTKs;
            } else {
                downloadSTKs = dratetoStocks + "@" + downloadSTKs;
            }
        }
        if (!downloadSTKs.endsWith("@"))
            downloadSTKs += "@";
        String transformedStocks = TradeImpl.other.getFullGstks(downloadSTKs);
        if (transformedStocks != null) {
            downloadSTKs = transformedStocks;
        }

        Logger.debug("CloudListFunction:executeSetGSTKS(SETGSTKS)>>" + downloadSTKs);

        // The delete list passed to setGSTKS is computed from the final merged list, after any
        // getFullGstks replacement.
        String telegram = FunctionTelegram.getInstance().setGSTKS(activity, accInfo.getTPProdID(), gsn, downloadSTKs, ((IFunction) activity).getDelStock(activity, downloadSTKs));
        // Set only after the telegram is built and before sending, so the reply sees either
        // ACTION_SYNC or, from an upload, ACTION_SYNC_WITH_DOWNLOAD_ERROR.
        this.action_type = action_type;
        final String cStocks = downloadSTKs;
        PublishTelegram.getInstance().send("S", telegram, new ICallback() {

            @Override
            public void callbackTimeout() {
                ((IFunction) activity).dismissProgressDialog();
                showSimpleAlertDialog(CommonUtility.getMessageProperties(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                if (cloudSyncListener != null) {
                    cloudSyncListener.onSyncComplete(ICloudSyncListener.ActionType.Switch, false);
                }
            }

            @Override
            public void callback(TelegramData data) {
                if (data.isSuccess()) {
                    SYNCtoDBandRefreshPage(cStocks);
                    refreshCurrentFragment(cloudSyncListener, ICloudSyncListener.ActionType.Switch);

                } else {
                    // A failed send is handed to Callback, whose branch depends on action_type;
                    // the dialog is dismissed afterwards in both cases.
                    Callback(data);
                }
                ((IFunction) activity).dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the list as a "U" CloudListSYNC with the first available account. isLocal decides the
     * follow-up: a local upload goes on to SETGSTKS and reports Switch, a cloud upload shows a
     * toast and reports Edit. The upload reply itself never passes through Callback.
     */
    private void internalCloudListUpload(final String stocks, final boolean isLocal) {
        String UploadSTKs = ((IFunction) activity).Convert9903Uto9907U(activity, stocks, isLocal ? "Local" : "Cloud");

        // getAvailableFirstAccount is read twice, so both values come from the same account only
        // if the map user does not change between the calls.
        String AC = UserGroup.getInstance().getMapUserInfo().getAvailableFirstAccount().getAC();
        String BID = UserGroup.getInstance().getMapUserInfo().getAvailableFirstAccount().getBID();
        action_type = SYNC_UPLOAD;

        // The last identifying field is built as "G:" plus the TP product ID plus
        // CommonInfo.getSimpleSN().
        final String tel = TPTelegram.CloudListSYNC(mCurrentUserInfo.getID(), "U", AC, BID, mCurrentUserInfo.getPWD(), UploadSTKs, mCurrentUserInfo.getKEY(), mCurrentUserInfo.getIP(), "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonInfo.margin);

        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tel, new ICallback() {

            @Override
            public void callbackTimeout() {
                ((IFunction) activity).dismissProgressDialog();
                showSimpleAlertDialog(CommonUtility.getMessageProperties(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                // Timeouts report the same action type as a reply would: Switch for a local
                // upload, Edit for a cloud edit.
                ICloudSyncListener.ActionType actionType = isLocal ? ICloudSyncListener.ActionType.Switch : ICloudSyncListener.ActionType.Edit;
                if (!isLocal) {
                    ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("UPLOAD_TO_CLOUD_FAILED"));
                }
                if (cloudSyncListener != null) {
                    cloudSyncListener.onSyncComplete(actionType, false);
                }
            }

            @Override
            public void callback(TelegramData data) {
                ((IFunction) activity).dismissProgressDialog();
                ICloudSyncListener.ActionType actionType = isLocal ? ICloudSyncListener.ActionType.Switch : ICloudSyncListener.ActionType.Edit;
                if (data.isSuccess()) {
                    Logger.debug("CloudListUpload Success");
                    if (isLocal) {
                        // The local list is read again here rather than reusing the stocks
                        // argument, and converted with isNewVersion false before going to
                        // executeSetGSTKS.
                        String sTPStocks = ((IFunction) activity).Convert9903Uto9907U(activity, ((IFunction) activity).getCustomStockDataV3(activity), "Local");
                        executeSetGSTKS(sTPStocks, ACTION_SYNC_WITH_DOWNLOAD_ERROR, false);
                    } else {
                        ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("UPLOAD_TO_CLOUD_SUCCESS"));
                        if (cloudSyncListener != null) {
                            cloudSyncListener.onSyncComplete(ICloudSyncListener.ActionType.Edit, true);
                        }
                    }
                } else {
                    showSimpleAlertDialog(data.message);
                    if (!isLocal) {
                        ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("UPLOAD_TO_CLOUD_FAILED"));
                    }
                    if (cloudSyncListener != null) {
                        cloudSyncListener.onSyncComplete(actionType, false);
                    }
                }
            }
        });

        // Without a listener, the calling thread sleeps one second after send returns; an
        // interrupt is only printed and the method returns.
        if (cloudSyncListener == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Convenience form of CloudListDownload that shows the progress dialog.
     */
    public synchronized void CloudListDownload() {
        CloudListDownload(true);
    }

    /**
     * Replacing the listener also affects replies still pending, because every callback reads this
     * field when it runs.
     */
    public void setOnCloudSyncListener(ICloudSyncListener cloudSyncListener) {
        this.cloudSyncListener = cloudSyncListener;
    }

    /**
     * Posts to the UI thread so alerts can be raised from network callbacks.
     */
    private void showSimpleAlertDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    /**
     * Shared by showToast and showMessage, so a new message replaces or cancels the one on screen.
     */
    private Toast toast;

    /**
     * Reuses one Toast and only swaps its text, so a burst of messages shows as a single updating
     * toast.
     */
    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    /**
     * Sends the local list as a "D" CloudListSYNC; the reply is handled by Callback, which
     * continues with executeSetGSTKS.
     */
    public synchronized void CloudListDownload(boolean showProgress) {
        // Shown only if not already visible, so nested calls do not stack dialogs.
        if (showProgress && !((IFunction) activity).isProgressDialogShowing()) {
            ((IFunction) activity).showProgressDialogImmediately();
        }

        String originalSTKs = ((IFunction) activity).Convert9903Uto9907U(activity, ((IFunction) activity).getCustomStockDataV3(activity), "Local");
        Logger.debug("CloudListDownload()>>[originalSTKs] == " + originalSTKs);

        UserDetailInfo userDetailInfo = UserGroup.getInstance().getMapUserInfo().getAvailableFirstAccount();
        String AC = userDetailInfo.getAC();
        String BID = userDetailInfo.getBID();
        // If the Activity handles the download itself, this method returns before touching
        // action_type, and the progress dialog shown above is left for that handler.
        hasCustomizeDownloadAction = activity instanceof ITradeCloud && ((ITradeCloud)activity).onCustomizeCloudDownload(originalSTKs, cloudSyncListener);
        if (hasCustomizeDownloadAction) {
            return ;
        }
        // Must be set before the send, since Callback uses SYNC_DOWNLOAD to continue into
        // executeSetGSTKS.
        action_type = SYNC_DOWNLOAD;
        String tel = TPTelegram.CloudListSYNC(mCurrentUserInfo.getID(), "D", AC, BID, mCurrentUserInfo.getPWD(), originalSTKs, mCurrentUserInfo.getKEY(), mCurrentUserInfo.getIP(), "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonInfo.margin);

        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tel, new ICallback() {

            @Override
            public void callbackTimeout() {
                ((IFunction) activity).dismissProgressDialog();
                showSimpleAlertDialog(CommonUtility.getMessageProperties(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                if (cloudSyncListener != null) {
                    cloudSyncListener.onSyncComplete(ICloudSyncListener.ActionType.Switch, false);
                }
            }

            @Override
            public void callback(TelegramData data) {
                Callback(data);
            }

        });

        if (cloudSyncListener == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void updateToPhoneDatabase(Context context, String globalSQN, String stocks) {
        ((IFunction) context).updateToPhoneDatabase(context, globalSQN, stocks);
    }

    /**
     * Uploads the current local list as a cloud edit (isLocal false), with a progress dialog.
     */
    public synchronized void CloudListUpload() {
        CloudListUpload(true);
    }

    /**
     * Reads the list from IFunction.getCustomStockDataV3 and treats it as a cloud edit, so the
     * reply reports Edit.
     */
    public synchronized void CloudListUpload(boolean showProgress) {
        CloudListUpload(((IFunction) activity).getCustomStockDataV3(activity), false, showProgress);
    }

    public synchronized void CloudListUpload(String stocks, boolean isLocal) {
        CloudListUpload(stocks, isLocal, true);
    }

    /**
     * Entry point for all uploads. ITradeCloud may take over through onCustomizeCloudUpload, in
     * which case the progress dialog stays as it is and nothing is sent here.
     */
    public synchronized void CloudListUpload(String stocks, boolean isLocal, boolean showProgress) {
        Logger.debug("CloudListUpload() == " + stocks);
        if (showProgress && !((IFunction) activity).isProgressDialogShowing()) {
            ((IFunction) activity).showProgressDialog();
        }

        // Uses showProgressDialog, while the download paths use showProgressDialogImmediately.
        boolean isCatch =  activity instanceof ITradeCloud && ((ITradeCloud) activity).onCustomizeCloudUpload(stocks, isLocal, cloudSyncListener);
        if (isCatch) {
            Logger.debug("<<<<Do customize cloudlist upload action!>>>>>");
            return ;
        }

        internalCloudListUpload(stocks, isLocal);
    }


    /**
     * MLS counterpart of CloudListDownload, converting with MLSConvert9903Uto9907U in "Cloud" mode
     * and routing the reply to MLSCallback. Timeouts report MlsDownload.
     */
    public synchronized void MLSCloudListDownload(boolean showProgress) {
        if (showProgress && !((IFunction) activity).isProgressDialogShowing()) {
            ((IFunction) activity).showProgressDialogImmediately();
        }

        String originalSTKs = ((IFunction) activity).MLSConvert9903Uto9907U(activity, ((IFunction) activity).getCustomStockDataV3(activity), "Cloud");
        Logger.debug("CloudListDownload()>>[originalSTKs] == " + originalSTKs);

        String AC = "", BID = "";

        // With no accounts, AC and BID stay empty strings, so this request can still be sent when
        // CloudListDownload's unguarded account lookup would not work.
        if (UserGroup.getInstance().getAllAccountList().size() > 0) {
            UserDetailInfo userDetailInfo = UserGroup.getInstance().getMapUserInfo().getAvailableFirstAccount();
            AC = userDetailInfo.getAC();
            BID = userDetailInfo.getBID();
        }
        // Sets the same flag as CloudListDownload; MLSCallback does not read it.
        hasCustomizeDownloadAction = activity instanceof ITradeCloud && ((ITradeCloud)activity).onCustomizeCloudDownload(originalSTKs, cloudSyncListener);
        if (hasCustomizeDownloadAction) {
            return ;
        }
        action_type = SYNC_DOWNLOAD;
        String tel = TPTelegram.CloudListSYNC(mCurrentUserInfo.getID(), "D", AC, BID, mCurrentUserInfo.getPWD(), originalSTKs, mCurrentUserInfo.getKEY(), mCurrentUserInfo.getIP(), "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonInfo.margin);

        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tel, new ICallback() {

            @Override
            public void callbackTimeout() {
                ((IFunction) activity).dismissProgressDialog();
                showSimpleAlertDialog(CommonUtility.getMessageProperties(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                if (cloudSyncListener != null) {
                    cloudSyncListener.onSyncComplete(ICloudSyncListener.ActionType.MlsDownload, false);
                }
            }

            @Override
            public void callback(TelegramData data) {
                MLSCallback(data);
            }

        });

        if (cloudSyncListener == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MLS counterpart of internalCloudListUpload, with no ITradeCloud hook and no progress dialog.
     * A successful local upload continues with the non-MLS conversion and executeSetGSTKS, so that
     * step uses the account's TP product ID rather than "MLS99".
     */
    public void MLSCloudListUpload(final String stocks, final boolean isLocal) {
        String UploadSTKs = ((IFunction) activity).MLSConvert9903Uto9907U(activity, stocks, isLocal ? "Local" : "Cloud");

        String AC = "", BID = "";
        // The account guard matches MLSCloudListDownload, so AC and BID may be empty.
        if (UserGroup.getInstance().getAllAccountList().size() > 0) {
            UserDetailInfo userDetailInfo = UserGroup.getInstance().getMapUserInfo().getAvailableFirstAccount();
            AC = userDetailInfo.getAC();
            BID = userDetailInfo.getBID();
        }

        action_type = SYNC_UPLOAD;

        final String tel = TPTelegram.CloudListSYNC(mCurrentUserInfo.getID(), "U", AC, BID, mCurrentUserInfo.getPWD(), UploadSTKs, mCurrentUserInfo.getKEY(), mCurrentUserInfo.getIP(), "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonInfo.margin);
        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tel, new ICallback() {

            @Override
            public void callbackTimeout() {
                ((IFunction) activity).dismissProgressDialog();
                showSimpleAlertDialog(CommonUtility.getMessageProperties(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
                ICloudSyncListener.ActionType actionType = isLocal ? ICloudSyncListener.ActionType.Switch : ICloudSyncListener.ActionType.Edit;
                if (!isLocal) {
                    ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("UPLOAD_TO_CLOUD_FAILED"));
                }
                if (cloudSyncListener != null) {
                    cloudSyncListener.onSyncComplete(actionType, false);
                }
            }

            @Override
            public void callback(TelegramData data) {
                ((IFunction) activity).dismissProgressDialog();
                ICloudSyncListener.ActionType actionType = isLocal ? ICloudSyncListener.ActionType.Switch : ICloudSyncListener.ActionType.Edit;
                if (data.isSuccess()) {
                    Logger.debug("CloudListUpload Success");
                    if (isLocal) {
                        String sTPStocks = ((IFunction) activity).Convert9903Uto9907U(activity, ((IFunction) activity).getCustomStockDataV3(activity), "Local");
                        executeSetGSTKS(sTPStocks, ACTION_SYNC_WITH_DOWNLOAD_ERROR, false);
                    } else {
                        ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("UPLOAD_TO_CLOUD_SUCCESS"));
                        if (cloudSyncListener != null) {
                            cloudSyncListener.onSyncComplete(ICloudSyncListener.ActionType.Edit, true);
                        }
                    }
                } else {
                    showSimpleAlertDialog(data.message);
                    if (!isLocal) {
                        ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessage("UPLOAD_TO_CLOUD_FAILED"));
                    }
                    if (cloudSyncListener != null) {
                        cloudSyncListener.onSyncComplete(actionType, false);
                    }
                }
            }
        });

        if (cloudSyncListener == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty or null messages are dropped. Each call builds a main-looper Handler, so this can be
     * called from any thread; the toast is created from the stored Activity.
     */
    public void showMessage(Context context , final String message){
        if(TextUtils.isEmpty(message)){
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Cancels any toast still on screen from showToast or an earlier call, so only the
                // newest long toast is visible.
                if(toast != null){
                    toast.cancel();
                }
                String text = msg.obj==null?"":(String) msg.obj;
                toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                toast.show();

                return true;
            }
        });
        Message msg = handler.obtainMessage(0,message);
        handler.sendMessage(msg);
    }
}
