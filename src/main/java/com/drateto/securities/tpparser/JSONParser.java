/*
 * Converts a message of the form JSON={...} into a JSONCollection by running a function-specific
 * JavaScript file inside an off-screen WebView. getJSONFromString reads FUN and picks the script
 * file, then calls loadHTML, which builds the WebView on the UI thread and blocks the caller on a
 * CountDownLatch until the script hands converted JSON back through sendToAndroid. JSParser then
 * copies that JSON into the one JSONCollection this instance owns and returns it on every call.
 */
package com.drateto.securities.tpparser;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.JSONItem;
import com.drateto.securities.utility.PhoneUtility;
import com.drateto.securities.widget.DratetoWebView;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {

	private InputStream is = null;
	private JSONObject jObj = null;
	private String json = "";
	private JSONArray jaryTemp;
	private JSONObject jObjTemp = null;
	private String newJSONString = null;
	private JSONCollection JSCN;
	private Context context;
	/**
	 * Replaced with a fresh one-count latch at the start of each loadHTML call, because a latch
	 * cannot be reset once it reaches zero.
	 */
	private CountDownLatch latch;
	private WebView convertWebView;

	public JSONParser(Context context) {
		latch = new CountDownLatch(1);
		this.context = context;
		JSCN = new JSONCollection();
	}

	/**
	 * Strips every "JSON=" occurrence and returns the converted collection, or null if any step
	 * throws. It must not run on the UI thread, since loadHTML waits for work it posts to that
	 * thread.
	 */
	public JSONCollection getJSONFromString(String script) {
		try {
			String newStr = script.replace("JSON=", "");

			jObj = new JSONObject(newStr);

			JSCN.FUN = jObj.getString("FUN");

			// Only the first '9' is replaced, so FUN "AB9C9" loads "JSON_ABWC9.js" from the app's
			// private file directory.
			String funToLoad = "JSON_"
					+ JSCN.FUN.replaceFirst("9", "W") + ".js";
			String scriptPath = context.getFileStreamPath(funToLoad).getPath();

			// blocks until the script has sent the converted JSON back
			loadHTML(scriptPath, newStr);

			return JSParser(newJSONString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * FUN is optional, but SNO, RET, ERRMSG and PAGECOUNT are required; a missing one throws and
	 * null is returned. Each later section is parsed only when present and non-empty, so an absent
	 * section keeps whatever an earlier call stored in JSCN.
	 */
	private JSONCollection JSParser(String jsonString) {
		try {
			jObj = new JSONObject(jsonString);

			JSCN.FUN = jObj.optString("FUN");
			JSCN.SNO = jObj.getString("SNO");
			JSCN.RET = jObj.getString("RET");
			JSCN.ERRMSG = jObj.getString("ERRMSG");
			JSCN.PAGECOUNT = jObj.getInt("PAGECOUNT");

			// INFO
			if (!TextUtils.isEmpty(json = jObj.optString("INFO"))) {
				JSCN.mInformationObject = new JSONObject(json);
			}

			// COUNT
			if (!TextUtils.isEmpty(json = jObj.optString("COUNT"))) {
				JSCN.mCountObject = new JSONObject(json);
				JSCN.COUNTS = JSCN.mCountObject.getInt("totalcount");
			}

			// BUTTON
			if (!TextUtils.isEmpty(json = jObj.optString("BUTTON"))) {
				JSCN.mButtonArray = new JSONArray(json);
			}

			// TABLE
			if (!TextUtils.isEmpty(json = jObj.optString("TABLE"))) {
				jObjTemp = new JSONObject(json);
				JSCN.fixedCount = jObjTemp.getInt("fixedcount");
				JSCN.nonFixedColumnCount = jObjTemp.getInt("non-fixedcolumn");
			}

			// HEADER
			if (!TextUtils.isEmpty(json = jObj.optString("HEADER")))
				JSCN.mHeaderArray = new JSONArray(json);

			// RESULT
			if (!TextUtils.isEmpty(json = jObj.optString("RESULT"))) {
				JSCN.mTableObject = new JSONObject(json);

				// RESULT holds one array per row under keys "0", "1", and so on. mHeaderArray must
				// be non-null and every row needs at least as many cells as it has entries, or the
				// loop throws and null is returned.
				JSCN.JSONItemArray = new JSONItem[JSCN.mTableObject.length()];

				for (int i = 0; i < JSCN.mTableObject.length(); i++) {
					JSCN.JSONItemArray[i] = new JSONItem(
							JSCN.mHeaderArray.length());
					jaryTemp = JSCN.mTableObject.optJSONArray(i + "");
					for (int j = 0; j < JSCN.mHeaderArray.length(); j++) {

						jObjTemp = jaryTemp.getJSONObject(j);
						JSCN.JSONItemArray[i].text[j] = jObjTemp
								.optString("text");
						JSCN.JSONItemArray[i].type[j] = jObjTemp
								.optString("type");
						JSCN.JSONItemArray[i].color[j] = jObjTemp
								.optString("color");
						JSCN.JSONItemArray[i].bgcolor[j] = jObjTemp
								.optString("bgcolor");
						JSCN.JSONItemArray[i].command[j] = jObjTemp
								.optString("command");
					}
				}
			}

			return this.JSCN;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs once the page and its converter script have loaded; the page was loaded with
			// the JSON text as its base URL.
			view.loadUrl("javascript:JSONConvert('" + url + "')");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A URL containing "tel:" dials the text after it, so "tel:123" dials "123". http and
			// https URLs reload in this view, and returning true keeps the WebView from handling
			// any navigation itself.
			if (url.indexOf("tel:") > -1) {
				String telnumber = url.substring(url.indexOf("tel:") + 4);
				PhoneUtility.dialPhone(((Activity) context), telnumber);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			}
			return true;
		}
	}

	private class IJavascriptHandler {
		@JavascriptInterface
		public void sendToAndroid(String data) {
			newJSONString = data;
			latch.countDown();
		}
	}

	/**
	 * If the wait is interrupted, the method goes on anyway, and newJSONString keeps its previous
	 * value. The view is destroyed through a second UI-thread post, because WebView calls belong
	 * on that thread.
	 */
	private void loadHTML(final String jsPath, final String newStr) {
		latch = new CountDownLatch(1);
		Runnable thread = new Runnable() {

			@Override
			public void run() {
				DratetoWebView webView = new DratetoWebView(context);
				convertWebView = webView;

				webView.setWebViewClient(new MyWebViewClient());
				webView.addJavascriptInterface(new IJavascriptHandler(),
						"GetJavaScriptJSON");

				ACCInfo accInfo = ACCInfo.getInstance();
				if ((accInfo.getTPProdID().equals("SNP") == true || accInfo
						.getTPProdID().equals("BOT") == true)) {

					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						// 拿掉兩個介面
						webView.removeJavascriptInterface("accessibility");
						webView.removeJavascriptInterface("accessibilityTraversal");
					}
				}

				StringBuffer html = new StringBuffer();
				html.append("<html><head>");
				html.append("<script src=\"file://" + jsPath
						+ "\" type=\"text/javascript\"></script>");
				html.append("</head><body>");
				html.append("</body></html>");
				webView.loadDataWithBaseURL(newStr, html.toString(),
						"text/html", "UTF-8", null);
			}
		};

		((Activity) context).runOnUiThread(thread);

		try {
			latch.await();
		} catch (Exception e) {
			e.printStackTrace();
		}

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (convertWebView != null) {
					convertWebView.destroy();
					convertWebView = null;
				}
			}
		});

	}
}
