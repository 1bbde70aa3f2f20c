/*
 * Prepares and sends futures and options quick orders. The constructor picks simple futures for
 * market type "03" and simple options otherwise. obtainAndSetupTradInfo fills a TradeInfo from the
 * handler params and transData, validates it with checkOrder, and signs it or attaches raw data
 * depending on whether the account needs a certificate. sendOrderCommand then publishes the order
 * with the constructor's callback. Errors are posted to handler and clear orderProcess.
 */
package com.drateto.trade.speedorder.order.executor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;

import java.util.HashMap;
import java.util.Map;

public class FOOrderExecutor extends OrderExecutor {
	protected Context context;
	protected 	UserInfo userInfo;
	protected 	OrderType orderType;
	protected 	OrderKind orderKind;
	protected 	Condition condition;
	private StrategyDetailInfo strategyDI;
	private FOTransData transData;
	private ICallback mCallBack;
	/**
	 * Maps product ids to the ids transfid returns; it starts empty.
	 */
	private Map<String ,String > mFuturesSidTransfer;
	private Map<String,String> unPopularProductMap;
	private String mProdId;
	
	public FOOrderExecutor(Context context,OrderHandlerParams params,ICallback callback) {
		super(context, params);
		this.context = context;
		userInfo = params.userInfo;
		String pid = ACCInfo.getInstance().getTPProdID();
		mProdId = pid;
		// Any market type other than "03" becomes OptionsSimple, so the composite types are never
		// chosen here.
		orderType = params.item.marketType.equals("03")?OrderType.FuturesSimple:OrderType.OptionsSimple;
		orderKind = params.foOrderKind;
		condition = params.foOrderCondition;
		transData  = params.transData;
		mCallBack = callback;
		mFuturesSidTransfer = new HashMap<>();
		unPopularProductMap = new HashMap<>();
		// 期貨、選擇權的快速委託不需要防止重複覆單
		setCheckDoubleOrder(false);
	}
	
	@Override
	public boolean checkCA() {
		// Accounts that need no certificate pass at once; otherwise TradeUtility.checkAndRequestCA
		// decides.
		boolean pass =false;
		if(userInfo.getSelectFCUserDetailInfo().isNeedCA()){
			pass = TradeUtility.checkAndRequestCA(context, userInfo, TPLibAdapter.getInstance());
		}else{
			pass = true;
		}
		return pass;
	}

	@Override
	public boolean checkCASign(TradeInfo t) {
		boolean pass =false;
		if(t == null){
			return false;
		}
		//check application if use CASIGN
		if(userInfo.getSelectFCUserDetailInfo().isNeedCA() && ACCInfo.getInstance().isSIGNSPACE()){
			if(t.getSignCA()==null || t.getSignCA().equals("")){
				// 先檢查ca簽章; 如果返回簽章資料為空;
				handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
				orderProcess =false;
			}else{
				pass=true;
			}
		}else{
			pass=true;
		}
		
		return pass;
	}

	/**
	 * Copies account fields and both legs from the TradeInfo, so checkOrder and any leg reordering
	 * must run first; an empty fMarket defaults to "0".
	 */
	protected RawDataObj buildRawData(TradeInfo t, UserInfo user,FOTransData foData) {
		RawDataObj raw = new RawDataObj();
		raw.setAccount_type(user.getSelectFCUserDetailInfo().getTYPE());
		raw.setAccount_BID(user.getSelectFCUserDetailInfo().getBID());
		raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
		raw.setAccount_ID(user.getID());
		raw.setAccount_Combination(user.getSelectFCUserDetailInfo().getFTemp());
		raw.setAccount_ip(user.getIP());
		raw.setStock_action(1);
		// prod id
		raw.setFo_Item(t.getStockID());
		// 拆風商品代號
		raw.setFO_AllCode(foData.idCode);
		raw.setOrderSort(false);
		// 買賣別
		raw.setFo_BS1(t.getBS());
		// 到期日
		raw.setFo_Date1(t.getFODATE());
		// 履約價
		raw.setFo_Price1(t.getSTPRICE());
		// 選擇權的 Call Put
		raw.setFo_CP1(t.getCAPU());
		
		
		raw.setFo_BS2(t.getBS2());
		raw.setFo_Date2(t.getFODATE2());
		raw.setFo_Price2(t.getSTPRICE2());
		raw.setFo_CP2(t.getCAPU2());
		// 交易條件
		raw.setFo_Orcn(t.getORCN());
		raw.setFo_Vol(t.getVol()); 
		raw.setFo_Price(t.getORDERPRICE());
		// 委託種類 一般或當沖
		raw.setFo_Kind(orderKind.name);
		raw.setFo_TradeDate(TradeUtility.getInstance().getDate(CommonUtility.getMargin()));
		raw.setAccount_PW(user.getPWD());
		String fMarket = "0";
		if (!TextUtils.isEmpty(t.fMarket)) {
			fMarket = t.fMarket;
		}
		raw.setfMarket(fMarket);
		return raw;
	}
	
