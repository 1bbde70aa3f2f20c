/*
 * Shows the price-alert conditions set for one quote item, lets the user add a condition or delete
 * checked ones, and sends the resulting list to a server as a telegram. It runs either standalone,
 * with its own action bar and push observer, or inside a composite host that feeds it items,
 * window changes and condition-picker results through AppInfo.observer. onCreate picks the item
 * and its conf file, and onCreateView builds both panels. queryStock and queryAlert start the
 * network round trips, and their callbacks post messages to the handler, which applies the results
 * to the views. Every set request carries the whole list that should remain, rebuilt from
 * mAlertData with the new entry added or the checked rows left out, and once onDestroyView sets
 * mIsDestroyed the handler drops every message.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.MathUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements IObserver so a composite host can call pushStock, setSTKItem, refreshData,
 * changeStock and updateChange; in standalone mode the data arrives instead through queryStock,
 * the push observer and onActivityResult.
 */
public class AlertNotification extends BaseFragment implements IObserver {
	private final String TAG = "AlertNotification";
	private final boolean DEBUG = false;

	/**
	 * x separates fields and y ends a record in every alert string built here; a normal record
	 * reads x type x value x count x date x y, while a text-alert record reads x, then item code
	 * plus two-digit index plus type, then x type x value y.
	 */
	private final char x = (char) 2;
	private final char y = (char) 3;

	// 複合式
	public interface QuoteInterface {
		void AlertIsSetting(boolean alertStatus);
	}

	/**
	 * Static, so one listener is shared by every instance; HANDLER_UPDATE_DATA reports true
	 * whenever the parsed list object is non-null, even an empty list, and false only when none
	 * came back.
	 */
	private static QuoteInterface quoteListener;

	public static void setQuoteListener(QuoteInterface quoteListener) {
		AlertNotification.quoteListener = quoteListener;
	}

	/**
	 * Message codes handled in handler.handleMessage; network callbacks and observers post these
	 * instead of changing views directly.
	 */
	private final int HANDLER_WINDOW_CHANGE = 3;
	private final int HANDLER_UPDATE_DATA = 0;
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_PROGRESS_ON = 2;
	private final int HANDLER_SHOW_DIALOG = 4;
	private final int HANDLER_UPDATE_STOCK_DATA = 5;
	private final int HANDLER_RESET_CONDITION_VIEW = 6;
	private final int HANDLER_LAYOUT_CHANGE = 7;
	private final int HANDLER_PUSH_STOCK_DATA = 8;
	private final int HANDLER_NO_ALERT = 9;

	/**
	 * Field names passed to Utility.setPushFlag to find which values changed in a push; they match
	 * the keys given to the three quote views in setStockQuote, so each changed key flashes its
	 * own view.
	 */
	private final String[] stkKey = new String[] { "DEAL",
			"UPDN_PRICE", "RANGE" };

	private View layout_2;
	private boolean mIsDestroyed;
	private View title;
	private ListView listview;
	private View viewSubtitleAddAlert, viewSubtitleShowAlert, progressBar;
	private View viewShowAlert, viewAddAlert, ViewNotify, ViewValue, ViewCount;
	private View ViewShowAlertList, viewConditionValue;
	private Button btnClose, btnJoin, btnConditionValue, btnAdd, btnDelete;
	private TextView NotificationCondition, NotificationValue,
			NotificationCount, textConditionSelect, textConditionCountSelect,
			textConditionUnit, textConditionDenominator, textNoData;
	private EditText editConditionValue, editConditionValueNumerator;
	private DratetoTextView viewPrice, viewUpdnPrice, viewRange;

	/**
	 * mIsOpen controls the list panel and mIsOpenAdd the add panel; showAlertView turns the four
	 * combinations into visibility and backgrounds, and window-state changes in the handler
	 * rewrite them.
	 */
	private boolean mIsOpen = false;
	private boolean mIsOpenAdd = false;
	private boolean mShowConditionValue;
	/**
	 * Set in onCreate for prodID FEA, FET or FE1; it switches to the text-alert record format,
	 * hides the count controls and leaves out the news button.
	 */
	private boolean isTextAlert = false;
	/**
	 * True when the last loaded list holds a ConditionType 33 entry, the code hasNews looks for;
	 * the subscribe button removes that entry when true and adds it when false.
	 */
	private boolean isNewsSubscribe;
	/**
	 * Set by checkShowFractionConditionEditText; when true the value is typed as a whole part plus
	 * a numerator over cBuy, and addConditionListener combines them.
	 */
	private boolean isShowFractionConditionEditText;
	private boolean isOpenOverseaFuturesAlert;
	/**
	 * Guard flag for the value TextWatcher so that the filtered text it writes back is not
	 * filtered a second time.
	 */
	private boolean setEditTxt;
	/**
	 * True once onCreateView has loaded the conf file; HANDLER_UPDATE_STOCK_DATA reloads it only
	 * while false, and queryStock clears it on every successful quote.
	 */
	private boolean isLoadFileName;

	/**
	 * resultCode holds the condition picker's result, where 1 means a condition was chosen;
	 * mWindowState is the last WINDOWS_STATUS read from AppInfo, 0, 1 or 2, compared with the new
	 * one on each window change.
	 */
	private int resultCode, windowsHeight, mWindowState;
	private int calculatedColumnHeight;
	private int FontSize;

	private Intent intentCondition;

	private String mConditionName, mConditionType, mConditionCode,
			mConditionUnit, mUserInput, mUserInputNumerator, inputString;
	/**
	 * tempktv holds the new record in the normal format and tempktvForTextMessage its text-alert
	 * tail; both are rebuilt on every add and tempktv is cleared after a successful send.
	 */
	private String tempktv = "";
	private String tempktvForTextMessage = "";

	/**
	 * Recomputed in onCreateView: true only when overseas alerts are on and cBuy is null or "1",
	 * so values are typed as plain decimals rather than fractions.
	 */
	private boolean isMultiple = true;
	private String[] mCountName;
	private String[] mCountCode;
	/**
	 * Index into the parallel mCountName and mCountCode arrays; -1 means not chosen yet, and
	 * setAddAlertView then takes the configured default.
	 */
	private int mSelectCount = -1;
	private String mSelectCode;
	private String mSelectTime = "";
	private String mFileName = "", alertConditionGroupName = "";
	/**
	 * alertConditionGroupItem keeps one array of item strings per GROUP of the conf file, each
	 * string "inputType,hint,Y or N,name,code,unit,"; the temp list and alertConditionGroupName
	 * keep only groups that hold items not yet in mAlertConditionData.
	 */
	private ArrayList<String[]> alertConditionGroupItem = new ArrayList<String[]>(), tempAlertConditionGroupItem = new ArrayList<String[]>();
	/**
	 * Keyed by condition code after loadAlertCondition normalises it, these give getView the name
	 * and unit of each listed condition and record whether it is editable.
	 */
	private Hashtable<String, String> alertConditionItemName = new Hashtable<String, String>(),
			alertConditionItemUnit = new Hashtable<String, String>(), alertConditionEditable = new Hashtable<String, String>();

	private AlertAdapter mAlertadapter;
	/**
	 * mAlertConditionData starts empty in onCreate and filters loadAlertCondition; mDeleteCheck
	 * maps checked row positions as strings; saveData is the restored instance state or an empty
	 * bundle; tempBunldektv collects the pending condition's fields.
	 */
	private Bundle mAlertConditionData, mDeleteCheck, saveData, tempBunldektv;

	private ArrayList<Bundle> mAlertData;
	/**
	 * Condition types whose value and unit appear in the list, parsed once in onCreate from
	 * SHOW_COUNT_CONDITION.
	 */
	private ArrayList<Integer> ShowValue;
	private STKItem mItemData;
	private DratetoDialog mDialogCount;

	private RelativeLayout btnNewsSubscribe;
	private ImageView newsStatus;
	private DratetoTextView newsText;
	private DratetoTextView titleText;

	private PercentRelativeLayout.LayoutParams mParamAddAlert, mParamShowAlert;

	private FinanceDatabase financeDatabase;

	private ICallback queryAlert;
	private ICallback queryStock;

	/**
	 * Keys that changed in the last push, recomputed in HANDLER_PUSH_STOCK_DATA and replayed as
	 * animations by HANDLER_UPDATE_STOCK_DATA.
	 */
	ArrayList<String> changedKeys = new ArrayList<String>();

	/**
	 * Opens a 24-hour time picker preset from mSelectTime, so "09:05" splits into 9 and 5; with
	 * nothing picked yet it starts at 00:00.
	 */
	private View.OnClickListener mListenerShowTime = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int hourWindow = 0;
			int minuteWindow = 0;

			if(!mSelectTime.equals("")) {
				hourWindow = Integer.parseInt(mSelectTime.split(":")[0]);
				minuteWindow = Integer.parseInt(mSelectTime.split(":")[1]);
			}

