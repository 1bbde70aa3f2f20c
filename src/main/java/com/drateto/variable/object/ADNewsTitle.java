/*
 * Paged result with ints page and pagecnts and a two-dimensional string content table.
 */
package com.drateto.variable.object;

public class ADNewsTitle 
{
	public int page;
	public int pagecnts;
	public String[][] content;
	
}