	/**
	 * 取得檢查訂單內容;
	 * @param info
	 * @return
	 */
	private StringBuffer checkOrder(TradeInfo info){
		// Collects validation messages while filling the trade. A missing bsMode returns at once
		// with only that message; an empty product id is appended after a newline.
		StringBuffer msgs = new StringBuffer();
		ACCInfo accInfoInstance = ACCInfo.getInstance();
		if(orderType == OrderType.FuturesSimple){
			
			if(TextUtils.isEmpty(handlerParams.bsMode)){
				String errorMsg = ACCInfo.getMessage("FO_PRODUCTS_W");
				msgs.append(errorMsg);
				return msgs;
			}
			
			info.setBS(transData.bsMode);
			info.setText_FBS1((transData.bsMode.equals("B"))?"買":"賣");
			info.setFODATE(transData.contractDate);
			info.setText_FDate1(info.getFODATE());
			info.setStockID(transData.productCode);
			info.setORCN(condition.getValue());
		}else if( orderType == OrderType.FuturesComposite){
			// 期貨複式
		}else if(orderType == OrderType.OptionsSimple){
			if(TextUtils.isEmpty(handlerParams.bsMode)){
				String errorMsg = ACCInfo.getMessage("FO_PRODUCTS_W");
				msgs.append(errorMsg);
				return msgs;
			}
			info.setBS(handlerParams.bsMode);
			info.setText_FBS1((handlerParams.bsMode.equals("B"))?"買":"賣");
			info.setFODATE(transData.contractDate);
			// Options label the date as year and month joined by a slash, while futures reuse
			// contractDate as the label.
			info.setText_FDate1(transData.year+"/"+transData.month);
			info.setSTPRICE(transData.exercisePrice);
			info.setText_FPrice1(transData.exercisePrice);
			info.setCAPU(transData.capu);
			info.setText_FCP1(transData.getCaPuFullName());
			info.setORCN(condition.getValue());
			info.setStockID(transData.productCode);
		}else if(orderType == OrderType.OptionsComposite){
			// 選擇權複式
		}
		
		try{
			// If orderKind.code cannot be read, OTRADE falls back to "10" after the stack trace is
			// printed.
			if(orderType == OrderType.FuturesSimple){
				info.setOTRADE(orderKind.code);
			}else if (orderType == OrderType.OptionsSimple ){
				info.setOTRADE(orderKind.code);
			}
		}catch(Exception e){
			info.setOTRADE("10");
			e.printStackTrace();
		}
		
		if(info.getStockID().equals("")){
			if(msgs.length() > 0){
				msgs.append("\n");
			}
			msgs.append(ACCInfo.getMessage("FO_ID_EMPTY"));
		}
		
		info.setORDERPRICE(handlerParams.price.priceValue);				
		// M and N stay as the order price but leave the plain price empty; any other value fills
		// both.
		if(handlerParams.price.priceValue.equals("M") || handlerParams.price.priceValue.equals("N")){
			info.setPrice("");
		}else{
			info.setPrice(handlerParams.price.priceValue);
		}
		info.setVol(handlerParams.volume);
		info.setText_Account(handlerParams.accountKey);
		info.setText_Stock(transData.productCode);
		info.setText_FSELECT(condition.asName());
		info.setText_FKIND(orderKind.name);
		info.setText_Price(handlerParams.price.priceValue);
		return msgs;
	}
	

	
	/**
	 * Reorders the two legs so the first meets the named strategy's rule, swapping them when it
	 * does not. Index 0 holds the side, 1 the date, 2 the strike and 3 call or put; OldValue is
	 * the first leg and NowValue the second. Unlisted names leave the legs as they are.
	 */
	private void CheckStrategySetup(String strategy , TradeInfo ti){
		boolean CallBigger = false;
		ACCInfo accInfo =ACCInfo.getInstance();
		String[] OldValue= new String[4];
		String[] NowValue=new String[4];
		OldValue[0]=ti.getBS();
		NowValue[0]=ti.getBS2();
		OldValue[1]=ti.getFODATE();
		NowValue[1]=ti.getFODATE2();
		OldValue[2]=ti.getSTPRICE();
		NowValue[2]=ti.getSTPRICE2();
		OldValue[3]=ti.getCAPU();
		NowValue[3]=ti.getCAPU2();
		
		if (strategy.equals("價格價差")){
			// A call whose first strike is lower, such as 100 against 105, is swapped so 105
			// leads; a put with the higher strike first is swapped so the lower leads. Non-numeric
			// strikes make parseDouble throw.
			if (Double.parseDouble(OldValue[2])<Double.parseDouble(NowValue[2]) && OldValue[3].equals("C")){
				SwitchOption(OldValue, NowValue,ti);
			}else if(Double.parseDouble(OldValue[2])>Double.parseDouble(NowValue[2]) && OldValue[3].equals("P")){
				SwitchOption(OldValue, NowValue,ti);
			}
			return ;
		}else if (strategy.equals("跨月價差")){
			//OldValue[1] & NowValue[1] is 201303W3
			String oldDate = OldValue[1];
			// Both dates are made eight characters before comparing: a six-character value gains
			// "03", and W becomes 0. The legs swap when the first date is larger, so the earlier
			// expiry leads.
			if (oldDate.length()==6){
				oldDate+="03";
			}else if(oldDate.length()==8){
				//"10W"="100"
				oldDate=oldDate.replace("W", "0");
			}
			String nowDate = NowValue[1];
			if (nowDate.length()==6){
				nowDate+="03";
			}else if(nowDate.length()==8){
				//"10W"="100"
				nowDate=nowDate.replace("W", "0");
			}
			CallBigger = (Double.parseDouble(oldDate)>Double.parseDouble(nowDate)? true:false);
			if (CallBigger){
				SwitchOption(OldValue, NowValue,ti);
			}
			return ;
		}else if (strategy.equals("跨式組合")){
			// For 跨式組合, 勒式組合 and 轉換/逆轉組合, a put first leg with a call second leg is swapped so the
			// call leads.
			if (OldValue[3].equals("P") && NowValue[3].equals("C")){
				SwitchOption(OldValue, NowValue,ti);
			}
			return ;
		}else if (strategy.equals("勒式組合")){
			if (OldValue[3].equals("P") && NowValue[3].equals("C")){
				SwitchOption(OldValue, NowValue,ti);
			}
			return ;
		}else if (strategy.equals("轉換/逆轉組合")){
			if (OldValue[3].equals("P") && NowValue[3].equals("C")){
				SwitchOption(OldValue, NowValue,ti);
			}
			return ;
		}
	}
	
