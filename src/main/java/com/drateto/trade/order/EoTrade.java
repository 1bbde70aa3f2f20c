/*
 * Drives an order-entry screen for overseas futures and options, from loading the product catalog
 * through quotes to sending a signed order. onCreate reads the passed-in EODATA array and any
 * saved state. onCreateView binds the views and posts the first init message. Each server reply
 * arrives in callback, which dispatches on funcID: GETFILE fills the exchange catalogs, GETRANGE
 * fills the contract-month list, GETSTK builds EItem and stockItem, GETOPTEX loads option data,
 * and W1701 reports an order result. Follow-up work runs through three Handlers (init_handler,
 * stk_handler, data_handler), so each step sees the state the previous reply left. An order goes
 * doConfirm, checkInput, buildTradeInfo, a confirmation step, SendOrder, RunSignData and then
 * SendTPCommand.
 */
package com.drateto.trade.order;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IBestQuote;
import com.drateto.trade.widget.PopMenuTen;
import com.drateto.trade.widget.PopOption;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import android.text.TextUtils;
import android.widget.Toast;
import com.drateto.securities.utility.TPUtil;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoDialog;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import java.util.List;
import java.util.Map;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView.BufferType;
import android.widget.CheckBox;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.TradeInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.utility.ToastUtility;
import android.view.ViewGroup;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.account.TPParse;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TableRow;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.utility.UICalculator;

public class EoTrade extends BaseTrade implements ICallback
{
    
    ImageView marketButton;
    ImageView itemButton;
	/**
	 * Popup that holds the best-quote view; setBest5View creates it and copies its bestQuoteView
	 * into bestTen, so a null bestTen means the popup has no quote view.
	 */
	private PopMenuTen popmenuten;
	PopOption optionPopup;
	private EO_Setup eo;
    /**
     * Static, so one value is shared by every instance; onCreate sets it to 1 when
     * tpParameters.getEOTRADE_SHOW() is non-null, and it picks the layout (multi-type spinners
     * versus the day-trade checkbox), the price-type spinner id and the extra confirmation line.
     */
    private static int STYLE = 0;
    private static final int STYLE_DEFAULT = 0;
    private static final int STYLE_EOTRADE = 1;
    /**
     * Mode constants; the MODE field below is a bitmask where callback ORs in 0x1 after the first
     * catalog file parses and 0x2 for later files, so MODE_BOTH equals both bits set.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_OVERSEAS_FUTURES = 1;
    public static final int MODE_OVERSEAS_OPTIONS = 2;
    public static final int MODE_BOTH = 3;

    private static final String TAG = "eo_trade";

    private ArrayList<STKItem> stk;
    private Spinner SP_EOTRADE;
    private Spinner SP_KIND;
    private Spinner SP_PRICETYPE;
        /**
         * Exchange display names; initEOView and initMarket replace it with
         * eoHelp.getCatalogNameList(), whose positions line up with eoHelp.getCatalogIdList(), so
         * a dialog position indexes both arrays.
         */
        private String[] emarket_list = { "無" };
        /**
         * Price-type labels currently offered; SetPRICETYPE rebuilds it from EItem.OTYPE, and
         * other methods read pricetype_list[SP_PRICETYPE.getSelectedItemPosition()], so it must
         * stay in step with the spinner's adapter.
         */
        private String[] pricetype_list = { "限價", "市價", "停損限價", "停損市價" };
        /**
         * Fallback lists SetPRICETYPE uses when the item carries no OTYPE: four types for futures,
         * limit and market only for options.
         */
        private String[] pricetype_list_source = { "限價", "市價", "停損限價", "停損市價" };
        private String[] pricetype_o_list_source = { "限價", "市價"};
        /**
         * Option position-kind labels; initOptionView replaces them with
         * tpParameters.getEOOTRADE_SHOW().
         */
        private String[] kind_list={"自動", "新倉", "平倉"};
    /**
     * Labels of the STYLE 1 order-kind spinner; appendEoTradeList rebuilds it and may append the
     * day-trade entry.
     */
    private String []eotrade_list={"自動", "新倉", "平倉"};
    private static final String PRICE_LMT = "限價";
    private static final String PRICE_MKT = "市價";
    private static final String PRICE_STL = "停損限價";
    private static final String PRICE_STP = "停損市價";
    /**
     * Contract-month rows built by ParseRangeData from the last GETRANGE reply; the month dialog
     * shows them and returns at once while this is null.
     */
    private ArrayList<FutureListItem> fo_f_list;
    /**
     * Option keys parsed from the detail file; fo_o_price and fo_o_price_code map each key to
     * parallel arrays holding decimal prices and the raw code strings they came from.
     */
    private String[] fo_o_list;
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    /**
     * Side code "B" or "S" and its label; checkInput fills both before buildTradeInfo reads them,
     * and an empty BS makes checkInput stop.
     */
    private String BS = "";
    private String BSText = "";
    /**
     * Current product id, taken from a quote's I_1 tag, from EItemList or from the passed-in
     * EODATA.
     */
    private String ITEMID = "";
    /**
     * Id of the chosen exchange, sent as the order's MARK.
     */
    private String EMARK = "";
    /**
     * True when the item's MPRICE makes prices fractional; the price is then split into an integer
     * part in ET_PRICE and a numerator in ET_PRICE_MEMBER over MPRICE, and every price read or
     * step follows that split.
     */
    private boolean MCHECK = false;
    private String exname = "";
    /**
     * Name of the option detail file last requested; it also serves as the option root code when
     * data_handler builds an option id and is sent with GETOPTEX.
     */
    private String tmpSelectID = "";
    
    /**
     * Static, so the values outlive a view; FILE_NAME names the catalog being loaded ("ELIST" or
     * "OLIST") and FILE_NAME_DETAIL is non-empty only while an option detail file is pending, and
     * parseFileData branches on the two.
     */
    private static String FILE_NAME = "";
    private static String FILE_NAME_DETAIL = "";
    private static final String FILE_EXT = ".txt";
    private static final String GETFILE_PATH = "PCOMS\\";
    private EOITEMLIST EItemList;
    private EOItem EItem;
    
    private EditText ET_PRICE;
    private EditText ET_PRICE_MEMBER;
    private EditText ET_TOUCH_PRICE;
    private EditText ET_TOUCH_PRICE_MEMBER;
    private TextView TV_ITEM;
    private TextView TV_MARKET;
    private TextView TV_BS;
    private RadioGroup RG_BS;
    private DratetoTextView TV_PRICE_BUY;
    private DratetoTextView TV_PRICE_DEAL;
    private DratetoTextView TV_PRICE_SELL;
    private TextView TV_MONTH;
        private TextView TV_STPRICE;
        private TextView TV_CP;
    private TextView TV_DATE;
    /**
     * Cleared when the quote's I_E1 tag is "N"; buildTradeInfo and doConfirm read the day-trade
     * checkbox only while this is true.
     */
    private boolean isDayTradable;
    String productName = "";
    
        private boolean hasOverseasOptionsTrade;
        private OptionData optionData;
    
    
        private EOCatalogHelper eoHelp;
    private Hashtable<String, EOCatalogEntry> MarketData_F;
    private Hashtable<String, EOCatalogEntry> MarketData_O;
    
    private String[] month_list;
    private String[] item_list;
    /**
     * Month and side chosen in the month dialog; null until a row is picked or the current
     * selection is copied in.
     */
    private SelectItem mSelectItem;
        /**
         * Contract code that HANDLE_GET_STK asks quotes for; an empty value skips the request.
         */
        private String SelectID = "";
	/**
	 * Month suffix built by Trans_StoreID from a passed-in date; ParseRangeData appends it to a
	 * product prefix to pick a contract, then clears it.
	 */
	private String StoreID="";
	/**
	 * Init sequence state: 0 while the futures catalog is awaited, 1 for the options catalog, 2
	 * once a catalog step is done; the getfile methods also post this value as a message code, so
	 * 2 doubles as HANDLE_INIT_VIEW.
	 */
	private int INIT_STATE = 0;
        
        
        /**
         * Mode labels compared with selected_order_mode; initEOView loads OVERSEAS_FUTURES from
         * messageProperties with a string resource as default.
         */
        private String OVERSEAS_FUTURES;
        private String OVERSEAS_OPTIONS;
	
	private int MODE = 0;
    private IBestQuote bestTen = null;
    /**
     * When true, SetAddMPRICE leaves ET_PRICE untouched for a non-fractional limit order; the
     * quote-request and price-type paths set it false.
     */
    private boolean isClearOrderParams = false;
	/**
	 * Either OVERSEAS_FUTURES or OVERSEAS_OPTIONS; decides which range request, spinners, date
	 * views and side source every branch uses.
	 */
	private String selected_order_mode;
        /**
         * Full option contract id requested by HANDLE_GET_STK_OPTION; built by data_handler or
         * restored from saved state or EODATA.
         */
        private String OptionSelectIdCode = "";
        
	
    /** Handler to Init EO item list. */
    private static final int HANDLE_INIT_OVERSEAS_FUTURE_DATA = 0;
    /**
     * Posted to init_handler to load the options catalog file.
     */
    private static final int HANDLE_INIT_OVERSEAS_OPTION_DATA = 1;
    private static final int HANDLE_INIT_VIEW = 2;
    /**
     * Posted to stk_handler after getitemdata fills EItemList, so the item list is parsed on the
     * handler's thread.
     */
    private static final int HANDLE_PARSE_ITEMLIST = 3;
    /** Handler to update eo items' price range. */
    private static final int HANDLE_GET_RANGE = 4;

    /** Handler to update eo items and get new price range. */
    private static final int HANDLE_GET_STK = 5;
    /** Handler to update eo items' price. */
    private static final int HANDLE_UPDATE_ITEM_DATA = 6;
    /** Handler to push order if the price change. */
    private static final int HANDLE_ORDER_PUSH = 7;
    /**
     * Posted by pushStockData after a pushed quote is merged into stockItem, to redraw the quote
     * views.
     */
    private static final int HANDLE_GET_PUSH = 8;
    /** Handler to clear data binding. */
    private static final int HANDLE_CLEAR_DATA = 9;
    /**
     * Requests a quote for OptionSelectIdCode instead of SelectID.
     */
    private static final int HANDLE_GET_STK_OPTION = 10;
    

	/**
	 * Indexes into spareNames, the EODATA string array passed in arguments: exchange id, product
	 * id, date, volume, side, price, strike, call/put and option id; EOTRADE sits at index 9.
	 */
	public static final int DATA_EMARKID = 0;
    public static final int DATA_ESTOCKID = 1;
    public static final int DATA_DATE = 2;
    public static final int DATA_VOL = 3;
    public static final int DATA_BS = 4;
    public static final int DATA_PRICE = 5;
    public static final int DATA_STPRICE = 6;
    public static final int DATA_CALLPUT = 7;
    public static final int DATA_IDCODE = 8;
    public static final int EOTRADE = 9;
    
	/**
	 * Chosen positions in the exchange and item dialogs; re-picking the same position only closes
	 * the dialog, and both are saved and restored with the instance state.
	 */
	private int selectMarket = 0;
	private int selectItem = 0;
	/**
	 * Values restored from savedInstanceState in onCreate and applied later, once the network is
	 * back (month) or option data arrives (option id).
	 */
	private String saveMonth = "";
	private String saveMode="";
	private String saveDate="";
	private String saveStprice="";
	private String saveCP="";
	private String saveBS="";
	private String saveOptionID="";
	
