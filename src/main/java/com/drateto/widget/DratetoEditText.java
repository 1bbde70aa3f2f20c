/*
 * An EditText with one extra ability: setting the cursor drawable resource by writing a hidden
 * TextView field through reflection.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 共用的輸入框，可另外指定游標的顏色(drawable)
 */
public class DratetoEditText extends EditText
{
	public DratetoEditText(Context context)
	{
		super(context);
	}

	public DratetoEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DratetoEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * 設定游標的 drawable(TextView 的隱藏欄位，找不到時保持預設游標)
	 */
	public void setCursorColorDrawable(int res)
	{
		try
		{
			Field field = TextView.class.getDeclaredField("mCursorDrawableRes"); //Google Edittext 線條色設定(hide Field)
			field.setAccessible(true);
			// res is a drawable resource id. Any failure, such as the field being absent, is
			// swallowed.
			field.set(this, res);
		}
		catch (Exception e)
		{
		}
	}
}
