/*
 * Element type of GubaUserPost.list; replies and views are strings.
 */
package com.drateto.variable.object;

public class GubaUserPostList {
    public String id;
    public String title;
    public String guba_name;
    public String guba_id;
    public String replies;
    public String views;
    public String public_date;
}
