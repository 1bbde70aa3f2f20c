/*
 * Builds and updates a top bar. The Builder collects texts, drawables, custom views and listeners
 * into a TopBarController.TopBarParameter. create() then builds a TopBar, copies those parameters
 * into its controller and has the controller set up its content. After that, the TopBar's setters
 * forward straight to the same controller, and the bar's root view is always read back from it.
 */
package com.drateto.trade.classic.speedorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.trade.R;

/**
 * View 就是從無到有
 * Controller 就是Topbar成形後的控制   常見的像設定值、出現或隱藏狀態
 */
public class TopBar implements
        TopBarInterface{
    /**
     * Created in each constructor and used by every instance method, so a TopBar always has one
     * controller for its whole life.
     */
    TopBarController controller;
    public static class Builder {
        /**
         * Takes the Context at construction; that context is later used to create the TopBar and
         * to resolve resource ids.
         */
        private TopBarController.TopBarParameter params;
        public Builder(Context context) {
            params = new TopBarController.TopBarParameter(context);
        }
        public TopBar create() {
            // The parameters must be applied to the new bar's controller before create() runs, so
            // that setupContent sees them. The View that create() returns is dropped here; callers
            // get it via getTopBarLayout().
            TopBar controller = new TopBar(params.mContext);
            params.apply(controller.controller);
            controller.create();
            return controller;
        }
        public Builder setButton(int btnPosition, String text) {
            // Position 1 stores the left text, 2 the right text and 3 the extra right text. Any
            // other position leaves the parameters unchanged and still returns the builder.
            switch (btnPosition) {
                case 1: {
                    params.mLeftButtonText = text;
                    break;
                }
                case 3: {
                    params.mRightButtonExtText = text;
                    break;
                }
                case 2: {
                    params.mRightButtonText = text;
                    break;
                }
            }
            return this;
        }
        public Builder setCustomTitle(View customTitleView) {
            params.mCustomTitleView = customTitleView;
            return this;
        }
        public Builder setCustomTitleView(View customTitleView) {
            // Writes the same field as setCustomTitle, so whichever of the two is called last
            // wins.
            params.mCustomTitleView = customTitleView;
            return this;
        }
        public Builder setCustomView(View customView) {
            params.mCustomView = customView;
            return this;
        }
        public Builder setImage(int btnPosition, int drawableResId) {
            return setImage(btnPosition,
                    drawableResId > 0 ? params.mContext.getResources().getDrawable(drawableResId) : null);
        }
        public Builder setImage(int btnPosition, Drawable drawable) {
            // Image positions are 4 for left, 5 for right and 6 for the extra right slot. For
            // example, setImage(5, d) sets the right drawable, while setImage(1, d) changes
            // nothing.
            switch (btnPosition) {
                case 4: {
                    params.mLeftImageDrawable = drawable;
                    break;
                }
                case 5: {
                    params.mRightDrawable = drawable;
                    break;
                }
                case 6: {
                    params.mRightExtDrawable = drawable;
                    break;
                }
            }
            return this;
        }
        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            params.mItemClickListener = onItemClickListener;
            return this;
        }
        public Builder setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
            params.mTitleClickListener = onTitleClickListener;
            return this;
        }
        public Builder setSubTitle(String title) {
            params.mSubTitleText = title;
            return this;
        }
        public Builder setTitle(String title) {
            params.mTitleText = title;
            return this;
        }
        public Builder setTitleBackground(Drawable drawable) {
            params.mTitleBackground = drawable;
            return this;
        }
        public Builder setTitleIcon(int iconResId) {
            // Same rule as the image setter: a non-positive id stores a null icon.
            return setTitleIcon(iconResId > 0 ? params.mContext.getResources().getDrawable(iconResId) : null);
        }
        public Builder setTitleIcon(Drawable icon) {
            params.mTitleLinkIcon = icon;
            return this;
        }
    }
    public TopBar(Context context) {
        controller = new TopBarController(context, this);
    }
    public TopBar(Context context, int titleTheme) {
        controller = new TopBarController(context, this, titleTheme);
    }
    @Override
    public View create() {
        // setupContent must run before getView so the returned layout already holds its content.
        controller.setupContent();
        return getTopBarLayout();
    }
    /**
     * @param index position of the child view
     * @return the child view at that position
     */
    @Override
    public View getChildView(int index) {
        return controller.getView(index);
    }
    public LinearLayout.LayoutParams getDefaultLayoutParams() {
        // Full width, with the height read from the topbar_height dimension; the cast truncates,
        // so 48.75 pixels becomes 48.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) controller.getContext().getResources().getDimension(R.dimen.topbar_height));
    }
    @Override
    public View getTopBarLayout() {
        return controller.getView();
    }
    @Override
    public void OnTopBarLayoutInflated() {
    }
    public void setButton(int btnPosition, String text) {
        controller.setButton(btnPosition, text);
    }
    public void setImage(int btnPostion, int drawableResId, OnItemClickListener listener) {
        Drawable drawable = null;
        // Only a positive id is resolved; otherwise a null drawable is passed to the controller.
        if (drawableResId > 0) {
            drawable = controller.getContext().getResources().getDrawable(drawableResId);
        }
        controller.setImage(btnPostion, drawable);
    }
    public void setOnTitleClickListener(OnTitleClickListener listener) {
        controller.setOnTitleClickListener(listener);
    }
    public void setSubTitle(String title) {
        controller.setSubTitle(title);
    }
    public void setTitle(String title) {
        controller.setTitle(title);
    }
    public void setTitleBackground(Drawable drawable) {
        controller.setTitleBackground(drawable);
    }
    public void setTitleLinkIconVisible(int visable) {
        controller.setTitleIconVisible(visable);
    }
    public void setImage(int btnPostion, Drawable drawable, OnItemClickListener listener) {
        // The drawable is passed through unchanged, so null clears the image at that position.
        controller.setImage(btnPostion, drawable);
    }
}
