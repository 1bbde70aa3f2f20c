/*
 * Holds the user's technical-chart setup and persists it in a preference store, with every key
 * suffixed by the current sid. A static catalogue of Info entries maps each persisted byte id to a
 * chart layer id, group label and name. Arrays built from positions in that catalogue select the
 * formulas whose parameters are stored, the grouped selection menu and the default favourites.
 * Construction runs loadWithPreference, which fills layout, hasFull, refresh and the two favourite
 * lists that the next and previous methods walk cyclically. loadSetup must then run before
 * getParam, saveWithPreference or setDefault, since only it allocates the parameter table.
 * Settings are saved as JSON strings and loaded with fallbacks that read and migrate older
 * per-field and byte-string values.
 */
package com.drateto.function.td;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.after.BearishDeal;
import com.drateto.finance.chart.after.BearishIO;
import com.drateto.finance.chart.after.BearishRate;
import com.drateto.finance.chart.after.BearishRemain;
import com.drateto.finance.chart.after.BullishDeal;
import com.drateto.finance.chart.after.BullishIO;
import com.drateto.finance.chart.after.BullishRate;
import com.drateto.finance.chart.after.BullishRemain;
import com.drateto.finance.chart.after.DayTradingAmount;
import com.drateto.finance.chart.after.DayTradingRate;
import com.drateto.finance.chart.after.DealersDeal;
import com.drateto.finance.chart.after.DealersIO;
import com.drateto.finance.chart.after.ForeignDeal;
import com.drateto.finance.chart.after.ForeignIO;
import com.drateto.finance.chart.after.FuturesAmount;
import com.drateto.finance.chart.after.FuturesOpen;
import com.drateto.finance.chart.after.InvestmentDeal;
import com.drateto.finance.chart.after.InvestmentIO;
import com.drateto.finance.chart.after.LegalDeal;
import com.drateto.finance.chart.after.LegalFutures;
import com.drateto.finance.chart.after.LegalIO;
import com.drateto.finance.chart.after.MonthlyIncome;
import com.drateto.finance.chart.after.MonthlyIncrease;
import com.drateto.finance.chart.after.OptionAmount;
import com.drateto.finance.chart.after.OptionOpen;
import com.drateto.finance.chart.after.TotalOpen;
import com.drateto.finance.chart.after.TotalRate;
import com.drateto.finance.chart.after.YearlyIncrease;
import com.drateto.finance.chart.formula.AD;
import com.drateto.finance.chart.formula.AR;
import com.drateto.finance.chart.formula.BBI;
import com.drateto.finance.chart.formula.BBand;
import com.drateto.finance.chart.formula.BIAS;
import com.drateto.finance.chart.formula.BR;
import com.drateto.finance.chart.formula.CCI;
import com.drateto.finance.chart.formula.CDP;
import com.drateto.finance.chart.formula.Candlestick;
import com.drateto.finance.chart.formula.CloseLine;
import com.drateto.finance.chart.formula.DMI;
import com.drateto.finance.chart.formula.EOM;
import com.drateto.finance.chart.formula.KD;
import com.drateto.finance.chart.formula.KDJ;
import com.drateto.finance.chart.formula.MACD;
import com.drateto.finance.chart.formula.MTM;
import com.drateto.finance.chart.formula.NVI;
import com.drateto.finance.chart.formula.OBV;
import com.drateto.finance.chart.formula.OHLC;
import com.drateto.finance.chart.formula.PSY;
import com.drateto.finance.chart.formula.PVI;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.ROC;
import com.drateto.finance.chart.formula.RSI;
import com.drateto.finance.chart.formula.SAR;
import com.drateto.finance.chart.formula.SMA;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.formula.VAO;
import com.drateto.finance.chart.formula.VR;
import com.drateto.finance.chart.formula.Volume;
import com.drateto.finance.chart.formula.WC;
import com.drateto.finance.chart.formula.WMSR;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

public class TechSetupInfo
{
	/**
	 * Written into each saved settings JSON under TechParam_Version by saveWithPreference and
	 * saveTechParam.
	 */
	public static final byte VERSION = 2;
	
	/**
	 * Static, so it is shared by every instance: each constructor replaces it with a manager bound
	 * to its own Context, and the static saveBytePreference writes through whichever manager was
	 * set last. Until the first instance is built it is null.
	 */
	private static SharePreferenceManager TDSharedPreferences;
	
	@SuppressWarnings("unchecked")
	private static Properties chartMessageProp = ChartMessageUtility.getMessageProperties();
	/**
	 * Group labels are read once at class load; the constructor reassigns these fields, but Info
	 * objects already built in INFO_ALL keep the strings they received here.
	 */
	private static String BARGAINING_CHIP = chartMessageProp.getProperty("BARGAINING_CHIP");
	private static String PRICE_AND_VOLUME = chartMessageProp.getProperty("PRICE_AND_VOLUME");
	private static String FINANCE = chartMessageProp.getProperty("FINANCE");
	
	/**
	 * One catalogue entry: a persisted byte id, the layer id handed to LayerFactory, an optional
	 * group label and a display name. Entries of TYPE_CHART_TS also carry a two-digit code and a
	 * count of extra attribute arguments.
	 */
	public static class Info implements TechniqueDiagramSelectOption.Option
	{
		public static final int TYPE_CHART = 0;
		public static final int TYPE_CHART_TS = 1;
		
		private static final int ATTR_DATA_LONG = 1;
		private static final int ATTR_DATA_DOUBLE = 1 << 1;
		
		private static final int ATTR_CHART_LINE = 1 << 8;
		private static final int ATTR_CHART_MIDBAR = 1 << 9;
		
		private static final int ATTR_SCALE_SHOW = 1 << 16;
		
		/**
		 * Persisted id; it is what the preferred lists and chart_* fields store and what getInfo
		 * searches for.
		 */
		public byte id;
		/**
		 * Passed to LayerFactory.newChart and LayerFactory.newParam to build the chart and its
		 * parameters.
		 */
		public int layerId;
		/**
		 * Null for the ungrouped price and overlay entries, which makes getFullName return the
		 * bare name.
		 */
		public String group;
		public String name;
		public String code;
		public int type;
		/**
		 * Number of values passed in attrs; the values themselves are not kept. An entry built
		 * with 1, 1, 1, 1 gets size 4, and the four-argument constructor gives 0.
		 */
		public int size;
		
		static
		{
			ChartMessageUtility.getMessageProperties();
		}
		
		/**
		 * Shorthand for a plain chart: TYPE_CHART, no code and no attrs, so size is 0.
		 */
		public Info(byte id, int layerId, String group, String name)
		{
			this(id, layerId, group, name, TYPE_CHART, null);
		}
		
