package com.drateto.widget.object;

/**
 * Interface for scrolling on drag events.
 * 
 */
public interface DragScroller {

    /**
     * Scroll to the left
     */
    void scrollLeft();

    /**
     * Scroll to the right
     */
    void scrollRight();
}
