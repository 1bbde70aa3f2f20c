/*
 * Dark-skinned variant of the common menu popup: both constructors pass through to
 * BaseCommonMenuView, the second also forwarding an isFilter flag. The hooks return the white item
 * shape, black iOS-style backgrounds for the add-custom and close buttons, and the popup
 * background drawable for list and layout, with item text in skin colour Z05. getView returns the
 * base's layoutView.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

public class CommonMenuViewV2 extends BaseCommonMenuView{

	private final String TAG = "CommonMenuViewV2";
	private final boolean DEBUG = false;

	private Activity activity;
	private STKItem stk;

	public CommonMenuViewV2(Context context) {
		super(context);
	}

	public CommonMenuViewV2(Activity activity, STKItem stk, IFunction function,
			Bundle config) {
		super(activity, stk, function, config);

	}

	public CommonMenuViewV2(Activity activity, STKItem stk, IFunction function,
			Bundle config, boolean isFilter) {
		super(activity, stk, function, config, isFilter);

	}

	public View getView() {
		return layoutView;
	}

	@Override
	protected int getItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z05);
	}

	@Override
	protected int getItemBackground() {
		return R.drawable.shape_popup_background_white;
	}

	@Override
	protected int getAddCustomBackground() {
		return R.drawable.selector_btn_ios_black;
	}

	@Override
	protected int getListBackground() {
		return R.drawable.shape_popup_background_01;
	}

	@Override
	protected int getCloseBackground() {
		return R.drawable.selector_btn_ios_black;
	}

	@Override
	protected int getLayoutBackground() {
		return R.drawable.shape_popup_background_01;
	}

}
