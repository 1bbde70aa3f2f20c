/*
 * Shows either an agreement page or a precautions page in a web view, with a back button that
 * closes the app and an agree button. In declaration mode getAgreeFileName picks the first entry
 * of the product's map table not yet marked as agreed. doReadAndAgree records that entry in the
 * database and sends a GET to its URL. It then shows the next unagreed entry, opens an HTML page
 * or the main menu, or goes back. Outside declaration mode the agree button opens the mobile
 * number change function.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpGet;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.ThreadPoolManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

public class RuleConfirm extends BaseFragment
{
	private final String TAG = "RuleConfirmFragment";
	private final boolean DEBUG = false;

	private final int BCAKGROUND_COLOR = -4270337;
	private final String MIMETYPE = "text/html", ENCODING = "utf-8";
	/**
	 * Set from the Declaration argument; it decides the layout, title, file and agree action.
	 */
	private boolean isDeclaration = false;
	private String titleText;
	private View rootView;
	protected View actionBarView;
	/**
	 * True when more than one unagreed entry was counted, so agreeing should load the next one.
	 */
	private boolean hasNextAgree = false;
	private boolean mDirectInfoMainMenu;
	/**
	 * Fields of the chosen map-table line: title, file key and URL template; null when no table
	 * exists or every entry is agreed.
	 */
	private String[] agreeContent;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		isDeclaration = arguments.getBoolean("Declaration", false);
		mDirectInfoMainMenu = arguments.getBoolean("DirectIntoMainMenu", false);
	}

	private String checkHtmlPage() {

		String path = null;
		// Returns null when the account has no login HTML, which sends doReadAndAgree to the main
		// menu instead.
		if (!TextUtils.isEmpty(TradeImpl.accInfo.LoginHTML())) {
			path = TradeImpl.accInfo.LoginHTML();
		}

		return path;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		getActionBar().show();
		// show custom view only
		getActionBar().setDisplayOptions(16);

		actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		actionBarView.setBackgroundResource(R.drawable.background_black);
		// Set before setupContent, which may replace it with the entry title when it loads an
		// agreement file.
		titleText = isDeclaration ? 
				properties.getProperty("DECLARATION_TITLE", "注意事項") : 
					properties.getProperty("RULE_CONFIRM_TITLE", "注意事項");
		actionBarView.findViewById(R.id.actionbar_left).setVisibility(View.INVISIBLE);

		getActionBar().setCustomView(actionBarView);

		if(isDeclaration)
			rootView = inflater.inflate(R.layout.fragment_rule_confirm, container, false);
		else
		{
			rootView = inflater.inflate(R.layout.fragment_mobile_authorize_precautions, container, false);
			rootView.setBackgroundColor(BCAKGROUND_COLOR);
		}

		setupContent(rootView);
		return rootView;
	}

	protected void setupContent(View rootView) {
		WebView edittext = (DratetoWebView) rootView.findViewById(R.id.content);
		edittext.getSettings().setBuiltInZoomControls(false);
		edittext.setWebViewClient(new WebViewClient());
		// The file name is fetched before the title is applied below, because getAgreeFileName may
		// overwrite titleText.
		String fileName = isDeclaration ?  getAgreeFileName() : "precautions.txt";
		// The file text is loaded as HTML with a blank base URL.
		edittext.loadDataWithBaseURL("about:blank", 
				Utility.readString(CommonUtility.loadFile(activity, fileName)), MIMETYPE, ENCODING, null);
		((DratetoTextView)actionBarView.findViewById(R.id.actionbar_title)).setText(titleText);
		((DratetoTextView)actionBarView.findViewById(R.id.actionbar_title)).setTextSize(UICalculator.getRatioWidth(activity, 20));
		((DratetoTextView)actionBarView.findViewById(R.id.actionbar_title)).setGravity(Gravity.CENTER);

		Button back = (Button) rootView.findViewById(R.id.back);
		back.setBackgroundResource(SkinUtility.getColor(SkinKey.X00));
		back.setTextColor(SkinUtility.getColor(SkinKey.Z05));
		UICalculator.setAutoText(back, properties.getProperty("BACK", ""), (int)(UICalculator.getWidth(activity)/2f), UICalculator.getRatioWidth(activity, 18));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});

		Button agree = (Button) rootView.findViewById(R.id.agree);
		agree.setContentDescription("閱讀並同意");
		agree.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
		agree.setTextColor(Color.WHITE);
		UICalculator.setAutoText(agree, properties.getProperty("READANDAGREE", ""), (int)(UICalculator.getWidth(activity)/2f), UICalculator.getRatioWidth(activity, 18));
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				if( isDeclaration ){
					doReadAndAgree();
				} else{
					Bundle args = new Bundle();
					args.putBoolean("Back", false);
					args.putString("functionName", properties.getProperty("AUTHORIZE_MOBILE_TITLE"));
					openFunction("MobileAuthorizeChangeNumber", args);
				}
			}
		});
	}

	private void doReadAndAgree(){

		// Nothing happens if no entry was picked, for example when declaration.txt was shown as
		// the fallback.
		if ( agreeContent == null ) return;
		String pid = CommonInfo.prodID;
		String id =  TradeImpl.accInfo.getTPProdID();
		// Same key that getAgreeFileName checks, so storing "1" here makes later lookups skip this
		// entry.
		String tag = "agree_" + pid + "_" + id + "_"	+ agreeContent[1];
		DBUtility.saveData(activity, tag, "1");
		StringBuffer url = new StringBuffer(agreeContent[2]);
		String serverIp = FlowManager.getInstance().getServerHost();
		// Each of {SERVER}, {PID}, {ID}, {ORG} and {HID} is replaced wherever it appears in the
		// template.
		url = new StringBuffer(url.toString().replace("{SERVER}", serverIp)
				.replace("{PID}", pid).replace("{ID}", id)
				.replace("{ORG}", "GPHONE").replace("{HID}", PhoneInfo.imei));
		DratetoHttpParams httpParam = new DratetoHttpParams();
		httpParam.url = url.toString();
		httpParam.userAgent = CommonInfo.getUserAgent();
		// Both callback methods are empty, so the request's outcome changes nothing here; the
		// agreement is already stored locally.
		httpParam.callback = new IHttpCallback() {
			@Override
			public void exception(int code, String msg) {
			}
			@Override
			public void callback(HttpData httpData) {
			}
		};
		ThreadPoolManager.execute(new DratetoHttpGet(httpParam));
		// Clearing agreeContent lets getAgreeFileName pick the next unagreed line when
		// setupContent runs again.
		if( hasNextAgree)  {
			hasNextAgree = false;
			agreeContent = null;
			setupContent(rootView);
		}
		else if(mDirectInfoMainMenu) {

			String htmlPage = checkHtmlPage();
			if (htmlPage != null) {
				// The flag is set before the host is asked to show the HTML page; the main-menu
				// path clears it.
				AppInfo.isWaitForDeclaration = true;

				final Bundle params = new Bundle();
				params.putString("FunctionType", "EventManager");
				params.putString("FunctionEvent", "ShowHtmlPage");
				params.putBundle("Config", new Bundle());
				host.doFunctionEvent(params);
			}
			else
			{
				AppInfo.isWaitForDeclaration = false;
				Utility.onStartMenu(activity, host);
			}
		}
		else {
			activity.onBackPressed();
		}
	}


	private String getAgreeFileName() {
		String pid = CommonInfo.prodID;
		String  prefix = "agree_" + pid + "_";
		// The table is read from agree_<pid>_MapTable.txt: lines split on CRLF, lines starting
		// with # skipped, fields split on semicolons, and lines with fewer than three fields
		// ignored.
		String fileName = "MapTable.txt";
		byte[] reader = CommonUtility.loadFile(activity, prefix + fileName);
		if (reader != null) {
			String[] content = CommonUtility.readString(reader).split(
					"\r\n");
			int count = 0;
			for (int i = 0; i < content.length; i++) {
				if (!content[i].startsWith("#")) {
					String[] result = content[i].split(";");
					if (result.length >= 3) {
						String tag = prefix + TradeImpl.accInfo.getTPProdID() + "_" + result[1];
						String read = DBUtility.loadData(activity, tag);
						if(!( read != null && read.equals("1") )){
							count++;
							// Every unagreed line is counted, but only the first one is kept.
							if ( agreeContent == null ) {
								agreeContent = result;
							}

						}
					}
				}
			}
			// The count includes the chosen entry: with three unagreed entries this is true, and
			// after two agreements it becomes false, so the last agree moves on.
			hasNextAgree = count > 1;
			if (agreeContent == null) {
				return "declaration.txt";
			}
			this.titleText = agreeContent[0];
			// The agreement file is named by the prefix plus the second field, so key X gives
			// agree_<pid>_X.
			return prefix + agreeContent[1];

		} else {
			return "declaration.txt";
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// The back key is consumed and handled like the back button.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void goBack(){
		// Behavior records are saved to the database first because the process ends below.
		BehaviorUtility.getInstance().saveBehaviorToDB();
		AdsBehaviorUtility.getInstance().saveBehaviorToDB();
		if (CommonInfo.enableAfterService)
			activity.startService(new Intent(activity, OnFinishService.class));

		activity.finish();
		// Ends the whole process after the activity is finished.
		System.exit(0);
	}
}
