/*
 * Carries code, message, image and sub_type strings plus a GubaHotTopic list that starts null.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * descrip : 股吧更多话题返回内容
 */
public class GubaTopicList {
    public String code;
    public String message;
    public String title_image;
    public String sub_type;
    public ArrayList<GubaHotTopic> item;
}
