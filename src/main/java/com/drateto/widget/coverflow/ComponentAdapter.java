/*
 * Builds each item's content view by reflection: it instantiates a class, given directly or by
 * name, through its one-argument Context constructor. A View result goes through the onViewCreated
 * hook, and a ViewCreatable result builds its own view.
 */
package com.drateto.widget.coverflow;

import android.content.Context;
import android.view.View;

import com.drateto.finance.sqlite.util.Logger;

import java.lang.reflect.InvocationTargetException;

public class ComponentAdapter<T> extends CoverflowItemAdapter {

	private Class<T> mViewClass;
	private Context mContext;
	private String mCustomClassName;
	
	public ComponentAdapter(Context c, Class<T> clazz) {
		super(c);
		mViewClass = clazz;
		mContext=c;
	}

	public ComponentAdapter(Context context, String pCustomClassName) {
		super(context);
		mCustomClassName = pCustomClassName;
		mContext=context;
	}

	public int getCount(){
		return getViewCount();
	}
	@SuppressWarnings("unchecked")
	@Override
	protected View createItemContentView(int pos){
		
		Logger.debug("make and setup view for position:"+pos);
		try {
			
			// With only a class name given, the class is loaded on the first call and kept in
			// mViewClass for later calls.
			if (mViewClass==null)
			{
				mViewClass=(Class<T>)Class.forName(mCustomClassName);
			}
			else
			{
				mViewClass= (Class<T>)Class.forName(mViewClass.getName());
			}
			
			Class<?>[] paramTypeArray={Context.class};
			// The target class needs a public constructor taking a single Context, or
			// NoSuchMethodException leads to a null result.
			T view = mViewClass.getConstructor(paramTypeArray).newInstance(mContext);	
			
			if (view instanceof View)
			{
				return onViewCreated((View)view, pos);
			} else if (view instanceof ViewCreatable)
			{
				return ((ViewCreatable)view).onViewCreated(null, pos);
			}
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached after any caught reflection exception, or when the new instance is neither a
		// View nor a ViewCreatable.
		return null;
	}
	
	/**
	 * Override to configure the newly built view for position pos; the default returns it
	 * unchanged.
	 */
	public View onViewCreated(View view, int pos)
	{
		return view;
	}

}
