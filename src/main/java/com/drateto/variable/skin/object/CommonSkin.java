/*
 * Holds shared skin values as static ints: Android drawable resource IDs for buttons, and packed
 * ARGB color ints written as signed decimals. MTK_White reads many of these into its own fields
 * when it is initialized, so a value set here reaches that skin only if it is set before then.
 */
package com.drateto.variable.skin.object;

import com.drateto.variable.R;

/**
 * Every field is public, static and not final, so any code can reassign a value at runtime, and
 * classes that copied it earlier keep the old number.
 */
public class CommonSkin {
    // W00-黑 W01-灰 W02-紅 W03-藍 W04-綠 W05-亮灰 X00-白底按鈕
    /** 黑色 */
    public static int W00 = R.drawable.drateto_button_dkgray;
    /** 灰色 */
    public static int W01 = R.drawable.drateto_button_gray;
    /** 紅色 */
    public static int W02 = R.drawable.drateto_button_red;
    /** 藍色 */
    public static int W03 = R.drawable.drateto_button_blue;
    /** 綠色 */
    public static int W04 = R.drawable.drateto_button_green;
    /** 亮灰色 */
    public static int W05 = R.drawable.drateto_button_ltgray;
    /** 白色+灰色 */
    public static int X00 = R.drawable.drateto_button_white_gray;

    /**
     * X01 to X03, like the W fields above, are drawable resource IDs from R.drawable, not color
     * values.
     */
    public static int X01 = R.drawable.selector_blue_type01;
    public static int X02 = R.drawable.shape_blue_type01_normal;
    public static int X03 = R.drawable.shape_blue_type01_pressed;

    /** 灰色 */
    public static int Z00 = -9211021;
    /** 深紅 */
    public static int Z01 = -6750208;
    /** 深綠 */
    public static int Z02 = -16738048;
    /** 藍 */
    public static int Z03 = -16725249;
    /** 透明 */
    public static int Z04 = 0;
    /** 黑 */
    public static int Z05 = -16777216;
    /** 白 */
    public static int Z06 = -1;
    /**
     * Z07 to Z10 carry no label; like most Z values they are negative, which for an ARGB int means
     * the alpha byte is at least 0x80.
     */
    public static int Z07 = -15064795;
    public static int Z08 = -15328740;
    public static int Z09 = -14802138;
    public static int Z10 = -15262690;
    /** 紅色 */
    public static int Z11 = -65536;
    /** 綠色 */
    public static int Z12 = -16711936;
    /** 黃色 */
    public static int Z13 = -256;
    /** 藍色 */
    public static int Z14 = -16725249;
    /**
     * Z15 holds the same number as Z00, and Z14 the same as Z03; they are separate fields, so
     * reassigning one does not change the other.
     */
    public static int Z15 = -9211021;
    public static int Z16 = -56321;
    public static int Z17 = -13360834;
    public static int Z18 = -1553092;
    public static int Z19 = -15130588;

    /**
     * MTK_White copies Z20 into its A18 and Z21 into its own Z21.
     */
    public static int Z20 = -18944;
    public static int Z21 = -10788508;

    /**
     * The wear* colors are literals, not references to the Z fields, even where the numbers match:
     * wearMenuBackground equals Z05, wearMenuTextColor equals Z06 and wearTextRed equals Z11, so
     * changing a Z field leaves them untouched.
     */
    public static int wearMenuBackground = -16777216;
    public static int wearMenuTextColor = -1;
    public static int wearMenuTitleBackground = -16769985;
    public static int wearMenuTitleTextColor = -1;

    public static int wearContentBackground = -16777216;
    public static int wearContentTextColor = -1;
    public static int wearContentTitleBackground = -16769985;
    public static int wearContentTitleTextColor = -1;

    public static int wearTextDefault = -1;
    public static int wearTextRed = -65536;
    public static int wearTextGreen = -16711936;
    public static int wearTextYellow = -26368;
    /**
     * ORing with 0xFF000000 sets the alpha byte to 0xFF; 16764108 is below 16777216, so it fits in
     * the low 24 bits and the OR changes nothing else, giving an opaque color.
     */
    public static int wearTextLightGray = 0xFF000000 | 16764108;

    public static int wearIndicatorBar = -14386970;
}
