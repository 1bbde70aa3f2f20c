/*
 * Scrolls its content and redraws a tagged header on top once that header has scrolled past the
 * top edge. Each layout rescans the first child's tree for views whose String tag contains
 * "sticky". After every layout and scroll change, updateSticky picks the last such view, in tree
 * order, whose content top is at or above scrollY. dispatchDraw then paints that view again at the
 * visible top, after the normal children.
 */
package com.drateto.widget.hlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * 捲動時讓標記為 "sticky" 的子 View(android:tag 含 sticky)停在頂端的 ScrollView，
 * 例如清單的欄位標題列捲到上方後仍然看得到。
 */
public class StickyScrollView extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    private final ArrayList<View> stickyViews = new ArrayList<View>();
    private View currentlySticking;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt on every layout so that added, removed or retagged views are picked up.
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateSticky();
    }

    private void findStickyViews(View view) {
        Object tag = view.getTag();
        // A tagged view is taken as a whole and its children are not searched, so a tag nested
        // inside a sticky view is ignored.
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    /** 子 View 相對於捲動內容頂端的位置 */
    private int getTopInContent(View view) {
        int top = view.getTop();
        View parent = (View) view.getParent();
        // Adds up getTop along the parent chain until it reaches the content root, which is the
        // origin. For example, a header at top 40 inside a group at top 200 gives 240.
        while (parent != null && parent != this && parent.getParent() instanceof View) {
            if (getChildCount() > 0 && parent == getChildAt(0)) {
                break;
            }
            top += parent.getTop();
            parent = (View) parent.getParent();
        }
        return top;
    }

    private void updateSticky() {
        View sticking = null;
        for (View view : stickyViews) {
            // Later matches overwrite earlier ones. With headers at 0 and 500 and scrollY at 600,
            // the header at 500 sticks, and at scrollY 300 the one at 0 does.
            if (getTopInContent(view) <= getScrollY()) {
                sticking = view;
            }
        }
        if (sticking != currentlySticking) {
            currentlySticking = sticking;
            // Invalidates only when the choice changes, which adds, swaps or removes the overlay.
            invalidate();
        }
    }

    public View getCurrentlyStickingView() {
        return currentlySticking;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentlySticking != null) {
            canvas.save();
            // The canvas is in content coordinates, so translating by getScrollY places the view
            // at the visible top. Horizontally the view keeps its own left position plus this
            // view's left padding.
            canvas.translate(getPaddingLeft() + currentlySticking.getLeft(), getScrollY());
            currentlySticking.draw(canvas);
            canvas.restore();
        }
    }
}
