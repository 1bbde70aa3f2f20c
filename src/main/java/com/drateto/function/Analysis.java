/*
 * Shows a stock's analysis page in a web view, either as a stand-alone screen with its own action
 * bar or as a pane inside a composite layout. onCreate restores the stock item and TD data, and
 * onCreateView builds the views. onResume caches the CSS text and calls queryAnalysis once the
 * stock's server is connected. The query callback parses the reply into mTDData and posts
 * HANDLER_UPDATE_DATA, and the handler then runs loadWV, which fills the list template with TD
 * values, wraps it in the CSS and loads it. In composite mode, window change and touch events
 * arrive through the observer and are handed to the same handler.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;

public class Analysis extends BaseFragment implements IObserver {
	/**
	 * Cleared on stock change and when the view is destroyed.
	 */
	private ICallback query;
	/**
	 * In composite mode this comes from the shared composite data rather than from this fragment's
	 * arguments.
	 */
	private STKItem mItemData;
	/**
	 * Maps TD keys to display strings; ReadFile looks up template keys here and shows "--" for any
	 * key that is missing.
	 */
	private Bundle mTDData;
	private View title;
	private RelativeLayout progressBar;
	private RelativeLayout viewNotSupport;
	private View contentLayout;
	private DratetoWebView webView;
	private String mCssText;
	protected String titleName;
	protected String sidecCode;
	protected String sidecFile;
	protected String sidecName;
	/**
	 * Window state from the STATUS argument, later replaced by AFTER_STATUS from WINDOW_CHANGE
	 * notifications.
	 */
	private int mWindowState;
	private String lastCode;

	/**
	 * Message codes for the handler below; they are private to this fragment and only need to be
	 * distinct.
	 */
	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_PROGRESS_ON = 2;
	private final int HANDLER_SHOW_DIALOG = 3;
	private final int HANDLER_STOCK_CHANGE = 4;
	private final int HANDLER_UPDATE_DATA = 5;
	private final int HANDLER_LAYOUT_CHANGE = 6;

	/**
	 * View changes are funnelled through this handler. Unknown codes return false so that the
	 * Handler's own handleMessage gets them.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_DIALOG:
				DialogUtility.showSimpleAlertDialog(context, (String) msg.obj,
						null).show();
				break;
			case HANDLER_PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case HANDLER_PROGRESS_OFF:
				host.dismissProgressDialog();
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case HANDLER_WINDOW_CHANGE:
				break;
			case HANDLER_STOCK_CHANGE:
				// Blanks the page before the new query so the old stock's figures are not shown
				// while waiting.
				clearWV();
				queryAnalysis();

				break;
			case HANDLER_UPDATE_DATA:
				loadWV();
				break;
			case HANDLER_LAYOUT_CHANGE:
				// The else belongs to the inner if, so when PAGE equals the current composite page
				// the visibility is left unchanged.
				if (arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments))
					if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
						contentLayout.setVisibility(View.GONE);
					else
						contentLayout.setVisibility(View.VISIBLE);

				break;
			default:
				return false;
			}
			return true;
		}
	});

	// Replaces each key enclosed by 0x1F separators with its value from the TD data.
	private String ReadFile(String name) {
		// A missing or unreadable file gives null, and loadWV reports that with a toast.
		byte b[] = CommonUtility.loadFile(context, name);
		if (b == null)
			return null;

		StringBuilder text = new StringBuilder();
		// Every '#' is stripped before parsing, so keys and text can never contain it.
		String s = new String(b).replaceAll("#", "");

		// c is the start of the unconsumed text and n the next separator; each loop pass consumes
		// a literal segment plus one key.
		int c = 0;
		int n = s.indexOf((char) 31);
		String[] t = new String[2];
		while (n != -1) {
			t[0] = s.substring(c, n);
			n++;
			c = n;
			n = s.indexOf((char) 31, c);
			if (n != -1) {
				t[1] = s.substring(c, n);
				if (mTDData.containsKey(t[1]))
					t[1] = mTDData.getString(t[1]);
				else
					t[1] = "--";
				text.append(t[0]).append(t[1].replaceAll("%", "\uff05"));
				n++;
				c = n;
				n = s.indexOf((char) 31, c);
			} else {
				t[1] = s.substring(c);
				text.append(t[0]);
				c = s.length();
				n = -1;
			}
		}
		// Appends the literal tail after the final closing separator, or the whole string when
		// there is no separator at all.
		if (c < s.length())
			text.append(s.substring(c, s.length()));

		return text.toString();
	}

	private void clearWV() {
		// Loads an empty document to clear the previous stock's page.
		webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8",
				null);
	}

	private String generatePage(String body) {
		// Only the closing body tag is written here; any opening body tag has to come from
		// mCssText or from body.
		StringBuilder str = new StringBuilder();
		str.append("<html>").append(mCssText).append(body).append("</body></html>");
		return str.toString();
	}

	private boolean loadWV() {
		// The template name is sidecFile plus ".lst", filled with the current mTDData.
		String str = ReadFile(sidecFile + ".lst");
		if (str == null) {
			ToastUtility.showNormalToast(context, "Read " + sidecFile + ".lst Fail");
			return false;
		} else
			webView.loadDataWithBaseURL("about:blank", generatePage(str), "text/html", "utf-8", null);

		return true;
	}

	private void queryAnalysis() {
		// A null item or one carrying an error skips the query and shows the not-supported
		// message.
		if ((mItemData != null) && (mItemData.error == null)) {
			String mMarket = mItemData.marketType;
			if (mMarket == null)
				mMarket = "";

			String mType = mItemData.type;
			if (mType == null)
				mType = "";

			// Only market types "01" and "02" are queried, and never type "ZZ"; a null market
			// counts as empty, so it is unsupported. For example, market "01" with type "ZZ" shows
			// the message.
			if ((!mMarket.equals("01") && !mMarket.equals("02"))
					|| mType.equals("ZZ")) {
				TextView text = (TextView) viewNotSupport
						.findViewWithTag("Text");
				text.setText(String.format(
						messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
						titleName));
				viewNotSupport.setVisibility(View.VISIBLE);
			} else {
				viewNotSupport.setVisibility(View.INVISIBLE);

				// Only the composite pane uses the inline progress bar; the stand-alone screen
				// relies on the host's progress dialog.
				if (isComposite)
					handler.sendEmptyMessage(HANDLER_PROGRESS_ON);

				int result = PublishTelegram
						.getInstance()
						.publishQueryTelegram(
								"S",
								FunctionTelegram.getInstance().getTD(
										mItemData.code,
										"",
										"00000000000000",
										"",
										sidecCode,
										"Y"),
								"TDATA", new ICallback() {
									@Override
									public void callback(TelegramData telegram) {
										// The reply only stores the parsed data and posts
										// HANDLER_UPDATE_DATA, so the web view reload runs in the
										// handler.
										host.dismissProgressDialog();
										if (isComposite) {
											handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
										}

										// Both the gateway code and the peterCode must be zero;
										// otherwise the telegram's message is shown as a toast.
										if ((telegram.gatewayCode == 0)
												&& (telegram.peterCode == 0)) {
											// 0 = no error

											byte[] data = CommonUtility.copyByteArray(telegram.content);
											mTDData = ParserTelegram.parseTD(Utility.readString(data));
											handler.sendEmptyMessage(HANDLER_UPDATE_DATA);

										} else {
											ToastUtility.showMessage(context, telegram.message);
										}
									}

									@Override
									public void callbackTimeout() {
										host.dismissProgressDialog();
										if (isComposite)
											handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);

										// Only the stand-alone screen shows a timeout dialog; a
										// composite pane just hides its progress bar.
										if (!isComposite) {
											Message message = new Message();
											message.what = HANDLER_SHOW_DIALOG;
											message.obj = messageProperties
													.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
											handler.sendMessage(message);
										}
									}
								}, Command.FRONT_RUN);

				// A negative result from publishing is turned into an error toast, and the
				// progress indicators are cleared here.
				if (result < 0) {
					ToastUtility.showMessage(context,
							getErrorMessage(result));
					host.dismissProgressDialog();
					if (isComposite)
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}
			}
		} else {
			TextView text = (TextView) viewNotSupport.findViewWithTag("Text");
			text.setText(String.format(
					messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
					titleName));
			viewNotSupport.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void changeStock() {
		// Removing all pending messages stops queued reloads, dialogs or layout changes from
		// running against the previous stock.
		query = null;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		// Status 0 is the connected case; any other status only turns the progress off.
		if (status.status == 0) {
			PublishTelegram publish = PublishTelegram.getInstance();
			// A reconnect of the server returned for the flag true re-runs the query. For the
			// server returned for false, a stand-alone screen re-registers the stock code.
			if (status.serverName.equals(publish.getServerName(
					mItemData.code, true))) {
				refreshData();
			} else if (status.serverName.equals(publish.getServerName(mItemData.code,
					false))) {
				if (!isComposite) {
					publish.register(publish.getServerName(mItemData.code,
							false), mItemData.code);
				}
			}
		} else {
			Message message = new Message();
			message.what = HANDLER_PROGRESS_OFF;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// In old-version mode a composite pane hides the action bar.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			if (isComposite)
				actionBar().hide();
		}
		if (isComposite) {
			// In multiple-window mode the parent is told which function this pane holds: request
			// code 1 for Medium, or 111 with the Area argument as the result code for Simple.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				if (arguments.getBoolean("Medium")) {
					Intent intent = new Intent();
					intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
					getParentFragment().onActivityResult(1, 0, intent);
				} else if (arguments.getBoolean("Simple")) {
					Intent intent = new Intent();
					intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
					getParentFragment().onActivityResult(111, arguments
							.getInt("Area"), intent);
				}
			}
		}

		// Composite panes outside old-version mode query here, but only while visible; other cases
		// query from onResume.
		if (isComposite && (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
				&& getUserVisibleHint()) {
			queryAnalysis();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a fresh start the TD data begins empty, so every key renders as "--" until a reply
		// arrives.
		if (savedInstanceState == null) {
			if (isComposite) {
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(
						AppInfoKey.COMPOSITE_ITEM_DATA);
			} else {
				mItemData = new STKItem();
				mItemData = (STKItem) arguments.getParcelable("stkItem");
			}

			mTDData = new Bundle();
		} else {
			if (isComposite) {
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(
						AppInfoKey.COMPOSITE_ITEM_DATA);
				mTDData = savedInstanceState.getBundle("TDData");
			} else {
				mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
				mTDData = savedInstanceState.getBundle("TDData");
			}

			// The title and SIDEC fields are read back only on restore, from the keys written in
			// onSaveInstanceState.
			titleName = savedInstanceState.getString("TitleName");
			sidecCode = savedInstanceState.getString("SIDECCode");
			sidecFile = savedInstanceState.getString("SIDECFile");
			sidecName = savedInstanceState.getString("SIDECName");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Only the stand-alone screen asks for a network listener before the base view setup,
		// which drives onNetworkStatus.
		if (!isComposite) {
			needsNetworkListener = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}

		messageProperties = CommonUtility.getMessageProperties(context);

		if (isComposite) {
			mWindowState = arguments.getInt("STATUS", 0);
			// Registered here and removed in onDestroyView, so each view lifetime registers
			// exactly once.
			AppInfo.observer.registerObserver(this,
					EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.registerObserver(this,
					EnumSet.ObserverType.WINDOW_TOUCH);
		} else {
			actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			View button;
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				title = inflater.inflate(R.layout.actionbar_normal_v2,
						container, false);
				TextView text = (TextView) title.findViewById(R.id.text);
				button = title.findViewById(R.id.left);
				button.setBackgroundResource(R.drawable.btn_back_2);

				text.setText(titleName);
			} else {
				title = inflater.inflate(R.layout.actionbar_style_simple,
						container, false);
				button = title.findViewById(R.id.actionbar_left);
				DratetoTextView textView = (DratetoTextView) title
						.findViewById(R.id.actionbar_title);

				((DratetoActionBarButton) button)
						.setText(messageProperties.getProperty(
								"BACK", ""));

				textView.setTextSize(UICalculator
						.getRatioWidth(context, 20));
				textView.setGravity(Gravity.CENTER);
				textView.setText(titleName);
			}
			// Both action bar layouts use the left button to pop the back stack.
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getFragmentManager().popBackStack();
						}
					});
			actionBar().setCustomView(title);
			actionBar().show();
		}

		contentLayout = inflater.inflate(R.layout.fragment_trend_and_finance_analysis,
						container, false);
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
				|| CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			contentLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		// The layout must provide views tagged ProgressBar, ViewNotSupport and Text, because they
		// are looked up by tag.
		progressBar = (RelativeLayout) contentLayout
						.findViewWithTag("ProgressBar");
		viewNotSupport = (RelativeLayout) contentLayout
						.findViewWithTag("ViewNotSupport");
		TextView text = (TextView) viewNotSupport.findViewWithTag("Text");
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));

		text = (TextView) viewNotSupport.findViewWithTag("Text");
		text.setText(String.format(
				messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
				titleName));
		webView = (DratetoWebView) contentLayout.findViewById(R.id.webView);
		webView.setBackgroundColor(Color.BLACK);

		// In composite mode touches on both the layout and the web view go to one detector, so a
		// double tap anywhere reaches GestureWindow.
		if (isComposite) {
			final GestureDetector gestureDetector = new GestureDetector(
					context, new GestureWindow());
			contentLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		// Zoom controls and scroll bars are enabled only when marketInfoWebViewMode is "1".
		if (CommonInfo.marketInfoWebViewMode.equals("1")) {
			WebSettings settings = webView.getSettings();
			settings.setBuiltInZoomControls(true);
			webView.setVerticalScrollBarEnabled(true);
			webView.setHorizontalScrollBarEnabled(true);
		} else {
			WebSettings settings = webView.getSettings();
			settings.setBuiltInZoomControls(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
		}

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			contentLayout.setBackgroundColor(Color.TRANSPARENT);

		// In multiple-window mode a Simple pane's web view cannot take focus.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
				&& arguments.getBoolean("Simple")) {
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
		}

		return contentLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isComposite) {
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.WINDOW_TOUCH);

		}

		// Detaches the touch listeners and drops pending messages so nothing touches the destroyed
		// views.
		query = null;
		contentLayout.setOnTouchListener(null);
		webView.setOnTouchListener(null);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Handles double taps in a composite pane by asking the parent or the observer to change the
	 * window layout.
	 */
	private class GestureWindow extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// In multiple-window mode, a Simple pane sends code 100 with its Area and any other
			// pane sends 101. Otherwise NOTIFICATION_WINDOW_CHANGE is broadcast with this pane's
			// FRAME.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				if (arguments.getBoolean("Simple")) {
					getParentFragment().onActivityResult(
							100,
							arguments.getInt("Area"), null);
				} else {
					getParentFragment().onActivityResult(
							101, 0, null);
				}

			} else {
				String frame = arguments.getString("FRAME");
				// Without a FRAME argument the tap is consumed and nothing is broadcast.
				if (frame == null) {
					return true;
				}
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				AppInfo.observer.notifyObserver(
						EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
						bundle, null);
			}
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without a SIDEC code there is nothing to query. A composite pane appends the title in
		// parentheses to the message; the stand-alone screen shows the plain message.
		if (sidecCode == null) {
			TextView text = (TextView) viewNotSupport.findViewWithTag("Text");
			if (isComposite) {
				text.setText(String.format("%s(%s)", messageProperties
						.getProperty("FUNCTION_NOT_SUPPORT"), titleName));
			} else {
				text.setText(messageProperties.getProperty(
						"FUNCTION_NOT_SUPPORT_"));
			}

			viewNotSupport.setVisibility(View.VISIBLE);
		} else {
			// The CSS is loaded once and cached. If loading fails, mCssText stays null, the query
			// is skipped and the load is tried again on the next resume.
			if (mCssText == null) {
				byte[] b = CommonUtility.loadFile(context, "CSS.lst");
				if (b == null) {
					if (!isComposite) {
						DialogUtility.showSimpleAlertDialog(
								context,
								messageProperties
										.getProperty("NO_FIND_CSS_FILE"))
								.show();
					}

				} else {
					mCssText = new String(b).replaceAll("#", "");
				}
			}

			if (mCssText != null) {
				// The Reload argument is reset to false so that later resumes do not query again
				// unless it is set once more.
				if (!isComposite
						|| (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
						|| arguments.getBoolean("Reload")) {
					if (arguments.containsKey("Reload")) {
						arguments.putBoolean("Reload", false);
					}

					PublishTelegram publish = PublishTelegram.getInstance();
					NetworkManager network = NetworkManager.getInstance();
					// When the server is not yet connected, the query waits for onNetworkStatus to
					// report the connection and call refreshData.
					if (network.isConnect(publish.getServerName(mItemData.code, true))) {
						queryAnalysis();
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A composite pane does not save its item, because onCreate takes it from the shared
		// composite data on restore.
		if (isComposite) {
			outState.putString("LastCode", lastCode);
		} else {
			outState.putParcelable("stkItem", mItemData);
		}

		outState.putBundle("TDData", mTDData);
		outState.putString("TitleName", titleName);
		outState.putString("SIDECCode", sidecCode);
		outState.putString("SIDECFile", sidecFile);
		outState.putString("SIDECName", sidecName);
	}

	@Override
	public void pushStock(STKItem data1, STKItem data2) {

	}

	@Override
	public void refreshData() {
		// Queries unless this is a networked stand-alone screen in a show mode other than single
		// or double window.
		if (!needsNetworkListener || isComposite
				|| (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
				|| (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)) {
			queryAnalysis();
		}
	}

	@Override
	public void setSTKItem(STKItem item) {
		mItemData = item;
	}

	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle data1,
							 Bundle data2) {
		// WINDOW_CHANGE only updates the stored state. WINDOW_TOUCH passes data2, which must carry
		// the "TOUCH " key, to the handler's layout-change case.
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			if (isComposite) {
				mWindowState = data1.getInt("AFTER_STATUS");
			}
		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
			Message message = new Message();
			message.what = HANDLER_LAYOUT_CHANGE;
			message.setData(data2);
			handler.sendMessage(message);
		}
	}

}
