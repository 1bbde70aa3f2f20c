/*
 * Shows the add-to-custom-list popup with the close control at the bottom: initHeader sets up
 * bottom_close_button as rightButton, and initListView strips the list margins and styles the
 * bottom bar with the item drawable and a dark gray underline. initData loads every custom list
 * name, the title comes from a fixed message key rather than the stock, and getCountVisibility
 * hides the count. All setup goes through BaseCommonAddCustomView hooks using the base's
 * contentView, activity and messageProperties.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drateto.function.R;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class CommonAddCustomViewV4 extends BaseCommonAddCustomView {

	private final String TAG = "CommonAddCustomViewV4";
	private final boolean DEBUG = false;
	private final String LIMIT_TEXT_COLOR = "#ff5c6265";

	public CommonAddCustomViewV4(Context context) {
		super(context);
	}

	public CommonAddCustomViewV4(Activity activity, IFunction function, Bundle config, STKItem stkItem) {
		super(activity, function, config, stkItem);
	}

	@Override
	protected void initHeader() {
		// Assigns rightButton, the bottom close button, rather than headerButton.
		rightButton = (Button)contentView.findViewById(R.id.bottom_close_button);
		rightButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
		rightButton.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 40);
		// The label box is getWidth minus the ratio width of 10, truncated after the subtraction,
		// with a 20-unit text size; if getWidth is 1080 and the 10-unit ratio width is 30, the box
		// is 1050 pixels.
		UICalculator.setAutoText(rightButton, messageProperties.getProperty("CLOSE"), (int)(UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 10)) , UICalculator.getRatioWidth(activity, 20), SkinUtility.getColor(SkinKey.Z06));
		rightButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListView() {
		// The listview's params are cast to LinearLayout.LayoutParams, so in this layout the list
		// must sit inside a LinearLayout or the cast throws; zeroing all four margins lets it
		// reach its container's edges.
		LinearLayout.LayoutParams list_params = (LinearLayout.LayoutParams)((ListView)contentView.findViewById(R.id.listview)).getLayoutParams();
		list_params.setMargins(0, 0, 0, 0);
		((LinearLayout)contentView.findViewById(R.id.bottom_close_button_layout)).setBackgroundResource(getItemBackgroundResource());
		// The underline under the bottom bar is coloured dark gray and then made visible here.
		contentView.findViewById(R.id.bottom_close_button_layout_underline).setBackgroundColor(Color.DKGRAY);
		contentView.findViewById(R.id.bottom_close_button_layout_underline).setVisibility(View.VISIBLE);
	}

	public View getView() {
		return contentView;
	}


	@Override
	protected void initData() {
		// titleList ends up holding the ALL list-name array from the final call; when there are no
		// lists, the loop never runs and titleList stays the empty ArrayList created here.
		int listSize = CustomStockUtilityV2.getListNameArray(activity, EnumSet.CustomListType.ALL).size();
		titleList = new ArrayList<String>();
		for (int i = 0; i < listSize; i++) {
			titleList = CustomStockUtilityV2.getListNameArray(activity, EnumSet.CustomListType.ALL);
		}
	}

	@Override
	protected int getItemTextColor() {
		return Color.DKGRAY;
	}

	@Override
	protected int getItemBackgroundResource() {
		return R.drawable.bg_item_common_add_custom;
	}

	@Override
	protected int getListBackgroundResource() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	@Override
	protected int getContentBackgroundResource() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	@Override
	protected String getTitleText() {
		// The title is the localized BASE_COMMON_SEARCH_VIEW_V2_CUSTOM_TITLE message, independent
		// of stkItem.
		return messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_CUSTOM_TITLE");
	}

	@Override
	protected int getHeaderBackgroundResource() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected int getDisabledTextColor() {
		// Parses the same ARGB string as LIMIT_TEXT_COLOR on each call.
		return Color.parseColor("#ff5c6265");
	}

	@Override
	protected int getCountVisibility() {
		// GONE hides the count and frees its space, unlike INVISIBLE.
		return View.GONE;
	}
}
