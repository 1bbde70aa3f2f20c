/*
 * A DiagramNC variant whose overrides return false for getIsNormalDiagramNC, getIsShowTime and
 * isShowPrice; its constructors only forward to DiagramNC, so these three answers are all it
 * changes.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DiagramSmallNC extends DiagramNC
{
	private final String TAG = "DiagramSmallNC";
	private final boolean DEBUG = false;
	
	public DiagramSmallNC(Context context)
	{
		super(context);
	}
	
	public DiagramSmallNC(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public DiagramSmallNC(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public boolean getIsNormalDiagramNC() 
	{
		return false;
	}
	
	@Override
	public boolean getIsShowTime() 
	{
		return false;
	}
	
	@Override
	public boolean isShowPrice() 
	{
		return false;
	}

}
