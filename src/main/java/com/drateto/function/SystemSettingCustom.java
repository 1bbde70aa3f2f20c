/*
 * Builds a settings screen as a vertical list of rows, one per feature code, and routes taps on
 * each row to a dialog, a preference toggle, the dialer or an event sent to the host. onCreate
 * assembles paired label and code lists from config properties and login state. onCreateView sets
 * up the action bar and calls createItem, which inflates each row, tags it with its code and gives
 * it a switch, a mode selector, a hint text or a more arrow. Toggles and dialogs save values to
 * both SharePreferenceManager and DBUtility. Hint texts change through what-3 messages posted to
 * the handler, which finds the hint view by its MODE-based tag. The scroll position is saved in
 * onPause and restored in onResume.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.network.ManualIPSettingDialog;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.SystemSettingMode;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shares the row lists, the SystemSettingMode lookup and the phone-edit flags across its methods.
 * onCreate must run before onCreateView, because createItem walks the lists filled there and uses
 * the sizes that loadRes reads.
 */
public class SystemSettingCustom extends BaseFragment {
	private final String TAG = "SystemSettingCustom";
	private final boolean DEBUG = false;
	/**
	 * What-codes for the handler below; code 3, which updates a row hint, is used as a bare
	 * literal throughout the class.
	 */
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_PROGRESS_ON = 2;
	private int currentCommand = -999;
	/**
	 * Maps each row code to its label. It is filled at the end of onCreate and read by onClick for
	 * dialog titles and event labels; if a code appears twice, the label added last wins.
	 */
	private HashMap<String, String> hAppName = null;
	/**
	 * Labels and codes are parallel lists: index i of one always pairs with index i of the other,
	 * so every insertion in onCreate touches both at the same position.
	 */
	private ArrayList<String> appName = new ArrayList<String>();
	private ArrayList<String> appCode = new ArrayList<String>();
	/**
	 * Created in createItem and read later by the CSTel click, so clicks rely on the view having
	 * been built first.
	 */
	private SystemSettingMode mode;
	private View actionbar = null;
	/**
	 * Entries of CHARGE_TYPE split on commas; createItem picks entry 0 to 5 by the stored charge
	 * type.
	 */
	private String[] mChargeType;
	protected View rootView = null;
	private DratetoActionBarButton back;
	private DratetoTextView title;
	private DratetoActionBarButton btnRight;
	private ObservableScrollView scrollView = null;
	private LinearLayout main = null;
	/**
	 * Text sizes and colour read by loadRes from resources; they must be loaded before createItem
	 * uses them.
	 */
	private int MAIN_TEXT_SIZE;
	private int HINT_TEXT_SIZE;
	private int COLOR_NEW_HINT;
	/**
	 * Vertical scroll offset captured in onPause and reapplied in onResume, so coming back to this
	 * screen keeps the list where it was; it starts at 0 in onCreate.
	 */
	private int userScrollYPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.configProperties = CommonUtility.getConfigProperties(hostActivity);
		this.messageProperties = CommonUtility.getMessageProperties(hostActivity);

		// Names and codes come as two comma-separated config strings matched by position, so the
		// third name labels the third code; the names list needs at least as many entries as the
		// codes list.
		String[] appName = configProperties.getProperty("APP_SET_Name", "").split(",");
		String[] appCode = configProperties.getProperty("APP_SET_Code", "").split(",");
		
		
		for (int i = 0; i < appCode.length; i++)
		{
			// The fingerprint-account row is kept only when a user is logged in, the device
			// supports fingerprints and a finger is registered. Otherwise both its name and its
			// code are skipped, which keeps the lists aligned.
			if (appCode[i].equals("FingerTouchAccount") && (!TradeImpl.login.isLogin() || !TradeImpl.other.isFingerprintSupport() || !TradeImpl.other.hasRegisteredFinger()))
			{
				continue;
			}
			// SystemSettingCustom.this is needed because the local arrays shadow the fields of the
			// same name.
			SystemSettingCustom.this.appName.add(appName[i]);
			SystemSettingCustom.this.appCode.add(appCode[i]);
		}

