/*
 * Collects every value an order request may carry, across stock, futures and options, strategy,
 * overseas, fund and bank-transfer orders, in one mutable holder. Callers fill it through setters,
 * or by direct assignment to the public fields, and then turn it into a JSON string with toJSON.
 * The int constants give codes for the int fields such as trade type, buy or sell side, price type
 * and order action, while the string constants name markets. Every setter except setSo_Orcn stores
 * its argument as given, and setSo_Orcn rewrites short codes into mode names. No field is checked
 * or required here, so callers decide which fields a given order kind needs and set them before
 * serializing.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要傳送到下單主機的「原始map資料」
 */
public class RawDataObj 
{
	/*
	 *  交易類型
	 */
	// 一般交易
	final public static int S_TRADE_NORMAL = 33; 
	// 零股交易
	final public static int S_TRADE_TICKET = 35;
	// 證券借出(券賣)
	final public static int S_TRADE_LOAN = 34; 
	// 現款買券賣
	final public static int S_TRADE_FIRSTSELL = 36;  
	// 借券賣出
	final public static int S_TRADE_SELL_STOCK_FOR_REPAYMENT = 37;  
	// 買賣別
	final public static int S_BS_BUY = 65; 
	// 買賣別
	final public static int S_BS_SELL = 66;  
	// 逐筆交易ROD
	final public static int S_PREORDER = 97;  
	// 逐筆交易IOC
	final public static int S_NOW = 98;  
	// 漲
	final public static int S_PRICE_UP = 49;  
	// 平
	final public static int S_PRICE_EVEN = 50;  
	// 跌
	final public static int S_PRICE_DOWN = 51;  
	// 靜態價格
	final public static int S_PRICE_FIXED = 52;  
	// 動態價格
	final public static int S_PRICE_AFTER = 53;
	// 動態價格
	final public static int S_PRICE_RANGE = 54;
	// 市價
	final public static int S_PRICE_MARKET = 55; 
	// 新增
	final public static int S_ACTION_NEW = 1; 
	// 修改
	final public static int S_ACTION_CHANGE = 2; 
	// 刪單
	final public static int S_ACTION_DELETE = 3;
	//改價
	final public static int S_ACTION_PRICE = 4;
	// 選擇權買賣別Call
	final public static int F_CP_CALL = 81; 
	// 選擇權買賣別Put
	final public static int F_CP_PUT = 82;
	// 選擇權預約ROD
	final public static int SO_ROD = 97;
	// 選擇權預約IOC
	final public static int SO_IOC = 98; 
	// 選擇權預約FOK
	final public static int SO_FOK = 99;
	// 通用市場
	final public static String S_MARKET_NORMAL = "S_MARKET_NORMAL"; 
	// 盤後定盤
	final public static String S_MARKET_AFTER = "S_MARKET_AFTER"; 
	// 鉅額交易
	final public static String S_MARKET_SHARE = "S_MARKET_SHARE";
	// 盤中零股
	final public static String S_MARKET_INTRADAY = "S_MARKET_INTRADAY"; 
	
