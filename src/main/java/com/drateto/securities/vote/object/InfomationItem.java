/*
 * Holds one meeting document entry as three string fields; each setter stores "" for null, so the
 * two getters never return null.
 */
package com.drateto.securities.vote.object;

/**
 * 議事資料檔案（名稱、網址、建立時間）
 */
public class InfomationItem implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String FILE_CREATE_TIME = "";
	private String FILE_NAME = "";
	private String FILE_URE = "";

	/**
	 * Null input is stored as "", as in the other two setters.
	 */
	public void setFILE_CREATE_TIME(String FILE_CREATE_TIME) {
		this.FILE_CREATE_TIME = FILE_CREATE_TIME == null ? "" : FILE_CREATE_TIME;
	}

	public String getFILE_NAME() {
		return FILE_NAME;
	}

	public void setFILE_NAME(String FILE_NAME) {
		this.FILE_NAME = FILE_NAME == null ? "" : FILE_NAME;
	}

	public String getFILE_URE() {
		return FILE_URE;
	}

	public void setFILE_URE(String FILE_URE) {
		this.FILE_URE = FILE_URE == null ? "" : FILE_URE;
	}
}