		/**
		 * Joins group and name with a hyphen, so group "G" and name "KD" give "G-KD", while a null
		 * group gives just "KD".
		 */
		public String getFullName()
		{
			if (group == null)
				return name;
		
			return group + "-" + name;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
		
		public Info(byte id, int layerId, String group, String name, int type, String code, int... attrs)
		{
			super();
		 	this.id = id;
			this.layerId = layerId;
			this.group = group;
			this.name = name;
			this.type = type;
			this.code = code;
			
			this.size = attrs.length;
		}
		 
	}

	/**
	 * These id values are what get persisted in the preferred lists and view settings, so
	 * renumbering one makes stored settings point at a different entry.
	 */
	public static final byte ID_CANDLESTICK = 1;
	public static final byte ID_OHLC = 2;
	public static final byte ID_CLOSE_LINE = 3;
	
	private static final byte ID_SMA = 4;
	private static final byte ID_BBAND = 5;
	private static final byte ID_CDP = 6;
	private static final byte ID_SAR = 7;
	
	private static final byte ID_VOLUME = 8;
	private static final byte ID_KD = 9;
	private static final byte ID_MACD = 10;
	private static final byte ID_RSI = 11;
	private static final byte ID_DMI = 12;
	private static final byte ID_PSY = 14;
	private static final byte ID_WMSR = 15;
	private static final byte ID_OBV = 16;
	private static final byte ID_MTM = 17;
	private static final byte ID_BBI = 18;
	private static final byte ID_AR = 19;
	private static final byte ID_BR = 20;
	private static final byte ID_VR= 21;
	
	private static final byte ID_FOREIGN_IO = 22;
	private static final byte ID_INVESTMENT_IO = 23;
	private static final byte ID_DEALERS_IO = 24;
	private static final byte ID_LEGAL_IO = 25;
	private static final byte ID_FOREIGN_DEAL = 26;
	private static final byte ID_INVESTMENT_DEAL= 27;
	private static final byte ID_DEALERS_DEAL = 28;
	private static final byte ID_LEGAL_DEAL = 29;
	
	private static final byte ID_BULLISH_IO = 30;
	private static final byte ID_BEARISH_IO = 31;
	private static final byte ID_BULLISH_REMAIN = 32;
	private static final byte ID_BEARISH_REMAIN = 33;
	private static final byte ID_BULLISH_DEAL = 34;
	private static final byte ID_BEARISH_DEAL = 35;
	private static final byte ID_TOTAL_RATE = 36;
	private static final byte ID_BULLISH_Rate = 37;
	private static final byte ID_BEARISH_Rate = 38;
	private static final byte ID_DAY_TRADING_AMOUNT = 39;
	private static final byte ID_DAY_TRADING_RATE = 40;
	private static final byte ID_LEGAL_FUTURES = 41;
	
	private static final byte ID_TOTAL_OPEN = 42;
	
	private static final byte ID_FUTURES_OPEN = 43;
	private static final byte ID_FUTURES_AMOUNT = 44;
	private static final byte ID_OPTION_OPEN = 45;
	private static final byte ID_OPTION_AMOUNT = 46;
	private static final byte ID_MONTHLY_INCOME = 47;
	private static final byte ID_MONTHLY_INCREASE = 48;
	private static final byte ID_YEARLY_INCREASE = 49;
	
	private static final byte ID_KDJ = 50; 
	private static final byte ID_CCI = 51;
	private static final byte ID_ROC = 52;
	private static final byte ID_WC = 53;
	private static final byte ID_AD = 54;
	private static final byte ID_EOM = 55;
	private static final byte ID_NVI = 56;
	private static final byte ID_PVI = 57;
	private static final byte ID_VAO = 58;
	private static final byte ID_BIAS = 59;
	
