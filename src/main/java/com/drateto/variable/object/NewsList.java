/*
 * Plain holder of integer counters, time and code strings, and a NewsObject list.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class NewsList {
    public int page;
    public int pagecnts;
    public int tpage;
    public String time;
    public String code;
    public int tcnts;
    public ArrayList<NewsObject> item;
}