	/**
	 * Text fields with no initializer start as null; toJSON still puts them, and org.json removes
	 * a key whose value is null, so any of them left unset is absent from the output rather than
	 * written as null.
	 */
	private String account_combination; 
	private String account_ID;
	private String account_type;
	private String account_BID;
	private String account_AC;
	private String account_SecondAC;
	private String account_ENumber;
	/**
	 * Starts as "0" instead of null, so the "stock_price" key is emitted even when no price was
	 * ever set; it is filled by setStock_pricce.
	 */
	private String stock_price = "0";
	private String account_IP;
	/**
	 * Static and public with no setter, so it is assigned directly and one value is shared by
	 * every instance; each toJSON call writes whatever it holds at that moment under "stock_type".
	 */
	public static String stock_type;
	/**
	 * Separate from stock_market: setMarket and setStock_market fill different fields that go out
	 * under the keys "market" and "stock_market".
	 */
	private String market; 
	/**
	 * The int order fields default to 0, which is none of the codes declared above (those run from
	 * 1 to 99), and unlike the null text fields they are written to the JSON as 0 even when never
	 * set.
	 */
	private int stock_action;
	private String stock_market;
	private int stock_tradetype;
	private String stock_id;
	private int stock_pricetype;
	private int stock_ordersum;
	private int stock_bs;
	private String stock_odo;
	private String stock_odoserial;
	/**
	 * Like stock_price, starts at "0"; paired with stock_original_ordersum, which starts at 0, to
	 * carry the values an order had before a change.
	 */
	private String stock_original_price = "0";
	private int stock_original_ordersum;
	private String stock_change_vol;
	/**
	 * A text price type kept apart from the int stock_pricetype; the two have their own setters
	 * and keys, and nothing here keeps them in step.
	 */
	private String stock_price_type;
	private String stock_change_price;
	private String trade_date;
	private String phone_kind;
	/**
	 * The fo_ fields are all text, including prices, dates and volumes, so callers format numbers
	 * themselves; the fields ending in 1 and 2 form two parallel sets, each with its own setter
	 * and key.
	 */
	private String fo_Item;
	private String fo_Item2;
	private String fo_BS1;
	private String fo_Date1;
	private String fo_Price1;
	private String fo_CP1;
	private String fo_BS2;
	private String fo_Date2;
	private String fo_Price2;
	private String fo_CP2;
	private String fo_Vol;
	private String fo_Orcn;
	private String fo_Odo;
	private String fo_OdoSerial;
	private String fo_OdoSerialNumber;
	private String fo_TradeDate;
	private String fo_Mark;
	private String fo_Kind;
	private String fo_Price;
	private String fo_PriceType;
	private String fo_Strategy;
	private String fo_allId;
	private String fo_order_type;
	private String fo_modus;
	private String fo_change_vol;
	private String fo_change_price;
	/**
	 * Written only by setSo_Orcn, which turns short codes into names such as "SO_IOC", so this
	 * holds text rather than the int SO_ROD, SO_IOC or SO_FOK values.
	 */
	private String so_Orcn;
	/**
	 * Reached through getOrderSort and setOrderSort rather than accessors named after it, and
	 * serialized as "isOption"; false until set.
	 */
	private boolean isOption;
	/**
	 * Amounts and currency are kept as text; start_date and pay_date below are reached through
	 * setsdate/getsdate and setpdate/getpdate.
	 */
	private String MONEY;
	private String CURR;
	private String BANKID;
	private String BANKACC;
	private String start_date;
	private String pay_date;
	private String Stock_unit;
	private String account_PW;
	private String OPTION_SEC;
	/**
	 * 下單簽章用
	 */
	private boolean SIGNUSED = true;
	/**
	 * 當沖
	 */
	private boolean fo_DayTrade = false;

	/**
	 * 雙因驗證
	 */
	private boolean fo_Double = false;

	/**
	 * 策略單：策略商品明細數(String型態)
	 */
	private String CNT = "";
	/**
	 * 策略單：商品明細1的委託書號(String型態)
	 */
	private String SEQNO_F = "";
	/**
	 * 策略單：商品明細2的委託書號(String型態)
	 */
	private String SEQNO_L = "";
	/**
	 * 策略單：狀態
	 */
	private int STATE = 0;
	/**
	 * 策略單參數
	 */
	private String PARAM = "";
	/**
	 * A second bank id and account pair, independent of BANKID and BANKACC, each with its own
	 * setter and JSON key.
	 */
	private String SEC_BANKID;
	private String SEC_BANKACC;
	/**
	 * 策略單：商品明細1下單價格
	 */
	private String PRICE = "0";
	/**
	 * 策略單：商品明細2下單價格
	 */
	private String PRICE_M = "0";
	/**
	 * 策略單：商品明細3下單價格
	 */
	private String PRICE_S = "0";
	/**
	 * 停損觸發價格
	 */
	private String TOUCH_PRICE = "0";
	/**
	 * 停損觸發價格1
	 */
	private String TOUCH_PRICE_M = "0";
	/**
	 * 停損觸發價格2
	 */
	private String TOUCH_PRICE_S = "0";
	/**
	 * 停損：商品明細1的當沖旗標
	 */
	private String DAYTRADE = "N";

	/**
	 * 海外期貨選擇權 call put
	 */
	public String overseasOptionCP = "N";
	/**
	 * 海外期貨選擇權 履約價
	 */
	public String overseasOptionExercisePrice = "0";

