package com.drateto.trade.order;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import java.util.Hashtable;

/**
 * 股票
 */

public class SoTrade extends BaseTrade implements ICallback {

	/**
	 * 股票設定檔
	 * */
	private SO_Setup so;

	/**
	 * Holds the DLG prompt lines from a W1001 reply that asks for a second answer; set just before
	 * message 3 is posted.
	 */
	private String[] DLG; // OrderBoxV2
	/**
	 * Set only by the query button so the next W3007 reply posts message 4 instead of 1; cleared
	 * as soon as that reply is used.
	 */
	private boolean isDialogLoan = false;
	private boolean isSY = false;
	private Hashtable<String, String> loanData, loanData_fstSell;
	private Hashtable<String, String> TradeWarningTable;
	private Handler stk_handler;
	private RadioGroup SO_SRG_TRADETYPE;// 類型：現股、融資、融券、借券賣出
	private ImageView BTN_QuerySM;
	private boolean isEmergingStock;//是否興櫃股票
	
	private String[] PNUM = null;
	private boolean SFBA = false;
	private CheckBox cb_fstsell;
	private boolean tradeWarningFlag = false;
	@Override
	protected void onAfterSend() {
		stk_handler.sendEmptyMessage(6);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callback(TelegramData rev) {
		// Both codes must be zero to parse the reply; any other value shows the network message,
		// if there is one, and re-enables the confirm button.
		if ((rev.peterCode == 0) && (rev.gatewayCode == 0)) {
			TPParse parser = new TPParse();
			TPTelegramData tpData = parser.parseTelegram(activity, rev);
			// A W3007, W4001 or WARN reply whose check code differs from the stored server code is
			// thrown away. The stored code is cleared first, so only the first mismatch is caught
			// until a new code is stored.
			if ((tpData.funcID.equals("W3007")
					|| tpData.funcID.equals("W4001") || tpData.funcID
					.equals("WARN"))
					&& !TextUtils.isEmpty(tpData.checkCode)
					&& !TextUtils.isEmpty(accInfo.ServerCHKCODE)
					&& !tpData.checkCode.equals(accInfo.ServerCHKCODE)) {
				accInfo.ServerCHKCODE = "";// 清除檢查碼
				stopProgressDialog();
				clearflag();
				stk_handler.sendEmptyMessage(17);
				return;
			}
			if (tpData.funcID.equals("GETSTK")) {
				// The parser result replaces this instance at once. The list must hold at least
				// one item, or get(0) throws.
				stockItem = new STKItem();
				stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
						CommonUtility.copyByteArray(rev.content)).list.get(0);
				if (stockItem != null) {
					if (stockItem.alarmProductExplain != null
							&& !stockItem.alarmProductExplain.equals("")) {// 商品注意事項
						showAlert(stockItem.alarmProductExplain);
					}
				}
				if (stockItem != null && stockItem.error != null
						&& !stockItem.error.equals("")) {
					showAlert(stockItem.error);
				} else if (stockItem.marketType == null
						|| stockItem.type == null
						|| stockItem.type.equals("ZZ")) {
					showAlert(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
				} else if (stockItem != null) {
					isEmergingStock = isRTYPE();
					stk_handler.sendEmptyMessage(2);
					if (!isEmergingStock
							&& (SO_SRG_TRADETYPE.getCheckedRadioButtonId() == R.id.RB_PayLoan || SO_SRG_TRADETYPE
									.getCheckedRadioButtonId() == R.id.RB_PayTicket)) {// 融資融券
						doLoanAction();
					}
					stopProgressDialog();
				}
				// Emerging stocks skip the stock message, which runs after the quote is shown
				// through message 2.
				if(!isEmergingStock&&show_stock_msg())
				stk_handler.sendEmptyMessage(12);
				// The warning flag is on only when the LST4001 table exists and has this market
				// type as a key.
				tradeWarningFlag  = (TPParameters.getInstance().getLST4001() == null||!TPParameters
						.getInstance().getLST4001()
						.containsKey(stockItem.marketType))?false:true;
				if (tradeConfigProperties.containsKey("GET_STOCK_WARNING")&&
						tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
				    String msgSendStr = TPTelegram.getWARN(userGroup.getMapUserInfo(), stockItem.code, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), tpProdId);
				    PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), msgSendStr, this);
				} 
				// 填入項目與價位
				priceInput.setTextColor(Color.WHITE);
				// Tag M1 marks the price as filled in by code, the same tag doData sets for a
				// passed-in price.
				priceInput.setTag("M1");
			} else if (tpData.funcID.equals("W3007")) {// 融資
				// Type 3 with day-trade sell checked stores its reply apart in loanData_fstSell,
				// so it never overwrites the normal loan data.
				if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {//當沖
					loanData_fstSell = (Hashtable) tpData.tp;
					stk_handler.sendEmptyMessage(8);//當沖查詢
				} else {
					loanData = (Hashtable) tpData.tp;
					if (isDialogLoan) {
						isDialogLoan = false;
						stk_handler.sendEmptyMessage(4);
					} else {
						stk_handler.sendEmptyMessage(1);
					}
				}
			} else if (tpData.funcID.equals("W4001")) {
				TradeWarningTable = (Hashtable<String, String>) tpData.tp;
				stk_handler.sendEmptyMessage(10);
			}else if (tpData.funcID.equals("WARN")) {
				TradeWarningTable = (Hashtable<String, String>) tpData.tp;
				stk_handler.sendEmptyMessage(14);
			}  else if (tpData.funcID.equals("W1001")) {
				// The branch order matters. A push message is sent only when push is on and CODE
				// is "0". A MSG reply comes before a DLG prompt, and a reply with neither counts
				// as a plain success.
				AccountsObject buyData = (AccountsObject) tpData.tp;
				// 如果有發送推播的變數並且該筆委託已成功,則發送推播
				if (accInfo.isACTIVE_POP_MSG()
						&& "0".equals(buyData.getCODE())) {
					sendActiveMsg(buyData);
					// 清空下單資料並且回到首頁
					if (clearDataAfterOrder()) {
						stk_handler.sendEmptyMessage(6);
					} else {
						clearflag();
					}
				} else if (buyData.getMSG() != null) {// 成功回應詢問是否轉入預約單
					// 把預約單的回應字訊息取出加入到詢問是否轉入預約單的字串最底部讓user知道這筆預約九是否掛單成功
					if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
						stk_handler.sendMessage(stk_handler.obtainMessage(
								5, buyData.getMSG()));
					} else {
						showOrderSuccessMessage(buyData, true);
						finishOrder();
					}
				} else if (buyData.getDLG() != null) {// 二次回應 //OrderBoxV2
					DLG = buyData.getDLG();
					stk_handler.sendMessage(stk_handler.obtainMessage(
							3, buyData));
				} else {
					showOrderSuccessMessage(buyData, false);
					finishOrder();
				}
				// Day-trade mode ends after any W1001 reply, so the next order is a normal one.
				isSY = false;
			}
			// The progress dialog is closed here for every parsed reply, even if a branch above
			// already closed it.
			stopProgressDialog();
		} else {
			if (rev.message != null && rev.message.length() > 0) {
				showAlert(rev.message);
			}
			stopProgressDialog();
			clearflag();
		}
	}

	protected void finishOrder() {
		if (clearDataAfterOrder()) {
			stk_handler.sendEmptyMessage(6);
		} else {
			clearflag();
		}
	}

	@Override
	protected void displayOrHideSellDayTradeCheckBox() {
		if (stockItem != null) {
			if(stockItem.productStatus!=null){
				// The product status is read as a decimal number, and bit 0x0200 must be set. A
				// status that is not a number throws NumberFormatException. The account must also
				// allow first sell.
				if (cb_fstsell!=null&&
						((Long.parseLong(stockItem.productStatus, 10) & 0x0200) > 0
							&&(accInfo.getFirstSellFlag()&&ACCCanFistSell()))) {
						if (isSellDayTradeCheckBoxVisible()) {
							setSellDayTradeCheckVisible(true);
							}
						else {
							setSellDayTradeCheckVisible(false);
						}
					} else {
						setSellDayTradeCheckVisible(false);
					}
				return;
			}
	
		}
		setSellDayTradeCheckVisible(false);
	}

	@Override
	protected void clearflag() {
		super.clearflag();
		// The button is touched on the UI thread because this runs from network callbacks.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!confirmButton.isEnabled()) {
					confirmButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void callbackTimeout() {
		stopProgressDialog();
		showAlert("伺服器回應逾時,請重新確認您設定的股票。");
	}

	@Override
	public BaseTrade.PageOrderType getPageOrderType() {
		return PageOrderType.Stock;
	}

	@Override
	public View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.so_order, container, false);
	}

	@Override
	public void doBackFunction() {
		super.doBackFunction();
		PublishTelegram.getInstance().deregister("P");
	}

	@Override
	public void doConfirm() {
		// The sending flag blocks a second submit. Each check that fails must reset it, or confirm
		// stays blocked.
		if (stockItem != null && !sending) {
			sending = true;
			if (!validateOrder(true)) {
				sending = false;
				return;
			}
			// 檢查CACODE
			if (!checkCACODE()) {
				sending = false;
				return;
			}

			tradeInfo = buildTradeInfo(orderView);
			if (!checkDayTrade()) {
				sending = false;
				return;
			}
			createConfirmView(tradeInfo);
			if (orderSetupEnabled) {
				// When the confirm status is set, the dialog comes first; otherwise the password
				// status picks the path: 1 sends, 2 asks, 3 depends on a static flag.
				if (orderBox.getComfirmStatu())
					ComfirmDialog();
				else {
					if (!confirming) {
						confirming = true;
						ACCInfo.getInstance();
						// 依下單密碼狀態值決定直接送單或輸入密碼
						if (orderBox != null
								&& orderBox.isEnable(14)) {
							if (orderBox.getOrderPasswordStatus().equals(
									"1"))
								SendOrder();
							else if (orderBox.getOrderPasswordStatus().equals(
									"2"))
								ORDER_PASSWORD_Dialog();
							else if (orderBox.getOrderPasswordStatus().equals(
									"3")) {
								if (OrderBoxV2.isORDER_PASSWORD_STATUS_one)
									ORDER_PASSWORD_Dialog();
								else
									SendOrder();
							}
						} else {
							// TPWD 1 uses the saved password once the hide-dialog key exists, so
							// only the first login asks for it.
							if (TPParameters.getInstance().getTPWD() == 1) {
								String hideDialogTimeKey = TPUtil.getSQLiteKey(
										"HideTradeDialog", userGroup
												.getMapUserInfo().getID());
								if (DB_Utility.getPreference(activity,
										hideDialogTimeKey) != null) {// 非第一次登入,直接讀資料庫
									byte[] bTPPW = DB_Utility
											.getPreference(
													activity,
													TPUtil.getSQLiteKey(
															"TWPD",
															userGroup
																	.getMapUserInfo()
																	.getID()));
									tradeInfo.setTPpwd(IOUtility
											.readString(bTPPW));
									SendOrder();
								} else {
									TPPWD_Dialog();
								}
							} else if (TPParameters.getInstance().getCAPWD() == 0) {
								SendOrder();
							} else {
								// 檢核CAPW是否有正確設定
								if (!tradeUtility.isCheckCAPW()
										|| userInfo.getCAPWD().equals("")) {
									CAPWD_Dialog();
								} else {
									SendOrder();
								}
							}
						}
					}
				}
			} else {
				ComfirmDialog();
			}
		} else {
			if (stockItem == null)
				showAlert("請輸入股票代碼");
			else
				showAlert(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
		}
	}

	public void doData() {
		if (spareNames != null) {
			// Element 1 is a share count and element 2 the lot size. If the count holds at least
			// one lot, integer division gives whole lots, so 2500 with 1000 gives 2. A smaller
			// count switches to shares as is.
			if (spareNames[1].equals("") == false
					&& spareNames[2].equals("") == false) {// 零股
				if (Integer.parseInt(spareNames[1]) >= Integer
						.parseInt(spareNames[2])) {
					quantityInput.setText(String.valueOf(Integer
							.parseInt(spareNames[1])
							/ Integer.parseInt(spareNames[2])));
				} else {
					((RadioButton) orderView.findViewById(R.id.RB_Share))
							.setChecked(true);
					quantityInput.setText(spareNames[1]);
				}
				// Cleared so the quantity is used only once, on the first call.
				spareNames[1] = "";
			} else if (spareNames[1].equals("") == false
					&& spareNames[2].equals("") == true) {
				quantityInput.setText(spareNames[1]);
			} else if (spareNames[1].equals("") == true) {
				if (orderSetupEnabled)
					quantityInput.setText(orderBox.getStockDefaultVol());
				else
					quantityInput.setText("1");
			}

			if (isSY) {// 當沖交易
				((TextView) orderView.findViewById(R.id.tv_function_title))
						.setText("當沖交易");
				((RadioButton) orderView.findViewById(R.id.RB_Share))
						.setEnabled(false);
				((ImageView) orderView.findViewById(R.id.But_Change))
						.setEnabled(false);
			}
			// 交易類別(CASH,LOAN,TICKET)
			if (spareNames.length > 3 && spareNames[3] != null && !isEmergingStock) {//興櫃
				if (spareNames[3].equals("C")) {
					((RadioButton) orderView.findViewById(R.id.RB_PayAll))
							.setChecked(true);
				} else if (spareNames[3].equals("D")) {
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
							.setChecked(true);
				} else if (spareNames[3].equals("G")) {
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
							.setChecked(true);
				} else {
					if (orderSetupEnabled) {
						if (orderBox.getStockDefaultKind().equals("1"))
							((RadioButton) orderView
									.findViewById(R.id.RB_PayAll))
									.setChecked(true);
						else if (orderBox.getStockDefaultKind().equals("2"))
							((RadioButton) orderView
									.findViewById(R.id.RB_PayLoan))
									.setChecked(true);
						else if (orderBox.getStockDefaultKind().equals("3"))
							((RadioButton) orderView
									.findViewById(R.id.RB_PayTicket))
									.setChecked(true);
					} else {
						SO_SRG_TRADETYPE.clearCheck();
					}
				}
				if (isSY) {// 當沖交易(僅顯示現股交易)
					((RadioButton) orderView.findViewById(R.id.RB_PayAll))
							.setEnabled(false);
					if (spareNames[3].equals("D")) {// 融資
						((RadioButton) orderView.findViewById(R.id.RB_PayTicket))
								.setEnabled(false);
					} else if (spareNames[3].equals("G")) {// 融券
						((RadioButton) orderView.findViewById(R.id.RB_PayLoan))
								.setEnabled(false);
					}
				}
			} else if (!isEmergingStock)
				SO_SRG_TRADETYPE.clearCheck();

			// This runs again after the block above and checks the group directly. Any code other
			// than C or D, including unknown ones, picks short sale. It needs a non-null element
			// 3, or equals throws.
			if (spareNames.length > 3 && !spareNames[3].equals("")) {
				if (spareNames[3].equals("C")) {
					SO_SRG_TRADETYPE.check(R.id.RB_PayAll);
				} else if (spareNames[3].equals("D")) {
					SO_SRG_TRADETYPE.check(R.id.RB_PayLoan);
				} else {
					SO_SRG_TRADETYPE.check(R.id.RB_PayTicket);
				}
			}

			if (spareNames.length > 4 && spareNames[4] != null) {

				if (spareNames[4].equals("B")) {
					((RadioButton) orderView.findViewById(R.id.s_rb_buy))
							.setChecked(true);
				} else if (spareNames[4].equals("S")) {
					((RadioButton) orderView.findViewById(R.id.s_rb_sell))
							.setChecked(true);
				} else {
					SetupDefBS("0");
				}

				if (isSY) {// 當沖交易(僅顯示現股交易)
					if (spareNames[4].equals("B")) {// 買進
						((RadioButton) orderView.findViewById(R.id.s_rb_sell))
								.setEnabled(false);
					} else if (spareNames[4].equals("S")) {// 賣出
						((RadioButton) orderView.findViewById(R.id.s_rb_buy))
								.setEnabled(false);
					}
				}

				spareNames[4] = null;
			} else {
				((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
						.clearCheck();
			}

			if (spareNames.length > 5) {
				// A price longer than 10 characters with PNUM on is treated as PNUM parts. Every
				// element from index 5 on is copied, so with 8 elements PNUM gets 3.
				if (!accInfo.isPNUM()
						|| spareNames[5].length() <= 10) {
					if (spareNames[5].equals("") == false) {
						priceInput.setText(spareNames[5]);
						priceInput.setTag("M1");
						spareNames[5] = "";
					}
				} else {// 拆成各別的PNUM
					PNUM = new String[spareNames.length - 5];
					for (int i = 5; i < spareNames.length; i++) {
						PNUM[i - 5] = spareNames[i];
					}
				}
			}
		}
	}

	protected void setupQuerySmButton(View orderV) {
		// 查詢融資融券按鈕
		BTN_QuerySM = (ImageView) orderV.findViewById(R.id.IV_QuerySM);
		if (needStockMsgCheck()) {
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
	 * 取委託價金
	 * 
	 * @return String
	 */
	public String getCostPrice() {
		double costPrice = 0;
		View view = orderView;
		// The codes #1, #3, #5 and #9 stand for the limit-down, flat, reference and limit-up
		// prices. Flat falls back to yClose when there is no deal yet, shown as "0" or empty.
		if (tradeInfo.getPrice().equals("#1")) { // 跌停
			costPrice = Double.parseDouble(stockItem.downPrice);
		} else if (tradeInfo.getPrice().equals("#3")) { // 平盤
			if (stockItem.deal.equals("0") || stockItem.deal.equals("")) {
				costPrice = Double.parseDouble(stockItem.yClose);
			} else {
				costPrice = Double.parseDouble(stockItem.deal);
			}
		} else if (tradeInfo.getPrice().equals("#5")) { // 參考價
			costPrice = Double.parseDouble(stockItem.yClose);
		} else if (tradeInfo.getPrice().equals("#9")) { // 漲停
			costPrice = Double.parseDouble(stockItem.upPrice);
		} else
			costPrice = Double.parseDouble(tradeInfo.getPrice());

		int amount;
		// In lot mode, the price is multiplied by the lot count and then by the unit size. For
		// example, 50 x 2 lots x 1000 gives 100000. In share mode, it is price x shares. The cast
		// to int drops any fraction.
		if (!((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
			costPrice = costPrice * Integer.parseInt(tradeInfo.getVol());
			amount = Integer.parseInt(stockItem.unit);
		} else {
			amount = Integer.parseInt(tradeInfo.getVol());
		}
		costPrice = costPrice * amount;
		// 轉成字串
		return String.valueOf((int) costPrice);
	}

	@Override
	protected void onAccountChanged() {
		((TextView) orderView.findViewById(R.id.TV_PriceDeal)).setText("");
		((TextView) orderView.findViewById(R.id.TV_PriceBuy)).setText("");
		((TextView) orderView.findViewById(R.id.TV_PriceSell)).setText("");
		((TextView) orderView.findViewById(R.id.tv_buy_vol)).setText("--");
		((TextView) orderView.findViewById(R.id.tv_sell_vol)).setText("--");
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 returns new order data that doData reads on its next run.
		if (requestCode == 100) {
			if (data != null) {
				spareNames = data.getStringArrayExtra("sodata");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		so = SO_Setup.getInstance();
		so.setPID(CommonInfo.prodID);
		so.init();
		userInfo = loadAccountInfo(defaultVisible, 0);
		Bundle bd = getArguments();
		if (bd != null) {

			// SODATA takes priority over SYDATA. Only SYDATA turns on day-trade mode.
			if ((spareNames = bd.getStringArray("SODATA")) != null) {
				spareFlag0 = true;
			} else if ((spareNames = bd.getStringArray("SYDATA")) != null) {
				isSY = true;
			}

		}
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		if (savedInstanceState == null) {
			spareText4 = "";
		} else {
			spareText4 = savedInstanceState.getString("IDCODE");
		}
	}
	
	public void getStkData(String str) {
		setLoanInfoText(null);
		// The old loan data and SFBA are cleared before each new stock, so a late reply cannot mix
		// with the new stock.
		loanData = null;
		loanData_fstSell = null;
		SFBA = false;
		showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		unsetValue = PublishTelegram.getInstance().send("S",
				FunctionTelegram.getInstance().getSTKFull(str), this);
		// The code is saved after the send so it can be restored as IDCODE.
		spareText4 = str;
	}
	
	public void loadPriceScaleFile() {
		String content = loadFileByAssets(activity, "PriceScaleStock.txt");
		if (content != null) {
			addTickInfo(content, "01");
		}
	}
}
