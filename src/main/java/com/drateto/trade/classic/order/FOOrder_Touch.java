package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;

public class FOOrder_Touch extends BaseFragment implements ICallback, IObserver
{
	private class FutureListItem
	{
		public String code = "";
		public String date = "";
		public String deal = "";
		public String yclose = "";
		public boolean isBuy = false;
		public boolean isSell = false;
	}

	private final static int MODE_DEF = 0;
	private final static int MODE_F = 0;
	private final static int MODE_O = 1;
	public final static int OTRADE = 0;
	public final static int STOCKID = 1;
	public final static int DATE = 2;
	public final static int STPRICE = 3;
	public final static int BS = 4;
	public final static int CAPU = 5;
	public final static int VOL = 6;

	private final static int QUERY_DATE = 0;
	private final static int QUERY_ODATA = 1;

	private final static int MODE_BUY = 1;
	private final static int MODE_SELL = 2;
	private final static int PUSH = 1;
	private final static int PUSH2 = 2;
	private final static int ORDER_OK = 2;
	private final static int CALLBACK = 0;
	private final static int HANDLE_ORDER_PUSH = 11;
	private final static int CLEAR_ORDER_PUSH = 12;

	private final static int SHOW_HTML_DIALOG = 10;

	private final static int MARKET = 1;
	private final static int LIMIT = 0;
	private final static int RANGE = 2;
	private final static int FUT_DATA = 3;
	private final static int STOP_PROCESS = 9;

	private Spinner SP_ITEM;
	private Spinner SP_DATE;
	private TextView TV_ITEM, TV_DATE, TV_CP;
	private TextView TV_BUY, TV_SELL, TV_DEAL, TV_EXCHANGE;
	private TextView TV_TOUCH;
	private TextView TV_STPRICE;
	private Spinner SP_STPRICE;
	private Spinner FO_ACCOUNT, FO_OTRADE;
	private RadioGroup RB_BS, RB_CP, RB_DEAL;
	private EditText FO_ED_PRICE, FO_ED_VOL;
	private EditText ET_TPRICE1, ET_TPRICE2;
	private Spinner FO_TYPE, FO_SELECT;
	private Button FO_SETUP, FO_SETUPTOUCH;
	private ScrollView SV_FO;
	private ACCInfo accountInfo;
	private TPParameters TPP;
	private TradeUtility tu;
	private String PID;
	private int MODE = MODE_DEF;
	private int BSMODE = MODE_BUY;
	private int PRICE = 0;
	private String OPTYPE = "";
	private View FOView = null;
	private String[] data;

	private View SubFOView = null, FView = null;

	// fo type
	private String fo_type[] = { "觸價-期貨", "觸價-選擇權" };

	// fo price
	private String fo_price[], fo_price_PLUS[];

	// fo order condict
	private String fo_rocn[] = { "ROD", "IOC", "FOK" };
	private String fo_rocn2[] = { "IOC", "FOK" };

	private String fo_kind[] = { "自動", "新倉", "平倉" };
	private String fo_list_name[][] = new String[4][];
	private String fo_list_id[][] = new String[4][];
	private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
	private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
	private LinkedHashMap<String, String> f_date1_code = new LinkedHashMap<String, String>();
	private ArrayList<String> fo_f_list;
	private String[] fo_o_list;
	private STKItem stk[];
	private Toast toast;
	private boolean cancelflag = true;
	private boolean ORDERCHECK = true;
	private boolean isComfirm = false;
	private String[] FODATA = null;
	private UserGroup group;

	private ProgressDialog pd = null;

	// for touch
	private String TOUCH_TIME = "08451345";
	private String TOUCH_DIR = "0";
	private String[] s_time = { "08", "09", "10", "11", "12", "13" };
	private String[] e_time = { "13", "12", "11", "10", "09", "08" };
	String touchSettings = "";
	private Dialog item_dg;

	private CertificateUtility caUtility = new CertificateUtility();
	private View orderView = null;
	private LayoutInflater localInflater;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		group = UserGroup.getInstance();
		accountInfo = ACCInfo.getInstance();
		TPP = TPParameters.getInstance();
		tu = TradeUtility.getInstance();
		PID = accountInfo.getTPProdID();
		activity = getActivity();

		String LIMIT_PRICE = ACCInfo.getMessage("LIMIT_PRICE");
		String MARKET_PRICE = ACCInfo.getMessage("MARKET_PRICE");
		String RANGE_MARKET = ACCInfo.getMessage("RANGE_MARKET");
		fo_price_PLUS = new String[] { LIMIT_PRICE, MARKET_PRICE, RANGE_MARKET };
		fo_price = new String[] { LIMIT_PRICE, MARKET_PRICE };

		if (CommonInfo.showMultiMode.length > 1)
		{
			ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.DratetoClassicTradeTheme);

