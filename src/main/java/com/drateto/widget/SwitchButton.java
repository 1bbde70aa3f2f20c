/*
 * Builds a two-state on/off switch by inflating one of five layout resources into itself and then
 * toggling which views are visible. createLayout picks the resource from mode flags and either
 * pins a locked state or wires tap handlers. switchON and switchOFF swap the on and off view
 * groups and report the new state to an OnSwitchChangeListener. setenable switches to lock
 * backgrounds and sends taps to an OnSwitchLockedClickedListener instead. isPad, isTitleSize and
 * lockStatus are read only inside createLayout, and the text, width and enable setters dereference
 * mLayout, so all of them depend on createLayout having run in the right order.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;

public class SwitchButton extends LinearLayout {
    /**
     * Read only by createLayout: LOCK_ON and LOCK_OFF show a fixed side with no tap handlers
     * attached, while UNLOCK wires every tappable part to flip the switch.
     */
    public static final int	    UNLOCK = 0;
    public static final int	    LOCK_ON = 1;
    public static final int	    LOCK_OFF = 2;

    /**
     * Holds the value returned by View.inflate with this as the root, which is the root itself, so
     * it refers to this view; it stays null until createLayout runs.
     */
    private View		    mLayout;
    private OnSwitchChangeListener  mOnSwitchChangeListener;
    private OnSwitchLockedClickedListener mlockedClickedListener;
    private int			    lockStatus;
    /**
     * Cast to Activity in setSwitchWidth, so the widget must be created with an Activity context
     * or those casts throw ClassCastException.
     */
    private Context 		    context;
    /**
     * Set when the Phone_Style string resource equals "3"; like isNewPhone3, nothing in this class
     * ever resets it to false.
     */
    private boolean		    isPhone3 = false;
    /**
     * Set when CommonInfo.showMode is SHOW_MODE_MULTIPLE_WINDOW; it selects the smallest view set,
     * where only on_bg and off_bg are toggled.
     */
    private boolean		    isNewPhone3 = false;
    private boolean                 isPad;
    private boolean		    isTitleSize = false;

    /**
     * Cached so the shorter setSwitchONText and setSwitchOFFText overloads reuse the last colour
     * and size; the defaults are white and 16 dip.
     */
    private String		    switchONText = "";
    private int			    switchONTextColor = Color.WHITE;
    private int			    switchONTextSize = 16;
    private String		    switchOFFText = "";
    private int			    switchOFFTextColor = Color.WHITE;
    private int			    switchOFFTextSize = 16;
    /**
     * Zero means no width override; setSwitchWidth skips resizing when it is zero.
     */
    private int			    switchWidth = 0;

    private boolean			enable = true;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lockStatus = UNLOCK;
    }

    public SwitchButton(Context context) {
        super(context);
        this.context = context;
        lockStatus = UNLOCK;
    }

    /**
     * Forwards a tap on a disabled switch to the locked-click listener and does nothing when no
     * listener is set.
     */
    private void ClickedDisable(View v){
        if(mlockedClickedListener != null){
            mlockedClickedListener.OnSwitchLockedClickedListener(v);
        }
    }

    /**
     * Must run only after lockStatus, isPad and isTitleSize are set, because those values are
     * consumed here and nowhere else.
     */
    public void createLayout(){
        if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            isNewPhone3 = true;
        }

        if(getContext().getString(R.string.Phone_Style).equals("3"))
            isPhone3 = true;
        // Resources are chosen in priority order: multi-window, pad, title, phone style 3, then
        // default; for example, with isPad and isTitleSize both true, switch_button2 is used.
        if( true == isNewPhone3){
                mLayout = View.inflate(this.getContext(), R.layout.drateto_switch_button, this);
        }
        else if( true == isPad )
            mLayout = View.inflate(this.getContext(), R.layout.switch_button2, this);
        else if(isTitleSize)
        	mLayout = View.inflate(this.getContext(), R.layout.switch_button3_title, this);
        else if(isPhone3)
            mLayout = View.inflate(this.getContext(), R.layout.switch_button3, this);
        else
            mLayout = View.inflate(this.getContext(), R.layout.switch_button, this);

        if( true == isNewPhone3 ){
                // Both dimensions go through getRatioWidth, with inputs of 60 and 40.
                mLayout.findViewById(R.id.switch_layout).getLayoutParams().width = (int) UICalculator.getRatioWidth((Activity) this.getContext(), 60);
                mLayout.findViewById(R.id.switch_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth((Activity) this.getContext(), 40);
        }
        // Locked states only set visibility and attach no listeners, so taps on a locked switch do
        // nothing.
        if(LOCK_ON == lockStatus){
            if( true == isNewPhone3 ){
                    mLayout.findViewById(R.id.on_bg).setVisibility(VISIBLE);
                    mLayout.findViewById(R.id.off_bg).setVisibility(GONE);
            }
            else{
                mLayout.findViewById(R.id.on_bg).setVisibility(VISIBLE);
                mLayout.findViewById(R.id.on_layout).setVisibility(VISIBLE);
                mLayout.findViewById(R.id.off_bg).setVisibility(GONE);
                mLayout.findViewById(R.id.off_layout).setVisibility(GONE);
            }
        }
        else if(LOCK_OFF == lockStatus){
            if( true == isNewPhone3 ){
                    mLayout.findViewById(R.id.on_bg).setVisibility(GONE);
                    mLayout.findViewById(R.id.off_bg).setVisibility(VISIBLE);
            }
            else{
                mLayout.findViewById(R.id.on_bg).setVisibility(GONE);
                mLayout.findViewById(R.id.on_layout).setVisibility(GONE);
                mLayout.findViewById(R.id.off_bg).setVisibility(VISIBLE);
                mLayout.findViewById(R.id.off_layout).setVisibility(VISIBLE);
            }
        }
        else {
            // Unlocked: every tappable part of the on side calls switchOFF and every part of the
            // off side calls switchON, so a tap anywhere on the visible half flips the switch.
            if( true == isNewPhone3 ){
                    mLayout.findViewById(R.id.on_bg).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchOFF();
                        }
                    });
                    mLayout.findViewById(R.id.off_bg).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchON();
                        }
                    });
            }
            else{
                mLayout.findViewById(R.id.on_bg).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOFF();
                    }
                });
                mLayout.findViewById(R.id.on_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOFF();
                    }
                });
                // The text views are cast to TextView, and their listeners are attached only for
                // layouts other than phone style 3.
                if(!isPhone3){
                    ((TextView) mLayout.findViewById(R.id.on_text)).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchOFF();
                        }
                    });
                }
                ((TextView) mLayout.findViewById(R.id.on_ball)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOFF();
                    }
                });
                mLayout.findViewById(R.id.off_bg).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchON();
                    }
                });
                mLayout.findViewById(R.id.off_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchON();
                    }
                });
                if(!isPhone3){
                    ((TextView) mLayout.findViewById(R.id.off_text)).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchON();
                        }
                    });
                }
                ((TextView) mLayout.findViewById(R.id.off_ball)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchON();
                    }
                });
            }
        }
    }
    /**
     * Returns null in multi-window mode, so callers must check for null before using the result.
     */
    public View getOffLayout(){
        if( true == isNewPhone3 ){
            return null;
        }
        else
            return mLayout.findViewById(R.id.off_layout);
    }

    /**
     * Returns null in multi-window mode, like getOffLayout.
     */
    public View getOnLayout(){
        if( true == isNewPhone3 ){
            return null;
        }
        else
            return mLayout.findViewById(R.id.on_layout);
    }

    /**
     * Builds the switch when XML inflation finishes, so setLockStatus, setScreenSzie and
     * setTitleSize called later have no effect on the chosen layout or lock handling.
     */
    @Override
    protected  void onFinishInflate() {
        super.onFinishInflate();
        createLayout();
    }

    /**
     * Takes effect only if called before createLayout.
     */
    public void setLockStatus(int status){
        this.lockStatus = status;
    }

    public void setLockedClickedListener(OnSwitchLockedClickedListener l) {
        this.mlockedClickedListener = l;
    }

    public void setOnCheckedChangeListener(OnSwitchChangeListener l){
        this.mOnSwitchChangeListener = l;
    }

    /**
     * Sets isPad, which createLayout reads to prefer switch_button2 over the title and phone-style
     * layouts.
     */
    public void  setScreenSzie(boolean r ){
        isPad =  r;
    }

    public void setSwitchONText(String text){
        setSwitchONText(text, switchONTextColor);
    }

    public void setSwitchONText(String text, int color){
        setSwitchONText(text, color, switchONTextSize);
    }

    /**
     * The cached fields change only when the layout has an on_text view; otherwise the arguments
     * are dropped and later short overloads keep the old colour and size. Size is applied in dip
     * units.
     */
    public void setSwitchONText(String text, int color, int size){
        if(!(mLayout.findViewById(R.id.on_text) == null)){
            this.switchONText = text;
            this.switchONTextColor = color;
            this.switchONTextSize = size;
            ((TextView)mLayout.findViewById(R.id.on_text)).setText(switchONText);
            ((TextView)mLayout.findViewById(R.id.on_text)).setTextColor(switchONTextColor);
            ((TextView)mLayout.findViewById(R.id.on_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, switchONTextSize);
        }
        // Requests remeasurement as well as a redraw, because new text or a new size can change
        // the view's dimensions.
        this.requestLayout();
        this.postInvalidate();
    }

    public void setSwitchOFFText(String text){
        setSwitchOFFText(text, switchOFFTextColor);
    }

    public void setSwitchOFFText(String text, int color){
        setSwitchOFFText(text, color, switchOFFTextSize);
    }

    /**
     * Mirrors setSwitchONText for off_text, with the same rule that the cache updates only when
     * the view exists.
     */
    public void setSwitchOFFText(String text, int color, int size){
        if(!(mLayout.findViewById(R.id.off_text) == null)){
            this.switchOFFText = text;
            this.switchOFFTextColor = color;
            this.switchOFFTextSize = size;
            ((TextView)mLayout.findViewById(R.id.off_text)).setText(switchOFFText);
            ((TextView)mLayout.findViewById(R.id.off_text)).setTextColor(switchOFFTextColor);
            ((TextView)mLayout.findViewById(R.id.off_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, switchOFFTextSize);
        }
        this.requestLayout();
        this.postInvalidate();
    }

    /**
     * Width is stored even when no view is resized. Each side is resized only if its background,
     * its layout and main all exist and the width is nonzero; main gets the same computed width
     * from whichever side passes.
     */
    public void setSwitchWidth(int width){
        this.switchWidth = width;
		if (!(mLayout.findViewById(R.id.on_bg) == null)
				&& !(mLayout.findViewById(R.id.on_layout) == null)
				&& !(mLayout.findViewById(R.id.main) == null)
				&& (switchWidth != 0)) {
			mLayout.findViewById(R.id.on_bg).getLayoutParams().width = (int) UICalculator
					.getRatioWidth((Activity) this.context, switchWidth);
			mLayout.findViewById(R.id.on_layout).getLayoutParams().width = (int) UICalculator
					.getRatioWidth((Activity) this.context, switchWidth);
            mLayout.findViewById(R.id.main).getLayoutParams().width = (int) UICalculator
                    .getRatioWidth((Activity) this.context, switchWidth);
		}
		if (!(mLayout.findViewById(R.id.off_bg) == null)
				&& !(mLayout.findViewById(R.id.off_layout) == null)
				&& !(mLayout.findViewById(R.id.main) == null)
				&& (switchWidth != 0)) {
			mLayout.findViewById(R.id.off_bg).getLayoutParams().width = (int) UICalculator
					.getRatioWidth((Activity) this.context, switchWidth);
			mLayout.findViewById(R.id.off_layout).getLayoutParams().width = (int) UICalculator
					.getRatioWidth((Activity) this.context, switchWidth);
            mLayout.findViewById(R.id.main).getLayoutParams().width = (int) UICalculator
                    .getRatioWidth((Activity) this.context, switchWidth);
		}
        this.requestLayout();
        this.postInvalidate();

    }

    /**
     * Selects switch_button3_title only if set before createLayout and only when neither
     * multi-window nor pad mode applies.
     */
    public void setTitleSize(boolean isTitle){
    	this.isTitleSize = isTitle;
    }
	
	/**
	 * In multi-window mode, enabling rewires the two backgrounds and disabling just removes their
	 * listeners, with no visual change and no locked-click callback. In other modes it swaps
	 * between the normal and lock backgrounds and ball drawables while keeping the current side.
	 */
	public void setenable(boolean enable){
		this.enable = enable;
		if(enable){
			if( true == isNewPhone3 ){
					mLayout.findViewById(R.id.on_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchOFF();
						}
					});
					mLayout.findViewById(R.id.off_bg).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchON();
						}
					});
			}
			else{
				// Checking both lock_on_bg and on_bg finds the on side whether or not the switch
				// was disabled before; for example, after setenable(false) on_bg is GONE but
				// lock_on_bg is VISIBLE, so the on state is kept.
				if( (mLayout.findViewById(R.id.lock_on_bg).getVisibility() == View.VISIBLE ||
                        mLayout.findViewById(R.id.on_bg).getVisibility() == View.VISIBLE)){
					mLayout.findViewById(R.id.on_bg).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.on_layout).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.off_bg).setVisibility(View.GONE);
					mLayout.findViewById(R.id.off_layout).setVisibility(View.GONE);
				}
				else{
					mLayout.findViewById(R.id.off_bg).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.off_layout).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.on_bg).setVisibility(View.GONE);
					mLayout.findViewById(R.id.on_layout).setVisibility(View.GONE);
				}
				// The lock backgrounds are hidden only after the side check above, which reads
				// lock_on_bg visibility.
				mLayout.findViewById(R.id.lock_off_bg).setVisibility(View.GONE);
				mLayout.findViewById(R.id.lock_on_bg).setVisibility(View.GONE);
				mLayout.findViewById(R.id.off_ball).setBackgroundResource(R.drawable.btn_switch_ball3);
				mLayout.findViewById(R.id.on_ball).setBackgroundResource(R.drawable.btn_switch_ball3);
				// Tap handlers are reattached here because disabling replaced them with
				// ClickedDisable callbacks or cleared them.
				mLayout.findViewById(R.id.off_layout).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchON();
						}
					});
				mLayout.findViewById(R.id.on_layout).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchOFF();
						}
					});
				mLayout.findViewById(R.id.off_ball).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchON();
						}
					});
				mLayout.findViewById(R.id.on_ball).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switchOFF();
						}
					});
				if(!isPhone3){
					mLayout.findViewById(R.id.on_text).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOFF();
							}
						});
					mLayout.findViewById(R.id.off_text).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switchON();
							}
						});
				}
			}
		}
		else{
			if( true == isNewPhone3 ){
					mLayout.findViewById(R.id.on_bg).setOnClickListener(null);
					mLayout.findViewById(R.id.off_bg).setOnClickListener(null);
			}
			else{
				if((mLayout.findViewById(R.id.on_bg).getVisibility() == View.VISIBLE ||
                    mLayout.findViewById(R.id.lock_on_bg).getVisibility() == View.VISIBLE)){
					mLayout.findViewById(R.id.lock_on_bg).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.on_layout).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.lock_off_bg).setVisibility(View.GONE);
					// While disabled, taps on the visible ball and layout go to ClickedDisable
					// instead of flipping the switch.
					mLayout.findViewById(R.id.on_ball).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ClickedDisable(v);
							}
						});
					mLayout.findViewById(R.id.on_layout).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ClickedDisable(v);
							}
						});
				}
				else{
					mLayout.findViewById(R.id.lock_on_bg).setVisibility(View.GONE);
					mLayout.findViewById(R.id.lock_off_bg).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.off_layout).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.off_ball).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ClickedDisable(v);
						}
					});
					mLayout.findViewById(R.id.off_layout).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ClickedDisable(v);
							}
					});
				}
				// Hides both normal backgrounds after the side is decided, leaving only the chosen
				// lock background visible.
				mLayout.findViewById(R.id.on_bg).setVisibility(View.GONE);
				mLayout.findViewById(R.id.off_bg).setVisibility(View.GONE);
				mLayout.findViewById(R.id.off_ball).setBackgroundResource(R.drawable.btn_switch_lock_ball3);
				mLayout.findViewById(R.id.on_ball).setBackgroundResource(R.drawable.btn_switch_lock_ball3);
				// Text taps are cleared rather than routed to the locked listener.
				if(!isPhone3){
					mLayout.findViewById(R.id.on_text).setOnClickListener(null);
					mLayout.findViewById(R.id.off_text).setOnClickListener(null);
				}
			}
		}
	}
	
	/**
	 * Does not check lockStatus, the enabled state or the current side, so a call always hides the
	 * on views, shows the off views and fires onSwitchChanged(false), even if the switch is
	 * already off.
	 */
	public void switchOFF(){
        if( true == isNewPhone3 ){
                mLayout.findViewById(R.id.on_bg).setVisibility(GONE);
                mLayout.findViewById(R.id.off_bg).setVisibility(VISIBLE);
        }
        else{
            mLayout.findViewById(R.id.on_bg).setVisibility(GONE);
            mLayout.findViewById(R.id.on_layout).setVisibility(GONE);
            mLayout.findViewById(R.id.off_bg).setVisibility(VISIBLE);
            mLayout.findViewById(R.id.off_layout).setVisibility(VISIBLE);
        }

        if(null != mOnSwitchChangeListener){
            mOnSwitchChangeListener.onSwitchChanged(false);
        }
	}

    /**
     * Mirrors switchOFF: it shows the on views and always fires onSwitchChanged(true) when a
     * listener is set.
     */
    public void switchON(){
        if( true == isNewPhone3 ){
                mLayout.findViewById(R.id.on_bg).setVisibility(VISIBLE);
                mLayout.findViewById(R.id.off_bg).setVisibility(GONE);
        }
        else{
            mLayout.findViewById(R.id.on_bg).setVisibility(VISIBLE);
            mLayout.findViewById(R.id.on_layout).setVisibility(VISIBLE);
            mLayout.findViewById(R.id.off_bg).setVisibility(GONE);
            mLayout.findViewById(R.id.off_layout).setVisibility(GONE);
        }

        if(null != mOnSwitchChangeListener){
            mOnSwitchChangeListener.onSwitchChanged(true);
        }
	}


    /**
     * Receives true after switchON and false after switchOFF, whether triggered by a tap or by a
     * direct call.
     */
    public static interface OnSwitchChangeListener{
        public void onSwitchChanged(boolean isChecked);
    }

    /**
     * Receives the tapped ball or layout view while the switch is disabled outside multi-window
     * mode.
     */
    public static interface OnSwitchLockedClickedListener{
        public void OnSwitchLockedClickedListener(View v);
    }

}
