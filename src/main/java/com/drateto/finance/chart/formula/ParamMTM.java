/*
 * Holds the two MTM settings, named MTM and MA and both defaulting to 10, for a chart formula
 * editor. setValue stores text only when it parses to an integer from 1 to 300. The settings go to
 * an 8-byte buffer and come back from one at four bytes per value, or go out and back as a JSON
 * object of the form {"key":"ParamMTM","values":[10,10]}. The values array is the single piece of
 * changing state, overwritten in place by copying and reset and replaced by a clone of the
 * defaults when JSON parsing fails.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamMTM extends Param {
	public static final int SIZE = 2;
	private String KEY = "ParamMTM";

	public int[] defaultValues = new int[] { 10, 10 };
	public String[] hints = new String[] { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };
	public String[] names = new String[] { "MTM", "MA" };
	public int[] values = new int[] { 10, 10 };

	@Override
	public Param copy() {
		ParamMTM tmpParam = new ParamMTM();
		// Only values cross over; the copy builds its own names, hints and defaults.
		System.arraycopy(values, 0, tmpParam.values, 0, values.length);

		return tmpParam;
	}

	@Override
	public void copyFrom(Param source) {
		if (source instanceof ParamMTM) {
			// Any other kind of source, or null, is ignored without error.
			System.arraycopy(((ParamMTM) (source)).values, 0, values, 0, values.length);
		}
	}

	@Override
	public byte[] format() {
		// Eight bytes fit both values, MTM at offsets 0 to 3 and MA at 4 to 7.
		byte[] array = new byte[8];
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
			// A read failure here is not caught, and the MTM slot may already be overwritten when
			// the MA read fails.
			values[i] = Utility.convertByteArrayToInt(value, i * 4);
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
			// After any failure, both slots are back at 10 whatever was parsed before the error.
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
			// Out-of-range or non-numeric text, or an index outside the two slots, makes the
			// method return false without changing values.
			if (1 <= val && val <= 300) {
				values[index] = Integer.parseInt(value);
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}
}
