/*
 * A WebView that sets itself up for the app's web pages, turns special URLs into native actions
 * and reports file downloads to the user. Settings and cookies are configured once at
 * construction. Pop-up windows get fresh WebViews through onCreateWindow. commonUrlAction picks
 * the action for a URL: store, apk, pdf or custom-extension links open through an intent, and the
 * "$SO", "STOCK(" and "$URL" commands are parsed and passed to the TpCommandAction or to
 * ShowURLData. Download callbacks post messages to the handler, which shows a progress dialog,
 * opens the finished file or shows an alert, sharing the cancelDownload flag with the dialog's
 * cancel listener.
 */
package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.TpCommandAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.DownloadAsyncTask;
import com.drateto.securities.utility.PhoneUtility;
import com.drateto.securities.utility.TPUtil;

import java.io.File;

@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "HandlerLeak" })
public class DratetoWebView extends WebView implements DownloadAsyncTask.OnDownloadListener {
	// Message codes read by handler; SHOW_MESSAGE and SHOW_DIALOG both build the same one-button
	// notice alert from a String in msg.obj.
	private static final int PROGRESS_CHANGE = 1;
	private static final int PROGRESS_DISMISS = 2;
	private static final int SHOW_MESSAGE = 3;
	private static final int OPEN_FILE = 4;
	private static final int SHOW_DIALOG = 5;

	// Set by onFileCreated and read only when the progress dialog is first built, so the dialog
	// can show the file's name.
	private File mDownloadFile;
	private DownloadAsyncTask task;
	private Context context;
	private ACCInfo accInfo;
	private WebViewClient mWebViewClient;
	// Created lazily by the first PROGRESS_CHANGE and set back to null on PROGRESS_DISMISS, so
	// each download gets a new dialog.
	private DownloadProgressDialog mDownloadProgress;
	private TpCommandAction tpCommandAction;
	private DratetoWebViewExt.ITouchStockFromWebView iTouchStockFromWebView;
	// Set when the user cancels the progress dialog and reset after every completion or failure;
	// it is volatile so a write on the handler's thread is seen by the download callbacks on
	// whatever thread they run.
	private volatile boolean cancelDownload;

	public DratetoWebView(Context context) {
		this(context, null);
	}

