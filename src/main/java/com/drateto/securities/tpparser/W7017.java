/*
 * Reads a CRLF-separated key=value OTP verification reply: a "CODE=" line sets the success flag
 * and a "CHKCODE=" line sets the check code, which is then copied to ACCInfo.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

public class W7017 extends BaseTPParser {

    @Override
    public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {

        if( !TextUtils.isEmpty(rcvmsg) ){
           final String at[]=rcvmsg.split("\r\n");

            for(int i=0; i<at.length; i++){
                final String p = at[i];

                if( p.startsWith("CODE=")){
                    // Only exactly "CODE=0" counts as success.
                    data.isOtpVerificationSuccess= p.equals("CODE=0") ;
                } else if( p.startsWith("CHKCODE=")){
                    data. checkCode=p.substring(8);
                }
            }

            // Runs even without a CHKCODE line, copying whatever data.checkCode already held.
            ACCInfo.getInstance().ServerCHKCODE=data.checkCode;
        }

        return true;
    }
}
