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
	 * Message codes 3 to 13 share one number space with CALLBACK (0), so a new code must not reuse
	 * any of these values.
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
	 * PUSH and PUSH2 tell the first order leg apart from the second leg of a two-leg order.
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
	private String[] fo_data = { "期貨單式", "期貨差價", "選擇權單式", "選擇權複式" };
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

	private ScrollView SV_FO;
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

	private int FOflag = 0;
	private boolean cancelflag = true;
	private boolean ORDERCHECK = true;
	private boolean isComfirm = false;

	private EditText FO_ED_PRICE;
	private EditText FO_ED_VOL;
	private ImageView IV_IN;
	private ImageView IV_DEC;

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
	private UserGroup group;
	private String ReverseType;
	private String EventTypeName = "";
	private String Target_idCode;
	private STKItem[] stk;
	private TradeInfo FO_TI;

}
