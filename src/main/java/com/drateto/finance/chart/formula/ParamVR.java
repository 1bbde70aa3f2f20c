/*
 * Holds two integer periods, defaulting to 13 and 26. It converts them to and from an 8-byte
 * block, a JSON object with a "values" array, and checked text. The periods cannot be switched
 * off: getSelect always returns true, isSelectable returns false and setSelect does nothing. reset
 * and a failed parseJson both copy defaultValues back into values. copy and copyFrom move only
 * values. Valid indices are 0 and 1.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamVR extends Param
{
	public static final int	SIZE			= 2;
	private String			KEY				= "ParamVR";

	public int[]			defaultValues	= { 13, 26 };
	public String[]			hints			= { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };
	public String[]			names			= { messageProperties.getProperty("VALUE_NUMBER_1"), messageProperties.getProperty("VALUE_NUMBER_2") };
	/**
	 * Starts equal to defaultValues; reset and failed parsing copy the defaults back in.
	 */
	public int[]			values			= { 13, 26 };

	@Override
	public Param copy()
	{
		ParamVR result = new ParamVR();
		// The copy gets its own array, so it does not change when this one does.
		System.arraycopy(values, 0, result.values, 0, values.length);
		return result;
	}

	@Override
	public void copyFrom(Param param)
	{
		if (param instanceof ParamVR)
		{
			System.arraycopy(((ParamVR) param).values, 0, values, 0, values.length);
		}
	}

	@Override
	public byte[] format()
	{
		// Two 4-byte ints: the first period at offset 0 and the second at offset 4.
		byte[] result = new byte[8];
		for (int i = 0; i < values.length; i++)
		{
			Utility.convertIntToByteArray(result, i * 4, values[i]);
		}
		return result;
	}

	@Override
	public String formatJson()
	{
		try
		{
			JSONObject obj = new JSONObject();
			JSONArray arr = new JSONArray();
			obj.put("key", getKEY());
			for (int i = 0; i < values.length; i++)
			{
				arr.put(values[i]);
			}
			obj.put("values", arr);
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
		return true;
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
		return String.valueOf(values[index]);
	}

	@Override
	public boolean isSelectable(int index)
	{
		return false;
	}

	@Override
	public void parse(byte[] buff)
	{
		for (int i = 0; i < values.length; i++)
		{
			// Reads the same offsets format writes, so buff needs at least 8 bytes.
			values[i] = Utility.convertByteArrayToInt(buff, i * 4);
		}
	}

	@Override
	public void parseJson(String json)
	{
		try
		{
			JSONObject obj = new JSONObject(json);
			JSONArray arr = obj.getJSONArray("values");
			// One JSON entry updates only index 0, and three or more entries throw into the catch
			// below.
			for (int i = 0; i < arr.length(); i++)
			{
				values[i] = arr.getInt(i);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including one after a partial update, restores both periods to 13 and
			// 26.
			System.arraycopy(defaultValues, 0, values, 0, values.length);
		}
	}

	@Override
	public void reset()
	{
		System.arraycopy(defaultValues, 0, values, 0, values.length);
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
			int value = Integer.parseInt(inValue);
			// Inclusive 1 to 300. Values outside that range or non-numeric text return false and
			// leave the period unchanged.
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
