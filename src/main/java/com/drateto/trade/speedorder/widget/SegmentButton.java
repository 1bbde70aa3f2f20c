/*
 * A button that stays checked once clicked, for use as one choice in a segmented group. Clicking
 * an unchecked button checks it, marks it selected for state drawables, notifies the listener with
 * true, then runs the normal click handling. Clicking a button that is already checked does
 * nothing and returns true. Unchecking happens only through setChecked(false), which also notifies
 * the listener.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.drateto.trade.R;

public class SegmentButton extends Button {

    private Context mContext;
    private boolean isChecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;


    public SegmentButton(Context context){
        this(context, null);
    }

    public SegmentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialAttributes(attrs);
    }

    public SegmentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initialAttributes(attrs);
    }

    private void initialAttributes(AttributeSet attrs){
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.SegmentButton);
        try {
            // Applies the XML checked attribute, false by default. No listener can be set yet, so
            // nothing is notified.
            setChecked(ta.getBoolean(R.styleable.SegmentButton_checked, false));
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            ta.recycle();
        }

    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return mOnCheckedChangeListener;
    }

    public boolean isChecked(){
        return isChecked;
    }


    @Override
    public boolean performClick() {

        // an already checked button consumes the click without further handling
        if(isChecked){
            // Returns before super.performClick, so click listeners do not fire for a button that
            // is already checked.
            return true;
        }

        setChecked(true);
        if(mOnCheckedChangeListener != null){
            // The true notification comes only from here, because setChecked reports changes to
            // false only.
            mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
        }

        return super.performClick();
    }

    public void setChecked(boolean checked){
        isChecked = checked;
        // The selected state mirrors the checked flag, so selector drawables can style the checked
        // segment.
        setSelected(isChecked);
        // Reports false on every call that unchecks, even when the button was already unchecked.
        if(!isChecked && mOnCheckedChangeListener != null){
            mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener{
        void onCheckedChanged(SegmentButton segmentButton, boolean isChecked);
    }
}
