/*
 * Static helpers shared by the app's screens. Menu and order actions are sent to an IFunction
 * listener as Bundles carrying FunctionType, FunctionEvent and Config. Per-item menu and layout
 * codes are looked up in the config properties through fallback chains of composed keys, and quote
 * status is turned into labels and colors. Five-day trend ticks are scaled into diagram points.
 * AppInfo.info holds a stack of composite-item frames: addCompositeItem pushes a frame,
 * getCompositeData peeks at the top one and removeCompositeData pops it. Static fields hold the
 * Wi-Fi lock, the screen wake lock, the order dialog and a one-item cache of pop-menu codes, so
 * all callers share that state.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.network.DratetoLogin;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.network.ICallback;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DiagramAA5Dtrend;
import com.drateto.widget.DiagramAA5DtrendObject;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utility {
    /**
     * Cache key for checkSupport: the code of the last item whose pop-menu codes were loaded into
     * functionCodes. While the same code is queried again, the stored codes are reused instead of
     * being re-read from config.
     */
    private static String itemCode = null;
    private static String[] functionCodes = null;
    /**
     * Created lazily by keepWifiLock and reused afterwards; wifiLocked records whether acquire was
     * the last action, so a release is only sent after an acquire.
     */
    private static WifiManager.WifiLock wifiLock = null;
    private static boolean wifiLocked = false;
    /**
     * Built on first use by getWakeLock and then reused by every wakeScreenLock call.
     */
    private static PowerManager.WakeLock screenWakeLock = null;

    /**
     * Holds the menu dialog opened by OrderDialog so that its item listener can dismiss it; each
     * new OrderDialog call replaces the reference.
     */
    private static DratetoDialog dialog;

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static members.
     */
    private Utility(){}

    /**
     * Decodes a big-endian integer from exactly 4 or 2 bytes; any other length, including an empty
     * array, yields 0. For example, {0x00,0x00,0x01,0x02} gives 258, and {0x01,0x02} also gives
     * 258.
     */
    public static int byteArrayToInt(byte[] byteArray){
        int result = 0;
        if(byteArray.length == 4){
            // The first byte is not masked before the shift, but shifting the sign-extended value
            // left by 24 pushes its extra sign bits out of the int, so the top byte equals that
            // byte. {(byte)0xFF,0,0,0} therefore gives -16777216.
            result =  ((byteArray[0] << 24) & 0xFFFF0000) | ((byteArray[1] & 0xFF) << 16 ) | ((byteArray[2] & 0xFF) << 8) | (byteArray[3] & 0xFF);
        }
        else if(byteArray.length == 2){
            // Both bytes are masked in the two-byte form, so the result stays within 0..65535;
            // {(byte)0xFF,(byte)0xFF} gives 65535.
            result =  ((byteArray[0] & 0xFF) << 8) | (byteArray[1] & 0xFF);
        }
        return result;
    }

    /**
     * Decides CommonInfo.isPhone for wide displays. It uses a model list from the message
     * properties plus the display width in density-independent units, and CheckPAD reads the
     * result, so this should run before it.
     */
    public static void CheckMODEL(Activity activity) {
        // The message properties must define PHONE_MODEL_LIST as semicolon-separated substrings of
        // Build.MODEL. Any listed substring found in the model name marks the device as a phone.
        String strModelArray = CommonUtility.getMessageProperties(activity).getProperty("PHONE_MODEL_LIST");
        String[] modelArray = strModelArray.split(";");
        boolean boolModel = false;
        for (int i = 0; i < modelArray.length; i++) {
            // A substring test, not equality: a listed entry "AB" matches the model names "AB" and
            // "XAB1" alike.
            if (Build.MODEL.contains(modelArray[i])) {
                boolModel = true;
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Acts only when the raw display width is at least 600 pixels; on narrower displays
        // isPhone keeps whatever value it already had.
        if (activity.getWindowManager().getDefaultDisplay().getWidth() >= 600) {
            if (boolModel) {
                CommonInfo.isPhone = true;
            } else {
                // Converts pixels to dp by dividing by density. For example, 1200 px at density
                // 2.0 is 600 dp, which is not above 600, so the device stays a phone; 1600 px at
                // 2.0 is 800 dp, so it is treated as a tablet.
                if (dm.widthPixels / dm.density > 600) {
                    CommonInfo.isPhone = false;
                } else {
                    CommonInfo.isPhone = true;
                }
            }
        }
    }

    /**
     * Returns true for the tablet layout: when the display is wider than 600 pixels and CheckMODEL
     * has not marked the device as a phone, or when getPAD reports a model that must be treated
     * this way regardless of size.
     */
    public static boolean CheckPAD(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if ((activity.getWindowManager().getDefaultDisplay().getWidth() > 600
                && !CommonInfo.isPhone)
                || !Utility.getPAD()) {
            return true;
        }
        return false;
    }

    /**
     * Pop Menu 共同控制邏輯
     */
    public static void CommonMenuAction(Activity activity, String strCode,
                                        String itemFunction, int itemPosition, Bundle intent, String[] marketTypes, Bundle savedInstanceState,
                                        ArrayList<STKItem> mData, IFunction onSelectedListener, STKItem aStkItem, ImageView ibVocalSetting) {
        // Dispatches a pop-menu choice by itemFunction. Each handled branch builds an EventManager
        // bundle whose Config sub-bundle carries the data the target screen needs, and passes it
        // to onSelectedListener; an unrecognised itemFunction does nothing.
        if (itemFunction.equals("STOCK_DETAIL")) {// 個股明細
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent",
                    "StockDetail");
            Bundle config = new Bundle();
            // Copies the caller's isOddFinanceList flag so the detail screen keeps the same list
            // mode; it defaults to false when the incoming bundle lacks it.
            config.putBoolean("isOddFinanceList", intent
                    .getBoolean("isOddFinanceList", false));
            config.putParcelableArrayList("ItemSet",
                    mData);
            // The whole list plus the chosen index is sent, so the detail screen can page through
            // neighbouring items starting at itemPosition.
            config.putInt("ItemPosition", itemPosition);

            bundle.putBundle("Config", config);
            onSelectedListener.doFunctionEvent(bundle);
        } else if (itemFunction.equals("TECHNIQUE")) {// K線圖
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent",
                    "StockDetail");
            Bundle config = new Bundle();

            config.putParcelableArrayList("ItemSet",
                    mData);
            config.putInt("ItemPosition", itemPosition);
            // 長按看技術圖時，顯示單一個股即可
            config.putBoolean("isLongClickTechDiagram", true);
            bundle.putBundle("Config", config);
            onSelectedListener.doFunctionEvent(bundle);
        } else if (itemFunction.equals("ALERT_SETTING")) {// 警示設定
            // Alerts for overseas items are allowed only when config has OPEN_OSF_ALERT set to
            // exactly "Y". A missing key or any other value leaves avaliable false.
            boolean avaliable = false;
            if (CommonUtility.getConfigProperties(activity)
                    .containsKey("OPEN_OSF_ALERT")) {
                avaliable = CommonUtility.getConfigProperties(activity)
                        .getProperty("OPEN_OSF_ALERT").equals("Y");
            }

            // 海期商品未開啟時不支援警示設定
            if (!avaliable && STKItem.isOverseasItem(aStkItem)) {
                ToastUtility
                        .showMessage(
                                activity,
                                CommonUtility
                                        .getMessageProperties(activity)
                                        .getProperty("OSF_NOT_SUPPORT_ALERT",
                                                "海期商品目前不支援警示設定功能。"));
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent",
                    "AlertNotification");
            Bundle config = new Bundle();

            config.putParcelable("stkItem", aStkItem);
            bundle.putBundle("Config", config);
            onSelectedListener.doFunctionEvent(bundle);
        } else if (itemFunction.equals("VOCAL_SETTING")) {//語音設定
            // Toggles TTS for the item. If it is already registered, its sound status is switched
            // off and the speaker icon hidden; otherwise it is added only while the registered
            // count is below the configured limit.
            if (TTSManager.isExistItem(activity, strCode, aStkItem.code)) {
                ibVocalSetting.setVisibility(View.INVISIBLE);
                TTSManager.setStkSoundStatus(activity, strCode,
                        aStkItem.code, false);
            } else {
                int nTTSItemCount = TTSManager
                        .getTTSItemsCount(activity, strCode);

                // TTS_Max_Limit must be present and numeric in config, otherwise parseInt throws.
                // With a limit of 5 and 5 items already registered, the dialog is shown instead of
                // adding the item.
                int max = Integer.parseInt(CommonUtility
                        .getConfigProperties(activity)
                        .getProperty("TTS_Max_Limit"));
                if (nTTSItemCount < max) {
                    // The icon shows the global sound state (CommonInfo.isSoundPlayOn), not
                    // anything specific to this item.
                    if(CommonInfo.isSoundPlayOn)ibVocalSetting.setImageResource(R.drawable.ic_voice_on);
                    else ibVocalSetting.setImageResource(R.drawable.ic_voice_off);
                    ibVocalSetting.setVisibility(View.VISIBLE);
                    TTSManager.setStkSoundStatus(activity,
                            strCode, aStkItem.code, true);
                } else {
                    DialogUtility
                            .showSimpleAlertDialog(
                                    activity,
                                    String.format(
                                            CommonUtility
                                                    .getMessageProperties(activity)
                                                    .getProperty(
                                                            "TTS_REACH_MAX_LIMIT"),
                                            CommonUtility
                                                    .getConfigProperties(
                                                            activity)
                                                    .getProperty(
                                                            "TTS_Max_Limit")),
                                    null).show();
                }
            }
        } else if (itemFunction.equals("CUSTOM_NOTE")) {
            ToastUtility.showMessage(activity, CommonUtility
                    .getMessageProperties(activity).getProperty(
                            "FUNCTION_NOT_SUPPORT"));
        }
    }

    /**
     * Opens a menu of order choices from TradeImpl.order. The choices matched in the listener dial
     * a stored phone number, and every tap, matched or not, closes the dialog.
     */
    public static void OrderDialog(final Activity activity) {
        String strTitle = CommonUtility
                .getMessageProperties(activity).getProperty(
                        "ORDER_DIALOG_TITLE", "下單選擇");
        final String[] OrderTitle = TradeImpl.order.getOrderMenu(activity);
        dialog = DialogUtility
                .showMenuAlertDialog(
                        activity,
                        OrderTitle,
                        strTitle,
                        true,
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent, View arg1,
                                    int position, long id) {
                                // Choices are identified by comparing the tapped title with the
                                // localized labels from the message properties. The labels
                                // returned by getOrderMenu must therefore equal ORDER_VOICE or
                                // ORDER_SALES (or their built-in defaults) for these branches to
                                // fire.
                                if (OrderTitle[position]
                                        .equals(CommonUtility
                                                .getMessageProperties(activity)
                                                .getProperty(
                                                        "ORDER_VOICE",
                                                        "語音下單"))) {
                                    // The number comes from DBUtility key "OrderTel"; a null or
                                    // empty value shows an error dialog instead of dialing.
                                    String strPhone = DBUtility
                                            .loadData(
                                                    activity,
                                                    "OrderTel");
                                    if (strPhone == null
                                            || strPhone
                                            .equals("")) {
                                        Utility.showErrorMessage(
                                                activity,
                                                CommonUtility
                                                        .getMessageProperties(
                                                                activity)
                                                        .getProperty(
                                                                "ORDER_VOICE_ALERT_MSG",
                                                                "請輸入電話號碼!!"));
                                    } else {
                                        PhoneUtility.dialPhone(
                                                activity,
                                                strPhone);
                                    }
                                } else if (OrderTitle[position]
                                        .equals(CommonUtility
                                                .getMessageProperties(activity)
                                                .getProperty(
                                                        "ORDER_SALES",
                                                        "營業員電話下單"))) {
                                    // The sales choice works the same way but reads "SaleTel".
                                    String strPhone = DBUtility
                                            .loadData(
                                                    activity,
                                                    "SaleTel");
                                    if (strPhone == null
                                            || strPhone
                                            .equals("")) {
                                        Utility.showErrorMessage(
                                                activity,
                                                CommonUtility
                                                        .getMessageProperties(
                                                                activity)
                                                        .getProperty(
                                                                "ORDER_SALES_ALERT_MSG",
                                                                "請輸入電話號碼!!"));
                                    } else {
                                        PhoneUtility.dialPhone(
                                                activity,
                                                strPhone);
                                    }
                                }
                                // Reads the static field, so it dismisses whichever dialog the
                                // latest OrderDialog call stored.
                                dialog.dismiss();
                            }
                        });

        dialog.show();
    }

    /**
     * Consumes a pending order request held in TradeImpl.accInfo. Nothing happens unless
     * URL_ORDER_TYPE is non-empty and at least one account is loaded.
     */
    public static void URLtohOrder(Activity activity, IFunction onSelectedListener, boolean isPin) {
        if (TradeImpl.accInfo.getURL_ORDER_TYPE() != null
                && !TradeImpl.accInfo.getURL_ORDER_TYPE().equals("")) {

            if (TradeImpl.account.getAllAccountListSize() > 0) {
                String[] strOrderData = TradeImpl.accInfo
                        .getURL_ORDER_DATA();
                // Blocks the order with a message when the request's APID is non-empty and differs
                // from the logged-in account ID, unless isPin is true. An empty APID skips the
                // check.
                if (!TradeImpl.accInfo.getAPID().equals(
                        TradeImpl.account.getID())
                        && !isPin
                        && !TradeImpl.accInfo.getAPID().equals("")) {

                    Utility.showErrorMessage(
                            activity,
                            TradeImpl.accInfo
                                    .getMessage("CBS_URL_CALL_APP_MSG"));
                } else {
                    // "SO" and "FO" open different order screens, with the request's data array
                    // passed under SODATA or FODATA. Any other type is left pending untouched.
                    if (TradeImpl.accInfo.getURL_ORDER_TYPE()
                            .equals("SO")) {
                        // The type is cleared before dispatching, so the same request is not
                        // replayed on a later call.
                        TradeImpl.accInfo.setURL_ORDER_TYPE("");
                        Bundle bundle = new Bundle();
                        Bundle config = new Bundle();
                        bundle.putString("FunctionType",
                                "EventManager");
                        bundle.putString("FunctionEvent",
                                "SO_Order");

                        config.putStringArray("SODATA",
                                strOrderData);
                        bundle.putBundle("Config", config);
                        onSelectedListener.doFunctionEvent(bundle);
                    } else if (TradeImpl.accInfo.getURL_ORDER_TYPE()
                            .equals("FO")) {
                        TradeImpl.accInfo.setURL_ORDER_TYPE("");
                        Bundle bundle = new Bundle();
                        Bundle config = new Bundle();
                        bundle.putString("FunctionType",
                                "EventManager");
                        bundle.putString("FunctionEvent",
                                "FO_Order_Option");

                        config.putStringArray("FODATA",
                                strOrderData);
                        bundle.putBundle("Config", config);
                        onSelectedListener.doFunctionEvent(bundle);
                    }

                }
            }
        }
    }

    /**
     * Plays an animation resource on a view, making it visible first and hiding it (INVISIBLE)
     * when the animation ends. A failed load or a null view returns without changes.
     */
    public static void doPushAnimation(Context context, final View viewForAnima, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        if (animation == null || viewForAnima == null) return;
        if (viewForAnima.getVisibility() == View.INVISIBLE) {
            viewForAnima.setVisibility(View.VISIBLE);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewForAnima.setVisibility(View.INVISIBLE);
            }
        });
        // startAnimation starts the animation on the view right away; doPushAnimationV2 instead
        // attaches it with setAnimation and calls start.
        viewForAnima.startAnimation(animation);
    }

    /**
     * Same show-then-hide behaviour as doPushAnimation but without the null-view guard, so the
     * view must not be null.
     */
    public static void doPushAnimationV2(Context context, final View viewForAnima, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        if (animation == null) return;
        if (viewForAnima.getVisibility() == View.INVISIBLE) {
            viewForAnima.setVisibility(View.VISIBLE);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewForAnima.setVisibility(View.INVISIBLE);
            }
        });
        viewForAnima.setAnimation(animation);
        animation.start();
    }

    /**
     * Fades a view from fully opaque to transparent over 1500 ms, then leaves it INVISIBLE. The
     * context argument is not used.
     */
    public static void dodelayAnimation(Context context, final View viewForAnima) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1500);
        if (viewForAnima.getVisibility() == View.INVISIBLE) {
            viewForAnima.setVisibility(View.VISIBLE);
        }
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewForAnima.setVisibility(View.INVISIBLE);
            }
        });
        viewForAnima.startAnimation(alphaAnimation);
    }

    /**
     * True only for a non-blank string made entirely of ASCII '0'..'9'. " 12" is false because the
     * space is checked after the trim test, and "" or null is false.
     */
    private static boolean allDigits(String s) {
        if (s == null || s.trim().length() == 0) {
            return false;
        }

        char[] cc = s.toCharArray();
        for (int i = 0; i < cc.length; i++) {
            if (!(cc[i] >= '0' && cc[i] <= '9'))
                return false;
        }

        return true;
    }

    // 依市場別判斷是否為延遲報價
    private static boolean checkDelay(String marketType) {
        // Maps a market code to the delay-type setting of its region: "05", "11", "12" and "13"
        // read USType, "07" and "08" read CNType, and "09" reads HKType. Other codes are never
        // delayed.
        String delayType;
        switch (marketType) {
            case "05":
            case "11":
            case "12":
            case "13":
                delayType = CommonInfo.USType;
                break;
            case "07":
            case "08":
                delayType = CommonInfo.CNType;
                break;
            case "09":
                delayType = CommonInfo.HKType;
                break;
            default:
                return false;
        }
        // The market counts as delayed when its type is set and is anything other than "1". A null
        // type counts as not delayed.
        return delayType != null && !delayType.equalsIgnoreCase("1");
    }

    /**
     * Pushes a new composite frame built from stocks onto the list stored under COMPOSITE_ITEM in
     * AppInfo.info. The frame holds the rebuilt items, the selected item and position, a
     * code-to-index table and "code,name,marketType" strings.
     */
    public static void addCompositeItem(Bundle stocks) {
        ArrayList<Bundle> compositeItems = null;
        if (AppInfo.info
                .containsKey(AppInfoKey.COMPOSITE_ITEM)) {
            compositeItems = AppInfo.info
                    .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM);
        }
        if (compositeItems == null) {
            compositeItems = new ArrayList<Bundle>();
        }

        Bundle current = new Bundle();
        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
        ArrayList<String> itemStringSet = new ArrayList<String>();

        if (stocks.containsKey("ItemSet")) {
            // 將STKItem 重建過正確
            ArrayList<STKItem> itemSource = stocks
                    .getParcelableArrayList("ItemSet");
            for (STKItem item : itemSource) {
                // Items without a code are dropped, so positions in the frame can differ from
                // those in the caller's ItemSet once an item is skipped.
                if (TextUtils.isEmpty(item.code)) continue;
                STKItem buf = new STKItem();
                // Copies each item into a fresh STKItem through STKItemUtility, so the frame holds
                // its own objects rather than the caller's.
                STKItemUtility.updateItem(buf, item, true);
                itemSet.add(buf);
                // 生成上下螢幕的code數據
                String code = buf.code + ","
                        + ((buf.name != null) ? buf.name : buf.code) + ","
                        + ((buf.marketType != null) ? buf.marketType : "null");
                // A missing name falls back to the code and a missing market type becomes the text
                // "null"; an item with code ABC and neither field yields "ABC,ABC,null".
                itemStringSet.add(code);
            }
        }

        int position = 0;
        if (stocks.containsKey("ItemPosition")) {
            position = stocks.getInt("ItemPosition");
        }

        Bundle hash = new Bundle();
        for (int i = 0; i < itemSet.size(); i++) {
            // Maps code to index. With duplicate codes, the later index overwrites the earlier
            // one, so the table points at the last occurrence.
            hash.putInt(itemSet.get(i).code, i);
        }

        // An empty list still produces a frame: a placeholder item with code "POW00" at position
        // 0, so readers of COMPOSITE_ITEM_DATA always find an item.
        if (itemSet.isEmpty()) {
            STKItem pow00 = new STKItem();
            pow00.code = "POW00";
            current.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA,
                    pow00);
            current.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, 0);//get first item position
        } else {
            // A position past the end is clamped to the last item. With 3 items and ItemPosition
            // 7, position 2 is stored. A negative position is not clamped.
            if (position >= itemSet.size()) {
                int last = itemSet.size() - 1;
                current.putParcelable(
                        AppInfoKey.COMPOSITE_ITEM_DATA,
                        itemSet.get(last));
                current.putInt(
                        AppInfoKey.COMPOSITE_ITEM_POSITION,
                        last);//get last item position
            } else {
                current.putParcelable(
                        AppInfoKey.COMPOSITE_ITEM_DATA,
                        itemSet.get(position));
                current.putInt(
                        AppInfoKey.COMPOSITE_ITEM_POSITION,
                        position);
            }
        }

        current.putParcelableArrayList(
                AppInfoKey.COMPOSITE_ITEM_LIST, itemSet);
        current.putBundle(AppInfoKey.COMPOSITE_ITEM_TABLE,
                hash);
        current.putStringArrayList(
                AppInfoKey.COMPOSITE_ITEM_DATAS, itemStringSet);

        // The new frame goes to the end, the end that getCompositeData reads and
        // removeCompositeData removes, so frames behave as a stack.
        compositeItems.add(current);
        AppInfo.info.putParcelableArrayList(
                AppInfoKey.COMPOSITE_ITEM, compositeItems);

    }

    /**
     * Returns the stored page for the frame named by the FRAME extra; a missing FRAME throws
     * IllegalArgumentException.
     */
    public static int getCompositeCurrentPage(Bundle stocks) {
        if (stocks.getString("FRAME") == null) {
            throw new IllegalArgumentException("沒有Frame參數");
        }
        int currentPage = 0;
        // Only a FRAME value equal to the exact literal compared here reads COMPOSITE_UP_PAGE;
        // every other non-null value reads COMPOSITE_DOWN_PAGE.
        if (stocks.getString("FRAME").equals("FRAME_UP ")) {
            currentPage = AppInfo.info
                    .getInt(AppInfoKey.COMPOSITE_UP_PAGE);
        } else {
            currentPage = AppInfo.info
                    .getInt(AppInfoKey.COMPOSITE_DOWN_PAGE);
        }

        return currentPage;
    }

    /**
     * Pops the newest composite frame; it does nothing when none exists.
     */
    public static void removeCompositeData() {
        if (AppInfo.info
                .containsKey(AppInfoKey.COMPOSITE_ITEM)) {
            ArrayList<Bundle> compositeItems = AppInfo.info
                    .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM);
            if (compositeItems != null && compositeItems.size() > 0) {
                compositeItems.remove(compositeItems.size() - 1);
            }
        }
    }

    /**
     * Peeks at the newest composite frame without removing it, or returns null when the stack is
     * absent or empty.
     */
    public static Bundle getCompositeData() {
        if (AppInfo.info
                .containsKey(AppInfoKey.COMPOSITE_ITEM)) {
            ArrayList<Bundle> compositeItems = AppInfo.info
                    .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM);
            if (compositeItems != null && compositeItems.size() > 0) {
                return compositeItems.get(compositeItems.size() - 1);
            }
        }
        return null;
    }


    /**
     * 取得自訂欄位名稱
     *
     * @return
     */
    @Deprecated
    public static String[] getCustomColumnName(Activity mActivity) {
        // Returns the user's custom list columns. The stored setting holds indexes into
        // FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT, separated by ',' and ';'. Those indexes are
        // mapped to names and reconciled against the default column list, any rebuilt set is
        // saved, and the result is finally re-read from storage.
        String getColumnSetting = DBUtility.loadData(mActivity,
                CommonInfo.prodID + "_ColumnSetting");
        String[] columnNameSet;
        ArrayList<String> columnCodeArray;
        // With nothing stored, the default column list is used directly as the starting set.
        if (getColumnSetting == null) {
            columnNameSet = CommonUtility
                    .getMessageProperties(mActivity)
                    .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "")
                    .split(",");
        } else {
            String strDefSetName = CommonUtility
                    .getMessageProperties(mActivity).getProperty(
                            "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "");
            String[] DefSetName = strDefSetName.split(",");
            columnCodeArray = new ArrayList<String>();
            String[] aaryAfterSplit = getColumnSetting.split(";");
            for (String s : aaryAfterSplit) {
                String[] aitemNumber = s.split(",");
                for (String anIndexString : aitemNumber) {
                    // Each index is looked up in the sort list. A non-numeric or out-of-range
                    // index throws inside the loop, is printed and skipped, so the set shrinks by
                    // one entry.
                    try {
                        columnCodeArray
                                .add(DefSetName[Integer.parseInt(anIndexString)]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            columnNameSet = columnCodeArray
                    .toArray(new String[columnCodeArray.size()]);
        }

        String[] getDefaultColumnName = CommonUtility
                .getMessageProperties(mActivity)
                .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "")
                .split(",");

        // Sizes differ, so a set the size of the default list is rebuilt. For example, defaults
        // [A,B,C] and stored [A,C] give matched entries A and C; the unused default B is appended,
        // giving [A,C,B], which is then saved.
        if (columnNameSet.length != getDefaultColumnName.length) {
            columnCodeArray = new ArrayList<String>();
            String[] tmpDefSet = new String[getDefaultColumnName.length];
            ArrayList<String> sss = new ArrayList<String>();
            boolean test3 = false;
            for (int i = 0; i < columnNameSet.length; i++) {
                for (int v = 0; v < getDefaultColumnName.length; v++) {
                    if (columnNameSet[i].equals(getDefaultColumnName[v])) {
                        // Blanking a matched default marks it as used, so the appending loop below
                        // adds only defaults that were not already present.
                        getDefaultColumnName[v] = "";
                        test3 = true;
                    }
                }
                if (test3) {
                    columnCodeArray.add(columnNameSet[i]);
                    test3 = false;
                } else {
                    if (columnNameSet.length >= getDefaultColumnName.length) {
                        if (columnNameSet.length > getDefaultColumnName.length) {
                            // When the stored set is longer than the defaults, each unmatched name
                            // adds an empty placeholder instead of a name.
                            sss.add("");
                        }
                    }
                }
            }

            if (columnNameSet.length < getDefaultColumnName.length) {
                for (int b = 0; b < getDefaultColumnName.length; b++) {
                    if (!getDefaultColumnName[b].equals("")) {
                        sss.add(getDefaultColumnName[b]);
                    }
                }
            }

            for (int x = 0; x < sss.size(); x++) {
                columnCodeArray.add(sss.get(x));
            }

            // Only the first default-count entries are kept, so any surplus in columnCodeArray is
            // dropped.
            for (int j = 0; j < getDefaultColumnName.length; j++) {
                tmpDefSet[j] = columnCodeArray.get(j);
            }
            // saveCustomColumn converts tmpDefSet in place into index strings. The values stored
            // in columnNameSet here are replaced by the re-read at the end of the method.
            saveCustomColumn(mActivity, tmpDefSet);
            columnNameSet = tmpDefSet;
        } else { // 名字一樣 需要排序
            boolean sortF = false;
            for (int i = 0; i < getDefaultColumnName.length; i++) {
                for (int v = 0; v < getDefaultColumnName.length; v++) {
                    sortF = columnNameSet[i].equals(getDefaultColumnName[v]) ? false
                            : true;
                }
            }

            // When sortF is true, the set is rebuilt from matched names followed by supplement
            // entries, cut to the default count and saved.
            if (sortF) {
                columnCodeArray = new ArrayList<String>();
                String[] tmpColumnSet = new String[getDefaultColumnName.length];
                ArrayList<String> supplement = new ArrayList<String>();
                for (int i = 0; i < columnNameSet.length; i++) {
                    for (int v = 0; v < getDefaultColumnName.length; v++) {
                        if (columnNameSet[i].equals(getDefaultColumnName[v])) {
                            columnCodeArray.add(columnNameSet[i]);
                        } else {
                            if (columnNameSet.length > getDefaultColumnName.length) {
                                supplement.add("");
                            } else {
                                supplement.add(getDefaultColumnName[v]);
                            }
                        }
                    }
                }

                for (int b = 0; b < supplement.size(); b++) {
                    columnCodeArray.add(supplement.get(b));
                }

                for (int j = 0; j < getDefaultColumnName.length; j++) {
                    tmpColumnSet[j] = columnCodeArray.get(j);
                }
                saveCustomColumn(mActivity, tmpColumnSet);
                columnNameSet = tmpColumnSet;
            }
        }

        // Re-reads the stored setting so the names returned always come from the saved index form.
        // Any rebuild above is therefore returned through storage rather than directly.
        getColumnSetting = DBUtility.loadData(mActivity, CommonInfo.prodID
                + "_ColumnSetting");
        if (getColumnSetting != null) {
            String strDefSetName = CommonUtility
                    .getMessageProperties(mActivity).getProperty(
                            "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "");
            String[] DefSetName = strDefSetName.split(",");
            columnCodeArray = new ArrayList<String>();
            String[] aaryAfterSplit = getColumnSetting.split(";");
            for (String s : aaryAfterSplit) {
                String[] aitemNumber = s.split(",");
                for (String anIndexString : aitemNumber) {
                    try {
                        columnCodeArray
                                .add(DefSetName[Integer.parseInt(anIndexString)]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            columnNameSet = columnCodeArray
                    .toArray(new String[columnCodeArray.size()]);
        }
        return columnNameSet;
    }

    @Deprecated
    private static void saveCustomColumn(Activity mActivity, String[] names) {
        String strDefSetName = CommonUtility.getMessageProperties(mActivity)
                .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "");
        String[] DefSetName = strDefSetName.split(",");
        for (int i = 0; i < names.length; i++) {
            for (int t = 0; t < DefSetName.length; t++) {
                if (names[i].equals(DefSetName[t])) {
                    // Overwrites the caller's array with index strings; a name absent from the
                    // sort list stays as its own text.
                    names[i] = Integer.toString(t);
                }
            }
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i != 0) {
                // 3個存一列
                if (i % 3 == 0) {
                    buffer.append(";");
                } else {
                    buffer.append(",");
                }
            }
            buffer.append(names[i]);
        }
        String targetKey = CommonInfo.prodID + "_ColumnSetting";
        DBUtility.saveData(mActivity, targetKey, buffer.toString());
    }

    /**
     * 取得 RD2 設定檔並存檔
     *
     * @param context
     * @return
     */
    public static RD2Smart queryRD2Setting(Context context) {
        // Returns the shared RD2Smart instance at once. The settings arrive later through the
        // callback, so callers must not assume they are loaded when this method returns.
        final RD2Smart smart = RD2Smart.getInstance();

        PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getSettingFile(), new ICallback() {

            @Override
            public void callback(TelegramData tData) {
                // The reply is parsed into JSON for the in-memory instance, and the raw bytes are
                // also written to a local file under a fixed name. A timeout leaves both
                // unchanged.
                String value = RD2Parser.parseSettingFile(tData.content);
                smart.setSettingFileJson(value);
                CommonUtility.saveFile(context, "RD2Smart_1004",
                        tData.content);
            }

            @Override
            public void callbackTimeout() {
            }
        });

        return smart;
    }

    public static String getVersionUpdateUrl(Context context) {
        // A configured VersionUpdateUrl wins, with ${PackageName} replaced by the package name.
        // Otherwise the query string is built from prodID, uniqueID, version name, SN, version
        // code, IMEI and package name, where a null package name becomes an empty value.
        Properties config = CommonUtility.getConfigProperties(context);
        if (config.containsKey("VersionUpdateUrl") == true) {
            return config.getProperty("VersionUpdateUrl").replace("${PackageName}", CommonInfo.getPackageName());
        } else {
            return "http://version.example/V/d.asp?p=" +
                    CommonInfo.prodID + "&a=" + CommonInfo.uniqueID + "&j=" + CommonInfo.getVersionName() + "&s=" + CommonInfo.getSN() +
                    "&c=" + CommonInfo.getVersionCode() + "&i=" + PhoneInfo.imei + "&pg=" + (CommonInfo.getPackageName() == null ? "" : CommonInfo.getPackageName()) + "&dev=phone";
        }
    }

    /**
     * 將 zip 資料解壓到 web 目錄
     */
    public static void unZip(Context context, byte[] data) {
        // Extracts zip bytes into the app-private "web" directory. Any exception stops the loop
        // and is only printed, so entries written before the failure stay on disk.
        try {
            File file = context.getFileStreamPath("web");
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ZipInputStream zis = new ZipInputStream(bais);
            try {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                String strEntry = ze.getName();
                // Entry names containing "../" are skipped outright, before the canonical-path
                // test below.
                if(strEntry.contains("../")) continue;

                File fBase = new File(file, strEntry);
                String path = fBase.getCanonicalPath();
                // The canonical path must start with the canonical web directory, which keeps
                // every written file inside it. Entries that resolve elsewhere are skipped without
                // error.
                if (path.startsWith(file.getCanonicalPath())) {
                    if (true == ze.isDirectory()) {
                        // mkdir directory
                        File fd = new File(file, strEntry);
                        {
                            if (fd.exists() == false) {
                                fd.mkdirs();
                            }
                        }
                    } else {
                        // unzip file
                        File newFile = new File(file.getAbsolutePath(), strEntry);
                        // The file is written directly without creating its parent directories, so
                        // an entry inside a folder needs that folder created by an earlier
                        // directory entry. Otherwise opening the stream throws and ends the
                        // extraction.
                        FileOutputStream fos = new FileOutputStream(newFile);
                        try {
                        int len = 0;

                        byte[] buf = new byte[1024];
                        // zis.read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one entry.
                        while ((len = zis.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            fos.flush();
                        }
                        } finally {
                            fos.close();
                        }
                    }
                }
            }
            } finally {
                zis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the push settings and sends them to the server, and also stores a readable per-type
     * summary under "pushMessageStatus" as "type,Y|N;" pairs.
     */
    public static void saveAlarmStatus(Context aContext) {
        PushConfigure config = PushConfigure.getInstance();
        String openAlarm = "0";
        BigInteger finalFlag = new BigInteger("0");
        BigInteger radix = new BigInteger("2");
        String openAlarmType = "";
        for (PushConfigure.PushItem item : config.getAllPushItem()) {
            if (item.open) {
                // Each open item adds 2 raised to its numeric type. Open types 1 and 3 give 2 + 8
                // = 10, and with offline push on the token becomes "1" + "10" = "110". A
                // non-numeric type throws NumberFormatException.
                finalFlag = finalFlag.add(radix.pow(Integer
                        .parseInt(item.type)));
            }
            openAlarmType += item.type + "," + (item.open ? "Y" : "N") + ";";
        }

        if (config.openOfflinePush()) {
            openAlarm = "1";
        }

        openAlarm += finalFlag.toString();
        DBUtility.saveData(aContext, "pushMessageStatus", openAlarmType);
        sendSetupPushCommand(aContext, openAlarm);
    }

    /**
     * Registers for push by sending the FCM token, the alarm string passed in as token, and a
     * network name. Config NetworkTypeName such as "WIFI=W,MOBILE=M" renames the active type, so
     * WIFI would be sent as W.
     */
    public static void sendSetupPushCommand(Context context, String token) {
        String getNetwork = null;
        if (CommonUtility.getConfigProperties(context).containsKey(
                "NetworkTypeName")) {
            String strNT = CommonUtility.getConfigProperties(context)
                    .getProperty("NetworkTypeName");
            String[] ntArray = strNT.split(",");
            Bundle bundle = new Bundle();
            for (int i = 0; i < ntArray.length; i++) {
                String[] split = ntArray[i].split("=");
                // Every comma item must contain '='; otherwise split[1] is out of range.
                bundle.putString(split[0], split[1]);
            }
            getNetwork = Utility
                    .getNetworkConnectionTypeName(context, bundle);
        } else {
            getNetwork = Utility
                    .getNetworkConnectionTypeName(context, null);
        }

        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        String regId = null;
        // For telecom products whose prodID is not the literal checked here, no Firebase token is
        // fetched and the token saved in preferences is used.
        if(CommonInfo.productType == CommonInfo.VERSION_TELECOM && !CommonInfo.prodID.equals("CHT")){
            regId = null;
        }else{
            regId = FirebaseInstanceId.getInstance().getToken();
        }
        // A fresh token is cached both in AppInfo and in preferences, so later calls that skip
        // Firebase still have one.
        if(regId != null){
            AppInfo.fcmRegistrationID=regId;
            manager.putString("FcmRegId",AppInfo.fcmRegistrationID);
        }
        if(AppInfo.fcmRegistrationID == null){
            AppInfo.fcmRegistrationID = manager.getString("FcmRegId",null);
        }
        PublishTelegram.getInstance().send(
                "S",
                FunctionTelegram.getInstance().setPush(context,
                        CommonInfo.prodID, AppInfo.fcmRegistrationID, token, getNetwork),
                new ICallback() {

                    @Override
                    public void callback(TelegramData tData) {
                    }

                    @Override
                    public void callbackTimeout() {
                    }
                });
    }

    /**
     * Builds the same encoded alarm string as saveAlarmStatus and sends it, but stores no summary.
     */
    public static void setSetupPushInfo(Context aContext) {
        PushConfigure config = PushConfigure.getInstance();
        String openAlarm = "0";
        BigInteger finalFlag = new BigInteger("0");
        BigInteger radix = new BigInteger("2");
        for (PushConfigure.PushItem item : config.getAllPushItem()) {
            if (item.open) {
                finalFlag = finalFlag.add(radix.pow(Integer
                        .parseInt(item.type)));
            }
        }

        if (config.openOfflinePush()) {
            openAlarm = "1";
        }

        openAlarm += finalFlag.toString();
        sendSetupPushCommand(aContext, openAlarm);
    }

    /**
     * Loads a drawable through the activity's resources by id.
     */
    public static Drawable getDrawable(Activity context, int pathId) {
        Drawable tmp = context.getResources().getDrawable(pathId);
        return tmp;
    }

    /**
     * Returns false only when Build.MODEL contains "Flyer"; CheckPAD treats false as tablet.
     */
    public static boolean getPAD() {
        boolean flag = true;
        if (Build.MODEL.contains("Flyer")) {
            flag = false;
        }

        return flag;
    }

    /**
     * Formats the time in GMT+8 as yyyyMMddHHmmss. serverTime is added to the device clock, so it
     * acts as an offset in milliseconds; 0 gives the current device time.
     */
    public static String getPhoneDateTime(long serverTime) {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();
        date.setTime(serverTime + System.currentTimeMillis());
        calendar.setTime(date);
        sb.delete(0, sb.length());
        // year
        sb.append(calendar.get(Calendar.YEAR));
        // month
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            sb.append("0");
        }

        sb.append(Integer.toString(calendar.get(Calendar.MONTH) + 1));
        // day
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            sb.append("0");
        }

        sb.append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        // hour
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            sb.append("0");
        }

        sb.append(calendar.get(Calendar.HOUR_OF_DAY));
        // minute
        if (calendar.get(Calendar.MINUTE) < 10) {
            sb.append("0");
        }

        sb.append(calendar.get(Calendar.MINUTE));
        // second
        if (calendar.get(Calendar.SECOND) < 10) {
            sb.append("0");
        }

        sb.append(calendar.get(Calendar.SECOND));
        return sb.toString();
    }

    /**
     * Same clock-plus-offset computation as getPhoneDateTime, but returns only HH:mm:ss in GMT+8,
     * each field padded to two digits.
     */
    public static String getTime(long serverTime) {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();
        date.setTime(serverTime + System.currentTimeMillis());
        calendar.setTime(date);
        sb.delete(0, sb.length());

        // hour
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            sb.append("0");
        }

        sb.append(calendar.get(Calendar.HOUR_OF_DAY));
        sb.append(":");

        // minute
        if (calendar.get(Calendar.MINUTE) < 10) {
            sb.append("0");
        }

        sb.append(calendar.get(Calendar.MINUTE));
        sb.append(":");

        // second
        if (calendar.get(Calendar.SECOND) < 10) {
            sb.append("0");
        }

        sb.append(calendar.get(Calendar.SECOND));
        return sb.toString();
    }


    /**
     * Hides the soft keyboard for the window that owns v; a null view leaves the keyboard
     * unchanged.
     */
    public static void hiddenKeyboard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Resolves a shortcut id to its title. GID_ ids look up a custom list name, STK_ ids carry the
     * title after their second underscore, and any other id reads SHORT_CUT_<id> from the
     * messages.
     */
    public static String getShortCutName(Context aContext, String str) {
        String[] splitText = null;
        String name;
        if (str.startsWith("GID_")) {
            splitText = str.split("_");
            name = CustomStockUtilityV2.getCustomListName(aContext, splitText[1]);
        } else if (str.startsWith("STK_")) {
            // The split limit of 3 keeps underscores in the title: "STK_01_My_List" yields
            // "My_List".
            splitText = str.split("_", 3);
            name = splitText[2];
        } else {
            Properties msgProperties = CommonUtility
                    .getMessageProperties(aContext);
            String strFixTitle = "SHORT_CUT_" + str;
            name = msgProperties.getProperty(strFixTitle, "");
        }
        // A null custom-list name becomes "", so callers never receive null.
        if (name == null) return "";
        return name;
    }

    /**
     * Maps a left-menu id to its normal-state icon. Null gives -1 and an unknown id gives the
     * international icon. The pressed and plain variants below use the same mapping and must be
     * kept in step with this one.
     */
    public static int getMainLeftMenuIconNormalResource(String strTmp) {
        if (strTmp == null) return -1;
        int normalResource = R.drawable.btn_menu_international_normal;

        // The prefix tests come first, so any GID_ or STK_ id is decided before the exact-match
        // branches.
        if (strTmp.startsWith("GID_")) {//個股資訊
            normalResource = R.drawable.btn_menu_finance_list_normal;
        } else if (strTmp.startsWith("STK_")) {// 自選商品  (個股資訊的子頁面)
            normalResource = R.drawable.btn_menu_after_stock_information_normal;
        } else if (strTmp.equals("MENU_I1")) {// 大盤指數(個股資訊的子頁面)
            // For China builds, MENU_I1 uses the HK icon instead of the index-quote icon.
            if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
                normalResource = R.drawable.btn_menu_hk_normal;
            } else {
                normalResource = R.drawable.btn_menu_index_quote_normal;
            }
        } else if (strTmp.equals("MENU_I2")) {// 類股資訊(盤後)
            normalResource = R.drawable.btn_menu_type_quote_normal;
        } else if (strTmp.equals("MENU_I3")) {// 個股資訊(盤後)
            normalResource = R.drawable.btn_menu_finance_list_normal;
        } else if (strTmp.equals("MENU_I4")) {// 期貨資訊
            normalResource = R.drawable.btn_menu_future_normal;
        } else if (strTmp.equals("MENU_I5")) {// 選擇權
            normalResource = R.drawable.btn_menu_option_normal;
        } else if (strTmp.equals("MENU_I6")) {// 國際指數
            normalResource = R.drawable.btn_menu_international_normal;
        } else if (strTmp.equals("MENU_I7")) {// 財經資訊
            normalResource = R.drawable.btn_menu_finance_news_normal;
        } else if (strTmp.equals("MENU_I9")) {// starstock
            normalResource = R.drawable.btn_menu_after_stock_information_normal;
        } else if (strTmp.equals("MENU_I25")) {// 智慧選股
            normalResource = R.drawable.btn_menu_smart_choose_stock_normal;
        } else if (strTmp.equals("MENU_I15")) {// 盤中決策
            normalResource = R.drawable.btn_menu_decision_normal;
        } else if (strTmp.equals("MENU_I30")) {// 個人化訊息
            normalResource = R.drawable.btn_menu_personal_message_normal;
        }else if (strTmp.equals("MENU_I18")) {// 權證
            normalResource = R.drawable.btn_menu_warrant_normal;
        }  else if (strTmp.equals("MENU_I10")) {// 語音下單
            normalResource = R.drawable.btn_menu_phone_order_normal;
        } else if (strTmp.equals("MENU_I19")) {// 警示設定
            normalResource = R.drawable.btn_menu_alert_setting_normal;
        } else if (strTmp.equals("MENU_I12")) {// 系統設定
            normalResource = R.drawable.btn_menu_system_setting_normal;
        } else if (strTmp.equals("MENU_I13") ||// 全球智商
                strTmp.equals("MENU_I201")) {
            normalResource = R.drawable.btn_menu_international_normal;
        } else if (strTmp.equals("MENU_I16")) {// 基金資訊
            normalResource = R.drawable.btn_menu_foundation_information_normal;
        } else if (strTmp.equals("MENU_I22")) {// 基金投資
            normalResource = R.drawable.btn_menu_finance_investment_normal;
        } else if (strTmp.equals("MENU_I204")) {// 策略網 新智商
            normalResource = R.drawable.btn_menu_international_normal;
        } else if (strTmp.equals("More_Up")) {// 上
            normalResource = R.drawable.btn_tab_more_down_normal;
        } else if (strTmp.equals("More_Down")) {// 下
            normalResource = R.drawable.btn_tab_more_up_normal;
        } else if (strTmp.equals("C_MENU_1")) {// 台幣大盤指數（上市公司）
            normalResource = R.drawable.btn_menu_index_quote_normal;
        } else if (strTmp.equals("C_MENU_2")) {// 中國新聞（上市公司）
            normalResource = R.drawable.btn_menu_cn_news_normal;
        } else if (strTmp.equals("C_MENU_3")) {//    (上市公司)
            normalResource = R.drawable.btn_menu_hot_order_normal;
        } else if (strTmp.equals("C_MENU_4")) {// 個人化訊息(上市公司)
            normalResource = R.drawable.btn_menu_message_normal;
        } else if(strTmp.equals("C_MENU_5")){// 個股資訊(上市公司)
            normalResource = R.drawable.btn_menu_after_stock_information_normal;
        }

        return normalResource;
    }

    /**
     * Pressed-state counterpart of getMainLeftMenuIconNormalResource, with the same ids, the same
     * order and the same -1 for null.
     */
    public static int getMainLeftMenuIconPressedResource(String strTmp) {
        if(strTmp == null) return -1;
        int pressedResource = R.drawable.btn_menu_international_pressed;
        if (strTmp.startsWith("GID_")) {//個股資訊
            pressedResource = R.drawable.btn_menu_finance_list_pressed;
        } else if (strTmp.startsWith("STK_")) {// 自選商品  (個股資訊的子頁面)
            pressedResource = R.drawable.btn_menu_after_stock_information_pressed;
        } else if (strTmp.equals("MENU_I1")) {// 大盤指數(個股資訊的子頁面)
            if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
                pressedResource = R.drawable.btn_menu_hk_pressed;
            } else {
                pressedResource = R.drawable.btn_menu_index_quote_pressed;
            }
        } else if (strTmp.equals("MENU_I2")) {// 類股資訊(盤後)
            pressedResource = R.drawable.btn_menu_type_quote_pressed;
        } else if (strTmp.equals("MENU_I3")) {// 個股資訊(盤後)
            pressedResource = R.drawable.btn_menu_finance_list_pressed;
        } else if (strTmp.equals("MENU_I4")) {// 期貨資訊
            pressedResource = R.drawable.btn_menu_future_pressed;
        } else if (strTmp.equals("MENU_I5")) {// 選擇權
            pressedResource = R.drawable.btn_menu_option_pressed;
        } else if (strTmp.equals("MENU_I6")) {// 國際指數
            pressedResource = R.drawable.btn_menu_international_pressed;
        } else if (strTmp.equals("MENU_I7")) {// 財經資訊
            pressedResource = R.drawable.btn_menu_finance_news_pressed;
        } else if (strTmp.equals("MENU_I9")) {// starstock
            pressedResource = R.drawable.btn_menu_after_stock_information_pressed;
        } else if (strTmp.equals("MENU_I25")) {// 智慧選股
            pressedResource = R.drawable.btn_menu_smart_choose_stock_pressed;
        } else if (strTmp.equals("MENU_I15")) {// 盤中決策
            pressedResource = R.drawable.btn_menu_decision_pressed;
        } else if (strTmp.equals("MENU_I30")) {// 個人化訊息
            pressedResource = R.drawable.btn_menu_personal_message_pressed;
        } else if (strTmp.equals("MENU_I18")) {// 權證
            pressedResource = R.drawable.btn_menu_warrant_pressed;
        }else if (strTmp.equals("MENU_I10")) {// 語音下單
            pressedResource = R.drawable.btn_menu_phone_order_pressed;
        } else if (strTmp.equals("MENU_I19")) {// 警示設定
            pressedResource = R.drawable.btn_menu_alert_setting_pressed;
        } else if (strTmp.equals("MENU_I12")) {// 系統設定
            pressedResource = R.drawable.btn_menu_system_setting_pressed;
        } else if (strTmp.equals("MENU_I13") ||// 全球智商
                strTmp.equals("MENU_I201")) {
            pressedResource = R.drawable.btn_menu_international_pressed;
        } else if (strTmp.equals("MENU_I16")) {// 基金資訊
            pressedResource = R.drawable.btn_menu_foundation_information_pressed;
        } else if (strTmp.equals("MENU_I22")) {// 基金投資
            pressedResource = R.drawable.btn_menu_finance_investment_pressed;
        } else if (strTmp.equals("MENU_I204")) {// 策略網 新智商
            pressedResource = R.drawable.btn_menu_international_pressed;
        } else if (strTmp.equals("More_Up")) {// 上
            pressedResource = R.drawable.btn_tab_more_down_pressed;
        } else if (strTmp.equals("More_Down")) {// 下
            pressedResource = R.drawable.btn_tab_more_up_pressed;
        } else if (strTmp.equals("C_MENU_1")) {// 台幣大盤指數（上市公司）
            pressedResource = R.drawable.btn_menu_index_quote_pressed;
        } else if (strTmp.equals("C_MENU_2")) {// 中國新聞（上市公司）
            pressedResource = R.drawable.btn_menu_cn_news_pressed;
        } else if (strTmp.equals("C_MENU_3")) {//    (上市公司)
            pressedResource = R.drawable.btn_menu_hot_order_pressed;
        } else if (strTmp.equals("C_MENU_4")) {// 個人化訊息(上市公司)
            pressedResource = R.drawable.btn_menu_message_pressed;
        } else if(strTmp.equals("C_MENU_5")){// 個股資訊(上市公司)
            pressedResource = R.drawable.btn_menu_after_stock_information_pressed;
        }
        return pressedResource;
    }


    /**
     * Plain (stateful or default) icon counterpart of the two mappings above; the same ids select
     * the same menu entries.
     */
    public static int getMainLeftMenuIconResource(String strTmp) {
        if(strTmp == null) return -1;
        int Resource = R.drawable.btn_menu_international;
        if (strTmp.startsWith("GID_")) {//個股資訊
            Resource = R.drawable.btn_menu_finance_list;
        } else if (strTmp.startsWith("STK_")) {// 自選商品  (個股資訊的子頁面)
            Resource = R.drawable.btn_menu_after_stock_information;
        } else if (strTmp.equals("MENU_I1")) {// 大盤指數(個股資訊的子頁面)
            if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
                Resource = R.drawable.btn_menu_hk;
            } else {
                Resource = R.drawable.btn_menu_index_quote;
            }
        } else if (strTmp.equals("MENU_I2")) {// 類股資訊(盤後)
            Resource = R.drawable.btn_menu_type_quote;
        } else if (strTmp.equals("MENU_I3")) {// 個股資訊(盤後)
            Resource = R.drawable.btn_menu_finance_list;
        } else if (strTmp.equals("MENU_I4")) {// 期貨資訊
            Resource = R.drawable.btn_menu_future;
        } else if (strTmp.equals("MENU_I5")) {// 選擇權
            Resource = R.drawable.btn_menu_option;
        } else if (strTmp.equals("MENU_I6")) {// 國際指數
            Resource = R.drawable.btn_menu_international;
        } else if (strTmp.equals("MENU_I7")) {// 財經資訊
            Resource = R.drawable.btn_menu_finance_news;
        } else if (strTmp.equals("MENU_I9")) {// starstock
            Resource = R.drawable.btn_menu_after_stock_information;
        } else if (strTmp.equals("MENU_I25")) {// 智慧選股
            Resource = R.drawable.btn_menu_smart_choose_stock;
        } else if (strTmp.equals("MENU_I15")) {// 盤中決策
            Resource = R.drawable.btn_menu_decision;
        } else if (strTmp.equals("MENU_I30")) {// 個人化訊息
            Resource = R.drawable.btn_menu_personal_message;
        } else if (strTmp.equals("MENU_I18")) {// 權證
            Resource = R.drawable.btn_menu_warrant;
        }else if (strTmp.equals("MENU_I10")) {// 語音下單
            Resource = R.drawable.btn_menu_phone_order;
        } else if (strTmp.equals("MENU_I19")) {// 警示設定
            Resource = R.drawable.btn_menu_alert_setting;
        } else if (strTmp.equals("MENU_I12")) {// 系統設定
            Resource = R.drawable.btn_menu_system_setting;
        } else if (strTmp.equals("MENU_I13") ||// 全球智商
                strTmp.equals("MENU_I201")) {
            Resource = R.drawable.btn_menu_international;
        } else if (strTmp.equals("MENU_I16")) {// 基金資訊
            Resource = R.drawable.btn_menu_foundation_information;
        } else if (strTmp.equals("MENU_I22")) {// 基金投資
            Resource = R.drawable.btn_menu_finance_investment;
        } else if (strTmp.equals("MENU_I204")) {// 策略網 新智商
            Resource = R.drawable.btn_menu_international;
        } else if (strTmp.equals("More_Up")) {// 上
            Resource = R.drawable.btn_tab_more_down;
        } else if (strTmp.equals("More_Down")) {// 下
            Resource = R.drawable.btn_tab_more_up;
        } else if (strTmp.equals("C_MENU_1")) {// 台幣大盤指數（上市公司）
            Resource = R.drawable.btn_menu_index_quote;
        } else if (strTmp.equals("C_MENU_2")) {// 中國新聞（上市公司）
            Resource = R.drawable.btn_menu_cn_news;
        } else if (strTmp.equals("C_MENU_3")) {//    (上市公司)
            Resource = R.drawable.btn_menu_hot_order;
        } else if (strTmp.equals("C_MENU_4")) {// 個人化訊息(上市公司)
            Resource = R.drawable.btn_menu_message;
        } else if(strTmp.equals("C_MENU_5")){// 個股資訊(上市公司)
            Resource = R.drawable.btn_menu_after_stock_information;
        }

        return Resource;
    }

    /**
     * Maps a stock-detail function code to its right-menu icon; null gives -1 and an unknown code
     * gives the international icon.
     */
    public static int getMainRightMenuIconNormalResource(String functionCode) {
        if(functionCode == null) return -1;

        int normalResource = R.drawable.btn_menu_international_normal;

        if (functionCode.equals("RTDiagram")) {
            normalResource = R.drawable.rtdiagram_icon;
        } else if (functionCode.equals("TechniqueDiagram")) {
            normalResource = R.drawable.techniquediagram_icon;
        } else if (functionCode.equals("AlertNotification")) {
            normalResource = R.drawable.alertnotification_icon;
        } else if (functionCode.equals("TransactionDetail")) {
            normalResource = R.drawable.transactiondetail_icon;
        } else if (functionCode.equals("DetailQuoteFrame")) {
            normalResource = R.drawable.detailquoteframe_icon;
        } else if (functionCode.equals("BestFiveFrame")) {
            normalResource = R.drawable.bestfiveframe_icon;
        } else if (functionCode.equals("DealVolFrame")) {
            normalResource = R.drawable.dealvolframe_icon;
        } else if (functionCode.equals("FullOpen_F10")) {
            normalResource = R.drawable.fullopen_f10_icon;
        } else if (functionCode.equals("UpDownRank")) {
            normalResource = R.drawable.btn_menu_smart_choose_stock_normal;
        } else if (functionCode.equals("UpDownFiveMinute")) {
            normalResource = R.drawable.btn_menu_decision_normal;
        } else if (functionCode.equals("NewsList")) {
            normalResource = R.drawable.newslist_icon;
        }

        return normalResource;
    }

    /**
     * 依代號取得郵件中心名稱
     *
     * @param code 代號
     * @return 對應的名稱
     */
    public static String getCATName(Context context, String code) {
        // Returns "" for a null or unknown code. Otherwise it returns the entry of
        // Mail_Center_Name at the position where code appears in Mail_Center_Code.
        String message = "";
        String[] strCodes = null;
        String[] strNames = null;
        if (code == null)
            return "";

        // Both keys are read as comma lists, matched by position: with codes "A,B" and names
        // "X,Y", code B returns Y.
        if (CommonUtility.getConfigProperties(context).getProperty("Mail_Center_Code") != null ||
                CommonUtility.getConfigProperties(context).getProperty("Mail_Center_Name") != null) {
            strCodes = CommonUtility.getConfigProperties(context).getProperty("Mail_Center_Code").split(",");
            strNames = CommonUtility.getConfigProperties(context).getProperty("Mail_Center_Name").split(",");
        } else if (CommonUtility.getConfigProperties(context).get("Mail_Center_Code") != null ||
                CommonUtility.getConfigProperties(context).get("Mail_Center_Name") != null) {
            strCodes = (String[]) CommonUtility.getConfigProperties(context).get("Mail_Center_Code");
            strNames = (String[]) CommonUtility.getConfigProperties(context).get("Mail_Center_Name");
        }

        if (strCodes != null) {
            for (int i = 0; i < strCodes.length; i++) {
                if (code.equals(strCodes[i])) {
                    message = strNames[i];
                    break;
                }
            }
        }

        return message;
    }

    /**
     * Finds the F10 function list for an item, most specific key first. For marketType M, type T
     * and code C the keys tried are M_T_C_F10, _T_C_F10, M_T_F10, _T_F10, M_F10 and finally F10.
     */
    public static String[] getF10Code(Context context, STKItem item) {
        // An item with neither market type nor type skips the specific keys and uses only the
        // global F10 list. An empty or missing list gives null.
        if (item.marketType == null && item.type == null) {
            String key = String.format("F10");
            String str = CommonUtility.getConfigProperties(context).getProperty(key);
            if (str == null || str.length() == 0)
                return null;
            return str.split(",");
        }
        if (CommonUtility.getConfigProperties(context).containsKey(String.format("%s_%s_%s_F10", item.marketType, item.type, item.code)) == true) {
            String key = String.format("%s_%s_%s_F10", item.marketType, item.type, item.code);
            String str = CommonUtility.getConfigProperties(context).getProperty(key);
            return str.split(",");
        } else if (CommonUtility.getConfigProperties(context).containsKey(String.format("_%s_%s_F10", item.type, item.code)) == true) {
            String key = String.format("_%s_%s_F10", item.type, item.code);
            String str = CommonUtility.getConfigProperties(context).getProperty(key);
            return str.split(",");

        } else if (CommonUtility.getConfigProperties(context).containsKey(String.format("%s_%s_F10", item.marketType, item.type)) == true) {
            String key = String.format("%s_%s_F10", item.marketType, item.type);
            String str = CommonUtility.getConfigProperties(context).getProperty(key);
            return str.split(",");

        } else if (CommonUtility.getConfigProperties(context).containsKey(String.format("_%s_F10", item.type)) == true) {
            String key = String.format("_%s_F10", item.type);
            String str = CommonUtility.getConfigProperties(context).getProperty(key);
            return str.split(",");

        } else if (CommonUtility.getConfigProperties(context).containsKey(String.format("%s_F10", item.marketType)) == true) {
            String key = String.format("%s_F10", item.marketType);
            String str = CommonUtility.getConfigProperties(context).getProperty(key);
            return str.split(",");
        }

        String key = String.format("F10");
        String str = CommonUtility.getConfigProperties(context).getProperty(key);
        if (str == null || str.length() == 0)
            return null;
        return str.split(",");
    }

    /**
     * Same specific-to-general chain as getF10Code, but the keys carry the region number. For
     * region 2 the final fallback is STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS.
     */
    public static String[] getAreaCodeV3(Context context, int region, STKItem item) {
        if (item.marketType == null && item.type == null) {
            String property = CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", region));
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                        item.marketType, item.type, item.code, region))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                            item.marketType, item.type, item.code, region)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                        item.type, item.code, region))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                            item.type, item.code, region)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                        item.marketType, item.type, region))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                            item.marketType, item.type, region)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                        item.type, region))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                            item.type, region)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                        item.marketType, region))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS",
                            item.marketType, region)).split(",");
        }
        String property = CommonUtility.getConfigProperties(context)
                .getProperty(String.format("STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", region));
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * Resolves a code list for key through a long fallback chain of config keys built from market
     * type, type, code and a delay marker. When CommonInfo.enableOddQuote is set, each level first
     * tries the same key with _ODD appended.
     */
    public static String[] getCode(Context context, STKItem item, String key) {
        if (item.marketType == null && item.type == null) {
            String property = CommonUtility.getConfigProperties(context).getProperty(String.format(key));
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        String type = item.type;
        String delay = "";
        // Warrant types are looked up under the type WARRANT. The delay marker is only set for
        // non-warrants whose market checkDelay reports as delayed.
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        } else if (checkDelay(item.marketType)) {
            delay = "DELAY";
        }
        // The first match wins: the exact item (M_T_C_key), then the type and code (_T_C_key),
        // then the delay-qualified market and type.
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_%s_%s", item.marketType, type, item.code, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_%s_%s", item.marketType, type, item.code, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_%s", item.marketType, type, item.code, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_%s", item.marketType, type, item.code, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_%s", type, item.code, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_%s", type, item.code, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context).containsKey(String.format("_%s_%s_%s", type, item.code, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s", type, item.code, key)).split(",");
        }
        // With no delay the marker is empty, so for M=01, T=02 and key K the key is "__01_02_K"; a
        // delayed market gives "_DELAY_01_02_K".
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_%s_%s", delay, item.marketType, type, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_%s_%s", delay, item.marketType, type, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_%s", delay, item.marketType, type, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_%s", delay, item.marketType, type, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_%s", delay, item.marketType, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_%s", delay, item.marketType, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context).containsKey(String.format("_%s_%s_%s", delay, item.marketType, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s", delay, item.marketType, key)).split(",");
        }
        // After the delay forms come M_T_key, _T_key and M_key. The bare key is the last resort
        // and returns null when it is missing or empty.
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_%s", item.marketType, type, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_%s", item.marketType, type, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context).containsKey(String.format("%s_%s_%s", item.marketType, type, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s", item.marketType, type, key)).split(",");
        }
        if (CommonInfo.enableOddQuote
                && CommonUtility.getConfigProperties(context).containsKey(String.format("_%s_%s_%s", type, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context).getProperty(String.format("_%s_%s_%s", type, key, "ODD"))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context).containsKey(String.format("_%s_%s", type, key))) {
            return CommonUtility.getConfigProperties(context).getProperty(String.format("_%s_%s", type, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s", item.marketType, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s", item.marketType, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context).containsKey(String.format("%s_%s", item.marketType, key))) {
            return CommonUtility.getConfigProperties(context).getProperty(String.format("%s_%s", item.marketType, key))
                    .split(",");
        }
        String property = CommonUtility.getConfigProperties(context).getProperty(String.format(key));
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * Same chain as getCode with the key fixed to STOCK_DETAIL_FRAME_V1_NEW_DEFAULT_FUNCTIONS. An
     * item with no market type and no type reads only that global key.
     */
    public static String[] getV1NewCode(Context context, STKItem item) {
        final String key = "STOCK_DETAIL_FRAME_V1_NEW_DEFAULT_FUNCTIONS";
        if (item.marketType == null && item.type == null) {
            String property = CommonUtility.getConfigProperties(context).getProperty(key);
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        String type = item.type;
        String delay = "";
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        } else if (checkDelay(item.marketType)) {
            delay = "DELAY";
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_%s_%s", item.marketType, type, item.code, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_%s_%s", item.marketType, type, item.code, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_%s", item.marketType, type, item.code, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_%s", item.marketType, type, item.code, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_%s", type, item.code, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_%s", type, item.code, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s", type, item.code, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s", type, item.code, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_%s_%s", delay, item.marketType, type, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_%s_%s", delay, item.marketType, type, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_%s", delay, item.marketType, type, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_%s", delay, item.marketType, type, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_%s", delay, item.marketType, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_%s", delay, item.marketType, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s", delay, item.marketType, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s", delay, item.marketType, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_%s", item.marketType, type, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_%s", item.marketType, type, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s", item.marketType, type, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s", item.marketType, type, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s", type, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s", type, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s", type, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s", type, key)).split(",");
        }
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s", item.marketType, key, "ODD"))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s", item.marketType, key, "ODD")).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s", item.marketType, key))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s", item.marketType, key)).split(",");
        }
        String property = CommonUtility.getConfigProperties(context).getProperty(key);
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * Resolves the stock-detail right-menu codes. Null market type and type read only the global
     * list. Otherwise it tries M_T_C, _T_C, _delay_M_T, _delay_M, M_T, _T and M before falling
     * back to the global key.
     */
    public static String[] getRightMenuCode(Context context, String marketType, String type, String code) {
        if (marketType == null && type == null) {
            String property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE");
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        String delay = "";
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        } else if (checkDelay(marketType)) {
            delay = "DELAY";
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType, type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType, type, code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", type, code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", delay, marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", delay, marketType, type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", delay, marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", delay, marketType)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType, type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", marketType)).split(",");
        }
        // The _ODD variant is tried only at the global level, and only when odd-lot quotes are
        // enabled and the key exists.
        String property;
        if (CommonInfo.enableOddQuote
                && CommonUtility.getConfigProperties(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE_ODD")) {
            property = CommonUtility.getConfigProperties(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE_ODD");
        } else {
            property = CommonUtility.getConfigProperties(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE");
        }
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * V3 right-menu codes use a shorter chain without the delay marker: M_T_C, _T_C, M_T, _T, M,
     * then the global key. Warrant types are still looked up as WARRANT.
     */
    public static String[] getRightMenuCodeV3(Context context, STKItem item) {
        if (item.marketType == null && item.type == null) {
            String property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE");
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        String type = item.type;
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", item.marketType, type,
                        item.code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", item.marketType, type,
                            item.code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", type, item.code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", type, item.code))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", item.marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", item.marketType, type))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", item.marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", item.marketType)).split(",");
        }
        String property = CommonUtility.getConfigProperties(context)
                .getProperty("STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE");
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * Right-menu names, resolved the same way as getRightMenuCode so that names line up with
     * codes. Null market type and type return null at once.
     */
    public static String[] getRightMenuName(Context context, String marketType, String type, String code) {
        if (marketType == null && type == null) {
            return null;
        }
        if (marketType == null && type == null) {
            String property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME");
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        String delay = "";
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        } else if (checkDelay(marketType)) {
            delay = "DELAY";
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType, type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType, type, code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", type, code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", delay, marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", delay, marketType, type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", delay, marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", delay, marketType)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType, type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", marketType)).split(",");
        }
        String property;
        if (CommonInfo.enableOddQuote
                && CommonUtility.getConfigProperties(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME_ODD")) {
            property = CommonUtility.getConfigProperties(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME_ODD");
        } else {
            property = CommonUtility.getConfigProperties(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME");
        }
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * Per-item new-window flags for the right menu, following the same chain and _ODD rule as
     * getRightMenuCode.
     */
    public static String[] getRightMenuWindow(Context context, String marketType, String type, String code) {
        if (marketType == null && type == null) {
            String property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW");
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        String delay = "";
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        } else if (checkDelay(marketType)) {
            delay = "DELAY";
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type, code))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type, code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", delay, marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", delay, marketType, type))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", delay, marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", delay, marketType)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType)).split(",");
        }
        String property;
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD")) {
            property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD");
        } else {
            property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW");
        }
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * V1-new right-menu codes with the same chain as getRightMenuCode. Null market type and type
     * return null instead of reading a global value.
     */
    public static String[] getV1NewRightMenuCode(Context context, String marketType, String type, String code) {
        if (marketType == null && type == null) {
            return null;
        }
        String delay = "";
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        } else if (checkDelay(marketType)) {
            delay = "DELAY";
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType, type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType, type, code))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", type, code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", delay, marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", delay, marketType, type))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", delay, marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", delay, marketType)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType, type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", marketType)).split(",");
        }
        String property;
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE_ODD")) {
            property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE_ODD");
        } else {
            property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE");
        }
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * V1-new right-menu names, resolved like getV1NewRightMenuCode so names stay aligned with
     * codes.
     */
    public static String[] getV1NewRightMenuName(Context context, String marketType, String type, String code) {
        if (marketType == null && type == null) {
            return null;
        }
        if (marketType == null && type == null) {
            String property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME");
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        String delay = "";
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        } else if (checkDelay(marketType)) {
            delay = "DELAY";
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType, type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType, type, code))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", type, code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", delay, marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", delay, marketType, type))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", delay, marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", delay, marketType)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType, type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", marketType)).split(",");
        }
        String property;
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME_ODD")) {
            property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME_ODD");
        } else {
            property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME");
        }
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * New-window flags for the V1 right menu. The global fallback reads the V1 key, or its _ODD
     * form when odd-lot quotes are on.
     */
    public static String[] getV1NewRightMenuWindow(Context context, String marketType, String type, String code) {
        if (marketType == null && type == null) {
            String property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW");
            if (property != null && property.length() != 0) {
                return property.split(",");
            }
            return null;
        }
        String delay = "";
        if (MarketType.isWarrantItem(context, type)) {
            type = "WARRANT";
        } else if (checkDelay(marketType)) {
            delay = "DELAY";
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type, code))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type, code))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type, code)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", delay, marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", delay, marketType, type))
                    .split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", delay, marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", delay, marketType)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType, type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", type)).split(",");
        }
        if (CommonUtility.getConfigProperties(context)
                .containsKey(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType))) {
            return CommonUtility.getConfigProperties(context)
                    .getProperty(String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", marketType)).split(",");
        }
        String property;
        if (CommonInfo.enableOddQuote && CommonUtility.getConfigProperties(context)
                .containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD")) {
            property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW_ODD");
        } else {
            property = CommonUtility.getConfigProperties(context)
                    .getProperty("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW");
        }
        if (property != null && property.length() != 0) {
            return property.split(",");
        }
        return null;
    }

    /**
     * Returns two values from the first Future_RTDiagram_RangeN entry whose prefixes match the
     * code. If none matches, it walks a key chain for key and returns the first non-empty list, or
     * null.
     */
    public static String[] getProductMenuItems(Context context, Bundle bundle, String key) {
        String code = bundle.getString("CODE");
        String marketType = bundle.getString("MARKET_TYPE");
        String type = bundle.getString("TYPE");
        int rangeIndex = 2;
        // Scans Future_RTDiagram_Range2, Range3 and onward, stopping at the first missing or empty
        // entry. An entry such as "AB_CD,x,y" returns {x,y} for any code starting with AB or CD,
        // and must hold at least three fields.
        while (true) {
            String[] range = CommonUtility.getConfigProperties(context).getProperty("Future_RTDiagram_Range" + rangeIndex, "")
                    .split(",");
            if (range[0].equals("")) {
                break;
            }
            String[] prefixes = range[0].split("_");
            for (int i = 0; i < prefixes.length; i++) {
                // The bundle must contain CODE; a null code makes startsWith throw.
                if (code.startsWith(prefixes[i])) {
                    return new String[]{range[1], range[2]};
                }
            }
            rangeIndex++;
        }
        // The chain tried is code_key, then market type and type joined with no separator (e.g.
        // "0102_key"), then _type_key, marketType_key and finally key.
        String[] keys = {code + "_" + key, marketType + type + "_" + key, "_" + type + "_" + key, marketType + "_" + key, key};
        for (int i = 0; i < 5; i++) {
            String property = CommonUtility.getConfigProperties(context).getProperty(keys[i], "");
            if (!property.equals("")) {
                return property.split(",");
            }
        }
        return null;
    }

    /**
     * Returns "1" when the device SDK level appears in the MarketInfoNotSupportSDKAPI list
     * (entries trimmed), otherwise "2".
     */
    public static String getMarketInfoWebViewMode(Context context) {
        if (CommonUtility.getConfigProperties(context).containsKey("MarketInfoNotSupportSDKAPI")) {
            String[] sdkVersions = CommonUtility.getConfigProperties(context).getProperty("MarketInfoNotSupportSDKAPI")
                    .split(",");
            String sdkVersion = String.valueOf(PhoneInfo.sdkVersionCode);
            for (int i = 0; i < sdkVersions.length; i++) {
                if (sdkVersions[i].trim().equals(sdkVersion)) {
                    return "1";
                }
            }
        }
        return "2";
    }

    /**
     * Builds two parallel comma strings of market codes and names, based on which market codes
     * appear in CommonInfo.getMarketString(). Configured TW entries come first, then CN, 09 and
     * US.
     */
    public static String[] getMarketMenuInfo(Activity activity) {
        Properties configProperties = CommonUtility.getConfigProperties(activity);
        Properties messageProperties = CommonUtility.getMessageProperties(activity);
        String marketString = CommonInfo.getMarketString();
        StringBuffer codeBuffer = new StringBuffer();
        StringBuffer nameBuffer = new StringBuffer();
        // The presence test is a substring search, so the market string is expected to be a
        // concatenation of two-character codes.
        if (marketString.indexOf("01") > -1 || marketString.indexOf("02") > -1 || marketString.indexOf("03") > -1
                || marketString.indexOf("04") > -1) {
            if (configProperties.getProperty("TW_Code") != null) {
                codeBuffer.append(configProperties.getProperty("TW_Code"));
            } else if (configProperties.get("TW_Code") != null) {
                String[] codes = (String[]) configProperties.get("TW_Code");
                for (int i = 0; i < codes.length; i++) {
                    codeBuffer.append(",");
                    codeBuffer.append(codes[i]);
                }
            }
            if (configProperties.getProperty("TW_Name") != null) {
                nameBuffer.append(configProperties.getProperty("TW_Name"));
            } else if (configProperties.get("TW_Name") != null) {
                String[] names = (String[]) configProperties.get("TW_Name");
                for (int i = 0; i < names.length; i++) {
                    nameBuffer.append(",");
                    nameBuffer.append(names[i]);
                }
            }
        }
        if (marketString.indexOf("07") > -1 || marketString.indexOf("08") > -1) {
            // A comma is added to both strings only when codes already exist, which keeps each
            // name at the same index as its code.
            if (codeBuffer.length() > 0) {
                codeBuffer.append(",");
                nameBuffer.append(",");
            }
            codeBuffer.append("CN");
            nameBuffer.append(messageProperties.getProperty("CHINA_MARKET"));
        }
        if (marketString.indexOf("09") > -1) {
            if (codeBuffer.length() > 0) {
                codeBuffer.append(",");
                nameBuffer.append(",");
            }
            codeBuffer.append("09");
            // An HK type of "2" (case-insensitive) selects the delayed-market label; the US branch
            // below follows the same rule.
            nameBuffer.append(messageProperties.getProperty(CommonInfo.HKType.equalsIgnoreCase("2") ? "HK_MARKET_DELAY"
                    : "HK_MARKET"));
        }
        if (marketString.indexOf("11") > -1 || marketString.indexOf("12") > -1 || marketString.indexOf("13") > -1) {
            if (codeBuffer.length() > 0) {
                codeBuffer.append(",");
                nameBuffer.append(",");
            }
            codeBuffer.append("US");
            nameBuffer.append(messageProperties.getProperty(CommonInfo.USType.equalsIgnoreCase("2") ? "US_MARKET_DELAY"
                    : "US_MARKET"));
        }
        return new String[]{codeBuffer.toString(), nameBuffer.toString()};
    }

    public static String[] getMarketMenuInfoSearchType(Activity activity) {
        return getMarketMenuInfoSearchType(activity, false);
    }

    /**
     * Variant used for searches and alerts. CN, HK and US are included when their CommonInfo type
     * is set and not "0", and, when forAlert is true, only if the matching IsAlertEnable resource
     * flag allows it.
     */
    public static String[] getMarketMenuInfoSearchType(Activity activity, boolean forAlert) {
        Properties configProperties = CommonUtility.getConfigProperties(activity);
        Properties messageProperties = CommonUtility.getMessageProperties(activity);
        String marketString = CommonInfo.getMarketString();
        StringBuilder codeBuilder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        if (marketString.contains("01") || marketString.contains("02") || marketString.contains("03")
                || marketString.contains("04")) {
            if (configProperties.getProperty("TW_Code") != null) {
                codeBuilder.append(configProperties.getProperty("TW_Code"));
            } else if (configProperties.get("TW_Code") != null) {
                String[] codes = (String[]) configProperties.get("TW_Code");
                for (int i = 0; i < codes.length; i++) {
                    codeBuilder.append(",");
                    codeBuilder.append(codes[i]);
                }
            }
            if (configProperties.getProperty("TW_Name") != null) {
                nameBuilder.append(configProperties.getProperty("TW_Name"));
            } else if (configProperties.get("TW_Name") != null) {
                String[] names = (String[]) configProperties.get("TW_Name");
                for (int i = 0; i < names.length; i++) {
                    nameBuilder.append(",");
                    nameBuilder.append(names[i]);
                }
            }
        }
        // With forAlert false, the alert resource flags are not consulted at all.
        if (!forAlert || activity.getResources().getBoolean(R.bool.IsAlertEnableCN)) {
            String cnType = CommonInfo.CNType;
            if (cnType != null && !cnType.equals("0")) {
                if (codeBuilder.length() > 0) {
                    codeBuilder.append(",");
                    nameBuilder.append(",");
                }
                codeBuilder.append("CN");
                nameBuilder.append(messageProperties.getProperty("CHINA_MARKET"));
            }
        }
        if (!forAlert || activity.getResources().getBoolean(R.bool.IsAlertEnableHK)) {
            String hkType = CommonInfo.HKType;
            if (hkType != null && !hkType.equals("0")) {
                if (codeBuilder.length() > 0) {
                    codeBuilder.append(",");
                    nameBuilder.append(",");
                }
                codeBuilder.append("09");
                nameBuilder.append(messageProperties.getProperty(CommonInfo.HKType.equalsIgnoreCase("2")
                        ? "HK_MARKET_DELAY" : "HK_MARKET"));
            }
        }
        if (!forAlert || activity.getResources().getBoolean(R.bool.IsAlertEnableUS)) {
            String usType = CommonInfo.USType;
            if (usType != null && !usType.equals("0")) {
                if (codeBuilder.length() > 0) {
                    codeBuilder.append(",");
                    nameBuilder.append(",");
                }
                codeBuilder.append("US");
                nameBuilder.append(messageProperties.getProperty(CommonInfo.USType.equalsIgnoreCase("2")
                        ? "US_MARKET_DELAY" : "US_MARKET"));
            }
        }
        // Futures and options entries come from config code and name keys when the market string
        // contains "03" or "04". A missing key appends the text "null".
        if (marketString.contains("03")) {
            if (codeBuilder.length() > 0) {
                codeBuilder.append(",");
                nameBuilder.append(",");
            }
            codeBuilder.append(configProperties.getProperty("TW_FUTURES_CODE_MARKET"));
            nameBuilder.append(configProperties.getProperty("TW_FUTURES_NAME_MARKET"));
        }
        if (marketString.contains("04")) {
            if (codeBuilder.length() > 0) {
                codeBuilder.append(",");
                nameBuilder.append(",");
            }
            codeBuilder.append(configProperties.getProperty("TW_OPTIONS_CODE_MARKET"));
            nameBuilder.append(configProperties.getProperty("TW_OPTIONS_NAME_MARKET"));
        }
        return new String[]{codeBuilder.toString(), nameBuilder.toString()};
    }

    /**
     * Search-menu counterpart of getMarketMenuInfo, built with the same market tests and separator
     * rule.
     */
    public static String[] getSearchMenuInfo(Activity activity) {
        Properties configProperties = CommonUtility.getConfigProperties(activity);
        Properties messageProperties = CommonUtility.getMessageProperties(activity);
        String marketString = CommonInfo.getMarketString();
        StringBuffer codeBuffer = new StringBuffer();
        StringBuffer nameBuffer = new StringBuffer();
        if (marketString.indexOf("01") > -1 || marketString.indexOf("02") > -1 || marketString.indexOf("03") > -1
                || marketString.indexOf("04") > -1) {
            if (configProperties.getProperty("TW_Code") != null) {
                codeBuffer.append(configProperties.getProperty("TW_Code"));
            } else if (configProperties.get("TW_Code") != null) {
                String[] codes = (String[]) configProperties.get("TW_Code");
                for (int i = 0; i < codes.length; i++) {
                    codeBuffer.append(",");
                    codeBuffer.append(codes[i]);
                }
            }
            if (configProperties.getProperty("TW_Name") != null) {
                nameBuffer.append(configProperties.getProperty("TW_Name"));
            } else if (configProperties.get("TW_Name") != null) {
                String[] names = (String[]) configProperties.get("TW_Name");
                for (int i = 0; i < names.length; i++) {
                    nameBuffer.append(",");
                    nameBuffer.append(names[i]);
                }
            }
        }
        if (marketString.indexOf("07") > -1 || marketString.indexOf("08") > -1) {
            if (codeBuffer.length() > 0) {
                codeBuffer.append(",");
                nameBuffer.append(",");
            }
            codeBuffer.append("CN");
            nameBuffer.append(messageProperties.getProperty("CHINA_MARKET"));
        }
        if (marketString.indexOf("09") > -1) {
            if (codeBuffer.length() > 0) {
                codeBuffer.append(",");
                nameBuffer.append(",");
            }
            codeBuffer.append("09");
            nameBuffer.append(messageProperties.getProperty(CommonInfo.HKType.equalsIgnoreCase("2") ? "HK_MARKET_DELAY"
                    : "HK_MARKET"));
        }
        if (marketString.indexOf("11") > -1 || marketString.indexOf("12") > -1 || marketString.indexOf("13") > -1) {
            if (codeBuffer.length() > 0) {
                codeBuffer.append(",");
                nameBuffer.append(",");
            }
            codeBuffer.append("US");
            nameBuffer.append(messageProperties.getProperty(CommonInfo.USType.equalsIgnoreCase("2") ? "US_MARKET_DELAY"
                    : "US_MARKET"));
        }
        if (marketString.indexOf("03") > -1 || marketString.indexOf("12") > -1 || marketString.indexOf("13") > -1) {
            if (codeBuffer.length() > 0) {
                codeBuffer.append(",");
                nameBuffer.append(",");
            }
            codeBuffer.append("US");
            nameBuffer.append(messageProperties.getProperty(!CommonInfo.USType.equalsIgnoreCase("2") ? "US_MARKET"
                    : "US_MARKET_DELAY"));
        }
        return new String[]{codeBuffer.toString(), nameBuffer.toString()};
    }

    /**
     * Paints the view with the app-wide action bar color; null is ignored.
     */
    public static void setActionbarbg(View view) {
        if (view == null) return;
        view.setBackgroundColor(CommonInfo.ActionbarColor);
    }

    /**
     * Posts to the UI thread, because window flags must be changed there, then adds or clears
     * FLAG_KEEP_SCREEN_ON. It shares CommonInfo.wakeLocked with wakeScreenLock.
     */
    public static void wakeScreenLockV2(final Activity activity, final boolean v) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (true == v) {
                    CommonInfo.wakeLocked = true;
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    CommonInfo.wakeLocked = false;
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });


    }

    /**
     * Wraps an event name and config into an EventManager bundle. It is delivered only when the
     * activity implements IFunction; otherwise nothing happens.
     */
    private static void setNewFragment(Activity aActivity, String event, Bundle config) {
        Bundle bundle_1 = new Bundle();
        bundle_1.putString("FunctionType", "EventManager");
        bundle_1.putString("FunctionEvent", event);
        bundle_1.putBundle("Config", config);
        if (aActivity instanceof IFunction) ((IFunction) aActivity).doFunctionEvent(bundle_1);
    }

    /**
     * Opens the main menu that fits the product type and marks the status as 3. On the first entry
     * after login, the first-run preference may instead apply a show mode or open a default
     * function screen.
     */
    public static void intoMenu(final Activity aActivity) {
        SharePreferenceManager spManager = new SharePreferenceManager(aActivity);
        spManager.loadPreference();
        Properties config = CommonUtility.getConfigProperties(aActivity);
        CommonInfo.setStatus(3);
        if (CommonInfo.productType == CommonInfo.VERSION_ANDROID_TV) {
            setNewFragment(aActivity, "TVMainMenu", new Bundle());
        } else if (CommonInfo.productType == CommonInfo.VERSION_NEW_EASY) {
            setNewFragment(aActivity, "NewEasyMenu", new Bundle());
        } else {
            // A product with a custom first-login view skips the standard Menu fragment here.
            if (!TradeImpl.login.getCustomFirstLoginView()) {
                setNewFragment(aActivity, "Menu", new Bundle());
            }

            if (TradeImpl.login.isLogin() || CommonInfo.productType == CommonInfo.VERSION_MTK) {
                // The first-run flag defaults to SYSTEM_SETTING_IS_FIRST_GO_TO from config, read
                // as a boolean, when the preference has never been written.
                if (spManager.getBoolean(SharePreferenceKey.IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING,
                        Boolean.parseBoolean(config.getProperty("SYSTEM_SETTING_IS_FIRST_GO_TO", "false")))) {
                    // A develop_show_mode string with a single value is parsed as
                    // CommonInfo.showMode. A comma list opens the default_function screen instead,
                    // so the single value must be an integer.
                    if (aActivity.getResources().getString(R.string.develop_show_mode)
                            .split(",").length == 1)
                        CommonInfo.showMode = Integer.parseInt(aActivity.getResources().getString(R.string.develop_show_mode));
                    else setNewFragment(aActivity, aActivity.getResources().getString(R.string.default_function), new Bundle());
                }
                // The flag is cleared after the first qualifying pass, so the first-run branch
                // runs only once per install.
                spManager.putBoolean(SharePreferenceKey.IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING, false);
            }
        }
    }

    /**
     * Chooses between the fingerprint prompt and the menu. Fingerprint handling starts only when
     * the FingerTouch preference exists, the device supports fingerprints and a finger is
     * enrolled; otherwise the menu opens directly.
     */
    public static void onStartMenu(Activity activity, IFunction function) {
        if (TradeImpl.other.getPreference(activity, "FingerTouch") != null && TradeImpl.other.isFingerprintSupport()
                && TradeImpl.other.hasRegisteredFinger()) {
            FinanceDatabase database = (FinanceDatabase) SQLiteHelperFactory.getSQLiteHelper(activity,
                    SQLiteHelperFactory.Database.FinanceDatabase);
            // The stored fingerprint record is keyed by the encrypted branch and account for
            // account logins, or by the personal ID (optionally prefixed with the branch) for the
            // other login path.
            String accountKey;
            if (TradeImpl.account.isAccountLogin()) {
                accountKey = CryptUtil.encryptString(TradeImpl.account.getKeyInBID() + "-" + TradeImpl.account.getKeyInAC());
            } else {
                accountKey = CryptUtil.encryptString(TradeImpl.account.getPersonalID());
                if (TradeImpl.accInfo.getMuitiFinger()) {
                    accountKey = CryptUtil.encryptString(TradeImpl.account.getKeyInBID() + "-"
                            + TradeImpl.account.getPersonalID());
                }
            }
            boolean touchDataExist = database.isTouchDataExist(accountKey, CommonInfo.prodID);
            boolean touchDataForUsed = database.isTouchDataForUsed(accountKey, CommonInfo.prodID);
            // When a record exists and the encrypted current password differs from the stored one,
            // the record is rewritten with the current password and its in-use flag kept, so
            // fingerprint login keeps working after a password change.
            if (touchDataExist) {
                // 密碼有變更時更新指紋登入資料
                String password = CryptUtil.encryptString(TradeImpl.account.getPWD());
                if (!password.equals(database.getTouchDataForCode(accountKey, CommonInfo.prodID))) {
                    database.addTouchData(accountKey, password, CommonInfo.prodID, touchDataForUsed ? "1" : "0");
                } else {
                    String currentPassword = CryptUtil.encryptString(TradeImpl.account.getPWD());
                    if (!currentPassword.equals(database.getTouchDataForCode(accountKey, CommonInfo.prodID))) {
                        database.addTouchData(accountKey, currentPassword, CommonInfo.prodID, touchDataForUsed ? "1" : "0");
                    }
                }
            }
            // A record already in use goes straight to the menu. Otherwise the bottom menu is set
            // and the FingerTouch screen opens, unless FINGER_TOUCH_SHOW has been turned off.
            if (touchDataForUsed) {
                intoMenu(activity);
            } else {
                function.setBottomMenu();
                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                if (manager.getBoolean(SharePreferenceKey.FINGER_TOUCH_SHOW, true)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FingerTouch");
                    Bundle config = new Bundle();
                    config.putBoolean("Back", false);
                    bundle.putBundle("Config", config);
                    function.doFunctionEvent(bundle);
                } else {
                    intoMenu(activity);
                }
            }
        } else {
            intoMenu(activity);
        }
    }

    /**
     * OSF project。
     *
     * @param productCode OSF產品代碼
     * @return 是否為OSF產品。
     */
    public static boolean isOSFProduct(String productCode) {
        // True when the product code contains ".IF" or ".IO" anywhere; "ABC.IF" is true, and a
        // null code throws.
        return productCode.indexOf(".IF") > -1 || productCode.indexOf(".IO") > -1;
    }

    public static CharSequence getDescriptionText(STKItem item, Properties msgProperties) {
        return getDescriptionText(item, msgProperties, false);
    }

    /**
     * Colors each comma-separated status label with the matching entry of getDescriptionColor and
     * keeps the separating commas white. An empty description returns "".
     */
    public static CharSequence getDescriptionText(STKItem item, Properties msgProperties, boolean info) {
        String desc = getDescription(item, msgProperties, info);
        if (desc.equals("")) return "";
        int[] color = getDescriptionColor(item, info);
        String[] descs = desc.split(",");
        SpannableStringBuilder fUp = new SpannableStringBuilder();
        // Only as many labels as there are colors are shown. The color array has five slots, so a
        // sixth label is dropped.
        int minLength = Math.min(descs.length, color.length);
        int j;

        for (int i = 0; i < minLength; i++) {
            j = fUp.length();
            // For labels "A,B" in red and green, "A" spans 0..1 in red, the comma spans 1..2 in
            // white, and "B" spans 2..3 in green; ++j moves the start past the comma.
            if (j > 0) {
                fUp.append(",");
                fUp.setSpan(new ForegroundColorSpan(Color.WHITE), j, ++j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            fUp.append(descs[i]);
            fUp.setSpan(new ForegroundColorSpan(color[i]), j, j + descs[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return fUp;
    }

    public static String getDescription(STKItem item, Properties msgProperties) {
        return getDescription(item, msgProperties, false);
    }

    /**
     * Builds a comma-joined list of status labels from the item's classes and the productStatus
     * bit flags. Each set bit adds the message-property label named in its branch, in the fixed
     * order below.
     */
    public static String getDescription(STKItem item, Properties msgProperties, boolean info) {
        String classes = item == null ? "0" : item.classes;
        StringBuilder desc = new StringBuilder("");
        long productStatus;

        try {
            // With info set, the intraday odd-lot status field is read instead of the regular one.
            // An unparsable or null value is treated as no flags set.
            productStatus = info ? Long.parseLong(item.oddIntraProductStatus) : Long.parseLong(item.productStatus);
        } catch (Exception e) {
            productStatus = 0;
            e.printStackTrace();
        }

        boolean descSpit = false;

        //處置、注意
        if (classes != null && !classes.equals("0")) {
            // Classes 2-5 add the CLASS_DISPOSE label, and 1, 3 and 5 add CLASS_NOTICE, so classes
            // 3 and 5 add both.
            if (classes.equals("2") || classes.equals("3")
                    || classes.equals("4") || classes.equals("5")) {
                desc.append(msgProperties.getProperty("CLASS_DISPOSE"));
                descSpit = true;
            }
            if (classes.equals("1") || classes.equals("3")
                    || classes.equals("5")) {
                if (descSpit) {
                    desc.append(",");
                }
                desc.append(msgProperties.getProperty("CLASS_NOTICE"));
                descSpit = true;
            }
        }
        //TSE
        if ((productStatus & 0x20) > 0) {
            // descSpit records whether a label has been written yet; each label after the first is
            // preceded by a comma. Status 0x24, for example, yields the PROMOTE_EXCEPTION label, a
            // comma, then INCREASE_UP.
            if (descSpit) {
                desc.append(",");
            }
            desc.append(msgProperties
                    .getProperty("PROMOTE_EXCEPTION"));
            descSpit = true;
        }
        //TSE
        if ((productStatus & 0x40) > 0) {
            if (descSpit) {
                desc.append(",");
            }
            desc.append(msgProperties
                    .getProperty("PARTICULAR_EXCEPTION"));
            descSpit = true;
        }
        //漲停
        if ((productStatus & 0x4) > 0) {
            if (descSpit) {
                desc.append(",");
            }
            desc.append(msgProperties.getProperty("INCREASE_UP"));
            descSpit = true;
        }
        //跌停
        if ((productStatus & 0x2) > 0) {
            if (descSpit) {
                desc.append(",");
            }
            desc.append(msgProperties.getProperty("INCREASE_DN"));
            descSpit = true;
        }
        //十元以下
        if ((productStatus & 0x10) > 0) {
            if (descSpit) {
                desc.append(",");
            }
            desc.append(msgProperties.getProperty("NOT_TEN_DOLLAR"));
            descSpit = true;
        }
        //暫停交易
        if ((productStatus & 0x1) > 0) {
            if (descSpit) {
                desc.append(",");
            }
            desc.append(msgProperties.getProperty("SUSPENDED_TRADE"));
            descSpit = true;
        }
        //第一次延後開盤（開盤前）
        if ((productStatus & 0x800) > 0) {
            if (descSpit) {
                desc.append(",");
            }
            desc.append(msgProperties.getProperty("DELAY_OPEN"));
            descSpit = true;
        }
        //延後收盤（盤中）
        if ((productStatus & 0x8) > 0) {
            if (descSpit) {
                desc.append(",");
            }
            desc.append(msgProperties.getProperty("DELAY_CLOSE"));
            descSpit = true;
        }

        // In info mode the 0x80 label appears only when odd-lot day trading is enabled. Bit 0x200
        // then picks between the CAN_REALTIME_SELL and CAN_FIRST_SELL labels.
        if (!info || CommonInfo.enableOddLotDayTrading) {
            //先賣後買
            if ((productStatus & 0x80) > 0) {
                String first_sell;
                //可即時回報先賣後買
                if ((productStatus & 0x200) > 0) {
                    first_sell = msgProperties.getProperty("CAN_REALTIME_SELL");
                } else {
                    first_sell = msgProperties.getProperty("CAN_FIRST_SELL");
                }

                if (descSpit) {
                    desc.append(",");
                }

                desc.append(first_sell);
                descSpit = true;
            }
        }

        //外幣交易
        if ((productStatus & 0x400) > 0 && item.currencyName != null) {
            // The 0x400 flag shows the item's currency name and is skipped when the item has none.
            if (descSpit) {
                desc.append(",");
            }
            desc.append(item.currencyName);
            descSpit = true;
        }

        return desc.toString();
    }

    public static int[] getDescriptionColor(STKItem item) {
        return getDescriptionColor(item, false);
    }

    /**
     * Returns colors aligned by position with the labels of getDescription. Slots fill from index
     * 0 in the same flag order, and unused slots stay white.
     */
    public static int[] getDescriptionColor(STKItem item, boolean info) {
        String classes = item == null ? "0" : item.classes;
        long productStatus;
        // Fixed at five slots, which limits how many labels getDescriptionText can color.
        int[] value = new int[5];

        try {
            productStatus = info ? Long.parseLong(item.oddIntraProductStatus) : Long.parseLong(item.productStatus);
        } catch (Exception e) {
            productStatus = 0;
            e.printStackTrace();
        }

        int ptr = 0;

        for (int i = 0; i < value.length; i++) {
            value[i] = Color.WHITE;
        }

        // Both class checks give red; for classes 3 and 5 the two entries take two slots.
        if (!classes.equals("0")) {
            if (classes.equals("1") || classes.equals("3")
                    || classes.equals("5")) {
                value[ptr++] = Color.RED;
            }

            if (classes.equals("2") || classes.equals("3")
                    || classes.equals("4") || classes.equals("5")) {
                value[ptr++] = Color.RED;
            }
        }

        //TSE
        if ((productStatus & 0x20) > 0) {
            value[ptr++] = Color.RED;
        }
        //TSE
        if ((productStatus & 0x40) > 0) {
            value[ptr++] = Color.RED;
        }
        //漲停
        if ((productStatus & 0x4) > 0) {
            value[ptr++] = Color.RED;
        }
        //跌停
        if ((productStatus & 0x2) > 0) {
            // Bit 0x2 is the only flag colored green; 0x10 stays white and the later flags are
            // yellow.
            value[ptr++] = Color.GREEN;
        }
        //十元以下
        if ((productStatus & 0x10) > 0) {
            value[ptr++] = Color.WHITE;
        }
        //暫停交易
        if ((productStatus & 0x1) > 0) {
            value[ptr++] = Color.YELLOW;
        }
        //第一次延後開盤（開盤前）
        if ((productStatus & 0x800) > 0) {
            value[ptr++] = Color.YELLOW;
        }
        //延後收盤（盤中）
        if ((productStatus & 0x8) > 0) {
            value[ptr++] = Color.YELLOW;
        }

        if (!info || CommonInfo.enableOddLotDayTrading) {
            //先賣或即時回報先賣後買
            if ((productStatus & 0x80) > 0) {
                value[ptr++] = Color.YELLOW;
            }
        }

        //外幣交易
        if ((productStatus & 0x400) > 0) {
            value[ptr] = Color.YELLOW;
        }

        return value;
    }

    /**
     * Thin wrappers over the activity's Resources for resources, colors, integers and drawables by
     * id.
     */
    public static Resources getRes(Activity aActivity) {
        return aActivity.getResources();
    }

    public static int getResColor(Activity aActivity, int resId) {
        return aActivity.getResources().getColor(resId);
    }

    public static int getResInteger(Activity aActivity, int resId) {
        return aActivity.getResources().getInteger(resId);
    }

    public static Drawable getResDrawable(Activity aActivity, int resId) {
        return aActivity.getResources().getDrawable(resId);
    }

    /**
     * An item supports alerts when ALERT_LIST.lst has an entry for its market type and type joined
     * with no separator (e.g. "0102"), and the resource flag for its HK, US, China or overseas
     * group is on.
     */
    public static boolean isSupportAlert(Context context, STKItem stkItem) {
        String val;
        if (stkItem == null || stkItem.marketType == null)
            val = null;
        else val = getAlertConfFile(context, stkItem.marketType + stkItem.type);

        // No alert entry, a null item or a null market type means no alert support, before any
        // regional flag is read.
        if (val == null)
            return false;

        if (STKItem.isHkItem(stkItem))
            if (!context.getResources().getBoolean(R.bool.IsAlertEnableHK))
                return false;

        if (STKItem.isUSItem(stkItem))
            if (!context.getResources().getBoolean(R.bool.IsAlertEnableUS))
                return false;

        if (STKItem.isChinaItem(stkItem))
            if (!context.getResources().getBoolean(R.bool.IsAlertEnableCN))
                return false;

        if (STKItem.isOverseasItem(stkItem))
            if (!context.getResources().getBoolean(R.bool.IsAlertEnableOversea))
                return false;

        return true;
    }

    /**
     * Concatenates the decimal char codes of the string and parses the result as a long, so
     * equal-length digit strings keep their numeric order. "2002" becomes 50484850, and null gives
     * -1.
     */
    private static long getStringAsciiValue(String pStr) {
        if (pStr == null) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        int strLen = pStr.length();
        for (int i = 0; i < strLen; i++) {
            sb.append((int) pStr.charAt(i));
        }
        return Long.parseLong(sb.toString());
    }

    /**
     * Looks up code in ALERT_LIST.lst, a UTF-8 file of key=value lines separated by CRLF. An exact
     * key match wins, then a numeric range key "min-max", then a two-character prefix key
     * containing "**".
     */
    public static String getAlertConfFile(Context context, String code) {
        if (code == null) {
            return null;
        }

        // A missing file or a null code gives null without parsing.
        byte[] data = CommonUtility.loadFile (context, "ALERT_LIST.lst");

        if (data == null) {
            return null;
        }

        String result = null;
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = Utility.readString(data);
            e.printStackTrace();
        }
        Hashtable<String, String> list = new Hashtable<String, String>();

        String[] temp = result.split("\r\n");
        for (int i = 0; i < temp.length; i++) {
            // 國外國家代號 + EXTRA_DESCRIPTION 國外商品代號 + EMAIL_URL 國內國家代號 + 商品類別 +
            // EXTRA_DESCRIPTION 國內商品代號 + 商品類別 + EMAIL_URL
            int j = temp[i].indexOf("=");
            // The key is the text before the first '=' and the value is everything after it, so
            // values may contain further '=' characters. Later duplicate keys overwrite earlier
            // ones.
            list.put(temp[i].substring(0, j), temp[i].substring(j + 1));
        }

        if (list.containsKey(code)) {
            return list.get(code);
        }

        // Ranges apply only to all-digit codes. With key "2002-2371", code "2100" maps to
        // 50494848, which lies between 50484850 and 50515549, so the range matches.
        if (allDigits(code)) {
            for (String key : list.keySet()) {
                // 國內國外商品, 商品範圍設定 2002-2371
                // 商品範圍
                if (key.contains("-")) {
                    // Hashtable iteration order is not fixed, so when several ranges contain the
                    // code, which one is returned is unspecified.
                    int j = key.indexOf("-");
                    String min = key.substring(0, j).trim();
                    String max = key.substring(j + 1).trim();
                    long cc = getStringAsciiValue(code);
                    if (cc >= getStringAsciiValue(min)
                            && cc <= getStringAsciiValue(max)) {
                        return list.get(key);
                    }
                }
            }
        }

        // 均無符合條件時,取得該國家代號的 EXTRA_DESCRIPTION + EMAIL_URL
        String country = code.substring(0, 2);
        // The fallback compares the code's first two characters with the first two characters of
        // each key containing "**"; the code "US123" matches a key "US**".
        for (String key : list.keySet()) {
            // 國家代號設定 US**
            if (key.contains("**")) {
                String market = key.substring(0, 2);
                if (market.equals(country)) {
                    return list.get(key);
                }
            }
        }

        return null;
    }

    /**
     * Turns five-day trend ticks into the diagram's scaled points. The price axis is centred on
     * the close, with the high and low made symmetric around it, and each tick's time is mapped to
     * a five-minute index. Any parse error clears the diagram instead.
     */
    public static void setDiagramAA5Dtrend(AA5Dtrend aa5Dtrend,
                                           DiagramAA5Dtrend diagramAA5Dtrend, STKItem stkItem) {
        if (aa5Dtrend != null) {
            try {
                String max = null;
                String min = null;
                String volume = null;
                DiagramAA5DtrendObject info = new DiagramAA5DtrendObject();
                float maxObject = -Float.MAX_VALUE, minObject = Float.MAX_VALUE;
                float maxVolume = -Float.MAX_VALUE;
                ArrayList<DiagramAA5DtrendObject> objects = new ArrayList<DiagramAA5DtrendObject>();
                float close;
                // The center price is aa5Dtrend.close, or the item's open when the close is
                // missing. The rescaling further down still reads aa5Dtrend.close directly.
                if (aa5Dtrend.close != null)
                    close = Float.parseFloat(aa5Dtrend.close);
                else
                    close = Float.parseFloat(stkItem.open);

                // 資料有問題拋出錯誤
                String[] dates = aa5Dtrend.td5.split(",");
                // Each comma item of tt5 holds 4-digit HHMM values, split by the loop below.
                // "08451345" gives [845, 1345]; two sessions need 8 values.
                String[] mTimeRange = aa5Dtrend.tt5.split(",");
                ArrayList<ArrayList<Integer>> totalTimeRange = new ArrayList<ArrayList<Integer>>();
                for (int i = 0; i < mTimeRange.length; i++) {
                    ArrayList<Integer> timeRange = new ArrayList<Integer>();
                    for (int j = 0; j < mTimeRange[i].length() / 4; j++) {
                        timeRange.add(Integer.parseInt(mTimeRange[i].substring(
                                j * 4, (j + 1) * 4)));
                    }
                    totalTimeRange.add(timeRange);

                }
                // One pass finds the highest high, the lowest low and the largest volume, with the
                // day and time of the extremes. An unparsable volume counts as 0.
                if (aa5Dtrend.tick != null) {
                    // max–min–volume init
                    for (int i = 0; i < aa5Dtrend.tick.length; i++) {
                        float high = Float.parseFloat(aa5Dtrend.tick[i].high);
                        float low = Float.parseFloat(aa5Dtrend.tick[i].low);
                        float curVolume;
                        if (aa5Dtrend.tick[i].volume != null)
                            try {
                                curVolume = Float
                                        .parseFloat(aa5Dtrend.tick[i].volume);
                            } catch (NumberFormatException numberEx) {
                                curVolume = 0f;
                            }
                        else
                            curVolume = 0f;
                        if (high > maxObject) {
                            max = aa5Dtrend.tick[i].high;

                            info.maxTradeDay = aa5Dtrend.tick[i].td;
                            info.maxTradeTime = aa5Dtrend.tick[i].time;
                            maxObject = high;
                        }
                        if (low < minObject) {
                            min = aa5Dtrend.tick[i].low;
                            info.minTradeDay = aa5Dtrend.tick[i].td;
                            info.minTradeTime = aa5Dtrend.tick[i].time;
                            minObject = low;
                        }
                        if (curVolume > maxVolume) {
                            volume = aa5Dtrend.tick[i].volume;
                            maxVolume = curVolume;
                        }
                    }
                    // Scales are compared so the rescaled bound keeps the most decimal places
                    // among close, max and min, truncated with ROUND_DOWN.
                    BigDecimal maxBigDecimal = new BigDecimal(max);
                    BigDecimal minBigDecimal = new BigDecimal(min);
                    BigDecimal closeBigDecimal = new BigDecimal(aa5Dtrend.close);

                    BigDecimal maxDif = maxBigDecimal.subtract(closeBigDecimal);
                    BigDecimal minDif = minBigDecimal.subtract(closeBigDecimal);
                    int maxScale = closeBigDecimal.scale();
                    if (minBigDecimal.scale() > maxScale) {
                        maxScale = minBigDecimal.scale();
                    }
                    if (maxBigDecimal.scale() > maxScale) {
                        maxScale = maxBigDecimal.scale();
                    }
                    // 以昨收為中心讓上下幅度對稱
                    if (maxDif.abs().compareTo(minDif.abs()) > 0) {
                        // Makes the range symmetric around the close. With close 100, max 103 and
                        // min 98, the larger gap 3 moves min to 97, so both halves of the chart
                        // span 3.
                        minBigDecimal = closeBigDecimal.subtract(maxDif.abs())
                                .setScale(maxScale, BigDecimal.ROUND_DOWN);
                        minObject = minBigDecimal.floatValue();
                        min = minBigDecimal.toPlainString();
                    }

                    if (maxDif.abs().compareTo(minDif.abs()) < 0) {
                        maxBigDecimal = closeBigDecimal.add(minDif.abs())
                                .setScale(maxScale, BigDecimal.ROUND_DOWN);
                        maxObject = maxBigDecimal.floatValue();
                        max = maxBigDecimal.toPlainString();
                    }

                }
                // th walks the tick array once across all days; ticks must be grouped in the order
                // of the dates in td5, because a day's loop stops at the first tick of another
                // day.
                int index = 0, th = 0;

                // 百分比座標計算
                for (int i = 0; i < dates.length; i++) {
                    String daily = dates[i];
                    // Each pair of tt5 values is one session; timeLen of 2 means two sessions
                    // within the day.
                    int timeLen = totalTimeRange.get(i).size() / 2;
                    while (aa5Dtrend.tick != null && th < aa5Dtrend.tick.length) {
                        AA5DtrendItem d = aa5Dtrend.tick[th];

                        if (d.td.equals(daily)) {
                            // Ticks carry a timestamp whose characters 8..12 are HHMM, so d.time
                            // needs at least 12 characters.
                            int time = Integer.parseInt(d.time.substring(8, 12));
                            float checkClose = Float.parseFloat(d.close);
                            float checkHigh = Float.parseFloat(d.high);
                            float checkLow = Float.parseFloat(d.low);
                            // 跨日時間：若不大於第一個時間區間，補上2400以列入計算
                            time = (time > totalTimeRange.get(i).get(0)) ? time : 2400 + time;
                            // A time not after the first session's start is treated as past
                            // midnight and gets 2400 added. With a start of 1500, a tick at 0030
                            // becomes 2430, so its minute difference stays positive.
                            DiagramAA5DtrendObject dtrendInfo = new DiagramAA5DtrendObject();

                            // 兩個時間區間時，第二區間要接在第一區間之後計算
                            if (timeLen == 2
                                    && time > (int) totalTimeRange.get(i).get(2)) {
                                // A tick after the second session's start is placed after the
                                // whole first session. With sessions 0900-1130 and 1300-1500, a
                                // tick at 1310 gets 150 + 10 = 160 minutes, giving idx 32.
                                index = getTotalDiff5Minute(totalTimeRange
                                        .get(i).get(0), totalTimeRange.get(i)
                                        .get(1))
                                        + getTotalDiff5Minute(
                                        totalTimeRange.get(i).get(2), time);
                            } else {
                                index = getTotalDiff5Minute(totalTimeRange.get(i).get(0), time);
                            }

                            // Index is minutes since the first session's start divided by 5, using
                            // integer division: 14 minutes gives idx 2.
                            dtrendInfo.idx = index / 5;
                            dtrendInfo.tradeDay = d.td;
                            // Price positions are signed fractions of the half-range. With close
                            // 100 and the range 97..103, a close of 101.5 gives 0.5 and 98.5 gives
                            // -0.5.
                            if (checkClose > close)
                                dtrendInfo.percentPriceY = (checkClose - close)
                                        / (maxObject - close);
                            else if (checkClose < close)
                                dtrendInfo.percentPriceY = -(checkClose - close)
                                        / (minObject - close);
                            else
                                dtrendInfo.percentPriceY = 0f;
                            if (checkHigh > close)
                                dtrendInfo.percentHighY = (checkHigh - close)
                                        / (maxObject - close);
                            else if (checkClose < close)
                                dtrendInfo.percentHighY = -(checkHigh - close)
                                        / (minObject - close);
                            else
                                dtrendInfo.percentHighY = 0f;
                            if (checkLow > close)
                                dtrendInfo.percentLowY = (checkLow - close)
                                        / (maxObject - close);
                            else if (checkLow < close)
                                dtrendInfo.percentLowY = -(checkLow - close)
                                        / (minObject - close);
                            else
                                dtrendInfo.percentLowY = 0f;

                            // Volume is a fraction of the largest volume; a largest volume of 0
                            // gives 0 for every tick.
                            if (maxVolume == 0)
                                dtrendInfo.percentVolumeY = 0f;
                            else
                                dtrendInfo.percentVolumeY = Float
                                        .parseFloat(d.volume) / maxVolume;
                            dtrendInfo.tradeTime = d.time;
                            objects.add(dtrendInfo);
                            th++;
                        } else {
                            break;
                        }
                    }
                }

                // A null view skips drawing; the computation above still runs.
                if (diagramAA5Dtrend != null) {
                    diagramAA5Dtrend.setRecentFiveDay(aa5Dtrend.td5);
                    diagramAA5Dtrend.setValue(aa5Dtrend.close, max, min, volume);
                    diagramAA5Dtrend.setRangeTime(aa5Dtrend.tt5);
                    diagramAA5Dtrend.setMinMaxObject(info);
                    diagramAA5Dtrend.setDiagramData(objects);
                    diagramAA5Dtrend.invalidate();
                }

            } catch (Exception e) {
                // 隱藏畫面
                e.printStackTrace();
                // Any failure, such as a malformed number, a missing tick field or a short
                // timestamp, resets every diagram input to null and redraws, so no partial data is
                // shown.
                if (diagramAA5Dtrend != null) {
                    diagramAA5Dtrend.setRecentFiveDay(null);
                    diagramAA5Dtrend.setValue(null, null, null, null);
                    diagramAA5Dtrend.setRangeTime(null);
                    diagramAA5Dtrend.setMinMaxObject(null);
                    diagramAA5Dtrend.setDiagramData(null);
                    diagramAA5Dtrend.invalidate();
                }
            }
        } else {
            // No trend data: the diagram is cleared the same way as after a failure.
            if (diagramAA5Dtrend != null) {
                diagramAA5Dtrend.setRecentFiveDay(null);
                diagramAA5Dtrend.setValue(null, null, null, null);
                diagramAA5Dtrend.setRangeTime(null);
                diagramAA5Dtrend.setMinMaxObject(null);
                diagramAA5Dtrend.setDiagramData(null);
                diagramAA5Dtrend.invalidate();
            }
        }
    }

    /**
     * Returns the minutes from start to end, both as HHMM integers, borrowing an hour when the
     * minutes go negative. From 945 to 1010: 1 hour and -35 minutes become 0 hours and 25 minutes,
     * so 25.
     */
    private static int getTotalDiff5Minute(int start_time, int end_time) {
        int hr = end_time / 100 - start_time / 100;
        int min = end_time % 100 - start_time % 100;
        if (min < 0) {
            hr = hr - 1;
            min = 60 + min;
        }
        min = hr * 60 + min;
        return min;
    }

    /**
     * Maps the send codes -1, -2 and -4 to their message-property texts; any other code is
     * returned as its number, so -3 gives "-3".
     */
    public static String getSendTelegramErrorMessage(Context context, int code) {
        Properties msgProperties = CommonUtility.getMessageProperties(context);
        if (-1 == code) {
            return msgProperties.getProperty("ZIPError");
        } else if (-2 == code) {
            return msgProperties.getProperty("NoFindSocket");
        } else if (-4 == code) {
            return msgProperties.getProperty("NoFindServerType");
        }
        return String.valueOf(code);
    }

    /**
     * Draws the view into a cached RGB_565 bitmap and writes it as stockapp/<namePostfix>.png
     * under external storage. Returns true when the write finishes and false on a file error.
     */
    public static boolean saveScreenshot(View root, String namePostfix) {

        // The bitmap and its dirty flag are cached in the view's tags, so repeated screenshots of
        // the same view reuse one bitmap.
        Bitmap cacheBmp = (Bitmap) root.getTag(R.id.ScreenshotCacheBitmapKey);
        Boolean isDirty = (Boolean) root.getTag(R.id.ScreenshotCacheBitmapDirtyKey);

        // A view that has never been laid out, with width plus height equal to 0, is measured
        // unconstrained and laid out at its measured size so it can be drawn.
        if (root.getWidth() + root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }

        int width = root.getWidth();
        int height = root.getHeight();
        // A missing bitmap or a size change recycles the old bitmap and allocates a new one of the
        // current size.
        if (cacheBmp == null || cacheBmp.getWidth() != width || cacheBmp.getHeight() != height) {
            if (cacheBmp != null && !cacheBmp.isRecycled()) {
                cacheBmp.recycle();
            }
            cacheBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            root.setTag(R.id.ScreenshotCacheBitmapKey, cacheBmp);
            isDirty = true;
        }

        if (isDirty) {
        }

        // The bitmap is cleared to black first, because RGB_565 has no alpha and transparent areas
        // of the view would otherwise keep the previous image.
        cacheBmp.eraseColor(Color.BLACK);

        Canvas c = new Canvas(cacheBmp);
        root.draw(c);
        isDirty = false;
        root.setTag(R.id.ScreenshotCacheBitmapDirtyKey, isDirty);

        String fileName = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "stockapp";

        File appFolder = new File(fileName);
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        String filePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + "stockapp"
                + File.separator
                + namePostfix + ".png";

        FileOutputStream anOutput = null;

        try {
            File writeTo = new File(filePath);

            anOutput = new FileOutputStream(writeTo);

            // PNG is lossless, so the quality argument 0 has no effect on the result.
            cacheBmp.compress(Bitmap.CompressFormat.PNG, 0, anOutput);

            anOutput.flush();
            anOutput.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (anOutput != null) {
                try {
                    anOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares the PNG written by saveScreenshot under the same namePostfix through a chooser. It
     * does not check that the file exists, so saveScreenshot must run first.
     */
    public static void shareImage(Context context, String title, String namePostfix) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + "stockapp"
                + File.separator
                + namePostfix + ".png";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        intent.setType("image/*");
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Opens a chooser to share plain text, using the subject as both the extra subject and the
     * chooser title.
     */
    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Shows a simple alert dialog with the message; its button dismisses the dialog.
     */
    public static void showErrorMessage(Activity activity, String message) {
        DialogUtility.showSimpleAlertDialog(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, false).show();
    }

    /**
     * Opens an app-private file and returns its descriptor, or null if the file cannot be opened.
     */
    public static FileDescriptor loadFileDescriptor(Context context, String fileName) {
        try {
            return context.openFileInput(fileName).getFD();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes the byte range as UTF-8 and trims it. A bad range throws a RuntimeException, which
     * is caught and gives "", as does a missing charset.
     */
    public static String readString(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Null data gives null rather than "", unlike the ranged form.
     */
    public static String readString(byte[] data) {
        if (data == null)
            return null;

        return readString(data, 0, data.length);
    }

    /**
     * Encodes as UTF-8, or returns null if the charset is unavailable.
     */
    public static byte[] readBytes(String data) {
        try {
            return data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads a little-endian int from four bytes starting at offset: {0x02,0x01,0x00,0x00} gives
     * 258. It needs offset+3 to be within the array.
     */
    public static int getIntegerFromBytes(byte[] b, int offset) {
        return (b[offset + 0] & 0xff) |
                ((b[offset + 1] & 0xff) << 8) |
                ((b[offset + 2] & 0xff) << 16) |
                ((b[offset + 3] & 0xff) << 24);
    }

    /**
     * Inverse of getIntegerFromBytes: 258 becomes {0x02,0x01,0x00,0x00}, low byte first.
     */
    public static byte[] getBytesFromInteger(int value) {
        byte[] result = new byte[4];

        result[0] = (byte) (value & 0x000000ff);
        result[1] = (byte) ((value >> 8) & 0x000000ff);
        result[2] = (byte) ((value >> 16) & 0x000000ff);
        result[3] = (byte) ((value >> 24) & 0x000000ff);

        return result;
    }

    /**
     * Returns the active network's type name in upper case, replaced by the bundle's value for
     * that name when one is given. With no active network it returns "UNKNOW".
     */
    public static String getNetworkConnectionTypeName(Context context,
                                                      Bundle bundle) {
        NetworkInfo netInfo = getNetworkInfo(context);

        if (netInfo != null) {
            String typeName = netInfo.getTypeName().toUpperCase();
            if (bundle == null) {
                return typeName;
            } else {
                String value = bundle.getString(typeName);
                if (value == null) {
                    return typeName;
                } else {
                    return value;
                }
            }
        }
        return "UNKNOW";
    }

    /**
     * 當檢查網路連線狀態開關是否開啟，要先透過ConnectivityManager 去得到NetworkInfo，也就是網路資訊，如此才能獲得相關網路資訊。
     * (透過getNetworkInfo)
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // Returns the active network, or null when there is none.
        ConnectivityManager con =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return con.getActiveNetworkInfo();
    }

    /**
     * 目前使用中的網路是否為 Wi-Fi
     */
    public static boolean isWifiConnected(Context context) {
        // True only when the active network is connected and is of the Wi-Fi type.
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Checks if the network is available.
     *
     * @param context
     */
    public static boolean isNetworkAvailable(Context context) {
        // True when an active network exists and is both available and connected.
        NetworkInfo networkInfo = getNetworkInfo(context);

        if (null != networkInfo && true == networkInfo.isAvailable() && true == networkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Checks if the network info type is wi-fi or not.
     *
     * @param context
     */
    public static boolean checkNetworkInfoTypeIsWifi(Context context) {
        // Same test as isNetworkAvailable, plus the requirement that the type is Wi-Fi.
        NetworkInfo networkInfo = getNetworkInfo(context);

        if (null != networkInfo && true == networkInfo.isAvailable() && true == networkInfo.isConnected()) {
            if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Acquires or releases the shared Wi-Fi lock. It is not reference-counted, so repeated
     * acquires are undone by one release.
     */
    public static void keepWifiLock(Context context, boolean lock) {

        if (null == wifiLock) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock("StockApp");
            wifiLock.setReferenceCounted(false);
        }

        if (true == lock) {
            wifiLocked = true;
            wifiLock.acquire();
        } else {
            // A release without an earlier acquire is skipped thanks to wifiLocked.
            if (true == wifiLocked) {
                wifiLocked = false;
                wifiLock.release();
            }
        }
    }

    /**
     * Tells whether functionCode is in the pop-menu codes for the item. A null code is false, and
     * any exception during lookup also gives false.
     */
    public static boolean checkSupport(Context context, STKItem stkItem, String functionCode) {
        if (stkItem.code == null) {
            return false;
        }

        try {
            // Codes are reloaded when the item code changes or the cache is empty. A later call
            // with the same code reuses them even if its type or market type differs.
            if (null == itemCode || false == itemCode.equals(stkItem.code)
                    || null == functionCodes) {
                functionCodes = CommonUtility.getPopMenuCode(context, stkItem.type, stkItem.marketType,
                        stkItem.code);
            }

            itemCode = stkItem.code;

            if (null != functionCodes) {
                for (int i = 0; i < functionCodes.length; i++) {
                    if (functionCodes[i].equals(functionCode)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Starts the login flow, then writes the encrypted unique ID, prodID and IMEI to preferences.
     * The writes follow doLogin directly and do not wait for the login result.
     */
    public static void doDratetoLogin(Activity activity, ILoginFlowCallback callback) {
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        Properties msgProperties = CommonUtility.getMessageProperties(activity);
        Properties configProperties = CommonUtility.getConfigProperties(activity);
        DratetoLogin login = new DratetoLogin(activity, msgProperties, configProperties, callback);
        login.doLogin();
        manager.putString("UNIQUE_ID", CryptUtil.encryptString(CommonInfo.uniqueID));
        manager.putString("PROD_ID", CommonInfo.prodID);
        manager.putString("IMEI", PhoneInfo.imei);
    }

    /**
     * Shows the pause-and-resume dialog only when status bit 1 is set and a pause time exists. An
     * unparsable status counts as not paused.
     */
    public static void setPauseDialog(Activity activity, STKItem stkItem) {
        long status;
        try {
            status = Long.parseLong(stkItem.productStatus);
        } catch (Exception e) {
            status = 0;
        }

        if ((status & 1) > 0) {
            if (stkItem.pauseDealDateTime != null) {
                // Times are HHMMSS text split with colons: "093000" becomes "09:30:00".
                String pauseDealDateTime = stkItem.pauseDealDateTime.substring(0, 2) + ":" + stkItem.pauseDealDateTime.substring(2, 4) + ":" + stkItem.pauseDealDateTime.substring(4);
                String resumeDealDateTime;
                try {
                    // A null resume time, the value "999999", or a failure while formatting shows
                    // the pending label instead of a time.
                    if (stkItem.resumeDealDataTime == null) {
                        resumeDealDateTime = CommonUtility.getMessageProperties(activity).getProperty("DETAIL_QUOTE_PENDING", "未定");
                    } else if (stkItem.resumeDealDataTime.equals("999999")) {
                        resumeDealDateTime = CommonUtility.getMessageProperties(activity).getProperty("DETAIL_QUOTE_PENDING", "未定");
                    } else {
                        resumeDealDateTime = stkItem.resumeDealDataTime.substring(0, 2) + ":" + stkItem.resumeDealDataTime.substring(2, 4) + ":" + stkItem.resumeDealDataTime.substring(4);
                    }
                } catch (Exception e) {
                    resumeDealDateTime = CommonUtility.getMessageProperties(activity).getProperty("DETAIL_QUOTE_PENDING", "未定");
                }
                String msg1 = CommonUtility.getMessageProperties(activity).getProperty(
                        "DETAIL_QUOTE_PAUSE_TIME", "暫停時間:");
                String msg2 = CommonUtility.getMessageProperties(activity).getProperty(
                        "DETAIL_QUOTE_RESUME_TIME", "恢復時間:");

                DialogUtility
                        .showOneButtonAlertDialog(
                                activity,
                                android.R.drawable.ic_dialog_alert,
                                CommonUtility
                                        .getMessageProperties(activity)
                                        .getProperty(
                                                "DETAIL_QUOTE_PAUSE_DEAL",
                                                "此商品暫停交易"),
                                msg1 + pauseDealDateTime
                                        + "\n"
                                        + msg2 + resumeDealDateTime,
                                CommonUtility
                                        .getMessageProperties(activity)
                                        .getProperty(
                                                "CONFIRM",
                                                "確定"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }, false).show();
            }
        }
    }

    /**
     * 取得STKItem中,所有變更的值。
     *
     * @param oldItem 舊的STKItem數據
     * @param newItem 新的推播數據
     * @return 有變動的欄位,存入一個ArrayList<String>中
     */
    public static ArrayList<String> setPushFlag(STKItem oldItem, STKItem newItem, final String[] sequence) {
        // For each field name in sequence, checks whether the new value differs from the old one
        // (both non-null). Each change is recorded and copied into oldItem, so the next call
        // compares against the latest value.
        ArrayList<String> pushAnimationFlag = new ArrayList<String>();
        for (String item : sequence) {
            // With the sequence [NAME, BUY], an old buy of "10" and a new buy of "10.5", the
            // result is ["BUY"], and oldItem.buy becomes "10.5".
            if (item.equals("DEAL")) {
                //成交值
                if (oldItem.deal != null && newItem.deal != null
                        && !oldItem.deal.equals(newItem.deal)) {
                    pushAnimationFlag.add(item);
                    oldItem.deal = newItem.deal;
                }
            } else if (item.equals("UPDN_PRICE")) {
                //漲跌幅
                if (oldItem.upDnPrice != null && newItem.upDnPrice != null
                        && !oldItem.upDnPrice.equals(newItem.upDnPrice)) {
                    pushAnimationFlag.add(item);
                    oldItem.upDnPrice = newItem.upDnPrice;
                    continue;
                }
            }

            if (item.equals("RANGE")) {
                //累計漲跌百分比
                if (oldItem.range != null && newItem.range != null
                        && !oldItem.range.equals(newItem.range)) {
                    pushAnimationFlag.add(item);
                    oldItem.range = newItem.range;
                    continue;
                }
            }

            if (item.equals("NAME")) {
                //名稱
                if (oldItem.name != null && newItem.name != null
                        && !oldItem.name.equals(newItem.name)) {
                    pushAnimationFlag.add(item);
                    oldItem.name = newItem.name;
                    continue;
                }
            }

            if (item.equals("BUY")) {
                //買價
                if (oldItem.buy != null && newItem.buy != null
                        && !oldItem.buy.equals(newItem.buy)) {
                    pushAnimationFlag.add(item);
                    oldItem.buy = newItem.buy;
                    continue;
                }
            }

            if (item.equals("UPDN_PRICE")) {
                //漲跌幅
                if (oldItem.upDnPrice != null && newItem.upDnPrice != null
                        && !oldItem.upDnPrice.equals(newItem.upDnPrice)) {
                    pushAnimationFlag.add(item);
                    oldItem.upDnPrice = newItem.upDnPrice;
                }
            }
        }
        // Names are returned in the order they appear in sequence, and a name is added once per
        // listed entry that matched.
        return pushAnimationFlag;
    }

    /**
     * Takes characters 8..12 of a yyyyMMddHHmm-style string as HH:mm. The input needs at least 12
     * characters.
     */
    public static String getTIME(String date) {
        String nowTime = date.substring(8, 10) + ":"
                + date.substring(10, 12);
        return nowTime;
    }

    /**
     * Formats the same layout as yyyy/MM/dd, two spaces, then HH:mm.
     */
    public static String getDATE(String date) {
        String nowDate = date.substring(0, 4) + "/"
                + date.substring(4, 6) + "/" + date.substring(6, 8);
        String nowTime = date.substring(8, 10) + ":"
                + date.substring(10, 12);
        return nowDate + "  " + nowTime;
    }

    /**
     * Appends STKS to GSTKS when groupStock is true; otherwise returns GSTKS alone.
     */
    public static String getTrueGstks(final boolean groupStock, final String GSTKS, final String STKS) {
        return groupStock ? GSTKS + STKS : GSTKS;
    }

    /**
     * Saves the group and item strings under keys that include prodID and uniqueID, then updates
     * and reloads the custom-stock data.
     */
    public static void updateToPhoneDatabase(Context context, final String gstks, final String stks) {
        Logger.debug("updateToPhoneDatabase [START] == " + gstks + " ;; " + stks);
        DBUtility.saveData(context, "GSN" + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gstks);
        DBUtility.saveData(context, "LIST_STK" + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, stks);

        // initData runs after updateDb, so the in-memory lists reflect the stks just written.
        CustomStockUtilityV2.updateDb(context, CommonInfo.prodID, CommonInfo.uniqueID, stks, null);
        CustomStockUtilityV2.initData(context);

        // Group names are synced unless users may edit them or the product is a telecom build.
        if (!context.getResources().getBoolean(R.bool.IsOpenEditGroupName) && CommonInfo.productType != CommonInfo.VERSION_TELECOM)
            CustomStockUtilityV2.syncCustomListGroupName(context);

        Logger.debug("updateToPhoneDatabase [FINISH]");
    }

    /**
     * One wake lock is created and shared, so the release in wakeScreenLock acts on the lock that
     * was acquired; failures are caught and only logged.
     */
    private static PowerManager.WakeLock getWakeLock(Activity activity) {
        // The application context is used to get PowerManager, so the lock does not hold a
        // reference to the activity.
        if (screenWakeLock == null) {
            PowerManager pm = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
        }
        return screenWakeLock;
    }

    /**
     * Acquires or releases the shared screen wake lock and records the state in
     * CommonInfo.wakeLocked. That flag is shared with wakeScreenLockV2.
     */
    public static void wakeScreenLock(Activity activity, boolean v) {
        if (true == v) {
            CommonInfo.wakeLocked = true;
            try {
                PowerManager.WakeLock param = getWakeLock(activity);
                param.acquire();
            } catch (Exception error) {
                Log.e("wakeScreenLock", "acquire Error!!->" + error);
            }
        } else {
            // A release happens only while the flag is set, so a release without an earlier
            // acquire does nothing.
            if (true == CommonInfo.wakeLocked) {
                CommonInfo.wakeLocked = false;
                try {
                    PowerManager.WakeLock param = getWakeLock(activity);
                    param.release();
                } catch (Exception error) {
                    Log.e("wakeScreenLock", "release Error!!->" + error);
                }
            }
        }
    }

}
