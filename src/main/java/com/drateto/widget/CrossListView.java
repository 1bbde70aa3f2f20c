/*
 * Pairs two expandable lists so that a gesture on either one is replayed on the other. A list that
 * receives a touch directly passes each event to its partner through the two-argument
 * dispatchTouchEvent, which records the sender. While a sender is recorded, the partner intercepts
 * and consumes every event itself instead of passing it to its rows. isTouch tells whether the
 * latest event reached this list directly or was forwarded.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

public class CrossListView extends ExpandableListView{
	private static final String TAG = "CrossListView";
	private CrossListView otherListView;
	private View touchSource;
	private boolean isTouch;
	private boolean DEBUG = false;
	
	public CrossListView(Context context) {
		super(context);
	}

	public CrossListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrossListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void dispatchTouchEvent(View source, MotionEvent ev) {
		// Recording the sender first means the partner sees touchSource set and does not forward
		// the event back, which would otherwise bounce between the lists forever.
		touchSource = source;
		dispatchTouchEvent(ev);
	}

	public boolean isTouch(){
		return isTouch;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		if(touchSource != null){
			super.onInterceptTouchEvent(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(touchSource != null){
			super.onTouchEvent(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	
	public void setOtherListView(CrossListView listView) {
		otherListView = listView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if(DEBUG){
			if(touchSource == null)
				Log.d(TAG, "dispatch ThisListView:" + ev.getAction());
			else
				Log.d(TAG, "dispatch OtherListView:" + ev.getAction());
		}
		
		// otherListView must be set through setOtherListView before any touch arrives, or
		// forwarding throws NullPointerException.
		if(touchSource == null){
			isTouch = true;
			otherListView.dispatchTouchEvent(this, ev);
		}
		else
			isTouch = false;
		
        if( ev.getAction() == MotionEvent.ACTION_UP || 
            ev.getAction() == MotionEvent.ACTION_CANCEL ||
            ev.getAction() == MotionEvent.ACTION_OUTSIDE){

        	// Clearing the sender when the gesture ends lets the next gesture on either list start
        	// as a direct touch.
        	touchSource = null;
        }
        
		return super.dispatchTouchEvent(ev);
	}
	
}
