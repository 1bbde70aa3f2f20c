/*
 * Element type of Guba_content.list; ids, dates and the lauds count are all strings.
 */
package com.drateto.variable.object;

/*文章评论内的文章内容*/
public class Guba_content_item {
    public String id;
    public String author_id;
    public String photo;
    public String author_name;
    public String content;
    public String publish_date;
    public String lauds;
}