			localInflater = LayoutInflater.from(activity).cloneInContext(context);
		}
		else
		{
			localInflater = LayoutInflater.from(activity);
		}

		if (isPad())
			FOView = localInflater.inflate(R.layout.pad_order_fo_stop, null);
		else
			FOView = localInflater.inflate(R.layout.order_fo_touch, null);

		((TextView) FOView.findViewById(R.id.order_Title)).setText("期　權　條　件　下　單");

		((TextView) FOView.findViewById(R.id.order_Title)).setVisibility(View.VISIBLE);

		SV_FO = (ScrollView) FOView.findViewById(R.id.ScrollView_FO);
		if (isPad())
			FView = localInflater.inflate(R.layout.pad_order_o_cell_stop, null);
		else
			FView = localInflater.inflate(R.layout.order_fo_cell_touch, null);
		SubFOView = FView;

		TV_ITEM = (TextView) SubFOView.findViewById(R.id.TV_ITEM);
		TV_DATE = (TextView) SubFOView.findViewById(R.id.TV_DATE);
		TV_BUY = (TextView) SubFOView.findViewById(R.id.TV_BUY);
		TV_SELL = (TextView) SubFOView.findViewById(R.id.TV_SELL);
		TV_DEAL = (TextView) SubFOView.findViewById(R.id.TV_DEAL);
		// 匯率
		TV_EXCHANGE = (TextView) SubFOView.findViewById(R.id.TV_EXCHANGE);
		exchange_parent = (ViewGroup) TV_EXCHANGE.getParent();
		exchange_parent.setVisibility(View.GONE);
		SetupItemList();
		
		
		if (data != null)
			showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		if (group.getUserAccount(1) != null)
		{
			getActionBarCompat().hide();
			ShowBottomMenu(false);

			// 期貨帳號
			FO_ACCOUNT = (Spinner) FOView.findViewById(R.id.Spinner_FAccount);
			ArrayAdapter<String> EA_Adapter = setupAdapter(group.getUserAccount(activity, 1));
			FO_ACCOUNT.setAdapter(EA_Adapter);
			FO_ACCOUNT.setSelection(group.getSelectedAccountIndex(activity, 1));
			FO_ACCOUNT.setOnItemSelectedListener(listen_account);

			if (isPad())
				FO_TYPE = (Spinner) FOView.findViewById(R.id.Spinner_FOTYPE);
			else
				FO_TYPE = (Spinner) FOView.findViewById(R.id.Spinner_FOKind);
			EA_Adapter = setupAdapter(fo_type);
			FO_TYPE.setAdapter(EA_Adapter);
			FO_TYPE.setOnItemSelectedListener(listen_type);

		}
		else
		{
			showSimpleAlertDialog(ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
			this.getFragmentManager().popBackStack();
		}

		return FOView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);

			activity.onBackPressed();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemSelectedListener listen_account = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent){}
	};

	private AdapterView.OnItemSelectedListener listen_type = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// remove the old view, then add the new one and refresh
			if (SubFOView.getParent() != null)
			{
				SV_FO.removeAllViewsInLayout();
			}

			FO_ED_PRICE = (EditText) SubFOView.findViewById(R.id.ET_FO_PRICE);
			if(MODE == MODE_DEF || MODE == MODE_O)
				FO_ED_PRICE.setText("");
			FO_ED_VOL = (EditText) SubFOView.findViewById(R.id.ET_FO_VOL);
			FO_SETUP = (Button) SubFOView.findViewById(R.id.BTN_SETUP);
			FO_SETUPTOUCH = (Button) SubFOView.findViewById(R.id.BTN_SETUPTOUCH);
			FO_SETUPTOUCH.setOnClickListener(listen_setuptouch);

			Button btn_getprice = (Button) SubFOView.findViewById(R.id.But_GetPrice);
			btn_getprice.setOnClickListener(btn_price);

			RB_BS = (RadioGroup) SubFOView.findViewById(R.id.RadioGroupBS);
			RB_BS.setOnCheckedChangeListener(listen_RG_BS);

			touchSettings = "";

			MODE = position;
			if (MODE == MODE_O)
				SetupOMODE();
			else
				SetupFMODE();

			ShowBasicLayout();
			SubFOView = FView;
			SetupSpinner();

			SV_FO.addView(SubFOView);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}

	};

	private View.OnClickListener listen_setupF = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			SelectFOItem();
		}
	};

	private View.OnClickListener listen_setupO = new View.OnClickListener()
	{
        @Override
        public void onClick(View view) {
            data_handler.sendEmptyMessage(PUSH);
        }
	};

	private View.OnClickListener listen_setuptouch = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (stk != null)
			{
				data_handler.sendEmptyMessage(0);
			}
			else
				showSimpleAlertDialog(accountInfo.getMessage("FBS_TOUCHORDER_DATE_ALERT_MSG"));
		}
	};

	private Handler data_handler = new Handler() {
		public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case CALLBACK:
                    SetupTouchPrice();
                    break;
                case PUSH:
                    SelectFOItem();
                    break;
            }

        }
	};

	private AdapterView.OnItemSelectedListener listen_queryitem = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			showProgressDialog("商品資料查詢中,請稍候!");

			settingUpData(true);

			if (MODE == MODE_DEF)
				// 期貨
				PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKRange(getidcode(position), "0D", 0, 999), FOOrder_Touch.this);
			else
				// 選擇權
				PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFile(getidcode(position) + "OPT", "00000000000000", "PCOMS\\OPTS", ""),
						FOOrder_Touch.this);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};

	private AdapterView.OnItemSelectedListener listen_query_option_date = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (MODE == MODE_O && fo_o_price != null)
			{
				String str_date = SP_DATE.getSelectedItem().toString().replace("/", "");
				ArrayAdapter<Object> spAp_stprice = setupAdapter_Object(fo_o_price.get(str_date));
				SP_STPRICE.setAdapter(spAp_stprice);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};

	
	
	private void SelectFOItem()
	{
		showProgressDialog("商品資料查詢中,請稍候!");

		StringBuffer message = new StringBuffer("商品選擇");
		View view;
		if (MODE == MODE_DEF)
			view = localInflater.inflate(R.layout.order_fo_stop_fitem, null);
		else
			view = localInflater.inflate(R.layout.order_fo_stop_oitem, null);

		SP_ITEM = (Spinner) view.findViewById(R.id.Spinner_ITEM);
		ArrayAdapter<String> spAr_item = setupAdapter(fo_list_name[MODE]);
		SP_ITEM.setAdapter(spAr_item);
		SP_ITEM.setOnItemSelectedListener(listen_queryitem);

		SP_DATE = (Spinner) view.findViewById(R.id.Spinner_DATE);
		if (MODE == MODE_O)
		{
			SP_DATE.setOnItemSelectedListener(listen_query_option_date);
			TV_STPRICE = (TextView) SubFOView.findViewById(R.id.TV_STPRICE);
			TV_CP = (TextView) SubFOView.findViewById(R.id.TV_CP);

			SP_STPRICE = (Spinner) view.findViewById(R.id.Spinner_STPRICE);
			RB_CP = (RadioGroup) view.findViewById(R.id.RadioGroupCP);
		}

		// 詢價
		item_dg = new AlertDialog.Builder(activity)
			.setTitle(message)
			.setView(view)
			.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
				/**
				 * 按下OK按鈕後所要處理的內容
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settingUpData(true);
					
					ClearTouchPrice();
					touchSettings = "";
		            
			        checkOrder();
				}
			})
			.setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	private void checkOrder() {
		if (SP_ITEM.getSelectedItem() == null || SP_DATE.getSelectedItem() == null)
		{
			return;
		}

		String FO_SYMBOL = fo_list_id[MODE][SP_ITEM.getSelectedItemPosition()];
		String FO_ITEM = SP_ITEM.getSelectedItem().toString();
		String FO_DATE = SP_DATE.getSelectedItem().toString();
		String str_date_fu = f_date1_code.get(FO_DATE);

		TV_ITEM.setText(FO_ITEM);
		TV_DATE.setText(FO_DATE);
		TV_DATE.setHint(FO_DATE);

		StringBuffer sb = new StringBuffer();
		if (MODE == MODE_DEF)
			SendQueryCommand(sb.append(FO_SYMBOL).append(str_date_fu).toString());
		else if (MODE == MODE_O)
		{
			String FO_STRPRICE = SP_STPRICE.getSelectedItem().toString();
			TV_STPRICE.setText(FO_STRPRICE);

			if (RB_CP.getCheckedRadioButtonId() == R.id.RB_CALL)
			{
				TV_CP.setText("買權");
				TV_CP.setHint("C");
			}
			else
			{
				TV_CP.setText("賣權");
				TV_CP.setHint("P");
			}
			String str_date = FO_DATE.replace("/", "");
			SendQueryCommand(sb.append(tu.ReplaceOption(FO_SYMBOL, str_date))
					.append(fo_o_price_code.get(str_date)[SP_STPRICE.getSelectedItemPosition()])
					.append(TradeUtility.getOptionDate(str_date.substring(4, 6), TV_CP.getHint().equals("C"))).append(str_date.substring(3, 4)).toString());
		}
	}

	private void ShowBasicLayout()
	{
		if (accountInfo.getBSMODE().equals("B"))
			((RadioButton) SubFOView.findViewById(R.id.RB_BUY)).setChecked(true);
		else if (accountInfo.getBSMODE().equals("S"))
			((RadioButton) SubFOView.findViewById(R.id.RB_SELL)).setChecked(true);
		if (accountInfo.getBSMODE().equals(""))
		{
			((RadioButton) SubFOView.findViewById(R.id.RB_BUY)).setChecked(false);
			((RadioButton) SubFOView.findViewById(R.id.RB_SELL)).setChecked(false);
		}

		setBestFiveSataus(true);
	}

	private RadioGroup.OnCheckedChangeListener listen_RG_BS = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if (checkedId == R.id.RB_BUY)
			{
				BSMODE = MODE_BUY;
				SV_FO.setBackgroundColor(0xFFFEE2E3);
			}
			else if (checkedId == R.id.RB_SELL)
			{
				BSMODE = MODE_SELL;
				SV_FO.setBackgroundColor(0xFFE3FFD2);
			}
			else
				BSMODE = 0;

		}

	};

	private RadioGroup.OnCheckedChangeListener listen_RG_DEAL = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if (checkedId == R.id.RB_DEAL0)
			{
				ET_TPRICE1.setText(getdeal());
				ET_TPRICE2.setText("");
			}
			else if (checkedId == R.id.RB_DEAL1)
			{
				ET_TPRICE1.setText("");
				ET_TPRICE2.setText(getdeal());
			}
		}

	};

	private void getPrice(int index)
	{
		StringBuffer sb;
		switch (index)
		{
		case MARKET:
			PRICE = MARKET;
			sb = new StringBuffer("市價");
			FO_ED_PRICE.setText(sb, TextView.BufferType.EDITABLE);
			FO_ED_PRICE.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			FO_ED_PRICE.setEnabled(false);
			FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
			FO_ED_PRICE.postInvalidate();

			setupSpinnerOrcn(1);
			FO_SELECT.setSelection(0);
			break;
		case LIMIT:
			PRICE = LIMIT;
			sb = new StringBuffer("");
			FO_ED_PRICE.setText(sb, TextView.BufferType.EDITABLE);
			FO_ED_PRICE.setEnabled(true);
			FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_PHONE);
			FO_ED_PRICE.postInvalidate();
			setupSpinnerOrcn(0);
			break;
		case RANGE:
			PRICE = RANGE;
			sb = new StringBuffer("範圍市價");
			FO_ED_PRICE.setText(sb, TextView.BufferType.EDITABLE);
			FO_ED_PRICE.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			FO_ED_PRICE.setEnabled(false);
			FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
			FO_ED_PRICE.postInvalidate();
			setupSpinnerOrcn(1);
			FO_SELECT.setSelection(0);
			break;
		default:
			PRICE = LIMIT;
			FO_ED_PRICE.setText("", TextView.BufferType.EDITABLE);
			FO_ED_PRICE.setEnabled(true);
			FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_PHONE);
			FO_ED_PRICE.postInvalidate();
			break;
		}
	}

	private View.OnClickListener btn_price = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			final String[] items = TPParameters.getInstance().isNPRICEFLAG() ? fo_price_PLUS : fo_price;

			new AlertDialog.Builder(activity).setTitle(accountInfo.getMessage("MSG_FUNC")).setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					getPrice(which);
				}
			}).show();
		}
	};

	private void setupSpinnerOrcn(int index)
	{
		ArrayAdapter<String> spinnerArrayAdapter_orcn;
		FO_SELECT = (Spinner) SubFOView.findViewById(R.id.Spinner_ORCN);
		spinnerArrayAdapter_orcn = (index == 0) ? setupAdapter(fo_rocn) : setupAdapter(fo_rocn2);
		FO_SELECT.setAdapter(spinnerArrayAdapter_orcn);
		FO_SELECT.invalidate();
	}

	private void SetupSpinner()
	{
		SetupOTRADE();

		setupSpinnerOrcn(0);

		FO_SELECT.setOnItemSelectedListener(listen_select);

		(SubFOView.findViewById(R.id.BTN_F_OK)).setOnClickListener(listen_comfirm);
		(SubFOView.findViewById(R.id.BTN_F_CANCEL)).setOnClickListener(listen_cancel);

		TV_BUY.setOnClickListener(listen_click);
		TV_SELL.setOnClickListener(listen_click);
		TV_DEAL.setOnClickListener(listen_click);

		IV_DEC = (ImageView) SubFOView.findViewById(R.id.IV_DEC);
		IV_IN = (ImageView) SubFOView.findViewById(R.id.IV_IN);

		IV_DEC.setOnClickListener(listen_decrease);
		IV_IN.setOnClickListener(listen_increase);

		SetupFOPrice();

		ClearData();
	}

	private Spinner.OnItemSelectedListener listen_select = new Spinner.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (FO_ED_PRICE.isEnabled())
			{
				if (stk != null && stk[0].deal != null && !stk[0].deal.equals("0"))
				{
					String str = FO_ED_PRICE.getText().toString();
					if (str.equals(""))
						FO_ED_PRICE.setText(stk[0].deal);
				}
				else
					FO_ED_PRICE.setText("");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}

	};

	private View.OnClickListener listen_click = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			TextView textV = (TextView) view;
			if (!textV.getText().equals("--"))
			{
				if (PRICE == MARKET) // 市價需要先改為限價再添上價格
					getPrice(LIMIT);
				FO_ED_PRICE.setText(textV.getText());
			}
		}
	};

	private View.OnClickListener listen_decrease = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (FO_ED_VOL.getText() != null)
			{
				if (FO_ED_VOL.getText().toString().trim().equals(""))
				{
					FO_ED_VOL.setText("1");
				}
				else
				{
					int vol = Integer.parseInt(FO_ED_VOL.getText().toString());
					if (vol <= 1)
						FO_ED_VOL.setText("1");
					else
					{
						FO_ED_VOL.setText(String.valueOf(vol - 1));
					}
				}
			}
		}
	};

	private View.OnClickListener listen_increase = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (FO_ED_VOL.getText() != null)
			{
				if (FO_ED_VOL.getText().toString().trim().equals(""))
				{
					FO_ED_VOL.setText("1");
				}
				else
				{
					int vol = Integer.parseInt(FO_ED_VOL.getText().toString());
					if (vol < 1)
					{
						FO_ED_VOL.setText("1");
					}
					else
					{
						FO_ED_VOL.setText(String.valueOf(vol + 1));
					}
				}
			}
		}
	};

	private Handler UI_handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
			case 0:
				showToast(accountInfo.getMessage("O_TPPWD_W"));
				break;
			case 1:
				showToast(accountInfo.getMessage("O_CAPWD_W"));
				break;
			}

		}
	};

	private View.OnClickListener listen_comfirm = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			TradeInfo tradeInfo = new TradeInfo();

			UserInfo user = getSelectedUser();

			if (user.getSelectFCUserDetailInfo().isNeedCA())
			{
				if (!tu.checkAndRequestCA(getActivity(), user, TPLibAdapter.getInstance(activity)))
				{
					return;
				}
			}

			if (!ORDERCHECK)
				return;

			ORDERCHECK = false;

			StringBuffer checkOrder = checkOrder(tradeInfo);

			if (checkOrder.length() > 0)
			{
				ORDERCHECK = true;
				showSimpleAlertDialog(checkOrder.toString());
			}
			else
			{
				if (user.getSelectFCUserDetailInfo().isNeedCA())
				{
					if (TPParameters.getInstance().getRAWFO() != null)
					{
						Hashtable<String, String> rawData = TPParameters.getInstance().getRAWFO();

						rawData = TPUtil.setupRAWDATA(activity, rawData, tradeInfo, user, PID, "MTK", CommonInfo.getSN(), Build.VERSION.RELEASE, PhoneInfo.imei, CommonInfo.margin);

						String strRawData = "";
						try
						{
							strRawData = TPParameters.getInstance().getRAWFO_String(rawData);
						}
						catch (Exception e)
						{
							showSimpleAlertDialog(e.getMessage());
							e.printStackTrace();
						}
						Base64 base64 = new Base64();

						tradeInfo.setCertID(caUtility.getCertSerial(activity, PID, getSelectedUser().getID()));
						tradeInfo.setCACN(caUtility.getCN(activity, PID, getSelectedUser().getID()));
						tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, PID, group.getMapUserInfo().getID()));

						if (TPParameters.getInstance().getCAZERO() != 0)
							strRawData += '\u0000';

						String rawData2 = TradeHelper.setupRawDataFromString(tradeInfo, strRawData);

						try
						{
							tradeInfo.setSignCA(caUtility.signIn(activity, PID, getSelectedUser().getID(), rawData2,
                                    TPParameters.getInstance().getP7() == 1));
						}
						catch (Exception e)
						{
							ORDERCHECK = true;
							showSimpleAlertDialog(e.getMessage());
							e.printStackTrace();
							return;
						}
					}
					else
					{
						RawDataObj rawdataObj = new RawDataObj();
						rawdataObj.setAccount_type(user.getSelectFCUserDetailInfo().getTYPE());
						rawdataObj.setAccount_BID(user.getSelectFCUserDetailInfo().getBID());
						rawdataObj.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
						rawdataObj.setAccount_ID(user.getID());
						rawdataObj.setAccount_Combination(user.getSelectFCUserDetailInfo().getFTemp());
						rawdataObj.setAccount_ip(user.getIP());
						rawdataObj.setStock_action(1);
						rawdataObj.setFo_Item(tradeInfo.getStockID());
						rawdataObj.setFo_BS1(tradeInfo.getBS());
						rawdataObj.setFo_Date1(tradeInfo.getFODATE());
						rawdataObj.setFo_Price1(tradeInfo.getSTPRICE());
						rawdataObj.setFo_CP1(tradeInfo.getCAPU());
						rawdataObj.setFo_BS2(tradeInfo.getBS2());
						rawdataObj.setFo_Date2(tradeInfo.getFODATE2());
						rawdataObj.setFo_Price2(tradeInfo.getSTPRICE2());
						rawdataObj.setFo_CP2(tradeInfo.getCAPU2());
						rawdataObj.setFo_Orcn(tradeInfo.getORCN());
						rawdataObj.setFo_Vol(tradeInfo.getVol());
						rawdataObj.setFo_Price(tradeInfo.getORDERPRICE());
						rawdataObj.setFo_Kind(FO_OTRADE.getSelectedItem().toString());
						rawdataObj.setFo_TradeDate(TPUtil.getDate(CommonInfo.margin));

						RawDataExceptions.raw_data = rawdataObj;
						String[] rawData = RawDataExceptions.getRawData(getContext(), PID, "4", CommonInfo.margin);

						Base64 base64 = new Base64();

						tradeInfo.setCertID(caUtility.getCertSerial(activity, PID, getSelectedUser().getID()));
						tradeInfo.setCACN(caUtility.getCN(activity, PID, getSelectedUser().getID()));
						tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, PID, group.getMapUserInfo().getID()));

						String rawData2 = TradeHelper.setupRawData(tradeInfo, rawData);
						rawData[0] = rawData2;

						try
						{
							tradeInfo.setSignCA(caUtility.signIn(activity, PID, getSelectedUser().getID(), rawData[0]));
						}
						catch (Exception e)
						{
							ORDERCHECK = true;
							showSimpleAlertDialog(e.getMessage());
							e.printStackTrace();
							return;
						}
					}
				}

				View dialog;
				if (isPad())
					dialog = localInflater.inflate(R.layout.pad_accounts_check, null);
				else
					dialog = localInflater.inflate(R.layout.accounts_check, null);

				if (tradeInfo.getBS().trim().equals("B"))
				{
					dialog.setBackgroundColor(0xFFFEE2E3);
				}
				else if (tradeInfo.getBS().trim().equals("S"))
				{
					dialog.setBackgroundColor(0xFFE3FFD2);
				}

				((TextView) dialog.findViewById(R.id.TV_Data)).setTextColor(0xFF000000);
				((TextView) dialog.findViewById(R.id.TV_Data)).setText(createInfoString(tradeInfo));

				if (PID.toUpperCase().equals("FBS"))
				{
					StringBuffer Message = new StringBuffer().append(accountInfo.getMessage("FBS_TOUCHORDER_ALERT_MSG"));

					((TextView) dialog.findViewById(R.id.TV_Data2)).setTextColor(0xFFFF0000);
					((TextView) dialog.findViewById(R.id.TV_Data2)).setText(Message.toString());
				}

				final String sqliteKey = TPUtil.getSQLiteKey("TWPD", user.getID());

				if (TPParameters.getInstance().getTPWD() == 0 && TPParameters.getInstance().getCAPWD() == 0)
				{
					LinearLayout lay = (LinearLayout) dialog.findViewById(R.id.LinearLayout02);
					ViewGroup p = (ViewGroup) lay.getParent();
					p.removeView(lay);
				}
				else
				{
					if (TPParameters.getInstance().getTPWD() == 1)
					{

						if (TPParameters.getInstance().getKPTPWD() == 0)
						{
							CheckBox cb = (CheckBox) dialog.findViewById(R.id.CB_TPWD);
							ViewGroup p = (ViewGroup) cb.getParent();
							p.removeView(cb);
						}
						else if (TPParameters.getInstance().getKPTPWD() == 1)
						{
							byte[] psd = DB_Utility.getPreference(activity, sqliteKey);
							if (psd != null)
							{
								((EditText) dialog.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(psd));
								((CheckBox) dialog.findViewById(R.id.CB_TPWD)).setChecked(true);
							}
						}
					}
					else if (TPParameters.getInstance().getCAPWD() == 1)
					{
						((TextView) dialog.findViewById(R.id.TV_TPWD)).setText(accountInfo.getMessage("CA_DIALOG_PW_TITLE"));
						((EditText) dialog.findViewById(R.id.ET_TPWD)).setHint(accountInfo.getMessage("CA_MP"));
						if (!user.getCAPWD().equals(""))
						{
							((EditText) dialog.findViewById(R.id.ET_TPWD)).setText(user.getCAPWD());
							((CheckBox) dialog.findViewById(R.id.CB_TPWD)).setChecked(true);
						}
					}
				}

				// 判斷期貨交易口數, 該筆委託單是否可下單
				EditText eT = (EditText) dialog.findViewById(R.id.ET_TPWD);
				final EditText ETPWD = eT;
				CheckBox cb = (CheckBox) dialog.findViewById(R.id.CB_TPWD);
				final CheckBox CHK = cb;
				if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals(""))
				{
					int vol = Integer.parseInt(tradeInfo.getVol().trim());
					int lim = Integer.parseInt(accountInfo.getMessage("FO_O_LIMIT"));
					int lim_other = Integer.parseInt(accountInfo.getMessage("FO_O_LIMIT_OTHER"));

					lim = CheckFOLimit(accountInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID()) ? lim_other : lim;
					if (vol > lim)
					{
						ORDERCHECK = true;

						String limit = accountInfo.getMessage("FO_O_OUT_OF_RANGE", "\n", String.valueOf(lim));

						showSimpleAlertDialog(limit);
						return;
					}
				}
				else
				{
					int vol = Integer.parseInt(tradeInfo.getVol().trim());
					int lim = Integer.parseInt(accountInfo.getMessage("FO_F_LIMIT"));
					int lim_other = Integer.parseInt(accountInfo.getMessage("FO_F_LIMIT_OTHER"));

					lim = CheckFOLimit(accountInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockID()) ? lim_other : lim;
					if (vol > lim)
					{
						ORDERCHECK = true;

						String limit = accountInfo.getMessage("FO_F_OUT_OF_RANGE", "\n", String.valueOf(lim));

						showSimpleAlertDialog(limit);
						return;
					}
				}
				
				if(isPad())
				{
					((TextView) dialog.findViewById(R.id.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("委託確認");
				builder.setView(dialog);

				builder.setCancelable(false);
				builder.setPositiveButton(accountInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ORDERCHECK = true;
						if (!isComfirm) {

							isComfirm = true;

							if (TPParameters.getInstance().getTPWD() == 0 && TPParameters.getInstance().getCAPWD() == 0
									|| ETPWD.getText().length() > 0) {
								if (TPParameters.getInstance().getTPWD() != 0) {
									if (CHK != null && CHK.isChecked()) {

										DB_Utility.setPreference(activity, sqliteKey, ETPWD.getText().toString().getBytes());
									} else {
										DB_Utility.deletePreference(activity, sqliteKey);
									}
								} else if (TPParameters.getInstance().getCAPWD() != 0) {
									if (!ETPWD.getText().toString()
											.equals(DB_Utility.getPassword(activity, PID, getSelectedUser().getID()))) {
										isComfirm = false;

										UI_handler.sendEmptyMessage(1);
										return;
									} else {
										if (CHK != null) {
											if (CHK.isChecked()) {
												getSelectedUser().setCAPWD(ETPWD.getText().toString());
											}
										}
									}
								}

								if (ETPWD != null) {
									tradeInfo.setTPpwd(ETPWD.getText().toString().trim());
								}

								if (isComfirm && !tradeInfo.getVol().equals("")) {
									String message = TPTelegram.doFOStopNew(getSelectedUser(), tradeInfo, CommonInfo.getSN(),
											PhoneInfo.imei, CommonInfo.margin, PID);

									// 防止重複下單
									tradeInfo.setVol("");
									if (PublishTelegram.getInstance().send("p", "TP_SERVER", accountInfo.getTPProdID(),
											message, FOOrder_Touch.this) > 0) {
										showProgressDialog("委託單送出處理中...");
										stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
									} else {
										isComfirm = false;
									}
								} else {
									isComfirm = false;
									showSimpleAlertDialog("下單流程未完整處理,請重新確認下單條件...");
								}
							} else {
								isComfirm = false;
								
								UI_handler.sendEmptyMessage(0);
							}
						}
					}
				});

				builder.setNegativeButton(accountInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ORDERCHECK = true;
						isComfirm = false;
					}
				});

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							ORDERCHECK = true;
							isComfirm = false;
							break;
						default:
							break;
						}
						return false;
					}
				});

				builder.show();

			}
		}
	};

	private View.OnClickListener listen_cancel = new View.OnClickListener() {
		public void onClick(View view) {
			stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
			TPParameters.getInstance().setFivePrice("");
			activity.onBackPressed();
		}
	};

	private StringBuffer checkOrder(TradeInfo info)
	{
		StringBuffer err_msg = new StringBuffer();
		if (((TextView) SubFOView.findViewById(R.id.TV_ITEM)).getText().toString().equals("--"))
			return err_msg.append(accountInfo.getMessage("FO_PRODUCTS_W"));

		if (MODE == MODE_DEF)
		{
			if (((TextView) SubFOView.findViewById(R.id.TV_DATE)).getHint().toString().equals("--"))
				return err_msg.append(accountInfo.getMessage("FO_PRODUCTS_W"));
			info.setFODATE(TV_DATE.getHint().toString().replace("/", ""));
			info.setText_FDate1(TV_DATE.getText().toString());

			if (stk != null)
				info.setStockID(stk[0].code.substring(0, stk[0].code.length() - 2));

			if (((TextView) SubFOView.findViewById(R.id.TV_TOUCH)).getHint() == null)
				return err_msg.append(accountInfo.getMessage("FO_STOP_W"));

			String hint = ((TextView) SubFOView.findViewById(R.id.TV_TOUCH)).getHint().toString();
			if (!hint.equals("--"))
				info.setTOUCH(hint);

			info.setType("0");// 期貨
		}
		else if (MODE == MODE_O)
		{
			if (((TextView) SubFOView.findViewById(R.id.TV_DATE)).getHint() == null)
				return err_msg.append(accountInfo.getMessage("FO_PRODUCTS_W"));
			info.setFODATE(TV_DATE.getHint().toString().replace("/", ""));
			info.setText_FDate1(TV_DATE.getText().toString());

			info.setSTPRICE(TV_STPRICE.getText().toString());
			info.setText_FPrice1(TV_STPRICE.getText().toString());

			info.setCAPU(TV_CP.getHint().toString());
			info.setText_FCP1(TV_CP.getText().toString());

			info.setStockID(fo_list_id[MODE][SP_ITEM.getSelectedItemPosition()]);

			if (((TextView) SubFOView.findViewById(R.id.TV_TOUCH)).getHint() == null)
				return err_msg.append(accountInfo.getMessage("FO_STOP_W"));

			String hint = ((TextView) SubFOView.findViewById(R.id.TV_TOUCH)).getHint().toString();
			if (!hint.equals("--"))
				info.setTOUCH(hint);

			info.setType("3");// 選擇權
		}

		if (((RadioButton) SubFOView.findViewById(R.id.RB_BUY)).isChecked())
		{
			info.setBS("B");
			info.setText_FBS1("買");
		}
		else if (((RadioButton) SubFOView.findViewById(R.id.RB_SELL)).isChecked())
		{
			info.setBS("S");
			info.setText_FBS1("賣");
		}
		else
			return err_msg.append(accountInfo.getMessage("FO_BS_W"));

		info.setTOUCHTIME(GetTouchTime().replace(":", "").replace("-", ""));
		info.setTOUCHDIR(TOUCH_DIR);

		info.setORCN("");
		if (FO_SELECT.getSelectedItem().toString().equals("IOC"))
		{
			info.setORCN("2");
		}
		else if (FO_SELECT.getSelectedItem().toString().equals("FOK"))
		{
			info.setORCN("1");
		}

		// options use trade mode 3
		int trade_mode = (MODE == MODE_O) ? 3 : MODE;
		String[] FO_TYPE = TPP.getOTRADE(trade_mode);

		if (FO_TYPE == null)
			FO_TYPE = new String[] { "0", "1" };

		info.setOTRADE(FO_TYPE[FO_OTRADE.getSelectedItemPosition()]);
		if (FO_OTRADE.getSelectedItem().toString().equals("當沖"))
			info.setDAYTRADE("Y");

		String STPRICE = ((TextView) SubFOView.findViewById(R.id.ET_FO_PRICE)).getText().toString();

		if (!STPRICE.equals(""))
		{
			if (STPRICE.equals("市價"))
				info.setORDERPRICE("M");
			else if (STPRICE.equals("範圍市價"))
				info.setORDERPRICE("N");
			else
			{
				try
				{
					float p = Float.parseFloat(STPRICE);
					info.setORDERPRICE(STPRICE);
					info.setPrice(STPRICE);
				}
				catch (Exception e)
				{
					if (err_msg.length() > 0)
						err_msg.append("\n");

					err_msg.append(accountInfo.getMessage("FO_P_EMPTY"));
				}
			}
		}
		else
		{
			if (err_msg.length() > 0)
				err_msg.append("\n");

			err_msg.append(accountInfo.getMessage("FO_P_EMPTY"));
		}

		if (stk != null && stk[0] != null && ((Long.parseLong(stk[0].productStatus) & 0x400L) > 0) && stk[0].currencyCode != null)
		{
			info.curr = stk[0].currencyCode;
		}

		String _vol = ((TextView) SubFOView.findViewById(R.id.ET_FO_VOL)).getText().toString();

		if (!_vol.equals(""))
		{
			int tmp = Integer.parseInt(_vol);

			if (tmp > 0)
			{
				info.setVol(_vol);
			}
			else
			{
				if (err_msg.length() > 0)
					err_msg.append("\n");

				err_msg.append(accountInfo.getMessage("FO_Q_IS_ZERO"));
			}
		}
		else
		{
			if (err_msg.length() > 0)
				err_msg.append("\n");

			err_msg.append(accountInfo.getMessage("FO_Q_EMPTY"));
		}

		info.setText_Account(FO_ACCOUNT.getSelectedItem().toString());
		info.setText_Stock(((TextView) SubFOView.findViewById(R.id.TV_ITEM)).getText().toString());

		info.setText_FSELECT(FO_SELECT.getSelectedItem().toString());
		info.setText_FKIND(FO_OTRADE.getSelectedItem().toString());
		if (FO_OTRADE.getSelectedItemPosition() == 0)
		{
			info.setDAYTRADE("");
		}
		else if (FO_OTRADE.getSelectedItemPosition() == 1)
		{
			info.setDAYTRADE("Y");
		}
		else
		{
			info.setDAYTRADE("");
		}

		info.setText_Price(STPRICE);

		return err_msg;
	}

	private String createInfoString(TradeInfo info)
	{
		StringBuffer sb = new StringBuffer();
		String dir = info.getTOUCHDIR().equals("0") ? ">=" : info.getTOUCHDIR().equals("1") ? "<=" : "";

		if (MODE == MODE_DEF)
		{
			sb.append("帳號：" + info.getText_Account() + "\n商品：" + info.getText_Stock()
					+ "\n月份：" + info.getText_FDate1() + "\n買賣：" + info.getText_FBS1()
					+ "\n條件：" + info.getText_FSELECT() + "\n倉別：" + info.getText_FKIND()
					+ "\n價格：" + info.getText_Price() + "\n數量：" + info.getVol()
					+ "　口\n---------------------------------\n委託日期："
					+ tu.getDate_format(CommonInfo.margin) + "\n執行時間：" + GetTouchTime()
					+ "\n觸發價格：" + dir + info.getTOUCH());

			if (stk != null && stk[0] != null && ((Long.parseLong(stk[0].productStatus) & 0x400L) > 0) && stk[0].currencyName != null)
				sb.append("(" + stk[0].currencyName + ")");

			sb.append("\n---------------------------------");
		}
		else if (MODE == MODE_O)
		{
			sb.append("帳號：" + info.getText_Account() + "\n商品：" + info.getText_Stock()
					+ "\n---------------------------------\n買賣：" + info.getText_FBS1()
					+ "\n月份：" + info.getText_FDate1() + "(履約價格:"
					+ info.getText_FPrice1() + ")\nC／P：" + info.getText_FCP1() + "\n條件："
					+ info.getText_FSELECT() + "\n倉別：" + info.getText_FKIND() + "\n價格："
					+ info.getText_Price() + "\n數量：" + info.getVol()
					+ "　口\n---------------------------------\n委託日期："
					+ tu.getDate_format(CommonInfo.margin) + "\n執行時間：" + GetTouchTime()
					+ "\n觸發價格：" + dir + info.getTOUCH());

			if (stk != null && stk[0] != null && ((Long.parseLong(stk[0].productStatus) & 0x400L) > 0) && stk[0].currencyName != null)
				sb.append("(" + stk[0].currencyName + ")");

			sb.append("\n---------------------------------");
		}

		return sb.toString();
	}

	private void PushStock(String s)
	{
		PublishTelegram.getInstance().register("P", s);

		if (!NetworkManager.getInstance().hasObserver(this))
			NetworkManager.getInstance().addObserver(this);
	}

	private void SendQueryCommandOption(String function)
	{
		cancelflag = false;
		PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(function, true), FunctionTelegram.getInstance().getOptEX(function, 0, 100, ""), FOOrder_Touch.this);
	}

	private void SendQueryCommand(String function)
	{
		cancelflag = false;
		PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(function, true), FunctionTelegram.getInstance().getSTKFull(function), FOOrder_Touch.this);
	}

	private ImageView IV_DEC, IV_IN;

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
			case CALLBACK:
				if (stk.length > 0) {
					if (!stk[0].buy.equals("0"))
						TV_BUY.setText(stk[0].buy);
					else
						TV_BUY.setText("--");
					TV_BUY.postInvalidate();
					if (!stk[0].sell.equals("0"))
						TV_SELL.setText(stk[0].sell);
					else
						TV_SELL.setText("--");
					TV_SELL.postInvalidate();
					if (!stk[0].deal.equals("0"))
						TV_DEAL.setText(stk[0].deal);
					else
						TV_DEAL.setText("--");
					TV_DEAL.postInvalidate();
					
					//匯率
					if (((Long.parseLong(stk[0].productStatus) & 0x400L) > 0) 
							&& stk[0].currencyCode != null && stk[0].currencyName != null)
					{
						exchange_parent.setVisibility(View.VISIBLE);
						TV_EXCHANGE.setText(stk[0].currencyName);
					}
					else
					{
						exchange_parent.setVisibility(View.GONE);
						TV_EXCHANGE.setText("");
					}

					TV_EXCHANGE.postInvalidate();
				}

				if (PRICE == LIMIT && stk[0].deal.equals("0") == false)

				{
					if (stk[0].deal != null && stk[0].deal.length() > 0)
						FO_ED_PRICE.setText(stk[0].deal);
					else
						FO_ED_PRICE.setText(stk[0].yClose);
					FO_ED_PRICE.postInvalidate();
				} else if (PRICE == LIMIT) {
					if (stk[0].yClose.length() > 0)
						FO_ED_PRICE.setText(stk[0].yClose);
				}

				stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1 * 1000);
				stopProgressDialog();
				cancelflag = true;

				break;

			case PUSH:

				if (stk != null) {
					if (!stk[0].buy.equals("0"))
						TV_BUY.setText(stk[0].buy);
					else
						TV_BUY.setText("--");
					TV_BUY.postInvalidate();
					if (!stk[0].sell.equals("0"))
						TV_SELL.setText(stk[0].sell);
					else
						TV_SELL.setText("--");
					TV_SELL.postInvalidate();
					if (!stk[0].deal.equals("0"))
						TV_DEAL.setText(stk[0].deal);
					else
						TV_DEAL.setText("--");
					TV_DEAL.postInvalidate();

					TV_BUY.setBackgroundColor(0xFFCCCC99);
					TV_BUY.postInvalidate();
					TV_SELL.setBackgroundColor(0xFFCCCC99);
					TV_SELL.postInvalidate();
					TV_DEAL.setBackgroundColor(0xFFCCCC99);
					TV_DEAL.postInvalidate();
					handler.sendEmptyMessageDelayed(PUSH2, 1500);
				}
				break;

			case PUSH2:
				TV_BUY.setBackgroundColor(0x00CCCC99);
				TV_BUY.postInvalidate();
				TV_SELL.setBackgroundColor(0x00CCCC99);
				TV_SELL.postInvalidate();
				TV_DEAL.setBackgroundColor(0x00CCCC99);
				TV_DEAL.postInvalidate();
				stopProgressDialog();
				settingUpData(false);
				break;

			case FUT_DATA:

				if (FODATA == null) {
					FODATA = null;
					String fileCommand = TPTelegram.getfile("FUT");
					PublishTelegram.getInstance().send("p", "TP_SERVER", accountInfo.getTPProdID(), fileCommand, FOOrder_Touch.this);
				}

				break;

			case STOP_PROCESS:
				stopProgressDialog();
				break;
				
			case SHOW_HTML_DIALOG:
				String html = (String)message.obj;

				AccountDetailHelper.showHtmlDialog((IFunction) activity, html);
				
				break;
			}
		}
	};

	private UserInfo getSelectedUser() {
		String[] account = group.getUserAccount(activity, 1)[FO_ACCOUNT.getSelectedItemPosition()].toString().split("-");
		group.mapUser(1, account[0], account[1]);
		return group.getMapUserInfo();
	}

	protected ArrayAdapter<String> setupAdapter(String[] s) {
		ArrayAdapter<String> spinnerArrayAdapter = null;
		if (isPad()) {
			spinnerArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview_pad, s);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			spinnerArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, s);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
		}
		return spinnerArrayAdapter;
	}

	private ArrayAdapter<Object> setupAdapter_Object(Object[] o) {
		ArrayAdapter<Object> spinnerArrayAdapter = null;
		if (isPad()) {
			spinnerArrayAdapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview_pad, o);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			spinnerArrayAdapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview, o);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
		}

		return spinnerArrayAdapter;
	}

	// a screen diagonal of 6 inches or more counts as a pad
	private boolean isPad() {
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getWidth();
		display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2.0)
				+ Math.pow(metrics.heightPixels / metrics.ydpi, 2.0)) >= 6.0;
	}

	public void showProgressDialog(String message) {
		stopProgressDialog();
		pd = new ProgressDialog(activity);

		pd.setMessage(message);
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();
	}

	public void stopProgressDialog() {
		if (pd != null) {
			if (pd.isShowing())
				pd.dismiss();
			pd = null;
		}
	}

	private void showSimpleAlertDialog(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, message).show();
			}
		});
	}

	private void showToast(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (toast == null)
					toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				else
					toast.setText(message);
				toast.show();
			}
		});
	}

	private ViewGroup exchange_parent;

	private void setBestFiveSataus(boolean aFlag) {
		TextView newfive_text = (TextView) SubFOView.findViewById(R.id.TV_newfive_text);
		TableLayout newfive = (TableLayout) SubFOView.findViewById(R.id.TL_newfive);
		LinearLayout IOLayout = (LinearLayout) SubFOView.findViewById(R.id.LL_INOUT);

		if (newfive_text != null && newfive != null) // 避免有的client無設定此功能
		{
			if (true == aFlag) {
				newfive_text.setVisibility(View.VISIBLE);
				newfive.setVisibility(View.VISIBLE);
				IOLayout.setVisibility(View.VISIBLE);
			} else {
				newfive_text.setVisibility(View.GONE);
				newfive.setVisibility(View.GONE);
				IOLayout.setVisibility(View.GONE);
			}

		}

	}

	private void settingUpData(boolean clean) {
		String FObuy_tmp[] = new String[] { "0", "0", "0", "0", "0" };
		String FObuyVolumn_tmp[] = new String[] { "0", "0", "0", "0", "0" };
		String FOsell_tmp[] = new String[] { "0", "0", "0", "0", "0" };
		String FOsellVolumn_tmp[] = new String[] { "0", "0", "0", "0", "0" };
		String ss_min = null;
		String bs_max = null;

		if (!clean && stk != null)
		{
			bs_max = stk[0].hi;
			ss_min = stk[0].low;
			FObuy_tmp = stk[0].buyPrice5;
			FObuyVolumn_tmp = stk[0].buyVolume5;
			FOsell_tmp = stk[0].sellPrice5;
			FOsellVolumn_tmp = stk[0].sellVolume5;
		}
		TextView row_bv = null, row_b = null, row_s = null, row_sv = null, row_bs = null, row_ss = null;

		for (int row = 0; row < 5; row++)
		{
			switch (row)
			{
			case 0:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow1_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow1_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow1_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow1_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow1_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow1_5);
				break;
			case 1:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow2_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow2_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow2_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow2_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow2_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow2_5);
				break;
			case 2:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow3_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow3_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow3_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow3_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow3_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow3_5);
				break;
			case 3:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow4_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow4_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow4_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow4_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow4_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow4_5);
				break;
			case 4:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow5_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow5_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow5_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow5_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow5_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow5_5);
				break;
			}
			{
				if (FObuy_tmp[row] != null && !FObuy_tmp[row].equals("") && !FObuy_tmp[row].equals("0")) {
					row_b.setText(FObuyVolumn_tmp[row]);

					float t = Float.parseFloat(FObuy_tmp[row]) - Float.parseFloat(stk[0].yClose);
					if (t > 0) {
						row_bs.setTextColor(0xFFFF0000);
					} else if (t == 0) {
						row_bs.setTextColor(0xFFFFFF00);
					} else {
						row_bs.setTextColor(0xFF00FF00);
					}

					if(stk[0].deal.equals(FObuy_tmp[row]))
						row_bs.setBackgroundColor(0xFF444444);
					else
						row_bs.setBackgroundColor(0xFF000000);
											
					if (FObuy_tmp[row].equals(bs_max)) {
						row_bv.setTextColor(0xFFFF0000);
						row_bv.setText("H");
					} else if (FObuy_tmp[row].equals(ss_min)) {
						row_bv.setTextColor(0xFF00FF00);
						row_bv.setText("L");
					} else {
						row_bv.setTextColor(0xFFFFFFFF);
						row_bv.setText("");
					}

					row_bs.setText(FObuy_tmp[row]);
				} else {
					row_bv.setTextColor(0xFFFFFFFF);
					row_bv.setText("");

					row_b.setTextColor(0xFFFFFFFF);
					row_b.setText("--");

					row_bs.setTextColor(0xFFFFFFFF);
					row_bs.setText("--");
					row_bs.setBackgroundColor(0xFF000000);
				}

				row_bv.postInvalidate();
				row_b.postInvalidate();
				row_bs.postInvalidate();
				
				row_bs.setOnClickListener(price_orderB);
			}
		}
		for (int row = 0; row < 5; row++) {
			switch (row) {
			case 0:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow1_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow1_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow1_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow1_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow1_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow1_5);
				break;
			case 1:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow2_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow2_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow2_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow2_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow2_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow2_5);
				break;
			case 2:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow3_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow3_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow3_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow3_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow3_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow3_5);
				break;
			case 3:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow4_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow4_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow4_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow4_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow4_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow4_5);
				break;
			case 4:
				row_bv = (TextView) SubFOView.findViewById(R.id.TV_URow5_0);
				row_b = (TextView) SubFOView.findViewById(R.id.TV_URow5_1);
				row_bs = (TextView) SubFOView.findViewById(R.id.TV_URow5_2);
				row_ss = (TextView) SubFOView.findViewById(R.id.TV_URow5_3);
				row_s = (TextView) SubFOView.findViewById(R.id.TV_URow5_4);
				row_sv = (TextView) SubFOView.findViewById(R.id.TV_URow5_5);
				break;
			}
			{
				if (FOsell_tmp[row] != null && !FOsell_tmp[row].equals("") && !FOsell_tmp[row].equals("0")) {
					row_s.setText(FOsellVolumn_tmp[row]);

					float t = Float.parseFloat(FOsell_tmp[row]) - Float.parseFloat(stk[0].yClose);
					if (t > 0) {
						row_ss.setTextColor(0xFFFF0000);
					} else if (t == 0) {
						row_ss.setTextColor(0xFFFFFF00);
					} else {
						row_ss.setTextColor(0xFF00FF00);
					}
					
					if(stk[0].deal.equals(FOsell_tmp[row]))
						row_ss.setBackgroundColor(0xFF444444);
					else
						row_ss.setBackgroundColor(0xFF000000);
					
					if (FOsell_tmp[row].equals(bs_max)) {
						row_sv.setTextColor(0xFFFF0000);
						row_sv.setText("H");
					} else if (FOsell_tmp[row].equals(ss_min)) {
						row_sv.setTextColor(0xFF00FF00);
						row_sv.setText("L");
					} else {
						row_sv.setTextColor(0xFFFFFFFF);
						row_sv.setText("");
					}

					row_ss.setText(FOsell_tmp[row]);
				} else {
					row_sv.setTextColor(0xFFFFFFFF);
					row_sv.setText("");

					row_s.setTextColor(0xFFFFFFFF);
					row_s.setText("--");

					row_ss.setTextColor(0xFFFFFFFF);
					row_ss.setText("--");
					row_ss.setBackgroundColor(0xFF000000);
				}

				row_sv.postInvalidate();
				row_ss.postInvalidate();

				row_s.postInvalidate();
				
				row_ss.setOnClickListener(price_orderS);
				
			}
		}
		
		TextView InRed_F = (TextView) SubFOView.findViewById(R.id.InRed_F);
		TextView InGreen_F = (TextView) SubFOView.findViewById(R.id.InGreen_F);
		if (true == clean)
		{
			InRed_F.setVisibility(View.GONE);
			InGreen_F.setVisibility(View.GONE);
		}
		else
		{
			String tmpIn;
			if (stk != null)
			{
				tmpIn = stk[0].buyBestFive;
			}
			else
			{
				tmpIn = "";
			}
			
			if (tmpIn == null || tmpIn.equals("null") || tmpIn.equals("")) {
				tmpIn = "0";
			}

			Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			final int wideScreen = metrics.widthPixels;

			float ratio = Float.parseFloat(tmpIn) / 100.0f;
			float ratioPix = (wideScreen) * ratio;
			BigDecimal pix = new BigDecimal(ratioPix);

			InRed_F.setVisibility(View.VISIBLE);
			InGreen_F.setVisibility(View.VISIBLE);
			InRed_F.setWidth(pix.intValue());
			InGreen_F.setWidth(wideScreen - pix.intValue());
			InRed_F.postInvalidate();
			InGreen_F.postInvalidate();
		}

	}

	private View.OnClickListener price_orderB = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String str = ((TextView) v).getText().toString();

			if(!str.equals("") && !str.equals("--"))
			{
				getPrice(LIMIT);
				FO_ED_PRICE.setEnabled(true);
				((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(str);
			}
		}
	};
	
	private View.OnClickListener price_orderS = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String str = ((TextView) v).getText().toString();

			if(!str.equals("") && !str.equals("--"))
			{
				getPrice(LIMIT);
				FO_ED_PRICE.setEnabled(true);
				((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(str);
			}
			
		}
	};

	@Override
	public void callback(TelegramData aTelegram) {
		new TPParse();
		TPTelegramData data = TPParse.parseTelegram(activity, aTelegram);

		handler.sendEmptyMessageDelayed(STOP_PROCESS, 1 * 1000);

		STKItemArray stks = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(aTelegram.content));

		if (aTelegram.gatewayCode == 0) {

			if (aTelegram.peterCode == 0) {
				if (data.funcID.toUpperCase().endsWith("RANGE")) {

					fo_f_list = new ArrayList<String>();
					for (int i = 0; i < stks.list.size(); i++) {
						FutureListItem item = new FutureListItem();
						item.code = stks.list.get(i).code.replaceAll(fo_list_id[MODE][SP_ITEM.getSelectedItemPosition()], "");
						item.deal = stks.list.get(i).deal;
						item.yclose = stks.list.get(i).yClose;

						if (item.code.indexOf("/") == -1) {
							item.date = tu.TransCode2FutureDate(item.code);
							fo_f_list.add(item.code);
						}
					}
					stk_handler.sendEmptyMessage(QUERY_DATE);
				} else if (data.funcID.toUpperCase(Locale.US).endsWith("FILE")) {
					String dataSource = IOUtility.readString(data.data);

					String[] splitSource = dataSource.split("\r\n");
					fo_o_list = new String[splitSource.length];
					for (int i = 0; i < splitSource.length; i++) {
						String[] option = splitSource[i].split("=");
						fo_o_list[i] = option[0];

						// decimal places, count, then the strike price codes
						String[] o_price = option[1].split(",");

						BigDecimal price[] = new BigDecimal[Integer.parseInt(o_price[1])];
						String code[] = new String[Integer.parseInt(o_price[1])];

						if (o_price[0].equals("0")) {
							for (int j = 0; j < price.length; j++) {
								code[j] = new String(o_price[j + 2]);
								price[j] = new BigDecimal(o_price[j + 2]);
							}
						} else {
							for (int j = 0; j < price.length; j++) {
								code[j] = new String(o_price[j + 2]);

								StringBuffer tmp = new StringBuffer(o_price[j + 2]);
								tmp.insert(tmp.length() - Integer.parseInt(o_price[0]), ".");

								price[j] = new BigDecimal(tmp.toString());
							}
						}

						fo_o_price.put(fo_o_list[i], price);
						fo_o_price_code.put(fo_o_list[i], code);
					}

					stk_handler.sendEmptyMessage(QUERY_ODATA);
				} else if (data.funcID.toUpperCase(Locale.US).endsWith("GETSTK")) {

					if (stks.list.size() > 0) {

						if (stks.list.get(0).error == null) {
							stk = new STKItem[stks.list.size()];
							for (int i = 0; i < stks.list.size(); i++)
								stk[i] = stks.list.get(i);

							handler.sendEmptyMessage(CALLBACK);
							cancelflag = true;
						} else {
							showSimpleAlertDialog(stks.list.get(0).error);
							stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
							activity.onBackPressed();
						}
					} else {
						showSimpleAlertDialog("查無此商品!");
						activity.onBackPressed();
					}
				} else if (data.funcID.toUpperCase(Locale.US).endsWith("W1012")) {

					AccountsObject obj = (AccountsObject) data.tp;

					isComfirm = false;
					if (obj.getMSG() != null) {
						showSimpleAlertDialog(obj.getMSG());
						activity.onBackPressed();

					}
					else {
						String html = obj.getHTML();
						
						if(!TextUtils.isEmpty(html))
						{
							handler.sendMessage(handler.obtainMessage(SHOW_HTML_DIALOG, html));
						
							stk_handler.sendEmptyMessage(ORDER_OK);
						}
						else {
							showSimpleAlertDialog(accountInfo.getMessage("FO_DONE"));

							stk_handler.sendEmptyMessage(ORDER_OK);
						}
					}
				}

				cancelflag = true;
			} else {
				showSimpleAlertDialog(data.message);
				activity.onBackPressed();
			}
		} else {
			showSimpleAlertDialog(data.message);
			activity.onBackPressed();
		}
	}

	private Handler stk_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_DATE:
				// 期貨 日期
				ArrayList<String> date = new ArrayList<String>();
				for (int i = 0; i < fo_f_list.size(); i++) {
					if (fo_f_list.get(i).indexOf("/") == -1) {
						if (fo_f_list.get(i).length() == 3) {
							date.add(tu.getFutureYear(fo_f_list.get(i).substring(2, 3)) + "/"
									+ tu.getFutureMonth(fo_f_list.get(i).substring(1, 2)) + "W"
									+ (fo_f_list.get(i).substring(0, 1)));
						} else {
							date.add(tu.getFutureYear(fo_f_list.get(i).substring(1, 2)) + "/"
									+ tu.getFutureMonth(fo_f_list.get(i).substring(0, 1)));
						}
						f_date1_code.put(date.get(date.size() - 1), fo_f_list.get(i));
					}
				}

				ArrayAdapter<Object> spAp_date = setupAdapter_Object(date.toArray());
				SP_DATE.setAdapter(spAp_date);

				break;
			case QUERY_ODATA:
				// 選擇權 日期
				String[] date_Value = new String[fo_o_list.length];
				for (int i = 0; i < fo_o_list.length; i++) {
					date_Value[i] = fo_o_list[i].substring(0, 4) + "/" + fo_o_list[i].substring(4);
				}
				ArrayAdapter<Object> spAp_date_v = setupAdapter_Object(date_Value);
				SP_DATE.setAdapter(spAp_date_v);

				break;

			case ORDER_OK:
				ClearData();

				if (MODE == MODE_DEF || MODE == MODE_O)
					FO_ED_PRICE.setText("");

				stopProgressDialog();
				return;

			case HANDLE_ORDER_PUSH:
				if(!TextUtils.isEmpty(stk[0].code))
					PushStock(stk[0].code);
				return;

			case CLEAR_ORDER_PUSH:
				if (NetworkManager.getInstance().hasObserver(FOOrder_Touch.this))
					NetworkManager.getInstance().removeObserver(FOOrder_Touch.this);
				return;
			}

			handler.sendEmptyMessageDelayed(STOP_PROCESS, 2000);
		}

	};

	

	private void ClearData() {
		ClearTouchPrice();
		
		if (TV_EXCHANGE != null && exchange_parent != null)
		{
			exchange_parent.setVisibility(View.GONE);
		}

		if (MODE == MODE_DEF)
		{
			if (FO_ED_VOL != null)
				FO_ED_VOL.setText("");
		}
		else if (MODE == MODE_O)
		{
			if (TV_STPRICE != null && TV_CP != null)
			{
				TV_STPRICE.setText("--");
				TV_CP.setText("--");
			}

			if (FO_ED_VOL != null)
			{
				FO_ED_VOL.setText("");
			}
		}

		TV_ITEM.setText("--");
		TV_DATE.setText("--");

		stk_handler.sendEmptyMessage(CLEAR_ORDER_PUSH);

		stk = null;
		TV_BUY.setText("--");
		TV_SELL.setText("--");
		TV_DEAL.setText("--");
	}

	private boolean CheckFOLimit(String lim, String itemid) {
		String[] s_list = lim.split(",");
		boolean flag = false;

		for (int i = 0; i < s_list.length; i++) {
			if (itemid.equals(s_list[i]))
				flag = true;
		}
		return flag;
	}

	private void SetupItemList() {
		if (MODE == MODE_DEF) {
			// the first entry of the futures lists is skipped
			String[] names = configProperties.getProperty("03_Name").split(",");
			String[] codes = configProperties.getProperty("03_Code").split(",");
			fo_list_name[0] = new String[names.length - 1];
			fo_list_id[0] = new String[codes.length - 1];
			System.arraycopy(names, 1, fo_list_name[0], 0, fo_list_name[0].length);
			System.arraycopy(codes, 1, fo_list_id[0], 0, fo_list_id[0].length);
		}
		fo_list_name[1] = configProperties.getProperty("04_Name").split(",");
		fo_list_id[1] = configProperties.getProperty("04_Code").split(",");
	}

	private void SetupOMODE() {
		((LinearLayout) SubFOView.findViewById(R.id.LAYOUT_STPRICE)).setVisibility(View.VISIBLE);
		((LinearLayout) SubFOView.findViewById(R.id.LAYOUT_CP)).setVisibility(View.VISIBLE);
		FO_SETUP.setOnClickListener(listen_setupO);
	}

	private void SetupFMODE() {
		LinearLayout LAYOUT_STPRICE = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_STPRICE);
		if (LAYOUT_STPRICE != null)
			LAYOUT_STPRICE.setVisibility(View.GONE);

		LinearLayout LAYOUT_CP = (LinearLayout) SubFOView.findViewById(R.id.LAYOUT_CP);
		if (LAYOUT_CP != null)
			LAYOUT_CP.setVisibility(View.GONE);

		FO_SETUP.setOnClickListener(listen_setupF);
	}

	private void SetupOTRADE() {
		FO_OTRADE = (Spinner) SubFOView.findViewById(R.id.Spinner_OTRADE);
		// options use trade mode 3
		int trade_mode = (MODE == MODE_O) ? 3 : MODE;
		String[] FO_TYPE = TPP.getOTRADE_NAME(trade_mode);

		fo_kind = (FO_TYPE == null) ? fo_kind : FO_TYPE;

		ArrayAdapter<String> spinnerArrayAdapter = setupAdapter(fo_kind);
		FO_OTRADE.setAdapter(spinnerArrayAdapter);
	}

	private void SetupFOPrice() {
		getPrice(LIMIT);
	}

	private void SetupTouchPrice() {
		StringBuffer sb_msg = new StringBuffer("觸發條件設定");

		String[] s_tmp = touchSettings.split(",");

		boolean default_flag = s_tmp.length > 3 ? true : false;

		View dialog = localInflater.inflate(R.layout.order_fo_touch_setupprice, null);

		RadioButton RB_DEAL0 = (RadioButton) dialog.findViewById(R.id.RB_DEAL0);
		RadioButton RB_DEAL1 = (RadioButton) dialog.findViewById(R.id.RB_DEAL1);

		if (default_flag) {
			if (s_tmp[0].equals("0")) {
				RB_DEAL0.setChecked(true);
				RB_DEAL1.setChecked(false);
			} else if (s_tmp[0].equals("1")) {
				RB_DEAL0.setChecked(false);
				RB_DEAL1.setChecked(true);
			}
		}

		ET_TPRICE1 = (EditText) dialog.findViewById(R.id.ET_PRICE_TOUCH1);
		ET_TPRICE2 = (EditText) dialog.findViewById(R.id.ET_PRICE_TOUCH2);

		if (default_flag) {
			if (s_tmp[0].equals("0"))
				ET_TPRICE1.setText(s_tmp[1]);
			else if (s_tmp[0].equals("1"))
				ET_TPRICE2.setText(s_tmp[1]);
		} else {
			ET_TPRICE1.setText(getdeal());
		}

		RB_DEAL = (RadioGroup) dialog.findViewById(R.id.RG_TOUCH_DEAL);
		RB_DEAL.setOnCheckedChangeListener(listen_RG_DEAL);

		final Spinner spn_stime = (Spinner) dialog.findViewById(R.id.sp_stime);
		ArrayAdapter<String> spnSt = setupAdapter(s_time);
		spn_stime.setAdapter(spnSt);

		final Spinner spn_etime = (Spinner) dialog.findViewById(R.id.sp_etime);
		ArrayAdapter<String> spnEt = setupAdapter(e_time);
		spn_etime.setAdapter(spnEt);

		final EditText et_stime = (EditText) dialog.findViewById(R.id.et_stime);
		final EditText et_etime = (EditText) dialog.findViewById(R.id.et_etime);

		if (default_flag) {

			spn_stime.setSelection(Integer.parseInt(s_tmp[2]));
			et_stime.setText(s_tmp[3]);

			spn_etime.setSelection(Integer.parseInt(s_tmp[4]));
			et_etime.setText(s_tmp[5]);
		}

		new AlertDialog.Builder(activity).setTitle(sb_msg).setView(dialog).setPositiveButton(accountInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			/**
			 * 按下OK按鈕後所要處理的內容
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer Message = new StringBuffer();

				StringBuffer cont = new StringBuffer();
				TV_TOUCH = (TextView) SubFOView.findViewById(R.id.TV_TOUCH);

				String ST = spn_stime.getSelectedItem().toString();
				String st = et_stime.getText().toString();
				String ET = spn_etime.getSelectedItem().toString();
				String et = et_etime.getText().toString();

				if ((ET_TPRICE1.getText().toString().length() == 0 && RB_DEAL0.isChecked())
						|| (ET_TPRICE2.getText().toString().length() == 0 && RB_DEAL1.isChecked())) {
					showSimpleAlertDialog(accountInfo.getMessage("FO_STOP_TP_NOPRICE"));
					return;
				}

				if (st.length() == 0 || et.length() == 0) {
					showSimpleAlertDialog("觸發時間不可空白!");
					return;
				}

				if (!CheckTouchTime(ST, st, ET, et)) {
					showSimpleAlertDialog(accountInfo.getMessage("FBS_TOUCHORDER_TIME_MSG"));
					return;
				}

				StringBuffer ts = new StringBuffer();

				StringBuffer t = new StringBuffer().append(ST).append(":").append(st).append("-").append(ET).append(":").append(et);

				SetTouchTime(t.toString());

				if (RB_DEAL0.isChecked() && !RB_DEAL1.isChecked()) {
					cont.append("成交價>=");
					cont.append(ET_TPRICE1.getText().toString());

					TOUCH_DIR = "0";
					TV_TOUCH.setHint(ET_TPRICE1.getText().toString());

					ts.append(TOUCH_DIR).append(",");
					ts.append(ET_TPRICE1.getText().toString()).append(",");

					if (CheckTouchPriceLimit(ET_TPRICE1.getText().toString())) {
						showSimpleAlertDialog(accountInfo.getMessage("FBS_TOUCHORDER_LIMIT_ALERT_MSG"));
					}

				} else if (!RB_DEAL0.isChecked() && RB_DEAL1.isChecked()) {
					cont.append("成交價<=");
					cont.append(ET_TPRICE2.getText().toString());

					TOUCH_DIR = "1";
					TV_TOUCH.setHint(ET_TPRICE2.getText().toString());

					ts.append(TOUCH_DIR).append(",");
					ts.append(ET_TPRICE2.getText().toString()).append(",");

					if (CheckTouchPriceLimit(ET_TPRICE2.getText().toString())) {
						showSimpleAlertDialog(accountInfo.getMessage("FBS_TOUCHORDER_LIMIT_ALERT_MSG"));
					}
				}

				StringBuffer timeS = cont.append("\n").append(GetTouchTime());

				// direction,price,start hour index,start minute,end hour index,end minute
				StringBuffer settings = ts.append(spn_stime.getSelectedItemPosition()).append(",").append(et_stime.getText().toString()).append(",");
				settings.append(spn_etime.getSelectedItemPosition()).append(",").append(et_etime.getText().toString());

				touchSettings = settings.toString();

				TV_TOUCH.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
				TV_TOUCH.setText(timeS.toString());
			}
		}).setNegativeButton(accountInfo.getMessage("CANCEL"), null).show();
	}

	private boolean CheckTouchTime(String s1, String s2, String e1, String e2) {
		boolean flag = true;

		int ss = Integer.parseInt(s2);
		int ee = Integer.parseInt(e2);

		if (ss >= 60 || ss < 0 || ee >= 60 || ee < 0)
			flag = false;

		if (s1.equals("08"))
			flag = (ss >= 44) ? flag : false;

		if (e1.equals("13"))
			flag = (ee <= 46) ? flag : false;

		if (Integer.parseInt(s1) * 60 + ss > Integer.parseInt(e1) * 60 + ee)
			flag = false;

		return flag;
	}

	private String getdeal() {
		if (stk != null) {
			return stk[0].deal.equals("") || stk[0].deal.equals("0") ? stk[0].yClose : stk[0].deal;
		} else {
			return "";
		}
	}

	private boolean CheckTouchPriceLimit(String s) {
		boolean flag = false;
		if (stk == null)
			return true;

		String yClose = stk[0].yClose;

		if (yClose != null && stk[0].marketType.equals("03")) {
			// 漲價超過此倍數
			if (Double.valueOf(yClose) * Double.valueOf(accountInfo.getMessage("FBS_TOUCHORDER_LIMIT_VALUE_UP")) < Double.valueOf(s))
				flag = true;
			// 跌價超過此倍數
			else if (Double.valueOf(yClose) * Double.valueOf(accountInfo.getMessage("FBS_TOUCHORDER_LIMIT_VALUE_DOWN")) > Double.valueOf(s))
				flag = true;
		}

		return flag;
	}

	private void ClearTouchPrice() {
		if (TV_TOUCH != null)
			TV_TOUCH.setText("--");
	}

	private String GetTouchTime() {
		return TOUCH_TIME;
	}

	private void SetTouchTime(String s) {
		TOUCH_TIME = s;
	}

	private String getidcode(int position) {
		return fo_list_id[MODE][position];
	}


	@Override
	public void pushAlarm(String m, String globalType, byte[] aTelegram) {
		ArrayList<STKItem> results = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, aTelegram).list;
		final STKItem[] stks = results.toArray(new STKItem[results.size()]);

		handler.post(new Runnable() {
			public void run() {
				if (stk != null && stks[0].code.equals(stk[0].code)) {
					STKItemUtility.updateItem(stk[0], stks[0]);

					handler.sendEmptyMessage(PUSH);
				}
			}
		});

	}

	@Override
	public void pushMessage(String m, String globalType) {
	}

	@Override
	public void callbackTimeout() {
		isComfirm = false;
		stopProgressDialog();

		showSimpleAlertDialog("伺服器回應逾時,請重新確認您設定的期權。");
	}
}