	/**
	 * Order matters: FORMULA_ALL, FORMULA_LIST and PREFERRED_LIST pick entries by position in this
	 * array, so inserting or reordering entries changes what those positions refer to. Layer ids
	 * run 2 to 4 for the price charts, 100 to 111 for the overlays and several later indicators,
	 * 201 to 215 for the price-and-volume group and 301 to 328 for the time-series entries.
	 */
	private static final Info[] INFO_ALL = new Info[] {
		new Info(ID_CANDLESTICK, 2, null, Candlestick.name),
		new Info(ID_OHLC, 3, null, OHLC.name),
		new Info(ID_CLOSE_LINE, 4, null, CloseLine.name),
        
		new Info(ID_SMA, 101, null, SMA.name),
        new Info(ID_BBAND, 102, null, BBand.name),
        new Info(ID_CDP, 103, null, CDP.name),
        new Info(ID_SAR, 104, null, SAR.name),
        
        new Info(ID_VOLUME, 201, PRICE_AND_VOLUME, Volume.name),
        new Info(ID_KD, 202, PRICE_AND_VOLUME, KD.name),
        new Info(ID_MACD, 203, PRICE_AND_VOLUME, MACD.name),
        new Info(ID_RSI, 204, PRICE_AND_VOLUME, RSI.name),
        new Info(ID_DMI, 205, PRICE_AND_VOLUME, DMI.name),
        new Info(ID_BIAS, 206, PRICE_AND_VOLUME, BIAS.name),
        new Info(ID_PSY, 207, PRICE_AND_VOLUME, PSY.name),
        new Info(ID_WMSR, 208, PRICE_AND_VOLUME, WMSR.name),
        new Info(ID_OBV, 209, PRICE_AND_VOLUME, OBV.name),
        new Info(ID_MTM, 210, PRICE_AND_VOLUME, MTM.name),
        new Info(ID_BBI, 211, PRICE_AND_VOLUME, BBI.name),
        new Info(ID_AR, 212, PRICE_AND_VOLUME, AR.name),
        new Info(ID_BR, 213, PRICE_AND_VOLUME, BR.name),
        new Info(ID_VR, 214, PRICE_AND_VOLUME, VR.name),
        
        new Info(ID_FOREIGN_IO, 301, BARGAINING_CHIP, ForeignIO.name, Info.TYPE_CHART_TS, "01", 1, 1),
        new Info(ID_INVESTMENT_IO, 302, BARGAINING_CHIP, InvestmentIO.name, Info.TYPE_CHART_TS, "02", 1, 1),
        new Info(ID_DEALERS_IO, 303, BARGAINING_CHIP, DealersIO.name, Info.TYPE_CHART_TS, "03", 1, 1),
        new Info(ID_LEGAL_IO, 304, BARGAINING_CHIP, LegalIO.name, Info.TYPE_CHART_TS, "04", 1, 1),
        new Info(ID_FOREIGN_DEAL, 305, BARGAINING_CHIP,ForeignDeal.name, Info.TYPE_CHART_TS, "05", 2),
        new Info(ID_INVESTMENT_DEAL, 306, BARGAINING_CHIP, InvestmentDeal.name, Info.TYPE_CHART_TS, "06", 2),
        new Info(ID_DEALERS_DEAL, 307, BARGAINING_CHIP, DealersDeal.name, Info.TYPE_CHART_TS, "07", 2),
        new Info(ID_LEGAL_DEAL, 308, BARGAINING_CHIP, LegalDeal.name, Info.TYPE_CHART_TS, "08", 2),
        
        new Info(ID_BULLISH_IO, 309, BARGAINING_CHIP, BullishIO.name, Info.TYPE_CHART_TS, "09", 2, 2),
        new Info(ID_BEARISH_IO, 310, BARGAINING_CHIP, BearishIO.name, Info.TYPE_CHART_TS, "10", 1, 1),
        new Info(ID_BULLISH_REMAIN, 311, BARGAINING_CHIP, BullishRemain.name, Info.TYPE_CHART_TS, "11", 1, 1),
        new Info(ID_BEARISH_REMAIN, 312, BARGAINING_CHIP, BearishRemain.name, Info.TYPE_CHART_TS, "12", 1, 1),
        new Info(ID_BULLISH_DEAL, 313, BARGAINING_CHIP, BullishDeal.name, Info.TYPE_CHART_TS, "13", 2),
        new Info(ID_BEARISH_DEAL, 314, BARGAINING_CHIP, BearishDeal.name, Info.TYPE_CHART_TS, "14", 2),
        new Info(ID_TOTAL_RATE, 315, BARGAINING_CHIP, TotalRate.name, Info.TYPE_CHART_TS, "15", 2),
        new Info(ID_BULLISH_Rate, 316, BARGAINING_CHIP, BullishRate.name, Info.TYPE_CHART_TS, "16", 2),
        new Info(ID_BEARISH_Rate, 317, BARGAINING_CHIP, BearishRate.name, Info.TYPE_CHART_TS, "17", 2),
        new Info(ID_DAY_TRADING_AMOUNT, 318, BARGAINING_CHIP, DayTradingAmount.name, Info.TYPE_CHART_TS, "18", 1),
        new Info(ID_DAY_TRADING_RATE, 319, BARGAINING_CHIP, DayTradingRate.name, Info.TYPE_CHART_TS, "19", 2),
        new Info(ID_LEGAL_FUTURES, 320, BARGAINING_CHIP, LegalFutures.name, Info.TYPE_CHART_TS, "20", 1, 1),
       
        new Info(ID_TOTAL_OPEN, 321, BARGAINING_CHIP, TotalOpen.name, Info.TYPE_CHART_TS, "21", 1, 1),
        
        new Info(ID_FUTURES_OPEN, 325, BARGAINING_CHIP, FuturesOpen.name, Info.TYPE_CHART_TS, "25", 1, 1, 1, 1),
        new Info(ID_FUTURES_AMOUNT, 326, BARGAINING_CHIP, FuturesAmount.name, Info.TYPE_CHART_TS, "26", 1, 1, 1, 1),
        new Info(ID_OPTION_OPEN, 327, BARGAINING_CHIP, OptionOpen.name, Info.TYPE_CHART_TS, "27", 1, 1, 1, 1),
        new Info(ID_OPTION_AMOUNT, 328, BARGAINING_CHIP, OptionAmount.name, Info.TYPE_CHART_TS, "28", 1, 1, 1, 1),
        new Info(ID_MONTHLY_INCOME, 322, FINANCE, MonthlyIncome.name, Info.TYPE_CHART_TS, "22", 2, 2),
        new Info(ID_MONTHLY_INCREASE, 323, FINANCE, MonthlyIncrease.name, Info.TYPE_CHART_TS, "23", 2),
        new Info(ID_YEARLY_INCREASE, 324, FINANCE, YearlyIncrease.name, Info.TYPE_CHART_TS, "24", 2),
        
        new Info(ID_KDJ, 215, PRICE_AND_VOLUME, KDJ.name),
        new Info(ID_CCI, 100, PRICE_AND_VOLUME, CCI.name),
        new Info(ID_ROC, 105, PRICE_AND_VOLUME, ROC.name),
        new Info(ID_WC, 106, PRICE_AND_VOLUME, WC.name),
        new Info(ID_AD, 107, PRICE_AND_VOLUME, AD.name),
        new Info(ID_EOM, 108, PRICE_AND_VOLUME, EOM.name),
        new Info(ID_NVI, 109, PRICE_AND_VOLUME, NVI.name),
        new Info(ID_PVI, 110, PRICE_AND_VOLUME, PVI.name),
        new Info(ID_VAO, 111, PRICE_AND_VOLUME, VAO.name),
	};
	
	/**
	 * Positions 3 to 57 of INFO_ALL except 30 and 40, giving 53 entries. A position in this array
	 * is the first index into params, so getParam(0, j) refers to SMA (INFO_ALL[3]) and not to
	 * Candlestick.
	 */
	public static final Info[] FORMULA_ALL = new Info[] {
		INFO_ALL[3],
		INFO_ALL[4],
		INFO_ALL[5],
		INFO_ALL[6],
		INFO_ALL[7],
		INFO_ALL[8],
		INFO_ALL[9],
		INFO_ALL[10],
		INFO_ALL[11],
		INFO_ALL[12],
		INFO_ALL[13],
		INFO_ALL[14],
		INFO_ALL[15],
		INFO_ALL[16],
		INFO_ALL[17],
		INFO_ALL[18],
		INFO_ALL[19],
		INFO_ALL[20],
		INFO_ALL[21],
		INFO_ALL[22],
		INFO_ALL[23],
		INFO_ALL[24],
		INFO_ALL[25],
		INFO_ALL[26],
		INFO_ALL[27],
		INFO_ALL[28],
		INFO_ALL[29],
		INFO_ALL[31],
		INFO_ALL[32],
		INFO_ALL[33],
		INFO_ALL[34],
		INFO_ALL[35],
		INFO_ALL[36],
		INFO_ALL[37],
		INFO_ALL[38],
		INFO_ALL[39],
		INFO_ALL[41],
		INFO_ALL[42],
		INFO_ALL[43],
		INFO_ALL[44],
		INFO_ALL[45],
		INFO_ALL[46],
		INFO_ALL[47],
		INFO_ALL[48],
		INFO_ALL[49],
		INFO_ALL[50],
		INFO_ALL[51],
		INFO_ALL[52],
		INFO_ALL[53],
		INFO_ALL[54],
		INFO_ALL[55],
		INFO_ALL[56],
		INFO_ALL[57],
	};
	
