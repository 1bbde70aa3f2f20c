/*
 * Gives BaseIndexQuoteFrame a single-column list of index entries from config keys INDEX_Code2 and
 * INDEX_Name2, with no extra entries inserted. Rows alternate between two skin colours.
 * onCreateView installs an action bar whose menu button toggles the host's left menu, then lets
 * the base class build the list.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

/** 輔助型指數報價
 */
public class IndexQuoteFrameV3 extends BaseIndexQuoteFrame{
	
	private final String TAG = "IndexQuoteFrameV3";
	private final boolean DEBUG = false;
	
	@Override
	protected String[] getMarketTypes() {
		// The codes and labels are split from parallel keys, so the same position in each array
		// must refer to one entry.
		return configProperties.getProperty("INDEX_Code2").split(",");
	}
	@Override
	protected void bindItemView(View view, int position) {
		// Even positions get A03 and odd positions get Z10. For example, position 2 is A03 and
		// position 5 is Z10.
		if(position % 2 == 0)
			view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		else
			view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
	}
	@Override
	protected int getBackgroundColor() {
		return SkinUtility.getColor(SkinKey.A03);
	}
	@Override
	protected String[] getFunctionNames() {
		return configProperties.getProperty("INDEX_Name2").split(",");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The action bar is built and installed before super.onCreateView creates the list view
		// that is returned.
		View title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		Button menu = (Button) title.findViewById(R.id.left);
		menu.setBackgroundResource(R.drawable.btn_menu);
		menu.setText("選單");
		menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				host.switchLeftMenu();
			}
		});
		
		TextView tv = (TextView) title.findViewById(R.id.text);
		tv.setText(messageProperties.getProperty("INDEX_QUOTE_TITLE", ""));
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// A null background drawable removes the action bar's own background.
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(title);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public LayoutParams setItemLayoutParams() {
		// Each row is the full width and 48 scaled by the screen-width ratio in height.
		return new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48));
	}
	@Override
	public int setItemResLayoutId() {
		return R.layout.item_menu_common_v3;
	}
	@Override
	public int setItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z06);
	}
	@Override
	public int setColumnNum() {
		return 1;
	}
	@Override
	public int setItemTextBackgroundColor(int position) {
		// A transparent text background keeps the alternating row colour from bindItemView
		// visible.
		return Color.TRANSPARENT;
	}
}
