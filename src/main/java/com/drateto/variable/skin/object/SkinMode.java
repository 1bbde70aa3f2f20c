package com.drateto.variable.skin.object;

/**
 * MTK定義: 黑色模式0 , 白色模式1;
 */
public class SkinMode {
    // 黑色 0
    public static int MTK_BLACK = 0;
    // 白色 1
    public static int MTK_WHITE = 1;
}
