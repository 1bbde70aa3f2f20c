/*
 * A flat record of string fields, counts included; no field has a default value, and nothing here
 * links this type to the others.
 */
package com.drateto.variable.object;

public class GubaStockItem {
	public String topic;
	public String writedate;
	public String username;
	public String usericonurl;
	public String barage;
	public String readnumber; //阅读
	public String effect;    //效果
	public String updatetime;
	public String reviews;   //回复
	public String shares;   //收藏
	public String goods;     //点赞
	public String contenturl;
	public String content;
	public String source;

}
