/*
 * Loads message properties for the attached activity, then inflates and returns the detail-quote
 * chart layout; it has no other behavior.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.utility.CommonUtility;

public class DetailQuoteChart extends BaseFragment {
	private View layout_2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		return layout_2 = inflater.inflate(R.layout.fragment_detail_quote_chart, container, false);
	}
}
