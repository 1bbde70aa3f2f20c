package com.drateto.finance.logger.object;

/**
 * pnlogin 記錄的裝置類型。
 */
public class DeviceTypeInfo {

	/** 桌面小工具 */
	public static final String WT = "WT";
}
