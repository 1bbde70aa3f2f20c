/*
 * Callback contract with one hook for reacting to a popup window being dismissed.
 */
package com.drateto.function.object;

public interface DratetoPopupwindowInterface {
	void onDismissPopupwindow();
}
