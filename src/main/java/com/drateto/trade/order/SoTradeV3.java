package com.drateto.trade.order;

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
	private static final int HANDLE_RESEND = 3;
	private static final int HANDLE_SHOW_LOAN = 4;
	private static final int HANDLE_QUERY_ORDER = 5;
	/**
	 * Values are not in order. Check the whole list before adding a code, because every value must
	 * stay unique for the switch in messageHandler.
	 */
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
	private boolean isAlert = false;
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
	
	private boolean isChangeTab = false;

	/**
	 * 現股先賣
	 */
	protected boolean isFirstSellChecked = false;
	/**
	 * 是否點選買進
	 */
	protected boolean isFirstBuyNow = false;
	public boolean isSY = false;
	private Button BTN_GetPrice;
	private TextView TV_Loan;
	/**
	 * 信用資料
	 */
	protected Hashtable<String, String> loanData;
	protected String[] menuItems;
	protected String menuValue;
	private boolean isDialogLoan = false; 
	private Hashtable<String, String> loanData_fstSell;
	private boolean isShowCurr = false;
	private ImageView BTN_SEARCH;
	boolean etfLimitHit = false;
	
	private SO_Setup so;
		
	private String PriceStatus;
	
	
	// 交易模式
	private RadioGroup SO_SRG_TRADETYPE;
	private TextView TV_COMMENT, TV_UNIT;
	private StockEditText ET_ITEM_INPUT;
	private String SEC_CODE = "";
	
	private Hashtable<String, String> TradeWarningTable;
	
	private boolean isClickedItemInput = false;	
	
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
	
	protected PriceDetailView priceDetailView = null;
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes 1, 3 and 5 are matched as literals. 3 and 5 share their values with
			// HANDLE_RESEND and HANDLE_QUERY_ORDER, and 1 has no named constant here, so a new
			// constant must not reuse 1, 3 or 5 unless it means the same action. Duplicate case
			// values will not compile.
			switch( msg.what ) {
			case HANDLE_UPDATE_ITEM_DATA:
				setSellDayTradeCheckVisible(false);
				onLoanDataChanged(false);
				// 更新畫面
				UpdateItemData();
				// spareFlag0 is cleared before doData runs, so the pending data action runs once
				// per flag set, even if doData posts another update.
				if ( spareFlag0 ) {
					spareFlag0 = false;
					doData();
				}
				updateDayTradeMsg();
				setWarrantTrade();
				orderPush();

				priceDetailView.settingUpData(stockItem, null);

				// The alert is posted instead of called directly, so it shows only after this
				// refresh message, with the new stockItem, has finished.
				messageHandler.sendEmptyMessage(HANDLE_SHOW_IF_ALARM);
				break;
			case HANDLE_CLEAR_DATA:
				// 清除畫面資料
				ClearViewData();
				clearflag();
				isChangeTab = false;
				break;
			case HANDLE_GET_PUSH:
				setupBestFiveView();
				priceDetailView.settingUpData(stockItem, null);
				break;
			case 1:
				changeLoanData();
				break;
			case HANDLE_SHOW_LOAN:
				queryLoanData();
				break;
			case 3:
				// The sender must put an AccountsObject in msg.obj for this code, or the cast
				// throws ClassCastException.
				CheckDLG((AccountsObject)msg.obj);
				break;
			case 5:
				// The sender must put a String in msg.obj for this code.
				JumpOrder((String)msg.obj);
				break;
			case HANDLE_SEARCH_ITEM:
				// 開啟查詢商品的SEARCH頁面
				((IFunction)activity).openSearchPage(new CommonSearchInterface() {
					@Override
					public void onStkItem(STKItem item, int currentPage) {
						// If the setup switch is on and no spareFlag0 action is pending,
						// onAfterSend runs before the chosen item is loaded.
						if ( orderSetupEnabled && orderSetup.getSwitchStatu() && spareFlag0 == false ) {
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
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {			
			if ( ET_ITEM_INPUT != null ) {
				ET_ITEM_INPUT.clearFocus();
			}
			isLimitUpClicked = false;
			isBfsaOrder = false;
			
			
			((RadioButton)orderView.findViewById(R.id.s_rb_sell)).setTextColor(0xffa3aeb2);
			((RadioButton)orderView.findViewById(R.id.s_rb_buy)).setTextColor(0xffa3aeb2);
			
			// Both buttons were reset to grey above, so only the chosen side ends up white. The
			// background and seek bar colour follow the side.
			if (checkedId == R.id.s_rb_buy) {
				// 買進
				orderView.setBackgroundColor(getResources().getColor(
						backgroundBuyColor));
				priceSeekBar.setBackGroundDrawable(1,
						backgroundBuyColor);
				((RadioButton)orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
				((RadioButton)orderView.findViewById(R.id.s_rb_buy)).setTextColor(Color.WHITE);
				displayOrHideSellDayTradeCheckBox();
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
			
				
			// The day-trade warning is checked only when the product ID is "KGI". The same check
			// ends the trade-type and order-type listeners.
			if(tpParameters.getTPProdID().equals("KGI")){
				checkDayTradeWarning();
			}

		}
	};
	
	/**
	 * 點選現股、融資、融券
	 */
	private RadioGroup.OnCheckedChangeListener rg_trade = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if ( ET_ITEM_INPUT != null ) {
				ET_ITEM_INPUT.clearFocus();
			}
		
			if(checkedId == R.id.RB_PayAll){
				
				if (tradeParameters.getType3007() != 2) {
					if(!isShowMargin ){
						setLoanInfoText(null);
					}
				}
				
				// Credit data is queried only when none is held, margin is shown, the user may
				// take loans, trade3007 is 1 and no query has been made yet. This keeps repeated
				// tab switches from resending 3007.
				if ( loanData == null && isShowMargin ){
					if(UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().isAvailableLoan()){
						if ( tradeParameters.getTrade3007() == 1 ) {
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
				// Code 1 runs changeLoanData on the handler, not inline.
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
			
			if(tpParameters.getTPProdID().equals("KGI")){
				checkDayTradeWarning();
			}
					
		}
	};

	private RadioGroup.OnCheckedChangeListener rg_type = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if ( ET_ITEM_INPUT != null ) {
				ET_ITEM_INPUT.clearFocus();
			}
			// Nothing below runs without a loaded item, because stockItem.unit and marketType are
			// read without checks.
			if (stockItem == null) return;
			// For emerging stocks only the quantity and unit text change. Payment buttons and
			// price controls are left as they are.
			if (isEmergingStock) {
				if (checkedId == R.id.RB_Share) {
					// 股數
					if (orderSetupEnabled) {
						// An odd-lot quantity must stay below one board lot. For example, with
						// unit "1000", a default of 200 stays 200 and a default of 1500 becomes
						// 999. A non-numeric default or unit throws NumberFormatException.
						int zeroDef = Integer.parseInt(orderSetup.getStockZeroDefaultVol());
						if (zeroDef < Integer.parseInt(stockItem.unit))
							quantityInput.setText(orderSetup.getStockZeroDefaultVol());
						else if (zeroDef >= Integer.parseInt(stockItem.unit))
							quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
					} else {
						quantityInput.setText("1");
					}
					
					TV_UNIT.setText("單位:股");
					TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));						
				} else {
					// 張數
					if (orderSetupEnabled) {
						quantityInput.setText(orderSetup.getStockDefaultVol());
					} else {
						quantityInput.setText("1");
					}
					
					if (stockItem != null) {
						TV_UNIT.setText("1單位");
						TV_COMMENT.setText(stockItem.unit + "股");
					}
				}
			} else {
			
				// An odd-lot order is cash only, so margin and short are disabled and cash is
				// forced.
				if (checkedId == R.id.RB_Share){
					//零股
					orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
					((RadioButton)orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
					
					// 股數
					if (orderSetupEnabled && stockItem != null) {
						int zeroDef = Integer.parseInt(orderSetup.getStockZeroDefaultVol());
						if (zeroDef < Integer.parseInt(stockItem.unit))
							quantityInput.setText(orderSetup.getStockZeroDefaultVol());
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
						quantityInput.setText(orderSetup.getStockDefaultVol());
					} else {
						quantityInput.setText("1");
					}
					
					if (stockItem != null) {
						TV_UNIT.setText("1單位");
						TV_COMMENT.setText(stockItem.unit + "股");
					}
				}
				// An after-hours order uses a fixed price. The price field shows "定價" with tag
				// "#3", and every price control is locked. Other types restore tag "M1" and
				// editable controls.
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
					
					if (orderSetupEnabled) {
						if (stockItem != null) {
							String defPrice = tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, 
									stockItem.sell, stockItem.yClose, 
									orderSetup);
							priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, defPrice));
						} else {
							priceInput.setText("");
						}
					} else {
						priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal));
					}
					
					priceSeekBar.setEnable(true);
					priceInput.setTextColor(Color.WHITE);
					priceInput.setTag("M1");
					priceInput.setEnabled(true);

					// Market type "06" never gets the fetch-price button.
					if(!stockItem.marketType.equals("06"))
						BTN_GetPrice.setEnabled(true);
					else
						BTN_GetPrice.setEnabled(false);
				}
				
				// isSY disables every payment type, including cash, after the branches above have
				// enabled some of them.
				if(isSY)
				{
					orderView.findViewById(R.id.RB_PayAll).setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
					orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
				}
				
				// In normal trading for market "06", margin, short and after-hours are turned off.
				if(checkedId == R.id.RB_Normal && stockItem.marketType.equals("06"))
				{
					orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);
					orderView.findViewById(R.id.RB_After).setEnabled(false);
				}
				
				displayOrHideSellDayTradeCheckBox();
				
				if(tpParameters.getTPProdID().equals("KGI")){
					checkDayTradeWarning();
				}
			
			}	

		}
	};
	
	private View.OnClickListener price_orderUP = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			limitUp();
			priceSeekBar.setSeerBartoMAX();	
			
			checkETFItem(true);
		}
	};

	private View.OnClickListener price_orderDN = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			limitDown();
			priceSeekBar.setSeerBartoMIN();
			checkETFItem(false);
		}
	};

	private SeekBar.OnSeekBarChangeListener price_seekbar_listener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags write the price. Programmatic progress changes are ignored, so
			// setting progress from the price cannot start a loop. The tag "M1" marks the price as
			// entered by hand.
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
			// When the drag ends, the bar is set back from the text, so both stay in step with the
			// written price.
			priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
		}
	};
	

	private View.OnClickListener btn_price = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(stockItem == null) return;
			
			// An empty deal price clears the field instead of formatting an empty value. Focus
			// then moves to quantity.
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
		@Override
		public void onClick(View v) {
			if(stockItem.emergingRecommendSecurities != null){
				// This local PNUM hides the field of the same name, so the field is never set
				// here.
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
								
								// Column 0 of each row is the broker code kept for the order, and
								// column 1 is the name shown. The menu index must match the row
								// order of emergingRecommendSecurities.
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

}