	/**
	 * Five groups, each holding a single row: price charts (0-2), overlays (3-6), the
	 * price-and-volume indicators (7-20 with 49-57 interleaved), the bargaining-chip entries
	 * (21-41) and the finance entries (46-48). Entries 42 to 45 appear in no group.
	 */
	public static final Info[][][] FORMULA_LIST = new Info[][][] {
		new Info[][] {
			new Info[] {
				INFO_ALL[0],
				INFO_ALL[1],
				INFO_ALL[2],
			}
		},
		new Info[][] {
			new Info[] {
				INFO_ALL[3],
		        INFO_ALL[4],
		        INFO_ALL[5],
		        INFO_ALL[6],
			}
		},
		new Info[][] {
			new Info[] {
				INFO_ALL[7],
				INFO_ALL[8],
				INFO_ALL[9],
				INFO_ALL[10],
				INFO_ALL[11],
				INFO_ALL[49],
				INFO_ALL[12],
				INFO_ALL[13],
				INFO_ALL[14],
				INFO_ALL[15],
				INFO_ALL[17],
				INFO_ALL[50],
				INFO_ALL[16],
				INFO_ALL[51],
				INFO_ALL[52],
				INFO_ALL[53],
				INFO_ALL[18],
				INFO_ALL[19],
				INFO_ALL[20],
				INFO_ALL[54],
				INFO_ALL[55],
				INFO_ALL[56],
				INFO_ALL[57],
			}
		},
		new Info[][] {
			new Info[] {
			    INFO_ALL[21],
			    INFO_ALL[22],
			    INFO_ALL[23],
			    INFO_ALL[24],
			    INFO_ALL[25],
			    INFO_ALL[26],
			    INFO_ALL[27],
			    INFO_ALL[28],
			    INFO_ALL[29],
			    INFO_ALL[30],
			    INFO_ALL[31],
			    INFO_ALL[32],
			    INFO_ALL[33],
			    INFO_ALL[34],
			    INFO_ALL[35],
			    INFO_ALL[36],
			    INFO_ALL[37],
			    INFO_ALL[38],
			    INFO_ALL[39],
			    INFO_ALL[40],
			    INFO_ALL[41],
			    
			}
		},
		new Info[][] {
			new Info[] {
				INFO_ALL[46],
				INFO_ALL[47],
				INFO_ALL[48],
				
			}
		}
	};
	
	/**
	 * Default favourites: ids 4, 5 and 6 for the main-point list and ids 8 to 12 for the sub list.
	 * They are copied into preferred_list element by element, so edits to those lists leave this
	 * table unchanged.
	 */
	private static final Info[][] PREFERRED_LIST = new Info[][] {
		new Info[] {
			INFO_ALL[3],
			INFO_ALL[4],
			INFO_ALL[5],
		},
		new Info[] {
			INFO_ALL[7],
			INFO_ALL[8],
			INFO_ALL[9],
			INFO_ALL[10],
			INFO_ALL[11],
		}
	};

	private final boolean DEBUG = false;
	private final String TAG = "TechSetupInfo";

	/**
	 * Loaded from TechParam_Layout; falls back to defaultLayout, which the config may override.
	 */
	public byte layout = 0;
	public boolean hasFull = false;

	/**
	 * Chart ids persisted only by saveView and restored by loadView; their defaults are 1
	 * (ID_CANDLESTICK), 4 (ID_SMA) and 8 (ID_VOLUME).
	 */
	public byte chart_main;
	public byte chart_main_point;
	public byte chart_sub1;
	public byte chart_sub2;
	public byte chart_sub3;
	
	public byte frequency_main;
	public byte frequency_sub;
	
	@SuppressWarnings("unchecked")
	public ArrayList<Info> preferred_list[] = new ArrayList[2];
	
	public byte refresh = 0;
	
	public static final byte DEFAULT_REFRESH = 2;
	
	/**
	 * Indexed by FORMULA_ALL position, then by one of 8 slots. It stays null until loadSetup
	 * allocates it, so getParam, saveWithPreference and setDefault depend on loadSetup having run.
	 */
	private Param[][] params;
	
	/**
	 * Used when no stored layout exists and by setDefault; loadWithPreference replaces it from the
	 * TechDiagramSubChart config value.
	 */
	private byte defaultLayout = 1;
	private byte defaultHasFull = 0;

	private Agent mAgent;
	/**
	 * Appended to every preference key, keeping settings separate per sid.
	 */
	private String sid;
	private Context mContext = null;
	/**
	 * -1 stands for no stored height; loadView also returns to -1 when parsing fails.
	 */
	private int mHeightDnV = -1;
	private int mHeightDnH = -1;

	private int mUnitWidth = -1;
	
    public int getUnitWidth() {
		return mUnitWidth;
	}


	public void setUnitWidth(int mUnitWidth) {
		this.mUnitWidth = mUnitWidth;
	}


	/**
	 * The order is required: sid must be set before any key is built, and the preference manager
	 * must be loaded before loadWithPreference reads layout, refresh and the preferred lists.
	 * params is not loaded here.
	 */
	public TechSetupInfo(Context context) {
		
		mContext = context;
		sid = Agent.getSid();
		mAgent = new Agent();
		BARGAINING_CHIP = chartMessageProp.getProperty("BARGAINING");
		PRICE_AND_VOLUME = chartMessageProp.getProperty("PRICE_AND_VOLUME");
		FINANCE = chartMessageProp.getProperty("FINANCE");
		TDSharedPreferences = new SharePreferenceManager(mContext);
		TDSharedPreferences.loadPreference("TD_preferences");
		loadWithPreference();
	}
	
	/**
	 * Reads the first stored byte for key, or returns default_value when nothing or an empty array
	 * is stored or the lookup throws.
	 */
	private byte loadSQLliteValuesByte(String key, byte default_value){

		byte[] return_byte;
		byte return_value = default_value;
		try{
			byte[] save_byte = DBUtility.loadByteData(mContext, key);
			if(save_byte != null && save_byte.length >= 1){
				return_byte = new byte[1];		
				// The loop runs once, with i = 1, so it reads save_byte[0].
				for(int i=1 ; i<=1 ; i++){
					return_byte[0] = (byte) (save_byte[1-i] & 0xff);
				}
				return_value = return_byte[0];
			}
		}catch(Exception e){
			return return_value;
		}
		return return_value;
	}
	
	/**
	 * Decodes the first four stored bytes as an int; fewer than four bytes, or an exception, give
	 * default_value.
	 */
	private int loadSQLliteValuesInteger(String key,int default_value){

		int return_value = default_value;
		try{
			byte[] save_byte = DBUtility.loadByteData(mContext, key);
			if(save_byte != null && save_byte.length >= 4){
				// big-endian: first byte is the most significant
				return_value = 0;
				for(int i=0 ; i<4 ; i++){
					return_value = return_value << 8;
					// The shift leaves the low 8 bits zero, so XOR with the masked byte acts as
					// OR; bytes {0x00, 0x00, 0x01, 0x02} give 258.
					return_value ^= save_byte[i] & 0xff;
				}
			}
		}catch(Exception e){
			return default_value;
		}
		return return_value;
	}
	
