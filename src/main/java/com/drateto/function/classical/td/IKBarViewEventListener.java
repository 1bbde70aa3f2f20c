/*
 * Passes a MotionEvent together with a separate integer action code to a listener.
 */
package com.drateto.function.classical.td;

import android.view.MotionEvent;

public interface IKBarViewEventListener {

	public void notifyKBarViewTouchAction(MotionEvent event,int touchAction);
	
}
