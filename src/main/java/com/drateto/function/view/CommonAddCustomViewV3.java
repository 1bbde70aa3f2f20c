/*
 * Gives the add-to-custom-list popup a skin-coloured variant by overriding
 * BaseCommonAddCustomView's hooks: the header and close button take the W01 skin value, items use
 * the add-custom item drawable with dark gray text, and disabled text uses skin Z06. initHeader
 * configures the close button in the base's contentView, and initData loads the names of every
 * custom list, whatever list type the base holds. The title is always the stock name.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drateto.function.R;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class CommonAddCustomViewV3 extends BaseCommonAddCustomView {

	private final String TAG = "CommonAddCustomViewV3";
	private final boolean DEBUG = false;

	public CommonAddCustomViewV3(Context context) {
		super(context);
	}

	public CommonAddCustomViewV3(Activity activity, IFunction function, Bundle config, STKItem stkItem) {
		super(activity, function, config, stkItem);
	}

	@Override
	protected void initHeader() {
		// Sized like the other variants: 40-unit ratio height, a label box one truncated quarter
		// of getWidth wide, and a 14-unit text size.
		headerButton = (Button)contentView.findViewById(R.id.head_close_button);
		headerButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
		headerButton.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 40);
		UICalculator.setAutoText(headerButton, messageProperties.getProperty("CLOSE"), (int)UICalculator.getWidth(activity) / 4, UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		headerButton.setVisibility(View.VISIBLE);
	}

	/**
	 * No list view changes in this variant.
	 */
	@Override
	protected void initListView() {
		
	}

	public View getView() {
		return contentView;
	}

	@Override
	protected void initData() {
		// CustomListType.ALL means every custom list is offered regardless of customListType.
		titleList = CustomStockUtilityV2.getListNameArray(activity, EnumSet.CustomListType.ALL);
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
		// There is no marketType check here, so even stocks that V2 titles by code are titled by
		// name.
		return stkItem.name;
	}

	@Override
	protected int getHeaderBackgroundResource() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected int getDisabledTextColor() {
		// Disabled text takes the same Z06 skin colour as the close label.
		return SkinUtility.getColor(SkinKey.Z06);
	}

	@Override
	protected int getCountVisibility() {
		return View.VISIBLE;
	}
}
