/*
 * Keeps a user's custom stock groups in the local store and converts them to and from delimited
 * strings. initData loads the stored group names and the "@"-separated group data into the static
 * CustomListName and CustomListData vectors. It also merges config-defined securities and OSF
 * groups into their own stored name lists, and resets the selected group id to "1" when that id is
 * unknown. addSTK, editSTK and getDelStock work from that cached data and return a new string
 * without saving it, while most lookup methods reparse the stored strings on every call.
 * saveCustomerListStockName queries the server for every code and stores a matching string of
 * stock names.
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
import java.util.Set;
import java.util.Vector;

/**
 * Every member is static, so the cached lists are shared process-wide. Only initData assigns
 * CustomListName and CustomListData, so they keep their loaded contents until it runs again.
 */
public class CustomStockUtilityOld
{

	/**
	 * 自選分組資訊 (titleName)
	 */
	private static Vector<String> CustomListName;

	/**
	 * 自選列表資訊 (titleName:股票代碼1,股票代碼2...)
	 */
	private static Vector<String> CustomListData;

	/**
	 * code and name are parallel arrays from the config keys NEW_SECURITIES_CUSTOM_LIST_CODE and
	 * NEW_SECURITIES_CUSTOM_LIST_NAME, matched by index. secListName holds the stored "code:name"
	 * entries after initData merges them. All three stay null when the config lacks the code key,
	 * and addSTK, editSTK and getDelStock then skip securities groups.
	 */
	private static String[] code;
	private static String[] name;
	private static String[] secListName;

	/**
	 * Same roles as code, name and secListName, but for OSF groups, filled from the
	 * CUSTOM_LIST_OSF_A_CODE and CUSTOM_LIST_OSF_A_NAME config keys and the OSF_LIST_NAME_ stored
	 * string.
	 */
	private static String[] osfCode;
	private static String[] osfName;
	private static String[] osfListName;

