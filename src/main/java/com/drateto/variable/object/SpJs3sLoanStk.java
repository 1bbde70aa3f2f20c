/*
 * Holds one result: code, msg, stk and n, a periodCount, an item list and an isStock flag, plus
 * many float[] line arrays. Left groups A to D and right groups plain and B each have FirstHigh,
 * SecondHigh, FirstLow, SecondLow and Center arrays. leftIndex and rightIndex groups A to C repeat
 * that five-array shape. The class has no methods, so every array is null until a caller assigns
 * it.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class SpJs3sLoanStk {
	public String code;
	public String msg;
	public String stk;
	public String n;
	/**
	 * Kept apart from item, so nothing here ties periodCount to the list's size.
	 */
	public int periodCount;
	public ArrayList<SpJs3sLoanStkItem> item;
	/**
	 * Defaults to false, and no code in this class reads it or uses it to choose between the array
	 * groups.
	 */
	public boolean isStock;

	/**
	 * Each left group lists its arrays as FirstHigh, SecondHigh, FirstLow, SecondLow and Center.
	 * This class does not check that arrays in one group have equal lengths.
	 */
	public float[] leftAFirstHigh;
	public float[] leftASecondHigh;
	public float[] leftAFirstLow;
	public float[] leftASecondLow;
	public float[] leftACenter;
	public float[] leftBFirstHigh;
	public float[] leftBSecondHigh;
	public float[] leftBFirstLow;
	public float[] leftBSecondLow;
	public float[] leftBCenter;
	public float[] leftCFirstHigh;
	public float[] leftCSecondHigh;
	public float[] leftCFirstLow;
	public float[] leftCSecondLow;
	public float[] leftCCenter;
	public float[] leftDFirstHigh;
	public float[] leftDSecondHigh;
	public float[] leftDFirstLow;
	public float[] leftDSecondLow;
	public float[] leftDCenter;
	/**
	 * The right side has only an unlettered group and group B, while the left side has groups A to
	 * D, so the two sides do not pair one to one.
	 */
	public float[] rightFirstHigh;
	public float[] rightSecondHigh;
	public float[] rightFirstLow;
	public float[] rightSecondLow;
	public float[] rightCenter;
	public float[] rightBFirstHigh;
	public float[] rightBSecondHigh;
	public float[] rightBFirstLow;
	public float[] rightBSecondLow;
	public float[] rightBCenter;
	
	/**  卖超  */
	public float[] leftIndexAFirstHigh;
	/**  卖超  */
	public float[] leftIndexASecondHigh;
	/**  买超  */
	public float[] leftIndexAFirstLow;
	/**  买超  */
	public float[] leftIndexASecondLow;
	/**  中轴  */
	public float[] leftIndexACenter;
	/**  卖超  */
	public float[] rightIndexAFirstHigh;
	/**  卖超  */
	public float[] rightIndexASecondHigh;
	/**  买超  */
	public float[] rightIndexAFirstLow;
	/**  买超  */
	public float[] rightIndexASecondLow;
	/**  中轴  */
	public float[] rightIndexACenter;
	
	
	/**  卖超  */
	public float[] leftIndexBFirstHigh;
	/**  卖超  */
	public float[] leftIndexBSecondHigh;
	/**  买超  */
	public float[] leftIndexBFirstLow;
	/**  买超  */
	public float[] leftIndexBSecondLow;
	/**  中轴  */
	public float[] leftIndexBCenter;
	/**  卖超  */
	public float[] rightIndexBFirstHigh;
	/**  卖超  */
	public float[] rightIndexBSecondHigh;
	/**  买超  */
	public float[] rightIndexBFirstLow;
	/**  买超  */
	public float[] rightIndexBSecondLow;
	/**  中轴  */
	public float[] rightIndexBCenter;
	
	/**  卖超  */
	public float[] leftIndexCFirstHigh;
	/**  卖超  */
	public float[] leftIndexCSecondHigh;
	/**  买超  */
	public float[] leftIndexCFirstLow;
	/**  买超  */
	public float[] leftIndexCSecondLow;
	/**  中轴  */
	public float[] leftIndexCCenter;
	/**  卖超  */
	public float[] rightIndexCFirstHigh;
	/**  卖超  */
	public float[] rightIndexCSecondHigh;
	/**  买超  */
	public float[] rightIndexCFirstLow;
	/**  买超  */
	public float[] rightIndexCSecondLow;
	/**  中轴  */
	public float[] rightIndexCCenter;

}
