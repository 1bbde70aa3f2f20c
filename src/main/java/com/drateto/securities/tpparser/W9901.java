/*
 * Parses an account list split on CRLF. Row 1 holds the check code when it starts with "3". Each
 * following row gives a bid and an account from its second and third "|>" parts, tag character
 * removed, at matching indexes of data.bids and data.accounts. A single-row reply assigns nothing.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class W9901 extends BaseTPParser {

  @Override
  public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {

     if(rcvmsg != null && rcvmsg.length() > 0) {
       final String[] resultRows =rcvmsg.split("\r\n");

       // Requires at least two rows, so a checkcode row with no data rows is handled here
       // as well.
       if( resultRows.length >= 2 &&
           resultRows[1].startsWith( "3" )
         ){
         ACCInfo.getInstance().ServerCHKCODE=resultRows[1].substring(1,resultRows[1].length());

         // Four rows give two entries, from rows 2 and 3.
         data.bids=new String[resultRows.length-2];
         data.accounts=new String[resultRows.length-2];
         String parts[];
         for(int i=0; i<resultRows.length-2; i++){
            parts = resultRows[i+2].split("[|]>");
            data.bids[i]=parts[1].substring(1,parts[1].length());
            data.accounts[i]=parts[2].substring(1,parts[2].length());
         }

       } else if( resultRows.length > 1 ){

           // With no check-code row, data starts at row 1: three rows give two entries.
           data.bids=new String[resultRows.length-1];
           data.accounts=new String[resultRows.length-1];
           String[] temp = null;

           for(int i = 0 ; i < resultRows.length-1 ; i++){
               temp = resultRows[i+1].split("[|]>");

               data.bids[i]=temp[1].substring(1,temp[1].length());
               data.accounts[i]=temp[2].substring(1,temp[2].length());
           }
       }
     }

    return true;
  }
}
