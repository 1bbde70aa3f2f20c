/*
 * Builds three parallel series of JBItem records, named number, count and average, from one of
 * three input formats, and tracks their extremes and totals. The byte[] constructor reads
 * comma-separated lines. The single-argument String constructor reads JSON under "root". The
 * two-argument String constructor reads one separator-delimited snapshot into a one-element
 * series, and setData later rewrites the last element of an existing JBData from another snapshot
 * in that format. Each constructor that builds lists fills all three together, so index i refers
 * to the same time slot in each, and computeTotal relies on that.
 */
package com.drateto.variable.object;

import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JBData {
	public final static int TICK_HOUR = 0;
	public final static int TICK_MINUTE = 1;
	public final static int TICK_DEAL = 2;
	public final static int TICK_BUY = 3;
	public final static int TICK_SELL = 4;
	public final static int TICK_BS_DIFF = 5;

	/**
	 * Control characters used by the snapshot format: code 2 separates records, and code 3
	 * separates an ID from its value. Each record is split on the field separator and only pieces
	 * 0 and 1 are read.
	 */
	private final static String RECORD_SEPARATOR = String.valueOf((char) 2);
	private final static String FIELD_SEPARATOR = String.valueOf((char) 3);

	public double[][] numberTick, countTick, averageTick;
	public String[] dataRange;
	/**
	 * Only the JSON constructor fills the index extremes. minIndexValue starts at -1 as a "not yet
	 * set" marker, so the first item's index replaces it whatever its value. maxIndexValue starts
	 * at 0, so it never reports below 0.
	 */
	public double maxIndexValue = 0;
	public double minIndexValue = -1;
	/**
	 * Highest of V, Buy and Sell seen in the number series; maxCountHi and maxAverageHi follow the
	 * same pattern for their series. These start at the default 0, so a series of only negative
	 * values leaves them at 0.
	 */
	public double maxNumberHi;
	/**
	 * The DiffHi and DiffLow fields hold the largest and smallest Buy minus Sell over a series.
	 * Unlike the Hi fields, they are seeded from the first item processed, so negative differences
	 * are kept.
	 */
	public double maxNumberDiffHi;
	public double minNumberDiffLow;
	public double maxCountHi;
	public double maxCountDiffHi;
	public double minCountDiffLow;
	public double maxAverageHi;
	public double maxAverageDiffHi;
	public double minAverageDiffLow;
	public double minNumberLow;
	public double minAverageLow;
	public double minCountLow;
	/**
	 * Sums filled by computeTotal over every element of the three lists; only the JSON constructor
	 * calls it.
	 */
	public double totalnumberBuy =0, totalnumberSell=0, totalnumberDeal=0, totalcountBuy=0,
							totalcountSell=0, totalcountDeal=0, totalaverageBuy=0, totalaverageSell=0,
							totalaverageDeal=0;
	public double nowavgBuy=0, nowavgSell=0, nowavgDeal=0, nowcountBuy=0, nowcountSell=0,
							nowcountDeal=0, nownumberBuy=0, nownumberSell=0, nownumberDeal=0;
	/**
	 * Number of records: the line count for byte input, 1 for a snapshot, or the "cnts" value for
	 * JSON, where it also bounds the loop over the "jb" array.
	 */
	public int count;
	/**
	 * The three series stay null when byte input is null or empty, or when the JSON has no "jb"
	 * key.
	 */
	public ArrayList<JBItem> numberTickV3;
	public ArrayList<JBItem> countTickV3;
	public ArrayList<JBItem> averageTickV3;

	public JBData() {
	}

	/**
	 *  Parses comma-separated records, one per line.
	 */
	public JBData(byte[] data) {
		// Each line needs at least ten fields and must start with a four-digit hhmm time. A short
		// line or a non-numeric field throws from array indexing, substring or parseDouble and
		// aborts the constructor.
		if((data != null) && (data.length > 0)) {
			// String.split drops trailing empty strings, so a final newline does not add an empty
			// record.
			String record[] = CommonUtility.readString(data).split("\n");
			count = record.length;
			numberTickV3 = new ArrayList<JBItem>();
			countTickV3 = new ArrayList<JBItem>();
			averageTickV3 = new ArrayList<JBItem>();
			for (int i = 0; i< count; i++) {
				JBItem numberItem = new JBItem();
				JBItem countItem = new JBItem();
				JBItem avgItem = new JBItem();
				// Field layout is 0 time, 1-3 number V/Buy/Sell, 4-6 count V/Buy/Sell and 7-9
				// average V/Buy/Sell. Here the average values are read as given, not computed from
				// the others.
				String[] items = record[i].split(",");

				// The time has no separator, e.g. "0935" gives hour 9 and minute 35; the same
				// values go into all three items.
				numberItem.item_Time_Hr = countItem.item_Time_Hr =
						avgItem.item_Time_Hr = Double.parseDouble(items[0].substring(0,2));
				numberItem.item_Time_Min = countItem.item_Time_Min =
						avgItem.item_Time_Min = Double.parseDouble(items[0].substring(2,4));

				numberItem.item_V = Double.parseDouble(items[1]);
				numberItem.item_Buy = Double.parseDouble(items[2]);
				numberItem.item_Sell = Double.parseDouble(items[3]);
				double m = Math.max(numberItem.item_V,
						Math.max(numberItem.item_Buy, numberItem.item_Sell));
				if (m > maxNumberHi) {
					maxNumberHi = m;
				}

				countItem.item_V = Double.parseDouble(items[4]);
				countItem.item_Buy = Double.parseDouble(items[5]);
				countItem.item_Sell = Double.parseDouble(items[6]);
				m = Math.max(countItem.item_V,
						Math.max(countItem.item_Buy, countItem.item_Sell));
				if (m > maxCountHi) {
					maxCountHi = m;
				}

				avgItem.item_V = Double.parseDouble(items[7]);
				avgItem.item_Buy = Double.parseDouble(items[8]);
				avgItem.item_Sell = Double.parseDouble(items[9]);
				m = Math.max(avgItem.item_V,
						Math.max(avgItem.item_Buy, avgItem.item_Sell));
				if (m > maxAverageHi) {
					maxAverageHi = m;
				}

				double diff = numberItem.item_Buy - numberItem.item_Sell;
				numberItem.item_diff = diff;
				// Seeding from the first record starts the running min and max from real data
				// rather than the zero default, so a series where Sell always exceeds Buy still
				// reports a negative maximum.
				if (i == 0) {
					maxNumberDiffHi = diff;
					minNumberDiffLow = diff;
				}
				if (diff > maxNumberDiffHi) {
					maxNumberDiffHi = diff;
				}
				if (diff < minNumberDiffLow) {
					minNumberDiffLow = diff;
				}
				numberTickV3.add(numberItem);

				diff = countItem.item_Buy - countItem.item_Sell;
				countItem.item_diff = diff;
				if (i == 0) {
					maxCountDiffHi = diff;
					minCountDiffLow = diff;
				}
				if (diff > maxCountDiffHi) {
					maxCountDiffHi = diff;
				}
				if (diff < minCountDiffLow) {
					minCountDiffLow = diff;
				}
				countTickV3.add(countItem);

				diff = avgItem.item_Buy - avgItem.item_Sell;
				avgItem.item_diff = diff;
				if (i == 0) {
					maxAverageDiffHi = diff;
					minAverageDiffLow = diff;
				}
				if (diff > maxAverageDiffHi) {
					maxAverageDiffHi = diff;
				}
				if (diff < minAverageDiffLow) {
					minAverageDiffLow = diff;
				}
				averageTickV3.add(avgItem);

			}
		}
	}
	/**
	 * 盤中JBData
	 */
	public JBData setData(String data, JBData nowJBData) {
		// Writes in place into the last element of each list in nowJBData from one snapshot string
		// and returns that same object. No item is appended, and the extremes written are those of
		// nowJBData.
		JBData jb = nowJBData;
		String[] temp = data.split(RECORD_SEPARATOR);
		JBItem numberItem = jb.numberTickV3.get(numberTickV3.size()-1);
		JBItem countItem = jb.countTickV3.get(numberTickV3.size()-1);
		JBItem avgItem = jb.averageTickV3.get(numberTickV3.size()-1);
		for(int j = 0; j<temp.length; j++) {
			String sID = temp[j].split(FIELD_SEPARATOR)[0];
			String sValue = temp[j].split(FIELD_SEPARATOR)[1];
			// Only the seven IDs tested here are used, and others are skipped. An ID absent from
			// the snapshot keeps that field's previous value. The time value is read from
			// characters 0-1 and 3-4, e.g. "09:35" gives 9 and 35.
			if (sID.equals("0102")) {
				numberItem.item_Time_Hr = countItem.item_Time_Hr
										= avgItem.item_Time_Hr
										= Double.parseDouble(sValue.substring(0, 2));
				numberItem.item_Time_Min = countItem.item_Time_Min
										= avgItem.item_Time_Min
										= Double.parseDouble(sValue.substring(3, 5));
			}else if (sID.equals("0113")) {
				numberItem.item_V = Double.parseDouble(sValue);
			}else if (sID.equals("0108")) {
				numberItem.item_Buy = Double.parseDouble(sValue);
			}else if (sID.equals("0111")) {
				numberItem.item_Sell = Double.parseDouble(sValue);
			}else if (sID.equals("0116")) {
				countItem.item_V = Double.parseDouble(sValue);
			}else if (sID.equals("0109")) {
				countItem.item_Buy = Double.parseDouble(sValue);
			}else if (sID.equals("0112")) {
				countItem.item_Sell = Double.parseDouble(sValue);
			}
		}
			// number
			if ((numberItem.item_V != 0) && (numberItem.item_Buy != 0) && (numberItem.item_Sell != 0)) {
				// Runs only when V, Buy and Sell are all non-zero. The extremes are then reset to
				// this one item's values rather than compared with earlier items, so afterwards
				// they describe the latest slot only.
				double m2 = Math
						.max(numberItem.item_V, Math.max(numberItem.item_Buy, numberItem.item_Sell));
				jb.maxNumberHi = m2;
				double diff2 = numberItem.item_Buy - numberItem.item_Sell;
				numberItem.item_diff = diff2;
				jb.maxNumberDiffHi = diff2;
				jb.minNumberDiffLow = diff2;
			}
			// count
			if ((countItem.item_V != 0) && (countItem.item_Buy != 0) && (countItem.item_Sell != 0)) {
				double m2 = Math
						.max(countItem.item_V, Math.max(countItem.item_Buy, countItem.item_Sell));
				jb.maxCountHi = m2;
				double diff2 = countItem.item_Buy - countItem.item_Sell;
				countItem.item_diff = diff2;
				jb.maxCountDiffHi = diff2;
				jb.minCountDiffLow = diff2;
			}
			// average
			if ((numberItem.item_V != 0) && (numberItem.item_Buy != 0) && (numberItem.item_Sell != 0) &&
			(countItem.item_V != 0) && (countItem.item_Buy != 0) && (countItem.item_Sell != 0)) {
				// The average series is derived here, not read: each field is the number value
				// divided by the matching count value. The guard requires all six inputs to be
				// non-zero.
				avgItem.item_V = numberItem.item_V / countItem.item_V;
				avgItem.item_Buy = numberItem.item_Buy / countItem.item_Buy;
				avgItem.item_Sell = numberItem.item_Sell / countItem.item_Sell;
				// Truncates toward zero at two decimals: 12.3456 becomes 1234.56, then 1234, then
				// 12.34, and -1.239 becomes -1.23.
				avgItem.item_V = ((int) (avgItem.item_V * 100)) / 100.0;
				avgItem.item_Buy = ((int) (avgItem.item_Buy * 100)) / 100.0;
				avgItem.item_Sell = ((int) (avgItem.item_Sell * 100)) / 100.0;
				double m2 = Math
						.max(avgItem.item_V, Math.max(avgItem.item_Buy, avgItem.item_Sell));
				jb.maxAverageHi = m2;
				double diff2 = avgItem.item_Buy - avgItem.item_Sell;
				avgItem.item_diff = diff2;
				jb.maxAverageDiffHi = diff2;
				jb.minAverageDiffLow = diff2;
			}
		return jb;
	}
	//	初始化JBData大盤圖
	public JBData(String data, JBData nowJBData) {
		// Builds a one-slot series from a single snapshot using the same ID mapping as setData.
		// Fields missing from the snapshot stay 0, which also skips the extreme and average
		// updates below.
		String[] temp = data.split(RECORD_SEPARATOR);
		JBItem numberItem = new JBItem();
		JBItem countItem = new JBItem();
		JBItem avgItem = new JBItem();
		numberTickV3 = new ArrayList<JBItem>();
		countTickV3 = new ArrayList<JBItem>();
		averageTickV3 = new ArrayList<JBItem>();
		for(int j = 0; j<temp.length; j++) {
			String sID = temp[j].split(FIELD_SEPARATOR)[0];
			String sValue = temp[j].split(FIELD_SEPARATOR)[1];
			if (sID.equals("0102")) {
				numberItem.item_Time_Hr = countItem.item_Time_Hr
										= avgItem.item_Time_Hr
										= Double.parseDouble(sValue.substring(0, 2));
				numberItem.item_Time_Min = countItem.item_Time_Min
										= avgItem.item_Time_Min
										= Double.parseDouble(sValue.substring(3, 5));
			}else if (sID.equals("0113")) {
				numberItem.item_V = Double.parseDouble(sValue);
			}else if (sID.equals("0108")) {
				numberItem.item_Buy = Double.parseDouble(sValue);
			}else if (sID.equals("0111")) {
				numberItem.item_Sell = Double.parseDouble(sValue);
			}else if (sID.equals("0116")) {
				countItem.item_V = Double.parseDouble(sValue);
			}else if (sID.equals("0109")) {
				countItem.item_Buy = Double.parseDouble(sValue);
			}else if (sID.equals("0112")) {
				countItem.item_Sell = Double.parseDouble(sValue);
			}

		}
		// number
			if ((numberItem.item_V != 0) && (numberItem.item_Buy != 0) && (numberItem.item_Sell != 0)) {
				double m2 = Math
						.max(numberItem.item_V, Math.max(numberItem.item_Buy, numberItem.item_Sell));
				maxNumberHi = m2;
				double diff2 = numberItem.item_Buy - numberItem.item_Sell;
				numberItem.item_diff = diff2;
				maxNumberDiffHi = diff2;
				minNumberDiffLow = diff2;
			}
		// count
			if ((countItem.item_V != 0) && (countItem.item_Buy != 0) && (countItem.item_Sell != 0)) {
				double m2 = Math
						.max(countItem.item_V, Math.max(countItem.item_Buy, countItem.item_Sell));
				maxCountHi = m2;
				double diff2 = countItem.item_Buy - countItem.item_Sell;
				countItem.item_diff = diff2;
				maxCountDiffHi = diff2;
				minCountDiffLow = diff2;
			}
		// average
		if ((numberItem.item_V != 0) && (numberItem.item_Buy != 0) && (numberItem.item_Sell != 0) &&
				(countItem.item_V != 0) && (countItem.item_Buy != 0) && (countItem.item_Sell != 0)) {
			avgItem.item_V = numberItem.item_V / countItem.item_V;
			avgItem.item_Buy = numberItem.item_Buy / countItem.item_Buy;
			avgItem.item_Sell = numberItem.item_Sell / countItem.item_Sell;
			avgItem.item_V = ((int) (avgItem.item_V * 100)) / 100.0;
			avgItem.item_Buy = ((int) (avgItem.item_Buy * 100)) / 100.0;
			avgItem.item_Sell = ((int) (avgItem.item_Sell * 100)) / 100.0;
			double m2 = Math
					.max(avgItem.item_V, Math.max(avgItem.item_Buy, avgItem.item_Sell));
			maxAverageHi = m2;
			double diff2 = avgItem.item_Buy - avgItem.item_Sell;
			avgItem.item_diff = diff2;
			maxAverageDiffHi = diff2;
			minAverageDiffLow = diff2;
		}
		// Items are appended even when the guards above were skipped, so each list gets exactly
		// one element, possibly holding zeros.
		numberTickV3.add(numberItem);
		countTickV3.add(countItem);
		averageTickV3.add(avgItem);
		count = 1;
	}
	/**
	 * Adds every element of the three lists into the totals, reading numberTickV3 and countTickV3
	 * at each index of averageTickV3, so both must be at least as long. Totals are added to, not
	 * reset, so a second call would double them.
	 */
	private void computeTotal() {
		for (int i = 0; i < averageTickV3.size(); i++) {
			// The average totals are truncated to two decimals after each addition, so loss builds
			// up per step. Adding 0.999 to 0 gives 0.99, and adding it again gives 1.98 rather
			// than 1.99.
			totalaverageBuy = ((int) ((totalaverageBuy + averageTickV3.get(i).item_Buy )*100))/100.0;
			totalaverageSell = ((int) ((totalaverageSell + averageTickV3.get(i).item_Sell )*100))/100.0;
			totalaverageDeal = ((int) ((totalaverageDeal + averageTickV3.get(i).item_V)*100))/100.0;
			totalnumberBuy += numberTickV3.get(i).item_Buy;
			totalnumberSell += numberTickV3.get(i).item_Sell;
			totalnumberDeal += numberTickV3.get(i).item_V;
			totalcountBuy += countTickV3.get(i).item_Buy;
			totalcountSell += countTickV3.get(i).item_Sell;
			totalcountDeal += countTickV3.get(i).item_V;
		}

	}


	/**
	 *  JSON格式JBData
	 */
	public JBData(String data) {

		// A JSONException, including one from a missing "root", is printed and swallowed, leaving
		// the object partly filled. A NumberFormatException from a malformed numeric string is not
		// caught and reaches the caller.
		try {
			JSONObject root = new JSONObject(data).getJSONObject("root");
			if (root.has("cnts")) {
				// "cnts" arrives as a string and is trimmed before parsing. When it is absent,
				// count is 0 and the loop adds nothing, though computeTotal still runs.
				this.count = Integer.parseInt(root.getString("cnts").trim());
			}
			else {
				this.count = 0;
			}

			if (root.has("jb")) {
				JSONArray jb = root.getJSONArray("jb");
				this.numberTickV3 = new ArrayList<JBItem>();
				this.countTickV3 = new ArrayList<JBItem>();
				this.averageTickV3 = new ArrayList<JBItem>();

				// entries are read from last to first
				for(int i = this.count - 1; i >= 0; i--) {
					// The loop runs i from count-1 down to 0, so items are added in reverse array
					// order and the last "jb" entry becomes element 0 of each list. A count larger
					// than the array makes jb.get throw JSONException.
					JBItem numberItem = new JBItem();
					JBItem countItem = new JBItem();
					JBItem avgItem = new JBItem();

					// Here the time has a separator between hour and minute, e.g. "09:35" gives 9
					// and 35. A missing "t" leaves both at 0.
					if(((JSONObject) jb.get(i)).has("t")) {
						numberItem.item_Time_Hr = countItem.item_Time_Hr = avgItem.item_Time_Hr
								= Double.parseDouble(((JSONObject) jb.get(i)).getString("t").trim().substring(0, 2));
						numberItem.item_Time_Min = countItem.item_Time_Min = avgItem.item_Time_Min
								= Double.parseDouble(((JSONObject) jb.get(i)).getString("t").trim().substring(3, 5));
					}


					// number
					if(((JSONObject) jb.get(i)).has("v")) {
						//數量
						numberItem.item_V = Double.parseDouble(((JSONObject) jb.get(i)).getString("v").trim());
					}
					if(((JSONObject) jb.get(i)).has("bv")) {
						//買方
						numberItem.item_Buy = Double.parseDouble(((JSONObject) jb.get(i)).getString("bv").trim());
					}
					if(((JSONObject) jb.get(i)).has("sv")) {
						//賣方
						numberItem.item_Sell = Double.parseDouble(((JSONObject) jb.get(i)).getString("sv").trim());
					}
					if(((JSONObject) jb.get(i)).has("d")) {
						//指數
						numberItem.item_Index_Value = Double.parseDouble(((JSONObject) jb.get(i)).getString("d").trim());
					}
					// When "d" is absent the index stays 0, so such an item can pull minIndexValue
					// down to 0.
					if(this.maxIndexValue < numberItem.item_Index_Value)
					{
						this.maxIndexValue = numberItem.item_Index_Value;
					}
					if(this.minIndexValue > numberItem.item_Index_Value || this.minIndexValue == -1)
					{
						this.minIndexValue = numberItem.item_Index_Value;
					}
					{
						// Unlike the snapshot paths, every item is added here, whether or not any
						// of its fields are zero.
						double item_max = Math
								.max(numberItem.item_V, Math.max(numberItem.item_Buy, numberItem.item_Sell));
						if (item_max > maxNumberHi) {
							maxNumberHi = item_max;
						}
						double item_diff = numberItem.item_Buy - numberItem.item_Sell;
						numberItem.item_diff = item_diff;

						// i == count-1 marks the first item processed in this reverse loop, so it
						// seeds the diff extremes.
						if (i == this.count - 1) {
							maxNumberDiffHi = item_diff;
							minNumberDiffLow = item_diff;
						}
						if (item_diff > maxNumberDiffHi) {
							maxNumberDiffHi = item_diff;
						}
						if (item_diff < minNumberDiffLow) {
							minNumberDiffLow = item_diff;
						}
						numberTickV3.add(numberItem);
					}



					// count
					if(((JSONObject) jb.get(i)).has("cnt")) {
						countItem.item_V = Double.parseDouble(((JSONObject) jb.get(i)).getString("cnt").trim());
					}
					if(((JSONObject) jb.get(i)).has("bcnt")) {
						countItem.item_Buy = Double.parseDouble(((JSONObject) jb.get(i)).getString("bcnt").trim());
					}
					if(((JSONObject) jb.get(i)).has("scnt")) {
						countItem.item_Sell = Double.parseDouble(((JSONObject) jb.get(i)).getString("scnt").trim());
					}
					if(((JSONObject) jb.get(i)).has("d")) {
						//指數
						countItem.item_Index_Value = Double.parseDouble(((JSONObject) jb.get(i)).getString("d").trim());
					}
					{
						double item_max = Math
								.max(countItem.item_V,
										Math.max(countItem.item_Buy, countItem.item_Sell));
						if (item_max > maxCountHi) {
							maxCountHi = item_max;
						}
						double item_diff = countItem.item_Buy - countItem.item_Sell;
						countItem.item_diff = item_diff;

						if (i == this.count - 1) {
							maxCountDiffHi = item_diff;
							minCountDiffLow = item_diff;
						}
						if (item_diff > maxCountDiffHi) {
							maxCountDiffHi = item_diff;
						}
						if (item_diff < minCountDiffLow) {
							minCountDiffLow = item_diff;
						}
						countTickV3.add(countItem);
					}


					// average
					{
						// Each average field is number over count for the same field, truncated to
						// two decimals as in the snapshot paths. There is no non-zero guard here.
						double item_v = numberItem.item_V / countItem.item_V;
						avgItem.item_V = item_v;
						double item_buy =
								numberItem.item_Buy / countItem.item_Buy;
						avgItem.item_Buy = item_buy;
						double item_sell =
								numberItem.item_Sell / countItem.item_Sell;
						avgItem.item_Sell = item_sell;
						avgItem.item_V = ((int)(item_v * 100.0)) / 100.0;
						avgItem.item_Buy = ((int)(item_buy * 100.0)) / 100.0;
						avgItem.item_Sell = ((int)(item_sell * 100.0)) / 100.0;
						// The same "d" value is copied into all three items, so each series
						// carries the index for its slot.
						if(((JSONObject) jb.get(i)).has("d")) {
							//指數
							avgItem.item_Index_Value = Double.parseDouble(((JSONObject) jb.get(i)).getString("d").trim());
						}
						double item_max = Math
								.max(avgItem.item_V, Math.max(avgItem.item_Buy, avgItem.item_Sell));
						if (item_max > maxAverageHi) {
							maxAverageHi = item_max;
						}
						double item_diff = avgItem.item_Buy - avgItem.item_Sell;
						avgItem.item_diff = item_diff;

						if (i == this.count - 1) {
							maxAverageDiffHi = item_diff;
							minAverageDiffLow = item_diff;
						}
						if (item_diff > maxAverageDiffHi) {
							maxAverageDiffHi = item_diff;
						}
						if (item_diff < minAverageDiffLow) {
							minAverageDiffLow = item_diff;
						}
						averageTickV3.add(avgItem);
					}
				}
				// Totals are computed only when "jb" is present, after all three lists are
				// complete.
				computeTotal();
			}//if jb

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
