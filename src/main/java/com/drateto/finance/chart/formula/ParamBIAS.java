/*
 * Holds the three whole-number BIAS settings for editing and storage. Rows 0 to 2 give a label, a
 * hint and a default, and setValue accepts only 1 to 300. reset and the parseJson fallback copy
 * defaultValues back into values. format and parse share a 12-byte layout with value t at offset
 * t*4, and formatJson writes a "values" array that parseJson reads back.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BIAS參數
 */
public class ParamBIAS extends Param {

    /**
     * Written as the "key" field by formatJson; parseJson does not read it.
     */
    private String KEY = "ParamBIAS";

    /**
     * Nothing here writes to these defaults, so reset always restores 5, 10, 20.
     */
    public int[] defaultValues = { 5, 10, 20 };

    public String[] hints = { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };

    public String names[] = { messageProperties.getProperty("VALUE_NUMBER_1"), messageProperties.getProperty("VALUE_NUMBER_2"), messageProperties.getProperty("VALUE_NUMBER_3") };

    /**
     * Current settings, equal to the defaults at creation; the length must match SIZE for the
     * format buffer.
     */
    public int[] values = { 5, 10, 20 };

    public static final int SIZE = 3;

    public ParamBIAS() {
    }

    /**
     * The copy gets its own values array, so later edits to either object do not affect the other.
     */
    public Param copy() {
        ParamBIAS param = new ParamBIAS();
        System.arraycopy(values, 0, param.values, 0, values.length);

        return param;
    }

    /**
     * A Param of any other type leaves this one unchanged.
     */
    public void copyFrom(Param param) {
        if (param instanceof ParamBIAS) {
            System.arraycopy(((ParamBIAS) param).values, 0, values, 0, values.length);
        }
    }
    
    public String getKEY() {
        return KEY;
    }

    public byte[] format() {
        // Example: {5, 10, 20} gives 12 bytes with 20 at offset 8.
        byte[] result = new byte[SIZE * 4];

        for (int t = 0; t < values.length; t++) {
            Utility.convertIntToByteArray(result, t * 4, values[t]);
        }

        return result;
    }
    
    @Override
    public String formatJson() {
    	try {
    		// Example output has key "ParamBIAS" and values [5,10,20]; on failure the empty string
    		// is returned.
    		JSONObject p = new JSONObject();
    		p.put("key", getKEY());

    		JSONArray array = new JSONArray();
    		for(int t = 0; t < values.length; t++) {
    			array.put(values[t]);
    		}
    		
    		p.put("values", array);
    		return p.toString();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return "";
    }

    @Override
    public String getDefaultValue(int index) {
        return String.valueOf(defaultValues[index]);
    }

    @Override
    public String getHint(int index) {
        return hints[index];
    }

    @Override
    public String getName(int index) {
        return names[index];
    }

    @Override
    public int getSize() {
        return SIZE;
    }

    @Override
    public String getValue(int index) {
        return String.valueOf(values[index]);
    }

    /**
     * The buffer needs at least 12 bytes, in the order that format writes.
     */
    public void parse(byte[] buf) {
        for (int t = 0; t < values.length; t++) {
            values[t] = Utility.convertByteArrayToInt(buf, t * 4);
        }
    }

    @Override
    public void parseJson(String data) {
    	try {
    		JSONObject p = new JSONObject(data);
    		
    		JSONArray array = p.getJSONArray("values");
    		// A shorter JSON array updates only the leading entries.
    		for(int t = 0; t < array.length(); t++) {
    			values[t] = array.getInt(t);
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    		// Copies the defaults into values, so setValue afterwards leaves what reset copies
    		// back intact.
    		System.arraycopy(defaultValues, 0, values, 0, values.length);
    	}
    }

    public void reset() {
        System.arraycopy(defaultValues, 0, values, 0, values.length);
    }

    @Override
    public boolean isSelectable(int index) {
        // The rows cannot be toggled: getSelect is always true and setSelect does nothing.
        return false;
    }

    @Override
    public boolean setValue(int index, String value) {
        boolean result = false;

        try {
            int v = Integer.parseInt(value);

            // Values outside 1 to 300, or text that is not a number, return false and leave values
            // unchanged.
            if (1 <= v && v <= 300) {
                values[index] = v;
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

	@Override
	public boolean getSelect(int index) {
		return true;
	}

	@Override
	public boolean getDefaultSelect(int index) {
		return true;
	}

	@Override
	public void setSelect(int index, boolean select) {
		
	}


	@Override
	public int getCategory(int index) {
		// Each row is category 1 with no option list.
		return 1;
	}


	@Override
	public String[] getOption(int index) {
		return null;
	}
}
