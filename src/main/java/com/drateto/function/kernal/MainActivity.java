/*
 * Screens are opened through doFunctionEvent with a FunctionType bundle. "LoginManager" starts the
 * login flow, and "EventManager" opens the function that openFunction names, with its
 * FunctionEvent and Config. Notification data passes through AppInfo.info under ALERT_TEMP_DATA:
 * keepAlertData stores it from each intent, and doAction clears it before opening a screen, so
 * each push is acted on once. Pushes that arrive while the app is in front reach
 * notificationReceiver only between onResume and onPause, when it is registered. Much of the state
 * lives in static fields of AppInfo and CommonInfo, so changes made here are seen by every other
 * screen.
 */
package com.drateto.function.kernal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.drateto.finance.sqlite.IPermission;
import com.drateto.finance.sqlite.IPermissionCallback;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.kotlin.viewmodel.MainViewModel;
import com.drateto.function.network.LoginManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.PushMessageV2;
import com.drateto.function.util.Utility;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The app's main screen: it lays out the content frame, the bottom menu and the progress views,
 * starts the login flow, keeps the notification that launched it, opens functions by code and
 * answers the IFunction calls that BaseActivity leaves open.
 */
public abstract class MainActivity extends BaseActivity implements IPermission {

	/** 使用自訂左側選單 */
	private boolean useCustomLeftMenu;
	/** 複委託報價權限 (qac) 的登入與推播 */
	private MainViewModel mainViewModel;
	/**
	 * Holds the callback of the latest requestPermissions call. onRequestPermissionsResult reports
	 * to it, so a second request made before the first is answered replaces it.
	 */
	private IPermissionCallback permissionCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 版本 (啟動畫面的 Version Code/Name、系統資訊)：套件資訊記入 CommonInfo，如重新啟動時 (MainUtility.reStart)
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			CommonInfo.setVersionName(pi.versionName);
			CommonInfo.setVersionCode(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// 自己的套件一定找得到
		}
		// The bottom menu container is handed over here, but getBottomLayout fills it only after
		// login.
		setBottomMenuLayout((LinearLayout) findViewById(R.id.content_bottom_menu));

		// A cold start from a tapped notification carries its data in the launching intent.
		// Keeping it now lets the login flow open that screen afterwards.
		keepAlertData(getIntent());

		mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
		// Each Bundle posted as a dialog message becomes one alert with its "Message" text and a
		// single confirm button. The alert shows only while this activity is at least started, as
		// with any LiveData observer bound to it.
		mainViewModel.getDialogMessage().observe(this, new Observer<Bundle>() {
			@Override
			public void onChanged(Bundle bundle) {
				new AlertDialog.Builder(MainActivity.this)
						.setMessage(bundle.getString("Message"))
						.setPositiveButton(CommonUtility.getMessageProperties(MainActivity.this).getProperty("CONFIRM", "確定"), null)
						.show();
			}
		});

