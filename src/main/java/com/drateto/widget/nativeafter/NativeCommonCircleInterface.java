/*
 * Supplies the centre title and content text drawn for a selected slice index.
 */
package com.drateto.widget.nativeafter;

public interface NativeCommonCircleInterface {
    String getCenterTitle(int select_item);
    String getCenterContent(int select_item);
}
