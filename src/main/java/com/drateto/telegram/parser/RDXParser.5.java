package com.drateto.telegram.parser;

import android.os.Bundle;
import com.drateto.variable.object.ADNewsTitle;
import com.drateto.variable.object.ADStock;
import com.drateto.variable.object.ADWave;
import com.drateto.variable.object.ADWaveItem;
import com.drateto.variable.object.SubscriptionPrefectureAlertDetail;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.SubscriptionPrefectureDetail;
import com.drateto.variable.object.SubscriptionPrefectureItemRowData;
import com.drateto.variable.object.SubscriptionPrefectureList;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers that turn JSON text into ADNewsTitle, ADStock, ADWave,
 * subscription prefecture and alert objects.
 */
public class RDXParser {

	/**
	 * Parses a paged list under "root". Returns null for null input or when "root" has no "item"
	 * array. On a JSON error it still returns an object, with content left null.
	 */
	public static ADNewsTitle parseADNewsExpTigle (String json) {
		ADNewsTitle expObj = new ADNewsTitle();
		JSONObject jFrontObj;
		JSONArray jArr;
		String strArrTemp[][] = null;
		if (json == null)
			return null;
		// Items and bodies may carry CR/LF. These are stripped from the whole text before parsing,
		// so they also disappear from string values.
		String regx = "\r";
		String regx2 = "\n";
		json = json.replace(regx, "");
		json = json.replace(regx2, "");
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (!jFrontObj.has("item"))
				return null;
			jArr = jFrontObj.getJSONArray("item");
			if (jFrontObj.has("page"))
				expObj.page = Integer.parseInt(jFrontObj.getString("page"));
			if (jFrontObj.has("pagecnts"))
				expObj.pagecnts = Integer.parseInt(jFrontObj.getString("pagecnts"));
			// Each row has 7 slots but only indexes 0-3 (pubdate, guid, title, body) are filled.
			// The other slots stay null, as does any key missing from an item.
			String items[][] = new String[jArr.length()][7];
			for (int i = 0; i < jArr.length(); i ++) {
				if (((JSONObject)jArr.get(i)).has("pubdate"))
					items[i][0] = ((JSONObject)jArr.get(i)).getString("pubdate").trim();
				if (((JSONObject)jArr.get(i)).has("guid"))
					items[i][1] = ((JSONObject)jArr.get(i)).getString("guid").trim();
				if (((JSONObject)jArr.get(i)).has("title"))
					items[i][2] = ((JSONObject)jArr.get(i)).getString("title").trim();
				if (((JSONObject)jArr.get(i)).has("body"))
					items[i][3] = ((JSONObject)jArr.get(i)).getString("body").trim();
			}
			// Assigned only after the whole loop succeeds, so an exception partway through leaves
			// content null instead of holding partial rows.
			strArrTemp = items;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Callers get a copy of the outer array. The row arrays inside are still shared.
		expObj.content = strArrTemp == null ? null : strArrTemp.clone();
		
		return expObj;
	}
	
