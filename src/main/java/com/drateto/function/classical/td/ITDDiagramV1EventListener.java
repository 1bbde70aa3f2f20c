/*
 * Passes a MotionEvent together with a separate integer action code to a listener.
 */
package com.drateto.function.classical.td;

import android.view.MotionEvent;

public interface ITDDiagramV1EventListener {
	
    public void notifyTDViewTouchAction(MotionEvent event, int action);
}
