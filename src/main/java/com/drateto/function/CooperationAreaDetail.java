/*
 * Shows a web page whose title and address come from the fragment's arguments, and lets that page
 * trigger native actions by navigating to links containing "$". UrlWebViewClient cuts the "$..."
 * tail off each such link and hands it to doActionPage. doActionPage parses it as "$NAME(arg,...)"
 * and dispatches on StrList: going back, showing an info dialog, opening a URL, or querying a
 * stock item. A stock query sends a telegram whose callback posts the parsed item to the handler,
 * which builds the stock popup. URL actions may first show a charge warning when the link is not
 * marked "free;", the charge mode is not 0 or 5, and the device is not on Wi-Fi.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drateto.function.util.SecureWebViewClient;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.PopWindowDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class CooperationAreaDetail extends BaseFragment{

	/**
	 * Message code the STK callback uses to hand the parsed item to the handler.
	 */
	private final int          HANDLER_GET_STK = 1;

	/**
	 * Passed to the stock popup through setScale.
	 */
	private float              scale;  //layout scale
	/**
	 * Starts true and is not changed in this class; the handler passes it to the item listener
	 * only when it is false.
	 */
	private boolean            isLogin = true;
	private final float        normalSize = 3.0f;
	private DratetoWebView      webView;
	private String             rootPath;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		rootPath = "file://"+ownerActivity.getFilesDir().getPath()+"/";
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		DisplayMetrics dm = new DisplayMetrics();
		ownerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen height in inches (density*160 stands in for dpi), divided by normalSize; e.g.
		// 1920 px at density 3.0 gives 1920/480 = 4 in, and 4/3 ≈ 1.33.
		scale = dm.heightPixels/(dm.density*160.0f)/normalSize;

		// Both property sets are read later by the handler and the dialog code, so they must be
		// loaded before any action link can fire.
		configProps = CommonUtility.getConfigProperties(ownerActivity);
		messageProps = CommonUtility.getMessageProperties(ownerActivity);

		//set windows title
		View ab = inflater.inflate(R.layout.actionbar_style_simple, container,false);
		DratetoActionBarButton left = (DratetoActionBarButton) ab.findViewById(R.id.actionbar_left);
		left.setText(messageProps.getProperty("BACK",""));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView text = (DratetoTextView) ab.findViewById(R.id.actionbar_title);
		text.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
		text.setGravity(Gravity.CENTER);
		// "Title" and "Url" are the keys CooperationAreaMenu puts in the Config bundle it sends.
		text.setText(configArgs.getString("Title"));

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(ab);
		// Hides the bottom menu while this page is shown.
		ownerFunction.setBottomMenuEnable(false);

		webView = new DratetoWebView(ownerActivity);
		WebSettings mWebSettings=webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// Install the client before loadUrl so links on the first page are intercepted too.
		webView.setWebViewClient(new UrlWebViewClient(webView));
		webView.loadUrl(configArgs.getString("Url"));
		return webView;
    }

	/**
	 * Captures action links before the WebView follows them.
	 */
	private class UrlWebViewClient extends SecureWebViewClient{
		public UrlWebViewClient(WebView view) {
			super(view);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean b = false;
			if(url!=null && url.contains("$")) {
				int start = url.indexOf("$");
				int end = url.length();
				String actionUrl = url.substring(start,end);
				doActionPage(actionUrl, webView);
				b = true;
			}
			return b;
		}
	}

	private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLER_GET_STK:{
				STKItem item = (STKItem)msg.obj;
				// A popup is built only when the query had no error and both marketType and type
				// are set; otherwise item.error, or the generic ERROR_ITEM text, is shown.
				if (item != null && item.error == null && item.marketType != null && item.type != null){
					final String[] n = new String[]{item.code,item.name, item.marketType};
					// Decides whether the popup gets the two order buttons below.
					boolean isSupportOrder = TradeImpl.order.isSupportOrder(item);

					final PopWindowDialog dialog = new PopWindowDialog(ownerActivity, n, isSupportOrder);
					dialog.setScale(scale);

					OnSTKItemClickListener mOnSToItemClickListener = new OnSTKItemClickListener(ownerActivity, ownerFunction , webView);

					if (!isLogin) {
						mOnSToItemClickListener.setIsLogin(false);
					}

					// Each order button passes its own action code (2 or 3) to the order call,
					// then closes the popup.
					if (isSupportOrder) {
						mOnSToItemClickListener.setDialogListener(dialog, item.name, item.code, item.marketType,
							new View.OnClickListener(){
								public void onClick(View v) {
										TradeImpl.order.order( ownerActivity, item, 2, item.deal, false );
										dialog.dismiss();
									}
								},

								new View.OnClickListener(){
									public void onClick(View v) {
										TradeImpl.order.order( ownerActivity, item, 3, item.deal, false );
										dialog.dismiss();
									}
								}
								);
					}
					else {
						mOnSToItemClickListener.setDialogListener(dialog, item.name, item.code, item.marketType);
					}

					dialog.showDialog();
				}
				else {
					if (item != null && item.error != null){
						DialogUtility.showSimpleAlertDialog(ownerActivity, item.error).show();
					}
					else{
						DialogUtility.showSimpleAlertDialog(ownerActivity, messageProps.getProperty("ERROR_ITEM")).show();
					}

				}
			}
			break;
				default:
					return false;
			}

			return true;
		}
	});

	private boolean doActionPage(String actionPage, WebView webView) {
		boolean result = false;
		if(actionPage.charAt(0)!='$') {
			return result;
		}
		int attri_index = actionPage.indexOf("(");
		// lastIndexOf keeps any ")" inside the arguments, so "$INFO(a,(b))" yields the values
		// "a,(b)".
		int end_index = actionPage.lastIndexOf(")");
		if(attri_index < 0 || end_index < attri_index) {
			return result;
		}
		String actionName = actionPage.substring(0, attri_index);
		String values = actionPage.substring(attri_index+1,end_index);
		// A positive limit keeps trailing empty fields and caps the split at 50 pieces, with the
		// remainder left in the last one.
		String sourceStr[] = values.split(",",50);
		StrList action;
		try {
			// The name must match exactly, including the "$" and upper case.
			action = StrList.valueOf(actionName);
		} catch (IllegalArgumentException e) {
			return result;
		}
		result = true;
		switch(action) {
		case $SO:
			break;

		case $SY:
			break;

		case $FO:
			break;

		case $GO:
			break;
		case $EO:
			break;
		case $STOCK: {
				// The server is chosen from the stock code in the first argument. A negative
				// handle means the send failed at once, so the callback will not report it and the
				// error is shown below.
				int handle = PublishTelegram.getInstance().send(
						PublishTelegram.getInstance().getServerName(sourceStr[0],true),
						FunctionTelegram.getInstance().getSTK(sourceStr[0]),
						new ICallback() {
							@Override
							public void callback(TelegramData data) {
								// Success only when both codes are zero; otherwise the server
								// message is toasted and the progress dialog is closed.
								if(data.gatewayCode == 0 && data.peterCode == 0) {
									byte[] content = CommonUtility.copyByteArray(data.content);
		        					ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, content).list;

		        					STKItem stkItem = null;

		        					if (list != null) {
		        						// Only the first parsed item is used; a null list sends
		        						// null, which the handler reports as ERROR_ITEM.
		        						stkItem = list.get(0);
		        					}

		        					// Hands the item to the handler, so the popup is built on the
		        					// handler's thread rather than the callback's.
		        					handler.obtainMessage(HANDLER_GET_STK, stkItem).sendToTarget();
								}
								else {
									ToastUtility.showMessage(ownerActivity, data.message);
									ownerFunction.dismissProgressDialog();
								}
							}

							@Override
							public void callbackTimeout() {
								ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								ownerFunction.dismissProgressDialog();
							}
        	 			}
					);

				if(handle < 0){
					ToastUtility.showMessage(ownerActivity, getErrorMessage(handle));
					ownerFunction.dismissProgressDialog();
				}

			break;
		}
		case $UPPAGE:
			// Does nothing on the first page of history.
			if(webView.canGoBack()) {
				webView.goBack();
			}
			break;

		case $INFO: {
			Bundle b = new Bundle();
			// The first argument is the dialog title, the second its message.
			b.putString("title",sourceStr[0]);
			b.putString("message",sourceStr[1]);
			DialogUtility.showNormalAlertDialog(ownerActivity, b,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();

			break;
		}

		// Arguments: [0] "Y" for the ShowWebUrl function or anything else to load here, [1] a
		// type, [2] a URL-encoded title, [3] the target URL.
		case $URL: {
			String url = null;
			try {
				url = URLDecoder.decode(sourceStr[2],"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// A failed decode leaves url null, so the title falls back to "".
			if(url==null) {
				url = "";
			}
			if(sourceStr[0].equalsIgnoreCase("Y")) {
				final String[] s = new String[]{sourceStr[3],url};
				int charge = TeleCharge.getCharge();

				// The charge warning's OK opens ShowWebUrl without "webviewonlyrul"; the direct
				// path below sets it to true.
				if( checkFreeUrl(sourceStr[3])==0 && charge != 0 && charge != 5 && !isWifi()) {
					DialogUtility.showTwoButtonAlertDialog(ownerActivity,
							android.R.drawable.ic_dialog_alert,
							messageProps.getProperty("MSG_NOTIFICATION"),
							messageProps.getProperty("TO_SAY_CHARGE"),
							messageProps.getProperty("OK"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Bundle b = new Bundle();
									b.putString("webviewtitle", s[1]);
									b.putString("webviewrul",s[0]);
									openFunction("ShowWebUrl", b);
								}
							},
							messageProps.getProperty("CANCEL"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							},true).show();
				}else{
					Bundle b = new Bundle();
					b.putString("webviewtitle", s[1]);
					b.putString("webviewrul",s[0]);
					b.putBoolean("webviewonlyrul",true);
					openFunction("ShowWebUrl", b);
				}
			} else {
				if(sourceStr[1].equalsIgnoreCase("2") == true) {
					//判斷是否開啟免費url
				}else if(sourceStr[1].equalsIgnoreCase("3") == true) {
					//判斷是否開啟收費url
				}

				// Non-"Y" links load in this WebView after the charge check.
				checkChargeDialog(sourceStr[3]);
			}

			break;
		}
		default:
			break;
		}

		return result;
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	private void checkChargeDialog(final String url){
		int freeurl = 0;
		String checkurl = url;
		if(url.length()>5) {
			if(url.contains("free;")){
				checkurl = url.substring(url.indexOf("free;")+5);
				freeurl = 1;
			}
		}
		if(!isWebUrl(checkurl)) {
			return;
		}

		int charge = TeleCharge.getCharge();
		if(freeurl == 0 && charge!=0 && charge!=5 && !isWifi()) {
			DialogUtility.showTwoButtonAlertDialog(ownerActivity,
					android.R.drawable.ic_dialog_alert,
					messageProps.getProperty("MSG_NOTIFICATION"),
					messageProps.getProperty("TO_SAY_CHARGE"),
					messageProps.getProperty("OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							webView.loadUrl(url);
						}
					},
					messageProps.getProperty("CANCEL"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, true).show();
		}
		else {
			webView.loadUrl(checkurl);
		}
	}

	/**
	 * A null or other scheme, such as file or javascript, returns false.
	 */
	private boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Returns 1 when the URL is longer than 5 characters and contains "free;", else 0; unlike
	 * checkChargeDialog it does not strip the marker.
	 */
	private int checkFreeUrl(String url) {
		int urlType = 0;

        String checkFreeUrl = "free;";

            if(url.length()>5 && url.contains(checkFreeUrl)){
                urlType = 1;
            }

        return urlType;
    }

	private boolean isWifi() {
		ConnectivityManager connManager = (ConnectivityManager) ownerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
		// False when there is no active network.
		return activeInfo != null && ConnectivityManager.TYPE_WIFI == activeInfo.getType();
	}

	/**
	 * Constant names are the literal action names matched by valueOf, "$" included.
	 */
	private enum StrList {
		$SO,
		$SY,
		$FO,
		$GO,
		$EO,
		$STOCK,
		$UPPAGE,
		$INFO,
		$URL
	};
}
