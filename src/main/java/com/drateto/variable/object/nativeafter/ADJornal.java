/*
 * A date and event string with a list of ADJornalItem entries; public fields, no logic.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 個股紀事。
 */
public class ADJornal {
	public String date;
	public String event;
	public ArrayList<ADJornalItem> item;
}
