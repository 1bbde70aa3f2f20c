/*
 * Plain holder of five public strings describing one news entry; no behaviour.
 */
package com.drateto.variable.object;

public class NewsObject {
    public String date;
    public String title;
    public String detial;
    public String code;
    public String guid;
}
