/*
 * On click, dismisses the assigned popup and hides the keyboard for DratetoPopwindow's shared
 * search content view; activity and window must both be set before the first click.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.drateto.variable.utility.CommonUtility;

class DismissAndHideKeyboardCloseClickListener implements View.OnClickListener {

    Activity activity;
    PopupWindow window;

    @Override
    public void onClick(View v) {
        window.dismiss();
        CommonUtility.hiddenKeyboard(activity, DratetoPopwindow.commonSearchContentView);
    }
}
