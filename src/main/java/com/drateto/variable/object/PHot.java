/*
 * Holds lists of up and down entries, with count, total and time.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class PHot {
	public ArrayList<PHotDetail> up;
	public ArrayList<PHotDetail> dn;
	public int count;
	public int total;
	public String time;
}
