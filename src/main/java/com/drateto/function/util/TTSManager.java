/*
 * Tracks which stocks in the user's custom list groups have sound on, stored as the string flag
 * "true" or "false" on CustomListGroupRecordV2 rows in FinanceDatabase. Every lookup and write is
 * keyed by CommonInfo.prodID and CommonInfo.uniqueID plus a group id and stock code. initAndTrans
 * copies enabled entries from the TTS table into that store, and the remaining methods count, test
 * or set the flag there.
 */
package com.drateto.function.util;

import android.content.Context;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.variable.object.CommonInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class TTSManager {
	
	public static Hashtable<String, HashSet<String>> ttsRecord;
	
	public static int getTTSItemsCount(Context mContext, String groupId){
		
		FinanceDatabase db = new FinanceDatabase(mContext);
		
		// Each returned DataCrypt is cast to CustomListGroupRecordV2, so the finder must return
		// only that type.
		ArrayList<DataCrypt> aryCustomRecords = db.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, groupId);
		
		int count = 0;
		if(aryCustomRecords == null || aryCustomRecords.isEmpty())
			return count;
		
		// Counts the records whose flag equals "true"; flags true, false, true give 2, and a null
		// or empty list gives 0.
		for(int i=0; i<aryCustomRecords.size(); i++){
			CustomListGroupRecordV2 record = (CustomListGroupRecordV2) aryCustomRecords.get(i);
			if(record.getSoundFlag().equals("true"))
				count ++;
		}
		
		return count;
	}
	
	public static void initAndTrans(Context mContext){
		ttsRecord = new Hashtable<String, HashSet<String>>();
		
    	TTSDatabaseHelper db = new TTSDatabaseHelper(mContext);
    	
    	ArrayList<STKTTSRecord> aryTTSRecords = db.findSTKTTSByPId(CommonInfo.prodID);
    	// The TTS helper is closed once its rows are read, before any write to FinanceDatabase.
    	db.closeDB();

    	if(aryTTSRecords != null && !aryTTSRecords.isEmpty()){

    		FinanceDatabase finDb = new FinanceDatabase(mContext);
    		
    		for(STKTTSRecord aTTSRecord : aryTTSRecords){
    			// Only rows with tts "1" in a single-character group from 1-9 or A-Z pass; "3" or
    			// "B" qualify, while "0", "10" or "a" do not.
    			if(aTTSRecord.getTTS().equals("1")){
    				String groupId = aTTSRecord.getGroup();
    				if(groupId.matches("[1-9A-Z]")){
	    				
	    				String code = aTTSRecord.getSId();
	    				
	    				CustomListGroupRecordV2 record = new CustomListGroupRecordV2();
	    				record.setProductId(CommonInfo.prodID);
	    				record.setUserId(CommonInfo.uniqueID);
	    				record.setGroupId(groupId);
	    				record.setStkCode(code);    		
	    				record.setSoundFlag("true");
		    				
		    			finDb.saveOrUpdateCustomListTTSV2(record);
    				}
    			}
    		}
    	}
	}        	
	    	
    public static boolean isExistItem(Context mContext, String groupId, String stkCode){
    	
    	FinanceDatabase db = new FinanceDatabase(mContext);
    	ArrayList<DataCrypt> aryTTSRecords = db.findCustomListByGroupAndCodeV2(CommonInfo.prodID, CommonInfo.uniqueID, groupId, stkCode);
    	
    	if(aryTTSRecords == null || aryTTSRecords.isEmpty()){
    		return false;
    	}
    	else{
    		// Only the first match is checked, so its flag alone decides the result.
    		CustomListGroupRecordV2 record = (CustomListGroupRecordV2)aryTTSRecords.get(0);
    		if (record != null) {
    			return record.getSoundFlag().equals("true");
    		}
    	}
    	
    	return false;
    }

    public static void setStkSoundStatus(Context mcCtx, String groupId, String stkCode, Boolean isSoundOn) {
        FinanceDatabase db = new FinanceDatabase(mcCtx);

        CustomListGroupRecordV2 algRecord = new CustomListGroupRecordV2();
        algRecord.setProductId(CommonInfo.prodID);
        algRecord.setUserId(CommonInfo.uniqueID);
        algRecord.setGroupId(groupId);
        algRecord.setStkCode(stkCode);
        // The Boolean is written as the string flag that getTTSItemsCount and isExistItem compare
        // against "true".
        if (isSoundOn == true) {
            algRecord.setSoundFlag("true");
        } else {
            algRecord.setSoundFlag("false");
        }
        db.saveOrUpdateCustomListTTSV2(algRecord);
    }
	
}
