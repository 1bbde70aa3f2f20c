/*
 * Runs the login step against the host. doLogin writes default custom-group name lists from config
 * into local storage, works out the local GSN and stock list, and sends a SYSLGN telegram with
 * this object as its callback. callback parses the reply and branches on its CODE. On success it
 * connects the market servers and reconciles the custom stock list with the server by comparing
 * GSN values. It then migrates old stored settings, stores the service and order phone numbers and
 * reports completion to the activity. Errors, timeouts and host messages are posted as Messages to
 * MyHandler on the main looper, which shows dialogs whose buttons either end the flow through
 * loginFlowCallback.onInterrupt or continue with intoMenu.
 */
package com.drateto.function.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.CustomStockData;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.HttpData;
import com.drateto.network.ICallback;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.TwistedFate;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.IOfficialAccountCallback;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.IDratetoLoginListener;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 登入流程：發送SYSLGN並處理主機的回應。<BR>
 * 錯誤或主機訊息交由 [HANDLER] handleMessage 顯示，完成後 intoMenu 進入選單。<BR>
 */
public class DratetoLogin implements ICallback
{
	/**
	 * 程式的入口管理器的編號。
	 */
	public static final int INTO_HANDLER = 9001;
	
	/**
	 * 表示在發送SYSLGN的等待時間裡，等不到資訊，就會跳出這個訊息告知使用者。這個訊息之後程式就會終止。
	 */
	public static final int HANDLER_CONNECT_TIMEOUT_DIALOG = 0;
	
	/**
	 * 表示SYSLGN回傳錯誤訊息，顯示訊息後程式就會終止。
	 */
	public static final int HANDLER_SHOW_DIALOG = 1;
	
	/**
	 * 表示SYSLGN發生502的問題。
	 */
	public static final int HANDLER_DATE_DISABLE = 2;
	
	/**
	 * 表示SYSLGN需要版本更新。這個時候我們會跳出Alert給使用者，如果使用者點確定，我們會開啟版本更新網址，如果按下取消，會終止程式。<BR>
	 */
	public static final int HANDLER_VERSION_UPDATE = 3;
	
	/**
	 * 表示SYSLGN主機給的訊息，需要顯示給使用者知道。
	 */
	public static final int HANDLER_DRATETO_MESSAGE = 4;
	
	
	/**
	 * Created on the activity's main looper, so every dialog in handleMessage is built on the UI
	 * thread, whichever thread calls UIFlow.
	 */
	private MyHandler handler;
	private Activity activity;
	private Properties messageProperties;
	private Properties configProperties;
	/**
	 * Static and replaced by every constructor, so the callback of the most recently built
	 * instance is the one used. The static gointoMenu reads it, so a constructor must have run
	 * before that call.
	 */
	private static ILoginFlowCallback loginFlowCallback;
	
	/**
	 * Codes compared with the parsed reply's CODE. 0 and 888 both take the success path, 502 shows
	 * the HTML date dialog and 507 shows the update prompt. Any other code shows the exit dialog.
	 */
	private final int LOGIN_NO_ERROR = 0;
	private final int LOGIN_DIFF_HID_LOGIN = 888;
	private final int LOGIN_DATE_DISABLE = 502;
	private final int LOGIN_VERSION_DISABLE = 507;
	/**
	 * Holds the '@'-split group names from the most recent upload of the local list to the server.
	 */
	private String[] eachGroupName;
	/**
	 * The combined stock-and-name string built by Utility.getTrueGstks and sent with setGSTKS when
	 * the local list is newer than the server's.
	 */
	private String fullGstks = "";
	
	public DratetoLogin(Activity activity, Properties messageProperties, Properties configProperties,
					   ILoginFlowCallback lFC)
	{
		this.activity = activity;
		this.messageProperties = messageProperties;
		this.configProperties = configProperties;
		loginFlowCallback = lFC;
		// Binding to getMainLooper keeps UI work off background threads even if the constructor
		// itself runs elsewhere.
		this.handler = new MyHandler(activity.getMainLooper());
	}
	
	/**
	 * Filled by doLogin from the NetworkTypeName config entry, for example "a=b,c=d" gives {a:b,
	 * c:d}, and reused when the SYSLGN request is re-sent. It stays null when that key is absent.
	 */
	Bundle networkTypeNames = null;
	
