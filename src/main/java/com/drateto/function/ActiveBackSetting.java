/*
 * Shows the BaseActiveBack settings screen with its left action-bar button labelled from the BACK
 * message, blank when that message is missing.
 */
package com.drateto.function;

import com.drateto.widget.DratetoActionBarButton;

/**
 * 主動回報設定 (系統設定的 ActiveBack 列)：標題列左鍵為返回
 */
public class ActiveBackSetting extends BaseActiveBack {

	@Override
	protected void initActionBar() {
		backButton = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
		backButton.setText(messageProperties.getProperty("BACK", ""));
	}
}
