/*
 * Same shape as GubaUserFans, except that its list holds GubaUserPostList entries.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/*descrip : 股吧用户中心-帖子列表*/
public class GubaUserPost {
    public String code;
    public String message;
    public String page;
    public String total;
    public String count;
    public ArrayList<GubaUserPostList> list;
}
