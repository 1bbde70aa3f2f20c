/*
 * Supplies the dark-skinned variant of the add-to-custom-list popup by overriding the styling
 * hooks of BaseCommonAddCustomView with popup drawables, skin text colours and a visible count.
 * initHeader wires the close button found in contentView, initData fills titleList with the custom
 * list names for the base's customListType, and getTitleText picks the stock's code or name. The
 * constructors pass straight to the base, and these overrides dereference the base's contentView,
 * activity, messageProperties and stkItem, so those must be set before the hooks run.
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
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class CommonAddCustomViewV2 extends BaseCommonAddCustomView {

	private final String TAG = "CommonAddCustomViewV2";
	private final boolean DEBUG = false;

	public CommonAddCustomViewV2(Context context) {
		super(context);
	}

	public CommonAddCustomViewV2(Activity activity, IFunction function, Bundle config, STKItem stkitem) {
		super(activity, function, config, stkitem);
	}

	@Override
	protected void initHeader() {
		// The button height is the ratio width for 40 units, and the CLOSE message is fitted into
		// a quarter of getWidth at a 14-unit text size; the int cast happens before the division,
		// so if getWidth returns 1081 the label box is 270 pixels.
		headerButton = (Button)contentView.findViewById(R.id.head_close_button);
		headerButton.setBackgroundResource(R.drawable.selector_btn_ios_black);
		headerButton.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 40);
		UICalculator.setAutoText(headerButton, messageProperties.getProperty("CLOSE"), (int)UICalculator.getWidth(activity) / 4, UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		headerButton.setVisibility(View.VISIBLE);
		// The accessibility description is a fixed string, independent of the localized CLOSE
		// label.
		headerButton.setContentDescription("關閉");
	}

	/**
	 * Empty: this variant adds no list view setup of its own.
	 */
	@Override
	protected void initListView() {
		
	}

	public View getView() {
		return contentView;
	}

	@Override
	protected void initData() {
		// Names are filtered by the customListType held in the base, unlike V3 and V4, which ask
		// for CustomListType.ALL.
		titleList = CustomStockUtilityV2.getListNameArray(activity, customListType);
	}

	@Override
	protected int getItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z05);
	}

	@Override
	protected int getItemBackgroundResource() {
		return R.drawable.shape_popup_background_white;
	}

	@Override
	protected int getListBackgroundResource() {
		return R.drawable.shape_popup_background_01;
	}

	@Override
	protected int getContentBackgroundResource() {
		return R.drawable.shape_popup_background_01;
	}

	/**
	 * A null marketType falls to the name branch, so marketType "12" yields stkItem.code while
	 * "01" or null yields stkItem.name.
	 */
	@Override
	protected String getTitleText() {
		// 市場別 11、12、13 以代碼作為標題
		if (stkItem.marketType != null
				&& (stkItem.marketType.equals("11")
				|| stkItem.marketType.equals("12")
				|| stkItem.marketType.equals("13"))) {
			return stkItem.code;
		} else {
			return stkItem.name;
		}
	}

	@Override
	protected int getHeaderBackgroundResource() {
		return R.drawable.selector_btn_ios_black;
	}

	/**
	 * Disabled entries use the platform dark gray rather than a skin colour.
	 */
	@Override
	protected int getDisabledTextColor() {
		return Color.DKGRAY;
	}

	@Override
	protected int getCountVisibility() {
		return View.VISIBLE;
	}
}
