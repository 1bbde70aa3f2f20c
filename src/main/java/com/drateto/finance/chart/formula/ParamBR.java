/*
 * Holds the two whole-number BR settings. The editor reads rows 0 and 1 and writes through
 * setValue, which accepts only 1 to 300. reset and the parseJson fallback restore 13 and 26.
 * format and parse share an 8-byte layout with value t at offset t*4, and the JSON form uses a
 * "values" array.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BR參數
 */
public class ParamBR extends Param {

    /**
     * Written as the "key" field by formatJson; parseJson ignores it.
     */
    private String KEY = "ParamBR";

    /**
     * Nothing here modifies these defaults, so reset always copies back 13 and 26.
     */
    public int[] defaultValues = { 13, 26 };

    public String[] hints = { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };

    public String names[] = { messageProperties.getProperty("VALUE_NUMBER_1"), messageProperties.getProperty("VALUE_NUMBER_2") };

    /**
     * Current settings; their length must equal SIZE because format sizes its buffer from SIZE.
     */
    public int[] values = { 13, 26 };

    public static final int SIZE = 2;

    public ParamBR() {
    }

    /**
     * The copy has its own array, so editing one object leaves the other unchanged.
     */
    public Param copy() {
        ParamBR param = new ParamBR();
        System.arraycopy(values, 0, param.values, 0, values.length);

        return param;
    }

    /**
     * Other Param types are ignored without error.
     */
    public void copyFrom(Param param) {
        if( param instanceof ParamBR) {
            System.arraycopy(((ParamBR) param).values, 0, values, 0, values.length);
        }
    }

    public String getKEY() {
        return KEY;
    }

    public byte[] format() {
        // Example: {13, 26} gives 8 bytes with 26 at offset 4.
        byte[] result = new byte[SIZE * 4];

        for(int t = 0; t < values.length; t++) {
            Utility.convertIntToByteArray(result, t * 4, values[t]);
        }

        return result;
    }

    @Override
    public String formatJson() {
    	try {
    		// Example output has key "ParamBR" and values [13,26]; on failure the empty string is
    		// returned.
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
     * Needs at least 8 bytes in format's order.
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
    		// A one-element array updates only values[0].
    		for(int t = 0; t < array.length(); t++) {
    			values[t] = array.getInt(t);
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    		// Copies the defaults into values, so setValue afterwards leaves the defaults intact.
    		System.arraycopy(defaultValues, 0, values, 0, values.length);
    	}
    }

    @Override
    public void reset() {
        System.arraycopy(defaultValues, 0, values, 0, values.length);
    }

    @Override
    public boolean isSelectable(int index) {
        // The rows are fixed: they cannot be toggled, are always selected, and setSelect does
        // nothing.
        return false;
    }

    @Override
    public boolean setValue(int index, String value) {
        boolean result = false;

        try {
            int v = Integer.parseInt(value);

            // Example: "300" is accepted; "301", "0" or text that is not a number gives false and
            // leaves the value unchanged.
            if( 1 <= v && v <= 300) {
                values[index] = Integer.parseInt(value);
                result = true;
            }
        } catch(Exception e) {
        }

        return result;
    }

	@Override
	public boolean getDefaultSelect(int index) {
		return true;
	}

	@Override
	public boolean getSelect(int index) {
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