		// A login web page row is appended only when the back-end data holds a non-empty login
		// URL; its click reads the same URL again at tap time.
		String loginwUrl = FlowManager.getInstance().getBackData().getLoginWebUrl();
		if (loginwUrl != null && !loginwUrl.equals(""))
		{
			this.appName.add(getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_LOGIN_HTML",""));
			this.appCode.add("LoginHtml");
		}

		// For product type 100003 a privacy policy row is appended unless the raw code string
		// already contains PrivacyPolicy. This is a substring test on the whole config text, not a
		// match against each code.
		if(CommonInfo.productType == 100003)
		{
			if(!configProperties.getProperty("APP_SET_Code", "").contains("PrivacyPolicy"))
			{
				this.appName.add("隱私權條款");
				this.appCode.add(SharePreferenceKey.PRIVACYPOLICY);
			}
		}
		
		// For the FBS product the theme row is inserted at index 0 of both lists, so it shows
		// first and the pairing stays intact.
		if(CommonInfo.prodID.equals("FBS"))
		{
			this.appName.add(0,"首頁樣式設定");
			this.appCode.add(0,"FBSChangeTheme");
		}

		// The name map is built after all additions, so it also covers the appended and inserted
		// rows.
		this.hAppName = new HashMap<String, String>();
		String[] appName_tmp = new String[this.appName.size()];
		String[] appCode_tmp = new String[this.appName.size()];
		for (int i = 0; i < appCode_tmp.length; i++)
		{
			appName_tmp[i] = this.appName.get(i);
			appCode_tmp[i] = this.appCode.get(i);
			this.hAppName.put(appCode_tmp[i], appName_tmp[i]);
		}

		// An empty config value still gives one empty entry, because splitting an empty string
		// yields an array of length one.
		mChargeType = configProperties.getProperty("CHARGE_TYPE", "").split(",");
		
		userScrollYPosition = 0;

		// Resource sizes are read at creation time, ahead of onCreateView and createItem, which
		// need them.
		loadRes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		host.setBottomMenuEnable(true);

		// The action bar uses a custom view. Back pops this fragment off the stack, the title is
		// centred, and a long press on the title is handled by a ManualIPSettingDialog listener.
		actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
		back.setText(getMessageProperties(hostActivity).getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		btnRight = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_right);
		title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
		title.setTextSize(UICalculator.getRatioWidth(hostActivity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_TITLE", ""));
		title.setOnLongClickListener(new ManualIPSettingDialog(hostActivity));

		// Passing DISPLAY_SHOW_CUSTOM alone turns off the other display options, so only the
		// inflated view shows in the bar.
		actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar().setCustomView(actionbar);


		// The root and the list container are both set to black; createItem then adds one row per
		// code into main.
		rootView = inflater.inflate(R.layout.fragment_system_setting_custom, container, false);
		rootView.setBackgroundColor(Color.BLACK);
		scrollView = (ObservableScrollView) rootView.findViewById(R.id.systemSettingScrollView);
		main = (LinearLayout) rootView.findViewById(R.id.systemSettingMain);
		main.setBackgroundColor(Color.BLACK);

		createItem(inflater, container);

		return rootView;
	}

	/**
	 * One listener shared by every row. The row's tag, set in createItem to its code, decides the
	 * action. Exact matches are tested before the substring tests for SecuritiesTel:, CSCenter and
	 * CertificationNoticeMessage, and a code that matches no branch does nothing.
	 */
	View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			final String backEndName = (String)v.getTag();

			// The securities hook sees every tap first; when it reports the tap as handled, none
			// of the branches below run.
			if(TradeImpl.other.doSecuritiesAction(hostActivity, TAG, "onMenuItemClick", backEndName)) {
				return;
			}

			// Event requests all share one shape: FunctionType EventManager, a FunctionEvent
			// naming the target, and an optional Config bundle, handed to host.doFunctionEvent.
			// Here Config only carries the IsFromSetting flag.
			if (backEndName.equals("ShowMode"))
			{
				Bundle args = new Bundle();
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "ShowMode");
				Bundle fromMain = new Bundle();
				fromMain.putBoolean("IsFromSetting", true);
				args.putBundle("Config", fromMain);
				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("CSTel"))
			{
				// Dials the stored service number, falling back to the mode default for index 0
				// when nothing is stored. It then writes the number back under both SERVICE_TEL
				// and CSTel, in preferences and in the database, so either key reads the same
				// value.
				SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
				mSpManager.loadPreference();
				String defaultValue = mode.getDefault(0, hostActivity);
				String number = mSpManager.getString("CSTel", defaultValue);

				PhoneUtility.dialPhone(hostActivity, number);
				mSpManager.putString("SERVICE_TEL", number);
				
				DBUtility.saveData(hostActivity, "SERVICE_TEL", number);
				mSpManager.putString("CSTel", number);
				
				DBUtility.saveData(hostActivity, "CSTel", number);
			}
			else if (backEndName.equals("OrderTel"))
			{
				// Builds a one-field phone entry dialog; the field width is the screen width less
				// two ratio-based margins of 40 and 30 units.
				LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View dialogView = inflater.inflate(R.layout.item_phone_setting, null);
				((DratetoEditText)dialogView.findViewById(R.id.editText)).getLayoutParams().width = (int)(UICalculator.getWidth(hostActivity) -
						UICalculator.getRatioWidth(hostActivity, 40) - UICalculator.getRatioWidth(hostActivity, 30));
				((DratetoEditText)dialogView.findViewById(R.id.editText)).setHint(getMessageProperties(hostActivity).
						getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
				((DratetoEditText)dialogView.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {

					// setTeleEdit stops the filter from looping. A user edit sets it and stores
					// the filtered text, and afterTextChanged writes that text back. The write
					// fires this method again, which clears the flag, so the second
					// afterTextChanged leaves the text alone. Clearing the field also resets the
					// flag.
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (TextUtils.isEmpty(s.toString())) {
							setTeleEdit = false;
						} else if (setTeleEdit == false) {
							setTeleEdit = true;
							inputString1 = s.toString();
							// The filter applies the KEY_IN_RULE8 and INPUT_RULE8 config rules,
							// read fresh from the config properties on each edit.
							inputString1 = CheckEditText.editTextFilter(inputString1, CommonUtility.getConfigProperties(hostActivity).getProperty("KEY_IN_RULE8"), CommonUtility.getConfigProperties(hostActivity).getProperty("INPUT_RULE8"));
						} else {
							setTeleEdit = false;
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Replaces the whole content with the filtered text and moves the caret to
						// its end.
						if (setTeleEdit) {
							s.replace(0, s.toString().length(), inputString1);
							((DratetoEditText) dialogView.findViewById(R.id.editText)).setSelection(inputString1.length());
						}
					}
				});
				// The dialog title is this row's label, so OrderTel must be present in hAppName;
				// toString on a missing label would throw here.
				DialogUtility.showTwoButtonViewDialog(hostActivity, hAppName.get("OrderTel").toString(), dialogView,
						getMessageProperties(hostActivity).getProperty("CONFIRM", ""), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The progress dialog opened here is closed by the handler when it
						// processes the what-3 message. arg1 1 makes setHint update the hint
						// tagged 1hint with the typed text.
						dialog.dismiss();
						host.showProgressDialog();
						Message msg = Message.obtain();
						msg.what = 3;
						msg.arg1 = 1;
						msg.obj = ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString();

						handler.sendMessage(msg);

                        // The typed number is saved under ORDER_TEL and OrderTel, each in both
                        // preferences and the database.
                        SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
                        mSpManager.loadPreference();
                        mSpManager.putString("ORDER_TEL", (String) msg.obj);
                        DBUtility.saveData(hostActivity, "ORDER_TEL", (String) msg.obj);

                        mSpManager.putString("OrderTel", (String) msg.obj);
                        DBUtility.saveData(hostActivity, "OrderTel", (String) msg.obj);
					}
				},
				getMessageProperties(hostActivity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}

				})
				.show();
			}
			else if (backEndName.equals("SaleTel"))
			{
				// Same flow as OrderTel, with arg1 2 and the SaleTel key. It shares setTeleEdit
				// with the OrderTel watcher but keeps its own filtered text in inputString2.
				LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View dialogView = inflater.inflate(R.layout.item_phone_setting, null);
				((DratetoEditText)dialogView.findViewById(R.id.editText)).getLayoutParams().width = (int)(UICalculator.getWidth(hostActivity) -
						UICalculator.getRatioWidth(hostActivity, 40) - UICalculator.getRatioWidth(hostActivity, 30));
				((DratetoEditText)dialogView.findViewById(R.id.editText)).setHint(getMessageProperties(hostActivity).
						getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
				((DratetoEditText)dialogView.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (TextUtils.isEmpty(s.toString())) {
							setTeleEdit = false;
						} else if (setTeleEdit == false) {
							setTeleEdit = true;
							inputString2 = s.toString();
							inputString2 = CheckEditText.editTextFilter(inputString2, CommonUtility.getConfigProperties(hostActivity).getProperty("KEY_IN_RULE8"), CommonUtility.getConfigProperties(hostActivity).getProperty("INPUT_RULE8"));
						} else {
							setTeleEdit = false;
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (setTeleEdit) {
							s.replace(0, s.toString().length(), inputString2);
							((DratetoEditText) dialogView.findViewById(R.id.editText)).setSelection(inputString2.length());
						}
					}
				});
				DialogUtility.showTwoButtonViewDialog(hostActivity, hAppName.get("SaleTel").toString(), dialogView,
						getMessageProperties(hostActivity).getProperty("CONFIRM", ""), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						host.showProgressDialog();
						Message msg = Message.obtain();
						msg.what = 3;
						msg.arg1 = 2;
						msg.obj = ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString();

						handler.sendMessage(msg);

                        SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
                        mSpManager.loadPreference();
                        mSpManager.putString("SaleTel", (String) msg.obj);
                        DBUtility.saveData(hostActivity, "SaleTel", (String) msg.obj);

                        mSpManager.putString("SaleTel", (String) msg.obj);
                        DBUtility.saveData(hostActivity, "SaleTel", (String) msg.obj);
					}
				},
				getMessageProperties(hostActivity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}

				})
				.show();
			}
			else if (backEndName.equals("OfflinePushSetting"))
			{
				// Taps on switch rows like this one only show a description; the toggle itself is
				// the SwitchButton that createItem adds to the row.
				DialogUtility.showOneButtonAlertDialog(
						hostActivity,
						-999,
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"),
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", ""),
						getMessageProperties(hostActivity).getProperty("CLOSE", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								arg0.dismiss();
							}
						},
						true).show();
			}
			else if (backEndName.equals("PushMessageSetting"))
			{
				// functionName carries the row label and functionID the code, both passed on to
				// whatever handles the event.
				Bundle args = new Bundle();
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "PushMessageSetting");
				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", hAppName.get(backEndName).toString());
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);
				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("DownloadSystem"))
			{
				// On confirm, records the running version under the DownloadSystem key, opens the
				// update URL with ACTION_VIEW and ends the process with System.exit.
				DialogUtility.showTwoButtonAlertDialog(
						hostActivity,
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_DOWNLOAD_NEWEST_VERSION_MESSAGE", ""),
						getMessageProperties(hostActivity).getProperty("CONFIRM", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
								mSpManager.loadPreference();
								mSpManager.putString(backEndName, CommonInfo.getVersionName());

								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getVersionUpdateUrl(hostActivity)));
								startActivity(intent);
								System.exit(0);
								hostActivity.finish();
							}
						},
						getMessageProperties(hostActivity).getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}).show();
			}
			else if (backEndName.equals("Phone"))
			{
				// Config is put twice. The second putBundle replaces the first under the same key,
				// so only fromMain reaches the host.
				Bundle args = new Bundle();
				args.putBundle("Config", arguments);
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "Phone");
				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", hAppName.get(backEndName).toString());
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);
				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("OrderSetup"))
			{
				// Opens the order setup drop-down anchored to the root view instead of sending an
				// event.
				TradeImpl.order.showAsDropDownForOrderSetup(hostActivity, rootView);
			}
			else if (backEndName.equals("Screen"))
			{
				DialogUtility.showOneButtonAlertDialog(
						hostActivity,
						-999,
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"),
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_SCREEN_MODE_DESCRIPTION", ""),
						getMessageProperties(hostActivity).getProperty("CLOSE", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								arg0.dismiss();
							}
						},
						true).show();
			}
			else if (backEndName.equals("Charge"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "Charge");

				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", hAppName.get(backEndName).toString());
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("FinanceListColumn"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "FinanceListColumn");

				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", hAppName.get(backEndName).toString());
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("FinanceInOut"))
			{
				DialogUtility.showOneButtonAlertDialog(
						hostActivity,
						-999,
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"),
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_IN_OUT_DESCRIPTION", ""),
						getMessageProperties(hostActivity).getProperty("CLOSE", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								arg0.dismiss();
							}
						},
						true).show();
			}
			else if (backEndName.equals("FinanceKBar"))
			{
				DialogUtility.showOneButtonAlertDialog(
						hostActivity,
						-999,
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", ""),
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_KBAR_DESCRIPTION", ""),
						getMessageProperties(hostActivity).getProperty("CLOSE", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								arg0.dismiss();
							}
						},
						true).show();
			}
			else if (backEndName.equals("MobileAuthorize"))
			{
				// Sets the shared static flag before dispatching the event, so code reached
				// through the event can read it.
				AppInfo.isFromeSystemSettingToAuthorize = true;

				Bundle args = new Bundle();
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "MobileAuthorize");
				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", hAppName.get(backEndName).toString());
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);
				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("InvestUnrealizeColumn"))
			{
				// These two column events carry no Config bundle.
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "InvestUnrealizeColumn");

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("InvestRealizeColumn"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "InvestRealizeColumn");

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("PATENT"))
			{
				// PATENT takes its label from the message properties keyed by the code itself, not
				// from hAppName.
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", backEndName);

				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", getMessageProperties(hostActivity).getProperty(backEndName));
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("L_MB_MTK1") || backEndName.equals("L_MB_"+ CommonInfo.prodID +"1"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "L_MB_MTK1");

				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", getMessageProperties(hostActivity).getProperty("L_MB_MTK1"));
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("L_MB_MTK2") || backEndName.equals("L_MB_"+ CommonInfo.prodID +"2"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "L_MB_MTK2");

				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", getMessageProperties(hostActivity).getProperty("L_MB_MTK2"));
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("SYSTEM_VERSION"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "SYSTEM_VERSION");

				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", getMessageProperties(hostActivity).getProperty("SYSTEM_VERSION"));
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("OfflinePushDescription"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "OfflinePushDescription");

				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", getMessageProperties(hostActivity).getProperty("OfflinePushDescription"));
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("FlashingItemNameSetting"))
			{
				DialogUtility.showOneButtonAlertDialog(
						hostActivity,
						-999,
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", ""),
						getMessageProperties(hostActivity).getProperty("FLASHING_NAME_COLUMN_DESCRIPTION", ""),
						getMessageProperties(hostActivity).getProperty("CLOSE", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								arg0.dismiss();
							}
						},
						true).show();
			}
			else if (backEndName.equals("StockDescriptionTagSetting"))
			{
				DialogUtility.showOneButtonAlertDialog(
						hostActivity,
						-999,
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"),
						getMessageProperties(hostActivity).getProperty("STOCK_DESCRIPTION_TAG_DESCRIPTION", ""),
						getMessageProperties(hostActivity).getProperty("CLOSE", ""),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								arg0.dismiss();
							}
						},
						true).show();
			}
			else if (backEndName.equals("ActiveBack"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "ActiveBack");

				Bundle fromMain = new Bundle();
				// Unlike most branches, the label is passed without toString, so a missing label
				// goes through as null instead of throwing here.
				fromMain.putString("functionName", hAppName.get(backEndName));
				fromMain.putString("functionID", backEndName);
				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("LoginHtml"))
			{
				// Reads the login URL again at tap time and sends it with the row title as a
				// two-item Param array under the SECURITIES_NOTIFICATION event.
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "SECURITIES_NOTIFICATION");

				Bundle fromMain = new Bundle();
				fromMain.putStringArray("Param", new String[] {
						FlowManager.getInstance().getBackData().getLoginWebUrl(),
						getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_LOGIN_HTML","")
				});

				args.putBundle("Config", fromMain);

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("FingerTouchAccount"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "FingerTouchAccount");

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals(SharePreferenceKey.SECURITIES_DECLARATION))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", SharePreferenceKey.SECURITIES_DECLARATION);
				args.putBundle("Config", new Bundle());

				host.doFunctionEvent(args);
			}
			else if (backEndName.indexOf("SecuritiesTel:") > -1)
			{
				String number = backEndName.substring(backEndName.indexOf("0"));

				if (PhoneUtility.isPhone(hostActivity))
				{
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
					startActivity(intent);
				}
				else
				{
					ToastUtility.showMessage(
							hostActivity,
							CommonUtility.getMessageProperties(hostActivity).getProperty("NO_TEL_MSG", "您目前的裝置無法使用此功能。"));
				}
			}
			else if (backEndName.indexOf("CSCenter") > -1)
			{
				Bundle args = new Bundle();
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "CSCenter");
				Bundle fromMain = new Bundle();
				fromMain.putString("functionName", hAppName.get("CSCenter"));
				fromMain.putString("functionID", "CSCenter");
				args.putBundle("Config", fromMain);
				host.doFunctionEvent(args);
			}
			else if (backEndName.equals(SharePreferenceKey.PRIVACYPOLICY))
			{
				if(!AppInfo.privacypolicyUrl.isEmpty())
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(AppInfo.privacypolicyUrl));
					startActivity(intent);
				}
			}
			else if (backEndName.equals("WatchTradeAccount"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "WatchTradeAccount");

				host.doFunctionEvent(args);
			}
			else if ("WEARSUPPORTCHECK".equals(backEndName))
			{
				if(TeleCharge.isPromptCharge())
				{
					new AlertDialog.Builder(hostActivity)
							.setTitle(messageProperties.getProperty("MSG_NOTIFICATION"))
							.setMessage(messageProperties.getProperty("TO_SAY_CHARGE"))
							.setPositiveButton(messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									OpenUrl("http://www.android.com/wear/check/");
								}

							}).setNegativeButton(messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})


							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							})
							.show();
				}
				else
				{
					OpenUrl("http://www.android.com/wear/check/");
				}
			}
			else if(backEndName.contains("CertificationNoticeMessage"))
			{
				Bundle args = new Bundle();

				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "CertificationNoticeMessage");

				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("AutoLogout"))
			{
				Bundle args = new Bundle();
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "AutoLogout");
				host.doFunctionEvent(args);
			}
			else if (backEndName.equals("FBSChangeTheme"))
			{
				Bundle args = new Bundle();
				args.putString("FunctionType", "EventManager");
				args.putString("FunctionEvent", "FBSChangeTheme");
				host.doFunctionEvent(args);
			}

		}
	};

	/**
	 * Opens a URL with ACTION_VIEW through the host activity, leaving the choice of app to the
	 * system.
	 */
	private void OpenUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		hostActivity.startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	/**
	 * Back pops this fragment and consumes the key; every other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				getFragmentManager().popBackStack();
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Restores the offset saved in onPause once the scroll view can take it, then registers
		// back, title and right button, in that order, for the tips checked under the
		// SystemSettingCustom key.
		scrollView.scrollToWhenAvailable(userScrollYPosition);

		tipsViewList = new ArrayList<View>();
		tipsViewList.add(0,back);
		tipsViewList.add(1,title);
		tipsViewList.add(2,btnRight);
		checkTips("SystemSettingCustom");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saved here so onResume can restore it; the offset lives only in this field and is not
		// written to the saved instance state.
		userScrollYPosition = scrollView.getScrollY();
	}



	/**
	 * Shared by the OrderTel and SaleTel watchers; true means the next afterTextChanged must write
	 * the filtered text back.
	 */
	private boolean setTeleEdit = false;

	/**
	 * Filtered phone text for the OrderTel and SaleTel dialogs, respectively.
	 */
	private String inputString1;
	private String inputString2;

	/**
	 * What 1 and 2 close or open the progress dialog; what 3 changes a row hint, with arg1 naming
	 * the row by its MODE, obj holding the text, and arg2 2 asking for the wider hint. Any other
	 * code returns false, so this callback leaves the message unhandled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PROGRESS_OFF:
				host.dismissProgressDialog();
				break;

			case HANDLER_PROGRESS_ON:
				host.showProgressDialog();
				break;

			// The progress dialog is closed after every hint update, which pairs with the one
			// opened by the confirm buttons of the phone dialogs.
			case 3:
				if(msg.arg2 ==2)
				{
					setHint(msg.arg1,msg.arg2, (String) msg.obj);
				}
				else
					setHint(msg.arg1, (String) msg.obj);

				host.dismissProgressDialog();
				break;

			default:
				return false;
			}

			return true;
		}
	});

	/**
	 * Builds one row per code, in list order. Each row's hint is tagged MODE + hint and its right
	 * area MODE + rightLayout, with MODE from SystemSettingMode.getMODE. setHint and the show-mode
	 * handlers find views by these tags, so two codes with the same MODE would share lookups.
	 */
	private void createItem(LayoutInflater inflater, ViewGroup container)
	{
		// Kept in a field because the CSTel click reads its defaults later.
		mode = new SystemSettingMode();

		for (int count = 0; count < appName.size(); count++)
		{
			String tagFormat = appCode.get(count);
			final int MODE = mode.getMODE(tagFormat);

			final View temp = inflater.inflate(R.layout.system_setting_custom_item, container, false);

			LinearLayout left = (LinearLayout) temp.findViewById(R.id.left);
			TextView itemName = ((TextView) temp.findViewById(R.id.item));
			// The label is given three quarters of the screen width minus a ratio margin of 10,
			// for example 810 pixels less that margin on a 1080-pixel-wide screen.
			UICalculator.setAutoText(
					itemName,
					appName.get(count),
					((int)(UICalculator.getWidth(hostActivity) * 3.0f / 4.0f - (UICalculator.getRatioWidth(hostActivity, 10)))),
					UICalculator.getRatioWidth(hostActivity, MAIN_TEXT_SIZE, true),
					Color.WHITE);

			TextView hint = ((TextView) temp.findViewById(R.id.hint));
			hint.setTag(MODE + "hint");

			LinearLayout right = ((LinearLayout) temp.findViewById(R.id.right));
			right.setTag(MODE + "rightLayout");
			LinearLayout dratetoSwitch = (LinearLayout) temp.findViewById(R.id.clickLayout);
			ImageView new_note = (ImageView) temp.findViewById(R.id.new_note);

			// items shown with an on/off switch instead of the "more" arrow
			boolean isSwitchItem = tagFormat.equals("Screen") || tagFormat.equals("FinanceInOut") || tagFormat.equals("FinanceKBar") || tagFormat.equals("OfflinePushSetting") || tagFormat.equals("FlashingItemNameSetting") || tagFormat.equals("StockDescriptionTagSetting") || tagFormat.equals("CommunityShare") || tagFormat.equals("CloudListSetting") || tagFormat.equals("ScreenshotSetting") || tagFormat.equalsIgnoreCase("VARMODE");
			// Switch rows start from the mode default, replaced by the boolean stored under the
			// code; if reading the stored value throws, the default is written back and used.
			if (isSwitchItem)
			{
				SwitchButton mSwitch = new SwitchButton(hostActivity);
				mSwitch.createLayout();
				mSwitch.setTag(MODE + "switchButton");
				mSwitch.setGravity(android.view.Gravity.CENTER);

                boolean defaultStatus_B = mode.getDefault_Bool(MODE, hostActivity);
                SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
                mSpManager.loadPreference();
				try {
					defaultStatus_B = mSpManager.getBoolean(tagFormat,
							defaultStatus_B);
				}
				catch (Exception exception)
				{
					mSpManager.putBoolean(tagFormat,
							defaultStatus_B);
				}

                if (defaultStatus_B)
                {
					mSwitch.switchON();
                }
                else
                {
					mSwitch.switchOFF();
                }

				// Each switch branch posts its first hint text to the handler with a row number in
				// arg1. sendMessage only queues the message, so it is handled after later steps of
				// this loop have added the row to main, provided the handler runs on this thread.
				if (tagFormat.equals("Screen"))
				{
                    final String temp_TagFormat = tagFormat;

                    String screenStatus = null;
                    if (!mSpManager.getBoolean(temp_TagFormat, mode.getDefault_Bool(MODE, hostActivity)))
                    {
                        screenStatus = getMessageProperties(hostActivity).getProperty("SCREEN_MODE_OFF", "");
                    }
                    else
                    {
                        screenStatus = getMessageProperties(hostActivity).getProperty("SCREEN_MODE_ON", "");
                    }
                    final Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 7;
                    msg.obj = screenStatus;

                    handler.sendMessage(msg);

                    mSwitch.setOnCheckedChangeListener(new SystemSettingCustom$2(SystemSettingCustom.this, temp_TagFormat, mSwitch));

                }
                else if (tagFormat.equals("OfflinePushSetting"))
                {
                    final Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 3; // 要改值的相對位子
                    if (mSpManager.getBoolean("OfflinePushSetting", mode.getDefault_Bool(MODE, hostActivity)))
                    {
                        msg.obj = getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_ON");
                    }
                    else
                    {
                        msg.obj = getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_OFF");
                    }

                    handler.sendMessage(msg);

                    final String temp_TagFormat = tagFormat;

					mSwitch.setOnCheckedChangeListener(new SystemSettingCustom$3(SystemSettingCustom.this, temp_TagFormat, mSwitch));

				}
				else if (tagFormat.equals("FinanceInOut"))
				{
					// FinanceInOut, FinanceKBar and FlashingItemNameSetting follow the same
					// pattern, each with its own row number and its own ON and OFF text keys.
					final Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = 10;
					if (mSpManager.getBoolean("FinanceInOut", mode.getDefault_Bool(MODE, hostActivity)))
					{
						msg.obj = getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
					}
					else
					{
						msg.obj = getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
					}

					handler.sendMessage(msg);

					final String temp_TagFormat = tagFormat;

					mSwitch.setOnCheckedChangeListener(new SystemSettingCustom$4(SystemSettingCustom.this, temp_TagFormat, mSwitch));

				}
				else if (tagFormat.equals("FinanceKBar"))
				{
					final Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = 11;
					if (mSpManager.getBoolean("FinanceKBar", mode.getDefault_Bool(MODE, hostActivity)))
					{
						msg.obj = getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
					}
					else
					{
						msg.obj = getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
					}

					handler.sendMessage(msg);

					final String temp_TagFormat = tagFormat;

					mSwitch.setOnCheckedChangeListener(new SystemSettingCustom$5(SystemSettingCustom.this, temp_TagFormat, mSwitch));

				}
				else if (tagFormat.equals("StockDescriptionTagSetting"))
				{
					final Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = 16;
					if (mSpManager.getBoolean("StockDescriptionTagSetting", mode.getDefault_Bool(MODE, hostActivity)))
					{
						msg.obj = getMessageProperties(hostActivity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_ON", "");
					}
					else
					{
						msg.obj = getMessageProperties(hostActivity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
					}

					handler.sendMessage(msg);

					final String temp_TagFormat = tagFormat;

					// Turning the tag setting on asks for confirmation first. Confirm saves true
					// and shows the ON text; the cancel button or dismissing the dialog flips the
					// switch back off, saves false and shows the OFF text. Turning it off saves
					// false with no dialog.
					mSwitch.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener()
					{
						@Override
						public void onSwitchChanged(boolean isChecked)
						{
							if (isChecked == true)
							{
								DialogUtility.showTwoButtonAlertDialog(
										hostActivity,
										getMessageProperties(hostActivity).getProperty("STOCK_DESCRIPTION_TAG_DESCRIPTION", ""),
										getMessageProperties(hostActivity).getProperty("CONFIRM"),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();

												saveStatus(temp_TagFormat, true);

												Message msg = Message.obtain();
												msg.what = 3;
												msg.arg1 = 16;
												msg.obj = getMessageProperties(hostActivity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_ON", "");

												handler.sendMessage(msg);
											}
										},
										getMessageProperties(hostActivity).getProperty("CANCEL"),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();

												// The switch has to be turned back here because it
												// already shows on while the dialog is open.
												mSwitch.switchOFF();
												saveStatus(temp_TagFormat, false);

												Message msg = Message.obtain();
												msg.what = 3;
												msg.arg1 = 16;
												msg.obj = getMessageProperties(hostActivity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");

												handler.sendMessage(msg);
											}
										},
										new DialogInterface.OnCancelListener()
										{
											@Override
											public void onCancel(DialogInterface dialog)
											{
												dialog.dismiss();

												mSwitch.switchOFF();
												saveStatus(temp_TagFormat, false);

												Message msg = Message.obtain();
												msg.what = 3;
												msg.arg1 = 16;
												msg.obj = getMessageProperties(hostActivity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");

												handler.sendMessage(msg);
											}
										}).show();
							}
							else
							{
								saveStatus(temp_TagFormat, false);

								Message msg = Message.obtain();
								msg.what = 3;
								msg.arg1 = 16;
								msg.obj = getMessageProperties(hostActivity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");

								handler.sendMessage(msg);
							}
						}
					});

				}
				else if (tagFormat.equals("CloudListSetting"))
				{
					// This hint holds both the on and off descriptions as one two-line text, so
					// arg2 2 asks setHint for the wider area. The stored value does not change the
					// text.
					final Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = 30;
					msg.arg2 = 2;
					mSpManager.getBoolean("CloudListSetting", mode.getDefault_Bool(MODE, hostActivity));
					String text = "開啟，" + getMessageProperties(hostActivity).getProperty("CLOUD_LIST_SETTING_ON", "")
							+ "\r\n關閉，" + getMessageProperties(hostActivity).getProperty("CLOUD_LIST_SETTING_OFF", "");
					msg.obj = text;
					handler.sendMessage(msg);
					final String temp_TagFormat = tagFormat;

					mSwitch.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener()
					{
						@Override
						public void onSwitchChanged(boolean isChecked)
						{
							// Each toggle writes two keys, CloudListEnable and the row code,
							// always with the same value.
							String SETTINGKEY = "CloudListEnable";
							if (isChecked == true)
							{
								saveStatus(SETTINGKEY, true);
								saveStatus(temp_TagFormat, true);
							}
							else
							{
								saveStatus(SETTINGKEY, false);
								saveStatus(temp_TagFormat, false);
							}
						}
					});

				}
				else if (tagFormat.equals("FlashingItemNameSetting"))
				{
					final Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = 13;
					if (mSpManager.getBoolean("FlashingItemNameSetting", mode.getDefault_Bool(MODE, hostActivity)))
					{
						msg.obj = getMessageProperties(hostActivity).getProperty("FLASHING_NAME_COLUMN_ON", "");
					}
					else
					{
						msg.obj = getMessageProperties(hostActivity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
					}

					handler.sendMessage(msg);

					final String temp_TagFormat = tagFormat;

					mSwitch.setOnCheckedChangeListener(new SystemSettingCustom$8(SystemSettingCustom.this, temp_TagFormat, mSwitch));
				}
				else if (tagFormat.equals("CommunityShare")) {
					// Shows the new badge at a tenth of the screen width and hides the hint; the
					// label gets a minimum height of 32 ratio units and is centred vertically.
					new_note.setVisibility(View.VISIBLE);
					new_note.setImageResource(R.drawable.ic_newnote);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) new_note.getLayoutParams();
					param.width = (int) UICalculator.getWidth(hostActivity) / 10;
					new_note.setLayoutParams(param);
					hint.setVisibility(View.GONE);
					itemName.setMinHeight((int) UICalculator.getRatioWidth(hostActivity, 32));
					itemName.setGravity(Gravity.CENTER_VERTICAL);
					mSwitch.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
						@Override
						public void onSwitchChanged(boolean isChecked) {
							// Writes the COMMUNITY_SHARE key and adds or removes the share view on
							// the host right away.
							SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
							mSpManager.loadPreference();
							mSpManager.putBoolean(SharePreferenceKey.COMMUNITY_SHARE, isChecked);
							if (isChecked) {
								host.addShareView();
							} else {
								host.removeShareView();
							}
						}
					});
				} else if (tagFormat.equalsIgnoreCase("VARMODE")) {
					// VARMODE rows get both their listener and their start state from
					// setupVarCheckSwitch.
					setupVarCheckSwitch(hint, new_note, mSwitch, tagFormat, handler, temp);
				} else if (tagFormat.equals("ScreenshotSetting")) {
					final Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = 36;
					if (mSpManager.getBoolean(SharePreferenceKey.SCREENSHOT, mode.getDefault_Bool(MODE, hostActivity))) {
						msg.obj = getMessageProperties(hostActivity).getProperty("SCREENSHOT_ON", "");
					} else {
						msg.obj = getMessageProperties(hostActivity).getProperty("SCREENSHOT_OFF", "");
					}
					handler.sendMessage(msg);
					final String temp_TagFormat = tagFormat;

					mSwitch.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
						@Override
						public void onSwitchChanged(boolean isChecked) {
							Message message = Message.obtain();
							message.what = 3;
							message.arg1 = 36;
							// Allowing screenshots clears FLAG_SECURE on the host window; turning
							// it off sets FLAG_SECURE, which blocks screenshots of that window.
							// Both saved keys get the same value, and the hint of row 36 is
							// updated.
							if (isChecked == true) {
								saveStatus("screenshotOn", true);
								saveStatus(temp_TagFormat, true);
								hostActivity.getWindow().clearFlags(WindowManager.LayoutParams
										.FLAG_SECURE);
								message.obj = SystemSettingCustom.this.getMessageProperties(hostActivity).getProperty("SCREENSHOT_ON", "");
								handler.sendMessage(message);
							} else {
								saveStatus("screenshotOn", false);
								saveStatus(temp_TagFormat, false);
								hostActivity.getWindow().setFlags(WindowManager.LayoutParams
										.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
								message.obj = SystemSettingCustom.this.getMessageProperties(hostActivity).getProperty("SCREENSHOT_OFF", "");
								handler.sendMessage(message);
							}
						}
					});
				}

				// The switch fills the row's right area.
				LinearLayout.LayoutParams location = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				right.addView(mSwitch, location);
			}
			else if (tagFormat.equals("ShowMode"))
			{
                // Shows the new badge, hides the hint and puts the current mode name, looked up as
                // ShowMode_ plus CommonInfo.showMode, in blue text on the right.
                new_note.setVisibility(View.VISIBLE);
                new_note.setImageResource(R.drawable.ic_newnote);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) new_note.getLayoutParams();
                param.width = (int)UICalculator.getWidth(hostActivity) / 10;
                new_note.setLayoutParams(param);
                hint.setVisibility(View.GONE);

                LinearLayout.LayoutParams location = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				location.leftMargin = (int)UICalculator.getRatioWidth(hostActivity, 5);

				TextView showMode = new TextView(hostActivity);
				showMode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				showMode.setTextColor(0xFF00B4FF);
				showMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(hostActivity, 14));

				showMode.setText(getMessageProperties(hostActivity).getProperty("ShowMode_"+ CommonInfo.showMode,""));

				((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).addView(showMode, location);
			}
			else if(tagFormat.equals("ShowModeOld"))
			{
				// Builds four tappable mode options, ShowMode_0 to ShowMode_3, separated by bar
				// characters; each takes an equal weighted share of the right area.
				hint.setVisibility(View.GONE);
				
				RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams)left.getLayoutParams();
				left.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).getLayoutParams();
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1.0f;
				
				TextView showModeNormal = new TextView(hostActivity);
				// Each option is fitted to a quarter of the screen width, then its size is set to
				// 16 scaled pixels.
				UICalculator.setAutoText(showModeNormal, getMessageProperties(hostActivity).getProperty("ShowMode_0"), (int)(UICalculator.getWidth(hostActivity) / 4.0f), MAIN_TEXT_SIZE, Color.WHITE);
				showModeNormal.setTextSize(16);
				showModeNormal.setGravity(Gravity.CENTER);
				showModeNormal.setTag("ShowMode_0");
				// A tap colours its own option cyan and the rest white, stores index 0 under
				// ShowMode and updates CommonInfo.showMode. Only a change out of multiple-window
				// mode also dispatches the SystemSettingCustom event. That event sets Back to
				// false in the arguments bundle, which is created first if null.
				showModeNormal.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v_click)
					{
						TextView tag = null;

						tag = (TextView)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_0");
						if (tag != null)
						{
							tag.setTextColor(Color.CYAN);
						}

						tag = (TextView)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_1");
						if (tag != null)
						{
							tag.setTextColor(Color.WHITE);
						}

						tag = (TextView)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_2");
						if (tag != null)
						{
							tag.setTextColor(Color.WHITE);
						}

						tag = (TextView)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_3");
						if (tag != null)
						{
							tag.setTextColor(Color.WHITE);
						}
						
						SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
						mSpManager.loadPreference();
						
						if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						{
							mSpManager.putInt("ShowMode",0);
							CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
							Bundle args = new Bundle();
							args.putString("FunctionType", "EventManager");
							args.putString("FunctionEvent", "SystemSettingCustom");
							if (arguments == null) {
								arguments = new Bundle();
							}
							arguments.putBoolean("Back", false);
							args.putBundle("Config", arguments);
							host.doFunctionEvent(args);
						}
						else
						{
							mSpManager.putInt("ShowMode",0);
							CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
						}
					}
				});
				
				((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).addView(showModeNormal, params);
				
				TextView splitLine1 = new TextView(hostActivity);
				splitLine1.setText("|");
				splitLine1.setTextColor(Color.WHITE);

				((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).addView(splitLine1);
				
				TextView showModeV = new TextView(hostActivity);
				UICalculator.setAutoText(showModeV, getMessageProperties(hostActivity).getProperty("ShowMode_1"), (int)(UICalculator.getWidth(hostActivity) / 4.0f), MAIN_TEXT_SIZE, Color.WHITE);
				showModeV.setTextSize(16);
				showModeV.setGravity(Gravity.CENTER);
				showModeV.setTag("ShowMode_1");
				// Same as the first option, with index 1 and the single-window mode.
				showModeV.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v_click)
					{
						TextView tag = null;

						tag = (TextView)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_0");
						if (tag != null) tag.setTextColor(Color.WHITE);

						tag = (TextView)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_1");
						if (tag != null) tag.setTextColor(Color.CYAN);

						tag = (TextView)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_2");
						if (tag != null) tag.setTextColor(Color.WHITE);

						tag = (TextView)((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_3");
						if (tag != null) tag.setTextColor(Color.WHITE);

						SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
						mSpManager.loadPreference();

						if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						{
							mSpManager.putInt("ShowMode",1);
							CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
							Bundle args = new Bundle();
							args.putString("FunctionType", "EventManager");
							args.putString("FunctionEvent", "SystemSettingCustom");
							if (arguments == null) {
								arguments = new Bundle();
							}
							arguments.putBoolean("Back", false);
							args.putBundle("Config", arguments);
							host.doFunctionEvent(args);
						}
						else
						{
							mSpManager.putInt("ShowMode",1);
							CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
						}
					}
				});
				
				((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).addView(showModeV, params);
				
				TextView splitLine2 = new TextView(hostActivity);
				splitLine2.setText("|");
				splitLine2.setTextColor(Color.WHITE);
				
				((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).addView(splitLine2);
				
				TextView showModeH = new TextView(hostActivity);
				UICalculator.setAutoText(showModeH, getMessageProperties(hostActivity).getProperty("ShowMode_2"), (int)(UICalculator.getWidth(hostActivity) / 4.0f), MAIN_TEXT_SIZE, Color.WHITE);
				showModeH.setTextSize(16);
				showModeH.setGravity(Gravity.CENTER);
				showModeH.setTag("ShowMode_2");
				// Same pattern, with index 2 and the double-window mode.
				showModeH.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v_click) {
						TextView tag = null;

						tag = (TextView) ((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_0");
						if (tag != null) tag.setTextColor(Color.WHITE);

						tag = (TextView) ((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_1");
						if (tag != null) tag.setTextColor(Color.WHITE);

						tag = (TextView) ((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_2");
						if (tag != null) tag.setTextColor(Color.CYAN);

						tag = (TextView) ((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_3");
						if (tag != null) tag.setTextColor(Color.WHITE);

						SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
						mSpManager.loadPreference();

						if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						{
							mSpManager.putInt("ShowMode",2);
							CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
							Bundle args = new Bundle();
							args.putString("FunctionType", "EventManager");
							args.putString("FunctionEvent", "SystemSettingCustom");
							if (arguments == null) {
								arguments = new Bundle();
							}
							arguments.putBoolean("Back", false);
							args.putBundle("Config", arguments);
							host.doFunctionEvent(args);
						}
						else
						{
							mSpManager.putInt("ShowMode",2);
							CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
						}
					}
				});

				((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).addView(showModeH, params);
				
				TextView splitLine3 = new TextView(hostActivity);
				splitLine3.setText("|");
				splitLine3.setTextColor(Color.WHITE);

				((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).addView(splitLine3);
				
				TextView showModeTr = new TextView(hostActivity);
				UICalculator.setAutoText(showModeTr, getMessageProperties(hostActivity).getProperty("ShowMode_3"), (int)(UICalculator.getWidth(hostActivity) / 4.0f), MAIN_TEXT_SIZE, Color.WHITE);
				showModeTr.setTextSize(16);
				showModeTr.setGravity(Gravity.CENTER);
				showModeTr.setTag("ShowMode_3");
				// The test is reversed here: choosing multiple-window dispatches only when coming
				// from another mode. Together with the other three options, any change into or out
				// of multiple-window mode dispatches, while changes among the other modes and
				// repeat taps only store.
				showModeTr.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v_click) {
						TextView tag = null;

						tag = (TextView) ((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_0");
						if (tag != null) tag.setTextColor(Color.WHITE);

						tag = (TextView) ((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_1");
						if (tag != null) tag.setTextColor(Color.WHITE);

						tag = (TextView) ((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_2");
						if (tag != null) tag.setTextColor(Color.WHITE);

						tag = (TextView) ((LinearLayout) temp.findViewWithTag(MODE + "rightLayout")).findViewWithTag("ShowMode_3");
						if (tag != null) tag.setTextColor(Color.CYAN);

						SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
						mSpManager.loadPreference();

						if(CommonInfo.showMode!=CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						{
							mSpManager.putInt("ShowMode",3);
							CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
							Bundle args = new Bundle();
							args.putString("FunctionType", "EventManager");
							args.putString("FunctionEvent", "SystemSettingCustom");
							if (arguments == null) {
								arguments = new Bundle();
							}
							arguments.putBoolean("Back", false);
							args.putBundle("Config", arguments);
							host.doFunctionEvent(args);
						}
						else
						{
							mSpManager.putInt("ShowMode",3);
							CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
						}
					}
				});

				((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).addView(showModeTr, params);

				// The first highlight follows the current mode; a value outside the four constants
				// leaves every option white, as setAutoText set them.
				if(CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION)
				{
					showModeNormal.setTextColor(Color.CYAN);
					showModeV.setTextColor(Color.WHITE);
					showModeH.setTextColor(Color.WHITE);
					showModeTr.setTextColor(Color.WHITE);
				}
				else if(CommonInfo.showMode==CommonInfo.SHOW_MODE_SINGLE_WINDOW)
				{
					showModeNormal.setTextColor(Color.WHITE);
					showModeV.setTextColor(Color.CYAN);
					showModeH.setTextColor(Color.WHITE);
					showModeTr.setTextColor(Color.WHITE);
				}
				else if(CommonInfo.showMode==CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
				{
					showModeNormal.setTextColor(Color.WHITE);
					showModeV.setTextColor(Color.WHITE);
					showModeH.setTextColor(Color.CYAN);
					showModeTr.setTextColor(Color.WHITE);
				}
				else if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
				{
					showModeNormal.setTextColor(Color.WHITE);
					showModeV.setTextColor(Color.WHITE);
					showModeH.setTextColor(Color.WHITE);
					showModeTr.setTextColor(Color.CYAN);
				}

				// Unless developShowMode is 99, options are filtered by CommonInfo.showMultiMode.
				// With two or more entries, only the listed indexes 0 to 3 are shown and every
				// separator stays hidden. With a null array or a single entry, the whole row is
				// hidden.
				if (!CommonInfo.developShowMode.equals("99")) {
					if (CommonInfo.showMultiMode != null && CommonInfo.showMultiMode.length > 1) {
						splitLine1.setVisibility(View.GONE);
						showModeNormal.setVisibility(View.GONE);
						showModeV.setVisibility(View.GONE);
						splitLine2.setVisibility(View.GONE);
						showModeH.setVisibility(View.GONE);
						splitLine3.setVisibility(View.GONE);
						showModeTr.setVisibility(View.GONE);

						for (int i = 0, l = CommonInfo.showMultiMode.length; i < l; i++) {
							if (CommonInfo.showMultiMode[i] == 0) {
								showModeNormal.setVisibility(View.VISIBLE);
							}
							if (CommonInfo.showMultiMode[i] == 1) {
								showModeV.setVisibility(View.VISIBLE);
							}
							if (CommonInfo.showMultiMode[i] == 2) {
								showModeH.setVisibility(View.VISIBLE);
							}
							if (CommonInfo.showMultiMode[i] == 3) {
								showModeTr.setVisibility(View.VISIBLE);
							}
						}
					} else {
						temp.setVisibility(View.GONE);
					}
				}
			}
			else if(tagFormat.equals("MobileAuthorize"))
			{
				// Shows the description as the hint tagged 12hint.
				String ret = messageProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION", "");
				Message msg = Message.obtain();
				msg.what = 3;
				msg.arg1 = 12;
				msg.obj = ret;
				handler.sendMessage(msg);
			}
			else if(tagFormat.equals("CSCenter"))
			{
				// These rows show no hint at all.
				hint.setVisibility(View.GONE);
			}
			else if (tagFormat.equals(SharePreferenceKey.PRIVACYPOLICY))
			{
				hint.setVisibility(View.GONE);
			}
			else if(tagFormat.equals("AutoLogout"))
			{
				hint.setVisibility(View.GONE);
			}
			else if(tagFormat.equals("CertificationNoticeMessage"))
			{
				hint.setVisibility(View.GONE);
			}
			else if(tagFormat.equals("WatchTradeAccount"))
			{
				hint.setVisibility(View.GONE);
			}
			else if(tagFormat.equals("DownloadCustomFonts"))
			{
				hint.setVisibility(View.GONE);
			}
			else if(tagFormat.equals("FBSChangeTheme"))
			{
				hint.setVisibility(View.GONE);
			}
			else
			{
                // All other rows show the text stored under the code, or the mode default; an
                // empty result hides the hint.
                SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
                mSpManager.loadPreference();
				String str = mSpManager.getString(tagFormat, mode.getDefault(MODE, hostActivity));
				
				if(str.equals(""))
				{
					hint.setVisibility(View.GONE);
				}
				else
				{
					hint.setVisibility(View.VISIBLE);
					final Message msg;
					if(tagFormat.equals("Charge"))
					{
						// The label comes from CHARGE_TYPE, picked by the charge type stored in
						// the database. For example, a stored 3 gives entry 3, while a missing,
						// empty or other value gives entry 0. The two earlier assignments to
						// oldStr are replaced in every case.
						String oldStr = mSpManager.getString("Charge", "INTERNET");
						oldStr = getMessageProperties(hostActivity).getProperty("INTERNET");
						int chargeType = 0;
						if (DBUtility.loadData(hostActivity, "charge") != null && !DBUtility.loadData(hostActivity, "charge").equals("")) 
						{
							chargeType = Integer.parseInt(DBUtility.loadData(hostActivity, "charge"));
						}
						if (chargeType == 1) {
							oldStr = mChargeType[1];
						} else if (chargeType == 2) {
							oldStr = mChargeType[2];
						} else if (chargeType == 3) {
							oldStr = mChargeType[3];
						} else if (chargeType == 4) {
							oldStr = mChargeType[4];
						} else if (chargeType == 5) {
							oldStr = mChargeType[5];
						} else {
							oldStr = mChargeType[0];
						}
						
						msg = Message.obtain();
						msg.what = 3;
						msg.arg1 = 8;
						msg.obj = oldStr;
						handler.sendMessage(msg);
					}
					else if(tagFormat.equals("OrderSetup") || "WEARSUPPORTCHECK".equals(tagFormat))
					{
						// these items keep the hint as laid out
					}
					else if(tagFormat.equals("DownloadSystem"))
					{
						// Stores the running version under the code and shows it after the
						// current-version prefix, using MODE itself as the row number.
						mSpManager.putString(
								tagFormat,
								CommonInfo.getVersionName());
						
						String ret = getMessageProperties(hostActivity).getProperty("SYSTEM_SETTING_CUSTOM_CURRENT_VERSION","目前軟體版本:") + CommonInfo.getVersionName();
						msg = Message.obtain();
						msg.what = 3;
						msg.arg1 = MODE;
						msg.obj = ret;

						handler.sendMessage(msg);
					}else if(tagFormat.indexOf("SecuritiesTel:") > -1)
					{
						// Shows the number from the first 0 in the code, as the SecuritiesTel:
						// click branch does.
						String number = tagFormat.substring(tagFormat.indexOf("0"));
						UICalculator.setAutoText(hint, number, (int)(UICalculator.getWidth(hostActivity) * 3.0f / 4.0f - (UICalculator.getRatioWidth(hostActivity, 10))), UICalculator.getRatioWidth(hostActivity, HINT_TEXT_SIZE, true));
					}else if(tagFormat.equals("PushMessageSetting"))
					{
						// The push row's hint follows PushConfigure's offline push flag, not the
						// stored string.
						UICalculator.setAutoText(
								hint,
								PushConfigure.getInstance().openOfflinePush() ? messageProperties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING_ON", "") : messageProperties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING_OFF", ""),
								(int)(UICalculator.getWidth(hostActivity) * 3.0f / 4.0f - (UICalculator.getRatioWidth(hostActivity, 10))),
								UICalculator.getRatioWidth(hostActivity, HINT_TEXT_SIZE, true));
					}
					else
					{
						UICalculator.setAutoText(hint, mSpManager.getString(tagFormat, mode.getDefault(MODE, hostActivity)), (int)(UICalculator.getWidth(hostActivity) * 3.0f / 4.0f - (UICalculator.getRatioWidth(hostActivity, 10))), UICalculator.getRatioWidth(hostActivity, HINT_TEXT_SIZE, true));
					}
				}
			}

			// Rows without a switch get a more arrow 15 ratio units square, except in
			// multiple-window mode. The choice is made from CommonInfo.showMode when the list is
			// built.
			if (!isSwitchItem && CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(hostActivity, 15), (int) UICalculator.getRatioWidth(hostActivity, 15));
				params.gravity = Gravity.CENTER;
				ImageView imgMore = new ImageView(hostActivity);
				imgMore.setScaleType(ImageView.ScaleType.FIT_XY);
				imgMore.setImageResource(R.drawable.btn_more_right);

				((LinearLayout)temp.findViewWithTag(MODE + "rightLayout")).addView(imgMore, params);
			}
			
			// onClick reads this code tag to choose the action.
			temp.setTag(appCode.get(count));
			temp.setOnClickListener(onClick);
			main.addView(temp);
		}

	}

	/**
	 * Reads the two text sizes and the new-version colour from integer and colour resources.
	 */
	private void loadRes()
	{
		MAIN_TEXT_SIZE = Utility.getResInteger(hostActivity, R.integer.system_setting_custom_main_text_size);
		HINT_TEXT_SIZE = Utility.getResInteger(hostActivity, R.integer.system_setting_custom_hint_text_size);
		COLOR_NEW_HINT = Utility.getResColor(hostActivity, R.color.system_setting_custom_new_version_text_color);
	}

	/**
	 * Writes a boolean to preferences and the same value to the database as the string true or
	 * false, so both stores agree.
	 */
	protected void saveStatus(String tag,boolean isChecked)
	{
		SharePreferenceManager mSpManager = new SharePreferenceManager(hostActivity);
		mSpManager.loadPreference();
		mSpManager.putBoolean(tag,isChecked);
		DBUtility.saveData(hostActivity, tag, Boolean.toString(isChecked));
	}

	protected void setupVarCheckSwitch(TextView hint, ImageView new_note, SwitchButton mSwitch, final String tag, Handler handler, View temp)
	{
		// LOGIN_VAR_CHECK holds a byte string; when it is null or empty, result stays null.
		byte[] varcheck = PhoneDatabaseUtil.getPreference(getActivity(), "LOGIN_VAR_CHECK");
		String result = null;
		if(varcheck != null && varcheck.length > 0)
			result = IOUtility.readString(varcheck);

		mSwitch.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean isChecked) {
				// Each toggle saves the code's boolean, writes the inverted flag (0 for on, 1 for
				// off) and updates the hint of row 34 with the account message; arg2 -1 keeps the
				// normal width.
				saveStatus(tag,isChecked);

				String message_text = "";
				if (isChecked) {
					message_text = TradeImpl.accInfo.getMessage("PHONE_VAR_ON");
					byte[] tmp = "0".getBytes();
					PhoneDatabaseUtil.setPreference(getActivity(), "LOGIN_VAR_CHECK", tmp);
				} else {
					message_text = TradeImpl.accInfo.getMessage("PHONE_VAR_OFF");
					byte[] tmp = "1".getBytes();
					PhoneDatabaseUtil.setPreference(getActivity(), "LOGIN_VAR_CHECK", tmp);
				}

				handler.sendMessage(handler.obtainMessage(3, 34, -1, message_text));
			}
		});

		boolean status = (!TextUtils.isEmpty(result) && result.equals("1")); // return false 才會 on

		// With no stored flag, or any value other than 1, the switch starts on; for example, a
		// stored 0 and a missing entry both show on.
		if(!status)
			mSwitch.switchON();
		else
			mSwitch.switchOFF();
	}

	/**
	 * Shows or hides the hint of the item at the given position.
	 */
	private void setHint(int position, String msg) {
		// Passes requestCode 0, which gives the normal width.
		setHint(position,0, msg);
	}

	/**
	 * Shows or hides the hint of the item at the given position;
	 * requestCode 2 gives the hint a wider text area.
	 */
	private void setHint(int position, int requestCode, String msg) {
		// Finds the hint inside main by the tag position + hint, so position 7 finds 7hint. Null
		// or empty text hides it. Otherwise the hint shows at three quarters of the screen width,
		// or 1.70 times that when requestCode is 2: 810 or 1377 pixels on a 1080-pixel-wide
		// screen.
		if(TextUtils.isEmpty(msg))
		{
			TextView hint = (TextView) main.findViewWithTag(String.valueOf(position + "hint"));
			hint.setVisibility(View.GONE);
		}
		else {
			TextView hint = (TextView) main.findViewWithTag(String.valueOf(position + "hint"));
			hint.setVisibility(View.VISIBLE);

			if(requestCode != 2)
			{
				UICalculator.setAutoText(hint, msg, (int) (UICalculator.getWidth(hostActivity) * 3.0f / 4.0f), UICalculator.getRatioWidth(hostActivity, HINT_TEXT_SIZE));
			}
			else
				UICalculator.setAutoText(hint, msg, (int) (UICalculator.getWidth(hostActivity) * 3.0f / 4.0f*1.70), UICalculator.getRatioWidth(hostActivity, HINT_TEXT_SIZE));
		}
	}
}