	/**
	 * 初始化存於系統的自選股資訊
	 * 
	 * @param context
	 */
	public static void initData(Context context)
	{
		// 取得登入的產品id
		String prodID = CommonInfo.prodID;

		// 取得 unique id
		String uniqueID = CommonInfo.uniqueID;

		// 記錄所有已知的自選群組代碼, 用於檢查 GID
		Set<String> set = new HashSet<String>();

		// 預設所有自選股資料
		CustomListName = new Vector<String>();

		// Stored as "gid:name" entries joined by commas; each entry is kept whole here, and the
		// name after the colon is split off only when getCustomListName reads it.
		String listName = DBUtility.loadData(context, "LIST_NAME_" + prodID + "_" + uniqueID);

		if (listName != null && !listName.equals(""))
		{
			// 群組之間用逗號分隔, 再用 : 記錄代碼:名稱
			String[] buf = listName.split(",");
			for (String s : buf)
			{
				CustomListName.add(s);
			}
		}

		String key = "LIST_STK_" + prodID + "_" + uniqueID;

		// CustomListData is filled from the stored data. When nothing is stored, the default below
		// is saved and CustomListData starts empty.
		String temp = DBUtility.loadData(context, key);

		if (temp != null && !temp.equals(""))
		{
			if (!temp.equals(""))
			{
				// A fresh vector is made on each load, so repeated initData calls replace the
				// cache rather than append to it. For example, "1:2330,1234,@2:@" yields the
				// segments "1:2330,1234," and "2:", and adds gids 1 and 2 to set.
				CustomListData = new Vector<String>();

				// 自選群組之間用 @ 分隔, 再用 : 記錄代碼:股票1,股票2
				String[] buffer = temp.split("@");
				for (String s : buffer)
				{
					set.add(s.split(":")[0]);
					CustomListData.add(s);
				}
			}
		}
		else
		{
			// 如果沒有自選股資料時, 存入預設的自選股群組
			DBUtility.saveData(context, key, "1:@2:@3:@4:@5:@");
			// CustomListData starts empty rather than being parsed from the default just saved,
			// and none of gids 1 to 5 enters set. The GID check below therefore resets the
			// selection to "1" unless it matches a securities or OSF code added to set.
			CustomListData = new Vector<String>();
		}

		// name is indexed by the same i as code below, so the NAME key must list at least as many
		// entries as the CODE key.
		if (CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE"))
		{
			// 加入客製化的證券分組
			code = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");

			// 分別取出分行代碼與可以產生的名稱對應項目
			name = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");

			key = "SEC_LIST_NAME_" + prodID + "_" + uniqueID;
			temp = DBUtility.loadData(context, key);

			// With no stored names, the config defaults are written as "code:name," entries. For
			// example, codes A,B with names X,Y give "A:X,B:Y,".
			if (temp == null || temp.equals(""))
			{
				StringBuilder nameSetting = new StringBuilder();
				for (int i = 0; i < code.length; i++)
				{
					set.add(code[i]);
					nameSetting.append(code[i]).append(":").append(name[i]).append(",");
				}

				// 儲存到 DataBase 中
				DBUtility.saveData(context, key, nameSetting.toString());
			}
			else
			{
				// Otherwise the list is rebuilt in config order. Each config code keeps its stored
				// entry when one exists, so a renamed group keeps its name, and falls back to the
				// config name when none exists. Stored codes missing from config are dropped. Only
				// codes found in the stored list are added to set here. For example, config A,B
				// with stored "A:Mine," gives "A:Mine," followed by B with its config name.
				StringBuilder nameSetting = new StringBuilder();
				String[] secName = temp.split(",");

				// 用於判斷是否為自訂過名字的
				boolean hasCustomName = false;
				for (int i = 0; i < code.length; i++)
				{
					for (String sName : secName)
					{
						// 如果有找到相同的名稱, 設定是有客戶自訂的名稱
						if (code[i].equals(sName.split(":")[0]))
						{
							set.add(code[i]);
							nameSetting.append(sName).append(",");

							hasCustomName = true;
							break;
						}
					}

					// 如果依舊找不到相同的名稱, 就用目前 config 註冊的名稱
					if (!hasCustomName)
					{
						nameSetting.append(code[i]).append(":").append(name[i]).append(",");
					}

					// Reset for each code, so a match on one code does not suppress the config
					// fallback for the next.
					hasCustomName = false;
				}

				DBUtility.saveData(context, key, nameSetting.toString());

			}

			// Reads back the string just saved, so secListName holds the merged entries and not
			// the raw config.
			secListName = DBUtility.loadData(context, key).split(",");
		}

		// 如果 config 有增加新的時, 就依據原有的增加上去
		if (CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE"))
		{

			// OSF groups go through the same merge as the securities block above, keyed by
			// OSF_LIST_NAME_.
			osfCode = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
			osfName = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_NAME").split(",");

			key = "OSF_LIST_NAME_" + prodID + "_" + uniqueID;
			temp = DBUtility.loadData(context, key);
			if (temp == null || temp.equals(""))
			{
				StringBuilder nameSetting = new StringBuilder();
				for (int i = 0; i < osfCode.length; i++)
				{
					set.add(osfCode[i]);
					nameSetting.append(osfCode[i]).append(":").append(osfName[i]).append(",");
				}
				DBUtility.saveData(context, key, nameSetting.toString());
			}
			else
			{
				StringBuilder nameSetting = new StringBuilder();
				// This local name shadows the static name field inside this branch; it holds the
				// stored OSF entries, not config names.
				String[] name = temp.split(",");
				// 用於判斷是否為自訂過名字的
				boolean hasCustomName = false;
				for (int i = 0; i < osfCode.length; i++)
				{
					for (String s : name)
					{
						// 如果有找到相同的名稱, 設定是有客戶自訂的名稱
						if (osfCode[i].equals(s.split(":")[0]))
						{
							set.add(osfCode[i]);
							nameSetting.append(s).append(",");
							hasCustomName = true;
							break;
						}
					}

					if (!hasCustomName)
					{
						// 如果依舊找不到相同的名稱, 就用目前 config 註冊的名稱
						nameSetting.append(osfCode[i]).append(":").append(osfName[i]).append(",");
					}

					hasCustomName = false;
				}
				DBUtility.saveData(context, key, nameSetting.toString());
			}
			// 分別取出分行代碼與可以產生的名稱對應項目
			osfListName = DBUtility.loadData(context, key).split(",");
		}

		// 取得使用者目前選取的群組代碼
		key = "GID_" + prodID + "_" + uniqueID;
		// gid is null when nothing is stored; set never holds null, so the selection is then reset
		// to "1".
		String gid = DBUtility.loadData(context, key);

		// 如果不包含此代碼, 就改用預設的群組
		if (!set.contains(gid))
		{
			DBUtility.saveData(context, key, "1");
		}
	}

	// **********************************************************
	// 查詢所有自選股的股票名稱並存入資料庫
	public static void saveCustomerListStockName(Context context)
	{
		// getStockCodeTable reads the stored LIST_STK_ string rather than CustomListData. The set
		// collapses codes shared by several groups, so each code is queried once.
		ArrayList<String> array = getGidArray(context, EnumSet.CustomListType.ALL);

		Bundle b = getStockCodeTable(context);

		Set<String> set = new HashSet<String>();

		for (String s : array)
		{
			String[] sData = b.getStringArray(s);
			if (sData != null)
			{
				for (String code : sData)
				{
					if (!set.contains(code)) set.add(code);
				}
			}
		}

		// One request carries all collected codes with the "03" option. Names arrive later in the
		// callback, so this method returns before anything is saved.
		int re = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(set.toArray(new String[set.size()]), "03"), new ICallback()
		{
			@Override
			public void callbackTimeout()
			{
				ToastUtility.showMessage(context, CommonUtility.getMessageProperties(context).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			}

			@Override
			public void callback(TelegramData data)
			{
				// Both status codes must be zero; otherwise the server message is shown and
				// nothing is saved. A parsed count of zero also leaves the stored name string
				// untouched.
				if (data.gatewayCode == 0 && data.peterCode == 0)
				{
					STKItemArray sta = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));

					if (sta.count > 0)
					{
						// Maps each returned code to its name; this Bundle shadows the outer code
						// table b.
						Bundle b = new Bundle();

						for (STKItem item : sta.list)
						{
							b.putString(item.code, item.name);
						}

						StringBuilder sb = new StringBuilder();

						// Gid order and code order follow getGidArray and getStockCodeArray, so
						// the saved string lines up position by position with the stored code
						// string. A code with no returned or empty name is kept as the code
						// itself. For example, group 1 holding 2330,9999 where only 2330 comes
						// back as X gives "1:X,9999,@", and an empty group gives "1:@".
						ArrayList<String> array = getGidArray(context, EnumSet.CustomListType.ALL);

						for (String gid : array)
						{
							sb.append(gid).append(":");
							String[] code = getStockCodeArray(context, gid);

							if (code != null)
							{
								for (String s : code)
								{
									if (b.getString(s) != null && !b.getString(s).equals("")) s = b.getString(s);

									sb.append(s).append(",");
								}
							}

							sb.append("@");
						}

						// Saved as "gid:name1,name2,@" for each group, the format that
						// getStockNameTable and getStockNameArray parse.
						DBUtility.saveData(context, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, sb.toString());
					}
				}
				else
				{
					ToastUtility.showMessage(context, data.message);
				}
			}
		});

		// A negative send result is turned into a message by Utility.getSendTelegramErrorMessage
		// and shown as a toast; other results leave reporting to the callback.
		if (re < 0)
		{
			ToastUtility.showMessage(context, Utility.getSendTelegramErrorMessage(context, re));
		}
	}

