/*
 * Stacks a fixed number of thin bars vertically as a rating meter, giving the lowest bars the
 * selected look and the rest the default look. initView builds the child bars with ids 0 to the
 * count minus one, and refreshRating recolors them in place. The public setters update state and
 * then refresh, while changes to the count or the bar size rebuild every child. The context passed
 * in must be an Activity, since it is cast and used for sizing and for creating the bars.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.variable.utility.UICalculator;

public class VerticalRatingBar extends LinearLayout {

    private final int DEFAULT_RATING_NUM = 5;
    private final int DEFAULT_RATING_HEIGHT = 4;
    private final int DEFAULT_RATING_WIDTH = 24;
    private final int DEFAULT_SELECT_COLOR = Color.RED;
    private final int DEFAULT_DEFAULT_COLOR = Color.BLACK;
    private final int DEFAULT_SELECT_NUM = 0;
    private final int DEFAULT_MARGIN_BOTTOM = 2;
    private int maxRatingNum;
    private int ratingHeight;
    private int ratingWidth;
    private int ratingSelectColor;
    private int ratingDefaultColor;
    /**
     * -99 in either resource field means no drawable is set, so refreshRating falls back to the
     * matching color.
     */
    private int ratingSelectRes;
    private int ratingDefaultRes;
    private int rating;
    private int bottomMargin;
    private Activity activity;

    public VerticalRatingBar(Context context) {
        super(context);
        activity = (Activity) context;
        init();
        initView();
    }

    public VerticalRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (Activity) context;
        init();
        initView();
    }

    public VerticalRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        init();
        initView();
    }

    private void init() {
        maxRatingNum = DEFAULT_RATING_NUM;
        // Bar height, width and margin are scaled from base values through
        // UICalculator.getRatioWidth before any child is created.
        ratingHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_RATING_HEIGHT);
        ratingWidth = (int) UICalculator.getRatioWidth(activity, DEFAULT_RATING_WIDTH);
        ratingSelectColor = DEFAULT_SELECT_COLOR;
        ratingDefaultColor = DEFAULT_DEFAULT_COLOR;
        rating = DEFAULT_SELECT_NUM;
        bottomMargin = (int) UICalculator.getRatioWidth(activity, DEFAULT_MARGIN_BOTTOM);
        ratingSelectRes = -99;
        ratingDefaultRes = -99;
    }

    private void initView() {
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        // One LayoutParams object is shared by every bar, giving each the same size and a bottom
        // margin as spacing.
        LayoutParams params = new LayoutParams(ratingWidth, ratingHeight);
        params.setMargins(0, 0, 0, bottomMargin);

        for(int i=0; i < maxRatingNum; i++)
        {
            View v = new View(activity);
            v.setId(i);
            if(i < rating)
                v.setBackgroundColor(ratingSelectColor);
            else
                v.setBackgroundColor(ratingDefaultColor);

            // Inserting at index 0 puts each new bar above the previous one, so id 0 ends up at
            // the bottom; with 5 bars and rating 2, ids 0 and 1 are the two lowest and get the
            // selected color.
            this.addView(v, 0, params);
        }
    }

    private void refreshRating()
    {
        // A set resource wins over its color; each bar below the rating gets the selected look,
        // and the others get the default look.
        for(int i=0; i < maxRatingNum; i++)
        {
            if(i < rating) {
                if(ratingSelectRes != -99)
                    findViewById(i).setBackgroundResource(ratingSelectRes);
                else
                    findViewById(i).setBackgroundColor(ratingSelectColor);
            }
            else {
                if(ratingDefaultRes != -99)
                    findViewById(i).setBackgroundResource(ratingDefaultRes);
                else
                    findViewById(i).setBackgroundColor(ratingDefaultColor);
            }
        }
    }

    public void setRating(int numberOfStars)
    {
        if(numberOfStars < 0)
            rating = 0;
        else if(numberOfStars > maxRatingNum)
            rating = maxRatingNum;
        rating = numberOfStars;
        refreshRating();
        requestLayout();
        postInvalidate();
    }

    public void setRatingAndColor(int numberOfStars, int color)
    {
        if(numberOfStars < 0)
            rating = 0;
        else if(numberOfStars > maxRatingNum)
            rating = maxRatingNum;
        rating = numberOfStars;
        ratingSelectColor = color;
        // Both resources are reset so the new selected color, and the existing default color, take
        // effect in refreshRating.
        ratingDefaultRes = -99;
        ratingSelectRes = -99;
        refreshRating();
        requestLayout();
        postInvalidate();
    }

    public void setRatingAndRes(int numberOfStars, int res)
    {
        if(numberOfStars < 0)
            rating = 0;
        else if(numberOfStars > maxRatingNum)
            rating = maxRatingNum;
        rating = numberOfStars;
        // Only the selected resource changes; the default bars keep whatever resource or color was
        // set before.
        ratingSelectRes = res;
        refreshRating();
        requestLayout();
        postInvalidate();
    }

    public void setRatingColor(int defaultColor, int selectColor)
    {
        ratingDefaultColor = defaultColor;
        ratingSelectColor = selectColor;
        ratingDefaultRes = -99;
        ratingSelectRes = -99;
        refreshRating();
        requestLayout();
        postInvalidate();
    }

    public void setRatingMaxNum(int maxNum)
    {
        maxRatingNum = maxNum;
        // All bars are rebuilt from the new count, and initView colors them from the color fields.
        if(this.getChildCount() > 0)
            this.removeAllViews();
        initView();
        requestLayout();
        postInvalidate();
    }

    public void setRatingRes(int defaultRes, int selectRes)
    {
        ratingDefaultRes = defaultRes;
        ratingSelectRes = selectRes;
        refreshRating();
        requestLayout();
        postInvalidate();
    }

    public void setRatingWidthHeight(int width, int height)
    {
        ratingWidth = width;
        ratingHeight = height;
        if(this.getChildCount() > 0)
            this.removeAllViews();
        initView();
        requestLayout();
        postInvalidate();
    }
}
