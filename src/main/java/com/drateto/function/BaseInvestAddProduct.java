/*
 * Lets the user enter one stock for an investment calculation: pick a product through a typed
 * server query or the common search popup, choose buy or sell, then enter a price and a share
 * count. Confirm hands these values, together with the charge settings, back to the caller.
 * onAttach fetches the message properties and the telegram singletons. onCreate opens the finance
 * database, creating its two tables if missing, and loads the stored charges. onCreateView calls
 * initView before reading the shared title, button and back views, then setTitleText,
 * initAdditionalViews and applyViewStyle, and setListener last. Query responses pass through a
 * Handler that parses the matching STK items.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.object.IDatabaseCallBack;
import com.drateto.function.object.TB_CHARGE_INFO;
import com.drateto.function.util.DatabaseHelper;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.BaseCommonSearchView;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.RegularPattern;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.InvestChargeSettingDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.InvestProductChargeInfo;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * 投資試算輸入股票頁面基底類別
 */
public abstract class BaseInvestAddProduct extends BaseFragment implements IDatabaseCallBack {

	/**
	 * Event code passed to functionCallback.setBackData together with the result bundle when
	 * confirm succeeds.
	 */
	public static final int EVENT_BACK = 4096;
	/**
	 * Keys of the result bundle built on confirm; TAG_TOGGLE_STATUS also keys the toggle saved in
	 * onSaveInstanceState and restored in onCreate.
	 */
	public static final String TAG_CURRENT_STK = "CurrentSTKItem";
	public static final String TAG_TOGGLE_STATUS = "ToggleStatus";
	public static final String TAG_CHARGE_INFO = "ChargeInfo";
	public static final String TAG_AMOUNT = "Amount";
	public static final String TAG_PRICE = "Price";
	private static final String TAG = "InvestAddProduct";
	/**
	 * Holds the result of initialDatabaseHelper; when it is false only an error log is written.
	 */
	private boolean bDBInitialization = false;
	private DatabaseHelper dbHelper = null;
	/**
	 * Buy/sell mode: the buy button sets 1 and the sell button sets 2; it starts at 1 unless
	 * restored from saved state.
	 */
	private int mCurrentToggleStatus = 1;
	/**
	 * Selected product, set by either search popup, by a single query match or by a choice from
	 * the match list, and cleared by the cancel button.
	 */
	private STKItem mCurrentSTKItem;
	/**
	 * Charge settings: loaded from TB_CHARGE_INFO in onCreate, replaced by the charge dialog, and
	 * created empty on confirm if still null.
	 */
	private InvestProductChargeInfo mChargeInfo;
	/**
	 * Rebuilt each time the search image is tapped; both search listeners dismiss it before
	 * handling the result.
	 */
	private PopupWindow popwindow;
	private PublishTelegram telegram;
	private FunctionTelegram telegramContent;
	/**
	 * Kept in a field so the list item click can dismiss the dialog it belongs to.
	 */
	private DratetoDialog dratetoDialog;

	// 共用的 View 元件
	protected View titleView;
	/**
	 * Assigned by the subclass in initView; onCreateView casts them to Button or TextView in show
	 * mode 3 and to Drateto widgets otherwise.
	 */
	protected View chargeSettingButton;
	protected View backView;
	protected View actionBarCustomView;
	protected View contentLayout;

	// 股票搜尋相關
	protected ImageView productSearchImage;
	/**
	 * Looked up in onCreateView after initView returns, so they are usable from fillStkItem,
	 * applyViewStyle and initAdditionalViews but not from initView.
	 */
	protected DratetoEditText productInput;
	protected TextView productNameText;
	protected DratetoEditText priceInput;
	protected DratetoEditText stockAmountInput;

	// 按鈕
	protected Button buyButton;
	protected Button sellButton;
	protected Button confirmButton;
	protected Button cancelButton;

	// 標題文字
	protected TextView productTitleText;
	/**
	 * Found inside contentLayout just before setTitleText is called, so the subclass fills them
	 * there.
	 */
	protected TextView buySellTitleText;
	protected TextView priceTitleText;
	protected TextView stockCountTitleText;

	/**
	 * 初始化 View 元件，由子類別實作
	 */
	protected abstract void initView(LayoutInflater inflater, ViewGroup container);

