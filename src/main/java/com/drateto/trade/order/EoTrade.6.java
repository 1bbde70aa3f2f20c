package com.drateto.trade.order;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.widget.IBestQuote;
import com.drateto.trade.widget.PopMenuTen;
import com.drateto.trade.widget.PopOption;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class EoTrade extends BaseTrade implements ICallback{
	private static String FILE_NAME = "";
	private static String FILE_NAME_DETAIL= "";

	private Spinner SP_PRICETYPE;
	private Spinner SP_EOTRADE,SP_KIND;
	private String[] pricetype_list = {"限價","市價","停損限價","停損市價"};
	private DratetoTextView TV_PRICE_BUY,TV_PRICE_SELL,TV_PRICE_DEAL;
	private TextView TV_BS,TV_CP,TV_DATE,TV_ITEM,TV_MONTH,TV_STPRICE;
	private EditText ET_PRICE,ET_PRICE_MEMBER,ET_TOUCH_PRICE,ET_TOUCH_PRICE_MEMBER;
	private RadioGroup RG_BS;
	private EOCatalogHelper eoHelp;

	private Hashtable<String,EOCatalogEntry> MarketData_F,MarketData_O;
	private ArrayList<FutureListItem> fo_f_list;//期貨月份清單
	private LinkedHashMap<String,BigDecimal[]> fo_o_price = new LinkedHashMap<String,BigDecimal[]>();//交易商品代號,履約各價
	private LinkedHashMap<String,String[]> fo_o_price_code = new LinkedHashMap<String,String[]>();	//交易商品代號,履約各代號
	private String[] fo_o_list;	//交易商品

	private OptionData optionData;
	private PopMenuTen popmenuten;

	private String selected_order_mode;
	private String OVERSEAS_FUTURES,OVERSEAS_OPTIONS;
	private boolean isDayTradable;//是否可執行當沖
	private String BS = "";
	private String BSText = "";
	private String ITEMID = "";
	private EOITEMLIST EItemList;
	private EOItem EItem;
	private String EMARK = "";
	private String[] item_list,month_list;
	private boolean MCHECK = false;//是否有會員碼欄位

	private static int STYLE;

	private String tmpSelectID = "";		//暫時鑑別戰略代號
	String productName = ""; 			//商品名稱
	private String SelectID = "";

	private IBestQuote bestTen = null;
	private int selectItem = 0;
	
	private class SelectItem{
		private int index = 0;
		private String idcode = "";
		private String date = "";
		private String bsstr = "";
	}
	private EO_Setup eo;


	private SelectItem mSelectItem;

	protected TradeInfo buildTradeInfo(View v){
		TradeInfo data=new TradeInfo();
		data.setText_Account(accountTitleView.getText().toString());
		data.setMARK(EMARK);
		data.setStockID(ITEMID);
		data.setText_Stock(TV_ITEM.getText().toString());
		// Futures take their date from the month field and options from the expiry field; any
		// other mode leaves the date unset.
		if (selected_order_mode.equals(OVERSEAS_FUTURES)){
			data.setSDate(TV_MONTH.getText().toString());
			// With STYLE 1 a day-trade choice is sent as the "自動" EOTRADE code plus the Y flag;
			// any other choice is looked up by its label and clears the flag.
			if(STYLE==1){
				String sub = SP_EOTRADE.getSelectedItem().toString();
				if(sub.equals("當沖")){
					data.setDAYTRADE("Y");
					data.setEOTRADE((String)tpParameters.getEOTRADE().get("自動"));
				}else{
					data.setDAYTRADE("");
					data.setEOTRADE((String)tpParameters.getEOTRADE().get(sub));
				}
			}else if(isDayTradable){
				CheckBox CB = (CheckBox) v.findViewById(R.id.cb_daytrade);
				if(CB.isChecked()){
					data.setDAYTRADE("Y");
				}else{
					data.setDAYTRADE("");
				}
			}
			data.setText_BS(BSText);
			data.setBS(BS);
		}

		else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
			data.setSDate(TV_DATE.getText().toString());
			data.setText_BS(TV_BS.getText().toString());
			data.setBS(BS);
			if(tpParameters.hasEOOTRADE()){
				try{
					data.setEOTRADE((String)tpParameters.getEOOTRADE().get(SP_KIND.getSelectedItem().toString()));
				}catch(Exception e){
					data.setEOTRADE(String.valueOf(SP_KIND.getSelectedItemPosition()));
					e.printStackTrace();
				}
				data.setText_FKIND(SP_KIND.getSelectedItem().toString());
			}else{
				data.setEOTRADE("");
				data.setText_FKIND("");
			}
			data.setSTPRICE(TV_STPRICE.getText().toString());
			data.setCAPU(TV_CP.getTag().toString());
			data.setText_FCP1(TV_CP.getText().toString());
		}
		// The second order price and the second touch price both take the item's MPRICE, whatever
		// price type is chosen.
		String mprice = EItem.MPRICE;
		String str_price="", str_price_m="", str_touch_price="", str_touch_price_m="";
		// Market and stop-market orders keep "M" as the order price; only limit and stop-limit
		// types replace it with the typed value.
		String price = "M";
		int selection = SP_PRICETYPE.getSelectedItemPosition();
		if (pricetype_list[selection].equals("限價")){
			str_price = ET_PRICE.getText().toString().trim();
			price = ET_PRICE.getText().toString().trim();
			//若有會員碼
			if(MCHECK){
				str_price_m = ET_PRICE_MEMBER.getText().toString().trim();
			}

		}else if (pricetype_list[selection].equals("市價")){
			str_price = "市價";
		}else if (pricetype_list[selection].equals("停損市價")){
			str_price = "市價";
			//若有會員碼
			if(MCHECK){
				str_touch_price = ET_TOUCH_PRICE.getText().toString().trim();
				str_touch_price_m = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();
			}else{
				str_touch_price = ET_TOUCH_PRICE.getText().toString().trim();
			}
		}else if (pricetype_list[selection].equals("停損限價")){
			str_price = ET_PRICE.getText().toString().trim();
			price = ET_PRICE.getText().toString().trim();

			//若有會員碼
			if(MCHECK){
				str_price_m = ET_PRICE_MEMBER.getText().toString().trim();

				str_touch_price = ET_TOUCH_PRICE.getText().toString().trim();
				str_touch_price_m = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();

			}else{
				str_touch_price = ET_TOUCH_PRICE.getText().toString().trim();
			}
		}else{
			price = "";
		}

		data.setText_Price(str_price);
		data.setEORDERPRICE1(price);
		data.setEORDERPRICE2(mprice);
		data.setEORDERPRICE3(str_price_m);
		data.setETOUCH1(str_touch_price);
		data.setETOUCH2(mprice);
		data.setETOUCH3(str_touch_price_m);
		data.setText_Vol(quantityInput.getText().toString().trim());
		data.setVol(quantityInput.getText().toString().trim());
		return data;
	}

	//解析國外EO商品清單
	private void parseEOItemList(){
		Logger.debug("parseEOItemList()");
		if (EItemList != null && EItemList.count>0) {
			item_list = EItemList.ITEMLIST.split(";");
			if(spareNames!=null){
				if(!spareNames[1].equals("")){
					// The passed-in item is used only once; clearing spareNames[1] stops it from
					// overriding later user choices.
					for(int i=0; i<EItemList.ITEMID.length; i++){
						if(EItemList.ITEMID[i].equals(spareNames[1])){
							selectItem=i;
							spareNames[1]="";
							break;
						}
					}
					initData();
				}
			}
			// A non-empty ITEMID overrides the passed-in selection index.
			int index = selectItem;
			if(ITEMID!=null){
				if(!ITEMID.equals("")){
					index = GetItemSelect(ITEMID);
				}
			}
			TV_ITEM.setText(item_list[index]);
			SelectID = ITEMID = EItemList.ITEMID[index];
			//通知 stk_handler 商品類別
			Message msg = new Message();
			// Message code 4 carries the selected item's type to stk_handler.
			msg.what = 4;
			msg.obj = EItemList.ITEMTYPE[index];
			stk_handler.sendMessage(msg);
		}
		else{
			showAlert("此交易所無可交易商品!不可下單!");
			TV_ITEM.setText("");
		}
	}

	private void parseFileData(TelegramData data){
		Bundle result_data = ParserTelegram.parseFile(data.content);
		boolean hasData = true;
		byte[] byte_data = null;
		if ((FILE_NAME.equals("ELIST") || FILE_NAME.equals("OLIST")) && FILE_NAME_DETAIL.equals("")) {
			String file_name = FILE_NAME+".txt";
			try {
				// Status 0 or 2 means the server sent no fresh file, so the cached copy is used,
				// and the response data is cached only when no local copy exists yet.
				if(result_data.getByte("STATUS")==0 || result_data.getByte("STATUS")==2){
					hasData = false;
					byte_data = CommonUtility.loadFile(activity, file_name);
					if(byte_data == null){
						byte_data = result_data.getByteArray("DATA");
						CommonUtility.saveFile(activity, file_name, byte_data);
					}
				}else if(result_data.getByte("STATUS")==1){
					byte_data = result_data.getByteArray("DATA");
					if(result_data.getByteArray("DATA")==null){
						hasData = false;
						byte_data = CommonUtility.loadFile(activity, file_name);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Only when the response was judged fresh does a failure here retry from the
				// cache; otherwise the local copy was already tried.
				if(hasData){
					byte_data = CommonUtility.loadFile(activity, file_name);
				}
			}

			try {
				if(byte_data == null){
					byte_data = CommonUtility.loadFile(activity, file_name);
					if(byte_data == null){
						ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
						return;
					}
				}

				eoHelp.parseResponse(CommonUtility.readString(byte_data), FILE_NAME);

				// The file and its version are stored together and only for a fresh download, so
				// the saved version always matches the saved content.
				if(result_data.getByte("STATUS")==1 && hasData){
					CommonUtility.saveFile(activity, file_name, byte_data);
					eoHelp.setFileVersion(FILE_NAME, CommonUtility.readString(result_data.getByteArray("VERSION")));
				}

				//記錄已下載的清單檔
				if (FILE_NAME.equals("ELIST")) {
					EOCatalogHelper.hasDownloadEList = true;
				}
				else if (FILE_NAME.equals("PLIST")) {
					EOCatalogHelper.hasDownloadPList = true;
				}
				else if (FILE_NAME.equals("OLIST")) {
					EOCatalogHelper.hasDownloadOList = true;
				}						
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
			}

			// PLIST shares the futures table with ELIST, and each branch rebuilds its table from
			// the catalog most recently parsed by eoHelp.
			if (FILE_NAME.equals("ELIST") || FILE_NAME.equals("PLIST") ) {
				MarketData_F = new Hashtable<String,EOCatalogEntry>();
				String[] product_codes = eoHelp.getCatalogIdList();

				if (product_codes != null) {
					for (int i=0; i<product_codes.length; i++) {
						EOCatalogEntry entry = eoHelp.getCatalogEntryByIndex(i);
						MarketData_F.put(product_codes[i], entry);
					}
				}
			} else if (FILE_NAME.equals("OLIST")) {
				MarketData_O = new Hashtable<String,EOCatalogEntry>();
				String[] product_codes = eoHelp.getCatalogIdList();
				if (product_codes != null) {
					for (int i=0; i<product_codes.length; i++) {
						EOCatalogEntry entry = eoHelp.getCatalogEntryByIndex(i);
						MarketData_O.put(product_codes[i], entry);
					}
				}
			}

			EOCatalogHelper.getInstance().setCurrentEOFile(FILE_NAME);
		}
		else if(!FILE_NAME_DETAIL.equals("")){
			String str_result = CommonUtility.readString(result_data.getByteArray("DATA"));
			String[] strs = str_result.split("\r\n");
			fo_o_list = new String[strs.length];
			// Each line reads "product=scale,count,p1,p2,..."; the count field sizes both arrays,
			// so a line with fewer prices than its count throws an index error.
			for(int i=0; i<strs.length; i++){
				String[] strs2 = strs[i].split("=");
				fo_o_list[i] = strs2[0];

				String[] strs3 = strs2[1].split(",");
				BigDecimal[] temp1 = new BigDecimal[Integer.parseInt(strs3[1])];
				String[] temp2 = new String[Integer.parseInt(strs3[1])];
				// A scale of "0" means the prices are already decimal strings and are parsed as
				// they stand.
				if(strs3[0].equals("0")){
					for(int j=0; j<temp1.length; j++){
						temp2[j] = strs3[j+2];
						temp1[j] = new BigDecimal(strs3[j+2]);
					}
				}else{
					for(int j=0; j<temp1.length; j++){
						temp2[j] = strs3[j+2];
						StringBuilder sb = new StringBuilder(strs3[j+2]);
						// Prices arrive as unscaled integers when the leading scale field is
						// non-zero; the dot is placed that many digits from the right, e.g. scale
						// 2 turns "12350" into 123.50. Only the BigDecimal copy is scaled, and the
						// raw string is kept as the strike code.
						sb.insert(sb.length() - Integer.parseInt(strs3[0]), ".");
						temp1[j] = new BigDecimal(sb.toString());
					}
				}

				fo_o_price.put(fo_o_list[i], temp1);
				fo_o_price_code.put(fo_o_list[i], temp2);
			}

			// Strike lists must be filled before getOptEX runs; the detail name is cleared
			// afterwards so the next response goes back to the list-file branch.
			getOptEX();		//選擇履約相關項目
			FILE_NAME_DETAIL = "";
		}
	}

	//推價功能實作
	private void runPushData(){
		// Each price view is rebound to the same quote item under its own key, and the ten-level
		// popup is refreshed only when a best-quote view exists.
		if (stockItem != null) {
			TV_PRICE_BUY.setText(null);
			TV_PRICE_BUY.setSTKItem(stockItem);
			TV_PRICE_BUY.setStkItemKey("BUY");
			TV_PRICE_BUY.postInvalidate();

			TV_PRICE_SELL.setText(null);
			TV_PRICE_SELL.setSTKItem(stockItem);
			TV_PRICE_SELL.setStkItemKey("SELL");
			TV_PRICE_SELL.postInvalidate();

			TV_PRICE_DEAL.setText(null);
			TV_PRICE_DEAL.setSTKItem(stockItem);
			TV_PRICE_DEAL.setStkItemKey("DEAL");
			TV_PRICE_DEAL.postInvalidate();
			
			if(bestTen != null) 
				popmenuten.settingUpData(stockItem);
		}
	}

	private void set_month_list(String LIST_MONTH){
		month_list = LIST_MONTH.split(";");
	}

	private void setDataToSelectItem(){
		if (mSelectItem == null)
			mSelectItem = new SelectItem();
		mSelectItem.date = TV_MONTH.getText().toString();
		if (TV_MONTH.getTag()!= null)
			mSelectItem.idcode = TV_MONTH.getTag().toString();
		// No break, so if a date appears more than once the last matching index wins; with no
		// match the previous index is kept.
		for (int i=0; i<fo_f_list.size(); i++){
			if (fo_f_list.get(i).date.equals(mSelectItem.date)){
				mSelectItem.index = i;
			}
		}
		if(((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).isChecked())
			mSelectItem.bsstr="B";
		else if(((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).isChecked())
			mSelectItem.bsstr="S";
	}


	private void setDefaultBSMode(){
		// A side passed in through spareNames[4] is applied once and then cleared; without one,
		// the default side setup is used.
		if(!TextUtils.isEmpty(spareNames[4])){
			if(spareNames[4].equals("B")){
				BS = "B";
				TV_BS.setText("買進");
				TV_BS.setTextColor(Color.RED);
				TV_DATE.setTextColor(Color.RED);
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
				RG_BS.check(R.id.eo_rb_buy);
			}else if(spareNames[4].equals("S")){
				BS = "S";
				TV_BS.setText("賣出");
				TV_BS.setTextColor(Color.GREEN);
				TV_DATE.setTextColor(Color.GREEN);
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
				RG_BS.check(R.id.eo_rb_sell);
			}else{
				BS = "";
				TV_BS.setText("--");
				TV_BS.setTextColor(Color.BLACK);
				TV_DATE.setTextColor(Color.BLACK);
				orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
			}
			spareNames[4]="";
		}else{
			SetupDefBS("0");
		}
	}

	private void setOptionDateView(StrategyResult result){
		// A null result resets every option field to "--" in black.
		if(result==null){
			TV_DATE.setText("--");
			TV_STPRICE.setText("--");
			TV_CP.setText("--");
			TV_CP.setTextColor(Color.BLACK);
			TV_BS.setText("--");
			TV_BS.setTextColor(Color.BLACK);
		}else{
			TV_DATE.setText(result.StrDate1);
			TV_STPRICE.setText(result.StrPrice1);
			if(result.CP1){
				TV_CP.setText(getString(R.string.eo_call));
				// The tag holds the C/P code that buildTradeInfo sends as CAPU, while the text is
				// only the label shown.
				TV_CP.setTag("C");
				TV_CP.setTextColor(Color.RED);
			}else{
				TV_CP.setText(getString(R.string.eo_put));
				TV_CP.setTag("P");
				TV_CP.setTextColor(Color.GREEN);
			}
			if(result.BS1){
				TV_BS.setText(activity.getResources().getString(R.string.option_text_buy));
				TV_BS.setTextColor(Color.RED);
				TV_BS.setTag("B");
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
			}else{
				TV_BS.setText(activity.getResources().getString(R.string.option_text_sell));
				TV_BS.setTextColor(Color.GREEN);
				TV_BS.setTag("S");
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
			}
			orderView.invalidate();
		}
	}

	private void setSelectItemData(SelectItem callItem,int index,String IDCODE,String date,String BS){
		callItem.index = index;
		callItem.idcode = IDCODE;
		callItem.date = date;
		callItem.bsstr = BS;
	}

	private void setSelectItemView(){
		// Views may be touched only on the UI thread, so the update is posted there.
		activity.runOnUiThread(new Runnable(){
			public void run(){
				TV_MONTH.setText(mSelectItem.date);
				TV_MONTH.setTag(mSelectItem.idcode);
				// Any side value other than B or S leaves the buy/sell radios and background
				// unchanged.
				if(mSelectItem.bsstr.equals("B")){
					((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
					orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
				}else if(mSelectItem.bsstr.equals("S")){
					((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
					orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
				}
			}
		});
	}

	private void setStrData(){
		// Strategy data is pushed only after both the strike lists and the quote data have loaded.
		if(fo_o_list==null){
			return;
		}
		if(optionData==null){
			return;
		}
		StrategyData data = eo.getStrategyData();
		data.fo_o_list = fo_o_list;
		data.fo_o_price = fo_o_price;
		data.fo_o_price_code = fo_o_price_code;
		data.fo_products_code = tmpSelectID;
		data.fo_name = productName;
		data.fo_kind = PopOption.StyleType.Single;
		String yClose = optionData.getTarget().yClose;
		// The last deal price is preferred, and yesterday's close is used when no deal has been
		// reported.
		data.TargetPrice = (optionData.getTarget().deal==null||optionData.getTarget().deal.equals(""))?yClose:optionData.getTarget().deal;
		String tmpDate = TV_DATE.getText().toString();
		// With no expiry chosen, the shared list and target fields are already written into the
		// strategy object, but the leg and the setStrategyData call are skipped.
		if(tmpDate.equals("")||tmpDate.equals("--"))
			return;
		data.StrDate1 = tmpDate;
		data.StrPrice1 = TV_STPRICE.getText().toString();
		// Call and side are worked out from the displayed text, so the labels must be exactly
		// "CALL" and "買進" for these checks to hold.
		data.CP1 = TV_CP.getText().toString().equals("CALL");
		data.BS1 = TV_BS.getText().toString().equals("買進");
		eo.setStrategyData(data);
	}

}
