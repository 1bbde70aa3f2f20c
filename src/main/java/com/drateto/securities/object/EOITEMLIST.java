/*
 * Holds parallel item arrays; set count first, because init allocates each array with that length.
 */
package com.drateto.securities.object;

public class EOITEMLIST {
    public int count;
    public String ITEMLIST;
    public String[] ITEMID;
    public String[] ITEMNAME;
    public String[] ITEMDATE;
    public String[] ITEMTYPE;
    public void init() {
        ITEMID = new String[this.count];
        ITEMNAME = new String[this.count];
        ITEMDATE = new String[this.count];
        ITEMTYPE = new String[this.count];
    }
}
