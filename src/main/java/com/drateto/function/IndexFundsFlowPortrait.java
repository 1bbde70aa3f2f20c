/*
 * Shows the portrait version of the index funds-flow screen on top of the inherited IndexFundsFlow
 * layout, replacing only the action bar. onAttach reads the screen title from the fragment
 * arguments, and onCreateView later places it in the custom action bar. The action bar layout
 * depends on CommonInfo.showMode. Its back button pops the fragment back stack. Its rotate button
 * sends an EventManager event that opens IndexFundsFlowLandscape for the current marketType. Data
 * is queried again on every resume.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class IndexFundsFlowPortrait extends IndexFundsFlow{

	private View back;
	
	private ImageView btnRight;
	
	private String titleName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so titleName is already set when both action bar
		// branches call setText with it.
		titleName = arguments.getString("FunctionName");
		screenMode = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class builds the content view, and this method returns it unchanged after
		// installing the action bar.
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		
		View actionBarView;
		// Multiple-window mode uses a layout with an ImageButton and a white title. Every other
		// mode uses the style_image layout with a DratetoActionBarButton back button.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_image_button, container, false);
			back = actionBarView.findViewById(R.id.left);
			TextView title = (TextView) actionBarView.findViewById(R.id.text);
			back.setBackgroundResource(R.drawable.btn_back_2);
			btnRight = (ImageButton) actionBarView.findViewById(R.id.right);
			btnRight.setImageResource(R.drawable.ic_screen_rotate);
			btnRight.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
			
			title.setTextColor(Color.WHITE);
			title.setText(titleName);
		}else{
			actionBarView = inflater.inflate(R.layout.actionbar_style_image, container, false);
			back = actionBarView.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton)back).setText(messageProperties.getProperty("BACK", ""));
			btnRight = (ImageView)actionBarView.findViewById(R.id.actionbar_right);
			btnRight.setImageResource(R.drawable.ic_screen_rotate);
			btnRight.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
			btnRight.setContentDescription("旋轉按鈕");
			// This call comes after the skin background, so in old-version mode the transparent
			// selector replaces the W00 background.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
				btnRight.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
			}
			DratetoTextView title = (DratetoTextView)actionBarView.findViewById(R.id.actionbar_title);
			// The title size is 20 scaled by the screen-width ratio, so it grows with the display
			// width.
			title.setTextSize(UICalculator.getRatioWidth(activity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(titleName);
		}
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Popping the back stack returns to the fragment that opened this screen.
				getFragmentManager().popBackStack();
			}
		});
		
		//畫面旋轉
		btnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the rotate event. For example, marketType "01ZZ" sends Config {MarketType
				// "01ZZ", FunctionName POW_FUNDS_FLOW}, and any other value sends OTC_FUNDS_FLOW
				// as the name. marketType must be non-null here because equals is called on it.
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				Bundle config = new Bundle();
				config.putString("MarketType", marketType);
				if(marketType.equals("01ZZ")){
					config.putString("FunctionName", messageProperties.getProperty("POW_FUNDS_FLOW"));
				}else{
					config.putString("FunctionName", messageProperties.getProperty("OTC_FUNDS_FLOW"));
				}
				bundle.putString("FunctionEvent", "IndexFundsFlowLandscape");
				bundle.putBundle("Config", config);
				host.doFunctionEvent(bundle);
			}
		});
		
		// Setting only DISPLAY_SHOW_CUSTOM hides the home and title areas, so the action bar shows
		// just the custom view set on the next line.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarView);
		
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Querying on every resume refreshes the data each time the screen returns to the
		// foreground, not only on first creation.
		queryData();
	}
	
	
}
