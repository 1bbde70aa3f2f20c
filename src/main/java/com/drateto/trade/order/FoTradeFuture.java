/*
 * Runs a futures order-entry screen: it lists a product's contract months, loads a quote for the
 * chosen single month or two-month spread, and builds, signs and sends the order. A product pick
 * in sendStkRange posts HANDLE_GET_RANGE; getStkRange splits the returned contracts into
 * single-month and spread lists, setDefaultItem picks a leg and posts HANDLE_GET_STK, and the
 * GETSTK reply in callback fills stockItem, refreshes the price widgets and registers live pushes.
 * Confirming runs doConfirm, an optional session query, then onOrderConfirm for validation, volume
 * caps and dialogs, and finally SendOrder, RunSignData and SendTPCommand, whose W1011 reply
 * reports the result. Network replies and UI updates meet in stk_handler; ORDERCHECK and
 * confirming keep one confirmation from running twice, and signedPriceMode switches each step
 * between one leg and two.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PopMenuFive;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FoTradeFuture extends FuturesOptionsBaseTrade implements ICallback
{

	/**
	 * Indexes into spareNames, the string array passed in under the "FODATA" argument:
	 * DATA_STOCKID is matched against fo_products_code in sendStkRange, DATA_DATE and DATA_DATE2
	 * against the month lists in getStkRange, DATA_OTRADE against radio-button tags in
	 * onCreateView, and DATA_VOL, DATA_BS and DATA_BS2 are applied by doData.
	 */
	public static final int DATA_OTRADE = 0;
	public static final int DATA_STOCKID = 1;
	public static final int DATA_DATE = 2;
	public static final int DATA_DATE2 = 3;
	public static final int DATA_STPRICE = 4;
	public static final int DATA_STPRICE2 = 5;
	public static final int DATA_BS = 6;
	public static final int DATA_BS2 = 7;
	public static final int DATA_CAPU = 8;
	public static final int DATA_CAPU2 = 9;
	public static final int DATA_VOL = 10;
	public static final int DATA_STRATEGY = 11;
	public static final int DATA_ORCN = 12;

	/**
	 * Message codes for stk_handler; each maps to one case in its handleMessage, so network
	 * callbacks and delayed work reach the views through that handler.
	 */
	private static final int HANDLE_GET_RANGE = 0;
	private static final int HANDLE_GET_STK = 1;
	private static final int HANDLE_GET_PUSH = 2;
	private static final int HANDLE_UPDATE_ITEM_DATA = 3;
	private static final int HANDLE_FUT_DATA = 4;
	private static final int HANDLE_POPULAR_LIST_F = 5;
	private static final int HANDLE_POPULAR_LIMIT = 6;
	private static final int HANDLE_CLEAR_DATA = 7;
	private static final int HANDLE_ORDER_PUSH = 8;
	private static final int SHOW_CONFIRM_ORDER = 9;

	private static final String TAG = "fo_trade_future";

	/**
	 * Shared position-type helper; it is given the four otrade radio buttons and switches them
	 * between single-month (0) and spread (1) layouts in initMultView.
	 */
	private FOTradeTypeSetup fo;
	/**
	 * Contracts from the latest range reply; null until getStkRange succeeds, and while it is null
	 * masurePrice returns the price unchanged.
	 */
	private ArrayList<STKItem> stk;

	/**
	 * Single-month contracts (codes without "/"), rebuilt on every range reply with the product id
	 * removed from each code; the month dialog lists this one in both modes.
	 */
	private ArrayList<FutureListItem> fo_f_list;
	/**
	 * Spread contracts whose stripped code has the form "first/second"; setDefaultItem splits them
	 * into the two legs, and rg_MODE refuses to switch mode while this is still null.
	 */
	private ArrayList<FutureListItem> fo_f_list2;

	/**
	 * Shows the product name; its tag holds the product code, which getStkRange reads to ask for
	 * the contract range.
	 */
	private TextView TV_ITEMID;

	private Button BTN_PRICE;
	private TextView TV_MONTH, TV_MONTH2;
	private RadioGroup RG_OTRADE, RG_ORCN, RG_BS, RG_BS2;
	private ImageView BTN_SELECT;
	private TextView TV_DEAL_SHOW, TV_BUY_SHOW, TV_SELL_SHOW;
	/**
	 * Display names, kept index-aligned with fo_products_code; both come from initFutureItemData,
	 * and a menu position from btn_select_item indexes both.
	 */
	private String[] fo_products;
	// 期權商品代碼
	private String[] fo_products_code;

	private Bundle TransData = new Bundle();
	private int FOflag = 0;
	private boolean cancelflag = true;
	/**
	 * Re-entry guard for onOrderConfirm: cleared on entry, and each early return and each dialog
	 * button puts it back to true so the next confirm can run.
	 */
	private boolean ORDERCHECK = true;

	// 期貨商品代碼轉換資料
	private String[] FODATA = null;
	/**
	 * setDefaultItem builds a new leg selection only while this is true; rg_MODE sets it before
	 * re-selecting the first month.
	 */
	private boolean isFODEF = true;

	// 冷門商品提醒資料
	private String[] POPULAR_FDATA = null;
	/**
	 * Row indexes of the chosen first and second months in fo_f_list, written by
	 * setDataToSelectItem and compared with the popularity limit in CheckPopuShow.
	 */
	private int selitem = 0;
	private int selitem2 = 0;
	/**
	 * Popularity table from the POPU_F file, one "limit,flag" value per product code plus a
	 * "FITEM" entry used when the product has none; insertion order is kept.
	 */
	private LinkedHashMap<String, String> POPU_MAP = new LinkedHashMap<String, String>();
	/**
	 * Set before the POPU_F request so the GETFILE reply in callback is stored into POPU_MAP
	 * instead of FODATA.
	 */
	private boolean isPOPU = false;

	/**
	 * Code and name of the current product, set by sendStkRange; the code prefixes each month code
	 * to form the quote id and is stripped from codes in getStkRange.
	 */
	private String tmpSelectID = "";
	private String tmpSelectNAME = "";

	/**
	 * Lock state of the first and second leg button groups in the spread month dialog;
	 * setButtonState and setButtonState2 act only while their flag is false, and the dialog's
	 * confirm closes only when both are true.
	 */
	private boolean isLocked = true;
	private boolean isLocked2 = true;

	/**
	 * Cleared while one buy/sell listener flips the other leg's buttons, so the other listener
	 * does not flip the first leg back in turn.
	 */
	private boolean checkflag = true;
	private boolean checkflag2 = true;
	/**
	 * The chosen legs: month code, display month, row index and side; mSelectItem2 is used only in
	 * spread mode.
	 */
	private SelectItem mSelectItem;
	private SelectItem mSelectItem2;
	/**
	 * Labels for the four position types; rb_otradelist is sized from it so each label has one
	 * button.
	 */
	private String[] otradelist = { "自動", "新倉", "平倉", "當沖" };
	private RadioButton[] rb_otradelist = new RadioButton[otradelist.length];

	/**
	 * Set by checkCurr when a currency row is shown; buildTradeInfo then copies the currency tag
	 * and buildConfirmMessage adds the currency name to the price line.
	 */
	private boolean isShowCurr = false;
	/**
	 * Price text restored from saved state in onActivityCreated; the flag marks it as pending so
	 * the reconnect branch of HANDLE_UPDATE_ITEM_DATA restores it once and then clears both.
	 */
	private String savedOrderPrice = "";
	private boolean isOrderCondictionSaved = false;
	/** 是否透過恢復網路而回到下單頁面 */
	private boolean isNetworkConnectionBackEvent = false;

	/**
	 * Index of the last price type set through setOrderPriceType, saved with the instance state
	 * and restored after reconnecting.
	 */
	private int savedPriceType;
	
	@Override 
	public void onAttach(Activity activity) 
    { 
		 // Loads the property sets before onCreate and onCreateView use them: configProperties
		 // supplies the product lists in initFutureItemData and messageProperties the cancel label
		 // in ComfirmDialog.
		 super.onAttach(activity); 
		 messageProperties = CommonUtility.getMessageProperties(activity); 
		 configProperties = CommonUtility.getConfigProperties(activity); 
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets up the position-type menu on the shared helper before the buttons are handed to it
		// in onCreateView.
		fo = FOTradeTypeSetup.getInstance();
		fo.initOtradeMenu(tpParameters);

		userInfo = loadAccountInfo(defaultVisible, 1);
		
		//讀取文字檔
		StrategyInfo.clear();
		// Strategy and strategy-detail files are split on CRLF and loaded into the shared
		// StrategyInfo, which is cleared first; a missing file (null buffer) skips that part.
		byte[] buf = IOUtility.loadFile(activity, "strategy.txt");
		if (buf != null)
		{
			String array[] = IOUtility.readString(buf).split("\r\n");
			TPUtil.setupStrategy(array, StrategyInfo.getInstance());
		}

		byte[] detailBuf = IOUtility.loadFile(activity, "strat_detail.txt");
		if (detailBuf != null)
		{
			String array[] = IOUtility.readString(detailBuf).split("\r\n");		
			TPUtil.setupStrategyDetail(array, StrategyInfo.getInstance());
		}
		
		//接收外部帶入的下單資料
		if (getArguments()!=null && (spareNames = getArguments().getStringArray("FODATA")) != null)
		{
			// External order data: the fields are logged, and a stock id starting with "*" has it
			// cut off so it can match fo_products_code exactly, e.g. "*ABC" becomes "ABC".
			Logger.debug("===== DATA BEGIN =====");
			for (int i = 0; i < spareNames.length; i++)
			{
				Logger.debug( "[" + i + "]=" + spareNames[i]);
				//商品代碼可能會帶*號需要剃除
				if (i == 1 && spareNames[i].startsWith("*"))
				{
					spareNames[i] = spareNames[i].substring(1);
				}
			}
			Logger.debug("===== DATA END=====");

			// spareFlag0 marks external data as pending until doData applies it or a lookup fails;
			// spareFlag5 makes onCreateView pick the position type from DATA_OTRADE.
			spareFlag0 = true;
			spareFlag5 = getArguments().getBoolean("ACCOUNTS", false);
		}
		
		// Drops an observer left from an earlier instance so no pushed quote arrives before a
		// contract is chosen here.
		if(NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().removeObserver(telegramObserver);
		
		// spareText4 holds the last quoted id; empty means onActivityCreated starts a fresh range
		// query, while a saved value is reused after recreation.
		if(savedInstanceState==null){
			spareText4 = "";			
		}else{
			spareText4 = savedInstanceState.getString("IDCODE");
		}	
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The price text is read from priceInput, so this relies on onCreateView having bound it;
		// the price and type are stored for the reconnect restore.
		outState.putString("IDCODE", this.spareText4);
		outState.putBoolean("ACCOUNTS", this.spareFlag5);
		outState.putString("savedOrderPrice", this.priceInput.getText().toString());
		outState.putInt("savedPriceType", this.savedPriceType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initView runs first so priceTypeList exists before the price-type button can open its
		// menu, and setPriceSeekbar binds priceSeekBar before the step buttons below call
		// SetupPrePrice.
		super.onCreateView(inflater, container, savedInstanceState);
		initView();
		setBest5View();
		setPriceSeekbar();

		((RadioGroup) this.orderView.findViewById(R.id.SRG_MODE)).setEnabled(false);
		((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_FUTURE_TITLE"));

		this.TV_BUY_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceBuy);
		this.TV_SELL_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceSell);
		this.TV_DEAL_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceDeal);

		// FO value 1 disables the multi-month radio and allows signed, decimal price input.
		FOflag = tpParameters.getFO();
		if (FOflag == 1) {
			((RadioButton)this.orderView.findViewById(R.id.RB_MULT)).setEnabled(false);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		this.BTN_SELECT = (ImageView) orderView.findViewById(R.id.btn_select);
		this.BTN_SELECT.setOnClickListener(btn_select_item);

		this.TV_MONTH = (TextView) orderView.findViewById(R.id.tv_month);
		this.TV_MONTH.setOnClickListener(btn_select_month);

		this.TV_MONTH2 = (TextView) orderView.findViewById(R.id.tv_month2);
		this.TV_MONTH2.setOnClickListener(btn_select_month);

		RG_BS = (RadioGroup) orderView.findViewById(R.id.FO_SRG_BS);
		RG_BS.setOnCheckedChangeListener(rg_BS);

		RG_BS2 = (RadioGroup) orderView.findViewById(R.id.FO_SRG_BS2);
		RG_BS2.setOnCheckedChangeListener(rg_BS2);

		TV_DEAL_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceDeal);
		TV_BUY_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceBuy);
		TV_SELL_SHOW = (TextView) orderView.findViewById(R.id.TV_PriceSell);

		this.RG_OTRADE = (RadioGroup) orderView.findViewById(R.id.SRG_OTRADE);
		this.rb_otradelist[0] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade1);
		this.rb_otradelist[1] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade2);
		this.rb_otradelist[2] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade3);
		this.rb_otradelist[3] = (RadioButton) orderView.findViewById(R.id.f_rb_otrade4);
		// The shared helper keeps these buttons; index 0 selects the single-month position layout,
		// switched to 1 by initMultView in spread mode.
		fo.setOtradeRadioButton(rb_otradelist);
		fo.setRadioGroupOtrade(0);

		this.RG_ORCN = (RadioGroup) orderView.findViewById(R.id.SRG_ORCN);
		// With order presets enabled, the preset condition (ROD, IOC or FOK) is checked as the
		// default.
		if (orderSetupEnabled)
		{
			SetupORCN();
		}
		BTN_PRICE = (Button) orderView.findViewById(R.id.btn_f_setprice);
		BTN_PRICE.setOnClickListener(btn_price);

		priceInput = (EditText) orderView.findViewById(R.id.ET_Price);

		// stk is set only after a range reply, so this fills the price from the first contract
		// only when the view is rebuilt after one arrived.
		if (stk != null)
		{
			priceInput.setText(stk.get(0).deal);
			SetupPrePrice();
			priceInput.addTextChangedListener(priceWatcher);
		}
		// Tapping the price field empties it so a new price can be typed.
		priceInput.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				priceInput.setText("");
			}
		});

		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Steps down one tick only in limit mode (button text "限價"); validatePrice clears
				// a malformed field and stops, and masurePrice with 2 returns the next lower
				// ladder price.
				String srcPrice = priceInput.getText().toString();
				if(!BTN_PRICE.getText().toString().equals("限價")) return;
				if (validatePrice(srcPrice))
				{
					priceInput.setText(masurePrice(srcPrice, 2));
					priceInput.setTextColor(Color.WHITE);
					SetupPrePrice();
				}
			}
		});
		((ImageButton) orderView.findViewById(R.id.Price_In)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same as the down button but masurePrice with 1 returns the next higher price,
				// e.g. "100" on a 0.5 ladder gives "100.5".
				if(!BTN_PRICE.getText().toString().equals("限價")) return;
				String srcPrice = priceInput.getText().toString();
				if (validatePrice(srcPrice))
				{
					priceInput.setText(masurePrice(srcPrice, 1));
					priceInput.setTextColor(Color.WHITE);
					SetupPrePrice();
				}
			}
		});

		// Without external data the buy/sell side comes from the account's BS mode; external data
		// sets sides later in doData.
		if (!spareFlag0)
			SetupDefBS(accInfo.getBSMODE());

		// Quantity starts at 1, replaced by the preset futures quantity when order presets are
		// enabled.
		quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
		quantityInput.setText("1");
		
		if (orderSetupEnabled)
		{
			quantityInput.setText(orderBox.getFutureDefaultVol());
		}
		quantityInput.addTextChangedListener(emptyWatcher);
		((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnClickListener(btn_vol_dec);

		((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnClickListener(btn_vol_add);

		// 設定停損停利開關
		SetupOSSData();
		
		// 委託條件說明
		showORCNINFO();

		// Fills the product arrays that sendStkRange indexes; onActivityCreated runs after
		// onCreateView, so they exist before the first range query.
		initFutureItemData();

		// A non-empty DATA_DATE2 means an external spread, so spread mode is set before the range
		// reply, letting getStkRange look the months up in fo_f_list2.
		if (spareFlag0)
		{
			// 外部帶入多價月資料
			if (!spareNames[DATA_DATE2].equals(""))
			{
				signedPriceMode = true;
				((RadioGroup) orderView.findViewById(R.id.SRG_MODE)).check(R.id.RB_MULT);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				initMultView();
			}
			// Checks the position-type button whose tag equals DATA_OTRADE among those shown for
			// this mode; if none matches, a toast is shown and the first button is checked.
			if (spareFlag5)
			{
				boolean isFind = false;
				for (int i = 0; i < rb_otradelist.length; i++)
				{
					RadioButton button = rb_otradelist[i];
					if (fo.isTrade2ButtonShow(i) && button.getTag().equals(spareNames[DATA_OTRADE]))
					{
						button.setChecked(true);
						isFind = true;
						break;
					}
				}
				if (!isFind)
				{
					ToastUtility.showMessage(getActivity(), "無法判斷選擇權下單倉別");
					this.rb_otradelist[0].setChecked(true);
				}
			}
		}

		// The mode listener is attached only after this point, so the RB_MULT check above does not
		// run rg_MODE's clear-and-reselect path.
		addKeyboardListener();
		
		((RadioGroup) orderView.findViewById(R.id.SRG_MODE)).setOnCheckedChangeListener(rg_MODE);

		return orderView;
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.fo_order_future, container, false);
	}
	
	@Override
    public BaseTrade.PageOrderType getPageOrderType()
    {
        return BaseTrade.PageOrderType.Futures;
    }

	@Override
	public void initView()
	{
		// Takes the price-type list and default index, and hides the after-hours selector until
		// sendStkRange decides whether the product trades in the full session.
		super.initView();
		priceTypeList = getAvailablePriceTypes();
        priceType = getPriceTypeIndex();
        savedPriceType = priceType;
        showAfterHoursSelector(orderView, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// After recreation the saved id, account flag, price type and price are restored and
		// marked for restoring; with no saved id the first product, or the externally given one,
		// is queried.
		super.onActivityCreated(savedInstanceState);
		Logger.debug("onActivityCreated");

		if (savedInstanceState != null)
        {
            spareText4 = savedInstanceState.getString("IDCODE", "");
			spareFlag5 = savedInstanceState.getBoolean("ACCOUNTS", false);
			savedPriceType = savedInstanceState.getInt("savedPriceType", getPriceTypeIndex());
			savedOrderPrice = savedInstanceState.getString("savedOrderPrice");
			isOrderCondictionSaved = true;
        }
		if (TextUtils.isEmpty(spareText4))
		{
			sendStkRange(0);
		}
	}

	// 依外部帶入的資料設定數量與買賣別
	public void doData()
	{
		// Runs from HANDLE_UPDATE_ITEM_DATA while spareFlag0 is set; clearing the flag first makes
		// it run once, and spareNames is nulled at the end, so later readers must check for null.
		spareFlag0 = false;
		if (!spareNames[DATA_VOL].equals(""))
		{
			quantityInput.setText(spareNames[DATA_VOL]);
		}

		// "B" or "S" checks that side and colours the view; an empty DATA_BS clears the first
		// group.
		if (!spareNames[DATA_BS].equals(""))
		{
			if (spareNames[DATA_BS].equals("B"))
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
			}
			else if (spareNames[DATA_BS].equals("S"))
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
			}
		}
		else
		{
			if (spareNames[DATA_BS].equals(""))
			{
				RG_BS.clearCheck();
			}

		}
		
		// The second side is applied after the first, so its colour wins when both are given; the
		// second group is cleared only when both sides are empty.
		if (!spareNames[DATA_BS2].equals(""))
		{
			if (spareNames[DATA_BS2].equals("B"))
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
			}
			else if (spareNames[DATA_BS2].equals("S"))
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
			}
		}
		else
		{
			if (spareNames[DATA_BS].equals("") && spareNames[DATA_BS2].equals(""))
			{
				RG_BS2.clearCheck();
			}
		}

		spareNames = null;

	}

	private void getFile_Popular()
	{
		// Asks for the POPU_F file; unsetValue keeps the request's package number, and the reply
		// reaches callback as GETFILE.
		String content = FunctionTelegram.getInstance().getFile("POPU_F", "00000000000000", "", "");
		unsetValue = PublishTelegram.getInstance().send("S", content, FoTradeFuture.this);
	}

	private void CheckPopuLimit()
	{
		// Looks up "limit,flag" for the product, falling back to the "FITEM" entry, so the map
		// must hold one of them. A flag "Y" (e.g. "2,Y") sets sessionFlag "Y" and forces limit
		// price with ROD; spread mode always resets to limit price with ROD.
		String FutrueStr = "";

		FutrueStr = POPU_MAP.get(tmpSelectID);

		if (FutrueStr == null)
			FutrueStr = POPU_MAP.get("FITEM");

		if (!signedPriceMode)
		{
			String FitemStr[] = FutrueStr.split(",");

			if (FitemStr[1].equals("Y"))
			{
				sessionFlag = "Y";
				setOrderPriceType(0);
				initialOrderCondition(0);
			}
			else
			{
				sessionFlag = "N";
			}
		}
		else if (signedPriceMode)
		{
			setOrderPriceType(0);
			initialOrderCondition(0);
		}
	}

	// 是否啟動popu警示
	private boolean CheckPopuShow()
	{
		// Decides whether to warn about a thinly traded month from the product's "limit,flag"
		// entry (or "FITEM"): true when the first month's row index reaches the limit, when the
		// limit is "9", or in spread mode when selitem + selitem2 + 1 reaches it.
		boolean show = false;

		String FutrueStr = "";

		FutrueStr = POPU_MAP.get(tmpSelectID);

		if (FutrueStr == null)
			FutrueStr = POPU_MAP.get("FITEM");

		String datadetail[] = FutrueStr.split(",");

		String FutureLimit = datadetail[0];
		String FutureUseTime = datadetail[1];

		// For MTX products each three-character single-month code without "/" raises the limit by
		// one, e.g. limit 2 with two such rows becomes 4, so selitem 3 does not warn and 4 does.
		int limit = Integer.parseInt(FutureLimit);
		// MTX 商品須將尚未開放的月份一併計入提醒月份
		if (stk != null)
		{
			if (stockItem.code.contains("MTX"))
			{
				int k;

				for (k = 0; k < this.fo_f_list.size(); k++)
				{
					if (fo_f_list.get(k).code.length() == 3 && fo_f_list.get(k).code.indexOf("/") == -1)
					{
						limit++;
					}
				}

			}
		}

		if ((selitem) >= limit)
		{
			show = true;
		}
		else
		{

			if (FutureLimit.equals("9"))
			{
				show = true;
			}
			else
			{
				if (signedPriceMode)
				{
					if ((selitem + selitem2 + 1) >= limit)
					{
						show = true;
					}
				}
			}
		}
		return show;
	}

	private void onOrderConfirm()
	{
		// A second tap while a confirmation is in progress returns at once.
		if (!ORDERCHECK)
			return;

		ORDERCHECK = false;

		boolean enableConfirm = true;

		userInfo = getSelectedUser();

		// Without futures account details no order can be built, so an alert is shown and the
		// guard released.
		if (userInfo.getSelectFCUserDetailInfo() == null)
		{
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			ORDERCHECK = true;
			return;
		}

		// Check certificate
		if (userInfo.getSelectFCUserDetailInfo().isNeedCA() && !CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID()))
		{
			// Missing certificate: if the REDIRECT_CAAPPLY finance item is "Y" a CA status check
			// starts through TPLoginCallback with a login info built from product id, serial, time
			// margin and phone data; otherwise the certificate download dialog opens.
			String ISREDIRECT_CAAPPLY = null;
			if(true == tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
				ISREDIRECT_CAAPPLY = ((String[])tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0]; 
			if(ISREDIRECT_CAAPPLY != null &&  ISREDIRECT_CAAPPLY.equals("Y"))
			{
				TPLoginInfo TPLI;
				TPLI = new TPLoginInfo();
				TPLI.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
				TPLI.TimeMargin = CommonUtility.getMargin();
				TPLI.PhoneModel = PhoneInfo.model;
				TPLI.PhoneIMEI = PhoneInfo.imei;
				new TPLoginCallback(tpLibAdapter.TLHelper, TPLI, tpLibAdapter.fingerTouchHelper).checkCAStatus();
			}
			else
			{
				showDownloadCADialog();
			}
			ORDERCHECK = true;
			return;
		}
		// check certificate end

		final StringBuffer error = validateOrderInput(orderView);

		// Validation messages are joined by newlines in one alert; nothing is built while any
		// exist.
		if (error.length() > 0)
		{
			ORDERCHECK = true;
			showAlert(error.toString());
			return;
		}
		else
		{
			// tradeInfo is a field because ComfirmDialog, RunSignData and SendTPCommand read this
			// same object later.
			tradeInfo = buildTradeInfo(orderView);

			if (tpParameters.isCERT64())
				tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));

			tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userInfo.getID()));

			// Catches an order whose first-leg side was never set in buildTradeInfo.
			if (tradeInfo.getBS().trim().equals(""))
			{
				ORDERCHECK = true;
				showAlert("請選擇買賣別!!");
				return;
			}

			// For PLS the caps are fixed: 200 lots when a strike price is set, otherwise 100.
			if (accInfo.getTPProdID().equals("PLS"))
			{
				if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals(""))
				{
					if (Integer.parseInt(tradeInfo.getVol()) > 200)
					{
						showAlert("選擇權委託數量不可大於200口");
						ORDERCHECK = true;
						return;
					}
				}
				else
				{
					if (Integer.parseInt(tradeInfo.getVol()) > 100)
					{
						showAlert("期貨委託數量不可大於100口");
						ORDERCHECK = true;
						return;
					}
				}
			}
			else
			{
				// Caps come from message properties: FO_O_LIMIT when a strike price is set,
				// FO_F_LIMIT otherwise, each replaced by its _OTHER value when the stock id is in
				// the matching _OTHERID comma list; e.g. id "B" with list "A,B" uses
				// FO_F_LIMIT_OTHER.
				if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals(""))
				{
					// 選擇權的委託上限
					int vol = Integer.parseInt(tradeInfo.getVol().trim());
					int O_LIMIT = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
					// 其他商品
					int Other_limit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
					if(CheckFOLimit(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID()))
					{
						O_LIMIT = Other_limit;
					}
					if (vol > O_LIMIT)
					{
						ORDERCHECK = true;
                        showAlert(accInfo.getMessage("FO_O_OUT_OF_RANGE", "\n", String.valueOf(O_LIMIT)));
                        return;
					}
				}
				else
				{
					// 期貨的委託上限
					int vol = Integer.parseInt(tradeInfo.getVol().trim());
					int F_LIMIT = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
					// 其他商品
					int Other_limit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));
					if(CheckFOLimit(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockID()))
					{
						F_LIMIT = Other_limit;
					}
					if (vol > F_LIMIT)
					{
						ORDERCHECK = true;
						showAlert(accInfo.getMessage("FO_F_OUT_OF_RANGE", "\n", String.valueOf(F_LIMIT)));
						return;
					}
				}
			}

			// 是否需要設定提醒
			boolean NEED_WARNING = false;

			// The popularity warning is checked only for accounts with the FO_POPULAR flag.
			if (accInfo.isFO_POPULAR())
			{
				NEED_WARNING = CheckPopuShow();
			}

			if (NEED_WARNING)
			{
				// The warning's OK reads headerView when tapped, by which time the code below has
				// already built it; cancel only releases the guard.
				new AlertDialog.Builder(activity).setTitle("下單警示").setMessage(createPopuString(tradeInfo)).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ComfirmDialog(headerView);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ORDERCHECK = true;
					}
				}).show();

				enableConfirm = false;
			}

			// A fresh confirmation header is inflated each time because applyConfirmBackground
			// removes a child from it.
			headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);

			setupConfirmView(headerView, tradeInfo);

			// Without a warning: presets with confirmation on, or no presets, show the dialog;
			// presets with confirmation off send at once, setting confirming here because no
			// dialog follows.
			if (enableConfirm)
			{
				// 依設定決定是否顯示確認視窗
				if(orderSetupEnabled)
				{
					if(orderBox.getComfirmStatu())
					{
						ComfirmDialog(headerView);
					}
					else
					{
						if (!confirming)
						{
							ORDERCHECK = true;
							confirming = true;
							
							// TPWD 1: if a HideTradeDialog preference exists for the user, the
							// stored TWPD value becomes the order password and the order is sent;
							// otherwise a password dialog asks for it.
							if (tpParameters.getTPWD() == 1)
							{
								String SQLKEY = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
								byte[] val = DB_Utility.getPreference(activity, SQLKEY);
								if (val != null)
								{
									SQLKEY = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
									val = DB_Utility.getPreference(activity, SQLKEY);
									tradeInfo.setTPpwd(IOUtility.readString(val));
									SendOrder();
								}
								else
									TPPWD_Dialog();
							}
							else
							{
								// CAPWD non-zero: when the CA password is checked and a non-empty
								// one is stored the order is sent, otherwise the CA password
								// dialog opens; CAPWD 0 sends directly.
								if (tpParameters.getCAPWD() != 0)
								{
									if (tradeUtility.isCheckCAPW())
									{
										String capwd = getSelectedUser().getCAPWD();
										if (capwd.equals(""))
										{
											CAPWD_Dialog();
										}
										else
										{
											SendOrder();
										}
									}
									else
									{
										CAPWD_Dialog();
									}
								}
								else
								{
									SendOrder();							
								}
							}
						}
					}
				}
				else
				{
					ComfirmDialog(headerView);
				}

			}
		}

	}

	private String getOrcn()
	{
		// Order condition code sent to the server: ROD gives "", FOK "1", IOC "2"; no selection
		// also gives "".
		String ORCN = "";

		if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_rod)
			ORCN = "";
		else if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_fok)
			ORCN = "1";
		else if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_ioc)
			ORCN = "2";

		return ORCN;
	}

	private String getOrcnText()
	{
		// Text of the chosen condition for the confirmation message; empty when none is checked.
		String ORCNTEXT = "";

		if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_rod)
			ORCNTEXT = "ROD";
		else if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_fok)
			ORCNTEXT = "FOK";
		else if (RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_ioc)
			ORCNTEXT = "IOC";

		return ORCNTEXT;
	}

	private String getFOTradeName()
	{
		return fo.getSelectedFOTradeName(RG_OTRADE);
	}

	private UserInfo getSelectedUser()
	{
		return userGroup.getMapUserInfo();
	}

	protected TradeInfo buildTradeInfo(View orderView)
	{
		// Single-month mode fills side, month and stock only when a side is checked; spread mode
		// fills both legs, an unchecked leg getting "B" with empty text.
		TradeInfo tradeinfo = new TradeInfo();
		String buysellText = "";
		if (!signedPriceMode)
		{
			if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked() || ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked())
			{
				String buysell = "B";
				if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked())
				{
					buysell = "B";
					buysellText = ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).getText().toString();
				}
				else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked())
				{
					buysell = "S";
					buysellText = ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).getText().toString();
				}

				tradeinfo.setBS(buysell);
				tradeinfo.setText_FBS1(buysellText);
				tradeinfo.setFODATE(TV_MONTH.getText().toString());
				tradeinfo.setText_FDate1(tradeinfo.getFODATE());
				tradeinfo.setStockID(tmpSelectID);
			}

			tradeinfo.setORCN(getOrcn());
		}
		else if (signedPriceMode)
		{
			String buysell1 = "B";
			String buysellText1 = "";

			String buysell2 = "B";
			String buysellText2 = "";

			if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked())
			{
				buysell1 = "B";
				buysellText1 = ((RadioButton) orderView.findViewById(R.id.f_rb_buy)).getText().toString();
			}
			else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked())
			{
				buysell1 = "S";
				buysellText1 = ((RadioButton) orderView.findViewById(R.id.f_rb_sell)).getText().toString();
			}

			if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked())
			{
				buysell2 = "B";
				buysellText2 = ((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).getText().toString();
			}
			else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked())
			{
				buysell2 = "S";
				buysellText2 = ((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).getText().toString();
			}

			tradeinfo.setBS(buysell1);
			tradeinfo.setText_FBS1(buysellText1);

			tradeinfo.setBS2(buysell2);
			tradeinfo.setText_FBS2(buysellText2);

			tradeinfo.setFODATE(TV_MONTH.getText().toString());
			tradeinfo.setText_FDate1(tradeinfo.getFODATE());
			
			tradeinfo.setFODATE2(TV_MONTH2.getText().toString());
			tradeinfo.setText_FDate2(tradeinfo.getFODATE2());

			tradeinfo.setStockID(tmpSelectID);

			tradeinfo.setORCN(getOrcn());
		}

		try
		{
			// A failure reading the position-type code is only printed, leaving OTRADE unset.
			tradeinfo.setOTRADE(fo.getSelectedFOTradeCode(RG_OTRADE));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String inputPrice = ((TextView) orderView.findViewById(R.id.ET_Price)).getText().toString();

		// "市價" becomes order price "M", "範圍市價" becomes "N", and a number is stored as both order
		// price and price, e.g. "-1.5" in spread mode; other text leaves the price unset.
		if (!inputPrice.equals(""))
		{
			if(inputPrice.equals("市價"))
            {
                tradeinfo.setORDERPRICE("M");
            }
            else if(inputPrice.equals("範圍市價"))
            {
                tradeinfo.setORDERPRICE("N");
            }
            else
            {
				try
				{
					Float.parseFloat(inputPrice);
					tradeinfo.setORDERPRICE(inputPrice);
					tradeinfo.setPrice(inputPrice);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
            }
		}
		String qty = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();

		// Only a positive quantity is stored, so "0" leaves the volume unset.
		if (!qty.equals("") && Integer.parseInt(qty) > 0)
		{
			tradeinfo.setVol(qty);
		}
		
		// 確認頁面顯示幣別
		if(isShowCurr)
		{
			// The currency code is the tv_curr tag written by checkCurr.
			TextView valTV = (TextView) orderView.findViewById(R.id.tv_curr);
			if(valTV != null && valTV.getTag() != null)
				tradeinfo.curr = (String) valTV.getTag();
		}
		
		// Display texts used by the confirmation message: account title, product name, condition
		// and position-type names, and the price as typed.
		tradeinfo.setText_Account(accountTitleView.getText().toString());
		tradeinfo.setText_Stock(tmpSelectNAME);
		tradeinfo.setText_FSELECT(getOrcnText());
		tradeinfo.setText_FKIND(getFOTradeName());
		tradeinfo.setText_Price(inputPrice);

		applyTradingTimeSelection(orderView, tradeinfo);

		return tradeinfo;
	}

	protected StringBuffer validateOrderInput(View orderView)
	{
		// Returns an empty buffer when the input is valid. Single-month mode with no side returns
		// at once with FO_PRODUCTS_W alone; an empty price gives only FO_P_EMPTY, with quantity
		// not checked.
		StringBuffer error = new StringBuffer();
		// 單價月須選擇買賣別
		if (!signedPriceMode && !((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked() && !((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked())
		{
			error.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
			return error;
		}

		if (tmpSelectID.equals(""))
		{
			this.appendCheckMsg(error, "FUTURES_IDCODE_EMPTY");
		}
		String inputPrice = ((TextView) orderView.findViewById(R.id.ET_Price)).getText().toString();

		if (!inputPrice.equals(""))
		{
			// Rejects a market order when the market-price safety rule (type 18) is on.
			if (inputPrice.equals("市價")&&isOrderSaftyOverRestriction(18))
			{
				appendCheckMsg(error, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
			}
			
			// Limit price must be digits with an optional fraction; spread mode also allows a
			// leading "-", so "-12.5" passes there but not in single mode, and "12." fails both.
			// Any error so far, an empty product included, returns before quantity is checked.
			if (priceType == 0)
			{
				if (this.signedPriceMode)
				{// 多價月可為負值
					if (!inputPrice.matches("^[-]?\\d+(\\.\\d+)?$"))
					{
						this.appendCheckMsg(error, "FO_P_EMPTY");
					}
				}
				else
				{
					if (!inputPrice.matches("^\\d+(\\.\\d+)?$"))
					{
						this.appendCheckMsg(error, "FO_P_EMPTY");
					}
				}

				if (!TextUtils.isEmpty(error))
					return error;
			}

			String unit = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();

			if (!unit.equals(""))
			{
				// Quantity: empty gives FO_Q_EMPTY, zero or less FO_Q_IS_ZERO, and a positive
				// value above the type-17 cap gives ORDERSAFTY_UNIT_OVER_RESTRICT with the cap
				// filled in.
				int temp = Integer.parseInt(unit);

				if (temp > 0)
				{
					if(isOrderSaftyOverRestriction(17))
					{
						appendCheckMsg(error, "ORDERSAFTY_UNIT_OVER_RESTRICT", orderBox.getResultByType(17, "?"));
					}
				}
				else
				{
					this.appendCheckMsg(error, "FO_Q_IS_ZERO");
				}
			}
			else
			{
				this.appendCheckMsg(error, "FO_Q_EMPTY");
			}
		}
		else
		{
			this.appendCheckMsg(error, "FO_P_EMPTY");
		}
		

		return error;
	}

	private StringBuffer appendCheckMsg(StringBuffer buffer, String key)
	{
		return appendCheckMsg(buffer, key, null);
	}

	private StringBuffer appendCheckMsg(StringBuffer buffer, String key, String value)
	{
		// Separates messages with a newline and fills the message template with value, which is
		// null for the two-argument form.
		if (buffer.length() > 0)
		{
			buffer.append("\n");
		}
		buffer.append(accInfo.getMessage(key, value));
		return buffer;
	}

	private boolean isOrderSaftyOverRestriction(int type)
	{
		// Applies only with presets and order safety both enabled. Type 17: a cap of "0" means
		// none, otherwise e.g. cap "50" and volume "60" gives true. Type 18: enabled with result
		// "0" blocks "市價". Any other type gives false.
		if (orderSetupEnabled && orderBox.isOrderSaftyEnabled())
		{
			if (type == 17)
			{
				// 單筆數量上限
				if (orderBox.isEnable(type))
				{
					String vol = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();
					if (!vol.equals(""))
					{
						String limit = orderBox.getResultByType(type, "0");
						if (!limit.equals("0"))
						{
							return Integer.parseInt(vol) > Integer.parseInt(limit);
						}
					}
				}
			}
			else if (type == 18 && orderBox.isEnable(type) && orderBox.getResultByType(type).equals("0"))
			{
				// 市價單限制
				return ((TextView) orderView.findViewById(R.id.ET_Price)).getText().toString().equals("市價");
			}
		}
		return false;
	}

	protected String buildConfirmMessage(TradeInfo tradeInfo)
	{
		StringBuffer message = new StringBuffer();
		// Fills the account section of headerView as a side effect before the text is built.
		this.showAccountInfo(headerView);
		// Both modes list product, month, side, condition, position type, price and quantity;
		// spread mode joins the two months with " 及 " and the sides with " / ".
		if (!signedPriceMode)
		{
			message.append("商品：" + tradeInfo.getText_Stock() + "\n");
			message.append("月份：" + tradeInfo.getText_FDate1() + "\n");
			message.append("買賣：" + tradeInfo.getText_FBS1() + "\n");
			message.append("條件：" + tradeInfo.getText_FSELECT() + "\n");
			message.append("倉別：" + tradeInfo.getText_FKIND() + "\n");

			if (isShowCurr)
			{
				message.append("價格：" + tradeInfo.getText_Price() + "(" + stockItem.currencyName + ")"+"\n");
			}
			else
			{
				message.append("價格：" + tradeInfo.getText_Price() + "\n");
			}

			message.append("數量：" + tradeInfo.getVol() + "　口");
		}
		else if (signedPriceMode)
		{
			message.append("商品：" + tradeInfo.getText_Stock() + "\n");
			message.append("月份：" + tradeInfo.getText_FDate1() + " 及 " + tradeInfo.getText_FDate2() + "\n");
			message.append("買賣：" + tradeInfo.getText_FBS1() + " / " + tradeInfo.getText_FBS2() + "\n");
			message.append("條件：" + tradeInfo.getText_FSELECT() + "\n");
			message.append("倉別：" + tradeInfo.getText_FKIND() + "\n");

			if (isShowCurr)
			{
				message.append("價格：" + tradeInfo.getText_Price() + "(" + stockItem.currencyName + ")"+"\n");
			}
			else
			{
				message.append("價格：" + tradeInfo.getText_Price() + "\n");
			}
			
			message.append("數量：" + tradeInfo.getVol() + "　口");
		}

		return message.toString();
	}

	protected void applyConfirmBackground(View view, TradeInfo info)
	{
		TradeUtility.getInstance();
		// Colours by the first leg when a strike price is set or either side is blank; a first-leg
		// buy with second-leg sell uses the sell colour, and sell with buy uses the buy colour.
		if (info.getSTPRICE() != null && !info.getSTPRICE().equals("") || info.getBS().trim().equals("")
				|| info.getBS2().trim().equals(""))
		{
			if (info.getBS().trim().equals("B"))
			{
				view.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
			}
			else if (info.getBS().trim().equals("S"))
			{
				view.setBackgroundColor(TradeUtility.getConfirmSellBackground());
			}
		}
		else if (info.getBS().trim().equals("B") && info.getBS2().trim().equals("S"))
		{
			view.setBackgroundColor(TradeUtility.getConfirmSellBackground());
		}
		else if (info.getBS().trim().equals("S") && info.getBS2().trim().equals("B"))
		{
			view.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
		}
		((TextView) view.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
		// Removes LinearLayout02 from the header; a fresh header is inflated for each
		// confirmation, so it is removed once per view.
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.LinearLayout02);
		((ViewGroup) layout.getParent()).removeView(layout);
	}

	protected View setupConfirmView(View view, TradeInfo info)
	{
		// Callers pass headerView, the same view the message text is written to.
		applyConfirmBackground(view, info);
		String message = buildConfirmMessage(info);
		updateTradeTimeView(view, info);
		((TextView) headerView.findViewById(R.id.TV_Data)).setText(message);
		canShowAccountInfo(view, info);
		return view;
	}

	private String createPopuString(TradeInfo info)
	{
		// In spread mode the warning names the second leg's month.
		String item = info.getText_Stock() + info.getText_FDate1();
		String popuItem = signedPriceMode ? info.getText_Stock() + info.getText_FDate2() : item;
		return new StringBuffer().append("親愛的客戶您好\n")
				.append("提醒您 " + popuItem
						+ " 為冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n")
				.append("請問是否繼續完成本次下單?").toString();
	}

	private void sendStkRange(int gt)
	{
		// 外部帶入的商品代碼須存在於商品清單
		if (spareFlag0)
		{
			boolean isFind = false;
			for (int i = 0; i < fo_products.length; i++)
			{
				if (spareNames[DATA_STOCKID].equals(fo_products_code[i]))
				{
					isFind = true;
					gt = i;
					break;
				}
			}

			if (!isFind)
			{
				spareFlag0 = false;
				spareNames = null;
				showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
				return;
			}
		}

		// gt must be a valid index into both product arrays.
		String code = fo_products_code[gt];
		String name = fo_products[gt];

		this.TV_ITEMID.setText(name);
		this.TV_ITEMID.setTag(code);

		TV_MONTH.setEnabled(true);
		TV_MONTH2.setEnabled(true);

		tmpSelectNAME = name;
		tmpSelectID = code;
		
		// spareFlag4 marks a full-session product; it shows the after-hours selector, prefixes the
		// quote id with "*" and makes doConfirm query the trading session.
		spareFlag4 = isFullMarketProduct(code , BestFive.MODE_FO_F);
		showAfterHoursSelector(orderView, spareFlag4);
		stk_handler.sendEmptyMessage(HANDLE_GET_RANGE);
	}

	private boolean CheckFOLimit(String data, String tv_itemid)
	{
		// True when tv_itemid equals one comma-separated entry exactly, e.g. "A,B" with "B" gives
		// true and "AB" gives false.
		String FutrueStr = data;
		boolean rtn = false;

		String detail[] = FutrueStr.split(",");

		for(int i=0 ; i<detail.length; i++)
		{
			if(tv_itemid.equals(detail[i]))
			{
				rtn = true;
			}
		}

		return rtn;
	}

	private View.OnClickListener btn_select_item = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Picking a product clears the current item and quote before the new range query, so
			// no stale leg or push remains.
			String s[] = fo_products;
			caDialog = DialogUtility.showMenuAlertDialog(activity, s, ACCInfo.getMessage("FO_PRODUCTS_W"), false, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					clearViewData();
					sendStkRange(position);
					caDialog.cancel();
				}
			});
			caDialog.show();
		}
	};

	private View.OnClickListener btn_select_month = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			// Ignored until the first range reply has filled the month list.
			if (fo_f_list == null)
				return;

			// Copies the current month, tag and sides into the leg selection so the dialog starts
			// from them.
			if (!TV_MONTH.getText().toString().equals(""))
				setDataToSelectItem();

			ListView listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.fo_future_date_listview, null);
			final CustomAdapter adapter = new CustomAdapter(activity, fo_f_list);

			listView.setAdapter(adapter);
			// Spread mode uses a three-button dialog that stays open on confirm until both leg
			// groups are locked; "重設" re-enables all buttons and unlocks both groups. Single mode
			// confirms straight away.
			if(signedPriceMode){
				String currentItem = tmpSelectNAME;
				String MONTH_1 = getResources().getString(R.string.fo_itemlist_title_text1).toString();
				String MONTH_2 = getResources().getString(R.string.fo_itemlist_title_text2).toString();
				caDialog = DialogUtility.showThreeButtonViewDialog_ThreeTitle(activity, MONTH_1, currentItem, MONTH_2, listView, "確認", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// 多價月須兩組月份皆已選定
								if (!signedPriceMode || (isLocked && isLocked2))
								{
									// Shows the chosen legs, then asks for the quote of the new id
									// built from them.
									setSelectItemView();
									stk_handler.sendEmptyMessage(HANDLE_GET_STK);
									dialog.dismiss();
								}
							}
						}, "重設", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								adapter.resetButtonGroup();
							}
						}, "取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            	boolean isDimiss = false;
                            	isDimiss = signedPriceMode==true?true:false;
                                caDialog.cancel();
                            }
							
                        }
				);
				caDialog.setDimissOnPositiveButtonClicked(false);
			}else{
				String currentItem = tmpSelectNAME;
				String MONTH = getResources().getString(R.string.fo_itemlist_title_text).toString();
				caDialog = DialogUtility.showTwoButtonViewDialog(activity, currentItem, MONTH, listView, "確認", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								setSelectItemView();
								stk_handler.sendEmptyMessage(HANDLE_GET_STK);
							}
						}, "取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                caDialog.cancel();
                            }
                        }
						);
			}
			caDialog.show();
		}
	};

	private View.OnClickListener btn_vol_add = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Empty text becomes "1", values below 1 become "1", others go up by one, e.g. "5"
			// gives "6".
			if (quantityInput.getText() != null)
			{
				if (quantityInput.getText().toString().trim().equals(""))
				{
					quantityInput.setText("1");
				}
				else
				{
					int temp = Integer.parseInt(quantityInput.getText().toString());
					if (temp < 1)
						quantityInput.setText("1");
					else
						quantityInput.setText(String.valueOf(temp + 1));
				}
			}
		}
	};
	private View.OnClickListener btn_vol_dec = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Empty text and values of 1 or less become "1", others go down by one, e.g. "3" gives
			// "2".
			if (quantityInput.getText() != null)
			{
				if (quantityInput.getText().toString().trim().equals(""))
					quantityInput.setText("1");
				else
				{
					int temp = Integer.parseInt(quantityInput.getText().toString());
					if (temp <= 1)
						quantityInput.setText("1");
					else
						quantityInput.setText(String.valueOf(temp - 1));
				}
			}
		}
	};

	private View.OnClickListener btn_price = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			caDialog = DialogUtility.showMenuAlertDialog(activity, priceTypeList, ACCInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The menu position is the price-type index: it sets the price field and the
					// allowed order conditions together.
					setOrderPriceType(position);
					initialOrderCondition(position);
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};

	private RadioGroup.OnCheckedChangeListener rg_MODE = new RadioGroup.OnCheckedChangeListener()
	{
		// Last accepted mode, restored when a switch is refused.
		private int OriginalCheckedID = R.id.RB_SINGLE;
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// 無多價月資料時不可切換
			if ((spareNames != null && (spareNames[DATA_DATE2].equals(""))) || (fo_f_list2 == null))
			{
				group.check(OriginalCheckedID);
				return;
			}
			
			
			// Single mode allows only unsigned prices and spread mode signed ones; either way the
			// item is cleared, the layout switched and the first month re-selected when a product
			// is shown.
			if (checkedId == R.id.RB_SINGLE)
			{
				isFODEF = true;
				signedPriceMode = false;
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				OriginalCheckedID = R.id.RB_SINGLE;
			}
			else if (checkedId == R.id.RB_MULT)
			{
				isFODEF = true;
				signedPriceMode = true;
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				OriginalCheckedID = R.id.RB_MULT;
			}
			

			clearViewData();
			initMultView();
			if (!TV_ITEMID.getText().toString().equals(""))
			{
				
				setDefaultItem(0);

			}

		}
	};

	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// In spread mode, buying the first leg while the second is a buy flips the second to
			// sell, with the sell colour; outside spread mode the colour follows the first leg.
			if (checkedId == R.id.f_rb_buy)
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);

				if (signedPriceMode && checkflag)
				{
					if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked())
					{
						// checkflag2 is false during the flip so rg_BS2 skips its own coupling and
						// does not flip this leg back.
						checkflag2 = false;
						((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
						((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(false);
						checkflag2 = true;

						orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));

						if(priceSeekBar != null)
						{
							priceSeekBar.setBackGroundDrawable(2 ,backgroundSellColor);
						}
					}
					else
					{
						orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));

						if(priceSeekBar != null)
						{
							priceSeekBar.setBackGroundDrawable(2 ,backgroundSellColor);
						}
					}
				}
				else
				{
					orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));

					if(priceSeekBar != null)
					{
						priceSeekBar.setBackGroundDrawable(1 ,backgroundBuyColor);
					}
				}
			}
			else if (checkedId == R.id.f_rb_sell)
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
				if (signedPriceMode && checkflag)
				{
					if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked())
					{
						checkflag2 = false;
						((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(false);
						((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
						checkflag2 = true;
						orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
						if(priceSeekBar != null)
						{
							priceSeekBar.setBackGroundDrawable(1 ,backgroundBuyColor);
						}
					}
					else
					{
						orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
						if(priceSeekBar != null)
						{
							priceSeekBar.setBackGroundDrawable(1 ,backgroundBuyColor);
						}
					}
				}
				else
				{
					orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
					if(priceSeekBar != null)
					{
						priceSeekBar.setBackGroundDrawable(2 ,backgroundSellColor);
					}
				}
			}
			else if (checkedId == -1)
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
				if(priceSeekBar != null)
				{
					priceSeekBar.setBackGroundDrawable(0 ,backgroundNoneColor);
				}
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener rg_BS2 = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Buying the second leg while the first buys flips the first to sell; checkflag is
			// cleared around the flip for the same reason as in rg_BS.
			if (checkedId == R.id.f_rb_buy2)
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
				if (signedPriceMode && checkflag2)
				{
					if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked())
					{
						checkflag = false;
						((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
						((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
						checkflag = true;

					}
					orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
					if(priceSeekBar != null)
					{
						priceSeekBar.setBackGroundDrawable(1 ,backgroundBuyColor);
					}
				}

			}
			else if (checkedId == R.id.f_rb_sell2)
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
				// Selling the second leg while the first sells flips the first to buy; the sell
				// colour is set even outside spread mode.
				if (signedPriceMode && checkflag2)
				{
					if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked())
					{
						checkflag = false;
						((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
						((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
						checkflag = true;

					}
				}
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
				if(priceSeekBar != null)
				{
					priceSeekBar.setBackGroundDrawable(2 ,backgroundSellColor);
				}
			}
			else if (checkedId == -1)
			{
				((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
				if(priceSeekBar != null)
				{
					priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
				}
			}
		}
	};

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built this fragment; network callbacks post here to touch views.
	 */
	private Handler stk_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case HANDLE_GET_RANGE:
					getStkRange();
					break;
				case HANDLE_GET_STK:
					getStkData(getFuturesDiffIdCode());
					break;
				case HANDLE_GET_PUSH:
					setupBestFiveView();
					break;
				// After a reconnect the quote is redrawn and the saved price and type restored,
				// without resetting the price from the new quote; otherwise pending external data
				// is applied, the price set from the quote and the mode switch enabled.
				case HANDLE_UPDATE_ITEM_DATA:
					{
						if (isNetworkConnectionBackEvent)
						{   //回復網路連線狀態
							setupBestFiveView();
							if(isOrderCondictionSaved)
							{//回復上次選取的價格與價格類型
								priceInput.setText(savedOrderPrice);
								setOrderPriceType(savedPriceType);
								initialOrderCondition(savedPriceType);
								if(priceSeekBar != null)
								{
									priceSeekBar.SetPrice_to_Progress(savedOrderPrice);
								}
							}
							isNetworkConnectionBackEvent = false;
							isOrderCondictionSaved = false;
						} 	
						else
						{
							if (spareFlag0)
							{
								doData();
							}
							UpdateItemData();

							((RadioGroup) orderView.findViewById(R.id.SRG_MODE)).setEnabled(true);
						}
						
						// A quote error text is shown before the progress dialog closes.
						if (stockItem != null && !TextUtils.isEmpty(stockItem.error))
                        {
                            showAlert(stockItem.error);
                        }
						stopProgressDialog();
					}
					break;
				// The product-code conversion table and popularity list are each fetched only
				// while still null.
				case HANDLE_FUT_DATA:
					if (FODATA == null)
						getFile_FutData();
					break;
				case HANDLE_POPULAR_LIST_F:
					if (POPULAR_FDATA == null)
					{
						isPOPU = true;
						getFile_Popular();
					}
					break;
				case HANDLE_POPULAR_LIMIT:
					CheckPopuLimit();
					break;

				// The optional item-name clear is followed by a full reset of the order inputs and
				// flags.
				case HANDLE_CLEAR_DATA:
					// The item name is kept after an order only for TCB.
					if (!accInfo.getTPProdID().equals("TCB"))
					{
					    TV_ITEMID.setText("");
					}
					
					// 下單完成後清除資料
					clearViewData();
					clearflag();
					break;
					
				case HANDLE_ORDER_PUSH:
					// 註冊商品即時報價
					if(!TextUtils.isEmpty(tmpSelectID) && mSelectItem != null) PushStock(getFuturesDiffIdCode());
					break;
					
				case  SHOW_CONFIRM_ORDER:
					onOrderConfirm();
					break;
			}
		}
	};
	
	private void PushStock(String idcode)
    {
        // Registers live quotes for idcode on the "P" server and adds the observer once;
        // getStkData and clearViewData remove it again.
        PublishTelegram.getInstance().register("P", idcode);
        if (!NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().addObserver(telegramObserver);
    }

	private void initFutureItemData()
	{
		// Comma lists from the 03_Name and 03_Code properties; the first entry of each is dropped,
		// e.g. "X,A,B" gives ["A","B"], so both lists must line up.
		String temp_product[] = configProperties.getProperty("03_Name").split(",");
		String temp_product_code[] = configProperties.getProperty("03_Code").split(",");
		// 項目0 忽略
		this.fo_products = new String[temp_product.length-1];
		this.fo_products_code = new String[temp_product_code.length-1];
		System.arraycopy(temp_product, 1, fo_products, 0, fo_products.length);
		System.arraycopy(temp_product_code, 1, fo_products_code, 0, fo_products_code.length);
	}

	private void getFile_FutData()
	{
		// Requests the FUT file; the GETFILE reply fills FODATA, the "id=mapped" table used by
		// transfid.
		String content = FunctionTelegram.getInstance().getFile("FUT", "00000000000000", "", "");
		unsetValue = PublishTelegram.getInstance().send("S", content, FoTradeFuture.this);

	}

	public void getStkData(String TempIdcode)
	{

		// The observer is removed so pushes for the previous id stop until HANDLE_ORDER_PUSH
		// registers the new one.
		if (NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().removeObserver(telegramObserver);

		PublishTelegram publisher = PublishTelegram.getInstance();
		String serverName = publisher.getServerName(TempIdcode, true);
		String content = FunctionTelegram.getInstance().getSTKFull(TempIdcode);
		unsetValue = publisher.send(serverName, content, FoTradeFuture.this);
		// 保留查詢代碼供重建使用
		this.spareText4 = TempIdcode;
	}

	private String getFuturesDiffIdCode()
	{
		// Builds the quote id: product code plus first-leg code, then in spread mode "/" and the
		// second leg, prefixed with the product again when either leg code has three characters;
		// e.g. "ABC","01","02" gives "ABC01/02", "ABC","011","02" gives "ABC011/ABC02", with "*"
		// in front for full-session products.
		StringBuffer buffer = new StringBuffer();
		buffer.append(tmpSelectID);
		buffer.append(mSelectItem.idcode);
		if (signedPriceMode)
		{
			if (mSelectItem2 != null && !TextUtils.isEmpty(mSelectItem2.idcode))
			{
				buffer.append("/");
				if (mSelectItem.idcode.length() != 3 && mSelectItem2.idcode.length() != 3)
				{
					buffer.append(mSelectItem2.idcode);
				}
				else
				{
					buffer.append(tmpSelectID);
					buffer.append(mSelectItem2.idcode);
				}
			}
		}
		if (spareFlag4)
		{
			buffer.insert(0, "*");
		}
		return buffer.toString();
	}

	private void getStkRange()
	{
		// Asks the "S" server for up to 100 contracts of the product code stored in TV_ITEMID's
		// tag.
		String code = TV_ITEMID.getTag().toString();
		PublishTelegram publisher = PublishTelegram.getInstance();
		String serverName = "S";
		String content = FunctionTelegram.getInstance().getSTKRange(code, 0, 100);

		unsetValue = publisher.send(serverName, content, new ICallback()
		{

			@Override
			public void callbackTimeout()
			{
				stopProgressDialog();
				ToastUtility.showMessage(activity, "callbackTimeout !! ");
			}

			@Override
			public void callback(TelegramData telegramData)
			{
				int packageNo = telegramData.packageNo;
				// A reply whose package number differs from the latest request is stale and only
				// closes the progress dialog.
				if (packageNo != unsetValue)
				{
					stopProgressDialog();
					return;
				}

				int peterCode = telegramData.peterCode;
				int gatewayCode = telegramData.gatewayCode;

				if (peterCode == 0 && gatewayCode == 0)
				{
					stk = new ArrayList<STKItem>();
					byte[] data = CommonUtility.copyByteArray(telegramData.content);
					
                    STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data);
					stk = result.list;
					stopProgressDialog();
					fo_f_list = new ArrayList<FutureListItem>();
					fo_f_list2 = new ArrayList<FutureListItem>();
					int f_position = 0;
					int f_position2 = 0;
					for (int i = 0; i < stk.size(); i++)
					{
						// 月份選擇清單不列入*開頭的商品
						if (!stk.get(i).code.startsWith("*"))
						{
							FutureListItem fItem = new FutureListItem();
							fItem.code = stk.get(i).code.replaceAll(tmpSelectID, "");
							fItem.deal = stk.get(i).deal;
							fItem.yclose = stk.get(i).yClose;
							// A "/" after the first character marks a spread: each half becomes a
							// month through TransCode2FutureDate and the item goes to fo_f_list2;
							// other codes go to fo_f_list.
							if (fItem.code.indexOf("/") > 0)
							{

								String datetemp[] = fItem.code.split("/");
								fItem.date = tradeUtility.TransCode2FutureDate(datetemp[0]);
								fItem.date2 = tradeUtility.TransCode2FutureDate(datetemp[1]);
								fo_f_list2.add(f_position2, fItem);
								f_position2++;

							}
							else
							{
								fItem.date = tradeUtility.TransCode2FutureDate(fItem.code);
								fo_f_list.add(f_position, fItem);
								f_position++;

							}
						}
					}

					// 外部帶入資料時找出對應的月份，找不到時為-1
					int position = spareFlag0?-1:0;
					
					if(spareFlag0)
					{
						if(!spareNames[DATA_DATE2].equals("")) 
						{
							
							for (int i = 0; i < fo_f_list2.size(); i++)
							{
								if(spareNames[DATA_DATE].equals( fo_f_list2.get(i).date) && spareNames[DATA_DATE2].equals( fo_f_list2.get(i).date2))
								{
									signedPriceMode = true;
									spareNames[DATA_DATE] = "";
									spareNames[DATA_DATE2] = "";
									position = i;
									break;
									
								}
							}
						}
						else
						{
							if(!spareNames[DATA_DATE].equals(""))
							{
								for (int i = 0; i < fo_f_list.size(); i++)
								{
									if(spareNames[DATA_DATE].equals( fo_f_list.get(i).date))
									{
										signedPriceMode = false;
										spareNames[DATA_DATE] = "";
										position = i;
										break;
									}
								}
							}
						}
					}

					setDefaultItem(position);

				}
				else
				{
					stopProgressDialog();
				}
			}
		});

		// A negative package number means the request was not sent; it is shown in a toast.
		if (unsetValue < 0)
		{
			ToastUtility.showMessage(activity, "unsetValue : " + unsetValue);
		}
	}

	private void setDefaultItem(int position)
	{
		// -1 means the external month was not found: the data is dropped and an alert asks for a
		// manual choice.
		if(position == -1)
		{
			showAlert("商品帶下單資料查詢異常，請重新選擇您要下單的履約月份!");
			spareFlag0 = false;
			spareNames = null;
			return;
		}
		
		if (isFODEF)
		{
			mSelectItem = new SelectItem();

			// position must index a non-empty list. Single mode takes the month from fo_f_list
			// with side "B"; spread mode splits the fo_f_list2 code at "/" into two legs, first
			// "S" and second "B"; external data replaces those sides.
			if (signedPriceMode == false)
			{
				mSelectItem.idcode = fo_f_list.get(position).code;
				TV_MONTH.setTag(mSelectItem.idcode);
				mSelectItem.date = fo_f_list.get(position).date;
				mSelectItem.bsstr = "B";
				if (spareFlag0)
				{
					mSelectItem.bsstr = spareNames[DATA_BS];
				}
			}
			else if (signedPriceMode == true)
			{
				mSelectItem2 = new SelectItem();

		    	String datetemp[]= fo_f_list2.get(position).code.split("/");
				mSelectItem.idcode = datetemp[0];
				mSelectItem2.idcode = datetemp[1];
				
				TV_MONTH.setTag(mSelectItem.idcode);
				TV_MONTH2.setTag(mSelectItem2.idcode);
				
				mSelectItem.date = fo_f_list2.get(position).date;
				mSelectItem2.date = fo_f_list2.get(position).date2;
				
				Logger.debug("fo_f_list2.get("+position+").date: " + fo_f_list2.get(position).date+", date2: " + fo_f_list2.get(position).date2);
				
				mSelectItem.index = 0;
				mSelectItem.bsstr = "S";

				mSelectItem2.index = 1;
				mSelectItem2.bsstr = "B";
				if (spareFlag0)
				{
					mSelectItem.bsstr = spareNames[DATA_BS];
					mSelectItem2.bsstr = spareNames[DATA_BS2];
				}
			}

			// Shows the legs on the UI thread, then requests the quote for the combined id.
			setSelectItemView();
			stk_handler.sendEmptyMessage(HANDLE_GET_STK);
		}
	}

	private class FutureListItem
	{
		/**
		 * One contract row: code is the contract code with the product id removed, date and date2
		 * are display months, deal and yclose drive the price colour.
		 */
		public String code = "";
		public String date = "";
		public String date2 = "";
		public String deal = "";
		public String yclose = "";

		public boolean isBuy = false;
		public boolean isSell = false;
		public boolean isBuy2 = false;
		public boolean isSell2 = false;
	}

	private class SelectItem
	{
		/**
		 * A chosen leg: row index in the month list, month code, display month and side "B" or
		 * "S".
		 */
		private int index = 0;
		private String idcode = "";
		private String date = "";
		private String bsstr = "";
	}

	private void setSelectItemData(SelectItem item, int index, String code, String date, String TF)
	{
		item.index = index;
		item.idcode = code;
		item.date = date;
		item.bsstr = TF;
	}

	private void setDataToSelectItem()
	{
		// Reads the month from TV_MONTH and its tag, so mSelectItem must exist; the index is the
		// last row whose date matches and also becomes selitem for the popularity check.
		mSelectItem.date = TV_MONTH.getText().toString();
		mSelectItem.idcode = TV_MONTH.getTag().toString();

		for (int i = 0; i < fo_f_list.size(); i++)
		{
			if (fo_f_list.get(i).date.equals(mSelectItem.date))
			{
				mSelectItem.index = i;
				selitem = i;
			}
		}

		if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked())
			mSelectItem.bsstr = "B";
		else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked())
			mSelectItem.bsstr = "S";

		// The second leg is looked up in fo_f_list too, since the spread dialog lists single
		// months for both legs.
		if (signedPriceMode)
		{
			mSelectItem2.date = TV_MONTH2.getText().toString();
			mSelectItem2.idcode = TV_MONTH2.getTag().toString();
			for (int i = 0; i < fo_f_list.size(); i++)
			{
				if (fo_f_list.get(i).date.equals(mSelectItem2.date))
				{
					mSelectItem2.index = i;
					selitem2 = i;
				}
			}

			if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked())
				mSelectItem2.bsstr = "B";
			else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked())
				mSelectItem2.bsstr = "S";
		}
	}

	private void setSelectItemView()
	{
		// UI 相關程式於 UI Thread 執行
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Sets the price button label to limit and shows each leg's month and side;
				// checking a radio fires rg_BS or rg_BS2, and the fixed colours set right after
				// override theirs, the second leg's last.
				BTN_PRICE.setText("限價");

				TV_MONTH.setText(mSelectItem.date);
				if (mSelectItem.bsstr.equals("B"))
				{
					((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
					orderView.setBackgroundColor(0xFFA40000);

				}
				else if (mSelectItem.bsstr.equals("S"))
				{
					((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
					orderView.setBackgroundColor(0xFF097C25);
				}

				if (signedPriceMode)
				{
					TV_MONTH2.setText(mSelectItem2.date);
					if (mSelectItem2.bsstr.equals("B"))
					{
						((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
						orderView.setBackgroundColor(0xFFA40000);
					}
					else if (mSelectItem2.bsstr.equals("S"))
					{
						((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
						orderView.setBackgroundColor(0xFF097C25);
					}
				}
			}
		});
	}

	/**
	 * Rows of the month dialog. Each row's buttons join four lists (first-leg buy and sell,
	 * second-leg buy and sell) at the row's position and carry that position as their id, which
	 * the click handlers use to index the contract list.
	 */
	class CustomAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<FutureListItem> fItem;
		
		private boolean enableAllButton = false;
		private ArrayList<Button> BTN_GROUP1_BUY = new ArrayList<Button>();
		private ArrayList<Button> BTN_GROUP1_SELL = new ArrayList<Button>();
		private ArrayList<Button> BTN_GROUP2_BUY = new ArrayList<Button>();
		private ArrayList<Button> BTN_GROUP2_SELL = new ArrayList<Button>();

		class ViewHolder
		{
			private TextView ViewMonth;
			private TextView ViewDeal;
			private Button Btn_Buy;
			private Button Btn_Sell;
			private Button Btn_Buy2;
			private Button Btn_Sell2;
		}

		public CustomAdapter(Activity activity, ArrayList<FutureListItem> fItemList)
		{
			fItem = fItemList;
			mInflater = LayoutInflater.from(activity);
		}

		/**
		 * Clears and disables every button in the list.
		 */
		private void disableButtonGroup(ArrayList<Button> buttonList)
		{
			for(int i=0;i<buttonList.size();i++){
				buttonList.get(i).setSelected(false);
				buttonList.get(i).setEnabled(false);
			}
		}
		/**
		 * Enables and marks every button in the list as selected.
		 */
		private void enableButtonGroup(ArrayList<Button> buttonList)
		{
			for(int i=0;i<buttonList.size();i++){
				buttonList.get(i).setEnabled(true);
				buttonList.get(i).setSelected(true);
			}
		}
		private void setSelectButtonEnable(ArrayList<Button> buttonList, int selectIndex)
		{
			// Leaves only the button at selectIndex enabled and selected, disabling the rest.
			for(int i=0; i<buttonList.size();i++){
				if(selectIndex == i)
				{
					buttonList.get(i).setEnabled(true);
					buttonList.get(i).setSelected(true);
				}
				else
				{	
					buttonList.get(i).setSelected(false);
					buttonList.get(i).setEnabled(false);
				}	
			}
		}
		private void clearAllButtonSelected()
		{
			// Clears selection in the first-leg groups so single mode shows one chosen month.
			for(int i=0; i<BTN_GROUP1_BUY.size();i++)
			{
				BTN_GROUP1_BUY.get(i).setSelected(false);
			}
			
			for(int i=0; i<BTN_GROUP1_SELL.size();i++)
			{
				BTN_GROUP1_SELL.get(i).setSelected(false);
			}
		}
		public void resetButtonGroup()
		{
			// Re-enables all four groups and unlocks both legs so setButtonState and
			// setButtonState2 act again.
			enableButtonGroup(BTN_GROUP1_BUY);
			enableButtonGroup(BTN_GROUP1_SELL);
			enableButtonGroup(BTN_GROUP2_BUY);
			enableButtonGroup(BTN_GROUP2_SELL);
			isLocked = false;
			isLocked2 = false;
		}
		public void setEnableAllButton(boolean isSelectable)
		{
			// Read only when a row is first inflated, so it must be set before the list is shown.
			enableAllButton = isSelectable;
		}
		@Override
		public int getCount()
		{
			return fItem==null?0:fItem.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder = null;

			String mMonth;
			String mMonth2;

			// Rows are built once each; in spread mode their buttons start disabled unless
			// enableAllButton is set, which also unlocks both legs.
			if (convertView == null)
			{
				if (signedPriceMode)
					convertView = mInflater.inflate(R.layout.fo_future_date_item2, parent, false);
				else
					convertView = mInflater.inflate(R.layout.fo_future_date_item, parent, false);

				holder = new ViewHolder();
				holder.ViewMonth = (TextView) convertView.findViewById(R.id.fo_item_date);
				holder.ViewDeal = (TextView) convertView.findViewById(R.id.fo_item_deal);
				holder.Btn_Buy = (Button) convertView.findViewById(R.id.f_item_rb_buy);
				holder.Btn_Sell = (Button) convertView.findViewById(R.id.f_item_rb_sell);
				if (signedPriceMode)
				{
					holder.Btn_Buy2 = (Button) convertView.findViewById(R.id.f_item_rb_buy2);
					holder.Btn_Sell2 = (Button) convertView.findViewById(R.id.f_item_rb_sell2);
					holder.Btn_Buy.setEnabled(false);
					holder.Btn_Sell.setEnabled(false);
					holder.Btn_Buy2.setEnabled(false);
					holder.Btn_Sell2.setEnabled(false);

					if(enableAllButton)
					{
						holder.Btn_Buy.setEnabled(true);
						holder.Btn_Sell.setEnabled(true);
						holder.Btn_Buy2.setEnabled(true);
						holder.Btn_Sell2.setEnabled(true);
						
						isLocked = false;
						isLocked2 = false;
					}
				}
				convertView.setTag(holder);

				// 依據目前選取的月份來設定
				mMonth = TV_MONTH.getText().toString();
				mMonth2 = TV_MONTH2.getText().toString();

				String FCode = fItem.get(position).code; // 商品代碼

				// The row whose date equals the shown month gets its side button enabled and
				// selected and is written into the leg selection with this row's index.
				if (!mMonth.equals("") && fItem.get(position).date.equals(mMonth))
				{
					if (((RadioButton) orderView.findViewById(R.id.f_rb_buy)).isChecked())
					{
						holder.Btn_Buy.setEnabled(true);
						holder.Btn_Buy.setSelected(true);
						setSelectItemData(mSelectItem, position, FCode, mMonth, "B");
					}
					else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell)).isChecked())
					{
						holder.Btn_Sell.setEnabled(true);
						holder.Btn_Sell.setSelected(true);
						setSelectItemData(mSelectItem, position, FCode, mMonth, "S");
					}
				}

				if (signedPriceMode && !mMonth2.equals(""))
				{
					if (fItem.get(position).date.equals(mMonth2))
					{
						if (((RadioButton) orderView.findViewById(R.id.f_rb_buy2)).isChecked())
						{
							holder.Btn_Buy2.setEnabled(true);
							holder.Btn_Buy2.setSelected(true);
							setSelectItemData(mSelectItem2, position, FCode, mMonth2, "B");

						}
						else if (((RadioButton) orderView.findViewById(R.id.f_rb_sell2)).isChecked())
						{
							holder.Btn_Sell2.setEnabled(true);
							holder.Btn_Sell2.setSelected(true);
							setSelectItemData(mSelectItem2, position, FCode, mMonth2, "S");
						}
					}
				}
				
				// Buttons are inserted at their row position so list index i matches row i, which
				// the index comparisons in setButtonState rely on.
				if(BTN_GROUP1_BUY.size() <= fItem.size())
				{
					holder.Btn_Buy.setId(position);
					BTN_GROUP1_BUY.add(position, holder.Btn_Buy);
				
				}
				if(BTN_GROUP1_SELL.size() <= fItem.size())
				{
					holder.Btn_Sell.setId(position);
					BTN_GROUP1_SELL.add(position, holder.Btn_Sell);
				}
				
				if (signedPriceMode)
				{
					if(BTN_GROUP2_BUY.size() <= fItem.size())
					{
						holder.Btn_Buy2.setId(position);
						BTN_GROUP2_BUY.add(position, holder.Btn_Buy2);
					}
					if(BTN_GROUP2_SELL.size() <= fItem.size())
					{
						holder.Btn_Sell2.setId(position);
						BTN_GROUP2_SELL.add(position, holder.Btn_Sell2);
					}
				}
				
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.ViewMonth.setText(fItem.get(position).date);
			holder.ViewDeal.setText(toDisplayValue(fItem.get(position).deal));

			String pc = null;

			// Colours the last price by deal minus previous close: positive red, negative green,
			// zero white; e.g. deal "105", close "100" gives "5", red.
			if (fItem.get(position).deal != null && !fItem.get(position).deal.equals(""))
			{
				pc = tradeUtility.Math_BigDecimal("-", fItem.get(position).deal, fItem.get(position).yclose);
				if (Double.parseDouble(pc) > 0)
					holder.ViewDeal.setTextColor(Color.RED);
				else if (Double.parseDouble(pc) < 0)
					holder.ViewDeal.setTextColor(Color.GREEN);
				else
					holder.ViewDeal.setTextColor(Color.WHITE);
			}

			holder.Btn_Buy.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The clicked row comes from the button id; outside spread mode other
					// first-leg selections are cleared first, and setButtonState has effect only
					// in spread mode.
					final int id = v.getId();
					
					if(!signedPriceMode) clearAllButtonSelected();
					
					v.setSelected(true);
					if (mSelectItem == null)
						mSelectItem = new SelectItem();

					setSelectItemData(mSelectItem, id, fItem.get(id).code, fItem.get(id).date, "B");
					setButtonState(id, "B");
				}
			});

			holder.Btn_Sell.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					final int id = v.getId();
					if(!signedPriceMode) clearAllButtonSelected();
					
					v.setSelected(true);
					if (mSelectItem == null)
						mSelectItem = new SelectItem();
					setSelectItemData(mSelectItem, id, fItem.get(id).code, fItem.get(id).date, "S");
					setButtonState(id, "S");
				}
			});

			if (signedPriceMode)
			{
				holder.Btn_Buy2.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Second-leg buttons fill mSelectItem2 the same way and narrow the groups
						// through setButtonState2.
						final int id = v.getId();
						v.setSelected(true);
						if (mSelectItem2 == null)
							mSelectItem2 = new SelectItem();
						setSelectItemData(mSelectItem2, v.getId(), fItem.get(v.getId()).code, fItem.get(v.getId()).date, "B");
						setButtonState2(id, "B");
					}
				});

				holder.Btn_Sell2.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						final int id = v.getId();	
						v.setSelected(true);
						if (mSelectItem2 == null)
							mSelectItem2 = new SelectItem();
						setSelectItemData(mSelectItem2, v.getId(), fItem.get(v.getId()).code, fItem.get(v.getId()).date, "S");
						setButtonState2(id, "S");
					}
				});
			}

			return convertView;
		}

		// 多價月第二組按鈕選定後鎖定並限制第一組可選範圍
		private void setButtonState2(final int index, final String parm)
		{
			// Runs once until reset. Choosing the second leg leaves only that button in its group;
			// if the first leg is open, its same-side group is disabled and its opposite-side rows
			// after index are disabled, e.g. index 2 leaves opposite-side rows 0 to 2.
			if(!signedPriceMode || isLocked2 == true ) return;
			isLocked2 = true;
			if(parm.equals ("B")){
				// Only the clicked button stays selected. The first group is
				// then narrowed so the two legs take opposite sides at ordered months.
				setSelectButtonEnable(BTN_GROUP2_BUY, index);
				disableButtonGroup(BTN_GROUP2_SELL);

				if (!isLocked)
                {
                	disableButtonGroup(BTN_GROUP1_BUY);
					for(int i=0;i<BTN_GROUP1_SELL.size();i++)
					{
	                	  if(i > index)
	                	  {	   
	                		  BTN_GROUP1_SELL.get(i).setSelected(false);
	                		  BTN_GROUP1_SELL.get(i).setEnabled(false);		                		 
	                	  } 
					} 
                }
			}
			
            if(parm.equals ("S")){
            	
            	setSelectButtonEnable(BTN_GROUP2_SELL, index);
				disableButtonGroup(BTN_GROUP2_BUY);

				if (!isLocked)
                {
                	disableButtonGroup(BTN_GROUP1_SELL);
					for(int i=0;i<BTN_GROUP1_BUY.size();i++)
					{
	                	  if(i > index)
	                	  {	   
	                		  BTN_GROUP1_BUY.get(i).setSelected(false);
	                		  BTN_GROUP1_BUY.get(i).setEnabled(false);		                		 
	                	  } 
					} 
                }
			}
		}
		
		// 多價月第一組按鈕選定後鎖定並限制第二組可選範圍
		private void setButtonState(final int index, final String parm)
		{	
			// Runs once until reset. Choosing the first leg leaves only that button in its group;
			// if the second leg is open, its same-side group is disabled and its opposite-side
			// rows up to index + 1 are disabled, e.g. index 1 leaves rows from 3 on.
			if(!signedPriceMode || isLocked == true ) return;
			isLocked = true;
			if(parm.equals ("B")){
				setSelectButtonEnable(BTN_GROUP1_BUY, index);
				disableButtonGroup(BTN_GROUP1_SELL);
				
				if (!isLocked2)
                {
                	disableButtonGroup(BTN_GROUP2_BUY);
					
                	for(int i=0;i<BTN_GROUP2_SELL.size();i++)
                	{
                		if(i <= index + 1)
                		{
                		  BTN_GROUP2_SELL.get(i).setSelected(false);
                		  BTN_GROUP2_SELL.get(i).setEnabled(false);			                		 
                		} 
                	} 
                }

				
			}
            if(parm.equals ("S")){
            
				setSelectButtonEnable(BTN_GROUP1_SELL, index);
				disableButtonGroup(BTN_GROUP1_BUY);
                if (!isLocked2)
                {
                	disableButtonGroup(BTN_GROUP2_SELL);
					for(int i=0;i<BTN_GROUP2_BUY.size();i++)
					{
	                	  if(i <= index + 1)
	                	  {     		
                		 	BTN_GROUP2_BUY.get(i).setSelected(false);
	                		BTN_GROUP2_BUY.get(i).setEnabled(false);	               		 
	                	  } 
					} 
                }
            }
		}
	}

	@Override
	public void setBest5View()
	{
		((ImageView) orderView.findViewById(R.id.btn_best)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the best-five popup below the button; its buy and sell rows fill the price
				// through price_orderB and price_orderS.
				bestFivePopMenu.showAsDropDown(v);
			}
		});

		bestFivePopMenu = new PopMenuFive(activity);
		bestQuote = bestFivePopMenu.bestQuoteView;
		if(bestQuote!=null){
			bestQuote.setOrderBuyListener(price_orderB);
			bestQuote.setOrderSellListener(price_orderS);
		}
	}

	@Override
	public void setupBestFiveView()
	{
		// Any exception is swallowed, so with no quote (stockItem null after a clear) the views
		// keep their last text.
		try
		{
			TV_DEAL_SHOW.setText(toDisplayValue(stockItem.deal));
			TV_DEAL_SHOW.setOnClickListener(price_touch);
			String buyPrice = getBuyPrice(stockItem);
			TV_BUY_SHOW.setText(toDisplayValue(buyPrice));
			TV_BUY_SHOW.setOnClickListener(price_touch);
			String sellPrice = getSellPrice(stockItem);
			TV_SELL_SHOW.setText(toDisplayValue(sellPrice));
			TV_SELL_SHOW.setOnClickListener(price_touch);
			((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText(toDisplayValue(stockItem.cBVolume));
			((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText(toDisplayValue(stockItem.cSVolume));
			if (bestQuote != null)
			{
				bestQuote.clearUpData();
				BestFive bestFive = (BestFive) bestQuote;
				bestFivePopMenu.settingUpData(stockItem, BestFive.MODE_FO_F);
			}
		}
		catch (Exception e)
		{
		}
	}

	// 五檔買價帶入
	private View.OnClickListener price_orderB = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Empty or "--" prices are ignored. The type is set to limit first because that writes
			// the last deal into the field; the tapped price then replaces it.
			String price = ((TextView) v).getText().toString();
			if (!price.equals("") && !price.equals("--"))
			{
				setOrderPriceType(0);
				priceInput.setText(price);
				priceInput.setTag("M1");
				// With order presets on, touch mode 2 sets the side to buy (a "03" spread: first
				// leg sell, second buy) and mode 3 sets the opposite; mode 1 leaves the sides
				// alone.
				if (orderSetupEnabled && orderBox.isEnable(2) && orderBox.getTouchBS() != 1)
				{
					if (orderBox.getTouchBS() == 2)
					{
						if (stockItem.code.indexOf("/") > -1 && stockItem.marketType.equals("03"))
						{
							RG_BS.check(R.id.f_rb_sell);
							RG_BS2.check(R.id.f_rb_buy2);
							priceInput.setText(price);
						}
						else
						{
							RG_BS.check(R.id.f_rb_buy);
							priceInput.setText(price);
						}
						orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
					}
					else if (orderBox.getTouchBS() == 3)
					{
						if (stockItem.code.indexOf("/") > -1 && stockItem.marketType.equals("03"))
						{
							RG_BS.check(R.id.f_rb_buy);
							RG_BS2.check(R.id.f_rb_sell2);
							priceInput.setText(price);
						}
						else
						{
							RG_BS.check(R.id.f_rb_sell);
							priceInput.setText(price);
						}
						orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
					}
				}
			}
		}
	};

	// 五檔賣價帶入
	private View.OnClickListener price_orderS = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Mirror of the bid handler: mode 2 sets sell (a "03" spread: first buy, second sell),
			// and mode 3 sets buy together with a second-leg sell.
			String price = ((TextView) v).getText().toString();
			if (!price.equals("") && !price.equals("--"))
			{
				setOrderPriceType(0);
				priceInput.setText(price);
				priceInput.setTag("M1");
				if (orderSetupEnabled && orderBox.isEnable(2) && orderBox.getTouchBS() != 1)
				{
					if (orderBox.getTouchBS() == 2)
					{
						if (stockItem.code.indexOf("/") > -1 && stockItem.marketType.equals("03"))
						{
							RG_BS.check(R.id.f_rb_buy);
							RG_BS2.check(R.id.f_rb_sell2);
						}
						else
						{
							RG_BS.check(R.id.f_rb_sell);
						}
						orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
					}
					else if (orderBox.getTouchBS() == 3)
					{
						if (stockItem.code.indexOf("/") > -1 && stockItem.marketType.equals("03"))
						{
							RG_BS.check(R.id.f_rb_sell);
							RG_BS2.check(R.id.f_rb_buy2);
						}
						else
						{
							RG_BS.check(R.id.f_rb_buy);
							RG_BS2.check(R.id.f_rb_sell2);
						}
						orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
					}
				}
			}
		}
	};

	// 點選買價、賣價、成交價帶入價格欄位
	private View.OnClickListener price_touch = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Fills the price only when the field is enabled, that is in limit mode.
			String price = ((TextView) v).getText().toString();
			if (!price.equals("") && !price.equals("--") && priceInput.isEnabled())
			{
				priceInput.setText(price);
				priceInput.setTag("M1");
			}
		}
	};

	private View.OnClickListener price_orderUP = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			// A market-price text is first replaced by the last deal so the tick step starts from
			// a number.
			if(priceInput.getText().toString().equals("")){
				return;
			}
			if(priceInput.getText().toString().contains("市價")){
				if(stockItem!=null){
					priceInput.setText(stockItem.deal);
				}
			}
			priceInput.setText(masurePrice(priceInput.getText().toString(), 1));
			priceInput.setTextColor(Color.WHITE);
			SetupPrePrice();
		}
	};

	private View.OnClickListener price_orderDN = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if(priceInput.getText().toString().equals("")){
				return;
			}
			if(priceInput.getText().toString().contains("市價")){
				if(stockItem!=null){
					priceInput.setText(stockItem.deal);
				}
			}
			priceInput.setText(masurePrice(priceInput.getText().toString(), 2));
			priceInput.setTextColor(Color.WHITE);
			SetupPrePrice();
		}
	};

	private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekbar)
		{
			// 依輸入價格設定 Seekbar 位置
			priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
			SetupPrePrice();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			// Only user drags write the bar's price into the field.
			if (fromUser)
			{
				priceSeekBar.SetProgress_to_Price((EditText) orderView.findViewById(R.id.ET_Price));
				SetupPrePrice();
			}
		}
	};

	private void setPriceSeekbar()
	{
		// The bar is centred; with a quote carrying market and type, and a futures tick table
		// loaded, the step and drag listeners are attached and the bar learns the previous close,
		// limit-up and limit-down prices.
		priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
		priceSeekBar.init(1);
		if (priceSeekBar != null)
		{
			priceSeekBar.SetProgressCenter();
		}
		if (stockItem != null && priceSeekBar != null && stockItem.marketType != null && stockItem.type != null)
		{
			if (!TickInfoUtil.getInstance().isEmpty(TickType.FUTURES))
			{
				priceSeekBar.setOrderADDListener(price_orderUP);
				priceSeekBar.setOrderDECListener(price_orderDN);
				priceSeekBar.setOrderSeekListener(price_seekbar_listen);
				priceSeekBar.SetInfo(stockItem.marketType, stockItem.type, stockItem.yClose, stockItem.upPrice, stockItem.downPrice, tmpSelectID);
			}
		}
		else
		{
			priceSeekBar.SetProgressCenter();
		}
	}

	// 依價格檔計算上下一檔價格，type 0 時回傳跳動單位
	private String masurePrice(String price, int type)
	{
		// The ladder runs low to high: lower prices reversed, previous close, upper prices. An
		// exact match (Float equality, so "100.50" matches 100.5) steps to the neighbour, stays
		// put at either end, and returns "" for type 0. E.g. ladder 99.5, 100, 100.5: "100" with 1
		// gives "100.5".
		if (stk == null)
		{
			return price;
		}
		if (price.equals(""))
		{
			return price;
		}
		PriceSeekBar bar = priceSeekBar;
		if (bar.upperPrice != null && bar.lowerPrice != null)
		{
			List<String> priceList = new ArrayList<String>();
			List<Float> valueList = new ArrayList<Float>();
			List lowerPrice = priceSeekBar.lowerPrice;
			for (int i = 0; i < lowerPrice.size(); i++)
			{
				priceList.add((String) lowerPrice.get(lowerPrice.size() - 1 - i));
			}
			priceList.add(stockItem.yClose);
			priceList.addAll(priceSeekBar.upperPrice);
			for (String item : priceList)
			{
				valueList.add(Float.valueOf(item));
			}
			int indexOf = valueList.indexOf(Float.valueOf(price));
			if (indexOf != -1)
			{
				if (type != 0)
				{
					try
					{
						if (type == 1)
						{
							return priceList.get(indexOf + 1);
						}
						if (type == 2)
						{
							return priceList.get(indexOf - 1);
						}
					}
					catch (IndexOutOfBoundsException e)
					{
						return price;
					}
				}
				return "";
			}
			// No exact match: the nearest ladder price is found, the first one on a tie. E.g.
			// "100.2" picks 100, so type 1 gives "100.5" and type 0 gives "0.5" when both steps
			// are equal; unequal steps give the "向上…向下…" text. Callers validate the price first,
			// as Float.valueOf throws on other text.
			float value = Float.valueOf(price);
			float minDiff = Math.abs(valueList.get(0) - value);
			int nearest = 0;
			for (int i = 0; i < valueList.size(); i++)
			{
				float diff = Math.abs(valueList.get(i) - value);
				if (minDiff > diff)
				{
					nearest = i;
					minDiff = diff;
				}
			}
			if (type == 0)
			{
				try
				{
					float up = valueList.get(nearest + 1) - valueList.get(nearest);
					float down = valueList.get(nearest) - valueList.get(nearest - 1);
					if (up == down)
					{
						return Float.toString(up);
					}
					return "向上:" + Float.toString(up) + "向下" + Float.toString(down);
				}
				catch (IndexOutOfBoundsException e)
				{
				}
			}
			else
			{
				try
				{
					if (type == 1)
					{
						return priceList.get(nearest + 1);
					}
					if (type == 2)
					{
						return priceList.get(nearest - 1);
					}
				}
				catch (IndexOutOfBoundsException e)
				{
					return price;
				}
			}
			return "";
		}
		return price;
	}

	private boolean validatePrice(String price)
	{
		// Empty text passes; otherwise it must be an optional "-", digits and an optional
		// fraction, e.g. "-3" passes, "3." fails, shows a toast and empties the field.
		if (!TextUtils.isEmpty(price) && !price.matches("^[-]?\\d+(\\.\\d+)?$"))
		{
			Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
			priceInput.setText("");
			return false;
		}
		return true;
	}

	private void setOrderPriceType(int savedPriceType)
	{
		// The parameter shadows the field and is stored first. 0 puts the last deal into an
		// editable field, 1 and 2 show the market text in magenta and lock the field, any other
		// value gives an empty limit field; the seek bar works only in limit mode.
		this.savedPriceType = savedPriceType;
		switch (savedPriceType)
		{
			case 0:
			{
				priceType = 0;
				String deal = "";
				if (stockItem != null && stockItem.deal != null)
				{
					deal = stockItem.deal;
				}
				priceInput.setText(deal, TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();
				BTN_PRICE.setText("限價");
				break;
			}
			case 1:
			{
				priceType = 1;
				StringBuffer buffer = new StringBuffer("市價");
				priceInput.setText(buffer, TextView.BufferType.EDITABLE);
				BTN_PRICE.setText(buffer);
				priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceInput.setEnabled(false);
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				break;
			}
			case 2:
			{
				priceType = 2;
				StringBuffer buffer = new StringBuffer("範圍市價");
				priceInput.setText(buffer, TextView.BufferType.EDITABLE);
				BTN_PRICE.setText(buffer);
				priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceInput.setEnabled(false);
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				break;
			}
			default:
			{
				priceType = 0;
				BTN_PRICE.setText("限價");
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();
				break;
			}
		}
		if (priceSeekBar != null)
		{
			priceSeekBar.setEnable(priceType == 0);
		}
	}

	private void initialOrderCondition(int type)
	{
		// 0 and unknown types show and check ROD, unknown ones then taking the preset condition; 1
		// and 2 hide ROD and check IOC.
		switch (type)
		{
			case 0:
				((RadioButton) orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.VISIBLE);
				RG_ORCN.check(R.id.f_rb_rod);
				break;
			case 1:
			case 2:
				// 市價與範圍市價不可使用 ROD
				((RadioButton) orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
				RG_ORCN.check(R.id.f_rb_ioc);
				break;
			default:
				((RadioButton) orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.VISIBLE);
				RG_ORCN.check(R.id.f_rb_rod);
				SetupORCN();
				break;
		}
	}

	private void SetupORCN()
	{
		if (orderSetupEnabled)
		{
			// The preset values map 0 to ROD, 1 to IOC and 2 to FOK, unlike the server codes in
			// getOrcn where "1" is FOK and "2" is IOC.
			int foorcn = orderBox.getFOORCN();
			if (foorcn == 0)
			{
				RG_ORCN.check(R.id.f_rb_rod);
			}
			else if (foorcn == 1)
			{
				RG_ORCN.check(R.id.f_rb_ioc);
			}
			else if (foorcn == 2)
			{
				RG_ORCN.check(R.id.f_rb_fok);
			}
		}
	}

	private void SetupDefBS(String mode)
	{
		// Mode "1" checks buy, "2" sell, anything else neither; checking fires rg_BS, and this
		// then sets the colour for the chosen side.
		RadioButton buyButton = (RadioButton) orderView.findViewById(R.id.f_rb_buy);
		RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.f_rb_sell);
		if (mode.equals("1"))
		{
			buyButton.setChecked(true);
			sellButton.setChecked(false);
			orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
			if (priceSeekBar != null)
			{
				priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
			}
		}
		else if (mode.equals("2"))
		{
			buyButton.setChecked(false);
			sellButton.setChecked(true);
			orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
			if (priceSeekBar != null)
			{
				priceSeekBar.setBackGroundDrawable(1, backgroundSellColor);
			}
		}
		else
		{
			buyButton.setChecked(false);
			sellButton.setChecked(false);
			orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
			if (priceSeekBar != null)
			{
				priceSeekBar.setBackGroundDrawable(1, backgroundNoneColor);
			}
		}
	}

	private void initMultView()
	{
		LinearLayout layoutMonth2 = (LinearLayout) orderView.findViewById(R.id.layout_month2);
		TextView titleMonth = (TextView) orderView.findViewById(R.id.tv_title_month);
		// Spread mode shows the second month row, switches the position buttons to the spread
		// layout and uses the smaller title size; px2dip turns the pixel dimension into the
		// dp-based size setTextSize takes.
		if (signedPriceMode)
		{
			fo.setRadioGroupOtrade(1);
			layoutMonth2.setVisibility(View.VISIBLE);
			titleMonth.setText(R.string.fo_title_text_month1);
			titleMonth.setTextSize(CommonUtility.px2dip(activity,
					activity.getResources().getDimensionPixelSize(R.dimen.title_font_size_small)));
			titleMonth.invalidate();
		}
		else
		{
			fo.setRadioGroupOtrade(0);
			layoutMonth2.setVisibility(View.GONE);
			titleMonth.setText(R.string.fo_title_text_month);
			titleMonth.setTextSize(CommonUtility.px2dip(activity,
					activity.getResources().getDimensionPixelSize(R.dimen.title_font_size)));
			titleMonth.invalidate();
		}
	}

	private void UpdateItemData()
	{
		// Price precedence: preset default from deal, bid, ask and close when presets are on, else
		// the deal or the previous close; a pending five-price value replaces either and is
		// cleared so it applies once.
		if (stockItem != null)
		{
			priceInput.setText(stockItem.deal);
			if (orderSetupEnabled)
			{
				priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
			}
			else
			{
				String deal = stockItem.deal;
				if (deal != null && deal.length() > 0)
				{
					priceInput.setText(stockItem.deal);
				}
				else
				{
					priceInput.setText(stockItem.yClose);
				}
			}
			if (tpParameters.getFivePrice() != null && !tpParameters.getFivePrice().equals(""))
			{
				priceInput.setText(tpParameters.getFivePrice());
				tpParameters.setFivePrice("");
			}
			checkCurr();
			priceInput.setTag("M1");
			setupBestFiveView();
			setPriceSeekbar();
			SetupPrePrice();
			// The watcher is removed before being added so repeated quote updates attach it only
			// once.
			priceInput.removeTextChangedListener(priceWatcher);
			priceInput.addTextChangedListener(priceWatcher);
		}
	}

	// 依商品狀態顯示交易幣別
	private void checkCurr()
	{
		LinearLayout layoutCurr = (LinearLayout) orderView.findViewById(R.id.layout_curr);
		if (layoutCurr != null)
		{
			// The currency row is shown when bit 0x400 of productStatus is set and both currency
			// code and name are non-empty; a status without the bit hides it only if it is
			// showing.
			if (stockItem != null && !TextUtils.isEmpty(stockItem.productStatus))
			{
				if ((Long.parseLong(stockItem.productStatus) & 0x400L) > 0L)
				{
					String currencyCode = stockItem.currencyCode;
					String currencyName = stockItem.currencyName;
					if (currencyCode == null || currencyName == null)
					{
						return;
					}
					if (!currencyCode.equals("") && !currencyName.equals(""))
					{
						layoutCurr.setVisibility(View.VISIBLE);
						TextView currView = (TextView) orderView.findViewById(R.id.tv_curr);
						currView.setText(currencyName + "(" + currencyCode + ")");
						currView.setTag(currencyCode);
						isShowCurr = true;
					}
				}
				else if (layoutCurr.getVisibility() == View.VISIBLE)
				{
					layoutCurr.setVisibility(View.GONE);
					isShowCurr = false;
				}
			}
		}
	}

	private void showORCNINFO()
	{
		ImageButton ibOngoingCNIF = (ImageButton) orderView.findViewById(R.id.ib_info);
		
		ibOngoingCNIF.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//委託條件說明
				String confMsg = activity.getResources().getString(R.string.orcn_message_context);
				showAlert(confMsg);
			}
		});
	}

	private void SetupOSSData()
	{
	}

	private void JumpOrder()
	{
	}

	protected boolean isCapTradeBlocked (View orderView)
	{
		accInfo.getTPProdID().equals("CAP");
		return false;
	}

	/**
	 * 詢問下單確認
	 *
	 * @param v
	 */
	private void ComfirmDialog(View v)
	{
		// OK releases the guard, drops a fast second tap and sends once per confirming cycle: TPWD
		// 1 uses the stored password or asks for it, a non-zero CAPWD always asks here, otherwise
		// the order is sent. Cancel and the back key reset the flags; onKey returns false so the
		// key is not consumed.
		caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(v).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ORDERCHECK = true;
				
				// 防止快速點擊兩次送出兩筆委託
				TradeUtility.getInstance();
				if (TradeUtility.isFastDoubleClick())
				{
					clearflag();
					return;
				}
			
				if (!confirming)
				{
					confirming = true;

					if (tpParameters.getTPWD() == 1)
					{
						String SQLKEY = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
						byte[] val = DB_Utility.getPreference(activity, SQLKEY);
						if (val != null)
						{
							SQLKEY = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
							val = DB_Utility.getPreference(activity, SQLKEY);
							tradeInfo.setTPpwd(IOUtility.readString(val));
							SendOrder();
						}
						else
							TPPWD_Dialog();
					}
					else
					{
						if (tpParameters.getCAPWD() != 0)
						{
							CAPWD_Dialog();
						}
						else
							SendOrder();
					}
				}
			}
		}).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				clearflag();
				ORDERCHECK = true;

			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					clearflag();
					ORDERCHECK = true;
				}
				return false;
			}
		}).create();
		caDialog.show();
	}

	private void clearViewData() {
		// Pushes stop before the quote is dropped; price type and condition return to defaults.
		if(NetworkManager.getInstance().hasObserver(telegramObserver))
		{
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}

		setOrderPriceType(getPriceTypeIndex());
		initialOrderCondition(getPriceTypeIndex());

		// Nulling the quote and first leg means getFuturesDiffIdCode and doConfirm need a new
		// month choice first; HANDLE_ORDER_PUSH checks for it.
		stockItem = null;// 清除參考物件
		mSelectItem = null;
		TV_MONTH.setText("");
		priceInput.setText("");
		if (signedPriceMode) {
			TV_MONTH2.setText("");
		}
		// Position type returns to the first button and quantity to the preset default, or to ROD
		// and 1 without presets.
		if (orderSetupEnabled)
		{
			SetupORCN();
			RG_OTRADE.check(R.id.f_rb_otrade1);
			quantityInput.setText(orderBox.getFutureDefaultVol());
		}
		else
		{
			RG_OTRADE.check(R.id.f_rb_otrade1);
			((RadioButton) orderView.findViewById(R.id.f_rb_rod)).setChecked(true);
			quantityInput.setText("1");
		}
		cleanView();
		resetTradingTime();
	}

	private void cleanView() {
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Views are reset on the UI thread: best five emptied, prices shown as "--",
            	// volumes blank.
            	if (bestQuote != null)
            	{
	                bestQuote.clearUpData();
            	}
                TV_BUY_SHOW.setText("--");
                TV_DEAL_SHOW.setText("--");
                TV_SELL_SHOW.setText("--");

                ((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText("");
                ((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText("");
            }

        });

	}

	// 期貨商品代碼轉換
	private String transfid(String id)
	{
		// FODATA lines are "id=mapped"; the first line whose key equals id gives the mapped part,
		// e.g. "AB=XY" turns "AB" into "XY", and no match returns id. FODATA must be loaded;
		// callers check. A null id shows FO_NO_DATA.
		if (id != null)
		{
			for (int i = 0; i < FODATA.length; i++)
			{
				if (FODATA[i].substring(0, FODATA[i].indexOf("=")).equals(id))
				{
					return FODATA[i].substring(FODATA[i].indexOf("=") + 1);
				}
			}
			return id;
		}
		showAlert(ACCInfo.getMessage("FO_NO_DATA"));
		return id;
	}

	@Override
	protected void refreshStockView()
	{
		// TV_ITEMID is bound only here; sendStkRange and getStkRange need it.
		TV_ITEMID = (TextView) orderView.findViewById(R.id.ET_ITEMID_INPUT);
	}

	@Override
	public void RunSignData()
	{
		// A customised signing hook that returns true replaces all of the work below.
		if (customizationRawDataAndSignCA())
		{
			return;
		}
		boolean needCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
		boolean signflag = accInfo.isSIGNFLAG();
		if (signflag || needCA)
		{
			// Template path: the RAWFO template fills the raw text, a NUL is appended when CAZERO
			// is non-zero, and the result is signed, as PKCS#7 when P7 is 1. A signing failure
			// clears confirming, so SendTPCommand then refuses the order.
			if (tpParameters.getRAWFO() != null)
			{
				String raw = buildRawData(1, tpParameters.getRAWFO());
				new Base64();
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
				String signSource = tpParameters.getCAZERO() != 0 ? raw + '\0' : raw;
				String rawData = TradeHelper.setupRawDataFromString(tradeInfo, signSource);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
				try
				{
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), rawData,
							tpParameters.getP7() == 1));
				}
				catch (Exception e)
				{
					confirming = false;
					showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
				}
			}
			else
			{
				// Field path: account and order fields go into a RawDataObj, which must be placed
				// in RawDataExceptions.raw_data before getRawData reads it for the product id.
				RawDataObj obj = new RawDataObj();
				obj.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
				obj.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
				obj.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
				obj.setAccount_ID(userInfo.getID());
				obj.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
				obj.setAccount_ip(userInfo.getIP());
				obj.setStock_action(1);
				// For CSC orders without a strike price, the stock id is mapped through FODATA
				// when loaded, and the mapped id is stored in tradeInfo as well.
				if (tpProdId.equals("CSC") && (tradeInfo.getSTPRICE() == null || tradeInfo.getSTPRICE().equals("")))
				{
					if (FODATA != null)
					{
						String stockId = transfid(tradeInfo.getStockID());
						tradeInfo.setStockID(stockId);
						obj.setFo_Item(stockId);
					}
					else
					{
						obj.setFo_Item(tradeInfo.getStockID());
					}
				}
				else
				{
					obj.setFo_Item(tradeInfo.getStockID());
				}
				obj.setFo_BS1(tradeInfo.getBS());
				obj.setFo_Date1(tradeInfo.getFODATE());
				obj.setFo_Price1(tradeInfo.getSTPRICE());
				obj.setFo_CP1(tradeInfo.getCAPU());
				obj.setFo_BS2(tradeInfo.getBS2());
				obj.setFo_Date2(tradeInfo.getFODATE2());
				obj.setFo_Price2(tradeInfo.getSTPRICE2());
				obj.setFo_CP2(tradeInfo.getCAPU2());
				obj.setFo_Orcn(tradeInfo.getORCN());
				obj.setFo_Vol(tradeInfo.getVol());
				obj.setFo_Price(tradeInfo.getORDERPRICE());
				obj.setFo_Kind(getFOTradeName());
				obj.setFo_TradeDate(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
				// Spread orders are marked with strategy "2"; TCS adds the E number, MLS adds the
				// password and a spread flag.
				if (signedPriceMode)
				{
					obj.setFo_Strategy("2");
				}
				if (tpProdId.equals("TCS"))
				{
					obj.setAccount_ENumber(userInfo.getSelectFCUserDetailInfo().getENumber());
				}
				if (tpProdId.equals("MLS"))
				{
					if (signedPriceMode)
					{
						obj.setfo_Double(true);
					}
					obj.setAccount_PW(userInfo.getPWD());
				}
				RawDataExceptions.raw_data = obj;
				String[] rawData = RawDataExceptions.getRawData(getContext(), tpProdId, "4", CommonUtility.getMargin());
				Base64 base = new Base64();
				// DCN turns MD5 off, uses the certificate CN as cert id, stores the second raw
				// element as Base64 and signs the first; other products store both through
				// setupRawData and sign the first.
				if (tpProdId.equals("DCN"))
				{
					tpParameters.setMD5(0);
					tradeInfo.setCertID(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
					tradeInfo.setRawData(base.encode(IOUtility.readBytes(rawData[1])));
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
					try
					{
						tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), rawData[0],
								tpParameters.getP7() == 1));
					}
					catch (Exception e)
					{
						confirming = false;
						showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
					}
				}
				else
				{
					tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
					TradeHelper.setupRawData(tradeInfo, rawData);
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
					try
					{
						tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), rawData[0],
								tpParameters.getP7() == 1));
					}
					catch (Exception e)
					{
						confirming = false;
						showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
					}
				}
			}
		}
		else if (tpParameters.getRAWFO() != null)
		{
			String raw = buildRawData(1, tpParameters.getRAWFO());
			tradeInfo.setRawData(TradeHelper.getRawData_SIGN(raw));
		}
	}

	@Override
	public void SendOrder()
	{
		// The confirm button stays disabled while the order is processed; an empty login password
		// stops before sending.
		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);
		RunSignData();
		if (userInfo.getPWD().equals(""))
		{
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			stopProgressDialog();
			return;
		}
		SendTPCommand();
	}

	private void SendTPCommand()
	{
		// The order goes out only when the shown account text contains the account number,
		// confirming is still set and a volume exists; a failed signing leaves confirming false
		// and shows the certificate message.
		String ac = userInfo.getSelectFCUserDetailInfo().getAC();
		boolean contains = tradeInfo.getText_Account().contains(ac);
		if (contains && confirming && !tradeInfo.getVol().equals(""))
		{
			String content = TPTelegram.doFOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(),
					"G:" + tpProdId);
			// Clearing the volume after the telegram is built makes a repeated call with the same
			// tradeInfo fail the volume check.
			tradeInfo.setVol("");
			unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), content, this);
		}
		else
		{
			if (!contains)
			{
				showAlert("下單程序失敗,下單帳號[" + ac + "]");
			}
			else
			{
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");
			}
			clearflag();
			stopProgressDialog();
		}
	}

	@Override
	public void SetupPrePrice()
	{
		if (priceSeekBar == null)
		{
			return;
		}
		String price = priceInput.getText().toString();
		// A market-type price centres the bar; any other text sets its position.
		if (price.contains("市價"))
		{
			priceSeekBar.SetProgressCenter();
		}
		else
		{
			priceSeekBar.SetPrice_to_Progress(price);
		}
	}

	@Override
	public void callback(TelegramData data)
	{
		if (data.isSuccess())
		{
			new TPParse();
			TPTelegramData tpData = TPParse.parseTelegram(activity, data);
			if (tpData.funcID.equals("GETFILE"))
			{
				Bundle bundle = ParserTelegram.parseFile(data.content);
				if (bundle != null)
				{
					String content = CommonUtility.readString(bundle.getByteArray("DATA"));
					// POPU_F content is stored as "key=value" lines in POPU_MAP when the
					// popularity request is flagged; other file content becomes FODATA.
					if (isPOPU && accInfo.isFO_POPULAR())
					{
						POPULAR_FDATA = content.split("\r\n");
						for (int i = 0; i < POPULAR_FDATA.length; i++)
						{
							String[] pair = POPULAR_FDATA[i].split("=");
							String key = pair[0];
							String value = pair[1];
							POPU_MAP.put(key, value);
						}
						stopProgressDialog();
						return;
					}
					FODATA = content.split("\r\n");
				}
			}
			else if (tpData.funcID.equals("GETSTK"))
			{
				stockItem = new STKItem();
				STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
						CommonUtility.copyByteArray(data.content)).list.get(0);
				stockItem = item;
				if (item != null)
				{
					// The first contract becomes the quote. When its I_2 tag is "Y" and the
					// product was not yet full-session, it is queried again with a "*" id and
					// spareFlag4 set, so this happens once.
					String tagValue = getSTKItemSpecialTagValue(item, "I_2");
					boolean isFullMarket = !TextUtils.isEmpty(tagValue) && tagValue.equalsIgnoreCase("Y");
					if (!spareFlag4 && isFullMarket)
					{
						// 改以*代碼重新查詢
						getStkData("*" + stockItem.code);
						spareFlag4 = true;
						updateFoeFile(0, tmpSelectID);
					}
					else
					{
						stopProgressDialog();
						if (stockItem != null)
						{
							// Views update now and pushes start a second later; then the
							// conversion table is loaded for marketType "03" when the helper asks
							// for it, or else the popularity list or its limit check.
							stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
							stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000L);
							if (fo.isFutureTransID && stockItem.marketType.equals("03"))
							{
								stk_handler.sendEmptyMessage(HANDLE_FUT_DATA);
							}
							else if (accInfo.isFO_POPULAR())
							{
								if (POPULAR_FDATA == null)
								{
									stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIST_F);
								}
								else
								{
									stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIMIT);
								}
							}
						}
					}
				}
				else
				{
					stopProgressDialog();
				}
			}
			else if (tpData.funcID.equals("W1011"))
			{
				// Order reply: an active-message account gets the pop message, otherwise the
				// server text or FO_DONE; inputs are cleared when clearDataAfterOrder says so,
				// otherwise only the flags.
				AccountsObject tp = (AccountsObject) tpData.tp;
				if (accInfo.isACTIVE_POP_MSG())
				{
					sendActiveMsg(tp);
				}
				else if (tp != null && tp.getMSG() != null)
				{
					showAlert(tp.getMSG());
				}
				else
				{
					showAlert(ACCInfo.getMessage("FO_DONE"));
				}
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
		else
		{
			// A failed reply shows its message if any and resets the flags; the progress dialog is
			// closed on every path.
			String message = data.message;
			if (message != null && message.length() > 0)
			{
				showAlert(data.message);
			}
			clearflag();
		}
		stopProgressDialog();
	}

	@Override
	public void callbackTimeout()
	{
		// A timeout closes progress, resets the flags and asks the user to check the product.
		stopProgressDialog();
		clearflag();
		showAlert("伺服器回應逾時,請重新確認您設定的期貨商品。");
	}

	@Override
	public void doBackFunction()
	{
		// Leaving the page drops live quote registrations on the "P" server.
		super.doBackFunction();
		PublishTelegram.getInstance().deregister("P");
	}

	@Override
	public void doCancel()
	{
		super.doCancel();
	}

	@Override
	public void pushStockData(STKItem item)
	{
		// Merges pushed fields into the current quote, then redraws on the handler's thread.
		STKItemUtility.updateItem(stockItem, item);
		stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
	}

	@Override
	public int getAccountType()
	{
		return 1;
	}

	@Override
	protected void onNetworkStatusChanged2(NetworkStatus event)
	{
		// A connect on "S" with nothing queried yet starts the first range query on the UI thread;
		// spareFlag3 and spareFlag2 record connects on "S" and "P".
		if (event.status == 0)
		{
			if (event.serverName.equals("S"))
			{
				if (TextUtils.isEmpty(spareText4))
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							sendStkRange(0);
						}

					});
				}
				spareFlag3 = true;
			}
			else if (event.serverName.equals("P"))
			{
				spareFlag2 = true;
			}
			// 兩個伺服器皆連線後重新查詢商品
			if (spareFlag3 && spareFlag2)
			{
				if (!TextUtils.isEmpty(spareText4))
				{
					isNetworkConnectionBackEvent = true;
					getStkData(spareText4);
				}
				spareFlag3 = false;
				spareFlag2 = false;
			}
		}
	}

	@Override
	public void doConfirm()
	{
		spareValues = null;
		isCapTradeBlocked(orderView);
		// 判斷是否需要查詢盤別
		if(!com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading && spareFlag4)
		{
			showProgressDialog("");
    		queryTradeTime(stockItem, mSelectItem.idcode, "03", new ICallback() {
				
				@Override
				public void callbackTimeout() {
					stopProgressDialog();
					showToast("查詢商品盤別逾時");
					stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
				}
				
				@Override
				public void callback(TelegramData data) {
					stopProgressDialog();
        			
					if(data.isSuccess())
					{
						String message = ParserTelegram.ParseFQSSpStkTxInfo(data.content);
			    		if(!TextUtils.isEmpty(message))
			    			spareValues = message.split(",");
					}
					else
					{
						showToast(data.message);
					}
					stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
				}
			});
		}
		else
    	{
			// Posting through the handler runs the confirmation on the handler's thread.
			stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
    	}
		
	}

	private String loadFileByAssets(Context context, String fileName)
	{
		try
		{
			// Reads the asset into a buffer of the size available() reports and decodes it with
			// the default charset; an IOException gives null.
			InputStream stream = context.getAssets().open(fileName);
			byte[] bytes = new byte[stream.available()];
			stream.read(bytes);
			stream.close();
			return new String(bytes);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private void addTickInfo(String data, String type)
	{
		if (TextUtils.isEmpty(data))
		{
			return;
		}
		// Lines are split on CRLF; "#" lines are skipped and each "key=value" line is added for
		// the given tick type, e.g. "A=B=C" adds key "A" with value "B".
		String[] lines = data.split("\r\n");
		TickInfoUtil instance = TickInfoUtil.getInstance();
		for (int i = 0; i < lines.length; i++)
		{
			// # 開頭為註解行
			if (!lines[i].startsWith("#"))
			{
				String[] pair = lines[i].split("=");
				if (pair.length > 1)
				{
					instance.addTickInfo(pair[0], pair[1], TickType.asTickType(type));
				}
			}
		}
	}
	
	public void loadPriceScaleFile()
	{
		// Loads PriceScaleFutures.txt from the assets and adds its entries as tick type "03"; a
		// missing file adds nothing.
		String data = loadFileByAssets(activity, "PriceScaleFutures.txt");
		
		if (data != null)
		{
			addTickInfo(data, "03");
		}
	}
}
