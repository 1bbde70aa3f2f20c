/*
 * Keeps the user's stock groups in one static CustomStockData, which is loaded from storage on
 * first use or when CommonInfo.uniqueID differs from the ID it was loaded for, and converts it to
 * and from the text form "gid:code,code@gid:code@". Groups fall into three families: numeric
 * groups listed in the CUSTOMER_Code property, securities groups from
 * NEW_SECURITIES_CUSTOM_LIST_CODE, and overseas groups from CUSTOM_LIST_OSF_A_CODE, the last two
 * cached in secCode and osfCode. Most public methods call checkData first. addSTK and editSTK only
 * build a new string, while updateAndSaveData replaces the parsed lists and writes GSN, Gstk and
 * GroupName lines to the file.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.function.R;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FileUtility;

import java.util.ArrayList;

/** 自選股群組工具 */
public class CustomStockUtilityV3 {

	/**
	 * Shared by every method and null until loaded or after DeleteData or clearCustomStockData;
	 * methods that skip checkData expect it to be loaded already.
	 */
	private static CustomStockData customStockData;
	/**
	 * Filled from configuration by initialAttribute only while null or empty, so it persists
	 * across data reloads.
	 */
	private static String[] secCode;
	private static String[] osfCode;
	/** 群組清單是從哪裡開的 (1 = 自選頁上方的群組名稱) */
	private static int listNamePosition;
	/** 刪除自選股資料 */
	public static void DeleteData(Context context){
		// Nulling the cache forces the next checkData to reload from storage.
		FileUtility.deleteFile(context);
		customStockData = null;
	}
	/** 讀取自選股資料 */
	public static CustomStockData LoadCustomData(Context context){
		// initialAttribute runs even when checkData kept the cached data, so the configured counts
		// are reapplied on each load.
		checkData(context);
		initialAttribute(context);
		return customStockData;
	}
	/** 儲存自選股資料 */
	public static void SaveCustomData(Context context,String GSN,String Gstk,String GroupName){
		// Writes three CRLF-separated "key;value" lines.
		FileUtility.saveData(context,"GSN;"+GSN+"\r\n"+"Gstk;"+Gstk+"\r\nGroupName;"+GroupName);
	}

	/**
	 * 新增股票至自選股中
	 * 
	 * @param groupCode 群組碼
	 * @param stock 股碼
	 * @return 新增之後的自選股字串
	 */
	public static String addSTK(Context context, String groupCode, String stock){
		checkData(context);
		// For an unknown group, nothing changes and the current list is returned in "@"-joined
		// form.
		if(!checkGroup(context, groupCode)){
			Log.e("Drateto", "Add stock to group code ["+groupCode+"] not exist!!");
			return getCustomStocksFormatStr(context);
		}
		StringBuilder custom = new StringBuilder();
		// The stock is added only when the target is a numeric group and matches; every other
		// group is copied with its current codes, so the result is the full list.
		boolean isDratetoGroup = isDratetoGroup(groupCode);
		String codes = CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Code");
		if(!TextUtils.isEmpty(codes)){
			String[] codeArray = codes.split(",");
			
			for (String code : codeArray) {
				String stocks = findGroupStocks(code);
				
				if (isDratetoGroup && code.equals(groupCode)) {
					custom.append(appendStocks(code, stocks, stock));
				} else {
					custom.append(code).append(":").append(stocks).append("@");
				}
			}
		}
		
		// Securities and overseas groups follow in configuration order; a stored group that
		// appears in none of the three configured lists is not written to the result.
		if(secCode != null){
			for(String code : secCode){
				String stocks = findGroupStocks(code);
				if(groupCode.equals(code)){
					custom.append(appendStocks(code, stocks, stock));
				}else {
					custom.append(code).append(":").append(stocks).append("@");
				}
			}
		}

		if(osfCode != null){
			for(String code : osfCode){
				String stocks = findGroupStocks(code);
				if(groupCode.equals(code)){
					custom.append(appendStocks(code, stocks, stock));
				}else {
					custom.append(code).append(":").append(stocks).append("@");
				}
			}
		}
		
		return custom.toString();
	}
	/**
	 * Adds a separating comma only when existing codes are non-empty and do not already end in
	 * one: ("1", "2330", "2317") gives "1:2330,2317@", and ("1", "", "2317") gives "1:2317@".
	 */
	private static String appendStocks(String code, String custom, String newStocks){
		StringBuilder append = new StringBuilder();
		append.append(code).append(":");
		if(!TextUtils.isEmpty(custom) && !custom.endsWith(",")){
			append.append(custom).append(",");
		}else{
			append.append(custom);
		}
		append.append(newStocks).append("@");
		return append.toString();
	}
	
