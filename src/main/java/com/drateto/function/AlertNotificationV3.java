/*
 * Shows the price alerts set on one stock item, and lets the user add a condition (type, value,
 * repeat count) or delete checked ones. Condition definitions come from an XML file chosen by the
 * item's market type and type; the quote and the alert list come from server requests. Network
 * callbacks and observer events never touch views directly; each posts a message to one Handler,
 * whose switch updates the quote row, the alert list, the progress bar and the two panels. Adding
 * or deleting sends the whole remaining condition list in one request and then queries the alerts
 * again. The stock query runs first and chains into registering for push and querying alerts.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.gridlayout.widget.GridLayout;

import com.drateto.function.object.AlertInfo;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.MobileAuth;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.PushConfigure.PushItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Besides being the alert screen, it receives window-change and window-touch notices and composite
 * pushes (pushStock, setSTKItem, refreshData, changeStock) from the host through IObserver and
 * BaseFragment.
 */
public class AlertNotificationV3 extends BaseFragment implements IObserver {
	/**
	 * Static, so one listener serves every instance; HANDLER_UPDATE_DATA tells it whether the last
	 * alert query returned a list.
	 */
	private static QuoteInterfaceV3 quoteListener = null;

    public interface QuoteInterfaceV3{
        void AlertIsSetting(boolean isSetting);
    }

	/**
	 * Replaces any earlier listener for all instances; passing null stops the notices.
	 */
	public static void setQuoteListener(QuoteInterfaceV3 quoteListener) {
		AlertNotificationV3.quoteListener = quoteListener;
	}

	/*
	 * Handler messages
	 */
	private final int HANDLER_WINDOW_CHANGE = 3;
	/**
	 * Each code picks one case in the handler switch, so the values must stay distinct; a code
	 * without a case makes handleMessage return false.
	 */
	private final int HANDLER_UPDATE_DATA = 0;
	private final int HANDLER_PROGRESS_OFF = 1;
	private final int HANDLER_PROGRESS_ON = 2;
	private final int HANDLER_SHOW_DIALOG = 4;
	private final int HANDLER_UPDATE_STOCK_DATA = 5;
	private final int HANDLER_RESET_CONDITION_VIEW = 6;
	private final int HANDLER_LAYOUT_CHANGE = 7;
	private final int HANDLER_PUSH_STOCK_DATA = 8;
	private final int HANDLER_EDITTEXT_EMPTY = 9;

	/*
	 * variable
	 */
	private Bundle mAlertConditionData;
	/**
	 * Keys are list positions as strings, each with the value true. It is created in the
	 * AlertAdapter constructor, so it stays null until onCreateView builds the adapter.
	 */
	private Bundle mDeleteCheck;
	/**
	 * Either the restored instance state or an empty Bundle; onCreateView reads its "test" key to
	 * refill the value field.
	 */
	private Bundle saveData;
	private View layout_2;
	private View title;
	private Button btnClose;
	private Button btnAdd;
	private Button btnJoin;
	private Button btnDelete;
	private ListView listview;
	private DratetoTextView viewPrice;
	private DratetoTextView viewUpdnPrice;
	private DratetoTextView viewRange;
	private TextView textConditionSelect;
	private TextView textConditionCountSelect;
	private TextView textConditionUnit;
	private DratetoEditText editConditionValue;
	private Button btnConditionValue;
	private STKItem mItemData;
	private DratetoDialog mDialogCount;
    /**
     * Holds the result code of the last request-1000 result; onActivityCreated sets it back to 0.
     */
    private int resultCode;
    private Intent intentCondition;
	private ICallback queryAlert;
	private ICallback queryStock;
	/**
	 * Server codes for the repeat counts, index-matched to mCountName; both come from comma lists
	 * in config and must have the same length.
	 */
	private String[] mCountCode;
	private String[] mCountName;
	private String mSelectCode;
	/**
	 * The quote fields that Utility.setPushFlag compares on a push; the keys it returns pick which
	 * quote cell flashes.
	 */
	private final String[] stkKey = { "DEAL", "UPDN_PRICE", "RANGE" };
	/**
	 * True while the panel listing existing alerts is shown; showAlertLayout reads it.
	 */
	private boolean mIsOpen = false;
	/**
	 * True while the add-condition panel is shown; showAddAlertLayout reads it and btnAdd hides
	 * while it is set.
	 */
	private boolean mIsOpenAdd = false;
	private LinearLayout.LayoutParams mParamAddAlert;
	private LinearLayout.LayoutParams mParamShowAlert;
	/**
	 * The record string for the condition being added, built by addConditionListener and reset to
	 * "" after a successful add or delete.
	 */
	private String tempktv = "";
	private View viewSubtitleShowAlert;
	private View viewSubtitleAddAlert;
	private View viewShowAlert;
	private View viewAddAlert;
	private View viewConditionValue;
	/**
	 * The char with value 2, written before and after every field of a non-RDX record string.
	 */
	private final char x = 2;
	private AlertAdapter mAlertadapter;
	/**
	 * The WINDOWS_STATUS value seen at the last window change (0, 1 or 2); the handler compares
	 * the new value against it.
	 */
	private int mWindowState;
	/**
	 * Index into mCountCode and mCountName; -1 until onCreateView reads the configured default.
	 */
	private int mSelectCount = (-1);
	/**
	 * The time picked for a time-type condition, as "HH:mm"; empty means the picker opens at
	 * 00:00.
	 */
	private String mSelectTime = "";
	private Bundle tempBunldektv;
	/**
	 * One Bundle per alert, with ConditionType, ConditionValue, ConditionCount and ConditionDate;
	 * HANDLER_UPDATE_DATA replaces it and never leaves it null once a reply has arrived.
	 */
	private ArrayList<Bundle> mAlertData;
	private View progressBar;
	/**
	 * Null when the config lookup in onCreate throws; loadAlertCondition then shows the
	 * missing-file dialog.
	 */
	private String mFileName = "";
	/**
	 * Comma-joined names of the groups that still have a condition code not in
	 * mAlertConditionData, with a trailing comma.
	 */
	private String alertConditionGroupName = "";
	/**
	 * One array per GROUP element; each entry is "inputType,hint,Y|N,name,code,unit," for one
	 * condition.
	 */
	private ArrayList<String[]> alertConditionGroupItem = new ArrayList<String[]>();
	private ArrayList<String[]> tempAlertConditionGroupItem = new ArrayList<String[]>();
	/**
	 * The three tables below map a normalized condition code to its name, its unit ("" when none)
	 * and "Y" or "N" for editable; the adapter uses the first two to render rows.
	 */
	private Hashtable<String, String> alertConditionItemName = new Hashtable<String, String>();
	private Hashtable<String, String> alertConditionItemUnit = new Hashtable<String, String>();
	private Hashtable<String, String> alertConditionEditable = new Hashtable<String, String>();

