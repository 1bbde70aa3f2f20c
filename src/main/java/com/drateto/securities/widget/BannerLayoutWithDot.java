/*
 * Wraps a BannerLayout in a vertical LinearLayout with a row of page-indicator dots below it.
 * setImageView hands the images to the banner, sets the dot count to the image count, then builds
 * the layout. Building adds the banner and the dot row and registers a change listener that
 * highlights the dot of the page on screen.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateto.securities.R;

public class BannerLayoutWithDot extends LinearLayout {
	public BannerLayout mBannerLayout;
	protected ImageView[] dots;
	protected int dotCount;
	protected Context context;
	protected ImageView currentDot;
	protected LinearLayout dotLayout;
    /**
     * Pixel margins that initMainLayout applies, top and bottom to the dot row and left and right
     * to the banner.
     */
    private int marginTop = 10 , marginButtom = 10 ,marginLeft = 0 ,marginRight =  0;
	private void init() {
		mBannerLayout = new BannerLayout(context);
	}

	public BannerLayoutWithDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BannerLayoutWithDot(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BannerLayoutWithDot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Applies the left and right margins to the caller's params object, which is also the one used
	 * to add the banner.
	 */
	private void initMainLayout(LayoutParams mainlParams ,boolean isShowDot) {
		setOrientation(LinearLayout.VERTICAL);
		dotLayout = new LinearLayout(context);
		dots = new ImageView[dotCount];
		createDots();
		LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dotParams.gravity = Gravity.CENTER;

        dotParams.setMargins(0, marginTop, 0, marginButtom);
        mainlParams.setMargins(marginLeft, 0, marginRight, 0);
		addView(mBannerLayout , mainlParams);// 將banners加入layout
		addView(dotLayout, dotParams);

		// Marks only the dot at the given index as focused; an index outside the dot array leaves
		// every dot unfocused.
		mBannerLayout.setOnBannerChangeListener(new BannerLayout.OnBannerChangeListener() {
			@Override
			public void onChange(int index) {
				for (int i = 0; i < dots.length; i++) {
					if (!(index == i)) {
						dots[i].setImageResource(R.drawable.page_indicator_unfocused);
					} else {
						dots[index].setImageResource(R.drawable.page_indicator_focused);
					}
				}
			}
		});

        if(!isShowDot){
            disableDot();
        }

	}

	/**
	 * Fills the dots array in order with the first dot focused, matching the banner's starting
	 * page. dotLayout and the array need to exist before this runs.
	 */
	protected void createDots() {
		for (int i = 0; i < dotCount; i++) {
			LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.setMargins(10, 0, 0, 0);
			currentDot = new ImageView(context);
			currentDot.setLayoutParams(new LayoutParams(15, 15));
			dots[i] = currentDot;
			if (i == 0) {
				dots[i].setImageResource(R.drawable.page_indicator_focused);
			} else {
				dots[i].setImageResource(R.drawable.page_indicator_unfocused);
			}
			dotLayout.addView(dots[i], layoutParams2);
		}

	}
	
	public void clearBackground(){
		this.setBackgroundResource(0);
		mBannerLayout.clearBackground();
	}
	
	/**
	 * Uses GONE so the hidden row takes no space below the banner.
	 */
	public void disableDot() {
		
		dotLayout.setVisibility(View.GONE);
	}

    // Margins take effect on the next setImageView call
    public void setBannerMarginLeftAndRight(int left , int right){
        this.marginLeft = left;
        this.marginRight = right;
    }

    public void setDotMarginTopAndButtom(int top , int buttom){
        this.marginTop = top;
        this.marginButtom = buttom;
    }

	/**
	 * Hands the images to the banner before setting dotCount, because initMainLayout sizes the dot
	 * array from dotCount.
	 */
	public void setImageView(String[] url, LayoutParams movieGridParams , boolean isShowDot) {
		mBannerLayout.setImageView(url, movieGridParams);
		dotCount = url.length;
		initMainLayout(movieGridParams,isShowDot);
	}

	public void setImageView(Drawable[] drawables, LinearLayout.LayoutParams movieGridParams , boolean isShowDot) {
		mBannerLayout.setImageView(drawables, movieGridParams);
		dotCount = drawables.length;
		initMainLayout(movieGridParams,isShowDot);
	}

}
