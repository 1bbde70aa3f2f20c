/*
 * Builds the version-check request: each setter stores its value under the same-named key, null
 * becoming "".
 */
package com.drateto.securities.vote.requestdata;

/**
 * 電子投票 TDCC000：版本檢查
 */
public class TDCC000 extends BaseRQData {

	public void setNOW_VERSION(String value) {
		put("NOW_VERSION", value);
	}

	public void setOS_TYPE(String value) {
		put("OS_TYPE", value);
	}
}
