package com.drateto.trade.order;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;
import java.util.Hashtable;

public class SoTradeV3 extends BaseTrade implements ICallback, IStockEditText
{
	/**
	 * 是否有向網路查詢保證金成數
	 */
	protected boolean isLoanQueried = false;

	/**
	 * 保證金成數資料
	 */
	protected Hashtable<String, String> loanData;

	/**
	 * 第一天賣出的保證金資料
	 */
	private Hashtable<String, String> loanData_fstSell;

	/**
	 * 前一次輸入的股票代號
	 */
	private String preStkId = "";

	/**
	 * 有無點擊股票代號輸入區
	 */
	private boolean isClickedItemInput = false;

	private boolean isInput = false;

	private TextView TV_Loan, TV_UNIT, TV_COMMENT;

	private ImageView BTN_SEARCH;

	private StockEditText ET_ITEM_INPUT;

	private View.OnClickListener price_orderUP = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			limitUp();
			priceSeekBar.setSeerBartoMAX();
			checkETFItem(true);
		}
	};

	private View.OnClickListener price_orderDN = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			limitDown();
			priceSeekBar.setSeerBartoMIN();
			checkETFItem(false);
		}
	};

	private void queryLoanData(boolean isFstSell)
	{
		// With Trade3007 equal to 2 the flag is cleared, so the margin data will be queried again
		// next time.
		if (tpParameters.getTrade3007() == 2)
		{
			isLoanQueried = false;
		}

		// Shows the stored "HTML" entry of either the normal or the first-day-sell margin table in
		// a web view dialog; the table chosen must already be filled.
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

	private void resetDefaultBS()
	{
		// Setting slot 0 controls the default side: when enabled, buy is selected and first-day
		// sell is hidden; otherwise the account's BSMODE decides.
		if (orderSetupEnabled && tradeSettings.isEnable(0))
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

	private void resetDefaultKind()
	{
		if (orderSetupEnabled && tradeSettings.isEnable(6))
		{
			// Default kind "1" is cash, "2" margin buying, "3" short selling; any other value
			// leaves the current selection.
			if (tradeSettings.getStockDefaultKind().equals("1"))
			{
				// Kind種類(現買)
				((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
			}
			else if (tradeSettings.getStockDefaultKind().equals("2"))
			{
				// Kind種類(融資)
				((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
			}
			else if (tradeSettings.getStockDefaultKind().equals("3"))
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

	private void resetDefaultVOL()
	{
		if (orderSetupEnabled && tradeSettings.isEnable(8))
		{
			// Default volume from settings when slot 8 is enabled, otherwise one unit.
			quantityInput.setText(tradeSettings.getStockDefaultVol());
		}
		else
		{
			quantityInput.setText("1");
		}
	}

	private void searchStock(String searchId)
	{
		spareNames = null;
		Bundle arg = new Bundle();
		arg.putString("FunctionType", "EventManager");
		arg.putString("FunctionEvent", "TypeQuoteFrame");
		Bundle config = new Bundle();
		config.putBoolean("IsTrade", true);
		// An empty id opens the search screen with focus; any other id starts the search at once.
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

	private void searchStockEvent()
	{
		String itemId = ET_ITEM_INPUT.getText().toString();
		if (!TextUtils.isEmpty(itemId))
		{
			// Always true once the text is not empty; the search reuses the search button's click
			// handling.
			if (itemId.length() >= 1)
			{
				BTN_SEARCH.performClick();
			}
		}
	}

	private void setPriceSeekbar(int size)
	{
		// The seek bar is looked up again each time; size 0 uses the limit-up and limit-down
		// buttons, any other size uses the step buttons.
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
			// Price info is passed on only when the limit prices and market type are all present;
			// otherwise the bar keeps its initial state.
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
                // Returning false lets the field still handle the touch normally, such as focusing
                // and moving the cursor.
                isClickedItemInput = true;
                if (dayTradeImageView != null)
                {
                    dayTradeImageView.setVisibility(View.GONE);
                }
                if (clearDataAfterSwitchItem())
                {
                    messageHandler.sendEmptyMessage(6);
                }
				return false;
			}
		});

		ET_ITEM_INPUT.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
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
						// Covers hardware Enter, where actionId matches no IME action; event may
						// be null for other actions.
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						{
							searchStockEvent();
						}
					}
				}
				// Returning false leaves the default IME handling, such as closing the keyboard,
				// in place.
				return false;
			}
		});

		ET_ITEM_INPUT.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean focus)
			{
				if (isCancelOrder())
				{
					return;
				}

				// On leaving the field without an editor action, the search runs again only if the
				// code changed, no earlier code exists, or the price is still empty.
				if (!focus && !isInput)
				{
					if (view.getId() == R.id.ET_ITEMID_INPUT)
					{
						String priceStr = priceInput.getText().toString().trim();
						String code = ET_ITEM_INPUT.getText().toString().trim();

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

	private void setWarrantTrade()
	{
		// 當為股票單位時且Warrant, 付款強制變現股
		if (!isRTYPE() && ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE)
		{
			orderView.findViewById(R.id.RB_PayLoan).setEnabled(false);
			orderView.findViewById(R.id.RB_PayTicket).setEnabled(false);

			((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);

			TV_UNIT.setText("單位:股");
			// Share input is bounded below one lot, so with unit "1000" the comment reads 999.
			TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));

			// The default volume is written only when spareNames is null, so values carried in
			// with the order are kept.
			if (orderSetupEnabled && spareNames == null)
				quantityInput.setText(tradeSettings.getStockZeroDefaultVol());
			else if (spareNames == null)
				quantityInput.setText("1");
			return;
		}// 當為零股時
		else if (isRTYPE() && ((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_Share)).getVisibility() == View.VISIBLE)
		{
			TV_UNIT.setText("單位:股");
			TV_COMMENT.setText("上限" + (Integer.parseInt(stockItem.unit) - 1));
			if (orderSetupEnabled && spareNames == null)
				quantityInput.setText(tradeSettings.getStockZeroDefaultVol());
			else if (spareNames == null)
				quantityInput.setText("1");
			return;
		}
		// Reached only when share units are not in effect; resets to a normal limit-price order
		// with the price controls enabled.
		if (isRTYPE())
		{
			if (orderSetupEnabled && spareNames == null)
				quantityInput.setText(tradeSettings.getStockDefaultVol());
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
		// The click handler is attached only when HTML content exists, so an empty table leaves
		// the loan text without a click action.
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
		// An empty message falls back to the table's "SIMPLE" entry.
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
		if (accInfo.isACTIVE_POP_MSG())
		{
			sendActiveMsg(accountsObject);
		}
		else
		{
			// Shows the server message when stockDetailInfo is true, otherwise the generic
			// order-done text; active pop messages replace both.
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
		// The limit warning is shown only when CheckFirstETF reports a first-five-days ETF.
		if (true == CheckFirstETF())
		{
			ACCInfo accInfo = ACCInfo.getInstance();
			String message = accInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
			AlertDialog alertDialog = DialogUtility.showSimpleAlertDialog(activity, message);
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
				// Only "#9" is tested against the raw input; the later checks read price, which
				// still equals the input unless this line replaced it.
				price = sKndPrice.equals("#9") ? stockItem.upPrice : price;
				price = price.equals("#1") ? stockItem.downPrice : price;
				// Applies to the value already rewritten by the two lines above, so a "#9"
				// replaced by the limit-up price is never matched again; only an untouched "#3" or
				// "#5" becomes the previous close.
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
		// A false result shows the out-of-range alert and also returns false.
		boolean isMasure = checkMasurePrice(orderPrice.toString());
		if (!isMasure)
			showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		return isMasure;
	}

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
		boolean status = true;
		if (ET_ITEM_INPUT.getTag() != null
				&& stockItem != null)
		{
			// A tagged price that is neither a flag price nor a signed decimal such as "-1" or
			// "12.5" is refused before any parsing.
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
				// Parses the text only when it is not empty; a value that is not a number was
				// rejected above unless the tag is one of the flag prices.
				float oPrice = oPriceStr.equals("") ? 0f : Float.parseFloat(priceInput.getText().toString().trim());
				// With no tag set, the price is treated as a limit price and tagged "M1", and both
				// an empty price and a zero price are refused.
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
			// The empty check is done before parsing would matter; a non-numeric quantity such as
			// "1a" still makes parseInt throw.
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
				// A share-unit order must stay below one board lot; with unit "1000" the ceiling
				// is 999, and it is also capped by O_Q_S_LIMIT.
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

			// Flag prices are sent to the safety check as the resolved numeric price, not as the
			// "#n" code.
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
				// The assignment inside the condition refreshes userInfo before isNeedCA is read;
				// the certificate is checked only when isPwdAlways is true.
				if (isPwdAlways && (userInfo = userGroup.getMapUserInfo()).getSelectSCUserDetailInfo().isNeedCA()
						&& false == CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo.getID()))
				{
					String redirectFlag = null;
					// REDIRECT_CAAPPLY is read as a String array and only its first element is
					// used; a value of "Y" checks the CA status through the login callback,
					// anything else shows the download dialog.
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

					// A missing certificate always stops the order, whichever of the two paths
					// above was taken.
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

	protected boolean needConfirmDialog()
	{
		// Returns false whenever Trade3007 is 0 or below. With SMFLAG set, the show_stock_msg
		// result alone decides; otherwise Trade3007 equal to 2, or Type3007 equal to 1, requires
		// the dialog.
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
}
