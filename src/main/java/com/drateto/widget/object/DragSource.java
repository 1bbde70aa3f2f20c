package com.drateto.widget.object;

import android.view.View;

/** 
 * Interface defining an object that can originate a drag.
 *
 */
public interface DragSource {

    /**
     * Signals that the dragging is complete.
     */
    void onDropCompleted(View target, boolean success);

}