	/******************************************************************************************************************************
	 * 組合目前使用者的自選股資料字串, 不管是新增或者編輯都是回傳整組自選股的設定
	 ******************************************************************************************************************************/

	/**
	 * 新增指定自選股組別中的股票
	 * @param context
	 * @param gid 群組代碼, Ex: 1, 2, A
	 * @param addSTKCode 需新增的股票代碼, 如果是一次要增加多支股票, 則中間要用逗號相連 Ex: 2330,1234,...
	 * @return 使用者指定自選股組別的原有資料加上所新增股票代碼後的回朔字串
	 */
	public static String addSTK(Context context, String gid, String addSTKCode)
	{
		// Loads the cache on first use only; later calls see CustomListData as of the last
		// initData.
		if (CustomListData == null) initData(context);

		String newCustomData = "";

		// Each of groups 1 to 5 yields exactly one segment, in order, even when empty, so the
		// result always begins with these five segments. Securities and OSF groups follow in
		// config order.
		for (int i = 1; i <= 5; i++)
		{
			// 針對目前的歸類就是指定股票群組, 就要針對股票代碼再次歸類
			if (gid.equals(String.valueOf(i)))
			{
				// 群組已有記錄時, 合併原有與新增的股票代碼
				if (checkGroup(context, gid))
				{
					// Existing codes come from the stored string, not from CustomListData;
					// checkGroup only confirmed that the cached group holds at least one code.
					String[] temp = getStockCodeArray(context, gid);

					// 記錄原本的股票代碼
					String divideCode = "";

					// 先把原有的資料放入暫存
					if (temp != null)
					{
						int len = temp.length;
						for (int j = 0; j < len; j++)
						{
							// Each kept code is followed by a comma, so the segment ends in a
							// trailing comma, which split(",") drops when the string is read back.
							divideCode += temp[j] + ",";
						}
					}

					// 要加入的新股票代碼
					String[] addSTKArr = addSTKCode.split(",");

					// 每筆需要新增的股票
					int tempLen = addSTKArr.length;
					// Each new code is compared only against the old codes, so a code repeated
					// inside addSTKCode is added each time. For example, old 2330,1234 with
					// addSTKCode "1234,2317" gives "1:2330,1234,2317,@".
					for (int j = 0; j < tempLen; j++)
					{
						boolean isAdd = true;

						// 在原有的股票代碼裡再次確定需新增的股票是否原本就有了
						if (temp != null)
						{
							for (String tempCode : temp)
							{
								if (addSTKArr[j].equals(tempCode))
								{
									isAdd = false;
								}
							}
						}

						if (isAdd) divideCode += addSTKArr[j] + ",";
					}

					// The merged segment ends with a comma before "@". When the cached group holds
					// no codes, the else branch uses addSTKCode as given, with no comma added.
					newCustomData += gid + ":" + divideCode + "@";
				}
				else
				{
					// 組股票代碼與可以產生的名稱對應字串, 用:與 個股分開, @用於群組的分隔
					newCustomData += gid + ":" + addSTKCode + "@";
				}
			}
			else
			{
				boolean isExist = false;

				// 原有的自選股清單資料再次讀入
				for (String oldCustomData : CustomListData)
				{
					// 只有有代碼才會作以下判斷
					String[] group = oldCustomData.split(":");
					// split(":") drops the empty part of "i:", so only groups holding codes are
					// copied here; empty or missing groups fall through to the "i:@" below.
					if (group.length > 1)
					{
						if (group[0].equals(String.valueOf(i)))
						{
							newCustomData += oldCustomData + "@";
							isExist = true;
							break;
						}
					}
				}

				if (!isExist)
				{
					newCustomData += String.valueOf(i) + ":" + "@";
				}
			}
		}

		// 放入證券的自選股類別選項
		if (code != null)
		{
			// Unlike groups 1 to 5, a securities group other than gid is written only when the
			// cache holds codes for it, so empty securities groups are absent from the returned
			// string.
			for (String s : code)
			{
				// 針對目前的歸類就是指定股票群組, 就要針對股票代碼再次歸類
				if (gid.equals(s))
				{
					// 群組已有記錄時, 合併原有與新增的股票代碼
					if (checkGroup(context, gid))
					{
						// Same merge as for groups 1 to 5, using the stored codes of this
						// securities group.
						String[] temp = getStockCodeArray(context, gid);

						// 記錄原本的股票代碼
						String divideCode = "";

						// 先把原有的資料放入暫存
						int len = temp.length;
						for (int j = 0; j < len; j++)
						{
							divideCode += temp[j] + ",";
						}

						// 要加入的新股票代碼
						String[] addSTKArr = addSTKCode.split(",");

						// 每筆需要新增的股票
						int tempLen = addSTKArr.length;
						for (int j = 0; j < tempLen; j++)
						{
							boolean isAdd = true;

							// 在原有的股票代碼裡再次確定需新增的股票是否原本就有了
							for (String tempCode : temp)
							{
								if (addSTKArr[j].equals(tempCode))
								{
									isAdd = false;
								}
							}

							if (isAdd) divideCode += addSTKArr[j] + ",";
						}

						newCustomData += gid + ":" + divideCode + "@";
					}
					else
					{
						// 組股票代碼與可以產生的名稱對應字串, 用:與 個股分開, @用於群組的分隔
						newCustomData += gid + ":" + addSTKCode + "@";
					}
				}
				else
				{
					// 沿用原有群組的資料, 沒有記錄的群組不加入
					for (String oldCustomData : CustomListData)
					{
						// 只有有代碼才會作以下判斷
						String[] group = oldCustomData.split(":");
						if (group.length > 1)
						{
							if (group[0].equals(s))
							{
								newCustomData += oldCustomData + "@";
								break;
							}
						}
					}
				}
			}
		}

		// 放入 OSF 的自選股類別選項
		if (osfCode != null)
		{
			// OSF groups repeat the securities handling: the target group is merged or created,
			// and other OSF groups are copied only when they hold codes.
			for (String s : osfCode)
			{
				// 針對目前的歸類就是指定股票群組, 就要針對股票代碼再次歸類
				if (gid.equals(s))
				{
					// 群組已有記錄時, 合併原有與新增的股票代碼
					if (checkGroup(context, gid))
					{
						String[] temp = getStockCodeArray(context, gid);

						// 記錄原本的股票代碼
						String divideCode = "";

						// 先把原有的資料放入暫存
						int len = temp.length;
						for (int j = 0; j < len; j++)
						{
							divideCode += temp[j] + ",";
						}

						// 要加入的新股票代碼
						String[] addSTKArr = addSTKCode.split(",");

						// 每筆需要新增的股票
						int tempLen = addSTKArr.length;
						for (int j = 0; j < tempLen; j++)
						{
							boolean isAdd = true;

							// 在原有的股票代碼裡再次確定需新增的股票是否原本就有了
							for (String tempCode : temp)
							{
								if (addSTKArr[j].equals(tempCode))
								{
									isAdd = false;
								}
							}

							if (isAdd) divideCode += addSTKArr[j] + ",";
						}

						newCustomData += gid + ":" + divideCode + "@";
					}
					else
					{
						// 組股票代碼與可以產生的名稱對應字串, 用:與 個股分開, @用於群組的分隔
						newCustomData += gid + ":" + addSTKCode + "@";
					}
				}
				else
				{
					// 沿用原有群組的資料, 沒有記錄的群組不加入
					for (String oldCustomData : CustomListData)
					{
						// 只有有代碼才會作以下判斷
						String[] group = oldCustomData.split(":");
						if (group.length > 1)
						{
							if (group[0].equals(s))
							{
								newCustomData += oldCustomData + "@";
								break;
							}
						}
					}
				}
			}
		}

		// The result is only returned; this method neither saves it nor updates CustomListData.
		return newCustomData;
	}

