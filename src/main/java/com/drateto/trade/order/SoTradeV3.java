/*
 * Runs a stock order-entry screen. getStkData requests a quote for a code; callback parses the
 * GETSTK reply into stockItem and posts codes to messageHandler, which redraws the form, applies
 * any carried order in spareNames through doData and starts pushes. Listeners on the radio groups,
 * seek bar and buttons keep session, payment kind, side, quantity and price consistent, tagging
 * the price M1 when typed or #1, #3, #5, #9 for flag prices. doConfirm validates, builds tradeInfo
 * and a confirmation header, and after any password step SendOrder signs and sends it; W1001,
 * W3007, WARN and W4001 replies come back through callback and the handler.
 */
package com.drateto.trade.order;

import android.app.Dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.DratetoCheckBox;
import java.util.Hashtable;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.classic.Utility;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.variable.utility.MathUtility;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.trade.widget.PriceSeekBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import android.view.ViewGroup;
import com.drateto.network.TelegramData;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.account.TPParse;
import com.drateto.telegram.utility.FunctionTelegram;
import java.math.RoundingMode;
import java.text.NumberFormat;
import android.content.Intent;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.BestFiveOrderView;

/**
 * 下單畫面
 */
public class SoTradeV3 extends BaseTrade implements ICallback, IStockEditText {

	/**
	 * tag: so_trade
	 */
	private static final String TAG = "so_trade"; // so_trade
	/**
	 * 商品ID 
	 */
	public static final int DATA_IDCODE = 0;
	/**
	 *預設委託量 
	 */
	public static final int DATA_DEFAULT_VOLUMN = 1;
	/**
	 * 交易單位
	 */
	public static final int DATA_UNIT = 2;
	/**
	 * 商品型態
	 */
	public static final int DATA_PRODUCT_TYPE = 3;
	/**
	 * 交易別
	 */
	public static final int DATA_TRANSACTION_TYPE = 4;
	/**
	 * 商品價格
	 */
	public static final int DATA_PRODUCT_PRICE = 5;
	/**
	 * 帳號的券商別
	 */
	public static final int DATA_ACCOUNT_BID = 6;
	/**
	 * 帳號
	 */
	public static final int DATA_ACCOUNT_AC = 7;
	/**
	 * 商品市場別
	 */
	public static final int DATA_MARKET_TYPE = 8;
	
	
	// for handler
	private static final int HANDLE_GET_PUSH = 0;	
	/**
	 * The handler codes are declared out of numeric order; messageHandler switches on their
	 * values, so each new code must differ from every value listed here.
	 */
	private static final int HANDLE_RESEND = 3;
	private static final int HANDLE_SHOW_LOAN = 4;
	private static final int HANDLE_QUERY_ORDER = 5;
	private static final int HANDLE_UPDATE_ITEM_DATA = 2;
	private static final int HANDLE_CLEAR_DATA = 6;
	private static final int HANDLE_SEARCH_ITEM = 7;
	private static final int HANDLE_GET_TRADEWARNING = 10;
	private static final int HANDLE_SHOW_IF_ALARM = 13;
	private static final int SHOW_STOCKWARNING = 14;
	private static final int QUERY_W3007 = 12;
	private static final int HANDLE_GET_LOAN_FSTSELL = 8;
	/**
	 * 是否查詢過信用資料
	 */
	protected boolean isLoanQueried = false; 
	/**
	 * 上次股票商品代碼
	 */
	private String preStkId = ""; 
	/**
	 * ShowStockAlert opens its dialog only while this is true and clears it before showing, so one
	 * setting produces one alert.
	 */
	private boolean isAlert = false;
	/**
	 * Filled by doData with the spareNames entries from index 5 onward when accInfo.isPNUM() holds
	 * and the price slot is longer than 10 characters; SetP0_P9 later copies the first ten into
	 * TradeInfo. The local array of the same name in btn_selectsec shadows this field and leaves
	 * it untouched.
	 */
	private String[] PNUM = null; 
	/**
	 * 是否已點擊漲停
	 */
	protected boolean isLimitUpClicked = false;
	/**
	 * 是否已點擊不限價SA/BF
	 */
	protected boolean isBfsaOrder = false;
	/**
	 * 商品資料是否正在取得
	 */
	boolean isItemLoading = false;
	/**
	 * 是否顯示信用
	 */
	private boolean isShowMargin = false;
	
	/**
	 * Set by onTickRow when a row is carried into the form, and cleared again when
	 * HANDLE_CLEAR_DATA runs.
	 */
	private boolean isChangeTab = false;

	/**
	 * 現股先賣
	 */
	protected boolean isFirstSellChecked = false;
	/**
	 * 是否點選買進
	 */
	protected boolean isFirstBuyNow = false;
	/**
	 * True when onCreate found SYDATA arguments. doData then locks the form to the carried side
	 * and kind, doConfirm caps the volume through checkSYVOL, SendOrder marks OPTYPE "Y", and any
	 * W1001 reply sets it back to false.
	 */
	public boolean isSY = false;
	private Button BTN_GetPrice;
	private TextView TV_Loan;
	/**
	 * 信用資料
	 */
	protected Hashtable<String, String> loanData;
	protected String[] menuItems;
	protected String menuValue;
	/**
	 * Set only by the BTN_QuerySM click. The next W3007 reply then posts HANDLE_SHOW_LOAN, which
	 * opens the HTML detail dialog instead of the short text of message 1, and clears this flag.
	 */
	private boolean isDialogLoan = false; 
	/**
	 * W3007 reply kept apart from loanData when Type3007 is 3 and the visible first-sell box is
	 * checked; getStkData drops it on each stock change, so a new stock queries again.
	 */
	private Hashtable<String, String> loanData_fstSell;
	/**
	 * Set by checkCurr when the currency label is shown; buildTradeInfo copies the label's tag
	 * into TradeInfo.curr only while this is true.
	 */
	private boolean isShowCurr = false;
	private ImageView BTN_SEARCH;
	/**
	 * Result of the last checkETFItem test; doConfirm reads it together with PriceStatus to fill
	 * the [0] slot of the third ETF confirmation message.
	 */
	boolean etfLimitHit = false;
	
	private SO_Setup so;
		
	/**
	 * Text recorded by checkETFItem: 漲停 after the limit-up button, 跌停 after the limit-down button.
	 */
	private String PriceStatus;
	
	
	// 交易模式
	private RadioGroup SO_SRG_TRADETYPE;
	private TextView TV_COMMENT, TV_UNIT;
	private StockEditText ET_ITEM_INPUT;
	/**
	 * Code of the recommended-securities entry chosen by CheckSecOption or btn_selectsec;
	 * buildTradeInfo sends it as RECOM for emerging stocks while SECOPTION is on.
	 */
	private String SEC_CODE = "";
	
	/**
	 * Filled by both WARN and W4001 replies. ShowStockWarningMessage reads TITLE and MESSAGE for a
	 * dialog, while showWarningText reads SIMPLE for the confirmation header.
	 */
	private Hashtable<String, String> TradeWarningTable;
	
	/**
	 * True after the code box was touched or the form was cleared; a background tap or the search
	 * button then looks up the typed code instead of opening the search page.
	 */
	private boolean isClickedItemInput = false;	
	
	/**
	 * Set when the code is submitted by keyboard action, background tap or search button; while it
	 * is true the code box's focus loss starts no second lookup. The GETSTK reply and
	 * onActivityResult reset it.
	 */
	private boolean isInput = false;
	
	/**
	 * 是否為興櫃股票
	 */
	private boolean isEmergingStock;
	
	private ImageView BTN_QuerySM;
	
	/**
	 * 是否為當沖交易
	 */
	protected DratetoCheckBox sellDayTradeCheckBox;
	
	/**
	 * Price detail panel bound in initPriceView; it is refreshed from stockItem on item updates
	 * and pushes, and emptied by ClearViewData.
	 */
	protected PriceDetailView priceDetailView = null;
	/**
	 * Network callbacks post codes here so view work runs on the handler's thread. callback first
	 * stores results such as stockItem, loanData or TradeWarningTable in fields, and the cases
	 * below read them back, so a field must be set before its code is posted.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message code 1 is matched as a literal. It has no named constant here, so a new
			// constant must not reuse 1 unless it means the same action. Duplicate case values
			// will not compile.
			switch( msg.what ) {
			case HANDLE_UPDATE_ITEM_DATA:
				// Resets the first-sell box and the loan hook before redrawing, so nothing from
				// the previous stock stays visible for the new one.
				setSellDayTradeCheckVisible(false);
				onLoanDataChanged(false);
				// 更新畫面
				UpdateItemData();
				// The carried order in spareNames is applied after UpdateItemData has filled the
				// stock's defaults, so carried quantity, kind, side and price override them.
				// Clearing the flag first makes this run once per carried order.
				if ( spareFlag0 ) {
					spareFlag0 = false;
					doData();
				}
				updateDayTradeMsg();
				setWarrantTrade();
				// Push registration starts only after the item view is drawn, since each push
				// redraws through HANDLE_GET_PUSH using stockItem.
				orderPush();

				priceDetailView.settingUpData(stockItem, null);

				// Posted rather than called, so the stock alert dialog opens after this redraw has
				// finished.
				messageHandler.sendEmptyMessage(HANDLE_SHOW_IF_ALARM);
				break;
			case HANDLE_CLEAR_DATA:
				// 清除畫面資料
				ClearViewData();
				// clearflag re-enables the confirm button once the form is emptied.
				clearflag();
				isChangeTab = false;
				break;
			case HANDLE_GET_PUSH:
				// Runs after pushStockData has merged the new quote into stockItem, so both views
				// read the merged values.
				setupBestFiveView();
				priceDetailView.settingUpData(stockItem, null);
				break;
			case 1:
				changeLoanData();
				break;
			case HANDLE_SHOW_LOAN:
				queryLoanData();
				break;
			case HANDLE_RESEND:
				CheckDLG((AccountsObject)msg.obj);
				break;
			case HANDLE_QUERY_ORDER:
				JumpOrder((String)msg.obj);
				break;
			// The search page hands back the chosen item; the form is cleared first when the
			// order-setup switch is on and no carried order is pending, then getStkData loads the
			// chosen code.
			case HANDLE_SEARCH_ITEM:
				// 開啟查詢商品的SEARCH頁面
				((IFunction)activity).openSearchPage(new CommonSearchInterface() {
					@Override
					public void onStkItem(STKItem item, int currentPage) {
						if ( orderSetupEnabled && orderBox.getSwitchStatu() && spareFlag0 == false ) {
							onAfterSend();
						}
						getStkData(item.code);	
					}

					@Override
					public boolean onStkItem(STKItem item, SpPdasn2sid2Detail detail, int currentPage) {
						return false;
					}
				}, (String)msg.obj, 1);
				break;
			case HANDLE_GET_TRADEWARNING:
				showWarningText();
				break;
			case QUERY_W3007:
				Query3007("0");
				break;
			case HANDLE_SHOW_IF_ALARM:
				ShowStockAlert();
				break;
			case HANDLE_GET_LOAN_FSTSELL:
				changeLoanData(true);
				break;
			case SHOW_STOCKWARNING:
				ShowStockWarningMessage();
				break;
			default:
				break;
			}
		}
	};
	
	
	private boolean isWaitingForTPQuery3007Callback = false;

	/**
	 * 點選買賣別
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {
		// Recolours the form and seek bar for the chosen side and re-evaluates the first-sell box,
		// the loan text and the day-trade warning. checkedId -1 arrives when the group is cleared
		// and paints the neutral colours.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {			
			if ( ET_ITEM_INPUT != null ) {
				ET_ITEM_INPUT.clearFocus();
			}
			// Both flags feed SFBA and BFSA in buildTradeInfo, so changing side sends "N" for each
			// until the first-sell box sets them again.
			isLimitUpClicked = false;
			isBfsaOrder = false;
			
			
			((RadioButton)orderView.findViewById(R.id.s_rb_sell)).setTextColor(0xffa3aeb2);
			((RadioButton)orderView.findViewById(R.id.s_rb_buy)).setTextColor(0xffa3aeb2);
			
			if (checkedId == R.id.s_rb_buy) {
				// 買進
				orderView.setBackgroundColor(getResources().getColor(
						backgroundBuyColor));
				priceSeekBar.setBackGroundDrawable(1,
						backgroundBuyColor);
				((RadioButton)orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
				((RadioButton)orderView.findViewById(R.id.s_rb_buy)).setTextColor(Color.WHITE);
				displayOrHideSellDayTradeCheckBox();
				// Buying never shows the first-sell box; hiding a checked box unchecks it, which
				// resets isFirstSellChecked and isLimitUpClicked through the box listener.
				setSellDayTradeCheckVisible(false);
			}
			else if(checkedId == R.id.s_rb_sell){
				orderView.setBackgroundColor(getResources().getColor(
						backgroundSellColor));
				priceSeekBar.setBackGroundDrawable(2,
						backgroundSellColor);
				((RadioButton)orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
				((RadioButton)orderView.findViewById(R.id.s_rb_sell)).setTextColor(Color.WHITE);
				displayOrHideSellDayTradeCheckBox();
				// Selling keeps the first-sell box when displayOrHideSellDayTradeCheckBox allows
				// it, and the loan hook is reset for the new side.
				onLoanDataChanged(false);
			}else if(checkedId == -1){
				priceSeekBar.setBackGroundDrawable(0,
						backgroundNoneColor);
				((RadioButton)orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
				((RadioButton)orderView.findViewById(R.id.s_rb_sell)).setChecked(false);
				
				orderView.setBackgroundColor(
						getResources().getColor(backgroundNoneColor));
				setSellDayTradeCheckVisible(false);
				onLoanDataChanged(false);
			}
			
				
			// The day-trade warning check runs only for the product id tested here.
			if(tpProdId.equals("KGI")){
				checkDayTradeWarning();
			}

		}
	};
	
	/**
	 * 點選現股、融資、融券
	 */
	private RadioGroup.OnCheckedChangeListener rg_trade = new RadioGroup.OnCheckedChangeListener() {
		// Reacts to the payment kind: cash may show or fetch the stock message, loan and ticket go
		// through doLoanAction, and any other id hides the loan and day-trade texts.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if ( ET_ITEM_INPUT != null ) {
				ET_ITEM_INPUT.clearFocus();
			}
		
			if(checkedId == R.id.RB_PayAll){
				
				// With Type3007 other than 2 and margin display off, cash orders show no loan
				// text.
				if (tpParameters.getType3007() != 2) {
					if(!isShowMargin ){
						setLoanInfoText(null);
					}
				}
				
				// For cash orders with margin display on and no loan data yet, W3007 is queried
				// once when the account allows loans and Trade3007 is 1; an account without loan
				// rights just hides the text.
				if ( loanData == null && isShowMargin ){
					if(UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()){
						if ( tpParameters.getTrade3007() == 1 ) {
							if( !isLoanQueried ){
								Query3007("0");						
							}
						}
					} else {
						setLoanInfoText(null);
					}
				}
				
			
				
				//當沖
				if(dayTradeShown)
					setDayTradeMessage(true,"");
				// When stock messages apply, message 1 shows loanData's text through
				// changeLoanData.
				if ( show_stock_msg() ) {
					messageHandler.sendEmptyMessage(1);
				}
			}
			else if(checkedId == R.id.RB_PayLoan || checkedId == R.id.RB_PayTicket){
				
				//信用資料
				doLoanAction();
			}
			else{	
				setLoanInfoText(null);
				if(dayTradeTextView != null){
					dayTradeTextView.setVisibility(View.GONE);
				}
			}
			displayOrHideSellDayTradeCheckBox();
			