	/**
	 * Every field is set explicitly, to null when its key is absent. Any JSON error, including a
	 * missing "root", returns null rather than a partial object.
	 */
	public static ADStock parseADStock (String json) {
		ADStock adObj = new ADStock();
		JSONObject jFrontObj;
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (jFrontObj.has("f"))
				adObj.time = jFrontObj.getString("f").trim();
			else
				adObj.time = null;
			if (jFrontObj.has("o"))
				adObj.optionCode = jFrontObj.getString("o").trim();
			else
				adObj.optionCode = null;
			if (jFrontObj.has("t"))
				adObj.futureCode = jFrontObj.getString("t").trim();
			else
				adObj.futureCode = null;
			if (jFrontObj.has("s"))
				adObj.code = jFrontObj.getString("s").trim();
			else
				adObj.code = null;
			if (jFrontObj.has("n"))
				adObj.name = jFrontObj.getString("n").trim();
			else
				adObj.name = null;
			if (jFrontObj.has("p"))
				adObj.price = jFrontObj.getString("p").trim();
			else
				adObj.price = null;
			if (jFrontObj.has("d"))
				adObj.date = jFrontObj.getString("d").trim();
			else
				adObj.date = null;
		} catch (JSONException e) {
			e.printStackTrace();
			adObj = null;
		}
		return adObj;
	}
	
	/**
	 * Returns null on any JSON error. A missing "item" key is not an error: it gives an object
	 * whose item is null. An empty "item" array gives an empty list.
	 */
	public static ADWave parseADWave (String json) {
		ADWave adObj = new ADWave();
		JSONObject jFrontObj;
		JSONArray jArr;
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (jFrontObj.has("msg"))
				adObj.msg = jFrontObj.getString("msg").trim();
			else
				adObj.msg = null;
			if (jFrontObj.has("code"))
				adObj.code = jFrontObj.getString("code").trim();
			else
				adObj.code = null;
			// Returns early, so msg and code are still filled when there are no rows.
			if (!jFrontObj.has("item")) {
				adObj.item = null;
				return adObj;
			}
			adObj.item = new ArrayList<ADWaveItem>();
			jArr = jFrontObj.getJSONArray("item");
			for (int i = 0; i < jArr.length(); i ++) {
				ADWaveItem item = new ADWaveItem();
				if (((JSONObject)jArr.get(i)).has("a"))
					item.time = ((JSONObject)jArr.get(i)).getString("a").trim();
				else
					item.time = null;
				if (((JSONObject)jArr.get(i)).has("b"))
					item.dealB = ((JSONObject)jArr.get(i)).getString("b").trim();
				else
					item.dealB = null;
				if (((JSONObject)jArr.get(i)).has("c"))
					item.buyC = ((JSONObject)jArr.get(i)).getString("c").trim();
				else
					item.buyC = null;
				if (((JSONObject)jArr.get(i)).has("d"))
					item.sellD = ((JSONObject)jArr.get(i)).getString("d").trim();
				else
					item.sellD = null;
				if (((JSONObject)jArr.get(i)).has("e"))
					item.dealE = ((JSONObject)jArr.get(i)).getString("e").trim();
				else
					item.dealE = null;
				if (((JSONObject)jArr.get(i)).has("f"))
					item.buyF = ((JSONObject)jArr.get(i)).getString("f").trim();
				else
					item.buyF = null;
				if (((JSONObject)jArr.get(i)).has("g"))
					item.sellG = ((JSONObject)jArr.get(i)).getString("g").trim();
				else
					item.sellG = null;
				if (((JSONObject)jArr.get(i)).has("h"))
					item.dealH = ((JSONObject)jArr.get(i)).getString("h").trim();
				else
					item.dealH = null;
				if (((JSONObject)jArr.get(i)).has("i"))
					item.buyI = ((JSONObject)jArr.get(i)).getString("i").trim();
				else
					item.buyI = null;
				if (((JSONObject)jArr.get(i)).has("j"))
					item.sellJ = ((JSONObject)jArr.get(i)).getString("j").trim();
				else
					item.sellJ = null;
				adObj.item.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			adObj = null;
		}
		return adObj;
	}
	
	/**
	 * Returns null for null input, when "apply" is missing, or on a JSON error. A "cnts" value
	 * that is not numeric throws NumberFormatException, which is not caught here.
	 */
	public static SubscriptionPrefectureData parseAEget(String json) {
		if (null == json)
			return null;
		SubscriptionPrefectureData alertObj = new SubscriptionPrefectureData();
		JSONObject jFrontObj;
		JSONArray jArr;
		// Created before parsing, so an empty "apply" array yields an empty list rather than null.
		alertObj.data = new ArrayList<SubscriptionPrefectureList>();
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (jFrontObj.has("cnts"))
				alertObj.count = Integer.parseInt(jFrontObj.getString("cnts"));
			if (!jFrontObj.has("apply"))
				return null;
			jArr = jFrontObj.getJSONArray("apply");
			for (int i = 0; i < jArr.length(); i ++) {
				SubscriptionPrefectureList apply = new SubscriptionPrefectureList();
				if(((JSONObject)jArr.get(i)).has("stk"))
					apply.code = ((JSONObject)jArr.get(i)).getString("stk");
				if(((JSONObject)jArr.get(i)).has("n"))
					apply.name = ((JSONObject)jArr.get(i)).getString("n");
				if(((JSONObject)jArr.get(i)).has("price"))
					apply.sellPrice = ((JSONObject)jArr.get(i)).getString("price");
				if(((JSONObject)jArr.get(i)).has("date"))
					apply.date = ((JSONObject)jArr.get(i)).getString("date");
				if(((JSONObject)jArr.get(i)).has("type"))
					apply.status = ((JSONObject)jArr.get(i)).getString("type");
				if(((JSONObject)jArr.get(i)).has("unit"))
					apply.canBuyCount = ((JSONObject)jArr.get(i)).getString("unit");
				if(((JSONObject)jArr.get(i)).has("total"))
					apply.totalSellCount = ((JSONObject)jArr.get(i)).getString("total");
				if(((JSONObject)jArr.get(i)).has("d"))
					apply.deal = ((JSONObject)jArr.get(i)).getString("d");
				if(((JSONObject)jArr.get(i)).has("chg"))
					apply.priceDifference = ((JSONObject)jArr.get(i)).getString("chg");
				if(((JSONObject)jArr.get(i)).has("premium"))
					apply.premium = ((JSONObject)jArr.get(i)).getString("premium");
				alertObj.data.add(apply);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alertObj = null;
		}
		return alertObj;
	}
	
	/**
	 * Only the first element of "stk" is read. An empty array makes get(0) throw JSONException, so
	 * the result is null.
	 */
	public static SubscriptionPrefectureDetail parseAEgetDetail(String json) {
		if (null == json)
			return null;
		SubscriptionPrefectureDetail alertObj = new SubscriptionPrefectureDetail();
		JSONObject jFrontObj;
		JSONArray jArr;
		// This count from splitting the raw text on "_" is provisional. It is always overwritten
		// by realColumnCount when parsing succeeds.
		alertObj.totalColumn = json.split("_").length;
		alertObj.rowData = new ArrayList<SubscriptionPrefectureItemRowData>();
		alertObj.terms = new Bundle();
		// Counts the keys found, in the fixed order price, sprice, date1 to date6, rate, market,
		// pid. Rows are appended in that same order, so rowData.size() always equals this count.
		int realColumnCount = 0;
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (!jFrontObj.has("stk"))
				return null;
			jArr = jFrontObj.getJSONArray("stk");
			// Each present key adds one row and marks its matching allKey slot (0 to 10) false in
			// terms. Only the date rows have hasAlertIcon set to true.
			if(((JSONObject)jArr.get(0)).has("price")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("price");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[0], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("sprice")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("sprice");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[1], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date1")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date1");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId35;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[2], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date2")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date2");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId36;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[3], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date3")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date3");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId37;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[4], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date4")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date4");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId38;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[5], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date5")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date5");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId39;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[6], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date6")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date6");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId40;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[7], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("rate")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("rate");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[8], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("market")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("market");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[9], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("pid")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("pid");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[10], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			// Example: a first element with only price and date1 gives totalColumn 2 and two rows.
			alertObj.totalColumn = realColumnCount;
		} catch (JSONException e) {
			alertObj = null;
		}
		return alertObj;
	}
	
	/**
	 * Builds one Bundle that maps each stock code to its list of condition Bundles. It also holds
	 * "NAME_TABLE", "CODE" and "NAME". With no "terms" it returns an empty Bundle; on a JSON error
	 * it returns null.
	 */
	public static Bundle parseAlerts (String json) {
		Bundle inputTank = new Bundle();
		Bundle nameTable = new Bundle();
		ArrayList<String> stringTank = null;
		String name[] = null;
		String code[] = null;
		JSONObject jFrontObj;
		JSONArray jArr;
		JSONArray jTerm;
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (!jFrontObj.has("terms"))
				return inputTank;
			jArr = jFrontObj.getJSONArray("terms");
			if (jArr != null) {
				int len = jArr.length();
				name = new String[len];
				code = new String[len];
				for (int i = 0; i < len; i ++) {
					if (((JSONObject)jArr.get(i)).has("stk")) {
						code[i] = RDXParser.GetStringInJsonObject(jArr.get(i), "stk");
						// The code is stored as both key and value.
						nameTable.putString(code[i], code[i]);
					}
					// Entries without "stk" or "n" leave a null slot. That null survives
					// de-duplication once.
					if (((JSONObject)jArr.get(i)).has("n"))
						name[i] = RDXParser.GetStringInJsonObject(jArr.get(i), "n");
					if (((JSONObject)jArr.get(i)).has("func")) {
						jTerm = ((JSONObject)jArr.get(i)).getJSONArray("func");
						for (int j = 0; j < jTerm.length(); j ++) {
							ArrayList<Bundle> termBundle;
							// Fetches the list already stored for this code, so the same code
							// appearing in several entries accumulates its conditions into one
							// list.
							if (inputTank.containsKey(((JSONObject)jArr.get(i)).getString("stk")))
								termBundle = inputTank.getParcelableArrayList(((JSONObject)jArr.get(i)).getString("stk"));
							else
								termBundle = new ArrayList<Bundle>();
							// Stops at the first condition without "id". Any conditions after it
							// in the same "func" array are dropped.
							if (!((JSONObject)jTerm.get(j)).has("id"))
								break;
							String kind = RDXParser.GetStringInJsonObject(jTerm.get(j), "id");
							Bundle bun = new Bundle();
							bun.putString("ItemCode", RDXParser.GetStringInJsonObject(jArr.get(i), "stk"));
							bun.putString("ConditionType", kind);
							String str;
							str = RDXParser.GetStringInJsonObject(jTerm.get(j), "val");
							
							// Type 10 holds minutes since midnight. For example, 570 becomes
							// "09:30". Decimal values are truncated.
							if ("10".equals(kind)) {
								// 10 為時間換算成HH:MM
								int hour = ((int)Double.parseDouble(str))/60;
								int minute = ((int)Double.parseDouble(str))%60;
								String hourStr = String.valueOf(hour);
								String minStr = String.valueOf(minute);
								if (hour < 10)
									hourStr = "0" + hourStr;
								if (minute < 10)
									minStr = "0" + minStr;
								str = hourStr + ":" + minStr;
							}
							bun.putString("ConditionValue", str);
							bun.putString("ConditionCount", RDXParser.GetStringInJsonObject(jTerm.get(j), "xcnts"));
							bun.putString("ConditionDate", RDXParser.GetStringInJsonObject(jTerm.get(j), "expire"));
							termBundle.add(bun);
							// Written back on every pass so a newly created list is also stored.
							inputTank.putParcelableArrayList(RDXParser.GetStringInJsonObject(jArr.get(i), "stk"), termBundle);
						}
					}
				}
				
				// Removes duplicates while keeping first-seen order. NAME and CODE are
				// de-duplicated separately, so their indexes need not line up after this step.
				stringTank = new ArrayList<String>();
				for (int i = 0; i < name.length; i ++) {
					if (!stringTank.contains(name[i]))
						stringTank.add(name[i]);
				}
				name = stringTank.toArray(new String[stringTank.size()]);
				stringTank.clear();
				
				for (int i = 0; i < code.length; i ++) {
					if (!stringTank.contains(code[i]))
						stringTank.add(code[i]);
				}
				code = stringTank.toArray(new String[stringTank.size()]);
				
				inputTank.putBundle("NAME_TABLE", nameTable);
				inputTank.putStringArray("CODE", code);
				inputTank.putStringArray("NAME", name);
			}
		} catch (JSONException e) {
			inputTank = null;
			e.printStackTrace();
		}
		return inputTank;
	}
	

}