	/**
	 * 取得要刪除的股票代碼中, 至少有一個其他群組未包含的股票代碼
	 * @param context
	 * @param gid 群組代碼, Ex: 1, 2, A
	 * @param delSTKCode 需刪除的股票代碼, 如果是一次要刪除多支股票, 則中間要用逗號相連 Ex: 2330,1234,...
	 * @return 符合條件的股票代碼, 每個代碼後面接逗號
	 */
	public static String getDelStock(Context context, String gid, String delSTKCode)
	{
		if (CustomListData == null) initData(context);

		// 要刪除的股票代碼
		String[] delSTKCodeArr = delSTKCode.split("\\,");

		String newCustomeData = "";

		// 如果沒有要刪除的股票代碼, 直接回傳空字串
		if (delSTKCode.equals("")) return newCustomeData;

		// A code is returned when at least one group other than gid lacks it, checking groups 1 to
		// 5, then securities, then OSF groups. A group with no cached entry counts as lacking it,
		// and a code held by every other group is left out. For example, deleting 2330 from group
		// 1 while group 2 lacks it returns "2330,".
		for (String tempDelSTCCode : delSTKCodeArr)
		{
			// 其他群組中有未包含此股票代碼者
			boolean isDel = false;

			for (int i = 1; i <= 5; i++)
			{
				// tempDelSTCCode contains no commas, so this split gives a one-element array, and
				// the count is 0 or the number of times that code appears in group i.
				if (!gid.equals(String.valueOf(i)) && checkCustomListData(context, String.valueOf(i), tempDelSTCCode.split(",")) == 0)
				{
					isDel = true;
					break;
				}
			}

			if (code != null)
			{
				for (String s : code)
				{
					if (!gid.equals(s) && checkCustomListData(context, s, tempDelSTCCode.split(",")) == 0)
					{
						isDel = true;
						break;
					}
				}
			}

			if (osfCode != null)
			{
				for (String s : osfCode)
				{
					if (!gid.equals(s) && checkCustomListData(context, s, tempDelSTCCode.split(",")) == 0)
					{
						isDel = true;
						break;
					}
				}
			}

			if (isDel)
			{
				newCustomeData += tempDelSTCCode + ",";
			}
		}

		return newCustomeData;
	}

