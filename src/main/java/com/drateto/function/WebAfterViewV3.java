package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoWebView;

import java.net.URLDecoder;
import java.util.ArrayList;

public class WebAfterViewV3 extends BaseWebAferView {

	private DratetoWebView dratetoWebView;

	private boolean shouldScrollWhenPopback = false;
	private int scrollXWhenPopback = 0;
	private int scrollYWhenPopback = 0;

	private Handler handlerV3 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			shouldScrollWhenPopback = false;
			dratetoWebView.scrollTo(scrollXWhenPopback, scrollYWhenPopback);

			scrollXWhenPopback = 0;
			scrollYWhenPopback = 0;

			return true;
		}
	});

	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		if (status.status == 0)
			requestData(stockId, type, functionId);

		else
			functionHost.dismissProgressDialog();
	}

	protected String generatePage(String path) {

		byte[] buffer = CommonUtility.loadFile(activity, path);
		if (buffer == null)
			return null;

		StringBuffer page = new StringBuffer();
		String content = new String(buffer);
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
					data[1] = "";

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

		String css = "";
		buffer = CommonUtility.loadFile(activity, "CSS.lst");
		if (buffer != null)
			css = new String(buffer);

		return "<html>" + css + page.toString() + "</body></html>";
	}

	@Override
	protected void showPage(String page) {

		dratetoWebView.loadDataWithBaseURL(getFilePath(), page, "text/html",
				"utf-8", null);
		functionHost.dismissProgressDialog();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && this.isComposite)
			actionBar().hide();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewCreated = true;

		super.onCreateView(inflater, container, savedInstanceState);

		ShowBottomMenu(true);

		TextView text = null;
		Button button = null;

		View view = null;
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {

			view = inflater.inflate(R.layout.actionbar_normal_v2, container,
					false);
			button = (Button) view.findViewById(R.id.left);
			button.setBackgroundResource(R.drawable.btn_back_2);
			button.setText("返回");
			text = (TextView) view.findViewById(R.id.text);
		} else {

			view = inflater.inflate(R.layout.actionbar_normal, container, false);
			button = (Button) view.findViewWithTag("BtnLeft");
			button.setText(properties.getProperty("BACK", ""));
			button.setContentDescription("返回");

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {

				button.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
			}

			((Button) view.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
			text = (TextView) view.findViewWithTag("Text");
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		text.setTextColor(Color.WHITE);
		text.setText(functionName);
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

		if (PhoneInfo.sdkVersionCode >= 17) {
			dratetoWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (CommonInfo.marketInfoWebViewMode.equals("1")) {
			dratetoWebView.getSettings().setBuiltInZoomControls(true);
			dratetoWebView.setVerticalScrollBarEnabled(true);
			dratetoWebView.setHorizontalScrollBarEnabled(true);

		} else {
			dratetoWebView.getSettings().setBuiltInZoomControls(false);
			dratetoWebView.setVerticalScrollBarEnabled(false);
			dratetoWebView.setHorizontalScrollBarEnabled(false);
		}

		dratetoWebView.setWebViewClient(new MyWebViewClient());
		dratetoWebView.setWebChromeClient(new MyWebChromeClient());

		layout.addView(dratetoWebView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		if (page != null)
			dratetoWebView.loadDataWithBaseURL(getFilePath(), page, "text/html",
					"utf-8", null);

		return innerView;
	}

	public void onDestroyView() {

		super.onDestroyView();
	}

	protected void parseData(String content) {

		String data[] = content.split(String.valueOf('\n'));
		for (int i = 0; i < data.length; i++) {

			int pos = data[i].lastIndexOf('\u0000');
			if (pos != -1)
				data[i] = data[i].substring(pos + 1);
			String temp[] = data[i].trim().split("=", 2);
			if (temp.length < 2)
				params.put(temp[0], "--");
			else {

				if (temp[1].equals("")) {
					temp[1] = "--";
				}

				params.put(temp[0], temp[1]);
			}

		}

		if (data.length > 0) {
			params.put("info", CommonInfo.marketInfoWebViewJSON);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			if (newProgress >= 100 && shouldScrollWhenPopback) {
				handlerV3.sendEmptyMessageDelayed(0, 100);
			}

		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			shouldScrollWhenPopback = true;
			scrollXWhenPopback = dratetoWebView.getScrollX();
			scrollYWhenPopback = dratetoWebView.getScrollY();

			if (url.indexOf("tel:") > -1) {
				int telIndex = url.indexOf("tel:");
				String tel = url.substring(telIndex + 4).trim();
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + tel)));
				return true;
			}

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
				item.marketType = data[0];
				item.code = data[1];
				ary.add(item);

				config.putParcelableArrayList("ItemSet", ary);
				config.putInt("ItemPosition", 0);
				info.putBundle("Config", config);

				functionHost.doFunctionEvent(info);

			} else if (data[0].equals("01")) {

				functionHost.showProgressDialog();

				Bundle info = new Bundle();
				info.putString("FunctionType", "EventManager");
				info.putString("FunctionEvent", "FinanceListManager");

				Bundle config = new Bundle();
				config.putString("tmp1", data[1].substring(0, 4));
				config.putString("tmp2",
						URLDecoder.decode(data[1].substring(4)));

				info.putBundle("Config", config);

				functionHost.doFunctionEvent(info);
				functionHost.dismissProgressDialog();

			} else {

				functionHost.dismissProgressDialog();
			}

			return true;

		}
	}
}