	/**
	 * Runs catalog-loading steps in order; its message codes line up with INIT_STATE, so
	 * eo_futures_getfile can post INIT_STATE itself.
	 */
	private Handler init_handler = new Handler()
	{
        @Override
		public void handleMessage(Message msg)
		{
        	super.handleMessage(msg);

            // Drops init steps while the fragment is paused or its view destroyed, so no view work
            // runs on a view that is gone.
            if (StopActionBecauseFragmentExit)
				return;

			switch (msg.what)
			{
				case HANDLE_INIT_OVERSEAS_FUTURE_DATA:
					eo_futures_getfile();
					break;

				case HANDLE_INIT_OVERSEAS_OPTION_DATA:
					eo_options_getfile();
					break;
					
				case HANDLE_INIT_VIEW:
					initEOView();
					break;
			}
		}
	};
        
        
        /**
         * Set true by onPause and onDestroyView and false by onResume and onCreateView; only
         * init_handler checks it.
         */
        private boolean StopActionBecauseFragmentExit = false;
	
	
    /**
     * Receives the StrategyResult chosen in the option popup, shows it, builds the option contract
     * id and asks for its quote.
     */
    private Handler data_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            // msg.obj must be a StrategyResult; setOptionDateView already treats a null one by
            // resetting the option fields.
            StrategyResult ssr = (StrategyResult) msg.obj;
            setOptionDateView(ssr);
            String tmpIDCode = tmpSelectID;
            // For a StrDate1 containing "W", every "O" in the root is replaced by the last
            // character of StrDate1; a root "XO" with a date ending in "W2" becomes "X2".
            if (ssr.StrDate1.contains("W")){
                tmpIDCode = tmpSelectID.replace("O",ssr.StrDate1.substring(ssr.StrDate1.length()-1,ssr.StrDate1.length()));
            }
            OptionSelectIdCode = tmpIDCode + ssr.StrPrice1Code + TradeUtility.getOptionDate(ssr.StrDate1.substring(4, 6), ssr.CP1)+ tradeUtility.getOptionYear(ssr.StrDate1.substring(0, 4));
            // Id = root + strike code + month code from StrDate1's characters 4-6 and CP1 + year
            // code from its first four characters + ".IO", so StrDate1 must start with a yyyyMM
            // form; the line above builds the same id without the suffix.
            OptionSelectIdCode = tmpIDCode + ssr.StrPrice1Code + TradeUtility.getOptionDate(ssr.StrDate1.substring(4, 6), ssr.CP1)+ tradeUtility.getOptionYear(ssr.StrDate1.substring(0, 4))+".IO";
            stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
        }
    };
        
    /**
     * Runs the quote and item-list steps on the main thread; callback and the listeners post here
     * rather than calling the methods directly.
     */
    private Handler stk_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case HANDLE_GET_RANGE:
                    // msg.obj carries the item type string that parseEOItemList puts in the
                    // message.
                    String itemtype = msg.obj.toString();
                    if(selected_order_mode.equals(OVERSEAS_FUTURES)){
                        eo_futures_getrange(itemtype);
                    }else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
                        eo_options_getrange(itemtype);
                    }
                    break;

                case HANDLE_PARSE_ITEMLIST:
                    parseEOItemList();
                    break;

                case HANDLE_GET_STK:
                    if(!SelectID.equals("")){
                        isClearOrderParams = false;
                        getStockData(SelectID);
                    }
                    break;
                    
                case HANDLE_UPDATE_ITEM_DATA:
                    UpdateItemData();
                    break;
                    
                // Posted one second after a GETSTK reply; registers push updates for whatever
                // stockItem holds when it runs.
                case HANDLE_ORDER_PUSH:
                    if (stockItem != null)
                        PushStock(stockItem.code);
                    break;
                    
                case HANDLE_GET_PUSH:
                    runPushData();
                    break;
                    
                // After an order reply, the order fields are cleared only if orderBox asks for it,
                // while the in-progress flags are always reset.
                case HANDLE_CLEAR_DATA:
                    if (orderBox.getClearStatu())
                        clearViewData(true);
                    clearflag();
                    break;
                    
                case HANDLE_GET_STK_OPTION:
                    if(!OptionSelectIdCode.equals("")){
                        isClearOrderParams = false;
                        getStockData(OptionSelectIdCode);
                    }
                    break;
            }
        }
    };
        
    private View.OnClickListener price_orderUP = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // boundaryMode 1 makes masurePrice step one price up its ladder; masurePrice resets it
            // to 0 afterwards.
            boundaryMode = 1;
            
            ET_PRICE.setText(masurePrice(ET_PRICE.getText().toString()));
            ET_PRICE.setTextColor(Color.WHITE);
            
            SetupPrePrice();
        }
    };
    
    private View.OnClickListener price_orderDN = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // boundaryMode 2 steps one price down the same ladder.
            boundaryMode = 2;
            
            ET_PRICE.setText(masurePrice(ET_PRICE.getText().toString()));
            ET_PRICE.setTextColor(Color.WHITE);
            
            SetupPrePrice();
        }
    };
    
    private View.OnClickListener btn_market_select = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Lists the exchanges; a pick sets EMARK from the id list at the same position and
            // reloads the item list for that exchange.
            caDialog = DialogUtility.showMenuAlertDialog(activity, emarket_list,
                    "選擇交易所", true, new AdapterView.OnItemClickListener()
                    {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id)
                        {
							// Re-picking the current exchange changes nothing, so the dialog just
							// closes.
							if (selectMarket == position)
							{
                                caDialog.dismiss();
								return;
							}
                            
                            Logger.debug("[Market selected]");
							selectMarket = position;
							
							// getCatalogIdList is in the same order as emarket_list, so position
							// picks both name and id.
							String[] checkID=eoHelp.getCatalogIdList();
							if (checkID != null){
								exname = emarket_list[position];
								EMARK = checkID[position];
								TV_MARKET.setText(exname);
                                getitemdata(EMARK);
                            }
                            
                            if (TV_MONTH != null)
                            {
                                TV_MONTH.setText("");
                            }
                            // Clears price, quote and month but passes false so the chosen
                            // buy/sell side survives an exchange change.
                            clearViewData(false);
                            caDialog.dismiss();
                        }
                    });
            caDialog.show();
        }
    };
        
        /**
         * Listener for the STYLE 1 order-kind spinner; a choice has no immediate effect and is
         * read only when buildTradeInfo runs.
         */
        private AdapterView.OnItemSelectedListener EoTradeItemSelect = new AdapterView.OnItemSelectedListener()
    {
         
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id)
        {
        }
         
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
             
        }
    };
    
    
    /**
     * First price-type listener; SetPRICETYPE later swaps in listenr_pricetype, which uses
     * SetAddMPRICE instead of SetPriceView.
     */
    private AdapterView.OnItemSelectedListener PriceTypeItemSelect = new AdapterView.OnItemSelectedListener()
    {
         
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id)
        {
            SetPriceView();
        }
         
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
             
        }
    };
    
    /**
     * Shows the contract months with buy and sell buttons per row; confirming a new month and side
     * copies them into the view and requests that contract's quote.
     */
    private View.OnClickListener btn_select_month = new View.OnClickListener()
    {
         
        @Override
        public void onClick(View v)
        {
            if (fo_f_list == null)
            {
                return;
            }
            
            String tmpStr = TV_MONTH.getText().toString();
            // Copies the shown month and side into mSelectItem first, so confirming without a new
            // pick sees the same values and returns early.
            if (!tmpStr.equals("") && !tmpStr.equals("--"))
            {
                setDataToSelectItem();
            }
             
            ListView listview = (ListView) LayoutInflater.from(activity)
                    .inflate(R.layout.fo_future_date_listview, null);
            listview.setAdapter(new CustomAdapter(activity, fo_f_list));
             
            String titleString = TV_ITEM.getText().toString();
            String string = getResources().getString(
                    R.string.fo_itemlist_title_text);
             
            caDialog = DialogUtility.showTwoButtonViewDialog(activity, string,
                    titleString, listview, "確認",
                    new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (mSelectItem == null)
                                return;
                            
							// Nothing is requested when the chosen month and side already match
							// the screen.
							if (mSelectItem.date.equals(TV_MONTH.getText()
									.toString())
									&& (mSelectItem.bsstr.equals("B") && RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy // 買
                                    || mSelectItem.bsstr.equals("S") && RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell) // 賣
                            )	
                                return;
                            
                            // setSelectItemView posts to runOnUiThread, which runs at once when
                            // called on the main thread, as this dialog callback is, so the tag
                            // read next is already the new contract code.
                            setSelectItemView();
                            SelectID = TV_MONTH.getTag().toString();
                            stk_handler.sendEmptyMessage(HANDLE_GET_STK);
                            
                        }
                    }, "取消", new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            caDialog.cancel();
                        }
                    });
            caDialog.show();
        }
    };
    
    private View.OnClickListener btn_item_select = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Lists "name[id]" entries; a pick sets ITEMID, asks for the item's range, clears the
            // price and stops push updates for the old quote.
            caDialog = DialogUtility.showMenuAlertDialog(activity, item_list,
                    "選擇商品", true, new AdapterView.OnItemClickListener()
                    {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id)
                        {
							if (selectItem == position)
							{
                                caDialog.dismiss();
								return;
							}
                            
							selectItem = position;
                            // With no tradable items the confirm button is disabled and the method
                            // stops before touching any item field.
                            if (EItemList.count < 1){
								orderView.findViewById(R.id.But_Confirm).setEnabled(false);
                                showProgressDialog("此交易所無可交易商品!不可下單!");
                                return;
                            }
							orderView.findViewById(R.id.But_Confirm).setEnabled(true);
                            
							if (item_list!=null){
								ET_PRICE.setText("");
                                // Without EODATA the month is cleared; with it, its price entry
                                // (at least six entries) pre-fills ET_PRICE.
                                if (spareNames == null)
                                {
                                    if (TV_MONTH != null){
                                        TV_MONTH.setText("");
                                    }
                                }
								else if (spareNames.length >= 6)
                                {
									ET_PRICE.setText(spareNames[DATA_PRICE]);
                                }
                            
							
                                int i = 0;
                                String tmpMonth = "";
                                String tmpItem = item_list[position];
                                // Entries have the form "Name[ID]", so the name part before "[" is
                                // compared with EItemList.ITEMNAME; "Name[ID]" becomes "Name".
                                if(tmpItem.contains("["))
                                    tmpItem = tmpItem.substring(0, tmpItem.indexOf("["));
                            		
							    // Walks every item with that name, joining their dates with ";"
							    // and keeping the ITEMID of the last match.
							    while (i < EItemList.count)
							    {
								    if (EItemList.ITEMNAME[i].trim().equals(tmpItem.trim()))
								    {
									    if(!tmpMonth.equals(""))
                            		    {
                                		    tmpMonth = tmpMonth+";"+EItemList.ITEMDATE[i];
                            		    }else
                                		    tmpMonth = EItemList.ITEMDATE[i];
									    ITEMID = EItemList.ITEMID[i];
								    }
                                    i++;
                                }
                            
                                set_month_list(tmpMonth);
                            
                                TV_ITEM.setText(item_list[position]);
                            }
                            // ITEMTYPE is indexed by the dialog position, which works because
                            // getitemdata builds item_list and the EItemList arrays in one loop
                            // over the same tradable entries.
                            if(selected_order_mode.equals(OVERSEAS_FUTURES)){
                                eo_futures_getrange(EItemList.ITEMTYPE[position]);
                            }else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
                                eo_options_getrange(EItemList.ITEMTYPE[position]);
                            }
                            // The default volume from orderBox is applied only when no EODATA
                            // volume drives the screen and the order box's entry 5 is enabled and
                            // switched on.
                            if (spareNames == null)
                            {
								if (orderSetupEnabled && orderBox.isEnable(5))
                                {
									if (orderBox.getSwitchStatu())
										quantityInput
												.setText(orderBox.getEODefaultVol());
								}
							}
                            
							// Stops push for the previous quote and empties every price field
							// before the new item's data arrives.
							clearPriceAndPushOrder();
							if (bestTen != null)
                            {
                                bestTen.clearUpData();
                            }
                            
							caDialog.dismiss();
                            
                        }
                    });
            caDialog.show();
        }
    };

    /**
     * One contract-month row, copied from a GETRANGE STKItem by ParseRangeData; the adapter
     * rebuilds a small STKItem from it to render the last price.
     */
    private class FutureListItem
    {
        public Bundle specTag;
        
        public String code = "";
        public String date = "";
        public String deal = "";
        public String yclose = "";
        
        public boolean isBuy = false;
        public boolean isSell = false;

        public String cBuy = "";
        public String marketType = "";
    }
    
    /**
     * Contract month, code and side picked in the month dialog; index is the row position in
     * fo_f_list.
     */
    private class SelectItem
    {
        private int index = 0;
        private String idcode = "";
        private String date = "";
        private String bsstr = "";
    }

    /** 買賣's 監聽 */
    private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener()
    {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // The background color follows the checked side; checkedId -1 (after clearCheck)
            // unchecks both buttons and uses the neutral color.
            if (checkedId == R.id.eo_rb_buy)
            {
                ((RadioButton) orderView.findViewById(R.id.eo_rb_buy))
                        .setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
            }
            else if (checkedId == R.id.eo_rb_sell)
            {
                ((RadioButton) orderView.findViewById(R.id.eo_rb_sell))
                        .setChecked(true);
                orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                
            }
            else if (checkedId == -1)
            {
                ((RadioButton) orderView.findViewById(R.id.eo_rb_buy))
                        .setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.eo_rb_sell))
                        .setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
            }
        }
    };

    /**
     * Tapping a best-quote buy price fills the price fields, switches to limit, and with order
     * setup on may set the side: touch mode 2 picks buy, mode 3 picks sell, mode 1 leaves it.
     */
    private View.OnClickListener price_orderB = new View.OnClickListener() {
        public void onClick(View view) {
            if (stockItem != null) {
                String price = ((DratetoTextView) view).getText();
                if (!TextUtils.isEmpty(price) && !price.equals("--")) {
                    // getPrice splits the quote into an integer part and a numerator when the item
                    // is fractional; an empty part leaves that field as it is.
                    FractionItem f = getPrice(stockItem, price);
                    if (!f.left.equals("")) {
                        ET_PRICE.setText(f.left);
                        ET_PRICE.setTag("M1");
                    }
                    if (!f.up.equals(""))
                        ET_PRICE_MEMBER.setText(f.up);
                    changePriceType();

                    if (orderSetupEnabled && orderBox.isEnable(2) && orderBox.getTouchBS() != 1) {
                        if (orderBox.getTouchBS() == 2) {
                            TV_BS.setText(activity.getResources().getString(R.string.option_text_buy));
                            TV_BS.setTextColor(getResources().getColor(backgroundBuyColor));
                            RG_BS.check(R.id.eo_rb_buy);
                            orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                        } else if (orderBox.getTouchBS() == 3) {
                            TV_BS.setText(activity.getResources().getString(R.string.option_text_sell));
                            TV_BS.setTextColor(getResources().getColor(backgroundSellColor));
                            RG_BS.check(R.id.eo_rb_sell);
                            orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                        }
                    }
                }
            }
        }
    };

    /**
     * Mirror of price_orderB for the sell column: touch mode 2 picks sell and mode 3 picks buy.
     */
    private View.OnClickListener price_orderS = new View.OnClickListener() {
        public void onClick(View view) {
            if (stockItem != null) {
                String price = ((DratetoTextView) view).getText();
                if (!TextUtils.isEmpty(price) && !price.equals("--")) {
                    FractionItem f = getPrice(stockItem, price);
                    if (!f.left.equals("")) {
                        ET_PRICE.setText(f.left);
                        ET_PRICE.setTag("M1");
                    }
                    if (!f.up.equals(""))
                        ET_PRICE_MEMBER.setText(f.up);
                    changePriceType();

                    if (orderSetupEnabled && orderBox.isEnable(2) && orderBox.getTouchBS() != 1) {
                        if (orderBox.getTouchBS() == 2) {
                            TV_BS.setText(activity.getResources().getString(R.string.option_text_sell));
                            TV_BS.setTextColor(getResources().getColor(backgroundSellColor));
                            RG_BS.check(R.id.eo_rb_sell);
                            orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
                        } else if (orderBox.getTouchBS() == 3) {
                            TV_BS.setText(activity.getResources().getString(R.string.option_text_buy));
                            TV_BS.setTextColor(getResources().getColor(backgroundBuyColor));
                            RG_BS.check(R.id.eo_rb_buy);
                            orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
                        }
                    }
                }
            }
        }
    };

    /**
     * Empty or below-one volume becomes "1", otherwise it rises by one: "3" becomes "4", "0"
     * becomes "1".
     */
    private View.OnClickListener btn_vol_add = new View.OnClickListener() {
        public void onClick(View view) {
            if (quantityInput.getText() != null) {
                int vol = 1;
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    vol = Integer.parseInt(quantityInput.getText()
                            .toString());
                    if (vol < 1) {
                        quantityInput.setText("1");
                    } else {
                        vol++;
                        quantityInput.setText(String.valueOf(vol));
                    }
                }
            }
        }
    };

    /**
     * Volume falls by one but never below 1: "3" becomes "2", "1" or less stays "1".
     */
    private View.OnClickListener btn_vol_dec = new View.OnClickListener() {
        public void onClick(View view) {
            if (quantityInput.getText() != null) {
                int vol = 1;
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    vol = Integer.parseInt(quantityInput.getText()
                            .toString());
                    if (vol <= 1) {
                        quantityInput.setText("1");
                    } else {
                        vol--;
                        quantityInput.setText(String.valueOf(vol));
                    }
                }
            }
        }
    };
    /**
     * Steps the order price down by one tick (EItem.JPOS); market prices are left alone and a
     * non-numeric price is rejected and cleared.
     */
    private View.OnClickListener listen_decrease_price = new View.OnClickListener() {
        public void onClick(View v) {
            String price = ET_PRICE.getText().toString();
            String float_price = "";
            if (!price.equals("市價") && !price.equals("停損市價")) {
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    ET_PRICE.setText("");
                    return;
                }
                // Fractional items step the numerator; when it is already 0 it wraps to MPRICE
                // minus the tick and the integer part drops by one, so with MPRICE 32 and a tick
                // of 1, 100 0/32 becomes 99 31/32.
                if (MCHECK) {
                    if (ET_PRICE.getText() != null) {
                        int vol = 1;
                        if (price.trim().equals("")) {
                            ET_PRICE.setText("1");
                        } else if (price.equals("市價")) {
                        } else {
                            if (ET_PRICE_MEMBER.getText().toString()
                                    .equals(""))
                                ET_PRICE_MEMBER.setText("0");
                            // calculate
                            String kPrice = ET_PRICE_MEMBER.getText()
                                    .toString();
                            BigDecimal kPrice_bg = new BigDecimal(kPrice);
                            if (kPrice_bg.doubleValue() >= 0) {
                                if (EItem.JPOS != null) {
                                    // A zero numerator starts from MPRICE instead of itself, which
                                    // gives the wrap described above.
                                    if(Double.parseDouble(kPrice) == 0.0) {
                                        float_price = tradeUtility
                                                .sub_greaterThanO(EItem.MPRICE, EItem.JPOS);
                                    } else {
                                        float_price = tradeUtility
                                                .sub_greaterThanO(kPrice, EItem.JPOS);
                                    }
                                    if (kPrice_bg.doubleValue() == 0) {
                                        // 如果原本的成交除為0，就計算行權價的小數取前一個行權價的整數部分
                                        String callPrice = ET_PRICE.getText().toString().trim();
                                        // Any decimal part is cut from ET_PRICE before parseInt,
                                        // since the integer field must be whole to decrement.
                                        if(callPrice.contains(".")){
                                            callPrice = callPrice.substring(0, callPrice.indexOf("."));
                                            ET_PRICE.setText(callPrice);
                                        }
                                        vol = Integer.parseInt(ET_PRICE.getText()
                                                .toString().trim());
                                        ET_PRICE.setText(String.valueOf(vol - 1));
                                    }
                                }
                            }
                            // A result like "31.00" is shortened to "31" so the numerator field
                            // holds no trailing zero decimals.
                            if(float_price.matches("^\\d+\\.[0]+$")) {
                                int _index = float_price.indexOf(".");
                                float_price = float_price.substring(0, _index);
                            }
                            ET_PRICE_MEMBER.setText(float_price);
                        }
                    }
                } else {
                    if (ET_PRICE.getText() != null) {
                        if (price.trim().equals("")) {
                            ET_PRICE.setText("1");
                        } else if (price.trim().equals("市價")) {
                        } else {
                            // Decimal items subtract JPOS from the whole price and pass the result
                            // through TPUtil.removeTailZero before showing it.
                            float_price = ET_PRICE.getText().toString();
                            if(EItem != null){
                                float_price = tradeUtility
                                        .sub_greaterThanO(float_price, EItem.JPOS);
                            }
                            float_price = TPUtil.removeTailZero(float_price);
                            ET_PRICE.setText(float_price);
                        }
                    }
                }
            }
        }
    };
    /**
     * Steps the trigger price down one tick with the same integer and numerator rules as the order
     * price.
     */
    private View.OnClickListener listen_decrease_touchprice = new View.OnClickListener() {
        public void onClick(View v) {
            if (MCHECK) {
                if (ET_TOUCH_PRICE.getText() != null) {
                    int vol = 1;
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        if (ET_TOUCH_PRICE_MEMBER.getText().toString()
                                .equals(""))
                            ET_TOUCH_PRICE_MEMBER.setText("0");
                        // calculate
                        String Price = "";
                        String kPrice = ET_TOUCH_PRICE_MEMBER.getText()
                                .toString();
                        // 整數的取位數為2，只有小數的為3，有一位整數的,小數取4位
                        long kPrice_bg = FinanceFormat.converLong(kPrice);
                        // Decimal places for the formatted numerator: 4 when the tick value is
                        // below 10, 3 below 100, otherwise 2.
                        int p = 2;
                        if (kPrice_bg >= 0) {
                            if (EItem.JPOS != null) {
                                long swtprice = FinanceFormat.converLong(EItem.JPOS);
                                if (swtprice < 10) {
                                    p = 4;
                                } else if (swtprice < 100) {
                                    p = 3;
                                }
                                // A zero numerator wraps to MPRICE minus the tick while the
                                // integer trigger price drops by one.
                                if (kPrice_bg == 0) {
                                    // 如果原本的成交除為0，就計算行權價的小數取前一個行權價的整數部分
                                    kPrice_bg = FinanceFormat.converLong(EItem.MPRICE) - swtprice;
                                    String callPrice = ET_TOUCH_PRICE.getText().toString().trim();
                                    if(callPrice.contains(".")){
                                        callPrice = callPrice.substring(0, callPrice.indexOf("."));
                                        ET_TOUCH_PRICE.setText(callPrice);
                                    }
                                    vol = Integer.parseInt(ET_TOUCH_PRICE.getText()
                                            .toString().trim());
                                    Price = FinanceFormat.converString(kPrice_bg);
                                    ET_TOUCH_PRICE.setText(String.valueOf(vol - 1));
                                } else {
                                    kPrice_bg -= swtprice;
                                    Price = FinanceFormat.converString(kPrice_bg);
                                }
                            } else {
                                // Without a tick value the numerator just drops by 1.
                                kPrice_bg -= 1;
                                Price = String.valueOf(kPrice_bg);
                            }
                        }

                        Price = tradeUtility.formatStringFloat(p, Price);

                        if(Price.matches("^\\d+\\.[0]+$")) {
                            int _index = Price.indexOf(".");
                            Price = Price.substring(0, _index);
                        }
                        // end calculate
                        ET_TOUCH_PRICE_MEMBER.setText(Price);
                    }
                }
            } else {
                if (ET_TOUCH_PRICE.getText() != null) {
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        // Decimal items subtract JPOS from the whole trigger price through
                        // tradeUtility.Math_BigDecimal.
                        String Price = ET_TOUCH_PRICE.getText().toString();
                        if(EItem != null){
                            Price = tradeUtility.Math_BigDecimal("-", Price, EItem.JPOS);
                        }
                        Price = TPUtil.removeTailZero(Price);
                        ET_TOUCH_PRICE.setText(Price);
                    }
                }

            }
        }
    };

    /**
     * Steps the order price up one tick; fractional items add JPOS to the numerator and carry into
     * the integer part when it reaches MPRICE.
     */
    private View.OnClickListener listen_increase_price = new View.OnClickListener() {
        public void onClick(View v) {
            String price = ET_PRICE.getText().toString();
            String str_price = "";
            if (!price.equals("市價") && !price.equals("停損市價")) {
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    ET_PRICE.setText("");
                    return;
                }
                if (MCHECK) {
                    if (ET_PRICE.getText() != null) {
                        int vol = 1;
                        if (price.trim().equals("")) {
                            ET_PRICE.setText("1");
                        } else if (price.equals("市價")) {
                        } else {
                            if (ET_PRICE_MEMBER.getText().toString().equals(""))
                                ET_PRICE_MEMBER.setText("0");
                            // calculate
                            String Price = "";
                            String kPrice = ET_PRICE_MEMBER.getText()
                                    .toString();
                            // A negative numerator skips the step and is kept as typed.
                            BigDecimal kPrice_bg = new BigDecimal(kPrice);

                            if (kPrice_bg.floatValue() >= 0) {
                                if (EItem.JPOS != null) {
                                    Price = tradeUtility.Math_BigDecimal("+",
                                            kPrice, EItem.JPOS);
                                    // 成交價到揚升價時重製
                                    if (FinanceFormat.converLong(Price) == FinanceFormat.converLong(EItem.MPRICE)) {
                                        str_price = ET_PRICE.getText()
                                                .toString().trim();
                                        if(str_price.contains(".")){
                                            str_price = str_price.substring(0, str_price.indexOf("."));
                                            ET_PRICE.setText(str_price);
                                        }
                                        vol = Integer.parseInt(ET_PRICE
                                                .getText().toString().trim());
                                        vol++;
                                        str_price = String.valueOf(vol);
                                        ET_PRICE.setText(str_price);
                                        Price = "0";
                                    }
                                }
                            } else {
                                Price = kPrice;
                            }
                            if(Price.matches("^\\d+\\.[0]+$")) {
                                int _index = Price.indexOf(".");
                                Price = Price.substring(0, _index);
                            }
                            ET_PRICE_MEMBER.setText(Price);
                        }
                    }
                } else {
                    if (ET_PRICE.getText() != null) {
                        if (price.trim().equals("")) {
                            ET_PRICE.setText("1");
                        } else if (ET_PRICE.getText().toString()
                                .equals("市價")) {
                        } else {
                            // Decimal items add JPOS to the whole price.
                            str_price = ET_PRICE.getText().toString();
                            if(EItem != null){
                                str_price = tradeUtility
                                        .Math_BigDecimal("+", str_price, EItem.JPOS);
                            }
                            str_price = TPUtil.removeTailZero(str_price);
                            ET_PRICE.setText(str_price);
                        }
                    }
                }
            }
        }
    };
    /**
     * Steps the trigger price up one tick, carrying into the integer part when numerator plus tick
     * equals MPRICE.
     */
    private View.OnClickListener listen_increase_touchprice = new View.OnClickListener() {
        public void onClick(View v) {
            if (MCHECK) {
                if (ET_TOUCH_PRICE.getText() != null) {
                    int vol = 1;
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        if (ET_TOUCH_PRICE_MEMBER.getText().toString()
                                .equals(""))
                            ET_TOUCH_PRICE_MEMBER.setText("0");
                        // calculate
                        String Price = "";
                        String kPrice = ET_TOUCH_PRICE_MEMBER.getText()
                                .toString();
                        // 整數的取位數為2，只有小數的為3，有一位整數的,小數取4位
                        long kPrice_bg = FinanceFormat.converLong(kPrice);
                        int p = 2;
                        if (kPrice_bg >= 0) {
                            if (EItem.JPOS != null) {
                                long swtprice = FinanceFormat.converLong(EItem.JPOS);
                                if (swtprice < 10) {
                                    p = 4;
                                } else if (swtprice < 100) {
                                    p = 3;
                                }
                                // The sum is compared with MPRICE as a whole long, so only an
                                // exact hit carries; any other sum is shown as the new numerator.
                                long eoPrice = kPrice_bg + swtprice;
                                if (eoPrice == FinanceFormat.converLong(EItem.MPRICE)) {
                                    String str_price = ET_TOUCH_PRICE.getText().toString().trim();
                                    if(str_price.contains(".")){
                                        str_price = str_price.substring(0, str_price.indexOf("."));
                                        ET_TOUCH_PRICE.setText(str_price);
                                    }
                                    vol = Integer.parseInt(ET_TOUCH_PRICE
                                            .getText().toString().trim());
                                    vol++;
                                    ET_TOUCH_PRICE.setText(String.valueOf(vol));
                                    Price = "0";
                                } else {
                                    Price = FinanceFormat.converString(eoPrice);
                                }
                            } else {
                                kPrice_bg += 1;
                                Price = String.valueOf(kPrice_bg);
                            }
                        }

                        Price = tradeUtility.formatStringFloat(p, Price);

                        if(Price.matches("^\\d+\\.[0]+$")) {
                            int _index = Price.indexOf(".");
                            Price = Price.substring(0, _index);
                        }
                        // end calculate
                        ET_TOUCH_PRICE_MEMBER.setText(Price);
                    }
                }
            } else {
                if (ET_TOUCH_PRICE.getText() != null) {
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String str_price = ET_TOUCH_PRICE.getText().toString();
                        if(EItem != null){
                            str_price = tradeUtility.Math_BigDecimal("+", str_price, EItem.JPOS);
                        }
                        str_price = TPUtil.removeTailZero(str_price);
                        ET_TOUCH_PRICE.setText(str_price);
                    }
                }

            }
        }
    };

    /**
     * Installed by SetPRICETYPE; a type change re-lays-out the price fields through SetAddMPRICE
     * and lets it refill the limit price.
     */
    private AdapterView.OnItemSelectedListener listenr_pricetype = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SetAddMPRICE(position);
            isClearOrderParams = false;
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Tapping the buy, sell or last quote copies its price, looked up by the view's tag ("BUY",
     * "SELL" or "DEAL"), into the price fields unless a market type is selected.
     */
    private View.OnClickListener listenr_click = new View.OnClickListener() {
        public void onClick(View view) {
            String tag = ((DratetoTextView) view).getTag().toString();
            FractionItem fraction = STKItemUtility.getFractionInfo(tag, stockItem);
            String price = fraction.left;
            if (!(price.equals("") || price.equals("--"))) {
                if (!SP_PRICETYPE.getSelectedItem().toString().equals("市價")
                        && !SP_PRICETYPE.getSelectedItem().toString().equals("停損市價")) {
                    ET_PRICE.setText(price);
                    ET_PRICE_MEMBER.setText(fraction.up);
                }
            }
        }
    };

    /**
     * Opens the option chooser once the detail file has filled fo_o_list; setStrData first seeds
     * the shared strategy data, and the result returns through data_handler.
     */
    private View.OnClickListener btn_select_date = new View.OnClickListener() {
        public void onClick(View view) {
            if (fo_o_list == null) {
                return;
            }
            setStrData();
            optionPopup = new PopOption(activity, fo_o_list, eo.getStrategyData(),
                    data_handler, true, false);
            optionPopup.showAsDropDown(view);
        }
    };

    /**
     * Returns the item_list position whose bracketed id equals str, or 0 when none does;
     * ["Name[X1]","Other[X2]"] with "X2" gives 1.
     */
    private int GetItemSelect(String str) {
        String str2 = "";
        for (int i = 0; i < this.EItemList.ITEMID.length; i++) {
            if (this.EItemList.ITEMID[i].equals(str)) {
                str2 = this.EItemList.ITEMNAME[i];
            }
        }
        // When the id matches no EItemList entry, a trailing "FF.IF" loses five characters, and
        // any other id longer than six loses six, before the bracket comparison.
        if (str2.equals("")) {
            if (str.contains("FF.IF")) {
                str = str.substring(0, str.length() - 5);
            } else if (str.length() > 6) {
                str = str.substring(0, str.length() - 6);
            }
        }
        int i2 = 0;
        int i3 = 0;
        if (this.item_list.length > 0) {
            while (true) {
                String[] strArr = this.item_list;
                // The last matching entry wins, as the loop does not stop on a match.
                if (i2 >= strArr.length) {
                    break;
                }
                if (strArr[i2].substring(strArr[i2].indexOf("[") + 1, this.item_list[i2].indexOf("]")).equals(str)) {
                    i3 = i2;
                }
                i2++;
            }
        }
        return i3;
    }

    /**
     * Confirmation dialog built around the order summary in headerView; OK sends once per
     * confirmation through the password or certificate path, Cancel and Back reset the flags.
     */
    private void ComfirmDialog() {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
                .setView(headerView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TradeUtility.getInstance();
                        // A fast second tap only resets the flags, and confirming guards against a
                        // second send from the same dialog.
                        if (TradeUtility.isFastDoubleClick()) {
                            // 重複點擊
                            clearflag();
                        } else {
                            if (!confirming) {
                                confirming = true;
                                if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
                                    // A stored hide-dialog preference means the saved trading
                                    // password is read and the order is sent without asking;
                                    // otherwise the password dialog opens.
                                    String id = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                    byte[] d = DB_Utility.getPreference(activity, id);
                                    if (d != null) {
                                        byte[] twpd = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                        tradeInfo.setTPpwd(IOUtility.readString(twpd));
                                        SendOrder();
                                    } else {
                                        TPPWD_Dialog();
                                    }
                                } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                    CAPWD_Dialog();
                                } else {
                                    SendOrder();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearflag();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface arg0, int arg1,
                                         KeyEvent arg2) {
                        if (arg1 == KeyEvent.KEYCODE_BACK) {
                            clearflag();
                        }
                        // Returning false lets the dialog still handle the Back key itself after
                        // the flags are cleared.
                        return false;
                    }
                }).create();
        caDialog.show();
    }


    /**
     * Turns the GETRANGE list in stk into month labels and FutureListItem rows, and may choose
     * SelectID from a passed-in month and request its quote.
     */
    private void ParseRangeData() {
        int i = 0;
        if (stk == null) {
            return;
        }
        fo_f_list = new ArrayList<FutureListItem>();
        month_list = new String[stk.size()];
        boolean z = false;
        while (i < stk.size()) {
            // TransDate derives the label from the characters before "." in the contract code.
            String TransDate = TransDate(stk.get(i).code);
            month_list[i] = TransDate;
            FutureListItem futureListItem = new FutureListItem();
            futureListItem.code = stk.get(i).code;
            futureListItem.deal = stk.get(i).deal;
            futureListItem.yclose = stk.get(i).yClose;
            futureListItem.cBuy = stk.get(i).cBuy;
            futureListItem.specTag = stk.get(i).specialTag;
            futureListItem.marketType = stk.get(i).marketType;
            futureListItem.date = TransDate;
            fo_f_list.add(i, futureListItem);
            // Only the first contract that fits StoreID is chosen; z records that the choice is
            // made.
            if (!StoreID.equals("") && z == false) {
                String str2 = (String) stk.get(i).specialTag.get("I_1");
                if (str2 != null && !str2.trim().equals("")) {
                    if (ITEMID.equals((String) stk.get(i).specialTag.get("I_1"))) {
                        // ITEMID is current I_1
                        if (stk.get(i).code.contains(StoreID)) {
                            // Contract code minus its six-character month suffix plus StoreID:
                            // "ABH24.IF" with StoreID "M24.IF" gives "ABM24.IF".
                            SelectID = stk.get(i).code.substring(0, stk.get(i).code.length() - 6);
                            SelectID += StoreID;
                            z = true;
                        }
                    }
                } else {
                    // Without an I_1 tag, ITEMID is turned into the contract id: "FF.IF" ids lose
                    // those five characters, dotless ids get StoreID appended, others are used as
                    // they are.
                    if (stk.get(i).error == null || stk.get(i).error.trim().equals("")) {
                        if (ITEMID.contains("FF.IF")) {
                            SelectID = ITEMID.substring(0, ITEMID.length() - 5);
                            SelectID += StoreID;
                        } else if (ITEMID.contains(".") == false) {
                            SelectID = ITEMID;
                            SelectID += StoreID;
                        } else {
                            SelectID = ITEMID;
                        }
                        z = true;
                    }
                }
            }
            i++;
        }
        // A code restored from saved state overrides everything above and is requested at once.
        if (!spareText4.equals("")) {
            SelectID = spareText4;
            stk_handler.sendEmptyMessage(HANDLE_GET_STK);
            return;
        }
        // StoreID is cleared once used, so later range replies do not select the same month again.
        if (!StoreID.equals("")) {
            StoreID = "";
            stk_handler.sendEmptyMessage(HANDLE_GET_STK);
        }
    }

    /**
     * Registers the code on push channel "e" and adds the telegram observer only once, since
     * adding it twice would deliver each push twice.
     */
    private void PushStock(String str) {
        PublishTelegram.getInstance().register("e", str);
        if (!NetworkManager.getInstance().hasObserver(this.telegramObserver)) {
            NetworkManager.getInstance().addObserver(this.telegramObserver);
        }
    }

    /**
     * Sends the order telegram only when the shown account text contains the selected account, a
     * confirmation is in progress and a volume is set; otherwise it alerts and resets.
     */
    private void SendTPCommand() {
        String ac = userInfo.getSelectECUserDetailInfo().getAC();
        if (tradeInfo.getText_Account().contains(ac) && confirming &&
                !tradeInfo.getVol().equals("")) {
            String str = TPTelegram.doEOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);

            // Clearing the volume right after building the telegram means a second call fails the
            // volume check and sends nothing.
            tradeInfo.setVol("");
            unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), str, this);
            return;
        }
        if (!tradeInfo.getText_Account().contains(ac)) {
            showAlert("下單程序失敗,下單帳號[" + ac + "]");
        } else {
            showAlert("下單程序失敗,請確認您的憑證是否正常!!");
        }
        clearflag();
        stopProgressDialog();
    }


    /**
     * Shows and fills the price fields for price type at position i; items whose MPRICE is not
     * fractional get whole prices, fractional items get integer and numerator fields.
     */
    private void SetAddMPRICE(int i) {
        String str;
        LinearLayout linearLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
        LinearLayout linearLayout2 = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
        if (this.pricetype_list != null) {
            str = this.pricetype_list[i];
        } else {
            str = "";
        }
        if (this.EItem != null) {
            boolean z = false;
            if (!CommonUtility.isShowFractionNumber(EItem.MPRICE)) {
                z = true;
            }
            // The trigger-price row is visible only for the two stop types.
            if (str.equals("限價") || str.equals("市價")) {
                linearLayout2.setVisibility(View.GONE);
            } else {
                linearLayout2.setVisibility(View.VISIBLE);
            }
            if (z) {
                this.MCHECK = false;
                orderView.findViewById(R.id.eo_layout_price_member).setVisibility(View.INVISIBLE);
                if (str.equals("限價") || str.equals("市價")) {
                    if (str.equals("限價")) {
                        this.ET_PRICE.setEnabled(true);
                        // The early return keeps a typed limit price when isClearOrderParams is
                        // set.
                        if (isClearOrderParams) {
                            return;
                        }
                        this.ET_PRICE.setText(EItem.PRICE);
                        return;
                    }
                    this.ET_PRICE.setEnabled(false);
                    this.ET_PRICE.setText("市價");
                } else if (str.equals("停損市價") || str.equals("停損限價")) {
                    if (str.equals("停損限價")) {
                        this.ET_PRICE.setEnabled(true);
                        this.ET_PRICE.setText(EItem.PRICE);
                    } else {
                        this.ET_PRICE.setEnabled(false);
                        this.ET_PRICE.setText("市價");
                    }
                    this.ET_TOUCH_PRICE.setText(EItem.PRICE);
                    orderView.findViewById(R.id.eo_layout_touch_price_member).setVisibility(View.INVISIBLE);
                }
            } else {
                this.MCHECK = true;
                linearLayout.setVisibility(View.VISIBLE);
                if (str.equals("停損限價") || str.equals("停損市價")) {
                    orderView.findViewById(R.id.eo_layout_touch_price_edit_layout).setVisibility(View.VISIBLE);
                    orderView.findViewById(R.id.eo_layout_touch_price_member).setVisibility(View.VISIBLE);
                }
                String numerator;
                if (!TextUtils.isEmpty(this.EItem.PRICE)) {
                    // Items with marketType "10" and a fractional cBuy get the numerator from
                    // TradeUtility.getNumerator; all others take the numerator part of the price's
                    // fraction info, or of the last price when EItem.PRICE is empty.
                    numerator = stockItem != null && stockItem.marketType.equals("10") && CommonUtility.isShowFractionNumber(stockItem.cBuy) ? TradeUtility.getNumerator(this.EItem.PRICE, stockItem.cBuy) : getDratetoTextViewValue(1, stockItem, this.EItem.PRICE);
                } else {
                    numerator = getDratetoTextViewValue(1, stockItem, "DEAL");
                }
                if (str.equals("限價")) {
                    this.ET_PRICE.setEnabled(true);
                    // The integer part comes from truncating the float, so "101.5" shows as 101.
                    String valueOf = TextUtils.isEmpty(this.EItem.PRICE) ? getDratetoTextViewValue(0, stockItem, "DEAL") : String.valueOf((int) Float.parseFloat(TradeUtility.trimTailZero(this.EItem.PRICE)));
                    this.ET_PRICE.setText(valueOf);
                    ((TextView) orderView.findViewById(R.id.eo_tv_price_member)).setText(EItem.MPRICE);
                    this.ET_PRICE_MEMBER.setText(numerator);
                } else if (str.equals("市價")) {
                    this.ET_PRICE.setText("市價");
                    this.ET_PRICE.setEnabled(false);
                    linearLayout.setVisibility(View.INVISIBLE);
                } else if (str.equals("停損限價")) {
                    this.ET_PRICE.setEnabled(true);
                    String text = getDratetoTextViewValue(0, stockItem, "DEAL");
                    this.ET_PRICE.setText(text);
                    this.ET_PRICE_MEMBER.setText(numerator);
                    String valueOf2 = getDratetoTextViewValue(0, stockItem, "DEAL");
                    this.ET_TOUCH_PRICE.setText(valueOf2);
                    this.ET_TOUCH_PRICE_MEMBER.setText("0");
                    ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                } else if (str.equals("停損市價")) {
                    this.ET_PRICE.setText("市價");
                    this.ET_PRICE.setEnabled(false);
                    linearLayout.setVisibility(View.INVISIBLE);
                    String text = getDratetoTextViewValue(0, stockItem, "DEAL");
                    this.ET_TOUCH_PRICE.setText(text);
                    // A FuturesNumberView is built only to split the formatted price and read its
                    // numerator string back.
                    FuturesNumberView futuresNumberView = new FuturesNumberView(activity.getBaseContext());
                    futuresNumberView.setText(FinanceFormat.formatOSFPrice(activity, EItem.PRICE, EItem.MPRICE));
                    this.ET_TOUCH_PRICE_MEMBER.setText(futuresNumberView.getNumeratorString());
                    ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                }
            }
        } else {
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Builds pricetype_list from the item's OTYPE codes, so "LMT,MKT" becomes the limit and market
     * labels and unknown codes stay as they are, then rebinds the price-type spinner for the
     * current mode.
     */
    private void SetPRICETYPE() {
        if (this.EItem != null && this.EItem.OTYPE != null) {
            String[] split = this.EItem.OTYPE.split(",");
            for (int i = 0; i < split.length; i++) {
                if (split[i].equals("LMT")) {
                    split[i] = "限價";
                } else if (split[i].equals("MKT")) {
                    split[i] = "市價";
                } else if (split[i].equals("STL")) {
                    split[i] = "停損限價";
                } else if (split[i].equals("STP")) {
                    split[i] = "停損市價";
                }
            }
            this.pricetype_list = split;
        } else if (this.selected_order_mode.equals(OVERSEAS_FUTURES)) {
            this.pricetype_list = pricetype_list_source;
        } else if (this.selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            this.pricetype_list = pricetype_o_list_source;
        }
        if (this.selected_order_mode.equals(OVERSEAS_FUTURES)) {
            // STYLE 1 futures use the second spinner in the multi-type layout; options always use
            // their own spinner.
            if (STYLE == 1) {
                this.SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type2);
            } else {
                this.SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type);
            }
            ArrayAdapter<String> createStringAdapter = setupAdapter(pricetype_list);
            this.SP_PRICETYPE.setAdapter(createStringAdapter);
            this.SP_PRICETYPE.setOnItemSelectedListener(this.listenr_pricetype);
        } else if (this.selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            this.SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type_option);

            ArrayAdapter<String> createStringAdapter2 = setupAdapter(pricetype_list);
            this.SP_PRICETYPE.setAdapter(createStringAdapter2);
            this.SP_PRICETYPE.setOnItemSelectedListener(this.listenr_pricetype);
        }
    }

    /**
     * Colors a number view by comparing the quote (0 buy, 1 sell, 2 last) with yClose: red above
     * it, another color below it, and a third for equal or unparsable values.
     */
    private void SetPriceColor(FuturesNumberView futuresNumberView, int i) {
        if (stockItem == null) {
            return;
        }
        try {
            float parseFloat = Float.parseFloat(stockItem.yClose);
            float f = 0.0f;
            if (i == 0) {
                f = Float.parseFloat(stockItem.buy);
            } else if (i == 1) {
                f = Float.parseFloat(stockItem.sell);
            } else if (i == 2) {
                f = Float.parseFloat(stockItem.deal);
            }
            if (parseFloat < f) {
                futuresNumberView.setTextColor(Color.RED);
            } else if (parseFloat > f) {
                futuresNumberView.setTextColor(-16751616);
            } else {
                futuresNumberView.setTextColor(-2448096);
            }
        } catch (Exception unused) {
            futuresNumberView.setTextColor(-2448096);
        }
    }

    /**
     * Earlier price-field layout keyed on MPRICE equal to "1" rather than on the fraction test;
     * fractional items take their numerator from getMPRICE.
     */
    private void SetPriceView() {
        String str;
        Logger.debug("SetPriceView()");
        if (this.pricetype_list != null) {
            int selectedItemPosition = this.SP_PRICETYPE.getSelectedItemPosition();
            str = pricetype_list[selectedItemPosition];
        } else {
            str = "";
        }
        LinearLayout linearLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
        LinearLayout linearLayout2 = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
        LinearLayout linearLayout3 = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_member);
        if (EItem != null) {
            // MPRICE "1" means whole prices, so the numerator row stays hidden.
            if (EItem.MPRICE.equals("1")) {
                MCHECK = false;
                if (str.equals("限價") || str.equals("市價")) {
                    if (str.equals("限價")) {
                        ET_PRICE.setEnabled(true);
                        ET_PRICE.setText(EItem.PRICE);
                    } else {
                        ET_PRICE.setEnabled(false);
                        ET_PRICE.setText("市價");
                    }
                    linearLayout.setVisibility(View.INVISIBLE);
                } else if (str.equals("停損市價") || str.equals("停損限價")) {
                    if (str.equals("停損限價")) {
                        ET_PRICE.setEnabled(true);
                        ET_PRICE.setText(EItem.PRICE);
                    } else {
                        ET_PRICE.setEnabled(false);
                        ET_PRICE.setText("市價");
                    }
                    linearLayout2.setVisibility(View.VISIBLE);
                    ET_TOUCH_PRICE.setText("");
                    linearLayout3.setVisibility(View.INVISIBLE);
                }
            } else {
                MCHECK = true;
                String mprice = getMPRICE(EItem.PRICE, EItem.MPRICE);
                if (str.equals("限價")) {
                    ET_PRICE.setEnabled(true);
                    // Only the part before "." goes into the integer field: "101.5" shows as
                    // "101".
                    if (EItem.PRICE.contains(".")) {
                        ET_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                    } else {
                        ET_PRICE.setText(EItem.PRICE);
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    ((TextView) orderView.findViewById(R.id.eo_tv_price_member)).setText(EItem.MPRICE);
                    ET_PRICE_MEMBER.setText(mprice);
                    linearLayout2.setVisibility(View.GONE);
                } else if (str.equals("市價")) {
                    ET_PRICE.setText("市價");
                    ET_PRICE.setEnabled(false);
                    linearLayout.setVisibility(View.INVISIBLE);
                    linearLayout2.setVisibility(View.GONE);
                } else if (str.equals("停損限價")) {
                    ET_PRICE.setEnabled(true);
                    if (EItem.PRICE.contains(".")) {
                        ET_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                    } else {
                        ET_PRICE.setText(EItem.PRICE);
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    ET_PRICE_MEMBER.setText(mprice);
                    linearLayout2.setVisibility(View.VISIBLE);
                    if (EItem.PRICE.contains(".")) {
                        ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                    } else {
                        ET_TOUCH_PRICE.setText(EItem.PRICE);
                    }
                    linearLayout3.setVisibility(View.VISIBLE);
                    ET_TOUCH_PRICE_MEMBER.setText("0");
                    ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                } else if (str.equals("停損市價")) {
                    ET_PRICE.setText("市價");
                    ET_PRICE.setEnabled(false);
                    linearLayout.setVisibility(View.INVISIBLE);
                    linearLayout2.setVisibility(View.VISIBLE);
                    if (EItem.PRICE.contains(".")) {
                        ET_TOUCH_PRICE.setText(EItem.PRICE.substring(0, EItem.PRICE.indexOf(".")));
                    } else {
                        ET_TOUCH_PRICE.setText(EItem.PRICE);
                    }
                    linearLayout3.setVisibility(View.VISIBLE);
                    ET_TOUCH_PRICE_MEMBER.setText("0");
                    ((TextView) orderView.findViewById(R.id.eo_tv_touch_price_member)).setText(EItem.MPRICE);
                }
            }
        } else {
            linearLayout2.setVisibility(View.GONE);
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * "1" checks buy and "2" checks sell; anything else clears both.
     */
    private void SetupDefBS(String tag) {
        RadioButton rb_buy = (RadioButton) orderView.findViewById(R.id.eo_rb_buy);
        RadioButton rb_sell = (RadioButton) orderView.findViewById(R.id.eo_rb_sell);
        if (tag.equals("1")) {// buy
            rb_buy.setChecked(true);
            rb_sell.setChecked(false);
            orderView.setBackgroundColor(this.getResources().getColor(backgroundBuyColor));

        } else if (tag.equals("2")) {
            rb_buy.setChecked(false);
            rb_sell.setChecked(true);
            orderView.setBackgroundColor(this.getResources().getColor(backgroundSellColor));

        } else {
            // The listener is detached around clearCheck so rg_BS does not run for the cleared
            // state, then the neutral color is set directly.
            RG_BS.setOnCheckedChangeListener(null);
            RG_BS.clearCheck();
            RG_BS.setOnCheckedChangeListener(rg_BS);
            orderView.setBackgroundColor(this.getResources().getColor(backgroundNoneColor));
        }
    }


    /**
     * Builds a year-month label from a code such as "ABH24.IF": the two characters before "." are
     * the year ("24") and the one before them the month letter ("H"); a year containing "FF" uses
     * the current system year.
     */
    private String TransDate(String dd) {
        String result = "";
        String Y, M;
        int pos = dd.indexOf(".");
        Y = dd.substring(pos - 2, pos);
        M = dd.substring(pos - 3, pos - 2);
        M = tradeUtility.getFutureDate(M);
        if (Y.contains("FF")) {
            Y = String.valueOf(PhoneUtility.getSystemDate("yyyy"));
        } else
            Y = tradeUtility.getEOYear(Y);
        result = Y + M;
        return result;
    }

    /**
     * Builds a new EItem from a quote row. The order price comes from the defaults only when order
     * setup is enabled and a current stockItem exists. A non-empty spareNames[DATA_PRICE] overrides the
     * price once and then clears spareNames.
     */
    private void TransSTKDATA(STKItem stkitem) {
        Logger.debug("TransSTKDATA()");
        EItem = new EOItem();

        // 商品代號
        ITEMID = (String) stkitem.specialTag.get("I_1");

        if (ITEMID == null) {
            // Without the tag, SelectID minus its six-character month suffix is used.
            if (this.SelectID != null && this.SelectID.length() > 6) {
                ITEMID = this.SelectID.substring(0, this.SelectID.length() - 6);
            }
        }

        if (this.orderSetupEnabled) {
            // 委託價
            if (this.stockItem != null) {
                // With order setup on, the default price is chosen from the last, buy, sell and
                // previous-close values according to orderBox.
                EItem.PRICE = tradeUtility.SetupDefaulePrice(stkitem.deal, stkitem.buy, stkitem.sell, stkitem.yClose, orderBox);
            } else {
                EItem.PRICE = "";
            }
        } else {
            EItem.PRICE = stkitem.deal;
        }

        if (spareNames != null && spareNames.length > 5 && !TextUtils.isEmpty(spareNames[DATA_PRICE])) {
            EItem.PRICE = spareNames[DATA_PRICE];
            spareNames = null;
        }

        // JPOS holds the tick size from cSell, MPRICE the denominator from cBuy.
        EItem.JPOS = stkitem.cSell;
        EItem.MPRICE = stkitem.cBuy;
        if (CommonUtility.isShowFractionNumber(EItem.MPRICE)) {
            // For fractional items the tick is turned into numerator units: a cSell of 0.03125
            // with MPRICE 32 gives 1.0, stored as "1".
            EItem.JPOS = MathUtility.mul(stkitem.cSell, EItem.MPRICE);
            if (EItem.JPOS.matches("^\\d+\\.[0]+$")) {
                EItem.JPOS = EItem.JPOS.substring(0, EItem.JPOS.indexOf("."));
            }
        }
        if (!TextUtils.isEmpty(EItem.JPOS)) {
            // Passing through Float normalizes the text: "5" becomes "5.0", then the pattern below
            // cuts it back to "5".
            float floatNumber = Float.valueOf(EItem.JPOS);
            EItem.JPOS = String.valueOf(floatNumber);
            if (EItem.JPOS.matches("^\\d+\\.[0]+$")) {
                EItem.JPOS = EItem.JPOS.substring(0, EItem.JPOS.indexOf("."));
            }
        }

        // (OOTYPE)
        EItem.OTYPE = (String) stkitem.specialTag.get("I_E0");
        // (DayTradable)
        EItem.DAYTRADE = (String) stkitem.specialTag.get("I_E1");
        // (交易種類)
        EItem.TTYPE = (String) stkitem.specialTag.get("I_0");

        // Spinner adapters are changed on the UI thread through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendEoTradeList(EItem.DAYTRADE);
            }
        });
    }

    /**
     * Month suffix from a yyyyMM string: "202403" gives revFutureDate(3) + "24" + ".IF"; the code
     * must have at least six characters.
     */
    private void Trans_StoreID(String code) {
        String month = code.substring(4, 6);
        StoreID = tradeUtility.revFutureDate(Integer.parseInt(month)) + code.substring(2, 4) + ".IF";
    }

    private void UpdateItemData() {
        Logger.debug("UpdateItemData()");
        // Price types are rebuilt before SetAddMPRICE, which indexes pricetype_list by the spinner
        // position.
        SetPRICETYPE();
        SetAddMPRICE(SP_PRICETYPE.getSelectedItemPosition());
        if (this.stockItem != null) {
            runPushData();
            isDayTradable = true;
            STKItem item = this.stockItem;
            if (item != null) {
                // 不可當沖時隱藏當沖勾選
                if (item.specialTag.containsKey("I_E1") && ((String) item.specialTag.get("I_E1")).equals("N")) {
                    if (orderView.findViewById(R.id.cb_daytrade) != null) {
                        orderView.findViewById(R.id.cb_daytrade).setVisibility(View.INVISIBLE);
                    }
                    isDayTradable = false;
                }
                // The passed-in order kind at index 9 is applied once for options by finding its
                // label in the EOOTRADE map, then cleared.
                if (spareNames != null && spareNames.length > 9 && !TextUtils.isEmpty(spareNames[9]) && isEO_KindAvailable()) {
                    if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
                        TPParameters.getInstance().getEOTRADE();
                    } else {
                        LinkedHashMap<String, String> eootrade = TPParameters.getInstance().getEOOTRADE();
                        int position = ((ArrayAdapter) SP_KIND.getAdapter())
                                .getPosition(findMapKeyByValue(eootrade, spareNames[9]));
                        SP_KIND.setSelection(position);
                    }
                    spareNames[9] = "";
                    // The close-position kind "平倉" clears the price fields.
                    if (SP_KIND.getSelectedItem().toString().equals("平倉")) {
                        ET_PRICE.setText("");
                        ET_PRICE_MEMBER.setText("");
                    }
                }
            }
        }
    }

    /**
     * 依是否可當沖重建交易類別選單
     */
    private void appendEoTradeList(String dd) {
        // Only STYLE 1 has the order-kind spinner; a day-tradable item ("Y") gets the EOTRADE_SHOW
        // labels plus "當沖", which buildTradeInfo maps to DAYTRADE "Y".
        Logger.debug("appendEoTradeList(" + dd + ")");

        if (STYLE == 1) {
            if (dd.equals("Y")) {
                List<String> eoTradeList = new ArrayList<String>();
                int len = 0;
                if (tpParameters.getEOTRADE_SHOW() != null) {
                    len = tpParameters.getEOTRADE_SHOW().length;
                    for (int i = 0; i < len; i++) {
                        eoTradeList.add(tpParameters.getEOTRADE_SHOW()[i]);
                    }
                }
                eoTradeList.add("當沖");
                eotrade_list = new String[len + 1];
                eotrade_list = eoTradeList.toArray(eotrade_list);
            } else {
                if (tpParameters.getEOTRADE_SHOW() != null) {
                    eotrade_list = new String[tpParameters.getEOTRADE_SHOW().length];
                    eotrade_list = tpParameters.getEOTRADE_SHOW();

                }
            }

            SP_EOTRADE.setAdapter(setupAdapter(eotrade_list));
        }
    }

    /**
     * 價格類別不是限價時切換為限價
     */
    private void changePriceType() {
        int pos = SP_PRICETYPE.getSelectedItemPosition();

        int limitOrderPos = getLimitPricePosition();
        // Price-type lists without a limit entry leave the selection alone.
        if (limitOrderPos == -1) return;

        if (pos != limitOrderPos) {
            SP_PRICETYPE.setSelection(limitOrderPos, true);
        }
    }

    /**
     * First position of the limit label in pricetype_list, or -1 if it is absent.
     */
    private int getLimitPricePosition() {
        for (int index = 0; index < pricetype_list.length; ++index) {
            if (pricetype_list[index].equals("限價")) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Validates the form in order (price, side, trigger price, volume, date, certificate and the
     * product-specific stop rules) and shows an alert for the first failure; true means the order
     * may be built.
     */
    private boolean checkInput() {
        String PRICE = ET_PRICE.getText().toString().trim();
        String MPRICE = ET_PRICE_MEMBER.getText().toString().trim();
        String PRICETYPE = pricetype_list[SP_PRICETYPE.getSelectedItemPosition()];
        // A zero integer part is allowed for fractional items, so "0" with numerator "16" passes;
        // only 0 and 0 together is rejected below.
        if (PRICE.equals("") || (PRICE.equals("0") && !MCHECK)) {
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }

        if (MCHECK && (PRICE.equals("") || MPRICE.equals(""))) {
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }
        if (PRICE.equals("0") && MPRICE.equals("0")) {
            showAlert(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }
        // Limit-type prices must be unsigned digits with an optional decimal part.
        if (PRICETYPE.equals("限價") || PRICETYPE.equals("停損限價")) {
            if (!PRICE.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
            if (MCHECK && !MPRICE.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
        }


        BS = "";
        // Futures take the side from the radio group; options from TV_BS's tag, where anything
        // other than "B" is treated as sell.
        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
            if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy) {
                BS = "B";
                BSText = "買進";
            } else if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell) {
                BS = "S";
                BSText = "賣出";
            }
        } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {

            if (TV_BS.getTag() != null) {
                BS = TV_BS.getTag().toString().trim();
                if (BS.equals("B")) {
                    BSText = "買進";
                } else {
                    BSText = "賣出";
                }
            } else {
                BS = "";
            }
        }


        if (BS.equals("") || BS.equals("--")) {

            showAlert("請選擇買賣別!!");
            return false;

        }

        // Stop types need a non-zero trigger price; its numerator may be empty.
        if ((PRICETYPE.equals("停損限價") || PRICETYPE.equals("停損市價"))) {
            String TPRICE = ET_TOUCH_PRICE.getText().toString().trim();
            String MTPRICE = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();
            if (TPRICE.equals("") || TPRICE.equals("0")) {
                showAlert(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
            if (!TPRICE.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
            if (MCHECK && !TextUtils.isEmpty(MTPRICE) && !MTPRICE.matches("^\\d+(\\.\\d+)?$")) {
                showAlert(ACCInfo.getMessage("EO_PRICE_FORMAT_ERROR"));
                return false;
            }

        }

        String quantity = quantityInput.getText().toString().trim();

        String orderLimt = ACCInfo.getMessage("EO_ORDER_LIMIT");
        if (quantity.equals("") || quantity.equals("0")) {
            showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }
        // The limit comes from the EO_ORDER_LIMIT message; replaceFirst with "[0]" replaces the
        // first "0" character of the out-of-range message with that limit.
        if (Integer.parseInt(quantity) > Integer.parseInt(orderLimt)) {
            showAlert(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String.valueOf(orderLimt)));
            return false;
        }

        boolean isCAOrderVaild = true;
        String Q_Month = "";
        // 海外期貨
        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {
            Q_Month = TV_MONTH.getText().toString().trim();
            //海外選擇權
        } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            Q_Month = TV_DATE.getText().toString().trim();
        }
        if (Q_Month.equals("") || Q_Month.equals("--")) {
            showAlert(ACCInfo.getMessage("GO_DATESET_ERROR"));
            return false;
        }
        // With the certificate missing, either a certificate status check starts (REDIRECT_CAAPPLY
        // "Y") or the download dialog opens, and the method returns false.
        if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
            isCAOrderVaild = CertificateUtility.checkCertSerialExit(activity, tpProdId, userInfo.getID());
            if (!isCAOrderVaild) {
                String REDIRECT_CAAPPLY = null;
                if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                    REDIRECT_CAAPPLY = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
                }
                if (REDIRECT_CAAPPLY != null && REDIRECT_CAAPPLY.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                    loginInfo.TimeMargin = CommonUtility.getMargin();
                    loginInfo.PhoneModel = PhoneInfo.model;
                    loginInfo.PhoneIMEI = PhoneInfo.imei;

                    TPLoginCallback tpLoginCallback = new TPLoginCallback(tpLibAdapter.TLHelper, loginInfo, tpLibAdapter.fingerTouchHelper);
                    tpLoginCallback.checkCAStatus();
                } else {
                    showDownloadCADialog();
                }
            }

        }

        // For the product id compared here, stop orders are checked against a reference of the
        // first range item's last price, or its previous close when the last price is empty or
        // "0".
        if (accInfo.getTPProdID().toUpperCase().equals("MLS") && (PRICETYPE.equals("停損限價") || PRICETYPE.equals("停損市價"))) {
            if (BS.equals("B")) {
                String tprice = getTPRICE();
                String price;
                if (stk.get(0).deal == null || stk.get(0).deal.equals("") || stk.get(0).deal.equals("0")) {
                    price = stk.get(0).yClose;
                } else {
                    price = stk.get(0).deal;
                }

                // Buy stops need trigger at or above the reference, and a buy stop-limit needs its
                // price above the trigger.
                if (!(Double.parseDouble(tprice) >= Double.parseDouble(price))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
                    return false;
                }
                if (PRICETYPE.equals("停損限價") && (Double.parseDouble(this.getPRICE()) <= Double.parseDouble(getTPRICE()))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
                    return false;
                }
            } else if (BS.equals("S")) {
                String tprice = getTPRICE();
                String price;
                if (stk.get(0).deal == null || stk.get(0).deal.equals("") || stk.get(0).deal.equals("0")) {
                    price = stk.get(0).yClose;
                } else {
                    price = stk.get(0).deal;
                }

                // Sell stops need trigger at or below the reference, and a sell stop-limit needs
                // its price below the trigger.
                if (!(Double.parseDouble(tprice) <= Double.parseDouble(price))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
                    return false;
                }
                if (PRICETYPE.equals("停損限價") && (Double.parseDouble(this.getPRICE()) >= Double.parseDouble(getTPRICE()))) {
                    showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
                    return false;
                }
            }
        }

        return isCAOrderVaild;
    }

    /**
     * Resets every price field and hides the trigger and numerator rows after stopping push
     * updates.
     */
    private void clearPriceAndPushOrder() {
        clearPushView();
        ET_PRICE.setText("");
        ET_PRICE.setTextColor(Color.WHITE);
        ET_PRICE_MEMBER.setText("");
        ET_TOUCH_PRICE.setText("");
        ET_TOUCH_PRICE_MEMBER.setText("");
        orderView.findViewById(R.id.eo_layout_touch_price).setVisibility(View.GONE);
        orderView.findViewById(R.id.eo_layout_price_member).setVisibility(View.INVISIBLE);
    }

    /**
     * Deregisters push for the current code and drops the observer before nulling stockItem, since
     * the code is needed for deregistration.
     */
    private void clearPushView() {
        // 取消目前商品的推播
        if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
            PublishTelegram.getInstance().deregister("e", stockItem.code);
            NetworkManager.getInstance().removeObserver(telegramObserver);
        }
        stockItem = null;
        TV_PRICE_BUY.setText("--");
        TV_PRICE_BUY.setTextColor(Color.WHITE);
        TV_PRICE_BUY.postInvalidate();
        TV_PRICE_DEAL.setText("--");
        TV_PRICE_DEAL.setTextColor(Color.WHITE);
        TV_PRICE_DEAL.postInvalidate();
        TV_PRICE_SELL.setText("--");
        TV_PRICE_SELL.setTextColor(Color.WHITE);
        TV_PRICE_SELL.postInvalidate();
    }

    /**
     * Clears quote, item and month selection and resets price type, volume and option fields;
     * resetBS also clears the side.
     */
    private void clearViewData(boolean resetBS) {
        Logger.debug("ClearViewData(" + resetBS + ")");
        clearPriceAndPushOrder();
        stk = null;
        EItem = null;
        mSelectItem = null;
        TV_MONTH.setText("--");
        SP_PRICETYPE.setSelection(0);
        quantityInput.setText("1");
        if (orderSetupEnabled) {
            quantityInput.setText(orderBox.getEODefaultVol());
        }
        if (resetBS) {
            SetupDefBS("");
        }
        TV_DATE.setText("--");
        TV_STPRICE.setText("--");
        TV_CP.setText("--");
        TV_BS.setText("--");
        TV_CP.setText("--");
        if (SP_KIND.isShown()) {
            SP_KIND.setSelection(0);
        }
        // bestTen must be non-null here; setBest5View sets it during onCreateView.
        bestTen.clearUpData();
    }

    /**
     * Requests the ELIST catalog unless it was already downloaded in this process (a static flag);
     * the reply is handled in callback.
     */
    private void eo_futures_getfile() {
        boolean getEListFile = true;
        if (FILE_NAME.equals("ELIST") && EOCatalogHelper.hasDownloadEList == true) {
            getEListFile = false;
        }
        Logger.debug("eo_options_getfile(getEListFile=" + getEListFile + "" +
                ",INIT_STATE=" + INIT_STATE + ")");

        // Only INIT_STATE 0 sends the request; with the list already present, state 0 moves to 2
        // and posts HANDLE_INIT_VIEW.
        if (getEListFile && INIT_STATE == 0) {
            FILE_NAME = "ELIST";
            String path = "PCOMS\\" + accInfo.getTPProdID();
            String tmsg = FunctionTelegram.getInstance().getFile(FILE_NAME, eoHelp.getFileVersion(FILE_NAME), path, ".txt");
            unsetValue = PublishTelegram.getInstance().send("E", tmsg, this);

        } else {

            if (INIT_STATE == 0) {

                INIT_STATE = 2;
                init_handler.sendEmptyMessage(INIT_STATE);

            } else {
                // From state 2 (called by initEOView) it selects ELIST and builds the exchange
                // list.
                eoHelp.setCurrentEOFile("ELIST");
                initMarket();
            }
        }
    }

    /**
     * Options counterpart of eo_futures_getfile, working from INIT_STATE 1 with the OLIST catalog.
     */
    private void eo_options_getfile() {

        boolean getOListFile = true;
        if (FILE_NAME.equals("OLIST") && EOCatalogHelper.hasDownloadOList == true) {
            getOListFile = false;
        }


        Logger.debug("eo_options_getfile(getOListFile=" + getOListFile + "" +
                ",INIT_STATE=" + INIT_STATE + ")");

        if (getOListFile && INIT_STATE == 1) {
            FILE_NAME = "OLIST";
            String path = "PCOMS\\" + accInfo.getTPProdID();

            String tmsg = FunctionTelegram.getInstance().getFile(FILE_NAME, eoHelp.getFileVersion(FILE_NAME), path, ".txt");
            unsetValue = PublishTelegram.getInstance().send("E", tmsg, this);
        } else {
            if (INIT_STATE == 1) {
                eoHelp.setCurrentEOFile(FILE_NAME);
                INIT_STATE = 2;

                init_handler.sendEmptyMessage(INIT_STATE);
            } else {
                eoHelp.setCurrentEOFile("OLIST");
                initMarket();
            }
        }
    }


    /**
     * Asks for up to 100 contracts of the given type; the GETRANGE reply fills stk.
     */
    private void eo_futures_getrange(String file_name) {
        String msg = FunctionTelegram.getInstance().getSTKRange(file_name, 0, 100);
        unsetValue = PublishTelegram.getInstance().send("E", msg, this);
    }

    /**
     * Downloads the option detail file named by the item type; FILE_NAME_DETAIL being set sends
     * the reply to parseFileData's detail branch.
     */
    private void eo_options_getrange(String file_name) {
        showProgressDialog("取得商品資料中...");
        FILE_NAME_DETAIL = file_name;
        String path = "PCOMS\\" + this.tpProdId;
        this.tmpSelectID = FILE_NAME_DETAIL;
        String tmsg = FunctionTelegram.getInstance().getFile(FILE_NAME_DETAIL, "00000000000000", path, ".txt");

        unsetValue = PublishTelegram.getInstance().send("E", tmsg, this);
    }

    /**
     * Returns the first key mapped to value, or "" when none matches.
     */
    private String findMapKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue().equals(value)) {
                return key;
            }
        }
        return "";
    }


	/**
	 * Numerator of price over denominator YMPRICE through TradeUtility.getNumerator.
	 */
	private String getMPRICE(String price, String YMPRICE) {
		String CPRICE = "0";

		String tmpPrice = "", mPrice = "";
		String YPRICE = YMPRICE;

		try {
			CPRICE = TradeUtility.getNumerator(price, YPRICE);
		} catch (Exception e) {
			e.printStackTrace();
			tmpPrice = String.valueOf(price);
			String[] tArray = tmpPrice.split("[.]");
			ET_PRICE.setText(tArray[0]);
			mPrice = FinanceFormat.converString((FinanceFormat.converLong(tmpPrice) - FinanceFormat.converLong(tArray[0]) )* FinanceFormat.converLong(YPRICE) / 10000);
			if (mPrice.contains(".")) {
				CPRICE = tradeUtility.formatStringFloat(0, mPrice).substring(0, mPrice.indexOf("."));
			}else{
				CPRICE = tradeUtility.formatStringFloat(0, mPrice);
			}

			if (CPRICE.matches("^\\d+\\.[0]+$")) {
				CPRICE = CPRICE.substring(0, CPRICE.indexOf("."));
			}
		} // 分子
		return CPRICE;
	}

	/**
	 * Selects part of the price's fraction info: 0 for the integer part, 1 for the numerator, 2
	 * for the denominator, "" otherwise.
	 */
	private String getDratetoTextViewValue(int index, STKItem stkItem,
			String mPrice) {

		FractionItem mFractionItem = new FractionItem();
		mFractionItem = STKItemUtility.getFractionInfo(mPrice, stkItem);

		if (index == 0) {
			return mFractionItem.left;
		}
		if (index == 1) {
			return mFractionItem.up;
		}
		if (index == 2) {
			return mFractionItem.down;
		}
		return "";

	}

	/**
	 * Requests option expiry data for tmpSelectID; the GETOPTEX reply fills optionData.
	 */
	private void getOptEX() {
		String tmpSelectID = this.tmpSelectID;
		String sendStr = FunctionTelegram.getInstance().getOptEX(tmpSelectID, 0,
				100,"");
		unsetValue = PublishTelegram.getInstance().send("E",
				sendStr, this);
	}

	/**
	 * 選擇商品代號
	 */
	private String getOptionIdCode(String[] st) {
		// Builds an option id from an order row only when its id field ends in ".IO"; otherwise
		// tmpSelectID is returned.
		String dratetoID = tmpSelectID;
		if (st.length > 8) {
			if (st[8].endsWith(".IO")) {
				st[8] = "";
				this.showProgressDialog("商品履約月份資料查詢中");
				if (TextUtils.isEmpty(st[8])) {
					String file_path = EoTrade.FILE_NAME_DETAIL;
					String str = TPUtil.replaceOption(file_path, st[2].replace("/", ""));
					StringBuilder builder = new StringBuilder();
					builder.append(str).append(st[6]);

					// For a date "2024/03/15": the month code is built from "03" and the call
					// flag, the year digit is "4", and ".IO" ends the id.
					String date = st[2].replace("/", "");

					String datestr = date.substring(4, 6);
					String openYear = date.substring(3, 4);
					boolean isCallOption = st[7].equals("C") || st[7].equals("B");
					builder.append(TradeUtility.getOptionDate(datestr,isCallOption)).append(openYear).append(".IO");
					dratetoID = builder.toString();
				} else {
					dratetoID = st[8];
				}
			}
		}
		return dratetoID;
	}

	/**
	 * Whole decimal price: integer part plus numerator divided by MPRICE, so "101" with "16" over
	 * 32 gives 101.5.
	 */
	private String getPRICE() {
		String tmpPrice = ET_PRICE.getText().toString().trim();
		if (MCHECK) {
			String YPRICE = EItem.MPRICE;
			String MPRICE = ET_PRICE_MEMBER.getText().toString().trim();
			tmpPrice = tradeUtility.Math_BigDecimal("+", tmpPrice, String.valueOf((Double.parseDouble(MPRICE) / Double.parseDouble(YPRICE))));
		}
		return tmpPrice;
	}

	/**
	 * 小數分數換算
	 */
	private FractionItem getPrice(STKItem stkItem, String mPrice) {

		// Splits a decimal quote into integer part and numerator over cBuy for fractional items;
		// other items keep the price whole in left.
		FractionItem mFractionItem = new FractionItem();
		String value = "";
		String showString = "";
		String totallength = "";
		if (mPrice.equals("")) {
			return mFractionItem;
		}
		// 小數位分數的顯示
		if (!CommonUtility.isShowFractionNumber(EItem.MPRICE)) {
			mFractionItem.left = mPrice;
		} else {
			try {
				// 取得完整的數字
				BigDecimal b = new BigDecimal(mPrice);
				// 組合成小數為的字串
				totallength = b.toPlainString();
				// 先看看有沒有小數點
				if (b.scale() > 0) {

					// "101.5" with cBuy 32: left "101", and 5 times 32 divided by 10 gives up
					// "16"; "0.25" gives left "" and up "8" (25 times 32 / 100), rounded down to
					// two places.
					value = b.intValue() == 0 ? "" : String.valueOf(Math.abs(b.intValue()));
					// 算出小數位的字串
					showString = totallength.substring(totallength.length() - b.scale(), totallength.length());

					BigDecimal sub = new BigDecimal(showString);
					BigDecimal mark = new BigDecimal(stkItem.cBuy);
					BigDecimal base = new BigDecimal(10);
					BigDecimal valueBigDecimal = sub.multiply(mark).divide(base.pow(b.scale()), 2, BigDecimal.ROUND_DOWN);

					String leftString = value;
					String rightString = valueBigDecimal.stripTrailingZeros().toPlainString();
					mFractionItem.left = leftString;
					mFractionItem.up = rightString;
				} else {
					mFractionItem.left = totallength;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return mFractionItem;

	}

	/**
	 * Requests one quote; the GETSTK reply becomes stockItem and EItem.
	 */
	private void getStockData(String itemId) {
		this.showProgressDialog("商品價格資料查詢中...");
		String sendStr = FunctionTelegram.getInstance().getEOSTK(itemId);
		unsetValue = PublishTelegram.getInstance().send("E", sendStr, this);
	}

	/**
	 * Trigger counterpart of getPRICE, using the trigger fields.
	 */
	private String getTPRICE() {
		String tmpPrice = ET_TOUCH_PRICE.getText().toString().trim();
		if (MCHECK) {
			String YPRICE = EItem.MPRICE;
			String MPRICE = ET_TOUCH_PRICE_MEMBER.getText().toString().trim();
			tmpPrice = tradeUtility.Math_BigDecimal("+", tmpPrice, String.valueOf((Double.parseDouble(MPRICE) / Double.parseDouble(YPRICE))));
		}
		return tmpPrice;
	}

	/**
	 * Rebuilds EItemList from the exchange's catalog entry in the map for the current mode,
	 * keeping tradable entries only, then posts HANDLE_PARSE_ITEMLIST.
	 */
	private void getitemdata(String marketId) {

		EOCatalogEntry mEOCatalogEntry;
		Logger.debug("getitemData(" + marketId + ")");

		if (selected_order_mode.equals(OVERSEAS_FUTURES))
			mEOCatalogEntry = MarketData_F.get(marketId);
		else if (selected_order_mode.equals(OVERSEAS_OPTIONS))
			mEOCatalogEntry = MarketData_O.get(marketId);
		else
			mEOCatalogEntry = null;

		if (mEOCatalogEntry != null) {
			EItemList = new EOITEMLIST();
			EOCatalogEntry.EntryItem[] entryItems = mEOCatalogEntry.getCatalogEntryList();
			int cnt = 0;
			// A first pass counts tradable entries so the arrays can be sized before init.
			for (int i = 0; i < entryItems.length; i++) {
				if (entryItems[i].tradable)
					cnt++;
			}

			EItemList.count = cnt;
			EItemList.init();

			int idx = 0;
			String itemList = "";
			for (int i = 0; i < entryItems.length; i++) {
				if (entryItems[i].tradable) {
					EItemList.ITEMID[idx] = entryItems[i].idCode;
					EItemList.ITEMNAME[idx] = entryItems[i].cName;
					EItemList.ITEMTYPE[idx] = entryItems[i].marketType;
					EItemList.ITEMDATE[idx] = "";
					idx += 1;
					// ITEMLIST joins "name[id]" entries with ";", the form parseEOItemList splits
					// and GetItemSelect reads.
					if (itemList.length() == 0) {
						itemList = entryItems[i].cName + "[" + entryItems[i].idCode + "]";
					} else {
						itemList = itemList + ";" + entryItems[i].cName + "[" + entryItems[i].idCode + "]";
					}
				}
			}
			EItemList.ITEMLIST = itemList;
			stk_handler.sendEmptyMessage(HANDLE_PARSE_ITEMLIST);
		} else if (EItemList == null) {
			showAlert(ACCInfo.getMessage("EO_ITEM_NO"));
		}
	}

	/**
	 * Copies the passed-in EODATA into the form: a futures row when there is no strike, an options
	 * row when strike and price are present; most fields are cleared after use so they apply once.
	 */
	private void initData() {
		Logger.debug("==>initData()");
		if (spareNames == null) {
			return;
		}
		for (String name : spareNames) {
			Logger.debug("=====>["+name+"]");
		}
		if (spareNames.length < 7 || TextUtils.isEmpty(spareNames[DATA_STPRICE])) {
			if (spareNames[DATA_DATE] != null && !spareNames[DATA_DATE].equals("")) {
				if (!spareNames[DATA_DATE].equals("")) {
					// A three-character date is month letter plus two-digit year ("H24"), a
					// six-character one is yyyyMM; both also set StoreID for ParseRangeData.
					if (spareNames[DATA_DATE].length() == 3) {
						String tmpDate = tradeUtility.getEOYear(spareNames[DATA_DATE].substring(1, 3)) + tradeUtility.getFutureDate(spareNames[DATA_DATE].substring(0, 1));
						TV_MONTH.setText(tmpDate);
						spareNames[DATA_DATE] = "";
						Trans_StoreID(tmpDate);
						ITEMID = spareNames[DATA_ESTOCKID];
					} else if (spareNames[DATA_DATE].length() == 6) {
						Trans_StoreID(spareNames[DATA_DATE]);
						TV_MONTH.setText(spareNames[DATA_DATE]);
						ITEMID = spareNames[DATA_ESTOCKID];
						spareNames[DATA_ESTOCKID] = "";
						spareNames[DATA_DATE] = "";
					} else {
						TV_MONTH.setText(spareNames[DATA_DATE]);
						spareNames[DATA_DATE] = "";
					}
				}
			} else {
				if (spareNames[DATA_ESTOCKID].contains(".")) {
					TV_DATE.setText(TransDate(spareNames[DATA_ESTOCKID]));
				}
			}

			if (!spareNames[DATA_VOL].equals("")) {
				quantityInput.setText(spareNames[DATA_VOL]);
			}

			setDefaultBSMode();
		} else if (spareNames.length >= 7 && !TextUtils.isEmpty(spareNames[DATA_PRICE])) {
			ITEMID = spareNames[DATA_ESTOCKID];
			if (spareNames[DATA_DATE] != null) {
				TV_DATE.setText(spareNames[DATA_DATE]);
				// The date is shown with its slashes but tagged without them.
				spareNames[DATA_DATE] = spareNames[DATA_DATE].replace("/", "");
				TV_DATE.setTag(spareNames[DATA_DATE]);
			}
			if (spareNames[DATA_STPRICE] != null) {
				String stPrice = new BigDecimal(spareNames[DATA_STPRICE]).toString();
				TV_STPRICE.setText(stPrice);
			}

			if (spareNames[DATA_BS] != null && spareNames[DATA_BS].equals("B")) {
				BS = "B";
				TV_BS.setText("買", BufferType.EDITABLE);
				TV_BS.setTag("B");
				TV_BS.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
			} else if (spareNames[DATA_BS] != null && spareNames[DATA_BS].equals("S")) {
				BS = "S";
				TV_BS.setText("賣", BufferType.EDITABLE);
				TV_BS.setTag("S");
				TV_BS.getEditableText().setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 0)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
			} else {
				BS = "";
				orderView.setBackgroundColor(getResources().getColor(backgroundNoneColor));
			}

			// "B" or "C" both mean call and "S" or "P" put.
			if (spareNames[DATA_CALLPUT] != null && (spareNames[DATA_CALLPUT].equals("B") || spareNames[DATA_CALLPUT].equals("C"))) {
				TV_CP.setText("Call", BufferType.EDITABLE);
				TV_CP.setTag("C");
				TV_CP.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (spareNames[DATA_CALLPUT] != null && (spareNames[DATA_CALLPUT].equals("S") || spareNames[DATA_CALLPUT].equals("P"))) {
				TV_CP.setText("Put", BufferType.EDITABLE);
				TV_CP.setTag("P");
				TV_CP.getEditableText().setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 0)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

			ET_PRICE.setText(spareNames[DATA_PRICE]);

			if (!spareNames[DATA_VOL].equals("")) {
				quantityInput.setText(spareNames[DATA_VOL]);
			}
		}

	}

	/**
	 * Order kind is read only from a visible, enabled spinner.
	 */
	private boolean isEO_KindAvailable() {
		return SP_KIND != null && SP_KIND.isShown() && SP_KIND.isEnabled();
	}

	/**
	 * Moves a price along the quote ladder: lower prices reversed, the previous close, then upper
	 * prices; boundaryMode 1 steps up, 2 down, and 0 returns the step size.
	 */
	private String masurePrice(String mPrice) {

		ArrayList<String> mPriceArrayList = null;
		ArrayList<Float> mPriceArrayFloat = null;

		if (stk == null) {
			return mPrice;
		} else if (mPrice.equals("")) {
			return mPrice;
		} else if (priceSeekBar.upperPrice == null) {
			return mPrice;
		} else if (priceSeekBar.lowerPrice == null) {
			return mPrice;
		}

		mPriceArrayList = new ArrayList<String>();
		mPriceArrayFloat = new ArrayList<Float>();

		for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
			mPriceArrayList.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
		}
		// With a lower list [99, 98], previous close 100 and upper [101, 102] the ladder is 98,
		// 99, 100, 101, 102.
		mPriceArrayList.add(stockItem.yClose);
		for (int i = 0; i < priceSeekBar.upperPrice.size(); i++) {
			mPriceArrayList.add(priceSeekBar.upperPrice.get(i));
		}

		for (String value : mPriceArrayList) {
			mPriceArrayFloat.add(Float.valueOf(value));
		}

		int findIndex = 0;

		findIndex = mPriceArrayFloat.indexOf(Float.valueOf(mPrice));
		// On an exact match "100" steps to "101" (up) or "99" (down); at either end the caught
		// exception leaves the price unchanged.
		if (-1 != findIndex) {
			if (boundaryMode == 1) {
				try {
					mPrice = mPriceArrayList.get(findIndex + 1);
				} catch (IndexOutOfBoundsException e) {

				}
			} else if (boundaryMode == 2) {
				try {
					mPrice = mPriceArrayList.get(findIndex - 1);
				} catch (IndexOutOfBoundsException e) {

				}
			} else {
				mPrice = "";
			}
			boundaryMode = 0;
			return mPrice;
		}

		// 差距
		float disconnection = 0;
		float min = 0;
		float searchFloat = Float.valueOf(mPrice);
		min = Math.abs(mPriceArrayFloat.get(0) - searchFloat);
		findIndex = 0;

		// Otherwise the nearest rung is used, so "100.4" stepped up gives "101".
		for (int i = 0; i < mPriceArrayFloat.size(); i++) {
			disconnection = Math.abs(mPriceArrayFloat.get(i) - searchFloat);

			if (min > disconnection) {
				min = disconnection;
				findIndex = i;
			}
		}

		if (boundaryMode == 0) {
			try {
				// Mode 0 reports one step size when both neighbours are the same distance away,
				// else the up and down sizes.
				float f21 = mPriceArrayFloat.get(findIndex + 1) - mPriceArrayFloat.get(findIndex);
				float f12 = mPriceArrayFloat.get(findIndex) - mPriceArrayFloat.get(findIndex - 1);
				if (f21 == f12)
					mPrice = Float.toString(f21);
				else
					mPrice = "向上:" + Float.toString(f21) + "向下" + Float.toString(f12);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				mPrice = "";
			}

		} else if (boundaryMode == 1) {
			try {
				mPrice = mPriceArrayList.get(findIndex + 1);
			} catch (IndexOutOfBoundsException e) {

			}
		} else if (boundaryMode == 2) {
			try {
				mPrice = mPriceArrayList.get(findIndex - 1);
			} catch (IndexOutOfBoundsException e) {

			}
		} else {
			mPrice = "";
		}
		// The mode is reset so the next call without a button press does not step.
		boundaryMode = 0;
		return mPrice;
	}


	/**
	 * Starts the futures screen once a catalog has parsed (MODE non-zero) and the user has an
	 * account of type 3; otherwise only an error dialog appears.
	 */
	private void initEOView() {
		Logger.debug("initEOView()");

		FILE_NAME = "";

		OVERSEAS_FUTURES = messageProperties.getProperty("OVERSEAS_FUTURES", activity.getResources().getString(R.string.eo_overseas_future));

		if (userGroup.getUserAccount(3) != null && MODE != 0) {

			selected_order_mode = OVERSEAS_FUTURES;

			orderView.findViewById(R.id.eo_layout_group_overseas_future).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_group_overseas_option).setVisibility(View.GONE);
			// INIT_STATE is 2 by now, so this call goes straight to initMarket rather than
			// downloading again.
			eo_futures_getfile();
			clearViewData(true);

			if (accInfo.getORDER_SETUP_FLAG() && !tpProdId.equals("SUN") && !(configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")))
				orderSetupEnabled = true;

			emarket_list = eoHelp.getCatalogNameList();

		} else {
			DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
		}

	}

	/**
	 * Fills the exchange label and loads its items, preselecting the EODATA exchange once if it is
	 * in the id list.
	 */
	private void initMarket() {
		Logger.debug("initMarket()");

		emarket_list = eoHelp.getCatalogNameList();
		String[] emarket_key_list = eoHelp.getCatalogIdList();

		selectMarket = 0;

		if (spareNames != null && spareNames[DATA_EMARKID] != null && !spareNames[DATA_EMARKID].equals("")) {
			for (int i = 0; i < emarket_key_list.length; i++) {
				if (emarket_key_list[i].equals(spareNames[DATA_EMARKID])) {
					selectMarket = i;
					spareNames[DATA_EMARKID] = "";
					break;
				}
			}
		}

		TV_MARKET = (TextView) orderView.findViewById(R.id.tv_market);
		TV_MARKET.setText(emarket_list[selectMarket]);

		if (emarket_key_list != null) {
			exname = emarket_list[selectMarket];
			EMARK = emarket_key_list[selectMarket];
		}

		getitemdata(EMARK);
	}

	private void initOptionView() {

		// Runs on the UI thread because it changes spinners and restores the saved option fields.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Logger.debug("initOptionView()");

				kind_list = tpParameters.getEOOTRADE_SHOW();
				hasOverseasOptionsTrade = tpParameters.hasEOOTRADE();

				Spinner mKindSpinner = (Spinner) orderView.findViewById(R.id.eo_sp_otrade);
				if (hasOverseasOptionsTrade) {
					if (!mKindSpinner.isEnabled()) {
						orderView.findViewById(R.id.eo_layout_otrade).setVisibility(View.VISIBLE);
						mKindSpinner.setEnabled(true);
					}
					mKindSpinner.setAdapter(setupAdapter(kind_list));
				} else {
					orderView.findViewById(R.id.eo_layout_otrade).setVisibility(View.GONE);
					mKindSpinner.setEnabled(false);
				}

				// Saved option fields are restored once, keyed on the saved mode.
				if (selected_order_mode != null && saveMode.equals(OVERSEAS_OPTIONS)) {
					saveMode = "";
					TV_DATE.setText(saveDate);
					TV_STPRICE.setText(saveStprice);
					TV_CP.setText(saveCP);
					TV_BS.setText(saveBS);

					if (saveCP.equals("CALL")) {
						TV_CP.setTag("C");
						TV_CP.setTextColor(Color.RED);
					} else {
						TV_CP.setTag("P");
						TV_CP.setTextColor(Color.GREEN);
					}

					if (saveBS.equals(activity.getResources().getString(R.string.option_text_buy))) {
						TV_BS.setTextColor(Color.RED);
						TV_BS.setTag("B");
						orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
					} else {
						TV_BS.setTextColor(Color.GREEN);
						TV_BS.setTag("S");
						orderView.setBackgroundColor(getResources().getColor(backgroundSellColor));
					}
				}

			}
		});
	}

	/**
	 * Collects the form into a TradeInfo; price fields are text (Text_Price), integer part or "M"
	 * for market (EORDERPRICE1), denominator (2) and numerator (3), and the trigger fields follow
	 * the same split.
	 */
	protected TradeInfo buildTradeInfo(View v){
		TradeInfo data=new TradeInfo();
		data.setText_Account(accountTitleView.getText().toString());
		data.setMARK(EMARK);
		data.setStockID(ITEMID);
		data.setText_Stock(TV_ITEM.getText().toString());
		if (selected_order_mode.equals(OVERSEAS_FUTURES)){
			data.setSDate(TV_MONTH.getText().toString());
			if(STYLE==1){
				String sub = SP_EOTRADE.getSelectedItem().toString();
				// In STYLE 1 the day-trade label sends DAYTRADE "Y" with the EOTRADE code of "自動";
				// other labels map straight to their code.
				if(sub.equals("當沖")){
					data.setDAYTRADE("Y");
					data.setEOTRADE(tpParameters.getEOTRADE().get("自動"));
				}else{
					data.setDAYTRADE("");
					data.setEOTRADE(tpParameters.getEOTRADE().get(sub));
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
					// If the map lookup throws, the spinner position is sent as the kind code.
					data.setEOTRADE(tpParameters.getEOOTRADE().get(SP_KIND.getSelectedItem().toString()));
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
		String mprice = EItem.MPRICE;
		String str_price="", str_price_m="", str_touch_price="", str_touch_price_m="";
		String price = "M";
		int selection = SP_PRICETYPE.getSelectedItemPosition();
		// Limit with MCHECK and fields "101", "16", MPRICE 32 gives Text_Price "101", price 1
		// "101", price 2 "32" and price 3 "16".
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
		// Splits ITEMLIST into item_list and selects one item, preferring the current ITEMID over
		// the saved position.
		Logger.debug("parseEOItemList()");
		if (EItemList != null && EItemList.count>0) {
			item_list = EItemList.ITEMLIST.split(";");
			if(spareNames!=null){
				if(!spareNames[DATA_ESTOCKID].equals("")){
					// The passed-in item is used only once; clearing spareNames[DATA_ESTOCKID]
					// stops it from overriding later user choices.
					for(int i=0; i<EItemList.ITEMID.length; i++){
						if(EItemList.ITEMID[i].equals(spareNames[DATA_ESTOCKID])){
							selectItem=i;
							spareNames[DATA_ESTOCKID]="";
							break;
						}
					}
					initData();
				}
			}
			int index = selectItem;
			if(ITEMID!=null){
				if(!ITEMID.equals("")){
					// A known ITEMID overrides selectItem through GetItemSelect.
					index = GetItemSelect(ITEMID);
				}
			}
			TV_ITEM.setText(item_list[index]);
			SelectID = ITEMID = EItemList.ITEMID[index];
			//通知 stk_handler 商品類別
			Message msg = new Message();
			// HANDLE_GET_RANGE carries the selected item's type to stk_handler.
			msg.what = HANDLE_GET_RANGE;
			msg.obj = EItemList.ITEMTYPE[index];
			stk_handler.sendMessage(msg);
		}
		else{
			showAlert("此交易所無可交易商品!不可下單!");
			TV_ITEM.setText("");
		}
	}

	/**
	 * Handles a GETFILE reply: catalog files fill the exchange maps through eoHelp, and an option
	 * detail file fills fo_o_list and its price maps and then requests GETOPTEX.
	 */
	private void parseFileData(TelegramData data){
		Bundle result_data = ParserTelegram.parseFile(data.content);
		boolean hasData = true;
		byte[] byte_data = null;
		if ((FILE_NAME.equals("ELIST") || FILE_NAME.equals("OLIST")) && FILE_NAME_DETAIL.equals("")) {
			String file_name = FILE_NAME+".txt";
			try {
				// STATUS 0 or 2 uses the cached copy, falling back to the reply's data (and
				// caching it) when no copy exists.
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

			// ELIST and PLIST both fill MarketData_F and OLIST fills MarketData_O, keyed by
			// catalog id.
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
			// Lines read "key=scale,count,v1,v2,..."; "K=2,3,100,150,200" gives codes
			// "100","150","200" and prices 1.00, 1.50, 2.00, while scale "0" keeps them whole.
			String str_result = CommonUtility.readString(result_data.getByteArray("DATA"));
			String[] strs = str_result.split("\r\n");
			fo_o_list = new String[strs.length];
			for(int i=0; i<strs.length; i++){
				String[] strs2 = strs[i].split("=");
				fo_o_list[i] = strs2[0];

				String[] strs3 = strs2[1].split(",");
				BigDecimal[] temp1 = new BigDecimal[Integer.parseInt(strs3[1])];
				String[] temp2 = new String[Integer.parseInt(strs3[1])];
				if(strs3[0].equals("0")){
					for(int j=0; j<temp1.length; j++){
						temp2[j] = strs3[j+2];
						temp1[j] = new BigDecimal(strs3[j+2]);
					}
				}else{
					for(int j=0; j<temp1.length; j++){
						temp2[j] = strs3[j+2];
						StringBuilder sb = new StringBuilder(strs3[j+2]);
						sb.insert(sb.length() - Integer.parseInt(strs3[0]), ".");
						temp1[j] = new BigDecimal(sb.toString());
					}
				}

				fo_o_price.put(fo_o_list[i], temp1);
				fo_o_price_code.put(fo_o_list[i], temp2);
			}

			getOptEX();		//選擇履約相關項目
			// Clearing the detail name sends the next GETFILE reply back to the catalog branch.
			FILE_NAME_DETAIL = "";
		}
	}

	//推價功能實作
	private void runPushData(){
		// Binds the buy, sell and last views to stockItem with their keys so they draw from it,
		// and refreshes the best-quote popup.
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

	/**
	 * Splits a ";"-joined date list; an empty string yields one empty entry.
	 */
	private void set_month_list(String LIST_MONTH){
		month_list = LIST_MONTH.split(";");
	}

	/**
	 * Copies the shown month, its code tag, the last row with that date and the checked side into
	 * mSelectItem.
	 */
	private void setDataToSelectItem(){
		if (mSelectItem == null)
			mSelectItem = new SelectItem();
		mSelectItem.date = TV_MONTH.getText().toString();
		if (TV_MONTH.getTag()!= null)
			mSelectItem.idcode = TV_MONTH.getTag().toString();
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
		// A side passed in through spareNames[DATA_BS] is applied once and then cleared;
		// without one, the default side setup is used.
		if(!TextUtils.isEmpty(spareNames[DATA_BS])){
			if(spareNames[DATA_BS].equals("B")){
				BS = "B";
				TV_BS.setText("買進");
				TV_BS.setTextColor(Color.RED);
				TV_DATE.setTextColor(Color.RED);
				orderView.setBackgroundColor(getResources().getColor(backgroundBuyColor));
				RG_BS.check(R.id.eo_rb_buy);
			}else if(spareNames[DATA_BS].equals("S")){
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
			spareNames[DATA_BS]="";
		}else{
			SetupDefBS("0");
		}
	}

	/**
	 * A null result resets the option fields to "--"; otherwise shows date, strike, call/put and
	 * side, setting the tags checkInput reads.
	 */
	private void setOptionDateView(StrategyResult result){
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

	/**
	 * Fills a SelectItem in place; callItem must not be null.
	 */
	private void setSelectItemData(SelectItem callItem,int index,String IDCODE,String date,String BS){
		callItem.index = index;
		callItem.idcode = IDCODE;
		callItem.date = date;
		callItem.bsstr = BS;
	}

	/**
	 * Shows mSelectItem's month and code and checks its side, with the matching background.
	 */
	private void setSelectItemView(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				TV_MONTH.setText(mSelectItem.date);
				TV_MONTH.setTag(mSelectItem.idcode);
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

	/**
	 * Seeds the shared strategy data for the option popup; the target price is the last price, or
	 * previous close when that is empty.
	 */
	private void setStrData(){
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
		data.TargetPrice = (optionData.getTarget().deal==null||optionData.getTarget().deal.equals(""))?yClose:optionData.getTarget().deal;
		String tmpDate = TV_DATE.getText().toString();
		// Without a chosen date the date, strike, call/put and side are not written.
		if(tmpDate.equals("")||tmpDate.equals("--"))
			return;
		data.StrDate1 = tmpDate;
		data.StrPrice1 = TV_STPRICE.getText().toString();
		data.CP1 = TV_CP.getText().toString().equals("CALL");
		data.BS1 = TV_BS.getText().toString().equals("買進");
		eo.setStrategyData(data);
	}

    /**
     * Starts an order: refuses untradable items and orders already sending, validates, builds
     * TradeInfo and the summary, then shows the confirmation or sends directly.
     */
    @Override
    public void doConfirm() {
        // A single range item whose trade message flag is "N" cannot be ordered; an empty message
        // falls back to ITEM_NOT_TRADABLE.
        if(stk != null && stk.size() == 1 && stk.get(0)!= null){
            String telegram[] = EO_Setup.getOsfTradeMessage(stk.get(0));
            if (telegram != null && telegram[0].equals("N")) {
                String message = telegram[1];
                if(message == null || message.equals("")){
                    message = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
                }
                showAlert(message);
                return;
            }
        }

        // sending blocks a second order while one is in progress and is reset if validation fails.
        if (sending) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            return;
        }

        sending = true;
        if (checkInput() == false) {
            sending = false;
            return;
        }
        tradeInfo = buildTradeInfo(orderView);

        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);

        if (tradeInfo.getBS().trim().equals("B")) {
            headerView.setBackgroundColor(-72989);
        } else if (tradeInfo.getBS().trim().equals("S")) {
            headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }

        ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

        showAccountInfo(headerView);

        String strBuffer = "";
        strBuffer += "交易所：" + exname + "\n";
        strBuffer += "商品：" + tradeInfo.getText_Stock() + "\n";
        strBuffer += "履約月：" + tradeInfo.getSDate() + "\n";
        strBuffer += "買賣：" + tradeInfo.getText_BS() + "\n";

        if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            strBuffer += "履約價：" + tradeInfo.getSTPRICE() + "\n";
            strBuffer += "買賣權：" + tradeInfo.getText_FCP1() + "\n";
            strBuffer += "倉別：" + tradeInfo.getText_FKIND() + "\n";
        }

        strBuffer += "類別：" + pricetype_list[SP_PRICETYPE.getSelectedItemPosition()] + "\n";

        if (STYLE == 0) {
            if (isDayTradable) {
                if (orderView.findViewById(R.id.cb_daytrade) != null) {
                    if (((CheckBox) orderView.findViewById(R.id.cb_daytrade)).isChecked()) {
                        strBuffer += "當沖：是\n";
                    } else {
                        strBuffer += "當沖：否\n";
                    }
                }
            }
        } else if (STYLE == 1) {
            strBuffer += "倉別：" + eotrade_list[SP_EOTRADE.getSelectedItemPosition()] + "\n";
        }

        if (tradeInfo.getText_Price().equals("市價")) {
            strBuffer += "價格：" + tradeInfo.getText_Price() + "\n";
        } else {
            // Fractional prices show as integer, numerator and denominator, as in "101 16/32"; a
            // zero numerator shows the integer only.
            if (MCHECK == true) {
                strBuffer += "價格：" + tradeInfo.getText_Price();
                if (!TextUtils.isEmpty(tradeInfo.getEORDERPRICE3()) && !tradeInfo.getEORDERPRICE3().matches("^[0]+(\\.[0]+)?$")) {
                    strBuffer += (" " + tradeInfo.getEORDERPRICE3() + "/");
                    strBuffer += tradeInfo.getEORDERPRICE2() + "\n";
                } else {
                    strBuffer += "\n";
                }

            } else {
                strBuffer += "價格：" + tradeInfo.getText_Price() + "\n";
            }
        }

        if (MCHECK == true) {
            if (!tradeInfo.getETOUCH1().equals("") && !tradeInfo.getETOUCH3().equals("") && !tradeInfo.getETOUCH3().equals("0")) {
                strBuffer += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + " " + tradeInfo.getETOUCH3() + "/" + tradeInfo.getETOUCH2() + "\n";
            } else if (!tradeInfo.getETOUCH1().equals("")) {
                strBuffer += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
            }
        } else if (!tradeInfo.getETOUCH1().equals("")) {
            strBuffer += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
        }

        strBuffer += "數量：" + tradeInfo.getText_Vol() + "口";

        ((TextView) headerView.findViewById(R.id.TV_Data)).setText(strBuffer);

        // The second layout block is removed from the summary view before it is shown.
        LinearLayout L02 = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        ViewGroup group = (ViewGroup) L02.getParent();
        group.removeView(L02);

        // With order setup on, its confirm setting decides whether the dialog appears; without it,
        // the dialog always appears.
        if (orderSetupEnabled) {
            if (orderBox.getComfirmStatu()) {
                ComfirmDialog();
            } else {
                if (confirming) {
                    return;
                }
                confirming = true;
                if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
                    String TP_Key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                    String TP_pwd_key = "";
                    byte[] pwd = DB_Utility.getPreference(activity, TP_Key);
                    if (pwd != null) {
                        TP_pwd_key = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                        byte[] TP_DATA = DB_Utility.getPreference(activity, TP_pwd_key);
                        String T_PWD = IOUtility.readString(TP_DATA);
                        tradeInfo.setTPpwd(T_PWD);
                        SendOrder();
                    } else {
                        TPPWD_Dialog();
                    }
                } else {
                    if (TPParameters.getInstance().getCAPWD() != 0) {
                        CAPWD_Dialog();
                    } else {
                        SendOrder();
                    }
                }
            }
        } else {
            ComfirmDialog();
        }

    }

    /**
     * Signs the order when the account needs a certificate, building the raw text from the RAWEO
     * template or from a RawDataObj.
     */
    @Override
    public void RunSignData() {
        if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
            Hashtable<String, String> raw = TPParameters.getInstance().getRAWEO();

            if (raw != null) {
                String rawString = buildRawData(3, TPParameters.getInstance().getRAWEO());

                new Base64();

                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
                String rawDataString = TradeHelper.setupRawDataFromString(tradeInfo, rawString);

                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                try {
                    String signCA = CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawDataString, TPParameters.getInstance().getP7() == 1 ? true : false);
                    tradeInfo.setSignCA(signCA);
                } catch (Exception e) {
                    e.printStackTrace();
                    confirming = false;
                }

            } else {
                RawDataObj rawDataObj = new RawDataObj();

                rawDataObj.setAccount_type(userInfo.getSelectECUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(userInfo.getSelectECUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(userInfo.getSelectECUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(userInfo.getID());
                rawDataObj.setAccount_ip(userInfo.getIP());

                rawDataObj.setFo_Item(tradeInfo.getStockID());
                rawDataObj.setFo_Date1(tradeInfo.getSDate());
                rawDataObj.setFo_Vol(tradeInfo.getVol());
                rawDataObj.setFo_BS1(tradeInfo.getBS());
                rawDataObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));

                // Only the product id compared here adds price type, day trade, password and price
                // fields to the raw data.
                if (accInfo.getTPProdID().toUpperCase().equals("MLS") == true) {
                    rawDataObj.setFo_PriceType(pricetype_list[SP_PRICETYPE.getSelectedItemPosition()]);
                    rawDataObj.setDAYTRADE(tradeInfo.getDAYTRADE());
                    rawDataObj.setAccount_PW(userInfo.getPWD());
                    rawDataObj.setPRICE(tradeInfo.getEORDERPRICE1());
                    rawDataObj.setPRICE_M(tradeInfo.getEORDERPRICE2());
                    rawDataObj.setPRICE_S(tradeInfo.getEORDERPRICE3());

                    rawDataObj.setTOUCH_PRICE(tradeInfo.getETOUCH1());
                    rawDataObj.setTOUCH_PRICE_M(tradeInfo.getETOUCH2());
                    rawDataObj.setTOUCH_PRICE_S(tradeInfo.getETOUCH3());
                }

                RawDataExceptions.raw_data = rawDataObj;
                String Sign_Data[] = RawDataExceptions.getRawData(getContext(), tpProdId, "11", CommonUtility.getMargin());


                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));

                Sign_Data[0] = TradeHelper.setupRawData(tradeInfo, Sign_Data);
                try {
                    String signCA = CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), Sign_Data[0], tpParameters.getP7() == 1 ? true : false);
                    tradeInfo.setSignCA(signCA);
                } catch (Exception e) {
                    confirming = false;
                }
            }
        }
    }

    /**
     * Disables the confirm button, signs, and stops with a message when no user password is set.
     */
    @Override
    public void SendOrder() {
        confirmButton.setEnabled(false);
        RunSignData();
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
            return;
        }
        SendTPCommand();
    }

    /**
     * Receives every server reply; a non-zero peter or gateway code alerts and resets, and other
     * replies are handled by funcID.
     */
    @Override
    public void callback(TelegramData data) {
        if (data.peterCode != 0 || data.gatewayCode != 0) {
            if (data.message != null && data.message.length() > 0) {
                showAlert(data.message);
            }
            clearflag();
            stopProgressDialog();
            return;
        }

        TPTelegramData tpdata = TPParse.parseTelegram(activity, data);

        // INIT_STATE sequences the GETFILE replies: state 0 sets bit 0x1 of MODE, states 1 and 2
        // set bit 0x2, and every branch leaves INIT_STATE at 2. Only states 0 and 1 post
        // HANDLE_INIT_VIEW to init_handler, so a reply arriving in state 2 parses the file without
        // starting another step.
        if (tpdata.funcID.equals("GETFILE") && INIT_STATE == 0) {
            Bundle bundle = ParserTelegram.parseFile(data.content);
            if (bundle == null) {
                stopProgressDialog();
                return;
            }
            // A STATUS byte of 2 skips parseFileData and leaves MODE unchanged, but INIT_STATE
            // still moves to 2 and HANDLE_INIT_VIEW is still posted, so initialization goes on without
            // that file's data.
            if (bundle.getByte("STATUS") != 2) {
                MODE |= 0x00000001;
                parseFileData(data);
            }

            INIT_STATE = 2;
            init_handler.sendEmptyMessage(HANDLE_INIT_VIEW);
        } else if (tpdata.funcID.equals("GETFILE") && INIT_STATE == 1) {
            Bundle bundle = ParserTelegram.parseFile(data.content);
            if (bundle == null) {
                stopProgressDialog();
                return;
            }
            INIT_STATE = 2;

            if (bundle.getByte("STATUS") != 2) {
                MODE |= 0x00000002;
                parseFileData(data);
            }
            init_handler.sendEmptyMessage(HANDLE_INIT_VIEW);
        } else if (tpdata.funcID.equals("GETFILE") && INIT_STATE == 2) {
            Bundle bundle = ParserTelegram.parseFile(data.content);
            if (bundle == null) {
                stopProgressDialog();
                return;
            }
            INIT_STATE = 2;

            if (bundle.getByte("STATUS") != 2) {
                MODE |= 0x00000002;
                parseFileData(data);
            }
        } else if (tpdata.funcID.equals("GETRANGE")) {
            // Range reply: stk holds the contracts and ParseRangeData builds the month list.
            stk = new ArrayList<STKItem>();
            stk = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;
            ParseRangeData();
        } else if (tpdata.funcID.equals("GETSTK")) {
            stockItem = new STKItem();
            // Only the first quote in the reply is used; an error text is shown instead of
            // updating.
            stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);
            if (stockItem == null || stockItem.error == null || stockItem.error.equals("")) {
                if (stockItem != null) {
                    TransSTKDATA(stockItem);
                    stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
                    // HANDLE_ORDER_PUSH is posted one second after HANDLE_UPDATE_ITEM_DATA, so the
                    // two handler steps always run in that order.
                    stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
                } else {
                    showProgressDialog(activity.getResources().getString(R.string.no_find_product));
                }
            } else {
                showAlert(stockItem.error);
            }
        } else if (tpdata.funcID.equals("GETOPTEX")) {
            // Option expiry reply; EODATA's option id is requested only when the screen was opened
            // with EODATA.
            optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(data.content));
            if (optionData == null) {
                ToastUtility.showMessage(activity, data.message);
            } else {
                if (spareFlag0) {
                    if (spareNames[DATA_IDCODE] != null && !spareNames[DATA_IDCODE].equals("")) {
                        OptionSelectIdCode = spareNames[DATA_IDCODE];
                        stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
                    }
                }
                // A saved option ID from restored state is used once and then cleared, so later
                // GETOPTEX replies do not select it again. If spareNames[DATA_IDCODE] is also set,
                // HANDLE_GET_STK_OPTION is posted twice and the saved ID replaces the spareNames
                // value.
                if (!saveOptionID.equals("")) {
                    OptionSelectIdCode = saveOptionID;
                    saveOptionID = "";
                    stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
                }
            }
        } else if (tpdata.funcID.equals("W1701")) {
            // Order reply: shows the server message or O_DONE, or pops an active message when
            // enabled.
            AccountsObject data2 = (AccountsObject) tpdata.tp;

            if (accInfo.isACTIVE_POP_MSG()) {
                sendActiveMsg(data2);
            } else {
                if (data2.getMSG() != null) {
                    showAlert(data2.getMSG());
                } else {
                    showAlert(ACCInfo.getMessage("O_DONE"));
                }
            }

            // After a W1701 reply, either HANDLE_CLEAR_DATA is posted or only the flags are cleared,
            // depending on clearDataAfterOrder.
            if (clearDataAfterOrder()) {
                stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
            } else {
                clearflag();
            }
        }

        stopProgressDialog();
    }

    /**
     * A timed-out request resets the flags so another order can be tried.
     */
    @Override
    public void callbackTimeout() {
        stopProgressDialog();
        clearflag();
        ToastUtility.showMessage(activity, "callbackTimeout !! ");
    }

    @Override
    public PageOrderType getPageOrderType() {
        return PageOrderType.OverSeasFutures;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.eo_order, container, false);
    }


    /**
     * Leaving also deregisters every code on push channel "e".
     */
    @Override
    public void doBackFunction() {
        super.doBackFunction();
        PublishTelegram.getInstance().deregister("e");
    }

    /**
     * Sets STYLE, loads EODATA into spareNames, drops any old observer and reads saved state;
     * spareFlag1 marks a restore.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eo = EO_Setup.getInstance();
        eo.initStrategyData();
        eoHelp = EOCatalogHelper.getInstance();
        userInfo = loadAccountInfo(defaultVisible, 3);

        if (tpParameters.getEOTRADE_SHOW() != null) {
            STYLE = 1;
        } else {
            STYLE = 0;
        }

        if (getArguments() != null) {
            spareNames = getArguments().getStringArray("EODATA");
            if (spareNames != null)
                spareFlag0 = true;
        }

        if (NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);

        if (savedInstanceState == null) {
            spareFlag1 = false;
            spareText4 = "";
        } else {
            spareText4 = savedInstanceState.getString("IDCODE");
            selectMarket = savedInstanceState.getInt("MARKET");
            selectItem = savedInstanceState.getInt("ITEM");
            saveMonth = savedInstanceState.getString("MONTH");
            saveMode = savedInstanceState.getString("MODE");
            saveDate = savedInstanceState.getString("DATE");
            saveStprice = savedInstanceState.getString("STPRICE");
            saveCP = savedInstanceState.getString("CP");
            saveBS = savedInstanceState.getString("BS");
            saveOptionID = savedInstanceState.getString("OPTIONID");
            spareFlag1 = true;
        }
    }
	
	/**
	 * Binds views and listeners; initView and setBest5View run first because later lines use
	 * orderView and bestTen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		StopActionBecauseFragmentExit = false;
		

		super.onCreateView(inflater, container, savedInstanceState);
		initView();
		setBest5View();

		((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("EO_TRADE_TITLE"));
		marketButton = (ImageView)	orderView.findViewById(R.id.btn_market);
		marketButton.setOnClickListener(btn_market_select);
		itemButton = (ImageView)	orderView.findViewById(R.id.btn_item);
		itemButton.setOnClickListener(btn_item_select);
		TV_ITEM = (TextView)	orderView.findViewById(R.id.tv_item);
		TV_MONTH = (TextView)	orderView.findViewById(R.id.tv_month);
		TV_MONTH.setOnClickListener(btn_select_month);
		
		TV_PRICE_BUY = (DratetoTextView) orderView.findViewById(R.id.eo_tv_buy); 
		TV_PRICE_SELL = (DratetoTextView) orderView.findViewById(R.id.eo_tv_sell); 
		TV_PRICE_DEAL = (DratetoTextView) orderView.findViewById(R.id.eo_tv_deal);
		TV_PRICE_BUY.setTag("BUY");
		TV_PRICE_SELL.setTag("SELL");
		TV_PRICE_DEAL.setTag("DEAL");
		TV_PRICE_BUY.setTextSize(UICalculator.getRatioWidth(activity, 16));
		TV_PRICE_BUY.setGravity(Gravity.CENTER);
		TV_PRICE_SELL.setTextSize(UICalculator.getRatioWidth(activity, 16));
		TV_PRICE_SELL.setGravity(Gravity.CENTER);
		TV_PRICE_DEAL.setTextSize(UICalculator.getRatioWidth(activity, 16));
		TV_PRICE_DEAL.setGravity(Gravity.CENTER);
		

		
		TV_PRICE_BUY.setText("--");
		TV_PRICE_BUY.setTextColor(Color.WHITE);
		TV_PRICE_SELL.setText("--");
		TV_PRICE_SELL.setTextColor(Color.WHITE);
		TV_PRICE_DEAL.setText("--");
		TV_PRICE_DEAL.setTextColor(Color.WHITE);
		TV_PRICE_BUY.postInvalidate();
		TV_PRICE_SELL.postInvalidate();
		TV_PRICE_DEAL.postInvalidate();
		
		TV_PRICE_BUY.setOnClickListener(listenr_click);
		TV_PRICE_SELL.setOnClickListener(listenr_click); 
		TV_PRICE_DEAL.setOnClickListener(listenr_click); 
		
		RG_BS = (RadioGroup) orderView.findViewById(R.id.eo_rg_bs);
		RG_BS.setOnCheckedChangeListener(rg_BS);
		
		// STYLE 1 shows the multi-type layout with the order-kind spinner, STYLE 0 the day-trade
		// checkbox layout.
		if(STYLE == 1){ //新制
			orderView.findViewById(R.id.eo_layout_trade_multi_type).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_trade_checkbox_type).setVisibility(View.GONE);
			
			 SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type2); 
			 SP_EOTRADE = (Spinner) orderView.findViewById(R.id.eo_sp_eotread); 
			 
			 eotrade_list = this.tpParameters.getEOOTRADE_SHOW(); //委託模式
			 
			 SP_EOTRADE.setAdapter(setupAdapter(eotrade_list));
			 SP_EOTRADE.setOnItemSelectedListener(EoTradeItemSelect);
		}else{
			orderView.findViewById(R.id.eo_layout_trade_checkbox_type).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_trade_multi_type).setVisibility(View.GONE);
			SP_PRICETYPE = (Spinner) orderView.findViewById(R.id.eo_sp_type); 
			 
		}
		 
		
		SP_PRICETYPE.setAdapter(setupAdapter(pricetype_list));
		SP_PRICETYPE.setOnItemSelectedListener(PriceTypeItemSelect);
 
		
		ET_PRICE = (EditText) orderView.findViewById(R.id.eo_et_price); 
		ET_PRICE_MEMBER = (EditText) orderView.findViewById(R.id.eo_et_price_member); 
		ET_PRICE_MEMBER.addTextChangedListener(new TextWatcher()
		{
			private boolean changeSelection=false;
			@Override
			public void afterTextChanged(Editable s)
			{
				if(changeSelection){
					ET_PRICE_MEMBER.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							ET_PRICE_MEMBER.setSelection(ET_PRICE_MEMBER.length());
							changeSelection = false;
						}
					},100);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A leading zero is dropped once a second digit is typed ("05" becomes "5"), and
				// the cursor moves to the end 100 ms later.
				if(s.length()>1){
					if(s.toString().startsWith("0")){
						ET_PRICE_MEMBER.setText(s.subSequence(1,s.length()));
						changeSelection = true;
					}
				}
			}
		});
		ET_TOUCH_PRICE = (EditText) orderView.findViewById(R.id.eo_et_touch_price);
		ET_TOUCH_PRICE_MEMBER = (EditText) orderView.findViewById(R.id.eo_et_touch_price_member);

		ET_PRICE.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the price field clears it for fresh input.
				ET_PRICE.setText("");
			}
		});
		ET_PRICE.setImeOptions(EditorInfo.IME_ACTION_DONE);
	
		orderView.findViewById(R.id.eo_btn_price_dec).setOnClickListener(listen_decrease_price); 
		orderView.findViewById(R.id.eo_btn_price_add).setOnClickListener(listen_increase_price); 
		orderView.findViewById(R.id.eo_btn_touch_price_dec).setOnClickListener(listen_decrease_touchprice); 
		orderView.findViewById(R.id.eo_btn_touch_price_add).setOnClickListener(listen_increase_touchprice); 
		((TableRow) orderView.findViewById(R.id.eo_option_tr_item1)).setOnClickListener(btn_select_date);
		quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol); 
		quantityInput.setText("1");
		if(orderSetupEnabled) {
			quantityInput.setText(orderBox.getEODefaultVol());
		}
		quantityInput.addTextChangedListener(emptyWatcher);


		orderView.findViewById(R.id.eo_btn_vol_dec).setOnClickListener(btn_vol_dec);
		orderView.findViewById(R.id.eo_btn_vol_add).setOnClickListener(btn_vol_add);
 
		TV_DATE =(TextView) orderView.findViewById(R.id.tv_date); 
		TV_STPRICE = (TextView) orderView.findViewById(R.id.tv_stprice); 
		TV_CP = (TextView) orderView.findViewById(R.id.tv_cp); 
		TV_BS = (TextView) orderView.findViewById(R.id.tv_bs); 
		
		SP_KIND = (Spinner) orderView.findViewById(R.id.eo_sp_otrade); 
	
		// The initial side comes from orderBox's default when enabled, otherwise from the
		// account's BS mode; with EODATA it is set only while stk is null.
		if(orderSetupEnabled){

			if(spareNames==null){
				if(orderBox.isEnable(0)){
					SetupDefBS(String.valueOf(orderBox.getDefaultBS()-1));
				}else{
					SetupDefBS(accInfo.getBSMODE());
				}
			}else{
				if(stk==null){
					SetupDefBS(accInfo.getBSMODE());
				}
			}
		}else{
			SetupDefBS(accInfo.getBSMODE());
		}
		// A restored screen waits for onNetworkStatusChanged2 to start loading instead.
		if(!spareFlag1){
			init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_FUTURE_DATA);
		}
		return orderView;
	}

	/**
	 * Resetting INIT_STATE makes the next view start the catalog sequence again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		StopActionBecauseFragmentExit=true;
		INIT_STATE = 0;
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
        StopActionBecauseFragmentExit = true;
    }
	@Override
    public void onResume() {
        super.onResume();
        StopActionBecauseFragmentExit = false;
        
    }
	
	/**
	 * Saves the selection under the same keys onCreate reads back; option fields are saved only in
	 * options mode.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if(SelectID!=null){
			outState.putString("IDCODE", this.SelectID);
		}
		outState.putInt("MARKET", this.selectMarket);
		outState.putInt("ITEM", this.selectItem);

		outState.putString("MODE", this.selected_order_mode);
		if(!TextUtils.isEmpty(this.selected_order_mode)) {
			if (this.selected_order_mode.equals(this.OVERSEAS_FUTURES)) {
				outState.putString("MONTH", this.TV_MONTH.getText().toString());
			} else if (this.selected_order_mode.equals(this.OVERSEAS_OPTIONS)) {
				outState.putString("DATE", this.TV_DATE.getText().toString());
				outState.putString("STPRICE", this.TV_STPRICE.getText().toString());
				outState.putString("CP", this.TV_CP.getText().toString());
				outState.putString("BS", this.TV_BS.getText().toString());
				outState.putString("OPTIONID", this.OptionSelectIdCode);
			}
		}
		
	}

	/**
	 * Merges a pushed quote only when it is for the current code, then redraws through the
	 * handler.
	 */
	@Override
	public void pushStockData(STKItem item)
	{
		STKItem current = this.stockItem;
		if (current != null && current.code.equals(item.code)) {
			STKItemUtility.updateItem(this.stockItem, item);
			stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
		}
	}

	/**
	 * Creates the best-quote popup and routes taps on its buy and sell prices to price_orderB and
	 * price_orderS.
	 */
	@Override
	public void setBest5View() {
		bestFiveIcon = (ImageView) orderView.findViewById(R.id.btn_best);
		
		bestFiveIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popmenuten.showAsDropDown(v);
			}
		});

		popmenuten = new PopMenuTen(activity);
		bestTen = popmenuten.bestQuoteView;
		if (bestTen != null) {
			bestTen.setOrderBuyListener(price_orderB);
			bestTen.setOrderSellListener(price_orderS);
		}
	}
	
	/**
	 * On a restore, starts loading once the server for the saved code reports status 0, and puts
	 * the saved month back for futures.
	 */
	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status) {
		PublishTelegram pTelegram = PublishTelegram.getInstance();
		
		if(status.status==0){

			if(status.serverName.equals(pTelegram.getServerName(spareText4, true))){
				if(spareFlag1){
					spareFlag1 = false;
					init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_FUTURE_DATA);
					if(saveMode.equals(OVERSEAS_FUTURES)){  //已在選期貨
						if(!saveMonth.equals("")){

							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									TV_MONTH.setText(saveMonth);
								}
							});

						}
					}
				}
			}
		}
	}

	
	private void searchitem(String inputKy, String stype, String OptKy){
		
	}
	
	@Override
	public int getAccountType() {
		return 3;
	}

	/**
	 * Lists contract months with buy and sell buttons; the chosen row and side live in
	 * SaveBTNBUYPosition, SaveBTNSELLPosition and mSelectItem.
	 */
	class CustomAdapter extends BaseAdapter{
		
		private final int NO_SELECTED_ITEM = -1;
		
		private int SaveBTNBUYPosition = -1;
		private int SaveBTNSELLPosition = -1;
		
		private int mSelectedPosition = 0;
		
		private LayoutInflater mInflater;
		

		private ArrayList<FutureListItem> fItem;
		
		private ArrayList<Button> BTN_GROUP1_BUY = new ArrayList<Button>();
		private ArrayList<Button> BTN_GROUP1_SELL = new ArrayList<Button>();
		
		private ArrayList<Button> BTN_GROUP2_BUY = new ArrayList<Button>();
		private ArrayList<Button> BTN_GROUP2_SELL = new ArrayList<Button>();
		

		public CustomAdapter(Activity activity , ArrayList<FutureListItem> fItem){
			this.fItem = fItem;
			this.mInflater = LayoutInflater.from(activity);
			
		}
		
		/**
		 * Deselects every registered buy and sell button so only one side of one row stays
		 * selected.
		 */
		private void clearAllButtonSelected(){
			for(int i=0;i<BTN_GROUP1_BUY.size();i++){
				BTN_GROUP1_BUY.get(i).setSelected(false);
			}
			
			for(int i=0;i<BTN_GROUP1_SELL.size();i++){
				BTN_GROUP1_SELL.get(i).setSelected(false);
			}
		}

		/**
		 * Deselects and disables all buttons in a group.
		 */
		private void disableButtonGroup(ArrayList<Button> button_group){
			for(int i=0;i<button_group.size();i++){
				button_group.get(i).setSelected(false);
				button_group.get(i).setEnabled(false);
			}
		}
		
		/**
		 * Enables and selects all buttons in a group.
		 */
		private void enableButtonGroup(ArrayList<Button> button_group){
			for(int i=0;i<button_group.size();i++){
				button_group.get(i).setEnabled(true);
				button_group.get(i).setSelected(true);
			}
		}
		
		/**
		 * Leaves only the button at index enabled and selected.
		 */
		private void setSelectButtonEnable(ArrayList<Button> button_group,int index){
			for(int i=0;i<button_group.size();i++){
				if(index == i) {
					button_group.get(i).setEnabled(true);
					button_group.get(i).setSelected(true);
				}else{
					button_group.get(i).setSelected(false);
					button_group.get(i).setEnabled(false);
				}
			}
		}
		
		@Override
		public int getCount() {
			return fItem==null?0:fItem.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * New rows preselect the button matching the shown month and side and register their
		 * buttons; selection is then redrawn from the saved positions on every call.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.eo_date_item,parent, false);
				holder = new ViewHolder();
				
				holder.ViewMonth = (TextView) convertView.findViewById(R.id.fo_item_date);
			    holder.ViewDeal = (DratetoTextView) convertView.findViewById(R.id.fo_item_deal);
			    holder.Btn_Buy = (Button) convertView.findViewById(R.id.f_item_rb_buy);
			    holder.Btn_Sell = (Button) convertView.findViewById(R.id.f_item_rb_sell);
			    
			    convertView.setTag(holder);
			    String TargetMonth = TV_MONTH.getText().toString();
				String SelectIDCode = fItem.get(position).code;
				
				// The row for the shown month marks the checked side and stores it in mSelectItem.
				if(!TargetMonth.equals("") && fItem.get(position).date.equals(TargetMonth)) {
					RadioButton target_buy = (RadioButton)orderView.findViewById(R.id.eo_rb_buy);
					RadioButton target_sell = (RadioButton)orderView.findViewById(R.id.eo_rb_sell);

					if (target_buy.isChecked()) {
						holder.Btn_Buy.setEnabled(true);
						holder.Btn_Buy.setSelected(true);
						SaveBTNBUYPosition = position;

						setSelectItemData(mSelectItem,position,SelectIDCode,TargetMonth,"B");
					}else if (target_sell.isChecked()){
						holder.Btn_Sell.setEnabled(true);
						holder.Btn_Sell.setSelected(true);
						SaveBTNSELLPosition = position;

						setSelectItemData(mSelectItem,position,SelectIDCode,TargetMonth,"S");
					}
				}
				
				if(BTN_GROUP1_BUY.size()<=fItem.size()){
					holder.Btn_Buy.setId(position);
					BTN_GROUP1_BUY.add(position, holder.Btn_Buy);
				}
							
				if(BTN_GROUP1_SELL.size()<=fItem.size()){
					holder.Btn_Sell.setId(position);
					BTN_GROUP1_SELL.add(position, holder.Btn_Sell);
				}
				
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows take their selection from the saved positions, not from the recycled
			// view.
			if(position == SaveBTNBUYPosition) {
				holder.Btn_Buy.setSelected(true);
			}else{
				holder.Btn_Buy.setSelected(false);
			}
			
			if(position == SaveBTNSELLPosition) {
				holder.Btn_Sell.setSelected(true);
			}else{
				holder.Btn_Sell.setSelected(false);
			}
			
			
			holder.ViewMonth.setText(fItem.get(position).date);

			String itemDeal = fItem.get(position).deal;
			String cBuy = fItem.get(position).cBuy;

			// A temporary STKItem lets the last-price view draw the row's price with its fraction
			// settings.
			STKItem dealStk =new STKItem();
			dealStk.deal = itemDeal;
			dealStk.cBuy = cBuy;
			dealStk.yClose=fItem.get(position).yclose;
			dealStk.specialTag= fItem.get(position).specTag;
			dealStk.marketType= fItem.get(position).marketType;

			holder.ViewDeal.setSTKItem(dealStk);
			holder.ViewDeal.setStkItemKey("DEAL");
			holder.ViewDeal.setTextSize(UICalculator.getRatioWidth(activity, 16));
			holder.ViewDeal.setGravity(Gravity.CENTER);
			holder.ViewDeal.postInvalidate();
			
			// A buy tap clears the others, saves this row as buy and drops any sell choice.
			holder.Btn_Buy.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg) {
					clearAllButtonSelected();
					arg.setSelected(true);
					SaveBTNBUYPosition = position;
					SaveBTNSELLPosition = -1;

					if(mSelectItem == null) { mSelectItem = new SelectItem(); }

					setSelectItemData(mSelectItem,position,fItem.get(position).code,fItem.get(position).date,"B");
				}
			});
			
			// A sell tap does the same for the sell side.
			holder.Btn_Sell.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg) {
					arg.getId();
					clearAllButtonSelected();
					arg.setSelected(true);
					SaveBTNSELLPosition = position;
					SaveBTNBUYPosition = -1;

					if(mSelectItem == null) { mSelectItem = new SelectItem(); }

					setSelectItemData(mSelectItem,position,fItem.get(position).code,fItem.get(position).date,"S");
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches a row's views; the second buy and sell buttons are declared but not bound.
		 */
		class ViewHolder {
	          private TextView ViewMonth;
	          private DratetoTextView ViewDeal;
		      private Button Btn_Buy,Btn_Buy2;
			  private Button Btn_Sell,Btn_Sell2;
	    }
	}

}