	/**
	 * Same decoding over eight bytes; fewer than eight stored bytes or an exception return
	 * default_value.
	 */
	private long loadSQLliteValuesLong(String key,long default_value){

		long return_value = default_value;
		try{
			byte[] save_byte = DBUtility.loadByteData(mContext, key);
			if(save_byte != null && save_byte.length >= 8){
				// big-endian: first byte is the most significant
				return_value = 0L;
				for(int i=0 ; i<8 ; i++){
					return_value = return_value << 8;
					// The 0xffL mask keeps a negative byte such as 0x80 from sign-extending across
					// the upper bits.
					return_value ^= save_byte[i] & 0xffL;
				}
			}
		}catch(Exception e){
			return default_value;
		}
		return return_value;
	}

	/**
	 * Linear scan over INFO_ALL by persisted id; returns null for an id no entry has, which the
	 * list loaders skip.
	 */
	public Info getInfo(byte id)
	{
		for (Info info: INFO_ALL)
		{
			if (info.id == id)
				return info;
		}
		return null;
	}
	
	/**
	 * Returns the id after layerId in the main-point favourites, wrapping to the first. With ids
	 * [4, 5, 6], 5 gives 6, 6 gives 4 and an unknown id gives 4; an empty list gives -1.
	 */
	public byte getNextMainPointLayer(int layerId)
	{
		byte nextId = -1;
		if (preferred_list[0].size() > 0)
		{
			// Stopping at size - 1 keeps get(i + 1) in range; a match on the last entry leaves
			// nextId at -1 so the wrap below applies.
			for (int i = 0; i < preferred_list[0].size() - 1; i++)
			{
				if (preferred_list[0].get(i).id == layerId)
				{
					nextId = preferred_list[0].get(i + 1).id;
					break;
				}
			}
			if (nextId == -1)
				nextId = preferred_list[0].get(0).id;
		}
		
		return nextId;
	}
	
	/**
	 * Same walk over the sub favourites: with ids [8, 9, 10, 11, 12], 12 gives 8 and an id not in
	 * the list gives 8; an empty list gives -1.
	 */
	public byte getNextSubLayer(int layerId)
	{
		byte nextId = -1;
		if (preferred_list[1].size() > 0)
		{
			for (int i = 0; i < preferred_list[1].size() - 1; i++)
			{
				if (preferred_list[1].get(i).id == layerId)
				{
					nextId = preferred_list[1].get(i + 1).id;
					break;
				}
			}
			if (nextId == -1)
				nextId = preferred_list[1].get(0).id;
		}
		
		return nextId;
	}
	
	/**
	 * Steps backward through the sub favourites. With ids [8, 9, 10, 11, 12], 10 gives 9, 8 gives
	 * 12, and an unknown id also gives 12; an empty list gives -1.
	 */
	public byte getPreviousSubLayer(int layerId)
	{
		byte previousId = -1;
		if (preferred_list[1].size() > 0)
		{
			for (int i = 0; i < preferred_list[1].size(); i++)
			{
				if (preferred_list[1].get(i).id == layerId)
				{
					// A match at index 0 leaves previousId at -1 so the wrap below supplies the
					// last entry.
					if (i != 0)
						previousId = preferred_list[1].get(i - 1).id;
					break;
				}
			}
			// wrap around to the last entry
			if (previousId == -1)
				previousId = preferred_list[1].get(preferred_list[1].size() - 1).id;
		}
		
		return previousId;
	}
	
	/**
	 * Returns the parameters for slot index (0 to 7) of the formula at position id in FORMULA_ALL,
	 * creating and loading them on first use when the slot is null. params must already be
	 * allocated by loadSetup.
	 */
	public Param getParam(int id, int index)
	{
		Info info = FORMULA_ALL[id];
		// Slots that loadSetup left null are retried through LayerFactory.newParam; if that also
		// gives null the method returns null and tries again on the next call.
		if(id >= 0 && params[id][index] == null)
		{
			params[id][index] = LayerFactory.newParam(info.layerId);
			if(params[id][index] != null)
				loadParam(params[id][index].getKEY(), index + "." + sid, params[id][index]);
		}
		
		return params[id][index];
	}
	
	/**
	 * Rebuilds the whole parameter table: reloads the general settings, then creates each
	 * formula's chart to obtain fresh Param objects and fills them from storage. Any unsaved edits
	 * in the previous table are dropped.
	 */
	public void loadSetup()
	{
		loadWithPreference();
		params = new Param[FORMULA_ALL.length][8];
		for(int i = 0; i < FORMULA_ALL.length; i++)
		{
			TechFormula techFormula = LayerFactory.newChart(FORMULA_ALL[i].layerId);
			for(int j = 0; j < 8; j++)
			{
				// A null Param is left in place and skipped by the save loop.
				params[i][j] = techFormula.newParam();
				if(params[i][j] != null)
					loadParam(params[i][j].getKEY(), j + "_" + sid, params[i][j]);
			}
		}
	}
	
