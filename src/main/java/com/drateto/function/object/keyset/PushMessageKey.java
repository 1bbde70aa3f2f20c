/*
 * Key names for the fields of a push message: its subject, text, type and action, and the item
 * code it refers to. They also cover the logout, close and login entries, the SN and GSN values,
 * the year-to-second date and time parts, and the content and reload flags.
 */
package com.drateto.function.object.keyset;

public class PushMessageKey {
	public static final String SUBJECT = "SUBJECT";
	public static final String MESSAGE = "MESSAGE";
	public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
	public static final String ACTION = "ACTION";
	public static final String ITEM_CODE = "ITEM_CODE";
	public static final String LOGOUT_APP = "LOGOUT_APP";
	public static final String CLOSE_APP = "CLOSE_APP";
	public static final String LOGIN = "LOGIN";
	public static final String TYPE = "TYPE";
	public static final String SN = "SN";
	public static final String GSN = "GSN";
	public static final String DAY = "DAY";
	public static final String HOUR = "HOUR";
	public static final String MINUTE = "MINUTE";
	public static final String SECOND = "SECOND";
	public static final String YEAR = "YEAR";
	public static final String MONTH = "MONTH";
	public static final String DATE = "DATE";
	public static final String HAS_CONTENT = "HAS_CONTENT";
	public static final String HAS_RELOAD = "HAS_RELOAD";
}
