/*
 * Abstract holder of two static float coordinates shared class-wide.
 */
package com.drateto.widget.tframe;

public abstract class TFrameUnit {
	
	public static float unit_X;
	public static float unit_Y;
	
}