	/**
	 * Turns the HANDLER_* codes into dialogs. Only the host-message case moves on to the menu;
	 * every other case ends in loginFlowCallback.onInterrupt(0, null).
	 */
	class MyHandler extends Handler
	{
		public MyHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// A what value outside the five constants falls through the switch and does nothing.
			switch(msg.what) {
				case HANDLER_CONNECT_TIMEOUT_DIALOG:
					// Timeout case: the text comes from messageProperties, and msg.obj is not
					// used.
					DialogUtility.showOneButtonAlertDialog(activity, -999,
							messageProperties.getProperty("MSG_NOTIFICATION"), messageProperties.getProperty("DRATETO_LOGIN_TIMEOUT"),
							messageProperties.getProperty("EXIT_PROGRAM"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									loginFlowCallback.onInterrupt(0, null);
								}
							}
							, false).show();
					break;
				case HANDLER_SHOW_DIALOG:
					// The error text is whatever the poster put in msg.obj: either the host's MSG
					// or the telegram's own message.
					DialogUtility.showOneButtonAlertDialog(activity, -999,
							messageProperties.getProperty("MSG_NOTIFICATION"), (String)msg.obj,
							messageProperties.getProperty("EXIT_PROGRAM"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									loginFlowCallback.onInterrupt(0, null);
								}
							}
							, false).show();
					break;
				case HANDLER_DATE_DISABLE:
					// The 502 MSG is rendered as HTML in a WebView, so tel: and web links in it go
					// through MyWebViewClient.
					DratetoWebView webview = new DratetoWebView(activity);
					webview.setWebViewClient(new MyWebViewClient());
					webview.loadDataWithBaseURL("about:blank", (String)msg.obj, "text/html", "utf-8", null);
					DialogUtility.showTwoButtonViewDialog(activity, R.drawable.ic_alert_icon, messageProperties.getProperty("MSG_NOTIFICATION"), webview
							, messageProperties.getProperty("EXIT_PROGRAM"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									loginFlowCallback.onInterrupt(0, null);
								}
							},
							null, null, false).show();
					break;
				case HANDLER_VERSION_UPDATE:
					// Both buttons end the flow. OK first opens the update URL in a browser
					// activity, then interrupts.
					DialogUtility.showTwoButtonAlertDialog(activity, (String)msg.obj,
							messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									Uri uri = Uri.parse(Utility.getVersionUpdateUrl(activity));
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									activity.startActivity(it);
									loginFlowCallback.onInterrupt(0, null);
								}
							}, messageProperties.getProperty("EXIT_PROGRAM"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									loginFlowCallback.onInterrupt(0, null);
								}
							}).show();
					break;
				case HANDLER_DRATETO_MESSAGE:
					// The host message is shown as HTML. Its OK button calls intoMenu, so login
					// continues after the user reads it.
					DratetoWebView wvMSG = new DratetoWebView(activity);
					wvMSG.setWebViewClient(new MyWebViewClient());
					wvMSG.loadDataWithBaseURL("about:blank", (String)msg.obj, "text/html", "utf-8", null);
					DialogUtility.showTwoButtonViewDialog(activity, R.drawable.ic_alert_icon, messageProperties.getProperty("MSG_NOTIFICATION"), wvMSG
							, messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									intoMenu();
								}
							},
							null, null, false).show();
					break;
			}
		}
	}
	
	private Message createMessage(int what, Object obj)
	{
		// Builds the message by hand. The what and obj values are read back in
		// MyHandler.handleMessage.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
	
	public void UIFlow(Message msg)
	{
		// Posts msg to the main-thread handler. It depends on handler, which finish sets to null.
		handler.sendMessage(msg);
	}
	
	/**
	 * Returning true for every URL means the WebView never navigates on its own. tel: opens the
	 * dialer, http and https load in the same view, and any other scheme is dropped.
	 */
	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String testurl) {
			// 透過 tel: 可以開始播打電話
			if (testurl.startsWith("tel:")) {
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(testurl));
				activity.startActivity(i);
			}
			// 網頁
			else if (testurl.startsWith("http:") || testurl.startsWith("https:")){
				view.loadUrl(testurl);
			}
			
			// 由此WebView自行處理網址
			return true;
		}
	}
	
	/**
	 * 登入主機。
	 */
	public void doLogin()
	{
		// Order matters: local defaults and the GSN/Gstk pair are settled first, because the
		// SYSLGN bundle carries them to the host.
		String prodID = CommonInfo.prodID;
		
		String id = DBUtility.loadData(activity, "GID_" + prodID
				+ "_" + CommonInfo.uniqueID);
		// A missing or empty GID entry for this product and ID is set to "1".
		if(id == null
				|| id.equals("")) {
			DBUtility.saveData(activity, "GID_" + prodID + "_" + CommonInfo.uniqueID,
					"1");
		} // 簡單寫入預設的自選GID名稱
		
		// Reloads config when the constructor got null, since every step below reads it.
		if (this.configProperties == null)
			this.configProperties = CommonUtility.getConfigProperties(activity);
		String customCode = configProperties.getProperty("CUSTOMER_Code",
				null);
		String customName = configProperties.getProperty("CUSTOMER_Name",
				null);
		
		// The else below pairs with the inner if. When isShowCustomList is false, neither branch
		// runs and LIST_NAME_ is left untouched.
		if (TradeImpl.accInfo.isShowCustomList())
			if (customCode != null && customName != null) {
				// CUSTOMER_Name needs at least as many comma entries as CUSTOMER_Code, or name[i]
				// throws. For example "1,2" and "A,B" give "1:A,2:B".
				String[] code = customCode.split(",");
				String[] name = customName.split(",");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < code.length; i++) {
					sb.append(code[i]);
					sb.append(":");
					sb.append(name[i]);
					sb.append(",");
				}
				// Drops the trailing comma. split always returns at least one element, so the
				// buffer is never empty here.
				sb.deleteCharAt(sb.length() - 1);
				DBUtility.saveData(activity, "LIST_NAME_" + prodID + "_"
						+ CommonInfo.uniqueID, sb.toString());
			} else {
				DBUtility
						.saveData(
								activity,
								"LIST_NAME_" + prodID + "_"
										+ CommonInfo.uniqueID,
								"1:自選群組一,2:自選群組二,3:自選群組三,4:自選群組四,5:自選群組五");
			}
			
		String survey_custom_code = configProperties.getProperty(
				"NEW_SECURITIES_CUSTOM_LIST_CODE", null);
		String survey_custom_name = configProperties.getProperty(
				"NEW_SECURITIES_CUSTOM_LIST_NAME", null);
		if (survey_custom_code != null && survey_custom_name != null) {
			String[] code = survey_custom_code.split(",");
			String[] name = survey_custom_name.split(",");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < code.length; i++) {
				sb.append(code[i]);
				sb.append(":");
				sb.append(name[i]);
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			
			// SEC_LIST_NAME_ is overwritten when W9907 sync is off and CUSTOM_LIST_EDITABLE is "N"
			// (the default), or when nothing is stored yet. Otherwise names the user may have
			// edited are kept.
			if ((!TradeImpl.accInfo.isUSE_W9907_SYNC() && configProperties
					.getProperty("CUSTOM_LIST_EDITABLE", "N").equals("N"))
					|| DBUtility.loadByteData(activity, "SEC_LIST_NAME_"
					+ prodID + "_" + CommonInfo.uniqueID) == null) {
				DBUtility.saveData(activity, "SEC_LIST_NAME_" + prodID + "_"
						+ CommonInfo.uniqueID, sb.toString());
			}
		} else {
			// If either config key is missing, any stored survey list names are removed.
			DBUtility.deleteData(activity, "SEC_LIST_NAME_" + prodID + "_"
					+ CommonInfo.uniqueID);
		}
		
		String osf = configProperties.getProperty("CUSTOM_LIST_OSF_A_CODE",
				null);
		String osfName = configProperties.getProperty("CUSTOM_LIST_OSF_A_NAME",
				null);
		if (osf != null && osfName != null) {
			String[] code = osf.split(",");
			String[] name = osfName.split(",");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < code.length; i++) {
				sb.append(code[i]);
				sb.append(":");
				sb.append(name[i]);
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			
			// OSF group names are always replaced from config. When either key is missing, the
			// entry is deleted below.
			DBUtility.saveData(activity, "OSF_LIST_NAME_" + prodID + "_"
					+ CommonInfo.uniqueID, sb.toString());
			
		} else {
			DBUtility.deleteData(activity, "OSF_LIST_NAME_" + prodID + "_"
					+ CommonInfo.uniqueID);
		}
		
		// 券商自選群組數量
		String counts = configProperties.getProperty("CUSTOM_LIST_COUNT", null);
		// A non-empty value that is not an integer makes Integer.valueOf throw
		// NumberFormatException and aborts doLogin.
		if (!TextUtils.isEmpty(counts))
			AppInfo.customerListCount = Integer.valueOf(counts);
		
		// 台股預設自選群組數量
		String securitiesCounts = configProperties.getProperty("SECURITIES_CUSTOM_LIST_COUNT", null);
		if (!TextUtils.isEmpty(securitiesCounts))
			AppInfo.secListCount = Integer.valueOf(securitiesCounts);
		
		if(configProperties.containsKey("NetworkTypeName")) {
			String[] s = configProperties.getProperty("NetworkTypeName").split(",");
			networkTypeNames = new Bundle();
			// Each comma entry must contain "="; an entry without it makes temp[1] throw.
			for(int i = 0;i < s.length;i++) {
				String[] temp = s[i].split("=");
				
				networkTypeNames.putString(temp[0], temp[1]);
			}
		}
		// GSN falls back from the custom data to the stored "GSN_" entry, then to "". Gstk falls
		// back from the custom data to the SQLite query, then to the stored "LIST_STK_" entry,
		// then to "".
		CustomStockData customStockData = CustomStockUtilityV3.LoadCustomData(activity);
		
		String GSN = customStockData.GSN;
		String Gstk = customStockData.Gstk;
		
		if(GSN == null)
			GSN = DBUtility.loadData(this.activity, "GSN_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
		if(GSN == null)
			GSN = "";
		
		if(Gstk == null) {
			// 從SQLite讀取自選資料
			Gstk = CustomStockUtilityV2.getListStkQuery(activity, CommonInfo.prodID, CommonInfo.uniqueID);
			//SQLite沒有資料就用預存的資料
			if(Gstk == null)
				Gstk = DBUtility.loadData(this.activity, "LIST_STK_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
		}
		
		//防呆
		if(Gstk == null)
			Gstk = "";
		
		// These values are sent to the host, which uses GSN to decide whose custom list is newer.
		Bundle bdl = new Bundle();
		bdl.putString("ID", CommonInfo.uniqueID);
		bdl.putString("GSN", GSN);
		bdl.putString("GSTKS", Gstk);
		bdl.putString("NETWORK_TYPE_NAME", Utility.getNetworkConnectionTypeName(activity, networkTypeNames));
		
		CommonInfo.marketInfoWebViewMode = Utility.getMarketInfoWebViewMode(activity);
		
		// The activity may substitute its own bundle. A null return keeps the one built here.
		if (activity instanceof IDratetoLoginListener) {
			IDratetoLoginListener listener = (IDratetoLoginListener)activity;
			Bundle tempbdl = listener.onStartSendSysLogin(bdl);
			
			if (tempbdl != null)
				bdl = tempbdl;
		}
		
		// The reply arrives in callback or callbackTimeout on this object.
		PublishTelegram.getInstance().send(
				"S",
				FunctionTelegram.getInstance().getSysLogin(activity, bdl), this);
		
		// The MTF login runs alongside SYSLGN, and its result and errors are ignored by the empty
		// handlers.
		if (AppInfo.info.getBoolean(AppInfoKey.MTF_ENABLE)) {
			TwistedFate.login(activity, CommonInfo.uniqueID, GSN, CommonInfo.getUserAgent(), MobileAuth.getUniquePhone(), new TwistedFate.INotify() {
				@Override
				public void exception(int statuCode, String errorMSG) {}
				
				@Override
				public void notify(HttpData data) {}
			});
		}
	}
	
	@Override
	public void callback(TelegramData data)
	{
		// Both the gateway code and the peter code must be 0 before the content is parsed.
		// Otherwise the telegram's own message is shown in the exit dialog.
		if(data.gatewayCode == 0
				&& data.peterCode == 0) {
			Bundle receivedBundle = ParserTelegram.parseSysLogin(activity, data.content);

			//Customize callback
			if (activity instanceof IDratetoLoginListener) {
				IDratetoLoginListener listener = (IDratetoLoginListener)activity;

				// If the activity handles the reply itself, nothing below runs: no connections and
				// no completion call.
				if(listener.onCustomizeCallbackAction(receivedBundle))
					return;
			}

			// Set for every parsed reply, before CODE is checked, so failed logins also install
			// the redirect map.
			NetworkManager.getInstance().setRedirectCommandMap(TradeImpl.login.setRedirectCommandMap());
			if(receivedBundle.getInt("CODE") == LOGIN_NO_ERROR
					|| receivedBundle.getInt("CODE") == LOGIN_DIFF_HID_LOGIN) {
				// Connections come after the markets are stored. connectionSubBrokerage also
				// decides the HK/US/CN types used below.
				CommonInfo.setMarket(receivedBundle.getStringArray("MARKET"));
				CommonInfo.originalMarket = receivedBundle.getStringArray("MARKET");
				
				connectionSubBrokerage(receivedBundle);
				
				connectOSFConnection();
				
				connectIPXConnection();
				
				SharePreferenceManager spmanager = new SharePreferenceManager(activity);
				spmanager.loadPreference();
				NetworkManager nm = NetworkManager.getInstance();
				// "P" is always connected; "ws" is connected only when RD2Smart is active.
				nm.connect("P");
				// 連線到WS
				if (RD2Smart.getInstance().isActive())
					nm.connect("ws");
				// Appended on every successful reply, so repeated logins in one process keep
				// lengthening communicatorTelegram.
				CommonInfo.communicatorTelegram += "&GUID="
						+ receivedBundle.getString("GUID") + "&LOGIN_T="
						+ Utility.getPhoneDateTime(0L);
				
				DBUtility.saveData(activity, "AppWidgetUID" + CommonInfo.prodID, CommonInfo.uniqueID);
				
				// Migration runs only when the preference lacks the key. A stored "true" becomes
				// false, and any other value, or none, becomes true.
				if(!spmanager.contains("inOutShowEnable")) {
					String inOutShow = DBUtility.loadData(activity, "inOutShowEnable");
					spmanager.putBoolean("inOutShowEnable", inOutShow == null || inOutShow.equals("") || !inOutShow.equals("true"));
				}
				
				if(!spmanager.contains("kBarShowEnable")) {
					String inOutShow = DBUtility.loadData(activity, "kBarShowEnable");
					spmanager.putBoolean("kBarShowEnable", inOutShow == null || inOutShow.equals("") || !inOutShow.equals("true"));
				}
				// When the activity reports its own finance list, the whole GSN/custom-list
				// reconciliation below is skipped.
				boolean hasUserFinanceList = false;
				
				if(activity instanceof IDratetoLoginListener) {
					IDratetoLoginListener listener = (IDratetoLoginListener)activity;
					hasUserFinanceList = listener.onStartUserFinanceListAction(receivedBundle);
				}
				
				CustomStockData customStockData = CustomStockUtilityV3.LoadCustomData(activity);
				// 自選資料已與主機一致時，在此直接完成登入
				boolean isSameCustom = true;
				
				if(!hasUserFinanceList) {

                    boolean hasCustomGroupNameData = !customStockData.getCustomGroupName(false).equals("");

                    boolean isOpenEditGroupName = activity.getResources().getBoolean(R.bool.IsOpenEditGroupName);
					
					// With no names in the custom data, names saved in SharedPreferences are
					// copied back into it.
					if(!hasCustomGroupNameData) {
						hasCustomGroupNameData = !spmanager.getString(SharePreferenceKey.SELFGROUP_NAME, "").equals("");
						if(hasCustomGroupNameData) {
							customStockData.setCustomGroupName(spmanager.getString(SharePreferenceKey.SELFGROUP_NAME, ""), false);
						}
					}
					Logger.L("SYSGSN=" + receivedBundle.getString("SYSGSN"));
					Logger.L("GSTKS=" + receivedBundle.getString("GSTKS"));
					// A non-empty SYSGSN means the host holds a list version to compare against
					// the local GSN.
					if(!TextUtils.isEmpty(receivedBundle.getString("SYSGSN"))) {
						
						String currentGSN = customStockData.GSN;
						String currentGstk = customStockData.Gstk;
						if(isOpenEditGroupName) {
							if(hasCustomGroupNameData) {
								Logger.L("$$", "手機端已有存自選股");
								// Both values go through Long.parseLong, so a non-numeric GSN
								// throws. For example, local 120 against server 100 keeps the
								// local names.
								if(currentGSN != null && !currentGSN.isEmpty() && Long.parseLong(currentGSN) > Long.parseLong(receivedBundle.getString("SYSGSN"))) {
									Logger.L("$$", "三竹股市Server的GSN比較小時就用自己的值");
									
									String originGroupName = customStockData.getCustomGroupName(false);
									//寫到手機（群組）
									spmanager.putString(SharePreferenceKey.SELFGROUP_NAME, originGroupName);
								} else {
									Logger.L("$$", "三竹股市Server的GSN比較大  bundle.getString(GSTKS) = " + receivedBundle.getString("GSTKS"));
									
									// When the server GSN is equal or larger, names come from
									// GSTKS if it holds any "name" entry; otherwise the local
									// names stay.
									String gstks = receivedBundle.getString("GSTKS");
									
									String calculateGroupName;
									
									if(!TextUtils.isEmpty(gstks) && gstks.contains("name")) {
										calculateGroupName = getGroupName(gstks.split("@"));
									} else {
										calculateGroupName = customStockData.getCustomGroupName(false);
									}
									
									customStockData.setCustomGroupName(calculateGroupName, false);
									
									//存到SharePreference
									spmanager.putString(SharePreferenceKey.SELFGROUP_NAME, calculateGroupName);
								}
							} else {
								Logger.L("$$", "手機端沒存自選股");
								
								String gstks = receivedBundle.getString("GSTKS");
								String calculateGroupName;
								
								// With no local names, the server's names are used if GSTKS has
								// "name1:", else the default market group names. Both GSN branches
								// below only log.
								if (!TextUtils.isEmpty(gstks) && gstks.contains("name1:"))
									calculateGroupName = getGroupName(gstks.split("@"));
								else
									calculateGroupName = customStockData.getDefaultMtkGroupName(activity);
								
								if(currentGSN != null && !currentGSN.isEmpty() && Long.parseLong(currentGSN) > Long.parseLong(receivedBundle.getString("SYSGSN"))) {
									Logger.L("$$", "Server的GSN比較小，要自己存預設值");
								} else {
									Logger.L("$$", "Server的GSN比較大   bundle.getString(GSTKS) = " + receivedBundle.getString("GSTKS"));
								}
								
								//自選名稱存入
								customStockData.setCustomGroupName(calculateGroupName, false);
								//自選名稱的SP存入
								spmanager.putString(SharePreferenceKey.SELFGROUP_NAME, calculateGroupName);
								
							}
						}
						
						StringBuilder stringBuilder = new StringBuilder();
						
						// The server wins when the local GSN is missing or empty, or the server's
						// is strictly larger. For example, 100 against 100 takes the upload
						// branch.
						if(currentGSN == null || currentGSN.length() == 0
								|| Long.parseLong(receivedBundle.getString("SYSGSN")) > Long.parseLong(currentGSN)) {
							// 主機的GSN較新，改用主機端傳回的數值
							currentGSN = receivedBundle.getString("SYSGSN");
							customStockData.GSN = currentGSN;
							
							// copySTKToCloud may supply the groups. On null, the raw GSTKS is
							// split on "@".
							String[] groups = TradeImpl.other.copySTKToCloud(activity, receivedBundle.getString("GSTKS"));
							if(groups == null)
								groups = receivedBundle.getString("GSTKS").split("@");
							
							// Any entry containing "name" is dropped and each kept group gets a
							// trailing "@". For example "1:2330@name1:X" gives "1:2330@".
							for(String group : groups) {
								if(group.indexOf("name") == -1) {
									stringBuilder.append(group).append("@");
								}
							}
							Logger.L("dataBaseSave = " + stringBuilder.toString());
							
							customStockData.Gstk = stringBuilder.toString();
						} else {
							// 手機端的GSN較新，將自選上傳到主機
							if(!CommonInfo.isTrade || CommonInfo.productType == 100003) {
								Logger.L("更新自選到server");
								try {
									StringBuilder groupNameBuilder = new StringBuilder();
									String[] groupNames = customStockData.getCustomGroupName(false).split("@");
									eachGroupName = groupNames;
									if(groupNames != null) {
										for(String groupName : groupNames) {
											groupNameBuilder.append(groupName);
											groupNameBuilder.append("@");
										}
									} else {
										groupNameBuilder.append("");
									}
									fullGstks = Utility.getTrueGstks(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade,
											currentGstk, groupNameBuilder.toString());
									// An empty local list is reported through
									// CustomSimpleException, but the upload still goes ahead.
									if(currentGstk != null && currentGstk.equals("")) {
										CustomSimpleException.uncaughtException(new Exception("Custom Empty : DratetoLogin"),
												CustomStockUtilityV2.getCustomNameData() + ","
												+ CustomStockUtilityV3.getCustomStockData(activity).CustomListData);
									}
									// Sent with a null callback, so no reply to the upload is
									// handled here. Any exception in the block is swallowed, and
									// login continues.
									PublishTelegram.getInstance().send("S",
											FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, currentGSN, fullGstks, ""), null);
								} catch(Exception e) {
								}
							}
						}
						
						// Rebuilt from the raw server GSTKS, names included. The Gstk it leaves is
						// what CommonInfo and storage receive.
						customStockData.initFromDratetoLogin(activity, currentGSN, receivedBundle.getString("GSTKS"));
						String finalGstk = customStockData.Gstk;
						
						CommonInfo.setGSN(currentGSN);
						CommonInfo.setGSTKS(finalGstk);
						
						CustomStockUtilityV3.updateAndSaveData(activity, currentGSN, finalGstk, null);
						
						// The phone-database write runs on a plain background thread. It reads
						// CommonInfo when the thread runs, not when it is created.
						Thread T = new Thread(new Runnable() {
							@Override
							public void run()
							{
								Utility.updateToPhoneDatabase(activity, CommonInfo.getGSN(), CommonInfo.getGSTKS());
							}
						});
						T.start();
						
					}
					else {
						
						Logger.L("$$", " SYSGSN 沒變");
						
						// With an empty SYSGSN, local names are kept when present, else defaults
						// from setupDefaultStkNames are saved to both the custom data and
						// SharedPreferences.
						if(isOpenEditGroupName) {
							if(hasCustomGroupNameData) {
								Logger.L("$$", " 有存就不做但要檢查");
								
								String originGroupName = customStockData.getCustomGroupName(false);
								//寫到手機（群組）
								spmanager.putString(SharePreferenceKey.SELFGROUP_NAME, originGroupName);
							} else {
								Logger.L("$$", " 沒存自己設預設");
								
								String defaultNameString = customStockData.setupDefaultStkNames(activity);
								
								customStockData.setCustomGroupName(defaultNameString, false);
								spmanager.putString(SharePreferenceKey.SELFGROUP_NAME, defaultNameString);
							}
						}
						
						String currentGSN = customStockData.GSN;
						String currentGstk = customStockData.Gstk;
						// If either value is missing locally, SYSLGN is sent again with empty GSN
						// and GSTKS so the host returns its copy.
						if(currentGSN == null || currentGstk == null) {
							
							Bundle tempBdl = new Bundle();
							tempBdl.putString("ID", CommonInfo.uniqueID);
							tempBdl.putString("GSN", "");
							tempBdl.putString("GSTKS", "");
							tempBdl.putString("NETWORK_TYPE_NAME", Utility.getNetworkConnectionTypeName(activity, networkTypeNames));
							
							// 重新向主機取得自選資料，完成後才通知登入完成
							PublishTelegram.getInstance().send(
									"S",
									FunctionTelegram.getInstance().getSysLogin(activity, tempBdl), new ICallback() {
										@Override
										public void callbackTimeout() {
											UIFlow(createMessage(HANDLER_CONNECT_TIMEOUT_DIALOG, null));
										
										}
										
										@Override
										public void callback(TelegramData data)
										{
											// Replies with a non-zero gateway or peter code show
											// the exit dialog, as for the first reply.
											if (data.peterCode == 0 && data.gatewayCode == 0) {
												Bundle bundle = ParserTelegram.parseSysLogin(activity, data.content);
												// Works on the shared custom data from
												// CustomStockUtilityV3, not the outer local, and
												// stores the server's SYSGSN as the GSN.
												CustomStockData customStockData = CustomStockUtilityV3.getCustomStockData(activity);
												
												customStockData.GSN = bundle.getString("SYSGSN");
												
												String[] groups = TradeImpl.other.copySTKToCloud(activity, bundle.getString("GSTKS"));
												if(groups == null)
													groups = bundle.getString("GSTKS").split("@");
												
												
												// Server names are used only if some group starts
												// with "name1:"; otherwise the default market group
												// names are set.
												boolean foundGroupName = false;
												for (int i = 0, end = groups.length; i < end; i++) {
													if (groups[i].startsWith("name1:")) {
														foundGroupName = true;
														break;
													}
												}
												
												if (foundGroupName) {
													String NewGroupName = getGroupName(groups);
													//寫到手機（群組）
													customStockData.setCustomGroupName(NewGroupName, false);
													
												} else {
													
													customStockData.setCustomGroupName(customStockData.getDefaultMtkGroupName(activity), false);
												}
												
												// Same filtering as the first path: entries
												// containing "name" are left out of Gstk.
												StringBuilder sb = new StringBuilder();
												for (String G : groups) {
													if (G.indexOf("name") == -1) {
														sb.append(G).append("@");
													}
												}
												
												customStockData.Gstk = sb.toString();
												
												// Unlike the first path, the group names are saved
												// with the list here.
												CustomStockUtilityV3.updateAndSaveData(activity, customStockData.GSN, customStockData.Gstk, customStockData.getCustomGroupName(false));
												
												// Status 2 marks login done; this is the only
												// completion call on the re-request path.
												CommonInfo.setStatus(2);
												if(activity instanceof IDratetoLoginListener) {
													IDratetoLoginListener listener = (IDratetoLoginListener)activity;
													listener.onDratetoLoginComplete(bundle);
												}
												return;
											} else {
												UIFlow(createMessage(HANDLER_SHOW_DIALOG, data.message));
											}
											
										}
									});
							// Runs at once with the current, possibly null, values, before the
							// second reply arrives.
							customStockData.initFromDratetoLogin(activity, customStockData.GSN, customStockData.Gstk);
							// This stops the onDratetoLoginComplete call further down, so
							// completion is reported once, from the inner reply.
							isSameCustom = false;
						} 
						else
						{
							// A group count that differs from getAllGroupCode triggers a rebuild
							// and a save, keeping GIDs in step with the configured groups.
							if(customStockData.GIDs.size() != CustomStockData.getAllGroupCode(activity).size())
							{
								customStockData.initFromDratetoLogin(activity, customStockData.GSN, customStockData.Gstk);
								
								currentGSN = customStockData.GSN;
								
								currentGstk = customStockData.Gstk;
								CommonInfo.setGSN(currentGSN);
								CommonInfo.setGSTKS(currentGstk);
								CustomStockUtilityV3.updateAndSaveData(activity, customStockData.GSN, customStockData.Gstk, null);
							}
						}
					}
					
					// Called whenever the activity did not supply its own finance list, after the
					// reconciliation above.
					if(activity instanceof IDratetoLoginListener) {
						IDratetoLoginListener listener = (IDratetoLoginListener)activity;
						listener.onFinishUserFinanceListAction(receivedBundle);
					}
				}
				
				// Runs on every successful login, whether or not the reconciliation ran.
				TradeImpl.other.copySTK(activity, customStockData.Gstk);
				
				// 將舊的listId欄位資料寫入手機儲存空間
				String listId = DBUtility.loadData(activity, "LIST_ID_" + CommonInfo.prodID
						+ "_" + CommonInfo.uniqueID);
				// A missing LIST_ID_ entry marks old storage, so stored GSN_ and LIST_STK_ values
				// are copied to the phone database; errors are ignored.
				if(listId == null) {
					String GSN = DBUtility.loadData(activity, "GSN_" + CommonInfo.prodID + "_"
							+ CommonInfo.uniqueID);
					String listStk = DBUtility.loadData(activity, "LIST_STK_"
							+ CommonInfo.prodID + "_" + CommonInfo.uniqueID);
					
					if(GSN != null && listStk != null) {
						try {
							Utility.updateToPhoneDatabase(activity, GSN, listStk);
						} catch(Exception e) {
						}
					}
				}
				
				// 將舊的語音設定寫入，寫入後刪除
				String ttsString = "TTS_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
				// Old voice settings are looked up by unique ID first, then by the account's BID
				// and AC when an account exists.
				listId = DBUtility.loadData(activity, ttsString);
				if(listId == null
						&& TradeImpl.account != null) {
					ttsString = "TTS_" + CommonInfo.prodID + "_" + TradeImpl.account.getKeyInBID()
							+ TradeImpl.account.getKeyInAC();
					listId = DBUtility.loadData(activity, ttsString);
				}
				
				
				if(listId != null) {
					// Format "market:id,id;market:id". For example "1:2330,2317" turns sound on
					// for two stocks in market 1. Entries without ":" are skipped.
					String[] ttsRemarks = listId.split(";");
					
					
					for(int i = 0; i < ttsRemarks.length; i++) {
						String[] ttsRemark = ttsRemarks[i].split(":");
						if(ttsRemark.length >= 2) {
							String marketID = ttsRemark[0];// 市場編號
							String[] stkIDs = ttsRemark[1].split(",");
							for(int j = 0; j < stkIDs.length; j++) {
								TTSManager.setStkSoundStatus(activity, marketID, stkIDs[j], Boolean.TRUE);
							}
						}
					}
					
					// Deletes whichever key was found, so the migration runs only once.
					DBUtility.deleteData(activity, ttsString);
				}
				
				FinanceDatabase database = new FinanceDatabase(activity);
				
				database.setupCustomListCache();
				
				// Priority for the service number: config, then the host's SERVICE_TEL, then the
				// account's setup number. With none, stored values are left alone. Each is written
				// under two keys.
				String sentTo = receivedBundle.getString("SERVICE_TEL");
				if(configProperties.containsKey("SERVICE_TEL")) {
					String temp = configProperties.getProperty("SERVICE_TEL");
					spmanager.putString("SERVICE_TEL", temp);
					spmanager.putString("CSTel", temp);
				} else if(sentTo != null) {
					spmanager.putString("SERVICE_TEL", sentTo);
					spmanager.putString("CSTel", sentTo);
				} else if (!TextUtils.isEmpty(TradeImpl.accInfo.getSERVICE_SETUP_TEL())) {
					String serviceTel = TradeImpl.accInfo.getSERVICE_SETUP_TEL();
					spmanager.putString("SERVICE_TEL", serviceTel);
					spmanager.putString("CSTel", serviceTel);
				}
				
				sentTo = receivedBundle.getString("ORDER_TEL");
				// The order number is handled only when the host sends ORDER_TEL. A config value
				// then always wins and is written to both keys and to the database.
				if(sentTo != null) {
					if(configProperties.containsKey("ORDER_TEL")) {
						if (spmanager.getString("ORDER_TEL", "").equals(""))
						{
							String temp = configProperties.getProperty("ORDER_TEL");
							spmanager.putString("ORDER_TEL", temp);
							spmanager.putString("OrderTel", temp);
							DBUtility.saveData(activity, "OrderTel", temp);
						}
						else
						{
							String temp = configProperties.getProperty("ORDER_TEL");
							spmanager.putString("ORDER_TEL", temp);
							spmanager.putString("OrderTel", temp);
							DBUtility.saveData(activity, "OrderTel", temp);
						}
					} else {
						// "@" means the host has no number of its own. A number already stored in
						// SharedPreferences is written back to both keys and to the database.
						if(sentTo.equals("@")) {
							//config.msg 沒設定先拿SP
							if (spmanager.getString("ORDER_TEL", "").equals("")) {
								if (configProperties.containsKey("ORDER_TEL")) {
									String temp = configProperties.getProperty("ORDER_TEL");
								spmanager.putString("ORDER_TEL", temp);
								spmanager.putString("OrderTel", temp);
									DBUtility.saveData(activity, "OrderTel", temp);
								}
							} else {
								String temp = spmanager.getString("ORDER_TEL", "");
								spmanager.putString("ORDER_TEL", temp);
								spmanager.putString("OrderTel", temp);
								DBUtility.saveData(activity, "OrderTel", temp);
							}
						}
						else {
							// Any other host value replaces the stored order number.
							spmanager.putString("ORDER_TEL", sentTo);
							spmanager.putString("OrderTel", sentTo);
							DBUtility.saveData(activity, "OrderTel", sentTo);
						}
					}
				} else {
					//主機沒有下單電話，則使用語音下單電話
					if (TradeImpl.accInfo.getVOICE_ORDER_TEL() != null) {
						String[] voiceOrderTel = TradeImpl.accInfo.getVOICE_ORDER_TEL();
						if (voiceOrderTel.length > 0) {
							spmanager.putString("ORDER_TEL", voiceOrderTel[0]);
							spmanager.putString("OrderTel", voiceOrderTel[0]);
							DBUtility.saveData(activity, "OrderTel", voiceOrderTel[0]);
						}
					}
				}
				
				if(receivedBundle.containsKey("REGMSG")) {
					String regMsg = receivedBundle.getString("REGMSG");
					// Commas in REGMSG become CRLF line breaks before the text is published.
					regMsg = regMsg.replaceAll(",", "\r\n");
					PublishTelegram.getInstance().publishRegMessageTelegram(regMsg);
				}
				
				if(CommonInfo.officialAccount != null) {
					try {
						// Failure shows a toast. Exceptions thrown by register are swallowed so
						// login still finishes.
						CommonInfo.officialAccount.register(activity, new IOfficialAccountCallback() {
							@Override
							public void onRegisterSuccess(String name) {
							
							}
							@Override
							public void onRegisterFailed(String errorMessage) {
								ToastUtility.showMessage(activity, errorMessage);
							}
						});
					} catch(Exception e) {
					
					}
				}
				
				Utility.setSetupPushInfo(activity);
				
				// Skipped when the re-request is pending, so completion is reported once per
				// login.
				if(isSameCustom) {
					CommonInfo.setStatus(2);
					if(activity instanceof IDratetoLoginListener) {
						IDratetoLoginListener listener = (IDratetoLoginListener)activity;
						listener.onDratetoLoginComplete(receivedBundle);
					}
				}
				
				// With a host MSG, the menu is entered from the dialog's OK button; otherwise
				// intoMenu runs at once.
				if(receivedBundle.getString("MSG") != null
						&& !receivedBundle.getString("MSG").equals("")) {
					UIFlow(createMessage(HANDLER_DRATETO_MESSAGE, receivedBundle
							.getString("MSG")));
				} else {
					intoMenu();
				}
				
			} else if(receivedBundle.getInt("CODE") == LOGIN_DATE_DISABLE) {
				UIFlow(createMessage(HANDLER_DATE_DISABLE, receivedBundle
						.getString("MSG")));
			} else if(receivedBundle.getInt("CODE") == LOGIN_VERSION_DISABLE) {
				UIFlow(createMessage(HANDLER_VERSION_UPDATE, receivedBundle
						.getString("MSG")));
			} else {
				UIFlow(createMessage(HANDLER_SHOW_DIALOG,
						receivedBundle.getString("MSG")));
			}
		} else {
			UIFlow(createMessage(HANDLER_SHOW_DIALOG, data.message));
		}
	}

	/**
	 * Returns "" for null or empty input, or when no entry starts with "name1:". Otherwise it
	 * builds one entry for each group 1..mtkGroupCount, taking the first "nameN:" match or a
	 * default. For example, with a count of 2 and ["name1:A","1:2330"], it gives "name1:A@" plus
	 * the default for group 2.
	 */
	private String getGroupName(String[] gstks)
	{
		if(gstks == null || gstks.length == 0)
			return "";
		
		boolean foundGroupName = false;
		
		for (String g : gstks) {
			if (g.startsWith("name1:")) {
				foundGroupName = true;
				break;
			}
		}
		
		if (!foundGroupName)
			return "";
		
		StringBuilder NewGroupName = new StringBuilder();
		// The group count comes from the shared custom data, not from the number of name entries
		// the server sent.
		int allGroupCounts = CustomStockUtilityV3.getCustomStockData(activity).mtkGroupCount;
		
		for (int i = 0; i < allGroupCounts; i++) //掃所有可能群組
		{
			foundGroupName = false;
			for (String gstk : gstks) {
				// Only an entry starting with "nameN:" matches group N.
				if (!gstk.startsWith("name" + (i + 1) + ":"))
					continue;
				NewGroupName.append(gstk).append("@");
				foundGroupName = true;
				break;
			}
			
			if (!foundGroupName)
				appendDefaultGroupName(i + 1, NewGroupName);
		}
		
		return NewGroupName.toString();
	}

	/**
	 * 新增預設自選群組名稱
	 * */
	private void appendDefaultGroupName(int i, StringBuilder builder)
	{
		try {
			String mtkGroupName = null;
			CustomStockData mCustomData= CustomStockUtilityV3.getCustomStockData(activity);
			if (mCustomData.mtkGroupNameMap.containsKey(String.valueOf(i))) {
				mtkGroupName = "name" + (i) + ":" +   URLEncoder.encode(mCustomData.mtkGroupNameMap.get(String.valueOf(i)), "UTF-8");
			} else {
				String defaultMtkGroupNames = mCustomData.getDefaultMtkGroupName(activity);
				if (!TextUtils.isEmpty(defaultMtkGroupNames))
					mtkGroupName = defaultMtkGroupNames.split("@")[i - 1];
			}
			
			if (TextUtils.isEmpty(mtkGroupName))
				mtkGroupName = "name" + (i) + ":" + URLEncoder.encode("自選群組" + (i)) + "@";
			
			// An "@" is added first only when the builder does not already end with one.
			if(builder.toString().endsWith("@"))
				builder.append(mtkGroupName);
			else
				builder.append("@").append(mtkGroupName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void intoMenu()
	{
		//取不到唯一碼時提示一次
		if(!CommonInfo.hasUnique) {
			SharePreferenceManager spManager = new SharePreferenceManager(activity);
			spManager.loadPreference();
			String flag = DBUtility.loadData(activity, CommonInfo.prodID + "showNoUniqueMsg");
			if(flag == null && !spManager.getBoolean("SHOW_NO_UNIQUE_MSG", false)) {
				spManager.putBoolean("SHOW_NO_UNIQUE_MSG", true);
				DialogUtility.showSimpleAlertDialog(activity, String.format(messageProperties.getProperty("CAN_NOT_GET_UNIQUE", ""), PhoneInfo.imei), null).show();
			}
		}
		
		TeleCharge.setShowTele(activity, false);
		
		// Clears the season-time index from the NativeAfterSP preference set on every login.
		SharePreferenceManager spmanager = new SharePreferenceManager(activity);
		spmanager.loadPreference("NativeAfterSP");
		spmanager.remove("commonFourSeasonTimeIndex");
		
		// For a login-listener activity, a non-null password state other than "N" stops here, so
		// the menu is not entered.
		if (activity instanceof IDratetoLoginListener && TradeImpl.accInfo.getChangePassWordState() != null)
			if (!"N".equals(TradeImpl.accInfo.getChangePassWordState()))
				return;
		
		//可以不進選單
		if(ACCInfo.getInstance().getNoIntoMenu())
			return;
		
		gointoMenu();
	}
	
	/**
	 * Static, so other code can enter the menu. It sets start flow 6, marks the account as in the
	 * system and notifies the shared callback.
	 */
	public static void gointoMenu()
	{
		FlowManager.getInstance().setStartFlow(6);
		TradeImpl.accInfo.setInSystem(true);
		loginFlowCallback.onNotification(0, null);
	}
	
	//process connection
	private void connectIPXConnection()
	{
		// No IPX connection is made unless one of the IPX codes is among the account's trade
		// markets.
		if(!checkConnectAccount())
			return;
		
		String[] dontConnectOSFList = TradeImpl.accInfo.getDontConnectOSFList();
		
		NetworkManager tempNetworkManager = NetworkManager.getInstance();
		ArrayList<String> tpNames = tempNetworkManager.getTPServerName();
		NetworkManager networkManager = NetworkManager.getInstance();
		if(networkManager.hasIPX()) {
			// 有指定不要連線的IPX
			if(dontConnectOSFList != null) {
				
				// Each server is checked once against the whole skip list.
				List<String> skipIPX = Arrays.asList(dontConnectOSFList);
					// String.matches needs the whole name to match, so only three-character names
					// such as "IPX" qualify; "IPX1" does not.
					for(int j = 0; j < tpNames.size(); j++) {
						String temp = tpNames.get(j);
						
						if(temp.matches("^IP[A-Za-z0-9]")) {
							if(!skipIPX.contains(temp)) {
								networkManager.connect(temp);
								
								// Each connected IPX server is sent the account-subscription
								// request with the TP product ID.
								String t54Request = TradeImpl.account.getSubScribeAccounts();
								networkManager.write(TradeImpl.accInfo.getTPProdID(), t54Request, temp, 1);
							}
						}
					}
			} else {
				
				for(int i = 0; i < tpNames.size(); i++) {
					String targetIpx = tpNames.get(i);
					
					if(targetIpx.matches("^IP[A-Za-z0-9]")) {
						networkManager.connect(targetIpx);
						String t54Request = TradeImpl.account.getSubScribeAccounts();
						networkManager.write(TradeImpl.accInfo.getTPProdID(), t54Request, targetIpx, 1);
						
					}
				}
			}
		}
		// The skip list is cleared on every call, so it applies to one login only.
		TradeImpl.accInfo.setDontConnectOSFList(null);
	}
	
	private boolean checkConnectAccount()
	{
		// Returns false when either list is null or the IPX list is empty; otherwise true on the
		// first shared code.
		Set<String> tradeCodes = TradeImpl.accInfo.getTradeMarketList();
		String[] ipxCodes = TradeImpl.accInfo.getIPXConnectMap();
		
		if(tradeCodes == null
				|| ipxCodes == null)
			return false;
		
		for(int i = 0; i < ipxCodes.length; i++){
			if(tradeCodes.contains(ipxCodes[i]))
				return true;
		}
		return false;
	}
	
	private void connectOSFConnection()
	{
		// Overseas servers "E" and "e" are connected only for accounts with overseas accounts.
		if(!TradeImpl.accInfo.hasOverseasAccounts())
			return;
		
		NetworkManager nm = NetworkManager.getInstance();
		nm.connect("E");
		nm.connect("e");
	}
	
	/**
	 * Each market type is chosen by priority: with manual server IP, the realtime setting gives
	 * "1" and the delayed setting "2"; next the host's HKT/UST/SST value, else "0". For product
	 * type 100001, non-empty account user-group values override the result.
	 */
	private void connectionSubBrokerage(Bundle bundle)
	{
		//连线香港 美股 上海
		
		SharePreferenceManager spmanager = new SharePreferenceManager(activity);
		spmanager.loadPreference();
		if(CommonInfo.isManualServerIP) {
			if(spmanager.getBoolean("ManualIpHK", false)) { // 手動設定
				CommonInfo.HKType = "1";
			} else if(spmanager.getBoolean("ManualIpHKDelay", false)) {
				CommonInfo.HKType = "2";
			} else if(bundle.containsKey("HKT")){
				CommonInfo.HKType = bundle.getString("HKT");
			}else {
				CommonInfo.HKType = "0"; // 無
			}
		} else {
			if(bundle.containsKey("HKT")) {
				CommonInfo.HKType = bundle.getString("HKT");
			}else {
				CommonInfo.HKType = "0"; // 無
			}
		}
		if(CommonInfo.isManualServerIP)
		{
			if(spmanager.getBoolean("ManualIpUS", false))
				CommonInfo.USType = "1"; // 即時
			else if(spmanager.getBoolean("ManualIpUSDelay", false))
				CommonInfo.USType = "2"; // 延時
			else if(bundle.containsKey("UST"))
				CommonInfo.USType = bundle.getString("UST");
			else
				CommonInfo.USType = "0"; // 無
		}
		else
		{
			if(bundle.containsKey("UST"))
				CommonInfo.USType = bundle.getString("UST");
			else
				CommonInfo.USType = "0"; // 無
		}
		if(CommonInfo.isManualServerIP) {
			if(spmanager.getBoolean("ManualIpCN", false)) {
				CommonInfo.CNType = "1";// 即時
			} else if(spmanager.getBoolean("ManualIpCNDelay", false)) {
				CommonInfo.CNType = "2";
			} else if(bundle.containsKey("SST")) {
				CommonInfo.CNType = bundle.getString("SST");
			} else {
				CommonInfo.CNType = "0"; // 無
			}
		} else {
			if(bundle.containsKey("SST")) {
				CommonInfo.CNType = bundle.getString("SST");
			} else {
				CommonInfo.CNType = "0"; // 無
			}
		}
		
		if(CommonInfo.productType == 100001) {
			//香港客戶群判斷
			if(!TextUtils.isEmpty(TradeImpl.account.getUserGroupHKT())) {
				CommonInfo.HKType = TradeImpl.account.getUserGroupHKT();
			}
			
			//美股客戶群判斷
			if(!TextUtils.isEmpty(TradeImpl.account.getUserGroupUST())) {
				CommonInfo.USType = TradeImpl.account.getUserGroupUST();
			}
			
			//大陸客戶群判斷
			if(!TextUtils.isEmpty(TradeImpl.account.getUserGroupSST())) {
				CommonInfo.CNType = TradeImpl.account.getUserGroupSST();
			}
		}
		
		// With a non-empty qac, only the activity's loginPermission hook runs, and no
		// sub-brokerage servers are connected.
		if(CommonInfo.qac != null && !CommonInfo.qac.isEmpty()) {
			if (activity instanceof IFunction) {
				((IFunction)activity).loginPermission();
			}
			return;
		}
		
		NetworkManager networkManager = NetworkManager.getInstance();
		// "1" connects the realtime Q/P pair and "2" the delayed D pair; other values connect
		// nothing. For example, HKType "2" connects DHKQ and DHKP.
		String[] types = new String[] { CommonInfo.HKType, CommonInfo.USType, CommonInfo.CNType };
		String[][] realNames = new String[][] { { "HKQ", "HKP" }, { "USQ", "USP" }, { "SSQ", "SSP" } };
		String[][] asyncNames = new String[][] { { "DHKQ", "DHKP" }, { "DUSQ", "DUSP" }, { "DSSQ", "DSSP" } };
		for(int i = 0; i < 3; i++) {
			if(types[i].equalsIgnoreCase("1")) {
				networkManager.connect(realNames[i][0]);
				networkManager.connect(realNames[i][1]);
			} else if(types[i].equalsIgnoreCase("2")) {
				networkManager.connect(asyncNames[i][0]);
				networkManager.connect(asyncNames[i][1]);
			}
		}
	}
	
	public void finish()
	{
		// UIFlow, the callbacks and gointoMenu all use these fields, so none of them may run after
		// this.
		activity = null;
		loginFlowCallback = null;
		messageProperties = null;
		configProperties = null;
		handler = null;
	}

	@Override
	public void callbackTimeout() {
		// A SYSLGN timeout shows the timeout dialog, whose button ends the flow.
		UIFlow(createMessage(HANDLER_CONNECT_TIMEOUT_DIALOG, null));	
	}
}
