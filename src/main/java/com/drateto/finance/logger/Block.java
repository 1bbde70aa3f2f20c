package com.drateto.finance.logger;

/**
 * One decoded block read back from a log file by LogManager.readBlock.
 */
public class Block {
	public String filename = ""; // 檔案名稱
	public byte[] data; // Block 的資料
	public int offset; // Block 的Offset
	public int size; // Block 的長度
	public boolean isFirst; // Block 是不是這個 File 的 第一個 Block
	public boolean isLast; // Block 是不是這個 File 的 最後 Block
}
