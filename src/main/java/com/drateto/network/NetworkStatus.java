/*
 * Pairs a server name with an int status; seven status codes, numbered 0 through 6, are declared
 * alongside as constants.
 */
package com.drateto.network;

public class NetworkStatus {
	public final static int CONNECTED = 0;
	public final static int DISCONNECT = 1;
	public final static int CHECK_CONNECT = 2;
	public final static int AUTO_RECONNECT = 3;
	public final static int AUTO_RECONNECT_FAIL = 4;
	public final static int CHECK_AUTHORIZE = 5;	
	public final static int RE_CHECK_STATUS = 6;
	
	public String serverName;
	public int status;
}
