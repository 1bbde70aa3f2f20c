package com.drateto.trade.order;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Hashtable;

/**
 * Order ticket for this trade screen; sends orders through BaseTrade and receives network replies
 * as an ICallback.
 */
public class SoTrade extends BaseTrade implements ICallback 
{
	private Button BTN_GetPrice;
	private String PriceStatus;
	private TextView TV_Loan;
	private SO_Setup so;
	private boolean isSellDayTrade = false;
	private boolean isSY = false;
	boolean hasPriceStatus;

	/**
	 * 檢查股票代碼的資料
	 */
	@Override
	public void CheckStockData(String s){
		if(userInfo == null){
			showAlertMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}
		if(s.equals("")){
			showAlertMessage(ACCInfo.getMessage("O_STKID_W"));
			return;
		}
		final String StockID = s;
		getStkData(StockID);
	}

	@Override
	public void SendOrder() {

		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);
		// Y operation type is applied before signing, so the signed raw data includes it.
		if (isSY)
			tradeInfo.setOPTYPE("Y");

		/* 數位簽章 */
		RunSignData();
		
		// An empty password aborts the send after signing has already run, and resets the flags
		// and the progress dialog.
		if(!userInfo.getPWD().equals("")){
			// 如果密碼存在
			SendTPCommand();
		}else {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			stopProgressDialog();
		}
	}

