/*
 * Holds an STKItem list alongside two integer counters, total and count.
 */
package com.drateto.telegram.parser;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class STKItemArray 
{
	public int total;
	public int count;
	public ArrayList<STKItem> list;
}
