/*
 * A fragment whose view is topcl_background_layout, inflated without attaching it to the parent
 * container. The view is kept in layout_2, and the class does nothing else after creating it.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;

public class TopCalculateFragment extends BaseFragment {
	
	private final boolean DEBUG = false;
	
	private static  String TAG =TopADFragment.class.getSimpleName();
	
	private View layout_2;

	public TopCalculateFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layout_2 = inflater.inflate(R.layout.topcl_background_layout,container, false);
		
	 
		return layout_2;
	}
}
