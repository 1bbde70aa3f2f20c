package com.drateto.widget.object;

import android.view.View;

/**
 * Interface for initiating a drag within a view or specific {@link DragSource}.
 *
 */
public interface DragController {
	
    /**
     * Interface that gets notified when a drag starts and stops.
     */    
    interface DragListener {
    	
        /**
         * A drag has begun
         */
    	void onDragStart(View view, DragSource source, Object info, int dragAction);
        
        /**
         * A drag has ended
         */
    	void onDragEnd();
    }
    
    /**
     * Values accepted by startDrag's dragAction parameter. Listeners receive the same value in
     * onDragStart.
     */
    static final int DRAG_ACTION_MOVE = 0;
    static final int DRAG_ACTION_COPY = 1;
    
    /**
     * Starts a drag.
     *
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *                   {@link #DRAG_ACTION_COPY}
     */
    void startDrag(View v, DragSource source, Object dragInfo, int dragAction);
}
