/*
 * Plain holder for one news item's date, title and content text.
 */
package com.drateto.function.mtkeasy;

public class EasyNews {

    public EasyNews() {
    }

    public String Date;
    public String title;
    public String content;

}
