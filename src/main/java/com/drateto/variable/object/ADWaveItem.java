package com.drateto.variable.object;

/**
 * Each item is one time slice; all volumes stay unparsed strings.
 */
public class ADWaveItem{
	public String sellD; //賣1張 
	public String sellG; //賣2~4張 
	public String sellJ; //賣5張以上 
	public String buyC; //買1張 
	public String buyF; //買2~4張 
	public String buyI; //買5張以上 
	public String dealB; //成敗比1張 
	public String dealE; //成敗比2~4張 
	public String dealH; //成敗比5張以上 
	public String time; //時間 
}
