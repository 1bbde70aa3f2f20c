/*
 * Static helpers for the login flow. The network checks ask ConnectivityManager about the active
 * connection, and getClientIP walks every interface address. The DES helpers pair javax.crypto
 * with this package's Base64, and encryptDES output without URL encoding is the form decryptDES
 * expects. The nested interfaces describe a sender that issues HTTP and get-file requests and
 * reports back through callbacks, and Logger gates android.util.Log output on bit flags set
 * through setDebug.
 */
package com.drateto.loginflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 小程式(登入流程)有的utility
 *
 */
public class FlowAssist {
    /**
     * Registered with a sender through TelegramSender.setTelegramCallback.
     */
    public interface TelegramCallback {
        public void onGetFileCallback(String fileName, byte status, byte[] version, byte[] fileData);
    }

    /**
     * Passed to both sendHttpRequest overloads: onHttpCallback gets result bytes for url, and
     * onHttpException gets a text result.
     */
    public interface HttpCallback {
        public void onHttpCallback(String url, byte[] result);

        public void onHttpException(String url, String result);
    }

    public interface TelegramSender {
        public void sendHttpRequest(String url, boolean useGet, int timeout, HttpCallback httpCallback);

        public void sendHttpRequest(String url, boolean useGet, HttpCallback httpCallback);

        public void sendGetFileCommand(String fileName, String getAccountInfo, String userId, String sign);

        public void setTelegramCallback(TelegramCallback telegramCallback);
    }

    /**
     * 以UTF-8做URL編碼，null時回傳"N/A"，編碼失敗時回傳原字串
     */
    public static String getURLEncode(String value) {
        // URLEncoder turns spaces into '+' and other unsafe characters into %XX, so "a b&c"
        // becomes "a+b%26c".
        String result = null;
        if (value == null) {
            return "N/A";
        }
        try {
            result = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
        return result;
    }

    /**
     * 使用DES做加密
     */
    public static String encryptDES(String code, String key, boolean useUrlEncode)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The UTF-8 bytes of key form the DES key, so decryptDES must be given the same key
        // string.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF8"), "DES");

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        // The cipher output is binary, so it is Base64-encoded to give printable text.
        byte[] sourceByte = cipher.doFinal(code.getBytes("UTF8"));

        Base64 base64 = new Base64();
        String result = base64.encode(sourceByte);

        // Base64 text may contain '+', '/' and '=', which URL encoding turns into %2B, %2F and %3D
        // so the value fits in a query string.
        if (useUrlEncode) {
            result = URLEncoder.encode(result, "UTF-8");
        }

        return result;
    }

    /**
     * 使用DES做解密
     */
    public static String decryptDES(String code, String key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Base64 base64 = new Base64();
        // Expects plain Base64 text. A URL-encoded value must be decoded first, because '%' is not
        // a Base64 character and Base64.decode throws RuntimeException on it.
        byte[] sourceByte = base64.decode(code);

        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF8"), "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        sourceByte = cipher.doFinal(sourceByte);

        return new String(sourceByte);
    }

    /**
     * <UL>
     * <LI>取得目前網路連線資訊
     * </UL>
     *
     * @return NetworkInfo
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo();
    }

    /**
     * <UL>
     * <LI>檢查連線類型是否為WIFI
     * </UL>
     *
     * @return boolean
     */
    public static boolean checkNetworkInfoTypeIsWifi(Context context) {
        boolean result = false;

        NetworkInfo networkInfo = getNetworkInfo(context);
        if (null != networkInfo) {
            // Counts as Wi-Fi only when the active network is available, connected and of
            // TYPE_WIFI; with no active network the result stays false.
            result = ((true == networkInfo.isAvailable())
                    && (true == networkInfo.isConnected())
                    && (ConnectivityManager.TYPE_WIFI == networkInfo.getType()));
        }

        return result;
    }

    /**
     * <UL>
     * <LI>取得目前網路連線狀態
     * </UL>
     *
     * @return String
     */
    public static String getNetworkConnectionTypeName(Context context, Bundle nameList) {
        String network_connectionTypeName = "UNKNOW";

        NetworkInfo networkInfo = getNetworkInfo(context);
        if (null != networkInfo) {
            // The type name is uppercased before the lookup, so nameList keys must be uppercase,
            // such as "WIFI". A missing key or a null nameList leaves the uppercase name, and no
            // active network gives "UNKNOW".
            network_connectionTypeName = networkInfo.getTypeName().toUpperCase();
            if (null != nameList) {
                String value = nameList.getString(network_connectionTypeName);
                if (null != value) {
                    network_connectionTypeName = value;
                }
            }
        }

        return network_connectionTypeName;
    }

    // 以網路狀態為基準判斷網路是否正常
    @SuppressLint("MissingPermission")
	public static boolean isNetworkAvailable(Context pContext) {
        boolean isNetAvailable = false;

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (null != connMgr) {
                NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
                // Checks the WiMAX network only when the active one is missing or not connected.
                // Any exception, such as a missing permission, leaves the result false.
                isNetAvailable = ((null != activeNetInfo) && (activeNetInfo.isConnected()));
                if (!isNetAvailable) {
                    NetworkInfo marineNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                    isNetAvailable = (marineNetInfo != null && marineNetInfo.isConnected());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isNetAvailable;
    }

    /**
     * 另外處理XML Predefined entity的問題
     */
    public static String convertXMLPredefinedEntity(String content) {
        // "&amp;" is replaced last so an escaped entity is unescaped only once: "&amp;lt;" becomes
        // "&lt;", whereas replacing "&amp;" first would end as "<". These regex patterns have no
        // special characters, so they match literally.
        return content.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"")
                .replaceAll("&apos;", "'")
                .replaceAll("&amp;", "&");
    }

    /**
     * 取得client的IP（最後一個非loopback位址）
     */
    public static String getClientIP() {
        String clientIP = null;

        try {
            // Visits every address of every interface and overwrites clientIP at each non-loopback
            // one, so the result is the last such address in enumeration order. It returns null
            // when there is none or the interfaces cannot be listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        clientIP = inetAddress.getHostAddress().toUpperCase();
                        // A non-IPv4 address with a '%' scope suffix is cut there, so
                        // "FE80::1%WLAN0" becomes "FE80::1"; one without '%' keeps the value
                        // already assigned.
                        if (!InetAddressUtils.isIPv4Address(clientIP)) {
                            int end = clientIP.indexOf('%');
                            if (end < 0) {
                                continue;
                            }

                            clientIP = clientIP.substring(0, end);
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }

        return clientIP;
    }

    public static class Logger {
        private static final String TAG = "Drateto";
        /**
         * Bit flags: 1 enables info and 2 enables debug, so 3 enables both, and the default 0 logs
         * nothing.
         */
        private static int mode;

        private static String merge(String message, Throwable e) {
            // A null message becomes "". A throwable appends a newline and its stack trace, so
            // "failed" with an IOException gives "failed\n" followed by the trace.
            String tail = message != null ? message : "";
            if (e != null) {
                tail += '\n' + Log.getStackTraceString(e);
            }

            return tail;
        }

        public static void setDebug(int mode) {
            Logger.mode = mode;
        }


        public static void info(String message) {
            info(message, null);
        }

        public static void info(String message, Throwable e) {
            if ((mode & 1) > 0) {
                String text = merge(message, e);
                Log.i(TAG, text);
            }
        }

        public static void debug(String message) {
            debug(message, null);
        }

        public static void debug(String message, Throwable e) {
            if ((mode & 2) > 0) {
                String text = merge(message, e);
                Log.d(TAG, text);
            }
        }
    }
}