	private void SwitchOption(String[] oldV, String[] newV, TradeInfo ti){
		// oldV and newV were copied before the call, so overwriting ti's fields does not disturb
		// the values being written.
		ti.setBS(newV[0]);
		ti.setFODATE(newV[1]);
		ti.setSTPRICE(newV[2]);
		ti.setCAPU(newV[3]);
		ti.setBS2(oldV[0]);
		ti.setFODATE2(oldV[1]);
		ti.setSTPRICE2(oldV[2]);
		ti.setCAPU2(oldV[3]);
	}
	
	/**
	 * Runs when a certificate account has no #RAWFO template. Legs are reordered when strategyDI
	 * is set and not named 自訂. The raw object is stored in RawDataExceptions.raw_data, data[0] is
	 * merged with the trade and then signed. A signing failure is only logged, and the trade is
	 * returned without a new signature.
	 */
	protected TradeInfo signOrderData(TradeInfo t){
		String pid = ACCInfo.getInstance().getTPProdID();
		// 策略檢查
		if(strategyDI != null && !strategyDI.getNAME().equals("自訂"))
			CheckStrategySetup(strategyDI.getNAME(),t);
		
		RawDataObj raw = buildRawData(t,userInfo,transData);
		
		RawDataExceptions.raw_data = raw;
		
		String[] data = fetchRawData(raw,getRawDataType());
		
		Logger.debug("RAWDATA=="+data[0]);
		
		data[0] = TradeHelper.setupRawData(t, data);
		try{
			String signData =CertificateUtility.signIn(context, pid, userInfo.getID(),data[0], TPParameters.getInstance().getP7()==1);
			t.setSignCA(signData);
			Logger.debug("F3=pid=="+pid+"\nuid=="+userInfo.getID()+"\ndata=="+data[0]+"\nsign=="+t.getSignCA());
		}catch(Exception e){
			Logger.debug("F3=pid=="+pid+"\nuid=="+userInfo.getID()+"\ndata=="+data[0], e);
			e.printStackTrace();
		}
		return t;
	}
	
