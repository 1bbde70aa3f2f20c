/*
 * Result holder built from many groups of five float arrays split into left and right sides, plus
 * periodCount, an isStock flag, an item list and the status strings code, n, stk and msg. All
 * arrays start null and no code here allocates or sizes them.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ADLoanStk {
	/**
	 * Each group repeats the suffixes FirstLow, FirstHigh, Center, SecondLow and SecondHigh; the
	 * left side has letter groups A to D and Index groups A to C.
	 */
	public float[] leftAFirstLow;
	public float[] leftAFirstHigh;
	public float[] leftACenter;
	public float[] leftASecondLow;
	public float[] leftASecondHigh;
	
	public float[] leftBFirstLow;
	public float[] leftBFirstHigh;
	public float[] leftBCenter;
	public float[] leftBSecondLow;
	public float[] leftBSecondHigh;
	
	public float[] leftCFirstLow;
	public float[] leftCFirstHigh;
	public float[] leftCCenter;
	public float[] leftCSecondLow;
	public float[] leftCSecondHigh;
	
	public float[] leftDFirstLow;
	public float[] leftDFirstHigh;
	public float[] leftDCenter;
	public float[] leftDSecondLow;
	public float[] leftDSecondHigh;
	
	public float[] leftIndexAFirstLow;
	public float[] leftIndexAFirstHigh;
	public float[] leftIndexACenter;
	public float[] leftIndexASecondLow;
	public float[] leftIndexASecondHigh;
	
	public float[] leftIndexBFirstLow;
	public float[] leftIndexBFirstHigh;
	public float[] leftIndexBCenter;
	public float[] leftIndexBSecondLow;
	public float[] leftIndexBSecondHigh;
	
	public float[] leftIndexCFirstLow;
	public float[] leftIndexCFirstHigh;
	public float[] leftIndexCCenter;
	public float[] leftIndexCSecondLow;
	public float[] leftIndexCSecondHigh;

	/**
	 * The right side has an unlettered group, a B group and Index groups A to C, so its groups do
	 * not mirror the left side one for one.
	 */
	public float[] rightFirstLow;
	public float[] rightFirstHigh;
	public float[] rightCenter;
	public float[] rightSecondLow;
	public float[] rightSecondHigh;
	
	public float[] rightBFirstLow;
	public float[] rightBFirstHigh;
	public float[] rightBCenter;
	public float[] rightBSecondLow;
	public float[] rightBSecondHigh;
	
	public float[] rightIndexAFirstLow;
	public float[] rightIndexAFirstHigh;
	public float[] rightIndexACenter;
	public float[] rightIndexASecondLow;
	public float[] rightIndexASecondHigh;
	
	public float[] rightIndexBFirstLow;
	public float[] rightIndexBFirstHigh;
	public float[] rightIndexBCenter;
	public float[] rightIndexBSecondLow;
	public float[] rightIndexBSecondHigh;
	
	public float[] rightIndexCFirstLow;
	public float[] rightIndexCFirstHigh;
	public float[] rightIndexCCenter;
	public float[] rightIndexCSecondLow;
	public float[] rightIndexCSecondHigh;
	
	
	/**
	 * periodCount is kept apart from the arrays; nothing in this class ties array lengths to it.
	 */
	public int periodCount;
	
	/**
	 * isStock defaults to false until it is set.
	 */
	public boolean isStock;
	public ArrayList<ADLoanStkItem> item;
	public String code;
	public String n;
	public String stk;
	public String msg;
}