	/** 取得列隊中股碼有幾檔存在自選群組內 */
	public static int checkCustomListData(Context context,String Gid,String syc){
		// Counts every pair of equal codes between each entry whose ID equals Gid and syc, so a
		// code repeated in either list is counted more than once.
		int count = 0;
		checkData(context);
		if(syc != null){
			String[] sycValue = syc.split(",");
			for(int i = 0; i < customStockData.CustomListData.size();i++){
				String Gstk = customStockData.CustomListData.get(i);
				String[] Gpropery = Gstk.split(":", 2);
				if(Gid.equals(Gpropery[0])){
					String[] sycArray = Gpropery[1].split(",");
					for(String str : sycArray){
						for(int j = 0; j < sycValue.length ; j++){
							if(str.equals(sycValue[j])){
								count++;
							}
						}
					}
				}
			}
		}
		return count;
	}
	/** 檢查自選股 */
	private static void checkData(Context context){
		// Reloads when nothing is cached, or when the global uniqueID is set and differs from the
		// loaded one; a null uniqueID keeps the cached data.
		if(customStockData == null){
			initData(context);
		}else{
			String UniqueId = CommonInfo.uniqueID;
			if(UniqueId != null){
				if(!UniqueId.equals(customStockData.UniqueID)){
					initData(context);
				}
			}
		}
	}
	
	public static boolean checkGroup(Context context, String groupCode){
		// Compares against GIDs, which updateAndSaveData fills with the part before ':' of each
		// entry.
		checkData(context);
		if(customStockData.GIDs.size() > 0){
			for(String code : customStockData.GIDs){
				if(code.equals(groupCode)){
					return true;
				}
			}
		}
		return false;
	}
	
	/** 刪除自選股資料 */
	public static void clearCustomStockData(Context context) {
		customStockData = null;
	}
	/**
	 * 建立自選股資料
	 */
	private static void createData(Context context, byte[] content, String uniqueId) {
		// The parsed GSN, Gstk and group name go straight to updateAndSaveData, which rebuilds
		// GIDs and CustomListData from a non-null Gstk and writes the file back.
		customStockData = new CustomStockData();
		customStockData.UniqueID = uniqueId;
		customStockData.loadFromFile(context, content);
		updateAndSaveData(context, customStockData.GSN, customStockData.Gstk, customStockData.getCustomGroupName(false));
	}
	
	/**
	 * 更新股票至自選股中
	 * 
	 * @param groupCode 群組碼
	 * @param stocks 股碼
	 * @return 編輯之後的自選股字串
	 */
	public static String editSTK(Context context, String groupCode, String stocks){
		if(stocks == null)
			stocks = "";
		checkData(context);
		// Concatenates numeric, securities and overseas groups in that order, each with the
		// selected group's codes replaced; a null stocks empties that group.
		return getDratetoGroupStocks(groupCode, stocks) + getSecuritiesGroupStocks(groupCode, stocks) + getOsfGroupStocks(groupCode, stocks);
	}

