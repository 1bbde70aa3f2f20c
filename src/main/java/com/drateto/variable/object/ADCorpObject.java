/*
 * Result holder with three groups of five float arrays (left, leftGet, right), a period count, an
 * item list, status strings and sixteen string values.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ADCorpObject {
	/**
	 * Each group repeats the suffixes FirstLow, FirstHigh, Center, SecondLow and SecondHigh; all
	 * arrays start null and nothing here sets their length.
	 */
	public float[] leftFirstLow;
	public float[] leftFirstHigh;
	public float[] leftCenter;
	public float[] leftSecondLow;
	public float[] leftSecondHigh;
	
	public float[] leftGetFirstLow;
	public float[] leftGetFirstHigh;
	public float[] leftGetCenter;
	public float[] leftGetSecondLow;
	public float[] leftGetSecondHigh;
	
	public float[] rightFirstLow;
	public float[] rightFirstHigh;
	public float[] rightCenter;
	public float[] rightSecondLow;
	public float[] rightSecondHigh;
	
	public int periodCount;
	
	public ArrayList<ADCorpObjectItem> item;
	public String code;
	public String n;
	public String stk;
	public String msg;
	
	/**
	 * The prefixes v, i, f and d each take the suffixes 2, 6, 12 and 24, giving a four-by-four set
	 * of strings.
	 */
	public String v2;
	public String v6;
	public String v12;
	public String v24;
	public String i2;
	public String i6;
	public String i12;
	public String i24;
	public String f2;
	public String f6;
	public String f12;
	public String f24;
	public String d2;
	public String d6;
	public String d12;
	public String d24;
}
