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

public class EoTrade extends BaseTrade implements ICallback
{
    
    ImageView marketButton;
    ImageView itemButton;
	private PopMenuTen popmenuten;
	PopOption optionPopup;
	private EO_Setup eo;
    
    private static int STYLE;
    private static final int STYLE_DEFAULT = 0;
    private static final int STYLE_EOTRADE = 1;
    public static final int MODE_NONE = 0;
    public static final int MODE_OVERSEAS_FUTURES = 1;
    public static final int MODE_OVERSEAS_OPTIONS = 2;
    public static final int MODE_BOTH = 3;

    private static final String TAG = "eo_trade";

    private ArrayList<STKItem> stk;
    private Spinner SP_EOTRADE;
    private Spinner SP_KIND;
    private Spinner SP_PRICETYPE;
        private String[] emarket_list = { "無" };
        private String[] pricetype_list = { "限價", "市價", "停損限價", "停損市價" };
        private String[] pricetype_list_source = { "限價", "市價", "停損限價", "停損市價" };
        private String[] pricetype_o_list_source = { "限價", "市價"};
        private String[] kind_list={"自動", "新倉", "平倉"};
    private String []eotrade_list={"自動", "新倉", "平倉"};
    private static final String PRICE_LMT = "限價";
    private static final String PRICE_MKT = "市價";
    private static final String PRICE_STL = "停損限價";
    private static final String PRICE_STP = "停損市價";
    private ArrayList<FutureListItem> fo_f_list;
    private String[] fo_o_list;
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    private String BS = "";
    private String BSText = "";
    private String ITEMID = "";
    private String EMARK = "";
    private boolean MCHECK = false;
    private String exname = "";
    private String tmpSelectID = "";
    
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
    private boolean isDayTradable;
    String productName = "";
    
        private boolean hasOverseasOptionsTrade;
        private OptionData optionData;
    
    
        private EOCatalogHelper eoHelp;
    private Hashtable<String, EOCatalogEntry> MarketData_F;
    private Hashtable<String, EOCatalogEntry> MarketData_O;
    
    private String[] month_list;
    private String[] item_list;
    private SelectItem mSelectItem;
        private String SelectID = "";
	private String StoreID="";
	private int INIT_STATE = 0;
        
        
        private String OVERSEAS_FUTURES;
        private String OVERSEAS_OPTIONS;
	
	private int MODE = 0;
    private IBestQuote bestTen = null;
    private boolean isClearOrderParams = false;
	private String selected_order_mode;
        private String OptionSelectIdCode = "";
        
	
    /** Handler to Init EO item list. */
    private static final int HANDLE_INIT_OVERSEAS_FUTURE_DATA = 0;
    private static final int HANDLE_INIT_OVERSEAS_OPTION_DATA = 1;
    private static final int HANDLE_INIT_VIEW = 2;
    private static final int HANDLE_PARSE_ITEMLIST = 3;
    /** Handler to update eo items' price range. */
    private static final int HANDLE_GET_RANGE = 4;

    /** Handler to update eo items and get new price range. */
    private static final int HANDLE_GET_STK = 5;
    /** Handler to update eo items' price. */
    private static final int HANDLE_UPDATE_ITEM_DATA = 6;
    /** Handler to push order if the price change. */
    private static final int HANDLE_ORDER_PUSH = 7;
    private static final int HANDLE_GET_PUSH = 8;
    /** Handler to clear data binding. */
    private static final int HANDLE_CLEAR_DATA = 9;
    private static final int HANDLE_GET_STK_OPTION = 10;
    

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
    
	private int selectMarket = 0;
	private int selectItem = 0;
	private String saveMonth = "";
	private String saveMode="";
	private String saveDate="";
	private String saveStprice="";
	private String saveCP="";
	private String saveBS="";
	private String saveOptionID="";
	
