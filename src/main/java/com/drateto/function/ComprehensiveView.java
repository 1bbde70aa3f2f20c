/*
 * Lays out a top quote strip above two stacked pagers that are split by a draggable divider, and
 * moves that divider between three resting offsets. onMeasure works out every size once per size
 * change from the measured height minus the action bar height, then calls resetWindow with the
 * status saved in AppInfo. resetLayout turns a divider offset into pager heights, drawing order
 * and drag-view positions. Touches on the real drag view move the divider live; on release it
 * snaps to one offset, either at once or through ScrollTask, which steps the offset on a
 * background thread and hands each step back to resetLayout. Two modes, fixed by isShowTab before
 * init runs, differ in layout resource, tab strips, size formulas and whether resizing goes
 * through ResizeAnimation.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

/**
 * Listens to touches on viewRealDrag only in non-tab mode; in tab mode init removes the listener,
 * so the divider then moves only through resetWindow, showTopDown, showTopUp or hideTop.
 */
public class ComprehensiveView extends RelativeLayout implements
        View.OnTouchListener {

    private final static String TAG = "ComprehensiveView";

    /**
     * Called from resetLayout only after a drag has finished and the snapped status differs from
     * mStatus; while it is null, resetLayout also sends no TOUCH_UP to observers.
     */
    private OnWindowChange listener;

    public static final int TOP_QUOTE_RATIO = 9; // 上方報價的視窗比例
    public static final int TAB_TEXT_SIZE = 14; // tab的字型大小
    /**
     * Passed to UICalculator.getRatioWidth in init to get tabHeight in pixels, so the tab strips
     * scale with screen width.
     */
    public static final int TAB_HEIGHT = 24;

    private View root;

    // 上下的Page
    private DratetoViewPager viewPagerUp;
    private DratetoViewPager viewPagerDown;
    private DratetoTabLayout viewTabUp, viewTabDown;

    // 上方文字和時間
    private View textStockId, textStockTime;

    // 上方報價
    private View viewTop;

    // 滑動用
    private RelativeLayout.LayoutParams layoutParams;

    public interface OnWindowChange {
        public void onChange(int oldStatus, int NewStatus);
    }

    /**
     * Real layout height, captured in onLayout; height - lineHeight is the lowest divider offset,
     * while onMeasure sizes panes from the height minus the action bar.
     */
    private int height;

    /**
     * Computed once in onMeasure; in non-tab mode it is also the lower pane's base height, and it
     * is published to AppInfo under WINDOWS_HEIGHT.
     */
    private int pageUpHeight;

    private int pageDownHeight;

    private float density;

    /**
     * Stays 0 in non-tab mode because only the tab branch of init sets it, so the tabHeight terms
     * in shared formulas drop out there.
     */
    private int tabHeight;

    /**
     * Set only in tab mode, to quotePriceHeight + lineHeight; resetWindow(1) uses it as the
     * divider offset in that mode.
     */
    private int topMargin;

    /**
     * Height of the top strip and the smallest offset the divider can take.
     */
    private int quotePriceHeight;

    // 是否在滑動
    private boolean isDrag;

    /**
     * Difference in raw Y between two successive MOVE events, not from the initial DOWN.
     */
    private float moveY;

    /**
     * One density-independent pixel in pixels, added to halfMargin in tab mode.
     */
    private int margin1;

    private View imageDrag;

    private View viewDrag;

    /**
     * Divider offset for the split status 2. For example, quotePriceHeight 200, lineHeight 30 and
     * pageUpHeight 455 give 685 in non-tab mode.
     */
    private int halfMargin;

    /**
     * Same params object as viewRealDrag's, fetched once in init and changed in place by
     * onMeasure, onTouch and resetLayout; topMargin = offset - dragHeight / 2 centres the touch
     * target on the divider.
     */
    private RelativeLayout.LayoutParams dragParams;

    /**
     * Both drag sizes stay 0 in tab mode, so the touch target there has no size and sits exactly
     * at the offset.
     */
    private int dragHeight;

    private int dragWidth;

    private View viewEmpty;

    private View viewDotUp;

    private View viewDotDown;

    /**
     * Ratio-based height shared by the divider bar, the drag image, the dot views and the
     * code/time row.
     */
    private int lineHeight;

    // 紀錄是否為改變視窗狀態
    private boolean isNeedNotification;

    /**
     * Snap target and current offset; ScrollTask's background thread updates startMargin while the
     * UI thread reads it.
     */
    private int endMargin;

    private int startMargin;

    /**
     * Raw Y of the previous event; it is updated on each MOVE, so moveY stays incremental.
     */
    private float downY;

    private int width;

    private View viewRealDrag;

    private boolean DEBUG = false;

    /**
     * With the default 6, the top strip takes one sixth of the content height.
     */
    private final int QUOTE_PRICE_HEIGHT_RATIO = 6;

    private int quotePriceHeightRatio;

    /**
     * True means the sizes are already computed; onSizeChanged clears it so the next measure
     * computes them again.
     */
    private boolean isFirstMeasure = false;

    private RelativeLayout codeAndTimeLayout;

    // store current window status
    private int mStatus;

    // Sometimes, we don't want to notify system immediately, so we use a temp
    // value to keep latest status.
    private int mFakeStatus;

    /**
     * Only the two-argument constructor sets this, and it does so before init, which branches on
     * it; the other constructors leave the non-tab layout.
     */
    private boolean isShowTab =false;
    /**
     * Cast to Activity for UICalculator in tab mode, and onMeasure casts getContext() to Activity
     * in both modes, so this view needs an Activity context.
     */
    private Context context;

    /* 新的slide */
    private static final int SNAP_VELOCITY = 200;
    /**
     * Pixels moved per ScrollTask step; with a 10 ms sleep per step, a 300 px snap takes about ten
     * steps.
     */
    private static final int SPEED = 30;

    /**
     * Constructors used by XML inflation leave isShowTab false and so always build the non-tab
     * layout.
     */
    public ComprehensiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public ComprehensiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

    public ComprehensiveView(Context context, boolean isShowTab) {
        super(context);
        this.context = context;
        this.isShowTab = isShowTab;
        init();
    }

    public void setTabHeight(int height) {
    }

    public ComprehensiveView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Inflates one of two merge layouts into this view, caches the children, sets mode-specific
     * margins and visibility, and reads the saved window status; sizes that depend on measurement
     * wait for onMeasure.
     */
    private void init() {
        density = getContext().getResources().getDisplayMetrics().density;
        // Pixel equivalent of 1 dp, needed later by the tab-mode halfMargin formula.
        margin1 = (int) (density * 1);

        if(isShowTab) {
            inflate(getContext(), R.layout.merge_comprehensive_view_v2, this);
        } else {
            inflate(getContext(), R.layout.merge_comprehensive_view, this);
        }
        setBackgroundColor(-15657962);

        viewTop = findViewById(R.id.comprehensive_view_top);

        viewDotUp = findViewById(R.id.comprehensive_view_dot_up);
        viewDotDown = findViewById(R.id.comprehensive_view_dot_down);

        viewPagerUp = (DratetoViewPager) findViewById(R.id.comprehensive_view_page_up);
        viewPagerDown = (DratetoViewPager) findViewById(R.id.comprehensive_view_page_down);

        viewDrag = findViewById(R.id.comprehensive_view_drag);
        viewRealDrag = findViewById(R.id.comprehensive_view_real_drag);

        // Kept as a field so later code can move the touch target by editing these params and
        // passing them back.
        dragParams = (RelativeLayout.LayoutParams) viewRealDrag.getLayoutParams();
        imageDrag = findViewById(R.id.comprehensive_view_image_drag);

        if(isShowTab) {

            // Needed before onMeasure, which subtracts twice tabHeight from the content height in
            // tab mode.
            tabHeight = (int) UICalculator.getRatioWidth((Activity)context, TAB_HEIGHT);

            viewTabUp = (DratetoTabLayout)findViewById(R.id.slidingUpTabLayout);
            viewTabUp.getLayoutParams().height = tabHeight;
            viewTabDown = (DratetoTabLayout) findViewById(R.id.slidingDownTabLayout);
            viewTabDown.getLayoutParams().height = tabHeight;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTabUp.getLayoutParams();
            layoutParams.leftMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);
            layoutParams.rightMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) viewTabDown.getLayoutParams();
            layoutParams2.leftMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);
            layoutParams2.rightMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);


            // In tab mode the drag image and thin bar are hidden; the real drag view stays,
            // coloured with the skin colour.
            imageDrag.setVisibility(View.INVISIBLE);

            findViewById(R.id.comprehensive_view_drag).setVisibility(View.GONE);

            viewRealDrag.setBackgroundColor(CommonSkin.Z07);
            dragParams.leftMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);
            dragParams.rightMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);

            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) findViewById(R.id.slidingUpTabLine).getLayoutParams();
            layoutParams3.leftMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);
            layoutParams3.rightMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);
            RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) findViewById(R.id.slidingDownTabLine).getLayoutParams();
            layoutParams5.leftMargin =  (int)UICalculator.getRatioWidth((Activity)context, 4);
            layoutParams5.rightMargin = (int)UICalculator.getRatioWidth((Activity)context, 4);

        }else {
            imageDrag.setVisibility(View.VISIBLE);
            findViewById(R.id.comprehensive_view_drag).setVisibility(View.VISIBLE);
        }

        textStockId = findViewById(R.id.comprehensive_view_text_stock_id);
        textStockTime = findViewById(R.id.comprehensive_view_text_stock_time);

        viewEmpty = findViewById(R.id.comprehensive_view_empty);

        if(isShowTab) {
            codeAndTimeLayout = (RelativeLayout) findViewById(R.id.codeAndTimeLayout);
            codeAndTimeLayout.setBackgroundColor(CommonSkin.Z07);
            // Removing the listener means onTouch never runs in tab mode.
            viewRealDrag.setOnTouchListener(null);
        }else {
            viewRealDrag.setOnTouchListener(this);
        }

        // Read again at the end of onMeasure right before resetWindow, so a status saved between
        // construction and first measure is still applied.
        mStatus = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);

        quotePriceHeightRatio = QUOTE_PRICE_HEIGHT_RATIO;
    }

    /**
     * Maps the divider offset to one of five ranges: at or above quotePriceHeight the lower pane
     * is fully open, below halfMargin it is being pulled down without passing the middle, at
     * halfMargin it is split, below height - lineHeight it is past the middle, and beyond that the
     * upper pane is fully open. Drawing order is set afterwards, then a finished drag is reported.
     */
    private void resetLayout(int margin) {
        if (DEBUG)
            Log.d(TAG, "margin=" + margin + "=quotePriceHeight="
                    + quotePriceHeight + "=halfMargin=" + halfMargin + "=" + isShowTab);
        // bringChildToFront moves a child to the end of the drawing order, so the last call wins;
        // the drag views are raised first so that the pager raised in each branch can cover them.
        bringChildToFront(viewDrag);
        bringChildToFront(viewRealDrag);
        if (margin <= quotePriceHeight) {
            if (DEBUG)
                Log.d(TAG, "下視窗全開");
            if(isShowTab) {
                layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();

                // Its zero duration makes the pager jump to the target height on its first frame,
                // with no visible tween.
                ResizeAnimation resizeAnimation = new ResizeAnimation(viewPagerUp, layoutParams.width, layoutParams.height, layoutParams.width, pageUpHeight);
                viewPagerUp.clearAnimation();
                viewPagerUp.startAnimation(resizeAnimation);

                layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();

                // The lower pager takes the whole height below the top strip and code row; for
                // example, a height of 1300 and a topMargin of 230 give 1070.
                ResizeAnimation resizeAnimation2 = new ResizeAnimation(viewPagerDown, layoutParams.width, layoutParams.height, layoutParams.width, height - topMargin);
                viewPagerDown.clearAnimation();
                viewPagerDown.startAnimation(resizeAnimation2);

                bringChildToFront(viewTabDown);
            }else {
                layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                layoutParams.height = pageUpHeight;
                viewPagerUp.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                // Both pane heights plus the middle line.
                layoutParams.height = pageUpHeight * 2 + lineHeight;
                viewPagerDown.setLayoutParams(layoutParams);
            }
            bringChildToFront(viewPagerDown);

        } else if (margin < halfMargin) {
            if (DEBUG)
                Log.d(TAG, "下視窗全開後，往下拉。不超過中間");
            if(isShowTab) {
                layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                viewPagerDown.clearAnimation();
                ResizeAnimation resizeAnimation = new ResizeAnimation(viewPagerDown, layoutParams.width, layoutParams.height, layoutParams.width, pageDownHeight + pageUpHeight+tabHeight);
                viewPagerDown.startAnimation(resizeAnimation);

                bringChildToFront(codeAndTimeLayout);
                bringChildToFront(viewTabDown);
            }else {
                layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                // The lower pane grows by the distance the divider sits above the split; for
                // example, pageUpHeight 455, halfMargin 685 and margin 400 give 740.
                layoutParams.height = pageUpHeight + halfMargin - margin;
                viewPagerDown.setLayoutParams(layoutParams);
            }
            bringChildToFront(viewPagerDown);
        } else if (margin == halfMargin) {
            if (DEBUG)
                Log.d(TAG, "剛好拉到中間=" + pageUpHeight + "=" + pageDownHeight);
            if(isShowTab) {
                layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                viewPagerUp.clearAnimation();
                ResizeAnimation resizeAnimation = new ResizeAnimation(viewPagerUp, layoutParams.width, layoutParams.height, layoutParams.width, pageUpHeight);
                viewPagerUp.startAnimation(resizeAnimation);

                layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                viewPagerDown.clearAnimation();
                ResizeAnimation resizeAnimation2 = new ResizeAnimation(viewPagerDown, layoutParams.width, layoutParams.height, layoutParams.width, pageDownHeight);
                viewPagerDown.startAnimation(resizeAnimation2);

                bringChildToFront(codeAndTimeLayout);
                bringChildToFront(viewTabDown);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                // At the split this works out to pageUpHeight, for example 685 - 200 - 30 = 455.
                layoutParams.height = margin - quotePriceHeight - lineHeight;
                viewPagerUp.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                layoutParams.height = pageUpHeight + halfMargin - margin;
                viewPagerDown.setLayoutParams(layoutParams);
            }
            bringChildToFront(viewPagerDown);
        } else if (margin < height - lineHeight) {
            if (DEBUG)
                Log.d(TAG, "往下拉超過中間");

            layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
            // Shared by both modes, the upper pane grows by the distance past the split; for
            // example, 455 + 900 - 685 = 670.
            layoutParams.height = pageUpHeight + margin - halfMargin;
            viewPagerUp.setLayoutParams(layoutParams);
            if(isShowTab) {
                bringChildToFront(codeAndTimeLayout);
                bringChildToFront(viewTabUp);
            }
            bringChildToFront(viewPagerUp);
        } else {
            if (DEBUG)
                Log.d(TAG, "上視窗全開");

            if(isShowTab) {
                layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                viewPagerUp.clearAnimation();
                ResizeAnimation resizeAnimation = new ResizeAnimation(viewPagerUp, layoutParams.width, layoutParams.height, layoutParams.width, pageUpHeight + pageDownHeight+tabHeight);
                viewPagerUp.startAnimation(resizeAnimation);

                layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                viewPagerDown.clearAnimation();
                ResizeAnimation resizeAnimation2 = new ResizeAnimation(viewPagerDown, layoutParams.width, layoutParams.height, layoutParams.width, pageDownHeight);
                viewDotDown.startAnimation(resizeAnimation2);

                bringChildToFront(codeAndTimeLayout);
                bringChildToFront(viewTabUp);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
                // The upper pane covers both pane heights plus the middle line, mirroring the
                // lower-full case.
                layoutParams.height = pageUpHeight * 2 + lineHeight;
                viewPagerUp.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
                layoutParams.height = pageUpHeight;
                viewPagerDown.setLayoutParams(layoutParams);
            }
            bringChildToFront(viewPagerUp);

        }

        // viewDrag's topMargin is the stored divider offset, and onTouch reads it back as the base
        // for the next move.
        layoutParams = (RelativeLayout.LayoutParams) viewDrag.getLayoutParams();
        layoutParams.topMargin = margin;
        if (DEBUG)
            Log.d(TAG, "viewDrag layoutParams.topMargin=" + layoutParams.topMargin);
        viewDrag.setLayoutParams(layoutParams);

        dragParams.topMargin = margin - dragHeight / 2;
        if (DEBUG)
            Log.d(TAG, "viewRealDrag dragParams.topMargin=" + margin);
        viewRealDrag.setLayoutParams(dragParams);
        // These calls keep the top strip, the code and time labels and viewEmpty above whichever
        // pager was raised.
        bringChildToFront(viewTop);
        bringChildToFront(textStockId);
        bringChildToFront(textStockTime);
        bringChildToFront(viewEmpty);

        // Runs only after the drag has ended and a snap flagged it; this stops reports on each
        // intermediate step of a drag or scroll.
        if (!isDrag && isNeedNotification) {
            if (listener != null) {
                if (mStatus != mFakeStatus) {
                    listener.onChange(mStatus, mFakeStatus);
                    if (DEBUG) {
                        Log.i(TAG, "OnChangeBefore=" + mStatus);
                        Log.i(TAG, "OnChangeAfter=" + mFakeStatus);
                    }

                    // The committed status becomes the old status in the next callback.
                    mStatus = mFakeStatus;
                }
                isNeedNotification = false;
                Bundle bundle2 = new Bundle();
                bundle2.putString("TOUCH ", "TOUCH_UP ");
                AppInfo.observer.notifyObserver(
                        EnumSet.ObserverType.WINDOW_TOUCH, null, bundle2);
            }
        }
    }

    /**
     * Blocks the calling thread; ScrollTask calls it on its background thread between steps.
     */
    private void sleep(long t) {
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until the first measurement with a nonzero height.
     */
    public int getPageHeight() {
        return pageUpHeight;
    }

    public DratetoViewPager getViewPagerDown() {
        return viewPagerDown;
    }

    public DratetoViewPager getViewPagerUp() {
        return viewPagerUp;
    }

    /**
     * The upper pager takes the full layout height and is raised under viewEmpty; onLayout calls
     * this again after a size change while the strip stays gone.
     */
    public void hideTop() {
        viewTop.setVisibility(View.GONE);

        layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
        layoutParams.height = height;
        viewPagerUp.setLayoutParams(layoutParams);
        bringChildToFront(viewPagerUp);
        bringChildToFront(viewEmpty);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Work is done only when the bounds changed, so the cached width and height follow the
        // real size.
        if (changed) {
            width = getWidth();
            height = getHeight();

                // When width exceeds height, the upper pager is given the full height and the
                // method returns before the hideTop check; the params are changed in place without
                // requesting a new layout.
                if (width > height) {
                    viewPagerUp.getLayoutParams().height = height;
                    return;

                }
            if (DEBUG) {
                Log.d(TAG, "topMargin=" + topMargin);
                Log.d(TAG, "pageUpHeight=" + pageUpHeight);
                Log.d(TAG, "pageDownHeight=" + pageDownHeight);
                Log.d(TAG, "LineHeight=" + lineHeight);
                Log.d(TAG, "tabHeight=" + tabHeight);
                Log.d(TAG, "QuotePriceHeight=" + quotePriceHeight);
            }

            if (viewTop.getVisibility() == View.GONE) {
                hideTop();
            }

        }
    }

    /**
     * rule for top & bottom height set to: quotePriceHeight = height /
     * quotePriceHeightRatio pageHeight = (height -quotePriceHeight -
     * lineHeight * 3) /2;
     *
     * halfMargin = quotePriceHeight + lineHeight + pageUpHeight;
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs once per size change and skips measure passes with a zero height. For example,
        // contentHeight 1200 and ratio 6 give quotePriceHeight 200; with lineHeight 30, non-tab
        // mode gives pageUpHeight (1200 - 200 - 90) / 2 = 455 and halfMargin 685.
        if (!isFirstMeasure
                && MeasureSpec.getSize(heightMeasureSpec) != 0) {
            isFirstMeasure = true;
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int contentHeight = MeasureSpec.getSize(heightMeasureSpec)
                    - context.getResources()
                    .getDimensionPixelSize(R.dimen.actionbar_height);

            lineHeight = (int)UICalculator.getRatioWidth((Activity) getContext(), 15);

            quotePriceHeight = contentHeight / quotePriceHeightRatio;

            if(isShowTab) {

                codeAndTimeLayout.getLayoutParams().height = lineHeight;
                topMargin = quotePriceHeight + lineHeight;
                // In tab mode, for example, contentHeight 1200, quotePriceHeight 200, tabHeight 40
                // and lineHeight 30 give pageUpHeight (1200 - 200 - 80 - 30) / 2 = 445. With a
                // density of 3, pageDownHeight is 1200 - 200 - 40 - 30 - 445 - 40 - 12 = 433, and
                // halfMargin is 200 + 30 + 40 + 445 + 3 = 718.
                pageUpHeight = (contentHeight - quotePriceHeight-tabHeight*2 - lineHeight)
                        / 2;
                pageDownHeight=(int) (contentHeight-quotePriceHeight -tabHeight- lineHeight - pageUpHeight-tabHeight-density*4);
            } else {
                pageDownHeight= pageUpHeight= (contentHeight - quotePriceHeight - lineHeight * 3) / 2;
            }
            AppInfo.info.putInt(AppInfoKey.WINDOWS_HEIGHT, pageUpHeight);

            if(isShowTab) {
                halfMargin = quotePriceHeight + lineHeight + tabHeight + pageUpHeight + margin1;
            } else {
                halfMargin = quotePriceHeight + lineHeight + pageUpHeight;
            }


            MarginLayoutParams layoutParams;
            layoutParams = (MarginLayoutParams) imageDrag
                    .getLayoutParams();
            // 35/320 of the width; for example, 1080 px gives a 118 px drag image.
            layoutParams.width = contentWidth * 35 / 320;
            layoutParams.height = lineHeight;

            if(isShowTab) {
                dragWidth = 0;
                dragHeight = 0;
            } else {
                // The drag image size sets the touch target only in non-tab mode.
                dragWidth = layoutParams.width;
                dragHeight = layoutParams.height;
            }

            imageDrag.setLayoutParams(layoutParams);

            viewTop.getLayoutParams().width = contentWidth;
            viewTop.getLayoutParams().height = quotePriceHeight;

            layoutParams = (MarginLayoutParams) viewDotUp
                    .getLayoutParams();
            if(isShowTab) {
                layoutParams.height = 0;
            } else {
                layoutParams.height = lineHeight;
            }

            viewDotUp.setLayoutParams(layoutParams);
            layoutParams = (MarginLayoutParams) viewDotDown
                    .getLayoutParams();
            if(isShowTab) {
                layoutParams.height = 0;
            }else  {
                layoutParams.height = lineHeight;
            }

            layoutParams = (MarginLayoutParams) viewPagerUp
                    .getLayoutParams();
            // Side margins are 4/320 of the width, about 13 px on a 1080 px screen.
            layoutParams.leftMargin = contentWidth *4 / 320;
            layoutParams.rightMargin = contentWidth * 4 / 320;
            layoutParams = (MarginLayoutParams) viewPagerDown
                    .getLayoutParams();
            layoutParams.leftMargin = contentWidth * 4 / 320;
            layoutParams.rightMargin = contentWidth * 4 / 320;

            if(isShowTab) {
                viewDrag.getLayoutParams().height = 0;
            } else {
                viewDrag.getLayoutParams().height = lineHeight;
            }

            RelativeLayout.LayoutParams layoutParams2 = (LayoutParams) textStockId
                    .getLayoutParams();
            layoutParams2.leftMargin = contentWidth *4 / 320;
            layoutParams2 = (LayoutParams) textStockTime
                    .getLayoutParams();
            layoutParams2.rightMargin = contentWidth * 4 / 320;
            if(isShowTab) {
                dragParams.height = 0;
            } else {
                // The touch target is twice the line height tall. With dragWidth 118 and a width
                // of 1080, its width is 177 + 59 = 236 and its left margin is 540 - 118 = 422, so
                // it spans 422 to 658, centred on 540.
                dragParams.height = dragHeight * 2;
            }
            dragParams.leftMargin = contentWidth / 2 - dragWidth;
            dragParams.width = dragWidth * 3 / 2 + dragWidth / 2;
            mStatus = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            // Places the divider for the saved status as soon as the sizes exist.
            resetWindow(mStatus);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the flag makes the next onMeasure recompute every size for the new dimensions.
        isFirstMeasure = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Screen-relative Y, which does not shift when the drag view moves under the finger as the
        // divider follows it.
        float y = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Drops any pending report, so a snap interrupted by a new touch is not reported
                // while this drag runs.
                isNeedNotification = false;
                downY = y;
                isDrag = true;

                Bundle bundle = new Bundle();
                bundle.putString("TOUCH ", "TOUCH_DOWN ");
                AppInfo.observer.notifyObserver(
                        EnumSet.ObserverType.WINDOW_TOUCH, null, bundle);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrag) {
                    // Applied to viewDrag's current topMargin, so the divider follows the finger
                    // step by step.
                    moveY = y - downY;
                    downY = y;

                    layoutParams = (RelativeLayout.LayoutParams) viewDrag
                            .getLayoutParams();
                    int newMargin = (int) (layoutParams.topMargin + moveY);

                    // Clamps the offset to between quotePriceHeight and height - lineHeight; for
                    // example, with a height of 1300 and lineHeight 30, a value of 1400 becomes
                    // 1270.
                    if (newMargin < quotePriceHeight) {
                        newMargin = quotePriceHeight;
                    } else if (newMargin > height - lineHeight) {
                        newMargin = height - lineHeight;
                    }
                    // isDrag is still true here, so resetLayout reports nothing during the drag.
                    resetLayout(newMargin);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // Picks a snap target from the release offset. For example, quotePriceHeight 200,
            // lineHeight 30, pageUpHeight 455 and height 1300 give status 1 below 457, status 2
            // from 457 up to 1043, and status 0 otherwise; a release at 800 snaps to the split.
            case MotionEvent.ACTION_UP:
                if (isDrag) {
                    int distance;
                    layoutParams = (RelativeLayout.LayoutParams) viewDrag
                            .getLayoutParams();
                    startMargin = layoutParams.topMargin;

                    if(isShowTab) {
                        //規則一 拉到UP的位置
                        if(layoutParams.topMargin >= quotePriceHeight && layoutParams.topMargin < quotePriceHeight+ lineHeight+ pageUpHeight/2) {
                            distance = quotePriceHeight;
                            dragParams.topMargin = distance - dragHeight / 2;
                            mFakeStatus = 1;
                            //規則二 拉到中間的位置
                        }else if(layoutParams.topMargin >= (quotePriceHeight + lineHeight + pageUpHeight/2) && layoutParams.topMargin < (height - lineHeight - pageUpHeight/2)) {
                            distance = halfMargin;
                            dragParams.topMargin = quotePriceHeight + lineHeight + pageUpHeight - dragHeight / 2;
                            mFakeStatus = 2;
                            //其他情況一律拉到DOWN狀態
                        }else {
                            distance = height - lineHeight;
                            mFakeStatus = 0;
                        }
                    } else {
                        //規則一 拉到UP的位置
                        if(layoutParams.topMargin >= quotePriceHeight && layoutParams.topMargin < quotePriceHeight+ lineHeight + pageUpHeight/2) {
                            distance = quotePriceHeight;
                            dragParams.topMargin = distance - dragHeight / 2;
                            mFakeStatus = 1;
                            //規則二 拉到中間的位置
                        }else if(layoutParams.topMargin >= (quotePriceHeight + lineHeight + pageUpHeight/2) && layoutParams.topMargin < (height - lineHeight - pageUpHeight/2)) {
                            distance = quotePriceHeight + lineHeight + pageUpHeight;
                            dragParams.topMargin = quotePriceHeight + lineHeight + pageUpHeight - dragHeight / 2;
                            mFakeStatus = 2;
                            //其他情況一律拉到DOWN狀態
                        }else {
                            distance = height - lineHeight;
                            mFakeStatus = 0;
                        }
                    }

                    // Sets the touch target's final position for whichever target was chosen.
                    dragParams.topMargin = distance - dragHeight / 2;
                    endMargin = distance;
                    // The sign of SPEED tells ScrollTask which way to step and which comparison
                    // ends its loop.
                    if (distance < startMargin) {
                        new ScrollTask().execute(-SPEED);
                    } else if (distance > startMargin) {
                        new ScrollTask().execute(SPEED);
                    } else {
                        // Already at the target, so the status is applied at once without a
                        // ScrollTask.
                        isNeedNotification = true;
                        isDrag = false;
                        resetLayout(distance);

                        // Sent whether or not a listener is set; resetLayout sends its own
                        // TOUCH_UP only when one is.
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("TOUCH ", "TOUCH_UP ");
                        AppInfo.observer.notifyObserver(
                                EnumSet.ObserverType.WINDOW_TOUCH, null,
                                bundle2);
                    }
                }

                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP events coming to the drag view.
        return true;
    }

    /**
     * Maps 0 to the upper-full offset, 1 to the lower-full offset and any other value to
     * halfMargin, records it as mStatus, and lays out at once with no report, because
     * isNeedNotification is not set.
     */
    public void resetWindow(int isWhich) {
//        0 上方
//        2 中間

        int windows_status = mStatus = isWhich;
        if (windows_status == 0) {//上方
            if (DEBUG)
                Log.d(TAG, "上視窗放大");
            if(isShowTab) {
                ((LayoutParams) viewTabUp.getLayoutParams()).topMargin = lineHeight;
                // height is past height - lineHeight, so resetLayout takes its upper-full range.
                resetLayout(height);
            } else {
                resetLayout(height - lineHeight);
            }
        } else if (windows_status == 1) {
            if (DEBUG)
                Log.d(TAG, "下視窗放大");
            if(isShowTab) {
                // topMargin lies between quotePriceHeight and halfMargin, so resetLayout takes its
                // second range; in tab mode that sizes the lower pager to both pane heights plus
                // one tab height.
                resetLayout(topMargin);
            } else {
                resetLayout(quotePriceHeight);
            }
        } else {
            if (DEBUG)
                Log.d(TAG, "一半一半");
            if(isShowTab) {
                ((LayoutParams) viewTabUp.getLayoutParams()).topMargin = lineHeight;
            }
            int _halfMargin = halfMargin;
            resetLayout(_halfMargin);
        }

    }

    public void setOnWindowChangeListener(OnWindowChange listener) {
        this.listener = listener;
    }

    /**
     * 上方報價的比例
     * @param ratio
     */
    public void setTopQuotePriceHeightRatio(int ratio) {
        quotePriceHeightRatio = ratio;
        requestLayout();
        postInvalidate();
    }

    /**
     * Records the status without moving the divider; it becomes the old status in the next
     * listener call.
     */
    public void setWindowStatus(int status) {
        mStatus = status;
    }

    /**
     * show top & bottom
     */
    public void showTopDown() {
        if (viewTop.getVisibility() != View.VISIBLE) {
            viewTop.setVisibility(View.VISIBLE);

            layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
            layoutParams.height = pageUpHeight;
            layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
            if (isShowTab) {
                layoutParams.height = pageUpHeight * 2 + lineHeight+tabHeight;
            } else {
                layoutParams.height = pageUpHeight * 2 + lineHeight;
            }

            layoutParams = (RelativeLayout.LayoutParams) viewDrag.getLayoutParams();
            layoutParams.topMargin = quotePriceHeight;

            layoutParams = (RelativeLayout.LayoutParams) viewRealDrag.getLayoutParams();
            layoutParams.topMargin = quotePriceHeight
                    - lineHeight / 2;

            bringChildToFront(viewDotUp);
            bringChildToFront(viewDotDown);
            bringChildToFront(viewPagerDown);
            bringChildToFront(viewDrag);
            bringChildToFront(textStockId);
            bringChildToFront(textStockTime);
            bringChildToFront(viewRealDrag);
            bringChildToFront(viewEmpty);
        }
    }

    /**
     * Mirror of showTopDown: the divider goes to height - lineHeight and the upper pager gets the
     * larger height.
     */
    public void showTopUp() {
        if (viewTop.getVisibility() != View.VISIBLE) {
            viewTop.setVisibility(View.VISIBLE);

            layoutParams = (RelativeLayout.LayoutParams) viewPagerUp.getLayoutParams();
            if (isShowTab) {
                layoutParams.height = pageUpHeight * 2 + lineHeight+tabHeight;
            } else {
                layoutParams.height = pageUpHeight * 2 + lineHeight;
            }

            layoutParams = (RelativeLayout.LayoutParams) viewPagerDown.getLayoutParams();
            layoutParams.height = pageUpHeight;

            layoutParams = (RelativeLayout.LayoutParams) viewDrag.getLayoutParams();
            layoutParams.topMargin = height - lineHeight;

            layoutParams = (RelativeLayout.LayoutParams) viewRealDrag.getLayoutParams();
            layoutParams.topMargin = height - lineHeight
                    - lineHeight / 2;

            bringChildToFront(viewDotUp);
            bringChildToFront(viewPagerUp);
            bringChildToFront(viewDotDown);
            bringChildToFront(viewDrag);
            bringChildToFront(textStockId);
            bringChildToFront(textStockTime);
            bringChildToFront(viewRealDrag);
            bringChildToFront(viewEmpty);
        }
    }

    /**
     * Moves startMargin towards endMargin by the given step every 10 ms on a background thread;
     * onProgressUpdate and onPostExecute run resetLayout on the UI thread. For example, start 800,
     * end 685 and speed -30 publish 770, 740, 710 and then 685.
     */
    class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

        boolean running = true;

        @Override
        protected Integer doInBackground(Integer... speed) {
            running = true;
            while (running) {
                // onTouch starts a task only when the target differs from the start, so the step
                // is never 0 and the loop always reaches the target.
                startMargin = startMargin + speed[0];

                if (speed[0] > 0) {
                    if (startMargin >= endMargin) {
                        startMargin = endMargin;
                        // The flags are set before the final publish, so the resetLayout for the
                        // clamped last step is the one that reports the status change.
                        isNeedNotification = true;
                        running = false;
                        isDrag = false;
                    }
                } else if (speed[0] < 0) {
                    if (startMargin <= endMargin) {
                        startMargin = endMargin;
                        isNeedNotification = true;
                        running = false;
                        isDrag = false;
                    }
                }
                this.publishProgress(startMargin);
                sleep(10);
            }
            return startMargin;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Lays out once more at the final offset; the report was already consumed when a
            // listener is set.
            resetLayout(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            resetLayout(values[0]);
        }
    }

    /**
     * Linearly interpolates a view's width and height in its layout params on each animation
     * frame.
     */
    public class ResizeAnimation extends Animation {
        private float startWidth;
        private float endWidth;
        private float startHeight;
        private float endHeight;
        private View mView;

        public ResizeAnimation(View v, float startWidth, float startHeight, float endWidth, float endHeight) {
            this.endHeight = endHeight;
            this.endWidth = endWidth;
            this.startHeight = startHeight;
            this.startWidth = startWidth;
            mView = v;
            // With zero duration the first frame already uses an interpolated time of 1, so the
            // view jumps straight to the end size.
            this.setDuration(0);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // For example, a start height of 400, an end height of 700 and a time of 0.5 give 550.
            float height = (endHeight - startHeight) * interpolatedTime + startHeight;
            float width = (endWidth - startWidth) * interpolatedTime + startWidth;
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mView.getLayoutParams();
            p.height = (int) height;
            p.width = (int) width;
            // Needed because the params are changed in place, which alone does not trigger a new
            // layout.
            mView.requestLayout();
        }
    }
}
