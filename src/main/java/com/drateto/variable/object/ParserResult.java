package com.drateto.variable.object;

/**
 * Result codes kept as three-digit strings, so compare them with equals, not ==.
 */
public class ParserResult {
 	public static final String SUCCESS = "000"; // 成功取得cat 內商品
	public static final String NO_STK_CODE = "001"; // 有此服務但沒有stkcode 資料
	public static final String PARAM_ERROR = "002"; // 沒有此版號或是參數錯誤
	public static final String NO_SERVICE = "003"; // 要求新的詳read file 時有沒有的service
	public static final String FAIL = "004"; // 格式錯誤
	public static final String NO_INFO = "005"; // 無資料
}
