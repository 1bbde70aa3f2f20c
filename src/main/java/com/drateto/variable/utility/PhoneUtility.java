/*
 * Fills the static fields of PhoneInfo from TelephonyManager, Settings, Bluetooth and
 * connectivity, and keeps a device identifier stored through DBUtility under CommonInfo.prodID +
 * "MyIMEI". init, getOldUniqueID and getNewUniqueID all write PhoneInfo.imei, so whichever runs
 * last decides its value; only the two ID methods set CommonInfo.hasUnique. Each
 * permission-guarded TelephonyManager read has its own try, so one SecurityException loses only
 * that field. The other helpers open the dialer, read a stream volume and format the current time.
 */
package com.drateto.variable.utility;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NetworkType;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.PhoneType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 讀取手機資訊與手機功能(撥號、音量)。
 */
public class PhoneUtility {

    /**
     * 讀取手機資訊填入 PhoneInfo。沒有權限或沒有電話功能時，該項目留空。
     */
    public static void init(Activity activity) {
        Context context = activity.getApplicationContext();
        PhoneInfo.model = Build.MODEL;
        PhoneInfo.sdkVersionCode = Build.VERSION.SDK_INT;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            PhoneInfo.countryIso = tm.getSimCountryIso();
            // operator and simOperator both take getSimOperator, while networkOperator comes from
            // the registered network.
            PhoneInfo.operator = tm.getSimOperator();
            PhoneInfo.simOperator = tm.getSimOperator();
            PhoneInfo.operatorName = tm.getNetworkOperatorName();
            PhoneInfo.networkOperator = tm.getNetworkOperator();
            PhoneInfo.phoneType = getPhoneType(tm.getPhoneType());
            PhoneInfo.networkRoaming = tm.isNetworkRoaming();
            try {
                // getNetworkType can throw SecurityException when the phone-state permission is
                // missing, and UNKNOWN is stored in that case.
                PhoneInfo.networkType = getNetworkType(tm.getNetworkType());
            } catch (SecurityException e) {
                PhoneInfo.networkType = NetworkType.UNKNOWN;
            }
            try {
                // imsi and subscriberId hold one value and are cleared together when the read is
                // refused.
                PhoneInfo.imsi = tm.getSubscriberId();
                PhoneInfo.subscriberId = PhoneInfo.imsi;
            } catch (SecurityException e) {
                PhoneInfo.imsi = null;
                PhoneInfo.subscriberId = null;
            }
            try {
                // A refused read sets imei to null, so the ANDROID_ID fallback below takes over.
                PhoneInfo.imei = tm.getDeviceId();
            } catch (SecurityException e) {
                PhoneInfo.imei = null;
            }
        } else {
            // Without a TelephonyManager only these two fields are set; the other SIM and network
            // fields keep whatever PhoneInfo already held.
            PhoneInfo.phoneType = PhoneType.NONE;
            PhoneInfo.networkType = NetworkType.UNKNOWN;
        }
        // 無法取得 IMEI 時以 ANDROID_ID 識別這支手機
        if (PhoneInfo.imei == null || PhoneInfo.imei.length() == 0) {
            PhoneInfo.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        try {
            // A null adapter means there is no Bluetooth hardware; bluetooth is true only when an
            // adapter exists and is on, and a refused permission counts as off.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            PhoneInfo.bluetooth = adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            PhoneInfo.bluetooth = false;
        }

        PhoneInfo.wifiStatusText = getWifiStatusText(context);
        // The default of 0 makes a missing setting read as off, and any non-zero value reads as
        // on.
        PhoneInfo.airMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        PhoneInfo.dataRoaming = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) != 0;
    }

    /**
     * 舊的識別碼：已存的識別碼，沒有時取 IMEI(取不到時用 ANDROID_ID)，並存起來。
     */
    public static void getOldUniqueID(Activity activity) {
        Context context = activity.getApplicationContext();
        // The key includes CommonInfo.prodID, so different prodID values keep separate stored IDs.
        String saved = DBUtility.loadData(context, CommonInfo.prodID + "MyIMEI");
        // A non-empty stored value wins and is neither written again nor checked against the
        // device.
        if (saved != null && saved.length() > 0) {
            PhoneInfo.imei = saved;
            CommonInfo.hasUnique = true;
            return;
        }
        String id = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                id = tm.getDeviceId();
            } catch (SecurityException e) {
                id = null;
            }
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // hasUnique is false only when neither IMEI nor ANDROID_ID was available; a null id still
        // goes to saveUniqueID, which clears PhoneInfo.imei but stores nothing.
        CommonInfo.hasUnique = id != null && id.length() > 0;
        saveUniqueID(context, id);
    }

    /**
     * Android Q 以後取不到 IMEI：以 ANDROID_ID 為識別碼(沒有時產生一組 UUID)，並存起來，之後沿用。
     * 可能較慢，呼叫端在背景執行。
     */
    public static void getNewUniqueID(Activity activity) {
        Context context = activity.getApplicationContext();
        // The stored key is not read here; the ANDROID_ID found now is the value that gets stored.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // 取不到裝置識別碼時 (改用亂數 UUID) 進選單前會提示一次
        CommonInfo.hasUnique = id != null && id.length() > 0;
        // hasUnique is computed before this fallback, so a generated UUID leaves it false.
        if (id == null || id.length() == 0) {
            // Removing the four dashes leaves 32 hex characters; for example
            // 3f2a9c1e-7b4d-4e8a-9c2f-5d6e7a8b9c0d becomes 3f2a9c1e7b4d4e8a9c2f5d6e7a8b9c0d.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        saveUniqueID(context, id);
    }

    /**
     * Always sets PhoneInfo.imei, even to null or empty, but saves only a non-empty id, so an
     * earlier stored value survives an empty one.
     */
    private static void saveUniqueID(Context context, String id) {
        PhoneInfo.imei = id;
        if (id != null && id.length() > 0) {
            DBUtility.saveData(context, CommonInfo.prodID + "MyIMEI", id);
        }
    }

    /**
     * Maps TelephonyManager phone-type codes to PhoneType strings; any other code, such as
     * PHONE_TYPE_SIP, becomes UNKNOWN.
     */
    private static String getPhoneType(int type) {
        switch (type) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                return PhoneType.CDMA;
            case TelephonyManager.PHONE_TYPE_GSM:
                return PhoneType.GSM;
            case TelephonyManager.PHONE_TYPE_NONE:
                return PhoneType.NONE;
            default:
                return PhoneType.UNKNOWN;
        }
    }

    /**
     * Only the listed 2G and 3G codes get names; other codes, such as NETWORK_TYPE_LTE, fall
     * through to UNKNOWN.
     */
    private static String getNetworkType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkType.GPRS;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkType.EDGE;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkType.UMTS;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.CDMA;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkType.EVDO_0;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkType.EVDO_A;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkType._1xRTT;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkType.HSDPA;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkType.HSUPA;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkType.HSPA;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.IDEN;
            default:
                return NetworkType.UNKNOWN;
        }
    }

    /**
     * Returns the name of the Wi-Fi NetworkInfo.State, for example CONNECTED; a missing service or
     * missing Wi-Fi info gives DISCONNECTED, and a refused permission gives UNKNOWN, the same text
     * as the UNKNOWN state.
     */
    private static String getWifiStatusText(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "DISCONNECTED";
        }
        try {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info == null) {
                return "DISCONNECTED";
            }
            return info.getState().name();
        } catch (SecurityException e) {
            return "UNKNOWN";
        }
    }

    /** 裝置是否能打電話 **/
    public static boolean isPhone(Activity activity) {
        // Returns true only when the telephony feature is declared and a TelephonyManager reports
        // a phone type other than NONE.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** 開啟撥號畫面並帶入號碼 **/
    public static void dialPhone(Activity activity, String phoneNumber) {
        // A null number does nothing; otherwise the number is trimmed, and ACTION_DIAL only fills
        // the dialer, so no call permission is used. With no dialer app, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        if (phoneNumber == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim()));
        activity.startActivity(intent);
    }

    /** 目前該音源的音量 **/
    public static int getPhoneVolume(Context context, int streamType) {
        // The result is in the stream's own steps, from 0 up to getStreamMaxVolume, not a
        // percentage; 0 is also returned when there is no AudioManager.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0;
        }
        return audioManager.getStreamVolume(streamType);
    }

    /** 依 pattern 格式回傳目前日期時間 **/
    public static String getSystemDate(String pattern) {
        // A new SimpleDateFormat is made on each call with the default locale and time zone; for
        // example the pattern "yyyyMMdd" gives an eight-digit date, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
