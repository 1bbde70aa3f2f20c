/*
 * Builds a futures and options stop-order page with four modes: a futures trigger order, a futures
 * moving stop, an option trigger order and a two-sided futures order. Choosing a product calls
 * sendStkRange, which posts a step to stk_handler. The handler sends telegram requests, and their
 * replies reach callback, which parses GETRANGE, GETSTK, GETFILE, GETOPTEX and W1012 results and
 * posts the next step back to the handler. MODE, the chosen month (mSelectItem), the current quote
 * (stockItem) and the ORDERCHECK and confirming guards are shared by all of these steps. An order
 * goes through doConfirm, onOrderConfirm (validation, lot limits, confirmation), then SendOrder,
 * RunSignData and SendTPCommand, whose reply returns to callback as W1012.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PopMenuFive;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements ICallback so every telegram reply this page requests comes back through callback, and
 * the month adapter's listener so that a row picked in the month dialog reaches onSelected.
 */
public class FoTradeStop extends FuturesOptionsBaseTrade implements ICallback, FoTradeStopMonthAdapter.OnBSModeSelectedListener
{
	private static final String TAG = "fo_trade_stop";
	/**
	 * MODE_* values are also positions in the fo_stop_menu_text array, because OnClickTypeSelect
	 * assigns the tapped position straight to MODE. sendStkRange tests the raw numbers 0 to 3, so
	 * the values and the array order must stay aligned.
	 */
	public static final int MODE_FUTURE = 0;
	public static final int MODE_MOVE = 1;
	public static final int MODE_OPTION = 2;
	public static final int MODE_TWO = 3;
	/**
	 * Order-price kinds used by initialPrice, getSelectPrice and PRICE. DEFAULT falls into
	 * initialPrice's default branch, and setPrice2 stores MARKET or RANGE as a button tag.
	 */
	private static final int LIMIT = 0;
	private static final int MARKET = 1;
	private static final int RANGE = 2;
	private static final int DEFAULT = -1;
	/**
	 * Message codes for stk_handler. Each one names a single step of the load or order chain
	 * handled in its handleMessage, so the values must stay distinct.
	 */
	private static final int HANDLE_GET_RANGE_FUTURE = 0;
	private static final int HANDLE_GET_STK = 1;
	private static final int HANDLE_GET_PUSH = 2;
	private static final int HANDLE_UPDATE_ITEM_DATA = 3;
	private static final int HANDLE_GET_RANGE_OPTION = 4;
	private static final int HANDLE_GET_FILE = 5;
	private static final int HANDLE_GET_STK_OPTION = 6;
	private static final int HANDLE_ORDER_PUSH = 7;
	private static final int HANDLE_QUERY_FUTURE_ITEM_DATE = 8;
	// 清空
	private static final int HANDLE_CLEAR_DATA = 9;
	// 下單確認視窗
	private static final int SHOW_CONFIRM_ORDER = 10;
	// --------------
	private ArrayList<STKItem> stk;
	/**
	 * Option chain from the GETOPTEX reply. btn_select_option_item will not open the strategy
	 * picker while it is null, and setStrData reads its target quote as the reference price.
	 */
	private OptionData optionData;
	/**
	 * RG_ORCN and RG_OTRADE belong to the first order leg. RG_OTRADE2 belongs to the second leg of
	 * a two-sided order, and RG_SAME chooses whether that second leg copies the first.
	 */
	private RadioGroup RG_ORCN, RG_OTRADE, RG_OTRADE2, RG_SAME;
	private PopOption popoption;
	private FOTradeTypeSetup fo;
	/**
	 * Product names and codes share indexes, so sendStkRange uses one menu position to take both
	 * the label and the code. Futures come from config key 03 and options from key 04.
	 */
	private String[] fo_products;
	private String[] fo_products_code;
	private String[] fo_option_products;
	private String[] fo_option_products_code;
	/**
	 * Option expiry list and the strike-price maps parsed from the option file in callback's
	 * GETFILE branch. setStrData hands them to the strategy picker.
	 */
	private String[] fo_o_list;
	private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
	private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
	/**
	 * Full quote code of the contract on screen. getStk sets it, including a leading * in
	 * after-hours mode, and data_handler builds it for options. HANDLE_ORDER_PUSH registers price
	 * pushes under it.
	 */
	private String SelectIDCODEE = "";
	/**
	 * Month rows built from the GETRANGE reply. fo_f_list holds single months and feeds the month
	 * dialog. fo_f_list2 holds codes containing "/" with two dates.
	 */
	private ArrayList<FoTradeStopMonthAdapter.FutureListItem> fo_f_list, fo_f_list2;
	/**
	 * Month the user picked. It is null after clearViewData until setDefaultItem or onSelected
	 * fills it, and HANDLE_GET_STK reads idcode from it.
	 */
	private SelectItem mSelectItem;
	private RelativeLayout LAYOUT_TYPE;
	private TextView TV_BUY_SHOW;
	private TextView TV_DEAL_SHOW;
	private TextView TV_SELL_SHOW;
	private TextView TV_ITEM;
	private ImageView BTN_SELECT;
	private TextView TV_MONTH, TV_MONTH2;
	private Button BTN_PRICE, BTN_PRICE1, BTN_PRICE2;
	private ImageButton BTN_PRICE_ADD_BASE, BTN_PRICE_DEC_BASE, BTN_PRICE_ADD_TWO1, BTN_PRICE_DEC_TWO1, BTN_PRICE_ADD_TWO2, BTN_PRICE_DEC_TWO2, BTN_PRICE_ADD, BTN_PRICE_DEC;
	private EditText ET_PRICE_TOUCH_FO, ET_PRICE_MOVE, ET_PRICE_MOVE_BASE, ET_PRICE_TWO_1, ET_PRICE_TWO_2;
	private TextView TV_DATE, TV_STPRICE, TV_CP, TV_BS;
	private Button BTN_PRICE_MOVE_TOUCH;
	protected EditText volumeTwoEdit;
	private Bundle TransData = new Bundle();
	/**
	 * Re-entry guard for onOrderConfirm. It is cleared when confirmation starts and set back on
	 * every early return, when the dialog's OK is pressed, and through clearflag.
	 */
	private boolean ORDERCHECK = true;
	private String[] FODATA = null;
	/**
	 * Read only by setDefaultItem. While true, each GETRANGE reply selects the first month
	 * automatically and requests its quote.
	 */
	private boolean isFODEF = true;
	/**
	 * Pattern "0.##" prints at most two decimals and drops trailing zeros, so 100.50 prints as
	 * 100.5 and 101.0 as 101.
	 */
	private DecimalFormat df = new DecimalFormat("0.##");
	private String[] menu_type = null;
	/**
	 * Code and display name of the chosen product. They are set by sendStkRange and later joined
	 * with month or strike codes to form full quote codes.
	 */
	private String tmpSelectID = "", tmpSelectNAME = "";
	/**
	 * Trade-kind buttons for the first and second order leg, four each. The second set is shown
	 * only when a two-sided order uses a different second leg.
	 */
	private RadioButton[] rb_otradelist = new RadioButton[4];
	private RadioButton[] rb_otradelist2 = new RadioButton[4];
	/**
	 * MODE saved across recreation. onNetworkStatusChanged2 applies it again when server S comes
	 * back.
	 */
	private int saveSelectMode = MODE_FUTURE;
	// 價格格式
	private int priceScaleType = 0;// 連動向上、下
	int MODE = MODE_FUTURE;
	/**
	 * Current order-price kind: LIMIT 0, MARKET 1 or RANGE 2. initialPrice uses it at the end to
	 * enable the seek bar only for limit prices.
	 */
	private int PRICE = DEFAULT;
	
