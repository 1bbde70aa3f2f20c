/*
 * Holds the three MACD periods, named EMA1, EMA2 and MACD with defaults 12, 26 and 9, for a chart
 * formula editor. Text from setValue is kept only when it is an integer from 1 to 300. format and
 * parse carry the values as four bytes each in a fixed 12-byte buffer, and formatJson and
 * parseJson carry them as a keyed JSON object. copy, copyFrom and reset overwrite values in place,
 * and a failed JSON parse replaces the array with a clone of the defaults.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamMACD extends Param {
	public static final int SIZE = 3;
	private String KEY = "ParamMACD";

	public int[] defaultValues = new int[] { 12, 26, 9 };
	public String[] hints = new String[] { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };
	public String[] names = new String[] { "EMA1", "EMA2", "MACD" };
	public int[] values = new int[] { 12, 26, 9 };

	@Override
	public Param copy() {
		ParamMACD tmpParam = new ParamMACD();
		// A fresh instance supplies names, hints and defaults, so only values are copied.
		System.arraycopy(values, 0, tmpParam.values, 0, values.length);

		return tmpParam;
	}

	@Override
	public void copyFrom(Param source) {
		if (source instanceof ParamMACD) {
			System.arraycopy(((ParamMACD) (source)).values, 0, values, 0, values.length);
		}
	}

	@Override
	public byte[] format() {
		// Twelve bytes hold exactly three values, at offsets 0, 4 and 8.
		byte[] array = new byte[12];
		for (int i = 0; i < values.length; i++) {
			Utility.convertIntToByteArray(array, i * 4, values[i]);
		}
		return array;
	}

	@Override
	public String formatJson() {
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("key", getKEY());
			JSONArray array = new JSONArray();
			for (int i = 0; i < values.length; i++) {
				array.put(values[i]);
			}
			jobj.put("values", array);
			return jobj.toString();

		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	@Override
	public int getCategory(int index) {
		// Every index, including ones past SIZE, reports category 1.
		return 1;
	}

	@Override
	public String getDefaultValue(int index) {
		return String.valueOf(defaultValues[index]);
	}

	@Override
	public boolean getDefaultSelect(int index) {
		return true;
	};

	@Override
	public String getHint(int index) {
		return hints[index];
	}

	@Override
	public String getKEY() {
		return KEY;
	}

	@Override
	public String getName(int index) {
		return names[index];
	}

	@Override
	public String[] getOption(int index) {
		return null;
	}

	@Override
	public boolean getSelect(int index) {
		return true;
	}

	@Override
	public int getSize() {
		return SIZE;
	}

	@Override
	public String getValue(int index) {
		return String.valueOf(values[index]);
	}

	@Override
	public boolean isSelectable(int index) {
		return false;
	}

	@Override
	public void parse(byte[] value) {

		for (int i = 0; i < values.length; i++) {
			// No exception from the read is caught here, so any failure reaches the caller with
			// earlier slots already overwritten.
			values[i] = Utility.convertByteArrayToInt(value, i * 4);
		}
	}

	@Override
	public void parseJson(String jstr) {
		try {
			JSONObject jobj = new JSONObject(jstr);
			JSONArray array = jobj.getJSONArray("values");
			for (int i = 0; i < array.length(); i++) {
				// Only the entries present in the array are written, so a two-entry array updates
				// EMA1 and EMA2 and keeps the old MACD period.
				values[i] = array.getInt(i);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			values = defaultValues.clone();
		}
	}

	@Override
	public void reset() {
		System.arraycopy(defaultValues, 0, values, 0, values.length);
	}

	@Override
	public void setSelect(int index, boolean enable) {
	}
	
	@Override
	public boolean setValue(int index, String value) {
		boolean result = false;
		try {
			int val = Integer.parseInt(value);
			// For example, "26" is stored and returns true, while "0", "301" or "abc" returns
			// false and the slot keeps its old value.
			if (1 <= val && val <= 300) {
				values[index] = val;
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}
}