	/**
	 * 取得該群組的股碼
	 * 
	 * @return 若該群組不存在將回傳""
	 */
	private static String findGroupStocks(String groupCode){
		// Returns the text after the first ':' of the first entry with that ID; an unknown ID or
		// an entry without ':' yields "".
		if(TextUtils.isEmpty(groupCode)){
			return "";
		}

		String targetGroup = "";
		for(String stock : customStockData.CustomListData){
			String[] code = stock.split(":", 2);
			if(code[0].equals(groupCode)){
				if(code.length > 1 && code[1] != null){
					targetGroup = code[1];
				}
				break;
			}
		}

		return targetGroup;
	}
	/** 取得自選股資料 */
	public static Bundle getCustomList(Context context,String GSN,String UniqueId){
		// Unlike checkData, this reloads using the given UniqueId and GSN, then builds the bundle.
		if(customStockData == null){
			initData(context,GSN,UniqueId);
		}else{
			if(!UniqueId.equals(customStockData.UniqueID)){
				initData(context,GSN,UniqueId);
			}
		}
		return getCustomList(context);
	}
	
	/**
	 * 取得自選股列表個股數
	 * @param Gid 群組碼
	 * @return 群組有幾檔個股
	 */
	public static int getCustomListSize(String Gid){
		// Reads cached data without checkData and keeps the last matching entry: "1:2330,2317"
		// gives 2, while "1:" splits to one part, is skipped and leaves 0.
		int CustomListSize = 0;
		if(customStockData.CustomListData != null && customStockData.CustomListData.size() > 0){
			for(final String record:customStockData.CustomListData){
				if(record.split(":").length > 1){
					if(record.split(":")[0].equals(Gid)){
						CustomListSize = record.split(":")[1].split(",").length;
					}
				}
			}
		}
		return CustomListSize;
	}
	
	
	/** 取得自選股資料 */
	public static CustomStockData getCustomStockData(Context context){
		checkData(context);
		return customStockData;
	}
	
	/** 取得自選股資料格式化字串 */
	private static String getCustomStocksFormatStr(Context context){
		checkData(context);
		StringBuilder formatStocks = new StringBuilder();
		
		for(String str : customStockData.CustomListData){
			// Each entry gets a trailing '@', the same form addSTK builds.
			formatStocks.append(str).append("@");
		}
		return formatStocks.toString();
	}
	
	/** 找沒加入自選股的股碼 */
	public static String getDelStock(Context context, String GId, String syc){
		// For each code in syc, sums its occurrences in every other group and returns the codes
		// found nowhere else, each followed by ','.
		checkData(context);
		String[] sycValue = syc.split("\\,");
		String stockStr = "";
		if (!syc.equals("")) {
			for (String code : sycValue) {
				int count = 0;
				
				// Numeric group IDs are generated as 1..N, where N is the number of stored
				// entries, rather than read from the data.
				for (int i = 1 ; i <= customStockData.CustomListData.size(); i++) {
					if (!GId.equals(String.valueOf(i))) {
						count += checkCustomListData(context, String.valueOf(i), code);
					}	
				}
				
				if(secCode != null){
					for(String gid : secCode){
						if(!GId.equals(gid)){
							count += checkCustomListData(context, gid, code);
						}
					}
				}
				if(osfCode != null){
					for(String gid : osfCode){
						if(!GId.equals(gid)){
							count += checkCustomListData(context, gid, code);
						}
					}
				}
				
				if (count == 0)
		            stockStr += code + ",";
			}
		}
        return stockStr;
	}

	/**
	 * 記下群組清單要開的位置；自選股資料還沒有群組時不記，回傳 false
	 */
	public static boolean setListNamePosition(Activity activity, int position) {
		// getCustomStockData runs checkData, so this call may load data from storage.
		CustomStockData data = getCustomStockData(activity);
		if (data == null || data.CustomListData == null || data.CustomListData.isEmpty()) {
			return false;
		}
		listNamePosition = position;
		return true;
	}

