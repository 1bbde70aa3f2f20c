package com.drateto.variable.object;

/**
 * description : The enumeration of NetworkType.
 */
public class NetworkType {

    /** Current network is GPRS */
    public static final String GPRS = "GPRS";

    /** Current network is EDGE */
    public static final String EDGE = "EDGE";

    /** Current network is UMTS */
    public static final String UMTS = "UMTS";

    /** Current network is CDMA: Either IS95A or IS95B */
    public static final String CDMA = "CDMA";

    /** Current network is EVDO revision 0 */
    public static final String EVDO_0 = "EVDO_0";

    /** Current network is EVDO revision A */
    public static final String EVDO_A = "EVDO_A";

    /** Current network is only for 1xRTT */
    public static final String _1xRTT = "1xRTT";

    /** Current network is HSDPA */
    public static final String HSDPA = "HSDPA";

    /** Current network is HSUPA */
    public static final String HSUPA = "HSUPA";

    /** Current network is HSPA */
    public static final String HSPA = "HSPA";

    /** Current network is iDen */
    public static final String IDEN = "IDEN";

    /** network type is unknown */
    public static final String UNKNOWN = "UNKNOWN";

}