		// 網路核心的 context：推播依它讀產品代號 (CallbackNotify)
		NetworkManager.getInstance().setup(getApplicationContext());
		// 主網路監聽：選股主機 (ws) 連上時先送身份認證 (1025)，其回覆 (1026) 的 token 讓之後的請求與心跳可送
		NetworkManager.getInstance().appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
			@Override
			public void onNetworkStatusChanged(NetworkStatus status) {
				// Only status changes of the server named "ws" lead to an action here. Other
				// servers and statuses are ignored.
				if ("ws".equals(status.serverName) && status.status == NetworkStatus.CHECK_CONNECT) {
					PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getHandShake(CommonInfo.prodID, CommonInfo.uniqueID, CommonInfo.getVersionName()), null);
				} else if ("ws".equals(status.serverName) && status.status == NetworkStatus.CONNECTED && RD2Smart.getInstance().getSettingFileJson() == null) {
					// 認證通過而沒有 (或換了版的) 設定檔：取設定檔 (1003)，選股首頁開啟時讀得到策略
					Utility.queryRD2Setting(MainActivity.this);
				}
			}
		});

		// 第一次開啟時進入登入流程，登入後由 intoMenu 開啟選單
		if (savedInstanceState == null) {
			// Skipped when the activity is recreated from saved state, so the login flow is not
			// started a second time over the restored fragments.
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "LoginManager");
			doFunctionEvent(bundle);
		}
	}

	/**
	 * 推播送來時 App 在前景 (FirebaseMessageReceiveService、GCMUtility 以 NOTIFICATION_RECEIVER 通知，EventType
	 * CheckCustomList)：記入推播資料 (自選清單的警示)，並在畫面上顯示該則訊息；確定開啟它，如點了通知。
	 */
	private final IObserver notificationReceiver = new IObserver() {
		@Override
		public void updateChange(EnumSet.ObserverType type, final Bundle data, Bundle extra) {
			// Only CheckCustomList events are handled. Any other EventType returns without
			// touching the push data.
			if (!"CheckCustomList".equals(data.getString("EventType"))) {
				return;
			}
			// The push is stored before the dialog is shown, so the alert list holds it even if
			// the user closes the dialog.
			PushMessageV2.addPushData(data);
			// The dialog is built on the UI thread, because updateChange is not assumed to run
			// there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Properties message = CommonUtility.getMessageProperties(MainActivity.this);
					DialogUtility.showTwoButtonAlertDialog(MainActivity.this, Utility.getCATName(MainActivity.this, data.getString("TYPE")),
							data.getString("MESSAGE"), message.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming rewrites EventType to MailDC, so doAction opens
									// the personal message list with this push, the same as a
									// tapped mail notification.
									data.putString("EventType", "MailDC");
									doAlertAction(data);
								}
							}, message.getProperty("CLOSE", "關閉"), null).show();
				}
			});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		CommonInfo.isFront = true;
		// Registration here is paired with removal in onPause, so a backgrounded activity shows no
		// push dialogs.
		AppInfo.observer.registerObserver(notificationReceiver, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonInfo.isFront = false;
		AppInfo.observer.removeObserver(notificationReceiver, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this new intent, which checkUrlToApp then reads for a
		// deep link.
		setIntent(intent);
		keepAlertData(intent);
		// 執行中點了通知：登入流程已走完就直接開啟它的畫面 (還在登入流程中時由登入流程處理)
		if (getTempAlertData() != null && getCurrentFragment() != null && !(getCurrentFragment() instanceof LoginManager)) {
			doAlertAction(getTempAlertData());
		}
	}

	/**
	 * A notification's intent carries its message with an "EventType"; it is kept under
	 * ALERT_TEMP_DATA until the login flow, or onNewIntent once signed in, hands it to doAlertAction.
	 */
	private void keepAlertData(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		// Only extras with an EventType key are kept. A later intent without one leaves any
		// earlier kept data in place.
		if (extras != null && extras.containsKey("EventType")) {
			AppInfo.info.putBundle(AppInfoKey.ALERT_TEMP_DATA, extras);
		}
	}

	// ---------------------------------------------------------------- 開啟功能

	/**
	 * 以功能代碼開啟畫面，例如 openFunction("FinanceListManager", config)
	 */
	public void openFunction(String event, Bundle config) {
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", event);
		// Example: openFunction("FinanceListManager", null) sends FunctionType EventManager,
		// FunctionEvent FinanceListManager and an empty Config, so the Config entry is never null.
		bundle.putBundle("Config", config == null ? new Bundle() : config);
		doFunctionEvent(bundle);
	}

	/**
	 * 登入完成後建立並顯示底部選單 (設定 BUTTON_Code 的功能)
	 */
	@Override
	public void getBottomLayout() {
		setBottomMenu();
		setBottomMenuEnable(true);
	}

	@Override
	public Fragment getCustomMenu() {
		// A new Menu fragment is created on every call.
		return new Menu();
	}

	@Override
	public EnumSet.EventType getCustomFragmentEventType(String className) {
		// "EO_Order_Future" -> EO_ORDER_FUTURE, "PersonalInfo" -> PERSONAL_INFO
		String name = className.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
		try {
			// A name with no matching constant falls back to CUSTOM_FUNCTION instead of throwing.
			return EnumSet.EventType.valueOf(name);
		} catch (IllegalArgumentException e) {
			return EnumSet.EventType.CUSTOM_FUNCTION;
		}
	}

	@Override
	public void doDratetoLogin(Activity act, ILoginFlowCallback loginFlowCallBack) {
		Utility.doDratetoLogin(act, loginFlowCallBack);
	}

	@Override
	public void intoMenu(Activity activity) {
		Utility.intoMenu(activity);
	}

	/**
	 * 登入完成後取得複委託報價權限：有 qac 市場時登入各市場的報價推播
	 */
	@Override
	public void loginPermission() {
		mainViewModel.checkSubBrokerageLogin();
	}

	@Override
	public void showReloginDialog() {
		Properties message = CommonUtility.getMessageProperties(this);
		// The dialog is not cancelable, so the only way out is the confirm button, which restarts
		// the login flow the same way onCreate does.
		new AlertDialog.Builder(this)
				.setMessage(message.getProperty("RELOGIN_MESSAGE", "連線已中斷，請重新登入"))
				.setCancelable(false)
				.setPositiveButton(message.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "LoginManager");
						doFunctionEvent(bundle);
					}
				}).show();
	}

	/**
	 * 顯示期貨/權限使用說明；由產品覆寫，顯示了回傳 true
	 */
	public boolean showFuturesAgreement() {
		// Default for products that show nothing.
		return false;
	}

	// ---------------------------------------------------------------- 推播、外部開啟

	@Override
	public Bundle getTempAlertData() {
		return AppInfo.info.getBundle(AppInfoKey.ALERT_TEMP_DATA);
	}

	@Override
	public boolean isNotificationIntoAP(boolean isValid) {
		Bundle tmpBundle = getTempAlertData();
		// True only when kept data exists and its "LOGIN" flag, false when absent, equals isValid.
		// With no kept data, both values of isValid give false.
		return tmpBundle != null && isValid == tmpBundle.getBoolean("LOGIN");
	}

	@Override
	public boolean checkUrlToApp() {
		Uri uri = getIntent() == null ? null : getIntent().getData();
		if (uri == null || uri.getQueryParameter("FunctionEvent") == null) {
			return false;
		}
		// The data is cleared before opening, so a second call on the same intent returns false.
		getIntent().setData(null);
		Bundle config = new Bundle();
		// Every query parameter, FunctionEvent included, is copied into Config as a string.
		// Example: "?FunctionEvent=News&ID=5" opens "News" with Config {FunctionEvent=News, ID=5}.
		// A repeated name keeps its first value.
		for (String key : uri.getQueryParameterNames()) {
			config.putString(key, uri.getQueryParameter(key));
		}
		openFunction(uri.getQueryParameter("FunctionEvent"), config);
		return true;
	}

	@Override
	public boolean checkAppWidgetIntoAP() {
		if (AppInfo.appWidgetEventType == null) {
			return false;
		}
		Bundle config = new Bundle();
		config.putString("IDCode", AppInfo.appWidgetIDCode);
		config.putString("MarketType", AppInfo.appWidgetMarketType);
		config.putString("GroupID", AppInfo.appWidgetGroupID);
		String event = AppInfo.appWidgetEventType;
		// Only the event type is cleared, which is enough for the next call to return false, so
		// each widget tap is handled once. The other widget fields keep their values.
		AppInfo.appWidgetEventType = null;
		openFunction(event, config);
		return true;
	}

	@Override
	public boolean checkOfficialAccount(Bundle bundle) {
		// Only an OfficialAccount event with CommonInfo.officialAccount set is taken. The kept
		// alert data is dropped, and the channel named by "Channel" replaces the content frame.
		if ("OfficialAccount".equals(bundle.getString("EventType", "")) && CommonInfo.officialAccount != null) {
			AppInfo.info.remove(AppInfoKey.ALERT_TEMP_DATA);
			AppInfo.info.putBoolean("IsOfficialAccount", true);
			CommonInfo.officialAccount.openChannelChatFragmentByReplace(this, bundle, R.id.content_frame,
					bundle.getString("Channel"));
			return true;
		}
		return false;
	}

	@Override
	public void doAlertAction(Bundle alertData) {
		doAction(alertData);
	}

	/**
	 * Opens the screen of a notification: a mail push opens the personal message list with the
	 * message; any other push opens the function its "EventType" names. The kept data is cleared
	 * first so it is handled once.
	 */
	public void doAction(Bundle alertData) {
		AppInfo.info.remove(AppInfoKey.ALERT_TEMP_DATA);
		// 登入流程收起了標題列 (LoginManager)；從登入直接開啟的畫面不經選單，在此顯示
		getSupportActionBar().show();
		String eventType = alertData.getString("EventType", "");
		// Mail is recognized either by the MailDC event type set by the push dialog or by a
		// MESSAGE_TYPE of MAIL. An empty EventType that is not mail opens nothing.
		if (eventType.equals("MailDC") || "MAIL".equals(alertData.getString("MESSAGE_TYPE"))) {
			openFunction("PersonalMessageList", alertData);
		} else if (eventType.length() > 0) {
			openFunction(eventType, alertData);
		}
	}

	@Override
	public void setWaitForDeclaration(boolean bool) {
		// This flag and the mobile-authorize flag below are static AppInfo fields, so they outlive
		// this activity instance.
		AppInfo.isWaitForDeclaration = bool;
	}

	@Override
	public boolean isWaitForDeclaration() {
		return AppInfo.isWaitForDeclaration;
	}

	@Override
	public boolean isFirstMobileAuthorize() {
		return AppInfo.isFirstMobileAuthorize;
	}

	@Override
	public void setFirstMobileAuthorize(boolean paramBoolean) {
		AppInfo.isFirstMobileAuthorize = paramBoolean;
	}

	@Override
	public void setUseCustomLeftMenu(boolean paramBoolean) {
		useCustomLeftMenu = paramBoolean;
	}

	@Override
	public void saveExceptionReportContent(String content) {
		// The content becomes both the message of a new Exception and the report text passed with
		// it.
		CustomSimpleException.uncaughtException(new Exception(content), content);
	}

	/** 搜尋頁：選了商品交給呼叫端 (下單頁載入商品) 後關閉搜尋頁 */
	@Override
	public void openSearchPage(final CommonSearchInterface csi, String keyWord, int type) {
		// The wrapper closes the search popup after the plain item choice. The detail variant only
		// forwards the caller's answer and leaves the popup open.
		DratetoPopwindow.getCommonSearch(this, this, new Bundle(), new CommonSearchInterface() {
			@Override
			public void onStkItem(STKItem stkItem, int position) {
				csi.onStkItem(stkItem, position);
				DratetoPopwindow.dismissPopup();
			}

			@Override
			public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail detail, int position) {
				return csi.onStkItem(stkItem, detail, position);
			}
		}, keyWord, type);
	}

	// ---------------------------------------------------------------- 自選股

	@Override
	public String getDelStock(Context context, String paramString) {
		return CustomStockUtilityV3.getDelStock(context, paramString);
	}

	@Override
	public String getCustomStockDataV3(Context context) {
		return CustomStockUtilityV3.getCustomStockData(context).Gstk;
	}

	/**
	 * The custom group list opened from the title of the custom list: one row per group, the
	 * current gid checked. Picking a group makes it the current group (saved per product and
	 * unique id, as the lists read it) and opens the custom list on it. False while the groups are
	 * not loaded yet or the screen is going away; the caller's handler tries again later.
	 */
	@Override
	public boolean showCustomGroupList(Handler handler, String gid) {
		// Order matters here: isFinishing comes first so no dialog is built on a closing activity,
		// and the null check must run before isEmpty.
		if (isFinishing() || CustomStockUtilityV3.getCustomStockData(this) == null
				|| CustomStockUtilityV3.getCustomStockData(this).CustomListData.isEmpty()) {
			return false;
		}
		final ArrayList<String> codes = CustomStockUtilityV3.getGroupCodeList(this);
		final String[] names = new String[codes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = CustomStockUtilityV2.getCustomListName(this, codes.get(i));
		}
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(names, codes.indexOf(gid), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppInfo.currentCustomerGroupCode = codes.get(which);
						AppInfo.currentCustomerGroupName = names[which];
						// Example: with prodID P and uniqueID U, the picked code is saved under
						// key GID_P_U.
						DBUtility.saveData(MainActivity.this, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID,
								codes.get(which));
						Bundle config = new Bundle();
						config.putBoolean("Custom", true);
						openFunction("FinanceListManager", config);
					}
				}).show();
		return true;
	}

	@Override
	public void updateToPhoneDatabase(Context context, String aid, String code) {
		Utility.updateToPhoneDatabase(context, aid, code);
	}

	@Override
	public void updateAndSaveData(Context context, String filename, String key, String value) {
		CustomStockUtilityV3.updateAndSaveData(context, filename, key, value);
	}

	@Override
	public String MLSConvert9903Uto9907U(Context context, String path, String code) {
		return CustomStockUtilityV2.MLSConvert9903Uto9907U(context, path, code);
	}

	@Override
	public String Convert9903Uto9907U(Context context, String path, String code) {
		return CustomStockUtilityV2.Convert9903Uto9907U(context, path, code);
	}

	@Override
	public String MLSConvert9907Dto9903D(Context context, String path, String code, boolean pushHis) {
		return CustomStockUtilityV2.MLSConvert9907Dto9903D(context, path, code, pushHis);
	}

	@Override
	public String Convert9907Dto9903D(Context context, String path, String code) {
		return CustomStockUtilityV2.Convert9907Dto9903D(context, path, code);
	}

	@Override
	public String Convert9907Dto9903D(Context context, String path, String code, boolean pushHis) {
		return CustomStockUtilityV2.Convert9907Dto9903D(context, path, code, pushHis);
	}

	/**
	 * The sync button of a group dialog: it closes the dialog and hands the upload, download or
	 * both to the activity's cloud handling.
	 */
	public void SyncBTN_Event(final DratetoDialog dialog, final String syncBtn) {
		// This only sets the static listener shared through DratetoDialog. Nothing syncs until its
		// sync button is clicked, and a later call replaces the listener.
		DratetoDialog.syncButtonOnClickListener = new DratetoDialog.SyncButtononClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Only subclasses that also implement ITradeCloud sync. For others, the click just
				// closes the dialog.
				if (!(MainActivity.this instanceof ITradeCloud)) {
					return;
				}
				ITradeCloud cloud = (ITradeCloud) MainActivity.this;
				ICloudSyncListener listener = new ICloudSyncListener() {
					@Override
					public void onSyncComplete(ActionType callFunc, boolean result) {
						// Each finished sync hides the progress dialog. When both directions run,
						// the first to finish hides it.
						dismissProgressDialog();
					}
				};
				// "upload" runs only the upload and "download" only the download. Any other value
				// runs both, upload first.
				if (!"download".equals(syncBtn)) {
					cloud.onCustomizeCloudUpload(AppInfo.currentCustomerGroupCode, false, listener);
				}
				if (!"upload".equals(syncBtn)) {
					cloud.onCustomizeCloudDownload(AppInfo.currentCustomerGroupName, listener);
				}
			}
		};
	}

	// ---------------------------------------------------------------- 權限

	@Override
	public void requestPermissions(String[] permissions, int requestType, IPermissionCallback callback) {
		permissionCallback = callback;
		boolean allGranted = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
			}
		}
		// When every permission is already granted, the callback gets one call per permission with
		// granted true and never-ask false, and no system request is made.
		if (allGranted) {
			for (String permission : permissions) {
				callback.onPermissionResult(true, false, permission);
			}
		} else {
			// Otherwise all permissions, granted ones included, go to the system request. Its
			// answer arrives in onRequestPermissionsResult with requestType as the request code.
			ActivityCompat.requestPermissions(this, permissions, requestType);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results that arrive with no stored callback are ignored.
		if (permissionCallback != null) {
			customOnRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
		}
	}

	/**
	 * Tells the callback each permission's result; a denied one the system will no longer ask for
	 * is reported with hasNeverAsk. Returns whether all were granted.
	 */
	public boolean customOnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, IPermissionCallback callback) {
		boolean allGranted = true;
		for (int i = 0; i < permissions.length; i++) {
			// A missing entry in grantResults, for example when the array is empty, counts as
			// denied.
			boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
			// After a denial, no rationale means the system will not ask again, so such a
			// permission is flagged as never-ask.
			boolean neverAsk = !granted && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
			// Using &= keeps the loop going, so every permission is reported even after a denial.
			allGranted &= granted;
			if (callback != null) {
				callback.onPermissionResult(granted, neverAsk, permissions[i]);
			}
		}
		return allGranted;
	}

	@Override
	public void showGoToSettingViewDialog(String message) {
		Properties properties = CommonUtility.getMessageProperties(this);
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(properties.getProperty("GO_TO_SETTING", "前往設定"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens this app's system details page, where the user can grant the
						// permissions by hand.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);
					}
				})
				.setNegativeButton(properties.getProperty("CANCEL", "取消"), null).show();
	}

	@Override
	public void showPermissionsDialog(DialogInterface.OnClickListener onClickListener, String permissionName) {
		Properties properties = CommonUtility.getMessageProperties(this);
		new AlertDialog.Builder(this)
				.setMessage(properties.getProperty("PERMISSION_REQUEST", "需要以下權限：") + permissionName)
				.setPositiveButton(properties.getProperty("CONFIRM", "確定"), onClickListener)
				.setNegativeButton(properties.getProperty("CANCEL", "取消"), null).show();
	}
}
