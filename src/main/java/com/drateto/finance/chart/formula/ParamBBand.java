/*
 * Holds the BBand settings: a whole-number period at row 0 and two decimal multipliers at rows 1
 * and 2, which map to k[index - 1]. setValue keeps the period in 1 to 300 and each multiplier in 0
 * to 10, and reset and the parseJson fallback restore durationDefault and kDefault. format and
 * parse share a 12-byte record (period, then the raw float bits of k[0] and k[1]), and the JSON
 * form uses the fields duration, k0 and k1.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

/**
 * BBand參數
 */
public class ParamBBand extends Param {

	private String KEY = "ParamBBand";
	
	/**
	 * One category per row: row 0, the integer period, is 1; the two float rows are 2.
	 */
	public int[] categorys = { 1, 2, 2 };

	public int duration = 22;
	public int durationDefault = 22;

	/**
	 * Row 1 edits k[0] and row 2 edits k[1].
	 */
	public float[] k = { 2.0f, 2.0f };
	public float[] kDefault = { 2.0f, 2.0f };

	/**
	 * The labels and hints are read once, when the object is built, from the properties that
	 * ChartMessageUtility returns.
	 */
	private Properties chartMessageProp = ChartMessageUtility.getMessageProperties();
	public String[] hints = { chartMessageProp.getProperty("VALUE_LIMIT_INT"), chartMessageProp.getProperty("VALUE_LIMIT_ZERO_TEN"), chartMessageProp.getProperty("VALUE_LIMIT_ZERO_TEN") };
	public String[] names = { chartMessageProp.getProperty("VALUE_CYCLE"), chartMessageProp.getProperty("VALUE_UP"), chartMessageProp.getProperty("VALUE_DOWN") };

	public static final int SIZE = 3;

	/**
	 * Only duration and k are copied; the defaults and labels come from the new instance's own
	 * initialisers.
	 */
	public Param copy() {
		ParamBBand param = new ParamBBand();
		
		param.duration = duration;
		System.arraycopy(k, 0, param.k, 0, k.length);

		return param;
	}

	public void copyFrom(Param param) {
    	if( param instanceof ParamBBand ) {
    		ParamBBand source = (ParamBBand)param;
    		
    		duration = source.duration;
    		System.arraycopy(source.k, 0, k, 0, k.length);
    	}
    }
	
	public byte[] format() {
		byte[] result = new byte[SIZE * 4];

		int offset = 0;
		Utility.convertIntToByteArray(result, offset, duration);
		offset += 4;
		// Stores the float as its IEEE 754 bit pattern, so parse gets the exact value back with
		// intBitsToFloat.
		Utility.convertIntToByteArray(result, offset, Float.floatToIntBits(k[0]));
		offset += 4;
		Utility.convertIntToByteArray(result, offset, Float.floatToIntBits(k[1]));
		offset += 4;

		return result;
	}
	
	@Override
	public String formatJson() {
		try {
    		JSONObject p = new JSONObject();
    		p.put("key", getKEY());

    		// Example output has key "ParamBBand", duration 22, k0 2.0 and k1 2.0.
    		p.put("duration", duration);
    		p.put("k0", k[0]);
    		p.put("k1", k[1]);
    		
    		return p.toString();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return "";
	}
	
	@Override
	public int getCategory(int index) {
		return categorys[index];
	}

	@Override
	public String getDefaultValue(int index) {
		// Row 0 gives the period, as in "22"; other rows give kDefault[index - 1] with two
		// decimals, as in "2.00".
		if( index == 0 ) {
			return String.valueOf(durationDefault);
		} else {
			return String.format("%.2f", kDefault[index - 1]);
		}
	}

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
		if( index == 0 ) {
			return String.valueOf(duration);
		} else {
			// Locale.US forces a dot as the decimal separator, e.g. 2.5 gives "2.50", which
			// Float.parseFloat in setValue reads back.
			return String.format(Locale.US, "%.2f", k[index - 1]);
		}
	}
	
	/**
	 * Needs at least 12 bytes and reads the same layout that format writes.
	 */
	public void parse(byte[] buf) {
		int offset = 0;
		duration = Utility.convertByteArrayToInt(buf, offset);
		offset += 4;
		k[0] = Float.intBitsToFloat(Utility.convertByteArrayToInt(buf, offset));
		offset += 4;
		k[1] = Float.intBitsToFloat(Utility.convertByteArrayToInt(buf, offset));
	}

	@Override
    public void parseJson(String data) {
    	try {
    		JSONObject p = new JSONObject(data);
    		
    		// getInt and getDouble throw when a field is missing, so any absent field reaches the
    		// catch, and the defaults there also replace fields that were read before it.
    		duration = p.getInt("duration");
    		k[0] = (float)p.getDouble("k0");
    		k[1] = (float)p.getDouble("k1");
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    		duration = durationDefault;
    		// k keeps its own array and takes a copy of the kDefault values.
    		System.arraycopy(kDefault, 0, k, 0, k.length);
    	}
    }
	
	@Override
	public void reset() {
		duration = durationDefault;
		System.arraycopy(kDefault, 0, k, 0, k.length);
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
	public boolean isSelectable(int index) {
		return false;
	}

	@Override
	public boolean setValue(int index, String value) {
		boolean result = false;

        try {
        	// Example: setValue(2, "1.5") sets k[1] to 1.5; "10.5" fails the range check; "22.5"
        	// at row 0 fails parseInt, and the method returns false.
        	if( index == 0 ) {
				int v = Integer.parseInt(value);

				if( 1 <= v && v <= 300) {
					duration = v;
					result = true;
				}
			} else {
				float v = Float.parseFloat(value);

				// A NaN input fails both comparisons and is rejected.
				if( 0.0f <= v && v <= 10.0f) {
					k[index - 1] = v;
					result = true;
				}
			}
        } catch(Exception e) {
        }

        return result;
	}

	@Override
	public void setSelect(int index, boolean select) {

	}

}
