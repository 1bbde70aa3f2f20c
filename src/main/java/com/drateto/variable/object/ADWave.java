/*
 * Response holder with a list of ADWaveItem rows plus code and msg status strings.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ADWave {
	public ArrayList<ADWaveItem> item; 
	public String code;
	public String msg;
}
