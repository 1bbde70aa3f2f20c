/*
 * Holds the three integer settings of the KD indicator (defaults 9, 3, 3) with the names, hints
 * and defaults an editor shows for them. Values come in through setValue, which keeps only
 * integers from 1 to 300, through parse, which reads four bytes per slot, or through parseJson,
 * which reads a "values" array. They go out through format and formatJson. The values array is the
 * only state that changes: copy, copyFrom and reset overwrite it in place, while a failed
 * parseJson replaces it with a fresh clone of the defaults.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamKD extends Param {
	public static final int SIZE = 3;

	private String KEY = "ParamKD";
	public int[] categories = { 1, 1, 1 };
	public int[] defaultValues = { 9, 3, 3 };
	public String[] hints = { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), "" };
	public String[] names = new String[] { messageProperties.getProperty("VALUE_CYCLE"), messageProperties.getProperty("RSVT"), messageProperties.getProperty("KT") };
	public int[] values = { 9, 3, 3 };

	@Override
	public Param copy() {
		// The new instance builds its names, hints and defaults from its own initializers, so only
		// the values need copying.
		ParamKD tmpParam = new ParamKD();
		System.arraycopy(values, 0, tmpParam.values, 0, values.length);

		return tmpParam;
	}

	@Override
	public void copyFrom(Param source) {
		if (source instanceof ParamKD) {
			// A source of another class, or null, fails the instanceof test and leaves the values
			// unchanged.
			System.arraycopy(((ParamKD) (source)).values, 0, values, 0, values.length);
		}
	}

	@Override
	public byte[] format() {
		// Each value takes four bytes at offset i*4, so the defaults 9, 3, 3 give a 12-byte array
		// with the last 3 in bytes 8 to 11.
		byte[] array = new byte[values.length * 4];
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
		return categories[index];
	}

	@Override
	public String getDefaultValue(int index) {
		return String.valueOf(defaultValues[index]);
	}

	@Override
	public boolean getDefaultSelect(int index) {
		return false;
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
	public void setSelect(int index, boolean enable) {

	}

	@Override
	public boolean getSelect(int index) {
		return true;
	}

	@Override
	public void parse(byte[] value) {

		for (int i = 0; i < values.length; i++) {
			try {
				// A buffer too short for slot i, for example 8 bytes when the third value needs
				// bytes 8 to 11, sends only that slot back to its default.
				values[i] = Utility.convertByteArrayToInt(value, i * 4);
			} catch (ArrayIndexOutOfBoundsException ex) {
				values[i] = defaultValues[i];
			}
		}
	}

	@Override
	public void parseJson(String jstr) {
		try {
			JSONObject jobj = new JSONObject(jstr);
			JSONArray array = jobj.getJSONArray("values");
			for (int i = 0; i < array.length(); i++) {
				values[i] = array.getInt(i);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Slots written before the failure are dropped because the whole array is replaced,
			// and the clone keeps values and defaultValues as separate arrays.
			values = defaultValues.clone();
		}
	}

	@Override
	public void reset() {
		System.arraycopy(defaultValues, 0, values, 0, values.length);
	}

	@Override
	public boolean setValue(int index, String value) {
		boolean result = false;
		try {
			int val = Integer.parseInt(value);
			// Input such as "0", "301" or text that is not an integer returns false and leaves the
			// slot unchanged.
			if (1 <= val && val <= 300) {
				values[index] = val;
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}
}