			if(tpProdId.equals("KGI")){
				checkDayTradeWarning();
			}
					
		}
	};

	private RadioGroup.OnCheckedChangeListener rg_type = new RadioGroup.OnCheckedChangeListener() {
		
		// Switches between the normal, odd-lot (RB_Share) and fixed-price (RB_After) sessions,
		// resetting quantity, unit texts and the price input for the new session.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if ( ET_ITEM_INPUT != null ) {
				ET_ITEM_INPUT.clearFocus();
			}
			// Every branch below reads stockItem fields, so nothing changes before a stock is
			// loaded.
			if (stockItem == null) return;
			if (isEmergingStock) {
				if (checkedId == R.id.RB_Share) {
					// 股數
					if (orderSetupEnabled) {
						// The odd-lot default is clamped below one unit: with unit 1000 a default
						// of 500 stays 500, while 1000 or more becomes 999. A non-numeric default
						// or unit throws NumberFormatException.
						int zeroDef = Integer.parseInt(orderBox.getStockZeroDefaultVol());
						if (zeroDef < Integer.parseInt(stockItem.unit))
							quantityInput.setText(orderBox.getStockZeroDefaultVol());
						else if (zeroDef >= Integer.parseInt(stockItem.unit))
							quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
					} else {
						quantityInput.setText("1");
					}
					
					TV_UNIT.setText("單位:股");
					// An odd-lot order holds at most unit minus one shares, e.g. 上限999 for a
					// 1000-share unit.
					TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));						
				} else {
					// 張數
					if (orderSetupEnabled) {
						quantityInput.setText(orderBox.getStockDefaultVol());
					} else {
						quantityInput.setText("1");
					}
					
					if (stockItem != null) {
						TV_UNIT.setText("1單位");
						TV_COMMENT.setText(stockItem.unit + "股");
					}
				}
			} else {
			
				// Odd lots allow only cash, so loan and ticket are disabled and cash is checked,
				// which also runs rg_trade.
				if (checkedId == R.id.RB_Share){
					//零股
					orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
					((RadioButton)orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
					
					// 股數
					if (orderSetupEnabled && stockItem != null) {
						int zeroDef = Integer.parseInt(orderBox.getStockZeroDefaultVol());
						if (zeroDef < Integer.parseInt(stockItem.unit))
							quantityInput.setText(orderBox.getStockZeroDefaultVol());
						else if (zeroDef >= Integer.parseInt(stockItem.unit))
							quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
					} else {
						quantityInput.setText("1");
					}
					
					TV_UNIT.setText("單位:股");
					TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));
				}
				else{
					//整股
					orderView.findViewById(R.id.RB_PayLoan).setEnabled(true);
					orderView.findViewById(R.id.RB_PayTicket).setEnabled(true);
					
					if (orderSetupEnabled) {
						quantityInput.setText(orderBox.getStockDefaultVol());
					} else {
						quantityInput.setText("1");
					}
					
					if (stockItem != null) {
						TV_UNIT.setText("1單位");
						TV_COMMENT.setText(stockItem.unit + "股");
					}
				}
				// The fixed-price session shows the 定價 marker with tag #3 and locks the price
				// controls; buildTradeInfo turns the #3 tag into market "2".
				if (checkedId == R.id.RB_After){
					priceSeekBar.SetProgressCenter();	
					priceInput.setText("定價");
					priceInput.setTextColor(Color.WHITE);
					priceInput.setTag("#3");
					priceInput.setEnabled(false);
					BTN_GetPrice.setEnabled(false);
					orderView.findViewById(R.id.Price_In).setEnabled(false);
					orderView.findViewById(R.id.Price_Dec).setEnabled(false);
					priceSeekBar.setEnable(false);
				} else {
					orderView.findViewById(R.id.Price_In).setEnabled(true);
					orderView.findViewById(R.id.Price_Dec).setEnabled(true);
					
					// Returning to a priced session refills the price with the configured default
					// or, without order setup, with the last deal.
					if (orderSetupEnabled) {
						if (stockItem != null) {
							String defPrice = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, 
									stockItem.sell, stockItem.yClose, 
									orderBox);
							priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, defPrice));
						} else {
							priceInput.setText("");
						}
					} else {
						priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
					}
					
					priceSeekBar.setEnable(true);
					priceInput.setTextColor(Color.WHITE);
					// M1 marks a typed price, which buildTradeInfo sends as the text itself.
					priceInput.setTag("M1");
					priceInput.setEnabled(true);

					// Market type 06 never enables the current-price button.
					if(!stockItem.marketType.equals("06"))
						BTN_GetPrice.setEnabled(true);
					else
						BTN_GetPrice.setEnabled(false);
				}
				
				// Carried SY orders may not change payment kind in any session.
				if(isSY)
				{
					orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
					orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
				}
				
				// The normal session on market 06 disables loan, ticket and the fixed-price
				// session.
				if(checkedId == R.id.RB_Normal && stockItem.marketType.equals("06"))
				{
					orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
					orderView.findViewById(R.id.RB_After).setEnabled(false);
				}
				
				displayOrHideSellDayTradeCheckBox();
				
				if(tpProdId.equals("KGI")){
					checkDayTradeWarning();
				}
			
			}	

		}
	};
	
	/**
	 * Sets the limit-up marker with tag #9, pins the seek bar at its maximum, and lets
	 * checkETFItem record 漲停 when the ETF test matches.
	 */
	private View.OnClickListener price_orderUP = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			limitUp();
			priceSeekBar.setSeerBartoMAX();	
			
			checkETFItem(true);
		}
	};

	/**
	 * Mirror of price_orderUP with the #1 marker, the minimum position and 跌停.
	 */
	private View.OnClickListener price_orderDN = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			limitDown();
			priceSeekBar.setSeerBartoMIN();
			checkETFItem(false);
		}
	};

	/**
	 * Only user drags write a price; progress changes made by SetPrice_to_Progress do not loop
	 * back into the text.
	 */
	private SeekBar.OnSeekBarChangeListener price_seekbar_listener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {				
				priceSeekBar.SetProgress_to_Price((EditText) orderView
						.findViewById(R.id.ET_Price));
				
				orderView.findViewById(R.id.ET_Price).setTag("M1");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release the bar snaps to the position of the price text, which may differ from
			// the spot where the drag ended.
			priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
		}
	};
	

	/**
	 * Fills the last deal price as a typed price and moves focus to quantity; an empty deal blanks
	 * the field.
	 */
	private View.OnClickListener btn_price = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(stockItem == null) return;
			
			if ( (stockItem != null) && !TextUtils.isEmpty(stockItem.deal)) {
				priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
			} else {
				priceInput.setText("");
			}
			priceInput.setTag("M1");
			priceInput.setTextColor(Color.WHITE);
			quantityInput.requestFocus();
		}
	};
	

	/**
	 * 顯示證券商選單
	 */
	private View.OnClickListener btn_selectsec = new View.OnClickListener() {
		// Lists column 1 of each recommended-securities row as names and stores column 0 of the
		// picked row in SEC_CODE.
		@Override
		public void onClick(View v) {
			if(stockItem.emergingRecommendSecurities != null){
				String[] PNUM = getSeMmenu(1);
				new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getMessage("MSG_SEC"))
				.setItems(PNUM,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TextView TV_Sec = (TextView) orderView
										.findViewById(R.id.TV_Sec);
								
								SEC_CODE = stockItem.emergingRecommendSecurities[which][0];
								
								if(TV_Sec != null){
										TV_Sec.setText(
												stockItem.emergingRecommendSecurities[which][1]);
								}
							}
						}).show();
			}
		}
	};

    // 確認訊息內容, 格式為 "訊息:確定鍵,功能碼;取消鍵,..."
    protected String[] confirmMessages;
    /**
     * Function code parsed by CheckDLG; the positive button sends the command stored under it in
     * the reply's link table.
     */
    protected String confirmFuncCode;

    /**
     * Reads only confirmMessages[0], as message:okLabel,funcCode;cancelLabel,... For
     * "Go?:Yes,A1;No,B2" the dialog shows "Go?" with buttons "Yes" and "No", and confirmFuncCode
     * becomes "A1". A line missing ':', ';' or ',' throws ArrayIndexOutOfBoundsException.
     */
    private void CheckDLG(AccountsObject obj) {
        if (confirmMessages == null) {
            return;
        }
        String[] title = confirmMessages[0].split(":");
        String msg = title[0];
        String[] sb = title[1].split(";");
        String[] b = sb[0].split(",");
        String b1 = b[0];
        confirmFuncCode = b[1];

        String[] c = sb[1].split(",");
        String c1 = c[0];
        String c2 = c[1];
        new AlertDialog.Builder(activity)
                .setTitle("確認訊息")
                .setMessage(msg)
                .setPositiveButton(b1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends only when the reply offers that function code, and detaches the
                        // push observer while the follow-up command runs; the negative button just
                        // unlocks the form.
                        if (obj.hasFuncCommand(confirmFuncCode)) {
                            showProgressDialog("委託單送出處理中...");
                            unsetValue = PublishTelegram.getInstance()
                                    .send("p", "TP_SERVER",
                                            accInfo.getTPProdID(),
                                            obj.getLink_Func().get(confirmFuncCode), SoTradeV3.this);
                            NetworkManager.getInstance().removeObserver(
                                    telegramObserver);
                        }
                    }
                })
                .setNegativeButton(c1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();// 沿用上一個動作為清除資料
                    }
                }).setCancelable(false).show();
    }

    /*檢查 是否為新上市櫃ETF*/
    private boolean CheckFirstETF() {
        if (so.isFirstETF()) {
            if (stockItem != null) {
                if (stockItem.upPrice.startsWith("9999") || stockItem.upPrice.startsWith("9995")) {
                    if (stockItem.downPrice.equals("0.01")) {
                        if (stockItem.marketType.equals("01") || stockItem.marketType.equals("02")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void CheckSecOption() {
        String secName = "";
        LinearLayout Layout_SEC = (LinearLayout) orderView.findViewById(R.id.Layout_SEC);
        // Without the SECOPTION menu the row is hidden and SEC_CODE keeps its value.
        if (accInfo.getSECOPTION()) {// 選單有此功能才需加入此欄位
            if (null != stockItem.emergingRecommendSecurities) {// 有撈券
                String[] SEC_NAME = getSeMmenu(1);
                String[] CODE_NAME = getSeMmenu(0);

                // An empty ORDER_EM_SEC picks the first entry; otherwise the first name containing
                // it wins. With no match secName stays empty and SEC_CODE keeps the earlier
                // choice.
                String orderSecCode = ACCInfo.getMessage("ORDER_EM_SEC");
                if ((orderSecCode.length() == 0)) {
                    secName = SEC_NAME[0];
                    SEC_CODE = CODE_NAME[0];
                } else {
                    for (int i = 0; i < SEC_NAME.length; ++i) {
                        if (orderSecCode.length() > 0 && SEC_NAME[i].contains(orderSecCode)) {
                            secName = SEC_NAME[i];
                            SEC_CODE = CODE_NAME[i];
                            break;
                        }
                    }
                }
            }

            if (null != Layout_SEC) {
                Layout_SEC.setVisibility(View.VISIBLE);// 錄券商的訊息
                TextView Tv_Sec = (TextView) orderView.findViewById(R.id.TV_Sec);
                if (null != Tv_Sec) {
                    Tv_Sec.setText(secName);
                }

                Button but_SEC = (Button) orderView.findViewById(R.id.But_SelectSEC);
                if (null != but_SEC) {
                    but_SEC.setOnClickListener(btn_selectsec);
                }
            }
        } else {
            if (null != Layout_SEC) {
                Layout_SEC.setVisibility(View.GONE);// 沒有選單的話不顯示
            }
        }
    }

    /**
     * Returns the form to an empty state for a new stock: stops pushes, drops stockItem and the
     * carried order, clears texts, resets session, kind, side and quantity defaults, and hides the
     * first-sell row.
     */
    private void ClearViewData() {// 清除上一次交易的資料
        // Removing the observer first keeps late pushes for the old stock from redrawing the
        // emptied form.
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

        stockItem = null;
        spareNames = null;
        if (dayTradeImageView != null) {
            dayTradeImageView.setVisibility(View.GONE);
        }
        ET_ITEM_INPUT.setText("");
        stockNameView.setText("");
        TV_UNIT.setText("");
        TV_COMMENT.setText("");
        BTN_GetPrice.setEnabled(false);
        priceSeekBar.setEnable(true);
        orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);

        ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                .check(R.id.RB_Normal);
        clearPrice();
        // onAccountChanged and resetDefaultKind run after stockItem is null, so they see no stock.
        onAccountChanged();
        this.resetDefaultKind();
        // The default side is restored only when the setup switch is on and no carried order is
        // pending, so a carried side survives the clear.
        if (orderSetupEnabled && orderBox.getSwitchStatu() && !spareFlag0) {
            this.resetDefaultBS();
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
                    .check(R.id.RB_Normal);
            ((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
                    .setEnabled(true);
            ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
        }
        resetDefaultVOL();
        setLoanInfoText(null);
        BTN_GetPrice.setText(getActivity().getString(R.string.title_getnowprice));

        orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
        orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
        bestFiveView.invalidate();
        priceDetailView.clearUpData();
        isLimitUpClicked = false;
        isInput = false;
        // Set so the next background tap or search button press looks up the typed code.
        isClickedItemInput = true;
        isBfsaOrder = false;
        setSellDayTradeCheckVisible(false);
        onLoanDataChanged(false);
    }

    /**
     * Builds the confirmation dialog around headerView; OK passes the double-click and confirming
     * guards and then one of three password paths before SendOrder. Cancel and the back key both
     * unlock through clearflag.
     */
    private void ComfirmDialog() {
        caDialog = (DratetoDialog) DialogUtility
                .showCustomAlertDialog(activity).setView(headerView)
                .setTitle("委託確認").setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface d, int which) {
                                // Dropping the code box's focus listener keeps its focus loss
                                // during sending from starting a lookup.
                                ET_ITEM_INPUT
                                        .setOnFocusChangeListener(null);
                                if (TradeUtility.getInstance().isFastDoubleClick()) {
                                    clearflag();
                                    return;
                                }
                                if (confirming == false) {
                                    confirming = true;
                                    // TPWD 1 with the HideTradeDialog preference stored reuses the
                                    // saved TWPD password without asking; otherwise TPPWD_Dialog
                                    // asks. A nonzero CAPWD asks for the certificate password;
                                    // otherwise the order goes straight out.
                                    if (TPParameters.getInstance()
                                            .getTPWD() == 1) {
                                        String key = TPUtil
                                                .getSQLiteKey(
                                                        "HideTradeDialog",
                                                        userGroup
                                                                .getMapUserInfo()
                                                                .getID());
                                        if (DB_Utility.getPreference(activity, key) != null) {
                                            String pwdKey = TPUtil.getSQLiteKey(
                                                    "TWPD",
                                                    userGroup
                                                            .getMapUserInfo()
                                                            .getID());
                                            tradeInfo
                                                    .setTPpwd(IOUtility
                                                            .readString(DB_Utility
                                                                    .getPreference(
                                                                            activity,
                                                                            pwdKey)));
                                            SendOrder();
                                        } else {
                                            TPPWD_Dialog();
                                        }
                                    } else if (TPParameters.getInstance()
                                            .getCAPWD() != 0) {
                                        CAPWD_Dialog();
                                    } else {
                                        SendOrder();
                                    }
                                }
                            }
                        })
                .setNegativeButton(messageProperties.getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearflag();// 沿用上一個動作為清除資料
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下物理按鍵 對話框不見後按鈕要解鎖
                            clearflag();// 沿用上一個動作為清除資料
                        }
                        return false;
                    }
                }).create();

        caDialog.show();
    }

    private void JumpOrder(final String msg) {// 跳轉委託清單
        Logger.debug("DOTradeV2::JumpOrder(" + msg + ")");
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetAfterOrder();
                            }
                        })
                .setNegativeButton("查詢委託",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountsDetail.LISTMODE = 0;
                                AccountsDetail.GOFUNCSTR = "@W3005";
                                AccountDetailHelper.create(functionHost).forward(100121, "@W3005");
                            }
                        }).show();
    }

    @SuppressLint("InflateParams")
    private void ORDER_PASSWORD_Dialog() {
        final View tppwdView = LayoutInflater.from(activity).inflate(
                R.layout.order_tppwd, null, false);
        tppwdView.findViewById(R.id.CB_TPWD).setVisibility(View.GONE);
        ((TextView) tppwdView.findViewById(R.id.TV_TPWD))
                .setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));
        ((EditText) tppwdView.findViewById(R.id.ET_TPWD))
                .setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));

        // 顯示密碼的勾選框
        if (accInfo.isOrderPwShow) {
            CheckBox cb = new CheckBox(activity);
            cb.setTextColor(Color.WHITE);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getDimensionPixelSize(activity, 16));
            cb.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setInputType moves the cursor, so the old position is put back after
                    // toggling visibility.
                    final int cursor = ((EditText) tppwdView.findViewById(R.id.ET_TPWD)).getSelectionStart();
                    if (isChecked) {
                        ((EditText) tppwdView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        ((EditText) tppwdView.findViewById(R.id.ET_TPWD)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    ((EditText) tppwdView.findViewById(R.id.ET_TPWD)).setSelection(cursor);
                }
            });
            LinearLayout tmpLayout = new LinearLayout(activity);
            tmpLayout.addView(cb);
            ((LinearLayout) tppwdView.findViewById(R.id.order_tppwd)).addView(tmpLayout);
        }

        TextView explanationTV = new TextView(activity);
        explanationTV.setTextAppearance(activity,
                android.R.style.TextAppearance_Medium);
        explanationTV.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
        explanationTV.setTextColor(Color.YELLOW);
        explanationTV.setGravity(Gravity.CENTER);
        ((LinearLayout) tppwdView.findViewById(R.id.order_tppwd)).addView(explanationTV);

        final String TWPDKEY = Utility.getSQLiteKey("TWPD", userInfo.getID());
        TextView title = new TextView(activity);
        title.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
        title.setTextAppearance(activity,android.R.style.TextAppearance_Large);
        title.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(title);
        builder.setView(tppwdView);

        // 設定交易密碼完成按鈕文字、實作內容
        final AlertDialog.Builder tmpBuilder = builder
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                EditText editText = (EditText) tppwdView.findViewById(R.id.ET_TPWD);
                                CheckBox cb = (CheckBox) tppwdView.findViewById(R.id.CB_TPWD);

                                if (editText != null) {
                                    tradeInfo.setTPpwd(editText.getText().toString().trim());
                                }

                                // With TPWD nonzero, the entered password is saved under TWPDKEY
                                // when CB_TPWD is checked, and the saved one is deleted otherwise.
                                if (TPParameters.getInstance().getTPWD() != 0 && editText != null) {
                                    if (cb != null && cb.isChecked()) {
                                        DB_Utility.setPreference(activity, TWPDKEY, editText.getText().toString().getBytes());
                                    } else {
                                        DB_Utility.deletePreference(activity, TWPDKEY);
                                    }
                                }

                                if (userInfo.getPWD().equals("")) {
                                    showToast(ACCInfo.getMessage("O_TPPWD_W"));
                                    ORDER_PASSWORD_Dialog();
                                } else {
                                    if (editText != null && !userInfo.getPWD().equals(editText.getText().toString().trim())) {
                                        showToast("交易密碼錯誤");
                                        ORDER_PASSWORD_Dialog();
                                    } else if (editText != null && userInfo.getPWD().equals(editText.getText().toString().trim())) {
                                        // Status "3" asks for the password only once; the first
                                        // match clears the shared one-time flag in OrderBoxV2.
                                        if (OrderBoxV2.isORDER_PASSWORD_STATUS_one && orderBox.getOrderPasswordStatus().equals("3")) {
                                            OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
                                        }
                                        SendOrder();
                                    }
                                }
                            }
                        });
        // 設定交易密碼取消按鈕文字、實作內容
        tmpBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();// 沿用上一個動作為清除資料
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下物理按鍵 對話框不見後按鈕要解鎖
                    clearflag();// 沿用上一個動作為清除資料
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * Subscribes the "P" push channel for the code; the hasObserver test keeps the observer from
     * being added twice.
     */
    private void PushStock(String itemCode) {
        PublishTelegram.getInstance().register("P", itemCode);
        if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
            NetworkManager.getInstance().addObserver(telegramObserver);
        }
    }

    /**
     * Accounts without loan rights get a toast and fall back to cash; others run W3007 with first
     * argument "2".
     */
    private void QueryLoanTicket() {
        userInfo = userGroup.getMapUserInfo();

        if (userInfo == null || !userInfo.getSelectSCUserDetailInfo().isAvailableLoan()) {
            Toast.makeText(activity, "此帳號不可信用交易!",Toast.LENGTH_LONG).show();
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
        } else {
            TPQuery3007("2", "");
        }
    }

    /**
     * Sends only when the account text confirmed in tradeInfo still contains the current account,
     * confirming is set and Vol is not empty.
     */
    private void SendTPCommand() {// 下單程式
        String CurrentPayTypeAC = userInfo.getSelectSCUserDetailInfo().getAC();

        if (tradeInfo.getText_Account().contains(CurrentPayTypeAC) && confirming
                && !tradeInfo.getVol().equals("")) {

            String s = TPTelegram.doTradeNew(userInfo, tradeInfo, CommonInfo.getSN(),
                    PhoneInfo.imei, CommonUtility.getMargin(), "G:"+tpProdId);

            // Clearing Vol after the telegram is built makes a second call with the same tradeInfo
            // fail the check above instead of sending twice.
            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
                    accInfo.getTPProdID(), s, this);
        } else {
            // The alert names which check failed; both failures unlock the form and close the
            // progress dialog.
            if (!tradeInfo.getText_Account().contains(CurrentPayTypeAC)) {
                showAlert("下單程式失敗,下單帳號[" + CurrentPayTypeAC + "]");
            } else {
                showAlert("下單程式失敗,請確認您的憑證是否正常!!");
            }

            clearflag();
            stopProgressDialog();
        }
    }

    /**
     * Copies PNUM by position into P0 to P9: with three entries only P0 to P2 are set, and entries
     * past index 9 are ignored.
     */
    private void SetP0_P9(TradeInfo tradeInfo) {
        if (PNUM == null) {
            return;
        }

        for (int i = 0; i < PNUM.length; ++i) {
            switch (i) {
                case 0:
                    tradeInfo.setP0(PNUM[i]);
                    break;
                case 1:
                    tradeInfo.setP1(PNUM[i]);
                    break;
                case 2:
                    tradeInfo.setP2(PNUM[i]);
                    break;
                case 3:
                    tradeInfo.setP3(PNUM[i]);
                    break;
                case 4:
                    tradeInfo.setP4(PNUM[i]);
                    break;
                case 5:
                    tradeInfo.setP5(PNUM[i]);
                    break;
                case 6:
                    tradeInfo.setP6(PNUM[i]);
                    break;
                case 7:
                    tradeInfo.setP7(PNUM[i]);
                    break;
                case 8:
                    tradeInfo.setP8(PNUM[i]);
                    break;
                case 9:
                    tradeInfo.setP9(PNUM[i]);
                    break;
            }
        }
    }

    /**
     * Accepts "1" for buy and "2" for sell; any other value clears the side.
     */
    private void SetupDefBS(String s) {
        RadioButton rbBuy = (RadioButton) orderView.findViewById(R.id.s_rb_buy);
        RadioButton rbSell = (RadioButton) orderView.findViewById(R.id.s_rb_sell);
        if (s.equals("1")) {
            rbBuy.setChecked(true);
            rbSell.setChecked(false);
            orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
            priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
        } else if (s.equals("2")) {
            rbBuy.setChecked(false);
            rbSell.setChecked(true);
            orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
            priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
        } else {
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(rg_BS);
            // The group was cleared just above with rg_BS detached, so its -1 branch did not run
            // and the neutral colours are set here instead.
            orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
            priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
        }
    }

    /**
     * Applies the quantity default, then the kind default except on market 06, where only
     * non-emerging stocks are forced to cash. Without order setup the quantity is 1.
     */
    private void SetupOSSData() {
        if (orderSetupEnabled) {
            resetDefaultVOL();
            if (stockItem != null && stockItem.marketType != null
                    && stockItem.marketType.equals("06")) {
                if (!isEmergingStock) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                }
            } else {
                resetDefaultKind();
            }
        } else {
            ((EditText) orderView.findViewById(R.id.ET_VOL)).setText("1");
        }
    }

    /**
     * true shows the session row with its fixed-price and odd-lot buttons; false hides all three.
     */
    private void ShowEmergingStockView(boolean show) {
        LinearLayout layoutTrade = (LinearLayout) orderView.findViewById(R.id.so_layout_trade);
        RadioButton after = (RadioButton) orderView.findViewById(R.id.RB_After);
        RadioButton share = (RadioButton) orderView.findViewById(R.id.RB_Share);
        if (show) {
            layoutTrade.setVisibility(View.VISIBLE);
            after.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
        } else {
            layoutTrade.setVisibility(View.GONE);
            after.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
        }
    }

    /**
     * Renders alarmProductExplain as HTML in a web view inside an alert dialog.
     */
    private void ShowStockAlert() {
        if (isAlert) {
            isAlert = false;

            WebView alertWeb = new DratetoWebView(activity);
            String msg = stockItem.alarmProductExplain;
            alertWeb.loadDataWithBaseURL("about:blank", wrapHtml(ReadCSS(), msg), "text/html", "utf-8", null);

            new AlertDialog.Builder(activity)
                    .setTitle("個股狀態提示")
                    .setView(alertWeb)
                    .setPositiveButton("確定", null).show();
        }
    }

    /**
     * Needs both TITLE and MESSAGE non-empty; MESSAGE is rendered as HTML.
     */
    private void ShowStockWarningMessage() {
        if (TradeWarningTable != null
                && (!TextUtils.isEmpty(TradeWarningTable.get("TITLE"))
                && !TextUtils.isEmpty(TradeWarningTable.get("MESSAGE")))) {
            DialogHelper.showAlertDialog(getActivity(),
                    TradeWarningTable.get("TITLE"),
                    Html.fromHtml(TradeWarningTable.get("MESSAGE")));
        }
    }

    /**
     * Sends W3007 for the current stock and account. The waiting flag blocks a second request
     * until callback, an error reply or callbackTimeout clears it. rg_trade and doLoanAction pass
     * "0", the ticket path passes "1", the loan button passes "2", and the first-sell box passes
     * second argument "3".
     */
    private void TPQuery3007(String value1, String value2) {
        if (stockItem == null) {
            return;
        }

        if (isWaitingForTPQuery3007Callback) {
            return;
        }

        // The progress dialog stays up until the reply or the timeout closes it.
        showProgressDialog("取得融資券資料中...");

        UserInfo obj = userGroup.getMapUserInfo();

        String s = TPTelegram.searchLoan(obj.getID(), obj.getPWD(),
                obj.getSelectSCUserDetailInfo().getBID(),
                obj.getSelectSCUserDetailInfo().getAC(),
                stockItem.code, obj.getKEY(), value1, value2, CommonInfo.getSN(),
                ACCInfo.getInstance().getPhoneIP(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
        unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
                accInfo.getTPProdID(), s, this);
        isWaitingForTPQuery3007Callback = true;
    }

	/**
	 * Reads tradeInfo, so it must run after buildTradeInfo; doConfirm calls it right after
	 * building. The reply fills TradeWarningTable, and HANDLE_GET_TRADEWARNING writes it into
	 * headerView.
	 */
	private void TPQueryW4001() {
		if (stockItem == null) {
			return;
		}
		String w4001 = TPTelegram.getW4001(userGroup.getMapUserInfo(),
				tradeInfo, CommonInfo.getSN(), PhoneInfo.imei,
				CommonUtility.getMargin(), tpProdId);
		unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER",
				accInfo.getTPProdID(), w4001, this);

	}
	/**
	 * Redraws the form for a new stockItem: unit texts, market-06 handling, seek bar mode, default
	 * price and listeners, the currency label and the best-five view.
	 */
	private void UpdateItemData() {
		if (stockItem == null) {
			return;
		}
		refreshStockView();
		if (stockItem.type.toUpperCase().equals("GD")) {
			// For type GD the unit is divided by 10 with integer division: unit 100 gives
			// 1單位=10台兩, and unit 105 also gives 10.
			String str = "1單位=" + Integer.parseInt(stockItem.unit) / 10 + "台兩";
			// The unit label gets one seventh of the screen width, and setAutoText fits the text
			// into it.
			int widthDimens = (int) (UICalculator.getWidth(activity) * 1.0F / 7);
			float textSize = UICalculator
					.getRatioWidth(activity, 16);
			UICalculator.setAutoText(TV_UNIT, str, widthDimens, textSize);
			str = "(" + stockItem.unit + "台錢)";
			TV_COMMENT.setText(str);
		} else {
			TV_UNIT.setText("1單位");
			int widthDimens = (int) (UICalculator.getWidth(activity) * 1.0F / 7);
			float textSize = UICalculator
					.getRatioWidth(activity, 16);
			UICalculator.setAutoText(TV_UNIT, "1單位", widthDimens, textSize);
			String str = stockItem.unit + "股";
			TV_COMMENT.setText(str);
		}

		TV_UNIT.setSingleLine(true);

		if (stockItem.marketType != null && stockItem.marketType.equals("06")) {
			BTN_QuerySM.setVisibility(View.INVISIBLE);
			// Mode 1 installs touch add and decrease listeners; mode 0 below installs the limit-up
			// and limit-down buttons.
			setPriceSeekbar(1);
			if (isEmergingStock
					&& stockItem.marketType.equals("06")) {
				BTN_GetPrice.setEnabled(false);
				BTN_GetPrice.setClickable(false);
				ShowEmergingStockView(false);
				CheckSecOption();
				if (stockItem.type.toUpperCase().equals("GD")) {
					orderView.findViewById(R.id.RB_Share)
							.setVisibility(View.GONE);
				} else {
					orderView.findViewById(R.id.RB_Share).setVisibility(
							View.VISIBLE);
				}
			} else {
				ShowEmergingStockView(true);
				orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
				orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
				orderView.findViewById(R.id.RB_After).setEnabled(false);
				if (stockItem.type.toUpperCase().equals("GD")) {
					orderView.findViewById(R.id.RB_Share).setEnabled(false);
				}
			}
		} else {
			setPriceSeekbar(0);
			if (isEmergingStock) {
				BTN_QuerySM.setVisibility(View.INVISIBLE);
			} else if (!show_stock_msg() && accInfo.getSMFLAG()) {
				BTN_QuerySM.setVisibility(View.VISIBLE);
			} else {
				BTN_QuerySM.setVisibility(View.INVISIBLE);
			}
			ShowEmergingStockView(true);
			orderView.findViewById(R.id.RB_After).setEnabled(true);
			orderView.findViewById(R.id.RB_PayLoan).setEnabled(true);
			orderView.findViewById(R.id.RB_PayTicket).setEnabled(true);
			orderView.findViewById(R.id.RB_Share).setEnabled(true);
		}
		// Outside the fixed-price session the price is filled with the configured default, or else
		// the last deal, falling back to yClose; if both are empty or "0" the field is left blank.
		if (((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
				.getCheckedRadioButtonId() != R.id.RB_After) {
			priceInput.setText(FinanceFormat.formatPrice(
					stockItem.marketType, stockItem.deal));
			if (orderSetupEnabled && orderBox.isEnable(1)) {
				if (stockItem != null) {
					String price = tradeUtility.SetupDefaulePrice(
							stockItem.deal, stockItem.buy, stockItem.sell,
							stockItem.yClose, orderBox);
					priceInput.setText(FinanceFormat.formatPrice(
							stockItem.marketType, price));
				} else {
					priceInput.setText("");
				}
			} else {
				// 成交為空優先取昨收，若與昨收皆為空取空
				String price = "";
				if ((stockItem.deal != null)
						&& (!stockItem.deal.equals(""))
						&& (!stockItem.deal.equals("0"))) {
					price = stockItem.deal;
				} else if ((stockItem.yClose != null)
						&& (!stockItem.yClose.equals(""))
						&& (!stockItem.yClose.equals("0"))) {
					price = stockItem.yClose;
				}
				priceInput.setText(FinanceFormat.formatPrice(
						stockItem.marketType, price));
			}
			priceInput.setTag("M1");
			// SetupPrePrice then moves the seek bar to the filled price.
			SetupPrePrice();
			// Removing before adding keeps priceWatcher registered only once across repeated
			// updates.
			priceInput.removeTextChangedListener(priceWatcher);
			priceInput.addTextChangedListener(priceWatcher);
			if (stockItem.marketType != null
					&& !stockItem.marketType.equals("06")) {
				BTN_GetPrice.setEnabled(true);
				BTN_GetPrice.setClickable(true);
				BTN_GetPrice.setOnClickListener(btn_price);
			}
		} else {
			priceSeekBar.SetProgressCenter();
			priceInput.setText("定價");
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("#3");
			priceInput.setEnabled(false);
			BTN_GetPrice.setEnabled(false);
			priceSeekBar.setEnable(false);
		}
		// 檢查幣別
		checkCurr();
		setupBestFiveView();
		// An emerging stock left in the fixed-price session clears the form and puts only the code
		// text back.
		if (isEmergingStock
				&& ((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
						.getCheckedRadioButtonId() == R.id.RB_After) {
			String item = stockItem.code;
			onAfterSend();
			ET_ITEM_INPUT.setText(item);
			ET_ITEM_INPUT.clearFocus();
		}
	}

	private void changeLoanData() {
		changeLoanData(false);
	}

	/**
	 * Shows the currency name when bit 0x400 of productStatus is set and both currency fields are
	 * non-empty; e.g. productStatus "1024" sets it. The code is kept in the view's tag for
	 * buildTradeInfo.
	 */
	private void checkCurr() {

		TextView tvCurr = (TextView) orderView.findViewById(R.id.tv_curr);
		if (tvCurr == null) {
			return;
		}

		// The literal "null" is tested before parsing because Long.parseLong would throw on it.
		if (!TextUtils.isEmpty(stockItem.productStatus)
				&& !TextUtils.equals("null", stockItem.productStatus)
				&& ((Long.parseLong(stockItem.productStatus) & 0x400L) > 0)) {
			String currCode = stockItem.currencyCode;
			String currName = stockItem.currencyName;
			if (currCode == null || currName == null) {
				return;
			}
			if (currCode.equals("") || currName.equals("")) {
				return;
			}
			tvCurr.setVisibility(View.VISIBLE);
			tvCurr.setText(new StringBuilder("(").append(currName).append(")")
					.toString());
			tvCurr.setTag(currCode);
			isShowCurr = true;
		} else {
			if (tvCurr.getVisibility() == View.VISIBLE) {
				tvCurr.setVisibility(View.GONE);
				isShowCurr = false;
			}
		}

	}

	/**
	 * Shows the warning when bit 0x80 of productStatus is set, the session is normal, payment is
	 * cash, and the side is buy, or sell with the first-sell box checked; e.g. "128" with buy
	 * checked shows it.
	 */
	private void checkDayTradeWarning() {
		View vDayTradeWarning = orderView
				.findViewById(R.id.TV_DayTradeWarning);
		if (vDayTradeWarning == null) {
			return;
		}

		if (stockItem == null || stockItem.productStatus == null) {
			vDayTradeWarning.setVisibility(View.GONE);
			return;
		}

		if ((Long.parseLong(stockItem.productStatus) & 0x80L) > 0
				&& ((RadioButton) orderView.findViewById(R.id.RB_Normal))
						.isChecked()
				&& ((RadioButton) orderView.findViewById(R.id.RB_PayAll))
						.isChecked()) {
			if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.isChecked()) {
				vDayTradeWarning.setVisibility(View.VISIBLE);
			} else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell))
					.isChecked() && sellDayTradeCheckBox.isChecked()) {
				vDayTradeWarning.setVisibility(View.VISIBLE);
			} else {
				vDayTradeWarning.setVisibility(View.GONE);
			}
		} else {
			vDayTradeWarning.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs for the product id tested here or when isFirst_ETF_limit is set; a matching ETF sets
	 * etfLimitHit, records PriceStatus and shows the limit message.
	 */
	private void checkETFItem(boolean lock) {
		if (stockItem == null) {
			return;
		}
		if (accInfo.getTPProdID().toUpperCase().equals("CAP")
				|| accInfo.isFirst_ETF_limit) {
			boolean checkMessage = CheckFirstETF();
			if (checkMessage) {
				etfLimitHit = true;
				if (lock) {
					PriceStatus = "漲停";
				} else {
					PriceStatus = "跌停";
				}
				DialogUtility
						.showSimpleAlertDialog(
								activity,
								ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG"))
						.show();
			} else {
				etfLimitHit = false;
			}
		}
	}

	/**
	 * Only the tags #1, #3, #5 and #9 count as flag prices; null, empty, M1 or anything else does
	 * not.
	 */
	private boolean checkFlag(String flag) {
		boolean canOrder = false;
		if (TextUtils.isEmpty(flag)) {
			return canOrder;
		}
		if (flag.equals("#1")) {
			canOrder = true;
		} else if (flag.equals("#3")) {
			canOrder = true;
		} else if (flag.equals("#5")) {
			canOrder = true;
		} else if (flag.equals("#9")) {
			canOrder = true;
		}
		return canOrder;
	}

	/**
	 * 讀取融資券類型設定
	 */
	private int checkMarginType() {
		// 查詢 Preferences
		byte[] value = DB_Utility.getPreference(activity,
				(accInfo.getTPProdID() + "_margin_type"));
		// The preference is a comma list whose first item picks the type: "3,x" gives 3, "1" gives
		// 1, anything else gives 2.
		String[] marginType = IOUtility.readString(value).split(",");
		// Preferences无值且後台参数有值
		if (value == null && accInfo.getMARGIN_TYPE_PARAM() != null) {
			marginType = accInfo.getMARGIN_TYPE_PARAM();
		}

		int type = 2;
		if (marginType != null) {
			if (marginType[0].equals("1")) {
				type = 1;
			} else if (marginType[0].equals("3")) {
				type = 3;
			}
		}

		return type;
	}

	/**
	 * Accepts empty input, flag words and any price while no stock is loaded, and rejects a minus
	 * sign. Otherwise the price must be a whole multiple of the tick for its band: 10.05 with tick
	 * 0.05 leaves remainder 0 and passes, 10.03 leaves 0.03 and fails. Text that is not a number
	 * throws NumberFormatException.
	 */
	private boolean checkMasurePrice(String price){
		if(stockItem == null){
			return true;
		}
		
		if(TextUtils.isEmpty(price)){
			return true;
		}else if(price.indexOf("-") > -1){
			return false;
		}else if(price.contains("漲停") || price.contains("跌停") || price.contains("定價") || price.contains("平盤") ){
			return true;
		}
		TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, (stockItem.marketType + stockItem.type), price);
		BigDecimal inputPrice = new BigDecimal(price);
		BigDecimal tick = new BigDecimal(tickInfo.tick);
		return inputPrice.remainder(tick).stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
	}

	/**
	 * Applies the user's order-setup limits: type 15 caps units and type 16 caps the amount in
	 * units of 10000. Returns true when setup is off, and alerts and returns false at the first
	 * limit broken.
	 */
	private boolean checkOrderSaftyRestrict(String price, String orderquantity,
			boolean isunit) {
		if (!orderSetupEnabled || orderBox == null) {// 檢查使用者設定
			return true;
		}
		float orderUnit;
		if (isunit) {
			// For odd-lot orders the quantity is read as a fraction of a unit, e.g. "500" with a
			// unit of 1000 becomes 0.5 units.
			orderUnit = Float.parseFloat(orderquantity) / Integer.parseInt(stockItem.unit);
		} else {
			orderUnit = Float.parseFloat(orderquantity);
		}
		if (orderBox.isOrderSaftyEnabled() && orderSetupEnabled
				&& orderBox.isEnable(15)) {// 檢查下單單位限制
			String value = orderBox.getResultByType(
					15, "0");// 下單單位限制
			// Value "0" means no cap; otherwise a cap of "5" passes 5 units and rejects 6.
			if (value.equals("0") || orderUnit <= Integer.parseInt(value)) {
				// 0==沒有限制，orderquantity<=Integer.parseInt(value)符合下單單位限制
			} else { // 不符合上述規則，檢查下單單位是否超過限制
				showAlert(accInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT",
						value));
				return false;
			}
		}
		if (orderBox.isEnable(16)) {// 檢查下單金額限制
			String value = orderBox.getResultByType(
					16, "0");// 下單金額限制
			// Flag prices on market 06, or on the 9999 and 9995 bands with downPrice 0.01, skip
			// the amount check.
			if ((stockItem.marketType.equals("06") || (stockItem.upPrice
					.startsWith("9999") && stockItem.downPrice.equals("0.01")))
					&& isFlagPrice(priceInput)) {
				// 動態漲跌幅不檢查
			} else if (stockItem.upPrice.startsWith("9995")
					&& stockItem.downPrice.equals("0.01")
					&& isFlagPrice(priceInput)) {
			} else {
				if (!value.equals("0")) {// 金額限制
					float orderAmount = 0;
					float stockunit = Integer.parseInt(stockItem.unit);
					float priceInt = 0f;
					if (isFlagPrice(priceInput)) {
						orderAmount = Float.parseFloat(MathUtility.mulCompare(
								transferFlagPrice(price),
								String.valueOf(orderUnit * stockunit)));
						priceInt = Float.parseFloat(MathUtility.mulCompare(
								value, "10000"));
					} else {
						// The amount is the price times units times the unit size: price 20, 3
						// units and unit 1000 give 60000, checked against the value times 10000,
						// so a cap of "5" allows 50000 and rejects this order.
						orderAmount = Float.parseFloat(MathUtility.mulCompare(
								price, String.valueOf(orderUnit * stockunit)));
						priceInt = Float.parseFloat(MathUtility.mulCompare(
								value, "10000"));
					}
					if (orderAmount <= priceInt) {
						// 符合金額限制
					} else { // 不符合上述規則，檢查下單金額是否超過限制
						showAlert(accInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT",	value));
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * True when no SOPRICEFLAG_NAME list is configured or its joined text contains 平盤.
	 */
	private boolean checkPriceFlat() {
		boolean isflat = false;
		if (tpParameters.getSOPRICEFLAG_NAME() != null) {
			String s = "";
			for (String str : tpParameters.getSOPRICEFLAG_NAME()) {
				s += str + ",";
			}
			if (s.contains("平盤")) {
				isflat = true;
			}
		} else {
			isflat = true;
		}
		return isflat;
	}

	/**
	 * Decides whether price stepping may run: 定價 or empty gives false quietly, a signed decimal or
	 * a flag word gives true, and anything else toasts, clears the field and gives false.
	 */
	private boolean checkPriceStyle() {
		String price = priceInput.getText().toString();
		if (price.equals("定價") || price.equals("")) {
			return false;
		} else if (price.matches("^[-]?\\d+(\\.\\d+)?$")
				|| price.contains("漲停") || price.contains("跌停")
				|| price.contains("平盤")) {

			return true;
		} else {
			Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT)
					.show();
			priceInput.setText("");
			return false;
		}
	}

	/**
	 * The carried volume divided by the unit gives the most units allowed, e.g. "5000" / "1000" =
	 * 5, so a quantity of 6 alerts; an empty volume or unit skips the check.
	 */
	private boolean checkSYVOL(String quantity) {
		if (spareNames[DATA_DEFAULT_VOLUMN].equals("") || spareNames[DATA_UNIT].equals("")) {
			return true;
		}
		int limitQuantity = Integer.parseInt(spareNames[DATA_DEFAULT_VOLUMN])
				/ Integer.parseInt(spareNames[DATA_UNIT]);
		if (Integer.parseInt(quantity) > limitQuantity) {
			showAlert("下單數量不可大於可沖銷量!");
			return false;
		}
		return true;
	}

	// 刪除漲停字樣
	private void clearPrice() {
		((EditText) orderView.findViewById(R.id.ET_Price))
				.setTextColor(Color.WHITE);// 字體變白
		((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
		orderView.findViewById(R.id.ET_Price).setEnabled(true);
		// An empty tag is neither a flag nor M1, so isFlagPrice reports false until a listener
		// tags the field.
		orderView.findViewById(R.id.ET_Price).setTag("");
	}

	/**
	 * Returns column 1 of each row for names and column 0 for codes.
	 */
	private String[] getSeMmenu(int infoORcode) {
		String[] srg_so_type = new String[stockItem.emergingRecommendSecurities.length];
		for (int i = 0; i < stockItem.emergingRecommendSecurities.length; i++) {
			if (infoORcode == 1) {
				srg_so_type[i] = stockItem.emergingRecommendSecurities[i][1];
			} else {
				srg_so_type[i] = stockItem.emergingRecommendSecurities[i][0];
			}
		}
		return srg_so_type;
	}

	/**
	 * Needs a non-empty text and a tag; a null tag would throw, so validateOrderInput tests the
	 * tag first.
	 */
	private boolean isFlagPrice(EditText priceView) {
		if (priceView != null && !priceView.getText().toString().isEmpty()) {
			boolean isCehckPrice = checkFlag(priceView.getTag().toString());// #1.#3
			return isCehckPrice;
		}
		return false;
	}

	/**
	 * True only with EMSTATE on and market type 06.
	 */
	private boolean isRTYPE() {
		if (stockItem == null) {
			return false;
		}
		if (stockItem.marketType == null) {
			return false;
		}
		if (accInfo.getEMSTATE()
				&& stockItem.marketType.equals("06")) {
			return true;
		}
		return false;
	}

	private boolean isSellDayTradeCheckBoxChecked() {
		// Counts the box only while it is shown, so a hidden but checked box reads false.
		return sellDayTradeCheckBox != null && sellDayTradeCheckBox.isShown()
				&& sellDayTradeCheckBox.isChecked();
	}

	private boolean isShowMargin() {
		if (checkMarginType() == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Tag #1 resolves to downPrice wherever flags are translated.
	 */
	private void limitDown() {
		priceInput.setText("跌停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(0xFF006600);
		priceInput.setTag("#1");
		showUpDownMessage();
	}

	private void limitUp() {
		priceInput.setText("漲停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(Color.RED);
		priceInput.setTag("#9");
		showUpDownMessage();
	}

	/**
	 * Steps a price along the seek bar's ladder. boundaryMode, set by the caller, picks one step
	 * up (1) or down (2), while 0 returns the tick spacing text; it is reset to 0 before
	 * returning. Flag words first become upPrice, downPrice or yClose in modes 1 and 2, and give
	 * "" in mode 0.
	 */
	private String masurePrice(String price) {
		if (stockItem == null) {
			return price;
		}
		if (price.equals("")) {
			return price;
		}else if (price.contains("漲停") || price.contains("跌停")
				|| price.contains("定價") || price.contains("平盤")) {
			if(boundaryMode == 0){
				return "";
			}else if(boundaryMode == 1 || boundaryMode == 2){
				if (price.contains("漲停")) {
					price =stockItem.upPrice;
				}else if (price.contains("跌停")) {
					price =stockItem.downPrice;
				}else if (price.contains("定價") || price.contains("平盤")) {
					String now = stockItem.yClose;
					if (!stockItem.deal.equals("0") && !stockItem.deal.equals("")) {
						now = stockItem.yClose;
					} else {
						now = stockItem.yClose;
					}
					price = now;
				}
			}
			priceInput.setTextColor(Color.WHITE);// 字體變顏色
			priceInput.setEnabled(true);// 啟動修改
		}
		if(priceSeekBar.getLimitUpDown()){
			if(priceSeekBar.upperPrice == null || priceSeekBar.lowerPrice == null){
				return price;
			}
			// The ladder is lowerPrice reversed, then yClose, then upperPrice. With ladder 9.9,
			// 9.95, 10, 10.05, 10.1 and input 10.02 the nearest entry is 10, so mode 1 gives 10.05
			// and mode 2 gives 9.95.
			List<String> priceList = new ArrayList<String>();
			List<Float> calList = new ArrayList<Float>();
			for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
				priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size()- 1 - i));
			}
			// yClose is added only when lowerPrice has more than one entry and does not start with
			// it.
			if(priceSeekBar.lowerPrice.size() > 1 && !priceSeekBar.lowerPrice.get(0).equals(stockItem.yClose)){
				priceList.add(stockItem.yClose);
			}
			priceList.addAll(priceSeekBar.upperPrice);
			
			for (String s : priceList) {
				calList.add(Float.valueOf(s));
			}
			float inputPrice = Float.valueOf(price);
			float downLimit = Float.valueOf(stockItem.downPrice);
			float upLimit = Float.valueOf(stockItem.upPrice);
			// Inputs outside the limits are clamped to downPrice or upPrice before stepping.
			if(inputPrice < downLimit){
				return stockItem.downPrice;
			} else if(inputPrice > upLimit){
				return stockItem.upPrice;
			}
			
			float diff = Math.abs(calList.get(0) - inputPrice);
			int diffIndex = 0;
			for (int i = 0; i< calList.size(); i++) {
				float temp = Math.abs(calList.get(i) - inputPrice);
				if (diff > temp) {
					diff = temp;
					diffIndex = i;
				}
			}
			String result = "";
			if(boundaryMode == 0){
				try{
					// Spacing around the nearest entry: equal steps give one number, e.g. "0.05";
					// unequal steps give both directions.
					float up = calList.get(diffIndex + 1) - calList.get(diffIndex);
					float down = calList.get(diffIndex) - calList.get(diffIndex - 1);
					if(up == down){
						result = Float.toString(up); 
					}else{
						result = "向上:" + Float.toString(up) + "向下" + Float.toString(down);
					}
				} catch(IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}else if(boundaryMode == 1){
				try{
					// Stepping past either end of the ladder in this branch keeps the price
					// unchanged.
					result = priceList.get(diffIndex + 1);
				} catch(IndexOutOfBoundsException e) {
					result = price;
				}
			}else if(boundaryMode == 2){
				try{
					result = priceList.get(diffIndex - 1);
				} catch(IndexOutOfBoundsException e) {
					result = price;
				}
			}
			boundaryMode = 0;
			return result;
		}else{
			if(priceSeekBar.upperPrice == null || priceSeekBar.lowerPrice == null){
				return price;
			}
			List<String> priceList = new ArrayList<String>();
			List<Float> calList = new ArrayList<Float>();
			for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
				priceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size()- 1 - i));
			}
			priceList.add(stockItem.yClose);
			priceList.addAll(priceSeekBar.upperPrice);
			
			for (String s : priceList) {
				calList.add(Float.valueOf(s));
			}
			float inputPrice = Float.valueOf(price);

			float diff = Math.abs(calList.get(0) - inputPrice);
			int diffIndex = 0;
			for (int i = 0; i< calList.size(); i++) {
				float temp = Math.abs(calList.get(i) - inputPrice);
				if (diff > temp) {
					diff = temp;
					diffIndex = i;
				}
			}
			// Tick for the current price band, kept at 0.01 when the seek bar cannot supply one;
			// it is used to step beyond the ladder.
			String tick = "0.01";
			try{
				tick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(), price, true).tick;
			}catch(NullPointerException e){
				
			}
			String result = "";
			if(boundaryMode == 0){
				try{
					float up = calList.get(diffIndex + 1) - calList.get(diffIndex);
					float down = (diffIndex == 0)? 0.01f:calList.get(diffIndex) - calList.get(diffIndex - 1);
					if(up == down){
						result = Float.toString(up); 
					}else{
						result = "向上:" + Float.toString(up) + "向下" + Float.toString(down);
					}
				} catch(IndexOutOfBoundsException e) {
					result = "" + tick;
				}
			}else if(boundaryMode == 1){
				try{
					if(diffIndex < priceList.size()){
						result = priceList.get(diffIndex + 1);
					}else{
						result = price;
					}
				} catch(IndexOutOfBoundsException e) {
					// Stepping past the top entry lands here and adds one tick through
					// MathUtility.add.
					result = MathUtility.add(price,tick);
				}
			}else if(boundaryMode == 2){
				try{
					result = priceList.get(diffIndex - 1);
				} catch(IndexOutOfBoundsException e) {
					// Below the bottom entry one tick is subtracted, but a price of 0.01 or less
					// is kept.
					if(Float.valueOf(price) > 0.01){
						result = MathUtility.sub(price, tick);
					}else{
						result = price;
					}
				}
			}
			boundaryMode = 0;
			return result;
		}
	}
	

	/**
	 * Registers pushes only once a stock is loaded.
	 */
	private void orderPush() {
		if (stockItem != null)
			PushStock(stockItem.code);
	}

	/**
	 * Shows the loan HTML from loanData or, for the first-sell case, from loanData_fstSell; the
	 * click that leads here is attached only after that table arrived.
	 */
	private void queryLoanData(boolean isFstSell)
	{
		// Clearing isLoanQueried lets rg_trade and doLoanAction query again on the next selection.
		if (tpParameters.getTrade3007() == 2)
		{
			isLoanQueried = false;
		}

		String html = "";
		if (!isFstSell)
		{
			html = loanData.get("HTML");
		}
		else
		{
			html = loanData_fstSell.get("HTML");
		}

		DratetoWebView webView = new DratetoWebView(activity);
		String css = ReadCSS();
		String showHtml = wrapHtml(css, html);
		webView.loadDataWithBaseURL("about:blank", showHtml, "text/html", "utf-8", null);

		new AlertDialog.Builder(activity)
			.setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
			.setView(webView)
			.setPositiveButton("\u95dc\u3000\u9589", null)
			.show();
	}

	/**
	 * With setup item 0 enabled, the side resets to buy and the first-sell row is hidden;
	 * otherwise the account's BSMODE goes through SetupDefBS.
	 */
	private void resetDefaultBS()
	{
		if (orderSetupEnabled && orderBox.isEnable(0))
		{
			// 隱藏第一天賣出按鈕
			orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
			// 清除買賣別選取
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
			// 預設選取買進
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).check(R.id.s_rb_buy);
			// 設置背景顏色
			orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));

		}
		else
		{
			SetupDefBS(accInfo.getBSMODE());
		}
	}

	/**
	 * Setup item 6 maps "1" to cash, "2" to loan and "3" to ticket; other values leave the current
	 * choice. Without it cash is checked.
	 */
	private void resetDefaultKind()
	{
		if (orderSetupEnabled && orderBox.isEnable(6))
		{
			if (orderBox.getStockDefaultKind().equals("1"))
			{
				// Kind種類(現買)
				((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
			}
			else if (orderBox.getStockDefaultKind().equals("2"))
			{
				// Kind種類(融資)
				((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
			}
			else if (orderBox.getStockDefaultKind().equals("3"))
			{
				// Kind種類(融券)
				((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
			}
		}
		else
		{
			((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
		}
	}

	/**
	 * Setup item 8 supplies the default quantity; otherwise it is 1.
	 */
	private void resetDefaultVOL()
	{
		if (orderSetupEnabled && orderBox.isEnable(8))
		{
			quantityInput.setText(orderBox.getStockDefaultVol());
		}
		else
		{
			quantityInput.setText("1");
		}
	}

	/**
	 * Opens the quote search in trade mode through doFunctionEvent with request code 100; a
	 * non-empty id searches at once, an empty one focuses the field. onActivityResult reads the
	 * chosen order back from "sodata".
	 */
	private void searchStock(String searchId)
	{
		spareNames = null;
		Bundle arg = new Bundle();
		arg.putString("FunctionType", "EventManager");
		arg.putString("FunctionEvent", "TypeQuoteFrame");
		Bundle config = new Bundle();
		config.putBoolean("IsTrade", true);
		if (!searchId.equals(""))
		{
			config.putString("SearchId", searchId);
			config.putBoolean("IsSearchNow", true);
		}
		else
		{
			config.putBoolean("IsFocusable", true);
		}

		if (CommonInfo.isUsingAccountsV2)
		{
			config.putString("TargetEventTypeName", "SO_ORDER");
		}
		else
		{
			if (getArguments() != null)
			{
				config.putString("TargetEventTypeName", getArguments().getString("EventTypeName"));
			}
		}

		arg.putBundle("Config", config);
		functionHost.doFunctionEvent(arg, 100, this);
	}

	/**
	 * Routes keyboard submissions through BTN_SEARCH's click, so both share one lookup path; an
	 * empty code does nothing.
	 */
	private void searchStockEvent()
	{
		String itemId = ET_ITEM_INPUT.getText().toString();
		if (!TextUtils.isEmpty(itemId))
		{
			if (itemId.length() >= 1)
			{
				BTN_SEARCH.performClick();
			}
		}
	}

	/**
	 * Re-fetches and re-inits the seek bar; with a stock loaded it installs the mode 0 limit
	 * buttons or mode 1 touch listeners plus the price range, otherwise it just centers.
	 */
	private void setPriceSeekbar(int size)
	{
		priceSeekBar = null;
		priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
		priceSeekBar.init(size);
		if (stockItem != null && priceSeekBar != null)
		{
			if (size == 0)
			{
				priceSeekBar.setOrderUPListener(price_orderUP);
				priceSeekBar.setOrderDNListener(price_orderDN);
			}
			else
			{
				priceSeekBar.setPriceOnTouchAddListener(new PriceAddOnTouchListener());
				priceSeekBar.setPriceOnTouchDecListener(new PriceDecOnTouchListener());
			}
			priceSeekBar.setOrderSeekListener(price_seekbar_listener);
			if (stockItem.upPrice != null && stockItem.downPrice != null)
			{
				if (stockItem.marketType != null)
				{
					priceSeekBar.SetInfo(stockItem.marketType, stockItem.type, stockItem.yClose,
							stockItem.upPrice, stockItem.downPrice, stockItem.code);
				}

			}
		}
		else
		{
			priceSeekBar.SetProgressCenter();
		}
	}

	/**
	 * Wires the code box: touching may clear the form, keyboard actions start a lookup, and losing
	 * focus starts one when the code changed or no price is shown.
	 */
	private void setStockInputView()
	{
		ET_ITEM_INPUT = (StockEditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
		ET_ITEM_INPUT.setActivity(activity);
		ET_ITEM_INPUT.iStockEditText = this;

        LinearLayout activityRootView = (LinearLayout)orderView.findViewById(R.id.layout_comfirm);
        ET_ITEM_INPUT.setActivityRootView(activityRootView);

		ET_ITEM_INPUT.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
                isClickedItemInput = true;
                if (dayTradeImageView != null)
                {
                    dayTradeImageView.setVisibility(View.GONE);
                }
                // Whether touching clears the form is decided by clearDataAfterSwitchItem.
                if (clearDataAfterSwitchItem())
                {
                    messageHandler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                }
				return false;
			}
		});

		ET_ITEM_INPUT.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Set before the action so the focus loss that follows does not look the code up a
				// second time.
				isInput = true;
				switch (actionId)
				{
					case EditorInfo.IME_ACTION_DONE:
					{
						searchStockEvent();
						break;
					}
					case EditorInfo.IME_ACTION_NEXT:
					{
						searchStockEvent();
						break;
					}
					case EditorInfo.IME_ACTION_SEARCH:
					{
						searchStockEvent();
						break;
					}
					case EditorInfo.IME_ACTION_UNSPECIFIED:
					{
						searchStockEvent();
						break;
					}
					case EditorInfo.IME_ACTION_PREVIOUS:
					{
						break;
					}
					default:
					{
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						{
							searchStockEvent();
						}
					}
				}
				return false;
			}
		});

		ET_ITEM_INPUT.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean focus)
			{
				// Focus changes during order cancelling are ignored.
				if (isCancelOrder())
				{
					return;
				}

				if (!focus && !isInput)
				{
					if (view.getId() == R.id.ET_ITEMID_INPUT)
					{
						String priceStr = priceInput.getText().toString().trim();
						String code = ET_ITEM_INPUT.getText().toString().trim();

						// Looks up when the code is non-empty and either nothing was loaded, it
						// differs from the last loaded code, or the price is empty.
						if (!TextUtils.isEmpty(code)
								&& (TextUtils.isEmpty(preStkId) || !TextUtils.equals(preStkId, code) || TextUtils.equals(priceStr, "")))
						{
							searchStockEvent();
						}
					}
				}
			}
		});
	}

	/**
	 * Adjusts odd-lot and market-06 views. Odd lot outside market 06 forces cash; odd lot on it
	 * only sets unit texts; market 06 otherwise resets to the normal session with a typed price.
	 * Quantities are written only when no carried order exists, so carried values survive.
	 */
	private void setWarrantTrade()
	{
		// 當為股票單位時且Warrant, 付款強制變現股
		if (!isRTYPE() && ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE)
		{
			orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
			orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);

			((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);

			TV_UNIT.setText("單位:股");
			TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));

			if (orderSetupEnabled && spareNames == null)
				quantityInput.setText(orderBox.getStockZeroDefaultVol());
			else if (spareNames == null)
				quantityInput.setText("1");
			return;
		}// 當為零股時
		else if (isRTYPE() && ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE)
		{
			TV_UNIT.setText("單位:股");
			TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));
			if (orderSetupEnabled && spareNames == null)
				quantityInput.setText(orderBox.getStockZeroDefaultVol());
			else if (spareNames == null)
				quantityInput.setText("1");
			return;
		}
		if (isRTYPE())
		{
			if (orderSetupEnabled && spareNames == null)
				quantityInput.setText(orderBox.getStockDefaultVol());
			else if (spareNames == null)
				quantityInput.setText("1");
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Normal);
			((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceInput.setEnabled(true);
			((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
            priceSeekBar.setEnable(true);
		}
	}

	/**
	 * 設定Loan Info Text點擊後顯示清單資料
	 *
	 * @param loanDetail
	 */
	private void setupLoanInfoTextOnClickListener(Hashtable<String, String> loanDetail, boolean isFirst)
	{
		if (loanDetail.get("HTML") != null && !loanDetail.get("HTML").equals(""))
		{
			((TextView) orderView.findViewById(R.id.TV_Loan)).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							queryLoanData(isFirst);
						}
					});
		}
	}

	/**
	 * 顯示Loan Info Text
	 *
	 * @param loanData
	 * @param isFirst
	 */
	private void showLoanInfo(Hashtable<String, String> loanData, boolean isFirst, String message)
	{
		// An empty message falls back to the SIMPLE text.
		if (TextUtils.isEmpty(message))
		{
			message = loanData.get("SIMPLE");
		}
		setLoanInfoText(message);
		setupLoanInfoTextOnClickListener(loanData, isFirst);
	}

	/**
	 * 顯示委託完成
	 *
	 * @param accountsObject
	 * @param stockDetailInfo
	 */
	private void showOrderSuccessMessage(AccountsObject accountsObject, boolean stockDetailInfo)
	{
		// With ACTIVE_POP_MSG the reply goes to sendActiveMsg; otherwise the server message is
		// shown when stockDetailInfo is true, or the generic O_DONE text when it is false.
		if (accInfo.isACTIVE_POP_MSG())
		{
			sendActiveMsg(accountsObject);
		}
		else
		{
			String message = stockDetailInfo ? accountsObject.getMSG() :
					ACCInfo.getMessage("O_DONE");
			showAlert(message);
		}
	}

	/**
	 * 顯示ETF漲跌幅限制訊息
	 */
	private void showUpDownMessage()
	{
		// Shown after each limit button press while CheckFirstETF holds.
		if (true == CheckFirstETF())
		{
			ACCInfo accInfo = ACCInfo.getInstance();
			String message = accInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
			Dialog alertDialog = DialogUtility.showSimpleAlertDialog(activity, message);
			alertDialog.show();
		}
	}

	/**
	 * 處理平盤、漲跌停的價格
	 *
	 * @param sKndPrice
	 * @return
	 */
	private String transcodingOfPrice(String sKndPrice)
	{
		if (stockItem == null)
			return sKndPrice;
		String price = sKndPrice;
		if (!sKndPrice.equals(""))
		{
			if (sKndPrice.equals("#9") || sKndPrice.equals("#1") || sKndPrice.equals("#3")
					|| sKndPrice.equals("#5"))
			{
				// Each step tests the result of the previous one; once #9 became upPrice the later
				// tests no longer match.
				price = sKndPrice.equals("#9") ? stockItem.upPrice : price;
				price = price.equals("#1") ? stockItem.downPrice : price;
				price = price.equals("#3") || price.equals("#5") ? stockItem.yClose : price;
			}
		}
		return price;
	}

	/**
	 * 處理平盤、漲跌停的價格
	 *
	 * @param flagPrice
	 * @return
	 */
	private String transferFlagPrice(String flagPrice)
	{
		if (stockItem == null)
		{
			return flagPrice;
		}
		String result = flagPrice;
		if (!flagPrice.equals(""))
		{
			if (flagPrice.equals("#9") || flagPrice.equals("#1") || flagPrice.equals("#3") || flagPrice.equals("#5"))
			{
				if (flagPrice.equals("#9"))
				{
					result = stockItem.upPrice;
				}
				else if (flagPrice.equals("#1"))
				{
					result = stockItem.downPrice;
				}
				else if (flagPrice.equals("#3") || flagPrice.equals("#5"))
				{
					result = stockItem.yClose;
				}
			}
		}
		return result;
	}

	/**
	 * 驗證市價範圍
	 *
	 * @param orderPrice
	 * @return
	 */
	private boolean validatePriceRange(CharSequence orderPrice)
	{
		// Alerts with ORDER_MASURE_PRICE_ALERT_MSG when the price is off the tick grid or
		// negative.
		boolean isMasure = checkMasurePrice(orderPrice.toString());
		if (!isMasure)
			showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		return isMasure;
	}

	/**
	 * Day-trade flag "2" or "3" on the selected account allows first-sell; userInfo is reloaded as
	 * a side effect.
	 */
	protected boolean ACCCanFistSell()
	{
		// 對照委託書資料裏的權限
		userInfo = userGroup.getMapUserInfo();
		String fstSellFlag = userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag();
		return fstSellFlag.equals("2") || fstSellFlag.equals("3");
	}

	@Override
	public void CheckStockData(final String stkID)
	{
		// Needs a loaded account and a non-empty code before the quote request is sent.
		if (userInfo == null)
		{
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
		}
		else if (stkID.equals(""))
			showAlert(ACCInfo.getMessage("O_STKID_W"));
		else
		{
			getStkData(stkID);
		}
	}

	/**
	 * 檢查 Order 參數
	 *
	 * @param isPwdAlways true:同時檢查憑證 ; false:不檢查憑證
	 * @return true: 通過驗證,可下單; false:未通過驗證
	 */
	protected boolean validateOrderInput(boolean isPwdAlways)
	{
		// Checks in order: a loaded code and stock, price format, empty or zero typed price, side,
		// quantity range, setup limits, then the certificate; the first failure alerts and returns
		// false.
		boolean status = true;
		if (ET_ITEM_INPUT.getTag() != null
				&& stockItem != null)
		{
			// A tagged price that is not a flag must be a signed decimal.
			if (priceInput.getTag() != null
					&& !priceInput.getTag().equals("#1") && !priceInput.getTag().equals("#3")
					&& !priceInput.getTag().equals("#5") && !priceInput.getTag().equals("#9")
					&& !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
			{
				showAlert(ACCInfo.getMessage("FO_P_EMPTY"));
				return false;
			}

			boolean isFlagPrice = true;

			if (priceInput.getTag() != null)
			{
				isFlagPrice = isFlagPrice(priceInput);
			}
			else
			{
				isFlagPrice = false;
			}

			if (!isFlagPrice)
			{
				String oPriceStr = priceInput.getText().toString().trim();
				float oPrice = oPriceStr.equals("") ? 0f : Float.parseFloat(priceInput.getText().toString().trim());
				// An untagged price is tagged M1 here, then rejected if it is empty or zero.
				if (priceInput.getTag() == null)
				{
					priceInput.setTag("M1");
					if (oPriceStr.equals(""))
					{
						showAlert(ACCInfo.getMessage("O_P_EMPTY"));
						return false;
					}
					else if (oPrice == 0)
					{
						showAlert(ACCInfo.getMessage("O_P_EMPTY"));
						return false;
					}
				}
				else if (oPriceStr.equals(""))
				{
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				}
				else if (priceInput.getTag().toString().equals("M1") && oPrice == 0)
				{
					showAlert(ACCInfo.getMessage("O_P_EMPTY"));
					return false;
				}
			}

			if (!((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()
					&& !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked())
			{
				showAlert("請選擇買賣別!!");
				return false;
			}

			String oQtyStr = ((EditText) orderView.findViewById(R.id.ET_VOL))
					.getText().toString().trim();
			Integer oQty = oQtyStr.equals("") ? 0 : Integer.parseInt(oQtyStr);
			boolean isChecked = ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked();
			if (oQtyStr.equals(""))
			{
				showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
				return false;
			}
			else if (oQty <= 0)
			{
				showAlert(ACCInfo.getMessage("O_Q_IS_ZERO"));
				return false;
			}
			else if (isChecked)
			{
				// Odd lots allow at most the unit minus one and at most O_Q_S_LIMIT: with unit
				// 1000, a quantity of 1000 is rejected.
				int maxChecked = Integer.parseInt(stockItem.unit) - 1;
				if (oQty > maxChecked
						|| oQty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))
				{
					showAlert(accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(maxChecked)));
					return false;
				}
				else if (oQty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))
				{
					showAlert(accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT")));
					return false;
				}
			}
			else if (oQty > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT")))
			{
				showAlert(accInfo.getMessage("O_Q_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_LIMIT")));
				return false;
			}

			String oPrice = priceInput.getText().toString();

			// Flag prices are translated into real prices for the amount check.
			if (isFlagPrice)
			{
				oPrice = priceInput.getTag().toString();
				oPrice = transferFlagPrice(oPrice);
			}

			if (status)
			{
				status = checkOrderSaftyRestrict(oPrice, oQtyStr, isChecked);
				if (!status)
				{
					return false;
				}
			}

			if (status)
			{
				// When the account needs a certificate and none is stored, REDIRECT_CAAPPLY "Y"
				// starts a login-side CA status check, otherwise the download dialog appears; both
				// stop the order.
				if (isPwdAlways && (userInfo = userGroup.getMapUserInfo()).getSelectSCUserDetailInfo().isNeedCA()
						&& false == CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo.getID()))
				{
					String redirectFlag = null;
					if (true == tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
						redirectFlag = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];

					if (redirectFlag != null && redirectFlag.equals("Y"))
					{
						TPLoginInfo info = new TPLoginInfo();
						info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
						info.TimeMargin = CommonUtility.getMargin();
						info.PhoneModel = PhoneInfo.model;
						info.PhoneIMEI = PhoneInfo.imei;
						new TPLoginCallback(tpLibAdapter.TLHelper, info, tpLibAdapter.fingerTouchHelper).checkCAStatus();
					}
					else
						showDownloadCADialog();

					return false;
				}
			}
			return true;
		}
		else
		{
			status = false;
			showAlert(ACCInfo.getMessage("O_STKID_W"));
		}
		return status;
	}

	/**
	 * Decides whether the margin query button shows: Trade3007 0 never; with SMFLAG on, only when
	 * stock messages are off; Trade3007 2 or Type3007 1 always.
	 */
	protected boolean needConfirmDialog()
	{
		if (tpParameters.getTrade3007() > 0)
		{
			if (accInfo.getSMFLAG())
			{
				return !show_stock_msg();
			}
			if (tpParameters.getTrade3007() == 2)
			{
				return true;
			}
			if (tpParameters.getType3007() == 1)
			{
				return true;
			}
		}
		return false;
	}
		



	/**
	 * Copies the form into a new TradeInfo: account and stock texts, side B or S, type and market
	 * from kind and session, price, volume, unit, P fields, certificate and OU, the first-sell and
	 * BFSA flags, and the currency.
	 */
	protected TradeInfo buildTradeInfo(View layout) {
		TradeInfo tradeinfo = new TradeInfo();
		tradeinfo.setText_Account(accountTitleView.getText().toString());
		tradeinfo.setText_Stock(ET_ITEM_INPUT.getText().toString()
				+ stockNameView.getText().toString());
		tradeinfo.setStockID(ET_ITEM_INPUT.getTag().toString());
		tradeinfo.setMT(stockItem.marketType);
		tradeinfo.setSTKTYPE(stockItem.type);
		// Also stored in a static RawDataObj field, which raw-data building reads later.
		RawDataObj.stock_type = stockItem.type; 
		String marketNO;
		if (((RadioButton) layout.findViewById(R.id.s_rb_buy)).isChecked()) {
			tradeinfo.setBS("B");
			tradeinfo
					.setText_BS(((RadioButton) layout.findViewById(R.id.s_rb_buy))
							.getText().toString());
			marketNO = "0";
		} else {
			tradeinfo.setBS("S");
			tradeinfo
					.setText_BS(((RadioButton) layout
							.findViewById(R.id.s_rb_sell)).getText().toString());
			marketNO = "1";
		}
		// Emerging stocks: odd lot gives C/1, normal C/0, anything else empty. Others: odd lot
		// C/1; loan D, ticket G and cash C, each with market 2 when the price tag is #3 and 0
		// otherwise.
		if (isEmergingStock) {
			if (accInfo.getSECOPTION()) {
				tradeinfo.setRECOM(SEC_CODE);
			}
			if (((RadioButton) layout.findViewById(R.id.RB_Share)).isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("1");
				if (marketNO.equals("0"))
					tradeinfo.setText_Trust("零買");
				else
					tradeinfo.setText_Trust("零賣");
			} else if (((RadioButton) layout.findViewById(R.id.RB_Normal))
					.isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("0");
				if (marketNO.equals("0"))
					tradeinfo.setText_Trust("現買");
				else
					tradeinfo.setText_Trust("現賣");
			} else {
				tradeinfo.setType("");
				tradeinfo.setMarket("");
				tradeinfo.setText_Trust("");
			}
		} else {
			if (((RadioButton) layout.findViewById(R.id.RB_Share)).isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("1");
				if (marketNO.equals("0"))
					tradeinfo.setText_Trust("零買");
				else
					tradeinfo.setText_Trust("零賣");
			} else if (((RadioButton) layout.findViewById(R.id.RB_PayLoan))
					.isChecked()) {
				if (layout.findViewById(R.id.ET_Price).getTag().equals("#3")) {
					tradeinfo.setType("D");
					tradeinfo.setMarket("2");
					if (marketNO.equals("0"))
						tradeinfo.setText_Trust("資買");
					else
						tradeinfo.setText_Trust("資賣");
				} else {
					tradeinfo.setType("D");
					tradeinfo.setMarket("0");
					if (marketNO.equals("0"))
						tradeinfo.setText_Trust("資買");
					else
						tradeinfo.setText_Trust("資賣");
				}
			} else if (((RadioButton) layout.findViewById(R.id.RB_PayTicket))
					.isChecked()) {
				if (layout.findViewById(R.id.ET_Price).getTag().equals("#3")) {
					tradeinfo.setType("G");
					tradeinfo.setMarket("2");
					if (marketNO.equals("0"))
						tradeinfo.setText_Trust("券買");
					else
						tradeinfo.setText_Trust("券賣");
				} else {
					tradeinfo.setType("G");
					tradeinfo.setMarket("0");
					if (marketNO.equals("0"))
						tradeinfo.setText_Trust("券買");
					else
						tradeinfo.setText_Trust("券賣");
				}
			} else if (((RadioButton) layout.findViewById(R.id.RB_PayAll))
					.isChecked()) {
				if (layout.findViewById(R.id.ET_Price).getTag().equals("#3")) {
					tradeinfo.setType("C");
					tradeinfo.setMarket("2");
					if (marketNO.equals("0")){
						// With the first-buy or first-sell option on and its flag set, cash orders
						// get the special trust label instead of 現買 or 現賣.
						if(!accInfo.getFirstBuyFlag()){
							tradeinfo.setText_Trust("現買");	
						} else{
							if(isFirstBuyNow){
								tradeinfo.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
							}else{
								tradeinfo.setText_Trust("現買");
							}
						}
					}else{
						if(!accInfo.getFirstSellFlag()){
							tradeinfo.setText_Trust("現賣");
						}else{
							if(isFirstSellChecked){
								tradeinfo.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
							}else{
								tradeinfo.setText_Trust("現賣");
							}
						}
					}
				} else {
					tradeinfo.setType("C");
					tradeinfo.setMarket("0");
					if (marketNO.equals("0")){
						if(!accInfo.getFirstBuyFlag()){
							tradeinfo.setText_Trust("現買");	
						}else{
							if(isFirstBuyNow){
								tradeinfo.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
							}else{
								tradeinfo.setText_Trust("現買");
							}
						}
					}else{
						if(!accInfo.getFirstSellFlag()){
							tradeinfo.setText_Trust("現賣");
						}else{
							if(isFirstSellChecked){
								tradeinfo.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
							}else{
								tradeinfo.setText_Trust("現賣");
							}
						}
					}
				}
			} else {
				tradeinfo.setType("");
				tradeinfo.setMarket("");
				tradeinfo.setText_Trust("");
			}
		}
		
		String price = priceInput.getText().toString().trim();
		// M1 sends the typed text; a flag word sends the tag, e.g. 漲停價 sends #9; other text goes
		// as is.
		if (priceInput.getTag().equals("M1")) {
			tradeinfo.setPrice(priceInput.getText().toString().trim());
			tradeinfo.setText_Price(priceInput.getText().toString().trim());
			
		} else {
			if(price.contains("漲停") || price.contains("跌停") || price.contains("平盤") || price.contains("定價")) {
				tradeinfo.setPrice(priceInput.getTag().toString().trim());
			}else {
				tradeinfo.setPrice(priceInput.getText().toString().trim());
			}
			
			tradeinfo.setText_Price(priceInput.getText().toString().trim());
		}

		if (((RadioButton) layout.findViewById(R.id.RB_Share)).isChecked()) {
			tradeinfo.setVol(((EditText) layout.findViewById(R.id.ET_VOL))
					.getText().toString().trim());
			tradeinfo.setText_Vol(tradeinfo.getVol());
		} else {
			// OUNIT 0 converts lots to shares: "3" with unit 1000 gives Vol "3000" and Text_Vol
			// "3". Odd lots and other OUNIT values send the text unchanged.
			if( TPParameters.getInstance().getOUNIT() == 0) {
				int orderQuantity = Integer.parseInt(((EditText) layout
						.findViewById(R.id.ET_VOL)).getText().toString().trim());
				tradeinfo.setText_Vol(String.valueOf(orderQuantity));
				orderQuantity = orderQuantity * Integer.parseInt(stockItem.unit);
				tradeinfo.setVol(String.valueOf(orderQuantity));
			}else {
				tradeinfo.setVol(((EditText) layout
						.findViewById(R.id.ET_VOL)).getText().toString().trim()); 
				tradeinfo.setText_Vol(tradeinfo.getVol());
			}
		}
		tradeinfo.setUnit(String.valueOf(stockItem.unit));
		if (accInfo.isPNUM()) {
            SetP0_P9(tradeinfo);
		}
		userInfo = userGroup.getMapUserInfo();
        if (tpParameters.isCERT64())
        	tradeinfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
		
		tradeinfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
		
		// SFBA follows isLimitUpClicked, which the first-sell box sets.
		tradeinfo.setSFBA(isLimitUpClicked ? "Y":"N");
		tradeinfo.setBFSA(!isBfsaOrder ? "N":"Y");
		
		if(isShowCurr){
			TextView tvCurr = (TextView) layout.findViewById(R.id.tv_curr);
			if(tvCurr != null && tvCurr.getTag() != null){
				tradeinfo.curr = (String)tvCurr.getTag();
			}
		}
		
		return tradeinfo;
	}
	/**
	 * Binds priceDetailView and empties it; onCreateView calls this before the seek bar is set up.
	 */
	@Override
	protected void initPriceView() {
		priceDetailView = (PriceDetailView)orderView.findViewById(R.id.PriceView);
		priceDetailView.clearUpData();
		
	}


	/**
	 * Clears the whole form after an order when clearDataAfterOrder says so, otherwise only
	 * unlocks the confirm button.
	 */
	protected void resetAfterOrder(){
		if(clearDataAfterOrder()){
			messageHandler.sendEmptyMessage(HANDLE_CLEAR_DATA);
		}else{
			clearflag();
		}
	
	}

	protected void Query3007(String type) {
		TPQuery3007(type,"");
	}


	
	@Override
	public void RunSignData() {
		// A customization hook may sign the data itself and end the method here.
		if (customizationRawDataAndSignCA()){
			return;
		}
		if (
				userInfo.getSelectSCUserDetailInfo().isNeedCA() ||
				accInfo.isSIGNFLAG()
			) 
		{
			// With a RAWSO template the raw data comes from buildRawData, gets certificate id, CN
			// and OU, an extra trailing NUL when CAZERO is nonzero, and is signed with the P7
			// option; a signing exception clears confirming.
			if (TPParameters.getInstance().getRAWSO() != null) {
				String rawData = buildRawData(0, TPParameters.getInstance().getRAWSO());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
						tpProdId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId,
						userInfo.getID()));
				
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
								userInfo.getID()));
				if (TPParameters.getInstance().getCAZERO() != 0){
					rawData = rawData + '\0' ;
				}
				rawData = TradeHelper.setupRawDataFromString(
						tradeInfo, rawData);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
						userInfo.getID());
				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity,
							tpProdId, userInfo.getID(), rawData, tpParameters
									.getP7() == 1 ? true : false));
					
				} catch (Exception e) {
					confirming = false;
				}
			} else {
				// Without a template the order is described field by field in a RawDataObj, turned
				// into raw data by RawDataExceptions and then signed.
				RawDataObj rawObj = new RawDataObj();
				rawObj.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE());
				rawObj.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
				rawObj.setAccount_PW(userInfo.getPWD());
				rawObj.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
				rawObj.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
				rawObj.setAccount_ID(userInfo.getID());
				rawObj.setMarket(tradeInfo.getMT());
				rawObj.setStock_action(1);
				rawObj.setStock_id(tradeInfo.getStockID());
				rawObj
						.setStock_bs(tradeInfo.getBS().equals("B") ? 65
								: 66);
				// Trade type codes: SFBA "Y" gives 36; otherwise type C gives 33, D gives 34 and
				// anything else 35.
				if( tradeInfo.getSFBA().equals("Y") ) {
					rawObj.setStock_tradetype(36);
				}
				else if (tradeInfo.getType().equals("C")) {
					rawObj.setStock_tradetype(33);
				} else if (tradeInfo.getType().equals("D")) {
					rawObj.setStock_tradetype(34);
				} else {
					rawObj.setStock_tradetype(35);
				}
				// Market "0" maps to S_MARKET_NORMAL, "1" to S_MARKET_SHARE, anything else to
				// S_MARKET_AFTER.
				if (tradeInfo.getMarket().equals("0")) {
					rawObj.setStock_market("S_MARKET_NORMAL");
				} else if (tradeInfo.getMarket().equals("1")) {
					rawObj.setStock_market("S_MARKET_SHARE");
				} else {
					rawObj.setStock_market("S_MARKET_AFTER");
				}

				rawObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));

				rawObj.setAccount_ip(userInfo.getIP());
				
				rawObj.setstock_unit(String.valueOf(stockItem.unit));
				
				String pricetype = orderView.findViewById(R.id.ET_Price)
						.getTag().toString();
				// Price type codes: M1 gives 52 with the typed price; #1 gives 51, #3 53, #5 50
				// and #9 49, each with price "0".
				if (pricetype.equals("M1")) 
				{
					rawObj.setStock_pricetype(52);
				rawObj.setStock_pricce( ((EditText) orderView.findViewById(R.id.ET_Price))
										.getText().toString().trim());
				}
				else 
				{
					if (pricetype.equals("#1")) 
						rawObj.setStock_pricetype(51);
					if (pricetype.equals("#3")) 
						rawObj.setStock_pricetype(53);
					if (pricetype.equals("#5")) 
						rawObj.setStock_pricetype(50);
					else if (pricetype.equals("#9"))
						rawObj.setStock_pricetype(49);	
					rawObj.setStock_pricce("0");
				}
				if(rawObj.getStock_market().equals("S_MARKET_SHARE")) {
					rawObj.setStock_ordersum(Integer.parseInt((tradeInfo.getVol())));
				}
				else {
					// Board-lot orders multiply the volume by the unit. When OUNIT is 0,
					// buildTradeInfo already stored lots times unit in Vol, so Vol is used as is.
					rawObj.setStock_ordersum(Integer.parseInt((tradeInfo.getVol()))
							* (TPParameters.getInstance().getOUNIT() == 0 ? 1 : Integer.parseInt(stockItem.unit)));
				}
				// For the product id tested here the order sum is the raw Vol, and a nine-item
				// spareNames sets OutLinkOrderChannel.
				if(tpProdId.equals("MLS")){
					//小僅僅須傳送原始交易股數
					rawObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
	
					if(spareNames !=null && spareNames.length == 9){
						Properties.getInstance().OutLinkOrderChannel = "k";
					}
					
				}
				
				
				rawObj.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo()
						.getENumber());	
				
				// RawDataExceptions reads the order from this static field when getRawData runs.
				RawDataExceptions.raw_data = rawObj;
				String[] rawdata = RawDataExceptions.getRawData(getContext(),
						tpProdId, "1", CommonUtility.getMargin());
				Base64 base64 = new Base64();
				// For this product id MD5 is switched off, certificate values are read under the
				// TP unique id, the second raw-data part is Base64 encoded into RawData, and the
				// first part is signed.
				if (tpProdId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);
					tradeInfo.setCertID(CertificateUtility.getCN(activity,
							tpProdId, accInfo.getTPUniqueID()));
					tradeInfo.setCASN(CertificateUtility.getCertSerial(activity,
							tpProdId, accInfo.getTPUniqueID()));

					tradeInfo.setRawData(base64
							.encode(IOUtility.readBytes(rawdata[1])));
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
							userInfo.getID());
					try {
						tradeInfo
								.setSignCA(CertificateUtility.signIn(activity,
										tpProdId, userInfo.getID(), rawdata[0]));
					} catch (Exception e) {
						confirming = false;
					}
				} else {
					tradeInfo.setCertID(CertificateUtility.getCertSerial(
							activity, tpProdId, userInfo.getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity,
							tpProdId, userInfo.getID()));
					
					
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
									userInfo.getID()));
					
					rawdata[0] = TradeHelper.setupRawData(tradeInfo, rawdata);
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
							userInfo.getID());
					try {
						tradeInfo.setSignCA(CertificateUtility.signIn(activity,
								tpProdId, userInfo.getID(), rawdata[0],
								tpParameters.getP7() == 1 ? true : false));
					} catch (Exception e) {
						e.printStackTrace();
						confirming = false;
					}

				}
			}
		} else {
			// Without certificate or signing, a RAWSO template still produces unsigned raw data.
			if (TPParameters.getInstance().getRAWSO() != null) {
				String rawData = buildRawData(0, TPParameters.getInstance().getRAWSO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
			}

		}
	}

	

	/**
	 * Loads an order into the form: a given array becomes spareNames as is, while null snapshots
	 * the current form into six slots (code, quantity, empty unit, kind, side, price). It then
	 * clears, restores code and side and starts a lookup; spareFlag0 makes the item update run
	 * doData.
	 */
	@Override
	protected void onTickRow(String[] clone) {
		if(clone != null) 
		{
			onAfterSend();
			stockItem = null;
			spareNames = clone.clone();
		}
		else 
		{
			String[] StockData = new String[6];
			StockData[0] = ET_ITEM_INPUT.getText().toString();
			// The empty unit slot makes doData use the quantity text as is instead of dividing it.
			StockData[2] = "";
			StockData[1] = quantityInput.getText().toString();
			StockData[5] = priceInput.getText().toString();
			if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
				StockData[4] = "B";
			} else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell))
					.isChecked()) {
				StockData[4] = "S";
			} else {
				StockData[4] = "";
			}
			if (((RadioButton)orderView.findViewById(R.id.RB_PayAll)).isChecked()) 
				StockData[3] = "C";
			else if (((RadioButton)orderView.findViewById(R.id.RB_PayLoan)).isChecked()) 
				StockData[3] = "D";
			else 
				StockData[3] = "G";
			
			onAfterSend();
			spareNames = StockData.clone();
			
		}
		
		// Set after onAfterSend, so that clear ran with no carried order pending; the carried side
		// is applied right below.
		spareFlag0 = true;
		if(NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		ET_ITEM_INPUT.setText(spareNames[DATA_IDCODE]);
		if(spareNames[DATA_TRANSACTION_TYPE].equals("B")) {
			((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
			SetupDefBS("1");
		}
		else if(spareNames[DATA_TRANSACTION_TYPE].equals("S")) {
			((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
			SetupDefBS("2");
		}
		else
			SetupDefBS("0");
		isChangeTab = true;
		searchStockEvent();
	}

	

	/**
	 * Binds the first-sell box: checking it sets isFirstSellChecked and isLimitUpClicked, so
	 * buildTradeInfo sends SFBA "Y".
	 */
	protected void setupFirstSellBox() {
		sellDayTradeCheckBox = (DratetoCheckBox) orderView
				.findViewById(R.id.CKB_FirstSell);
		sellDayTradeCheckBox.setStyle(2);
		
		if (sellDayTradeCheckBox != null) {
			sellDayTradeCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
			sellDayTradeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isFirstSellChecked = isChecked;
					isLimitUpClicked = isChecked;
					
					// Only in 3007 type 3 mode does checking first-sell query the loan data, and
					// only the first time; cached data is shown again through HANDLE_GET_LOAN_FSTSELL.
					if (tpParameters.getTrade3007() == 1) {
						if (tpParameters.getType3007() == 3){
							// 查詢 借券訊息
							if(buttonView.isShown() && isChecked) {
								if (loanData_fstSell == null) {
									TPQuery3007("0", "3");
								} else { 
									messageHandler.sendEmptyMessage(HANDLE_GET_LOAN_FSTSELL);
								}
							} else {
								// Unchecking the box, or a change while it is not shown, hides
								// TV_Loan and clears its text.
								if (TV_Loan != null && TV_Loan.getVisibility() == View.VISIBLE) {
									TV_Loan.setVisibility(View.GONE);
								}
								setLoanInfoText(null);
							}
						} 
					}
					
				}
			});
		} 
	}
	

    /**
     * Locks the confirm button, signs the order, then sends it unless the stored user password is
     * empty; clearflag later unlocks the button.
     */
    @Override
    public void SendOrder() {

        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        if (isSY) {
            tradeInfo.setOPTYPE("Y");
        }

        RunSignData();

        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity,
                    ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
        } else {
            SendTPCommand();
        }
    }


    /**
     * Moves the seek bar to the price: 定價 uses the deal, or yClose when the deal is "0" or empty;
     * 平盤, 漲停 and 跌停 use yClose, upPrice and downPrice; other text is tagged M1 and used directly.
     */
    @Override
    public void SetupPrePrice() {
        String pre_price = priceInput.getText().toString();
        if (stockItem != null) {
            if (pre_price.equals("定價")) {
                pre_price = stockItem.deal;
                if (pre_price.equals("0") || stockItem.deal.equals(""))
                    pre_price = stockItem.yClose;
            } else if (pre_price.contains("平盤")) {
                pre_price = stockItem.yClose;
            } else if (pre_price.contains("漲停")) {
                pre_price = stockItem.upPrice;
            } else if (pre_price.contains("跌停")) {
                pre_price = stockItem.downPrice;
            } else {
                priceInput.setTag("M1");
            }

        }

        if (!TextUtils.isEmpty(pre_price)) {
            // A price equal to both yClose and downPrice puts the bar at 0 directly.
            if(stockItem != null && pre_price.equals(stockItem.yClose) && pre_price.equals(stockItem.downPrice)){
                priceSeekBar.setSeerBarProgress(0);
            }else{
                priceSeekBar.SetPrice_to_Progress(pre_price);
            }
        }
    }
    
    /**
     * false shows the account's day-trade text unconditionally; true shows it only when bit 0x80
     * of productStatus is set, reading a missing stock or status as 0.
     */
    @Override
    protected void ShowDayTradeMsg(Boolean bDayTrade){
        UserInfo tmpInfo = userGroup.getMapUserInfo();
        TextView TV_StockDayTradeMsg = (TextView)orderView.findViewById(R.id.StockDayTradeMsg);
        if (TV_StockDayTradeMsg != null)
            TV_StockDayTradeMsg.setVisibility(View.GONE);
        
        if(bDayTrade == false) {
            if (TV_StockDayTradeMsg != null){
                TV_StockDayTradeMsg.setVisibility(View.VISIBLE);
                TV_StockDayTradeMsg.setText(tmpInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
            }
        } else {
            long target = stockItem != null ? (TextUtils.isEmpty(stockItem.productStatus) ? 0 :Long.parseLong(stockItem.productStatus)) : 0;
            if((target & 0x80l)> 0 && TV_StockDayTradeMsg != null){
                TV_StockDayTradeMsg.setVisibility(View.VISIBLE);
                TV_StockDayTradeMsg.setText(tmpInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
            }
        }
    }

	/**
	 * Hidden for emerging stocks; otherwise shown with a loan query click when needConfirmDialog
	 * allows it.
	 */
	protected void setupQuerySMButton(View layout) {
		BTN_QuerySM = (ImageView) layout.findViewById(R.id.IV_QuerySM);
		if(BTN_QuerySM == null)
			return;
		if (isEmergingStock) {
			BTN_QuerySM.setVisibility(View.INVISIBLE);
			return;
		} 
		
		if (needConfirmDialog()) {
			BTN_QuerySM.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isDialogLoan = true;
					QueryLoanTicket();
				}
			});
			BTN_QuerySM.setVisibility(View.VISIBLE);
		} else {
			BTN_QuerySM.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adds the first-sell alert to the confirmation header when the option, the checked box and
	 * the alert flag all hold; the day-trade style shows the whole text in red without the
	 * separator line.
	 */
	protected void showFirstSellAlert() {
		if (accInfo.getFirstSellFlag() && isFirstSellChecked) {
			TextView TV_Data3 = (TextView) headerView.findViewById(R.id.TV_Data3);
			if (TV_Data3 != null && accInfo.getFirstSellAlertFlag() ) {
				TV_Data3.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				String temp = "";
				if(!so.isDayTradeStyle()) {
					sb.append("--------------------").append('\n');
				}
				sb.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
				SpannableStringBuilder style ;
				if(so.isDayTradeStyle()) {
					temp = sb.toString();
					style = new SpannableStringBuilder(temp);
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}else {
					temp = sb.toString();
					style = new SpannableStringBuilder(temp);
					// the 20 dashes of the separator line stay black
					style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					style.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
 				TV_Data3.setText(style);
			}
		} 
	}

    @Override
    public void doBackFunction() {
        // Stops the "P" pushes after the base back handling.
        super.doBackFunction();
        PublishTelegram.getInstance().deregister("P");
    }

    /**
     * An empty field is seeded with downPrice, else the day's low, before stepping up through
     * masurePrice.
     */
    @Override
    public void buttonEventPriceAdd() {
        String rtnStr = priceInput.getText().toString();
        if (rtnStr.equals("")) {
            if (stockItem != null) {
                if (!TextUtils.isEmpty(stockItem.downPrice) &&
                        !stockItem.equals("")) {
                    rtnStr = stockItem.downPrice;
                } else if (!TextUtils.isEmpty(stockItem.low)) {
                    rtnStr = stockItem.low;
                } else if (!TextUtils.isEmpty(stockItem.yClose)) {
                }
            }
            priceInput.setText(rtnStr);
        }
        //階梯式價格調整
        if (checkPriceStyle()) {
            // boundaryMode 1 asks masurePrice for the next ladder step up; masurePrice resets the
            // mode to 0.
            boundaryMode = 1;
            priceInput.setText(masurePrice(rtnStr));
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    @Override
    public void buttonEventPriceDec() {
        String rtnStr = priceInput.getText().toString();
        //階梯式價格調整
        if (checkPriceStyle()) {
            // Mode 2 steps one ladder entry down.
            boundaryMode = 2;
            priceInput.setText(masurePrice(rtnStr));
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("M1");
            SetupPrePrice();
        }
    }

    /**
     * Empty or below 1 becomes 1, otherwise one is added: "5" becomes "6". Non-numeric text throws
     * NumberFormatException.
     */
    @Override
    public void buttonEventVolAdd() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int ans = Integer.parseInt(quantityInput.getText().toString());
                if (ans < 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(ans + 1));
                }
            }
        }
    }

    /**
     * Never goes below 1: "1" stays "1" and "5" becomes "4".
     */
    @Override
    public void buttonEventVolDec() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int ans = Integer.parseInt(quantityInput.getText().toString());
                if (ans <= 1) {
                    quantityInput.setText("1");
                } else {
                    quantityInput.setText(String.valueOf(ans - 1));
                }
            }
        }
    }

    @Override
    protected View createOrderView(LayoutInflater inflater,
                                   ViewGroup container) {
        return inflater.inflate(R.layout.so_order_v3, container, false);
    }

    /**
     * Handles every reply sent with this as callback. Both codes 0 means success, and the telegram
     * is parsed and dispatched by function id; any failure shows its message, clears the W3007
     * wait and unlocks the form.
     */
    @Override
    public void callback(TelegramData data) {
        if (data.peterCode == 0 && data.gatewayCode == 0) {
            TPTelegramData TPData = TPParse.parseTelegram(activity, data);
            switch (TPData.funcID) {
                case "W3007":
                    // Cleared first so another W3007 can be sent while this reply is handled.
                    isWaitingForTPQuery3007Callback = false;
                    if (tpParameters.getType3007() == 3) {
                        // With Type3007 3 and the first-sell box checked, the reply belongs to the
                        // first-sell query and loanData keeps its earlier value.
                        if (isSellDayTradeCheckBoxChecked()) {
                            loanData_fstSell = (Hashtable<String, String>) TPData.tp;
                            messageHandler.sendEmptyMessage(HANDLE_GET_LOAN_FSTSELL);
                            break;
                        }
                    }
                    loanData = (Hashtable<String, String>) TPData.tp;
                    if (isDialogLoan) {
                        isDialogLoan = false;
                        messageHandler.sendEmptyMessage(HANDLE_SHOW_LOAN);
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }
                    break;
                case "GETSTK":
                    STKItem item = new STKItem();
                    STKItemArray sta = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                    item = sta.list.get(0);
                    // Only the first parsed item counts, and only for market types 01, 02 or 06
                    // with a type other than ZZ.
                    if (item != null && item.marketType != null && item.type != null && !item.type.equals("ZZ") &&
                            (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06"))) {
                        stockItem = new STKItem();
                        stockItem = sta.list.get(0);
                    } else {
                        if (item.error == null) {
                            this.showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            stopProgressDialog();
                            return;
                        } else {
                            // An unknown product opens the search page seeded with the typed text;
                            // other errors only toast.
                            if (item.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                                Message msg = new Message();
                                msg.what = HANDLE_SEARCH_ITEM;
                                // HANDLE_SEARCH_ITEM carries the code text the user typed, so the handler
                                // can refer to it.
                                msg.obj = ET_ITEM_INPUT.getText().toString();
                                messageHandler.sendMessage(msg);
                                stockItem = null;
                            } else {
                                this.showToast(item.error);
                            }
                            stopProgressDialog();
                        }
                    }
                    if (stockItem != null) {
                        if (stockItem.alarmProductExplain != null && !stockItem.alarmProductExplain.equals("")) {
                            this.showAlert(stockItem.alarmProductExplain);
                        }
                    }
                    if (stockItem != null && stockItem.error == null) {
                        isEmergingStock = isRTYPE();
                        boolean hasError = false;

                        // A market missing from the trade list or named in the stop list ends
                        // handling here, and HANDLE_UPDATE_ITEM_DATA is not posted.
                        if (tpParameters.getTradeList().contains(stockItem.marketType) == false) {
                            this.showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            hasError = true;
                        }
                        //如果有停止單筆功能的交易市場
                        if (accInfo.getORDER_STOP_MARKETTYPE() != null) {
                            String check_string = this.stockItem.marketType + this.stockItem.type;
                            if (AccountUtility.Check_Order_Stop(check_string)) {
                                this.showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                hasError = true;
                            }
                        }
                        if (hasError) {
                            break;
                        }
                        // Recomputed for each stock from the stored margin type.
                        isShowMargin = isShowMargin();
                        messageHandler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
                        // A loan or ticket kind already chosen before the stock arrived fetches
                        // loan data at once.
                        if (!isEmergingStock && (SO_SRG_TRADETYPE.getCheckedRadioButtonId() == R.id.RB_PayLoan || SO_SRG_TRADETYPE.getCheckedRadioButtonId() == R.id.RB_PayTicket)) {
                            doLoanAction();
                        }
                        stopProgressDialog();
                    }

                    // Margin display or stock messages trigger W3007 through the handler;
                    // otherwise only the day-trade warning runs, for the product id tested.
                    if (isShowMargin && !isEmergingStock) {
                        messageHandler.sendEmptyMessage(QUERY_W3007);
                    } else if (!isEmergingStock && show_stock_msg()) {
                        messageHandler.sendEmptyMessage(QUERY_W3007);
                    } else if (!isShowMargin) {
                        if (accInfo.getTPProdID().equals("KGI")) {
                            checkDayTradeWarning();
                        }
                    }
                    // Markets listed in LST4001 make doConfirm ask W4001 for a warning line.
                    isItemLoading = stockItem != null && TPParameters.getInstance().getLST4001() != null && TPParameters.getInstance().getLST4001().containsKey(stockItem.marketType);
                    if (stockItem != null && tradeConfigProperties.containsKey("GET_STOCK_WARNING") && tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
                        String request_msg = TPTelegram.getWARN(userGroup.getMapUserInfo(), stockItem.code, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
                        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), request_msg, this);
                    }
                    isInput = false;
                    if (stockItem != null && stockItem.code != null) {
                        // Remembered for the code box's focus check, so leaving it again with the
                        // same code and a price does not reload.
                        preStkId = stockItem.code;
                    } else {
                        preStkId = "";
                    }
                    break;
                case "W1001":
                    AccountsObject ao = (AccountsObject) TPData.tp;
                    if (ao.getMSG() != null) {
                        // With forward query enabled, the server message goes to the handler as
                        // HANDLE_QUERY_ORDER instead of being shown here and resetting the form.
                        if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(HANDLE_QUERY_ORDER, ao.getMSG()));
                        } else {
                            showOrderSuccessMessage(ao, true);
                            resetAfterOrder();
                        }
                    } else if (ao.getDLG() != null) {
                        // The confirmation lines are kept in confirmMessages for the dialog that
                        // HANDLE_RESEND triggers.
                        confirmMessages = ao.getDLG();
                        messageHandler.sendMessage(messageHandler.obtainMessage(HANDLE_RESEND, ao));
                    } else {
                        showOrderSuccessMessage(ao, false);
                        resetAfterOrder();
                    }
                    // Any W1001 reply ends SY mode.
                    this.isSY = false;
                    break;
                case "WARN":
                    // WARN opens a dialog; W4001 below fills the same table but writes into the
                    // confirmation header.
                    TradeWarningTable = (Hashtable<String, String>) TPData.tp;
                    messageHandler.sendEmptyMessage(SHOW_STOCKWARNING);
                    break;
                case "W4001":
                    TradeWarningTable = (Hashtable<String, String>) TPData.tp;
                    messageHandler.sendEmptyMessage(HANDLE_GET_TRADEWARNING);
                    break;
                default:
                    System.out.print("so Trade TPData.funcID" + " : " + TPData.funcID);
                    break;
            }
            // Runs after every successful reply, including those whose branch already closed it.
            stopProgressDialog();
        } else {
            if ((data.message != null) && (data.message.length() > 0)) {
                showAlert(data.message);
            }
            isWaitingForTPQuery3007Callback = false;
            stopProgressDialog();
            clearflag();
        }
    }

    @Override
    public void callbackTimeout() {
        // Unlocks, clears the W3007 wait and closes progress before the alert.
        clearflag();
        isWaitingForTPQuery3007Callback = false;
        stopProgressDialog();
        showAlert("伺服器回應逾時,請重新確認您設定的股票。");
    }

    /**
     * runOnUiThread keeps the button change on the UI thread whichever thread calls clearflag.
     */
    @Override
    protected void clearflag() {
        super.clearflag();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!confirmButton.isEnabled()) {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Offered only when bit 0x0200 of productStatus is set, first-sell is enabled, the account
     * allows it, and normal session, cash and sell are all checked.
     */
    @Override
    protected void displayOrHideSellDayTradeCheckBox() {
        if (stockItem == null || stockItem.productStatus == null || sellDayTradeCheckBox == null) {
            setSellDayTradeCheckVisible(false);
        } else if ((Long.parseLong(stockItem.productStatus) & 0x0200) > 0 && accInfo.getFirstSellFlag()
                && ACCCanFistSell()) {
            if (isSellDayTradeCheckBoxVisible()) {
                setSellDayTradeCheckVisible(true);
            } else {
                setSellDayTradeCheckVisible(false);
            }
        } else {
            setSellDayTradeCheckVisible(false);
        }
    }
    /**
     * Validates, builds tradeInfo, fills a fresh confirmation header, then shows ComfirmDialog or
     * goes straight through the configured password path to SendOrder. sending blocks re-entry and
     * is cleared on each early return.
     */
    @SuppressLint("InflateParams")
    @Override
    public void doConfirm() {
        if (stockItem == null)showAlert("請輸入股票代碼");
        else if (sending)
            showAlert(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        else {
            sending = true;
            if (!checkCACODE()) {
                sending = false;
                return;
            }
            if (!validateOrderInput(true)) {
                sending = false;
                return;
            }
            // tradeInfo must exist before TPQueryW4001 reads it, and headerView must exist before
            // the W4001 reply writes TV_Data4.
            tradeInfo = buildTradeInfo(orderView);
            headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);
            boolean isBuy = tradeInfo.getBS().trim().equals("B");
            if (isBuy)
                headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            else
                headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());

            ((TextView) headerView.findViewById(R.id.TV_Data))
                    .setTextColor(Color.BLACK);

            if(isItemLoading) TPQueryW4001();
            else  headerView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);

            // Carried SY orders may not exceed the carried volume.
            if(isSY && !checkSYVOL(tradeInfo.getVol())) {
                sending = false;
                return;
            }

            StringBuilder sb = new StringBuilder();
            long productStatus = 0 ;
            if(!TextUtils.isEmpty(stockItem.productStatus)) productStatus = Long.parseLong(stockItem.productStatus);

            String styleName = tradeInfo.getText_Stock();
            // Bit 0x0080 appends the day-trade text to the stock name when the option is on.
            if (stockItem != null && accInfo.getShowDayTradeInConfirm() && (productStatus & 0x0080)>0)
                styleName = tradeInfo.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());

            // Bit 0x0400 with both currency fields shows the currency after the price and adds a
            // currency notice on buy.
            boolean isForeignStock = stockItem!=null && (productStatus & 0x0400)>0 && !TextUtils.isEmpty(stockItem.currencyCode) && !TextUtils.isEmpty(stockItem.currencyName);
            String foreignStock = isForeignStock ? "(" + stockItem.currencyName + ")" : "";
            showAccountInfo(headerView);

            if (stockItem.type.toUpperCase().equals("GD")) {
                sb.append("商品：").append(styleName).append('\n');
                sb.append("委託：").append(tradeInfo.getText_Trust()).append('\n');
                sb.append("價格：").append(tradeInfo.getText_Price()).append("(元/1台錢)").append('\n');
                sb.append("數量：").append(tradeInfo.getText_Vol()).append("單位(1單位=10台錢)").append('\n');
            } else {
                sb.append("商品：").append(styleName).append('\n');
                sb.append("委託：").append(tradeInfo.getText_Trust()).append('\n');
                sb.append("價格：").append(tradeInfo.getText_Price()).append(foreignStock).append('\n');
                // Odd-lot trust labels contain 零 and show 股; the others show 單位 plus the unit
                // size.
                sb.append("數量：").append(tradeInfo.getText_Vol())
                        .append(tradeInfo.getText_Trust().contains("零") ? "股" : "單位")
                        .append(!tradeInfo.getText_Trust().contains("零") ? "(1單位" + tradeInfo.getUnit() + "股)": "")
                        .append('\n');

            }
            if (accInfo.getSECOPTION() && isEmergingStock) {
                sb.append('\n');
                sb.append("推薦券商：").append(tradeInfo.getRECOM_NAME());

            }

            ((TextView) headerView.findViewById(R.id.TV_Data)).setText(sb.toString());

            boolean isKind_Limit_Up = stockItem.upPrice.startsWith("9999") && stockItem.downPrice.equals("0.01");
            boolean isKind_Limit_Down = stockItem.upPrice.startsWith("9995") && stockItem.downPrice.equals("0.01");
            boolean isFirst5ETF = CheckFirstETF();
            // Flag prices are kept out of the warrant branch, which parses the price as a number.
            boolean isSpecial = tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#3") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9");
            boolean isWrant = TPUtil.checkWarrantProduct(stockItem.type);

            if (isFirst5ETF) {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                String yPrice = stockItem.yClose;
                if (!TextUtils.isEmpty(yPrice)) {
                    if (isBuy) {
                        // Buys above 1.3 times yClose, or sells below 0.7 times, fill the
                        // deviation: yClose 20 and a buy at 27 give (27-20)/20 = 0.3500, shown as
                        // 35.00% in slot [1], with 20 in slot [0].
                        if (Double.valueOf(yPrice) * 1.3 < Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
                            String msg1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                            if (isKind_Limit_Up) msg1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
                            TextView TVmsg = (TextView) headerView.findViewById(R.id.TV_Data2);
                            TVmsg.setTextColor(Color.RED);
                            String tradePrice = tradeInfo.getPrice();
                            // A flag price is translated before the deviation is computed.
                            if(tradePrice.startsWith("#")) tradePrice = transcodingOfPrice(tradeInfo.getPrice());
                            String ans = MathUtility.div_down(tradeUtility.Math_BigDecimal("-", tradePrice, yPrice), yPrice, 4);
                            NumberFormat format = NumberFormat.getPercentInstance();
                            format.setMinimumFractionDigits(2);
                            double formatVal = Double.parseDouble(TextUtils.isEmpty(ans) ? "0" : ans);
                            msg1 = msg1.replace("[0]", yPrice);
                            msg1 = msg1.replace("[1]", format.format(formatVal));
                            TVmsg.setText(msg1);
                        }
                    }else {
                        if (Double.valueOf(yPrice) * 0.7 > Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()))) {
                            String msg1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                            if (isKind_Limit_Up) msg1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
                            TextView TVmsg = (TextView) headerView.findViewById(R.id.TV_Data2);
                            TVmsg.setTextColor(Color.RED);
                            String tradePrice = tradeInfo.getPrice();
                            if(tradePrice.startsWith("#")) tradePrice = transcodingOfPrice(tradeInfo.getPrice());
                            String ans = MathUtility.div_down(tradeUtility.Math_BigDecimal("-", yPrice, tradePrice), yPrice, 4);
                            NumberFormat format = NumberFormat.getPercentInstance();
                            format.setMinimumFractionDigits(2);
                            double formatVal = Double.parseDouble(TextUtils.isEmpty(ans) ? "0" : ans);
                            msg1 = msg1.replace("[0]", yPrice);
                            msg1 = msg1.replace("[1]", format.format(formatVal));
                            TVmsg.setText(msg1);
                        }
                    }
                }
                // The third ETF message is filled only for the product id tested and only after
                // checkETFItem hit the limit.
                if (accInfo.isFirst_ETF_limit && (isKind_Limit_Up || isKind_Limit_Down)) {
                    String msg3 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
                    TextView TVmsg = (TextView) headerView.findViewById(R.id.TV_Data2);
                    TVmsg.setTextColor(Color.RED);
                    if (accInfo.getTPProdID().toUpperCase().equals("CTY")) {
                        if(etfLimitHit) {
                            msg3 = msg3.replace("[0]", PriceStatus);
                            TVmsg.setText(msg3);
                        }
                    }
                }
            } else if ((isKind_Limit_Up || isWrant) && !isSpecial) {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                StringBuilder warningMsg = new StringBuilder();
                Properties properties = Properties.getInstance();
                // The warrant warning shows the deviation from yClose in percent, rounded up to
                // two decimals: close 2.00 and price 2.50 give + and 25.0.
                if (isWrant && properties.showWarrantOrderAlert) {
                    float close = TextUtils.isEmpty(stockItem.yClose) ? 0 : Float.parseFloat(stockItem.yClose);
                    float price = Float.parseFloat(tradeInfo.getPrice());
                    float percent = MathUtility.div(Math.abs(price - close), close, 6);
                    float ceil = MathUtility.mul(new BigDecimal(percent), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();
                    String symble = "";

                    if (price > close) symble = "+";
                    else if (price < close) symble = "-";

                    warningMsg.append(accInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", symble, String.valueOf(ceil)));
                    warningMsg.append("\r\n");
                }

                String eStockHint = ACCInfo.getMessage("EMERGING_STOCK_LIMIT" );
                // An empty hint, or one equal to its key name, counts as no hint; it is added only
                // for market 06. This local name shadows the field.
                boolean isEmergingStock = !TextUtils.isEmpty(eStockHint)
                        && !eStockHint.equals("EMERGING_STOCK_LIMIT")
                        && stockItem.marketType.equals("06");

                if(isEmergingStock)
                    warningMsg.append(eStockHint);

                if (warningMsg.length() > 0) {
                    TextView TVmsg = (TextView) headerView.findViewById(R.id.TV_Data2);
                    TVmsg.setTextColor(Color.RED);
                    TVmsg.setText(warningMsg.toString());
                }
            } else {
                headerView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
            }

            // The cost estimate from getCostPrice is shown only for buys.
            if (accInfo.getCostPrice()) {
                if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()&&!((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                    String COST_PRICE = "成本預估(不含費用):" + getCostPrice() + "元";
                    ((TextView) headerView.findViewById(R.id.COST_PRICE)).setText(COST_PRICE);
                    headerView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) headerView.findViewById(R.id.COST_PRICE)).setText("");
                    headerView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
                }
            }

            if (isBuy && isForeignStock) {
                TextView workingNotice = (TextView) headerView.findViewById(R.id.TV_Data3);
                workingNotice.setVisibility(View.VISIBLE);
                StringBuilder msg = new StringBuilder();
                msg.append("--------------------").append('\n');
                msg.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE", stockItem.currencyName));
                SpannableStringBuilder style = new SpannableStringBuilder(msg.toString());
                style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.RED), 20, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                workingNotice.setText(style);
            }

            showFirstSellAlert();

            // LinearLayout02 is removed from the header before the dialog uses it.
            LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
            ViewGroup parent = (ViewGroup) layout.getParent();
            parent.removeView(layout);

            // With setup enabled and confirmation on, the dialog is shown; with it off the
            // confirming guard applies, and password status 1 sends, 2 asks each time, 3 asks
            // until the first correct password. Without setup the dialog is always shown.
            if (orderSetupEnabled) {// 簡單下單設定集
                if (orderBox.getComfirmStatu()) {
                    ComfirmDialog();
                } else {
                    if (!confirming) {
                        confirming = true;
                        // 機構設定密碼檢查
                        if (orderBox.isEnable(14)) {
                            if (orderBox.getOrderPasswordStatus().equals("1"))
                                SendOrder();
                            else if (orderBox.getOrderPasswordStatus().equals("2"))
                                ORDER_PASSWORD_Dialog();
                            else if (orderBox.getOrderPasswordStatus().equals("3")) {
                                if (OrderBoxV2.isORDER_PASSWORD_STATUS_one)
                                    ORDER_PASSWORD_Dialog();
                                else
                                    SendOrder();
                            }
                        } else { // 未設定密碼
                            // With no password setting: TPWD 1 reuses a stored password when
                            // HideTradeDialog is saved; a nonzero CAPWD sends only when
                            // isCheckCAPW holds and a CA password is stored; otherwise the order
                            // is sent.
                            int TPWD = TPParameters.getInstance().getTPWD();
                            if (TPWD == 1) {
                                String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                byte[] value = DB_Utility.getPreference(activity, key);
                                if (value != null) {
                                    key = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                                    byte[] value1 = DB_Utility.getPreference(activity, key);
                                    String tpPwd = IOUtility.readString(value1);
                                    tradeInfo.setTPpwd(tpPwd);
                                    SendOrder();
                                } else
                                    TPPWD_Dialog();
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                if (tradeUtility.isCheckCAPW() && !userInfo.getCAPWD().equals(""))
                                    SendOrder();
                                else
                                    CAPWD_Dialog();
                            } else
                                SendOrder();
                        }
                    }
                }
            } else
                ComfirmDialog();
        }

    }

    /**
     * Applies a carried order in spareNames to the form: quantity, SY locks, payment kind, side
     * and price. Consumed slots are blanked or nulled so a later update does not apply them again.
     */
    public void doData() {

        if (spareNames != null) {
            // A volume without a unit is used as typed; an empty volume takes the default
            // quantity.
            if(spareNames[DATA_DEFAULT_VOLUMN].equals("") || spareNames[DATA_UNIT].equals("")){
            	if(!spareNames[DATA_DEFAULT_VOLUMN].equals("") && spareNames[DATA_UNIT].equals("")){
                	quantityInput.setText(spareNames[DATA_DEFAULT_VOLUMN]);
                }else if(spareNames[DATA_DEFAULT_VOLUMN].equals("")){
                	if (orderSetupEnabled) {// 簡單下單設定集
                		quantityInput.setText(orderBox.getStockDefaultVol());
                	} else {
                		quantityInput.setText("1");
                	}
                }
                
            }else{
            	// With both slots, a volume of at least one unit becomes whole units, e.g. 2500 /
            	// 1000 gives "2"; a smaller volume switches to odd lot with the raw count, e.g.
            	// 300.
            	if (Integer.parseInt(spareNames[DATA_DEFAULT_VOLUMN]) >= Integer.parseInt(spareNames[DATA_UNIT])) {
            		quantityInput.setText(String.valueOf(Integer.parseInt(spareNames[DATA_DEFAULT_VOLUMN]) / Integer.parseInt(spareNames[DATA_UNIT])));
                } else {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setChecked(true);
                    quantityInput.setText(spareNames[DATA_DEFAULT_VOLUMN]);
                }
                spareNames[DATA_DEFAULT_VOLUMN] = "";
            }
            
            if (isSY) {
                ((TextView) orderView.findViewById(R.id.tv_function_title)).setText("當沖交易");
                orderView.findViewById(R.id.RB_Share).setEnabled(false);
                orderView.findViewById(R.id.But_Change).setEnabled(false);
            }

            // Kind slot C, D or G selects cash, loan or ticket; other values fall back to the
            // setup default or to no selection.
            if (spareNames.length > 3 && spareNames[DATA_PRODUCT_TYPE] != null && !isEmergingStock) {
                // 3:資款，4:買賣，5:價格

                switch (spareNames[DATA_PRODUCT_TYPE]) {
                    case "C":
                        ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                        break;
                    case "D":
                        ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                        break;
                    case "G":
                        ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                        break;
                    default: {
                        if (orderSetupEnabled) {// 簡單下單設定集
                            if (orderBox.getStockDefaultKind().equals("1"))  // 現股
                                ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                            else if (orderBox.getStockDefaultKind().equals("2"))// 融資
                                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                            else if (orderBox.getStockDefaultKind().equals("3"))// 融券
                                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                        } else
                            SO_SRG_TRADETYPE.clearCheck();
                    }
                    break;
                }
                // 當沖模式：停用現股及另一種信用類別
                if(isSY){
                    // SY orders disable cash and whichever credit kind was not carried.
                    orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
                    if(spareNames[DATA_PRODUCT_TYPE].equals("D")){
                        orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
                    }else if(spareNames[DATA_PRODUCT_TYPE].equals("G")){
                        orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
                    }

                }
            } else if (!isEmergingStock) {
                SO_SRG_TRADETYPE.clearCheck();
            }

            // The kind is checked again on the group itself; a non-empty value other than C or D
            // selects ticket.
            if (spareNames != null && spareNames.length > 3 && spareNames[DATA_PRODUCT_TYPE] != null && !spareNames[DATA_PRODUCT_TYPE].equals("")) {
                if (spareNames[DATA_PRODUCT_TYPE].equals("C"))
                    SO_SRG_TRADETYPE.check(R.id.RB_PayAll);
                else if (spareNames[DATA_PRODUCT_TYPE].equals("D"))
                    SO_SRG_TRADETYPE.check(R.id.RB_PayLoan);
                else
                    SO_SRG_TRADETYPE.check(R.id.RB_PayTicket);
            }

            if (spareNames.length > 4 && spareNames[DATA_TRANSACTION_TYPE] != null) {// 買賣
                if (spareNames[DATA_TRANSACTION_TYPE].equals("B")) // B:買    S:賣
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                else if (spareNames[DATA_TRANSACTION_TYPE].equals("S"))
                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                else
                    SetupDefBS("0");

                // 當沖模式：只允許帶入的買賣方向
                if(isSY){
                    if(spareNames[DATA_TRANSACTION_TYPE].equals("B")){
                        orderView.findViewById(R.id.s_rb_sell).setEnabled(false);
                    }else if(spareNames[DATA_TRANSACTION_TYPE].equals("S")){
                        orderView.findViewById(R.id.s_rb_buy).setEnabled(false);
                    }
                }

                // Nulled after use, so a repeated call clears the side instead of applying it
                // again.
                spareNames[DATA_TRANSACTION_TYPE] = null;
            } else {
                ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();

            }

            if (spareNames.length > 5) {
                // A price slot longer than 10 characters with isPNUM carries P fields instead:
                // every slot from index 5 goes to PNUM. An empty or "--" price leaves the field
                // alone.
                if (accInfo.isPNUM() && spareNames[DATA_PRODUCT_PRICE].length() > 10) {
                    PNUM = new String[spareNames.length - 5];
                    for (int i = 5; i < spareNames.length; i++)
                        PNUM[i - 5] = spareNames[i];
                } else if ((spareNames[DATA_PRODUCT_PRICE].equals("") || spareNames[DATA_PRODUCT_PRICE].equals("--"))) {

                } else {
                    priceInput.setText(spareNames[DATA_PRODUCT_PRICE]);
                    priceInput.setTag("M1");
                    spareNames[DATA_PRODUCT_PRICE] = "";
                }
            }
        }
    }

    /**
     * Fetches or shows loan data for loan and ticket orders. Trade3007 1 queries with "0" unless
     * data is cached or already queried; Trade3007 2 queries with "1" or shows the cached data.
     * Accounts without loan rights fall back to cash.
     */
    protected void doLoanAction() {
    	if(UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()){
    		if (tpParameters.getTrade3007() == 1) {// 開啟融資查詢開關

                // Setup result slot 0 with value "2" bypasses the Type3007 and isLoanQueried
                // tests.
                if (orderBox != null && orderBox.isEnableResult3(0) == true && orderBox.getResult3Value(0).equals("2")) {

                    if (loanData == null)
                        Query3007("0");
                    else
                        messageHandler.sendEmptyMessage(1);
                } else {
                    if (tpParameters.getType3007() != 2) {

                        if (!isLoanQueried) {
                            if (loanData == null)
                                Query3007("0");
                            else
                                messageHandler.sendEmptyMessage(1);
                        }
                    }
                }
    		} else if (tpParameters.getTrade3007() == 2) {// 開啟融券查詢開關
                if (loanData == null)
                    Query3007("1");
                else {
                    isLoanQueried = false;
                    messageHandler.sendEmptyMessage(1);
                }
    		}
            if (dayTradeTextView != null) {
                dayTradeTextView.setVisibility(View.GONE);
            }
    	} else {
            ToastUtility.showMessage(activity, "此帳號不可信用交易!");
            ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            setLoanInfoText(null);
    		return;
    	}
    }

    /**
     * Drops a zero fraction: "12.0" gives "12", while "12.5" stays "12.5".
     */
    public String fmt(String d) {
        double db = Double.valueOf(d);
        int iint = (int) db;

        if (db == iint) {
            int whole = (int) db;
            return String.valueOf(whole);
        }
        return String.valueOf(db);
    }

    public String getCostPrice() {
        View view = orderView;

        double cPrice;
        String price = tradeInfo.getPrice();

        // #1 prices at the floor price, #3 at the last deal (falling back to the previous close
        // when there is none), #5 at the previous close, #9 at the ceiling price; plain prices
        // parse the price text directly.
        switch (price) {
            case "#1":
                cPrice = Double.parseDouble(stockItem.downPrice);
                break;
            case "#3":
                if(stockItem.deal.equals("0")||stockItem.deal.equals("")){
                    cPrice = Double.parseDouble(stockItem.yClose);
                }else{
                    cPrice = Double.parseDouble(stockItem.deal);
                }
                break;
            case "#5":
                cPrice = Double.parseDouble(stockItem.yClose);
                break;
            case "#9":
                cPrice = Double.parseDouble(stockItem.upPrice);
                break;
            default:
                cPrice = Double.parseDouble(price);
                break;
        }
        // Odd lot: price times share count. Otherwise price times Vol times unit: 50 with Vol "2"
        // and unit 1000 gives 100000. The result is truncated to an int.
        int amount;
        if(((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()){
            amount = Integer.parseInt(tradeInfo.getVol());
        }else {
            cPrice = cPrice * Integer.parseInt(tradeInfo.getVol());
            amount = Integer.parseInt(stockItem.unit);
        }
        return String.valueOf((int)(cPrice * amount));
    }

    @Override
    public void getImmAction(boolean isVol) {
        // Only quantity-field requests start a code lookup.
        if (isVol)
            searchStockEvent();
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {return BaseTrade.PageOrderType.Stock;}
    /**
     * Clears loan data and first-sell state, stops old pushes and requests the full quote, whose
     * reply arrives as GETSTK in callback. The code is kept in spareText4 for reloading after a
     * reconnect.
     */
    public void getStkData(String etfID){
        setLoanInfoText(null);
        loanData =  null;
        loanData_fstSell = null; // 清除所以借券
    	isLimitUpClicked = false;
    	isBfsaOrder = false;
        setSellDayTradeCheckVisible(false);
        onLoanDataChanged(false);
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        if(NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);
        unsetValue = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKFull(etfID), SoTradeV3.this);
        spareText4 = etfID;
    }

	@Override
	protected void onBackgroundTap() {
		// Looks up a 1 to 6 character code when the box was touched or no stock is loaded; the
		// keyboard is hidden in any case.
		if (isClickedItemInput || (!isClickedItemInput && stockItem == null)) {
			if ( null != ET_ITEM_INPUT) {
				if (ET_ITEM_INPUT.getText().toString().length() <= 6 && ET_ITEM_INPUT.getText().toString().length() >= 1) {
					isInput = true;
					CheckStockData(ET_ITEM_INPUT.getText().toString());
					isClickedItemInput = false;
				}
			}
		}
		if (null != ET_ITEM_INPUT) {
			CommonUtility.hiddenKeyboard(activity);
		}
	}

	/**
	 * True only with normal session, cash and sell all checked.
	 */
	protected boolean isSellDayTradeCheckBoxVisible() {

		RadioButton RB_Normal = (RadioButton) orderView
				.findViewById(R.id.RB_Normal);
		RadioButton RB_PayAll = (RadioButton) orderView
				.findViewById(R.id.RB_PayAll);
		RadioButton RB_sell = (RadioButton) orderView.findViewById(R.id.s_rb_sell);

		return RB_Normal.isChecked() && RB_PayAll.isChecked()
				&& RB_sell.isChecked();
	}

	@Override
	protected void onAfterSend() {

		// Clears the form, then unlocks the confirm button.
		ClearViewData();
		
		clearflag();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isInput = false;
		// Request 100 is the search started by searchStock; its result becomes the carried order.
		if (requestCode == 100 && data != null) {
			spareNames = data.getStringArrayExtra("sodata");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// SO_Setup is a shared instance initialised for the current product before any view reads
		// it.
		so = SO_Setup.getInstance();
		so.setPID(CommonInfo.prodID);
		so.init();
		
		userInfo = loadAccountInfo(defaultVisible, 0);
		
		// SODATA arguments carry a normal order and set spareFlag0; otherwise SYDATA marks an SY
		// order.
		if (getArguments() != null) {
			spareNames = getArguments().getStringArray("SODATA");
			if (null != spareNames) {
				spareFlag0 = true;
			} else {
				spareNames = getArguments().getStringArray("SYDATA");
				if (null != spareNames) {
					isSY = true;
				}
			}
		}
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		// A restored state keeps the saved code in spareText4 and sets spareFlag1, so
		// onNetworkStatusChanged2 reloads it once the quote server connects.
		if (null == savedInstanceState) {
			spareFlag1 = false;
			spareText4 = "";
		} else {
			spareText4 = savedInstanceState.getString("IDCODE");
			spareFlag1 = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The account shortcut buttons appear for one product id when productType is not
		// VERSION_TELECOM, or whenever STOCK_ORDER_BUTTONS is on.
		if ((accInfo.getTPProdID().equals("KGI") && CommonInfo.productType != CommonInfo.VERSION_TELECOM) || accInfo.isSTOCK_ORDER_BUTTONS()) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_entrust", "LIST");
					
				}
			});
			
			orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_deal", "LIST");
						
				}
			});
			
			orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_modify", "LIST");
					
				}
			});
		}
		// Views are set up in dependency order: the base view, best five, the price panel, then
		// seek bar mode 0.
		initView();
		setBest5View();
		initPriceView();
		setPriceSeekbar(0);
		((TextView) actionBarView.findViewById(R.id.tv_function_title))
				.setText(ACCInfo.getMessage("SO_TRADE_TITLE"));
		stockNameView = (TextView) orderView.findViewById(R.id.StockNameTextView);

		BTN_SEARCH = (ImageView) orderView.findViewById(R.id.But_Change);

		BTN_SEARCH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set first so the code box's focus loss during this press does not start a second
				// lookup.
				isInput = true;
				// A code that fails the 1 to 6 length check, or a tap when a stock is already
				// shown and the box was not touched, posts HANDLE_SEARCH_ITEM with an empty text instead of
				// a lookup.
				if (isClickedItemInput
						|| (!isClickedItemInput && stockItem == null)) {
					if (null != ET_ITEM_INPUT && ET_ITEM_INPUT.getText().toString().length() <= 6 && ET_ITEM_INPUT.getText().toString().length() >= 1) {
						CheckStockData(ET_ITEM_INPUT.getText().toString());
						isClickedItemInput = false;
					} else {
						Message newMsg = new Message();
						newMsg.what = HANDLE_SEARCH_ITEM;
						newMsg.obj = "";
						messageHandler.sendMessage(newMsg);
					}
				} else {
					Message newMsg = new Message();
					newMsg.what = HANDLE_SEARCH_ITEM;
					newMsg.obj = "";
					messageHandler.sendMessage(newMsg);
				}
				if (null != ET_ITEM_INPUT) {
					CommonUtility.hiddenKeyboard(activity);
				}
			}
		});
		

		priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
		// Leaving the price field checks the tick grid, except while cancelling.
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(isCancelOrder()) {
					return;
				}
				
				if (!hasFocus) {
					validatePriceRange(priceInput.getText());
				} 
				
			}
		});
		
		// Touching a field that does not hold a number, such as 漲停價, empties it for typing.
		priceInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					Float.valueOf(priceInput.getText().toString());
				} catch (Exception e) {
					priceInput.setText("");
					priceInput.setTextColor(Color.WHITE);
				}
				return false;
			}
		});
		
		SO_SRG_TRADETYPE = (RadioGroup)orderView.findViewById( R.id.SO_SRG_TRADETYPE);
		// With setup result slot 0 enabled, margin type 1 turns SMFLAG on, 2 turns it off, and 3
		// turns it off and shows margin.
		if (orderBox != null && orderBox.isEnableResult3(0)) {
			int typeCode = checkMarginType();
			
			if (typeCode == 1) {
				accInfo.setSMFLAG(true);
				isShowMargin = false;
			} else if (typeCode == 2) {
				accInfo.setSMFLAG(false);
				isShowMargin = false;
			} else if (typeCode == 3) {
				accInfo.setSMFLAG(false);
				isShowMargin = true;
			} 
		} 
		
		BTN_QuerySM = (ImageView) orderView.findViewById( R.id.IV_QuerySM);
		setupQuerySMButton(orderView);
		
		BTN_GetPrice = (Button) orderView.findViewById(R.id.Btn_GetPrice);
		
		if (stockItem != null && stockItem.marketType != null) {
			if (stockItem.marketType.equals("06")) {
				if (isEmergingStock) {
					BTN_GetPrice.setClickable(false);
					ShowEmergingStockView(false);
				} else {
					ShowEmergingStockView(true);
					orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
					orderView.findViewById(R.id.RB_After).setEnabled(false);
				}
			}
		}

		// Market slot 8 of a carried order picks the session: "0" normal, "1" odd lot, "2" fixed
		// price, anything else none.
		if (spareNames != null && spareNames.length > 8 && !TextUtils.isEmpty(spareNames[DATA_MARKET_TYPE])) {
			if (spareNames[DATA_MARKET_TYPE].equals("0")) {
				((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
			} else if (spareNames[DATA_MARKET_TYPE].equals("1")) {
				((RadioButton) orderView.findViewById(R.id.RB_Share)).setChecked(true);
			} else if (spareNames[DATA_MARKET_TYPE].equals("2")) {
				((RadioButton) orderView.findViewById(R.id.RB_After)).setChecked(true);
			} else {
				((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).clearCheck();
			}
		}

		setupBestFiveView();
		
		((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(rg_BS);
		// rg_trade is not attached for market-06 emerging stocks.
		if (!isRTYPE()) {
			SO_SRG_TRADETYPE.setOnCheckedChangeListener(rg_trade);
		}
		TV_Loan = (TextView) orderView.findViewById(R.id.TV_Loan);
		dayTradeTextView = (TextView) orderView.findViewById(R.id.TV_DATTRADE);
		quantityInput = ((EditText) orderView.findViewById(R.id.ET_VOL));
		TV_UNIT = (TextView) orderView.findViewById(R.id.TV_Unit);
		TV_COMMENT = (TextView) orderView.findViewById(R.id.TV_Comment);
		if (stockItem != null && stockItem.unit != null) {
			String strTitle = stockItem.unit + "股";
			((TextView) orderView.findViewById(R.id.TV_Comment)).setText(strTitle);
		}
		
		((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).setOnCheckedChangeListener(rg_type);
		
		if (stockItem != null) {
			priceInput.setText(stockItem.deal);
			SetupPrePrice();

			priceInput.addTextChangedListener(priceWatcher);
		}
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if(isCancelOrder()) {
					return false;
				}
				validatePriceRange(priceInput.getText());
				return false;
			}
		});
		ButtonListener buttonListener = new ButtonListener();
		((ImageButton) orderView.findViewById(R.id.Price_In))
				.setOnTouchListener(buttonListener);//上下調整股價
		((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(buttonListener);
		LinearLayout scroll_view_Layout = (LinearLayout)orderView.findViewById(R.id.scroll_view_layout);
		scroll_view_Layout.setTag("background");
		scroll_view_Layout.setOnTouchListener(buttonListener);
		
		// Setup item 0 supplies the side as getDefaultBS() minus one, so 2 gives "1" (buy) and 3
		// gives "2" (sell); a carried order with no stock yet uses BSMODE.
		if (orderSetupEnabled) {
			if (spareNames == null) {
				if (orderBox.isEnable(0)) {
					SetupDefBS(String.valueOf((orderBox.getDefaultBS() - 1)));	
				} else {
					SetupDefBS(accInfo.getBSMODE());
				}
			} else if (stockItem == null) {
				SetupDefBS(accInfo.getBSMODE());	
			}
		} else {
			SetupDefBS(accInfo.getBSMODE());
		}
		
		setupFirstSellBox();

		// The current-price button works only for a loaded stock outside market 06.
		if (stockItem != null && stockItem.marketType != null && !stockItem.marketType.equals("06")) {
			BTN_GetPrice.setEnabled(true);
			BTN_GetPrice.setClickable(true);
			BTN_GetPrice.setOnClickListener(btn_price);
		} else {
			BTN_GetPrice.setClickable(false);
		}

		if (isAlert) {
			ShowStockAlert();
		}
		
		((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(buttonListener);
		((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(buttonListener);
		SetupOSSData();
		// An incoming stock code in spareNames[DATA_IDCODE] is looked up after the views and
		// listeners above exist, as the lookup fills them.
		if (spareNames != null && !TextUtils.isEmpty(spareNames[DATA_IDCODE])) {
			CheckStockData(spareNames[DATA_IDCODE]);			
		}
		
		// Wired after CheckStockData, so the carried lookup is already under way before the box
		// listens for focus.
		setStockInputView();	
		
		return orderView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the focus listener so tearing down the views fires no tick check.
		priceInput.setOnFocusChangeListener(null);

	}

	@Override
	public void onResume() {
		// Re-derives the price tag from the visible text after returning: 跌停 gives #1 in green, 平盤
		// #5, 漲停 #9 in red, 定價 #3 locked, anything else M1.
		super.onResume();
		if (null != priceInput) {
			if (priceInput.getText().length() > 0) {
				String strInput = priceInput.getText().toString();
				if (strInput.contains("跌停")) {
					priceInput.setTextColor(Color.rgb(0, 102, 0));
					priceInput.setTag("#1");
				} else if (strInput.contains("平盤")) {
					priceInput.setTextColor(Color.WHITE);
					priceInput.setTag("#5");
				} else if (strInput.contains("漲停")) {
					priceInput.setTextColor(Color.RED);
					priceInput.setTag("#9");
				} else if (strInput.contains("定價")) {
					priceInput.setText("定價");
					priceInput.setTextColor(Color.WHITE);
					priceInput.setTag("#3");
					priceInput.setEnabled(false);
				} else {
					priceInput.setEnabled(true);
					priceInput.setTextColor(Color.WHITE);
					priceInput.setTag("M1");
				}
			}
				
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the loaded code from the box's tag under IDCODE, which onCreate reads back.
		if (ET_ITEM_INPUT != null && ET_ITEM_INPUT.getTag() != null) {
			outState.putString("IDCODE", ET_ITEM_INPUT.getTag().toString());//STOCK_CODE
		}
		
	}

	@Override
	public void pushStockData(STKItem data) {
		// Updates the shared item in place, then HANDLE_GET_PUSH lets the handler redraw on its thread.
		STKItemUtility.updateItem(stockItem, data);
		messageHandler.sendEmptyMessage(HANDLE_GET_PUSH);
	}

	@Override
	public void setBest5View() {
		// Configures the best-five panel; tapping a bid or ask fills it as a typed price unless
		// the fixed-price session is checked on a non-emerging stock, and empty or "--" cells are
		// ignored.
		bestFiveView = (BestFiveOrderView) orderView
				.findViewById(R.id.BestFive);
		bestFiveView.setStageMode(3);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 16));
		bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 16));
		bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
		bestFiveView.invalidate();
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {

			@Override
			public void clickSell(STKItem vo, int AbsoluteIndex, String value) {
				if((value != null)
						&&(!value.equals("")&&!value.equals("--"))){
					
					if (isEmergingStock || (orderView.findViewById(R.id.RB_After) != null && !((RadioButton) orderView
							.findViewById(R.id.RB_After)).isChecked())) {
						priceInput.setText(value);		
						priceInput.setTag("M1");
						priceInput.setTextColor(Color.WHITE);

						if (!isRTYPE() && ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
							((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
						}
					}
				}

			}

			@Override
			public void clickBuy(STKItem vo, int AbsoluteIndex, String value) {
				if((value != null)  
						&&(!value.equals("")&&!value.equals("--"))){
					if (isEmergingStock || (orderView.findViewById(R.id.RB_After) != null && !((RadioButton) orderView
							.findViewById(R.id.RB_After)).isChecked())) {
						priceInput.setText(value);
						priceInput.setTag("M1");
						priceInput.setTextColor(Color.WHITE);
						
						if (!isRTYPE() && ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
							((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
						}
						
					}
				}

			}
		});
	}

	/**
	 * Empty text hides the view; either way the click listener is dropped, so callers re-add it
	 * through setupLoanInfoTextOnClickListener.
	 */
	protected void setLoanInfoText(String str) {
		TextView tv_Loan = (TextView) orderView.findViewById(R.id.TV_Loan);
		if (str == null || str.trim().equals("")) {
			tv_Loan.setVisibility(View.GONE);
			tv_Loan.setText("");
			tv_Loan.setOnClickListener(null);
			tv_Loan.setVisibility(View.GONE);
		} else {
			tv_Loan.setVisibility(View.VISIBLE);
			tv_Loan.setText(str);
			tv_Loan.setOnClickListener(null);
			tv_Loan.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Showing with the force flag keeps the row hidden but checks the box and isFirstSellChecked;
	 * hiding a checked box unchecks it, which runs the box listener and clears isLimitUpClicked
	 * too.
	 */
	protected void setSellDayTradeCheckVisible(boolean isVisible) {

		View view = orderView.findViewById(R.id.so_layout_firstsell);
		if (view == null || sellDayTradeCheckBox == null)
			return;

		if (isVisible) {

			if (accInfo.getForceFirstSellFlag()) {
				view.setVisibility(View.GONE);
				sellDayTradeCheckBox.setChecked(true);
				isFirstSellChecked = true;
			} else {
				view.setVisibility(View.VISIBLE);
			}
		} else {
			view.setVisibility(View.GONE);
			sellDayTradeCheckBox.setChecked(false);
			isFirstSellChecked = false;
		}
	}

	public void showWarningText() {

		// Writes the SIMPLE HTML into TV_Data4 of the current confirmation header; an empty text
		// leaves it hidden.
		if (TradeWarningTable.get("SIMPLE") != null
				&& !TradeWarningTable.get("SIMPLE").equals("")) {
			headerView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
			((TextView) headerView.findViewById(R.id.TV_Data4))
					.setText(Html.fromHtml(TradeWarningTable.get("SIMPLE")));
		}
	}
	/**
	 * 是否有現股簡訊
	 */
	protected boolean show_stock_msg() {
		// True when finance item SHOW_STOCK_MSG starts with "Y", or when Trade3007 is nonzero,
		// Type3007 is 2 and setup result slot 0 is not enabled.
		boolean checkPWS = tpLibAdapter.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG") ? ((String [])tpLibAdapter.TLHelper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y") ? true : false : false;
		boolean checkType = tpParameters.getTrade3007() != 0 ? (tpParameters.getType3007() == 2 ? true : false) : false;
		boolean checkUser = !(orderBox != null && orderBox.isEnableResult3(0)) ? true : false;
		return (checkUser&&checkType) || checkPWS; 
	}
	
	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status) {
		PublishTelegram request = PublishTelegram.getInstance();
		// On status 0, the quote server for spareText4 reloads a restored code once and sets
		// spareFlag3; the "P" server sets spareFlag2; once both are set, any code left in
		// spareText4 is reloaded and both flags are cleared.
		if (0 == status.status) {
			if (status.serverName.equals(request.getServerName(
					spareText4, true))) {
				if (spareFlag1 && !spareText4.equals("")) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (actionBar != null) {
								actionBar.show();
							}
							((RadioGroup) orderView
									.findViewById(R.id.SO_SRG_TYPE))
									.check(R.id.RB_Normal);
							SO_SRG_TRADETYPE.check(R.id.RB_PayAll);
						}
					});
					
					ET_ITEM_INPUT.setTag(spareText4);
					getStkData(spareText4);

					spareFlag1 = false;
					spareText4 = "";
				}
				spareFlag3 = true;
			} else if (status.serverName.equals("P")) {
				spareFlag2 = true;
			}

			if (spareFlag3 && spareFlag2) {
				if (!TextUtils.isEmpty(spareText4)) {
					ET_ITEM_INPUT.setTag(spareText4);
					getStkData(spareText4);
				}
				spareFlag3 = false;
				spareFlag2 = false;
			}
		}
	}

	/**
	 * false shows loanData: with stock messages the SIMPLE text plus any ALERT dialog, otherwise
	 * SIMPLE for margin, loan or ticket, or STOCK_MSG for cash. true shows the first-sell table
	 * only with Type3007 3 and the box checked. Anything else hides the text.
	 */
	private void changeLoanData(boolean b) {
		if (!b && loanData != null) {
			String str1 = loanData.get("SIMPLE");
			if (show_stock_msg()) {
				showLoanInfo(loanData, false, str1);
				String ALERT = loanData.get("ALERT");
				if (ALERT != null && !ALERT.equals("") ) {
					WebView wvLoginMsg = new DratetoWebView(activity);
					String htmlDatas = wrapHtml(ReadCSS(), ALERT);
					wvLoginMsg.loadDataWithBaseURL("about:blank", htmlDatas,
							"text/html", "utf-8", null);

					new AlertDialog.Builder(activity).setTitle("個股狀態提示")
							.setView(wvLoginMsg)
							.setPositiveButton("確定", null).show();
				}
			} else {
				if (isShowMargin) {
					showLoanInfo(loanData, false, str1);
				} else if (((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked() && loanData.containsKey("STOCK_MSG")) {
					String STOCK_MSG = loanData.get("STOCK_MSG");
					showLoanInfo(loanData, false, STOCK_MSG);
				} else if (((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).isChecked()) {
					showLoanInfo(loanData, false, str1);
				} else if (((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).isChecked()) {
					showLoanInfo(loanData, false, str1);
				} else {
					setLoanInfoText(null);
				}
			}
		} else if (b && loanData_fstSell != null) {
			if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
				showLoanInfo(loanData_fstSell, true, null);
			} else {
				setLoanInfoText(null);
			}
		} else {
			setLoanInfoText(null);
		}
		
		orderView.findViewById(R.id.TV_Loan).postInvalidate();
		
		if(accInfo.getTPProdID().equals("KGI")){
			checkDayTradeWarning();
		}
	}
	
	/**
	 * Opens loanData's HTML after a BTN_QuerySM query, through HANDLE_SHOW_LOAN.
	 */
	private void queryLoanData() {
		if (tpParameters.getTrade3007() == 2) {
			isLoanQueried = false;
		}

		String htmlBS = loanData.get("HTML");
		DratetoWebView wvLoginMsg = new DratetoWebView(activity);
		wvLoginMsg.setDefaultItemHideZoom();
		wvLoginMsg.loadDataWithBaseURL("about:blank",
				wrapHtml(ReadCSS(), htmlBS), "text/html", "utf-8", null);

		new AlertDialog.Builder(activity).setTitle("資券成數配額")
				.setView(wvLoginMsg).setPositiveButton("關　閉", null).show();
	}
	
	/**
	 * Empty here; called when an item loads, the side changes, the form clears or a stock is
	 * requested, so an overriding subclass hears of each loan reset.
	 */
	protected void onLoanDataChanged(boolean isRefresh) {
		
	}
	
	@Override
	public int getAccountType() {
		// Account type 0 is this page's value for the base class.
		return 0;
	}

}
