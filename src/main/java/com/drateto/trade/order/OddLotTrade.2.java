package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * 零股下單
 */
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText,
		CustomGetPriceSpinner.OnSpinnerEventsListener {

	/** 委託價Spinner */
	protected CustomGetPriceSpinner priceSpinner;
	/** 單位label */
	protected TextView unitLabel;

	/** 上限label */
	protected TextView limitLabel;

	/** 股票代號輸入框 */
	protected StockEditText stockCodeInput;

	protected boolean bsDefaultPending = false;
	protected boolean bfsaFlag = false;
	/** 清空股票代號相關的訊息後設為 true */
	protected boolean clearedState = false;

	protected boolean changeClicked = false;

	/** 最後選擇的漲停或跌停價別 */
	protected String lastStockCode;

	/** 是否選了首五檔 ETF 的漲跌停價 */
	protected boolean etfChecked;
	protected boolean changeChecked = false;

	/** Confirm 訊息 */
	protected String[] confirmMessages;
	/** 紀錄Confirm的funcCommand */
	protected String funcCommandKey;

	/** TV_Loan 顯示的文字與樣式 */
	protected Hashtable<String, String> loanInfo;

	/** 用來判斷首五檔 ETF */
	protected SO_Setup setup;

	private GetPriceSpinnerAdapter mGetPriceAdapter;

	/** 是否為第一次設定委託價 */
	private Boolean isFirst = Boolean.TRUE;

	private String calculatorPirce(String Price, boolean isShift) {
		final TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
		// With no tick data the price is returned as given, without any rounding.
		TickInfo info = tickInfoUtil.getCurrentTick(stockItem.code, stockItem.marketType, stockItem.marketType + stockItem.type, Price, isShift);
		if (null == info)
			return Price;

		BigDecimal BPrice = new BigDecimal(Price);
		BigDecimal Tick = new BigDecimal(info.tick);
		// 餘數
		BigDecimal Reminder = BPrice.remainder(Tick);
		String s = Reminder.stripTrailingZeros().toString();
		// The remainder's string form is tested instead of compareTo, so any all-zero form counts
		// as on-grid, e.g. 10.50 % 0.05 gives "0".
		boolean isZero = s.matches("^[0]+(\\.[0]+)?$");
		// (整數部分 - 餘數)
		if (boundaryMode == 1) {
			// At the upper boundary the price is returned unchanged, so it never steps past the
			// limit.
			if (info.isMaxBoundaryValue(Price)) {
				return Price;
			}
			if (!isZero)
				Price = BPrice.subtract(Reminder).toPlainString();
			else
				Price = BPrice.toPlainString();
			// The tick is added in both cases, so an on-grid 10.50 becomes 10.55.
			Price = new BigDecimal(Price).add(Tick).toPlainString();

		} else if (boundaryMode == 2) {
			if (info.isMinBoundaryValue(Price)) {
				return Price;
			}
			if (!isZero)
				Price = BPrice.subtract(Reminder).toPlainString();
			else
				Price = BPrice.subtract(Tick).toPlainString();
		}
		return Price;

	}

	/**
	 * Day-trade flag values "2" and "3" allow selling first; any other value, including empty,
	 * does not. A null flag would throw.
	 */
	protected boolean ACCCanFistSell() {
		userInfo = userGroup.getMapUserInfo();
		String mSellFirstFlag = userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag();
		if (mSellFirstFlag.equals("2") || mSellFirstFlag.equals("3")) {
			return true;
		}
		return false;
	}

	/**
	 * Converts a price, or a 漲停/跌停/平盤 label, into a numeric price stepped one tick in the
	 * direction given by boundaryMode. An empty price, or a null stockItem, is returned untouched.
	 */
	private String measurePrice(String Price) {
		if (stockItem == null) {
			return Price;
		}
		if (Price.equals("")) {
			return Price;
		}
		if (Price.contains("漲停") || Price.contains("跌停") || Price.contains("平盤")) {
			// In mode 0 a label has no numeric meaning, so an empty string is returned and no
			// number is parsed.
			if (boundaryMode == 0) {
				return "";
			} else if (boundaryMode == 1 || boundaryMode == 2) {
				if (Price.contains("漲停")) {
					Price = stockItem.upPrice;
				} else if (Price.contains("跌停")) {
					Price = stockItem.downPrice;
				} else if (Price.contains("平盤")) {
					// Both branches take yClose, so oddIntraDeal does not change the 平盤 price.
					if (stockItem.oddIntraDeal.equals("0") || stockItem.oddIntraDeal.equals("")) {
						Price = stockItem.yClose;
					} else {
						Price = stockItem.yClose;
					}
				}
			}
			// A label shows with its own colour and can lock the input; it is turned back into a
			// normal, editable white number here.
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
		}

		TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
		TickInfo info = tickInfoUtil.getCurrentTick(stockItem.marketType, stockItem.marketType + stockItem.type, Price);

		// Stocks with a price limit are delegated to getNextTickPrice. The tick stepping below is
		// used only for stocks without a limit, and info must then be non-null or the tick lookup
		// throws.
		if (hasPriceLimit(stockItem)) {
			return getNextTickPrice(Price, boundaryMode);
		} else {
			// Price must parse as a BigDecimal here; a label left unresolved (mode other than 0, 1
			// or 2) would throw NumberFormatException.
			BigDecimal BPrice = new BigDecimal(Price);
			BigDecimal Tick = new BigDecimal(info.tick);
			// 餘數
			BigDecimal Reminder = BPrice.remainder(Tick);
			String s = Reminder.stripTrailingZeros().toString();
			boolean isZero = s.matches("^[0]+(\\.[0]+)?$");
			// (整數部分 - 餘數)
			if (boundaryMode == 1) {
				if (info.isMaxBoundaryValue(Price)) {
					return Price;
				}
				if (!isZero)
					Price = BPrice.subtract(Reminder).toPlainString();
				else
					Price = BPrice.toPlainString();

				Price = new BigDecimal(Price).add(Tick).toPlainString();
			} else if (boundaryMode == 2) {
				if (info.isMinBoundaryValue(Price)) {
					return Price;
				}
				if (!isZero) {
					Price = BPrice.subtract(Reminder).toPlainString();
				} else {
					Price = BPrice.subtract(Tick).toPlainString();
				}

			}
		}

		return Price;
	}

	private void sendW9000() {
		String money = CommonUtility.getMargin();
		String s = TPTelegram.W9000(userInfo.getID(), userInfo.getSelectSCUserDetailInfo().getAC(), // ac
				userInfo.getSelectSCUserDetailInfo().getBID(), // bid
				userInfo.getPWD(), // pwd
				userInfo.getIP(), // ip
				CommonInfo.getSN(), // sn
				PhoneInfo.imei, // imei
				ACCInfo.getMessage("COST_EXPLANATION"), // 成本費說明文字
				money, // 資金水位
				"1"
		);
		// The reply and timeout are ignored; the request is sent without waiting for a result.
		PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), s,
				new ICallback() {
					@Override
					public void callbackTimeout() {

					}

					@Override
					public void callback(TelegramData telData) {
					}
				});
	}

	// 確認後送出委託
	protected void CheckDLG(AccountsObject info) {
		// Each confirm message is expected as "text:okLabel,okCommand;cancelLabel,cancelCommand".
		// A message missing ':', ';' or ',' throws ArrayIndexOutOfBounds. Only the first message
		// is used.
		if (confirmMessages != null) {
			String msg = confirmMessages[0].split(":")[0];
			String[] sendOrder = confirmMessages[0].split(":")[1].split(";");
			String orderButton = sendOrder[0].split(",")[0];
			// Stored in a field so the dialog click can look the command up in the account's link
			// functions later.
			funcCommandKey = sendOrder[0].split(",")[1];
			String cancelButton = sendOrder[1].split(",")[0];
			String cancelCommand = sendOrder[1].split(",")[1];

			new AlertDialog.Builder(activity).setTitle("確認訊息").setMessage(msg)
					.setPositiveButton(orderButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The order is sent only if the account defines this command;
							// otherwise pressing OK does nothing.
							if (info.hasFuncCommand(funcCommandKey)) {
								showProgressDialog("委託單送出處理中...");
								unsetValue = PublishTelegram.getInstance()
										.send("p", "TP_SERVER", accInfo.getTPProdID(),
												(String) info.getLink_Func().get(funcCommandKey), OddLotTrade.this);
								// The quote observer is removed once the order is sent, so quote
								// updates stop while the order is pending.
								NetworkManager.getInstance().removeObserver(telegramObserver);
							}
						}
					}).setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel resets the flags, so the next order starts from a clean
							// state.
							clearflag();

						}
					}).setCancelable(false).show();
		}

	}

	/**
	 * 檢查帳號與股號後取得股票資料
	 */
	@Override
	public void CheckStockData(final String strSTKID) {

		if (this.userInfo == null) {
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
		} else {
			// strSTKID must be non-null; an empty code shows a warning instead of requesting data.
			if (strSTKID.equals(""))
				showAlert(ACCInfo.getMessage("O_STKID_W"));
			else {
				getStkData(strSTKID);
			}
		}
	}

	/**
	 * 清除股票資料
	 */
	protected void ClearViewData() {
		// The observer is removed first so a late quote cannot refill the fields while they are
		// being cleared.
		if(NetworkManager.getInstance().hasObserver(telegramObserver))
			NetworkManager.getInstance().removeObserver(telegramObserver);
		// 股票相關訊息
		this.stockItem = null;
		this.spareNames = null;
		if(this.dayTradeImageView != null)
			this.dayTradeImageView.setVisibility(View.GONE);
		// == 基本訊息 ==
		this.stockCodeInput.setText("");
		this.stockCodeInput.setTag("");
		this.stockNameView.setText("");
		if(this.nameAnimationLayout != null){
			this.nameAnimationLayout.clearAnimation();
			this.nameAnimationLayout.setVisibility(View.GONE);
		}
		this.unitLabel.setText("");
		this.limitLabel.setText("");
		this.updatePriceButtons(true);
		// == 現股賣出初資當沖類別 ==
		this.orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
		// == 交易類別 ==
		// 預設為盤中零股
		((RadioGroup) this.orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Intraday_Odd_lot);
		// == 委託資訊 ==
		// 清空價格相關資訊
		this.clearPrice();

		// Runs after clearPrice so the account-dependent views are rebuilt with no stock loaded.
		this.onAccountChanged();

		// == 其它資訊 ==
		if (this.orderSetupEnabled && this.priceSwitch.getSwitchStatu() && !this.spareFlag0) {
			this.resetDefaultBS();
		}
		this.resetOrderPriceType(true);
		// 委託價格
		this.priceSpinner.setEnabled(false);
		this.priceSpinner.setSelection(0);
		// 委託檔
		this.orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);

		// == 預設委託數量 ==
		this.resetDefaultVOL();

		this.setLoanInfoText(null);
		this.orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
		this.orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
		this.resetBestFiveView();
		this.resetDefaultTick();
		this.priceDetailAdapter.notifyDataSetChanged();
		// == 旗標恢復預設值 ==
		this.bsDefaultPending = false;
		this.changeClicked = false;
		// Marks that the stock fields were emptied; the other flags return to their defaults.
		this.clearedState = true;
		this.bfsaFlag = false;
		this.setSellDayTradeCheckVisible(false);

		this.setEstimateVisible(false);
		this.spareText = "";

		this.stockCodeInput.requestFocus();
	}

	/**
	 * 設定單位與上限的訊息
	 */
	protected void updateUnitLabels() {
		this.unitLabel.setText("單位:股");
		// An odd lot is smaller than one board lot, so the maximum is unit - 1, e.g. unit "1000"
		// gives 上限999. A non-numeric unit throws.
		final String msg = "上限" + (Integer.parseInt(this.stockItem.unit) - 1);
		this.limitLabel.setText(msg);
		this.unitLabel.setSingleLine(true);
	}

	/** 依 loanStyle 設定 TV_Loan 文字的顏色與字型 */
	protected void applyLoanTextStyle() {
		TextView tVLoan = (TextView) orderView.findViewById(R.id.TV_Loan);
		String[] str_loanStyle = this.loanInfo.get("loanStyle").split("@@");
		String loanString = this.loanInfo.get("loanString");
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(loanString);
		String str_C = null;
		String str_B = null;
		String str_D = null;
		boolean s_B = false, s_I = false;
		for (int i = 1; i < str_loanStyle.length; i++) {
			if (str_loanStyle[i].length() > 0) {
				String tmp = "";
				if (str_loanStyle[i].length() > 1) {
					tmp = str_loanStyle[i].substring(1, str_loanStyle[i].length());
				}
				char firstWord = str_loanStyle[i].charAt(0);
				switch (firstWord) {
					case 'C':
						if (tmp.length() > 6) {
							str_C = tmp.substring(0, 6);
						} else {
							str_C = tmp;
						}

						break;
					case 'B':
						if (tmp.length() > 6) {
							str_B = tmp.substring(0, 6);
						} else {
							str_B = tmp;
						}
						break;
					case 'S':
						s_B = tmp.contains("B");
						s_I = tmp.contains("I");
						if (tmp.contains("N")) {
							s_B = false;
							s_I = false;
						}
						break;
					// D applies the settings collected so far, so C, B and S must come before
					// their D. Only the first occurrence of the D text in loanString is styled; if
					// it is absent, indexOf returns -1 and setSpan throws.
					case 'D':
						str_D = tmp;
						if (str_C != null && !TextUtils.isEmpty(str_C)) {
							spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#" + str_C)),
									loanString.indexOf(str_D),
									loanString.indexOf(str_D) + String.valueOf(str_D).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (str_B != null && !TextUtils.isEmpty(str_B)) {
							spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#" + str_B)),
									loanString.indexOf(str_D),
									loanString.indexOf(str_D) + String.valueOf(str_D).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						StyleSpan style = null;
						if (s_B && s_I) {
							style = new StyleSpan(Typeface.BOLD_ITALIC);
						} else if (s_B) {
							style = new StyleSpan(Typeface.BOLD);
						} else if (s_I) {
							style = new StyleSpan(Typeface.ITALIC);
						}
						if (style != null) {
							spannableStringBuilder.setSpan(style,
									loanString.indexOf(str_D),
									loanString.indexOf(str_D) + String.valueOf(str_D).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						break;
				}
			}
		}
		tVLoan.setText(spannableStringBuilder);
		tVLoan.setOnClickListener(null);
		tVLoan.setVisibility(View.VISIBLE);
		tVLoan.requestLayout();
	}

	/** 重新檢查是否為盤後零股並更新提示 */
	protected void refreshAfterMarketOddLot() {
		RadioButton afterMarketOddLot = (RadioButton) orderView.findViewById(R.id.RB_After_Odd_lot);
		if (afterMarketOddLot.isChecked()) {
			// An after-market odd-lot order placed between 09:00 and 13:30 shows the after-order
			// alert; any other time or type hides it.
			if (checkTime("0900", "1330")) {
				showAfterOrderAlert(headerView, true);

			} else {
				showAfterOrderAlert(headerView, false);
			}
		} else {
			showAfterOrderAlert(headerView, false);
		}
	}


	private AdapterView.OnItemSelectedListener getPriceListener= new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// 轉成不含第 0 項的索引
			position = position - 1;


			// Item 0 is a placeholder and selecting it does nothing.
			if(position == -1){
				return;
			}
			// With server-supplied flag names, the label text decides the action. Otherwise the
			// fixed positions apply: 0 market-deal price, 1 limit up (or limit up/down by side
			// when SOLIMIT is 1), 2 平盤, 3 limit down.
			if (tpParameters.getSOPRICEFLAG_NAME() != null) {
				String[] strFlag = tpParameters.getSOPRICEFLAG_NAME();
				if (strFlag[position].contains("跌停")) {
					limitDown();
					quantityInput.requestFocus();
				} else if (strFlag[position].contains("平盤")) {
					priceInput.setText("平盤");
					priceInput.setTextColor(0xFFFFD700);
					// The tag "#5" marks the 平盤 choice; "M1" marks an ordinary editable price.
					priceInput.setTag("#5");
					quantityInput.requestFocus();
				} else if (strFlag[position].contains("漲停")) {

					limitUp();
					quantityInput.requestFocus();
				} else {
					if (orderSetupEnabled) {
						if (stockItem != null) {
							// The first selection fills in the last odd-lot deal price; later
							// selections use the setup default, and only when the field is not
							// empty.
							if (!isFirst) {
								// 不能等於空值
								if (!TextUtils.isEmpty(priceInput.getText().toString())) {
									priceInput.setText(tradeUtility.SetupDefaulePrice(
											stockItem.oddIntraDeal, stockItem.oddIntraBuy,
											stockItem.oddIntraSell, stockItem.yClose, priceSwitch));
								}
							} else {
								isFirst = false;
								priceInput.setText(stockItem.oddIntraDeal);
							}
						} else {
							priceInput.setText("");
						}
					} else {
						// This path reads stockItem without a null check, so it needs a loaded
						// stock.
						priceInput.setText(stockItem.oddIntraDeal);
					}
					priceInput.setEnabled(true);
					priceInput.setTextColor(Color.WHITE);
					priceInput.setTag("M1");
				}
			} else {
				switch (position) {
					case 0:
						if (orderSetupEnabled) {
							if (stockItem != null) {
								if (!isFirst) {
									// 不能等於空值
									if (!TextUtils.isEmpty(priceInput.getText().toString())) {
										priceInput.setText(tradeUtility.SetupDefaulePrice(
												stockItem.oddIntraDeal, stockItem.oddIntraBuy,
												stockItem.oddIntraSell, stockItem.yClose, priceSwitch));
									}
								} else {
									isFirst = false;
									priceInput.setText(stockItem.oddIntraDeal);
								}
							} else {
								priceInput.setText("");
							}
						} else {
							priceInput.setText(stockItem.oddIntraDeal);
						}
						priceInput.setEnabled(true);
						priceInput.setTextColor(Color.WHITE);
						priceInput.setTag("M1");
						break;
					case 1:
						if (TPParameters.getInstance().getSOLIMIT() == 0) {
							limitUp();
							quantityInput.requestFocus();
						} else if (TPParameters.getInstance().getSOLIMIT() == 1) {
							int radioButtonID = ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).getCheckedRadioButtonId();
							if (radioButtonID == R.id.s_rb_buy) {
								limitUp();
								quantityInput.requestFocus();
							} else {
								limitDown();
								quantityInput.requestFocus();
							}
						}
						break;
					case 2:
						priceInput.setText("平盤");
						priceInput.setTextColor(0xFFFFD700);
						priceInput.setTag("#5");
						quantityInput.requestFocus();
						break;
					case 3:
						limitDown();
						quantityInput.requestFocus();
						break;
					default:
						priceInput.setText("");
						priceInput.setEnabled(true);
						priceInput.setTag(null);
						break;
				}

				if (stockItem != null) {
					// For CAP or accounts with the first-five ETF limit, choosing a limit price on
					// such an ETF shows a warning and records the choice in etfChecked and
					// lastStockCode. Any other choice clears etfChecked.
					if (accInfo.getTPProdID().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit) {

						// Adds 1 to position because the adapter still counts the placeholder at
						// index 0.
						String stkCode = (String) mGetPriceAdapter.getItem(position + 1);
						if (stkCode != null && CheckFirstETF() == true
								&& (stkCode.contains("漲停") || stkCode.contains("跌停"))) {
							etfChecked = true;
							if (stkCode.contains("漲停")) {
								lastStockCode = "漲停";
							} else if (stkCode.contains("跌停")) {
								lastStockCode = "跌停";
							}

							DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG")).show();
							return;
						}
						etfChecked = false;
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * 設定委託類型
	 */
	private void setOrderPriceType(int position) {
		// Type 0 is enabled fully only when a stock is loaded. Without one, the price is cleared
		// and the spinner is disabled, but the input stays editable.
		if (position == 0) {
			if (stockItem != null) {
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);
				if (orderSetupEnabled) {
					if (stockItem != null) {
						priceInput.setText(tradeUtility.SetupDefaulePrice(
								stockItem.oddIntraDeal, stockItem.oddIntraBuy,
								stockItem.oddIntraSell, stockItem.yClose, priceSwitch));
					} else {
						priceInput.setText("");
					}
				} else {
					priceInput.setText(stockItem.oddIntraDeal);
				}
				priceInput.setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			} else {
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceSpinner.setEnabled(false);
				priceSpinner.setClickable(false);
				(((ImageButton) orderView.findViewById(R.id.Price_Dec))).setEnabled(true);
				(((ImageButton) orderView.findViewById(R.id.Price_In))).setEnabled(true);
				priceInput.setEnabled(true);
			}
			priceInput.setTextColor(Color.WHITE);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			priceInput.postInvalidate();
		} else {

			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
			((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			priceInput.postInvalidate();
			((RadioButton) orderView.findViewById(R.id.s_rb_price_type1)).setChecked(true);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}
	}

	protected boolean CheckFirstETF() {
		boolean ISFirstETF = false;
		if (setup.isFirstETF() || accInfo.isFirst_ETF_limit) {
			if (stockItem != null) {
				// A stock counts as a first-five ETF only when its up price starts with 9999 or
				// 9995, its down price is exactly "0.01", and its market type is "01" or "02", all
				// under the ETF setup or account flag.
				if (stockItem.upPrice.startsWith("9999") || stockItem.upPrice.startsWith("9995")) {
					if (stockItem.downPrice.equals("0.01")) {
						if (stockItem.marketType.equals("01") || stockItem.marketType.equals("02"))
							ISFirstETF = true;
					}
				}
			}
		}
		return ISFirstETF;
	}

}
