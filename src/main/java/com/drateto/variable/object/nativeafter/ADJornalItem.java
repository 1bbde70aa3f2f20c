/*
 * One key string and one content string; both public fields start null.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 紀事的一個項目。
 */
public class ADJornalItem {
	public String key;
	public String content;
}
