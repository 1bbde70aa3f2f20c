/*
 * Skin-coloured variant of the commission order popup: the constructors pass through to
 * BaseCommonCommissionOrder, and the hooks return dark gray item text, the add-custom item
 * drawable and the V3 popup head drawable for the list. The close, sell and buy backgrounds come
 * from skin keys W01, W04 and W02, and getView exposes the base's layoutView.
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

public class CommonCommissionOrderV3 extends BaseCommonCommissionOrder {
	
	public CommonCommissionOrderV3(Context context){
		super(context);
	}
	
	public CommonCommissionOrderV3(Activity activity, STKItem stk, IFunction function, Bundle config){
		super(activity, stk, function, config);
	}
	
	public View getView(){
		return layoutView;
	}

	@Override
	protected int getItemTextColor() {
		return Color.DKGRAY;
	}

	@Override
	protected int getItemBackground() {
		return R.drawable.bg_item_common_add_custom;
	}

	@Override
	protected int getCloseButtonBackground() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected int getListBackground() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	@Override
	protected int getRootBackgroundColor() {
		// A fixed opaque ARGB colour literal rather than a skin key.
		return 0xff1a2125;
	}

	@Override
	protected int getSellOutBackground() {
		return SkinUtility.getColor(SkinKey.W04);
	}

	@Override
	protected int getBuyInBackground() {
		return SkinUtility.getColor(SkinKey.W02);
	}
}