	/*
	 * function
	 */
	private boolean isConditionExist(String Conditioncode) {
		// Linear scan that stops at the first entry whose ConditionType equals the code; a null or
		// empty alert list is always false.
		boolean result = false;
		if (mAlertData == null || mAlertData.isEmpty()) {
			return false;
		}
		Iterator<Bundle> it = mAlertData.iterator();
		while (it.hasNext()) {
			Bundle bunlde = it.next();
			if (bunlde.getString("ConditionType").equals(Conditioncode)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Load Alert Condition XML
	 */
	private void loadAlertCondition(String fName) {
		// Every output collection is emptied first, so a reload for another item (refreshData)
		// keeps nothing from the last file, even when this load fails.
		alertConditionGroupName = "";
		alertConditionGroupItem.clear();
		tempAlertConditionGroupItem.clear();
		alertConditionItemName.clear();
		alertConditionItemUnit.clear();
		alertConditionEditable.clear();
		// A null name means onCreate could not find the file. Outside composite mode the user sees
		// a dialog whose OK backs out of the screen; in composite mode it fails silently and the
		// lists stay empty.
		if (fName == null) {
			if (!isCompositeMode) {
				DialogUtility
						.showSimpleAlertDialog(
								mActivity,
								messageProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										mActivity.onBackPressed();

									}
								}).show();
			}
			return;
		}
		try {
			// Reads from the app's private files, so the file must already have been saved there;
			// the stream is closed in finally even when parsing throws.
			InputStream inputStream = mActivity.openFileInput(fName);
			Document doc;
			try {
				doc = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().parse(inputStream);
			} finally {
				inputStream.close();
			}
			Element docEle = doc.getDocumentElement();
			docEle.normalize();
			// Walks every GROUP element and, within each, every GROUP_ITEM; each item must have
			// ITEM_NAME, ITEM_CODE and ITEM_UNIT children with text, or the lookups throw and the
			// catch below ends the load.
			NodeList nodeListGroup = doc.getElementsByTagName("GROUP");
			for (int i = 0; i < nodeListGroup.getLength(); i++) {
				String tempAlertConditionItemData = "";
				String tempTempAlertConditionItemData = "";
				Element group = (Element) nodeListGroup.item(i);
				NodeList nodeListThePoint = group
						.getElementsByTagName("GROUP_ITEM");
				for (int j = 0; j < nodeListThePoint.getLength(); j++) {
					Element item = (Element) nodeListThePoint.item(j);
					NodeList listName = item.getElementsByTagName("ITEM_NAME");
					NodeList listCode = item.getElementsByTagName("ITEM_CODE");
					NodeList listUnit = item.getElementsByTagName("ITEM_UNIT");
					String code = ((Element) listCode.item(0)).getChildNodes()
							.item(0).getNodeValue();
					// Strips leading zeros from one-digit codes so they match server codes: "05"
					// becomes "5", "007" becomes "7", but "10" and "5" stay as they are. A
					// non-numeric code throws NumberFormatException here.
					if (Integer.parseInt(code) < 10 && code.length() > 1) {
						code = String.valueOf(Integer.parseInt(code));
					}
					String name = ((Element) listName.item(0)).getChildNodes()
							.item(0).getNodeValue();
					String unit = ((Element) listUnit.item(0)).getChildNodes()
							.item(0).getNodeValue();
					// A unit whose text is "null" or "nil", in any case, is stored as "" so no
					// literal word is shown after the value.
					if (unit == null || unit.equalsIgnoreCase("null")
							|| unit.equalsIgnoreCase("nil")) {
						unit = "";
					}
					// Builds one comma list per item. For inputType "1", hint "h", editable "1",
					// name "Price", code "5" and unit "%", it gives "1,h,Y,Price,5,%,". A missing
					// editable attribute reads as "" and gives "N".
					String inputType = item.getAttribute("inputType") + ",";
					String hint = inputType + item.getAttribute("hint") + ",";
					String useEdit = "Y";
					if (item.getAttribute("editable").equals("1")) {
						useEdit = "Y";
						hint += "Y" + ",";
					} else {
						useEdit = "N";
						hint += "N" + ",";
					}
					hint += (name + ",");
					hint += (code + ",");
					hint += (unit + ",");
					// Keyed by the normalized code, so a later item with the same code overwrites
					// the earlier name, unit and flag.
					alertConditionItemName.put(code, name);
					alertConditionItemUnit.put(code, unit);
					alertConditionEditable.put(code, useEdit);
					tempAlertConditionItemData += (hint + ";");
					// Codes already present as keys of mAlertConditionData are left out of the
					// second list only; the full list keeps every item.
					if (!mAlertConditionData.containsKey(code)) {
						tempTempAlertConditionItemData += (hint + ";");
					}
				}
				// The trailing ";" gives no empty last element, but a group with no items gives
				// "".split(";"), an array holding one empty string.
				alertConditionGroupItem.add(tempAlertConditionItemData
						.split(";"));
				// A group whose every code is excluded adds neither a name nor an array, so the
				// two temp collections stay the same length.
				if (!tempTempAlertConditionItemData.equals("")) {
					alertConditionGroupName += group.getAttribute("name") + ",";
					tempAlertConditionGroupItem.add(tempTempAlertConditionItemData.split(";"));
				}
			}
		} catch (Exception e) {
			if (!isCompositeMode) {
				DialogUtility
						.showSimpleAlertDialog(
								mActivity,
								messageProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										mActivity.onBackPressed();
									}
								}).show();
			}
		}
	}

	/**
	 * Three request shapes, chosen by product: the three listed product IDs use getAlert with
	 * parseAlert; RDX sends a D2Q request with the phone identity through getAlterCallback; all
	 * others use getAlerts through the same callback. Each reply is parsed into a Bundle keyed by
	 * item code, and the entry for mItemData.code becomes the alert list.
	 */
	private void queryAlert() {
		int serialNumber = 0;
        if (CommonInfo.prodID.equals("FEA")||CommonInfo.prodID.equals("FET")||CommonInfo.prodID.equals("FE1")) {
            serialNumber = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getAlert(mItemData.code),
                    new ICallback() {
                        @Override
                        public void callback(TelegramData data) {
                            // On a non-zero gateway or server code no data message is posted, so
                            // the list keeps its last contents; the progress bar is hidden either
                            // way.
                            if (data.gatewayCode == 0 && data.peterCode == 0) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPDATE_DATA;
                                msg.obj = ParserTelegram.parseAlert(
                                        Utility.readString(data.content)).getSerializable(
                                        mItemData.code);
                                handler.sendMessage(msg);
                            }
                            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                        }
                        @Override
                        public void callbackTimeout() {
                            ToastUtility
                                    .showMessage(
                                            mActivity,
                                            messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                        }
                    });
        } else if(CommonInfo.isRDX()){
			serialNumber = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getAlertsV3(mItemData.code, MobileAuth.getUniquePhone()), getAlterCallback);
		} else {
            serialNumber = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getAlerts(mItemData.code),
                    getAlterCallback);
        }
		// A negative serial number means the request was never sent, so no callback will come; the
		// error is shown and progress hidden here instead.
		if (serialNumber < 0) {
			ToastUtility.showMessage(mActivity, getErrorMessage(serialNumber));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}

	}

	/**
	 * Queries the full quote from the query server and then, on reply or timeout, registers the
	 * item for push on the push server and calls queryAlert. The alert list is therefore still
	 * loaded when the quote request fails or times out. On success progress stays on until the
	 * alert reply hides it.
	 */
	private void queryStock() {
		PublishTelegram publish = PublishTelegram.getInstance();
		int serialNumber = publish.send(publish.getServerName(mItemData.code, true),
				FunctionTelegram.getInstance().getSTK(mItemData.code),
				new ICallback() {
					@Override
					public void callback(TelegramData data) {
						// Only the first parsed item is used; the reply is expected to hold just
						// the requested code.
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
						PublishTelegram instance = PublishTelegram.getInstance();
						instance.register(instance.getServerName(mItemData.code, false), mItemData.code);
						queryAlert();
					}
					@Override
					public void callbackTimeout() {
						PublishTelegram instance = PublishTelegram.getInstance();
						instance.register(instance.getServerName(mItemData.code, false), mItemData.code);
						queryAlert();
					}
				});
		if (serialNumber < 0) {
			ToastUtility.showMessage(mActivity, getErrorMessage(serialNumber));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}

	/**
	 * 互動暨 EVENT
	 */
    private ICallback getAlterCallback = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                Message msg = new Message();
                msg.what = HANDLER_UPDATE_DATA;
                if(CommonInfo.isRDX()){
                    msg.obj = ParserTelegram.parseAlertsV3(data.json).getSerializable(mItemData.code);
                }else
                    msg.obj = ParserTelegram.parseAlerts(Utility.readString(data.content))
                                .getSerializable(mItemData.code);
                handler.sendMessage(msg);
            }
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
        }
        @Override
        public void callbackTimeout() {
            ToastUtility
                    .showMessage(
                            mActivity,
                            messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
        }
    };

	/**
	 * Toggles the tapped position in mDeleteCheck and sets that row's checkbox directly, so the
	 * list is not redrawn; the delete button is enabled while at least one row is checked.
	 */
	private OnItemClickListener listviewItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			boolean result = false;
			result = mAlertadapter.switchCheckItem(position);
			DratetoCheckBox mImageDeleteTemp = (DratetoCheckBox) view
					.findViewWithTag("ImageDelete");
			mImageDeleteTemp.setChecked(result);
			if (mAlertadapter.getCheckItemSize() > 0) {
				btnDelete.setEnabled(true);
			} else {
				btnDelete.setEnabled(false);
			}
		}
	};

    /**
     * The quote keys that changed on the last push; HANDLER_UPDATE_STOCK_DATA replays their flash
     * after a full quote arrives.
     */
    ArrayList<String> pushKeys = new ArrayList<String>();

	/**
	 * All view changes run here, on the thread whose looper created the fragment, so network
	 * callbacks only post messages. Messages still queued are dropped by
	 * removeCallbacksAndMessages in changeStock and onDestroyView.
	 */
	private Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPDATE_DATA:
                // A null reply means no alerts for this code; it becomes an empty list so the
                // adapter and the add and delete paths can iterate without null checks.
                mAlertData = (ArrayList<Bundle>) msg.obj;

				if (mAlertData == null) {
					mAlertData = new ArrayList<Bundle>();
				}

                // Tests msg.obj, not mAlertData, since mAlertData was just replaced; an empty but
                // non-null list still reports true.
                if (quoteListener != null){
                    if(msg.obj==null) {
                        quoteListener.AlertIsSetting(false);
                    }else
                        quoteListener.AlertIsSetting(true);
                }

				// Checked positions survive the reload, so the delete button follows the selection
				// rather than the new list.
				if (mDeleteCheck.size() > 0) {
					btnDelete.setEnabled(true);
				} else {
					btnDelete.setEnabled(false);
				}
				mAlertadapter.notifyDataSetChanged();
				break;
			case HANDLER_PROGRESS_OFF:
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case HANDLER_PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				break;
			// Compares the previous window state with the new one read from AppInfo, then opens or
			// closes the list panel. For example, previous 1 and new 2 with both panels open sets
			// mIsOpen false, leaving only the add panel; 0 to 2 shows the list only when the add
			// panel is closed.
			case HANDLER_WINDOW_CHANGE:
				if (mWindowState == 0) {
					mWindowState = AppInfo.info
							.getInt(AppInfoKey.WINDOWS_STATUS);
					if (mWindowState == 2) {
						mIsOpen = !mIsOpenAdd;
						showAddAlertLayout();
						showAlertLayout();
					}
				} else if (mWindowState == 1) {
					mWindowState = AppInfo.info
							.getInt(AppInfoKey.WINDOWS_STATUS);
					if (mWindowState == 0) {
						if (mIsOpenAdd && !mIsOpen) {
							mIsOpen = true;
							showAddAlertLayout();
							showAlertLayout();
						}
					} else if (mWindowState == 2) {
						if (mIsOpen && mIsOpenAdd) {
							mIsOpen = false;
							showAddAlertLayout();
							showAlertLayout();
						} else {
							if (!mIsOpen && !mIsOpenAdd) {
								mIsOpen = true;
								showAddAlertLayout();
								showAlertLayout();
							}
						}
					}
				} else if (mWindowState == 2) {
					mWindowState = AppInfo.info
							.getInt(AppInfoKey.WINDOWS_STATUS);
					if (mWindowState == 0 && mIsOpenAdd
							&& !mIsOpen) {
						mIsOpen = true;
						showAddAlertLayout();
						showAlertLayout();
					}
				}
				break;
			case HANDLER_SHOW_DIALOG:
				DialogUtility.showSimpleAlertDialog(mActivity, (String)msg.obj, null).show();
				break;
			// Replaces the whole item with the queried quote, then replays the flash for the keys
			// changed by the last push before redrawing the three cells.
			case HANDLER_UPDATE_STOCK_DATA:
				mItemData = (STKItem) msg.obj;
				for (String key : pushKeys) {
                	if (key.equals("DEAL")) {
						Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					} else if(key.equals("UPDN_PRICE")) {
						Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					} else if(key.equals("RANGE")) {
						Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_range).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					}
                }
				viewPrice.setSTKItem(mItemData);
				viewPrice.invalidate();
				viewUpdnPrice.setSTKItem(mItemData);
				viewUpdnPrice.invalidate();
				viewRange.setSTKItem(mItemData);
				viewRange.invalidate();
				break;
			// Runs after a successful add to clear the form: the value field is shown, the time
			// button hidden, the selected code and time text cleared, and the count reset to the
			// configured default.
			case HANDLER_RESET_CONDITION_VIEW:
				layout_2.findViewWithTag("ViewLine1")
						.setVisibility(View.VISIBLE);
				layout_2.findViewWithTag("TextNotificationValue")
						.setVisibility(View.VISIBLE);
				viewConditionValue.setVisibility(View.VISIBLE);
				editConditionValue.setVisibility(View.VISIBLE);
				textConditionUnit.setVisibility(View.INVISIBLE);
				btnConditionValue.setVisibility(View.GONE);
				textConditionSelect.setText("");
				btnConditionValue.setText("");
				mSelectCode = "";
				// The config value is 1-based: a default of "1" gives index 0, the first count
				// name. The default must lie between 1 and the number of count names.
				mSelectCount = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
				textConditionCountSelect.setText(mCountName[mSelectCount]);
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				break;
			// Acts only when this fragment is not on the current composite page: a touch-down
			// hides the whole layout and any other touch shows it. The keys "PAGE ", "TOUCH " and
			// "TOUCH_DOWN " include a trailing space and must match the sender exactly.
			case HANDLER_LAYOUT_CHANGE:
				if (args.getInt("PAGE ") != Utility
						.getCompositeCurrentPage(args)) {
					if (msg.getData()
							.getString("TOUCH ")
							.equals("TOUCH_DOWN ")) {
						layout_2.setVisibility(View.GONE);
					} else {
						layout_2.setVisibility(View.VISIBLE);
					}
				}
				break;
			case HANDLER_PUSH_STOCK_DATA:
				STKItem pushItem = (STKItem) msg.obj;
				if(null != pushKeys && pushKeys.size() > 0)
					pushKeys.clear();

                // The changed keys must be computed before updateItem merges the push, because
                // setPushFlag compares the old values in mItemData with the pushed ones.
                pushKeys = Utility.setPushFlag(mItemData, pushItem, stkKey);
                for (String key : pushKeys) {
                    if (key.equals("DEAL")) {
						Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					} else if(key.equals("UPDN_PRICE")) {
						Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					} else if(key.equals("RANGE")) {
						Utility.doPushAnimation(mActivity, layout_2.findViewById(R.id.view_range).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					}
                }

				//僅在非複合式報價下更新STKItem
				if(!isCompositeMode) {
					STKItemUtility.updateItem(mItemData, pushItem);
				}

				// The three quote views exist only when the item row was built (non-composite or
				// old mode), so each redraw is guarded.
				if (mItemData != null && viewPrice != null) {
					viewPrice.setSTKItem(mItemData);
					viewPrice.invalidate();
				}

				if (mItemData != null && viewUpdnPrice != null) {
					viewUpdnPrice.setSTKItem(mItemData);
					viewUpdnPrice.invalidate();
				}

				if (mItemData != null && viewRange != null) {
					viewRange.setSTKItem(mItemData);
					viewRange.invalidate();
				}
				break;
			case HANDLER_EDITTEXT_EMPTY:
				editConditionValue.setText("");
				break;
			default:
				return false;
			}
			return true;
		}
	});

	/**
	 * Shows or hides the add panel; outside multi-window mode it takes the "up" background when
	 * the list panel sits below it and the plain one when it stands alone.
	 */
	private void showAddAlertLayout() {
		if (mIsOpenAdd) {
			viewAddAlert.setVisibility(View.VISIBLE);
			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			if (mIsOpen) {
				viewAddAlert.setBackgroundResource(R.drawable.panel_black_up_bg);
			} else {
				viewAddAlert.setBackgroundResource(R.drawable.panel_black_bg);
			}}
		} else {
			viewAddAlert.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the list panel and resizes the add panel to match. With the list shown, the
	 * add panel loses its weight and bottom margin and the list's top margin is 0 when the add
	 * panel sits right above it. With the list hidden, the add panel gets weight 1 to fill the
	 * space plus a bottom margin. Side margins are 0 in composite mode.
	 */
	private void showAlertLayout() {
		if (mIsOpen) {
			viewShowAlert.setVisibility(View.VISIBLE);
			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				if (mIsOpenAdd) {
					viewShowAlert.setBackgroundResource(R.drawable.panel_black_down_bg);
				} else {
					viewShowAlert.setBackgroundResource(R.drawable.panel_black_bg);
				}
			}
			mParamShowAlert = (LinearLayout.LayoutParams) viewShowAlert.getLayoutParams();
			mParamShowAlert.topMargin = mIsOpenAdd ? 0 : (int) UICalculator.getRatioWidth(mActivity, 5);
			mParamShowAlert.leftMargin = isCompositeMode ? 0 : (int) UICalculator.getRatioWidth(mActivity, 10);
			mParamShowAlert.rightMargin = isCompositeMode ? 0 : (int) UICalculator.getRatioWidth(mActivity, 10);
			viewShowAlert.setLayoutParams(mParamShowAlert);

			mParamAddAlert = (LinearLayout.LayoutParams) viewAddAlert.getLayoutParams();
			mParamAddAlert.leftMargin = isCompositeMode ? 0 : (int) UICalculator.getRatioWidth(mActivity, 10);
			mParamAddAlert.rightMargin = isCompositeMode ? 0 : (int) UICalculator.getRatioWidth(mActivity, 10);
			mParamAddAlert.bottomMargin = 0;
			mParamAddAlert.weight = 0;

			viewAddAlert.setLayoutParams(mParamAddAlert);

			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				viewSubtitleShowAlert.setBackgroundResource(mIsOpenAdd ?R.drawable.subtitle_black_bg : R.drawable.subtitle_black_up_bg);
			}
		} else {
			viewShowAlert.setVisibility(View.GONE);
			mParamAddAlert = (LinearLayout.LayoutParams) viewAddAlert.getLayoutParams();
			mParamAddAlert.leftMargin = isCompositeMode ? 0 : (int) UICalculator.getRatioWidth(mActivity, 10);
			mParamAddAlert.rightMargin = isCompositeMode ? 0 : (int) UICalculator.getRatioWidth(mActivity, 10);
			mParamAddAlert.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, 5);
			mParamAddAlert.weight = 1;
			viewAddAlert.setLayoutParams(mParamAddAlert);
		}

		// The add button is hidden while the add panel is open, since tapping it would change
		// nothing.
		btnAdd.setVisibility(mIsOpenAdd ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * 互動暨 EVENT
	 */
	private View.OnClickListener mListenerShowTime = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int setHour = 0;
			int setMin = 0;
			if (!mSelectTime.equals("")) {
				setHour = Integer.parseInt(mSelectTime.split(":")[0]);
				setMin = Integer.parseInt(mSelectTime.split(":")[1]);
			}
			final TimePickerDialog timePick = new TimePickerDialog(mActivity,
					new OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker arg0, int arg1,
								int arg2) {
							// Pads to two digits so the stored time is always "HH:mm": hour 9 and
							// minute 5 give "09:05".
							String tempHour = arg1 >= 10 ? String.valueOf(arg1) : "0" + String.valueOf(arg1);
							String tempMin = arg2 >= 10 ? String.valueOf(arg2) : "0" + String.valueOf(arg2);
							mSelectTime = tempHour + ":" + tempMin;
							btnConditionValue.setText(tempHour + ":" + tempMin);
						}
					}, setHour, setMin, true);
			// The dialog is passed as its own click listener, so the positive button runs
			// TimePickerDialog's handler, which calls onTimeSet; the negative button only closes
			// it.
			timePick.setButton(DialogInterface.BUTTON_POSITIVE, "設定", timePick);
			timePick.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			timePick.show();
		}
	};

	/**
	 * Views of one list row, found once by tag and kept as the row's tag so recycled rows skip the
	 * lookups.
	 */
	public class ViewHolderAlert {
		public TextView mTextConditionName;
		public TextView mTextConditionValue;
		public TextView mTextConditionCount;
		public DratetoCheckBox mImageDelete;
	}

	/**
	 * Renders mAlertData rows and keeps the delete selection in mDeleteCheck by position. Because
	 * positions are keys, the selection must be cleared whenever the list is rebuilt in a
	 * different order; the delete callbacks do this.
	 */
	public class AlertAdapter extends BaseAdapter {
		private int mTextWidth;

		public AlertAdapter() {
			// Creating an adapter replaces mDeleteCheck, so any earlier selection is dropped.
			mDeleteCheck = new Bundle();
			// Text width is 4/13 of the screen width minus a margin: on a 1080-pixel-wide screen
			// the first term is about 332 pixels.
			mTextWidth = (int) (UICalculator.getWidth(mActivity) * 4f / 13f
					- UICalculator.getRatioWidth(mActivity, 8));
		}

		/** 檢查某資料是否有被選取 **/
		public boolean checkItem(int position) {
			return mDeleteCheck.containsKey(String.valueOf(position));
		}

		/** 清除所有選取資料 **/
		public void clearAll() {
			mDeleteCheck.clear();
		}

		/** 清除選取某資料 **/
		public boolean clearCheckItem(int position) {
			// Returns false, the new checked state, so switchCheckItem can hand it straight to the
			// checkbox.
			mDeleteCheck.remove(String.valueOf(position));
			return false;
		}

		/** 取得目前所有選取的資料 **/
		public String[] getAllCheckItem() {
			// The keys come in the Bundle's key-set order, which need not be list order.
			String[] tmp = new String[getCheckItemSize()];
			tmp = mDeleteCheck.keySet().toArray(tmp);
			return tmp;
		}

		/** 取得選取的個數 **/
		public int getCheckItemSize() {
			return (mDeleteCheck.size());
		}

		@Override
		public int getCount() {
			return mAlertData == null ? 0 : mAlertData.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlertData == null ? null : mAlertData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; row identity is by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layoutItemView = convertView;
			ViewHolderAlert holder;
			if (layoutItemView == null) {
				holder = new ViewHolderAlert();
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					layoutItemView = mActivity.getLayoutInflater().inflate(R.layout.list_alert_notification_stage3, parent,false);
				} else {
					layoutItemView = mActivity.getLayoutInflater().inflate(R.layout.list_alert_notification, parent,false);
				}
				holder.mImageDelete = (DratetoCheckBox) layoutItemView.findViewWithTag("ImageDelete");
				holder.mTextConditionName = (TextView) layoutItemView.findViewWithTag("TextConditionName");
				holder.mTextConditionValue = (TextView) layoutItemView.findViewWithTag("TextConditionValue");
				holder.mTextConditionCount = (TextView) layoutItemView.findViewWithTag("TextConditionCount");

				// The checkbox must not take clicks or focus, or the ListView would not deliver
				// row clicks to listviewItemClickListener.
				holder.mImageDelete.setClickable(false);
				holder.mImageDelete.setFocusable(false);
				RelativeLayout.LayoutParams paramImageDelete = (RelativeLayout.LayoutParams) holder.mImageDelete.getLayoutParams();
				paramImageDelete.width = (int) UICalculator.getRatioWidth(mActivity, 25);
				paramImageDelete.height = (int) UICalculator.getRatioWidth(mActivity, 25);
				holder.mImageDelete.setLayoutParams(paramImageDelete);

				layoutItemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) UICalculator.getRatioWidth(mActivity, 48)));
				layoutItemView.setTag(holder);
			} else {
				holder = (ViewHolderAlert) layoutItemView.getTag();
			}
			// Rows are drawn from fresh data each time, so a recycled view never keeps another
			// row's check state or text.
			Bundle mPosition = (Bundle) getItem(position);
			holder.mImageDelete.setChecked(mDeleteCheck.containsKey(String.valueOf(position)));
			UICalculator.setAutoText(holder.mTextConditionName, alertConditionItemName.get(mPosition.getString("ConditionType")), mTextWidth,(int) UICalculator.getRatioWidth(mActivity, 16));

			// The unit is appended only when the condition code has a unit entry; a code missing
			// from the config file shows the bare value and a null name.
			if(alertConditionItemUnit.containsKey(mPosition.getString("ConditionType"))){
				UICalculator.setAutoText(holder.mTextConditionValue, mPosition.getString("ConditionValue") + alertConditionItemUnit.get(mPosition.getString("ConditionType")), mTextWidth * 3/4,(int) UICalculator.getRatioWidth(mActivity, 16));
			}else{
				UICalculator.setAutoText(holder.mTextConditionValue,	mPosition.getString("ConditionValue"), mTextWidth * 3/4,(int) UICalculator.getRatioWidth(mActivity, 16));
			}

			// A count equal to the configured unlimited code shows the unlimited text; any other
			// count is put into the count format string.
			if(mPosition.getString("ConditionCount").equals(configProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT"))){
				UICalculator.setAutoText(holder.mTextConditionCount, messageProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"),mTextWidth, (int) UICalculator.getRatioWidth(mActivity, 16));
			}else{
				UICalculator.setAutoText(holder.mTextConditionCount, String.format(messageProperties.getProperty("ALERT_NOTIFICATION_COUNT"), mPosition.getString("ConditionCount")),mTextWidth, (int) UICalculator.getRatioWidth(mActivity, 16));
			}

			if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
				layoutItemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_center_bg_stage3);
			}else{
				// Picks a rounded background by position outside multi-window mode: with three
				// rows, row 0 gets the start shape, row 1 the center and row 2 the end; a single
				// row gets the fully rounded one.
				if (position == 0 && position == getCount() - 1) {
					layoutItemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_bg);
				} else if (position == 0) {
					layoutItemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_start_bg);
				} else if (position == getCount() - 1) {
					layoutItemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_end_bg);
				} else {
					layoutItemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_center_bg);
				}
			}
			return layoutItemView;
		}

		/** 選取所有資料 **/
		public void selectAll() {
			clearAll();
			for (int position = 0; position < getCount(); position++) {
				mDeleteCheck.putBoolean(String.valueOf(position), true);
			}
		}

		/** 選取某資料 **/
		public boolean selectCheckItem(int position) {
			mDeleteCheck.putBoolean(String.valueOf(position), true);
			return true;
		}

		/** 選取或清除某資料 **/
		public boolean switchCheckItem(int position) {
			if (mDeleteCheck.containsKey(String.valueOf(position))) {
				return clearCheckItem(position);
			} else {
				return selectCheckItem(position);
			}
		}
	}

	/*
	 * OnClickListener ADD
	 */
	private OnClickListener addConditionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mItemData == null) {
				ToastUtility.showMessage(mActivity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
			} else if ((mItemData.marketType != null) &&
                       (!mItemData.marketType.equals("09"))&&
                       (!mItemData.marketType.equals("11"))&&
                       (!mItemData.marketType.equals("12"))&&
                       (!mItemData.marketType.equals("13"))) {
                // Posted rather than done here, so the clear runs after this handler has already
                // read the typed value below.
                Utility.hiddenKeyboard(mActivity, v);
                handler.sendEmptyMessage(HANDLER_EDITTEXT_EMPTY);
				String selectName = textConditionSelect.getText().toString();
				String selectCount = textConditionCountSelect.getText().toString();
				if (!selectName.equals("")&& !selectCount.equals("")) {
					if (isConditionExist(mSelectCode)) {
						DialogUtility.showSimpleAlertDialog(mActivity, messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""), null).show();
					} else if (((editConditionValue.getVisibility() == View.VISIBLE) && (editConditionValue.getText().toString().equals("")))
                            || ((btnConditionValue.getVisibility() == View.VISIBLE) && (btnConditionValue.getText().toString().equals("")))) {
						DialogUtility.showSimpleAlertDialog(mActivity, messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""), null).show();
					} else {
						// The value comes from whichever input is visible; a condition with
						// neither input sends the value "1". RDX records look like
						// code_value__count, so code "5", value "100", count "1" gives "5_100__1".
						if (editConditionValue.getVisibility() == View.VISIBLE) {
							String tempVal = editConditionValue.getText().toString();
							tempBunldektv.putString("ConditionValue", tempVal);
							if(CommonInfo.isRDX())
								tempktv = mSelectCode+"_"+tempVal+"__"+mCountCode[mSelectCount];
							else
							tempktv = x+ mSelectCode+ x+tempVal+ x+mCountCode[mSelectCount]+ x;
						} else if (btnConditionValue.getVisibility() == View.VISIBLE) {
							String tempVal = btnConditionValue.getText().toString();
							tempBunldektv.putString("ConditionValue", tempVal);
							if(CommonInfo.isRDX())
								tempktv = mSelectCode+"_"+tempVal+"__"+mCountCode[mSelectCount];
							else
							tempktv = x + mSelectCode+ x+tempVal+ x+mCountCode[mSelectCount]+ x;
						} else {
							if(CommonInfo.isRDX())
								tempktv = mSelectCode+"_1__"+mCountCode[mSelectCount];
							else
							tempktv = x + mSelectCode+ x+"1"+ x+mCountCode[mSelectCount]+ x;
						}
						tempBunldektv.putString("ItemCode", mItemData.code);
						tempBunldektv.putString("ConditionType", mSelectCode);
						tempBunldektv.putString("ConditionCount", mCountCode[mSelectCount]);
						tempBunldektv.putString("ConditionDate", "");
						StringBuilder sb = new StringBuilder();

						// Every existing alert is written before the new one, so the request
						// carries the whole set. RDX entries end in ",": one existing "3_50__2"
						// plus the new record gives "3_50__2,5_100__1". Non-RDX entries also carry
						// ConditionDate, which the new record omits.
						if(mAlertData!=null&&!mAlertData.isEmpty()){
							for (Bundle bundle : mAlertData) {
                                if(CommonInfo.isRDX()){
                                    sb.append(bundle.getString("ConditionType"));
                                    sb.append("_");
                                    sb.append(bundle.getString("ConditionValue"));
                                    sb.append("__");
                                    sb.append(bundle.getString("ConditionCount"));
									sb.append(",");
                                }else {
                                    sb.append(x);
                                    sb.append(bundle.getString("ConditionType"));
                                    sb.append(x);
                                    sb.append(bundle.getString("ConditionValue"));
                                    sb.append(x);
                                    sb.append(bundle.getString("ConditionCount"));
                                    sb.append(x);
                                    sb.append(bundle.getString("ConditionDate"));
                                    sb.append(x);
                                    char y = 3;
                                    sb.append(y);}
							}
						}
                        if(CommonInfo.isRDX())
                            sb.append(tempktv);
                        else {
                            sb.append(tempktv);
                            char y = 3;
                            sb.append(y);
                        }

						// Progress is shown only once all checks pass, and the callbacks or the
						// negative-serial branch hide it.
						handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
                        int serialNumber;
                        if(CommonInfo.isRDX())
                            serialNumber = PublishTelegram.getInstance().publishD2QTelegram(
                                    FunctionTelegram.getInstance().setAlertsV3(mItemData.code, sb.toString(), MobileAuth.uniquePhone), setAlertcallbackV3);
                        else
                            serialNumber = PublishTelegram.getInstance().send("S",
                                FunctionTelegram.getInstance().setAlerts(mItemData.code,CommonInfo.prodID, sb.toString(), mItemData.name),
                                setAlertcallback);


						if (serialNumber < 0) {
							ToastUtility.showMessage(mActivity,
                                    getErrorMessage(serialNumber));
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
					}
				} else if (selectName.equals("")) {
					DialogUtility
							.showSimpleAlertDialog(
									mActivity,
									messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""),
									null).show();
				} else if (selectCount.equals("")) {
					DialogUtility
							.showSimpleAlertDialog(
									mActivity,
									messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""),
									null).show();
				}
			} else {
				ToastUtility.showMessage(mActivity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
			}
		}
	};
	/*
	 * Callback SetAlert
	 */
	private ICallback setAlertcallback = new ICallback() {
		@Override
		public void callback(TelegramData data) {
			if (data.gatewayCode == 0 && data.peterCode == 0) {
				if (!CommonUtility.checkAlertStatus()) {
					for (PushItem item : PushConfigure.getInstance().getAllPushItem()) {
						if (item.type.equals("02")) {
							item.open = true;
							break;
						}
					}
					Utility.saveAlarmStatus(mActivity);
				}
				tempktv = "";
				queryAlert();
				handler.sendEmptyMessage(HANDLER_RESET_CONDITION_VIEW);
			} else {
				ToastUtility.showMessage(mActivity, data.message);
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			}
		}
		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(mActivity,
					messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);

		}
	};
    /*
     * Callback SetAlertV3
     */

    private ICallback setAlertcallbackV3 = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            String resultCode = ParserTelegram.parseResult(data.json);
            if (data.gatewayCode == 0 && data.peterCode == 0 && resultCode.equals("000")) {
                if (!CommonUtility.checkAlertStatus()) {
                    for (PushItem item : PushConfigure.getInstance().getAllPushItem()) {
                        if (item.type.equals("02")) {
                            item.open = true;
                            break;
                        }
                    }
                    Utility.saveAlarmStatus(mActivity);
                }
                tempktv = "";
                queryAlert();
                handler.sendEmptyMessage(HANDLER_RESET_CONDITION_VIEW);
            } else {
                ToastUtility.showMessage(mActivity, data.message);
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            }
        }
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(mActivity,
                    messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
        }
    };

	/*
	 * OnClickListener DELETE
	 */
	private OnClickListener deleteConditionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
			StringBuilder deletSb = new StringBuilder();
			if (!mAlertData.isEmpty()) {
				for (int i = 0; i < mAlertData.size(); i++) {
					if (!mAlertadapter.checkItem(i)) {
                        if(CommonInfo.isRDX()){
                            deletSb.append(mAlertData.get(i).getString("ConditionType"));
                            deletSb.append("_");
                            deletSb.append(mAlertData.get(i).getString("ConditionValue"));
                            deletSb.append("__");
                            deletSb.append(mAlertData.get(i).getString("ConditionCount"));
                            deletSb.append(",");
                        }else {
                            deletSb.append(x);
                            deletSb.append(mAlertData.get(i).getString("ConditionType"));
                            deletSb.append(x);
                            deletSb.append(mAlertData.get(i).getString("ConditionValue"));
                            deletSb.append(x);
                            deletSb.append(mAlertData.get(i).getString("ConditionCount"));
                            deletSb.append(x);
                            deletSb.append(mAlertData.get(i).getString("ConditionDate"));
                            deletSb.append(x);
                            char y = 3;
                            deletSb.append(y);}
					}
				}
			}
            // An add that failed leaves tempktv set; it is cleared so it does not go out with the
            // delete.
            tempktv = "";
            // With RDX an empty remaining list, meaning every row was checked or the list was
            // empty, uses delAlertsV3 to remove all; otherwise the remaining list is sent. The
            // non-RDX request always holds at least the value-3 end char.
            if(CommonInfo.isRDX())
                deletSb.append(tempktv);
            else {
                deletSb.append(tempktv);
                char y = 3;
                deletSb.append(y);
            }
            int serialNumber;
            if(CommonInfo.isRDX()){
                if(deletSb.toString().length()>0){
                    serialNumber = PublishTelegram.getInstance().publishD2QTelegram(
                            FunctionTelegram.getInstance().setAlertsV3(mItemData.code, deletSb.toString(), MobileAuth.uniquePhone), delAlertCallbackV3);
                }else {
                    serialNumber = PublishTelegram.getInstance().publishD2QTelegram(
                            FunctionTelegram.getInstance().delAlertsV3(mItemData.code, MobileAuth.uniquePhone), delAlertCallbackV3);
                }
            }else {
                serialNumber = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().setAlerts(mItemData.code,CommonInfo.prodID, deletSb.toString(), mItemData.name),
                    delAlertCallback);
            }
			if (serialNumber < 0) {
				ToastUtility.showMessage(mActivity, getErrorMessage(serialNumber));
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			}
		}
	};
	/*
	 * Callback DELETE
	 */
	private ICallback delAlertCallback = new ICallback() {
		@Override
		public void callback(TelegramData data) {
			if (data.gatewayCode == 0 && data.peterCode == 0) {
				if (!CommonUtility.checkAlertStatus()) {
					for (PushItem item : PushConfigure.getInstance()
							.getAllPushItem()) {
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
			} else {
				ToastUtility.showMessage(mActivity, data.message);
				handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			}
		}
		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(mActivity,
					messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	};
    /*
     * Callback DELETE V3
     */

    private ICallback delAlertCallbackV3 = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            String resultCode = ParserTelegram.parseResult(data.json);
            if (data.gatewayCode == 0 && data.peterCode == 0 && resultCode.equals("000")) {
                if (!CommonUtility.checkAlertStatus()) {
                    for (PushItem item : PushConfigure.getInstance()
                            .getAllPushItem()) {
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
            } else {
                ToastUtility.showMessage(mActivity, data.message);
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            }
        }
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(mActivity,
                    messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
        }
    };

	/*
	 * Push
	 */
	private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {
		@Override
		public void pushAlarm(String server, String code, byte[] data) {
			STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH,
					CommonUtility.copyByteArray(data)).list.get(0);
			if (item.code.equals(mItemData.code)) {
				Message msg = new Message();
				msg.what = HANDLER_PUSH_STOCK_DATA;
				msg.obj = item;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void pushMessage(String server, String message) {
		}
	};

	/**
	 * Used by the count dialog opened from the count field: the tapped position becomes the count
	 * index and its name is shown.
	 */
	private OnItemClickListener mShowCountDialogItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View itemView,
				int position, long arg3) {
			mDialogCount.dismiss();
			mSelectCount = position;
			textConditionCountSelect.setText(mCountName[mSelectCount]);
		}
	};

	/**
	 * 複合式報價頁面Listener
	 */
	@Override
	public void changeStock() {
		queryAlert = null;
		handler.removeCallbacksAndMessages(null);
        AlertInfo.ConditionCode = null;
        AlertInfo.ConditionName = null;
        AlertInfo.ConditionType = null;
        AlertInfo.ShowConditionValue = false;
        AlertInfo.ConditionUnit = null;
	}

	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		super.onNetworkStatus(status);
		int gateWayCode = status.status;
		String serverName = status.serverName;
		if (gateWayCode == 0) {
			if (serverName.equals(PublishTelegram.getInstance().getServerName(
					mItemData.code, true))) {
				queryStock();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		resetCondition();

        resultCode = 0;
        intentCondition = null;
		// A medium multi-window panel reports its FunctionCode to the parent with request code 1.
		if (isCompositeMode && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			if (args.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", args.getString("FunctionCode"));
				getParentFragment().onActivityResult(
						1, 0,
						intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
            this.resultCode = resultCode;
            this.intentCondition = data;
            if (data == null) {
                AlertInfo.ConditionCode = null;
                AlertInfo.ConditionName = null;
                AlertInfo.ConditionType = null;
                AlertInfo.ShowConditionValue = false;
                AlertInfo.ConditionUnit = null;
            } else {
                AlertInfo.ConditionCode = data.getStringExtra("ConditionCode");
                AlertInfo.ConditionName = data.getStringExtra("ConditionName");
                AlertInfo.ConditionType = data.getStringExtra("ConditionType");
                AlertInfo.ShowConditionValue = data.getBooleanExtra("ShowConditionValue", false);
                AlertInfo.ConditionUnit = data.getStringExtra("ConditionUnit");
            }
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the item from the args, or from shared composite data. A failure to
		// find the config file gives a null name, which loadAlertCondition reports. On restore,
		// mAlertConditionData, tempBunldektv and mFileName are rebuilt the same way.
		if (savedInstanceState == null) {
			mAlertConditionData = new Bundle();
			if (!isCompositeMode) {
				mItemData = new STKItem();
				mItemData = (STKItem) args.getParcelable("stkItem");
			} else {
				mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			}
			saveData = new Bundle();
			tempBunldektv = new Bundle();
			try {
				// The config file is looked up by market type and type concatenated as one string.
				mFileName = Utility.getAlertConfFile(mActivity, mItemData.marketType + mItemData.type);
			} catch (Exception e) {
				mFileName = null;
			}
		} else {
			saveData = savedInstanceState;
			mIsOpen = savedInstanceState.getBoolean("IsOpen", false);
			mIsOpenAdd = savedInstanceState.getBoolean("IsOpenAdd", false);
			if (isCompositeMode) {
				mItemData = (STKItem) Utility.getCompositeData()
						.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			} else {
				mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
			}
			mAlertConditionData = new Bundle();
			tempBunldektv = new Bundle();
			try {
				mFileName = Utility.getAlertConfFile(mActivity, mItemData.marketType + mItemData.type);
			} catch (Exception e) {
				mFileName = null;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(!isCompositeMode) {
			needsNetworkListener = true;
			super.onCreateView(inflater, container, savedInstanceState);
			if (!NetworkManager.getInstance().hasObserver(push)) {
				NetworkManager.getInstance().addObserver(push);
			}
		}
		if (isCompositeMode && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
			AppInfo.observer.registerObserver(this,EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.registerObserver(this,EnumSet.ObserverType.WINDOW_TOUCH);
		}

		messageProperties = CommonUtility.getMessageProperties(mActivity);
		configProperties = CommonUtility.getConfigProperties(mActivity);
		loadAlertCondition(mFileName);
		layout_2 = inflater.inflate(R.layout.fragment_alert_notification_stage3,container, false);
		progressBar = layout_2.findViewWithTag("ProgressBar");
		viewAddAlert = layout_2.findViewWithTag("ViewAddAlert");
		viewConditionValue = layout_2.findViewWithTag("ViewConditionValue");
		viewShowAlert = layout_2.findViewWithTag("ViewShowAlert");
		viewSubtitleShowAlert = layout_2.findViewWithTag("ViewSubTitleShowAlert");
		viewSubtitleAddAlert = layout_2.findViewWithTag("ViewSubTitleAddAlert");
		GridLayout.LayoutParams paramViewConditionValue = (GridLayout.LayoutParams) viewConditionValue.getLayoutParams();
		paramViewConditionValue.width = (int) UICalculator.getRatioWidth(mActivity, 150);
		paramViewConditionValue.height = (int) UICalculator.getRatioWidth(mActivity, 40);
		viewConditionValue.setLayoutParams(paramViewConditionValue);
		LinearLayout.LayoutParams paramViewSubtitleShow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) UICalculator.getRatioWidth(mActivity, 40));
		viewSubtitleShowAlert.setLayoutParams(paramViewSubtitleShow);
		LinearLayout.LayoutParams paramViewSubtitleAdd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) UICalculator.getRatioWidth(mActivity, 40));
		viewSubtitleAddAlert.setLayoutParams(paramViewSubtitleAdd);

		// Picks the first panel state: composite old mode and non-composite open both panels.
		// Composite with all five AlertInfo fields set opens only the add panel, so the picked
		// condition can be completed.
		if (isCompositeMode) {
			if (isShowOldMode()) {
				mIsOpen = true;
				mIsOpenAdd = true;
			} else if (AlertInfo.ConditionCode != null && AlertInfo.ConditionName != null && AlertInfo.ConditionType != null && AlertInfo.ShowConditionValue && AlertInfo.ConditionUnit != null) {
				mIsOpen = false;
				mIsOpenAdd = true;
            }
		} else {
			getCustomActionBar().setDisplayShowCustomEnabled(true);
			getCustomActionBar().setDisplayShowHomeEnabled(false);
			getCustomActionBar().setBackgroundDrawable(null);
			title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			TextView actionBarTitle = (TextView) title.findViewById(R.id.text);
			actionBarTitle.setText(mItemData.name);
			Button btnBack = (Button) title.findViewById(R.id.left);
			btnBack.setBackgroundResource(R.drawable.btn_back_2);
			btnBack.setText("返回");
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.onBackPressed();
					Utility.hiddenKeyboard(mActivity, v);
				}
			});
			getCustomActionBar().setCustomView(title);
			mIsOpen = true;
			mIsOpenAdd = true;
		}

		// The quote row with price, change and range is built only when shown; elsewhere viewPrice
		// and the other two views stay null.
		if ((isCompositeMode && isShowOldMode()) || !isCompositeMode) {
			layout_2.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);
			layout_2.findViewWithTag("ViewItem").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) UICalculator.getRatioWidth(mActivity, 40)));

			LinearLayout.LayoutParams paramTextItem = (LinearLayout.LayoutParams) layout_2.findViewWithTag("TextItem").getLayoutParams();
			paramTextItem.leftMargin = (int) UICalculator.getRatioWidth(mActivity, 10);
			layout_2.findViewWithTag("TextItem").setLayoutParams(paramTextItem);
			UICalculator.setAutoText((TextView)layout_2.findViewWithTag("TextItem"),messageProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""),(int) (UICalculator.getWidth(mActivity) * 1.5 / 9.5),UICalculator.getRatioWidth(mActivity, 18));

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
		// Count names and codes are index-matched comma lists from config; the default index is
		// the configured 1-based default minus one.
		mCountName = configProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
		mCountCode = configProperties.getProperty("Alert_Setting_Count_Code", "").split(",");
		mSelectCount = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;

		Bundle bundle = new Bundle();
		bundle.putString("title", messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
		bundle.putString("positive", messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
		bundle.putStringArray("menu", mCountName);
		// This dialog is built but not shown; the count field's click replaces it with a new one
		// each time.
		mDialogCount = DialogUtility.showMenuAlertDialog(mActivity, bundle,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View itemView, int position, long arg3) {
                        mDialogCount.dismiss();
                        mSelectCount = position;
                        textConditionCountSelect.setText(mCountName[mSelectCount]);
                    }
                });


        btnClose = (Button) layout_2.findViewWithTag("BtnClose");
		RelativeLayout.LayoutParams paramBtnClose = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
		paramBtnClose.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 2:4);
		paramBtnClose.topMargin = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 2:4);
		paramBtnClose.leftMargin = (int) UICalculator.getRatioWidth(mActivity, 4);
		paramBtnClose.width = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 40: 50);
		paramBtnClose.height = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 25 : 30);
		btnClose.setLayoutParams(paramBtnClose);
		UICalculator.setAutoText(btnClose, messageProperties.getProperty("ALERT_NOTIFICATION_CLOSE", ""),paramBtnClose.width, UICalculator.getRatioWidth(mActivity, isCompositeMode ? 12 : 16));

		// Closing hides the add panel and shows the list panel.
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsOpen = true;
				mIsOpenAdd = false;
				showAddAlertLayout();
				showAlertLayout();
			}
        });

        ((TextView) layout_2.findViewWithTag("TextTitleAdd")).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, isCompositeMode ? 14 : 18));
        ((TextView) layout_2.findViewWithTag("TextTitleAdd")).setText(messageProperties.getProperty("ALERT_NOTIFICATION_ADD_CONDITION", ""));
		btnJoin = (Button) layout_2.findViewWithTag("BtnJoin");
		RelativeLayout.LayoutParams paramBtnJoin = (RelativeLayout.LayoutParams) btnJoin.getLayoutParams();
		paramBtnJoin.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 2:4);
		paramBtnJoin.topMargin = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 2:4);
		paramBtnJoin.rightMargin = (int) UICalculator.getRatioWidth(mActivity, 4);
		paramBtnJoin.width = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 40: 50);
		paramBtnJoin.height = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 25 : 30);
		UICalculator.setAutoText(btnJoin, messageProperties.getProperty("ALERT_NOTIFICATION_JOIN", ""),paramBtnJoin.width, UICalculator.getRatioWidth(mActivity, isCompositeMode ? 12 : 16));
		btnJoin.setOnClickListener(addConditionListener);

		btnDelete = (Button)layout_2.findViewWithTag("BtnDelete");
        if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            btnDelete.setBackgroundResource(R.drawable.btn_red_stage3);
        }
		RelativeLayout.LayoutParams paramBtnDelete = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
		paramBtnDelete.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 2:4);
		paramBtnDelete.topMargin = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 2:4);
		paramBtnDelete.leftMargin = (int) UICalculator.getRatioWidth(mActivity, 4);
		paramBtnDelete.width = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 40 : 50);
		paramBtnDelete.height = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 25 : 30);
		UICalculator.setAutoText(btnDelete, messageProperties.getProperty("ALERT_NOTIFICATION_DELETE", ""),paramBtnDelete.width, UICalculator.getRatioWidth(mActivity, isCompositeMode ? 12 : 16));
		btnDelete.setOnClickListener(deleteConditionListener);

		((TextView)layout_2.findViewWithTag("TextTitleNotification")).setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(mActivity, isCompositeMode ? 14 : 18));
		((TextView)layout_2.findViewWithTag("TextTitleNotification")).setText(messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
		btnAdd = (Button)layout_2.findViewWithTag("BtnAdd");
		RelativeLayout.LayoutParams paramBtnAdd = (RelativeLayout.LayoutParams) btnAdd.getLayoutParams();
		paramBtnAdd.bottomMargin = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 2:4);
		paramBtnAdd.topMargin = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 2:4);
		paramBtnAdd.rightMargin = (int) UICalculator.getRatioWidth(mActivity, 4);
		paramBtnAdd.width = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 40 : 50);
		paramBtnAdd.height = (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 25 : 30);
		UICalculator.setAutoText(btnAdd, messageProperties.getProperty("ALERT_NOTIFICATION_ADD", ""),paramBtnAdd.width, UICalculator.getRatioWidth(mActivity, isCompositeMode ? 12 : 16));
		// Multi-window composite panels open by size: "Simple" shows only the add panel and
		// "Medium" shows both; with neither flag the state is kept and only re-laid out. Other
		// modes open both panels.
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemData == null) {
					ToastUtility.showMessage(mActivity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				} else if ((mItemData.marketType != null) &&
                           (!mItemData.marketType.equals("09"))&&
                           (!mItemData.marketType.equals("11"))&&
                           (!mItemData.marketType.equals("12"))&&
                           (!mItemData.marketType.equals("13"))) {
					if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && isCompositeMode){
						if(args.getBoolean("Simple")){
							mIsOpen = false;
							mIsOpenAdd = true;
						}else if(args.getBoolean("Medium")){
							mIsOpen = true;
							mIsOpenAdd = true;
						}
					}else{
						mIsOpen = true;
						mIsOpenAdd = true;
					}
					showAddAlertLayout();
					showAlertLayout();
				} else {
					ToastUtility.showMessage(mActivity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
			}
		});

		((TextView)layout_2.findViewWithTag("TextNotificationCondition")).setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(mActivity, isCompositeMode ? 15 : 20));
		((TextView)layout_2.findViewWithTag("TextNotificationValue")).setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(mActivity, isCompositeMode ? 15 : 20));
		((TextView)layout_2.findViewWithTag("TextNotificationCount")).setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(mActivity, isCompositeMode ? 15 : 20));
		((TextView)layout_2.findViewWithTag("TextNotificationCondition")).setText(messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
		((TextView)layout_2.findViewWithTag("TextNotificationValue")).setText(messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
		((TextView)layout_2.findViewWithTag("TextNotificationCount")).setText(messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

		Drawable dOK = mActivity.getResources().getDrawable(R.drawable.ic_button_selection_v3);
		dOK.setBounds(0, 0, (int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 18 : 26),(int) UICalculator.getRatioWidth(mActivity, isCompositeMode ? 12 : 18));
		textConditionSelect = (TextView)layout_2.findViewWithTag("TextConditionSelect");
		textConditionSelect.setCompoundDrawables(null, null, dOK, null);
		textConditionSelect.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(mActivity, 5));
		textConditionSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(mActivity, isCompositeMode ? 16 : 20));
		textConditionSelect.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		// Starts the condition picker as request 1000 and passes the current alert list with the
		// market type and type. The choice returns through onActivityResult.
		textConditionSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemData == null) {
					ToastUtility.showMessage(mActivity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				} else if ((mItemData.marketType != null) &&
                           (!mItemData.marketType.equals("09"))&&
                           (!mItemData.marketType.equals("11"))&&
                           (!mItemData.marketType.equals("12"))&&
                           (!mItemData.marketType.equals("13"))) {
					Utility.hiddenKeyboard(mActivity, v);
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "AlertCondition");
					Bundle config = new Bundle();
					config.putSerializable("AlertConditionData", mAlertData);
					config.putString("MarketType", mItemData.marketType);
					config.putString("Type", mItemData.type);
					bundle.putBundle("Config", config);
					functionCallback.doFunctionEvent(bundle, 1000, AlertNotificationV3.this);
				} else {
					ToastUtility.showMessage(mActivity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
			}
		});

		editConditionValue = (DratetoEditText) layout_2.findViewWithTag("EditConditionValue");
		editConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, isCompositeMode ? 16 : 18));
		editConditionValue.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));

		if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			editConditionValue.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
            editConditionValue.setTextColor(Color.WHITE);
		}

		// Refills the value field from the "test" key of the saved or fresh Bundle.
		if (saveData.containsKey("test")) {
            editConditionValue.setText(saveData.getString("test"));
        }

        btnConditionValue = (Button) layout_2.findViewWithTag("BtnConditionValue");
		btnConditionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, isCompositeMode ? 16 : 20));
		btnConditionValue.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
		btnConditionValue.setOnClickListener(mListenerShowTime);

		textConditionCountSelect = (TextView)layout_2.findViewWithTag("TextConditionCountSelect");
		textConditionCountSelect.setCompoundDrawables(null, null, dOK, null);
		textConditionCountSelect.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(mActivity, 5));
		textConditionCountSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(mActivity, isCompositeMode ? 16 : 20));
		textConditionCountSelect.setHint(messageProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		// mSelectCount was set above, so the default count name shows before the user picks one.
		textConditionCountSelect.setText(mCountName[mSelectCount]);
		textConditionCountSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.hiddenKeyboard(mActivity, v);
				Bundle bundle = new Bundle();
				bundle.putString("title", messageProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
				bundle.putString("positive", messageProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
				bundle.putStringArray("menu", mCountName);
				bundle.putString("back", messageProperties.getProperty("CANCEL"));
				mDialogCount = DialogUtility.showMenuAlertDialog(mActivity, bundle, mShowCountDialogItemClick, 0, mSelectCount);
				mDialogCount.show();
			}
		});

		textConditionUnit = (TextView) layout_2.findViewWithTag("TextConditionUnit");
		textConditionUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(mActivity, isCompositeMode ? 16 : 20));

		listview = (ListView) layout_2.findViewWithTag("Listview");
		mAlertadapter = new AlertAdapter();
		listview.setAdapter(mAlertadapter);
		listview.setOnItemClickListener(listviewItemClickListener);

        // Composite screens with no panel open get a start state. Multi-window opens the list.
        // Otherwise window state 2 opens the list, and state 0 with frame "FRAME_UP " or state 1
        // with "FRAME_DOWN " opens both; the frame is compared ignoring case but keeps its
        // trailing space.
        if (isCompositeMode && !mIsOpen && !mIsOpenAdd && !isShowOldMode()) {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				mIsOpen = true;
			} else {
				String tempFrame = args.getString("FRAME");
				if (tempFrame == null) {
					tempFrame = "";
				}
				if (mWindowState == 2) {
					mIsOpen = true;
				} else if (mWindowState == 0 && tempFrame.equalsIgnoreCase("FRAME_UP ")) {
					mIsOpen = true;
					mIsOpenAdd = true;
				} else if (mWindowState == 1 && tempFrame.equalsIgnoreCase("FRAME_DOWN ")) {
					mIsOpen = true;
					mIsOpenAdd = true;
				}
			}
		}
		showAddAlertLayout();
		showAlertLayout();


		//加入手勢事件功能
		if (isCompositeMode&&!isShowOldMode()) {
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
			layout_2.findViewById(R.id.layout_add).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		functionCallback.dismissProgressDialog();

		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(!isCompositeMode){
			NetworkManager.getInstance().removeObserver(push);
		}
		if (isCompositeMode) {
			AppInfo.observer.removeObserver(this,EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this,EnumSet.ObserverType.WINDOW_TOUCH);
		}
		queryStock = null;
		queryAlert = null;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		if ((!isCompositeMode)) {
			if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(mItemData.code, true))) {
                queryStock();
            }
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsOpen", mIsOpen);
		outState.putBoolean("IsOpenAdd", mIsOpenAdd);
		if (!isCompositeMode) {
			outState.putParcelable("stkItem", mItemData);
		}
	}

	@Override
	public void pushStock(STKItem oldData, STKItem newData) {
		Message msg = new Message();
		msg.what = HANDLER_PUSH_STOCK_DATA;
		msg.obj = newData;
		handler.sendMessage(msg);
	}

	@Override
	public void refreshData() {
        AlertInfo.ConditionCode = null;
        AlertInfo.ConditionName = null;
        AlertInfo.ConditionType = null;
        AlertInfo.ShowConditionValue = false;
        AlertInfo.ConditionUnit = null;
		mFileName = Utility.getAlertConfFile(mActivity, mItemData.marketType + mItemData.type);
		loadAlertCondition(mFileName);
		queryAlert();
	}

	@Override
	public void setSTKItem(STKItem item) {
		mItemData = item;
		if (isShowOldMode()) {
			queryStock();
		}
	}

	@Override
	public void updateChange(ObserverType type, Bundle data, Bundle touch) {
		if (type == ObserverType.WINDOW_CHANGE) {
			Message msg = new Message();
			msg.what = HANDLER_WINDOW_CHANGE;
			handler.sendMessage(msg);
		} else if (type == ObserverType.WINDOW_TOUCH) {
			Message msg = new Message();
			msg.what = HANDLER_LAYOUT_CHANGE;
			msg.setData(touch);
			handler.sendMessage(msg);
		}

	}

	/*
	 * 以下為重置查詢條件
	 */
	private void resetCondition() {
        if (AlertInfo.ConditionCode != null && AlertInfo.ConditionName != null && AlertInfo.ConditionType != null && AlertInfo.ShowConditionValue && AlertInfo.ConditionUnit != null) {
			mSelectCode = AlertInfo.ConditionCode;
			textConditionSelect.setText(AlertInfo.ConditionName);
			if (AlertInfo.ConditionType.equals("TimePick")) {
				layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
				viewConditionValue.setVisibility(View.VISIBLE);
				editConditionValue.setVisibility(View.GONE);
				btnConditionValue.setVisibility(View.VISIBLE);
				textConditionUnit.setText(AlertInfo.ConditionUnit);
				btnConditionValue.performClick();
			} else {
				btnConditionValue.setVisibility(View.GONE);
				if (AlertInfo.ShowConditionValue) {
					layout_2.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
					layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
					viewConditionValue.setVisibility(View.VISIBLE);
					editConditionValue.setVisibility(View.VISIBLE);
					editConditionValue.requestFocus();
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editConditionValue,0);
					textConditionUnit.setVisibility(View.VISIBLE);
					textConditionUnit.setText(AlertInfo.ConditionUnit);
				} else {
					layout_2.findViewWithTag("ViewLine1").setVisibility(View.GONE);
					layout_2.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
					viewConditionValue.setVisibility(View.GONE);
					editConditionValue.setVisibility(View.GONE);
					textConditionUnit.setVisibility(View.GONE);
				}
			}
			// An empty unit makes the unit label invisible but keeps its space, so the value field
			// does not shift.
			if (AlertInfo.ConditionUnit.length()==0) {
				textConditionUnit.setVisibility(View.INVISIBLE);
			}
		}
	}

	/*
	 * 以下為全螢幕手勢事件
	 */
	private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the first touch lets the detector go on to see the second tap of a
			// double tap.
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				if (args.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100,args.getInt("Area") , null);
				} else {
					getParentFragment().onActivityResult(101, 0,null);
				}
			} else {
				String frame = args.getString("FRAME");
				// A screen without a FRAME argument consumes the double tap but changes nothing.
				if (frame == null) {
					return true;
				}
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				AppInfo.observer.notifyObserver(ObserverType.NOTIFICATION_WINDOW_CHANGE,bundle, null);
			}
			return true;
		}
	}
}
