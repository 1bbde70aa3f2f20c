/*
 * Builds one slide menu page: a LinearLayout that centres a single black TextView. The layout's
 * width comes from the caller, and its height always fills the parent.
 */
package com.drateto.trade.widget.slidemenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 建立滑動選單一頁的內容：置中的選項文字，寬度與選單相同。
 */
public class SlideMenuLayout {

    private final Context context;

    public SlideMenuLayout(Context context) {
        this.context = context;
    }

    /**
     * @param text  選項文字
     * @param width 選單寬度（像素），0 或更小時填滿
     */
    public View getSlideMenuLinerLayout(String text, int width) {
        LinearLayout layout = new LinearLayout(context);
        // Example: a width of 480 gives a 480 px page, while 0 or -1 makes it MATCH_PARENT.
        layout.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
        // The single-argument setTextSize uses sp units, so the text scales with the user's font
        // setting.
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