	/**
	 * 填入股票項目資料，由子類別實作
	 */
	protected abstract void fillStkItem(STKItem item);

	/**
	 * 套用視圖樣式，由子類別實作
	 */
	protected abstract void applyViewStyle(int toggleStatus);

	/**
	 * 設定標題文字，由子類別實作
	 */
	protected abstract void setTitleText();

	/**
	 * 初始化額外的 View，由子類別實作
	 */
	protected abstract void initAdditionalViews();

	/**
	 * 手續費設定按鈕的監聽器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is seeded with the current settings, which are still null when no charge
			// row was stored.
			InvestChargeSettingDialog dialog = new InvestChargeSettingDialog(activity, mChargeInfo);
			dialog.initialDialogView(activity);
			dialog.show();

			dialog.setOnConfirmClickListener(new InvestChargeSettingDialog.OnConfirmClickListener() {
				@Override
				public void onConfirm(String charge, String discount,
									  String transactionTax, String loanTax) {
					// No stored row existed, so a fresh settings object takes the confirmed
					// values.
					if (mChargeInfo == null) {
						mChargeInfo = new InvestProductChargeInfo();
					}
					mChargeInfo.setCharge(charge);
					mChargeInfo.setDiscount(discount);
					mChargeInfo.setTransactionTax(transactionTax);
					mChargeInfo.setLoanTax(loanTax);

					// Keys match the TB_CHARGE_INFO columns created in onCreate, and all four are
					// always supplied, so the column defaults do not apply to these inserts.
					ContentValues values = new ContentValues();
					values.put("charge", mChargeInfo.getCharge());
					values.put("charge_discount", mChargeInfo.getDiscount());
					values.put("charge_trade_rate", mChargeInfo.getTransactionTax());
					values.put("charge_loan_rate", mChargeInfo.getLoanTax());

					try {
						// Each confirm inserts a new row rather than updating one; onCreate
						// reads the last row (getChargeInfoObject moves to it).
						dbHelper.insert("TB_CHARGE_INFO", null, values);
					} catch (SQLException e) {
						e.printStackTrace();
						// The in-memory settings were already replaced above, so they stay in
						// effect for this screen even when the row is not stored.
						DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_SETTING_CHARGE_ERROR")
								+ "("+ e.getMessage() +")").show();
					}
				}
			});
		}
	};

	/**
	 * Handed to DratetoPopwindow.getCommonSearch; only the two-argument callback acts, and the
	 * detail variant returns false.
	 */
	private CommonSearchInterface listener = new CommonSearchInterface() {
		@Override
		public boolean onStkItem(STKItem item, SpPdasn2sid2Detail detail,
								 int resultFrom) {
			return false;
		}

		@Override
		public void onStkItem(STKItem item, int resultFrom) {
			// The popup is closed first, so a null result still dismisses it.
			popwindow.dismiss();

			if (item == null)
				return;

			// An item carrying an error is toasted and the previous selection is kept; an item
			// without a name is stored but leaves the fields unfilled.
			String itemError = item.error;
			if (itemError != null) {
				ToastUtility.showMessage(activity, itemError);
			} else {
				mCurrentSTKItem = item;
				if (item.name != null) {
					fillStkItem(item);
					productNameText.setText(item.name);
				}
			}
		}
	};