	/**
	 * 依據使用者的群組代碼決定編輯內容<br>
	 * 1~5: 預設的自選股群組<br>
	 * 證券與 OSF 的群組代碼依 config 設定
	 * @param context
	 * @param gid 使用者編輯的群組代碼
	 * @param editSTKCode 編輯後的股票代碼, 如果有多支股票, 則中間要用逗號相連 Ex: 2330,1234,...
	 * @return 使用者指定自選股組別的原有資料編輯股票代碼後的回朔字串
	 */
	public static String editSTK(Context context, String gid, String editSTKCode)
	{
		if (CustomListData == null) initData(context);

		String newCustomData = "";

		// 放入預設 1~5 的自選股群組
		for (int i = 1; i <= 5; i++)
		{
			// The edited group takes editSTKCode as its whole new list, replacing its old codes;
			// an empty edit writes "gid:@".
			if (gid.equals(String.valueOf(i)))
			{
				// 編輯中的群組使用傳入的股票代碼
				if (!editSTKCode.equals(""))
					newCustomData += gid + ":" + editSTKCode + "@";
				else
					newCustomData += gid + ":" + "@";
			}
			else
			{
				boolean isExist = false;

				// Other groups 1 to 5 are copied from the cache when they hold codes and written
				// as "i:@" otherwise, so all five segments are always present.
				for (String oldCustomData : CustomListData)
				{
					String[] s = oldCustomData.split(":");

					if (s.length > 1)
					{
						if (s[0].equals(String.valueOf(i)))
						{
							if (!s[1].equals(""))
								newCustomData += oldCustomData + "@";
							else
								newCustomData += String.valueOf(i) + ":" + "@";

							isExist = true;
							break;
						}
					}
				}

				if (!isExist)
				{
					newCustomData += String.valueOf(i) + ":" + "@";
				}
			}
		}

		// 放入證券的自選股編輯
		if (code != null)
		{
			// For securities and OSF groups, an empty edit drops the target group from the result
			// entirely, and other groups are copied only when they hold codes.
			for (String s : code)
			{
				// 符合此群組時要依據使用者編輯的字串內容進行資料同步
				if (gid.equals(s))
				{
					// 編輯內容為空時不加入此群組
					if (!editSTKCode.equals(""))
						newCustomData += gid + ":" + editSTKCode + "@";
				}
				else
				{
					for (String oldCustomData : CustomListData)
					{
						// 只有有代碼才會作以下判斷
						String[] group = oldCustomData.split(":");
						if (group.length > 1)
						{
							if (group[0].equals(s))
							{
								newCustomData += oldCustomData + "@";
								break;
							}
						}
					}
				}
			}
		}

		// 放入 OSF 的自選股編輯
		if (osfCode != null)
		{
			for (String s : osfCode)
			{
				// 符合此群組時要依據使用者編輯的字串內容進行資料同步
				if (gid.equals(s))
				{
					// 編輯內容為空時不加入此群組
					if (!editSTKCode.equals(""))
						newCustomData += gid + ":" + editSTKCode + "@";
				}
				else
				{
					for (String oldCustomData : CustomListData)
					{
						// 只有有代碼才會作以下判斷
						String[] group = oldCustomData.split(":");
						if (group.length > 1)
						{
							if (group[0].equals(s))
							{
								newCustomData += oldCustomData + "@";
								break;
							}
						}
					}
				}
			}
		}

		// As with addSTK, the string is returned without being saved.
		return newCustomData;
	}

