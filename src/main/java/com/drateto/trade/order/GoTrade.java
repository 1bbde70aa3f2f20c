/*
 * An order-entry screen for non-local stock markets: it looks up an instrument, shows its quote,
 * collects side, price, volume and currency, then signs and sends the order. CheckStockData sets
 * the market and idCode and posts HANDLE_SEARCH_ITEM to stk_handler, which sends the item search.
 * The W6600 reply stores GItem and posts HANDLE_SET_ITEM_VIEW, which fills the form and may
 * request a quote whose GETSTK reply fills stockItem and registers for price pushes. doConfirm
 * validates with checkInput, builds a TradeInfo, shows confirmation and password dialogs, and
 * SendOrder signs and sends the order. The W1601 reply reports the result. MARKET, idCode and the
 * saved last command are static and shared across instances, and clearViewData nulls GItem and
 * stockItem so a new search is needed before ordering.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.DateUtility;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PopMenuFive;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GoTrade extends BaseTrade implements ICallback
{
	/**
	 * Indices into the preset order array (spareNames, filled from the GODATA argument or
	 * setGoOrderData). Each reader checks the array length first, for example setPrice reads
	 * DATA_PRICE (7) only when the length is above 7.
	 */
	public static final int DATA_MARKET_ID = 0;
	public static final int DATA_STOCKID = 1;
	public static final int DATA_VOL = 2;
	public static final int DATA_BS = 3;
	public static final int DATA_CURRACC = 4;
	public static final int DATA_CURR = 5;
	public static final int DATA_MTK_IDCODE = 6;
	public static final int DATA_PRICE = 7;

	private final static String TAG = "go_trade";

	private int marketSelectionIndex;

	// 交易市場
	private static String MARKET = "HK";

	/**
	 * Code used by the next search. It is static, so every instance shares it and it outlives the
	 * fragment. CheckStockData, doData and onNetworkStatusChanged2 set it before
	 * HANDLE_SEARCH_ITEM is posted.
	 */
	private static String idCode = "";

	/**
	 * Search telegram and market position saved by mExtraActionInterface.saveCommand before
	 * another account screen opens. onCreateView replays the search once, then resets them to ""
	 * and -1 so the replay does not repeat.
	 */
	private static String staticLastCommand = "";
	private static int staticLastMarket = -1;

	/**
	 * Message codes for stk_handler. Network replies post these instead of touching views
	 * directly, so view updates run on the looper that stk_handler was bound to when this object
	 * was constructed.
	 */
	private final static int HANDLE_SEARCH_ITEM = 0;
	private final static int HANDLE_SET_ITEM_VIEW = 1;
	private final static int HANDLE_SHOW_DRATETO_QUOTE = 2;
	private final static int HANDLE_CLEAR_DATA = 3;
	private final static int HANDLE_QUERY_ALLITEM = 4;

	private final static int HANDLER_UPDATE_PUSH = 5;

	/**
	 * Defaults that setMarket and setupCurrencyAccount replace with configured labels. Spinner
	 * positions index these arrays, so they must stay parallel with tpParameters.getMARK() and
	 * getCURRACC().
	 */
	private String[] market_list = { "香港股市", "美國股市" };
	private String[] curracc_list =
	{ "台幣專戶", "外幣專戶" };// 海外帳號相關資料
	/**
	 * Swapped between the HK and US orderings by btn_setup_curr, so the market's home currency is
	 * listed first. listenr_curr_select indexes curr_list by spinner position, so curr_list must
	 * be the same array the adapter was built from.
	 */
	private String[] curr_list =
	{ "HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD" };

	private String[] curr_list_HK =
	{ "HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD" };

	private String[] curr_list_US =
	{ "USD", "NTD", "HKD", "JPY", "SGD", "EUR", "AUD" };

	// 股票資訊
	private GOItem GItem;

	// 儲存右方現價介面的元件參考
	private TextView TV_YClose = null;
	/**
	 * Which of these views are bound depends on the show modes. initCustomizedView and
	 * setDratetoQuoteView assign them and may set some to null, which is why clearViewData checks
	 * each one for null.
	 */
	private TextView TV_NowPrice = null;
	private TextView TV_Buy = null, TV_Sell = null, TV_Deal = null, TV_YCloseDate = null;
	private ImageButton orderPriceDecreaseButtom = null, orderPriceIncreaseButtom = null;
	private TextView orderPriceIntervalTextView = null;
	private ImageButton orderVolDecreaseButtom = null, orderVolIncreaseButtom = null;
	private TextView orderVolIntervalTextView = null;
	private TextView currencyDescriptionTextView = null;
	private ImageView currencyDescriptionButton = null;

	// 扣款幣別顯示
	private TextView CURR1_SHOW, CURR2_SHOW, CURR3_SHOW;

	// 配合客製化 查詢餘額與股票
	private ImageButton BTN_SEARCH;
	private Button find_in_stock, find_balance;

	/**
	 * Filled by buildTradeInfo from the selected spinner positions and read by getConfirmText, so
	 * buildTradeInfo must run before the confirmation text is built.
	 */
	private String exname = ""; // 市場狀態
	private String currname = ""; // 海外帳號 狀態

	private Spinner SP_CURR_ESTIMATED; // 預估金額幣別

	private TextView TV_ESTIMATED1, TV_ESTIMATED2; // 股票價金 及 台幣金額

	private Calendar GTCcalendar;

	private GO_Setup go;// 配合客製化 是否顯示功能

	/**
	 * Lets listenr_curr_select skip the first selection event, which the spinner fires when its
	 * adapter is attached. btn_setup_curr sets it back to false each time the dialog opens.
	 */
	private boolean accpet = false;
	/**
	 * Set by doData for one product ID when exactly four preset fields arrive with side B.
	 * checkMARKLIST then loads the saved currency priority file even though preset data exists.
	 */
	private boolean SaveCurr = false;

	private CertificateUtility caUtility = new CertificateUtility();

	// 市場
	private Spinner marketSpinner = null;

	// 專戶別
	private Spinner accountSpinner = null;

	// 是否顯示最佳五檔
	private boolean enableBestBidAskView;

	// 是否為有限整筆成交(AON)
	private boolean isAON;

	private Properties messageProperties;

	/**
	 * Code passed to register in sendPush. stopPush deregisters with the same registrationId and
	 * code, so both must still hold the registered values at that point.
	 */
	private String pushIdCode;

	private View root;

	/**
	 * Initial step labels that setValues shows before any item is loaded. Once an item is loaded,
	 * tick lookups overwrite the price label.
	 */
	private int volInterval = 1;
	private double priceInterval = 0.001;

	/**
	 * Price and volume restored from saved state in onCreate. setSaveDataView writes them back
	 * after a quote arrives, overriding the price that setPrice just chose.
	 */
	private String savePrice = "";
	private String saveVol = "";

	/**
	 * Set by checkAonAndGTC. getConfirmText adds the AON/GTC lines only while this is true and
	 * show mode four is 1.
	 */
	public boolean enableAONMode = false;

	/**
	 * Last item-search telegram sent by getGOItemData. saveCommand copies it to staticLastCommand
	 * so the search can be replayed when this screen is rebuilt.
	 */
	private String lastCommand = "";

	/**
	 * Runs the view work that the network replies and UI listeners post. The case bodies assume
	 * the state the poster set just before posting: GItem for item view, stockItem for quote and
	 * push updates.
	 */
	private Handler stk_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case HANDLE_SEARCH_ITEM:
			{
				// Releases the push registration for the previous code before the item changes, so
				// updates for the old code no longer reach the form.
				if (enableBestBidAskView)
				{
					stopPush();
				}

				getGOItemData(idCode);
				break;
			}
			case HANDLE_SET_ITEM_VIEW:
			{
				setItemView();
				// Without a quote ID setItemView requests no quote, so the progress dialog ends
				// here. Otherwise it stays up until the quote message arrives.
				if (TextUtils.isEmpty(GItem.dratetoQuoteID))
				{
					stopProgressDialog();
				}

				break;
			}
			case HANDLE_SHOW_DRATETO_QUOTE:
			{
				if (null != stockItem)
				{
					// With isPush false, setPrice also chooses the price input. setSaveDataView
					// then puts back any price and volume restored from saved state.
					setPrice(stockItem, false);
					setSaveDataView();
					if (!TextUtils.isEmpty(stockItem.error))
					{
						showAlert(stockItem.error);
					}

					// Clears the best-five panel, refills it from the new quote and registers for
					// pushes of this code.
					if (enableBestBidAskView)
					{
						if (null != bestQuote)
						{
							bestQuote.clearUpData();
							bestFivePopMenu.settingUpData(stockItem, BestFive.MODE_GO);
						}
						sendPush(stockItem);
					}

					// The tick table is keyed by the item's market unless the quote carries a
					// marketType that tpParameters knows, in which case that type is used.
					String mark = GItem.MARKET;
					// 添加最小限價資訊
					if (null != stockItem && tpParameters.hasMark(stockItem.marketType))
					{
						mark = stockItem.marketType;
					}
					TickInfoUtil.getInstance().addTickInfo(mark, GItem.tickStr, TickType.asTickType(mark));

					// setPriceSeekbar has an empty body. SetupPrePrice then moves the seek bar and
					// updates the tick label for the chosen price.
					setPriceSeekbar();
					SetupPrePrice();

				}
				// Stops the progress dialog even when stockItem is null, so a failed quote does
				// not leave the dialog up.
				stopProgressDialog();
				break;
			}

			case HANDLE_CLEAR_DATA:
			{
				// Resets the form, the order flags and the best-five panel. clearViewData also
				// stops pushes when best-five is enabled.
				clearViewData();
				clearflag();
				if (enableBestBidAskView && null != bestQuote)
				{
					bestQuote.clearUpData();
				}
				break;
			}

			// A push only refreshes the best-five panel and the price labels. isPush is true, so
			// the user's price input is left as it is.
			case HANDLER_UPDATE_PUSH:
			{
				if (null != bestQuote)
				{
					bestFivePopMenu.settingUpData(stockItem, BestFive.MODE_GO);
				}
				setPrice(stockItem, true);
				break;
			}

			// Posted by callback when the W6600 reply's check code differs from the stored server
			// check code. It shows the check-code error dialog.
			case 6:
			{
				TPUtil.ShowCheckCodeErrorDialog(activity);
				break;
			}
			}
		}
	};

	/**
	 * Copies a tapped price label into the price input. setupPriceTextAndColor writes " -- " for a
	 * missing price, and trim turns that into "--", so taps on empty labels are ignored.
	 */
	private View.OnClickListener price_touch = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			TextView tv = (TextView) v;
			String text = tv.getText().toString().trim();
			if (!text.equals("") && !text.equals("--"))
			{
				priceInput.setText(text);
			}
		}
	};

	private AdapterView.OnItemSelectedListener listenr_estimated = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			SetupEstimatedText();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	};

	// 監聽 價金輸入數值 事件
	private TextWatcher tw1 = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			SetupEstimatedText();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		// Updates the tick label and seek bar on every keystroke, and afterTextChanged then
		// recomputes the estimated amount.
		public void onTextChanged(CharSequence s, int start, final int before, int count)
		{
			SetupPrePrice();
		}
	};

	// 監聽 交易數量 事件
	private TextWatcher tw2 = new TextWatcher()
	{
		// Quantity edits only affect the estimate. The tick size depends on price, not volume.
		public void afterTextChanged(Editable s)
		{
			SetupEstimatedText();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
	};

	/**
	 * Used in currency select mode 0. Any market change wipes the entered item, price and volume,
	 * because the previous item belongs to the old market.
	 */
	private AdapterView.OnItemSelectedListener ItemMarketSelect = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{

			clearViewData();
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	};

	/**
	 * A change of account type re-locks the estimate currency in SetCurrSelect and then recomputes
	 * the amounts with it.
	 */
	private AdapterView.OnItemSelectedListener listenCurrAccSelect = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			SetCurrSelect();
			SetupEstimatedText();
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	};

	/**
	 * Recolours the form for buy, sell or no side. checkedId -1 comes from clearCheck. The
	 * estimate panel is shown only for buy, because SetupEstimatedText computes buying cost only.
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if (checkedId == R.id.g_rb_buy)
			{
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
				if (priceSeekBar != null)
					priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
				((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
				// For buy, shows the estimate panel and fills it right away, because the panel may
				// have been hidden while sell was selected.
				if (go.isShowPreamount())
				{
					View preamount = orderView.findViewById(R.id.go_layout_customize3_preamount);
					preamount.setVisibility(View.VISIBLE);
					SetupEstimatedText();
				}
			}
			else if (checkedId == R.id.g_rb_sell)
			{
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
				if (priceSeekBar != null)
					priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);

				((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
				if (go.isShowPreamount())
				{
					View preamount = orderView.findViewById(R.id.go_layout_customize3_preamount);
					preamount.setVisibility(View.GONE);
				}
			}
			else if (checkedId == -1)
			{
				((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
				if (priceSeekBar != null)
					priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
				if (go.isShowPreamount())
				{
					View preamount = orderView.findViewById(R.id.go_layout_customize3_preamount);
					preamount.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Steps the volume up by one unit: 1 when no item is loaded, otherwise TRADEUNIT. Values below
	 * one step snap to one step. With unit 100: "250" becomes 350, "50" becomes 100, and "abc"
	 * parses as 0 and becomes 100.
	 */
	private View.OnClickListener btn_vol_add = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (quantityInput.getText() != null)
			{
				if (GItem == null)
				{
					if (quantityInput.getText().toString().trim().equals(""))
					{
						quantityInput.setText("1");
					}
					else
					{
						String value = quantityInput.getText().toString();
						int tmp = 0;

						try
						{
							tmp = Integer.parseInt(value);
						}
						catch (NumberFormatException nx)
						{
							tmp = 0;
						}

						if (tmp < 1)
						{
							quantityInput.setText("1");
						}
						else
						{
							quantityInput.setText((tmp + 1) + "");
						}
					}
				}
				else
				{
					if (quantityInput.getText().toString().trim().equals(""))
					{
						quantityInput.setText(GItem.TRADEUNIT);
					}
					else
					{

						String value = quantityInput.getText().toString();
						int tmp = 0;

						try
						{
							tmp = Integer.parseInt(value);
						}
						catch (NumberFormatException nx)
						{
							tmp = 0;
						}
						// intValue drops any fraction of TRADEUNIT, so a unit of "100.5" steps by
						// 100.
						if (tmp < new BigDecimal(GItem.TRADEUNIT).intValue())
						{
							quantityInput.setText(GItem.TRADEUNIT);
						}
						else
						{
							quantityInput.setText((tmp + new BigDecimal(GItem.TRADEUNIT).intValue()) + "");
						}

					}
				}
			}
		}
	};

	/**
	 * Steps the volume down by one unit and stops at one step. With unit 100: "300" becomes 200,
	 * "100" stays 100, and an empty field is set to 100.
	 */
	private View.OnClickListener btn_vol_dec = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (quantityInput.getText() != null)
			{
				if (GItem == null)
				{
					if (quantityInput.getText().toString().trim().equals(""))
						quantityInput.setText("1");
					else
					{
						String value = quantityInput.getText().toString();
						int tmp = 0;

						try
						{
							tmp = Integer.parseInt(value);
						}
						catch (NumberFormatException nx)
						{
							tmp = 0;
						}
						if (tmp <= 1)
						{
							quantityInput.setText("1");
						}
						else
						{
							quantityInput.setText((tmp - 1) + "");
						}
					}
				}
				else
				{
					if (quantityInput.getText().toString().trim().equals(""))
						quantityInput.setText(GItem.TRADEUNIT);
					else
					{
						String value = quantityInput.getText().toString();
						int tmp = 0;

						try
						{
							tmp = Integer.parseInt(value);
						}
						catch (NumberFormatException nx)
						{
							tmp = 0;
						}
						if (tmp <= new BigDecimal(GItem.TRADEUNIT).intValue())
						{
							quantityInput.setText(GItem.TRADEUNIT);
						}
						else
						{
							quantityInput.setText((tmp - new BigDecimal(GItem.TRADEUNIT).intValue()) + "");
						}
					}
				}
			}
		}
	};

	/**
	 * The pattern allows an optional minus sign and decimals. An empty field fails it too, so the
	 * first press on an empty price shows the toast and clears the field instead of stepping.
	 */
	private View.OnClickListener btn_price_add = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
			{
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			String newPrice = increasePriceTick();
			priceInput.setText(newPrice);
			// Moves the cursor to the end so further typing appends to the new price.
			priceInput.setSelection(newPrice.length());
		}
	};

	private View.OnClickListener btn_price_dec = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
			{
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			String newPrice = decreasePriceTick();
			priceInput.setText(newPrice);
			priceInput.setSelection(newPrice.length());
		}
	};

	/**
	 * The dialog's three priority slots. They are fields so the slot buttons and
	 * listenr_curr_select can reach them, and they are reassigned each time the dialog is
	 * inflated.
	 */
	private EditText ETC1, ETC2, ETC3;
	/**
	 * Dialog for up to three debit currencies in priority order. Spinner picks fill the first
	 * empty slot, each clear button removes a slot and shifts later slots up, and closing copies
	 * the slots back to the form.
	 */
	private View.OnClickListener btn_setup_curr = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			accpet = false;
			LayoutInflater factory = LayoutInflater.from(activity);
			final View textEntryView = factory.inflate(R.layout.order_go_setupcurr, null);
			// Spinner
			Spinner sp_curr = (Spinner) textEntryView.findViewById(R.id.SP_CURR);
			// Chooses the currency ordering from the market label: a label containing 美 gets the
			// US ordering, anything else the HK ordering.
			if (marketSpinner.getSelectedItem().toString().contains("美"))
			{
				curr_list = curr_list_US;
			}
			else
			{
				curr_list = curr_list_HK;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, curr_list);
			sp_curr.setAdapter(adapter);
			sp_curr.setFocusable(false);
			sp_curr.setOnItemSelectedListener(listenr_curr_select);
			// EditText
			ETC1 = (EditText) textEntryView.findViewById(R.id.ET_CURR1);
			// "--" is the empty placeholder on the form, so only real currencies are copied into
			// the dialog slots.
			if (!CURR1_SHOW.getText().toString().equals("--"))
			{
				ETC1.setText(CURR1_SHOW.getText().toString());
			}

			ETC2 = (EditText) textEntryView.findViewById(R.id.ET_CURR2);
			if (!CURR2_SHOW.getText().toString().equals("--"))
			{
				ETC2.setText(CURR2_SHOW.getText().toString());
			}
			else
			{
				ETC2.setText("");
			}
			ETC3 = (EditText) textEntryView.findViewById(R.id.ET_CURR3);
			if (!CURR3_SHOW.getText().toString().equals("--"))
			{
				ETC3.setText(CURR3_SHOW.getText().toString());
			}
			else
			{
				ETC3.setText("");
			}

			// Button
			Button currbuttom1 = (Button) textEntryView.findViewById(R.id.B_CURR1);
			// Removes the first currency and shifts the rest up, for example HKD, USD, JPY becomes
			// USD, JPY and an empty third slot.
			currbuttom1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ETC1.setText("");
					if (!ETC2.getText().toString().equals(""))
					{
						ETC1.setText(ETC2.getText().toString());
						ETC2.setText("");
						if (!ETC3.getText().toString().equals(""))
						{
							ETC2.setText(ETC3.getText().toString());
							ETC3.setText("");
						}
					}
					else
					{
						if (!ETC3.getText().toString().equals(""))
						{
							ETC1.setText(ETC3.getText().toString());
							ETC3.setText("");
						}
					}
				}

			});
			Button currbuttom2 = (Button) textEntryView.findViewById(R.id.B_CURR2);
			// Removes the second currency and moves the third into its place.
			currbuttom2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ETC2.setText("");
					if (!ETC3.getText().toString().equals(""))
					{
						ETC2.setText(ETC3.getText().toString());
					}
					ETC3.setText("");
				}

			});
			Button currbuttom3 = (Button) textEntryView.findViewById(R.id.B_CURR3);
			currbuttom3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ETC3.setText("");
				}

			});

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(ACCInfo.getMessage("ORDER_GO_SETUPCURR_TITLE"));
			dialog.setView(textEntryView);
			dialog.setPositiveButton("關　閉", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

					// An empty first slot keeps the form's current first currency. Slots two and
					// three are copied even when empty, so they can become "" instead of "--".
					if (ETC1.getText().toString().length() > 0)
					{
						CURR1_SHOW.setText(ETC1.getText().toString());
					}
					CURR2_SHOW.setText(ETC2.getText().toString());
					CURR3_SHOW.setText(ETC3.getText().toString());

					dialog.dismiss();
				}
			});

			dialog.show();
		}
	};

	/**
	 * Puts the picked currency into the first empty slot and rejects a currency already in an
	 * earlier slot with an alert. When all three slots are filled the pick is ignored.
	 */
	private AdapterView.OnItemSelectedListener listenr_curr_select = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			if (accpet)
			{
				if (ETC1.getText().toString().length() == 0)
				{
					ETC1.setText(curr_list[position]);
				}
				else if (ETC2.getText().toString().length() == 0)
				{
					if (curr_list[position].equals(ETC1.getText().toString()))
					{
						showAlert(ACCInfo.getMessage("GO_CURRSET_ERROR"));
					}
					else
					{
						ETC2.setText(curr_list[position]);
					}
				}
				else if (ETC3.getText().toString().length() == 0)
				{
					if (curr_list[position].equals(ETC1.getText().toString()))
					{
						showAlert(ACCInfo.getMessage("GO_CURRSET_ERROR"));
					}
					else if (curr_list[position].equals(ETC2.getText().toString()))
					{
						showAlert(ACCInfo.getMessage("GO_CURRSET_ERROR"));
					}
					else
					{
						ETC3.setText(curr_list[position]);
					}
				}
			}
			else
			{
				accpet = true;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	};

	/**
	 * Opens a date picker at GTCcalendar and accepts the picked date only if it is not before
	 * today and, when a limit is configured, not after the expiry limit.
	 */
	private View.OnClickListener listen_gtc_date = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			final int expiryMonth = getDefaultExpiryMonth();

			if (GTCcalendar == null)
			{
				setDefaultCalendar(expiryMonth);
			}

			int year = GTCcalendar.get(Calendar.YEAR);
			int month = GTCcalendar.get(Calendar.MONTH);
			int day = GTCcalendar.get(Calendar.DAY_OF_MONTH);

			DratetoCustomDatePickerDialog dp = new DratetoCustomDatePickerDialog(getActivity(), new DratetoCustomDatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(CustomDatePicker datePicker, int year, int month, int day)
				{
					TextView tv = (TextView) orderView.findViewById(R.id.go_tv_gtc_date);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.set(year, month, day);

					// GTC設定過期日 以及可設最晚日，先檢查有沒有過最晚日
					Calendar c = Calendar.getInstance();
					// c is today at midnight while mCalendar keeps the current time of day, so
					// picking today counts as not before today and is accepted.
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					// A month count of 0 means no upper limit, so bOverExpiryDate stays false.
					Date expiryDate = (expiryMonth > 0) ? DateUtility.after(expiryMonth) : null;
					boolean bOverExpiryDate = (expiryDate != null) ? mCalendar.getTime().after(expiryDate) : false;

					// 再來檢查有沒有小於當日
					boolean bBeforeToday = c.getTime().after(mCalendar.getTime());

					String dateStr = (bOverExpiryDate || bBeforeToday) ? null : dateFormat.format(mCalendar.getTime());
					if (dateStr == null)
					{
						if (bOverExpiryDate)
						{
							// The limit is shown in days as months × 30, for example 6 months
							// gives "180".
							String errMsg = String.valueOf(expiryMonth * 30);

							// 出現錯誤
							showToast(accInfo.getMessage("GO_GTC_DATE_LIMIT_MSG", errMsg));
						}
						else
						{
							// 出現錯誤
							showToast(ACCInfo.getMessage("GO_GTC_DATE_ERROR"));
						}

						// 如果設定錯誤，顯示舊的時間
						dateStr = dateFormat.format(GTCcalendar.getTime());
					}
					else
					{
						// 沒出問題，記錄目前的時間
						GTCcalendar = mCalendar;
					}
					// On rejection the label shows the last accepted GTCcalendar date again, so
					// the label and GTCcalendar stay in step.
					tv.setText(dateStr);
				}
			}, year, month, day);
			dp.show();
		}
	};

	/**
	 * With an empty code field this opens the stock holdings query for the selected market.
	 * Otherwise it searches the typed code.
	 */
	private View.OnClickListener btn_option = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String code = "";
			CommonUtility.hiddenKeyboard(activity, v);
			code = itemIdInput.getText().toString();
			if (TextUtils.isEmpty(code))
			{
				// 進行股票庫存
				UserGroup group = UserGroup.getInstance();
				group.getMapUserInfo().setSelectDetailInfo(2, group.getMapUserInfo().getSelectGCUserDetailInfo());
				// The detail selection is set to the current user detail first, so the other
				// screen opens on the same account.
				tradeUtility.changeAccountsDetail(activity, "@QRYGSTK", functionHost, 2, marketSpinner.getSelectedItemPosition());
			}
			else
			{
				CheckStockData(code);
			}

		}
	};

	/**
	 * Opens the configured balance query. mExtraActionInterface lets that screen clear this form
	 * or save the last search for replay.
	 */
	private View.OnClickListener btn_balance = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			CommonUtility.hiddenKeyboard(activity, v);
			String Function = go.getBalanceCode();
			UserGroup group = UserGroup.getInstance();
			group.getMapUserInfo().setSelectDetailInfo(2, group.getMapUserInfo().getSelectGCUserDetailInfo());
			tradeUtility.changeAccountsDetail(activity, Function, functionHost, 2, mExtraActionInterface , marketSpinner.getSelectedItemPosition());
		}
	};

	private View.OnClickListener btn_stock = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			CommonUtility.hiddenKeyboard(activity, v);
			String Function = go.getInStockCode();
			UserGroup group = UserGroup.getInstance();
			group.getMapUserInfo().setSelectDetailInfo(2, group.getMapUserInfo().getSelectGCUserDetailInfo());
			tradeUtility.changeAccountsDetail(activity, Function, functionHost, 2, mExtraActionInterface , marketSpinner.getSelectedItemPosition());
		}
	};
	
	/**
	 * Callbacks for the account screens opened from here. saveCommand stores the last search and
	 * market so onCreateView can replay it once when this screen is rebuilt.
	 */
	private TradeUtility.ExtraActionInterface mExtraActionInterface = new TradeUtility.ExtraActionInterface()
	{
		@Override
		public void clearView()
		{
			stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
		}
		
		@Override
		public void saveCommand()
		{
			staticLastCommand = lastCommand;
			staticLastMarket = marketSpinner.getSelectedItemPosition();
		}
	};

	/**
	 * Tapping a best-five buy price switches the side to buy, which runs rg_BS and recolours the
	 * form, and then puts that price in the input.
	 */
	private View.OnClickListener price_orderB = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			TextView tv = (TextView) v;
			String text = tv.getText().toString();
			if (!text.equals("") && !text.equals("--"))
			{
				RadioGroup g_rb_bs = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
				if (g_rb_bs.getCheckedRadioButtonId() != R.id.g_rb_buy)
					g_rb_bs.check(R.id.g_rb_buy);
				priceInput.setText(text);
			}
		}
	};

	private View.OnClickListener price_orderS = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			TextView tv = (TextView) v;
			String text = tv.getText().toString();
			if (!text.equals("") && !text.equals("--"))
			{
				RadioGroup g_rb_bs = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
				if (g_rb_bs.getCheckedRadioButtonId() != R.id.g_rb_sell)
					g_rb_bs.check(R.id.g_rb_sell);
				priceInput.setText(text);
			}
		}
	};

	/**
	 * While the user drags, the price comes from the bar position. On release the bar is snapped
	 * back to the price text, so the bar matches the final price.
	 */
	private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (fromUser)
			{
				priceSeekBar.SetProgress_to_Price(priceInput);
				SetupPrePrice();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			String text = priceInput.getText().toString();
			priceSeekBar.SetPrice_to_Progress(text);
			SetupPrePrice();
		}
	};

	/**
	 * True when price × volume reaches GItem.LIMIT, for example 12.5 × 400 = 5000 against a limit
	 * of 5000 gives true. Called from startOrder after checkInput has accepted price and volume.
	 */
	private boolean CheckLimit()
	{
		Double price = Double.parseDouble(tradeInfo.getPrice());
		Double vol = Double.parseDouble(tradeInfo.getVol());
		Double total = price * vol;
		return (total >= Double.parseDouble(GItem.LIMIT));
	}

	/**
	 * Shows the confirmation dialog. confirming blocks a second confirm tap. The chosen path
	 * stores a password and sends, asks for a trade password, asks for a CA password, or sends
	 * directly.
	 */
	private void Order_Comfirm(final View TermsView)
	{
		DialogInterface.OnClickListener onclick_confirm = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (confirming == false)
				{
					confirming = true;

					// In trade-password mode, a stored HideTradeDialog entry means the password
					// saved for this user is reused and the order is sent without a prompt.
					if (TPParameters.getInstance().getTPWD() == 1)
					{
						String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
						// 從DB取出來該筆資料
						byte[] value = DB_Utility.getPreference(activity, key);
						if (value != null)
						{
							// DB內有該筆資料代表使用者不需要重新輸入交易密碼
							// 從DB取出TW密碼
							String pwd = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
							byte[] twPwd = DB_Utility.getPreference(activity, pwd);
							String resetTwPwd = IOUtility.readString(twPwd);
							tradeInfo.setTPpwd(resetTwPwd);
							SendOrder();
						}
						else
							// 進行自訂交易密碼輸入視窗
							TPPWD_Dialog();
					}
					else if (TPParameters.getInstance().getCAPWD() != 0)
						// 進行CA密碼輸入視窗
						CAPWD_Dialog();
					else
						SendOrder();
				}
			}
		};

		DialogInterface.OnClickListener onclick_cancel = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel and the back key both reset the order flags. The key listener returns
				// false so the dialog still handles the back key itself.
				clearflag();
			}
		};
		
		caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity) //
				.setView(TermsView) //
				.setTitle("委託確認") //
				.setCancelable(false) //
				.setPositiveButton(ACCInfo.getMessage("OK"), onclick_confirm) //
				.setNegativeButton(messageProperties.getProperty("CANCEL", ""), onclick_cancel) //
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evevt) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							clearflag();
						}
						return false;
					}
				}) //
				.create() //
							   ;
		caDialog.show();
	}

	/**
	 * Refuses to send unless the account text contains the selected account number, confirming is
	 * still true and a volume is set. Clearing the volume after building the command makes a
	 * repeat call with the same tradeInfo fail the volume check.
	 */
	private void SendTPCommand()
	{
		String SendCMD = "";
		String ac = userInfo.getSelectGCUserDetailInfo().getAC();
		boolean Spara = tradeInfo.getText_Account().contains(ac);

		if ((Spara == false) || (confirming == false) || (tradeInfo.getVol().equals("")))
		{
			if (Spara == false)
				showAlert("下單程序失敗,下單帳號[" + ac + "]");
			else
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");

			clearflag();
			stopProgressDialog();
		}
		else
		{
			SendCMD = TPTelegram.doGOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), accInfo.getTPProdID());
			tradeInfo.setVol("");
			// The reply arrives in callback as W1601, which reports the result and clears or
			// resets the form.
			unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), SendCMD, this);
		}
	}

	/**
	 * Maps an account code to its display label through the parallel code and label arrays, then
	 * selects the matching row of the go_sp_curr spinner. An unknown code leaves curracc empty, so
	 * normally no row is selected.
	 */
	private void SetCURRACC_StoreData(String CURRACC)
	{
		String[] CURRACC_List = tpParameters.getCURRACC();
		String[] CURRACC_SHOW = tpParameters.getCURRACC_SHOW();
		int pos = 0;
		String curracc = "";
		for (int i = 0; i < CURRACC_List.length; i++)
		{
			if (CURRACC_List[i].equals(CURRACC))
			{
				pos = i;
				curracc = CURRACC_SHOW[pos];
			}
		}
		for (int i = 0; i < this.curracc_list.length; i++)
		{
			if (this.curracc_list[i].equals(curracc))
			{
				Spinner sp_curracc = (Spinner) this.orderView.findViewById(R.id.go_sp_curr);
				sp_curracc.setSelection(i);
			}
		}
	}

	/**
	 * Runs only in show mode two, mode 1. For an account labelled with 台 it forces the estimate
	 * currency to the market's own currency and locks the spinner: a 人民 entry if present,
	 * otherwise 港 for HK, or 美 for US. Other accounts unlock the spinner unless sell is selected.
	 */
	private void SetCurrSelect()
	{
		if (go.getCustomizeTwoShowMode() == 1)
		{
			String curracc = curracc_list[accountSpinner.getSelectedItemPosition()];
			// 台幣帳號
			if (curracc.contains("台"))
			{
				// 港股
				if (market_list[marketSpinner.getSelectedItemPosition()].contains("港"))
				{
					int pos;
					if (getCurrIndex("人民") != -1)
					{
						pos = getCurrIndex("人民");
					}
					else
					{
						pos = getCurrIndex("港");
					}
					SP_CURR_ESTIMATED.setSelection(pos);
					SP_CURR_ESTIMATED.setEnabled(false);
				}
				// 美股
				else if (market_list[marketSpinner.getSelectedItemPosition()].contains("美"))
				{
					int pos = getCurrIndex("美");
					SP_CURR_ESTIMATED.setSelection(pos);
					SP_CURR_ESTIMATED.setEnabled(false);
				}
				else
				{
					// 只要不在賣出狀態 就允許可以修改
					if (!((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked())
					{
						SP_CURR_ESTIMATED.setEnabled(true);
					}
				}
			}
			else
			{
				// 只要不在賣出狀態 就允許可以修改 外幣帳號預估金額幣別
				if (!((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked())
				{
					SP_CURR_ESTIMATED.setEnabled(true);
				}
			}
		}
	}

	/**
	 * "1" selects buy, "2" selects sell and anything else clears the side. Callers pass
	 * getDefaultBS() - 1, so a default of 2 becomes "1", buy. Disabled buttons are left alone.
	 */
	private void SetupDefBS(String status)
	{
		RadioButton buyButton = (RadioButton) this.orderView.findViewById(R.id.g_rb_buy);
		RadioButton sellButton = (RadioButton) this.orderView.findViewById(R.id.g_rb_sell);
		if (status.equals("1"))
		{
			// 判斷按鈕的可選與否
			if (buyButton.isEnabled())
			{
				buyButton.setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
				if (priceSeekBar != null)
					priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
			}

			if (sellButton.isEnabled())
			{
				sellButton.setChecked(false);
			}
		}
		else if (status.equals("2"))
		{
			// 判斷按鈕的可選與否
			if (buyButton.isEnabled())
			{
				buyButton.setChecked(false);
			}
			if (sellButton.isEnabled())
			{
				sellButton.setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
				if (priceSeekBar != null)
					priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
			}
		}
		else
		{
			RadioGroup rgBs = (RadioGroup) this.orderView.findViewById(R.id.go_SRG_BS);
			// The listener is detached during clearCheck so rg_BS does not run a second time for
			// the -1 event, and is reattached afterwards.
			rgBs.setOnCheckedChangeListener(null);
			rgBs.clearCheck();
			rgBs.setOnCheckedChangeListener(rg_BS);
			orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
			if (priceSeekBar != null)
				priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
		}
	}

	// 設定客製化 預估金額介面 的方法
	private void SetupEstimatedText()
	{
		// Only customize-three mode 2 with a loaded item shows estimates. The cost is price ×
		// volume plus a fee of total × rate, raised to at least the minimum. For example 10 × 200
		// = 2000, a fee of 2 raised to a minimum of 50, spend 2050.
		if ((go.getCustomizeThreeShowMode() != 2) || (GItem == null))
			return;
		RadioGroup rg = (RadioGroup) this.orderView.findViewById(R.id.go_SRG_BS);
		int pos = rg.getCheckedRadioButtonId();
		// 買入時才顯示預估金額
		if (pos == R.id.g_rb_buy)
		{

			this.ShowEstimatedLayout(true);
			StringBuffer TV_text1 = new StringBuffer();
			int pos_for_SPCURRACC = accountSpinner.getSelectedItemPosition();
			String curr_account = curracc_list[pos_for_SPCURRACC];
			String PriceNOW = this.priceInput.getText().toString().trim();
			String PriceVol = this.quantityInput.getText().toString().trim();
			// 如果尚未選取股票項目 或 輸入股價或股數就取消預估輸入
			if (GItem == null || PriceNOW.equals("") || PriceNOW.equals("--") || PriceVol.equals(""))
			{
				TV_text1.append(" ");
				TV_text1.append("");
			}
			else
			{
				String Deal_PriceTotal = tradeUtility.Math_Mult(4, PriceNOW, PriceVol); // 成交股價總金額
				String buyfee = getTotalTax(4, Deal_PriceTotal, GItem.TAX_RATE, GItem.TAX_MIN); // 收取手續費
				String BUY_SPEND = tradeUtility.Math_Add(Deal_PriceTotal, buyfee); // 買入總金額
				// 外幣專戶
				if (curr_account.contains("外"))
				{
					String ForeignCurrency = GItem.CURR;
					String ForeignCurr_buyprice;
					// CURRID_USED is indexed by the spinner position, which lines up because
					// setItemView builds the spinner adapter from CURRNAME_USED.
					String curr = GItem.CURRID_USED[SP_CURR_ESTIMATED.getSelectedItemPosition()];// 增加美元的選擇後使用
					ForeignCurr_buyprice = getTransPrice(6, ForeignCurrency, curr, BUY_SPEND, false);// 外幣 價格 小數點4位

					TV_text1.append(curr);
					TV_text1.append(" ").append(ForeignCurr_buyprice);
				}
				else
				{
					TV_text1.append(GItem.CURR);
					String temp = tradeUtility.formatStrFloat_Down(4, BUY_SPEND);
					TV_text1.append(" ").append(temp);
				}
			}
			TV_ESTIMATED1.setText(TV_text1.toString());

			// 台幣轉換顯示
			StringBuffer TV_text2 = new StringBuffer();
			// Accounts labelled with 台 get a second line with the spend converted into TWD and
			// truncated to whole units.
			if (curr_account.contains("台"))
			{
				if (GItem == null || PriceNOW.equals("") || PriceNOW.equals("--") || PriceVol.equals(""))
				{
					TV_text2.append(" ");
					TV_text2.append("");
				}
				else
				{
					String Deal_PriceTotal = tradeUtility.Math_Mult(4, PriceNOW, PriceVol); // 成交股價總金額
					String buyfee = getTotalTax(4, Deal_PriceTotal, GItem.TAX_RATE, GItem.TAX_MIN); // 收取手續費
					String curr_stock_money = tradeUtility.Math_Add(Deal_PriceTotal, buyfee); // 臺幣 股款金額 為預估項目
					String curr_id = GItem.CURRID_USED[SP_CURR_ESTIMATED.getSelectedItemPosition()];
					String curr_section = "TWD";

					String buyprice_T = getTransPrice(6, curr_id, curr_section, curr_stock_money, true); // 台幣價格
					curr_section = "TWD";
					TV_text2.append(curr_section);
					TV_text2.append(" ").append(buyprice_T);
				}
			}
			else
			{
				TV_text2.append("");
			}
			TV_ESTIMATED2.setText(TV_text2.toString());

		}
		else
		{
			this.ShowEstimatedLayout(false);
		}

	}

	// 顯示金額限制
	private void ShowCurrLimit(final View TermsView)
	{
		// Shows the item's LIMIT_SHOW notice. OK continues to confirmation, and Cancel resets
		// sending so doConfirm accepts a new attempt.
		if (GItem != null && GItem.CURR != null)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("下單提示");
			dialog.setMessage(GItem.LIMIT_SHOW);
			dialog.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					Order_Comfirm(TermsView);
				}
			});
			dialog.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					sending = false;
				}
			});
			// Show Alert Dialog!
			dialog.show();
		}
	}

	/**
	 * The layout lookup may return null in layouts without the estimate panel, so both branches
	 * check for it.
	 */
	private void ShowEstimatedLayout(boolean show)
	{
		LinearLayout layout = (LinearLayout) orderView.findViewById(R.id.go_layout_customize3_preamount);
		if (show)
		{
			if (layout != null)
			{
				layout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (layout != null)
			{
				layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * BigDecimal avoids float rounding, and stripTrailingZeros drops padding, so 9.95 + 0.05 gives
	 * "10" rather than "10.00".
	 */
	private String addPrice(String price, String tick)
	{
		BigDecimal v1 = new BigDecimal(price);
		BigDecimal v2 = new BigDecimal(tick);
		BigDecimal result = v1.add(v2);
		return result.stripTrailingZeros().toPlainString();
	}

	/**
	 * Looks up the tick for the current price input and shows it as the price step.
	 */
	private String changeTickValue()
	{
		String price;
		price = priceInput.getText().toString();
		String tick = getTick(price, GItem);
		orderPriceIntervalTextView.setText(tick);
		return tick;
	}

	/**
	 * AON and GTC controls appear only in show mode four, mode 1, on the US market. The
	 * DO_NOT_NEED_AON setting hides the AON choice while GTC stays visible.
	 */
	private void checkAonAndGTC()
	{

		if (go.getCustomizeFourShowMode() == 1 && isUSMark())
		{
			orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.VISIBLE);

			TextView tv = (TextView) orderView.findViewById(R.id.go_tv_gtc_date);
			setDefaultGtcDate(tv);
			tv.setOnClickListener(listen_gtc_date);

			// 設定檔可關閉有限整筆成交
			String doNotNeedAon = CommonUtility.getConfigProperties(getActivity()).getProperty("DO_NOT_NEED_AON");
			// needaon is false only when the setting is Y or y. An empty or missing value keeps
			// AON.
			boolean needaon = !(!TextUtils.isEmpty(doNotNeedAon) && doNotNeedAon.equalsIgnoreCase("Y"));
			if (needaon)
			{
				setupAonView(true);
				enableAONMode = true;
			}
			else
			{
				setupAonView(false);
				enableAONMode = false;
			}
		}
		else
		{
			orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.GONE);
			orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.GONE);
			enableAONMode = false;
		}
	}

	/**
	 * Checks run in order and the first failure shows its alert and returns false: item loaded,
	 * code tag set, price plain and non-zero, volume set and a multiple of the unit, currency
	 * chosen, side chosen, AON minimum met, and a certificate present when CA is needed.
	 */
	private boolean checkInput()
	{
		String priceText = priceInput.getText().toString().trim();

		if (GItem == null)
		{
			showAlert(ACCInfo.getMessage("GO_NO_GITEM"));
			return false;
		}

		if (itemIdInput.getTag() != null)
		{
			String newVal = itemIdInput.getTag().toString();
			if (newVal == null || newVal.equals(""))
			{
				showAlert(ACCInfo.getMessage("GO_GITEM_W"));
				return false;
			}
		}
		else
		{
			showAlert(ACCInfo.getMessage("GO_GITEM_W"));
			return false;
		}

		if (priceText.equals("") || priceText.equals("0"))
		{
			showAlert(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		}

		// Only unsigned digits with an optional decimal part pass here, so a minus sign rejected
		// by this check never reaches the order.
		if(!priceText.matches("^\\d+(\\.\\d+)?$")) {
			showAlert(ACCInfo.getMessage("GO_PRICE_FORMAT_ERROR"));
			return false;
		}

		String qtyText = quantityInput.getText().toString().trim();
		if (qtyText.equals("") || qtyText.equals("0"))
		{
			showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		}

		try
		{
			// With unit 100, a volume of 250 leaves remainder 50 and is rejected. If the unit or
			// volume fails to parse, the catch below skips the unit checks.
			int tradeUnit = new BigDecimal(GItem.TRADEUNIT).intValue();
			if (Integer.parseInt(qtyText) < tradeUnit)
			{
				showAlert(accInfo.getMessage("GO_ORDER_UNIT_FAILED", GItem.TRADEUNIT));
				return false;
			}
			else
			{
				BigDecimal bgTradeUnit = new BigDecimal(GItem.TRADEUNIT);
				BigDecimal bgQueryQty = new BigDecimal(qtyText);
				if (bgQueryQty.remainder(bgTradeUnit).floatValue() != 0)
				{
					showAlert(accInfo.getMessage("GO_ORDER_UNIT_FAILED", GItem.TRADEUNIT));
					return false;
				}
			}
		}
		catch (Exception e)
		{
		}

		String[] tcurr = tpParameters.getTCURR_SHOW();

		if (tcurr != null && go.getCustomizeThreeShowMode() == 1)
		{
			if (CURR1_SHOW.getText().toString().equals(""))
			{
				showAlert(ACCInfo.getMessage("O_CURR_EMPTY"));
				return false;
			}
		}

		if (go.getCurrencySelectMode() == 0)
		{
			// 幣別
			RadioGroup g_rg_curr = (RadioGroup) orderView.findViewById(R.id.go_SRG_currency);
			int currId = g_rg_curr.getCheckedRadioButtonId();
			if (currId == -1)
			{
				showAlert(ACCInfo.getMessage("GO_NO_CURR"));
				return false;
			}
		}

		// 買賣別
		RadioButton rb_buy = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
		RadioButton rb_sell = (RadioButton) orderView.findViewById(R.id.g_rb_sell);

		if (!rb_buy.isChecked() && !rb_sell.isChecked())
		{
			// 請選擇買或賣
			showAlert(ACCInfo.getMessage("請選擇買賣別!!"));
			return false;
		}

		//判斷交易數量是否達到有限整筆成交的最低限制
		if (go.getCustomizeFourShowMode() == 1 && isAON)
		{
			// The AON minimum is the first element of the AON_LIMIT finance item. 0 or an
			// unparsable value means no minimum.
			int aonMinQty = 0;
			
			if (null != tpLibAdapter.TLHelper.getFinanceItem("AON_LIMIT"))
			{
				String[] aonLimits = (String[]) tpLibAdapter.TLHelper.getFinanceItem("AON_LIMIT");
				
				try {
					aonMinQty = Integer.parseInt(aonLimits[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (aonMinQty > 0 && (Integer.parseInt(qtyText) < aonMinQty))
				{
					showAlert(accInfo.getMessage("GO_ORDER_AMOUNT_UNDER_AON_LIMIT", aonLimits[0]));
					return false;
				}
			}
		}
		
		boolean result = true;
		
		// 是否需要 Ca
		if (userInfo.getSelectGCUserDetailInfo().isNeedCA())
		{
			// Without a stored certificate serial the result stays false, so the order stops.
			// Depending on REDIRECT_CAAPPLY it either starts a CA status check through the login
			// callback or offers the certificate download.
			result = CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), userInfo.getID());
			
			if (!result)
			{
				String redirectCAstatus = null;
				
				if (true == tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
				{
					redirectCAstatus = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
				}
				
				if (redirectCAstatus != null && redirectCAstatus.equals("Y"))
				{
					TPLoginInfo loginInfo = new TPLoginInfo();
					loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
					loginInfo.TimeMargin = CommonUtility.getMargin();
					loginInfo.PhoneModel = PhoneInfo.model;
					loginInfo.PhoneIMEI = PhoneInfo.imei;
					
					TPLoginCallback task = new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper);
					task.checkCAStatus();
				}
				else
				{
					showDownloadCADialog();
				}
			}
		}
		
		return result;
	}

	/**
	 * Loads the saved currency priority for this product and market from a file named product ID +
	 * MARKET + "CURRSET", split on @. For example "HKD@USD" fills slots one and two and leaves
	 * slot three as it was.
	 */
	private void checkMARKLIST()
	{
		// 檢查是否有已儲存的幣別設定檔
		boolean hasmark = false;
		// The file is read when there is no preset data, or when doData set SaveCurr.
		if (spareNames == null || SaveCurr)
		{
			hasmark = true;
		}

		if (hasmark && IOUtility.checkFileExist(getActivity(), ACCInfo.getInstance().getTPProdID() + MARKET + "CURRSET"))
		{
			byte[] markets = CommonUtility.loadFile(getActivity(), ACCInfo.getInstance().getTPProdID() + MARKET + "CURRSET");
			String marketsCurr = CommonUtility.readString(markets, 0, markets.length);
			String[] markCurrParts = marketsCurr.split("@");
			for (int i = 0; i < markCurrParts.length; i++)
			{
				if (i == 0)
				{
					CURR1_SHOW.setText(markCurrParts[i]);
				}
				else if (i == 1)
				{
					CURR2_SHOW.setText(markCurrParts[i]);
				}
				else if (i == 2)
				{
					CURR3_SHOW.setText(markCurrParts[i]);
				}
			}
		}
	}

	/**
	 * True when price is an exact multiple of tick, for example 10.05 with tick 0.05 gives true
	 * and 10.03 gives remainder 0.03, so false.
	 */
	private boolean checkPriceMatchTick(String price,String tick)
	{
		BigDecimal v1 = new BigDecimal(price);
		BigDecimal v2 = new BigDecimal(tick);

		BigDecimal result = v1.remainder(v2).stripTrailingZeros();
		return result.doubleValue() == 0.0;
	}

	/**
	 * Resets the quote labels and inputs, optionally restores the default side and volume from
	 * orderBox, stops pushes, and nulls stockItem and GItem so checkInput rejects an order until a
	 * new item is searched.
	 */
	private void clearViewData()
	{
		Logger.debug("clearViewData");
		boolean useBuySellInit = false;
		
		if (orderSetupEnabled && orderBox.isEnableDefaultBS())
		{
			useBuySellInit = true;
		}
		
		String volume = "";
		if (orderSetupEnabled && orderBox.isEnableGoDefaultVol())
		{
			volume = orderBox.getGODefaultVol();
		}
		
		if (useBuySellInit)
		{
			// orderBox counts sides one higher than SetupDefBS, hence the -1.
			SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
		}

		TV_YClose.setText("--");
		TV_YClose.setTextColor(Color.WHITE);
		if (null != TV_YCloseDate)
		{
			TV_YCloseDate.setText("----");
			TV_YCloseDate.setTextColor(Color.WHITE);
		}
		if (null != TV_NowPrice)
		{
			TV_NowPrice.setText("--");
		}
		if (null != TV_Buy)
		{
			TV_Buy.setText("--");
			TV_Buy.setTextColor(Color.WHITE);
		}
		if (null != TV_Sell)
		{
			TV_Sell.setText("--");
			TV_Sell.setTextColor(Color.WHITE);
		}
		if (null != TV_Deal)
		{
			TV_Deal.setText("--");
			TV_Deal.setTextColor(Color.WHITE);
		}

		itemIdInput.setText("");
		priceInput.setText("");
		quantityInput.setText(volume);
		
		if (null != bestQuote)
		{
			bestQuote.clearUpData();
		}

		if (enableBestBidAskView)
		{
			stopPush();
		}
		
		stockItem = null;
		GItem = null;
	}

	/**
	 * Without an item the price steps down by 0.01, for example 1.00 becomes "0.99". With an item,
	 * a price above the first tick loses the downward tick from TickInfoUtil; otherwise the price
	 * becomes that first tick. boundaryMode, a base-class field, is set to 2 here and to 1 in
	 * increasePriceTick.
	 */
	private String decreasePriceTick()
	{
		String oldValue = priceInput.getText().toString().trim();
		String newValue = oldValue;
		float minTickValue;
		String minTick;
		if (GItem == null)
			minTick = "0.01";
		else
			minTick = GItem.tickInfoGroup.get(0).tick; // 最小跳動單位

		minTickValue = Float.parseFloat(minTick);

		if (!oldValue.equals("") && GItem != null)
		{
			if (new BigDecimal(oldValue).floatValue() > minTickValue)
			{
				if (GItem != null)
				{
					TickInfoUtil tickUtil = TickInfoUtil.getInstance();
					newValue = subtractPrice(oldValue, tickUtil.getGOTick(oldValue, GItem, -1, isUSMark(), accInfo.getTPProdID().equals("CBS")));
					minTick = tickUtil.getGOTick(oldValue, GItem, -1, isUSMark(), accInfo.getTPProdID().equals("CBS"));
				}
				else
					newValue = subtractPrice(oldValue, minTick);
			}
			else
			{
				newValue = minTick;
			}
			orderPriceIntervalTextView.setText(minTick);
			boundaryMode = 2;
		}
		else
		{
			if (GItem == null && !oldValue.equals(""))
			{
				newValue = subtractPrice(oldValue, minTick);
				boundaryMode = 2;
			}
		}

		return newValue;
	}

	private void displayDratetoQuoteView(boolean display)
	{
		// Shows or hides the whole live-quote block with its deal, bid and ask labels.
		View dratetoQuoteView = orderView.findViewById(R.id.go_layout_nowprice_all);
		if (display)
		{
			dratetoQuoteView.setVisibility(View.VISIBLE);
		}
		else
		{
			dratetoQuoteView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the confirmation text in one of three styles. Style 2 discards the market and account
	 * lines already added and uses its own order. exname and currname must already be set by
	 * buildTradeInfo.
	 */
	private String getConfirmText()
	{
		StringBuffer sb = new StringBuffer();

		// Fills the header view with the account details before the order lines are composed.
		showAccountInfo(headerView);
		sb.append("市場：" + exname + "\n");

		if (tpParameters.getCURRACC_SHOW() != null)
		{
			sb.append("專戶別：" + currname + "\n");
		}

		if (go.getConfirmViewStyle() == 1)
		{
			sb.append("商品：" + tradeInfo.getText_Stock());
			sb.append("\n買賣：" + tradeInfo.getText_BS());
			sb.append("\n幣別：" + tradeInfo.getText_TCURR());
			sb.append("\n價格：" + tradeInfo.getText_Price());
			sb.append("\n數量：" + tradeInfo.getText_Vol() + "股");
		}
		else if (go.getConfirmViewStyle() == 2)
		{
			// 此樣式不含前述市場與專戶資訊
			sb.setLength(0);
			Spinner spCurr = (Spinner) orderView.findViewById(R.id.go_sp_curr);
			// The currency label comes from MARK_CURR at the go_sp_curr spinner position, so that
			// array must be as long as the spinner.
			String curr = tpParameters.getMARK_CURR()[spCurr.getSelectedItemPosition()];

			sb.append("買賣：" + tradeInfo.getText_BS() + "\n");
			sb.append("市場：" + exname + "\n");
			sb.append("股名：" + tradeInfo.getStockID() + " " + tradeInfo.getText_Stock() + "\n");
			sb.append("價格：" + curr + " " + tradeInfo.getText_Price() + "\n");
			sb.append("股數：" + tradeInfo.getText_Vol() + "股\n");
			sb.append("幣別：" + tradeInfo.getTCURR() + " " + tradeInfo.getText_TCURR() + "\n");
		}
		else
		{
			sb.append("商品：" + tradeInfo.getText_Stock());
			sb.append("\n買賣：" + tradeInfo.getText_BS());
			sb.append("\n價格：" + tradeInfo.getText_Price());
			sb.append("\n股數：" + tradeInfo.getText_Vol() + "股");

			// 匯差切換顯示
			if (go.getCustomizeThreeShowMode() == 1)
			{
				StringBuffer SHOWCURRINFO = new StringBuffer();
				if (!CURR1_SHOW.getText().toString().equals("--") && !CURR1_SHOW.getText().toString().equals(""))
				{
					SHOWCURRINFO.append("1." + CURR1_SHOW.getText().toString() + " ");
				}
				if (!CURR2_SHOW.getText().toString().equals("--") && !CURR2_SHOW.getText().toString().equals(""))
				{
					SHOWCURRINFO.append("2." + CURR2_SHOW.getText().toString() + " ");
				}
				if (!CURR3_SHOW.getText().toString().equals("--") && !CURR3_SHOW.getText().toString().equals(""))
				{
					SHOWCURRINFO.append("3." + CURR3_SHOW.getText().toString() + " ");
				}
				sb.append("\n扣款幣別：" + SHOWCURRINFO.toString());
			}
		}

		if (go.getCustomizeFourShowMode() == 1 && enableAONMode)
		{
			sb.append("\n類別：").append(isAON ? "限定整筆成交(AON)" : "接受部分成交(ANY)");
			if (tradeInfo.getGTC() != null && tradeInfo.getGTC().equals("Y"))
			{
				sb.append("\nGTC長效單截止日：").append(tradeInfo.getGTCDATE());
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the first CURRNAME_USED index whose name contains the fragment, or -1 when nothing
	 * matches or no item is loaded.
	 */
	private int getCurrIndex(String name)
	{
		if (GItem != null)
		{
			if (GItem.CURRNAME_USED != null)
			{
				for (int i = 0; i < GItem.CURRNAME_USED.length; i++)
				{
					if (GItem.CURRNAME_USED[i].contains(name))
					{
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * An eight-character system date gets slashes after the year and month. Any other length is
	 * returned as it is.
	 */
	private String getCurrentDateString()
	{
		String DateStr = PhoneUtility.getSystemDate("yyyyMMdd");
		if (DateStr.length() == 8)
		{
			DateStr = DateStr.substring(0, 4) + "/" + DateStr.substring(4, 6) + "/" + DateStr.substring(6, 8);
		}
		return DateStr;
	}

	/**
	 * Reads the GTC month limit from the GO_GTC_DATE_LIMIT message. If it does not parse, one
	 * product ID falls back to six months and the rest to 0, meaning no limit.
	 */
	private int getDefaultExpiryMonth()
	{
		ACCInfo.getInstance();
		String str = ACCInfo.getMessage("GO_GTC_DATE_LIMIT");

		int defaultMonth = (accInfo.getTPProdID().equals("SNP")) ? 6 : 0; // SNP 預設六個月
		try
		{
			defaultMonth = Integer.parseInt(str);
		}
		catch (Exception e)
		{
		}

		return defaultMonth;
	}

	/**
	 * Sends the item search for MARKET and the code. The reply comes back as W6600, and the
	 * telegram is kept in lastCommand for a later replay.
	 */
	private void getGOItemData(String GItemCode)
	{
		showProgressDialog("商品資料查詢中...");
		String cmd = TPTelegram.searchGOItem(userInfo, GoTrade.MARKET, GItemCode, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin());
		unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), cmd, this);
		lastCommand = cmd;
	}

	private String getOverDateString(int expiryMonth)
	{
		return DateUtility.formatDate("yyyy/MM/dd", DateUtility.after(expiryMonth));
	}

	/**
	 * Returns the push server for the current market only when that market's quote type is "1".
	 * Otherwise it returns empty, and sendPush skips registration.
	 */
	private String getPushServerType()
	{
		// 判斷這是哪個市場的商品、是否是延遲報價
		String market = "";
		if (isHKMark())
		{
			if (!CommonInfo.HKType.equals("1"))
				return market;
			market = "HKP";
		}
		else if (isUSMark())
		{
			if (!CommonInfo.USType.equals("1"))
				return market;
			market = "USP";
		}
		else if (isCNMark())
		{
			if (!CommonInfo.CNType.equals("1"))
				return market;
			market = "SSP";
		}

		return market;
	}

	/**
	 * Requests a quote snapshot from the given server. The reply arrives in callback as GETSTK.
	 */
	private void getStkData(String id, String market)
	{
		showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
		unsetValue = PublishTelegram.getInstance().send(market, FunctionTelegram.getInstance().getGOSTK(id), this);

	}

	private String getTick(String price, GOItem item)
	{
		return TickInfoUtil.getInstance().getGOTick(price, item, 0);
	}

	/**
	 * The fee is amount × rate, raised to min_fee when lower. An empty rate or minimum means no
	 * fee, "0".
	 */
	private String getTotalTax(int digit, String buyprice, String handling_fee, String min_fee)
	{
		if (handling_fee.equals("") || min_fee.equals(""))
		{
			return "0";
		}
		else
		{
			String fee_str = tradeUtility.Math_Mult(digit, buyprice, handling_fee);
			if (tradeUtility.formatStrFloat(fee_str) < tradeUtility.formatStrFloat(min_fee))
			{
				fee_str = min_fee;
			}
			return fee_str;
		}
	}

	/**
	 * Converts an amount by finding a CURR_DATA entry containing "final,section," and dividing by
	 * the text left after removing that prefix. A rate such as ".25" becomes "0.25". Equal
	 * currencies return the input untouched. If no entry matches, the input is only truncated.
	 */
	private String getTransPrice(int digit, String currency_section, String currency_final, String priceInput, boolean Deci)
	{
		if (currency_section.equals(currency_final))
		{
			return priceInput;
		}
		else
		{
			String currvalue;
			String price = priceInput;
			// 就先比對商品 GItem.CURR 和目標幣別 為哪邊的匯率
			String ForeignCur_temp = currency_final + "," + currency_section + ",";

			for (int i = 0; i < GItem.CURR_DATA.length; i++)
			{
				if (GItem.CURR_DATA[i].contains(ForeignCur_temp))
				{
					// 取出對應的匯率
					currvalue = GItem.CURR_DATA[i].replace(ForeignCur_temp, "");
					if (currvalue.indexOf(".") == 0)
					{
						currvalue = "0" + currvalue;
					}
					// 找到匯率之後
					price = tradeUtility.Math_Div_Zero(digit, priceInput, currvalue); // 交易幣別

					break;
				}
			}
			// 轉換完成後 在進行小數點位數處理
			if (Deci)
			{
				// 取整數
				price = tradeUtility.formatStrFloat_Down(0, price);
			}
			else
			{
				// 小數點4位
				price = tradeUtility.formatStrFloat_Down(4, price);
			}
			return price;
		}
	}

	/**
	 * Steps the price up. Unlike decreasePriceTick it uses >=, so a price equal to the first tick
	 * is stepped up instead of held. Without an item, 1.00 becomes "1.01".
	 */
	private String increasePriceTick()
	{
		String oldValue = priceInput.getText().toString().trim();
		String newValue = oldValue;
		float minTickValue;
		String minTick;
		if (GItem == null)
			minTick = "0.01";
		else
			minTick = GItem.tickInfoGroup.get(0).tick;

		minTickValue = Float.parseFloat(minTick);

		if (!oldValue.equals("") && GItem != null)
		{
			if (new BigDecimal(oldValue).floatValue() >= minTickValue)
			{
				TickInfoUtil tickUtil = TickInfoUtil.getInstance();
				newValue = addPrice(oldValue, tickUtil.getGOTick(oldValue, GItem, 1, isUSMark(), accInfo.getTPProdID().equals("CBS")));
				minTick = tickUtil.getGOTick(oldValue, GItem, 1, isUSMark(), accInfo.getTPProdID().equals("CBS"));
			}
			else
			{
				newValue = minTick;
			}
			orderPriceIntervalTextView.setText(minTick);
			boundaryMode = 1;
		}
		else
		{
			if (GItem == null && !oldValue.equals(""))
			{
				newValue = addPrice(oldValue, minTick);
				boundaryMode = 1;
			}
		}
		return newValue;
	}

	// 改變幣別顯示
	private void initCurrShow(int item)
	{
		// Position 0 resets the priority to HKD and position 1 to USD, with "--" in the other two
		// slots. Other positions leave the slots unchanged.
		if (item == 0)
		{
			CURR1_SHOW.setText("HKD");
			CURR2_SHOW.setText("--");
			CURR3_SHOW.setText("--");
		}
		else if (item == 1)
		{
			CURR1_SHOW.setText("USD");
			CURR2_SHOW.setText("--");
			CURR3_SHOW.setText("--");
		}
	}

	/**
	 * Sets up the configured layout variants. setMarket and setupCurrencyAccount run first, then
	 * the price, volume and step widgets are bound. onCreateView attaches listeners to those
	 * widgets afterwards, so this must run before it does.
	 */
	private void initCustomizedView()
	{
		View layout = null;

		setMarket();
		setupCurrencyAccount();

		// 1.市場及幣別
		if (go.getCurrencySelectMode() == 0)
		{
			// Mode 0 uses the separate currency radio group, so there is no account-type spinner.
			accountSpinner = null;
			// 開啟幣別選擇功能
			orderView.findViewById(R.id.go_layout_currency).setVisibility(View.VISIBLE);
		}
		else if (go.getCurrencySelectMode() == 1)
		{
			// 幣別跟市場選項是連動的
			orderView.findViewById(R.id.go_layout_currency).setVisibility(View.GONE);
		}
		// 2.當前價格顯示模式，及昨收顯示模式
		if (go.getYCloseAndNowPriceShowMode() == 0)
		{
			// 當前價格顯示模式
			orderView.findViewById(R.id.go_layout_nowprice2).setVisibility(View.GONE);
			TV_NowPrice = null;
			// 昨收顯示模式 為 同一欄 時
			layout = orderView.findViewById(R.id.go_layout_nowprice1);
			layout.setVisibility(View.VISIBLE);
			TV_YClose = (TextView) layout.findViewById(R.id.go_nowprice1_TV_YCLOSE);
			TV_YCloseDate = (TextView) layout.findViewById(R.id.go_nowprice1_TV_YCLOSE_DATE);
		}
		else if (go.getYCloseAndNowPriceShowMode() == 1)
		{
			orderView.findViewById(R.id.go_layout_nowprice1).setVisibility(View.GONE);
			TV_YCloseDate = null;
			layout = orderView.findViewById(R.id.go_layout_nowprice2);

			layout.setVisibility(View.VISIBLE);
			TV_YClose = (TextView) layout.findViewById(R.id.go_nowprice2_TV_YCLOSE);
			TV_NowPrice = (TextView) layout.findViewById(R.id.go_nowprice2_TV_NOWPRICE);
		}
		else if (go.getYCloseAndNowPriceShowMode() == 2)
		{
			orderView.findViewById(R.id.go_layout_nowprice2).setVisibility(View.GONE);
			TV_NowPrice = null;
			layout = orderView.findViewById(R.id.go_layout_nowprice1);
			layout.setVisibility(View.VISIBLE);
			TV_YClose = (TextView) layout.findViewById(R.id.go_nowprice1_TV_YCLOSE);
			TV_YCloseDate = (TextView) layout.findViewById(R.id.go_nowprice1_TV_YCLOSE_DATE);
			setDratetoQuoteView(false);
		}

		// Mode 1 uses the other price layout, which has its own title.
		if (go.getYCloseAndNowPriceShowMode() != 1)
		{
			TextView yCloseTitle = (TextView) orderView.findViewById(R.id.go_nowprice1_yclose_price_title);
			yCloseTitle.setText(messageProperties.getProperty("GO_YCLOSE_TITLE", "收盤價"));
		}

		// 3.委託價量呈現模式，及上下限呈現
		if (go.getVolAndPriceOrderMode() == 0)
		{
			// 股數及價格垂直呈現
			orderView.findViewById(R.id.go_layout_price2).setVisibility(View.GONE);
			orderView.findViewById(R.id.go_layout_price1).setVisibility(View.VISIBLE);

			layout = orderView.findViewById(R.id.go_layout_price1);
			View layout2 = orderView.findViewById(R.id.go_layout_vol);

			orderPriceDecreaseButtom = (ImageButton) layout.findViewById(R.id.Price_Dec);
			priceInput = (EditText) layout.findViewById(R.id.ET_Price);
			orderPriceIncreaseButtom = (ImageButton) layout.findViewById(R.id.Price_In);
			orderPriceIntervalTextView = (TextView) layout.findViewById(R.id.TV_PRICE_INTERVAL);

			orderVolDecreaseButtom = (ImageButton) layout2.findViewById(R.id.IV_VOL_DEC);
			quantityInput = (EditText) layout2.findViewById(R.id.ET_VOL);
			orderVolIncreaseButtom = (ImageButton) layout2.findViewById(R.id.IV_VOL_ADD);
			orderVolIntervalTextView = (TextView) layout2.findViewById(R.id.TV_UNIT_INTERVAL);

		}
		else if (go.getVolAndPriceOrderMode() == 1)
		{
			// 並排
			orderView.findViewById(R.id.go_layout_price1).setVisibility(View.GONE);

			layout = orderView.findViewById(R.id.go_layout_price2);
			View layout2 = orderView.findViewById(R.id.go_layout_vol);

			orderPriceDecreaseButtom = (ImageButton) layout.findViewById(R.id.Price_Dec2);
			priceInput = (EditText) layout.findViewById(R.id.ET_Price2);
			orderPriceIncreaseButtom = (ImageButton) layout.findViewById(R.id.Price_In2);
			orderPriceIntervalTextView = (TextView) layout.findViewById(R.id.TV_PRICE_INTERVAL2);

			orderVolDecreaseButtom = (ImageButton) layout2.findViewById(R.id.IV_VOL_DEC);
			quantityInput = (EditText) layout2.findViewById(R.id.ET_VOL);
			orderVolIncreaseButtom = (ImageButton) layout2.findViewById(R.id.IV_VOL_ADD);
			orderVolIntervalTextView = (TextView) layout2.findViewById(R.id.TV_UNIT_INTERVAL);

		}

		// 4.查詢餘額與庫存按鈕
		if (go.getCustomizeOneShowMode() == 0)
		{
			orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.GONE);
		}
		else if (go.getCustomizeOneShowMode() == 1)
		{
			orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.VISIBLE);
			find_balance = (Button) orderView.findViewById(R.id.go_customize1_find_balance);
			find_in_stock = (Button) orderView.findViewById(R.id.go_customize1_find_in_stock);
			find_balance.setOnClickListener(btn_balance);
			find_in_stock.setOnClickListener(btn_stock);
		}

		// 5.下單時候選擇幣種
		if (go.getCustomizeTwoShowMode() == 0)
		{
			orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.GONE);
		}
		else if (go.getCustomizeTwoShowMode() == 1)
		{
			orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.VISIBLE);

			SP_CURR_ESTIMATED = (Spinner) orderView.findViewById(R.id.go_sp_curr);// 找出視窗

			// Without a configured list the spinner starts with four fixed names. setItemView
			// replaces the adapter with the item's own currency names.
			String[] currList = null;
			if (tpParameters.getTCURR_SHOW() != null)
			{
				currList = tpParameters.getTCURR_SHOW();
			}
			else
			{
				currList = new String[]
				{ "港幣", "美金", "日元", "人民幣" };
			}
			ArrayAdapter<String> adapter = setupAdapter(currList);
			SP_CURR_ESTIMATED.setAdapter(adapter); // 匯入選項陣列
			SP_CURR_ESTIMATED.setSelection(0); // 預設選取第一項
			SP_CURR_ESTIMATED.setOnItemSelectedListener(listenr_estimated);// 選取後更新預估金額
		}
		// 6.幣別切換及預估金額呈現
		if (go.getCustomizeThreeShowMode() == 0)
		{
			orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
		}
		else if (go.getCustomizeThreeShowMode() == 1)
		{
			layout = orderView.findViewById(R.id.go_layout_customize3_currency_description);
			layout.setVisibility(View.VISIBLE);

			CURR1_SHOW = (TextView) orderView.findViewById(R.id.tv_curr_show1);
			CURR2_SHOW = (TextView) orderView.findViewById(R.id.tv_curr_show2);
			CURR3_SHOW = (TextView) orderView.findViewById(R.id.tv_curr_show3);
			initCurrShow(0);
			currencyDescriptionButton = (ImageView) layout.findViewById(R.id.go_currency_setting);
			currencyDescriptionButton.setVisibility(View.VISIBLE);
			currencyDescriptionButton.setOnClickListener(btn_setup_curr);

		}
		else if (go.getCustomizeThreeShowMode() == 2)
		{
			orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
			TV_ESTIMATED1 = (TextView) orderView.findViewById(R.id.go_tv_preamount1);// 投資金額
			TV_ESTIMATED2 = (TextView) orderView.findViewById(R.id.go_tv_preamount2);// 匯算金額
		}

		// Must run after the layouts are chosen, because it shows or hides the AON and GTC rows
		// for the current market.
		checkAonAndGTC();
	}

	private boolean isBestBidAskEnable()
	{
		// && binds tighter than ||, so this is HK with HK real-time, or US with US real-time, or
		// CN with CN real-time.
		return isHKMark() && CommonInfo.isHKSTKRealTime() || isUSMark() && CommonInfo.isUSSTKRealTime() || isCNMark()
				&& CommonInfo.isCNSTKRealTime();
	}

	private boolean isCNMark()
	{
		// Market code under key "07", falling back to "08". The current market matches only if
		// MARKET equals it.
		String CNMarket = TPParameters.getInstance().getMarkCode("07");
		if (TextUtils.isEmpty(CNMarket))
		{
			CNMarket = TPParameters.getInstance().getMarkCode("08");
		}
		if (CNMarket == null)
		{
			return false;
		}

		return MARKET.equals(CNMarket);
	}

	private boolean isHKMark()
	{
		// An empty code means HK is not configured, so no market matches.
		String HKMarket = TPParameters.getInstance().getMarkCode("09");

		if (TextUtils.isEmpty(HKMarket))
		{
			return false;
		}

		return MARKET.equals(HKMarket);
	}

	// 檢查目前市場是否可交易
	private boolean isTradable()
	{
		// The market is tradable if any value in the mark group equals MARKET. A null or empty
		// group gives false, and doConfirm then shows the reject alert.
		boolean result = false;
		HashMap<?, ?> map = tpParameters.getMarkGroup();
		if(map == null || map.isEmpty()) {
			return result;
		}
		
		for (Map.Entry<?, ?> entry : map.entrySet())
		{
			Object value = entry.getValue();
			if (MARKET.equals(value))
			{
				result = true;
				break;
			}
		}

		return result;
	}

	private boolean isUSMark()
	{
		String USMarket;
		// Tries keys "11", "12" and "13" in order and uses the first non-empty code.
		USMarket = TPParameters.getInstance().getMarkCode("11");
		if (TextUtils.isEmpty(USMarket))
		{
			USMarket = TPParameters.getInstance().getMarkCode("12");
		}
		if (TextUtils.isEmpty(USMarket))
		{
			USMarket = TPParameters.getInstance().getMarkCode("13");
		}

		if (USMarket == null)
		{
			return false;
		}

		return MARKET.equals(USMarket);
	}

	private Spinner obtainAndSetupMarketSpinner(boolean withCurrency)
	{
		Spinner spinner;
		
		// Shows one of two market rows and returns its spinner. The combined row also holds the
		// account-type spinner that setupCurrencyAccount binds.
		if (withCurrency)
		{
			orderView.findViewById(R.id.go_layout_market).setVisibility(View.GONE);
			orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.VISIBLE);

			spinner = (Spinner) orderView.findViewById(R.id.go_market_and_currency_market_text);
		}
		else
		{
			orderView.findViewById(R.id.go_layout_market).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);

			spinner = (Spinner) orderView.findViewById(R.id.go_market_market_text);
		}

		return spinner;
	}

	// 註冊即時報價
	private void sendPush(STKItem item)
	{
		// registrationId is a base-class field. An empty value here means the market is not
		// real-time, so nothing is registered and stopPush later skips deregistration.
		registrationId = getPushServerType();
		// 如果現在已為延遲報價，這邊不進行註冊
		if (TextUtils.isEmpty(registrationId))
		{
			return;
		}

		pushIdCode = item.code;

		// 進行Push註冊
		PublishTelegram.getInstance().register(registrationId, pushIdCode);

		// 註冊TelegramData的監聽
		if (!NetworkManager.getInstance().hasObserver(telegramObserver))
		{
			// The observer is added only if missing, so repeated sendPush calls do not deliver
			// each update twice.
			NetworkManager.getInstance().addObserver(telegramObserver);
		}
	}

	private void setDefaultCalendar(int expiryMonth)
	{
		// Starts from now and adds the month limit, so with no limit the default GTC date is
		// today.
		GTCcalendar = Calendar.getInstance();
		if (expiryMonth > 0)
		{
			GTCcalendar.add(Calendar.MONTH, expiryMonth);
		}
	}

	private void setDefaultGtcDate(TextView TvGtcDate)
	{
		int expiryMonth = getDefaultExpiryMonth();
		// The label starts at the latest allowed date, or today when there is no limit.
		String dateStr = (expiryMonth > 0) ? getOverDateString(expiryMonth) : getCurrentDateString();
		TvGtcDate.setText(dateStr);
	}

	/**
	 * Preset order data handed over before the view exists. onCreateView moves it into spareNames
	 * and clears it, so it is used once.
	 */
	private static String[] orderData;

	public static void setGoOrderData(String[] args)
	{
		orderData = args;
	}

	private void setInputEditorPrice()
	{
		try
		{
			// Uses the item's price unless it is missing or "0", otherwise the previous close,
			// truncated to four decimals. Any failure leaves the price empty.
			if (GItem.PRICE != null && GItem.PRICE.length() > 0 && !GItem.PRICE.equals("0"))
			{
				String price = tradeUtility.formatStrFloat_Down(4, GItem.PRICE);

				priceInput.setText(price);
			}
			else
			{
				String price = tradeUtility.formatStrFloat_Down(4, GItem.YCLOSE);
				priceInput.setText(price);
			}
		}
		catch (Exception e)
		{
			priceInput.setText("");
		}
	}

	/**
	 * Fills the form from GItem: code and name, close labels, volume, price and tick label. It
	 * then either requests a live quote or shows the item's own prices, and finally adjusts
	 * currency and side.
	 */
	private void setItemView()
	{

		int i_volunit; // 規格交易單位
		String MARK = "";
		if (GItem != null)
		{
			if (GItem.GSTOCKID != null)
			{
				itemIdInput.setText(GItem.GSTOCKID + " " + GItem.GSTOCKNAME);
				itemIdInput.setTag(GItem.GSTOCKID);
			}

			boolean needPush = false;

			// 介面要更新、重要資訊：交易對應行情、股票價格。
			if (go.getYCloseAndNowPriceShowMode() == 1)
			{
				// 此模式需顯示現價
				setupCurrentPrice(GItem, orderView);
			}
			// Item有商品資料就進行對應的動作
			setupYCloseView(GItem, (ViewGroup) orderView);
			((TextView) orderView.findViewById(R.id.TV_UNIT_INTERVAL)).setText(GItem.TRADEUNIT);

			// Without a preset volume in spareNames[DATA_VOL], the volume is one lot. For HK with a
			// default-volume setting it becomes lot × default, for example 100 × 3 = 300. A preset
			// volume is used once and then cleared.
			if (spareNames == null || spareNames.length <= 2 || spareNames[DATA_VOL].equals(""))
			{
				try
				{
					i_volunit = new BigDecimal(GItem.TRADEUNIT).intValue();
				}
				catch (Exception e)
				{
					i_volunit = 1;
					e.printStackTrace();
				}

				// 判斷設定是否開啟
				if (orderSetupEnabled && orderBox.isEnableGoDefaultVol())
				{
					quantityInput.setText(GItem.TRADEUNIT);
					// 港股以交易單位乘上預設張數
					if (isHKMark())
					{
						i_volunit *= TextUtils.isEmpty(orderBox.getGODefaultVol()) ? 1 : Integer.parseInt(orderBox.getGODefaultVol());
						quantityInput.setText(String.valueOf(i_volunit));
					}
					else
					{
						quantityInput.setText(orderBox.getGODefaultVol());
					}
				}
				else
				{
					quantityInput.setText(GItem.TRADEUNIT);
				}
			}
			else
			{
				quantityInput.setText(spareNames[DATA_VOL]);
				spareNames[DATA_VOL] = "";
			}

			setInputEditorPrice();
			// The step label comes from the tick table, else from JPOS. With neither, the price is
			// cleared because no valid step is known.
			if (GItem.hasTickInfo())
			{
				changeTickValue();
			}
			else if (!TextUtils.isEmpty(GItem.JPOS))
			{
				orderPriceIntervalTextView.setText(GItem.JPOS);
			}
			else
			{
				priceInput.setText("");
			}
			
			// An earlier priceWatcher is removed first, so each instrument load keeps one listener.
			priceInput.removeTextChangedListener(priceWatcher);
			priceInput.addTextChangedListener(priceWatcher);

			// A quote is needed when the item has a quote ID and its market's type is not "0".
			// Type "1" selects the live server and any other non-zero type selects the D-prefixed
			// one, for example HKType "2" gives "DHKQ".
			needPush = !TextUtils.isEmpty(GItem.dratetoQuoteID);
			String servername = "S";
			if (needPush)
			{
				// 再來判斷是否有即時推播金鑰
				if (isHKMark())
				{
					// 是否是即時報價？0:不使用 1:即時報價 2:延遲報價
					needPush &= !CommonInfo.HKType.equals("0");
					if (needPush)
					{
						servername = (CommonInfo.HKType.equals("1")) ? "HKQ" : "DHKQ";
					}
				}
				else if (isUSMark())
				{
					needPush &= !CommonInfo.USType.equals("0");
					if (needPush)
					{
						servername = (CommonInfo.USType.equals("1")) ? "USQ" : "DUSQ";
					}
				}
				else if (isCNMark())
				{
					needPush &= !CommonInfo.CNType.equals("0");
					if (needPush)
					{
						servername = (CommonInfo.CNType.equals("1")) ? "SSQ" : "DSSQ";
					}
				}
				else
				{
					needPush = false;
				}
			}

			setDratetoQuoteView(needPush);

			// With a quote, GETSTK later fills the prices and the tick table. Without one, both
			// are done now from the item itself.
			if (needPush)
			{
				getStkData(GItem.dratetoQuoteID, servername);
			}
			else
			{
				// 加入報價資訊
				setupCurrentPrice(GItem, orderView);
				setupYCloseView(GItem, (ViewGroup) orderView);
				MARK = GItem.MARKET;
				// 添加最小限價資訊
				if (null != stockItem && tpParameters.hasMark(stockItem.marketType))
				{
					MARK = stockItem.marketType;
				}
				TickInfoUtil.getInstance().addTickInfo(MARK, GItem.tickStr, TickType.asTickType(MARK));
				SetupPrePrice();
			}

			// The estimate spinner is rebuilt from the item's currency names so its positions line
			// up with CURRID_USED.
			if (go.getCustomizeTwoShowMode() == 1)
			{
				ArrayAdapter<String> adapter = setupAdapter(GItem.CURRNAME_USED);
				SP_CURR_ESTIMATED.setAdapter(adapter); // 匯入選項陣列
				SetupEstimatedText();
			}

			// setupBSByTType runs last and may force or disable a side chosen earlier.
			SetCurrSelect();
			setupBSByTType();
		}
	}

	private void setMarket()
	{
		// Both branches set market_list before the spinner is built from it, so spinner positions
		// index market_list and getMARK().
		if (tpParameters.getMARK_SHOW() != null)
			market_list = tpParameters.getMARK_SHOW();
		else
			market_list = new String[]
			{ "港股", "美股" };
		// 外掛市場與幣別並選
		if (go.getCurrencySelectMode() == 0)
		{
			// 市場與幣別分開
			marketSpinner = obtainAndSetupMarketSpinner(false);
			marketSpinner.setOnItemSelectedListener(ItemMarketSelect);
		}
		else if (go.getCurrencySelectMode() == 1)
		{
			// A new local listener named like the field is created here. The touch hook means only
			// selections the user makes after touching the spinner are handled.
			marketSpinner = obtainAndSetupMarketSpinner(true);
			ItemMarketCurrencySelect ItemMarketSelect = new ItemMarketCurrencySelect();
			marketSpinner.setOnTouchListener(ItemMarketSelect);
			marketSpinner.setOnItemSelectedListener(ItemMarketSelect);
		}
		else if (go.getCurrencySelectMode() == 2)
		{
			// 市場跟幣別是連動，但幣別仍可以有兩個
			boolean pass = tpParameters.getCURRACC() != null && tpParameters.getCURRACC().length > 0;
			// Mode 2 uses the combined row only when account types are configured, with the
			// matching listener. Otherwise it uses the simpler listener.
			marketSpinner = obtainAndSetupMarketSpinner(pass);

			if (pass)
			{
				// 市場跟幣別是連動，但幣別仍可以有兩個
				ItemMarketCurrencySelect ItemMarketSelect = new ItemMarketCurrencySelect();
				marketSpinner.setOnTouchListener(ItemMarketSelect);
				marketSpinner.setOnItemSelectedListener(ItemMarketSelect);
			}
			else
			{
				ItemMarketSelect2 ItemMarketSelect = new ItemMarketSelect2();
				marketSpinner.setOnTouchListener(ItemMarketSelect);
				marketSpinner.setOnItemSelectedListener(ItemMarketSelect);
			}
		}

		// The adapter is attached after the listener, so the initial selection event arrives while
		// touched is false and is ignored.
		ArrayAdapter<String> adapter = setupAdapter(market_list);
		marketSpinner.setAdapter(adapter);
	}
	
	private void setDratetoQuoteView(boolean needPush)
	{
		// Show mode 2 keeps the quote block visible even without pushes. The deal, bid and ask
		// views are bound only when the block is shown.
		needPush = (needPush || (go.getYCloseAndNowPriceShowMode() == 2));
		// 這些報價模式，一定要還原報價
		displayDratetoQuoteView(needPush);
		if (needPush)
		{
			TV_Deal = (TextView) orderView.findViewById(R.id.go_tv_deal);
			TV_Buy = (TextView) orderView.findViewById(R.id.go_tv_buy);
			TV_Sell = (TextView) orderView.findViewById(R.id.go_tv_sell);
		}
	}

	/**
	 * Colours the deal, bid and ask labels against the previous close. For a snapshot it also sets
	 * the time and close labels and picks the price input: preset DATA_PRICE once, then the
	 * orderBox default, then deal, then yClose, then the item's close. For example deal "0" with
	 * yClose "12.3" gives "12.3".
	 */
	private void setPrice(STKItem item, boolean isPush)
	{

		setupPriceTextAndColor(item.yClose, item.deal, TV_Deal);
		setupPriceTextAndColor(item.yClose, item.buy, TV_Buy);
		setupPriceTextAndColor(item.yClose, item.sell, TV_Sell);

		if (!isPush)
		{
			if (TV_YCloseDate != null)
			{
				String total = "";
				try
				{
					// Builds an HH:MM:SS-style time from the quote's parts. If any part is missing
					// the label is blank.
					total = item.hour.concat(":").concat(item.minute).concat(":").concat(item.second);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					total = "";
				}

				TV_YCloseDate.setTextColor(Color.WHITE);
				TV_YCloseDate.setText(total);

			}

			if (TV_YClose != null && !TextUtils.isEmpty(stockItem.yClose))
			{
				TV_YClose.setText(stockItem.yClose);
			}

			// 讓外面可以改變預設自動帶入價格的值，帶入一次後即清除
			if (spareNames != null && spareNames.length > 7 && !spareNames[DATA_PRICE].equals(""))
			{
				priceInput.setText(spareNames[DATA_PRICE]);
				spareNames[DATA_PRICE] = "";
			}
			else
			{
				// 價格框帶入方式

				if (orderSetupEnabled && orderBox.isEnableOrderBox())
				{
					if (item != null)
					{
						String price = tradeUtility.SetupDefaulePrice(item.deal, item.buy, item.sell, item.yClose, orderBox);

						priceInput.setText(price);
					}
					else
					{
						priceInput.setText("");
					}
				}
				else
				{
					if (item.deal == null || item.deal.equals("") || item.deal.equals("0"))
					{
						if (item.yClose == null || item.yClose.equals("") || item.yClose.equals("0"))
						{
							priceInput.setText(GItem.YCLOSE);
						}
						else
						{
							priceInput.setText(item.yClose);
						}
					}
					else
					{
						priceInput.setText(item.deal);
					}
				}
			}
		}
	}

	/**
	 * Empty body. SetupPrePrice keeps the seek bar in step with the price.
	 */
	private void setPriceSeekbar()
	{

	}

	/**
	 * Applies the values restored from saved state. Empty strings mean nothing was saved.
	 */
	private void setSaveDataView()
	{
		if (!savePrice.equals(""))
		{
			priceInput.setText(savePrice);
		}
		if (!saveVol.equals(""))
		{
			quantityInput.setText(saveVol);
		}
	}

	/**
	 * Shows the initial step labels and picks which customize-three panel is visible: none, the
	 * currency priority panel or the estimate panel.
	 */
	private void setValues()
	{
		// 設置當前顯示模式
		if (go.getYCloseAndNowPriceShowMode() == 0)
		{
			TV_NowPrice = null;
		}
		// 初始化往上與往下的間距

		orderPriceIntervalTextView.setText(String.valueOf(priceInterval));
		orderVolIntervalTextView.setText(String.valueOf(volInterval));

		if (go.getCustomizeThreeShowMode() == 0)
		{
			orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
			orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
		}
		else if (go.getCustomizeThreeShowMode() == 1)
		{
			orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
		}
		else if (go.getCustomizeThreeShowMode() == 2)
		{
			orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
			orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
		}

	}
	
	// 有限整筆成交
	private void setupAonView(final boolean show)
	{
		// Showing the panel preselects AON and sets isAON. The listener keeps isAON in step with
		// later picks, which checkInput and getConfirmText read.
		if(show)
		{
			if(!orderView.findViewById(R.id.go_layout_customize4_aon).isShown())
			{
				orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
			}
			
			RadioButton rb_aon = (RadioButton)orderView.findViewById(R.id.go_rb_aon);
			RadioButton rb_any = (RadioButton)orderView.findViewById(R.id.go_rb_any);
			
			rb_aon.setText(ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_AON"));
			rb_any.setText(ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_ANY"));
			
			rb_aon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			rb_any.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			
			final RadioGroup radiogroupAON = (RadioGroup)orderView.findViewById(R.id.go_rg_aon);

			radiogroupAON.check(R.id.go_rb_aon);
			radiogroupAON.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == R.id.go_rb_aon )
					{
						isAON = true;
					}
					else
					{
						isAON = false;
					}
				}
			});
			
			if(radiogroupAON.getCheckedRadioButtonId() == R.id.go_rb_aon)
			{
				isAON = true;
			}
			else
			{
				isAON = false;
			}
		}
		else
		{
			if(orderView.findViewById(R.id.go_layout_customize4_aon).isShown())
			{
				orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * TTYPE "BS" enables both sides. "B" or "S" forces that side and disables the other. Any other
	 * value disables both, so checkInput rejects the order for lack of a side.
	 */
	private void setupBSByTType()
	{
		RadioButton buyButton = (RadioButton) this.orderView.findViewById(R.id.g_rb_buy);
		RadioButton sellButton = (RadioButton) this.orderView.findViewById(R.id.g_rb_sell);

		if (GItem != null)
		{
			// BS買賣都還能進行操作
			if (GItem.TTYPE.equals("BS"))
			{
				buyButton.setEnabled(true);
				sellButton.setEnabled(true);
			}
			// BS只剩B所以只會允許啟動買入按鈕
			else if (GItem.TTYPE.equals("B"))
			{
				buyButton.setEnabled(true);
				buyButton.setChecked(true);
				sellButton.setEnabled(false);
				sellButton.setChecked(false);
			}
			// BS只剩S所以只會允許啟動賣出按鈕
			else if (GItem.TTYPE.equals("S"))
			{
				buyButton.setEnabled(false);
				buyButton.setChecked(false);
				sellButton.setEnabled(true);
				sellButton.setChecked(true);
			}
			// 不運行任何操作
			else
			{
				buyButton.setEnabled(false);
				buyButton.setChecked(false);
				sellButton.setEnabled(false);
				sellButton.setChecked(false);
			}
		}

	}

	/**
	 * The account-type spinner exists only when account types are configured and currency select
	 * mode is not 0. curracc_list is replaced so its positions match getCURRACC() in
	 * buildTradeInfo.
	 */
	private void setupCurrencyAccount()
	{
		accountSpinner = null;

		if (tpParameters.getCURRACC() != null && tpParameters.getCURRACC().length > 0 && go.getCurrencySelectMode() != 0)
		{
			accountSpinner = (Spinner) orderView.findViewById(R.id.go_market_and_currency_currency_text);

			String[] currencyList = null;
			if (tpParameters.getCURRACC_SHOW() != null)
			{
				currencyList = tpParameters.getCURRACC_SHOW();
			}
			else
			{
				currencyList = tpParameters.getCURRACC();
			}
			curracc_list = currencyList;
			ArrayAdapter<String> adapter = setupAdapter(currencyList);
			accountSpinner.setAdapter(adapter);
			accountSpinner.setSelection(0);
			accountSpinner.setOnItemSelectedListener(listenCurrAccSelect);
		}
	}

	// 設定目前股票價格
	private void setupCurrentPrice(GOItem item, View parent)
	{
		// A missing price shows "--". A price of only zeros such as "0.000" also shows "--". Other
		// prices are truncated to four decimals.
		String price;
		if (item.PRICE == null || item.PRICE.trim().equals(""))
		{
			if (TV_NowPrice != null)
				TV_NowPrice.setText("--");
			return;
		}
		else
		{
			if (item.PRICE.matches("^[0]+(\\.[0]+)?$"))
			{
				price = "--";
			}
			else
			{
				price = tradeUtility.formatStrFloat_Down(4, item.PRICE);
			}

			if (TV_NowPrice != null)
				TV_NowPrice.setText(price);
		}
	}

	/**
	 * Red when the price is above the previous close, green below, orange when equal. A missing
	 * close counts as 0, so any positive price shows red. For example close 10 and price 10.5 give
	 * red. A missing price shows " -- " in orange and adds no tap listener.
	 */
	private void setupPriceTextAndColor(String yClose, String dealPriceStr, TextView dealPriceTextView)
	{
		float yClosePrice = 0F;
		float dealPrice;

		try
		{
			if (yClose != null && !yClose.equals("") && !yClose.equals("0"))
			{
				yClosePrice = Float.parseFloat(yClose);
			}
		}
		catch (Exception e)
		{
			yClosePrice = 0F;
			e.printStackTrace();
		}

		if (dealPriceStr != null && !dealPriceStr.equals("") && !dealPriceStr.equals("0"))
		{
			dealPrice = 0F;
			try
			{
				dealPrice = Float.parseFloat(dealPriceStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (yClosePrice < dealPrice)
			{
				dealPriceTextView.setTextColor(Color.RED);
			}
			else if (yClosePrice > dealPrice)
			{
				dealPriceTextView.setTextColor(0xFF006600);
			}
			else
			{
				dealPriceTextView.setTextColor(0xFFFFA500);
			}
			dealPriceTextView.setText(dealPriceStr);// price
			dealPriceTextView.setOnClickListener(price_touch);
		}
		else
		{
			dealPriceTextView.setTextColor(0xFFFFA500);
			dealPriceTextView.setText(" -- ");
		}
	}

	private void setupYCloseView(GOItem item, ViewGroup parent)
	{
		String yClosePrice = "";
		yClosePrice = tradeUtility.formatStrFloat_Down(4, item.YCLOSE);

		// A close of "0" or "" is replaced by the GO_NO_YCLOSE message.
		if (item.YCLOSE.equals("0") || item.YCLOSE.equals(""))
		{
			yClosePrice = ACCInfo.getMessage("GO_NO_YCLOSE");
		}

		String yCloseDate;
		if (item.DATE == null || item.DATE.equals(""))
		{
			yCloseDate = "----";
		}
		else
		{
			yCloseDate = item.DATE;
			// An eight-character date gets slashes after the year and month. Other lengths are
			// shown as they are.
			if (yCloseDate.length() == 8)
			{
				yCloseDate = item.DATE.substring(0, 4) + "/" + item.DATE.substring(4, 6) + "/" + item.DATE.substring(6, 8);
			}
		}

		TV_YClose.setText(yClosePrice);

		// 設定昨收價格與日期，文字格式可能會因為呈現的模式差異變化
		if (go.getYCloseAndNowPriceShowMode() == 0)
		{
			TV_YCloseDate.setText(yCloseDate);
		}
		else if (go.getYCloseAndNowPriceShowMode() == 2)
		{
			TV_YCloseDate.setText(yCloseDate);
		}
	}

	private void showHideBest5()
	{
		// Recomputed on resume and on market change, because real-time availability differs by
		// market.
		enableBestBidAskView = isBestBidAskEnable();

		// 如果目前市場有即時報價
		if (!enableBestBidAskView)
		{
			bestFiveIcon.setVisibility(View.GONE);
		}
		else
		{
			bestFiveIcon.setVisibility(View.VISIBLE);
		}
	}
	
	private void startOrder()
	{
		// Reads the form into tradeInfo first. The confirmation text and later sending use this
		// object.
		tradeInfo = buildTradeInfo(orderView);

		LayoutInflater inflater = LayoutInflater.from(activity);
		headerView = inflater.inflate(R.layout.accounts_check, null);
		if (tradeInfo.getBS().trim().equals("B"))
		{
			headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
		}
		else if (tradeInfo.getBS().trim().equals("S"))
		{
			headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
		}
		((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

		// Fills in the currency text the confirmation shows: the checked radio in mode 0, or the
		// estimate spinner's name in customize-three mode 2.
		if (go.getCurrencySelectMode() == 0)
		{
			RadioButton rb = (RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT);
			if (rb.isChecked())
			{
				tradeInfo.setText_TCURR(rb.getText().toString());
			}
			else
			{
				rb = (RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT);
				if (rb.isChecked())
				{
					tradeInfo.setText_TCURR(rb.getText().toString());
				}
			}
		}
		else if (go.getCustomizeThreeShowMode() == 2)
		{
			Spinner spinner = (Spinner) orderView.findViewById(R.id.go_sp_curr);
			String selectedCurrencyName = spinner.getSelectedItem().toString();
			tradeInfo.setText_TCURR(selectedCurrencyName);
		}

		String confirmMsg = getConfirmText();
		TextView tvConfirm = ((TextView) headerView.findViewById(R.id.TV_Data));
		tvConfirm.setText(confirmMsg);

		LinearLayout ll = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);// callTitle
		ViewGroup vg = (ViewGroup) ll.getParent();
		// Removes the title row LinearLayout02 from the inflated header before it is used as the
		// dialog body.
		vg.removeView(ll);

		// With the order limit enabled and price × volume at or above the limit, the notice shows
		// first and its OK leads to the same confirmation.
		if (go.isOrderLimit() && CheckLimit())
		{
			ShowCurrLimit(headerView);
		}
		else
		{
			Order_Comfirm(headerView);
		}
	}

	private void stopPush()
	{
		// Deregisters with the values sendPush stored. An empty registrationId means nothing was
		// registered, so only the observer is removed.
		if (!TextUtils.isEmpty(registrationId))
		{
			PublishTelegram.getInstance().deregister(registrationId, pushIdCode);
		}

		if (NetworkManager.getInstance().hasObserver(telegramObserver))
		{
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
	}

	/**
	 * BigDecimal keeps decimal steps exact, for example 10 - 0.05 gives "9.95".
	 */
	private String subtractPrice(String price, String tick)
	{
		BigDecimal v1 = new BigDecimal(price);
		BigDecimal v2 = new BigDecimal(tick);
		BigDecimal result = v1.subtract(v2);
		return result.stripTrailingZeros().toPlainString();
	}

	private void unRegisterPush()
	{
		// Removes only the network observer. The server-side registration is left in place.
		if (NetworkManager.getInstance().hasObserver(telegramObserver))
		{
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
	}

	@Override
	public void CheckStockData(String GStockID)
	{
		// Without loaded accounts no search can be sent.
		if (userInfo == null)
		{
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}

		int position = marketSpinner.getSelectedItemPosition();

		if (tpParameters.getMARK() != null)
		{
			// MARKET follows the selected spinner position. Without a configured mark list it
			// keeps its previous value.
			MARKET = tpParameters.getMARK()[position];
		}
		String GStockHistory = itemIdInput.getText().toString();
		if (!GStockHistory.equals(""))
		{
			if (GItem == null)
			{
				idCode = GStockHistory;
			}
			else
			{
				// After a load the field reads "code name", so a first token matching the loaded
				// code, for example "ABC Name" for item ABC, searches the bare code. Otherwise the
				// whole text is sent.
				if (GItem.GSTOCKID.equals(GStockHistory.split(" ")[0]))
				{// 相異的商品其序號輸入後需不同
					idCode = GItem.GSTOCKID;
				}
				else
				{
					idCode = GStockHistory;
				}
			}

			stk_handler.sendEmptyMessage(HANDLE_SEARCH_ITEM);
		}
		else
		{
			showAlert(ACCInfo.getMessage("GO_GITEM_W"));
		}

		// The tag is set from the argument even when the search was refused. checkInput reads it
		// as the item code.
		itemIdInput.setTag(GStockID);
	}

	/**
	 * Adds signing data to tradeInfo. A customization hook may handle everything and return early.
	 * Otherwise, with CA signing, it builds raw data from the RAWGO template or from a RawDataObj
	 * and signs it. Without CA signing it stores unsigned raw data only when RAWGO is configured.
	 */
	@Override
	public void RunSignData()
	{
		// 先確認是否有設定 CA 簽章的
		if (customizationRawDataAndSignCA())
			return;
		
		boolean SIGNFLAG = userInfo.getSelectGCUserDetailInfo().isNeedCA() ? true : accInfo.isSIGNFLAG();
		if (SIGNFLAG)
		{
			if (tpParameters.getRAWGO() != null)
			{
				// 有需要 CA 簽章
				String tempRaw = buildRawData(2, tpParameters.getRAWGO());
				Base64 bs = new Base64();

				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userGroup.getMapUserInfo().getID()));

				// 依設定於字串尾端補上結尾字元
				if (tpParameters.getCAZERO() != 0)
					tempRaw = tempRaw + '\0';

				String rawDataStr = TradeHelper.setupRawDataFromString(tradeInfo, tempRaw);

				FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(), userInfo.getID());
				try
				{
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), userInfo.getID(), rawDataStr, TPParameters.getInstance().getP7() == 1));
				}
				catch (Exception e)
				{
					// A signing failure clears confirming, and SendTPCommand then refuses to send.
					confirming = false;
				}
			}
			else
			{
				// 有需要 CA 簽章
				RawDataObj RAW = new RawDataObj();
				// 回報參數設定
				RAW.setAccount_type(userInfo.getSelectGCUserDetailInfo().getTYPE()); // ACC分戶號碼
				RAW.setAccount_BID(userInfo.getSelectGCUserDetailInfo().getBID());// ACC分戶號碼
				RAW.setAccount_AC(userInfo.getSelectGCUserDetailInfo().getAC());// ACC分戶號碼
				RAW.setAccount_ID(userInfo.getID());// ID
				RAW.setMarket(tradeInfo.getMT()); // 市場別
				RAW.setStock_action(1);
				RAW.setStock_id(tradeInfo.getStockID()); // 股票代號
				RAW.setStock_bs((tradeInfo.getBS().equals("B")) ? 65 : 66);
				RAW.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
				RawDataExceptions.raw_data = RAW;

				String[] RawData = RawDataExceptions.getRawData(getContext(), accInfo.getTPProdID(), "1", CommonUtility.getMargin());
				Base64 bs = new Base64();
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userGroup.getMapUserInfo().getID()));
				RawData[0] = TradeHelper.setupRawData(tradeInfo, RawData);
				try
				{
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), userInfo.getID(), RawData[0]));
				}
				catch (Exception e)
				{
					confirming = false;
				}

			}
		}
		else
		{
			// 不是CA簽章，判斷是否包含RAWGO
			if (tpParameters.getRAWGO() != null)
			{
				// The unsigned path still attaches raw data so the order carries the configured
				// fields.
				String tempRaw = buildRawData(2, tpParameters.getRAWGO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(tempRaw));
			}
		}
	}

	@Override
	public void SendOrder()
	{
		// Signing runs before the password check. An empty login password stops the order and
		// resets the flags and progress dialog.
		RunSignData();
		if (userInfo.getPWD().equals(""))
		{
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			stopProgressDialog();
		}
		else
			SendTPCommand();
	}

	// 依價格更新價格拉桿與跳動單位
	@Override
	public void SetupPrePrice()
	{
		// Returns early without an item, or when the text is not a plain unsigned decimal, so
		// partial input like "1." does not move the seek bar. Otherwise it syncs the seek bar and
		// shows the tick for this price.
		String Data = "";
		if (GItem == null)
		{
			return;
		}
		Data = priceInput.getText().toString();
		
		if (!Data.matches("^\\d+(\\.\\d+)?$"))
		{
			return;
		}
		
		if(priceSeekBar != null) {
			priceSeekBar.SetPrice_to_Progress(Data);
		}
		
		if (!Data.equals("") && GItem != null)
		{
			if (!(new BigDecimal(Data).floatValue() >= 0F))
			{
				return;
			}
			
			String tick = TickInfoUtil.getInstance().getGOTick(Data, GItem, 0);
			
			orderPriceIntervalTextView.setText(tick);
		}
		
		if (quantityInput == null)
		{
			return;
		}
	}

	/**
	 * Reads the form into a new TradeInfo. Spinner positions index the parallel configured arrays,
	 * so those arrays must match the adapters. The side is S whenever buy is not checked, which
	 * relies on checkInput having required a side.
	 */
	protected TradeInfo buildTradeInfo(View termsView)
	{
		TradeInfo tradeInfo = new TradeInfo();
		TPParameters tpp = TPParameters.getInstance();

		tradeInfo.setText_Account(accountTitleView.getText().toString());

		if (tpp.getMARK_SHOW() != null)
		{
			String[] marketList = tpp.getMARK();
			int position = marketSpinner.getSelectedItemPosition();
			tradeInfo.setMARK(marketList[position]);
			exname = market_list[position];
		}

		if (tpp.getCURRACC() != null && tpp.getCURRACC().length > 0)
		{
			String[] currencyList = tpp.getCURRACC();
			int position = accountSpinner.getSelectedItemPosition();
			tradeInfo.setCURRACC(currencyList[position]);
			currname = curracc_list[position];

		}

		tradeInfo.setText_Stock(itemIdInput.getText().toString());
		tradeInfo.setStockID(itemIdInput.getTag().toString());

		if (tpParameters.getTCURR_SHOW() != null && go.getCustomizeThreeShowMode() == 1)
		{
			// 讓他從CURR1_SHOW、CURR2_SHOW、CURR3_SHOW去抓 寫入 TCURR_STR
			String sendTCurrText = CURR1_SHOW.getText().toString();
			String toSendCurr2 = CURR2_SHOW.getText().toString();
			if (!toSendCurr2.equals("--") && !toSendCurr2.equals(""))
			{
				sendTCurrText += ("@" + toSendCurr2);
			}
			String toSendCurr3 = CURR3_SHOW.getText().toString();
			if (!toSendCurr3.equals("--") && !toSendCurr3.equals(""))
			{
				sendTCurrText += ("@" + toSendCurr3);
			}
			tradeInfo.setTCURR(sendTCurrText);
		}
		else
		{
			if (go.getCurrencySelectMode() == 0)
			{
				LinearLayout currency = (LinearLayout) termsView.findViewById(R.id.go_SRG_currency);
				RadioButton rb = (RadioButton) currency.findViewById(R.id.RB_CURRENCY_MUT);

				// The multi-currency radio selects index 1 of TCURR_SHOW and any other state index
				// 0. That label is then mapped to its code through getTCURR().
				int tcurr = 0;

				if (rb.isChecked())
					tcurr = 1;
				String[] tcurrShow = tpParameters.getTCURR_SHOW();
				tradeInfo.setTCURR(tpParameters.getTCURR().get(tcurrShow[tcurr]));
			}
			else if (go.getCustomizeThreeShowMode() == 2)
			{
				// 對應的TCURR資料
				Spinner spinner = (Spinner) termsView.findViewById(R.id.go_sp_curr);
				int position = spinner.getSelectedItemPosition();
				tradeInfo.setTCURR(GItem.CURRID_USED[position]);
			}
		}
		RadioButton rb = (RadioButton) termsView.findViewById(R.id.g_rb_buy);

		if (rb.isChecked())
		{
			tradeInfo.setBS("B");
			tradeInfo.setText_BS(rb.getText().toString());
		}
		else
		{
			rb = (RadioButton) termsView.findViewById(R.id.g_rb_sell);
			tradeInfo.setBS("S");
			tradeInfo.setText_BS(rb.getText().toString());
		}

		tradeInfo.setText_Price(priceInput.getText().toString().trim());// trim()
		tradeInfo.setPrice(priceInput.getText().toString().trim());// trim()

		// 增加 有限整筆成交與GTC長效單
		if (go.isTypeAON())
		{
			if (((RadioGroup) termsView.findViewById(R.id.go_rg_aon)) != null)
			{
				int id = ((RadioGroup) termsView.findViewById(R.id.go_rg_aon)).getCheckedRadioButtonId();
				if (id == R.id.go_rb_aon)
				{
					tradeInfo.setAON("Y");
				}
				else if (id == R.id.go_rb_any)
				{
					tradeInfo.setAON("N");
				}
				else
				{
					tradeInfo.setAON("");
				}
			}
		}

		if (go.getCustomizeFourShowMode() == 1)
		{
			// GTC 長效單
			CheckBox gtc_check = (CheckBox) termsView.findViewById(R.id.go_cb_gtc);

			if (gtc_check.isChecked())
			{
				tradeInfo.setGTC("Y");
				tradeInfo.setGTCDATE(((TextView) termsView.findViewById(R.id.go_tv_gtc_date)).getText().toString());
			}
			else if (!gtc_check.isChecked())
			{
				tradeInfo.setGTC("N");
				tradeInfo.setGTCDATE("");
			}
			else
			{
				tradeInfo.setGTC("");
				tradeInfo.setGTCDATE("");
			}
		}

		// Unit and volume come last. SendTPCommand later clears the volume after building the
		// command.
		tradeInfo.setUnit(GItem.TRADEUNIT);
		tradeInfo.setVol(quantityInput.getText().toString().trim());

		return tradeInfo;
	}

	/**
	 * Handles every reply. A failure shows its message and resets the flags. W6600 stores GItem
	 * when either check code is empty or they match. GETSTK takes the first parsed quote. W1601
	 * reports the order result and then clears the form or resets the flags. The finally block
	 * stops the progress dialog for every reply, including parse errors.
	 */
	@Override
	public void callback(TelegramData td)
	{
		TPTelegramData parsedInfo;

		try
		{
			if (td.isSuccess() == false)
			{
				if (!TextUtils.isEmpty(td.message))
					showAlert(td.message);
				clearflag();
				return;
			}
			else
			{
				TPParse tpParse = new TPParse();
				parsedInfo = tpParse.parseTelegram(activity, td);
			}

			if (parsedInfo.funcID.equals("W6600"))
			{
				if (TextUtils.isEmpty(parsedInfo.checkCode) || TextUtils.isEmpty(accInfo.ServerCHKCODE) || parsedInfo.checkCode.equals(accInfo.ServerCHKCODE))
				{
					// GItem is set on the callback thread and the view work is posted, so
					// HANDLE_SET_ITEM_VIEW reads the new item.
					GItem = parsedInfo.goitem;
					stk_handler.sendEmptyMessage(HANDLE_SET_ITEM_VIEW);
				}
				else
				{
					accInfo.ServerCHKCODE = "";// 清空
					stk_handler.sendEmptyMessage(6);
					clearflag();
					return;
				}

			}
			else if (parsedInfo.funcID.equals("GETSTK"))
			{
				stockItem = new STKItem();
				stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);
				stk_handler.sendEmptyMessage(HANDLE_SHOW_DRATETO_QUOTE);
			}
			else if (parsedInfo.funcID.equals("W1601"))
			{
				AccountsObject accounts = (AccountsObject) parsedInfo.tp;
				if (parsedInfo.message != null)
				{
					showAlert(parsedInfo.message);
				}
				else
				{
					if (accInfo.isACTIVE_POP_MSG())
					{
						sendActiveMsg(accounts);
					}
					else if (accounts.getMSG() != null)
					{
						showAlert(accounts.getMSG());
					}
					else
					{
						showAlert(ACCInfo.getMessage("O_DONE"));
					}
				}
				// Drops preset data so the price and volume presets are not reapplied to the next
				// order.
				spareNames = null;
				if (clearDataAfterOrder())
				{
					stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
				}
				else
				{
					clearflag();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			showAlert("電文處理異常");
		}
		finally
		{
			stopProgressDialog();
		}
	}

	@Override
	public void callbackTimeout()
	{
		// A timeout resets the flags so the user can confirm again.
		stopProgressDialog();
		clearflag();
		ToastUtility.showMessage(activity, "callbackTimeout !! ");
	}

	/**
	 * Market listener for the combined market and account row. touched makes it ignore selections
	 * not started by a touch, such as the initial and programmatic ones. The AON delegate row is
	 * shown only for position 1 when AON is enabled.
	 */
	private class ItemMarketCurrencySelect implements AdapterView.OnItemSelectedListener, View.OnTouchListener
	{
		boolean touched = false;

		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			if (!touched)
				return;
			View TP_section = orderView.findViewById(R.id.go_layout_customize2_delegate_type);
			MARKET = tpParameters.getMARK()[position];

			if (go.isTypeAON() && (position == 1))
				TP_section.setVisibility(View.VISIBLE);
			else
				TP_section.setVisibility(View.GONE);

			if (go.getCustomizeThreeShowMode() == 1)
			{
				initCurrShow(position);
			}
			clearViewData();
			showHideBest5();
			touched = false;

		}

		public boolean onTouch(View v, MotionEvent event)
		{
			touched = true;

			return false;
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}

	}

	/**
	 * Market listener for mode 2 without account types. It acts only when the market really
	 * changes. With MARKET empty or unchanged, nothing happens except resetting touched.
	 */
	private class ItemMarketSelect2 implements AdapterView.OnItemSelectedListener, View.OnTouchListener
	{
		boolean touched = false;

		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			if (!touched)
				return;

			String initCurr = "--";
			boolean useCurr = false;
			if (tpParameters.getMARK_CURR() != null)
			{
				String[] marks_section = TPParameters.getInstance().getMARK_CURR();
				String[] marks_sectionid = TPParameters.getInstance().getMARK();
				// 查看是否有相異之市場別
				if (MARKET.equals(marks_sectionid[position]) || MARKET.equals(""))
				{
					useCurr = false;
				}
				else
				{
					useCurr = true;
					initCurr = marks_section[position];
					MARKET = marks_sectionid[position];
				}
			}
			if (useCurr)
			{
				// On a real change the priority slots restart at the new market's currency, and
				// checkMARKLIST may then load saved priorities over them.
				if (tpParameters.getTCURR_SHOW() != null && go.getCustomizeThreeShowMode() == 1)
				{
					orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);
					((TextView) orderView.findViewById(R.id.tv_curr_show1)).setText(initCurr);
					((TextView) orderView.findViewById(R.id.tv_curr_show2)).setText("--");
					((TextView) orderView.findViewById(R.id.tv_curr_show3)).setText("--");
					checkMARKLIST();

				}
				else
				{
					orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
				}

				checkAonAndGTC();

				clearViewData();

			}

			touched = false;
		}

		public boolean onTouch(View v, MotionEvent event)
		{
			touched = true;
			return false;
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container)
	{
		// The base class inflates this layout as orderView, which every findViewById in this class
		// searches.
		return inflater.inflate(R.layout.go_order, container, false);
	}

	/**
	 * sending blocks a second confirm while an order is in progress. It is set only after the
	 * market passes isTradable and is reset when checkInput fails. A price off the tick grid gets
	 * an alert whose OK still continues to startOrder.
	 */
	@Override
	public void doConfirm()
	{
		// 防連續送單
		if(!sending) {
			if (isTradable()) {
				// 進行資料驗證與設定Check狀態
				sending = true;
				if (checkInput()) {
					String priceStr = priceInput.getText().toString();
					String minTick = TickInfoUtil.getInstance().getGOTick(priceStr, GItem);

					// 價格不符合跳動單位時先提醒
					if (!checkPriceMatchTick(priceStr, minTick)) {
						DialogUtility
								.showSimpleAlertDialog(getActivity(),
										accInfo.getMessage("GO_ORDER_MASURE_PRICE_ALERT_MSG", minTick),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												startOrder();
											}
										})
								.show();
					} else {
						startOrder();
					}

				} else {
					sending = false;
				}
			} else {
				showAlert(ACCInfo.getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
			}
		}else {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
		}
	}

	/**
	 * Applies preset order data in the order market, code, volume, side, account and currency,
	 * clearing the fields that must not be reused. spareNames[DATA_STOCKID] is assumed present by the final
	 * lookup.
	 */
	public void doData()
	{
		// A market code matching the preset selects that spinner row and sets MARKET. With no
		// match, MARKET and the spinner keep their values.
		for (int i = 0; i < tpParameters.getMARK().length; i++)
		{
			if (tpParameters.getMARK()[i].equals(spareNames[DATA_MARKET_ID]))
			{
				marketSpinner.setSelection(i, true);
				MARKET = spareNames[DATA_MARKET_ID];
				if (go.getCustomizeThreeShowMode() == 1)
				{
					initCurrShow(i);
				}
			}
		}
		int length = spareNames == null ? 0 : spareNames.length;
		// 確認股票代號
		if (length > 1)
		{
			if (spareNames[DATA_STOCKID] != null)
			{
				idCode = spareNames[DATA_STOCKID];
			}
			else
			{
				idCode = "";
			}
		}
		// 股數
		if (length > 2)
		{
			if (!TextUtils.isEmpty(spareNames[DATA_VOL]))
			{
				quantityInput.setText(spareNames[DATA_VOL]);
			}
		}
		// 買賣別
		if (length > 3)
		{
			// For one product ID, SaveCurr is set only when exactly four preset fields are given
			// with side B.
			if (ACCInfo.getInstance().getTPProdID().equals("CAP"))
			{
				if (length == 4 && spareNames[DATA_BS].equals("B"))
				{
					SaveCurr = true;
				}
				else
				{
					SaveCurr = false;
				}
			}
			if (TextUtils.isEmpty(spareNames[DATA_BS]))
			{
				SetupDefBS("0");
			}
			else
			{
				if (spareNames[DATA_BS].equals("B"))
				{
					((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
				}
				else if (spareNames[DATA_BS].equals("S"))
				{
					((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
				}
				else
				{
					SetupDefBS("0");
				}
			}
			// 對於賣出不允許選擇 幣別
			if (go.getCustomizeThreeShowMode() == 2 && spareNames[DATA_BS].equals("S"))
				SP_CURR_ESTIMATED.setEnabled(false);
			spareNames[DATA_BS] = "";
		}
		// 專戶別
		if (length > 4)
		{
			if (tpParameters.getCURRACC_SHOW() != null && spareNames[DATA_CURRACC].length() > 0)
			{
				SetCURRACC_StoreData(spareNames[DATA_CURRACC]);
			}
			// The preset account is used once and then cleared.
			spareNames[DATA_CURRACC] = "";
		}
		// 幣別狀態
		if (length > 5)
		{
			// 要判斷當前外掛幣別的模式
			if (go.getCurrencySelectMode() == 0 && spareNames.length > 5)
			{
				if (spareNames[DATA_CURR] != null)
				{
					if (spareNames[DATA_CURR].equals("MUT"))
					{
						((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
					}
					else
					{
						((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).setChecked(true);
					}
				}
			}
		}
		// 商品
		itemIdInput.setText(spareNames[DATA_STOCKID]);
		CheckStockData(spareNames[DATA_STOCKID]);
		// Cleared so onStart does not apply the same preset again.
		spareFlag0 = false;
	}

	@Override
	public BaseTrade.PageOrderType getPageOrderType()
	{
		// Marks this page as the sub-brokerage order type for the base class.
		return BaseTrade.PageOrderType.SubBrokerage;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Loaded here so they are available before onCreateView builds the confirmation dialog and
		// titles.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the configuration with any GO_SETUP_PARAM override, picks the first configured
		// market or "HK", and loads the user for account type 2. Preset data from the arguments
		// sets spareFlag0, and saved state restores the code, price, volume and market.
		super.onCreate(savedInstanceState);
		go = GO_Setup.getInstance();
		go.setPID(tpProdId);
		Properties prop =CommonUtility.getConfigProperties(getActivity());

		if (prop.containsKey("GO_SETUP_PARAM")) {
			String param = prop.getProperty("GO_SETUP_PARAM", "");
			go.setPropertiesString(param);
		}

		go.init();
		GTCcalendar = Calendar.getInstance();
		userInfo = loadAccountInfo(defaultVisible, 2);
		TPParameters tpp = TPParameters.getInstance();
		if (tpp.getMARK() != null && tpp.getMARK().length > 0)
			MARKET = tpp.getMARK()[0];
		else
			MARKET = "HK";

		Bundle bundle = getArguments();
		if (bundle != null)
			spareNames = bundle.getStringArray("GODATA");

		if (spareNames != null)
			spareFlag0 = true;

		if (savedInstanceState == null)
		{
			spareFlag1 = false;
			spareText4 = "";
		}
		else
		{
			spareText4 = savedInstanceState.getString("IDCODE", "");
			savePrice = savedInstanceState.getString("PRICE");
			saveVol = savedInstanceState.getString("VOL");
			marketSelectionIndex = savedInstanceState.getInt("POSITION", 0);
			MARKET = savedInstanceState.getString("MARKET", tpp.getMARK() != null && tpp.getMARK().length > 0 ? tpp.getMARK()[0] : "HK");

			// spareFlag1 makes onNetworkStatusChanged2 re-run the saved search once the server
			// connects.
			spareFlag1 = true;
		}
	}

	/**
	 * Builds the view in a set order. Preset data is taken, the customized layouts bind the
	 * inputs, and only then are listeners attached. The default side is set, text watchers are
	 * added, the host may customize the view, and a saved search is replayed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		if(orderData != null)
		{
			spareNames = orderData;
			spareFlag0 = (orderData != null)&&(orderData.length > 0);
			
			orderData = null;
		}

		initView();
		setBest5View();
		showHideBest5();

		TextView functionTitle = (TextView) actionBarView.findViewById(R.id.tv_function_title);
		functionTitle.setText(ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME") + "交易");

		// 配合客製化：查詢按鈕
		BTN_SEARCH = (ImageButton) orderView.findViewById(R.id.But_Change);
		BTN_SEARCH.setOnClickListener(btn_option);

		initCustomizedView();
		setValues();

		RadioGroup g_rg_bs = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
		g_rg_bs.setOnCheckedChangeListener(rg_BS);

		orderVolIncreaseButtom.setOnClickListener(btn_vol_add);
		orderVolDecreaseButtom.setOnClickListener(btn_vol_dec);
		orderPriceIncreaseButtom.setOnClickListener(btn_price_add);
		orderPriceDecreaseButtom.setOnClickListener(btn_price_dec);

		itemIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					if (!TextUtils.isEmpty(itemIdInput.getText().toString()))
					{
						CheckStockData(itemIdInput.getText().toString());
					}
				}
				return false;
			}
		});

		itemIdInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Every touch event on the code field, down, move or up, clears the whole form,
				// including price, volume and the loaded item.
				stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
				return false;
			}
		});

		// Chooses the default side: the orderBox default when there is no preset and it is
		// enabled, otherwise the account's BS mode. With preset data it is set only when no quote
		// is loaded yet.
		if (orderSetupEnabled)
		{
			if (spareNames == null)
			{
				if (orderBox.isEnable(0))
				{
					SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
				}
				else
				{
					// 非沖銷時
					SetupDefBS(accInfo.getBSMODE());
				}
			}
			else
			{
				if (null == stockItem)
				{
					// 非沖銷時
					SetupDefBS(accInfo.getBSMODE());
				}
			}
		}
		else
		{
			// 非沖銷時
			SetupDefBS(accInfo.getBSMODE());
		}

		// 對應的TEXTWATCHER
		priceInput.addTextChangedListener(tw1);
		quantityInput.addTextChangedListener(tw2);

		Activity activity = this.activity;
		if (activity instanceof ITradeDrateto)
		{
			((ITradeDrateto) activity).customizeTransactionView(this.orderView, spareNames, stockItem, null, 2);
		}

		// Replays the search saved before leaving for an account screen. Both statics are reset
		// first, so it runs once.
		if (staticLastMarket != -1 && !TextUtils.isEmpty(staticLastCommand))
		{
			marketSpinner.setSelection(staticLastMarket, true);
			staticLastMarket = -1;
			PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), staticLastCommand, this);
			lastCommand = staticLastCommand;
			staticLastCommand = "";
		}

		return this.orderView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pushes stop while paused. onStart registers them again if a quote is loaded.
		if (enableBestBidAskView)
		{
			stopPush();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showHideBest5();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The code is saved only when the field has a tag, meaning a search was made. onCreate
		// then stores it for the reconnect search.
		if (itemIdInput != null && itemIdInput.getTag() != null)
			outState.putString("IDCODE", idCode);

		if (priceInput != null)
			outState.putString("PRICE", priceInput.getText().toString());

		if (quantityInput != null)
			outState.putString("VOL", quantityInput.getText().toString());

		outState.putInt("POSITION", marketSelectionIndex);

		outState.putString("MARKET", MARKET);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Presets are applied here, after onCreateView has bound the inputs that doData writes to.
		if (spareFlag0)
			doData();

		if (enableBestBidAskView && null != stockItem)
		{
			sendPush(stockItem);
		}
	}

	@Override
	public void pushStockData(STKItem item)
	{
		// Merges the pushed fields into stockItem only when the codes match, then posts a refresh
		// so the views change on the handler's thread.
		if (stockItem.code.equals(item.code))
		{
			STKItemUtility.updateItem(stockItem, item);
			stk_handler.sendEmptyMessage(HANDLER_UPDATE_PUSH);
		}
	}

	@Override
	public void setBest5View()
	{
		// 設定 BestFive OPEN的按鍵與事件
		bestFiveIcon = (ImageView) orderView.findViewById(R.id.btn_best);
		// The icon opens the best-five popup. The popup's buy and sell price taps set the side and
		// the price through price_orderB and price_orderS.
		bestFiveIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				bestFivePopMenu.showAsDropDown(view);
			}
		});

		bestFivePopMenu = new PopMenuFive(this.activity);
		bestQuote = bestFivePopMenu.bestQuoteView;

		if (null != bestQuote)
		{
			bestQuote.setOrderBuyListener(price_orderB);
			bestQuote.setOrderSellListener(price_orderS);
		}
		
		// For one product ID the icon is placed 5 pixels below the item row after the first layout
		// pass. On API levels above 15 the listener then removes itself.
		if (ACCInfo.getInstance().getTPProdID().equalsIgnoreCase("WLS"))
		{
			final View layout = orderView.findViewById(R.id.go_layout_item);
			layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				@SuppressWarnings("deprecation")
				public void onGlobalLayout()
				{
					RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) bestFiveIcon.getLayoutParams();
					layoutParam.topMargin = layout.getBottom() + 5;
					bestFiveIcon.invalidate();
					
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						layout.getViewTreeObserver().addOnGlobalLayoutListener(null);
					}
				}
			});
		}
	}

	@Override
	protected void onNetworkStatusChanged2(NetworkStatus networkStatus)
	{
		PublishTelegram publisher = PublishTelegram.getInstance();

		// After recreation, the first connected status (0) from the server for the saved code
		// re-runs that search. The flag and code are then cleared so it happens once.
		if ((networkStatus.status == 0) && (networkStatus.serverName.equals(publisher.getServerName(spareText4, true))) && spareFlag1)
		{
			if (!TextUtils.isEmpty(spareText4))
			{
				idCode = spareText4;
				stk_handler.sendEmptyMessage(HANDLE_SEARCH_ITEM);
				spareFlag1 = false;
				spareText4 = "";
			}
		}
	}

	@Override
	public int getAccountType()
	{
		// Account type 2 is the same value onCreate passes to loadAccountInfo.
		return 2;
	}
}
