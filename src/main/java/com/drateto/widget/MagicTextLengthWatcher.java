/*
 * Keeps editable text within a display-length budget: each character outside printable ASCII
 * counts as two, and newly typed characters are trimmed after each change.
 */
package com.drateto.widget;

import android.text.Editable;
import android.text.TextWatcher;

public class MagicTextLengthWatcher implements TextWatcher
{

	private int maxLength = 0;
	private int currentEnd = 0;

	public MagicTextLengthWatcher(int maxLength)
	{
		this.setMaxLength(maxLength);
	}

	protected int measureDisplayLength(CharSequence str)
	{
		int result = 0;

		for(int i = 0; i < str.length(); i++)
		{
			char temp = str.charAt(i);

			// characters outside printable ASCII count as two
			if(temp < 0x20 || temp > 0x7E)
			{
				result += 2;
			}
			else
			{
				result++;
			}
		}
		return result;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Deletes backward from the end of the latest insertion, which onTextChanged records.
		// Example: with limit 4, "ab" plus an inserted "中文" measures 6, so one character is
		// removed, leaving "ab中" at 4.
		while(measureDisplayLength(s) > maxLength)
		{
			s.delete(--currentEnd, currentEnd + 1);
		}
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		currentEnd = start + count;
	}

	public final void setMaxLength(int maxLength)
	{
		if(maxLength >= 0)
		{
			this.maxLength = maxLength;
		}
		else
		{
			this.maxLength = 0;
		}
	}
}
