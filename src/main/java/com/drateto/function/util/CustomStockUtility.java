/*
 * Keeps the user's custom stock groups in DBUtility storage, under keys that end in
 * CommonInfo.prodID and CommonInfo.uniqueID, and builds or reads the strings that encode them. The
 * group-to-stock string has the form "gid:code,code,@gid:...@", and the list-name strings are
 * "id:name," pairs. Groups 1 to 5 are built in, and further securities and OSF group ids come from
 * config properties. initData fills static caches from storage and config, and most methods call
 * it first when their cache is null. addSTK and editSTK return a complete rebuilt group string
 * without saving it, while saveCustomerListStockName asks the server for the stock names of every
 * group and stores them in the same layout under LIST_STK_NAME_.
 */
package com.drateto.function.util;

import android.content.Context;
import android.os.Bundle;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class CustomStockUtility {

	/**
	 * Securities group ids split from the NEW_SECURITIES_CUSTOM_LIST_CODE config entry; set by
	 * initData and walked after groups 1 to 5 whenever a full group string is rebuilt.
	 */
	private static String[] code;
	/**
	 * Default names read in initData by the same index as code, so the NAME entry needs at least
	 * as many items as the CODE entry.
	 */
	private static String[] name;
	/**
	 * OSF group ids from CUSTOM_LIST_OSF_A_CODE, walked last when a group string is rebuilt;
	 * osfName below pairs with it by index.
	 */
	private static String[] osfCode;
	private static String[] osfName;

	/**
	 * CustomListName holds "id:name" entries from LIST_NAME_ and CustomListData holds "gid:codes"
	 * entries from LIST_STK_. Methods here load them only while they are null, so only another
	 * initData call refreshes them after storage changes.
	 */
	private static Vector<String> CustomListName, CustomListData;
	/**
	 * "code:name" entries read back from the saved SEC_LIST_NAME_ and OSF_LIST_NAME_ values; they
	 * stay null while the matching config key is absent.
	 */
	private static String[] secListName, osfListName;

	/**
	 * Returns the whole group string with codes merged into group gid. Every other group is copied
	 * from the cache, while the target group's current codes are read from storage.
	 */
	public static String addSTK(Context context, String gid, String codes) {
		if (CustomListData == null) initData(context);

		boolean isFound = false;
		String tmp = "";
		// 檢查1~5群組是否有相同的gid 兩種狀況
		// 1.找到 直接跳下一個迴圈
		// 2.沒找到 這個迴圈(1~5)結束補上
		for (int i = 1; i <= 5; i++) {
			if (gid.equals(String.valueOf(i)) == false) {
				isFound = false;
				for (String data : CustomListData) {
					// An empty group is stored as "1:", which splits to one element, so it never
					// matches here and is filled as "i:@" below; all five built-in groups
					// therefore always appear in the result.
					if (data.split(":").length > 1 && data.split(":")[0].equals(String.valueOf(i))) {
						tmp += data + "@";
						isFound = true;
						break;
					}
				}
				if (isFound == false) tmp += String.valueOf(i) + ":@";
			}
			else {
				// checkGroup is true only when gid already holds at least one code; otherwise
				// codes is written exactly as given.
				if (checkGroup(context, gid)) {
					String[] stockArray = getStockCodeArray(context, gid);
					String data = "";
					if (stockArray != null) for (String stock : stockArray) data += stock + ",";

					for (String codeStr : codes.split(",")) {
						if (stockArray != null) {
							// isFound here means "not already in the group". Example: existing
							// "2330,2317" and codes "2317,2454" give "2:2330,2317,2454,@". Repeats
							// inside codes itself are kept, since each code is compared only with
							// stockArray.
							isFound = true;
							for (String stock : stockArray) if (codeStr.equals(stock)) isFound = false;
						}
						else isFound = true;
						if (isFound) data += codeStr + ",";
					}
					tmp += gid + ":" + data + "@";
				}
				else tmp += gid + ":" + codes + "@";
			}
		}
		// A configured group other than gid is copied only when it holds stocks, because these
		// loops have no "gp:@" fill like the one for groups 1 to 5.
		if (code != null) {
			for (String gp : code) {
				if (gid.equals(gp) == false) {
					isFound = false;
					for (String data : CustomListData) {
						if (data.split(":").length > 1 && data.split(":")[0].equals(gp)) {
							tmp += data + "@";
							isFound = true;
							break;
						}
					}
				}
				else {
					if (checkGroup(context, gid)) {
						String[] stockArray = getStockCodeArray(context, gid);
						String data = "";
						for (String stock : stockArray) data += stock + ",";

						for (String codeStr : codes.split(",")) {
							isFound = true;
							for (String stock : stockArray) if (codeStr.equals(stock)) isFound = false;
							if (isFound) data += codeStr + ",";
						}
						tmp += gid + ":" + data + "@";
					}
					else tmp += gid + ":" + codes + "@";
				}
			}
		}
		if (osfCode != null) {
			for (String gp : osfCode) {
				if (gid.equals(gp) == false) {
					isFound = false;
					for (String data : CustomListData) {
						if (data.split(":").length > 1 && data.split(":")[0].equals(gp)) {
							tmp += data + "@";
							isFound = true;
							break;
						}
					}
				}
				else {
					if (checkGroup(context, gid)) {
						String[] stockArray = getStockCodeArray(context, gid);
						String data = "";
						for (String stock : stockArray) data += stock + ",";

						for (String codeStr : codes.split(",")) {
							isFound = true;
							for (String stock : stockArray) if (codeStr.equals(stock)) isFound = false;
							if (isFound) data += codeStr + ",";
						}
						tmp += gid + ":" + data + "@";
					}
					else tmp += gid + ":" + codes + "@";
				}
			}
		}
		return tmp;
	}

	/**
	 * A null codes string counts as zero matches.
	 */
	public static int checkCustomListData(Context context, String gid, String codes) {
		if (codes != null) return checkCustomListData(context, gid, codes.split(","));
		return 0;
	}

	/**
	 * Counts how many entries of codes appear in cached group gid, one count per match. Example:
	 * group "2:2330,2317," with codes {"2317","9999"} gives 1. An unknown or empty group gives 0.
	 */
	public static int checkCustomListData(Context context, String gid, String[] codes) {
		if (CustomListData == null) initData(context);

		int i = 0;
		for (String data : CustomListData) {
			if (data.split(":").length > 1 && data.split(":")[0].equals(gid)) {
				for (String dataCode : data.split(":")[1].split(","))
					for (String code : codes) if (dataCode.equals(code)) i++;
			}
		}

		return i;
	}

	/**
	 * True only when the cached group exists and holds at least one code, because an empty entry
	 * like "3:" splits to a single element.
	 */
	public static boolean checkGroup(Context context, String gid) {
		if (CustomListData == null) initData(context);

		if (CustomListData.size() > 0) {
			for (String data : CustomListData) {
				if (data.split(":").length > 1) {
					String[] TmpGid = data.split(":");
					if (TmpGid[0].equals(gid)) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the whole group string with group gid's codes replaced by codes. An empty codes
	 * keeps a built-in group as "gid:@" but drops a configured group from the result entirely.
	 */
	public static String editSTK(Context context, String gid, String codes) {
		if (CustomListData == null) initData(context);

		String tmp = "";
		boolean isFound = false;
		for (int i = 1; i <= 5; i++) {
			if (gid.equals(String.valueOf(i)) == false) {
				for (String data : CustomListData) {
					String[] tmpGid = data.split(":");
					if (tmpGid.length > 1 && tmpGid[0].equals(String.valueOf(i))) {
						if (tmpGid[1].equals("")) tmp += String.valueOf(i) + ":@";
						else tmp += data + "@";
						isFound = true;
						break;
					}
				}
				if (isFound == false) tmp += String.valueOf(i) + ":@";
			}
			else if (codes.equals("")) tmp += gid + ":@";
			else tmp += gid + ":" + codes + "@";

			// isFound is reset after every group so each search starts false.
			isFound = false;
		}
		if (code != null) {
			for (String gp : code) {
				if (gid.equals(gp) == false) {
					for (String data : CustomListData) {
						if (data.split(":").length > 1 && data.split(":")[0].equals(gp)) {
							tmp += data + "@";
							break;
						}
					}
				}
				else if (codes.equals("") == false) tmp += gid + ":" + codes + "@";
			}
		}
		if (osfCode != null) {
			for (String gp : osfCode) {
				if (gid.equals(gp) == false) {
					for (String data : CustomListData) {
						if (data.split(":").length > 1 && data.split(":")[0].equals(gp)) {
							tmp += data + "@";
							break;
						}
					}
				}
				else if (codes.equals("") == false) tmp += gid + ":" + codes + "@";
			}
		}
		return tmp;
	}

	/**
	 * The form of gid picks the list. One digit from 1 to 9 uses CustomListName, one capital
	 * letter uses the securities names, and a capital letter plus a digit, such as "A1", uses the
	 * OSF names. The result is "" when nothing matches or the list is null.
	 */
	public static String getCustomListName(Context context, String gid) {
		if (CustomListName == null) initData(context);

		if (gid.matches("[1-9]")) {
			for (String name : CustomListName) {
				String temp[] = name.split(":");
				if (temp[0].equals(gid)) return temp[1];
			}
		}
		else if (gid.matches("[A-Z]")) {
			if (secListName != null) {
				for (String name : secListName) {
					String tmp[] = name.split(":");
					if (tmp[0].equals(gid)) return tmp[1];
				}
			}
		}
		else if (gid.matches("[A-Z][1-9]")) {
			if (osfListName != null) {
				for (String name : osfListName) {
					String tmp2[] = name.split(":");
					if (tmp2[0].equals(gid)) return tmp2[1];
				}
			}
		}


		return "";
	}

	/**
	 * Counts the codes in cached group gid. "2330,2317," gives 2 because split drops the trailing
	 * empty piece. An empty or unknown group gives 0, and if an id repeats, the last entry wins.
	 */
	public static int getCustomListSize(Context context, String gid) {
		if (CustomListData == null) initData(context);

		int listSize = 0;
		if (CustomListData.size() > 0) {
			for (String data : CustomListData) {
				if (data.split(":").length > 1) {
					String[] TmpGid = data.split(":");
					if (TmpGid[0].equals(gid)) listSize = data.split(":")[1].split(",").length;

				}
			}
		}
		return listSize;
	}

	/**
	 * Returns, as "c1,c2,", each code from codes that at least one cached group other than gid
	 * lacks. A code held by every other group is left out. Example: with gid "1", a code missing
	 * from group 3 is kept.
	 */
	public static String getDelStock(Context context, String gid, String codes) {
		if (CustomListData == null) initData(context);

		String tmp = "";
		String[] sTmp = codes.split("\\,");
		if (codes.equals("") == false) {
			for (String s: sTmp) {
				boolean isFound = false;
				for (int i = 1; i <= 5; i++) {
					// s holds no comma because codes was already split, so s.split(",") is a
					// one-element array.
					if (gid.equals(String.valueOf(i)) == false && checkCustomListData(context, String.valueOf(i), s.split(",")) == 0) {
						isFound = true;
						break;
					}
				}
				if (code != null) {
					for (String gp : code) {
						if (gid.equals(gp) == false && checkCustomListData(context, gp, s.split(",")) == 0) {
							isFound = true;
							break;
						}
					}
				}
				if (osfCode != null) {
					for (String gp : osfCode) {
						if (gid.equals(gp) == false && checkCustomListData(context, gp, s.split(",")) == 0) {
							isFound = true;
							break;
						}
					}
				}
				if (isFound) tmp += s + ",";
			}
		}
		return tmp;
	}

	/**
	 * Gathers every stock code across all groups, asks the server for their names, and in the
	 * response stores one name list per group. Nothing is stored when the send fails, the server
	 * reports an error, or the reply holds no items.
	 */
	public static void saveCustomerListStockName(final Context context) {
		ArrayList<String> groupIdArraylist = getGidArray(context, EnumSet.CustomListType.ALL);

		Bundle stockCodeBundle = getStockCodeTable(context);
		// The set makes each code appear only once in the request.
		HashSet<String> stockCodeSet = new HashSet<String>();
		for (String groupId : groupIdArraylist) {
			String[] stockCode = stockCodeBundle.getStringArray(groupId);
			if (stockCode != null) {
				for (String code : stockCode) {
					if (stockCodeSet.contains(code) == false) stockCodeSet.add(code);
				}
			}
		}

		// send returns a negative value when the telegram can't be sent, which is handled after
		// the call. The reply arrives later through the callback.
		int gid = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(stockCodeSet.toArray(new String[stockCodeSet.size()]), "03"),
				new ICallback() {
					@Override
					public void callback(TelegramData td) {
						// Only a zero gateway code together with a zero peter code is treated as
						// success; anything else shows the server's message.
						if(td.gatewayCode == 0 && td.peterCode == 0) {
							STKItemArray data = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
							if (data.count > 0) {
								Bundle stkNameBundle = new Bundle();
								for (STKItem stk : data.list) stkNameBundle.putString(stk.code, stk.name);

								// Group ids and codes are read again from storage when the reply
								// arrives, so the saved names follow the groups as they stand
								// then. A code with no name, or an empty one, in the reply is
								// saved as the code itself, and a group without codes is written
								// as "gid:@".
								ArrayList<String> groupIdArraylist = getGidArray(context, EnumSet.CustomListType.ALL);
								StringBuilder groupListstockNameStringBuffer = new StringBuilder();
								for (String groupId : groupIdArraylist) {
									groupListstockNameStringBuffer.append(groupId);
									groupListstockNameStringBuffer.append(":");
									String[] stockCode = getStockCodeArray(context, groupId);
									if (stockCode != null) {
										for (String code : stockCode) {
											String tempString = stkNameBundle.getString(code) != null && stkNameBundle.getString(code).equals("") == false ?
													stkNameBundle.getString(code) : code;
											groupListstockNameStringBuffer.append(tempString);
											groupListstockNameStringBuffer.append(",");
										}
									}
									groupListstockNameStringBuffer.append("@");
								}
								DBUtility.saveData(context, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupListstockNameStringBuffer.toString());
							}
						}
						else {
							ToastUtility.showMessage(context, td.message);
						}
					}

					@Override
					public void callbackTimeout() {
						ToastUtility.showMessage(context, CommonUtility.getMessageProperties(context).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					}
				});
		if(gid < 0) {
			ToastUtility.showMessage(context, Utility.getSendTelegramErrorMessage(context, gid));
		}
	}

	/**
	 * Returns the saved names for gid, or null when gid is absent, its list is empty, or nothing
	 * is stored (the NullPointerException from splitting null is caught). The split limit of 2
	 * keeps any further colons inside the names.
	 */
	public static String[] getStockNameArray(Context context, String gid) {
		String[] names = null;
		try {
			for(String stk : DBUtility.loadData(context, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split("@")) {
				String[] info = stk.split(":",2);
				if(info[0].equals(gid)) {
					if(info[1].equals("") == false) names = info[1].split(",");
					break;
				}
			}
		}
		catch(NullPointerException e) {;}
		return names;
	}

	/**
	 * Maps each group id to its saved names, or returns null when nothing is stored. Unlike
	 * getStockCodeTable, an empty group becomes an array holding one empty string, since
	 * "".split(",") returns [""].
	 */
	public static Bundle getStockNameTable(Context context) {
		Bundle bundle = null;
		try {
			bundle = new Bundle();
			for(String stk : DBUtility.loadData(context, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split("@")) {
				String[] info = stk.split(":",2);
				bundle.putStringArray(info[0], info[1].split(","));
			}
		}
		catch(NullPointerException e) {
			bundle = null;
		}
		return bundle;
	}

	/**
	 * Loads the caches and writes defaults in this order: list names, group codes (saving five
	 * empty groups on first use), securities and OSF list names merged with config, then the GID_
	 * check. stkGroup collects the group ids used in that final check.
	 */
	public static void initData(Context context) {
		String prodId = CommonInfo.prodID;
		String uniqueId = CommonInfo.uniqueID;

		HashSet<String> stkGroup = new HashSet<String>();
		CustomListName = new Vector<String>();
		// 讀LIST_NAME_
		String data = DBUtility.loadData(context, "LIST_NAME_" + prodId + "_" + uniqueId);
		if (data != null && data.equals("") == false) {
			for (String temp : data.split(",")) CustomListName.add(temp);
		}

		// 讀LIST_STK_
		String key = "LIST_STK_" + prodId + "_" + uniqueId;
		data = DBUtility.loadData(context, key);
		// On first use the default five empty groups are saved and then loaded into
		// CustomListData.
		if (data == null || data.equals("")) DBUtility.saveData(context, key, data = "1:@2:@3:@4:@5:@"); 		// groupID 不存在
		{
			// After the default write, data is never empty, so CustomListData is always rebuilt at
			// this point.
			if (data.equals("") == false) {
				CustomListData = new Vector<String>();
				for (String temp : data.split("@")) {
					stkGroup.add(temp.split(":")[0]);
					CustomListData.add(temp);
				}
			}
		}

		// 群組股票名稱
		if (CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
			code = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
			name = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");

			StringBuilder sb = new StringBuilder();

			key = "SEC_LIST_NAME_" + prodId + "_" + uniqueId;
			data = DBUtility.loadData(context, key);
			// On first run, the configured code:name pairs are saved as they are, and every code
			// joins stkGroup.
			if (data == null || data.equals("")) {
				for (int i = 0; i < code.length; i++) {
					stkGroup.add(code[i]);
					sb.append(code[i]);
					sb.append(":");
					sb.append(name[i]);
					sb.append(",");
				}
				DBUtility.saveData(context, key, sb.toString());
			}
			else {
				// The stored list is rebuilt in config order. A code is kept with a stored name
				// only when a stored entry has that code before its colon; every other code gets its
				// configured name again.
				boolean isFound;
				String[] str = data.split(",");
				for (int i = 0; i < code.length; i++) {
					isFound = false;
					for (String temp : str) {
						if (code[i].equals(temp.split(":")[0])) {
							// In this branch, only codes already in the stored list join stkGroup;
							// codes that get their configured name again below do not.
							stkGroup.add(code[i]);
							sb.append(code[i]);
							sb.append(":");
							sb.append(temp.substring(temp.indexOf(":") + 1));
							sb.append(",");
							isFound = true;
							break;
						}
					}
					if (isFound == false) {
						sb.append(code[i]);
						sb.append(":");
						sb.append(name[i]);
						sb.append(",");
					}
				}
				DBUtility.saveData(context, key, sb.toString());
			}
			// The list is read back from storage after saving, so the cache matches what was
			// written.
			secListName = DBUtility.loadData(context, key).split(",");
		}

		// 期貨群組股票名稱
		if (CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
			osfCode = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
			osfName = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_NAME").split(",");

			StringBuilder sb = new StringBuilder();

			key = "OSF_LIST_NAME_" + prodId + "_" + uniqueId;
			data = DBUtility.loadData(context, key);
			if (data == null || data.equals("")) {
				for (int i = 0; i < osfCode.length; i++) {
					stkGroup.add(osfCode[i]);
					sb.append(osfCode[i]);
					sb.append(":");
					sb.append(osfName[i]);
					sb.append(",");
				}
				DBUtility.saveData(context, key, sb.toString());
			}
			else {
				boolean isFound;
				String[] str = data.split(",");
				for (int i = 0; i < osfCode.length; i++) {
					isFound = false;
					for (String temp : str) {
						if (osfCode[i].equals(temp.split(":")[0])) {
							stkGroup.add(osfCode[i]);
							sb.append(osfCode[i]);
							sb.append(":");
							sb.append(temp.substring(temp.indexOf(":") + 1));
							sb.append(",");
							isFound = true;
							break;
						}
					}
					if (isFound == false) {
						sb.append(osfCode[i]);
						sb.append(":");
						sb.append(osfName[i]);
						sb.append(",");
					}
				}
				DBUtility.saveData(context, key, sb.toString());
			}
			osfListName = DBUtility.loadData(context, key).split(",");
		}

		// If the value stored under GID_ is not among the collected group ids, including when
		// nothing is stored, it is set to "1".
		String gid = "GID_" + prodId + "_" + uniqueId;
		if (stkGroup.contains(DBUtility.loadData(context, gid)) == false) DBUtility.saveData(context, gid, "1");
	}

	/**
	 * Limits the ids to the OSF groups when Utility.isOSFProduct(stkID) is true and OSF groups are
	 * configured; otherwise returns all of them. The two overloads below choose in the same way.
	 */
	public static ArrayList<String> getGidArray(Context context, String stkID) {
		if (Utility.isOSFProduct(stkID) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
			return getGidArray(context, EnumSet.CustomListType.OSF);
		}
		return getGidArray(context, EnumSet.CustomListType.ALL);
	}

	public static ArrayList<String> getListNameArray(Context context, String stkID) {
		if (Utility.isOSFProduct(stkID) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
			return getListNameArray(context, EnumSet.CustomListType.OSF);
		}
		return getListNameArray(context, EnumSet.CustomListType.ALL);
	}

	public static Bundle getListNameTable(Context context, String stkID) {
		if (Utility.isOSFProduct(stkID) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
			return getListNameTable(context, EnumSet.CustomListType.OSF);
		}
		return getListNameTable(context, EnumSet.CustomListType.ALL);
	}

	// 讀取股票群組的代號(數字、字串)
	public static ArrayList<String> getGidArray(Context context, EnumSet.CustomListType type) {
		String temp = "";
		String[] tmp;
		ArrayList<String> array = new ArrayList<String>();

		temp = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
		if (temp != null) {
			tmp = temp.split(",");
			for (String t : tmp) {
				String tt[] = t.split(":");
				if (type == EnumSet.CustomListType.DRATETO || type == EnumSet.CustomListType.ALL) array.add(tt[0]);
			}
		}
		temp = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
		if (temp != null) {
			tmp = temp.split(",");
			if (tmp != null) {
				for (String t : tmp) {
					String tt[] = t.split(":");
					if (type == EnumSet.CustomListType.SECURITIES || type == EnumSet.CustomListType.ALL) array.add(tt[0]);
				}
			}
		}
		temp = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
		if (temp != null) {
			tmp = temp.split(",");
			if (tmp != null) {
				for (String t : tmp) {
					String tt[] = t.split(":");
					if (type == EnumSet.CustomListType.OSF || type == EnumSet.CustomListType.ALL) array.add(tt[0]);
				}
			}
		}
		return array;
	}

	// 讀取股票群組的名稱(數字、字串)
	public static ArrayList<String> getListNameArray(Context context, EnumSet.CustomListType type) {
		String[] str = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		ArrayList<String> array = new ArrayList<String>();
		for (String s: str) {
			String tt[] = s.split(":");
			if (type == EnumSet.CustomListType.DRATETO || type == EnumSet.CustomListType.ALL) array.add(tt[1]);
		}

		String[] securitiesStr = null;
		try {
			securitiesStr = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		} catch (NullPointerException e) {}
		if (securitiesStr != null) {
			for (String s : securitiesStr) {
				String[] t = s.split(":");
				if (type == EnumSet.CustomListType.SECURITIES || type == EnumSet.CustomListType.ALL) array.add(t[1]);
			}
		}

		String[] osfStr = null;
		try {
			osfStr = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		} catch (NullPointerException e) {}
		if (osfStr != null) {
			for (String s : osfStr) {
				String[] t = s.split(":");
				if (type == EnumSet.CustomListType.OSF || type == EnumSet.CustomListType.ALL) array.add(t[1]);
			}
		}
		return array;
	}

	// 讀取股票群組的代號、名稱
	public static Bundle getListNameTable(Context context, EnumSet.CustomListType type) {
		String[] str = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		Bundle listNameBundle = new Bundle();
		for (String s: str) {
			String t[] = s.split(":");
			if (type == EnumSet.CustomListType.DRATETO || type == EnumSet.CustomListType.ALL) listNameBundle.putString(t[0], t[1]);
		}

		String[] securitiesListName = null;
		try {
			securitiesListName = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		} catch (Exception e) {}
		if (securitiesListName != null) {
			for (String name : securitiesListName) {
				String tmp[] = name.split(":");
				if (type == EnumSet.CustomListType.SECURITIES || type == EnumSet.CustomListType.ALL) listNameBundle.putString(tmp[0], tmp[1]);
			}
		}

		// This local variable hides the static osfListName, so the cache is left unchanged.
		String[] osfListName = null;
		try {
			osfListName = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		} catch (Exception e) {}
		if (osfListName != null) {
			for (String name : osfListName) {
				String tmp[] = name.split(":");
				if (type == EnumSet.CustomListType.OSF || type == EnumSet.CustomListType.ALL) listNameBundle.putString(tmp[0], tmp[1]);
			}
		}
		return listNameBundle;
	}

	// 讀取股票群組的代號、股票代號
	public static Bundle getStockCodeTable(Context context) {
		Bundle bundle = null;
		try {
			bundle = new Bundle();
			for(String stk : DBUtility.loadData(context, "LIST_STK_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split("@")) {
				String[] info = stk.split(":",2);
				if(info[1].equals("") == false) bundle.putStringArray(info[0], info[1].split(","));
			}
		}
		catch(NullPointerException e) {
			bundle = null;
		}
		return bundle;
	}

	// 讀取股票群組的代號、股票代號
	public static String[] getStockCodeArray(Context context, String gid) {
		String[] codes = null;
		try {
			for(String stk : DBUtility.loadData(context, "LIST_STK_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split("@")) {
				String[] info = stk.split(":",2);
				if(info[0].equals(gid)) {
					if(info[1].equals("") == false) codes = info[1].split(",");
					break;
				}
			}
		}
		catch(NullPointerException e) {
			codes = null;
		}
		return codes;
	}
}
