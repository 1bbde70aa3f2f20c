package com.drateto.trade.order;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.R;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoCheckBox;
import java.util.Hashtable;

public class SoTradeV3 extends BaseTrade implements ICallback, IStockEditText {
		private Hashtable<String, String> loanData;
		private ImageView BTN_QuerySM;
		private TextView TV_Loan;
		protected String[] confirmMessages;
		private StockEditText ET_ITEM_INPUT;
		protected boolean isLoanQueried = false;
		protected boolean isLimitUpClicked = false;
		protected boolean isBfsaOrder = false;
		private boolean isChangeTab = false;
		private boolean isEmergingStock;
		
		protected boolean isFirstSellChecked = false;
		protected boolean isFirstBuyNow = false;
		private SO_Setup so;
		public boolean isSY = false;
		private boolean isDialogLoan = false;
		private boolean isShowCurr = false;
		private Hashtable<String, String> loanData_fstSell;
		protected DratetoCheckBox sellDayTradeCheckBox;
		private String SEC_CODE = "";
		
		protected PriceDetailView priceDetailView = null;
		



	/**
	 * Reads the order form into a new TradeInfo. The B/S radio decides marketNO "0" or "1", and
	 * the order-condition radio plus the price tag give Type and Market; a "#3" price tag moves
	 * loan, short and cash orders to Market "2".
	 */
	protected TradeInfo buildTradeInfo(View layout) {
		TradeInfo tradeinfo = new TradeInfo();
		tradeinfo.setText_Account(accountTitleView.getText().toString());
		tradeinfo.setText_Stock(ET_ITEM_INPUT.getText().toString()
				+ stockNameView.getText().toString());
		tradeinfo.setStockID(ET_ITEM_INPUT.getTag().toString());
		tradeinfo.setMT(stockItem.marketType);
		tradeinfo.setSTKTYPE(stockItem.type);
		// Stored in a static field, so it stays set for later raw-data building until the next
		// order overwrites it.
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
		// Emerging stocks only offer odd-lot or regular cash orders; any other selection leaves
		// Type, Market and the label empty.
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
		// An "M1" tag means a typed price. Otherwise a price text naming limit up, limit down,
		// flat or fixed price sends the tag as the price, while the label keeps the displayed
		// text.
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
			// With OUNIT 0 the input is in lots: for example 3 lots with unit "1000" sends Vol
			// 3000 while the label shows 3. Non-numeric input throws NumberFormatException.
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
		
		// SFBA follows isLimitUpClicked, which the first-sell checkbox also sets.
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
	@Override
	protected void initPriceView() {
		priceDetailView = (PriceDetailView)orderView.findViewById(R.id.PriceView);
		priceDetailView.clearUpData();
		
	}


	protected void resetAfterOrder(){
		if(clearDataAfterOrder()){
			messageHandler.sendEmptyMessage(6);
		}else{
			clearflag();
		}
	
	}

	protected void Query3007(String type) {
		TPQuery3007(type,"");
	}


	
	@Override
	public void RunSignData() {
		// A customized raw-data and sign step, when it reports handled, replaces all of the
		// signing below.
		if (customizationRawDataAndSignCA()){
			return;
		}
		// Signing happens when either the selected account needs a certificate or the account info
		// sets SIGNFLAG; otherwise only unsigned raw data is attached when RAWSO exists.
		if (
				userInfo.getSelectSCUserDetailInfo().isNeedCA() ||
				accInfo.isSIGNFLAG()
			) 
		{
			// With a RAWSO template the raw data is built from it; without one, the fields are
			// assembled by hand into a RawDataObj and turned into raw data per product.
			if (TPParameters.getInstance().getRAWSO() != null) {
				String rawData = TP_buildRawData(0, TPParameters.getInstance().getRAWSO());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
						tpProdId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId,
						userInfo.getID()));
				
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId,
								userInfo.getID()));
				// When CAZERO is set, a trailing NUL character is appended before signing, so the
				// signed string differs from the unsigned one by exactly that byte.
				if (TPParameters.getInstance().getCAZERO() != 0){
					rawData = rawData + '\0' ;
				}
				rawData = TradeHelper.setupRawDataFromString(
						tradeInfo, rawData);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId,
						userInfo.getID());
				try {
					// A failed signature only clears confirming; SendOrder still goes on to
					// SendTPCommand, so callers must check confirming or the sign result
					// themselves.
					tradeInfo.setSignCA(CertificateUtility.signIn(activity,
							tpProdId, userInfo.getID(), rawData, tpParameters
									.getP7() == 1 ? true : false));
					
				} catch (Exception e) {
					confirming = false;
				}
			} else {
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
				// 65 and 66 are the character codes of 'B' and 'S'... here 66 is used for every
				// non-"B" side.
				rawObj
						.setStock_bs(tradeInfo.getBS().equals("B") ? 65
								: 66);
				// A Y in SFBA takes precedence over the C, D and G order type, so a first-sell
				// order is coded as 36 regardless of Type.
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
				if (tradeInfo.getMarket().equals("0")) {
					rawObj.setStock_market("S_MARKET_NORMAL");
				} else if (tradeInfo.getMarket().equals("1")) {
					rawObj.setStock_market("S_MARKET_SHARE");
				} else {
					rawObj.setStock_market("S_MARKET_AFTER");
				}

				rawObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddhhmmss"));

				rawObj.setAccount_ip(userInfo.getIP());
				
				rawObj.setstock_unit(String.valueOf(stockItem.unit));
				
				String pricetype = orderView.findViewById(R.id.ET_Price)
						.getTag().toString();
				if (pricetype.equals("M1")) 
				{
					rawObj.setStock_pricetype(52);
				// The price fields are read from the widget itself rather than from tradeInfo, so
				// only the "M1" tag carries a typed price; every other tag sends "0" with a price
				// type code.
				rawObj.setStock_pricce( ((EditText) orderView.findViewById(R.id.ET_Price))
										.getText().toString().trim());
				}
				else 
				{
					// "#1" and "#3" are plain ifs, so a "#3" tag still reaches the "#5"/"#9" chain
					// below; an unmatched tag leaves the price type at whatever RawDataObj starts
					// with.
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
					// Board-lot orders multiply the volume again by the unit. When OUNIT is 0,
					// buildTradeInfo already stored lots times unit in Vol, so the same unit
					// factor is applied twice on this path.
					rawObj.setStock_ordersum(Integer.parseInt((tradeInfo.getVol()))
							* Integer.parseInt(stockItem.unit));
				}
				// For MLS the ordersum set above is overwritten with the plain Vol, so the
				// per-market multiplication only applies to the other product IDs.
				if(tpProdId.equals("MLS")){
					//小僅僅須傳送原始交易股數
					rawObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
	
					if(spareNames !=null && spareNames.length == 9){
						Properties.getInstance().OutLinkOrderChannel = "k";
					}
					
				}
				
				
				rawObj.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo()
						.getENumber());	
				
				RawDataExceptions.raw_data = rawObj;
				String[] rawdata = RawDataExceptions.getRawData(getContext(),
						tpProdId, "1", CommonUtility.getMargin());
				Base64 base64 = new Base64();
				// DCN signs rawdata[0] directly and sends rawdata[1] Base64 encoded; the MD5
				// parameter is switched off globally before this.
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
			if (TPParameters.getInstance().getRAWSO() != null) {
				String rawData = TP_buildRawData(0, TPParameters.getInstance().getRAWSO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
			}

		}
	}

	

	@Override
	protected void onTickRow(String[] clone) {
		if(clone != null) 
		{
			onAfterSend();
			// Clearing stockItem here makes the stock search below reload it for the picked row.
			stockItem = null;
			spareNames = (String[]) clone.clone();
		}
		else 
		{
			String[] StockData = new String[6];
			StockData[0] = ET_ITEM_INPUT.getText().toString();
			StockData[2] = quantityInput.getText().toString();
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
			spareNames = (String[]) StockData.clone();
			
		}
		
		spareFlag0 = true;
		// The telegram observer is removed first so replies to earlier queries do not land on the
		// refilled form.
		if(NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		ET_ITEM_INPUT.setText(spareNames[0]);
		if(spareNames[4].equals("B")) {
			((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
			SetupDefBS("1");
		}
		else if(spareNames[4].equals("S")) {
			((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
			SetupDefBS("2");
		}
		else
			SetupDefBS("0");
		// Marks that the search was started by this refill and not by user input.
		isChangeTab = true;
		searchStockEvent();
	}

	

	protected void setupFirstSellBox() {
		sellDayTradeCheckBox = (DratetoCheckBox) orderView
				.findViewById(R.id.CKB_FirstSell);
		// setStyle is called before the null check, so a layout without CKB_FirstSell throws here.
		sellDayTradeCheckBox.setStyle(2);
		
		if (sellDayTradeCheckBox != null) {
			sellDayTradeCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
			sellDayTradeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isFirstSellChecked = isChecked;
					isLimitUpClicked = isChecked;
					
					// Only in 3007 type 3 mode does checking first-sell query the loan data, and
					// only the first time; cached data is shown again through message 8.
					if (tpParameters.getTrade3007() == 1) {
						if (tpParameters.getType3007() == 3){
							// 查詢 借券訊息
							if(buttonView.isShown() && isChecked) {
								if (loanData_fstSell == null) {
									TPQuery3007("0", "3");
								} else { 
									messageHandler.sendEmptyMessage(8);
								}
							} else {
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
	

    @Override
    public void SendOrder() {

        // The confirm button is disabled before signing so the order cannot be sent twice while
        // signing runs.
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        if (isSY) {
            tradeInfo.setOPTYPE("Y");
        }

        RunSignData();

        // An empty password stops sending after signing has already run, and resets the form
        // flags.
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity,
                    ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
        } else {
            SendTPCommand();
        }
    }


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
            // When yesterday's close equals limit down, the seek bar is set to its start directly.
            if(stockItem != null && pre_price.equals(stockItem.yClose) && pre_price.equals(stockItem.downPrice)){
                priceSeekBar.setSeerBarProgress(0);
            }else{
                priceSeekBar.SetPrice_to_Progress(pre_price);
            }
        }
    }
    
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
            // productStatus is read as a bit field; bit 0x80 turns the day-trade message on even
            // when day trading is allowed. An empty status counts as 0.
            long target = stockItem != null ? (TextUtils.isEmpty(stockItem.productStatus) ? 0 :Long.parseLong(stockItem.productStatus)) : 0;
            if((target & 0x80l)> 0 && TV_StockDayTradeMsg != null){
                TV_StockDayTradeMsg.setVisibility(View.VISIBLE);
                TV_StockDayTradeMsg.setText(tmpInfo.getSelectSCUserDetailInfo().getStockDT_Msg());
            }
        }
    }

	protected void setupQuerySMButton(View layout) {
		BTN_QuerySM = (ImageView) layout.findViewById(R.id.IV_QuerySM);
		if(BTN_QuerySM == null)
			return;
		if (isEmergingStock) {
			BTN_QuerySM.setVisibility(View.INVISIBLE);
			return;
		} 
		
		// The loan query button is only shown when a confirm dialog is used; isDialogLoan makes
		// the reply show in a dialog.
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

	protected void showFirstSellAlert() {
		if (accInfo.getFirstSellFlag() && isFirstSellChecked) {
			TextView TV_Data3 = (TextView) headerView.findViewById(R.id.TV_Data3);
			if (TV_Data3 != null && accInfo.getFirstSellAlertFlag() ) {
				TV_Data3.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				String temp = "";
				// The separator is 20 dashes, which is why the black span below ends at index 20.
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
	
}
