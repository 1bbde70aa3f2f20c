/*
 * A plain holder with public string fields and no behavior; every field stays null until assigned.
 */
package com.drateto.variable.object;

/*descrip : 股吧首页主頁內容*/
public class GubaHomeItem {
    public String topic;
    public String user_name;
    public String content;
    public String user_image;
    public String type;
    public String user_discuss;
    public String user_fans;
    public String hitnumber;
    public String source;
    public String user_concern;

}
