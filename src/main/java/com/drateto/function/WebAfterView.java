/*
 * A fragment that asks the server for one function's data and shows it as a local HTML template
 * with values filled in. onCreate takes functionItem, functionName, functionID and idCode from
 * saved state or arguments, and onCreateView calls init. init builds the web view and, if CSS.lst
 * loads, sends a query whose reply parseData turns into the content map. The handler then calls
 * loadWV, which has readFile fill the template's placeholders from that map, loads the page and
 * swaps the web view into webViewLayout. Links tapped in the page are handled by MyWebViewClient
 * rather than followed.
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
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.network.Command;
import com.drateto.network.ICallback;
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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class WebAfterView extends BaseFragment {
	private final String TAG = WebAfterView.class.getSimpleName();
	private final boolean DEBUG = false;
	/**
	 * Set as the web view's id in init and looked up by removeWebViewLayout, so the web view
	 * already in the layout can be found and removed before a new one is added; being static,
	 * every instance uses the same id.
	 */
	private static int WEB_VIEW_ID = 1;
	private DratetoWebView dratetoWebView = null;
	private View rootLayout = null;
	private View actionbar = null;
	private ProgressDialog pd = null;
	/**
	 * Mirrors whether onProgressChanged has asked the controller to show its dialog, so each page
	 * load requests show once and dismiss once.
	 */
	private boolean webProgressShowing = false;
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	private Button back;
	private Button btnRight;
	private TextView title;
	private String functionID, functionName, functionItem;
	private String idCode = "";
	private String type = "";
	private ArrayList<STKItem> stk;
	/**
	 * Text of CSS.lst, placed straight after "<html>" by generatePage and cleared in onDetach.
	 */
	private String CSSTEXT = "";
	/**
	 * Field values from parseData, keyed by name, which readFile puts into the template; it is
	 * never cleared, so keys from earlier replies stay.
	 */
	private HashMap<String, String> content = new HashMap<String, String>();
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_GET_WEB_VIEW_DATA = 2;
	/**
	 * Telegram callbacks post here so the UI work runs on the looper this handler was created on;
	 * an unknown message code returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PROGRESS_OFF:

				functionController.dismissProgressDialog();
				break;
			case HANDLER_GET_WEB_VIEW_DATA:

				// The web view is replaced only when the template file could be read; the dialog
				// is dismissed either way.
				if (loadWV()) {
					removeWebViewLayout();
					addWebView();
				}
				functionController.dismissProgressDialog();
				break;
			default:
				return false;
			}

			return true;
		}
	});

	private LinearLayout webViewLayout = null;

	/**
	 * For message 22 carrying a String[]: record[0] equal to "Y" makes the dialog cancelable and
	 * record[1] is its text; it closes the controller's dialog and shows its own full-screen one.
	 */
	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 22) {
				functionController.dismissProgressDialog();
				String record[] = (String[]) msg.obj;
				View view = LayoutInflater.from(activity).inflate(
						R.layout.dialog_custom_progress, null);
				TextView textView = (TextView) view
						.findViewById(R.id.progressTitle);
				UICalculator.setAutoText(textView, record[1],
						(int) (UICalculator.getWidth(activity) / 2.0f),
						UICalculator.getRatioWidth(activity, 14));

				pd = new ProgressDialog(activity);
				final Window pdWindow = pd.getWindow();
				synchronized (pd) {
					pd.show();
					try {
						pd.setCancelable(record[0] != null
								&& record[0].equals("Y"));
						// This runs after show(), when the decor view has layout params that can
						// be widened to fill the window.
						pdWindow.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						pdWindow.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
						pdWindow.getWindowManager().updateViewLayout(
								pdWindow.getDecorView(),
								pdWindow.getDecorView().getLayoutParams());
						if (pd != null) {
							pd.setContentView(view,
									new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
						}
					} catch (Exception e) {
						functionController.dismissProgressDialog();
					}
				}
			}
		}
	};

	/**
	 * Every URL is taken over (the method returns true), so the web view never navigates by
	 * itself. A URL containing "tel:" opens the dialer with the trimmed text after it. Otherwise
	 * the last path segment is split at commas: "02" sends a query for an STK item, "01" fires a
	 * finance list event, and any other code does nothing.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.indexOf("tel:") > -1) {
				final String strNum = url.substring(url.indexOf("tel:") + 4);

				activity.startActivity(new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:"
								+ strNum.trim())));
			} else {
				final String[] tmpArray = url.substring(
						url.lastIndexOf("/") + 1).split(",");
				if (tmpArray[0].equals("02")) {
					functionController.showProgressDialog();
					PublishTelegram.getInstance().send("S",
							FunctionTelegram.getInstance().getSTK(tmpArray[1]),
							new ICallback() {

								@Override
								public void callback(TelegramData td) {
									final STKItemArray stkArray = ParserTelegram
											.parseSTK(
													ParserTelegram.ParserType.QUERY,
													CommonUtility.copyByteArray(td.content));

									// The parsed list is stored in stk; only the dialog is
									// dismissed and the page is left as it is.
									stk = stkArray.list;

									handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);

								}

								@Override
								public void callbackTimeout() {
									handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
								}
							});
				} else if (tmpArray[0].equals("01")) {
					functionController.showProgressDialog();
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "FinanceListManager");
					Bundle tmpBundle = new Bundle();
					// For a segment "01,1234A%20B", tmp1 is "1234" and tmp2 is the URL-decoded
					// rest, "A B"; a second field shorter than four characters would throw here.
					tmpBundle.putString("tmp1", tmpArray[1].substring(0, 4));
					tmpBundle.putString("tmp2",
							URLDecoder.decode(tmpArray[1].substring(4)));
					bundle.putBundle("Config", tmpBundle);
					functionController.doFunctionEvent(bundle);
					// The dismiss message is posted right after the event is dispatched, without
					// waiting for it to finish.
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}

			}
			return true;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Shows the progress dialog while the page loads below 100 and dismisses it at 100; it
			// tracks the controller's dialog with webProgressShowing.
			if (false == webProgressShowing && newProgress < 100) {
				webProgressShowing = true;
				functionController.showProgressDialog();
			} else if (true == webProgressShowing && newProgress >= 100) {
				webProgressShowing = false;
				functionController.dismissProgressDialog();
			}

			super.onProgressChanged(view, newProgress);
		}
	}

	private void addWebView() {
		webViewLayout.addView(dratetoWebView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds "<html>" + CSS text + content + "</body></html>", in that order, with no tag added
	 * between them.
	 */
	private String generatePage(String content) {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append(CSSTEXT);
		sb.append(content);
		sb.append("</body></html>");
		return sb.toString();
	}

	private boolean loadWV() {
		String data = readFile(functionItem + ".lst");
		if (data == null)
			return false;

		final String forum = "file://"
				+ activity.getFilesDir().getPath() + "/web/";

		dratetoWebView.loadDataWithBaseURL(forum, generatePage(data), mimeType,
				encoding, null);

		return true;
	}

	private void parseData(String tdata) {
		// String.split always returns at least one element, so the check at the end of this method
		// holds on every call and "info" is always set.
		final String records[] = tdata.split(String.valueOf('\n'));
		for (int i = 0; i < records.length; i++) {
			String record = records[i];

			// lastIndexOf(0) looks for a NUL character; when there is one, only the text after the
			// last NUL is kept.
			if (record.lastIndexOf(0) != -1) {
				final int endIndex = record.lastIndexOf(0);
				record = record.substring(endIndex + 1);
			}
			// Splits at the first "=" only: "A=1=2" stores A as "1=2", "A=" stores "--", and "A"
			// alone also stores "--".
			final String fields[] = record.trim().split("=", 2);

			if (fields.length < 2) {
				content.put(fields[0], "--");
			} else {
				if (fields[1].equals("")) {
					fields[1] = "--";
				}
				content.put(fields[0], fields[1]);
			}
		}
		if (records.length > 0) {
			content.put("info", CommonInfo.marketInfoWebViewJSON);
		}
	}

	/**
	 * Removes every '#' and then scans for pairs of unit separator characters (code 31). The text
	 * before each opening separator is copied as it is, and the name between the pair becomes its
	 * value in content, or "--" if absent. For example, "x<US>P<US>y" with P = "5%" gives "x5％y",
	 * because each "%" in a value becomes a full-width percent sign.
	 */
	private String readFile(String fileName) {
		// 1. read .lst
		final byte b[] = CommonUtility.loadFile(activity,
				fileName);
		if (b == null)
			return null;

		StringBuffer sb = new StringBuffer();

		// new String(b) decodes with the platform's default charset.
		final String lText = new String(b).replaceAll("#", "");

		final int UnitSeparator = 31;
		int textStart = 0;

		String text[] = new String[2];

		int UnitSeparatorIndex = lText.indexOf(UnitSeparator);

		while (UnitSeparatorIndex != -1) {
			final int usiStart = UnitSeparatorIndex + 1;
			final int usiEnd = lText.indexOf(UnitSeparator, usiStart);

			if (usiEnd != -1) {
				text[0] = lText.substring(textStart,
						UnitSeparatorIndex);
				text[1] = lText.substring(usiStart, usiEnd);

				if (content.containsKey(text[1])) {
					text[1] = content.get(text[1]).toString();
				} else {
					text[1] = "--";
				}

				sb.append(text[0]);
				sb.append(text[1].replaceAll("%", "％"));

				textStart = usiEnd + 1;

				UnitSeparatorIndex = lText.indexOf(UnitSeparator, textStart);
			} else {
				// unpaired separator: the remaining text is kept as it is
				text[0] = lText.substring(textStart,
						UnitSeparatorIndex);
				text[1] = lText.substring(usiStart);

				UnitSeparatorIndex = -1;
			}
		}
		// Appends the text after the last pair, including any unpaired separator, since the loop
		// leaves textStart at that point.
		if (textStart < lText.length()) {
			sb.append(lText.substring(textStart));
		}
		return sb.toString();
	}

	private void removeWebViewLayout() {
		View view = webViewLayout.findViewById(WEB_VIEW_ID);
		if (view != null) {
			webViewLayout.removeView(view);
		}
	}

	/**
	 * The page is requested only when CSS.lst exists; without it the progress dialog shown here is
	 * dismissed and no page is loaded.
	 */
	public void init() {
		// Every branch below ends by posting a message that dismisses this dialog: the reply, the
		// timeout, or a missing CSS.lst.
		functionController.showProgressDialog();

		dratetoWebView = new DratetoWebView(activity);
		// Mode "1" turns on zoom controls and both scroll bars; any other value turns them off.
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
		dratetoWebView.setId(WEB_VIEW_ID);

		// read new styles
		byte css[] = CommonUtility.loadFile(
				activity, "CSS.lst");
		if (css != null) {
			CSSTEXT = new String(css);
			final String b = FunctionTelegram.getInstance().getTD(idCode,
					type, "00000000000000", "", functionID, "Y");
			PublishTelegram.getInstance().publishQueryTelegram("S", b,
					"TDATA", new ICallback() {
						@Override
						public void callback(TelegramData td) {
							parseData(TelegramUtility.readString(td.content));
							handler.sendEmptyMessage(HANDLER_GET_WEB_VIEW_DATA);
						}

						@Override
						public void callbackTimeout() {
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
					}, Command.FRONT_RUN);
		} else {
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	/**
	 * Reports only the dialog created by dialogHandler, not the controller's progress dialog.
	 */
	public boolean isProgressShowing() {
		return (pd != null) && pd.isShowing();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded here so onCreateView can read the BACK label.
		messageProperties = CommonUtility.getMessageProperties(
				activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over arguments; the keys match onSaveInstanceState, and
		// "stkID" fills idCode.
		if (savedInstanceState != null) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// init runs before setupWebViewLayout sets webViewLayout. The handler's messages run on
		// the looper that created the fragment; when that is the UI thread, they run only after
		// this method returns.
		init();

		actionbar = inflater.inflate(R.layout.actionbar_normal, container,
				false);
		back = (Button) actionbar.findViewWithTag("BtnLeft");
		back.setText(messageProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		btnRight = (Button) actionbar.findViewWithTag("BtnRight");
		// INVISIBLE hides the button but keeps its space in the action bar.
		btnRight.setVisibility(View.INVISIBLE);
		title = (TextView) actionbar.findViewWithTag("Text");
		title.setTextColor(Color.WHITE);
		title.setText(functionName);

		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);
		getActionBarCompat().setCustomView(actionbar);

		// add Layout
		setupWebViewLayout();

		return rootLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Resets the query inputs and CSS; the content map is kept.
		idCode = "";
		type = "";
		CSSTEXT = "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is consumed here, so back navigation goes through the action bar
			// button, which calls activity.onBackPressed.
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

	public void setupWebViewLayout() {
		// Inflated without a parent; webViewLayout is the container that addWebView fills and
		// removeWebViewLayout empties.
		rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(
				R.layout.web_after_layout, null);
		rootLayout.setBackgroundColor(Color.BLACK);

		webViewLayout = (LinearLayout) rootLayout
				.findViewById(R.id.web_after_webview_layout);
	}
}
