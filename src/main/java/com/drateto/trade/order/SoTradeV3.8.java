package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

public class SoTradeV3 extends BaseTrade implements ICallback, IStockEditText {
	private ImageView BTN_SEARCH;
	private StockEditText ET_ITEM_INPUT;
	private Button BTN_GetPrice;
	
	protected DratetoCheckBox	sellDayTradeCheckBox;

	protected String confirmFuncCode;
	
	private SO_Setup so;
	private RadioGroup SO_SRG_TRADETYPE;
	private TextView TV_Loan, TV_UNIT, TV_COMMENT;

	private ImageView BTN_QuerySM;
	private boolean isEmergingStock;

	private boolean isAlert = false;
	
	private boolean isShowMargin = false;
	
	private Hashtable<String, String> TradeWarningTable;
	private Hashtable<String, String> loanData_fstSell;
	protected Hashtable<String, String> loanData;

	protected boolean isFirstSellChecked = false;
	
	public boolean isSY = false;
	
	private boolean isClickedItemInput = false;
	private boolean isInput = false;

	protected boolean isLoanQueried = false;
	
	protected boolean isLimitUpClicked = false;

	@Override
	protected void onBackgroundTap() {
		// Only re-resolve the typed code when the input box was touched, or when nothing is
		// selected yet; otherwise a background tap would replace the current stock.
		if (isClickedItemInput || (!isClickedItemInput && stockItem == null)) {
			if ( null != ET_ITEM_INPUT) {
				// Codes of 1 to 6 characters are looked up; an empty or longer entry is ignored
				// here and the keyboard is still hidden.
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
	 * True only when the normal session, full-payment and sell options are all checked together,
	 * the one combination under which the sell day-trade box applies.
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

		// View data is cleared before the flags so that clearing the view sees the flags still set
		// from the sent order.
		ClearViewData();
		
		clearflag();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from another screen is not treated as typed input, so the next lookup does not
		// use the typed-input path.
		isInput = false;
		// Request 100 hands back order data under "sodata", which replaces spareNames before the
		// view is rebuilt.
		if (requestCode == 100 && data != null) {
			spareNames = data.getStringArrayExtra("sodata");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		so = SO_Setup.getInstance();
		so.setPID(CommonInfo.prodID);
		so.init();
		
		userInfo = loadAccountInfo(defaultVisible, 0);
		
		// "SODATA" takes priority; "SYDATA" is read only when it is absent, and only that case
		// sets isSY.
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
		// Removes an observer left registered from an earlier instance, so telegrams are not
		// delivered twice.
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		// On restore, the saved stock code is kept and spareFlag1 marks it for reload once the
		// quote server reconnects in onNetworkStatusChanged2.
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
		// The shortcut buttons for entrust, deal and modify lists appear for the "KGI" product,
		// except product type 100003, or whenever the account enables stock order buttons.
		if ((accInfo.getTPProdID().equals("KGI") && CommonInfo.productType != 100003) || accInfo.isSTOCK_ORDER_BUTTONS()) {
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
				isInput = true;
				// A code that fails the 1 to 6 length check, or a tap when a stock is already
				// shown and the box was not touched, posts message 7 with an empty text instead of
				// a lookup.
				if (isClickedItemInput
						|| (!isClickedItemInput && stockItem == null)) {
					if (null != ET_ITEM_INPUT && ET_ITEM_INPUT.getText().toString().length() <= 6 && ET_ITEM_INPUT.getText().toString().length() >= 1) {
						CheckStockData(ET_ITEM_INPUT.getText().toString());
						isClickedItemInput = false;
					} else {
						Message newMsg = new Message();
						newMsg.what = 7;
						newMsg.obj = "";
						messageHandler.sendMessage(newMsg);
					}
				} else {
					Message newMsg = new Message();
					newMsg.what = 7;
					newMsg.obj = "";
					messageHandler.sendMessage(newMsg);
				}
				if (null != ET_ITEM_INPUT) {
					CommonUtility.hiddenKeyboard(activity);
				}
			}
		});
		

		priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Price checks are skipped while cancelling an order, since that price is not
				// edited.
				if(isCancelOrder()) {
					return;
				}
				
				if (!hasFocus) {
					validatePriceRange(priceInput.getText());
				} 
				
			}
		});
		
		priceInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// A non-numeric price, such as a limit-up or limit-down label, is cleared when
					// touched so the user can type a number.
					Float.valueOf(priceInput.getText().toString());
				} catch (Exception e) {
					priceInput.setText("");
					priceInput.setTextColor(Color.WHITE);
				}
				return false;
			}
		});
		
		SO_SRG_TRADETYPE = (RadioGroup)orderView.findViewById( R.id.SO_SRG_TRADETYPE);
		// Margin type decides SMFLAG: 1 sets it, 2 clears it, 3 clears it and shows margin info in
		// changeLoanData; other codes leave both unchanged.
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
			// Market type "06": an emerging stock has no price fetch button, otherwise the loan,
			// ticket and after-hours choices are turned off.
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

		// Index 8 of spareNames picks the session: "0" normal, "1" odd lot, "2" after hours; any
		// other non-empty value clears the choice.
		if (spareNames != null && spareNames.length > 8 && !TextUtils.isEmpty(spareNames[8])) {
			if (spareNames[8].equals("0")) {
				((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
			} else if (spareNames[8].equals("1")) {
				((RadioButton) orderView.findViewById(R.id.RB_Share)).setChecked(true);
			} else if (spareNames[8].equals("2")) {
				((RadioButton) orderView.findViewById(R.id.RB_After)).setChecked(true);
			} else {
				((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE)).clearCheck();
			}
		}

		setupBestFiveView();
		
		((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(rg_BS);
		// The trade type listener is attached only when isRTYPE() is false.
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
		
		// The price watcher is added after the deal price is set, so filling in the first price
		// does not trigger it.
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
		
		// The default buy or sell side comes from the order box setting (shifted down by one) only
		// with no incoming order data; with incoming data and a stock it is left as passed in.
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

		// Price fetch works only for a known stock outside market "06".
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
		// An incoming stock code in spareNames[0] is looked up after the views and listeners above
		// exist, as the lookup fills them.
		if (spareNames != null && !TextUtils.isEmpty(spareNames[0])) {
			CheckStockData(spareNames[0]);			
		}
		
		setStockInputView();	
		
		return orderView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the focus listener so losing focus while the view is torn down does not run price
		// validation.
		priceInput.setOnFocusChangeListener(null);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores colour and tag from the price text: limit down "#1" green, flat "#5", limit up
		// "#9" red, fixed price "#3" locked; any other text is a typed price "M1".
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
		if (ET_ITEM_INPUT != null && ET_ITEM_INPUT.getTag() != null) {
			outState.putString("IDCODE", ET_ITEM_INPUT.getTag().toString());//STOCK_CODE
		}
		
	}

	@Override
	public void pushStockData(STKItem data) {
		// Updates the shared item in place, then message 0 lets the handler redraw on its thread.
		STKItemUtility.updateItem(stockItem, data);
		messageHandler.sendEmptyMessage(0);
	}

	@Override
	public void setBest5View() {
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
				// Empty and "--" quotes are ignored, so an empty level cannot overwrite the price.
				if((value != null)
						&&(!value.equals("")&&!value.equals("--"))){
					
					// A quote price is taken for an emerging stock or when the after-hours option
					// is not checked, since after-hours orders keep their own price.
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
	 * A null or blank text hides the loan line; either way its click listener is removed.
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
	 * Does nothing when the layout or check box is missing. When the account forces first sell,
	 * the box is hidden but checked, so the flag is still set.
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

		// Only a non-empty "SIMPLE" entry is shown; a missing or empty one leaves the earlier
		// header text as it was.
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
		// The "SHOW_STOCK_MSG" finance item set to "Y" turns this on by itself; otherwise trade
		// 3007 must be on with type 2 and the margin type check must be off.
		boolean checkPWS = tpLibAdapter.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG") ? ((String [])tpLibAdapter.TLHelper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y") ? true : false : false;
		boolean checkType = tpParameters.getTrade3007() != 0 ? (tpParameters.getType3007() == 2 ? true : false) : false;
		boolean checkUser = !(orderBox != null && orderBox.isEnableResult3(0)) ? true : false;
		return (checkUser&&checkType) || checkPWS; 
	}
	
	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status) {
		PublishTelegram request = PublishTelegram.getInstance();
		// Status 0 is read as connected. The quote server matching the saved code and server "P"
		// each set a flag; once both are set, the saved code is fetched again.
		if (0 == status.status) {
			if (status.serverName.equals(request.getServerName(
					spareText4, true))) {
				if (spareFlag1 && !spareText4.equals("")) {
					// Only the radio changes run on the UI thread; the tag and fetch below run
					// right away on the calling thread.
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

					// Clearing the code here means the later both-servers check finds it empty and
					// does not fetch it twice.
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

	private void changeLoanData(boolean b) {
		// false selects normal loan data and true selects first-sell data; if the chosen table is
		// null the loan line is hidden.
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
			// First-sell info shows only under type 3007 value 3 with the sell day-trade box
			// checked.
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
	
	private void queryLoanData() {
		// Under trade 3007 value 2 the queried flag is reset on every open, so the loan data is
		// queried again next time.
		if (tpParameters.getTrade3007() == 2) {
			isLoanQueried = false;
		}

		// Requires loanData to be loaded; its "HTML" entry is shown in a dialog.
		String htmlBS = loanData.get("HTML");
		DratetoWebView wvLoginMsg = new DratetoWebView(activity);
		wvLoginMsg.setDefaultItemHideZoom();
		wvLoginMsg.loadDataWithBaseURL("about:blank",
				wrapHtml(ReadCSS(), htmlBS), "text/html", "utf-8", null);

		new AlertDialog.Builder(activity).setTitle("資券成數配額")
				.setView(wvLoginMsg).setPositiveButton("關　閉", null).show();
	}
	
	protected void onLoanDataChanged(boolean isRefresh) {
		
	}
	
	@Override
	public int getAccountType() {
		return 0;
	}
}
