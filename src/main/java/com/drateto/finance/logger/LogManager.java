/*
 * Singleton that buffers text records from registered Log objects and from its own print methods,
 * then writes them to files named by timestamp, as Base64 blocks. Records gather in recordCache
 * until it passes _cache_size KB, then write() encodes the whole cache as one block. Each block
 * has a 4-byte big-endian raw-byte offset, a 4-byte encoded length and the payload, and each file
 * starts with a one-byte version header. On the reading side, readBlock, nextBlock and nextFile
 * walk the files found in the directory at construction. They delete a finished file when forced
 * or when it is older than KEEP_ON_TIME.
 */
package com.drateto.finance.logger;

import com.drateto.finance.sqlite.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.codec.binary.Base64;

/**
 * 把例外狀況、action 和 telegram 記錄到檔案裡.<br/>
 * 使用方法： <br/>
 * LogManager dm = LogManager.newInstance(dir); <br/>
 * _logger = dm.register(this); <br/>
 * _logger.printStart(1, "頁面2"); <br/>
 * _logger.printTelegram("電文"); <br/>
 * 
 * 格式如下：<br/>
 * 開始：F=[編號]|>P=[畫面]|><br/>
 * 電文：T=[傳輸電文]|><br/>
 * 例外：L=Message:[Message]|>Error:[Stack]<br/>
 */
public class LogManager {
	/**
	 * Seven days in milliseconds, 604,800,000, which still fits in int arithmetic before it is
	 * widened to long.
	 */
	private static final long KEEP_ON_TIME = 7 * 24 * 60 * 60 * 1000; // 超過這段時間會把
																		// 舊的 Log
																		// 給刪除
	private int offsetCurrent = 0; // 紀錄現在所在的byte
	private FileOutputStream _fos; // write
	private boolean writable = false;

