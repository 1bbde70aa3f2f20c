/*
 * Declares the contract between web page script and native code: string result codes, plus the
 * callbacks an implementer supplies for each script command. Many commands carry a trailing url
 * argument after their own parameters. A set of getter and setter pairs keeps filter data and
 * filter results on the implementer, and onJavascriptInterfaceCall returns a boolean for a call
 * made through a URL.
 */
package com.drateto.securities.widget;

import java.util.LinkedHashMap;

/**
 * JS Messenger Library : Js interface
 */
public interface JsNotifyInterface {

    /**
     * SUCCESS is 0, and every error code is A followed by three digits, grouped by the hundreds
     * digit: 1 for sending and parsing, 2 for certificate and signing, 3 for login, 6 for domain,
     * 7 and 8 for saving and reading files, and 9 for unmatched commands and unknown failures.
     * Codes are strings, so callers compare them as text.
     */
    public static final String SUCCESS = "0";
    public static final String ERROR_SEND_TELEGRAM = "A101";
    public static final String ERROR_PARSER_RESULT = "A102";
    public static final String ERROR_NO_CERT = "A201";
    public static final String ERROR_CERT_EXPIRMENT = "A202";
    public static final String ERROR_SIGN_FAILED = "A203";
    public static final String ERROR_NOT_LOGIN = "A301";
    public static final String ERROR_DOMAIN = "A601";
    public static final String ERROR_SAVE_FILE = "A701";
    public static final String ERROR_FILE_NOT_FOUND = "A801";
    public static final String ERROR_READ_FILE = "A802";
    public static final String ERROR_COMMAND_NOT_FOUND = "A998";
    public static final String UNKNOW_ERROR = "A999";

    /**
     * js interface is called.
     */
    public boolean onJavascriptInterfaceCall(String url);

    public void dratetoLibGetProps(String key, String value, String url);

    /**
     * Two overloads exist, one with no arguments and one that also receives the url.
     */
    public void dratetoLibInitial();

    public void dratetoLibInitial(String url);

    public void dratetoLibGetId(String account, String id, String branch, String forgeip, String url);

    public void dratetoGetCAInfo(String cert, String finishfunction, String url);

    public void dratetoLibSign(String bs, String message, String extparam, String option, boolean withca, String url);

    public void dratetoLibSendTo(String bsPortProto, String encodemsg, String extParam, String url);

    public void dratetoLibReadFile(String path, String password, String url);

    public void dratetoLibWriteFile(String path, String data, String password, String url);

    public void dratetoLibGoto(String key, String value, String url);

    public void dratetoLibGetCookies(String scc, String key, String url);

    public void dratetoLibDateTime(String cft, String type, String url);

    public void dratetoLibError(String message, String errorCode, String url);

    public void dratetoLibFocus(String key, String value, String url);

    public void dratetoLibAlert(String key, String message, String url);

    /**
     * Unlike the other commands, this takes an int type and the name of a finish function along
     * with the url.
     */
    public void dratetoCamera(String reserved, int type, String finishFunction, String url);

    public void dratetoLibResetfilter(String filter, String url);

    /**
     * Takes a callback name as its last argument rather than a url.
     */
    public void dratetoLibFilter(String filter, String fields, String callback);

    /**
     * The next six members keep filter state on the implementer: a reset flag, reset data as a
     * String array, raw filter data as a string, and the result as a LinkedHashMap, which
     * preserves insertion order.
     */
    public boolean isResetFilter();

    public void setFilterResetData(String[] value);

    public String getFilterData();

    public void setFilterData(String data);

    public void setFilterResult(LinkedHashMap<String, String> filterResult);

    public LinkedHashMap<String, String> getFilterResult();

    /**
     * Close and reload take no arguments.
     */
    public void dratetoLibClose();

    public void dratetoLibReload();

    public void dratetoLibGetOrderId(String key, String url);

    /**
     * Reports a script error with its message, the file name and an isLogin flag.
     */
    public void onJsError(String message, String file, boolean isLogin);

    public void dratetoLibReportNotify(String key, String message, String url);

    public void dratetoLibReportShowDialog(String key, String message, String url);

    /**
     * The only report call that carries a table id and three extra string parameters.
     */
    public void dratetoLibReportShowIcon(String key, String message, String tableId, String p1, String p2, String p3, String url);
}
