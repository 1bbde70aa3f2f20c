/*
 * Shared drawing constants: a six-entry color palette plus three six-entry arrays of drawable
 * resource ids, so any index from 0 to 5 is valid in all four arrays.
 */
package com.drateto.finance.chart;

public class Constant {
	public static final int COLOR_INQUIRY = 0xFFFFB600;
	public static final int COLOR_LAST    = 0xFFB8B8B8 ;
    public static final int[] COLORS        = { 0xFFFFF500, 0xFF00E4FF, 0xFFB900FF, 0xFF1EFFCD, 0xFFFF0096, 0xFFFF6C00 };
    
	/**
	 * These ids come from the R class of this package, which Android generates from the resources
	 * at build time.
	 */
	public static final int[] ICO_LINE      = { R.drawable.img_ico_line1,R.drawable.img_ico_line2,R.drawable.img_ico_line3,R.drawable.img_ico_line4,R.drawable.img_ico_line5,R.drawable.img_ico_line6 };
    public static final int[] ICO_VALUE_UP  = { R.drawable.img_ico_value_up1,R.drawable.img_ico_value_up2,R.drawable.img_ico_value_up3,R.drawable.img_ico_value_up4,R.drawable.img_ico_value_up5,R.drawable.img_ico_value_up6 };
    public static final int[] ICO_VALUE_DN  = { R.drawable.img_ico_value_dn1,R.drawable.img_ico_value_dn2,R.drawable.img_ico_value_dn3,R.drawable.img_ico_value_dn4,R.drawable.img_ico_value_dn5,R.drawable.img_ico_value_dn6 };
}
