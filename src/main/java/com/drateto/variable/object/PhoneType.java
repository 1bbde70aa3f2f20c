/*
 * String constants for a phone's radio type, with values for unknown and none.
 */
package com.drateto.variable.object;

public class PhoneType {

	public static final String CDMA = "CDMA";
	
	public static final String GSM = "GSM";
	
	public static final String UNKNOWN = "UNKNOWN";
	
	public static final String NONE = "NONE";
}
