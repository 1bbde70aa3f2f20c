/*
 * On click, dismisses the assigned popup window and then hides the keyboard for DratetoPopwindow's
 * shared search content view; set both fields before use.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.drateto.variable.utility.CommonUtility;

class DismissAndHideKeyboardClickListener implements View.OnClickListener {
	PopupWindow window;
	Activity activity;

	@Override
	public void onClick(View v) {
		window.dismiss();
		CommonUtility.hiddenKeyboard(activity, DratetoPopwindow.commonSearchContentView);
	}
}
