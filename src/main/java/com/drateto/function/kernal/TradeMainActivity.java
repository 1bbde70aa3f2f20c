/*
 * Abstract base for trading screens that adds device and app checks, screenshot control and
 * order-entry shortcuts on top of MainActivity. At creation it can compare the installed signing
 * certificate with a bundled string and block use on mismatch. It may also show a screen-capture
 * notice and restores whether the root and USB debugging checks already ran. Screenshot permission
 * is applied through FLAG_SECURE, taken from a stored preference or from isScreenshotDefault().
 * Order choices end in doFunctionEvent with an EventManager bundle, and the root and USB alerts
 * end the process when the user declines.
 */
package com.drateto.function.kernal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.loginflow.Base64;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class TradeMainActivity extends MainActivity implements
		TradeFunction {
	/**
	 * Saved in onSaveInstanceState and restored in onCreate; while true, the matching alert is not
	 * shown again.
	 */
	protected boolean hasCheckedRoot = false, hasCheckedAdb = false ;

	private Object lock ;

	/**
	 * Indexes into the FODATA string array, read by OrderChoiceItemClickListener when it trims
	 * that array to four fields.
	 */
	public static final int FO_STOCKID = 1;
	public static final int FO_DATE = 2;
	public static final int FO_STPRICE = 4;
	public static final int FO_CP = 8;

	protected DratetoDialog speedOrderDialog;

	/**
	 * Returns the Base64 text of a SHA digest of the app's signing certificate. It returns null
	 * when the lookup or hashing fails or no signature exists. A new digest is made per
	 * certificate and the result is overwritten on each pass, so with several signers the last one
	 * wins.
	 */
	protected static String getAppSignature(Context context) {
		String resultString = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES);

			for (Signature signature : packageInfo.signatures) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				Base64 base64 = new Base64();
				resultString = new String(base64.encode(messageDigest.digest()));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MSDK", "name not found:" + e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("MSDK", "no such an algorithm:" + e.toString());
		} catch (Exception e) {
			Log.e("MSDK", "exception:" + e.toString());
		}
		return resultString;
	}

	/**
	 * Popup for the current order choice; OrderChoiceItemClickListener dismisses it and sets it to
	 * null after a pick.
	 */
	DratetoDialog popupDialog;

	/**
	 * Wraps the event name and its config in the EventManager bundle format and dispatches it
	 * through doFunctionEvent.
	 */
	final void forwardOrder(String name, Bundle config) {
		Bundle b = new Bundle();
		b.putString("FunctionType", "EventManager");
		b.putString("FunctionEvent", name);
		b.putBundle("Config", config);
		doFunctionEvent(b);
	}

	/**
	 * Reports root when any of three probes hits, tried in this order: test-keys in the build
	 * tags, an existing file at a known su path, or any output line from a which su command.
	 */
	public static boolean isRooted() {
		String buildTags = android.os.Build.TAGS;

		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}

		try {
			String[] paths = { "/system/app/Superuser.apk", "/sbin/su",
					"/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
					"/data/local/bin/su", "/system/sd/xbin/su",
					"/system/bin/failsafe/su", "/data/local/su" };
			for (String path : paths) {
				if (new File(path).exists())
					return true;
			}
		} catch (Exception e1) {
		}
		try {
			String[] paths = { "/system/xbin/which su",
					"/system/bin/which su", "which su" };
			for (String path : paths) {
				// Commands run in turn; an exception from one, such as a missing which binary,
				// ends the loop and the method returns false.
				Process process = Runtime.getRuntime().exec(path);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				// The process is destroyed and its reader closed whether or not it produces output.
				try {
					if (in.readLine() != null)
						return true;
				} finally {
					if (process != null)
						process.destroy();
					in.close();
				}
			}
		} catch (Throwable t) {
		}

		return false;
	}

	/**
	 * 設定是否允許使用者截圖，並且依照boolean值設定
	 */
	protected void setScreenshotEnabled(boolean enabled) {
		// share preference
		SharePreferenceManager sp = new SharePreferenceManager(this);
		sp.loadPreference();

		// The choice is stored under two keys, each in both the shared preferences and the
		// database, before the window flag is changed.
		sp.putBoolean("screenshotOn", enabled);
		DBUtility.saveData(this, "screenshotOn", Boolean.toString(enabled));

		sp.putBoolean("ScreenshotSetting", enabled);
		DBUtility.saveData(this, "ScreenshotSetting", Boolean.toString(enabled));
		if (enabled) {
			// 清除FLAG_SECURE, 使用者可以截圖
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			// 設定FLAG_SECURE, 使用者無法截圖
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * 依照存好的Share preferences，決定使用者是否允許截圖
	 */
	protected void applyScreenshotPreference() {
		SharePreferenceManager sp = new SharePreferenceManager(this);
		sp.loadPreference();

		// The default from isScreenshotDefault() applies until SharePreferenceKey.SCREENSHOT has
		// been stored.
		boolean enabled = isScreenshotDefault();

		// Get share preference
		if (sp.contains(SharePreferenceKey.SCREENSHOT)) {
			enabled = sp.getBoolean(SharePreferenceKey.SCREENSHOT, isScreenshotDefault());
		}

		if (enabled) {
			// 清除FLAG_SECURE, 使用者可以自行截圖
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			// 使用者無法截圖
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lock = new Object();



		// When enabled, the runtime signature digest must equal the SKString resource, and an
		// empty value on either side counts as a mismatch. The alert cannot be cancelled and its
		// one button finishes the activity, while onCreate itself continues past this point.
		if(TradeImpl.accInfo.enableFakeAppValidate()){
			String signature = getAppSignature(this);
			boolean nullSignature = TextUtils.isEmpty(signature);
			String appSignature = getResources().getString(R.string.SKString);
			boolean nullappSignature = TextUtils.isEmpty(appSignature);

			if (nullSignature || nullappSignature
					|| !signature.equals(appSignature)) {
				new AlertDialog.Builder(TradeMainActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("提醒訊息")
						.setMessage(
								"請注意，已偵測本行動裝置應用程式(APP)係偽冒，請勿安裝來源不明之應用程式，即將結束！")
						.setCancelable(false)
						.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
										TradeMainActivity.this.finish();
									}
								}).show();
			}
		}

		if (getResources().getBoolean(
				R.bool.showScreenCaptureAlertDialog)) {
			showScreenCaptureAlert();
		}

		// 重建時沿用上次安檢結果
		if (savedInstanceState != null) {
			// Keys must match those written in onSaveInstanceState; missing keys leave both checks
			// unmarked.
			hasCheckedRoot = savedInstanceState.getBoolean("hasCheckRoot", false);
			hasCheckedAdb = savedInstanceState.getBoolean("hasCheckAdb", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("hasCheckRoot", hasCheckedRoot);
		outState.putBoolean("hasCheckAdb", hasCheckedAdb);
	}

	@Override
	public void addCustomList(String code, String name,
			Activity parentActivity) {
		STKItem item = new STKItem();
		item.name = name;
		item.code = code;
		// Hands the stock to the shared add-to-custom-list popup with an empty config.
		Bundle config = new Bundle();
		DratetoPopwindow.getCommonAddCustom(parentActivity, CommonInfo.function, config,
				item, false);
	}

	/**
	 * if device enable root detect and its detect as rooted phone show its
	 * will message to notify changes
	 * @param securityListener listener notified of the user's choice
	 * @return boolean - whether showed security check
	 */
	@Override
	public boolean showRootAlert(final IFunction.OnSecurityCheckListener securityListener) {
		// The root probe runs last, so its file checks and commands happen only when detection is
		// enabled and not yet marked done. Confirm reports to the listener and closes the dialog;
		// the other button reports and then ends the whole process with System.exit(0). Returns
		// true only when the dialog was shown.
		if(CommonInfo.enableRootDetect && !hasCheckedRoot && isRooted()){
			String msg = getResources().getString(R.string.root_detect_warring_message);
			String positive = getResources().getString(R.string.root_detect_positive_button);	// 確定
			String negative = getResources().getString(R.string.root_detect_negative_button);	// 取消
			new AlertDialog.Builder(TradeMainActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setTitle("提醒訊息")
					.setMessage(Html.fromHtml(msg))
					.setPositiveButton(positive,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (securityListener != null)
										securityListener.onConfirm(IFunction.OnSecurityCheckListener.Type.rootCheck);
									dialog.dismiss();
								}
							})
					.setNegativeButton(negative,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									if (securityListener != null)
										securityListener.onCancel(IFunction.OnSecurityCheckListener.Type.rootCheck);
									System.exit(0);
								}
							}).create().show();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 顯示合規的電子顯示告知視窗
	 */
	public void showScreenCaptureAlert() {

		boolean showOnlyOnce = getResources().getBoolean(
				R.bool.showOnlyOnce);
		// share preference
		SharePreferenceManager sp = new SharePreferenceManager(this);
		sp.loadPreference();
		// Only the presence of this key matters; it is written after the notice is shown.
		boolean hasShowed = sp.contains("hasShowScreenCaptureNotify");

		boolean enabled = isScreenshotDefault();

		// Get share preference
		if (sp.contains(SharePreferenceKey.SCREENSHOT)) {
			enabled = sp.getBoolean(SharePreferenceKey.SCREENSHOT, isScreenshotDefault());
		}

		// 如果使用者已允許截圖，則不顯示視窗，直接套用他的偏好

		if (!enabled && (!hasShowed || !showOnlyOnce)) { // EX: 上次設定不可截圖，還沒顯示過，仍舊顯示提示
			String msg = getResources().getString(
					R.string.msg_screen_capture_notify);
			String positive = getResources().getString(
					R.string.btn_screen_capture_notify_positive);
			String negative = getResources().getString(
					R.string.btn_screen_capture_notify_negative);

			Dialog showDialog;
			showDialog = DialogUtility.showTwoButtonAlertDialog(
					TradeMainActivity.this, "系統公告",
					Html.fromHtml(msg).toString(), positive,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button enables screenshots in both cases; the negative
							// button and cancel enable them only when the default allows it, and
							// otherwise disable them.
							if (isScreenshotDefault())
								setScreenshotEnabled(true); // 允許截圖
							else {
								setScreenshotEnabled(true);
							}
							dialog.dismiss();
						}
					}, negative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (isScreenshotDefault())
								setScreenshotEnabled(true);
							else {
								setScreenshotEnabled(false);
							}
							dialog.dismiss();
						}
					}, new Dialog.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (isScreenshotDefault())
								setScreenshotEnabled(true); // 允許截圖
							else {
								setScreenshotEnabled(false);
							}
							dialog.dismiss();
						}
					});
			// Keep user to approve the dialog 避免user 誤選取消
			showDialog.setCanceledOnTouchOutside(false);
			showDialog.show();
			// 調整寬度為螢幕寬度的70%
			showDialog
					.getWindow()
					.setLayout((int) (UICalculator.getWidth(this) * 0.7),
							WindowManager.LayoutParams.WRAP_CONTENT);
			// 表示此訊息曾經被顯示過
			sp.putBoolean("hasShowScreenCaptureNotify", true);
		} else {
			// No notice is needed, so the stored or default choice is applied directly.
			applyScreenshotPreference();
		}

	}

	/**
	 * 是否允許預設截圖
	 *
	 * @return true 允許截圖, false 不允許截圖
	 */
	protected boolean isScreenshotDefault() {
		// Subclasses override this to allow screenshots when no choice has been stored.
		return false;
	}

	/**
	 * 顯示閃電下單的Dialog
	 *
	 * @param useRemoteList
	 *            -> 傳給SpeedOrderMarket判斷可用的市場
	 *
	 */
	public DratetoDialog showSpeedOrderDialog(int useRemoteList) {
		// The dialog is built once and cached, so the markets checked with useRemoteList on the
		// first call fix the list for all later calls.
		if (speedOrderDialog == null) {
			ArrayList<String> list = new ArrayList<>();
			if (SpeedOrderMarket.hasStock(useRemoteList)) {
				list.add("證劵閃電下單");
			}

			if (SpeedOrderMarket.hasFutures(useRemoteList)) {
				list.add("期貨閃電下單");
			}

			if (SpeedOrderMarket.hasOptions(useRemoteList)) {
				list.add("選擇權閃電下單");
			}

			if (SpeedOrderMarket.hasOverSeasFutures(useRemoteList)) {
				list.add("海期閃電下單");
			}

			final String[] items = list.toArray(new String[] {});

			speedOrderDialog = DialogUtility.showCustomListAlertDialog(
					TradeMainActivity.this, "下單選擇", items, true,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							Bundle b = new Bundle();
							b.putString("FunctionType", "EventManager");

							Bundle config = new Bundle();
							// Maps the tapped label to an event and an account type: stock 0,
							// futures and options 1, overseas futures 3. An unmatched label leaves
							// FunctionEvent unset and type 0.
							int type = 0;
							if (items[position].equals("證劵閃電下單")) {
								b.putString("FunctionEvent", "StockSpeedOrder");
								type = 0;
							} else if (items[position].equals("期貨閃電下單")) {
								b.putString("FunctionEvent", "FuturesSpeedOrder");
								type = 1;
							} else if (items[position].equals("選擇權閃電下單")) {
								b.putString("FunctionEvent", "OptionSpeedOrder");
								type = 1;
							} else if (items[position].equals("海期閃電下單")) {
								b.putString("FunctionEvent", "OverSeasSpeedOrder");
								type = 3;
							}

							b.putBundle("Config", config);

							// The event fires only when an account of that type exists, otherwise
							// a no-account alert appears; the dialog closes either way.
							if (TradeImpl.account.hasAccount(type))
								doFunctionEvent(b);
							else
								DialogUtility.showSimpleAlertDialog(view.getContext(), "無可用帳號").show();
							speedOrderDialog.dismiss();
						}
					});

		}

		// Avoids showing a dialog already on screen; the same cached instance is returned to the
		// caller.
		if (!speedOrderDialog.isShowing()) {
			speedOrderDialog.show();
		}
		return speedOrderDialog;
	}

	/**
	 * if device enable usb debug detect and its detect as usb debug phone show its will message to notify changes
	 *
	 * @param securityListener listener notified of the user's choice
	 * @return whether enable usb debug doing detect
	 *
	 */
	@Override
	@SuppressWarnings("deprecation")
    public boolean showUSBDebugAlert(final IFunction.OnSecurityCheckListener securityListener){
		// Reads ADB_ENABLED from secure settings, 0 when absent. The dialog appears only when
		// detection is on, debugging is enabled and the check is not marked done, and declining
		// ends the process as in the root alert. Returns true only when the dialog was shown.
		if(CommonInfo.enableUsbDebugDetect){
			// 檢測debug mode 
			boolean adbEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
			
			if (!hasCheckedAdb && adbEnabled){
				String msg = getResources().getString(R.string.usb_debug_warring_message);
				String positive = getResources().getString(R.string.usb_debug_positive_button);	// 確定
				String negative = getResources().getString(R.string.usb_debug_negative_button);	// 取消
				new AlertDialog.Builder(TradeMainActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.setTitle("提醒訊息")
						.setMessage(Html.fromHtml(msg))
						.setPositiveButton(positive,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (securityListener != null)
											securityListener.onConfirm(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
										dialog.dismiss();
									}
								})
						.setNegativeButton(negative,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										if (securityListener != null)
											securityListener.onCancel(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
										System.exit(0);
									}
								}).create().show();
				return true;
			}
		}

		return false;
	}
}
