/*
 * One row with a time and nine buy, sell and deal values, all held as unparsed strings.
 */
package com.drateto.variable.object;

public class SpJs3dIdxWaveItem {
	public String time;
	public String buyI;
	public String buyC;
	public String buyF;
	public String sellD;
	public String sellG;
	public String sellJ;
	public String dealH;
	public String dealB;
	public String dealE;
}
