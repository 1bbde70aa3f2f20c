/*
 * Declares vote page actions: back to main, logout, P7 signing, opening a PDF or browser, and Java
 * functions.
 */
package com.drateto.securities.model;

public interface IWebViewVote {
	void backVoteMain();
	void logout();
	void loadJavaFunction(String functionPrameter);
	void loadSignP7(String signP7,String aCValue);
	void openPdf(String doGetFilePath);
	void openBrowser(String strUrl);
}
