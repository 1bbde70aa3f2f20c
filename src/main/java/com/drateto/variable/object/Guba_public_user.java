/*
 * Same field layout as Guba_hot_user: a code, a title image and a GubaHotTopic list.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class Guba_public_user {
    public String code;
    public String title_image;
    public ArrayList<GubaHotTopic> item;
}
