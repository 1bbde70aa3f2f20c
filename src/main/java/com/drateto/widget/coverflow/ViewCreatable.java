/*
 * Contract for building a view per position and reporting the created view's width and height.
 */
package com.drateto.widget.coverflow;

import android.view.View;
import android.view.ViewGroup;

public interface ViewCreatable {
	public View onViewCreated(ViewGroup parent, int position);
	public int getCreatedHeight();
	public int getCreatedWidth();
}
