/*
 * Exposes static feature flags chosen once, when the class is first initialized, from the platform
 * SDK level: Build.VERSION.SDK is parsed to an int, every flag starts true, and the static block
 * clears each flag whose SDK level is below its threshold. For example, SDK 7 clears
 * isScreenLayoutSizeXLargeConfigable (7 < 9) and bIDENNetworkSupport (7 < 8) and keeps the rest
 * true, including bWebViewAppCacheEnabledSupport since 7 is not below 7.
 */
package com.drateto.widget.object;

import android.os.Build;

public class SupportInfo {

    private static final int CUPCAKE = 3;

    private static final int DONUT = 4;

    private static final int ECLAIR = 5;

    private static final int ECLAIR_0_1 = 6;

    private static final int ECLAIR_MR1 = 7;

    private static final int FROYO = 8;

    private static final int GINGERBREAD = 9;

    private static final int GINGERBREAD_MR1 = 10;

    public static final int PHONE_SCREEN = 320;

    public static final int TABLET_TWEENER = 480;

    public static final int TABLE_7INCH = 600;

    public static final int TABLE_10INCH = 720;

    public static final int PHONE_TYPE_CDMA = 2;

    public static final int NETWORK_TYPE_CDMA = 4;

    public static final int NETWORK_TYPE_EVDO_0 = 5;

    public static final int NETWORK_TYPE_EVDO_A = 6;

    public static final int NETWORK_TYPE_1xRTT = 7;

    public static final int NETWORK_TYPE_HSDPA = 8;

    public static final int NETWORK_TYPE_HSUPA = 9;

    public static final int NETWORK_TYPE_HSPA = 10;

    public static final int NETWORK_TYPE_IDEN = 11;

    public static boolean isScreenLayoutSizeConfigable = true;

    public static boolean isScreenLayoutSizeXLargeConfigable = true;

    public static boolean bCDMANetworkSupport = true;

    public static boolean bHSDPANetworkSupport = true;

    public static boolean bIDENNetworkSupport = true;

    public static boolean bWebViewBuiltInZoomControlsSupport = true;

    public static boolean bWebViewAppCacheEnabledSupport = true;

    /**
     * Must stay declared above the static block, because static initializers run in textual order
     * and the block reads this value. Integer.parseInt throws NumberFormatException on a
     * non-numeric SDK string, which would make class initialization fail.
     */
    private static int mSDK_INT = Integer.parseInt(Build.VERSION.SDK);

    static {
        if (mSDK_INT < DONUT)
            isScreenLayoutSizeConfigable = false;

        if (mSDK_INT < GINGERBREAD)
            isScreenLayoutSizeXLargeConfigable = false;

        if (mSDK_INT < DONUT)
            bCDMANetworkSupport = false;

        if (mSDK_INT < ECLAIR)
            bHSDPANetworkSupport = false;

        if (mSDK_INT < FROYO)
            bIDENNetworkSupport = false;

        if (mSDK_INT < ECLAIR_MR1)
            bWebViewAppCacheEnabledSupport = false;

        if (mSDK_INT < CUPCAKE)
            bWebViewBuiltInZoomControlsSupport = false;
    }
}
