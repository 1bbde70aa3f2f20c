/*
 * Keeps one lazily created shared instance holding the session text and debug flag that
 * ConnectionManager and DownloadDOC read on each request, while the base URLs are public static
 * fields anyone can reassign.
 */
package com.drateto.securities.vote.util;

/**
 * 電子投票的連線設定：API 與網頁網址（由 TP 設定 VOTE_WEB_API / VOTE_WEB_URL 指定）、
 * 電文路徑前綴與登入後的 session
 */
public class HttpUtility {
	/** 投票 API 網址，如 https://host/api */
	public static String Url_Tdcc = "http://127.0.0.1:8080/tdcc/api";
	/** 投票網頁網址 */
	public static String Url_Tdcc_Web = "http://127.0.0.1:8080/tdcc/web";
	/** 電文路徑前綴，路徑為 前綴 + 電文號碼（如 TDCC008） */
	private static final String TDCC_STR = "TDCC";

	private static HttpUtility instance;
	private String session = "";
	private boolean debug = false;

	/**
	 * Synchronized so two threads calling first at the same time still get a single instance.
	 */
	public static synchronized HttpUtility getInstance() {
		if (instance == null) {
			instance = new HttpUtility();
		}
		return instance;
	}

	public String getUrl_Tdcc() {
		return Url_Tdcc;
	}

	/** isLogin 時為登入後的首頁（網址加上 /main） */
	public String getUrl_Tdcc_Web(boolean isLogin) {
		return isLogin ? Url_Tdcc_Web + "/main" : Url_Tdcc_Web;
	}

	public String getTdccStr() {
		return TDCC_STR;
	}

	public void setSession(String session) {
		// Null is stored as "", so callers can test length() without a null check.
		this.session = session == null ? "" : session;
	}

	public String getSession() {
		return session;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}
}
