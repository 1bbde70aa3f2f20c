/*
 * ProgressDialog with a horizontal 0–100 bar. The back key cancels it but touching outside does
 * not. setFileName shows the name as the title with a fixed message, and setCanceled(true)
 * dismisses the dialog only while it is showing; false does nothing.
 */
package com.drateto.securities.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 檔案下載進度對話框：顯示檔名與百分比，可取消
 */
public class DownloadProgressDialog extends ProgressDialog {
	public DownloadProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setMax(100);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public void setFileName(String fileName) {
		setTitle(fileName);
		setMessage("下載中…");
	}

	/** 下載取消時關閉對話框 */
	public void setCanceled(boolean canceled) {
		if (canceled && isShowing()) {
			dismiss();
		}
	}
}
