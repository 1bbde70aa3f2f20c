package com.drateto.trade.classic.order;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import android.app.Dialog;
import android.view.Window;
import android.widget.RadioGroup;
import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.SpinnerAdapter;
import android.widget.ExpandableListView;
import java.util.Collection;
import android.os.Build;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.UICalculator;
import java.util.Hashtable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.CompoundButton;
import android.text.Spanned;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.TPTelegram;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView.BufferType;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.annotation.SuppressLint;
import com.drateto.widget.utility.DialogUtility;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import java.util.Locale;
import android.widget.BaseExpandableListAdapter;
import android.widget.AbsListView;
import java.util.Iterator;

/**
 * Order-entry fragment for futures and options; it is registered as a network callback, a push
 * observer and the price-click listener of the bid/ask list.
 */
public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {
	
	/**
	 * Constants 0 to 12 form one public index set, so each value must stay unique and in this
	 * order for code that indexes by them.
	 */
	public static final int OTRADE = 0;
	public static final int STOCKID = 1;
	public static final int DATE = 2;
	public static final int DATE2 = 3;
	public static final int STPRICE = 4;
	public static final int STPRICE2 = 5;
	public static final int BS = 6;
	public static final int BS2 = 7;
	public static final int CAPU = 8;
	public static final int CAPU2 = 9;
	public static final int VOL = 10;
	public static final int STRATEGY = 11;
	public static final int ORCN = 12;

	/**
	 * Order modes, in the same order as fo_data: single futures, futures spread, single option,
	 * option combination. A mode value is the position of its label in fo_data.
	 */
	private static final int MODE_F = 0;
	private static final int MODE_F2 = 1;
	private static final int MODE_O = 2;
	private static final int MODE_O2 = 3;

	/**
	 * Price type chosen for the order; DEFAULT (-1) means none has been chosen yet.
	 */
	private static final int LIMIT = 0;
	private static final int MARKET = 1;
	private static final int RANGE = 2;
	private static final int DEFAULT = -1;

	/**
	 * Message codes of handler. They share one number space with CALLBACK (0), PUSH (1) and
	 * PUSH2 (2), so a new code must not reuse any of these values.
	 */
	private static final int FUT_DATA = 3;
	private static final int FODEF_SETUP = 4;
	private static final int NO_ITEM = 5;
	private static final int POPULAR_LIST_F = 6;
	private static final int POPULAR_LIST_O = 7;
	private static final int POPULAR_LIMIT = 8;
	private static final int CLEAR_DATA = 9;
	private static final int CALLBACK = 0;

	private static final int STOP_PROGRESS = 10;
	private static final int SHOW_HTML_DIALOG = 11;
	private static final int HANDLE_ORDER_PUSH = 12;
	private static final int CLEAR_ORDER_PUSH = 13;

	/**
	 * PUSH applies a pushed quote and flashes the prices; PUSH2, sent 1.5 s later, clears the flash.
	 */
	private static final int PUSH2 = 2;
	private static final int PUSH = 1;

	private int MODE = MODE_F;
	private int PRICE = DEFAULT;

	/**
	 * Flag held as the string "Y"/"N" rather than a boolean.
	 */
	private String POPULAR_LIMIT_FLAG = "N";
	private String OPTYPE = "";

	private View FOView = null;
	private View SubFOView = null;

	private ViewGroup exchange_parent;
	private ViewGroup BSView;
	private ViewGroup CP;
	private ViewGroup DATEView;
	private ViewGroup MONEY;

	private LayoutInflater localInflater;

	private View FView = null;
	private View OView = null;
	private View CP2;
	private View MONEY2;
	private View F_DATE2View;
	private View O_DATE2View;
	private View F_BS2View;
	private View O_BS2View;
	private View ComfirmView;
	private View strategyView;

	private String[] fo_products;
	private String[] fo_products_code;
	private String[] fo_f_list;
	private String[] fo_o_list;
	private String[] fo_price;
	private String[] fo_price_COLD;
	private String[] fo_price_PLUS;
	/**
	 * fo_data labels are indexed by the MODE_ constants, so reordering this array changes which
	 * mode each label selects.
	 */
	private String[] fo_data = { "期貨單式", "期貨價差", "選擇權單式", "選擇權複式" };
	private String[] fo_select = { "ROD", "IOC", "FOK" };
	/**
	 * Time-in-force choices without ROD; the other list has ROD at index 0, so the two lists give
	 * different positions for the same choice.
	 */
	private String[] fo_select2 = { "IOC", "FOK" };
	private String[] fo_kind = { "自動", "新倉", "平倉" };

	/**
	 * LinkedHashMap keeps insertion order, so keys come back in the order they were added, which
	 * keeps list and spinner positions stable.
	 */
	private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
	private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
	private LinkedHashMap<String, String> f_date1_code = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, ArrayList<String>> f_date2 = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> f_date2_code = new LinkedHashMap<String, ArrayList<String>>();

	private ScrollView SV_FO = null;
	private TPLibAdapter TPLib;
	private String[] data;

	private Bundle TransData = new Bundle();

	private StrategyDetailInfo strategyDI = null;
	/**
	 * FIFO queues, one per leg and side, so picked indices come back in the order they were
	 * queued.
	 */
	private Queue<Integer> pick_M1 = new LinkedList<Integer>();
	private Queue<Integer> pick_M2 = new LinkedList<Integer>();
	private Queue<Integer> pick_P1 = new LinkedList<Integer>();
	private Queue<Integer> pick_P2 = new LinkedList<Integer>();
	private TextView TV_N_PRICE;
	private TextView TV_B_PRICE;
	private TextView TV_S_PRICE;
	private TextView TV_EXCHANGE;

	private Spinner FO_PRODUCTS;
	private Spinner FO_ACCOUNT;
	private Spinner FO_SELECT;
	private Spinner FO_ORDERKIND;
	private Spinner FO_KIND;
	private Spinner FO_STRATEGY;
	private Button FO_SETUP;
	private Toast toast;
	private TextWatcher priceWatcher = null;

	private int FOflag = 0;
	private boolean cancelflag = true;
	private boolean ORDERCHECK = true;
	private boolean isComfirm = false;

	private EditText FO_ED_PRICE;
	private EditText FO_ED_VOL;
	private ImageView IV_IN = null;

	private ImageView IV_DEC = null;

	private String[] FODATA = null;
	private boolean isFODEF = false;
	private String[] POPULAR_FDATA = null;
	private String[] POPULAR_ODATA = null;
	private int selitem = 0;
	private int selitem2 = 0;

	private LinkedHashMap<String, String> POPU_MAP = new LinkedHashMap<String, String>();
	private boolean isPOPU = false;
	private OrderBoxV2 oss = null;
	private boolean isOSS = false;

	private ProgressDialog pd = null;
	private CertificateUtility caUtility = new CertificateUtility();
	private EditText ET_TPWD = null;
	private ACCInfo accInfo;
	private TradeUtility tu;
	/**
	 * -1 means no order type has been set yet.
	 */
	private int orderType = -1;
	private boolean isAccounts = false;

    private UserGroup group = null;
	private String ReverseType;
	private String EventTypeName = "";
	private String Target_idCode;

	private STKItem[] stk = null;
	private TradeInfo FO_TI = null;

	private AdapterView.OnItemSelectedListener	listenr_fokind		= new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Choosing the kind already shown does nothing, so the sub-view is not torn down and
			// rebuilt.
			if (orderType == position)
				return;

			// The old sub-view must be detached before SubFOView is added again below, because a
			// View can have only one parent.
			if (SubFOView.getParent() != null) {
				SV_FO.removeAllViewsInLayout();
			}
			// Runs before orderType is updated, so anything settingUpData reads still sees the
			// previous kind.
			settingUpData(true);
			SetMODE(fo_data[position]);
			orderType = position;
			if (fo_data[position].equals("期貨單式") || fo_data[position].equals("期貨價差")) {
				SubFOView = FView;
				setBestFiveSataus(true);

				String str[] = configProperties.getProperty("03_Name").split(",");
				String str_code[] = configProperties.getProperty("03_Code").split(",");
				// The first entry of 03_Name and 03_Code is skipped, so "A,B,C" yields products
				// {B, C}. A list with a single entry gives an empty array; a missing property
				// throws here.
				fo_products = new String[str.length - 1];
				fo_products_code = new String[str_code.length - 1];

				System.arraycopy(str, 1, fo_products, 0, fo_products.length);
				System.arraycopy(str_code, 1, fo_products_code, 0, fo_products_code.length);

				BSView = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getParent();
				DATEView = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getParent();
				FO_SETUP = ((Button) SubFOView.findViewById(R.id.BTN_SETUP));
				FO_ED_PRICE = ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE));
				FO_ED_VOL = ((EditText) SubFOView.findViewById(R.id.ET_FO_VOL));
				ViewGroup FO_ViewGroup = (ViewGroup) FO_SETUP.getParent();

				if (fo_data[position].equals("期貨單式")) {
					if (!accInfo.getTPProdID().toUpperCase().equals("CBS")) {
						FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					// 期貨單式不用選策略
					FO_STRATEGY = null;
					// The order-kind labels from TPParameters replace the default fo_kind only
					// when they are set.
					if (TPParameters.getInstance().getF1OTRADE_SHOW() != null)
						fo_kind = TPParameters.getInstance().getF1OTRADE_SHOW();
					// The second-leg views are taken out only if they are still attached;
					// F_BS2View keeps a reference to them so the spread branch can put them back.
					if (BSView.indexOfChild(SubFOView.findViewById(R.id.TV_BS2)) != -1) {
						F_BS2View = SubFOView.findViewById(R.id.TV_BS2);
						F_DATE2View = SubFOView.findViewById(R.id.TV_DATE2);

						BSView.removeViewInLayout(F_BS2View);
						DATEView.removeViewInLayout(F_DATE2View);
						// Removing the setup button and adding it again moves it to the last
						// position in its row.
						FO_ViewGroup.removeViewInLayout(FO_SETUP);
						FO_ViewGroup.addView(FO_SETUP);
					}
				}
				else {
					if (!accInfo.getTPProdID().toUpperCase().equals("CBS")) {
						FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					FO_STRATEGY = null; // 期貨價差不需要顯示空的策略欄位
					if (TPParameters.getInstance().getF2OTRADE_SHOW() != null)
						fo_kind = TPParameters.getInstance().getF2OTRADE_SHOW();
					// Putting the legs back needs both that they are missing and that a reference
					// is held; the reference is cleared after re-adding so they are not added
					// twice.
					if (BSView.indexOfChild(SubFOView.findViewById(R.id.TV_BS2)) == -1
							&& F_BS2View != null) {
						BSView.addView(F_BS2View);
						DATEView.addView(F_DATE2View);

						F_BS2View = null;
						F_DATE2View = null;
					}
				}
				cleanView(position);
			}
			else if (fo_data[position].equals("選擇權單式") || fo_data[position].equals("選擇權複式")) {
				SubFOView = OView;

				String str[] = configProperties.getProperty("04_Name").split(",");
				String str_code[] = configProperties.getProperty("04_Code").split(",");
				// Unlike the futures lists, the option lists are used whole, including their first
				// entry.
				fo_products = str;
				fo_products_code = str_code;

				BSView = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getParent();
				DATEView = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getParent();
				MONEY = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getParent();
				CP = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getParent();
				FO_SETUP = ((Button) SubFOView.findViewById(R.id.BTN_SETUP));
				FO_ED_PRICE = ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE));
				FO_ED_VOL = ((EditText) SubFOView.findViewById(R.id.ET_FO_VOL));
				ViewGroup FO_ViewGroup = (ViewGroup) FO_SETUP.getParent();

				if (fo_data[position].equals("選擇權單式")) {
					if (!accInfo.getTPProdID().toUpperCase().equals("CBS")) {
						FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					setBestFiveSataus(true);

					FO_STRATEGY = (Spinner) SubFOView.findViewById(R.id.Spinner_STRATEGY);
					String[] singleStrategyListName = (String[]) StrategyInfo.getInstance().getSingleStraegyListName();

					// With no single-leg strategies the row is hidden and FO_STRATEGY is null,
					// which later code must allow for.
					if (singleStrategyListName.length > 0) {
						ArrayAdapter<Object> adapter_single = setupAdapter_Object(singleStrategyListName);
						FO_STRATEGY.setAdapter(adapter_single);
						FO_STRATEGY.setOnItemSelectedListener(listenr_strategy);
						FO_STRATEGY.setEnabled(true);
						((LinearLayout)FO_STRATEGY.getParent()).setVisibility(View.VISIBLE);
					}
					else {
						FO_STRATEGY.setEnabled(false);
						((LinearLayout)FO_STRATEGY.getParent()).setVisibility(View.GONE);
						FO_STRATEGY = null;
					}

					if (TPParameters.getInstance().getO1OTRADE_SHOW() != null)
						fo_kind = TPParameters.getInstance().getO1OTRADE_SHOW();
					// The option single-leg branch keeps the same rule as the futures one, with
					// its own held views (O_BS2View, MONEY2, CP2, O_DATE2View), so each layout
					// keeps its own second-leg views.
					if (BSView.indexOfChild(SubFOView.findViewById(R.id.TV_BS2)) != -1) {
						O_BS2View = SubFOView.findViewById(R.id.TV_BS2);
						MONEY2 = SubFOView.findViewById(R.id.TV_MONEY2);
						CP2 = SubFOView.findViewById(R.id.TV_CP2);
						O_DATE2View = SubFOView.findViewById(R.id.TV_DATE2);

						BSView.removeViewInLayout(O_BS2View);
						DATEView.removeViewInLayout(O_DATE2View);
						MONEY.removeViewInLayout(MONEY2);
						CP.removeViewInLayout(CP2);
						FO_ViewGroup.removeViewInLayout(FO_SETUP);
						FO_ViewGroup.addView(FO_SETUP);
					}
				}
				else {
					if (!accInfo.getTPProdID().toUpperCase().equals("CBS")) {
						FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					setBestFiveSataus(false);
					FO_STRATEGY = (Spinner) SubFOView.findViewById(R.id.Spinner_STRATEGY);

					if (StrategyInfo.getInstance().getDoubleStraegyListName().length > 0) {
						ArrayAdapter<Object> adapter_double = setupAdapter_Object(StrategyInfo.getInstance().getDoubleStraegyListName());
						FO_STRATEGY.setAdapter(adapter_double);
						FO_STRATEGY.setOnItemSelectedListener(listenr_strategy);
						FO_STRATEGY.setEnabled(true);
						// data[STRATEGY] holds a 1-based strategy number. This branch always subtracts
						// one. It is cleared after use so the preset selection is applied only
						// once.
						if (accInfo.getTPProdID().equals("ESUN")) {
							if(data!=null&&data.length>11&&data[STRATEGY]!=null){
								if (FO_STRATEGY != null) {
									if (!data[STRATEGY].equals("")){
										FO_STRATEGY.setSelection(Integer.parseInt(data[STRATEGY]) - 1);
										data[STRATEGY] = "";
									}
								}
							}
						}
						else {
							if (data != null && data.length > 11){
								if (data != null && data[STRATEGY] != null) {
									if (FO_STRATEGY != null) {
										if (!data[STRATEGY].equals("")) {
											int i = Integer.parseInt(data[STRATEGY]);
											// without a "自訂" entry at the top the list index is one lower
											if (!FO_STRATEGY.getItemAtPosition(0).toString().contains("自訂")) {
												i = Integer.parseInt(data[STRATEGY]) - 1;
											}
											FO_STRATEGY.setSelection(i);
											data[STRATEGY] = "";
										}
									}
								}
							}
						}
						((LinearLayout)FO_STRATEGY.getParent()).setVisibility(View.VISIBLE);
					}
					else {
						FO_STRATEGY.setEnabled(false);
						((LinearLayout)FO_STRATEGY.getParent()).setVisibility(View.GONE);
						FO_STRATEGY = null;
					}

					if (TPParameters.getInstance().getO2OTRADE_SHOW() != null)
						fo_kind = TPParameters.getInstance().getO2OTRADE_SHOW();
					if (BSView.indexOfChild(SubFOView.findViewById(R.id.TV_BS2)) == -1
							&& O_BS2View != null) {
						BSView.addView(O_BS2View);
						MONEY.addView(MONEY2);
						CP.addView(CP2);
						DATEView.addView(O_DATE2View);

						O_BS2View = null;
						O_DATE2View = null;
						MONEY2 = null;
						CP2 = null;
					}
				}
				cleanView(position);
			}

			// Caps the price length in characters, which also limits how many characters the
			// TextWatcher below has to check.
			FO_ED_PRICE.setFilters(new InputFilter[] { new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength) });
			setupSpinner();
			SV_FO.addView(SubFOView);
			// One shared TextWatcher is created once and removed before it is added, so a view
			// that is reused keeps a single copy of this check.
			if (priceWatcher == null) {
			priceWatcher = new TextWatcher() {

				public void afterTextChanged(Editable s) {}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (TextUtils.isEmpty(s)) {
						return;
					}

					String L = ACCInfo.getMessage("LIMIT_PRICE");
					String M = ACCInfo.getMessage("MARKET_PRICE");
					String RM = ACCInfo.getMessage("RANGE_MARKET");
					String str = FO_ED_PRICE.getText().toString().trim();

					// The localized market, limit and range-market words are allowed through the
					// digit check.
					if (!str.equals(L) && !str.equals(M) && !str.equals(RM)) {
						// orderType was set above before this listener ran, so it indexes fo_data
						// for the kind now on screen.
						if (fo_data[orderType].equals("選擇權單式") || fo_data[orderType].equals("期貨單式")) {
							// 限制期貨選擇權單式只能輸入0~9和小數點
							if (str.matches("^[-]?\\d+.") || str.matches("^[-]?\\d+(\\.\\d+)?$")) {
								// 數字後面可以加"."被視為不完整的數字，不可隱藏"."，否則不能輸入小數
							}
							else {
								// Drops only the last character of the change, so pasted text that
								// fails the pattern may still be left partly in place; the
								// listener fires again on the shortened text, which stops once a
								// pattern matches or the field is empty.
								FO_ED_PRICE.setText(s.subSequence(0, s.length() - 1));
								FO_ED_PRICE.setSelection(FO_ED_PRICE.getText().toString().length());
							}
						} 
						else if (fo_data[orderType].equals("選擇權複式") || fo_data[orderType].equals("期貨價差")) {
							// 限制選擇權複式和期貨價差可輸入0~9和小數點和負號
							if (str.matches("^[-]")) {
								// 負號可以輸入，並視為未完成價格
							}
							else if (str.matches("^[-]?\\d+")) {
								// 數字
							}
							else if (str.matches("^[-]?\\d+.")) {
								// 數字後面可以加"."被視為不完整的數字，不可隱藏"."，否則不能輸入小數
							}
							else if (str.matches("^[-]?\\d+(\\.\\d+)?$")) {
								// 完整的數字
							}
							else {
								FO_ED_PRICE.setText(s.subSequence(0, s.length() - 1));
								FO_ED_PRICE.setSelection(FO_ED_PRICE.getText().toString().length());
							}
						}
					}
				}
			};
			}
			FO_ED_PRICE.removeTextChangedListener(priceWatcher);
			FO_ED_PRICE.addTextChangedListener(priceWatcher);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener	listenr_faccount	= new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener	listenr_products	= new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

			settingUpData(true);
			// Choosing a new product resets the popular-limit flag.
			POPULAR_LIMIT_FLAG = "N";
			if (fo_data[FO_ORDERKIND.getSelectedItemPosition()].equals("期貨單式")
					|| fo_data[FO_ORDERKIND.getSelectedItemPosition()].equals("期貨價差")) {
				showProgressDialog("取得商品資料中...");
				cleanView(FO_ORDERKIND.getSelectedItemPosition());
				// For futures, the product quote range is requested for the selected product code.
				// The reply arrives through the ICallback this fragment implements.
				PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKRange(fo_products_code[position], "0D", 0, 999), FOOrder.this);
			}
			else {
				showProgressDialog("取得商品資料中...");
				cleanView(FO_ORDERKIND.getSelectedItemPosition());

				// For options, a file named by the product code plus "OPT" is requested, with an
				// all-zero timestamp argument.
				String s1 = FunctionTelegram.getInstance().getFile(fo_products_code[position] + "OPT", "00000000000000", "PCOMS\\OPTS", "");
				PublishTelegram.getInstance().send("S", s1, FOOrder.this);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener	listenr_select		= new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Only the first choice reacts. When the price field holds the market or range-market
			// word, it is swapped for the last deal price, or cleared if that price is missing or
			// "0".
			if (position == 0) {
				if (FO_ED_PRICE.getText().toString().equals("市價")
						|| FO_ED_PRICE.getText().toString().equals("範圍市價")) {
					getPrice(0);
					if (stk != null) {
						// Only stk[0] is read; stk is assumed to be non-empty when it is not null.
						if (stk[0].deal != null && !stk[0].deal.equals("0")) {
							FO_ED_PRICE.setText(stk[0].deal);
						}
						else {
							FO_ED_PRICE.setText("");
						}
					}
					else {
						FO_ED_PRICE.setText("");
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private View.OnClickListener			listenr_strategyDetail	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			View detail_view;
			if (FOOrder.this.checkPad()) {
				detail_view = localInflater.inflate(R.layout.pad_order_o_strategy_detail, null);
			}
			else {
				detail_view = localInflater.inflate(R.layout.order_o_strategy_detail, null);
			}
			((TextView) detail_view.findViewById(R.id.TV_QC)).setText(strategyDI.getQC());
			((TextView) detail_view.findViewById(R.id.TV_DETAIL)).setText(strategyDI.getDETAIL());
			new AlertDialog.Builder(activity).setTitle("策略說明").setView(detail_view).setPositiveButton("關　閉", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	};
	
	private AdapterView.OnItemSelectedListener listenr_strategy = new Spinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Changing the strategy clears the order fields for the current kind, and the price is
			// fetched again unless PRICE is already 0.
			cleanView(FO_ORDERKIND.getSelectedItemPosition());
			if(PRICE != 0){
				getPrice(0);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) { }
	};
	
	/** Builds and shows the product selection dialog for the chosen order kind. **/
	private View.OnClickListener listenr_setup2 = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(checkPad()){
				strategyView = localInflater.inflate(R.layout.pad_order_o_strategy, null);
			}else{
				strategyView = localInflater.inflate(R.layout.order_o_strategy, null);
			}
			// Disabled while the dialog is open; only OK, Cancel or dismissing the dialog turns it
			// back on, which blocks opening two dialogs at once.
			FO_SETUP.setEnabled(false);
			
			int kindPosition = FO_ORDERKIND.getSelectedItemPosition();
			// Single kinds have one leg, so the second buy/sell row is hidden.
			if(fo_data[kindPosition].equals("期貨單式") || fo_data[kindPosition].equals("選擇權單式")){
				((LinearLayout)strategyView.findViewById(R.id.RG_BS2).getParent()).setVisibility(android.view.View.GONE);
			}else{
				((LinearLayout)strategyView.findViewById(R.id.RG_BS2).getParent()).setVisibility(android.view.View.VISIBLE);
			}
			
			// Futures have no call/put choice, so both call/put rows are hidden.
			if(fo_data[kindPosition].equals("期貨單式") || fo_data[kindPosition].equals("期貨價差")){
				((LinearLayout)strategyView.findViewById(R.id.RG_CP1).getParent()).setVisibility(android.view.View.GONE);
				((LinearLayout)strategyView.findViewById(R.id.RG_CP2).getParent()).setVisibility(android.view.View.GONE);
			}else{
				if(fo_data[kindPosition].equals("選擇權單式")){
					((LinearLayout)strategyView.findViewById(R.id.RG_CP1).getParent()).setVisibility(android.view.View.VISIBLE);
				}else{
					((LinearLayout)strategyView.findViewById(R.id.RG_CP1).getParent()).setVisibility(android.view.View.VISIBLE);
					((LinearLayout)strategyView.findViewById(R.id.RG_CP2).getParent()).setVisibility(android.view.View.VISIBLE);	
				}
			}
			// Selections are reset before new adapters and the default setting are applied.
			SetSelItem(0,0);
			// Reset first so a strategy from an earlier opening cannot leak into this dialog.
			strategyDI = null;
			// The strategy spinner picks the detail: a single option order looks up a single
			// strategy, and every other kind looks up a double strategy.
			if(FO_STRATEGY != null){
				if(fo_data[kindPosition].equals("選擇權單式")){
					strategyDI = StrategyInfo.getInstance().getSingleStraegyDetail(FO_STRATEGY.getSelectedItem().toString());
				}else{
					strategyDI = StrategyInfo.getInstance().getDoubleStraegyDetail(FO_STRATEGY.getSelectedItem().toString());
				}
			} 
			// With no strategy detail, futures kinds build their own default setting; this needs
			// the futures list to be loaded first.
			if(strategyDI == null && (fo_data[kindPosition].equals("期貨單式") || fo_data[kindPosition].equals("期貨價差"))){
				// Without the futures list there is nothing to offer, so the dialog is not built;
				// note that the setup button stays disabled.
				if(fo_f_list == null || fo_f_list.length < 1){
					showToast("商品資料尚未取回!! 請稍待後再次執行 ~");
					return;
				}
				if(fo_data[kindPosition].equals("期貨單式")){
					ArrayList<String> temp_m_list = new ArrayList<String>();
					for(int i=0; i<fo_f_list.length; i++){
						// Single futures use only codes without "/", since codes with a slash are
						// spreads.
						if(fo_f_list[i].indexOf("/") == -1){
							String s = tu.TransFutureShortDate(true, fo_f_list[i]);
							// Months whose short date comes back null or empty are dropped, so the
							// spinner and f_date1_code hold only the months that converted.
							if(s != null && !s.equals("")){
								temp_m_list.add(s);
								// Maps the display text back to the raw contract code; a repeated
								// display text overwrites the earlier code.
								f_date1_code.put(temp_m_list.get(temp_m_list.size() - 1), fo_f_list[i]);
							}
						}
					}
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object(temp_m_list.toArray());
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					// This local setting shadows the field strategyDI, so the field stays null and
					// the dialog below uses the plain title with no strategy name.
					StrategyDetailInfo strategyDI = new StrategyDetailInfo();
					strategyDI.setBS1("00");
					strategyDI.setBS2("99");
					strategyDI.setDATE1("00");
					strategyDI.setDATE2("99");
					initSettingView(strategyDI);
				}else if(fo_data[kindPosition].equals("期貨價差")){
					ArrayList<String> temp_m_list = new ArrayList<String>();
					StringBuffer temp1 = new StringBuffer();
					StringBuffer temp2 = new StringBuffer();
					for(int i=0; i<fo_f_list.length; i++){
						// Only codes containing "/" are spread pairs; the part before the slash is
						// the near leg and the part after is the far leg.
						if(fo_f_list[i].indexOf("/") != -1){
							temp1.delete(0, temp1.length());
							temp2.delete(0, temp2.length());
							String[] temp_array =  fo_f_list[i].split("/");
							temp1.append(tu.TransFutureShortDate(true, temp_array[0]));
							temp2.append(tu.TransFutureShortDate(true, temp_array[1]));
							// Far legs are grouped under their near leg, so f_date2 and
							// f_date2_code stay index-aligned lists: display text in f_date2 and
							// the raw code at the same position in f_date2_code.
							if(temp_m_list.contains(temp1.toString())){
								// A far leg whose display text is already listed is skipped, so a
								// repeated pair adds no duplicate entry to either list.
								if(!f_date2.get(temp1.toString()).contains(temp2.toString())){
									f_date2.get(temp1.toString()).add(temp2.toString());
									f_date2_code.get(temp1.toString()).add(temp_array[1]);
								}
							}else{
								temp_m_list.add(temp1.toString());
								f_date1_code.put(temp_m_list.get(temp_m_list.size() - 1), temp_array[0]);
								ArrayList<String> temp_list_second = new ArrayList<String>();
								temp_list_second.add(temp2.toString());
								f_date2.put(temp1.toString(), temp_list_second);
								
								
								temp_list_second = new ArrayList<String>();
								temp_list_second.add(temp_array[1]);
								f_date2_code.put(temp1.toString(), temp_list_second);
							}
						}
					}
					// Spreads use the strategy-style adapter, while single futures use the plain
					// object adapter.
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_m_list.toArray());
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					StrategyDetailInfo strategyDI = new StrategyDetailInfo();
					strategyDI.setBS1("03");
					strategyDI.setBS2("04");
					strategyDI.setDATE1("00");
					strategyDI.setDATE2("00");
					initSettingView(strategyDI);
					((RadioGroup)strategyView.findViewById(R.id.RG_BS1)).setOnCheckedChangeListener(listen_RG_F_BS);
					((RadioGroup)strategyView.findViewById(R.id.RG_BS2)).setOnCheckedChangeListener(listen_RG_F_BS);	
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setOnItemSelectedListener(listen_Spinner_FM);
				}
			}else if(strategyDI == null && (fo_data[kindPosition].equals("選擇權單式") || fo_data[kindPosition].equals("選擇權複式"))){
				// Without the option month list no choices can be offered, so the dialog is not
				// built and the setup button stays disabled.
				if(fo_o_list == null || fo_o_list.length < 1){
					showToast("商品資料尚未取回!! 請稍待後再次執行 ~");
					return;
				}
				
				String[] temp_list_M1 = new String[fo_o_list.length];
				String[] temp_list_M2 = new String[fo_o_list.length];
				
				for(int i=0; i<fo_o_list.length; i++){
					// Each option month code is split after its fourth character, so "202406" is
					// shown as "2024/06"; a code shorter than four characters throws
					// StringIndexOutOfBoundsException.
					temp_list_M1[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
					temp_list_M2[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
				}
				ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_list_M1);
				((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
				ArrayAdapter<Object> adapter_M2 = setupAdapter_Object_strategy(temp_list_M2);
				((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setAdapter(adapter_M2);
				
				StrategyDetailInfo strategyDI = new StrategyDetailInfo();
				strategyDI.setBS1("03");
				strategyDI.setBS2("03");
				strategyDI.setDATE1("03");
				strategyDI.setDATE2("03");
				strategyDI.setSTPR1("03");
				strategyDI.setSTPR2("03");
				strategyDI.setCP1("03");
				strategyDI.setCP2("03");
				initSettingView(strategyDI);
				
				((RadioGroup)strategyView.findViewById(R.id.RG_BS1)).setOnCheckedChangeListener(listen_RG_BS);
				((RadioGroup)strategyView.findViewById(R.id.RG_BS2)).setOnCheckedChangeListener(listen_RG_BS);	
				((RadioGroup)strategyView.findViewById(R.id.RG_CP1)).setOnCheckedChangeListener(listen_RG_CP);
				((RadioGroup)strategyView.findViewById(R.id.RG_CP2)).setOnCheckedChangeListener(listen_RG_CP);
				((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setOnItemSelectedListener(listen_Spinner_M);
				((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setOnItemSelectedListener(listen_Spinner_M);
				((Spinner)strategyView.findViewById(R.id.Spinner_P1)).setOnItemSelectedListener(listen_Spinner_P);
				((Spinner)strategyView.findViewById(R.id.Spinner_P2)).setOnItemSelectedListener(listen_Spinner_P);
			}else{
				// A strategy detail was found, so months are laid out by its date relation; this
				// needs the option month list to be loaded.
				if(fo_o_list == null || fo_o_list.length < 1){
					showToast("商品資料尚未取回!! 請稍待後再次執行 ~");
					return;
				}
				// For a date relation of "03", M1 gets every month but the first and M2 every
				// month but the last, so both arrays hold length - 1 entries; a list with only one
				// month leaves both arrays empty.
				if(strategyDI.getDATE_REL().equals("03")){
					String[] temp_list_M1 = new String[fo_o_list.length - 1];
					String[] temp_list_M2 = new String[fo_o_list.length - 1];
					for(int i=0; i<fo_o_list.length; i++){
						if(i == 0){
							temp_list_M2[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}else if(i == fo_o_list.length - 1){
							temp_list_M1[i - 1] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}else{
							temp_list_M1[i - 1] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
							temp_list_M2[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}
					}
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_list_M1);
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					ArrayAdapter<Object> adapter_M2 = setupAdapter_Object_strategy(temp_list_M2);
					((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setAdapter(adapter_M2);
				}else if(strategyDI.getDATE_REL().equals("04")){
					// For a date relation of "04" the split is reversed: M1 gets every month but
					// the last and M2 every month but the first, each holding length - 1 entries.
					String[] temp_list_M1 = new String[fo_o_list.length - 1];
					String[] temp_list_M2 = new String[fo_o_list.length - 1];
					for(int i=0; i<fo_o_list.length; i++){
						if(i == 0){
							temp_list_M1[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}else if(i == fo_o_list.length - 1){
							temp_list_M2[i - 1] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}else{
							temp_list_M1[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
							temp_list_M2[i - 1] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						}
					}
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_list_M1);
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					ArrayAdapter<Object> adapter_M2 = setupAdapter_Object_strategy(temp_list_M2);
					((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setAdapter(adapter_M2);
				}else{
					String[] temp_list_M1 = new String[fo_o_list.length];
					String[] temp_list_M2 = new String[fo_o_list.length];
					for(int i=0; i<fo_o_list.length; i++){
						temp_list_M1[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
						temp_list_M2[i] = fo_o_list[i].substring(0,4)+"/"+fo_o_list[i].substring(4);
					}
					ArrayAdapter<Object> adapter_M1 = setupAdapter_Object_strategy(temp_list_M1);
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setAdapter(adapter_M1);
					ArrayAdapter<Object> adapter_M2 = setupAdapter_Object_strategy(temp_list_M2);
					((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setAdapter(adapter_M2);
				}
				
				
				initSettingView(strategyDI);
				
				((RadioGroup)strategyView.findViewById(R.id.RG_BS1)).setOnCheckedChangeListener(listen_RG_BS);
				((RadioGroup)strategyView.findViewById(R.id.RG_BS2)).setOnCheckedChangeListener(listen_RG_BS);	
				((RadioGroup)strategyView.findViewById(R.id.RG_CP1)).setOnCheckedChangeListener(listen_RG_CP);
				((RadioGroup)strategyView.findViewById(R.id.RG_CP2)).setOnCheckedChangeListener(listen_RG_CP);
				((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setOnItemSelectedListener(listen_Spinner_M);
				((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setOnItemSelectedListener(listen_Spinner_M);
				((Spinner)strategyView.findViewById(R.id.Spinner_P1)).setOnItemSelectedListener(listen_Spinner_P);
				((Spinner)strategyView.findViewById(R.id.Spinner_P2)).setOnItemSelectedListener(listen_Spinner_P);
			}
			// putData runs after all the spinners and listeners are set up and before the dialog
			// is created.
			putData();
			StringBuffer temp = new StringBuffer("商品選擇");
			Dialog dialog;
			// Only a dialog built from a strategy detail gets the custom title with the strategy
			// name and a detail button.
			if(strategyDI != null){
				temp.append(" - ").append(strategyDI.getNAME());
				View dialogTitle = localInflater.inflate(R.layout.order_o_strategy_title, null);
				((TextView)dialogTitle.findViewById(R.id.TV_TITLE_NAME)).setText(temp);
				((Button)dialogTitle.findViewById(R.id.BTN_DETAIL)).setOnClickListener(listenr_strategyDetail);
				dialog = new AlertDialog.Builder(activity)
							.setCustomTitle(dialogTitle)
							.setView(strategyView)
					         .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int whichButton) {
					            	 FO_SETUP.setEnabled(true);
					            	 checkOrder();
					             }
					         })
					         .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int whichButton) {
					            	 FO_SETUP.setEnabled(true);
					             }
					         }).
					         setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									FO_SETUP.setEnabled(true);
								}
							}).show();
			}else{
				dialog = new AlertDialog.Builder(activity)
							.setTitle(temp)
							.setView(strategyView)
					         .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int whichButton) {
					            	 FO_SETUP.setEnabled(true);
					            	 checkOrder();
					             }
					         })
					         .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int whichButton) {
					            	 FO_SETUP.setEnabled(true);
					             }
					         }).
					         setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									FO_SETUP.setEnabled(true);
								}
							}).show();
			}
			// The builder's show() has already displayed the dialog, so this call shows the same
			// dialog again.
			dialog.show();
			Window window = dialog.getWindow();
			// The size is changed only after the dialog is shown, because the decor view's layout
			// params exist only once the window is attached; here it is made full width with
			// height fitting the content.
			window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
		}
	};

    /**
     * Fixed linkage that always puts the two legs on opposite sides, whatever strategyDI holds. It
     * assumes child 0 of each group is the buy button and child 1 is the sell button.
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_F_BS = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Checking a button in the other group fires that group's change listener if one is
            // attached, which would check this group again. The loop stops because checking a
            // button that is already checked raises no change.
            if (group.getId() == R.id.RG_BS1) {
                // Buy on leg 1 selects child 1 (sell) on leg 2, and sell selects child 0 (buy).
                if (checkedId == R.id.RB_B1)
                    ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setChecked(true);
                else if (checkedId == R.id.RB_S1)
                    ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setChecked(true);
            } else if (group.getId() == R.id.RG_BS2) {
                // Mirror of the leg 1 case: buy on leg 2 selects sell on leg 1, and sell selects
                // buy.
                if (checkedId == R.id.RB_B2)
                    ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setChecked(true);
                else if (checkedId == R.id.RB_S2)
                    ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setChecked(true);
            }
        }
    };

    /**
     * Refills Spinner_M2 whenever Spinner_M1 changes, using the list that f_date2 holds for the
     * selected text. Only Spinner_M1 events do anything here.
     */
    private AdapterView.OnItemSelectedListener listen_Spinner_FM = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.Spinner_M1) {
                // Assumes f_date2 has an entry for every Spinner_M1 item text.
                ArrayList<String> SC2 = f_date2.get(parent.getSelectedItem().toString());
                // A new adapter replaces the old Spinner_M2 list outright, so any earlier
                // Spinner_M2 selection is lost here.
                ArrayAdapter<Object> Adapter_SC2 = setupAdapter_Object_strategy(SC2.toArray());
                ((Spinner) strategyView.findViewById(R.id.Spinner_M2)).setAdapter(Adapter_SC2);
                // When a position is queued, it is applied right after the new adapter is set, so
                // a preset Spinner_M2 choice survives the refill. Each Spinner_M1 selection takes
                // only one queued value, and a position that is out of range for the new list is
                // not checked for here.
                if (!pick_M2.isEmpty())
                    ((Spinner) strategyView.findViewById(R.id.Spinner_M2)).setSelection(pick_M2.poll());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Links the two legs' buy/sell groups by the rule in strategyDI.getBS_REL(). With "00" the
     * legs are independent. With "01" the other leg takes the same side, and with "02" it takes
     * the opposite side. Any other code does nothing.
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_BS = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // No strategy is loaded, so the legs stay unlinked.
            if (strategyDI != null) {
                String bs_Rel = strategyDI.getBS_REL();
                if (bs_Rel.equals("00")) {

                } else if (bs_Rel.equals("01")) {
                    // Same-side rule: buy on leg 1 checks buy (child 0) on leg 2, and sell checks
                    // sell (child 1).
                    if (group.getId() == R.id.RG_BS1) {
                        if (checkedId == R.id.RB_B1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setChecked(true);
                            // When leg 2's own code is "01" or "02", leg 2 is locked to the linked
                            // side. The chosen button is shown, buy in red and sell in green (argb
                            // 255, 0, 200, 0). The other button is grayed and hidden, but it keeps
                            // its layout space.
                            if (strategyDI.getBS2().equals("01") || strategyDI.getBS2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        } else if (checkedId == R.id.RB_S1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setChecked(true);
                            // Sell version of the lock: leg 2 shows only its green sell button.
                            if (strategyDI.getBS2().equals("01") || strategyDI.getBS2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (group.getId() == R.id.RG_BS2) {
                        // Same-side rule driven from leg 2. Leg 1 is locked the same way when its
                        // own code is "01" or "02".
                        if (checkedId == R.id.RB_B2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setChecked(true);
                            // Leg 1 is locked to buy.
                            if (strategyDI.getBS1().equals("01") || strategyDI.getBS1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        } else if (checkedId == R.id.RB_S2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setChecked(true);
                            // Leg 1 is locked to sell.
                            if (strategyDI.getBS1().equals("01") || strategyDI.getBS1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (bs_Rel.equals("02")) {
                    // Opposite-side rule: buy on leg 1 checks sell (child 1) on leg 2, and sell
                    // checks buy (child 0).
                    if (group.getId() == R.id.RG_BS1) {
                        if (checkedId == R.id.RB_B1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setChecked(true);
                            // Leg 2 is locked to sell, shown in green.
                            if (strategyDI.getBS2().equals("01") || strategyDI.getBS2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        } else if (checkedId == R.id.RB_S1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setChecked(true);
                            // Leg 2 is locked to buy, shown in red.
                            if (strategyDI.getBS2().equals("01") || strategyDI.getBS2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS2)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (group.getId() == R.id.RG_BS2) {
                        // Opposite-side rule driven from leg 2.
                        if (checkedId == R.id.RB_B2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setChecked(true);
                            // Leg 1 is locked to sell.
                            if (strategyDI.getBS1().equals("01") || strategyDI.getBS1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        } else if (checkedId == R.id.RB_S2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setChecked(true);
                            // Leg 1 is locked to buy.
                            if (strategyDI.getBS1().equals("01") || strategyDI.getBS1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_BS1)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Links the two legs' call/put choices by strategyDI.getCP_REL(), using the same codes as
     * buy/sell: "00" independent, "01" same, "02" opposite. Child 0 is taken as call (red) and
     * child 1 as put (green).
     */
    private RadioGroup.OnCheckedChangeListener listen_RG_CP = new RadioGroup.OnCheckedChangeListener() {   //策略區call put選擇
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // No strategy is loaded, so the call/put choices stay unlinked.
            if (strategyDI != null) {
                String cp_Rel = strategyDI.getCP_REL();
                if (cp_Rel.equals("00")) {

                } else if (cp_Rel.equals("01")) {
                    // Same type: call on leg 1 checks call on leg 2, and put checks put.
                    if (group.getId() == R.id.RG_CP1) {
                        if (checkedId == R.id.RB_C1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setChecked(true);
                            // When leg 2's CP code is "01" or "02", only the linked call button
                            // stays visible.
                            if (strategyDI.getCP2().equals("01") || strategyDI.getCP2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        } else if (checkedId == R.id.RB_P1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setChecked(true);
                            // Leg 2 is locked to put.
                            if (strategyDI.getCP2().equals("01") || strategyDI.getCP2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (group.getId() == R.id.RG_CP2) {
                        // Same type driven from leg 2. Leg 1 is locked when its own CP code is
                        // "01" or "02".
                        if (checkedId == R.id.RB_C2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setChecked(true);
                            // Leg 1 is locked to call.
                            if (strategyDI.getCP1().equals("01") || strategyDI.getCP1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        } else if (checkedId == R.id.RB_P2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setChecked(true);
                            // Leg 1 is locked to put.
                            if (strategyDI.getCP1().equals("01") || strategyDI.getCP1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (cp_Rel.equals("02")) {
                    // Opposite type: call on leg 1 checks put on leg 2, and put checks call.
                    if (group.getId() == R.id.RG_CP1) {
                        if (checkedId == R.id.RB_C1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setChecked(true);
                            // Leg 2 is locked to put.
                            if (strategyDI.getCP2().equals("01") || strategyDI.getCP2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        } else if (checkedId == R.id.RB_P1) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setChecked(true);
                            // Leg 2 is locked to call.
                            if (strategyDI.getCP2().equals("01") || strategyDI.getCP2().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP2)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (group.getId() == R.id.RG_CP2) {
                        // Opposite type driven from leg 2.
                        if (checkedId == R.id.RB_C2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setChecked(true);
                            // Leg 1 is locked to put.
                            if (strategyDI.getCP1().equals("01") || strategyDI.getCP1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setVisibility(View.INVISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setTextColor(Color.argb(255, 0, 200, 0));
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setVisibility(View.VISIBLE);
                            }
                        } else if (checkedId == R.id.RB_P2) {
                            ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setChecked(true);
                            // Leg 1 is locked to call.
                            if (strategyDI.getCP1().equals("01") || strategyDI.getCP1().equals("02")) {
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setTextColor(Color.RED);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(0)).setVisibility(View.VISIBLE);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setTextColor(Color.GRAY);
                                ((RadioButton) ((RadioGroup) strategyView.findViewById(R.id.RG_CP1)).getChildAt(1)).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    };

	/**
	 * Month linkage follows strategyDI.getDATE_REL(). setSelection on the other spinner fires this
	 * listener again for that spinner. Each rule only moves the other spinner in a way that
	 * already satisfies it, so the second call makes no further change.
	 */
	private AdapterView.OnItemSelectedListener listen_Spinner_M = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (strategyDI != null) {
				String date = strategyDI.getDATE_REL();
				// Any code other than "01" to "06" applies no month rule, but still refreshes the
				// price list below.
				if (date.equals("00")) {
					// 月份不需連動
				} else if (date.equals("01")) {
					// Rule "01": both months keep the same index.
					if (parent.getId() == R.id.Spinner_M1) {
						// 遠月跟隨近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						mSpinner2.setSelection(position);
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 近月跟隨遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						mSpinner1.setSelection(position);
					}
				} else if (date.equals("02")) {
					// Rule "02": the two months must differ. On a clash the other spinner moves to
					// the next index, or to the previous one if the clash is on the last item. For
					// example, with 5 months and both at index 4, the other spinner goes to 3.
					if (parent.getId() == R.id.Spinner_M1) {
						// case3-1 : 近月=遠月時,遠月+1=下月(已是最後則-1)
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position == mSpinner2.getSelectedItemPosition()) {
							SpinnerAdapter ada = mSpinner2.getAdapter();
							int count = ada.getCount();
							if (position + 1 >= count) {
								position = position - 1;
							} else
								position = position + 1;

							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// case3-2 : 遠月=近月時,近月+1=下月(已是最後則-1)
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position == mSpinner1.getSelectedItemPosition()) {
							SpinnerAdapter ada = mSpinner1.getAdapter();
							int count = ada.getCount();
							if (position + 1 >= count) {
								position = position - 1;
							} else
								position = position + 1;

							mSpinner1.setSelection(position);
						}
					}
				} else if (date.equals("03")) {
					// Rules "03" and "05" keep M2's index at or below M1's. Rules "04" and "06"
					// keep it at or above M1's. Only the other spinner is pulled level with the
					// one just changed.
					if (parent.getId() == R.id.Spinner_M1) {
						// 近月位置在遠月之前時,遠月=近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position < mSpinner2.getSelectedItemPosition()) {
							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 遠月位置在近月之後時,近月=遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position > mSpinner1.getSelectedItemPosition()) {
							mSpinner1.setSelection(position);
						}
					}
				} else if (date.equals("04")) {
					if (parent.getId() == R.id.Spinner_M1) {
						// 近月位置在遠月之後時,遠月=近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position > mSpinner2.getSelectedItemPosition()) {
							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 遠月位置在近月之前時,近月=遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position < mSpinner1.getSelectedItemPosition()) {
							mSpinner1.setSelection(position);
						}
					}
				} else if (date.equals("05")) {
					if (parent.getId() == R.id.Spinner_M1) {
						// 近月位置在遠月之前時,遠月=近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position < mSpinner2.getSelectedItemPosition()) {
							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 遠月位置在近月之後時,近月=遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position > mSpinner1.getSelectedItemPosition()) {
							mSpinner1.setSelection(position);
						}
					}
				} else if (date.equals("06")) {
					if (parent.getId() == R.id.Spinner_M1) {
						// 近月位置在遠月之後時,遠月=近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position > mSpinner2.getSelectedItemPosition()) {
							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 遠月位置在近月之前時,近月=遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position < mSpinner1.getSelectedItemPosition()) {
							mSpinner1.setSelection(position);
						}
					}
				}
			}

			// 依所選月份更新履約價清單
			if (parent.getId() == R.id.Spinner_M1) {
				// Runs after the linkage above, so it reads the spinner's current selection rather
				// than the callback position. The list is only rebuilt while the price spinner is
				// on screen.
				if (((Spinner) strategyView.findViewById(R.id.Spinner_P1)).isShown()) {
					ArrayAdapter<Object> o_adapter = setupAdapter_Object(fo_o_price.get(((Spinner) strategyView
							.findViewById(R.id.Spinner_M1)).getSelectedItem().toString().replace("/", "")));
					((Spinner) strategyView.findViewById(R.id.Spinner_P1)).setAdapter(o_adapter);
				}
			} else if (parent.getId() == R.id.Spinner_M2) {
				if (((Spinner) strategyView.findViewById(R.id.Spinner_P2)).isShown()) {
					ArrayAdapter<Object> o_adapter = setupAdapter_Object(fo_o_price.get(((Spinner) strategyView
							.findViewById(R.id.Spinner_M2)).getSelectedItem().toString().replace("/", "")));
					((Spinner) strategyView.findViewById(R.id.Spinner_P2)).setAdapter(o_adapter);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Price linkage follows strategyDI.getSTPR_REL(). Prices are compared as BigDecimal parsed
	 * from the item text, so price items must be numeric strings, or the BigDecimal constructor
	 * throws NumberFormatException.
	 */
	private AdapterView.OnItemSelectedListener listen_Spinner_P = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			if (strategyDI != null) {
				String stpr = strategyDI.getSTPR_REL();
				if (stpr.equals("00")) {

				} else if (stpr.equals("01")) {
					// Rule "01": both legs use the same strike. P2 is moved to P1's price if it
					// has it. Otherwise P1 is set back to P2's current price.
					if (parent.getId() == R.id.Spinner_P1) {
						// P2選與P1相同的價格,若無則P1改回P2的價格
						String p1Price = parent.getItemAtPosition(position).toString();
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						for (int i = 0; i < p2Spinner.getCount(); i++) {
							if (p2Spinner.getItemAtPosition(i) != null) {
								String p2Price = p2Spinner.getItemAtPosition(i).toString();
								if (p1Price.equals(p2Price)) {
									p2Spinner.setSelection(i);
									break;
								}
							}
						}
						// Reached when P2 has no item equal to P1's price. If P1 also lacks P2's
						// price, nothing changes.
						if (!p2Spinner.getSelectedItem().toString().equals(p1Price)) {
							String p2Price = p2Spinner.getSelectedItem().toString();
							for (int j = 0; j < parent.getCount(); j++) {
								if (p2Price.equals(parent.getItemAtPosition(j).toString())) {
									parent.setSelection(j);
									break;
								}
							}
						}

					} else if (parent.getId() == R.id.Spinner_P2) {
						// P1選與P2相同的價格,若無則P2改回P1的價格
						String p2Price = parent.getItemAtPosition(position).toString();
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						for (int i = 0; i < p1Spinner.getCount(); i++) {
							if (p1Spinner.getItemAtPosition(i) != null) {
								String p1Price = p1Spinner.getItemAtPosition(i).toString();
								if (p2Price.equals(p1Price)) {
									p1Spinner.setSelection(i);
									break;
								}
							}
						}
						if (!p1Spinner.getSelectedItem().toString().equals(p2Price)) {
							String p1Price = p1Spinner.getSelectedItem().toString();
							for (int j = 0; j < parent.getCount(); j++) {
								if (p1Price.equals(parent.getItemAtPosition(j).toString())) {
									parent.setSelection(j);
									break;
								}
							}
						}

					}

				} else if (stpr.equals("02")) {
					// Rule "02": strikes must differ. On a clash, P2 steps back one index. If that
					// index would be 0 or less, it steps forward one instead. For example, P2 at
					// index 1 goes to 2, not 0, and P2 at index 5 goes to 4.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1=P2時,P2往前移一位,太前則往後移一位
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && parent.getItemAtPosition(position).toString().equals(p2Spinner.getSelectedItem().toString())) {
							position = p2Spinner.getSelectedItemPosition();
							position = position - 1;
							if (position <= 0)
								position = p2Spinner.getSelectedItemPosition() + 1;
							p2Spinner.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2=P1時,P1往前移一位,太前則往後移一位
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && parent.getItemAtPosition(position).toString().equals(p1Spinner.getSelectedItem().toString())) {
							position = p1Spinner.getSelectedItemPosition();
							position = position - 1;
							if (position <= 0)
								position = p1Spinner.getSelectedItemPosition() + 1;
							p1Spinner.setSelection(position);
						}
					}

				} else if (stpr.equals("03")) {
					// Rule "03": P1's price must be strictly above P2's. P2 is searched toward
					// lower indices for a price below P1. If none is found, P1 moves one index
					// forward.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1<=P2時,P2往前找低於P1的價格;找不到則P1往後移一位
						boolean getFlag = false;
						BigDecimal p1Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && p1Price.compareTo(new BigDecimal(p2Spinner.getSelectedItem().toString())) <= 0) {
							int selected = p2Spinner.getSelectedItemPosition();
							for (int i = selected - 1; i >= 0; i--) {
								if (p2Spinner.getItemAtPosition(i) != null) {
									BigDecimal p2Price = new BigDecimal(p2Spinner.getItemAtPosition(i).toString());
									if (p1Price.compareTo(p2Price) > 0) {
										selected = i;
										getFlag = true;
										break;
									}
								}
							}
							if (getFlag)
								p2Spinner.setSelection(selected);
							else
								parent.setSelection(position + 1);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2>=P1時,P1往後找高於P2的價格;找不到則P2往前移一位
						boolean getFlag = false;
						BigDecimal p2Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && p2Price.compareTo(new BigDecimal(p1Spinner.getSelectedItem().toString())) >= 0) {
							int selected = p1Spinner.getSelectedItemPosition();
							for (int i = selected + 1; i < p1Spinner.getCount(); i++) {
								if (p1Spinner.getItemAtPosition(i) != null) {
									BigDecimal p1Price = new BigDecimal(p1Spinner.getItemAtPosition(i).toString());
									if (p2Price.compareTo(p1Price) < 0) {
										selected = i;
										getFlag = true;
										break;
									}
								}
							}
							if (getFlag)
								p1Spinner.setSelection(selected);
							else
								parent.setSelection(position - 1);
						}
					}

				} else if (stpr.equals("04")) {
					// Rule "04": P1's price must be strictly below P2's. P2 is searched toward
					// higher indices for a price above P1. If none is found, P1 moves one index
					// back.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1>=P2時,P2往後找高於P1的價格;找不到則P1往前移一位
						boolean getFlag = false;
						BigDecimal p1Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && p1Price.compareTo(new BigDecimal(p2Spinner.getSelectedItem().toString())) >= 0) {
							int selected = p2Spinner.getSelectedItemPosition();
							for (int i = selected + 1; i < p2Spinner.getCount(); i++) {
								if (p2Spinner.getItemAtPosition(i) != null) {
									BigDecimal p2Price = new BigDecimal(p2Spinner.getItemAtPosition(i).toString());
									if (p1Price.compareTo(p2Price) < 0) {
										selected = i;
										getFlag = true;
										break;
									}
								}
							}
							if (getFlag)
								p2Spinner.setSelection(selected);
							else
								parent.setSelection(position - 1);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2<=P1時,P1往前找低於P2的價格;找不到則P2往後移一位
						boolean getFlag = false;
						BigDecimal p2Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && p2Price.compareTo(new BigDecimal(p1Spinner.getSelectedItem().toString())) <= 0) {
							int selected = p1Spinner.getSelectedItemPosition();
							for (int i = selected - 1; i >= 0; i--) {
								if (p1Spinner.getItemAtPosition(i) != null) {
									BigDecimal p1Price = new BigDecimal(p1Spinner.getItemAtPosition(i).toString());
									if (p2Price.compareTo(p1Price) > 0) {
										selected = i;
										getFlag = true;
										break;
									}
								}
							}
							if (getFlag)
								p1Spinner.setSelection(selected);
							else
								parent.setSelection(position + 1);
						}
					}

				} else if (stpr.equals("05")) {
					// Rule "05": P1 may equal P2 but not be below it. If no lower-index P2 price
					// qualifies, P2 is set again at its current index, so it does not move.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1<P2時,P2往前找不高於P1的價格
						BigDecimal p1Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && p1Price.compareTo(new BigDecimal(p2Spinner.getSelectedItem().toString())) < 0) {
							position = p2Spinner.getSelectedItemPosition();
							for (int i = position - 1; i >= 0; i--) {
								if (p2Spinner.getItemAtPosition(i) != null) {
									BigDecimal p2Price = new BigDecimal(p2Spinner.getItemAtPosition(i).toString());
									if (p1Price.compareTo(p2Price) >= 0) {
										position = i;
										break;
									}
								}
							}
							p2Spinner.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2>P1時,P1往後找不低於P2的價格
						BigDecimal p2Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && p2Price.compareTo(new BigDecimal(p1Spinner.getSelectedItem().toString())) > 0) {
							position = p1Spinner.getSelectedItemPosition();
							for (int i = position + 1; i < p1Spinner.getCount(); i++) {
								if (p1Spinner.getItemAtPosition(i) != null) {
									BigDecimal p1Price = new BigDecimal(p1Spinner.getItemAtPosition(i).toString());
									if (p2Price.compareTo(p1Price) <= 0) {
										position = i;
										break;
									}
								}
							}
							p1Spinner.setSelection(position);
						}
					}

				} else if (stpr.equals("06")) {
					// Rule "06": P1 may equal P2 but not be above it. P2 is searched toward higher
					// indices for a price not below P1. If none is found, it stays.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1>P2時,P2往後找不低於P1的價格
						BigDecimal p1Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && p1Price.compareTo(new BigDecimal(p2Spinner.getSelectedItem().toString())) > 0) {
							position = p2Spinner.getSelectedItemPosition();
							for (int i = position + 1; i < p2Spinner.getCount(); i++) {
								if (p2Spinner.getItemAtPosition(i) != null) {
									BigDecimal p2Price = new BigDecimal(p2Spinner.getItemAtPosition(i).toString());
									if (p1Price.compareTo(p2Price) <= 0) {
										position = i;
										break;
									}
								}
							}
							p2Spinner.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2<P1時,P1往前找不高於P2的價格
						BigDecimal p2Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && p2Price.compareTo(new BigDecimal(p1Spinner.getSelectedItem().toString())) < 0) {
							position = p1Spinner.getSelectedItemPosition();
							for (int i = position - 1; i >= 0; i--) {
								if (p1Spinner.getItemAtPosition(i) != null) {
									BigDecimal p1Price = new BigDecimal(p1Spinner.getItemAtPosition(i).toString());
									if (p2Price.compareTo(p1Price) >= 0) {
										position = i;
										break;
									}
								}
							}
							p1Spinner.setSelection(position);
						}
					}

				}
			}
			// Applied on every P1 or P2 callback, even when strategyDI is null.
			if (!pick_P1.isEmpty()) {
				((Spinner) strategyView.findViewById(R.id.Spinner_P1)).setSelection(pick_P1.poll());
			}
			if (!pick_P2.isEmpty()) {
				((Spinner) strategyView.findViewById(R.id.Spinner_P2)).setSelection(pick_P2.poll());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	private View.OnClickListener listenr_setup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The FF, WW and NN product codes open no picker at all; the listener returns before
			// any list is read.
			if (fo_products_code[FO_PRODUCTS.getSelectedItemPosition()].equals("FF")) {
				return;
			} else if (fo_products_code[FO_PRODUCTS.getSelectedItemPosition()].equals("WW")) {
				return;
			} else if (fo_products_code[FO_PRODUCTS.getSelectedItemPosition()].equals("NN")) {
				return;
			}

			String[] f_o_list = null;

			// 等待對應的到期月清單載入完成
			do {

				int orderKindPos = FO_ORDERKIND.getSelectedItemPosition();

				if (fo_data[orderKindPos].equals("期貨單式") || fo_data[orderKindPos].equals("期貨價差")) {
					f_o_list = fo_f_list;
				} else {
					f_o_list = fo_o_list;
				}

			} while (f_o_list == null || f_o_list[f_o_list.length - 1] == null);

			String[] strikePriceValues = new String[0];// 履約價
			String[] fo_main_dataset_type_cp = new String[0];// 類型(Call/Put)
			String[] strikePriceCodeMap = new String[0];// 履約價商品代碼
			String[] fo_main_dataset_title_type = new String[0];// 類型代碼(C/P)
			String[] strikePriceInfoTitle = new String[0];// 目前選擇
			String[] strikePriceCodeMapTitle = new String[0];// 目前選擇代碼

			LinkedHashMap<String, BigDecimal[]> strikePriceMap = new LinkedHashMap<String, BigDecimal[]>();
			LinkedHashMap<String, String[]> strikePriceCodeMap2 = new LinkedHashMap<String, String[]>();

			StringBuffer sm = new StringBuffer();
			StringBuffer sm_value = new StringBuffer();

			int fo_title_orderkind_type = FO_ORDERKIND.getSelectedItemPosition();

			if (fo_data[fo_title_orderkind_type].equals("期貨單式")) {

				sm.delete(0, sm.length());
				sm_value.delete(0, sm_value.length());

				for (int i = 0; i < fo_f_list.length; i++) {
					// Plain futures months are the entries with no "/". Spread entries hold two
					// months joined by "/", so this filter and the one in the spread branch split
					// the same list into disjoint sets.
					if (fo_f_list[i].indexOf("/") == -1) {
						if (sm.length() > 0) {
							sm.append("#");
							sm_value.append("#");
						}
						sm_value.append(fo_f_list[i]);
						sm.append(tu.TransFutureShortDate(true, fo_f_list[i]));
					}
				}

				// The "#" joins and this split keep display text and raw value in step, index for
				// index. On an empty list each split gives a single empty string, not an empty
				// array.
				String[] tmp1 = sm.toString().split("#");
				String[] tmp2 = sm_value.toString().split("#");

				// Current-selection titles are built only when the first buy/sell field holds
				// something other than "--". Text holds what is shown and hint holds the code for
				// the same field.
				if (!((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().equals("--")) {

					strikePriceInfoTitle = new String[2];
					strikePriceCodeMapTitle = new String[2];

					strikePriceInfoTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().toString();
					strikePriceInfoTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getText().toString();
					strikePriceCodeMapTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString();
					strikePriceCodeMapTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString();

					// A placeholder in both the text and the hint of the first field counts as no
					// selection. The title arrays are emptied so no header row is added further
					// down.
					if (strikePriceInfoTitle[0].equals("--") && strikePriceCodeMapTitle[0].equals("--")) {
						strikePriceInfoTitle = new String[0];
						strikePriceCodeMapTitle = new String[0];
					}

				}

			} else if (fo_data[fo_title_orderkind_type].equals("期貨價差")) {

				sm.delete(0, sm.length());
				sm_value.delete(0, sm_value.length());

				for (int i = 0; i < fo_f_list.length; i++) {
					if (fo_f_list[i].indexOf("/") != -1) {
						if (sm.length() > 0) {
							sm.append("#");
							sm_value.append("#");
						}
						sm_value.append(fo_f_list[i]);
						// Each spread entry is expected to hold exactly two parts around "/". A
						// value with no second part would throw here.
						String date_expiry[] = fo_f_list[i].split("/");
						sm.append(tu.TransFutureShortDate(true, date_expiry[0]));
						sm.append("及");
						sm.append(tu.TransFutureShortDate(true, date_expiry[1]));
					}
				}

				String tmp1[] = sm.toString().split("#");
				String tmp2[] = sm_value.toString().split("#");

				if (!((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().equals("--")) {

					strikePriceInfoTitle = new String[2];
					strikePriceCodeMapTitle = new String[2];

					// Spread titles pair leg 1 and leg 2 fields. Codes are joined with "/" and the
					// display date with "及", so only the code form can be split back on "/".
					strikePriceInfoTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getText().toString();
					strikePriceCodeMapTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getHint().toString();

					strikePriceInfoTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getText().toString() + "及" + ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).getText().toString();
					strikePriceCodeMapTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).getHint().toString();

					// With two legs, the empty-selection placeholder becomes "--/--", so the check
					// compares against the joined form.
					if (strikePriceInfoTitle[0].equals("--/--") && strikePriceCodeMapTitle[0].equals("--/--")) {
						strikePriceInfoTitle = new String[0];
						strikePriceCodeMapTitle = new String[0];
					}

				}

			} else if (fo_data[fo_title_orderkind_type].equals("選擇權單式")) {

				String[] fo_main_dataset_expiry = new String[fo_o_list.length];
				for (int i = 0; i < fo_o_list.length; i++) {
					// Each options month is shown with a "/" after its first four characters.
					// Entries shorter than four characters would throw.
					fo_main_dataset_expiry[i] = fo_o_list[i].substring(0, 4) + "/" + fo_o_list[i].substring(4);
				}

				String[] fo_main_dataset_expiry_value = fo_o_list;

				// Only the first options month supplies the initial strike list and its codes. The
				// full maps are handed on as well, so other months can be looked up by their raw
				// month key.
				BigDecimal[] strikePriceInfo = fo_o_price.get(fo_o_list[0]);
				strikePriceValues = new String[strikePriceInfo.length];

				for (int i = 0; i < strikePriceInfo.length; i++) {
					strikePriceValues[i] = strikePriceInfo[i].toString();
				}

				strikePriceCodeMap = fo_o_price_code.get(fo_o_list[0]);

				strikePriceMap = fo_o_price;

				strikePriceCodeMap2 = fo_o_price_code;

				fo_main_dataset_type_cp = new String[] { "Call", "Put" };
				fo_main_dataset_title_type = new String[] { "C", "P" };

				if (!((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().equals("--")) {

					strikePriceInfoTitle = new String[4];
					strikePriceCodeMapTitle = new String[4];

					strikePriceInfoTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().toString();
					strikePriceInfoTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getText().toString();
					strikePriceInfoTitle[2] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getText().toString();
					strikePriceInfoTitle[3] = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getText().toString();

					strikePriceCodeMapTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString();
					strikePriceCodeMapTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString();
					strikePriceCodeMapTitle[2] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getHint().toString();
					strikePriceCodeMapTitle[3] = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getHint().toString();

					if (strikePriceInfoTitle[0].equals("--") && strikePriceCodeMapTitle[0].equals("--")) {
						strikePriceInfoTitle = new String[0];
						strikePriceCodeMapTitle = new String[0];
					}

				}

			} else if (fo_data[fo_title_orderkind_type].equals("選擇權複式")) {

				// The strategy selects which Call/Put pairings are offered. Display labels and
				// codes stay index-aligned ("Call/Put" with "C/P"), and any unlisted strategy
				// offers all four pairings.
				if (FO_STRATEGY.getSelectedItem().equals("價差交易")) {
					fo_main_dataset_type_cp = new String[] { "Call/Call", "Put/Put" };
					fo_main_dataset_title_type = new String[] { "C/C", "P/P" };
				} else if (FO_STRATEGY.getSelectedItem().equals("跨月價差")) {
					fo_main_dataset_type_cp = new String[] { "Call/Call", "Put/Put" };
					fo_main_dataset_title_type = new String[] { "C/C", "P/P" };
				} else if (FO_STRATEGY.getSelectedItem().equals("跨式組合")) {
					fo_main_dataset_type_cp = new String[] { "Call/Put" };
					fo_main_dataset_title_type = new String[] { "C/P" };
				} else if (FO_STRATEGY.getSelectedItem().equals("勒式組合")) {
					fo_main_dataset_type_cp = new String[] { "Put/Call" };
					fo_main_dataset_title_type = new String[] { "P/C" };
				} else if (FO_STRATEGY.getSelectedItem().equals("轉換/逆轉組合")) {
					fo_main_dataset_type_cp = new String[] { "Call/Put" };
					fo_main_dataset_title_type = new String[] { "C/P" };
				} else {
					fo_main_dataset_type_cp = new String[] { "Call/Put", "Put/Call", "Call/Call", "Put/Put" };
					fo_main_dataset_title_type = new String[] { "C/P", "P/C", "C/C", "P/P" };
				}

				String[] fo_main_dataset_expiry = new String[fo_o_list.length];
				for (int i = 0; i < fo_o_list.length; i++) {
					fo_main_dataset_expiry[i] = fo_o_list[i].substring(0, 4) + "/" + fo_o_list[i].substring(4);
				}

				String[] fo_main_dataset_expiry_value = fo_o_list;

				BigDecimal[] strikePriceInfo = fo_o_price.get(fo_o_list[0]);
				strikePriceValues = new String[strikePriceInfo.length];
				for (int i = 0; i < strikePriceInfo.length; i++) {
					strikePriceValues[i] = strikePriceInfo[i].toString();
				}

				strikePriceCodeMap = fo_o_price_code.get(fo_o_list[0]);

				strikePriceMap = fo_o_price;

				strikePriceCodeMap2 = fo_o_price_code;

				if (!((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().equals("--")) {

					// Combination titles use six slots: buy/sell pair, leg-1 month and strike,
					// leg-2 month and strike, and the C/P pair. This order matches the six columns
					// of the combination dataset built below.
					strikePriceInfoTitle = new String[6];
					strikePriceCodeMapTitle = new String[6];

					strikePriceInfoTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getText().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getText().toString();
					strikePriceInfoTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getText().toString();
					strikePriceInfoTitle[2] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getText().toString();
					strikePriceInfoTitle[3] = ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).getText().toString();
					strikePriceInfoTitle[4] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).getText().toString();
					strikePriceInfoTitle[5] = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getText().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_CP2)).getText().toString();

					strikePriceCodeMapTitle[0] = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getHint().toString();
					strikePriceCodeMapTitle[1] = ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString();
					strikePriceCodeMapTitle[2] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getHint().toString();
					strikePriceCodeMapTitle[3] = ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).getHint().toString();
					strikePriceCodeMapTitle[4] = ((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).getHint().toString();
					strikePriceCodeMapTitle[5] = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getHint().toString() + "/" + ((TextView) SubFOView.findViewById(R.id.TV_CP2)).getHint().toString();

					if (strikePriceInfoTitle[0].equals("--/--") && strikePriceCodeMapTitle[0].equals("--/--")) {
						strikePriceInfoTitle = new String[0];
						strikePriceCodeMapTitle = new String[0];
					}

				}
			}

			// These expiry arrays stay empty; only the strike and type columns carry data when
			// built here.
			String[] fo_mainlist_title_expiry = new String[0];
			String[] fo_mainlist_expiry = new String[0];
			String[] fo_mainlist_title_expiry_code = new String[0];
			String[] fo_mainlist_expiry_code = new String[0];

			Collection fo_main_dataset = new ArrayList();

			Collection fo_main_dataset_price = new ArrayList();

			Collection fo_title = new ArrayList();

			if (fo_data[fo_title_orderkind_type].equals("期貨價差") || fo_data[fo_title_orderkind_type].equals("期貨單式")) {

				// The adapter receives two parallel arrays per order kind, display values first
				// and codes second, with matching column order. Futures kinds add no price maps.
				String tmp_data[][] = { fo_mainlist_title_expiry, fo_mainlist_expiry };
				String tmp_code[][] = { fo_mainlist_title_expiry_code, fo_mainlist_expiry_code };

				fo_main_dataset.add(tmp_data);
				fo_main_dataset.add(tmp_code);

			} else if (fo_data[fo_title_orderkind_type].equals("選擇權單式")) {

				String tmp_data[][] = { fo_mainlist_title_expiry, fo_mainlist_expiry, strikePriceValues, fo_main_dataset_type_cp };
				String tmp_code[][] = { fo_mainlist_title_expiry_code, fo_mainlist_expiry_code, strikePriceCodeMap, fo_main_dataset_title_type };

				fo_main_dataset.add(tmp_data);
				fo_main_dataset.add(tmp_code);

				fo_main_dataset_price.add(strikePriceMap);
				fo_main_dataset_price.add(strikePriceCodeMap2);

			} else if (fo_data[fo_title_orderkind_type].equals("選擇權複式")) {

				// Combination orders reuse the same expiry and strike columns for both legs, so
				// either leg can pick from the full set.
				String tmp_data[][] = { fo_mainlist_title_expiry, fo_mainlist_expiry, strikePriceValues, fo_mainlist_expiry, strikePriceValues, fo_main_dataset_type_cp };
				String tmp_code[][] = { fo_mainlist_title_expiry_code, fo_mainlist_expiry_code, strikePriceCodeMap, fo_mainlist_expiry_code, strikePriceCodeMap, fo_main_dataset_title_type };

				fo_main_dataset.add(tmp_data);
				fo_main_dataset.add(tmp_code);

				fo_main_dataset_price.add(strikePriceMap);
				fo_main_dataset_price.add(strikePriceCodeMap2);
			}

			// A title pair is passed only when a current selection was found. Otherwise fo_title
			// stays empty.
			if (strikePriceInfoTitle.length > 0) {
				fo_title.add(strikePriceInfoTitle);
				fo_title.add(strikePriceCodeMapTitle);
			}

			ExpandableListView listView = new ExpandableListView(activity);
			listView.setAdapter(new MyExpandableListAdapter(listView, FO_ORDERKIND.getSelectedItemPosition(), FO_STRATEGY, fo_main_dataset, fo_main_dataset_price, fo_title));

			OpenSelectPage(listView);

		}
	};

	private View.OnClickListener btn_price = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String price[];

			// The "plus" price list applies whenever NPRICEFLAG is on, except in MODE 3. In all
			// other cases POPULAR_LIMIT_FLAG "Y" picks the COLD list over the default one.
			if (TPParameters.getInstance().isNPRICEFLAG() && MODE != 3) {
				price = fo_price_PLUS;
			} else {
				price = POPULAR_LIMIT_FLAG.equals("Y") ? fo_price_COLD : fo_price;
			}

			AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("MSG_FUNC")).setItems(price, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index passed on is the position within whichever price list was shown,
					// so getPrice must read from the same list this dialog used.
					getPrice(which);
				}
			}).show();

		}
	};

	/**
	 * 下單
	 */
	private View.OnClickListener listenr_order = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh TradeInfo is built on every tap, so nothing signed or checked for an earlier
			// attempt carries into this one.
			FO_TI = new TradeInfo();
			// 選擇的帳號
			UserInfo S_UI = getSelectedUser();

			if (TPParameters.getInstance().isCERT64()) {
				FO_TI.setCERT64(AccountUtility.getCERT64(activity, S_UI));
			}

			FO_TI.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(),
					group.getMapUserInfo().getID()));

			// 根據所選帳號檢查
			if (S_UI.getSelectFCUserDetailInfo().isNeedCA()) {
				// When the selected account needs a certificate and the check fails, the click
				// ends here before ORDERCHECK is touched, so the next tap can try again.
				if (!TradeUtility.checkAndRequestCA(getActivity(), S_UI, TPLib)) {
					return;
				}
			}

			// 判斷是否可下單
			if (!ORDERCHECK)
				return;
			// Clearing ORDERCHECK before validation blocks a second tap from starting another
			// order; every early return below must set it back to true, or the button stays dead
			// until the fragment is recreated.
			ORDERCHECK = false;

			// 檢查是否可下單，例如輸入某些必要欄位才可做以上相同的動作。
			StringBuffer alert_info = checkOrder(FO_TI);

			// A non-empty result from checkOrder means some required field is missing; the order
			// stops and the button is re-armed.
			if (alert_info.length() > 0) {
				ORDERCHECK = true;
				showSimpleAlertDialog(alert_info.toString());
				return;
			}

			if (S_UI.getSelectFCUserDetailInfo().isNeedCA()) {
				// 變成要選憑證才做
				if (TPParameters.getInstance().getRAWFO() != null) {
					Hashtable<String, String> formatHash = TPParameters
							.getInstance().getRAWFO();

					Hashtable<String, String> valueHash = TPUtil
							.setupRAWDATA(activity, formatHash, FO_TI,
									S_UI, accInfo.getTPProdID(),
									accInfo.getTPUniqueID(),
									CommonInfo.getSN(),
									Build.VERSION.RELEASE,
									PhoneInfo.imei,
									CommonInfo.margin);
					// If getRAWFO_String throws, the alert is shown and the order stops.
					String rawdata = "";
					try {
						rawdata = TPParameters.getInstance()
								.getRAWFO_String(valueHash);
					} catch (Exception e2) {
						showSimpleAlertDialog(e2.getMessage());
						e2.printStackTrace();
						ORDERCHECK = true;
						return;
					}
					// This Base64 instance is not used in this branch.
					Base64 base64 = new Base64();
					FO_TI.setCertID(CertificateUtility.getCertSerial(
							activity, accInfo.getTPProdID(),
							getSelectedUser().getID()));
					FO_TI.setCACN(CertificateUtility.getCN(activity,
							accInfo.getTPProdID(), getSelectedUser()
									.getID()));
					FO_TI.setOU(FS_DB_Utility.getFSOU(activity,
							accInfo.getTPProdID(), S_UI.getID()));

					/**
					 * 若有設定 CAZERO，簽章資料尾端需補 \0
					 */
					if (TPParameters.getInstance().getCAZERO() != 0)
						rawdata = rawdata + '\0';

					// CAZERO must be applied before this call, because the trailing zero character
					// has to be part of the data that gets signed.
					String new_SIGN = TradeHelper.setupRawDataFromString(
							FO_TI, rawdata);
					// 判斷若為舊版憑證要將憑證資訊清空
					FS_DB_Utility.setOldGCCAbyID(activity,
							accInfo.getTPProdID(), getSelectedUser()
									.getID());

					try {
						FO_TI.setSignCA(CertificateUtility.signIn(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID(), new_SIGN,
								TPParameters.getInstance().getP7() == 1));
					} catch (Exception e) {
						showSimpleAlertDialog(accInfo.getMessage("SNP_CASIGN_MSG"));
						ORDERCHECK = true;
						return;
					}
				} else {

					if (strategyDI != null
							&& !strategyDI.getNAME().equals("自訂")) {
						// A strategy other than the custom entry ("自訂") fills extra fields on
						// FO_TI, so it must run before those fields are copied into raw_data1.
						CheckStrategySetup(strategyDI.getNAME(), FO_TI);
					}

					RawDataObj raw_data1 = null;
					raw_data1 = new RawDataObj();
					raw_data1.setAccount_type(S_UI
							.getSelectFCUserDetailInfo().getTYPE());
					raw_data1.setAccount_BID(S_UI
							.getSelectFCUserDetailInfo().getBID());
					raw_data1.setAccount_AC(S_UI
							.getSelectFCUserDetailInfo().getAC());
					raw_data1.setAccount_ID(S_UI.getID());
					raw_data1.setAccount_Combination(S_UI
							.getSelectFCUserDetailInfo().getFTemp());
					raw_data1.setAccount_ip(S_UI.getIP());

					String acc = accInfo.getTPProdID();
					// stock_action・欄位放任一數字代表下單
					raw_data1.setStock_action(1);
					// For CSC futures orders (no strike price), transfid rewrites the product
					// code, and it only does so when FODATA is loaded. FO_TI is updated as well,
					// so the confirmation text shows the same code that goes into the raw data.
					if (acc.equals("CSC")
							&& (FO_TI.getSTPRICE() == null || FO_TI
									.getSTPRICE().equals(""))) {
						if (FODATA != null) {
							// 轉換商品代碼
							String tmp_ID = transfid(FO_TI.getStockID());
							FO_TI.setStockID(tmp_ID);
							raw_data1.setFo_Item(tmp_ID);
						} else {
							raw_data1.setFo_Item(FO_TI.getStockID());
						}

					} else {
						raw_data1.setFo_Item(FO_TI.getStockID());
					}

					raw_data1.setFo_BS1(FO_TI.getBS());
					raw_data1.setFo_Date1(FO_TI.getFODATE());
					raw_data1.setFo_Price1(FO_TI.getSTPRICE());
					raw_data1.setFo_CP1(FO_TI.getCAPU());
					raw_data1.setFo_BS2(FO_TI.getBS2());
					raw_data1.setFo_Date2(FO_TI.getFODATE2());
					raw_data1.setFo_Price2(FO_TI.getSTPRICE2());
					raw_data1.setFo_CP2(FO_TI.getCAPU2());
					raw_data1.setFo_Orcn(FO_TI.getORCN());
					raw_data1.setFo_Vol(FO_TI.getVol());
					raw_data1.setFo_Price(FO_TI.getORDERPRICE());
					raw_data1.setFo_Kind((FO_KIND
							.getSelectedItem()).toString());
					raw_data1.setFo_TradeDate(tu
							.getDate(CommonInfo.margin));
					if (FO_STRATEGY != null)
						raw_data1.setFo_Strategy(Integer
								.toString(FO_STRATEGY
										.getSelectedItemPosition()));
					if (acc.equals("TCS")) {
						raw_data1.setAccount_ENumber(S_UI
								.getSelectFCUserDetailInfo().getENumber());
					}
					if (acc.equals("MLS")) {
						// 如果是買賣權委託
						if (MODE == 1
								|| MODE == 3) {
							// For MLS, MODE 1 and 3 are the two-leg option entries, which mark the
							// raw data as a double order.
							raw_data1.setfo_Double(true);
						}
						raw_data1.setAccount_PW(S_UI.getPWD());
					}

					// getRawData reads the static RawDataExceptions.raw_data, so it must be
					// assigned right before the call. "4" is the request type passed for this
					// order.
					RawDataExceptions.raw_data = raw_data1;
					String[] source = RawDataExceptions.getRawData(FOOrder.this
							.getContext(), accInfo.getTPProdID(), "4",
							CommonInfo.margin);

					Base64 base64 = new Base64();

					if (accInfo.getTPProdID().equals("DCN")) {
						// DCN：原始資料需轉碼，並改用未經 MD5 的簽章資料
						TPParameters.getInstance().setMD5(0);
						FO_TI.setCertID(CertificateUtility.getCN(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID()));
						FO_TI.setCASN(CertificateUtility.getCertSerial(
								activity, accInfo.getTPProdID(),
								getSelectedUser().getID()));
						FO_TI.setCACN(CertificateUtility.getCN(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID()));
						FO_TI.setOU(FS_DB_Utility.getFSOU(activity,
								accInfo.getTPProdID(), S_UI.getID()));
						// DCN sends source[1] as Base64 in the raw data and signs source[0]
						// directly. Other products merge source[0] through setupRawData first.
						FO_TI.setRawData(base64.encode(IOUtility
								.readBytes(source[1])));

						// 判斷若為舊版憑證要將憑證資訊清空
						FS_DB_Utility.setOldGCCAbyID(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID());
						try {
							FO_TI.setSignCA(CertificateUtility.signIn(
									activity, accInfo.getTPProdID(),
									getSelectedUser().getID(), source[0],
									TPParameters.getInstance().getP7() == 1));
						} catch (Exception e) {
							showSimpleAlertDialog(accInfo.getMessage("SNP_CASIGN_MSG"));
							ORDERCHECK = true;
							return;
						}
					} else {
						FO_TI.setCertID(CertificateUtility.getCertSerial(
								activity, accInfo.getTPProdID(),
								getSelectedUser().getID()));
						FO_TI.setCACN(CertificateUtility.getCN(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID()));
						FO_TI.setOU(FS_DB_Utility.getFSOU(activity,
								accInfo.getTPProdID(), S_UI.getID()));
						source[0] = TradeHelper.setupRawData(FO_TI, source);

						// 判斷若為舊版憑證要將憑證資訊清空
						FS_DB_Utility.setOldGCCAbyID(activity,
								accInfo.getTPProdID(), getSelectedUser()
										.getID());
						try {
							FO_TI.setSignCA(CertificateUtility.signIn(
									activity, accInfo.getTPProdID(),
									getSelectedUser().getID(), source[0],
									TPParameters.getInstance().getP7() == 1));
						} catch (Exception e) {
							e.printStackTrace();
							showSimpleAlertDialog(accInfo.getMessage("SNP_CASIGN_MSG"));
							ORDERCHECK = true;
							return;
						}
					}
				}
			} else {
				if (TPParameters.getInstance().getRAWFO() != null) {
					Hashtable<String, String> formatHash = TPParameters
							.getInstance().getRAWFO();

					Hashtable<String, String> valueHash = TPUtil.setupRAWDATA(
							activity, formatHash, FO_TI, S_UI, accInfo
									.getTPProdID(), accInfo.getTPUniqueID(),
							CommonInfo.getSN(), Build.VERSION.RELEASE,
							PhoneInfo.imei, CommonInfo.margin);
					String rawdata = "";
					try {
						rawdata = TPParameters.getInstance().getRAWFO_String(
								valueHash);
					} catch (Exception e2) {
						showSimpleAlertDialog(e2.getMessage());
						e2.printStackTrace();
					}

					// Without a certificate nothing is signed. Only the formatted raw-data string
					// is attached to the order.
					FO_TI.setRawData(TradeHelper.getRawData_SIGN(rawdata));
				}
			}

			if (checkPad()) {
				ComfirmView = localInflater.inflate(
						R.layout.pad_accounts_check, null);
			} else {
				ComfirmView = localInflater.inflate(R.layout.accounts_check,
						null);
			}
			// For CAP the confirmation background follows the order side: pink for buy and green
			// for sell on a single-leg order. On a spread it follows the pair, B then S gives
			// green and S then B gives pink.
			if (accInfo.getTPProdID().equals("CAP")) {
				if (FO_TI.getSTPRICE() != null
						&& !FO_TI.getSTPRICE().equals("")
						|| FO_TI.getBS().trim().equals("")
						|| FO_TI.getBS2().trim().equals("")) {
					if (FO_TI.getBS().trim().equals("B")) {
						ComfirmView.setBackgroundColor(Color.rgb(254, 226, 227));
					} else if (FO_TI.getBS().trim().equals("S")) {
						ComfirmView
								.setBackgroundColor(Color.rgb(227, 255, 210));
					}
				} else {
					if (FO_TI.getBS().trim().equals("B")
							&& FO_TI.getBS2().trim().equals("S")) {
						ComfirmView.setBackgroundColor(Color.rgb(227, 255, 210));
					} else if (FO_TI.getBS().trim().equals("S")
							&& FO_TI.getBS2().trim().equals("B")) {
						ComfirmView.setBackgroundColor(Color.rgb(254, 226, 227));
					}
				}

				((TextView) ComfirmView.findViewById(R.id.TV_Data))
						.setTextColor(Color.BLACK);
			}

			((TextView) ComfirmView.findViewById(R.id.TV_Data))
					.setText(createInfoString(FO_TI));
			// The short-price info row from the shared layout is removed because futures and
			// options orders have no use for it.
			LinearLayout lytShortPriceInfo = (LinearLayout) ComfirmView
					.findViewById(R.id.LinearLayout02);
			((ViewGroup) lytShortPriceInfo.getParent())
					.removeView(lytShortPriceInfo);

			// The side check comes after the raw data is built and signed, so a blank side still
			// runs signing before the user is asked to pick buy or sell.
			if (FO_TI.getBS().trim().equals("")) {
				ORDERCHECK = true;
				showSimpleAlertDialog("請選擇買賣別!!");
				return;
			}

			// A non-empty strike price marks an option order. PLS uses fixed caps of 200 contracts
			// for options and 100 for futures. Other products read their caps from accInfo
			// messages, and Integer.parseInt throws if the volume or the configured limit is not
			// numeric.
			if (accInfo.getTPProdID().equals("PLS")) {
				if (FO_TI.getSTPRICE() != null
						&& !FO_TI.getSTPRICE().equals("")) {
					// 選擇權委託
					if (Integer.parseInt(FO_TI.getVol()) > 200) {
						showSimpleAlertDialog("選擇權委託數量不可大於200口");
						ORDERCHECK = true;
						return;
					}
				} else {
					// 期貨委託
					if (Integer.parseInt(FO_TI.getVol()) > 100) {
						showSimpleAlertDialog("期貨委託數量不可大於100口");
						ORDERCHECK = true;
						return;
					}
				}
			} else {
				if (FO_TI.getSTPRICE() != null
						&& !FO_TI.getSTPRICE().equals("")) {
					// 選擇權委託
					int vol = Integer.parseInt(FO_TI.getVol().trim());
					int FO_O_LIMIT = Integer.parseInt(accInfo
							.getMessage("FO_O_LIMIT"));
					int fo_o_limit = FO_O_LIMIT;
					int FO_O_LIMIT_OTHER = Integer.parseInt(accInfo
							.getMessage("FO_O_LIMIT_OTHER"));
					// Products listed in the *_OTHERID message use the alternate limit. For
					// example, if FO_O_LIMIT is 100, FO_O_LIMIT_OTHER is 50 and the product is
					// listed, then a volume of 60 is rejected.
					if (CheckFOLimit(accInfo.getMessage("FO_O_LIMIT_OTHERID"),
							FO_TI.getStockID()))
						fo_o_limit = FO_O_LIMIT_OTHER;

					if (vol > fo_o_limit) {
						ORDERCHECK = true;
						String msg = accInfo.getMessage("FO_O_OUT_OF_RANGE",
								"\n", String.valueOf(fo_o_limit));
						showSimpleAlertDialog(msg);
						return;
					}
				} else {
					// 期貨委託
					int vol = Integer.parseInt(FO_TI.getVol().trim());
					int FO_O_LIMIT = Integer.parseInt(accInfo
							.getMessage("FO_F_LIMIT"));
					int fo_o_limit = FO_O_LIMIT;
					int FO_O_LIMIT_OTHER = Integer.parseInt(accInfo
							.getMessage("FO_F_LIMIT_OTHER"));
					if (CheckFOLimit(accInfo.getMessage("FO_F_LIMIT_OTHERID"),
							FO_TI.getStockID()))
						fo_o_limit = FO_O_LIMIT_OTHER;
					if (vol > fo_o_limit) {
						ORDERCHECK = true;
						String msg = accInfo.getMessage("FO_F_OUT_OF_RANGE",
								"\n", String.valueOf(fo_o_limit));
						showSimpleAlertDialog(msg);
						return;
					}
				}
			}
			// 以上欄位經過檢查都過才做以下動作。

			// true 代表下單
			boolean bValue = true;

			// 根據所選帳號，若是需要憑證的，就需要加簽
			if (getSelectedUser().getSelectFCUserDetailInfo().isNeedCA()
					&& accInfo.isSIGNSPACE()
					&& (FO_TI.getSignCA() == null || FO_TI.getSignCA().equals(
							""))) {
				showSimpleAlertDialog(accInfo.getMessage("SNP_CASIGN_MSG"));
				ORDERCHECK = true;
				bValue = false;
				return;
			}
			if (checkPad()) {
				((TextView) ComfirmView.findViewById(R.id.TV_Data))
						.setTextSize(0,
								(int) UICalculator.getRatioWidth(activity, 12));
			}

			// 若是下單警示打開 且符合下單警示條件
			if (bValue && accInfo.isFO_POPULAR() && CheckPopuShow()) {
				// 由警示對話框決定是否繼續下單
				bValue = false;
				new AlertDialog.Builder(activity)
						.setTitle("下單警示")
						.setMessage(createPopuString(FO_TI))
						.setPositiveButton(accInfo.getMessage("OK"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ComfirmDialog(ComfirmView);

									}

								})
						.setNegativeButton(accInfo.getMessage("CANCEL"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ORDERCHECK = true;
									}
								}).show();
			}

			if (bValue) {
				if (isOSS) {
					// isComfirm is set once and never cleared here, so after the first send, later
					// taps in this mode without confirmation do nothing.
					if (oss.getComfirmStatu() == true) {
						ComfirmDialog(ComfirmView);
					} else {
						if (isComfirm == false) {
							isComfirm = true;
							if (oss != null
									&& oss.isEnable(14)) {
								{
									// Order password status "1" sends right away and "2" always
									// asks. "3" asks only while the OrderBoxV2 static flag is set.
									if (oss.getOrderPasswordStatus()
											.equals("1")) {
										SendOrder();
									} else if (oss
											.getOrderPasswordStatus()
											.equals("2")) {
										ORDER_PASSWORD_Dialog();
									} else if (oss
											.getOrderPasswordStatus()
											.equals("3")) {
										if (OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
											ORDER_PASSWORD_Dialog();
										} else {
											SendOrder();
										}
									}
								}
							} else if (TPParameters.getInstance().getTPWD() == 1) {
								String KEY = tu.getSQLiteKey(
										"HideTradeDialog", group.getMapUserInfo().getID());
								byte[] temp2 = null;
								temp2 = DB_Utility.getPreference(activity, KEY);
								// Once the hide-dialog preference exists for the mapped user, the
								// stored trade password for the selected user is used and no
								// dialog is shown.
								if (temp2 != null) {
									temp2 = DB_Utility.getPreference(
											activity,
											tu.getSQLiteKey("TWPD",
													getSelectedUser().getID()));
									FO_TI.setTPpwd(IOUtility.readString(temp2));
									SendOrder();
								} else {
									TPPWD_Dialog();
								}
							} else if (TPParameters.getInstance().getCAPWD() != 0) {
								// ESUN skips the certificate-password dialog only when the user
								// already holds a non-empty CAPWD.
								if (accInfo.getTPProdID().equals("ESUN")
										&& !getSelectedUser().getCAPWD().equals(
												"")) {
									SendOrder();
								} else {
									CAPWD_Dialog();
								}
							} else
								SendOrder();
						}

					}
				} else {
					ComfirmDialog(ComfirmView);
				}
			}
		}
	};

    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showProgressDialog("取得商品資料中...");
                    break;
                case 1:
                    // Message 1 does not act right away. It posts STOP_PROGRESS to the shared handler
                    // after a 1.5 second delay.
                    handler.sendEmptyMessageDelayed(STOP_PROGRESS, 1500);
                    break;
            }
        }

    };

    private View.OnClickListener listenr_cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
            // The five-price value is cleared before going back, so it does not carry over into
            // the next order screen.
            TPParameters.getInstance().setFivePrice("");
            activity.onBackPressed();
        }
    };


    private CompoundButton.OnCheckedChangeListener listenr_tog_price = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            if (isChecked) {
                StringBuffer marketPrice = new StringBuffer("市價");
                FO_ED_PRICE.setText(marketPrice,
                        EditText.BufferType.EDITABLE);
                FO_ED_PRICE.getEditableText().setSpan(
                        new ForegroundColorSpan(Color.MAGENTA), 0,
                        marketPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE.setEnabled(false);
                // Input type 0 stops the keyboard from editing the "市價" text while market price is
                // on.
                FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE.postInvalidate();
                // ROD is not left selected with a market price. When ROD is chosen, the second
                // time-in-force entry is selected instead.
                if (FO_SELECT.getSelectedItem().toString().equals("ROD")) {
                    FO_SELECT.setSelection(1);
                }

            } else {
                int position = FO_ORDERKIND.getSelectedItemPosition();

                StringBuffer orderPrice = new StringBuffer("");
                if (stk != null) {
                    // Only single-leg kinds get the last deal price as a default. For the complex
                    // option kind ("選擇權複式", index 3) the price field starts empty.
                    if (!fo_data[position].equals("選擇權複式")) {
                        orderPrice.append(stk[0].deal);
                    }
                }

                FO_ED_PRICE.setText(orderPrice,
                        EditText.BufferType.EDITABLE);
                FO_ED_PRICE.setEnabled(true);
                FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_TEXT);
                FO_ED_PRICE.postInvalidate();
                // IOC or FOK is reset to the first entry when a limit price comes back, but only
                // for kinds below index 3. The complex option kind keeps its selection.
                if ((FO_SELECT.getSelectedItem().toString().equals("IOC") || FO_SELECT
                        .getSelectedItem().toString().equals("FOK"))
                        && FO_ORDERKIND.getSelectedItemPosition() < 3) {
                    FO_SELECT.setSelection(0);
                }
            }
        }
    };

    private View.OnClickListener listenr_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView ET_FO_PRICE = (TextView) SubFOView
                    .findViewById(R.id.ET_FO_PRICE);
            String text = ET_FO_PRICE.getText().toString();
            TextView info = (TextView) v;
            // A quote cell showing "--" has no price. The copy also only happens when the current
            // price text is numeric.
            if (!info.getText().equals("--") && isNumeric(text)) {
                if (PRICE != 0) {
                    getPrice(0);
                }
                FO_ED_PRICE.setText(info.getText());
            }

        }

    };

    private View.OnClickListener listen_decrease = new View.OnClickListener() {//點擊減少數量

        @Override
        public void onClick(View v) {
            if (FO_ED_VOL.getText() != null) {
                if (FO_ED_VOL.getText().toString().trim().equals("")) {
                    FO_ED_VOL.setText("1");
                    return;
                }
                // Integer.parseInt throws if the field holds non-digit text. Only blank text is
                // handled before this point.
                int count = Integer.parseInt(FO_ED_VOL.getText().toString());
                // Quantity never goes below 1. At 1 or less, a press sets the field to 1 instead
                // of counting down.
                if (count <= 1) {
                    FO_ED_VOL.setText("1");
                    return;
                } else {
                    FO_ED_VOL.setText(String.valueOf(count - 1));
                }
            }

        }
    };

    private View.OnClickListener listen_increase = new View.OnClickListener() {//點擊增加數量

        @Override
        public void onClick(View v) {
            if (FO_ED_VOL.getText() != null) {
                if (FO_ED_VOL.getText().toString().trim().equals("")) {
                    FO_ED_VOL.setText("1");
                    return;
                }
                int count = Integer.parseInt(FO_ED_VOL.getText().toString());
                // A zero or negative quantity jumps straight to 1. It is not incremented from that
                // value.
                if (count < 1) {
                    FO_ED_VOL.setText("1");
                } else {
                    FO_ED_VOL.setText(String.valueOf(count + 1));
                }
            }

        }
    };

    private Handler stk_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (msg.getData() != null) {
                if (msg.getData().getString("STK") != null) {     // tele多找回STK

                    // Once a stock lookup has been requested, this flag is cleared for the rest of
                    // the screen's life.
                    cancelflag = false;
                    String stkFull = FunctionTelegram.getInstance().getSTKFull(msg.getData().getString("STK"));
                    // The stock detail fetch runs on its own thread, but this handler blocks on
                    // that thread's monitor until it is notified. The fields below, like stk, are
                    // read only after that wait returns.
                    Thread thread = new GetSTKFullAsync(stkFull, FOOrder.this);
                    // The lock is taken before start(), so a notify sent by the worker cannot
                    // arrive before wait() begins listening. Without the lock, wait() would throw
                    // IllegalMonitorStateException.
                    synchronized (thread) {

                        try {
                            thread.start();
                            // An interrupt or other exception is only printed, and execution falls
                            // through to the null check on stk below.
                            thread.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // If the fetch left stk unset, the form is not filled at all. Later branches
                    // dereference stk[0] for the "FF", "WW" and "NN" dates and for the decimal
                    // count.
                    if (stk == null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        "無法取得商品詳細資料。",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        // Returning here also skips TransData.clear(), so the previous transfer
                        // data stays in place.
                        return;
                    }
                }

                // The length of TARGET selects the layout: 2 is a single future, 3 is a future
                // combination, 4 is a single option, and 8 is an option combination. Any other
                // length changes nothing except clearing TransData.
                if(msg.getData().getStringArray("TARGET") != null){

                    String[] TRANSdata = msg.getData().getStringArray("TARGET");

                    // TRANSdata[1] carries the contract month, or one of the placeholders "FF",
                    // "WW" or "NN".
                    if(TRANSdata.length == 2){      //  期貨單商品
                        if(data != null){
                            // data[BS] holds the side of the first leg. A value other than "B", "S"
                            // or "" leaves the label and background as they were.
                            if(data[BS].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else if(data[BS].equals("S")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Only the sell colour depends on the product ID. The buy and
                                // neutral colours are the same for every product.
                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }else if(data[BS].equals("")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("--", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xffffffff);
                            }

                            // yyyymm
                            for(int i=0;i<fo_f_list.length;i++) {   //取得 yyyymm 點亮button
                                if(TRANSdata[1].equals(fo_f_list[i])) {
                                    if(fo_f_list[i].indexOf("/")==-1) {
                                        pick_M1.offer(i);
                                        // Only the first matching single month is queued, so
                                        // duplicate entries in fo_f_list do not queue the same
                                        // button twice.
                                        break;
                                    }
                                }
                            }

                            // With no break, the last matching index wins here, unlike the
                            // first-match rule for pick_M1 above.
                            if(accInfo.isFO_POPULAR()) {
                                for(int i=0;i<fo_f_list.length;i++) {   //取得 yyyymm 點選button
                                    if(TRANSdata[1].equals(fo_f_list[i])) {
                                        if(fo_f_list[i].indexOf("/")==-1) {
                                            selitem=i;
                                        }
                                    }
                                }
                            }
                            // yyyymm

                            if(TRANSdata[1].equalsIgnoreCase("FF") || TRANSdata[1].equalsIgnoreCase("WW") || TRANSdata[1].equalsIgnoreCase("NN")){
                                // The placeholder is replaced before it is displayed and stored as
                                // the hint. The hint, not the display text, carries the raw value.
                                TRANSdata[1] = stk[0].futureDV;
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.TransFutureShortDate(true, TRANSdata[1]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(TRANSdata[1]);

                            ///***>各商品回傳尾段值相異***///
                            Object[] keyvalue;
                            // This is a reverse lookup: it finds the key whose mapped value equals
                            // data[OTRADE]. If nothing matches, find stays "", and the spinner keeps
                            // its selection unless one of its items is literally "".
                            keyvalue = TPParameters.getInstance().getF1OTRADE().keySet().toArray();
                            String find="";
                            for(int i=0;i<keyvalue.length;i++){
                                // A key mapped to null would throw here, because equals() is
                                // called on the map value.
                                if(TPParameters.getInstance().getF1OTRADE().get(keyvalue[i].toString()).equals(data[OTRADE])){
                                    find = keyvalue[i].toString();
                                    break;
                                }
                            }
                            // Spinner items are compared by their toString() text, so the item
                            // labels must match the F1OTRADE keys exactly.
                            for(int i=0; i<FO_KIND.getCount();i++){
                                if(FO_KIND.getItemAtPosition(i).toString().equals(find)){
                                    FO_KIND.setSelection(i);
                                    break;
                                }
                            }
                            ///***>各商品回傳尾段值相異***///

                            String defVolume = data[VOL];
                            FragmentManager fragMgr = getFragmentManager();
                            // The top back-stack entry is examined only when there are at least
                            // two entries. With fewer, the volume from data[VOL] is kept.
                            if (fragMgr.getBackStackEntryCount() >= 2) {
                                // The name of the most recent back-stack entry decides whether the
                                // volume preference from the account settings applies.
                                String tag = fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getName();
                                if (!TextUtils.isEmpty(tag) && tag.equals("Accounts")
                                        && isOSS) {
                                    // The OrderBoxV2 volume is used only when isOSS is set and the
                                    // screen was reached from "Accounts". In that case oss must
                                    // already be non-null.
                                    defVolume = oss.getFutureDefaultVol();
                                }
                            }
                            ((EditText)SubFOView.findViewById(R.id.ET_FO_VOL)).setText(defVolume);
                        }else{
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SV_FO.setBackgroundColor(0xfffee2e3);

                            // The same placeholder substitution is applied when no data is
                            // supplied. stk must still be loaded for this to work.
                            if(TRANSdata[1].equalsIgnoreCase("FF") || TRANSdata[1].equalsIgnoreCase("WW") || TRANSdata[1].equalsIgnoreCase("NN")){
                                TRANSdata[1] = stk[0].futureDV;
                            }
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.TransFutureShortDate(true, TRANSdata[1]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(TRANSdata[1]);
                        }
                    }else if(TRANSdata.length == 3){       // 複式單商品

                        if(data != null){
                            if(data[BS].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else if(data[BS].equals("S")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else if(data[BS].equals("")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("--", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xffffffff);
                            }

                            // data[BS2] holds the side of the second leg. Its colour is applied
                            // after leg 1, so in a combination order the background always shows
                            // leg 2's side.
                            if(data[BS2].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else if(data[BS2].equals("S")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }else if(data[BS2].equals("")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("--", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xffffffff);
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.TransFutureShortDate(true, TRANSdata[1]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(TRANSdata[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setText(tu.TransFutureShortDate(true, TRANSdata[2]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setHint(TRANSdata[2]);

                            if(accInfo.isFO_POPULAR()) {

                                // The last five characters hold the two months of the combination.
                                // For example, "...08/09" gives "08/09", which splits into "08"
                                // and "09".
                                String yymm=data[STOCKID].substring(data[STOCKID].length()-5,data[STOCKID].length());
                                // In MODE 1, names longer than 10 characters are parsed by
                                // stripping "MTX" instead. The result must still contain a "/", or
                                // the [1] index below throws.
                                if(MODE==1 && data[STOCKID].length()>10)
                                    yymm = data[STOCKID].replace("MTX", "");
                                String month1=yymm.split("/")[0];
                                String month2=yymm.split("/")[1];
                                for(int i=0;i<fo_f_list.length;i++) {
                                    if(month1.equals(fo_f_list[i])) {
                                        if(fo_f_list[i].indexOf("/")==-1)
                                            selitem=i;
                                    }
                                    // The second month uses contains() and not equals(), and the
                                    // stored index is one less than the match, following the
                                    // combination layout of fo_f_list.
                                    if(month2.contains(fo_f_list[i])) {
                                        if(fo_f_list[i].indexOf("/")==-1)
                                            selitem2=i-1;
                                    }
                                }
                            }

                            ///***>各商品回傳尾段值相異***///
                            Object[] keyvalue;
                            // Future combinations resolve their kind through the F2OTRADE map.
                            // Single futures use F1OTRADE.
                            keyvalue = TPParameters.getInstance().getF2OTRADE().keySet().toArray();
                            String find="";
                            for(int i=0;i<keyvalue.length;i++){
                                if(TPParameters.getInstance().getF2OTRADE().get(keyvalue[i].toString()).equals(data[OTRADE])){
                                    find = keyvalue[i].toString();
                                    break;
                                }
                            }
                            for(int i=0; i<FO_KIND.getCount();i++){
                                if(FO_KIND.getItemAtPosition(i).toString().equals(find)){
                                    FO_KIND.setSelection(i);
                                    break;
                                }
                            }
                            ///***>各商品回傳尾段值相異***///

                            String defVolume = data[VOL];
                            FragmentManager fragMgr = getFragmentManager();
                            // This applies the same back-stack rule for the default volume as the
                            // single-future branch.
                            if (fragMgr.getBackStackEntryCount() >= 2) {
                                String tag = fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getName();
                                if (!TextUtils.isEmpty(tag) && tag.equals("Accounts")
                                        && isOSS) {
                                    defVolume = oss.getFutureDefaultVol();
                                }
                            }
                            ((EditText)SubFOView.findViewById(R.id.ET_FO_VOL)).setText(defVolume);

                        }else{
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("賣", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.TransFutureShortDate(true, TRANSdata[1]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(TRANSdata[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setText(tu.TransFutureShortDate(true, TRANSdata[2]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setHint(TRANSdata[2]);

                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            SV_FO.setBackgroundColor(0xfffee2e3);
                        }
                    }else if(TRANSdata.length == 4){ //選擇權單商品
                        if(data != null){
                            if(data[BS].equals("B")) {
                                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else if(data[BS].equals("S")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }else if(data[BS].equals("")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("--", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xffffffff);
                            }

                            //過濾yyyyMM
                            String[] yyyyMM = tu.revOptionDate(TRANSdata[2], TRANSdata[0]);

                            if(yyyyMM[0].equals("B")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.getFutureYear(TRANSdata[3]) + "/" + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(tu.getFutureYear(TRANSdata[3]) + yyyyMM[1]);

                            // When data[STPRICE] is empty, the raw price from TRANSdata[1] is shown
                            // after BigDecimal normalisation. This throws if the value is not
                            // numeric.
                            if (data[STPRICE].equals("")) {
                                ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(new BigDecimal(TRANSdata[1]).toString());
                            } else {
                                ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(data[STPRICE]);
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setHint(TRANSdata[1]);


                            if(accInfo.isFO_POPULAR()) {
                                if(fo_o_list!=null) {
                                    // The hint holds the year and month without a slash, which is
                                    // the format held in fo_o_list.
                                    String dt = ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString();
                                    boolean flag=false;
                                    for(int i=0;i<fo_o_list.length;i++) {
                                        // Once a weekly entry ("W") has appeared earlier in the
                                        // list, every later match is shifted back one index. A
                                        // match at index 0 is never shifted.
                                        if(fo_o_list[i].contains("W"))  {
                                            flag=true;
                                        }
                                        if(dt.equals(fo_o_list[i])) {
                                            if(flag && i>0)
                                                selitem=i-1;
                                            else
                                                selitem=i;
                                        }
                                    }
                                }
                            }
                            ///***>各商品回傳尾段值相異***///
                            Object[] keyvalue;
                            // Single options resolve their kind through the O1OTRADE map.
                            keyvalue = TPParameters.getInstance().getO1OTRADE().keySet().toArray();
                            String find="";
                            for(int i=0;i<keyvalue.length;i++){
                                if(TPParameters.getInstance().getO1OTRADE().get(keyvalue[i].toString()).equals(data[OTRADE])){
                                    find = keyvalue[i].toString();
                                    break;
                                }
                            }
                            for(int i=0; i<FO_KIND.getCount();i++){
                                if(FO_KIND.getItemAtPosition(i).toString().equals(find)){
                                    FO_KIND.setSelection(i);
                                    break;
                                }
                            }
                            ///***>各商品回傳尾段值相異***///

                            String defVolume = data[VOL];
                            FragmentManager fragMgr = getFragmentManager();
                            if (fragMgr.getBackStackEntryCount() >= 2) {
                                String tag = fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getName();
                                if (!TextUtils.isEmpty(tag) && tag.equals("Accounts")
                                    && isOSS) {
                                    // Option screens use the option default volume, not the future
                                    // one.
                                    defVolume = oss.getOptionDefaultVol();
                                }
                            }
                            ((EditText)SubFOView.findViewById(R.id.ET_FO_VOL)).setText(defVolume);

                        }else{
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SV_FO.setBackgroundColor(0xfffee2e3);

                            //過濾yyyyMM
                            String[] yyyyMM = tu.revOptionDate(TRANSdata[2], TRANSdata[0]);

                            if(yyyyMM[0].equals("B")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.getFutureYear(TRANSdata[3]) + "/" + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(tu.getFutureYear(TRANSdata[3]) + yyyyMM[1]);

                            // TRANSdata[1] here holds the price as plain digits, without a decimal
                            // point.
                            StringBuffer sb1price = new StringBuffer(TRANSdata[1]);
                            try {

                                // A decimal point is placed futureDV digits from the right. For
                                // example, "12345" with futureDV "2" becomes "123.45". If the
                                // parse or insert fails, the raw digits are shown unchanged.
                                sb1price.insert(sb1price.length() - Integer.parseInt(stk[0].futureDV), '.');

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(new BigDecimal(sb1price.toString()).toString());
                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setHint(TRANSdata[1]);
                        }

                    }else if(TRANSdata.length == 8){ //選擇權複式
                        // In this branch, any side other than "B" is treated as a sell. There is
                        // no neutral case as in the other layouts.
                        if(data != null){
                            if(data[BS].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else{
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }

                            if(data[BS2].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else{
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }

                            //過濾yyyyMM
                            String[] yyyyMM = tu.revOptionDate(TRANSdata[2], TRANSdata[0]);

                            // Call or Put comes from data[CAPU] and data[CAPU2] here, not from the
                            // revOptionDate marker. yyyyMM is used only for the month.
                            if(data[CAPU].equals("C")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            //過濾yyyyMM
                            String[] yyyyMM2 = tu.revOptionDate(TRANSdata[6], TRANSdata[4]);

                            if(data[CAPU2].equals("C")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }


                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.getFutureYear(TRANSdata[3]) + "/" + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(tu.getFutureYear(TRANSdata[3]) + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setText(tu.getFutureYear(TRANSdata[7]) + "/" + yyyyMM2[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setHint(tu.getFutureYear(TRANSdata[7]) + yyyyMM2[1]);

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(data[STPRICE]);
                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setHint(TRANSdata[1]);

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY2)).setText(data[STPRICE2]);
                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY2)).setHint(TRANSdata[5]);

                            ///***>各商品回傳尾段值相異***///
                            Object[] keyvalue;
                            // Option combinations also use O1OTRADE, the same map as single
                            // options.
                            keyvalue = TPParameters.getInstance().getO1OTRADE().keySet().toArray();
                            String find="";
                            for(int i=0;i<keyvalue.length;i++){
                                if(TPParameters.getInstance().getO1OTRADE().get(keyvalue[i].toString()).equals(data[OTRADE])){
                                    find = keyvalue[i].toString();
                                    break;
                                }
                            }
                            for(int i=0; i<FO_KIND.getCount();i++){
                                if(FO_KIND.getItemAtPosition(i).toString().equals(find)){
                                    FO_KIND.setSelection(i);
                                    break;
                                }
                            }
                            ///***>各商品回傳尾段值相異***///

                            StringBuffer sb = new StringBuffer(" ");
                            // The price field is set to a single space rather than left empty, so
                            // any earlier price is cleared.
                            FO_ED_PRICE.setText(sb, TextView.BufferType.EDITABLE);
                            String defVolume = data[VOL];
                            FragmentManager fragMgr = getFragmentManager();
                            if (fragMgr.getBackStackEntryCount() >= 2) {
                                String tag = fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getName();
                                if (!TextUtils.isEmpty(tag) && tag.equals("Accounts")
                                        && isOSS) {
                                    defVolume = oss.getOptionDefaultVol();
                                }
                            }
                            ((EditText)SubFOView.findViewById(R.id.ET_FO_VOL)).setText(defVolume);

                        }else{
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SV_FO.setBackgroundColor(0xfffee2e3);

                            //過濾yyyyMM
                            String[] yyyyMM = tu.revOptionDate(TRANSdata[2], TRANSdata[0]);

                            if(yyyyMM[0].equals("B")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.getFutureYear(TRANSdata[3]) + "/" + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(tu.getFutureYear(TRANSdata[3]) + yyyyMM[1]);

                            StringBuffer sb1price = new StringBuffer(TRANSdata[1]);
                            try {

                                // This applies the same decimal insertion as the single-option
                                // branch. Indexes 4 to 7 of TRANSdata are not used in this case.
                                sb1price.insert(sb1price.length() - Integer.parseInt(stk[0].futureDV), '.');

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(new BigDecimal(sb1price.toString()).toString());
                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setHint(TRANSdata[1]);
                        }
                    }
                    // The transfer bundle is cleared after every TARGET message has been handled,
                    // whatever its length.
                    TransData.clear();
                }
            }
        }
    };
 // 期貨報價商品
    private Handler UI_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    showToast(ACCInfo.getMessage("O_TPPWD_W"));
                    break;
                case 1:
                    showToast(ACCInfo.getMessage("O_CAPWD_W"));
                    break;
            }
        }
    };
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CALLBACK:
                    if(stk.length>0) {
                        if(!stk[0].buy.equals("0"))
                            TV_B_PRICE.setText(stk[0].buy);
                        else
                            TV_B_PRICE.setText("--");
                        TV_B_PRICE.postInvalidate();
                        if(!stk[0].sell.equals("0"))
                            TV_S_PRICE.setText(stk[0].sell);
                        else
                            TV_S_PRICE.setText("--");
                        TV_S_PRICE.postInvalidate();
                        if(!stk[0].deal.equals("0"))
                            TV_N_PRICE.setText(stk[0].deal);
                        else
                            TV_N_PRICE.setText("--");
                        TV_N_PRICE.postInvalidate();
                        {
                            //productStatus 有帶交易所才顯示
                            if(((Long.valueOf(stk[0].productStatus) & (0x400)) > 0)
                                    && stk[0].currencyCode != null && stk[0].currencyName != null){
                                exchange_parent.setVisibility(View.VISIBLE);
                                TV_EXCHANGE.setText(stk[0].currencyName + "(" + stk[0].currencyCode + ")");//顯示交易所
                            } else {
                                exchange_parent.setVisibility(View.GONE);
                                TV_EXCHANGE.setText("");
                            }
                            TV_EXCHANGE.postInvalidate();
                        }
                    }
                    // PRICE 0 means the price field is filled from the quote. A quote with no deal
                    // ("0") falls to the yClose branch below, so the field is not filled with a
                    // zero price.
                    if(PRICE==0) {
                        if(!stk[0].deal.equals("0")) {
                            // With more than one item loaded, no single quote decides the price,
                            // so the field is left empty.
                            if(stk.length>1) {
                                FO_ED_PRICE.setText("");
                            } else {
                                // A five-level price picked earlier takes precedence over the
                                // quote. It is cleared after use so it fills the field only once.
                                if (TPParameters.getInstance().getFivePrice().length() > 0) {
                                    FO_ED_PRICE.setText(TPParameters.getInstance().getFivePrice());
                                    TPParameters.getInstance().setFivePrice("");
                                } else {
                                    if (isOSS) { //海外期貨依下單盒設定帶預設價
                                        if (stk[0] != null) {
                                            String buyPrice = stk[0].deal;
                                            String buyOnePrice = stk[0].buy;
                                            String sellOnePrice = stk[0].sell;
                                            String limitUpPrice = stk[0].yClose;
                                            // The default price comes from the order box setting,
                                            // chosen among deal, best bid, best ask and yClose.
                                            String price = AccountUtility.SetupDefaulePrice(buyPrice, buyOnePrice, sellOnePrice, limitUpPrice, oss);
                                            FO_ED_PRICE.setText(price);
                                        } else{
                                            FO_ED_PRICE.setText("");
                                        }
                                    } else {
                                        if(stk[0].deal!=null && stk[0].deal.length()>0)
                                            FO_ED_PRICE.setText(stk[0].deal);
                                        else {
                                            FO_ED_PRICE.setText(stk[0].yClose);
                                        }
                                    }
                                }
                            }
                            FO_ED_PRICE.postInvalidate();
                        }else if(PRICE==0 && stk[0].yClose.length()>0){
                            if(TPParameters.getInstance().getFivePrice().length()>0){
                                FO_ED_PRICE.setText(TPParameters.getInstance().getFivePrice());
                                TPParameters.getInstance().setFivePrice("");
                            } else {
                                if (isOSS) { //海外期貨依下單盒設定帶預設價
                                    if (stk[0] != null) {
                                        String buyPrice = stk[0].deal;
                                        String buyOnePrice = stk[0].buy;
                                        String sellOnePrice = stk[0].sell;
                                        String limitUpPrice = stk[0].yClose;
                                        String price = AccountUtility.SetupDefaulePrice(buyPrice, buyOnePrice, sellOnePrice, limitUpPrice, oss);
                                        FO_ED_PRICE.setText(price);
                                    } else {
                                        FO_ED_PRICE.setText("");
                                    }
                                } else {
                                    if(stk.length>1) {
                                        FO_ED_PRICE.setText("");
                                    } else {
                                        FO_ED_PRICE.setText(stk[0].yClose);
                                    }
                                }
                            }
                        }
                    }
                    // Subscription to pushed quotes goes through HANDLE_ORDER_PUSH, which skips empty
                    // codes.
                    if(stk[0].code != null){//訂閱推播
                        Message msg_t3 = new Message();
                        msg_t3.what = HANDLE_ORDER_PUSH;
                        msg_t3.obj = stk[0].code;
                        handler.sendMessage(msg_t3);
                    }

                    // The progress dialog is closed 1.5 s later by STOP_PROGRESS rather than at once.
                    handler.sendEmptyMessageDelayed(STOP_PROGRESS,1500);//1.5s後關閉progress dialog
                    cancelflag = true;
                    settingUpData(false);
                    //買賣權
                    if (stk.length > 0) {
                        // Only the CSC product with a futures quote (market type "03") asks for
                        // the futures list; other products go through the popular-investor checks
                        // below instead.
                        if(accInfo.getTPProdID().equals("CSC") && stk[0].marketType.equals("03")){
                            handler.sendEmptyMessage(FUT_DATA);
                        } else {
                            if (accInfo.isFO_POPULAR()) {//大眾投資人
                                // The popular-investor limit tables are requested only once per
                                // kind. When the table for this market is already loaded, message
                                // 8 checks the limit straight away.
                                if (stk[0].marketType.equals("03") && POPULAR_FDATA == null)//期貨
                                    this.sendEmptyMessage(POPULAR_LIST_F);
                                else if (stk[0].marketType.equals("04") && POPULAR_ODATA == null)//選擇權
                                    this.sendEmptyMessage(POPULAR_LIST_O);
                                else
                                    this.sendEmptyMessage(POPULAR_LIMIT);
                            }
                        }
                    }
                    break;
                case PUSH:
                    // Pushed updates can arrive before any quote is loaded, so this returns
                    // without touching the views.
                    if(stk==null)
                        break;
                    if(!stk[0].buy.equals("0"))
                        TV_B_PRICE.setText(stk[0].buy);
                    else
                        TV_B_PRICE.setText("--");
                    TV_B_PRICE.postInvalidate();
                    if(!stk[0].sell.equals("0"))
                        TV_S_PRICE.setText(stk[0].sell);
                    else
                        TV_S_PRICE.setText("--");
                    TV_S_PRICE.postInvalidate();
                    if(!stk[0].deal.equals("0"))
                        TV_N_PRICE.setText(stk[0].deal);
                    else
                        TV_N_PRICE.setText("--");
                    TV_N_PRICE.postInvalidate();
                    // The prices flash with a solid background. PUSH2, sent 1.5 s later, sets
                    // the same colour with zero alpha to clear it.
                    TV_B_PRICE.setBackgroundColor(0xffcccc99);
                    TV_B_PRICE.postInvalidate();
                    TV_S_PRICE.setBackgroundColor(0xffcccc99);
                    TV_S_PRICE.postInvalidate();
                    TV_N_PRICE.setBackgroundColor(0xffcccc99);
                    TV_N_PRICE.postInvalidate();
                    handler.sendEmptyMessageDelayed(PUSH2,1500);
                    break;
                case FODEF_SETUP:
                    setdef();
                    break;
                case NO_ITEM:
                    handler.sendEmptyMessageDelayed(STOP_PROGRESS,1500);
                    NoItem_Alert();
                    break;
                case PUSH2:
                    TV_B_PRICE.setBackgroundColor(0x00cccc99);
                    TV_B_PRICE.postInvalidate();
                    TV_S_PRICE.setBackgroundColor(0x00cccc99);
                    TV_S_PRICE.postInvalidate();
                    TV_N_PRICE.setBackgroundColor(0x00cccc99);
                    TV_N_PRICE.postInvalidate();
                    handler.sendEmptyMessageDelayed(STOP_PROGRESS,1500);
                    settingUpData(false);
                    break;
                case FUT_DATA:
                    // The futures list is requested only while FODATA is still null, so repeated
                    // messages do not send it twice.
                    if(FODATA==null)
                    {
                        FODATA=null;
                        String template = TPTelegram.getfile("FUT");
                        PublishTelegram.getInstance().send("S",template,FOOrder.this);
                    }
                    break;
                case POPULAR_LIST_F://popular 期貨
                    if (POPULAR_FDATA == null) {
                        isPOPU = true;
                        // While isPOPU is set, the reply to this request is the popular-investor
                        // limit table, not a quote.
                        String template = FunctionTelegram.getInstance().getFile("POPU_F","00000000000000","","");
                        PublishTelegram.getInstance().send("S", template, FOOrder.this);
                    }
                    break;
                case POPULAR_LIST_O://popular 選擇權
                    if (POPULAR_ODATA == null) {
                        isPOPU = true;
                        String template = FunctionTelegram.getInstance().getFile("POPU_O","00000000000000","","");
                        PublishTelegram.getInstance().send("S", template, FOOrder.this);
                    }
                    break;
                case POPULAR_LIMIT:
                    CheckPopuLimit();
                    break;
                case CLEAR_DATA:
                    // Input fields are cleared only for overseas orders whose order box asks for
                    // it. clearflag runs either way.
                    if(isOSS && oss.getClearStatu())
                        ClearViewData();
                    clearflag();
                    break;
                case STOP_PROGRESS:
                    stopProgressDialog();
                    break;
                case SHOW_HTML_DIALOG:
                    String url = (String)msg.obj;
                    AccountDetailHelper.showHtmlDialog((IFunction) activity, url);
                    break;
                case HANDLE_ORDER_PUSH:
                    String code = (String) msg.obj;
                    if(!TextUtils.isEmpty(code)){
                        PushStock(code);
                    }
                    break;
                case CLEAR_ORDER_PUSH:
                    // The fragment stops observing the network, but only if it is still
                    // registered.
                    if (NetworkManager.getInstance().hasObserver(FOOrder.this)) {
                        NetworkManager.getInstance().removeObserver(FOOrder.this);
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when the selected quantity level reaches the popular-investor limit for the
     * current order mode. POPU_MAP values are "level,flag". Level "9" always counts as reached. A
     * product with no entry of its own uses FITEM for futures modes or OITEM for modes 2 and 3.
     * The code assumes one of these entries exists and that the value holds both parts.
     */
    private boolean CheckPopuShow() {
        String popu_level = POPU_MAP.get(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()]);
        if (popu_level == null) {
            // 無個別商品設定時，依單別取期貨或選擇權的預設值
            popu_level = POPU_MAP.get(MODE != 2 && MODE != 3 ? "FITEM" : "OITEM");
        }
        String[] sp = popu_level.split(",");
        String lv = sp[0];
        String is_need = sp[1];
        if (MODE == 2) {//複式單
            String bs_popu_product = ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getHint().toString();
            // For mode 2 the limit applies only when the first leg's buy/sell hint matches the
            // flag, or when the flag is "N".
            if (bs_popu_product.equals(is_need) || is_need.equals("N")) {
                if (selitem >= Integer.parseInt(lv))
                    return true;
                else if (lv.equals("9"))
                    return true;
            }
        } else if (MODE == 3) {
            //價差單
            if (selitem >= Integer.parseInt(lv) || selitem2 >= Integer.parseInt(lv) || lv.equals("9"))
                return true;
        } else if (MODE == 0 || MODE == 1) {
            /*
             * (0)一般單/平盤
             * (1)當沖單
             */
            int userLevelLimit = Integer.parseInt(lv);
            // For MTX, each listed quote item whose name is exactly three characters with no "/"
            // raises the limit by one. For example, a level of 2 with two such items gives a limit
            // of 4.
            if (stk != null && stk[0].code.contains("MTX")) {
                for (int i = 0; i < fo_f_list.length; i ++) {
                    // 每個名稱只有3碼且不含"/"的商品，等級上限加1
                    if (fo_f_list[i].length() == 3 && fo_f_list[i].indexOf("/") == -1)
                        userLevelLimit++;
                }
            }
            if (selitem >= userLevelLimit)
                return true;
            else if (lv.equals("9"))
                return true;
            //當沖單會判斷2間商品的數量
            if (MODE == 1) {
                // Day trading counts both items together. The +1 adds one level to the sum, so
                // selitem 1 and selitem2 1 against a limit of 3 returns true.
                if (selitem + selitem2 + 1 >= userLevelLimit)
                    return true;
            }
        }
        return false;
    }

    /**
     * Decides whether the popular-investor limit applies and, where it does, asks for the price.
     * Unlike CheckPopuShow, this falls back to FITEM whatever the mode.
     */
    private void CheckPopuLimit() {
        String popu_level = POPU_MAP.get(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()]);
        if (popu_level == null) {
            popu_level = POPU_MAP.get("FITEM");
        }

        if (MODE == 0) {
            /*
            * (0)一般單/平盤
            * (1)當沖單
        */
            if (popu_level.split(",")[1].equals("Y")) {
                POPULAR_LIMIT_FLAG = "Y";
                getPrice(0);
            } else {
                POPULAR_LIMIT_FLAG = "N";
            }
        } else if (MODE == 3 || MODE == 1) {
            getPrice(0);
        }
    }

    /**
     * Returns true when Product is exactly one of the comma-separated entries in HasAuth. Matching
     * is case-sensitive and an empty list matches only an empty product.
     */
    private boolean CheckFOLimit(String HasAuth, String Product) {
        boolean rtn = false;
        String[] Auths = HasAuth.split(",");
        for (int i = 0; i < Auths.length; i++) {
            if (Product.equals(Auths[i]))
                rtn = true;
        }
        return rtn;
    }

    private View.OnClickListener price_orderB = new View.OnClickListener() {
        public void onClick(View v) {
            doOrderBid(v);
        }
    };

    private View.OnClickListener price_orderS = new View.OnClickListener() {
        public void onClick(View v) {
            doOrderAsk(v);
        }
    };

    private void CAPWD_Dialog() {
        View v = localInflater.inflate(R.layout.order_tppwd, null);
        final UserInfo userInfo = getSelectedUser();

        // With long-touch display enabled, the plain password field is hidden and a field with a
        // show-password control is added in its place. ET_TPWD then points at that new field.
        if (accInfo.isLongTouchShowPw) {
            View view = createLayoutShowPW();
            ET_TPWD = (EditText) view.findViewById(R.id.et_show_mp);
            ET_TPWD.setMinEms(6);
            v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            ((LinearLayout) v.findViewById(R.id.layout_et_tpwd_eye)).addView(view);
            ((LinearLayout) v.findViewById(R.id.layout_et_tpwd_eye)).setVisibility(View.VISIBLE);
        } else {
            ET_TPWD = (EditText) v.findViewById(R.id.ET_TPWD);
        }
        if (accInfo.getTPProdID().equals("ESUN")) {
            ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        // In certificate-password mode a password that was saved earlier is filled in and the
        // remember box is ticked.
        if (TPParameters.getInstance().getCAPWD() == 1) {
            TextView CA_TV_TPWD = (TextView) v.findViewById(R.id.TV_TPWD);
            CA_TV_TPWD.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
            ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));
            if (!(userInfo.getCAPWD()).equals("")) {
                ET_TPWD.setText(userInfo.getCAPWD());
                ((CheckBox) v.findViewById(R.id.CB_TPWD)).setChecked(true);
            }
        }
        final CheckBox cbTpwd = (CheckBox) v.findViewById(R.id.CB_TPWD);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("輸入憑證密碼");
        builder.setView(v);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // When a certificate password is required, an empty entry is refused. A non-empty
                // entry must match the password stored for this product and user, otherwise the
                // order is not sent.
                if (TPParameters.getInstance().getCAPWD() == 0
                        || ET_TPWD.getText().length() > 0) {
                    if(
                            ! ET_TPWD.getText().toString().equals(DB_Utility.getPassword(activity, accInfo.getTPProdID(), getSelectedUser().getID()))){
                        showToast(ACCInfo.getMessage("O_CAPWD_W"));
                        clearflag();
                        return;
                    }
                    // The password is kept on the user only when the remember box is ticked.
                    if (cbTpwd != null && cbTpwd.isChecked()) {
                        getSelectedUser().setCAPWD(ET_TPWD.getText().toString());
                    }
                    SendOrder();
                } else {
                    clearflag();
                    showToast(ACCInfo.getMessage("O_TPPWD_W"));
                }
            }
        });
        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                clearflag();
            }
        });
        // Back also resets the order flags. Returning false lets the dialog still handle the key
        // and close.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearflag();
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * Selects the product whose code matches, ignoring case, and returns true. When no code
     * matches, it shows the unavailable-product alert and returns false. Temp equals the array
     * length only when every entry failed to match.
     */
    private boolean CheckProductSet(String code) {
        boolean rtn = false;
        int Temp = 0;
        for (int i = 0; i < fo_products_code.length; i++) {
            if (code.equalsIgnoreCase(fo_products_code[i])) {
                FO_PRODUCTS.setSelection(i);
                break;
            } else
                Temp++;
        }
        if (fo_products_code.length == Temp) {
            showSimpleAlertDialog(ACCInfo.getMessage("FO_STOCK_UNAVAILBLE"));
        } else
            rtn = true;
        return rtn;
    }

    /**
     * Puts the two legs in the order each strategy expects by swapping them through SwitchOption.
     * Each array holds buy/sell, month, strike and call/put. Price spread: calls need the lower
     * strike first, puts the higher one.
     */
    private void CheckStrategySetup(String strategy, TradeInfo tradeInfo) {
        String[] aryOne = new String[4];
        String[] aryTwo = new String[4];
        aryOne[0] = tradeInfo.getBS();
        aryTwo[0] = tradeInfo.getBS2();
        aryOne[1] = tradeInfo.getFODATE();
        aryTwo[1] = tradeInfo.getFODATE2();
        aryOne[2] = tradeInfo.getSTPRICE();
        aryTwo[2] = tradeInfo.getSTPRICE2();
        aryOne[3] = tradeInfo.getCAPU();
        aryTwo[3] = tradeInfo.getCAPU2();
        if (strategy.equals("價格價差")) {
            if (Double.parseDouble(aryOne[2]) < Double.parseDouble(aryTwo[2]) && aryOne[3].equals("C")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            } else if (Double.parseDouble(aryOne[2]) > Double.parseDouble(aryTwo[2]) && aryOne[3].equals("P")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        } else if (strategy.equals("跨月價差")) {
            String temp = aryOne[1];
            // Months become comparable 8-digit numbers. A 6-digit month gets "03" appended, and a
            // weekly code has W replaced by 0. For example, 202406 becomes 20240603, which is
            // compared with 2024W201 read as 20240201, so the earlier month goes first.
            if (temp.length() == 6) {
                temp += "03";
            } else if (temp.length() == 8) {
                temp = temp.replace("W", "0");
            }
            String temp2 = aryTwo[1];
            if (temp2.length() == 6) {
                temp2 += "03";
            } else if (temp2.length() == 8) {
                temp2 = temp2.replace("W", "0");
            }
            if (Double.parseDouble(temp) > Double.parseDouble(temp2)) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        } else if (strategy.equals("跨式組合")) {
            // The combination strategies put the call leg first.
            if (aryOne[3].equals("P") && aryTwo[3].equals("C")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        } else if (strategy.equals("勒式組合")) {
            if (aryOne[3].equals("P") && aryTwo[3].equals("C")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        } else if (strategy.equals("轉換/逆轉組合")) {
            if (aryOne[3].equals("P") && aryTwo[3].equals("C")) {
                SwitchOption(aryOne, aryTwo, tradeInfo);
            }
        }
    }

    private void ClearViewData() {
        if(FO_ORDERKIND != null)
            cleanView(FO_ORDERKIND.getSelectedItemPosition());

        // For overseas orders the order condition is reset and the kind goes back to the first
        // entry.
        if(isOSS) {
            SetupORCN();
            FO_KIND.setSelection(0);
        }

        if (TV_EXCHANGE != null && exchange_parent != null) {
            exchange_parent.setVisibility(View.GONE);
        }

        settingUpData(true);
    }//委託相關

	private void ComfirmDialog(final View dialogView) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("委託確認");
		
		builder.setView(dialogView);
		
		builder.setCancelable(false);
		
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						ORDERCHECK = true;
						
						if (isComfirm == false) {
							isComfirm = true;
						} else {
							return;
						}
						
						if (oss != null && oss.isEnable(14)) {
							
							if (oss.getOrderPasswordStatus().equals("1")) {
								SendOrder();
							} else if (oss.getOrderPasswordStatus()
									.equals("2")) {
								ORDER_PASSWORD_Dialog();
							} else if (oss.getOrderPasswordStatus()
									.equals("3")) {
								if (OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
									ORDER_PASSWORD_Dialog();
								} else {
									SendOrder();
								}
							}
						}
						// 是否需要下單密碼
						else if (TPParameters.getInstance().getTPWD() == 1) {
							// 隱藏訂單確認
							String SQLiteKey = tu
									.getSQLiteKey("HideTradeDialog",
											group.getMapUserInfo().getID());
							if (DB_Utility.getPreference(activity, SQLiteKey) != null) {
								byte[] _TPWD = DB_Utility.getPreference(activity,tu.getSQLiteKey("TWPD",
										getSelectedUser().getID()));
								FO_TI.setTPpwd(IOUtility.readString(_TPWD));
								SendOrder();
							} else {
								TPPWD_Dialog();
							}
						}
						
						else if (TPParameters.getInstance().getCAPWD() != 0) {

							if (accInfo.getTPProdID().equals("ESUN")&& !getSelectedUser().getCAPWD().equals("")) {
								
								SendOrder();
							} else {
								
								CAPWD_Dialog();
							}
						}
						
						else {
							
							// 下單
							SendOrder();
						}
					}
				});
		
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ORDERCHECK = true;
						isComfirm = false;
					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					ORDERCHECK = true;
					isComfirm = false;
				}
				return false;
			}
		});

		builder.show();
	}
	
	private void ORDER_PASSWORD_Dialog() {

		final View dialogView = localInflater.inflate(
				R.layout.order_tppwd, null);
		
		final CheckBox CB_TPWD = (CheckBox) dialogView
				.findViewById(R.id.CB_TPWD);
		CB_TPWD.setVisibility(View.GONE);
		
		final TextView ET_TPWD_txt = (TextView) dialogView
				.findViewById(R.id.TV_TPWD);
		ET_TPWD_txt.setText(ACCInfo
				.getMessage("TRANSACTION_PWD_TEXT"));

		final EditText edt = (EditText) dialogView
				.findViewById(R.id.ET_TPWD);
		// 在密碼提示裡放入預設的 提示文字
		edt.setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));
		
		// 交易密碼顯示按鈕權限
		if(accInfo.isOrderPwShow== true){
			CheckBox cb_password = new CheckBox(activity);
			cb_password.setTextColor(Color.WHITE);
			cb_password.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(activity, 12));
			cb_password.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
			cb_password
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {

							int cursorStart = ((EditText) dialogView
									.findViewById(R.id.ET_TPWD))
									.getSelectionStart();

							if (arg1) {
								((EditText) dialogView
										.findViewById(R.id.ET_TPWD))
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							} else {
								((EditText) dialogView
										.findViewById(R.id.ET_TPWD))
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
							((EditText) dialogView.findViewById(R.id.ET_TPWD))
									.setSelection(cursorStart);
						}
					});

			LinearLayout showPW = new LinearLayout(activity);
			showPW.addView(cb_password);
			((LinearLayout) dialogView.findViewById(R.id.order_tppwd))
					.addView(showPW);
		}
		
		// 新增密碼說明
		TextView explanation = new TextView(activity);
		explanation.setTextAppearance(activity,
				android.R.style.TextAppearance_Medium);
		explanation.setText(ACCInfo
				.getMessage("EXPLANATION_TRANSACTION_PWD"));
		explanation.setTextColor(Color.YELLOW);
		explanation.setGravity(Gravity.CENTER);

		((LinearLayout) dialogView.findViewById(R.id.order_tppwd))
				.addView(explanation);

		//找到使用者
		UserInfo info = getSelectedUser();
		
		//存儲交易密碼
		final String SQLiteKey = tu.getSQLiteKey("TWPD",
				info.getID());
		
		// 提示文字
		TextView alertTitle = new TextView(activity);
		alertTitle.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
		alertTitle.setTextAppearance(activity,//文字
				android.R.style.TextAppearance_Large);
		alertTitle.setGravity(Gravity.CENTER);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setCustomTitle(alertTitle);

		builder.setView(dialogView);

		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						EditText et = (EditText) dialogView
								.findViewById(R.id.ET_TPWD);
						CheckBox cb = (CheckBox) dialogView
								.findViewById(R.id.CB_TPWD);
						
						if (et != null) {
							FO_TI.setTPpwd(et.getText().toString().trim());
						}

						if (TPParameters.getInstance().getTPWD() != 0) {
							// 記住交易密碼
							if (cb != null && cb.isChecked()) {
								DB_Utility.setPreference(activity,SQLiteKey, et.getText()
										.toString().getBytes());
							} else {
								DB_Utility.deletePreference(activity,SQLiteKey);
							}
						}
						
						ACCInfo.getInstance();
						UserInfo info = getSelectedUser();
						//獲取使用者的ID和密碼
						if (info.getPWD().equals("")) {//資料庫密碼
							showToast(ACCInfo.getMessage("O_TPPWD_W"));
							ORDER_PASSWORD_Dialog();
						} else if (!info.getPWD().equals(et.getText().toString()
								.trim())) {
							showToast("交易密碼錯誤");
							ORDER_PASSWORD_Dialog();
						} else if (info.getPWD().equals(et.getText().toString()
								.trim())) {
							
							// 只觸發交易密碼一次
							if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one
									&& oss.getOrderPasswordStatus()
											.equals("3"))
								OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
							
							//下單
							SendOrder();
						}
					}
				});

		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearflag();
					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		});

		builder.show();
	}

	/**
	 * Shows the expandable selection list in a dialog and copies the chosen legs into the order
	 * sub-view. On a failed check, the OK handler reopens this same dialog, so the list must be
	 * detached from any previous parent each time.
	 */
	private void OpenSelectPage(final ExpandableListView listView) {
		// A View can have only one parent, so setView below would throw if the list were still
		// attached to the dialog shown last time.
		if (listView.getParent() != null) {
			((ViewGroup) listView.getParent()).removeView(listView);
		}
		final MyExpandableListAdapter adapter = (MyExpandableListAdapter) listView
				.getExpandableListAdapter();
		new AlertDialog.Builder(activity)
				.setTitle("\u5546\u54c1\u9078\u64c7" + adapter.getStrategyName())
				.setView(listView)
				.setPositiveButton(
						ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MyExpandableListAdapter adapter2 = (MyExpandableListAdapter) listView
										.getExpandableListAdapter();
								// Every group must have a choice before the rule check runs.
								// Otherwise the user sees the message and the dialog reopens with
								// the current selections kept.
								if (adapter2.checkSelectDatas()) {
									String[] checkstrs = adapter2.checkRulesDatas();
									// checkRulesDatas returns a message in slot 0 and a reverse
									// marker in slot 1. An empty slot 0 means the combination
									// passed the rules.
									if (checkstrs[0].equals("")) {

										if (checkstrs[1].equals(""))
											ReverseType = "";
										else
											ReverseType = checkstrs[1];

										// The order-kind spinner positions match fo_data indexes,
										// so the entry at this position decides which layout is
										// filled.
										int i = FO_ORDERKIND
												.getSelectedItemPosition();

										Message pass_msg = new Message();
										Bundle pass_b = new Bundle();
										StringBuffer sb = new StringBuffer();

										// The first two fo_data entries fill the futures layout in
										// the else branch. The last two fill the option layout
										// here.
										if (!fo_data[i].equals("\u671f\u8ca8\u55ae\u5f0f")
												&& !fo_data[i].equals("\u671f\u8ca8\u50f9\u5dee")) {
											String[] selectdata = adapter2
													.getSelectDatas();
											String[] codedata = adapter2
													.getSelectCodeDatas();

											// The third fo_data entry takes one option leg. Here
											// selectdata and codedata are read by position: 0
											// side, 1 date, 2 strike, 3 call/put. The visible text
											// goes into each field and its code goes into the
											// hint, so later steps can read codes back from the
											// hints.
											if (fo_data[i]
													.equals("\u9078\u64c7\u6b0a\u55ae\u5f0f")) {

												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setText(
																selectdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setHint(codedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setText(selectdata[1]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setHint(codedata[1]);

												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY1))
														.setText(selectdata[2]);
												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY1))
														.setHint(codedata[2]);

												((TextView) SubFOView
														.findViewById(R.id.TV_CP1))
														.setText(
																selectdata[3],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_CP1))
														.setHint(codedata[3]);

												// The side text is colored by checking for one of
												// two marker characters: red for the first, green
												// for the second. The scroll view background follows
												// the same split. A side text with neither marker
												// gets only the neutral background.
												Spannable amour_spannable = null;
												if (selectdata[0]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	selectdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

													SV_FO.setBackgroundColor(0xfffee2e3);
												} else if (selectdata[0]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	selectdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													// Under the "PLS" product ID, the second side gets a
													// blue background instead of the usual green.
													if (accInfo
															.getTPProdID()
															.equals("PLS"))
														SV_FO.setBackgroundColor(0xff6ad2ff);
													else
														SV_FO.setBackgroundColor(0xffe3ffd2);

												} else {
													SV_FO.setBackgroundColor(0xfff2f1d7);
												}

												// Call is shown in red and Put in green. The check
												// uses indexOf, so any text that contains "Call" or
												// "Put" matches.
												if (selectdata[3]
														.indexOf("Call") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	selectdata[3]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (selectdata[3]
														.indexOf("Put") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	selectdata[3]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

												// The subscription symbol is built as product code +
												// strike code + a month code from
												// TradeUtility.getOptionDate + one digit of the date
												// code. The date code must be at least 6 characters
												// long, since characters 4..5 give the month and
												// character 3 gives the digit. The call flag is true
												// only when codedata[3] is exactly "C".
												sb.append(fo_products_code[FO_PRODUCTS
														.getSelectedItemPosition()]);
												sb.append(codedata[2]);
												sb.append(TradeUtility
														.getOptionDate(
																codedata[1]
																		.substring(
																				4,
																				6),
																codedata[3]
																		.equals("C")));
												sb.append(codedata[1]
														.substring(3, 4));
												pass_b.putString("STK", sb.toString());

											} else {

												// For two option legs, slots 0 and 5 hold two values
												// joined by "/". Slots 1–2 are leg one's date and
												// strike, and slots 3–4 are leg two's. If slot 0 or
												// 5 has no "/", index 1 is out of range.
												String[] bsdata = selectdata[0]
														.split("/");
												String[] bscodedata = codedata[0]
														.split("/");
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setText(
																bsdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setHint(bscodedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_BS2))
														.setText(
																bsdata[1],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS2))
														.setHint(bscodedata[1]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setText(selectdata[1]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setHint(codedata[1]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE2))
														.setText(selectdata[3]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE2))
														.setHint(codedata[3]);

												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY1))
														.setText(selectdata[2]);
												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY1))
														.setHint(codedata[2]);

												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY2))
														.setText(selectdata[4]);
												((TextView) SubFOView
														.findViewById(R.id.TV_MONEY2))
														.setHint(codedata[4]);

												// The call/put pair is split the same way as the
												// side pair. The first value goes to CP1 and the
												// second to CP2.
												String[] cpdata = selectdata[5]
														.split("/");
												String[] cpcodedata = codedata[5]
														.split("/");
												((TextView) SubFOView
														.findViewById(R.id.TV_CP1))
														.setText(
																cpdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_CP1))
														.setHint(cpcodedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_CP2))
														.setText(
																cpdata[1],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_CP2))
														.setHint(cpcodedata[1]);

												Spannable amour_spannable = null;
												// Only the first leg's side sets the background. The
												// second leg's side only colors its own text.
												if (bsdata[0]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	bsdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

													SV_FO.setBackgroundColor(0xfffee2e3);
												} else if (bsdata[0]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	bsdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													if (accInfo
															.getTPProdID()
															.equals("PLS"))
														SV_FO.setBackgroundColor(0xff6ad2ff);
													else
														SV_FO.setBackgroundColor(0xffe3ffd2);

												} else {
													SV_FO.setBackgroundColor(0xfff2f1d7);
												}

												// The second leg's side is colored with the same two
												// markers as the first, but the background is left
												// as the first leg set it.
												if (bsdata[1]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	bsdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (bsdata[1]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	bsdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

												// Each leg's call/put text is colored on its own. A
												// value with neither "Call" nor "Put" stays
												// uncolored.
												if (cpdata[0].indexOf("Call") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	cpdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (cpdata[0]
														.indexOf("Put") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	cpdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

												if (cpdata[1].indexOf("Call") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	cpdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (cpdata[1]
														.indexOf("Put") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_CP2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	cpdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}
											}

										} else {
											// The futures layouts use only slots 0 (side) and 1
											// (date) of the selection.
											String[] selectdata = adapter2
													.getSelectDatas();
											String[] codedata = adapter2
													.getSelectCodeDatas();

											// The first fo_data entry is a single futures leg, and
											// its STK is the product code followed by the date
											// code.
											if (fo_data[i]
													.equals("\u671f\u8ca8\u55ae\u5f0f")) {

												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setText(
																selectdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setHint(codedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setText(selectdata[1]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setHint(codedata[1]);

												// The background rules here match the option
												// branches, so all modes give the same color for the
												// same side.
												Spannable amour_spannable = null;
												if (selectdata[0]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	selectdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

													SV_FO.setBackgroundColor(0xfffee2e3);
												} else if (selectdata[0]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	selectdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													if (accInfo
															.getTPProdID()
															.equals("PLS"))
														SV_FO.setBackgroundColor(0xff6ad2ff);
													else
														SV_FO.setBackgroundColor(0xffe3ffd2);

												} else {
													SV_FO.setBackgroundColor(0xfff2f1d7);
												}

												sb.append(fo_products_code[FO_PRODUCTS
														.getSelectedItemPosition()]);
												sb.append(codedata[1]);
												pass_b.putString("STK", sb.toString());

											} else {

												// For a futures spread, both sides are joined by
												// "/". The displayed dates are split on "及", but
												// their codes are split on "/", so the two strings
												// use different separators.
												String[] bsdata = selectdata[0]
														.split("/");
												String[] bscodedata = codedata[0]
														.split("/");
												String[] datadata = selectdata[1]
														.split("及");
												String[] datacodedata = codedata[1]
														.split("/");

												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setText(
																bsdata[0],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS1))
														.setHint(bscodedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_BS2))
														.setText(
																bsdata[1],
																BufferType.EDITABLE);
												((TextView) SubFOView
														.findViewById(R.id.TV_BS2))
														.setHint(bscodedata[1]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setText(datadata[0]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE1))
														.setHint(datacodedata[0]);

												((TextView) SubFOView
														.findViewById(R.id.TV_DATE2))
														.setText(datadata[1]);
												((TextView) SubFOView
														.findViewById(R.id.TV_DATE2))
														.setHint(datacodedata[1]);

												Spannable amour_spannable = null;

												if (bsdata[0]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	bsdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

													SV_FO.setBackgroundColor(0xfffee2e3);
												} else if (bsdata[0]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS1))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	bsdata[0]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													if (accInfo
															.getTPProdID()
															.equals("PLS"))
														SV_FO.setBackgroundColor(0xff6ad2ff);
													else
														SV_FO.setBackgroundColor(0xffe3ffd2);

												} else {
													SV_FO.setBackgroundColor(0xfff2f1d7);
												}

												if (bsdata[1]
														.indexOf("\u8cb7") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			Color.RED),
																	0,
																	bsdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												} else if (bsdata[1]
														.indexOf("\u8ce3") != -1) {
													amour_spannable = ((TextView) SubFOView
															.findViewById(R.id.TV_BS2))
															.getEditableText();
													amour_spannable
															.setSpan(
																	new ForegroundColorSpan(
																			0xff00aa00),
																	0,
																	bsdata[1]
																			.length(),
																	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												}

												// The spread's STK uses the whole, unsplit date code
												// (both months with their "/") after the product
												// code.
												sb.append(fo_products_code[FO_PRODUCTS
														.getSelectedItemPosition()]);
												sb.append(codedata[1]);
												pass_b.putString("STK", sb.toString());

											}
										}

										// STK is set only in three of the four branches. In the
										// two-leg option branch it stays unset, so no message goes
										// to stk_handler.
										if (pass_b.get("STK") != null) {
											pass_msg.setData(pass_b);
											stk_handler.sendMessage(pass_msg);
										}

									} else {
										// The rule-check message is shown before the dialog
										// reopens, so the user can change the selection without
										// starting over.
										showToast(checkstrs[0]);
										OpenSelectPage(listView);
									}
								} else {
									showToast("\u60a8\u5c1a\u6709\u8cc7\u6599\u672a\u586b\u5165,\u8acb\u5148\u88dc\u9f4a\u9078\u9805");
									OpenSelectPage(listView);
								}
							}
						})
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
				.show();

	}

	/**
	 * Registers the code for pushed quotes and adds this fragment as a network observer only once.
	 * hasObserver prevents a duplicate entry, which would deliver each push twice.
	 */
	private void PushStock(String s) {
		PublishTelegram.getInstance().register("P", s);
		if (!NetworkManager.getInstance().hasObserver(this)) {
			NetworkManager.getInstance().addObserver(this);
		}
	}

	/**
	 * Sets cancelflag to false before sending the full-quote request for the code to the server
	 * that PublishTelegram picks for it.
	 */
	private void SENDPUSH(String code) {
		String serverName;

		cancelflag = false;
		serverName = PublishTelegram.getInstance().getServerName(code, true);
		PublishTelegram.getInstance().send(serverName,
				FunctionTelegram.getInstance().getSTKFull(code), this);

	}

	/**
	 * Builds and sends the futures/options order telegram for the selected user.
	 */
	private void SendOrder() {
		UserInfo selectedUser = getSelectedUser();

		// When a named strategy other than "自訂" is active, its setup is applied to FO_TI before
		// the order is checked.
		if (strategyDI != null && !strategyDI.getNAME().equals("自訂"))
			CheckStrategySetup(strategyDI.getNAME(), FO_TI);

		// An empty password stops the send and clears the confirm flag, so the next attempt has to
		// be confirmed again.
		if (selectedUser.getPWD().equals("")) {
			showToast(ACCInfo.getMessage("O_USERPWD_W"));
			isComfirm = false;
			return;
		}

		// The order is sent only after confirmation and with a non-empty volume. The volume is
		// cleared right after the telegram is built, so a second call cannot resend the same
		// order.
		if (isComfirm && !FO_TI.getVol().equals("")) {
			String telegram = TPTelegram.doFOTradeNew(selectedUser, FO_TI,
					CommonInfo.getSN(), PhoneInfo.imei, CommonInfo.margin,
					accInfo.getTPProdID());
			FO_TI.setVol("");

			showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
			// A positive return from send means the telegram left. CLEAR_ORDER_PUSH then goes to the
			// handler, and the progress dialog stays up until it is handled. Otherwise the dialog
			// is closed here.
			if (PublishTelegram.getInstance().send("p", "TP_SERVER",
					accInfo.getTPProdID(), telegram, this) > 0) {
				handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
			} else
				stopProgressDialog();

		} else {
			// If the order is unconfirmed or the volume is empty, nothing is sent, and only the
			// "not finished" progress message is shown.
			showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING_NOT_FINISH"));
		}
	}

	/**
	 * Maps an fo_data entry to MODE 0–3 in array order. Any other text falls back to mode 0.
	 */
	private void SetMODE(String s) {
		if (s.equals("\u671f\u8ca8\u55ae\u5f0f"))
			MODE = 0;
		else if (s.equals("\u671f\u8ca8\u50f9\u5dee"))
			MODE = 1;
		else if (s.equals("\u9078\u64c7\u6b0a\u55ae\u5f0f"))
			MODE = 2;
		else if (s.equals("\u9078\u64c7\u6b0a\u8907\u5f0f"))
			MODE = 3;
		else
			MODE = 0;

	}

	private void SetSelItem(int item1, int item2) {
		selitem = item1;
		selitem2 = item2;
	}

	/**
	 * Applies the order-box ORCN value to the condition spinner only when isOSS is set. Modes 0
	 * and 2 use ORCN as the position directly. Mode 1 sets it with animation.
	 */
	private void SetupORCN() {

		if (isOSS) {
			int ORCN = oss.getFOORCN();

			if (MODE == 0 || MODE == 2)
				FO_SELECT.setSelection(ORCN);
			else if (MODE == 1)
				FO_SELECT.setSelection(ORCN, true);
			else if (MODE == 3) {
				// In mode 3, ORCN 1 and 2 map to positions 0 and 1. Other values leave the spinner
				// as it is.
				if (ORCN == 1) {
					FO_SELECT.setSelection(0);
				} else if (ORCN == 2) {
					FO_SELECT.setSelection(1);
				}
			}
		}

	}

	/**
	 * Queues the index of the matching futures product. With no list, it queues 0. When nothing
	 * matches, nothing is queued, so whoever reads the queue gets one fewer entry.
	 */
	private void SetupPick_M1_F(String m1_product_f) {

		if (fo_f_list == null) {
			pick_M1.offer(0);
			return;
		}

		// Only the first match is queued, even if the name appears more than once.
		for (int i = 0; i < fo_f_list.length; i++) {
			if (fo_f_list[i].equals(m1_product_f)) {
				pick_M1.offer(i);
				break;
			}
		}
	}

	/**
	 * Stores the legs swapped: secondoption becomes leg one (BS, FODATE, STPRICE, CAPU) and
	 * firstoption becomes leg two. Both arrays need at least 4 entries, in the order side, date,
	 * strike, call/put.
	 */
	private void SwitchOption(String[] firstoption, String[] secondoption,
			TradeInfo ti) {

		ti.setBS(secondoption[0]);
		ti.setFODATE(secondoption[1]);
		ti.setSTPRICE(secondoption[2]);
		ti.setCAPU(secondoption[3]);

		ti.setBS2(firstoption[0]);
		ti.setFODATE2(firstoption[1]);
		ti.setSTPRICE2(firstoption[2]);
		ti.setCAPU2(firstoption[3]);

	}

    private void TPPWD_Dialog() {
        View checkDlg = localInflater.inflate(R.layout.order_tppwd, null);
        final UserInfo user = getSelectedUser();

        final String sqlKey = tu.getSQLiteKey("TWPD", user.getID());

        final EditText pwdEdit = (EditText) checkDlg.findViewById(R.id.ET_TPWD);
        final CheckBox checkBox = (CheckBox) checkDlg.findViewById(R.id.CB_TPWD);

        if (TPParameters.getInstance().getTPWD() == 1) { // 需交易密碼設定已勾「是」
            if (TPParameters.getInstance().getKPTPWD() == 0) { // 不自動帶出交易密碼設定「否」
                ((ViewGroup) checkDlg).removeView(checkDlg.findViewById(R.id.CB_TPWD));
            } else if (TPParameters.getInstance().getKPTPWD() == 1) { // 自動帶出已儲存的交易密碼
                byte[] pwdByte = DB_Utility.getPreference(activity, sqlKey);
                if (pwdByte != null) {
                    String old_pwd = IOUtility.readString(pwdByte);
                    ((EditText) checkDlg.findViewById(R.id.ET_TPWD)).setText(old_pwd);
                    ((CheckBox) checkDlg.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("輸入交易密碼");
        builder.setView(checkDlg);


        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (pwdEdit != null)
                    FO_TI.setTPpwd(pwdEdit.getText().toString().trim());
                if (TPParameters.getInstance().getTPWD() != 0) {
                    if (null != checkBox && checkBox.isChecked())
                        DB_Utility.setPreference(activity, sqlKey, pwdEdit.getText().toString().getBytes());
                    else DB_Utility.deletePreference(activity, sqlKey);
                }
                SendOrder();
            }
        });

        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearflag();
            }
        });
        // 監聽點back
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearflag();
                }
                return false;
            }
        });

        builder.show();
    }

    private StringBuffer checkOrder(TradeInfo FO_TI) {
        StringBuffer errorMessage = new StringBuffer();
        int orderkind = FO_ORDERKIND.getSelectedItemPosition();

        {
            if (fo_data[orderkind].equals("期貨單式")) {
                if (((TextView) SubFOView.findViewById(R.id.TV_BS1))
                        .getHint().toString().equals("--")) {

                    return errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                }
                FO_TI.setBS(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getHint().toString());
                FO_TI.setText_FBS1(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getText().toString());
                String order_date = ((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getHint().toString();
                order_date = tu.TransFutureShortDate(false,
                        order_date);
                FO_TI.setFODATE(order_date);
                FO_TI.setText_FDate1(FO_TI.getFODATE());
                FO_TI.setStockID(fo_products_code[FO_PRODUCTS
                        .getSelectedItemPosition()]);

                FO_TI.setORCN(String.valueOf(FO_SELECT
                        .getSelectedItemPosition() == 0 ? "" : FO_SELECT
                        .getSelectedItemPosition() == 1 ? "2" : "1"));
                if(stk[0]!=null){
                    long ProStatus = Long.valueOf(stk[0].productStatus);
                    if ((ProStatus & 1024) > 0 && stk[0].currencyCode!=null)
                        FO_TI.curr = stk[0].currencyCode;
                }
            } else if (fo_data[orderkind].equals("期貨價差")) {
                if (((TextView) SubFOView.findViewById(R.id.TV_BS1))
                        .getHint().toString().equals("--")) {

                    return errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                }
                FO_TI.setBS(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getHint().toString());
                FO_TI.setText_FBS1(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getText().toString());
                FO_TI.setBS2(((TextView) SubFOView
                        .findViewById(R.id.TV_BS2)).getHint().toString());
                FO_TI.setText_FBS2(((TextView) SubFOView
                        .findViewById(R.id.TV_BS2)).getText().toString());
                String order_date = ((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getHint().toString();
                order_date = tu.TransFutureShortDate(false,
                        order_date);
                FO_TI.setFODATE(order_date);
                FO_TI.setText_FDate1(FO_TI.getFODATE());
                order_date = ((TextView) SubFOView
                        .findViewById(R.id.TV_DATE2)).getHint().toString();
                order_date = tu.TransFutureShortDate(false,
                        order_date);
                FO_TI.setFODATE2(order_date);
                FO_TI.setText_FDate2(FO_TI.getFODATE2());
                FO_TI.setStockID(fo_products_code[FO_PRODUCTS
                        .getSelectedItemPosition()]);

                FO_TI.setORCN(String.valueOf(FO_SELECT
                        .getSelectedItemPosition() == 0 ? "" : FO_SELECT
                        .getSelectedItemPosition() == 1 ? "2" : "1"));
                if(stk[0]!=null){
                    long ProStatus = Long.valueOf(stk[0].productStatus);
                    if ((ProStatus & 1024) > 0 && stk[0].currencyCode!=null)
                        FO_TI.curr = stk[0].currencyCode;
                }
            } else if (fo_data[orderkind].equals("選擇權單式")) {
                if (((TextView) SubFOView.findViewById(R.id.TV_BS1))
                        .getHint().toString().equals("--")) {

                    return errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                }
                FO_TI.setBS(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getHint().toString());
                FO_TI.setText_FBS1(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getText().toString());
                FO_TI.setFODATE(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getHint().toString());
                FO_TI.setText_FDate1(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getText().toString());
                FO_TI.setSTPRICE(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY1)).getText().toString());
                FO_TI.setText_FPrice1(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY1)).getText().toString());
                FO_TI.setCAPU(((TextView) SubFOView.findViewById(R.id.TV_CP1))
                        .getHint().toString());
                FO_TI.setText_FCP1(((TextView) SubFOView
                        .findViewById(R.id.TV_CP1)).getText().toString());

                FO_TI.setORCN(String.valueOf(FO_SELECT
                        .getSelectedItemPosition() == 0 ? "" : FO_SELECT
                        .getSelectedItemPosition() == 1 ? "2" : "1"));

                FO_TI.setStockID(fo_products_code[FO_PRODUCTS
                        .getSelectedItemPosition()]);
            } else if (fo_data[orderkind].equals("選擇權複式")) {
                if (((TextView) SubFOView.findViewById(R.id.TV_BS1))
                        .getHint().toString().equals("--")) {

                    return errorMessage.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
                }
                FO_TI.setBS(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getHint().toString());
                FO_TI.setText_FBS1(((TextView) SubFOView
                        .findViewById(R.id.TV_BS1)).getText().toString());
                FO_TI.setBS2(((TextView) SubFOView
                        .findViewById(R.id.TV_BS2)).getHint().toString());
                FO_TI.setText_FBS2(((TextView) SubFOView
                        .findViewById(R.id.TV_BS2)).getText().toString());

                FO_TI.setFODATE(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getHint().toString());
                FO_TI.setText_FDate1(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE1)).getText().toString());
                FO_TI.setFODATE2(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE2)).getHint().toString());
                FO_TI.setText_FDate2(((TextView) SubFOView
                        .findViewById(R.id.TV_DATE2)).getText().toString());
                FO_TI.setSTPRICE(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY1)).getText().toString());
                FO_TI.setText_FPrice1(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY1)).getText().toString());
                FO_TI.setSTPRICE2(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY2)).getText().toString());
                FO_TI.setText_FPrice2(((TextView) SubFOView
                        .findViewById(R.id.TV_MONEY2)).getText().toString());
                FO_TI.setCAPU(((TextView) SubFOView.findViewById(R.id.TV_CP1))
                        .getHint().toString());
                FO_TI.setText_FCP1(((TextView) SubFOView
                        .findViewById(R.id.TV_CP1)).getText().toString());
                FO_TI.setCAPU2(((TextView) SubFOView.findViewById(R.id.TV_CP2))
                        .getHint().toString());
                FO_TI.setText_FCP2(((TextView) SubFOView
                        .findViewById(R.id.TV_CP2)).getText().toString());
                FO_TI.setORCN(String.valueOf(FO_SELECT
                        .getSelectedItemPosition() == 0 ? "2" : "1"));
                if (FO_STRATEGY != null) {
                    FO_TI.setPLOY(StrategyInfo.getInstance().getDoubleStraegyDetail(FO_STRATEGY.getSelectedItem().toString()).getTYPE());
                }
                FO_TI.setStockID(fo_products_code[FO_PRODUCTS
                        .getSelectedItemPosition()]);
            }
        }

        try {
            if (fo_data[orderkind].equals("期貨單式")) {
                FO_TI.setOTRADE(TPParameters.getInstance().getF1OTRADE()
                        .get(FO_KIND.getSelectedItem().toString()));
            } else if (fo_data[orderkind].equals("期貨價差"))
                FO_TI.setOTRADE(TPParameters.getInstance().getF2OTRADE()
                        .get(FO_KIND.getSelectedItem().toString()));
            else if (fo_data[orderkind].equals("選擇權單式"))
                FO_TI.setOTRADE(TPParameters.getInstance().getO1OTRADE()
                        .get(FO_KIND.getSelectedItem().toString()));
            else if (fo_data[orderkind].equals("選擇權複式"))
                FO_TI.setOTRADE(TPParameters.getInstance().getO2OTRADE()
                        .get(FO_KIND.getSelectedItem().toString()));

        } catch (Exception e) {
            // 發生錯誤，改用選項位置
            FO_TI.setOTRADE(String.valueOf(FO_KIND.getSelectedItemPosition()));
            e.printStackTrace();
        }

        if (FO_TI.getStockID().equals("")) {// 商品代碼
            if (errorMessage.length() > 0)
                errorMessage.append("\n");
            errorMessage.append(ACCInfo.getMessage("FO_IDCODE_EMPTY"));
        }
        String tmpstr = ((TextView) SubFOView.findViewById(R.id.ET_FO_PRICE))
                .getText().toString();
        if (!tmpstr.equals("")) {
            if (tmpstr.equals("市價")) {
                FO_TI.setORDERPRICE("M");
            } else if (tmpstr.equals("範圍市價")) {
                FO_TI.setORDERPRICE("N");
            } else {
                try {
                    Float.parseFloat(tmpstr);
                    FO_TI.setORDERPRICE(tmpstr);
                    FO_TI.setPrice(tmpstr);
                } catch (Exception e) {
                    if (errorMessage.length() > 0)
                        errorMessage.append("\n");
                    errorMessage.append(ACCInfo.getMessage("FO_P_EMPTY"));
                }
            }
        } else {
            if (errorMessage.length() > 0)
                errorMessage.append("\n");
            errorMessage.append(ACCInfo.getMessage("FO_P_EMPTY"));
        }
        String tmpVol = ((TextView) SubFOView.findViewById(R.id.ET_FO_VOL)).getText()
                .toString();
        if (!tmpVol.equals("")) {
            if (Integer.parseInt(tmpVol) > 0) {
                FO_TI.setVol(tmpVol);
            } else {
                if (errorMessage.length() > 0)
                    errorMessage.append("\n");
                errorMessage.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
            }
        } else {
            if (errorMessage.length() > 0)
                errorMessage.append("\n");
            errorMessage.append(ACCInfo.getMessage("FO_Q_EMPTY"));
        }

        // 顯示使用
        FO_TI.setText_Account(FO_ACCOUNT.getSelectedItem().toString());
        FO_TI.setText_Stock(FO_PRODUCTS.getSelectedItem().toString());
        FO_TI.setText_FSELECT(FO_SELECT.getSelectedItem().toString());
        FO_TI.setText_FKIND(FO_KIND.getSelectedItem().toString());
        FO_TI.setText_Price(tmpstr);

        return errorMessage;
    }

    private boolean checkPad() {
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        if (screenInches >= 6.0) {
            return true;
        } else
            return false;
    }

    private void clearflag() {
        ORDERCHECK = true;
        isComfirm = false;
    }

    private void cleanView(int orderkind) {
        switch (orderkind) {
            case 0:
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setHint("--");
                getPrice(-1);
                FO_ED_PRICE.setText("");
                FO_ED_VOL.setText("1");
                if(isOSS) FO_ED_VOL.setText(oss.getFutureDefaultVol());
                TV_B_PRICE.setText("--");
                TV_S_PRICE.setText("--");
                TV_N_PRICE.setText("--");
                SV_FO.setBackgroundColor(0xFFF2F1D7);
                if (TV_EXCHANGE != null&&exchange_parent!=null)
                    exchange_parent.setVisibility(View.GONE);
                break;
            case 1:
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_BS2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2))
                            .setHint("--");
                }
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_DATE2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2))
                            .setHint("--");
                }
                getPrice(-1);
                FO_ED_PRICE.setText("");
                FO_ED_VOL.setText("1");
                if(isOSS) FO_ED_VOL.setText(oss.getFutureDefaultVol());
                TV_B_PRICE.setText("--");
                TV_S_PRICE.setText("--");
                TV_N_PRICE.setText("--");
                SV_FO.setBackgroundColor(0xFFF2F1D7);
                if (TV_EXCHANGE != null&&exchange_parent!=null)
                    exchange_parent.setVisibility(View.GONE);
                break;
            case 2:
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setHint("--");
                ((TextView) SubFOView.findViewById(R.id.TV_MONEY1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_MONEY1))
                        .setHint("--");
                ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("--");
                getPrice(-1);
                FO_ED_PRICE.setText("");
                FO_ED_VOL.setText("1");
                if(isOSS) FO_ED_VOL.setText(oss.getOptionDefaultVol());
                SV_FO.setBackgroundColor(0xFFF2F1D7);
                if (TV_EXCHANGE != null&&exchange_parent!=null)
                    exchange_parent.setVisibility(View.GONE);
                break;
            case 3:
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_BS2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2))
                            .setHint("--");
                }
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1))
                        .setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_DATE2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2))
                            .setHint("--");
                }
                ((TextView) SubFOView.findViewById(R.id.TV_MONEY1))
                        .setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_MONEY1))
                        .setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_MONEY2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY2))
                            .setHint("--");
                }
                ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("--");
                ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("--");
                if (((TextView) SubFOView.findViewById(R.id.TV_CP2)) != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2))
                            .setText("--");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2))
                            .setHint("--");
                }
                getPrice(-1);
                FO_ED_PRICE.setText("");
                FO_ED_VOL.setText("1");
                if(isOSS) FO_ED_VOL.setText(oss.getOptionDefaultVol());
                SV_FO.setBackgroundColor(0xFFF2F1D7);
                if (TV_EXCHANGE != null&&exchange_parent!=null)
                    exchange_parent.setVisibility(View.GONE);
                break;
        }
        stk = null;
    }        //委託條件 SPINNER

    /**
     * 依委託種類組成期貨、選擇權委託的確認訊息
     *
     * @return String
     */
    private String createInfoString(TradeInfo tInfo) {
        // The spinner position indexes fo_data directly, so the order-kind spinner must list its
        // entries in the same order as fo_data; a position past index 3 throws
        // ArrayIndexOutOfBoundsException.
        int orderKind = FO_ORDERKIND.getSelectedItemPosition();
        StringBuffer data = new StringBuffer();

        if (fo_data[orderKind].equals("期貨單式")) {
            data.append("帳號：" + tInfo.getText_Account() + "\n"
                    + "商品：" + tInfo.getText_Stock() + "\n"
                    + "月份：" + tInfo.getText_FDate1() + "\n"
                    + "買賣：" + tInfo.getText_FBS1() + "\n"
                    + "條件：" + tInfo.getText_FSELECT() + "\n"
                    + "倉別：" + tInfo.getText_FKIND() + "\n"
                    + "價格：" + tInfo.getText_Price()
            );
            // Bit 0x400 of productStatus gates the currency suffix on the price line;
            // productStatus goes through Long.valueOf, so it must be parseable as a long or this
            // throws NumberFormatException.
            if (stk[0] != null && (Long.valueOf(stk[0].productStatus) & 0x400L) > 0L) {
                if (stk[0].currencyName != null)
                    data.append("(" + stk[0].currencyName + ")");
            }
            // The quantity goes on its own line after the optional currency suffix, so the suffix
            // stays attached to the price.
            data.append("\n數量：" + tInfo.getVol() + "\u3000口");
        } else if (fo_data[orderKind].equals("期貨價差")) {
            data.append("帳號：" + tInfo.getText_Account() + "\n"
                    + "商品：" + tInfo.getText_Stock() + "\n"
                    + "月份：" + tInfo.getText_FDate1() + " 及 " + tInfo.getText_FDate2() + "\n"
                    + "買賣：" + tInfo.getText_FBS1() + " / " + tInfo.getText_FBS2() + "\n"
                    + "條件：" + tInfo.getText_FSELECT() + "\n"
                    + "倉別：" + tInfo.getText_FKIND() + "\n"
                    + "價格：" + tInfo.getText_Price()
            );
            // Same currency-suffix rule as the single futures branch: only when stk[0] exists, bit
            // 0x400 is set and currencyName is non-null.
            if (stk[0] != null && (Long.valueOf(stk[0].productStatus) & 0x400L) > 0L) {
                if (stk[0].currencyName != null)
                    data.append("(" + stk[0].currencyName + ")");
            }
            data.append("\n數量：" + tInfo.getVol() + "\u3000口");
        } else if (fo_data[orderKind].equals("選擇權單式")) {
            data.append("帳號：" + tInfo.getText_Account() + "\n"
                    + "商品：" + tInfo.getText_Stock() + "\n" + "---------------------------------"
                    + "\n買賣：" + tInfo.getText_FBS1() + "\n"
                    + "月份：" + tInfo.getText_FDate1() + "(履約價格:" + tInfo.getText_FPrice1() + ")\n"
                    + "C／P：" + tInfo.getText_FCP1() + "\n" + "---------------------------------"
                    + "\n條件：" + tInfo.getText_FSELECT() + "\n" + "倉別：" + tInfo.getText_FKIND() + "\n"
                    + "價格：" + tInfo.getText_Price() + "\n"
                    + "數量：" + tInfo.getVol() + "\u3000口"
            );
        } else if (fo_data[orderKind].equals("選擇權複式")) {
            data.append("帳號：" + tInfo.getText_Account() + "\n"
                    + "商品：" + tInfo.getText_Stock() + "\n" + "---------------------------------"
                    + "\n買賣1：" + tInfo.getText_FBS1() + "\n"
                    + "月份1：" + tInfo.getText_FDate1() + " (履約價格:" + tInfo.getText_FPrice1() + ")\n"
                    + "C／P1：" + tInfo.getText_FCP1() + "\n"
                    + "買賣2：" + tInfo.getText_FBS2() + "\n"
                    + "月份2：" + tInfo.getText_FDate2() + " (履約價格:" + tInfo.getText_FPrice2() + ")\n"
                    + "C／P2：" + tInfo.getText_FCP2() + "\n" + "---------------------------------"
                    + "\n條件：" + tInfo.getText_FSELECT() + "   倉別：" + tInfo.getText_FKIND() + "\n"
                    + "價格：" + tInfo.getText_Price() + "   數量：" + tInfo.getVol() + "\u3000口"
            );
        }
        // If the selected kind matches none of the four labels, the message is an empty string.
        return data.toString();
    }

    /**
     * 組成新商品或冷門商品下單前的提醒訊息
     *
     * @param tInfo TradeInfo
     * @return String
     */
    private String createPopuString(TradeInfo tInfo) {
        String stk = tInfo.getText_Stock() + tInfo.getText_FDate1();
        // MODE 1 names the product with the second contract month instead of the first.
        if (MODE == 1) stk = tInfo.getText_Stock() + tInfo.getText_FDate2();
        StringBuffer sb = new StringBuffer();
        sb.append("親愛的客戶您好\n");
        sb.append("提醒您 " + stk + " 為新商品或冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n");
        sb.append("請問是否繼續完成本次下單?");
        return sb.toString();
    }

    /**
     * 點選的找到該五分的內容並將其帶回
     *
     * @param view normal cell
     */
    private void doOrderAsk(View view) {
        String data = ((TextView) view).getText().toString();
        // Empty cells and the "--" placeholder are ignored, so tapping a quote row with no price
        // changes nothing.
        if (!data.equals("") && !data.equals("--")) {
            // The tapped price is copied only while the price type is a limit price (PRICE 0);
            // market and range-market modes leave the field untouched.
            if (PRICE == 0) {
                // getPrice(0) first fills the field with the last deal price and resets IOC/FOK,
                // then the tapped price overwrites the field.
                getPrice(0);
                ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                // Touch-to-set buy/sell runs only with OSS enabled, option 2 on and touch mode
                // other than 1; mode 2 and mode 3 pick opposite sides for the same tap.
                if (isOSS && oss.isEnable(2) && oss.getTouchBS() != 1) {
                    if (oss.getTouchBS() == 2) {
                        //價差商品：同時設定兩邊的買賣別
                        if (stk[0].code.indexOf("/") > -1 && stk[0].marketType.equals("03")) {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xffff0000);

                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(0xff00aa00);
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                        } else {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xff00aa00);
                        }
                        // Products with TPProdID "PLS" use a different sell-side background
                        // colour; all others use the light green.
                        if (accInfo.getTPProdID().equals("PLS"))
                            SV_FO.setBackgroundColor(0xff6ad2ff);
                        else
                            SV_FO.setBackgroundColor(0xffe3ffd2);
                    } else if (oss.getTouchBS() == 3) {
                        if (stk[0].code.indexOf("/") > -1 && stk[0].marketType.equals("03")) {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xff006666);

                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(0xffff0000);
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                        } else {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xffff0000);
                        }
                        // The red-tinted background marks the buy side on the first leg.
                        SV_FO.setBackgroundColor(0xfffee2e3);
                    }
                }
            }
        }
    }

    /**
     * 點選買方五檔價格並帶入委託價格
     *
     * @param view normal cell
     */
    private void doOrderBid(View view) {
        String data = ((TextView) view).getText().toString();
        if (!data.equals("") && !data.equals("--")) {
            if (PRICE == 0) {
                getPrice(0);
                ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                // Mirror of doOrderAsk: for a bid tap, touch mode 2 sets buy and mode 3 sets sell,
                // the reverse of the ask side.
                if (isOSS && oss.isEnable(2) && oss.getTouchBS() != 1) {
                    if (oss.getTouchBS() == 2) {
                        //價差商品：同時設定兩邊的買賣別
                        if (stk[0].code.indexOf("/") > -1 && stk[0].marketType.equals("03")) {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xff006666);

                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(0xffff0000);
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                        } else {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xffff0000);
                        }
                        // The buy side always gets the red-tinted background, with no per-product
                        // variant.
                        SV_FO.setBackgroundColor(0xfffee2e3);
                    } else if (oss.getTouchBS() == 3) {
                        if (stk[0].code.indexOf("/") > -1 && stk[0].marketType.equals("03")) {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xffff0000);

                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(0xff00aa00);
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                        } else {
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣");
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                            ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE)).setText(data);
                            ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setTextColor(0xff00aa00);
                        }
                        // The sell background again depends on whether TPProdID is "PLS".
                        if (accInfo.getTPProdID().equals("PLS"))
                            SV_FO.setBackgroundColor(0xff6ad2ff);
                        else
                            SV_FO.setBackgroundColor(0xffe3ffd2);
                    }
                }
            }
        }
    }


    /**
     * 設定价格顯示
     *
     * @param value int
     */
    private void getPrice(int value) {
        switch (value) {
            // Limit price: the field is prefilled with the last deal price, except for option
            // combos, which start empty because there is no single reference price.
            case 0:        //取得或設定為選擇為一般時
                PRICE = 0;
                int orderKind = FO_ORDERKIND.getSelectedItemPosition();
                StringBuffer price = new StringBuffer("");
                // The null check covers stk but not stk[0]; an empty array throws here.
                if (stk != null) {
                    if (!fo_data[orderKind].equals("選擇權複式"))
                        price.append(stk[0].deal);
                }
                FO_ED_PRICE.setText(price, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.setEnabled(true);
                FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_TEXT);
                FO_ED_PRICE.postInvalidate();
                // IOC and FOK are reset to the first condition for kinds below index 3; option
                // combos keep their condition.
                if (FO_SELECT != null && (FO_SELECT.getSelectedItem().toString().equals("IOC") || FO_SELECT.getSelectedItem().toString().equals("FOK"))) {
                    if (FO_ORDERKIND.getSelectedItemPosition() < 3)
                        FO_SELECT.setSelection(0);
                }
                break;
            // Market price shows a fixed label and disables editing, so no typed price can be
            // sent.
            case 1:        //市價
                PRICE = 1;
                StringBuffer sb = new StringBuffer("市價");
                FO_ED_PRICE.setText(sb, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.getEditableText().setSpan(new ForegroundColorSpan(0xffff00ff), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE.setEnabled(false);
                FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE.postInvalidate();
                // ROD is switched to the second condition, so ROD is never left paired with a
                // market price.
                if (FO_SELECT != null && FO_SELECT.getSelectedItem().toString().equals("ROD"))
                    FO_SELECT.setSelection(1);
                break;
            // Range market follows the same rules as market: a locked label and ROD moved off.
            case 2:        //範圍市價
                PRICE = 2;
                StringBuffer sb2 = new StringBuffer("範圍市價");
                FO_ED_PRICE.setText(sb2, TextView.BufferType.EDITABLE);
                FO_ED_PRICE.getEditableText().setSpan(new ForegroundColorSpan(0xffff00ff), 0, sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                FO_ED_PRICE.setEnabled(false);
                FO_ED_PRICE.setInputType(InputType.TYPE_NULL);
                FO_ED_PRICE.postInvalidate();
                if (FO_SELECT != null && FO_SELECT.getSelectedItem().toString().equals("ROD"))
                    FO_SELECT.setSelection(1);
                break;
            // Any other value clears the field back to an editable limit price and rebuilds the
            // condition list.
            default:
                PRICE = 0;
                FO_ED_PRICE.setText("", TextView.BufferType.EDITABLE);
                FO_ED_PRICE.setEnabled(true);
                FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_TEXT);
                FO_ED_PRICE.postInvalidate();
                if (FO_SELECT != null)
                    SetupORCN();
        }
    }

    /**
     * 取得目前所選的期貨帳號之內容
     */
    private UserInfo getSelectedUser() {
        //目前選擇使用者
        String fo_account = group.getUserAccount(activity, 1)[FO_ACCOUNT.getSelectedItemPosition()].toString();
        // The account entry is expected as "account-prodID"; without a "-" the [1] index throws
        // ArrayIndexOutOfBoundsException, and any extra segments after the second are dropped.
        String accString = fo_account.split("-")[0];
        String prodID = fo_account.split("-")[1];
        // mapUser changes the group's current mapped user, so getMapUserInfo has to be called
        // after it.
        group.mapUser(1, accString, prodID);
        return group.getMapUserInfo();
    }

    // Sets up the strategy order views from the codes in a StrategyDetailInfo:
    // "00" free choice, "01"/"02" fixed and locked, "03"/"04" preselected, "99" hidden.
    @SuppressLint("ResourceAsColor")
    private void initSettingView(StrategyDetailInfo detailInfo) {
        // Both the inflated strategy layout and the detail record are needed. Without either,
        // nothing is touched and the views keep whatever state they had.
        if (strategyView == null || detailInfo == null) return;
        // Each code is tested with tmp.equals, so a null code from detailInfo throws here. A code
        // outside "00"–"04" and "99" leaves that pair or spinner as it was.
        String tmp = detailInfo.getBS1();
        if (tmp.equals("00")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.RED);
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.argb(255, 0, 200, 0));
        } else if (tmp.equals("01") || tmp.equals("03")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.RED);
            // "01" locks the buy side: both buttons are disabled and sell is hidden. "03" keeps
            // both enabled and only preselects buy. No branch in this method ever re-enables a
            // radio button or makes one visible again, so a lock persists if the method is called
            // again with a different strategy.
            if (tmp.equals("01")) {
                strategyView.findViewById(R.id.RB_B1).setEnabled(false);
                strategyView.findViewById(R.id.RB_S1).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.argb(255, 0, 200, 0));
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.argb(255, 0, 200, 0));
            // "02" mirrors "01" for the sell side: sell stays checked and buy is disabled and
            // hidden.
            if (tmp.equals("02")) {
                strategyView.findViewById(R.id.RB_B1).setEnabled(false);
                strategyView.findViewById(R.id.RB_S1).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.RED);
            }
        } else if (tmp.equals("99")) {
            // Both buttons are hidden rather than removed, so the layout keeps their space.
            strategyView.findViewById(R.id.RB_B1).setEnabled(false);
            strategyView.findViewById(R.id.RB_S1).setEnabled(false);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_B1)).setVisibility(View.INVISIBLE);
            ((RadioButton) strategyView.findViewById(R.id.RB_S1)).setVisibility(View.INVISIBLE);
        }

        // The second leg follows the same code table as the first, applied to RB_B2/RB_S2.
        tmp = detailInfo.getBS2();
        if (tmp.equals("00")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.RED);
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.argb(255, 0, 200, 0));
        } else if (tmp.equals("01") || tmp.equals("03")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.RED);
            // Same lock rule as the first leg: only "01" disables and hides, while "03" just
            // preselects.
            if (tmp.equals("01")) {
                strategyView.findViewById(R.id.RB_B2).setEnabled(false);
                strategyView.findViewById(R.id.RB_S2).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.argb(255, 0, 200, 0));
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.argb(255, 0, 200, 0));
            if (tmp.equals("02")) {
                strategyView.findViewById(R.id.RB_B2).setEnabled(false);
                strategyView.findViewById(R.id.RB_S2).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.RED);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.RB_B2).setEnabled(false);
            strategyView.findViewById(R.id.RB_S2).setEnabled(false);
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_B2)).setVisibility(View.INVISIBLE);
            ((RadioButton) strategyView.findViewById(R.id.RB_S2)).setVisibility(View.INVISIBLE);
        }

        // Call/put uses the same table. Call takes the buy role (checked for "01"/"03", red), and
        // put takes the sell role (green).
        tmp = detailInfo.getCP1();
        if (tmp.equals("00")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.RED);
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.argb(255, 0, 200, 0));
        } else if (tmp.equals("01") || tmp.equals("03")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.RED);
            // For "01" the put button is hidden and both are disabled, fixing the leg to a call.
            if (tmp.equals("01")) {
                strategyView.findViewById(R.id.RB_C1).setEnabled(false);
                strategyView.findViewById(R.id.RB_P1).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.argb(255, 0, 200, 0));
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.argb(255, 0, 200, 0));
            // For "02" the call button is hidden and both are disabled, fixing the leg to a put.
            if (tmp.equals("02")) {
                strategyView.findViewById(R.id.RB_C1).setEnabled(false);
                strategyView.findViewById(R.id.RB_P1).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.RED);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.RB_C1).setEnabled(false);
            strategyView.findViewById(R.id.RB_P1).setEnabled(false);
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_C1)).setVisibility(View.INVISIBLE);
            ((RadioButton) strategyView.findViewById(R.id.RB_P1)).setVisibility(View.INVISIBLE);
        }

        // Second-leg call/put, identical rules to CP1.
        tmp = detailInfo.getCP2();
        if (tmp.equals("00")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.RED);
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.argb(255, 0, 200, 0));
        } else if (tmp.equals("01") || tmp.equals("03")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.RED);
            if (tmp.equals("01")) {
                strategyView.findViewById(R.id.RB_C2).setEnabled(false);
                strategyView.findViewById(R.id.RB_P2).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.argb(255, 0, 200, 0));
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setChecked(true);
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.argb(255, 0, 200, 0));
            if (tmp.equals("02")) {
                strategyView.findViewById(R.id.RB_C2).setEnabled(false);
                strategyView.findViewById(R.id.RB_P2).setEnabled(false);
                ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.GRAY);
                ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setVisibility(View.INVISIBLE);
            } else {
                ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.RED);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.RB_C2).setEnabled(false);
            strategyView.findViewById(R.id.RB_P2).setEnabled(false);
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setTextColor(Color.GRAY);
            ((RadioButton) strategyView.findViewById(R.id.RB_C2)).setVisibility(View.INVISIBLE);
            ((RadioButton) strategyView.findViewById(R.id.RB_P2)).setVisibility(View.INVISIBLE);
        }

        // The spinner codes reuse the table. "01"/"02" fix the selection and disable the spinner,
        // "03"/"04" only preset it, "00" leaves it free, and "99" disables it.
        tmp = detailInfo.getDATE1();
        if (tmp.equals("00")) {
            strategyView.findViewById(R.id.Spinner_M1).setEnabled(true);
        } else if (tmp.equals("01") || tmp.equals("03")) {
            Spinner s1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
            // For DATE1 only "01" forces index 0, and "03" keeps the current choice. setSelection
            // is skipped when no adapter is set, so the preset applies only if the spinner was
            // filled before this call.
            if (tmp.equals("01") && s1.getAdapter() != null) {
                s1.setSelection(0);
            }
            if (tmp.equals("01")) {
                s1.setEnabled(false);
                // The spinner is disabled and darkened together. Later "00"/"03"/"04" calls
                // re-enable it but do not restore the background.
                s1.setBackgroundColor(android.R.color.background_dark);
            } else {
                s1.setEnabled(true);
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            Spinner s1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
            // Unlike line 172, this sets index 1 for both "02" and "04", whenever an adapter is
            // present.
            if (s1.getAdapter() != null) {
                s1.setSelection(1);
            }
            String tmpForDate = detailInfo.getDATE1();
            // The two tests are the same, so this is true only for code "02".
            if (tmpForDate.equals("02") && tmpForDate.equals("02")) {
                s1.setEnabled(false);
                s1.setBackgroundColor(android.R.color.background_dark);
            } else {
                s1.setEnabled(true);
            }
        } else if (tmp.equals("99")) {
            // "99" disables and darkens the spinner but leaves its current selection untouched.
            strategyView.findViewById(R.id.Spinner_M1).setEnabled(false);
            strategyView.findViewById(R.id.Spinner_M1).setBackgroundColor(android.R.color.background_dark);
        }

        // DATE2 checks the code before presetting, so only "01" selects index 0 and only "02"
        // selects index 1. "03"/"04" keep the user's current month.
        tmp = detailInfo.getDATE2();
        if (tmp.equals("00")) {
            strategyView.findViewById(R.id.Spinner_M2).setEnabled(true);
        } else if (tmp.equals("01") || tmp.equals("03")) {
            Spinner s2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
            if (tmp.equals("01") && s2.getAdapter() != null) {
                s2.setSelection(0);
            }
            if (tmp.equals("01")) {
                s2.setEnabled(false);
                s2.setBackgroundColor(android.R.color.background_dark);
            } else {
                s2.setEnabled(true);
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            Spinner s2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
            // Index 1 is the second adapter entry. It is selected only for the locked code "02".
            if (tmp.equals("02") && s2.getAdapter() != null) {
                s2.setSelection(1);
            }
            if (tmp.equals("02")) {
                s2.setEnabled(false);
                s2.setBackgroundColor(android.R.color.background_dark);
            } else {
                s2.setEnabled(true);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.Spinner_M2).setEnabled(false);
            strategyView.findViewById(R.id.Spinner_M2).setBackgroundColor(android.R.color.background_dark);
        }

        // The STPR spinners preset the index for both the locked and the unlocked code. "01"/"03"
        // select index 0 and "02"/"04" select index 1, overwriting any earlier choice.
        tmp = detailInfo.getSTPR1();
        if (tmp.equals("00")) {
            strategyView.findViewById(R.id.Spinner_P1).setEnabled(true);
        } else if (tmp.equals("01") || tmp.equals("03")) {
            Spinner s3 = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
            if (s3.getAdapter() != null) {
                s3.setSelection(0);
            }
            // Only "01" locks. With "03" the preset index 0 stays but the user may change it.
            if (tmp.equals("01")) {
                s3.setEnabled(false);
                s3.setBackgroundColor(android.R.color.background_dark);
            } else {
                s3.setEnabled(true);
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            Spinner s3 = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
            if (s3.getAdapter() != null) {
                s3.setSelection(1);
            }
            // Only "02" locks. With "04" the preset index 1 stays editable.
            if (tmp.equals("02")) {
                s3.setEnabled(false);
                s3.setBackgroundColor(android.R.color.background_dark);
            } else {
                s3.setEnabled(true);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.Spinner_P1).setEnabled(false);
            strategyView.findViewById(R.id.Spinner_P1).setBackgroundColor(android.R.color.background_dark);
        }

        // Same preset-then-lock rules as STPR1, for the second leg's spinner.
        tmp = detailInfo.getSTPR2();
        if (tmp.equals("00")) {
            strategyView.findViewById(R.id.Spinner_P2).setEnabled(true);
        } else if (tmp.equals("01") || tmp.equals("03")) {
            Spinner s4 = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
            if (s4.getAdapter() != null) {
                s4.setSelection(0);
            }
            if (tmp.equals("01")) {
                s4.setEnabled(false);
                s4.setBackgroundColor(android.R.color.background_dark);
            } else {
                s4.setEnabled(true);
            }
        } else if (tmp.equals("02") || tmp.equals("04")) {
            Spinner s4 = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
            if (s4.getAdapter() != null) {
                s4.setSelection(1);
            }
            if (tmp.equals("02")) {
                s4.setEnabled(false);
                s4.setBackgroundColor(android.R.color.background_dark);
            } else {
                s4.setEnabled(true);
            }
        } else if (tmp.equals("99")) {
            strategyView.findViewById(R.id.Spinner_P2).setEnabled(false);
            strategyView.findViewById(R.id.Spinner_P2).setBackgroundColor(android.R.color.background_dark);
        }
    }

    /**
     * Returns true when every character is a digit or '.', so "12.5" passes, but so do "", "." and
     * "1.2.3". A sign such as '-' fails. A null str throws NullPointerException. Character.isDigit
     * also accepts non-ASCII Unicode digits.
     */
    private boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                if (!(str.charAt(i) == '.')) {
                    return false;
                }
            }
        }
        // An empty string never enters the loop and lands here as numeric.
        return true;
    }

	/**
	 * Copies buy/sell, call/put, months and strikes from SubFOView's hints and texts into
	 * strategyView's controls for the selected kind. It returns at once if no strategy view
	 * exists.
	 */
	private void putData() {

			if ( strategyView==null ) return;

			StringBuffer data1 = new StringBuffer();
			StringBuffer data2 = new StringBuffer();
			StringBuffer data3 = new StringBuffer();
			StringBuffer data4 = new StringBuffer();
			int kind = FO_ORDERKIND.getSelectedItemPosition();
			if( fo_data[kind].equals("期貨單式") ){
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S1)).setChecked(true);
				}
				// The futures branches read the month from the hint, while the option branches
				// read it from the visible text.
				data1 = data1.append(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString());
				SetupPick_M1_F( data1.toString().trim() );
				// poll consumes the queued index, so each queue holds at most the pending
				// selection for its spinner.
				if( !pick_M1.isEmpty() ){
					 ((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
				}
			}else if( fo_data[kind].equals("期貨價差") ){
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S1)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B2)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S2)).setChecked(true);
				}
				data1 = data1.append(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString());
				SetupPick_M1_F( data1.toString().trim() );
				if( !pick_M1.isEmpty() ){
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
				}
				// The spread's second month list is keyed by the first leg's displayed text. When
				// that key is missing, no second-month index is queued.
				ArrayList<String> months = f_date2_code.get(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getText().toString());
				data2.append(((TextView)SubFOView.findViewById(R.id.TV_DATE2)).getHint().toString());
				if( months != null ){
					if( months.indexOf(data2.toString().trim())!= -1 ){
						// The second-month index is only queued here and never applied to
						// Spinner_M2 in this method.
						pick_M2.offer(months.indexOf(data2.toString().trim()));
					}
				}
			}else if( fo_data[kind].equals("選擇權單式") ){
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S1)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getHint().toString().equals("C") ){
					((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getHint().toString().equals("P") ){
					((RadioButton)strategyView.findViewById(R.id.RB_P1)).setChecked(true);
				}
				data1.append(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getText().toString());
				ArrayAdapter<String> M1Adapter = (ArrayAdapter<String>) ((Spinner)strategyView.findViewById(R.id.Spinner_M1)).getAdapter();
				for( int i=0 ; i< M1Adapter.getCount() ; i++ ){
					if( M1Adapter.getItem(i).equals(data1.toString().trim()) ){
						pick_M1.offer(i);
						break;
					}
				}
				if( !pick_M1.isEmpty() ){
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
				}
				data2.append(((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).getHint().toString());
				// "--" marks no month chosen. For any other month, the "/" is stripped to form the
				// price-table key. A missing key makes prices null and the loop throws.
				if( !data1.toString().equals("--") ){
					String[] prices = fo_o_price_code.get(data1.toString().replace("/", ""));
					for( int i = 0 ; i< prices.length; i++ ){
						if(prices[i].equals(data2.toString().trim())){
							// Strike indexes are queued in pick_P1 and pick_P2 but never polled in
							// this method.
							pick_P1.offer(i);
							break;
						}
					}
				}
			}else if( fo_data[kind].equals("選擇權複式") ){
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S1)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getHint().toString().equals("B") ){
					((RadioButton) strategyView.findViewById(R.id.RB_B2)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getHint().toString().equals("S") ){
					((RadioButton)strategyView.findViewById(R.id.RB_S2)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getHint().toString().equals("C") ){
					((RadioButton) strategyView.findViewById(R.id.RB_C1)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getHint().toString().equals("P") ){
					((RadioButton)strategyView.findViewById(R.id.RB_P1)).setChecked(true);
				}
				if( ((TextView)SubFOView.findViewById(R.id.TV_CP2)).getHint().toString().equals("C") ){
					((RadioButton) strategyView.findViewById(R.id.RB_C2)).setChecked(true);
				}else if( ((TextView)SubFOView.findViewById(R.id.TV_CP2)).getHint().toString().equals("P") ){
					((RadioButton)strategyView.findViewById(R.id.RB_P2)).setChecked(true);
				}
				data1.append(((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getText().toString());
				ArrayAdapter<String> M1Adapter = (ArrayAdapter<String>) ((Spinner)strategyView.findViewById(R.id.Spinner_M1)).getAdapter();
				for( int i=0 ; i< M1Adapter.getCount() ; i++ ){
					// Unlike the single-leg branch, the multi-leg matches compare untrimmed text,
					// so surrounding spaces prevent a match.
					if( M1Adapter.getItem(i).equals(data1.toString()) ){
						pick_M1.offer(i);
						break;
					}
				}
				if( !pick_M1.isEmpty() ){
					((Spinner)strategyView.findViewById(R.id.Spinner_M1)).setSelection(pick_M1.poll());
				}
				data2.append(((TextView)SubFOView.findViewById(R.id.TV_DATE2)).getText().toString());
				ArrayAdapter<String> M2Adapter = (ArrayAdapter<String>) ((Spinner)strategyView.findViewById(R.id.Spinner_M2)).getAdapter();
				for( int i=0 ; i< M2Adapter.getCount() ; i++ ){
					if( M2Adapter.getItem(i).equals(data2.toString()) ){
						pick_M2.offer(i);
						break;
					}
				}
				if( !pick_M2.isEmpty() ){
					((Spinner)strategyView.findViewById(R.id.Spinner_M2)).setSelection(pick_M2.poll());
				}
				data3.append(((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).getHint().toString());
				if( !data1.toString().equals("--") ){
					String[] prices = fo_o_price_code.get(data1.toString().replace("/", ""));
					for( int i = 0 ; i< prices.length; i++ ){
						if(prices[i].equals(data3.toString())){
							pick_P1.offer(i);
							break;
						}
					}
				}
				data4.append(((TextView)SubFOView.findViewById(R.id.TV_MONEY2)).getHint().toString());
				if( !data2.toString().equals("--") ){
					String[] prices = fo_o_price_code.get(data2.toString().replace("/", ""));
					for( int i = 0 ; i< prices.length; i++ ){
						if(prices[i].equals(data4.toString())){
							pick_P2.offer(i);
							break;
						}
					}
				}
			}

	}

	private void refreshView() {
		// Detaching and reattaching the same fragment re-runs its view creation, rebuilding the
		// screen in place.
		getFragmentManager().beginTransaction()
				.detach(fragment)
				.attach(fragment)
				.commit();
	}

	/** 委託完或者其它通知完，回復初始畫面 */
	private void resetScreen() {
		// With KEEP_ORDER the screen stays open and CLEAR_DATA is sent to the handler; otherwise
		// the page is closed.
		if ( accInfo.isKEEP_ORDER() ) {
			handler.sendEmptyMessage(CLEAR_DATA);
		} else {
			activity.onBackPressed();
		}
	}


	/**
	 * 顯示最佳五檔畫面
	 *
	 * @param enable 是否顯示
	 */
	private void setBestFiveSataus(boolean enable) {
		// Only SubFOView's bid/ask panel is toggled. GONE also removes its layout space, unlike
		// INVISIBLE.
		OrderBestBidAskView view = (OrderBestBidAskView) SubFOView
				.findViewById(R.id.order_best_bid_ask_layout);
		if (enable) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 帳號設定初始化
	 */
	private void setCommonData() {
		FO_ORDERKIND = (Spinner) FOView.findViewById(R.id.Spinner_FOKind);
		FOflag = TPParameters.getInstance().getFO();
		// FOflag 1 restricts the kinds to single-leg futures and options. Every setSelection index
		// below depends on this array's order.
		if (FOflag == 1) {
			fo_data     = new String[] { "期貨單式","選擇權單式" };
		}

		ArrayAdapter<String> kAdapter = setupAdapter(fo_data);
		FO_ORDERKIND.setAdapter(kAdapter);
		FO_ORDERKIND.setOnItemSelectedListener(listenr_fokind);
		// Index 2 assumes the four-kind list; with FOflag 1 it would be out of range for the
		// two-item adapter.
		if(EventTypeName.equals("FO_ORDER_OPTION")){
			FO_ORDERKIND.setSelection(2);
		}

		FO_ACCOUNT = (Spinner) FOView.findViewById(R.id.Spinner_FAccount);
		// Account type 1 is used both for the names and for the initially selected index, so the
		// two stay aligned.
		ArrayAdapter<String> aAdapter = setupAdapter(group.getUserAccountName(activity, 1));
		FO_ACCOUNT.setAdapter(aAdapter);
		FO_ACCOUNT.setSelection(group.getSelectedAccountIndex(activity, 1));
		FO_ACCOUNT.setOnItemSelectedListener(listenr_faccount);

		OrderBestBidAskView fview = (OrderBestBidAskView) FView.findViewById(R.id.order_best_bid_ask_layout);
		// Both the futures and option panels get empty adapters whose price clicks call back into
		// this fragment.
		fview.setAdapter(new OrderBidAskAdapter(activity, null));
		fview.getAdapter().setOnPriceClickListener(this);

		OrderBestBidAskView oview = (OrderBestBidAskView) OView.findViewById(R.id.order_best_bid_ask_layout);
		oview.setAdapter(new OrderBidAskAdapter(activity, null));
		oview.getAdapter().setOnPriceClickListener(this);

		if (data != null) {
			if (!isAccounts) {
				Target_idCode = data[STOCKID];
				// A ten-character id is treated as an option. An id with no "/" is a single
				// future, and otherwise it is a futures spread.
				if (Target_idCode.length() == 10) { //選擇權
					// Index 2 is "選擇權單式" in the full four-kind list. When FOflag is 1 the list is
					// shortened to two entries, so the same kind sits at index 1.
					if (FOflag == 0) {
						FO_ORDERKIND.setSelection(2);
					} else {
						FO_ORDERKIND.setSelection(1);
					}
				} else if (Target_idCode.indexOf("/") == -1) {
					// Without the short futures format, six-character single futures and spreads
					// over ten characters are rejected. The selection below still runs after
					// onBackPressed.
					if (!accInfo.isFuture_Short() && Target_idCode.length() == 6) {
						showSimpleAlertDialog(ACCInfo.getMessage("FO_STOCK_UNAVAILBLE"));
						activity.onBackPressed();
					}
					FO_ORDERKIND.setSelection(0);
				} else {
					if (!accInfo.isFuture_Short() && Target_idCode.length() > 10) {
						showSimpleAlertDialog(ACCInfo.getMessage("FO_STOCK_UNAVAILBLE"));
						activity.onBackPressed();
					}
					FO_ORDERKIND.setSelection(1);
				}
			} else {
				// Rebuilds the target id from account-order fields: data[STOCKID] is the commodity,
				// data[DATE]/data[DATE2] the leg months, data[STPRICE]/data[STPRICE2] the leg
				// strikes. An empty data[STPRICE] means a futures order, and an empty data[DATE2] or
				// data[STPRICE2] means a single leg.
				StringBuffer tmp = new StringBuffer();
				if (data[STPRICE].equals("")) {
					if (data[DATE2].equals("")) {
						FO_ORDERKIND.setSelection(0);
						tmp.append(data[STOCKID]);
						if(accInfo.isFuture_Short()){
							tmp.append(tu.ReplaceFuture(data[DATE]));
						}else{
							// Month digits 4..6 of data[DATE] become a month code and character 3 is
							// appended after it. Both the substring and parseInt throw if data[DATE]
							// is shorter or non-numeric there.
							tmp.append(tu.revFutureDate(Integer.parseInt(data[DATE].substring(4, 6))) + data[DATE].substring(3, 4));
						}

					} else {
						FO_ORDERKIND.setSelection(1);
						// When "W" appears in either leg month, that spread is built with
						// ReplaceFuture on both legs, each prefixed with the commodity and joined
						// by "/".
						if(accInfo.isFuture_Short() && (data[DATE].contains("W")||data[DATE2].contains("W"))){
							tmp.append(data[STOCKID]);
							tmp.append(tu.ReplaceFuture(data[DATE]));
							tmp.append("/");
							tmp.append(data[STOCKID]);
							tmp.append(tu.ReplaceFuture(data[DATE2]));
						}else {
							tmp.append(data[STOCKID]);
							tmp.append(tu.revFutureDate(Integer.parseInt(data[DATE].substring(4, 6))) + data[DATE].substring(3, 4));
							tmp.append("/");
							tmp.append(tu.revFutureDate(Integer.parseInt(data[DATE2].substring(4, 6))) + data[DATE2].substring(3, 4));
						}
					}
				} else {
					if (data[STPRICE2].equals("")) {
						if (FOflag == 0) {
							FO_ORDERKIND.setSelection(2);
						} else {
							FO_ORDERKIND.setSelection(1);
						}
						tmp.append(tu.ReplaceOption(data[STOCKID] , data[DATE]));
						//去掉小數點並補零至五位
						StringBuffer xx = new StringBuffer(data[STPRICE]);
						if(xx.indexOf(".") != -1){
							int xPoint = xx.indexOf(".");
							xx.delete(xPoint, xPoint+1);
						}
						while(xx.length() < 5){
							xx.insert(0, "0");
						}
						tmp.append(xx.toString());
						// The month-code letter depends on call or put, so data[CAPU] ("C" or
						// anything else) must be set for option orders. data[DATE] must be at least
						// six characters long or substring throws.
						tmp.append(TradeUtility.getOptionDate(data[DATE].substring(4, 6) , data[CAPU].equals("C")));
						tmp.append(data[DATE].substring(3, 4));
					} else {
						FO_ORDERKIND.setSelection(3);
						tmp.append(tu.ReplaceOption(data[STOCKID] , data[DATE]));
						//去掉小數點並補零至五位
						StringBuffer xx = new StringBuffer(data[STPRICE]);
						if(xx.indexOf(".") != -1){
							int xPoint = xx.indexOf(".");
							xx.delete(xPoint, xPoint+1);
						}
						while(xx.length() < 5){
							xx.insert(0, "0");
						}
						tmp.append(xx.toString());
						tmp.append(TradeUtility.getOptionDate(data[DATE].substring(4, 6), data[CAPU].equals("C")));
						tmp.append(data[DATE].substring(3, 4));
						tmp.append(",");
						tmp.append(tu.ReplaceOption(data[STOCKID] , data[DATE2]));
						//去掉小數點並補零至五位
						xx = new StringBuffer(data[STPRICE2]);
						if(xx.indexOf(".") != -1){
							int xPoint = xx.indexOf(".");
							xx.delete(xPoint, xPoint+1);
						}
						while(xx.length() < 5){
							xx.insert(0, "0");
						}
						tmp.append(xx.toString());
						// The second leg uses data[CAPU2] for its call/put flag and data[DATE2] for its
						// month, mirroring the first leg.
						tmp.append(TradeUtility.getOptionDate(data[DATE2].substring(4, 6), data[CAPU2].equals("C")));
						tmp.append(data[DATE2].substring(3, 4));
					}
				}
				// Target_idCode is overwritten only when a code was built. All branches above
				// append something, so in practice it is always replaced here.
				if (tmp.length() > 0) {
					Target_idCode = tmp.toString();
				}
			}
		}
	}

	private void setdef() {
		String FO_Product = null;

		String FO_PriMonth = null;
		String FO_SecMonth = null;
		String FO_Price = null;
		String sm_FO_Price = null;
		String FO_CPCODE = "";
		String QTYCODE = "";
		TextView FO_DATE1 = (TextView) SubFOView.findViewById(R.id.TV_DATE1);
		TextView FO_BS1 = (TextView) SubFOView.findViewById(R.id.TV_BS1);

		// MODE 0 is a single future (buy side, first month). MODE 1 is a two-month spread (sell
		// near, buy far). MODE 2 is a single option. MODE 3 is a two-leg option, Call and Put at
		// the same month and strike.
		if (MODE == 0) {

			showProgressDialog("取得商品資料中...");
			FO_Product = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];
			FO_PriMonth = fo_f_list[0];

			FO_DATE1.setText(tu.TransFutureShortDate(true, FO_PriMonth));
			FO_DATE1.setHint(FO_PriMonth);
			FO_BS1.setText("買");
			FO_BS1.setTextColor(Color.RED);
			FO_BS1.setHint("B");
			SV_FO.setBackgroundColor(0xfffee2e3);
			SENDPUSH(FO_Product + FO_PriMonth);
		} else if (MODE == 1) {
			showProgressDialog("取得商品資料中...");
			FO_Product = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];
			FO_PriMonth = fo_f_list[0];
			// A spread needs two contract months. With one or none, NO_ITEM is posted and no
			// push is sent.
			if (fo_f_list.length <= 1) {
				handler.sendEmptyMessage(NO_ITEM);
				return;
			}
			// 第二次月份

			FO_SecMonth = fo_f_list[1];

			String PriDate = tu.TransFutureShortDate(true, FO_PriMonth);
			String SecDate = tu.TransFutureShortDate(true, FO_SecMonth);

			FO_DATE1.setText(PriDate);
			FO_DATE1.setHint(FO_PriMonth);
			FO_BS1.setText("賣");
			FO_BS1.setTextColor(0xff006666);
			FO_BS1.setHint("S");
			((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setText(SecDate);
			((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setHint(FO_SecMonth);
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買");
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(Color.RED);
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
			SV_FO.setBackgroundColor(0xffe3ffd2);

			String C_order = "";
			// A 3-character month on either leg means both legs need the full product prefix.
			// Otherwise the second leg is sent as the month only, for example "TXF12/01".
			if (FO_SecMonth.length() == 3 || FO_PriMonth.length() == 3) {
				C_order = FO_Product + FO_PriMonth + "/" + FO_Product + FO_SecMonth;
			} else
				C_order = FO_Product + FO_PriMonth + "/" + FO_SecMonth;

			SENDPUSH(C_order);
		} else if (MODE == 2) {

			FO_Product = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];

			// Option modes use the first entry of fo_o_list as the month key. Its first strike
			// price and its matching code must both exist, or a NullPointerException follows.
			FO_Price = String.valueOf(fo_o_price.get(fo_o_list[0])[0]);
			QTYCODE = fo_o_price_code.get(fo_o_list[0])[0];

			FO_BS1.setText("買");
			FO_BS1.setTextColor(Color.RED);
			FO_BS1.setHint("B");
			FO_PriMonth = fo_o_list[0];
			// fo_o_list entries are shown as "yyyy/rest". The code below also reads characters 3–4
			// and 4–6, so entries must be at least 6 characters long.
			FO_DATE1.setText(fo_o_list[0].substring(0, 4) + "/"
					+ fo_o_list[0].substring(4, fo_o_list[0].length()));
			FO_DATE1.setHint(fo_o_list[0]);

			((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setText(FO_Price);
			((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setHint(QTYCODE);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Call", BufferType.EDITABLE);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setTextColor(Color.RED);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("C");
			// The hint was set to "C" just above, so this always yields "C". It is kept in step
			// with the CP field rather than a literal.
			FO_CPCODE = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getHint().equals("C") ? "C"
					: "P";
			sm_FO_Price = tu.ReplaceOption(FO_Product, FO_PriMonth);

			// The push symbol is built as replaced product, then strike code, then the month
			// letter for the call/put side, then the final year digit, taken from character index
			// 3 of the month string.
			SENDPUSH(new StringBuffer().append(sm_FO_Price).append(QTYCODE)
					.append(TradeUtility.getOptionDate(FO_PriMonth.substring(4, 6), FO_CPCODE.equals("C"))).append(
							FO_PriMonth.substring(3, 4))
					.toString());
			SV_FO.setBackgroundColor(0xfffee2e3);

		} else if (MODE == 3) {
			FO_Product = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];

			FO_Price = String.valueOf(fo_o_price.get(fo_o_list[0])[0]);
			QTYCODE = fo_o_price_code.get(fo_o_list[0])[0];

			FO_BS1.setText("買");
			FO_BS1.setTextColor(Color.RED);
			FO_BS1.setHint("B");
			FO_PriMonth = fo_o_list[0];
			String tmp = fo_o_list[0].substring(0, 4) + "/"
					+ fo_o_list[0].substring(4, fo_o_list[0].length());
			FO_DATE1.setText(tmp);
			FO_DATE1.setHint(fo_o_list[0]);

			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買");
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setTextColor(Color.RED);
			((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
			((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setText(tmp);

			((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setHint(fo_o_list[0]);

			((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setText(FO_Price);
			((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setHint(QTYCODE);

			((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).setText(FO_Price);
			((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).setHint(QTYCODE);

			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Call", BufferType.EDITABLE);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setTextColor(Color.RED);
			((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("C");
			((TextView) SubFOView.findViewById(R.id.TV_CP2)).setText("Put", BufferType.EDITABLE);
			((TextView) SubFOView.findViewById(R.id.TV_CP2)).setTextColor(Color.GREEN);
			((TextView) SubFOView.findViewById(R.id.TV_CP2)).setHint("P");
			FO_CPCODE = ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getHint().equals("C") ? "C"
					: "P";
			sm_FO_Price = tu.ReplaceOption(FO_Product, FO_PriMonth);

			SENDPUSH(new StringBuffer().append(sm_FO_Price).append(QTYCODE)
					.append(TradeUtility.getOptionDate(FO_PriMonth.substring(4, 6), FO_CPCODE.equals("C"))).append(
							FO_PriMonth.substring(3, 4))
					.toString());
			SV_FO.setBackgroundColor(0xfffee2e3);

		}
	}

	// 預設定頁面資訊
	private void settingUpData(boolean refresh) {
		// A refresh drops the cached quote so the bid/ask view is cleared, not shown stale.
		if (refresh)
			stk = null;
		OrderBestBidAskView bidAskView = (OrderBestBidAskView) SubFOView.findViewById(R.id.order_best_bid_ask_layout);
		// With no new quote and nothing currently shown, there is nothing to redraw.
		if (stk == null && bidAskView.getAdapter().getSTKItem() == null) {
			return;
		}
		if (stk != null) {
			bidAskView.getAdapter().setSTKItem(stk[0]);
		} else
			bidAskView.getAdapter().setSTKItem(null);

		if (refresh) {
			// Bid/ask ratio display is turned off on refresh until new quote data arrives.
			bidAskView.setBidAskRationEnable(false);
		}
		 bidAskView.getAdapter().notifyDataSetChanged();
	}

	private ArrayAdapter<String> setupAdapter(String[] list) {
		ArrayAdapter<String> adapter;
		if (checkPad()) {
			adapter = new ArrayAdapter<String>(activity,R.layout.spinner_textview_pad, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			adapter = new ArrayAdapter<String>(activity,R.layout.spinner_textview, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
		}
		return adapter;
	}

	private ArrayAdapter<Object> setupAdapter_Object(Object[] list) {
		ArrayAdapter<Object> adapter;
		if (checkPad()) {
			adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview_pad, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
		}
		return adapter;
	}

	private ArrayAdapter<Object> setupAdapter_Object_strategy(Object[] list) {
		ArrayAdapter<Object> adapter;
		if (checkPad()) {
			adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview_pad, list);
			adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
		} else {
			// Short-future accounts on phones use a smaller spinner text layout for strategy
			// lists. Pads always use the pad layouts.
			if (accInfo.isFuture_Short()) {
				adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview_small, list);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			} else {
				adapter = new ArrayAdapter<Object>(activity,R.layout.spinner_textview, list);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			}

		}
		return adapter;
	}

	private void setupSpinner() {
		FO_PRODUCTS = (Spinner) SubFOView.findViewById(R.id.Spinner_TRADE);
		ArrayAdapter<String> adapter = setupAdapter(fo_products);
		FO_PRODUCTS.setAdapter(adapter);

		FO_SELECT = (Spinner) SubFOView.findViewById(R.id.Spinner_SELECT);

		// The first three order kinds allow ROD, IOC and FOK. Later kinds offer only IOC and FOK.
		if (FO_ORDERKIND.getSelectedItemPosition() <= 2) {
			adapter = setupAdapter(fo_select);

		} else {
			adapter = setupAdapter(fo_select2);
		}

		FO_SELECT.setAdapter(adapter);

		FO_KIND = (Spinner) SubFOView.findViewById(R.id.Spinner_KIND);
		adapter = setupAdapter(fo_kind);
		FO_KIND.setAdapter(adapter);
		FO_PRODUCTS.setOnItemSelectedListener(listenr_products);
		FO_SELECT.setOnItemSelectedListener(listenr_select);
		FO_SETUP.setOnClickListener(listenr_setup2);

		((Button) SubFOView.findViewById(R.id.But_GetPrice)).setOnClickListener(btn_price);
		((Button) SubFOView.findViewById(R.id.BTN_F_OK)).setOnClickListener(listenr_order);
		((Button) SubFOView.findViewById(R.id.BTN_F_CANCEL)).setOnClickListener(listenr_cancel);
		TV_B_PRICE.setOnClickListener(listenr_click);
		TV_S_PRICE.setOnClickListener(listenr_click);
		TV_N_PRICE.setOnClickListener(listenr_click);
		IV_DEC = (ImageView) SubFOView.findViewById(R.id.IV_DEC);
		IV_IN = (ImageView) SubFOView.findViewById(R.id.IV_IN);
		IV_DEC.setOnClickListener(listen_decrease);
		IV_IN.setOnClickListener(listen_increase);
		SetupORCN();
		if (Target_idCode != null && !Target_idCode.equals("")) {
			// A target code of 10 or more characters with no "/" is treated as an option symbol.
			// Exactly 10 characters is one leg, split 3+5+1+rest. Anything longer must be two
			// comma-separated 10-character-style legs, or the substring calls throw.
			if (Target_idCode.length() >= 10 && Target_idCode.indexOf("/") == -1) {
				if (Target_idCode.length() == 10) {
					String[] Target = { Target_idCode.substring(0, 3), Target_idCode.substring(3, 8),
							Target_idCode.substring(8, 9), Target_idCode.substring(9) };
					// The third character of the 3-character product code picks the product set to
					// check. Types 1, 2, 4 and 5 are looked up under the first two characters plus
					// "O".
					String productType = Target[0].substring(2, 3);
					String stodID, indexID = Target[0];
					if (productType.equals("1") || productType.equals("2") || productType.equals("4")
							|| productType.equals("5")) {
						indexID = Target[0].substring(0, 2) + "O";
					}
					stodID = indexID;
					// TransData is filled only when the product is in the account's set. Otherwise
					// the incoming target is ignored, but Target_idCode is still cleared below.
					if (CheckProductSet(stodID)) {
						TransData.putString("STK", Target_idCode);
						TransData.putStringArray("TARGET", Target);
					}
				} else {
					String[] Target = new String[8];
					String[] string = Target_idCode.split(",");

					Target[0] = string[0].substring(0, 3);
					Target[1] = string[0].substring(3, 8);
					Target[2] = string[0].substring(8, 9);
					Target[3] = string[0].substring(9);
					Target[4] = string[1].substring(0, 3);
					Target[5] = string[1].substring(3, 8);
					Target[6] = string[1].substring(8, 9);
					Target[7] = string[1].substring(9);

					String productType = Target[0].substring(2, 3);
					String stodID, indexID = Target[0];
					if (productType.equals("1") || productType.equals("2") || productType.equals("4")
							|| productType.equals("5")) {
						indexID = Target[0].substring(0, 2) + "O";
					}
					stodID = indexID;
					if (CheckProductSet(stodID)) {
						TransData.putString("STK", Target_idCode);
						TransData.putStringArray("TARGET", Target);
					}
				}

			} else if (Target_idCode.indexOf("/") == -1) {
				String[] Target_array = new String[2];
				// A short code with no "/" is split into product and month. Short-future accounts
				// with a 6-character code use a 3-character month (for example "ABC123" gives
				// "ABC" and "123"). Every other code uses the last 2 characters as the month.
				if (accInfo.isFuture_Short() && Target_idCode.length() == 6) {
					Target_array[0] = Target_idCode.substring(0, Target_idCode.length() - 3);
					Target_array[1] = Target_idCode.substring(Target_idCode.length() - 3);
				} else{
					Target_array[0] = Target_idCode.substring(0, Target_idCode.length() - 2);
					Target_array[1] = Target_idCode.substring(Target_idCode.length() - 2);
				}
				if (CheckProductSet(Target_array[0])) {
					TransData.putString("STK", Target_idCode);
					TransData.putStringArray("TARGET", Target_array);
				}
			} else {

				String[] string = null;
				String[] Target_array = new String[3];
				// For spreads, a code longer than 10 is parsed leg by leg through TradeUtility. A
				// shorter code like "TXF12/03" becomes product "TXF", first month "12" and second
				// month "03".
				if (Target_idCode.indexOf("/") != -1 && Target_idCode.length() > 10) {
					string = Target_idCode.split("/");
					Target_array[0] = tu.ParseFutureMainID(string[0]);
					Target_array[1] = tu.ParseFutureShortID(string[0]);
					Target_array[2] = tu.ParseFutureShortID(string[1]);
				} else {
					Target_array[0] = Target_idCode.substring(0, Target_idCode.indexOf("/") - 2);
					Target_array[1] = Target_idCode.substring(Target_idCode.indexOf("/") - 2, Target_idCode.indexOf("/"));
					Target_array[2] = Target_idCode.substring(Target_idCode.indexOf("/") + 1);
				}

				if (CheckProductSet(Target_array[0])) {
					TransData.putString("STK", Target_idCode);
					TransData.putStringArray("TARGET", Target_array);
				}
			}
			// Cleared so later spinner setups do not re-apply the same incoming target.
			Target_idCode = null;
		}
	}

	private void showSimpleAlertDialog(final String Message) {
		// These helpers may be called from network callbacks, so the UI work is posted to the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(activity, Message).show();
			}
		});
	}
	private void showToast(final String Message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single Toast is reused so quick messages replace each other instead of
				// queueing.
				if (toast == null) {
					toast = Toast.makeText(activity, Message, Toast.LENGTH_SHORT);
				} else {
					toast.setText(Message); // else, just change the text
				}
				toast.show();
			}
		});
	}

	// FODATA 為「名稱=代碼」格式，找到對應名稱時回傳代碼
	private String transfid(String name) {
		if(name != null){
			// Every FODATA entry must contain "=". An entry without one makes indexOf return -1
			// and substring throw. FODATA must also be non-null here.
			for(int i = 0; i <FODATA.length;i++){
				String f = FODATA[i].substring(0,FODATA[i].indexOf("="));
				if(f.equals(name)){
					f = FODATA[i].substring(FODATA[i].indexOf("=")+1 ,FODATA[i].length());
					return f;
				}

			}

		}else{
			// A null name shows the no-data alert and returns null. An unmatched name is returned
			// unchanged.
			showSimpleAlertDialog(ACCInfo.getMessage("FO_NO_DATA"));

		}

		return name;

	}

	public void NoItem_Alert() {
		showSimpleAlertDialog("此商品無期貨價差單可下,請重新確認!");
	}
	
	@Override
	public void callback(TelegramData data) {
		
		TPTelegramData ttd=null;
		TPParse parse=new TPParse();
		ttd = parse.parseTelegram(activity, data);
		// STOP_PROGRESS is queued 1.5 s after every reply, including replies with gateway or server
		// errors, before any of the branches below run.
		handler.sendEmptyMessageDelayed(STOP_PROGRESS,1500);
		if(ttd.gatewayCode==0)
		{
			if(ttd.peterCode==0){

				if(ttd.funcID.toUpperCase(Locale.US).endsWith("RANGE"))
				{
					STKItemArray sia=ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
					fo_f_list = new String[sia.list.size()];
					for (int i = 0; i < sia.list.size(); i++) {
						// Codes longer than 10 characters that contain '/' have every copy of the
						// selected product prefix removed. Other codes have only the first copy
						// removed, so a prefix that also appears later in the code keeps that
						// later part.
						if(sia.list.get(i).code.contains("/") && sia.list.get(i).code.length()>10){
							// The prefix is used as a regular expression, so any regex
							// metacharacters in a product code are treated as pattern syntax, not
							// plain text.
							fo_f_list[i] = sia.list.get(i).code.replaceAll(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()] ,"");
						}
						else{
							fo_f_list[i] = sia.list.get(i).code.replaceFirst(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()] ,"");
						}
					}

					// A pending "TARGET" request takes priority over the default product load. The
					// bundle is cloned so that later changes to TransData do not reach the queued
					// message.
					if(TransData.containsKey("TARGET")){
						Message m = new Message();
						Bundle t=(Bundle)TransData.clone();
						m.setData(t);
						stk_handler.sendMessage(m);
					}else if (isFODEF){
						handler.sendEmptyMessage(FODEF_SETUP);
					}
				}	
				else if(ttd.funcID.startsWith("GETFILE") && accInfo.isFO_POPULAR() && isPOPU){
					isPOPU = false;
					String[] NvalueArray = IOUtility.readString(ttd.data).split("\r\n");
					if(stk!=null && stk[0].marketType.equals("03")){
						POPULAR_FDATA = NvalueArray;
						
						for(int i = 0; i < POPULAR_FDATA.length; i++) {
							// A line without '=' makes tempAry[1] throw. Keys that repeat
							// overwrite earlier entries in POPU_MAP, and entries from earlier
							// loads are never removed.
							String[] tempAry = POPULAR_FDATA[i].split("=");	// tempAry[0] = 編號	tempAry[1] = 商品名
							String key = tempAry[0];
							String value = tempAry[1];
							POPU_MAP.put(key, value);
						}
					}else{
						POPULAR_ODATA = NvalueArray;
						
						for(int i = 0; i < POPULAR_ODATA.length; i++) {
							String[] tempAry = POPULAR_ODATA[i].split("=");	// tempAry[0] = 編號	tempAry[1] = 商品名
							String key = tempAry[0];
							String value = tempAry[1];
							POPU_MAP.put(key, value);
						}
					}
					
					handler.sendEmptyMessage(POPULAR_LIMIT);
				}
				else if(ttd.funcID.toUpperCase(Locale.US).startsWith("GETFILE") && accInfo.getTPProdID().equals("CSC") && stk!=null && stk[0].marketType.equals("03")){
					FODATA = IOUtility.readString(ttd.data).split("\r\n");
				}
				else if(ttd.funcID.toUpperCase(Locale.US).endsWith("FILE"))
				{
					String[] NvalueArray = IOUtility.readString(ttd.data).split("\r\n");
					fo_o_list = new String[NvalueArray.length];
					String[] stk_price_code,nvalueList;
					BigDecimal[] stk_price;
					StringBuffer sb;
					
					for(int i=0;i<NvalueArray.length;i++)
					{
						// Each line reads "name=decimals,count,code1,code2,...". A line with no
						// '=' throws ArrayIndexOutOfBoundsException here, as does a count larger
						// than the number of codes that follow.
						nvalueList = NvalueArray[i].split("=");
						fo_o_list[i]=nvalueList[0];
						stk_price_code=nvalueList[1].split(",");

						// Field 1 of the value is the entry count, so both arrays are sized to
						// hold exactly that many strike codes, which start at field 2.
						stk_price = new BigDecimal[Integer.parseInt(stk_price_code[1])];
						stk_price_code = new String[Integer.parseInt(stk_price_code[1])];
						//value的格式為BigDecimal,但是server直接送來的沒有.值，所以必須加上去
						if(nvalueList[1].split(",")[0].equals("0")){
							for(int j = 0; j < stk_price.length; j++) {
								stk_price_code[j] = new String(nvalueList[1].split(",")[j + 2]);
								stk_price[j] = new BigDecimal(nvalueList[1].split(",")[j + 2]);
							}
						}else{
							for(int j = 0; j < stk_price.length; j++) {
								stk_price_code[j] = new String(nvalueList[1].split(",")[j + 2]);
								sb = new StringBuffer(nvalueList[1].split(",")[j + 2]);
								// Field 0 gives the number of implied decimal places, so a point
								// is inserted that many digits from the right. For example, with
								// field 0 = 2, "12345" becomes "123.45".
								sb.insert(sb.length() - Integer.parseInt(nvalueList[1].split(",")[0]), ".");
								stk_price[j] = new BigDecimal(sb.toString());
							}
						}
						fo_o_price.put(fo_o_list[i], stk_price);
						fo_o_price_code.put(fo_o_list[i], stk_price_code);
					}

					
					if(TransData.containsKey("TARGET")){
						Message m = new Message();
						Bundle t=(Bundle)TransData.clone();
						m.setData(t);
						stk_handler.sendMessage(m);
					}else if (isFODEF){
						handler.sendEmptyMessage(FODEF_SETUP);
					}
					
				}
				else if (ttd.funcID.toUpperCase(Locale.US).endsWith("GETSTK"))
				{
					STKItemArray sia = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
					// An empty or null result and an item that carries an error are handled
					// differently. Only the error case sends CLEAR_ORDER_PUSH; the "not found" case only
					// shows an alert.
					if(sia!=null && sia.list.size()>0){
						if(sia.list.get(0).error==null){
							stk = sia.list.toArray(new STKItem[sia.list.size()]);

							handler.sendEmptyMessage(CALLBACK);
							cancelflag = true;
						}
						else{
							showSimpleAlertDialog(sia.list.get(0).error);
							handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
						}
					}
					else{
						showSimpleAlertDialog("查無此商品!");
					}
				}
				else if (ttd.funcID.toUpperCase(Locale.US).endsWith("W1011"))
				{
					// The confirm flag is cleared before the result is shown. A server message
					// takes priority over HTML content, and the default done text is shown only
					// when neither is present. The screen is reset in every case.
					isComfirm = false;
					AccountsObject tp = (AccountsObject)ttd.tp;
					if(tp.getMSG() != null ){
						showSimpleAlertDialog(tp.getMSG());
						resetScreen();
					}else if (!TextUtils.isEmpty(tp.getHTML())) {
						handler.sendMessage(handler.obtainMessage(SHOW_HTML_DIALOG, tp.getHTML()));
					    resetScreen();
					} 
					else{
						showSimpleAlertDialog(ACCInfo.getMessage("FO_DONE"));
						resetScreen();}
				}
				// cancelflag is set back to true after any reply with a zero server code,
				// whichever funcID branch ran.
				cancelflag = true;
			}
			else{
				showSimpleAlertDialog(ttd.message);
			}
		}
		else{
			showSimpleAlertDialog(ttd.message);
		}
	}

	@Override
	public void callbackTimeout() {
		stopProgressDialog();
		showSimpleAlertDialog("伺服器回應逾時,請重新確認您設定的股票。");
		
	}

	public View createLayoutShowPW() {

		View view = localInflater.inflate(R.layout.et_show_mp_eye, null);
		ImageView show_pw = (ImageView) view.findViewById(R.id.imv_show_mp);
		final EditText pw = (EditText) view.findViewById(R.id.et_show_mp);
		show_pw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
				// The caret position is saved before the input type changes and restored
				// afterwards, because setting the input type moves the cursor. Returning true
				// consumes the touch, so the eye icon gets no click events.
				int start=pw.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
					pw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
				pw.setSelection(start);
                return true;

            }
        });
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();
		TPLib = TPLibAdapter.getInstance(activity);
        tu = TradeUtility.getInstance();
		String limit = ACCInfo.getMessage("LIMIT_PRICE");
		String market =ACCInfo.getMessage("MARKET_PRICE") ;
		
		fo_price_PLUS=new String[]{limit,market,ACCInfo.getMessage("RANGE_MARKET")};
		fo_price_COLD=new String[]{limit};
		fo_price=new String[]{limit,market};
		// The trade theme is applied only when more than one display mode exists. Otherwise the
		// activity's own inflater is used.
		if(CommonInfo.showMultiMode.length>1){
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.DratetoClassicTradeTheme);
            localInflater = LayoutInflater.from(activity).cloneInContext(contextThemeWrapper);
        }else{
            localInflater = LayoutInflater.from(activity);
        }
		
		// Strategy data is cleared and then loaded again from the local files on every create.
		// Each file is applied only if it loads.
		StrategyInfo.clear();
        byte[] result=IOUtility.loadFile(activity, "strategy_classic.txt");
        if(result!=null)
            TPUtil.setupStrategy(IOUtility.readString(result).split("\r\n"),StrategyInfo.getInstance());

        result=IOUtility.loadFile(activity, "strat_detail_classic.txt");
        if(result!=null)
            TPUtil.setupStrategyDetail(IOUtility.readString(result).split("\r\n"),StrategyInfo.getInstance());
		
		// Any earlier registration of this fragment as an observer is removed, so it is not
		// registered twice.
		if(NetworkManager.getInstance().hasObserver(this)){
			NetworkManager.getInstance().removeObserver(this);
		}
		
		if (getArguments() != null) {
			data = getArguments().getStringArray("FODATA");
			EventTypeName = getArguments().getString("EventTypeName");
			// The ACCOUNTS flag is read only when FODATA was supplied, and otherwise stays false.
			if(data != null)
				isAccounts = getArguments().getBoolean("ACCOUNTS", false);
	    }
		
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActionBarCompat().hide();
		ShowBottomMenu(false);
		// Account index 1 must exist before the order screen is built. Without it the fragment
		// pops itself and returns a null view.
		if(group.getUserAccount(1) != null){
			if(checkPad()){
				FOView = localInflater.inflate(R.layout.pad_order_fo,
						container, false);
			}else{
				FOView = localInflater.inflate(R.layout.order_fo,
						container, false);
			}
			
				((TextView)FOView.findViewById(R.id.order_Title)).setText("期　權　下　單");	
				
				((TextView)FOView.findViewById(R.id.order_Title)).setVisibility(View.VISIBLE);			
			
			SV_FO = (ScrollView)FOView.findViewById(R.id.ScrollView_FO);
			
			
			
			if(checkPad()){
				FView = localInflater.inflate(R.layout.pad_order_f_cell2, container, false);
			}else{
				FView = localInflater.inflate(R.layout.order_f_cell2, container, false);
			}

			if(checkPad()){
				OView = localInflater.inflate(R.layout.pad_order_o_cell2, container, false);
			}else{
				OView = localInflater.inflate(R.layout.order_o_cell2, container, false);
			}
			
			// The futures cell is the first sub-view. The price labels below are bound to this
			// futures cell only.
			SubFOView = FView;


			TV_B_PRICE=(TextView)SubFOView.findViewById(R.id.TV_FB_PRICE);
			TV_S_PRICE=(TextView)SubFOView.findViewById(R.id.TV_FS_PRICE);
			TV_N_PRICE=(TextView)SubFOView.findViewById(R.id.TV_FN_PRICE);
			TV_EXCHANGE=(TextView)SubFOView.findViewById(R.id.TV_EXCHANGE);
			
			exchange_parent = (ViewGroup) TV_EXCHANGE.getParent();
			exchange_parent.setVisibility(View.GONE);
						
			
			
			if (accInfo.getTPProdID().equals("GCSC"))
				isFODEF = true;
			
			// The order box is used only when the account enables it and the
			// FORCE_DISABLE_ORDERBOX property is not set to "Y".
			if(accInfo.getORDER_SETUP_FLAG() && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")){
				isOSS = true;
				oss = new OrderBoxV2(activity, accInfo.getTPProdID());
			}

							
			showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
			setCommonData();
		}else{
			showSimpleAlertDialog(ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
			getFragmentManager().popBackStack();
		}
		return FOView;
	}
	
	@Override
	public void onItemClick(View v, int position, OrderBidAskAdapter.BestFiveItem data, BidAskAdapter.Type type) {
		if(type == BidAskAdapter.Type.Bid){
			doOrderBid(v);
		}else if(type == BidAskAdapter.Type.Ask){
			doOrderAsk(v);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
				activity.onBackPressed();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void pushAlarm(String ip, String version, byte[] data) {
		
		ArrayList<STKItem> al=ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list;
		STKItem[] tmp=al.toArray(new STKItem[al.size()]);
		// Push updates are applied only when the pushed code matches the current item. tmp[0]
		// throws if the push list is empty; no update is applied while no item is loaded.
		STKItem[] cur = stk;
		if(tmp!= null && cur != null &&(tmp[0].code.equals(cur[0].code))){	
			STKItemUtility.updateItem(cur[0], tmp[0]);			
			handler.sendEmptyMessage(PUSH);
			
		}
	}
	
	public void setData(Object obj){
		data=(String[])obj;
	}

	public void showProgressDialog(String msg) {
		// Any dialog already showing is dismissed first, so only one progress dialog is referenced
		// at a time.
		stopProgressDialog();
		pd = new ProgressDialog(activity);
		pd.setMessage(msg);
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

    /**
     * 設定委託內容
     */
    private void checkOrder() {
        // Nothing happens until the strategy view exists, since every step below reads its radio
        // buttons and spinners.
        if (strategyView != null) {
            Message m = new Message();
            Bundle bundle = new Bundle();
            StringBuffer sb = new StringBuffer();
            // The selected position indexes fo_data, so the order kind spinner must list the same
            // four entries in the same order.
            int selitem = FO_ORDERKIND.getSelectedItemPosition();
            if (fo_data[selitem].equals("期貨單式")) {
                if (((RadioButton) strategyView.findViewById(R.id.RB_B1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The background follows the buy or sell choice; when neither is checked the
                    // neutral colour is used.
                    SV_FO.setBackgroundColor(0xFFFEE2E3);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A sell on a PLS account uses a different background from other accounts; a
                    // buy stays on the red background in this branch.
                    if (accInfo.getTPProdID().equals("PLS")) {
                        SV_FO.setBackgroundColor(0xFF6AD2FF);
                    } else {
                        SV_FO.setBackgroundColor(0xFFE3FFD2);
                    }
                } else {
                    SV_FO.setBackgroundColor(0xFFF2F1D7);
                }

                Spinner Date = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
                SetSelItem(Date.getSelectedItemPosition(), 0);

                String key = Date.getSelectedItem().toString();
                String date = f_date1_code.get(key);
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setText(Date.getSelectedItem().toString());
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setHint(date);

                // The symbol is the product code followed by the month code; if the selected label
                // has no entry in f_date1_code the text "null" is appended.
                bundle.putString("STK", sb.append(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()])
                        .append(date).toString());

                // putString has just stored a non-null string, so this check always passes and the
                // message is always sent.
                if (bundle.get("STK") != null) {
                    m.setData(bundle);
                    stk_handler.sendMessage(m);
                }
            } else if (fo_data[selitem].equals("期貨價差")) {
                if (((RadioButton) strategyView.findViewById(R.id.RB_B1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // In the spread order the colours are swapped against the single future order:
                    // a buy takes the green or PLS background and a sell takes the red one.
                    if (accInfo.getTPProdID().equals("PLS")) {
                        SV_FO.setBackgroundColor(0xFF6AD2FF);
                    } else {
                        SV_FO.setBackgroundColor(0xFFE3FFD2);
                    }

                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SV_FO.setBackgroundColor(0xFFFEE2E3);
                } else {
                    SV_FO.setBackgroundColor(0xFFF2F1D7);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_B2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Returns before any spinner position is recorded when the first month has no
                // selection, since the lookups below need a key.
                if (((Spinner) strategyView.findViewById(R.id.Spinner_M1)).getSelectedItem() == null) {
                    return;
                }

                Spinner Month = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
                Spinner Month2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
                SetSelItem(Month.getSelectedItemPosition(), Month2.getSelectedItemPosition());
                String key = Month.getSelectedItem().toString();
                String MonthCode = f_date1_code.get(key);
                ArrayList<String> c = f_date2_code.get(key);
                // The second leg's code comes from the list stored under the first month's key,
                // indexed by the second spinner's position, so the two lists must stay aligned.
                String Month2Code = c.get(Month2.getSelectedItemPosition());

                ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setText(Month.getSelectedItem().toString());
                ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setHint(MonthCode);
                ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setText(Month2.getSelectedItem().toString());
                ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setHint(Month2Code);

                sb.append(fo_products_code[FO_PRODUCTS.getSelectedItemPosition()]);
                // A month code of exactly three characters on either leg makes the second leg
                // repeat the product code, e.g. product "TX" with "201" and "202" gives
                // "TX201/TX202"; otherwise the legs are joined bare, giving "TX201812/201901".
                if (MonthCode.length() != 3 && Month2Code.length() != 3) {
                    sb.append(MonthCode + "/" + Month2Code);
                } else {
                    sb.append(MonthCode + "/"
                            + fo_products_code[FO_PRODUCTS.getSelectedItemPosition()] + Month2Code);
                }
                bundle.putString("STK", sb.toString());
                if (bundle.get("STK") != null) {
                    m.setData(bundle);
                    stk_handler.sendMessage(m);
                }
            } else if (fo_data[selitem].equals("選擇權單式")) {
                if (((RadioButton) strategyView.findViewById(R.id.RB_B1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SV_FO.setBackgroundColor(0xFFFEE2E3);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (accInfo.getTPProdID().equals("PLS")) {
                        SV_FO.setBackgroundColor(0xFF6AD2FF);
                    } else {
                        SV_FO.setBackgroundColor(0xFFE3FFD2);
                    }
                } else {
                    SV_FO.setBackgroundColor(0xFFF2F1D7);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_C1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Call", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("C");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_P1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Put", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("P");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                Spinner Date = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
                int pos = Date.getSelectedItemPosition();
                // When the product list carries any entry containing "W", the selected month
                // position is shifted down by one, but never below zero, before it is passed to
                // SetSelItem.
                if (accInfo.isFO_POPULAR() && fo_o_list != null) {
                    boolean isWeekly = false;
                    for (int i = 0; i < fo_o_list.length; i++) {
                        if (fo_o_list[i].contains("W")) {
                            isWeekly = true;
                        }
                    }
                    // 清單中有含 W 的項目時，pos 要減 1
                    if (isWeekly && pos > 0) {
                        pos--;
                    }
                }
                SetSelItem(pos, 0);
                String key = Date.getSelectedItem().toString();
                // toString never yields null, so this check always passes; the slashes are removed
                // so the key matches the keys of fo_o_price and fo_o_price_code.
                if (key != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setText(key);
                    // The slash-stripped form is what the price maps and the option symbol use,
                    // while the display text keeps the slashes.
                    key = key.replace("/", "");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setHint(key);
                }

                Spinner P1 = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
                int posp = P1.getSelectedItemPosition();
                // -1 means no strike is selected; the display is then left unchanged, but the
                // symbol below still indexes with it.
                if (posp != -1) {
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setText(fo_o_price.get(key)[posp]
                            .toString());
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setHint(fo_o_price_code.get(key)[posp]);
                }
                String proudct = fo_products_code[FO_PRODUCTS.getSelectedItemPosition()];

                // The option symbol is built from the slash-stripped date key: characters 4 to 6
                // pick the code from getOptionDate together with the Call choice, and character 3
                // is appended last, so key must hold at least six characters.
                bundle.putString(
                        "STK",
                        sb.append(tu.ReplaceOption(proudct, key))
                                .append(fo_o_price_code.get(key)[posp])
                                .append(TradeUtility.getOptionDate(key.substring(4, 6),
                                        (((RadioButton) strategyView.findViewById(R.id.RB_C1)).isChecked())))
                                .append(key.substring(3, 4)).toString());
                if (bundle.get("STK") != null) {
                    m.setData(bundle);
                    stk_handler.sendMessage(m);
                }
            } else if (fo_data[selitem].equals("選擇權複式")) {
                if (((RadioButton) strategyView.findViewById(R.id.RB_B1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SV_FO.setBackgroundColor(0xFFFEE2E3);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (accInfo.getTPProdID().equals("PLS")) {
                        SV_FO.setBackgroundColor(0xFF6AD2FF);
                    } else {
                        SV_FO.setBackgroundColor(0xFFE3FFD2);
                    }

                } else {
                    SV_FO.setBackgroundColor(0xFFF2F1D7);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_B2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("買", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_S2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setText("賣", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                    ((TextView) SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_C1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Call", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("C");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_P1)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setText("Put", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).setHint("P");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (((RadioButton) strategyView.findViewById(R.id.RB_C2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).setText("Call", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).setHint("C");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).getEditableText().setSpan(
                            new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (((RadioButton) strategyView.findViewById(R.id.RB_P2)).isChecked()) {
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).setText("Put", BufferType.EDITABLE);
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).setHint("P");
                    ((TextView) SubFOView.findViewById(R.id.TV_CP2)).getEditableText().setSpan(
                            new ForegroundColorSpan(0xFF00AA00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                Spinner Date = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
                Spinner Date2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
                int pos1 = Date.getSelectedItemPosition();
                int pos2 = Date2.getSelectedItemPosition();
                // The same shift as the single option order, applied to both legs; here SetSelItem
                // runs only inside this branch, so without the popular flag no selection is
                // recorded for the combined order.
                if (accInfo.isFO_POPULAR() && fo_o_list != null) {
                    boolean isWeekly = false;
                    for (int i = 0; i < fo_o_list.length; i++) {
                        if (fo_o_list[i].contains("W")) {
                            isWeekly = true;
                        }
                    }
                    if (isWeekly) {
                        if (pos1 > 0) {
                            pos1--;
                        }
                        if (pos2 > 0) {
                            pos2--;
                        }
                    }
                    SetSelItem(pos1, pos2);
                }
                String key1 = Date.getSelectedItem().toString();
                if (key1 != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setText(key1);
                    key1 = key1.replace("/", "");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).setHint(key1);
                }

                String key2 = Date2.getSelectedItem().toString();
                if (key2 != null) {
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setText(key2);
                    key2 = key2.replace("/", "");
                    ((TextView) SubFOView.findViewById(R.id.TV_DATE2)).setHint(key2);

                }

                Spinner P1 = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
                int posp = P1.getSelectedItemPosition();
                if (posp != -1) {
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setText(fo_o_price.get(key1)[posp]
                            .toString());
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).setHint(fo_o_price_code.get(key1)[posp]);
                }
                // The second strike spinner is read into the same variable, so from here posp
                // refers to the second leg.
                P1 = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
                posp = P1.getSelectedItemPosition();
                if (posp != -1) {
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).setText(fo_o_price.get(key2)[posp]
                            .toString());
                    ((TextView) SubFOView.findViewById(R.id.TV_MONEY2)).setHint(fo_o_price_code.get(key2)[posp]);
                }

                // The combined option order asks the handler for POPULAR_LIST_O while POPULAR_ODATA has
                // not been loaded and POPULAR_LIMIT once it has; it sends no symbol message itself.
                if (accInfo.isFO_POPULAR()) {
                    if (POPULAR_ODATA == null) {
                        handler.sendEmptyMessage(POPULAR_LIST_O);
                    } else {
                        handler.sendEmptyMessage(POPULAR_LIMIT);
                    }
                }
            }
        }
    }

    @Override
    public void pushMessage(String key, String value) {
    }

    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        private int OPTION = 0;
        private String[] OptionName;
        private String[] SelectOption;
        private String[] SelectOptionCode;
        private LinkedHashMap<String, BigDecimal[]> OptionPrice;
        private LinkedHashMap<String, String[]> OptionPriceCode;
        private int straIndex = 0;
        private int kindIndex = 0;
        private ExpandableListView eView;
        private String[][] OptionCell;
        private String[][] OptionCodeCell;

        public MyExpandableListAdapter(ExpandableListView ev, int kind, Spinner spinStrategy,
                                       Collection<Object> Date, Collection<Object> PriceDate, Collection<Object> SelectDate) {
            //取得Option的資料內容
            eView = ev;
            this.kindIndex = kind;

            //取得取得契約商品展開後的listview的資料筒為array
            OptionCell = (String[][]) Date.toArray()[0];
            OptionCodeCell = (String[][]) Date.toArray()[1];

            //依交易種類取得OptionName群類資料筒內容
            if (PriceDate.isEmpty()) {

                // With no price data there are only two groups, and OPTION stays 0. Clicking a
                // month then never reads OptionPrice, which is null in this branch.
                OptionName = new String[]{"買賣選擇:", "履約月份:"};
                SelectOption = new String[]{"--", "--"};
                SelectOptionCode = new String[]{"", ""};
            }
            else {
                //取得傳入的價格資料
                OptionPrice = (LinkedHashMap<String, BigDecimal[]>) PriceDate.toArray()[0];
                OptionPriceCode = (LinkedHashMap<String, String[]>) PriceDate.toArray()[1];

                switch (kind) {
                    case 2:	//單式交易
                        OPTION = 1;
                        OptionName = new String[]{"買賣選擇:", "履約月份:", "履約價格:", "買賣權:"};
                        // The month group starts pre-selected with its first entry, but its strike
                        // group stays "--" until a month is clicked. The strike list in
                        // OptionCell[2] is only filled from OptionPrice by the click handler.
                        SelectOption = new String[]{"--", OptionCell[1][0], "--", "--"};
                        SelectOptionCode = new String[]{"", OptionCodeCell[1][0], "", ""};
                        break;
                    default:	//複式交易
                        OPTION = 2;
                        OptionName = new String[]{"買賣選擇:", "履約月份1:", "履約價格1:", "履約月份2:", "履約價格2:", "買賣權:"};
                        SelectOption = new String[]{"--", OptionCell[1][0], "--", OptionCell[3][0], "--", "--"};
                        // Both month codes start from OptionCodeCell[1][0], while the month 2
                        // label comes from OptionCell[3][0]. The label and the code for month 2
                        // are therefore taken from different groups.
                        SelectOptionCode = new String[]{"", OptionCodeCell[1][0], "", OptionCodeCell[1][0], "", ""};
                        break;
                }
            }

            //當設定有值時，展開則為設定前的設定內容
            if (!SelectDate.isEmpty()) {
                Iterator<Object> it = SelectDate.iterator();
                SelectOption = (String[]) it.next();
                SelectOptionCode = (String[]) it.next();
            }
        }

        public String[] getSelectDatas() {
            return SelectOption;
        }

        public String[] getSelectCodeDatas() {
            return SelectOptionCode;
        }

        public String getStrategyName() {

            String strTitle = "";
            // A suffix is produced only for kind 3. It uses the OLST entry whose key is straIndex
            // as a string, so a straIndex outside 0..5 gives "".
            if (kindIndex == 3) {
                switch (straIndex) {

                    case 0:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("0").toString();
                        break;

                    case 1:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("1").toString();
                        break;

                    case 2:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("2").toString();
                        break;

                    case 3:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("3").toString();
                        break;

                    case 4:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("4").toString();
                        break;

                    case 5:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("5").toString();
                        break;
                }
            }

            return strTitle;
        }

        public boolean checkSelectDatas() {

            boolean isSuccess = true;

            // Every group must have a non-empty code. A value of "" marks a group that is
            // unselected or was reset.
            for (int i = 0; i < SelectOptionCode.length; i++) {
                if (SelectOptionCode[i].equals("")) {
                    isSuccess = false;
                    break;
                }
            }

            return isSuccess;
        }

        /**
         * 組合單規則檢查
         */
        public String[] checkRulesDatas() {
            String[] strReturn = new String[]{"", ""};
            // Returns {error message, flag}. A later check overwrites an earlier message, so only
            // the last failed rule is reported. Strike and month codes are parsed as int, so a
            // non-numeric code throws NumberFormatException.
            if (kindIndex == 3 && straIndex == 1) { //價差交易
                if (!SelectOptionCode[1].equals(SelectOptionCode[3])) {
                    strReturn[0] = "價差交易 - 需要相同的履約月份!";
                }
                if (Integer.parseInt(SelectOptionCode[2]) == Integer.parseInt(SelectOptionCode[4])) {
                    strReturn[0] = "價差交易 - 履約價不可相同!";
                }
                else if (SelectOptionCode[5].startsWith("C")) {
                    if (Integer.parseInt(SelectOptionCode[2]) <= Integer.parseInt(SelectOptionCode[4])) {
                        strReturn[1] = "P";
                    }
                }
                else {
                    if (Integer.parseInt(SelectOptionCode[2]) >= Integer.parseInt(SelectOptionCode[4])) {
                        strReturn[1] = "P";
                    }
                }
            }
            else if (kindIndex == 3 && straIndex == 2) { //跨月價差
                if (!SelectOptionCode[2].equals(SelectOptionCode[4])) {
                    strReturn[0] = "跨月價差 - 需要相同的履約價!";
                }
                if (Integer.parseInt(SelectOptionCode[1]) == Integer.parseInt(SelectOptionCode[3])) {
                    strReturn[0] = "跨月價差 - 履約月份不可相同!";
                }
                else if (Integer.parseInt(SelectOptionCode[1]) >= Integer.parseInt(SelectOptionCode[3])) {
                    strReturn[1] = "M";
                }
            }
            else if (kindIndex == 3 && straIndex == 3) { //跨式組合
                if (!SelectOptionCode[1].equals(SelectOptionCode[3])) {
                    strReturn[0] = "跨式組合 - 需要相同的履約月份!";
                }
                if (!SelectOptionCode[2].equals(SelectOptionCode[4])) {
                    strReturn[0] = "跨式組合 - 需要相同的履約價!";
                }
            }
            else if (kindIndex == 3 && straIndex == 4) {  //勒式組合
                if (!SelectOptionCode[1].equals(SelectOptionCode[3])) {
                    strReturn[0] = "勒式組合 - 需要相同的履約月份!";
                }
            }
            else if (kindIndex == 3 && straIndex == 5) {  //轉換/逆轉組合(Conversions and Reversals)
                if (!SelectOptionCode[1].equals(SelectOptionCode[3])) {
                    strReturn[0] = "轉換/逆轉組合 - 需要相同的履約月份!";
                }
                if (!SelectOptionCode[2].equals(SelectOptionCode[4])) {
                    strReturn[0] = "轉換/逆轉組合 - 需要相同的履約價!";
                }
            }

            return strReturn;
        }

        //依index位置回傳child的資料
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            //回傳契約的內容值
            return OptionCell[groupPosition][childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        //依index位置取得child的view
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            final TextView textView = getGenericView();

            //產生內部的內容資料
            StringBuffer str = new StringBuffer(getChild(groupPosition, childPosition).toString());
            textView.setText(str, TextView.BufferType.EDITABLE);

            //字串中沒有"/"時，依據string的值整段分色；有"/"時左右兩邊分別分色
            if (str.indexOf("/") == -1) {
                if (str.indexOf("買") != -1 || str.indexOf("Call") != -1) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else if (str.indexOf("賣") != -1 || str.indexOf("Put") != -1) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.GREEN), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            else {
                int iDot = str.toString().indexOf("/");
                //兩邊均要分色
                //一、左邊
                if (str.indexOf("買") == 0 || str.indexOf("Call") == 0) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, iDot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (str.indexOf("賣") == 0 || str.indexOf("Put") == 0) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.GREEN), 0, iDot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //二、右邊
                if (str.indexOf("買", iDot) > iDot || str.indexOf("Call", iDot) > iDot) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), iDot + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (str.indexOf("賣", iDot) > iDot || str.indexOf("Put", iDot) > iDot) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.GREEN), iDot + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            //設定點擊對應group的值後的影號內容，與group的動作
            textView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isExist = false;
                            switch (groupPosition) {
                                case 0:
                                    //買賣選擇
                                    SelectOption[0] = ((TextView) v).getText().toString();
                                    SelectOptionCode[0] = OptionCodeCell[groupPosition][childPosition];
                                    break;
                                case 1:
                                    //履約月份
                                    SelectOption[1] = ((TextView) v).getText().toString();
                                    SelectOptionCode[1] = OptionCodeCell[groupPosition][childPosition];

                                    //判斷開啟OptionPrice的值
                                    if (OPTION == 1 || OPTION == 2) {
                                        //判斷當前的Option是否有資料
                                        if (OptionPrice.containsKey(SelectOptionCode[1])) {
                                            //取得option Price, 並塞入履約價格後塞入OptionCell Array中
                                            BigDecimal[] arrTmp = OptionPrice.get(SelectOptionCode[1]);
                                            // The strike list in the next group is replaced in
                                            // place with the prices for the chosen month.
                                            // getChildrenCount and getChild read these arrays
                                            // directly, so the next expand shows the new month's
                                            // strikes.
                                            OptionCell[groupPosition + 1] = new String[arrTmp.length];
                                            for (int i = 0; i < arrTmp.length; i++) {
                                                OptionCell[groupPosition + 1][i] = arrTmp[i].toString();
                                            }
                                            //設定option Price Code內容
                                            OptionCodeCell[groupPosition + 1] = OptionPriceCode.get(SelectOptionCode[1]);

                                            if (OPTION == 2) {
                                                //選擇月份1自動帶入月份2
                                                if (straIndex == 1 || straIndex == 3 || straIndex == 4 || straIndex == 5) {
                                                    //月份2
                                                    SelectOption[3] = ((TextView) v).getText().toString();
                                                    SelectOptionCode[3] = OptionCodeCell[groupPosition][childPosition];
                                                    //判斷當前的月份是否有資料
                                                    if (OptionPrice.containsKey(SelectOptionCode[3])) {
                                                        //取得option Price, 並塞入履約價格後塞入OptionCell Array中
                                                        arrTmp = OptionPrice.get(SelectOptionCode[3]);
                                                        // Group 4 is the second strike-price list. It is
                                                        // rebuilt from the auto-copied month 2 so that its
                                                        // prices match the month shown in group 3.
                                                        OptionCell[4] = new String[arrTmp.length];
                                                        for (int i = 0; i < arrTmp.length; i++) {
                                                            OptionCell[4][i] = arrTmp[i].toString();
                                                        }
                                                        OptionCodeCell[4] = OptionPriceCode.get(SelectOptionCode[3]);
                                                    }
                                                }
                                            }
                                            // A strike picked earlier is kept only if its code
                                            // still exists in the new month's code list. Otherwise
                                            // it resets to "--" and "" so that checkSelectDatas
                                            // fails until a new strike is picked.
                                            if (!SelectOptionCode[groupPosition+1].equals("")) {
                                                for (int i=0;i<OptionCodeCell[groupPosition+1].length;i++) {
                                                    if (OptionCodeCell[groupPosition+1][i].equals(SelectOptionCode[groupPosition+1])) {
                                                        isExist = true;
                                                        break;
                                                    }
                                                }
                                                if (!isExist) {
                                                    SelectOption[groupPosition+1] = "--";
                                                    SelectOptionCode[groupPosition+1] = "";
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    //履約價格1
                                    SelectOption[2] = ((TextView) v).getText().toString();
                                    SelectOptionCode[2] = OptionCodeCell[groupPosition][childPosition];
                                    //展開2組履約價格，選式後自動帶入
                                    if (OPTION == 2 && (straIndex == 3 || straIndex == 5)) {
                                        SelectOption[4] = ((TextView) v).getText().toString();
                                        SelectOptionCode[4] = OptionCodeCell[groupPosition][childPosition];
                                    }
                                    break;

                                case 3:
                                    // 履約月份2
                                    SelectOption[3] = ((TextView) v).getText().toString();
                                    SelectOptionCode[3] = OptionCodeCell[groupPosition][childPosition];

                                    //判斷開啟OptionPrice的值
                                    if (OPTION == 2) {
                                        //判斷當前的Option是否有資料
                                        if (OptionPrice.containsKey(SelectOptionCode[3])) {
                                            //取得option Price, 並塞入履約價格後塞入OptionCell Array中
                                            BigDecimal[] arrTmp = OptionPrice.get(SelectOptionCode[3]);
                                            OptionCell[groupPosition + 1] = new String[arrTmp.length];
                                            for (int i = 0; i < arrTmp.length; i++) {
                                                OptionCell[groupPosition + 1][i] = arrTmp[i].toString();
                                            }
                                            //設定option Price Code內容
                                            OptionCodeCell[groupPosition + 1] = OptionPriceCode.get(SelectOptionCode[3]);

                                            //選擇月份2自動帶入月份1
                                            if (straIndex == 1 || straIndex == 3 || straIndex == 4 || straIndex == 5) {
                                                SelectOption[1] = ((TextView) v).getText().toString();
                                                SelectOptionCode[1] = OptionCodeCell[groupPosition][childPosition];
                                                if (OptionPrice.containsKey(SelectOptionCode[1])) {
                                                    arrTmp = OptionPrice.get(SelectOptionCode[1]);
                                                    OptionCell[2] = new String[arrTmp.length];
                                                    for (int i = 0; i < arrTmp.length; i++) {
                                                        OptionCell[2][i] = arrTmp[i].toString();
                                                    }
                                                    OptionCodeCell[2] = OptionPriceCode.get(SelectOptionCode[1]);
                                                }
                                            }
                                        }
                                        // This check runs even when the month has no price entry,
                                        // in which case it compares against the strike list that
                                        // is already there.
                                        if (!SelectOptionCode[groupPosition+1].equals("")) {
                                            for (int i=0;i<OptionCodeCell[groupPosition+1].length;i++) {
                                                if (OptionCodeCell[groupPosition+1][i].equals(SelectOptionCode[groupPosition+1])) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                            if (!isExist) {
                                                SelectOption[groupPosition+1] = "--";
                                                SelectOptionCode[groupPosition+1] = "";
                                            }
                                        }
                                    }
                                    break;

                                case 4:
                                    // 履約價格2
                                    SelectOption[4] = ((TextView) v).getText().toString();
                                    SelectOptionCode[4] = OptionCodeCell[groupPosition][childPosition];
                                    //選擇履約價格2後，檢查是否需要回填履約價格1(跨式組合、轉換/逆轉組合)
                                    if (OPTION == 2 && (straIndex == 3 || straIndex == 5)) {
                                        SelectOption[2] = ((TextView) v).getText().toString();
                                        SelectOptionCode[2] = OptionCodeCell[groupPosition][childPosition];
                                    }
                                    break;

                                case 5:
                                    //買賣權
                                    SelectOption[5] = ((TextView) v).getText().toString();
                                    SelectOptionCode[5] = OptionCodeCell[groupPosition][childPosition];
                                    break;
                            }

                            // 收合同一種類的group
                            eView.collapseGroup(groupPosition);
                            // 收合下一層的group
                            eView.collapseGroup(groupPosition + 1);
                        }
                    }
            );

            return textView;
        }

        //取得第index個group的child內容數量
        @Override
        public int getChildrenCount(int groupPosition) {
            return OptionCell[groupPosition].length;
        }

        //內部建立View的方法
        public TextView getGenericView() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 45);
            TextView textView = new TextView(activity);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            textView.setPadding(36, 0, 0, 0);
            textView.setTextSize(20);
            return textView;
        }

        //依group的index回傳group內容資料(左方為群類名稱)
        @Override
        public Object getGroup(int groupPosition) {
            return OptionName[groupPosition];
        }

        //回傳group總數
        @Override
        public int getGroupCount() {
            return OptionName.length;
        }

        //依group index取得group內容
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        //依group position產生view，顯示的內容為Option+選取的值
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            final TextView textView = getGenericView();

            //判斷SelectOption的值，若勾選的值中，有為--的字串，則表示該group尚未選定要選的值
            if (SelectOption[groupPosition].equals("--")) {
                textView.setBackgroundColor(Color.argb(200, 102, 102, 102));
            }
            else {
                textView.setBackgroundColor(Color.argb(150, 51, 102, 255));
            }
            textView.setText(getGroup(groupPosition).toString() + SelectOption[groupPosition]);
            textView.setText(getGroup(groupPosition).toString() + SelectOption[groupPosition]);
            return textView;
        }

        @Override
        public boolean hasStableIds() {
            // IDs are simply the positions. Stable IDs still hold even after child arrays are
            // swapped, since the ID depends only on the index.
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }

}