	/** 取得自選股群組代碼列表 */
	public static ArrayList<String> getGroupCodeList(Context context){
		// Uses cached data without checkData and returns each entry's ID, the text before the
		// first ':', in stored order.
		ArrayList<String> groupCodeList = new ArrayList<String>();
		int size = customStockData.CustomListData.size();
		for(int i = 0; i < size; i++){
			String[] customData = customStockData.CustomListData.get(i).split(":");
			groupCodeList.add(customData[0]);
		}
		return groupCodeList;
	}
	
	/**
	 * 取得數字代碼群組的股碼
	 * 
	 * @param selectedGroupCode 要更新股碼的群組碼
	 * @param stocks 該群組的新股碼
	 * @return 僅包含數字代碼群組的股碼字串
	 */
	public static String getDratetoGroupStocks(String selectedGroupCode, String stocks){
		StringBuilder mtkGroup = new StringBuilder();

		boolean isDratetoGroup = isDratetoGroup(selectedGroupCode);

		int size = customStockData.CustomListData.size();
		// When the selected group is not numeric, every numeric entry is copied unchanged.
		if(isDratetoGroup){
			for(int i = 0; i < size; i++){
				String[] customData = customStockData.CustomListData.get(i).split(":", 2);
				if(isDratetoGroup(customData[0])){
					if(selectedGroupCode.equals(customData[0])){
						mtkGroup.append(selectedGroupCode).append(":").append(stocks);
					}else{
						mtkGroup.append(customStockData.CustomListData.get(i));
					}

					// One trailing comma is trimmed from each numeric entry, whether replaced or
					// copied, so stocks "2330," gives "1:2330@".
					if(mtkGroup.length() > 0 && mtkGroup.charAt(mtkGroup.length()-1) == ','){
						mtkGroup.deleteCharAt(mtkGroup.length()-1);
					}
					mtkGroup.append("@");
				}
			}
		}else{
			for (int i = 0; i < size; i++){
				if(isDratetoGroup(customStockData.CustomListData.get(i).split(":")[0])){
					mtkGroup.append(customStockData.CustomListData.get(i)).append("@");
				}
			}
		}
		// With no numeric entries, five empty groups are returned as a default.
		if(mtkGroup.length() == 0) mtkGroup.append("1:@2:@3:@4:@5:@");

		return mtkGroup.toString();
	}
	/** 取得數字代碼群組數 */
	public static int getMtkGroupCount() {
		// Returns 5 before any data is loaded; otherwise returns the count initialAttribute took
		// from CUSTOMER_Code.
		return customStockData == null ? 5 : customStockData.mtkGroupCount;
	}
	private static String getOsfGroupStocks(String selectedGroupCode, String stocks){
		// Emits every configured overseas group in configuration order; the selected one takes
		// stocks, others keep their current codes.
		StringBuilder osfGroup = new StringBuilder();

		if(osfCode != null && osfCode.length != 0){
			for(String groupCode : osfCode){
				if(selectedGroupCode.equals(groupCode)){
					osfGroup.append(groupCode).append(":").append(stocks);
				}else{
					String groupStocks = findGroupStocks(groupCode);
					osfGroup.append(groupCode).append(":").append(groupStocks);
				}


				// The buffer already holds at least "code:" here, so a last character always
				// exists.
				if(osfGroup.charAt(osfGroup.length()-1) == ','){
					osfGroup.deleteCharAt(osfGroup.length()-1);
				}
				osfGroup.append("@");
			}
		}

		return osfGroup.toString();
	}
	/** 取得券商客製開窗 開窗群組 */
	public static int getSecuritiesGroupCount() {
		
		return customStockData == null ? 5 : customStockData.securitiesGroupCount;
	}
	
