/*
 * Element type for the topic lists in GubaHomeList, GubaTopicList, Guba_hot_group and
 * Guba_hot_topic; it holds plain strings.
 */
package com.drateto.variable.object;

/*descrip : 股吧首页底部的话题*/
public class GubaHotTopic {
    public String rowkey;
    public String guba_name;
    public String user_fans;
    public String user_concern;
    public String user_discuss;
    public String user_image;
    public String hitnumber;
}
