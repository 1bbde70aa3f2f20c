package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoWebView;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Stock order screen. Fragment state is shared with the base trade class; most fields here only
 * add the stock-specific widgets and the margin and day-trade lookups.
 */
public class SoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
	protected SO_Setup setup;
	protected ImageView changeButton, matchingIcon;
	protected TextView loanInfoText, unitLabel, commentView;
	protected RadioGroup payTypeGroup;
	protected TextView bottomTextView;
	protected StockEditText stockInput;
	protected CustomGetPriceSpinner priceSpinner;
	protected Hashtable<String, String> dayTradeCheckData;
	protected Hashtable<String, String> loanData;
	protected boolean loanDataReady = false, showAlert = false,
			loanMode = false;
	public boolean isSY = false;
	protected boolean allowAfterHours;
	protected LinearLayout errorLayout;
	protected boolean codeChanged = false;
	protected boolean changeRequested = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a launched screen ends a pending change request, whatever the request
		// code was.
		changeRequested = false;
		// Only request 100 carries new order data; a null intent keeps the current spareNames.
		if (requestCode == 100 && data != null)
			spareNames = data.getStringArrayExtra("sodata");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup = SO_Setup.getInstance();
		setup.setPID(CommonInfo.prodID);
		setup.init();
		userInfo = loadAccountInfo(defaultVisible, 0);
		if (getArguments() != null) {
			spareNames = getArguments().getStringArray("SODATA");
			// "SODATA" takes priority; the "SYDATA" key is read only when it is absent, and only
			// that path sets isSY.
			if (spareNames == null) {
				spareNames = getArguments().getStringArray("SYDATA");
				if (spareNames != null)
					isSY = true;
			}
			spareFlag0 = spareNames != null;
		}
		// Drop any observer left over from an earlier instance so pushes are not delivered twice.
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		if (savedInstanceState == null) {
			stockLoadPending = false;
			spareText4 = "";
		} else {
			spareText4 = savedInstanceState.getString("IDCODE");
			spareText = spareText4;
			stockLoadPending = true;
			suspended = true;
			spareText2 = savedInstanceState.getString("oldPrice");
			spareText3 = savedInstanceState.getString("oldVol");
		}
		tickRowLimit = 5;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Only trade mode 2 builds the order form; every other mode gets the base view unchanged.
		if (CommonInfo.tradeMode != 2) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		setTabPreference("證券");
		showStockOrderBtn();
		initView();
		setBest5View();
		setPriceSeekbar(0);

		((TextView) actionBarView.findViewById(R.id.tv_function_title))
				.setText(ACCInfo.getMessage("SO_TRADE_TITLE"));
		stockNameView = (TextView) orderView
				.findViewById(R.id.StockNameTextView);
		changeButton = (ImageView) orderView.findViewById(
				R.id.But_Change);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRequested = true;
				// A lookup runs only when the code was edited, or nothing is loaded yet, and the
				// input holds 1 to 6 characters. Anything else falls to message 7 with an empty
				// payload.
				if ((codeChanged
						|| (!codeChanged && stockItem == null))
						&& stockInput != null
						&& stockInput.getText().toString()
						.length() <= 6
						&& stockInput.getText().toString()
						.length() >= 1) {
					// Input failing the configured rule is shown in the error color and no lookup
					// is made.
					if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(),
							configProperties.getProperty("KEY_IN_RULE4"),
							configProperties.getProperty("INPUT_RULE4"))) {
						stockInput.setTextColor(SkinUtility
								.getColor(SkinKey.Z11));
						bottomTextView.setVisibility(View.VISIBLE);
						return;
					}

					CheckStockData(stockInput.getText()
							.toString());
					// Cleared only after a lookup was started, so a rejected code stays pending
					// for the next press.
					codeChanged = false;
				} else {
					Message msg = new Message();
					msg.what = 7;
					msg.obj = "";
					messageHandler.sendMessage(msg);
				}
				if (stockInput != null) {
					CommonUtility.hiddenKeyboard(activity);
				}
			}
		});

		priceInput = (EditText) orderView
				.findViewById(R.id.ET_Price);
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (isCancelOrder())
					return;
				if (!hasFocus) {
					validatePriceRange(priceInput.getText());
				}
			}
		});

		priceInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching a field that does not parse as a number, such as a limit label, clears
				// it so the user can type a price.
				try {
					Float.valueOf(priceInput.getText().toString());
				} catch (Exception e) {
					priceInput.setText("");
					priceInput.setTextColor(Color.WHITE);
				}
				return false;
			}
		});

		payTypeGroup = (RadioGroup) orderView.findViewById(
				R.id.SO_SRG_TRADETYPE);

		// Margin type 1 turns on the SM flag, type 2 turns it off, and type 3 turns it off and
		// enters loan mode. Other values leave both unchanged.
		if (orderBox != null && orderBox.isEnableResult3(0)) {
			switch (checkMarginType()) {
				case 1:
					accInfo.setSMFLAG(true);
					loanMode = false;
					break;
				case 2:
					accInfo.setSMFLAG(false);
					loanMode = false;
					break;
				case 3:
					accInfo.setSMFLAG(false);
					loanMode = true;
					break;
			}
		}

		matchingIcon = (ImageView) orderView
				.findViewById(R.id.IV_QuerySM);

		initQueryIcon(orderView);

		priceSpinner = (CustomGetPriceSpinner) orderView
				.findViewById(R.id.Btn_GetPrice);
		if (stockItem != null) {
			// Market type "06" without after-hours permission disables the loan, ticket and
			// after-hours choices. With permission, price quoting is disabled instead.
			if (stockItem.marketType != null
					&& stockItem.marketType.equals("06")) {
				if (!allowAfterHours) {
					ShowEmergingStockView(true);
					orderView.findViewById(R.id.RB_PayLoan)
							.setEnabled(false);
					orderView.findViewById(R.id.RB_PayTicket)
							.setEnabled(false);
					orderView.findViewById(R.id.RB_After)
							.setEnabled(false);
				} else {
					priceSpinner.setClickable(false);
					ShowEmergingStockView(false);
				}
			}
		}

		// Slot 8 of the passed order data picks the trade type: "0" normal, "1" share, "2" after
		// hours. Any other non-empty value clears the choice.
		if (spareNames != null && spareNames.length > 8
				&& !TextUtils.isEmpty(spareNames[8])) {
			if (spareNames[8].equals("0")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_Normal)).setChecked(true);
			} else if (spareNames[8].equals("1")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_Share)).setChecked(true);
			} else if (spareNames[8].equals("2")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_After)).setChecked(true);
			} else {
				((RadioGroup) orderView.findViewById(
						R.id.SO_SRG_TYPE)).clearCheck();
			}
		}

		setupBestFiveView();

		((RadioGroup) orderView.findViewById(
				R.id.SO_SRG_BS)).setOnCheckedChangeListener(buySellCheckedListener);

		// The pay-type listener is attached only when isRTYPE() is false.
		if (!isRTYPE()) {
			payTypeGroup
					.setOnCheckedChangeListener(payTypeCheckedListener);
		}


		loanInfoText = (TextView) orderView
				.findViewById(R.id.TV_Loan);
		dayTradeTextView = (TextView) orderView
				.findViewById(R.id.TV_DATTRADE);
		quantityInput = (EditText) orderView
				.findViewById(R.id.ET_VOL);

		unitLabel = (TextView) orderView
				.findViewById(R.id.TV_Unit);
		commentView = (TextView) orderView
				.findViewById(R.id.TV_Comment);
		// The comment shows the lot size, for example unit "1000" displays as "1000股".
		if (stockItem != null && stockItem.unit != null) {
			String unit = stockItem.unit + "股";
			((TextView) orderView
					.findViewById(R.id.TV_Comment)).setText(unit);
			if (((RadioButton) orderView
					.findViewById(R.id.RB_Share)).isChecked()) {
				unitLabel.setText("單位:股");
			} else {
				unitLabel.setText("1單位");
			}
		}

		((RadioGroup) orderView.findViewById(
				R.id.SO_SRG_TYPE)).setOnCheckedChangeListener(tradeTypeListener);

		// The deal price is set before the watcher is attached, so this initial fill does not
		// trigger it.
		if (stockItem != null) {
			priceInput.setText(stockItem.deal);
			SetupPrePrice();
			priceInput.addTextChangedListener(priceWatcher);
		}
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		priceInput
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (isCancelOrder())
							return false;
						validatePriceRange(priceInput.getText());
						return false;
					}
				});

		ButtonListener bl = new ButtonListener();
		((ImageButton) orderView
				.findViewById(R.id.Price_In))
				.setOnTouchListener(bl);
		((ImageButton) orderView
				.findViewById(R.id.Price_Dec))
				.setOnTouchListener(bl);
		// With order setup on and no passed data, the order box default is shifted down by one
		// before use, for example 1 becomes "0". Passed data that already loaded a stock keeps its
		// side.
		if (orderSetupEnabled) {
			if (spareNames == null) {
				if (orderBox.isEnable(0)) {
					SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
				} else {
					SetupDefBS(accInfo.getBSMODE());
				}
			} else {
				if (stockItem == null) {
					SetupDefBS(accInfo.getBSMODE());
				}
			}
		} else {
			SetupDefBS(accInfo.getBSMODE());
		}
		initFirstSellCheckBox();

		// Quoting is enabled only for a known stock outside market "06".
		if (stockItem != null && stockItem.marketType != null &&
				!stockItem.marketType.equals("06")) {
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		} else {
			priceSpinner.setClickable(false);
		}

		if (showAlert) {
			ShowStockAlert();
		}

		((ImageButton) orderView
				.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(bl);
		((ImageButton) orderView
				.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(bl);
		SetupOSSData();
		// Passed order data starts a lookup of its first entry, the stock code.
		if (spareNames != null) {
			CheckStockData(spareNames[0]);
		}

		setStockInputView();
		clearLoanData();
		return orderView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detach the focus listener so validation does not run on a view that is being torn down.
		priceInput.setOnFocusChangeListener(null);
		if (stockInput != null) {
			CommonUtility.hiddenKeyboard(activity, stockInput);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores color, tag and editability from the label in the price field: limit down "#1",
		// flat "#5", limit up "#9", fixed "#3", market "M", and a typed number "M1".
		if (priceInput != null && priceInput.getText().length() > 0) {
			String text = priceInput.getText().toString();
			if (text.contains("跌停")) {
				priceInput.setTextColor(0xff006600);
				priceInput.setTag("#1");
			} else if (text.contains("平盤")) {
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("#5");
			} else if (text.contains("漲停")) {
				priceInput.setTextColor(0xffff0000);
				priceInput.setTag("#9");
			} else if (text.contains("定價")) {
				priceInput.setText("定價");
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("#3");
				priceInput.setEnabled(false);
			} else if (text.contains("市價")) {
				priceInput.setText("市價");
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("M");
				priceInput.setEnabled(false);
				if (orderView != null && orderView.findViewById(R.id.s_rb_price_type2) != null) {
					((RadioButton)orderView.findViewById(R.id.s_rb_price_type2)).setChecked(true);
				}
			} else {
				priceInput.setEnabled(true);
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("M1");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag, not the visible text, holds the stock code restored in onCreate.
		if (stockInput != null && stockInput.getTag() != null) {
			outState.putString("IDCODE", stockInput.getTag()
					.toString());
		}

		if (priceInput != null) {
			spareText2 = priceInput.getText().toString();
			outState.putString("oldPrice", spareText2);
		}
		if (quantityInput != null) {
			spareText3 = quantityInput.getText().toString();
			outState.putString("oldVol", spareText3);
		}
	}

	protected void resetDefaultBS() {
		// When the order box controls the buy/sell side, both sides are cleared and the background
		// is reset, so the user must choose again.
		if (orderSetupEnabled && orderBox.isEnable(0)) {
			orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
			((RadioGroup) orderView
					.findViewById(R.id.SO_SRG_BS)).clearCheck();
			((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
			((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(false);

			orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
		} else {
			SetupDefBS(accInfo.getBSMODE());
		}
	}

	protected void resetDefaultKind() {
		// Default kind "1", "2" or "3" selects full pay, loan or ticket. Any other value leaves
		// the current choice.
		if (orderSetupEnabled && orderBox.isEnable(6)) {
			if (orderBox.getStockDefaultKind().equals("1")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_PayAll)).setChecked(true);
			} else if (orderBox.getStockDefaultKind().equals("2")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_PayLoan)).setChecked(true);
			} else if (orderBox.getStockDefaultKind().equals("3")) {
				((RadioButton) orderView
						.findViewById(R.id.RB_PayTicket)).setChecked(true);
			}
		} else {
			((RadioButton) orderView
					.findViewById(R.id.RB_PayAll)).setChecked(true);
		}
	}

	protected void resetDefaultVOL() {
		if (orderSetupEnabled && orderBox.isEnable(8)) {
			quantityInput.setText(orderBox.getStockDefaultVol());
		} else {
			quantityInput.setText("1");
		}
		// Keeps the cursor after the default quantity.
		quantityInput.setSelection(quantityInput.getText().length());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends the deferred full quote request for the code restored in onCreate, only once.
		if (suspended) {
			unsetValue = PublishTelegram.getInstance().send("S",
					FunctionTelegram.getInstance().getSTKFull(spareText), this);
			suspended = false;
		}
	}

	protected void orderPush() {
		if (stockItem != null)
			PushStock(stockItem.code);
	}

	@Override
	public void pushStockData(STKItem item) {
		STKItemUtility.updateItem(stockItem, item);
		// Reads stockItem.tick after the merge, so stockItem must already be loaded when a push
		// arrives.
		updateTickRows(stockItem.tick);
		messageHandler.sendEmptyMessage(0);
	}

	/**
	 * Turns a price or limit label into the text to submit. An empty input or no loaded stock
	 * returns the input unchanged.
	 */
	protected String adjustPriceToLimit(String price, boolean first) {
		if (stockItem == null || TextUtils.isEmpty(price))
			return price;
		if (allowAfterHours) {
			return calculatorPirce(price, first);
		} else {
			if (price.contains("漲停") || price.contains("跌停")
					|| price.contains("定價") || price.contains("平盤")) {

				// Boundary mode 0 does not accept labels and empties the field. Modes 1 and 2
				// replace limit up and limit down with the limit prices, and fixed or flat with
				// yesterday's close.
				if (boundaryMode == 0) {
					price = "";
					return price;
				} else if (boundaryMode == 1 || boundaryMode == 2) {
					if (price.contains("漲停"))
						price = stockItem.upPrice;
					else if (price.contains("跌停"))
						price = stockItem.downPrice;
					else if (price.contains("定價")
							|| price.contains("平盤")) {
						String strYesPrice = stockItem.yClose;
						if (stockItem.deal.equals("0")
								|| stockItem.deal.equals("")) {
							price = stockItem.yClose;
						} else {
							price = strYesPrice;
						}
					}
				}

				priceInput.setTextColor(Color.WHITE);
				priceInput.setEnabled(true);
			} else {
				if (hasPriceLimit(stockItem)) {
					BigDecimal upPrice = new BigDecimal(stockItem.upPrice);
					BigDecimal downPrice = new BigDecimal(stockItem.downPrice);
					// A price that is not a number makes this throw NumberFormatException.
					BigDecimal userPrice = new BigDecimal(price);
					// Mode 1 clamps a price at or above the up limit to the up limit, and below
					// the down limit to the down limit. Mode 2 clamps above the up limit and at or
					// below the down limit. Prices between the limits are passed to
					// calculatorPirce.
					if (boundaryMode == 1) {
						if (userPrice.compareTo(upPrice) >= 0) {
							price = FinanceFormat.formatPrice(
                                    stockItem.marketType, stockItem.upPrice);
						} else if (userPrice.compareTo(downPrice) < 0) {
							price = FinanceFormat.formatPrice(
                                    stockItem.marketType, stockItem.downPrice);
						} else {
							price = calculatorPirce(price, first);
						}
					} else if (boundaryMode == 2) {
						if (userPrice.compareTo(upPrice) > 0) {
							price = FinanceFormat.formatPrice(
                                    stockItem.marketType, stockItem.upPrice);
						} else if (userPrice.compareTo(downPrice) <= 0) {
							price = FinanceFormat.formatPrice(
                                    stockItem.marketType, stockItem.downPrice);
						} else {
							price = calculatorPirce(price, first);
						}
					} else {
						price = calculatorPirce(price, first);
					}
				} else {
					price = calculatorPirce(price, first);
				}
			}
		}
		return price;
	}

	protected void setLimitMessageColor() {
		ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
		((TextView) headerView
				.findViewById(R.id.TV_Data2))
				.setTextColor(Color.RED);
	}

	protected void queryLoanData(boolean sh) {
		// Setting 2 marks the loan data stale each time it is shown.
		if (tpParameters.getTrade3007() == 2) {
			loanDataReady = false;
		}

		String result = null;

		// sh selects the day-trade check HTML; otherwise the loan HTML is shown. Both tables must
		// already be filled.
		if (!sh) {
			result = loanData.get("HTML");
		} else {
			result = dayTradeCheckData.get("HTML");
		}

		WebView myWebView = new DratetoWebView(activity);
		myWebView.loadDataWithBaseURL(
				"about:blank",
				wrapHtml(ReadCSS(), result), "text/html",
				"utf-8", null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"));
		alertDialogBuilder.setView(myWebView);
		alertDialogBuilder.setPositiveButton("關　閉", null).show();
	}

	protected void clearAfterOrder() {
		// Message 6 clears the whole form on the handler thread; otherwise only the flags are
		// reset.
		if (clearDataAfterOrder()) {
			messageHandler.sendEmptyMessage(6);
		} else {
			clearflag();
		}
	}

	protected void searchStockEvent() {
		String text = stockInput.getText().toString();
		if (TextUtils.isEmpty(text))
			return;
		if (text.length() >= 1) {
			if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(),
					configProperties.getProperty("KEY_IN_RULE4"),
					configProperties.getProperty("INPUT_RULE4"))) {
				stockInput.setTextColor(SkinUtility
						.getColor(SkinKey.Z11));
				errorLayout.setVisibility(View.VISIBLE);
				return;
			}
			// Reuses the change button's checks and lookup instead of repeating them.
			changeButton.performClick();
		}
	}

}
