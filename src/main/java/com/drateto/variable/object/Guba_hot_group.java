/*
 * Holds image and code strings with a GubaHotTopic list that stays null until assigned.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/*descrip :股吧话题*/
public class Guba_hot_group {
    public String title_image;
    public String code;
    public ArrayList<GubaHotTopic> item;
}
