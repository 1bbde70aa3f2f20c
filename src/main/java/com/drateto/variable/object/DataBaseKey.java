/*
 * String constants used as lookup keys. A lookup matches the string value, not the constant name,
 * and some differ in case or spelling, such as charge, pushMessageStatus and SCREENSHORT_ON with
 * value "screenshotOn".
 */
package com.drateto.variable.object;

public class DataBaseKey {

    public static final String charge = "charge";

    public static final String SCREENSHORT_ON = "screenshotOn";

    public static final String SCREEN_ON = "screenOn";
    /**
     * key of offline push status
     */
    public static final String OFFLINE_PUSH_STATUS = "offlinePushStatus";

    /**key of cloud list*/
    public static final String CLOUD_LIST_ENABLE = "CloudListEnable";
    
    /**key of inOutShow*/
    public static final String IN_OUT_SHOW_ENABLE = "inOutShowEnable";
    
    /**key of kBarShow*/
    public static final String K_BAR_SHOW_ENABLE = "kBarShowEnable";

    public static final String pushMessageStatus = "pushMessageStatus";

    public static final String SOULD_SOUND_PLAY = "SOULD_SOUND_PLAY";

    public static final String ADDING_ALERT_HISTORY = "ADDING_ALERT_HISTORY";

    public static final String REPORT_PRICE_ON = "REPORT_PRICE_ON";

    public static final String NEWS_FONT_SIZE = "NEWS_FONT_SIZE";

    /**
     * Both widget keys have values equal to their constant names and differ only in their suffix.
     */
    public static final String WidgetManualRefresh = "WidgetManualRefresh";
    public static final String WidgetRefreshRate = "WidgetRefreshRate";
}
