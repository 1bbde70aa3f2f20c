/*
 * Shows a live quote for one stock item and lets the user list, add and delete its alert
 * conditions, each a condition code, value and notify count. onCreate obtains the STKItem and the
 * name of an XML condition file; onCreateView parses that file into lookup tables, then inflates
 * and wires the layout. onResume runs queryStock, whose callback registers the push observer and
 * then runs queryAlert. Network callbacks post Messages to the handler, which alone updates
 * mAlertData and the views. Adding or deleting rebuilds the whole condition list from mAlertData
 * plus or minus one record, sends it, and re-queries on success.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.gridlayout.widget.GridLayout;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.MathUtility;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.PushConfigure.PushItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 個股主選單 通知條件設定頁面
 */
public class ClassicalAlertNotification extends BaseFragment {
	private final String TAG = "AlertNotification";
	private final boolean DEBUG = false;
	/**
	 * Control characters that delimit fields and records inside the condition-list text sent by
	 * setAlerts and setAlertsForOSF; records built here and in the delete listener must use the
	 * same pair.
	 */
	private final char fieldSeparator = 0x0002;
	private final char recordSeparator = 0x0003;
	/**
	 * Values for Message.what; each one has exactly one case in the handler's switch, and any
	 * other value falls to the default branch and is reported unhandled.
	 */
	private final int HANDLER_UPDATE_DATA = 0;
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_PROGRESS_ON = 2;
	private final int HANDLER_SHOW_DIALOG = 4;
	private final int HANDLER_UPDATE_STOCK_DATA = 5;
	private final int HANDLER_RESET_CONDITION_VIEW = 6;
	private final int HANDLER_PUSH_STOCK_DATA = 8;

	private View layout_2;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private DratetoDialog mDialogCount;
	private Button btnJoin, btnConditionValue;
	private EditText editConditionValue, editConditionValueNumerator;
	private TextView textConditionSelect, textConditionCountSelect, textConditionUnit, textConditionDenominator;
	private STKItem mItemData;
	private ListView listview;
	private AlertAdapter mAlertadapter;
	private String mSelectCode;
	/**
	 * Time picked for a time condition as "HH:mm"; an empty string means nothing has been picked
	 * yet, and the picker then opens at 00:00.
	 */
	private String mSelectTime = "";
	/**
	 * Parallel arrays split from comma-separated config strings: mCountName is shown in the count
	 * menu and mCountCode is what is sent, both indexed by mSelectCount, so the two config lists
	 * must have the same length.
	 */
	private String[] mCountName, mCountCode;
	/**
	 * Index into mCountName and mCountCode; -1 means no count has been chosen or restored, and
	 * onCreateView then swaps it for the configured default.
	 */
	private int mSelectCount = -1;
	private View progressBar;
	private View viewConditionValue;
	private DratetoTextView viewPrice, viewUpdnPrice, viewRange;
	/**
	 * mAlertConditionData holds condition codes that loadAlertCondition leaves out of the filtered
	 * group lists; mDeleteCheck holds checked row positions as string keys; saveData is the
	 * restored state Bundle or a fresh one.
	 */
	private Bundle mAlertConditionData, mDeleteCheck, saveData;
	private String mConditionCode, mConditionName, mConditionType, mConditionUnit, mUserInput, mUserInputNumerator;
	private boolean mShowConditionValue; // 是否需要輸入條件值
	/**
	 * Fields of the record being added (item code, condition type, count, date and, for time
	 * conditions, the value), cleared once a delete succeeds.
	 */
	private Bundle tempBunldektv;
	/**
	 * The pending record in the standard layout; tempktvForTextMessage holds the same record in
	 * the text-alert layout, which leaves out the count and adds an index key in front.
	 */
	private String tempktv = "";
	private String tempktvForTextMessage = "";
	/**
	 * Result code from the condition picker launched under request 1000; resetCondition applies
	 * the picker's Intent only when this is 1.
	 */
	private int resultCode;
	private Intent intentCondition;
	private boolean isTextAlert = false;
	private String mFileName = "";
	/**
	 * Last up/down and range strings shown, so push updates flash a field only when its value has
	 * really changed.
	 */
	private String lastUpDnPrice = "", lastRange = "";
	/**
	 * Group names (each ending in a comma) and group item arrays built by loadAlertCondition; the
	 * temp list holds only groups that still have an item not listed in mAlertConditionData.
	 */
	private String alertConditionGroupName = "";
	private ArrayList<String[]> alertConditionGroupItem = new ArrayList<String[]>();
	private ArrayList<String[]> tempAlertConditionGroupItem = new ArrayList<String[]>();
	/**
	 * Lookups keyed by the normalised condition code: display name, unit text and "Y"/"N" editable
	 * flag; AlertAdapter reads the name and unit for each row.
	 */
	private Hashtable<String, String> alertConditionItemName = new Hashtable<String, String>();
	private Hashtable<String, String> alertConditionItemUnit = new Hashtable<String, String>();
	private Hashtable<String, String> alertConditionEditable = new Hashtable<String, String>();
	/**
	 * Conditions returned by the last alert query, one Bundle per record; null until the first
	 * reply, and a row's position here is the index the delete listener skips.
	 */
	private ArrayList<Bundle> mAlertData;
	/**
	 * Set when onCreateView has already parsed the condition file, so the first stock update does
	 * not parse it again.
	 */
	private boolean isLoadFileName = false;
	private boolean isFromStockMainFrag = true;
	/**
	 * Read from the OPEN_OSF_ALERT config key ("Y" enables it); it allows alerts on overseas
	 * items, the E service and fractional prices.
	 */
	private boolean isOpenOverseaFuturesAlert = false;
	/**
	 * True when the selected condition takes its price as a whole part plus a numerator over
	 * mItemData.cBuy; set by checkShowFractionConditionEditText.
	 */
	private boolean isShowFractionConditionEditText = false;
	/**
	 * True when overseas alerts are enabled and cBuy is null or "1"; rows then show plain decimal
	 * values rather than fractions.
	 */
	private boolean isMultiple = true;
	private boolean isFromAlertCondition = false;
	/**
	 * Makes the first quote fill the price fields without the flash animation; later quotes
	 * animate.
	 */
	private boolean isFirstComeIn = true;

	/**
	 * Alternates on each text change so the filtered text written back in afterTextChanged is not
	 * filtered a second time.
	 */
	private boolean setEditTxt = false;
	private String inputString;
	/**
	 * Static, so one listener is shared by every instance; it is told after each alert query
	 * whether the server returned a list for this item.
	 */
	private static QuoteInterface quoteListener;

	/**
	 * Callback that reports whether the current item has alert conditions on the server.
	 */
	public interface QuoteInterface {
		void AlertIsSetting(boolean isSetting);
	}

	/**
	 * Network callbacks arrive off the view thread and post here, so this is the single place
	 * where view state and mAlertData change; the Handler binds to the looper of the thread that
	 * builds the fragment.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive after isReleased is set are dropped so views of a released
			// fragment are not touched.
			if (isReleased) {
				return false;
			}

			switch (msg.what) {
				case HANDLER_UPDATE_DATA:
					// A null obj means the reply had no list under this item's code; it becomes an
					// empty list so the adapter and size checks below never see null.
					mAlertData = msg.obj == null ?
							new ArrayList<Bundle>() : (ArrayList<Bundle>) msg.obj;

					if (quoteListener != null) {
						if (msg.obj == null)
							quoteListener.AlertIsSetting(false);
						else
							quoteListener.AlertIsSetting(true);
					}

					// The adapter must be notified before the height is measured, because
					// setListViewHeightBasedOnChildren asks the adapter for each row.
					mAlertadapter.notifyDataSetChanged();

					if (mAlertData.size() == 0) {
						listview.setVisibility(View.GONE);
					} else {
						listview.setVisibility(View.VISIBLE);
						setListViewHeightBasedOnChildren();
					}

					break;
				case HANDLER_PROGRESS_OFF:
					progressBar.setVisibility(View.INVISIBLE);
					break;
				case HANDLER_PROGRESS_ON:
					progressBar.setVisibility(View.VISIBLE);
					break;
				case HANDLER_SHOW_DIALOG:
					DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj, null).show();
					break;
				case HANDLER_UPDATE_STOCK_DATA:
					// The queried quote replaces mItemData, so later push merges and the adapter
					// work on this new object.
					mItemData = ((STKItem) msg.obj);

					setColumnData(viewPrice, mItemData, "DEAL");
					setColumnData(viewUpdnPrice, mItemData, "UPDN_PRICE");

					lastUpDnPrice = mItemData.upDnPrice;

					setColumnData(viewRange, mItemData, "RANGE");
					if (isFirstComeIn) {
						isFirstComeIn = false;
					} else {
						Utility.doPushAnimation(activity, layout_2.findViewById(R.id.view_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						Utility.doPushAnimation(activity, layout_2.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						Utility.doPushAnimation(activity, layout_2.findViewById(R.id.view_range).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					}
					lastRange = mItemData.range;


					// Parses the condition file for the newly loaded item type when onCreateView
					// did not, and sets the custom title when it exists.
					if (isLoadFileName == false) {
						if (titleText != null) {
							titleText.setText(mItemData.name);
						}
						try {
							mFileName = Utility.getAlertConfFile(activity, mItemData.marketType + mItemData.type);
						} catch (Exception e) {
							mFileName = null;
						}
						loadAlertCondition(mFileName);
						isLoadFileName = false;
					}

					break;

				case HANDLER_RESET_CONDITION_VIEW:
					// Brings the value row back to its default after a successful add: text input
					// shown, time button hidden, fields and selection cleared.
					layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
					layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
					viewConditionValue.setVisibility(View.VISIBLE);

					editConditionValue.setVisibility(View.VISIBLE);
					textConditionUnit.setVisibility(View.VISIBLE);
					btnConditionValue.setVisibility(View.GONE);

					editConditionValue.setText("");
					Utility.hiddenKeyboard(activity,editConditionValue);
					textConditionSelect.setText("");
					btnConditionValue.setText("");
					mSelectCode = "";
					// The config default is 1-based, so a default of "1" selects index 0 of
					// mCountName.
					mSelectCount = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;

					textConditionCountSelect.setText(mCountName[mSelectCount]);
					if (mAlertData == null || mAlertData.size() == 0) {
						listview.setVisibility(View.GONE);
					} else {
						listview.setVisibility(View.VISIBLE);
						setListViewHeightBasedOnChildren();
					}

					// 清空分數條
					editConditionValueNumerator.setVisibility(View.GONE);
					editConditionValueNumerator.setText("");
					textConditionDenominator.setVisibility(View.GONE);
					textConditionDenominator.setText("");
					// 原本的輸入欄要拉回去
					LayoutParams params = editConditionValue.getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;

					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);


					break;
				case HANDLER_PUSH_STOCK_DATA:
					// obj is the raw pushed item when posted by pushStock, or mItemData itself
					// when posted by the push observer; the price fields are always drawn from
					// mItemData.
					STKItem item = (STKItem) msg.obj;

					if (item != null) {
						Bundle pushFlag = item.pushFlag;

						if (pushFlag != null) {
							// The pushed item's flags decide whether the deal price changed; a
							// failure to find the animated view is ignored so the field still
							// updates.
							if (pushFlag.getBoolean("DEAL")) {
								try{
									Utility.doPushAnimation(activity, layout_2.findViewById(R.id.view_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
								} catch (Exception e){}
								setColumnData(viewPrice, mItemData, "DEAL");
							}
						}
					}

					// Up/down price and range have no push flag here, so they are compared with
					// the last values shown and redrawn only on a change.
					if (!lastUpDnPrice.equals(mItemData.upDnPrice)) {
						try{
							Utility.doPushAnimation(activity, layout_2.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						} catch (Exception e){}
						setColumnData(viewUpdnPrice, mItemData, "UPDN_PRICE");

						lastUpDnPrice = mItemData.upDnPrice;
					}

					if (!lastRange.equals(mItemData.range)) {
						try{
							Utility.doPushAnimation(activity, layout_2.findViewById(R.id.view_range).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						} catch (Exception e){}
						setColumnData(viewRange, mItemData, "RANGE");

						lastRange = mItemData.range;
					}

					break;
				default:
					return false;
			}
			return true;
		}
	});

	/**
	 * Receives pushed quote telegrams; only the first parsed item is used, and only when its code
	 * matches the current item is it merged into mItemData and posted to the handler.
	 */
	private IObserver push = new IObserver() {
		@Override
		public void pushAlarm(String name, String key, byte[] data) {
			STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data)).list.get(0);
			if (item.code.equals(mItemData.code)) {
				STKItemUtility.updateItem(mItemData, item);
				Message msg = new Message();
				msg.what = HANDLER_PUSH_STOCK_DATA;
				msg.obj = mItemData;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void pushMessage(String name, String key) {
		}
	};

