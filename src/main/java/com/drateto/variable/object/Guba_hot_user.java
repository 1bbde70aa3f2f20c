/*
 * Data holder pairing a code and title image with a list of GubaHotTopic items.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class Guba_hot_user {
    public String code;
    public String title_image;
    public ArrayList<GubaHotTopic> item;
}
