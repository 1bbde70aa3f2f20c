/*
 * Holds six moving-average periods with on/off flags. It converts them to and from a 30-byte
 * block, a JSON object and checked text, in the same layout as ParamSMA. Only the first two slots
 * start switched on. getSize reports 3, so a caller bounded by getSize reaches only the first
 * three slots. format, parse, formatJson, parseJson, reset, copy and copyFrom all cover all six.
 * The first three labels use the MA1 to MA3 keys and the rest use VALUE_NUMBER_4 to 6.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamVolume extends Param
{
	/**
	 * Smaller than the six-slot arrays below; only getSize uses it.
	 */
	public static final int	SIZE			= 3;
	private String			KEY				= "ParamVolume";

	public boolean[]		defaultSelects	= { true, true, false, false, false, false };
	public int[]			defaultValues	= { 5, 10, 20, 60, 120, 240 };
	public String[]			hints			= { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"),
			messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };
	public String[]			names			= { messageProperties.getProperty("MA1"), messageProperties.getProperty("MA2"), messageProperties.getProperty("MA3"), messageProperties.getProperty("VALUE_NUMBER_4"), messageProperties.getProperty("VALUE_NUMBER_5"),
			messageProperties.getProperty("VALUE_NUMBER_6") };
	public boolean[]		selects			= { true, true, false, false, false, false };
	/**
	 * Parallel to selects: slot i's period pairs with slot i's flag.
	 */
	public int[]			values			= { 5, 10, 20, 60, 120, 240 };

	@Override
	public Param copy()
	{
		ParamVolume result = new ParamVolume();
		// The new instance gets its own arrays, so later edits stay separate.
		System.arraycopy(selects, 0, result.selects, 0, selects.length);
		System.arraycopy(values, 0, result.values, 0, values.length);
		return result;
	}

	@Override
	public void copyFrom(Param param)
	{
		if (param instanceof ParamVolume)
		{
			ParamVolume paramVolume = (ParamVolume) param;
			System.arraycopy(paramVolume.selects, 0, selects, 0, selects.length);
			System.arraycopy(paramVolume.values, 0, values, 0, values.length);
		}
	}

	@Override
	public byte[] format()
	{
		// 30 bytes = 6 flag bytes + 6 periods × 4 bytes, the length of the arrays rather than of
		// SIZE.
		byte[] result = new byte[30];
		for (int i = 0; i < selects.length; i++)
		{
			result[i] = selects[i] ? (byte) 1 : (byte) 0;
		}
		for (int i = 0; i < values.length; i++)
		{
			// Period i starts at byte 6 + 4i, so the last one fills bytes 26 to 29.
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
			// buff needs at least 30 bytes in format's layout.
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
			// The JSON array length drives the loop. Short arrays leave the later slots untouched,
			// and more than six entries throw into the catch.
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
			// Periods return to their defaults, but flags keep whatever they held when the
			// exception was thrown.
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
			// Inclusive 1 to 300. For example, "250" is stored, while "0", "400" or "x" return
			// false and leave the slot unchanged.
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
