/*
 * Holds a single public month string and nothing else.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 相關選擇權的一個月份。
 */
public class NativeRelateOption {
	public String month;
}