	/**
	 * Handles query responses posted from doQuerySTKName; the no-argument Handler uses the looper
	 * of the thread that builds the fragment, so parsing and dialogs run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before parsing, so the progress dialog closes on every path, including the
			// exception path.
			functionCallback.dismissProgressDialog();
			TelegramData telegramData = (TelegramData) msg.obj;

			try {
				ArrayList<STKItem> items = ParserTelegram.parseSTK(
						ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list;

				// Three cases: several matches open a pick list, exactly one is selected directly,
				// and a null or empty list shows the no-match alert. For example, three matches
				// show three names, and tapping the third selects items.get(2).
				if (items != null && items.size() != 0) {
					int itemsSize = items.size();
					if (itemsSize > 1) {
						String[] stockNames = generateItemArray(items);
						dratetoDialog = DialogUtility.showOneButtonItemsDialog(
								activity,
								messageProperties.getProperty("PLEASE_SELECT_ADD_PRODUCT", ""),
								stockNames,
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
															View view, int position, long id) {
										// position indexes items directly because
										// generateItemArray keeps the list order.
										mCurrentSTKItem = items.get(position);
										fillStkItem(mCurrentSTKItem);
										productNameText.setText(mCurrentSTKItem.name);
										dratetoDialog.dismiss();
									}
								},
								-1,
								messageProperties.getProperty("CANCEL", ""),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}, false);
						dratetoDialog.show();
					} else if (itemsSize == 1) {
						mCurrentSTKItem = items.get(0);
						fillStkItem(mCurrentSTKItem);
						productNameText.setText(mCurrentSTKItem.name);
					}
				} else {
					DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", "")).show();
				}

			} catch (Exception e) {
				// Any failure while parsing or building the dialog shows the generic execution
				// error.
				e.printStackTrace();
				DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("EXCUTE_ERROR")).show();
			}
		}
	};

	/**
	 * Sends a stock-name query for target; when the market string is null or empty it returns
	 * without any message or progress dialog.
	 */
	private void doQuerySTKName(String target) {
		String marketString = CommonInfo.getMarketString();
		if (marketString != null && marketString.length() > 0) {
			// The query string is built from the target text and the current market string.
			String send = telegramContent.getQuerySTKName(target,
					"01234abcd", 0, marketString);

			// Shown before sending; the handler, the error-code branch, the timeout and a negative
			// send result each dismiss it.
			functionCallback.showProgressDialog();
			int result = telegram.send("S", send, new ICallback() {
				@Override
				public void callback(TelegramData data) {
					Message msg = handler.obtainMessage();
					// Only a response with both codes zero is attached to the message and posted.
					if (data.peterCode == 0 && data.gatewayCode == 0) {
						msg.obj = data;
						msg.sendToTarget();
					} else {
						// The handler is not reached in this case, so the server message is
						// toasted and the progress dialog is closed here.
						ToastUtility.showMessage(activity, data.message);
						functionCallback.dismissProgressDialog();
					}
				}

				@Override
				public void callbackTimeout() {
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					functionCallback.dismissProgressDialog();
				}
			});

			// A negative return means the send itself failed, so no callback will arrive; the code
			// is turned into a message by getErrorMessage.
			if (result < 0) {
				ToastUtility.showMessage(activity, getErrorMessage(result));
				functionCallback.dismissProgressDialog();
			}
		}
	}

