/*
 * Holds a formula's settings as an array of Item objects, where each item's upperLimit is the
 * current value and its lowerLimit is the default. The values are written and read either as 4
 * bytes per item or as JSON with a "key" string and a "values" array. Any value that cannot be
 * read falls back to the item's default, and reset restores every default. Items are not
 * toggleable: every one reports itself as selected and as not selectable.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewParam extends Param {
	
	protected static Properties messageProperties3 = ChartMessageUtility.getMessageProperties();
	
	private String KEY = "Param";
	
	public NewParam(
			Item[] items
			) {
		super();
		this.items = items;
	}

	@Override
	public void copyFrom(Param p) {
		// Copies Item references rather than their contents, so both params then share the same
		// Item objects; the source must have at least as many items.
		System.arraycopy(p.items, 0, items, 0, items.length);
	}

	
	@Override
	public byte[] format() {
		// Each item takes 4 bytes at offset 4 × index, so 3 items produce 12 bytes.
		byte data[] = new byte[items.length * 4];
		for (int i = 0; i < items.length; i++) {
			Utility.convertIntToByteArray(data, i * 4, items[i].upperLimit);
		}
		return data;
	}

	@Override
	public String formatJson() {
		JSONObject o = null;
		JSONArray j = null;
		try {
			o = new JSONObject();
			o.put("key", getKEY());
			j = new JSONArray();
			for (int i = 0; i < items.length; i++) {
				j.put(items[i].upperLimit);
			}
			o.put("values", j);
			return o.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}


	@Override
	public int getCategory(int index) {
		return items[index].category;
	}

	@Override
	public String getDefaultValue(int index) {
		return String.valueOf(items[index].lowerLimit);
	}

	@Override
	public boolean getDefaultSelect(int index) {
		// A default of 0 counts as not selected by default; any other default counts as selected.
		return items[index].lowerLimit != 0;
	}	

	@Override
	public String getName(int index) {
		return items[index].name;
	}

	@Override
	public int getSize() {
		return items.length;
	}
	
	@Override
	public String getValue(int index) {
		return String.valueOf(items[index].upperLimit);
	}

	@Override
	public void parse(final byte[] data) {
		for (int i = 0; i < items.length; i++) {
			int value;
			try {
				value = Utility.convertByteArrayToInt(data, i * 4);
				items[i].upperLimit = value;
			} catch (Exception e) {
				// A value that cannot be read, such as one past the end of the data, falls back to
				// the item's default.
				items[i].upperLimit = items[i].lowerLimit;
			}
		}
	}

	@Override
	public void parseJson(final String data) {
		int value;
		try {
			JSONObject o = new JSONObject(data);
			JSONArray j = o.getJSONArray("values");
			// Walks the JSON array rather than the items; a value that is not an int is replaced
			// by the item's default.
			for (int i = 0; i < j.length(); i++) {
				try {
					value = j.getInt(i);
					items[i].upperLimit = value;
				} catch (Exception e) {
					items[i].upperLimit = items[i].lowerLimit;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void reset() {
		for (int i = 0; i < items.length; i++) {
			items[i].upperLimit = items[i].lowerLimit;
		}
	}

	@Override
	public boolean setValue(int index, String value) {
		try {
			int data = Integer.parseInt(value);
			// Only 1 to 300 inclusive is accepted: "0" or "301" returns false and leaves the item
			// as it was, as does text that is not a number.
			if (1 <= data && data <= 300) {
				items[index].upperLimit = data;
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isSelectable(int index) {
		return false;
	}

	@Override
	public boolean getSelect(int index) {
		return true;
	}

	@Override
	public void setSelect(int index, boolean select) {
		
	}

	@Override
	public String getKEY() {
		return KEY;
	}

	@Override
	public Param copy() {
		Param copyParam = null;
		try {
			// A subclass needs a public no-argument constructor; on failure null is returned.
			copyParam = this.getClass() == NewParam.class ? new NewParam(new Item[items.length])
					: this.getClass().newInstance();
			// The copy receives references to the same Item objects.
			System.arraycopy(items, 0, copyParam.items, 0, items.length);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return copyParam;
	}

	@Override
	public String[] getOption(int index) {
		return items[index].options;
	}

	@Override
	public String getHint(int index) {
		return null;
	}
}