	/**
	 * 海外期貨選擇權 市場別
	 */
	public String fMarket = "0";


	/**
	 * 基金申購戶客戶代號
	 */
	public String fund_del_kd = "";
	/**
	 * 基金下單單號
	 */
	public String fund_ono = "";
	/**
	 * 變更基金申購戶客戶代號
	 */
	public String fund_ch_kd = "";
	/**
	 * 基金下單單號
	 */
	public String fund_seqno = "";
	/**
	 * 變更基金交易序號
	 */
	public String fund_old_txseq = "";
	/**
	 * Public and starting empty, like the other fund fields, so callers can assign it directly or
	 * through setfund_txseq, and its key is emitted as "" when untouched.
	 */
	public String fund_txseq = "";

	/**
	 * 包通道
	 */
	public String channel = null;

	public String getAccount_AC() {
		return account_AC;
	}

	public String getAccount_BID() {
		return account_BID;
	}

	public String getAccount_Combination() {
		return account_combination;
	}

	public String getAccount_ENumber() {
		return account_ENumber;
	}

	public String getAccount_ID() {
		return account_ID;
	}

	public String getAccount_IP() {
		return account_IP;  
	}

	public String getAccount_PW()
	{
		return account_PW;
	}

	public String getAccount_SecondAC() {
		return account_SecondAC;
	}

	public String getAccount_type() {
		return account_type;
	}

	public String getBANKACC() {
		return BANKACC;
	}

	public String getBANKID() {
		return BANKID;
	}

	public String getCNT() {
		return CNT;
	}

	public String getCURR() {
		return CURR;
	}

	public String getDAYTRADE() {
		return DAYTRADE;
	}

	public String getFo_BS1() {
		return fo_BS1;
	}
	public String getFo_BS2() {
		return fo_BS2;
	}
	public String getFo_CP1() {
		return fo_CP1;
	}

	public String getFo_CP2() {
		return fo_CP2;
	}

	public String getFo_Change_Price() {
		return fo_change_price;
	}

	public String getFo_Change_Vol() {
		return fo_change_vol;
	}

	public String getFo_Date1() {
		return fo_Date1;
	}

	public String getFo_Date2() {
		return fo_Date2;
	}

	public String getFo_Item() {
		return fo_Item;
	}

	public String getFo_Item2() {
		return fo_Item2;
	}

	public String getFo_Kind() {
		return fo_Kind;
	}

	public String getFo_Mark() {
		return fo_Mark;
	}

	public String getFo_Modus() {
		return fo_modus;
	}

	public String getFo_Odo() {
		return fo_Odo;
	}

	public String getFo_OdoSerial() {
		return fo_OdoSerial;
	}

	public String getFo_Orcn() {
		return fo_Orcn;
	}

	public String getFo_Order_Type() {
		return fo_order_type;
	}

	public String getFo_Price() {
		return fo_Price;
	}

	public String getFo_Price1() {
		return fo_Price1;
	}

	public String getFo_Price2() {
		return fo_Price2;
	}

	public String getFo_PriceType() {
		return fo_PriceType;
	}

	public String getFo_Strategy() {
		return fo_Strategy;
	}

	public String getFo_TradeDate() {
		return fo_TradeDate;
	}

	public String getFo_Vol() {
		return fo_Vol;
	}

	public String getFo_allId() {
		return fo_allId;
	}

	public String getMONEY() {
		return MONEY;
	}

	public String getMarket() {
		return market;
	}

	public String getOPTION_SEC() {
		return OPTION_SEC;
	}

	/**
	 * Returns isOption; the getter is named after the order-sorting use noted on setOrderSort, not
	 * after the field.
	 */
	public boolean getOrderSort() {
		return isOption;
	}

	public String getPARAM() {
		return PARAM;
	}

	public String getPRICE() {
		return PRICE;
	}

	public String getPRICE_M() {
		return PRICE_M;
	}

	public String getPRICE_S() {
		return PRICE_S;
	}

	public String getPhone_kind() {
		return phone_kind;
	}

	public String getSEC_BANKACC() {
		return SEC_BANKACC;
	}

