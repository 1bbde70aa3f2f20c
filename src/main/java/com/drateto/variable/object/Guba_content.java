/*
 * A single post record of string fields plus a list of Guba_content_item replies. The paging
 * strings total, count and pages sit alongside that list, and nothing here keeps them in step with
 * it.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/*列表跳转内容文*/
public class Guba_content {
    public String replies;
    public String id;
    public String views;
    public String msg;
    public String total;
    public String count;
    public String pages;
    public String guba_age;
    public String lauds;
    public String title;
    public String publish_date;
    public String content;
    public String src;
    public String photo;
    public String author_id;
    public String author_name;
    public ArrayList<Guba_content_item> list;

}
