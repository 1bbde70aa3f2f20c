/*
 * Groups a code and message with five lists of other holder types; none of the lists is created
 * here, so each stays null until assigned.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/*descrip : 股吧首页*/
public class GubaHomeList {
    public String code;
    public String message;
    public ArrayList<GubaHotItem> hotItems;
    public ArrayList<GubaHotStock> stockItems;
    public ArrayList<GubaHotTopic> topicsItems;
    public ArrayList<GubaHotUser> hotUsers;
    public ArrayList<GubaHotUser> publicUsers;
}
