/*
 * Keeps one account's custom stock groups in static fields and turns them into the strings used
 * for local storage, the FinanceDatabase and telegrams. initData loads names and stocks from
 * DBUtility keys that end in CommonInfo.prodID and uniqueID, merging in the configured securities
 * and OSF codes, and most readers call it first when CustomListData is null. Group strings put "@"
 * between groups, ":" after a group id and "," between stocks, as in "1:2330,2317@A:@". updateDb
 * saves the group id order under LIST_ID_ and rewrites the database records that the
 * loadListId-based readers later walk, and the Convert methods add an encoded group name and a
 * market type per stock.
 */
package com.drateto.function.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.AppInfo;
import com.drateto.network.ICallback;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

public class CustomStockUtilityV2 {

	/**
	 * Fetch selectors for the get*GroupList helpers: "name" or an empty value returns the text
	 * after ":" of each stored entry, "code" returns the id before it, and any other value returns
	 * an empty list.
	 */
	public static final String FETCH_TYPE_NAME = "name";
	public static final String FETCH_TYPE_CODE = "code";

	/**
	 * Entries of the stored LIST_NAME_ value, each "id:name" (for example "1:Tech"), rebuilt by
	 * initData; getDratetoGroupStocks, getDelStock and the conversion methods read it.
	 */
	private static Vector<String> CustomListName;
	/**
	 * Entries of SEC_LIST_NAME_ as "code:name", loaded in initData before the securities merge, so
	 * it holds the names stored at that moment; the Cloud conversions look group names up here.
	 */
	private static Vector<String> SecListName;
	/**
	 * One "id:stock,stock" entry per group, split from the custom stock string on "@"; null means
	 * not loaded yet, which triggers the lazy initData calls and is what clearCustomData restores.
	 */
	private static Vector<String> CustomListData;

	/**
	 * Parallel arrays from NEW_SECURITIES_CUSTOM_LIST_CODE and NEW_SECURITIES_CUSTOM_LIST_NAME,
	 * set only when the code key is configured; secListName holds the merged "code:name" pairs
	 * read back after saving.
	 */
	private static String secCode[];
	private static String secName[];
	private static String secListName[];

	/**
	 * Same layout as the securities arrays, filled from CUSTOM_LIST_OSF_A_CODE,
	 * CUSTOM_LIST_OSF_A_NAME and the OSF_LIST_NAME_ key.
	 */
	private static String osfCode[];
	private static String osfName[];
	private static String osfListName[];

	/**
	 * Search results consulted by updateDb: a stock with no stored record takes its market type
	 * and name from the first item here with the same code.
	 */
	public static ArrayList<STKItem> searchSTKs;

	/**
	 * Reloads every static list for the account in CommonInfo, so values changed in storage are
	 * seen only after it runs again; UpdateListName calls it after each save. Group ids met on the
	 * way (stock data ids and the securities and OSF codes kept) are gathered in idSet for the
	 * GID_ check at the end.
	 */
	public static void initData(Context context) {
		String prodID = CommonInfo.prodID;
		String uniqueID = CommonInfo.uniqueID;

		Set<String> idSet = new HashSet<String>();

		CustomListName = new Vector<String>();
		// An empty or missing value leaves CustomListName empty rather than null, so later loops
		// over it simply do nothing.
		String temp = DBUtility.loadData(context, "LIST_NAME_" + prodID + "_" + uniqueID);

		if (temp != null && !temp.equals("")) {
			String[] array = temp.split(",");
			for (int i = 0; i < array.length; i++) {
				CustomListName.add(array[i]);
			}
		}

		SecListName = new Vector<String>();
		temp = DBUtility.loadData(context, "SEC_LIST_NAME_" + prodID + "_" + uniqueID);

		if (temp != null && !temp.equals("")) {
			String[] array = temp.split(",");

			for (int i = 0; i < array.length; i++) {
				SecListName.add(array[i]);
			}
		}

		String listStk = "LIST_STK_" + prodID + "_" + uniqueID;
		// Prefer the cached custom stock data, fall back to the database query.
		String customStockStr =  CustomStockUtilityV3.getCustomStockData(context).Gstk;
		if(customStockStr==null){
			customStockStr =  getListStkQuery(context, prodID, uniqueID);
		}
		String customStocks = customStockStr;

 		// With no stock data anywhere, five empty numbered groups and their default names are
 		// saved both through CustomStockUtilityV3 and under LIST_STK_, so the next call finds data
 		// and does not repeat this step.
 		if (customStocks == null || customStocks.equals("")) {
			String defaultCustomList = "1:@2:@3:@4:@5:@";

			String defaultCustomName = "1:自選群組一@2:自選群組二@3:自選群組三@4:自選群組四@5:自選群組五@";
			CustomStockUtilityV3.SaveCustomData(context,
					Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin),
					defaultCustomList,
					defaultCustomName);
			DBUtility.saveData(context, listStk, defaultCustomList);
			customStocks = defaultCustomList;
		}

		if (!customStocks.equals("")) {
			CustomListData = new Vector<String>();
			// Each "@" part keeps its whole text; "1:".split(":") gives ["1"], so an empty group
			// still contributes its id, and an input ending in "@" adds no blank entry because
			// split drops trailing empty strings.
			String[] tempCustomListData = customStocks.split("@");
			for (String data : tempCustomListData) {
				idSet.add(data.split(":")[0]);
				CustomListData.add(data);
			}
		}

		// The configured codes decide which securities groups exist and in what order. On first
		// run each code is stored with its configured name. Afterwards each code keeps its stored
		// name when one exists, a code with no stored entry gets its configured name, and stored
		// codes no longer configured are dropped. Example: config A,B and stored "A:Mine,C:Old,"
		// rebuild to "A:Mine," followed by B with the second configured name. A stored entry with
		// nothing after ":" is left out of the rebuilt string.
		if (CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
			secCode = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
			secName = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");

			String secKey = "SEC_LIST_NAME_" + prodID + "_" + uniqueID;

			String securitiesListNameTemp = DBUtility.loadData(context, secKey);

			if (securitiesListNameTemp == null || securitiesListNameTemp.equals("")) {
				StringBuilder sbSecData = new StringBuilder();
				for (int i = 0; i < secCode.length; i++) {
					idSet.add(secCode[i]);
					sbSecData.append(secCode[i]).append(":").append(secName[i]).append(",");
				}

				DBUtility.saveData(context, secKey, sbSecData.toString());
			} else {

				StringBuilder sbSec = new StringBuilder();
				String[] secArray = securitiesListNameTemp.split(",");

				for (int i = 0; i < secCode.length; i++) {
					boolean keep = false;

					for (String securityData : secArray) {
						String[] securitySplit = securityData.split(":");
						if (secCode[i].equals(securitySplit[0])) {
							keep = true;
							idSet.add(secCode[i]);

							if (securitySplit.length > 1) {
								sbSec.append(secCode[i]).append(":").append(securitySplit[1]).append(",");
							}

							break;
						}
					}

					if (!keep) {
						sbSec.append(secCode[i]).append(":").append(secName[i]).append(",");
					}
				}

				// The rebuilt names are written back only when W9907 sync is off and
				// CUSTOM_LIST_EDITABLE is "N" or absent; otherwise storage keeps its current names
				// and secListName below is read from them unchanged.
				if (TradeImpl.accInfo.isUSE_W9907_SYNC() || !CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_EDITABLE", "N").equals("N")) {
				} else {
					DBUtility.saveData(context, secKey, sbSec.toString());
				}

			}

			// Reading the value back means secListName reflects what is stored, whether or not the
			// merge above was saved.
			String securitiesListName = DBUtility.loadData(context, secKey);
			secListName = securitiesListName.split(",");
		}

		// OSF codes follow the same merge as the securities codes, except that the rebuilt string
		// is saved in every case.
		if (CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
			osfCode = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
			osfName = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_NAME").split(",");

			String osfKey = "OSF_LIST_NAME_" + prodID + "_" + uniqueID;

			String osfListTemp = DBUtility.loadData(context, osfKey);

			if (osfListTemp == null || osfListTemp.equals("")) {
				StringBuilder sbOsf = new StringBuilder();
				for (int i = 0; i < osfCode.length; i++) {
					idSet.add(osfCode[i]);
					sbOsf.append(osfCode[i]).append(":").append(osfName[i]).append(",");
				}
				DBUtility.saveData(context, osfKey, sbOsf.toString());
			} else {

				StringBuilder sbOsf = new StringBuilder();
				String[] secArray = osfListTemp.split(",");

				for (int i = 0; i < osfCode.length; i++) {
					boolean keep = false;

					for (String securityData : secArray) {
						String[] securitySplit = securityData.split(":");
						if (osfCode[i].equals(securitySplit[0])) {
							idSet.add(osfCode[i]);
							keep = true;

							if (securitySplit.length > 1) {
								sbOsf.append(osfCode[i]).append(":").append(securitySplit[1]).append(",");
							}

							break;
						}
					}

					if (!keep) {
						sbOsf.append(osfCode[i]).append(":").append(osfName[i]).append(",");
					}
				}

				DBUtility.saveData(context, osfKey, sbOsf.toString());
			}

			String securitiesListName = DBUtility.loadData(context, osfKey);
			osfListName = securitiesListName.split(",");
		}

