/*
 * String keys for window status changes and for touch, frame and page events, plus int codes for
 * the up, down and half status.
 */
package com.drateto.function.object.keyset;

public class WindowChangeKey {
	public final static String STATUS="STATUS";
	public final static String BEFORE_STATUS="BEFORE_STATUS";
	public final static String AFTER_STATUS="AFTER_STATUS";
	/**
	 * TOUCH through TOUCH_DOWN carry a trailing space in their text, so only the constants
	 * themselves match them.
	 */
	public final static String TOUCH="TOUCH ";	
	public final static String FRAME_UP="FRAME_UP ";	
	public final static String FRAME_DOWN="FRAME_DOWN ";	
	public final static String PAGE="PAGE ";	
	public final static String TOUCH_UP="TOUCH_UP ";	
	public final static String TOUCH_DOWN="TOUCH_DOWN ";	
	public final static String FRAME="FRAME";
	public static final int STATUS_UP = 0;
	public static final int STATUS_DOWN = 1;
	public static final int STATUS_HALF = 2;
}
