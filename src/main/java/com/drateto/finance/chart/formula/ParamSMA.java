/*
 * Holds six moving-average periods, each with an on/off flag. It converts them to and from a
 * 30-byte binary block, a JSON object and checked text. format and parse must agree on one layout:
 * six flag bytes, then six 4-byte ints. formatJson and parseJson use the "values" and "selects"
 * arrays. reset restores both arrays from defaultSelects and defaultValues, while copy and
 * copyFrom move only selects and values. Valid indices for the per-index accessors run from 0 to
 * 5.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamSMA extends Param
{
	/**
	 * Equals the length of every per-slot array here.
	 */
	public static final int	SIZE				= 6;
	private String			KEY					= "ParamSMA";

	public boolean[]		defaultSelects		= { true, true, true, false, false, false };
	public int[]			defaultValues		= { 5, 10, 20, 60, 120, 240 };
	public String[]			hints				= { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"),
			messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };
	public String[]			names				= { messageProperties.getProperty("VALUE_NUMBER_1"), messageProperties.getProperty("VALUE_NUMBER_2"), messageProperties.getProperty("VALUE_NUMBER_3"), messageProperties.getProperty("VALUE_NUMBER_4"),
			messageProperties.getProperty("VALUE_NUMBER_5"), messageProperties.getProperty("VALUE_NUMBER_6") };
	public boolean[]		selects				= { true, true, true, false, false, false };
	/**
	 * values and selects are parallel: slot i's period pairs with slot i's flag.
	 */
	public int[]			values				= { 5, 10, 20, 60, 120, 240 };

	@Override
	public Param copy()
	{
		ParamSMA result = new ParamSMA();
		// The new instance gets its own arrays, so later edits to either object do not affect the
		// other.
		System.arraycopy(selects, 0, result.selects, 0, selects.length);
		System.arraycopy(values, 0, result.values, 0, values.length);
		return result;
	}

	@Override
	public void copyFrom(Param param)
	{
		if (param instanceof ParamSMA)
		{
			ParamSMA paramSMA = (ParamSMA) param;
			// Lengths come from this instance's arrays; the source has the same lengths because it
			// is the same class.
			System.arraycopy(paramSMA.selects, 0, selects, 0, selects.length);
			System.arraycopy(paramSMA.values, 0, values, 0, values.length);
		}
	}

	@Override
	public byte[] format()
	{
		// 30 bytes = 6 flag bytes + 6 periods × 4 bytes.
		byte[] result = new byte[30];
		for (int i = 0; i < selects.length; i++)
		{
			result[i] = selects[i] ? (byte) 1 : (byte) 0;
		}
		for (int i = 0; i < values.length; i++)
		{
			// Period i starts at byte 6 + 4i; for example, slot 2 starts at 14 and the last slot
			// fills bytes 26 to 29.
			Utility.convertIntToByteArray(result, selects.length + i * 4, values[i]);
		}
		return result;
	}

	@Override
	public String formatJson()
	{
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("key", getKEY());
			JSONArray array = new JSONArray();
			for (int i = 0; i < values.length; i++)
			{
				array.put(values[i]);
			}
			obj.put("values", array);
			array = new JSONArray();
			for (int i = 0; i < selects.length; i++)
			{
				array.put(selects[i]);
			}
			obj.put("selects", array);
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
		return 1;
	}

	@Override
	public boolean getDefaultSelect(int index)
	{
		return defaultSelects[index];
	}

	@Override
	public String getDefaultValue(int index)
	{
		return String.valueOf(defaultValues[index]);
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
		return selects[index];
	}

	@Override
	public int getSize()
	{
		return SIZE;
	}

	@Override
	public String getValue(int index)
	{
		return String.valueOf(values[index]);
	}

	@Override
	public boolean isSelectable(int index)
	{
		return true;
	}

	@Override
	public void parse(byte[] buff)
	{
		for (int i = 0; i < selects.length; i++)
		{
			// Only a byte equal to 1 sets the flag; any other value clears it.
			selects[i] = buff[i] == 1;
		}
		for (int i = 0; i < values.length; i++)
		{
			// buff needs at least 30 bytes in the layout written by format, or an index exception
			// escapes.
			values[i] = Utility.convertByteArrayToInt(buff, selects.length + i * 4);
		}
	}

	@Override
	public void parseJson(String json)
	{
		try
		{
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("values");
			// The JSON array length drives the loop. Fewer than six entries leave the later slots
			// as they were, and more than six throws into the catch below.
			for (int i = 0; i < array.length(); i++)
			{
				values[i] = array.getInt(i);
			}
			array = obj.getJSONArray("selects");
			for (int i = 0; i < array.length(); i++)
			{
				selects[i] = array.getBoolean(i);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Only periods are restored here; flags keep whatever they held when the exception was
			// thrown.
			System.arraycopy(defaultValues, 0, values, 0, values.length);
		}
	}

	@Override
	public void reset()
	{
		System.arraycopy(defaultSelects, 0, selects, 0, selects.length);
		System.arraycopy(defaultValues, 0, values, 0, values.length);
	}

	@Override
	public void setSelect(int index, boolean status)
	{
		selects[index] = status;
	}

	@Override
	public boolean setValue(int index, String inValue)
	{
		boolean result = false;
		try
		{
			int value = Integer.parseInt(inValue);
			// Inclusive range 1 to 300, so "0" or "301" returns false and leaves the slot
			// unchanged, as does non-numeric text.
			if ((1 <= value) && (value <= 300))
			{
				values[index] = Integer.parseInt(inValue);
				result = true;
			}
		}
		catch (Exception e)
		{

		}
		return result;
	}
}