		// The selected group id under GID_ is reset to "1" when it is not among the ids seen
		// above, for example when its securities code has been removed from the config; a missing
		// stored id counts as not seen.
		String gidKey = "GID_" + prodID + "_" + uniqueID;
		String gid = DBUtility.loadData(context, gidKey);
		if (!idSet.contains(gid)) {
			DBUtility.saveData(context, gidKey, "1");
		}
	}

	public static boolean isDratetoGroup(String code) {
		if (TextUtils.isEmpty(code)) {
			return false;
		}

		// Drateto groups are identified by digits only, for example "3". Securities groups use
		// uppercase letters, and OSF groups use a letter followed by a digit.
		return code.matches("\\d+");
	}

	/**
	 * Returns the CUSTOM_LIST_ORDER tokens (CUS, SEC, OSF), or null when the key is missing or
	 * empty, which the array builders treat as the default order of Drateto, securities, then OSF.
	 */
	private static String[] getConfigGroupOrder(Context context) {
		String[] list = null;

		Properties properties = CommonUtility.getConfigProperties(context);
		String listOrder = properties.getProperty("CUSTOM_LIST_ORDER", null);
		if (!TextUtils.isEmpty(listOrder)) {
			list = listOrder.split(",");
		}

		return list;
	}

	/**
	 * True only for a configured value of "Y" in any letter case; a missing key reads as "" and
	 * gives false.
	 */
	public static boolean addOsfToSecFinanceGroup(Context context) {
		String add = CommonUtility.getConfigProperties(context).getProperty("addOsfToSecFinanceGroup", "");
		return (!TextUtils.isEmpty(add) && add.equalsIgnoreCase("Y"));
	}

	private static boolean isDratetoGroupAddable(Context context, CustomListType type) {
		boolean addable = (type == CustomListType.DRATETO || type == CustomListType.DRATETO_SECURITIES || type == CustomListType.ALL);
		// Drateto groups are offered only when cloud-list mode is off and the account shows custom
		// lists.
		boolean dratetoMode = !isWLSCloudMode(context);

		if (dratetoMode && addable && TradeImpl.accInfo.isShowCustomList()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The CloudListSetting preference defaults to true, so on a device that never stored it,
	 * securities groups are kept whenever the type asks for them.
	 */
	private static boolean isSecuritiesGroupAddable(Context context, CustomListType type) {
		boolean addable = (type == CustomListType.SECURITIES || type == CustomListType.DRATETO_SECURITIES || type == CustomListType.ALL);

		Properties properties = CommonUtility.getConfigProperties(context);

		SharePreferenceManager spGroup = new SharePreferenceManager(context);
		spGroup.loadPreference();
		boolean cloudMode = spGroup.getBoolean("CloudListSetting", true);
		boolean containCloud = properties.getProperty("APP_SET_Code", "").contains("CloudListSetting");

		// Securities groups are hidden only when cloud setting exists but is switched off.
		boolean cloudEnable = (containCloud && !cloudMode) ? false : true;

		if (addable && cloudEnable) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cloud mode needs APP_SET_Code to mention CloudListSetting and the preference to be on; when
	 * the config does not mention it, the preference is ignored and the answer is false.
	 */
	public static boolean isWLSCloudMode(Context context) {
		Properties properties = CommonUtility.getConfigProperties(context);

		SharePreferenceManager spGroup = new SharePreferenceManager(context);
		spGroup.loadPreference();
		boolean cloudMode = spGroup.getBoolean("CloudListSetting", true);
		boolean containCloud = properties.getProperty("APP_SET_Code", "").contains("CloudListSetting");

		return (containCloud && cloudMode);
	}

	/**
	 * Depends only on the requested type; whether any OSF groups exist is decided by the stored
	 * OSF_LIST_NAME_ value that the caller reads.
	 */
	private static boolean isOsfGroupAddable(Context context, CustomListType type) {
		boolean addable = (type == CustomListType.OSF || type == CustomListType.ALL);
		return addable;
	}

	/**
	 * Splits the stored SEC_LIST_NAME_ pairs; if loading or splitting fails, the exception is
	 * logged and an empty list is returned.
	 */
	private static List getSecuritiesGroupList(Context context, String fetch) {
		List groupList = new ArrayList();

		String[] customList = null;
		try {
			customList = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		} catch (Exception e) {
			Logger.L("Load for SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID + " failed , record not exist!!");
			Logger.L("Load for SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID + " failed , record not exist!!");
		}

		if (customList != null) {
			boolean isWLSCloudMode = isWLSCloudMode(context);

			for (int i = 0, len = customList.length; i < len; i++) {
				String item = customList[i];
				String[] split = item.split(":");
				if (!TextUtils.isEmpty(fetch) && !fetch.equalsIgnoreCase(FETCH_TYPE_NAME)) {
					if (fetch.equalsIgnoreCase(FETCH_TYPE_CODE)) {
						groupList.add(split[0]);
					}
				} else {
					// An entry with no name adds "" only in cloud mode and is skipped otherwise,
					// so outside cloud mode a name list can be shorter than the id list. Example:
					// stored "A:Mine,B" gives ids [A, B] and names [Mine] normally, but [Mine, ""]
					// in cloud mode.
					if (split.length > 1) {
						groupList.add(split[1]);
					} else {
						if (isWLSCloudMode) {
							groupList.add("");
						}
					}
				}
			}
		}

		return groupList;
	}

	private static List getSecuritiesGroupIdList(Context context) {
		return getSecuritiesGroupList(context, FETCH_TYPE_CODE);
	}

	private static List getSecuritiesGroupNameList(Context context) {
		return getSecuritiesGroupList(context, FETCH_TYPE_NAME);
	}

	/**
	 * Builds "code:stocks@" for every configured securities code, in config order. The clicked
	 * group takes the passed stocks, replacing its old ones, only when sClickCode is all uppercase
	 * letters and equals the code; every other group keeps its stocks from CustomListData.
	 */
	private static String getSecuritiesGroupStocks(String sClickCode, String stocks) {
		StringBuilder settingStrBuilder = new StringBuilder();

		if (secCode != null && secCode.length != 0) {
			boolean isClickCode = sClickCode.matches("^[A-Z]+$");

			for (int i = 0; i < secCode.length; i++) {
				String customCode = secCode[i];

				if (isClickCode && sClickCode.equals(customCode)) {
					settingStrBuilder.append(customCode).append(":").append(stocks);
				} else {
					String storeStocks = findGroupStocks(customCode);
					settingStrBuilder.append(customCode).append(":").append(storeStocks);
				}

				// A trailing comma on the stock list is dropped. Example: codes [A, B], click "A"
				// with "2330," and stored "B:2317" give "A:2330@B:2317@".
				if (settingStrBuilder.charAt(settingStrBuilder.length() - 1) == ',') {
					settingStrBuilder.deleteCharAt(settingStrBuilder.length() - 1);
				}

				settingStrBuilder.append("@");
			}

			return settingStrBuilder.toString();
		} else {
			return settingStrBuilder.toString();
		}
	}

	/**
	 * Same as getSecuritiesGroupList but over OSF_LIST_NAME_; a load failure is ignored silently,
	 * and name mode reads the part after ":" of every entry.
	 */
	private static List getOsfGroupList(Context context, String fetch) {
		List groupList = new ArrayList();

		String[] customList = null;
		try {
			customList = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		} catch (Exception e) {

		}

		if (customList != null) {
			for (int i = 0, len = customList.length; i < len; i++) {
				String item = customList[i];
				String[] split = item.split(":");
				if (!TextUtils.isEmpty(fetch) && !fetch.equalsIgnoreCase(FETCH_TYPE_NAME)) {
					if (fetch.equalsIgnoreCase(FETCH_TYPE_CODE)) {
						groupList.add(split[0]);
					}
				} else {
					groupList.add(split[1]);
				}
			}
		}

		return groupList;
	}

	private static List getOsfGroupIdList(Context context) {
		return getOsfGroupList(context, FETCH_TYPE_CODE);
	}

	private static List getOsfGroupNameList(Context context) {
		return getOsfGroupList(context, FETCH_TYPE_NAME);
	}

	/**
	 * Works like getSecuritiesGroupStocks, but the clicked group is matched by plain equality, so
	 * the code's format is not checked; with no OSF codes configured it returns an empty string.
	 */
	private static String getOsfGroupStocks(String sClickCode, String stocks) {
		StringBuilder settingStrBuilder = new StringBuilder();

		if (osfCode == null || osfCode.length == 0) {
			return settingStrBuilder.toString();
		} else {
			for (int i = 0; i < osfCode.length; i++) {
				String customCode = osfCode[i];

				if (sClickCode.equals(customCode)) {
					settingStrBuilder.append(customCode).append(":").append(stocks);
				} else {
					String storeStocks = findGroupStocks(customCode);
					settingStrBuilder.append(customCode).append(":").append(storeStocks);
				}

				if (settingStrBuilder.charAt(settingStrBuilder.length() - 1) == ',') {
					settingStrBuilder.deleteCharAt(settingStrBuilder.length() - 1);
				}

				settingStrBuilder.append("@");
			}

			return settingStrBuilder.toString();
		}
	}

	/**
	 * Two sources supply the names. When the SELFGROUP_NAME preference holds text, name mode reads
	 * it as "id:name@" parts whose names are URL-encoded and decoded as UTF-8, while code mode
	 * still uses LIST_NAME_. Otherwise both modes read the LIST_NAME_ "id:name," pairs.
	 */
	private static List getDratetoGroupList(Context context, String fetch) {
		/*
		 * List groupName get from SharePreference's SELFGROUP_NAME.
		 */
		SharePreferenceManager spGroup = new SharePreferenceManager(context);
		spGroup.loadPreference();
		boolean isTPSync = !spGroup.getString(SharePreferenceKey.SELFGROUP_NAME, "").equals("");

		// Fallback names, used only when decoding a SELFGROUP_NAME part throws.
		Bundle defGroupName = getListNameTable(context, CustomListType.ALL);

		String tpGroupName = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
		String[] tpNameArray = tpGroupName.split(",");

		List groupList = new ArrayList();

		if (isTPSync) {
			if (!TextUtils.isEmpty(fetch) && !fetch.equalsIgnoreCase(FETCH_TYPE_NAME)) {
				for (String item : tpNameArray) {
					String[] nameSplit = item.split(":");
					if (!TextUtils.isEmpty(fetch) && !fetch.equalsIgnoreCase(FETCH_TYPE_NAME)) {
						if (fetch.equalsIgnoreCase(FETCH_TYPE_CODE)) {
							groupList.add(nameSplit[0]);
						}
					} else {
						groupList.add(nameSplit[1]);
					}
				}

			} else {
				String[] group = spGroup.getString(SharePreferenceKey.SELFGROUP_NAME, "").split("@");

				for (int i = 0; i < group.length; i++) {
					// Everything after the first ":" is decoded, so a name may itself contain ":".
					// If decoding fails, the name table entry keyed by the part's position plus
					// one is used, so the first part falls back to the name under "1".
					int indexOf = group[i].indexOf(":");
					try {
						String listName = URLDecoder.decode(group[i].substring(indexOf + 1, group[i].length()), "UTF-8");
						groupList.add(listName);
					} catch (UnsupportedEncodingException e) {
						groupList.add(defGroupName.getString(String.valueOf(i + 1)));
						e.printStackTrace();
					} catch (Exception e) {
						groupList.add(defGroupName.getString(String.valueOf(i + 1)));
						e.printStackTrace();
					}
				}
			}
		} else {
			for (String item : tpNameArray) {
				String[] nameSplit = item.split(":");
				if (!TextUtils.isEmpty(fetch) && !fetch.equalsIgnoreCase(FETCH_TYPE_NAME)) {
					if (fetch.equalsIgnoreCase(FETCH_TYPE_CODE)) {
						groupList.add(nameSplit[0]);
					}
				} else {
					groupList.add(nameSplit[1]);
				}
			}
		}

		return groupList;
	}

	private static List getDratetoGroupIdList(Context context) {
		return getDratetoGroupList(context, FETCH_TYPE_CODE);
	}

	private static List getDratetoGroupNameList(Context context) {
		return getDratetoGroupList(context, FETCH_TYPE_NAME);
	}

	/**
	 * Walks CustomListName rather than CustomListData, so the numbered groups written and their
	 * order follow the stored names. The clicked group gets the passed stocks only when sClickCode
	 * is all digits and matches; the others keep their stored stocks.
	 */
	private static String getDratetoGroupStocks(String sClickCode, String stocks) {
		StringBuilder savingStrBuilder = new StringBuilder();

		if (CustomListName == null || CustomListName.isEmpty()) {
			return savingStrBuilder.toString();
		} else {
			boolean isClickCode = isDratetoGroup(sClickCode);

			for (String customCode : CustomListName) {
				String mCustomCode = customCode.split(":")[0];

				if (isClickCode && sClickCode.equals(mCustomCode)) {
					savingStrBuilder.append(sClickCode).append(":").append(stocks);
				} else {
					String storeStocks = findGroupStocks(mCustomCode);
					savingStrBuilder.append(mCustomCode).append(":").append(storeStocks);
				}

				if (savingStrBuilder.charAt(savingStrBuilder.length() - 1) == ',') {
					savingStrBuilder.deleteCharAt(savingStrBuilder.length() - 1);
				}

				savingStrBuilder.append("@");
			}

			return savingStrBuilder.toString();
		}
	}


	/**
	 * Same walk as getListStkQuery, emitting each record's market type in place of its code.
	 */
	public static String getListStkMarketTypeString(Context context, String prodID, String accountName) {
		StringBuilder sb = new StringBuilder();
		FinanceDatabase financeDatabase = new FinanceDatabase(context);

		String[] id = loadListId(context, prodID, accountName);
		if (id == null) {
			return null;
		}

		int i = 0;
		for (String gid : id) {
			if (i < 1) {
				sb.append(gid).append(":");
			} else {
				sb.append("@").append(gid).append(":");
			}

			i++;

			ArrayList<DataCrypt> stkCode = financeDatabase.findCustomListByGroupV2(prodID, accountName, gid);

			if (stkCode == null) {
				continue;
			}

			for (int j = 0; j < stkCode.size(); j++) {
				sb.append(((CustomListGroupRecordV2) stkCode.get(j)).getStkMarketType()).append(",");
			}

		}

		sb.append("@");

		return sb.toString();
	}

	/**
	 * Same walk as getListStkQuery, emitting each record's name in place of its code.
	 */
	public static String getListStkNameString(Context context, String prodID, String accountName) {
		StringBuilder sb = new StringBuilder();
		FinanceDatabase financeDatabase = new FinanceDatabase(context);

		String[] id = loadListId(context, prodID, accountName);
		if (id == null) {
			return null;
		}

		int i = 0;
		for (String gid : id) {
			if (i < 1) {
				sb.append(gid).append(":");
			} else {
				sb.append("@").append(gid).append(":");
			}

			i++;

			ArrayList<DataCrypt> stkCode = financeDatabase.findCustomListByGroupV2(prodID, accountName, gid);

			if (stkCode == null) {
				continue;
			}

			for (int j = 0; j < stkCode.size(); j++) {
				sb.append(((CustomListGroupRecordV2) stkCode.get(j)).getStkName()).append(",");
			}
		}

		sb.append("@");

		return sb.toString();
	}

	public static String getListStkQuery(Context context, String prodID, String accountName) {
		StringBuilder sb = new StringBuilder();
		FinanceDatabase financeDatabase = new FinanceDatabase(context);

		String[] id = loadListId(context, prodID, accountName);

		if (id == null) {
			return null;
		}

		int i = 0;
		for (String gid : id) {
			// The id and ":" are written before the records are fetched, so a group with no
			// records still appears as an empty "gid:" entry.
			if (i < 1) {
				sb.append(gid).append(":");
			} else {
				sb.append("@").append(gid).append(":");
			}

			i++;

			ArrayList<DataCrypt> stkCode = financeDatabase.findCustomListByGroupV2(prodID, accountName, gid);

			if (stkCode == null) {
				continue;
			}

			for (int j = 0; j < stkCode.size(); j++) {
				sb.append(((CustomListGroupRecordV2) stkCode.get(j)).getStkCode()).append(",");
			}
		}

		sb.append("@");

		return sb.toString();
	}

	/**
	 * Finds only the group equal to gid among the LIST_ID_ ids and returns [names, market types]
	 * for its records in database order; a stored type of null or the text "null" becomes null.
	 * Returns null when gid is not listed or has no records, and also when no ids are stored,
	 * because the resulting NullPointerException is caught.
	 */
	public static String[][] getStockNameAndMarketTypeArray(Context context, String gid) {
		try {
			String[][] stockNameArray = null;
			FinanceDatabase financeDatabase = new FinanceDatabase(context);

			String[] id = loadListId(context, CommonInfo.prodID, CommonInfo.uniqueID);

			for (String Id : id) {
				if (!Id.equals(gid)) {
					continue;
				}

				ArrayList<DataCrypt> stkCode = financeDatabase.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, Id);

				if (stkCode == null) {
					break;
				}

				final int NUM = stkCode.size();
				stockNameArray = new String[2][NUM];
				for (int i = 0; i < NUM; i++) {
					CustomListGroupRecordV2 customList = (CustomListGroupRecordV2) stkCode.get(i);
					stockNameArray[0][i] = customList.getStkName();
					stockNameArray[1][i] = (customList.getStkMarketType() == null || customList.getStkMarketType().equalsIgnoreCase("null")) ? null : customList.getStkMarketType();
				}

				break;
			}

			return stockNameArray;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Same lookup as getStockNameAndMarketTypeArray, returning only the names.
	 */
	public static String[] getStockNameArray(Context context, String gid) {
		try {
			String[] stockNameArray = null;
			FinanceDatabase financeDatabase = new FinanceDatabase(context);

			String[] id = loadListId(context, CommonInfo.prodID, CommonInfo.uniqueID);

			for (String Id : id) {
				if (!Id.equals(gid)) {
					continue;
				}

				ArrayList<DataCrypt> stkCode = financeDatabase.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, Id);

				if (stkCode == null) {
					break;
				}

				final int NUM = stkCode.size();
				stockNameArray = new String[NUM];
				for (int i = 0; i < NUM; i++) {
					stockNameArray[i] = ((CustomListGroupRecordV2) stkCode.get(i)).getStkName();
				}

				break;
			}

			return stockNameArray;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Same lookup, returning only the market types, with the text "null" turned into null. The
	 * Convert methods pair the j-th entry with the j-th stock of a group string, so they depend on
	 * the string and the database keeping the same stock order.
	 */
	public static String[] getStockMarketTypeArray(Context context, String gid) {
		try {
			String[] stockNameArray = null;

			FinanceDatabase financeDatabase = new FinanceDatabase(context);

			String[] id = loadListId(context, CommonInfo.prodID, CommonInfo.uniqueID);

			for (String Id : id) {
				if (!Id.equals(gid)) {
					continue;
				}

				ArrayList<DataCrypt> stkCode = financeDatabase.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, Id);

				if (stkCode == null) {
					break;
				}

				final int NUM = stkCode.size();
				stockNameArray = new String[NUM];
				for (int i = 0; i < NUM; i++) {
					String marketType = ((CustomListGroupRecordV2) stkCode.get(i)).getStkMarketType();

					if (marketType == null || marketType.equalsIgnoreCase("null")) {
						marketType = null;
					}

					stockNameArray[i] = marketType;
				}

				break;
			}

			return stockNameArray;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Add stocks by group.
	 *
	 * @param context
	 * @param sClickCode
	 * @param newStockCode
	 * @return
	 */
	public static String addSTK(Context context, String sClickCode, String newStockCode) {
		// Builds the complete stock string after adding newStockCode to group sClickCode; nothing
		// is saved here. An unknown group returns the current data unchanged. Numbered groups come
		// from the CUSTOMER_Code config list rather than from the stored names, followed by the
		// configured securities and OSF codes, each with its stored stocks from CustomListData.
		if (CustomListData == null) {
			initData(context);
		}

		if (!checkGroup(context, sClickCode)) {
			Log.e("Drateto", "Add stock to group code [" + sClickCode + "] not exist!!");

			return getCustomStocksFormatStr(context);
		}

		StringBuilder mStringBuilder = new StringBuilder();

		boolean isClickCode = isDratetoGroup(sClickCode);

		// Drateto custom list group name
		String customerListCodes = CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Code");

		if (!TextUtils.isEmpty(customerListCodes)) {
			for (String customCode : customerListCodes.split(",")) {
				String storeStocks = findGroupStocks(customCode);

				if (isClickCode && customCode.equals(sClickCode)) {
					// Example: CUSTOMER_Code "1,2", stored "1:2330" and "2:", and a click on "1"
					// with "2317" give "1:2330,2317@2:@" before any securities groups. A missing
					// CUSTOMER_Code leaves the numbered groups out of the result.
					mStringBuilder.append(appendStocks(customCode, storeStocks, newStockCode));
				} else {
					mStringBuilder.append(customCode).append(":").append(storeStocks).append("@");
				}
			}
		}

		// Securities cloud group name
		if (secCode != null) {
			for (String customCode : secCode) {
				String storeStocks = findGroupStocks(customCode);

				if (sClickCode.equals(customCode)) {
					mStringBuilder.append(appendStocks(customCode, storeStocks, newStockCode));
				} else {
					mStringBuilder.append(customCode).append(":").append(storeStocks).append("@");
				}
			}
		}

		if (osfCode != null) {
			for (String customCode : osfCode) {
				String storeStocks = findGroupStocks(customCode);

				if (sClickCode.equals(customCode)) {
					mStringBuilder.append(appendStocks(customCode, storeStocks, newStockCode));
				} else {
					mStringBuilder.append(customCode).append(":").append(storeStocks).append("@");
				}
			}
		}

		return mStringBuilder.toString();
	}

	/**
	 * A separating "," is added only when the stored list is non-empty and does not already end in
	 * one, so "" gives "code:new@" and "2330," gives "code:2330,new@".
	 */
	private static String appendStocks(String code, String storeStocks, String newStocks) {
		StringBuilder appendBuilder = new StringBuilder();

		appendBuilder.append(code).append(":");

		if (!TextUtils.isEmpty(storeStocks) && !storeStocks.endsWith(",")) {
			appendBuilder.append(storeStocks).append(",");
		} else {
			appendBuilder.append(storeStocks);
		}

		appendBuilder.append(newStocks).append("@");

		return appendBuilder.toString();
	}


	/**
	 * Edit group stocks save to SharedPreference.
	 * <p>
	 * To keep drateto and securities stocks.
	 */
	public static String editSTK(Context context, String sClickCode, String stocks) {
		// Unlike addSTK, this replaces the clicked group's stocks with the given list; the result
		// holds every group, with the others unchanged, ready for updateDb.
		if (stocks == null) {
			stocks = "";
		}

		if (CustomListData == null) {
			initData(context);
		}

		StringBuilder mStockBuilder = new StringBuilder();
		// The order matters, because updateDb saves the list ids in this same order: Drateto groups
		// first, then securities, then OSF.
		mStockBuilder.append(getDratetoGroupStocks(sClickCode, stocks));
		mStockBuilder.append(getSecuritiesGroupStocks(sClickCode, stocks));
		mStockBuilder.append(getOsfGroupStocks(sClickCode, stocks));

		return mStockBuilder.toString();
	}

	/**
	 * Find stocks by group code.
	 *
	 * @param prevCode
	 * @return
	 */
	private static String findGroupStocks(String prevCode) {
		// Returns the stocks of the first CustomListData entry with that id, or "" when there is
		// none or it has no stocks; CustomListData is read without a null check, so callers load
		// it first.
		String storeStocks = "";
		if (TextUtils.isEmpty(prevCode)) {
			return storeStocks;
		}

		for (String data : CustomListData) {
			String[] customData = data.split(":");
			String mCustomCode = customData[0];
			if (!mCustomCode.equals(prevCode)) {
				continue;
			}

			if (customData.length > 1) {
				storeStocks = customData[1];
			}
			if (storeStocks == null) {
				storeStocks = "";
			}

			break;
		}

		return storeStocks;
	}

	/**
	 * Saves the string with updateDb, then asks a context that implements ITradeCloud to run its
	 * edit action for listName; the return value is false in every case.
	 */
	public static Boolean SyncToDatabase(Context context, String prodId, String accountName, String groupStr, String listName) {
		updateDb(context, prodId, accountName, groupStr, listName);
		if (!TextUtils.isEmpty(listName)) {
			if (context instanceof ITradeCloud) {
				((ITradeCloud) context).doExtraAction(listName, ICloudSyncListener.ActionType.Edit, null);
			}
		}

		return false;
	}

	/**
	 * The value passed as groupId is used as the product id: it goes to saveListId as prodId and
	 * onto each record. LIST_ID_ is saved first, so later readers follow the new group order. Each
	 * stock of each group becomes a record, and the whole list is handed to
	 * syncCustomListByTransactionV2; groups with no stocks add no records.
	 */
	public static void updateDb(Context mContext, String groupId, String accName, String groupStr, String editGroup) {
		saveListId(mContext, groupId, accName, groupStr);

		Logger.L("CustomStockUtilityV2::updateDb() == " + groupStr);
		String[] groupStrList = groupStr.split("@");
		FinanceDatabase databaseImpl = new FinanceDatabase(mContext);
		ArrayList<DataCrypt> financeDataList = new ArrayList<DataCrypt>();

		for (int i = 0; i < groupStrList.length; i++) {
			String[] stocksStrList = groupStrList[i].split(":");
			if (stocksStrList.length > 1) {
				String[] stockCodeList = stocksStrList[1].split(",");
				// The group's existing records are read once and used to carry over the sound
				// flag, market type and name.
				ArrayList<DataCrypt> cloudFinanceList = databaseImpl.findCustomListByGroupV2(groupId, accName, stocksStrList[0]);

				for (int j = 0; j < stockCodeList.length; j++) {
					CustomListGroupRecordV2 financeBase = new CustomListGroupRecordV2();
					financeBase.setProductId(groupId);
					financeBase.setUserId(accName);
					financeBase.setGroupId(stocksStrList[0]);
					financeBase.setStkCode(stockCodeList[j]);
					financeBase.setStkName(stockCodeList[j]);

					CustomListGroupRecordV2 temp = null;
					if (cloudFinanceList != null && !cloudFinanceList.isEmpty()) {
						// temp is cleared at the end of every pass that does not match, so after
						// the loop it holds the matching record or null.
						for (DataCrypt data : cloudFinanceList) {
							temp = (CustomListGroupRecordV2) data;
							if (temp.isEquals(groupId, accName, stocksStrList[0])) {
								if (temp.getStkCode().equals(stockCodeList[j])) {
									break;
								}
							}
							temp = null;
						}

						// The sound flag stays "true" only for a stock that already had a record
						// whose flag is not "false"; new stocks start at "false".
						if (temp == null) {
							financeBase.setSoundFlag("false");
						} else if (temp.getSoundFlag().equals("false")) {
							financeBase.setSoundFlag("false");
						} else {
							financeBase.setSoundFlag("true");
						}
					} else {
						financeBase.setSoundFlag("false");
					}

					if (stocksStrList[0].equals(editGroup)) {
						Logger.L("CustomStockUtilityV2::updateDb(" + editGroup + ") == " + financeBase.getStkCode());
					}

					// A known stock keeps its stored market type and name. A new one takes them
					// from searchSTKs when it is found there; otherwise its name stays the code
					// and no market type is set.
					if (temp != null) {
						financeBase.setStkMarketType(temp.getStkMarketType());
						financeBase.setStkName(temp.getStkName());
					} else {
						if (CustomStockUtilityV2.searchSTKs != null) {
							for (STKItem item : CustomStockUtilityV2.searchSTKs) {
								if (item.code.equals(stockCodeList[j])) {
									Logger.L("CustomStockUtilityV2::updateDb(" + editGroup + ") == " + financeBase.getStkCode() + " ; update market type to " + String.valueOf(item.marketType));
									financeBase.setStkMarketType(item.marketType);
									financeBase.setStkName(item.name);
									break;
								}
							}
						}
					}

					financeDataList.add(financeBase);
				}
			}
		}

		databaseImpl.syncCustomListByTransactionV2(financeDataList, groupId, accName);

		Logger.L("CustomStockUtilityV2::updateDb() Finish!! ");
	}




	/**
	 * Quick transform 9903U type to 9907U type.
	 *
	 * @param mContext
	 * @param saveqStr
	 * @param sourceType { Local, Cloud }
	 * @return
	 */
	public static String Convert9903Uto9907U(Context mContext, String saveqStr, String sourceType) {
		// Turns a stored group string into the telegram form "id:name:code_type,code_type@", where
		// name goes through Base64().encode. Before converting, a Local string with no numbered
		// groups gets the cached numbered groups put in front, and a string without "A:" or "B:"
		// is replaced by the cached Gstk when one exists.
		if (CustomStockUtilityV2.CustomListData == null) {
			CustomStockUtilityV2.initData(mContext);
		}

		CustomStockData data = CustomStockUtilityV3.getCustomStockData(mContext);

		if (sourceType.equals("Local") && !saveqStr.contains("1:") && !saveqStr.contains("@2:")) {
			if (data.hasDratetoGroup()) {
				StringBuffer sb = new StringBuffer();
				for (String str : data.CustomListData) {
					// Only cache entries whose id is all digits are copied, each as "id:stocks@",
					// ahead of the incoming string.
					if (TextUtils.isDigitsOnly(str.split(":")[0])) {
						sb.append(str).append("@");
					}
				}
				saveqStr = sb.append(saveqStr).toString();
			}
		} else if (!saveqStr.contains("A:") && !saveqStr.contains("B:") && data.Gstk != null) {
			saveqStr = data.Gstk;
		}

		// The string saved here is the one after the substitutions above, stored as bytes under
		// the trading account's product and user ids.
		TradeImpl.other.saveDataToSQLlite(mContext, "LIST_STK_" + TradeImpl.accInfo.getTPProdID() + "_" + TradeImpl.accInfo.getInputUserID(), saveqStr.getBytes());
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(saveqStr)) {
			String[] GroupList = saveqStr.split("@");
			if (GroupList.length > 0) {

				// Local calls skip groups whose id is all uppercase letters; Cloud calls consider
				// every group.
				boolean isCloudCall = sourceType.equals("Cloud");

				Properties properties = CommonUtility.getConfigProperties(mContext);
				String securitiesGroupCodeStr = properties.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E");
				String securitiesGroupNameStr = CommonUtility.getConfigProperties(mContext).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", "雲端自選一,雲端自選二,雲端自選三,雲端自選四,雲端自選五");
				// A Cloud string counts as holding cloud groups when it contains the first
				// configured securities code followed by ":", which is "A:" by default. Only
				// securities groups are then emitted, with their letter id turned into a number (A
				// to 1).
				boolean findCloudGroup = saveqStr.contains(securitiesGroupCodeStr.split(",")[0] + ":");

				for (int i = 0; i < GroupList.length; i++) {
					String[] split = GroupList[i].split(":");
					if (split.length > 0) {
						String groupId = split[0];
						String groupStocks = (split.length > 1) ? split[1] : null;
						boolean isSecurities = groupId.matches("^[A-Z]+$");

						if (isCloudCall || (!isSecurities && sourceType.equals("Local"))) {
							if (isCloudCall && findCloudGroup) {
								if (isSecurities) {
									int ori = -1;
									for (int j = 0; j < CustomStockUtilityV2.SecListName.size(); j++) {
										if (CustomStockUtilityV2.SecListName.get(j).contains(groupId + ":")) {
											ori = j;
											break;
										}
									}

									// A securities code missing from SecListName is skipped
									// entirely.
									if (ori == -1) {
										continue;
									}

									sb.append(CustomStockUtilityV2.ConvertGroupName(groupId, "ENGtoNUM"));
									sb.append(":");
									// As in the local branch, a group with no entry in SecListName
									// is skipped above.
									if (CustomStockUtilityV2.SecListName.get(ori).split(":").length > 1) {
										sb.append(new Base64().encode(CustomStockUtilityV2.SecListName.get(ori).split(":")[1].getBytes()));
									} else {
										sb.append(new Base64().encode("雲端自選".getBytes()));
									}
								} else {
									continue;
								}
							} else {
								// Numbered groups take their name from CustomListName and are
								// skipped when no entry contains "id:". Example: "1:2330,2317"
								// with "1:Tech" stored gives "1:", the encoded "Tech", then
								// ":2330_" and "2317_" each with its market type.
								if (!isSecurities) {
									int ori = -1;
									for (int j = 0; j < CustomStockUtilityV2.CustomListName.size(); j++) {
										if (CustomStockUtilityV2.CustomListName.get(j).contains(groupId + ":")) {
											ori = j;
											break;
										}
									}
									if (ori == -1) {
										continue;
									}

									sb.append(CustomStockUtilityV2.CustomListName.get(ori).split(":")[0]);
									sb.append(":");
									if (CustomStockUtilityV2.CustomListName.get(ori).split(":").length > 1) {
										sb.append(new Base64().encode(CustomStockUtilityV2.CustomListName.get(ori).split(":")[1].getBytes()));
									} else {
										sb.append(new Base64().encode("自選群組".getBytes()));
									}
								}
							}

							sb.append(":");

							String[] marketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(mContext, groupId);

							if (!TextUtils.isEmpty(groupStocks)) {
								String[] temp = groupStocks.split(",");
								for (int j = 0; j < temp.length; j++) {
									// A stock with no stored market type at its position gets one
									// from inquireMarketType, so "700.HK" becomes "700.HK_09" and
									// "2330" becomes "2330_01".
									if (marketTypeArray == null || marketTypeArray.length <= j || TextUtils.isEmpty(marketTypeArray[j])) {
										sb.append(temp[j]).append("_").append(CustomStockUtilityV2.inquireMarketType(temp[j]));
									} else {
										sb.append(temp[j]).append("_").append(marketTypeArray[j]);
									}

									if (j != temp.length - 1) {
										sb.append(",");
									}
								}
							}

							sb.append("@");
						}
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Convert 9907D type to 9903D type.
	 *
	 * @param saveqStr
	 * @param sourceType { Local, Cloud }
	 * @return
	 */
	public static String Convert9907Dto9903D(Context mContext, String saveqStr, String sourceType) {
		// Runs the four-argument form with isRexist true, so Cloud input also rewrites the stored
		// securities names.
		return Convert9907Dto9903D(mContext, saveqStr, sourceType, true);
	}

	/**
	 * Reverses the telegram form: "id:name:code_type,..." parts become "id:code,code" parts joined
	 * by "@", dropping the names and market types. Cloud ids are turned into letters with
	 * ConvertGroupName, where an unknown number becomes "A"; Local ids are kept. Example: Cloud
	 * "1:n1:2330_01,2317_02@2:n2" gives "A:2330,2317@B:".
	 */
	public static String Convert9907Dto9903D(Context mContext, String saveqStr, String sourceType, boolean isRexist) {
		if (CustomStockUtilityV2.CustomListData == null) {
			CustomStockUtilityV2.initData(mContext);
		}

		StringBuffer sb = new StringBuffer();

		ArrayList<String> arr_code = new ArrayList<String>();
		ArrayList<String> arr_name = new ArrayList<String>();

		if (!TextUtils.isEmpty(saveqStr)) {
			if (sourceType.equals("Cloud")) {
				String[] GroupList = saveqStr.split("@");
				for (int i = 0; i < GroupList.length; i++) {
					String[] split = GroupList[i].split(":");
					// Cloud call Securities group use upper case letter.
					sb.append(CustomStockUtilityV2.ConvertGroupName(split[0], "NUMtoENG"));
					arr_code.add(CustomStockUtilityV2.ConvertGroupName(split[0], "NUMtoENG"));

					if (split.length > 1) {
						// Names are kept as received, without decoding, and paired with arr_code
						// by position for UpdateListName.
						arr_name.add(split[1]);
					} else {
						arr_name.add("");
					}

					sb.append(":");
					if (split.length > 2) {
						String[] temp = split[2].split(",");
						for (int j = 0; j < temp.length; j++) {
							sb.append(temp[j].split("_")[0]);
							if (j != temp.length - 1) {
								sb.append(",");
							}
						}
					}

					if (i != GroupList.length - 1) {
						sb.append("@");
					}
				}

			} else {
				String[] GroupList = saveqStr.split("@");
				for (int i = 0; i < GroupList.length; i++) {
					String[] split = GroupList[i].split(":");
					sb.append(split[0]);
					arr_code.add(split[0]);

					if (split.length > 1) {
						arr_name.add(split[1]);
					} else {
						arr_name.add("");
					}

					sb.append(":");
					if (split.length > 2) {
						String[] temp = split[2].split(",");
						for (int j = 0; j < temp.length; j++) {
							sb.append(temp[j].split("_")[0]);
							if (j != temp.length - 1) {
								sb.append(",");
							}
						}
					}

					if (i != GroupList.length - 1) {
						sb.append("@");
					}
				}
			}
		}

		// An empty Cloud reply still yields every configured securities code as an empty group;
		// for example, codes A,B give "A:@B:".
		if (TextUtils.isEmpty(saveqStr) && TextUtils.isEmpty(sb) && sourceType.equals("Cloud")) {
			for (String code : CustomStockUtilityV2.secCode) {
				if (!TextUtils.isEmpty(sb)) {
					sb.append("@");
				}

				sb.append(code).append(":");
			}
		}

		// With isRexist, SEC_LIST_NAME_ is replaced by exactly the received code and name pairs
		// before initData reruns its merge.
		if (sourceType.equals("Cloud") && isRexist) {
			CustomStockUtilityV2.UpdateListName(mContext, arr_code, arr_name, "SEC");
		}

		return sb.toString();
	}

	/**
	 * Quick transform 9903U type to 9907U type.
	 *
	 * @param mContext
	 * @param saveqStr
	 * @param sourceType { Local, Cloud }
	 * @return
	 */
	public static String MLSConvert9903Uto9907U(Context mContext, String saveqStr, String sourceType) {
		// Securities-only form of Convert9903Uto9907U. It emits one group per configured
		// securities code (A to E by default), numbered by letter position, with an encoded name
		// from SecListName or the default cloud name. SecListName is read without being loaded, so
		// initData must already have run.
		StringBuffer sb = new StringBuffer();

		Properties properties = CommonUtility.getConfigProperties(mContext);
		String customList = properties.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E");
		String[] defaultGroup = customList.split(",");

		String[] mGroups = null;
		int count = 0;

		if (!TextUtils.isEmpty(saveqStr)) {
			mGroups = saveqStr.split("@");

			// The input is placed into slots only when it has at least as many groups as there are
			// configured codes; each letter group goes to its number minus one, so "B:2317" lands
			// in mGroups[1].
			if (mGroups.length >= defaultGroup.length) {
				mGroups = new String[defaultGroup.length];

				for (int i = 0; i < saveqStr.split("@").length; i++) {
					String[] group = saveqStr.split("@")[i].split(":");
					if (group.length > 0 && group[0].matches("^[A-Z]+$")) {
						count++;
						mGroups[Integer.valueOf(MLSConvertgid_ENGtoNUM(group[0])) - 1] = saveqStr.split("@")[i];
					}
				}
			}
		}

		// Unless every configured securities code was found as a letter-coded group, the parsed
		// mGroups is discarded and replaced by the bare configured codes, so in that case no
		// stocks are carried into the output.
		if (count < defaultGroup.length) {
			customList = properties.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E");
			mGroups = customList.split(",");
		}

		String groupId;
		String groupStocks;
		int ori = -1;

		// Example: codes A,B and input "A:2330@B:" give "1:", a name, ":2330_" with its type and
		// "@", then "2:", a name and ":@".
		for (int i = 0; i < mGroups.length; i++) {
			String[] split = mGroups[i].split(":");
			groupId = null;
			groupStocks = null;
			ori = -1;
			// A slot holds either "id" or "id:stocks"; any other shape leaves groupId null.
			if (split.length == 1) {
				groupId = split[0];
			} else if (split.length == 2) {
				groupId = split[0];
				groupStocks = split[1];
			}

			for (int j = 0; j < CustomStockUtilityV2.SecListName.size(); j++) {
				if (CustomStockUtilityV2.SecListName.get(j).contains(groupId + ":")) {
					ori = j;
					break;
				}
			}

			sb.append(MLSConvertgid_ENGtoNUM(groupId));
			sb.append(":");

			// ori is reset for each group. A group missing from SecListName takes the default name.
			if (ori > -1 && CustomStockUtilityV2.SecListName.get(ori).split(":").length > 1) {
				sb.append(new Base64().encode(CustomStockUtilityV2.SecListName.get(ori).split(":")[1].getBytes()));
			} else {
				sb.append(new Base64().encode("雲端自選".getBytes()));
			}

			sb.append(":");

			String[] marketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(mContext, groupId);

			if (!TextUtils.isEmpty(groupStocks)) {
				String[] temp = groupStocks.split(",");
				for (int j = 0; j < temp.length; j++) {
					if (marketTypeArray == null || marketTypeArray.length <= j || TextUtils.isEmpty(marketTypeArray[j])) {
						sb.append(temp[j]).append("_").append(CustomStockUtilityV2.inquireMarketType(temp[j]));
					} else {
						sb.append(temp[j]).append("_").append(marketTypeArray[j]);
					}

					if (j != temp.length - 1) {
						sb.append(",");
					}
				}
			}

			sb.append("@");
		}

		return sb.toString();
	}

	/**
	 * Convert 9907D type to 9903D type.
	 *
	 * @param context
	 * @param saveqStr
	 * @param sourceType { Local, Cloud }
	 * @return
	 */
	public static String MLSConvert9907Dto9903D(Context context, String saveqStr, String sourceType, boolean isRexist) {
		// Same reverse conversion as Convert9907Dto9903D, except that Cloud ids go through
		// MLSConvertgid_NUMtoENG, which leaves ids outside 1 to 12 unchanged instead of turning
		// them into "A".
		if (CustomStockUtilityV2.CustomListData == null) {
			CustomStockUtilityV2.initData(context);
		}

		StringBuffer sb = new StringBuffer();

		ArrayList<String> arr_code = new ArrayList<String>();
		ArrayList<String> arr_name = new ArrayList<String>();

		if (!TextUtils.isEmpty(saveqStr)) {
			for (int i = 0; i < saveqStr.split("@").length; i++) {
				String[] split = saveqStr.split("@")[i].split(":");
				if (sourceType.equals("Cloud")) {
					String groupId = MLSConvertgid_NUMtoENG(split[0]);
					sb.append(groupId);
					arr_code.add(groupId);
				} else {
					sb.append(split[0]);
					arr_code.add(split[0]);
				}

				if (split.length > 1) {
					arr_name.add(split[1]);
				} else {
					arr_name.add("");
				}

				sb.append(":");
				if (split.length > 2) {

					String[] temp = split[2].split(",");
					for (int j = 0; j < temp.length; j++) {
						sb.append(temp[j].split("_")[0]);
						if (j != temp.length - 1) {
							sb.append(",");
						}
					}
				}

				if (i != saveqStr.split("@").length - 1) {
					sb.append("@");
				}
			}
		}

		if (TextUtils.isEmpty(saveqStr) && TextUtils.isEmpty(sb) && sourceType.equals("Cloud")) {
			for (String code : CustomStockUtilityV2.secCode) {
				if (!TextUtils.isEmpty(sb)) {
					sb.append("@");
				}

				sb.append(code).append(":");
			}
		}

		if (sourceType.equals("Cloud") && isRexist) {
			CustomStockUtilityV2.UpdateListName(context, arr_code, arr_name, "SEC");
		}

		return sb.toString();
	}

	/**
	 * Build the telegram string of one local (Drateto) custom group.
	 *
	 * @param saveqStr group id and stocks separated by ":"
	 * @return group id, Base64 group name and stocks with market type
	 */
	private String getLocalCustomListTelegramStr(Context mContext, String saveqStr) {
		Properties properties = CommonUtility.getConfigProperties(mContext);
		String customerCode = properties.getProperty("CUSTOMER_Code", "1,2,3,4,5");

		String customerName = CommonUtility.getConfigProperties(mContext).getProperty("CUSTOMER_Name", "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五");

		StringBuffer sb = new StringBuffer();

		// Splits one group on ":"; the part after the first ":" is taken as the stocks only when
		// the string has three or more parts.
		String[] GroupList = saveqStr.split(":");

		if (GroupList.length > 1) {
			String groupId = GroupList[0];
			String groupStocks = (GroupList.length > 2) ? GroupList[1] : null;

			boolean isMatch = false;

			int ori = -1;
			String targetStr = null;
			boolean isSecurities = groupId.matches("^[A-Z]+$");

			// Only ids that are not all letters are handled; a letter id, or an id with no "id:"
			// entry in CustomListName, gives "".
			if (!isSecurities) {
				String indexStr = groupId + ":";
				for (int j = 0; j < CustomStockUtilityV2.CustomListName.size(); j++) {
					isMatch = CustomStockUtilityV2.CustomListName.get(j).contains(indexStr);
					if (isMatch) {
						ori = j;
						break;
					}
				}


				if (ori > -1) {
					String[] split = CustomStockUtilityV2.CustomListName.get(ori).split(":");
					targetStr = split[0];
					sb.append(targetStr).append(":");
					if (split.length > 1) {
						sb.append(new Base64().encode(split[1].getBytes()));
					} else {
						sb.append(new Base64().encode("自選群組".getBytes()));
					}
					sb.append(":");

					String[] marketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(mContext, targetStr);
					String[] temp = groupStocks.split(",");

					// When the group has no stored market types, every stock is tagged "01";
					// otherwise a missing or empty type at position j also falls back to "01".
					boolean isForDefaultWKSType = (marketTypeArray != null && marketTypeArray.length > 0) ? false : true;

					for (int j = 0; j < temp.length; j++) {
						String code = temp[j];
						if (TextUtils.isEmpty(code)) {
							continue;
						}

						if (isForDefaultWKSType || marketTypeArray.length <= j || TextUtils.isEmpty(marketTypeArray[j])) {
							sb.append(code).append("_").append("01").append(",");
						} else {
							sb.append(code).append("_").append(marketTypeArray[j]).append(",");
						}

						sb.append(",");

					}

					sb.append("@");
				}
			}
		}

		return sb.toString();

	}

	/**
	 * Convert group id and so said SecuritiesGroup.
	 *
	 * @param gid { A, B, C, D... } to { 1, 2, 3, 4 }
	 * @return 1, 2, 3...
	 */
	private static String MLSConvertgid_ENGtoNUM(String gid) {
		// Maps A to L onto 1 to 12; any other value, including null or empty, is returned
		// unchanged, so "M" stays "M".
		if (!TextUtils.isEmpty(gid)) {
			if (gid.equals("A")) {
				gid = "1";
			} else if (gid.equals("B")) {
				gid = "2";
			} else if (gid.equals("C")) {
				gid = "3";
			} else if (gid.equals("D")) {
				gid = "4";
			} else if (gid.equals("E")) {
				gid = "5";
			} else if (gid.equals("F")) {
				gid = "6";
			} else if (gid.equals("G")) {
				gid = "7";
			} else if (gid.equals("H")) {
				gid = "8";
			} else if (gid.equals("I")) {
				gid = "9";
			} else if (gid.equals("J")) {
				gid = "10";
			} else if (gid.equals("K")) {
				gid = "11";
			} else if (gid.equals("L")) {
				gid = "12";
			}
		}

		return gid;
	}

	private String getSecuritiesCustomListTelegramStr(Context mContext, ArrayList<CustomListGroupRecordV2> records) {
		return null;
	}

	/**
	 * Convert group id and so said SecuritiesGroup.
	 *
	 * @param gid { 1, 2, 3, 4 } to { A, B, C, D }
	 * @return A, B, C...
	 */
	private static String MLSConvertgid_NUMtoENG(String gid) {
		// Inverse of MLSConvertgid_ENGtoNUM: 1 to 12 map onto A to L, and other values are
		// returned unchanged.
		if (!TextUtils.isEmpty(gid)) {
			if (gid.equals("1")) {
				gid = "A";
			} else if (gid.equals("2")) {
				gid = "B";
			} else if (gid.equals("3")) {
				gid = "C";
			} else if (gid.equals("4")) {
				gid = "D";
			} else if (gid.equals("5")) {
				gid = "E";
			} else if (gid.equals("6")) {
				gid = "F";
			} else if (gid.equals("7")) {
				gid = "G";
			} else if (gid.equals("8")) {
				gid = "H";
			} else if (gid.equals("9")) {
				gid = "I";
			} else if (gid.equals("10")) {
				gid = "J";
			} else if (gid.equals("11")) {
				gid = "K";
			} else if (gid.equals("12")) {
				gid = "L";
			}
		}

		return gid;
	}

	/**
	 * Picks a market type from the code text: ".IF" or ".IO" anywhere gives "10", ".HK" gives
	 * "09", and everything else, ".US" and empty codes included, gives "01".
	 */
	private static String inquireMarketType(String code) {
		if (TextUtils.isEmpty(code)) {
			return "01";
		}

		if (code.contains(".IF") || code.contains(".IO")) {
			return "10";
		} else if (code.contains(".HK")) {
			return "09";
		} else if (code.contains(".US")) {
			return "01";
		}

		return "01";
	}

	/**
	 * Convert group id and so said One.
	 *
	 * @param gid
	 * @param type { "NUMtoENG", "ENGtoNUM" }
	 * @return
	 */
	public static String ConvertGroupName(String gid, String type) {
		// Maps 1 to 15 onto A to O and back; any type other than "NUMtoENG" is treated as the
		// letter-to-number direction.
		if (type.equals("NUMtoENG")) {
			// Unknown ids fall back to "A".
			String temp = "A";
			switch (gid) {
				case "1":
					temp = "A";
					break;
				case "2":
					temp = "B";
					break;
				case "3":
					temp = "C";
					break;
				case "4":
					temp = "D";
					break;
				case "5":
					temp = "E";
					break;
				case "6":
					temp = "F";
					break;
				case "7":
					temp = "G";
					break;
				case "8":
					temp = "H";
					break;
				case "9":
					temp = "I";
					break;
				case "10":
					temp = "J";
					break;
				case "11":
					temp = "K";
					break;
				case "12":
					temp = "L";
					break;
				case "13":
					temp = "M";
					break;
				case "14":
					temp = "N";
					break;
				case "15":
					temp = "O";
					break;
			}
			return temp;
		} else {
			// Unknown ids fall back to "1".
			String temp = "1";
			switch (gid) {
				case "A":
					temp = "1";
					break;
				case "B":
					temp = "2";
					break;
				case "C":
					temp = "3";
					break;
				case "D":
					temp = "4";
					break;
				case "E":
					temp = "5";
					break;
				case "F":
					temp = "6";
					break;
				case "G":
					temp = "7";
					break;
				case "H":
					temp = "8";
					break;
				case "I":
					temp = "9";
					break;
				case "J":
					temp = "10";
					break;
				case "K":
					temp = "11";
					break;
				case "L":
					temp = "12";
					break;
				case "M":
					temp = "13";
					break;
				case "N":
					temp = "14";
					break;
				case "O":
					temp = "15";
					break;
			}
			return temp;
		}
	}

	/**
	 * Renames one group in the stored list chosen by Type ("CUS", "SEC" or "OSF"). Any other Type,
	 * an empty stored value, or a code with no "code:" entry changes nothing. Example: stored
	 * "A:Old,B:x" with code "A" and name "New" saves "A:New,B:x" and reruns initData.
	 */
	public static void UpdateListName(Context mContext, String code, String name, String Type) {
		String prodID = CommonInfo.prodID;
		String uniqueID = CommonInfo.uniqueID;


		String temp = "";
		String emp = "";
		String key = "";

		if (Type.equals("CUS")) {
			key = "LIST_NAME_" + prodID + "_" + uniqueID;
			temp = DBUtility.loadData(mContext, key);

		} else if (Type.equals("SEC")) {
			key = "SEC_LIST_NAME_" + prodID + "_" + uniqueID;
			temp = DBUtility.loadData(mContext, key);

		} else if (Type.equals("OSF")) {
			key = "OSF_LIST_NAME_" + prodID + "_" + uniqueID;
			temp = DBUtility.loadData(mContext, key);

		}

		if (!TextUtils.isEmpty(temp)) {
			if (!TextUtils.isEmpty(key)) {
				String[] split = temp.split(",");

				for (String str : split) {
					if (str.startsWith(code + ":")) {
						// The replacement runs on the whole stored text, and each matching entry
						// triggers its own save and reload.
						emp = temp.replace(str, code + ":" + name);
						DBUtility.saveData(mContext, key, emp);

						initData(mContext);
					}
				}
			}
		}
	}

	/**
	 * Check whether the group code exists in the custom list data.
	 *
	 * @param groupId
	 * @return
	 */
	public static boolean checkGroup(Context mContext, String groupId) {
		// Only ids present in CustomListData count, so a configured group that is missing from the
		// stock data reports false; addSTK relies on this to refuse unknown groups.
		if (CustomStockUtilityV2.CustomListData == null) {
			CustomStockUtilityV2.initData(mContext);
		}

		boolean isExist = false;
		if (CustomStockUtilityV2.CustomListData.size() > 0) {
			for (String data : CustomStockUtilityV2.CustomListData) {
				String[] split = data.split(":");
				if (split[0].equals(groupId)) {
					isExist = true;
					break;
				}
			}
		}

		return isExist;
	}

	/**
	 * Only CustomListData is cleared. The next lazily initializing call reloads everything through
	 * initData, and until then the other static lists keep their values.
	 */
	public static void clearCustomData() {
		CustomListData = null;
	}

	/**
	 * A null list counts as zero matches; otherwise the codes are split on "," and counted by the
	 * array overload.
	 */
	public static int checkCustomListData(Context mContext, String strGroup, String checkStockNumber) {
		if (checkStockNumber != null) {
			return checkCustomListData(mContext, strGroup, checkStockNumber.split(","));
		}

		return 0;
	}

	/**
	 * Counts every pair of a stored stock and a checked code that are equal in group strGroup, so
	 * duplicates count more than once: stored "1:2330,2317,2330" checked against ["2330"] gives 2.
	 * Being static synchronized, two counts never run at the same time.
	 */
	public static synchronized int checkCustomListData(Context mContext, String strGroup, String checkStockNumber[]) {
		if (CustomListData == null) {
			initData(mContext);
		}

		int count = 0;
		for (int i = 0; CustomListData != null && i < CustomListData.size(); i++) {
			if (CustomListData.get(i).split(":").length > 1 && CustomListData.get(i).split(":")[0].equals(strGroup)) {
				for (String str : CustomListData.get(i).split(":")[1].split(",")) {
					for (String check : checkStockNumber) {
						if (str.equals(check)) {
							count++;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Lists, joined by ",", each stored stock that no longer appears in origin, which is the full
	 * new group string. Example: stored "1:2330,2317" and origin "1:2330@" give "2317".
	 */
	public static String getDelStock(Context mContext, String origin) {
		if (CustomListData == null) {
			initData(mContext);
		}

		StringBuffer sb = new StringBuffer();
		if (!origin.equals("") && CustomListData != null) {
			// The loop is bounded by CustomListName.size() but indexes CustomListData, so the two
			// lists must have at least matching length. Matching compares whole codes of origin
			// ("gid:code,code@gid:…@"), so "23" is not found inside "2330".
			String originCodes = "," + origin.replace(':', ',').replace('@', ',') + ",";
			for (int i = 0; i < CustomListName.size(); i++) {
				if (CustomListData.get(i).split(":").length > 1) {
					for (String str : CustomListData.get(i).split(":")[1].split(",")) {
						if (!originCodes.contains("," + str + ",")) {
							if (!TextUtils.isEmpty(sb.toString())) {
								sb.append(",");
							}
							sb.append(str);
						}
					}
				}
			}
		}
		return sb.toString();

	}

	/**
	 * Keeps each code of checkStockNumber that no other group holds, each followed by ",".
	 * Numbered groups are checked by the numbers 1 up to the size of CustomListName rather than by
	 * stored ids, then the configured securities and OSF codes; strGroup itself is skipped.
	 * Example: removing "2330,2317" from group 1 while A still holds 2330 gives "2317,".
	 */
	public static String getDelStock(Context mContext, String strGroup, String checkStockNumber) {
		if (CustomListData == null) {
			initData(mContext);
		}

		StringBuffer sb = new StringBuffer();
		int counter = 0;
		String[] tempStr = checkStockNumber.split("\\,");
		if (!checkStockNumber.equals("")) {
			for (String str : tempStr) {
				counter = 0;
				for (int i = 1; i <= CustomListName.size(); i++) {
					if (!strGroup.equals(String.valueOf(i))) {
						counter += checkCustomListData(mContext, String.valueOf(i),
								str.split(","));
					}
				}
				if (secCode != null) {
					for (String sec : secCode) {
						if (!strGroup.equals(sec)) {
							counter += checkCustomListData(mContext, sec,
									str.split(","));
						}
					}
				}

				if (osfCode != null) {
					for (String osf : osfCode) {
						if (!strGroup.equals(osf)) {
							counter += checkCustomListData(mContext, osf,
									str.split(","));
						}
					}
				}

				if (counter == 0) {
					sb.append(str).append(",");
				}
			}
		}
		return sb.toString();

	}

	/**
	 * Save single group of stocks.
	 *
	 * @param fContext
	 * @param groupId
	 * @param stocksList
	 */
	public static void saveCustomerListStockInfo(Context fContext, String groupId, ArrayList<STKItem> stocksList) {
		// Writes the given items as records of groupId only when groupId is among getGidArray(ALL)
		// and CustomStockUtilityV3 has a stock list for it; otherwise an empty list is still
		// passed to saveOrUpdateCustomListInfoByTransactionV2. An empty stocksList saves nothing.
		FinanceDatabase financeDatabase = new FinanceDatabase(fContext);

		if (!stocksList.isEmpty()) {
			ArrayList<String> id = getGidArray(fContext, CustomListType.ALL);
			ArrayList<DataCrypt> stkCode = new ArrayList<DataCrypt>();

			for (String gid : id) {
				if (!groupId.equals(gid)) {
					continue;
				}

				if (CustomStockUtilityV3.getStockCodeArray(fContext, gid) == null) {
					continue;
				}

				for (STKItem item : stocksList) {
					CustomListGroupRecordV2 record = new CustomListGroupRecordV2();
					record.setProductId(CommonInfo.prodID);
					record.setUserId(CommonInfo.uniqueID);
					record.setGroupId(gid);
					record.setStkCode(item.code);
					record.setStkName(item.name);
					record.setStkType(item.type);
					record.setStkMarketType(item.marketType);
					stkCode.add(record);

				}
			}

			financeDatabase.saveOrUpdateCustomListInfoByTransactionV2(stkCode);
		}
	}

	/**
	 * Save all groups of stocks.
	 *
	 * @param fContext
	 * @param groupIdList
	 * @param stocksList
	 */
	public static void saveCustomerListStockInfo(Context fContext, String groupId, String[] groupIdList, ArrayList<STKItem> stocksList) {
		// Writes the items as records of groupId only when it appears in groupIdList and in the
		// LIST_ID_ ids and already has records in the database.
		FinanceDatabase financeDatabase = new FinanceDatabase(fContext);

		if (!stocksList.isEmpty()) {
			String[] id = loadListId(fContext, CommonInfo.prodID, CommonInfo.uniqueID);

			ArrayList<DataCrypt> stkCode = new ArrayList<DataCrypt>();

			for (String gId : groupIdList) {
				if (!groupId.equals(gId)) {
					continue;
				}

				List files = financeDatabase.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, gId);
				boolean b = (files != null && !files.isEmpty()) ? true : false;

				for (String Id : id) {
					if (!Id.equals(gId)) {
						continue;
					}

					if (b) {
						for (STKItem item : stocksList) {
							CustomListGroupRecordV2 record = new CustomListGroupRecordV2();
							record.setProductId(CommonInfo.prodID);
							record.setUserId(CommonInfo.uniqueID);
							record.setGroupId(gId);
							record.setStkCode(item.code);
							record.setStkName(item.name);
							record.setStkType(item.type);
							record.setStkMarketType(item.marketType);
							stkCode.add(record);
						}

						break;
					}
				}
			}

			financeDatabase.saveOrUpdateCustomListInfoByTransactionV2(stkCode);
		}
	}

	/**
	 * Collects the distinct stock codes of gid and asks the server for their details with an "S"
	 * telegram. When the reply arrives, it saves one record per stock of the group with the
	 * returned name, or with the code when no name came back. Errors, timeouts and a negative send
	 * result are shown as toasts.
	 */
	public static void saveCustomerListStockName(Context fContext, String gid) {
		ArrayList<String> id = getGidArray(fContext, CustomListType.ALL);
		HashSet<String> idSet = new HashSet<String>();
		Bundle mCustomListNameTable = CustomStockUtilityV3.getCustomList(fContext);

		for (String Id : id) {
			if (!gid.equals(Id)) {
				continue;
			}

			String[] stockList = mCustomListNameTable.getStringArray(Id);

			if (stockList == null) {
				continue;
			}

			for (String code : stockList) {
				if (!idSet.contains(code)) {
					idSet.add(code);
				}
			}
		}

		String[] stkList = idSet.toArray(new String[idSet.size()]);

		PublishTelegram mPublishTelegram = PublishTelegram.getInstance();
		String stkTele = FunctionTelegram.getInstance().getSTK(stkList, "03");
		int result = mPublishTelegram.send("S", stkTele, new ICallback() {
			@Override
			public void callback(TelegramData data) {
				// Success needs both gatewayCode and peterCode to be zero; the group's codes are
				// read again here, so they reflect the state at reply time.
				if (data.gatewayCode == 0 && data.peterCode == 0) {
					FinanceDatabase financeDatabase = new FinanceDatabase(fContext);
					STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));

					if (stkArray.count > 0) {
						Bundle b = new Bundle();
						for (STKItem item : stkArray.list) {
							b.putString(item.code, item.name);
						}

						ArrayList<String> id = getGidArray(fContext, CustomListType.ALL);
						ArrayList<DataCrypt> stkCode = new ArrayList<DataCrypt>();

						for (String groupId : id) {
							if (!gid.equals(groupId)) {
								continue;
							}

							String[] stkCodes = CustomStockUtilityV3.getStockCodeArray(fContext, groupId);

							if (stkCodes == null) {
								continue;
							}

							for (String code : stkCodes) {
								CustomListGroupRecordV2 record = new CustomListGroupRecordV2();
								record.setProductId(CommonInfo.prodID);
								record.setUserId(CommonInfo.uniqueID);
								record.setGroupId(groupId);
								record.setStkCode(code);

								if (b.getString(code) == null || b.getString(code).equals("")) {
									record.setStkName(code);
								} else {
									record.setStkName(b.getString(code));
								}

								stkCode.add(record);
							}
						}

						financeDatabase.saveOrUpdateCustomListNameByTransactionV2(stkCode);
					}

				} else {
					ToastUtility.showMessage(fContext, data.message);
				}
			}

			@Override
			public void callbackTimeout() {
				ToastUtility.showMessage(fContext, CommonUtility.getMessageProperties(fContext).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			}
		});

		if (result < 0) {
			ToastUtility.showMessage(fContext, Utility.getSendTelegramErrorMessage(fContext, result));
		}
	}


	/**
	 * Stores the id of each "@" part as "id," under LIST_ID_. The trailing comma stays, since trim
	 * removes only whitespace, and loadListId's split drops it. Example: "1:2330@A:" saves "1,A,".
	 */
	public static Boolean saveListId(Context mContext, String prodId, String accountName, String saveqStr) {
		StringBuilder sb = new StringBuilder();
		String[] split = saveqStr.split("@");
		for (String str : split) {
			sb.append(str.split(":")[0]);
			sb.append(",");
		}
		boolean edit = DBUtility.saveData(mContext, "LIST_ID_" + prodId + "_" + accountName, sb.toString().trim());

		return edit;
	}

	/**
	 * Returns the ids in saved order, or null when nothing is stored; most database readers here
	 * walk this order.
	 */
	public static String[] loadListId(Context context, String prodId, String accountName) {
		String myGroupName = DBUtility.loadData(context, "LIST_ID_" + prodId + "_" + accountName);

		if (myGroupName == null) {
			return null;
		} else {
			return myGroupName.split(",");
		}
	}

	/**
	 * The same ids, taken from the CustomStockUtilityV3 cache instead of LIST_ID_; null when the
	 * cache has none.
	 */
	public static String[] loadListIdbycustomStockData(Context context) {
		ArrayList<String> gIDs = CustomStockUtilityV3.getCustomStockData(context).GIDs;
		if (gIDs == null) {
			return null;
		} else {
			return gIDs.toArray(new String[gIDs.size()]);
		}
	}

	/**
	 * Builds the group-to-codes table off the main thread and hands it, or null on failure, to the
	 * callback together with requestCode.
	 */
	public static void getStockCodeTable(Context context, int requestCode, getStockCodeTableCallback callback) {
		new AsyncgetStockCode(context, requestCode, callback).execute();
	}

	private static class AsyncgetStockCode extends AsyncTask<Void, Void, Bundle> {

		Context context;
		getStockCodeTableCallback callback;
		int requestCode;

		public AsyncgetStockCode(Context context, int requestCode, getStockCodeTableCallback callback) {
			this.context = context;
			this.callback = callback;
			this.requestCode = requestCode;
		}

		/**
		 * Maps each LIST_ID_ id to its stored codes in database order, skipping groups with no
		 * records. When no ids are stored, the NullPointerException is reported with the cached
		 * Gstk string and null is returned.
		 */
		@Override
		protected Bundle doInBackground(Void... params) {

			try {
				Bundle mBundle = new Bundle();

				FinanceDatabase financeDatabase = new FinanceDatabase(context);
				String[] id = loadListId(context, CommonInfo.prodID, CommonInfo.uniqueID);
				for (String Id : id) {

					ArrayList<DataCrypt> stkCode = financeDatabase.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, Id);
					if (stkCode == null) {
						continue;
					}

					String[] temp = new String[stkCode.size()];
					for (int i = 0; i < temp.length; i++) {
						temp[i] = ((CustomListGroupRecordV2) stkCode.get(i)).getStkCode();
					}
					mBundle.putStringArray(Id, temp);
				}

				return mBundle;

			} catch (NullPointerException e) {
				CustomStockData customStockData = CustomStockUtilityV3.getCustomStockData(context);
				CustomSimpleException.uncaughtException(e, customStockData.Gstk);
			}
			return null;
		}

		/**
		 * onPostExecute runs on the main thread, so the callback may touch views.
		 */
		@Override
		protected void onPostExecute(Bundle result) {
			if (callback != null) {
				callback.StockCodeCallback(result, requestCode);
			}
		}
	}

	/**
	 * Receives the table from getStockCodeTable; stkCodeTable is null when building it failed, and
	 * requestCode is passed through unchanged.
	 */
	public static interface getStockCodeTableCallback {
		public void StockCodeCallback(Bundle stkCodeTable, int requestCode);
	}

	/**
	 * 取得群組代號array
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getGidArray(Context context, String prodId) {
		/*
		 * OSF products use the OSF custom list groups only when they are configured.
		 */
		if (Utility.isOSFProduct(prodId) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
			return getGidArray(context, CustomListType.OSF);
		} else {
			return getGidArray(context, CustomListType.ALL);
		}
	}

	/**
	 * 取得群組代號array
	 *
	 * @param context
	 * @param prodId
	 * @param accountName
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getGidArray(Context context, String prodId, String accountName, CustomListType type) {
		// Reads names from storage under the given prodId and accountName, except OSF ids, which
		// use CommonInfo. With no CUSTOM_LIST_ORDER the loop runs once: without the cloud setting
		// all three kinds are added; with it, Drateto ids are added when cloud mode is off and
		// securities ids when it is on, and OSF ids in both cases. With an order, each CUS, SEC or
		// OSF token adds its kind at that position. Unlike the type-only overload,
		// isShowCustomList is not checked.
		Properties properties = CommonUtility.getConfigProperties(context);

		String temp = properties.getProperty("CUSTOM_LIST_ORDER", null);
		String[] listOrder = new String[0];
		boolean isOrderability = true;

		if (!TextUtils.isEmpty(temp)) {
			listOrder = temp.split(",");
			isOrderability = false;
		}

		ArrayList<String> groupList = new ArrayList<String>();

		SharePreferenceManager spGroup = new SharePreferenceManager(context);
		spGroup.loadPreference();
		boolean WLSCloudMode = spGroup.getBoolean("CloudListSetting", true);
		boolean containCloud = properties.getProperty("APP_SET_Code", "").contains("CloudListSetting");

		// Without a configured order, every group type is visited once.
		for (int loop = 0; loop < listOrder.length || isOrderability; loop++, isOrderability = false) {
			if ((isOrderability && !containCloud)
					|| (listOrder.length > loop && listOrder[loop].equals("CUS"))
					|| (isOrderability && containCloud && !WLSCloudMode)) {
				String tpGroupName = DBUtility.loadData(context, "LIST_NAME_" + prodId + "_" + accountName);

				if (tpGroupName != null) {
					for (String item : tpGroupName.split(",")) {
						String[] nameSplit = item.split(":");
						if (type == CustomListType.DRATETO || type == CustomListType.DRATETO_SECURITIES || type == CustomListType.ALL) {
							groupList.add(nameSplit[0]);
						}
					}
				}
			}

			if ((isOrderability && !containCloud)
					|| (listOrder.length > loop && listOrder[loop].equals("SEC"))
					|| (isOrderability && containCloud && WLSCloudMode)) {
				String secGroupName = DBUtility.loadData(context, "SEC_LIST_NAME_" + prodId + "_" + accountName);

				if (secGroupName != null) {
					for (String sec : secGroupName.split(",")) {
						String[] split = sec.split(":");
						if (type == CustomListType.SECURITIES || type == CustomListType.DRATETO_SECURITIES || type == CustomListType.ALL) {
							groupList.add(split[0]);
						}
					}
				}
			}

			if (isOrderability || (listOrder.length > loop && listOrder[loop].equals("OSF"))) {
				String osfGroupName = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

				if (osfGroupName != null) {
					for (String osf : osfGroupName.split(",")) {
						String[] split = osf.split(":");
						if (type == CustomListType.OSF || type == CustomListType.ALL) {
							groupList.add(split[0]);
						}
					}
				}
			}
		}

		return groupList;
	}


	/**
	 * Each kind's ids come from its get*GroupIdList helper and are added only when the matching
	 * is*Addable check passes. With CUSTOM_LIST_ORDER, tokens match in any letter case, unknown
	 * tokens add nothing, and a repeated token adds its ids again. Example: order "SEC,CUS" puts
	 * securities ids before numbered ids.
	 */
	public static ArrayList<String> getGidArray(Context context, CustomListType type) {
		String[] listOrder = getConfigGroupOrder(context);
		// isOrderability is true when no order is configured, and then groups are added in the
		// order Drateto, securities, OSF.
		boolean isOrderability = !(listOrder != null && listOrder.length > 0);

		ArrayList<String> groupList = new ArrayList<String>();

		if (isOrderability) {
			if (isDratetoGroupAddable(context, type)) {
				groupList.addAll(getDratetoGroupIdList(context));
			}

			if (isSecuritiesGroupAddable(context, type)) {
				groupList.addAll(getSecuritiesGroupIdList(context));
			}

			if (isOsfGroupAddable(context, type)) {
				groupList.addAll(getOsfGroupIdList(context));
			}
		} else {
			for (String sign : listOrder) {
				if (sign.equalsIgnoreCase("CUS") && isDratetoGroupAddable(context, type)) {
					groupList.addAll(getDratetoGroupIdList(context));
				} else if (sign.equalsIgnoreCase("SEC") && isSecuritiesGroupAddable(context, type)) {
					groupList.addAll(getSecuritiesGroupIdList(context));
				} else if (sign.equalsIgnoreCase("OSF") && isOsfGroupAddable(context, type)) {
					groupList.addAll(getOsfGroupIdList(context));
				}
			}
		}

		return groupList;
	}

	public static ArrayList<String> getListNameArray(Context context, String prodId, boolean isCloud) {
		/*
		 * OSF products use the OSF custom list groups only when they are configured.
		 */
		if (Utility.isOSFProduct(prodId) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
			return getListNameArray(context, CustomListType.OSF);
		} else {
			return getListNameArray(context, CustomListType.ALL);
		}
	}

	/**
	 * 取得群組名稱array
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getListNameArray(Context context, CustomListType type) {
		// Built in the same order and with the same checks as getGidArray(context, type), so a
		// name's index matches its id's index when every stored entry has a name.
		String[] listOrder = getConfigGroupOrder(context);
		boolean isOrderability = !(listOrder != null && listOrder.length > 0);

		ArrayList<String> groupNameList = new ArrayList<String>();

		if (isOrderability) {
			if (isDratetoGroupAddable(context, type)) {
				groupNameList.addAll(getDratetoGroupNameList(context));
			}

			if (isSecuritiesGroupAddable(context, type)) {
				groupNameList.addAll(getSecuritiesGroupNameList(context));
			}

			if (isOsfGroupAddable(context, type)) {
				groupNameList.addAll(getOsfGroupNameList(context));
			}

		} else {
			for (String sign : listOrder) {
				if (sign.equalsIgnoreCase("CUS") && isDratetoGroupAddable(context, type)) {
					groupNameList.addAll(getDratetoGroupNameList(context));
				} else if (sign.equalsIgnoreCase("SEC") && isSecuritiesGroupAddable(context, type)) {
					groupNameList.addAll(getSecuritiesGroupNameList(context));
				} else if (sign.equalsIgnoreCase("OSF") && isOsfGroupAddable(context, type)) {
					groupNameList.addAll(getOsfGroupNameList(context));
				}
			}
		}

		return groupNameList;
	}

	/**
	 * 取得群組代號、名稱的鍵、值組合。
	 *
	 * @param context
	 * @param prodId
	 * @return
	 */
	public static Bundle getListNameTable(Context context, String prodId) {
		/*
		 * OSF products use the OSF custom list groups only when they are configured.
		 */
		if (Utility.isOSFProduct(prodId) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
			return getListNameTable(context, CustomListType.OSF);
		} else {
			return getListNameTable(context, CustomListType.ALL);
		}
	}

	/**
	 * 取得群組代號、名稱的鍵、值組合。
	 *
	 * @param context
	 * @return
	 */
	public static Bundle getListNameTable(Context context, CustomListType type) {
		// Maps each group id to its name in a Bundle. The cloud conditions here are not tied to
		// the first pass, so with both an order and the cloud setting a kind can be written again
		// on later passes; the same keys are then overwritten with the same names.
		Properties properties = CommonUtility.getConfigProperties(context);

		String temp = properties.getProperty("CUSTOM_LIST_ORDER", null);
		String[] listOrder = new String[0];
		boolean isOrderability = true;

		if (!TextUtils.isEmpty(temp)) {
			listOrder = temp.split(",");
			isOrderability = false;
		}

		Bundle groupNameTable = new Bundle();

		SharePreferenceManager spGroup = new SharePreferenceManager(context);
		spGroup.loadPreference();

		boolean WLSCloudMode = spGroup.getBoolean("CloudListSetting", true);
		boolean containCloud = properties.getProperty("APP_SET_Code", "").contains("CloudListSetting");

		// Without a configured order, every group type is visited once.
		for (int loop = 0; loop < listOrder.length || isOrderability; loop++, isOrderability = false) {
			if ((isOrderability && !containCloud)
					|| (listOrder.length > loop && listOrder[loop].equals("CUS"))
					|| (containCloud && !WLSCloudMode)) {

				// Numbered group names are added only when the account shows custom lists.
				if (TradeImpl.accInfo.isShowCustomList()) {

					String tpGroupName = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
					String[] tpNameArray = tpGroupName.split(",");

					for (String item : tpNameArray) {
						String[] nameSplit = item.split(":");
						if (type == CustomListType.DRATETO || type == CustomListType.DRATETO_SECURITIES || type == CustomListType.ALL) {
							groupNameTable.putString(nameSplit[0], nameSplit[1]);
						}
					}

				}
			}

			if ((isOrderability && !containCloud) || (listOrder.length > loop && listOrder[loop].equals("SEC")) || (containCloud && WLSCloudMode)) {
				String[] secListName = null;

				try {
					secListName = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
				} catch (Exception e) {
				}

				if (secListName != null) {
					int count = 0;

					for (String sec : secListName) {
						String[] split = sec.split(":");

						if (type == CustomListType.SECURITIES || type == CustomListType.DRATETO_SECURITIES || type == CustomListType.ALL) {
							if (split.length > 1) {
								groupNameTable.putString(split[0], split[1]);
							} else {
								// Outside the "WLS" product, a securities entry with no stored
								// name gets the configured name at the same position (count), or
								// the default cloud name when secName is missing or too short; for
								// "WLS" it gets "". Example: stored "A:Mine,B" with two configured
								// names gives B the second one.
								if (!CommonInfo.prodID.equals("WLS")) {
									String defGroupName = "雲端自選";
									try {
										if (secName != null) {
											defGroupName = secName[count];
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									groupNameTable.putString(split[0], defGroupName);
								} else {
									groupNameTable.putString(split[0], "");
								}
							}

							count++;
						}
					}
				}
			}

			if (isOrderability || (listOrder.length > loop && listOrder[loop].equals("OSF"))) {
				String[] secListName = null;

				try {
					secListName = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
				} catch (Exception e) {

				}

				// OSF names are added only for the OSF and ALL types.
				if (secListName != null && isOsfGroupAddable(context, type)) {
					for (String sec : secListName) {
						String[] split = sec.split(":");
						groupNameTable.putString(split[0], split[1]);
					}
				}
			}
		}

		return groupNameTable;
	}

	public static Bundle getStockCodeTable(Context context, String prodId, String accountName) {
		try {
			Bundle stockCodeTable = new Bundle();
			String listStkQuery = getListStkQuery(context, prodId, accountName);
			String[] split = listStkQuery.split("@");

			for (String str : split) {
				// A limit of 2 keeps an empty second part, so "2:" gives ["2", ""] and is skipped
				// instead of failing on a missing index.
				String[] splitStock = str.split(":", 2);
				if (!splitStock[1].equals("")) {
					stockCodeTable.putStringArray(splitStock[0], splitStock[1].split(","));
				}
			}

			return stockCodeTable;

		} catch (NullPointerException e) {
			CustomStockData customStockData = CustomStockUtilityV3.getCustomStockData(context);
			CustomSimpleException.uncaughtException(e, customStockData.Gstk);
		}

		return null;
	}

	/**
	 * Replaces the whole stored list for Type with "code:name" pairs joined by ",", then reruns
	 * initData; name must have at least as many entries as code. Example: [A, B] and [x, y] save
	 * "A:x,B:y".
	 */
	public static void UpdateListName(Context mContext, ArrayList<String> code, ArrayList<String> name, String Type) {
		String prodID = CommonInfo.prodID;
		String uniqueID = CommonInfo.uniqueID;

		String emp = "";

		String key = "";

		if (Type.equals("CUS")) {
			key = "LIST_NAME_" + prodID + "_" + uniqueID;
		} else if (Type.equals("SEC")) {
			key = "SEC_LIST_NAME_" + prodID + "_" + uniqueID;
		} else if (Type.equals("OSF")) {
			key = "OSF_LIST_NAME_" + prodID + "_" + uniqueID;
		}


		for (int i = 0; i < code.size(); i++) {
			emp = emp + code.get(i) + ":" + name.get(i);
			if (i < code.size() - 1) {
				emp = emp + ",";
			}
		}

		DBUtility.saveData(mContext, key, emp);

		initData(mContext);

	}

	/**
	 * Securities and OSF names come from the secListName and osfListName arrays built by initData,
	 * not from SecListName.
	 */
	public static String getCustomListName(Context context, String group) {
		if (CustomListName == null) {
			initData(context);
		}
		// Single digits are Drateto groups, single letters are securities groups, and letter plus
		// digit are OSF groups. Any other id returns "".
		if (group.matches("[1-9]")) {
			for (String str : CustomListName) {
				String[] split = str.split(":");
				if (split[0].equals(group)) {
					return split[1];
				}
			}
		} else if (group.matches("[A-Z]")) {
			if (secListName != null) {
				for (String str : secListName) {
					String[] split = str.split(":");
					if (split[0].equals(group)) {
						return split[1];
					}
				}
			}
		} else if (group.matches("[A-Z][1-9]")) {
			if (osfListName != null) {
				for (String str : osfListName) {
					String[] split = str.split(":");
					if (split[0].equals(group)) {
						return split[1];
					}
				}
			}
		}

		return "";
	}

	/**
	 * Returns the Vector's text form, such as "[1:Tech, 2:Food]", or "" before initData has run.
	 */
	public static String getCustomNameData() {
		if (CustomListName == null) {
			return "";
		} else {
			return CustomListName.toString();
		}
	}

	/**
	 * 取得群組自選股票。
	 *
	 * @param mContext
	 * @param strGroup  自選群組的代號
	 * @return 群組的自選股票字串
	 */
	private static String getCustomGroupStocksStr(Context mContext, String strGroup) {
		if (CustomListData == null) {
			initData(mContext);
		}

		// Returns the stocks text of strGroup, such as "2330,2317", or "" when the group is
		// unknown or empty.
		String temp = "";

		if (!checkGroup(mContext, strGroup)) {
			return temp;
		}

		for (int i = 0; CustomListData != null && i < CustomListData.size(); i++) {
			if (CustomListData.get(i).split(":")[0].equals(strGroup)) {
				if (CustomListData.get(i).split(":").length > 1) {
					temp = CustomListData.get(i).split(":")[1];
				}
				break;
			}
		}

		return temp;
	}

	/**
	 * Counts the stocks of strGroup by splitting on ","; an unknown or empty group gives 0, and
	 * with duplicate entries the last one wins. Example: "1:2330,2317" gives 2.
	 */
	public static int getCustomListSize(Context mContext, String strGroup) {
		if (CustomListData == null) {
			initData(mContext);
		}

		int maxSize = 0;
		if (CustomListData != null && CustomListData.size() > 0) {
			for (String data : CustomListData) {
				if (data.split(":").length > 1 && data.split(":")[0].equals(strGroup)) {
					maxSize = data.split(":")[1].split(",").length;
				}
			}
		}

		return maxSize;
	}


	/**
	 * Rejoins CustomListData with "@" after each entry, giving the same string format that the
	 * edit methods return.
	 */
	private static String getCustomStocksFormatStr(Context mContext) {
		if (CustomListData == null) {
			initData(mContext);
		}

		StringBuilder temp = new StringBuilder();
		for (String customStringData : CustomListData) {
			temp.append(customStringData).append("@");
		}

		return temp.toString();
	}

	/**
	 * Get max limit number.
	 *
	 * @param sClickCode
	 * @return
	 */
	public static int getGroupMaxCounts(String sClickCode) {
		// All-letter codes use the securities limit, and any other code uses the Drateto limit.
		boolean isClickCode = Pattern.compile("^[A-Z]+$").matcher(sClickCode).matches();
		return isClickCode ? AppInfo.secListCount : AppInfo.customerListCount;
	}

	/**
	 *
	 * @param sClickCode
	 * @return always an empty string
	 */
	public static String getCurrentGroupName(String sClickCode) {
		String groupName = "";

		return groupName;
	}

	/**
	 * Only makes sure the static lists are loaded.
	 */
	public static void syncCustomListGroupName(Context mContext) {
		if (CustomListData == null) {
			initData(mContext);
		}
	}
}