	/**
	 * Maps items to their names in the same order, for example [A, B] to {A.name, B.name}; it
	 * returns null for fewer than two items, and the handler calls it only when there are more
	 * than one.
	 */
	private String[] generateItemArray(ArrayList<STKItem> items) {
		if (items != null && items.size() > 1) {
			String[] stockNames = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				STKItem stkItem = items.get(i);
				stockNames[i] = stkItem.name;
			}
			return stockNames;
		}
		return null;
	}

	/**
	 * Wires every button and input; called last in onCreateView because it dereferences the
	 * widgets found there.
	 */
	private void setListener() {
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a real change triggers a restyle, so repeated taps on the active button do
				// nothing.
				if (mCurrentToggleStatus != 1) {
					mCurrentToggleStatus = 1;
					setViewStyle(mCurrentToggleStatus);
				}
			}
		});

		sellButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentToggleStatus != 2) {
					mCurrentToggleStatus = 2;
					setViewStyle(mCurrentToggleStatus);
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtility.hideSoftKeyBoard(activity);
				// validate shows its own alert on failure, so a false result simply ends the
				// click.
				if (validate()) {
					if (mChargeInfo == null) {
						mChargeInfo = new InvestProductChargeInfo();
					}
					if (!stockAmountInput.getText().toString().equals("")) {
						// validate caps the count at 9,999,000, so the value fits in an int.
						int count = Integer.valueOf(stockAmountInput.getText().toString());

						if (priceInput.getText().toString().equals("")) {
							DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_PRICE")).show();
							return;
						}
						double price = Double.valueOf(priceInput.getText().toString());

						Bundle bundle = new Bundle();
						// The result carries the product, the mode, the charge settings, the count
						// and the price under the TAG_ keys.
						bundle.putParcelable(TAG_CURRENT_STK, mCurrentSTKItem);
						bundle.putInt(TAG_TOGGLE_STATUS, mCurrentToggleStatus);
						bundle.putSerializable(TAG_CHARGE_INFO, mChargeInfo);
						bundle.putInt(TAG_AMOUNT, count);
						bundle.putDouble(TAG_PRICE, price);

						// The bundle goes to functionCallback under EVENT_BACK and, when request
						// code 100 was set, also to the target fragment as request 100 with result
						// 101.
						functionCallback.setBackData(EVENT_BACK, bundle);

						if (BaseInvestAddProduct.this.getTargetRequestCode() == 100) {
							BaseInvestAddProduct.this.getTargetFragment().onActivityResult(
									100, 101, new Intent().putExtras(bundle));
						}

						// After delivery the page leaves through the activity back handling.
						activity.onBackPressed();

					} else {
						DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_COUNT")).show();
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the product, price and count fields and the selection, but leaves the
				// buy/sell mode and the charge settings untouched.
				productNameText.setText("");
				productInput.setText("");
				priceInput.setText("");
				stockAmountInput.setText("");
				mCurrentSTKItem = null;
			}
		});

		productInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a dialog with a text field; on confirm, empty text shows an alert and any
				// other text starts doQuerySTKName, and the dialog is dismissed in both cases.
				LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.dialog_input_type, null);
				final DratetoEditText input = (DratetoEditText) dialogView.findViewById(R.id
						.androidcht_ui_input_type_alert_dialog_edittext);
				DialogUtility.showTwoButtonViewDialog(
						activity,
						-999,
						messageProperties.getProperty
								("INVESTCALCULATING_PLEASE_INPUT_STOCK_NAME_OR_CODE"),
						dialogView,
						messageProperties.getProperty("CONFIRM"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if (input.getText().toString().equals("")) {
									DialogUtility.showSimpleAlertDialog(
											activity,
											messageProperties.getProperty
													("INVESTCALCULATING_PLEASE_INPUT_QUERY_STOCK_NAME_OR_CODE")).show();
								} else {
									doQuerySTKName(input.getText()
											.toString());
								}
								dialog.dismiss();
							}
						},
						"取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}, true).show();
			}
		});

		productSearchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written into the shared arguments bundle before building the popup,
				// so it remains set for later taps.
				arguments.putBoolean("FromInvestAdd", true);
				popwindow = DratetoPopwindow.getCommonSearch(activity, functionCallback, arguments, listener);
				// A static listener is registered as well; it handles results like the field
				// listener: errors are toasted and keep the prior selection, and an item without a
				// name is stored without filling the fields.
				BaseCommonSearchView.setListener(new CommonSearchInterface() {
					@Override
					public boolean onStkItem(STKItem item, SpPdasn2sid2Detail detail, int resultFrom) {
						return false;
					}

					@Override
					public void onStkItem(STKItem item, int resultFrom) {
						popwindow.dismiss();

						if (item != null) {
							String itemError = item.error;
							if (itemError != null) {
								ToastUtility.showMessage(activity, item.error);
								return;
							}

							mCurrentSTKItem = item;

							if (item.name == null)
								return;

							fillStkItem(item);
							productNameText.setText(item.name);
						}

					}
				});
			}
		});
	}

	/**
	 * Delegates to the subclass styling for status 1 (buy) or 2 (sell).
	 */
	private void setViewStyle(int status) {
		applyViewStyle(status);
	}

	/**
	 * 驗證輸入欄位
	 */
	private boolean validate() {
		// Checks run in order and stop at the first failure, which shows its own alert. For
		// example, price 0.005 fails the 0.01 minimum, count 0 passes the format check but fails
		// the range, and count 10000000 exceeds 9,999,000.
		boolean result = false;
		String strPrice = priceInput.getText().toString().trim();
		String strCount = stockAmountInput.getText().toString().trim();
		// The product check looks only at productInput text, not at mCurrentSTKItem.
		if (productInput.getText().toString().equals("")) {
			DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PLEASE_ADD_STOCK")).show();
		} else if (priceInput.getText().toString().trim().equals("")) {
			DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_PRICE")).show();
		} else if (!validateNumberFormatV3(strPrice) || Double.valueOf(strPrice) < 0.01) {
			DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PRICE_COLUMN_INPUT_ERROR")).show();
		} else if (stockAmountInput.getText().toString().trim().equals("")) {
			DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_COUNT")).show();
		} else if (!validateIntegerFormat(strCount)) {
			DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_COUNT_COLUMN_INPUT_ERROR")).show();
		} else if (Double.valueOf(strCount) < 1 || Double.valueOf(strCount) > 9999000) {
			DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_COUNT_RANGE")).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * The string "0" is accepted explicitly; every other string must match regularExp2.
	 */
	public static boolean validateIntegerFormat(String prm) {
		if (prm.equals("0")) {
			return true;
		} else {
			return prm.matches(RegularPattern.regularExp2);
		}
	}

	/**
	 * Requires a regularExp3 match, then checks the part before the first dot: a single character
	 * passes outright, and anything longer must pass validateIntegerFormat. For example, "0.5"
	 * yields "0" and passes, while "12.50" yields "12", which is checked as an integer.
	 */
	private boolean validateNumberFormatV3(String prm) {
		boolean matches = prm.matches(RegularPattern.regularExp3);
		if(matches) {
			if(prm.contains(".")) {
				prm = prm.substring(0, prm.indexOf("."));
			}
			if(prm.length()==1) return true;
			else if (!validateIntegerFormat(prm)) return false;
		}
		return matches;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// messageProperties and configProperties are inherited fields that the listeners and
		// onCreateView read later.
		messageProperties = CommonUtility.getMessageProperties(activity);
		telegramContent = FunctionTelegram.getInstance();
		telegram = PublishTelegram.getInstance();
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the buy/sell mode so the style applied in onCreateView matches the state before
		// recreation.
		if (savedInstanceState != null) {
			mCurrentToggleStatus = savedInstanceState.getInt(TAG_TOGGLE_STATUS);
		}
		// The helper is built once per fragment instance; both tables are created only if absent,
		// using the statements below.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(activity,this);
			String CREATE_STOCK_PROFIT = "CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT " +
					"(_id integer primary key autoincrement,"
					+ "calculate_type text not null,"
					+ "product_name text not null,"
					+ "product_id text not null,"
					+ "product_type text not null,"
					+ "stock_amount text not null,"
					+ "current_price text,"
					+ "cost_price text,"
					+ "profit text not null,"
					+ "profit_rate text not null,"
					+ "close_date text,"
					+ "close_price text,"
					+ "total_cost_price text,"
					+ "stocks_net_value text,"
					+ "price text,"
					+ "closed_total_cost text default 0,"
					+ "closed_netProfit text default 0);";
			// The column defaults apply only to inserts that omit a column.
			String CREATE_CHARGE_INFO = "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO " +
					"(charge TEXT DEFAULT 0.001425,"
					+ "charge_discount TEXT DEFAULT 10.0,"
					+ "charge_trade_rate TEXT DEFAULT 0.003,"
					+ "charge_loan_rate TEXT DEFAULT 0.0008);";
			// Table names and create statements are paired by index.
			bDBInitialization = dbHelper.initialDatabaseHelper(
					"drateto.financedb",
					new String[] { "TB_STOCK_PROFIT","TB_CHARGE_INFO" },
					new String[] { CREATE_STOCK_PROFIT,CREATE_CHARGE_INFO });
			if(!bDBInitialization) Log.e("MITAKEAPI","["+TAG+"] Database initialization failed");
		}
		
		// getChargeInfoObject reads the last row of TB_CHARGE_INFO, the latest confirmed
		// setting. With no rows mChargeInfo stays null
		// until the user sets charges or confirms.
		Cursor c = dbHelper.query("TB_CHARGE_INFO", null, null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			mChargeInfo = TB_CHARGE_INFO.getChargeInfoObject(c);
		}
		// Closed on both paths, including when the table is empty.
		c.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Must run first: the casts and listeners below use the views that initView creates.
		initView(inflater, container);

		// Show mode 3 uses plain Button and TextView widgets; other modes expect the Drateto widget
		// types, so the casts must match what initView created.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			((Button) chargeSettingButton).setText(messageProperties.getProperty("INVESTCALCULATING_SETTING_CHARGE"));
			((TextView) titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
			((TextView) titleView).setText(messageProperties.getProperty("INVESTCALCULATING_TITLE_ADD"));
		} else {
			((DratetoActionBarButton) chargeSettingButton).setText(messageProperties.getProperty("INVESTCALCULATING_SETTING_CHARGE"));
			((DratetoTextView) titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
			((DratetoTextView) titleView).setText(messageProperties.getProperty("INVESTCALCULATING_TITLE_ADD"));
			((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(activity, 20));
			((DratetoTextView) titleView).setGravity(Gravity.CENTER);
		}

		// Opens the charge dialog, whose confirm appends a TB_CHARGE_INFO row.
		chargeSettingButton.setOnClickListener(clickListener);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.hiddenKeyboard(activity, v);
				// Back pops the fragment back stack directly, while confirm goes through
				// activity.onBackPressed.
				getFragmentManager().popBackStack();
			}
		});

		// The action bar shows only the subclass custom view, with no home icon or background.
		getCustomActionBar().setDisplayShowCustomEnabled(true);
		getCustomActionBar().setDisplayShowHomeEnabled(false);
		getCustomActionBar().setBackgroundDrawable(null);
		getCustomActionBar().setCustomView(actionBarCustomView);

		View view = inflater.inflate(R.layout.fragment_invest_calculating_add_product, null);
		// contentLayout is the parent the title texts are looked up in.
		contentLayout = view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_content_layout);

		productTitleText = (TextView) contentLayout.findViewById(R.id.product_title);
		buySellTitleText = (TextView) contentLayout.findViewById(R.id.buy_sell_title);
		priceTitleText = (TextView) contentLayout.findViewById(R.id.price_title);
		stockCountTitleText = (TextView) contentLayout.findViewById(R.id.stock_count_title);

		setTitleText();

		productInput = (DratetoEditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput);
		productInput.setHint(messageProperties.getProperty("INVEST_PRODUCT_HINT"));
		productNameText = (TextView) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname);
		priceInput = (DratetoEditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price);
		stockAmountInput = (DratetoEditText) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount);
		buyButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_buy);
		buyButton.setText(messageProperties.getProperty("INVESTCALCULATING_BUY_IN"));
		sellButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_sell);
		sellButton.setText(messageProperties.getProperty("INVESTCALCULATING_SELL_OUT"));
		confirmButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button);
		confirmButton.setText(messageProperties.getProperty("INVESTCALCULATING_CONFIRM_ADD"));
		cancelButton = (Button) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_cancel_button);
		cancelButton.setText(messageProperties.getProperty("INVESTCALCULATING_CLEAN_ALL"));
		productSearchImage = (ImageView) view.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodsearch);

		// 處理手機尺寸比例
		productNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		sellButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		productInput.setLayoutParams(new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 100), LinearLayout.LayoutParams.WRAP_CONTENT));
		// Weight 1 lets the name take the row width left after the fixed-width product input.
		productNameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		initAdditionalViews();

		// Applies either the restored mode or the default 1 before the listeners are attached.
		setViewStyle(mCurrentToggleStatus);

		setListener();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAG_TOGGLE_STATUS, mCurrentToggleStatus);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending query responses so none is handled after the views are gone, and closes
		// any open progress dialog.
		handler.removeCallbacksAndMessages(null);
		functionCallback.dismissProgressDialog();
	}
	
	@Override
	public void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		String upgradeQuery = null;
		switch (oldVersion) {
			case 1: {
				upgradeQuery = "alter table TB_STOCK_PROFIT add column price text not null default 0;";
				break;
			}
		}
		if (upgradeQuery != null) {
			db.execSQL(upgradeQuery);
		}
	}

	@Override
	public void setBackData(int eventCode, Bundle data) {
		super.setBackData(eventCode, data);
		// Event 65536 carries the selected stock id, which is looked up through the same query
		// path as typed input.
		if (eventCode == 65536) {
			String stkId = "";
			try {
				stkId = data.getString("SelectedSTKId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (stkId != "") {
				doQuerySTKName(stkId);
			}
		}
	}
}