	public String getSEC_BANKID() {
		return SEC_BANKID;
	}

	public String getSEQNO_F() {
		return SEQNO_F;
	}

	public String getSEQNO_L() {
		return SEQNO_L;
	}

	public int getSTATE() {
		return STATE;
	}

	/**
	 * Reads stock_change_price, the field setSo_Change_Price writes.
	 */
	public String getSo_Change_Price() {
		return stock_change_price;
	}

	/**
	 * Reads stock_change_vol, written by setSo_Change_Vol.
	 */
	public String getSo_Change_Vold() {
		return stock_change_vol;
	}

	public String getSo_Orcn() {
		return so_Orcn;
	}

	public String getSo_Price_Type() {
		return stock_price_type;
	}

	public int getStock_action() {
		return stock_action;
	}

	public int getStock_bs() {
		return stock_bs;
	}

	public String getStock_id() {
		return stock_id;
	}

	public String getStock_market() {
		return stock_market;
	}

	public String getStock_odo() {
		return stock_odo;
	}

	public String getStock_odoserial() {
		return stock_odoserial;
	}

	public int getStock_ordersum() {
		return stock_ordersum;
	}

	public int getStock_original_ordersum() {
		return stock_original_ordersum;
	}

	public String getStock_original_price() {
		return stock_original_price;
	}

	public String getStock_price() {
		return stock_price;
	}

	public int getStock_pricetype() {
		return stock_pricetype;
	}

	public int getStock_tradetype() {
		return stock_tradetype;
	}

	public String getTOUCH_PRICE() {
		return TOUCH_PRICE;
	}

	public String getTOUCH_PRICE_M() {
		return TOUCH_PRICE_M;
	}

	public String getTOUCH_PRICE_S() {
		return TOUCH_PRICE_S;
	}

	public String getTrade_date() {
		return trade_date;
	}

	public String getfMarket() {
		return fMarket;
	}

	public String getfo_OdoSerialNumber() {
		return fo_OdoSerialNumber;
	}

	public String getfund_ch_kd() {
		return fund_ch_kd;
	}

	public String getfund_del_kd() {
		return fund_del_kd;
	}

	public String getfund_old_txseq() {
		return fund_old_txseq;
	}

	public String getfund_ono() {
		return fund_ono;
	}

	public String getfund_seqno() {
		return fund_seqno;
	}

	public String getfund_txseq() {
		return fund_txseq;
	}

	/**
	 * Returns pay_date, while getsdate below returns start_date.
	 */
	public String getpdate() {
		return pay_date;
	}

	public String getsdate() {
		return start_date;
	}
	public String getstock_unit()
	{
		return Stock_unit;
	}

	public boolean isSIGNUSED() {
		return SIGNUSED;
	}

	public boolean isfo_DayTrade() {
		return fo_DayTrade;
	}

	public boolean isfo_Double() 
	{
		return fo_Double;
	}
	public void setAccount_AC(String account_AC) {
		this.account_AC = account_AC;
	}

	public void setAccount_BID(String account_BID) {
		this.account_BID = account_BID;
	}

	public void setAccount_Combination(String account_combination) {
		this.account_combination = account_combination;
	}

	public void setAccount_ENumber(String account_ENumber) {
		this.account_ENumber = account_ENumber;
	}

	public void setAccount_ID(String account_ID) {
		this.account_ID = account_ID;
	}

	public void setAccount_PW(String account_PW) {
		this.account_PW = account_PW;
	}

	public void setAccount_SecondAC(String account_SecondAC) {
		this.account_SecondAC = account_SecondAC;
	}

