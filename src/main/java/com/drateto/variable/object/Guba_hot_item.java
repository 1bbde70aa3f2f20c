/*
 * Has the same code and title_image fields, but its list holds GubaHomeItem entries.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/*descrip :更多股吧的子项*/
public class Guba_hot_item {
    public String code;
    public String title_image;
    public ArrayList<GubaHomeItem> item;
}
