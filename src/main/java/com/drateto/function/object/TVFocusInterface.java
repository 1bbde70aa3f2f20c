/*
 * Callbacks for gaining or losing focus and for each arrow key and back press.
 */
package com.drateto.function.object;

public interface TVFocusInterface {
	public void onFocus();
	public void onCancelFocus();
	public void onKeyUp();
	public void onKeyDown();
	public void onKeyLeft();
	public void onKeyRight();
	public void onBackKey();
}
