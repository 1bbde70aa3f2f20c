/*
 * Keeps an in-memory map from group id to the set of stock codes with sound on, saved through
 * DBUtility as one string under "TTS_" plus prodID and uniqueID. The string holds entries such as
 * "1:2330,2317,;A:;", one per group, which loadFromSQL parses and saveToSQL writes back whole.
 * Every public method loads the map lazily when ttsRecord is null. The add, update, remove and
 * sync methods change the map and then rewrite the string. initAndTrans rebuilds the map from the
 * TTS table, or stores an empty set for each group when that table has no rows.
 */
package com.drateto.function.util;

import android.content.Context;

import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.DBUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class TTSManagerOld {
	
	public static Hashtable<String, HashSet<String>> ttsRecord;
	
	public static void loadFromSQL(Context c) {
		//load from DB
		
		ttsRecord = new Hashtable<String, HashSet<String>>();
		Hashtable<String, HashSet<String>> productRecord = new Hashtable<String, HashSet<String>>(); // used for restore data from preference.
		
		ArrayList<String> gidArray = CustomStockUtilityV2.getGidArray(c, EnumSet.CustomListType.ALL);
		String strSaved = DBUtility.loadData(c, "TTS_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

		// For "1:2330,2317,;A:;" this gives "1:2330,2317," and "A:"; split drops trailing empty
		// parts, so group 1 gets {2330, 2317} and "A:" yields only "A" and an empty set.
		String[] arySaved = strSaved.split(";");
		for (String savedItem : arySaved) {
			String[] itemArray = savedItem.split(":");
			HashSet<String> set = new HashSet<String>();
			if (itemArray.length > 1) {
				String[] tempItems = itemArray[1].split(",");
				for (String i : tempItems) {
					if (!set.contains(i)) {
						set.add(i);
					}
				}
			}
			if (itemArray.length > 0) {
				productRecord.put(itemArray[0], set);
			}
		}
		
		// Only groups that getGidArray still returns and that are a single character from 1-9 or
		// A-Z are kept, so saved groups that no longer exist are dropped.
		for(String gid : gidArray) {
			if (gid.matches("[1-9A-Z]")) {
				if (productRecord.containsKey(gid)) {
					ttsRecord.put(gid, productRecord.get(gid));
				}
			}
		}
	}
	
	public static int getTTSItemsCount(Context mContext, String groupId){
		if(ttsRecord==null)
			TTSManagerOld.loadFromSQL(mContext);
		
		// groupId must not be null, since Hashtable.get throws on a null key; an unknown group
		// counts as 0.
		HashSet<String> currRecords = ttsRecord.get(groupId);
		
		if(currRecords==null)
			return 0;

		return currRecords.size();
	}
	
	public static void initAndTrans(Context mContext){
		// The map is replaced before the table is read, so any state loaded earlier is discarded.
		ttsRecord = new Hashtable<String, HashSet<String>>();
		
    	TTSDatabaseHelper db = new TTSDatabaseHelper(mContext);
    	
    	ArrayList<STKTTSRecord> aryTTSRecords = db.findSTKTTSByPId(CommonInfo.prodID);
    	db.closeDB();
    	
    	if(aryTTSRecords != null && !aryTTSRecords.isEmpty()){
    		for(STKTTSRecord aTTSRecord : aryTTSRecords){
    			if(aTTSRecord.getTTS().equals("1")){
    				String groupId = aTTSRecord.getGroup();
    				
    				if(groupId.matches("[1-9A-Z]")){
	    				
	    				String code = aTTSRecord.getSId();
	    				HashSet<String> currRecords;
	    				// Codes from several rows in the same group are merged into one set.
	    				if(ttsRecord.containsKey(groupId)){
	    					currRecords = ttsRecord.get(groupId);
	    				}
	    				else {
	    					currRecords = new HashSet<String>();
	    				}
	    				
	    				if(!currRecords.contains(code)){
	    					currRecords.add(code);
	    				}
	    				
	    				ttsRecord.put(groupId, currRecords);
    				}
    			}
    		}
    		// This runs whenever rows exist, so if none has tts "1" in a valid group, an empty
    		// string is saved.
    		saveToSQL(mContext);
    	}
    	else{
    		//no stored TTS records: register every group with an empty set.
    		ArrayList<String> gidArray = CustomStockUtilityV2.getGidArray(mContext, EnumSet.CustomListType.ALL);
    		
    		StringBuffer sb = new StringBuffer();
    		
    		if(gidArray != null){
	    		for (String gid : gidArray){
	    			if(gid.matches("[1-9A-Z]")){
    					ttsRecord.put(gid, new HashSet<String>());
    					// Groups 1 and 2 produce "1:;2:;", which loadFromSQL reads back as two
    					// empty sets.
    					sb.append(gid + ":;");
	    			}
	    		}
	    		
	    		DBUtility.saveData(mContext, "TTS_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, sb.toString());
    		}
    	}
    	    	
	}
    
    public static boolean isTTSEmpty(Context mContext, String groupId){
    	if(ttsRecord==null)
    		TTSManagerOld.loadFromSQL(mContext);
    	
    	HashSet<String> currRecords = ttsRecord.get(groupId);
    	
    	if(currRecords == null || currRecords.size() == 0){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
    
    public static boolean isExistItem(Context mContext, String groupId, String code){
    	if(ttsRecord==null)
    		TTSManagerOld.loadFromSQL(mContext);
    	
    		if(groupId != null){
    			if(ttsRecord.containsKey(groupId)){
    	    		HashSet<String> currRecords = ttsRecord.get(groupId);
    	    		return currRecords.contains(code);
    	    	}
    		}
    	
    	return false;
    }
    
    public static void updateItemToSQL(Context mContext, String groupId, String items){
    	if(ttsRecord==null)
    		TTSManagerOld.loadFromSQL(mContext);
    	
    	// The group's set is replaced, not merged; "a,b,a" becomes {a, b}, and an empty string
    	// becomes a set holding one empty code.
    	String [] itemsArray = items.split(","); 
		
		HashSet<String> currRecords = new HashSet<String>();
		
		for(String i : itemsArray){
			if(!currRecords.contains(i)){
				currRecords.add(i);
			}
		}
    	
    	ttsRecord.put(groupId, currRecords);
    	saveToSQL(mContext);
    }
    
    public static void addItemToSQL(Context mContext, String groupId, String items){
    	if(ttsRecord==null)
    		TTSManagerOld.loadFromSQL(mContext);
    	
    	String [] itemsArray = items.split(","); 
		
		HashSet<String> currRecords;
		// Unlike updateItemToSQL, new codes are added to the codes the group already has.
		if(ttsRecord.containsKey(groupId)){
			currRecords = ttsRecord.get(groupId);
		}
		else{
			currRecords = new HashSet<String>();
		}
		
		for(String i : itemsArray){
			if(!currRecords.contains(i)){
				currRecords.add(i);
			}
		}
    	
    	ttsRecord.put(groupId, currRecords);
    	
    	saveToSQL(mContext);
    }
    
    public static void removeItemToSQL(Context mContext, String groupId, String items){
    	if(ttsRecord==null)
    		TTSManagerOld.loadFromSQL(mContext);
    	
    	String [] itemsArray = items.split(","); 
		
		// A group missing from ttsRecord starts with an empty set.
		HashSet<String> currRecords = ttsRecord.get(groupId);
		if(currRecords == null){
			currRecords = new HashSet<String>();
		}
		
		for(String i : itemsArray){
			// Codes not in the set are ignored, and the group is stored even when the set ends up
			// empty.
			if(currRecords.contains(i)){
				currRecords.remove(i);
			}
		}
    	
    	ttsRecord.put(groupId, currRecords);
    	
    	saveToSQL(mContext);
    }
    
    public static void saveToSQL(Context mContext){
    	
    	if(ttsRecord==null)
    		TTSManagerOld.loadFromSQL(mContext);
    	
    	
        // Groups outside the single-character pattern are left out. Each code is followed by a
        // comma and each group by a semicolon, so {1: {2330}} gives "1:2330,;". Order follows
        // Hashtable and HashSet iteration.
        String[] groupId = ttsRecord.keySet().toArray(new String[ttsRecord.keySet().size()]);
        StringBuffer prefData = new StringBuffer();
        for (int i = 0; i < groupId.length; i ++){
        	if(groupId[i].matches("[1-9A-Z]")){
	        	prefData.append(groupId[i]);
	        	prefData.append(":");
        	
	        	String[] itemArray = ttsRecord.get(groupId[i]).toArray(new String[ttsRecord.get(groupId[i]).size()]);
	        	for (String item : itemArray)
	        	{
	        		prefData.append(item);
	        		prefData.append(",");
	        	}//sub group end
	        	
	        	prefData.append(";");
        	}
        }//main group end
        
        DBUtility.saveData(mContext, "TTS_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, prefData.toString());
        
    }

    public static void syncWithCustomerList(Context mContext){
    	
    	if(ttsRecord==null)
    		TTSManagerOld.loadFromSQL(mContext);
    	
    	
        ArrayList<String> groupId = CustomStockUtilityV2.getGidArray(mContext, EnumSet.CustomListType.ALL);
        
        for (String g : groupId){
        	// Each group's set becomes the intersection of its stored codes and its current stock
        	// list. Stored {2330, 2317} with list [2330, 1101] gives {2330}. A group with no
        	// stored set or no code array gets an empty set.
        	String[] itemsArray = CustomStockUtilityV3.getStockCodeArray(mContext, g);
    		
    		HashSet<String> currRecords = new HashSet<String>();
    		HashSet<String> allowedRecords = ttsRecord.get(g);
    		if(itemsArray != null && allowedRecords != null){
	    		for(String i : itemsArray){
	    			if(allowedRecords.contains(i)){
	    				currRecords.add(i);
	    			}
	    		}
    		}
        	
        	ttsRecord.put(g, currRecords);
        	
        }//main group end
        
        saveToSQL(mContext);
    }

}