	/**
	 * Fills param from storage and returns true, or returns false when param is null or nothing is
	 * stored. It tries four keys in turn: the JSON key, a JSON key named after the Param class,
	 * the byte-string key and the byte-string key named after the class; a value found under a
	 * class-named key is copied to the getKEY-based key.
	 */
	public boolean loadParam(String key, String indexString, Param param)
	{
		if(param != null)
		{
			try {
				// For key "KD" and indexString "0_abc" this reads "KD0_abc_json".
				String json = TDSharedPreferences.getString(key + indexString + "_json", "");
				if(json == null || json.length() == 0)
				{
					json = TDSharedPreferences.getString(param.getClass().getSimpleName() + indexString + "_json", "");
					if(json != null && json.length() > 0)
						TDSharedPreferences.putString(key + indexString + "_json", json);
				}
				
				if(json == null || json.length() == 0)
				{
					// fall back to the older byte-string format
					byte[] b = TDSharedPreferences.getString(key + indexString, "").getBytes("ISO-8859-1");
					if(b == null || b.length == 0)
					{
						b = TDSharedPreferences.getString(param.getClass().getSimpleName() + indexString, "").getBytes("ISO-8859-1");
						if(b != null && b.length > 0)
							TDSharedPreferences.putString(key + indexString, new String(b, "ISO-8859-1"));
					}
					
					if(b == null || b.length == 0)
						return false;
					
					param.parse(b);
					return true;
				}
				
				param.parseJson(json);
				return true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}
	

	/**
	 * Writes the general settings as one JSON object under TechParam_json_<sid>, then every
	 * non-null Param as JSON, and commits once at the end. Any exception is printed and the commit
	 * is skipped.
	 */
	public void saveWithPreference()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			// These key names must match the ones loadWithPreference reads from the same object.
			jsonObject.put("TechParam_Version", VERSION);
			jsonObject.put("TechParam_Layout", layout);
			jsonObject.put("TechParam_HasFull", hasFull);
			jsonObject.put("TechParam_Refresh", refresh);

			String preferredMain = "";
			for(int i = 0; i < preferred_list[0].size(); i++)
			{
				// Ids are joined with a leading comma that is stripped below: [4, 5, 6] becomes
				// ",4,5,6" and then "4,5,6"; an empty list is stored as an empty string.
				preferredMain += "," + preferred_list[0].get(i).id;
			}
			jsonObject.put("TechParam_String_PreferredMain", preferredMain.startsWith(",") ? preferredMain.substring(1) : preferredMain);
			
			String preferredSub = "";
			for(int i = 0; i < preferred_list[1].size(); i++)
			{
				preferredSub += "," + preferred_list[1].get(i).id;
			}
			jsonObject.put("TechParam_String_PreferredSub", preferredSub.startsWith(",") ? preferredSub.substring(1) : preferredSub);
			
			TDSharedPreferences.putString("TechParam_json_" + sid, jsonObject.toString());
			
			// params must have been allocated by loadSetup; a null table throws here and the catch
			// below prints it.
			for(int i = 0; i < params.length; i++)
			{
				for(int j = 0; j < 8; j++)
				{
					if(params[i][j] != null)
						saveParam(params[i][j].getKEY(), j + "_" + sid, params[i][j]);
				}
			}		
			saveParamCommit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the value as a one-byte array, the format loadSQLliteValuesByte reads.
	 */
	private void saveSQLliteValuesByte(String key, byte value){
		byte[] save_byte = new byte[1];	
		save_byte[0] = value;
		DBUtility.saveData(mContext, key, save_byte);
	}
	
	/**
	 * Big-endian: i = 4 writes bits 24 to 31 into save_byte[0], so 258 becomes {0, 0, 1, 2}, which
	 * loadSQLliteValuesInteger turns back into 258.
	 */
	private void saveSQLliteValuesInteger(String key, int value){
		byte[] save_byte = new byte[4];
		for(int i=4 ; i>0 ; i--){
			save_byte[4-i] = (byte) ((value >> (8*(i-1))) & 0xff);
		}
		DBUtility.saveData(mContext, key, save_byte);
	}
	
	/**
	 * Goes through mAgent.saveDataToSQLlite rather than DBUtility.saveData.
	 */
	private void saveSQLliteValuesLong(String key, long value){
		// least significant byte first
		byte[] save_byte = new byte[8];
		for(int i=8 ; i>0 ; i--){
			save_byte[i-1] = (byte) ((value >> (8*(i-1))) & 0xff);
		}
		mAgent.saveDataToSQLlite(mContext, key, save_byte);
	}
	
	/**
	 * Returns the first byte of the stored string encoded in the platform default charset, or
	 * default_value when the string is empty or absent.
	 */
	public byte loadBytePreference(String name, byte default_value)
	{
		String byteString = TDSharedPreferences.getString(name, "");
		byte[] return_value = byteString.getBytes();
		if(return_value == null || return_value.length == 0)
			return default_value;
		else
			return return_value[0];
	}

	/**
	 * Returns the whole stored string encoded in the platform default charset, or default_value
	 * when it is empty or absent.
	 */
	public byte[] loadBytesPreference(String name, byte[] default_value)
	{
		String bytestring = TDSharedPreferences.getString(name, "");
		byte[] return_value = bytestring.getBytes();
		if(return_value == null || return_value.length == 0)
			return default_value;
		else
			return return_value;
	}
	
	/**
	 * Writes only the JSON form under key + indexString + "_json" and does not commit; the commit
	 * happens in saveParamCommit. Returns false for a null param or when formatting or storing
	 * throws.
	 */
	public boolean saveParam(String key, String indexString, Param param)
	{
		if(param != null)
		{
			try
			{
				String formatJson = param.formatJson();
				TDSharedPreferences.putString(key + indexString + "_json", formatJson);
				return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}
	
	/**
	 * Stores one byte as a one-character string decoded with the default charset. Under Android's
	 * UTF-8 default only values 0 to 127 read back unchanged through loadBytePreference.
	 */
	public static boolean saveBytePreference(String name, byte value)
	{
		byte[] bytes = new byte[] { value };
		TDSharedPreferences.putString(name, new String(bytes));
		return true;
	}
	
	/**
	 * Stores the bytes as a string decoded with the default charset, the form loadBytesPreference
	 * reads back.
	 */
	public boolean saveBytesPreference(String name, byte[] value)
	{
		String bytestring = new String(value);
		TDSharedPreferences.putString(name, new String(value));
		return true;
	}
	
	/**
	 * Returns whatever commitDirectly reports for the pending writes.
	 */
	public boolean saveParamCommit()
	{
		return TDSharedPreferences.commitDirectly();
	}

	public boolean saveStringPreference(String name, String value)
	{
		
		TDSharedPreferences.putString(name, value);
		return true;
	}
	
	/**
	 * Returns the stored string, or default_value when it is absent or empty. A name containing
	 * "_String" with nothing stored is looked up under the same name without "_String", the older
	 * byte-array form.
	 */
	public String loadStringPreference(String name, String default_value)
	{
		String returnStr = TDSharedPreferences.getString(name, null);
		if(returnStr == null && name.contains("_String"))
		{
			// migrate a value stored under the older byte-array key
			byte[] returnBytes = loadBytesPreference(name.replace("_String", ""), null);
			if(returnBytes != null && returnBytes.length > 0)
			{
				String result = "";
				for(int i = 0; i < returnBytes.length; i++)
				{
					result += "," + returnBytes[i];					
				}
				// The length check above guarantees a leading comma to drop.
				result = result.substring(1);
				TDSharedPreferences.putString(name, result);
				TDSharedPreferences.remove(name.replace("_String", ""));
				
				return result;
			}
			else
				return default_value;
		}
		
		return returnStr == null || returnStr.length() == 0 ? default_value : returnStr;
	}
	
	/**
	 * Restores heights, unit width and the chart ids, preferring the JSON object saved by saveView
	 * and otherwise reading older per-field keys. It first reloads the general settings through
	 * loadWithPreference.
	 */
	public void loadView()
	{
		loadWithPreference();
		String jsonString = TDSharedPreferences.getString("TechParam_View_json_" + sid, "");
		if(jsonString == null || jsonString.length() <= 0){
			mHeightDnV = TDSharedPreferences.getInt("TechParam_HeightDnV_" + sid, -1);
			mHeightDnH = TDSharedPreferences.getInt("TechParam_HeightDnH_" + sid, -1);
			mUnitWidth = TDSharedPreferences.getInt("TechParam_UnitWidth_" + sid, -1);
			
			chart_main = loadBytePreference("TechParam_ChartMain_" + sid, (byte) 1);
			chart_main_point = loadBytePreference("TechParam_ChartMainPoint_" + sid, (byte) 4);
			chart_sub1 = loadBytePreference("TechParam_ChartSub1_" + sid, (byte) 8);
			chart_sub2 = loadBytePreference("TechParam_ChartSub2_" + sid, (byte) 8);
			chart_sub3 = loadBytePreference("TechParam_ChartSub3_" + sid, (byte) 8);
		}else{
			try{
				JSONObject techParam = new JSONObject(jsonString);
	            mHeightDnV = techParam.optInt("TechParam_HeightDnV", -1);
	            mHeightDnH = techParam.optInt("TechParam_HeightDnH", -1);            
	            mUnitWidth = techParam.optInt("TechParam_UnitWidth", -1);
	            // The cast keeps the low 8 bits, so a stored int above 127 comes back negative.
	            chart_main = (byte) techParam.optInt("TechParam_ChartMain", 1);
	            chart_main_point = (byte) techParam.optInt("TechParam_ChartMainPoint", 4);
	            chart_sub1 = (byte) techParam.optInt("TechParam_ChartSub1", 8);
	            chart_sub2 = (byte) techParam.optInt("TechParam_ChartSub2", 8);
	            chart_sub3 = (byte) techParam.optInt("TechParam_ChartSub3", 8);
			}catch(Exception e){
				// A malformed JSON string resets every view field to the same defaults as the
				// absent-key case.
				e.printStackTrace();
				mHeightDnV = -1;
				mHeightDnH = -1;
				mUnitWidth = -1;
				
				chart_main = 1;
				chart_main_point = 4;
				chart_sub1 = 8;
				chart_sub2 = 8;
				chart_sub3 = 8;
			}
		}
	}
	
	/**
	 * Saves the view fields as one JSON object under TechParam_View_json_<sid> and commits;
	 * loadView reads the older per-field keys only when this object is absent.
	 */
	public void saveView()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("TechParam_HeightDnV", mHeightDnV);
			jsonObject.put("TechParam_HeightDnH", mHeightDnH);
			jsonObject.put("TechParam_UnitWidth", mUnitWidth);
			
			jsonObject.put("TechParam_ChartMain", chart_main);
			jsonObject.put("TechParam_ChartMainPoint", chart_main_point);
			jsonObject.put("TechParam_ChartSub1", chart_sub1);
			jsonObject.put("TechParam_ChartSub2", chart_sub2);
			jsonObject.put("TechParam_ChartSub3", chart_sub3);
				
			TDSharedPreferences.putString("TechParam_View_json_" + sid, jsonObject.toString());					
			saveParamCommit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setHeightDnV(int heightDnV)
	{
		mHeightDnV = heightDnV;
	}
	
	public void setHeightDnH(int heightDnH)
	{
		mHeightDnH = heightDnH;
	}
	
	public int getHeightDnV()
	{
		return mHeightDnV;
	}
	
	public int getHeightDnH()
	{
		return mHeightDnH;
	}
	
	/**
	 * Resolves config defaults, then loads layout, hasFull, refresh and both preferred lists,
	 * either from the JSON object under TechParam_json_<sid> or, when it is absent or empty, from
	 * older per-field keys.
	 */
	public void loadWithPreference()
	{
		// Config properties are read once per instance and reused.
		if(configProperties==null){
			configProperties = CommonUtility.getConfigProperties(mContext);
		}
		String defaultLayoutStr = configProperties.getProperty("TechDiagramSubChart");
		if(defaultLayoutStr!=null && defaultLayoutStr.length()>0){
			// A value of "0" keeps the current defaultLayout; any other value n sets it to n - 1,
			// so "3" gives 2. A non-numeric value throws out of this method.
			if(!defaultLayoutStr.equals("0")){
				defaultLayout = (byte) (Integer.parseInt(defaultLayoutStr) - 1);
			}			
		}
		
		String defaultHasFullStr = configProperties.getProperty("TechDiagramHasFull");		
		if(defaultHasFullStr!=null && defaultHasFullStr.length()>0){
			defaultHasFull = Byte.parseByte(defaultHasFullStr);
		}
		// Defaults are resolved above first because both branches fall back to defaultLayout and
		// defaultHasFull.
		String jsonString = TDSharedPreferences.getString("TechParam_json_" + sid, "");
		if(jsonString == null || jsonString.length() <= 0)
		{
			byte Version = loadBytePreference("TechParam_Version_" + sid, (byte) 1);
			layout = loadBytePreference("TechParam_Layout_" + sid, defaultLayout);
			// Any nonzero stored byte counts as true.
			hasFull = loadBytePreference("TechParam_HasFull_" + sid, defaultHasFull) == 0 ? false : true;
			
			preferred_list[0] = new ArrayList<Info>();
			// loadStringPreference returns null for an empty or absent value, so the defaults are
			// used; an id that is not a number throws NumberFormatException out of this method,
			// since this branch has no try.
			String preferredMain = loadStringPreference("TechParam_String_PreferredMain_" + sid, null);
			if(preferredMain == null)
			{
				for(Info info: PREFERRED_LIST[0])
				{
					preferred_list[0].add(info);
				}
			}
			else
			{
				String[] ids = preferredMain.split(",");
				for(String id: ids)
				{
					// The cast keeps the low 8 bits of the parsed number, and ids no entry has are
					// dropped.
					Info info = getInfo((byte) Integer.parseInt(id));
					if(info != null)
						preferred_list[0].add(info);
				}
			}
			
		    preferred_list[1] = new ArrayList<Info>();
		    String preferredSub = loadStringPreference("TechParam_String_PreferredSub_" + sid, null);
			if(preferredSub == null)
			{
				for(Info info: PREFERRED_LIST[1])
				{
					preferred_list[1].add(info);
				}
			}
			else
			{
				String[] ids = preferredSub.split(",");
				for(int i = 0; i < ids.length; i++)
				{
					Info info = getInfo((byte) Integer.parseInt(ids[i]));
					if(info != null){
						// Either config flag set to "Y" keeps every known id in the sub list.
						if(configProperties.get("TechDiagramIncludeNewSub")!=null && configProperties.get("TechDiagramIncludeNewSub").equals("Y")){
							preferred_list[1].add(info);
						}else if("Y".equals(configProperties.get("ForceIncludeNewSub"))){
							preferred_list[1].add(info);
						}else{
							// only price-and-volume sub charts are kept
							if(info.group==PRICE_AND_VOLUME && info.group!=BARGAINING_CHIP && info.group!=FINANCE){
								preferred_list[1].add(info);
							}
						}
					}
				}
			}
			
			// Falls back to DEFAULT_REFRESH, which is 2.
			refresh = loadBytePreference("TechParam_Refresh_" + sid, DEFAULT_REFRESH);
		}
		else
		{
			try
			{
				// Any parse or lookup failure inside this block is caught; the preferred lists then
				// fall back to the defaults, and other fields keep what was assigned before it.
				JSONObject techParam = new JSONObject(jsonString);
				byte version = (byte) techParam.optInt("TechParam_Version");
	            // optInt falls back to the given default when a key is absent or not numeric.
	            layout = (byte) techParam.optInt("TechParam_Layout", defaultLayout);
	            // Here only a configured value of exactly 1 makes the default true, while the
	            // other branch treats any nonzero byte as true.
	            hasFull = techParam.optBoolean("TechParam_HasFull", defaultHasFull == (byte) 1);
	            refresh = (byte) techParam.optInt("TechParam_Refresh", DEFAULT_REFRESH);
	            
	            preferred_list[0] = new ArrayList<Info>();
	            String preferredMainJson = techParam.optString("TechParam_String_PreferredMain");
				// optString without a fallback gives an empty string for an absent key, so both
				// cases use the defaults.
				if(preferredMainJson == null || preferredMainJson.length() == 0)
				{
		            for(Info info: PREFERRED_LIST[0])
					{
						preferred_list[0].add(info);
					}
				}
				else
				{
					String[] ids = preferredMainJson.split(",");
					for(String id: ids)
					{
						Info info = getInfo((byte) Integer.parseInt(id));
						if(info != null)
							preferred_list[0].add(info);
					}
				}
	            
				preferred_list[1] = new ArrayList<Info>();
				// With a null fallback only an absent key takes the defaults. The saved form
				// always has this key, and an empty value splits into one empty string that
				// Integer.parseInt rejects, so control reaches the catch below.
				String preferredSubJson = techParam.optString("TechParam_String_PreferredSub", null);
				if(preferredSubJson == null)
				{
					for(Info info: PREFERRED_LIST[1])
					{
						preferred_list[1].add(info);
					}
				}
				else
				{
					String[] ids = preferredSubJson.split(",");
					for(int i = 0; i < ids.length; i++)
					{
						Info info = getInfo((byte) Integer.parseInt(ids[i]));
						if(info != null){
							if(configProperties.get("TechDiagramIncludeNewSub")!=null && configProperties.get("TechDiagramIncludeNewSub").equals("Y")){
								preferred_list[1].add(info);
							}else if("Y".equals(configProperties.get("ForceIncludeNewSub"))){
								preferred_list[1].add(info);
							}else{
								// only price-and-volume sub charts are kept
								if(info.group==PRICE_AND_VOLUME && info.group!=BARGAINING_CHIP && info.group!=FINANCE){
									preferred_list[1].add(info);
								}
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				preferred_list[0] = new ArrayList<Info>();
				for(Info info: PREFERRED_LIST[0])
					preferred_list[0].add(info);
				preferred_list[1] = new ArrayList<Info>();
				for(Info info: PREFERRED_LIST[1])
					preferred_list[1].add(info);
			}
		}
	}
	
	/**
	 * Lazily loaded by loadWithPreference on first use.
	 */
	private Properties configProperties;
	
	/**
	 * Writes the same general-settings JSON as saveWithPreference, including the preferred lists,
	 * but no Param values, and commits.
	 */
	public void saveTechParam()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("TechParam_Version", VERSION);
			jsonObject.put("TechParam_Layout", layout);
			jsonObject.put("TechParam_HasFull", hasFull);
			jsonObject.put("TechParam_Refresh", refresh);

			String preferredMain = "";
			for(int i = 0; i < preferred_list[0].size(); i++)
			{
				preferredMain += "," + preferred_list[0].get(i).id;
			}
			jsonObject.put("TechParam_String_PreferredMain", preferredMain.startsWith(",") ? preferredMain.substring(1) : preferredMain);
			
			String preferredSub = "";
			for(int i = 0; i < preferred_list[1].size(); i++)
			{
				preferredSub += "," + preferred_list[1].get(i).id;
			}
			jsonObject.put("TechParam_String_PreferredSub", preferredSub.startsWith(",") ? preferredSub.substring(1) : preferredSub);
			
			TDSharedPreferences.putString("TechParam_json_" + sid, jsonObject.toString());
			
			saveParamCommit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves on a background thread through TaskSaveSetup, then dismisses setup and calls listener
	 * with id. As an AsyncTask it must be started from the UI thread.
	 */
	public void saveSetup(TechniqueDiagramSetup setup, OnResultListener listener, int id) {
		
		new TaskSaveSetup(setup, listener, id).execute(new Void[0]);

	}
	
	/**
	 * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground runs
	 * saveWithPreference off it, and onPostExecute closes both windows and reports the result.
	 */
	private class TaskSaveSetup extends AsyncTask<Void, Integer, Void> 
	{
		private ProgressDialog mProgressDialog;
		private TechniqueDiagramSetup mWindow;
		private OnResultListener mListener;
		private int mId;
		
		public TaskSaveSetup(TechniqueDiagramSetup window, OnResultListener listener, int id) {
			mProgressDialog = new ProgressDialog(mContext);
			mWindow = window;
			mListener = listener;
			mId = id;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			saveWithPreference();
			mProgressDialog.setProgress(100);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();
			mWindow.dismiss();
			// The result code passed back is always 0, whether or not the save succeeded, since
			// saveWithPreference catches its own exceptions.
			mListener.onResult(mId, 0);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown before the background work starts and cannot be cancelled, so
			// the user waits for the save to finish.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("設定存入中 ...");
			mProgressDialog.show();
			mProgressDialog.setProgress(0);

		}
	}
	
	/**
	 * Resets layout, hasFull, chart_main, both preferred lists, every Param and refresh in memory;
	 * nothing is saved here. chart_main_point, the sub chart ids and the view sizes are left as
	 * they are. params must be allocated by loadSetup first.
	 */
	public void setDefault()
	{
		layout = defaultLayout;
		// Any nonzero config value counts as true here.
		hasFull = defaultHasFull == 0 ? false : true;
		chart_main = 1;
		preferred_list[0].clear();
		for(Info info: PREFERRED_LIST[0])
		{
			preferred_list[0].add(info);
		}
		preferred_list[1].clear();
		for(Info info: PREFERRED_LIST[1])
		{
			preferred_list[1].add(info);
		}
		
        for(int i = 0; i < params.length; i++)
        {
            for(int j = 0; j < 8; j++)
            {
            	// getParam creates and loads an empty slot before it is reset, so slots loadSetup
            	// left null are reset too when the factory now supplies a Param.
            	Param param = getParam(i, j);
                if(param != null)
                	param.reset();
            }
        }
        
        refresh = DEFAULT_REFRESH;
	}
}
