package com.drateto.telegram.parser;

import com.drateto.variable.object.ADDiagType;
import com.drateto.variable.object.ADDiagTypeObject;
import com.drateto.variable.object.ADDividendItem;
import com.drateto.variable.object.ADDividendList;
import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.object.ADLoanStkItem;
import com.drateto.variable.object.ADNewsCat;
import com.drateto.variable.utility.AfterMarketUtility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RDXParser {

	/**
	 * Reads root.stk, n, msg and code and an optional item array into ADDiagType. A missing key
	 * gives null, and a missing item array leaves item null. Any JSONException, including a
	 * missing "root", returns null.
	 */
	public static ADDiagType parseADDiagType(String jsonString) {
		ADDiagType rdxData = new ADDiagType();
		try {
			JSONObject root = new JSONObject(jsonString);

			JSONObject jsonRoot = root.getJSONObject("root");

			if (jsonRoot.has("stk"))// stk
				rdxData.stk = ((JSONObject) jsonRoot).getString("stk").trim();
			else
				rdxData.stk = null;

			if (jsonRoot.has("n")) // name
				rdxData.n = ((JSONObject) jsonRoot).getString("n").trim();
			else
				rdxData.n = null;

			if (jsonRoot.has("msg")) // msg
				rdxData.msg = ((JSONObject) jsonRoot).getString("msg").trim();
			else
				rdxData.msg = null;

			if (jsonRoot.has("code")) // code
				rdxData.code = ((JSONObject) jsonRoot).getString("code").trim();
			else
				rdxData.code = null;

			JSONArray jsonArray = null;
			if (jsonRoot.has("item")) { // item array
				jsonArray = jsonRoot.getJSONArray("item");
			} else {
				jsonArray = null;
			}

			if (jsonArray == null) {
				rdxData.item = null;
			} else {
				rdxData.item = new ArrayList<ADDiagTypeObject>();
				// count is the length of the array as received. Because every element becomes one
				// item, count always equals item.size(). Each element is cast to JSONObject, so an
				// element that is not an object throws ClassCastException, which is not caught.
				rdxData.count = jsonArray.length();

				for (int i = 0; i < rdxData.count; i++) {
					ADDiagTypeObject tempObj = new ADDiagTypeObject();

					if (((JSONObject) jsonArray.get(i)).has("a")) // a
						tempObj.a = ((JSONObject) jsonArray.get(i)).getString("a").trim();
					else
						tempObj.a = null;

					if (((JSONObject) jsonArray.get(i)).has("b")) // b
						tempObj.b = ((JSONObject) jsonArray.get(i)).getString("b").trim();
					else
						tempObj.b = null;

					if (((JSONObject) jsonArray.get(i)).has("c")) // c
						tempObj.c = ((JSONObject) jsonArray.get(i)).getString("c").trim();
					else
						tempObj.c = null;

					if (((JSONObject) jsonArray.get(i)).has("d")) // d
						tempObj.d = ((JSONObject) jsonArray.get(i)).getString("d").trim();
					else
						tempObj.d = null;

					if (((JSONObject) jsonArray.get(i)).has("e")) // e
						tempObj.e = ((JSONObject) jsonArray.get(i)).getString("e").trim();
					else
						tempObj.e = null;

					if (((JSONObject) jsonArray.get(i)).has("f")) // f
						tempObj.f = ((JSONObject) jsonArray.get(i)).getString("f").trim();
					else
						tempObj.f = null;

					if (((JSONObject) jsonArray.get(i)).has("g")) // g
						tempObj.g = ((JSONObject) jsonArray.get(i)).getString("g").trim();
					else
						tempObj.g = null;

					if (((JSONObject) jsonArray.get(i)).has("h")) // h
						tempObj.h = ((JSONObject) jsonArray.get(i)).getString("h").trim();
					else
						tempObj.h = null;

					if (((JSONObject) jsonArray.get(i)).has("i")) // i
						tempObj.i = ((JSONObject) jsonArray.get(i)).getString("i").trim();
					else
						tempObj.i = null;

					if (((JSONObject) jsonArray.get(i)).has("j")) // j
						tempObj.j = ((JSONObject) jsonArray.get(i)).getString("j").trim();
					else
						tempObj.j = null;

					if (((JSONObject) jsonArray.get(i)).has("k")) // k
						tempObj.k = ((JSONObject) jsonArray.get(i)).getString("k").trim();
					else
						tempObj.k = null;

					rdxData.item.add(tempObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Parses the dividend list. The rules for missing keys and for failure are the same as in
	 * parseADDiagType.
	 */
	public static ADDividendList parseADDividend(String jsonString) {
		ADDividendList rdxData = new ADDividendList();
		try {
			JSONObject root = new JSONObject(jsonString);

			JSONObject jsonRoot = root.getJSONObject("root");

			if (jsonRoot.has("stk"))// stk
				rdxData.stk = ((JSONObject) jsonRoot).getString("stk").trim();
			else
				rdxData.stk = null;

			if (jsonRoot.has("n")) // name
				rdxData.name = ((JSONObject) jsonRoot).getString("n").trim();
			else
				rdxData.name = null;

			// The "year" key is stored in the date field.
			if (jsonRoot.has("year")) // year
				rdxData.date = ((JSONObject) jsonRoot).getString("year").trim();
			else
				rdxData.date = null;

			JSONArray jsonArray = null;
			if (jsonRoot.has("item")) { // item array
				jsonArray = jsonRoot.getJSONArray("item");
			} else {
				jsonArray = null;
			}

			if (jsonArray == null) {
				rdxData.item = null;
			} else {
				rdxData.item = new ArrayList<ADDividendItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ADDividendItem tempObj = new ADDividendItem();

					if (((JSONObject) jsonArray.get(i)).has("Y")) // Y
						tempObj.year = ((JSONObject) jsonArray.get(i)).getString("Y");

					if (((JSONObject) jsonArray.get(i)).has("CASH")) { // cash
						tempObj.CASH = ((JSONObject) jsonArray.get(i)).getString("CASH");
						// A zero amount is stored as "-" and not as "0". Float.parseFloat throws
						// NumberFormatException on text that is not numeric, and that exception is
						// not caught here. Unlike the other parsers, these values are not trimmed,
						// and fields that are absent stay at the default set by ADDividendItem.
						if (Float.parseFloat(tempObj.CASH) == 0)
							tempObj.CASH = "-";
					}

					if (((JSONObject) jsonArray.get(i)).has("D1")) { // D1
						tempObj.D1 = ((JSONObject) jsonArray.get(i)).getString("D1");
						if (Float.parseFloat(tempObj.D1) == 0)
							tempObj.D1 = "-";
					}

					if (((JSONObject) jsonArray.get(i)).has("D2")) { // D2
						tempObj.D2 = ((JSONObject) jsonArray.get(i)).getString("D2");
						if (Float.parseFloat(tempObj.D2) == 0)
							tempObj.D2 = "-";
					}

					if (((JSONObject) jsonArray.get(i)).has("SUM")) { // sum
						tempObj.sum = ((JSONObject) jsonArray.get(i)).getString("SUM");
						if (Float.parseFloat(tempObj.sum) == 0)
							tempObj.sum = "-";
					}

					rdxData.item.add(tempObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Parses loan/stock data and feeds the chart values into AfterMarketUtility. Returns null when
	 * the JSON is malformed.
	 */
	public static ADLoanStk parseADLoanStk(String jsonString) {
		ADLoanStk rdxData = new ADLoanStk();

		try {
			JSONObject root = new JSONObject(jsonString);
			JSONObject jsonRoot = root.getJSONObject("root");

			if (jsonRoot.has("stk"))// stk
				rdxData.stk = ((JSONObject) jsonRoot).getString("stk").trim();
			else
				rdxData.stk = null;

			if (jsonRoot.has("n")) // name
				rdxData.n = ((JSONObject) jsonRoot).getString("n").trim();
			else
				rdxData.n = null;

			if (jsonRoot.has("code")) // code
				rdxData.code = ((JSONObject) jsonRoot).getString("code").trim();
			else
				rdxData.code = null;

			if (jsonRoot.has("msg")) // msg
				rdxData.msg = ((JSONObject) jsonRoot).getString("msg").trim();
			else
				rdxData.msg = null;

			JSONArray jsonArray = null;
			if (jsonRoot.has("item")) { // item array
				jsonArray = jsonRoot.getJSONArray("item");
			} else {
				rdxData.item = null;

				// With no "item" array this returns early. In that case isStock, periodCount and
				// the right* arrays are never set, while stk, n, code and msg are.
				return rdxData;
			}

			rdxData.item = new ArrayList<ADLoanStkItem>();
			// periodCount is fixed at 4 whatever the item count is. The midpoint arrays below are
			// read at indices 0 through 3, so they need at least 4 slots.
			rdxData.periodCount = 4;
			int len = jsonArray.length();

			// Only stk "A00" and "B00" take this path (isStock false), which feeds fields b, d, f,
			// h, i and j into the index calculations one at a time. Any other code uses the
			// per-stock path below. If the root has "item" but no "stk", stk is null here and
			// equals() throws NullPointerException, which the JSONException handler does not
			// catch.
			if (rdxData.stk.equals("A00") || rdxData.stk.equals("B00")) {
				rdxData.isStock = false;

				for (int i = 0; i < len; i++) {
					ADLoanStkItem tempObj = new ADLoanStkItem();

					if (((JSONObject) jsonArray.get(i)).has("a")) // a
						tempObj.a = ((JSONObject) jsonArray.get(i)).getString("a").trim();
					else
						tempObj.a = null;

					if (((JSONObject) jsonArray.get(i)).has("b")) { // b
						tempObj.b = ((JSONObject) jsonArray.get(i)).getString("b").trim();
						
						// The utility gets the raw value with commas removed, while tempObj.b
						// keeps the commas for display. The index i tells the utility which item
						// it is working on.
						AfterMarketUtility.calSecuritiesIndexAJ(rdxData, ((JSONObject) jsonArray.get(i)).getString("b").trim().replaceAll(",", ""), i);
					} else
						tempObj.b = null;

					if (((JSONObject) jsonArray.get(i)).has("c")) // c
						tempObj.c = ((JSONObject) jsonArray.get(i)).getString("c").trim();
					else
						tempObj.c = null;

					if (((JSONObject) jsonArray.get(i)).has("d")) { // d
						tempObj.d = ((JSONObject) jsonArray.get(i)).getString("d").trim();
						
						AfterMarketUtility.calSecuritiesIndexAC(rdxData, ((JSONObject) jsonArray.get(i)).getString("d").trim().replaceAll(",", ""), i);
					} else
						tempObj.d = null;

					if (((JSONObject) jsonArray.get(i)).has("e")) // e
						tempObj.e = ((JSONObject) jsonArray.get(i)).getString("e").trim();
					else
						tempObj.e = null;

					if (((JSONObject) jsonArray.get(i)).has("f")) { // f
						tempObj.f = ((JSONObject) jsonArray.get(i)).getString("f").trim();
						
						AfterMarketUtility.calSecuritiesIndexBVol(rdxData, ((JSONObject) jsonArray.get(i)).getString("f").trim().replaceAll(",", ""), i);
					} else
						tempObj.f = null;

					if (((JSONObject) jsonArray.get(i)).has("g")) // g
						tempObj.g = ((JSONObject) jsonArray.get(i)).getString("g").trim();
					else
						tempObj.g = null;

					if (((JSONObject) jsonArray.get(i)).has("h")) { // h
						tempObj.h = ((JSONObject) jsonArray.get(i)).getString("h").trim();
						
						AfterMarketUtility.calSecuritiesIndexBPercent(rdxData, ((JSONObject) jsonArray.get(i)).getString("h").trim().replaceAll(",", ""), i);
					} else
						tempObj.h = null;

					if (((JSONObject) jsonArray.get(i)).has("i")) { // i
						tempObj.i = ((JSONObject) jsonArray.get(i)).getString("i").trim();
						
						AfterMarketUtility.calSecuritiesCPercent(rdxData, ((JSONObject) jsonArray.get(i)).getString("i").trim().replaceAll(",", ""), i);
					} else
						tempObj.i = null;

					if (((JSONObject) jsonArray.get(i)).has("j")) { // j
						tempObj.j = ((JSONObject) jsonArray.get(i)).getString("j").trim();
						
						AfterMarketUtility.calSecuritiesCIndex(rdxData, ((JSONObject) jsonArray.get(i)).getString("j").trim().replaceAll(",", ""), i);
					} else
						tempObj.j = null;

					if (((JSONObject) jsonArray.get(i)).has("k")) // k
						tempObj.k = ((JSONObject) jsonArray.get(i)).getString("k").trim();
					else
						tempObj.k = null;

					rdxData.item.add(tempObj);
				}
			} else {
				rdxData.isStock = true;

				for (int i = 0; i < len; i++) {
					ADLoanStkItem tempObj = new ADLoanStkItem();

					if (((JSONObject) jsonArray.get(i)).has("a")) // a
						tempObj.a = ((JSONObject) jsonArray.get(i)).getString("a").trim();
					else
						tempObj.a = null;

					if (((JSONObject) jsonArray.get(i)).has("b")) { // b
						tempObj.b = ((JSONObject) jsonArray.get(i)).getString("b").trim();
					} else
						tempObj.b = null;

					if (((JSONObject) jsonArray.get(i)).has("c")) // c
						tempObj.c = ((JSONObject) jsonArray.get(i)).getString("c").trim();
					else
						tempObj.c = null;

					if (((JSONObject) jsonArray.get(i)).has("d")) { // d
						tempObj.d = ((JSONObject) jsonArray.get(i)).getString("d").trim();
					} else
						tempObj.d = null;

					// This needs both b and d, so it runs only once both fields have been read.
					// The raw strings are read again and their commas stripped, so a value such as
					// "1,234" reaches the utility as "1234".
					if (tempObj.b != null && tempObj.d != null) {
						AfterMarketUtility.calSecuritiesAVol(rdxData, ((JSONObject) jsonArray.get(i)).getString("b").trim().replaceAll(",", ""), ((JSONObject) jsonArray.get(i)).getString("d").trim().replaceAll(",", ""), i);
					}

					if (((JSONObject) jsonArray.get(i)).has("e")) // e
						tempObj.e = ((JSONObject) jsonArray.get(i)).getString("e").trim();
					else
						tempObj.e = null;

					// Here the utility is called before tempObj.f is assigned, unlike the other
					// fields. The order does not matter, because the call receives the raw JSON
					// string and not tempObj.
					if (((JSONObject) jsonArray.get(i)).has("f")) { // f
						AfterMarketUtility.calSecuritiesAPrice(rdxData, ((JSONObject) jsonArray.get(i)).getString("f").trim().replaceAll(",", ""), i);
						
						tempObj.f = ((JSONObject) jsonArray.get(i)).getString("f").trim();
					} else
						tempObj.f = null;

					if (((JSONObject) jsonArray.get(i)).has("g")) // g
						tempObj.g = ((JSONObject) jsonArray.get(i)).getString("g").trim();
					else
						tempObj.g = null;

					if (((JSONObject) jsonArray.get(i)).has("h")) { // h
						tempObj.h = ((JSONObject) jsonArray.get(i)).getString("h").trim();
					} else
						tempObj.h = null;

					if (((JSONObject) jsonArray.get(i)).has("i")) { // i
						tempObj.i = ((JSONObject) jsonArray.get(i)).getString("i").trim();
					} else
						tempObj.i = null;

					// As with b and d above, the h and i pair goes to the utility only when both
					// fields are present, and it is passed with commas removed.
					if (tempObj.h != null && tempObj.i != null) {
						AfterMarketUtility.calSecuritiesBVol(rdxData, ((JSONObject) jsonArray.get(i)).getString("h").trim().replaceAll(",", ""), ((JSONObject) jsonArray.get(i)).getString("i").trim().replaceAll(",", ""), i);
					}

					if (((JSONObject) jsonArray.get(i)).has("j")) { // j
						tempObj.j = ((JSONObject) jsonArray.get(i)).getString("j").trim();
					} else
						tempObj.j = null;

					if (((JSONObject) jsonArray.get(i)).has("k")) // k
					{
						tempObj.k = ((JSONObject) jsonArray.get(i)).getString("k").trim();
						
						AfterMarketUtility.calSecuritiesCVol(rdxData, ((JSONObject) jsonArray.get(i)).getString("k").trim().replaceAll(",", ""), i);
					} else
						tempObj.k = null;

					if (((JSONObject) jsonArray.get(i)).has("l")) // l
						tempObj.l = ((JSONObject) jsonArray.get(i)).getString("l").trim();
					else
						tempObj.l = null;

					if (((JSONObject) jsonArray.get(i)).has("m")) { // m
						tempObj.m = ((JSONObject) jsonArray.get(i)).getString("m").trim();
						
						AfterMarketUtility.calSecuritiesDPercent(rdxData, ((JSONObject) jsonArray.get(i)).getString("m").trim().replaceAll(",", ""), i);
					} else
						tempObj.m = null;

					rdxData.item.add(tempObj);
				}

				// These midpoints are computed only in the stock path, after every item has gone
				// through the AfterMarketUtility calls. The rightFirstHigh and rightFirstLow
				// values must already be filled in by then. Each bracket is found by halving, so
				// with high 10 and low 2 the center is 6, the second high 8 and the second low 4.
				rdxData.rightCenter[0] = (rdxData.rightFirstHigh[0] + rdxData.rightFirstLow[0]) / 2;
				rdxData.rightCenter[1] = (rdxData.rightFirstHigh[1] + rdxData.rightFirstLow[1]) / 2;
				rdxData.rightCenter[2] = (rdxData.rightFirstHigh[2] + rdxData.rightFirstLow[2]) / 2;
				rdxData.rightCenter[3] = (rdxData.rightFirstHigh[3] + rdxData.rightFirstLow[3]) / 2;

				// This depends on rightCenter being set in the block above, so that block has to
				// run first. Each second line sits halfway between the first high or low and the
				// center.
				rdxData.rightSecondHigh[0] = (rdxData.rightFirstHigh[0] + rdxData.rightCenter[0]) / 2;
				rdxData.rightSecondHigh[1] = (rdxData.rightFirstHigh[1] + rdxData.rightCenter[1]) / 2;
				rdxData.rightSecondHigh[2] = (rdxData.rightFirstHigh[2] + rdxData.rightCenter[2]) / 2;
				rdxData.rightSecondHigh[3] = (rdxData.rightFirstHigh[3] + rdxData.rightCenter[3]) / 2;

				rdxData.rightSecondLow[0] = (rdxData.rightFirstLow[0] + rdxData.rightCenter[0]) / 2;
				rdxData.rightSecondLow[1] = (rdxData.rightFirstLow[1] + rdxData.rightCenter[1]) / 2;
				rdxData.rightSecondLow[2] = (rdxData.rightFirstLow[2] + rdxData.rightCenter[2]) / 2;
				rdxData.rightSecondLow[3] = (rdxData.rightFirstLow[3] + rdxData.rightCenter[3]) / 2;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Returns null when "item" is missing or the JSON is bad. code[i] and name[i] stay paired by
	 * index, and if an element lacks "type" or "n", that slot stays null.
	 */
	public static ADNewsCat parseADNewsCat(String jsonString) {
		ADNewsCat rdxData = new ADNewsCat();

		try {
			JSONObject root = new JSONObject(jsonString);
			JSONObject jsonRoot = root.getJSONObject("root");

			JSONArray jsonArray = null;
			if (jsonRoot.has("item")) { // item array
				jsonArray = jsonRoot.getJSONArray("item");
			} else {
				return null;
			}

			int len = jsonArray.length();
			rdxData.code = new String[len];
			rdxData.name = new String[len];
			for (int i = 0; i < len; i++) {
				if (((JSONObject) jsonArray.get(i)).has("type")) {
					rdxData.code[i] = ((JSONObject) jsonArray.get(i)).getString("type").trim();
				}

				if (((JSONObject) jsonArray.get(i)).has("n")) {
					rdxData.name[i] = ((JSONObject) jsonArray.get(i)).getString("n").trim();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Returns null for null input or for a JSONException.
	 */
	public static String[][] parseADNewsExpContent(String jsonString) {
		if (jsonString == null)
			return null;

		// The CR and LF characters are taken out before parsing, so the body comes back as a
		// single line.
		String _newsContent = jsonString.replace("\r", "");
		_newsContent = _newsContent.replace("\n", "");

		String[][] rdxData = null;

		try {
			JSONObject root = new JSONObject(_newsContent);
			JSONObject jsonRoot = root.getJSONObject("root");

			// This allocates a single row of seven slots, but only slots 0 to 3 (pubdate, guid,
			// title and body) are ever filled. Any key that is missing leaves its slot null.
			rdxData = new String[1][7];

			if (jsonRoot.has("pubdate"))
				rdxData[0][0] = ((JSONObject) jsonRoot).getString("pubdate").trim();
			if (jsonRoot.has("guid"))
				rdxData[0][1] = ((JSONObject) jsonRoot).getString("guid").trim();
			if (jsonRoot.has("title"))
				rdxData[0][2] = ((JSONObject) jsonRoot).getString("title").trim();
			if (jsonRoot.has("body"))
				rdxData[0][3] = ((JSONObject) jsonRoot).getString("body").trim();
		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

}
