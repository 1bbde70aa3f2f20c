/*
 * One row of a JSONCollection: parallel arrays of text, type, color, background color and command,
 * one slot per column, plus a string map. createBundle and restoreData copy these to and from a
 * Bundle under their field names, with the map handled by BundleUtility.
 */
package com.drateto.securities.object;

import android.os.Bundle;

import com.drateto.securities.utility.BundleUtility;

import java.io.Serializable;
import java.util.Hashtable;

public class JSONItem implements Serializable {
	private static final long serialVersionUID = 4781517342198939686L;
	public String[] text;
	public String[] type;
	public String[] color;
	public String[] bgcolor;
	public String[] command;
	public Hashtable<String, String> ItemColumn;

	/**
	 * All five arrays get length nSize with null entries, so they stay index-aligned; the map
	 * starts empty.
	 */
	public JSONItem(int nSize)
	// JSONCollection可能有十筆JSONItem存放項目的內容，此(nSize)存放的是該筆的項目共有幾項
	{
		text = new String[nSize];
		type = new String[nSize];
		color = new String[nSize];
		bgcolor = new String[nSize];
		command = new String[nSize];
		ItemColumn = new Hashtable<String, String>();
	}
	
	public Bundle createBundle()// 將物件內的資料存入Bundle內，供物件還原使用
	{
		Bundle bundle = new Bundle();
		bundle.putStringArray("text", text);
		bundle.putStringArray("type", type);
		bundle.putStringArray("color", color);
		bundle.putStringArray("bgcolor", bgcolor);
		bundle.putStringArray("command", command);
		BundleUtility.putHashtableString(bundle, "ItemColumn", ItemColumn);

		return bundle;
		
	}

	public void restoreData(Bundle bundle)// 將Bundle內的資料放回至物件內
	{
		// Each array is replaced by what the Bundle holds, so a missing key leaves it null and the
		// arrays can differ in length after a restore.
		text = bundle.getStringArray("text");
		type = bundle.getStringArray("type");
		color = bundle.getStringArray("color");
		bgcolor = bundle.getStringArray("bgcolor");
		command = bundle.getStringArray("command");
		ItemColumn = BundleUtility.getHashtableString(bundle, "ItemColumn");
	}
}
