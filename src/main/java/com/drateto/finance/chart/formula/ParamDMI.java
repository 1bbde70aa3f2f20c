/*
 * Holds the single DMI period, which defaults to 14 and must stay in 1 to 300. Because there is
 * one row, every getter ignores its index argument. format and parse use one 4-byte int at offset
 * 0, and the JSON form has a "value" field; reset and the parseJson fallback restore defaultValue.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONObject;

/**
 * DMI參數
 */
public class ParamDMI extends Param {

    /**
     * Written as the "key" field by formatJson and not checked by parseJson.
     */
    private String KEY = "ParamDMI";

    public int defaultValue = 14;

    public String hint = messageProperties.getProperty("VALUE_LIMIT_INT");

    public String name = messageProperties.getProperty("VALUE_CYCLE");

    /**
     * Current period, equal to defaultValue at creation.
     */
    public int value = 14;

    public static final int SIZE = 1;

    public ParamDMI() {
    }

    /**
     * The copy carries only value; the labels come from the new instance.
     */
    public Param copy() {
        ParamDMI param = new ParamDMI();
        param.value = value;

        return param;
    }

    public void copyFrom(Param param) {
        if( param instanceof ParamDMI) {
            value = ((ParamDMI) param).value;
        }
    }

    public String getKEY() {
        return KEY;
    }

    public byte[] format() {
        // Example: a value of 14 gives a 4-byte array.
        byte[] result = new byte[4];
        Utility.convertIntToByteArray(result, 0, value);

        return result;
    }

    @Override
    public String formatJson() {
    	try {
    		JSONObject p = new JSONObject();
    		p.put("key", getKEY());

    		// Example output has key "ParamDMI" and value 14.
    		p.put("value", value);
    		return p.toString();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return "";
    }
    
    @Override
    public String getDefaultValue(int index) {
        return String.valueOf(defaultValue);
    }

    @Override
    public String getHint(int index) {
        return hint;
    }

    @Override
    public String getName(int index) {
        return name;
    }

    @Override
    public int getSize() {
        return SIZE;
    }

    @Override
    public String getValue(int index) {
        return String.valueOf(value);
    }

    public void parse(byte[] buf) {
        // Needs at least 4 bytes.
        value = Utility.convertByteArrayToInt(buf, 0);
    }

    @Override
    public void parseJson(String data) {
    	try {
    		// A missing or non-integer "value" throws, and the catch then restores the default.
    		value = new JSONObject(data).getInt("value");
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    		value = defaultValue;
    	}
    }
    
    @Override
    public void reset() {
        value = defaultValue;
    }

    @Override
    public boolean isSelectable(int index) {
        return false;
    }

    @Override
    public boolean setValue(int index, String value) {
        boolean result = false;

        try {
            int v = Integer.parseInt(value);

            // Example: "15" is accepted; "0", "301" or text that is not a number gives false.
            if( 1 <= v && v <= 300) {
                // The field is qualified with this because the String parameter has the same name.
                this.value = Integer.parseInt(value);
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
    	// The single row is fixed, category 1, with no options.
    	return 1;
	}

	@Override
	public String[] getOption(int index) {
		return null;
	}
}
