package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class UrlWebViewClient extends WebViewClient {
	Activity activity;
	private String rootPath;
	private float scale = 1.0f;

	private WebViewClientCallback clientCallback;

	private IFunction function;
	private Properties messageProperties;
	
	/**
	 * Constant names match the action names exactly, because they are looked up by name; an
	 * unknown name is not handled as an action.
	 */
	private enum StrList {
		/**
		 * $SO, $SY, $FO, $GO and $EO pass valueOf but have no case in the switch, so they are
		 * consumed with no effect and the link is not loaded.
		 */
		$SO, $SY, $FO, $GO,$EO ,$STOCK, $UPPAGE, $INFO, $URL
	}
	public interface WebViewClientCallback {
		public void settitleView(String[] funTitle,String url);
		public void handleSTK(STKItem item);
		public void msetNewFragment(String fragmentTag, Bundle bundle);
		public String SendTelegramError(int retCode);
	}

	public UrlWebViewClient(Activity act, IFunction function, Properties messageProperties) {
		this.activity = act;
		this.rootPath = "file://" + this.activity.getFilesDir().getPath() + "/";
		this.function = function;	
		this.messageProperties = messageProperties;
	}

	/**
	 * pass action for js send
	 */
	private boolean doActionPage(String actionString, WebView view) {
		// actionString must be non-empty because charAt(0) is read first; a string that does not
		// start with '$', or lacks a '(' before its last ')', is not an action.
		if (actionString.charAt(0) != '$')
			return false;
		if (actionString.indexOf("(") < 0 || actionString.lastIndexOf(")") < actionString.indexOf("("))
			return false;

		String actionName = actionString.substring(0, actionString.indexOf("("));
		// Arguments lie between the first '(' and the last ')': "$INFO(Hi,Text)" gives the name
		// $INFO and params [Hi, Text].
		String paramString = actionString.substring(actionString.indexOf("(") + 1,
				actionString.lastIndexOf(")"));
		// The limit of 50 keeps empty trailing fields, so "a,," gives three entries; it also caps
		// the array at 50, with the last entry holding the remainder and its commas.
		String[] paramList = paramString.split(",", 50);

		StrList action;
		try {
			action = StrList.valueOf(actionName);
		} catch (IllegalArgumentException e) {
			// Unknown names return false, so the web view loads the link itself.
			return false;
		}
		switch (action) {
		case $STOCK:
			// Sends a stock query for the code in paramList[0] to the server chosen for it. A
			// reply with both codes 0 sends the first parsed item to handleSTK, or null when the
			// parser gives no list. An error reply or a timeout shows a toast and dismisses the
			// progress dialog.
			int ret = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(paramList[0], true),
					FunctionTelegram.getInstance().getSTK(paramList[0]), 
					new ICallback(){
						@Override
						public void callback(TelegramData telegramData) {
							if(telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
								ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list;
								STKItem item = list == null ? null : list.get(0);
								
								clientCallback.handleSTK(item);
								
							} else {
								ToastUtility.showMessage(activity, telegramData.message);
								function.dismissProgressDialog();
							}
						}
						@Override
						public void callbackTimeout() {
							ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							function.dismissProgressDialog();
						}
			});
			// A negative return means nothing was sent, so no callback follows; the host turns the
			// code into a message.
			if(ret < 0) {
				ToastUtility.showMessage(activity, clientCallback.SendTelegramError(ret));
				function.dismissProgressDialog();
			}
			break;
		case $UPPAGE:
			if (view.canGoBack()) {
				view.goBack();
			}
			break;
		case $INFO:
			Bundle bundle = new Bundle();
			// $INFO needs at least two parameters: the title, then the message.
			bundle.putString("title", paramList[0]);
			bundle.putString("message", paramList[1]);
			DialogUtility.showNormalAlertDialog(activity, bundle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case $URL:
			// $URL reads [0] as the Y flag, [2] as the URL-encoded title and [3] as the link;
			// decoding fails only on an unsupported charset, which leaves the title empty.
			String strTitle =null;
			try {
				strTitle = URLDecoder.decode(paramList[2],"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(strTitle==null)strTitle="";
			
			if(true == paramList[0].equalsIgnoreCase("Y")){
				final String []url ={paramList[3],strTitle};		

				String text = paramList[3];
				boolean freeFlag = false;// 判斷是免費網頁
				// A "free;" marker in the link makes the page free and strips everything up to and
				// including the marker. The url array is then updated to hold the stripped link.
				if (text.length() > 5 && 0 <= text.indexOf("free;")) {
					freeFlag = true;
					text = text.substring(text.indexOf("free;") + 5);
					url[0] = text;
				}
				// The charge notice appears only for a page that is not free, with a charge code
				// other than 0 or 5 and no Wi-Fi; confirming opens ShowWebUrl with the same title
				// and link.
				int chargeCode = TeleCharge.getCharge();
				if (freeFlag == false && chargeCode != 0 && chargeCode != 5
						&& isWifi() == false) {

					DialogUtility.showTwoButtonAlertDialog(
							activity,
							android.R.drawable.ic_dialog_alert,
							messageProperties
									.getProperty("MSG_NOTIFICATION"),
							messageProperties.getProperty("TO_SAY_CHARGE"),
							messageProperties.getProperty("OK"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Bundle b1 = new Bundle();

									b1.putString("webviewtitle", url[1]);// 標題
									b1.putString("webviewrul", url[0]);// url
									clientCallback.msetNewFragment(
											"ShowWebUrl", b1);							
								}
							},
							messageProperties.getProperty("CANCEL"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, true).show();
				} else {
					// With no TradeImpl.other, or when its doIntentPage returns false, the link
					// opens in the ShowWebUrl fragment with webviewonlyrul set; otherwise it goes
					// to another app through ACTION_VIEW.
					if (TradeImpl.other == null
							|| !TradeImpl.other.doIntentPage(activity)) {
						Bundle b1 = new Bundle();

						b1.putString("webviewtitle", url[1]);// 標題
						b1.putString("webviewrul", url[0]);// url
						b1.putBoolean("webviewonlyrul", true);
						clientCallback.msetNewFragment("ShowWebUrl", b1);
					} else {
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(url[0]));
						activity.startActivity(intent);
					}
				}				
			}else{
				// Any flag other than Y passes the whole parameter list and the decoded title to
				// settitleView.
				clientCallback.settitleView(paramList,strTitle);
			}
			
			break;
		}

		// Every recognised name, including those without a case, ends here, which stops the web
		// view from loading the link.
		return true;
	}
	
	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network counts as not Wi-Fi, so the charge notice can still show when offline.
		return ni != null
				&& ConnectivityManager.TYPE_WIFI == ni.getType();
	}
	
	public float getScale(){
		return scale;
	}

	
	@Override
	public void onPageFinished(WebView view, String url) {
		if(view != null){
			view.invalidate();
		}
	}
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
		
		this.scale = newScale;
	}

	public void setClientCallback(WebViewClientCallback clientCallback) {
		this.clientCallback = clientCallback;
	}

	public void setScale(float s){
		this.scale = s;
	}
	
	/**
	 * 判斷是不是pass action 的 url
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Handle the action
		if (url.indexOf("tel:") > -1) {
			url = url.substring(url.indexOf("tel:") + 4).trim();
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + url));
			activity.startActivity(intent);
			return true;
		} else if (url.indexOf("file://") == 0) {
			int begin = url.indexOf("/files/") + 7;
			return doActionPage(url.substring(begin).replace(rootPath, ""), view);
		}
		boolean customOverrideUrlLoad = false;
		try {
			// Any exception, including the one thrown when TradeImpl.other is null, is swallowed
			// and leaves false, so the web view loads the link.
			customOverrideUrlLoad = TradeImpl.other.customOverrideUrlLoad(url);
		} catch (Exception e) {
		}
		
		return customOverrideUrlLoad;
	}
}
