/*
 * Supplies the V2 look of the option T frame by overriding BaseOptionTFrame hooks: fixed title and
 * data colours, a call/put row height scaled from screen width, and an action bar whose back,
 * previous, next and title controls are wired here. The previous and next buttons and the month
 * dialog all change state inherited from the base class (optionProductsIndex, currentMonth,
 * isAllMonth) and then call queryOptEx to reload. setVerticalSelectMonthText then renders the
 * chosen product and month. Within this class verticalChangeMonthBtn is assigned only in
 * setVerticalActionBar, so the title and icon methods rely on that method having run.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.utility.DialogUtility;

public class OptionTFrameV2 extends BaseOptionTFrame {
	
	private final String TAG = "OptionTFrameV2";
	private final boolean DEBUG = false;
	/**
	 * ARGB constants returned unchanged by the matching colour hooks below.
	 */
	private final int TITLE_BACKGROUND_COLOR = 0xff529ab5;
	private final int TITLE_TEXT_COLOR = 0xffffffff;
	private final int DV_NORMAL_TEXT_COLOR = 0xffffff00;
	private final int DV_TEXT_COLOR = 0xffffa421;
	/**
	 * Holds a drawable resource id, not an ARGB value, although setDVDataBackgroundColor returns
	 * it.
	 */
	private final int DV_DATA_BACKGROUND_COLOR = R.drawable.bg_option_t_frame_v2_title;

	@Override
	public int setTitleBackqgoundColor()
	{
		return TITLE_BACKGROUND_COLOR;
	}


	@Override
	public int setTitleTextColor()
	{
		return TITLE_TEXT_COLOR;
	}


	@Override
	public int setDVNormalTextColor()
	{
		return DV_NORMAL_TEXT_COLOR;
	}


	@Override
	public int setDVTextColor()
	{
		return DV_TEXT_COLOR;
	}


	@Override
	public int setDVDataBackgroundColor()
	{
		return DV_DATA_BACKGROUND_COLOR;
	}


	@Override
	public TextView getActionBarTitle()
	{
		return verticalChangeMonthBtn;
	}


	@Override
	public View.OnClickListener titleClickListener()
	{
		return actionBarTitleClick;
	}


	@Override
	public void setSubTitleVisibleStatus()
	{
		// This variant keeps both the vertical sub-title row and the title time row visible.
		rootView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.option_t_frame_title_time_layout).setVisibility(View.VISIBLE);
	}


	@Override
	public int setCallPutHeight()
	{
		// Row height is 24 units passed through UICalculator.getRatioWidth, so it follows the
		// activity's width rather than a fixed pixel count.
		return (int) UICalculator.getRatioWidth(this.activity, 24);
	}


	/**
	 * The label is name, month and the MONTH_NAME property, with ALL_NAME appended when isAllMonth
	 * is set. For example, name "X" and month "03" give "X03" followed by those properties.
	 * Non-vertical text goes to changeMonthBtn and is limited to one sixth of the screen width.
	 * Vertical text goes to verticalChangeMonthBtn and is limited to half the width.
	 */
	@Override
	public void setVerticalSelectMonthText(String name, String month, boolean isVertical)
	{
		if(!isVertical)
		{
			if(isAllMonth)
			{
				UICalculator.setAutoText(changeMonthBtn, String.format("%s%s%s", name, month, properties.getProperty("MONTH_NAME") + properties.getProperty("ALL_NAME")), (int) UICalculator.getWidth(this.activity) / 6, buttonTextSize, Color.WHITE);	
			}
			else
			{
				UICalculator.setAutoText(changeMonthBtn, String.format("%s%s%s", name, month, properties.getProperty("MONTH_NAME")), (int) UICalculator.getWidth(this.activity) / 6, buttonTextSize, Color.WHITE);
			}
		}
		else
		{
			// With more than one month, 30 scaled units are taken off the width limit, matching
			// the 25-unit icon plus 5-unit padding that showActionBarTitleSpinnerIco attaches in
			// the same case.
			if(monthNames.length > 1)
			{
				if(isAllMonth)
				{
					UICalculator.setAutoText(verticalChangeMonthBtn, String.format("%s%s%s", name, month, properties.getProperty("MONTH_NAME") + properties.getProperty("ALL_NAME")), (int) (UICalculator.getWidth(this.activity) / 2.0f) - (int) UICalculator.getRatioWidth(this.activity, 30), subTitleTextSize, Color.WHITE);
				}
				else
				{
					UICalculator.setAutoText(verticalChangeMonthBtn, String.format("%s%s%s", name, month, properties.getProperty("MONTH_NAME")), (int) (UICalculator.getWidth(this.activity) / 2.0f) - (int) UICalculator.getRatioWidth(this.activity, 30), subTitleTextSize, Color.WHITE);
				}
			}
			else
			{
				if(isAllMonth)
				{
					UICalculator.setAutoText(verticalChangeMonthBtn, String.format("%s%s%s", name, month, properties.getProperty("MONTH_NAME") + properties.getProperty("ALL_NAME")), (int) (UICalculator.getWidth(this.activity) / 2.0f), subTitleTextSize, Color.WHITE);
				}
				else
				{
					UICalculator.setAutoText(verticalChangeMonthBtn, String.format("%s%s%s", name, month, properties.getProperty("MONTH_NAME")), (int) (UICalculator.getWidth(this.activity) / 2.0f), subTitleTextSize, Color.WHITE);
				}
			}
		}		
	}


	@Override
	public void showActionBarTitleSpinnerIco()
	{
		// Nothing happens outside portrait. In portrait the right-hand icon is attached only when
		// there is more than one month, and the custom view is set again in both branches.
		if(isPortrait)
		{
			if(monthNames.length > 1)
			{
				Drawable dwTemp2 = Utility.getRes(activity).getDrawable(R.drawable.ic_link);
				dwTemp2.setBounds(0, 0, (int) UICalculator.getRatioWidth(this.activity, 25), (int) UICalculator.getRatioWidth(this.activity, 25));
				verticalChangeMonthBtn.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(this.activity, 5));
				verticalChangeMonthBtn.setCompoundDrawables(null, null, dwTemp2, null);
				getSupportActionBar().setCustomView(actionBarView);
			}
			else
			{
				Drawable dwTemp2 = Utility.getRes(activity).getDrawable(R.drawable.ic_link);
				dwTemp2.setBounds(0, 0, (int) UICalculator.getRatioWidth(this.activity, 25), (int) UICalculator.getRatioWidth(this.activity, 25));
				verticalChangeMonthBtn.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(this.activity, 5));
				verticalChangeMonthBtn.setCompoundDrawables(null, null, null, null);
				getSupportActionBar().setCustomView(actionBarView);	
			}
		}
	}


	@Override
	public void setVerticalActionBar()
	{
		DratetoActionBarButton btnTemp = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
		btnTemp.setText(properties.getProperty("BACK", ""));
		btnTemp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The deregistration key is chosen by isOsf.
				if(isOsf) {
					PublishTelegram.getInstance().deregister("e");
				} else {
					PublishTelegram.getInstance().deregister("P");
				}
				
				// Passing null to removeCallbacksAndMessages drops every pending message and
				// callback on each handler, so no queued update or animation runs after the frame
				// is left.
				updateHandler.removeCallbacksAndMessages(null);
				callAnimationHandler.removeCallbacksAndMessages(null);
				putAnimationHandler.removeCallbacksAndMessages(null);
				activity.onBackPressed();
			}
		});
		
		verticalChangeMonthBtn = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		verticalChangeMonthBtn.setContentDescription("標題切換商品");
		verticalChangeMonthBtn.setGravity(Gravity.CENTER);

		// Placeholder text until setVerticalSelectMonthText supplies the real label.
		UICalculator.setAutoText(verticalChangeMonthBtn, "--", (int) (UICalculator.getWidth(this.activity) / 2.0f), this.subTitleTextSize, Color.WHITE);
		// With zero or one month there is nothing to pick, so the title is not clickable. A null
		// monthNames takes the else branch and stays clickable.
		if(monthNames != null && monthNames.length <= 1)
		{
			verticalChangeMonthBtn.setOnClickListener(null);
		}
		else
		{
			verticalChangeMonthBtn.setOnClickListener(actionBarTitleClick);	
		}
 		
		verticalUpBtn = actionBarView.findViewById(R.id.actionbar_zoom_left);
		((DratetoActionBarButton) this.verticalUpBtn).setText(activity.getResources().getString(R.string.BtnPageUp));
		verticalUpBtn.setContentDescription("上一個商品");
		verticalUpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back one product, clamped at 0 (index 3 becomes 2, index 0 stays 0). It
				// clears isAllMonth and currentMonth so the query is made with an empty month.
				switchBtnStatus(true);
				isAllMonth = false;
				if(optionProductsIndex <= 0){
					optionProductsIndex = 0;
				}else{
					optionProductsIndex = optionProductsIndex - 1;
				}
				currentMonth = "";
				queryOptEx();
			}
		});

		verticalDnBtn = actionBarView.findViewById(R.id.actionbar_zoom_right);
		((DratetoActionBarButton) this.verticalDnBtn).setText(activity.getResources().getString(R.string.BtnPageDown));
		verticalDnBtn.setContentDescription("下一個商品");
		verticalDnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchBtnStatus(true);
				isAllMonth = false;
				// Clamped at the last index: with 5 ids, index 4 stays 4. With an empty
				// functionIds the clamp sets the index to -1.
				if(optionProductsIndex >= functionIds.size()-1){
					optionProductsIndex = functionIds.size()-1;
				}
				else{
					optionProductsIndex = optionProductsIndex + 1;
				}
				currentMonth = "";
				queryOptEx();
			}
		});
		// setDisplayOptions replaces the whole option mask, so only the custom view flag remains
		// set.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private View.OnClickListener actionBarTitleClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuDialog = DialogUtility.showMenuAlertDialog(activity, monthNames, properties.getProperty("CHANGE_MONTH_DIALOG_TITLE", ""), true, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// An entry containing the ALL_NAME property switches to the all-months label
					// and query.
					if(monthNames[position].contains(properties.getProperty("ALL_NAME")))
					{
						isAllMonth = true;
					}
					else
					{
						isAllMonth = false;
					}
					
					// Keeps the text before the first 月, so "03月" gives "03". An entry without
					// that character is kept whole.
					currentMonth = monthNames[position].split("月")[0];
					queryOptEx();
					// menuDialog is assigned before show, so this listener can dismiss the same
					// dialog after starting the query.
					menuDialog.dismiss();
				}
			});
			
			menuDialog.show();
		}
	};

}
