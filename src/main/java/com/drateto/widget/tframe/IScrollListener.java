/*
 * Receives scroll deltas; TFrameView implements it and TFrameScroller calls it during flings.
 */
package com.drateto.widget.tframe;

public interface IScrollListener {
	
	public void setupScreen(float temp_X, float temp_Y);
	
}
