/*
 * The paging fields page, total and count sit beside a GubaUserFansList list; all stay null until
 * set.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/*descrip : 股吧我的关注*/
public class GubaUserFans {

    public String code;
    public String message;
    public String page;
    public String total;
    public String count;
    public ArrayList<GubaUserFansList> list;
}