	/******************************************************************************************************************************
	 * 取得儲存在系統上的自選股資料
	 ******************************************************************************************************************************/

	/**
	 * 依據使用者的自選股資料歸類取得指定代碼的自選股名
	 * @param context
	 * @param code UI 介面帶入之取得自選股名的關鍵字, 可選的關鍵字有: 1~9, 證券使用 A~Z, OSF 使用 A1~Z9
	 * @return 使用者在指定 code 下欲取的自選股分組名稱
	 */
	public static String getCustomListName(Context context, String code)
	{
		// Only CustomListName is checked. secListName and osfListName stay null when the config
		// keys are absent, and their branches then return "".
		if (CustomListName == null) initData(context);

		// The shape of the key picks the source: one digit 1-9 reads CustomListName, one capital
		// letter reads secListName, and a letter followed by a digit reads osfListName. For
		// example, "A1" matches only the third pattern. Any other key, or a key with no matching
		// entry, returns "".
		if (code.matches("[1-9]"))
		{
			for (String s : CustomListName)
			{
				String[] temp = s.split(":");
				if (temp[0].equals(code))
				{
					return temp[1];
				}
			}
		}
		else if (code.matches("[A-Z]"))
		{
			if (secListName != null)
			{
				for (String s : secListName)
				{
					String[] temp = s.split(":");
					if (temp[0].equals(code))
					{
						return temp[1];
					}
				}
			}
		}
		else if (code.matches("[A-Z][1-9]"))
		{
			if (osfListName != null)
			{
				for (String s : osfListName)
				{
					String[] temp = s.split(":");
					if (temp[0].equals(code))
					{
						return temp[1];
					}
				}
			}
		}

		return "";
	}

	/**
	 * 依據群組代碼取得指定自選股列表的長度
	 * 
	 * @param context
	 * @param code 群組代碼, 也就是使用者選取的自選股關鍵字代號
	 * @return 群組內自選股數量的列表長度, 如果沒有群組的記錄會回傳零
	 */
	public static int getCustomListSize(Context context, String code)
	{
		int num = 0;

		if (CustomListData == null) initData(context);

		if (CustomListData.size() > 0)
		{
			// 只有有代碼才會作以下判斷
			for (String user_data : CustomListData)
			{
				String[] data = user_data.split(":");
				if (data.length > 1)
				{
					if (data[0].equals(code))
					{
						// If several cached segments share the code, the last one sets num. For
						// example, "2:2330,1234," gives 2 because split drops the trailing empty
						// piece, while an empty group "2:" fails the length check and gives 0.
						String[] ch = data[1].split(",");
						num = ch.length;
					}
				}
			}
		}
		return num;
	}

	/**
	 * 取得指定群組股票代碼與是否存在於自選的數量
	 * @param context
	 * @param gid 群組代碼
	 * @param code 股票代碼, 如果有兩個股票以上, 需用逗號分隔
	 * @return 股票在指定群組中的對應數量 0 = 沒有這些股票, 1 至 N 就是這些股票對應到的數量
	 */
	public static int checkCustomListData(Context context, String gid, String code)
	{
		int size = 0;

		if (code != null)
		{
			// A null code list counts as 0 rather than being split.
			size = checkCustomListData(context, gid, code.split(","));
		}

		return size;
	}

	/**
	 * 取得指定群組股票代碼與是否存在於自選的數量
	 * @param context
	 * @param gid 群組代碼
	 * @param code 股票代碼列表, 如果有兩個股票以上, String[0] 就是第一個股票, String[1]... 以此類推
	 * @return 股票在指定群組中的對應數量 0 = 沒有這些股票, 1 至 N 就是這些股票對應到的數量
	 */
	public static int checkCustomListData(Context context, String gid, String[] code)
	{
		int size = 0;

		if (CustomListData == null) initData(context);

		// 只有有代碼才會作以下判斷
		for (String s : CustomListData)
		{
			String[] strArray = s.split(":");

			if (strArray.length > 1)
			{
				if (strArray[0].equals(gid))
				{
					// Every equal pair of a group code and a requested code adds one, so a code
					// listed twice in either list counts twice. For example, group "1:2330,1234"
					// with code {"2330","9999"} gives 1. Only cached data is read.
					String[] buffer = strArray[1].split(",");

					for (String c : buffer)
					{
						for (String c1 : code)
						{
							if (c.equals(c1)) size++;
						}
					}
				}
			}
		}

		return size;
	}

	/**
	 * 檢查指定的群組是否有 Key 值
	 * @param context
	 * @param gid 股票群組代碼
	 * @return true 有對應的自選股組資料, false 沒有對應的自選股組資料
	 */
	public static boolean checkGroup(Context context, String gid)
	{
		if (CustomListData == null) initData(context);

		if (CustomListData.size() > 0)
		{
			for (String s : CustomListData)
			{
				// A segment "gid:" with no codes splits into one part and is treated as absent, so
				// this returns true only for groups holding at least one code.
				if (s.split(":").length > 1)
				{
					if (s.split(":")[0].equals(gid)) return true;
				}
			}
		}

		return false;
	}