	public DratetoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// setDefaultItem runs before the context field is assigned and uses getContext() instead, so
	// the field is not yet needed there.
	private void init(Context context) {

		setDefaultItem();
		this.context = context;
		setWebViewClient(new DratetoWebViewClient(this));
		WebChromeClient webC = new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				return onWebChromeClientCreateWindow(this, view, isDialog, isUserGesture, resultMsg);
			}
		};
		setWebChromeClient(webC);

	}

	// Builds a plain WebView with JavaScript on, hands it back through the WebViewTransport
	// carried in resultMsg, and sends the message so WebView loads the pop-up into it; returning
	// true reports that a window was made. Reusing webClient makes pop-ups opened from the new
	// view come back through this method as well.
	public boolean onWebChromeClientCreateWindow(WebChromeClient webClient, WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {

		WebView newWebView = new WebView(view.getContext());
		WebSettings webSettings = newWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		newWebView.setWebChromeClient(webClient);
		newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newWebView);
		resultMsg.sendToTarget();

		return true;
	}

	public DratetoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// The no-argument Handler uses the looper of the thread that builds the view, so dialog and
	// file work requested by the download callbacks runs on that thread.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGE:
				// arg1 carries the total and is not read here; for example onProgress(200, 50)
				// gives arg2 = 50 and the dialog gets setProgress(50).
				int progress = msg.arg2;
				if (mDownloadProgress == null) {
					mDownloadProgress = new DownloadProgressDialog(context);
					mDownloadProgress
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(
										DialogInterface dialogInterface) {
									// Flags the cancel so that onComplete skips opening the file.
									mDownloadProgress.setCanceled(true);
									cancelDownload = true;
								}
							});
					if (mDownloadFile != null) {
						mDownloadProgress.setFileName(mDownloadFile.getName());
					}
					mDownloadProgress.show();
				}
				mDownloadProgress.setProgress(progress);
				break;
			case PROGRESS_DISMISS:
				if (mDownloadProgress != null) {
					mDownloadProgress.dismiss();
					mDownloadProgress = null;
				}
				break;
			case SHOW_MESSAGE: {
				String message = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("通知");
				builder.setMessage(message);
				builder.setPositiveButton("確定",
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
				break;
			}

			case OPEN_FILE:
				File file = (File) msg.obj;
				if (file != null) {
					try {
						TPUtil.openFile(context, file);
					} catch (Exception e) {
						e.printStackTrace();
						// The failure text goes back into this handler as a SHOW_MESSAGE, queued
						// after the current message.
						sendMessage(obtainMessage(SHOW_MESSAGE, e.getMessage()));
					}
				} else {
					sendMessage(obtainMessage(SHOW_MESSAGE, "無檔案可開啟!"));
				}
				break;

			case SHOW_DIALOG: {
				String message = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("通知");
				builder.setMessage(message);
				builder.setPositiveButton("確定",
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
				break;
			}
			}
		}
	};

	@Override
	public void onProgress(int tatol, int progress) {
		handler.sendMessage(handler.obtainMessage(PROGRESS_CHANGE, tatol,
				progress));
	}

	@Override
	public void onComplete(File file) {
		handler.sendMessage(handler.obtainMessage(PROGRESS_DISMISS));
		// The dismiss is queued first, so the dialog closes before the file opens; the file is
		// opened only if the user did not cancel, and the flag is then reset so the next download
		// is not suppressed.
		if (!cancelDownload) {
			handler.sendMessage(handler.obtainMessage(OPEN_FILE, file));
		}
		cancelDownload = false;
	}

	@Override
	public void onFailed(int num, String error) {
		// A failure closes the dialog, shows the error text as a notice and clears any cancel, so
		// the next download starts clean.
		handler.sendMessage(handler.obtainMessage(PROGRESS_DISMISS));
		handler.sendMessage(handler.obtainMessage(SHOW_MESSAGE, error));
		cancelDownload = false;
	}

	@Override
	public void onFileCreated(File file) {
		this.mDownloadFile = file;
	}

	// Caching is off and cache and history are cleared, so every view starts with no stored pages;
	// DOM storage stays on for scripts.
	public void setDefaultItem() {
		this.setFocusableInTouchMode(true);
		this.requestFocus(View.FOCUS_DOWN);
		this.getSettings().setSupportZoom(true);
		getSettings().setDisplayZoomControls(false);
		this.getSettings().setBuiltInZoomControls(true); // 顯示放大縮小 controler
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.getSettings().setJavaScriptEnabled(true); // 可用JS
		this.getSettings().setAppCacheEnabled(false); // 關閉Cache
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 取消Cache

		// 不使用Cache
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		String sTPProdId = ACCInfo.getInstance().getTPProdID();
		
		// Two product IDs turn multiple windows off; with it off, WebView does not call
		// onCreateWindow and pop-up links stay in this view.
		if(sTPProdId.equals("MEGA") || sTPProdId.equals("KGI")) {
			this.getSettings().setSupportMultipleWindows(false);
		}
		else {
			this.getSettings().setSupportMultipleWindows(true);
		}

		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);// 水平捲軸消失

		int version = Build.VERSION.SDK_INT;
		// Below API 14 only setTextSize exists; from 14 on, setTextZoom(100) keeps text at its
		// normal size whatever the system font scale.
		if (version < 14) {
			this.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			this.getSettings().setTextZoom(100);
		}

		// 取得CookieManager處理器
		CookieManager cookieManager = CookieManager.getInstance();
		// From API 21 third-party cookies and mixed content are allowed per view; below it
		// CookieSyncManager is created here, and onResume, onPause and the cookie removal rely on
		// that instance on the same API levels.
		if (version >= 21) {
			cookieManager.setAcceptThirdPartyCookies(this, true);
			this.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		} else {
			// 建立CookieSyncManager物件
			CookieSyncManager.createInstance(this.getContext());
			// 允許使用Cookie
			cookieManager.setAcceptCookie(true);
		}

		getSettings().setAllowFileAccess(true);


		clearCache(true); // 清除緩存
		clearHistory(); // 清除歷史記錄

	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync();// 設定除去cookies開始
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();// 設定除去cookies結束
		}
	}

	public void removeCookie(Context context) {
		removeCookie(context, null);
	}

	public void removeCookieASPSessionID(Context context, String url) {
	}
	
	// A null or empty URL clears every cookie; otherwise each cookie the manager returns for that
	// URL is overwritten with an empty value and an expiry in the past, and the store drops it.
	public void removeCookie(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			removeAllCookies(context);
		} else {
			CookieManager cookieManager = CookieManager.getInstance();
			CookieSyncManager csm = CookieSyncManager.createInstance(context);
			String cookieStr = cookieManager.getCookie(url);
			if (!TextUtils.isEmpty(cookieStr)) {
				int version = Build.VERSION.SDK_INT;
				if (version < Build.VERSION_CODES.LOLLIPOP) {
					// 低於21版本要清除cookie
					csm.startSync();
				}
				
				// For example "a=1; b=2" gives the names "a" and "b", and each is set as "name=;
				// Expires=..." for the same URL.
				for (String cookie : cookieStr.split(";")) {
					String name = cookie.split("=")[0].trim();
					cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
				}
				// Writes the change to storage: flush on API 21 and up, a stop followed by a sync
				// before that.
				if (version >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().flush();
				} else {
					csm.stopSync();
					csm.sync();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void removeAllCookies(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager csm = CookieSyncManager.createInstance(context);
			csm.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			csm.stopSync();
			csm.sync();
		} else {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		}
	}

	// Checks run in a fixed order and the first match wins, so a "$SO" command whose text also
	// contains ".pdf" is opened through an intent and never forwarded.
	public boolean commonUrlAction(String url) {
		// 下載APK及pdf檔案
		if (url.startsWith("market://")) {
			openIntent(url);
			return true;
		}
		if (url.contains(".apk") || url.contains(".pdf")) {
			openIntent(url);
			return true;
		}
		if (!TextUtils.isEmpty(getCustomDownloadFileType())) {
			String[] extensions = getCustomDownloadFileType().split(",");
			for (String s : extensions) {
				if (url.contains(s)) {
					openIntent(url);
					return true;
				}

			}
		}
		// 線上下單
		if (url.contains("$SO")) {
			// The arguments are the text between the first "(" and the last ")", split on commas:
			// "...$SO(2330,B,1)" forwards {"2330","B","1"} as a stock order.
			String uri = url.substring(url.indexOf("(") + 1,
					url.lastIndexOf(")"));
			String pack[] = uri.split(",");
			onForward(ForwardId.StockOrder, pack);
			return true;
		}
		// The stock ID is whatever follows the last "(", with ")" removed, so "STOCK(2330)" gives
		// "2330"; an empty ID forwards nothing but the URL still counts as handled.
		if (url.contains("STOCK(")) {
			String stockId = url.substring(url.lastIndexOf("(") + 1).replace(
					")", "");
			if (!TextUtils.isEmpty(stockId)) {
				onForward(ForwardId.StockQuotation, stockId);
			}
			return true;
		}
		if (url.contains("$URL")) {
			// 開新網頁
			String uri = url.substring(url.indexOf("(") + 1,
					url.lastIndexOf(")"));
			String arr_param[] = uri.split(",");
			ShowURLData(arr_param);
			return true;
		}
		// False when no rule matches, leaving the URL to normal loading.
		return false;
	}

	/**
	 * 指定下載檔案類型
	 */
	public String getCustomDownloadFileType() {
		// Empty, so commonUrlAction skips the extension loop; a comma-separated list such as
		// ".doc,.xls" would send URLs containing any entry to openIntent.
		return "";
	}

	public void setTpCommandAction(TpCommandAction tpCommandAction) {
		this.tpCommandAction = tpCommandAction;
	}

	public TpCommandAction getTpCommandAction() {
		return tpCommandAction;
	}

	// Does nothing when no TpCommandAction has been set.
	public void onForward(ForwardId id, Object obj) {
		if (tpCommandAction != null)
			tpCommandAction.onForward(id, obj);
	}

	// Expects at least four parameters: [0] is "N" to stay in this view, [1] is an integer action
	// type that may have spaces and [3] is the target URL.
	public void ShowURLData(final String[] v_para) {
		final boolean bIsNewWindow = !v_para[0].equals("N");
		final String sUrl = v_para[3];
		Exception error = null;
		// 開啟新網頁 $url
		String type = TPUtil.trim(v_para[1]);
		// Types 0 and 1 open the URL in an outside viewer, with type 1 also telling the command
		// action to leave the app; types 2 and 3 open a new page or load into this view; any other
		// type does nothing.
		switch (Integer.parseInt(type)) {
		case 0: // 開啟對外網頁
			try {
				Intent aIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(sUrl));
				context.startActivity(aIntent);
			} catch (Exception e) {
				error = e;
			}
			break;
		case 1: // 由系統瀏覽器開啟
			try {
				Intent aIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(sUrl));
				context.startActivity(aIntent); // 去其它的地方
				if (tpCommandAction != null)
					tpCommandAction.onExitApp();
			} catch (Exception e) {
				error = e;
			}
			break;
		case 2:
			try {
				if (bIsNewWindow) {
					if (tpCommandAction != null) {
						tpCommandAction.showNewWebPage(v_para);
					}
				} else {
					loadUrl(sUrl);
				}
			} catch (Exception e) {
				error = e;
			}
			break;
		case 3:
			try {
				if (bIsNewWindow) {
					if (tpCommandAction != null) {
						tpCommandAction.showNewWebPage(v_para);
					}
				} else {
					loadUrl(sUrl);
				}
			} catch (Exception e) {
				error = e;
			}
			break;
		default:
			break;
		}
		// Any failure in the chosen action is shown as one fixed redirect error dialog through the
		// handler.
		if (error != null) {
			error.printStackTrace();
			handler.sendMessage(handler.obtainMessage(
					SHOW_DIALOG,
					ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));

		}
	}

	public DratetoWebViewExt.ITouchStockFromWebView getTouchStockFromWebView() {
		return iTouchStockFromWebView;
	}

	public void setTouchStockFromWebView(
			DratetoWebViewExt.ITouchStockFromWebView iTouchStockFromWebView) {
		this.iTouchStockFromWebView = iTouchStockFromWebView;
	}

	// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is not an
	// Activity.
	public void openIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// The view's context must be an Activity here, or the cast throws.
	public void dial(String tel) {
		PhoneUtility.dialPhone((Activity) context, tel);
	}

	// Null or empty input gives ""; otherwise, after trimming, every plain space and every char
	// equal to 235 is dropped.
	private String removeSpace(String trimedStr) {
		if (TextUtils.isEmpty(trimedStr)) {
			return "";
		}
		trimedStr = trimedStr.trim();
		StringBuilder sb = new StringBuilder();
		int len = trimedStr.length();
		for (int index = 0; index < len; index++) {
			char currChar = trimedStr.charAt(index);
			// 避免夾雜特殊空字串 128 & 32
			if (currChar != ' ' && currChar != 235) {// 235
				sb.append(currChar);
			}
		}
		return sb.toString();
	}
	
	// Keeps a reference to whichever client is installed, including the one init sets, before
	// passing it to WebView.
	@Override
	public void setWebViewClient(WebViewClient webViewClient) {
		this.mWebViewClient = webViewClient;
		super.setWebViewClient(webViewClient);
	}

}
