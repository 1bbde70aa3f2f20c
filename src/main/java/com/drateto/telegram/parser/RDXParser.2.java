package com.drateto.telegram.parser;

import android.util.Log;
import com.drateto.variable.object.ADBullBearTrend;
import com.drateto.variable.object.ADWave;
import com.drateto.variable.object.ADWaveItem;
import com.drateto.variable.object.ATTrend;
import com.drateto.variable.object.ATTrendItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RDXParser {
	/**
	 * Builds one ADWaveItem per "jb" entry. Absent keys become null fields, and any JSONException
	 * makes the whole result null.
	 */
	public static ADWave parseAAjb(String response) {

		ADWave data = null;
		JSONArray items = null;

		try {
			data = new ADWave();
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");
			// msg
			if (root0.has("msg"))
				data.msg = root0.getString("msg").trim();
			else
				data.msg = null;
			// code
			if (root0.has("code"))
				data.code = root0.getString("code").trim();
			else
				data.code = null;
			// jb
			if (root0.has("jb")) {
				data.item = new ArrayList<ADWaveItem>();
				items = root0.getJSONArray("jb");
				int size = items.length();
				for (int i = 0; i < size; i++) {
					ADWaveItem temp = new ADWaveItem();
					if (((JSONObject) items.get(i)).has("t"))
						temp.time = ((JSONObject) items.get(i)).getString("t").trim();
					else
						temp.time = null;
					if (((JSONObject) items.get(i)).has("v"))
						temp.dealB = ((JSONObject) items.get(i)).getString("v").trim();
					else
						temp.dealB = null;
					if (((JSONObject) items.get(i)).has("bv"))
						temp.buyC = ((JSONObject) items.get(i)).getString("bv").trim();
					else
						temp.buyC = null;
					if (((JSONObject) items.get(i)).has("sv"))
						temp.sellD = ((JSONObject) items.get(i)).getString("sv").trim();
					else
						temp.sellD = null;
					if (((JSONObject) items.get(i)).has("cnt"))
						temp.dealE = ((JSONObject) items.get(i)).getString("cnt").trim();
					else
						temp.dealE = null;
					if (((JSONObject) items.get(i)).has("bcnt"))
						temp.buyF = ((JSONObject) items.get(i)).getString("bcnt").trim();
					else
						temp.buyF = null;
					if (((JSONObject) items.get(i)).has("scnt"))
						temp.sellG = ((JSONObject) items.get(i)).getString("scnt").trim();
					else
						temp.sellG = null;

					// deal 均價 = v/cnt
					if (temp.dealB != null && temp.dealE != null) {
						// The average is computed only when both the total and the count are
						// present. Non-numeric text throws NumberFormatException, which the
						// JSONException handler does not catch.
						temp.dealH = Float.parseFloat(temp.dealB) / Float.parseFloat(temp.dealE) + "";
						// Cuts the quotient text to at most two digits after the point, with no
						// rounding. For example, 10/3 gives "3.3333333", which becomes "3.33",
						// while 1234/10 gives "123.4", which is kept whole because it is shorter
						// than the cut point.
						int idx = temp.dealH.length() > temp.dealH.indexOf(".") + 3 ? temp.dealH.indexOf(".") + 3
								: temp.dealH.length();
						temp.dealH = temp.dealH.substring(0, idx);
					} else
						temp.dealH = null;
					// buy 均價 = bv/bcnt
					if (temp.buyC != null && temp.buyF != null) {
						temp.buyI = Float.parseFloat(temp.buyC) / Float.parseFloat(temp.buyF) + "";
						int idx = temp.buyI.length() > temp.buyI.indexOf(".") + 3 ? temp.buyI.indexOf(".") + 3
								: temp.buyI.length();
						temp.buyI = temp.buyI.substring(0, idx);
					} else
						temp.buyI = null;
					// sell 均價 = sv/scnt
					if (temp.sellD != null && temp.sellG != null) {
						temp.sellJ = Float.parseFloat(temp.sellD) / Float.parseFloat(temp.sellG) + "";
						int idx = temp.sellJ.length() > temp.sellJ.indexOf(".") + 3 ? temp.sellJ.indexOf(".") + 3
								: temp.sellJ.length();
						temp.sellJ = temp.sellJ.substring(0, idx);
					} else
						temp.sellJ = null;

					data.item.add(temp);
				}
			} else
				data.item = null;
		} catch (JSONException e) {
			// Any JSON structure error drops the whole result rather than returning partial items.
			e.printStackTrace();
			return null;
		}
		return data;
	}
	public static ATTrend parseAAmatix(String response) {
		ATTrend data = null;

		try {
			data = new ATTrend();
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");
			// A response without "rc" yields null even though data was already allocated.
			if (root0.has("rc") == false)
				return null;
			// stk
			if (root0.has("stk"))
				data.code = root0.getString("stk");
			// dt
			if (root0.has("dt"))
				data.date = root0.getString("dt");
			// item
			data.item = new ArrayList<ATTrendItem>();
			JSONArray items = null;
			// Each indicator row starts as "0" in every column, so a period the server does not
			// report still reads "0" rather than null.
			String[] ma = { "0", "0", "0", "0", "0" };
			String[] kd = { "0", "0", "0", "0", "0" };
			String[] macd = { "0", "0", "0", "0", "0" };
			String[] rsi = { "0", "0", "0", "0", "0" };
			String[] dmi = { "0", "0", "0", "0", "0" };
			// Rows of box are, in order, ma, kd, macd, rsi, dmi. The later loop reads them by this
			// index.
			String[][] box = { ma, kd, macd, rsi, dmi };
			if (root0.has("matrix")) {

				items = root0.getJSONArray("matrix");
				data.item = new ArrayList<ATTrendItem>();
				int size = items.length();
				for (int i = 0; i < size; i++) {
					if (((JSONObject) items.get(i)).has("t")) {
						// "t" is shifted down by 3 to pick a column, so only t values 3 to 7 fit
						// the five slots, mapping to 0 to 4 (m15, m30, m60, day, week).
						int t = Integer.parseInt(((JSONObject) items.get(i)).getString("t").trim()) - 3;
						if (((JSONObject) items.get(i)).has("ma")) {
							box[0][t] = ((JSONObject) items.get(i)).getString("ma").trim();
						}
						if (((JSONObject) items.get(i)).has("kd") ) {
							box[1][t] = ((JSONObject) items.get(i)).getString("kd").trim();
						}
						if (((JSONObject) items.get(i)).has("macd")) {
							box[2][t] = ((JSONObject) items.get(i)).getString("macd").trim();
						}
						if (((JSONObject) items.get(i)).has("rsi")) {
							box[3][t] = ((JSONObject) items.get(i)).getString("rsi").trim();
						}
						if (((JSONObject) items.get(i)).has("dmi")) {
							box[4][t] = ((JSONObject) items.get(i)).getString("dmi").trim();
						}
					}
				}
				// Turns each box row (one indicator) into one ATTrendItem whose fields are that
				// indicator's five period columns.
				for (int i = 0; i < size; i++) {
					ATTrendItem temp = new ATTrendItem();
					temp.m15 = box[i][0];
					temp.m30 = box[i][1];
					temp.m60 = box[i][2];
					temp.day = box[i][3];
					temp.week = box[i][4];
					data.item.add(temp);
				}
			} else
				data.item = null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
	/**
	 * Returns the warrant fields at fixed positions 0 to 8 in key order stk, n, d, warrant, ratio,
	 * subd, sd, r, fdate. A missing key leaves its slot null.
	 */
	public static String[] parseACcalctype0(String response) {
		String[] res = new String[9];
		try {
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");

			// rc
			if (root0.has("rc")) {
				String rc = root0.getString("rc");
				// A non-"000" rc is only logged, and parsing continues with whatever winfo holds.
				if (!"000".equals(rc)) {
					Log.d("RDXParser", "ACcalc response error rc = " + rc);
				}
			}

			// Without "winfo" the result is null. A JSONException raised later, after winfo is
			// read, still returns the partly filled array.
			if (root0.has("winfo")) {
				try {
					root0 = root0.getJSONObject("winfo");
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				// stk
				if (root0.has("stk"))
					res[0] = root0.getString("stk").trim();
				// n
				if (root0.has("n"))
					res[1] = root0.getString("n").trim();
				// d
				if (root0.has("d"))
					res[2] = root0.getString("d").trim();
				// warrant 履約價
				if (root0.has("warrant"))
					res[3] = root0.getString("warrant").trim();
				// ratio 行使比例
				if (root0.has("ratio"))
					res[4] = root0.getString("ratio").trim();
				// subd
				if (root0.has("subd"))
					res[5] = root0.getString("subd").trim();
				// sd
				if (root0.has("sd"))
					res[6] = root0.getString("sd").trim();
				// r
				if (root0.has("r"))
					res[7] = root0.getString("r").trim();
				// fdate
				if (root0.has("fdate"))
					res[8] = root0.getString("fdate").trim();
			} else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Same layout rules as parseACcalctype0, but with 21 fixed slots, 0 to 20, following the key
	 * order below. Callers index by position, so inserting a key shifts every later slot.
	 */
	public static String[] parseACcalctype1(String response) {
		String[] res = new String[21];
		
		try {
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");

			// rc
			if (root0.has("rc")) {
				String rc = root0.getString("rc");
				if (!"000".equals(rc)) {
					Log.d("RDXParser", "ACcalc response error rc = " + rc);
				}
			}

			if (root0.has("winfo")) {
				try {
					// A "winfo" value that is not an object returns null here, unlike the outer
					// handler, which returns the partial array.
					root0 = root0.getJSONObject("winfo");
				} catch (JSONException e) {
					return null;
				}
				// stk
				if (root0.has("stk"))
					res[0] = root0.getString("stk").trim();
				// n
				if (root0.has("n"))
					res[1] = root0.getString("n").trim();
				// type
				if (root0.has("type"))
					res[2] = root0.getString("type").trim();
				// substk
				if (root0.has("substk"))
					res[3] = root0.getString("substk").trim();
				// subn
				if (root0.has("subn"))
					res[4] = root0.getString("subn").trim();
				// warrant
				if (root0.has("warrant"))
					res[5] = root0.getString("warrant").trim();
				// ratio
				if (root0.has("ratio"))
					res[6] = root0.getString("ratio").trim();
				// fdate
				if (root0.has("fdate"))
					res[7] = root0.getString("fdate").trim();
				// fdate_v
				if (root0.has("fdate_v"))
					res[8] = root0.getString("fdate_v").trim();
				// dayleft
				if (root0.has("dayleft"))
					res[9] = root0.getString("dayleft").trim();
				// Theoretical
				if (root0.has("theoretical"))
					res[10] = root0.getString("theoretical").trim();
				// tm
				if (root0.has("tm"))
					res[11] = root0.getString("tm").trim();
				// delta
				if (root0.has("delta"))
					res[12] = root0.getString("delta").trim();
				// gamma
				if (root0.has("gamma"))
					res[13] = root0.getString("gamma").trim();
				// theta
				if (root0.has("theta"))
					res[14] = root0.getString("theta").trim();
				// vaga
				if (root0.has("vaga"))
					res[15] = root0.getString("vaga").trim();
				// rho
				if (root0.has("rho"))
					res[16] = root0.getString("rho").trim();
				// lever
				if (root0.has("lever"))
					res[17] = root0.getString("lever").trim();
				// iv
				if (root0.has("iv"))
					res[18] = root0.getString("iv").trim();
				// intrinsic
				if (root0.has("intrinsic"))
					res[19] = root0.getString("intrinsic").trim();
				// tv
				if (root0.has("tv"))
					res[20] = root0.getString("tv").trim();
			} else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Missing "item" returns null, while missing header keys just leave their fields unset.
	 */
	public static ADBullBearTrend parseADBullBearTrend(String response) {

		ADBullBearTrend data = null;
		JSONArray items = null;

		try {
			data = new ADBullBearTrend();
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");
			// stk
			if (root0.has("stk"))
				data.stk = root0.getString("stk");
			// n
			if (root0.has("n"))
				data.name = root0.getString("n");
			// NAME
			if (root0.has("NAME"))
				data.fname = root0.getString("NAME");
			// DATE
			if (root0.has("DATE"))
				data.date = root0.getString("DATE");
			// item
			if (root0.has("item")) {
				items = root0.getJSONArray("item");
				// Only the first element of "item" is read, and any further elements are ignored.
				if (((JSONObject) items.get(0)).has("a"))
					data.week_trend = ((JSONObject) items.get(0)).getString("a").trim();
				if (((JSONObject) items.get(0)).has("b"))
					data.week_strong = ((JSONObject) items.get(0)).getString("b").trim();
				if (((JSONObject) items.get(0)).has("c"))
					data.moth_trend = ((JSONObject) items.get(0)).getString("c").trim();
				if (((JSONObject) items.get(0)).has("d"))
					data.moth_strong = ((JSONObject) items.get(0)).getString("d").trim();
				if (((JSONObject) items.get(0)).has("e"))
					data.half_year_trend = ((JSONObject) items.get(0)).getString("e").trim();
				if (((JSONObject) items.get(0)).has("f"))
					data.half_year_strong = ((JSONObject) items.get(0)).getString("f").trim();
			} else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
}
