/*
 * Parses a one-line OTP request reply whose "|>" parts carry, by first character, the check code
 * (0), GUID (1), phone (2), mail (3) and OTP prefix (4). Values go into a new OtpItem stored as
 * data.tp and data.w7015OtpItem. The GUID, prefix and check code are also copied into data, and
 * the check code into ACCInfo. Null or empty input leaves data unchanged.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;

public class W7015  extends BaseTPParser{

    @Override
    public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {
        if( rcvmsg != null && rcvmsg.length() > 0) {
           final String part[] = rcvmsg.split("[|]>");
           // Taken only when a non-empty third part exists; the tag-1 value in the loop below
           // overwrites it anyway (without trim).
           if (part.length > 2 && part[2].length() > 0)
               data.getOtpGUID = part[2].substring(1, part[2].length()).trim();

           // Its fields start as "", so tags missing from the message leave empty strings, not
           // null.
           final OtpItem otpItem=new OtpItem();
           for(String p : part){
               if( p.startsWith("0")) {
                   otpItem.checkCode = p.substring(1);
                   ACCInfo.getInstance().ServerCHKCODE = otpItem.checkCode;
               } else if(p.startsWith("1")){
                   data.getOtpGUID = otpItem.otpGUID =p.substring(1);
               } else if(p.startsWith("2")){
                   otpItem.tel =p.substring(1);
               } else if(p.startsWith("3")){
                   otpItem.mail   =p.substring(1);
               }
               else if(p.startsWith("4")){
                   data.getOtpPREVCODE =otpItem.otpPrefix   =p.substring(1);
               }
           }

           data.checkCode = otpItem.checkCode;
           data.tp=otpItem;

           data.w7015OtpItem=otpItem;

        }
        return true;
    }

    /**
     * Static nested, so it can be built without a W7015 instance.
     */
    public static class OtpItem implements Serializable {
        public String checkCode;
        public String otpGUID   ;
        public String tel   ;
        public String mail   ;
        public String otpPrefix;

        public OtpItem() {
            checkCode="";
            otpGUID="";
            tel="";
            mail="";
            otpPrefix   = "";
        }
    }
}