	/**
	 * Hides the action bar, applies any condition chosen in the picker, then sets resultCode to 0
	 * so the same result is not applied again.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		actionBar().hide();
		resetCondition();
		resultCode = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {
			this.resultCode = resultCode;
			this.intentCondition = data;
		} else if (requestCode == BehaviorUtility.requestCode){
			BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, "AlertNotification", BehaviorUtility.requestCode);
		} else if (requestCode == 1001) {
			getParentFragment().onActivityResult(300, 0, null);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The item comes from the fragment arguments, from the shared composite data when embedded, or
	 * from the saved state on re-creation; in every case the condition file name is worked out
	 * from marketType plus type, and null when that fails.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			mAlertConditionData = new Bundle();

			if (!isComposite) {
				mItemData = new STKItem();
				mItemData = arguments.getParcelable("stkItem");
			} else {
				mItemData = Utility.getCompositeData()
						.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			}
			saveData = new Bundle();
			tempBunldektv = new Bundle();

			try {
				mFileName = Utility.getAlertConfFile(activity, mItemData.marketType + mItemData.type);
			} catch (Exception e) {
				mFileName = null;
			}
		} else {
			saveData = savedInstanceState;

			// Restores the condition that was chosen before re-creation; recovery in onCreateView
			// reads these fields to rebuild the input row.
			mConditionCode = savedInstanceState.getString("ConditionCode", "");
			mConditionName = savedInstanceState.getString("ConditionName", "");
			mConditionType = savedInstanceState.getString("ConditionType", "");
			mShowConditionValue = savedInstanceState.getBoolean("ShowConditionValue", false);
			mConditionUnit = savedInstanceState.getString("ConditionUnit", "");
			mUserInput = savedInstanceState.getString("UserInput", "");
			mUserInputNumerator = savedInstanceState.getString("UserInputNumerator", "");
			// A restore without a picker result reads -1, so the default count is used.
			mSelectCount = savedInstanceState.getInt("SelectCount", -1);
			isFromStockMainFrag = savedInstanceState.getBoolean("isFromStockMainFrag", false);
			if (isComposite) {
				mItemData = Utility.getCompositeData()
						.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			} else {
				mItemData = savedInstanceState.getParcelable("stkItem");
			}
			mAlertConditionData = new Bundle();
			tempBunldektv = new Bundle();
			try {
				mFileName = Utility.getAlertConfFile(activity, mItemData.marketType + mItemData.type);
			} catch (Exception e) {
				mFileName = null;
			}
		}


		// These product ids switch the whole fragment to the text-alert telegram layout, which has
		// no notify count.
		if (CommonInfo.prodID.equals("FEA")
				|| CommonInfo.prodID.equals("FET")
				|| CommonInfo.prodID.equals("FE1")) {

			isTextAlert = true;
		} else {
			isTextAlert = false;
		}
	}


	/**
	 * Loads config and message properties, parses the condition file, then builds the views;
	 * recovery runs near the end because it needs every input view found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		messageProperties = CommonUtility.getMessageProperties(activity);
		String key = "OPEN_OSF_ALERT";
		configProperties = CommonUtility.getConfigProperties(activity);
		if (configProperties.containsKey(key)) {
			isOpenOverseaFuturesAlert = CommonUtility.getConfigProperties(activity).getProperty(key).equals("Y");
		} else {
			isOpenOverseaFuturesAlert = false;
		}

		if (isOpenOverseaFuturesAlert) {
			// With overseas alerts on, a null cBuy or a cBuy of "1" gives decimal pricing; for
			// example a cBuy of "32" leaves isMultiple false, so fractions are used.
			isMultiple = mItemData.cBuy == null ? true : mItemData.cBuy.equals("1");
		} else {
			isMultiple = false;
		}

		// The lookup tables must be filled before the adapter draws rows, because each row takes
		// its name and unit from them.
		if (mFileName != null) {
			loadAlertCondition(mFileName);
			isLoadFileName = true;
		}


		layout_2 = inflater.inflate(R.layout.fragment_alert_notification_classic,
				container, false);
		if (CommonUtility.isLayoutResponseDebug(activity)) {
			CommonUtility.showLayoutResponseTime("AlertNotification",
					layout_2);
		}

		progressBar = layout_2.findViewWithTag("ProgressBar");

		viewConditionValue = layout_2.findViewWithTag("ViewConditionValue");
		GridLayout.LayoutParams viewConditionValueparams = (GridLayout.LayoutParams) viewConditionValue
				.getLayoutParams();
		// The value box is sized by getRatioWidth, so it scales with the screen rather than using
		// fixed pixels.
		viewConditionValueparams.width = (int) UICalculator.getRatioWidth(
				activity, 150);
		viewConditionValueparams.height = (int) UICalculator.getRatioWidth(
				activity, 40);
		viewConditionValue.setLayoutParams(viewConditionValueparams);

		layout_2.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);
		layout_2.findViewWithTag("ViewItem").setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 40)));

		LinearLayout.LayoutParams startButton = (LinearLayout.LayoutParams) layout_2
				.findViewWithTag("TextItem").getLayoutParams();
		startButton.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
		layout_2.findViewWithTag("TextItem").setLayoutParams(startButton);

		// The item label may take 1.5/9.5 of the screen width; for example 1080 px gives about 170
		// px.
		UICalculator.setAutoText(
				(TextView) layout_2.findViewWithTag("TextItem"),
				messageProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""),
				(int) (UICalculator.getWidth(activity) * 1.5 / 9.5),
				UICalculator.getRatioWidth(activity, 18));

		viewPrice = ((DratetoTextView) layout_2.findViewById(R.id.view_price).findViewById(R.id.text_data));
		viewUpdnPrice = ((DratetoTextView) layout_2.findViewById(R.id.view_updn_price).findViewById(R.id.text_data));
		viewRange = ((DratetoTextView) layout_2.findViewById(R.id.view_range).findViewById(R.id.text_data));
		viewPrice.setTextSize((int) UICalculator.getRatioWidth(activity, 18));
		viewPrice.setGravity(Gravity.CENTER);
		viewUpdnPrice.setTextSize((int) UICalculator.getRatioWidth(activity, 18));
		viewUpdnPrice.setGravity(Gravity.CENTER);
		viewRange.setTextSize((int) UICalculator.getRatioWidth(activity, 18));
		viewRange.setGravity(Gravity.CENTER);

		// The two config lists are split on commas and must line up one to one, since mSelectCount
		// indexes both.
		mCountName = configProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
		mCountCode = configProperties.getProperty("Alert_Setting_Count_Code", "").split(",");
		// With no count chosen yet the default is used; a chosen count is kept. The index must
		// stay below mCountName.length.
		if (mSelectCount < 0) {
			mSelectCount = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
		}
		final Bundle dialogData = new Bundle();
		dialogData.putString("title", messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
		dialogData.putString("positive", messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
		dialogData.putStringArray("menu", mCountName);
		// Each menu callback dismisses whatever dialog mDialogCount refers to, so the field must
		// hold the dialog currently shown; the count field's click handler builds a fresh one each
		// time.
		mDialogCount = DialogUtility.showMenuAlertDialog(activity, dialogData, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int menuIdx,
					long arg3) {
				mDialogCount.dismiss();
				mSelectCount = menuIdx;
				textConditionCountSelect.setText(mCountName[mSelectCount]);
			}
		});

		btnJoin = (Button) layout_2.findViewWithTag("BtnJoin");
		btnJoin.setContentDescription("BtnJoin");
		UICalculator.setAutoText(btnJoin, messageProperties.getProperty(
                "ALERT_SETTING_ADD", ""), (int) UICalculator.getWidth(activity) / 3, UICalculator.getRatioWidth(activity, 16));
		btnJoin.setOnClickListener(addConditionListener);


		((TextView) layout_2.findViewWithTag("TextNotificationCondition")).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?15:20));
		((TextView) layout_2.findViewWithTag("TextNotificationValue")).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?15:20));
		((TextView) layout_2.findViewWithTag("TextNotificationCount")).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?15:20));
		((TextView) layout_2.findViewWithTag("TextNotificationCondition")).setText(
				messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
		((TextView) layout_2.findViewWithTag("TextNotificationValue")).setText(
				messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
		((TextView) layout_2.findViewWithTag("TextNotificationCount")).setText(
				messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

		Drawable drawable = activity.getResources().getDrawable(R.drawable.androidcht_icon_arrow_right);
		drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, isComposite?25:30),
				(int) UICalculator.getRatioWidth(activity, isComposite?25:30));
		textConditionSelect = (TextView) layout_2
				.findViewWithTag("TextConditionSelect");
		textConditionSelect.setCompoundDrawables(null, null, drawable, null);
		textConditionSelect.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
		textConditionSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?16:20));
		textConditionSelect.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		textConditionSelect.setContentDescription("通知條件請選擇");
		textConditionSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Alerts are refused for a missing item, a null market type, market types 09, 11,
				// 12 and 13, and overseas items when overseas alerts are off; the add button
				// applies the same checks.
				if (mItemData == null) {
					ToastUtility.showMessage(activity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
					return;
				}

				if (mItemData.marketType == null || mItemData.marketType.equals("09") || mItemData.marketType.equals("11") ||
						mItemData.marketType.equals("12") || mItemData.marketType.equals("13") ||
						(!isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData))) {
					ToastUtility.showMessage(activity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
					return;
				}
				Utility.hiddenKeyboard(activity, v);

				Bundle configData = new Bundle();
				configData.putString("FunctionType", "EventManager");
				configData.putString("FunctionEvent", "AlertCondition");
				Bundle tempBundle = new Bundle();
				// The picker receives the current alert list and the item's market type and type,
				// plus a Composite or skipNews flag.
				tempBundle.putSerializable("AlertConditionData", mAlertData);
				tempBundle.putString("MarketType", mItemData.marketType);
				tempBundle.putString("Type", mItemData.type);
				if (isComposite) {
					tempBundle.putBoolean("Composite", true);
				} else {
					tempBundle.putBoolean("skipNews", true);
				}
				// Tells onResume, when control returns from the picker, to query the quote again
				// instead of notifying the parent fragment.
				isFromAlertCondition = true;

				//期貨
				if (CommonInfo.prodID.equals("FEA")
						|| CommonInfo.prodID.equals("FET")
						|| CommonInfo.prodID.equals("FE1")) {
					tempBundle.putBoolean("skipNews", true);
				}
				configData.putBundle("Config", tempBundle);

				// When embedded, the parent fragment launches the picker under request 1000, so
				// the result reaches this fragment through the parent.
				if (isComposite) {
					functionEventHandler.doFunctionEvent(configData, 1000, getParentFragment());
				} else {
					functionEventHandler.doFunctionEvent(configData, 1000, ClassicalAlertNotification.this);
				}
			}
		});

		editConditionValue = (EditText) layout_2
				.findViewWithTag("EditConditionValue");
		editConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?14:18));
		editConditionValue.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));

		editConditionValue.setContentDescription("條件值輸入框");

		// The first onTextChanged filters the text with rules KEY_IN_RULE9 and INPUT_RULE9 and
		// raises setEditTxt; afterTextChanged writes the result back, which fires onTextChanged
		// again, and that pass only lowers the flag, so the text is filtered once per edit.
		editConditionValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the field resets the filter's remembered text, so the next input is
				// checked from scratch.
				if (TextUtils.isEmpty(s.toString())){
					CheckEditText.clearOldTxt();
					setEditTxt = false;
					return;
				}
				// 過濾輸入內容後於 afterTextChanged 寫回，避免重複觸發
				if (!setEditTxt) {
					setEditTxt = true;
					inputString = CheckEditText.editTextFilter(s.toString(),

							CommonUtility.getConfigProperties(activity).getProperty("KEY_IN_RULE9"),
							CommonUtility.getConfigProperties(activity).getProperty("INPUT_RULE9"));
					mUserInput = inputString;
				} else {
					setEditTxt = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (setEditTxt) {
					// Replaces the whole content with the filtered text and puts the cursor at its
					// end.
					s.replace(0, s.toString().length(), inputString);
					editConditionValue.setSelection(inputString.length());
				}
			}
		});


		// Text saved under the "test" key is put back into the value field.
		if(saveData.containsKey("test")){

			editConditionValue.setText(saveData.getString("test"));
		}
		// The time button stays hidden until a time condition is chosen; a tap opens the time
		// picker.
		btnConditionValue = (Button) layout_2.findViewWithTag("BtnConditionValue");
		btnConditionValue.setBackgroundResource(R.drawable.classical_alert_notification_tinebtn_background);
		btnConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?16:20));
		btnConditionValue.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
		btnConditionValue.setOnClickListener(mListenerShowTime);

		textConditionCountSelect = (TextView) layout_2
				.findViewWithTag("TextConditionCountSelect");
		textConditionCountSelect.setCompoundDrawables(null, null, drawable, null);
		textConditionCountSelect.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
		textConditionCountSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?16:20));
		textConditionCountSelect.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		// mSelectCount has to be a valid index here, either the default or a restored choice.
		textConditionCountSelect.setText(mCountName[mSelectCount]);
		textConditionCountSelect.setContentDescription("通知次數調整");

		// Text alerts carry no count, so the count label and selector are hidden but keep their
		// space.
		if(isTextAlert){
			((TextView) layout_2.findViewWithTag("TextNotificationCount")).setVisibility(View.INVISIBLE);
			((TextView) layout_2.findViewWithTag("TextConditionCountSelect")).setVisibility(View.INVISIBLE);
		} else{
			textConditionCountSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utility.hiddenKeyboard(activity, v);

					final Bundle dialogData = new Bundle();
					dialogData.putString(
							"title",
							messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
					dialogData.putString(
							"positive",
							messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
					dialogData.putStringArray("menu", mCountName);
					dialogData.putString(
							"back",
							messageProperties.getProperty("CANCEL"));
					mDialogCount = DialogUtility.showMenuAlertDialog(
							activity, dialogData,
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int menuIdx,
										long arg3) {
									mDialogCount.dismiss();
									mSelectCount = menuIdx;
									textConditionCountSelect
											.setText(mCountName[mSelectCount]);
								}
							}, 0, mSelectCount);
					mDialogCount.show();
				}
			});
		}


		textConditionUnit = (TextView) layout_2.findViewWithTag("TextConditionUnit");
		textConditionUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?14:20));

		listview = (ListView) layout_2.findViewWithTag("Listview");

		mAlertadapter = new AlertAdapter();

		listview.setAdapter(mAlertadapter);

		// 畫面重建時恢復先前選擇的條件
		if (mConditionName != null && !mConditionName.equals("")) {
			recovery();
		}

		// In the old tab layout the action bar is replaced by the fragment's own title bar with a
		// back button that pops this fragment and shows the bar again.
		if ((actionBar().isShowing()) && CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) { //如果之前狀態TAB
			this.isFromStockMainFrag = false; //判斷是從TAB進入，不是從個股主選單來的
			actionBar().hide();

			titleLayout = (RelativeLayout) layout_2
					.findViewById(R.id.title_layout);
			titleLayout.setVisibility(View.VISIBLE);

			Button btnLeft = (Button) layout_2.findViewWithTag("BtnLeft");
			btnLeft.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
			btnLeft.setText(messageProperties.getProperty("BACK", ""));

			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.hiddenKeyboard(activity, v);
					getFragmentManager().popBackStack();
					actionBar().show();
				}
			});

			Button btnPrice = (Button) layout_2.findViewWithTag("BtnPageUp");
			setButtonProperty(btnPrice);
			UICalculator.setAutoText(btnPrice, getResources().getString(R.string.menu_header_pre),
					(int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 14), Color.WHITE);

			Button btnClose = (Button) layout_2.findViewWithTag("BtnPageDown");
			setButtonProperty(btnClose);
			UICalculator.setAutoText(btnClose, getResources().getString(R.string.menu_header_next),
					(int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 14), Color.WHITE);



			titleText = (TextView) layout_2.findViewWithTag("Text");
			// Names wider than 120 at size 20 hide the page buttons and are drawn at size 16
			// centred; shorter names keep the space and align right.
			if (UICalculator.getTextWidth(mItemData.name, 20) > 120) {
				btnPrice.setVisibility(View.GONE);
				btnClose.setVisibility(View.GONE);
				titleText.setText(mItemData.name);
				titleText.setTextSize(16);
				RelativeLayout textLayout = (RelativeLayout) layout_2.findViewWithTag("TextLayout");
				textLayout.setGravity(Gravity.CENTER);
			} else {
				btnPrice.setVisibility(View.INVISIBLE);
				btnClose.setVisibility(View.INVISIBLE);
				titleText.setText(mItemData.name);
				titleText.setTextSize(20);
				RelativeLayout textLayout = (RelativeLayout) layout_2.findViewWithTag("TextLayout");
				textLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
		}

		// Numerator field and "/cBuy" label make up the fraction input; both stay hidden unless
		// the condition uses fractional prices.
		textConditionDenominator = layout_2.findViewWithTag("TextConditionValueDenominator");
		textConditionDenominator.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 20));

		editConditionValueNumerator = layout_2.findViewWithTag("EditConditionValueNumerator");
		editConditionValueNumerator.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
		editConditionValueNumerator.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
		editConditionValueNumerator.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the numerator into mUserInputNumerator so onSaveInstanceState can keep
				// it; unlike the main field, no filter is applied.
				mUserInputNumerator = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		return layout_2;
	}


	/**
	 * On tablets only the text size and background change; on phones the button is one fifth of
	 * the screen wide.
	 */
	public void setButtonProperty(Button btn){
		if(Utility.CheckPAD(activity)){
			btn.setTextSize(UICalculator.getRatioWidth(activity, 12));
			btn.setBackgroundResource(R.drawable.phn_btn_selector_transparent_3);
		} else{
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)UICalculator.getWidth(activity)/5,LayoutParams.MATCH_PARENT);
			btn.setLayoutParams(param);
			btn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !actionBar().isShowing()) {
			if(!isComposite)
			actionBar().show();
		}

		// The push observer and pending messages are removed here on every entry path.
		NetworkManager.getInstance().removeObserver(push);
		handler.removeCallbacksAndMessages(null);

		CheckEditText.clearOldTxt();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (intentCondition != null) {
			savedInstanceState.putString("ConditionCode", intentCondition.getStringExtra("ConditionCode"));
			savedInstanceState.putString("ConditionName", intentCondition.getStringExtra("ConditionName"));
			savedInstanceState.putString("ConditionType", intentCondition.getStringExtra("ConditionType"));
			savedInstanceState.putBoolean("ShowConditionValue", intentCondition.getBooleanExtra("ShowConditionValue", false));
			savedInstanceState.putString("ConditionUnit", intentCondition.getStringExtra("ConditionUnit"));
			savedInstanceState.putString("UserInput", mUserInput);
			savedInstanceState.putString("UserInputNumerator", mUserInputNumerator);
			savedInstanceState.putInt("SelectCount", mSelectCount);
		}

		if (!isComposite) {
			savedInstanceState.putParcelable("stkItem", mItemData);
		}

		savedInstanceState.putBoolean("isFromStockMainFrag", isFromStockMainFrag);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isFromStockMainFrag) {

			if (isFromAlertCondition) {
				queryStock();
			} else {
				getParentFragment().onActivityResult(105, 0, null);
			}
		} else {
			queryStock();
		}
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isComposite && !isNewStockDetail) {
			getParentFragment().onActivityResult(105, 0, null);
		}
	}

	/**
	 * 設置ListView為完整高度
	 */
	public void setListViewHeightBasedOnChildren() {
		// Each row is measured at the list's width and the heights are summed, plus dividers and
		// 10 px; for example 3 rows of 60 px with a 2 px divider give 180 + 4 + 10 = 194. Callers
		// run it only when the list is not empty.
		ListAdapter mListAdapter = mAlertadapter;
		if (mListAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int desiredWidth = MeasureSpec.makeMeasureSpec(listview.getWidth(),
				MeasureSpec.EXACTLY);
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			View listItem = mListAdapter.getView(i, null, listview);
			listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight(); // 取出每個item高度
		}
		LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight
				+ (listview.getDividerHeight() * (mListAdapter.getCount() - 1))
				+ 10; // 再加上每個item之間的分隔線高度
		listview.setLayoutParams(params);
		listview.requestLayout();
		listview.invalidate();
	}

	/**
	 * 取得顏色值(Int) 可對跌漲平做分別設定
	 *
	 * @param value  指定值
	 * @param value2 比較值
	 * @return 顏色值
	 */
	private int getFinanceColor(float value, float value2) {
		// Three fixed colours for greater, smaller and equal; the callers pass yClose as value and
		// deal as value2.
		if (value > value2) {
			return 0xFF008000;
		} else if (value < value2) {
			return 0xFF990000;
		} else {
			return 0xFFFF7F27;
		}
	}

	/**
	 * 取得顏色值(Int) 可對跌漲平做分別設定
	 *
	 * @param value  指定值
	 * @param value2 比較值
	 * @return 顏色值
	 */
	private int getFinanceColor(String value, String value2) {
		// A value that does not parse counts as 0; for example ("", "12.5") compares 0 with 12.5
		// and gets the "smaller" colour.
		float num1, num2;

		try {
			num1 = Float.parseFloat(value);
		} catch (NumberFormatException ex) {
			num1 = 0;
		}

		try {
			num2 = Float.parseFloat(value2);
		} catch (NumberFormatException ex) {
			num2 = 0;
		}

		return getFinanceColor(num1, num2);
	}

	/**
	 * Each condition code may appear only once per item; this compares the code with the
	 * ConditionType of every record.
	 */
	private boolean isConditionExist(String condition) {
		if (mAlertData == null || mAlertData.isEmpty()) return false;

		for (Bundle data : mAlertData) {
			if (data.getString("ConditionType").equals(condition)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens a 24-hour time picker preset from mSelectTime, or 00:00 when nothing has been picked.
	 */
	private View.OnClickListener mListenerShowTime = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int startHour = 0;
			int startMin = 0;
			if (!mSelectTime.equals("")) {
				startHour = Integer.parseInt(mSelectTime.split(":")[0]);
				startMin = Integer.parseInt(mSelectTime.split(":")[1]);
			}
			TimePickerDialog mAlertDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timepicker, int hour, int minute) {
					// 顯示時間
					String h = "";
					String m = "";
					// Pads hour and minute to two digits; for example 9 and 5 become "09:05", the
					// form the split on ":" above expects.
					if (hour >= 10) {
						h = String.valueOf(hour);
					} else {
						h = "0" + String.valueOf(hour);
					}
					if (minute >= 10) {
						m = String.valueOf(minute);
					} else {
						m = "0" + String.valueOf(minute);
					}
					mSelectTime = h + ":" + m;
					btnConditionValue.setText(h + ":" + m);
				}
			}, startHour, startMin, true);
			// The dialog itself is the positive-button listener, which makes TimePickerDialog
			// report the time to onTimeSet; Cancel does nothing.
			mAlertDialog.setButton(TimePickerDialog.BUTTON_POSITIVE,
					messageProperties.getProperty("SETTING"), mAlertDialog);
			mAlertDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE,
					messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			mAlertDialog.show();
		}
	};

	/**
	 * The tapped icon's id is its row position, set in getView; every record except that one is
	 * serialised again and the remaining list is sent in one telegram.
	 */
	private View.OnClickListener deleteConditionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
			StringBuilder sb = new StringBuilder();
			int position = v.getId();

			if (isTextAlert == false) {

				if (!mAlertData.isEmpty()) {
					for (int i = 0; i < mAlertData.size(); i++) {
						if (position != i) {
							sb.append(fieldSeparator);
							sb.append(mAlertData.get(i).getString("ConditionType"));
							sb.append(fieldSeparator);
							sb.append(mAlertData.get(i).getString("ConditionValue"));
							sb.append(fieldSeparator);
							sb.append(mAlertData.get(i).getString("ConditionCount"));
							sb.append(fieldSeparator);
							sb.append(mAlertData.get(i).getString("ConditionDate"));
							sb.append(fieldSeparator);
							sb.append(recordSeparator);
						}
					}
				}
				// A pending add that failed is not sent with the delete, so only recordSeparator is
				// added.
				tempktv = "";
				sb.append(tempktv);
				sb.append(recordSeparator);
			} else {
				if (!mAlertData.isEmpty()) {
					for (int i = 0; i < mAlertData.size(); i++) {
						if (position != i) {
							sb.append(fieldSeparator);
							// In text-alert mode each record is keyed by the item code, a
							// two-digit index and the type; i is the position in mAlertData, so
							// with code "2330", i = 3 and type "0" the key is "2330030".
							if (i < 10) {
								String t = "0" + String.valueOf(i);
								sb.append(mItemData.code);
								sb.append(t);
								sb.append(mAlertData.get(i).getString("ConditionType"));
								sb.append(fieldSeparator);
							} else {
								String t = String.valueOf(i);
								sb.append(mItemData.code);
								sb.append(t);
								sb.append(mAlertData.get(i).getString("ConditionType"));
								sb.append(fieldSeparator);
							}
							sb.append(mAlertData.get(i).getString("ConditionType"));
							sb.append(fieldSeparator);
							sb.append(mAlertData.get(i).getString("ConditionValue"));
							sb.append(recordSeparator);
						}
					}
				}

			}
			int sendResult = -1;

			// The E service is used only when overseas alerts are on, the item is overseas and E
			// is connected; otherwise S.
			String serviceName = isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData) && NetworkManager.getInstance().isConnect("E") ? "E" : "S";
			String tr = "";
			if (serviceName.equals("E")) {
				// cBuy and the I_E3 tag default to "1" for the overseas telegram.
				String Buy = mItemData.cBuy == null ? "1" : mItemData.cBuy;
				String e3 = mItemData.specialTag.containsKey("I_E3") ? mItemData.specialTag.getString("I_E3") : "1";

				tr = FunctionTelegram.getInstance().setAlertsForOSF(
						mItemData.code, CommonInfo.prodID, sb.toString(),
						mItemData.name, e3, Buy);
			} else {
				tr = FunctionTelegram.getInstance().setAlerts(
						mItemData.code, CommonInfo.prodID, sb.toString(),
						mItemData.name);
			}
			if (!isTextAlert){
				sendResult = PublishTelegram.getInstance().send(serviceName, tr, new ICallback() {

					@Override
					public void callback(final TelegramData data) {
						// Success means both gateway and server codes are 0; if alert push is off,
						// the first push item of type "02" is opened and saved before the list is
						// re-queried, and the query's callback hides the progress bar.
						if (data.gatewayCode == 0 && data.peterCode == 0) {

							if (CommonUtility.checkAlertStatus() == false) {
								for (PushItem item : PushConfigure.getInstance().getAllPushItem()) {
									if (item.type.equals("02")) {
										item.open = true;
										break;
									}
								}
								Utility.saveAlarmStatus(activity);
							}

							mDeleteCheck.clear();
							tempBunldektv.clear();
							tempktv = "";
							queryAlert();

						} else {

							ToastUtility.showMessage(activity, data.message);
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
					}

					@Override
					public void callbackTimeout() { // 逾時Callback
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
				});
			} else {
				sendResult = PublishTelegram.getInstance().send(serviceName, tr, new ICallback() {

					@Override
					public void callback(final TelegramData data) {
						if (data.gatewayCode == 0 && data.peterCode == 0) {

							if (CommonUtility.checkAlertStatus() == false) {
								for (PushItem item : PushConfigure.getInstance().getAllPushItem()) {
									if (item.type.equals("02")) {
										item.open = true;
										break;
									}
								}
								Utility.saveAlarmStatus(activity);
							}

							mDeleteCheck.clear();
							tempBunldektv.clear();
							tempktv = "";
							queryAlert();

						} else {

							ToastUtility.showMessage(activity, data.message);
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
					}

					@Override
					public void callbackTimeout() { // 逾時Callback
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
				});
			}
			// A negative result means the send failed at once and no callback will come, so the
			// error is shown and the progress bar hidden here.
			if (sendResult < 0) {
				ToastUtility.showMessage(activity, getErrorMessage(sendResult));
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			}
		}
	};

	/**
	 * Checks in order: item supported, condition chosen, count chosen, condition not already set,
	 * each visible input filled; only then is the pending record built and sent.
	 */
	private View.OnClickListener addConditionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (mItemData == null) {
				ToastUtility.showMessage(activity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				return;
			}

			if (mItemData.marketType == null || mItemData.marketType.equals("09") || mItemData.marketType.equals("11") ||
					mItemData.marketType.equals("12") || mItemData.marketType.equals("13") ||
					(!isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData))) {
				ToastUtility.showMessage(activity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				return;
			}

			String conditionType = textConditionSelect.getText().toString();
			String conditionCount = textConditionCountSelect.getText()
					.toString();

			if (conditionType.equals("")) {

				DialogUtility.showSimpleAlertDialog(activity,
						messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""), null).show();
				return;
			}

			if (conditionCount.equals("")) {
				DialogUtility.showSimpleAlertDialog(activity,
						messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""), null).show();
				return;
			}

			// mSelectCode is the code from the picker; the check runs against the list from the
			// last query.
			if (isConditionExist(mSelectCode)) {
				DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""), null).show();
				return;
			}

			// Each visible input (text value, time button, fraction numerator) must be non-empty.
			if (editConditionValue.getVisibility() == View.VISIBLE && editConditionValue.getText().toString().equals("") ||
					btnConditionValue.getVisibility() == View.VISIBLE && btnConditionValue.getText().toString().equals("") ||
					editConditionValueNumerator.getVisibility() == View.VISIBLE && editConditionValueNumerator.getText().toString().equals("")) {
				DialogUtility.showSimpleAlertDialog(activity,
						messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""), null).show();
				return;
			}

			// Conditions with no visible input send "1" as their value.
			String value = "1";
			if (editConditionValue.getVisibility() == View.VISIBLE) {
				value = editConditionValue.getText().toString();

				if (!isShowFractionConditionEditText) {
					// For overseas decimal pricing, codes 0, 1, 6 and 7 are price values: when
					// I_E3 is set and not "1" the input is passed through MathUtility.div with it,
					// and AlertAdapter applies MathUtility.mul with the same tag when showing the
					// row.
					if (isMultiple && (mSelectCode.equals("0") || mSelectCode.equals("1") || mSelectCode.equals("6") || mSelectCode.equals("7"))) {
						
						if (mItemData.specialTag.containsKey("I_E3") && !mItemData.specialTag.getString("I_E3").equals("1")) {
							value = MathUtility.div(value, mItemData.specialTag.getString("I_E3"));
						}
						
						// Builds one record of the condition list as fieldSeparator, code,
						// fieldSeparator, value, fieldSeparator, count code, fieldSeparator; the
						// trailing recordSeparator is added when the full list is assembled. For
						// example, with fieldSeparator written as |, code "0", value "25.5" and
						// count code "3" give |0|25.5|3|.
						tempktv = fieldSeparator + mSelectCode + fieldSeparator + value +
								fieldSeparator + mCountCode[mSelectCount] + fieldSeparator;
						// The text-alert layout is code, fieldSeparator, code, fieldSeparator, value,
						// recordSeparator. The caller puts the stock code and a two-digit index in
						// front of it.
						tempktvForTextMessage = mSelectCode+ fieldSeparator + mSelectCode + fieldSeparator +value + recordSeparator;
					} else {
						tempktv = fieldSeparator + mSelectCode + fieldSeparator + value
								+ fieldSeparator + mCountCode[mSelectCount] + fieldSeparator;
						tempktvForTextMessage = mSelectCode+ fieldSeparator + mSelectCode + fieldSeparator +value + recordSeparator;
					}
				} else {
					// Fraction mode: the whole part must be digits with only zeros after a point
					// ("12" and "12.00" pass, "12.5" fails), the numerator must be a decimal
					// number, and both being "0" is refused.
					String numerator = editConditionValueNumerator.getText().toString();
					if (!value.matches("^\\d+(\\.[0]+)?$")) {
						DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""), null).show();
						return;
					}
					if (!numerator.matches("^\\d+(\\.\\d+)?$")) {
						DialogUtility.showSimpleAlertDialog(activity, "請輸入數字", null).show();
						return;
					}
					if (value.equals("0") && numerator.equals("0")) {
						DialogUtility.showSimpleAlertDialog(activity, "請輸入不為0的數字", null).show();
						return;
					}
					numerator = numerator.equals("") ? "1" : numerator;
					// With a cBuy, the sent value is the whole part plus
					// MathUtility.div(numerator, cBuy), then passed through the I_E3 division as
					// above; with no cBuy the value is "1".
					if (mItemData.cBuy!= null) {
						String price = numerator;
						String cBuy = mItemData.cBuy;
						String tmp = MathUtility.div(price, cBuy);
						tmp = MathUtility.add(value, tmp).toPlainString();
						
						if (mItemData.specialTag.containsKey("I_E3") && !mItemData.specialTag.getString("I_E3").equals("1")) {
							tmp = MathUtility.div(String.valueOf(tmp) ,mItemData.specialTag.getString("I_E3"));
						}
						tempktv = fieldSeparator + mSelectCode + fieldSeparator + tmp
								+ fieldSeparator + mCountCode[mSelectCount] + fieldSeparator;
						tempktvForTextMessage = mSelectCode+ fieldSeparator + mSelectCode + fieldSeparator +tmp + recordSeparator;
					} else {
						tempktv = fieldSeparator + mSelectCode + fieldSeparator + "1"
								+ fieldSeparator + mCountCode[mSelectCount] + fieldSeparator;
						tempktvForTextMessage = mSelectCode + fieldSeparator + mSelectCode + fieldSeparator + "1"+  recordSeparator;
					}
				}
			} else if (btnConditionValue.getVisibility() == View.VISIBLE) {
				//判斷@SelectCode做為時間的選擇
				value = btnConditionValue.getText().toString();
				// A time condition sends the picked "HH:mm" text as its value and also keeps it in
				// the pending record.
				tempBunldektv.putString("ConditionValue", value);
				tempktv = fieldSeparator + mSelectCode + fieldSeparator + value
						+ fieldSeparator + mCountCode[mSelectCount] + fieldSeparator;
				tempktvForTextMessage = mSelectCode+ fieldSeparator + mSelectCode + fieldSeparator +value + recordSeparator;
			} else {
				tempktv = fieldSeparator + mSelectCode + fieldSeparator + "1"
						+ fieldSeparator + mCountCode[mSelectCount] + fieldSeparator;
				tempktvForTextMessage = mSelectCode + fieldSeparator + mSelectCode + fieldSeparator + "1"+  recordSeparator;
			}

			// Both layouts record the pending condition in tempBunldektv; its date is left empty.
			tempBunldektv.putString("ItemCode", mItemData.code);
			tempBunldektv.putString("ConditionType", mSelectCode);
			tempBunldektv.putString("ConditionCount", mCountCode[mSelectCount]);
			tempBunldektv.putString("ConditionDate", "");

			StringBuilder sb = new StringBuilder();

			if (isTextAlert == false) {

				// The standard layout sends every existing record with its date, each closed by
				// recordSeparator, followed by the pending record and one more recordSeparator.
				if (mAlertData != null && !mAlertData.isEmpty()) {
					for (Bundle tempBundle : mAlertData) {
						sb.append(fieldSeparator);
						sb.append(tempBundle.getString("ConditionType"));
						sb.append(fieldSeparator);
						sb.append(tempBundle.getString("ConditionValue"));
						sb.append(fieldSeparator);
						sb.append(tempBundle.getString("ConditionCount"));
						sb.append(fieldSeparator);
						sb.append(tempBundle.getString("ConditionDate"));
						sb.append(fieldSeparator);
						sb.append(recordSeparator);
					}
				}
				sb.append(tempktv);
				sb.append(recordSeparator);

			} else {
				// The text-alert layout numbers records from 0; the pending record gets the next
				// index, so with two existing records its key is the item code followed by "02".
				int count = 0;
				if (mAlertData != null && !mAlertData.isEmpty()) {
					for (Bundle tempBundle : mAlertData) {
						sb.append(fieldSeparator);
						if (count < 10) {
							String t = "0" + String.valueOf(count);
							sb.append(mItemData.code);
							sb.append(t);
							sb.append(mAlertData.get(count).getString("ConditionType"));
							sb.append(fieldSeparator);
						} else {
							String t = String.valueOf(count);
							sb.append(mItemData.code);
							sb.append(t);
							sb.append(mAlertData.get(count).getString("ConditionType"));
							sb.append(fieldSeparator);
						}
						sb.append(mAlertData.get(count).getString("ConditionType"));
						sb.append(fieldSeparator);
						sb.append(mAlertData.get(count).getString("ConditionValue"));
						sb.append(recordSeparator);
						count++;
					}
				}
				sb.append(fieldSeparator);
				if (count < 10) {
					String t = "0" + String.valueOf(count);
					sb.append(mItemData.code);
					sb.append(t);
				} else {
					String t = String.valueOf(count);
					sb.append(mItemData.code);
					sb.append(t);
				}
				sb.append(tempktvForTextMessage);
			}

			int sendResult = -1;

			// The progress bar is shown before sending and is hidden by the callback, by
			// HANDLER_RESET_CONDITION_VIEW or by the send-failure branch below.
			handler.sendEmptyMessage(HANDLER_PROGRESS_ON);

			String serviceName = isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData) && NetworkManager.getInstance().isConnect("E") ? "E" : "S";
			String tr = "";
			if (serviceName.equals("E")) {
				String Buy = mItemData.cBuy == null ? "1" : mItemData.cBuy;
				String e3 = mItemData.specialTag.containsKey("I_E3") ? mItemData.specialTag.getString("I_E3") : "1";

				tr = FunctionTelegram.getInstance().setAlertsForOSF(
						mItemData.code, CommonInfo.prodID, sb.toString(),
						mItemData.name, e3, Buy);
			} else {
				tr = FunctionTelegram.getInstance().setAlerts(
						mItemData.code, CommonInfo.prodID, sb.toString(),
						mItemData.name);
			}

			if (!isTextAlert){
				sendResult = PublishTelegram.getInstance().send(serviceName, tr, new ICallback() {

					@Override
					public void callback(final TelegramData data) {
						if (data.gatewayCode == 0 && data.peterCode == 0) {

							if (CommonUtility.checkAlertStatus() == false) {
								for (PushItem item : PushConfigure.getInstance().getAllPushItem()) {
									if (item.type.equals("02")) {
										item.open = true;
										break;
									}
								}
								Utility.saveAlarmStatus(activity);
							}

							// On success the pending record is cleared, the list re-queried and
							// the input row reset; the reset also turns the progress bar off.
							tempktv = "";
							queryAlert();
							handler.sendEmptyMessage(HANDLER_RESET_CONDITION_VIEW);

						} else {

							ToastUtility.showMessage(activity, data.message);
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
					}

					@Override
					public void callbackTimeout() { // 逾時Callback
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
				});
			} else {
				sendResult = PublishTelegram.getInstance().send(serviceName, tr, new ICallback() {

					@Override
					public void callback(final TelegramData data) {
						if (data.gatewayCode == 0 && data.peterCode == 0) {

							if (CommonUtility.checkAlertStatus() == false) {
								for (PushItem item : PushConfigure.getInstance().getAllPushItem()) {
									if (item.type.equals("02")) {
										item.open = true;
										break;
									}
								}
								Utility.saveAlarmStatus(activity);
							}

							tempktv = "";
							queryAlert();
							handler.sendEmptyMessage(HANDLER_RESET_CONDITION_VIEW);

						} else {

							ToastUtility.showMessage(activity, data.message);
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
					}

					@Override
					public void callbackTimeout() { // 逾時Callback
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
				});
			}

			if (sendResult < 0) {
				ToastUtility.showMessage(activity, getErrorMessage(sendResult));
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			}
		}
	};

	/**
	 * 設定Listener
	 *
	 * @param listener
	 */
	public static void setQuoteListener (QuoteInterface listener) {

		quoteListener = listener;
	}

	@Override
	public void pushStock(STKItem item, STKItem oldItem) {
		Message msg = new Message();
		msg.what = HANDLER_PUSH_STOCK_DATA;
		msg.obj = item;

		handler.sendMessage(msg);
	}

	@Override
	public void refreshData() {

		mFileName = Utility.getAlertConfFile(activity, mItemData.marketType + mItemData.type);
		loadAlertCondition(mFileName);

		if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(mItemData.code, true))) {
			queryAlert();
		}
	}

	/**
	 * 更新個股資料並重設報價欄位
	 *
	 * @param item
	 */
	@Override
	public void setSTKItem (STKItem item) {

		mItemData = item;
		setTitleText();
	}

	/**
	 * 移除尚未處理的訊息
	 */
	@Override
	public void changeStock() {
		handler.removeCallbacksAndMessages(null);
	}

	/****** Private method ******/

	private void queryAlert() {
		String serviceName = isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData) && NetworkManager.getInstance().isConnect("E") ? "E" : "S";
		int sendResult;
		if (isTextAlert) {
			sendResult = PublishTelegram.getInstance().send(serviceName, FunctionTelegram.getInstance().getAlert(mItemData.code), new ICallback() {

				@Override
				public void callback(final TelegramData data) {
					if (data.gatewayCode == 0 && data.peterCode == 0) {
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_DATA;
						msg.obj = ParserTelegram.parseAlert(Utility.readString(data.content)).getSerializable(mItemData.code);
						handler.sendMessage(msg);
					}
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}

				@Override
				public void callbackTimeout() { // 逾時Callback
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}
			});
		} else {
			sendResult = PublishTelegram.getInstance().send(serviceName, FunctionTelegram.getInstance().getAlerts(mItemData.code), new ICallback() {

				@Override
				public void callback(final TelegramData data) {
					if (data.gatewayCode == 0 && data.peterCode == 0) {
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_DATA;
						msg.obj = ParserTelegram.parseAlerts(Utility.readString(data.content)).getSerializable(mItemData.code);
						handler.sendMessage(msg);
					}
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}

				@Override
				public void callbackTimeout() { // 逾時Callback
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}
			});
		}
		if (sendResult < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(sendResult));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	/**
	 * Asks the quote server for the item; after a reply or a timeout it always adds the push
	 * observer once, registers the code for pushes and then queries alerts, so the alert list
	 * follows the quote.
	 */
	private void queryStock() {
		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		int sendResult = publishTelegram.send(publishTelegram.getServerName(mItemData.code, true),
				FunctionTelegram.getInstance().getSTK(mItemData.code), new ICallback() {

			@Override
			public void callback(final TelegramData data) {
				if (data.gatewayCode == 0 && data.peterCode == 0) {
					STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(data.content)).list.get(0);
					Message msg = new Message();
					msg.what = HANDLER_UPDATE_STOCK_DATA;
					msg.obj = item;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}
				// 註冊即時報價推播後再查詢通知條件
				if (!NetworkManager.getInstance().hasObserver(push)) {
					NetworkManager.getInstance().addObserver(push);
				}
				PublishTelegram telegram = PublishTelegram.getInstance();
				telegram.register(telegram.getServerName(mItemData.code, false), mItemData.code);
				queryAlert();
			}

			@Override
			public void callbackTimeout() { // 逾時Callback
				if (!NetworkManager.getInstance().hasObserver(push)) {
					NetworkManager.getInstance().addObserver(push);
				}
				PublishTelegram telegram = PublishTelegram.getInstance();
				telegram.register(telegram.getServerName(mItemData.code, false), mItemData.code);
				queryAlert();
			}
		});
		if (sendResult < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(sendResult));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	/**
	 * Rebuilds the input row from the fields restored in onCreate, following the same branches as
	 * resetCondition, and also puts back the typed value and numerator.
	 */
	private void recovery() {
		mSelectCode = mConditionCode;
		textConditionSelect.setText(mConditionName);
		textConditionDenominator.setVisibility(View.GONE);
		editConditionValueNumerator.setVisibility(View.GONE);
		textConditionUnit.setVisibility(View.VISIBLE);

		if (mConditionType.equals("TimePick")) {
			layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
			layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
			viewConditionValue.setVisibility(View.VISIBLE);

			editConditionValue.setVisibility(View.GONE);
			btnConditionValue.setVisibility(View.VISIBLE);
			textConditionUnit.setText(mConditionUnit);

			// A restored time condition opens the time picker straight away.
			btnConditionValue.performClick();
		} else {
			btnConditionValue.setVisibility(View.GONE);

			if (mShowConditionValue) {
				layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
				viewConditionValue.setVisibility(View.VISIBLE);

				// The fraction flag is recomputed here for the restored condition, since a new
				// fragment starts with it false.
				checkShowFractionConditionEditText();
				if (isShowFractionConditionEditText) {
					textConditionDenominator.setVisibility(View.VISIBLE);
					textConditionDenominator.setText("/" + mItemData.cBuy);

					editConditionValueNumerator.setVisibility(View.VISIBLE);
					editConditionValueNumerator.setText(mUserInputNumerator);

					textConditionUnit.setVisibility(View.GONE);
					editConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
					LayoutParams params = editConditionValue.getLayoutParams();
					params.width = LayoutParams.WRAP_CONTENT;
				} else {
					textConditionUnit.setVisibility(View.VISIBLE);
					textConditionUnit.setText(mConditionUnit);
					editConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?14:18));
					LayoutParams params = editConditionValue.getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;
				}

				editConditionValue.setVisibility(View.VISIBLE);
				editConditionValue.requestFocus();

				// setText passes through the value TextWatcher, so the restored text is filtered
				// again.
				editConditionValue.setText(mUserInput);
				if (!isComposite)
					((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editConditionValue, 0);
			} else {
				layout_2.findViewWithTag("ViewLine1").setVisibility(View.GONE);
				layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
				viewConditionValue.setVisibility(View.GONE);

				editConditionValue.setVisibility(View.GONE);
				textConditionUnit.setVisibility(View.GONE);
			}
		}

		// 條件沒有單位時隱藏單位欄
		if (mConditionUnit.length() == 0 && !isShowFractionConditionEditText) {
			textConditionUnit.setVisibility(View.INVISIBLE);
		}

		if (mCountName!=null) {

			if (mSelectCount < mCountName.length-1) {

				textConditionCountSelect.setText(mCountName[mSelectCount]);
			}
		}
	}

	/**
	 * Applies the condition chosen in the picker: a TimePick type shows the time button and opens
	 * the picker; a condition needing a value shows the text field, in fraction form when allowed;
	 * any other condition hides the value row.
	 */
	private void resetCondition() {
		if (resultCode == 1) {
			DratetoLogger.log("Back=" + resultCode + "="+ intentCondition.getStringExtra("ConditionCode"));
			DratetoLogger.log("Back=" + resultCode + "="+ intentCondition.getStringExtra("ConditionName"));
			DratetoLogger.log("Back=" + resultCode + "="+ intentCondition.getStringExtra("ConditionType"));
			DratetoLogger.log("Back=" + resultCode + "="+ intentCondition.getBooleanExtra("ShowConditionValue", false));
			DratetoLogger.log("Back=" + resultCode + "="+ intentCondition.getStringExtra("ConditionUnit"));

			// The picked code becomes mSelectCode, which the fraction check, the duplicate check
			// and the record builders all read.
			mSelectCode = intentCondition.getStringExtra("ConditionCode");
			textConditionSelect.setText(intentCondition.getStringExtra("ConditionName"));

			if (intentCondition.getStringExtra("ConditionType").equals("TimePick")) {

				layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
				viewConditionValue.setVisibility(View.VISIBLE);

				editConditionValue.setVisibility(View.GONE);
				btnConditionValue.setVisibility(View.VISIBLE);
				textConditionUnit.setText(intentCondition
						.getStringExtra("ConditionUnit"));

				btnConditionValue.performClick();
			} else {
				btnConditionValue.setVisibility(View.GONE);

				if (intentCondition.getBooleanExtra("ShowConditionValue", false)) {
					layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
					layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
					viewConditionValue.setVisibility(View.VISIBLE);

					isShowFractionConditionEditText = false;
					// Must run after mSelectCode is set, since the check depends on the picked
					// code.
					checkShowFractionConditionEditText();
					if (isShowFractionConditionEditText) {
						textConditionDenominator.setVisibility(View.VISIBLE);
						textConditionDenominator.setText("/" + mItemData.cBuy);

						editConditionValueNumerator.setVisibility(View.VISIBLE);
						textConditionUnit.setVisibility(View.GONE);
						// Fraction mode gets its own hints and a content-width value field so the
						// numerator and "/cBuy" fit next to it.
						editConditionValueNumerator.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_NUMERATOR", ""));

						editConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
						editConditionValue.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""));
						LayoutParams params = editConditionValue.getLayoutParams();
						params.width = LayoutParams.WRAP_CONTENT;
					} else {
						textConditionUnit.setVisibility(View.VISIBLE);
						textConditionUnit.setText(intentCondition.getStringExtra("ConditionUnit"));
						editConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite?14:18));
						editConditionValue.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
						LayoutParams params = editConditionValue.getLayoutParams();
						params.width = LayoutParams.MATCH_PARENT;
					}

					//需要輸入條件值時彈起鍵盤
					editConditionValue.setVisibility(View.VISIBLE);
					editConditionValue.requestFocus();
					
					if (!isComposite) {
						((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editConditionValue, 0);
					}
				} else {
					layout_2.findViewWithTag("ViewLine1").setVisibility(View.GONE);
					layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
					viewConditionValue.setVisibility(View.GONE);

					editConditionValue.setVisibility(View.GONE);
					textConditionUnit.setVisibility(View.GONE);
				}
			}

			// 條件沒有單位時隱藏單位欄
			if (intentCondition.getStringExtra("ConditionUnit").length() == 0 && !isShowFractionConditionEditText) {

				textConditionUnit.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Fraction input is allowed only when overseas alerts are on, E is connected, the item is
	 * overseas, the code is 0, 1, 6 or 7 and cBuy is set and not "1"; for example cBuy "32" turns
	 * it on and "1" turns it off.
	 */
	public void checkShowFractionConditionEditText() {
		if (isOpenOverseaFuturesAlert && NetworkManager.getInstance().isConnect("E") && STKItem.isOverseasItem(mItemData)) {
			if (mSelectCode.equals("0") || mSelectCode.equals("1") || mSelectCode.equals("6") || mSelectCode.equals("7")) {
				isShowFractionConditionEditText = mItemData.cBuy != null && !mItemData.cBuy.equals("1");
			} else {
				isShowFractionConditionEditText = false;
			}
		} else {
			isShowFractionConditionEditText = false;
		}
	}

	private void setTitleText() {
		setColumnData(viewPrice, mItemData, "DEAL");
		setColumnData(viewUpdnPrice, mItemData, "UPDN_PRICE");
		setColumnData(viewRange, mItemData, "RANGE");
	}

	/**
	 * DEAL shows "--" when there is no deal or it is "0"; UPDN_PRICE and RANGE show "--" when
	 * upDnFlag is null, "=" or "!", and RANGE also when range is null or "0". Otherwise a deal
	 * equal to upPrice or downPrice sets a fixed background with white text, and any other deal is
	 * coloured by getFinanceColor.
	 */
	private void setColumnData(DratetoTextView view, STKItem item, String columnName) {

		if (columnName.equals("DEAL")) {
			if (item.deal != null && !item.deal.equals("0")) {
				if (item.upPrice.equals(item.deal)) {
					view.setBackgroundColor(0xFF990000);
					view.setTextColor(Color.WHITE);
				} else if (item.downPrice.equals(item.deal)) {
					view.setBackgroundColor(0xFF009900);
					view.setTextColor(Color.WHITE);
				} else {
					view.setTextColor(getFinanceColor(item.yClose, item.deal));
				}
				// For overseas items with alerts on, the view draws the value itself from the item
				// and key; other items get text formatted by market type.
				if (isOpenOverseaFuturesAlert && STKItem.isOverseasItem(item)) {
					view.setSTKItem(item);
					view.setStkItemKey(columnName);
					view.setPaintTextSize(UICalculator.getRatioWidth(activity, 18));
				} else {
					view.setText(FinanceFormat.formatPrice(item.marketType, item.deal));
				}
			} else {
				view.setTextColor(0xFFFF7F27);
				view.setText("--");
			}
		} else if (columnName.equals("UPDN_PRICE")) {
			if (item.upDnFlag == null || item.upDnFlag.equals("=") || item.upDnFlag.equals("!")) {
				view.setTextColor(0xFFFF7F27);
				view.setText("--");
			} else {
				if (item.upPrice.equals(item.deal)) {
					view.setBackgroundColor(0xFF990000);
					view.setTextColor(Color.WHITE);
				} else if (item.downPrice.equals(item.deal)) {
					view.setBackgroundColor(0xFF009900);
					view.setTextColor(Color.WHITE);
				} else {
					view.setTextColor(getFinanceColor(item.yClose, item.deal));
				}
				if (isOpenOverseaFuturesAlert && STKItem.isOverseasItem(item)) {
					view.setSTKItem(item);
					view.setStkItemKey(columnName);
					view.setPaintTextSize(UICalculator.getRatioWidth(activity, 18));
				} else {
					view.setText(FinanceFormat.formatPrice(item.marketType, item.upDnPrice));
				}
			}
		} else if (columnName.equals("RANGE")) {
			if (item.upDnFlag == null || item.upDnFlag.equals("=") || item.upDnFlag.equals("!")) {
				view.setTextColor(0xFFFF7F27);
				view.setText("--");
			} else {
				if (item.upPrice.equals(item.deal)) {
					view.setBackgroundColor(0xFF990000);
					view.setTextColor(Color.WHITE);
				} else if (item.downPrice.equals(item.deal)) {
					view.setBackgroundColor(0xFF009900);
					view.setTextColor(Color.WHITE);
				} else {
					view.setTextColor(getFinanceColor(item.yClose, item.deal));
				}
				if (item.range == null || item.range.equals("0")) {
					view.setTextColor(0xFFFF7F27);
					view.setText("--");
				} else {
					view.setText(FinanceFormat.formatPrice(item.marketType, item.range));
				}
			}
		} else {
			view.setTextColor(Color.WHITE);
			view.setText("--");
		}
		view.invalidate();
	}

	/**
	 * Clears every lookup table, then parses the file from app storage; a null name or any
	 * exception shows a dialog that leaves the page, except when embedded, and in either case
	 * leaves the tables empty.
	 */
	private void loadAlertCondition(String mFileName) {
		alertConditionGroupName = "";
		alertConditionGroupItem.clear();
		tempAlertConditionGroupItem.clear();
		alertConditionItemName.clear();
		alertConditionItemUnit.clear();
		alertConditionEditable.clear();

		if (mFileName == null) {
			if (!isComposite) {
				DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								activity.onBackPressed();
							}
						}).show();
			}

			return;
		} else {
			try {
				InputStream in = activity.openFileInput(mFileName);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// External entity loading is turned off; a parser that rejects the feature keeps
				// its defaults.
				try {
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// 解析器不支援時沿用預設設定
				}

				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom;
				try {
					dom = db.parse(in);
				} finally {
					in.close();
				}

				dom.getDocumentElement().normalize();

				// Each GROUP_ITEM becomes "inputType,hint,Y|N,name,code,unit,;"; for example
				// inputType "1", hint "h", editable "1", name "Price", code "05" and an empty unit
				// give "1,h,Y,Price,5,,;". A group's joined string is split on ";" into its item
				// array.
				NodeList gs = dom.getElementsByTagName("GROUP");
				for (int i = 0; i < gs.getLength(); i++) {
					Element group = (Element) gs.item(i);
					String groupItemListStr = "";
					String tempgroupItemListStr = "";

					NodeList groupitems = group
							.getElementsByTagName("GROUP_ITEM");
					for (int j = 0; j < groupitems.getLength(); j++) {
						Element groupitem = (Element) groupitems.item(j);
						String inputType = groupitem.getAttribute("inputType") + ",";
						String hint = groupitem.getAttribute("hint") + ",";
						String editable = groupitem.getAttribute("editable").equals("1") ? "Y" : "N";
						// A missing ITEM_NAME, ITEM_CODE or ITEM_UNIT child, or an empty one,
						// throws here and lands in the catch.
						String itemname = ((Element) groupitem.getElementsByTagName("ITEM_NAME").item(0)).getChildNodes().item(0).getNodeValue() + ",";
						String itemcode = ((Element) groupitem.getElementsByTagName("ITEM_CODE").item(0)).getChildNodes().item(0).getNodeValue();
						// Codes below 10 lose leading zeros, so "05" becomes "5" while "10" stays
						// as it is; the server's condition types are matched against these keys.
						if (Integer.parseInt(itemcode) < 10 && itemcode.length() > 1) {
							itemcode = String.valueOf(Integer.parseInt(itemcode));
						}
						itemcode += ",";

						String itemunit = ((Element) groupitem.getElementsByTagName("ITEM_UNIT").item(0)).getChildNodes().item(0).getNodeValue();
						// A unit written as "null" or "nil" in any case counts as no unit.
						if (itemunit == null || itemunit.equalsIgnoreCase("null")
								|| itemunit.equalsIgnoreCase("nil")) {
							itemunit = "";
						}
						itemunit += ",";

						alertConditionItemName.put(itemcode.substring(0, itemcode.length() - 1), itemname.substring(0, itemname.length() - 1));
						alertConditionItemUnit.put(itemcode.substring(0, itemcode.length() - 1), itemunit.substring(0, itemunit.length() - 1));
						alertConditionEditable.put(itemcode.substring(0, itemcode.length() - 1), editable);

						String temp = inputType + hint + editable + "," + itemname +
								itemcode + itemunit + ";";

						if (!mAlertConditionData.containsKey(itemcode.substring(0, itemcode.length() - 1))) {
							tempgroupItemListStr += temp;
						}

						groupItemListStr += temp;
					}
					alertConditionGroupItem.add(groupItemListStr.split(";"));

					// Groups whose items are all in mAlertConditionData are left out of the
					// filtered list and of the name list.
					if (!tempgroupItemListStr.equals("")) {
						String groupName = group.getAttribute("name");
						alertConditionGroupName += groupName + ",";
						tempAlertConditionGroupItem.add(tempgroupItemListStr.split(";"));
					}
				}

			} catch (Exception e) {
				if (!isComposite) {
					DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									activity.onBackPressed();
								}
							}).show();
				}

				return;
			}
		}
	}

	/**
	 * Draws one row per record in mAlertData and owns the check set mDeleteCheck, created in the
	 * constructor and keyed by position strings; mTextWidth is 4/13 of the screen width less a
	 * scaled 8.
	 */
	public class AlertAdapter extends BaseAdapter {
		private int mTextWidth;

		public AlertAdapter() {
			super();

			mDeleteCheck = new Bundle();
			mTextWidth = (int) (UICalculator.getWidth(activity) * 4
					/ (float) 13 - UICalculator.getRatioWidth(
					activity, 8));
		}

		@Override
		public int getCount() {
			if (mAlertData == null)
				return 0;
			return mAlertData.size();
		}

		@Override
		public Object getItem(int position) {
			if (mAlertData == null)
				return null;
			return mAlertData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void clearAll() {
			mDeleteCheck.clear();
		}

		public void selectAll() {
			clearAll();
			for (int i = 0; i < getCount(); i++) {
				mDeleteCheck.putBoolean(String.valueOf(i), true);
			}
		}

		public String[] getAllCheckItem() {
			// Returns the checked positions as strings, in no set order.
			return mDeleteCheck.keySet().toArray(new String[getCheckItemSize()]);
		}

		public boolean selectCheckItem(int position) {
			mDeleteCheck.putBoolean(String.valueOf(position), true);
			return true;
		}

		public boolean clearCheckItem(int position) {
			mDeleteCheck.remove(String.valueOf(position));
			return false;
		}

		/**
		 * Toggles a position and returns its new state: true when it is now checked.
		 */
		public boolean switchCheckItem(int position) {
			if (mDeleteCheck.containsKey(String.valueOf(position))) {
				return clearCheckItem(position);
			}
			return selectCheckItem(position);
		}

		public boolean checkItem(int position) {
			return mDeleteCheck.containsKey(String.valueOf(position));
		}

		public int getCheckItemSize() {
			return mDeleteCheck.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View v;
			ViewHolderAlert holder;
			if (convertView == null) {
				holder = new ViewHolderAlert();
				v = activity.getLayoutInflater().inflate(
						R.layout.list_alert_notification_classic, arg2, false);
				holder.mImageDelete = (ImageView) v
						.findViewWithTag("ImageDelete");
				holder.mTextConditionName = (TextView) v
						.findViewWithTag("TextConditionName");
				holder.mTextConditionValue = (TextView) v
						.findViewWithTag("TextConditionValue");
				holder.mTextConditionCount = (TextView) v
						.findViewWithTag("TextConditionCount");
				holder.mTextConditionUnit = (TextView) v
						.findViewWithTag("TextConditionUnit");
				holder.mTextConditionValueFraction = (FuturesNumberView) v
						.findViewWithTag("TextConditionValueFraction");
				holder.mImageDelete.setClickable(false);
				// The delete icon is not focusable, so a row's focus handling stays with the row
				// itself.
				holder.mImageDelete.setFocusable(false);
				LayoutParams plp = holder.mImageDelete.getLayoutParams();
				// The icon is made square by giving it the height from the layout as its width.
				plp.width = plp.height;

				if(isTextAlert){

					holder.mTextConditionCount.setVisibility(View.GONE);
				}
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolderAlert) v.getTag();
			}

			Bundle b = (Bundle) getItem(position);

			// 以位置作為刪除按鈕的 id，供刪除時辨識
			holder.mImageDelete.setId(position);
			holder.mImageDelete.setContentDescription("deleteCondition" + position);

			holder.mImageDelete.setOnClickListener(deleteConditionListener);
			UICalculator.setAutoText(holder.mTextConditionName, alertConditionItemName.get(b.getString("ConditionType")),
					mTextWidth * 4 / 5, (int) UICalculator.getRatioWidth(activity, 16));


			String unit = "";
			if (alertConditionItemUnit.containsKey(b.getString("ConditionType"))) {
				unit = alertConditionItemUnit.get(b.getString("ConditionType"));
			}
			// Overseas items with alerts on: decimal mode shows the value times I_E3 for codes 0,
			// 1, 6 and 7, passed through Float, so "2550" shows as "2550.0"; fraction mode formats
			// the value with cBuy in the fraction view and shows the unit separately.
			if (isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData)) {
				String ConditionType = b.getString("ConditionType", "");
				String ConditionValue = b.getString("ConditionValue", "");
				if (isMultiple) {
					holder.mTextConditionValueFraction.setVisibility(View.GONE);
					holder.mTextConditionUnit.setVisibility(View.GONE);
					holder.mTextConditionValue.setVisibility(View.VISIBLE);

					if (mItemData.specialTag.containsKey("I_E3") && (ConditionType.equals("0")
                            || ConditionType.equals("1") || ConditionType.equals("6") || ConditionType.equals("7"))) {
						String e3 = mItemData.specialTag.getString("I_E3");
						String value = MathUtility.mul(ConditionValue, e3);
						ConditionValue =  String.valueOf(Float.parseFloat(value));
					}
					holder.mTextConditionValue.setText(ConditionValue + unit);
				} else {
					if (mItemData.cBuy != null && !mItemData.cBuy.equals("1")) {
						holder.mTextConditionValueFraction.setVisibility(View.VISIBLE);
						holder.mTextConditionUnit.setVisibility(View.VISIBLE);
						holder.mTextConditionValue.setVisibility(View.GONE);

						String val = ConditionValue;
						if (mItemData.specialTag.containsKey("I_E3") && (ConditionType.equals("0")
								|| ConditionType.equals("1") || ConditionType.equals("6") || ConditionType.equals("7"))) {
							String e3 = mItemData.specialTag.getString("I_E3");
							val = MathUtility.mul(b.getString("ConditionValue"), e3);
						}

						String f = FinanceFormat.formatOSFPrice(activity, val, mItemData.cBuy);
						holder.mTextConditionValueFraction.setText(f);

						holder.mTextConditionUnit.setText(unit);
						holder.mTextConditionUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
						holder.mTextConditionValueFraction.setTextColor(Color.BLACK);
					} else {
						holder.mTextConditionValue.setVisibility(View.VISIBLE);
						holder.mTextConditionValueFraction.setVisibility(View.GONE);
						holder.mTextConditionValue.setText(ConditionValue+ unit);
					}
				}
			} else {
				// Other items show value and unit together, sized to fit three quarters of
				// mTextWidth.
				holder.mTextConditionUnit.setVisibility(View.GONE);
				UICalculator.setAutoText(holder.mTextConditionValue, b.getString("ConditionValue")+unit, mTextWidth*3/4,
						(int) UICalculator.getRatioWidth(activity, 16));

			}


			// A count equal to the configured unlimited code shows the unlimited text; any other
			// count is placed into the ALERT_NOTIFICATION_COUNT format string.
			if(b.containsKey("ConditionCount")){
				if(b.getString("ConditionCount").
						equals(configProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT"))){

					UICalculator.setAutoText(holder.mTextConditionCount,
							messageProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"), mTextWidth,
							(int) UICalculator.getRatioWidth(activity, 16));
				} else {
					UICalculator.setAutoText(holder.mTextConditionCount,
							String.format(
									messageProperties.getProperty("ALERT_NOTIFICATION_COUNT"),
									b.getString("ConditionCount")), mTextWidth,
							(int) UICalculator.getRatioWidth(activity, 16));
				}
			}

			return v;
		}
	}



	/**
	 * Caches a row's child views once at inflate time so reused rows skip the tag lookups.
	 */
	public class ViewHolderAlert {
		public ImageView mImageDelete;
		public TextView mTextConditionName;
		public TextView mTextConditionValue;
		public TextView mTextConditionCount;

		public TextView mTextConditionUnit;
		public FuturesNumberView mTextConditionValueFraction;
	}
}
