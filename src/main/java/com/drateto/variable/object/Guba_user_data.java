/*
 * Flat data holder for one user's profile, in which every field is a String, so dates, status
 * values and flags are kept as text and any parsing or checking is left to the code that reads
 * them.
 */
package com.drateto.variable.object;

public class Guba_user_data {
    public String code;
    public String name;
    public String birthday;
    public String mobile;
    public String photo;
    public String password;
    public String creationDate;
    public String userStatus;
    public String sex;
    public String isAuthenticate;
    public String account;
    public String email;
    public String qq;
    public String province;
    public String city;
    public String job;
    public String description;
    public String weibo;
    public String address;
    /**
     * The three remind_ fields and privacy are settings held as strings rather than booleans, and
     * this class puts no limit on their values.
     */
    public String remind_talk_me;
    public String remind_comment;
    public String remind_add_fans;
    public String privacy;
    public String nick_name;
    public String message;
    public String question;
    public String answer;
}
