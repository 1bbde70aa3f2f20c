/*
 * Element type of both hotUsers and publicUsers in GubaHomeList; all its fields are strings.
 */
package com.drateto.variable.object;

/*descrip : 股吧首页横向滑动的用户*/
public class GubaHotUser {
    public String rowkey;
    public String nick_name;
    public String photo;
    public String texts;
    public String concerns;
    public String description;
    public String fans;
    public String hitnumber;
}
