/*
 * Four distinct int status codes, 0x01 through 0x04, all compile-time constants.
 */
package com.drateto.variable.object;

public class StatusKey {
	public final static int GET_FILE_COMPLETE = 0x01;
	public final static int SYS_LOGIN_COMPLETE = 0x02;
	public final static int MENU_COMPLETE = 0x03;
	public final static int SECURITIES = 0x04;
}
