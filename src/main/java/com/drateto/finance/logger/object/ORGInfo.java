package com.drateto.finance.logger.object;

/**
 * pnlogin 記錄的來源(appName)。
 */
public class ORGInfo {

	/** 桌面小工具 */
	public static final String GWIDGET = "GWIDGET";
}
