package com.drateto.function.util;

import android.app.Activity;
import android.widget.PopupWindow;

import com.drateto.variable.utility.CommonUtility;

/**
 * On dismiss, hides the keyboard opened for DratetoPopwindow's shared search content view.
 */
class HideKeyboardOnDismissListener implements PopupWindow.OnDismissListener {

	Activity activity;

	@Override
	public void onDismiss() {
		CommonUtility.hiddenKeyboard(activity, DratetoPopwindow.commonSearchContentView);
	}
}
