/*
 * Holds the four integer settings of the KDJ indicator: three periods (defaults 9, 3, 3) and a
 * fourth slot, default 0, that carries a two-entry option list. Input comes through setValue,
 * through the byte form parsed at four bytes per slot, or through a JSON object with a "values"
 * array. Output goes out through format and formatJson. Only the values array changes. Copying and
 * reset write into it in place, and a failed JSON parse swaps in a clone of the defaults.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamKDJ extends Param {
	public static final int SIZE = 4;
	private String KEY = "ParamKDJ";

	/**
	 * Slot 3 has category 0, unlike the three period slots.
	 */
	public int[] categorys = new int[] { 1, 1, 1, 0 };
	public int[] defaultValues = new int[] { 9, 3, 3, 0 };
	public String[] hints = new String[] { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), "" };
	public String[] names = new String[] { messageProperties.getProperty("VALUE_CYCLE"), messageProperties.getProperty("RSVT"), messageProperties.getProperty("KT"), messageProperties.getProperty("VALUE_CALCULATE") };
	public int[] values = new int[] { 9, 3, 3, 0 };
	/**
	 * Only slot 3 has choices; the first three entries are empty arrays rather than null.
	 */
	public String[][] option = new String[][] { {}, {}, {}, new String[] { "J=3K-2D", "J=3D-2K" } };

	@Override
	public Param copy() {
		ParamKDJ tmpParam = new ParamKDJ();
		// Names, hints, defaults and options come from the new instance's initializers, so only
		// values are carried over.
		System.arraycopy(values, 0, tmpParam.values, 0, values.length);

		return tmpParam;
	}

	@Override
	public void copyFrom(Param source) {
		if (source instanceof ParamKDJ) {
			System.arraycopy(((ParamKDJ) (source)).values, 0, values, 0, values.length);
		}
	}

	@Override
	public byte[] format() {
		// Four values at four bytes each give a 16-byte array, with slot 3 written at offsets 12
		// to 15.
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
		return categorys[index];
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
		return option[index];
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
			try {
				// When reading slot i runs past the end of the buffer, only that slot takes its
				// default. A 12-byte buffer, for instance, restores slot 3 to 0 and keeps the
				// three periods.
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
			// Slots written before the exception are discarded, because the array is replaced
			// rather than patched.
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
			// The periods in slots 0 to 2 must lie between 1 and 300. Slot 3 accepts any integer,
			// so "-5" is stored there but rejected for slot 0.
			if (index != 3) {
				if (1 <= val && val <= 300) {
					values[index] = val;
					result = true;
				}
			}
			else {
				values[index] = val;
				result = true;
			}
			
		} catch (Exception ex) {
		}
		return result;
	}
}
