/*
 * Declares web view callbacks for download, P7 signing, key reset, signer selection and Java
 * functions.
 */
package com.drateto.securities.model;

public interface IWebViewAuction {
	
	void doDownload(String result);
	void loadSignP7(String signP7,String aCValue); 
	void loadResetKey(String command);
	void loadSelectSigner(String command);
	void loadJavaFunction(String functionPrameter);

}
