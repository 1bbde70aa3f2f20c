/*
 * A ViewPager that decides per gesture, from where the finger went down against a column-name
 * width, whether to page, leave moves to children, or open a left menu. A swipe starting in the
 * left fifth of that width and moving right by more than a third of it sets the open-menu flag and
 * calls onOpenLeftMenu. While the flag is set, moves and finger-ups don't page. Both touch hooks
 * record the down position and apply the same thresholds, so the width, flag and listener must be
 * set before gestures arrive.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 客製化 group 用的 viewpager
 * 1. 如果column title寬度有指定的話，可控制column從哪個x開始才能滑出來
 * 2. 可從外面控制是否關閉ＶＰ的page功能(滑動)
 * 3. 做滑出功能畫面
 */

public class DratetoViewPagerFinance extends ViewPager {
    private final String TAG = "DratetoViewPagerFinance";
    private final boolean DEBUG = false;

    private float xDown, xUp;
    private boolean isPagingEnabled;
    /**
     * Zero means unset: then moves never drag the pager.
     */
    private int mColumnNameWidth;

    /**
     * Divisors of the column width, with integer division: at 300 pixels a swipe must start left
     * of 60 and move more than 100 pixels right to open the menu.
     */
    private final int OPEN_LEFT_MENU_DOWN_RATIO   = 5;
    private final int OPEN_LEFT_MENU_SLIDE_RATIO  = 3;
    /**
     * Set here only when a swipe opens the menu; only setIsOpenLeftMenu clears it, and this class
     * never calls onCloseLeftMenu.
     */
    private boolean isOpenLeftMenu;
    public static interface PagerInterface {
        public void onOpenLeftMenu();
        public void onCloseLeftMenu();
    }
    private PagerInterface pagerInterface;

    public DratetoViewPagerFinance(Context context) {
        super(context);
        init();
    }

    public DratetoViewPagerFinance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        isPagingEnabled = true;
        isOpenLeftMenu = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Raw screen X, kept for comparison with the later moves and finger-up of the same
                // gesture.
                xDown = event.getRawX();
                if (true == isOpenLeftMenu)
                    return false;
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (!isPagingEnabled)
                    return false;
                if (xDown > mColumnNameWidth && mColumnNameWidth != 0 && !isOpenLeftMenu)
                    return super.onInterceptTouchEvent(event);

                if (true == isOpenLeftMenu)
                    return false;

                if (mColumnNameWidth == 0
                       )
                    return false;

                // A down between the edge zone and the column width still pages; a down in the
                // edge zone leaves the moves to children.
                if (xDown > mColumnNameWidth/OPEN_LEFT_MENU_DOWN_RATIO)
                    return super.onInterceptTouchEvent(event);

                return false;
            case MotionEvent.ACTION_UP:
                xUp = event.getRawX();
                // a long enough swipe starting at the left edge is left to onTouchEvent to open the menu
                if (xDown < mColumnNameWidth/OPEN_LEFT_MENU_DOWN_RATIO && pagerInterface != null && !isOpenLeftMenu) {
                    if (xUp - xDown > mColumnNameWidth / OPEN_LEFT_MENU_SLIDE_RATIO)
                        return false;

                    return super.onInterceptTouchEvent(event);
                }

                if (xUp - xDown < 0.0F && pagerInterface != null && true == isOpenLeftMenu)
                    return false;
                else if (true == isOpenLeftMenu)
                    return false;



                return super.onInterceptTouchEvent(event);
            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getRawX();
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (!isPagingEnabled)
                    return true;
                if (xDown > mColumnNameWidth && mColumnNameWidth != 0 && !isOpenLeftMenu)
                    return super.onTouchEvent(ev);

                if (true == isOpenLeftMenu)
                    return true;

                if (!isOpenLeftMenu && mColumnNameWidth == 0)
                    return true;
                if (xDown > mColumnNameWidth/OPEN_LEFT_MENU_DOWN_RATIO)
                    return super.onTouchEvent(ev);
                // The menu is closed here, so edge-zone moves still drag the pager.
                if (!isOpenLeftMenu)
                    return super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
                xUp = ev.getRawX();
                if (xDown < mColumnNameWidth/OPEN_LEFT_MENU_DOWN_RATIO && pagerInterface != null && !isOpenLeftMenu) {
                    if (xUp - xDown > mColumnNameWidth / OPEN_LEFT_MENU_SLIDE_RATIO) {
                        isOpenLeftMenu = true;
                        pagerInterface.onOpenLeftMenu();
                        // The pager still gets the finger-up, so the drag the moves started ends
                        // and the page settles.
                        super.onTouchEvent(ev);
                        return true;
                    }
                    return super.onTouchEvent(ev);
                }
                // While the menu is open, finger-ups are consumed and the pager never sees them.
                if (xUp - xDown < 0.0F && pagerInterface != null && true == isOpenLeftMenu)
                    return true;
                else if (true == isOpenLeftMenu)
                    return true;
                return super.onTouchEvent(ev);
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
    public void setPagingEnabled(boolean v) {
        this.isPagingEnabled = v;
    }
    public void setColumnNameWidth(int columnNameWidth) {
        this.mColumnNameWidth = columnNameWidth;
    }
    public void setIsOpenLeftMenu(boolean isOpenLeftMenu){
        this.isOpenLeftMenu = isOpenLeftMenu;
    }
    public void setLeftMenuListener(PagerInterface listener)
    {
        this.pagerInterface = listener;
    }
}
