/*
 * Plain holder of public fields for one notification record, with no behaviour.
 */
package com.drateto.function.object;

public class DratetoNotification {
	public String idCode;
	public String login;
	public String time;
	public String ctime;
	public String type;
	public String msgID;
	public String msg;
	public int id;
}
