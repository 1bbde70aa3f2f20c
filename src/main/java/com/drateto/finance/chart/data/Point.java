/*
 * A mutable pair of double coordinates, both starting at 0.
 */
package com.drateto.finance.chart.data;

public class Point {
	public double x=0;

	public double y=0;

}
