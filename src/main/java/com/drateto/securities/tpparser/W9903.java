/*
 * Splits the reply on "|>" and stores the tag-0 value in data.loginGSTKS and the tag-1 value as
 * the ACCInfo check code.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class W9903 extends BaseTPParser{

	public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg){
		
		//分解rcvmsg
		String[] rcvmsgToken = rcvmsg.split("[|]>");
		
		for(int index = 0; index < rcvmsgToken.length; index++)
		{
			if(rcvmsgToken[index].startsWith("0"))
			{
				// replaceFirst removes only the leading tag digit, since the part starts with it.
				data.loginGSTKS = rcvmsgToken[index].replaceFirst("0", "");
			}
			else if(rcvmsgToken[index].startsWith("1"))
			{
				ACCInfo.getInstance().ServerCHKCODE = rcvmsgToken[index].replaceFirst("1", "");
			}
		}
		
		return true;
	}

}