	// 初始化Thread.setDefaultUncaughtExceptionHandler
	private LogManager(File dir) {
		Thread.UncaughtExceptionHandler oldHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// If the default handler is already a DratetoUncaughtExceptionHandler it is left alone, so
		// the handler never wraps itself.
		if (!(oldHandler instanceof DratetoUncaughtExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new DratetoUncaughtExceptionHandler(
					oldHandler));
		}
		_dir = dir; // 設定 檔案存放所在的資料夾
		if (_dir.exists()) { // 看這個資料夾存不存在
			// Only files present at this moment become read-back candidates; files written later
			// in this run are not added.
			File[] files = _dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						oldFileList.add(f); // 彙整目前存在的log檔案丟入oldFileList裡
					}
				}
			}
		}
	}

	private static LogManager instance = null;

	/**
	 * Returns null until newInstance has been called once.
	 */
	public static LogManager getInstance() {
		return instance;
	}

	/**
	 * 已宣告為不推薦的,因為enable沒有用到,此函式替換成
	 * {@link #newInstance(File dir)}
	 * 
	 * @param enable
	 * @param dir
	 * @return
	 */
	@Deprecated
	public static LogManager newInstance(boolean enable, File dir) {
		return newInstance(dir);
	}

	/**
	 * 取得唯一的LogManager,第一次呼叫時用dir建立.
	 * 
	 * @param dir
	 *            log檔案存放的資料夾
	 * 
	 * @return
	 */
	public static LogManager newInstance(File dir) {
		// Later calls ignore dir and return the first instance.
		if (instance == null) {
			instance = new LogManager(dir);
		}
		return instance;
	}

	/**
	 * 基本 Logger
	 */
	private boolean _open_action = false;
	private boolean _open_exception = false;
	private int _cache_size = 10; // 單位是KB
	private int _time_gap = 5000; // 5s
	private Hashtable<Object, Log> table = new Hashtable<Object, Log>(); // 所有註冊的物件

	public Log register(Object o) { // 註冊
		// The Hashtable lookup uses equals and hashCode, so equal objects share one Log.
		Log log = table.get(o);
		if (log == null) {
			log = new Log(this, o);
			table.put(o, log);
		}
		return log;
	}

	public void unregister(Object o) { // 反註冊
		table.remove(o);
	}

	@Deprecated
	public void setOpen(boolean open) { // 開啟或關閉 logger
		_open_action = open;
		_open_exception = open;
	}

	public void setActionOpen(boolean open) { // 開啟或關閉 action
		_open_action = open;
	}

	public void setExcetionOpen(boolean open) { // 開啟或關閉例外的log
		_open_exception = open;
	}

	public void setTimeGap(int delay) { // 單位是毫秒
		_time_gap = delay;
	}

	public int getTimeGap() { // 單位是毫秒
		return _time_gap;
	}

	public void setBlockSize(int size_kb) { // 單位是KB
		_cache_size = size_kb;
	}

	public int getBlockSize() { // 單位是KB
		return _cache_size;
	}

	@Deprecated
	public boolean isOpen() {
		return _open_action & _open_exception;
	}

	public boolean isActionOpen() { // 開啟或關閉 action
		return _open_action;
	}

	public boolean isExceptionOpen() { // 開啟或關閉例外的log
		return _open_exception;
	}

	/**
	 * 解讀工具 + 刪除動作
	 */
	private static final byte VERSION = 0x00; // Version 0x00
	private static final int HEAD_SIZE = 1; // {version(1)}

	/**
	 * Reading cursor: the file being read, the byte position of its current block header, and that
	 * block's encoded length.
	 */
	private File _send = null;
	private int _sendOffset = 0;
	private int _sendSize = 0;
	/**
	 * Decoded block kept until nextBlock, so repeated readBlock calls return the same block.
	 */
	private Block _block = null;

	public Block readBlock() {
		try {
			if (_send == null) {
				// Picks the first pending old file; when none remain, _send stays null and null is
				// returned.
				nextFile(false);
			}
			if (_block == null && _send != null) {
				FileInputStream in = new FileInputStream(_send);
				try {
				// _sendOffset starts at HEAD_SIZE, past the version byte, and then moves forward
				// block by block.
				in.skip(_sendOffset); // 前進

				byte[] offsetbb = new byte[4];
				in.read(offsetbb);
				int offset = byteArrayToInt(offsetbb);

				byte[] sizebb = new byte[4];
				in.read(sizebb); // 計算需要的byte數。
				int size = byteArrayToInt(sizebb);

				// Set before the size check, so nextBlock can step past an oversized block even
				// though that block is not returned.
				_sendSize = size;

				// Blocks of ten times the flush size or more are not loaded; with the default of
				// 10 KB that limit is 102,400 bytes.
				if (size < _cache_size * 1024 * 10) {
					byte[] bb = new byte[size];
					in.read(bb);
					byte[] data = decode(bb);

					Block block = new Block();
					block.filename = _send.getName();
					block.data = data;
					block.offset = offset;
					block.size = data.length;
					block.isFirst = offset == 0;
					// The block is last when its header plus payload reach the end of the file;
					// for example, position 1 with size 100 in a 109-byte file gives 1 + 8 + 100 =
					// 109.
					block.isLast = (_sendOffset + 8 + _sendSize) >= _send
							.length();

					_block = block;
				}
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			// On any read or decode failure the file is marked for deletion at exit and dropped,
			// so the next call moves on to another file.
			if(_send != null) {
				_send.deleteOnExit();
				_send = null;
			}
			_block = null;
			e.printStackTrace();
		}
		
		return _block;
	}

	public boolean nextBlock(boolean force) {
		// Steps past the 8-byte header and the payload; this needs a current file, and only an
		// exact hit on the file length moves to the next file.
		_sendOffset += (_sendSize + 8);
		_sendSize = 0;
		_block = null;
		if (_sendOffset == _send.length()) {
			nextFile(force);
		}
		return true;
	}

	public boolean nextFile(boolean force) {
		// 刪除舊的 log
		if (_send != null
				&& (force
						|| (KEEP_ON_TIME) < (System.currentTimeMillis() - _send
								.lastModified()))) {
			_send.delete();
		}
		_sendOffset = 0;
		_sendSize = 0;
		_send = null;
		_block = null;

		if (oldFileList.size() > 0) {
			// 取出下一個舊檔案,跳過目前正在寫的檔案
			File next;
			// The file currently being written is skipped, so it is neither read nor deleted.
			do {
				next = oldFileList.remove(0);
				if (next == null) {
					return true;
				}
			} while (next == _current);
			_send = next;
			_sendOffset = HEAD_SIZE;
		}
		return true;
	}

	/**
	 * Log 記錄
	 */
	private File _dir = null;
	private File _current = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private ArrayList<File> oldFileList = new ArrayList<File>(); // 未被解析的舊檔案list
	private StringBuffer recordCache = new StringBuffer();
	/**
	 * Two control characters that mark the start of each record in the file.
	 */
	private char[] lineHead = { 0x02, 0x03 };

	/**
	 * 把要記錄的資料 應到 recordCache
	 * 
	 * @param record
	 *            string buffer
	 */
	void appendRecord(String record) { // 要記錄的資料像到記錄檔案裡
		// Hard limit of five times the flush size, in characters; while writable is false the
		// cache is not cleared, so new records are dropped here.
		if (recordCache.length() < _cache_size * 1024 * 5) {
			recordCache.append(lineHead);
			recordCache.append("H=").append(
					sdf.format(System.currentTimeMillis()));
			recordCache.append("|>");
			recordCache.append(record);
			recordCache.append("\r\n");
			// 一個快取到達的機制
			if (recordCache.length() > _cache_size * 1024) {
				write();
			}
		} else {
			Logger.debug("Drateto Log file record error!");
		}
	}

	public void startRecord() {
		try {
			// writable reflects whether the directory exists or could be created; while it is
			// false, records stay in memory.
			if (_dir.exists() == true) {
				writable = true;
			} else {
				writable = _dir.mkdirs();
			}
			if (writable) {
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(System.currentTimeMillis());
				// Create a new current log file.
				_current = new File(_dir, fileName);
				if (_fos != null)
					_fos.close();
				// Each new file starts with the version byte and an offset of zero, and readers
				// use that zero offset to flag the first block.
				_fos = new FileOutputStream(_current);
				offsetCurrent = 0;
				_fos.write(VERSION); // 先把version的byte給記載進去
			}
		} catch (Exception e) {
			writable = false;
			_current = null;
			e.printStackTrace();
		}

	}

	public void stopRecord() {
		try {
			// Pending records are flushed first; clearing _current makes the next write open a new
			// file.
			write();
			if (_fos != null) {
				_fos.close();
				offsetCurrent = 0;
			}
			_fos = null;
			_current = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void write() {
		if (recordCache.length() > 0) {
			// Opens a file lazily, the first time data must be written.
			if (_current == null)
				startRecord();
			if (writable) { // log 可使用
				byte[] bb = recordCache.toString().getBytes();
				byte[] encoded = encode(bb);
				try {
					_fos.write(intToByteArray(offsetCurrent)); // 記錄這個Block的offset
					_fos.write(intToByteArray(encoded.length)); // 計算需要的byte數。
					_fos.write(encoded);
					// Advances by the raw length, not the encoded length, so offsets count
					// original text bytes; for example, blocks of 300 and 200 raw bytes carry
					// offsets 0 and 300.
					offsetCurrent += bb.length;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The cache is cleared even when the write threw, so a failed block is lost, not
				// retried.
				recordCache.setLength(0);
			}
		}
	}

	public int byteArrayToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			// Big-endian, with b[0] as the most significant byte; the mask stops sign extension,
			// so {0, 0, 1, 2} gives 256 + 2 = 258.
			value += (b[i] & 0x000000FF) << shift;
		}
		return value;
	}

	public byte[] intToByteArray(int a) {
		// Inverse of byteArrayToInt, most significant byte first; 258 becomes {0, 0, 1, 2}.
		return new byte[] { (byte) ((a >> 24) & 0xFF),
				(byte) ((a >> 16) & 0xFF), (byte) ((a >> 8) & 0xFF),
				(byte) (a & 0xFF) };
	}

	// Content 轉換成 Base64 的處理。
	private byte[] encode(byte[] data) {
		return Base64.encodeBase64(data);
	}

	private byte[] decode(byte[] data) {
		return Base64.decodeBase64(data);
	}

	/**
	 * 印出例外的訊息與 stack,再讓每個註冊的 Log 印出自己的變數 <br/>
	 * 格式： L=Message:[Message]|>Error:[類別].[函式]>[行號];...
	 * 
	 * @param e
	 *            Error或是Exception的物件.
	 */
	public void printException(Throwable e) {
		if (_open_exception == false) {
			return;
		}
		String message = e.getMessage();
		// Falls back to the localized message; if that is null as well, StringBuffer appends the
		// text null.
		if (message == null) {
			message = e.getLocalizedMessage();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("L=");
		sb.append("Message:");
		sb.append(message);
		sb.append("|>");
		sb.append("Error:");
		for (StackTraceElement ste : e.getStackTrace()) {
			sb.append(ste.getClassName())
			.append(".").append(ste.getMethodName()).append(">")
			.append(ste.getLineNumber())
			.append(";");
		}
		appendRecord(sb.toString());
		// After the manager's own record, each registered Log adds a record of its object's
		// annotated fields.
		for (Log log : table.values()) {
			log.printException(e);
		}
	}

	/**
	 * 印出結束與否 格式： E=[結束與否]
	 * 
	 * @param msg
	 *            結束與否的訊息
	 */
	public void printExit(String msg) {
		if (_open_action == false) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("E=");
		sb.append(msg);
		appendRecord(sb.toString());
	}

	public void printPause(String screen) {
		if(_open_action == false)
			return;
		StringBuffer sb = new StringBuffer();
		sb.append("S=");
		sb.append(screen);
		sb.append("|>");
		appendRecord(sb.toString());
	}
	
	public void printResume(String screen) {
		if(_open_action == false)
			return;
		StringBuffer sb = new StringBuffer();
		sb.append("R=");
		sb.append(screen);
		sb.append("|>");
		appendRecord(sb.toString());
	}
}
