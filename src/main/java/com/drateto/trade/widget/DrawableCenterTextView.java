/*
 * Centres a text view's left compound drawable together with its text. onDraw shifts the canvas by
 * half the free width before the normal drawing runs.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableCenterTextView extends AppCompatTextView {
    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAftr) {
        super(context, attrs, defStyleAftr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();// 得到drawable对象
        if (drawables != null) {
            Drawable drawableLeft = drawables[0]; // 左侧，坐标0
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());  // 测量text宽度
                int drawablePadding = this.getCompoundDrawablePadding(); // drawable的四周留白
                int drawableWidth = drawableLeft.getIntrinsicWidth(); // 左侧图标宽度
                float bodyWidth = textWidth + drawableWidth + drawablePadding; // 总宽度
                // For example, with a width of 300, text 100, icon 24 and padding 8, the body is
                // 132 wide, so the canvas moves 84 to the right. Other compound drawables are
                // ignored.
                canvas.translate((getWidth() - bodyWidth) / 2, 0); // 平移画布使内容置中
            }
        }
        super.onDraw(canvas); // 才绘制文字
    }

}
