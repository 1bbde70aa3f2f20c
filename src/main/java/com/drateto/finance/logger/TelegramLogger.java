/*
 * Debug logger that collects one-line telegram summaries in a shared buffer, with a background
 * thread appending them to a text file every DELAY_WRITE milliseconds. record calls from any
 * thread add lines under the buffer's lock; the writer thread takes the content out under the same
 * lock and writes it outside the lock. Lines are accepted only between a successful startRecord
 * and stopRecord. After stopRecord clears isRunning, the thread does one final flush.
 */
package com.drateto.finance.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 這是一個Debug用的Telegram紀錄軟體,寫入的Function都是為了Java Thread安全的,
 * 預設會在 /sdcard/drateto/telegram.log 
 * 可以用 setLogFilePath()來自訂紀錄檔,
 * 這個Logger是用背景的Thread在定時寫檔的,所以檔案會產在startRecord()到stopRecord()
 * 不過請注意,強制中斷程式不保證資料的完整.
 * 
 * 使用範例:<br>
 * <code>
 * TelegramLogger logger = TelegramLogger.getInstance();<br>
 * logger.setLogFilePath(Environment.getExternalStorageDirectory() + "/drateto/telegram.log");<br>
 * logger.startRecord();<br>
 * // 所有的電文都記錄到檔案 /sdcard/drateto/telegram.log<br>
 * logger.record("SEND", 1, new byte[]{});<br>
 * logger.stopRecord();<br>
 * logger = null;<br>
 * </code>
 * <br>
 *
 */
public class TelegramLogger implements Runnable {
	/**
	 * Global switch checked only by startRecord; while it is false, startRecord refuses to start.
	 */
	public static boolean IS_ENABLE_LOGGER = false;
	private static final long DELAY_WRITE = 500;
	private static TelegramLogger instance = null;
	/**
	 * Declared volatile so the writer thread sees the change from stopRecord without locking.
	 */
	private volatile boolean isRunning;
	private String filePath = "/sdcard/drateto/telegram.log";
	private StringBuilder buffer = new StringBuilder();

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized TelegramLogger getInstance() {
		if(instance == null) {
			instance = new TelegramLogger();
		}
		return instance;
	}

	/**
	 * 設定紀錄檔的設定,<br>
	 * 預設是"/sdcard/drateto/telegram.log"<br>
	 * 檔案不會馬上產生,要等到startRecord()後,在stopRecord()以前寫入,才會產生檔案
	 * 
	 * */
	public void setLogFilePath(String path) {
		filePath = path;
	}
	
	/**
	 * 檢查路徑是否存在,如果不存在就產生
	 * */
	private boolean checkFilePath() {
		boolean result = false;
		// Only absolute paths are accepted, and the directory part keeps its trailing slash; for
		// example, /a/b/t.log gives /a/b/.
		if((filePath != null) && (filePath.length() > 0) && filePath.startsWith("/")) {
			try {
				String dir = filePath.substring(0, filePath.lastIndexOf("/") + 1);
				File logDir = new File(dir);
				result = logDir.exists() || logDir.mkdirs();
			} catch (Exception e) {}
		}
		return result;
	}
	
	/**
	 * 開始記錄,會啟動背景Thread定時寫檔,寫檔間隔 DELAY_WRITE 毫秒.
	 * <br>
	 * 注意:檔案會產在startRecord()後,到stopRecord()前,而記錄檔也會不斷被打開寫入檔案, 所以必須對stopRecord()有所呼叫才能解開檔案
	 * */
	public boolean startRecord() {
		if (!IS_ENABLE_LOGGER) {
			return false;
		}
		// A start while the flag is already set is refused.
		if((isRunning==true) || (checkFilePath() == false)) {
			return false;
		}
		else {
			isRunning = true;
			new Thread(this).start();
			return true;
		}
	}

	/**
	 * 停止記錄.
	 * */
	public void stopRecord() {
		if(isRunning == true) {
			isRunning = false;
		}
	}

	private void writeRecord() throws IOException {
		String content = null;
		synchronized (buffer) {
			content = buffer.toString();
			// Taking the content and emptying the buffer under one lock means no line is written
			// twice or lost between the two steps.
			buffer.delete(0, buffer.length());
		}
		if(content != null && content.length() > 0) {
			// Opened in append mode and closed on each pass, so the file is not held open between
			// flushes.
			FileWriter writer = new FileWriter(filePath, true);
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
		}
	}

	@Override
	public void run() {
		while(isRunning) {
			try {
				writeRecord();
				// Exceptions, including a failed write, are swallowed and the loop keeps running;
				// content from a failed pass has already left the buffer and is not restored.
				Thread.sleep(DELAY_WRITE);
			} catch (Exception e) {}
		}
		try {
			// The final flush picks up lines added after the last pass but before the loop saw
			// isRunning as false.
			writeRecord();
		} catch (Exception e) {}
	}

	public void record(String tag, int loginId, byte[] msg) {
		if(isRunning == false) {
			return;
		}
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe,
		// across caller threads.
		String time = new SimpleDateFormat("HH:mm:ss", Locale.TAIWAN).format(new Date());
		StringBuilder sb = new StringBuilder();
		//[HH:mm:ss]tag[loginId][length]
		sb.append("[").append(time).append("]")
				.append(tag).append("[").append(loginId)
				.append("][").append(msg.length).append("]");
		synchronized (buffer) {
			try {
				buffer.append(sb.toString()).append("\n");
			} catch (Exception e) {
				//Does nothing.	
			}
		}
	}

	/**
	 * Log的記錄
	 * @param message 電文內容.
	 * */
	public void record(String tag, int loginId, int trantype, String message) {
		if(isRunning == false) {
			return;
		}
		if(message == null) {
			return;
		}
		// Uses the default locale here, whereas the byte-array overload uses Locale.TAIWAN.
		String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		StringBuilder sb = new StringBuilder();
		//[HH:mm:ss]tag[loginId][trantype][message]
		sb.append("[").append(time).append("]")
				.append(tag).append("[").append(loginId)
				.append("][").append(trantype)
				.append("][").append(message).append("]");
		synchronized (buffer) {
			try {
				buffer.append(sb.toString()).append("\n");
			} catch (Exception e) {
				//Does nothing.	
			}
		}
	}
}
