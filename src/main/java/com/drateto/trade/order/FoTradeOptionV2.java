/*
 * Option order entry for single options and two-leg combos, from product and leg selection through
 * validation, signing and sending. Loading chains through eventHandler: getOptionFile posts 4 to
 * download the option file, and its GETFILE reply posts 0 to request the contract range. The
 * GETOPTEX reply runs doDataID when order data is pending, and doDataID or a strategy pick posts 1
 * to query quotes. The GETSTK reply posts 3 and 8 to fill prices and subscribe to pushes.
 * Confirming runs doConfirm, message 10, onOrderConfirm, SendOrder, RunSignData and SendTPCommand,
 * and the result returns to callback; multiMode selects the live view set, while spareNames with
 * spareFlag0 hold incoming order data until doData consumes it.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.InputType;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.RegularEx;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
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
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.IOptionPrice;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FoTradeOptionV2 extends FuturesOptionsBaseTrade implements ICallback {
	/**
	 * Message code that eventHandler treats as a quote-view reset (best five, default tick, quote
	 * list). getStkData posts it before every quote request, so old rows are cleared while the new
	 * reply is pending.
	 */
	private static final int CLEAN_VIEW = 14;
	/**
	 * The DATA_ constants index the spareNames order-data array, which arrives through the FODATA
	 * argument, onActivityResult or onTickRow. The names ending in 2 address the combo's second
	 * leg, and doData reads DATA_PLOY only when the array has at least 12 entries.
	 */
	public static final int DATA_BS = 6;
	public static final int DATA_BS2 = 7;
	public static final int DATA_CAPU = 8;
	public static final int DATA_CAPU2 = 9;
	public static final int DATA_DATE = 2;
	public static final int DATA_DATE2 = 3;
	public static final int DATA_OTRADE = 0;
	public static final int DATA_PLOY = 11;
	public static final int DATA_STOCKID = 1;
	public static final int DATA_STPRICE = 4;
	public static final int DATA_STPRICE2 = 5;
	public static final int DATA_VOL = 10;

	/**
	 * Used in single mode. Code that clears it detaches bsChangeListener first and reattaches it
	 * afterwards, so clearCheck does not run the listener.
	 */
	protected SegmentedRadioGroup bsGroup;// 買賣別
	
	/**
	 * orcnGroup's checked button maps to index 0/1/2 in getOrcnIndex, for saved state, and to the
	 * order code in getOrcn. Combos are steered to IOC because the ROD button is hidden for them.
	 */
	protected RadioGroup otradeGroup, orcnGroup;// 下單別,委託條件
	protected Button priceTypeButton;// 價格類別

	/**
	 * Combo leg views, bound by setItemTextView while multiMode is true. Their texts (the '--'
	 * placeholder or the localized buy/sell/call/put strings) are what setMultiPrice, setStrData
	 * and buildTradeInfo read back, and the cpView1/cpView2 tags hold 'C' or 'P'.
	 */
	protected TextView dateView1, dateView2, stPriceView1, stPriceView2,
			bsView1, bsView2, cpView1, cpView2;// 組合商品:月份,履約價,買賣別,買賣權
	/**
	 * Shows the product name. Its tag holds the product code that getStkRange sends, and
	 * getOptionFile sets both.
	 */
	protected TextView idInputView;// 商品代碼

	/**
	 * masurePrice reads this and resets it to 0 on every ladder lookup. The price buttons set it
	 * just before calling masurePrice, swapping 1 and 2 for negative prices.
	 */
	protected int pendingPriceStep = 0; // 0:價格在中間 1:價格+ 2:價格-

	/**
	 * Replaced by each GETSTK reply. Index 0 is the first leg and index 1, when present, the
	 * second; clearViewData empties it.
	 */
	protected ArrayList<STKItem> stkItems; // 委託用商品資料
	/**
	 * Filled by parseOptionFileData and null until the option file arrives;
	 * optionItemClickListener will not open the picker while it is null.
	 */
	protected String[] optionDates; // 商品合約月份
	/**
	 * parseOptionFileData replaces both maps wholesale, and setStrData hands them to the strategy
	 * picker.
	 */
	protected LinkedHashMap<String, BigDecimal[]> optionPrices = new LinkedHashMap<String, BigDecimal[]>();// 選擇權 各月履約價
	protected LinkedHashMap<String, String[]> optionPriceCodes = new LinkedHashMap<String, String[]>();// 選擇權 各月履約價代碼

	/**
	 * Copy of tpParameters.getFO(); a value of 1 disables the combo mode button.
	 */
	int foFlag = 0;

	/**
	 * Contract-range reply from GETOPTEX. setStrData needs it non-null and uses its target's deal,
	 * or yClose when deal is null, as the strategy target price.
	 */
	protected OptionData optionData;
	/**
	 * Re-entry guard for onOrderConfirm. It is cleared on entry and set back to true on each early
	 * exit, on the dialog buttons and on the back key, so a second tap during a confirmation is
	 * ignored.
	 */
	protected boolean orderSubmitting = true;
	/**
	 * Entries of the form code=mapped-code, searched by transfid. RunSignData consults it only
	 * when it is non-null.
	 */
	protected String[] transferMap = null;
	/**
	 * Lines of the popular-item file, each code=value. Once it is non-null, the GETSTK reply posts
	 * 7 (apply limits) instead of 6 (download).
	 */
	protected String[] popularItems = null;
	/**
	 * Maps code to value from that file. CheckPopuLimit splits a value on commas, treats field 1
	 * equal to 'Y' as a limit-price-only session, and uses the 'FITEM' entry when the product has
	 * none.
	 */
	protected LinkedHashMap<String, String> popularItemMap = new LinkedHashMap<String, String>();
	/**
	 * Tag that getStkRange passes to getOptEX.
	 */
	protected String optionRange = "";// 下載選擇權範圍的tag
	/**
	 * Strategy picker popup. A new one is built on every item tap and reports back through
	 * strategyHandler.
	 */
	PopOption popOption;// 選擇權選單
	/**
	 * Code from the STKITEM argument with any leading '*' removed. When set, doDataID uses it as
	 * idCode1 instead of building codes from spareNames.
	 */
	protected String targetIdCode;
	/**
	 * Quote key restored from saved state. modeChangeListener keeps spareText4 while this is set,
	 * and blanks this once combo mode is chosen.
	 */
	protected String restoredIdCode = "";
	/**
	 * Set when the fragment is recreated from saved state. onStart then reloads the option file
	 * and re-queries quotes, and onNetworkStatusChanged2 ignores status changes in the meantime;
	 * message 12 is where this class clears it.
	 */
	protected boolean needReload;
	/**
	 * Order condition index (0 ROD, 1 IOC, 2 FOK, as in getOrcnIndex), saved across recreation and
	 * reapplied by restoreSavedState.
	 */
	protected int savedOrcnState;

	/**
	 * Tapping the limit-up control writes the '漲停價' label rather than a number and pins the seek
	 * bar to its maximum. validateOrderInput and buildTradeInfo later swap the label for
	 * stockItem.upPrice.
	 */
	protected View.OnClickListener limitUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			limitUp();
			priceSeekBar.setSeerBartoMAX();
		}
	};

	/**
	 * Mirror of limitUpListener for the '跌停價' label, stockItem.downPrice and the seek bar minimum.
	 */
	protected View.OnClickListener limitDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			limitDown();
			priceSeekBar.setSeerBartoMIN();
		}
	};

	/**
	 * While the user drags, the bar writes its price into ET_Price. On release it snaps the bar to
	 * the typed text and SetupPrePrice realigns it, so the bar and the field agree.
	 */
	protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// 滾動時
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags write the price. Otherwise progress set by code, for example from
			// SetupPrePrice, would overwrite the field it was just synced from.
			if (fromUser) {
				priceSeekBar
						.SetProgress_to_Price((EditText) orderView
								.findViewById(R.id.ET_Price));
			}
		}

		// 滾動完成
		public void onStopTrackingTouch(SeekBar seekBar) {
			priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
			SetupPrePrice();
		}

		// 開始滾動
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Set together with productName by getOptionFile. It prefixes leg codes, names the option
	 * file, keys the popular-item lookup and becomes the order's stock id; validateOrderInput
	 * rejects it when empty.
	 */
	protected String productCode = "";
	protected String productName = "";

	/**
	 * Receives the picker's StrategyResult as message 1 and turns each leg into a contract code:
	 * the product code (weekly series substitute one character), the strike code, the
	 * month/call-put letter from getOptionDate and the year code from getOptionYear. StrDate holds
	 * the year in characters 0-3 and the month in 4-5.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler strategyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				StrategyResult result = (StrategyResult) msg.obj;

				setOptionDateView(result);

				String idCode = productCode;
				// Weekly series: a date such as '202405W2' has 'W' after index 0 and a length of
				// 8, so character 7 ('2') replaces every 'O' in the product code.
				if (result.StrDate1.indexOf("W")>0 && result.StrDate1.length()==8) {
					// 週選商品:以月份第8碼取代商品代碼中的"O"
					idCode = productCode.replace("O", result.StrDate1.substring(7,8));
				}
				idCode1 = idCode + result.StrPrice1Code
						+ tradeUtility.getOptionDate(result.StrDate1.substring(4, 6), result.CP1)
						+ tradeUtility.getOptionYear(result.StrDate1.substring(0, 4));

				// eventHandler was created on the same looper, so message 1 runs only after this
				// method returns, and by then the combo's idCode2 and ploy below are also set.
				eventHandler.sendEmptyMessage(1);
				if (multiMode) {

					// ploy and idCode2 are updated in combo mode only; in single mode they keep
					// their previous values.
					ploy = result.ploy;
					
					idCode = productCode;
					if (result.StrDate2.indexOf("W")>0 && result.StrDate2.length()==8) {
						idCode = productCode.replace("O", result.StrDate2.substring(7,8));
					}
					idCode2 = idCode + result.StrPrice2Code
							+ tradeUtility
									.getOptionDate(result.StrDate2.substring(4, 6), result.CP2)
							+ tradeUtility
									.getOptionYear(result.StrDate2.substring(0, 4));
				}
			}
		}
	};

	/**
	 * Runs UI steps by code: 0 shows progress and requests the contract range; 1 applies pending
	 * order data and queries quotes; 2 redraws quotes; 3 fills the tick list and prices; 4
	 * downloads the option file; 6 and 7 fetch or apply the popular list; 8 subscribes to pushes;
	 * 9 clears after an order; 10 and 11 confirm or reset; 12 restores saved state; 13 alerts; 99
	 * draws tick rows; CLEAN_VIEW resets quote views.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler eventHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				showProgressDialog(accInfo.getMessage("DATA_LOAD"));
				getStkRange();
				break;
			case CLEAN_VIEW:
				resetBestFiveView();
				resetDefaultTick();
				priceDetailAdapter.notifyDataSetChanged();// 更新觀盤室資料
				break;
			case 1:
				// doData clears spareFlag0 and spareNames, so pending order data is written into
				// the views once, before the quote for the same legs is requested.
				if (spareFlag0) {
					doData();
				}
				getStkData(getIdCode());
				break;
			case 2:
				setupBestFiveView();
				break;
			case 99:
				// Carries the tick list posted by updateTickRows, so the drawing happens on this
				// handler's thread.
				updateTickData((ArrayList<String[]>) msg.obj);
				break;
			case 3:
				// updateTickRows only posts message 99, so tick rows are drawn after
				// UpdateItemData has filled the price fields.
				updateTickRows(stockItem.tick);
				UpdateItemData();
				break;
			case 4:
				showProgressDialog(accInfo.getMessage("DATA_LOAD"));
				getFile();
				break;
			case 6:
				// The popular list is downloaded once; later quote replies send 7 instead.
				if (popularItems == null) {
					getFile_Popular();
				}
				break;
			case 7:
				CheckPopuLimit();
				break;
			case 8:
				PushStock(getIdCode());
				break;
			case 9:
				spareText4 = "";
				clearViewData();
				clearflag();
				break;
			case 10:
				onOrderConfirm();
				break;
			case 11:
				onOrderReset();
				break;
			case 12:
				restoreSavedState();
				needReload = false;
				break;
			case 13:
				showAlertFromInfo();
				break;
			}
		}
	};

	/**
	 * The search popup is created on the first tap and then reused. Choosing a code clears the
	 * current quotes and reloads through getOptionFile, which maps the code back to its index in
	 * optionCodes.
	 */
	protected View.OnClickListener stockSearchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (stockPopWindow == null) {
				stockPopWindow = new ViewPagerPopWindow(activity,
						ViewPagerPopWindow.StockType.Option);
				stockPopWindow
						.setFeedbackInterface(new ViewPagerPopWindow.FeedbackInterface() {

							@Override
							public void SearchItem(String code) {
								clearViewData();
								getOptionFile(0, code);
							}
						});
			}

			stockPopWindow.show(v);
		}
	};

	protected ViewPagerPopWindow stockPopWindow;

	/** 委託下單頁 */
	protected View.OnClickListener optionItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing can be picked until the GETFILE reply has filled optionDates. setStrData
			// then copies the current selection into the shared strategy data so the popup opens
			// on it.
			if (optionDates == null){
				return;
			}
			setStrData();
			popOption = new PopOption(activity
					, optionDates
					, tradeTypeSetup.getStrategyData()
					, strategyHandler
					, false
					, multiMode);
			popOption.showAsDropDown(v);
		}
	};

	protected IOptionPrice multiPriceView = null;
	protected boolean multiMode = false;	// 有第二個月份時為組合商品

	/**
	 * 價格按鈕btn的click listener
	 * */
	protected View.OnClickListener priceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Placeholder texts are ignored. For limit (0) or unset (-1) price types, getPrice(0)
			// first switches to limit and writes its own default price, which the tapped price
			// then replaces.
			String clickPrice = ((TextView) v).getText().toString();
			if (clickPrice.equals("-") || clickPrice.equals("")
					|| clickPrice.equals("--")){
				return;
			}

			if (priceType == 0 || priceType == -1) {
				getPrice(0);
				priceInput.setText(clickPrice);
			}
		}
	};

	/**
	 * 價格類別選單
	 * */
	protected View.OnClickListener priceTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu depends on state. Combos get limit and market; tpParameters.isNPRICEFLAG()
			// adds range market; sessionFlag 'Y', set by CheckPopuLimit, allows limit only;
			// otherwise limit and market. The tapped position goes straight to getPrice and
			// initialOrderCondition, so each array must keep the order limit, market, range market
			// built in onCreate.
			String[] priceTypes;
			if (multiMode) {
				priceTypes = limitAndMarketPriceTypes;
			} else if (tpParameters.isNPRICEFLAG()) {
				priceTypes = allPriceTypes;
			} else if (sessionFlag.equals("Y")) {
				priceTypes = limitOnlyPriceTypes;
			} else {
				priceTypes = limitAndMarketPriceTypes;
			}
			final String[] items = priceTypes;
			caDialog = DialogUtility.showMenuAlertDialog(activity, priceTypes,
					accInfo.getMessage("MSG_FUNC"), false,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							getPrice(position);
							initialOrderCondition(position);
							if (priceTypeButton != null) {
								priceTypeButton.setText(items[position]);
							}
							caDialog.dismiss();
						}
					});
			caDialog.show();
		}
	};

	/**
	 * Set by checkCurr when the quote carries a currency. It adds the currency name to the
	 * confirmation text and the curr tag to TradeInfo.
	 */
	protected boolean hasCurrency = false;

	/**
	 * 第一隻商品代碼
	 */
	protected String idCode1 = "";
	/**
	 * 第二隻商品代碼(組合)
	 */
	protected String idCode2 = "";
	/**
	 * 組合策略
	 */
	protected String ploy = "";
	/**
	 * optionNames and optionCodes are parallel arrays from configuration, with the same index for
	 * the same product.
	 */
	protected String[] optionNames; // 商品名稱
	protected String[] optionCodes; // 商品代碼

	/**
	 * Shared FOTradeTypeSetup instance that holds the position buttons, strategy data and trade
	 * names.
	 */
	protected FOTradeTypeSetup tradeTypeSetup;

	/**
	 * savedIdText and savedIdTag come from saved state. getOptionFile uses them once in place of
	 * the configured name and code, then blanks them.
	 */
	protected String savedIdText;
	protected String savedIdTag;
	protected String savedPrice;
	protected String savedStPrice;
	protected String savedMonth;
	/**
	 * Single-mode month, strike and call/put views, bound by setItemTextView when multiMode is
	 * false. Validation and buildTradeInfo read them for single orders.
	 */
	protected TextView priceView2, dateView, cpView;
	protected String savedStPrice1;
	protected String savedStPrice2;
	protected String savedMonth1;
	protected String savedMonth2;
	protected String savedCp1;
	protected String savedCp2;
	protected String savedBs1;
	protected String savedBs2;
	/**
	 * Position buttons in layout order. tradeTypeSetup decides which are shown, and doData matches
	 * their tags against the order data's DATA_OTRADE value.
	 */
	protected RadioButton[] otradeButtons = new RadioButton[3];

	/**
	 * Checks an order-safety rule by unit when order setup and order safety are both enabled;
	 * otherwise it returns false. Unit 17 compares the ET_VOL quantity with the unit's result,
	 * where '0' means no cap: a result of '10' with a quantity of '12' returns true. Unit 18
	 * returns true when the unit is enabled, its result is '0' and the price text is '市價'. Other
	 * units return false.
	 */
	private boolean isOrderSaftyOverRestriction(int unit) {
		boolean overRestriction = false;
		if (orderSetupEnabled && orderBox.isOrderSaftyEnabled()) {
			if (unit == 17) {
				if (orderBox.isEnable(unit)) {
					String text = ((TextView) orderView.findViewById(R.id.ET_VOL))
							.getText().toString();
					if (!text.equals("")) {
						String maxVol = orderBox.getResultByType(unit, "0");
						if (!maxVol.equals("0")) {
							int maxValue = Integer.parseInt(maxVol);
							int volValue = Integer.parseInt(text);
							overRestriction = (volValue > maxValue);
						}
					}
				}
			} else if (unit == 18) {
				overRestriction = orderBox.isEnable(unit) && orderBox.getResultByType(unit).equals("0") && ((TextView) orderView.findViewById(R.id.ET_Price))
                        .getText().toString().equals("市價");
			}

		}

		return overRestriction;
	}

	/**
	 * Maps the checked condition to 0 ROD, 1 IOC or 2 FOK; with no checked button it returns 0.
	 * setOrcnState is the inverse.
	 */
	protected int getOrcnIndex() {
		int orcnIndex = 0;
		if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_rod) {
			orcnIndex = 0;
		} else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
			orcnIndex = 1;
		} else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
			orcnIndex = 2;
		}
		return orcnIndex;
	}

	/**
	 * Colours the confirmation by side. In combo mode only opposite-side legs are coloured:
	 * buy-then-sell gets the sell background and sell-then-buy the buy background, so same-side
	 * combos keep the layout default. Afterwards the TV_Data text is black and the LinearLayout02
	 * block is removed from its parent.
	 */
	protected void applyConfirmStyle(View v, TradeInfo tradeInfo) {
		TradeUtility tradeUtility = TradeUtility.getInstance();
		if (multiMode) {
			if (tradeInfo.getBS().trim().equals("B")
					&& tradeInfo.getBS2().trim().equals("S")) {
				v.setBackgroundColor(tradeUtility.getConfirmSellBackground());
			} else if (tradeInfo.getBS().trim().equals("S")
					&& tradeInfo.getBS2().trim().equals("B")) {
				v.setBackgroundColor(tradeUtility.getConfirmBuyBackground());
			}
		} else {
			if (tradeInfo.getBS().trim().equals("B")) {
				v.setBackgroundColor(tradeUtility.getConfirmBuyBackground());
			} else if (tradeInfo.getBS().trim().equals("S")) {
				v.setBackgroundColor(tradeUtility.getConfirmSellBackground());
			}
		}

		((TextView) v.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

		LinearLayout tmpLayout = (LinearLayout) v
				.findViewById(R.id.LinearLayout02);
		((ViewGroup) tmpLayout.getParent()).removeView(tmpLayout);
	}

	/**
	 * Puts the saved combo texts back after recreation. Tags and colours were not saved, so they
	 * are recomputed by comparing the texts with the localized call/put/buy/sell strings. When the
	 * second leg's side text is set, the page background ends up following that leg.
	 */
	protected void restoreMultiView() {
		stPriceView1.setText(savedStPrice1);
		stPriceView2.setText(savedStPrice2);
		dateView1.setText(savedMonth1);
		dateView2.setText(savedMonth2);
		cpView1.setText(savedCp1);
		if (!TextUtils.isEmpty(savedCp1)) {
			if (savedCp1.equals(getString(R.string.option_text_call))) {
				cpView1.setTag("C");
				cpView1.setTextColor(activity.getResources().getColor(backgroundBuyColor));
			} else if (savedCp1.equals(getString(R.string.option_text_put))) {
				cpView1.setTag("P");
				cpView1.setTextColor(activity.getResources().getColor(backgroundSellColor));
			}
		}
		cpView2.setText(savedCp2);

		if (!TextUtils.isEmpty(savedCp2)) {
			if (savedCp2.equals(getString(R.string.option_text_call))) {
				cpView2.setTag("C");
				cpView2.setTextColor(activity.getResources().getColor(backgroundBuyColor));
			} else if (savedCp2.equals(getString(R.string.option_text_put))) {
				cpView2.setTag("P");
				cpView2.setTextColor(activity.getResources().getColor(backgroundSellColor));
			}
		}
		bsView1.setText(savedBs1);
		if (!TextUtils.isEmpty(savedBs1)) {
			if (savedBs1.equals(activity.getResources().getString(
					R.string.option_text_buy))) {
				bsView1.setTextColor(activity.getResources().getColor(backgroundBuyColor));
				orderView.setBackgroundColor(activity.getResources().getColor(
						backgroundBuyColor));
			} else if (savedBs1.equals(activity.getResources().getString(
					R.string.option_text_sell))) {
				bsView1.setTextColor(activity.getResources().getColor(backgroundSellColor));
				orderView.setBackgroundColor(activity.getResources().getColor(
						backgroundSellColor));
			}
		}

		bsView2.setText(savedBs2);

		if (!TextUtils.isEmpty(savedBs2)) {
			if (savedBs2.equals(activity.getResources().getString(
					R.string.option_text_buy))) {
				bsView2.setTextColor(activity.getResources().getColor(backgroundBuyColor));
				orderView.setBackgroundColor(activity.getResources().getColor(
						backgroundBuyColor));
			} else if (savedBs2.equals(activity.getResources().getString(
					R.string.option_text_sell))) {
				bsView2.setTextColor(activity.getResources().getColor(backgroundSellColor));
				orderView.setBackgroundColor(activity.getResources().getColor(
						backgroundSellColor));
			}
		}
	}

	/**
	 * True when stockId equals one entry of the comma-separated list: with 'AB,CD', 'CD' gives
	 * true and 'C' gives false.
	 */
	protected boolean CheckFOLimit(String LimitData, String stockId) {
		boolean check = false;
		String[] arrayLimitData = LimitData.split(",");
		for (String limit : arrayLimitData) {
			if (stockId.equals(limit)) {
				check = true;
			}
		}
		return check;
	}

	/** 檢查限制 並將當前資料設定值 */
	protected void CheckPopuLimit() {
		// Expects popularItemMap to hold productCode or the 'FITEM' fallback entry.
		String popuLimitDate = popularItemMap.get(productCode);
		if (popuLimitDate == null) {
			popuLimitDate = popularItemMap.get("FITEM");
		}

		// In single mode the second comma field decides the session: 'Y' sets sessionFlag and
		// resets the price type and condition, and anything else sets 'N'. Combos always reset to
		// limit with IOC through the 0 cases.
		if (!multiMode) {
			String[] popuDate = popuLimitDate.split(",");
			if (popuDate[1].equals("Y")) {
				sessionFlag = "Y";
				getPrice(0);
				initialOrderCondition(0);
			} else {
				sessionFlag = "N";
			}
		} else {
			getPrice(0);// 設定價格
			initialOrderCondition(0);// 設定條件
		}
	}

	protected void ComfirmDialog(View v) {
		// Builds the non-cancelable confirmation dialog around v. The positive button runs the
		// same password routing as the direct-send path in onOrderConfirm. The second argument to
		// create is true for a buy, taken from the second leg's side when BS2 is non-blank and
		// from the first leg otherwise.
		caDialog = (DratetoDialog) DialogUtility
				.showCustomAlertDialog(activity)
				.setView(v)
				.setTitle("委託確認")
				.setCancelable(false)
				.setPositiveButton(accInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Re-arms onOrderConfirm's guard as soon as the user answers; the
								// confirming flag below is what blocks a second send.
								orderSubmitting = true;
								TradeUtility tu = TradeUtility.getInstance();
								// A second tap within isFastDoubleClick's window drops this one
								// and resets the flags.
								if (tu.isFastDoubleClick()) {
									clearflag();
									return;
								}
								if (confirming == false) {
									confirming = true;
									// 判斷要不要跳出密碼輸入的window
									if (orderBox == null
											|| !orderBox.isEnable(14)) {
										byte[] hideTradeDialog;
										// Routing when orderBox is null or its unit 14 is off: a
										// trade-password setting of 1 with the stored
										// 'HideTradeDialog' preference present reuses the stored
										// password and sends; a setting of 1 without it prompts; a
										// non-zero CA password setting prompts for that; otherwise
										// the order is sent. With unit 14 on,
										// checkOrderPasswordAndSend decides.
										if (tpParameters.getTPWD() == 1
												&& (hideTradeDialog = DB_Utility
														.getPreference(
																activity,
																TPUtil.getSQLiteKey(
																		"HideTradeDialog",
																		userGroup
																				.getMapUserInfo()
																				.getID()))) != null) {
											byte[] tpwd = DB_Utility.getPreference(
													activity, TPUtil.getSQLiteKey(
													"TWPD", userGroup.getMapUserInfo().getID()));
											tradeInfo.setTPpwd(IOUtility
													.readString(tpwd));
											SendOrder();
										} else if (tpParameters.getTPWD() == 1) {
											TPPWD_Dialog();
										} else if (tpParameters.getCAPWD() != 0) {
											CAPWD_Dialog();
										} else {
											SendOrder();
										}
									} else {
										checkOrderPasswordAndSend();
									}
								}
							}
						})
				.setNegativeButton(messageProperties.getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel resets the order flags and re-arms onOrderConfirm.
								clearflag();
								orderSubmitting = true;
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The back key gets the same reset; returning false leaves the event to
						// the dialog's default handling.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							clearflag();
							orderSubmitting = true;
						}
						return false;
					}
				})
				.create(
						true,
						(tradeInfo.getBS2().trim().equals("") ? tradeInfo
								.getBS() : tradeInfo.getBS2()).trim().equals("B") ? true
								: false);

		caDialog.show();
	}

	/**
	 * Run by message 12 after recreation. It writes the saved price, strike, month and condition
	 * back, restoring the combo fields only in multi mode, then blanks the saved strings so a
	 * later restore does not reapply them.
	 */
	protected void restoreSavedState() {

		priceInput.setText(savedPrice);
		priceView2.setText(savedStPrice);
		dateView.setText(savedMonth);
		setOrcnState(savedOrcnState);
		if (multiMode) {
			stPriceView1.setText(savedStPrice1);
			stPriceView2.setText(savedStPrice2);
			dateView1.setText(savedMonth1);
			dateView2.setText(savedMonth2);

			savedStPrice1 = "";
			savedStPrice2 = "";
			savedMonth1 = "";
			savedMonth2 = "";
		}

		savedPrice = "";
		savedStPrice = "";
		savedMonth = "";
	}

	/**
	 * Styles v, builds the text, fills the trade-time part and adds the account info. The text
	 * goes into headerView's TV_Data rather than v's; the one caller in this class passes
	 * headerView, so both are the same view.
	 */
	protected View fillConfirmView(View v, TradeInfo tradeInfo) {
		applyConfirmStyle(v, tradeInfo);

		// 把交易訊息填入
		String output = buildConfirmText(tradeInfo);

		updateTradeTimeView(v, tradeInfo);
		// 將交易訊息填入
		((TextView) headerView.findViewById(R.id.TV_Data)).setText(output);

		canShowAccountInfo(v, tradeInfo);
		return v;
	}

	/**
	 * Binds the product name view and opens the search popup when it is tapped.
	 */
	@Override
	protected void refreshStockView() {
		idInputView = (AutoResizeTextView) orderView
				.findViewById(R.id.ET_ITEMID_INPUT);
		idInputView.setOnClickListener(stockSearchListener);
	}

	/**
	 * Registers the code on the push server that getServerName picks for it, and adds
	 * telegramObserver only if it is not already present, so repeated calls do not stack
	 * observers. Message 8 passes getIdCode(), which may be two comma-joined leg codes.
	 */
	protected void PushStock(String Stockid) {
		PublishTelegram pt = PublishTelegram.getInstance();
		pt.register(pt.getServerName(Stockid, false), Stockid);

		if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().addObserver(telegramObserver);
		}
	}

	/**
	 * Does not draw. It posts the list as message 99 so updateTickData runs on eventHandler's
	 * thread, both for quote replies and for pushes.
	 */
	@Override
	protected void updateTickRows(ArrayList<String[]> tick) {
		Message m = new Message();
		m.what = 99;
		m.obj = tick;
		eventHandler.sendMessage(m);
	}

	/**
	 * Builds and signs the order's raw data before sending, unless customizationRawDataAndSignCA
	 * takes over entirely. A signature is made when isSIGNFLAG is set or the account needs CA;
	 * otherwise only a RAWFO template produces unsigned raw data. A signing error resets
	 * confirming, alerts and returns, and SendOrder then catches the empty signature for accounts
	 * that need one.
	 */
	@Override
	public void RunSignData() {
		if(customizationRawDataAndSignCA()){
			return;
		}
		boolean needCA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
		boolean strRAWDATA = this.accInfo.isSIGNFLAG() || needCA;

		if (strRAWDATA) {
			// raw data + ca
			if (tpParameters.getRAWFO() != null) {
				// Template path: buildRawData fills the RAWFO template with trade type 1 (new
				// order), and the cert serial, CN and OU are attached. A non-zero CAZERO setting
				// appends one NUL character before TradeHelper merges the cert fields and the
				// result is signed.
				String rawdata = "";
				int trade_type = 1;// 1表下單 2改刪
				rawdata = buildRawData(trade_type, tpParameters.getRAWFO());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
				if (tpParameters.getCAZERO() != 0) {
					rawdata += (char) 0x00;
				}
				rawdata = TradeHelper.setupRawDataFromString(tradeInfo, rawdata);

				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());

				// P7 == 1 is passed through as the signing mode flag.
				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity,
							tpProdId, getSelectedUser().getID(),
							rawdata,
							tpParameters.getP7() == 1 ? true : false));
				} catch (Exception ex) {
					confirming = false;
					showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
					return;
				}
			} else {
				// Without a template, the order's fields are copied into a RawDataObj and
				// RawDataExceptions.getRawData formats them per product, returning the text to
				// sign in temp[0] and the raw data in temp[1].
				RawDataObj raw_data = new RawDataObj();

				raw_data.setAccount_type(userInfo.getSelectFCUserDetailInfo()
						.getTYPE());
				raw_data.setAccount_BID(userInfo.getSelectFCUserDetailInfo()
						.getBID());
				raw_data.setAccount_AC(userInfo.getSelectFCUserDetailInfo()
						.getAC());
				raw_data.setAccount_ID(userInfo.getID());
				raw_data.setAccount_Combination(userInfo
						.getSelectFCUserDetailInfo().getFTemp());
				raw_data.setAccount_ip(userInfo.getIP());
				raw_data.setStock_action(1);
				// For this product id, when there is no strike price and a transferMap exists, the
				// id is mapped by transfid and written back to tradeInfo so the sent order uses
				// the mapped id as well.
				if (tpProdId.equals("CSC")
						&& (tradeInfo.getSTPRICE() == null || tradeInfo
								.getSTPRICE().equals(""))) {
					if (transferMap != null) {
						tradeInfo.setStockID(transfid(tradeInfo.getStockID()));
						// 使用者已知的商品代號不一定等於TP接受之商品代號
						raw_data.setFo_Item(tradeInfo.getStockID());

					} else {
						raw_data.setFo_Item(tradeInfo.getStockID());
					}
				} else {
					raw_data.setFo_Item(tradeInfo.getStockID());
				}
				raw_data.setFO_AllCode(spareText4);
				raw_data.setOrderSort(true);
				raw_data.setFo_BS1(tradeInfo.getBS());
				raw_data.setFo_Date1(tradeInfo.getFODATE());
				raw_data.setFo_Price1(tradeInfo.getSTPRICE());
				raw_data.setFo_CP1(tradeInfo.getCAPU());
				raw_data.setFo_BS2(tradeInfo.getBS2());
				raw_data.setFo_Date2(tradeInfo.getFODATE2());
				raw_data.setFo_Price2(tradeInfo.getSTPRICE2());
				raw_data.setFo_CP2(tradeInfo.getCAPU2());
				raw_data.setFo_Orcn(tradeInfo.getORCN());
				raw_data.setFo_Vol(tradeInfo.getVol());
				raw_data.setFo_Price(tradeInfo.getORDERPRICE());
				raw_data.setFo_Kind(getFOTradeName());
				raw_data.setFo_TradeDate(PhoneUtility
						.getSystemDate("yyyyMMddHHmmss"));

				// The strategy is set for combos only; the checks that follow add the ENumber, a
				// double-leg flag or the login password for particular product ids.
				if (multiMode) {
					raw_data.setFo_Strategy(ploy);
				}
				if (tpProdId.equals("TCS"))
					raw_data.setAccount_ENumber(userInfo
							.getSelectFCUserDetailInfo().getENumber());
				if (tpProdId.equals("MLS")) {
					if (multiMode)
						raw_data.setfo_Double(true);
					raw_data.setAccount_PW(userInfo.getPWD());
				}

				raw_data.setfMarket(tradeInfo.fMarket);
				
				// getRawData reads this static field, so it must be assigned just before the call.
				RawDataExceptions.raw_data = raw_data;
				String[] temp = RawDataExceptions.getRawData(getContext(),
						tpProdId, "4", CommonUtility.getMargin());
				Base64 base64 = new Base64();
				// This product id branch turns MD5 off, stores the cert CN as CertID and the
				// serial as CASN, sends temp[1] Base64-encoded as raw data and signs temp[0].
				if (tpProdId.equals("DCN")) {
					// DCN 需要另外設定
					tpParameters.setMD5(0);

					tradeInfo.setCertID(CertificateUtility.getCN(activity, tpProdId,
							getSelectedUser().getID()));
					tradeInfo.setCASN(CertificateUtility.getCertSerial(activity,
							tpProdId, getSelectedUser().getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId,
							getSelectedUser().getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));

					tradeInfo.setRawData(base64.encode(IOUtility.readBytes(temp[1])));

					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser()
							.getID());

					try {
						tradeInfo.setSignCA(CertificateUtility.signIn(activity,
								tpProdId, getSelectedUser().getID(), temp[0],
								tpParameters.getP7() == 1 ? true : false));
					} catch (Exception ex) {
						confirming = false;
						showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
						return;
					}

				} else {
					tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
							tpProdId, getSelectedUser().getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId,
							getSelectedUser().getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));

					temp[0] = TradeHelper.setupRawData(tradeInfo, temp);

					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser()
							.getID());

					try {
						String signData;
						signData = CertificateUtility.signIn(activity, tpProdId,
								getSelectedUser().getID(), temp[0],
								tpParameters.getP7() == 1 ? true : false);
						tradeInfo.setSignCA(signData);
					} catch (Exception ex) {
						confirming = false;
						showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
						return;
					}
				}
			}
		} else {
			// raw data + sign
			if (tpParameters.getRAWFO() != null) {
				String rawdata = "";
				int trade_type = 1;// 1表下單 2改刪
				rawdata = buildRawData(trade_type, tpParameters.getRAWFO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawdata));
			}

		}
	}

	/**
	 * A row chosen from a list reloads the page with its order data. The view is cleared, the row
	 * is copied into spareNames with spareFlag0 and spareFlag5 set, the mode follows DATA_DATE2,
	 * the option file is reloaded, leg codes are built, the data is applied and quotes are
	 * requested.
	 */
	@Override
	protected void onTickRow(String[] pass) {
	    clearViewData();
		stockItem = null;
		this.spareNames = pass.clone();
		spareFlag0 = true;
		spareFlag5 = true;

		// Quantity is written here because clearViewData above reset it to the default.
		quantityInput.setText(spareNames[DATA_VOL]);
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		// Checking the radio runs modeChangeListener; with spareFlag0 set it only drops quotes and
		// leaves the copied row intact.
		if (!spareNames[DATA_DATE2].equals("")) {
			// 有第二個月份 則為組合商品
			multiMode = true;
			((RadioGroup) orderView.findViewById(R.id.o_rg_mode))
					.check(R.id.o_rb_mult);
		} else {
			multiMode = false;
			((RadioGroup) orderView.findViewById(R.id.o_rg_mode))
					.check(R.id.o_rb_single);
		}
		// FO 1 disables the combo button after the mode has been set, so a combo row still opens
		// in combo mode.
		foFlag = tpParameters.getFO();
		if (foFlag == 1) {
			orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
		}

		// getOptionFile(0) looks up the row's stock id in optionCodes; when the id is absent it
		// clears spareFlag0 and spareNames and shows an alert.
		getOptionFile(0);
		if (spareNames != null || !TextUtils.isEmpty(targetIdCode))
			doDataID();

		if (this.spareFlag0)
			this.doData();

		getStkData(getIdCode());
	}

	/**
	 * Shows progress, disables the confirm button and signs. It sends unless a CA account with
	 * isSIGNSPACE got no signature or the login password is empty; each abort clears the flags and
	 * stops the progress dialog.
	 */
	@Override
	public void SendOrder() {
		showProgressDialog(accInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);

		RunSignData();

		// 期權增加安控
		if (getSelectedUser().getSelectFCUserDetailInfo().isNeedCA()
				&& this.accInfo.isSIGNSPACE()) {

			if (tradeInfo.getSignCA() == null || tradeInfo.getSignCA().equals("")) {
				showAlert(accInfo.getMessage("SNP_CASIGN_MSG"));
				clearflag();
				stopProgressDialog();
				return;
			}
		}

		if (userInfo.getPWD().equals("")) {
			ToastUtility.showMessage(activity, accInfo.getMessage("O_USERPWD_W"));
			clearflag();

			stopProgressDialog();
		} else
			SendTPCommand();
	}

	/**
	 * Sends only while confirming is set and a quantity is present. On failure, the message
	 * depends on whether the displayed account title contains the last mapped account's AC.
	 * unsetValue keeps send's return value, and the server reply arrives in callback as W1011 or
	 * W1012.
	 */
	protected void SendTPCommand() {
		String selectedAccountID = userGroup.getLastMapAccount(1).getAC();
		boolean isFound = tradeInfo.getText_Account().contains(selectedAccountID);

		if (confirming && !tradeInfo.getVol().equals("")) {
			// 將委託訊息送出
			PublishTelegram pub = PublishTelegram.getInstance();
			String tradeTelegram;

			tradeTelegram = TPTelegram.doFOTradeNew(userInfo, tradeInfo,
					"G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(),
					PhoneInfo.imei, CommonUtility.getMargin(),
					"G:" + tpProdId);

			// Blanking the quantity right after the telegram is built sends any repeated call on
			// the same TradeInfo into the failure branch instead of sending the order again.
			tradeInfo.setVol("");
			unsetValue = pub.send("p",
					"TP_SERVER", accInfo.getTPProdID(),
					tradeTelegram, this);

		} else {
			if (isFound) {
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");
			} else {
				showAlert("下單程序失敗,下單帳號["+ selectedAccountID +"]");
			}
			clearflag();
			stopProgressDialog();
		}
	}

	/**
	 * '1' checks buy and '2' checks sell, each colouring the page and seek bar. Any other value
	 * clears the group with bsChangeListener detached and sets the neutral background.
	 */
	protected void SetupDefBS(String BS) {
		RadioButton bsBuy = (RadioButton) orderView.findViewById(R.id.rb_buy);
		RadioButton bsSell = (RadioButton) orderView.findViewById(R.id.rb_sell);

		if (BS.equals("1")) {
			bsBuy.setChecked(true);
			bsSell.setChecked(false);

			orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
			priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
		} else if (BS.equals("2")) {
			bsBuy.setChecked(false);
			bsSell.setChecked(true);

			orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
			priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
		} else {
			((RadioGroup) orderView.findViewById(R.id.RadioGroup_BS))
					.setOnCheckedChangeListener(null);
			((RadioGroup) orderView.findViewById(R.id.RadioGroup_BS))
					.clearCheck();
			((RadioGroup) orderView.findViewById(R.id.RadioGroup_BS))
					.setOnCheckedChangeListener(bsChangeListener);

			orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
		}
	}

	/**
	 * With order setup, orderBox.getFOORCN() picks the default: 0 gives ROD for single legs and
	 * IOC for combos, 1 gives IOC, 2 gives FOK, and other values change nothing. Without order
	 * setup, the 0 rule applies. Combos do not get ROD here.
	 */
	protected void SetupORCN() {

		if (orderSetupEnabled) {
			// 有委託條件
			int index = orderBox.getFOORCN();
			if (index == 0) {

				if (multiMode) {
					orcnGroup.check(R.id.o_rb_ioc);
				} else {
					orcnGroup.check(R.id.o_rb_rod);
				}
			} else if (index == 1) {
				orcnGroup.check(R.id.o_rb_ioc);
			} else if (index == 2) {
				orcnGroup.check(R.id.o_rb_fok);
			}
		} else {
			// 沒有委託條件
			if (multiMode) {
				orcnGroup.check(R.id.o_rb_ioc);
			} else {
				orcnGroup.check(R.id.o_rb_rod);
			}
		}

	}

	/**
	 * Moves the seek bar to the typed price. Market text centres it; a price equal to both yClose
	 * and downPrice puts it at position 0; otherwise SetPrice_to_Progress finds the position.
	 * Empty text or an empty quote list leaves the bar as it is.
	 */
	@Override
	public void SetupPrePrice() {
		String txt = priceInput.getText().toString();
		if (txt.contains("市價")) {
			priceSeekBar.SetProgressCenter();
		} else if (!TextUtils.isEmpty(txt)) {
			if (stkItems != null && stkItems.size() > 0) {
				if (txt.equals(stkItems.get(0).yClose)
						&& txt.equals(stkItems.get(0).downPrice)) {
					priceSeekBar.setSeerBarProgress(0);
				} else {
					priceSeekBar.SetPrice_to_Progress(txt);
				}
			}
		}

	}

	/**
	 * Fills the order from a fresh quote. ET_Price is priceInput, so with order setup the
	 * SetupDefaulePrice result replaces the deal just written, and a pending five-price from
	 * tpParameters wins over both and is consumed. Combos force IOC and compute the spread once
	 * the second leg has arrived. The currency, best five, seek bar, call/put label and cursor are
	 * updated afterwards.
	 */
	protected void UpdateItemData() {
		if (stockItem != null) {
			priceInput.setText(stockItem.deal);

			if (orderSetupEnabled) {
				if (stockItem != null) {
					((EditText) orderView.findViewById(R.id.ET_Price))
							.setText(tradeUtility.SetupDefaulePrice(
									stockItem.deal, stockItem.buy,
									stockItem.sell, stockItem.yClose,
									orderBox));
				} else {
					((EditText) orderView.findViewById(R.id.ET_Price))
							.setText("");
				}
			} else {
				((EditText) orderView.findViewById(R.id.ET_Price))
						.setText(stockItem.deal);
			}

			if (tpParameters.getFivePrice() != null
					&& !tpParameters.getFivePrice().equals("")){
				priceInput.setText(tpParameters.getFivePrice());
				tpParameters.setFivePrice("");
			}

			if (multiMode) {
				orcnGroup.check(R.id.o_rb_ioc);
				if (this.secondStockItem != null) {
					setMultiPrice();
				}
			}
			checkCurr();
			setupBestFiveView();
			setPriceSeekbar(1);

			SetupPrePrice();
			this.setOptionCallPut(stockItem);

			priceInput.setSelection(priceInput.getText().length());
			// This runs on every quote, so removing before adding keeps priceWatcher attached only
			// once.
			priceInput.removeTextChangedListener(priceWatcher);
			priceInput.addTextChangedListener(priceWatcher);
		}
	}

	/**
	 * Appends a localized message, separated from earlier ones by a newline, so validation errors
	 * build one alert text.
	 */
	protected StringBuffer appendMessage(StringBuffer sb, String key) {
		if (sb.length() > 0)
			sb.append("\n");
		sb.append(accInfo.getMessage(key));
		return sb;
	}

	/**
	 * Steps the price up by one tick. Limit labels become the actual up or down price. Combos add
	 * the tick from the seek bar's getTick to the typed spread, and stop if none is found. Single
	 * prices move to the next ladder value through masurePrice; for a negative price the step is
	 * reversed on its absolute value, so '-5' becomes minus the ladder value below 5.
	 */
	@Override
	public void buttonEventPriceAdd() {
		String editPriceText = priceInput.getText().toString();
		if (TextUtils.isEmpty(editPriceText)) {
			return;
		}

		// checkPriceStyle is false when there is no quote, when the type is not limit, or when the
		// price fails validation.
		if (checkPriceStyle() == false) {
			return;
		} // Price style限價,非市價

		String isPrice;
		if (editPriceText.contains("漲停")) {
			isPrice = stockItem.upPrice;
		} else if(editPriceText.contains("跌停")) {
			isPrice = stockItem.downPrice;
		} else {
			if (multiMode) {
				TickInfo multiTick = priceSeekBar.getTick(
						stockItem.marketType,
						priceSeekBar.getKey(), editPriceText, true);

				if(multiTick == null) {
					return;
				}
				isPrice = MathUtility.add(editPriceText, multiTick.tick);
			} else {
				int plusOrMinus = MathUtility.signsum(editPriceText);
				if (plusOrMinus == -1) {
					pendingPriceStep = 2;
					isPrice = "-" + masurePrice(MathUtility.abs(editPriceText));
				} else {
					pendingPriceStep = 1;
					isPrice = masurePrice(editPriceText);
				}
			}
		}

		priceInput.setText(isPrice);
		priceInput.setTextColor(Color.WHITE);
		SetupPrePrice();

	}

	/**
	 * Steps the price down, mirroring buttonEventPriceAdd. A combo result is kept only when it is
	 * above -99999; otherwise the text stays unchanged.
	 */
	@Override
	public void buttonEventPriceDec() {
		String isPrice = priceInput.getText().toString();
		if (TextUtils.isEmpty(isPrice)) {
			return;
		}
		if (checkPriceStyle() == false) {
			return;
		} // Price style限價,非市價

		TickInfo multiTick;
		if(isPrice.contains("漲停")) {
			isPrice = stockItem.upPrice;
		} else if(isPrice.contains("跌停")) {
			isPrice = stockItem.downPrice;
		} else {
			if(multiMode) {
				multiTick = priceSeekBar.getTick(
						stockItem.marketType,
						priceSeekBar.getKey(), isPrice, false);

				if(multiTick == null) {
					return;
				}
				String newPrice = MathUtility.sub(isPrice, multiTick.tick);
				if (Float.valueOf(newPrice) > -99999) {
					isPrice = newPrice;
				}
			} else {
				int plusOrMinus = MathUtility.signsum(isPrice);
				if (plusOrMinus == -1) {
					pendingPriceStep = 1;
					isPrice = "-" + masurePrice(MathUtility.abs(isPrice));
				} else {
					pendingPriceStep = 2;
					isPrice = masurePrice(isPrice);
				}
			}
		}

		priceInput.setText(isPrice);
		priceInput.setTextColor(Color.WHITE);
		SetupPrePrice();
	}

	/**
	 * Adds one lot: an empty value or one below 1 becomes '1', so '0' gives '1' and '3' gives '4'.
	 */
	@Override
	public void buttonEventVolAdd() {
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int nowdone = Integer.parseInt(quantityInput.getText()
						.toString());
				if (nowdone < 1) {
					quantityInput.setText("1");
				} else {
					int newdone = nowdone + 1;
					quantityInput.setText(String.valueOf(newdone));
				}
			}
		}
	}

	// 委託VOL計數器減
	@Override
	public void buttonEventVolDec() {
		// Removes one lot with a floor of 1: '5' gives '4', '1' and '0' stay at '1', and an empty
		// value becomes '1'.
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int nowdone = Integer.parseInt(quantityInput.getText()
						.toString());
				if (nowdone <= 1) {
					quantityInput.setText("1");
				} else {
					int newdone = nowdone - 1;
					quantityInput.setText(String.valueOf(newdone));
				}
			}
		}
	}

	/**
	 * Handles every reply sent with this as the callback. A reply counts as good only when
	 * peterCode and gatewayCode are both 0; funcID then selects GETFILE (option file), GETSTK
	 * (quotes), GETOPTEX (contract range) or W1011/W1012 (order result). The progress dialog stops
	 * for any reply. A failed reply alerts its message and clears either the whole order (message
	 * 9) or only the flags, as clearDataAfterOrder decides.
	 */
	@Override
	public void callback(TelegramData td) {
		if(td.peterCode ==0 && td.gatewayCode == 0) {
			TPTelegramData tpData = TPParse.parseTelegram(activity, td);

			switch(tpData.funcID) {
				case "GETFILE":
					Bundle bundle = ParserTelegram.parseFile(td.content);
					String temp = "";
					if (bundle != null) {
						temp = CommonUtility.readString(bundle.getByteArray("DATA"));

						// Fills optionDates and the strike maps before message 0 requests the
						// contract range.
						parseOptionFileData(temp);
					}

					eventHandler.sendEmptyMessage(0);
					break;
				case "GETSTK":
					stkItems = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(td.content)).list;

					// The reply's first item is the first leg. secondStockItem is replaced only
					// when a second item exists, and clearViewData will have nulled it beforehand.
					stockItem = stkItems.get(0);
					if(stkItems.size() > 1) {
						secondStockItem = stkItems.get(1);
					}

					if (stockItem.error != null && !stockItem.error.equals("")) {
						showAlert(stockItem.error);
					} else if(secondStockItem != null &&
							(secondStockItem.error != null && !secondStockItem.error.equals(""))){
						showAlert(secondStockItem.error);
					} else {
						if (stkItems != null) {

							// A product is full-market when its tag 'I_2' equals 'Y', ignoring
							// case.
							String isFullStr = getSTKItemSpecialTagValue(stockItem, "I_2");

							boolean isFull = !TextUtils.isEmpty(isFullStr)
									&& isFullStr.equalsIgnoreCase("Y");
							// The first full-market reply triggers a second query with a '*'
							// prefix and sets spareFlag4, so the reply to that query takes the
							// normal path; updateFoeFile refreshes the option file for the
							// product.
							if (spareFlag4 == false && isFull) {
								getStkData("*" + stockItem.code);
								spareFlag4 = true;
								updateFoeFile(0, productCode);
							} else {
								eventHandler.sendEmptyMessage(3);
								// The push subscription waits 1000 ms after the price fill is
								// queued.
								eventHandler.sendEmptyMessageDelayed(8, 1000);

								// When popular items are enabled, the list is downloaded on first
								// use (6) and applied afterwards (7).
								if (accInfo.isFO_POPULAR()) {
									if (popularItems == null) {
										eventHandler.sendEmptyMessage(6);
									} else {
										eventHandler.sendEmptyMessage(7);
									}
								}
							}
							this.onPrepareTrade();
						}
					}
					break;
				case "GETOPTEX":
					optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));
					if (optionData != null) { //有收到optionData
						// For full-market products, removeOptionMonths drops months before the
						// data is used.
						if (spareFlag4) { //FQS
							removeOptionMonths(optionData);
						}
						// Pending order data gets its leg codes built now that the contract range
						// exists.
						if (spareFlag0) { //如果有交易資訊 則執行
							this.doDataID();
						}
					} else {
						ToastUtility.showMessage(activity, td.message);
					}
					break;
				case "W1011" :
					AccountsObject accountsObject = (AccountsObject) tpData.tp;
					// Order result: a pushed active message when that is configured, else the
					// server's text, else FO_DONE.
					if(accInfo.isACTIVE_POP_MSG()){
						sendActiveMsg(accountsObject);
					}
					else if(accountsObject!=null && accountsObject.getMSG()!=null){
						showAlert(accountsObject.getMSG());
					} else {
						showAlert(accInfo.getMessage("FO_DONE"));
					}
					// clearDataAfterOrder picks either a full clear through message 9 or resetting
					// only the flags.
					if (clearDataAfterOrder()) {
						eventHandler.sendEmptyMessage(9);
					} else {
						clearflag();
					}

					break;
				case "W1012" :
					AccountsObject accountsObject2 = (AccountsObject) tpData.tp;

					if(accInfo.isACTIVE_POP_MSG()){
						sendActiveMsg(accountsObject2);
					}
					else if(accountsObject2!=null && accountsObject2.getMSG()!=null){
						showAlert(accountsObject2.getMSG());
					} else {
						showAlert(accInfo.getMessage("FO_DONE"));
					}
					if (clearDataAfterOrder()) {
						eventHandler.sendEmptyMessage(9);
					} else {
						clearflag();
					}

					break;
			}
			stopProgressDialog();
		} else {
			if (td.message != null && td.message.length() > 0) {
				showAlert(td.message);
			}
			stopProgressDialog();
			if (clearDataAfterOrder()) {
				eventHandler.sendEmptyMessage(9);
			} else {
				clearflag();
			}
		}
	}

	/**
	 * A timeout resets the flags, stops the progress dialog and alerts.
	 */
	@Override
	public void callbackTimeout() {
		clearflag();
		stopProgressDialog();
		showAlert("伺服器回應逾時,請重新確認您設定的選擇權商品。");
	}

	/**
	 * Shows the quote's currency when bit 0x400 of productStatus is set and both the currency code
	 * and name are non-empty: '1024' shows it, while '1' hides a visible label. The tag holds the
	 * code that buildTradeInfo copies. An empty status changes nothing.
	 */
	protected void checkCurr() {
		TextView curr = (TextView) orderView.findViewById(R.id.tv_curr);
		if (curr != null && stockItem != null) {
			if (TextUtils.isEmpty(stockItem.productStatus))
				return;

			if ((Long.parseLong(stockItem.productStatus) & 0x400) > 0) {
				String currCode = stockItem.currencyCode;
				String currName = stockItem.currencyName;

				if (currCode == null || currName == null) {
					return;
				}

				if ("".equals(currCode) || "".equals(currName)) {
					return;
				}

				curr.setVisibility(View.VISIBLE);
				curr.setText("(" + currName + ")");
				curr.setTag(currCode);

				hasCurrency = true;

			} else {
				if (curr.getVisibility() == View.VISIBLE) {
					curr.setVisibility(View.GONE);
					hasCurrency = false;
				}
			}
		}
	}

	/**
	 * True only when a quote exists, the price type button reads '限價', and
	 * priceValidateAndToastMessage accepts the text.
	 */
	protected boolean checkPriceStyle() {
		if (stockItem != null) {
			if (priceTypeButton.getText().toString().equals("限價")) {
				String text = priceInput.getText().toString();
				return priceValidateAndToastMessage(text);
			}
		}
		return false;
	}

	/**
	 * Resets the leg views of the current mode to the '--' placeholder, clears the side without
	 * running bsChangeListener, and resets the colours and quote views.
	 */
	protected void cleanView() {
		priceInput.setText("");
		if (multiMode) {
			resetTextView(dateView1);
			resetTextView(stPriceView1);
			resetTextView(cpView1);
			resetTextView(bsView1);

			resetTextView(dateView2);
			resetTextView(stPriceView2);
			resetTextView(cpView2);
			resetTextView(bsView2);
			multiPriceView.clearUpData();
		} else {

			resetTextView(dateView);
			resetTextView(priceView2);
			resetTextView(cpView);

			bsGroup.setOnCheckedChangeListener(null);
			bsGroup.clearCheck();
			bsGroup.setOnCheckedChangeListener(bsChangeListener);
			if (priceSeekBar != null) {
				priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
			}
		}
		orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
		resetBestFiveView();
		resetDefaultTick();
		priceDetailAdapter.notifyDataSetChanged();// 更新觀盤室資料
	}

	/**
	 * Full reset: stops pushes, drops both quotes, blanks the price, resets the quantity (to the
	 * orderBox default with order setup), and selects the first position and the mode's condition
	 * before applying the default price type. initialOrderCondition(-1) calls SetupORCN again, so
	 * the configured default condition wins over the check made just before.
	 */
	protected void clearViewData() {
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}

		if (stkItems != null) {
			stkItems.clear();
		}

		stockItem = null;
		secondStockItem = null;

		priceInput.setText("");
		quantityInput.setText("1");
		if (orderSetupEnabled) {
			SetupORCN();
			if (orderSetupEnabled) {
				quantityInput.setText(orderBox.getOptionDefaultVol());
			}
		}

		otradeGroup.check(R.id.o_rb_otrade1);
		if (multiMode) {
			orcnGroup.check(R.id.o_rb_ioc);
		} else {
			orcnGroup.check(R.id.o_rb_rod);
		}

		getPrice(-1);
		initialOrderCondition(-1);
		cleanView();
		resetTradingTime();
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fo_order_option_v2, container, false);
	}

	/** 進行BackFunction功能 */
	@Override
	public void doBackFunction() {
		// Besides the base handling, deregisters from the push server 'P'.
		super.doBackFunction();
		PublishTelegram pt = PublishTelegram.getInstance();
		pt.deregister("P");
	}

	/** 進行Cancel功能 */
	@Override
	public void doCancel() {
		super.doCancel();

	}

	/** 進行Confirm功能 */
	@Override
	@SuppressLint("InflateParams")
	public void doConfirm() {
		// Pre-checks before the order runs. A limit price must match an optional minus, digits and
		// optional decimals ('-12.5' passes, '12.' fails) and must lie on the price ladder. For
		// full-market products while after-hours trading is off, the session info is queried
		// first, and message 10 is posted whether the query succeeds, fails or times out.
		if(stockItem==null){
			DialogUtility.showSimpleAlertDialog(
			              activity,
			              accInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
			return;
		}

		if (priceType == 0) {
			String price = priceInput.getText().toString();
			if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
				DialogUtility.showSimpleAlertDialog(activity,
						accInfo.getMessage("FO_P_EMPTY")).show();
				return;
			}
			if (!updatePriceValidFlag(isPriceInRange(priceInput.getText().toString())))
				return;
		}

		tradeSessionInfo = null;
		if (com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading == false && spareFlag4) {
			showProgressDialog("");
			queryTradeTime(stockItem, stockItem.code, "04",
					new ICallback() {

						@Override
						public void callbackTimeout() {
							stopProgressDialog();
							showToast("查詢商品盤別逾時");
							eventHandler.sendEmptyMessage(10);
						}

						@Override
						public void callback(TelegramData td) {
							stopProgressDialog();

							if (td.isSuccess()) {

								String time = ParserTelegram
										.ParseFQSSpStkTxInfo(td.content);
								if (!TextUtils.isEmpty(time)) {
									// tradeSessionInfo holds the comma-separated fields of the
									// session reply and stays null when the query fails.
									tradeSessionInfo = time.split(",");
								}

							} else {
								showToast(td.message);
							}
							eventHandler.sendEmptyMessage(10);
						}
					});
		} else {
			eventHandler.sendEmptyMessage(10);

		}

	}

	/** 進行資料數據設定功能 */
	public void doData() {
		// Writes pending order data into the views and then drops it (spareNames null, spareFlag0
		// false), so it is applied once. Combos fill both leg rows, with the background ending on
		// the second leg's side; single mode shows '--' for an empty month or strike and sets the
		// side through the radio group. The position is matched against visible button tags, and
		// when nothing matches a toast appears and the first button is picked.
		spareFlag0 = false;
		if ((multiMode)) {
			dateView1.setText(spareNames[DATA_DATE]);
			stPriceView1.setText(spareNames[DATA_STPRICE]);
			if (!spareNames[DATA_CAPU].equals("")) {
				if (spareNames[DATA_CAPU].equals("C")) {
					cpView1.setText(getString(R.string.option_text_call));
					cpView1.setTag("C");
					cpView1.setTextColor(activity.getResources()
							.getColor(backgroundBuyColor));
				} else {
					cpView1.setText(getString(R.string.option_text_put));
					cpView1.setTag("P");
					cpView1.setTextColor(activity.getResources()
							.getColor(backgroundSellColor));
				}
			}
			if (!spareNames[DATA_BS].equals("")) {
				if (spareNames[DATA_BS].equals("B")) {
					bsView1.setText(activity.getResources().getString(
							R.string.option_text_buy));
					bsView1.setTextColor(activity.getResources().getColor(backgroundBuyColor));
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
				} else if (spareNames[DATA_BS].equals("S")) {
					bsView1.setText(activity.getResources().getString(
							R.string.option_text_sell));
					bsView1.setTextColor(activity.getResources()
							.getColor(backgroundSellColor));
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
				}
			}

			if(!spareNames[DATA_VOL].equals("")){
				quantityInput.setText(spareNames[DATA_VOL]);
			}
			
			dateView2.setText(spareNames[DATA_DATE2]);
			stPriceView2.setText(spareNames[DATA_STPRICE2]);
			if (!spareNames[DATA_CAPU2].equals("")) {
				if (spareNames[DATA_CAPU2].equals("C")) {
					cpView2.setText(getString(R.string.option_text_call));
					cpView2.setTag("C");
					cpView2.setTextColor(activity.getResources()
							.getColor(backgroundBuyColor));
				} else {
					cpView2.setText(getString(R.string.option_text_put));
					cpView2.setTag("P");
					cpView2.setTextColor(activity.getResources()
							.getColor(backgroundSellColor));
				}
			}
			if (!spareNames[DATA_BS2].equals("")) {
				if (spareNames[DATA_BS2].equals("B")) {
					bsView2.setText(activity.getResources().getString(
							R.string.option_text_buy));
					bsView2.setTextColor(activity.getResources().getColor(backgroundBuyColor));
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
				} else if (spareNames[DATA_BS2].equals("S")) {
					bsView2.setText(activity.getResources().getString(
							R.string.option_text_sell));
					bsView2.setTextColor(activity.getResources()
							.getColor(backgroundSellColor));
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
				}
			}
			// The strategy is read only when the array reaches index 11 and the entry is
			// non-empty.
			if ((spareNames.length >= 12) && !TextUtils.isEmpty(spareNames[DATA_PLOY])) {
				ploy = spareNames[DATA_PLOY];
			}
		} else {

			dateView.setText(spareNames[DATA_DATE]);
			priceView2.setText(spareNames[DATA_STPRICE]);

			if (spareNames[DATA_DATE].equals("")) {
				dateView.setText("--");
			}
			if (spareNames[DATA_STPRICE].equals("")) {
				priceView2.setText("--");
			}

			if (!spareNames[DATA_CAPU].equals("")) {
				if (spareNames[DATA_CAPU].equals("C")) {
					cpView.setText(getString(R.string.option_text_call));
					cpView.setTag("C");
					cpView.setTextColor(activity.getResources()
							.getColor(backgroundBuyColor));
				} else {
					cpView.setText(getString(R.string.option_text_put));
					cpView.setTag("P");
					cpView.setTextColor(activity.getResources()
							.getColor(backgroundSellColor));
				}
			}
			if (!spareNames[DATA_BS].equals("")) {
				if (spareNames[DATA_BS].equals("B")) {
					((RadioButton) orderView.findViewById(R.id.rb_buy))
							.setChecked(true);
					if (priceSeekBar != null) {
						priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
					}
				} else if (spareNames[DATA_BS].equals("S")) {
					((RadioButton) orderView.findViewById(R.id.rb_sell))
							.setChecked(true);
					if (priceSeekBar != null) {
						priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
					}
				} else {
					SetupDefBS("0");
				}
			} else {
				if (priceSeekBar != null) {
					priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
				}
				SetupDefBS("0");
			}
			if(!spareNames[DATA_VOL].equals("")){
				quantityInput.setText(spareNames[DATA_VOL]);
			}
			
		}

		// A literal 'null' text is treated the same as no position.
		if (!TextUtils.isEmpty(spareNames[DATA_OTRADE])
				&& !spareNames[DATA_OTRADE].equals("null")) {
			String oTrade = spareNames[DATA_OTRADE];
			boolean findFlag = false;

			for (int i = 0; i < this.otradeButtons.length; i++) {
				RadioButton tmpRb = otradeButtons[i];
				if (tmpRb != null && tradeTypeSetup.isTradeButtonShow(i)) {
					if (tmpRb.getTag() != null) {
						if (tmpRb.getTag().equals(oTrade)) {
							tmpRb.setChecked(true);
							findFlag = true;
						}
					}
				}
			}
			if (!findFlag) {
				ToastUtility.showMessage(
						getActivity(),
						"無法判斷選擇權下單倉別");
				otradeButtons[0].setChecked(true);
			}
		}
		spareNames = null;
		quantityInput.setSelection(quantityInput.getText().length());
	}

	/**
	 * Builds idCode1 and idCode2 from the order data unless targetIdCode is set, then posts
	 * message 1 to query quotes. Each code is ReplaceOption(stock id, month), then the strike with
	 * its decimal point removed and left-padded to five digits, then the month/call-put letter and
	 * the year digit: strike '95.5' becomes '00955', while '17500' stays '17500'. An empty strike
	 * leaves that leg's code unchanged.
	 */
	protected void doDataID() {
		if (!TextUtils.isEmpty(targetIdCode)) {
			idCode1 = targetIdCode;
		} else {
			if (!spareNames[DATA_STPRICE].equals("")) {
				StringBuilder sb = new StringBuilder();
				sb.append(tradeUtility.ReplaceOption(spareNames[DATA_STOCKID], spareNames[DATA_DATE]));
				StringBuilder sb2 = new StringBuilder(spareNames[DATA_STPRICE]);
				if (sb2.indexOf(".") != -1) {
					int pIndex = sb2.indexOf(".");
					sb2.delete(pIndex, pIndex + 1);
				}
				while (sb2.length() < 5) {
					sb2.insert(0, "0");
				}
				sb.append(sb2.toString());
				// spareNames[DATA_DATE] is read as yyyyMM-style text: characters 4..6 give the
				// month that getOptionDate maps with the call/put flag, and character 3 is the last
				// digit of the year.
				sb.append(TradeUtility.getOptionDate(spareNames[DATA_DATE]
						.substring(4, 6), spareNames[DATA_CAPU].equals("C")));
				sb.append(spareNames[DATA_DATE].substring(3, 4));
				if (sb.length() > 0)
					idCode1 = sb.toString();
			}

			if (!spareNames[DATA_STPRICE2].equals("")) {
				StringBuilder sb = new StringBuilder();
				sb.append(tradeUtility.ReplaceOption(spareNames[DATA_STOCKID], spareNames[DATA_DATE2]));
				StringBuilder sb2 = new StringBuilder(spareNames[DATA_STPRICE2]);
				if (sb2.indexOf(".") != -1) {
					int pIndex = sb2.indexOf(".");
					sb2.delete(pIndex, pIndex + 1);
				}
				while (sb2.length() < 5) {
					sb2.insert(0, "0");
				}
				sb.append(sb2.toString());
				sb.append(TradeUtility.getOptionDate(spareNames[DATA_DATE2]
						.substring(4, 6), spareNames[DATA_CAPU2].equals("C")));
				sb.append(spareNames[DATA_DATE2].substring(3, 4));
				if (sb.length() > 0)
					idCode2 = sb.toString();
			}
		}

		eventHandler.sendEmptyMessage(1);
	}

	/**
	 * Name of the checked position button; buildTradeInfo also uses it as the key into the O1/O2
	 * OTRADE maps.
	 */
	protected String getFOTradeName() {
		return tradeTypeSetup.getSelectedFOTradeName(otradeGroup);
	}

	/**
	 * Requests productCode + 'OPT' from the option-file folder on server 'S'; the GETFILE reply in
	 * callback parses it.
	 */
	protected void getFile() {
		FunctionTelegram ft = FunctionTelegram.getInstance();
		String folder = TPUtil.getOptFileFolderName();
		String dataFile = ft.getFile(productCode + "OPT", "00000000000000",
				folder, "");
		unsetValue = PublishTelegram.getInstance().send(
				"S",
				dataFile, this);
	}

	/**
	 * Downloads the popular-item list with its own callback: the text is split into lines on CRLF,
	 * and each 'code=value' line is stored in popularItemMap. A negative send result is shown as a
	 * toast.
	 */
	protected void getFile_Popular() {
		FunctionTelegram ft = FunctionTelegram.getInstance();
		String dataFile = ft.getFile("POPU_O", "00000000000000", "", "");
		int send = PublishTelegram.getInstance().send(
				"S",
				dataFile, new ICallback() {

					@Override
					public void callback(TelegramData td) {
						Bundle receiveData = null;
						receiveData = ParserTelegram.parseFile(td.content);
						if (receiveData != null) {
							String temp = CommonUtility
									.readString(receiveData
											.getByteArray("DATA"));
							popularItems = temp.split("\r\n");
							for (String input : popularItems) {
								String[] item = input.split("=");
								String code = item[0];
								String type = item[1];
								popularItemMap.put(code, type);
							}

						}
						stopProgressDialog();
					}

					@Override
					public void callbackTimeout() {
						stopProgressDialog();

					}
				});
		if (send < 0) {
			ToastUtility.showMessage(activity, "stockPackageNo : " + send);
		}

	}

	/**
	 * 取得第一個商品
	 */
	public STKItem getFirstSelectItem() {
		// The first leg's latest quote, null until a GETSTK reply arrives.
		return stockItem;
	}

	/**
	 * Quote key for the current legs, with a '*' prefix on each code for full-market products
	 * (spareFlag4). A single leg 'A' gives 'A' or '*A'; combo legs 'A' and 'B' give 'A,B' or
	 * '*A,*B'.
	 */
	protected String getIdCode() {
		String addID = idCode1;
		if (multiMode) {
			String temp = spareFlag4 ? "*" + idCode2 : idCode2;
			addID = idCode1 + "," + temp;
		}
		return spareFlag4 ? "*" + addID : addID;
	}

	protected void getOptionFile(int optValue) {
		// When this page was opened with order data (spareFlag0), the option index comes from
		// matching spareNames[DATA_STOCKID] against optionCodes; an unmatched code drops that
		// order data and alerts instead of loading a default product.
		if (spareFlag0) {
			boolean found = false;
			for (int i = 0; i < optionNames.length; i++) {
				if (spareNames[DATA_STOCKID].equals(optionCodes[i])) {
					optValue = i;
					found = true;
					break;
				}
			}
			if (!found) {
				spareFlag0 = false;
				spareNames = null;
				showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
				return;
			}
		}
		getOptionFile(optValue, "");
	}

	/**
	 * 組合商品 取得第二個商品
	 */
	public STKItem getSecondSelectItem() {
		return this.secondStockItem;
	}

	protected UserInfo getSelectedUser(){
		return userGroup.getMapUserInfo();
	}

	/**
	 * Stops pushes for the previous legs, clears the quote views through CLEAN_VIEW and sends a
	 * full quote query for key. spareText4 keeps the key for saved state and for reconnects.
	 */
	public void getStkData(String key) {
        if(NetworkManager.getInstance().hasObserver(telegramObserver)){
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }

		eventHandler.sendEmptyMessage(CLEAN_VIEW);
		PublishTelegram pt = PublishTelegram.getInstance();
		String serverName = pt.getServerName(key, true);
		unsetValue = pt.send(serverName, FunctionTelegram.getInstance().getSTKFull(key), this);
		spareText4 = key;
	}

	/** 選擇權使用 取得選擇權範圍 **/
	protected void getStkRange() {
		// Asks server 'S' for the contract range of the product in idInputView's tag (set by
		// getOptionFile), passing 0, 100 and optionRange; the reply comes back as GETOPTEX.
		String productCode = idInputView.getTag().toString();
		unsetValue = PublishTelegram.getInstance().send("S",
                FunctionTelegram.getInstance().getOptEX(productCode, 0, 100, optionRange), this);
	}

	/**
	 * Both arrays come from configuration and must have the same length, because getOptionFile
	 * loops over the names while indexing the codes.
	 */
	protected void initOptionItemData() {
		optionNames = configProperties.getProperty("04_Name").split(",");
		optionCodes = configProperties.getProperty("04_Code").split(",");
	}

	/**
	 * After the base setup, hides the after-hours selector until a full-market product is loaded.
	 */
	@Override
	public void initView() {
		super.initView();
		showAfterHoursSelector(orderView, false);
	}

	/**
	 * Sets the condition for a price type. Limit (0) keeps ROD for single legs and hides it for
	 * combos; market (1) and range market (2) hide ROD and choose IOC. Any other value
	 * (clearViewData passes -1) does the limit case and then applies SetupORCN's configured
	 * default.
	 */
	protected void initialOrderCondition(int syncFlag) {
		switch (syncFlag) {
		case 0:
			if (!multiMode) {
				orderView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
				orcnGroup.check(R.id.o_rb_rod);
			} else {
				orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
				orcnGroup.check(R.id.o_rb_ioc);
			}
			break;
		case 1:
			orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
			orcnGroup.check(R.id.o_rb_ioc);
			break;
		case 2:
			orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
			orcnGroup.check(R.id.o_rb_ioc);
			break;
		default:
			if (!multiMode) {
				orderView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
				orcnGroup.check(R.id.o_rb_rod);
			} else {
				orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
				orcnGroup.check(R.id.o_rb_ioc);
			}
			SetupORCN();
			break;
		}
	}

	/**
	 * 限價設定為跌停
	 */
	protected void limitDown() {
		// Shows the limit-down label in green and moves focus to the quantity field; the label is
		// resolved to stockItem.downPrice when the order is built.
		priceInput.setText("跌停價");
		quantityInput.requestFocus();
		quantityInput.setSelection(quantityInput.getText().length());
		priceInput.setTextColor(0xFF006600);
	}

	/**
	 * 限價設定為漲停
	 */
	protected void limitUp() {
		// Shows the limit-up label in red and moves focus to the quantity field; the label is
		// resolved to stockItem.upPrice when the order is built.
		priceInput.setText("漲停價");
		quantityInput.requestFocus();
		quantityInput.setSelection(quantityInput.getText().length());
		priceInput.setTextColor(0xFFFF0000);
	}

	/**
	 * Finds pPrice's neighbour on the price ladder. The ladder is lowerPrice read from last to
	 * first, then yClose (only when lowerPrice has more than one entry and its first differs from
	 * yClose), then upperPrice. For example, lower ['9.9','9.8'], yClose '10' and upper
	 * ['10.1','10.2'] give 9.8, 9.9, 10, 10.1, 10.2; '10' with step 1 returns '10.1' and with step
	 * 2 returns '9.9'. Without a quote list or ladder, the input comes back unchanged.
	 */
	protected String masurePrice(String pPrice) {
		if (stkItems == null) {
			return pPrice;
		}

		String tick = "";

		String tempPrice = pPrice;
		if (tempPrice.equals("")) {
			return tempPrice;
		}

		if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
			List<String> fAllPriceList = new ArrayList<String>();
			List<Float> fAllPriceList_Float = new ArrayList<Float>();
			for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
				fAllPriceList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
			}
			if (priceSeekBar.lowerPrice.size() > 1) {
				if (!priceSeekBar.lowerPrice.get(0).equals(
						stkItems.get(0).yClose))
					fAllPriceList.add(stkItems.get(0).yClose);
			}
			fAllPriceList.addAll(priceSeekBar.upperPrice);

			for (String tempstring : fAllPriceList) {
				fAllPriceList_Float.add(Float.valueOf(tempstring));
			}

			float tempPrice_Float = Float.valueOf(pPrice).floatValue();
			float minimumRange = Math.abs(fAllPriceList_Float.get(0)
					- tempPrice_Float);
			int index = 0;
			// The nearest entry wins; on a tie the earlier index stays because the comparison is
			// strict.
			for (int i = 0; i < fAllPriceList_Float.size(); i++) {
				float temp = Math.abs(fAllPriceList_Float.get(i)
						- tempPrice_Float);
				if (minimumRange > temp) {
					minimumRange = temp;
					index = i;
				}
			}

			// Step 0 returns a tick description instead of a price, with separate up and down
			// sizes when they differ. At either end of the ladder the lookup throws, the exception
			// is printed, and an empty string is returned.
			if (pendingPriceStep == 0) {
				try {
					float tick_Bigger = fAllPriceList_Float.get(index + 1)
							- fAllPriceList_Float.get(index);
					float tick_Smaller = fAllPriceList_Float.get(index)
							- fAllPriceList_Float.get(index - 1);

					if (tick_Bigger == tick_Smaller) {
						tick = Float.toString(tick_Bigger);
					} else {
						tick = "向上:" + Float.toString(tick_Bigger) + "向下"
								+ Float.toString(tick_Smaller);
					}
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}
			} else if (pendingPriceStep == 1) {
				// 落在 upperPrice
				index += 1;

				// Past the top of the ladder the limit-up price is used, so '10.2' stepped up
				// gives upPrice.
				try {
					tick = fAllPriceList.get(index);
				} catch (IndexOutOfBoundsException ex) {
					tick = stockItem.upPrice;
				}
			} else if (pendingPriceStep == 2) {
				// 落在 lowerPrice
				index -= 1;

				try {
					tick = fAllPriceList.get(index);
				} catch (IndexOutOfBoundsException ex) {
					tick = stockItem.downPrice;
				}
			}

			// The step is consumed here, so the next lookup starts from 0.
			pendingPriceStep = 0;
			return tick;
		} else {
			return tempPrice;
		}
	}

	/**
	 * Request 100 with data delivers order data under 'optionData' and marks it pending for the
	 * next doData.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			spareNames = data
					.getStringArrayExtra("optionData");
			spareFlag0 = true;
		}
	}

	/**
	 * Prepares shared state before the views exist: strategy setup, the account, the three
	 * price-type menus, the strategy files, the arguments and any saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tradeTypeSetup = FOTradeTypeSetup.getInstance();
		tradeTypeSetup.initStrategyData();
		tradeTypeSetup.initOtradeMenu(tpParameters);

		userInfo = loadAccountInfo(defaultVisible, 1);

		// The menu order limit, market, range market matches getPrice's type numbers, so a menu
		// position can be passed straight through.
		String[] allPriceTypes = {accInfo.getMessage("LIMIT_PRICE"), accInfo.getMessage("MARKET_PRICE"), accInfo.getMessage("RANGE_MARKET")};

		this.allPriceTypes = allPriceTypes;
		String[] limitOnlyPriceTypes = {accInfo.getMessage("LIMIT_PRICE")};
		this.limitOnlyPriceTypes = limitOnlyPriceTypes;
		String[] limitAndMarketPriceTypes = {accInfo.getMessage("LIMIT_PRICE"), accInfo.getMessage("MARKET_PRICE")};
		this.limitAndMarketPriceTypes = limitAndMarketPriceTypes;

		// The strategy singleton is cleared before the two strategy files, split into CRLF lines,
		// are loaded into it.
		StrategyInfo.clear();
		byte[] raw = IOUtility.loadFile(activity, "strategy.txt");
		if (raw != null) {
			String str = IOUtility.readString(raw);
			TPUtil.setupStrategy(str.split("\r\n"), StrategyInfo.getInstance());
		}
		raw = IOUtility.loadFile(activity, "strat_detail.txt");
		if (raw != null) {
			String str = IOUtility.readString(raw);
			TPUtil.setupStrategyDetail(str.split("\r\n"),
					StrategyInfo.getInstance());
		}

		if (getArguments() != null) {
			// 委託詳細資料
			spareNames = getArguments().getStringArray("FODATA");

			if (spareNames != null) {
				Logger.debug("===== DATA BEGIN =====");
				for(int i=0;i<spareNames.length;i++) {
					Logger.debug("[" + i + "]=" + spareNames[i]);

					// Index 1 is DATA_STOCKID; a leading '*' is stripped so it matches
					// optionCodes.
					if(i == 1) {
						if(spareNames[i].startsWith("*")) {
							spareNames[i] = spareNames[i].substring(1);
						}
					}
				}
				Logger.debug("===== DATA END=====");
				spareFlag0 = true;
				spareFlag5 = getArguments().getBoolean("ACCOUNTS", false);
			}

			STKItem item = getArguments().getParcelable("STKITEM");

			if(item != null) {
				targetIdCode = item.code;
				if(targetIdCode.startsWith("*")) {
					targetIdCode = targetIdCode.substring(1);
				}

				Logger.debug("targetIdCode = " + targetIdCode);
			}
		}

		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}

		// A fresh start clears spareFlag1 so onCreateView loads the option file. A restore sets
		// spareFlag1 and needReload, so onStart loads it instead and then re-queries spareText4.
		if (savedInstanceState == null) {
			spareFlag1 = false;
			spareText4 = "";
		} else {
			multiMode = savedInstanceState.getBoolean("isMult");
			spareText4 = savedInstanceState.getString("IDCODE");
			restoredIdCode = spareText4;
			savedPrice = savedInstanceState.getString("savedOrderPrice");
			savedMonth = savedInstanceState.getString("savedOrderMonth");
			savedStPrice = savedInstanceState.getString("savedOrderStprice");
			savedOrcnState = savedInstanceState.getInt("savedORCNState");
			savedIdText = savedInstanceState.getString("saveIDText");
			savedIdTag = savedInstanceState.getString("saveIDTag");

			if (multiMode) {

				savedStPrice1 = savedInstanceState
						.getString("savedOrderStprice1");
				savedStPrice2 = savedInstanceState
						.getString("savedOrderStprice2");
				savedMonth1 = savedInstanceState.getString("savedOrderMonth1");
				savedMonth2 = savedInstanceState.getString("savedOrderMonth2");
				savedCp1 = savedInstanceState.getString("savedOrderCP1");
				savedCp2 = savedInstanceState.getString("savedOrderCP2");
				savedBs1 = savedInstanceState.getString("savedOrderBS1");
				savedBs2 = savedInstanceState.getString("savedOrderBS2");

			}
			spareFlag1 = true;
			needReload = true;
		}
	}

	/**
	 * Builds the page only in tradeMode 2 and otherwise defers to the base view. The binding order
	 * matters: setItemTextView runs before the mode check so the single-leg views exist, orcnGroup
	 * is bound before SetupORCN, and the initial option file load runs last unless the fragment is
	 * being restored.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(CommonInfo.tradeMode == 2) {
			super.onCreateView(inflater, container,
			        savedInstanceState);
			setTabPreference("期權");
			showStockOrderBtn();

			initView();

			// 畫面資訊設定
			setBest5View();
			setPriceSeekbar(1);

			otradeGroup = (RadioGroup) orderView
				.findViewById(R.id.o_rg_otrade);
			otradeButtons[0] = (RadioButton) orderView
				.findViewById(R.id.o_rb_otrade1);
			otradeButtons[1] = (RadioButton) orderView
				.findViewById(R.id.o_rb_otrade2);
			otradeButtons[2] = (RadioButton) orderView
				.findViewById(R.id.o_rb_otrade3);

			tradeTypeSetup.setOtradeRadioButton(otradeButtons);
			tradeTypeSetup.setRadioGroupOtrade(2);

			this.bsGroup = (SegmentedRadioGroup) orderView
				.findViewById(R.id.RadioGroup_BS);
			bsGroup.setOnCheckedChangeListener(bsChangeListener);

			// 標題
			((TextView) actionBarView.findViewById(R.id.tv_function_title))
				.setText(accInfo.getMessage("FO_TRADE_OPTION_TITLE"));

			// 單式 跟 組合式切換
			((RadioGroup) orderView.findViewById(R.id.o_rg_mode))
				.setOnCheckedChangeListener(modeChangeListener);

			setItemTextView();

			// Pending combo data switches the mode here. With spareFlag0 set, modeChangeListener
			// only drops quotes and does not touch priceInput, which is bound further down.
			if (spareFlag0) {
				if (!spareNames[DATA_DATE2].equals("")) {
					multiMode = true;
					((RadioGroup) orderView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
				}
			}
			foFlag = tpParameters.getFO();
			if (foFlag == 1) {
				orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
			}

			// 委託條件
			orcnGroup = (RadioGroup) orderView.findViewById(R.id.o_rg_orcn);
			SetupORCN();

			priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
			// stkItems is usually null on a new fragment, in which case UpdateItemData attaches
			// the watcher later.
			if (stkItems != null){
				if (!multiMode && stkItems.size() > 0) {
					priceInput.setText(stkItems.get(0).deal);
				}

				SetupPrePrice();
				priceInput.addTextChangedListener(priceWatcher);
			}

			priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

			/* 上下長按 調整委託價 */

			ButtonListener BTNlistener = new ButtonListener();
			((ImageButton) orderView.findViewById(R.id.Price_In))
				.setOnTouchListener(BTNlistener);

			((ImageButton) orderView.findViewById(R.id.Price_Dec))
				.setOnTouchListener(BTNlistener);

			priceInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {

						// Checks the price against the ladder when the keyboard action fires,
						// unless this is a cancel order.
						if (isCancelOrder()) {
							return false;
						}

						validatePriceRange(FoTradeOptionV2.this.priceInput.getText());
						return false;
					}
				});

			priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (isCancelOrder()) {
						return;
					}

					// Also validates the price when the field loses focus.
					if (!hasFocus) {
						validatePriceRange(FoTradeOptionV2.this.priceInput.getText());
					}
				}
			});

			quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
			String orderDefaultVol = "1";
			if (orderSetupEnabled) {
				orderDefaultVol = orderBox.getOptionDefaultVol();
			}
			quantityInput.setText(orderDefaultVol);

			this.priceTypeButton = ((Button) orderView
				.findViewById(R.id.btn_o_setprice));
			priceTypeButton.setOnClickListener(priceTypeListener);

			// 數量輸入 加上長按
			((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD))
				.setOnTouchListener(BTNlistener);
			((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC))
				.setOnTouchListener(BTNlistener);

			SetupOSSData();

			showORCNINFO();

			// 選擇權商品 名稱 代號 定義
			initOptionItemData();

			addKeyboardListener();

			if(!spareFlag1){
				getOptionFile(0);
			}

			return orderView;
		} else {
			return super.onCreateView(inflater, container,
					savedInstanceState);
		}

		
	}

	/**
	 * Removes the focus listener so that leaving the torn-down view does not run
	 * validatePriceRange.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		priceInput.setOnFocusChangeListener(null);
	}

	/**
	 * Main order check, run by message 10. Each early exit restores orderSubmitting.
	 */
	protected void onOrderConfirm() {
		if (!orderSubmitting) {
			return;
		}
		orderSubmitting = false;

		userInfo = getSelectedUser();
		if (userInfo.getSelectFCUserDetailInfo() == null ){
			showAlert(accInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			orderSubmitting = true;
			return;
		}
		// 檢查安控憑證
		if (userInfo.getSelectFCUserDetailInfo().isNeedCA()
				&& !CertificateUtility.checkCertSerialExit(activity,
						accInfo.getTPProdID(), getSelectedUser().getID())) {
			// 是否要導向申請憑證
			String redirectCAApply = null;
			// When the account needs a certificate that is not stored, a REDIRECT_CAAPPLY value of
			// 'Y' starts the certificate status check through TPLoginCallback; otherwise the
			// download dialog appears. The order stops either way.
			if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
				redirectCAApply = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
			}
			if (redirectCAApply != null && redirectCAApply.equals("Y")) {
				TPLoginInfo info = new TPLoginInfo();
				info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
				info.TimeMargin = CommonUtility.getMargin();
				info.PhoneModel = PhoneInfo.model;
				info.PhoneIMEI = PhoneInfo.imei;
				TPLoginCallback callback = new TPLoginCallback(
				            tpLibAdapter.TLHelper, info,
				                tpLibAdapter.fingerTouchHelper);
				callback.checkCAStatus();
			} else {
				showDownloadCADialog();
			}
			orderSubmitting = true;
			return;
		}
		// validateOrderInput returns all problems together in one text.
		StringBuffer alertSb = validateOrderInput(orderView);
		if (alertSb.length() > 0){
			orderSubmitting = true;
			showAlert(alertSb.toString());
			return;
		}

		// These checks read the single-leg strike and month views.
		if(TextUtils.isEmpty(priceView2.getText().toString())){
			orderSubmitting = true;
			showAlert(accInfo.getMessage("FO_PRODUCTS_W"));
			clearflag();
			return;
		}

		if(TextUtils.isEmpty(dateView.getText().toString())){
			orderSubmitting = true;
			showAlert(accInfo.getMessage("GO_DATESET_ERROR"));
			clearflag();
			return;
		}

		tradeInfo = buildTradeInfo(orderView);

		if (tpParameters.isCERT64()) {
			String cert64 = AccountUtility.getCERT64(activity, userInfo);
			tradeInfo.setCERT64(cert64);
		}
		tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userInfo.getID()));

		if (tradeInfo.getBS().trim().equals("")) {
			orderSubmitting = true;
			showAlert("請選擇買賣別!!");
			return;
		} else {

			// For this product id, the volume caps are 100 lots without a strike and 200 lots with
			// one.
			if (accInfo.getTPProdID().equals("PLS")) {
				if (tradeInfo.getSTPRICE() == null
						|| tradeInfo.getSTPRICE().equals("")) {
					if (Integer.parseInt(tradeInfo.getVol()) > 100) {
						showAlert("期貨委託數量不可大於100口");
						orderSubmitting = true;
						return;
					}
				} else {
					if (Integer.parseInt(tradeInfo.getVol()) > 200) {
						showAlert("選擇權委託數量不可大於200口");
						orderSubmitting = true;
						return;
					}

				}
			} else {

				// Other products: the cap is FO_O_LIMIT_OTHER for stock ids in the
				// FO_O_LIMIT_OTHERID list and FO_O_LIMIT otherwise. For example, a cap of 200 with
				// 250 lots alerts and stops.
				int vol = Integer.parseInt(tradeInfo.getVol().trim());

				int autoCompuVolValue = Integer.parseInt(accInfo.getMessage("FO_O_LIMIT"));

				int prodLimitVolValue = Integer.parseInt(accInfo.getMessage("FO_O_LIMIT_OTHER"));

				int finalVolValue = -1;

				String errMsg;
				if (CheckFOLimit(accInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID())) {
					// 對上特定商品清單
					errMsg = "FO_O_OUT_OF_RANGE_NEW";
					finalVolValue = prodLimitVolValue;

				} else {
					// 沒有對上特定商品清單
					finalVolValue = autoCompuVolValue;
					errMsg = "FO_O_OUT_OF_RANGE_NEW2";

				}

				errMsg = accInfo.getMessage(errMsg, "\n", String.valueOf(finalVolValue));

				if(vol > finalVolValue) {
					orderSubmitting = true;
					showAlert(errMsg);
					return;
				}
			}
		}

		// 使用 activity的layout進行顯示
		headerView = activity.getLayoutInflater().inflate(R.layout.accounts_check, null, false);
		fillConfirmView(headerView, tradeInfo);
		// With order setup, the dialog shows only when both confirm settings are on; otherwise the
		// order goes straight through the password routing that ComfirmDialog uses, plus one extra
		// case where a saved CA password under isCheckCAPW skips the CA prompt. Without order
		// setup, the dialog always shows.
		if (orderSetupEnabled) {
			if (orderBox.getComfirmStatu()
					&& orderBox.isOrderConfrimViewEnable()) {
				ComfirmDialog(headerView);
			} else if (confirming == false) {
				orderSubmitting = true;
				confirming = true;
				// 判斷要不要跳出密碼輸入的window
				if (orderBox == null || !orderBox.isEnable(14)) {
					byte[] hideTradeDialog;
					if (tpParameters.getTPWD() == 1
							&& (hideTradeDialog = DB_Utility.getPreference(
							            activity,
							            TPUtil.getSQLiteKey("HideTradeDialog",
							                    userGroup.getMapUserInfo().getID()))) != null) {
						byte[] tpwd = DB_Utility.getPreference(activity,
						        TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
						tradeInfo.setTPpwd(IOUtility.readString(tpwd));
						SendOrder();
					} else if (tpParameters.getTPWD() == 1) {
						TPPWD_Dialog();
						orderSubmitting = true;
					} else if (tpParameters.getCAPWD() != 0) {
						if (tradeUtility.isCheckCAPW() && !getSelectedUser().getCAPWD().equals("")) {
							SendOrder();
						} else {
							CAPWD_Dialog();
							orderSubmitting = true;
						}
					} else {
						SendOrder();
					}
				} else {
					checkOrderPasswordAndSend();
				}
			}
		} else {
			ComfirmDialog(headerView);
		}

		// When priceValid is false, a price alert follows the order flow and the flag is reset.
		if (!priceValid) {
			showAlert(accInfo
					.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
			priceValid = true;
		}

	}

	/**
	 * Saves the single-leg texts and condition every time. The combo texts are refreshed only in
	 * combo mode; otherwise the last saved values are written again. The mode, the quote key and
	 * the product name and code are saved too, under keys that match onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (idInputView!=null){
			savedIdText = idInputView.getText().toString();

			if (idInputView.getTag()!=null)
				savedIdTag = idInputView.getTag().toString();
		}


		savedPrice = priceInput.getText().toString();
		savedStPrice = priceView2.getText().toString();
		savedMonth = dateView.getText().toString();
		savedOrcnState = getOrcnIndex();
		if (multiMode) {
			savedStPrice1 = stPriceView1.getText().toString();
			savedStPrice2 = stPriceView2.getText().toString();
			savedMonth1 = dateView1.getText().toString();
			savedMonth2 = dateView2.getText().toString();
			savedCp1 = cpView1.getText().toString();
			savedCp2 = cpView2.getText().toString();
			savedBs1 = bsView1.getText().toString();
			savedBs2 = bsView2.getText().toString();

		}

		outState.putBoolean("isMult", multiMode);
		outState.putString("IDCODE", spareText4);
		outState.putString("savedOrderPrice", savedPrice);
		outState.putInt("savedORCNState", savedOrcnState);
		outState.putString("savedOrderMonth", savedMonth);
		outState.putString("savedOrderStprice", savedStPrice);

		outState.putString("savedOrderStprice1", savedStPrice1);
		outState.putString("savedOrderStprice2", savedStPrice2);
		outState.putString("savedOrderMonth1", savedMonth1);
		outState.putString("savedOrderMonth2", savedMonth2);
		outState.putString("savedOrderCP1", savedCp1);
		outState.putString("savedOrderCP2", savedCp2);
		outState.putString("savedOrderBS1", savedBs1);
		outState.putString("savedOrderBS2", savedBs2);

		outState.putString("saveIDText", savedIdText);
		outState.putString("saveIDTag", savedIdTag);

	}

	/**
	 * After recreation, reloads the option file, restores the combo rows and re-queries the saved
	 * quote key.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (needReload) {
			getOptionFile(0);

			if (multiMode)
				restoreMultiView();

			if (!TextUtils.isEmpty(spareText4))
				getStkData(spareText4);
		}
	}

	/**
	 * Replaces optionDates and both strike maps from the file text, using the adapter that TPUtil
	 * picks.
	 */
	protected void parseOptionFileData(String data) {
		OptionDataAdapter tool = TPUtil.createOptionDataAdapter(activity, data);

		optionDates = ((BaseOptionDataAdapter) tool).getOptionDateArray();
		optionPrices = (LinkedHashMap) tool.getOptionPriceMap();
		optionPriceCodes = (LinkedHashMap) tool.getOptionPriceCodeMap();
	}

	/**
	 * Merges a pushed item into the leg whose code matches, then posts the tick rows and a redraw
	 * (message 2). It needs stockItem, and secondStockItem as well in combo mode.
	 */
	@Override
	public void pushStockData(STKItem item) {

		if (stockItem.code.equals(item.code)) {
			STKItemUtility.updateItem(stockItem, item);
		}

		if (multiMode) {
			if (secondStockItem.code.equals(item.code)) {
				STKItemUtility.updateItem(secondStockItem, item);
			}
		}

		updateTickRows(stockItem.tick);
		eventHandler.sendEmptyMessage(2);

	}

	/**
	 * '--' is the placeholder that setMultiPrice and setStrData treat as empty; the tag is cleared
	 * too.
	 */
	protected void resetTextView(TextView tv) {
		tv.setText("--");
		tv.setTextColor(Color.BLACK);
		tv.setTag("");
	}

	/**
	 * Configures the best-five view, then wires taps on its rows as price picks.
	 */
	@Override
	public void setBest5View() {
		bestFiveView = (BestFiveOrderView) orderView
				.findViewById(R.id.BestFive);
		bestFiveView.setStageMode(3);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);

		bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
		bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
		bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));

		// 屬性設定完成,才作畫
		bestFiveView.invalidate();

		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {

			@Override
			public void clickSell(STKItem item, int row, String price) {
				// A tap sets the price only for limit orders and real prices. With order setup's
				// touch option, a sell-side tap checks sell when getTouchBS() is 2 and buy when it
				// is 3; clickBuy mirrors this.
				boolean canChange = priceType == 0;

				if (canChange && (price != null)) {
					if (price.equals("") || price.equals("--")) {
						return;
					}
					getPrice(0);
					priceInput.setText(price);

					if (orderSetupEnabled && orderBox.getEnable_result()[2]) {
						if (FoTradeOptionV2.this.orderBox.getTouchBS() == 2) {
							bsGroup.check(R.id.rb_sell);
							orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
						}
						else if (FoTradeOptionV2.this.orderBox.getTouchBS() == 3) {
							bsGroup.check(R.id.rb_buy);
							orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
						}
					}
					priceInput.setSelection(priceInput.getText().length());
				}

			}

			@Override
			public void clickBuy(STKItem item, int row, String price) {
				boolean canChange = priceType == 0;

				if (canChange && (price != null)) {
					if (price.equals("") || price.equals("--")) {
						return;
					}
					getPrice(0);
					priceInput.setText(price);

					if (orderSetupEnabled && orderBox.getEnable_result()[2]) {
						if (FoTradeOptionV2.this.orderBox.getTouchBS() == 2) {
							bsGroup.check(R.id.rb_buy);
							orderView.setBackgroundColor(activity
									.getResources().getColor(backgroundBuyColor));
						} else if (FoTradeOptionV2.this.orderBox.getTouchBS() == 3) {
							bsGroup.check(R.id.rb_sell);
							orderView.setBackgroundColor(activity
									.getResources().getColor(backgroundSellColor));
						}
					}
					priceInput.setSelection(priceInput.getText().length());
				}

			}
		});

	}

	/**
	 * Binds the row views of the current mode and the picker listener; modeChangeListener calls it
	 * after flipping multiMode.
	 */
	protected void setItemTextView() {
		if (multiMode) {
			orderView.findViewById(R.id.option_tr_item1).setOnClickListener(
					optionItemClickListener);
			orderView.findViewById(R.id.option_tr_item2).setOnClickListener(
					optionItemClickListener);
			dateView1 = (TextView) orderView.findViewById(R.id.tv_date1);
			dateView2 = (TextView) orderView.findViewById(R.id.tv_date2);
			stPriceView1 = (TextView) orderView.findViewById(R.id.tv_stprice1);
			stPriceView2 = (TextView) orderView.findViewById(R.id.tv_stprice2);
			cpView1 = (TextView) orderView.findViewById(R.id.tv_cp1);
			cpView2 = (TextView) orderView.findViewById(R.id.tv_cp2);
			bsView1 = (TextView) orderView.findViewById(R.id.tv_bs1);
			bsView2 = (TextView) orderView.findViewById(R.id.tv_bs2);
		} else {
			orderView.findViewById(R.id.option_tr_item).setOnClickListener(
					optionItemClickListener);
			dateView = (TextView) orderView.findViewById(R.id.tv_date);
			priceView2 = (TextView) orderView.findViewById(R.id.tv_stprice);
			cpView = (TextView) orderView.findViewById(R.id.tv_cp);
		}
	}

	/** 切換單式/組合式 **/
	protected RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {

		// Switching between single and combo sets the position set (2 or 3), the visible blocks,
		// ROD availability and the input type (signed only for combos, whose spread can be
		// negative). It then resets the colours and refreshes the price buttons and strategy
		// defaults. With no pending order data the page is cleared; with pending data only the
		// quotes are dropped, so doData can still fill the rows.
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			LinearLayout best5 = (LinearLayout) orderView
					.findViewById(R.id.layout_option_best5);
			LinearLayout price = (LinearLayout) orderView
					.findViewById(R.id.layout_option_price);

			RadioGroup otrade = (SegmentedRadioGroup) orderView
					.findViewById(R.id.o_rg_otrade);
			RadioGroup orcn = (SegmentedRadioGroup) orderView
					.findViewById(R.id.o_rg_orcn);
			RadioButton netbuy = (RadioButton) orderView
					.findViewById(R.id.o_rb_otrade1);
			RadioButton rod = (RadioButton) orderView.findViewById(R.id.o_rb_rod);
			LinearLayout seekBarLayout = (LinearLayout) orderView
					.findViewById(R.id.layout_priceseekbar);

			LinearLayout layoutBuyorSell = (LinearLayout) orderView.findViewById(R.id.layout_option_bs);
			LinearLayout layoutPriceValue01 = (LinearLayout) orderView.findViewById(R.id.layout_stprice1);
			LinearLayout layoutPriceValue02 = (LinearLayout) orderView.findViewById(R.id.layout_stprice2);

			tradeTypeSetup.clearTab();

			// 非組合策略
			if (checkedId == R.id.o_rb_single) {
				tradeTypeSetup.setRadioGroupOtrade(2);
				best5.setVisibility(View.VISIBLE);
				price.setVisibility(View.GONE);
				rod.setVisibility(View.VISIBLE);

				netbuy.setEnabled(true);
				rod.setEnabled(true);
				otrade.check(R.id.o_rb_otrade1);
				orcn.check(R.id.o_rb_rod);

				if (CommonInfo.tradeMode == 2) {
					seekBarLayout.setVisibility(View.VISIBLE);
				}

				multiMode = false;
				if (priceInput != null) {
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}

				orderView.findViewById(R.id.layout_option_best5).setVisibility(
						View.VISIBLE);
				if (CommonInfo.tradeMode != 1
						&& CommonInfo.tradeMode != 2) {
					orderView.findViewById(R.id.so_layout_PriceView)
							.setVisibility(View.VISIBLE);
				}

				layoutBuyorSell.setVisibility(View.VISIBLE);
				layoutPriceValue01.setVisibility(View.VISIBLE);
				layoutPriceValue02.setVisibility(View.GONE);

				// 買賣清空
				bsGroup.setOnCheckedChangeListener(null);
				bsGroup.clearCheck();
				bsGroup.setOnCheckedChangeListener(bsChangeListener);

				if (multiPriceView != null) {
					multiPriceView
							.setOrderPriceListener(null);
				}

				onSubscribeReady();

			} else if (checkedId == R.id.o_rb_mult) {
				tradeTypeSetup.setRadioGroupOtrade(3);
				best5.setVisibility(View.GONE);
				price.setVisibility(View.VISIBLE);
				multiPriceView = (IOptionPrice) orderView
						.findViewById(R.id.OptionPriceView);
				otrade.check(R.id.o_rb_otrade1);

				rod.setVisibility(View.GONE);
				orcn.check(R.id.o_rb_ioc);


				seekBarLayout.setVisibility(View.GONE);
				layoutBuyorSell.setVisibility(View.GONE);
				layoutPriceValue01.setVisibility(View.GONE);
				layoutPriceValue02.setVisibility(View.VISIBLE);



				multiMode = true;
				if (priceInput != null) {
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
				}

				orderView.findViewById(R.id.layout_option_best5).setVisibility(
						View.GONE);
				orderView.findViewById(R.id.so_layout_PriceView).setVisibility(
						View.GONE);
				multiPriceView
						.setOrderPriceListener(priceClickListener);
				onSubscribeReady();
			}

			setItemTextView();
			orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
			if(priceSeekBar != null) {
				priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
				priceSeekBar.SetProgressCenter();
			}

			// 依是否已有商品更新價格類別
			refreshPriceButtons(stockItem == null);

			setItemTextView();

			// 透過DB載入預設值
			tradeTypeSetup.initStrategyData();
			// Without pending data, a restored quote key is kept (and forgotten once combo mode is
			// chosen); otherwise spareText4 is blanked so reconnects do not re-query the old legs.
			if (!spareFlag0) {
				if (!TextUtils.isEmpty(restoredIdCode)) {
					if (checkedId == R.id.o_rb_mult) {
						restoredIdCode = "";
					}
				} else {
					spareText4 = "";
				}

				clearViewData();
			} else {
				if (stkItems != null) {
					stkItems.clear();
				}
				stockItem = null;
				secondStockItem = null;
			}
		}
	};

	/** 切換買賣別換背景顏色 **/
	protected RadioGroup.OnCheckedChangeListener bsChangeListener = new RadioGroup.OnCheckedChangeListener() {
		// Greys both labels, then highlights the chosen side and colours the page and seek bar. A
		// value of -1 (group cleared) unchecks both and restores the neutral background.
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			((RadioButton) orderView.findViewById(R.id.rb_sell)).setTextColor(0xFFA3AEB2);
			((RadioButton) orderView.findViewById(R.id.rb_buy)).setTextColor(0xFFA3AEB2);

			if (checkedId == R.id.rb_buy) {
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
				if (priceSeekBar != null) {
					priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
				}
				((RadioButton) orderView.findViewById(R.id.rb_buy))
						.setChecked(true);
				((RadioButton) orderView.findViewById(R.id.rb_buy))
						.setTextColor(0xFFFFFFFF);
			} else if (checkedId == R.id.rb_sell) {
				orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
				if (priceSeekBar != null) {
					priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
				}
				((RadioButton) orderView.findViewById(R.id.rb_sell))
						.setChecked(true);
				((RadioButton) orderView.findViewById(R.id.rb_sell))
						.setTextColor(0xFFFFFFFF);
			} else if (checkedId == -1) {

				if (priceSeekBar != null) {
					priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
				}

				((RadioButton) orderView.findViewById(R.id.rb_buy))
						.setChecked(false);
				((RadioButton) orderView.findViewById(R.id.rb_sell))
						.setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(
						backgroundNoneColor));
			}
		}
	};

	/**
	 * Computes the combo price from the leg quotes: a true side flag reads the leg's sell field
	 * and false reads its buy field. Same sides are added; opposite sides pass leg 2 and then leg
	 * 1 to MathUtility.sub, so leg 1 sell 5 with leg 2 buy 8 gives sub('8','5'). A missing item or
	 * price leaves the field unchanged.
	 */
	protected void setMultPrice(boolean bs, boolean bs2) {
		String item1Price, item2Price;

		if (!bs) {
			if (stockItem == null) {
				return;
			}

			item1Price = stockItem.buy;
			if (item1Price == null)
				return;
		} else {
			if (stockItem == null) {
				return;
			}

			item1Price = stockItem.sell;
			if (item1Price == null)
				return;
		}

		if (!bs2) {
			if (secondStockItem == null) {
				return;
			}

			item2Price = secondStockItem.buy;
			if (item2Price == null)
				return;

		} else {
			if (secondStockItem == null) {
				return;
			}

			item2Price = secondStockItem.sell;
			if (item2Price == null)
				return;
		}

		String mulPrice;

		if (bs == bs2) {
			mulPrice = MathUtility.add(item2Price, item1Price);
		} else {
			mulPrice = MathUtility.sub(item2Price, item1Price);
		}

		priceInput.setText(mulPrice);
	}

	/** 依組合兩腳的買賣別計算組合價格 */
	protected void setMultiPrice() {
		// Reads the sides from the leg labels when both are set. Unrecognised text keeps the
		// defaults, true for leg 1 and false for leg 2.
		if (!bsView1.getText().toString().equals("--")
				&& !bsView2.getText().toString().equals("--")) {
			boolean bs = true;
			if (bsView1.getText().toString().equals("買進")) {
				bs = true;
			} else if (bsView1.getText().toString().equals("賣出")) {
				bs = false;
			}
			boolean bs2 = false;
			if (bsView2.getText().toString().equals("買進")) {
				bs2 = true;
			} else if (bsView2.getText().toString().equals("賣出")) {
				bs2 = false;
			}
			setMultPrice(bs, bs2);
		}
	}

	/**
	 * Takes character 8 of the code, after stripping any '*', and passes it with the code to
	 * revOptionDate. A result of 'B' shows CALL and 'S' shows PUT in the single-leg view.
	 */
	protected void setOptionCallPut(STKItem item) {
		if (item != null) {
			String code = item.code;
			if (code.startsWith("*")) {
				code = code.substring(1);
			}
			String cpCode = code.substring(8, 9);
			String[] result = tradeUtility.revOptionDate(cpCode, code);
			if (result != null) {
				if (result[0].equals("B")) {
					cpView.setText("CALL");
					cpView.setTag("C");
					cpView.setTextColor(activity.getResources().getColor(backgroundBuyColor));
				} else if (result[0].equals("S")) {
					cpView.setText("PUT");
					cpView.setTag("P");
					cpView.setTextColor(activity.getResources().getColor(backgroundSellColor));
				}
			}
		}
	}

	/** 套用策略選單回傳的商品資料 */
	protected void setOptionDateView(StrategyResult result) {
		// Applies a picker result. Null clears the view; otherwise the price type is forced to
		// limit and the leg rows are filled, with the background following the last leg set.
		if (result == null) {
			cleanView();
		} else {
			priceTypeButton.setText("限價");
			priceInput.setEnabled(true);
			if (multiMode) {
				dateView1.setText(result.StrDate1);
				stPriceView1.setText(result.StrPrice1);
				if (result.CP1) {
					cpView1.setText(getString(R.string.option_text_call));
					cpView1.setTag("C");
					cpView1.setTextColor(Color.RED);
				} else {
					cpView1.setText(getString(R.string.option_text_put));
					cpView1.setTag("P");
					cpView1.setTextColor(Color.GREEN);
				}
				if (result.BS1) {
					bsView1.setText(activity.getResources().getString(R.string.option_text_buy));
					bsView1.setTextColor(Color.RED);
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
					priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
				} else {
					bsView1.setText(activity.getResources().getString(R.string.option_text_sell));
					bsView1.setTextColor(Color.GREEN);
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
					priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
				}
				dateView2.setText(result.StrDate2);
				stPriceView2.setText(result.StrPrice2);
				if (result.CP2) {
					cpView2.setText(getString(R.string.option_text_call));
					cpView2.setTextColor(Color.RED);
					cpView2.setTag("C");
				} else {
					cpView2.setText(getString(R.string.option_text_put));
					cpView2.setTag("P");
					cpView2.setTextColor(Color.GREEN);
				}
				if (result.BS2) {
					bsView2.setText(activity.getResources().getString(R.string.option_text_buy));
					bsView2.setTextColor(Color.RED);
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
					priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
				} else {
					bsView2.setText(activity.getResources().getString(R.string.option_text_sell));
					bsView2.setTextColor(Color.GREEN);
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
					priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
				}
			} else {
				priceSeekBar.setEnable(true);
				dateView.setText(result.StrDate1);
				priceView2.setText(result.StrPrice1);
				if (result.CP1) {
					cpView.setText(getString(R.string.option_text_call));
					cpView.setTag("C");
					cpView.setTextColor(Color.RED);
				} else {
					cpView.setText(getString(R.string.option_text_put));
					cpView.setTag("P");
					cpView.setTextColor(Color.GREEN);
				}
				if (result.BS1) {
					((RadioButton) orderView.findViewById(R.id.rb_buy)).setChecked(true);
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
					priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
				} else {
					((RadioButton) orderView.findViewById(R.id.rb_sell)).setChecked(true);
					orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
					priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
				}
			}
			orderView.invalidate();
		}
	}

	/**
	 * Binds and centres the seek bar and colours it by the checked side. The listeners and SetInfo
	 * need a quote: mode 0 wires the limit up/down buttons, and other modes wire the add/decrease
	 * touch listeners. Without a quote the bar gets the neutral background.
	 */
	protected void setPriceSeekbar(int mode) {
		priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
		priceSeekBar.init(mode);
		priceSeekBar.SetProgressCenter();
		if (priceSeekBar != null) {
			priceSeekBar.SetProgressCenter();
			if (bsGroup != null) {
				if (bsGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
					priceSeekBar.setBackGroundDrawable(1, backgroundBuyColor);
				} else if (bsGroup.getCheckedRadioButtonId() == R.id.rb_sell) {
					priceSeekBar.setBackGroundDrawable(2, backgroundSellColor);
				}
			}
		}
		if (stockItem != null && priceSeekBar != null) {
			if (mode == 0) {
				priceSeekBar.setOrderUPListener(limitUpListener);
				priceSeekBar.setOrderDNListener(limitDownListener);
			} else {
				priceSeekBar.setPriceOnTouchAddListener(new PriceAddOnTouchListener());
				priceSeekBar.setPriceOnTouchDecListener(new PriceDecOnTouchListener());
			}
			priceSeekBar.setOrderSeekListener(seekBarListener);
			priceSeekBar.SetInfo(stockItem.marketType, stockItem.marketType, stockItem.yClose,
					stockItem.upPrice, stockItem.downPrice, productCode);
			return;
		}
		if (stockItem == null) {
			priceSeekBar.setBackGroundDrawable(0, backgroundNoneColor);
		}
	}

	/** 將目前畫面上的商品資料帶入策略選單 */
	protected void setStrData() {
		// Copies the option lists, the product and the target price (deal, or yClose when deal is
		// null) into the strategy data. It returns before setStrategyData when a leg's side or
		// month is blank or '--'.
		if (optionDates != null && optionData != null) {
			StrategyData strategyData = tradeTypeSetup.getStrategyData();
			strategyData.fo_o_list = optionDates;
			strategyData.fo_o_price = optionPrices;
			strategyData.fo_o_price_code = optionPriceCodes;
			strategyData.fo_products_code = productCode;
			strategyData.fo_name = productName;
			if (multiMode) {
				strategyData.fo_kind = PopOption.StyleType.Multi;
			} else {
				strategyData.fo_kind = PopOption.StyleType.Single;
			}
			String yClose = optionData.getTarget().yClose;
			strategyData.TargetPrice = optionData.getTarget().deal != null ? optionData.getTarget().deal : yClose;
			if (multiMode) {
				if (bsView1.getText().toString().equals("--") || bsView1.getText().toString().equals("")) {
					return;
				}
				String date1 = dateView1.getText().toString();
				if (date1.equals("") || date1.equals("--")) {
					return;
				}
				strategyData.StrDate1 = date1;
				strategyData.StrPrice1 = stPriceView1.getText().toString();
				strategyData.CP1 = cpView1.getText().toString().equals(getString(R.string.option_text_call));
				strategyData.BS1 = bsView1.getText().toString().equals("買進");
				String date2 = dateView2.getText().toString();
				if (date2.equals("") || date2.equals("--")) {
					return;
				}
				strategyData.StrDate2 = date2;
				strategyData.StrPrice2 = stPriceView2.getText().toString();
				strategyData.CP2 = cpView2.getText().toString().equals(getString(R.string.option_text_call));
				strategyData.BS2 = bsView2.getText().toString().equals("買進");
			} else {
				String date = dateView.getText().toString();
				if (date.equals("") || date.equals("--")) {
					return;
				}
				strategyData.StrDate1 = date;
				strategyData.StrPrice1 = priceView2.getText().toString();
				strategyData.CP1 = cpView.getText().toString().equals(getString(R.string.option_text_call));
				strategyData.BS1 = bsGroup.getCheckedRadioButtonId() == R.id.rb_buy;
			}
			tradeTypeSetup.setStrategyData(strategyData);
		}
	}

	/**
	 * Single mode shows the first leg in best five, marked virtual when marketType is '03'. Combo
	 * mode needs both quotes and passes multiPriceView the months without their first four
	 * characters, the strikes, the call/put tags and the sides. Exceptions are printed and
	 * swallowed.
	 */
	@Override
	public void setupBestFiveView() {
		try {
			if (!multiMode) {
				if (stockItem == null) {
					return;
				}
				if (bestFiveView != null) {
					bestFiveView.setVisibility(View.VISIBLE);
					bestFiveView.setItemData(stockItem);
					bestFiveView.setVirtual(stockItem != null && stockItem.marketType != null
							&& stockItem.marketType.equals("03"));
					bestFiveView.invalidate();
				}
			} else {
				if (stockItem == null || secondStockItem == null) {
					return;
				}
				multiPriceView.clearUpData();
				boolean bs = bsView1.getText().toString().equals("買進")
						|| !bsView1.getText().toString().equals("賣出");
				boolean bs2 = true;
				if (!bsView2.getText().toString().equals("買進")) {
					bsView2.getText().toString().equals("賣出");
					bs2 = false;
				}
				Bundle bundle = new Bundle();
				String month = dateView1.getText().toString();
				String month2 = dateView2.getText().toString();
				String stPrice = stPriceView1.getText().toString();
				String stPrice2 = stPriceView2.getText().toString();
				String cp = cpView1.getTag().toString();
				String cp2 = cpView2.getTag().toString();
				bundle.putString("MONTH", month.substring(4, month.length()));
				bundle.putString("MONTH2", month2.substring(4, month2.length()));
				bundle.putString("STPRICE", stPrice);
				bundle.putString("STPRICE2", stPrice2);
				bundle.putString("CP", cp);
				bundle.putString("CP2", cp2);
				bundle.putBoolean("BS", bs);
				bundle.putBoolean("BS2", bs2);
				multiPriceView.settingUpData(stockItem, secondStockItem, bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The info button shows the order-condition explanation text.
	 */
	protected void showORCNINFO() {
		((ImageButton) orderView.findViewById(R.id.ib_info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showAlert(message);
			}
		});
	}

	/**
	 * When enabled, shows three buttons that open the order, deal and modify lists through
	 * AccountDetailHelper.
	 */
	protected void showStockOrderBtn() {
		if (accInfo.isSTOCK_FO_OPTION_ORDER_BUTTONS()) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction) activity)
							.doFuncCommand("Btn_Fo_Account_entrust", "FOLIST");
				}
			});
			orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction) activity)
							.doFuncCommand("Btn_Fo_Account_deal", "FOLIST");
				}
			});
			orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction) activity)
							.doFuncCommand("Btn_Fo_Account_modify", "FOLIST");
				}
			});
		}
	}

	/** 以對照表將商品代碼轉為TP接受之代碼 */
	protected String transfid(String stockId) {
		// Returns the part after '=' of the first entry whose left part equals stockId, so 'AB=XY'
		// maps 'AB' to 'XY'. Unmatched ids come back unchanged; null alerts and returns null.
		// transferMap must be non-null.
		if (stockId == null) {
			showAlert(accInfo.getMessage("FO_NO_DATA"));
		} else {
			for (String entry : transferMap) {
				if (entry.substring(0, entry.indexOf("=")).equals(stockId)) {
					return entry.substring(entry.indexOf("=") + 1, entry.length());
				}
			}
		}
		return stockId;
	}

	/**
	 * Inverse of getOrcnIndex; other values leave the group unchanged.
	 */
	protected void setOrcnState(int state) {
		if (state == 0) {
			orcnGroup.check(R.id.o_rb_rod);
		} else if (state == 1) {
			orcnGroup.check(R.id.o_rb_ioc);
		} else if (state == 2) {
			orcnGroup.check(R.id.o_rb_fok);
		}
	}

	/**
	 * Shows the same alert once, whether the text has a validation error or lies off the ladder,
	 * and returns whether the price is usable.
	 */
	protected boolean validatePriceRange(CharSequence text) {
		if (!TextUtils.isEmpty(getPriceValidateErrorString(text.toString()))) {
			showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
			return false;
		}
		boolean inRange = isPriceInRange(text.toString());
		if (!inRange) {
			showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		}
		return inRange;
	}

	/** 檢查價格是否落在檔位上 */
	protected boolean isPriceInRange(String price) {
		// Ladder check. No quote, empty text, non-numeric text and the market texts pass here. A
		// numeric price fails on a validation error and otherwise must equal an entry of the
		// reversed lower list, yClose or the upper list. With getLimitUpDown the match is numeric
		// ('10.0' equals '10'); otherwise it is exact text. Without a seek bar or ladder the check
		// fails.
		if (stockItem == null) {
			return true;
		}
		if (!price.equals("") && price.matches("^[-]?\\d+(\\.\\d+)?$") && !price.equals("市價")
				&& !price.equals("範圍市價")) {
			if (!TextUtils.isEmpty(getPriceValidateErrorString(price))) {
				return false;
			}
			if (priceSeekBar != null) {
				if (priceSeekBar.getLimitUpDown()) {
					if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
						List priceList = new ArrayList<>();
						for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
							List lowerPrice = priceSeekBar.lowerPrice;
							priceList.add(lowerPrice.get(lowerPrice.size() - 1 - i));
						}
						priceList.add(stockItem.yClose);
						priceList.addAll(priceSeekBar.upperPrice);
						for (int i = 0; i < priceList.size(); i++) {
							if (Double.parseDouble((String) priceList.get(i)) == Double.parseDouble(price)) {
								return true;
							}
						}
						return false;
					}
				} else {
					if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
						List priceList = new ArrayList<>();
						for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
							List lowerPrice = priceSeekBar.lowerPrice;
							priceList.add(lowerPrice.get(lowerPrice.size() - 1 - i));
						}
						priceList.add(stockItem.yClose);
						priceList.addAll(priceSeekBar.upperPrice);
						for (int i = 0; i < priceList.size(); i++) {
							if (((String) priceList.get(i)).equals(price)) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}
		return true;
	}

	/** 檢查委託輸入,回傳錯誤訊息 */
	protected StringBuffer validateOrderInput(View rootView) {
		// Returns at once with FO_PRODUCTS_W when no side or call/put is set; otherwise it
		// collects product, contract, price and quantity messages. A bad limit-price format
		// returns immediately with whatever has accumulated.
		StringBuffer buffer = new StringBuffer();
		if (!multiMode) {
			if (bsGroup.getCheckedRadioButtonId() != R.id.rb_buy && bsGroup.getCheckedRadioButtonId() != R.id.rb_sell
					|| cpView.getTag() == null) {
				return buffer.append(accInfo.getMessage("FO_PRODUCTS_W"));
			}
		} else if (!bsView1.getText().toString().equals("買進") && !bsView1.getText().toString().equals("賣出")) {
			return buffer.append(accInfo.getMessage("FO_PRODUCTS_W"));
		}
		if (productCode.equals("")) {
			appendMessage(buffer, "OPTIONS_IDCODE_EMPTY");
		}
		String date = dateView.getText().toString();
		String stPrice = priceView2.getText().toString();
		String cp = cpView.getTag() == null ? "" : cpView.getTag().toString();
		if (TextUtils.isEmpty(date) || TextUtils.isEmpty(stPrice) || TextUtils.isEmpty(cp)) {
			appendMessage(buffer, "OPTIONS_CONTRACT_DATA_EMPTY");
		}
		String itemPrice;
		// The limit labels are checked as their real prices.
		if (priceInput.getText().toString().equals("漲停價")) {
			itemPrice = stockItem.upPrice;
		} else if (priceInput.getText().toString().equals("跌停價")) {
			itemPrice = stockItem.downPrice;
		} else {
			itemPrice = priceInput.getText().toString();
		}
		if (itemPrice.equals("")) {
			appendMessage(buffer, "FO_P_EMPTY");
		} else {
			if (itemPrice.equals("市價") && isOrderSaftyOverRestriction(18)) {
				appendMessage(buffer, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
			}
			if (priceType == 0) {
				if (!itemPrice.matches(RegularEx.FUTURES_OPTION_ORDER_PRICE_RESTRICT)) {
					appendMessage(buffer, "FO_P_FORMAT_ERROR");
				} else if (!itemPrice.matches("^[-]?\\d+(\\.\\d+)?$")) {
					appendMessage(buffer, "FO_P_EMPTY");
				}
				if (!TextUtils.isEmpty(buffer)) {
					return buffer;
				}
			}
		}
		// Positive quantities are checked against the unit-17 safety cap; zero or negative gives
		// FO_Q_IS_ZERO and empty gives FO_Q_EMPTY.
		String quantity = ((TextView) rootView.findViewById(R.id.ET_VOL)).getText().toString();
		if (!quantity.equals("")) {
			if (Integer.parseInt(quantity) > 0) {
				if (isOrderSaftyOverRestriction(17)) {
					appendMessage(buffer, "ORDERSAFTY_UNIT_OVER_RESTRICT", orderBox.getResultByType(17, "?"));
				}
			} else {
				appendMessage(buffer, "FO_Q_IS_ZERO");
			}
		} else {
			appendMessage(buffer, "FO_Q_EMPTY");
		}
		return buffer;
	}

	/**
	 * Ignored while needReload is set. On connect, 'S' without a quote key reloads the option file
	 * on the UI thread and marks spareFlag3, and 'P' resubscribes when a clean quote exists and
	 * 'S' is up. Once spareFlag3 and spareFlag2 are both set, the last key is re-queried and both
	 * flags reset. Losing 'S' or 'P' clears both.
	 */
	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status) {
		if (needReload) {
			return;
		}

		if (status.status == 0) { // 有網路
			if (status.serverName.equals("S")) {
				if (TextUtils.isEmpty(spareText4)) {
					final Activity runActivity = activity;
					runActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (priceInput != null) {
								priceInput.setText("");
							}

							getOptionFile(0);
						}
					});
				}
				spareFlag3 = true;
			} else if (status.serverName.equals("P")) {
				boolean isSConnect = NetworkManager.getInstance().isConnect("S");
				if (stockItem != null
						&& TextUtils.isEmpty(stockItem.error)
						&& isSConnect) {
					eventHandler.sendEmptyMessage(8);
				}
			}

			if (spareFlag3 && spareFlag2) {
				if (!TextUtils.isEmpty(spareText4)) {
					getStkData(spareText4);
				}
				spareFlag3 = spareFlag2 = false;
			}
		} else if (status.status == 1) { // 沒網路
			if (status.serverName.equals("S")
					|| status.serverName.equals("P")) {
				spareFlag3 = false;
				spareFlag2 = false;
			}
		}
	}

	/**
	 * Confirmation text: one leg with side, month, strike, call/put, condition, position, lots and
	 * a buy or sell price line, or two legs with a combined price line. The currency name follows
	 * the prices when hasCurrency is set. showAccountInfo fills headerView first.
	 */
	protected String buildConfirmText(TradeInfo tradeInfo) {
		String mulString;
		showAccountInfo(headerView);

		StringBuilder strBuilder = new StringBuilder();
		if (multiMode == false) {
			strBuilder.append("商品：" + tradeInfo.getText_Stock()
					+ "\n---------------------------------\n");
			strBuilder.append("買賣：" + tradeInfo.getText_FBS1() + "\n"
					+ "月份：" + tradeInfo.getText_FDate1() + "(履約價格:"
					+ tradeInfo.getText_FPrice1() + ")" + "\n");
			strBuilder.append("C／P：" + tradeInfo.getText_FCP1());

			mulString = "---------------------------------\n"
					+ "條件：" + tradeInfo.getText_FSELECT() + "\n";
			strBuilder.append("\n" + mulString);
			strBuilder.append("倉別：" + tradeInfo.getText_FKIND() + "\n");
			strBuilder.append("數量：" + tradeInfo.getVol() + "　口" + "\n");
			if (hasCurrency) {
				if (tradeInfo.getBS().trim().equals("B")) {
					strBuilder.append("買價：");
					strBuilder.append(tradeInfo.getText_Price());
					strBuilder.append("(");
					strBuilder.append(stockItem.currencyName);
					strBuilder.append(")");
					strBuilder.append('\n');
				} else {
					strBuilder.append("賣價：");
					strBuilder.append(tradeInfo.getText_Price());
					strBuilder.append("(");
					strBuilder.append(stockItem.currencyName);
					strBuilder.append(")");
					strBuilder.append('\n');
				}
			} else {
				if (tradeInfo.getBS().trim().equals("B")) {
					strBuilder.append("買價：");
					strBuilder.append(tradeInfo.getText_Price());
					strBuilder.append('\n');
				} else {
					strBuilder.append("賣價：");
					strBuilder.append(tradeInfo.getText_Price());
					strBuilder.append('\n');
				}
			}
		} else {
			strBuilder.append("商品：" + tradeInfo.getText_Stock()
					+ "\n---------------------------------\n");
			strBuilder.append("買賣1：" + tradeInfo.getText_FBS1() + "\n");
			strBuilder.append("月份1：" + tradeInfo.getText_FDate1() + " (履約價格:"
					+ tradeInfo.getText_FPrice1() + ")" + "\n");
			strBuilder.append("C／P1：" + tradeInfo.getText_FCP1() + "\n");

			strBuilder.append("買賣2：" + tradeInfo.getText_FBS2() + "\n");
			strBuilder.append("月份2：" + tradeInfo.getText_FDate2() + " (履約價格:"
					+ tradeInfo.getText_FPrice2() + ")" + "\n");
			strBuilder.append("C／P2：" + tradeInfo.getText_FCP2());

			mulString = "\n---------------------------------\n"
					+ "條件：" + tradeInfo.getText_FSELECT() + "   倉別："
					+ tradeInfo.getText_FKIND() + "\n";
			strBuilder.append(mulString);
			if (hasCurrency) {
				strBuilder.append("價格：");
				strBuilder.append(tradeInfo.getText_Price());
				strBuilder.append("(");
				strBuilder.append(stockItem.currencyName);
				strBuilder.append(")");
				strBuilder.append("   數量：" + tradeInfo.getVol() + "口");
			} else {
				mulString = "價格："
						+ tradeInfo.getText_Price()
						+ "   數量：" + tradeInfo.getVol()
						+ "口";
				strBuilder.append(mulString);
			}
		}

		return strBuilder.toString();
	}

	/**
	 * Copies the form into a new TradeInfo. An unselected side defaults to 'B' with a blank label.
	 * OTRADE comes from the O1 (single) or O2 (combo) map keyed by position name, and a failure
	 * leaves it unset. For the price, the limit labels resolve to real prices, '市價' becomes 'M',
	 * '範圍市價' becomes 'N', and all-zero numbers such as '00.00' become '0'. The quantity is set
	 * only when positive.
	 */
	protected TradeInfo buildTradeInfo(View rootView) {
		TradeInfo tradeInfo = new TradeInfo();
		String itemPrice;
		String quantity;

		if (multiMode == false) {
			if (bsGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
				tradeInfo.setBS("B");
				tradeInfo.setText_FBS1("買進");
			} else if (bsGroup.getCheckedRadioButtonId() == R.id.rb_sell) {
				tradeInfo.setBS("S");
				tradeInfo.setText_FBS1("賣出");

			} else {
				tradeInfo.setBS("B");
				tradeInfo.setText_FBS1("");

			}
			tradeInfo.setFODATE(dateView.getText().toString());
			tradeInfo.setSTPRICE(priceView2.getText().toString());

			tradeInfo.setText_FPrice1(priceView2.getText().toString());

			tradeInfo.setCAPU(cpView.getTag().toString());

			tradeInfo.setText_FCP1(cpView.getText().toString());

			tradeInfo.setText_FDate1(tradeInfo.getFODATE());

			tradeInfo.setStockID(productCode);
			tradeInfo.setORCN(getOrcn());

		} else {

			if (bsView1.getText().toString().equals("買進")) {
				tradeInfo.setBS("B");
				tradeInfo.setText_FBS1("買進");
			} else if (bsView1.getText().toString().equals("賣出")) {
				tradeInfo.setBS("S");
				tradeInfo.setText_FBS1("賣出");

			} else {
				tradeInfo.setBS("B");
				tradeInfo.setText_FBS1("");

			}

			if (bsView2.getText().toString().equals("買進")) {
				tradeInfo.setBS2("B");
				tradeInfo.setText_FBS2("買進");
			} else if (bsView2.getText().toString().equals("賣出")) {
				tradeInfo.setBS2("S");
				tradeInfo.setText_FBS2("賣出");
			} else {
				tradeInfo.setBS2("B");
				tradeInfo.setText_FBS2("");
			}
			tradeInfo.setPLOY(ploy);
			tradeInfo.setFODATE(dateView1.getText().toString());
			tradeInfo.setText_FDate1(tradeInfo.getFODATE());
			tradeInfo.setFODATE2(dateView2.getText().toString());
			tradeInfo.setText_FDate2(tradeInfo.getFODATE2());

			tradeInfo.setSTPRICE(stPriceView1.getText().toString());
			tradeInfo.setText_FPrice1(stPriceView1.getText().toString());

			tradeInfo.setCAPU(cpView1.getTag().toString());
			tradeInfo.setText_FCP1(cpView1.getText().toString());

			tradeInfo.setSTPRICE2(stPriceView2.getText().toString());
			tradeInfo.setText_FPrice2(stPriceView2.getText().toString());

			tradeInfo.setCAPU2(cpView2.getTag().toString());
			tradeInfo.setText_FCP2(cpView2.getText().toString());

			tradeInfo.setStockID(productCode);
			tradeInfo.setORCN(getOrcn());
		}
		try {
			if(multiMode) {
				tradeInfo.setOTRADE(tpParameters.getO2OTRADE().get(getFOTradeName()));
			} else {
				tradeInfo.setOTRADE(tpParameters.getO1OTRADE().get(getFOTradeName()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		tradeInfo.getStockID();
		if (priceInput.getText().toString().equals("漲停價")) {
			itemPrice = stockItem.upPrice;
		} else if (priceInput.getText().toString().equals("跌停價")) {
			itemPrice = stockItem.downPrice;
		} else {
			itemPrice = priceInput.getText().toString();
		}

		// 價格
		if (!itemPrice.equals("")) {
			if (itemPrice.equals("市價")) {
				tradeInfo.setORDERPRICE("M");
			} else if (itemPrice.equals("範圍市價")) {
				tradeInfo.setORDERPRICE("N");
			} else {
				if (itemPrice.matches("^[0]+(\\.[0]+)?$")) { 
					itemPrice = "0";
				}
				tradeInfo.setORDERPRICE(itemPrice);

				tradeInfo.setPrice(itemPrice);
			}
		}

		// 口數
		quantity = ((TextView) rootView.findViewById(R.id.ET_VOL)).getText()
				.toString();

		if (!quantity.equals("")) {
			if (Integer.parseInt(quantity) > 0) {
				tradeInfo.setVol(quantity);
			}
		}

		if (hasCurrency) {
			TextView curr = (TextView) rootView.findViewById(R.id.tv_curr);
			if (curr != null && curr.getTag() != null) {
				tradeInfo.curr = (String) curr.getTag();
			}
		}

		tradeInfo.setText_Account(accountTitleView.getText().toString());
		tradeInfo.setText_Stock(productName);
		tradeInfo.setText_FSELECT(getOrcnText());
		tradeInfo.setText_FKIND(getFOTradeName());
		tradeInfo.setText_Price(itemPrice);

		// An after-hours selection on a full-market product sets fMarket to '1'.
		if (spareFlag4) {
			RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.fo_trading_time_radiogroup);
			if (rg != null) {
				if (rg.getCheckedRadioButtonId() == R.id.fo_trading_time_afterhours) {
					tradeInfo.fMarket = "1";
				}
			}
		}
		applyTradingTimeSelection(rootView, tradeInfo);
		return tradeInfo;
	}

	/**
	 * Same as appendMessage, with one argument for the message.
	 */
	private StringBuffer appendMessage(StringBuffer sb, String key, String arg0) {
		if (sb.length() > 0)
			sb.append("\n");
		sb.append(accInfo.getMessage(key, arg0));
		return sb;
	}

	@Override
	public int getAccountType() {
		return 1;
	}

	@Override
	public BaseTrade.PageOrderType getPageOrderType() {
		return BaseTrade.PageOrderType.Options;
	}

	/**
	 * Order condition code: ROD gives '', IOC '2', FOK '1', and no selection ''.
	 */
	protected String getOrcn() {
		String typeText = "";

		if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_rod) {
			typeText = "";
		} else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
			typeText = "2";
		} else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
			typeText = "1";
		}

		return typeText;
	}

	/**
	 * Display text for the condition, blank when no button is checked.
	 */
	protected String getOrcnText() {
		String typeText = "";

		if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_rod) {
			typeText = "ROD";
		} else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
			typeText = "IOC";
		} else if (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
			typeText = "FOK";
		}

		return typeText;
	}

	/**
	 * Switches the price type. 0 (limit) writes the combo spread or the first quote's deal; 1 and
	 * 2 write '市價' or '範圍市價' in white and lock the field; other values blank a limit field. The
	 * seek bar is enabled only for limit.
	 */
	protected void getPrice(int type) {
		switch (type) {
		case 0:
			priceType = 0;
			priceTypeButton.setText("限價");
			if (multiMode) {
				if (stockItem != null) {
					setMultiPrice();
				} else {
					priceInput.setText("", TextView.BufferType.EDITABLE);
				}
			} else {
				StringBuffer sb = new StringBuffer("");
				if (stkItems != null && stkItems.size() > 0) {
					sb.append(stkItems.get(0).deal);
				}
				priceInput.setText(sb, TextView.BufferType.EDITABLE);
			}
			priceInput.setEnabled(true);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			priceInput.postInvalidate();
			break;
		case 1: {
			priceType = 1;
			StringBuffer sb = new StringBuffer("市價");
			priceInput.setText(sb, TextView.BufferType.EDITABLE);
			priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceInput.setEnabled(false);
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			break;
		}
		case 2: {
			priceType = 2;
			StringBuffer sb = new StringBuffer("範圍市價");
			priceInput.setText(sb, TextView.BufferType.EDITABLE);
			priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceInput.setEnabled(false);
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			break;
		}
		default:
			priceType = 0;
			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setEnabled(true);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			priceInput.postInvalidate();
			break;
		}
		if (priceSeekBar != null) {
			if (priceType != 0) {
				priceSeekBar.setEnable(false);
			} else {
				priceSeekBar.setEnable(true);
			}
		}
	}

	/**
	 * Selects the product. A non-empty code overrides optValue with its index (an unmatched code
	 * keeps optValue), and a saved name and code override once. spareFlag4 records the full-market
	 * status, then message 4 downloads the product's option file.
	 */
	protected void getOptionFile(int optValue, String productCode) {
		if (!TextUtils.isEmpty(productCode)){
			for (int i = 0; i < optionNames.length; i++) {
				if (productCode.equals(optionCodes[i])) {
					optValue = i;
					break;
				}
			}
		}

		String stkId = optionCodes[optValue];
		String stkName = optionNames[optValue];
		
		if (!TextUtils.isEmpty(savedIdText)) {
			stkName = savedIdText;
			savedIdText = "";
		}
		
		if (!TextUtils.isEmpty(savedIdTag)) {
			stkId = savedIdTag;
			savedIdTag = "";
		}
		
		idInputView.setText(stkName);
		idInputView.setTag(stkId);

		boolean isFull = isFullMarketProduct(stkId, BestFive.MODE_FO_O);

		spareFlag4 = isFull;
		showAfterHoursSelector(orderView, isFull);

		productName = stkName;
		this.productCode = stkId;

		eventHandler.sendEmptyMessage(4);
	}

	/**
	 * Hook run after each mode switch; empty here.
	 */
	protected void onSubscribeReady() {

	}

	/**
	 * Hook run once from onCreateView; empty here.
	 */
	protected void SetupOSSData() {

	}

	/**
	 * Message 11 handler; empty here.
	 */
	@SuppressLint("InflateParams")
	protected void onOrderReset() {

	}

}
