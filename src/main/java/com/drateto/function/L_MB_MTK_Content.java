/*
 * Shows one news item: a title plus a body that is rendered either as HTML in a WebView or as
 * plain text in a scroll view, under a custom action bar with a back control and two zoom buttons.
 * onCreate reads the arguments and the stored zoom level, and onCreateView then builds the action
 * bar and calls initContent, which relies on those values. The zoom level is kept under
 * "NEWS_FONT_SIZE" and is written on each zoom and again in onDestroyView. Link clicks in the
 * WebView go through MyClient, which can ask for confirmation before a charged link and strips a
 * "free;" marker.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

public class L_MB_MTK_Content extends BaseFragment {
	private final String TAG = "L_MB_MTK_Content";
	private final boolean DEBUG = false;
	
	private String functionName, newsContent, detailTitle ;
	private final String mimeType				= "text/html";
	private final String encoding				= "utf-8";
	private String contentType;
	private View layoutView = null;
	
	private WebView			webView;
	
	private View actionbar=null;
	private Boolean isTitle = false;

	/**
	 * Zoom step applied on top of defaultFontSize; the zoom buttons keep it within -3 to 5, so
	 * with the default 18 and a step of 4 the size runs from 6 to 38 dip.
	 */
	private int fontSizeLevel=0;
	private int defaultFontSize;
	private int fontSize;
	private int fontSizeMultiple =4;
	/**
	 * Set once the user confirms the charge dialog; MyClient clears it on the next call that needs
	 * no prompt.
	 */
	private boolean haveAsked;
	
	private View.OnClickListener onClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The tag is either "btnBig" or "btnSmall", set on the zoom buttons in onCreateView;
			// each branch recomputes fontSize from the level rather than adding to the old size,
			// so size and level stay in step.
			String tag = (String) v.getTag();
			if (tag.equals("btnBig")) {
				// Raising is allowed only while the new level stays below 6: at 5 nothing happens,
				// and from 2 the level becomes 3 and the size 18 + 3 * 4 = 30 dip.
				if (fontSizeLevel + 1 < 6) {
					fontSizeLevel++;
					fontSize = defaultFontSize + (fontSizeLevel * fontSizeMultiple);
					
					// Views are found through the activity, so this works only while the inflated
					// news_details layout is attached to the activity's window.
					TextView title = (TextView) activity.findViewById(R.id.news_details_title);
					TextView content = (TextView) activity.findViewById(R.id.news_details_content);
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					
					// The level, not the size, is stored, so onCreate can rebuild the size from
					// it.
					DBUtility.saveData(activity, "NEWS_FONT_SIZE", Integer.toString(fontSizeLevel));
				}
				
			} else if (tag.equals("btnSmall")) {
				// Lowering stops at -3, because the new level must stay above -4.
				if (fontSizeLevel - 1 > -4) {
					fontSizeLevel--;
					fontSize = defaultFontSize + (fontSizeLevel * fontSizeMultiple);
					TextView title = (TextView) activity.findViewById(R.id.news_details_title);
					TextView content = (TextView) activity.findViewById(R.id.news_details_content);
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					
					DBUtility.saveData(activity, "NEWS_FONT_SIZE", Integer.toString(fontSizeLevel));
				}
				
			} else{
				Log.e(TAG, "onClick->tag Error!");
			}
		}
	};
	
	/**
	 * Builds the detail view into layoutView, which must already be inflated; the WebView path is
	 * taken only when contentType is "W", otherwise the text goes into the scrolling TextView.
	 */
	public void initContent() {		
		View content = activity.getLayoutInflater().inflate(R.layout.news_details,null);		
		//---------Title Content----------
		TextView title = (TextView) content.findViewById(R.id.news_details_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		title.setText(detailTitle);
		TextView textView = (TextView) content.findViewById(R.id.news_details_content);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

		webView = (WebView) content.findViewById(R.id.news_detail_html);
		if(contentType != null && contentType.equals("W"))
		{
			//-------Show WebView----------
			webView.setVisibility(View.VISIBLE);
			webView.setWebViewClient(new MyClient());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			
			//API level 高於 8 才啟用 wide viewport
			if(Integer.parseInt(Build.VERSION.SDK)> 8){
				webView.getSettings().setUseWideViewPort(true);
			}
			webView.requestFocus();
			// The HTML string is rendered in place with an about:blank base, so nothing is fetched
			// for the page itself; link clicks then pass through MyClient.
			webView.loadDataWithBaseURL("about:blank", newsContent, mimeType, encoding, null);
		}
		else
		{
			// Only the scroll container is made visible here; the WebView keeps whatever
			// visibility the layout gives it.
			content.findViewById(R.id.news_details_scroll).setVisibility(View.VISIBLE);
			textView.setText(newsContent);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.FILL_PARENT);
		((ViewGroup) layoutView).addView(content, params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		functionName = args.getString("functionName");
		newsContent = args.getString("newsContent");
		detailTitle = args.getString("detailTitle");
		isTitle = args.getBoolean("isTitle");
		// Size starts at 18 dip; a stored level such as "2" turns it into 18 + 2 * 4 = 26 dip.
		// Integer.parseInt throws if the stored text is not a number.
		defaultFontSize=18;
		fontSize=defaultFontSize;
		String savedData = DBUtility.loadData(activity, "NEWS_FONT_SIZE");
		if (savedData != null) {
			fontSizeLevel = Integer.parseInt(savedData);
			fontSize = defaultFontSize + (fontSizeLevel * fontSizeMultiple);
		}

	}

	/**
	 * Picks one of two action bar layouts by CommonInfo.showMode; both wire a back control and two
	 * zoom buttons to the shared onClick, and the body is then built through initContent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View actionbarLeft;
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2_two_button, container, false);
			actionbarLeft = actionbar.findViewById(R.id.left);
			actionbarLeft.setBackgroundResource(R.drawable.btn_back_2);

			TextView titleTextView = (TextView) actionbar.findViewById(R.id.text);
			Button zLeft = (Button) actionbar.findViewById(R.id.button_left);
			Button zRight = (Button) actionbar.findViewById(R.id.button_right);
			zLeft.setTag("btnSmall");
			zLeft.setText(R.string.BtnZoomDown);
			zRight.setTag("btnBig");
			zRight.setText(R.string.BtnZoomUp);
			zLeft.setOnClickListener(onClick);
			zRight.setOnClickListener(onClick);

			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setText(functionName);
		} else {
			actionbar = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
		
			actionbarLeft = actionbar.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton) actionbarLeft).setText(messageProperties.getProperty("BACK", ""));
			DratetoTextView actionbarTitle=(DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
			DratetoActionBarButton zLeft = (DratetoActionBarButton)actionbar.findViewById(R.id.actionbar_zoom_left);
			DratetoActionBarButton zRight = (DratetoActionBarButton)actionbar.findViewById(R.id.actionbar_zoom_right);
			zLeft.setTag("btnSmall");
			zLeft.setText(activity.getResources().getString(R.string.BtnZoomDown));
			zRight.setTag("btnBig");
			zRight.setText(activity.getResources().getString(R.string.BtnZoomUp));
			zLeft.setOnClickListener(onClick);
			zRight.setOnClickListener(onClick);
					
			actionbarTitle.setTextSize(UICalculator.getRatioWidth(activity,20));
			actionbarTitle.setGravity(Gravity.CENTER);
			actionbarTitle.setTextSize(UICalculator.getRatioWidth(activity,20));
			actionbarTitle.setGravity(Gravity.CENTER);
		}
		
		// The back control leaves this screen by popping the fragment back stack.
		actionbarLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		// Only the custom view is shown, so the inflated action bar takes the place of the
		// standard title and home items.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbar);
		// layoutView has to be assigned before initContent, which adds the content into it.
		layoutView = inflater.inflate(R.layout.activity_empty, container, false);
		layoutView.setBackgroundColor(Color.BLACK);
		initContent();
		return layoutView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saves again when the view goes away, which also covers a level loaded in onCreate but
		// never changed.
		DBUtility.saveData(activity, "NEWS_FONT_SIZE", Integer.toString(fontSizeLevel));
	}
	
	/**
	 * Intercepts link navigation in the WebView to ask before loading a charged link and to strip
	 * a "free;" marker.
	 */
	private class MyClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A prompt is needed only for a URL longer than five characters without "free;", when
			// TeleCharge.getCharge() is non-zero and haveAsked is false.
			boolean mHaveAsked = url.length() > 5 && url.indexOf("free;") < 0;
			mHaveAsked = mHaveAsked && TeleCharge.getCharge() != 0;
			mHaveAsked = mHaveAsked && !haveAsked;
			if (mHaveAsked) {
				// The URL is loaded only if the user presses OK; Cancel just closes the dialog.
				DialogUtility.showTwoButtonAlertDialog(activity,
								android.R.drawable.ic_dialog_alert,
								messageProperties.getProperty("MSG_NOTIFICATION"),
								messageProperties.getProperty("TO_SAY_CHARGE"),
								messageProperties.getProperty("OK"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// OK sets haveAsked, so the next call into this method
										// skips the dialog once and then clears the flag again.
										haveAsked = true;
										view.loadUrl(getUrl(url));
									}
								},
								messageProperties.getProperty("CANCEL"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
						.show();
				// Returning true stops the WebView's own load while the dialog is open.
				return true;
			} else {
				// A "free;" URL is reloaded without its prefix. Returning true keeps the WebView
				// from also loading the original URL.
				if (true == mustDelTag(url)) {
					view.loadUrl(getUrl(url));
					haveAsked = false;
					return true;
				}
				// Any load that needs no prompt resets haveAsked, so a later charged link will ask
				// again.
				haveAsked = false;
				return false;
			}
		}

		private String getUrl(String url) {
			return true == mustDelTag(url) ? url.substring(url.indexOf("free;") + "free;".length()) : url;
		}

		/**
		 * A URL of exactly "free;" is five characters long and so does not count.
		 */
		private boolean mustDelTag(String url) {
			return url.length() > 5 && url.indexOf("free;") > -1;
		}
	}
}
