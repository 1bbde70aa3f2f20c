/*
 * Supplies the V3 look of the option T frame: fixed and skin colours, hidden sub-title rows, and
 * an action bar with a back button, a right-hand button that opens a month picker, and a title
 * that toggles a header group. onCreate reads showMenu, functionName and two parallel menu lists
 * from the fragment arguments on first creation, and from saved state afterwards.
 * onSaveInstanceState writes the same keys back, plus mFgroup. setVerticalActionBar builds the
 * action bar and calls createMenu, which adds one tappable TextView per menu entry. Each tap pops
 * the back stack and sends an OptionTFrame event through host carrying both lists and the chosen
 * index.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class OptionTFrameV3 extends BaseOptionTFrame {
	private final String TAG = "OptionTFrameV3";
	private final boolean DEBUG = false;

	@Override
	public int setTitleBackqgoundColor() {
		return TITLE_BACKGROUND_COLOR;
	}

	@Override
	public int setTitleTextColor() {
		return TITLE_TEXT_COLOR;
	}

	@Override
	public int setDVTextColor() {
		return DV_TEXT_COLOR;
	}

	/**
	 * Filled from skin key Z06 in onCreate, so it reads 0 before then.
	 */
	private int DV_NORMAL_TEXT_COLOR;
	/**
	 * Right-hand action bar button. It shows the selected month, opens the month picker, and is
	 * what getActionBarTitle returns.
	 */
	private Button btnRight;
	/**
	 * When true, setVerticalActionBar flips mFgroup once during setup, and the spinner icon uses
	 * the up drawable.
	 */
	private boolean showMenu;
	/**
	 * Initial text of btnRight; it defaults to "--" when the key is absent.
	 */
	private String functionName;
	
	/**
	 * Parallel lists: menuNames.get(i) labels menuIDs.get(i). createMenu loops over
	 * menuIDs.size(), so menuNames needs at least as many entries.
	 */
	private ArrayList<String> menuIDs;
	private ArrayList<String> menuNames;

	@Override
	public int setDVNormalTextColor() {
		return DV_NORMAL_TEXT_COLOR;
	}

	@Override
	public int setDVDataBackgroundColor() {
		return DV_DATA_BACKGROUND_COLOR;
	}

	@Override
	public TextView getActionBarTitle() {
		return btnRight;
	}

	@Override
	public View.OnClickListener titleClickListener() {
		return actionBarTitleClick;
	}

	@Override
	public void setSubTitleVisibleStatus() {
		// This variant hides both the vertical sub-title row and the title time row.
		rootView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.option_t_frame_title_time_layout).setVisibility(View.GONE);
	}

	@Override
	public int setCallPutHeight() {
		return (int) UICalculator.getRatioWidth(activity, 32);
	}

	@Override
	public void setVerticalSelectMonthText(String name, String month, boolean isVertical) {
		// Re-enables btnRight, which the month picker disables just before querying, so the button
		// works again once the result is shown. isVertical is ignored, and no ALL_NAME suffix is
		// added.
		btnRight.setEnabled(true);

		btnRight.setText(String.format("%s%s", month, properties.getProperty("MONTH_NAME")));
		verticalChangeMonthBtn.setText(name);
	}

	@Override
	public void showActionBarTitleSpinnerIco() {
		// The icon direction follows showMenu, not mFgroup. Unlike the V2 frame, this runs in
		// every orientation.
		Drawable dwTemp = null;
		
		if(showMenu)
		{
			dwTemp = Utility.getRes(activity).getDrawable(R.drawable.btn_more_up_v3);
		}
		else
		{			
			dwTemp = Utility.getRes(activity).getDrawable(R.drawable.btn_more_down_v3);
		}		

		dwTemp.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity,ACTIONBAR_TITLE_SPINNER_ICON_SIZE), (int) UICalculator.getRatioWidth(activity, ACTIONBAR_TITLE_SPINNER_ICON_SIZE));
		verticalChangeMonthBtn.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));

		// The icon is removed with zero or one month. A null monthNames keeps the icon.
		if(monthNames != null && monthNames.length <= 1)
		{
			verticalChangeMonthBtn.setCompoundDrawables(null, null, null, null);
		}
		else
		{			
			verticalChangeMonthBtn.setCompoundDrawables(null, null, dwTemp, null);
		}

		getSupportActionBar().setCustomView(actionBarView);
	}

	@Override
	public void setVerticalActionBar() {
		// Action bar views are looked up by tag, not by id.
		Button btnTemp = (Button) actionBarView.findViewWithTag("BtnLeft");
		btnTemp.setBackgroundResource(R.drawable.btn_back_2);
		btnTemp.setText("返回");
		// Fixes the back button's size to the action bar dimension resources, whatever the layout
		// declared.
		ViewGroup.MarginLayoutParams paramsLeft = (ViewGroup.MarginLayoutParams) btnTemp.getLayoutParams();
		paramsLeft.width = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_width);
		paramsLeft.height = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_height);
		btnTemp.setLayoutParams(paramsLeft);
		btnTemp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This variant always deregisters "P".
				PublishTelegram.getInstance().deregister("P");

				updateHandler.removeCallbacksAndMessages(null);
				callAnimationHandler.removeCallbacksAndMessages(null);
				putAnimationHandler.removeCallbacksAndMessages(null);
				activity.onBackPressed();
			}
		});

		btnRight = (Button) actionBarView.findViewWithTag("BtnRight");

		UICalculator.setAutoText(btnRight, functionName, (int) (UICalculator.getWidth(activity) / 2.0f), this.subTitleTextSize, SkinUtility.getColor(SkinKey.Z06));
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog = DialogUtility.showMenuAlertDialog(activity, monthNames, properties.getProperty("CHANGE_MONTH_DIALOG_TITLE", ""), true, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{						
						// The month is the text before the MONTH_NAME property in the chosen
						// entry. An entry without it is kept whole.
						currentMonth = monthNames[position].split(properties.getProperty("MONTH_NAME"))[0];
						// Disables btnRight so it cannot be tapped again while the query runs;
						// setVerticalSelectMonthText turns it back on.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								btnRight.setEnabled(false);
							}
						});
						queryOptEx();
						menuDialog.dismiss();
					}
				});

				menuDialog.show();
			}
		});

		// Each call appends another set of menu TextViews to option_t_header_group2.
		createMenu();

		verticalChangeMonthBtn = (TextView) actionBarView.findViewWithTag("Text");

		verticalChangeMonthBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//タッチ時（タッチ反応ありでon touchする）
				if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					verticalChangeMonthBtn.setTextColor(SkinUtility.getColor(SkinKey.A16));
				}
				
				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap after the colour change.
				return false;
			}
		});
		// Same rule as the spinner icon: with zero or one month the title is not clickable, and
		// null monthNames keeps it clickable.
		if(monthNames != null && monthNames.length <= 1)
		{
			verticalChangeMonthBtn.setOnClickListener(null);
		}
		else
		{
			verticalChangeMonthBtn.setOnClickListener(actionBarTitleClick);
		}
		RelativeLayout.LayoutParams paramsOftitle = (RelativeLayout.LayoutParams) verticalChangeMonthBtn.getLayoutParams();
		// -1 is RelativeLayout.TRUE, so this adds CENTER_HORIZONTAL alongside ALIGN_PARENT_LEFT
		// and a 35-unit left margin. The params object is changed in place and not passed back
		// through setLayoutParams.
		paramsOftitle.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		paramsOftitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsOftitle.leftMargin = (int) UICalculator.getRatioWidth(activity, 35);

		// set default text
		UICalculator.setAutoText(verticalChangeMonthBtn, "--", (int) (UICalculator.getWidth(activity) / 2.0f), this.subTitleTextSize, SkinUtility.getColor(SkinKey.Z06));

		// Hides the right zoom button. verticalUpBtn takes the "BtnZoomDown" view and
		// verticalDnBtn the "BtnZoomUp" view, and no listeners are attached to them here.
		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
		verticalUpBtn = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
		verticalDnBtn = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		
		// Runs the same toggle as a title tap. With mFgroup false it becomes true, so the header
		// group opens with the up icon and A16 text. If true was restored from saved state, the
		// flip closes the group instead.
		if(showMenu)
		{
			mFgroup = !mFgroup;
			Drawable dwTemp = null;
			if(mFgroup)
			{
				dwTemp = this.activity.getResources().getDrawable(R.drawable.btn_more_up_v3);
				dwTemp.setBounds(0, 0, (int) UICalculator.getRatioWidth(this.activity, 16), (int) UICalculator.getRatioWidth(this.activity, 16));
				verticalChangeMonthBtn.setCompoundDrawables(null, null, dwTemp, null);
				verticalChangeMonthBtn.setTextColor(SkinUtility.getColor(SkinKey.A16));
				rootView.findViewById(R.id.option_t_header_group).setVisibility(View.VISIBLE);
			}
			else
			{
				dwTemp = this.activity.getResources().getDrawable(R.drawable.btn_more_down_v3);
				dwTemp.setBounds(0, 0, (int) UICalculator.getRatioWidth(this.activity, 16), (int) UICalculator.getRatioWidth(this.activity, 16));
				verticalChangeMonthBtn.setCompoundDrawables(null, null, dwTemp, null);
				verticalChangeMonthBtn.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				rootView.findViewById(R.id.option_t_header_group).setVisibility(View.GONE);
			}
		}
	}

	private View.OnClickListener actionBarTitleClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Each tap flips mFgroup. When true: up icon, A16 text and the header group VISIBLE.
			// When false: down icon, Z06 text and the group GONE.
			mFgroup = !mFgroup;
			Drawable dwTemp = null;
			if(mFgroup)
			{
				dwTemp = activity.getResources().getDrawable(R.drawable.btn_more_up_v3);
				dwTemp.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 16), (int) UICalculator.getRatioWidth(activity, 16));
				verticalChangeMonthBtn.setCompoundDrawables(null, null, dwTemp, null);
				verticalChangeMonthBtn.setTextColor(SkinUtility.getColor(SkinKey.A16));
				rootView.findViewById(R.id.option_t_header_group).setVisibility(View.VISIBLE);
			}
			else
			{
				dwTemp = activity.getResources().getDrawable(R.drawable.btn_more_down_v3);
				dwTemp.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 16), (int) UICalculator.getRatioWidth(activity, 16));
				verticalChangeMonthBtn.setCompoundDrawables(null, null, dwTemp, null);
				verticalChangeMonthBtn.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				rootView.findViewById(R.id.option_t_header_group).setVisibility(View.GONE);
			}
		}
	};	
	
	@Override	
	public void onCreate(Bundle savedInstanceState) 
	{
		// super.onCreate runs first, and Z06 is read after it.
		super.onCreate(savedInstanceState);
		this.DV_NORMAL_TEXT_COLOR = SkinUtility.getColor(SkinKey.Z06);		
		
		// On first creation mFgroup is not read and stays false. Only a recreated fragment
		// restores it.
		if(savedInstanceState == null) {			
			showMenu = arguments.getBoolean("showMenu", false);
			functionName = arguments.getString("functionName", "--");
			menuIDs = arguments.getStringArrayList("functionIDs");
			menuNames = arguments.getStringArrayList("functionNames");
		} else {
			showMenu = savedInstanceState.getBoolean("showMenu", false);
			functionName = savedInstanceState.getString("functionName", "--");
			mFgroup = savedInstanceState.getBoolean("mFgroup", false);
			menuIDs = savedInstanceState.getStringArrayList("functionIDs");			
			menuNames = savedInstanceState.getStringArrayList("functionNames");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Uses the same keys onCreate reads back, so the state survives recreation unchanged.
		outState.putBoolean("showMenu", showMenu);
		outState.putString("functionName", functionName);
		outState.putBoolean("mFgroup", mFgroup);
		outState.putStringArrayList("functionIDs", menuIDs);
		outState.putStringArrayList("functionNames", menuNames);
	}
	
	private final int TITLE_BACKGROUND_COLOR = 0xff090a0b;
	private final int TITLE_TEXT_COLOR = 0xff777e81;
	private final int DV_TEXT_COLOR = 0xffe9dd14;
	/**
	 * A drawable resource id, not an ARGB value, returned by setDVDataBackgroundColor.
	 */
	private final int DV_DATA_BACKGROUND_COLOR = R.drawable.bg_option_t_frame_v3_title;
	private final int ACTIONBAR_TITLE_SPINNER_ICON_SIZE = 16;
	/**
	 * True while the header group is shown. Both the title click and the showMenu setup flip it.
	 */
	private boolean mFgroup = false;
	
	private void createMenu()
	{
		LinearLayout layGroup = (LinearLayout) rootView.findViewById(R.id.option_t_header_group2);
		// Each entry is one third of the screen width and 48 scaled units tall, with a 1-unit
		// right margin. A single LayoutParams object is shared by every TextView.
		int width = (int)(UICalculator.getWidth(activity) / 3.0f);
		int height = (int)UICalculator.getRatioWidth(activity, 48);
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, height);
		
		textParams.rightMargin = (int)UICalculator.getRatioWidth(activity, 1);

		for(int i = 0; i < menuIDs.size(); i++)
		{
			TextView text = new TextView(activity);			
			text.setLayoutParams(textParams);
			// The tag stores the entry's index, which the click handler parses back. For example,
			// the third entry has tag 2 and selects menuIDs.get(2).
			text.setTag(i);
			text.setGravity(Gravity.CENTER);
			text.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
			UICalculator.setAutoText(text, menuNames.get(i), (int)(UICalculator.getWidth(activity)/3f), UICalculator.getRatioWidth(activity, 20), getResources().getColor(R.color.color_menu_scrollview_text));
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Pops the current frame before building the event.
					getFragmentManager().popBackStack();
					
					int index = Integer.parseInt(v.getTag().toString());
					
					// The outer bundle names the event. Config carries the same keys onCreate
					// reads, so the new frame starts with both lists, the chosen id and name, and
					// showMenu true.
					Bundle event = new Bundle();
					event.putString("FunctionType", "EventManager");

					Bundle data = new Bundle();
					data.putStringArrayList("functionIDs", menuIDs);
					data.putStringArrayList("functionNames", menuNames);
					data.putString("functionID", menuIDs.get(index));
					data.putString("functionName", menuNames.get(index));
					data.putInt("selected", index);
					data.putBoolean("showMenu", true);

					event.putString("FunctionEvent", "OptionTFrame");							
					event.putBundle("Config", data);
					// host performs the switch; with showMenu true, the new frame's setup opens
					// its header group.
					host.doFunctionEvent(event);
				}
			});

			layGroup.addView(text);
		}
	}
}
