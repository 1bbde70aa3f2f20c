/*
 * Shows a setting screen where a spinner switches the certification notice message on or off and
 * saves the choice in shared preferences. onCreate loads the stored preference and three integer
 * text sizes, so it must run before onCreateView, which uses both. onCreateView installs a custom
 * action bar whose back button calls the activity's back handling. It then builds the spinner and
 * two text views. The spinner listener is the only place the preference is written, and it writes
 * only when the chosen index differs from the stored one.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SpinnerArrayAdapter;

public class CertificationNoticeMessageSettingFrame extends BaseFragment{
	private SharePreferenceManager sharePreferenceManager;
	/**
	 * Spinner index of the current choice: 0 is the first item (the ON label) and 1 is the OFF
	 * label; it is saved as the decimal string of this index.
	 */
	private int selected = 0;

	private int CONTENT_TEXT_SIZE;
	private int CHOICE_TITLE_TEXT_SIZE;
	private int SPINNER_TEXT_SIZE;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharePreferenceManager = new SharePreferenceManager(activity);
		sharePreferenceManager.loadPreference();

		// The default "0" selects ON when nothing has been saved; the stored value has to be a
		// decimal integer string, which is what the listener writes.
		selected = Integer.parseInt(sharePreferenceManager.getString(SharePreferenceKey.CERTIFICATION_NOTICE_MESSAGE, "0"));

		// These resource values are raw sizes that are later passed through
		// UICalculator.getRatioWidth before use.
		CONTENT_TEXT_SIZE = Utility.getResInteger(activity, R.integer.charge_setting_frame_content_text_size);
		CHOICE_TITLE_TEXT_SIZE = Utility.getResInteger(activity, R.integer.charge_setting_frame_choice_title_text_size);
		SPINNER_TEXT_SIZE = Utility.getResInteger(activity, R.integer.charge_setting_frame_spinner_text_size);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		//set action bar
		View actionbar = inflater.inflate(R.layout.actionbar_style_simple,
		                                  container, false);
		DratetoActionBarButton btnBack = (DratetoActionBarButton)actionbar.findViewById(R.id.actionbar_left);

		btnBack.setText(messageProperties.getProperty("BACK", ""));
		DratetoTextView title = (DratetoTextView)actionbar.findViewById(R.id.actionbar_title);
		title.setTextColor(Color.WHITE);
		title.setText(messageProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_TITLE"));
		title.setTextSize(UICalculator.getRatioWidth(activity, 20));
		title.setGravity(android.view.Gravity.CENTER);

		//Hide right button
		DratetoActionBarButton btn = (DratetoActionBarButton)actionbar.findViewById(R.id.actionbar_right);
		btn.setVisibility(View.GONE);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionbar);

		//set view
		View v = inflater.inflate(R.layout.fragment_system_setting_combine, container, false);
		v.setBackgroundColor(Color.BLACK);

		//set spinner
		Spinner sp1 = (Spinner)v.findViewById(R.id.spinner1);

		String[] items = {messageProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_ON"), messageProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_OFF")};
		SpinnerArrayAdapter arrayAdapter = new SpinnerArrayAdapter(activity, items);
		// The adapter size is the ratio-scaled SPINNER_TEXT_SIZE, truncated to an int.
		arrayAdapter.setTextSize((int)UICalculator.getRatioWidth(activity, SPINNER_TEXT_SIZE));
		arrayAdapter.setTextColor(Color.WHITE);
		arrayAdapter.setTextGravity(Gravity.CENTER);
		sp1.setAdapter(arrayAdapter);

		//set selected listener to spinner
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Spinner calls this listener for the selection set below as well, so comparing
				// with selected stops that first call from rewriting the preference or showing a
				// toast. For example, a stored "1" gives selected 1, setSelection(1) fires
				// position 1, and nothing happens; picking item 0 later stores "0" and shows the
				// ON toast.
				if(selected != position){
					selected = position;
					sharePreferenceManager.putString(SharePreferenceKey.CERTIFICATION_NOTICE_MESSAGE, Integer.toString(selected));
					if(selected==0){
						ToastUtility.showNormalToast(activity, messageProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_ON_COMPLETE"))
								.show();
					}else{
						ToastUtility.showNormalToast(activity, messageProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_OFF_COMPLETE"))
								.show();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Called after the listener is attached, so the spinner opens on the saved choice, and the
		// guard above absorbs the resulting callback.
		sp1.setSelection(selected);

		//set auto text view
		TextView tv = (TextView)v.findViewById(R.id.textView1);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(5, 5, 5, 5);

		// The choice title is sized by setAutoText from the full screen width and the ratio-scaled
		// CHOICE_TITLE_TEXT_SIZE.
		UICalculator.setAutoText(tv, messageProperties.getProperty("PLEASE_CHOICE_CERTIFICATION_NOTICE_MESSAGE_MODE"), (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, CHOICE_TITLE_TEXT_SIZE));

		tv = (TextView)v.findViewById(R.id.textView2);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(5, 5, 5, 5);
		// Size is in raw pixels, 14 scaled by screen width ratio.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 14));
		// The description label and the description body are joined with a line break in one text
		// view.
		tv.setText(messageProperties.getProperty("DESCRIPTION") + "\n" +
				messageProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_DESCRIPTION"));

		return v;
	}
}
