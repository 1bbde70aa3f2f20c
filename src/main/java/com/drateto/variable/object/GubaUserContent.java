/*
 * A single record of string fields; counts such as fans and followers are stored as strings, not
 * numbers.
 */
package com.drateto.variable.object;

/*descrip : 股吧用户中心*/
public class GubaUserContent {
    public String code;
    public String message;
    public String photo;
    public String age;
    public String nick_name;
    public String description;
    public String stocks;
    public String fans;
    public String followers;
    public String visit;
}
