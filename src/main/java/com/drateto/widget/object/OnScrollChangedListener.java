/*
 * Callbacks for finger release, scroll stop, and ongoing scrolling with a mode flag.
 */
package com.drateto.widget.object;

public interface OnScrollChangedListener {
	/**
	 * 鬆開手指
	 */
	void onTapUp();

	void onStop();

	void onScrolling(boolean isQuoteScrollMode);
}