	/**
	 * 取得所有自選股群組的股票代碼
	 * @param context
	 * @return 所有自選股群組與對應股票代碼存在 Bundle 中, Key 是 GID, 內容是股票代碼陣列; 讀取失敗時回傳 null
	 */
	public static Bundle getStockCodeTable(Context context)
	{
		Bundle table = null;

		try
		{
			table = new Bundle();

			// Reads the stored string on each call, not the cache. When nothing is stored, split
			// on null throws, and the catch returns null instead of an empty table.
			String[] sGroup = DBUtility.loadData(context, "LIST_STK_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split("@");

			// 記錄不同群組的代碼
			String[] divide = null;

			for (String group : sGroup)
			{
				// A limit of 2 keeps the empty part after the colon, so "1:" becomes {"1",""} and
				// is skipped; groups with codes map their gid to a code array.
				divide = group.split(":", 2);

				// 預設是以 ":" 分隔有無股票所以沒有分隔可能是預設或沒有個股, Ex: 1:, 2:, 3:...
				if (!divide[1].equals("")) table.putStringArray(divide[0], divide[1].split(","));
			}
		}
		catch (NullPointerException ex)
		{
			return null;
		}

		return table;
	}

	/**
	 * 取得指定群組的股票代碼
	 * @param context 
	 * @param gid 股票群組代碼
	 * @return 群組內個股股票代碼陣列
	 */
	public static String[] getStockCodeArray(Context context, String gid)
	{
		try
		{
			// Returns the codes of the first segment whose gid matches. An empty group, a missing
			// gid or an empty store all return null.
			String[] sGroup = DBUtility.loadData(context, "LIST_STK_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split("@");

			// 記錄不同群組的代碼
			String[] divide = null;

			for (String group : sGroup)
			{
				divide = group.split(":", 2);

				// 在不同的類別下找個股資料
				if (divide[0].equals(gid))
				{
					// 預設是以 ":" 分隔有無股票所以沒有分隔可能是預設或沒有個股, Ex: 1:, 2:, 3:...
					if (!divide[1].equals(""))
						return divide[1].split(",");
					else
						return null;
				}
			}
		}
		catch (NullPointerException ex)
		{

		}

		return null;
	}

	/**
	 * Parses the LIST_STK_NAME_ string written by saveCustomerListStockName into a map from gid to
	 * name array, returning null when nothing is stored. Unlike getStockCodeTable, empty groups
	 * are kept: "1:" maps to a one-element array holding "", since "".split(",") returns {""}.
	 */
	public static Bundle getStockNameTable(Context context)
	{
		Bundle table = null;

		try
		{
			table = new Bundle();

			String[] sGroup = DBUtility.loadData(context, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split("@");

			// 記錄不同群組的代碼
			String[] divide = null;

			for (String group : sGroup)
			{
				divide = group.split(":", 2);
				table.putStringArray(divide[0], divide[1].split(","));
			}
		}
		catch (NullPointerException ex)
		{
			return null;
		}

		return table;
	}

	/**
	 * Looks up one group's names in the LIST_STK_NAME_ string the way getStockCodeArray looks up
	 * codes. It returns null for an empty, missing or unstored group, and position i of the result
	 * pairs with position i of that group's codes.
	 */
	public static String[] getStockNameArray(Context context, String gid)
	{
		try
		{
			String[] sGroup = DBUtility.loadData(context, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split("@");

			// 記錄不同群組的代碼
			String[] divide = null;

			for (String group : sGroup)
			{
				divide = group.split(":", 2);

				// 在不同的類別下找個股資料
				if (divide[0].equals(gid))
				{
					// 預設是以 ":" 分隔有無股票所以沒有分隔可能是預設或沒有個股, Ex: 1:, 2:, 3:...
					if (!divide[1].equals(""))
						return divide[1].split(",");
					else
						return null;
				}
			}
		}
		catch (NullPointerException ex)
		{

		}

		return null;
	}

	// **********************************************************

	// OSF 商品且有設定 OSF 自選群組時只取 OSF 群組, 否則取全部
	public static ArrayList<String> getGidArray(Context context, String stkCode)
	{
		if (Utility.isOSFProduct(stkCode) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE"))
		{
			return getGidArray(context, EnumSet.CustomListType.OSF);
		}

		return getGidArray(context, EnumSet.CustomListType.ALL);
	}

	/**
	 * Same OSF-or-all choice as getGidArray(Context, String), returning group names instead of
	 * ids.
	 */
	public static ArrayList<String> getListNameArray(Context context, String stkCode)
	{
		if (Utility.isOSFProduct(stkCode) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE"))
		{
			return getListNameArray(context, EnumSet.CustomListType.OSF);
		}

		return getListNameArray(context, EnumSet.CustomListType.ALL);
	}

	/**
	 * Same OSF-or-all choice, returning the Bundle from gid to name.
	 */
	public static Bundle getListNameTable(Context context, String stkCode)
	{
		if (Utility.isOSFProduct(stkCode) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE"))
		{
			return getListNameTable(context, EnumSet.CustomListType.OSF);
		}

		return getListNameTable(context, EnumSet.CustomListType.ALL);
	}

	/**
	 * Reads three stored name strings in a fixed order: default groups, then securities, then OSF.
	 * customListType picks which of them contribute, and ALL takes all three. Each entry
	 * contributes the text before its first colon, a null stored string is skipped, and a gid
	 * repeated across strings is kept each time.
	 */
	public static ArrayList<String> getGidArray(final Context context, final EnumSet.CustomListType customListType)
	{
		ArrayList<String> gidArray = new ArrayList<String>();

		String listName = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

		String[] temp;

		String gid;

		if (listName != null)
		{
			String[] buffer = listName.split(",");

			for (String gidData : buffer)
			{
				temp = gidData.split(":");

				gid = temp[0];

				if (customListType == EnumSet.CustomListType.DRATETO || customListType == EnumSet.CustomListType.ALL)
				{
					gidArray.add(gid);
				}
			}
		}

		String secName = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

		if (secName != null)
		{
			String[] secBuf = secName.split(",");
			if (secBuf != null)
			{
				for (String gidData : secBuf)
				{
					temp = gidData.split(":");

					gid = temp[0];

					if (customListType == EnumSet.CustomListType.SECURITIES || customListType == EnumSet.CustomListType.ALL)
					{
						gidArray.add(gid);
					}
				}
			}
		}

		final String osfNameData = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

		if (osfNameData != null)
		{

			final String[] osfData = osfNameData.split(",");

			if (osfData != null)
			{
				for (final String gidData : osfData)
				{
					temp = gidData.split(":");

					gid = temp[0];

					if (customListType == EnumSet.CustomListType.OSF || customListType == EnumSet.CustomListType.ALL)
					{
						gidArray.add(gid);
					}
				}
			}
		}

		return gidArray;
	}

	/**
	 * Maps each gid to its name across the same three stored strings, and a gid in a later string
	 * overwrites the earlier name in the Bundle. Every entry must contain a colon followed by a
	 * name, since temp[1] is read directly. The securities and OSF strings are read inside try
	 * blocks so a missing one is skipped; the default string is read without one.
	 */
	public static Bundle getListNameTable(Context context, final EnumSet.CustomListType customListType)
	{
		final Bundle bundle = new Bundle();

		String[] buffer = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");

		String[] temp;

		for (final String gidData : buffer)
		{
			temp = gidData.split(":");

			final String gid = temp[0];

			final String name = temp[1];

			if (customListType == EnumSet.CustomListType.DRATETO || customListType == EnumSet.CustomListType.ALL)
			{
				bundle.putString(gid, name);
			}
		}

		String[] secBuf = null;
		try
		{
			secBuf = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		}
		catch (Exception e)
		{

		}
		if (secBuf != null)
		{

			for (String gidData : secBuf)
			{
				temp = gidData.split(":");

				final String gid = temp[0];

				final String name = temp[1];

				if (customListType == EnumSet.CustomListType.SECURITIES || customListType == EnumSet.CustomListType.ALL)
				{
					bundle.putString(gid, name);
				}
			}
		}

		String[] osfData = null;
		try
		{
			osfData = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		}
		catch (Exception e)
		{

		}

		if (osfData != null)
		{
			for (String gidData : osfData)
			{
				temp = gidData.split(":");

				final String gid = temp[0];

				final String name = temp[1];

				if (customListType == EnumSet.CustomListType.OSF || customListType == EnumSet.CustomListType.ALL)
				{
					bundle.putString(gid, name);
				}
			}
		}

		return bundle;
	}

	/**
	 * Names come out in the same string and entry order as getGidArray for the same type, so index
	 * i in both lists refers to the same group.
	 */
	public static ArrayList<String> getListNameArray(final Context context, final EnumSet.CustomListType customListType)
	{
		final ArrayList<String> array = new ArrayList<String>();

		final String[] buffer = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");

		String[] temp;

		for (final String gidData : buffer)
		{
			temp = gidData.split(":");

			final String name = temp[1];

			if (customListType == EnumSet.CustomListType.DRATETO || customListType == EnumSet.CustomListType.ALL)
			{
				array.add(name);
			}
		}

		String[] secBuf = null;
		try
		{
			secBuf = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		}
		catch (NullPointerException e)
		{

		}

		if (secBuf != null)
		{

			for (final String gidData : secBuf)
			{
				temp = gidData.split(":");

				final String name = temp[1];

				if (customListType == EnumSet.CustomListType.SECURITIES || customListType == EnumSet.CustomListType.ALL)
				{
					array.add(name);
				}
			}
		}

		String[] osfData = null;
		try
		{
			osfData = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
		}
		catch (NullPointerException e)
		{

		}

		if (osfData != null)
		{
			for (String gidData : osfData)
			{
				temp = gidData.split(":");

				String name = temp[1];

				if (customListType == EnumSet.CustomListType.OSF || customListType == EnumSet.CustomListType.ALL)
				{
					array.add(name);
				}
			}
		}

		return array;
	}

}
