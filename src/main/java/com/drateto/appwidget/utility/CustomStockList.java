/*
 * Reads a user's custom stock watch-lists from local storage and reshapes them for an app widget:
 * group ids and names, a stock count per group, and per-group stock codes with display names. The
 * constructor resolves pid from a string resource, uid from the key-value store and the storage
 * mode from another resource, and every later read keys on those values. In mode "2" the lists
 * come from FinanceDatabase records and are serialized on the fly into the same
 * "id:item,item,@id:...@" text that mode 1 keeps in stored strings. Both paths then share
 * transToGroupMap for parsing.
 */
package com.drateto.appwidget.utility;

import android.content.Context;

import com.drateto.appwidget.R;
import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomStockList {

	private Context mContext;
	private String uid;
	private String pid;
	private String databaseMode;

	/**
	 * Only DATABASE_MODE_V2 is ever compared, so any other resource value, including "1", takes
	 * the stored-string path.
	 */
	private static final String DATABASE_MODE_V1 = "1";
	private static final String DATABASE_MODE_V2 = "2";

	public CustomStockList(Context context) {
		this.mContext = context;
		pid = mContext.getString(R.string.app_pid);
		// readString turns a missing entry into an empty string, so uid is "" rather than null
		// when nothing was stored.
		uid = DBUtility.readString(DBUtility.loadDataFromSQLlite(mContext, "AppWidgetUID" + pid));

		databaseMode = mContext.getString(R.string.app_widget_customstock_database_mode);
	}

	/*
	 * convert list to "listId:name,name,...@" format string
	 */
	public static String getListStkNameString(Context mContext, String pid, String uid) {
		StringBuilder sb = new StringBuilder();
		FinanceDatabase db = new FinanceDatabase(mContext);
		String[] listIds = loadListId(mContext, pid, uid);
		if (listIds == null) {
			return null;
		}
		ArrayList<DataCrypt> records;
		// Example: list ids "A,B", where A holds names x and y and B holds none, give
		// "A:x,y,@B:@". Every item keeps a trailing comma, and every id after the first is
		// preceded by "@".
		int i = 0;
		for (String listId : listIds) {
			if (i < 1) {
				sb.append(listId).append(":");
			} else {
				sb.append("@").append(listId).append(":");
			}
			i++;
			// One database query runs per list id, and a null result leaves that id with an empty
			// item part.
			records = db.findCustomListByGroupV2(pid, uid, listId);
			if (records != null) {
				for (int k = 0; k < records.size(); ++k) {
					CustomListGroupRecordV2 record = (CustomListGroupRecordV2) records.get(k);
					sb.append(record.getStkName()).append(",");
				}
			}
		}
		sb.append("@");
		return sb.toString();
	}

	/**
	 * Uses the same serialization as getListStkNameString but writes stock codes instead of names.
	 * For the same lists, both strings therefore list ids in the same order and items in record
	 * order, which getStockIdName relies on to pair code i with name i.
	 */
	private static String getListStkQuery(Context con, String pid, String uid) {
		StringBuilder sb = new StringBuilder();
		FinanceDatabase db = new FinanceDatabase(con);
		db.setupCustomListCache();

		String listIds[] = loadListId(con, pid, uid);

		if (listIds == null) {
			return null;
		}

		ArrayList<DataCrypt> records;
		int i = 0;
		for (String listId : listIds) {
			if (i < 1) {
				sb.append(listId).append(":");
			} else {
				sb.append("@").append(listId).append(":");
			}
			i++;

			records = db.findCustomListByGroupV2(pid, uid, listId);
			if (records != null)
				for (int k = 0; k < records.size(); ++k) {
					CustomListGroupRecordV2 record = (CustomListGroupRecordV2) records.get(k);
					sb.append(record.getStkCode()).append(",");
				}

		}
		sb.append("@");
		return sb.toString();
	}

	public static String[] loadListId(Context con, String pid, String uid) {
		byte[] listIdlist = null;
		// Key "LIST_ID_<pid>_<uid>" holds a comma-separated id list, and its order fixes the order
		// of groups in both serialized strings.
		listIdlist = DBUtility.loadDataFromSQLlite(con, "LIST_ID_" + pid + "_" + uid);
		String list = DBUtility.readString(listIdlist);
		if (list == null) {
			return null;
		}

		String[] listIds = list.split(",");
		return listIds;
	}

	/**
	 * Parses "@"-split entries into a map from id to items. Example: "A:x,y," becomes A → [x, y]
	 * because String.split drops trailing empty strings, and "B:" becomes B → [] because
	 * split(":") yields only "B". A repeated id keeps the last entry's items. Null or empty input
	 * gives an empty map, never null.
	 */
	private Map<String, String[]> transToGroupMap(String[] listStkQuotes) {
		Map<String, String[]> mapStkQuotes = new HashMap<String, String[]>();
		if (listStkQuotes == null || listStkQuotes.length == 0) {
			return mapStkQuotes;
		}
		for (String listStkQuote : listStkQuotes) {
			String[] pair = listStkQuote.split("\\:");
			if (pair.length != 0) {
				mapStkQuotes.put(pair[0], pair.length > 1 ? pair[1].trim().split("\\,") : new String[] {});
			}
		}
		return mapStkQuotes;
	}

	/**
	 * The id match ignores case, and an unknown id returns "" rather than null. Each call re-reads
	 * storage through getGroupName.
	 */
	public String findGroupName(String groupid) {
		ArrayList<String[]> listGroupName = getGroupName();
		for (String[] groupName : listGroupName) {
			if (groupName[0].equalsIgnoreCase(groupid)) {
				return groupName[1];
			}
		}
		return "";

	}

	public ArrayList<String[]> getGroupName() {
		ArrayList<String[]> groupname = new ArrayList<String[]>();
		// "LIST_NAME_<pid>_<uid>" holds "id:name,id:name". Entries without a colon-separated name
		// are dropped, so index 0 of each kept array is the id and index 1 is the name.
		String name_tmp = DBUtility.readString(DBUtility.loadDataFromSQLlite(mContext, "LIST_NAME_" + pid + "_" + uid));
		String[] groupNameList = name_tmp.split("\\,");
		for (String gn : groupNameList) {
			String[] single = gn.split("\\:");
			if (single.length >= 2) {
				groupname.add(single);
			}
		}
		return groupname;
	}

	public ArrayList<String[]> getGroupNameCount() {
		ArrayList<String[]> groupname;
		groupname = new ArrayList<String[]>();
		ArrayList<String[]> groupnameList = getGroupName();
		String listquery = "";
		// Mode 2 rebuilds the text from the database. A null result is replaced with "", so the
		// split below yields no stock items.
		if (databaseMode.equals(DATABASE_MODE_V2)) {
			listquery = getListStkQuery(mContext, pid, uid);
			if (listquery == null) {
				listquery = "";
			}
		} else {
			listquery = DBUtility.readString(DBUtility.loadDataFromSQLlite(mContext, "LIST_STK_" + pid + "_" + uid));
		}

		String[] allgroup = listquery.split("\\@");
		Map<String, String[]> mapList = transToGroupMap(allgroup);

		// Rows follow the order of the stored name list, not the id list, and each row is {id,
		// name, count as a decimal string}.
		for (String[] strGroup : groupnameList) {
			String[] stock_id = mapList.get(strGroup[0]);
			if (stock_id != null && stock_id.length > 0) {
				groupname.add(new String[] { strGroup[0], strGroup[1], Integer.toString(stock_id.length) });
			} else {
				groupname.add(new String[] { strGroup[0], strGroup[1], "0" });
			}
		}

		return groupname;
	}

	public List<String> getStockIdList(String groupId, boolean isFilterIF) {
		List<String> stockIdList = null;
		Map<String, String[]> mapList;
		String listquery = "";
		String list = "";
		if (databaseMode.equals(DATABASE_MODE_V2)) {
			listquery = getListStkQuery(mContext, pid, uid);
			mapList = transToGroupMap(listquery.split("\\@"));
		} else {
			list = DBUtility.readString(DBUtility.loadDataFromSQLlite(mContext, "LIST_STK_" + pid + "_" + uid));
			mapList = transToGroupMap(list.split("\\@"));
		}

		// A group missing from the map gives an empty list, so the result is never null.
		String[] stkIds = mapList.get(groupId);

		stockIdList = new LinkedList<String>();
		if (stkIds != null && stkIds.length != 0) {
			if (isFilterIF) {
				for (String stkId : stkIds) {
					// Filtering drops any code that contains ".IF" anywhere.
					if (!stkId.contains(".IF")) {
						stockIdList.add(stkId);
					}
				}
			} else {
				for (String stkId : stkIds) {
					stockIdList.add(stkId);
				}
			}

		}
		return stockIdList;
	}

	public ArrayList<String[]> getStockIdName(String groupId, boolean isFilterIF) {
		ArrayList<String[]> groupName = new ArrayList<String[]>();
		Map<String, String[]> mapStkPairs;
		Map<String, String[]> mapStkNames;
		String listquery = "";
		String list = "";
		String list_name = "";
		if (databaseMode.equals(DATABASE_MODE_V2)) {
			listquery = getListStkQuery(mContext, pid, uid);
			mapStkPairs = transToGroupMap(listquery.split("\\@"));

			list_name = getListStkNameString(mContext, pid, uid);
			mapStkNames = transToGroupMap(list_name.split("\\@"));
		} else {
			list = DBUtility.readString(DBUtility.loadDataFromSQLlite(mContext, "LIST_STK_" + pid + "_" + uid));
			mapStkPairs = transToGroupMap(list.split("\\@"));

			list_name = DBUtility.readString(DBUtility.loadDataFromSQLlite(mContext, "LIST_STK_NAME_" + pid + "_" + uid));
			mapStkNames = transToGroupMap(list_name.split("\\@"));
		}
		String[] stkPairs = mapStkPairs.get(groupId);
		String[] stkNames = mapStkNames.get(groupId);

		if (stkPairs != null && stkPairs.length > 0) {
			// Codes and names are paired by position only when both arrays have the same length;
			// otherwise each code is shown as its own name. The ".IF" filter tests the code.
			if (stkNames != null && stkNames.length == stkPairs.length) {
				for (int i = 0; i < stkPairs.length; i++) {
					if (isFilterIF) {
						if (!stkPairs[i].contains(".IF")) {
							groupName.add(new String[] { stkPairs[i], stkNames[i] });
						}
					} else {
						groupName.add(new String[] { stkPairs[i], stkNames[i] });
					}

				}
			} else {
				for (int i = 0; i < stkPairs.length; i++) {
					if (isFilterIF) {
						if (!stkPairs[i].contains(".IF")) {
							groupName.add(new String[] { stkPairs[i], stkPairs[i] });
						}
					} else {
						groupName.add(new String[] { stkPairs[i], stkPairs[i] });
					}

				}
			}
		}
		return groupName;
	}
}
