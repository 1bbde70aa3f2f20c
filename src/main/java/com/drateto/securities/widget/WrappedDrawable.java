/*
 * Drawable that forwards drawing, alpha, color filter and bounds to a wrapped drawable and reports
 * that drawable's bounds as its intrinsic size, so its size follows setBounds rather than the
 * wrapped drawable's own intrinsic size. With a null wrapped drawable it draws nothing and reports
 * 0 for width, height and opacity.
 */
package com.drateto.securities.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class WrappedDrawable extends Drawable {
    private final Drawable _drawable;

    public WrappedDrawable(Drawable drawable) {
        _drawable = drawable;
    }

    protected Drawable getWrappedDrawable() {
        return _drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = getWrappedDrawable();
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable drawable = getWrappedDrawable();
        // Uses the current bounds height, which is 0 until bounds are set.
        return (drawable != null) ? drawable.getBounds().height() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable drawable = getWrappedDrawable();
        return (drawable != null) ? drawable.getBounds().width() : 0;
    }

    @Override
    public int getOpacity() {
        Drawable drawable = getWrappedDrawable();
        return (drawable != null) ? drawable.getOpacity() : 0;
    }

    @Override
    public void setAlpha(int i) {
        Drawable drawable = getWrappedDrawable();
        if (drawable != null) {
            drawable.setAlpha(i);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Sets both its own bounds and the wrapped drawable's, keeping the two equal.
        super.setBounds(left, top, right, bottom);
        Drawable drawable = getWrappedDrawable();
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        Drawable drawable = getWrappedDrawable();
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

}
