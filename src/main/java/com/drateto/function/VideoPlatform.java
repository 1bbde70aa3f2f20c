/*
 * Shows the video platform layout under a custom action bar. The bar's title comes from the
 * VIDEO_PLATFORM message, falling back to an empty string, and its left button pops the fragment
 * back stack.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.utility.CommonUtility;

public class VideoPlatform extends BaseFragment {

	private View layoutView;
	private View title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Turns the bottom menu on and reloads both property sets each time the view is created,
		// before the title text is read from them.
		functionCallback.setBottomMenuEnable(true);
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		
		title = inflater.inflate(R.layout.actionbar_normal, container, false);
		title.setBackgroundResource(R.drawable.btn_page_center);
		((TextView) title.findViewWithTag("Text")).setText(messageProperties.getProperty("VIDEO_PLATFORM", ""));
		title.findViewWithTag("BtnLeft").setBackgroundResource(R.drawable.btn_back);
		title.findViewWithTag("BtnLeft").getLayoutParams().width = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_width);
		title.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// Views are found by tag, so the actionbar_normal layout must tag them Text, BtnLeft and
		// BtnRight.
		title.findViewWithTag("BtnRight").setVisibility(View.GONE);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(title);
		
		layoutView = inflater.inflate(R.layout.fragment_video_platform, container, false);
		
		return layoutView;
	}
}
