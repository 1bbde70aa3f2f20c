/*
 * Fragment that fills a stored HTML template with values received from the network and shows it in
 * a custom WebView, turning taps on links into native screens or a phone dialer. onNetworkStatus
 * starts a data request, parseData puts the response into the shared params map, and generatePage
 * replaces marked keys in the template with values from that map. showPage and onCreateView load
 * the page with getFilePath() as base URL, so relative links and resources resolve against it.
 * MyWebViewClient reads a numeric code from the last URL segment to pick the screen to open.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.classical.ClassicalStockMainFragment;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

public class WebAfterViewV4 extends BaseWebAferView {

	private DratetoWebView dratetoWebView;

	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		// Status 0 starts a new request for the fragment's stock id, type and function id; any
		// other status only dismisses the progress dialog.
		if (status.status == 0)
			requestData(stockId, type, functionId);

		else
			functionHost.dismissProgressDialog();

	}

	protected String generatePage(String path) {

		byte[] buffer = null;
		try {

			// The template path is relative to the "web" folder in the app's private files
			// directory. Any failure, such as a missing file, is printed and leaves buffer null,
			// so the method returns null.
			File folder = activity.getFileStreamPath("web");
			File fileName = new File(folder.getAbsolutePath(), path);
			FileInputStream stream = new FileInputStream(fileName);
			buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

		if (buffer == null)
			return null;

		StringBuffer page = new StringBuffer();
		String content = new String(buffer);
		// Every '#' is removed from the whole template before keys are replaced.
		content = content.replaceAll("#", "");

		// keys between 0x1F markers are replaced with values from params
		int temp = 0;
		String data[] = new String[2];
		int index = content.indexOf(31);
		while (index != -1) {
			int prev = index;
			index++;
			int next = content.indexOf(31, index);
			if (next != -1) {
				data[0] = content.substring(temp, prev);
				data[1] = content.substring(index, next);
				if (params.containsKey(data[1]))
					data[1] = params.get(data[1]).toString();
				else
					data[1] = "--";

				page.append(data[0]);
				page.append(data[1].replaceAll("%", "％")); // full-width percent sign
				temp = next + 1;
				index = content.indexOf(31, temp);

			} else {

				data[0] = content.substring(temp, prev);
				data[1] = content.substring(index);
				index = -1;
			}
		}

		if (temp < content.length())
			page.append(content.substring(temp));

		return page.toString();
	}

	@Override
	protected void showPage(String page) {

		dratetoWebView.loadDataWithBaseURL(getFilePath(), page, "text/html",
				"utf-8", null);
		functionHost.dismissProgressDialog();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// In old-version mode, when embedded as a composite, the whole action bar is hidden.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && this.isComposite)
			actionBar().hide();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewCreated = true;

		super.onCreateView(inflater, container, savedInstanceState);

		TextView text = null;
		View button = null;

		View view = null;
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {

			view = inflater.inflate(R.layout.actionbar_normal_v2, container,
					false);
			button = (Button) view.findViewById(R.id.left);
			button.setBackgroundResource(R.drawable.btn_back_2);
			text = (TextView) view.findViewById(R.id.text);
			text.setTextColor(Color.WHITE);
			text.setText(functionName);
		} else {

			view = inflater.inflate(R.layout.actionbar_style_simple, container,
					false);
			button = view.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton) button).setText(properties.getProperty(
					"BACK", ""));
			DratetoTextView title = (DratetoTextView) view.findViewById(R.id.actionbar_title);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(UICalculator.getRatioWidth(
					activity, 20));

			// In old-version composite mode the title goes to the parent fragment instead. The
			// parent must be a ClassicalStockMainFragment or this cast throws.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && this.isComposite)
				((ClassicalStockMainFragment) getParentFragment())
						.changeWebTitle(functionName);
			else
				title.setText(functionName);

		}

		// Back pops the fragment back stack rather than navigating inside the WebView.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		actionBar().setDisplayShowCustomEnabled(true);
		actionBar().setDisplayShowHomeEnabled(false);
		actionBar().setBackgroundDrawable(null);
		actionBar().setCustomView(view);

		RelativeLayout innerView = (RelativeLayout) activity
				.getLayoutInflater().inflate(R.layout.web_after_layout, null);
		innerView.setBackgroundColor(Color.BLACK);

		LinearLayout layout = (LinearLayout) innerView
				.findViewById(R.id.web_after_webview_layout);
		dratetoWebView = new DratetoWebView(activity);
		dratetoWebView.setBackgroundColor(Color.BLACK);
		if (CommonInfo.marketInfoWebViewMode.equals("1")) {
			dratetoWebView.getSettings().setBuiltInZoomControls(true);
			dratetoWebView.setVerticalScrollBarEnabled(true);
			dratetoWebView.setHorizontalScrollBarEnabled(true);

		} else {
			dratetoWebView.getSettings().setBuiltInZoomControls(false);
			dratetoWebView.setVerticalScrollBarEnabled(false);
			dratetoWebView.setHorizontalScrollBarEnabled(false);
		}

		dratetoWebView.getSettings().setJavaScriptEnabled(true);
		dratetoWebView.setWebViewClient(new MyWebViewClient());
		dratetoWebView.setWebChromeClient(new MyWebChromeClient());

		dratetoWebView.getSettings().setDomStorageEnabled(true);

		layout.addView(dratetoWebView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// A page already held in page is shown as soon as the view is rebuilt, for example when
		// the fragment comes back from the back stack.
		if (page != null)
			dratetoWebView.loadDataWithBaseURL(getFilePath(), page, "text/html",
					"utf-8", null);

		return innerView;
	}

	protected void parseData(String content) {

		// Everything after the first "result=" is trimmed and kept, so "x result= abc " stores
		// "abc". Content that has "result" but no "result=" is stored whole. Empty content leaves
		// params unchanged. Both stored cases also put the shared market JSON under "info".
		if (content.length() > 0 && content.indexOf("result=") > -1) {

			content = content.substring(content.indexOf("result=") + 7).trim();
			params.put("result", content);
			params.put("info", CommonInfo.marketInfoWebViewJSON);

		} else if (content.length() > 0 && content.indexOf("result") > -1) {

			params.put("result", content);
			params.put("info", CommonInfo.marketInfoWebViewJSON);
		}

	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Once set, only the tel branch clears this flag. After the first non-tel link, every
		 * later link returns false and the WebView loads it itself.
		 */
		private boolean hasSentUrl = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (hasSentUrl)
				return false;

			hasSentUrl = true;
			// "tel:" may appear anywhere in the URL. The text after its first occurrence is
			// trimmed and opened in the dialer with ACTION_DIAL, which does not place the call.
			if (url.indexOf("tel:") > -1) {
				hasSentUrl = false;
				int telIndex = url.indexOf("tel:");
				String tel = url.substring(telIndex + 4).trim();
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + tel)));
				return true;
			}

			// The code and its arguments come from the last path segment, split on commas. For
			// example ".../08,123,Name" gives ["08","123","Name"]. Code "02" opens stock detail
			// for a single STKItem whose code is data[1], at position 0.
			String target = url.substring(url.lastIndexOf("/") + 1);
			String data[] = target.split(",");
			if (data[0].equals("02")) {

				functionHost.showProgressDialog();

				Bundle info = new Bundle();
				info.putString("FunctionType", "EventManager");
				info.putString("FunctionEvent", "StockDetail");

				Bundle config = new Bundle();
				ArrayList<STKItem> ary = new ArrayList<STKItem>();
				STKItem item = new STKItem();
				item.code = data[1];
				ary.add(item);

				config.putParcelableArrayList("ItemSet", ary);
				config.putInt("ItemPosition", 0);
				info.putBundle("Config", config);

				functionHost.doFunctionEvent(info);

			} else if (data[0].equals("01")) {

				functionHost.showProgressDialog();

				Bundle bundle = new Bundle();
				// For code "01" the first four characters of data[1] are the market type and the
				// rest is URL-decoded as the name. For example "ABCDXyz" gives "ABCD" and "Xyz".
				bundle.putString("MarketType", data[1].substring(0, 4));
				bundle.putString("FunctionName",
						URLDecoder.decode(data[1].substring(4)));
				openFunction("FinanceListManager", bundle);

				functionHost.dismissProgressDialog();
			}

			else if (data[0].equals("07")) {
				functionHost.showProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putString("MarketType", data[1]);
				bundle.putString("FunctionName", URLDecoder.decode(data[2]));

				openFunction("FinanceListManager", bundle);

				functionHost.dismissProgressDialog();

			}

			else if (data[0].equals("08")) {

				functionHost.showProgressDialog();

				Bundle bundle = new Bundle();

				ArrayList<String> functionIDs = new ArrayList<String>();
				functionIDs.add(data[1]);
				bundle.putStringArrayList("functionIDs", functionIDs);

				ArrayList<String> functionNames = new ArrayList<String>();
				functionNames.add(URLDecoder.decode(data[2]));
				bundle.putStringArrayList("functionNames", functionNames);

				openFunction("OptionTFrame", bundle);

				functionHost.dismissProgressDialog();

			}

			// Returning true stops the WebView from loading the URL itself, even when the code
			// matched no branch.
			return true;

		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The dialog is shown on every progress update and dismissed once progress reaches
			// 100.
			functionHost.showProgressDialog();

			if (newProgress < 100)
				functionHost.showProgressDialog();

			else if (newProgress >= 100)
				functionHost.dismissProgressDialog();

			super.onProgressChanged(view, newProgress);
		}
	}

}
