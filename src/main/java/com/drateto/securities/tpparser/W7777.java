/*
 * Parses a relogin notice split on "|>": tag 0 is HTML text, tag 1 plain text, tag 2 a Y flag and
 * tag 3 the check code. Results go into data.reloginmsg as html, text and status.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class W7777 extends BaseTPParser {
	
	/**
	 * Instance state, so values persist between calls on the same parser. Status is 2 unless tag 2
	 * is exactly "Y", which gives 0.
	 */
	private int status = 2;
	
	private String msghtml = "";
	
	private String msgtext = "";
	
	public W7777(){
	}
	@Override
	public boolean parseTelegram(Context context, TPTelegramData data,String rcvmsg){
		String msg[] = rcvmsg.split("\\|>");
		// Parts run in order, so an untagged part, such as the empty one before a leading "|>",
		// sets msgtext until a later tag-1 part replaces it.
		for(int i = 0 ; i < msg.length ; i ++){
			if(msg[i].startsWith("0")){
				// An empty value keeps the earlier text.
				if( !msg[i].substring(1).equals("") && msg[i].substring(1) != null )
					msghtml = msg[i].substring(1);
			} else if(msg[i].startsWith("1")){
				if( !msg[i].substring(1).equals("") && msg[i].substring(1) != null )
					msgtext = msg[i].substring(1);
			} else if(msg[i].startsWith("2")) {
				if( msg[i].substring(1).equals("Y"))
					status = 0;
				else
					status = 2;
			} else if(msg[i].startsWith("3")) {
				ACCInfo.getInstance().ServerCHKCODE = msg[i].substring(1);
			}
			else
				msgtext = msg[i];
		}
		data.reloginmsg[0] = msghtml;
		data.reloginmsg[1] = msgtext;
		data.reloginmsg[2] = status + "";
		data.parse_funcID = data.funcID;
		return true;
	}
	
}