	private Handler init_handler = new Handler()
	{
        @Override
		public void handleMessage(Message msg)
		{
        	super.handleMessage(msg);

            // Once the fragment has exited, queued init messages are dropped so no file loading or
            // view building runs against a detached view.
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
        
        
        private boolean StopActionBecauseFragmentExit = false;
	
	
    private Handler data_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            // Every message on this handler must carry a StrategyResult in obj; the what value is
            // never checked.
            StrategyResult ssr = (StrategyResult) msg.obj;
            setOptionDateView(ssr);
            String tmpIDCode = tmpSelectID;
            // A weekly contract date holds "W"; the final character of StrDate1 replaces the "O"
            // in the selected ID, so a weekly series gets its own ID prefix before price code,
            // month and year are appended.
            if (ssr.StrDate1.contains("W")){
                tmpIDCode = tmpSelectID.replace("O",ssr.StrDate1.substring(ssr.StrDate1.length()-1,ssr.StrDate1.length()));
            }
            // The first assignment is overwritten by the next line; only the version ending in
            // ".IO" reaches HANDLE_GET_STK_OPTION.
            OptionSelectIdCode = tmpIDCode + ssr.StrPrice1Code + TradeUtility.getOptionDate(ssr.StrDate1.substring(4, 6), ssr.CP1)+ tradeUtility.getOptionYear(ssr.StrDate1.substring(0, 4));
            // StrDate1 is read as yyyyMM...: characters 0-4 give the year and 4-6 the month, so a
            // date shorter than six characters throws here.
            OptionSelectIdCode = tmpIDCode + ssr.StrPrice1Code + TradeUtility.getOptionDate(ssr.StrDate1.substring(4, 6), ssr.CP1)+ tradeUtility.getOptionYear(ssr.StrDate1.substring(0, 4))+".IO";
            stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
        }
    };
        
    private Handler stk_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case HANDLE_GET_RANGE:
                    String itemtype = msg.obj.toString();
                    // selected_order_mode must be set before any range request arrives, otherwise
                    // equals throws on null; a mode matching neither string requests no range.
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
                    // An empty SelectID means no contract month has been chosen, so no quote
                    // request is sent.
                    if(!SelectID.equals("")){
                        // Reset so the coming quote load does not clear the order fields the user
                        // already entered.
                        isClearOrderParams = false;
                        getStockData(SelectID);
                    }
                    break;
                    
                case HANDLE_UPDATE_ITEM_DATA:
                    UpdateItemData();
                    break;
                    
                case HANDLE_ORDER_PUSH:
                    // Push is only registered once a quote has loaded into stockItem.
                    if (stockItem != null)
                        PushStock(stockItem.code);
                    break;
                    
                case HANDLE_GET_PUSH:
                    runPushData();
                    break;
                    
                case HANDLE_CLEAR_DATA:
                    // The view is cleared only when the order setup asks for it, but the flags are
                    // always reset.
                    if (orderSetup.getClearStatu())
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
            // boundaryMode tells masurePrice which way to step: 1 moves the price up one tick, 2
            // moves it down.
            boundaryMode = 1;
            
            ET_PRICE.setText(masurePrice(ET_PRICE.getText().toString()));
            // Restores the normal colour in case the field was tinted by an earlier state.
            ET_PRICE.setTextColor(Color.WHITE);
            