	/**
	 * Stores into account_IP, read back by getAccount_IP.
	 */
	public void setAccount_ip(String account_IP) {
		this.account_IP = account_IP;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public void setBANKACC(String bankAcc) {
		this.BANKACC = bankAcc;
	}

	public void setBANKID(String bankId) {
		this.BANKID = bankId;
	}

	public void setCNT(String cnt) {
		this.CNT = cnt;
	}

	public void setCURR(String curr) {
		this.CURR = curr;
	}

	/**
	 * @param dayTrade 停損策略單當沖旗標
	 */
	public void setDAYTRADE(String dayTrade) {
		// The flag text is not checked; the field holds "N" until replaced.
		this.DAYTRADE = dayTrade;
	}

	/**
	 * Fills fo_allId, read by getFo_allId and serialized as "fo_allId".
	 */
	public void setFO_AllCode(String fo_allId) {
		this.fo_allId = fo_allId;
	}

	public void setFo_BS1(String fo_BS1) {
		this.fo_BS1 = fo_BS1;
	}

	public void setFo_BS2(String fo_BS2) {
		this.fo_BS2 = fo_BS2;
	}

	public void setFo_CP1(String FO_CP1) {
		this.fo_CP1 = FO_CP1;
	}

	public void setFo_CP2(String FO_CP2) {
		this.fo_CP2 = FO_CP2;
	}

	public void setFo_Change_Price(String fo_change_price) {
		this.fo_change_price = fo_change_price;
	}

	public void setFo_Change_Vol(String fo_change_vol) {
		this.fo_change_vol = fo_change_vol;
	}

	public void setFo_Date1(String fo_Date1) {
		this.fo_Date1 = fo_Date1;
	}

	public void setFo_Date2(String fo_Date2) {
		this.fo_Date2 = fo_Date2;
	}

	public void setFo_Item(String fo_Item) {
		this.fo_Item = fo_Item;
	}

	public void setFo_Item2(String fo_Item2) {
		this.fo_Item2 = fo_Item2;
	}

	public void setFo_Kind(String fo_Kind) {
		this.fo_Kind = fo_Kind;
	}

	public void setFo_Mark(String fo_Mark) {
		this.fo_Mark = fo_Mark;
	}

	public void setFo_Modus(String fo_modus) {
		this.fo_modus = fo_modus;
	}

	public void setFo_Odo(String fo_Odo) {
		this.fo_Odo = fo_Odo;
	}

	public void setFo_OdoSerial(String fo_OdoSerial) {
		this.fo_OdoSerial = fo_OdoSerial;
	}

	// 期權委託書號
	public void setFo_Orcn(String fo_Orcn) {
		this.fo_Orcn = fo_Orcn;
	}

	public void setFo_Order_Type(String fo_order_type) {
		this.fo_order_type = fo_order_type;
	}

	public void setFo_Price(String fo_Price) {
		this.fo_Price = fo_Price;
	}

	public void setFo_Price1(String fo_Price1) {
		this.fo_Price1 = fo_Price1;
	}

	public void setFo_Price2(String fo_Price2) {
		this.fo_Price2 = fo_Price2;
	}

	public void setFo_PriceType(String fo_PriceType) {
		this.fo_PriceType = fo_PriceType;
	}

	public void setFo_Strategy(String fo_Strategy) {
		this.fo_Strategy = fo_Strategy;
	}

	public void setFo_TradeDate(String fo_TradeDate) {
		this.fo_TradeDate = fo_TradeDate;
	}

	public void setFo_Vol(String fo_Vol) {
		this.fo_Vol = fo_Vol;
	}

	public void setMONEY(String money) {
		this.MONEY = money;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public void setOPTION_SEC(String optionSec) {
		this.OPTION_SEC = optionSec;
	}

	/**
	 * Sets SIGNUSED, which starts true, so an order goes out with SIGNUSED false only after this
	 * is called with false.
	 */
	public void setORDER_SIGN(boolean signUsed) {
		this.SIGNUSED = signUsed;
	}

	//委託書排序用欄位
	public void setOrderSort(boolean isOption) {
		this.isOption = isOption;
	}

	public void setPARAM(String param) {
		this.PARAM = param;
	}

	public void setPRICE(String price) {
		this.PRICE = price;
	}

	public void setPRICE_M(String priceM) {
		this.PRICE_M = priceM;
	}

	public void setPRICE_S(String priceS) {
		this.PRICE_S = priceS;
	}

	public void setPhone_kind(String phone_kind) {
		this.phone_kind = phone_kind;
	}

	public void setSEC_BANKACC(String secBankAcc) {
		this.SEC_BANKACC = secBankAcc;
	}

	public void setSEC_BANKID(String secBankId) {
		this.SEC_BANKID = secBankId;
	}

	public void setSEQNO_F(String seqnoF) {
		this.SEQNO_F = seqnoF;
	}

	public void setSEQNO_L(String seqnoL) {
		this.SEQNO_L = seqnoL;
	}

	public void setSTATE(int state) {
		this.STATE = state;
	}

	public void setSo_Change_Price(String stock_change_price) {
		this.stock_change_price = stock_change_price;
	}

	public void setSo_Change_Vol(String stock_change_vol) {
		this.stock_change_vol = stock_change_vol;
	}

	// 選擇權下單方式代號（預約單）
	public void setSo_Orcn(String so_Orcn) {
		// TextUtils.isEmpty is true for both null and "", so either falls to the default "SO_ROD";
		// "2" becomes "SO_IOC", "1" becomes "SO_FOK", and any other text, for example "3" or
		// "SO_ROD", is kept unchanged.
		if (TextUtils.isEmpty(so_Orcn)) {
			this.so_Orcn = "SO_ROD";
		} else if (so_Orcn.equals("2")) { // 2 為 IOC
			this.so_Orcn = "SO_IOC";
		} else if (so_Orcn.equals("1")) {
			this.so_Orcn = "SO_FOK";
		} else {
			this.so_Orcn = so_Orcn;
		}
	}

	public void setSo_Price_Type(String stock_price_type) {
		this.stock_price_type = stock_price_type;
	}

	/**
	 * 下單動作，新增=1 修改=2 刪除=3
	 * @param stock_action
	 */
	public void setStock_action(int stock_action) {
		// Stored without a range check, so S_ACTION_PRICE (4) and any other int go through as
		// given.
		this.stock_action = stock_action;
	}

	/**
	 * 方向
	 * @param stock_bs
	 */
	public void setStock_bs(int stock_bs) {
		// The side codes declared above are S_BS_BUY (65) and S_BS_SELL (66); no check limits the
		// value to them.
		this.stock_bs = stock_bs;
	}
	// 股票代號
	public void setStock_id(String stock_id) {
		this.stock_id = stock_id;
	}

	// 市場別
	public void setStock_market(String stock_market) {
		this.stock_market = stock_market;
	}
	// 修改委託用 委託書號
	public void setStock_odo(String stock_odo) {
		this.stock_odo = stock_odo;
	}

	/**
	 * 修改委託用 委託書流水號
	 *
	 * @param stock_odoserial
	 */
	public void setStock_odoserial(String stock_odoserial) {
		this.stock_odoserial = stock_odoserial;
	}
	/**
	 * 委託價格
	 * @param stock_price
	 */
	public void setStock_pricce(String stock_price) {
		// Writes stock_price; passing null removes the "stock_price" key from the JSON instead of
		// sending "0".
		this.stock_price = stock_price;
	}
	/**
	 * 委託數量
	 * @param stock_ordersum
	 */
	public void setStock_ordersum(int stock_ordersum) {
		// Volume is an int here, while the change volume from setSo_Change_Vol is text.
		this.stock_ordersum = stock_ordersum;
	}
	/**
	 * 原始委託價格
	 *
	 * @param stock_original_price
	 */
	public void setStock_original_price(String stock_original_price) {
		this.stock_original_price = stock_original_price;
	}

	/**
	 * 原始委託數量
	 *
	 * @param stock_original_ordersum
	 */
	public void setStock_original_ordersum(int stock_original_ordersum) {
		this.stock_original_ordersum = stock_original_ordersum;
	}

	public void setStock_pricetype(int stock_pricetype) {
		// The price codes declared above run from S_PRICE_UP (49) to S_PRICE_MARKET (55); the
		// value is stored as given.
		this.stock_pricetype = stock_pricetype;
	}
	/**
	 * 交易類型
	 * @param stock_tradetype
	 */
	public void setStock_tradetype(int stock_tradetype) {
		// The trade type codes declared above span 33 to 37; the value is stored unchecked.
		this.stock_tradetype = stock_tradetype;
	}

	/**
	 * @param touchPrice 停損觸發價格
	 */

	public void setTOUCH_PRICE(String touchPrice) {
		this.TOUCH_PRICE = touchPrice;
	}

	/**
	 * @param touchPriceM 停損觸發價格1
	 */

	public void setTOUCH_PRICE_M(String touchPriceM) {
		this.TOUCH_PRICE_M = touchPriceM;
	}

	/**
	 * @param touchPriceS 停損觸發價格2
	 */

	public void setTOUCH_PRICE_S(String touchPriceS) {
		this.TOUCH_PRICE_S = touchPriceS;
	}

	/**
	 * 委託日期
	 * @param trade_date
	 */
	public void setTrade_date(String trade_date) {
		this.trade_date = trade_date;
	}

	public void setfMarket(String fMarket) {
		this.fMarket = fMarket;
	}

	public void setfo_DayTrade(boolean fo_DayTrade) {
		// A boolean day-trade flag, separate from the text DAYTRADE set by setDAYTRADE; both are
		// serialized under their own keys.
		this.fo_DayTrade = fo_DayTrade;
	}

	public void setfo_Double(boolean fo_Double) {
		this.fo_Double = fo_Double;
	}

	public void setfo_OdoSerialNumber(String fo_OdoSerialNumber) {
		this.fo_OdoSerialNumber = fo_OdoSerialNumber;
	}

	public void setfund_ch_kd(String fund_ch_kd) {
		this.fund_ch_kd = fund_ch_kd;
	}

	public void setfund_del_kd(String fund_del_kd) {
		this.fund_del_kd = fund_del_kd;
	}

	public void setfund_old_txseq(String fund_old_txseq) {
		this.fund_old_txseq = fund_old_txseq;
	}

	public void setfund_ono(String fund_ono) {
		this.fund_ono = fund_ono;
	}

	public void setfund_seqno(String fund_seqno) {
		this.fund_seqno = fund_seqno;
	}

	public void setfund_txseq(String fund_txseq) {
		this.fund_txseq = fund_txseq;
	}

	public void setpdate(String pay_date) {
		this.pay_date = pay_date;
	}

	public void setsdate(String start_date) {
		this.start_date = start_date;
	}

	public void setstock_unit(String unit)
	{
		// Stores into Stock_unit, emitted under the key "Stock_unit".
		this.Stock_unit = unit;
	}

	/**
	 * Copies every field into a new JSONObject under a fixed key and returns it as a string, or ""
	 * if building the object fails.
	 */
	public String toJSON()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each put overwrites by key; a null String value removes the key, while int and
            // boolean fields are boxed and always written.
            jsonObject.put("account_combination",account_combination);
            jsonObject.put("account_ID",account_ID);
            jsonObject.put("account_type",account_type);
            jsonObject.put("account_BID",account_BID);
            jsonObject.put("account_AC",account_AC);
            jsonObject.put("account_SecondAC",account_SecondAC);
            jsonObject.put("account_ENumber",account_ENumber);
            jsonObject.put("stock_price",stock_price);
            jsonObject.put("account_IP",account_IP);
            // Reads the static stock_type, so the value comes from whatever was last assigned on
            // the class, not from this instance.
            jsonObject.put("stock_type",stock_type);
            jsonObject.put("market",market);
            jsonObject.put("stock_action",stock_action);
            jsonObject.put("stock_market",stock_market);
            jsonObject.put("stock_tradetype",stock_tradetype);
            jsonObject.put("stock_id",stock_id);
            jsonObject.put("stock_pricetype",stock_pricetype);
            jsonObject.put("stock_ordersum",stock_ordersum);
            jsonObject.put("stock_bs",stock_bs);
            jsonObject.put("stock_odo",stock_odo);
            jsonObject.put("stock_odoserial",stock_odoserial);
            jsonObject.put("stock_original_price",stock_original_price);
            jsonObject.put("stock_original_ordersum",stock_original_ordersum);
            jsonObject.put("stock_change_vol",stock_change_vol);
            jsonObject.put("stock_price_type",stock_price_type);
            jsonObject.put("stock_change_price",stock_change_price);
            jsonObject.put("trade_date",trade_date);
            jsonObject.put("phone_kind",phone_kind);
            jsonObject.put("fo_Item",fo_Item);
            jsonObject.put("fo_item2",fo_Item2);
            jsonObject.put("fo_BS1",fo_BS1);
            jsonObject.put("fo_Date1",fo_Date1);
            jsonObject.put("fo_Price1",fo_Price1);
            jsonObject.put("fo_CP1",fo_CP1);
            jsonObject.put("fo_BS2",fo_BS2);
            jsonObject.put("fo_Date2",fo_Date2);
            jsonObject.put("fo_Price2",fo_Price2);
            jsonObject.put("fo_CP2",fo_CP2);
            jsonObject.put("fo_Vol",fo_Vol);
            jsonObject.put("fo_Orcn",fo_Orcn);
            jsonObject.put("fo_Odo",fo_Odo);
            jsonObject.put("fo_OdoSerial",fo_OdoSerial);
            jsonObject.put("fo_OdoSerialNumber",fo_OdoSerialNumber);
            jsonObject.put("fo_TradeDate",fo_TradeDate);
            jsonObject.put("fo_Mark",fo_Mark);
            jsonObject.put("fo_Kind",fo_Kind);
            jsonObject.put("fo_Price",fo_Price);
            jsonObject.put("fo_PriceType",fo_PriceType);
            jsonObject.put("fo_Strategy",fo_Strategy);
            jsonObject.put("fo_allId",fo_allId);
            jsonObject.put("fo_order_type",fo_order_type);
            jsonObject.put("fo_modus",fo_modus);
            jsonObject.put("fo_change_vol",fo_change_vol);
            jsonObject.put("fo_change_price",fo_change_price);
            jsonObject.put("isOption",isOption);
            jsonObject.put("MONEY",MONEY);
            jsonObject.put("CURR",CURR);
            jsonObject.put("BANKID",BANKID);
            jsonObject.put("BANKACC",BANKACC);
            jsonObject.put("start_date",start_date);
            jsonObject.put("pay_date",pay_date);
            jsonObject.put("Stock_unit",Stock_unit);
            jsonObject.put("account_PW",account_PW);
            jsonObject.put("OPTION_SEC",OPTION_SEC);
            jsonObject.put("SIGNUSED",SIGNUSED);
            jsonObject.put("fo_DayTrade",fo_DayTrade);
            jsonObject.put("fo_Double",fo_Double);
            jsonObject.put("CNT",CNT);
            jsonObject.put("SEQNO_F",SEQNO_F);
            jsonObject.put("SEQNO_L",SEQNO_L);
            jsonObject.put("STATE",STATE);
            jsonObject.put("PARAM",PARAM);
            jsonObject.put("SEC_BANKID",SEC_BANKID);
            jsonObject.put("SEC_BANKACC",SEC_BANKACC);
            jsonObject.put("PRICE",PRICE);
            jsonObject.put("PRICE_M",PRICE_M);
            jsonObject.put("PRICE_S",PRICE_S);
            jsonObject.put("TOUCH_PRICE",TOUCH_PRICE);
            jsonObject.put("TOUCH_PRICE_M",TOUCH_PRICE_M);
            jsonObject.put("TOUCH_PRICE_S",TOUCH_PRICE_S);
            jsonObject.put("DAYTRADE",DAYTRADE);
            // The public overseas and fund fields are read directly; they default to "N", "0" or
            // "", so their keys appear even when unset.
            jsonObject.put("overseasOptionCP",overseasOptionCP);
            jsonObject.put("overseasOptionExercisePrice",overseasOptionExercisePrice);
            jsonObject.put("fMarket",fMarket);
            jsonObject.put("fund_del_kd",fund_del_kd);
            jsonObject.put("fund_ono",fund_ono);
            jsonObject.put("fund_ch_kd",fund_ch_kd);
            jsonObject.put("fund_seqno",fund_seqno);
            jsonObject.put("fund_old_txseq",fund_old_txseq);
            jsonObject.put("fund_txseq",fund_txseq);
            jsonObject.put("so_Orcn",so_Orcn);
            // channel defaults to null, so the "channel" key appears only after a caller assigns
            // it.
            jsonObject.put("channel",channel);
        } catch (JSONException e) {
            // A failing put abandons the whole object: the method returns "" instead of a partial
            // JSON string, so callers should treat an empty result as failure.
            e.printStackTrace();
            return "";
        }
        // JSONObject.toString gives a single-line string with no indentation.
        return jsonObject.toString();
    }

}
