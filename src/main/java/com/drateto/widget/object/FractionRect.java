/*
 * Holds public, mutable integer sizes for an integer part, an upper and a lower fraction part, and
 * overall totals. Callers set the fields directly.
 */
package com.drateto.widget.object;

public class FractionRect {
    public int integerWidth;
    public int integerHeight;
    public int integerBottom;
    public int fractionUpWidth;
    public int fractionUpHeight;
    public int fractionDownWidth;
    public int fractionDownHeight;
    public int width;
    public int height;
    public int fractionWidth;
    public int fractionHeight;

    /**
     * Sets all eleven fields back to zero so the same instance can be filled again.
     */
    public void clear() {
        integerWidth = 0;
        integerHeight = 0;
        integerBottom = 0;
        fractionUpWidth = 0;
        fractionUpHeight = 0;
        fractionDownWidth = 0;
        fractionDownHeight = 0;
        width = 0;
        height = 0;
        fractionWidth = 0;
        fractionHeight = 0;
    }
}
