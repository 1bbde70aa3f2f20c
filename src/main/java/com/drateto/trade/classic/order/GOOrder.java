/*
 * Runs an overseas-stock order form as a fragment, adapting its layout to the broker MODE chosen
 * from the product ID. A typed stock code goes through SearchData_byID and the GET_GID message to
 * getitemdata. The W6600 reply arrives in callback, fills GItem, and GO_handler's CALLBACK case
 * draws it; that case may also request a live quote, which returns through callback and later
 * through pushAlarm. Pressing confirm runs checkInput, then checkTradeData (which builds the
 * TradeInfo and signs it when the account needs a certificate), then a summary dialog and
 * Order_Comfirm's password ladder, ending in SendOrder; its reply returns to callback as another
 * W-telegram. The isOrdering and isComfirm flags block double submission and are reset by
 * clearflag or by the reply. StoreData carries prefill values, addressed by the GMARKID..PRICE
 * indices, that are blanked once applied.
 */
package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.DateUtility;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.slidemenu.SlideMenuAdapter;
import com.drateto.trade.widget.slidemenu.SlideMenuChangeListener;
import com.drateto.trade.widget.slidemenu.SlideMenuLayout;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Implements ICallback so telegram replies land in callback or callbackTimeout, IObserver so quote
 * pushes land in pushAlarm, and the two listener interfaces so taps on the best bid/ask list reach
 * onItemClick.
 */
public class GOOrder extends BaseFragment implements ICallback ,OrderBidAskAdapter.OnPriceClickListener,OrderBestBidAskView.OnHeaderClickListener,IObserver

{
	/**
	 * Static, so the value outlives the fragment. listenr_exchange writes it when
	 * accInfo.getGO_SAVE_TEMP() is on, and onCreateView restores the exchange spinner from it
	 * under the same setting.
	 */
	public static int GO_Market_temp;// 暫存交易市場
	/**
	 * Written only by listenr_curracc_select. That listener is attached only when GO_SAVE_TEMP is
	 * on, so with the setting off the value never changes.
	 */
	private static int GO_CURRACC_temp;// 暫存小額結算幣別
	/**
	 * Static market code behind every quote and item request. onCreate seeds it from
	 * TPP.getMARK()[0], or HK when that list is empty. StoreData, the exchange spinner, the sell
	 * branch of rg_BS and SearchData_byID overwrite it. It also names the saved currency file in
	 * checkMARKLIST and drives isHKMark, isUSMark and isCNMark.
	 */
	private static String MARK;
	/**
	 * Prefill array from the "GODATA" argument or setData, indexed by GMARKID..PRICE. Entries are
	 * set to "" once applied so later refreshes do not apply them again. callback drops the whole
	 * array after an order reply.
	 */
	private String [ ] StoreData = null;
	/**
	 * Static stock code read by the GET_GID, GET_STOCK and PUBLISHTP cases of handler.
	 * SearchData_byID or the StoreData prefill in onCreateView sets it before GET_GID is posted.
	 */
	private static String idCode = "";
	private static int previousSourceFuncId;
	/**
	 * Message codes for GO_handler. SHOW_DRATETO_QUOTE shares the value 1 with EMPTY_SID, and
	 * CLEAR_QUOTE shares 2 with GET_GID. That causes no clash because EMPTY_SID and GET_GID are
	 * only ever sent to handler, never to GO_handler.
	 */
	private static final int CALLBACK = 0, EMPTY_SID = 1, CLEAR_QUOTE = 2,
			SHOW_DRATETO_QUOTE = 1;
	/**
	 * Positions inside StoreData: 0 market code, 1 stock code, 2 volume, 3 "B"/"S", 4
	 * currency-account code, 5 KGI currency ("MUT" or other), 6 id code, 7 price. GMARKID and
	 * BSMODE are also compared against MODE, where they equal CAP_MODE (0) and YTS_MODE (3).
	 */
	public final static int GSTOCKID= 1,GMARKID=0;
	public final static int VOL=2,BSMODE =3 ;
	public final static int CURRACC =4 ;
	public final static int CURR =5  ;
	public final static int IDCODE = 6 ;
	public  final static int PRICE= 7;

	/**
	 * Message codes for handler. The literal 15 used in callback and handler marks a check-code
	 * mismatch and has no named constant.
	 */
	private final static int GET_GID = 2, GET_PUSH = 4, GET_STOCK = 3, GET_LOAN = 5,
			GET_ALLSTOCK = 8,QUERY_AMT = 9 ,CLEAR_ORDER_PUSH = 14,CLEAR_DATA=17 , QUERY_BLISK = 16 , SLIDE_MARKET = 18, SLIDE_CURR = 19
			,PUSH_FINISHED = 20;
	private final int SHOW_PROGRESS = 100;
	private final int STOP_PROGRESS = 101;
	private final int PUBLISHTP = 102;
	private final int SHOW_HTML_DIALOG = 103;
	public static boolean isForwardQRYGSTK;
	// 模式設定
	private static final int CAP_MODE = 0, FBS_MODE = 1, KGI_MODE = 2,
			YTS_MODE = 3, SNP_MODE = 4, SUN_MODE = 5,HNS_MODE=6;
	public static final String HK = "HK", US = "US";
	private int MODE = CAP_MODE;

	/**
	 * Static view inflated once in onCreate and returned by onCreateView. Every helper finds its
	 * widgets through it, so those helpers need onCreate to have inflated it first.
	 */
	private static View OrderGOView;
	private LayoutInflater localInflater;
	private TPLibAdapter TPLib;
	private TPParameters TPP;
	private ACCInfo accInfo;
	private STKItem stk;
	private ProgressDialog progressDialog = null;
	private UserGroup group;
	private TradeInfo tradeInfo;
	/**
	 * ET_TPWD is reassigned by every CAPWD_Dialog call to that dialog's password field, and its OK
	 * handler reads it through this field.
	 */
	private EditText ET_TPWD = null, ET_PRICE, ET_VOL, ET_ITEMID, ETC1, ETC2,
			ETC3;
	private TextView TV_ESTIMATED1,TV_ESTIMATED2;

	private Spinner SP_CURR ;
	private Spinner SP_CURR_ESTIMATED;
	/**
	 * TCURR_VALUE holds the "@"-joined deduction currencies that checkTradeData builds; callback
	 * saves it to file after a successful order. exname and currname are display names kept for
	 * the confirmation text.
	 */
	private String TCURR_VALUE = "", exname = "",
			currname = "";
	private String OPTYPE = "";
	private Button BTN_SETCURR;
	private View checkView;
	/**
	 * Item returned by the W6600 reply. It stays null until a search succeeds and is cleared by
	 * clearAllView and by a failed reply. checkInput refuses to order without it, and the
	 * price/volume steppers change their step size when it is present.
	 */
	private GOItem GItem;
	/**
	 * Live quote snapshot from the quote reply. pushAlarm merges pushed fields into it, and the
	 * best bid/ask adapter and the MODE2 panel render it.
	 */
	private STKItem mGoStkItem;
	private TextView CURR1_SHOW, CURR2_SHOW, CURR3_SHOW;
	/**
	 * Starts false each time the currency dialog opens, so the onItemSelected call raised when the
	 * spinner first reports its selection is swallowed instead of filling a slot.
	 */
	private boolean accpet = false;
	/**
	 * isOrdering is set by the confirm button and blocks a second press until a reply, cancel or
	 * failure clears it. isComfirm is set once the user has passed confirmation, and SendOrder
	 * will not transmit without it.
	 */
	private boolean isOrdering = false;
	private boolean isComfirm = false;
	/**
	 * Decides whether saved deduction currencies are reloaded and re-saved when the form was
	 * prefilled. rg_BS sets it on buy, and onCreateView sets it for CAP prefill data.
	 */
	private boolean SaveCurr = false;
	private Spinner GO_EXCHANGEKIND, GO_CURRACC;
	/**
	 * Fallback labels only. onCreateView and customizeView replace the market and currency-account
	 * lists with TPP values when those exist, so the spinner or slider positions line up with
	 * TPP.getMARK() and TPP.getCURRACC().
	 */
	private String [ ] exchange_list = {"香港股市", "美國股市"}, curracc_list = {
			"台幣專戶", "外幣專戶"}	, curr_list = {"HKD", "NTD", "USD", "JPY", "SGD", "EUR",
			"AUD"};
	/**
	 * Set to ACTION_QRYBALANCE or ACTION_QRYSTOCK by the option buttons before the account detail
	 * query is opened.
	 */
	private int action;
	private final static int ACTION_NONE = 0, ACTION_QRYGSTK = 0xf001, ACTION_QRYBALANCE = 0xf002, ACTION_QRYSTOCK = 0xf003;
	private Calendar GTCcalendar;
	private OrderBoxV2 orderBox = null;
	private CertificateUtility caUtility = new CertificateUtility();
	private View.OnClickListener outsearch;

	private ViewPager VP_Market = null;
	private ViewPager VP_Curr = null;
	SlideMenuChangeListener marketSlider;
	SlideMenuChangeListener currSlider;
	/**
	 * Shared by both slider touch listeners. downX is recorded on finger down, offset is updated
	 * on move, and the SLIDE_MARKET or SLIDE_CURR handler case reads offset 500 ms after finger up
	 * and then zeroes both.
	 */
	private int downX = 0;
	private int offset = 0;

	/*商品代號輸入後尚未查詢*/
	boolean pendingSearch = false;
	/**
	 * Finger-down position on the scroll view. On finger up, a move under 1 px on both axes counts
	 * as a tap that can run the pending code search.
	 */
	float touchStartX = 0.0F;
	float touchStartY = 0.0F;

	/*是否開啟AON模式*/
	public boolean enableAONMode;
	/**
	 * Mirrors the AON radio group: true for "all", false for "any". setupAonView and its listener
	 * keep it in sync, and checkInput and the SNP confirmation text read it.
	 */
	private boolean isAON;

	/*是否顯示五檔報價*/
	private boolean enableBestBidAskView;

	/**
	 * True while the MODE2 live-quote panel is shown instead of MODE1. Push highlighting only runs
	 * in this mode.
	 */
	private boolean isPriceDiaplayMode2;

	/**
	 * A single Toast is reused so rapid messages replace each other instead of queueing.
	 */
	private Toast toast;

	/*相關public method*/
	public void setData(Object data)
	{
		// The argument must be a String[]; any other type fails the cast.
		StoreData = (String[]) data;
	}

	public void setOPType(String type)
	{
		OPTYPE = type;
	}

