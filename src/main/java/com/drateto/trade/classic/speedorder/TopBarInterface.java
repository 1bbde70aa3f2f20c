/*
 * Declares the ids naming top bar parts, which TopBarController uses as Message what-codes and
 * view lookup keys, plus the two click callbacks it invokes. An implementer supplies child views
 * by id through getChildView and is told through OnTopBarLayoutInflated when the default layout is
 * inflated.
 */
package com.drateto.trade.classic.speedorder;

import android.view.View;

public interface TopBarInterface {
    public static final int TITLE = 0;
    public static final int BUTTON_LEFT = 1;
    public static final int BUTTON_RIGHT = 2;
    public static final int BUTTON_RIGHT_EXT = 3;
    public static final int IMAGE_LEFT = 4;
    public static final int IMAGE_RIGHT = 5;
    public static final int IMAGE_RIGHT_EXT = 6;
    public static final int CUSTOM_TITLE = 7;

    interface OnItemClickListener {
        void onTopbarItemClick(View view, int id);
    }

    interface OnTitleClickListener {
        void onTitleClick(View v);
    }

    View create();

    View getTopBarLayout();

    /**
     * 取得動態產生抬頭列的子view
     * 
     * @param id
     *            TITLE(0),BUTTON_LEFT(1),BUTTON_RIGHT(2),BUTTON_RIGHT_EXT(3),IMAGE_LEFT(4),IMAGE_RIGHT(5),IMAGE_RIGHT_EXT(6)
     */
    View getChildView(int id);

    /**
     * 當抬頭列內容佈局完成後的callback
     */
    void OnTopBarLayoutInflated();

}
