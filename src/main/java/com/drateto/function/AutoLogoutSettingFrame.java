/*
 * Lets the user choose the auto-logout time from a spinner and keeps the choice as a list index.
 * onCreate loads the stored index, falling back to the account's default index, and reads the text
 * sizes; onCreateView installs the action bar and builds the spinner from the account's list or
 * the fallback. A new selection is written both to shared preferences and to the account info,
 * then confirmed with a toast.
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
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SpinnerArrayAdapter;

public class AutoLogoutSettingFrame extends BaseFragment {
	/**
	 * Loaded once in onCreate and reused by the spinner listener to store each new index.
	 */
	private SharePreferenceManager sharePreferenceManager;
	
	/**
	 * Index into the spinner list, stored as its decimal string.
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
        
        sharePreferenceManager = new SharePreferenceManager(ownerActivity);
		sharePreferenceManager.loadPreference();
		// The preference holds a string, so it is parsed; when absent the account's default index
		// is used, written as a string first.
		selected = Integer.parseInt(sharePreferenceManager.getString(SharePreferenceKey.AUTO_LOGOUT, String.valueOf(TradeImpl.accInfo.getDEFAULT_AUTO_LOGOUT_INDEX())));
		
		// Sizes are read from integer resources and only scaled by screen ratio where they are
		// applied.
		CONTENT_TEXT_SIZE = Utility.getResInteger(ownerActivity, R.integer.charge_setting_frame_content_text_size);
		CHOICE_TITLE_TEXT_SIZE = Utility.getResInteger(ownerActivity, R.integer.charge_setting_frame_choice_title_text_size);
		SPINNER_TEXT_SIZE = Utility.getResInteger(ownerActivity, R.integer.charge_setting_frame_spinner_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton left = ((DratetoActionBarButton) view.findViewById(R.id.actionbar_left));
        left.setText(messageProps.getProperty("BACK", ""));
        final DratetoTextView title = ((DratetoTextView) view.findViewById(R.id.actionbar_title));
        title.setTextColor(Color.WHITE);
        title.setText(messageProps.getProperty("OFFLINE_SETTING_TITLE"));
        title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
        title.setGravity(Gravity.CENTER);
        
        DratetoActionBarButton right = (DratetoActionBarButton) view.findViewById(R.id.actionbar_right);
        // This screen has no right-hand action.
        right.setVisibility(View.GONE);
        
        left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes through the activity's own back handling rather than popping fragments
				// here.
				ownerActivity.onBackPressed();
			}
        });
    	
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);
    	
    	View rootView = inflater.inflate(R.layout.fragment_system_setting_combine, container, false);
    	rootView.setBackgroundColor(Color.BLACK);
    	
        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner1);
        // A fallback of four choices, used only when the account supplies no list of its own; a
        // saved index past the end of the list in use shows the first entry.
        final String[] list = new String[]{"15分鐘","30分鐘","1小時","2小時" };
        final String[] autoLogoutList = TradeImpl.accInfo.getAutoLogoutItem() == null ? list : TradeImpl.accInfo.getAutoLogoutItem();
        final SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(ownerActivity, autoLogoutList);
        adapter.setTextSize((int) UICalculator.getRatioWidth(ownerActivity, SPINNER_TEXT_SIZE));
        adapter.setTextColor(Color.WHITE);
        adapter.setTextGravity(Gravity.CENTER);
        spinner.setAdapter(adapter);
        if (selected >= autoLogoutList.length) {
            selected = 0;
        }
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// A Spinner also reports the selection set in code, so skipping a position equal
				// to selected keeps that first report from writing or toasting, e.g. stored 2
				// reports 2 and nothing happens, while a pick of 0 stores "0".
				if(position!=selected){
					selected = position;
					sharePreferenceManager.putString(SharePreferenceKey.AUTO_LOGOUT, Integer.toString(selected));
					TradeImpl.accInfo.setDEFAULT_AUTO_LOGOUT_INDEX(selected);
					
					// The "M0" placeholder in the message is replaced with the label of the chosen
					// entry.
					final String temp = messageProps.getProperty("OFFLINE_AUTO_LOGOUT_TIME_COMPLETE").replaceAll("M0", adapter.getItem(position));
					ToastUtility.showNormalToast(ownerActivity, temp).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });	
        
        TextView choiceTitle = (TextView) rootView.findViewById(R.id.textView1);
        choiceTitle.setTextColor(Color.WHITE);
        choiceTitle.setPadding(5, 5, 5, 5);
        UICalculator.setAutoText(choiceTitle, messageProps.getProperty("PLEASE_CHOICE_OFFLINE_AUTO_LOGOUT_TIME"), (int) UICalculator.getWidth(ownerActivity),
        		UICalculator.getRatioWidth(ownerActivity, CHOICE_TITLE_TEXT_SIZE));
        
        TextView description = (TextView) rootView.findViewById(R.id.textView2);
        description.setTextColor(Color.WHITE);
        description.setPadding(5, 5, 5, 5);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(ownerActivity, 14));
        // Two messages joined by a line break form the description.
        description.setText(messageProps.getProperty("DESCRIPTION") + "\n" + messageProps.getProperty("OFFLINE_AUTO_LOGOUT_TIME_DESCRIPTION"));
        
    	return rootView;
    }
}
