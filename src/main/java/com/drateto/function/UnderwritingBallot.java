/*
 * Shows a locally stored HTML form in a full-screen web view, hiding the action bar while the view
 * exists and showing it again in onDestroyView. onAttach loads the message and config properties.
 * onCreateView inflates the layout, finds the progress bar, then calls initContent, which needs
 * both layoutView and progressBar already set. Once a page finishes loading, the page's SetUID
 * function is called with the device unique ID. The page can send commands back through a
 * JavaScript bridge named external.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoWebView;

public class UnderwritingBallot extends BaseFragment {
	private final String TAG = UnderwritingBallot.class.getSimpleName();
	private DratetoWebView dratetoWebView;
	private View layoutView = null;

	private ProgressBar progressBar;
	/**
	 * Created with the fragment, so it posts to the thread that built it; bridge calls from
	 * JavaScript arrive on a WebView background thread and are moved here before any work is done.
	 */
	private Handler handlerJavaScript = new Handler();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().hide();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}
	final class JavaScriptListener {

		@JavascriptInterface
		public void notify(final String command) {
			handlerJavaScript.post(new Runnable() {
				@Override
				public void run() {
					String data = null;
					// Only FUN=BACK, matched case-insensitively, passes without a log line, and it
					// triggers nothing else; "fun=back" gives data "back", while "OPEN" leaves
					// data null and is logged.
					if (command.toUpperCase().startsWith("FUN")) {
						// Takes everything after the first '='; with no '=', indexOf returns -1
						// and the whole command is kept, so "FUNBACK" is logged as unparsed.
						data = command.substring(command.indexOf("=") + 1,
								command.length());
					}
					if (data != null) {
						if (!data.equalsIgnoreCase("BACK")) {
							Log.e(TAG,"CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT ["
									+ command + "]");
						}
					} else {
						Log.e(TAG,"CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT ["
								+ command + "]");
					}
				}
			});
		}
	}
	public void initContent(){
		dratetoWebView = (DratetoWebView) layoutView.findViewById(R.id.androidcht_ui_webview_framelayout_webview);
		
		dratetoWebView.getSettings().setBuiltInZoomControls(false);
				
		if(Integer.parseInt(Build.VERSION.SDK)  > 8) dratetoWebView.getSettings().setUseWideViewPort(true);
		dratetoWebView.getSettings().setJavaScriptEnabled(true);
		dratetoWebView.getSettings().setBuiltInZoomControls(false);
		dratetoWebView.getSettings().setUseWideViewPort(true);
		dratetoWebView.setScrollContainer(false);
		dratetoWebView.setWebChromeClient(new FundWebChormeClient());
		dratetoWebView.setWebViewClient(new FundWebViewClicnt());
		dratetoWebView.setFocusableInTouchMode(true);
		dratetoWebView.requestFocus(View.FOCUS_DOWN);
				
		// Page scripts reach JavaScriptListener.notify through window.external.
		dratetoWebView.addJavascriptInterface(new JavaScriptListener(), "external");		
		
		try {
			
			// The page loads with the app files directory as its base, so relative links in the
			// page resolve there. If the file cannot be read, the error is logged and the
			// view stays blank.
			byte[] html_source = CommonUtility.loadFile(activity, "apply.htm");
			dratetoWebView.loadDataWithBaseURL("file:///data/data/" + activity.getPackageName() + "/files/", new String(html_source, "utf-8"), "text/html",
					"utf-8", null);
		} catch (Exception e) {
			Log.e(TAG, "CAN NOT LOAD PAGE FILE [apply.htm]", e);
		}
		// loadDataWithBaseURL returns before the page has loaded, so the chrome client may show
		// the bar again while progress is below 100.
		progressBar.setVisibility(View.INVISIBLE);
		
	}
	
	
	class FundWebViewClicnt extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar.isShown()) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onPageFinished(view, url);
			// Runs after every finished load; the page must define SetUID, and the ID is inserted
			// as a single-quoted string literal.
			view.loadUrl("javascript:"+"SetUID('"+ CommonInfo.uniqueID+"');");
		}
	}

	class FundWebChormeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar appears while loading is under 100 percent and hides on reaching 100; the
			// isShown checks mean visibility changes only when needed.
			if (!progressBar.isShown() && progress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else if (progressBar.isShown() && progress == 100) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, progress);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActionBar().hide();
		layoutView = inflater.inflate(R.layout.fragment_framelayout_webview, container, false);
		layoutView.setBackgroundColor(Color.BLACK);
		
		progressBar = (ProgressBar) (layoutView.findViewById(R.id.phone_progress));
		
		initContent();
		
		return layoutView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActionBar().show();
	}
}
