/*
 * Shows a web page or a downloaded document in a WebView, configured through static setters that
 * must be called before the activity starts, because onCreate reads them. In non-TWSE mode the URL
 * is loaded directly, optionally after a session cookie is stored. In TWSE mode, PDF URLs go
 * straight to the download path. Any other URL is fetched as Big5 HTML on a background thread, its
 * relative links are rewritten, and the result is loaded into the WebView. Injected JavaScript
 * then hands the page back to LoadListener, which extracts a PDF link or form fields and starts a
 * download. All paths share one static progress dialog.
 */
package com.drateto.securities.vote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BrowseIssueData extends CustomActionBarActivity {
	private WebView wvBrowseIssue = null;
	/**
	 * Static so that fileNotFount and ifDialogShowingThenDismiss can reach it without an instance;
	 * each onCreate replaces it.
	 */
	private static ProgressDialog dialog;
	private static String title;
	/**
	 * Set to true only on the TWSE non-PDF path in onCreate; onPageFinished reads it to decide
	 * whether to dismiss the dialog.
	 */
	private static boolean isTWSUrlPdf;
	private static String cookie = "";
	private static String browselessueUrl;
	/**
	 * Written by the background thread in getString, then rewritten and loaded on the main thread
	 * by mHandler.
	 */
	private String myHTML = "";
	/**是否為台証網址*/
	private static boolean isTWSEurlOrPdf = false;
	private static boolean isDebug = false;
	/**是否為doc結尾的檔案*/
	private static boolean isTWSUrlDoc;
	private Activity activity = this;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.actionbar_title_left_icon) {
				finish();
			}
		}
	};
	/**設定cookie*/
	public static void setCookie(String ck) {
		// Takes effect only for activities created afterwards, since setCookieData and onCreate
		// read it there.
		cookie = ck;
	}
	/**設定Title*/
	public static void setTitle(String tiltle) {
		BrowseIssueData.title = tiltle;
	}
	/**設定URL*/
	public static void setUrl(String url) {
		browselessueUrl = url;
	}
	/**設定為台証公告網址*/
	public static void setIsTWSEOrPdf(boolean isTWS) {
		BrowseIssueData.isTWSEurlOrPdf = isTWS;
	}
	/**是否為Debug模式*/
	public static void setDebug(boolean isDebug){
		BrowseIssueData.isDebug = isDebug;
	}
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_browse_issue_data);
		setCustomBar(title, R.drawable.icon_back, 0, 0, listener,
				getApplicationContext(), getClass());
		wvBrowseIssue = (WebView) findViewById(R.id.wv_issue_data);
		// fileNotFount is static and builds its AlertDialog on this context, so it must point at
		// the current activity.
		CustomActionBarActivity.newContext = this;
		dialog = new ProgressDialog(this);
		// 重設doc下載旗標
		isTWSUrlDoc = false;
		if (!isTWSEurlOrPdf) {
			// With isVoteWeb, plain clients are used, so wvClient's URL interception and progress
			// dialog do not apply.
			if (ACCInfo.getInstance().isVoteWeb) {
				wvBrowseIssue.setWebViewClient(new WebViewClient());
				wvBrowseIssue.setWebChromeClient(new WebChromeClient());
			}else{
				wvBrowseIssue.setWebViewClient(wvClient);
				wvBrowseIssue.setWebChromeClient(new WebChromeClient() {
					public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
						return super.onJsAlert(view, url, message, jsResult);
					}
					public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
						return super.onJsConfirm(view, url, message, jsResult);
					}
				});
			}
			
			// The cookie is stored before loadUrl so that the very first request already carries
			// the session.
			if (!cookie.equals("")) {
				setCookieData();
				//能讓WebView支援JavaScript指令碼
				wvBrowseIssue.getSettings().setJavaScriptEnabled(true);
				//cache
				wvBrowseIssue.getSettings().setAppCacheEnabled(true);
				//將指定網址顯示在我們的webview物件上面
				wvBrowseIssue.loadUrl(browselessueUrl);
				
			} else {
				//能讓WebView支援JavaScript指令碼
				WebSettings settings = wvBrowseIssue.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setDomStorageEnabled(true);  
				// Set Database  
				settings.setDatabaseEnabled(true);
				settings.setDefaultTextEncodingName("UTF-8");
				settings.setUseWideViewPort(true);  
				settings.setLoadWithOverviewMode(true);  
				//將指定網址顯示在我們的webview物件上面
				wvBrowseIssue.loadUrl(browselessueUrl);
			}
		} else {
			// Example: a URL ending in "t57sb01?step=1" takes the HTML-fetch path, while one
			// containing ".pdf" or "PDF" takes the download path.
			if(!browselessueUrl.contains(".pdf") && !browselessueUrl.contains("PDF")){
				isTWSUrlPdf = true;
				Log.d("isTWSEurlOrPdf", ""+isTWSEurlOrPdf);
				Log.d("isTWSUrlPdf", ""+isTWSUrlPdf);
				wvBrowseIssue.setWebViewClient(wvClient);
				// Exposes LoadListener to page scripts as window.HTMLOUT; the script injected in
				// onPageFinished calls processHTML through this name.
				wvBrowseIssue.addJavascriptInterface(new LoadListener(), "HTMLOUT");
				ACCInfo con = ACCInfo.getInstance();
				// For products SNP or BOT on API level 17 or lower, the interfaces named
				// accessibility and accessibilityTraversal are removed from the WebView.
				if ((con.getTPProdID().equals("SNP")
						|| con.getTPProdID().equals("BOT"))
						&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					wvBrowseIssue.removeJavascriptInterface("accessibility");
					wvBrowseIssue.removeJavascriptInterface("accessibilityTraversal");
				}
				WebSettings settings = wvBrowseIssue.getSettings();
				settings.setJavaScriptEnabled(true);
				// 修正亂碼
				settings.setDefaultTextEncodingName("BIG-5");
				// Runs only after the client, bridge and encoding are configured, because the
				// fetched HTML is later loaded into this same WebView.
				doGetString();
			}else{
				setCookieData();
				wvBrowseIssue.setWebViewClient(wvClient);
				wvBrowseIssue.setWebChromeClient(new WebChromeClient() { });
				// false selects DownloadPDF in the download listener.
				doDownLoad(false);
			}
		}
	}

	private void setCookieData() {
		if (!cookie.equals("")) {
			// The cookie host depends on isDebug, and is replaced by the TDCC web URL when
			// isVoteWeb is set.
			String url = isDebug ? "www.stockvote-t.com.tw" : "www.stockvote.com.tw" ;
			if(ACCInfo.getInstance().isVoteWeb){
				url = HttpUtility.getInstance().getUrl_Tdcc_Web(false);
			}
			
			//appCookieManager 操作 Cookie 存儲的類(必須使用)
			CookieSyncManager.createInstance(wvBrowseIssue.getContext());
			CookieManager appCookieManager = CookieManager.getInstance();
			//啟用CookieManager
			appCookieManager.setAcceptCookie(true);
			//(必須使用)移除這個 AppDomain 存取全部的 cookie
			appCookieManager.removeSessionCookie();
			//存到Cookie
			appCookieManager.setCookie(url, cookie.contains("JSESSIONID") ? cookie + ";" : "JSESSIONID=" + cookie + ";");

			CookieSyncManager appCookieManagerEnd = CookieSyncManager.getInstance();
			// Flushes the cookie store so the WebView sees the new cookie before loading.
			appCookieManagerEnd.sync();
		}
	}

	private WebViewClient wvClient = new WebViewClient() {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// These URLs close the activity instead of navigating; returning true stops the
			// WebView from loading them itself.
			if (url.contains("wfid111") || url.contains("login/shareholder.html")) {
				BrowseIssueData.this.finish();
				return true;
			} else { 
				// In non-TWSE mode the dialog appears on every navigation and is dismissed in
				// onPageFinished.
				if(!isTWSEurlOrPdf){
					dialog.setMessage("資料傳送中，請稍候...");
					dialog.setCancelable(false);
					dialog.show();
				}
				browselessueUrl = url;
				// Only the lowercase ".pdf" is checked here, so such links go through doDownLoad
				// while everything else loads in place.
				if(!url.contains(".pdf")){
					view.loadUrl(url);
				}else{
					doDownLoad(false);
				}
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// In TWSE mode the dialog is shown on page start, but not for URLs containing "pdf" or
			// "PDF".
			if(isTWSEurlOrPdf){
				if(!url.contains("pdf") && !url.contains("PDF")){
					dialog.setMessage("資料傳送中，請稍候...");
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			// In TWSE mode the dialog is dismissed only after isTWSUrlPdf was set on the HTML
			// path.
			if (!isTWSEurlOrPdf || isTWSUrlPdf) {
				dialog.dismiss();
				// On this page the view is hidden and the full document HTML is passed to
				// LoadListener.processHTML, which decides what to download.
				if (url.contains("doc.twse.com.tw/server-java/t57sb01")) {
					view.post(new Runnable() {
						public void run() {
							view.setVisibility(View.INVISIBLE);
							view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
						}
					});
				}
			}
		}
	};

	/**
	 * The listener is registered before loadUrl so that a downloadable response triggers
	 * onDownloadStart; isDoc chooses DownloadDOC or DownloadPDF. Both run via post on the
	 * WebView's thread, because LoadListener calls this from the JavaScript bridge thread.
	 */
	public void doDownLoad(final boolean isDoc){
		wvBrowseIssue.post(new Runnable() {
			@Override
			public void run() {
				wvBrowseIssue.setDownloadListener(new DownloadListener() {
					
					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						dialog.setMessage("資料傳送中，請稍候...");
						dialog.setCancelable(false);
						dialog.show();
						if(isDoc){
							new DownloadDOC(BrowseIssueData.this, activity, 0).execute(url, userAgent, contentDisposition);
						}else{
							new DownloadPDF(BrowseIssueData.this, activity).execute(url, userAgent, contentDisposition);
						}
					}
				});
				wvBrowseIssue.loadUrl(browselessueUrl);
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() { //處理台証網頁
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				Log.e("loadDataWithBaseURL", "編碼頁面");
				Log.e("loadDataWithBaseURL", myHTML);
				myHTML = myHTML.replace("action='/server-java/","action='http://doc.twse.com.tw/server-java/");
				myHTML = myHTML.replace("href='/pdf/","href='http://doc.twse.com.tw/pdf/");
				myHTML = myHTML.replace("readfile(\"", "window.HTMLOUT.doDownloadDoc(\"" );
				Log.e("newHTML", myHTML);
				wvBrowseIssue.loadDataWithBaseURL(null, myHTML, "text/html", "UTF-8", null);
			}
		}
	};
	
	public class LoadListener { //處理台証網頁
    	@JavascriptInterface
		public void processHTML(final String html){
    		String[] result = html.split("href=\"/pdf/");
    		if(result.length>1){
    			result = ("http://doc.twse.com.tw/pdf/"+result[1]).split("\">");
            	browselessueUrl = result[0];
            	Log.e("result", browselessueUrl);
            	doDownLoad(false);
    		}else{
    			Document doc = Jsoup.parse(html);
        		Element form = doc.select("form").first();
        		// With no direct PDF link, the page's first form supplies the step, kind, co_id
        		// and filename values that form the document URL, downloaded as a doc.
        		if(form != null && form.getAllElements().size()>0 && !isTWSUrlDoc){
        			isTWSUrlDoc = true;
        			browselessueUrl = "http://doc.twse.com.tw/server-java/t57sb01?step="+form.getElementsByAttributeValue("name", "step").attr("value")
        					+"&kind="+form.getElementsByAttributeValue("name", "kind").attr("value")
        					+"&co_id="+form.getElementsByAttributeValue("name", "co_id").attr("value")
        					+"&filename="+form.getElementsByAttributeValue("name", "filename").attr("value");
        			Log.e("result", browselessueUrl);
        			doDownLoad(true);
        		}else{
        			Element elemt = doc.select("GENERATOR").first();
        			if (elemt != null && elemt.getAllElements().size() > 0 && form != null && !form.getElementsByAttribute("center").isEmpty()){
        				Element addImg = form.getElementsByAttribute("center").get(0);
                    	String strAddImg = addImg.toString();
        			}
        		}
    		}
        }
    }

	/**
	 * Static so callers without an activity instance can report a missing file; it relies on
	 * newContext and dialog set in onCreate.
	 */
	public static void fileNotFount(){ //處理台証網頁
		if(dialog != null){
			dialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(CustomActionBarActivity.newContext);
		builder.setTitle("提示").setMessage("無檔案可供下載").setCancelable(false).setPositiveButton("確定", null);
		builder.create().show();
	}
	
	public void doGetString() { //處理台証網頁
		try {
			// Avoids calling show twice on the shared dialog.
			if(!dialog.isShowing()){
				dialog.setMessage("資料傳送中，請稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
			getString();
		} catch (ParseException e1) {
			e1.printStackTrace();
			dialog.dismiss();
		}
	}

	private void getString(){
		// The network call runs off the main thread; any exception ends in onRSFail on the UI
		// thread with a connection-failure message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet httpGget = new HttpGet(browselessueUrl);
					HttpResponse response = client.execute(httpGget);
					HttpEntity entity = response.getEntity();
					// Decoded as Big5 to match the encoding set on the WebView for this path.
					myHTML = EntityUtils.toString(entity,"Big5");
					load(mHandler);
					dialog.dismiss();
				} catch (Exception e) {
					e.getMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onRSFail("連線失敗，請稍後再試");
						}
					});
				}
			}
		}).start();
	};
	
	private void load(Handler handler){ //處理台証網頁
		// Message 0 is the only value mHandler acts on.
		handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onResume() {
		// Restores newContext when returning from another screen, so dialogs from fileNotFount
		// attach to this activity.
		CustomActionBarActivity.newContext = this;
		super.onResume();
		// isBackFromBG comes from the parent class; when it is set, the page is closed rather than
		// shown again.
		if (isBackFromBG) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if(wvBrowseIssue != null){
			// true also clears the disk cache, so downloaded pages do not persist after the
			// activity closes.
			wvBrowseIssue.clearCache(true);
			wvBrowseIssue.freeMemory();
		}
		super.onDestroy();
	}

    @Override
    protected void onStop() {
    	// Dismissing here keeps a showing dialog from outliving its window once the activity is no
    	// longer visible.
    	if(dialog != null && dialog.isShowing()){
    		dialog.dismiss();
    	}
    	super.onStop();
    }

	public static void ifDialogShowingThenDismiss(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void onRSFail(String message) {
		// Dismissed before the parent handles the failure, so the dialog does not stay above the
		// error message.
		dialog.dismiss();
		super.onRSFail(message);
	}
	
	@Override
	public void onRSLogout(String message) {
		dialog.dismiss();
		super.onRSLogout(message);
	}
}