	/**
	 * Up arrow on the seek bar: sets direction 1, replaces the price with the next level above
	 * from masurePrice, then moves the bar to match.
	 */
	private View.OnClickListener price_orderUP = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			priceScaleType = 1;
			priceInput.setText(masurePrice(priceInput.getText().toString()));
			priceInput.setTextColor(Color.WHITE);
			SetupPrePrice();
		}
	};
	
	/**
	 * Down arrow on the seek bar: same as the up arrow with direction 2, so the price moves to the
	 * next level below.
	 */
	private View.OnClickListener price_orderDN = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			priceScaleType = 2;
			priceInput.setText(masurePrice(priceInput.getText().toString()));
			priceInput.setTextColor(Color.WHITE);
			SetupPrePrice();
		}
	};
	
	private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags update the text. Moves made by code, such as SetPrice_to_Progress,
			// report fromUser false and are ignored, so the bar and the text do not feed back into
			// each other.
			if(fromUser)
			{
				priceSeekBar.SetProgress_to_Price((EditText)orderView.findViewById(R.id.ET_Price));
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
			// On release the bar is placed again from the text price, so it sits on the price
			// actually shown.
			priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
			SetupPrePrice();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Loads trade-kind menus and strategy data before any view exists, because the layout code
		// in onCreateView registers buttons against them.
		super.onCreate(savedInstanceState);
		fo = FOTradeTypeSetup.getInstance();
		fo.initOtradeMenu(tpParameters);
		fo.initStrategyData();
		// Clears StrategyInfo before reloading it, so strategies from an earlier screen do not
		// stay behind. If strategy.txt is missing the set stays empty.
		StrategyInfo.clear();
		byte[] temp = IOUtility.loadFile(activity, "strategy.txt");
		// The file is split on CRLF line breaks, one strategy entry per line.
		if(temp != null)
			TPUtil.setupStrategy(IOUtility.readString(temp).split("\r\n"), StrategyInfo.getInstance());
		IOUtility.loadFile(activity, "strat_detail.txt");
		// Account type 1 here matches getAccountType below.
		userInfo = loadAccountInfo(defaultVisible, 1);
		// The order of menu_type must match MODE_FUTURE through MODE_TWO, because the tapped index
		// becomes MODE and menu_type[MODE] is shown as the mode title.
		menu_type = activity.getResources().getStringArray(R.array.fo_stop_menu_text);
		String value_limitprice = ACCInfo.getMessage("LIMIT_PRICE");// 限價
		String value_marketprice = ACCInfo.getMessage("MARKET_PRICE");// 市價
		String value_range_market = ACCInfo.getMessage("RANGE_MARKET");// 範圍市價
		String value_user_set = ACCInfo.getMessage("USER_SETUP");// 自訂
		// The futures and option menus offer limit, market and range-market. The moving-stop and
		// two-sided menus leave out limit, and the moving-stop base menu offers user-set or
		// market.
		PriceMenuFuture = new String[] { value_limitprice, value_marketprice, value_range_market };
		PriceMenuMove = new String[] { value_marketprice, value_range_market };
		PriceMenuMoveTouch = new String[] { value_user_set, value_marketprice };
		PriceMenuOption = new String[] { value_limitprice, value_marketprice, value_range_market };
		PriceMenuTwo = new String[] { value_marketprice, value_range_market };
		// spareFlag1 marks a recreated instance. onCreateView then skips the first
		// sendStkRange(0), and the mode saved in the Bundle comes back as saveSelectMode for
		// onNetworkStatusChanged2 to apply.
		if(savedInstanceState == null)
		{
			spareFlag1 = false;
		}
		else
		{
			saveSelectMode = savedInstanceState.getInt("MODE");
			spareFlag1 = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		//
		initView();
		//
		setBest5View();
		//
		initialPriceSeekbar();
		// -----
		LAYOUT_TYPE = (RelativeLayout)orderView.findViewById(R.id.fo_layout_type);
		// Tapping the type row opens the mode menu (OnClickTypeSelect), which switches layouts and
		// reloads products.
		LAYOUT_TYPE.setOnClickListener(OnClickTypeSelect);
		((TextView)actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_STOP_TITLE"));
		TV_ITEM = (TextView)orderView.findViewById(R.id.tv_item);
		TV_BUY_SHOW = (TextView)orderView.findViewById(R.id.TV_PriceBuy);
		TV_SELL_SHOW = (TextView)orderView.findViewById(R.id.TV_PriceSell);
		TV_DEAL_SHOW = (TextView)orderView.findViewById(R.id.TV_PriceDeal);
		BTN_SELECT = (ImageView)orderView.findViewById(R.id.btn_select);
		BTN_SELECT.setOnClickListener(btn_select_item);
		TV_MONTH = (TextView)orderView.findViewById(R.id.tv_month);
		// Both month labels open the same dialog. The adapter gets MODE to tell which label the
		// pick belongs to.
		TV_MONTH.setOnClickListener(btn_select_month);
		TV_MONTH2 = (TextView)orderView.findViewById(R.id.tv_month2);
		TV_MONTH2.setOnClickListener(btn_select_month);
		((RadioGroup)orderView.findViewById(R.id.rg_bs)).setOnCheckedChangeListener(rg_BS);
		((RadioGroup)orderView.findViewById(R.id.rg_bs1)).setOnCheckedChangeListener(rg_BS1);
		((RadioGroup)orderView.findViewById(R.id.rg_bs2)).setOnCheckedChangeListener(rg_BS2);
		// -----
		TV_DEAL_SHOW = (TextView)orderView.findViewById(R.id.TV_PriceDeal);
		TV_BUY_SHOW = (TextView)orderView.findViewById(R.id.TV_PriceBuy);
		TV_SELL_SHOW = (TextView)orderView.findViewById(R.id.TV_PriceSell);
		//
		TV_DATE = (TextView)orderView.findViewById(R.id.tv_date);
		TV_STPRICE = (TextView)orderView.findViewById(R.id.tv_stprice);
		TV_CP = (TextView)orderView.findViewById(R.id.tv_cp);
		TV_BS = (TextView)orderView.findViewById(R.id.tv_bs);
		// -----
		RG_ORCN = (RadioGroup)orderView.findViewById(R.id.rg_orcn);
		RG_OTRADE = (RadioGroup)orderView.findViewById(R.id.rg_otrade);
		// Buttons are stored in fixed slots 0 to 3, and the group is reset to its first entry
		// before the page is used.
		rb_otradelist[0] = (RadioButton)orderView.findViewById(R.id.f_rb_otrade1);
		rb_otradelist[1] = (RadioButton)orderView.findViewById(R.id.f_rb_otrade2);
		rb_otradelist[2] = (RadioButton)orderView.findViewById(R.id.f_rb_otrade3);
		rb_otradelist[3] = (RadioButton)orderView.findViewById(R.id.f_rb_otrade4);
		fo.setOtradeRadioButton(rb_otradelist);
		fo.setRadioGroupOtrade(0);
		RG_OTRADE2 = (RadioGroup)orderView.findViewById(R.id.rg_otrade2);
		rb_otradelist2[0] = (RadioButton)orderView.findViewById(R.id.f_rb_otrade2_1);
		rb_otradelist2[1] = (RadioButton)orderView.findViewById(R.id.f_rb_otrade2_2);
		rb_otradelist2[2] = (RadioButton)orderView.findViewById(R.id.f_rb_otrade2_3);
		rb_otradelist2[3] = (RadioButton)orderView.findViewById(R.id.f_rb_otrade2_4);
		fo.setOtradeRadioButton2(rb_otradelist2);
		fo.setRadioGroupOtrade2(0);
		// -----
		BTN_PRICE = (Button)orderView.findViewById(R.id.btn_price);
		BTN_PRICE.setOnClickListener(btn_price);
		BTN_PRICE1 = (Button)orderView.findViewById(R.id.btn_price1);
		BTN_PRICE1.setOnClickListener(btn_price1);
		BTN_PRICE2 = (Button)orderView.findViewById(R.id.btn_price2);
		BTN_PRICE2.setOnClickListener(btn_price2);
		// ------
		ET_PRICE_TOUCH_FO = (EditText)orderView.findViewById(R.id.ET_PRICE_FUTURE);
		// Trigger fields show "--" as an empty placeholder. Gaining focus clears "--" for typing,
		// and losing focus on an empty field puts "--" back. Validators and buildTradeInfo treat
		// both "" and "--" as missing.
		ET_PRICE_TOUCH_FO.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus == true && ET_PRICE_TOUCH_FO.getText().toString().equals("--"))
				{
					ET_PRICE_TOUCH_FO.setText("");
				}
				else if(ET_PRICE_TOUCH_FO.getText().toString().equals(""))
				{
					ET_PRICE_TOUCH_FO.setText("--");
				}
			}
		});
		ET_PRICE_MOVE = (EditText)orderView.findViewById(R.id.ET_PRICE_MOVE);
		// Same "--" placeholder handling as the futures trigger field, here for the moving-stop
		// points.
		ET_PRICE_MOVE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus == true && ET_PRICE_MOVE.getText().toString().equals("--"))
				{
					ET_PRICE_MOVE.setText("");
				}
				else if(ET_PRICE_MOVE.getText().toString().equals(""))
				{
					ET_PRICE_MOVE.setText("--");
				}
			}
		});
		ET_PRICE_MOVE_BASE = (EditText)orderView.findViewById(R.id.ET_PRICE_MOVE_BASE);
		// Tag M1 marks a base price typed by the user. buildTradeInfo sends the typed text when
		// the tag is M1, and otherwise sends the tag itself, for example M after choosing market.
		ET_PRICE_MOVE_BASE.setTag("M1");
		// Same "--" placeholder handling, here for the moving-stop base price.
		ET_PRICE_MOVE_BASE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus == true && ET_PRICE_MOVE_BASE.getText().toString().equals("--"))
				{
					ET_PRICE_MOVE_BASE.setText("");
				}
				else if(ET_PRICE_MOVE_BASE.getText().toString().equals(""))
				{
					ET_PRICE_MOVE_BASE.setText("--");
				}
			}
		});
		ET_PRICE_TWO_1 = (EditText)orderView.findViewById(R.id.ET_PRICE_TWO_1);
		ET_PRICE_TWO_2 = (EditText)orderView.findViewById(R.id.ET_PRICE_TWO_2);
		// Same "--" placeholder handling for both trigger prices of a two-sided order.
		ET_PRICE_TWO_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus == true && ET_PRICE_TWO_1.getText().toString().equals("--"))
				{
					ET_PRICE_TWO_1.setText("");
				}
				else if(ET_PRICE_TWO_1.getText().toString().equals(""))
				{
					ET_PRICE_TWO_1.setText("--");
				}
			}
		});
		ET_PRICE_TWO_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus == true && ET_PRICE_TWO_2.getText().toString().equals("--"))
				{
					ET_PRICE_TWO_2.setText("");
				}
				else if(ET_PRICE_TWO_2.getText().toString().equals(""))
				{
					ET_PRICE_TWO_2.setText("--");
				}
			}
		});
		priceInput = (EditText)orderView.findViewById(R.id.ET_Price);
		// stk is filled only by a GETRANGE reply, so on a freshly created page this block is
		// skipped and the text watcher is not attached here.
		if(stk != null)
		{
			priceInput.setText(stk.get(0).deal);
			SetupPrePrice();
			priceInput.addTextChangedListener(priceWatcher);
		}
		// Tapping the price field clears it so a new price can be typed without deleting the old
		// one first.
		priceInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				priceInput.setText("");
			}
		});
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// -----
		BTN_PRICE_DEC = (ImageButton)orderView.findViewById(R.id.Price_Dec);
		BTN_PRICE_DEC.setOnClickListener(btn_price_dec);
		BTN_PRICE_ADD = (ImageButton)orderView.findViewById(R.id.Price_In);
		BTN_PRICE_ADD.setOnClickListener(btn_price_add);
		((ImageButton)orderView.findViewById(R.id.iv_fo_stop_add)).setOnClickListener(btn_price_fo_add);
		((ImageButton)orderView.findViewById(R.id.iv_fo_stop_dec)).setOnClickListener(btn_price_fo_dec);
		((ImageButton)orderView.findViewById(R.id.iv_fo_stop_move_add)).setOnClickListener(btn_price_move_add);
		((ImageButton)orderView.findViewById(R.id.iv_fo_stop_move_dec)).setOnClickListener(btn_price_move_dec);
		// Chooses whether the moving-stop base is user-set or market (btn_price_move_touch).
		BTN_PRICE_MOVE_TOUCH = (Button)orderView.findViewById(R.id.btn_f_move_price);
		BTN_PRICE_MOVE_TOUCH.setOnClickListener(btn_price_move_touch);
		BTN_PRICE_ADD_BASE = ((ImageButton)orderView.findViewById(R.id.iv_base_fo_stop_move_add));
		BTN_PRICE_ADD_BASE.setOnClickListener(btn_price_move_base_add);
		BTN_PRICE_DEC_BASE = ((ImageButton)orderView.findViewById(R.id.iv_base_fo_stop_move_dec));
		BTN_PRICE_DEC_BASE.setOnClickListener(btn_price_move_base_dec);
		// Same-group or different-group choice for the second leg of a two-sided order. rg_SAME
		// shows or hides the second-leg rows.
		RG_SAME = (RadioGroup)orderView.findViewById(R.id.rg_order_type);
		RG_SAME.setOnCheckedChangeListener(rg_SAME);
		BTN_PRICE_ADD_TWO1 = ((ImageButton)orderView.findViewById(R.id.iv_fo_stop_two_add1));
		BTN_PRICE_ADD_TWO1.setOnClickListener(btn_price_add_fo_stop_two_1);
		BTN_PRICE_DEC_TWO1 = ((ImageButton)orderView.findViewById(R.id.iv_fo_stop_two_dec1));
		BTN_PRICE_DEC_TWO1.setOnClickListener(btn_price_dec_fo_stop_two_1);
		BTN_PRICE_ADD_TWO2 = ((ImageButton)orderView.findViewById(R.id.iv_fo_stop_two_add2));
		BTN_PRICE_ADD_TWO2.setOnClickListener(btn_price_add_fo_stop_two_2);
		BTN_PRICE_DEC_TWO2 = ((ImageButton)orderView.findViewById(R.id.iv_fo_stop_two_dec2));
		BTN_PRICE_DEC_TWO2.setOnClickListener(btn_price_dec_fo_stop_two_2);
		// -----
		SetupDefBS(accInfo.getBSMODE());
		// ------
		quantityInput = (EditText)orderView.findViewById(R.id.ET_VOL);
		// Quantity of the second leg. buildTradeInfo reads it only when the second leg is set as a
		// different group.
		volumeTwoEdit = (EditText)orderView.findViewById(R.id.ET_VOL2);
		((ImageButton)orderView.findViewById(R.id.IV_VOL_DEC)).setOnClickListener(btn_vol_dec);
		((ImageButton)orderView.findViewById(R.id.IV_VOL_ADD)).setOnClickListener(btn_vol_add);
		((ImageButton)orderView.findViewById(R.id.IV_VOL_DEC2)).setOnClickListener(btn_vol_dec2);
		((ImageButton)orderView.findViewById(R.id.IV_VOL_ADD2)).setOnClickListener(btn_vol_add2);
		// ------
		SetupOSSData();
		// -----
		showORCNINFO();
		// ------
		TextView orderAmuountVale = (TextView)orderView.findViewById(R.id.order_amuount_vale);
		// -----
		initFutureItemData();
		// Both product arrays must be loaded before sendStkRange(0) reads element 0 of one of
		// them.
		initOptionItemData();
		// Only a fresh instance loads the first product now. A recreated one waits for
		// onNetworkStatusChanged2.
		if(!spareFlag1)
		{
			sendStkRange(0);
		}
		return orderView;
	}// ---------------------------------------------展開結束--------------------------------------------------------
	
	private void initFutureItemData()
	{
		// 03_Name and 03_Code are comma lists whose first element is dropped. For example "X,A,B"
		// becomes {A,B}. Both lists need the same number of entries so that a position gives a
		// matching name and code.
		String[] temp = configProperties.getProperty("03_Name").split(",");
		String[] temp_code = configProperties.getProperty("03_Code").split(",");
		fo_products = new String[temp.length - 1];
		fo_products_code = new String[temp_code.length - 1];
		System.arraycopy(temp, 1, fo_products, 0, fo_products.length);
		System.arraycopy(temp_code, 1, fo_products_code, 0, fo_products_code.length);
	}
	
	private void initOptionItemData()
	{
		// Unlike the futures lists, the option lists keep every element, including the first.
		fo_option_products = configProperties.getProperty("04_Name").split(",");
		fo_option_products_code = configProperties.getProperty("04_Code").split(",");
	}
	
	/**
	 * Main buy/sell group: repaints the page and the seek bar in the side's color, and writes B, S
	 * or "" into mSelectItem and its month row so the month dialog shows the same side.
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if(checkedId == R.id.f_rb_buy)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
				priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
				setSelectedItemBSMode("B");
			}
			else if(checkedId == R.id.f_rb_sell)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
				priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
				setSelectedItemBSMode("S");
			}
			else if(checkedId == -1)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
				((RadioButton)orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
				priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
				setSelectedItemBSMode("");
			}
		}
	};
	/**
	 * Buy/sell of the first leg in two-sided mode. After repainting it updates the stop-loss and
	 * take-profit captions, which depend on this side.
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS1 = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if(checkedId == R.id.f_rb_buy1)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_buy1)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
			}
			else if(checkedId == R.id.f_rb_sell1)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_sell1)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
			}
			else if(checkedId == -1)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_buy1)).setChecked(false);
				((RadioButton)orderView.findViewById(R.id.f_rb_sell1)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
			}
			setupAlternativeTriggerConditionView();
		}
	};
	/**
	 * Buy/sell of the second leg. It only updates the buttons and the captions and does not
	 * repaint the page.
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS2 = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if(checkedId == R.id.f_rb_buy2)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_buy2)).setChecked(true);
			}
			else if(checkedId == R.id.f_rb_sell2)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_sell2)).setChecked(true);
			}
			else if(checkedId == -1)
			{
				((RadioButton)orderView.findViewById(R.id.f_rb_buy2)).setChecked(false);
				((RadioButton)orderView.findViewById(R.id.f_rb_sell2)).setChecked(false);
			}
			setupAlternativeTriggerConditionView();
		}
	};
	private RadioGroup.OnCheckedChangeListener rg_SAME = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Same group hides all five second-leg rows, different group shows them. The captions
			// are then refreshed, because in same-group mode leg 2 follows leg 1's side.
			LinearLayout layout_bs2 = (LinearLayout)orderView.findViewById(R.id.layout_bs2);
			LinearLayout layout_otrade2 = (LinearLayout)orderView.findViewById(R.id.layout_otrade2);
			LinearLayout layout_orcn2 = (LinearLayout)orderView.findViewById(R.id.layout_orcn2);
			LinearLayout layout_vol2 = (LinearLayout)orderView.findViewById(R.id.layout_vol2);
			LinearLayout layout_price2 = (LinearLayout)orderView.findViewById(R.id.layout_price2);
			if(checkedId == R.id.rb_same)
			{// 同一組條件單
				layout_bs2.setVisibility(View.GONE);
				layout_otrade2.setVisibility(View.GONE);
				layout_orcn2.setVisibility(View.GONE);
				layout_vol2.setVisibility(View.GONE);
				layout_price2.setVisibility(View.GONE);
			}
			else if(checkedId == R.id.rb_diff)
			{// 不同組條件單
				layout_bs2.setVisibility(View.VISIBLE);
				layout_otrade2.setVisibility(View.VISIBLE);
				layout_orcn2.setVisibility(View.VISIBLE);
				layout_vol2.setVisibility(View.VISIBLE);
				layout_price2.setVisibility(View.VISIBLE);
			}
			setupAlternativeTriggerConditionView();
		}
	};
	private View.OnClickListener btn_select_option_item = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// The picker needs both the option file (fo_o_list) and the option chain. The pick
			// comes back to data_handler as message 1.
			if(fo_o_list == null || optionData == null)
				return;
			// Fills the shared strategy data before the popup is built, so the picker opens on the
			// strike already shown.
			setStrData();// 建立選單
			popoption = new PopOption(activity, fo_o_list, fo.getStrategyData(), data_handler, false, false);
			popoption.showAsDropDown(v);
		}
	};
	private View.OnClickListener btn_select_month = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// No dialog opens until a GETRANGE reply has filled fo_f_list.
			if(fo_f_list == null || fo_f_list.size() == 0)
				return;
			//
			LayoutInflater li = LayoutInflater.from(activity);
			ListView listview = (ListView)li.inflate(R.layout.fo_future_date_listview, null);
			// The adapter gets MODE and this page, so a row tap calls onSelected with the row and
			// its buy/sell choice.
			listview.setAdapter(new FoTradeStopMonthAdapter(activity, fo_f_list, orderView, MODE, FoTradeStop.this));
			String mTitle = tmpSelectNAME;
			String mMsg = getResources().getString(R.string.fo_itemlist_title_text);
			String sureText = "確認";
			String cancelText = "取消";
			caDialog = DialogUtility.showTwoButtonViewDialog(activity, mTitle, mMsg, listview, sureText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// In two-sided mode, onSelected has already loaded the pick and dismissed the
					// dialog, so OK does nothing more here.
					if(MODE == MODE_TWO)
						return;
					// In the other modes, onSelected only records the pick. OK shows it in
					// TV_MONTH and then requests its quote.
					setSelectItemView(0);
					stk_handler.sendEmptyMessage(HANDLE_GET_STK);// 取得商品資料
				}
			}, cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					caDialog.cancel(); // 取消
				}
			});
			caDialog.show();
		}
	};
	private View.OnClickListener OnClickTypeSelect = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			caDialog = DialogUtility.showMenuAlertDialog(activity, menu_type, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The menu position becomes MODE. clearViewData drops the push observer and
					// the old quote, switchLayout shows that mode's rows, and sendStkRange(0)
					// loads the first product of the matching list.
					MODE = position;
					((TextView)orderView.findViewById(R.id.fo_tv_type)).setText(menu_type[position]);
					clearViewData();
					switchLayout();
					sendStkRange(0);
					caDialog.cancel();
				}
			});
			caDialog.show();
		}
	};
	private AdapterView.OnItemSelectedListener sp_type_select = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			MODE = position;
			switchLayout();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};
	private View.OnClickListener btn_select_item = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Option mode lists option products and every other mode lists futures, matching the
			// arrays sendStkRange reads with the same position.
			String[] list = (MODE == MODE_OPTION) ? fo_option_products : fo_products;
			caDialog = DialogUtility.showMenuAlertDialog(activity, list, ACCInfo.getMessage("FO_PRODUCTS_W"), false, new AdapterView.OnItemClickListener() {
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
	// 口數
	private View.OnClickListener btn_vol_add = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Empty text becomes 1, anything below 1 becomes 1, and otherwise the value goes up by
			// one. For example 0 gives 1 and 3 gives 4.
			if(quantityInput.getText() != null)
			{
				if(quantityInput.getText().toString().trim().equals(""))
				{
					quantityInput.setText("1");
				}
				else
				{
					int vol = Integer.parseInt(quantityInput.getText().toString());
					if(vol < 1)
						quantityInput.setText("1");
					else
						quantityInput.setText(String.valueOf(vol + 1));
				}
			}
		}
	};
	private View.OnClickListener btn_vol_dec = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Decrements with a floor of 1. For example 5 gives 4, and 1 or an empty field gives
			// 1.
			if(quantityInput.getText() != null)
			{
				if(quantityInput.getText().toString().trim().equals(""))
				{
					quantityInput.setText("1");
				}
				else
				{
					int vol = Integer.parseInt(quantityInput.getText().toString());
					if(vol <= 1)
						quantityInput.setText("1");
					else
						quantityInput.setText(String.valueOf(vol - 1));
				}
			}
		}
	};
	private View.OnClickListener btn_vol_add2 = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Same increment rule as the main quantity, applied to the second leg's quantity.
			if(volumeTwoEdit.getText() != null)
			{
				if(volumeTwoEdit.getText().toString().trim().equals(""))
				{
					volumeTwoEdit.setText("1");
				}
				else
				{
					int vol = Integer.parseInt(volumeTwoEdit.getText().toString());
					if(vol < 1)
						volumeTwoEdit.setText("1");
					else
						volumeTwoEdit.setText(String.valueOf(vol + 1));
				}
			}
		}
	};
	private View.OnClickListener btn_vol_dec2 = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Same decrement rule with a floor of 1, applied to the second leg's quantity.
			if(volumeTwoEdit.getText() != null)
			{
				if(volumeTwoEdit.getText().toString().trim().equals(""))
				{
					volumeTwoEdit.setText("1");
				}
				else
				{
					int vol = Integer.parseInt(volumeTwoEdit.getText().toString());
					if(vol <= 1)
						volumeTwoEdit.setText("1");
					else
						volumeTwoEdit.setText(String.valueOf(vol - 1));
				}
			}
		}
	};
	private boolean CheckFOLimit(String idList, String stockID)
	{
		// Exact string match against each comma-separated ID. For example the list "A1,B2" with
		// stockID "B2" returns true, but "B" does not match.
		String[] ids = idList.split(",");
		boolean found = false;
		for(int i = 0; i < ids.length; i++)
		{
			if(stockID.equals(ids[i]))
			{
				found = true;
			}
		}
		return found;
	}
	private void ComfirmDialog(View view)
	{
		// The dialog cannot be cancelled by touching outside. Every way out either ends with a
		// send or a password prompt, or resets the guards through clearflag.
		caDialog = (DratetoDialog)DialogUtility.showCustomAlertDialog(activity).setView(view).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// ORDERCHECK is released as soon as OK is pressed, so a later order can start
				// again even if this one fails on the way.
				ORDERCHECK = true;
				TradeUtility.getInstance();
				// A second tap arriving too quickly after the first clears the guards and is
				// dropped instead of sending again.
				if(TradeUtility.isFastDoubleClick())
				{
					clearflag();
					return;
				}
				// confirming stays true until clearflag, so only one path at a time can reach
				// SendOrder.
				if(!confirming)
				{
					confirming = true;
					if(tpParameters.getTPWD() == 1)
					{
						String sqLiteKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
						// A stored HideTradeDialog preference means the user chose not to be
						// asked. The saved TWPD password is then used without a prompt.
						if(DB_Utility.getPreference(activity, sqLiteKey) != null)
						{
							byte[] preference = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
							tradeInfo.setTPpwd(IOUtility.readString(preference));
							SendOrder();
						}
						else
						{
							TPPWD_Dialog();
						}
					}
					else if(tpParameters.getCAPWD() != 0)
					{
						CAPWD_Dialog();
					}
					else
					{
						SendOrder();
					}
				}
			}
		}).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				clearflag();
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					clearflag();
				}
				// Returning false lets the dialog still handle the back key after the guards are
				// reset.
				return false;
			}
		}).create();
		caDialog.show();
	}
	private void PushStock(String code)
	{
		// In after-hours mode (spareFlag4) the push code gets a leading *, unless it already has
		// one. For example "ABC" becomes "*ABC".
		String pushCode = spareFlag4 && !code.startsWith("*") ? "*" + code : code;
		PublishTelegram.getInstance().register("P", pushCode);
		// The observer is added only once, so repeated registrations do not deliver each push
		// twice.
		if(!NetworkManager.getInstance().hasObserver(telegramObserver))
		{
			NetworkManager.getInstance().addObserver(telegramObserver);
		}
	}
	private void sendStkRange(int position)
	{
		// Futures, moving stop and two-sided modes use the futures product list and ask for its
		// month range. Option mode asks for the option file first.
		if(MODE == 0 || MODE == 1 || MODE == 3)
		{
			String selectName = fo_products[position];
			TV_ITEM.setText(selectName);
			// The product code is kept in TV_ITEM's tag, where getStkRange and getStkRangeOption
			// read it.
			TV_ITEM.setTag(fo_products_code[position]);
			tmpSelectNAME = fo_products[position];
			tmpSelectID = fo_products_code[position];
			stk_handler.sendEmptyMessage(HANDLE_GET_RANGE_FUTURE);
		}
		else if(MODE == 2)
		{
			String selectName = fo_option_products[position];
			TV_ITEM.setText(selectName);
			TV_ITEM.setTag(fo_option_products_code[position]);
			tmpSelectNAME = fo_option_products[position];
			tmpSelectID = fo_option_products_code[position];
			stk_handler.sendEmptyMessage(HANDLE_GET_FILE);
		}
		// The handler step above is only queued, so spareFlag4 is already updated when the handler
		// runs. While it is true, quote and push codes are requested with a leading *.
		spareFlag4 = isFullMarketProduct(tmpSelectID, MODE == MODE_OPTION ? BestFive.MODE_FO_O : BestFive.MODE_FO_F);
		showAfterHoursSelector(orderView, spareFlag4);
	}
	private Handler stk_handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Runs each load or order step on the thread that owns this handler. Replies in
			// callback post here instead of touching views directly.
			switch(msg.what)
			{
				case HANDLE_GET_RANGE_FUTURE:// 取得期貨商品資料
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
					getStkRange();
					break;
				case HANDLE_GET_STK:// 取得資料
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
					// idcode is the quote code with tmpSelectID removed (see the GETRANGE branch
					// of callback), so joining them rebuilds the full code. For example "P" + "01"
					// gives "P01", or "*P01" in after-hours mode. mSelectItem must be non-null
					// here.
					String selId = tmpSelectID + mSelectItem.idcode;
					if(spareFlag4)
						selId = "*" + selId;
					getStk(selId);
					break;
				case HANDLE_GET_PUSH:// 推播資料
					getPrice();
					break;
				case HANDLE_UPDATE_ITEM_DATA:// 更新資料
					UpdateItemData();
					break;
				case HANDLE_GET_RANGE_OPTION:// 取得選擇權商品資料
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
					getStkRangeOption();
					break;
				case HANDLE_GET_FILE:// 取得選擇權檔案
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
					getFile();
					break;
				case HANDLE_GET_STK_OPTION:// 選擇權商品資料
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
					String optionSelId = SelectIDCODEE;
					// The option code built by data_handler gets the same * prefix in after-hours
					// mode.
					if(spareFlag4)
						optionSelId = "*" + optionSelId;
					getStk(optionSelId);
					break;
				case HANDLE_ORDER_PUSH:// 推播
					// Posted one second after a GETSTK reply, and registers pushes under the code
					// that getStk stored.
					PushStock(SelectIDCODEE);
					break;
				case HANDLE_CLEAR_DATA:// 清空
					// Follows a finished order when clearDataAfterOrder asks for an empty form.
					clearflag();
					TV_ITEM.setText("");
					clearViewData();
					break;
				case SHOW_CONFIRM_ORDER:// 確認下單視窗
					// Reached from doConfirm, either directly or after the trade-time query has
					// finished.
					onOrderConfirm();
					break;
			}
		}
	};
	private Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// Message 1 carries the StrategyResult picked in PopOption.
			if(msg.what == 1)
			{
				StrategyResult d1 = (StrategyResult)msg.obj;
				// Shows the picked expiry, strike, call/put and side before the code is built.
				setOptionDateView(d1);
				String Price1_Code = d1.StrPrice1Code;
				String IDCODE = tmpSelectID;
				// StrDate1 begins yyyyMM, so characters 4 to 6 give the month and 0 to 4 the year.
				// In an 8-character weekly form with W after position 0, its last character
				// replaces every "O" in the product code.
				String month = d1.StrDate1.substring(4, 6);
				if(d1.StrDate1.indexOf("W") > 0 && d1.StrDate1.length() == 8)
				{// 如果是週選，替換選擇權代號
					IDCODE = tmpSelectID.replace("O", d1.StrDate1.substring(7, 8));
				}
				// The option code is product code, then strike code, then the month and call/put
				// code from getOptionDate, then the year code. It is then quoted through
				// HANDLE_GET_STK_OPTION.
				SelectIDCODEE = IDCODE + Price1_Code + TradeUtility.getOptionDate(month, d1.CP1) + tradeUtility.getOptionYear(d1.StrDate1.substring(0, 4));
				stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
			}
		}
	};
	private void getStkRange()
	{
		// The product code comes from TV_ITEM's tag, set by sendStkRange. Entries 0 to 100 are
		// requested from server S, and the reply is handled in callback.
		String product = TV_ITEM.getTag().toString();
		unsetValue = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKRange(product, 0, 100), this);
	}
	private void getStkRangeOption()
	{
		String product = TV_ITEM.getTag().toString();
		PublishTelegram getSTKRange = PublishTelegram.getInstance();
		// The option chain goes to the server that getServerName gives for this product, not to a
		// fixed name.
		String SERVER = getSTKRange.getServerName(product, true);
		unsetValue = getSTKRange.send(SERVER, FunctionTelegram.getInstance().getOptEX(product, 0, 100, ""), this);
	}
	private void getStk(String selID)
	{
		// Stored first, so the later HANDLE_ORDER_PUSH registers pushes for the same code, *
		// prefix included.
		SelectIDCODEE = selID;
		PublishTelegram getSTK = PublishTelegram.getInstance();
		String SERVER = getSTK.getServerName(selID, true);
		unsetValue = getSTK.send(SERVER, FunctionTelegram.getInstance().getSTKFull(selID), this);
	}
	private void getFile()
	{
		String path = TPUtil.getOptFileFolderName();
		// Asks server S for the option file named by the product code plus "OPT". The GETFILE
		// branch of callback parses it and then requests the option chain.
		String selID = tmpSelectID + "OPT";
		String req_msg = FunctionTelegram.getInstance().getFile(selID, "00000000000000", path, "");
		unsetValue = PublishTelegram.getInstance().send("S", req_msg, this);
	}
	private String getKind()
	{
		return fo.getSelectedFOTradeName(RG_OTRADE);
	}
	private String getKind2()
	{
		return fo.getSelectedFOTradeName(RG_OTRADE2);
	}
	private UserInfo getSelectedUser()
	{
		return userGroup.getMapUserInfo();
	}
	private void getPrice()
	{
		try
		{
			// Copies the current quote into the deal, buy and sell labels. Tapping any of them
			// puts that price into the order price field (price_touch).
			TV_DEAL_SHOW.setText(stockItem.deal);
			TV_DEAL_SHOW.setOnClickListener(price_touch);
			TV_BUY_SHOW.setText(stockItem.buy);
			TV_BUY_SHOW.setOnClickListener(price_touch);
			TV_SELL_SHOW.setText(stockItem.sell);
			TV_SELL_SHOW.setOnClickListener(price_touch);
			((TextView)orderView.findViewById(R.id.tv_buy_vol)).setText(stockItem.cBVolume);
			((TextView)orderView.findViewById(R.id.tv_sell_vol)).setText(stockItem.cSVolume);
			// The five-level quote popup is told whether the contract is an option or a future.
			if(bestQuote != null)
			{
				if(MODE == MODE_OPTION)
					bestFivePopMenu.settingUpData(stockItem, BestFive.MODE_FO_O);
				else
					bestFivePopMenu.settingUpData(stockItem, BestFive.MODE_FO_F);
			}
		}
		catch(Exception e)
		{
		}
	}
	private View.OnClickListener price_touch = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			String tmp = ((TextView)v).getText().toString();
			// Blank and "--" quotes are ignored, so a missing price never replaces the order
			// price.
			if(!tmp.equals("") && !tmp.equals("--"))
				((EditText)orderView.findViewById(R.id.ET_Price)).setText(tmp);
		}
	};
	private void UpdateItemData()
	{
		if(stockItem != null)
		{
			// A moving stop always starts at market price. Other modes start with the last deal as
			// a limit price (tag M1).
			if(MODE == MODE_MOVE)
			{
				initialPrice(MARKET);
				priceInput.setTag("M");
			}
			else
			{
				priceInput.setText(stockItem.deal);
				priceInput.setTag("M1");
			}
			getPrice();
			// Two-sided mode has no seek bar, so only the other modes rebuild it from the new
			// quote.
			if(MODE != MODE_TWO)
				initialPriceSeekbar();// 更新跳動區
			SetupPrePrice();
		}
	}
	private void initialPriceSeekbar()
	{
		// Two-sided mode hides the price row, so the seek bar is left unset.
		if(MODE == MODE_TWO)
			return;
		priceSeekBar = (PriceSeekBar)orderView.findViewById(R.id.SeekBar);
		priceSeekBar.init(1);
		// Only a limit price (tag M1) is reset. In moving-stop mode that reset gives market
		// instead.
		if(priceInput != null && priceInput.getTag() != null && priceInput.getTag().equals("M1"))
		{
			initialPrice(MODE != MODE_MOVE ? LIMIT : MARKET);
		}
		if(priceSeekBar != null)
			priceSeekBar.SetProgressCenter();
		// With a quote, the bar gets its arrow and drag listeners and the contract's price data.
		// Without one it is only centred.
		if(stockItem != null && priceSeekBar != null)
		{
			priceSeekBar.setOrderADDListener(price_orderUP);
			priceSeekBar.setOrderDECListener(price_orderDN);
			priceSeekBar.setOrderSeekListener(price_seekbar_listen);
			priceSeekBar.SetInfo(stockItem.marketType, stockItem.type, stockItem.yClose, stockItem.upPrice, stockItem.downPrice, tmpSelectID);
			return;
		}
		priceSeekBar.SetProgressCenter();
	}
	// 依跳動檔位取得上/下一檔價格，未指定方向時回傳檔位間距
	private String masurePrice(String price)
	{
		// Without a loaded range the price comes back unchanged.
		if(stk == null)
			return price;
		String result = "";
		if(price.equals(""))
			return price;
		// Builds one ascending price list: lowerPrice reversed, then yClose, then upperPrice. For
		// example lower [99,98], yClose 100 and upper [101,102] give [98,99,100,101,102].
		if(priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null)
		{
			List<String> priceList = new ArrayList<String>();
			List<Float> valueList = new ArrayList<Float>();
			for(int i = 0; i < priceSeekBar.lowerPrice.size(); i++)
			{
				priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
			}
			priceList.add(stockItem.yClose);
			priceList.addAll(priceSeekBar.upperPrice);
			for(String p : priceList)
			{
				valueList.add(Float.valueOf(p));
			}
			// Matching is by float value, so "100" and "100.0" find the same level.
			int index = valueList.indexOf(Float.valueOf(price));
			if(index != -1)
			{
				if(priceScaleType != 0)
				{
					try
					{
						// Direction 1 takes the next level and 2 the previous one. At either end
						// the IndexOutOfBoundsException is caught and the price stays as it was.
						if(priceScaleType == 1)
							result = priceList.get(index + 1);
						else if(priceScaleType == 2)
							result = priceList.get(index - 1);
						price = result;
					}
					catch(IndexOutOfBoundsException e)
					{
					}
				}
				else
				{
					price = result;
				}
				// Reset so a later call that does not come from an arrow does not step again.
				priceScaleType = 0;
				return price;
			}
			// 找最接近的檔位
			float value = Float.valueOf(price);
			float minDiff = Math.abs(valueList.get(0) - value);
			int nearest = 0;
			for(int i = 0; i < valueList.size(); i++)
			{
				float diff = Math.abs(valueList.get(i) - value);
				if(minDiff > diff)
				{
					nearest = i;
					minDiff = diff;
				}
			}
			if(priceScaleType == 0)
			{
				try
				{
					// With no direction, returns the gap between levels around the nearest one.
					// Equal gaps give one value, for example "1.0". Unequal gaps give both. At the
					// first or last level the lookup fails and "" is returned.
					float up = valueList.get(nearest + 1) - valueList.get(nearest);
					float down = valueList.get(nearest) - valueList.get(nearest - 1);
					if(up == down)
						price = Float.toString(up);
					else
						price = "向上:" + Float.toString(up) + "向下" + Float.toString(down);
				}
				catch(IndexOutOfBoundsException e)
				{
					price = result;
				}
			}
			else
			{
				try
				{
					// With a direction, steps from the nearest level. For example 99.4 going up
					// gives "100" and going down gives "98".
					if(priceScaleType == 1)
						result = priceList.get(nearest + 1);
					else if(priceScaleType == 2)
						result = priceList.get(nearest - 1);
					price = result;
				}
				catch(IndexOutOfBoundsException e)
				{
				}
			}
			priceScaleType = 0;
		}
		return price;
	}
	final void initialPrice(int mode)
	{
		// Two-sided mode gets its prices from btn_price1 and btn_price2, so this field is never
		// changed there.
		if(MODE == MODE_TWO)
		{// 此模式 不執行 initialPrice
			return;
		}
		// -----
		switch(mode)
		{
			// Limit: the last deal (or nothing) as editable decimal text, tag M1, price arrows on,
			// ROD shown and checked.
			case LIMIT:
				PRICE = 0;
				StringBuffer str_limit = new StringBuffer("");
				// --------------------------------------
				if(stockItem != null && !TextUtils.isEmpty(stockItem.deal))
				{
					str_limit.append(stockItem.deal);
				}
				// --------------------------------------
				priceInput.setText(str_limit, TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				priceInput.postInvalidate();
				priceInput.setTag("M1");
				BTN_PRICE_ADD.setEnabled(true);
				BTN_PRICE_DEC.setEnabled(true);
				((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.VISIBLE);
				RG_ORCN.check(R.id.f_rb_rod);
				priceSeekBar.setEnable(true);
				break;
			case MARKET:
				PRICE = 1;
				// Market: the market-price label in magenta, the field locked, tag M, ROD hidden
				// and IOC checked. buildTradeInfo turns the label into order price M.
				StringBuffer str_market = new StringBuffer("市價");
				priceInput.setText(str_market, TextView.BufferType.EDITABLE);
				ForegroundColorSpan fcs_market = new ForegroundColorSpan(Color.MAGENTA);
				priceInput.getEditableText().setSpan(fcs_market, 0, str_market.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceInput.setEnabled(false);
				BTN_PRICE_ADD.setEnabled(false);
				BTN_PRICE_DEC.setEnabled(false);
				priceInput.setTag("M");
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
				RG_ORCN.check(R.id.f_rb_ioc);
				priceSeekBar.setEnable(false);
				break;
			case RANGE:
				PRICE = 2;
				// Range-market: the same lock as market with tag N. buildTradeInfo sends N for
				// this label.
				StringBuffer str_range_market = new StringBuffer("範圍市價");
				priceInput.setText(str_range_market, TextView.BufferType.EDITABLE);
				ForegroundColorSpan fcs_range_market = new ForegroundColorSpan(Color.MAGENTA);
				priceInput.getEditableText().setSpan(fcs_range_market, 0, str_range_market.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceInput.setEnabled(false);
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				BTN_PRICE_ADD.setEnabled(false);
				BTN_PRICE_DEC.setEnabled(false);
				priceInput.setTag("N");
				((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
				RG_ORCN.check(R.id.f_rb_ioc);
				priceSeekBar.setEnable(false);
				break;
			default:
				// Any other value empties the field for typing and applies the user's default
				// order condition through SetupORCN.
				PRICE = 0;
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				priceInput.postInvalidate();
				((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.VISIBLE);
				RG_ORCN.check(R.id.f_rb_rod);
				priceSeekBar.setEnable(true);
				// 設定ORCN
				SetupORCN();
				break;
		}
		// Makes sure the bar ends up enabled only for a limit price, whatever branch ran.
		if(PRICE != 0)
			priceSeekBar.setEnable(false);
		else
			priceSeekBar.setEnable(true);
	}
	final int getSelectPrice(String s)
	{
		// Maps a menu label back to a price kind. Any label other than market or range-market,
		// including limit, gives LIMIT.
		if(s.equals(ACCInfo.getMessage("MARKET_PRICE")))
			return MARKET;
		else if(s.equals(ACCInfo.getMessage("RANGE_MARKET")))
			return RANGE;
		return LIMIT;
	}
	private void setDefaultItem()
	{
		if(isFODEF)
		{
			// Selects the first single-month row with the buy side. In two-sided mode it writes
			// TV_MONTH2, otherwise TV_MONTH, and marks that row's side.
			mSelectItem = new SelectItem();
			mSelectItem.idcode = fo_f_list.get(0).code;
			mSelectItem.date = fo_f_list.get(0).date;
			mSelectItem.bsstr = "B";
			if(MODE == MODE_TWO)
			{
				TV_MONTH2.setTag(mSelectItem.idcode);
				setSelectItemView(1);
			}
			else
			{
				TV_MONTH.setTag(mSelectItem.idcode);
				setSelectItemView(0);
				fo_f_list.get(0).selectedBsMode = mSelectItem.bsstr;
			}
			// Requests the quote for the selected month through HANDLE_GET_STK.
			stk_handler.sendEmptyMessage(HANDLE_GET_STK);// 取得商品資料
		}
	}
	private void setSelectItemData(FoTradeStopMonthAdapter.FutureListItem item, int pos, String sid, String date, String bs)
	{
		// index is later used by setSelectedItemBSMode to find the row in fo_f_list.
		mSelectItem.index = pos;
		mSelectItem.idcode = sid;
		mSelectItem.date = date;
		mSelectItem.bsstr = bs;
	}
	// type 0: 月份, 1: 雙倍單月份
	private void setSelectItemView(final int type)
	{
		// Runs on the UI thread because setDefaultItem reaches this from callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(type == 0)
					TV_MONTH.setText(mSelectItem.date);
				else if(type == 1)
					TV_MONTH2.setText(mSelectItem.date);
				// type 0 sets the main buy/sell buttons and type 1 the first-leg buttons, so the
				// side picked in the month dialog shows up in the form.
				if(mSelectItem.bsstr.equals("B"))
				{
					if(type == 0)
						((RadioButton)orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
					else
						((RadioButton)orderView.findViewById(R.id.f_rb_buy1)).setChecked(true);
					orderView.setBackgroundColor(0xFFA40000);
				}
				else if(mSelectItem.bsstr.equals("S"))
				{
					if(type == 0)
						((RadioButton)orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
					else
						((RadioButton)orderView.findViewById(R.id.f_rb_sell1)).setChecked(true);
					orderView.setBackgroundColor(0xFF097C25);
				}
			}
		});
	}
	private void SetupDefBS(String mode)
	{
		RadioButton rb_buy = (RadioButton)orderView.findViewById(R.id.f_rb_buy);
		RadioButton rb_sell = (RadioButton)orderView.findViewById(R.id.f_rb_sell);
		// "1" selects buy, "2" selects sell, and any other value selects neither. It recolors
		// priceSeekBar, so onCreateView calls it only after initialPriceSeekbar.
		if(mode.equals("1"))
		{
			rb_buy.setChecked(true);
			rb_sell.setChecked(false);
			orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
			priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
		}
		else if(mode.equals("2"))
		{
			rb_buy.setChecked(false);
			rb_sell.setChecked(true);
			orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
			priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
		}
		else
		{
			rb_buy.setChecked(false);
			rb_sell.setChecked(false);
			orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
			priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
		}
	}
	// ---------------------------------------------成員函式--------------------------------------------------------
	@Override
	public void pushStockData(STKItem item)
	{
		// Merges the pushed fields into stockItem, then lets the handler redraw, so the views are
		// updated from the handler's thread.
		STKItemUtility.updateItem(stockItem, item);
		stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
	}
	private void SetupOSSData()
	{
	}
	private String getStockCode()
	{
		String tmp = "";
		if(stockItem != null)
		{
			// A leading * is removed, then the month code at the end: 3 characters for a weekly
			// month (text with W), 2 otherwise. For example "*XYZ12" gives "XYZ".
			String code = stockItem.code;
			if(code.startsWith("*"))
				code = code.substring(1);
			if((MODE == MODE_TWO) ? TV_MONTH2.getText().toString().contains("W") : TV_MONTH.getText().toString().contains("W"))
				tmp = code.substring(0, code.length() - 3);
			else
				tmp = code.substring(0, code.length() - 2);
		}
		return tmp;
	}
	private String transfid(String fid)
	{
		if(fid != null)
		{
			for(int i = 0; i < FODATA.length; i++)
			{
				if(FODATA[i].substring(0, FODATA[i].indexOf("=")).equals(fid))
				{
					return FODATA[i].substring(FODATA[i].indexOf("=") + 1, FODATA[i].length());
				}
			}
			return fid;
		}
		showAlert(ACCInfo.getMessage("FO_NO_DATA"));
		return fid;
	}
	private class SelectItem
	{
		/**
		 * index is the row in fo_f_list, idcode the month code without the product code, date the
		 * label shown, and bsstr B, S or "".
		 */
		private int index = 0;
		private String idcode = "", date = "", bsstr = "";
	}
	@Override
	public void SetupPrePrice()
	{
		String price = priceInput.getText().toString();
		// Both the market and range-market labels contain 市價, so either one centres the bar
		// instead of being parsed as a price.
		if(price.contains("市價"))
		{
			priceSeekBar.SetProgressCenter();
		}
		else
		{
			priceSeekBar.SetPrice_to_Progress(price);
		}
	}
	private void showORCNINFO()
	{
		((ImageButton)orderView.findViewById(R.id.ib_info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showAlert(message);
			}
		});
		((ImageButton)orderView.findViewById(R.id.ib_info2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showAlert(message);
			}
		});
	}
	@Override
	public void callback(TelegramData td)
	{
		// A reply counts only when both peterCode and gatewayCode are 0. Otherwise it goes to the
		// else branch, which shows the message and resets the guards.
		if(td.peterCode == 0 && td.gatewayCode == 0)
		{
			TPTelegramData pData = new TPParse().parseTelegram(activity, td);
			if(pData.funcID.equals("GETRANGE"))
			{
				// Each listed contract becomes a month row. Codes with a leading * are skipped so
				// that after-hours copies are not listed twice, and the product code is removed
				// from each code.
				stk = new ArrayList<STKItem>();
				stk = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;
				fo_f_list = new ArrayList<FoTradeStopMonthAdapter.FutureListItem>();
				fo_f_list2 = new ArrayList<FoTradeStopMonthAdapter.FutureListItem>();
				int count1 = 0;
				int count2 = 0;
				for(int i = 0; i < stk.size(); i++)
				{
					if(stk.get(i).code.startsWith("*"))
						continue;
					FoTradeStopMonthAdapter.FutureListItem item = new FoTradeStopMonthAdapter.FutureListItem();
					item.code = stk.get(i).code.replaceAll(tmpSelectID, "");
					item.deal = stk.get(i).deal;
					item.yclose = stk.get(i).yClose;
					// Codes with "/" have two months and go to fo_f_list2 with both dates. Other
					// codes go to fo_f_list, which the month dialog and setDefaultItem use.
					if(item.code.indexOf("/") > 0)
					{
						String[] months = item.code.split("/");
						item.date = tradeUtility.TransCode2FutureDate(months[0]);
						item.date2 = tradeUtility.TransCode2FutureDate(months[1]);
						fo_f_list2.add(count2, item);
						count2++;
					}
					else
					{
						item.date = tradeUtility.TransCode2FutureDate(item.code);
						fo_f_list.add(count1, item);
						count1++;
					}
				}
				// Rows are ready, so the first month is selected and its quote requested.
				setDefaultItem();
			}
			else if(pData.funcID.equals("GETSTK"))
			{
				stockItem = new STKItem();
				stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);
				if(stockItem != null)
				{
					// 判斷是否為盤後商品
					String tmp = getSTKItemSpecialTagValue(stockItem, "I_2");
					// A Y (case-insensitive) in special tag I_2 while not yet in after-hours mode
					// requests the * code instead and turns spareFlag4 on. The next GETSTK reply
					// then takes the else branch.
					boolean mIsFullMarketProduct = !TextUtils.isEmpty(tmp) && tmp.equalsIgnoreCase("Y");
					if(!spareFlag4 && mIsFullMarketProduct)
					{
						getStk("*" + stockItem.code);
						spareFlag4 = true;
						updateFoeFile(0, tmpSelectID);
					}
					else
					{
						stopProgressDialog();
						// The view update runs now. Push registration follows one second later,
						// under the code stored by getStk.
						stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
						stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
					}
				}
				else
				{
					stopProgressDialog();
				}
			}
			else if(pData.funcID.equals("GETFILE"))
			{
				// The option file is parsed into the expiry list and strike maps. The option chain
				// is requested next even when parsing gave nothing.
				Bundle dataObj = ParserTelegram.parseFile(td.content);
				if(dataObj != null)
				{
					String fileContent = CommonUtility.readString(dataObj.getByteArray("DATA"));
					OptionDataAdapter file_adapter = TPUtil.createOptionDataAdapter(activity, fileContent);
					fo_o_list = ((BaseOptionDataAdapter)file_adapter).getOptionDateArray();
					fo_o_price = (LinkedHashMap)file_adapter.getOptionPriceMap();
					fo_o_price_code = (LinkedHashMap)file_adapter.getOptionPriceCodeMap();
				}
				stk_handler.sendEmptyMessage(HANDLE_GET_RANGE_OPTION);
			}
			else if(pData.funcID.equals("GETOPTEX"))
			{
				optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));
				// A null chain shows the server message. In after-hours mode, removeOptionMonths
				// runs on the chain before it is kept.
				if(optionData == null)
				{
					ToastUtility.showMessage(activity, td.message);
				}
				else
				{
					if(spareFlag4)
						removeOptionMonths(optionData);
				}
			}
			else if(pData.funcID.equals("W1012"))
			{
				// Order result: shown as an active popup when isACTIVE_POP_MSG is on, otherwise as
				// the server text or a default done message.
				AccountsObject result = (AccountsObject)pData.tp;
				if(accInfo.isACTIVE_POP_MSG())
				{
					sendActiveMsg(result);
				}
				else
				{
					if(result != null && result.getMSG() != null)
					{
						showAlert(result.getMSG());
					}
					else
					{
						showAlert(ACCInfo.getMessage("FO_DONE"));
					}
				}
				// Either clears the form through the handler or only releases the guards, so the
				// next order can start.
				if(clearDataAfterOrder())
					stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
				else
					clearflag();
			}
		}
		else
		{
			if(td.message != null && td.message.length() > 0)
			{
				showAlert(td.message);
			}
			clearflag();
		}
		// The progress dialog is closed after every reply, success or failure.
		stopProgressDialog();
	}
	@Override
	public void onSelected(int select_mode, FoTradeStopMonthAdapter.FutureListItem obj, String bs_mode)
	{
		// Records the tapped month and side into mSelectItem, which must already exist.
		setSelectItemData(obj, select_mode, obj.code, obj.date, bs_mode);
		// Two-sided mode loads the pick at once and closes the dialog. Other modes wait for the
		// dialog's OK button.
		if(MODE == MODE_TWO)
		{// 雙倍單
			setSelectItemView(1);
			stk_handler.sendEmptyMessage(HANDLE_GET_STK);// 取得商品資料
			caDialog.dismiss();
		}
	}
	@Override
	protected void clearflag()
	{
		super.clearflag();
		// Also releases onOrderConfirm's guard, so every path that resets flags allows a new
		// order.
		ORDERCHECK = true;
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Loaded in onAttach because the platform calls it before onCreate and onCreateView, which
		// read configProperties for the product lists.
		this.messageProperties = CommonUtility.getMessageProperties(activity);
		this.configProperties = CommonUtility.getConfigProperties(activity);
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// onCreate reads this back into saveSelectMode.
		outState.putInt("MODE", MODE);
	}
	@Override
	public void setBest5View()
	{
		((ImageView)orderView.findViewById(R.id.btn_best)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				bestFivePopMenu.showAsDropDown(v);
			}
		});
		// The popup is created once. Its quote view passes tapped buy or sell prices to
		// price_orderB and price_orderS.
		bestFivePopMenu = new PopMenuFive(activity);
		bestQuote = bestFivePopMenu.bestQuoteView;
		if(bestQuote != null)
		{
			bestQuote.setOrderBuyListener(price_orderB);
			bestQuote.setOrderSellListener(price_orderS);
		}
	}
	// 連動下單(買)
	private View.OnClickListener price_orderB = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Only a limit price (tag M1) takes a tapped quote. The market and range labels are
			// left alone.
			if(!priceInput.getTag().equals("M1"))
			{
				return;
			}
			String tmp = ((TextView)v).getText().toString();
			if(!tmp.equals("") && !tmp.equals("--"))
			{
				((EditText)orderView.findViewById(R.id.ET_Price)).setText(tmp);
				((EditText)orderView.findViewById(R.id.ET_Price)).setTag("M1");
			}
		}
	};
	// 連動下單(賣)
	private View.OnClickListener price_orderS = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(!priceInput.getTag().equals("M1"))
			{
				return;
			}
			String tmp = ((TextView)v).getText().toString();
			if(!tmp.equals("") && !tmp.equals("--"))
			{
				((EditText)orderView.findViewById(R.id.ET_Price)).setText(tmp);
				((EditText)orderView.findViewById(R.id.ET_Price)).setTag("M1");
			}
		}
	};
	@Override
	public BaseTrade.PageOrderType getPageOrderType()
	{
		return BaseTrade.PageOrderType.FuturesOptions;
	}
	@Override
	public void doCancel()
	{
		super.doCancel();
	}
	@Override
	public void doConfirm()
	{
		spareValues = null;
		// When after-hours trading is switched off but the contract is in after-hours mode, the
		// trade session is queried first. Its codes go to spareValues before confirmation.
		if(!com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading && spareFlag4 && stockItem != null)
		{
			showProgressDialog("");
			queryTradeTime(stockItem, stockItem.code, "04", new ICallback() {
				@Override
				public void callback(TelegramData td)
				{
					stopProgressDialog();
					if(td.isSuccess())
					{
						String mCode = ParserTelegram.ParseFQSSpStkTxInfo(td.content);
						if(!TextUtils.isEmpty(mCode))
						{
							// The reply is split on commas into spareValues. On failure or timeout
							// spareValues stays null and confirmation still opens.
							spareValues = mCode.split(",");
						}
					}
					else
					{
						showToast(td.message);
					}
					// Goes back through the handler, so onOrderConfirm runs on the handler's
					// thread.
					stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
				}
				
				@Override
				public void callbackTimeout()
				{
					stopProgressDialog();
					showToast("查詢商品盤別逾時");
					stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
				}
			});
		}
		else
		{
			stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
		}
	}
	protected void onOrderConfirm()
	{
		// Blocks a second confirmation while one is open. Every early return below sets ORDERCHECK
		// back.
		if(!ORDERCHECK)
			return;
		ORDERCHECK = false;
		userInfo = getSelectedUser();
		if(userInfo.getSelectFCUserDetailInfo() == null)
		{
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			ORDERCHECK = true;
			return;
		}
		boolean needCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
		String redirect = null;
		// An account that needs a certificate with none stored stops here. With REDIRECT_CAAPPLY
		// set to Y a certificate status check starts, otherwise the download dialog is shown.
		if(needCA && !CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID()))
		{
			if(tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
			{
				redirect = ((String[])tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
			}
			if(redirect != null && redirect.equals("Y"))
			{
				TPLoginInfo loginInfo = new TPLoginInfo();
				loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
				loginInfo.TimeMargin = CommonUtility.getMargin();
				loginInfo.PhoneModel = PhoneInfo.model;
				loginInfo.PhoneIMEI = PhoneInfo.imei;
				new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper).checkCAStatus();
			}
			else
			{
				showDownloadCADialog();
			}
			ORDERCHECK = true;
			return;
		}
		// Validation stops at the first missing product, month, trigger or side. Price and
		// quantity errors are joined with line breaks.
		StringBuffer errorStr = checkOrderInput(orderView);
		if(errorStr.length() > 0)
		{
			ORDERCHECK = true;
			showAlert(errorStr.toString());
			return;
		}
		// buildTradeInfo calls Float.parseFloat on a limit price. Text that is not a number ends
		// here with a format alert.
		try
		{
			tradeInfo = buildTradeInfo(orderView);
		}
		catch(NumberFormatException e)
		{
			ORDERCHECK = true;
			showAlert("價格欄位格式錯誤!");
			return;
		}
		if(tpParameters.isCERT64())
		{
			tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
		}
		tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userInfo.getID()));
		if(tradeInfo.getBS().trim().equals(""))
		{
			ORDERCHECK = true;
			showAlert("請選擇買賣別!!");
			return;
		}
		// 檢查委託口數上限
		if(tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals(""))
		{
			int vol = Integer.parseInt(tradeInfo.getVol().trim());
			int limit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
			int otherLimit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
			if(CheckFOLimit(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID()))
			{
				limit = otherLimit;
			}
			if(vol > limit)
			{
				ORDERCHECK = true;
				showAlert(accInfo.getMessage("FO_O_OUT_OF_RANGE", "\n", String.valueOf(limit)));
				return;
			}
		}
		else
		{
			int vol = Integer.parseInt(tradeInfo.getVol().trim());
			int limit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
			int otherLimit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));
			if(CheckFOLimit(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockID()))
			{
				limit = otherLimit;
			}
			if(vol > limit)
			{
				ORDERCHECK = true;
				showAlert(accInfo.getMessage("FO_F_OUT_OF_RANGE", "\n", String.valueOf(limit)));
				return;
			}
		}
		headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
		showConfirmView(headerView, tradeInfo);
		// With order setup on and confirmation turned off, the dialog is skipped and the same
		// password steps as in ComfirmDialog run directly.
		if(orderSetupEnabled)
		{
			if(orderBox.getComfirmStatu())
			{
				ComfirmDialog(headerView);
			}
			else if(!confirming)
			{
				confirming = true;
				if(TPParameters.getInstance().getTPWD() == 1)
				{
					String sqLiteKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
					if(DB_Utility.getPreference(activity, sqLiteKey) != null)
					{
						byte[] preference = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
						tradeInfo.setTPpwd(IOUtility.readString(preference));
						SendOrder();
					}
					else
					{
						TPPWD_Dialog();
					}
				}
				else if(TPParameters.getInstance().getCAPWD() != 0)
				{
					CAPWD_Dialog();
				}
				else
				{
					SendOrder();
				}
			}
		}
		else
		{
			ComfirmDialog(headerView);
		}
	}
	@Override
	public int getAccountType()
	{
		return 1;
	}
	@Override
	protected void onNetworkStatusChanged2(NetworkStatus ns)
	{
		// When server S comes back (status 0), the saved mode is applied again and its first
		// product reloaded on the UI thread.
		if(ns.status == 0 && ns.serverName.equals("S"))
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					MODE = saveSelectMode;
					((TextView)orderView.findViewById(R.id.fo_tv_type)).setText(menu_type[MODE]);
					clearViewData();
					switchLayout();
					sendStkRange(0);
				}
			});
		}
	}
	protected StringBuffer checkOrderInput(View orderView)
	{
		StringBuffer errorStr = new StringBuffer();
		// Product, month and trigger checks return at the first failure, so only one message is
		// shown for them.
		if(TV_ITEM.getText().toString().equals(""))
		{
			errorStr.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
			return errorStr;
		}
		if(MODE == MODE_FUTURE)
		{
			if(TV_MONTH.getText().toString().equals(""))
			{
				errorStr.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
				return errorStr;
			}
			if(ET_PRICE_TOUCH_FO == null || ET_PRICE_TOUCH_FO.getText().toString().equals("") || ET_PRICE_TOUCH_FO.getText().toString().equals("--"))
			{
				errorStr.append(ACCInfo.getMessage("FO_STOP_W"));
				return errorStr;
			}
		}
		else if(MODE == MODE_MOVE)
		{
			if(TV_MONTH.getText().toString().equals(""))
			{
				errorStr.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
				return errorStr;
			}
			if(ET_PRICE_MOVE == null || ET_PRICE_MOVE.getText().toString().equals("") || ET_PRICE_MOVE.getText().toString().equals("--"))
			{
				errorStr.append(ACCInfo.getMessage("FO_STOP_W"));
				return errorStr;
			}
		}
		else if(MODE == MODE_OPTION)
		{
			// TV_DATE stays "--" until a strategy is picked, so "--" means no option contract has
			// been chosen.
			if(TV_DATE == null || TV_DATE.getText().toString().equals("--"))
			{
				errorStr.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
				return errorStr;
			}
			if(ET_PRICE_TOUCH_FO == null || ET_PRICE_TOUCH_FO.getText().toString().equals("") || ET_PRICE_TOUCH_FO.getText().toString().equals("--"))
			{
				errorStr.append(ACCInfo.getMessage("FO_STOP_W"));
				return errorStr;
			}
		}
		else if(MODE == MODE_TWO)
		{
			// Both two-sided trigger prices must be present, and "--" counts as empty.
			if(ET_PRICE_TWO_1 == null || ET_PRICE_TWO_2 == null)
			{
				errorStr.append(ACCInfo.getMessage("FO_STOP_W"));
				return errorStr;
			}
			if(ET_PRICE_TWO_1.getText().toString().equals("") || ET_PRICE_TWO_1.getText().toString().equals("--"))
			{
				errorStr.append(ACCInfo.getMessage("FO_STOP_W"));
				return errorStr;
			}
			if(ET_PRICE_TWO_2.getText().toString().equals("") || ET_PRICE_TWO_2.getText().toString().equals("--"))
			{
				errorStr.append(ACCInfo.getMessage("FO_STOP_W"));
				return errorStr;
			}
		}
		// Option mode takes the side from the picked strategy (TV_BS), so the buy/sell buttons are
		// not checked there.
		if(MODE != MODE_OPTION && !((RadioButton)orderView.findViewById(R.id.f_rb_buy)).isChecked() && !((RadioButton)orderView.findViewById(R.id.f_rb_sell)).isChecked())
		{
			errorStr.append(ACCInfo.getMessage("FO_BS_W"));// 請選擇BS別
			return errorStr;
		}
		if(priceInput.getText().toString().equals(""))
		{
			if(errorStr.length() > 0)
				errorStr.append("\n");
			errorStr.append(ACCInfo.getMessage("FO_P_EMPTY"));
		}
		String tmp = ((TextView)orderView.findViewById(R.id.ET_VOL)).getText().toString();
		if(!tmp.equals(""))
		{
			// A quantity of zero or less is reported but does not stop the later checks.
			if(Integer.parseInt(tmp) <= 0)
			{
				if(errorStr.length() > 0)
					errorStr.append("\n");
				errorStr.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
			}
		}
		else
		{
			if(errorStr.length() > 0)
				errorStr.append("\n");
			errorStr.append(ACCInfo.getMessage("FO_Q_EMPTY"));
		}
		
		// Two-sided mode also needs a first-leg side, and a second-leg side and quantity when the
		// second leg is a different group.
		if(MODE == MODE_TWO)
		{
			if(!((RadioButton)orderView.findViewById(R.id.f_rb_buy1)).isChecked() && !((RadioButton)orderView.findViewById(R.id.f_rb_sell1)).isChecked())
			{
				errorStr.append(ACCInfo.getMessage("FO_BS_W"));// 請選擇BS別
				return errorStr;
			}
			if(RG_SAME.getCheckedRadioButtonId() == R.id.rb_same)
			{
				// 同一組 不做判斷
			}
			else if(RG_SAME.getCheckedRadioButtonId() == R.id.rb_diff)
			{
				if(!((RadioButton)orderView.findViewById(R.id.f_rb_buy2)).isChecked() && !((RadioButton)orderView.findViewById(R.id.f_rb_sell2)).isChecked())
				{
					errorStr.append(ACCInfo.getMessage("FO_BS_W"));// 請選擇BS別
					return errorStr;
				}
				String tmp2 = volumeTwoEdit.getText().toString();
				if(!tmp2.equals(""))
				{
					if(Integer.parseInt(tmp2) <= 0)
					{
						if(errorStr.length() > 0)
							errorStr.append("\n");
						errorStr.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
					}
				}
				else
				{
					if(errorStr.length() > 0)
						errorStr.append("\n");
					errorStr.append(ACCInfo.getMessage("FO_Q_EMPTY"));
				}
			}
		}
		return errorStr;
	}
	protected TradeInfo buildTradeInfo(View v)
	{
		TradeInfo mTradeInfo = new TradeInfo();
		// Type codes sent per mode: 0 for a futures trigger, 1 for a moving stop, 3 for an option
		// trigger and 2 for a two-sided order.
		if(MODE == MODE_FUTURE)
		{
			if(!TV_MONTH.getText().toString().equals(""))
			{
				mTradeInfo.setFODATE(TV_MONTH.getText().toString());
				mTradeInfo.setText_FDate1(TV_MONTH.getText().toString());
				// The stock ID is the quote code without the * prefix or the month code
				// (getStockCode).
				mTradeInfo.setStockID(getStockCode());
			}
			if(ET_PRICE_TOUCH_FO != null && !ET_PRICE_TOUCH_FO.getText().toString().equals("") && !ET_PRICE_TOUCH_FO.getText().toString().equals("--"))
			{
				String price = ET_PRICE_TOUCH_FO.getText().toString();
				if(!price.equals("--"))
				{
					mTradeInfo.setTOUCH(price);
				}
				mTradeInfo.setType("0");
			}
		}
		else if(MODE == MODE_MOVE)
		{
			if(!TV_MONTH.getText().toString().equals(""))
			{
				mTradeInfo.setFODATE(TV_MONTH.getText().toString());
				mTradeInfo.setText_FDate1(TV_MONTH.getText().toString());
				mTradeInfo.setStockID(getStockCode());
			}
			if(ET_PRICE_MOVE != null && !ET_PRICE_MOVE.getText().toString().equals("") && !ET_PRICE_MOVE.getText().toString().equals("--"))
			{
				String movePoint = ET_PRICE_MOVE.getText().toString();
				// The base price is the tag (M for market) unless the tag is M1, in which case the
				// typed price is sent.
				String moveBase = ET_PRICE_MOVE_BASE.getTag().toString();
				if(ET_PRICE_MOVE_BASE.getTag().toString().equals("M1"))
				{
					moveBase = ET_PRICE_MOVE_BASE.getText().toString();
				}
				if(!movePoint.equals("--"))
				{
					mTradeInfo.setMOVEPOINT(movePoint);
					mTradeInfo.setTOUCHBASE(moveBase);
				}
			}
			mTradeInfo.setType("1");
		}
		else if(MODE == MODE_OPTION)
		{
			if(TV_DATE != null && !TV_DATE.getText().toString().equals("--"))
			{
				mTradeInfo.setFODATE(TV_DATE.getText().toString());
				mTradeInfo.setText_FDate1(TV_DATE.getText().toString());
				mTradeInfo.setSTPRICE(TV_STPRICE.getText().toString());
				mTradeInfo.setText_FPrice1(TV_STPRICE.getText().toString());
				// CAPU comes from TV_CP's tag (C or P), set by setOptionDateView, not from the
				// CALL/PUT text.
				mTradeInfo.setCAPU(TV_CP.getTag().toString());
				mTradeInfo.setText_FCP1(TV_CP.getText().toString());
			}
			// For options the stock ID is the product code kept in TV_ITEM's tag.
			mTradeInfo.setStockID(TV_ITEM.getTag().toString());
			if(ET_PRICE_TOUCH_FO != null && !ET_PRICE_TOUCH_FO.getText().toString().equals("") && !ET_PRICE_TOUCH_FO.getText().toString().equals("--"))
			{
				String price = ET_PRICE_TOUCH_FO.getText().toString();
				if(!price.equals("--"))
				{
					mTradeInfo.setTOUCH(price);
				}
			}
			mTradeInfo.setType("3");
		}
		else if(MODE == MODE_TWO)
		{
			mTradeInfo.setStockID(getStockCode());
			if(!ET_PRICE_TWO_1.getText().toString().equals("") && !ET_PRICE_TWO_1.getText().toString().equals("--"))
			{
				String price = ET_PRICE_TWO_1.getText().toString();
				if(!price.equals("--"))
				{
					// The first trigger goes to TOUCH_HIGH and the second to TOUCH_LOW.
					// buildConfirmMessage shows them under the stop-loss and take-profit captions.
					mTradeInfo.setTOUCH_HIGH(price);
				}
			}
			if(!ET_PRICE_TWO_2.getText().toString().equals("") && !ET_PRICE_TWO_2.getText().toString().equals("--"))
			{
				String price = ET_PRICE_TWO_2.getText().toString();
				if(!price.equals("--"))
				{
					mTradeInfo.setTOUCH_LOW(price);
				}
			}
			mTradeInfo.setFODATE(TV_MONTH.getText().toString());
			mTradeInfo.setText_FDate1(TV_MONTH.getText().toString());
			mTradeInfo.setType("2");
		}
		// BS
		if(MODE != MODE_OPTION)
		{
			if(((RadioButton)v.findViewById(R.id.f_rb_buy)).isChecked())
			{
				mTradeInfo.setBS("B");
				mTradeInfo.setText_FBS1("買");
			}
			else if(((RadioButton)v.findViewById(R.id.f_rb_sell)).isChecked())
			{
				mTradeInfo.setBS("S");
				mTradeInfo.setText_FBS1("賣");
			}
		}
		else
		{
			// In option mode the side comes from TV_BS's tag. A missing tag or "--" leaves the
			// side empty, and onOrderConfirm rejects that.
			String bsTag = (String)TV_BS.getTag();
			if(!TextUtils.isEmpty(bsTag) && !bsTag.equals("--"))
			{
				mTradeInfo.setBS((String)TV_BS.getTag());
				mTradeInfo.setText_FBS1(mTradeInfo.getBS().equals("B") ? "買" : "賣");
			}
			else
			{
				mTradeInfo.setBS("");
				mTradeInfo.setText_FBS1("");
			}
		}
		// -----
		String ForceOrder = "";
		// ORCN is "" for ROD, "2" for IOC and "1" for FOK. The display text follows the same
		// choice.
		mTradeInfo.setORCN(ForceOrder);
		String Force_Text = "ROD";
		if(RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_ioc)
		{
			mTradeInfo.setORCN("2");
			Force_Text = "IOC";
		}
		else if(RG_ORCN.getCheckedRadioButtonId() == R.id.f_rb_fok)
		{
			mTradeInfo.setORCN("1");
			Force_Text = "FOK";
		}
		String otrade_text = getKind();
		// The checked trade-kind text is looked up in the option or futures OTRADE table of
		// tpParameters.
		if(MODE == MODE_OPTION)
			mTradeInfo.setOTRADE(tpParameters.getO1OTRADE().get(otrade_text));
		else
			mTradeInfo.setOTRADE(tpParameters.getF1OTRADE().get(otrade_text));
		// 當沖
		if(otrade_text.equals("當沖"))
		{
			mTradeInfo.setDAYTRADE("Y");
		}
		// -----
		String ORDERPRICE = priceInput.getText().toString();
		if(!ORDERPRICE.equals(""))
		{
			// The market and range-market labels become M and N. Any other text is parsed as a
			// float only to check it, and is sent as typed.
			if(ORDERPRICE.equals("市價"))
			{
				mTradeInfo.setORDERPRICE("M");
			}
			else if(ORDERPRICE.equals("範圍市價"))
			{
				mTradeInfo.setORDERPRICE("N");
			}
			else
			{
				Float.parseFloat(ORDERPRICE);
				mTradeInfo.setORDERPRICE(ORDERPRICE);
				mTradeInfo.setPrice(ORDERPRICE);
			}
		}
		String XVOL = ((TextView)v.findViewById(R.id.ET_VOL)).getText().toString();
		if(!XVOL.equals(""))
		{
			// Only a positive quantity is stored. SendTPCommand later refuses to send when the
			// quantity is empty.
			if(Integer.parseInt(XVOL) > 0)
			{
				mTradeInfo.setVol(XVOL);
			}
		}
		mTradeInfo.setText_Account(accountTitleView.getText().toString());
		mTradeInfo.setText_Stock(TV_ITEM.getText().toString());
		mTradeInfo.setText_FSELECT(Force_Text);// 條件
		mTradeInfo.setText_FKIND(otrade_text);// 倉別
		// DAYTRADE is set again here, so any kind other than 當沖 ends with "".
		if(otrade_text.equals("當沖"))
			mTradeInfo.setDAYTRADE("Y");
		else
			mTradeInfo.setDAYTRADE("");
		mTradeInfo.setText_Price(ORDERPRICE);
		// Two-sided mode overrides the side with the first-leg buttons and the month with
		// TV_MONTH2.
		if(MODE == MODE_TWO)
		{
			if(((RadioButton)v.findViewById(R.id.f_rb_buy1)).isChecked())
			{// 買
				mTradeInfo.setBS("B");
				mTradeInfo.setText_FBS1("買");
			}
			else if(((RadioButton)v.findViewById(R.id.f_rb_sell1)).isChecked())
			{// 賣
				mTradeInfo.setBS("S");
				mTradeInfo.setText_FBS1("賣");
			}
			mTradeInfo.setFODATE(TV_MONTH2.getText().toString());
			mTradeInfo.setText_FDate1(TV_MONTH2.getText().toString());
			// -----
			Button btn1 = (Button)v.findViewById(R.id.btn_price1);
			Button btn2 = (Button)v.findViewById(R.id.btn_price2);
			if(RG_SAME.getCheckedRadioButtonId() == R.id.rb_same)
			{// 同一組
				// Same group: leg 1's price comes from btn_price1, then every second-leg field
				// copies leg 1.
				if(btn1.getText().toString().equals("市價"))
				{
					mTradeInfo.setORDERPRICE("M");
				}
				else if(btn1.getText().toString().equals("範圍市價"))
				{
					mTradeInfo.setORDERPRICE("N");
				}
				mTradeInfo.setText_Price(btn1.getText().toString());
				// -----
				mTradeInfo.setOTRADE_2(mTradeInfo.getOTRADE());
				mTradeInfo.setBS2(mTradeInfo.getBS());
				mTradeInfo.setVol2(mTradeInfo.getVol());
				mTradeInfo.setORDERPRICE2(mTradeInfo.getORDERPRICE());
				mTradeInfo.setORCN2(mTradeInfo.getORCN());
				mTradeInfo.setDAYTRADE2(mTradeInfo.getDAYTRADE());
				// -----
				mTradeInfo.setText_FBS2(mTradeInfo.getText_FBS1());
				mTradeInfo.setText_FSELECT2(mTradeInfo.getText_FSELECT());
				mTradeInfo.setText_FKIND2(mTradeInfo.getText_FKIND());
				mTradeInfo.setText_Price2(mTradeInfo.getText_Price());
			}
			else if(RG_SAME.getCheckedRadioButtonId() == R.id.rb_diff)
			{// 不同組
				// Different group: leg 2 takes its own trade kind from the futures table, its own
				// side, quantity, price and condition.
				String otrade_text2 = getKind2();
				mTradeInfo.setOTRADE_2(tpParameters.getF1OTRADE().get(otrade_text2));
				if(((RadioButton)v.findViewById(R.id.f_rb_buy2)).isChecked())
				{// 買
					mTradeInfo.setBS2("B");
					mTradeInfo.setText_FBS2("買");
				}
				else if(((RadioButton)v.findViewById(R.id.f_rb_sell2)).isChecked())
				{// 賣
					mTradeInfo.setBS2("S");
					mTradeInfo.setText_FBS2("賣");
				}
				String XVOL2 = volumeTwoEdit.getText().toString();
				if(!XVOL2.equals(""))
				{
					if(Integer.parseInt(XVOL2) > 0)
					{
						mTradeInfo.setVol2(XVOL2);
					}
				}
				String ORDERPRICE1 = btn1.getText().toString();
				if(!ORDERPRICE1.equals(""))
				{
					if(ORDERPRICE1.equals("市價"))
					{
						mTradeInfo.setORDERPRICE("M");
					}
					else if(ORDERPRICE1.equals("範圍市價"))
					{
						mTradeInfo.setORDERPRICE("N");
					}
				}
				mTradeInfo.setText_Price(ORDERPRICE1);
				String ORDERPRICE2 = btn2.getText().toString();
				if(!ORDERPRICE2.equals(""))
				{
					if(ORDERPRICE2.equals("市價"))
					{
						mTradeInfo.setORDERPRICE2("M");
					}
					else if(ORDERPRICE2.equals("範圍市價"))
					{
						mTradeInfo.setORDERPRICE2("N");
					}
				}
				mTradeInfo.setText_Price2(ORDERPRICE2);
				// ----
				mTradeInfo.setORCN2("");
				RadioGroup arcn = (RadioGroup)v.findViewById(R.id.rg_orcn2);
				String ForceOrder2 = "ROD";
				// The same ORCN codes as leg 1: "" ROD, "2" IOC, "1" FOK.
				if(arcn.getCheckedRadioButtonId() == R.id.f_rb_ioc2)
				{
					mTradeInfo.setORCN2("2");
					ForceOrder2 = "IOC";
				}
				else if(arcn.getCheckedRadioButtonId() == R.id.f_rb_fok2)
				{
					mTradeInfo.setORCN2("1");
					ForceOrder2 = "FOK";
				}
				mTradeInfo.setText_FSELECT2(ForceOrder2);
				mTradeInfo.setText_FKIND2(otrade_text2);
				// 當沖
				if(otrade_text2.equals("當沖"))
				{
					mTradeInfo.setDAYTRADE2("Y");
				}
			}
		}
		// 填入下單時段資訊
		applyTradingTimeSelection(v, mTradeInfo);
		// Trading-time choices are added last, after every mode-specific field.
		return mTradeInfo;
	}
	protected void fillConfirmView(View orderCheck_buy, TradeInfo mTradeInfo)
	{
		TradeUtility.getInstance();
		// The confirmation background follows the side. An empty side leaves it unchanged.
		if(mTradeInfo.getBS().trim().equals("B"))
			orderCheck_buy.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
		else if(mTradeInfo.getBS().trim().equals("S"))
			orderCheck_buy.setBackgroundColor(TradeUtility.getConfirmSellBackground());
		((TextView)orderCheck_buy.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
		LinearLayout vgItem01 = (LinearLayout)orderCheck_buy.findViewById(R.id.LinearLayout02);
		ViewGroup vg = ((ViewGroup)vgItem01.getParent());
		// Removes the LinearLayout02 row from the confirmation layout before the message text is
		// filled in.
		vg.removeView(vgItem01);
	}
	
	protected View showConfirmView(View orderCheck_buy, TradeInfo mTradeInfo)
	{
		// onOrderConfirm passes headerView as orderCheck_buy, so the message written into
		// headerView lands in this same view.
		fillConfirmView(orderCheck_buy, mTradeInfo);
		String buildConfirmMessage = buildConfirmMessage(mTradeInfo);
		updateTradeTimeView(orderCheck_buy, mTradeInfo);
		((TextView)headerView.findViewById(R.id.TV_Data)).setText(buildConfirmMessage);
		
		canShowAccountInfo(orderCheck_buy, mTradeInfo);
		return orderCheck_buy;
	}
	
	protected String buildConfirmMessage(TradeInfo mTradeInfo)
	{
		StringBuffer message = new StringBuffer();
		// Account details go into headerView before the mode-specific text is built.
		showAccountInfo(headerView);
		if(MODE == MODE_FUTURE)
		{
			message.append("商品：" + mTradeInfo.getText_Stock() + "\n" + "月份：" + mTradeInfo.getText_FDate1() + "\n" + "買賣：" + mTradeInfo.getText_FBS1() + "\n" + "條件：" + mTradeInfo.getText_FSELECT() + "\n" + "倉別：" + mTradeInfo.getText_FKIND() + "\n" + "價格：" + mTradeInfo.getText_Price() + "\n" + "--------------------" + "\n" + "觸發價格：" + mTradeInfo.getTOUCH() + "\n" + "--------------------" + "\n" + "數量：" + mTradeInfo.getVol() + "　口");
		}
		else if(MODE == MODE_MOVE)
		{
			String base = mTradeInfo.getTOUCHBASE();
			// M and N bases are shown with their labels. A typed base is shown as it is.
			if(mTradeInfo.getTOUCHBASE().equals("M"))
				base = "市價";
			else if(mTradeInfo.getTOUCHBASE().equals("N"))
				base = "範圍市價";
			message.append("商品：" + mTradeInfo.getText_Stock() + "\n" + "買賣：" + mTradeInfo.getText_FBS1() + "\n" + "月份：" + mTradeInfo.getText_FDate1() + "\n" + "條件：" + mTradeInfo.getText_FSELECT() + "\n" + "倉別：" + mTradeInfo.getText_FKIND() + "\n" + "價格：" + mTradeInfo.getText_Price() + "\n" + "--------------------" + "\n" + "移動停損點：" + mTradeInfo.getMOVEPOINT() + "\n" + "觸價基準價：" + base + "\n" + "--------------------" + "\n" + "數量：" + mTradeInfo.getVol() + "　口");
		}
		else if(MODE == MODE_OPTION)
		{
			message.append("商品：" + mTradeInfo.getText_Stock() + "\n" + "--------------------" + "\n" + "買賣：" + mTradeInfo.getText_FBS1() + "\n" + "月份：" + mTradeInfo.getText_FDate1() + "(履約價格:" + mTradeInfo.getText_FPrice1() + ")" + "\n" + "C／P：" + mTradeInfo.getText_FCP1() + "\n" + "條件：" + mTradeInfo.getText_FSELECT() + "\n" + "倉別：" + mTradeInfo.getText_FKIND() + "\n" + "價格：" + mTradeInfo.getText_Price() + "\n" + "--------------------" + "\n" + "觸發價格：" + mTradeInfo.getTOUCH() + "\n" + "--------------------" + "\n" + "數量：" + mTradeInfo.getVol() + "　口");
		}
		else if(MODE == MODE_TWO)
		{
			// Two-sided captions come from the stop-loss and take-profit labels, which
			// setupAlternativeTriggerConditionView sets from the two sides.
			TextView temp1 = (TextView)orderView.findViewById(R.id.fo_order_stop_textview_stoploss);
			TextView temp2 = (TextView)orderView.findViewById(R.id.fo_order_stop_textview_takeprofit);
			String stoploss = temp1.getText().toString();
			String takeprofit = temp2.getText().toString();
			message.append("商品：" + mTradeInfo.getText_Stock() + "\n" + "月份：" + mTradeInfo.getText_FDate1() + "\n" + "--------------------" + "\n" + "買賣1：" + getFormatString(mTradeInfo.getText_FBS1()) + "買賣2：" + getFormatString(mTradeInfo.getText_FBS2()) + "\n" + "條件1：" + getFormatString(mTradeInfo.getText_FSELECT()) + "條件2：" + getFormatString(mTradeInfo.getText_FSELECT2()) + "\n" + "倉別1：" + getFormatString(mTradeInfo.getText_FKIND()) + "倉別2：" + getFormatString(mTradeInfo.getText_FKIND2()) + "\n" + "價格1：" + getFormatString(mTradeInfo.getText_Price()) + "價格2：" + getFormatString(mTradeInfo.getText_Price2()) + "\n" + "--------------------" + "\n" + stoploss + "：" + mTradeInfo.getTOUCH_HIGH() + "\n" + takeprofit + "：" + mTradeInfo.getTOUCH_LOW() + "\n" + "--------------------" + "\n" + "數量1：" + mTradeInfo.getVol() + "　口" + "  數量2：" + mTradeInfo.getVol2() + "　口");
		}
		// The trigger-direction note is added for every mode.
		message.append("\n" + "註：買進觸發價須高於市價，賣出觸發價須低於市價，否則立即送出。");
		return message.toString();
	}
	protected String getFormatString(String message)
	{
		// Pads with six spaces and keeps the first six characters, so "IOC" becomes "IOC   " and
		// longer text is cut, keeping the two legs lined up.
		String tmp = message + "      ";
		return tmp.substring(0, 6);
	}
	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container)
	{
		// Returns the stop-order layout. Every findViewById on orderView in this class looks
		// inside it.
		View orderView = inflater.inflate(R.layout.fo_order_stop, container, false);
		return orderView;
	}
	@Override
	public void initView()
	{
		super.initView();
		// ------
		showAfterHoursSelector(orderView, false);
	}
	private void setOptionDateView(StrategyResult d1)
	{
		// A null pick resets the four labels to "--" in black. checkOrderInput reads that as no
		// contract chosen.
		if(d1 == null)
		{
			TV_DATE.setText("--");
			TV_STPRICE.setText("--");
			TV_CP.setText("--");
			TV_CP.setTextColor(Color.BLACK);
			TV_BS.setText("--");
			TV_BS.setTextColor(Color.BLACK);
		}
		else
		{
			TV_DATE.setText(d1.StrDate1);
			TV_STPRICE.setText(d1.StrPrice1);
			if(d1.CP1)
			{
				TV_CP.setText("CALL");
				TV_CP.setTextColor(Color.RED);
				// The tags C/P and B/S are what buildTradeInfo sends. The texts and colors are
				// only for display.
				TV_CP.setTag("C");
			}
			else
			{
				TV_CP.setText("PUT");
				TV_CP.setTextColor(Color.GREEN);
				TV_CP.setTag("P");
			}
			if(d1.BS1) // true 買進
			{
				TV_BS.setText(activity.getResources().getString(R.string.option_text_buy));
				TV_BS.setTextColor(Color.RED);
				TV_BS.setTag("B");
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
				priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
			}
			else
			{
				TV_BS.setText(activity.getResources().getString(R.string.option_text_sell));
				TV_BS.setTextColor(Color.GREEN);
				TV_BS.setTag("S");
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
				priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
			}
			orderView.invalidate();
		}
	}
	private View.OnClickListener btn_price_move_touch = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			final String[] MoveMenu = PriceMenuMoveTouch;
			caDialog = DialogUtility.showMenuAlertDialog(activity, MoveMenu, ACCInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					String pos = MoveMenu[position];
					BTN_PRICE_MOVE_TOUCH.setText(MoveMenu[position]);
					// Market locks the base field with the market label and tag M. User-set
					// unlocks it, fills in the last deal when there is one, and uses tag M1.
					if(pos.equals(ACCInfo.getMessage("MARKET_PRICE")))
					{// MARKET_PRICE : 市價
						ET_PRICE_MOVE_BASE.setText(ACCInfo.getMessage("MARKET_PRICE"));
						StringBuffer str_limit = new StringBuffer("市價");
						ET_PRICE_MOVE_BASE.setText(str_limit, TextView.BufferType.EDITABLE);
						ForegroundColorSpan fcsx = new ForegroundColorSpan(Color.MAGENTA);
						ET_PRICE_MOVE_BASE.getEditableText().setSpan(fcsx, 0, str_limit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ET_PRICE_MOVE_BASE.setEnabled(false);
						ET_PRICE_MOVE_BASE.setTag("M");
						BTN_PRICE_ADD_BASE.setEnabled(false);
						BTN_PRICE_DEC_BASE.setEnabled(false);
						ET_PRICE_MOVE_BASE.setInputType(InputType.TYPE_NULL);
						ET_PRICE_MOVE_BASE.postInvalidate();
					}
					else if(pos.equals(ACCInfo.getMessage("USER_SETUP")))
					{// USER_SETUP : 自訂
						ET_PRICE_MOVE_BASE.setText("", TextView.BufferType.EDITABLE);
						ET_PRICE_MOVE_BASE.setEnabled(true);
						if(stockItem != null)
							ET_PRICE_MOVE_BASE.setText(stockItem.deal);
						ET_PRICE_MOVE_BASE.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						ET_PRICE_MOVE_BASE.postInvalidate();
						BTN_PRICE_ADD_BASE.setEnabled(true);
						BTN_PRICE_DEC_BASE.setEnabled(true);
						ET_PRICE_MOVE_BASE.setTag("M1");
					}
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	private View.OnClickListener btn_price = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			String[] menu = null;
			// The menu depends on the mode, and the tapped label is handled per mode below.
			if(MODE == MODE_FUTURE)
			{
				menu = PriceMenuFuture;
			}
			else if(MODE == MODE_MOVE)
			{
				menu = PriceMenuMove;
			}
			else if(MODE == MODE_OPTION)
			{
				menu = PriceMenuOption;
			}
			final String[] MoveMenu = menu;
			caDialog = DialogUtility.showMenuAlertDialog(activity, MoveMenu, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					String type = "";
					// Moving stop offers only market and range-market. Any other label sets
					// nothing.
					if(MODE == MODE_MOVE)
					{
						type = MoveMenu[position];
						int pos = 0;
						if(type.equals(ACCInfo.getMessage("MARKET_PRICE")))
						{
							pos = MARKET;
							StringBuffer str_limit = new StringBuffer("市價");
							priceInput.setText(str_limit, TextView.BufferType.EDITABLE);
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.MAGENTA);
							priceInput.getEditableText().setSpan(fcs, 0, str_limit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							priceInput.setEnabled(false);
							BTN_PRICE_ADD.setEnabled(false);
							BTN_PRICE_DEC.setEnabled(false);
							priceInput.setTag("M");
							priceInput.setInputType(InputType.TYPE_NULL);
							priceInput.postInvalidate();
							((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
							((RadioButton)orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
							priceSeekBar.setEnable(false);
						}
						else if(type.equals(ACCInfo.getMessage("RANGE_MARKET")))
						{
							pos = RANGE;
							StringBuffer str_limit = new StringBuffer("範圍市價");
							priceInput.setText(str_limit, TextView.BufferType.EDITABLE);
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.MAGENTA);
							priceInput.getEditableText().setSpan(fcs, 0, str_limit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							priceInput.setEnabled(false);
							priceInput.setInputType(InputType.TYPE_NULL);
							priceInput.postInvalidate();
							BTN_PRICE_ADD.setEnabled(false);
							BTN_PRICE_DEC.setEnabled(false);
							priceInput.setTag("N");
							((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
							((RadioButton)orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
							priceSeekBar.setEnable(false);
						}
						else
						{
							pos = DEFAULT;
						}
					}
					else if(MODE == MODE_FUTURE)
					{
						type = PriceMenuFuture[position];
						int pos = 0;
						if(type.equals(ACCInfo.getMessage("MARKET_PRICE")))
						{
							pos = MARKET;
							StringBuffer str_limit = new StringBuffer("市價");
							priceInput.setText(str_limit, TextView.BufferType.EDITABLE);
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.MAGENTA);
							priceInput.getEditableText().setSpan(fcs, 0, str_limit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							priceInput.setEnabled(false);
							BTN_PRICE_ADD.setEnabled(false);
							BTN_PRICE_DEC.setEnabled(false);
							priceInput.setTag("M");
							priceInput.setInputType(InputType.TYPE_NULL);
							priceInput.postInvalidate();
							((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
							((RadioButton)orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
							priceSeekBar.setEnable(false);
						}
						else if(type.equals(ACCInfo.getMessage("RANGE_MARKET")))
						{
							pos = RANGE;
							StringBuffer str_range_market = new StringBuffer("範圍市價");
							priceInput.setText(str_range_market, TextView.BufferType.EDITABLE);
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.MAGENTA);
							priceInput.getEditableText().setSpan(fcs, 0, str_range_market.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							priceInput.setEnabled(false);
							priceInput.setInputType(InputType.TYPE_NULL);
							priceInput.postInvalidate();
							BTN_PRICE_ADD.setEnabled(false);
							BTN_PRICE_DEC.setEnabled(false);
							priceInput.setTag("N");
							((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
							((RadioButton)orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
							priceSeekBar.setEnable(false);
						}
						else
						{
							pos = DEFAULT;
							// Futures limit goes through initialPrice, which refills the last deal
							// and checks ROD again.
							initialPrice(LIMIT);
						}
					}
					else if(MODE == MODE_OPTION)
					{
						type = PriceMenuOption[position];
						int pos = 0;
						if(type.equals(ACCInfo.getMessage("MARKET_PRICE")))
						{
							pos = MARKET;
							StringBuffer str_limit = new StringBuffer("市價");
							priceInput.setText(str_limit, TextView.BufferType.EDITABLE);
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.MAGENTA);
							priceInput.getEditableText().setSpan(fcs, 0, str_limit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							priceInput.setEnabled(false);
							priceInput.postInvalidate();
							priceInput.setTag("M");
							priceInput.setInputType(InputType.TYPE_NULL);
							((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
							BTN_PRICE_ADD.setEnabled(false);
							BTN_PRICE_DEC.setEnabled(false);
							((RadioButton)orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
							priceSeekBar.setEnable(false);
						}
						else if(type.equals(ACCInfo.getMessage("RANGE_MARKET")))
						{
							pos = RANGE;
							StringBuffer str_limit = new StringBuffer("範圍市價");
							priceInput.setText(str_limit, TextView.BufferType.EDITABLE);
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.MAGENTA);
							priceInput.getEditableText().setSpan(fcs, 0, str_limit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							priceInput.setEnabled(false);
							priceInput.postInvalidate();
							priceInput.setTag("N");
							priceInput.setInputType(InputType.TYPE_NULL);
							((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.GONE);
							BTN_PRICE_ADD.setEnabled(false);
							BTN_PRICE_DEC.setEnabled(false);
							((RadioButton)orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
							priceSeekBar.setEnable(false);
						}
						else
						{
							// Option limit empties the field for typing and shows ROD without
							// checking it.
							pos = LIMIT;
							priceInput.setText("", TextView.BufferType.EDITABLE);
							priceInput.setEnabled(true);
							priceInput.postInvalidate();
							priceInput.setTag("M1");
							priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
							((RadioButton)orderView.findViewById(R.id.f_rb_rod)).setVisibility(View.VISIBLE);
							BTN_PRICE_ADD.setEnabled(true);
							BTN_PRICE_DEC.setEnabled(true);
							priceSeekBar.setEnable(true);
						}
					}
					MoveMenu[position] = type;
					// PRICE is set from the label so the final state matches what was picked.
					PRICE = getSelectPrice(type);
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	private View.OnClickListener btn_price1 = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Each leg of a two-sided order picks market or range-market for its own button
			// through setPrice2.
			final String[] MoveMenu = PriceMenuTwo;
			caDialog = DialogUtility.showMenuAlertDialog(activity, MoveMenu, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Button btn = (Button)orderView.findViewById(R.id.btn_price1);
					setPrice2(btn, MoveMenu[position]);
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	private View.OnClickListener btn_price2 = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			final String[] MoveMenu = PriceMenuTwo;
			caDialog = DialogUtility.showMenuAlertDialog(activity, MoveMenu, null, false, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Button btn = (Button)orderView.findViewById(R.id.btn_price2);
					setPrice2(btn, MoveMenu[position]);
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};
	private void setPrice2(Button btn, String Menu)
	{
		btn.setText(Menu);
		// The tag becomes MARKET unless the label is range-market. buildTradeInfo reads the button
		// text, not this tag.
		btn.setTag(MARKET);
		if(Menu.equals(ACCInfo.getMessage("RANGE_MARKET")))
		{
			btn.setTag(RANGE);
		}
	}
	/**
	 * Filled in onCreate from ACCInfo labels. btn_price and the leg buttons pick from them.
	 */
	String[] PriceMenuFuture, PriceMenuMove, PriceMenuOption, PriceMenuTwo;
	private String[] PriceMenuMoveTouch;
	// 委託價
	private View.OnClickListener btn_price_add = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Accepts an optional leading minus, digits and an optional fraction. Market labels or
			// empty text fail, and the field is cleared with a toast.
			if(!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
			{
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			if(priceInput != null)
			{
				if(!priceInput.getText().toString().equals(""))
				{
					// Steps by one whole point and prints it with df. For example "99.5" becomes
					// "100.5".
					double tmp = Double.parseDouble(priceInput.getText().toString()) + 1;
					String result = String.valueOf(tmp);
					priceInput.setText(df.format(tmp));
				}
			}
		}
	};
	private View.OnClickListener btn_price_dec = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
			{
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return;
			}
			if(priceInput != null)
			{
				if(!priceInput.getText().toString().equals(""))
				{
					double tmp = Double.parseDouble(priceInput.getText().toString());
					// Steps down only while the value is above 1. For example "1.5" becomes "0.5",
					// and "1" or "0.8" stay as they are.
					if(tmp > 1)
					{
						tmp -= 1;
						String result = String.valueOf(tmp);
						priceInput.setText(df.format(tmp));
					}
				}
			}
		}
	};
	// 觸發價
	private View.OnClickListener btn_price_fo_add = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_TOUCH_FO != null)
			{
				int tmp = 0;
				String temp2 = ET_PRICE_TOUCH_FO.getText().toString();
				// "--" or empty counts as 0, so the first tap gives 1. Only whole numbers are
				// accepted here.
				if(!temp2.equals("") && !temp2.equals("--"))
					tmp = Integer.parseInt(ET_PRICE_TOUCH_FO.getText().toString());
				tmp += 1;
				String result = String.valueOf(tmp);
				ET_PRICE_TOUCH_FO.setText(result);
			}
		}
	};
	private View.OnClickListener btn_price_fo_dec = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_TOUCH_FO != null)
			{
				// Placeholder text is left alone. Otherwise the value drops by one down to a floor
				// of 1, so 2 gives 1 and 1 stays 1.
				if(!ET_PRICE_TOUCH_FO.getText().toString().equals("") && !ET_PRICE_TOUCH_FO.getText().toString().equals("--"))
				{
					int tmp = Integer.parseInt(ET_PRICE_TOUCH_FO.getText().toString());
					String result = "1";
					if(tmp > 1)
					{
						tmp -= 1;
						result = String.valueOf(tmp);
					}
					ET_PRICE_TOUCH_FO.setText(result);
				}
			}
		}
	};
	// 移動
	private View.OnClickListener btn_price_move_add = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_MOVE != null)
			{
				int tmp = 0;
				String temp2 = ET_PRICE_MOVE.getText().toString();
				// Same rule as the trigger increment, for moving-stop points.
				if(!temp2.equals("") && !temp2.equals("--"))
					tmp = Integer.parseInt(ET_PRICE_MOVE.getText().toString());
				tmp += 1;
				String result = String.valueOf(tmp);
				ET_PRICE_MOVE.setText(result);
			}
		}
	};
	private View.OnClickListener btn_price_move_dec = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_MOVE != null)
			{
				// Same floor-of-1 decrement, for moving-stop points.
				if(!ET_PRICE_MOVE.getText().toString().equals("") && !ET_PRICE_MOVE.getText().toString().equals("--"))
				{
					int tmp = Integer.parseInt(ET_PRICE_MOVE.getText().toString());
					String result = "1";
					if(tmp > 1)
					{
						tmp -= 1;
						result = String.valueOf(tmp);
					}
					ET_PRICE_MOVE.setText(result);
				}
			}
		}
	};
	// 移動基準
	private View.OnClickListener btn_price_move_base_add = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_MOVE_BASE != null)
			{
				int tmp = 0;
				String temp = ET_PRICE_MOVE_BASE.getText().toString();
				// Same increment rule, for the moving-stop base price.
				if(!temp.equals("") && !temp.equals("--"))
					tmp = Integer.parseInt(ET_PRICE_MOVE_BASE.getText().toString());
				tmp += 1;
				String result = String.valueOf(tmp);
				ET_PRICE_MOVE_BASE.setText(result);
			}
		}
	};
	private View.OnClickListener btn_price_move_base_dec = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_MOVE_BASE != null)
			{
				// Same floor-of-1 decrement, for the moving-stop base price.
				if(!ET_PRICE_MOVE_BASE.getText().toString().equals("") && !ET_PRICE_MOVE_BASE.getText().toString().equals("--"))
				{
					int tmp = Integer.parseInt(ET_PRICE_MOVE_BASE.getText().toString());
					String result = "1";
					if(tmp > 1)
					{
						tmp -= 1;
						result = String.valueOf(tmp);
					}
					ET_PRICE_MOVE_BASE.setText(result);
				}
			}
		}
	};
	// 雙倍
	private View.OnClickListener btn_price_add_fo_stop_two_1 = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_TWO_1 != null)
			{
				int tmp = 0;
				String temp = ET_PRICE_TWO_1.getText().toString();
				// Same increment rule, for the first two-sided trigger price.
				if(!temp.equals("") && !temp.equals("--"))
					tmp = Integer.parseInt(ET_PRICE_TWO_1.getText().toString());
				tmp += 1;
				String result = String.valueOf(tmp);
				ET_PRICE_TWO_1.setText(result);
			}
		}
	};
	private View.OnClickListener btn_price_dec_fo_stop_two_1 = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_TWO_1 != null)
			{
				// Same floor-of-1 decrement, for the first two-sided trigger price.
				if(!ET_PRICE_TWO_1.getText().toString().equals("") && !ET_PRICE_TWO_1.getText().toString().equals("--"))
				{
					int tmp = Integer.parseInt(ET_PRICE_TWO_1.getText().toString());
					String result = "1";
					if(tmp > 1)
					{
						tmp -= 1;
						result = String.valueOf(tmp);
					}
					ET_PRICE_TWO_1.setText(result);
				}
			}
		}
	};
	private View.OnClickListener btn_price_add_fo_stop_two_2 = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_TWO_2 != null)
			{
				int tmp = 0;
				String temp = ET_PRICE_TWO_2.getText().toString();
				// Same increment rule, for the second two-sided trigger price.
				if(!temp.equals("") && !temp.equals("--"))
					tmp = Integer.parseInt(ET_PRICE_TWO_2.getText().toString());
				tmp += 1;
				String result = String.valueOf(tmp);
				ET_PRICE_TWO_2.setText(result);
			}
		}
	};
	private View.OnClickListener btn_price_dec_fo_stop_two_2 = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if(ET_PRICE_TWO_2 != null)
			{
				// Same floor-of-1 decrement, for the second two-sided trigger price.
				if(!ET_PRICE_TWO_2.getText().toString().equals("") && !ET_PRICE_TWO_2.getText().toString().equals("--"))
				{
					int tmp = Integer.parseInt(ET_PRICE_TWO_2.getText().toString());
					String result = "1";
					if(tmp > 1)
					{
						tmp -= 1;
						result = String.valueOf(tmp);
					}
					ET_PRICE_TWO_2.setText(result);
				}
			}
		}
	};
	private void switchLayout()
	{
		LinearLayout layout_touch_price_fo = (LinearLayout)orderView.findViewById(R.id.layout_touch_price_fo);
		LinearLayout layout_touch_price_move = (LinearLayout)orderView.findViewById(R.id.layout_touch_price_move);
		LinearLayout layout_stprice = (LinearLayout)orderView.findViewById(R.id.layout_stprice);
		LinearLayout layout_month = (LinearLayout)orderView.findViewById(R.id.layout_month);
		LinearLayout layout_priceseekbar = (LinearLayout)orderView.findViewById(R.id.layout_priceseekbar);
		RadioButton rb_rod = (RadioButton)orderView.findViewById(R.id.f_rb_rod);
		// The bar is enabled here, and each mode below sets which rows are visible.
		priceSeekBar.setEnable(true);
		LinearLayout layout_nowpriceinside = (LinearLayout)orderView.findViewById(R.id.layout_nowpriceinside);
		LinearLayout layout_ordertype = (LinearLayout)orderView.findViewById(R.id.layout_ordertype);
		LinearLayout layout_month2 = (LinearLayout)orderView.findViewById(R.id.layout_month2);
		LinearLayout layout_bs1 = (LinearLayout)orderView.findViewById(R.id.layout_bs1);
		LinearLayout layout_touch_price_two = (LinearLayout)orderView.findViewById(R.id.layout_touch_price_two);
		LinearLayout layout_price = (LinearLayout)orderView.findViewById(R.id.layout_price);
		LinearLayout layout_price1 = (LinearLayout)orderView.findViewById(R.id.layout_price1);
		// ----
		orderView.findViewById(R.id.layout_bs2).setVisibility(View.GONE);
		orderView.findViewById(R.id.layout_otrade2).setVisibility(View.GONE);
		orderView.findViewById(R.id.layout_orcn2).setVisibility(View.GONE);
		orderView.findViewById(R.id.layout_vol2).setVisibility(View.GONE);
		orderView.findViewById(R.id.layout_price2).setVisibility(View.GONE);
		// Every mode starts at limit price except the moving stop, which is set to market just
		// below.
		PRICE = 0;
		if(MODE == MODE_FUTURE)
		{
			fo.setRadioGroupOtrade(0);
			layout_touch_price_fo.setVisibility(View.VISIBLE);// 期貨看這裡
			layout_touch_price_move.setVisibility(View.GONE);
			layout_stprice.setVisibility(View.GONE);
			layout_month.setVisibility(View.VISIBLE);
			layout_month2.setVisibility(View.GONE);
			layout_priceseekbar.setVisibility(View.VISIBLE);
			layout_nowpriceinside.setVisibility(View.VISIBLE);
			layout_ordertype.setVisibility(View.GONE);
			layout_bs1.setVisibility(View.GONE);
			layout_price.setVisibility(View.VISIBLE);
			layout_price1.setVisibility(View.GONE);
			layout_touch_price_two.setVisibility(View.GONE);
			// ----
			rb_rod.setVisibility(View.VISIBLE);
			rb_rod.setChecked(true);
			setTitleText(false);
			// The shared trigger field is set back to its "--" placeholder.
			ET_PRICE_TOUCH_FO.setText("--");
		}
		else if(MODE == MODE_MOVE)
		{// 期貨移動
			// Moving stop: market price, ROD hidden and IOC checked, matching what UpdateItemData
			// later sets.
			PRICE = 1;
			fo.setRadioGroupOtrade(0);
			layout_touch_price_fo.setVisibility(View.GONE);
			layout_touch_price_move.setVisibility(View.VISIBLE);// 期貨看這裡
			layout_stprice.setVisibility(View.GONE);
			layout_month.setVisibility(View.VISIBLE);
			layout_month2.setVisibility(View.GONE);
			layout_priceseekbar.setVisibility(View.VISIBLE);
			layout_nowpriceinside.setVisibility(View.VISIBLE);
			layout_ordertype.setVisibility(View.GONE);
			layout_bs1.setVisibility(View.GONE);
			layout_price.setVisibility(View.VISIBLE);
			layout_price1.setVisibility(View.GONE);
			layout_touch_price_two.setVisibility(View.GONE);
			// ----
			rb_rod.setVisibility(View.GONE);
			((RadioButton)orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
			setTitleText(false);
		}
		else if(MODE == MODE_OPTION)
		{// 選擇權
			// Option mode shows the strike row and makes the option row open the strategy picker.
			fo.setRadioGroupOtrade(2);
			layout_touch_price_fo.setVisibility(View.VISIBLE);
			layout_touch_price_move.setVisibility(View.GONE);
			layout_stprice.setVisibility(View.VISIBLE);
			layout_month.setVisibility(View.GONE);
			layout_month2.setVisibility(View.GONE);
			layout_priceseekbar.setVisibility(View.VISIBLE);
			layout_nowpriceinside.setVisibility(View.VISIBLE);
			layout_ordertype.setVisibility(View.GONE);
			layout_bs1.setVisibility(View.GONE);
			layout_price.setVisibility(View.VISIBLE);
			layout_price1.setVisibility(View.GONE);
			layout_touch_price_two.setVisibility(View.GONE);
			// ----
			((TableRow)orderView.findViewById(R.id.option_tr_item1)).setOnClickListener(btn_select_option_item);
			// ----
			rb_rod.setVisibility(View.VISIBLE);
			rb_rod.setChecked(true);
			setTitleText(false);
			ET_PRICE_TOUCH_FO.setText("--");
		}
		else if(MODE == MODE_TWO)
		{
			// Two-sided mode hides the single price, seek bar and quote rows, and shows the leg
			// buttons and both trigger prices.
			fo.setRadioGroupOtrade(0);
			layout_touch_price_fo.setVisibility(View.GONE);// 雙倍看這裡
			layout_touch_price_move.setVisibility(View.GONE);
			layout_stprice.setVisibility(View.GONE);
			layout_month.setVisibility(View.GONE);
			layout_month2.setVisibility(View.VISIBLE);// 雙倍看這裡
			layout_priceseekbar.setVisibility(View.GONE);// 雙倍看這裡
			layout_nowpriceinside.setVisibility(View.GONE);// 雙倍看這裡
			layout_ordertype.setVisibility(View.VISIBLE);
			layout_bs1.setVisibility(View.VISIBLE);
			layout_price.setVisibility(View.GONE);
			layout_price1.setVisibility(View.VISIBLE);
			layout_touch_price_two.setVisibility(View.VISIBLE);
			// ----
			rb_rod.setVisibility(View.GONE);
			((RadioButton)orderView.findViewById(R.id.f_rb_ioc)).setChecked(true);
			setTitleText(true);
			// The captions are refreshed as soon as this mode opens, so they match the current
			// sides.
			setupAlternativeTriggerConditionView();
		}
	}
	private void setupAlternativeTriggerConditionView()
	{
		if(MODE == MODE_TWO)
		{
			RadioGroup rgOrderType = (RadioGroup)orderView.findViewById(R.id.rg_order_type);
			RadioGroup rgBs1 = (RadioGroup)orderView.findViewById(R.id.rg_bs1);
			RadioGroup rgBs2 = (RadioGroup)orderView.findViewById(R.id.rg_bs2);
			TextView fo_order_stop_textview_stoploss = (TextView)orderView.findViewById(R.id.fo_order_stop_textview_stoploss);
			TextView fo_order_stop_textview_takeprofit = (TextView)orderView.findViewById(R.id.fo_order_stop_textview_takeprofit);
			final String VALUE_BUY = "B"; // 買
			final String VALUE_SELL = "S"; // 賣
			// 取得同組BS買賣別
			String bs = VALUE_SELL;
			// A leg with buy not checked counts as sell, including when nothing is checked.
			if(rgBs1.getCheckedRadioButtonId() == R.id.f_rb_buy1)
			{
				bs = VALUE_BUY;
			}
			// 取得異組BS買賣別
			String bs2 = bs;
			// Same group makes leg 2 follow leg 1. Different group reads leg 2's own buttons.
			if(rgOrderType.getCheckedRadioButtonId() == R.id.rb_same)
			{// 同一組
				bs2 = bs;
			}
			else if(rgOrderType.getCheckedRadioButtonId() == R.id.rb_diff)
			{// 不同組
				if(rgBs2.getCheckedRadioButtonId() == R.id.f_rb_buy2)
				{
					bs2 = VALUE_BUY;
				}
				else
				{
					bs2 = VALUE_SELL;
				}
			}
			// 調整停損停利文字
			if(bs.equals(VALUE_BUY))
			{
				fo_order_stop_textview_stoploss.setText("停損價1");
			}
			else
			{
				fo_order_stop_textview_stoploss.setText("停利價1");
			}
			if(bs2.equals(VALUE_BUY))
			{
				fo_order_stop_textview_takeprofit.setText("停利價2");
			}
			else
			{
				fo_order_stop_textview_takeprofit.setText("停損價2");
			}
		}
	}
	// 設定選擇權策略資料
	private void setStrData()
	{
		// Without an option file there is nothing to fill in for the picker.
		if(fo_o_list == null)
			return;
		StrategyData str_data = fo.getStrategyData();
		str_data.fo_o_list = fo_o_list;
		str_data.fo_o_price = fo_o_price;
		str_data.fo_o_price_code = fo_o_price_code;
		str_data.fo_products_code = tmpSelectID;
		str_data.fo_name = tmpSelectNAME;
		str_data.fo_kind = PopOption.StyleType.Single;
		String defprice = optionData.getTarget().yClose;
		// The target's last deal is preferred as the reference price. When it is empty the
		// previous close is used.
		str_data.TargetPrice = (optionData.getTarget().deal != null && !optionData.getTarget().deal.equals("")) ? optionData.getTarget().deal : defprice;
		TV_DATE = (TextView)orderView.findViewById(R.id.tv_date);
		String mData = TV_DATE.getText().toString();
		// The current contract is handed over only after a strategy has been shown, so the picker
		// can open on it.
		if(!mData.equals("") && !mData.toString().equals("--"))
		{
			str_data.StrDate1 = mData;
			str_data.StrPrice1 = ((TextView)orderView.findViewById(R.id.tv_stprice)).getText().toString();
			str_data.CP1 = ((TextView)orderView.findViewById(R.id.tv_cp)).getText().toString().equals("CALL") ? true : false;
			str_data.BS1 = ((TextView)orderView.findViewById(R.id.tv_bs)).getText().toString().equals("買進") ? true : false;
			fo.setStrategyData(str_data);
		}
	}
	private void setTitleText(boolean isTwo)
	{
		TextView tv_bs = (TextView)orderView.findViewById(R.id.tv_title_bs1);
		TextView tv_otrade = (TextView)orderView.findViewById(R.id.tv_title_otrade1);
		TextView tv_orcn = (TextView)orderView.findViewById(R.id.tv_title_condition1);
		TextView tv_vol = (TextView)orderView.findViewById(R.id.tv_title_vol1);
		TextView tv_price = (TextView)orderView.findViewById(R.id.tv_title_price1);
		// Two-sided mode uses the leg-1 titles at 16sp. The other modes use the plain titles at
		// 20sp.
		if(isTwo == true)
		{
			tv_bs.setText(activity.getResources().getString(R.string.fo_stop_title_bs1));
			tv_otrade.setText(activity.getResources().getString(R.string.fo_stop_title_otrade1));
			tv_orcn.setText(activity.getResources().getString(R.string.fo_stop_title_orcn1));
			tv_vol.setText(activity.getResources().getString(R.string.fo_stop_title_vol1));
			tv_price.setText(activity.getResources().getString(R.string.fo_stop_title_price1));
			tv_bs.setTextSize(16);
			tv_otrade.setTextSize(16);
			tv_orcn.setTextSize(16);
			tv_vol.setTextSize(16);
			tv_price.setTextSize(16);
		}
		else
		{
			tv_bs.setText(activity.getResources().getString(R.string.fo_stop_title_bs));
			tv_otrade.setText(activity.getResources().getString(R.string.fo_stop_title_otrade));
			tv_orcn.setText(activity.getResources().getString(R.string.fo_stop_title_orcn));
			tv_vol.setText(activity.getResources().getString(R.string.fo_stop_title_vol));
			tv_price.setText(activity.getResources().getString(R.string.fo_stop_title_price));
			tv_bs.setTextSize(20);
			tv_otrade.setTextSize(20);
			tv_orcn.setTextSize(20);
			tv_vol.setTextSize(20);
			tv_price.setTextSize(20);
		}
	}
	@Override
	public void RunSignData()
	{
		// A customised signing step can take over completely, and then nothing below runs.
		if(customizationRawDataAndSignCA())
			return;
		boolean needCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
		boolean signFlag = accInfo.isSIGNFLAG();
		// Data is signed when the sign flag is on or the account needs a certificate, and only if
		// a RAWFO template exists.
		if(signFlag || needCA)
		{
			String inputTax;
			if(tpParameters.getRAWFO() != null)
			{
				inputTax = buildRawData(1, tpParameters.getRAWFO());
				new Base64();
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
				String input = inputTax;
				// When CAZERO is nonzero a NUL character is added to the end of the raw data
				// before it is filled in and signed.
				if(tpParameters.getCAZERO() != 0)
					input += "\0";
				inputTax = TradeHelper.setupRawDataFromString(tradeInfo, input);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
				try
				{
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), inputTax, tpParameters.getP7() == 1));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					confirming = false;
					showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
				}
			}
		}
		else
		{
			if(tpParameters.getRAWFO() != null)
			{
				String rawData = buildRawData(1, tpParameters.getRAWFO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
			}
		}
	}
	@Override
	public void SendOrder()
	{
		// The confirm button stays disabled while the order is processed.
		confirmButton.setEnabled(false);
		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		RunSignData();
		// When signing is required, a blank signature stops the order.
		if(getSelectedUser().getSelectFCUserDetailInfo().isNeedCA() && accInfo.isSIGNSPACE() && (tradeInfo.getSignCA() == null || tradeInfo.getSignCA().equals("")))
		{
			showAlert(ACCInfo.getMessage("SNP_CASIGN_MSG"));
			clearflag();
			stopProgressDialog();
			return;
		}
		// An empty account password stops the order before anything is sent.
		if(userInfo.getPWD().equals(""))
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
		String accountText = userInfo.getSelectFCUserDetailInfo().getAC();
		// The account shown on the form must contain the selected account number. confirming must
		// still be set and the quantity must not be empty.
		boolean CheckACC = tradeInfo.getText_Account().contains(accountText);
		if(CheckACC && confirming && !tradeInfo.getVol().equals(""))
		{
			String tw = TPTelegram.doFOStopNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);
			// The quantity is cleared right after the telegram is built. Calling this again with
			// the same tradeInfo falls into the failure branch instead of sending twice.
			tradeInfo.setVol("");
			// The reply comes back to callback as W1012.
			unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tw, this);
		}
		else
		{
			if(!CheckACC)
			{
				showAlert("下單程序失敗,下單帳號[" + accountText + "]");
			}
			else
			{
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");
			}
			clearflag();
			stopProgressDialog();
		}
	}
	private void clearViewData()
	{
		// Push updates stop first, so no late price lands on the cleared form.
		if(NetworkManager.getInstance().hasObserver(telegramObserver))
		{
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		// The moving stop starts at market and every other mode at limit, matching switchLayout.
		PRICE = MODE != MODE_MOVE ? LIMIT : MARKET;
		TV_ITEM.setText("");
		stockItem = null;
		priceInput.setText("");
		quantityInput.setText("1");
		TV_MONTH.setText("");
		// The selection is cleared, so HANDLE_GET_STK must not run before a new month is picked.
		mSelectItem = null;
		if(bestQuote != null)
			bestQuote.clearUpData();
		TV_DEAL_SHOW.setText("");
		TV_BUY_SHOW.setText("");
		TV_SELL_SHOW.setText("");
		((TextView)orderView.findViewById(R.id.tv_buy_vol)).setText("");
		((TextView)orderView.findViewById(R.id.tv_sell_vol)).setText("");
		// Only option mode shows the strike labels, so only they are set back to "--".
		if(MODE == MODE_OPTION)
		{
			if(TV_DATE != null)
				TV_DATE.setText("--");
			TV_STPRICE.setText("--");
			TV_BS.setText("--");
			TV_BS.setTextColor(Color.BLACK);
			TV_CP.setText("--");
			TV_CP.setTextColor(Color.BLACK);
		}
		// ---- 下單時段
		resetTradingTime();
	}
	private void setSelectedItemBSMode(String mode)
	{
		// Nothing is stored before a month is chosen. Option mode has no month rows, so only
		// mSelectItem is updated there.
		if(mSelectItem != null)
		{
			mSelectItem.bsstr = mode;
			if(MODE != MODE_OPTION)
			{
				fo_f_list.get(mSelectItem.index).selectedBsMode = mode;
			}
		}
	}
	private void SetupORCN()
	{
		// spareIndex 0, 1 and 2 check ROD, IOC and FOK, and only when order setup is on.
		if(orderSetupEnabled)
		{
			if(spareIndex == 0)
			{
				RG_ORCN.check(R.id.f_rb_rod);
			}
			else if(spareIndex == 1)
			{
				RG_ORCN.check(R.id.f_rb_ioc);
			}
			else if(spareIndex == 2)
			{
				RG_ORCN.check(R.id.f_rb_fok);
			}
		}
	}
	@Override
	public void callbackTimeout()
	{
		// A timed-out request closes progress and releases the guards, so the page can retry.
		stopProgressDialog();
		clearflag();
		ToastUtility.showMessage(activity, "callbackTimeout !! ");
	}
}
