/*
 * Per-point day and time keys, plus the day and time where the high and low occurred.
 */
package com.drateto.widget;

import com.drateto.widget.object.DiagramObject;

public class DiagramAA5DtrendObject extends DiagramObject
{
	public String tradeDay;
	public String tradeTime;
	public String maxTradeDay;
	public String maxTradeTime;
	public String minTradeDay;
	public String minTradeTime;
}
