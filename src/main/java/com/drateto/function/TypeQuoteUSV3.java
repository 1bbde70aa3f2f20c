/*
 * Supplies the look and navigation of a quote list screen built on BaseTypeQuoteUS. It builds two
 * custom action bars. In the top-level bar the left button toggles the side menu; in the sub-level
 * bar it returns to the top US list. It also answers the base class's per-row hooks: row height,
 * row layout, text color, alternating background and arrow visibility. Both bars store their title
 * in the inherited titleView field and show currentFunctionName as it stands when the bar is
 * built, so that field must be set before either method runs.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class TypeQuoteUSV3 extends BaseTypeQuoteUS {
	private final String TAG = TypeQuoteUSV3.class.getSimpleName();
	private final boolean DEBUG = false;

	/**
	 * Action bar for a sub level: the left button acts as a back button by resetting the top-level
	 * state instead of popping a fragment.
	 */
	@Override
	protected void setSubActionBar(LayoutInflater infalter, ViewGroup parent) {
		View actionbarView = infalter.inflate(R.layout.actionbar_normal_v2, parent, false);
		Button leftButton = (Button) actionbarView.findViewById(R.id.left);
		leftButton.setBackgroundResource(R.drawable.btn_back_2);
		leftButton.setText("返回");
		leftButton.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// All four fields are reset before the message is sent, so whatever handles
				// message 1 sees the US layer; for example, a US_Code of "A,B" and a US_Name of
				// "X,Y" give ids [A, B] and names [X, Y].
				currentLayer = 1;
				currentFunctionId = "US";
				currentFunctionName = messageProperties.getProperty("TYPE_QUOTE_US_TITLE");
	
				// Both keys must exist in configProperties, because getProperty returns null for a
				// missing key and split is called straight on the result.
				functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
				functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
	
				messageHandler.sendEmptyMessage(1);
			}
		});
		titleView = (TextView)actionbarView.findViewById(R.id.text);
		((TextView) titleView).setText(currentFunctionName);
		View rightButton = actionbarView.findViewById(R.id.right);
		rightButton.setVisibility(View.GONE);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the bar shows just
		// the inflated view, with its right button hidden.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbarView);
	}
	
	@Override
	protected void decorateItemView(View view, int position){
		// Rows alternate by index parity: positions 0 and 2 get skin color A03, and positions 1
		// and 3 get Z10.
		if(position%2 == 0){
			view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		}else{
			view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
		}
	}
	
	/**
	 * Top-level action bar with the same layout and sizing as the sub-level bar, but its left
	 * button only asks functionCallback to open or close the left menu and leaves the layer state
	 * untouched.
	 */
	@Override
	protected void setActionBar(LayoutInflater infalter , ViewGroup parent) {
		View actionbarView = infalter.inflate(R.layout.actionbar_normal_v2, parent, false);
		Button leftButton = (Button) actionbarView.findViewById(R.id.left);
		leftButton.setBackgroundResource(R.drawable.btn_menu);
		leftButton.setText("選單");
		leftButton.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
		 ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				functionCallback.switchLeftMenu();
			}
		});
		
		titleView = (TextView)actionbarView.findViewById(R.id.text);
		((TextView) titleView).setText(currentFunctionName);
		View rightButton = actionbarView.findViewById(R.id.right);
		rightButton.setVisibility(View.GONE);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbarView);
	}

	/**
	 * Returns the item parameter.
	 * 
	 * @return LayoutParams The item parameter.
	 */
	@Override
	protected AbsListView.LayoutParams setItemLayoutParams(){
		// Each row fills the list width and is 48 units tall, scaled through
		// UICalculator.getRatioWidth, the same scaling used for the 30-unit buttons.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48));
	}

	/**
	 * Returns the item resource id.
	 * 
	 * @return Int The item resource id.
	 */
	@Override
	protected int setItemResLayoutId(){
		return R.layout.item_menu_common_v3;
	}

	/**
	 * Returns the text color.
	 * 
	 * @return Int The text color.
	 */
	@Override
	protected int setItemTextColor(){
		return SkinUtility.getColor(SkinKey.Z06);
	}

	@Override
	protected int getArrowVisibility(){
		// Every row shows its arrow, whatever its position.
		return View.VISIBLE;
	}

	/**
	 * Returns the text background color.
	 * 
	 * @param position
	 *            The item position.
	 * @return Int The text background color.
	 */
	@Override
	protected int setItemTextBackgroundColor(int position){
		// Returns 0 for every position, which as an ARGB color int is fully transparent.
		return 0;
	}
}
