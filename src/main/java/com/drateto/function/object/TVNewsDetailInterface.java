/*
 * Two callbacks, one for a left key press, one for right.
 */
package com.drateto.function.object;

public interface TVNewsDetailInterface {
	public void onKeyDownLeft();
	public void onKeyDownRight();
}
