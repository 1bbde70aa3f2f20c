/*
 * A DiagramNC variant whose overrides return false for getIsNormalDiagramNC and isShowPrice; its
 * constructors only forward to DiagramNC, and it adds no other behaviour.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DiagramBigNC extends DiagramNC
{
	private final String TAG = "DiagramBigNC";
	private final boolean DEBUG = false;
	
	public DiagramBigNC(Context context)
	{
		super(context);
	}
	
	public DiagramBigNC(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public DiagramBigNC(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public boolean getIsNormalDiagramNC() 
	{
		return false;
	}
	
	@Override
	public boolean isShowPrice() 
	{
		return false;
	}

}
