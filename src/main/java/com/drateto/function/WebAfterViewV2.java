/*
 * Fetches a data telegram for one stock id and function, turns its key=value lines into a map,
 * fills the placeholders of a local template file with those values, and shows the result in a web
 * view with a CSS text prefix. onCreateView builds the action bar and web view, then calls init.
 * init loads CSS.lst and sends the query. The query callback parses the reply and posts
 * HANDLER_GET_WEB_VIEW_DATA, and the handler then runs loadWV. Link clicks in the page are caught
 * by MyWebViewClient, which dials, re-queries or opens other functions. The shared progress dialog
 * is shown by init and the link handlers and hidden through handler messages or by the chrome
 * client at 100%.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.DratetoLogger;
import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoWebView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class WebAfterViewV2 extends BaseFragment {

	private final String TAG = "WebAfterViewV2";
	private final boolean DEBUG = false;
	private LinearLayout webViewLayout = null;
	private View rootLayout = null;
	private View actionbar = null;
	private Button backButton;
	private Button btnRight;
	private TextView title;
	private ProgressDialog progressDialog = null;
	private String functionName;
	private String functionID;
	private String functionTemplate;
	private long createProgressTime;
	private String functionItem;
	/**
	 * Static id given to the web view so that removeWebViewLayout can find it through findViewById
	 * on the layout.
	 */
	private static int WEB_VIEW_ID = 1;
	private final String mimeType = "text/html"; 
	private final String encoding = "utf-8";
	private DratetoWebView dratetoWebView;
	private ArrayList<STKItem> stk;
	private String idCode = "";
	private String type = "";
	/**
	 * Placeholder values parsed from the telegram reply, read by readFile. It is never cleared, so
	 * keys from an earlier reply stay until a later reply overwrites them.
	 */
	private HashMap<String, String> content = new HashMap<String, String>();
	/**
	 * Raw contents of CSS.lst, inserted right after the opening html tag; empty until init finds
	 * the file.
	 */
	private String CSSTEXT = "";
	/**
	 * Message codes for handler. Both codes dismiss the progress dialog, and only
	 * HANDLER_GET_WEB_VIEW_DATA renders the page first.
	 */
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_GET_WEB_VIEW_DATA = 2;
	
	private void addWebView() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.webViewLayout.addView(this.dratetoWebView, layoutParams);
	}

	/**
	 * Builds the page from functionItem + ".lst" with its placeholders already replaced, and
	 * returns false without loading anything when the file can't be read. The base URL points at
	 * the files directory's web folder, so relative links and scripts in the page resolve there.
	 */
	private boolean loadWV() {
		String data = readFile(functionItem + ".lst");
		if(data == null) {
			return false;
		}
			
		StringBuffer html = new StringBuffer();
		html.append("<html>").append(CSSTEXT).append(data).append("</body></html>");

		File baseFile = this.activity.getFileStreamPath("common.js");

		this.dratetoWebView.loadDataWithBaseURL("file://" + activity.getFilesDir().getPath() + "/web/", html.toString(), mimeType, encoding, null);

		return true;
	}
	
	/**
	 * Returns true for every URL, so the web view never navigates by itself. Apart from tel:
	 * links, the last path segment is a comma-separated command whose first field picks the
	 * action.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DratetoLogger.log("DevTrace", "url: " + url);
			
			// Everything after "tel:", trimmed, becomes the number passed to the dialer.
			if (url.indexOf("tel:") > -1) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(url.indexOf("tel:") + 4).trim() ));
				activity.startActivity(intent);
				return true;
			}
			
			// Example: ".../02,2330" gives d = ["02","2330"]. Codes 01, 02, 07 and 08 need the
			// fields that follow them, and a segment without them throws
			// ArrayIndexOutOfBoundsException.
			String data = url.substring(url.lastIndexOf("/") + 1);
			String[] d = data.split(",");
			
			if(d[0].equals("02")) {
				host.showProgressDialog();
				// Sends an STK query for the code in d[1] and stores the parsed list in stk; both
				// the reply and a timeout hide the dialog through the handler.
				PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(d[1]), new ICallback() {
					@Override
					public void callbackTimeout() {
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}

					@Override
					public void callback(TelegramData telegramData) {
						STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
						stk = stkItemArray.list;
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
				});
				return true;
			} else if(d[0].equals("01")){
				host.showProgressDialog();
				Bundle bundle = new Bundle();
				// The first four characters are the market type and the rest is the URL-decoded
				// function name; for example "ABCDx%20y" gives "ABCD" and "x y".
				bundle.putString("MarketType", d[1].substring(0, 4));
				bundle.putString("FunctionName", URLDecoder.decode(d[1].substring(4)));
				openFunction("FinanceListManager", bundle);
				// The dialog shown above is dismissed right after openFunction returns.
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				return true;
			} else if (d[0].equals("07")) {
				host.showProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putString("MarketType", d[1]);
				bundle.putString("FunctionName", URLDecoder.decode(d[2]));
				openFunction("FinanceListManager", bundle);
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				return true;
			} else if (d[0].equals("08")) {
				host.showProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putStringArray("functionIDs", new String[] {d[1]});
				bundle.putStringArray("functionNames", new String[] {URLDecoder.decode(d[2])});
				openFunction("OptionTFrame", bundle);
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				return true;
			}
			
			else {
				// Unknown codes are swallowed so the click does nothing.
				return true;
			}
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(!host.isProgressDialogShowing() && newProgress < 100) {
				host.showProgressDialog();
			} else if(host.isProgressDialogShowing() && newProgress >= 100) {

				host.dismissProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}
		
	}
	
	/**
	 * Splits the reply on newlines and keeps only the text after the last NUL character of each
	 * line. Each line is trimmed and split at the first '=': "a=1=2" stores a → "1=2", while "b="
	 * and "c" both store "--". Unless the split yields no lines, the key "info" is then set to
	 * CommonInfo.marketInfoWebViewJSON.
	 */
	private void parseData(String temp) {
		String[] bdatas = temp.split(String.valueOf('\n'));
		
		for(int i = 0 ; i < bdatas.length ; i++) {
			String line = bdatas[i];
			if(line.lastIndexOf(0) != -1) {
				line = line.substring(line.lastIndexOf(0) + 1);
			}
			line = line.trim();
			String[] m = line.split("=", 2);
			if(m.length < 2) {
				content.put(m[0], "--");
			} else {
				if(m[1].equals("")) {
					m[1] = "--";
				}
				content.put(m[0], m[1]);
			}
			
		}
		
		if(bdatas.length > 0) 
			content.put("info", CommonInfo.marketInfoWebViewJSON);
	}
	
	private String readFile(String filename) {
        FileInputStream fis = null;
        byte[] fileContent = null;

        try {
        	File f = activity.getFileStreamPath("web");
            File file = new File(f.getAbsolutePath(), filename);
            fis = new FileInputStream(file);
            fileContent = new byte[fis.available()];

            fis.read(fileContent);
            fis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		
        if(fileContent == null) {
        	return null;
        }
        
        StringBuffer template = new StringBuffer();
        
        String temp = new String(fileContent);
        temp = temp.replaceAll("#", "");
        int startIndex = 0;
        int endIndex = 0;
        int repindex = 0;
        String[] m = new String[2];
        // keys are enclosed in 0x1F characters and replaced by their values from content
        startIndex = temp.indexOf(31);
        
        
        while(startIndex != -1) {
        	m[0] = temp.substring(endIndex, startIndex);
        	repindex = startIndex + 1;
        	int closeIndex = temp.indexOf(31, repindex);
        	if(closeIndex != -1) {
        		m[1] = temp.substring(repindex, closeIndex);	
        		if(content.containsKey(m[1])) {
        			m[1] = content.get(m[1]).toString();
        		} else {
        			m[1] = "--";
        		}
        		template.append(m[0]);
        		// Each '%' in a value is replaced by the full-width ％ before insertion.
        		template.append(m[1].replaceAll("%", "％"));
        		endIndex = closeIndex + 1;
        		startIndex = temp.indexOf(31, endIndex);
        	} else {
        		// An opening marker with no closing marker is copied through unchanged along with
        		// the rest of the text.
        		m[1] = temp.substring(repindex);
        		template.append(m[0]);
        		template.append(temp.substring(startIndex));
        		endIndex = temp.length();
        		startIndex = -1;
        	}
        }
        
        // Appends the text after the last replaced placeholder.
        if(endIndex < temp.length()) {
        	template.append(temp.substring(endIndex));
        }
        
        return template.toString();
	}
	
	private void removeWebViewLayout() {
		// Removes the web view only when a view with WEB_VIEW_ID is present in the layout.
		if(this.webViewLayout.findViewById(WEB_VIEW_ID) != null) {
			this.webViewLayout.removeView(this.dratetoWebView);
		}
	}
	
	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		// Status 0 re-runs init, which queries again and reloads the page. Any other status only
		// hides the dialog.
		if(status.status == 0) {
			init();
		} else {
			host.dismissProgressDialog();
		}
	}
	
	public void init() {
		// Shows the dialog first. If CSS.lst is missing, it dismisses the dialog and sends no
		// query, so the page stays empty.
		host.showProgressDialog();
		
		byte[] cssData = CommonUtility.loadFile(activity, "CSS.lst");
		if(cssData == null) {
			DratetoLogger.log(TAG, "css file is not found!");
			host.dismissProgressDialog();
		} else {
			DratetoLogger.log(TAG, "css file is found!");
			CSSTEXT = new String(cssData);
			PublishTelegram.getInstance().publishQueryTelegram("S", FunctionTelegram.getInstance().getTD(idCode, type, "00000000000000", "", functionID, "Y"), "TDATA", new ICallback() {
				
				@Override
				public void callbackTimeout() {
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}

				@Override
				public void callback(TelegramData telegramData) {
					// Parses the reply here, then leaves rendering and dismissal to the handler.
					parseData(TelegramUtility.readString(telegramData.content));
					handler.sendEmptyMessage(HANDLER_GET_WEB_VIEW_DATA);
				}
			}, Command.FRONT_RUN);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Loaded at attach because onCreateView reads messageProperties for the back button label.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the arguments; it uses the same four keys that
		// onSaveInstanceState writes. type is never restored and stays "".
		if(savedInstanceState != null) {
			functionItem = savedInstanceState.getString("functionItem");
			functionName = savedInstanceState.getString("functionName");
			functionID = savedInstanceState.getString("functionID");
			idCode = savedInstanceState.getString("stkID");
		} else {
			functionItem = arguments.getString("functionItem");
			functionName = arguments.getString("functionName");
			functionID = arguments.getString("functionID");
			idCode = arguments.getString("stkID");
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewCreated = true;
		super.onCreateView(inflater, container, savedInstanceState);
		// In multiple-window mode the left button opens the side menu and is sized by UICalculator
		// from screen width. Otherwise it acts as a back button and the right button is hidden.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			this.actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			this.backButton = (Button) actionbar.findViewById(R.id.left);
			this.backButton.setBackgroundResource(R.drawable.btn_menu);
			this.backButton.setText("選單");
			((MarginLayoutParams) this.backButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
			((MarginLayoutParams) this.backButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
			((MarginLayoutParams) this.backButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
			this.backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					host.switchLeftMenu();
				}
			});
			this.title = (TextView) actionbar.findViewById(R.id.text);
		} else {
			this.actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
			this.backButton = (Button) this.actionbar.findViewWithTag("BtnLeft");
			this.backButton.setText(messageProperties
					.getProperty("BACK", ""));
			this.backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DratetoLogger.log(TAG, messageProperties
							.getProperty("BACK", ""));
					activity.onBackPressed();
				}
			});
			this.btnRight = (Button) this.actionbar.findViewWithTag("BtnRight");
			this.btnRight.setVisibility(View.INVISIBLE);
			this.title = (TextView) this.actionbar.findViewWithTag("Text");
		}
		this.title.setTextColor(Color.WHITE);
		this.title.setText(functionName);
		this.getActionBar().setDisplayShowCustomEnabled(true); 
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setBackgroundDrawable(null);
		this.getActionBar().setCustomView(this.actionbar); 
		
		this.rootLayout = inflater.inflate(R.layout.web_after_layout, null);
		this.rootLayout.setBackgroundColor(Color.BLACK);
		
		this.webViewLayout = (LinearLayout) this.rootLayout.findViewById(R.id.web_after_webview_layout);
		this.dratetoWebView = new DratetoWebView(this.activity);
		
		// Zoom controls and scrollbars are enabled only when the mode is "1".
		if(CommonInfo.marketInfoWebViewMode.equals("1")) {
			this.dratetoWebView.getSettings().setBuiltInZoomControls(true);
			this.dratetoWebView.setVerticalScrollBarEnabled(true);
			this.dratetoWebView.setHorizontalScrollBarEnabled(true);
		} else {
			this.dratetoWebView.getSettings().setBuiltInZoomControls(false);
			this.dratetoWebView.setVerticalScrollBarEnabled(false);
			this.dratetoWebView.setHorizontalScrollBarEnabled(false);
		}
		this.dratetoWebView.setWebViewClient(new MyWebViewClient());
		this.dratetoWebView.setWebChromeClient(new MyWebChromeClient());
		// The id is set before the view is added so that removeWebViewLayout can locate it.
		this.dratetoWebView.setId(WEB_VIEW_ID);
		addWebView();
		
		// Runs each time the view is created, so every view recreation queries again.
		init();
		
		return this.rootLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the query keys; idCode is set again from arguments or saved state in onCreate.
		idCode = "";
		type = "";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is passed to the activity, and other keys go to the base class.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				activity.onBackPressed();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("functionItem", functionItem);
		outState.putString("functionName", functionName);
		outState.putString("functionID", functionID);
		outState.putString("stkID", idCode);
	}
	
	/**
	 * Callbacks only post codes here, so the web view is loaded and the dialog dismissed on this
	 * handler's looper thread. Unknown codes return false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_PROGRESS_OFF:
					host.dismissProgressDialog();
					return true;
				case HANDLER_GET_WEB_VIEW_DATA:
					loadWV();
					host.dismissProgressDialog();
					return true;
				default:
					return false;
			}
		}
	});
}
