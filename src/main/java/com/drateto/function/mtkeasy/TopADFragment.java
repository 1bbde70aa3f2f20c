/*
 * A fragment that only inflates topad_background_layout, without attaching it to the container,
 * and returns it as its view. It keeps that view in layout_2 and has no other state or behaviour.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;

public class TopADFragment extends BaseFragment {
	
	private final boolean DEBUG = false;
	
	private static  String TAG =TopADFragment.class.getSimpleName();
	
	private View layout_2;

	public TopADFragment() {
		super();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layout_2 = inflater.inflate(R.layout.topad_background_layout,container, false);
	 
		return layout_2;
	}
}
