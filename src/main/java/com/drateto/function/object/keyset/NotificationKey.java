/*
 * Field names for a notification record: its ID, times, message text and message ID, type, login
 * flag and ID code.
 */
package com.drateto.function.object.keyset;

public class NotificationKey
{
	public final static String ID = "ID";
	public final static String CTIME = "CTIME";
	public final static String MSG = "MSG";
	public final static String TYPE = "TYPE";
	public final static String LOGIN = "LOGIN";
	public final static String MSG_ID = "MSG_ID";
	public final static String ID_CODE = "ID_CODE";
	public final static String TIME = "TIME";
}
