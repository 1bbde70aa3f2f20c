/*
 * Dark-skinned variant of the commission order popup: the constructors pass their arguments to
 * BaseCommonCommissionOrder, and the styling hooks return the white popup shape for items, a black
 * iOS-style close button, the popup background drawable for list and root, and a green sell button
 * beside a red buy button, with item text in skin colour Z05. getView exposes the base's
 * layoutView.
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

public class CommonCommissionOrderV2 extends BaseCommonCommissionOrder {
	
	public CommonCommissionOrderV2(Context context){
		super(context);
	}
	
	public CommonCommissionOrderV2(Activity activity, STKItem stk, IFunction function, Bundle config){
		super(activity, stk, function, config);
	}
	
	public View getView(){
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
	protected int getCloseButtonBackground() {
		return R.drawable.selector_btn_ios_black;
	}

	@Override
	protected int getListBackground() {
		return R.drawable.shape_popup_background_01;
	}

	@Override
	protected int getRootBackgroundColor() {
		return R.drawable.shape_popup_background_01;
	}

	@Override
	protected int getSellOutBackground() {
		return R.drawable.selector_btn_ios_green;
	}

	@Override
	protected int getBuyInBackground() {
		return R.drawable.selector_btn_ios_red;
	}

}
