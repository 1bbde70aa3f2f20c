/*
 * Downloads with type 0, so the vote session cookie is sent, and defaults to application/pdf when
 * the name has no extension.
 */
package com.drateto.securities.vote.util;

import android.app.Activity;
import android.content.Context;

/**
 * 下載 PDF 文件（帶電子投票的 session）後開啟
 */
public class DownloadPDF extends DownloadDOC {

	public DownloadPDF(Context context, Activity activity) {
		super(context, activity, 0);
	}

	@Override
	protected String defaultMimeType() {
		return "application/pdf";
	}
}
