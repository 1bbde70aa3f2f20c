/*
 * A Spinner that reports its drop-down opening and closing to a listener, and re-fires item
 * selection when the same position is chosen again. performClick sets an open flag and signals
 * opened. When the window regains focus while that flag is set, performClosedEvent clears it and
 * signals closed, so focus reports one close per open.
 */
package com.drateto.trade.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomGetPriceSpinner extends Spinner
{
    private static final String TAG = "CustomGetPriceSpinner";
    /**
     * May stay null, in which case open and close only update the flag.
     */
    private OnSpinnerEventsListener mListener;
    /**
     * True from performClick until performClosedEvent runs.
     */
    private boolean mOpenInitiated = false;

    public boolean hasBeenOpened()
    {
        return mOpenInitiated;
    }

    public interface OnSpinnerEventsListener
    {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    public CustomGetPriceSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomGetPriceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomGetPriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGetPriceSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomGetPriceSpinner(Context context) {
        super(context);
    }

    @Override
    public void setSelection(int position) {
        // Read before super.setSelection, because the base Spinner does not notify on an unchanged
        // position; for example, choosing 2 while 2 is selected still calls onItemSelected here.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Same re-fire rule as the one-argument overload, with animate passed through.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }

    @Override
    public boolean performClick() {
        // register that the Spinner was opened so we have a status
        // indicator for the activity(which may lose focus for some other
        // reasons)
        mOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(
            OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;

    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus after an open is taken as the popup closing.
        if(hasBeenOpened() && hasFocus)
        {
            performClosedEvent();
        }
    }

    /**
     * Propagate the closed Spinner event to the listener from outside.
     */
    public void performClosedEvent()
    {
        // Cleared first so a later focus gain does not report a second close.
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed();
        }
    }

}
