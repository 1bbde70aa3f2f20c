/*
 * Supplies a blank white LinearLayout built on the host activity as its whole view; onResume adds
 * nothing beyond the base behavior.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MainFragment extends BaseFragment {
	private int count = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout l = new LinearLayout(activity);
		l.setBackgroundColor(Color.WHITE);
		
		return l;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
