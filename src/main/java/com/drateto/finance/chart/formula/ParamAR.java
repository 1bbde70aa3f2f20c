/*
 * Holds two integer periods, defaults 13 and 26, with localized names and hints. format and parse
 * turn them into 8 bytes, 4 per value through Utility. formatJson and parseJson use an object with
 * a "key" and a "values" array. setValue accepts only 1 to 300.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamAR extends Param {

	public static final int SIZE = 2;//N1 N2

	private String KEY = "ParamAR";
	public int[] defaultValues = { 13, 26};
	private Properties chartMessageProp = ChartMessageUtility.getMessageProperties();

	public String[] hints = {
			chartMessageProp.getProperty("VALUE_LIMIT_INT"),
			chartMessageProp.getProperty("VALUE_LIMIT_INT"), };
	public String[] names = {chartMessageProp.getProperty("VALUE_NUMBER_1"),
							 chartMessageProp.getProperty("VALUE_NUMBER_2")};//設定參數窗
	/**
	 * Kept apart from defaultValues, so editing a value never changes the defaults.
	 */
	public int[] values = {13, 26};

	@Override
	public Param copy() {
		ParamAR instance = new ParamAR();
		// Only the current values are copied; the copy's defaults, names and hints are its own.
		System.arraycopy(values, 0, instance.values, 0, values.length);
		return instance;
	}

	@Override
	public void copyFrom(Param param) {
		if (param != null && param instanceof ParamAR) {
			System.arraycopy(((ParamAR) param).values, 0, values, 0, SIZE);
		}
	}

	@Override
	public byte[] format() {
		// Value i is written at byte offset 4 * i.
		byte[] data = new byte[SIZE * 4];
		for (int i = 0; i < values.length; i++) {
			Utility.convertIntToByteArray(data, i * 4, values[i]);
		}
		return data;
	}

	@Override
	public String formatJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("key", getKEY());
			JSONArray array = new JSONArray();
			for (int i = 0; i < this.values.length; i++)
				array.put(values[i]);
			json.put("values", array);
			return json.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns an empty string if JSON building fails.
		return "";
	}

	@Override
	public int getCategory(int idx) {
		return CATEGORY_INTEGER;
	}

	@Override
	public boolean getDefaultSelect(int idx) {
		return true;
	}

	@Override
	public String getDefaultValue(int idx) {
		return String.valueOf(defaultValues[idx]);
	}

	@Override
	public String getHint(int idx) {
		return hints[idx];
	}

	@Override
	public String getKEY() {
		return KEY;
	}

	@Override
	public String getName(int idx) {
		return names[idx];
	}

	@Override
	public String[] getOption(int idx) {
		return null;
	}

	@Override
	public boolean getSelect(int idx) {
		return true;
	}

	@Override
	public int getSize() {
		return SIZE;
	}

	@Override
	public String getValue(int idx) {
		return String.valueOf(values[idx]);
	}

	@Override
	public boolean isSelectable(int idx) {
		// Items are not selectable: getSelect always returns true and setSelect does nothing.
		return false;
	}

	@Override
	public void parse(byte[] data) {
		// Reads 4 bytes per value, so data must hold at least 8 bytes.
		for (int i = 0; i < values.length; i++) {
			values[i] = Utility.convertByteArrayToInt(data, i * 4);
		}
	}

	@Override
	public void parseJson(String json) {
		try {
			JSONObject jsonItem = new JSONObject(json);
			JSONArray array = jsonItem.getJSONArray("values");
			// A shorter array leaves the remaining values unchanged. A longer one throws at index
			// 2, and the catch block then restores all the defaults.
			for (int i = 0; i < array.length(); i++) {
				values[i] = array.getInt(i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Copies the defaults into values, so later setValue calls leave defaultValues intact.
			System.arraycopy(defaultValues, 0, values, 0, SIZE);
		}
	}

	@Override
	public void reset() {
		System.arraycopy(defaultValues, 0, values, 0, SIZE);
	}

	@Override
	public void setSelect(int idx, boolean select) {

	}

	@Override
	public boolean setValue(int idx, String value) {
		boolean result = false;
		try {
			int val = Integer.parseInt(value);
			// Accepts only 1 to 300. Out-of-range input such as "0" or "301", or non-numeric
			// input, returns false and leaves the value unchanged.
			if (1 <= val && val <= 300) {
				values[idx] = Integer.parseInt(value);
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}
}
