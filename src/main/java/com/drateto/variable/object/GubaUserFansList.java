/*
 * Element type of GubaUserFans.list, holding only string fields.
 */
package com.drateto.variable.object;

public class GubaUserFansList {
    public String id;
    public String name;
    public String stock;
    public String description;
    public String fans;
    public String photo;
    public String followers;
}
