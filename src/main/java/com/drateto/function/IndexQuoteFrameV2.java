/*
 * Gives BaseIndexQuoteFrame a single-column list of index entries from config keys INDEX_Code2 and
 * INDEX_Name2. When the TAIWANVIX config value is "Y", both getMarketTypes and getFunctionNames
 * insert an extra entry at index 4, so codes and labels stay aligned. The action bar has a back
 * button that pops the back stack and a centred title. bindItemView leaves rows at their default
 * look, and label text is drawn on light grey.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexQuoteFrameV2 extends BaseIndexQuoteFrame{
	
	private final String TAG = "IndexQuoteFrameV2";
	private static boolean DEBUG = false;
	
	@Override
	protected String[] getMarketTypes() {
		// Example with TAIWANVIX "Y": "A,B,C,D,E" becomes A,B,C,D,RD_TAIWANVIX,E. List.add at
		// index 4 needs at least four entries; with fewer it throws IndexOutOfBoundsException.
		String[] code = configProperties.getProperty("INDEX_Code2").split(",");
		// containsKey is checked first, so a missing TAIWANVIX key takes the else branch instead
		// of calling equals on null.
		if(CommonUtility.getConfigProperties(activity).containsKey("TAIWANVIX") && CommonUtility.getConfigProperties(activity).getProperty("TAIWANVIX").equals("Y")){
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
			// add is called.
			List<String> list = new ArrayList<String>(Arrays.asList(code));
			list.add(4, "RD_TAIWANVIX");
			code = list.toArray(new String[list.size()]);
			return code;
		}else{
			// Without the flag this re-splits the same key, which gives the same array as code.
			return configProperties.getProperty("INDEX_Code2").split(",");
		}
	}
	/**
	 * Intentionally empty, so rows keep whatever background the item layout gives them.
	 */
	@Override
	protected void bindItemView(View view, int position) {
		
	}
	@Override
	protected int getBackgroundColor() {
		return SkinUtility.getColor(SkinKey.Z05);
	}
	@Override
	protected String[] getFunctionNames() {
		String[] functionNames = configProperties.getProperty("INDEX_Name2").split(",");
		// This uses the same flag test and the same index 4 as getMarketTypes, so the inserted
		// label lines up with RD_TAIWANVIX.
		if(CommonUtility.getConfigProperties(activity).containsKey("TAIWANVIX") && CommonUtility.getConfigProperties(activity).getProperty("TAIWANVIX").equals("Y")){
			List<String> list = new ArrayList<String>(Arrays.asList(functionNames));
			list.add(4, "臺指選擇權波動率指數");
			functionNames = list.toArray(new String[list.size()]);
		}else{
			return configProperties.getProperty("INDEX_Name2").split(",");
		}
		return functionNames;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		final View back = actionBarView.findViewById(R.id.actionbar_left);
		((DratetoActionBarButton)back).setText(messageProperties.getProperty("BACK", ""));
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// DEBUG is false, so the log line never runs unless the flag is changed.
				if(DEBUG)
					Log.d(TAG, messageProperties.getProperty("BACK", ""));
				getFragmentManager().popBackStack();
			}
		});
		
		DratetoTextView title = (DratetoTextView)actionBarView.findViewById(R.id.actionbar_title);
		title.setTextSize(UICalculator.getRatioWidth(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(messageProperties.getProperty("INDEX_QUOTE_TITLE", ""));
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarView);
		
		// The action bar is set before the base class builds and returns the list view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public LayoutParams setItemLayoutParams() {
		// Row height wraps the item content instead of using a fixed scaled height.
		return new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	@Override
	public int setItemResLayoutId() {
		return R.layout.item_menu_common_v4;
	}
	@Override
	public int setItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z05);
	}
	@Override
	public int setColumnNum() {
		return 1;
	}
	@Override
	public int setItemTextBackgroundColor(int position) {
		// Labels are drawn on a light grey text background.
		return Color.LTGRAY;
	}
}
