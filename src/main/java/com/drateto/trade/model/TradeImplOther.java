/*
 * Connects the trade module to its host Activity and to app-wide helpers. Most overrides either
 * forward to the activity when it implements ITradeDrateto or call static utilities for
 * fingerprint, logging, encryption, preferences and SQLite storage. Each overload that takes an
 * Activity ignores that argument and calls its no-argument form, which uses the activity captured
 * in the constructor. getTPTemplate fetches a file list from TP_SERVER and compares each entry's
 * version stamp with the one saved in shared preferences under "DATE_" plus the file name. Changed
 * files are downloaded into the app's files directory, and archives are unpacked on background
 * threads before the new stamp is saved.
 */
package com.drateto.trade.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.bumptech.glide.util.LruCache;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountsImageHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.GlideUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.security.Certs;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.trade.account.TendyHelper;
import com.drateto.trade.setup.FingerprintUtility;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.BaseImplOther;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TradeImplOther extends BaseImplOther{

    /**
     * Host activity, captured once. Every forwarding method and every callback started by
     * getTPTemplate uses this reference, so it must be the screen that implements ITradeDrateto
     * and IFunction.
     */
    private Activity activity;

    public TradeImplOther(Activity activity) {
        this.activity = activity;
    }

    /**
     * The context argument is ignored; the result always comes from the activity held in the
     * field.
     */
    @Override
    public Object getActiveBack(Activity context) {
        return getActiveBack();
    }

    @Override
    public Object getActiveBack() {
        // Returns null when the host activity does not implement ITradeDrateto.
        if(activity instanceof ITradeDrateto){
            return ((ITradeDrateto)activity).getActiveBack(activity);
        }
        return null;
    }

    @Override
    public boolean hasRegisteredFinger() {
        return FingerprintUtility.hasRegisteredFinger();
    }

    @Override
    public boolean isFingerprintSupport() {
        return FingerprintUtility.isSupport;
    }

    /**
     * Returns false for null or for any object that is not an ActiveBackNew, so callers can pass
     * whatever getActiveBack returned.
     */
    @Override
    public boolean activeBackNewIsShowing(Object obj) {
        if(obj instanceof ActiveBackNew){
            return ((ActiveBackNew)obj).isShowing();
        }
        return false;
    }

    /**
     * Does nothing unless the object is an ActiveBackNew, matching the null that getActiveBack can
     * return.
     */
    @Override
    public void activeBackNewMovePopupWindow(Object obj, int x, int y, int width, int height) {
        if(obj instanceof  ActiveBackNew){
            ((ActiveBackNew)obj).movePopupWindow(x, y, width, height);
        }
    }

    @Override
    public void setDebug(int value) {
        Logger.setDebug(value);
    }

    @Override
    public int getDebugMode() {
        return Logger.getMode();
    }

    @Override
    public boolean isFastDoubleClick() {
        return TradeUtility.getInstance().isFastDoubleClick();
    }

    @Override
    public void getTPTemplate(Activity activity) {
        getTPTemplate();
    }

    @Override
    public boolean getUseCustomFonts() {
        return ACCInfo.getInstance().isUseCustomFonts();
    }

    /**
     * String.matches must match the whole string, so only a single uppercase ASCII letter passes.
     * "A" gives true, while "AB" and "a" give false, and a null bid throws NullPointerException.
     */
    @Override
    public boolean isSecuritiesGroup(String bid) {
        return bid.matches("[A-Z]");
    }

    @Override
    public Drawable getBackgroundDrawable(Activity context, String fileName) {
        return getBackgroundDrawable(fileName);
    }

    /**
     * Builds a new TendyHelper on every call, and setInfo must run before Info_Alert so the alert
     * has its context, type and id.
     */
    @Override
    public void setTendy(Context context, int type, String id) {
        TendyHelper helper = new TendyHelper();
        helper.setInfo(context, type, id);
        helper.Info_Alert();
    }

    @Override
    public boolean doSecuritiesAction(Activity activity, String action, String bid, Object userObj) {
        return doSecuritiesAction(action, bid, userObj);
    }

    @Override
    public boolean doIntentPage(Activity activity) {
        return doIntentPage();
    }

    @Override
    public void doMenuCache(Activity activity) {
        doMenuCache();
    }

    @Override
    public boolean receiverThirdpartyData(Activity activity) {
        return receiverThirdpartyData();
    }

    @Override
    public String getSecuritiesPropertiesMode() {
        return Properties.getInstance().webUrlMode;
    }

    /**
     * Decodes the resource again on each call, so every caller gets a new Bitmap rather than a
     * shared one.
     */
    @Override
    public Bitmap getActiveMessageGuideView(Activity activity) {
        return BitmapFactory.decodeResource(activity.getResources(), R.drawable.active_message_guide_view);
    }

    @Override
    public boolean doSecuritiesAction(String action, String bid, Object userObj) {
        // Returns false without acting when the host activity does not implement ITradeDrateto.
        if(activity instanceof ITradeDrateto){
            return ((ITradeDrateto)activity).doSecuritiesAction(action, bid, userObj);
        }
        return false;
    }

    /**
     * Casts without checking, so the host must implement ITradeDrateto or this throws
     * ClassCastException. The order and command go to the host's uploadCustomStocks.
     */
    @Override
    public void uploadCBSGroup(String order, String cmd) {
        ((ITradeDrateto)activity).uploadCustomStocks(order, cmd);
    }

    /**
     * Builds a new two-element array of drawable ids on each call, in display order.
     */
    @Override
    public int[] getActiveMessageGuideViewList(Activity activity) {

        int[] idList ={R.drawable.active_message_guide_view_1,R.drawable.active_message_guide_view_2};

        return idList;
    }

    @Override
    public void setSecuritiesPropertiesMode(String value) {
        Properties.getInstance().webUrlMode = value;
    }

    @Override
    public void initFingerprint(Context context) {
        FingerprintUtility.init(context);
    }

    /**
     * Both string conversions delegate to CryptUtil, so the format of the stored text is decided
     * there and not in this class.
     */
    @Override
    public String encryptByAES(String content) {
        return CryptUtil.encryptString(content);
    }

    @Override
    public String decryptByAES(String content) {
        return CryptUtil.decryptString(content);
    }

    @Override
    public void setSecuritiesPropertiesWVURL(String value) {
        Properties.getInstance().WVURL = value;
    }

    @Override
    public String getSecuritiesPropertiesWVURL() {
        return Properties.getInstance().WVURL;
    }

    @Override
    public int getMaxGroupNameLength(Activity activity) {
        return getMaxGroupNameLength();
    }

    /**
     * Preference bytes go through DB_Utility, while the SQLite methods below go through TPUtil, so
     * the two stores are kept apart.
     */
    @Override
    public byte[] getPreference(Context context, String key) {
        return DB_Utility.getPreference(context, key);
    }

    @Override
    public void setPreference(Context context, String key, byte[] value) {
        DB_Utility.setPreference(context, key, value);
    }

    @Override
    public byte[] loadDataFromSQLlite(Context context, String key) {
        return TPUtil.loadDataFromSQLlite(context, key);
    }

    @Override
    public void saveDataToSQLlite(Context context, String key, byte[] data) {
        TPUtil.saveDataToSQLlite(context, key, data);
    }

    /**
     * Like uploadCBSGroup, this relies on the host implementing ITradeDrateto, because the cast is
     * unchecked.
     */
    @Override
    public boolean customOverrideUrlLoad(String url) {
        return ((ITradeDrateto)activity).customOverrideUrlLoad(url);
    }

    /**
     * Returns true only when it has asked the host to start the custom TP login.
     */
    @Override
    public boolean receiverThirdpartyData() {
        // Needs the user to be in the system and the TP product ID to equal "CBS" in any letter
        // case.
        if(ACCInfo.getInstance().isInSystem&&ACCInfo.getInstance().getTPProdID().toUpperCase().equals("CBS")){

            // A missing user at index 0 means nobody is logged in, so the login event is
            // dispatched instead of handling the data.
            if(UserGroup.getInstance().getUser(0)==null){

                Bundle bundle_login = new Bundle();
                // The host's doFunctionEvent reads FunctionType and FunctionEvent to route this
                // request. The host must implement IFunction, because the cast is unchecked.
                bundle_login.putString("FunctionType", "EventManager");
                bundle_login.putString("FunctionEvent", "CustomTpLogin");
                ((IFunction)activity).doFunctionEvent(bundle_login);

                return true;

            }

        }

        return false;

    }

    @Override
    public boolean doIntentPage() {
        // Returns false when the host activity does not implement ITradeDrateto.
        if(activity instanceof ITradeDrateto){
            return ((ITradeDrateto)activity).doIntentPage();
        }
        return false;
    }

    @Override
    public void doMenuCache() {
        LruCache<String, Bitmap> memoryCache =	AccountsImageHelper.createMemoryCache();
        // Returns early if the cache already holds any entries, so icons are loaded only once.
        if(memoryCache.getCurrentSize() > 0) return;
        java.util.Properties properties = CommonUtility.getTradeIconProperties(activity);
        // The icon file names depend on the tab preference and on the CommonInfo.isUsingAccountsV2
        // flag.
        ArrayList<String> nameList = AccountsImageHelper.getAccountsMapingFileNameByTabPreference(activity, properties, CommonInfo.isUsingAccountsV2);
        GlideUtility glideUtility = new GlideUtility(activity);
        // Loads the images into memoryCache asynchronously, so the early-return check above can
        // still see an empty cache while a load is running.
        glideUtility.doAsyncTaskLoadImage(activity,memoryCache, nameList);
    }

    @Override
    public Drawable getBackgroundDrawable(String fileName) {
        // Returns null when the host activity does not implement ITradeDrateto.
        if(activity instanceof ITradeDrateto){
            return ((ITradeDrateto)activity).getBackgroundDrawable(fileName);
        }
        return null;
    }

    @Override
    public int getMaxGroupNameLength() {
        // Unchecked cast, and the host receives its own activity as the argument.
        return ((ITradeDrateto)activity).getMaxGroupNameLength(activity);
    }

    @Override
    public void getTPTemplate() {
        // Held in a final local so that the anonymous callbacks below can reach the host activity.
        final Activity tpActivity = this.activity;
        // Builds the request for the "FILES" list (.txt) of the current TP product.
        String msg = FunctionTelegram.getInstance().getFile("FILES", "00000000000000", "COM", ".txt"
                , ACCInfo.getInstance().getTPProdID());
        // The reply arrives through the callback, and a timeout is ignored, so a failed fetch
        // leaves every saved stamp unchanged.
        PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), msg, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                try {
                    TPTelegramData tpData = getFileData(telegramData);
                    // Content of 41 bytes or less gives a size of zero or less, so the reply is
                    // skipped without any message.
                    if (tpData.fileSize > 0) {
                        String files = CommonUtility.readString(tpData.data);
                        SharePreferenceManager sp = TradeUtility.getSharedPreferences(tpActivity);
                        // The list is split on CRLF. The first line holds the entry count, and
                        // each following line holds semicolon-separated fields.
                        String lines[] = files.split("\r\n");
                        try {
                            // Every '@' is removed before parsing, so "@3" gives 3. A bad number,
                            // or fewer lines than the count, jumps to the catch below. Entries
                            // handled before the failure keep their requests.
                            int totalCount = Integer.valueOf(lines[0].replace("@",""));
                            for (int i = 0; i < totalCount; i++) {
                                // fields: [0] version stamp, [2] file name
                                String[] fields = lines[i+1].split(";");
                                // Compares the listed stamp with the one saved for that file name.
                                // The saved value defaults to an empty string when nothing has
                                // been stored yet.
                                String compareDate = sp.getString("DATE_"+fields[2], "");
                                if(fields.length <= 0 || fields[0].equals(compareDate)){
                                    // An unchanged billreport.zip still has its active-message web
                                    // view initialised, so the view is set up even when no
                                    // download happens.
                                    if(fields.length > 2 && ("billreport.zip".equals(fields[2]))){
                                        TradeImpl.account.initActiveMessageWebView(activity);
                                    }
                                }else{
                                    // The new stamp is stored only once the file is written (a zip
                                    // once it is unzipped), so a failed download is fetched again.
                                    if(fields.length > 2){
                                        // Each changed file is requested by its own name, with no
                                        // extension added. The replies come back separately and
                                        // can arrive in any order.
                                        String msg = FunctionTelegram.getInstance().getFile(fields[2], "00000000000000"
                                                , "COM", "", ACCInfo.getInstance().getTPProdID());
                                        PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), msg, new ICallback() {
                                            @Override
                                            public void callback(TelegramData telegramData) {
                                                TPTelegramData tpData = getFileData(telegramData);
                                                if (tpData.fileSize > 0) {
                                                    try {
                                                        // Returns without saving the stamp if the name
                                                        // resolves outside the files directory, such as
                                                        // "../x". Returning here means the file is requested
                                                        // again on the next run.
                                                        if (!isInsideFolder(tpActivity.getFilesDir(), tpData.fileName)) {
                                                            return;
                                                        }
                                                        final String path = tpActivity.getFilesDir().getPath()+"/"+tpData.fileName;
                                                        // Writes the whole payload, replacing any existing
                                                        // file at that path.
                                                        writeFile(tpData.data,path);
                                                        if(path.endsWith(".zip")){
                                                            // Unpacks into the files directory on a new thread
                                                            // and then deletes the archive. Only after that is
                                                            // the stamp saved, and billreport archives also
                                                            // reinitialise the web view.
                                                            Thread thread = new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        CommonUtility.unzip(path, tpActivity.getFilesDir().getPath()+"/");
                                                                        new File(path).delete();
                                                                        TradeUtility.getSharedPreferences(activity).putString("DATE_"+fields[2], fields[0]);
                                                                        if(path.contains("billreport")){
                                                                            TradeImpl.account.initActiveMessageWebView(activity);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                            thread.start();
                                                        }else if(path.endsWith(".zp")){
                                                            // A .zp file is extracted with Certs.ZP_FILE_PASSWD
                                                            // into a folder named after the file without its
                                                            // last three characters, so "a.zp" goes into "a/".
                                                            Thread thread = new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        String newPath =  tpData.fileName;
                                                                        newPath = newPath.substring(0,newPath.length() - 3);
                                                                        // The folder name is checked against the files
                                                                        // directory in the same way before anything is
                                                                        // extracted.
                                                                        if (!isInsideFolder(tpActivity.getFilesDir(), newPath)) {
                                                                            throw new IOException("invalid file name: " + newPath);
                                                                        }
                                                                        CommonUtility.unzip(path, tpActivity.getFilesDir().getPath()+"/"+newPath+"/", Certs.ZP_FILE_PASSWD);
                                                                        new File(path).delete();
                                                                        TradeUtility.getSharedPreferences(activity).putString("DATE_"+fields[2], fields[0]);

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // This runs after the try block, so Certs.build runs
                                                                    // even when extraction failed.
                                                                    Certs.build(tpActivity);
                                                                }
                                                            });
                                                            thread.start();
                                                        }else{
                                                            // A file with any other extension needs no
                                                            // extraction, so its stamp is saved as soon as the
                                                            // write succeeds.
                                                            TradeUtility.getSharedPreferences(tpActivity).putString("DATE_"+fields[2], fields[0]);
                                                        }

                                                    } catch (Exception e) {
                                                        // A failed path check or write is only printed, and
                                                        // the stamp stays old.
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            @Override
                                            public void callbackTimeout() {

                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A malformed list shows a toast for every product except "HOS". The
                            // toast is posted through runOnUiThread so it is shown on the main
                            // thread.
                            if (!ACCInfo.getInstance().getTPProdID().equals("HOS")) {
                                tpActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtility.showMessage(tpActivity, "檔案內容有誤");
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures outside the list parsing, for example while reading the payload,
                    // are only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackTimeout() {

            }
        });
    }

    /**
     * Splits a reply: bytes 0 to 20 hold the file name and bytes 21 to 35 hold the version. The
     * payload starts at offset 41, and bytes 36 to 40 are not read here. For example, 141 bytes of
     * content give a fileSize of 100 and data from bytes 41 to 140.
     */
    private TPTelegramData getFileData(TelegramData telegramData) {
        TPTelegramData tpData = new TPTelegramData();
        //檔名
        tpData.fileName = CommonUtility.readString(telegramData.content, 0, 21);
        //檔案版本
        tpData.version = CommonUtility.readBytes(telegramData.content, 21, 15);
        //檔案內容長度
        tpData.fileSize = telegramData.content.length - 41;
        // A short reply gives a fileSize of zero or less and leaves data unset, so callers check
        // fileSize before they use data.
        if (tpData.fileSize > 0) {
            //檔案內容
            tpData.data = CommonUtility.readBytes(telegramData.content, 41, tpData.fileSize);
        }
        return tpData;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
     * means a sibling such as "files2" does not pass when the base is "files", and neither does
     * the base itself.
     */
    private boolean isInsideFolder(File base, String name) throws IOException {
        String basePath = base.getCanonicalPath();
        String childPath = new File(base, name).getCanonicalPath();
        return childPath.startsWith(basePath + File.separator);
    }

    /**
     * Closing in finally releases the file handle even when write throws, and the IOException
     * still reaches the caller.
     */
    private void writeFile(byte[] data, String path) throws IOException {
        FileOutputStream stream = new FileOutputStream(path);
        try {
            stream.write(data);
        } finally {
            stream.close();
        }
    }
}
