/*
 * Defines the color set for the MTK white skin as static ARGB ints. Most A, MP and MinutePriceBar
 * values are built with Color.rgb, which returns a fully opaque color. The W, X and Z fields and
 * A18 are read from CommonSkin when this class is initialized, and because those are not
 * compile-time constants, that read first triggers CommonSkin's own initialization. colorUp,
 * colorDown and colorFlat give the rise, fall and unchanged colors named in their comments.
 */
package com.drateto.variable.skin.object;

import android.graphics.Color;

/**
 * MTK 白底
 */

public class MTK_White {

	/**
	 * Color.rgb packs red, green and blue into one int with alpha 255, so A00 has 0xFF in the
	 * alpha byte, red 255, green 0 and blue 0.
	 */
	public static int A00 = Color.rgb(255, 0, 0);

	public static int A01 = Color.rgb(0, 255, 0);
	/**
	 * A02 and A08 are built from the same arguments, as are A05 and A29, so each pair starts
	 * equal; each is still its own field and can be reassigned separately.
	 */
	public static int A02 = Color.rgb(255, 255, 51);
	public static int A03 = Color.rgb(17, 20, 51);
	public static int A04 = Color.rgb(119, 126, 51);
	public static int A05 = Color.rgb(9, 10, 51);
	public static int A06 = Color.rgb(0, 255, 51);
	public static int A07 = Color.rgb(255, 0, 51);
	public static int A08 = Color.rgb(255, 255, 51);
	public static int A09 = Color.rgb(34, 40, 51);
	public static int A10 = Color.rgb(0, 66, 51);
	public static int A11 = Color.rgb(88, 0, 51);

	public static int A12 = Color.rgb(11, 14, 51);
	public static int A13 = Color.rgb(24, 31, 51);
	public static int A14 = Color.rgb(229, 0, 51);
	public static int A15 = Color.rgb(26, 33, 51);
	public static int A16 = Color.rgb(12, 139, 51);
	public static int A17 = Color.rgb(0, 153, 51);
	/**
	 * A18 is the one A field not built with Color.rgb; it takes CommonSkin.Z20 as it stands when
	 * this class initializes, and a later reassignment of CommonSkin.Z20 does not update it.
	 */
	public static int A18 = CommonSkin.Z20;
	public static int A19 = Color.rgb(4, 5, 51);
	public static int A20 = Color.rgb(106, 184, 51);
	public static int A21 = Color.rgb(6, 70, 51);
	public static int A22 = Color.rgb(64, 0, 51);
	public static int A23 = Color.rgb(0, 64, 51);
	public static int A24 = Color.rgb(145, 7, 51);
	public static int A25 = Color.rgb(62, 70, 51);
	public static int A26 = Color.rgb(55, 111, 51);
	public static int A27 = Color.rgb(7, 145, 51);
	public static int A28 = Color.rgb(210, 90, 51);
	public static int A29 = Color.rgb(9, 10, 51);
	public static int A30 = Color.rgb(53, 50, 62);
	public static int A31 = Color.rgb(232, 77, 61);

    /**
     * The four MinutePriceBar colors are opaque like the A values, since each comes from Color.rgb
     * with alpha fixed at 255.
     */
    public static int MinutePriceBarDefault = Color.rgb(0, 111, 146);
    public static int MinutePriceBarNowPrice = Color.rgb(255, 182, 0);
    public static int MinutePriceBarPressure = Color.rgb(0, 132, 0);
    public static int MinutePriceBarSupport = Color.rgb(175, 0, 0);

    /**
     * MP04 to MP06 share their names with the SkinKey strings "MP04" to "MP06".
     */
    public static int MP04 = Color.rgb(12, 54, 15);
    public static int MP05 = Color.rgb(89, 69, 15);
    public static int MP06 = Color.rgb(65, 14, 15);

    /**
     * These are int copies of CommonSkin's button drawable resource IDs, not colors; reassigning
     * CommonSkin.W00 after this class has loaded leaves MTK_White.W00 unchanged, and the same
     * holds for the X and Z copies below.
     */
    public static int W00 = CommonSkin.W00;
    public static int W01 = CommonSkin.W01;
    public static int W02 = CommonSkin.W02;
    public static int W03 = CommonSkin.W03;
    public static int W04 = CommonSkin.W04;

    public static int X00 = CommonSkin.X00;
    public static int X01 = CommonSkin.X01;
    public static int X02 = CommonSkin.X02;
    public static int X03 = CommonSkin.X03;

    /**
     * Z00 to Z19 and Z21 mirror CommonSkin one field to one field; Z20's value reaches this skin
     * through A18 instead.
     */
    public static int Z00 = CommonSkin.Z00;
    public static int Z01 = CommonSkin.Z01;
    public static int Z02 = CommonSkin.Z02;
    public static int Z03 = CommonSkin.Z03;
    public static int Z04 = CommonSkin.Z04;
    public static int Z05 = CommonSkin.Z05;
    public static int Z06 = CommonSkin.Z06;
    public static int Z07 = CommonSkin.Z07;
    public static int Z08 = CommonSkin.Z08;
    public static int Z09 = CommonSkin.Z09;
    public static int Z10 = CommonSkin.Z10;
    public static int Z11 = CommonSkin.Z11;
    public static int Z12 = CommonSkin.Z12;
    public static int Z13 = CommonSkin.Z13;
    public static int Z14 = CommonSkin.Z14;
    public static int Z15 = CommonSkin.Z15;
    public static int Z16 = CommonSkin.Z16;
    public static int Z17 = CommonSkin.Z17;
    public static int Z18 = CommonSkin.Z18;
    public static int Z19 = CommonSkin.Z19;
    public static int Z21 = CommonSkin.Z21;

    /**
     * Each wear* number matches its namesake in CommonSkin, for example wearMenuBackground is
     * -16777216 in both, but nothing links them, so an edit in one class leaves the other as it
     * was.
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
     * As in CommonSkin, the OR forces the alpha byte to 0xFF while the low 24 bits keep 16764108,
     * so the result is an opaque color in the same negative int form as the other entries.
     */
    public static int wearTextLightGray = 0xFF000000 | 16764108;

    public static int wearIndicatorBar = -14386970;

    /** 上漲色系1 */
    public static int colorUp = Color.rgb(240, 0, 0);
    /** 下跌色系1 */
    public static int colorDown = Color.rgb(0, 240, 0);
    /** 平盤色系1 */
    public static int colorFlat = Color.rgb(240, 240, 0);
}
