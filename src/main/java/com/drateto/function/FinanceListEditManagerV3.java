/*
 * Edits one watch-list group on two swipeable pages. Page 0 reorders items by drag, marks items
 * for deletion, and toggles per-item voice quotes and news alerts. Page 1 lists each item's alert
 * conditions and can clear them. Both pages read one shared state: the ordered code array, a
 * code-to-item bundle, the alert bundle fetched from the server, and the delete and voice mark
 * bundles. Server replies arrive in network callbacks and are passed to a Handler, which swaps in
 * the new data and redraws both adapters. List edits stay local until save() sends the rebuilt
 * list, and only a successful reply rewrites the code array and local storage.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.object.CommonAddCustomInterface;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.function.view.BaseCommonAddCustomView;
import com.drateto.function.view.BaseCommonSearchView;
import com.drateto.loginflow.MobileAuth;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.TouchInterceptorListView;
import com.drateto.widget.utility.DialogUtility;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FinanceListEditManagerV3 extends BaseFragment{

	/**
	 * Index of the visible pager page: 0 is the edit list and 1 is the alert list. It decides the
	 * title text, which dot is lit, and whether the delete-all button is shown.
	 */
	private int mPage;
	private ViewPager viewPager;
	private View editLayout;
	private View title;
	private SwitchButton switchTTS;
	private SwitchButton switchAlert;
	private TouchInterceptorListView listViewEdit;
	private ListView listViewAlert;
	private LinearLayout viewDot;
	/**
	 * Delete-all button in the action bar. It is visible only on page 1, and changeButton()
	 * enables it only while some listed code has an entry in mAlertData.
	 */
	private Button btnRight;

	/**
	 * Item codes in display order. Drag reorders this array in place, each add appends one code at
	 * the end, and a successful save replaces it with the codes that were kept.
	 */
	String[] mGroupItemCode;
	private String[] eachGroupName;
	private String gid;
	private String mGroupTitleName;
	/**
	 * Maps each code to its STKItem parcel. Every row reads its item through
	 * mGroupItemCode[position] into this bundle, so each listed code needs an entry here before
	 * the adapters redraw.
	 */
	private Bundle mGroupItemData;
	/**
	 * Maps a code to a list of Bundles holding ConditionType, ConditionValue and ConditionCount,
	 * as parsed from the alert query reply. The Handler replaces the whole bundle on each
	 * successful query.
	 */
	private Bundle mAlertData;
	/**
	 * Maps a code to its delete mark. Only entries holding true are sent as deletions, so a tick
	 * toggled off can stay here with false and still counts as kept.
	 */
	private Bundle mDeleteSet;
	/**
	 * Codes whose voice quote is on, each stored as true. Its size is checked against the
	 * TTS_Max_Limit config value before another horn can be turned on.
	 */
	private Bundle mHornSet;
	/**
	 * The value of CommonInfo.isSoundPlayOn when the screen was first created. The TTS switch and
	 * the save reply compare against it to tell whether sound was switched on during this visit.
	 */
	private boolean mSoundInitialStatus;

	/**
	 * What codes for the Handler below; each save message starts save(), and each data message
	 * rewrites mAlertData and redraws both lists.
	 */
	private final int HANDLER_UPDATE_DATA = 0;
	private final int HANDLER_DELETE_ALL_DATA = 3;
	private final int HANDLER_DELETE_ONE_DATA = 4;
	private final int HANDLER_SAVE_DATA = 5;
	private final int HANDLER_SAVE_MODIF = 6;
	private final int HANDLER_SAVE_DELETE = 7;

	private PopupWindow popupWindow;
	private AdapterEdit adapterEdit;
	private AdapterAlert adapterAlert;
	private String fullGstks = "";
	/**
	 * Set by any drag step, delete tick or select-all tap. The back and delete buttons only start
	 * a save while it is true.
	 */
	private boolean mIsMofity = false;
	/**
	 * True when the next onResume should query the alert list. It starts true, and onDestroyView
	 * sets it again, so a rebuilt view fetches fresh alerts.
	 */
	private boolean flag = true;

	/**
	 * First visible row and its top offset, shared by both lists so they stay aligned; they are
	 * also kept across view destruction so createPage can restore the scroll.
	 */
	private int mListPosition = 0;
	private int mListY = 0;

	/**
	 * gsn is the timestamp and gstks the edited list string of the latest save; the success
	 * callback writes both into local storage.
	 */
	private String gsn = "";
	private String gstks = "";

	/**
	 * mIsSave is true from the moment a save is queued until its reply arrives, and it blocks a
	 * second save from the back or delete button. mIsSaveDelete picks, in the save result, between
	 * leaving the screen and staying on it.
	 */
	private boolean mIsSave = false;
	private boolean mIsSaveDelete = false;
	private boolean mIssavedInstance = false;

	// The same add listener serves a search row's tap and its + key, so both reach this list.
	private CommonAddCustomInterface addCustomListener = new CommonAddCustomInterface() {

		// Receives the result of the add-to-group popup opened from the search popup.
		@Override
		public void onAddCustomFinished(String gid, int type,
				STKItem stkItem, String groupName, String nGid) {
			// Only additions to the group being edited change this list; an item added to another
			// group leaves the screen as it is.
			if (FinanceListEditManagerV3.this.gid.equals(gid)) {
				// Grows the array by one and puts the new code last. For example, [A, B] plus C
				// gives [A, B, C].
				int lengthOld = mGroupItemCode.length;

				String[] tmp = mGroupItemCode;
				mGroupItemCode = new String[lengthOld+1];
				for (int i=0; i<mGroupItemCode.length; i++) {
					if (i == mGroupItemCode.length-1) {
						mGroupItemCode[i] = stkItem.code;
					}else{
						mGroupItemCode[i] = tmp[i];
					}

				}

				// The item is stored before the redraw because getView reads each row's STKItem
				// from mGroupItemData by its code.
				mGroupItemData.putParcelable(stkItem.code, stkItem);
				// The add callback may arrive off the UI thread, so both adapters are refreshed
				// through runOnUiThread.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
					{
						adapterEdit.notifyDataSetChanged();
						adapterAlert.notifyDataSetChanged();
					}
				});
			}
		}
	};

	/**
	 * Search popup listener: picking a stock closes the search and opens the add-to-group popup
	 * for that stock, with addCustomListener registered to receive the result.
	 */
	private CommonSearchInterface listener = new CommonSearchInterface()
	{
		@Override
		public void onStkItem(STKItem stkItem, int inputtype) {
			popupWindow.dismiss();
			DratetoPopwindow.getCommonAddCustom(activity, function, arguments, stkItem, false);
			BaseCommonAddCustomView.setOnAddCustomListener(addCustomListener);
		}

		// The variant that carries sids is declined by returning false.
		@Override
		public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail sids,
								 int inputtype) {
			return false;
		}
	};

	/**
	 * Delete-all handler. After the user confirms in the dialog, every listed code goes out in one
	 * delAlertsV3 request, and the local alerts are cleared only after the server agrees.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{
			DialogUtility.showCustomAlertDialog(activity)
			.setTitle(CommonUtility.getMessageProperties(activity).getProperty(
					"MSG_NOTIFICATION", ""))
					.setMessage(
							CommonUtility.getMessageProperties(activity).getProperty(
									"FINANCE_LIST_MANAGER_EDIT_DELETE_ALL_HINT", ""))
									.setPositiveButton(
											CommonUtility.getMessageProperties(activity).getProperty(
													"DIALOG_OK", ""),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,
																			int which) {
															function.showProgressDialog();
															// Joins the codes with a comma after each one, so
															// [A, B] becomes "A,B,".
															StringBuilder newitems = new StringBuilder();

															for (String item : mGroupItemCode) {
																newitems.append(item);
																newitems.append(",");
															}
															int code = PublishTelegram
																	.getInstance()
																	.publishD2QTelegram(
																			FunctionTelegram
																					.getInstance()
																					.delAlertsV3(newitems
																									.toString(),
																							MobileAuth.uniquePhone),
																			new ICallback() {

																				@Override
																				public void callbackTimeout() {
																					ToastUtility
																							.showMessage(
																									activity,
																									messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

																					function.dismissProgressDialog();
																				}

																				@Override
																				public void callback(
																						TelegramData arg0) {
																					// Success needs a zero gateway code, a zero peter
																					// code and result "000"; the clearing then runs on
																					// the Handler. A "005" result shows no toast, and
																					// the progress dialog is closed in every reply case.
																					String errorID = ParserTelegram
																							.parseResult(arg0.json);
																					if(arg0.gatewayCode == 0 && arg0.peterCode == 0 && errorID.equals("000")){
																						handler.sendEmptyMessage(HANDLER_DELETE_ALL_DATA);
																					} else if (!errorID.equals("005")){
																						ToastUtility.showMessage(activity, arg0.message);
																					}
																					function.dismissProgressDialog();
																				}
																			});
															// A negative code means the request was not queued,
															// so no callback will follow; the error is shown and
															// the progress dialog is closed here.
															if (code < 0) {
																ToastUtility.showMessage(activity,
																		getErrorMessage(code));
																function.dismissProgressDialog();
															}
														}
													})
													.setNegativeButton(
															CommonUtility.getMessageProperties(activity).getProperty(
																	"DIALOG_CANCEL", ""), null).show();
		}
	};

	/**
	 * On fresh creation the group comes from the fragment arguments, with empty alert, delete and
	 * voice sets on page 0. On recreation the same fields come back from the keys written in
	 * onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle bundle = arguments;
			gid = bundle.getString("Gid");
			mGroupTitleName = bundle.getString("GroupName");
			mGroupItemCode = bundle.getStringArray("GroupItemCode");
			mGroupItemData = bundle.getBundle("GroupItemData");
			mAlertData = new Bundle();
			mDeleteSet = new Bundle();
			mHornSet = new Bundle();
			mPage = 0;

			// Marks each listed code whose voice quote TTSManager already holds for this group, so
			// the horn icons start in their stored state.
			if (mGroupItemCode != null) {
				for (String code : mGroupItemCode)
				{
					if (TTSManager.isExistItem(activity, gid, code)) {
						mHornSet.putBoolean(code, true);
					}
				}
			}

			mIssavedInstance = false;
			// Recorded only on fresh creation; on recreation the field keeps its default of false.
			mSoundInitialStatus = CommonInfo.isSoundPlayOn;
		}else{
			// These keys must match those written in onSaveInstanceState. For example, the title
			// is stored under "TitleName", while the arguments carry it as "GroupName".
			gid = savedInstanceState.getString("Gid");
			mGroupTitleName = savedInstanceState.getString("TitleName");
			mGroupItemCode = savedInstanceState.getStringArray("GroupItemCode");
			mGroupItemData = savedInstanceState.getBundle("GroupItemData");
			mAlertData = savedInstanceState.getBundle("AlertData");
			mDeleteSet = savedInstanceState.getBundle("DeleteSet");
			mHornSet = savedInstanceState.getBundle("HornSet");
			mPage = savedInstanceState.getInt("Page");
			mIssavedInstance = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		needsNetworkListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		function.setBottomMenuEnable(false);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		// Two action bar layouts are used. Multi-window mode finds its views by id, and the other
		// layout finds them by tag; both wire the same delete-all and back behaviour.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			title = inflater.inflate(
					R.layout.actionbar_normal_v2_long_button, container, false);
		    TextView text = (TextView)title.findViewById(R.id.text);
			Button btnLeft = (Button)title.findViewById(R.id.left);
			btnLeft.setBackgroundResource(R.drawable.btn_back_2);
			btnLeft.setText("返回");
			btnRight = (Button)title.findViewById(R.id.right);
			btnRight.setBackgroundResource(SkinUtility.getColor(SkinKey.W02));
			
			// Delete-all is only offered while the alert page is showing.
			btnRight.setVisibility(
					mPage == 1 ? View.VISIBLE : View.INVISIBLE);
			btnRight.setTextColor(SkinUtility.getColor(SkinKey.Z06));

			btnRight.setText(messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_DELETE_ALL", ""));
			btnRight.setOnClickListener(clickListener);
			text.setText(mGroupTitleName
					+ " : "
					+ (mPage == 0 ? messageProperties.getProperty(
							"FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
					: messageProperties.getProperty(
							"FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION",
							"")));

			// Back with unsaved edits queues a save instead of leaving. mIsMofity is cleared
			// first, so the next tap goes straight back.
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mIsMofity && !mIsSave) {
						mIsMofity = false;
						handler.sendEmptyMessage(HANDLER_SAVE_MODIF);
					}else{
						activity.onBackPressed();
					}
				}
			});
		}else{
			title = inflater.inflate(R.layout.actionbar_normal, container,
					false);

			TextView text = (TextView)title.findViewWithTag("Text");
			Button btnLeft = (Button)title.findViewWithTag("BtnLeft");
			btnLeft.setText(messageProperties.getProperty("BACK", ""));
			btnRight = (Button)title.findViewWithTag("BtnRight");
			btnRight.setBackgroundResource(SkinUtility.getColor(SkinKey.W02));
			
			btnRight.setVisibility(
					mPage == 1 ? View.VISIBLE : View.INVISIBLE);
			btnRight.setTextColor(SkinUtility.getColor(SkinKey.Z06));

			btnRight.setText(messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_DELETE_ALL", ""));
			btnRight.setOnClickListener(clickListener);
			text.setText(mGroupTitleName
					+ " : "
					+ (mPage == 0 ? messageProperties.getProperty(
							"FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
					: messageProperties.getProperty(
							"FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION",
							"")));

			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mIsMofity && !mIsSave) {
						mIsMofity = false;
						handler.sendEmptyMessage(HANDLER_SAVE_MODIF);
					}else{
						activity.onBackPressed();
					}
				}
			});
		}
		getActionBar().setCustomView(title);

		// Each label gets a quarter of the screen width; for example, 270 px on a 1080 px screen.
		int width = (int) UICalculator.getWidth(activity)/4;
		float textSize = UICalculator.getRatioWidth(activity, 18);

		editLayout = inflater.inflate(
				R.layout.fragment_finance_list_edit_manager_v3, container, false);

		TextView textTTS = (TextView) editLayout.findViewWithTag("TextTTS");
		UICalculator.setAutoText(textTTS, messageProperties.getProperty(
				"FINANCE_LIST_MANAGER_EDIT_TTS", ""), width, textSize);

		TextView textAlert = (TextView) editLayout.findViewWithTag("TextAlert");
		UICalculator.setAutoText(
				textAlert,
				messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION",
						""), width, textSize);

		Button btnAdd = (Button) editLayout
				.findViewById(R.id.androidcht_ui_finance_edit_confirm_button);
		btnAdd.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity,
				40);
		btnAdd.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
		btnAdd.setText(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ADD", ""));
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap opens a new search popup. It also replaces the static listeners that
				// the shared search and add views call back into, so the latest tap decides where
				// results go.
				popupWindow = DratetoPopwindow.getCommonSearch(
						activity, function, arguments, listener);
				// A result row's + key opens the add popup without this screen's search listener.
				BaseCommonAddCustomView.setOnAddCustomListener(addCustomListener);

				// This listener takes over search picks. Its add callback appends the code the
				// same way addCustomListener does.
				BaseCommonSearchView.setListener(new CommonSearchInterface() {

					@Override
					public void onStkItem(STKItem stkItem, int inputtype) {
						popupWindow.dismiss();
						DratetoPopwindow.getCommonAddCustom(activity, function, arguments,
								stkItem, false);
						BaseCommonAddCustomView
								.setOnAddCustomListener(new CommonAddCustomInterface() {

									@Override
									public void onAddCustomFinished(String gid,
																	int type, STKItem stkItem, String groupName,
																	String nGid) {
										// Same rule as addCustomListener: only the group being
										// edited is changed, and the new code goes last.
										if (FinanceListEditManagerV3.this.gid
												.equals(gid)) {
											int lengthOld = mGroupItemCode.length;

											String[] tmp = mGroupItemCode;
											mGroupItemCode = new String[lengthOld + 1];
											for (int i = 0; i < mGroupItemCode.length; i++) {
												if (i == mGroupItemCode.length - 1) {
													mGroupItemCode[i] = stkItem.code;
												} else {
													mGroupItemCode[i] = tmp[i];
												}

											}

											mGroupItemData.putParcelable(
													stkItem.code, stkItem);
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													adapterEdit
															.notifyDataSetChanged();
													adapterAlert
															.notifyDataSetChanged();
												}
											});
										}
									}
								});
					}

					@Override
					public boolean onStkItem(STKItem stkItem,
											 SpPdasn2sid2Detail sids, int inputtype) {
						return false;
					}
				});
			}
		});

		Button btnDelete = (Button) editLayout
				.findViewById(R.id.androidcht_ui_finance_edit_delete_button);
		btnDelete.setBackgroundResource(SkinUtility.getColor(SkinKey.W02));
		btnDelete.setText(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE",
				""));
		btnDelete.getLayoutParams().height = (int) UICalculator.getRatioWidth(
				activity, 40);
		// Deleting only starts a save when something was modified and no save is in flight; save()
		// sends the ticked codes as deletions and keeps the rest.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsMofity && !mIsSave) {
					handler.sendEmptyMessage(HANDLER_SAVE_DELETE);
				}
			}
		});

		viewDot = (LinearLayout) editLayout.findViewWithTag("ViewDot");
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewDot
				.getLayoutParams();
		param.height = (int) UICalculator.getRatioWidth(activity, 14);
		param.width = ViewGroup.LayoutParams.MATCH_PARENT;
		viewDot.setLayoutParams(param);
		// Adds one dot per pager page, two in all, to match the adapter's fixed page count.
		for (int nIndex = 0; nIndex < 2; nIndex++) {
			ImageView item = new ImageView(activity);
			item.setBackgroundResource(R.drawable.ic_dot_gray);
			LinearLayout.LayoutParams paramItem = new LinearLayout.LayoutParams(
					(int) UICalculator.getRatioWidth(activity, 8), (int) UICalculator
					.getRatioWidth(activity, 8));
			paramItem.leftMargin = (int) UICalculator.getRatioWidth(activity, 4);
			paramItem.rightMargin = (int) UICalculator.getRatioWidth(activity, 4);
			paramItem.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
			paramItem.bottomMargin = (int) UICalculator.getRatioWidth(activity, 2);
			viewDot.addView(item, paramItem);
		}
		changeDot(mPage);

		// Sets the title once more after the dots, so it matches mPage even when a restored state
		// reopens page 1.
		TextView text = (TextView) title.findViewById(R.id.text);
		text.setText(mGroupTitleName
				+ " : "
				+ (mPage == 0 ? messageProperties.getProperty(
						"FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
				: messageProperties.getProperty(
						"FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", "")));

		switchTTS = (SwitchButton) editLayout.findViewWithTag("SwitchTTS");
		// The switch starts from the global sound flag.
		if(CommonInfo.isSoundPlayOn)
		{
			switchTTS.switchON();
		}
		else
		{
			switchTTS.switchOFF();
		}
		switchTTS
				.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener()
				{
					@Override
					public void onSwitchChanged (boolean isChecked)
					{
						// isSoundSettingChanged ends true only when the switch is on and the
						// screen opened with sound off. For example, starting off, switching on
						// gives true, and switching off again gives false.
						if (isChecked != mSoundInitialStatus && isChecked)
						{
							CommonInfo.isSoundSettingChanged = true;
						}
						else
						{
							CommonInfo.isSoundSettingChanged = false;
						}

						if (isChecked)
						{
							CommonInfo.isSoundPlayOn = true;

							// Besides the in-memory flag, the choice is stored as ON or OFF under
							// REPORT_PRICE_ON.
							DBUtility.saveData(activity, "REPORT_PRICE_ON", "ON");
						}
						else
						{
							CommonInfo.isSoundPlayOn = false;

							DBUtility.saveData(activity, "REPORT_PRICE_ON", "OFF");
						}
					}
				});
		switchAlert = (SwitchButton) editLayout.findViewWithTag("SwitchAlert");
		// AlertSetting defaults to "Y"; any other value hides the alert label and its switch.
		if (configProperties.getProperty("AlertSetting", "Y").equals("Y")) {
			boolean isAlarmOpen = true;
			// The switch starts from the first push item of type "02"; with no such item, it
			// starts on.
			for(PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
			{
				if(item.type.equals("02"))
				{
					isAlarmOpen = item.open;
					break;
				}
			}
			if(isAlarmOpen)
			{
				switchAlert.switchON();
			}
			else
			{
				switchAlert.switchOFF();
			}
			switchAlert
					.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener()
					{
						@Override
						public void onSwitchChanged (boolean isChecked)
						{
							// Turning on opens every type "02" push item at once and saves.
							// Turning off asks first and only closes those items when the user
							// taps OK.
							if(isChecked)
							{
								for(PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
								{
									if(item.type.equals("02"))
									{
										item.open = true;
									}
								}
								Utility.saveAlarmStatus(activity);
							}
							else
							{
								DialogUtility.showCustomAlertDialog(activity)
										.setTitle(messageProperties.getProperty("MSG_NOTIFICATION"))
										.setMessage(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_CLOSE_HINT"))
										.setPositiveButton(messageProperties.getProperty("DIALOG_OK"), new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick (DialogInterface dialog, int which)
											{
												for(PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
												{
													if(item.type.equals("02"))
													{
														item.open = false;
													}
												}
												Utility.saveAlarmStatus(activity);
											}
										})
										.setNegativeButton(messageProperties.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick (DialogInterface dialog, int which)
											{
												// Both Cancel and backing out of the dialog flip the
												// switch on again, so it matches the push setting
												// that was left unchanged.
												switchAlert.switchON();
											}
										})
										.setOnCancelListener(new DialogInterface.OnCancelListener()
										{
											@Override
											public void onCancel (DialogInterface dialog)
											{
												switchAlert.switchON();
											}
										})
										.show();
							}
						}
					});
		} else {
			editLayout.findViewWithTag("TextAlert").setVisibility(View.GONE);
			switchAlert.setVisibility(View.GONE);
		}

		// The pager opens on mPage, so a restored page 1 is shown again.
		viewPager = (ViewPager) editLayout.findViewWithTag("ViewPager");
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(listenerPageChange);
		viewPager.setCurrentItem(mPage);

		return editLayout;
	}

	/**
	 * 改變dot
	 */
	private void changeDot(int pos)
	{
		// A position outside the existing dots is ignored. Otherwise every dot is reset to grey
		// and only the dot at pos turns white.
		if (pos >= 0 && pos < viewDot.getChildCount())
		{
			for (int i = 0; i < viewDot.getChildCount(); i++)
			{
				viewDot.getChildAt(i).setBackgroundResource(R.drawable.ic_dot_gray);
			}

			viewDot.getChildAt(pos).setBackgroundResource(R.drawable.ic_dot_white);
		}
	}

	/**
	 * Remembers the edit list's scroll so createPage can restore it. It also raises flag, so the
	 * next onResume queries the alerts again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		flag = true;

		mListPosition = listViewEdit.getFirstVisiblePosition();
		View v = listViewEdit.getChildAt(0);
		// An empty list has no first child, so the previous offset is kept.
		if (v != null) {
			mListY = v.getTop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume after the view is built runs a query; later resumes with the same
		// view reuse mAlertData.
		if (flag == true) {
			flag = false;
			queryAllAlert();
		}
	}

	@Override
	protected void onNetworkStatus(NetworkStatus status)
	{
		// Status 0 runs the alert query again. Any other status only closes the progress dialog
		// that a pending request may have opened.
		int code = status.status;
		if (code == 0)
		{
			queryAllAlert();
		}else{
			function.dismissProgressDialog();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Gid", gid);
		outState.putString("TitleName", mGroupTitleName);
		outState.putStringArray("GroupItemCode", mGroupItemCode);
		outState.putBundle("GroupItemData", mGroupItemData);
		outState.putBundle("AlertData", mAlertData);
		outState.putBundle("DeleteSet", mDeleteSet);
		outState.putBundle("HornSet", mHornSet);
		outState.putInt("Page", mPage);
	}

	/**
	 * Pager adapter with a fixed count of two pages, each built by createPage.
	 */
	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the page view itself, so a page is its own key.
			return v == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = createPage(container, position);
			container.addView(v);
			return v;
		}

	};

	private ViewPager.OnPageChangeListener listenerPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// Keeps mPage, the delete-all button, the add and delete bar, the dot and the title in
		// step with the page shown. The add and delete bar is hidden on the alert page.
		@Override
		public void onPageSelected(int arg0) {
			mPage = arg0;
			btnRight.setVisibility(
					mPage == 1 ? View.VISIBLE : View.INVISIBLE);
			LinearLayout view = (LinearLayout) editLayout
					.findViewById(R.id.androidcht_ui_finance_edit_layout);
			view.setVisibility(mPage == 1 ? View.INVISIBLE : View.VISIBLE);
			changeDot(mPage);

			TextView text = (TextView) title.findViewById(R.id.text);
			text.setText(mGroupTitleName
					+ " : "
					+ (mPage == 0 ? messageProperties.getProperty(
							"FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
					: messageProperties.getProperty(
							"FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION",
							"")));
		}

	};

	/**
	 * Bound to the Looper of the thread that builds the fragment. Network callbacks post here so
	 * that list data and views are changed on that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPDATE_DATA:
				// Replaces the alert map with the parsed reply, then redraws both lists and sets
				// the delete-all state.
				mAlertData = (Bundle) msg.obj;
				adapterEdit.notifyDataSetChanged();
				adapterAlert.notifyDataSetChanged();
				changeButton();
				return true;
			case HANDLER_DELETE_ALL_DATA:
				// Empties every code's alerts locally once the server has confirmed delete-all.
				mAlertData.clear();
				adapterEdit.notifyDataSetChanged();
				adapterAlert.notifyDataSetChanged();
				changeButton();
				return true;
			case HANDLER_DELETE_ONE_DATA:
				// msg.obj carries the code whose alert list is removed.
				mAlertData.remove((String) msg.obj);
				adapterEdit.notifyDataSetChanged();
				adapterAlert.notifyDataSetChanged();
				changeButton();
				return true;
			case HANDLER_SAVE_DATA:
				// Runs after a confirmed save. It stores the group's stock names first. Then it
				// either leaves the screen or, when mIsSaveDelete is set, stays and clears the
				// modified flag so the rows show the saved list.
				CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
				if (!mIsSaveDelete) {
					activity.onBackPressed();
				}else{
					mIsMofity = false;
					adapterEdit.notifyDataSetChanged();
					adapterAlert.notifyDataSetChanged();
				}

				return true;
			case HANDLER_SAVE_MODIF:
				// Both save messages mark a save as in flight and set mIsSaveDelete before calling
				// save().
				mIsSave = true;
				mIsSaveDelete = true;
				save();
				return true;
			case HANDLER_SAVE_DELETE:
				mIsSave = true;
				mIsSaveDelete = true;
				save();
				return true;

			default:
				return false;
			}
		}
	});

	/**
	 * Enables delete-all when at least one listed code has an entry in mAlertData; a null code
	 * array or no matching entry disables it. For example, codes [A, B] with alerts only for B
	 * leave the button enabled.
	 */
	private void changeButton() {
		if (mGroupItemCode != null) {
			boolean isAlertEmpty = true;
			for (String name : mGroupItemCode) {
				if (mAlertData.containsKey(name)) {
					btnRight.setEnabled(true);
					isAlertEmpty = false;
				}
			}
			if (isAlertEmpty) {
				btnRight.setEnabled(false);
			}
		}else{
			btnRight.setEnabled(false);
		}
	}

	/**
	 * Splits the codes by their delete mark, keeping display order. For example, [A, B, C] with B
	 * ticked gives newitems "A,C," and delitems "B,".
	 */
	private void save() {
		StringBuilder newitems = new StringBuilder(); // 清單
		StringBuilder delitems = new StringBuilder(); // 刪除清單
		for (String item : mGroupItemCode) { // 產生gstks
			if (mDeleteSet.containsKey(item)
					&& mDeleteSet.getBoolean(item) == true) {
				delitems.append(item);
				delitems.append(",");
			} else {
				newitems.append(item);
				newitems.append(",");
			}
		}

		// gsn is the phone time shifted by the server time offset held in NetworkManager.
		gsn = Utility.getPhoneDateTime(NetworkManager.getInstance()
				.datatimeMargin);
		gstks = CustomStockUtilityV3.editSTK(activity, gid, newitems.toString());
		// When no codes are kept, "0" is stored under SOULD_SOUND_PLAY.
		if (newitems.length() == 0) {
			DBUtility.saveData(activity, "SOULD_SOUND_PLAY", "0");
		}
		StringBuilder gname = new StringBuilder();
		// 某一群組名稱編輯
		if (CustomStockUtilityV3.isEditMtkGroupName(activity)) {
			final String realgstks = CustomStockUtilityV3.getCustomStockData(activity)
					.getCustomGroupName(false);
			// Splits the group names on "@" and joins them again with "@" after each one; for
			// example, "X@Y" becomes "X@Y@".
			eachGroupName = realgstks.split("@");
			int len = eachGroupName.length;
			for (int i = 0; i < len; i++) {
				gname.append(eachGroupName[i]);
				gname.append("@");
			}
		}else{
			gname.append("");
		}
		// 產生全包的gstks
		fullGstks = Utility.getTrueGstks(
				activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade,
				gstks, gname.toString());
		// A non-null result from TradeImpl.other replaces both the full string and gstks, so the
		// success path stores that value.
		String tempgstks = TradeImpl.other.getFullGstks(fullGstks);
		if (tempgstks != null)
		{
			fullGstks = tempgstks;
			gstks = tempgstks;
		}
		// Sends the full list and the deleted codes together in one "S" telegram. Local data only
		// changes in the success branch of the reply.
		int code = PublishTelegram.getInstance().send(
				"S",
				FunctionTelegram.getInstance().setGSTKS(activity,
						CommonInfo.prodID,gsn, fullGstks,
						CustomStockUtilityV3.getDelStock(activity,gid, delitems.toString())),
				new ICallback() {

					@Override
					public void callback(TelegramData arg0) {
						// Cleared as soon as a reply arrives, so a later save can start even when
						// this reply reports failure.
						mIsSave = false;
						if (arg0.gatewayCode == 0 && arg0.peterCode == 0) {

							// On success, local storage is updated before the in-memory arrays are
							// rebuilt.
							CustomStockUtilityV3.updateAndSaveData(activity,gsn, gstks,
									null);
							// Same rule as the TTS switch: sound is on now and was off when the
							// screen opened.
							if (CommonInfo.isSoundPlayOn && mSoundInitialStatus != CommonInfo.isSoundPlayOn)
							{
								CommonInfo.isSoundSettingChanged = true;
							}

							// Deletes the cached stock name list stored under this product and
							// user key.
							DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
							// Rebuild the order from what was sent. With every item deleted,
							// the list becomes an empty array so later additions start clean.
							mGroupItemCode = newitems.length() == 0 ? new String[0] : newitems.toString().split(",");
							// Removes the deleted items from mGroupItemData. With nothing deleted,
							// the split gives [""], and removing that key leaves the bundle as it
							// was.
							String[] arr = delitems.toString().split(",");
							for (int counter = 0 ; counter < arr.length ; counter++)
							{
								mGroupItemData.remove(arr[counter]); // 由bundle中移除未保存就刪除的商品
							}
							// The marks are cleared because every ticked code has left the list.
							mDeleteSet.clear();
							Utility.updateToPhoneDatabase(activity, gsn, gstks);
							// 雲端同步接手時，待同步完成後才通知
							if( activity instanceof ITradeCloud
									&& ( (ITradeCloud) activity).doExtraAction(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener()
									{
										@Override
										public void onSyncComplete (ICloudSyncListener.ActionType actionType, boolean isSyncDone)
										{
											handler.sendEmptyMessage(HANDLER_SAVE_DATA);
										}
									}))
							{
								return;
							}
							// If no cloud hook takes over, the save result is handled right away.
							handler.sendEmptyMessage(HANDLER_SAVE_DATA);
						} else {
							// On failure, the server message is shown and the locally edited list
							// stays as it is, so the user can try again.
							ToastUtility.showMessage(activity, arg0.message);
							function.dismissProgressDialog();
						}
					}

					@Override
					public void callbackTimeout() {
						ToastUtility.showMessage(activity,
								messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						function.dismissProgressDialog();
					}
				});
		// As with the other requests, a negative code means nothing was queued and no callback
		// will follow.
		if (code < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(code));
			function.dismissProgressDialog();
		}
	}

	/**
	 * Rows of page 0: delete tick, name, voice horn, news icon, alert count and drag handle, all
	 * read from the shared arrays by position.
	 */
	private class AdapterEdit extends BaseAdapter {

		/**
		 * Position of the row hidden while it is being dragged. The starting -1 and the -100 set
		 * on drop match no row, so every row shows.
		 */
		private int mHide = -1;
		private int mIconWidth;
		private int mIconDeleteWidth;
		private int mIconViewWidth;
		private int mNameWidth;

		public AdapterEdit() {
			mIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
			mIconDeleteWidth = (int) UICalculator.getRatioWidth(activity, 25);
			mIconViewWidth = (int) UICalculator.getRatioWidth(activity, 50);
			// The name column gets what is left after five icon columns; for example, a 1080 px
			// screen with 100 px columns leaves 580 px.
			mNameWidth = (int) UICalculator.getWidth(activity) - mIconViewWidth * 5;
		}

		@Override
		public int getCount() {
			// A list whose first code is empty, such as [""], counts as no rows.
			if(mGroupItemCode == null || mGroupItemCode.length == 0 || mGroupItemCode[0].isEmpty())
			{
				return 0;
			}
			return mGroupItemCode.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's STKItem looked up by its code.
			return mGroupItemData
					.getParcelable(mGroupItemCode[position]);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderEdit holder = null;
			// A new row inflates and sizes its views once and caches them in a ViewHolder tag; a
			// recycled row skips straight to binding.
			if (convertView == null) {
				holder = new ViewHolderEdit();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.list_finance_list_edit_manager_edit_v3, parent, false);
				holder.deleteCheck = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
				holder.hornIcon = (ImageView) convertView.findViewWithTag("ImageHorn");
				holder.moveIcon = (ImageView) convertView.findViewWithTag("ImageMove");
				holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
				holder.nameText.setStkItemKey("NAME");
				TextView nameText1 = (TextView) convertView.findViewWithTag("TextNameSub1");
				TextView nameText2 = (TextView) convertView.findViewWithTag("TextNameSub2");
				holder.newsIcon = (TextView) convertView.findViewWithTag("TextNews");
				holder.alertText = (TextView) convertView.findViewWithTag("TextAlert");

				View viewDelete = convertView.findViewWithTag("ViewDelete");
				viewDelete.setLayoutParams(new LinearLayout.LayoutParams(
						mIconViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				View viewName = convertView.findViewWithTag("ViewName");
				viewName.setLayoutParams(new LinearLayout.LayoutParams(
						mNameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				View viewHorn = convertView.findViewWithTag("ViewHorn");
				viewHorn.setLayoutParams(new LinearLayout.LayoutParams(
						mIconViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				View viewNews = convertView.findViewWithTag("ViewNews");
				viewNews.setLayoutParams(new LinearLayout.LayoutParams(
						mIconViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				View viewAlert = convertView.findViewWithTag("ViewAlert");
				viewAlert.setLayoutParams(new LinearLayout.LayoutParams(
						mIconViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				View viewMove = convertView.findViewWithTag("ViewMove");
				viewMove.setLayoutParams(new LinearLayout.LayoutParams(
						mIconViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));

				ViewGroup.LayoutParams pDelete = holder.deleteCheck.getLayoutParams();
				pDelete.height = mIconDeleteWidth;
				pDelete.width = mIconDeleteWidth;
				holder.deleteCheck.setLayoutParams(pDelete);

				ViewGroup.LayoutParams pHorn = holder.hornIcon.getLayoutParams();
				pHorn.width = mIconWidth;
				pHorn.height = mIconWidth;
				holder.hornIcon.setLayoutParams(pHorn);
				ViewGroup.LayoutParams pMove = holder.moveIcon.getLayoutParams();
				pMove.width = (int) UICalculator.getRatioWidth(activity, 25);
				pMove.height = (int) UICalculator.getRatioWidth(activity, 10);
				holder.moveIcon.setLayoutParams(pMove);
				ViewGroup.LayoutParams pNews = holder.newsIcon.getLayoutParams();
				pNews.width = mIconWidth;
				pNews.height = mIconWidth;
				holder.newsIcon.setLayoutParams(pNews);
				ViewGroup.LayoutParams pAlert = holder.alertText.getLayoutParams();
				pAlert.width = mIconWidth;
				pAlert.height = mIconWidth;
				holder.alertText.setLayoutParams(pAlert);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator
								.getRatioWidth(activity, 48));
				convertView.setLayoutParams(param);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolderEdit)convertView.getTag();
			}
			// Resets the alert and news icons, because a recycled row still carries the previous
			// row's state.
			holder.alertText.setBackgroundResource(R.drawable.img_finance_edit_warn_add_off);
			holder.alertText.setVisibility(View.VISIBLE);
			holder.newsIcon.setBackgroundResource(R.drawable.img_finance_edit_news_d);
			// Rows alternate between two skin colours by position.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
			}else{
				convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
			}
			holder.deleteCheck.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{
					// Each tap flips the code's mark (unmarked becomes true, then false) and
					// counts as a modification, so back and delete will save.
					mIsMofity = true;
					mDeleteSet.putBoolean(mGroupItemCode[position], !mDeleteSet.getBoolean(mGroupItemCode[position], false));
				}
			});
			// 判斷是否需要把voice horn顯示出來
			if(CommonInfo.isOpenSoundPlay)
			{
				// The horn shows this code's state from mHornSet.
				holder.hornIcon.setVisibility(View.VISIBLE);
				holder.hornIcon.setImageResource(mHornSet.getBoolean(mGroupItemCode[position], false) ? R.drawable.img_finance_edit_voice_on : R.drawable.img_finance_edit_voice_off);
				final ViewHolderEdit itemViewsTemp = holder;	// 需要存成local才能在被inner class用到
				holder.hornIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Tapping a horn that is on removes the code from mHornSet and TTSManager.
						// A horn that is off turns on only while fewer than TTS_Max_Limit codes
						// are set; for example, with a limit of 5 and five already set, a dialog
						// names the limit instead.
						if (mHornSet.containsKey(mGroupItemCode[position]))
						{
							mHornSet.remove(mGroupItemCode[position]);
							itemViewsTemp.hornIcon.setImageResource(R.drawable.img_finance_edit_voice_off);
							TTSManager.setStkSoundStatus(activity, gid, mGroupItemCode[position], false);
						}
						else
						{
							// 超過報價語音上限時提示
							if (mHornSet.size() < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit")))
							{
								itemViewsTemp.hornIcon.setImageResource(R.drawable.img_finance_edit_voice_on);
								mHornSet.putBoolean(mGroupItemCode[position], true);
								TTSManager.setStkSoundStatus(activity, gid, mGroupItemCode[position], true);
								// Turning a horn on also sets the TTS switch on.
								if (CommonInfo.isOpenSoundPlay)
								{
									switchTTS.switchON();
								}
							}
							else
							{
								DialogUtility.showSimpleAlertDialog(activity,
										String.format(messageProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit")), null)
										.show();
							}
						}
					}
				});
			}
			else
			{
				holder.hornIcon.setVisibility(View.INVISIBLE);
			}

			// 決定這個alert圖示的狀態
			if (mAlertData != null
					&& mAlertData.getSerializable(mGroupItemCode[position]) != null
					&& mAlertData.getParcelableArrayList(mGroupItemCode[position]).size() != 0) {
				// The badge shows how many conditions the code has; for example, three entries
				// show "3".
				holder.alertText.setBackgroundResource(R.drawable.img_finance_edit_warn_add_on);
				holder.alertText.setTextColor(SkinUtility.getColor(SkinKey.A16));
				UICalculator.setAutoText(holder.alertText,
						String.valueOf(mAlertData.getParcelableArrayList(
								mGroupItemCode[position]).size()), mIconWidth,
						UICalculator.getRatioWidth(activity, 14));
			} else {
				holder.alertText
						.setBackgroundResource(R.drawable.img_finance_edit_warn_add_off);
				holder.alertText.setText("");
			}

			// The alert icon opens the AlertNotification event for this row's item. The block
			// below removes this listener when the item has no conf file.
			holder.alertText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "AlertNotification");
					Bundle bundle1 = new Bundle();

					bundle1.putParcelable("stkItem",
							mGroupItemData.getParcelable(mGroupItemCode[position]));
					bundle.putBundle("Config", bundle1);

					function.doFunctionEvent(bundle);
				}
			});

			holder.newsIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isAlertEmpty ends true when the code's alerts include ConditionType "33". In
					// that case the tap removes that condition; otherwise it adds one.
					boolean isAlertEmpty = false;
					if (mAlertData != null
							&& mAlertData.getSerializable(mGroupItemCode[position]) != null
							&& mAlertData.getParcelableArrayList(mGroupItemCode[position]).size() != 0) {
						int count = mAlertData.getParcelableArrayList(mGroupItemCode[position]).size();
						Bundle alertBundle = new Bundle();
						for (int i=0; i<count; i++) {
							alertBundle = (Bundle) mAlertData.getParcelableArrayList(mGroupItemCode[position]).get(i);
							if (alertBundle.getString("ConditionType").equals("33")) {
								isAlertEmpty = true;
								break;
							}
						}
					}
					if (!isAlertEmpty) {
						// add this stock news alert
						addThisSTKNewsAlert(position);
					}else{
						// delete this stock news alert
						deleteThisSTKNewsAlert(position);
					}
				}
			});

			// The conf file name is built from marketType followed by type. A null marketType
			// gives no file, which turns off both the news and the alert taps below.
			String saveFile = null;
			if (((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType != null) {
				saveFile = Utility.getAlertConfFile(activity,
						((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType + ((STKItem) mGroupItemData
								.getParcelable(mGroupItemCode[position])).type);
			}
			if(saveFile != null){
				holder.alertText.setVisibility(View.VISIBLE);
				// With a conf file, hasNews decides the icon. True gives the "off" icon and keeps
				// the tap; false dims the icon and drops the tap.
				if (hasNews(saveFile)) {
					holder.newsIcon
					.setBackgroundResource(R.drawable.img_finance_edit_news_off);
				}else{
					holder.newsIcon
					.setBackgroundResource(R.drawable.img_finance_edit_news_d);
					holder.newsIcon.setOnClickListener(null);
				}
			}else{
				holder.newsIcon.setBackgroundResource(R.drawable.img_finance_edit_news_d);
				holder.newsIcon.setOnClickListener(null);
				holder.alertText.setOnClickListener(null);
			}



			// Final news icon: "on" when a type "33" alert exists. With alerts but no type "33",
			// the icon keeps what the block above chose. With no alerts, hasNews picks between off
			// and dimmed.
			if (mAlertData != null
					&& mAlertData.getSerializable(mGroupItemCode[position]) != null
					&& mAlertData.getParcelableArrayList(mGroupItemCode[position]).size() != 0) {

				int count = mAlertData.getParcelableArrayList(mGroupItemCode[position]).size();
				Bundle alertBundle = new Bundle();
				boolean isExist = false;
				for (int i=0; i<count; i++) {
					alertBundle = (Bundle) mAlertData.getParcelableArrayList(mGroupItemCode[position]).get(i);
					if (alertBundle.getString("ConditionType").equals("33")) {
						isExist = true;
						break;
					}
				}
				if (isExist) {
					holder.newsIcon.setBackgroundResource(R.drawable.img_finance_edit_news_on);
				}
			}else{
				if (hasNews(saveFile)) {
					holder.newsIcon.setBackgroundResource(R.drawable.img_finance_edit_news_off);
				}else{
					holder.newsIcon.setBackgroundResource(R.drawable.img_finance_edit_news_d);
				}
			}
			// The tick mirrors mDeleteSet, defaulting to unticked.
			holder.deleteCheck.setChecked(mDeleteSet.getBoolean(mGroupItemCode[position], false));
			holder.nameText.setTextSize(UICalculator.getRatioWidth(activity, 18));
			holder.nameText.setGravity(Gravity.LEFT);
			// For market types 11, 12 and 13, the row shows the item code instead of its name.
			if(
				(
						(((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType) != null 
					)
					&&
					(
		    			((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType.equals("11")
		    		||
		    			((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType.equals("12")
		    		||
		    			((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType.equals("13")
	    			)
    			)			
			{
				holder.nameText.setStkItemKey("CODE");
			}else{
				holder.nameText.setStkItemKey("NAME");	
			}
			holder.nameText.setSTKItem((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position]));
			holder.nameText.invalidate();

			// Hides the row sitting at the dragged item's new slot.
			convertView.setVisibility(mHide == position ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
	}

	private class ViewHolderEdit {
		DratetoCheckBox deleteCheck;
		ImageView hornIcon;
		ImageView moveIcon;
		DratetoTextView nameText;
		TextView newsIcon;
		TextView alertText;
	}

	/**
	 * Rows of page 1: delete icon, name and condition count for each listed code.
	 */
	class AdapterAlert extends BaseAdapter {

		private int mIconConditionWidth;
		private int mIconConditionHeight;
		private int mIconDeleteWidth;
		private int mIconDeleteHeight;
		private int mIconViewWidth;
		private int mNameWidth;

		public AdapterAlert() {
			mIconConditionWidth = (int) UICalculator.getRatioWidth(activity, 30);
			mIconConditionHeight = (int) UICalculator.getRatioWidth(activity, 30);
			mIconDeleteWidth = (int) UICalculator.getRatioWidth(activity, 30);
			mIconDeleteHeight = (int) UICalculator.getRatioWidth(activity, 30);
			mIconViewWidth = (int) UICalculator.getRatioWidth(activity, 80);
			// The name column gets the screen width minus two 80-unit columns.
			mNameWidth = (int) UICalculator.getWidth(activity) - mIconViewWidth * 2;
		}

		@Override
		public int getCount() {
			if(mGroupItemCode == null || mGroupItemCode.length == 0 || mGroupItemCode[0].isEmpty())
			{
				return 0;
			}
			return mGroupItemCode.length;
		}

		@Override
		public Object getItem(int position) {
			return mGroupItemData
					.getParcelable(mGroupItemCode[position]);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderAlert holder = null;
			if (convertView == null) {
				holder = new ViewHolderAlert();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.list_finance_list_edit_manager_alert_v3, parent, false);
				holder.deleteIcon = (ImageView) convertView.findViewWithTag("ImageDelete");
				holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
				TextView nameText1 = (TextView) convertView.findViewWithTag("TextNameSub1");
				TextView nameText2 = (TextView) convertView.findViewWithTag("TextNameSub2");
				holder.conditionText = (TextView) convertView
						.findViewWithTag("TextCondition");
				holder.nameText.setStkItemKey("NAME");

				View viewDelete = convertView.findViewWithTag("ViewDelete");
				viewDelete.setLayoutParams(new LinearLayout.LayoutParams(
						mIconViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				View viewName = convertView.findViewWithTag("ViewName");
				viewName.setLayoutParams(new LinearLayout.LayoutParams(
						mNameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				View viewCondition = convertView.findViewWithTag("ViewCondition");
				viewCondition.setLayoutParams(new LinearLayout.LayoutParams(
						mIconViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));

				ViewGroup.LayoutParams pDelete = holder.deleteIcon.getLayoutParams();
				pDelete.width = mIconDeleteWidth;
				pDelete.height = mIconDeleteHeight;
				holder.deleteIcon.setLayoutParams(pDelete);
				ViewGroup.LayoutParams pCondition = holder.conditionText.getLayoutParams();
				pCondition.width = mIconConditionWidth;
				pCondition.height = mIconConditionHeight;
				holder.conditionText.setLayoutParams(pCondition);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator
								.getRatioWidth(activity, 48));
				convertView.setLayoutParams(param);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolderAlert)convertView.getTag();
			}
			if (position % 2 == 0) {
				convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
			}else{
				convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
			}
			// With conditions present, the delete icon is active, and its tap runs
			// deleteThisSTKNewsAlert, which drops only this code's type "33" conditions. The badge
			// shows the condition count.
			if (mAlertData != null
					&& mAlertData.getSerializable(mGroupItemCode[position]) != null
					&& mAlertData.getParcelableArrayList(mGroupItemCode[position])
					.size() != 0) {
				holder.deleteIcon.setClickable(true);
				holder.deleteIcon.setImageResource(R.drawable.img_finance_edit_func_del_b);
				holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteThisSTKNewsAlert(position);
					}
				});
				holder.conditionText.setBackgroundResource(R.drawable.ic_circle_blue);
				holder.conditionText.setVisibility(View.VISIBLE);
				holder.conditionText.setTextColor(SkinUtility.getColor(SkinKey.A03));
				UICalculator
						.setAutoText(
								holder.conditionText,
								String.valueOf(mAlertData.getParcelableArrayList(mGroupItemCode[position]).size()),
								mIconConditionWidth, UICalculator.getRatioWidth(activity, 16));
			}else{
				// Without conditions, the delete icon is made unclickable and the badge is hidden.
				holder.deleteIcon.setClickable(false);
				holder.deleteIcon.setImageResource(R.drawable.img_finance_edit_func_del_n);
				holder.conditionText.setBackgroundResource(R.drawable.ic_circle_blue);
				holder.conditionText.setVisibility(View.INVISIBLE);
				holder.conditionText.setTextColor(0x666666);
				UICalculator.setAutoText(holder.conditionText, "0", mIconConditionWidth, UICalculator.getRatioWidth(activity, 16));
			}
			holder.nameText.setTextSize(UICalculator.getRatioWidth(activity, 18));
			holder.nameText.setGravity(Gravity.LEFT);
			if(
				(
						(((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType) != null 
					)
					&&
					(
		    			((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType.equals("11")
		    		||
		    			((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType.equals("12")
		    		||
		    			((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType.equals("13")
	    			)
    			)			
			{
			    holder.nameText.setStkItemKey("CODE");
			}else{
			    holder.nameText.setStkItemKey("NAME");	
			}
			holder.nameText.setSTKItem((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position]));
			holder.nameText.invalidate();
			return convertView;
		}
	}

	private class ViewHolderAlert {
		ImageView deleteIcon;
		DratetoTextView nameText;
		TextView conditionText;
	}

	/**
	 * Counts true delete marks among the listed codes; for example, [A, B, C] with A and C ticked
	 * gives 2.
	 */
	private int countMarkedForDelete() {
		int marked = 0;
		for (String item : mGroupItemCode) {
			if (mDeleteSet.getBoolean(item, false)) {
				marked++;
			}
		}
		return marked;
	}

	/**
	 * Builds one pager page along with its list and adapter. adapterEdit and listViewEdit exist
	 * only after page 0 is built, and adapterAlert and listViewAlert only after page 1; the
	 * Handler and the scroll sync call into both.
	 */
	private View createPage(final ViewGroup container, int page) {
		View view = null;
		if (page == 0) {
			// 設定清單頁面
			view = activity.getLayoutInflater().inflate(
					R.layout.page_finance_list_edit_manager_edit_v3, container,
					false);
			int height = (int) UICalculator.getRatioWidth(activity, 24);
			int width = (int) UICalculator.getRatioWidth(activity, 50);
			float textSize = UICalculator.getRatioWidth(activity, 18);
			View head = view.findViewWithTag("ViewTitle");
			head.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					width, ViewGroup.LayoutParams.MATCH_PARENT);
			TextView select = (TextView) view.findViewWithTag("TextTitleSelect");
			TextView name = (TextView) view.findViewWithTag("TextTitleName");
			TextView news = (TextView) view.findViewWithTag("TextTitleNews");
			TextView horn = (TextView) view.findViewWithTag("TextTitleHorn");
			TextView alert = (TextView) view.findViewWithTag("TextTitleAlert");
			TextView sort = (TextView) view.findViewWithTag("TextTitleSort");
			select.setLayoutParams(param);
			// The name header width matches AdapterEdit's name column.
			name.setLayoutParams(new LinearLayout.LayoutParams(
					(int) UICalculator.getWidth(activity) - width * 5,
					ViewGroup.LayoutParams.MATCH_PARENT));
			horn.setLayoutParams(param);
			news.setLayoutParams(param);
			alert.setLayoutParams(param);
			sort.setLayoutParams(param);

			UICalculator.setAutoText(select, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_SELECT"), width, textSize);
			UICalculator.setAutoText(name, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_NAME"),
					(int) UICalculator.getWidth(activity) - width * 4, textSize);
			UICalculator.setAutoText(horn, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_HORN"), width, textSize);
			UICalculator.setAutoText(news, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_NEWS"), width, textSize);
			UICalculator.setAutoText(alert, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_ALERT"), width, textSize);
			UICalculator.setAutoText(sort, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_SORT"), width, textSize);
			// Select-all is only wired when there are codes to mark.
			if (mGroupItemCode != null) {
				select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsMofity = true;
						// Select-all toggles: if every code is already ticked in mDeleteSet, all
						// marks are cleared, otherwise every item is marked. Only ticked entries
						// are counted.
						if (countMarkedForDelete() == mGroupItemCode.length) {
							mDeleteSet.clear();
						} else {
							for (String item : mGroupItemCode) {
								mDeleteSet.putBoolean(item, true);
							}
						}
						// Only the edit list redraws, since the alert page has no ticks.
						adapterEdit.notifyDataSetChanged();
					}
				});
			}

			listViewEdit = (TouchInterceptorListView) view
					.findViewWithTag("ListviewDrag");
			adapterEdit = new AdapterEdit();
			listViewEdit.setAdapter(adapterEdit);
			// Restores the shared scroll position.
			listViewEdit.setSelectionFromTop(mListPosition, mListY);

			listViewEdit.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// When scrolling settles, the position is stored and copied to the alert list,
					// so both pages show the same rows.
					View v = view.getChildAt(0);
					if (v != null) {
						mListPosition = view.getFirstVisiblePosition();
						mListY = v.getTop();
						listViewAlert.setSelectionFromTop(mListPosition, mListY);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});

			listViewEdit
					.setDropListener(new TouchInterceptorListView.DropListener() {

						@Override
						public void drop(int from, int to) {
							// The drop unhides every row, and the list redraws when the item moved
							// or the list was already modified.
							adapterEdit.mHide = -100;
							if (from != to || mIsMofity) {
								adapterEdit.notifyDataSetChanged();
							}
						}

					});

			listViewEdit
					.setDragListener(new TouchInterceptorListView.DragListener() {

						@Override
						public void drag(int from, int to) {
							// Each drag step moves one item. The array is reordered in place, the
							// row at the new slot is hidden, and both lists redraw.
							if (from != to) {
								mIsMofity = true;
								exchange(mGroupItemCode, from, to);
								adapterEdit.mHide = to;
								adapterEdit.notifyDataSetChanged();
								adapterAlert.notifyDataSetChanged();
							}
						}

						// Moves one element; for example, [A, B, C, D] from 0 to 2 removes A to
						// give [B, C, D], then inserts it at 2 to give [B, C, A, D]. The array
						// contents are overwritten in place, so mGroupItemCode stays the same
						// array.
						private void exchange(Object[] data, int from, int to) {
							ArrayList<Object> tempList = new ArrayList<Object>();
							for (int i = 0; i < data.length; i++) {
								tempList.add(data[i]);
							}
							tempList.add(to, tempList.remove(from));

							for (int i = 0; i < data.length; i++) {
								data[i] = tempList.get(i);
							}
						}

					});
		} else if (page == 1) {
			// 設定通知頁面
			view = activity.getLayoutInflater().inflate(
					R.layout.page_finance_list_edit_manager_alert_v3, container,
					false);
			int height = (int) UICalculator.getRatioWidth(activity, 24);
			// The alert page uses 80-unit columns for delete and condition.
			int width = (int) UICalculator.getRatioWidth(activity, 80);
			float textSize = UICalculator.getRatioWidth(activity, 18);
			View head = view.findViewWithTag("ViewTitle");
			head.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					width, ViewGroup.LayoutParams.MATCH_PARENT);
			TextView delete = (TextView) view.findViewWithTag("TextTitleDelete");
			TextView name = (TextView) view.findViewWithTag("TextTitleName");
			TextView condition = (TextView) view
					.findViewWithTag("TextTitleCondition");
			delete.setLayoutParams(param);
			name.setLayoutParams(new LinearLayout.LayoutParams(
					(int) UICalculator.getWidth(activity) - width * 2,
					ViewGroup.LayoutParams.MATCH_PARENT));
			condition.setLayoutParams(param);
			UICalculator.setAutoText(delete, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_DELETE"), width, textSize);
			UICalculator.setAutoText(name, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_NAME"),
					(int) UICalculator.getWidth(activity) - width * 2, textSize);
			UICalculator.setAutoText(condition, messageProperties.getProperty(
					"FINANCE_LIST_MANAGER_EDIT_NOTIFY"), width, textSize);

			listViewAlert = (ListView) view.findViewWithTag("ListviewAlert");
			adapterAlert = new AdapterAlert();
			listViewAlert.setAdapter(adapterAlert);
			listViewAlert.setSelectionFromTop(mListPosition, mListY);
			listViewAlert.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					View v = view.getChildAt(0);
					if (v != null) {
						mListPosition = view.getFirstVisiblePosition();
						mListY = v.getTop();
						listViewEdit.setSelectionFromTop(mListPosition, mListY);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});

			// A row tap opens the alert settings for that item.
			listViewAlert.setOnItemClickListener(itemClickListener);
		}
		// Runs after each page is built, so delete-all matches the current alerts; btnRight
		// already exists from onCreateView.
		changeButton();
		return view;
	}

	/**
	 * Rebuilds this code's whole condition list, existing entries plus one type "33" entry, and
	 * sends it with setAlertsV3. Each entry is written as type_value__count followed by a comma.
	 */
	private void addThisSTKNewsAlert (final int position)
	{
		StringBuilder alertMessage = new StringBuilder();
		Bundle alertBundle = new Bundle();
		if (mAlertData.getParcelableArrayList(mGroupItemCode[position]) != null
				&& mAlertData.getParcelableArrayList(mGroupItemCode[position]).size() != 0)
		{
			int count = mAlertData.getParcelableArrayList(mGroupItemCode[position]).size();
			for (int i = 0; i < count; i++)
			{
				alertBundle = (Bundle) mAlertData.getParcelableArrayList(mGroupItemCode[position]).get(i);
				if (!mAlertData.isEmpty())
				{
					alertMessage.append(alertBundle.getString("ConditionType"));
					alertMessage.append("_");
					alertMessage.append(alertBundle.getString("ConditionValue"));
					alertMessage.append("__");
					alertMessage.append(alertBundle.getString("ConditionCount"));
					alertMessage.append(",");
				}
			}
		}

	 	// The added type "33" entry has value 1 and count 2147483647, which is Integer.MAX_VALUE.
	 	alertMessage.append("33_1__2147483647");
		function.showProgressDialog();
		int code = PublishTelegram
				.getInstance()
				.publishD2QTelegram(
						FunctionTelegram.getInstance().setAlertsV3(
								mGroupItemCode[position],
								alertMessage.toString(),
								MobileAuth.uniquePhone),
						new ICallback() {

							@Override
							public void callbackTimeout() {
								ToastUtility.showMessage(activity,
										messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								function.dismissProgressDialog();
							}

							@Override
							public void callback(TelegramData arg0) {
								String errorID = ParserTelegram.parseResult(arg0.json);

								// On success, the first type "02" push item is opened and saved,
								// then alerts are queried again so the icons match the server.
								if (arg0.gatewayCode == 0 && arg0.peterCode == 0
										&& errorID.equals("000")) {
									for(PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
									{
										if(item.type.equals("02"))
										{
											item.open = true;
											break;
										}
									}
									Utility.saveAlarmStatus(activity);
									queryAllAlert();
								} else
								{
									ToastUtility.showMessage(activity, arg0.message);
									function.dismissProgressDialog();
								}
							}
						});
		if (code < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(code));
			function.dismissProgressDialog();
		}
	}
	
	/**
	 * Rebuilds the code's condition list without its type "33" entries; for example, entries [T1,
	 * 33] send only T1's text. When nothing remains, delAlertsV3 removes the code's alerts
	 * instead.
	 */
	private void deleteThisSTKNewsAlert (final int position)
	{
		StringBuilder alertMessage = new StringBuilder();
		Bundle alertBundle = new Bundle();
		if (mAlertData.getParcelableArrayList(mGroupItemCode[position]) != null
				&& mAlertData.getParcelableArrayList(mGroupItemCode[position]).size() != 0)
		{
			int count = mAlertData.getParcelableArrayList(mGroupItemCode[position]).size();
			for (int i = 0; i < count; i++)
			{
				alertBundle = (Bundle) mAlertData.getParcelableArrayList(mGroupItemCode[position]).get(i);
				if (! (alertBundle.getString("ConditionType").equals("33")))
				{
					alertMessage.append(alertBundle.getString("ConditionType"));
					alertMessage.append("_");
					alertMessage.append(alertBundle.getString("ConditionValue"));
					alertMessage.append("__");
					alertMessage.append(alertBundle.getString("ConditionCount"));
					alertMessage.append(",");
				}
			}
		}

		alertMessage.append("");

		function.showProgressDialog();
		int code;
		// An empty rebuilt list means only type "33" entries were present.
		if (alertMessage.toString().length() > 0)
        {
            code = PublishTelegram
                    .getInstance()
                    .publishD2QTelegram(
                            FunctionTelegram.getInstance().setAlertsV3(
                                    mGroupItemCode[position],
                                    alertMessage.toString(),
                                    MobileAuth.uniquePhone),
                            delNewsCallback);
        }
        else
        {
            code = PublishTelegram.getInstance().publishD2QTelegram(
                    FunctionTelegram.getInstance().delAlertsV3(mGroupItemCode[position], MobileAuth.uniquePhone),
                    delNewsCallback);
        }
		if (code < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(code));
			function.dismissProgressDialog();
		}
	}

	/**
	 * Shows progress and asks the server for every alert of this phone. A successful reply is
	 * parsed into a bundle and handed to the Handler as HANDLER_UPDATE_DATA.
	 */
	private void queryAllAlert()
	{
		function.showProgressDialog();
		int code;
		// FEA、FET、FE1 使用舊版警示查詢電文
		if (!CommonInfo.prodID.equals("FEA") && !CommonInfo.prodID.equals("FET") && !CommonInfo.prodID.equals("FE1"))
		{
			// The V3 path also requires result "000". A "005" result closes the dialog without a
			// toast.
			code = PublishTelegram
					.getInstance()
					.publishD2QTelegram(
							FunctionTelegram.getInstance().getAlertsV3("", MobileAuth.uniquePhone),
							new ICallback() {

								@Override
								public void callbackTimeout() {
									ToastUtility.showMessage(activity,
											messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									function.dismissProgressDialog();
								}

								@Override
								public void callback(TelegramData arg0) {
									String errorID = ParserTelegram.parseResult(arg0.json);
									if (arg0.gatewayCode == 0 && arg0.peterCode == 0
											&& errorID.equals("000")) {
										Message msg = new Message();
										msg.what = HANDLER_UPDATE_DATA;
										msg.obj = ParserTelegram.parseAlertsV3(arg0.json);
										handler.sendMessage(msg);
									} else if (!errorID.equals("005")) {
										ToastUtility.showMessage(activity, arg0.message);
										function.dismissProgressDialog();
									}
									function.dismissProgressDialog();
								}
							});
		}
		else
		{
			// The older path only checks the gateway and peter codes, and parses the body after
			// reading it with readString.
			code = PublishTelegram
					.getInstance()
					.send("S", FunctionTelegram.getInstance().getAlert(""),
							new ICallback() {

								@Override
								public void callbackTimeout() {
									ToastUtility.showMessage(activity,
											messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									function.dismissProgressDialog();
								}

								@Override
								public void callback(TelegramData arg0) {
									if (arg0.gatewayCode == 0 && arg0.peterCode == 0) {
										Message msg = new Message();
										msg.what = HANDLER_UPDATE_DATA;
										msg.obj = ParserTelegram.parseAlert(Utility.readString(arg0.content));
										handler.sendMessage(msg);
									} else {
										ToastUtility.showMessage(activity, arg0.message);
										function.dismissProgressDialog();
									}
									function.dismissProgressDialog();
								}
							});
		}
		if (code < 0)
		{
			ToastUtility.showMessage(activity, getErrorMessage(code));
			function.dismissProgressDialog();
		}
	}

	/**
	 * Shared by both delete paths. Success opens the first type "02" push item and queries again;
	 * failure shows the result ID.
	 */
	private ICallback delNewsCallback = new ICallback()
	{

		@Override
		public void callback(TelegramData arg0) {
			String errorID = ParserTelegram.parseResult(arg0.json);

			if (arg0.gatewayCode == 0 && arg0.peterCode == 0
					&& errorID.equals("000")) {
				for(PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
				{
					if(item.type.equals("02"))
					{
						item.open = true;
						break;
					}
				}
				Utility.saveAlarmStatus(activity);
				queryAllAlert();
			} else
			{
				ToastUtility.showMessage(activity, errorID);
				function.dismissProgressDialog();
			}
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity,
					messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			function.dismissProgressDialog();
		}

	};

	/**
	 * Reads the named file from app-private storage as XML. It returns whether the first GROUP
	 * that has a GROUP_ITEM holds a first item whose ITEM_CODE text is "33". A null name, a
	 * missing file, a parse error or an absent element all give false.
	 */
	private boolean hasNews(String filename)
	{
		try
		{
			if(filename == null)
			{
				return false;
			}
			String input;
			InputStream is = activity.openFileInput(filename);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(is);
			is.close();
			doc.getDocumentElement().normalize();
			// The loop ends at the first GROUP with items, returning either way.
			NodeList list = doc.getElementsByTagName("GROUP");
			for (int index = 0; index < list.getLength(); index++) {
				Element element = (Element) list.item(index);
				NodeList list1 = element.getElementsByTagName("GROUP_ITEM");
				if (list1.getLength() > 0) {
					Element e1 = (Element) list1.item(0);
					input = e1.getAttribute("inputType") + ",";
					input += e1.getAttribute("hint") + ",";
					input += (e1.getAttribute("editable").equals("1") ? "Y"
							: "N")
							+ ",";
					input += ((Element) e1.getElementsByTagName("ITEM_NAME")
							.item(0)).getChildNodes().item(0).getNodeValue()
							+ ",";

					// 第一個項目代碼為 33 才支援消息面警示
					Element codeElement = ((Element) e1.getElementsByTagName("ITEM_CODE").item(0));
					Node codeNode = codeElement.getChildNodes().item(0);
					
					String itemCode = codeNode.getNodeValue();
					if( itemCode.equals("33"))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Alert page row tap: opens the AlertNotification settings for the item when a conf file
	 * exists for its marketType.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id)
		{
			String saveFile = null;

			if (((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType != null) {
				saveFile = Utility.getAlertConfFile(activity,
						((STKItem) mGroupItemData.getParcelable(mGroupItemCode[position])).marketType);
			}
			if(saveFile != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "AlertNotification");
				Bundle bundle1 = new Bundle();

				bundle1.putParcelable("stkItem",
						mGroupItemData.getParcelable(mGroupItemCode[position]));
				bundle.putBundle("Config", bundle1);

				function.doFunctionEvent(bundle);
			}
		}
	};
}