private void setupLoanInfoTextOnClickListener(
			final Hashtable<String, String> LoanData, final boolean ST) {
		// The loan text becomes clickable only when HTML detail is available.
		if (LoanData.get("HTML") != null && !LoanData.get("HTML").equals("")) {
			((TextView) orderView.findViewById(R.id.TV_Loan)).setOnClickListener( new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							queryLoanData(ST);
						}
					});
		}
	}

	@Override
	public void RunSignData() {		
		// 券商客製化簽章
		if (customizationRawDataAndSignCA()) {
			return;
		} else {
			boolean needCA = userInfo.getSelectSCUserDetailInfo().isNeedCA();
			boolean isSignFlag = accInfo.isSIGNFLAG();	
		
			// Sign when the broker flag is on; otherwise sign only if the selected account needs a
			// certificate.
			if(isSignFlag ? true : needCA) { // 線上簽章(數位簽章)
				if (TPParameters.getInstance().getRAWSO() != null) {// 使用 client
																	// http request
																	// server
																	// 組 RawData
																	// 、 CA
					String rawdata = buildRawData(0, TPParameters.getInstance().getRAWSO());
					
				    Base64 b = new Base64();
					
					tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
							tpProdId, userInfo.getID()));
					tradeInfo.setCACN(CertificateUtility.getCN( activity,
							tpProdId, userInfo.getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
							userInfo.getID()));

					// When CAZERO is set, a NUL character is appended to the raw data before it is
					// signed.
					if(TPParameters.getInstance().getCAZERO() != 0){
						rawdata+=(char)0;
					}
					rawdata = TradeHelper.setupRawDataFromString(tradeInfo, rawdata);
					FS_DB_Utility
							.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
					try {
						String sign = CertificateUtility.signIn(activity, tpProdId,
								userInfo.getID(), rawdata ,(tpParameters.getP7() == 1));
						tradeInfo.setSignCA(sign);
					} catch (Exception e) {
						isFoundCA = false;
					}
						
				} else {// 當 client http request server回來時 ,client 組參數進RawData
						// 、CA
					
					RawDataObj rawDataObj = new RawDataObj();

					rawDataObj.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE());
					rawDataObj.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
					rawDataObj.setAccount_PW(userInfo.getPWD());
					rawDataObj.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
					rawDataObj.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
					rawDataObj.setAccount_ID(userInfo.getID());
					rawDataObj.setMarket(tradeInfo.getMT());
					rawDataObj.setStock_action(1);
					rawDataObj.setStock_id(tradeInfo.getStockID());
					// Maps buy to 'A' and anything else to 'B'. For the trade type, SFBA 'Y' takes
					// priority over the C and D types, and any other type is '#'.
					rawDataObj.setStock_bs(tradeInfo.getBS().equals("B") ? 'A'
							: 'B');
					rawDataObj
							.setStock_tradetype(tradeInfo.getSFBA().equals("Y") ? '$'
									: (tradeInfo.getType().equals("C") ? '!'
											: (tradeInfo.getType().equals("D") ? '"'
													: '#')));
					rawDataObj
							.setStock_market(tradeInfo.getMarket().equals("0") ? "S_MARKET_NORMAL"
									: (tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE"
											: "S_MARKET_AFTER"));
					rawDataObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddhhmmss"));
					rawDataObj.setAccount_ip(userInfo.getIP());
					rawDataObj.setstock_unit(String.valueOf(stockItem.unit));

					String prType = ((EditText) orderView.findViewById(R.id.ET_Price))
							.getTag().toString();

					// The tag on the price field holds the price type: M1 means a typed price, and
					// the # flags are sent with a price of "0". An unknown flag leaves the price
					// type unset.
					if (prType.equals("M1")) {
						rawDataObj.setStock_pricetype('4');
						rawDataObj.setStock_pricce(((EditText) orderView
								.findViewById(R.id.ET_Price)).getText()
								.toString().trim());
					} else {
						if (prType.equals("#1")) {
							rawDataObj.setStock_pricetype('3');
						} else if (prType.equals("#3")) {
							rawDataObj.setStock_pricetype('5');
						} else if (prType.equals("#5")) {
							rawDataObj.setStock_pricetype('2');
						} else if (prType.equals("#9")) {
							rawDataObj.setStock_pricetype('1');
						}

						rawDataObj.setStock_pricce("0");
					}

					// Odd-lot (share) market volume is already in shares; other markets multiply
					// lots by the unit size. MLS always sends the raw volume.
					if (rawDataObj.getStock_market().equals("S_MARKET_SHARE")) {
						rawDataObj.setStock_ordersum(Integer
								.parseInt(tradeInfo.getVol()));
					} else {
						rawDataObj.setStock_ordersum(Integer
								.parseInt(tradeInfo.getVol())
								* Integer.parseInt(stockItem.unit));
					}
					
					if (tpProdId.equals("MLS")) {
						rawDataObj.setStock_ordersum(Integer
								.parseInt(tradeInfo.getVol()));
					}

					rawDataObj.setAccount_ENumber(userInfo
							.getSelectSCUserDetailInfo().getENumber());
					// The raw data object is passed through a static field, so it must be set
					// before getRawData is called.
					RawDataExceptions.raw_data = rawDataObj;
					
					String[] setRawData = RawDataExceptions.getRawData(
							getContext(), tpProdId, "1", CommonUtility.getMargin());
					Base64 b = new Base64();
					// DCN looks up the certificate by the TP unique ID, with MD5 turned off, and
					// signs setRawData[0] without the P7 option.
					if (tpProdId.equals("DCN")) {
						TPParameters.getInstance().setMD5(0);
						tradeInfo.setCertID(CertificateUtility.getCN(
								activity, tpProdId,
								accInfo.getTPUniqueID()));
						tradeInfo.setCASN(CertificateUtility.getCertSerial(
								activity, tpProdId,
								accInfo.getTPUniqueID()));

						tradeInfo.setRawData(b.encode(IOUtility.readBytes(setRawData[1])));

						FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
								userInfo.getID());
						try {
							String sign = CertificateUtility.signIn(activity,
									tpProdId, userInfo.getID(), setRawData[0] );
							tradeInfo.setSignCA(sign);
						} catch (Exception e) {
							isFoundCA = false;
						}
					} else {
						tradeInfo.setCertID(CertificateUtility.getCertSerial( activity,
								tpProdId, userInfo.getID()));
						tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
						tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));

						setRawData[0] = TradeHelper.setupRawData(tradeInfo, setRawData);
						
						FS_DB_Utility
								.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
						try {
							String sign = CertificateUtility.signIn(activity,
									tpProdId, userInfo.getID(), setRawData[0],
									(tpParameters.getP7() == 1));
							tradeInfo.setSignCA(sign);
						} catch (Exception e) {
							e.printStackTrace();
							isFoundCA = false;
						}
					}
				}
	
			} else {
				// With no signing needed, the raw data is still built and attached when a RAWSO
				// template exists.
				if (TPParameters.getInstance().getRAWSO() != null) {
					
					String rawdata = buildRawData(0, TPParameters.getInstance().getRAWSO());
					tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawdata));
				}
			}
		}
	}

	@Override
	public void SetupPrePrice() {

		String price = priceInput.getText().toString();
		if(stockItem != null){
			// Label prices are resolved from quote data; the fixed price falls back to yesterday's
			// close when there is no deal price. Any other text switches the button to current
			// price with the M1 tag.
			if(price.equals("定價")){
				price = stockItem.deal;
				if(stockItem.deal.equals("0") || stockItem.deal.equals(""))
					price = stockItem.yClose;
			}else if(price.equals("平盤價")){
				price = stockItem.yClose;
			}else if(price.equals("漲停價")){
				price = stockItem.upPrice;
			}else if(price.equals("跌停價")){
				price = stockItem.downPrice;
			}else{
				BTN_GetPrice.setText("現價");
				priceInput.setTag("M1");
			}
		}
		
		if (!TextUtils.isEmpty(price)) {
			// When yesterday's close equals the lower limit, the seek bar is pinned to its start.
			if(stockItem != null && price.equals(stockItem.yClose) && price.equals(stockItem.downPrice)){
				priceSeekBar.setSeerBarProgress(0);
			}else{
				priceSeekBar.SetPrice_to_Progress(price);
			}
		}
	}

	private void showLoanInfo(Hashtable<String, String> LoanHash, boolean ST, String TV_Loan_Str) {
		if(!TextUtils.isEmpty(TV_Loan_Str))
			setLoanInfoText(TV_Loan_Str);
		else
			setLoanInfoText(LoanHash.get("SIMPLE"));
		setupLoanInfoTextOnClickListener(LoanHash, ST);
	}

	/**
	 * 根據後台配置顯示"確認"交易結果訊息
	 * @param result	查詢成功回應的 AccountsObject
	 */
	private void showOrderSuccessMessage(final AccountsObject result,final boolean isShowConfirm) {
		// A broker-side active pop-up replaces the local alert.
		if(accInfo.isACTIVE_POP_MSG()){
			sendActiveMsg(result);
		}else{
			if(isShowConfirm)
				showAlertMessage(result.getMSG());
			else
				showAlertMessage(ACCInfo.getMessage("O_DONE"));
		}
	}

	/**
	 * 前5檔漲跌幅提醒
	 */
	private void showUpDownMessage() {
		if(CheckFirstETF()){
			ACCInfo accInfo = ACCInfo.getInstance();
			String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
			DialogUtility.showSimpleAlertDialog(activity, msg).show();
		}
	}

	private boolean show_stock_msg() {
		boolean Show_msg = false, Show_flag = false;

		if (tpLibAdapter.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG")) {
			Show_msg = ((String[]) tpLibAdapter.TLHelper
					.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y");

		}

		if ((tpParameters.getTrade3007() != 0)
				&& (tpParameters.getType3007() == 2))
			Show_flag = true;

		// Shows the stock message if the finance item says Y, or if trade 3007 is enabled with
		// type 2.
		if ((Show_flag || Show_msg))
			return true;
		else
			return false;

	}

	/**
	 * Maps a flag price to a concrete price: #9 gives the upper limit, #1 the lower limit, and #3
	 * or #5 yesterday's close. Anything else, an empty string, or no stock data is returned
	 * unchanged.
	 */
	private String transferFlagPrice(String flagPrice) {
		if (stockItem == null) {
			return flagPrice;
		}

		if (flagPrice.equals("")) {
			return flagPrice;
		}

		if (!(flagPrice.equals("#9") || flagPrice.equals("#1")
				|| flagPrice.equals("#3") || flagPrice.equals("#5"))) {
			return flagPrice;
		}

		String price = "";
		if (flagPrice.equals("#9")) {
			price = stockItem.upPrice;
		} else if (flagPrice.equals("#1")) {
			price = stockItem.downPrice;
		} else if (flagPrice.equals("#3") || flagPrice.equals("#5")) {
			price = stockItem.yClose;
		}

		return price;
	}
	
	private void setupETFConfirmMsg(TradeInfo tradeInfo, View view){
		// 9999 and 9995 are recognised only as an upper-limit prefix combined with a lower limit
		// of exactly 0.01. Special prices are the market or limit flags, not typed-in numbers.
		boolean isBuy = tradeInfo.getBS().trim().equals("B"),
		isPrice9999 = (stockItem.upPrice.startsWith("9999") && stockItem.downPrice.equals("0.01"))? true : false,
		isPrice9995 = (stockItem.upPrice.startsWith("9995") && stockItem.downPrice.equals("0.01"))? true : false,
		isFirstEtfLimit = CheckFirstETF(),
		isSpecialPrice = (tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#3") || tradeInfo.getPrice().equals("#5") || tradeInfo.getPrice().equals("#9")),
		isWarrant = TPUtil.checkWarrantProduct(stockItem.type);
		
		if(isFirstEtfLimit){							
			view.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
			String yClosePrice = stockItem.yClose;
			if(!TextUtils.isEmpty(yClosePrice)){
				if(isBuy){
					//買單時 當委託價格大於昨收價格的30% 時顯示警語
					double limitUpValue = 0.0;
					// Buy warning threshold: 130% of yesterday's close. With a close of 10.00 the
					// threshold is 13.00, and an order at 13.50 shows the warning.
					limitUpValue = Double.valueOf(yClosePrice)*1.3;
					// Flag prices (#1, #3, #5, #9) are turned into real prices first so they can
					// be compared numerically. A non-numeric price reaching here makes
					// Double.valueOf throw.
					if(  limitUpValue < Double.valueOf(transferFlagPrice(tradeInfo.getPrice()))){
						TextView tv = (TextView)view.findViewById(R.id.TV_Data2);
						tv.setTextColor(Color.RED);
						
						String priceLimitPercentMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
						//如果是 9999標記 則導入 券商後台震動閥值
						if(isPrice9999){
							priceLimitPercentMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
						}
						
						// Percent above the close, to 4 decimal places: (13.50 - 10.00) / 10.00 =
						// 0.3500, which is formatted below as 35.00%.
						String limitValue = MathUtility.div_down(
								MathUtility.sub(tradeInfo.getPrice().startsWith("#")? transferFlagPrice(tradeInfo.getPrice()) : tradeInfo.getPrice(), yClosePrice),
								yClosePrice , 4);
						// An empty result from the division is shown as 0%.
						if(TextUtils.isEmpty(limitValue))
							limitValue ="0";
						
						NumberFormat f = NumberFormat.getPercentInstance();
						f.setMinimumFractionDigits(2);
						priceLimitPercentMsg = priceLimitPercentMsg.replace("[0]", yClosePrice);
						priceLimitPercentMsg = priceLimitPercentMsg.replace("[1]", f.format(Double.parseDouble(limitValue)));
						tv.setText(priceLimitPercentMsg);
					}	
				}else{
					//賣單時 當委託價格小於價格的70% 時顯示警語
					double limitDownValue = 0.0;
					// Sell warning threshold: 70% of yesterday's close. With a close of 10.00, an
					// order below 7.00 triggers the warning, and the percentage shown is (close -
					// price) / close.
					limitDownValue = Double.valueOf(yClosePrice)*0.7;
					if(limitDownValue > Double.valueOf(transferFlagPrice(tradeInfo.getPrice()))){
						TextView tv = (TextView)view.findViewById(R.id.TV_Data2);
						tv.setTextColor(Color.RED);
						
						String priceLimitPercentMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
						//如果是 9999標記 則導入 券商後台震動閥值
						if(isPrice9999){
							priceLimitPercentMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");
						}
						String limitValue = MathUtility.div_down(
								MathUtility.sub(yClosePrice,
										tradeInfo.getPrice().startsWith("#")? transferFlagPrice(tradeInfo.getPrice()) : tradeInfo.getPrice()),
								yClosePrice , 4);
						if(TextUtils.isEmpty(limitValue))
							limitValue ="0";
						
						NumberFormat f = NumberFormat.getPercentInstance();
						f.setMinimumFractionDigits(2); 
						priceLimitPercentMsg = priceLimitPercentMsg.replace("[0]", yClosePrice);
						priceLimitPercentMsg = priceLimitPercentMsg.replace("[1]", f.format(Double.parseDouble(limitValue)));
						tv.setText(priceLimitPercentMsg);
					}
				}
			}
			
			// 9999 / 9995 標記時 顯示後台設定的 前5檔震動訊息
			if(accInfo.isFirst_ETF_limit && (isPrice9999 || isPrice9995)){
				String priceLimitMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
				TextView tv = (TextView)view.findViewById(R.id.TV_Data2);
				tv.setTextColor(Color.RED);
				if (accInfo.getTPProdID().toUpperCase().equals("CTY")){
					// Only the CTY product fills [0] with PriceStatus, and only when a price
					// status has been received; otherwise the text view keeps whatever it already
					// showed.
					if(hasPriceStatus){
						priceLimitMsg = priceLimitMsg.replace("[0]", PriceStatus);
						tv.setText(priceLimitMsg);
					}
				}
			}
		}else if((!isFirstEtfLimit && isPrice9999) || isWarrant){
			// Special flag prices cannot be parsed as floats, so the warrant percentage is skipped
			// for them and the line is hidden.
			if(!isSpecialPrice){
				view.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
				StringBuilder msg = new StringBuilder();
				com.drateto.securities.object.Properties properties = com.drateto.securities.object.Properties.getInstance();
				if(isWarrant && properties.showWarrantOrderAlert){
					// 權證漲跌幅提醒
					String yClose = stockItem.yClose;
					// A missing yesterday's close is treated as 0, and the percentage then divides
					// by zero.
					float Pyclose = TextUtils.isEmpty(yClose) ? 0: Float.parseFloat(stockItem.yClose);
					float price =Float.parseFloat(tradeInfo.getPrice());

					float wantPrice = Math.abs(price-Pyclose);
					wantPrice = MathUtility.div(wantPrice , Pyclose,6);

					// The percentage is rounded up to 2 decimals. For example, a price of 1.10
					// against a close of 1.00 gives 0.1, shown as 10.0.
					float percent = MathUtility.mul(new BigDecimal(wantPrice),  new BigDecimal(100), 2,
							RoundingMode.CEILING).floatValue();

					String Symbols ="";
					if(price > Pyclose)Symbols = "+";
					else if(price < Pyclose)Symbols = "-";
					msg.append(accInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", Symbols, String.valueOf(percent)));
					msg.append("\r\n");
				}
				String yClose = stockItem.yClose;
				String Run498Money = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
				boolean Is498Run = false;
				if (!TextUtils.isEmpty(Run498Money)) {
					// When the message key has no configured text, getMessage returns the key
					// itself, so the alert is treated as unset. It applies only to market type
					// "06".
					if (!Run498Money.equals("EMERGING_STOCK_LIMIT")) {
						if (stockItem.marketType.equals("06"))
							Is498Run = true;
					}
				}
				if (Is498Run) {
					msg.append(Run498Money);
				}
				if(msg.length() > 0){
					TextView tv = (TextView)view.findViewById(R.id.TV_Data2);
					tv.setTextColor(Color.RED);
					tv.setText(msg.toString());
				}
			}else{
				view.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
			}
		}else{
			view.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
		}
	}
	
	private void setupExtraMsg(TradeInfo tradeInfo, View view){
		boolean isBuy = tradeInfo.getBS().trim().equals("B");
		// An empty productStatus is read as 0, so no flag bits are set. This line reads stockItem
		// before the null check on the next line, so stockItem must be non-null here.
		long productStatus = !TextUtils.isEmpty(stockItem.productStatus) ? Long.parseLong(stockItem.productStatus) : 0;
		// Bit 10 of productStatus (1 << 0x0a = 1024) marks a foreign-currency stock; it only
		// counts when both the currency code and name are present. A productStatus of "1024" with
		// both set gives true.
		boolean isForeignStock = (stockItem != null &&
				((productStatus & (1 << 0x0a)) > 0 &&
				!TextUtils.isEmpty(stockItem.currencyCode)) &&
				!TextUtils.isEmpty(stockItem.currencyName));
		if(isBuy && isForeignStock){
			TextView tv = (TextView)view.findViewById(R.id.TV_Data3);
			tv.setVisibility(View.VISIBLE);
			StringBuffer msg = new StringBuffer();
			msg.append("--------------------\n");
			msg.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE",stockItem.currencyName));
			SpannableStringBuilder builder = new SpannableStringBuilder(msg.toString());
			ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
			ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
			// The first 20 characters are the dashed separator plus its newline, kept black; the
			// rest of the message is red. The separator must stay exactly 20 characters long or
			// the colour split moves.
			builder.setSpan(black, 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(color, 20, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			tv.setText(builder);
		}else if(accInfo.getFirstSellFlag() && isSellDayTrade){
			TextView tv = (TextView)view.findViewById(R.id.TV_Data3);
			if (tv!=null && accInfo.getFirstSellAlertFlag()) {
				tv.setVisibility(View.VISIBLE);
				StringBuffer msg = new StringBuffer();
				// In day-trade style no separator is added, so the whole text is coloured red
				// below instead of being split at 20.
				if (!so.isDayTradeStyle())
				msg.append("--------------------\n");
				msg.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
				SpannableStringBuilder builder = new SpannableStringBuilder(msg.toString());
				if (so.isDayTradeStyle()){
					ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
					builder.setSpan(color, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}else{
					ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
					ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
					builder.setSpan(black, 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					builder.setSpan(color, 20, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				tv.setText(builder);
			}
		}
	}

	private void setupCostPriceMsg(View view){
		if (accInfo.getCostPrice()) {
			if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.isChecked()
					&& !((RadioButton) orderView.findViewById(R.id.s_rb_sell))
							.isChecked()) {
				((TextView) view.findViewById(R.id.COST_PRICE))
						.setText("成本預估(不含費用):" + getCostPrice() + "元");
				((TextView) view.findViewById(R.id.COST_PRICE))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(R.id.COST_PRICE)).setText("");
				((TextView) view.findViewById(R.id.COST_PRICE))
						.setVisibility(View.GONE);
			}
		}
	}
}
