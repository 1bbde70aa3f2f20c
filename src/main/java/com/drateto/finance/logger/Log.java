/*
 * Per-object logger handed out by LogManager.register. It formats action, telegram and exception
 * records and passes them to LogManager.appendRecord, which adds the timestamps and buffers them.
 * Each print method returns early unless the manager's matching action or exception switch is on.
 */
package com.drateto.finance.logger;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Log {
	private LogManager logManager;
	private Object obj;
	/**
	 * Replacement rules, applied in insertion order to each telegram before it is recorded.
	 */
	private ArrayList<Regex> regexList = new ArrayList<Regex>();
	Log(LogManager logManager, Object obj) {
		this.logManager = logManager;
		this.obj = obj;
	}

	/**
	 * 印出註冊物件的類別名稱，以及它和所有父類別裡用 AnnField 標註的變數與值.
	 * 格式： L=Class:[類別名稱]>[變數名稱],[值];...|>
	 * 
	 * @param e
	 *            Error或是Exception的物件.
	 */
	public void printException(Throwable e) {
		if (logManager.isExceptionOpen() == false) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("L=");
		sb.append("Class:");
		sb.append(obj.getClass().getName());
		sb.append(">");
		// print all of the fields
		Class<?> cls = obj.getClass();
		// Walks up the superclass chain to Object, so annotated fields declared in superclasses
		// are included too.
		while (cls != null) {
			Field[] fields = cls.getDeclaredFields();
			for (Field f : fields) {
				try {
					if (f.isAnnotationPresent(AnnField.class)) {
						// Needed to read private fields; a field that still cannot be read is
						// reported and skipped, and the rest of the record is still written.
						f.setAccessible(true);
						sb.append(f.getName());
						sb.append(",");
						sb.append(f.get(obj));
						sb.append(";");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			cls = cls.getSuperclass();
		}
		sb.append("|>");
		logManager.appendRecord(sb.toString());
	}

	/**
	 * 印出結束與否 格式： E=[結束與否]|>
	 * 
	 * @param msg
	 *            結束與否的訊息
	 */
	@Deprecated
	public void printExit(String msg) {
		if (logManager.isActionOpen() == false) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("E=");
		sb.append(msg);
		sb.append("|>");
		logManager.appendRecord(sb.toString());
	}

	/**
	 * 印出開始執行的畫面 格式： F=[編號]|>P=[畫面]|>
	 * 
	 * @param tranNo
	 *            用來區分的編號
	 * @param screen
	 *            目前是屬於什麼畫面 :畫面1,畫面2,畫面3..
	 */
	public void printStart(int tranNo, String screen) {
		if (logManager.isActionOpen() == false) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("F=");
		sb.append(tranNo);
		sb.append("|>");
		sb.append("P=");
		sb.append(screen);
		sb.append("|>");
		logManager.appendRecord(sb.toString());
	}

	/**
	 * 印出Telegram，記錄前會依序用註冊過的 regex 取代電文內容. 格式： T=[電文]|>
	 * 
	 * @param tele
	 *            電文
	 */
	public void printTelegram(String tele) {
		if (logManager.isActionOpen() == false) {
			return;
		}
		if (tele == null) {
			return;
		}
		for (Regex r : regexList) {
			// src is treated as a regular expression and des as a replacement string, so $ and
			// backslash in des have special meaning.
			tele = tele.replaceAll(r.src(), r.des());
		}
		StringBuffer sb = new StringBuffer();
		sb.append("T=");
		sb.append(tele);
		sb.append("|>");
		logManager.appendRecord(sb.toString());
	}

	public void addRegex(Regex regex) {
		regexList.add(regex);
	}
}