	/**
	 * Shapes the shared layout per broker. BSMODE hides the spinners, builds two ViewPager sliders
	 * (market and currency account) plus an estimate currency spinner, and returns early. FBS,
	 * KGI, SNP, CBS and HNS each reveal or hide their own parts. Because onCreateView calls this
	 * after its generic wiring, listeners set here take precedence.
	 */
	private void customizeView(View view, final int MODE)
	{
		if(MODE == BSMODE)
		{
			if( view.findViewById(R.id.layout_curracc)!= null )
				( (LinearLayout) view.findViewById(R.id.layout_curracc) ).setVisibility(View.GONE);

			( (LinearLayout) view.findViewById(R.id.layout_tcurr) ).setVisibility(View.GONE);       //幣別

			LinearLayout go_layout_curr = (LinearLayout) view.findViewById(R.id.go_layout_curr);
			if( go_layout_curr != null )
				go_layout_curr.setVisibility(View.VISIBLE);
			SP_CURR_ESTIMATED = (Spinner) go_layout_curr.findViewById(R.id.go_sp_curr);

			// Starts with the TCURR_SHOW labels. GO_handler's CALLBACK case later swaps in
			// GItem.CURRNAME_USED, so positions match GItem.CURRID_USED in checkTradeData and
			// SetupEstimatedText.
			ArrayAdapter<String> mAdapterCURR = setupAdapter(TPP.getTCURR_SHOW());
			SP_CURR_ESTIMATED.setAdapter(mAdapterCURR);
			SP_CURR_ESTIMATED.setOnItemSelectedListener(listenr_estimated);

			LinearLayout go_layout_estimated = (LinearLayout)view.findViewById(R.id.go_layout_estimated);
			if( go_layout_estimated!= null )
				go_layout_estimated.setVisibility(View.GONE);

			SetupEstimatedText();

			// Replacing the list here keeps the currency slider's page index aligned with
			// TPP.getCURRACC(), which checkTradeData indexes with currSlider.getindex().
			curracc_list = TPP.getCURRACC_SHOW();
			LinearLayout go_layout_market = (LinearLayout)view.findViewById(R.id.layout_go_market);
			if( go_layout_market != null )
				go_layout_market.setVisibility(View.GONE);
			LinearLayout go_layout_selset  = (LinearLayout)view.findViewById(R.id.layout_go_selset);
			if( go_layout_selset != null )
				go_layout_selset.setVisibility(View.VISIBLE);

			RelativeLayout linearLayoutSlideMenu = (RelativeLayout) view.findViewById(R.id.linearLayoutSlideMenu);
			ArrayList<View> slideContent = new ArrayList<View>();
			SlideMenuLayout slideMenuLayout = new SlideMenuLayout(activity);
			// One page per market label. onCreateView has already loaded exchange_list from
			// TPP.getMARK_SHOW() when present, so page i corresponds to TPP.getMARK()[i].
			for (int i = 0; i < exchange_list.length; i++) {
				slideContent.add(slideMenuLayout.getSlideMenuLinerLayout(exchange_list[i], linearLayoutSlideMenu.getWidth()));
			}
			ImageView ivPreviousButton = (ImageView) linearLayoutSlideMenu.findViewById(R.id.ivPreviousButton);
			ImageView ivNextButton = (ImageView) linearLayoutSlideMenu.findViewById(R.id.ivNextButton);

			VP_Market = (ViewPager) linearLayoutSlideMenu.findViewById(R.id.slideMenu);
			VP_Market.setAdapter(new SlideMenuAdapter(slideContent));
			marketSlider = new SlideMenuChangeListener(slideContent, VP_Market, ivPreviousButton, ivNextButton);
			marketSlider.setNextListener(listen_next);
			marketSlider.setPreviouListener(listen_previous);
			VP_Market.setOnPageChangeListener(marketSlider);
			// Returns false so the ViewPager still performs the swipe. The listener only records
			// the drag distance, and the SLIDE_MARKET message posted 500 ms after finger up
			// decides whether to refresh for the new page.
			VP_Market.setOnTouchListener( new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							downX = (int) event.getX();
							break;
						case MotionEvent.ACTION_MOVE:
							offset = (int) (event.getX() - downX);
							break;
						case MotionEvent.ACTION_UP:
							handler.sendEmptyMessageDelayed(SLIDE_MARKET, 500);
							break;
					}
					return false;
				}
			});


			RelativeLayout linearLayoutSlideMenu2 = (RelativeLayout) view.findViewById(R.id.linearLayoutSlideMenu2);
			ArrayList<View> slideContent2 = new ArrayList<View>();

			SlideMenuLayout slideMenuLayout2 = new SlideMenuLayout(activity);
			for (int i = 0; i < curracc_list.length; i++) {
				slideContent2.add(slideMenuLayout2.getSlideMenuLinerLayout(curracc_list[i], linearLayoutSlideMenu2.getWidth()));
			}
			ImageView ivPreviousButton2 = (ImageView) linearLayoutSlideMenu2.findViewById(R.id.ivPreviousButton);
			ImageView ivNextButton2 = (ImageView) linearLayoutSlideMenu2.findViewById(R.id.ivNextButton);

			VP_Curr = (ViewPager) linearLayoutSlideMenu2.findViewById(R.id.slideMenu);
			VP_Curr.setAdapter(new SlideMenuAdapter(slideContent2));
			currSlider = new SlideMenuChangeListener(slideContent2, VP_Curr, ivPreviousButton2, ivNextButton2);
			currSlider.setNextListener(listen_next2);
			currSlider.setPreviouListener(listen_previous2);
			VP_Curr.setOnPageChangeListener(currSlider);
			// Same drag tracking as the market slider, feeding the SLIDE_CURR message instead.
			VP_Curr.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							downX = (int) event.getX();
							break;
						case MotionEvent.ACTION_MOVE:
							offset = (int) (event.getX() - downX);
							break;
						case MotionEvent.ACTION_UP:
							handler.sendEmptyMessageDelayed(SLIDE_CURR, 500);
							break;
					}
					return false;
				}
			});

			Button btnSearch = (Button)view.findViewById(R.id.BTN_ALLSEARCH);
			// Replaces the generic BTN_ALLSEARCH listener set earlier in onCreateView, so in
			// BSMODE the query also receives the market slider's current index.
			btnSearch.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v){
					TradeUtility.getInstance().changeAccountsDetail(activity,
							"@QRYGSTK", function, 2 ,marketSlider.getindex());
				}
			});
			return;
		}
		else if (MODE == FBS_MODE) {
			// FBS starts with the MODE2 live-quote panel visible.
			setPriceDisplayMode2(true);
		}
		else if (MODE == KGI_MODE) {

			( (LinearLayout) view.findViewById(R.id.layout_tcurr) ).setVisibility(View.GONE);
			// KGI picks the settlement currency by radio button. rg_CURR does nothing on change;
			// checkTradeData reads the checked button when the order is built.
			OrderGOView.findViewById(R.id.layout_curr_radio).setVisibility(View.VISIBLE);
			( (RadioGroup) view.findViewById(R.id.RadioGroup_CURR))
					.setOnCheckedChangeListener(rg_CURR);

			view.findViewById(R.id.layout_option).setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.But_option1)).setOnClickListener(btn_option1);
			((Button) view.findViewById(R.id.But_option2)).setOnClickListener(btn_option2);
		}
		else if( MODE == SNP_MODE ) {
			( (LinearLayout) view.findViewById(R.id.layout_option) )
					.setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.But_option1)).
					setOnClickListener(btn_option1);
			((Button) view.findViewById(R.id.But_option2)).
					setOnClickListener(btn_option2);
		}
		else if (accInfo.getTPProdID().equals("CBS"))
		{
			((TextView) view.findViewById(R.id.TV_NOWPRICE_TEXT)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.TV_NOWPRICE)).setVisibility(View.GONE);

		} else if (MODE == HNS_MODE) {
			( (LinearLayout) view.findViewById(R.id.CURR_LinearLayout) )
					.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reached through GET_STOCK after an item query fails. It re-wires the buy/sell group and the
	 * buttons, resets price and volume, and re-applies the StoreData volume, side and price.
	 */
	private void init(String STR) {

		((RadioGroup) OrderGOView
				.findViewById(R.id.RadioGroup01))
				.setOnCheckedChangeListener(rg_BS);
		if (GItem != null) {
			if (accInfo.getTPProdID().equals("CBS")) {
				((EditText) OrderGOView.findViewById(R.id.Order_Go_ItemEdit))
						.setText(GItem.GSTOCKNAME);
			}
			ET_PRICE.setText(GItem.YCLOSE);
		} else {
			ET_PRICE.setText("");
			((TextView) OrderGOView.findViewById(R.id.GO_ItemName))
					.setText("海外股票");
			((TextView) OrderGOView.findViewById(R.id.TV_YCLOSE)).setText("----");
		}
		ET_PRICE.setImeOptions(EditorInfo.IME_ACTION_DONE);

		ET_VOL.setText("");

		((ImageView) OrderGOView.findViewById(R.id.IV_DEC))
				.setOnClickListener(listen_decrease);
		((ImageView) OrderGOView.findViewById(R.id.IV_IN)).setOnClickListener(listen_increase);

		((Button) OrderGOView.findViewById(R.id.But_Confirm)).setOnClickListener(btn_comfirm);
		((Button) OrderGOView.findViewById(R.id.But_Cancel)).setOnClickListener(btn_cancel);
		if (StoreData != null) {
			int sl = StoreData.length;
			// The volume is restored only when a stock code was also supplied. The side and price
			// entries are blanked after use so a later call does not apply them again.
			if (sl > GSTOCKID && !TextUtils.isEmpty(StoreData[GSTOCKID]) && sl > VOL)
				ET_VOL.setText(StoreData[VOL]);
			if (sl > BSMODE && !TextUtils.isEmpty(StoreData[BSMODE])) {
				if (StoreData[BSMODE].equals("B"))
					( (RadioButton) OrderGOView.findViewById(R.id.RB_BUY)).setChecked(true);
				else
					(  (RadioButton) OrderGOView.findViewById(R.id.RB_SELL)).setChecked(true);
				StoreData[BSMODE] = "";
			}
			if (sl > PRICE && !TextUtils.isEmpty(StoreData[PRICE])) {
				ET_PRICE.setText(StoreData[PRICE]);
				// The hint marks a price that came from prefill data.
				ET_PRICE.setHint("M1");
				StoreData[PRICE] = "";
			}
			// When this ACCInfo flag is set, the prefilled price is discarded right after being
			// applied, and the currency entry is cleared too.
			if (accInfo.forceCleanGOFault) {
				ET_PRICE.setText("");
				ET_PRICE.setHint("");
				StoreData[CURR] = "";
			}
		}
		OrderGOView.requestLayout();
		OrderGOView.invalidate();

	}



	/**
	 * Resets side, AON (back to "all") and GTC, and drops GItem, so checkInput rejects orders
	 * until a new search succeeds. The quote fields are cleared by posting CLEAR_QUOTE to
	 * GO_handler rather than directly.
	 */
	private void clearAllView() {
		((RadioGroup) OrderGOView.findViewById(R.id.RadioGroup01)).clearCheck();
		if (enableAONMode) {
			((RadioGroup) OrderGOView.findViewById(R.id.RadioGroupAON)).check(R.id.RB_AON_all);
		}
		LinearLayout go_layout_gtc = (LinearLayout) OrderGOView.findViewById(R.id.layout_go_gtc);
		if (go_layout_gtc != null && go_layout_gtc.isShown())
		{
			((CheckBox)go_layout_gtc.findViewById(R.id.cb_gtc)).setChecked(false);
			TextView textView = (TextView)go_layout_gtc.findViewById(R.id.tv_gtcdate);
			setDefaultGtcDate(textView);
		}
		OrderGOView.setBackgroundColor(Color.WHITE);
		GItem = null;
		GO_handler.sendEmptyMessage(CLEAR_QUOTE);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Shown only when GItem has a currency. OK continues into Order_Comfirm; Cancel only clears
	 * isOrdering, because isComfirm has not been set yet at this stage.
	 */
	private void ShowCurrLimit() {
		if (GItem != null&&GItem.CURR!=null){
			new AlertDialog.Builder(activity)
					.setTitle("下單提示")
					.setMessage(GItem.LIMIT_SHOW)
					.setPositiveButton(ACCInfo.getMessage("OK"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Order_Comfirm();
								}
							})
					.setNegativeButton(ACCInfo.getMessage("CANCEL"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isOrdering = false;
								}
							}).show();
		}
	}

	/**
	 * Parses tradeInfo's price and volume as doubles and compares their product to GItem.LIMIT.
	 * For example, price 12.5 and volume 400 give 5000.0, which meets a LIMIT of "5000" and
	 * returns true. Any non-numeric string throws NumberFormatException.
	 */
	private boolean CheckLimit()
	{
		Double VOL = Double.parseDouble(tradeInfo.getPrice());
		Double PRICE = Double.parseDouble(tradeInfo.getVol());
		Double AMOUNT = VOL*PRICE; //交易金額
		return AMOUNT >= Double.parseDouble(GItem.LIMIT)?true : false;//交易是否超過幣別限制
	}

	/**
	 * Runs on CLEAR_DATA after an order reply. getDefaultBS() - 1 feeds SetupDefBS, so a stored 2
	 * becomes "1" (buy) and 3 becomes "2" (sell).
	 */
	private void ClearParamer()
	{
		GO_handler.sendEmptyMessage(CLEAR_QUOTE);
		if (orderBox.isEnableDefaultBS())
			SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
		if (orderBox.isEnableGoDefaultVol())
			ET_VOL.setText(orderBox.getGODefaultVol());
	}

	/**
	 * With the order box enabled and no confirmation required, this chooses the authentication
	 * step directly. isComfirm is set before any dialog so SendOrder's check passes, and a
	 * repeated call while it is set does nothing. Password status "1" sends at once, "2" always
	 * asks, and "3" asks only while the static OrderBoxV2 flag is still true.
	 */
	private void Order_Comfirm()// 如果有直接下單設定或是不需要委託單確認直接執行
	{

		if (orderBox.isEnableOrderBox())
		{
			if (orderBox.getComfirmStatu())// 委託單需要確認才下單
				ComfirmDialog();
			else {
				if (!isComfirm) {
					isComfirm = true;
					ACCInfo.getInstance();
					if (orderBox != null && orderBox.isEnable(14))
					{

						if (orderBox.getOrderPasswordStatus().equals("1"))
							SendOrder();
						else if (orderBox.getOrderPasswordStatus().equals("2"))
							ORDER_PASSWORD_Dialog();
						else if (orderBox.getOrderPasswordStatus().equals("3"))
						{
							if (OrderBoxV2.isORDER_PASSWORD_STATUS_one== true)
								ORDER_PASSWORD_Dialog();
							else
								SendOrder();
						}

					} else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
						TPPWD_Dialog();
					} else
					{
						if (TPParameters.getInstance().getCAPWD() != 0) {
							// For ESUN, a certificate password remembered on the user skips the
							// prompt.
							if (accInfo.getTPProdID().equals("ESUN") && !getSelectedUser().getCAPWD().equals("") )
							{
								SendOrder();
							} else
							CAPWD_Dialog();
						}
						else
							SendOrder();
					}

				}
			}
		}
		else
		{
			// With the order box disabled, the summary dialog is always shown, and it runs the
			// same authentication ladder on OK.
			ComfirmDialog();
		}
	}


	//交易密碼
	private void ORDER_PASSWORD_Dialog()
	{


		// Checks the entry against getSelectedUser().getPWD(). An empty stored value or a mismatch
		// toasts and opens a fresh copy of this dialog while isComfirm stays set; a match proceeds
		// to SendOrder. Cancel and Back call clearflag.
		final View passwordView = localInflater.inflate(R.layout.order_tppwd, null);

		CheckBox checkBox = (CheckBox) passwordView.findViewById(R.id.CB_TPWD);
		// The remember box is hidden but stays in the layout, so the OK handler still finds it,
		// unchecked, and deletes any stored entry when TPWD is non-zero.
		checkBox.setVisibility(View.GONE);

		TextView text = (TextView) passwordView.findViewById(R.id.TV_TPWD);
		text.setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));


		// 設定交易密碼輸入框的提示訊息
		EditText editText = (EditText) passwordView.findViewById(R.id.ET_TPWD);
		editText.setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));

		// 開關顯示
		if (accInfo.isOrderPwShow) {
			final CheckBox showPw = new CheckBox(activity);
			showPw.setTextColor(Color.WHITE);
			showPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
			showPw.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));

			showPw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The caret position is saved before switching the input type and restored
					// afterward, so toggling visibility keeps the cursor where it was.
					int selectedPosition = ((EditText) passwordView.findViewById(R.id.ET_TPWD)).getSelectionStart();
					if (isChecked) {
						((EditText) passwordView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						((EditText) passwordView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					((EditText) passwordView.findViewById(R.id.ET_TPWD)).setSelection(selectedPosition);

				}
			});
			LinearLayout rl = new LinearLayout(activity);
			rl.addView(showPw);
			((LinearLayout) passwordView.findViewById(R.id.order_tppwd)).addView(rl);
		}

		TextView exText = new TextView(activity);
		exText.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		exText.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
		exText.setTextColor(Color.YELLOW);
		exText.setGravity(Gravity.CENTER);
		((LinearLayout) passwordView.findViewById(R.id.order_tppwd)).addView(exText);

		// Preference key derived from the selected user's ID, so remembered passwords are stored
		// per user.
		final String passwordKey = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());

		// 設定提示標題名稱
		TextView title = new TextView(activity);
		title.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
		title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
		title.setGravity(Gravity.CENTER);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCustomTitle(title);
		dialogBuilder.setView(passwordView);

		dialogBuilder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText et = (EditText) passwordView.findViewById(R.id.ET_TPWD);
				CheckBox cb = (CheckBox) passwordView.findViewById(R.id.CB_TPWD);
				if (et != null)
					tradeInfo.setTPpwd(et.getText().toString().trim());

				if (TPParameters.getInstance().getTPWD() != 0) {
					if (cb != null && cb.isChecked())
						DB_Utility.setPreference(activity, passwordKey, et.getText()
								.toString().getBytes());
					else
						DB_Utility.deletePreference(activity, passwordKey);
				}
				ACCInfo.getInstance();
				UserInfo pwdInfo = getSelectedUser();

				if (pwdInfo.getPWD().equals("")) {
					showToast(ACCInfo.getMessage("O_TPPWD_W"));
					ORDER_PASSWORD_Dialog();
				} else if (!pwdInfo.getPWD().equals(
						et.getText().toString().trim()))
				{
					showToast("交易密碼錯誤");
					ORDER_PASSWORD_Dialog();
				}
				else if(pwdInfo.getPWD().equals((et.getText().toString().trim())))
				{
					// Under status "3" the static flag is cleared after the first correct entry,
					// so later orders in the session skip this dialog.
					if(OrderBoxV2.isORDER_PASSWORD_STATUS_one== true && orderBox.getOrderPasswordStatus().equals("3"))
					{
						OrderBoxV2.isORDER_PASSWORD_STATUS_one= false;
					}
					SendOrder();
				}

			}
		});
		dialogBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearflag();
			}
		});
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					clearflag();
				// Returning false leaves the Back key's default handling in place, so the dialog
				// still closes after clearflag runs.
				return false;
			}
		});
		dialogBuilder.show();
	}

	// 設定預設購買方式
	private void SetupDefBS(String defBS) {

		// Only enabled buttons are changed, so a side locked by setupBSByTType stays as it is. Any
		// value other than "1" or "2" clears the group, and only when both sides are enabled.
		RadioButton rb_buy, rb_sell;
		rb_buy = (RadioButton) OrderGOView.findViewById(R.id.RB_BUY);
		rb_sell = (RadioButton) OrderGOView.findViewById(R.id.RB_SELL);
		if (defBS.equals("1")) {
			if (rb_buy.isEnabled()) {
				rb_buy.setChecked(true);
				OrderGOView.setBackgroundColor(0xfffee2e3);
			}
			if (rb_sell.isEnabled()) {
				rb_sell.setChecked(false);
			}
		} else if (defBS.equals("2")) {
			if (rb_buy.isEnabled())
				rb_buy.setChecked(false);
			if (rb_sell.isEnabled()) {
				rb_sell.setChecked(true);
				OrderGOView.setBackgroundColor(0xffe3ffd2);
			}
		} else {
			if (rb_buy.isEnabled() && rb_sell.isEnabled())
				((RadioGroup) OrderGOView.findViewById(R.id.RadioGroup01))
						.clearCheck();
			OrderGOView.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * sel indexes exchange_list. A market label containing 美 shows the AON block, and a finance
	 * item DO_NOT_NEED_AON of "Y" hides it regardless.
	 */
	private void Show_GO_Deal(int sel) {

		if (exchange_list != null) {
			if(exchange_list[sel].contains("美")) {
				showLayoutAON(true);
			}
			else {
				showLayoutAON(false);
			}

			if (TPLib.TLHelper.containsFinanceItemKey("DO_NOT_NEED_AON")
					&& ((String[]) TPLib.TLHelper.getFinanceItem("DO_NOT_NEED_AON"))[0].equals("Y")) {
				showLayoutAON(false);
			}
		}

	}

	/**
	 * The order matters: AON visibility and the currency lock follow the new market first, then
	 * clearAllView drops GItem, since an item found under the previous market no longer applies.
	 */
	private void Market_Slide()
	{
		Show_GO_Deal(marketSlider.getindex());
		SetCurrSelect();
		clearAllView();
	}

	private void Curr_Slide()
	{
		SetupEstimatedText();
		SetCurrSelect();
	}

	/**
	 * Takes the market from the spinner, or from the slider in BSMODE. With isTrimZero on an HK
	 * market it normalises the code: leading zeros are stripped, then codes shorter than 5 are
	 * zero-padded. "0700" becomes "700" and then "00700". An all-zero "000" keeps strind 0 and
	 * becomes "00000". Non-numeric codes stay stripped and unpadded. The request itself goes out
	 * via GET_GID.
	 */
	private void SearchData_byID() {
		int MARK_INT = GO_EXCHANGEKIND.getSelectedItemPosition() ;
		if( MODE == BSMODE )
			MARK_INT = marketSlider.getindex();

		if (TPP.getMARK() != null)
		{
			MARK = TPP.getMARK()[MARK_INT];
		}

		String stockId = ((EditText) OrderGOView.findViewById(R.id.Order_Go_ItemEdit))
				.getText().toString();
		if (stockId.equals("")) {
			showSimpleAlertDialog(ACCInfo.getMessage("GO_GITEM_W"));
		} else {
			if (accInfo.isTrimZero && TPP.getMARK() != null && MARK.equals("HK"))
			{
				// 先找出開始不等於0的index
				int strind = 0;
				for( int i = 0 ; i < stockId.length(); i++ )
				{
					if( stockId.charAt( i ) !='0' )
					{
						strind = i;
						break;
					}
				}
				stockId = stockId.substring( strind );
				if( stockId.length() < 5 ) //小於5碼的補0
				{
					try {
						stockId = String.format("%05d", Integer.parseInt(stockId));
					} catch (NumberFormatException e) {
					}
				}
			}

			idCode = stockId;
			handler.sendEmptyMessage(GET_GID);
		}
	}

	/**
	 * BSMODE only. For a currency account labelled 台, an HK market locks the estimate currency to
	 * the 人民 entry (or 港 when absent) and a US market locks it to 美. Otherwise, or for other
	 * accounts, the spinner is enabled unless sell is checked.
	 */
	private void SetCurrSelect()
	{
		if( MODE == BSMODE )
		{
			if( curracc_list[currSlider.getindex()].contains("台") ) {

				if( exchange_list[marketSlider.getindex()].contains("港") )
				{
					int tempindex;
					if( getCurrIndex("人民") != -1  )
						tempindex = getCurrIndex("人民");
					else
						tempindex = getCurrIndex("港");
					SP_CURR_ESTIMATED.setSelection(tempindex);
					SP_CURR_ESTIMATED.setEnabled(false);
				}
				else if(  exchange_list[marketSlider.getindex()].contains("美") )
				{
					SP_CURR_ESTIMATED.setSelection(getCurrIndex("美"));
					SP_CURR_ESTIMATED.setEnabled(false);
				}
				else if( !((RadioButton) OrderGOView
						.findViewById(R.id.RB_SELL)).isChecked() )
				{
					SP_CURR_ESTIMATED.setEnabled(true)	;
				}
			}
			else if( !((RadioButton) OrderGOView
					.findViewById(R.id.RB_SELL)).isChecked() )
			{
				SP_CURR_ESTIMATED.setEnabled(true)	;
			}
		}
	}



	/**
	 * Pad-sized row layouts when isPad() reports a screen of 6 inches or more.
	 */
	private ArrayAdapter<String> setupAdapter(String data[]) {
		ArrayAdapter<String> tempAdapter ;
		if (isPad()) {
			tempAdapter = new ArrayAdapter<String>( activity,
					R.layout.spinner_textview_pad,data);
			tempAdapter
					.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			tempAdapter = new ArrayAdapter<String>( activity,
					R.layout.spinner_textview,data);
			tempAdapter
					.setDropDownViewResource(R.layout.spinner_drop_textview);
		}
		return tempAdapter ;
	}

	/**
	 * 螢幕對角線大於等於6吋視為平板
	 */
	private boolean isPad() {
		// The diagonal in inches is sqrt((w/xdpi)^2 + (h/ydpi)^2). For example, 1080x1920 px at
		// 400 dpi gives 2.7 and 4.8 inches, about 5.51 diagonal, so the result is false.
		WindowManager wmIn = ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE));

		Display display = wmIn.getDefaultDisplay();
		display.getWidth();
		display.getHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		double x = Math.pow(displaymetrics.widthPixels / displaymetrics.xdpi, 2);
		double y = Math.pow(displaymetrics.heightPixels / displaymetrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);

		return screenInches >= 6.0;
	}

	/**
	 * Splits the account spinner entry at "-" into two parts for group.mapUser, so the entry must
	 * contain a "-". The call also makes this user the mapped one, which later
	 * group.getMapUserInfo() calls in checkTradeData and ComfirmDialog rely on.
	 */
	private UserInfo getSelectedUser() {
		int index =((Spinner) OrderGOView.findViewById(R.id.Spinner_Account))
				.getSelectedItemPosition() ;
		String[] userAccount = group.getUserAccount(activity, 2)[index].toString().split("-");
		group.mapUser(2, userAccount[0], userAccount[1]);
		return group.getMapUserInfo();
	}

	/**
	 * Copies the form into a new TradeInfo. Market and currency-account codes come from the
	 * spinners, or the sliders in BSMODE. Then come the deduction currencies, side, price, volume
	 * with commas removed, AON, GTC and trade unit. When the account needs a certificate, the raw
	 * data is signed; on failure isOrdering is cleared, which btn_comfirm checks before
	 * continuing.
	 */
	private TradeInfo checkTradeData() {
		TradeInfo trade = new TradeInfo();
		TPParameters paramInfo = TPParameters.getInstance();
		trade.setText_Account( ((Spinner) OrderGOView
				.findViewById(R.id.Spinner_Account)).getSelectedItem()
				.toString() );
		if (paramInfo.getMARK_SHOW() != null) {
			String[] marks = paramInfo.getMARK();
			int index_ = GO_EXCHANGEKIND.getSelectedItemPosition() ;
			if(MODE == BSMODE ){
				index_ = marketSlider.getindex();
			}
			trade.setMARK(marks[index_]);

			exname = exchange_list[index_];

		}

		if (paramInfo.getCURRACC() != null) {
			String[] CAC = paramInfo.getCURRACC();
			int index = 0;
			if( MODE == BSMODE ){
				index = currSlider.getindex();
			}
			else
			{
				index = GO_CURRACC.getSelectedItemPosition();
			}
			trade.setCURRACC(CAC[index]);

			currname = curracc_list[index];

		}
		trade.setText_Stock(((TextView) OrderGOView
				.findViewById(R.id.GO_ItemName)).getText().toString());
		trade.setStockID(((EditText) OrderGOView
				.findViewById(R.id.Order_Go_ItemEdit)).getText().toString());

		// MODE == GMARKID is true only for CAP_MODE (0). Slots holding "--" or "" are skipped, so
		// "USD", "HKD", "--" becomes "USD@HKD".
		if( TPP.getTCURR_SHOW() != null && MODE == GMARKID ) {

			String TYPE = CURR1_SHOW.getText().toString();
			if (!CURR2_SHOW.getText().toString().equals("--") && !CURR2_SHOW.getText().toString().equals("") ) {
				TYPE += "@" + CURR2_SHOW.getText().toString();
			}

			if (!CURR3_SHOW.getText().toString().equals("--") && !CURR3_SHOW.getText().toString().equals("") ) {
				TYPE += "@" + CURR3_SHOW.getText().toString();
			}
			TCURR_VALUE = TYPE;

			trade.setTCURR(TYPE);
		}
		else
		{
			if( MODE == KGI_MODE )
			{
				int index = 0;
				// A checked RB_MUT picks the second TCURR_SHOW label, and any other state the
				// first. The label is then mapped to its code through TPP.getTCURR().
				if( ((RadioGroup) OrderGOView
					.findViewById(R.id.RadioGroup_CURR))
					.getCheckedRadioButtonId() == R.id.RB_MUT ) index = 1;
				String[] TCURR = TPP.getTCURR_SHOW();

				trade.setTCURR(TPP.getTCURR().get(TCURR[index]));
			}
			else if( MODE == BSMODE )
			{
				// Estimate spinner positions match GItem.CURRID_USED because GO_handler filled
				// that spinner from GItem.CURRNAME_USED.
				trade.setTCURR(GItem.CURRID_USED[SP_CURR_ESTIMATED.getSelectedItemPosition()]);
			}
		}

		if (((RadioButton) OrderGOView.findViewById(R.id.RB_BUY))
				.isChecked()) {
			trade.setBS("B");
			trade.setText_BS(((RadioButton) OrderGOView
					.findViewById(R.id.RB_BUY)).getText().toString());
		} else {
			trade.setBS("S");
			trade.setText_BS(((RadioButton) OrderGOView
					.findViewById(R.id.RB_SELL)).getText().toString());
		}

		trade.setText_Price(ET_PRICE.getText().toString().trim());

		trade.setPrice(ET_PRICE.getText().toString().trim());

		// volumeWatcher inserts thousands separators, so they are removed before the value is
		// stored.
		trade.setText_Vol(ET_VOL.getText().toString().trim().replaceAll(",", ""));

		// 海外交易AON
		if(MODE == BSMODE || MODE == SNP_MODE)
		{
			// AON comes from the radio group only in BSMODE and SNP. No checked button gives "",
			// and the DO_NOT_NEED_AON item below blanks it in every mode.
			if((RadioGroup) OrderGOView.findViewById(R.id.RadioGroupAON)!=null ) {
				int rb_checked_aon = ((RadioGroup) OrderGOView
						.findViewById(R.id.RadioGroupAON)).getCheckedRadioButtonId();
				if (rb_checked_aon == R.id.RB_AON_all) {
					trade.setAON("Y");
				} else if (rb_checked_aon == R.id.RB_AON_less) {
					trade.setAON("N");
				} else {
					trade.setAON("");
				}

			}
		}
		if (TPLib.TLHelper.containsFinanceItemKey("DO_NOT_NEED_AON")
				&& ((String[]) TPLib.TLHelper.getFinanceItem("DO_NOT_NEED_AON"))[0].equals("Y")) {
			trade.setAON("");
		}

		if(MODE == SNP_MODE )
		{
			if((CheckBox)OrderGOView.findViewById(R.id.cb_gtc)!=null )
				{
				if (((CheckBox) OrderGOView.findViewById(R.id.cb_gtc)).isChecked()) {
					trade.setGTC("Y");
					// The picker shows yyyy/MM/dd, and removing the slashes sends yyyyMMdd.
					trade.setGTCDATE(((TextView) OrderGOView.findViewById(R.id.tv_gtcdate)).getText().toString().replaceAll("/",""));
				} else if (! ((CheckBox) OrderGOView.findViewById(R.id.cb_gtc)).isChecked()) {
					//GTC = 'N' => GTCDATE 為 空白("")
					trade.setGTC("N");
					trade.setGTCDATE("");
				}
				else{
					trade.setGTC("");
					trade.setGTCDATE("");
				}

			}
		}

		// GItem must be non-null here; checkInput has already required it.
		trade.setUnit(GItem.TRADEUNIT);
		trade.setVol(ET_VOL.getText().toString().trim().replaceAll(",", ""));

		UserInfo us = getSelectedUser();

		if(us.getSelectGCUserDetailInfo().isNeedCA()) {
			// Template path: fill the RAWGO table, serialise it, prepend cert serial, CN and OU to
			// the trade, and sign. When CAZERO is non-zero a trailing NUL character is added
			// before setupRawDataFromString. A serialisation failure shows an alert and returns
			// the unsigned trade with isOrdering cleared.
			if (TPP.getRAWGO() != null) {
				Hashtable<String, String> hs = TPP.getRAWGO();
				Hashtable<String, String> rawgo = TPUtil.setupRAWDATA(activity,
						hs, trade, us, accInfo.getTPProdID(), accInfo.getTPProdID(),
						CommonInfo.getSN(), Build.VERSION.RELEASE,
						PhoneInfo.imei, CommonUtility.getMargin());
				String ERS = "";

				try {
					ERS = TPP.getRAWGO_String(rawgo);
				} catch (Exception e) {
					showSimpleAlertDialog(e.getMessage());
					e.printStackTrace();
					ERS = "";
					isOrdering = false;
					return trade;
				}
				new Base64();

				//交易憑證
				trade.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(),
						us.getID()));
				trade.setCACN( CertificateUtility.getCN
						(activity, accInfo.getTPProdID(),
								us.getID()));

				trade.setOU( FS_DB_Utility.getFSOU
						(activity, accInfo.getTPProdID(),
								group.getMapUserInfo().getID()));
				ERS = TradeHelper.setupRawDataFromString(trade,TPP.getCAZERO()!=0?(ERS +'\0') :ERS	);

				FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(),us.getID());

				try {
					trade.setSignCA(CertificateUtility.signIn(activity,
							accInfo.getTPProdID(), us.getID(), ERS, TPParameters.getInstance().getP7()==1));
				} catch (Exception e) {
					isOrdering = false;
					showToast("下單程序失敗,請確認您的憑證是否正常!!");
				}
			} else {
				// Fallback path without a RAWGO template: account, market, stock code in upper
				// case, side and trade date go into a RawDataObj. It is placed on the static
				// RawDataExceptions.raw_data before getRawData is called, and the first returned
				// string is rebuilt by TradeHelper.setupRawData and signed.
				RawDataObj raw_data = new RawDataObj();
				raw_data.setAccount_type(us.getSelectGCUserDetailInfo().getTYPE());
				raw_data.setAccount_BID(us.getSelectGCUserDetailInfo().getBID());
				raw_data.setAccount_AC(us.getSelectGCUserDetailInfo().getAC());

				raw_data.setAccount_ID(us.getID());

				raw_data.setMarket(trade.getMT());

				raw_data.setStock_action( 1 );
				raw_data.setStock_id(trade.getStockID().toUpperCase());
				raw_data.setStock_bs( trade.getBS().equals("B") ?  65 : 66 );

				raw_data.setTrade_date(TPUtil.getDate(CommonUtility
						.getMargin()));

				RawDataExceptions.raw_data = raw_data;
				String[] ERS1 = RawDataExceptions.getRawData(
						getContext(), accInfo.getTPProdID(),
						"1", CommonUtility.getMargin());

				new Base64();

				//交易憑證
				trade.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(),
						us.getID()));
				trade.setCACN( CertificateUtility.getCN(activity, accInfo.getTPProdID(),
								us.getID()));

				trade.setOU( FS_DB_Utility.getFSOU(activity,
										accInfo.getTPProdID(), group.getMapUserInfo()
												.getID()));
				ERS1[0] = TradeHelper.setupRawData(trade, ERS1);
				try {
					trade.setSignCA(CertificateUtility.signIn(activity,
							accInfo.getTPProdID(), us.getID(), ERS1[0]));
				} catch (Exception e) {
					isOrdering = false;
					showToast("下單程序失敗,請確認您的憑證是否正常!!");
				}
			}

		}

		return trade;
	}

	/*關閉鍵盤*/
	public final void hiddenKeyboard(View view)
	{
		// Hides the soft keyboard for the window holding view; a null view is ignored.
		if(view != null)
		{
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}

	}


	/**
	 * With TPWD 1, KPTPWD 0 removes the remember box and KPTPWD 1 prefills a stored password and
	 * ticks it. OK stores or deletes the remembered value and calls SendOrder without checking the
	 * entry locally. Back (key code 4) and Cancel reset the order flags.
	 */
	private void TPPWD_Dialog() {
		final View passwordView = localInflater.inflate(R.layout.order_tppwd, null);
		final String passwordKey = TPUtil.getSQLiteKey("TWPD",  getSelectedUser().getID());

		if (TPParameters.getInstance().getTPWD() == 1)
		{
			if (TPParameters.getInstance().getKPTPWD() == 0) {
				CheckBox cb = (CheckBox) passwordView.findViewById(R.id.CB_TPWD);
				ViewGroup p = (ViewGroup) cb.getParent();
				p.removeView(cb);

			} else if (TPParameters.getInstance().getKPTPWD() == 1) {

				byte[] tempPWD = DB_Utility.getPreference(activity, passwordKey);

				if (tempPWD != null) {
					((EditText) passwordView.findViewById(R.id.ET_TPWD))
							.setText(IOUtility.readString(tempPWD));

					((CheckBox) passwordView.findViewById(R.id.CB_TPWD)).setChecked(true);
				}

			}
		}


		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
				.setTitle("輸入交易密碼");
		dialogBuilder.setView(passwordView);

		dialogBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText et = (EditText) passwordView.findViewById(R.id.ET_TPWD);
						CheckBox cb = (CheckBox) passwordView.findViewById(R.id.CB_TPWD);
						if (et != null)
							tradeInfo.setTPpwd(et.getText().toString().trim());

						if (TPParameters.getInstance().getTPWD() != 0) {
							if (cb != null && cb.isChecked()) {
								// 記住交易密碼
								DB_Utility.setPreference(activity, passwordKey,
										et.getText().toString().getBytes());
							} else {
								DB_Utility.deletePreference(activity, passwordKey);

							}
						}

						SendOrder();
					}
				});
		dialogBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearflag();
			}
		});
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				if (paramInt == 4)
				{// 監聽手機返回鍵
					clearflag();
				}

				return false;
			}

		});
		dialogBuilder.show();
	}

	/**
	 * Uses the press-to-reveal layout when isLongTouchShowPw is set, otherwise the plain field. OK
	 * rejects an empty entry and any entry that differs from DB_Utility.getPassword for this user,
	 * clearing the flags in both cases. It remembers the entry on the user when the box is ticked,
	 * then calls SendOrder.
	 */
	private void CAPWD_Dialog() {
		View passwordView = localInflater.inflate(R.layout.order_tppwd, null);
		UserInfo info = getSelectedUser();
		/* 顯示眼睛style */
		if(accInfo.isLongTouchShowPw)
		{
			View  layout = createLayoutShowPW();
			ET_TPWD = (EditText) layout.findViewById(R.id.et_show_mp);
			//修改輸入長度
			ET_TPWD.setMinEms(6);
			// 隱藏預設的style
			passwordView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			((LinearLayout) passwordView.findViewById(R.id.layout_et_tpwd_eye)).addView(layout);
			((LinearLayout) passwordView.findViewById(R.id.layout_et_tpwd_eye)).setVisibility(View.VISIBLE);
		}else
		{
			ET_TPWD = (EditText) passwordView.findViewById(R.id.ET_TPWD);
		}

		if(accInfo.getTPProdID().equals("ESUN"))
		{
			// ESUN caps the certificate password field at 10 characters.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(10);
			ET_TPWD.setFilters(FilterArray);
		}

		if (TPParameters.getInstance().getCAPWD() == 1) {


			((TextView) passwordView.findViewById(R.id.TV_TPWD))
					.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
			ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));

			// A certificate password remembered on the user is prefilled and the remember box
			// ticked.
			if (!info.getCAPWD().equals("") )
			{
				ET_TPWD.setText(info.getCAPWD());
				((CheckBox) passwordView.findViewById(R.id.CB_TPWD)).setChecked(true);
			}
		}

		final CheckBox cb = (CheckBox) passwordView.findViewById(R.id.CB_TPWD);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
				.setTitle("輸入憑證密碼");
		dialogBuilder.setView(passwordView);
		dialogBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// CA密碼
						if (TPParameters.getInstance().getCAPWD() != 0
								&& ET_TPWD.getText().length() <= 0) {
							clearflag();
							showToast(ACCInfo.getMessage("O_TPPWD_W"));
						} else {
							if (!ET_TPWD
									.getText()
									.toString()
									.equals(
											DB_Utility
													.getPassword(
															activity,
															accInfo.getTPProdID(),
															getSelectedUser()
																	.getID()))) {
								showToast(ACCInfo.getMessage("O_CAPWD_W"));
								clearflag();
								return;
							}

							if (cb != null && cb.isChecked()) {
								getSelectedUser().setCAPWD(ET_TPWD.getText()
										.toString());
							}
							SendOrder();
						}
					}
				});
		dialogBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearflag();
					}
				});
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				if (paramInt == 4)
				{// 監聽手機返回鍵
					clearflag();
				}

				return false;
			}

		});

		dialogBuilder.show();
	}

	/**
	 * Shows the checkView built by btn_comfirm. setCancelable(false) limits exits to the buttons
	 * and the Back key handled below, each of which clears the order flags. OK runs the same
	 * ladder as Order_Comfirm, except that TPWD 1 does not check isEOUseTPWD, and a stored
	 * HideTradeDialog preference sends directly with the remembered trading password.
	 */
	private void ComfirmDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
				.setTitle("委託確認");

		dialogBuilder.setView(checkView);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Guards against a second OK tap starting another authentication round.
						if (!isComfirm)
						{

							isComfirm = true;
							ACCInfo.getInstance();
							if (orderBox != null && orderBox.isEnable(14))
							{

								if(orderBox.getOrderPasswordStatus().equals("1"))
									SendOrder();
								else if(orderBox.getOrderPasswordStatus().equals("2"))
									ORDER_PASSWORD_Dialog();//開啟交易密碼視窗
								else if(orderBox.getOrderPasswordStatus().equals("3"))
								{
									if(OrderBoxV2.isORDER_PASSWORD_STATUS_one == true)
									{
										ORDER_PASSWORD_Dialog();//開啟交易密碼視窗
									}
									else
									{
										SendOrder();
									}
								}

							}
							else if (TPParameters.getInstance().getTPWD() ==1) {

								String key = TPUtil.getSQLiteKey("HideTradeDialog",
										group.getMapUserInfo().getID());
								if (DB_Utility.getPreference(activity,
										key) != null)

								{
									byte[] tempPWD = DB_Utility
											.getPreference(
													activity,
													TPUtil.getSQLiteKey(
															"TWPD",
															getSelectedUser()
																	.getID()));
									tradeInfo.setTPpwd(IOUtility
											.readString(tempPWD));
									SendOrder();
								} else {
									TPPWD_Dialog();
								}
							} else {
								if (TPParameters.getInstance().getCAPWD() != 0) {
									if (accInfo.getTPProdID().equals("ESUN") && !getSelectedUser().getCAPWD().equals(""))
									{
										SendOrder();
									}
									else
									CAPWD_Dialog();
								}
								else
									SendOrder();
							}

						}
					}
				});

		dialogBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isOrdering = false;
						isComfirm = false;
					}
				});
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				if (paramInt == 4)
				{// 監聽手機返回鍵
					isOrdering = false;
					isComfirm = false;
				}


				return false;
			}

		});
		dialogBuilder.show();
	}

	private void clearflag() {
		isOrdering = false;
		isComfirm = false;
	}

	/**
	 * Refuses when the selected user has no stored password. Otherwise it transmits only when
	 * isComfirm is set and the volume is non-empty. Clearing the volume right after building the
	 * telegram makes any further call for the same TradeInfo fall to the else branch. A positive
	 * send result posts CLEAR_ORDER_PUSH and the outcome arrives in callback; a failed send stops
	 * the progress dialog and clears the flags.
	 */
	private void SendOrder() {
		UserInfo info = getSelectedUser();

		if (info.getPWD().equals(""))
		{
			showToast(ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			return;
		}

		if (isComfirm == true && !tradeInfo.getVol().equals(""))
		{
			String sendStr = TPTelegram.doGOTradeNew(info, tradeInfo, CommonInfo.getSN(),
					PhoneInfo.imei, CommonUtility.getMargin(), accInfo.getTPProdID());
			tradeInfo.setVol("");
			showProgressDialog("委託單送出處理中...");

			if (PublishTelegram.getInstance().send("p", "TP_SERVER",
					accInfo.getTPProdID(), sendStr, this)
					> 0)
			{
				handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
			}
			else
			{
				stopProgressDialog();
				clearflag();
			}
		} else {
			showProgressDialog("下單流程未完整處理,請重新確認下單條件...");
		}
	}

	/**
	 * Resolves the singletons, the default market and the prefill before anything is inflated.
	 * setMODE must run before OrderBoxV2 and before onCreateView, which branches on MODE.
	 * OrderGOView is inflated only when type-2 accounts exist; otherwise an alert is shown and the
	 * fragment pops itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();
		TPP = TPParameters.getInstance();
		TPLib = TPLibAdapter.getInstance(activity);
		GTCcalendar = Calendar.getInstance();

		action = ACTION_NONE;

		enableBestBidAskView = false;

		if( TPP.getMARK() != null && TPP.getMARK().length > 0 )
			MARK = TPP.getMARK()[0];
		else
			MARK = HK;

		if( getArguments()!=null )
			StoreData = getArguments().getStringArray("GODATA");

		setMODE();
		orderBox = new OrderBoxV2(activity,ACCInfo.getInstance().getTPProdID());

		// With more than one display style available, the classic theme is applied by cloning the
		// inflater with a themed context.
		if(CommonInfo.showMultiMode.length > 1)
		{
			ContextThemeWrapper mClassicStyle = new ContextThemeWrapper(getActivity(), R.style.DratetoClassicTradeTheme);
			localInflater = LayoutInflater.from(activity).cloneInContext(mClassicStyle);
		}
		else
			localInflater = LayoutInflater.from(activity);

		if (group.getUserAccount(2) != null) {
			OrderGOView = localInflater.inflate(R.layout.order_go, null);

			String str = ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME");//取得原來的名稱

			String breakname = "";
			try {
				// Puts an ideographic space after each character of the tab name and then appends
				// 下 and 單, so a three-character name becomes nine characters separated by spaces.
				// Any exception falls back to a fixed title in the same format.
				for (int index = 0; index < str.length(); index++)                //將字元加上全形空白
				{
					if (index + 1 <= str.length()) {
						breakname = breakname + str.substring(index, index + 1) + "\u3000";

					}
				}
				breakname =breakname +"下"+"\u3000"+"單";//加上“下單”兩個字
				((TextView) (OrderGOView.findViewById(R.id.order_Title)))
						.setText(breakname);


			}catch (Exception e)

			{

				((TextView) (OrderGOView.findViewById(R.id.order_Title)))
						.setText("複"+"\u3000"+"委"+"\u3000"+"託"+"\u3000"+"下"+"\u3000"+"單");

			}
			((TextView) (OrderGOView.findViewById(R.id.order_Title))).setVisibility(View.VISIBLE);
		}
			else {
			showSimpleAlertDialog(ACCInfo
					.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
			getFragmentManager().popBackStack();
		}

	}

	/**
	 * Maps the product ID to a mode. Unknown IDs, including CAP and CBS, get CAP_MODE.
	 */
	private void setMODE() {
		if (accInfo.getTPProdID().equals("KGI"))
			MODE = KGI_MODE;
		else if (accInfo.getTPProdID().equals("YTS"))
			MODE = YTS_MODE;
		else if (accInfo.getTPProdID().equals("SNP"))
			MODE = SNP_MODE;
		else if (accInfo.getTPProdID().equals("FBS"))
			MODE = FBS_MODE;
		else if (accInfo.getTPProdID().equals("SUN"))
			MODE = SUN_MODE;
		else if (accInfo.getTPProdID().equals("HNS"))
			MODE = HNS_MODE;
		else
			MODE = 0;//CAP
	}

	/**
	 * The wiring order matters. Spinners and listeners come first, then the default side, then
	 * customizeView, which creates the BSMODE sliders, and only then the StoreData prefill, which
	 * may move marketSlider. The exchange listener is attached after the prefill has chosen a
	 * market. The method ends by showing or hiding the best bid/ask block.
	 */
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup group,
			Bundle savedInstanceState) {
		getActionBarCompat().hide();
		ShowBottomMenu(false);

		ArrayAdapter<String> tempSALES = setupAdapter(this.group.getUserAccountName(activity, 2));
		Spinner span_sales = ((Spinner) OrderGOView
				.findViewById(R.id.Spinner_Account));
		span_sales.setAdapter(tempSALES);
		span_sales.setSelection(this.group.getSelectedAccountIndex(activity, 2));
		if (TPP.getMARK_SHOW() != null) exchange_list = TPP.getMARK_SHOW();

		GO_EXCHANGEKIND = (Spinner) OrderGOView
				.findViewById(R.id.Spinner_Exchange);
		ArrayAdapter<String> mAdapterExchange = setupAdapter(exchange_list) ;
		GO_EXCHANGEKIND.setAdapter(mAdapterExchange);

		if (accInfo.getGO_SAVE_TEMP()) {
			GO_EXCHANGEKIND.setSelection(GO_Market_temp);// 上次交易市場
		} else {
			GO_EXCHANGEKIND.setSelection(0);
		}

		// The currency-account row is hidden when TPP has no list. The remember listener is
		// attached only when GO_SAVE_TEMP is on.
		if (TPP.getCURRACC_SHOW() == null ) {

			( (LinearLayout) OrderGOView.findViewById(R.id.layout_curracc) )
					.setVisibility(View.GONE);
		}else if(  TPP.getCURRACC_SHOW() != null ){
			curracc_list = TPP.getCURRACC_SHOW();
			GO_CURRACC = (Spinner) OrderGOView
					.findViewById(R.id.Spinner_CurrType);
			ArrayAdapter<String> mAdapterCurrType = setupAdapter(curracc_list);
			GO_CURRACC.setAdapter(mAdapterCurrType);


			if (accInfo.getGO_SAVE_TEMP()) {
				GO_CURRACC.setSelection(GO_CURRACC_temp);// 上次結算幣別
				GO_CURRACC.setOnItemSelectedListener(listenr_curracc_select);
			} else {
				GO_CURRACC.setSelection(0);
			}


		}
		ET_ITEMID = (EditText) OrderGOView
				.findViewById(R.id.Order_Go_ItemEdit);

		// Any touch on the code field marks a search as pending. The easy-search handlers below
		// run it once and then clear the mark.
		ET_ITEMID.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent e) {
				pendingSearch = true;
				return false;
			}
		});

		ET_ITEMID.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
			{
				// DONE, NEXT or an Enter key all search. Returning false keeps the IME's own
				// handling, and the keyboard is closed because Enter does nothing once the field
				// has lost focus.
				if ((paramInt == EditorInfo.IME_ACTION_DONE) || (paramInt == EditorInfo.IME_ACTION_NEXT))
					SearchData_byID();
				else if ((paramKeyEvent != null) && (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					SearchData_byID();

				//若EditText失去焦點則輸入後回車鍵不會執行查詢, 因此關閉鍵盤
				hiddenKeyboard(paramTextView);

				return false;
			}
		});

		if( TPLib.TLHelper.containsFinanceItemKey("GOEASYSEARCH") )
		{
			String temp[] = (String[])TPLib.TLHelper.getFinanceItem("GOEASYSEARCH");

			//若GOEASYSEARCH為Y則允許直接按視窗任意處執行搜尋
			if( true == temp[0].equals("Y")  )
			{
				//失去焦點也執行搜尋
				ET_ITEMID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(false == hasFocus) {
							if (pendingSearch) {
								SearchData_byID();
								pendingSearch = false;
							}
						}
					}
				});

				outsearch = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(pendingSearch) {
							SearchData_byID();
							pendingSearch=false;
							ET_ITEMID.clearFocus();//清除EditText焦點來隱藏鍵盤
							ET_PRICE.requestFocus();
						}
					}
				};

				OrderGOView.setOnClickListener(outsearch);
				((LinearLayout) OrderGOView.findViewById(R.id.inlayout)).setOnClickListener(outsearch);
				ScrollView SCV = (ScrollView) OrderGOView.findViewById(R.id.GO_scroll);
				SCV.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								touchStartX = event.getX();
								touchStartY = event.getY();
								break;
							case MotionEvent.ACTION_UP:
								if (Math.abs(event.getX() - touchStartX) < 1 &&
										Math.abs(event.getY() - touchStartY) < 1) {
									if (pendingSearch) {
										SearchData_byID();
										pendingSearch = false;
										ET_ITEMID.clearFocus();//清除EditText焦點來隱藏鍵盤
										ET_PRICE.requestFocus();
									}
								}
								break;
						}
						return false;
					}
				});
			}
		}
		((Button) OrderGOView.findViewById(R.id.BTN_SEARCH))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SearchData_byID();
						((InputMethodManager) v.getContext()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ET_ITEMID.getWindowToken() ,0);
					}
				});
		((Button) OrderGOView.findViewById(R.id.BTN_RESETUP))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearAllView();

					}
				});

		((Button) OrderGOView.findViewById(R.id.BTN_ALLSEARCH))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//按全部查詢時記下市場index
						AccountDialog.setGOMarketIndex(GO_EXCHANGEKIND.getSelectedItemPosition());

						TradeUtility.getInstance().changeAccountsDetail(activity, "@QRYGSTK", function);
					}

				});

		// Starts in MODE1 so customizeView (FBS) and GO_handler can switch to MODE2 later.
		setPriceDisplayMode2( false );
		// 設定買賣方式
		((RadioGroup) OrderGOView
				.findViewById(R.id.RadioGroup01))
				.setOnCheckedChangeListener(rg_BS);
		ET_PRICE = (EditText) OrderGOView
				.findViewById(R.id.ET_PRICE);
		// Every product except CBS gets a signed decimal number keyboard; CBS keeps the layout's
		// input type.
		if(!accInfo.getTPProdID().toUpperCase().equals("CBS"))
		{
			ET_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
		}
		/*只能輸入負號或數字*/
		ET_PRICE.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Accepts a lone "-", then "-?digits", "-?digits" plus one more character, or
				// "-?digits(.digits)?". On anything else it removes the last character and puts
				// the cursor at the end. For example, typing "1.2." leaves "1.2". The setText call
				// re-enters this watcher with the shortened text.
				if (!TextUtils.isEmpty(s))
				{
					String price=ET_PRICE.getText().toString().trim();
					if (!price.matches("^[-]")) {
						if (!(price.matches("^[-]?\\d+")||price.matches("^[-]?\\d+.")||price.matches("^[-]?\\d+(\\.\\d+)?$"))){
							Toast.makeText(activity,"Format error",Toast.LENGTH_SHORT).show();
							ET_PRICE.setText(s.subSequence(0,s.length()-1));
							ET_PRICE.setSelection(ET_PRICE.getText().toString().length());
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// The field is cleared before estimateWatcher is attached, so this reset does not trigger
		// an estimate.
		ET_PRICE.setText("");
		ET_PRICE.addTextChangedListener(estimateWatcher);

		((ImageView) OrderGOView.findViewById(R.id.IV_PRICE_DEC))
				.setOnClickListener(listen_decrease_price);
		((ImageView) OrderGOView.findViewById(R.id.IV_PRICE_IN))
				.setOnClickListener(listen_increase_price);

		ET_VOL = ((EditText) OrderGOView .findViewById(R.id.ET_UNIT)) ;
		ET_VOL.setText("");
		ET_VOL.addTextChangedListener(volumeWatcher);
		((ImageView) OrderGOView.findViewById(R.id.IV_DEC))
				.setOnClickListener(listen_decrease);

		((ImageView) OrderGOView.findViewById(R.id.IV_IN))
				.setOnClickListener(listen_increase);
		((TextView) OrderGOView.findViewById(R.id.TV_YCLOSE))
				.setOnClickListener(listen_yclose);
		((TextView) OrderGOView.findViewById(R.id.TV_NOWPRICE))
				.setOnClickListener(listen_nowprice);

		// The CURR1..3 fields exist only when TPP offers deduction currencies, and the code
		// touches them only under that same check. checkMARKLIST reloads the order saved after a
		// previous successful trade.
		if (TPP.getTCURR_SHOW() == null) {
			((LinearLayout) OrderGOView.findViewById(R.id.layout_tcurr))
					.setVisibility(View.GONE);
		}else if(  TPP.getTCURR_SHOW() != null  ){
			CURR1_SHOW = (TextView) OrderGOView.findViewById(R.id.TV_CURR1);
			CURR2_SHOW = (TextView) OrderGOView.findViewById(R.id.TV_CURR2);
			CURR3_SHOW = (TextView) OrderGOView.findViewById(R.id.TV_CURR3);

			checkMARKLIST();

			BTN_SETCURR = (Button) (OrderGOView
					.findViewById(R.id.BTN_CURRSETUP));
			BTN_SETCURR.setOnClickListener(btn_setup_curr);
		}

		TV_ESTIMATED1 = ( (TextView) OrderGOView.findViewById(R.id.TV_amt_estimated) );
		TV_ESTIMATED2 = ( (TextView) OrderGOView.findViewById(R.id.TV_amt_estimated2) );

		((LinearLayout) OrderGOView
				.findViewById(R.id.layout_curr_radio)).setVisibility(View.GONE);
		((LinearLayout) OrderGOView.findViewById(R.id.layout_option)).setVisibility(View.GONE);
		if (orderBox.isEnableOrderBox())// 初始化委託單開啟設定
		{
			// Without prefill data, the order box's default side is used when isEnable(0),
			// otherwise the account's. With prefill data, the account default applies only when
			// stk is null; the StoreData side below may still override it.
			if (StoreData == null) {
				if (orderBox.isEnable(0))// 開啟預設買賣別
					SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
				else
					SetupDefBS(accInfo.getBSMODE());
			} else if (stk == null) {

				SetupDefBS(accInfo.getBSMODE());
			}

		} else
			SetupDefBS(accInfo.getBSMODE());

		((Button) OrderGOView.findViewById(R.id.But_Confirm))
				.setOnClickListener(btn_comfirm);
		((Button) OrderGOView.findViewById(R.id.But_Cancel))
				.setOnClickListener(btn_cancel);

		// Must precede the StoreData handling, because in BSMODE that handling moves marketSlider,
		// which only exists once customizeView has run.
		customizeView(OrderGOView, MODE);
		OrderGOView.requestLayout();
		OrderGOView.invalidate();

		if (StoreData != null) {
			int sl = StoreData.length;
			Logger.debug(">>>>>> StoreData <<<<<<");
			for(int i = 0 ; i < sl; i++)
			{
				Logger.debug(i + "==" + StoreData[i]);
			}

			// The prefilled market code is matched against TPP.getMARK() and selected on the
			// slider or the spinner.
			if (sl > GMARKID) {
				MARK = StoreData[GMARKID];
				String[] code_temp = TPP.getMARK();
				for (int i = 0; i < code_temp.length; i++) {
					if (code_temp[i].equals(MARK)) {
						if( MODE == BSMODE ) {
							marketSlider.setindex(i);
							Show_GO_Deal(marketSlider.getindex());
						}
						else GO_EXCHANGEKIND.setSelection(i);

					}
				}

			}
			if( sl > GSTOCKID ) {
				if (StoreData[GSTOCKID] != null) {
					idCode = StoreData[GSTOCKID];
				} else idCode = "";
			}

			if (sl > VOL)
				ET_VOL.setText(StoreData[VOL]);

			if (sl > BSMODE) {

				if (accInfo.getTPProdID().equals("CAP")) {
					// For CAP, currencies are saved after the order only when the prefill has
					// exactly four entries with side "B".
					if (sl == (BSMODE+1) && StoreData[BSMODE].equals("B") )
						SaveCurr = true;
					else
						SaveCurr = false;
				}

				// 非"B"或"S"時使用預設
				if (StoreData[BSMODE].equals("B"))
					( (RadioButton) OrderGOView.findViewById(R.id.RB_BUY))
							.setChecked(true);
				else if (StoreData[BSMODE].equals("S"))
					(  (RadioButton) OrderGOView.findViewById(R.id.RB_SELL))
							.setChecked(true);
				else
					SetupDefBS("0");

				// In BSMODE a prefilled sell locks the estimate currency spinner.
				if( MODE == BSMODE &&  StoreData[BSMODE].equals("S") )
				{
					SP_CURR_ESTIMATED.setEnabled(false);
				}
				StoreData[BSMODE] = "";
			}

			if (sl > CURRACC) {
				if (TPP.getCURRACC_SHOW() != null
						&& StoreData[CURRACC].length() > 0)
					SetCURRACC_StoreData(StoreData[CURRACC]);
				StoreData[CURRACC] = "";
			}
			if( sl > CURR && MODE == KGI_MODE ) {
				if (StoreData.length > CURR && StoreData[CURR] != null) {
					if (StoreData[CURR].equals("MUT"))
						((RadioButton) OrderGOView
								.findViewById(R.id.RB_MUT)).setChecked(true);
					else
						((RadioButton) OrderGOView.findViewById(R.id.RB_NT))
								.setChecked(true);
				}
			}


			// A prefilled stock code starts the item search immediately.
			if(!TextUtils.isEmpty(idCode))
			{
				((EditText) OrderGOView.findViewById(R.id.Order_Go_ItemEdit))
						.setText(idCode);
				handler.sendEmptyMessage(GET_GID);
			}

		}

		GO_EXCHANGEKIND.setOnItemSelectedListener(listenr_exchange);

		// The best bid/ask block is shown only when the current market's type flag in CommonInfo
		// is "1".
		if((isHKMark() && CommonInfo.HKType.equals("1")) ||
				(isUSMark() && CommonInfo.USType.equals("1")) ||
				(isCNMark() && CommonInfo.CNType.equals("1"))) {
			enableBestBidAskView = true;
		}
		else
			enableBestBidAskView = false;

		if (enableBestBidAskView) {
			OrderGOView.findViewById(R.id.order_best_bid_ask_layout).setVisibility(View.VISIBLE);
		} else {
			OrderGOView.findViewById(R.id.order_best_bid_ask_layout).setVisibility(View.GONE);
		}

		return OrderGOView;
	}

	/**
	 * Recomputes the estimated amount whenever the estimate currency changes.
	 */
	private AdapterView.OnItemSelectedListener listenr_estimated = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			SetupEstimatedText();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Recomputes the estimated amount after every price edit.
	 */
	private TextWatcher estimateWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			SetupEstimatedText();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/* 數量加上千分位, 上限9999999 */
	private TextWatcher volumeWatcher = new TextWatcher() {
		// Reformats the volume with grouping separators. The watcher removes itself before setText
		// so the change does not re-enter it. Values longer than 7 digits or above 9999999 are
		// capped, so "12345" becomes "12,345" and "123456789" becomes "9,999,999". The cursor
		// keeps its old index, clamped to the new length.
		@Override
		public void afterTextChanged(Editable s) {
			SetupEstimatedText();
			if (!TextUtils.isEmpty(s.toString())) {
				ET_VOL.removeTextChangedListener(this);
				DecimalFormat format = new DecimalFormat();
				format.setGroupingUsed(true);
				String vol = s.toString().replaceAll(",", "");
				String formatted = format.format(Double.parseDouble((vol.length() > 7 || Integer.parseInt(vol) > 9999999 ? "9999999" : vol)
						.replaceAll(",", "")));
				int selectionStart = ET_VOL.getSelectionStart();
				ET_VOL.setText(formatted);
				ET_VOL.setSelection(selectionStart > ET_VOL.length() ? ET_VOL.length() : selectionStart);
				ET_VOL.addTextChangedListener(this);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * BSMODE with an item only; selling hides the estimate. The gross amount is price × volume to
	 * 4 decimals plus getTotalTax. A foreign-currency account (外) shows it converted into the
	 * chosen currency, and a 台 account adds a second line converted to TWD and floored to whole
	 * units. For example, price 10 and volume 100 give 1000; a tax rate of 0.001 yields 1, raised
	 * to a minimum of 3, for a total of 1003.
	 */
	private void SetupEstimatedText()
	{
		if( MODE == BSMODE && GItem!=null )
		{
			//只有買才顯示預估, 賣不需要預估
			if( ((RadioGroup) OrderGOView.findViewById(R.id.RadioGroup01))
							.getCheckedRadioButtonId() == R.id.RB_BUY
			)
			{
				ShowEstimatedLayout(true);
			}
			else
			{
				ShowEstimatedLayout(false);
				return;
			}

			//目前估計交易價金
			StringBuffer temp1 = new StringBuffer();
			String ESTIMATED_CURR = curracc_list[currSlider.getindex()] ;
			String PRICE = ET_PRICE.getText().toString().trim();
			String VOL = ET_VOL.getText().toString().trim().replaceAll(",", "");
			{
				// Missing, "--" or empty price or volume leaves a blank line instead of an amount.
				if( GItem!=null && !PRICE.equals("") && !PRICE.equals("--") && !VOL.equals("")  )
				{
					//先算交易金額
					String totalAmound = TPUtil.Math_Mult(4, PRICE, VOL);
					//再加上稅金
					String tax = getTotalTax(4 , totalAmound, GItem.TAX_RATE, GItem.TAX_MIN);
					totalAmound = TPUtil.Math_Add( totalAmound, tax );

					if( ESTIMATED_CURR.contains("外") )
					{

						String fromCurrName = GItem.CURR;
						String fromCurrId = GItem.CURRID_USED[SP_CURR_ESTIMATED.getSelectedItemPosition()] ;


						String TransAmount = getTransPrice(6, fromCurrName, fromCurrId, totalAmound, false);
						temp1.append(fromCurrId).append(" ").append(TransAmount);
					}
					else {
						temp1.append(GItem.CURR);
						temp1.append(" ");
						temp1.append(TPUtil.formatStrFloat_Down(4 , totalAmound));
					}

				}
				else
				{
					temp1.append(" ");
					temp1.append("");
				}
			}
			TV_ESTIMATED1.setText(temp1.toString());

			StringBuffer temp2 = new StringBuffer();
			if( ESTIMATED_CURR.contains("台") )
			{
				if( GItem!=null && !PRICE.equals("") && !PRICE.equals("--") && !VOL.equals("")  )
				{
					//先算交易金額
					String totalAmound = TPUtil.Math_Mult(4, PRICE, VOL);
					//再加上稅金
					String tax = getTotalTax(4, totalAmound, GItem.TAX_RATE, GItem.TAX_MIN);
					totalAmound = TPUtil.Math_Add( totalAmound, tax );

					String fromCurrName = GItem.CURRID_USED[SP_CURR_ESTIMATED.getSelectedItemPosition()];
					String toCurrName = "TWD";

					String TransAmount = getTransPrice(6, fromCurrName, toCurrName, totalAmound, true);
					temp2.append(toCurrName);
					temp2.append(" ");
					temp2.append(TransAmount);
				}
				else
				{
					temp2.append(" ");
					temp2.append("");
				}
			}
			else
				temp2.append("");

			TV_ESTIMATED2.setText(temp2.toString());
		}
	}

	/**
	 * Returns the input unformatted when both currencies match. Otherwise it finds the first
	 * CURR_DATA entry containing "to,from,", strips that prefix to get the rate, and passes amount
	 * and rate to Math_Div_Zero. A rate of ".0325" becomes "0.0325", and 1003 then gives 30861
	 * when checkTwd floors to integers. With no matching entry the amount is only floored.
	 */
	private String getTransPrice(int PRICE_TYPE, String fromCurrName , String toCurrName, String startPrice, boolean checkTwd ) //checkTwd 為true時取整數
	{
		String outPrice = startPrice;

		if( fromCurrName.equals( toCurrName ) )
			return outPrice;

		String compare = toCurrName + "," + fromCurrName + ",";

		for (int i = 0; i < GItem.CURR_DATA.length; i++)
		{
			if (GItem.CURR_DATA[i].contains(compare)) {

				String result = GItem.CURR_DATA[i].replace(compare, "");
				//匯率可能為.05 要補0
				if (result.indexOf(".") == 0)
					result = "0" + result;
				outPrice = TPUtil.Math_Div_Zero(PRICE_TYPE, outPrice, result);
				break;
			}
		}

		//換算結果無條件捨去
		if( checkTwd )
			return TPUtil.formatStrFloat_Down( 0 , outPrice );
		else
			return TPUtil.formatStrFloat_Down( 4 , outPrice );
	}

	/**
	 * Returns the first position whose currency name contains ID, or -1 when there is no item, no
	 * name list or no match.
	 */
	private int getCurrIndex( String ID )
	{
		if( GItem != null && GItem.CURRNAME_USED != null )
		{
			int temp = 0;
			for(  ; temp < GItem.CURRNAME_USED.length ; temp++ )
			{
				if( GItem.CURRNAME_USED[temp].contains(ID) )
					return temp;
			}
		}

		return -1;
	}

	private AdapterView.OnItemSelectedListener listenr_exchange = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The current market is remembered when GO_SAVE_TEMP is on. Switching to a different
			// market (with MARK non-empty) clears the form, because the loaded item belongs to the
			// old market.
			int arg2_n = GO_EXCHANGEKIND.getSelectedItemPosition();

			if(accInfo.getGO_SAVE_TEMP())
				GO_Market_temp = arg2_n;

			String CURR = "--";
			if (TPP.getMARK_CURR() != null) {
				String[] CURR_SHOW_STR = TPParameters.getInstance()
						.getMARK_CURR();
				String[] CURR_STR = TPParameters.getInstance().getMARK();

				if( !MARK.equals(CURR_STR[arg2_n]) && !MARK.equals(""))
				{
					clearAllView();
				}

				MARK = CURR_STR[arg2_n];
				CURR = CURR_SHOW_STR[arg2_n];
			}

			// Outside KGI and BSMODE, the deduction currency resets to the market's own currency
			// with the other two slots at "--"; then any saved order is reloaded.
			if (TPP.getTCURR_SHOW() != null && MODE != KGI_MODE && MODE != BSMODE) {

				((TextView) OrderGOView.findViewById(R.id.TV_CURR1))
						.setText(CURR);

				((TextView) OrderGOView.findViewById(R.id.TV_CURR2))
						.setText("--");
				((TextView) OrderGOView.findViewById(R.id.TV_CURR3))
						.setText("--");

				checkMARKLIST();
			}

			//選擇美國市場時開啟AON與GTC
			if(MODE == SNP_MODE && MARK.equals("US")) {
				showLayoutAON(true);
				showLayoutGTC(true);
			} else {
				showLayoutAON(false);
				showLayoutGTC(false);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private AdapterView.OnItemSelectedListener listenr_curracc_select = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
								   long arg3) {
			// Only attached when GO_SAVE_TEMP is on, so the remembered account survives into the
			// next instance.
			GO_CURRACC_temp = GO_CURRACC.getSelectedItemPosition();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private View.OnClickListener btn_option1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The query function code depends on the mode, and action records which query was
			// requested.
			String TelegramFunc = "@V1";
			if (MODE == SNP_MODE) {
				TelegramFunc = "@W993119";
			}
			action = ACTION_QRYBALANCE;
			TradeUtility.getInstance().changeAccountsDetail(activity,
					TelegramFunc, function);

		}
	};

	private View.OnClickListener btn_option2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String TelegramFunc = "@V2";
			if (MODE == SNP_MODE) {
				TelegramFunc = "@W993003";
			}
			action = ACTION_QRYSTOCK;
			TradeUtility.getInstance().changeAccountsDetail(activity,
					TelegramFunc, function);

		}
	};

	private RadioGroup.OnCheckedChangeListener rg_CURR = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};

	/**
	 * Buy paints the buy background, enables the currency setup button, sets SaveCurr and reloads
	 * the saved currencies. In BSMODE it also locks the estimate currency to its first entry for 台
	 * accounts and refreshes the estimate. Sell paints the sell background, restores MARK, resets
	 * the currency display to the market's own and disables the setup button.
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == R.id.RB_BUY)
			{
				OrderGOView.setBackgroundColor(0xfffee2e3);
				if (BTN_SETCURR != null) {
					BTN_SETCURR.setEnabled(true);
					SaveCurr = true;
					checkMARKLIST();
				}
				if( MODE == BSMODE && GItem!=null )
				{
					ShowEstimatedLayout(true);
					if( curracc_list[currSlider.getindex()].contains("台") ){

						SP_CURR_ESTIMATED.setSelection(0);
						SP_CURR_ESTIMATED.setEnabled(false)	;
					}
					else
					{
						SP_CURR_ESTIMATED.setEnabled(true)	;

					}

					SetupEstimatedText();
				}
			}
			else if (checkedId == R.id.RB_SELL)
			{
				OrderGOView.setBackgroundColor(0xffe3ffd2);
				String SHOW_CURR = "--";
				int arg2_n =  GO_EXCHANGEKIND.getSelectedItemPosition();
				if (TPP.getMARK_CURR() != null) {
					String[] CURR_SHOW_STR = TPParameters.getInstance()
							.getMARK_CURR();
					String[] CURR_STR = TPParameters.getInstance()
							.getMARK();

					// A prefilled market code takes priority over the spinner when restoring MARK
					// on sell.
					if (StoreData != null && !StoreData[0].equals("")) {
						MARK = StoreData[0];
					} else
						MARK = CURR_STR[arg2_n];
					SHOW_CURR = CURR_SHOW_STR[arg2_n];
				}
				if (TPP.getTCURR_SHOW() != null && MODE != KGI_MODE && MODE != BSMODE) {

					((TextView) OrderGOView.findViewById(R.id.TV_CURR1)).setText(SHOW_CURR);

					((TextView) OrderGOView.findViewById(R.id.TV_CURR2)).setText("--");
					((TextView) OrderGOView.findViewById(R.id.TV_CURR3)).setText("--");

					BTN_SETCURR.setEnabled(false);
				}

				if( MODE == BSMODE && GItem!=null )
				{
					ShowEstimatedLayout(false);
					SP_CURR_ESTIMATED.setSelection(0);
					SP_CURR_ESTIMATED.setEnabled(false)	;
				}
			}
		}
	};

	/**
	 * Opens a three-slot editor preloaded from CURR1..3, where "--" shows as empty. Picking from
	 * the spinner fills the first empty slot. Each clear button removes its slot and shifts the
	 * later ones up, so clearing slot 1 of USD, HKD, JPY leaves HKD, JPY and an empty third slot.
	 */
	private View.OnClickListener btn_setup_curr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			accpet = false;

			View setupView;
			if (isPad())
				setupView = localInflater.inflate(R.layout.pad_order_go_setupcurr, null);
			else
				setupView = localInflater.inflate(R.layout.order_go_setupcurr, null);

			SP_CURR = ((Spinner) setupView.findViewById(R.id.SP_CURR));
			ArrayAdapter<String> adapter = setupAdapter(curr_list);
			SP_CURR.setAdapter(adapter);
			SP_CURR.setFocusable(false);
			SP_CURR.setOnItemSelectedListener(listenr_curr_select);

			ETC1 = (EditText) setupView.findViewById(R.id.ET_CURR1);
			if (!CURR1_SHOW.getText().toString().equals("--"))
				ETC1.setText(CURR1_SHOW.getText().toString());

			ETC2 = (EditText) setupView.findViewById(R.id.ET_CURR2);
			if (!CURR2_SHOW.getText().toString().equals("--"))
				ETC2.setText(CURR2_SHOW.getText().toString());
			else
				ETC2.setText("");

			ETC3 = (EditText) setupView.findViewById(R.id.ET_CURR3);
			if (!CURR3_SHOW.getText().toString().equals("--"))
				ETC3.setText(CURR3_SHOW.getText().toString());
			else
				ETC3.setText("");

			((Button) setupView.findViewById(R.id.B_CURR1))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ETC1.setText("");
							if (!ETC2.getText().toString().equals("")) {
								ETC1.setText(ETC2.getText().toString());
								ETC2.setText("");

								if (!ETC3.getText().toString().equals("")) {
									ETC2.setText(ETC3.getText().toString());
									ETC3.setText("");
								}
							} else if (!ETC3.getText().toString().equals("")) {
								ETC1.setText(ETC3.getText().toString());
								ETC3.setText("");
							}
						}
					});
			((Button) setupView.findViewById(R.id.B_CURR2))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ETC2.setText("");
							if (!ETC3.equals(""))
								ETC2.setText(ETC3.getText().toString());
							ETC3.setText("");
						}
					});

			((Button) setupView.findViewById(R.id.B_CURR3))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ETC3.setText("");
						}
					});

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle( ACCInfo.getMessage("ORDER_GO_SETUPCURR_TITLE") )
					.setView(setupView)
					.setPositiveButton("關　閉",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Slot 1 is copied back only when non-empty. Slots 2 and 3 are
									// copied even when empty, and checkTradeData skips "" the same
									// way as "--".
									if (ETC1.getText().toString().length() > 0)
										CURR1_SHOW.setText(ETC1.getText().toString());
									CURR2_SHOW.setText(ETC2.getText().toString());
									CURR3_SHOW.setText(ETC3.getText().toString());

									dialog.dismiss();
								}
							}).show();
		}
	};

	private AdapterView.OnItemSelectedListener listenr_curr_select = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The first call after the dialog opens only arms accpet. Later picks fill the first
			// empty slot, and a currency already in an earlier slot raises GO_CURRSET_ERROR
			// instead.
			if (accpet) {
				int n = SP_CURR.getSelectedItemPosition();
				if (ETC1.getText().toString().length() == 0) {
					ETC1.setText(curr_list[n]);
				} else if (ETC2.getText().toString().length() == 0) {
					if (curr_list[n].equals(ETC1.getText().toString())) {
						showSimpleAlertDialog(ACCInfo.getMessage("GO_CURRSET_ERROR"));
					} else
						ETC2.setText(curr_list[n]);
				}
				else if (ETC3.getText().toString().length() == 0)
				{
					if (curr_list[n].equals(ETC1.getText().toString())) {
						showSimpleAlertDialog( ACCInfo.getMessage("GO_CURRSET_ERROR") );
					} else if (curr_list[n].equals(ETC2.getText().toString())) {
						showSimpleAlertDialog( ACCInfo.getMessage("GO_CURRSET_ERROR") );
					} else
						ETC3.setText(curr_list[n]);
				}
			} else
				accpet = true;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private View.OnClickListener btn_search= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener btn_cancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The pending code search is dropped before leaving, so a focus change during exit
			// does not query.
			pendingSearch = false;
			activity.onBackPressed();
		}
	};

	/**
	 * If the soft keyboard is active, it is hidden and the user is asked to press again. Otherwise
	 * isOrdering is raised before validation and cleared on any failure. checkTradeData can also
	 * clear it when signing fails, which stops the flow. The rest builds a mode-specific summary
	 * in checkView, removes that layout's own button row because the AlertDialog supplies buttons,
	 * and continues to the limit check or Order_Comfirm.
	 */
	private View.OnClickListener btn_comfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive(v)) {
				showSimpleAlertDialog("請再次執行動作!\n程式關閉虛擬鍵盤,避免系統錯誤");
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return;
			}
			if (!isOrdering) {
				isOrdering = true;
				if (!checkInput()) {
					isOrdering = false;
					return;
				}
				tradeInfo = checkTradeData();
				// 憑證簽章失敗時不繼續
				if (!isOrdering)
					return;

				checkView = localInflater.inflate(R.layout.accounts_check, null);
				// CAP tints the summary with the side's background colour and uses black text.
				if (accInfo.getTPProdID().equals("CAP")) {
					if (tradeInfo.getBS().trim().equals("B"))
						checkView.setBackgroundColor(0xfffee2e3);
					else if (tradeInfo.getBS().trim().equals("S"))
						checkView.setBackgroundColor(0xffe3ffd2);
					((TextView) checkView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
				}
				if (MODE == KGI_MODE) {
					if (((RadioButton) OrderGOView.findViewById(R.id.RB_NT)).isChecked())
						tradeInfo.setText_TCURR(((RadioButton) OrderGOView.findViewById(R.id.RB_NT)).getText().toString());
					else if (((RadioButton) OrderGOView.findViewById(R.id.RB_MUT)).isChecked())
						tradeInfo.setText_TCURR(((RadioButton) OrderGOView.findViewById(R.id.RB_MUT)).getText().toString());
				} else if (MODE == BSMODE) {
					tradeInfo.setText_TCURR(SP_CURR_ESTIMATED.getSelectedItem().toString());
				}

				String header = "帳號：" + tradeInfo.getText_Account() + "\n市場：" + exname + "\n";
				if (TPP.getCURRACC_SHOW() != null)
					header = header + "專戶別：" + currname + "\n";

				DecimalFormat format = new DecimalFormat();
				format.setGroupingUsed(true);
				String content;
				if (MODE == KGI_MODE) {
					content = header + "商品：" + tradeInfo.getText_Stock()
							+ "\n買賣：" + tradeInfo.getText_BS()
							+ "\n幣別：" + tradeInfo.getText_TCURR()
							+ "\n價格：" + tradeInfo.getText_Price()
							+ "\n數量：" + format.format(Double.parseDouble(tradeInfo.getText_Vol())) + "股";
				} else if (MODE == BSMODE) {
					content = new StringBuffer()
							.append("帳號：" + tradeInfo.getText_Account() + "\n")
							.append("買賣：" + tradeInfo.getText_BS() + "\n")
							.append("市場：" + exname + "\n")
							.append("股名：" + tradeInfo.getStockID() + " " + tradeInfo.getText_Stock() + "\n")
							.append("價格：" + TPP.getMARK_CURR()[marketSlider.getindex()] + " " + tradeInfo.getText_Price() + "\n")
							.append("股數：" + format.format(Double.parseDouble(tradeInfo.getText_Vol())) + "股\n")
							.append("幣別：" + tradeInfo.getTCURR() + " " + tradeInfo.getText_TCURR() + "\n")
							.toString();
				} else if (MODE == SUN_MODE) {
					content = header + "代碼：" + tradeInfo.getStockID()
							+ "\n商品：" + tradeInfo.getText_Stock()
							+ "\n買賣：" + tradeInfo.getText_BS()
							+ "\n價格：" + tradeInfo.getText_Price()
							+ "\n股數：" + format.format(Double.parseDouble(tradeInfo.getText_Vol())) + "股";
				} else if (MODE == HNS_MODE) {
					content = new StringBuffer()
							.append("帳號：" + tradeInfo.getText_Account() + "\n")
							.append("買賣：" + tradeInfo.getText_BS() + "\n")
							.append("市場：" + exname + "\n")
							.append("商品：" + tradeInfo.getStockID() + " " + tradeInfo.getText_Stock() + "\n")
							.append("價格：" + tradeInfo.getText_Price() + "\n")
							.append("股數：" + format.format(Double.parseDouble(tradeInfo.getText_Vol())) + "股\n")
							.append("幣別：" + GItem.CURR_SHOW + "\n")
							.append("價金：" + String.valueOf(Float.parseFloat(tradeInfo.getText_Price())
									* Integer.parseInt(tradeInfo.getText_Vol())) + "\n")
							.toString();
				} else {
					content = header + "商品：" + tradeInfo.getText_Stock()
							+ "\n買賣：" + tradeInfo.getText_BS()
							+ "\n價格：" + tradeInfo.getText_Price()
							+ "\n股數：" + format.format(Double.parseDouble(tradeInfo.getText_Vol())) + "股";
					if (accInfo.getTPProdID().equals("CAP")) {
						StringBuffer currs = new StringBuffer();
						if (!CURR1_SHOW.getText().toString().equals("--")
								&& !CURR1_SHOW.getText().toString().equals(""))
							currs.append("1." + CURR1_SHOW.getText().toString() + " ");
						if (!CURR2_SHOW.getText().toString().equals("--")
								&& !CURR2_SHOW.getText().toString().equals(""))
							currs.append("2." + CURR2_SHOW.getText().toString() + " ");
						if (!CURR3_SHOW.getText().toString().equals("--")
								&& !CURR3_SHOW.getText().toString().equals(""))
							currs.append("3." + CURR3_SHOW.getText().toString() + " ");
						content = content + "\n扣款幣別：" + currs.toString();
					}
				}
				// SNP summaries state AON or ANY, plus the GTC end date when GTC is "Y".
				if (accInfo.getTPProdID().equals("SNP") && enableAONMode) {
					content = new StringBuilder().append(content).append("\n類別：")
							.append(isAON ? "限定整筆成交(AON)" : "接受部分成交(ANY)").toString();
					if (tradeInfo.getGTC() != null && tradeInfo.getGTC().equals("Y"))
						content = content + "\nGTC長效單截止日：" + tradeInfo.getGTCDATE();
				}
				((TextView) checkView.findViewById(R.id.TV_Data)).setText(content);
				if (isPad()) {
					((TextView) checkView.findViewById(R.id.TV_Data))
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
				}
				LinearLayout buttonLayout = (LinearLayout) checkView.findViewById(R.id.LinearLayout02);
				((ViewGroup) buttonLayout.getParent()).removeView(buttonLayout);
				// KGI orders whose amount reaches GItem.LIMIT get the currency limit prompt first.
				if (MODE == KGI_MODE && CheckLimit())
					ShowCurrLimit();
				else
					Order_Comfirm();
			} else {
				showToast(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
			}
		}
	};

	private View.OnClickListener listen_gtc_date = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nowYear;
			int nowMonth;
			int nowDay;

			// SNP always opens the picker six months ahead of now; other products reuse the last
			// picked date.
			if(accInfo.getTPProdID().equals("SNP")) {
				GTCcalendar = Calendar.getInstance();
				GTCcalendar.add(Calendar.MONTH, 6);
			}

			nowYear = GTCcalendar.get(Calendar.YEAR);
			nowMonth = GTCcalendar.get(Calendar.MONTH);
			nowDay = GTCcalendar.get(Calendar.DAY_OF_MONTH);
			new DratetoCustomDatePickerDialog(activity, new DratetoCustomDatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth) {
					//monthOfYear為0表示一月
					TextView gtcdate = (TextView) OrderGOView.findViewById(R.id.tv_gtcdate);
					SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd");
					GTCcalendar.set(year, monthOfYear, dayOfMonth);
					simpleDate.format(GTCcalendar.getTime());

					Calendar current = Calendar.getInstance();
					//與今天相差的天數
					long days = (GTCcalendar.getTime().getTime() - current.getTime().getTime()) / 86400000L;
					String show_Date = simpleDate.format(GTCcalendar.getTime());

					//超過180天或早於今天則改為今天
					if (days > 180 || days < 0)
					{
						showToast(ACCInfo.getMessage("GO_GTC_DATE_LIMIT_MSG"));
						show_Date = simpleDate.format(current.getTime());
					}
					gtcdate.setText(show_Date);
				}

			}, nowYear, nowMonth, nowDay).show();
		}
	};

	private View.OnClickListener listen_next = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Advances the market slider and refreshes the form for the new market.
			marketSlider.Next();
			Market_Slide();
		}

	};

	private View.OnClickListener listen_previous = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			marketSlider.Previous();
			Market_Slide();

		}
	};

	private View.OnClickListener listen_next2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Advances the currency-account slider, then refreshes the estimate and the currency
			// lock.
			currSlider.Next();
			Curr_Slide();
		}

	};

	private View.OnClickListener listen_previous2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			currSlider.Previous();
			Curr_Slide();

		}
	};

	private View.OnClickListener listen_yclose = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Copies the previous close into the price field, except "0", and updates the tick
			// label for that price.
			if (GItem != null && !GItem.YCLOSE.equals("0")) {
				ET_PRICE.setText(GItem.YCLOSE);

				if (GItem.hasTickInfo()) {
					changeTickValue();

				}
			}
		}
	};

	private View.OnClickListener listen_nowprice = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Copies the current price into the price field when present and updates the tick
			// label.
			if (GItem != null && !GItem.PRICE.equals("")) {
				ET_PRICE.setText(GItem.PRICE);

				if (GItem.hasTickInfo()) {
					changeTickValue();

				}
			}
		}
	};

	private View.OnClickListener price_touch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Used on live quote fields; "--" and empty placeholders are ignored.
			String price = ( (TextView) v ).getText().toString().trim();
			if( price.equals("") || price.equals("--") )
				return ;

			ET_PRICE.setText(price);
		}
	};

	private TextWatcher listen_price_text = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Recomputes the tick label on every price edit while an item is loaded. Exceptions
			// are printed and swallowed, so typing is never interrupted.
			if (GItem != null) {
				try {
					if (GItem.hasTickInfo()) {
						changeTickValue();

					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	};

	private View.OnClickListener listen_decrease = new View.OnClickListener() {

		@Override
		public void onClick(View KK) {
			// Without an item the step is 1 with a floor of 1; with an item both step and floor
			// are TRADEUNIT. An empty field becomes the floor, and unparseable text counts as 0.
			// With TRADEUNIT 100, "1,000" becomes 900 and "100" stays 100.
			if (ET_VOL.getText() != null)
			{
				if (GItem == null)
				{
					if (ET_VOL.getText().toString()
								.trim().equals("")) {
						ET_VOL.setText("1");
					} else {
						int sss = 0;
						try {
							sss = Integer.parseInt(ET_VOL.getText().toString()
									.replaceAll(",", ""));
						} catch (NumberFormatException e) {
						}

						if (sss > 1) {
							sss--;
							ET_VOL.setText(sss + "");
						} else {
							ET_VOL.setText("1");
						}
					}

				}
				else {
					if (ET_VOL.getText().toString()
							.trim().equals("")) {
						ET_VOL.setText(GItem.TRADEUNIT);
					} else {
						int sss = 0;
						try {
							sss = Integer.parseInt(ET_VOL.getText().toString()
									.replaceAll(",", ""));
						} catch (NumberFormatException e) {
						}

							if (sss > (Integer.parseInt(GItem.TRADEUNIT))) {
								sss -= (Integer.parseInt(GItem.TRADEUNIT));
								ET_VOL.setText(sss + "");
							} else {
								ET_VOL.setText(GItem.TRADEUNIT);
							}
					}
				}
			}

		}

	};

	private View.OnClickListener listen_decrease_price = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String PRICE_temp = ET_PRICE.getText().toString()
					.trim();
			String JPOS = "0.01";

			// Without an item, or with an empty field, it only subtracts 0.01 from a non-empty
			// price.
			if (PRICE_temp.equals("") || GItem == null) {
				if (!PRICE_temp.equals(""))
					ET_PRICE.setText(TPUtil.Math_Sub(PRICE_temp,"0.01"));

				return;
			}

			float f = TPUtil.formatStrFloat(PRICE_temp);
			//價格為負時不允許再減
			if(f >= 0.01)
			{
				if (GItem != null) {
					PRICE_temp = TPUtil.Math_Sub(PRICE_temp,
							getTick(PRICE_temp, GItem));
					JPOS = getTick(PRICE_temp, GItem);
				}
				else
					PRICE_temp = TPUtil.Math_Sub(PRICE_temp,"0.01");
			}
			else if (f > 0)
				PRICE_temp = TPUtil.Math_Sub(PRICE_temp,"0.01");
			else
			{
				return ;
			}
			((TextView) OrderGOView .findViewById(R.id.TV_Jpos))
					.setText(JPOS);

			ET_PRICE.setText(PRICE_temp);

		}

	};

	private View.OnClickListener listen_increase = new View.OnClickListener() {

		@Override
		public void onClick(View KK) {
			// Mirrors listen_decrease: a value below the floor jumps to the floor (1 or
			// TRADEUNIT), otherwise the step is added. With TRADEUNIT 100, "50" becomes 100 and
			// "1,000" becomes 1100.
			if (ET_VOL.getText() != null)
			{

				if (GItem == null) {
					if (TextUtils.isEmpty(ET_VOL.getText()
							.toString().trim())) {
						ET_VOL.setText("1");
					} else {
						int sss = 0;
						try {
							sss = Integer.parseInt(ET_VOL.getText().toString()
									.replaceAll(",", ""));
						} catch (NumberFormatException e) {
						}

						if (sss < 1) {
							ET_VOL.setText("1");
						} else {
							sss ++;
							ET_VOL.setText(sss + "");
						}
					}
				}
				else {
					if (TextUtils.isEmpty(ET_VOL.getText()
							.toString().trim())) {
						ET_VOL.setText(GItem.TRADEUNIT);
					} else {
						int sss = 0;
						try {
							sss = Integer.parseInt(ET_VOL.getText().toString()
									.replaceAll(",", ""));
						} catch (NumberFormatException e) {
						}

							if (sss < (Integer.parseInt(GItem.TRADEUNIT))) {
								ET_VOL.setText(GItem.TRADEUNIT);
							} else {
								sss += (Integer.parseInt(GItem.TRADEUNIT));
								ET_VOL.setText(sss + "");
							}
					}
				}
			}

		}

	};

	private View.OnClickListener listen_increase_price = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String price = ET_PRICE.getText().toString()
					.trim();
			String JPOS = "0";

			// Without an item, adds 0.01 to a non-empty price. With an item, negative prices are
			// refused; otherwise the tick for the current price is added and the label shows the
			// tick at the new price.
			if (price.equals("") || GItem == null) {
				if (!price.equals(""))
					ET_PRICE.setText(TPUtil.Math_Add(price,"0.01"));
			} else {
				if (!(TPUtil.formatStrFloat(price) >= 0))
					return;

				price = TPUtil.Math_Add(price,
						getTick(price, GItem));
				JPOS = getTick(price, GItem);

				((TextView) OrderGOView.findViewById(R.id.TV_Jpos))
						.setText(JPOS);

				ET_PRICE.setText(price);
			}

		}
	};

	/**
	 * Posted to the UI thread, so it can be called from network callbacks. An existing toast is
	 * retargeted to the new text instead of creating another.
	 */
	private void showToast(final String paramString) {
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (GOOrder.this.toast == null)
				{

					toast = Toast.makeText(activity, paramString, Toast.LENGTH_SHORT);

				}
				else
				{
					GOOrder.this.toast.setText(paramString);
				}

				GOOrder.this.toast.show();
			}
		});
	}

	/**
	 * Builds the dialog on the UI thread, so it can be called from any thread.
	 */
	private void showSimpleAlertDialog(final String message) {
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DialogUtility.showSimpleAlertDialog(activity, message).show();
			}
		});
	}

	@Override
	public void callbackTimeout() {
		// A timeout ends the progress dialog and releases the order flags so the user can retry.
		stopProgressDialog();
		clearflag();
		showSimpleAlertDialog("伺服器回應逾時,請重新確認您設定的股票。");
	}

	/**
	 * Gateway and peter codes of 0 mean success. W6600 is an item reply, checked against
	 * ServerCHKCODE when both codes are non-empty. Any other W reply answers an order: it shows a
	 * message, saves currencies, drops StoreData and may clear the form. Everything else is parsed
	 * as a quote. A non-zero peter code drops GItem and re-initialises the form through GET_STOCK.
	 */
	@Override
	public void callback(TelegramData td) {
		stopProgressDialog();
		TPParse mPs = new TPParse();
		TPTelegramData Tpd = mPs.parseTelegram(activity, td);

		if (td.gatewayCode == 0) {

			if(td.peterCode == 0)
			{
				if(Tpd.parse_funcID.equals("W6600")){
					if( !TextUtils.isEmpty(Tpd.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) )
					{
						// A check-code mismatch clears the stored code and shows the error dialog
						// via message 15 instead of loading the item.
						if( Tpd.checkCode.equals(accInfo.ServerCHKCODE) == false  )
						{
							accInfo.ServerCHKCODE = "";
							handler.sendEmptyMessage(15);
							return ;
						}
					}

					GItem = new GOItem();
					GItem = Tpd.goitem;

					GO_handler.sendEmptyMessage(CALLBACK);
				}
				else if( Tpd.parse_funcID.startsWith("W") ) {
					AccountsObject obj = (AccountsObject) Tpd.tp;

					isOrdering = false;
					isComfirm = false;

					// Message priority: the telegram message, then the object's MSG, then HTML
					// shown in a dialog, then the generic O_DONE.
					if (td.message != null) {
						showSimpleAlertDialog(td.message);
					} else if (obj.getMSG() != null) {
						showSimpleAlertDialog(obj.getMSG());

					} else if (!TextUtils.isEmpty(obj.getHTML())) {

						handler.sendMessage(handler.obtainMessage(SHOW_HTML_DIALOG, obj.getHTML()));

					} else {
						showSimpleAlertDialog(ACCInfo
								.getMessage("O_DONE"));
					}

					// The deduction currency order is saved under product + market + "CURRSET"
					// only when the form was not prefilled (or SaveCurr allows it) and the setup
					// button is enabled, which is true on buy.
					if (StoreData == null || (StoreData != null && SaveCurr)) {
						if (BTN_SETCURR != null && BTN_SETCURR.isEnabled()) {
							String KK = tradeInfo.getMARK();
							IOUtility.saveFile(activity, accInfo.getTPProdID() + KK
									+ "CURRSET", IOUtility.readBytes(TCURR_VALUE));
						}
					}
					StoreData = null;

					if (orderBox.isEnableOrderBox())// Order Clear Setup
					{
						if (orderBox.getClearStatu())
							handler.sendEmptyMessage(CLEAR_DATA);
					} else
						handler.sendEmptyMessage(CLEAR_DATA);
				}
				else
				{
					// The content is copied before parsing; only the first parsed item is kept as
					// the live quote, and an empty result clears the quote fields.
					STKItemArray itemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
					if(itemArray != null && itemArray.list.size() > 0) {
						mGoStkItem = itemArray.list.get(0);
						GO_handler.sendEmptyMessage(SHOW_DRATETO_QUOTE);
					}
					else
					{
						GO_handler.sendEmptyMessage(CLEAR_QUOTE);
					}
				}
			}
			else
			{
				GItem = null;
				showSimpleAlertDialog(td.message);
				handler.sendEmptyMessage(GET_STOCK);

				isOrdering = false;
				isComfirm = false;
			}

		}
		else
		{
			showSimpleAlertDialog(td.message);
		}

	}

	/**
	 * Every message first dismisses the progress dialog. CALLBACK draws a freshly loaded GItem,
	 * SHOW_DRATETO_QUOTE draws the live quote and the best bid/ask list, and CLEAR_QUOTE blanks
	 * both.
	 */
	private Handler GO_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopProgressDialog();

			switch (msg.what) {
				case CALLBACK:
					if (GItem != null) {

						if(GItem.GSTOCKID!=null)
							((EditText) (OrderGOView.findViewById(R.id.Order_Go_ItemEdit))).setText(GItem.GSTOCKID);

						((TextView) (OrderGOView.findViewById(R.id.GO_ItemName))).setText(GItem.GSTOCKNAME);

						((TextView) OrderGOView.findViewById(R.id.TV_Tradeunit))
								.setText(GItem.TRADEUNIT);

						// A prefilled volume wins once and is then blanked. Otherwise the trade
						// unit is used, replaced by the order box's default volume when enabled.
						if( StoreData != null && !StoreData[VOL].equals("") )
						{
							ET_VOL.setText(StoreData[VOL]);
							StoreData[VOL] = "";
						}
						else {
							ET_VOL.setText(GItem.TRADEUNIT);
							if (orderBox.isEnableGoDefaultVol())
								ET_VOL.setText(orderBox.getGODefaultVol());
						}

						// Price setup order: the item's price or close first, then the tick label
						// from the tick table or JPOS, and with neither the price is cleared.
						setInputEditorPrice();
						if (GItem.hasTickInfo()) {
							changeTickValue();

						} else if (!GItem.JPOS.equals("")) {
							((TextView) OrderGOView.findViewById(R.id.TV_Jpos))
									.setText(GItem.JPOS);
						} else {
							ET_PRICE.setText("");
						}

						ET_PRICE.addTextChangedListener(listen_price_text);

						//有報價代碼且該市場開啟報價時顯示即時報價
						boolean showDratetoView = !TextUtils.isEmpty(GItem.dratetoQuoteID);
						if (showDratetoView) {
							if (isHKMark()) {
								showDratetoView = !CommonInfo.HKType.equalsIgnoreCase("0");
							} else if (isUSMark()) {
								showDratetoView = !CommonInfo.USType.equalsIgnoreCase("0");
							} else if (isCNMark()) {
								showDratetoView = !CommonInfo.CNType.equalsIgnoreCase("0");
							} else {
								showDratetoView = false;
							}
						}

						if (showDratetoView)
						{
							setPriceDisplayMode2(showDratetoView);
							getDratetoQuoteData(GItem.dratetoQuoteID);

						} else {
							setupCurrentPrice(GItem, OrderGOView);
							setupYCloseView(GItem, MODE, (ViewGroup) OrderGOView);
						}

						// BSMODE rebinds the estimate spinner to this item's currency names; HNS
						// shows the item's currency text.
						if (MODE == BSMODE) {

							ArrayAdapter<String> mAdapterCURR = setupAdapter(GItem.CURRNAME_USED);
							SP_CURR_ESTIMATED.setAdapter(mAdapterCURR);
						} else if (MODE == HNS_MODE) {
							((TextView) OrderGOView.findViewById(R.id.CURR_Text)) .setText(GItem.CURR_SHOW);
						}


						SetCurrSelect();
						// Runs last so the item's allowed sides (TTYPE) override any side chosen
						// earlier.
						setupBSByTType();
					}
					break;
				case SHOW_DRATETO_QUOTE:
					if(mGoStkItem != null){
						setPrice(mGoStkItem);
						if (enableBestBidAskView) {
							OrderBestBidAskView LV = (OrderBestBidAskView) OrderGOView.findViewById(R.id.order_best_bid_ask_layout);
							LV.setOnHeaderClickListener(GOOrder.this);
							OrderBidAskAdapter adapter = LV.getAdapter();
							// The adapter is created on the first quote and reused afterwards. The
							// post runs CLEAR_ORDER_PUSH after the list has handled the update.
							if (adapter == null) {
								adapter = new OrderBidAskAdapter(getActivity(), mGoStkItem);
								LV.setAdapter(adapter);
								adapter.setOnPriceClickListener(GOOrder.this);
							} else {
								adapter.setSTKItem(mGoStkItem);
							}
							adapter.notifyDataSetChanged();

							LV.post(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
								}
							});
						}
					}
					break;
				case CLEAR_QUOTE:
					// Clears the quote fields. With the best bid/ask block shown, it also empties
					// the list and removes this fragment as a push observer.
					resetDratetoQuotePriceInfo();
					if (enableBestBidAskView)
					{
						OrderBestBidAskView LV = (OrderBestBidAskView) OrderGOView.findViewById(R.id.order_best_bid_ask_layout);
						if (LV.getAdapter() != null) {
							LV.getAdapter().setSTKItem(null);
							LV.getAdapter().notifyDataSetChanged();
						}

						handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
					}

					break;
			}
		}

	};

	/**
	 * Colours the price against the previous close: above is red, below dark green, equal orange.
	 * For example, close "10" and price "10.5" give red. An unparseable close stays 0, so any
	 * positive price turns red. An empty or "0" price shows " -- " in orange and sets no click
	 * listener.
	 */
	private void setupPriceTextAndColor(String yClose, String price, TextView textView)
	{
		float fyClose = 0;
		if(yClose != null && !yClose.equals("") && !yClose.equals("0")) {
			try {
				fyClose = Float.parseFloat(yClose);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		float fprice = 0f;
		if (price != null && !price.equals("") && !price.equals("0")) {
			try {
				fprice = Float.parseFloat(price);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fyClose < fprice) {
				textView.setTextColor(Color.RED);
			} else if (fyClose > fprice) {
				textView.setTextColor(Color.rgb(0, 100, 0));
			} else {
				textView.setTextColor(Color.rgb(255, 165, 0));
			}
			textView.setText(price);
			textView.setOnClickListener(price_touch);
		}
		else
		{
			textView.setTextColor(Color.rgb(255, 165, 0));
			textView.setText(" -- ");
		}
	}

	private void showCurrentQuoteInfo(STKItem mStkItem)
	{
		// Builds hh:mm:ss from the quote. A missing part throws during concat and the time is left
		// blank.
		String time = "";
		try {
			time = mStkItem.hour.concat(":").
					concat(mStkItem.minute).
					concat(":").
					concat(mStkItem.second);
		} catch (Exception e) {
			e.printStackTrace();
			time = "";
		}
		((TextView) (OrderGOView.findViewById(R.id.TV_Time)))
				.setTextColor(Color.BLUE);
		((TextView) (OrderGOView.findViewById(R.id.TV_Time)))
				.setText(time);

		setupPriceTextAndColor(mStkItem.yClose, mStkItem.deal, (TextView) OrderGOView.findViewById(R.id.TV_PriceDeal));
		setupPriceTextAndColor(mStkItem.yClose, mStkItem.buy, (TextView) OrderGOView.findViewById(R.id.TV_PriceBuy));
		setupPriceTextAndColor(mStkItem.yClose, mStkItem.sell, (TextView) OrderGOView.findViewById(R.id.TV_PriceSell));
	}

	/**
	 * Returns "" when the current-price view is not shown. An empty item price hides the row. An
	 * all-zero price such as "0.000" displays "--"; any other price is floored to 4 decimals.
	 */
	private String setupCurrentPrice(GOItem path_goitem, View v){
		TextView TV_NOWPRICE = (TextView) v.findViewById(R.id.TV_NOWPRICE);
		if(TV_NOWPRICE.isShown() == false)
			return "";
		if( TextUtils.isEmpty(path_goitem.PRICE) )
		{
			v.findViewById(R.id.TV_NOWPRICE_TEXT).setVisibility(View.GONE);
			v.findViewById(R.id.TV_NOWPRICE).setVisibility(View.GONE);
			return "";
		}

		v.findViewById(R.id.TV_NOWPRICE_TEXT).setVisibility(View.VISIBLE);
		v.findViewById(R.id.TV_NOWPRICE).setVisibility(View.VISIBLE);

		String PRICE = path_goitem.PRICE.matches("^[0]+(\\.[0]+)?$") ? "--" : TPUtil.formatStrFloat_Down(4 , path_goitem.PRICE);

		if(TV_NOWPRICE != null){
			TV_NOWPRICE.setText(PRICE);
		}
		return PRICE;
	}

	private void setupYCloseView(GOItem item, int MODE, ViewGroup view)
	{
		// A "0" or empty close shows the GO_NO_YCLOSE message. An 8-character item date is
		// reformatted from yyyyMMdd with slashes for the modes that show the close date.
		String YCLOSE_PRICE = TPUtil.formatStrFloat_Down(4,item.YCLOSE);
		if (item.YCLOSE.equals("0") || item.YCLOSE.equals(""))
			YCLOSE_PRICE = ACCInfo.getMessage("GO_NO_YCLOSE");
		if( showYCloseDate(MODE) )
		{
			if (item.DATE != null && !item.DATE.equals("") ) {
				String show_Date = item.DATE;
				if (show_Date.length() == 8)
					show_Date = item.DATE.substring(0, 4) + "/" + item.DATE.substring(4, 6) + "/" + item.DATE.substring(6, 8);

				((TextView) view.findViewById(R.id.TV_YCLOSE_TEXT)).setText(show_Date + "收盤價：");
			}
		}

		((TextView) view.findViewById(R.id.TV_YCLOSE)).setText(YCLOSE_PRICE);
	}

	private boolean showYCloseDate(int MODE)
	{
		if(MODE == SNP_MODE  || MODE == KGI_MODE || accInfo.getTPProdID().equals("CBS"))
				return true;

		return false;
	}

	@Override
	public void onItemClick(View view, int pos, OrderBidAskAdapter.BestFiveItem item, BidAskAdapter.Type type) {
		if(mGoStkItem == null)
			return ;

		String price = item.getPrice();

		if(price.equals("--"))
			return ;
		ET_PRICE.setText(price);
		changeOrderType(type);
	}

	private void changeOrderType(BidAskAdapter.Type type)
	{
		switch (type)
		{
			case Bid:
				((RadioGroup) OrderGOView.findViewById(R.id.RadioGroup01)).check(R.id.RB_BUY);
				break;
			case Ask:
				((RadioGroup) OrderGOView.findViewById(R.id.RadioGroup01)).check(R.id.RB_SELL);
				break;
			default:
				break;
		}
	}

	private String changeTickValue()
	{
		String tick = getTick(ET_PRICE.getText().toString(), GItem);
		((TextView) OrderGOView.findViewById(R.id.TV_Jpos)).setText(tick);
		return tick;
	}

	/**
	 * Returns the tick of the first tick-table band that matches the price. Otherwise it returns
	 * JPOS when non-empty, falling back to "0.01", and the same fallback applies to an empty or
	 * null price.
	 */
	private String getTick(String price, GOItem item)
	{
		String defaultTick = "0.01";
		if (price != null && !price.trim().equals("")) {
			for (TickInfo info : item.tickInfoGroup) {
				if (info.match(price))
					return info.tick;
			}
			return !GItem.JPOS.equals("") ? GItem.JPOS : defaultTick;
		}
		return !GItem.JPOS.equals("") ? GItem.JPOS : defaultTick;
	}

	/**
	 * The checks run in this order, and the first failure shows its message and stops: item, code,
	 * price not "" or "0", volume not "" or "0", CAP deduction currency, KGI currency radio, a
	 * chosen side, AON lower limit. Last, the certificate serial must exist when the account needs
	 * one.
	 */
	private boolean checkInput()
	{
		String price = ET_PRICE.getText().toString().trim();
		if (GItem == null) {
			showSimpleAlertDialog(ACCInfo.getMessage("GO_NO_GITEM"));
			return false;
		}
		String stockId = ((EditText) OrderGOView.findViewById(R.id.Order_Go_ItemEdit)).getText().toString();
		if (stockId == null || stockId.equals("")) {
			showSimpleAlertDialog(ACCInfo.getMessage("GO_GITEM_W"));
			return false;
		}
		if (price.equals("") || price.equals("0")) {
			showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		}
		String vol = ET_VOL.getText().toString().trim();
		if (vol.equals("") || vol.equals("0")) {
			showSimpleAlertDialog(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		}
		if (TPP.getTCURR_SHOW() != null && MODE != KGI_MODE && MODE != BSMODE
				&& CURR1_SHOW.getText().toString().equals("")) {
			showSimpleAlertDialog(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		}
		if (MODE == KGI_MODE && ((RadioGroup) OrderGOView.findViewById(R.id.RadioGroup_CURR))
				.getCheckedRadioButtonId() == -1) {
			showSimpleAlertDialog(ACCInfo.getMessage("GO_NO_CURR"));
			return false;
		}
		if (!((RadioButton) OrderGOView.findViewById(R.id.RB_BUY)).isChecked()
				&& !((RadioButton) OrderGOView.findViewById(R.id.RB_SELL)).isChecked()) {
			showSimpleAlertDialog(ACCInfo.getMessage("請選擇買賣別!!"));
			return false;
		}
		// The limit applies only when the key is present in LST4001; its value is read from the
		// finance items. A non-numeric value counts as 0 and disables the check. With a limit of
		// 100, a volume of 50 is rejected.
		if (enableAONMode && isAON && TPParameters.getInstance().getLST4001().containsKey("AON_LIMIT")) {
			String aonLimit = ((String[]) TPLib.TLHelper.getFinanceItem("AON_LIMIT"))[0];
			int limit;
			try {
				limit = Integer.parseInt(aonLimit);
			} catch (Exception e) {
				e.printStackTrace();
				limit = 0;
			}
			// AON委託數量不得低於下限
			if (limit > 0 && Integer.parseInt(vol.replaceAll(",", "")) < limit) {
				showSimpleAlertDialog(accInfo.getMessage("GO_ORDER_AMOUNT_UNDER_AON_LIMIT", aonLimit));
				return false;
			}
		}
		UserInfo user = getSelectedUser();
		return user.getSelectGCUserDetailInfo().isNeedCA()
				? CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), user.getID()) : true;
	}

	private void getitemdata(String id)
	{
		// Sends the item query on the "p" channel with the current MARK; the reply arrives in
		// callback as W6600.
		showProgressDialog("商品資料查詢中...");
		PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(),
				TPTelegram.searchGOItem(getSelectedUser(), MARK, id, CommonInfo.getSN(), PhoneInfo.imei,
						CommonUtility.getMargin()), this);
	}

	@Override
	public void pushMessage(String function, String STKID){

	}

	@Override
	public void pushAlarm(String funcType, String stkID, byte[] push)
	{
		// Only the first pushed item is used. It is merged into mGoStkItem when its code matches
		// and the best bid/ask block is active, and the view update is left to GET_PUSH on
		// handler.
		ArrayList<STKItem> stkItemArr = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, push).list;
		STKItem[] stkItems = stkItemArr.toArray(new STKItem[stkItemArr.size()]);

		if (mGoStkItem != null && stkItems[0].code.equals(mGoStkItem.code) && enableBestBidAskView)
		{
			STKItemUtility.updateItem(mGoStkItem, stkItems[0]);//更新五檔報價
			handler.sendEmptyMessage(GET_PUSH);
		}
	}

	/**
	 * In MODE2, redraws the quote fields with a push highlight and schedules PUSH_FINISHED 500 ms
	 * later. GET_PUSH removes any pending PUSH_FINISHED first, so a burst of pushes keeps the
	 * highlight until 500 ms after the last one. The best bid/ask list is refreshed in both modes.
	 */
	private void notifyPushDataChange()
	{
		if(isPriceDiaplayMode2)
		{
			showCurrentQuoteInfo(mGoStkItem);
			int mPushBackgroundColor = getActivity().getResources().getColor(R.color.order_price_push_background);
			(OrderGOView.findViewById(R.id.TV_Time)).setBackgroundColor(mPushBackgroundColor);
			(OrderGOView.findViewById(R.id.TV_PriceDeal)).setBackgroundColor(mPushBackgroundColor);
			(OrderGOView.findViewById(R.id.TV_PriceBuy)).setBackgroundColor(mPushBackgroundColor);
			(OrderGOView.findViewById(R.id.TV_PriceSell)).setBackgroundColor(mPushBackgroundColor);
			OrderGOView.findViewById(R.id.MODE2).invalidate();
			handler.sendEmptyMessageDelayed(PUSH_FINISHED, 500);

		}
		OrderBestBidAskView LV = (OrderBestBidAskView) OrderGOView.findViewById(R.id.order_best_bid_ask_layout);
		LV.getAdapter().setSTKItem(mGoStkItem);
		LV.getAdapter().notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown (final int keyCode, KeyEvent event) {
		// Back detaches the push observer before leaving, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
			activity.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void notifyPushDataFinish()
	{
		if(isPriceDiaplayMode2)
		{
			((TextView) OrderGOView.findViewById(R.id.TV_Time)).setBackgroundColor(Color.TRANSPARENT);
			((TextView) OrderGOView.findViewById(R.id.TV_PriceDeal)).setBackgroundColor(Color.TRANSPARENT);
			((TextView) OrderGOView.findViewById(R.id.TV_PriceBuy)).setBackgroundColor(Color.TRANSPARENT);
			((TextView) OrderGOView.findViewById(R.id.TV_PriceSell)).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private void refreshView()
	{
		// Detaching and re-attaching the fragment forces its view to be rebuilt.
		getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
	}

	private void setupBSByTType()
	{
		RadioButton RB_BUY = (RadioButton) OrderGOView.findViewById(R.id.RB_BUY);
		RadioButton RB_SELL = (RadioButton) OrderGOView.findViewById(R.id.RB_SELL);

		// TTYPE "BS" enables both sides, "B" forces buy, and "S" forces sell. Any other value
		// disables and unchecks both, which checkInput then rejects.
		if(GItem!=null) {
			if (GItem.TTYPE.equals("BS")) {
				RB_BUY.setEnabled(true);
				RB_SELL.setEnabled(true);
			} else if (GItem.TTYPE.equals("B")) {
				RB_BUY.setEnabled(true);
				RB_BUY.setChecked(true);

				RB_SELL.setEnabled(false);
				RB_SELL.setChecked(false);
			} else if (GItem.TTYPE.equals("S")) {
				RB_BUY.setEnabled(false);
				RB_BUY.setChecked(false);

				RB_SELL.setEnabled(true);
				RB_SELL.setChecked(true);
			} else {
				RB_BUY.setEnabled(false);
				RB_BUY.setChecked(false);

				RB_SELL.setEnabled(false);
				RB_SELL.setChecked(false);
			}
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Every message except STOP_PROGRESS first dismisses the progress dialog;
			// STOP_PROGRESS does it in its own case.
			if(msg.what != STOP_PROGRESS)
				stopProgressDialog();

			switch (msg.what) {
				case EMPTY_SID:
					showToast(ACCInfo.getMessage("GO_GITEM_W"));
					break;
				case GET_GID:
					getitemdata(idCode);
					break;
				case GET_STOCK:
					init(idCode);
					break;
				case GET_PUSH:
					removeMessages( PUSH_FINISHED );
					notifyPushDataChange();
					break;
				case PUSH_FINISHED:
					notifyPushDataFinish();
					break;
				case CLEAR_DATA:
					ClearParamer();
					break;
				case SLIDE_MARKET:
					// Assumes two pages. A drag of more than 30 px from the first page, or of more
					// than 30 px leftward from the second, re-applies the current index and
					// refreshes. The drag state is then reset for the next gesture.
					if( marketSlider.getindex() == 0 && offset > 30 || marketSlider.getindex() == 1 && offset<-30 )
					{
						marketSlider.setindex(marketSlider.getindex());
						Market_Slide();
					}
					offset = 0;
					downX = 0;
					break;
				case SLIDE_CURR:
					if( currSlider.getindex() == 0 && offset> 30 || currSlider.getindex() == 1 && offset<-30 )
					{
						currSlider.setindex(currSlider.getindex());
						Curr_Slide();
					}
					offset = 0;
					downX = 0;
					break;
				case STOP_PROGRESS:
					stopProgressDialog();
					break;
				case PUBLISHTP:
					showProgressDialog(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));
					// Shows a loading dialog and requests the quote for idCode on the "S" channel.
					PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getGOSTK(idCode), GOOrder.this);
					break;
				case SHOW_HTML_DIALOG:
					String HTML = (String) msg.obj;
					AccountDetailHelper.showHtmlDialog((IFunction) activity, HTML);
					break;
				case CLEAR_ORDER_PUSH:
					// Removes this fragment as a push observer only when it is registered.
					if(NetworkManager.getInstance().hasObserver(GOOrder.this))
						NetworkManager.getInstance().removeObserver(GOOrder.this);
					break;
				case 15:
					// 檢查碼不一致
					TPUtil.ShowCheckCodeErrorDialog(activity);
					break;
			}
		}
	};

	private String getTotalTax(int iGrossDecimal , String PRICE, String TAX_RATE , String TAX_MIN ) {

		// Tax is amount × rate, raised to TAX_MIN when lower. For example, 1000 × 0.001 gives 1,
		// so a minimum of "3" is returned. An empty rate or minimum yields "0".
		if (!TAX_RATE.equals("") && !TAX_MIN.equals("")) {
			String GroundTaxTotal = TPUtil.Math_Mult(iGrossDecimal, PRICE, TAX_RATE);

			//低於最低稅額時使用最低稅額
			return !(TPUtil.formatStrFloat(GroundTaxTotal) < TPUtil.formatStrFloat(TAX_MIN)) ? GroundTaxTotal : TAX_MIN;
		}

		return "0";
	}

	private String getCurrentDateString() {
		// An 8-character yyyyMMdd date gets slashes to match the picker format; other lengths are
		// returned unchanged.
		String currentDate = TPUtil.getDate(CommonUtility.getMargin());
		//轉成與選擇日期相同格式
		if(currentDate.length() == 8)
			currentDate = currentDate.substring(0, 4) + "/" + currentDate.substring(4, 6) + "/" + currentDate.substring(6, 8);
		return currentDate;
	}

	private String get6MonthLaterDateString() {
		return DateUtility.formatDate("yyyy/MM/dd", DateUtility.after(6));
	}

	private void setPrice(STKItem StkItem)
	{
		// The quote fields are drawn first. The price then comes from StoreData[PRICE] once, when
		// the array has more than 7 entries; otherwise from the order box's default rule;
		// otherwise from the deal price, previous close, then the item's close.
		showCurrentQuoteInfo(StkItem);
		if( StoreData != null && StoreData.length > 7 && !StoreData[PRICE].equals("")   )
		{
			((TextView) OrderGOView.findViewById(R.id.ET_PRICE))
					.setText(StoreData[PRICE]);
			StoreData[PRICE] = "";
		}
		else
		{
			if (orderBox.isEnableOrderBox()) {

				if (StkItem != null)
					((TextView) OrderGOView.findViewById(R.id.ET_PRICE))
							.setText(AccountUtility.SetupDefaulePrice(
									StkItem.deal,
									StkItem.buy,
									StkItem.sell,
									StkItem.yClose, orderBox));
				else
					((TextView) OrderGOView.findViewById(R.id.ET_PRICE))
							.setText("");

			} else {
				//依序使用成交價、昨收價
				if (StkItem.deal != null && !StkItem.deal.equals("") && !StkItem.deal.equals("0") )
				{
					((TextView) OrderGOView.findViewById(R.id.ET_PRICE)).setText(StkItem.deal);
				}
				else if (StkItem.yClose != null && !StkItem.yClose.equals("")  && !StkItem.yClose.equals("0"))
				{
					((TextView) OrderGOView.findViewById(R.id.ET_PRICE)).setText(StkItem.yClose);
				}
				else
				{
					((TextView) OrderGOView.findViewById(R.id.ET_PRICE)).setText(GItem.YCLOSE);
				}
			}
		}
	}

	public void showProgressDialog(String message)
	{
		// Only one progress dialog exists at a time, and it is cancelable, so Back can dismiss it.
		stopProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public void stopProgressDialog()
	{
		if( progressDialog != null )
		{
			if( progressDialog.isShowing() )
				progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void setInputEditorPrice(){
		try
		{
			// Prefers the item's price unless it is empty or "0", falling back to the close,
			// floored to 4 decimals. Any exception leaves the field empty.
			if( GItem.PRICE != null && GItem.PRICE.length() > 0 && !GItem.PRICE.equals("0"))
				ET_PRICE.setText(TPUtil.formatStrFloat_Down(4 , GItem.PRICE) );
			else
				ET_PRICE.setText(TPUtil.formatStrFloat_Down(4 , GItem.YCLOSE) );
		}catch(Exception e)
		{
			ET_PRICE.setText("");
		}
	}

	private void setPriceDisplayMode2(boolean mode)
	{
		isPriceDiaplayMode2 = mode;
		// Switches between the MODE1 and MODE2 panels and records the choice for the push
		// highlight code.
		if( isPriceDiaplayMode2 )
		{
			OrderGOView.findViewById(R.id.MODE1).setVisibility(View.GONE);
			OrderGOView.findViewById(R.id.MODE2).setVisibility(View.VISIBLE);
		}
		else
		{
			OrderGOView.findViewById(R.id.MODE1).setVisibility(View.VISIBLE);
			OrderGOView.findViewById(R.id.MODE2).setVisibility(View.GONE);
		}
		OrderGOView.requestLayout();
	}

	private void getDratetoQuoteData(String id)
	{
		// The reply is not a W-telegram, so callback parses it as a quote and posts
		// SHOW_DRATETO_QUOTE.
		showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
		PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getGOSTK(id), this);
	}

	private void resetDratetoQuotePriceInfo()
	{
		// Clears the MODE2 fields when the live panel is visible, otherwise the MODE1 fields and
		// trade unit. Both paths empty the code, price and volume. KGI also clears the currency
		// radio, and a visible current price shows "--".
		if(OrderGOView.findViewById(R.id.MODE2).isShown() == true)
		{
			((TextView) (OrderGOView.findViewById(R.id.TV_Time))).setText("");
			((TextView) (OrderGOView.findViewById(R.id.TV_PriceDeal))).setText(" -- ");
			((TextView) (OrderGOView.findViewById(R.id.TV_PriceBuy))).setText(" -- ");
			((TextView) (OrderGOView.findViewById(R.id.TV_PriceSell))).setText(" -- ");
			((TextView) (OrderGOView.findViewById(R.id.ET_PRICE))).setText("");

			((TextView)(OrderGOView.findViewById(R.id.GO_ItemName))).setText("海外股票");
			((EditText)(OrderGOView.findViewById(R.id.Order_Go_ItemEdit))).setText("");
			((EditText) OrderGOView.findViewById(R.id.ET_UNIT)).setText("");

			View mView = OrderGOView.findViewById(R.id.drateto_quote_view1);
			if(mView != null && mView.isShown()){
				((TextView) mView.findViewById(R.id.TV_PriceYClose)).setText(" -- ");
			}
		}
		else
		{
			((EditText) (OrderGOView.findViewById(R.id.Order_Go_ItemEdit))).setText("");
			((EditText) (OrderGOView.findViewById(R.id.ET_PRICE))).setText("");
			((EditText) OrderGOView.findViewById(R.id.ET_UNIT)).setText("");
			((TextView)(OrderGOView.findViewById(R.id.GO_ItemName))).setText("海外股票");
			((TextView) OrderGOView.findViewById(R.id.TV_YCLOSE_TEXT)).setText("昨收：");
			((TextView) OrderGOView.findViewById(R.id.TV_YCLOSE)).setText(" -- ");
			((TextView)OrderGOView.findViewById(R.id.TV_Tradeunit)).setText("1");
		}
		if(MODE == KGI_MODE) {
			((RadioGroup)OrderGOView.findViewById(R.id.RadioGroup_CURR)).clearCheck();
		}
		TextView TV_NOWPRICE = (TextView) OrderGOView.findViewById(R.id.TV_NOWPRICE);
		if(TV_NOWPRICE != null && TV_NOWPRICE.isShown() ) {
			((TextView) (OrderGOView.findViewById(R.id.TV_NOWPRICE))).setText("--");
		}

	}

	// 依傳入的專戶代碼選擇對應的專戶
	private void SetCURRACC_StoreData( String str_temp ) {
		// Maps a currency-account code to its label through the parallel TPP arrays, then selects
		// that label in GO_CURRACC. With several matches the last one wins; with none the
		// selection is unchanged. Callers check CURRACC_SHOW first, which is also the condition
		// under which GO_CURRACC exists.
		String CURRACC[] = TPP.getCURRACC();
		String CURRACC_SHOW[] = TPP.getCURRACC_SHOW();
		String str = "";
		for (int n = 0; n < CURRACC.length; n++) {
			if (CURRACC[n].equals(str_temp))
				str = CURRACC_SHOW[n];
		}
		for (int n = 0; n < curracc_list.length; n++) {
			if (curracc_list[n].equals(str))
				GO_CURRACC.setSelection(n);
		}
	}

	// 下單後還要停留原幣別
	private void checkMARKLIST() {
		byte[] readdata;
		// A prefilled form reloads only when SaveCurr is set. The file named product + MARK +
		// "CURRSET" is split at "@" into up to three slots, so "USD@HKD" fills CURR1 and CURR2 and
		// leaves CURR3 as it was.
		boolean isgoOrder = true;
		if (StoreData != null) {
			if (SaveCurr == false)
				isgoOrder = false;
		}

		if (isgoOrder
				&& IOUtility.checkFileExist(activity, accInfo.getTPProdID()
				+ MARK + "CURRSET")) {
			readdata = IOUtility.loadFile(activity, accInfo.getTPProdID()
					+ MARK + "CURRSET");
			String StoreCurr = IOUtility.readString(readdata, 0,
					readdata.length);
			String TempCurr[] = StoreCurr.split("@");
			for (int index = 0; index < TempCurr.length; index++) {
				if (index == 0)
					CURR1_SHOW.setText(TempCurr[index]);
				else if (index == 1)
					CURR2_SHOW.setText(TempCurr[index]);
				else if (index == 2)
					CURR3_SHOW.setText(TempCurr[index]);

			}
		}
	}

	//US市場判斷
	private boolean isUSMark()
	{
		// Takes the first non-empty market code among keys "11", "12" and "13"; with all of them
		// null the market is not US.
		String markUS = TPParameters.getInstance().getMarkCode("11");
		if (TextUtils.isEmpty(markUS))
			markUS = TPParameters.getInstance().getMarkCode("12");
		if (TextUtils.isEmpty(markUS))
			markUS = TPParameters.getInstance().getMarkCode("13");

		if (markUS == null)
		{
			return false;
		}

		return MARK.equals(markUS);
	}

	//HK市場判斷
	private boolean isHKMark()
	{
		// An empty code for key "09" means the market is not HK.
		String markType = TPParameters.getInstance().getMarkCode("09");
		if (TextUtils.isEmpty(markType)) {
			return false;
		}
		return MARK.equals(markType);
	}

	//大陸市場判斷
	private boolean isCNMark()
	{
		// Tries key "07", then "08"; a null result means the market is not CN.
		String markType = TPParameters.getInstance().getMarkCode("07");
		if (TextUtils.isEmpty(markType)) {
			markType = TPParameters.getInstance().getMarkCode("08");
		}

		if (markType == null) {
			return false;
		}
		return MARK.equals(markType);
	}

	private void ShowEstimatedLayout(boolean isBUY) {
		// The estimate block is shown for buys and hidden otherwise; a missing layout is ignored.
		LinearLayout go_layout_estimated = (LinearLayout)OrderGOView.findViewById(R.id.go_layout_estimated);
		if(isBUY) {
			if (go_layout_estimated != null) {
				go_layout_estimated.setVisibility(View.VISIBLE);
			}
		}else{
			if (go_layout_estimated != null) {
				go_layout_estimated.setVisibility(View.GONE);
			}
		}

	}

	/*是否顯示AON*/
	private void showLayoutAON(boolean enable) {
		// enableAONMode changes only when the AON layout exists, so modes without it keep the
		// previous value.
		LinearLayout go_layout_setupdeal = (LinearLayout) OrderGOView.findViewById(R.id.layout_go_setupdeal);
		if (go_layout_setupdeal != null) {
			if (enable) {
				go_layout_setupdeal.setVisibility(View.VISIBLE);

				setupAonView(go_layout_setupdeal);
				enableAONMode = true;
			} else {
				go_layout_setupdeal.setVisibility(View.GONE);
				enableAONMode = false;
			}
		}
	}

	/**
	 * Labels come from ACCInfo messages, and a "-" or null type message hides the description.
	 * Each call rechecks "all" and rebinds the listener, then syncs isAON to the checked button.
	 */
	private void setupAonView(ViewGroup setupDealView) {

		TextView delegateTypeTitle = (TextView) setupDealView.findViewById(R.id.delegate_type_title);
		final TextView delegateType = (TextView) setupDealView.findViewById(R.id.delegate_type);
		RadioButton radioButtonAll = (RadioButton) setupDealView.findViewById(R.id.RB_AON_all);
		RadioButton radioButtonLess = (RadioButton) setupDealView.findViewById(R.id.RB_AON_less);

		delegateTypeTitle.setText( ACCInfo.getMessage("GO_DELEGATE_TITLE") );
		String msg = ACCInfo.getMessage("GO_DELEGATE_TYPE_AON");
		if( msg == null || msg.equals("-") )
			delegateType.setVisibility(View.GONE);
		else
			delegateType.setText( ACCInfo.getMessage("GO_DELEGATE_TYPE_AON") );
		radioButtonAll.setText( ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_AON") );
		radioButtonLess.setText( ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_ANY") );
		radioButtonAll.setTextSize(13);
		radioButtonLess.setTextSize(13);

		RadioGroup mRadioGroupAON = (RadioGroup) setupDealView.findViewById(R.id.RadioGroupAON);
		mRadioGroupAON.check(R.id.RB_AON_all);
		mRadioGroupAON.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.RB_AON_all){
					if( delegateType.isShown() )
						delegateType.setText( ACCInfo.getMessage("GO_DELEGATE_TYPE_AON") );
					isAON = true;
				}
				else{
					if( delegateType.isShown() )
						delegateType.setText( ACCInfo.getMessage("GO_DELEGATE_TYPE_ANY") );
					isAON = false;
				}
			}
		});
		isAON = mRadioGroupAON.getCheckedRadioButtonId() == R.id.RB_AON_all;

	}

	/*是否顯示GTC*/
	private void showLayoutGTC(boolean enable){
		// Each time GTC is shown, the date resets to the product default and the picker listener
		// is rebound.
		LinearLayout go_layout_gtc = (LinearLayout) OrderGOView.findViewById(R.id.layout_go_gtc);
		if( go_layout_gtc != null ){
			if( enable ){
				go_layout_gtc.setVisibility(View.VISIBLE);
				TextView gtcdate = (TextView)OrderGOView.findViewById(R.id.tv_gtcdate);
				setDefaultGtcDate(gtcdate);
				gtcdate.setOnClickListener(listen_gtc_date);
			}
			else{
				go_layout_gtc.setVisibility(View.GONE);
			}
		}
	}

	/*設定GTC預設日期*/
	private void setDefaultGtcDate(TextView gtcDate){
		// SNP defaults to six months ahead; other products to today.
		if(accInfo.getTPProdID().equals("SNP"))
			gtcDate.setText(get6MonthLaterDateString());
		else
			gtcDate.setText(getCurrentDateString());
	}

	/**
	 * Holding the eye shows the password and releasing hides it, with the caret restored each
	 * time. Returning true consumes every touch on the eye.
	 */
	public View createLayoutShowPW()
	{
		View layout = localInflater.inflate(R.layout.et_show_mp_eye, null);
		ImageView eyeImage = (ImageView) layout.findViewById(R.id.imv_show_mp);
		final EditText passwordEdit = (EditText) layout.findViewById(R.id.et_show_mp);
		// 按住眼睛時顯示密碼
		eyeImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int selectionStart = passwordEdit.getSelectionStart();
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordEdit.setSelection(selectionStart);
				return true;
			}
		});
		return layout;
	}
}
