/*
 * Holds a single float setting, factor, and converts it to and from a 4-byte binary form, a JSON
 * object keyed "factor", and checked text input. The constructor sets the default 0.02 and the
 * accepted range 0.01 to 0.1. reset and a failed parseJson both fall back to that default. The
 * per-index accessors either ignore the index or read a one-element array, so only index 0 works
 * for getCategory, getHint and getName.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import java.util.Locale;

import org.json.JSONObject;

public class ParamSAR extends Param
{
	public static final int	SIZE		= 1;
	/**
	 * Returned by getKEY and written under "key" by formatJson.
	 */
	private String			KEY			= "ParamSAR";

	/**
	 * One category per slot, so indices other than 0 throw in getCategory.
	 */
	public int[]			categorys	= { 2 };
	public float			factor;
	public float			factorDefault;
	/**
	 * Inclusive bounds enforced by setValue.
	 */
	public float			factorMin;
	public float			factorMax;
	public String[]			hints;
	public String[]			names;

	public ParamSAR()
	{
		factor = 0.02f;
		factorDefault = 0.02f;
		factorMin = 0.01f;
		factorMax = 0.1f;
		// Labels are looked up from messageProperties when the object is built.
		hints = new String[] { messageProperties.getProperty("VALUE_LIMIT_DOT") };
		names = new String[] { messageProperties.getProperty("QUICKEN_REASON") };
	}

	@Override
	public Param copy()
	{
		// A fresh instance supplies the default, range and labels from the constructor, so only
		// factor needs carrying over.
		ParamSAR result = new ParamSAR();
		result.factor = factor;
		return result;
	}

	@Override
	public void copyFrom(Param param)
	{
		if (param instanceof ParamSAR)
		{
			factor = ((ParamSAR) param).factor;
		}
	}

	@Override
	public byte[] format()
	{
		byte[] result = new byte[4];
		// Storing the raw float bits lets parse rebuild exactly the same float, with no rounding
		// through text.
		Utility.convertIntToByteArray(result, 0, Float.floatToIntBits(factor));
		return result;
	}

	@Override
	public String formatJson()
	{
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("key", getKEY());
			obj.put("factor", factor);
			return obj.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public int getCategory(int index)
	{
		return categorys[index];
	}

	@Override
	public String getDefaultValue(int index)
	{
		return String.format("%.2f", factorDefault);
	}

	@Override
	public boolean getDefaultSelect(int index)
	{
		return true;
	}

	@Override
	public String getHint(int index)
	{
		return hints[index];
	}

	@Override
	public String getKEY()
	{
		return KEY;
	}

	@Override
	public String getName(int index)
	{
		return names[index];
	}

	@Override
	public String[] getOption(int index)
	{
		return null;
	}

	@Override
	public boolean getSelect(int index)
	{
		return true;
	}

	@Override
	public int getSize()
	{
		return SIZE;
	}

	@Override
	public String getValue(int index)
	{
		// Locale.US keeps a dot as the decimal mark, so 0.02f always shows as "0.02".
		return String.format(Locale.US, "%.2f", factor);
	}

	@Override
	public boolean isSelectable(int index)
	{
		return false;
	}

	@Override
	public void parse(byte[] buff)
	{
		if (buff.length == 8) // 8 位元組格式時取後 4 位元組
		{
			factor = Float.intBitsToFloat(Utility.convertByteArrayToInt(buff, 4));
		}
		else
		{
			factor = Float.intBitsToFloat(Utility.convertByteArrayToInt(buff, 0));
		}
	}

	@Override
	public void parseJson(String json)
	{
		try
		{
			JSONObject obj = new JSONObject(json);
			factor = (float) obj.getDouble("factor");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A missing key or malformed JSON leaves factor at the default rather than at its
			// previous value.
			factor = factorDefault;
		}
	}

	@Override
	public void reset()
	{
		factor = factorDefault;
	}

	@Override
	public void setSelect(int index, boolean status)
	{

	}

	@Override
	public boolean setValue(int index, String inValue)
	{
		boolean result = false;
		try
		{
			float value = Float.parseFloat(inValue);
			// NaN fails both comparisons and is rejected. "0.05" is stored, while "0.2" returns
			// false and leaves factor unchanged.
			if ((factorMin <= value) && (value <= factorMax))
			{
				factor = value;
				result = true;
			}
		}
		catch (Exception e)
		{

		}
		// Also false when parseFloat throws, for text such as "abc" or null.
		return result;
	}
}