	/**
	 * 取得券商開窗 群組的股碼
	 * 
	 * @param selectedGroupCode 要更新股碼的群組碼，僅英文大寫群組碼會被更新
	 * @param stocks 該群組的新股碼
	 * @return 僅包含證券群組的股碼字串
	 */
	private static String getSecuritiesGroupStocks(String selectedGroupCode, String stocks){
		StringBuilder secGroup = new StringBuilder();

		if(secCode != null && secCode.length != 0){
			// Only an all-uppercase-letter code can replace a securities group, so a numeric
			// selection leaves these groups as stored.
			boolean isAlphabeticGroup = selectedGroupCode.matches("^[A-Z]+$");
			for(String groupCode : secCode){
				if(isAlphabeticGroup && selectedGroupCode.equals(groupCode)){
					secGroup.append(groupCode).append(":").append(stocks);
				}else{
					String groupStocks = findGroupStocks(groupCode);
					secGroup.append(groupCode).append(":").append(groupStocks);
				}


				if(secGroup.charAt(secGroup.length()-1) == ','){
					secGroup.deleteCharAt(secGroup.length()-1);
				}
				secGroup.append("@");
			}
		}

		return secGroup.toString();
	}
	
	/**
	 * 取得該群組股碼陣列
	 * 
	 * @param groupCode 群組碼
	 * @return 該群組的股碼陣列
	 */
	public static String[] getStockCodeArray(Context context, String groupCode){
		// Returns null when the bundle has no key for the group; if building the bundle throws,
		// the exception is reported with the raw Gstk and null is returned.
		try{
			Bundle bundle = getCustomList(context);
			return bundle.getStringArray(groupCode);
		}catch(Exception e){
			CustomSimpleException.uncaughtException(e, customStockData.Gstk);
			return null;
		}
	}
	/** 初始化自選股資料 */
	private static void initData(Context context,String GSN,String UniqueId){
		byte[] content = FileUtility.loadData(context, GSN, UniqueId);
		createData(context, content, UniqueId);
		initialAttribute(context);
	}
	
	/** 初始化與自選股相關屬性 */
	private static void initialAttribute(Context context){
		// osfCode and secCode are read only while empty, so configuration is read once per
		// process; the counts below are rewritten on every call.
		if((osfCode == null || osfCode.length == 0) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")){
			osfCode = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
		}

		if((secCode == null || secCode.length == 0) && CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")){
			secCode = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
		}
		if(secCode != null && secCode.length != 0){
			// Without securities codes, securitiesGroupCount keeps the value the data object
			// already had.
			customStockData.securitiesGroupCount = secCode.length;
		}

		if(CommonUtility.getConfigProperties(context).containsKey("CUSTOMER_Code")){
			String code = CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Code");
			customStockData.mtkGroupCount = code.split(",").length;
		}

		if(CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_COUNT")){
			String count = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_COUNT");
			// An empty property value falls back to 30; a non-numeric one makes parseInt throw.
			customStockData.mtkGroupItemCount = Integer.parseInt(TextUtils.isEmpty(count) ? "30" : count);
		}

		if(CommonUtility.getConfigProperties(context).containsKey("SECURITIES_CUSTOM_LIST_COUNT")){
			String count = CommonUtility.getConfigProperties(context).getProperty("SECURITIES_CUSTOM_LIST_COUNT");
			customStockData.secGroupItemCount = Integer.parseInt(TextUtils.isEmpty(count) ? "30" : count);
		}
	}
	
	public static boolean isEditMtkGroupName(Context context){
		// Editing requires an existing group name, enabled either by the resource flag or by the
		// telecom product type.
		return (context.getResources().getBoolean(R.bool.IsOpenEditGroupName) || CommonInfo.productType == CommonInfo.VERSION_TELECOM)
				&&!isGroupNameEmpty(context);
	}

	/** 是否有群組名稱 */
	public static boolean isGroupNameEmpty(Context context) {
		return TextUtils.isEmpty(getCustomStockData(context).getCustomGroupName(false));
	}
	/**
	 * 判斷是否為數字群組碼
	 */
	public static boolean isDratetoGroup(String groupCode){
		if(TextUtils.isEmpty(groupCode)) return false;
		// Accepts only non-empty, all-digit codes, such as "12" but not "A" or "1A".
		return groupCode.matches("\\d+");
	}
	
	public static void setCustomStockData(CustomStockData customData) {
		customStockData = customData;
	}