	protected String getRawDataType(){
		return "4";
	}
	
	protected String[] fetchRawData(RawDataObj raw,String rt){
		String pid = ACCInfo.getInstance().getTPProdID();
		
		String[] data = RawDataExceptions.getRawData(context,pid,rt,CommonInfo.margin);
		
		return data;
	}
	
	
	/**
	 * Returns the mapped id if one exists, otherwise the input; a null input posts FO_NO_DATA and
	 * returns null.
	 */
	private String transfid(String in){
		String out = in;
		if(out==null){
			handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("FO_NO_DATA")));
		}else{
			if(mFuturesSidTransfer.containsKey(in)) {
				out = mFuturesSidTransfer.get(in);
			}
		}
		return out;
	}
	
	/**
	 * Fills product, date and market from transData and certificate serial, CN and OU for the
	 * user, then validates. Any validation message is posted and null is returned, so callers must
	 * treat null as a stopped order.
	 */
	@Override
	public TradeInfo obtainAndSetupTradInfo() {
		String pid = ACCInfo.getInstance().getTPProdID();
		TradeInfo t = new TradeInfo();
		t.FMode="Y";
		/** 商品市場別*/
		t.fMarket = transData.fMarket;
		t.setStockID(transData.productCode);
		t.setFODATE(transData.contractDate);
		
		boolean cert64 = TPParameters.getInstance().isCERT64();
		if(cert64 == true){
			String cert64Str = AccountUtility.getCERT64(context, userInfo);
			t.setCERT64(cert64Str);
		}
		
		t.setCertID(CertificateUtility.getCertSerial(context, pid, userInfo.getID()));
		t.setCACN(CertificateUtility.getCN(context, pid, userInfo.getID()));
		t.setOU(FS_DB_Utility.getFSOU(context, pid, userInfo.getID()));
		FS_DB_Utility.setOldGCCAbyID(context, pid, userInfo.getID());
		
		StringBuffer errorMsg = checkOrder(t);
		// On validation errors the messages are reported and null is returned.
		if(errorMsg.length() > 0 ){
			handler.sendMessage(handler.obtainMessage(1, errorMsg.toString()));
			orderProcess =false;
			return null;
		}
		
		RawDataHelper rawHelp = RawDataHelper.getInstance();
		// Certificate accounts sign the #RAWFO template text when it exists, else use
		// signOrderData. Other accounts only attach that text through getRawData_SIGN; a read
		// failure there is posted but the trade is still returned.
		if(userInfo.getSelectFCUserDetailInfo().isNeedCA()){
			// 判斷是否有原始加密資料;

			if(rawHelp.hasRawData("#RAWFO")){
				String dataStr ="";
				try{
					dataStr = TradeUtility.getRawDataString(context , "#RAWFO" ,userInfo , t);
				}catch(Exception e){
					// If reading the template fails, the error is reported and null is returned.
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
					e.printStackTrace();
					orderProcess =false;
					return null;
				}
				// "原始交易資料",F1
				Base64 base64 = new Base64();
				// 是否要補 /x00
				dataStr = TradeHelper.setupRawDataFromString(t,
						(TPParameters.getInstance().getCAZERO()==0) ? dataStr : dataStr+"\0");
				// A signing failure is only logged; the trade is returned without a new signature.
				try{
					String signData =CertificateUtility.signIn(context, pid, userInfo.getID(),dataStr, TPParameters.getInstance().getP7()==1);
					t.setSignCA(signData);
					
					Logger.debug("F1=pid=="+pid+"\nuid=="+userInfo.getID()+"\ndata=="+dataStr+"\nsign=="+t.getSignCA());
				}catch(Exception e){
					Logger.debug("F1=pid=="+pid+"\nuid=="+userInfo.getID()+"\ndata=="+dataStr, e);
				}
			}else{
				// 用舊的第3 raw data
				t = signOrderData(t);
			}	
		}else{
			// 判斷是否有原始加密資料;
			if(rawHelp.hasRawData("#RAWFO")){
				String dataStr = "";
				try{
					dataStr = TradeUtility.getRawDataString(context , "#RAWFO",userInfo , t);
				}catch(Exception e){
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
					e.printStackTrace();
				}
				
				t.setRawData(TradeHelper.getRawData_SIGN(dataStr));
			}
		}
		
		return t;
	}

	@Override
	public void sendOrderCommand(TradeInfo t) {
		// Builds the message tagged "G:" plus the product id and publishes it to TP_SERVER. Only a
		// negative send result counts as failure, posting the price and stopping the order;
		// replies arrive through mCallBack.
		final String tpRawData =TPTelegram.doFOTradeNew(userInfo, t, CommonInfo.getSN(), PhoneInfo.imei, NetworkManager.getInstance().getDataTimeMargin(), "G:" + ACCInfo.getInstance().getTPProdID(), true);
		
		if (PublishTelegram.getInstance().send("p","TP_SERVER",ACCInfo.getInstance().getTPProdID(),tpRawData,mCallBack)<0){
			handler.sendMessage(handler.obtainMessage(2, "下單失敗["+handlerParams.price+"]!"));
			orderProcess =false;
		}
	}

	public String doValidate() {
		return null;
	}

	@Override
	public void startOrder(View v, TradeInfo trade) {
		
	}

	@Override
	public boolean showAlertMessage(View v) {
		return false;
	}
	
	// 期貨商品屬性
	public enum OrderType {
		/****  期貨  ****/
		/** 單式  */
		FuturesSimple(0),
		/** 複式  */
		FuturesComposite(1),
		
		/****  選擇權  ****/
		/** 單式 */
		OptionsSimple(2),
		/** 複式 */
		OptionsComposite(3);
		
		private int value;
		OrderType(int value){
			this.value=value;
		}
		/**
		 * True only for FuturesSimple (0) and OptionsSimple (2).
		 */
		public boolean isSimple(){ //單式 
			return value ==0 || value ==2;
		}
	}
	
	// 期貨-委託種類
	public static class OrderKind {
		
		/** 委託種類名稱*/
		public String name;
		/** for 電文 */
		public String code;
		/** 一般為1,當沖為2 */
		public int position;
		
		/**
		 * name is shown to the user and written as the raw data kind; code becomes OTRADE in
		 * checkOrder.
		 */
		public OrderKind(String name,String code,int position){
			this.name = name;
			this.code = code;
			this.position = position;
		}
	}

	// 期貨交易條件
	public enum Condition {
		
		/** 「ROD」 ="" */
		ROD(""),
		/** 「FOK」 ="1" */
		FOK("1"),
		/** 「IOC」  ="2"*/
		IOC("2");
		
		/** For電文用的參數*/
		private String value;
		
		Condition(String value) {
			this.value=value;
		}
		
		/**
		 * Get enum name
		 * @return
		 */
		public String asName(){
			// Only "", "1" and "2" exist among the constants, so each constant gets its own label
			// and the final empty return is not reached.
			if(value.equals("1")){
				return "FOK";
			}
			else if(value.equals("2")){
				return "IOC";
			}
			else if(value.equals("")){
				return "ROD";				
			}
			return "";
		}
		
		public String getValue() {
			return value;
		}
	}
}
