/*
 * Has the same fields as Guba_hot_group: code, title_image and a GubaHotTopic list.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/*descrip :股吧热门话题*/
public class Guba_hot_topic {
    public String code;
    public String title_image;
    public ArrayList<GubaHotTopic> item;
}
