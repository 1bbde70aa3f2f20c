package com.drateto.trade.order;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

/**
 * 主要處理零股交易
 */
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {
	protected CustomGetPriceSpinner priceSpinner;
	protected StockEditText stockCodeInput;
	protected Hashtable<String,String> lastPriceTable; // W4001及WARN電文回傳的資料
	protected Hashtable<String,String> loanInfo; // 3007電文的回傳資料
	protected Hashtable<String,String> dayTradeLoanInfo; // type=3的3007回傳資料
	protected String[] confirmMessages;
	protected boolean alertEnabled;
	protected String currentStockName = "";
	protected boolean showStockAlert = false; // 個股注意事項的提示狀態
	protected boolean dayTradeEnabled = false;
	protected boolean marginEnabled = false; //融資融券
	public boolean isSY = false;
	protected boolean isOddLotLimit = false;
	protected boolean currFlag = false;
	protected boolean changeClicked = false;
	private View.OnFocusChangeListener inputFocusChangeListener;
	protected boolean dayTradeChecked = false;
	protected boolean loanQueryInProgress = false;

    protected void SetupDefBS(String default_action) {
        // 設定預設買賣方向
        final RadioButton BS_buy = (RadioButton) orderView.findViewById(R.id.s_rb_buy);
        final RadioButton BS_sell = (RadioButton) orderView.findViewById(R.id.s_rb_sell);
        // "1" is buy and "2" is sell; any other value clears the selection.
        if (default_action.equals("1")) {
            // 買
			BS_buy.setChecked(true);
			BS_sell.setChecked(false);
			orderView.setBackgroundColor(activity.getResources().getColor(backgroundBuyColor));
        } else if(default_action.equals("2")) {
            // 賣
			BS_buy.setChecked(false);
            BS_sell.setChecked(true);
			orderView.setBackgroundColor(activity.getResources().getColor(backgroundSellColor));
        } else {
			((RadioGroup)orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(null);
			((RadioGroup)orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
			((RadioGroup)orderView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(sideCheckListener);

            orderView.setBackgroundColor(activity.getResources().getColor(backgroundNoneColor));
        }
    }

    /**
     * 設定預設委託量
     */
    protected void SetupOSSData() {
        if (orderSetupEnabled) {
            resetDefaultVOL();
        } else {
            ((EditText) orderView.findViewById(R.id.ET_VOL)).setText("1");
        }
    }

	/**
	 * 顯示不同的當沖訊息
	 */
	@Override
	protected void ShowDayTradeMsg(Boolean porF) {
		UserInfo userInfo = userGroup.getMapUserInfo();
		TextView tv = (TextView)orderView.findViewById(R.id.StockDayTradeMsg);
		if(tv != null) {
			tv.setVisibility(View.GONE);
		}
		// When porF is false the broker's day-trade text is shown regardless of the stock's status
		// bits.
		if(porF == false) {
			if(tv != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(userInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
			}
		} else {
			if(stockItem != null) {
				// 當沖訊息
				long _dt = 0x0;
				// The odd-lot product status is a decimal bit set; bit 0x80 turns on the day-trade
				// message, e.g. "128" sets it.
				if(!TextUtils.isEmpty(stockItem.oddIntraProductStatus))
					_dt = Long.parseLong(stockItem.oddIntraProductStatus);
				// The message is shown only when that bit is set and the broker-side text is not
				// empty.
				if((_dt & 0x80L) > 0 && tv != null && !TextUtils.isEmpty(userInfo.getSelectSCUserDetailInfo().getStockDT_Msg())) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(userInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
				}
			}
		}
	}

	/**
	 * 顯示個股狀態提示
	 */
	protected void ShowStockAlert() {
		// The flag is one-shot; it is cleared before showing so the dialog appears once per set.
		if(showStockAlert == true) {
			showStockAlert = false;
			DratetoWebView wv = new DratetoWebView(activity);
			String html = stockItem.alarmProductExplain;
			html = wrapHtml(ReadCSS(), html);
			wv.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(wv);
			dialog.setPositiveButton("確定", null);
			dialog.show();
		}
	}

	/**
	 * 顯示個股警示訊息
	 */
	protected void ShowStockWarningMessage() {
		// The warning shows only when the last W4001 or WARN reply has both a title and a message.
		if (lastPriceTable != null
				&& !TextUtils.isEmpty(lastPriceTable.get("TITLE"))
				&& !TextUtils.isEmpty(lastPriceTable.get("MESSAGE"))) {
			DialogHelper.showAlertDialog(getActivity(), lastPriceTable.get("TITLE"), Html.fromHtml(lastPriceTable.get("MESSAGE")));
		}
	}

	/**
	 * 傳送融資融券查詢 (3007)
	 */
	protected void TPQuery3007(String startDate, String endDate) {
		// Skipped when odd-lot trading is open, there is no stock, or a 3007 query is already
		// waiting; the flag is cleared by the reply, a failure or a timeout.
		if (accInfo.isOpenOddLotTrading() || stockItem == null || loanQueryInProgress) return;

		showProgressDialog("取得融資融券資料中...");
		UserInfo userInfo = userGroup.getMapUserInfo();
		String orderRush = "0"; // 現拍註記
		// The live-auction mark is "1" only when order setup and realtime margin are both on.
		if (orderSetupEnabled && switchConfig.getRealtimeMarginStatus()) {
			orderRush = "1";
		} else if (orderSetupEnabled) {
			switchConfig.getRealtimeMarginStatus();
		}

		// 產生欲傳送的電文,
		String sndMsg = TPTelegram.searchLoan(userInfo.getID(), userInfo.getPWD(), userInfo.getSelectSCUserDetailInfo().getBID(),
				userInfo.getSelectSCUserDetailInfo().getAC(), stockItem.code, userInfo.getKEY(), startDate,
				endDate, CommonInfo.getSN(), ACCInfo.getInstance().getPhoneIP(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId, orderRush);
		unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), sndMsg, this);
		// The flag is set after sending; every reply and failure path must reset it.
		loanQueryInProgress = true;
	}

	/**
	 * 傳送W4001查詢電文
	 */
	protected void TPQueryW4001() {
		if (stockItem == null) return;
		UserInfo userInfo = userGroup.getMapUserInfo();
		// 產生欲傳送的電文,
		String ifm = TPTelegram.getW4001(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
		unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), ifm, this);
	}

	// 更新股票資料
	protected void UpdateItemData() {
		if (stockItem != null) {
			updateStockView(true);
			updateUnitLabels();

			if (switchConfig.getSwitchStatu() == false) {
				String price = stockItem.oddIntraDeal;
				priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
			} else {
				String price = stockItem.oddIntraDeal;
				priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
			}

			if (orderSetupEnabled && switchConfig.isEnable(1)) {// 委託設定-交易控制
				if (stockItem != null) {
					String price = tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal, stockItem.oddIntraBuy, stockItem.oddIntraSell,
							stockItem.yClose, switchConfig);
					if (switchConfig.getSwitchStatu() == false) {
						priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
					} else {
						priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
					}
				} else {
					priceInput.setText("");
				}
			} else {
				String price = "";
				// Without order setup, the price is the last odd-lot deal, then yesterday's close;
				// empty or "0" values are skipped, and if both fail the price stays empty.
				if (stockItem.oddIntraDeal != null && !stockItem.oddIntraDeal.equals("") && !stockItem.oddIntraDeal.equals("0")) {
					price = stockItem.oddIntraDeal;
				} else if(stockItem.yClose != null && !stockItem.yClose.equals("") && !stockItem.yClose.equals("0")){
					price = stockItem.yClose;
				}

				priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, price));
			}

			// Tag "M1" with white text marks a typed limit price and resets the price spinner to
			// its first item.
			priceInput.setTag("M1");
			priceInput.setTextColor(Color.WHITE);
			priceSpinner.setSelection(0);
			// The watcher is added on every update.
			priceInput.addTextChangedListener(priceWatcher);

			if (stockItem.marketType != null && !stockItem.marketType.equals("06")) {
				updatePriceButtons(false);
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);
			}

			// 表態是否為外幣
			checkCurr();
			setupBestFiveView();
			if (isNoPriceLimit()) {
				priceSpinner.setEnabled(true);
				if (orderView != null && orderView.findViewById(R.id.s_rb_price_type1) != null) {
					((RadioButton) orderView.findViewById(R.id.s_rb_price_type1)).setChecked(true);// 限定價格
				}

			} else {
				priceSpinner.setEnabled(true);
			}

			onTradeReset();
		}
	}

	@Override
	public void buttonEventPriceAdd() {
		if (stockItem == null) return;
		String price = priceInput.getText().toString();
		if (TextUtils.isEmpty(price)) return;

		// A zero up-limit price means no tick steps apply, so the input is set to "0".
		if (stockItem.upPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}


		// Text labels for flat or limit prices are turned into the matching number before stepping
		// one tick.
		if (price.contains("平盤")) {
			price = stockItem.yClose;
		} else if (price.contains("跌停")) {
			price = stockItem.downPrice;
		}

		if (checkPriceStyle()) {
			boundaryMode = 1; //按了加一個檔位
			price = resolveLimitPrice(price, true);
			priceInput.setText(price);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceSpinner.setSelection(0);
		}
	}

	@Override
	public void buttonEventPriceDec() {
		if (stockItem == null) return;
		String price = priceInput.getText().toString();
		if (TextUtils.isEmpty(price)) return;

		// A zero down-limit price likewise sets the input to "0" with no tick step.
		if (stockItem.downPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}

		if (price.contains("平盤")) {
			price = stockItem.yClose;
		} else if (price.contains("漲停")) {
			price = stockItem.upPrice;
		}

		if (checkPriceStyle()) {
			boundaryMode =2; //按了減一個檔位
			price = resolveLimitPrice(price, false);
			priceInput.setText(price);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceSpinner.setSelection(0);
		}
	}

	@Override
	public void buttonEventVolAdd() {
		quantityInput = (EditText)orderView.findViewById(R.id.ET_VOL);
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				// parseInt throws on non-numeric text; values under 1 are raised to 1.
				int Vol = Integer.parseInt(quantityInput.getText().toString());
				if (Vol < 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(Vol + 1));
				}
			}
		}
	}

	@Override
	public void buttonEventVolDec() {
		quantityInput = (EditText)orderView.findViewById(R.id.ET_VOL);
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int Vol = Integer.parseInt(quantityInput.getText().toString());
				// Quantity never goes below 1.
				if (Vol <= 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(Vol - 1));
				}
			}
		}
	}


	@Override
	public void callback(TelegramData data) {
		// Only responses with both codes zero are parsed; any other code takes the else branch,
		// which shows the server message if present and clears the loan-query flag, the progress
		// dialog and state.
		if (data.peterCode == 0 && data.gatewayCode == 0) {
			TPTelegramData parsedData = TPParse.parseTelegram(activity, data);
			switch (parsedData.funcID) {
				case "GETSTK":
					STKItem errorData = new STKItem();
                    STKItemArray infos = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
					// Only the first parsed item is examined; the query is for a single stock
					// code.
					errorData = infos.list.get(0);
					// An item is accepted only when market type is 01, 02 or 06 and the product
					// type is not ZZ; only then is it merged into the current stockItem.
					if (errorData != null && errorData.marketType != null && errorData.type != null &&
							!errorData.type.equals("ZZ") && (errorData.marketType.equals("01") || errorData.marketType.equals("02")
							|| errorData.marketType.equals("06"))) { // 市場別是01,02,06,而且商品類別不是ZZ
                        STKItem iteminfo = new STKItem();
                        iteminfo = infos.list.get(0);
						STKItemUtility.updateItem(this.stockItem, iteminfo);
					} else {
						if (errorData.error == null) {
							showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
							stopProgressDialog();
							return;
						} else if (errorData.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
							// 無此商品
							Message message = new Message();
							message.what = 7;
							message.obj = stockCodeInput.getText().toString();
							messageHandler.sendMessage(message);

							// Clearing stockItem here makes every later step in this case skip its
							// stockItem-guarded work.
							stockItem = null;
						} else {
							showToast(stockItem.error);
						}
						stopProgressDialog();
					}

					if (stockItem != null && stockItem.alarmProductExplain != null && !stockItem.alarmProductExplain.equals("")) {
						showAlert(stockItem.alarmProductExplain);
					}

					if (stockItem != null && stockItem.error == null) {
						boolean isReturn = false;
						if (isRTYPE()) {
							messageHandler.sendEmptyMessage(19);
							isReturn = true;
						}

						// isReturn is set by any failing check, and all checks still run before
						// the break, so several alerts can show for one response.
						if (!tpParameters.getTradeList().contains(stockItem.marketType)) {
							showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
							isReturn = true;
						}
						if (accInfo.getORDER_STOP_MARKETTYPE() != null) {
							if (AccountUtility.Check_Order_Stop(stockItem.marketType + stockItem.type)) {
								showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
							}
							// When ORDER_STOP_MARKETTYPE is set, this path always breaks out,
							// whether or not the stop check matched; only the alert depends on the
							// match.
							isReturn = true;
						}
						if (isReturn) {
							break;
						}
						marginEnabled = isShowMargin();
						messageHandler.sendEmptyMessage(2);
						stopProgressDialog();
					}

					// 有融資融券時，才顯示融資融券的提示說明
					if (marginEnabled && !isRTYPE()) {
						messageHandler.sendEmptyMessage(12);
					} else if (!isRTYPE() && show_stock_msg()) {
						messageHandler.sendEmptyMessage(12);
					} else if (!marginEnabled) {
						// 當沖訊息提示
						checkDayTradeWarning();
					}

					if (TPParameters.getInstance().getLST4001() != null) {
						// Day trading is allowed only when the LST4001 table has the stock's
						// market type as a key; with no table it is off.
						dayTradeEnabled = TPParameters.getInstance().getLST4001().containsKey(stockItem.marketType);
					} else {
						dayTradeEnabled = false;
					}

					if (tradeConfigProperties.containsKey("GET_STOCK_WARNING") && tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
						String ifm = TPTelegram.getWARN(userGroup.getMapUserInfo(), stockItem.code,
								CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
						PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), ifm, this);
					}
					changeClicked = false;

					if (stockItem != null && stockItem.code != null) {
						// The code for an odd-lot item may end in ".OD"; replaceAll takes a regex,
						// so "." matches any character, e.g. "2330.OD" gives "2330".
						if (stockItem.code.contains(".OD")) { // 零股代碼需去掉.OD
							currentStockName = stockItem.code.replaceAll(".OD", "");
						} else {
							currentStockName = stockItem.code;
						}
					} else {
						currentStockName = "";
					}
					break;
				case "W1000":
					if (parsedData.tp != null) {
						Message message = new Message();
						message.obj = parsedData.tp;
						message.what = 17;
						messageHandler.sendMessage(message);
					}
					break;
                case "W1001":
                case "W1101":
					AccountsObject _AccountsObject = ((AccountsObject) parsedData.tp);
					if (_AccountsObject.getMSG() != null) {// 委託成功
						if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
							String msg = _AccountsObject.getMSG();
							messageHandler.sendMessage(messageHandler.obtainMessage(5, msg));
						} else {
							showOrderSuccessMessage(_AccountsObject, true);
							onOrderCleared();
						}
					} else if (_AccountsObject.getDLG() != null) {
						// 詢問是否下單
						confirmMessages = ((AccountsObject) parsedData.tp).getDLG();
						messageHandler.sendMessage(messageHandler.obtainMessage(3, parsedData.tp));
					} else if(!TextUtils.isEmpty(_AccountsObject.getHTML())) {
						messageHandler.sendMessage(messageHandler.obtainMessage(16, _AccountsObject.getHTML()));
						onOrderCleared();
					} else { // ERROR
						showOrderSuccessMessage(_AccountsObject, false);
						onOrderCleared();
					}

					// The focus listener is attached again after every order reply, whatever the
					// result.
					stockCodeInput.setOnFocusChangeListener(inputFocusChangeListener);
					isSY = false;
					break;
				case "WARN":
					final String _tpChkCode = parsedData.checkCode;
					// When both check codes are present and differ, the server check code is
					// cleared and message 15 is sent; the return skips the stopProgressDialog call
					// after the switch, so it is called here.
					if (!TextUtils.isEmpty(_tpChkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !_tpChkCode.equals(accInfo.ServerCHKCODE)) {
						accInfo.ServerCHKCODE = "";
						stopProgressDialog();
						clearflag();
						messageHandler.sendEmptyMessage(15);
						return;
					}
					lastPriceTable = (Hashtable<String, String>) parsedData.tp;
					messageHandler.sendEmptyMessage(14);
					break;
				case "W4001":
					final String _tpChkCode2 = parsedData.checkCode;
					if (!TextUtils.isEmpty(_tpChkCode2) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !_tpChkCode2.equals(accInfo.ServerCHKCODE)) {
						accInfo.ServerCHKCODE = "";
						stopProgressDialog();
						clearflag();
						messageHandler.sendEmptyMessage(15);
						return;
					}
					lastPriceTable = (Hashtable<String, String>) parsedData.tp;
					messageHandler.sendEmptyMessage(10);
					break;
				case "W3007":
					final String _tpChkCode3 = parsedData.checkCode;
					if (!TextUtils.isEmpty(_tpChkCode3) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !_tpChkCode3.equals(accInfo.ServerCHKCODE)) {
						accInfo.ServerCHKCODE = "";
						// The in-progress flag must be cleared on every W3007 exit path, or
						// TPQuery3007 will not send again.
						loanQueryInProgress = false;
						stopProgressDialog();
						clearflag();
						messageHandler.sendEmptyMessage(15);
						return;
					}
					loanQueryInProgress = false;
					alertEnabled = !TextUtils.isEmpty((String) ((Hashtable<String, String>) parsedData.tp).get("ALERT"));
					// With 3007 type 3 and the sell day-trade box checked, the reply goes to
					// dayTradeLoanInfo and message 8; otherwise it goes to loanInfo.
					if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
						dayTradeLoanInfo = (Hashtable<String, String>) parsedData.tp;
						messageHandler.sendEmptyMessage(8);
					} else {
						loanInfo = (Hashtable<String, String>) parsedData.tp;
						if (accInfo.isEstimateCost) {
							double finance = 0.0;
							double bearish = 0.0;
							if (loanInfo.get("FINANCE") != null && !loanInfo.get("FINANCE").equals("")) {
								finance = Double.parseDouble(loanInfo.get("FINANCE"));
							}
							if (loanInfo.get("BEARISH") != null && !loanInfo.get("BEARISH").equals("")) {
								bearish = Double.parseDouble(loanInfo.get("BEARISH"));
							}
							boolean isFinanceStop = false;
							if (loanInfo.get("STOP_FINANCE") != null) {
								if (loanInfo.get("STOP_FINANCE").contains("Y")) {
									isFinanceStop = true;
								}
							}

							// 融券停止
							boolean isBearishStop = false;
							if (loanInfo.get("STOP_BEARISH") != null) {
								if (loanInfo.get("STOP_BEARISH").contains("Y")) {
									isBearishStop = true;
								}
							}

							boolean isSimple = false;
							if (loanInfo.get("SIMPLE") != null) {
								if (loanInfo.get("SIMPLE").contains("查無資券")) {
									isSimple = true;
								}
							}
						}

						// The odd-lot-limit flag is one-shot: it routes a single reply to message
						// 4 and is then reset.
						if (isOddLotLimit) {
							isOddLotLimit = false;
							messageHandler.sendEmptyMessage(4);
						} else {

							messageHandler.sendEmptyMessage(1);// 融資融券資訊
						}
					}

					break;
				default:
					System.out.print("so Trade TPData.funcID : " + parsedData.funcID);
					break;
			}
			stopProgressDialog();
		} else {

			if (data.message != null && data.message.length() > 0) {
				showAlert(data.message);
			}
			loanQueryInProgress = false;
			stopProgressDialog();
			clearflag();
		}
	}

	@Override
	public void callbackTimeout() {
		clearflag();
		loanQueryInProgress = false;
		stopProgressDialog();
		showAlert("伺服器回應逾時,請重新確認您設定的股票。");
	}

	protected void changeLoanData() {
		changeLoanData(false);
	}

	/**
	 * 表態是否為外幣
	 */
	protected void checkCurr() {
		TextView tv = (TextView) orderView.findViewById(R.id.tv_curr);
		if (tv == null) return;
		// Bit 0x400 of the status marks a foreign-currency item; the text "null" is checked before
		// parsing so it is not passed to parseLong.
		if (!TextUtils.isEmpty(stockItem.oddIntraProductStatus) && !TextUtils.equals("null", stockItem.oddIntraProductStatus) &&
				(Long.parseLong(stockItem.oddIntraProductStatus) & 0x400L) > 0) {
			String code = stockItem.currencyCode;
			String name = stockItem.currencyName;
			// With a null code or name the label keeps its current state and currFlag is not
			// changed.
			if (code == null || name == null) return;
			if (!code.equals("") && !name.equals("")) { //用外幣
				tv.setVisibility(View.VISIBLE);
				tv.setText("(" + name + ")");
				tv.setTag(code);
				currFlag = true;
			}
		} else if (tv.getVisibility() == View.VISIBLE) {
			tv.setVisibility(View.GONE);
			currFlag = false;
		}
	}

	/**
	 * 券商為CAP或有首檔ETF限制時，檢查ETF商品
	 */
	protected void checkETFItem(boolean isStop) {
		// The check runs for the CAP product ID or when the first-ETF limit is on; isStop is not
		// used.
		if (stockItem != null && (accInfo.getTPProdID().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
			CheckFirstETF();
		}
	}
}
