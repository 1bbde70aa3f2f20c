/*
 * Shows a popup below an anchor view, with a triangle arrow drawn above caller-supplied content.
 * Builder gathers the options, and its show() builds the Tooltip and displays it at once. The
 * constructor stacks the arrow and the content in a vertical LinearLayout and gives the content a
 * rounded background in the arrow's colour. It also forwards clicks, long clicks and dismissal to
 * the caller's listeners. After the popup is shown, a one-time layout listener slides the arrow
 * under the anchor's centre, kept inside the popup's width. The returned Tooltip is used to check
 * isShowing() or to call dismiss().
 */
package com.drateto.trade.speedorder.widget.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

/**
 * 快速下單熱鍵的提示框：在錨點下方彈出，上緣有指向錨點的箭頭，內容由呼叫端給。
 */
public final class Tooltip {

    private final View anchorView;
    private final PopupWindow popupWindow;
    private final LinearLayout contentLayout;
    private final ArrowView arrowView;
    private final boolean dismissOnClick;
    private final OnClickListener onClickListener;
    private final OnLongClickListener onLongClickListener;
    private final OnDismissListener onDismissListener;

    /**
     * The builder's content view must have been set, because it is used without a null check when
     * the background is applied. Width, height, colour and arrow size are read once here, so later
     * changes to the builder do not affect this tooltip.
     */
    private Tooltip(final Builder builder) {
        anchorView = builder.anchorView;
        dismissOnClick = builder.dismissOnClick;
        onClickListener = builder.onClickListener;
        onLongClickListener = builder.onLongClickListener;
        onDismissListener = builder.onDismissListener;
        Context context = anchorView.getContext();

        arrowView = new ArrowView(context, builder.backgroundColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(builder.backgroundColor);
        bg.setCornerRadius(Utils.dpToPx(6));
        // This replaces any background the content view already had, so the rounded box and the
        // arrow share one colour.
        builder.contentView.setBackground(bg);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The arrow is added first so it sits above the content. Its size is the builder's pixel
        // values cast to int, so 12.5 becomes 12.
        contentLayout.addView(arrowView, new LinearLayout.LayoutParams((int) builder.arrowWidth, (int) builder.arrowHeight));
        // A view can have only one parent, so the content is detached from any earlier parent
        // before it is added; otherwise addView would throw.
        if (builder.contentView.getParent() != null) {
            ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
        }
        contentLayout.addView(builder.contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The click listener sits on the whole layout, arrow included. The caller's callback runs
        // before the optional dismiss, so the tooltip is still showing during the callback.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(Tooltip.this);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long press is not consumed.
                return onLongClickListener != null && onLongClickListener.onLongClick(Tooltip.this);
            }
        });

        popupWindow = new PopupWindow(contentLayout, builder.width, builder.height);
        // The background is a fully transparent colour, so only the rounded content and the arrow
        // are visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // One flag drives both outside touch and focus. When it is true, a touch outside the popup
        // or the back key dismisses it; when it is false, only dismiss() closes it.
        popupWindow.setOutsideTouchable(builder.cancelable);
        popupWindow.setFocusable(builder.cancelable);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    private void show() {
        // Drops the popup below the anchor. The arrow's position can only be computed after the
        // popup has been laid out, which is why the listener below is needed.
        popupWindow.showAsDropDown(anchorView);
        // 版面排好後把箭頭移到錨點中央的正下方
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the arrow is placed only once, not on every later layout
                // pass.
                ViewTreeObserverCompat.removeOnGlobalLayoutListener(contentLayout.getViewTreeObserver(), this);
                RectF anchor = Utils.calculateRectInWindow(anchorView);
                RectF content = Utils.calculateRectInWindow(contentLayout);
                // Converts the anchor's centre into the popup's own coordinates. For example,
                // anchor centre 200, popup left 150 and arrow width 24 give x = 200 - 150 - 12 =
                // 38.
                float x = anchor.centerX() - content.left - arrowView.getWidth() / 2f;
                // Keeps the arrow fully inside the popup. With a popup width of 300 and an arrow
                // width of 24, x is held between 0 and 276, so a computed 290 becomes 276 and -10
                // becomes 0.
                x = Math.max(0, Math.min(x, contentLayout.getWidth() - arrowView.getWidth()));
                arrowView.setX(x);
            }
        });
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /** 上緣的箭頭 */
    private static final class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        /**
         * Rebuilds the path on every draw from the current size: an apex at the top centre and a
         * base along the bottom edge, filled in the paint colour.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Defaults: cancelable, no dismiss on click, wrap-content size, an arrow 12dp wide and 8dp
     * high, and the given default background colour.
     */
    public static final class Builder {
        private final View anchorView;
        private boolean cancelable = true;
        private boolean dismissOnClick;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private View contentView;
        private int backgroundColor = 0xee303030;
        private float arrowHeight = Utils.dpToPx(8);
        private float arrowWidth = Utils.dpToPx(12);
        private OnClickListener onClickListener;
        private OnLongClickListener onLongClickListener;
        private OnDismissListener onDismissListener;

        public Builder(@NonNull View anchorView) {
            this.anchorView = anchorView;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setContentView(@NonNull View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setArrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder setArrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Builder setOnLongClickListener(OnLongClickListener listener) {
            this.onLongClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * There is no separate build step; each call creates a new Tooltip and shows it
         * immediately.
         */
        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.show();
            return tooltip;
        }
    }
}
