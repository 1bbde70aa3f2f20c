/*
 * Holds code and msg strings with a GubaHotItem list that is left null.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/*descrip :股吧热门*/
public class Guba_Home_Hot_Item {
    public String code;
    public String msg;
    public ArrayList<GubaHotItem> item;

}
