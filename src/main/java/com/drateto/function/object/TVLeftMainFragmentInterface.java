/*
 * Single callback asking the implementer to move focus to its back button.
 */
package com.drateto.function.object;

public interface TVLeftMainFragmentInterface {
	public void onFocusBackButton();
}
