/*
 * Skin-coloured variant of the common menu popup: the constructor passes through to
 * BaseCommonMenuView, and the hooks return the add-custom item drawable with dark gray text, the
 * V3 popup head drawable for list and layout, and skin colour W01 for the add-custom and close
 * backgrounds. There is no isFilter constructor, so instances are built only through the base's
 * four-argument constructor.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

public class CommonMenuViewV3  extends BaseCommonMenuView{
	
	private final String TAG = "CommonMenuViewV3";
	private final boolean DEBUG = false;
	
	private Activity activity;
	private STKItem stk;
	
	public CommonMenuViewV3(Context context) {
		super(context);
	}

	public CommonMenuViewV3(Activity activity, STKItem stk, IFunction function,
			Bundle config) {
		super(activity, stk, function, config);

	}

	public View getView(){
		return layoutView;
	}

	@Override
	protected int getItemBackground() {
		return R.drawable.bg_item_common_add_custom;
	}

	@Override
	protected int getAddCustomBackground() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected int getListBackground() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	@Override
	protected int getCloseBackground() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected int getLayoutBackground() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	@Override
	protected int getItemTextColor() {
		return Color.DKGRAY;
	}
}
