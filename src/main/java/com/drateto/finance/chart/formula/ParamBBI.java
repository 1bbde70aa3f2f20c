/*
 * Holds the four whole-number BBI settings and moves them between an editor, a fixed binary record
 * and JSON. The editor reads labels, hints and defaults by index 0 to 3 and writes through
 * setValue, which keeps each value in 1 to 300. values starts equal to defaultValues, and reset
 * copies the defaults back. format and parse share a 16-byte layout with value t at offset t*4;
 * formatJson writes a "values" array that parseJson reads back, falling back to the defaults on
 * any error.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BBI參數
 */
public class ParamBBI extends Param {

    /**
     * Written as the "key" field by formatJson; parseJson does not check it when reading.
     */
    private String KEY = "ParamBBI";

    /**
     * Source for reset, getDefaultValue and the parseJson fallback; nothing here writes to it, so
     * it keeps 3, 6, 12, 24.
     */
    public int[] defaultValues = { 3, 6, 12, 24 };

    public String[] hints = { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"),messageProperties.getProperty("VALUE_LIMIT_INT"), };

    public String names[] = { messageProperties.getProperty("VALUE_NUMBER_1"), messageProperties.getProperty("VALUE_NUMBER_2"), messageProperties.getProperty("VALUE_NUMBER_3"), messageProperties.getProperty("VALUE_NUMBER_4") };

    /**
     * Current settings; they start out equal to defaultValues, and their length must match SIZE or
     * format's buffer would be the wrong size.
     */
    public int[] values = { 3, 6, 12, 24 };

    /**
     * Sets both the row count the editor gets from getSize and the record length in format, 4 ints
     * times 4 bytes = 16.
     */
    public static final int SIZE = 4;

    public ParamBBI() {
    }

    /**
     * The new instance has its own arrays, so copying values into it gives a copy that does not
     * change when this one is edited.
     */
    public Param copy() {
        ParamBBI param = new ParamBBI();
        System.arraycopy(values, 0, param.values, 0, values.length);

        return param;
    }

    /**
     * A Param of any other type is ignored without error.
     */
    public void copyFrom(Param param) {
        if( param instanceof ParamBBI) {
            System.arraycopy(((ParamBBI) param).values, 0, values, 0, values.length);
        }
    }

    public String getKEY() {
        return KEY;
    }

    public byte[] format() {
        // Example: values {3, 6, 12, 24} give 16 bytes with 3 at offset 0 and 24 at offset 12.
        byte[] result = new byte[SIZE * 4];

        for(int t = 0; t < values.length; t++) {
            Utility.convertIntToByteArray(result, t * 4, values[t]);
        }

        return result;
    }

    @Override
	public String formatJson() {
		try {
    		// Builds an object such as key "ParamBBI" with values [3,6,12,24]; if building fails,
    		// the empty string below is returned.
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
     * Needs a buffer of at least 16 bytes and reads in the same order that format writes.
     */
    public void parse(byte[] buf) {
        for(int t = 0; t < values.length; t++) {
            values[t] = Utility.convertByteArrayToInt(buf, t * 4);
        }
    }

    @Override
    public void parseJson(String data) {
    	try {
    		JSONObject p = new JSONObject(data);
    		
    		JSONArray array = p.getJSONArray("values");
    		// A JSON array shorter than four leaves the remaining values as they were.
    		for(int t = 0; t < array.length(); t++) {
    			values[t] = array.getInt(t);
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    		// Copies the defaults into values, so later setValue calls leave the defaults that
    		// reset copies from intact.
    		System.arraycopy(defaultValues, 0, values, 0, values.length);
    	}
    }
    
    @Override
    public void reset() {
        System.arraycopy(defaultValues, 0, values, 0, values.length);
    }

    @Override
    public boolean isSelectable(int index) {
        // Every row is fixed: none can be toggled, getSelect is always true and setSelect does
        // nothing.
        return false;
    }

    @Override
    public boolean setValue(int index, String value) {
        boolean result = false;

        try {
            int v = Integer.parseInt(value);

            // Example: "0" or "301" is rejected, and the method returns false with the value
            // unchanged; text that is not a number throws, is caught, and also gives false.
            if( 1 <= v && v <= 300) {
                values[index] = Integer.parseInt(value);
                result = true;
            }
        } catch(Exception e) {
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
    	// Each row reports category 1, and getOption gives null, so there is no list of choices.
    	return 1;
	}

	@Override
	public String[] getOption(int index) {
		return null;
	}
}
