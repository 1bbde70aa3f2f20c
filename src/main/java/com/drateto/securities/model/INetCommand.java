/*
 * Publishes a command string and reports back through INetCommandCallback with a result, a timeout
 * naming the server and command, or a publish failure giving the server address and port.
 */
package com.drateto.securities.model;

public interface INetCommand {
	void publishTPCommand(INetCommandCallback iNetCommandCallback, String cmd);
	public static interface INetCommandCallback {
		void callback(Object result);
		
		void callbackTimeout(String serverName, String commoand);
		
		void onPublishCommandFail(final String serverName, final String serverIP, final int serverPort,final boolean isLoadingDialog);
	}
	
}
