/*
 * Scroll callback with one overload per view type, each given the view, its new x, y and its
 * previous oldx, oldy.
 */
package com.drateto.widget.object;

import com.drateto.widget.ObservableHScrollView;
import com.drateto.widget.ObservableScrollView;

public interface ScrollViewListener {

	void onScrollChanged(ObservableHScrollView scrollView, int x, int y, int oldx, int oldy);
    
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