	/**
	 * 更新自選股資料並儲存
	 * 
	 * @param GSN
	 *            自選股排序
	 * @param Gstk
	 *            自選股股碼
	 * @param groupName
	 *            自選股群組名稱
	 */
	public static void updateAndSaveData(Context context, String GSN, String Gstk, String groupName) {

		// A null argument leaves the matching field unchanged, and an empty groupName keeps the
		// current name.
		if(GSN != null) customStockData.GSN = GSN;

		if (Gstk != null) {
			// BehaviorUtility receives the old and new Gstk before the field is overwritten.
			BehaviorUtility.getInstance().updateCustomStockData(customStockData.Gstk, Gstk);
			customStockData.Gstk = Gstk;
			// The lists are rebuilt from scratch; split drops trailing empty strings, so
			// "1:a@2:b@" gives two entries, but an empty Gstk gives one empty entry.
			String[] gkStrArray = Gstk.split("@");
			customStockData.CustomListData.clear();
			customStockData.GIDs.clear();
			for (String s : gkStrArray) {
				customStockData.GIDs.add(s.split(":")[0]);
				customStockData.CustomListData.add(s);
			}
		}

		if (!TextUtils.isEmpty(groupName)) {
			customStockData.setCustomGroupName(groupName, false);
		}

		SaveCustomData(context, customStockData);
	}
	/**
	 * 儲存自選股資料
	 */
	public static void SaveCustomData(Context context, CustomStockData customStockData){
		// With no groups nothing is written; only a debug log records it.
		if(customStockData.CustomListData.size() == 0){
			Log.d("CustomStockUtilityV3", "save error");
		}else{
			FileUtility.saveData(context,"GSN;"+customStockData.GSN+"\r\n"+"Gstk;"+customStockData.Gstk+"\r\nGroupName;"+customStockData.getCustomGroupName(false));
		}
	}

	/** 初始化自選股資料 */
	private static void initData(Context context){
		// Loads the default file and tags the data with the current global uniqueID.
		byte[] content = FileUtility.loadData(context);
		createData(context, content, CommonInfo.uniqueID);
		initialAttribute(context);
	}
	/** 取得自選股資料 */
	public static Bundle getCustomList(Context context){
		checkData(context);
		Bundle bundle = new Bundle();
		String customListData;
		int dataLength = customStockData.CustomListData.size();
		for(int i = 0; i < dataLength; i++){
			customListData = customStockData.CustomListData.get(i);
			// Empty entries, like the one an empty Gstk produces, are skipped; every other entry
			// becomes a String[] under its group ID, empty when nothing follows ':'.
			if(customListData.isEmpty()){
				continue;
			}else{
				String[] customData = customListData.split(":", 2);
				if(!customData[1].equals("")){
					bundle.putStringArray(customData[0], customData[1].split(","));
				}else{
					bundle.putStringArray(customData[0], new String[0]);
				}
			}
		}
		return bundle;
	}
	/** 找沒加入自選股的股碼 */
	public static String getDelStock(Context context, String syc){
		checkData(context);
		// Collects codes from every stored group that are absent from syc, joined by commas with
		// no trailing comma; a code missing from several groups appears once per group.
		StringBuffer delStock = new StringBuffer();
		if(!syc.equals("") && customStockData.CustomListData != null){
			// A code is treated as present only when it matches a whole
			// entry of syc ("gid:code,code@gid:…@").
			String sycCodes = "," + syc.replace(':', ',').replace('@', ',') + ",";
			for(int i = 0; i < customStockData.CustomListData.size(); i++){
				if(customStockData.CustomListData.get(i).split(":").length > 1){
					String[] sycArray = customStockData.CustomListData.get(i).split(":")[1].split(",");
					for(String code : sycArray){
						if(!sycCodes.contains("," + code + ",")){
							if(!TextUtils.isEmpty(delStock.toString())){
								delStock.append(",");
							}
							delStock.append(code);
						}
					}
				}
			}
		}
		return delStock.toString();
	}
}
