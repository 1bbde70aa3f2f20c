/*
 * Keeps feature_code and Opt_code beside a list of NativeRelateWarrants rows.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 相關商品：權證、期貨、選擇權代碼。
 */
public class NativeRelateWarrantsList {
	public String feature_code;
	public String Opt_code;
	public ArrayList<NativeRelateWarrants> list;
}