            SetupPrePrice();
        }
    };
    
    private View.OnClickListener price_orderDN = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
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
            caDialog = DialogUtility.showMenuAlertDialog(activity, emarket_list,
                    "選擇交易所", true, new AdapterView.OnItemClickListener()
                    {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id)
                        {
							// Picking the already selected exchange only closes the menu, so the
							// item list and month are not reloaded.
							if (selectMarket == position)
							{
                                caDialog.dismiss();
								return;
							}
                            
                            Logger.debug("[Market selected]");
							selectMarket = position;
							
							// Catalog IDs are read by the same position as emarket_list, so both
							// arrays must keep the same order and length.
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
                            // Switching exchange invalidates the month and quote, so the view is
                            // cleared without the full reset.
                            clearViewData(false);
                            caDialog.dismiss();
                        }
                    });
            caDialog.show();
        }
    };
        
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
    
    private View.OnClickListener btn_select_month = new View.OnClickListener()
    {
         
        @Override
        public void onClick(View v)
        {
            // The month list is built only after futures data has loaded; before that the button
            // does nothing.
            if (fo_f_list == null)
            {
                return;
            }
            
            String tmpStr = TV_MONTH.getText().toString();
            // "--" and an empty text both mean no month chosen yet, so there is nothing to copy
            // into mSelectItem.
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
                            
							// If the chosen month and buy/sell side both match what is already
							// shown, confirming does nothing and no new quote is fetched.
							if (mSelectItem.date.equals(TV_MONTH.getText()
									.toString())
									&& (mSelectItem.bsstr.equals("B") && RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy // 買
                                    || mSelectItem.bsstr.equals("S") && RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell) // 賣
                            )	
                                return;
                            
                            setSelectItemView();
                            // The month view's tag holds the contract ID set by setSelectItemView,
                            // so that call must come first.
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
            caDialog = DialogUtility.showMenuAlertDialog(activity, item_list,
                    "選擇商品", true, new AdapterView.OnItemClickListener()
                    {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id)
                        {
							// Reselecting the current item only closes the menu.
							if (selectItem == position)
							{
                                caDialog.dismiss();
								return;
							}
                            
							selectItem = position;
                            // An exchange with no items disables the confirm button so no order
                            // can be placed.
                            if (EItemList.count < 1){
								orderView.findViewById(R.id.But_Confirm).setEnabled(false);
                                showProgressDialog("此交易所無可交易商品!不可下單!");
                                return;
                            }
							orderView.findViewById(R.id.But_Confirm).setEnabled(true);
                            
							if (item_list!=null){
								ET_PRICE.setText("");
                                // spareNames carries order parameters passed in from elsewhere;
                                // with none the month is cleared, and with at least six entries
                                // index 5 is used as the price.
                                if (spareNames == null)
                                {
                                    if (TV_MONTH != null){
                                        TV_MONTH.setText("");
                                    }
                                }
								else if (spareNames.length >= 6)
                                {
									ET_PRICE.setText(spareNames[5]);
                                }
                            
							
                                int i = 0;
                                String tmpMonth = "";
                                String tmpItem = item_list[position];
                                // Display names may have a bracketed suffix; only the part before
                                // "[" is compared with ITEMNAME.
                                if(tmpItem.contains("["))
                                    tmpItem = tmpItem.substring(0, tmpItem.indexOf("["));
                            		
							    // Every entry whose name matches adds its date to a ";"-separated
							    // month list; ITEMID ends up as the last match.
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
                            // The range is looked up with ITEMTYPE at the menu position, so
                            // item_list and EItemList must share the same order.
                            if(selected_order_mode.equals(OVERSEAS_FUTURES)){
                                eo_futures_getrange(EItemList.ITEMTYPE[position]);
                            }else if(selected_order_mode.equals(OVERSEAS_OPTIONS)){
                                eo_options_getrange(EItemList.ITEMTYPE[position]);
                            }
                            if (spareNames == null)
                            {
								// Setup slot 5 supplies a default volume only when no spareNames
								// were passed in, so incoming parameters are not overwritten.
								if (orderSetupEnabled && orderSetup.isEnable(5))
                                {
									if (orderSetup.getSwitchStatu())
										quantityInput
												.setText(orderSetup.getEODefaultVol());
								}
							}
                            
							// Old price and push data belong to the previous item and are cleared
							// before new quotes arrive.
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
     * One row of the contract month list shown in the month dialog.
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
     * The month and side last confirmed, used to skip a repeat selection.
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
            // The background colour follows the side: buy, sell, or none when the group is cleared
            // with -1.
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

}