			TimePickerDialog dialogTime = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Pads each part to two digits, so 9 and 5 become "09:05", the form the add
					// listener sends as the value and this picker reads back.
					String min = minute >= 10 ? String.valueOf(minute) : "0" + String.valueOf(minute);
					String hour = hourOfDay >= 10 ? String.valueOf(hourOfDay) : "0" + String.valueOf(hourOfDay);
					mSelectTime = hour + ":" + min;
					btnConditionValue.setText(hour + ":" + min);
				}
			}, hourWindow, minuteWindow, true);

			// Passing the dialog itself as the positive listener lets TimePickerDialog run its own
			// handling, which calls onTimeSet; the negative button only closes.
			dialogTime.setButton(DialogInterface.BUTTON_POSITIVE, "設定", dialogTime);
			dialogTime.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialogTime.show();
		}
	};

	/**
	 * Validates the add form, derives the value for the chosen condition, saves a note, then sends
	 * the whole list plus the new record; the form resets only after the server reply confirms
	 * success.
	 */
	private View.OnClickListener addConditionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 判定所選標的是否支援警示設定
			if(mItemData == null) {
				ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				return;
			}

			// Same support check as the condition selector: a missing market type, one of the
			// listed market types, or an overseas item while overseas alerts are off all stop
			// here.
			if ((mItemData.marketType == null)
					|| (mItemData.marketType.equals("09"))
					|| (mItemData.marketType.equals("11"))
					|| (mItemData.marketType.equals("12"))
					|| (mItemData.marketType.equals("13"))
					|| (!isOpenOverseaFuturesAlert && STKItem
						.isOverseasItem(mItemData))) {
				ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				return;
			}

			// Checks run in order: condition chosen, count chosen, no duplicate type in the
			// current list, then every visible input filled, and each failing check shows its own
			// dialog.
			String tempName = textConditionSelect.getText().toString();
			String tempCount = textConditionCountSelect.getText().toString();

			// 提示使用者 條件名稱 與 條件次數
			if (tempName.equals("")) {
				DialogUtility.showSimpleAlertDialog(mActivity,
						mMessageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""),
						null).show();
				return;
			} else if (tempCount.equals("")) {
				DialogUtility.showSimpleAlertDialog(mActivity,
						mMessageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""),
						null).show();
				return;
			}

			/**
			 * 檢查是否已存在警訊集合中
			 */
			if (isConditionExist(mSelectCode)) {
				// isConditionExist compares ConditionType only, so a type already in the list
				// cannot be added again with another value or count.
				DialogUtility.showSimpleAlertDialog(mActivity,
						mMessageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""),
						null).show();
				return;
			} else if ((editConditionValue.getVisibility() == View.VISIBLE && editConditionValue.getText().toString().equals("")) ||
					(btnConditionValue.getVisibility() == View.VISIBLE && btnConditionValue.getText().toString().equals("")) ||
					(editConditionValueNumerator.getVisibility() == View.VISIBLE && editConditionValueNumerator.getText().toString().equals(""))) {
				DialogUtility.showSimpleAlertDialog(mActivity,
						mMessageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""),
						null).show();
				return;
			} else {
				if (tempBunldektv == null) {
					tempBunldektv = new Bundle();
				}

				// 預設數值的判定
				if (editConditionValue.getVisibility() == View.VISIBLE) {
					// Picks the value source by which input is visible: the edit box, with or
					// without the fraction fields, then the time button, otherwise the fixed value
					// "1".
					String tempValue = editConditionValue.getText().toString();
					if (!isShowFractionConditionEditText) {
						// 一般輸入格式
						if (isMultiple && (mSelectCode.equals("0") || mSelectCode.equals("1")
								|| mSelectCode.equals("6") || mSelectCode.equals("7"))) {
							// For price codes 0, 1, 6 and 7 with an I_E3 tag other than "1", the
							// typed value passes through MathUtility.div with I_E3 before sending;
							// getView applies MathUtility.mul with the same tag to show it again.
							if (mItemData.specialTag.containsKey("I_E3")
									&& !mItemData.specialTag.getString("I_E3").equals("1")) {
								tempValue = MathUtility.div(tempValue, mItemData.specialTag.getString("I_E3"));
							}
							// Example: code "0", value "100" and count code "1" give x0x100x1x,
							// and the send step appends y; the text tail becomes 0x0x100y.
							tempktv = x + mSelectCode + x + tempValue + x + mCountCode[mSelectCount] + x;
							tempktvForTextMessage = mSelectCode + x + mSelectCode + x + tempValue + y;
						} else {
							tempktv = x + mSelectCode + x + tempValue + x + mCountCode[mSelectCount] + x;
							tempktvForTextMessage = mSelectCode + x + mSelectCode + x + tempValue + y;
						}
					} else {
						// Fraction mode: the whole part must be digits with only zeros after a
						// point, so "12" and "12.00" pass but "12.5" fails; the numerator may be
						// any decimal, and both being "0" is refused.
						String tempValueNumerator = editConditionValueNumerator.getText().toString();
						if(!tempValue.matches("^\\d+(\\.[0]+)?$")){
							DialogUtility.showSimpleAlertDialog(mActivity, mMessageProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""), null).show();
							return;
						}else if(!tempValueNumerator.matches("^\\d+(\\.\\d+)?$")){
							DialogUtility.showSimpleAlertDialog(mActivity, "請輸入數字", null).show();
							return;
						}else if(tempValue.equals("0") && tempValueNumerator.equals("0")){
							DialogUtility.showSimpleAlertDialog(mActivity, "請輸入不為0的數字", null).show();
							return;
						}

						tempValueNumerator = tempValueNumerator.equals("") ? "1" : tempValueNumerator;
						// The sent value is the whole part plus the numerator over cBuy, so whole
						// 12, numerator 3 and cBuy 8 give 12 plus 3/8 before any I_E3 scaling.
						if (mItemData.cBuy != null) {
							tempValue = MathUtility.add(tempValue,
									MathUtility.div(tempValueNumerator, mItemData.cBuy)).toPlainString();

							if (mItemData.specialTag.containsKey("I_E3") && !mItemData.specialTag.getString("I_E3").equals("1")) {
								tempValue = MathUtility.div(String.valueOf(tempValue), mItemData.specialTag.getString("I_E3"));
							}

							tempktv = x + mSelectCode + x + tempValue + x + mCountCode[mSelectCount] + x;
							tempktvForTextMessage = mSelectCode + x + mSelectCode + x + tempValue + y;
						} else {
							// Without cBuy the fraction cannot be combined, so the value "1" is
							// sent instead.
							tempktv = x + mSelectCode + x + "1" + x + mCountCode[mSelectCount] + x;
							tempktvForTextMessage = mSelectCode + x + mSelectCode + x + "1" + y;
						}
					}

				} else if (btnConditionValue.getVisibility() == View.VISIBLE) {
					// Time conditions send the button text, "HH:mm" as set in onTimeSet, and keep
					// it under ConditionValue in the pending bundle.
					String tempValue = btnConditionValue.getText().toString();
					tempBunldektv.putString("ConditionValue", tempValue);
					tempktv = x + mSelectCode + x + tempValue + x + mCountCode[mSelectCount] + x;
					tempktvForTextMessage = mSelectCode + x + mSelectCode + x + tempValue + y;
				} else {
					// Conditions with no visible input send the fixed value "1".
					tempktv = x + mSelectCode + x + "1" + x + mCountCode[mSelectCount] + x;
					tempktvForTextMessage = mSelectCode + x + mSelectCode + x + "1" + y;
				}

				// 加入便條紙
				String tempstr = textConditionSelect.getText().toString();
				// The note text is the condition name plus the typed value and the 元 suffix;
				// addToNote writes it before the request goes out, so the note is kept even if the
				// send later fails.
				if (!editConditionValue.getText().toString().equals("")) {
					tempstr = tempstr + editConditionValue.getText().toString() + "元";
				}

				addToNote(tempstr);

				// Fields of the pending condition; ConditionDate is always empty for a new one.
				tempBunldektv.putString("ItemCode", mItemData.code);
				tempBunldektv.putString("ConditionType", mSelectCode);
				tempBunldektv.putString("ConditionCount", mCountCode[mSelectCount]);
				tempBunldektv.putString("ConditionDate", "");

				/**
				 * 電文發送至主機
				 */
				StringBuilder stringBuilder = new StringBuilder();
				// Normal format: each existing entry is written back in full, then the new record,
				// so the body holds the whole list; with two existing entries the body has three
				// y-terminated records.
				if (!isTextAlert) {
					if ((mAlertData != null) && (!mAlertData.isEmpty())) {
						for (Bundle item : mAlertData) {
							stringBuilder.append(x);
							stringBuilder.append(item.getString("ConditionType"));
							stringBuilder.append(x);
							stringBuilder.append(item.getString("ConditionValue"));
							stringBuilder.append(x);
							stringBuilder.append(item.getString("ConditionCount"));
							stringBuilder.append(x);
							stringBuilder.append(item.getString("ConditionDate"));
							stringBuilder.append(x);
							stringBuilder.append(y);
						}
					}
					stringBuilder.append(tempktv);
					stringBuilder.append(y);
				} else {
					// Text format: each existing entry gets the item code plus its list index,
					// padded to two digits below 10, so code 1234 at index 3 with type 0 and value
					// 600 gives x1234030x0x600y; the new record takes the next index.
					int indexAll = 0;
					if ((mAlertData != null) && (!mAlertData.isEmpty())) {
						for (Bundle item : mAlertData) {
							stringBuilder.append(x);
							String tempIndex;
							if (indexAll < 10) {
								tempIndex = "0" + String.valueOf(indexAll);
								stringBuilder.append(mItemData.code);
								stringBuilder.append(tempIndex);
								stringBuilder.append(mAlertData.get(indexAll).getString("ConditionType"));
								stringBuilder.append(x);
							} else {
								tempIndex = String.valueOf(indexAll);
								stringBuilder.append(mItemData.code);
								stringBuilder.append(tempIndex);
								stringBuilder.append(mAlertData.get(indexAll).getString("ConditionType"));
								stringBuilder.append(x);
							}
							stringBuilder.append(mAlertData.get(indexAll).getString("ConditionType"));
							stringBuilder.append(x);
							stringBuilder.append(mAlertData.get(indexAll).getString("ConditionValue"));
							stringBuilder.append(y);
							indexAll++;
						}
					}
					stringBuilder.append(x);
					String tempIndex;
					if (indexAll < 10) {
						tempIndex = "0" + String.valueOf(indexAll);
						stringBuilder.append(mItemData.code);
						stringBuilder.append(tempIndex);
					} else {
						tempIndex = String.valueOf(indexAll);
						stringBuilder.append(mItemData.code);
						stringBuilder.append(tempIndex);
					}
					stringBuilder.append(tempktvForTextMessage);
				}
				// Progress shows before sending; every failure, timeout and success path later
				// hides it, the success path through HANDLER_RESET_CONDITION_VIEW.
				handler.sendEmptyMessage(HANDLER_PROGRESS_ON);

				int status;

				// Overseas items go to server E with setAlertsForOSF only when overseas alerts are
				// on and E is connected, with I_E3 and cBuy defaulting to "1" when missing;
				// everything else goes to server S with setAlerts.
				if(isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData) 
						&& NetworkManager.getInstance().isConnect("E")) {
					//For 提供給海外期貨之警訊設定
					String tempCBuy = mItemData.cBuy != null ? mItemData.cBuy : "1";
					String tempE3 = mItemData.specialTag.containsKey("I_E3") ? mItemData.specialTag.getString("I_E3") : "1";
					if (!isTextAlert) {
						/**
						 * 一般警訊，送出電文
						 */
						String transactionC = FunctionTelegram.getInstance().setAlertsForOSF(mItemData.code,
								CommonInfo.prodID, stringBuilder.toString(), mItemData.name, tempE3, tempCBuy);

						status = PublishTelegram.getInstance().send("E", transactionC, new ICallback() {
							@Override
							public void callback(TelegramData telegramData) {
								// A reply counts as success only when both gatewayCode and
								// peterCode are 0.
								if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
									/**
									 * 電文回應成功時
									 */
									if (!CommonUtility.checkAlertStatus())
									{
										// If CommonUtility.checkAlertStatus reports false, the
										// first push item of type 02 is opened and the alarm
										// status saved, so adding an alert turns that push setting
										// on.
										for (PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
										{
											if (item.type.equals("02"))
											{
												item.open = true;
												break;
											}
										}
										Utility.saveAlarmStatus(mActivity);
									}

									/**
									 * 顯示操作成功訊息
									 */
									tempktv = "";
									// queryAlert reloads the list from the server instead of
									// adding the entry locally, so the view shows what the server
									// returns.
									queryAlert();

									ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("SET_ALERT_SUCCESS"));
									handler.sendEmptyMessage(HANDLER_RESET_CONDITION_VIEW);
									return;
								}
								/**
								 * 回應失敗，顯示錯誤訊息
								 */
								ToastUtility.showMessage(mActivity, telegramData.message);
								handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
							}

							@Override
							public void callbackTimeout()
							{
								ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
							}
						});
					}else{
						/**
						 * 文字警訊，送出電文
						 */
						String transactionC = FunctionTelegram.getInstance().setAlertsForOSF(mItemData.code,
								CommonInfo.prodID, stringBuilder.toString(), mItemData.name, tempE3, tempCBuy);

						// Same request and callback as the branch above; the text format differs
						// only in the body built earlier.
						status = PublishTelegram.getInstance().send("E", transactionC, new ICallback() {
							@Override
							public void callback(TelegramData telegramData) {
								if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
									/**
									 * 電文回應成功時
									 */
									if (!CommonUtility.checkAlertStatus())
									{
										for (PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
										{
											if (item.type.equals("02"))
											{
												item.open = true;
												break;
											}
										}
										Utility.saveAlarmStatus(mActivity);
									}

									/**
									 * 顯示操作成功訊息
									 */
									tempktv = "";
									queryAlert();

									ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("SET_ALERT_SUCCESS"));
									handler.sendEmptyMessage(HANDLER_RESET_CONDITION_VIEW);
									return;
								}
								/**
								 * 回應失敗，顯示錯誤訊息
								 */
								ToastUtility.showMessage(mActivity, telegramData.message);
								handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
							}

							@Override
							public void callbackTimeout()
							{
								ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
							}
						});
					}

				}else{
					// Built once and shared by both branches, which differ only in the body built
					// earlier.
					String transactionC = FunctionTelegram.getInstance().setAlerts(mItemData.code, CommonInfo.prodID, stringBuilder.toString(), mItemData.name);
					if (!isTextAlert) {
						/**
						 * 一般警訊，送出電文
						 */
						status = PublishTelegram.getInstance().send("S", transactionC, new ICallback() {
							@Override
							public void callback(TelegramData telegramData) {
								if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
									/**
									 * 電文回應成功時
									 */
									if (!CommonUtility.checkAlertStatus())
									{
										for (PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
										{
											if (item.type.equals("02"))
											{
												item.open = true;
												break;
											}
										}
										Utility.saveAlarmStatus(mActivity);
									}

									/**
									 * 顯示操作成功訊息
									 */
									tempktv = "";
									queryAlert();
			
									ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("SET_ALERT_SUCCESS"));
									handler.sendEmptyMessage(HANDLER_RESET_CONDITION_VIEW);
									return;
								}
								/**
								 * 回應失敗，顯示錯誤訊息
								 */
								ToastUtility.showMessage(mActivity, telegramData.message);
								handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
							}
			
							@Override
							public void callbackTimeout()
							{
								ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
							}
						});
			
					} else {
			
					/**
					 * 文字警訊，送出電文
					 */
						status = PublishTelegram.getInstance().send("S", transactionC, new ICallback() {
							@Override
							public void callback(TelegramData telegramData) {
								if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
									/**
									 * 電文回應成功時
									 */
									if (!CommonUtility.checkAlertStatus())
									{
										for (PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem())
										{
											if (item.type.equals("02"))
											{
												item.open = true;
												break;
											}
										}
										Utility.saveAlarmStatus(mActivity);
									}
			
									/**
									 * 顯示操作成功訊息
									 */
									tempktv = "";
									queryAlert();
			
									ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("SET_ALERT_SUCCESS"));
									handler.sendEmptyMessage(HANDLER_RESET_CONDITION_VIEW);
									return;
								}
								/**
								 * 回應失敗，顯示錯誤訊息
								 */
								ToastUtility.showMessage(mActivity, telegramData.message);
								handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
							}
			
							@Override
							public void callbackTimeout()
							{
								ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
							}
						});
					}
				}
				
				/**
				 * 電文發送狀態，異常
				 */
				if (status < 0) {
					// A negative status means the request was not sent; getErrorMessage maps it to
					// text and the progress indicator is hidden here.
					ToastUtility.showMessage(mActivity, getErrorMessage(status));
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}
			}
		}
	};

	/**
	 * Sends the list minus the checked rows; on success the checks and pending state are cleared
	 * and the list reloaded.
	 */
	private View.OnClickListener deleteConditionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			/*
			 * 顯示進度條
			 */
			handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
			/**
			 * 過濾刪除條件
			 */
			StringBuilder stringBuilder = new StringBuilder();
			// Rows are kept when not checked in mDeleteCheck, whose keys are row positions, so
			// positions must still match mAlertData when this runs.
			int index = 0;
			if (!isTextAlert) {
				if (!mAlertData.isEmpty()) {
					for (index = 0; index < mAlertData.size(); index++) {
						if (!mAlertadapter.checkItem(index)) {
							stringBuilder.append(x);
							stringBuilder.append(mAlertData.get(index).getString("ConditionType"));
							stringBuilder.append(x);
							stringBuilder.append(mAlertData.get(index).getString("ConditionValue"));
							stringBuilder.append(x);
							stringBuilder.append(mAlertData.get(index).getString("ConditionCount"));
							stringBuilder.append(x);
							stringBuilder.append(mAlertData.get(index).getString("ConditionDate"));
							stringBuilder.append(x);
							stringBuilder.append(y);
						}
					}
				}
				// After the kept records an empty tempktv and a y are appended, so the body always
				// ends with a lone y, even when every row was deleted.
				tempktv = "";
				stringBuilder.append(tempktv);
				stringBuilder.append(y);
			} else {
				// Text-format records keep their original position as index, so deleting row 1 of
				// three sends indices 00 and 02.
				if (!mAlertData.isEmpty()) {
					for (index = 0; index < mAlertData.size(); index++) {
						if (!mAlertadapter.checkItem(index)) {
							stringBuilder.append(x);
							String tempIndex;
							if (index < 10) {
								tempIndex = "0" + String.valueOf(index);
								stringBuilder.append(mItemData.code);
								stringBuilder.append(tempIndex);
								stringBuilder.append(mAlertData.get(index).getString("ConditionType"));
								stringBuilder.append(x);
							} else {
								tempIndex = String.valueOf(index);
								stringBuilder.append(mItemData.code);
								stringBuilder.append(tempIndex);
								stringBuilder.append(mAlertData.get(index).getString("ConditionType"));
								stringBuilder.append(x);
							}
							stringBuilder.append(mAlertData.get(index).getString("ConditionType"));
							stringBuilder.append(x);
							stringBuilder.append(mAlertData.get(index).getString("ConditionValue"));
							stringBuilder.append(y);
						}
					}
				}
			}

			int status;
			// Same routing rule as addConditionListener: server E with setAlertsForOSF for
			// overseas items when allowed and connected, else server S.
			if(isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData) 
					&& NetworkManager.getInstance().isConnect("E")) {
				
			  	//For 提供給海外期貨之警訊設定
		  		String tempCBuy = mItemData.cBuy != null ? mItemData.cBuy : "1";
		  		String tempE3 = mItemData.specialTag.containsKey("I_E3") ? mItemData.specialTag.getString("I_E3") : "1";

		  		String transactionC = FunctionTelegram.getInstance().setAlertsForOSF(mItemData.code,
		  				CommonInfo.prodID, stringBuilder.toString(), mItemData.name, tempE3, tempCBuy);

		  		status = PublishTelegram.getInstance().send("E", transactionC, new ICallback() {
					@Override
					public void callback(TelegramData telegramData) {
						/**
						 * 電文回應成功時
						 */
						if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {

							if (!CommonUtility.checkAlertStatus())
							{
								for (PushConfigure.PushItem item: PushConfigure.getInstance().getAllPushItem())
								{
									if (item.type.equals("02"))
									{
										item.open = true;
										break;
									}
								}
								Utility.saveAlarmStatus(mActivity);
							}
							
							// Clears checks and pending state before queryAlert; the query
							// callback later hides the progress indicator.
							mDeleteCheck.clear();
							tempBunldektv.clear();
							tempktv = "";
							queryAlert();
							return;
						}
						/**
						 * 回應失敗，顯示錯誤訊息
						 */
						ToastUtility.showMessage(mActivity, telegramData.message);
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}

					@Override
					public void callbackTimeout()
					{
						ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
				});
			}else{
				String transactionC = FunctionTelegram.getInstance().setAlerts(mItemData.code, CommonInfo.prodID, stringBuilder.toString(), mItemData.name);

				if (!isTextAlert) {
					/**
					 * 一般警訊，送出電文
					 */
					status = PublishTelegram.getInstance().send("S", transactionC, new ICallback() {
						@Override
						public void callback(TelegramData telegramData) {
							/**
							 * 電文回應成功時
							 */
							if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
								if (!CommonUtility.checkAlertStatus()) {
									for (PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem()) {
										if (item.type.equals("02")) {
											item.open = true;
											break;
										}
									}
									Utility.saveAlarmStatus(mActivity);
								}

								mDeleteCheck.clear();
								tempBunldektv.clear();
								tempktv = "";
								queryAlert();
								return;
							}
							/**
							 * 回應失敗，顯示錯誤訊息
							 */
							ToastUtility.showMessage(mActivity, telegramData.message);
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}

						@Override
						public void callbackTimeout() {
							ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
					});
				} else {
					/**
					 * 文字警訊，送出電文
					 */
					status = PublishTelegram.getInstance().send("S", transactionC, new ICallback() {
						@Override
						public void callback(TelegramData telegramData) {
							/**
							 * 電文回應成功時
							 */
							if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
								if (!CommonUtility.checkAlertStatus()) {
									for (PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem()) {
										if (item.type.equals("02")) {
											item.open = true;
											break;
										}
									}
									Utility.saveAlarmStatus(mActivity);
								}

								mDeleteCheck.clear();
								tempBunldektv.clear();
								tempktv = "";
								queryAlert();
								return;
							}
							/**
							 * 回應失敗，顯示錯誤訊息
							 */
							ToastUtility.showMessage(mActivity, telegramData.message);
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}

						@Override
						public void callbackTimeout() {
							ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
					});
				}
			}
			
			/**
			 * 電文發送狀態，異常
			 */
			if (status < 0) {
				ToastUtility.showMessage(mActivity, getErrorMessage(status));
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			}
		}
	};

	/**
	 * Shared by both query calls in queryAlert; it parses with parseAlert or parseAlerts by
	 * format, takes the Serializable stored under the current item code and posts it as
	 * HANDLER_UPDATE_DATA.
	 */
	private ICallback callback = new ICallback() {
		@Override
		public void callback(TelegramData telegramData) {
			if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
				/**
				 * 若回應資訊符合規則，則執行 handler 內容
				 */
				Bundle bundle;
				Message message = new Message();
				message.what = HANDLER_UPDATE_DATA;
				if (isTextAlert) {
					bundle = ParserTelegram.parseAlert(Utility
							.readString(telegramData.content));
					// The bundle is keyed by item code, so a reply without this item's code yields
					// null, which the handler turns into an empty list.
					Serializable mdata = bundle.getSerializable(mItemData.code);
					message.obj = mdata;
				} else {
					bundle = ParserTelegram.parseAlerts(Utility
							.readString(telegramData.content));
					Serializable mdata = bundle.getSerializable(mItemData.code);
					message.obj = mdata;
				}

				handler.sendMessage(message);
			} else {
				// 查詢失敗且非文字警訊時，顯示無警示條件
				if(!isTextAlert) {
					// A failed query shows the empty-list text only for normal alerts; text alerts
					// keep the old view.
					handler.obtainMessage(HANDLER_NO_ALERT).sendToTarget();
				}
			}
			// Runs after both success and failure, so each reply hides the progress indicator.
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	};

	/**
	 * Row taps toggle the row's check through the adapter, then the delete button is enabled only
	 * while any row is checked.
	 */
	private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((DratetoCheckBox) view.findViewWithTag("ImageDelete")).setChecked(mAlertadapter.switchCheckItem(position));
			btnDelete.setEnabled(mAlertadapter.getCheckItemSize() > 0);
		}
	};

	/**
	 * Receives what callbacks, observers and push data post, and applies it to the views; messages
	 * arriving after onDestroyView are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mIsDestroyed) {
				return false;
			}

			switch (msg.what) {
				// Compares the stored window state with the new one from AppInfo and adjusts which
				// panels show; the stored state is updated on each message, and transitions not
				// listed leave the panels as they were.
				case HANDLER_WINDOW_CHANGE:
					// From 0 to 2 only one panel stays: the list when the add panel was closed,
					// the add panel when it was open.
					if (mWindowState == 0) {
						mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
						if (mWindowState == 2) {
							mIsOpen = !mIsOpenAdd;
							showAlertView();
						}

						return true;
					}

					// From 1 to 0 the list reopens if only the add panel was open; from 1 to 2 one
					// panel is left, closing the list when both were open or opening it when
					// neither was.
					if (mWindowState == 1) {
						mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
						if (mWindowState == 0) {
							if (mIsOpenAdd && !mIsOpen) {
								mIsOpen = true;
								showAlertView();
							}
						} else if (mWindowState == 2) {
							if (mIsOpen && mIsOpenAdd) {
								mIsOpen = false;
								showAlertView();
							} else if (!mIsOpen && !mIsOpenAdd) {
								mIsOpen = true;
								showAlertView();
							}
						}

						return true;
					}

					// From 2 to 1 the list reopens when only the add panel was open, and the
					// panels are redrawn in any case.
					if (mWindowState == 2) {
						mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
						if (mWindowState == 1) {
							if (!mIsOpen && mIsOpenAdd) {
								mIsOpen = true;
							}
							showAlertView();
						}

						return true;
					}

					return true;

				case HANDLER_UPDATE_DATA:
					// A null object becomes an empty list, so later code and the adapter can use
					// mAlertData without null checks.
					mAlertData = (msg.obj == null) ? new ArrayList<Bundle>() : (ArrayList<Bundle>) msg.obj;

					/*
					 * 複合式
					 */
					if(quoteListener != null) {
						// The listener gets false only for a null object; an empty but non-null
						// list still reports true.
						if(msg.obj == null) {
							quoteListener.AlertIsSetting(false);
						}else{
							quoteListener.AlertIsSetting(true);
						}
					}

					//判斷是否顯示 "無個股警示條件"
					if(isComposite || isTextAlert) {
						// The empty-list text is shown or hidden here only in composite or
						// text-alert mode under double-window display.
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
							if(mAlertData.size() == 0) {
								textNoData.setVisibility(View.VISIBLE);
							}else{
								textNoData.setVisibility(View.INVISIBLE);
							}
						}
					}

					// Standalone normal alerts only: isNewsSubscribe is true when any entry has
					// type 33, and the icon shows subscribed, not subscribed or unavailable
					// depending on that and on hasNews.
					if (!isComposite && !isTextAlert) {
						if (mAlertData != null && !mAlertData.isEmpty()) {
							isNewsSubscribe = false;
							for (Bundle item : mAlertData){
								if (item.getString("ConditionType").equals("33")) {
									isNewsSubscribe = true;
									break;
								}else{
									isNewsSubscribe = false;
								}
							}

							if (hasNews(mFileName)) {
								if(isNewsSubscribe){
									newsStatus.setImageResource(R.drawable.ic_subscribe_p);
								}else{
									newsStatus.setImageResource(R.drawable.ic_subscribe_d);
								}
							}else{
								newsStatus.setImageResource(R.drawable.ic_decrease);
							}

						} else {
							if (hasNews(mFileName)) {//有新聞檔沒訂閱
								newsStatus.setImageResource(R.drawable.ic_subscribe_d);
							}else{//沒新聞檔沒訂閱
								newsStatus.setImageResource(R.drawable.ic_decrease);
							}
							isNewsSubscribe = false;
						}
					}

					// mDeleteCheck is not cleared by a reload and is keyed by position, so the
					// delete button follows whatever positions are still checked.
					btnDelete.setEnabled((mDeleteCheck.size() > 0));
					mAlertadapter.notifyDataSetChanged();
					return true;
				case HANDLER_PROGRESS_OFF:
					progressBar.setVisibility(View.INVISIBLE);
					return true;
				case HANDLER_PROGRESS_ON:
					progressBar.setVisibility(View.VISIBLE);
					return true;
				case HANDLER_SHOW_DIALOG:
					DialogUtility.showSimpleAlertDialog(mActivity, (String) msg.obj, null).show();
					return true;
				case HANDLER_UPDATE_STOCK_DATA:
					// Replaces mItemData with the queried item, flashes the views named in
					// changedKeys from the last push, rebinds the three quote views, then reloads
					// the conf file while isLoadFileName is false.
					mItemData = (STKItem) msg.obj;

					for (String key : changedKeys) {
						if (key.equals("DEAL"))
							Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						else if (key.equals("UPDN_PRICE"))
							Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						else if (key.equals("RANGE"))
							Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_range).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					}

					viewPrice.setSTKItem(mItemData);
					viewPrice.invalidate();
					viewUpdnPrice.setSTKItem(mItemData);
					viewUpdnPrice.invalidate();
					viewRange.setSTKItem(mItemData);
					viewRange.invalidate();

					if(!isLoadFileName) {
						if (titleText != null) {
							titleText.setText(mItemData.name);
						}
						/**
						 * 警示條件設定選單初始化
						 */
						try {
							// The conf file is chosen by market type plus type; any exception
							// means no file, and loadAlertCondition then shows the not-supported
							// dialog in standalone mode.
							mFileName = Utility.getAlertConfFile(mActivity, mItemData.marketType + mItemData.type);
						} catch (Exception e) {
							mFileName = null;
						}
						loadAlertCondition(mFileName);
						isLoadFileName = false;
					}
					// Rechecks the news icon and button after the conf file may have changed.
					checkNewsStatus();
					return true;
				case HANDLER_RESET_CONDITION_VIEW:
					// Returns the add form to its default: value row shown, time button hidden,
					// edit box at 75% width and empty, condition cleared, fraction fields hidden,
					// count at the configured default.
					layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
					ViewValue.setVisibility(View.VISIBLE);
					NotificationValue.setVisibility(View.VISIBLE);
					textConditionUnit.setVisibility(View.GONE);
					btnConditionValue.setVisibility(View.GONE);
					editConditionValue.setVisibility(View.VISIBLE);

					PercentRelativeLayout.LayoutParams paramEdit = (PercentRelativeLayout.LayoutParams) editConditionValue.getLayoutParams();
					paramEdit.getPercentLayoutInfo().widthPercent = 0.75f;

					editConditionValue.setText("");
					Utility.hiddenKeyboard(mActivity, editConditionValue);
					textConditionSelect.setText("");
					btnConditionValue.setText("");
					mSelectCode = "";
					// Alert_Setting_Count_Default is one-based, so the default "1" selects index
					// 0.
					mSelectCount = Integer.parseInt(mConfigProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
					textConditionCountSelect.setText(mCountName[mSelectCount]);

					editConditionValueNumerator.setVisibility(View.GONE);
					editConditionValueNumerator.setText("");
					textConditionDenominator.setVisibility(View.GONE);
					textConditionDenominator.setText("");
					editConditionValue.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					return true;
				case HANDLER_LAYOUT_CHANGE:
					// Only when this page is not the composite's current page: the layout hides on
					// TOUCH_DOWN and shows on any other touch value.
					if (arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments)) {
						if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
							layout_2.setVisibility(View.GONE);
						} else {
							layout_2.setVisibility(View.VISIBLE);
						}
					}
					return true;
				case HANDLER_PUSH_STOCK_DATA:
					// changedKeys is recomputed by comparing the current item with the pushed one,
					// which has to happen before updateItem merges them.
					STKItem mTempSTKItem = (STKItem) msg.obj;

					if (changedKeys != null && changedKeys.size() > 0) {
						changedKeys.clear();
					}

					changedKeys = Utility.setPushFlag(mItemData, mTempSTKItem, stkKey);
					for (String key : changedKeys) {
						if (key.equals("DEAL"))
							Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						else if (key.equals("UPDN_PRICE"))
							Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						else if (key.equals("RANGE"))
							Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_range).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					}

					// Standalone mode merges the push into mItemData; in composite mode the item
					// is not merged here.
					if (!isComposite) {
						STKItemUtility.updateItem(mItemData, mTempSTKItem);
					}

					// Each view is rebound only when both it and mItemData exist, since layouts
					// built without the quote row leave these views null.
					if ((mItemData != null) && (viewPrice != null)) {
						viewPrice.setSTKItem(mItemData);
						viewPrice.invalidate();
					}

					if ((mItemData != null) && (viewUpdnPrice != null)) {
						viewUpdnPrice.setSTKItem(mItemData);
						viewUpdnPrice.invalidate();
					}

					if ((mItemData != null) && (viewRange != null)) {
						viewRange.setSTKItem(mItemData);
						viewRange.invalidate();
					}
					return true;
				case HANDLER_NO_ALERT:
					// The empty-list text is only used in double-window display.
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
						textNoData.setVisibility(View.VISIBLE);
					}
					return true;
			}

			return false;
		}
	});

	private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {
		@Override
		public void pushAlarm(String server, String key, byte[] data) {
			// The push bytes go through CommonUtility.copyByteArray before parsing and only the
			// first parsed item is used; it is forwarded only when its code matches the current
			// item.
			STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data)).list.get(0);
			if (item.code.equals(mItemData.code)) {
				Message message = new Message();
				message.what = HANDLER_PUSH_STOCK_DATA;
				message.obj = item;
				handler.sendMessage(message);
			}
		}

		@Override
		public void pushMessage(String server, String message) {
		}
	};

	private void queryAlert() {
		int status;
		boolean sendByOverseaServer = false;

		// Same routing as the set requests: server E for overseas items when overseas alerts are
		// on and E is connected, else server S.
		if(isOpenOverseaFuturesAlert && STKItem.isOverseasItem(mItemData) && 
				NetworkManager.getInstance().isConnect("E")) {
			sendByOverseaServer = true;
		}

		// Text alerts use getAlert and normal alerts getAlerts; both replies go to the shared
		// callback.
		if (isTextAlert) {
			status = PublishTelegram.getInstance().send(
					sendByOverseaServer ? "E" : "S",
					FunctionTelegram.getInstance().getAlert(mItemData.code),
					callback);
		} else {
			status = PublishTelegram.getInstance().send(
					sendByOverseaServer ? "E" : "S",
					FunctionTelegram.getInstance().getAlerts(mItemData.code),
					callback);
		}

		if (status < 0) {
			ToastUtility.showMessage(mActivity, getErrorMessage(status));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	private void queryStock() {
		// Queries the quote on the server named for this code; on success, failure or timeout it
		// registers push on the server name returned for false and then calls queryAlert, so the
		// list loads even when the quote does not.
		int status = PublishTelegram.getInstance().send(
				PublishTelegram.getInstance().getServerName(mItemData.code, true),
				FunctionTelegram.getInstance().getSTK(mItemData.code),
				new ICallback() {
					@Override
					public void callback(TelegramData telegramData) {
						if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
							// Clearing mFileName and isLoadFileName makes
							// HANDLER_UPDATE_STOCK_DATA reload the conf file for the item just
							// received.
							mFileName = null;
							isLoadFileName = false;
							ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
									CommonUtility.copyByteArray(telegramData.content)).list;

							Message message = new Message();
							message.what = HANDLER_UPDATE_STOCK_DATA;
							message.obj = list.get(0);
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}

						PublishTelegram.getInstance().register(
								PublishTelegram.getInstance().getServerName(mItemData.code, false),
								mItemData.code
						);

						queryAlert();
					}

					@Override
					public void callbackTimeout() {
						PublishTelegram.getInstance().register(
								PublishTelegram.getInstance().getServerName(mItemData.code, false), 
								mItemData.code
						);

						queryAlert();
					}
				}
		);

		if (status < 0) {
			ToastUtility.showMessage(mActivity, getErrorMessage(status));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	/**
	 * Applies a picker result to the add form when resultCode is 1; called from onActivityCreated,
	 * which then sets resultCode to 0 so the same result is applied once.
	 */
	private void resetCondition() {
		// 點開set condition後存在的狀態
		if (resultCode == 1) {
			// 設定條件代號、 設定條件名稱
			mSelectCode = intentCondition.getStringExtra("ConditionCode");
			// mSelectCode must be set before checkShowFractionConditionEditText below, which reads
			// it.
			textConditionSelect.setText(intentCondition.getStringExtra("ConditionName"));

			// A TimePick condition swaps the edit box for the time button and opens the picker at
			// once through performClick.
			if(intentCondition.getStringExtra("ConditionType").equals("TimePick")) {
				layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				editConditionValue.setVisibility(View.GONE);
				btnConditionValue.setVisibility(View.VISIBLE);
				textConditionUnit.setText(intentCondition.getStringExtra("ConditionUnit"));

				btnConditionValue.performClick();
			}else{
				// 設定條件值
				btnConditionValue.setVisibility(View.GONE);
				if (intentCondition.getBooleanExtra("ShowConditionValue", false)) {
					layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
					isShowFractionConditionEditText = false;
					checkShowFractionConditionEditText();
					PercentRelativeLayout.LayoutParams paramEdit = (PercentRelativeLayout.LayoutParams) editConditionValue.getLayoutParams();
					// Fraction mode shows the numerator and a "/cBuy" denominator with the
					// whole-part box at 27.5% width; plain mode shows the unit with the box at 60%
					// width.
					if (isShowFractionConditionEditText) {
						textConditionUnit.setVisibility(View.GONE);
						textConditionDenominator.setVisibility(View.VISIBLE);
						editConditionValueNumerator.setVisibility(View.VISIBLE);
						textConditionDenominator.setText("/" + mItemData.cBuy);
						editConditionValueNumerator.setHint(mMessageProperties.getProperty("ALERT_NOTIFICATION_NUMERATOR", ""));
						editConditionValue.setHint(mMessageProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""));
						paramEdit.getPercentLayoutInfo().widthPercent = 0.275f;
					} else {
						textConditionUnit.setVisibility(View.VISIBLE);
						textConditionDenominator.setVisibility(View.GONE);
						editConditionValueNumerator.setVisibility(View.GONE);
						textConditionUnit.setText(intentCondition.getStringExtra("ConditionUnit"));
						editConditionValue.setHint(mMessageProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
						paramEdit.getPercentLayoutInfo().widthPercent = 0.6f;
					}

					editConditionValue.setLayoutParams(paramEdit);
					editConditionValue.setVisibility(View.VISIBLE);
					editConditionValue.requestFocus();

					// The keyboard is raised only in standalone mode.
					if (!isComposite) {
						InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editConditionValue, 0);
					}
				} else {
					// Conditions without a value hide the whole value row, so the add listener
					// sends the fixed value "1".
					layout_2.findViewWithTag("ViewLine1").setVisibility(View.GONE);
					ViewValue.setVisibility(View.GONE);
					editConditionValue.setVisibility(View.GONE);
					editConditionValueNumerator.setVisibility(View.GONE);
					btnConditionValue.setVisibility(View.GONE);
				}
			}

			// An empty unit hides the unit text while keeping its space, except in fraction mode
			// where the unit is already hidden.
			if (((intentCondition.getStringExtra("ConditionUnit").length()) == 0) && !isShowFractionConditionEditText) {
				textConditionUnit.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void recovery() {
		// 設定條件代號、 設定條件名稱
		mSelectCode = mConditionCode;
		// Restores the add form from fields read in onCreate after recreation; onCreateView calls
		// it only when a saved condition name is non-empty.
		textConditionSelect.setText(mConditionName);

		textConditionDenominator.setVisibility(View.GONE);
		editConditionValueNumerator.setVisibility(View.GONE);
		textConditionUnit.setVisibility(View.VISIBLE);

		if(mConditionType.equals("TimePick")) {
			layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
			layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
			editConditionValue.setVisibility(View.GONE);
			btnConditionValue.setVisibility(View.VISIBLE);
			textConditionUnit.setText(mConditionUnit);

			btnConditionValue.performClick();
		}else{
			btnConditionValue.setVisibility(View.GONE);
			if (mShowConditionValue)
			{
				layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);

				// isShowFractionConditionEditText is not recomputed here, so its current value
				// decides between the fraction fields and the plain unit layout.
				if(isShowFractionConditionEditText) {
					textConditionDenominator.setVisibility(View.VISIBLE);
					textConditionDenominator.setText("/"+mItemData.cBuy);

					editConditionValueNumerator.setVisibility(View.VISIBLE);
					editConditionValueNumerator.setText(mUserInputNumerator);
					textConditionUnit.setVisibility(View.GONE);
					editConditionValue.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					textConditionUnit.setVisibility(View.VISIBLE);
					textConditionUnit.setText(mConditionUnit);
					editConditionValue.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}

				editConditionValue.setVisibility(View.VISIBLE);
				editConditionValue.requestFocus();
				editConditionValue.setText(mUserInput);
				if (!isComposite) {
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editConditionValue, 0);
				}
			}else{
				layout_2.findViewWithTag("ViewLine1").setVisibility(View.GONE);
				layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
				editConditionValue.setVisibility(View.GONE);
				textConditionUnit.setVisibility(View.GONE);
			}
		}

		if ((mConditionUnit.length()) == 0 && !isShowFractionConditionEditText) {
			textConditionUnit.setVisibility(View.INVISIBLE);
		}

		// The saved count label is set only when mSelectCount is below mCountName.length - 1;
		// otherwise the label keeps the text set in setAddAlertView.
		if (mCountName != null) {
			if (mSelectCount < (mCountName.length - 1)) {
				textConditionCountSelect.setText(mCountName[mSelectCount]);
			}
		}
	}

	private boolean isConditionExist(String conditionNO) {
		// Linear scan on ConditionType; a null or empty list always gives false.
		if ((mAlertData != null) && (!mAlertData.isEmpty())) {
			for (Bundle item : mAlertData) {
				if (item.getString("ConditionType").equals(conditionNO)) {
					return true;
				}
			}
		}

		return false;
	}

	private void loadAlertCondition(String mFileName) {
		// All tables are cleared first so a reload for another item keeps nothing from the
		// previous conf file.
		alertConditionGroupName = "";
		alertConditionGroupItem.clear();
		tempAlertConditionGroupItem.clear();
		alertConditionItemName.clear();
		alertConditionItemUnit.clear();
		alertConditionEditable.clear();

		// With no file, standalone mode shows a dialog whose button leaves the screen, while
		// composite mode returns quietly with empty tables.
		if (mFileName == null) {
			if (!isComposite) {
				DialogUtility.showSimpleAlertDialog(mActivity,
						mMessageProperties.getProperty("ALERT_CONDITION_NOT_SUPPORT", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mActivity.onBackPressed();
							}
						}).show();
			}
			return;
		}

		try {
			// The conf file is read from the app's private files and parsed with the platform DOM
			// parser; the stream is closed even when parsing throws.
			InputStream inputStream = mActivity.openFileInput(mFileName);

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document;
			try {
				document = documentBuilder.parse(inputStream);
			} finally {
				inputStream.close();
			}
			document.getDocumentElement().normalize();

			NodeList nodeListGroup = document.getElementsByTagName("GROUP");
			// Each GROUP_ITEM becomes one "inputType,hint,Y or N,name,code,unit," string ending in
			// ";", added to the group's full string and, if not yet set, to its temp string.
			for (int s = 0; s < nodeListGroup.getLength(); s++) {
				String alertConditionGroupContent = "";
				String tempAlertConditionGroupContent = "";
				Element groupElement = (Element) nodeListGroup.item(s);

				NodeList nodeListItem = groupElement.getElementsByTagName("GROUP_ITEM");
				for (int t = 0; t < nodeListItem.getLength(); t++) {
					Element itemElement = (Element) nodeListItem.item(t);
					String alertConditionItemContent = "";

					alertConditionItemContent += itemElement.getAttribute("inputType") + ",";
					alertConditionItemContent += itemElement.getAttribute("hint") + ",";
					// editable "1" maps to Y and anything else, including a missing attribute, to
					// N.
					String isEditable = itemElement.getAttribute("editable").equals("1") ? "Y" : "N";
					alertConditionItemContent += isEditable + ",";

					Element element = (Element) itemElement.getElementsByTagName("ITEM_NAME").item(0);
					NodeList list = element.getChildNodes();
					String itemName = list.item(0).getNodeValue();
					alertConditionItemContent += itemName + ",";

					element = (Element) itemElement.getElementsByTagName("ITEM_CODE").item(0);
					list = element.getChildNodes();
					String itemCode = list.item(0).getNodeValue();
					// Codes below 10 lose leading zeros, so "05" becomes "5" and matches the
					// ConditionType strings used elsewhere; a non-numeric code throws and ends in
					// the catch below.
					if ((Integer.parseInt(itemCode) < 10) && (itemCode.length() > 1)) {
						itemCode = String.valueOf(Integer.parseInt(itemCode));
					}
					alertConditionItemContent += itemCode + ",";

					element = (Element) itemElement.getElementsByTagName("ITEM_UNIT").item(0);
					list = element.getChildNodes();
					String unit = list.item(0).getNodeValue();
					// 條件單位為 null 或 nil 時改成空字串
					if (unit == null || unit.equalsIgnoreCase("null") || unit.equalsIgnoreCase("nil")) {
						// A null unit, or "null" or "nil" in any case, becomes empty, so list rows
						// and the unit label show nothing.
						unit = "";
					}
					alertConditionItemContent += unit + ",";

					alertConditionItemName.put(itemCode, itemName);
					alertConditionItemUnit.put(itemCode, unit);
					alertConditionEditable.put(itemCode, isEditable);
					// 使用;來分割項目
					alertConditionItemContent += ";";

					// 尚未設定過的條件
					if (!mAlertConditionData.containsKey(itemCode)) {
						// Only codes missing from mAlertConditionData go into the temp group; that
						// bundle starts empty in onCreate.
						tempAlertConditionGroupContent += alertConditionItemContent;
					}

					// 條件內容
					alertConditionGroupContent += alertConditionItemContent;
				}

				// Splitting on ";" drops the trailing empty piece, so "a,;b,;" gives two items; a
				// group with no items still adds one array holding an empty string.
				alertConditionGroupItem.add(alertConditionGroupContent.split(";"));
				if (!tempAlertConditionGroupContent.equals("")) {
					alertConditionGroupName += groupElement.getAttribute("name") + ",";
					tempAlertConditionGroupItem.add(tempAlertConditionGroupContent.split(";"));
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing element, missing file or bad number, shows the
			// no-file dialog in standalone mode; the tables keep whatever was added before the
			// failure.
			if (!isComposite) {
				DialogUtility.showSimpleAlertDialog(mActivity,
						mMessageProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mActivity.onBackPressed();
							}
						}).show();
			}
		}
	}

	private void addToNote(String conditionString){
		/*
		 * 將設定條件加入便條紙
		 */
		String currentTime = String.valueOf(System.currentTimeMillis());
		// Creation and update times are the same millisecond timestamp; the title "name(code)" and
		// the code are set only when both are present.
		NoteRecord record = new NoteRecord();
		record.setCreateTime(currentTime);
		record.setUpdateTime(currentTime);
		record.setUniqueId(CommonInfo.prodID);
		record.setUserId(CommonInfo.uniqueID);
		record.setNoteContent(conditionString);
		if((mItemData.name != null) && (mItemData.code != null))
		{
			record.setStkTitle(mItemData.name + "(" + mItemData.code + ")");
			record.setStkCode(mItemData.code);
		}

		// A SQLException is printed and swallowed, so the alert request goes ahead even when the
		// note fails to save.
		try {
			financeDatabase.saveOrUpdateNote(record);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void checkNewsStatus(){
		/*
		 * 判斷有無新聞訊息 可否做新聞訊息訂閱
		 */

		if(isTextAlert || isComposite) {
			// Text-alert and composite modes never create btnNewsSubscribe in onCreateView, so
			// they return here.
			return;
		}

		// With a news item in the conf file the button is enabled and toggles subscription;
		// otherwise it is disabled and shows the unavailable icon.
		if (hasNews(mFileName)) {
			newsStatus.setImageResource(R.drawable.ic_subscribe_d);
			btnNewsSubscribe.setEnabled(true);
			btnNewsSubscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
					/**
					 * 過濾新聞訊息 訂閱警示條件
					 */
					StringBuilder stringBuilder = new StringBuilder();
					int index = 0;
					// Builds the list to send: a null or empty list sends only the news record, a
					// subscribed list sends every entry except type 33, and an unsubscribed list
					// sends every entry plus the news record.
					if (mAlertData == null) {
						stringBuilder.append(x);

						stringBuilder.append("33");
						stringBuilder.append(x);
						stringBuilder.append("1");
						stringBuilder.append(x);
						// The news record is type 33, value 1, count Integer.MAX_VALUE and an
						// empty date, giving x33x1x2147483647xxy.
						stringBuilder.append(Integer.MAX_VALUE);
						stringBuilder.append(x);
						stringBuilder.append("");
						stringBuilder.append(x);
						stringBuilder.append(y);
					} else {
						if (!mAlertData.isEmpty()) {
							if (isNewsSubscribe) {
								for (index = 0; index < mAlertData.size(); index++){
									if(!mAlertData.get(index).getString("ConditionType").equals("33")) {
										stringBuilder.append(x);
										stringBuilder.append(mAlertData.get(index).getString("ConditionType"));
										stringBuilder.append(x);
										stringBuilder.append(mAlertData.get(index).getString("ConditionValue"));
										stringBuilder.append(x);
										stringBuilder.append(mAlertData.get(index).getString("ConditionCount"));
										stringBuilder.append(x);
										stringBuilder.append(mAlertData.get(index).getString("ConditionDate"));
										stringBuilder.append(x);
										stringBuilder.append(y);
									}
								}
							}else{
								for (index = 0; index < mAlertData.size(); index++){
									stringBuilder.append(x);
									stringBuilder.append(mAlertData.get(index).getString("ConditionType"));
									stringBuilder.append(x);
									stringBuilder.append(mAlertData.get(index).getString("ConditionValue"));
									stringBuilder.append(x);
									stringBuilder.append(mAlertData.get(index).getString("ConditionCount"));
									stringBuilder.append(x);
									stringBuilder.append(mAlertData.get(index).getString("ConditionDate"));
									stringBuilder.append(x);
									stringBuilder.append(y);
								}
								stringBuilder.append(x);
								stringBuilder.append("33");
								stringBuilder.append(x);
								stringBuilder.append("1");
								stringBuilder.append(x);
								stringBuilder.append(Integer.MAX_VALUE);
								stringBuilder.append(x);
								stringBuilder.append("");
								stringBuilder.append(x);
								stringBuilder.append(y);
							}
						}else{
							stringBuilder.append(x);
							stringBuilder.append("33");
							stringBuilder.append(x);
							stringBuilder.append("1");
							stringBuilder.append(x);
							stringBuilder.append(Integer.MAX_VALUE);
							stringBuilder.append(x);
							stringBuilder.append("");
							stringBuilder.append(x);
							stringBuilder.append(y);
						}
					}

					// Always goes to server S with setAlerts, since only normal alerts reach this
					// button; success clears pending state and reloads the list.
					int status = PublishTelegram.getInstance().send( "S", 
							FunctionTelegram.getInstance().setAlerts(mItemData.code, CommonInfo.prodID, stringBuilder.toString(), mItemData.name), 
							new ICallback() {
								@Override
								public void callback(TelegramData telegramData) {
									if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
										if (!CommonUtility.checkAlertStatus())
										{
											for (PushConfigure.PushItem item: PushConfigure.getInstance().getAllPushItem())
											{
												if (item.type.equals("02"))
												{
													item.open = true;
													break;
												}
											}
											Utility.saveAlarmStatus(mActivity);
										}
										mDeleteCheck.clear();
										tempBunldektv.clear();
										tempktv = "";
										queryAlert();
										return;
									}

									ToastUtility.showMessage(mActivity, telegramData.message);
									handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
								}

								@Override
								public void callbackTimeout()
								{
									ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
								}
							});

					if (status < 0) {
						ToastUtility.showMessage(mActivity, getErrorMessage(status));
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
				}
			});

		}else{
			btnNewsSubscribe.setOnClickListener(null);
			btnNewsSubscribe.setEnabled(false);
			newsStatus.setImageResource(R.drawable.ic_decrease);
		}
	}

	private boolean hasNews(String path) {
		// Reparses the conf file from scratch and returns true at the first ITEM_CODE equal to
		// "33"; the code is compared as written, so "033" does not match.
		if (path == null) {
			return false;
		}

		try {
			InputStream inputStream = mActivity.openFileInput(path);

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document;
			try {
				document = documentBuilder.parse(inputStream);
			} finally {
				inputStream.close();
			}
			document.getDocumentElement().normalize();

			NodeList nodeListGroup = document.getElementsByTagName("GROUP");
			for (int s = 0; s < nodeListGroup.getLength(); s++) {
				Element groupElement = (Element) nodeListGroup.item(s);

				NodeList nodeListItem = groupElement.getElementsByTagName("GROUP_ITEM");
				for (int t = 0; t < nodeListItem.getLength(); t++) {
					Element itemElement = (Element) nodeListItem.item(t);
					String alertConditionItemContent = "";

					alertConditionItemContent += itemElement.getAttribute("inputType") + ",";
					alertConditionItemContent += itemElement.getAttribute("hint") + ",";
					String isEditable = itemElement.getAttribute("editable").equals("1") ? "Y" : "N";
					alertConditionItemContent += isEditable + ",";

					Element element = (Element) itemElement.getElementsByTagName("ITEM_NAME").item(0);
					NodeList list = element.getChildNodes();
					alertConditionItemContent += list.item(0).getNodeValue() + ",";

					element = (Element) itemElement.getElementsByTagName("ITEM_CODE").item(0);
					list = element.getChildNodes();
					String itemCode = list.item(0).getNodeValue();
				  
					if(itemCode.equals("33")){
						return true;
					}

				}
			}
		} catch (Exception e) {
			// Errors are printed and the result is false, so an unreadable file gives the same
			// answer as one with no news item.
			e.printStackTrace();
		}
		return false;
	}

	private void setConditionAlertView() {
		viewSubtitleShowAlert = layout_2.findViewById(R.id.ViewSubTitleShowAlert);
		ViewShowAlertList = layout_2.findViewById(R.id.ViewShowAlertList);

		// The subtitle row takes calculatedColumnHeight, which onCreateView sets before this runs.
		viewSubtitleShowAlert.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calculatedColumnHeight));

		RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) (btnDelete = (Button) layout_2.findViewWithTag("BtnDelete")).getLayoutParams();
		// Button sizes and margins come from UICalculator ratios, smaller in composite mode: 40 by
		// 25 instead of 50 by 30.
		btnParam.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 2 : 4);
		btnParam.topMargin = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 2 : 4);
		btnParam.leftMargin = (int) UICalculator.getRatioWidth(mActivity, 4);
		btnParam.width = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 40 : 50);
		btnParam.height = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 25 : 30);
		UICalculator.setAutoText(btnDelete, mMessageProperties.getProperty("ALERT_NOTIFICATION_DELETE", ""), btnParam.width, UICalculator.getRatioWidth(mActivity, isComposite ? 12 : 16));
		btnDelete.setOnClickListener(deleteConditionListener);

		TextView title = (TextView) layout_2.findViewWithTag("TextTitleNotification");
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, isComposite ? 14 : 18));
		title.setText(mMessageProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));

		btnParam = (RelativeLayout.LayoutParams) (btnAdd = (Button) layout_2.findViewById(R.id.Btn_Alert_Add)).getLayoutParams();
		btnParam.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 2 : 4);
		btnParam.topMargin = (int) UICalculator.getRatioWidth(mActivity, !isComposite ? 4 : 2);
		btnParam.rightMargin = (int) UICalculator.getRatioWidth(mActivity, 4);
		btnParam.width = (int) UICalculator.getRatioWidth(mActivity, !isComposite ? 50 : 40);
		btnParam.height = (int) UICalculator.getRatioWidth(mActivity, !isComposite ? 30 : 25);

		UICalculator.setAutoText(btnAdd, mMessageProperties.getProperty("ALERT_NOTIFICATION_ADD", ""), btnParam.width, UICalculator.getRatioWidth(mActivity, !isComposite ? 16 : 12));

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In window state 2 opening the add panel closes the list so only one panel shows;
				// otherwise both open.
				if (mWindowState == 2) {
					mIsOpen = false;
					mIsOpenAdd = true;
				} else {
					mIsOpen = true;
					mIsOpenAdd = true;
				}

				showAlertView();
			}
		});

		listview = (ListView) layout_2.findViewWithTag("Listview");
		// The adapter's constructor also creates mDeleteCheck, so this must run before any
		// HANDLER_UPDATE_DATA, which reads both.
		mAlertadapter = new AlertAdapter();
		listview.setAdapter(mAlertadapter);
	}

	private void setAddAlertView() {
		viewSubtitleAddAlert = layout_2.findViewById(R.id.ViewSubTitleAddAlert);
		ViewNotify = layout_2.findViewById(R.id.ViewNotify);
		ViewValue = layout_2.findViewById(R.id.ViewValue);
		ViewCount = layout_2.findViewById(R.id.ViewCount);

		// Every form row uses the same calculatedColumnHeight as the list subtitle.
		viewSubtitleAddAlert.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calculatedColumnHeight));
		ViewNotify.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calculatedColumnHeight));
		ViewValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calculatedColumnHeight));
		ViewCount.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calculatedColumnHeight));

		btnClose = (Button) layout_2.findViewWithTag("BtnClose");
		btnClose.setContentDescription("BtnClose");
		RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
		btnParam.topMargin = btnParam.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 2 : 4);
		btnParam.leftMargin = (int) UICalculator.getRatioWidth(mActivity, 4);
		btnParam.width = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 40 : 50);
		btnParam.height = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 25 : 30);
		btnClose.setLayoutParams(btnParam);
		UICalculator.setAutoText(btnClose, mMessageProperties.getProperty("ALERT_NOTIFICATION_CLOSE", ""), btnParam.width, UICalculator.getRatioWidth(mActivity, isComposite ? 12 : 16));

		// Closing the add panel always leaves the list panel open.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsOpen = true;
				mIsOpenAdd = false;

				showAlertView();
			}
		});

		// The quote row is built only for standalone mode or the composite old mode; otherwise the
		// three quote views stay null.
		if ((isComposite && isShowOldMode()) || !isComposite) {
			setStockQuote();
		}

		TextView title = (TextView) layout_2.findViewWithTag("TextTitleAdd");
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, isComposite ? 14 : 18));
		title.setText(mMessageProperties.getProperty("ALERT_NOTIFICATION_ADD_CONDITION", ""));

		btnParam = (RelativeLayout.LayoutParams) (btnJoin = (Button) layout_2.findViewWithTag("BtnJoin")).getLayoutParams();
		btnParam.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 2 : 4);
		btnParam.topMargin = (int) UICalculator.getRatioWidth(mActivity, !isComposite ? 4 : 2);
		btnParam.rightMargin = (int) UICalculator.getRatioWidth(mActivity, 4);
		btnParam.width = (int) UICalculator.getRatioWidth(mActivity, !isComposite ? 50 : 40);
		btnParam.height = (int) UICalculator.getRatioWidth(mActivity, !isComposite ? 30 : 25);
		btnJoin.setLayoutParams(btnParam);
		UICalculator.setAutoText(btnJoin, mMessageProperties.getProperty("ALERT_NOTIFICATION_JOIN", ""), btnParam.width, UICalculator.getRatioWidth(mActivity, !isComposite ? 16 : 12));
		btnJoin.setOnClickListener(addConditionListener);

		NotificationCondition = (TextView) layout_2.findViewById(R.id.TextNotificationCondition);
		NotificationValue = (TextView) layout_2.findViewById(R.id.TextNotificationValue);
		NotificationCount = (TextView) layout_2.findViewById(R.id.TextNotificationCount);

		NotificationCondition.setText(mMessageProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
		NotificationValue.setText(mMessageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
		NotificationCount.setText(mMessageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

		NotificationCondition.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
		NotificationValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
		NotificationCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);

		textConditionSelect = (TextView) layout_2.findViewById(R.id.TextConditionSelect);
		textConditionSelect.setContentDescription("TextConditionSelect");
		textConditionSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);

		Drawable drawable = mActivity.getResources().getDrawable(R.drawable.btn_textview_open_v2);
		drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(mActivity, 10), (int) UICalculator.getRatioWidth(mActivity, 10));
		textConditionSelect.setCompoundDrawables(null, null, drawable, null);
		textConditionSelect.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(mActivity, 5));

		textConditionSelect.setHint(mMessageProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		textConditionSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判定所選標的是否支援警示設定
				if(mItemData == null) {
					ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
					return;
				}
				// Same support check as addConditionListener, so the picker opens only for an item
				// that passes it.
				if ((mItemData.marketType == null) 
						|| (mItemData.marketType.equals("09"))
						|| (mItemData.marketType.equals("11"))
						|| (mItemData.marketType.equals("12"))
						|| (mItemData.marketType.equals("13"))
						|| (!isOpenOverseaFuturesAlert && STKItem
						.isOverseasItem(mItemData))) {
					ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
					return;
				}

				Utility.hiddenKeyboard(mActivity, v);
				
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "AlertCondition");
				Bundle data = new Bundle();

				// The picker request carries the current list, market type and type, with request
				// code 1000 that onActivityResult checks; composite mode routes it through the
				// parent fragment.
				data.putSerializable("AlertConditionData", mAlertData);
				data.putString("MarketType", mItemData.marketType);
				data.putString("Type", mItemData.type);
				// skipNews is always set in standalone mode and, in composite mode, only for the
				// text-alert products FEA, FET and FE1.
				if(isComposite) {
					data.putBoolean("Composite", true);
				}else{
					data.putBoolean("skipNews", true);
				}
				if(CommonInfo.prodID.equals("FEA") || 
						CommonInfo.prodID.equals("FET") ||
						CommonInfo.prodID.equals("FE1")) {
					data.putBoolean("skipNews", true);
				}
				bundle.putBundle("Config", data);

				if (isComposite) {
					host.doFunctionEvent(bundle, 1000, getParentFragment());
				} else {
					host.doFunctionEvent(bundle, 1000, AlertNotification.this);
				}
			}
		});

		editConditionValue = (EditText) layout_2.findViewById(R.id.EditConditionValue);
		editConditionValue.setContentDescription("EditConditionValue");
		editConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
		editConditionValue.setHint(mMessageProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
		editConditionValue.setHintTextColor(Color.WHITE);
		editConditionValue.setTextColor(Color.WHITE);

		PercentRelativeLayout.LayoutParams paramEdit = (PercentRelativeLayout.LayoutParams) editConditionValue.getLayoutParams();
		// Only the right margin is set here; widths are set later per mode in resetCondition,
		// recovery and the reset message.
		paramEdit.getPercentLayoutInfo().rightMarginPercent = 0.03f;

		// Restores text saved under the key "test" when saved state holds it.
		if (saveData.containsKey("test")) {
			editConditionValue.setText(saveData.getString("test"));
		}

		// Filters the typed value through CheckEditText using the KEY_IN_RULE9 and INPUT_RULE9
		// rules and writes the filtered text back, with setEditTxt keeping the write-back from
		// being filtered again.
		editConditionValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged replaces the whole text with the filtered string and puts the
				// cursor at its end; that replacement fires onTextChanged again.
				if (setEditTxt) {
					s.replace(0, s.toString().length(), inputString);
					editConditionValue.setSelection(inputString.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the box clears CheckEditText's stored history and the flag, so the next
				// keystroke starts fresh.
				if (TextUtils.isEmpty(s.toString())) {

					CheckEditText.clearOldTxt();
					setEditTxt = false;

				} else {

					// First pass: filter, keep the result in inputString and mUserInput, and set
					// the flag for afterTextChanged; the second pass, caused by the write-back,
					// only clears the flag.
					if (!setEditTxt) {

						setEditTxt = true;
						inputString = CheckEditText.editTextFilter(
								s.toString(), CommonUtility.getConfigProperties(mActivity).getProperty("KEY_IN_RULE9"),
								CommonUtility.getConfigProperties(mActivity).getProperty("INPUT_RULE9"));
						mUserInput = inputString;

						return;

					} else {

						setEditTxt = false;

					}

				}
			}
		});

		btnConditionValue = (Button) layout_2.findViewById(R.id.BtnConditionValue);
		btnConditionValue.setHint(mMessageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
		btnConditionValue.setOnClickListener(mListenerShowTime);
		btnConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);

		textConditionUnit = (TextView) layout_2.findViewById(R.id.TextConditionUnit);

		// The count names and codes are parallel comma lists from config, so index i names and
		// codes the same choice.
		mCountName = mConfigProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
		mCountCode = mConfigProperties.getProperty("Alert_Setting_Count_Code", "").split(",");
		textConditionUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);

		// Restored state may already hold an index; otherwise the one-based default becomes
		// zero-based.
		if (mSelectCount < 0) {//讀取檔案設定預設次數
			mSelectCount = Integer.parseInt(mConfigProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
		}
		Bundle tempbundle = new Bundle();
		tempbundle.putString("title", mMessageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
		tempbundle.putString("positive", mMessageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
		tempbundle.putStringArray("menu", mCountName);
		// Builds the count menu once; the count label's click handler below replaces it with a
		// fresh dialog preset to the current choice.
		mDialogCount = DialogUtility.showMenuAlertDialog(mActivity, tempbundle, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDialogCount.dismiss();
				mSelectCount = position;
				textConditionCountSelect.setText(mCountName[mSelectCount]);
			}
		});

		Drawable tdrawable = mActivity.getResources().getDrawable(R.drawable.btn_textview_open_v2);
		tdrawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(mActivity, 10), (int) UICalculator.getRatioWidth(mActivity, 10));
		textConditionCountSelect = (TextView) layout_2.findViewById(R.id.TextConditionCountSelect);
		textConditionCountSelect.setContentDescription("TextConditionCountSelect");
		textConditionCountSelect.setCompoundDrawables(null, null, tdrawable, null);
		textConditionCountSelect.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(mActivity, 7));

		textConditionCountSelect.setHint(mMessageProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		textConditionCountSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
		textConditionCountSelect.setText(mCountName[mSelectCount]);

		//若為文字警訊，隱藏次數設定
		if (isTextAlert) {
			// Text-alert records carry no count, so the count row is hidden and left without a
			// click handler.
			NotificationCount.setVisibility(View.INVISIBLE);
			textConditionCountSelect.setVisibility(View.INVISIBLE);

			layout_2.findViewById(R.id.line3).setVisibility(View.INVISIBLE);
		} else {//按到次數 跳出選擇次數的對話框
			textConditionCountSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.hiddenKeyboard(mActivity, v);

					Bundle bundle = new Bundle();
					bundle.putString("title", mMessageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
					bundle.putString("positive", mMessageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
					bundle.putStringArray("menu", mCountName);
					bundle.putString("back", mMessageProperties.getProperty("CANCEL"));

					// Any dialog still showing is dismissed before a new one replaces
					// mDialogCount.
					if (mDialogCount != null && mDialogCount.isShowing()) {
						mDialogCount.dismiss();
					}

					mDialogCount = DialogUtility.showMenuAlertDialog(mActivity, bundle, 
							new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id){
							mDialogCount.dismiss();
							mSelectCount = position;
							textConditionCountSelect.setText(mCountName[mSelectCount]);
						}
					}, 0, mSelectCount);

					mDialogCount.show();
				}
			});
		}

		/**
		 * 分式輸入框
		 */
		textConditionDenominator = (TextView) layout_2.findViewById(R.id.text_condition_denominator);
		textConditionDenominator.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);

		editConditionValueNumerator = (EditText) layout_2.findViewById(R.id.text_condition_numerator);
		editConditionValueNumerator.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
		editConditionValueNumerator.setHint(mMessageProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
		// Stores the raw numerator text on every change so onSaveInstanceState can save it.
		editConditionValueNumerator.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mUserInputNumerator =s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setStockQuote(){
		// Shows the item row at 40 ratio units tall and binds the three quote views to the DEAL,
		// UPDN_PRICE and RANGE keys also listed in stkKey.
		View stockItem = layout_2.findViewWithTag("ViewItem");
		stockItem.setVisibility(View.VISIBLE);
		stockItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(mActivity, 40)));

		TextView text = (TextView) layout_2.findViewWithTag("TextItem");
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) text.getLayoutParams();
		param.leftMargin = (int) UICalculator.getRatioWidth(mActivity, 10);
		text.setLayoutParams(param);
		// The label width is 1.5/9.5 of the screen width, so a width of 950 gives 150.
		UICalculator.setAutoText((TextView) layout_2.findViewWithTag("TextItem"), mMessageProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""), (int) (UICalculator.getWidth(mActivity) * 1.5 / 9.5), UICalculator.getRatioWidth(mActivity, 18));

		viewPrice = (DratetoTextView) layout_2.findViewById(R.id.view_price).findViewById(R.id.text_data);
		viewUpdnPrice = (DratetoTextView) layout_2.findViewById(R.id.view_updn_price).findViewById(R.id.text_data);
		viewRange = (DratetoTextView) layout_2.findViewById(R.id.view_range).findViewById(R.id.text_data);

		viewPrice.setStkItemKey("DEAL");
		viewPrice.setTextSize((int) UICalculator.getRatioWidth(mActivity, 18));
		viewPrice.setGravity(Gravity.CENTER);
		viewPrice.setSTKItem(mItemData);
		viewPrice.invalidate();
		viewUpdnPrice.setStkItemKey("UPDN_PRICE");
		viewUpdnPrice.setTextSize((int) UICalculator.getRatioWidth(mActivity, 18));
		viewUpdnPrice.setGravity(Gravity.CENTER);
		viewUpdnPrice.setSTKItem(mItemData);
		viewUpdnPrice.invalidate();
		viewRange.setStkItemKey("RANGE");
		viewRange.setTextSize((int) UICalculator.getRatioWidth(mActivity, 18));
		viewRange.setGravity(Gravity.CENTER);
		viewRange.setSTKItem(mItemData);
		viewRange.invalidate();
	}

	private void showAlertView() {
		// Each of the four open-flag combinations sets both panels' visibility; both can be hidden
		// at once.
		if (mIsOpenAdd && mIsOpen) {
			viewAddAlert.setVisibility(View.VISIBLE);
			viewShowAlert.setVisibility(View.VISIBLE);
		} else if (!mIsOpenAdd && mIsOpen) {
			viewAddAlert.setVisibility(View.GONE);
			viewShowAlert.setVisibility(View.VISIBLE);
		} else if (mIsOpenAdd && !mIsOpen) {
			viewAddAlert.setVisibility(View.VISIBLE);
			viewShowAlert.setVisibility(View.GONE);
		} else {
			viewAddAlert.setVisibility(View.GONE);
			viewShowAlert.setVisibility(View.GONE);
		}

		// With both panels open they take the up and down panel backgrounds; alone, each takes the
		// plain one.
		viewAddAlert.setBackgroundResource(mIsOpen ? R.drawable.panel_black_up_bg : R.drawable.panel_black_bg);
		viewShowAlert.setBackgroundResource(mIsOpenAdd ? R.drawable.panel_black_down_bg : R.drawable.panel_black_bg);
		viewSubtitleShowAlert.setBackgroundResource(mIsOpenAdd ? R.drawable.subtitle_black_bg : R.drawable.subtitle_black_up_bg);
		// The add button hides while the add panel is open, but keeps its space.
		btnAdd.setVisibility(mIsOpenAdd ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void changeStock() {
		// Dropping pending handler messages keeps replies for the previous item from updating the
		// views after the switch.
		queryAlert = null;

		handler.removeCallbacksAndMessages(null);

		textConditionSelect.setText("");
		editConditionValue.setText("");
		textConditionCountSelect.setText("");

		//For 期貨遠程警訊(分式)
		textConditionDenominator.setText("");
		editConditionValueNumerator.setText("");

	}

	/**
	 * for 期貨遠程警訊(分式)
	 */
	public void checkShowFractionConditionEditText(){
		// Fraction entry applies only with overseas alerts on, server E connected, an overseas
		// item, a selected code of 0, 1, 6 or 7, and a cBuy that is non-null and not "1";
		// mSelectCode must not be null.
		if(isOpenOverseaFuturesAlert && NetworkManager.getInstance().isConnect("E") && 
				STKItem.isOverseasItem(mItemData) && 
				(mSelectCode.equals("0") || mSelectCode.equals("1") || mSelectCode.equals("6") || mSelectCode.equals("7"))){
			isShowFractionConditionEditText = (mItemData.cBuy != null && !mItemData.cBuy.equals("1")) ? true: false;
		}else{
			isShowFractionConditionEditText = false;
		}
	}

	@Override
	protected void onNetworkStatusChanged(NetworkStatus paramnetworkStatus) {
		super.onNetworkStatusChanged(paramnetworkStatus);

		// A status of 0 reported for this item's quote server starts a fresh quote query, which
		// also reloads the list.
		if (paramnetworkStatus.status == 0) {
			if (paramnetworkStatus.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, true))) {
				queryStock();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 狀態恢復
		resetCondition();
		// Cleared after use so a later call does not apply the same picker result again.
		resultCode = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code sent with the condition picker; the result is only stored here
		// and applied by resetCondition, called from onActivityCreated.
		if (requestCode == 1000) {
			this.resultCode = resultCode;
			intentCondition = data;
		} else if (requestCode == BehaviorUtility.requestCode) {
			BehaviorUtility.getInstance().addToQueueWithRequestCode(mActivity, "AlertNotification", BehaviorUtility.requestCode);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 便條紙資料庫
		financeDatabase = new FinanceDatabase(mActivity);
		// The database backs addToNote; mAlertConditionData starts empty here.
		mAlertConditionData = new Bundle();

		// On a fresh start the item comes from arguments in standalone mode or from the shared
		// composite data; on recreation the form fields come back from saved state, with empty
		// strings and -1 as defaults.
		if (savedInstanceState == null) {
			if (!isComposite) {
				mItemData = new STKItem();
				mItemData = arguments.getParcelable("stkItem");
			}else{
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			}

			saveData = new Bundle();
			tempBunldektv = new Bundle();
		} else {
			saveData = savedInstanceState;
			tempBunldektv = new Bundle();
			mIsOpen = saveData.getBoolean("IsOpen", false);
			mIsOpenAdd = saveData.getBoolean("IsOpenAdd", false);
			mConditionCode = savedInstanceState.getString("ConditionCode", "");
			mConditionName = savedInstanceState.getString("ConditionName", "");
			mConditionType = savedInstanceState.getString("ConditionType", "");
			mShowConditionValue = savedInstanceState.getBoolean("ShowConditionValue", false);

			mConditionUnit = savedInstanceState.getString("ConditionUnit", "");
			mUserInput = savedInstanceState.getString("UserInput","");
			mUserInputNumerator = savedInstanceState.getString("UserInputNumerator","");
			mSelectCount = savedInstanceState.getInt("SelectCount", -1);

			if (isComposite) {
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			} else {
				mItemData = saveData.getParcelable("stkItem");
			}
		}

		// Products FEA, FET and FE1 use text alerts; all others use normal alerts.
		if(CommonInfo.prodID.equals("FEA") || 
				CommonInfo.prodID.equals("FET") || 
				CommonInfo.prodID.equals("FE1")) {
			isTextAlert = true;
		}else{
			isTextAlert = false;
		}

		// Any exception while choosing the conf file leaves mFileName null, which later shows the
		// not-supported dialog.
		try {
			mFileName = Utility.getAlertConfFile(mActivity, mItemData.marketType + mItemData.type);
		} catch (Exception e) {
			mFileName = null;
		}

		// 依設定決定哪些條件類型要顯示條件值
		if (ShowValue == null) {
			// Parsed only once per instance; a non-numeric entry in SHOW_COUNT_CONDITION makes
			// Integer.valueOf throw here.
			ShowValue = new ArrayList<Integer>();
			String tempInfo = mConfigProperties.getProperty("SHOW_COUNT_CONDITION");
			for (String tmp : tempInfo.split(",")) {
				ShowValue.add(Integer.valueOf(tmp));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mIsDestroyed = false;
		// Standalone mode disables the bottom menu, uses a 50-unit row height, enables the network
		// listener before calling the base view, and adds the push observer only if it is not
		// already registered.
		if (!isComposite) {
			host.setBottomMenuEnable(false);
			calculatedColumnHeight = (int) UICalculator.getRatioWidth(mActivity, 50);
			needsNetworkListener = true;
			super.onCreateView(inflater, container, savedInstanceState);

			if (!NetworkManager.getInstance().hasObserver(push)) {
				NetworkManager.getInstance().addObserver(push);
			}

			// 16: 顯示自訂 action bar
			getFragmentActionBar().setDisplayOptions(16);
			title = inflater.inflate(R.layout.actionbar_alert_notification, container, false);

			titleText = (DratetoTextView) title.findViewById(R.id.actionbar_title);
			titleText.setText(mItemData.name);
			titleText.setTextSize(UICalculator.getRatioWidth(mActivity, 20));
			titleText.setGravity(Gravity.CENTER);

			DratetoActionBarButton button = (DratetoActionBarButton) title.findViewById(R.id.actionbar_left);
			button.setText(mMessageProperties.getProperty("BACK", ""));

			// 判斷產品做新聞訊息
			if (!(CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1"))) {
				// 展示訂閱按鈕
				btnNewsSubscribe = (RelativeLayout) title.findViewById(R.id.ic_news_subscribe_layout);
				// The news button is shown only for products other than FEA, FET and FE1, matching
				// the text-alert rule in onCreate.
				btnNewsSubscribe.setVisibility(View.VISIBLE);
				btnNewsSubscribe.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

				newsStatus = (ImageView) btnNewsSubscribe.findViewById(R.id.ic_news_subscribe);
				newsStatus.getLayoutParams().width = (int) UICalculator.getRatioWidth(mActivity, 16);
				newsStatus.getLayoutParams().height = (int) UICalculator.getRatioWidth(mActivity, 16);
				// Needs mFileName from onCreate; the news listener set here later reads mAlertData
				// filled by the handler.
				checkNewsStatus();

				newsText = (DratetoTextView) btnNewsSubscribe.findViewById(R.id.btn_news_subscribe);
				newsText.setText(mMessageProperties.getProperty("ALERT_CONDITION_NEWS_SUBSCRIBE"));
				newsText.setGravity(Gravity.CENTER);
				newsText.setTextSize(UICalculator.getRatioWidth(mActivity, 20));
				newsText.setClickable(false);
				newsText.setFocusable(false);
			} else {
				// 不展示訂閱按鈕
				title.findViewById(R.id.ic_news_subscribe_layout).setVisibility(View.GONE);
			}

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.onBackPressed();
					Utility.hiddenKeyboard(mActivity, view);
				}
			});

			getFragmentActionBar().setCustomView(title);

			// Standalone mode always starts with both panels open.
			mIsOpen = true;
			mIsOpenAdd = true;
		} else {
			// Composite mode listens for picker results and, in double-window display, for window
			// changes and touches; rows then take a quarter of the window height, so 400 gives
			// 100, and the stored default of 50 gives 12.
			AppInfo.observer.registerObserver(this, EnumSet.ObserverType.ALERT_NOTIFICATION);
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
				mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);

				AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
				AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
				windowsHeight = AppInfo.info.getInt(AppInfoKey.WINDOWS_HEIGHT, 50);
				calculatedColumnHeight = windowsHeight / 4;
			} else {
				calculatedColumnHeight = (int) UICalculator.getRatioWidth(mActivity, 50);
			}

			// 舊模式打開全部
			if (isShowOldMode()) {
				// The composite old mode opens both panels, as standalone does.
				mIsOpen = true;
				mIsOpenAdd = true;
			}
		}

		layout_2 = inflater.inflate(R.layout.fragment_alert_notification_v2,container, false);

		// Message and config properties are loaded before anything below that reads them.
		mMessageProperties = getMessageProperties(mActivity);
		mConfigProperties = getConfigProperties(mActivity);

		//For Oversea Futures Alert 
		if(mConfigProperties.containsKey("OPEN_OSF_ALERT") ){
			// Overseas alerts are on only when OPEN_OSF_ALERT is exactly "Y".
			isOpenOverseaFuturesAlert = CommonUtility.getConfigProperties(mActivity).getProperty("OPEN_OSF_ALERT").equals("Y") ? true : false;
		}else{
			isOpenOverseaFuturesAlert = false;
		}

		if(isOpenOverseaFuturesAlert){
			isMultiple = (mItemData.cBuy != null && !mItemData.cBuy.equals("1")) ? false : true;
		}else{
			isMultiple = false;
		}

		// Loads the conf file and marks it loaded, so a quote reply skips the reload unless
		// queryStock has cleared the flag.
		if (mFileName != null) {
			loadAlertCondition(mFileName);
			isLoadFileName = true;
		}

		if (CommonUtility.isLayoutResponseDebug(mActivity)) {
			CommonUtility.showLayoutResponseTime("AlertNotification", layout_2);
		}

		// 無警示條件時顯示的文字
		textNoData = (TextView) layout_2.findViewById(R.id.text_no_alert_data);
		// The empty-list text falls back to its built-in wording when ALERT_NOTIFICATION_NO_DATA
		// is missing.
		textNoData.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, 16));
		textNoData.setText(mMessageProperties.getProperty("ALERT_NOTIFICATION_NO_DATA", "無個股警示條件"));

		progressBar = layout_2.findViewWithTag("ProgressBar");

		// FontSize must be set before setAddAlertView and the adapter use it.
		FontSize = (int) UICalculator.getRatioWidth(mActivity, isComposite ? 14 : 18);

		// The add panel is built first, and showAlertView below needs views from both builders,
		// including btnAdd and viewSubtitleShowAlert from setConditionAlertView.
		viewAddAlert = layout_2.findViewById(R.id.ViewAddAlert);
		setAddAlertView();

		viewShowAlert = layout_2.findViewById(R.id.ViewShowAlert);
		setConditionAlertView();

		if (isComposite) {
			// With no panel open and not in old mode: double window opens the list alone in state
			// 2, both panels in state 0 on FRAME_UP or state 1 on FRAME_DOWN, else nothing; single
			// window opens both.
			if (!mIsOpen && !mIsOpenAdd && !isShowOldMode()) {
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
					String frameName = arguments.getString("FRAME") != null ? arguments.getString("FRAME") : "";
					if (mWindowState == 2) {
						mIsOpen = true;
						mIsOpenAdd = false;
					} else {
						if ((mWindowState == 0) && frameName.equalsIgnoreCase("FRAME_UP ")) {
							mIsOpen = true;
							mIsOpenAdd = true;
						} else if ((mWindowState == 1) && frameName.equalsIgnoreCase("FRAME_DOWN ")) {
							mIsOpen = true;
							mIsOpenAdd = true;
						}
					}
				} else {
					mIsOpen = true;
					mIsOpenAdd = true;
				}
			} else {
				// When only the add panel was open and the window state is 1, both panels open.
				if (!mIsOpen && mIsOpenAdd) {
					if (mWindowState == 1) {
						mIsOpen = true;
						mIsOpenAdd = true;
					}
				}
			}
		}

		showAlertView();

		if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			// In composite double-window display, touches on the root, the list and the add panel
			// all feed one detector so a double tap on any of them reaches GestureWindow.
			final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureWindow());

			layout_2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			listview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			viewAddAlert.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		// 關閉進度對話框
		host.dismissProgressDialog();

		// A saved condition name means the fragment was recreated mid-edit, so the add form is
		// restored.
		if ((mConditionName != null) && (!mConditionName.equals(""))) {
			recovery();
		}

		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// From here on the handler drops any message still queued for the destroyed views.
		mIsDestroyed = true;
		if (!isComposite) {
			NetworkManager.getInstance().removeObserver(push);
		}

		if (isComposite) {
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.ALERT_NOTIFICATION);
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}

		queryStock = null;
		queryAlert = null;
		/**
         * 輸入防呆 清空輸入紀錄
         */
		CheckEditText.clearOldTxt();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isComposite) {
			// Standalone mode queries the quote only when its server is connected; otherwise
			// onNetworkStatusChanged starts it later.
			if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(mItemData.code, true))) {
				queryStock();
			}
		}

		// A Reload argument triggers one queryAlert and is reset to false so the next resume does
		// not repeat it.
		if (arguments.getBoolean("Reload")) {
			if (arguments.containsKey("Reload")) {
				arguments.putBoolean("Reload", false);
			}
			queryAlert();
		}
	}

	/**
	 * Double taps ask the container to switch windows; onDown and onDoubleTapEvent return true so
	 * the detector keeps receiving the gesture.
	 */
	private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Multi-window display calls the parent's onActivityResult with request 100 and the
			// Area argument in Simple mode, or 101 otherwise; other modes broadcast
			// NOTIFICATION_WINDOW_CHANGE with this FRAME.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				if (arguments.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
				} else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			} else {
				// Without a FRAME argument the tap is consumed and nothing is broadcast.
				String window = arguments.getString("FRAME");
				if (window == null) {
					return true;
				}

				Bundle bundle = new Bundle();
				bundle.putString("FRAME", window);
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Panel flags are always saved; condition fields only when a picker result exists, and the
		// item only in standalone mode, since composite mode rereads it from composite data.
		outState.putBoolean("IsOpen", mIsOpen);
		outState.putBoolean("IsOpenAdd", mIsOpenAdd);

		if (intentCondition != null) {
			outState.putString("ConditionCode", intentCondition.getStringExtra("ConditionCode"));
			outState.putString("ConditionName", intentCondition.getStringExtra("ConditionName"));
			outState.putString("ConditionType", intentCondition.getStringExtra("ConditionType"));
			outState.putBoolean("ShowConditionValue", intentCondition.getBooleanExtra("ShowConditionValue", false));
			outState.putString("ConditionUnit", intentCondition.getStringExtra("ConditionUnit"));
			outState.putString("UserInput", mUserInput);
			outState.putString("UserInputNumerator", mUserInputNumerator);
			outState.putInt("SelectCount", mSelectCount);
		}

		if (!isComposite) {
			outState.putParcelable("stkItem", mItemData);
		}
	}

	@Override
	public void pushStock(STKItem itemData, STKItem cloneItemData) {
		// Posts the clone so the handler compares it with mItemData and animates the changed
		// fields.
		Message message = new Message();
		message.what = HANDLER_PUSH_STOCK_DATA;
		message.obj = cloneItemData;
		handler.sendMessage(message);
	}

	@Override
	public void refreshData() {
		// Sets adjust-pan so the keyboard pans the window instead of resizing it, then reloads the
		// conf file for the current item and queries the list.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		/**
         * 警示條件設定選單初始化
         */
		mFileName = Utility.getAlertConfFile(mActivity, mItemData.marketType+mItemData.type);
		loadAlertCondition(mFileName);
		queryAlert();
	}

	@Override
	public void setSTKItem(STKItem itemData) {
		mItemData = itemData;

		// Queries the quote only when isShowOldMode is true.
		if (isShowOldMode()) {
			queryStock();
		}
	}

	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle data, Bundle extra) {
		// Window changes and touches become handler messages, the touch carrying its extra bundle;
		// picker results update resultCode and intentCondition.
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			Message msg = new Message();
			msg.what = HANDLER_WINDOW_CHANGE;
			handler.sendMessage(msg);
		} else if(type == EnumSet.ObserverType.WINDOW_TOUCH) {
			Message msg = new Message();
			msg.what = HANDLER_LAYOUT_CHANGE;
			msg.setData(extra);
			handler.sendMessage(msg);
		} else if (type == EnumSet.ObserverType.ALERT_NOTIFICATION) {
			resultCode = extra.getInt("ResultCode");

			if (resultCode == 1) {
				// The picker data is copied into an Intent with the same extras onActivityResult
				// receives, so resetCondition and onSaveInstanceState read both sources alike; any
				// other result code clears it.
				intentCondition = new Intent();
				intentCondition.putExtra("ConditionType", data.getString("ConditionType"));
				intentCondition.putExtra("Condition", data.getString("Condition"));
				intentCondition.putExtra("ShowConditionValue", data.getBoolean("ShowConditionValue"));
				intentCondition.putExtra("ConditionName", data.getString("ConditionName"));
				intentCondition.putExtra("ConditionCode", data.getString("ConditionCode"));
				intentCondition.putExtra("ConditionUnit", data.getString("ConditionUnit"));
			} else {
				intentCondition = null;
			}
		}
	}

	/**
	 * 警訊清單 layout
	 */
	public class ViewHolderAlert {
		/**
		 * Views of one list row, found by tag once per inflated row and reused through the row's
		 * tag.
		 */
		public TextView mTextConditionName;
		public TextView mTextConditionValue;
		public TextView mTextConditionCount;
		public TextView mTextConditionUnit;
		public FuturesNumberView mTextConditionValueFraction;
		public DratetoCheckBox mImageDelete;
	}

	/**
	 * 警訊清單等產出介面
	 */
	public class AlertAdapter extends BaseAdapter {
		/**
		 * mTextWidth is four thirteenths of the screen width less 8 ratio units, so a width of
		 * 1300 gives 400 minus that margin.
		 */
		private int mTextWidth;

		/**
		 * The checkbox's tag holds its row position, set on every bind in getView; switchCheckItem
		 * returns the new checked state.
		 */
		private View.OnClickListener checkboxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DratetoCheckBox)v).setChecked(mAlertadapter.switchCheckItem((int)v.getTag()));
				btnDelete.setEnabled((mAlertadapter.getCheckItemSize() > 0));
			}
		};

		public AlertAdapter() {
			// Creates the shared check bundle, so any code reading mDeleteCheck needs the adapter
			// built first.
			mDeleteCheck = new Bundle();

			mTextWidth = (int)((UICalculator.getWidth(mActivity) * 4.0f) / 13.0f - UICalculator.getRatioWidth(mActivity, 8));
		}

		/**
		 * A row is checked when its position string is a key in mDeleteCheck.
		 */
		public boolean checkItem(int position) {
			return mDeleteCheck.containsKey(String.valueOf(position));
		}

		public void clearAll() {
			mDeleteCheck.clear();
		}

		/**
		 * Always returns false so switchCheckItem can return the new state directly.
		 */
		public boolean clearCheckItem(int position) {
			mDeleteCheck.remove(String.valueOf(position));
			return false;
		}

		public String[] getAllCheckItem() {
			return mDeleteCheck.keySet().toArray(new String[getCheckItemSize()]);
		}

		public int getCheckItemSize() {
			return mDeleteCheck.size();
		}

		@Override
		public int getCount() {
			// An absent list counts as zero rows.
			return ((mAlertData == null) ? 0 : mAlertData.size());
		}

		@Override
		public Object getItem(int position) {
			return ((mAlertData == null) ? null : mAlertData.get(position));
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderAlert holder;
			// Inflates the multi-window or default row layout, sizes the checkbox at 25 ratio
			// units and the row at 48, then stores the holder on the row.
			if (convertView == null) {
				holder = new ViewHolderAlert();

				View view;
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
					view = mActivity.getLayoutInflater().inflate(R.layout.list_alert_notification_stage3, parent, false);
				}else {
					view = mActivity.getLayoutInflater().inflate(R.layout.list_alert_notification_v2, parent, false);
				}
				holder.mImageDelete = (DratetoCheckBox) view.findViewWithTag("ImageDelete");
				holder.mTextConditionName = (TextView) view.findViewWithTag("TextConditionName");
				holder.mTextConditionValue = (TextView) view.findViewWithTag("TextConditionValue");
				holder.mTextConditionCount = (TextView) view.findViewWithTag("TextConditionCount");
				holder.mTextConditionUnit = (TextView) view.findViewWithTag("TextConditionUnit");
				holder.mTextConditionValueFraction = (FuturesNumberView) view.findViewWithTag("TextConditionValueFraction");
				holder.mTextConditionValueFraction.setTextColor(0xFF0C8BCF);

				holder.mTextConditionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
				holder.mTextConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
				holder.mTextConditionCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
				holder.mTextConditionUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);
				holder.mTextConditionValueFraction.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize);

				holder.mImageDelete.setClickable(false);
				holder.mImageDelete.setFocusable(false);
				
				//若為文字警訊的情況要把 次數藏起來
				if (isTextAlert) {
					// Text alerts hide the count, which their record format does not carry.
					holder.mTextConditionCount.setVisibility(View.GONE);
				}

				//尺寸大小
				RelativeLayout.LayoutParams paramCheckbox = (RelativeLayout.LayoutParams) holder.mImageDelete.getLayoutParams();
				paramCheckbox.width = (int) UICalculator.getRatioWidth(mActivity, 25);
				paramCheckbox.height = (int) UICalculator.getRatioWidth(mActivity, 25);
				holder.mImageDelete.setLayoutParams(paramCheckbox);

				holder.mImageDelete.setOnClickListener(checkboxClickListener);

				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(mActivity, 48)));
				view.setTag(holder);

				convertView = view;
			} else {
				holder = (ViewHolderAlert)convertView.getTag();
			}

			Bundle data = (Bundle)getItem(position);

			// Recycled rows change position, so the tag and check state are reset on every bind.
			holder.mImageDelete.setTag(position);
			holder.mImageDelete.setChecked(mDeleteCheck.containsKey(String.valueOf(position)));
			// Names and units come from the conf tables by ConditionType; a type missing from the
			// unit table shows no unit.
			holder.mTextConditionName.setText(alertConditionItemName.get(data.getString("ConditionType")));

			String unit;
			if(alertConditionItemUnit.containsKey(data.getString("ConditionType"))) {
				unit = alertConditionItemUnit.get(data.getString("ConditionType"));
			}else{
				unit = "";
			}

			// Cleared first because a recycled row may still hold a value the current type does
			// not show.
			holder.mTextConditionValue.setText("");

			// Overseas items: in plain-decimal mode the value is scaled back with I_E3 for price
			// codes 0, 1, 6 and 7 and shown through Float, so "12.30" shows as 12.3; in fraction
			// mode price codes use formatOSFPrice with cBuy.
			if(isOpenOverseaFuturesAlert && mItemData != null
					&& STKItem.isOverseasItem(mItemData)) {

				String conditionType = data.getString("ConditionType","");
				String conditionValue = data.getString("ConditionValue","");

				if(isMultiple){
					holder.mTextConditionValueFraction.setVisibility(View.GONE);
					holder.mTextConditionUnit.setVisibility(View.GONE);
					holder.mTextConditionValue.setVisibility(View.VISIBLE);

					String alertValue = (mItemData.specialTag != null && 
							mItemData.specialTag.containsKey("I_E3") && (conditionType.equals("0") || conditionType.equals("1") || conditionType.equals("6") || conditionType.equals("7"))) ?
							String.valueOf(Float.parseFloat(MathUtility.mul(conditionValue , mItemData.specialTag.getString("I_E3")))) : conditionValue;
					holder.mTextConditionValue.setText(alertValue + unit);
				}else{

					// Fraction display needs a cBuy other than "1"; otherwise the value and unit
					// show as plain text.
					if(mItemData.cBuy != null && !mItemData.cBuy.equals("1")){
						holder.mTextConditionValueFraction.setVisibility(View.VISIBLE);
						holder.mTextConditionUnit.setVisibility(View.VISIBLE);
						holder.mTextConditionValue.setVisibility(View.GONE);

						if(mItemData.specialTag.containsKey("I_E3") && (conditionType.equals("0") || conditionType.equals("1") || conditionType.equals("6") || conditionType.equals("7"))){
							String alertValue = MathUtility.mul(data.getString("ConditionValue"), mItemData.specialTag.getString("I_E3"));
							String textSpinnerPrice = FinanceFormat.formatOSFPrice(mActivity, alertValue, mItemData.cBuy);
							holder.mTextConditionValueFraction.setText(textSpinnerPrice);
						}else{
							holder.mTextConditionValueFraction.setVisibility(View.GONE);
							holder.mTextConditionValue.setVisibility(View.VISIBLE);
							holder.mTextConditionValue.setText(conditionValue);
						}

						holder.mTextConditionUnit.setText(unit);
					}else{
						holder.mTextConditionValue.setVisibility(View.VISIBLE);
						holder.mTextConditionValueFraction.setVisibility(View.GONE);

						holder.mTextConditionValue.setText(conditionValue + unit);
					}
				}
			} else {
				holder.mTextConditionUnit.setVisibility(View.GONE);
				String value = data.getString("ConditionValue");

				// Other items show value and unit only when the ConditionType as a number is in
				// ShowValue; a non-numeric type counts as 0.
				int showValueIndex = 0;
				try {
					showValueIndex = Integer.valueOf(data.getString("ConditionType"));
				} catch (Exception e) {
					showValueIndex = 0;
				}
				// 依設定決定此條件類型是否顯示條件值與單位
				if(ShowValue.contains(showValueIndex))
				{
					holder.mTextConditionValue.setText(value + unit);
				}
			}

			if (data.containsKey("ConditionCount")) {
				// A count equal to the configured unlimited code shows the unlimited label; any
				// other count is formatted into ALERT_NOTIFICATION_COUNT.
				if (data.getString("ConditionCount").equals(mConfigProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT"))) {
					holder.mTextConditionCount.setText(mMessageProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"));//無限次
				} else {
					holder.mTextConditionCount.setText(String.format(mMessageProperties.getProperty("ALERT_NOTIFICATION_COUNT"), data.getString("ConditionCount")));
				}
			}

			// Multi-window rows get their own background on every bind.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
				convertView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_center_bg_stage3);
			}

			return convertView;
		}

		/**
		 * Clears all checks, then checks every current position from 0 to getCount minus 1.
		 */
		public void selectAll() {
			clearAll();
			for (int i = 0; i < getCount(); i++) {
				mDeleteCheck.putBoolean(String.valueOf(i), true);
			}
		}

		public boolean selectCheckItem(int position) {
			mDeleteCheck.putBoolean(String.valueOf(position), true);
			return true;
		}

		/**
		 * Toggles one row and returns true when it ends checked and false when unchecked.
		 */
		public boolean switchCheckItem(int position) {
			return (mDeleteCheck.containsKey(String.valueOf(position)) ? clearCheckItem(position) : selectCheckItem(position));
		}
	}
}
