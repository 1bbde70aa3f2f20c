/*
 * Drives an order-entry page for overseas options: it loads the exchange and product list file,
 * then the chosen product's expiry months and strike prices, lets the user pick month, strike and
 * call/put, fetches that option's quote and sends the order. Requests go out through
 * PublishTelegram with this object as the ICallback, and callback dispatches each reply by
 * function ID, handing UI work to three Handlers. INIT_STATE orders start-up: 1 while the list
 * file is awaited, 2 once it is loaded. Preset data passed in spareNames from another page is used
 * up field by field as each step runs.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.PopOption;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class EoTradeOptionV2 extends BaseTrade implements ICallback
{
	/**
	 * Shared strategy store; setStrData fills its StrategyData and PopOption reads it when the
	 * month/strike picker opens.
	 */
	private EO_Setup					eo;
	/**
	 * Catalog singleton holding the parsed list file: market IDs and names by index, file versions
	 * and download flags.
	 */
	private EOCatalogHelper				eoHelp;

	/**
	 * Indexes into spareNames, the "EODATA" string array passed in from another page. initData
	 * only reads them when the array has at least 9 entries.
	 */
	private static final int			DATA_EMARK_ID	= 0;
	private static final int			DATA_ESTOCKID	= 1;
	private static final int			DATA_DATE		= 2;
	private static final int			DATA_VOL		= 3;
	private static final int			DATA_BS			= 4;
	private static final int			DATA_PRICE		= 5;

	private static final int			DATA_STPRICE	= 6;
	private static final int			DATA_CALLPUT	= 7;
	private static final int			DATA_IDCODE		= 8;
	/**
	 * Index of an optional preset position-type code; it is read only when spareNames has more
	 * than 9 entries, and UpdateItemData blanks it once applied.
	 */
	private static final int			EOTRADE			= 9;

	/**
	 * Static, so the name of the last requested list file carries over between instances of this
	 * page; parseFileData branches on it to decide which list file a reply holds.
	 */
	private static String				FILE_NAME		= "";
	/**
	 * Item type of the pending strike file request; it is non-empty only between
	 * eo_options_getrange and the parse of its reply, which is how parseFileData tells a strike
	 * file from the list file.
	 */
	private static String				FILE_NAME_DETAIL= "";
	private static final String			FILE_EXT		= ".txt";
	/**
	 * Price view modes for setPriceView; getPriceViewType maps the limit label to 0, the market
	 * label to 1 and every other label to 2.
	 */
	private static final int			PRICE_LIMIT		= 0;
	private static final int			PRICE_MARKET	= 1;
	private static final int			PRICE_RANGE		= 2;
	private static final int			PRICE_DEFAULT 	= -1;

	/**
	 * Message codes for stk_handler; code 99, posted by updateTickRows, carries tick rows instead.
	 */
	private static final int			HANDLE_GET_PUSH				= 7;
	private static final int			HANDLE_GET_RANGE			= 3;
	private static final int			HANDLE_GET_STK				= 4;
	private static final int			HANDLE_GET_STK_OPTION		= 9;

	private static final int			HANDLE_ORDER_PUSH			= 6;

	/**
	 * Expiry month to strike prices in file order, e.g. 201503 to [10.00, 10.50]; parseFileData
	 * fills it and setStrData hands it to the picker.
	 */
	private LinkedHashMap<String, BigDecimal[]> fo_o_price	= new LinkedHashMap<String, BigDecimal[]>();
	/**
	 * Same keys as fo_o_price, holding each strike's raw code string in the same order;
	 * data_handler appends the chosen code to the option code.
	 */
	private LinkedHashMap<String, String[]>		fo_o_price_code	= new LinkedHashMap<String, String[]>();

	/* user 選定輸入 */
	private TextView					TV_MARKET, TV_ITEM, TV_DATE, TV_STPRICE, TV_CP;
	private SegmentedRadioGroup			RG_BS, RG_OTRADE;
	private RadioButton[]				rb_otrade_list	= new RadioButton[3];
	/**
	 * B, S or empty; checkInput sets it from the checked radio button and buildTradeInfo copies it
	 * into the trade.
	 */
	private String						BS				= "";
	String								bsText			= "";
	private EditText					ET_TOUCH_PRICE;
	private Button						BTN_PRICE;
	EOItem								eoItem;

	/**
	 * Message codes for init_handler.
	 */
	private static final int			HANDLE_INIT_OVERSEAS_OPTION_DATA		= 0;
	private static final int			HANDLE_INIT_VIEW			= 1;
	private static final int			HANDLE_PARSE_ITEM_LIST		= 2;
	private static final int			HANDLE_UPDATE_ITEM_DATA		= 5;
	private static final int			HANDLE_CLEAR_DATA			= 8;
	private EOITEMLIST					EItemList;
	private Hashtable<String, EOCatalogEntry> MarketData_O;

	private String						ITEM_ID			= "";
	private String						EO_MARK			= "", exName = "";
	/**
	 * Position-type labels; initOptionView replaces them with the server-supplied list, whose
	 * length decides how many of the three radio buttons stay visible.
	 */
	private String						otrade_list[]	= new String[] { "自動", "新倉", "平倉" };
	private String[]					item_list;
	/**
	 * Item type of the selected product, set by eo_options_getrange; it names the strike file,
	 * prefixes option codes and is the product code in the strategy data.
	 */
	private String						tmpSelectID		= "";
	String								strategyName	= "";

	private String						emarket_list[]	= new String[]
			{
			"美國股市", "香港股市"
	};

	private String						pricetype_list[]= new String[]
			{
			"限價", "市價"
	};

	private String						pricetype_o_list_source[]= new String[]
			{
			"限價", "市價"
	};

	/**
	 * Expiry months from the strike file in file order; null until the first strike file is
	 * parsed, which keeps the month picker from opening.
	 */
	private String[]					fo_o_list;

	/**
	 * Option data from the GETOPTEX reply; setStrData reads its target's deal or previous close as
	 * the underlying price.
	 */
	private OptionData					optionData;
	/**
	 * ID of the product chosen from the list; onResume re-registers pushes only when it is set.
	 */
	private String						SelectID = "";

	/**
	 * 0 before start-up, 1 while the list file is awaited, 2 once it is loaded; callback and
	 * eo_options_getfile branch on it.
	 */
	private int							INIT_STATE			= 0;
	/**
	 * Full code of the chosen option, built by data_handler or taken from preset or saved state;
	 * HANDLE_GET_STK_OPTION requests its quote.
	 */
	private String						OptionSelectIdCode	= "";

	private int							selectMarket	= 0;
	private int							selectItem		= 0;
	/**
	 * Values restored from saved state in onCreate and written back to the views by
	 * initOptionView.
	 */
	private String						saveDate		= "", saveStprice = "", saveCP = "", saveBS = "";
	private String						saveOptionID	= "";
	/**
	 * Holds exactly one quote once GETSTK succeeds; doConfirm treats any other state as having no
	 * quote, and checkInput reads the reference price from it.
	 */
	private ArrayList<STKItem>			stk;

	/**
	 * Runs the two start-up steps on the handler's thread: getting the list file, and building the
	 * view once it is loaded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler						init_handler		= new Handler()
															{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what)
			{
				case HANDLE_INIT_OVERSEAS_OPTION_DATA:
				{
					eo_options_getfile();
				}
					break;
				case HANDLE_INIT_VIEW :
				{
					initEOView();
				}
					break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler						data_handler		= new Handler()
															{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Receives the StrategyResult that PopOption posts when the user picks a month, strike
			// and call/put.
			StrategyResult strategyResult = (StrategyResult) msg.obj;

			// 更新日期欄位顯示
			setOptionDateView(strategyResult);

			// 產生選擇權代號
			String str = tmpSelectID;
			
			// Example: for a month of 201503W2 the last character 2 replaces every O in the
			// product prefix before the rest of the code is added.
			if(strategyResult.StrDate1.contains("W"))
			{
				//履約月含W時，以履約月最後一碼取代商品代號中的O
				str = tmpSelectID.replace("O", strategyResult.StrDate1.substring(strategyResult.StrDate1.length()-1, strategyResult.StrDate1.length()));
			}
			
			OptionSelectIdCode =	str + 
									strategyResult.StrPrice1Code +
									tradeUtility.getOptionDate(strategyResult.StrDate1.substring(4, 6), strategyResult.CP1) +
									tradeUtility.getOptionYear(strategyResult.StrDate1.substring(0, 4));
			
			// The final code is prefix + strike code + month/call-put code + year code + .IO; for
			// 201503 the month code is derived from 03 and the year code from 2015.
			OptionSelectIdCode =	str + strategyResult.StrPrice1Code;									
			
			OptionSelectIdCode += tradeUtility.getOptionDate(strategyResult.StrDate1.substring(4, 6), strategyResult.CP1);
			OptionSelectIdCode += tradeUtility.getOptionYear(strategyResult.StrDate1.substring(0, 4));
			OptionSelectIdCode += ".IO";

			// 取得商品報價
			{
				// Requests the new option's quote; the GETSTK reply fills stockItem and eoItem.
				stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
			}
			// An empty price lets UpdateItemData fill it from the new quote, since it only sets
			// the price when the field is empty.
			priceInput.setText("");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler						stk_handler			= new Handler()
															{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case HANDLE_PARSE_ITEM_LIST:
					parseEOItemList();
					break;
				case HANDLE_GET_RANGE:
					String itemType = msg.obj.toString();
					eo_options_getrange(itemType);
					break;
				case HANDLE_GET_STK:
					// HANDLE_GET_STK quotes the underlying product and HANDLE_GET_STK_OPTION the
					// chosen option; each skips an empty ID.
					if (!SelectID.equals(""))
					{
						getStockData(SelectID);
					}
					break;
				case HANDLE_GET_STK_OPTION:
					if (!OptionSelectIdCode.equals(""))
					{
						getStockData(OptionSelectIdCode);
					}
					break;
				case HANDLE_UPDATE_ITEM_DATA:
					// updateTickRows only posts message 99, so the tick rows are drawn after this
					// update returns.
					updateTickRows(stockItem.tick);
					UpdateItemData();
					break;
				case HANDLE_GET_PUSH:
					runPushData();
					break;
				case HANDLE_ORDER_PUSH:
				{
					// Posted one second after a quote; if the view was cleared in the meantime
					// stockItem is null and nothing is registered.
					if(stockItem != null)
						PushStock(stockItem.code);
				}
					break;
				case HANDLE_CLEAR_DATA:
				{
					// Clears the inputs only when the order settings ask for it, but always resets
					// the sending flags.
					if (orderBox.getClearStatu())
						clearViewData(true);
					clearflag();
				}
					break;
				case 99:
					// Tick rows posted by updateTickRows, passed to the base class drawing routine
					// on this handler's thread.
					ArrayList<String[]> tick = (ArrayList<String[]>) msg.obj;
					updateTickData(tick);
					break;
			}
		}
	};

	

	/**
	 * Subscribes the code to push updates on channel e and adds the telegram observer only if it
	 * is not already there; clearViewData and onCreate remove it again.
	 */
	private void PushStock(String code)
	{
		PublishTelegram.getInstance().register("e", code);
		if(!(NetworkManager.getInstance()).hasObserver(telegramObserver))
		{
			NetworkManager.getInstance().addObserver(telegramObserver);
		}
	}

	private View.OnClickListener	price_orderUP		= new View.OnClickListener()
												{
		@Override
		public void onClick(View v)
		{
			// A market-price label is first replaced by the quote's price so there is a number to
			// step from; boundaryMode 1 then makes masurePrice step one tick up.
			String price = priceInput.getText().toString();
			if(price.equals(""))
				return;
			
			if(price.contains("市價"))
			{
				if(stockItem != null)
				{
					setDealPrice(priceInput, stockItem);
				}
			}
				
			boundaryMode = 1;
			setMasurePrice();
			
			//重設預收
			SetupPrePrice();
		}
	};

	/**
	 * Mirror of price_orderUP with boundaryMode 2, which makes masurePrice step down.
	 */
	private View.OnClickListener	price_orderDN		= new View.OnClickListener()
												{
		@Override
		public void onClick(View v)
		{
			String price = priceInput.getText().toString();
			if(price.equals(""))
				return;
			
			if(price.contains("市價"))
			{
				if(stockItem != null)
				{
					setDealPrice(priceInput, stockItem);
				}
			}
			
			boundaryMode = 2;
			setMasurePrice();
			
			//重設預收
			SetupPrePrice();
		}
	};

	private View.OnClickListener	listen_increase_touchprice	= new View.OnClickListener()
														{
		@Override
		public void onClick(View v)
		{
			// Steps the touch price by eoItem.JPOS, e.g. 10.5 and a JPOS of 0.5 add to 11; an
			// empty field starts at 1, and with no quote loaded the text is only trimmed of
			// trailing zeros.
			if (ET_TOUCH_PRICE.getText() != null)
			{
				if (ET_TOUCH_PRICE.getText().toString().trim().equals(""))
				{
					ET_TOUCH_PRICE.setText("1");
				}
				else
				{
					String s = ET_TOUCH_PRICE.getText().toString();
					if (eoItem != null)
					{
						s = tradeUtility.Math_BigDecimal("+", s, eoItem.JPOS);
					}
					s = TPUtil.removeTailZero(s);
					ET_TOUCH_PRICE.setText(s);
				}
			}
		}
	};

	/**
	 * Same as the increase listener but subtracts eoItem.JPOS.
	 */
	private View.OnClickListener	listen_decrease_touchprice	= new View.OnClickListener()
														{
		@Override
		public void onClick(View v)
		{
			if (ET_TOUCH_PRICE.getText() != null)
			{
				if (ET_TOUCH_PRICE.getText().toString().trim().equals(""))
				{
					ET_TOUCH_PRICE.setText("1");
				}
				else
				{
					String s = ET_TOUCH_PRICE.getText().toString();
					if (eoItem != null)
					{
						s = tradeUtility.Math_BigDecimal("-", s, eoItem.JPOS);
					}
					s = TPUtil.removeTailZero(s);
					ET_TOUCH_PRICE.setText(s);
				}
			}
		}
	};

	private View.OnClickListener	btn_market_select	= new View.OnClickListener()
												{
		@Override
		public void onClick(View v)
		{
			caDialog = DialogUtility.showMenuAlertDialog(activity, emarket_list, "選擇交易所", true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The catalog ID at the same index as the chosen name becomes EO_MARK, so the
					// name and ID lists must share their order; the inputs are then cleared
					// without calling SetupDefBS.
					selectMarket = position;
					String[] catalogList = eoHelp.getCatalogIdList();
					if(catalogList != null)
					{
						exName = emarket_list[position];
						EO_MARK = catalogList[position];
						
						//更新市場名稱
						TV_MARKET.setText(exName);
						
						//更新商品列表
						getItemData(EO_MARK);
					}
						
					clearViewData(false);
					caDialog.dismiss();
					
				}
			});
			caDialog.show();
		}
	};

	private View.OnClickListener	btn_item_select		= new View.OnClickListener()
												{
		@Override
		public void onClick(View v)
		{
			caDialog = DialogUtility.showMenuAlertDialog(activity, item_list, "選擇商品", true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					selectItem = position;
					// With no tradable items the confirm button is disabled and the method returns
					// before dismissing the menu.
					if(EItemList.count < 1)
					{
						orderView.findViewById(R.id.But_Confirm).setEnabled(false);
						showProgressDialog("此交易所無可交易商品!不可下單!");
						return;
					}
					else
					{
						String str = "";
						
						orderView.findViewById(R.id.But_Confirm).setEnabled(true);
						
						if (item_list != null)
						{
							priceInput.setText("");
							
							// A preset price, when at least six fields were passed, replaces the
							// just-cleared price.
							if(spareNames != null && spareNames.length >= 6)
							{
								priceInput.setText(spareNames[DATA_PRICE]);
							}
							
							String itemName = item_list[position];
							String itemID = ""; 
							
							// Menu entries have the form name[ID]; the part before [ is compared
							// with each ITEMNAME and the last matching entry's ID becomes ITEM_ID;
							// matching dates are joined with ;, though getItemData fills them
							// empty.
							if (itemName.contains("["))
							{
								itemID = itemName.substring(0, itemName.indexOf("["));
							}
							else
							{
								itemID = itemName;
							}
							
							for(int i = 0; i < EItemList.count; i ++)
							{
								if ( EItemList.ITEMNAME[i].trim().equals(itemID.trim()))
								{
									if (!str.equals(""))
									{
										str += ";" + EItemList.ITEMDATE[i];
									}
									else
									{
										str = EItemList.ITEMDATE[i];
									}
									
									ITEM_ID = EItemList.ITEMID[i];
								}
							}
							
							set_month_list(str);
							
							TV_ITEM.setText(itemName);
						}
						
						// 取得 商品價格檔案
						String s = EItemList.ITEMTYPE[position];
						// The type at the picked position matches item_list because both were
						// filled in the same tradable-only pass of getItemData.
						eo_options_getrange(s);
						
							// The default volume from order settings applies only when no preset
							// data was passed.
							if (spareNames == null)
							{
								if(orderSetupEnabled && orderBox.isEnable(5) && orderBox.getSwitchStatu())
								{
									quantityInput.setText(orderBox.getEODefaultVol());
								}
							}
						
						
						// Clears price, touch price and stockItem so nothing from the previous
						// product is used until the new quote arrives.
						switchItemView();
					}
					caDialog.dismiss();
				}
			});
			caDialog.show();
		}
	};

	private RadioGroup.OnCheckedChangeListener	rg_BS						= new RadioGroup.OnCheckedChangeListener()
{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Keeps the background colour in step with the buy/sell choice; -1 arrives when the
			// group is cleared.
			if (checkedId == R.id.eo_rb_buy)
			{
				((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(true);
				orderView.setBackgroundColor(backgroundBuyColor);
			}
			else if (checkedId == R.id.eo_rb_sell)
			{
				((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(true);
				orderView.setBackgroundColor(backgroundSellColor);
			}
			else if (checkedId == -1)
			{
				((RadioButton) orderView.findViewById(R.id.eo_rb_buy)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.eo_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(backgroundNoneColor);
			}
		}			
};
	
	private View.OnClickListener btn_select_date		= new View.OnClickListener()
	{				
		@Override
		public void onClick(View v)
		{	
			// Nothing can be picked until a strike file has been parsed.
			if(fo_o_list==null)
				return;
			
			// 設定策略資料後顯示履約月與履約價選單
			setStrData();
			// PopOption posts its result to data_handler, which builds the option code and
			// requests its quote.
			PopOption p = new PopOption(activity, fo_o_list, eo.getStrategyData(), data_handler, true, false);
			
			p.showAsDropDown(v);
		}
	};

	private void set_month_list(String str)
	{
		final String[] item = str.split(";");

	}

	/**
	 * 設定倉別
	 */
	private void setOtradeRadioButton()
	{
		// Binds the three position buttons and labels as many as otrade_list holds, hiding the
		// rest, e.g. a two-entry list hides the third; a null list hides the whole position row.
		// Binding RG_OTRADE also makes isEO_KindAvailable true.
		RG_OTRADE	= (SegmentedRadioGroup) orderView.findViewById(R.id.eo_rg_otrade);
		rb_otrade_list[0]	= (RadioButton) orderView.findViewById(R.id.eo_rb_otrade1);
		rb_otrade_list[1]	= (RadioButton) orderView.findViewById(R.id.eo_rb_otrade2);
		rb_otrade_list[2]	= (RadioButton) orderView.findViewById(R.id.eo_rb_otrade3);
		
		if(otrade_list != null)
		{
			for (int i = 0; i < rb_otrade_list.length; i++)
			{
	
				if (i < otrade_list.length)
				{
					((RadioButton) RG_OTRADE.getChildAt(i)).setText(otrade_list[i]);
				}
				else
				{
					RG_OTRADE.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
		else
		{
			((LinearLayout)orderView.findViewById(R.id.eo_layout_otrade2)).setVisibility(View.GONE);
		}
	}

	/**
	 * 依商品的委託類型設定價格類別選單
	 */
	private void SetPRICETYPE()
	{
		if (eoItem != null && eoItem.OTYPE != null)
		{
			// Order types arrive as comma-separated codes, e.g. LMT,STL becomes the limit and
			// stop-limit labels; unknown codes are kept as given. Without a quote or order types
			// the default limit/market pair is used.
			String[] types = eoItem.OTYPE.split(",");
			for (int i = 0; i < types.length; i++)
			{
				switch (types[i])
				{
					case "LMT":
						types[i] = "限價";
						break;
					case "MKT":
						types[i] = "市價";
						break;
					case "STL":
						types[i] = "停損限價";
						break;
					case "STP":
						types[i] = "停損市價";
						break;
					default:
						break;
				}
			}
			pricetype_list = types;
			return;
		}
		pricetype_list = pricetype_o_list_source;
	}

	/**
	 * 設定預設買賣別
	 */
	private void SetupDefBS(String bs)
	{
		RadioButton rbBuy = (RadioButton) orderView.findViewById(R.id.eo_rb_buy);
		RadioButton rbSell = (RadioButton) orderView.findViewById(R.id.eo_rb_sell);
		// 1 selects buy and 2 sell; any other value clears the group with its listener detached so
		// rg_BS does not run, then sets the neutral background.
		switch (bs)
		{
			case "1":
				rbBuy.setChecked(true);
				rbSell.setChecked(false);
				orderView.setBackgroundColor(backgroundBuyColor);
				break;
			case "2":
				rbBuy.setChecked(false);
				rbSell.setChecked(true);
				orderView.setBackgroundColor(backgroundSellColor);
				break;
			default:
				RG_BS.setOnCheckedChangeListener(null);
				RG_BS.clearCheck();
				RG_BS.setOnCheckedChangeListener(rg_BS);
				orderView.setBackgroundColor(backgroundNoneColor);
				break;
		}
	}

	/**
	 * 準備資料
	 */
	private void initData()
	{
		// Logs each preset field, then fills date, strike, side, call/put, price and volume from
		// spareNames.
		if(spareNames != null)
		{
			int length = spareNames.length;
			
			for (int i = 0; i < length; i++)
				Logger.debug("=====>[" + spareNames[i] + "]");
		
			// Preset data is only applied when at least 9 fields were passed.
			if(spareNames.length >= 9)
			{
				ITEM_ID = spareNames[DATA_ESTOCKID];
				
				if (spareNames[DATA_DATE] != null)
				{
					TV_DATE.setText(spareNames[DATA_DATE]);
					// The date is shown as given but kept without slashes in the tag, e.g. 2015/03
					// is shown as is and tagged 201503.
					spareNames[DATA_DATE] = spareNames[DATA_DATE].replace("/", "");
					TV_DATE.setTag(spareNames[DATA_DATE]);
				}
				if (spareNames[DATA_STPRICE] != null)
				{
					// The strike passes through BigDecimal, e.g. 010.50 is shown as 10.50.
					String s = "" + new BigDecimal(spareNames[DATA_STPRICE]);
					TV_STPRICE.setText(s);
				}
				
				//買賣別
				if (spareNames[DATA_BS] != null && spareNames[DATA_BS].equals("B"))
				{
					// B selects buy and S sell; anything else leaves no side and a neutral
					// background.
					BS = "B";
					RG_BS.setSelection(0);
					orderView.setBackgroundColor(backgroundBuyColor);
				}
				else if (spareNames[DATA_BS] != null && spareNames[DATA_BS].equals("S"))
				{
					BS = "S";
					RG_BS.setSelection(1);
					orderView.setBackgroundColor(backgroundSellColor);
				}
				else
				{
					BS = "";
					orderView.setBackgroundColor(backgroundNoneColor);
				}
				
				//買權/賣權
				if (spareNames[DATA_CALLPUT] != null && (spareNames[DATA_CALLPUT].equals("B")||spareNames[DATA_CALLPUT].equals("C")))
				{
					// B or C means call, shown in red; S or P means put, shown in green; the tag
					// holds C or P, which buildTradeInfo sends.
					TV_CP.setText(getString(R.string.eo_call),TextView.BufferType.EDITABLE);
					TV_CP.setTag("C");
					Spannable WordtoSpan = TV_CP.getEditableText();
					WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0,
							getString(R.string.eo_call).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else if (spareNames[DATA_CALLPUT] != null && (spareNames[DATA_CALLPUT].equals("S")||spareNames[DATA_CALLPUT].equals("P")))
				{
					TV_CP.setText(getString(R.string.eo_put),TextView.BufferType.EDITABLE);
					TV_CP.setTag("P");
					Spannable WordtoSpan = TV_CP.getEditableText();
					WordtoSpan.setSpan(new ForegroundColorSpan(0xff00aa00), 0,
							getString(R.string.eo_put).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				priceInput.setText(spareNames[DATA_PRICE]);
				
				// An empty preset volume keeps the current quantity.
				if (!spareNames[DATA_VOL].equals(""))
					quantityInput.setText(spareNames[DATA_VOL]);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		eo = EO_Setup.getInstance();
		eo.initStrategyData();
		eoHelp = EOCatalogHelper.getInstance();
		this.userInfo = loadAccountInfo(defaultVisible, 3);

		// An EODATA array marks this page as opened with preset data.
		if (this.getArguments() != null && (spareNames = this.getArguments().getStringArray("EODATA")) != null)
		{
			spareFlag0 = true;
		}

		// Removes a leftover observer, so pushes start only after a new quote registers it through
		// PushStock.
		if ((NetworkManager.getInstance()).hasObserver(telegramObserver))
		{
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}

		// A fresh start lets onCreateView begin loading at once; a restored one sets spareFlag1
		// and waits for onNetworkStatusChanged2, with saved values applied later by initOptionView
		// and the GETOPTEX reply.
		if (savedInstanceState == null)
		{
			spareFlag1 = false;
			spareText4 = "";
		}
		else
		{
			spareText4 = savedInstanceState.getString("IDCODE");
			selectMarket = savedInstanceState.getInt("MARKET");
			selectItem = savedInstanceState.getInt("ITEM");
			saveDate = savedInstanceState.getString("DATE");
			saveStprice = savedInstanceState.getString("STPRICE");
			saveCP = savedInstanceState.getString("CP");
			saveBS = savedInstanceState.getString("BS");
			saveOptionID = savedInstanceState.getString("OPTIONID");

			spareFlag1 = true;
		}
	}

	@Override
	protected View createOrderView(LayoutInflater mInflater, ViewGroup mParent)
	{
		View v = mInflater.inflate(R.layout.eo_order_option_v2, mParent, false);

		return v;
	}

	@Override
	public void doBackFunction()
	{
		super.doBackFunction();
		// Drops push subscriptions on channel e when leaving the page.
		PublishTelegram.getInstance().deregister("e");
	}

	@SuppressLint("InflateParams")
	@Override
	public void doConfirm()
	{
		// A product counts as tradable only when exactly one quote is held; EO_Setup may then veto
		// it with an N flag and a message, which falls back to a generic text when empty.
		boolean itemTradable = true;
		
		if(stk != null && stk.size() == 1 && stk.get(0) != null)
		{
			itemTradable = true;
		}
		else
		{
			itemTradable = false;
		}
		
		if (itemTradable)
		{
			String[] eoTrade = EO_Setup.getOsfTradeMessage(stk.get(0));
			if (eoTrade != null)
			{
				if (eoTrade[0].equals("N"))
				{
					String msg = eoTrade[1];
					if (msg == null || msg.equals(""))
						msg = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
					showAlert(msg);
					return;
				}
			}
		}
		// sending blocks a second confirm while one is in progress; every early return below
		// resets it.
		if (sending)
		{
			ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
			return;
		}
		sending = true;

		if (!checkInput())
		{
			sending = false;
			return;
		}
		// Builds the trade from the current views, then a summary header tinted by side.
		tradeInfo = buildTradeInfo(orderView);
		LayoutInflater inflater = LayoutInflater.from(activity);
		headerView = inflater.inflate(R.layout.accounts_check, null);
		if (tradeInfo.getBS().trim().equals("B"))
		{
			headerView.setBackgroundColor(0xfffee2e3);
		}
		else if (tradeInfo.getBS().trim().equals("S"))
		{
			headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
		}
		//將確認顯示字體改為黑色
		((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
		showAccountInfo(headerView);

		StringBuilder tvData = new StringBuilder();
		tvData.append("交易所：").append(exName).append("\n");
		tvData.append("商品：").append(tradeInfo.getText_Stock()).append("\n");
		tvData.append("履約月：").append(tradeInfo.getSDate()).append("\n");
		tvData.append("買賣：").append(tradeInfo.getText_BS()).append("\n");
		// Strike and call/put are listed in both cases; the position type only when position
		// labels exist.
		if (otrade_list != null)
		{
			tvData.append("履約價：").append(tradeInfo.getSTPRICE()).append("\n");
			tvData.append("買賣權：").append(tradeInfo.getText_FCP1()).append("\n");
			tvData.append("倉別：").append(tradeInfo.getText_FKIND()).append("\n");
		}
		else
		{
			tvData.append("履約價：").append(tradeInfo.getSTPRICE()).append("\n");
			tvData.append("買賣權：").append(tradeInfo.getText_FCP1()).append("\n");
		}

		tvData.append("類別：").append(BTN_PRICE.getText().toString()).append("\n");
		if (tradeInfo.getText_Price().equals("市價"))
		{
			tvData.append("價格：").append(tradeInfo.getText_Price()).append("\n");
		}
		else
		{
			tvData.append("價格：").append(tradeInfo.getText_Price()).append("\n");
		}
		
		// The touch price line appears only for the stop types, the only ones buildTradeInfo gives
		// a touch price.
		if (!tradeInfo.getETOUCH1().equals(""))
			tvData.append(ACCInfo.getMessage("TOUCH_PRICE")).append(tradeInfo.getETOUCH1()).append("\n");

		tvData.append("數量：").append(tradeInfo.getText_Vol()).append("口");

		((TextView) headerView.findViewById(R.id.TV_Data)).setText(tvData.toString());

		// Removes a section of the shared confirmation layout that this page does not fill.
		LinearLayout hideLayout = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
		ViewGroup parent = (ViewGroup) hideLayout.getParent();
		parent.removeView(hideLayout);

		// With order settings on and their confirmation off, the dialog is skipped and the same
		// password routing as in ComfirmDialog runs directly; otherwise the dialog asks first.
		if(orderSetupEnabled)
		{
			if(orderBox.getComfirmStatu())
			{
				ComfirmDialog();
			}
			else
			{
				if (!confirming)
				{
					confirming = true;
					// Routing order: order-setting option 14 checks the order password; else a
					// trade password is read from stored preferences when the hide-dialog key is
					// stored, or asked for; else a CA password dialog; else the order is sent at
					// once. confirming stops a second send.
					if (orderBox != null && orderBox.isEnable(14))
					{
						checkOrderPasswordAndSend();
					}
					else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD())
					{
						String s = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
						byte[] b = DB_Utility.getPreference(activity, s);
						if (b != null)
						{
							s = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
							b = DB_Utility.getPreference(activity, s);
							tradeInfo.setTPpwd(IOUtility.readString(b));
							SendOrder();
						}
						else
						{
							TPPWD_Dialog();
						}
					}
					else if (TPParameters.getInstance().getCAPWD() != 0)
					{
						CAPWD_Dialog();
					}
					else
					{
						SendOrder();
					}
				}		
			}			
		}
		else
		{
			ComfirmDialog();
		}		
	}

	private void ComfirmDialog()
	{
		caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(headerView)
				.setTitle("委託確認")
				.setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// A fast repeat tap only resets the flags and sends nothing.
						if (TradeUtility.getInstance().isFastDoubleClick())
						{
							clearflag();
							return;
						}

						if (!confirming)
						{
							confirming = true;
							if (orderBox != null && orderBox.isEnable(14))
							{
								checkOrderPasswordAndSend();
							}
							else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD())
							{
								String s = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
								byte[] b = DB_Utility.getPreference(activity, s);
								if (b != null)
								{
									s = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
									b = DB_Utility.getPreference(activity, s);
									tradeInfo.setTPpwd(IOUtility.readString(b));
									SendOrder();
								}
								else
								{
									TPPWD_Dialog();
								}
							}
							else if (TPParameters.getInstance().getCAPWD() != 0)
							{
								CAPWD_Dialog();
							}
							else
							{
								SendOrder();
							}
						}
					}
				}).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// Cancel and the back key both reset the flags so the next confirm can
						// proceed.
						clearflag();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener()
				{

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2)
					{
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							clearflag();
						}
						return false;
					}
				}).create();
		caDialog.show();
	}
	
	protected TradeInfo buildTradeInfo(View v)
	{
		TradeInfo tradeInfo = new TradeInfo();
		
		//帳號
		tradeInfo.setText_Account(accountTitleView.getText().toString());
		
		//市場別
		tradeInfo.setMARK(EO_MARK);

		//商品代碼
		tradeInfo.setStockID(ITEM_ID);
		
		//商品中文
		tradeInfo.setText_Stock(TV_ITEM.getText().toString());
		
		//履約月
		tradeInfo.setSDate(TV_DATE.getText().toString());
		
		//買賣別
		tradeInfo.setText_BS(bsText);
		
		//買賣別代號
		tradeInfo.setBS(BS);
		
		//倉別
		if (otrade_list != null)
		{
			// The chosen position label is mapped to its server code through the EOOTRADE table;
			// if the lookup throws, the label itself is sent.
			int position = RG_OTRADE.getSelectedItemPosition();
			String s = ((RadioButton) RG_OTRADE.getChildAt(position)).getText().toString();
		
			try
			{
				String value = tpParameters.getEOOTRADE().get(s);
				tradeInfo.setEOTRADE(value);
			}
			catch (Exception ex)
			{
				tradeInfo.setEOTRADE(s);
				ex.printStackTrace();
			}
			tradeInfo.setText_FKIND(s);
		}
		else
		{
			tradeInfo.setEOTRADE("");
			tradeInfo.setText_FKIND("");
		}
		
		//履約價
		tradeInfo.setSTPRICE(TV_STPRICE.getText().toString());
		
		//買賣權
		tradeInfo.setCAPU(TV_CP.getTag().toString());
		
		//買賣權(顯示)
		tradeInfo.setText_FCP1(TV_CP.getText().toString());

		// Price mapping: limit sends the typed price; market sends M with the market label as
		// text; stop-market sends M plus the touch price; stop-limit sends price and touch price;
		// any other label sends blanks. The second and third price and touch slots stay empty.
		String temp;
		String p1 = "M";
		String p2 = "";
		String p3 = "";
		String t1 = "";
		String t2 = "";
		String t3 = "";

		String priceType = BTN_PRICE.getText().toString();
		temp = "市價";

		if (priceType.equals("限價"))
		{
			temp = priceInput.getText().toString().trim();
			p1 = priceInput.getText().toString().trim();
		}
		else if (priceType.equals("市價"))
		{
		}
		else if (priceType.equals("停損市價"))
		{
			t1 = ET_TOUCH_PRICE.getText().toString().trim();
		}
		else if (priceType.equals("停損限價"))
		{
			temp = priceInput.getText().toString().trim();
			p1 = priceInput.getText().toString().trim();
			t1 = ET_TOUCH_PRICE.getText().toString().trim();
		}
		else
		{
			temp = "";
			p1 = "";
			t1 = "";
		}
		
		tradeInfo.setText_Price(temp);
		
		//委託限價一
		tradeInfo.setEORDERPRICE1(p1);
		
		//委託限價二
		tradeInfo.setEORDERPRICE2(p2);
		
		//委託限價三
		tradeInfo.setEORDERPRICE3(p3);
		
		//觸及限價一
		tradeInfo.setETOUCH1(t1);
		
		//觸及限價二
		tradeInfo.setETOUCH2(t2);
		
		//觸及限價三
		tradeInfo.setETOUCH3(t3);
		
		//委託數量, 只顯示用
		tradeInfo.setText_Vol(quantityInput.getText().toString().trim());
		
		//委託數量, 顯示與下單共用
		tradeInfo.setVol(quantityInput.getText().toString().trim());
		
		return tradeInfo;
	}
	
	private void setOptionDateView(StrategyResult strategyResult)
	{
		// null resets the three fields to --, which checkInput rejects for the month.
		if (strategyResult == null)
		{
			TV_DATE.setText("--");
			TV_STPRICE.setText("--");
			TV_CP.setText("--");
			TV_CP.setTextColor(Color.BLACK);
		}
		else
		{
			TV_DATE.setText(strategyResult.StrDate1);
			TV_STPRICE.setText(strategyResult.StrPrice1);
			// Call is red with tag C, put green with tag P; BS1 then selects buy or sell and its
			// background.
			if (strategyResult.CP1 == true)
			{
				TV_CP.setText(getString(R.string.eo_call));
				TV_CP.setTag("C");
				TV_CP.setTextColor(Color.RED);
			}
			else
			{
				TV_CP.setText(getString(R.string.eo_put));
				TV_CP.setTag("P");
				TV_CP.setTextColor(Color.GREEN);
			}
			
			if (strategyResult.BS1 == true)
			{
				RG_BS.setSelection(0);
				orderView.setBackgroundColor(backgroundBuyColor);
			}
			else
			{
				RG_BS.setSelection(1);
				orderView.setBackgroundColor(backgroundSellColor);
			}
			
			orderView.invalidate();
		}
	}
	
	private void eo_options_getfile()
	{
		// Requests the list file only during start-up and only unless it is already marked
		// downloaded under that name; the reply arrives in callback.
		if(!(FILE_NAME.equals("OLIST") && EOCatalogHelper.hasDownloadOList) && INIT_STATE == 1)
		{
			FILE_NAME = "OLIST";
			String path = "PCOMS\\" + accInfo.getTPProdID();
			String file = FunctionTelegram.getInstance().getFile(FILE_NAME, eoHelp.getFileVersion(FILE_NAME), path, FILE_EXT);
			unsetValue = PublishTelegram.getInstance().send("E", file, this);
		}
		else
		{
			//從資料夾取得Olist資料檔
			if (INIT_STATE == 1)
			{
				// List already available: mark it current, move to state 2 and build the view.
				eoHelp.setCurrentEOFile(FILE_NAME);
				INIT_STATE = 2;
				init_handler.sendEmptyMessage(HANDLE_INIT_VIEW);
			}
			else
			{
				// Reached from initEOView in state 2: the list is loaded, so markets are set up
				// from it.
				eoHelp.setCurrentEOFile("OLIST");
				initMarket();
			}
		}
	}
	
	private void eo_options_getrange(String id)
	{
		// Fetches the strike file named after the item type; its reply reaches parseFileData
		// through callback in state 2, which then requests the option data.
		showProgressDialog("取得商品資料中...");
		FILE_NAME_DETAIL = id;
		String path = "PCOMS\\" + tpProdId;
		tmpSelectID = FILE_NAME_DETAIL;
		// A constant version string is passed here instead of a stored one.
		String file = FunctionTelegram.getInstance().getFile(FILE_NAME_DETAIL, "00000000000000" , path, FILE_EXT);
		
		unsetValue = PublishTelegram.getInstance().send("E", file, this);
	}

	private boolean isEO_KindAvailable()
	{
		// True once setOtradeRadioButton has bound the position group.
		if (RG_OTRADE != null)
		{
			return true;
		}
		return false;
	}

	private String findMapKeyByValue(Map<String, String> map, String value)
	{
		// Reverse lookup: returns the first key whose value equals value, in the map's iteration
		// order, or an empty string when none does.
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			String key = entry.getKey();
			if (entry.getValue().equals(value))
			{
				return key;
			}
		}
		return "";
	}

	private void UpdateItemData()
	{
		// The order-type list is rebuilt from the new quote's OTYPE first, so the price type menu
		// matches the product.
		SetPRICETYPE();
		if (stockItem != null)
		{
			runPushData();
			// Fills the price from the quote only when the field is empty, keeping a price the
			// user or a preset entered.
			if (TextUtils.equals("", priceInput.getText().toString()))
			{
				setDealPrice(priceInput, stockItem);
			}		
			
			if(stockItem != null && spareNames != null)
			{
				// A pending preset position code is applied once: its label is found by reverse
				// lookup, its index in the shown list selects the radio button, and the preset is
				// blanked; choosing the closing label also clears the price.
				if(spareNames.length > EOTRADE && !TextUtils.isEmpty(spareNames[EOTRADE]) )
				{
					if (isEO_KindAvailable())
					{
						int pos = 0;
						LinkedHashMap<String, String> EOOTRADE_MAP = tpParameters.getEOOTRADE();
						String[] EOOTRADE_LIST = tpParameters.getEOOTRADE_SHOW();
						pos = setupAdapter(EOOTRADE_LIST).getPosition(findMapKeyByValue(EOOTRADE_MAP, spareNames[EOTRADE]));
						setOtradeRadioButton();
						RG_OTRADE.setSelection(pos);
						spareNames[EOTRADE] = "";
						
						//平倉時清空價格
						if(EOOTRADE_LIST[pos].equals("平倉"))
						{
							priceInput.setText("");
						}
					}
				}
			}
		}		
	}

	private void initOptionView()
	{
		// Runs on the UI thread: loads position labels from parameters, rebuilds the buttons and
		// writes back the saved month, strike, call/put and side.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				otrade_list	= tpParameters.getEOOTRADE_SHOW(); //ex:自動，新倉、平倉
				
				setOtradeRadioButton();
				TV_DATE.setText(saveDate);
				TV_STPRICE.setText(saveStprice);
				TV_CP.setText(saveCP);
				TV_CP.setTextColor(Color.BLACK);
				// Tag and colour follow the saved label: CALL gives C and red, PUT gives P and
				// green, anything else black with the tag left as it was.
				if (saveCP.equals("CALL"))
				{
					TV_CP.setTag("C");
					TV_CP.setTextColor(Color.RED);
				}
				else if (saveCP.equals("PUT"))
				{
					TV_CP.setTag("P");
					TV_CP.setTextColor(Color.GREEN);
				}
				// The side is buy only when the saved text equals the buy string resource; any
				// other value selects sell.
				if (saveBS.equals(activity.getResources().getString(R.string.option_text_buy)))
				{
					RG_BS.setSelection(0);
					orderView.setBackgroundColor(backgroundBuyColor);
				}
				else
				{
					RG_BS.setSelection(1);
					orderView.setBackgroundColor(backgroundSellColor);
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Returning to the page re-subscribes the current product to pushes.
		if (!TextUtils.isEmpty(SelectID))
		{
			stk_handler.sendEmptyMessage(HANDLE_ORDER_PUSH);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves selection indices and the shown option fields; the side is saved as B, S or empty
		// from the checked button.
		if (SelectID != null)
			outState.putString("IDCODE", SelectID);
		outState.putInt("MARKET", selectMarket);
		outState.putInt("ITEM", selectItem);
		outState.putString("DATE", TV_DATE.getText().toString());
		outState.putString("STPRICE", TV_STPRICE.getText().toString());
		outState.putString("CP", TV_CP.getText().toString());
		outState.putString("BS", (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy) ? "B" : (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell) ? "S" : "");
		outState.putString("OPTIONID", OptionSelectIdCode);
	}

	private void initEOView()
	{
		FILE_NAME = "";
		// Needs an account of type 3; without one only an alert is shown.
		if(userGroup.getUserAccount(3) != null)
		{
			View menu = orderView.findViewById(R.id.eo_layout_group_overseas_option);
			menu.setVisibility(View.VISIBLE);
	
			// INIT_STATE is 2 by now, so eo_options_getfile goes straight to initMarket.
			eo_options_getfile();
	
			initOptionView();
			
			this.clearViewData(true);
			
			//訂單設定，若期貨在此啟用
			if (accInfo.getORDER_SETUP_FLAG() && !tpProdId.equals("SUN") && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y"))
			{
				// Order settings are enabled only when the account flag is on, the product ID is
				// not the excluded one and configuration does not force them off.
				orderSetupEnabled = true;
			}
			
			// Refreshes the market names from the catalog for the exchange menu.
			emarket_list = eoHelp.getCatalogNameList();
		}
		else
		{
			DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
		}
	}

	private void clearViewData(boolean resetBS)
	{
		// Removing the observer stops pushes reaching this page until PushStock adds it again.
		if (NetworkManager.getInstance().hasObserver(telegramObserver))
		{
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		// Without stk and eoItem, doConfirm treats the product as having no quote until a new one
		// arrives.
		stk = null;
		eoItem = null;
		priceInput.setText("");
		priceInput.setTextColor(Color.WHITE);
		BTN_PRICE.setText(R.string.eo_text_price_default);
		quantityInput.setText("1");
		switchItemView();
		if (resetBS)
		{
			SetupDefBS("");
		}
		TV_DATE.setText("--");
		TV_STPRICE.setText("--");
		TV_CP.setText("--");
		// The side is cleared with the listener detached; resetBS only decides whether SetupDefBS
		// resets the background.
		RG_BS.setOnCheckedChangeListener(null);
		RG_BS.clearCheck();
		RG_BS.setOnCheckedChangeListener(rg_BS);
		if (RG_OTRADE != null)
		{
			// The position type returns to the first button.
			RG_OTRADE.setSelection(0);
		}
		resetBestFiveView();
	}
	
	@Override
	public void callback(TelegramData td)
	{
		// Both codes must be 0 for a reply to be parsed; otherwise its message is shown and the
		// flags reset. The progress dialog is stopped after every reply.
		if (td.peterCode == 0 && td.gatewayCode == 0)
		{
			TPTelegramData tpData = TPParse.parseTelegram(activity, td);
			// GetFile
			
			if (tpData.funcID.equals("GETFILE") && INIT_STATE == 1)
			{
				// In state 1 this is the list file: move to state 2, parse it unless STATUS is 2
				// and the market table already exists, then build the view.
				Bundle bundle = ParserTelegram.parseFile(td.content);
				if(bundle != null)
				{
					INIT_STATE = 2;
					
					if(bundle.getByte("STATUS") != 2 || MarketData_O == null)
					{
						parseFileData(td);
					}
					
					init_handler.sendEmptyMessage(HANDLE_INIT_VIEW);
				}
			}
			else if (tpData.funcID.equals("GETFILE") && INIT_STATE == 2)
			{
				// In state 2 the reply goes to parseFileData, which treats it as a strike file
				// while FILE_NAME_DETAIL is set; a STATUS of 2 skips parsing.
				Bundle bundle = ParserTelegram.parseFile(td.content);
				
				if(bundle != null)
				{
					INIT_STATE = 2;
					
					if(bundle.getByte("STATUS") != 2)
					{
						parseFileData(td);
					}
				}
			}
			//getStkData
			else if (tpData.funcID.equals("GETSTK"))
			{
				// The first parsed item is used; an error text is shown as an alert, otherwise
				// eoItem is derived, stk holds this one quote, the view updates and pushes are
				// registered a second later.
				this.stockItem = new STKItem();
				this.stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);
				
				if (this.stockItem != null && this.stockItem.error != null && !this.stockItem.error.equals(""))
				{
					showAlert(this.stockItem.error);
				}
				else if(stockItem != null)
				{
					TransSTKDATA(stockItem);
					stk = new ArrayList<STKItem>();
					stk.add(stockItem);
					// 即時更新商品資訊 與 PUSH 之商品報價				 
					stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
					stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
				}
				else
				{
					showProgressDialog(activity.getResources().getString(R.string.no_find_product));
				}
			}
			//取得履約價檔案
			else if (tpData.funcID.equals("GETOPTEX"))
			{
				// Option data must exist before the month picker can open; a preset option code,
				// or one saved in onSaveInstanceState, is then quoted, the saved one only once.
				optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));
				
				if (optionData == null)
				{
					ToastUtility.showMessage(activity, td.message);
				}
				else
				{
					if(this.spareFlag0 && this.spareNames != null)
					{
						if(this.spareNames[DATA_IDCODE] != null && !this.spareNames[DATA_IDCODE].equals(""))
						{
							this.OptionSelectIdCode = this.spareNames[DATA_IDCODE];
							stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
						}
					}
					if(!this.saveOptionID.equals(""))
					{
						this.OptionSelectIdCode = this.saveOptionID;
						this.saveOptionID = "";
						stk_handler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
					}
				}
			}
			// send order
			else if (tpData.funcID.equals("W1701"))
			{
				// Order reply: show the server message or a default done text, then either clear
				// the inputs or only reset the flags, as order settings decide.
				AccountsObject tp = (AccountsObject) tpData.tp;
				if(accInfo.isACTIVE_POP_MSG())
				{
					sendActiveMsg(tp);
				}
				else
				{
					if (tp.getMSG()!= null)
						showAlert(tp.getMSG());
					else
						showAlert(ACCInfo.getMessage("O_DONE"));
				}	
				
				if(this.clearDataAfterOrder())
				{
					stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
				}
				else
				{
					clearflag();
				}						
			}
		}
		else
		{
			if (td.message != null && td.message.length() > 0)
			{
				this.showAlert(td.message);
			}
			clearflag();
		}
		this.stopProgressDialog();
	}
	
	private void TransSTKDATA(STKItem item)
	{
		eoItem = new EOItem();
		
		// The product ID comes from the I_1 tag; without it, the selected ID minus its last six
		// characters is used, e.g. a 10-character ID keeps its first 4.
		ITEM_ID = (String)item.specialTag.get("I_1");
		if(ITEM_ID == null)
		{
			if (SelectID != null && SelectID.length() > 6)
			{
				ITEM_ID = SelectID.substring(0, SelectID.length() - 6);
			}
		}
		
		//設定成交價格(成交或是市價)
		if (!orderSetupEnabled)
		{
			// Without order settings the default price is the last deal; with them
			// SetupDefaulePrice derives it from deal, bid, ask, previous close and orderBox.
			eoItem.PRICE = item.deal;
		}
		else
		{
			if(stockItem != null)
				eoItem.PRICE = tradeUtility.SetupDefaulePrice(item.deal, item.buy, item.sell, item.yClose, orderBox);	
			else
				eoItem.PRICE = "";
		}
		
		// A preset price from spareNames overrides the default price once. spareNames is then set
		// to null, so later quotes ignore all preset data, unless a preset position type is still
		// pending; then only the price is cleared so UpdateItemData can apply it.
		if(spareNames != null && spareNames.length > 5 && spareNames[DATA_PRICE] != null && !spareNames[DATA_PRICE].equals(""))
		{
			eoItem.PRICE = spareNames[DATA_PRICE];
			if(spareNames.length > EOTRADE && !TextUtils.isEmpty(spareNames[EOTRADE]))
				spareNames[DATA_PRICE] = "";
			else
				spareNames = null;
		}

		// JPOS starts as the quote's cSell and MPRICE as its cBuy; when MPRICE calls for fraction
		// display, JPOS becomes cSell times MPRICE with an all-zero fraction cut, e.g. 5.00
		// becomes 5.
		eoItem.JPOS 	= item.cSell;
		eoItem.MPRICE = item.cBuy;

		if(CommonUtility.isShowFractionNumber(eoItem.MPRICE))
		{
			eoItem.JPOS = MathUtility.mul(item.cSell, eoItem.MPRICE);
			if(eoItem.JPOS.matches("^\\d+\\.[0]+$"))
			{
				eoItem.JPOS = eoItem.JPOS.substring(0,eoItem.JPOS.indexOf("."));
			}
		}
		
        if (!TextUtils.isEmpty(eoItem.JPOS)) 
		{
        	// Normalises through float, e.g. 0.50 becomes 0.5 and 5 becomes 5.0, then cut back to
        	// 5.
        	float jp = Float.valueOf(eoItem.JPOS);
        	eoItem.JPOS = String.valueOf(jp);

            // 整數價格去除小數部分
            if (eoItem.JPOS.matches("^\\d+\\.[0]+$")) {
            	eoItem.JPOS = eoItem.JPOS.substring(0,eoItem.JPOS.indexOf("."));
            }

		}		

		// 委託類型
		eoItem.OTYPE = (String)item.specialTag.get("I_E0");

		// 當沖註記
		eoItem.DAYTRADE = (String)item.specialTag.get("I_E1");

		// 市場狀態
		eoItem.TTYPE = (String)item.specialTag.get("I_0");

		// Replaces this market type's tick table with one entry built from 0, 99999 and JPOS
		// divided by MPRICE.
		TickInfoUtil info = TickInfoUtil.getInstance();
		info.removeTickInfo(stockItem.marketType, TickType.asTickType(stockItem.marketType));
		String tickString = "0" + "," + "99999" + "," + MathUtility.div(eoItem.JPOS, eoItem.MPRICE);
		info.addTickInfo(stockItem.marketType, tickString, TickType.asTickType(stockItem.marketType));
	}

	private void parseFileData(TelegramData td)
	{
		Bundle bundle = ParserTelegram.parseFile(td.content);
		byte[] data = null;
		boolean fromLocal = false;
		
		// A pending strike request means this reply is a strike file; otherwise it is handled as
		// the list file named in FILE_NAME.
		if(!FILE_NAME_DETAIL.equals(""))
		{
			String responseText = CommonUtility.readString(bundle.getByteArray("DATA"));
			// Each CRLF line reads month=scale,count,code1,code2,...; e.g.
			// 201503=2,3,1000,1050,1100 gives strikes 10.00, 10.50, 11.00 with codes 1000, 1050,
			// 1100. A scale of 0 uses the codes as they are.
			String[] responseList = responseText.split("\r\n");
			fo_o_list = new String[responseList.length];   //履約月 ex:201503
			for (int i = 0; i < responseList.length; i++)
			{					
				String[] parts = responseList[i].split("=");
				fo_o_list[i] = parts[0];     //履約月 ex:201503
				String[] key = parts[1].split(",");
				BigDecimal[] price = new BigDecimal[Integer.parseInt(key[1])];
				String[] price_code = new String[Integer.parseInt(key[1])];
				if (key[0].equals("0"))
				{
					for(int j = 0; j < price.length; j++)
					{
						price_code[j]=key[j+2];
						price[j]= new BigDecimal(key[j+2]);
					}
				}
				else
				{
					for(int j = 0; j < price.length; j++)
					{
						price_code[j]=key[j+2];
						StringBuilder  sb = new StringBuilder (key[j+2]);
						// Inserts the point scale digits from the right, so each code needs at
						// least scale digits, and count must not exceed the codes on the line.
						sb.insert(sb.length()-Integer.parseInt(key[0]),".");
						price[j]= new BigDecimal(sb.toString());
					}
				}
				// A repeated month overwrites its earlier entry in both maps.
				fo_o_price.put(fo_o_list[i], price);
				fo_o_price_code.put(fo_o_list[i], price_code);
			}
			// Option data is requested next; FILE_NAME_DETAIL is then cleared so later GETFILE
			// replies go to the list branch.
			getOptEX();
			
			FILE_NAME_DETAIL = "";
		}
		else if (FILE_NAME.equals("ELIST") || FILE_NAME.equals("OLIST"))
		{
			String ENAME = FILE_NAME + FILE_EXT;
			
			try
			{
				// STATUS 0 or 2 prefers the local copy, falling back to the reply data and saving
				// it; STATUS 1 takes the reply data, falling back to the local copy.
				if (bundle.getByte("STATUS") == 0 || bundle.getByte("STATUS") == 2)
				{
					fromLocal = true;
					data = CommonUtility.loadFile(activity, ENAME);
					if (data == null)
					{
						data = bundle.getByteArray("DATA");
						CommonUtility.saveFile(activity, ENAME, data);
					}
				}
				else if (bundle.getByte("STATUS") == 1)
				{
					data = bundle.getByteArray("DATA");
					if (bundle.getByteArray("DATA") == null)
					{
						fromLocal = true;
						data = CommonUtility.loadFile(activity, ENAME);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (!fromLocal)
				{
					data = CommonUtility.loadFile(activity, ENAME);
				}
			}
			
			try
			{
				// As a last resort the local file is read; with nothing at all a no-match toast
				// ends parsing.
				if (data == null)
				{
					data = CommonUtility.loadFile(activity, ENAME);
					if (data == null)
					{
						ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
						return;
					}
				}
				eoHelp.parseResponse(CommonUtility.readString(data), FILE_NAME);
				// Only fresh server data is saved, with its version, which eo_options_getfile
				// passes on the next request.
				if (bundle.getByte("STATUS") == 1 && !fromLocal)
				{
					CommonUtility.saveFile(activity, ENAME, data);
					eoHelp.setFileVersion(FILE_NAME, CommonUtility.readString(bundle.getByteArray("VERSION")));
				}
				
				switch(FILE_NAME)
				{
					case "ELIST":
						eoHelp.hasDownloadEList = true;
						break;
					case "OLIST":
						eoHelp.hasDownloadOList = true;
						break;
					case "PLIST":
						eoHelp.hasDownloadPList = true;
						break;
					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_PRODUCT"));
			}
			
			// For the list file, MarketData_O maps each catalog ID to its entry by index;
			// getItemData looks markets up in it.
			if(FILE_NAME.equals("OLIST"))
			{
				MarketData_O = new Hashtable<String, EOCatalogEntry>();
				
				String[] temp = eoHelp.getCatalogIdList();
				
				if(temp != null)
				{
					for(int i = 0; i < temp.length; i++)
					{
						EOCatalogEntry data1 = eoHelp.getCatalogEntryByIndex(i);
						MarketData_O.put(temp[i], data1);
					}
				}
			}
			
			EOCatalogHelper c = EOCatalogHelper.getInstance();
			
			c.setCurrentEOFile(FILE_NAME);
		}
	}
	
	private void getStockData(String ITEM_ID)
	{		
		// Shows progress and asks for a quote; the GETSTK reply arrives in callback, which stops
		// the progress dialog.
		showProgressDialog("商品價格資料查詢中...");

		String url = FunctionTelegram.getInstance().getEOSTK(ITEM_ID);

		unsetValue = PublishTelegram.getInstance().send("E", url, this);
	}

	private String getPRICE()
	{
		return priceInput.getText().toString().trim();
	}

	private String getTPRICE()
	{
		return ET_TOUCH_PRICE.getText().toString().trim();
	}

	private void initMarket()
	{
		this.emarket_list = eoHelp.getCatalogNameList();
		String[] catalogList = eoHelp.getCatalogIdList();
		// With preset data the market whose catalog ID matches the preset one is chosen and the
		// preset cleared; without a match the current index stays. Without preset data the first
		// market is chosen.
		if(spareNames != null)
		{
			if(spareNames[DATA_EMARK_ID] != null && !spareNames[DATA_EMARK_ID].equals(""))
			{
				for(int i = 0; i < catalogList.length; i ++)
				{
					if(catalogList[i].equals(spareNames[DATA_EMARK_ID]))
					{
						selectMarket = i;
						spareNames[DATA_EMARK_ID] = "";
						break;
					}
				}
			}
			
			
		}
		else
		{
			selectMarket = 0;
		}
		
		TV_MARKET = (TextView) orderView.findViewById(R.id.tv_market);
		TV_MARKET.setText(emarket_list[selectMarket]);
		
		if(catalogList != null)
		{
			exName = emarket_list[selectMarket];
			EO_MARK = catalogList[selectMarket];
		}	

		// Loads the item list for the chosen market.
		getItemData(EO_MARK);
	}
	private void getItemData(String catalogId)
	{
		EOCatalogEntry data = MarketData_O.get(catalogId);
		String str = "";
		if(data != null)
		{
			EItemList = new EOITEMLIST();
			EOCatalogEntry.EntryItem[] entryList = data.getCatalogEntryList();
			
			int length = 0;
			int i = 0;
			// Counts tradable items first so the list arrays can be sized, then fills them in a
			// second pass in the same order.
			for(EOCatalogEntry.EntryItem e : entryList)
			{
				if(e.tradable)
				{
					length ++;
				}
			}
			
			EItemList.count = length;	
			EItemList.init();
			
			for(EOCatalogEntry.EntryItem e : entryList)
			{
				if(e.tradable)
				{
					EItemList.ITEMID[i] = e.idCode;
					EItemList.ITEMNAME[i] = e.cName;
					EItemList.ITEMTYPE[i] = e.marketType;
					EItemList.ITEMDATE[i] = "";
					i ++;
					
					if(str.length() == 0)
					{
						// Builds the menu text as name[ID] entries joined by ;, e.g. A[1];B[2],
						// which parseEOItemList splits and GetItemSelect reads the IDs back from.
						str = e.cName + "[" + e.idCode + "]";
					}
					else
					{
						str = str + ";" + e.cName + "[" + e.idCode + "]";
					}
				}
			}
			
			EItemList.ITEMLIST = str;
			
			stk_handler.sendEmptyMessage(HANDLE_PARSE_ITEM_LIST);
		}
		else
		{
			// An unknown market alerts only when no list was built before; otherwise the previous
			// list stays.
			if(EItemList == null)
				showAlert(ACCInfo.getMessage("EO_ITEM_NO"));			
		}
	}
	private void parseEOItemList()
	{
		if(EItemList != null && EItemList.count > 0)
		{
			item_list	= EItemList.ITEMLIST.split(";");
			
			// A preset product ID selects its row and is cleared, then initData applies the rest
			// of the preset, which also sets ITEM_ID.
			if(spareNames != null && !spareNames[DATA_ESTOCKID].equals(""))
			{
				for(int i = 0; i < EItemList.ITEMID.length; i ++)
				{
					if(EItemList.ITEMID[i].equals(spareNames[DATA_ESTOCKID]))
					{
						selectItem = i;
						spareNames[DATA_ESTOCKID] = "";
						break;
					}
				}
				
				initData();
			}
			
			// A known ITEM_ID overrides the stored selection index through GetItemSelect.
			int index = selectItem;
			if(ITEM_ID != null && !ITEM_ID.equals(""))
			{
				index = GetItemSelect(ITEM_ID);
			}
			
			TV_ITEM.setText(item_list[index]);
			//按下去才會去getStockData
			SelectID = ITEM_ID = EItemList.ITEMID[index];
			Message message = new Message();
			message.what = HANDLE_GET_RANGE;
			message.obj = EItemList.ITEMTYPE[index];
			stk_handler.sendMessage(message);
		}
		else
		{
			showAlert("此交易所無可交易商品!不可下單!");
			TV_ITEM.setText("");
		}
	}
	
	private int GetItemSelect(String inputItemID)
	{
		// Exact ID match first; if none, the ID is shortened, by five characters when it contains
		// FF.IF or six when longer than six, e.g. ABCFF.IF becomes ABC. The bracketed ID of each
		// menu entry is then compared; the last match wins and 0 is the fallback.
		String itemName = "";
		for(int i = 0; i < EItemList.ITEMID.length; i ++)
		{
			if(EItemList.ITEMID[i].equals(inputItemID))
			{
				itemName = EItemList.ITEMNAME[i];
			}
		}
		
		if(itemName.equals(""))
		{
			if(inputItemID.contains("FF.IF"))
			{
				inputItemID = inputItemID.substring(0, inputItemID.length() - 5);
			}
			else
			{
				if (inputItemID.length() > 6)
				{
					inputItemID = inputItemID.substring(0, inputItemID.length() - 6);
				}
			}
		}			
		
		int index = 0;
		
		if(item_list.length > 0)
		{
			for(int i = 0; i < item_list.length; i ++)
			{
				String s = item_list[i].substring(item_list[i].indexOf("[") + 1, item_list[i].indexOf("]"));
				if(s.equals(inputItemID))
				{
					index = i;
				}
			}		
		}
		return index;
	}
	
	private void getOptEX()
	{
		// Requests option data for the current item type; the reply arrives as GETOPTEX.
		String url = FunctionTelegram.getInstance().getOptEX(tmpSelectID, 0, 100, "");
		
		unsetValue = PublishTelegram.getInstance().send("E", url, this);
	}

	private void setStrData()
	{
		// Nothing is copied until both the strike tables and the option data exist.
		if (fo_o_list == null || optionData == null)
		{
			return;
		}
		
		StrategyData strData = eo.getStrategyData();
		strData.fo_o_list = fo_o_list;
		strData.fo_o_price = fo_o_price;
		strData.fo_o_price_code = fo_o_price_code;
		strData.fo_products_code = tmpSelectID;
		strData.fo_name = strategyName;
		strData.fo_kind = PopOption.StyleType.Single;

		// The underlying price is the target's deal, or its previous close when no deal exists.
		String y = optionData.getTarget().yClose;
		if (optionData.getTarget().deal == null
				|| optionData.getTarget().deal.equals(""))
			strData.TargetPrice = y;
		else
			strData.TargetPrice = optionData.getTarget().deal;
		String a = TV_DATE.getText().toString();
		// The current month, strike, call/put and side are written back only when a month is
		// shown; CP1 is true only when the shown text is CALL.
		if (!a.equals("") && !a.equals("--"))
		{
			strData.StrDate1 = TV_DATE.getText().toString();
			strData.StrPrice1 = TV_STPRICE.getText().toString();
			strData.CP1 = TV_CP.getText().toString().equals("CALL") ? true : false;
			if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy)
			{
				strData.BS1 = true;
			}
			else if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell)
			{
				strData.BS1 = false;
			}
			eo.setStrategyData(strData);
		}
	}

	private void setMasurePrice()
	{
		// Replaces the price with the next tick up or down, per boundaryMode, and resets its
		// colour.
		String orginalPrice = priceInput.getText().toString();
		String masurePrice  = masurePrice(orginalPrice);
		priceInput.setText(masurePrice);
		priceInput.setTextColor(Color.WHITE);
	}
	
	private void setPriceView(int pos)
	{
		StringBuffer s;
		switch (pos)
		{
			// Limit restores the quote's default price and enables stepping; market shows the
			// market label and disables it; other types keep their label with stepping disabled;
			// unknown modes go back to limit with an empty price.
			case PRICE_LIMIT:
				s = new StringBuffer("");
				if (eoItem != null)
					s.append(eoItem.PRICE);
				setPriceText(false, s);
				BTN_PRICE.setText("限價");
				enablePriceItem(true);
				break;

			case PRICE_MARKET:
				s = new StringBuffer("市價");
				setPriceText(true, s);
				enablePriceItem(false);
				BTN_PRICE.setText(s);
				break;

			case PRICE_RANGE:
				// Uses the label already shown on BTN_PRICE.
				s = new StringBuffer(BTN_PRICE.getText());

				setPriceText(false, s);
				BTN_PRICE.setText(s);
				enablePriceItem(false);
				break;
			default:
				s = new StringBuffer("");
				setPriceText(false, s);
				BTN_PRICE.setText("限價");
				enablePriceItem(true);
				break;
		}
	}
	
	private int getPriceViewType(String type)
	{
		// Every label other than limit and market, e.g. the stop types, maps to PRICE_RANGE.
		if (type.equals("限價"))
			return PRICE_LIMIT;
		if (type.equals("市價"))
			return PRICE_MARKET;
		return PRICE_RANGE;
	}
	
	private void enablePriceItem(boolean isEnable)
	{
		if (isEnable)
		{
			orderView.findViewById(R.id.eo_btn_price_add).setEnabled(true);
			orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(true);
		}
		else
		{
			orderView.findViewById(R.id.eo_btn_price_add).setEnabled(false);
			orderView.findViewById(R.id.eo_btn_price_dec).setEnabled(false);
		}
	}
	
	private void switchItemView()
	{
		// Dropping stockItem makes masurePrice return prices unchanged and blocks the best-five
		// taps until a new quote arrives.
		priceInput.setText("");
		priceInput.setTextColor(Color.WHITE);
		ET_TOUCH_PRICE.setText("");
		
		this.stockItem = null;
	}
	
	@Override
	protected void updateTickRows(ArrayList<String[]> tickRows)
	{
		// Hands tick rows to stk_handler as message 99 so they are drawn on that handler's thread.
		Message msg = new Message();
		msg.what = 99;
		msg.obj = tickRows;
		stk_handler.sendMessage(msg);
	}
	
	@Override
	public void buttonEventPriceAdd()
	{
		// The price must be an optional minus sign, digits and an optional fraction, e.g. 12.5;
		// anything else, such as 12. or a label, is rejected and cleared.
		if(!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
		{
			Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
			priceInput.setText("");
			return;
		}
		
		if(priceInput.getText() == null || priceInput.getText().toString().equals("市價"))
		{
			//屬於市價狀態，因此，不需要進行任何的加價行為
		}
		else
		{
			if (priceInput.getText().toString().trim().equals(""))
			{
				priceInput.setText("1");
			}
			else
			{
				this.boundaryMode = 1;
				setMasurePrice();
			}
		}
	}

	@Override
	public void buttonEventPriceDec()
	{
		if(!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
		{
			Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
			priceInput.setText("");
			return;
		}
		
		if(priceInput.getText() == null)
		{
			//不可修改
		}
		else
		{
			if (priceInput.getText().toString().trim().equals(""))
			{
				priceInput.setText("1");
			}
			else if(priceInput.getText().toString().trim().equals("市價"))
			{

			}
			else
			{
				this.boundaryMode = 2;
				setMasurePrice();
			}
		}
	}
	
	@Override
	public void buttonEventVolAdd()
	{
		if(quantityInput.getText() == null)
		{
			//不可修改
		}
		else
		{
			if (quantityInput.getText().toString().trim().equals(""))
			{
				quantityInput.setText("1");
			}
			else
			{
				// Values below 1 reset to 1, others add one, e.g. 3 becomes 4.
				int result = Integer.parseInt(quantityInput.getText().toString());
			
				if(result < 1)
				{
					quantityInput.setText("1");
				}
				else
				{
					result += 1;
					quantityInput.setText(String.valueOf(result));
				}
			}
		}
	}
	
	@Override
	public void buttonEventVolDec()
	{
			if(quantityInput.getText() == null)
			{
				//不可修改
			}
			else
			{
				if (quantityInput.getText().toString().trim().equals(""))
				{
					quantityInput.setText("1");
				}
				else
				{
					int result = Integer.parseInt(quantityInput.getText().toString());
				
					// 1 or less stays at 1, others drop by one, e.g. 3 becomes 2.
					if(result <= 1)
					{
						quantityInput.setText("1");
					}
					else
					{
						result -= 1;
						quantityInput.setText(String.valueOf(result));
					}
				}
			}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Base views and the best-five panel are set up before this page's controls are bound.
		initView();
		setBest5View();
		((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("EO_TRADE_OPTION_TITLE"));
		((TextView) orderView.findViewById(R.id.tv_market)).setOnClickListener(btn_market_select);

		TV_ITEM = (TextView) orderView.findViewById(R.id.tv_item);
		TV_ITEM.setOnClickListener(btn_item_select);
		RG_BS = (SegmentedRadioGroup) orderView.findViewById(R.id.eo_rg_bs);
		RG_BS.setOnCheckedChangeListener(rg_BS);
				
		BTN_PRICE = (Button) orderView.findViewById(R.id.btn_price);
		BTN_PRICE.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				caDialog = DialogUtility.showMenuAlertDialog(activity,
						pricetype_list, accInfo.getMessage("MSG_FUNC"), false,
						new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> group, View v, int position, long id)
							{
								BTN_PRICE.setText(pricetype_list[position]);
								
								setPriceView(getPriceViewType(pricetype_list[position]));
								caDialog.dismiss();
							}
						});
				caDialog.show();
			}
		});
		
		priceInput = (EditText) orderView.findViewById(R.id.eo_et_price);
		priceInput.addTextChangedListener(priceWatcher);
		ET_TOUCH_PRICE = (EditText) orderView.findViewById(R.id.eo_et_touch_price);
		
		priceInput.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				priceInput.setText("");
			}
		});
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The same ButtonListener handles the price and volume step buttons.
		ButtonListener bl = new ButtonListener();
		((ImageButton) orderView.findViewById(R.id.eo_btn_price_add)).setOnTouchListener(bl);
		((ImageButton) orderView.findViewById(R.id.eo_btn_price_dec)).setOnTouchListener(bl);
		
		orderView.findViewById(R.id.eo_btn_touch_price_dec).setOnClickListener(listen_decrease_touchprice);
		orderView.findViewById(R.id.eo_btn_touch_price_add).setOnClickListener(listen_increase_touchprice);
		
		((TableRow) orderView.findViewById(R.id.eo_option_tr_item1)).setOnClickListener(btn_select_date);
		quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol);
		quantityInput.setText("1");
		quantityInput.addTextChangedListener(emptyWatcher);

		((ImageButton) orderView.findViewById(R.id.eo_btn_vol_add)).setOnTouchListener(bl);
		((ImageButton) orderView.findViewById(R.id.eo_btn_vol_dec)).setOnTouchListener(bl);

		
		TV_DATE = (TextView) orderView.findViewById(R.id.tv_date);
		TV_STPRICE = (TextView) orderView.findViewById(R.id.tv_stprice);
		TV_CP = (TextView) orderView.findViewById(R.id.tv_cp);

		// Default side: with order settings and no preset, option 0 uses orderBox's default side
		// minus one, e.g. 2 gives 1, buy, and otherwise the account's mode; with a preset and no
		// quote yet, or without order settings, the account's mode.
		if(orderSetupEnabled)
		{
			if(spareNames == null)
			{
				if(orderBox.isEnable(0))
				{
					SetupDefBS(String.valueOf(orderBox.getDefaultBS() - 1));
				}
				else
				{
					SetupDefBS(accInfo.getBSMODE());
				}
			}
			else	//從其他頁面帶入資料時
			{
				if(stk == null)
				{
					SetupDefBS(accInfo.getBSMODE());
				}
			}
		}
		else
		{
			SetupDefBS(accInfo.getBSMODE());
		}

		// Fresh starts begin loading now; restored ones wait for onNetworkStatusChanged2.
		if (spareFlag1 == false)
		{
			INIT_STATE = 1;
			init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_OPTION_DATA);
		}
		
		return orderView;
	}

	private String masurePrice(String inputPrice)
	{
		// Returns the input unchanged without a quote or with an empty price; otherwise
		// TradeUtility gives the next tick, upward when boundaryMode is 1 and downward otherwise.
		if(stockItem == null)
			return inputPrice;
		
		if (inputPrice.equals(""))
		{
			return inputPrice;
		}
		else
		{
			return TradeUtility.getNextTickPrice(inputPrice, stockItem, boundaryMode == 1 ? TradeUtility.PriceChangeType.increase : TradeUtility.PriceChangeType.decrease);
		}
	}
	
	private void runPushData()
	{
		// Redraws best five only when both a quote and the view exist.
		if(stockItem != null && bestFiveView != null)
			setupBestFiveView();
	}


	/**
	 * 判斷要送到主機的必要資訊是否正常
	 */
	private boolean checkInput()
	{
		// Checks run in order: price, side, touch price for stop types, quantity and its limit,
		// month, certificate, then product-specific stop rules. Only a price of exactly 0 is
		// rejected by text, so 0.0 passes.
		String price = priceInput.getText().toString().trim();
		if (price.equals("") || price.equals("0"))
		{
			showAlert(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		}

			// BS and bsText are set here from the checked button, and buildTradeInfo reads them
			// afterwards.
			BS = "";
			if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_buy)
			{
				BS = "B";
				bsText = "買進";
			}
			else if (RG_BS.getCheckedRadioButtonId() == R.id.eo_rb_sell)
			{
				BS = "S";
				bsText = "賣出";
			}
			if (BS.equals("") || BS.equals("--"))
			{
				showAlert("請選擇買賣別!!");
				return false;
			}

		String temp = BTN_PRICE.getText().toString();

		//有觸及類別價格停損
		if(temp.equals("停損限價") || temp.equals("停損市價"))
		{
			price = ET_TOUCH_PRICE.getText().toString().trim();
			if (price.equals("") || price.equals("0"))
			{
				showAlert(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
		}
		
		price = quantityInput.getText().toString().trim();
		// The quantity limit comes from the EO_ORDER_LIMIT message text, parsed as an integer like
		// the quantity.
		String limitQty = ACCInfo.getMessage("EO_ORDER_LIMIT");
		if (price.equals("") || price.equals("0"))
		{
			showAlert(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		}
		
		if(Integer.parseInt(price) > Integer.parseInt(limitQty))
		{
			showAlert(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String.valueOf(limitQty)));
			return false;
		}
		
		price = TV_DATE.getText().toString().trim();
		if (price.equals("") || price.equals("--"))
		{
			showAlert(ACCInfo.getMessage("GO_DATESET_ERROR"));
			return false;
		}

		boolean user_cert_exist = true;
		// When a certificate is needed and missing, a CA status check or download dialog starts,
		// and the method ends up returning false.
		if (userInfo.getSelectECUserDetailInfo().isNeedCA())
		{
			user_cert_exist = CertificateUtility.checkCertSerialExit(activity,
				tpProdId, userInfo.getID());
			if (!user_cert_exist)
			{
				String redirectCAapply = null; 
				if (this.tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
					redirectCAapply = ((String[])this.tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];

				if (redirectCAapply != null && redirectCAapply.equals("Y"))
				{ 
					TPLoginInfo info = new TPLoginInfo();
		
					info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
					info.TimeMargin = CommonUtility.getMargin();
					info.PhoneModel = PhoneInfo.model;
					info.PhoneIMEI = PhoneInfo.imei;
					
					(new TPLoginCallback(this.tpLibAdapter.TLHelper ,info, this.tpLibAdapter.fingerTouchHelper)).checkCAStatus();
				}
				else
				{
					showDownloadCADialog();
				}
			}
		}

		// For one product ID, stop orders are checked against a reference price: the last deal, or
		// the previous close when the deal is empty or 0. Buy: touch at least the reference and a
		// stop-limit price above the touch; sell: touch at most the reference and the limit below
		// it. E.g. buy, deal 10, touch 10.5, limit 11 passes.
		if (accInfo.getTPProdID().toUpperCase().equals("MLS"))
		{
			if ((temp.equals("停損限價") || temp.equals("停損市價")))
			{
				if (BS.equals("B"))
				{
					//deal 成交
					String temp3 = getTPRICE();
					String s = null;
					
					if (stk.get(0).deal == null
							|| stk.get(0).deal.equals("")
							|| stk.get(0).deal.equals("0"))
						s = stk.get(0).yClose;
					else
						s = stk.get(0).deal;
					if (!(Double.parseDouble(temp3) >= Double.parseDouble(s)))
					{
						showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
						return false;
					}
					if (temp.equals("停損限價"))
					{
						if (Double.parseDouble(getPRICE()) <= Double.parseDouble(getTPRICE()))
						{
							showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
							return false;
						}
					}
				}
				else if (BS.equals("S"))
				{
					String temp3 = getTPRICE();
					String s = null;
					if (stk.get(0).deal == null
							|| stk.get(0).deal.equals("")
							|| stk.get(0).deal.equals("0"))
						s = stk.get(0).yClose;
					else
						s = stk.get(0).deal;
					if (!(Double.parseDouble(temp3) <= Double.parseDouble(s)))
					{
						showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
						return false;
					}
					if (temp.equals("停損限價"))
					{
						if (Double.parseDouble(getPRICE()) >= Double.parseDouble(getTPRICE()))
						{
							showAlert(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
							return false;
						}
					}
				}
			}
		}
		return user_cert_exist;
	}
	
	@Override
	public void SendOrder()
	{
		// Disables confirm, signs when needed, then sends only if a login password is held;
		// without one the flags and progress reset.
		confirmButton.setEnabled(false);
		RunSignData(); 
		if (userInfo.getPWD().equals(""))
		{
			ToastUtility.showMessage(activity,ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			this.stopProgressDialog();
		}
		else
		{
			SendTPCommand();
		}
	}
	
	@Override
	public void RunSignData()
	{
		// A customization hook that returns true skips the built-in signing.
		if (customizationRawDataAndSignCA())
		{
			return;
		}
		if (userInfo.getSelectECUserDetailInfo().isNeedCA())
		{
			// With a raw-data template the template is filled from the trade and signed; otherwise
			// a RawDataObj built from account and trade fields is turned into the signed text. A
			// signing failure sets confirming false, which makes SendTPCommand refuse the order
			// with the certificate alert.
			if (TPParameters.getInstance().getRAWEO() != null) {
				String rawdata = buildRawData(3, TPParameters.getInstance().getRAWEO());
				
				String signedData = null;
				new Base64();
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
				signedData = TradeHelper.setupRawDataFromString(tradeInfo,rawdata);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
				try
				{
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), signedData,TPParameters.getInstance().getP7() == 1 ? true : false));					
				}
				catch (Exception e)
				{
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
				
				// One product ID also puts price type, day-trade flag, password and all price and
				// touch slots into the signed data.
				if (accInfo.getTPProdID().toUpperCase().equals("MLS"))
				{
					rawDataObj.setFo_PriceType(BTN_PRICE.getText().toString());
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
				String[] rawarray = RawDataExceptions.getRawData(this.getContext(), tpProdId, "11", CommonUtility.getMargin());

				new Base64();
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
				rawarray[0] = TradeHelper.setupRawData(tradeInfo,rawarray);
				try
				{
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawarray[0],tpParameters.getP7() == 1 ? true : false));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					confirming = false;
				}		
				
			}	
			
		}
	}
	
	/**
	 * 下單
	 */
	private void SendTPCommand()
	{
		// 下單時之 account 資訊
		String sTPAccount = userInfo.getSelectECUserDetailInfo().getAC();
	
		// 檢查畫面上的帳號是否為目前選定的下單帳號
		boolean isLoginSuccess = tradeInfo.getText_Account().contains(sTPAccount);
		// Sends only if the shown account contains the selected account number, confirming is
		// still set and the volume is present; clearing the volume afterwards makes a repeated
		// call with the same trade fail this test.
		if (isLoginSuccess && confirming && !tradeInfo.getVol().equals(""))
		{
			String temp = TPTelegram.doEOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);
			tradeInfo.setVol("");
			// Goes to the trade server on channel p; the reply arrives in callback as W1701.
			unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), temp, this);
		}
		else
		{
			if (!isLoginSuccess)
			{
				showAlert("下單程序失敗,下單帳號[" + sTPAccount +"]");
			}
			else
			{
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");
			}
			
			clearflag();
			this.stopProgressDialog();
		}
	}
	
	@Override
	public void callbackTimeout()
	{
		// A timed-out request resets the flags and progress so the user can retry.
		clearflag();
		this.stopProgressDialog();
		ToastUtility.showMessage(activity, "callbackTimeout !! ");
	}

	@Override
	public void pushStockData(STKItem item)
	{
		// Only pushes for the quoted code are merged; ticks and best five then redraw through
		// stk_handler.
		if (stockItem != null && stockItem.code.equals(item.code))
		{
			STKItemUtility.updateItem(stockItem, item);
			updateTickRows(stockItem.tick);
			stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
		}
	}

	@Override
	public void setBest5View()
	{
		bestFiveView = (BestFiveOrderView)orderView.findViewById(R.id.BestTen);
		bestFiveView.setStageMode(3);
		bestFiveView.setShowTenPrice(true);
		bestFiveView.setVirtual(false);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
		bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
		bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
		bestFiveView.invalidate();
	
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick()
		{
			@Override
			public void clickBuy(STKItem item,int row,String value)
			{
				// Tapping a bid or ask price copies it into the price field, only when a quote
				// exists, the value is real and the price type is limit.
				if(stockItem == null || TextUtils.isEmpty(value) || value.equals("--"))
					return;
				
				if (!BTN_PRICE.getText().equals("限價"))
					return;
				
				priceInput.setText(value);
			}

			@Override
			public void clickSell(STKItem item,int row,String value)
			{
				if(stockItem == null || TextUtils.isEmpty(value) || value.equals("--"))
					return;
				
				if (!BTN_PRICE.getText().equals("限價"))
					return;
				
				priceInput.setText(value);
			}					
		});
	}
	
	@Override
	protected void onNetworkStatusChanged2(final NetworkStatus status)
	{
		PublishTelegram pt = PublishTelegram.getInstance();
		
		// After a restore, loading starts once the connection to the server named for the saved ID
		// reports status 0; clearing spareFlag1 makes it run once.
		if(status.status == 0 && 
		   status.serverName.equals(pt.getServerName(spareText4, true)) && 
		   spareFlag1 == true)
		{
			spareFlag1 = false;
			INIT_STATE = 1;
			init_handler.sendEmptyMessage(HANDLE_INIT_OVERSEAS_OPTION_DATA);
		}
	}

	@Override
	public PageOrderType getPageOrderType()
	{
		return PageOrderType.OverSeasFutures;
	}

	@Override
	public int getAccountType()
	{
		return 1;
	}
}
