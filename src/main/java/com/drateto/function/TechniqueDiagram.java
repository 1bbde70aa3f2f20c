/*
 * Shows a stock item's technical chart: a main candlestick chart with an overlay indicator, up to
 * three sub-charts, an optional full-range overview chart and a data bar with open, high, low,
 * close and volume. onCreate reads the item, the stored frequency and the chart setup, and
 * onCreateView builds the views through createView and initLayers. loadStock then starts a
 * DataCtrl, whose network or disk-cache result is parsed into the shared TradeData field data.
 * Callbacks post to EventHandler, which runs doDataInit or the DATA_CHANGE update on the UI
 * thread. LoopHandler ticks every second to request new bars after pushes, and setSelect keeps the
 * cursor in step across all charts.
 */
package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import com.drateto.widget.DratetoTextView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.CandlestickFull;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.IObserver;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import java.util.ArrayList;
import java.util.Properties;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.utility.UICalculator;
import android.content.Intent;
import android.os.Bundle;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.VolumeInCandlestick;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.DBUtility;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.widget.SlidingView;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.widget.ImageView;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import android.os.Handler;
import com.drateto.function.td.TechniqueDiagramSelectOption;
import com.drateto.network.NetworkStatus;
import com.drateto.widget.utility.DrawTextUtility;
import com.drateto.function.td.Agent;
import com.drateto.function.td.TechniqueDiagramSetup;
import android.view.KeyEvent;
import android.widget.ListPopupWindow;
import com.drateto.function.video.VideoUtility;
import android.util.Log;
import com.drateto.finance.chart.Render;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Rect;
import com.drateto.finance.chart.ChartData;
import com.drateto.function.td.TechniqueDiagramLayerParam;
import android.view.WindowManager;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.network.Logger;
import java.text.SimpleDateFormat;

/**
 * Acts as the chart fragment and as the listener for its own clicks, chart events (onEvent), popup
 * results (onResult) and observer notifications (updateChange), so popups and observers call back
 * into the methods below.
 */
public class TechniqueDiagram extends SlidingActionBarFragment implements
		IObserver,View.OnClickListener, ChartView.ChartViewListener, OnResultListener{
	private static final String TAG = "TechniqueDiagram";
	private static final boolean DEBUG = false;
	
	/**
	 * Result ids used by the popups that call onResult; each value matches a branch there, for
	 * example 7 and 8 are the parameter popups of sub-charts one and two, while 9 and 10 belong to
	 * sub-chart three.
	 */
	public static final int ID_POP_SETUP = 0;
	public static final int ID_POP_FREQUENCY = 1;
	public static final int ID_POP_CHART_MAIN = 2;
	public static final int ID_POP_CHART_MAIN_POINT = 3;
	public static final int ID_POP_CHART_SUB1 = 4;
	public static final int ID_POP_CHART_SUB2 = 5;
	public static final int ID_POP_CHART_MAIN_POINT_PARAM = 6;
	public static final int ID_POP_CHART_SUB1_PARAM = 7;
	public static final int ID_POP_CHART_SUB2_PARAM = 8;
	public static final int ID_POP_CHART_SUB3 = 9;
	public static final int ID_POP_CHART_SUB3_PARAM = 10;
	
	/**
	 * Display states kept per sub-chart in statusChartSub: HIDE means the sub-chart is off and
	 * most loops skip it, MINI collapses it to its control bar, NORMAL shares the space and MAX
	 * takes the space of the others.
	 */
	public static final int STATUS_HIDE = 0;
	public static final int STATUS_MINI = 1;
	public static final int STATUS_NORMAL = 2;
	public static final int STATUS_MAX = 3;
	
	/**
	 * Suffix of the stored keys, read from Agent.getSid() in onCreate; the frequency is stored
	 * under "TechParam_Frequency_" plus this value, and indicator parameters under the frequency
	 * code plus "_" plus this value.
	 */
	private String sid;
	
	/**
	 * Current bar frequency; it supplies the request symbols, the cache key parts and the
	 * frequency code that keys indicator parameters, so changing it must be followed by rebuilding
	 * the layers and a new query.
	 */
	private FrequencyType frequency_type;
	
	/**
	 * Top panel state, matching STATE_SETUP to STATE_SELECT: 0 and 1 show the frequency row, 2
	 * shows the data bar for the last bar and 3 shows it for the cursor bar; LoopHandler moves 0
	 * to 1 and 1 to 2, and setSelect writes 3 or 0.
	 */
	private int state_pnl_top = 0;
	
	/**
	 * Whether the pnl_stock list is open; the header tap toggles it, setSelect closes it, and
	 * while it is open in landscape LoopHandler leaves state_pnl_top alone.
	 */
	private boolean lst_stock_visibility = false;
	
	/**
	 * Whether this instance runs embedded in a composite page; onCreate copies isComposite but
	 * forces false for the multiple-window full page and the old show mode, and the flag decides
	 * the cache key suffix, the bar count and many layout branches.
	 */
	private boolean tdisComposite = false;
	
	/**
	 * Two inflated layouts, the normal chart frame and a composite frame; only the multiple-window
	 * Simple page returns the composite one from onCreateView, yet most lookups still go through
	 * frame_tech_diagram.
	 */
	private RelativeLayout frame_tech_diagram = null;
	private RelativeLayout frame_tech_diagram_composite = null;
	
	private TextView txt_open;
	private TextView txt_hi;
	private TextView txt_low;
	private TextView txt_close;
	
	/**
	 * Fraction renderings of the data bar prices; updatePanelData shows these instead of the plain
	 * text views whenever isFraction is true.
	 */
	private FuturesNumberChartView txt_open_fraction = null;
	private FuturesNumberChartView txt_hi_fraction = null;
	private FuturesNumberChartView txt_low_fraction = null;
	private FuturesNumberChartView txt_close_fraction = null;
	
	private TextView txt_vol;
	
	private TextView txt_time;
	
	/**
	 * panel_data_bar is the top data bar; panel_data_box is a box over the chart that setSelect
	 * shows and positions only on composite single-window or double-window pages.
	 */
	private LinearLayout panel_data_bar;
	private LinearLayout panel_data_box;
	private TextView box_txt_time;
	private TextView box_txt_open;
	private TextView box_txt_hi;
	private TextView box_txt_low;
	private TextView box_txt_close;
	private TextView box_txt_vol;
	
	private TextView box_txt_cancel;
	
	private View panel_setup_bar;
	
	private FuturesNumberChartView box_txt_open_fraction = null;
	private FuturesNumberChartView box_txt_hi_fraction = null;
	private FuturesNumberChartView box_txt_low_fraction = null;
	private FuturesNumberChartView box_txt_close_fraction = null;
	
	/**
	 * Rows of frequency buttons: frequencySelect is filled whenever its view exists, the
	 * transparent row only on composite double-window pages, where it overlays the chart and is
	 * toggled by taps.
	 */
	private LinearLayout frequencySelect;
	private View frequencySelectLayout;
	private View frequencySelectLayoutTransparent;
	private LinearLayout frequencySelectTransparent;
	
	/**
	 * Set when the page is rotated to landscape, kept across recreation through "Rotate" in the
	 * saved state, and cleared when the configuration turns portrait.
	 */
	private boolean isRotate;
	/**
	 * Disk cache of raw chart replies, opened in onCreate only when enableCache is true; every
	 * cache call below is guarded by enableCache or a null check on this field.
	 */
	private DiskLruCache mDiskLruCache;
	/**
	 * The item being charted; pushes, observer notifications and query() replace it or update it
	 * in place, and every request builder and parser reads it.
	 */
	private STKItem mItemData;
	/**
	 * The composite item list, handed unchanged to the full chart page as "ItemSet".
	 */
	private ArrayList<STKItem> mItemSet;
	private TechSetupInfo mSetupInfo;
	/**
	 * Whether the fourth, full-range chart is shown; loaded from mSetupInfo.hasFull and cleared by
	 * the close control of that chart.
	 */
	private boolean pnl_chart_full_visibility;
	/**
	 * Last cursor index set by setSelect; the inquiry button restores it when it still lies inside
	 * the visible range.
	 */
	private int selectLast;
	
	private ChartView chart_main = null;
	private ChartView chart_main_composite = null;
	
	// 圖形的顯示狀態
	// 0 : 關閉,
	// 1 : 單獨縮小, 2 : 正常大小, 3 : 最大化
	private int statusChartSub[] = { STATUS_NORMAL, STATUS_HIDE, STATUS_HIDE };
	/**
	 * Whether each sub-chart may send its own series request; onCreateView fills it per show mode,
	 * so for example the multiple-window Simple page sets all three false and its sub-charts never
	 * query.
	 */
	private boolean showChartSub[] = { false, false, false };
	
	// 技術圖形顯示
	private ChartView chartSub[] = { null, null, null };
	
	// 技術圖形參數
	private TechFormula layerSub[] = { null, null, null };
	/**
	 * Layer of chart_full; refreshChartRange and setSelect keep its highlighted range equal to the
	 * main chart's visible range, and taps and drags on the overview read that range back to
	 * scroll.
	 */
	private CandlestickFull candlestickFull;
	// 資料提供者
	private DataTsCtrl dataTsCtrlSub[] = { null, null, null };
	
	/**
	 * Per sub-chart flag set by DataTsCtrl.query; doDataInit skips a sub-chart whose request was
	 * already sent, and loadStock and a frequency change clear all three.
	 */
	private boolean dataTsSented[] = { false, false, false };
	
	/**
	 * Loader of the main bars; loadStock replaces it after calling exit() on the old one, so late
	 * replies to the old loader are ignored.
	 */
	private DataCtrl dataCtrl = null;
	
	/**
	 * Same values as EventHandler.PROGRESS_ON and PROGRESS_OFF; the handler constants are the ones
	 * used when posting.
	 */
	private static final int HANDLER_PROGRESS_ON = 4;
	private static final int HANDLER_PROGRESS_OFF = 5;
	/**
	 * Progress overlay found by the tag "ProgressBar" in onCreateView; EventHandler shows and
	 * hides it when the overlay is used instead of the dialog.
	 */
	private RelativeLayout progressBar;
	
	int chartSubIds[] = { R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3 };
	
	/**
	 * Minimum gap in milliseconds between push-driven refreshes, indexed by mSetupInfo.refresh; no
	 * elapsed time can exceed the last entry, Long.MAX_VALUE, so that setting stops LoopHandler
	 * from requesting new bars.
	 */
	private long INTERVAL_REFRESH[] = { 5 * 1000, 10 * 1000, 20 * 1000, 30 * 1000, Long.MAX_VALUE };
	
	private ChartEventListener chart_event_listener = new ChartEventListener();
	
	private ChartView chart_full = null;
	
	/**
	 * Position of the item in the composite list, read in onCreate and passed as "ItemPosition"
	 * when the full chart page is opened.
	 */
	private int itemsIndex = 0;
	
	/**
	 * Bars shared by the main, sub and overview charts and by DataTsCtrl; DataCtrl.query replaces
	 * it with an empty TradeData that the parsers append to, and null means no bars, for example
	 * after a frequency change or an item error.
	 */
	private TradeData data = null;
	
	/**
	 * Set by onDestroyView; both handlers return at once while it is true, so messages that arrive
	 * after the view is gone touch no views and LoopHandler stops re-posting itself.
	 */
	private boolean mIsExit = false;
	
	/**
	 * Makes the 2 dp height reduction of the Simple page's frequency row happen only on its first
	 * showing.
	 */
	private boolean taransparentSetted = false;
	
	private Properties chartMessageProp;
	
	/**
	 * Set by DataCtrl.pushAlarm and consumed by LoopHandler, which asks for new bars only when a
	 * push has arrived since its last request.
	 */
	private boolean hasNewPush = false;
	/**
	 * True between onPause and onResume; LoopHandler sends no refresh request while it is set.
	 */
	private boolean isInBackground = false;
	private TimeScaleDrawable time_scale_drawable = null;
	
	/**
	 * Window state read from WINDOWS_STATUS on composite pages and updated by WINDOW_CHANGE; the
	 * value 2 selects the layout with the main chart alone, and -1 means it was never read.
	 */
	private int mWindowState = -1;
	
	private ViewGroup pnl_chart_main_value = null;
	/**
	 * Marks a stock switch in progress; loadStock then leaves the sliding title's enabled state as
	 * it is and clears the flag at its end.
	 */
	private boolean isJustChangeStock = false;
	/**
	 * isChangeStockNeedMoveLast is armed on a stock switch and turned by doDataInit into
	 * isNeedMoveLast, which makes the next refreshValueBar scroll full-page charts to the last bar
	 * once.
	 */
	private boolean isChangeStockNeedMoveLast = true;
	
	private boolean isNeedMoveLast = true;
	
	/**
	 * Whether prices are shown as fractions; every item change recomputes it by one rule:
	 * isShowFraction is true and cBuy is neither null, empty nor "1".
	 */
	private boolean isFraction = false;
	
	/**
	 * Read from the configuration key "TechDiagramEnableCache" in onCreate; only "Y" turns the
	 * disk cache on.
	 */
	private boolean enableCache = false;
	
	/**
	 * Number of bars asked for on a first load, 300 on composite pages and 1000 otherwise; a reply
	 * whose count field equals the mode's size is cached whole, and mergeCache keeps the cache at
	 * this size.
	 */
	private int compositeTickSize = 300;
	private int fullTickSize = 1000;
	
	/**
	 * String forms of the two sizes, sent as the counter of a full request.
	 */
	private String compositeCounterStr = String.valueOf(compositeTickSize);
	private String fullCounterStr = String.valueOf(fullTickSize);
	
	/**
	 * One touch listener shared by every chart view, pnl_space, pnl_time and the sub-chart control
	 * panel while sub-chart two is hidden; it turns raw touches into ChartEventListener calls.
	 */
	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
	
	int subChartValueIds[] = { R.id.pnl_chart_sub1_value, R.id.pnl_chart_sub2_value, R.id.pnl_chart_sub3_value };
	/**
	 * Up and down arrow icons per indicator color index, column 0 for a rising value and column 1
	 * for a falling one; refreshValueBar indexes it with the layer's color index, which must
	 * therefore be 0 to 5.
	 */
	int valueIconIds[][] = {
			{ R.drawable.img_ico_value_up1, R.drawable.img_ico_value_dn1 },
			{ R.drawable.img_ico_value_up2, R.drawable.img_ico_value_dn2 },
			{ R.drawable.img_ico_value_up3, R.drawable.img_ico_value_dn3 },
			{ R.drawable.img_ico_value_up4, R.drawable.img_ico_value_dn4 },
			{ R.drawable.img_ico_value_up5, R.drawable.img_ico_value_dn5 },
			{ R.drawable.img_ico_value_up6, R.drawable.img_ico_value_dn6 } };

	/**
	 * Main chart layers are static, so all instances of this fragment share them;
	 * doActionChartMain replaces both, and the parsers set their digit count.
	 */
	private static TechFormula layerMain = null;
	
	private static TechFormula layerMainPoint = null;
	private LinearLayout pnl_time = null;
	
	/**
	 * Decimal places shown for prices, recalculated by calculateDigit after each parse; static
	 * like the main layers that read it.
	 */
	private static int digit = 0;
	
	/**
	 * Number of bar lines in the last parsed reply; the DATA_CHANGE handler uses it to decide how
	 * far to scroll and then sets it back to 0.
	 */
	private static int tickLength = 0;
	
	/**
	 * Package number of the newest main chart request; DataCtrl.callback drops any reply with
	 * another number, and changeStock sets -999 so replies to earlier requests stop matching.
	 */
	private int chart2PackageNo = -999;
	/**
	 * Stays false in this class; while false onFling returns at once and drags on sub-charts
	 * scroll the chart instead of switching items.
	 */
	private boolean turnOnsubchartChangeStockFunction = false;
	
	/**
	 * Set when popBackToComposite has to rotate to portrait first; onConfigurationChanged sees it,
	 * clears it and finishes the pop.
	 */
	private boolean popbackFromLandscape = false;
	/** 返回個股頁時要回到的功能頁代碼 (onCreate 設定) */
	private String popbackFunctionCode;
	
	/** 標題列的個股名稱 (可左右滑動換股)；slidingViewBackup 為技術線圖版面內的標題 */
	private SlidingView slidingView, slidingViewBackup;
	/** 點標題列時列出自選股的選單 */
	private ListPopupWindow itemPopupWindow;
	/**
	 * Adapter of itemPopupWindow, created in onCreateView only for single-window pages and the
	 * multiple-window full page.
	 */
	private PopupAdapter popupAdapter;
	
	int[] chartSubZoomButtonIds = { R.id.btn_chart_sub1_zoom, R.id.btn_chart_sub2_zoom, R.id.btn_chart_sub3_zoom };
	int[] chartSubButtonIds = { R.id.btn_chart_sub1, R.id.btn_chart_sub2, R.id.btn_chart_sub3 };
	
	/**
	 * When non-null, onEvent(0) scrolls back to its start index, restores its selection and then
	 * clears it.
	 */
	private TimeScale timeScaleOld = null;
	
	int[] chartSubCtrlIds = { R.id.pnl_chart_sub1_ctrl, R.id.pnl_chart_sub2_ctrl, R.id.pnl_chart_sub3_ctrl };
	
	/**
	 * Names for the state_pnl_top values; the code itself writes the numbers 0 to 3.
	 */
	private static final int STATE_SETUP = 0;
	private static final int STATE_WAIT = 1;
	private static final int STATE_LAST = 2;
	private static final int STATE_SELECT = 3;
	
	/**
	 * eventHandler carries work from network callbacks to the UI thread; loopHandler is the
	 * one-second refresh timer, which starts ticking as soon as onCreate constructs it.
	 */
	private EventHandler eventHandler;
	private LoopHandler loopHandler;
	
	
	/**
	 * Finds the largest number of decimal places among the item's formatted price fields, so every
	 * price on the chart shows the same precision; for example formatted prices "12.5", "12.75"
	 * and "13" give 2, and a null item gives 0.
	 */
	private int calculateDigit() {
		if (mItemData==null){
			return 0;
		}
		
		int digit = 0;
		String str[] = new String[] {mItemData.open,mItemData.hi,mItemData.low,mItemData.deal,mItemData.upPrice,mItemData.downPrice,mItemData.yClose};
		
		for(int i=0;i<str.length;i++){
			if (str[i]!=null&&str[i].length()>0){
				// Formatting first makes the count follow the market's display format rather than
				// the raw string.
				String newStr = FinanceFormat.formatPrice(mItemData.marketType, str[i]); 
				int index = newStr.indexOf(".");
				if (index>-1){
					digit = Math.max(digit, newStr.length()-index-1);
				}
			}
		}
		
		return digit;
		
	}
	
	
	/**
	 * 改變技術圖的狀態
	 * 
	 * @param pno
	 *            : 0, 1, 2
	 * @param model
	 *            : 1, 2, 3
	 */
	private void changeChartSubView(int pno, int model) {
		// pno : 位置 0, 1, 2
		// model : 目前模式 1, 2, 3
		switch (model) {
			// Minimizing: when exactly one NORMAL sub-chart remains it is promoted to MAX so it
			// takes the freed space; for example {NORMAL, NORMAL, HIDE} with pno 0 becomes {MINI,
			// MAX, HIDE}.
			case STATUS_MINI: {
				statusChartSub[pno] = STATUS_MINI;
				int count = 0;
				for (int i = 0; i < 3; i++) {
					if (statusChartSub[i] == STATUS_NORMAL) {
						count++;
					}
				}
				if (count == 1) {
					for (int i = 0; i < 3; i++) {
						if (statusChartSub[i] == STATUS_NORMAL) {
							statusChartSub[i] = STATUS_MAX;
							break;
						}
					}
				}
			}
				break;
			// Restoring: a sub-chart that is not MAX becomes NORMAL and the first MAX one drops
			// back to NORMAL; restoring the MAX one sets every visible sub-chart to NORMAL, so
			// {MAX, MINI, MINI} with pno 0 gives {NORMAL, NORMAL, NORMAL}.
			case STATUS_NORMAL: {
				if (statusChartSub[pno] != STATUS_MAX) {
					statusChartSub[pno] = STATUS_NORMAL;
					
					for (int i = 0; i < 3; i++) {
						if (statusChartSub[i] == STATUS_MAX) {
							statusChartSub[i] = STATUS_NORMAL;
							break;
						}
					}
				} else {
					for (int i = 0; i < 3; i++) {
						if (statusChartSub[i] != STATUS_HIDE) {
							statusChartSub[i] = STATUS_NORMAL;
						}
					}
				}
			}
				break;
			// Maximizing: pno becomes MAX and every other visible sub-chart MINI, while hidden
			// ones keep HIDE, so {NORMAL, NORMAL, HIDE} with pno 1 gives {MINI, MAX, HIDE}.
			case STATUS_MAX: { // 變單獨動作
				for (int i = 0; i < 3; i++) {
					if (statusChartSub[i] != STATUS_HIDE) {
						if (i == pno) {
							statusChartSub[i] = STATUS_MAX;
						} else {
							statusChartSub[i] = STATUS_MINI;
						}
					}
				}
			}
				break;
		}
		
		// Only refreshChartSubView turns the new states into icons and visibility.
		refreshChartSubView();
	}
	
	
	/**
	 * Rebuilds the main layers and lays the page out for its mode: full pages show all sub-charts
	 * with the stored lower panel height and the setup bar, while composite pages show the
	 * frequency row and either the main chart alone (mWindowState 2) or the main chart with
	 * sub-chart one.
	 */
	private void changeSubChartState() {
		
		// A missing view ends the layout work silently through the NullPointerException catch at
		// the end, leaving the remaining views as they were.
		try {
			doActionChartMain(this.mSetupInfo.chart_main, this.mSetupInfo.chart_main_point);
			
			if (!tdisComposite) {
				this.showChartSub = new boolean[] { true, true, true };
				
				// Reloading the setup restores the heights stored per orientation before
				// setChartDnHeight applies them.
				this.mSetupInfo.loadView();
				
				// Lower panel height is stored separately for landscape and portrait; any other
				// requested orientation keeps the current layout.
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					this.setChartDnHeight(this.mSetupInfo.getHeightDnH());
				} else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					this.setChartDnHeight(this.mSetupInfo.getHeightDnV());
				}
				
				frequencySelectLayout.setVisibility(View.GONE);
				panel_setup_bar.setVisibility(View.VISIBLE);
				
			} else {
				frequencySelectLayout.setVisibility(View.VISIBLE);
				panel_setup_bar.setVisibility(View.GONE);
				View targetView = null;
				
				targetView = this.frame_tech_diagram.findViewById(R.id.btn_chart_main_point);
				targetView.setVisibility(View.GONE);
				targetView = this.frame_tech_diagram.findViewById(R.id.btn_chart_sub1);
				targetView.setVisibility(View.GONE);
				targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_full);
				targetView.setVisibility(View.GONE);
				targetView = this.frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom);
				targetView.setVisibility(View.GONE);
				targetView = this.frame_tech_diagram.findViewById(R.id.btn_split);
				targetView.setVisibility(View.GONE);
				
				if (mWindowState == 2) {
					// The default 5 is the day frequency; stored values stay within 0 to 7, so
					// they match a button tag.
					byte freq = this.loadSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) 5);
					
					View temp = this.frame_tech_diagram.findViewById(R.id.frequencySelect);
					if (temp != null) {
						// Buttons carry tags 0 to 7, so the stored frequency picks the button
						// whose label is drawn inside the chart.
						Button b = (Button) this.frequencySelect.findViewWithTag((int) freq);
						String mPrevData = b.getText().toString();
						this.setMainChartFrequencyText(mPrevData);
					}
					
					pnl_time.setVisibility(View.VISIBLE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_dn);
					targetView.setVisibility(View.GONE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_main_value_layout);
					targetView.setVisibility(View.GONE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnlTopInfoBar);
					targetView.setVisibility(View.GONE);
					
					targetView = this.chartSub[0];
					targetView.setVisibility(View.GONE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_sub1);
					targetView.setVisibility(View.GONE);
					targetView = this.chartSub[1];
					targetView.setVisibility(View.GONE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_sub2);
					targetView.setVisibility(View.GONE);
					targetView = this.chartSub[2];
					targetView.setVisibility(View.GONE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_sub3);
					targetView.setVisibility(View.GONE);
					
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_up);
					LinearLayout.LayoutParams chart_up_params = (LinearLayout.LayoutParams) targetView.getLayoutParams();
					// A new LayoutParams with height 0 and weight 1 makes the upper panel take all
					// the height left by the hidden lower panel.
					chart_up_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					chart_up_params.weight = 1;
					targetView.setLayoutParams(chart_up_params);

					this.frame_tech_diagram.requestLayout();
				} else {
					this.setMainChartFrequencyText("");
					
					targetView = null;
					
					// Reads the app's target SDK; if the lookup fails target_sdk stays 0 and the
					// weights below fall back to upper 1, lower 2.
					PackageManager packageManager = activity.getPackageManager();
					int target_sdk = 0;
					try {
						ApplicationInfo ai = packageManager.getApplicationInfo(activity.getPackageName(), 0);
						if (ai != null) {
							target_sdk = ai.targetSdkVersion;
						}
					} catch (Exception e) {
						target_sdk = 0;
					}
					
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_dn);
					targetView.setVisibility(View.VISIBLE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_up);
					LinearLayout.LayoutParams chart_up_params = (LinearLayout.LayoutParams) targetView.getLayoutParams();
					chart_up_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					
					// Upper to lower weight is 2 to 1 only when the target SDK is at least O and
					// the device at least N; otherwise it is 1 to 2.
					if (target_sdk >= Build.VERSION_CODES.O && PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.N) {
						chart_up_params.weight = 2;
					} else {
						chart_up_params.weight = 1;
					}
					targetView.setLayoutParams(chart_up_params);
					
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_dn);
					LinearLayout.LayoutParams chart_dn_params = (LinearLayout.LayoutParams) targetView.getLayoutParams();
					chart_dn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					
					if (target_sdk >= Build.VERSION_CODES.O && PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.N) {
						chart_dn_params.weight = 1;
					} else {
						chart_dn_params.weight = 2;
					}
					targetView.setLayoutParams(chart_dn_params);
					
					targetView = this.frame_tech_diagram.findViewById(R.id.pnlTopInfoBar);
					targetView.setVisibility(View.VISIBLE);
					
					
					this.frame_tech_diagram.findViewById(R.id.pnl_chart_up).invalidate();
					this.frame_tech_diagram.findViewById(R.id.pnl_chart_dn).invalidate();
				
					
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_main_value_layout);
					targetView.setVisibility(View.VISIBLE);
					
					pnl_time.setVisibility(View.VISIBLE);
					targetView = this.chartSub[0];
					targetView.setVisibility(View.VISIBLE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_sub1);
					targetView.setVisibility(View.VISIBLE);
					targetView = this.chartSub[1];
					targetView.setVisibility(View.GONE);
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_sub2);
					targetView.setVisibility(View.GONE);
					// Sub-chart three may be absent from the layout, so its slot is checked before
					// use.
					if (this.chartSub[2] != null) {
						targetView = this.chartSub[2];
						targetView.setVisibility(View.GONE);
						targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_sub3);
						targetView.setVisibility(View.GONE);
					}
					
					this.frame_tech_diagram.requestLayout();
				}
			}
		} catch (NullPointerException e) {
			// ignored
		}
	}
	
	/**
	 * Item popup click: in multiple-window mode the parent switches items (request 107 with the
	 * position as result code); in single-window mode this fragment switches and reloads itself.
	 */
	private AdapterView.OnItemClickListener itemV3ClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			itemPopupWindow.dismiss();

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				getParentFragment().onActivityResult(107, position, null);
			} else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
				changeStockPosition(position);
			}
		}
	};
	/**
	 * Push observer registered by query(); for a push about the current code it merges the fields
	 * into mItemData, recomputes the fraction rule and posts DATA_CHANGE so the charts redraw on
	 * the UI thread.
	 */
	private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {
		
		@Override
		public void pushAlarm(String obj, String tag, byte[] data) {
			ArrayList<STKItem> items = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list;
			STKItem stockData = items.get(0);
			// Only the first parsed item is compared; pushes for other codes are ignored.
			if(stockData.code.equals(mItemData.code)) {
				STKItemUtility.updateItem(mItemData, stockData);
				isFraction = (CommonUtility.isShowFraction(activity, mItemData)
					&& (mItemData.cBuy != null && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1")));
				Utility.setUtilityFraction(isFraction, mItemData);
				
				Message msg = eventHandler.obtainMessage(EventHandler.DATA_CHANGE,mItemData); 
				eventHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void pushMessage(String obj, String msg) {
		}
	};
	/** 副圖控制面板 資源索引 */
	int[] chartSubControlPanelIds = {
			R.id.pnl_chart_sub1_ctrl
			, R.id.pnl_chart_sub2_ctrl
			, R.id.pnl_chart_sub3_ctrl
	};
	
	/** 建立 Layout */
	private void createView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// The old show mode uses the classical layout, every other mode the current one.
		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
			frame_tech_diagram = (RelativeLayout) inflater.inflate(
					R.layout.fragment_tech_diagram_chart,
					null, false);
		} else {
			frame_tech_diagram = (RelativeLayout) inflater.inflate(
					R.layout.fragment_tech_diagram_chart_classical,
					null, false);
		}
		if (CommonUtility.isLayoutResponseDebug(activity)) {
			CommonUtility.showLayoutResponseTime("TechniqueDiagram", frame_tech_diagram);
		}
		// The composite frame is always inflated, even though only the multiple-window Simple page
		// returns it.
		frame_tech_diagram_composite = (RelativeLayout) inflater.inflate(
				R.layout.fragment_tech_diagram_chart_composite,
				null, false);
		
		frame_tech_diagram.setBackgroundResource(R.drawable.shape_black);	
		frame_tech_diagram_composite.setBackgroundResource(R.drawable.shape_black);	
		
		// The time bar is taken from the frame that onCreateView will return.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple"))
			pnl_time = (LinearLayout) frame_tech_diagram_composite.findViewById(R.id.pnl_time); 
		else	
			pnl_time = (LinearLayout) frame_tech_diagram.findViewById(R.id.pnl_time);

		// Both branches show the time bar.
		if(tdisComposite && mWindowState == 2){
			pnl_time.setVisibility(View.VISIBLE);
		}else{
			pnl_time.setVisibility(View.VISIBLE);
		}
		
		panel_data_bar = (LinearLayout) frame_tech_diagram.findViewById(R.id.panel_data_bar);
		txt_time = (TextView) panel_data_bar.findViewById(R.id.txt_time);
		txt_open = (TextView) panel_data_bar.findViewById(R.id.txt_open);
		txt_close = (TextView) panel_data_bar.findViewById(R.id.txt_close);
		txt_hi = (TextView) panel_data_bar.findViewById(R.id.txt_hi);
		txt_low = (TextView) panel_data_bar.findViewById(R.id.txt_low);
		txt_vol = (TextView) panel_data_bar.findViewById(R.id.txt_vol);
		txt_open_fraction = (FuturesNumberChartView) panel_data_bar.findViewById(R.id.txt_open_fraction);
		txt_close_fraction = (FuturesNumberChartView) panel_data_bar.findViewById(R.id.txt_close_fraction);
		txt_hi_fraction = (FuturesNumberChartView) panel_data_bar.findViewById(R.id.txt_hi_fraction);
		txt_low_fraction = (FuturesNumberChartView) panel_data_bar.findViewById(R.id.txt_low_fraction);
		panel_data_box = (LinearLayout) frame_tech_diagram.findViewById(R.id.panel_data_box);
		panel_data_box.setOnClickListener(this);
		box_txt_time = (TextView) panel_data_box.findViewById(R.id.box_txt_time);
		box_txt_open = (TextView) panel_data_box.findViewById(R.id.box_txt_open);
		box_txt_close = (TextView) panel_data_box.findViewById(R.id.box_txt_close);
		box_txt_hi = (TextView) panel_data_box.findViewById(R.id.box_txt_hi);
		box_txt_low = (TextView) panel_data_box.findViewById(R.id.box_txt_low);
		box_txt_vol = (TextView) panel_data_box.findViewById(R.id.box_txt_vol);
		box_txt_open_fraction = (FuturesNumberChartView) panel_data_box.findViewById(R.id.box_txt_open_fraction);
		box_txt_close_fraction = (FuturesNumberChartView) panel_data_box.findViewById(R.id.box_txt_close_fraction);
		box_txt_hi_fraction = (FuturesNumberChartView) panel_data_box.findViewById(R.id.box_txt_hi_fraction);
		box_txt_low_fraction = (FuturesNumberChartView) panel_data_box.findViewById(R.id.box_txt_low_fraction);
		
		{
			panel_data_bar.findViewById(R.id.pnl_data_bar_hide).setOnClickListener(this);
			panel_data_bar.findViewById(R.id.pnl_data_bar_close).setOnClickListener(this);
			
			panel_setup_bar = frame_tech_diagram.findViewById(R.id.panel_setup_bar);
			panel_setup_bar.setOnClickListener(this);
			frame_tech_diagram.findViewById(R.id.btn_chart_main).setOnClickListener(this);

			// One arrow drawable, sized to 10 ratio units square, is shared as the right-hand icon
			// of the five selector buttons.
			Drawable down = activity.getResources().getDrawable(R.drawable.tech_button_arrow2);
			down.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 10), (int) UICalculator.getRatioWidth(activity, 10));

			((Button) frame_tech_diagram.findViewById(R.id.btn_frequency)).setCompoundDrawables(null, null, down, null);
			((Button) frame_tech_diagram.findViewById(R.id.btn_chart_main_point)).setCompoundDrawables(null, null, down, null);
			((Button) frame_tech_diagram.findViewById(R.id.btn_chart_sub1)).setCompoundDrawables(null, null, down, null);
			((Button) frame_tech_diagram.findViewById(R.id.btn_chart_sub2)).setCompoundDrawables(null, null, down, null);
			((Button) frame_tech_diagram.findViewById(R.id.btn_chart_main)).setCompoundDrawables(null, null, down, null);

			// Frequency row holder that changeSubChartState, updatePanelData and the data box
			// toggle.
			frequencySelectLayout = frame_tech_diagram.findViewById(R.id.frequencySelectLayoutStage3);

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && tdisComposite)	{			
				frequencySelectLayoutTransparent = frame_tech_diagram.findViewById(R.id.frequencySelectLayoutStage2);
			}
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {				
				if (arguments.getBoolean("Simple"))
					frequencySelect = (LinearLayout) frame_tech_diagram_composite.findViewById(R.id.frequencySelectStage3);
				else			
					frequencySelect = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelectStage3);	
				
			} else {
				frequencySelect = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelectStage3);
			}
		// The frequency kept in AppInfo drives the button label set further down.
		frequency_type.setType(AppInfo.info.getInt(AppInfoKey.TECHNIQUE_RANGE_INDEX));
		if (frequencySelect != null) {
			// Starts high so the loop keeps the smallest text size that fit any label; in portrait
			// that one size is then applied to all eight buttons.
			float font_width = 999f;
			LinearLayout.LayoutParams lp_radio = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			lp_radio.setMargins(0, 0, (int) UICalculator.getRatioWidth(activity, 1), 0);

			// Eight buttons, each with id and tag equal to a FrequencyType origin type 0 to 7; the
			// revert types have no button here.
			for (int i = 0; i < 8; i++) {
				final Button rb = (Button) inflater.inflate(R.layout.radio_button_for_tech_diagram_stage3,
						frequencySelect, false);
				rb.setId(i);
				rb.setTag(i);
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the cursor, marks only the tapped button, logs the change and
						// lets onResult(1, id) store the frequency, rebuild the layers and query.
						setSelect(-1);
						for (int j = 0; j < 8; j++) {
							Button btn = (Button) frequencySelect.getChildAt(j);
							btn.setSelected(false);
						}
						v.setSelected(true);
						BehaviorUtility.getInstance().addTechnicalDiagramFrequencyChange(activity, v.getId());
						onResult(1, v.getId());
					}
				});

				// Measures the text size that fits the label into an eighth of the screen width;
				// the button itself is not changed yet.
				float font_w = UICalculator.getAutoText(rb,
			                                            new FrequencyType(i).name,
			                                            (int) (UICalculator.getWidth(activity) / 8), // the label fits its key, an eighth of the row (lp_radio), not a sixteenth
			                                            UICalculator.getRatioWidth(activity, 12), Color.WHITE);
				
				rb.setContentDescription(new FrequencyType(i).name);
				if (font_w < font_width) font_width = font_w;

				frequencySelect.addView(rb, lp_radio);
			}
			for (int i = 0; i < frequencySelect.getChildCount(); i++) {
				// Configuration.ORIENTATION_PORTRAIT and ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				// are both 1, so this holds when portrait is requested.
				if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					Button btn = (Button) frequencySelect.getChildAt(i);
	
					UICalculator.setAutoText(btn,
					                         new FrequencyType(i).name,
					                         (int) (UICalculator.getWidth(activity) / 8), font_width, Color.WHITE);
				}
			}
		} else {
			// An empty View is used when no button row exists, so later setVisibility calls on
			// frequencySelectLayout need no null check.
			frequencySelectLayout=new View(activity);
		}
		/* 透明頻率選擇 Layout */
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && tdisComposite)	
			frequencySelectTransparent = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelectStage2);
		
		// Transparent overlay row: its button handler does the reload itself instead of going
		// through onResult, and hides the overlay when done.
		if (frequencySelectTransparent != null) {
	
			float font_width = 999f;
			for (int i = 0; i < 8; i++) {
				final Button rb = (Button) inflater.inflate(R.layout.radio_button_for_tech_diagram_stage3,
						frequencySelectTransparent, false);
				rb.setId(i);
				rb.setTag(i);
				rb.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						
						for(int j=0;j<8;j++)
						{
							Button btn=(Button) frequencySelectTransparent.getChildAt(j);
							btn.setSelected(false);
						}
						v.setSelected(true);
						setSelect(-1);
						frequency_type.setType(v.getId());
						BehaviorUtility.getInstance().addTechnicalDiagramFrequencyChange(activity, v.getId());
						AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);
						
						// 類型大於 7 時減 3 後再儲存
						int tempType = frequency_type.type;
						// Revert types 8 to 10 are stored as 5 to 7, so the stored value always
						// names one of the eight buttons; here v.getId() comes from a 0 to 7
						// button.
						if (frequency_type.type > 7) {			
							tempType -= 3;
						}
						saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) tempType);
						// Dropping the old bars first keeps doActionChartSub from giving the
						// sub-charts bars of the previous frequency.
						data = null;
						doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
						doActionChartSub(0, mSetupInfo.chart_sub1);
						doActionChartSub(1, mSetupInfo.chart_sub2);
						doActionChartSub(2, mSetupInfo.chart_sub3);
						//刷新價格框
						refreshValueBar();	
						// If the query throws, for example because dataCtrl is still null, a new
						// loader is created and asked again.
						try {
							dataCtrl.query();
						} catch (Exception e) {
							dataCtrl = new DataCtrl();
							dataCtrl.query();
							e.printStackTrace();
						}
						if(frequencySelectLayoutTransparent!=null)
							frequencySelectLayoutTransparent.setVisibility(View.GONE);
					}
				});
	
				float font_w = UICalculator.getAutoText(rb,
			                                            new FrequencyType(i).name,
			                                            (int) (UICalculator.getWidth(activity) / 8), // as the first row: the label fits its key, an eighth of the row (lp_radio below)
			                                            UICalculator.getRatioWidth(activity, 12), Color.WHITE);
				
				if (font_w < font_width) font_width = font_w;
				
				LinearLayout.LayoutParams lp_radio = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				lp_radio.setMargins(0, 0, (int) UICalculator.getRatioWidth(activity, 1), 0);
				frequencySelectTransparent.addView(rb, lp_radio);
			}
			for (int i = 0; i < frequencySelectTransparent.getChildCount(); i++) {
				if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					Button btn = (Button) frequencySelectTransparent.getChildAt(i);
					UICalculator.setAutoText(btn,
					                         new FrequencyType(i).name,
					                         (int) (UICalculator.getWidth(activity) / 8),
					                         font_width, Color.WHITE);
				}
			}
		}
		
		// Label of the frequency button in the setup bar; clicking it opens the full list, revert
		// types included.
		Button frequency = (Button) frame_tech_diagram.findViewById(R.id.btn_frequency);
		frequency.setOnClickListener(this);
		frequency.setText(frequency_type.name);

		// for Stage 3
		LinearLayout fullStage3Layout = (LinearLayout) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage3Layout);
		// The stage 3 zoom layout is 48 ratio units wide; both it and its button open the full
		// chart page through onClick.
		if (fullStage3Layout != null) {
			LinearLayout.LayoutParams lpStage3 = new LinearLayout.LayoutParams(
					(int) UICalculator.getRatioWidth(activity, 48), ViewGroup.LayoutParams.MATCH_PARENT);
			fullStage3Layout.setLayoutParams(lpStage3);
			fullStage3Layout.setContentDescription("zoomFullLayout");
			fullStage3Layout.setOnClickListener(this);
		}
		Button btnFull = (Button) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage3);
		if(btnFull!=null){
			btnFull.setContentDescription("BtnZoomToFull");
			btnFull.setOnClickListener(this);
		}

		// for Stage 2
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && tdisComposite)	{		
			LinearLayout fullStage2Layout = (LinearLayout) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage2Layout);
			LinearLayout.LayoutParams lpStage2 = new LinearLayout.LayoutParams(
					(int) UICalculator.getRatioWidth(activity, 48), ViewGroup.LayoutParams.MATCH_PARENT);
			fullStage2Layout.setLayoutParams(lpStage2);
			fullStage2Layout.setContentDescription("zoomFullLayout");
			fullStage2Layout.setOnClickListener(this);
			((Button) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage2)).setOnClickListener(this);
		}
		
		frame_tech_diagram.findViewById(R.id.pnl_inquiry).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.pnl_setup).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.pnl_zoom).setOnClickListener(this);
		// pnl_zoom returns to the composite page through popBackToComposite; the old show mode
		// hides it.
		frame_tech_diagram.findViewById(R.id.pnl_zoom).setContentDescription("BtnFullToZoom");
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
			frame_tech_diagram.findViewById(R.id.pnl_zoom).setVisibility(View.GONE);	
			
		View rotate = frame_tech_diagram.findViewById(R.id.pnl_rotate);
		if (rotate != null) {
			rotate.setContentDescription("RotateBtn");
			rotate.setOnClickListener(this);
		}
		// isMainChartView marks the views that hold the main layers.
		chart_main = (ChartView)frame_tech_diagram.findViewById(R.id.chart_main);
		chart_main.isMainChartView = true;
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")){
			chart_main_composite = (ChartView)frame_tech_diagram_composite.findViewById(R.id.chart_main);
			chart_main_composite.isMainChartView =  true;	
		}	
		// Chart events such as onEvent come back to this fragment; touches go through the shared
		// listener.
		chart_main.setOnChartEventListener(this);
		chart_main.setOnTouchListener(chart_touch_listener);
		frame_tech_diagram.findViewById(R.id.img_move_left).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.zoom_in).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.zoom_out).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.img_move_right).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.btn_chart_main_point).setOnClickListener(this);	
		// pnl_space and pnl_time act as drag handles: onDrag resizes the lower chart panel when
		// they are dragged.
		frame_tech_diagram.findViewById(R.id.pnl_space).setOnTouchListener(chart_touch_listener);
		frame_tech_diagram.findViewById(R.id.pnl_time).setOnTouchListener(chart_touch_listener);
		
									// 時間刻度		
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")){	
			// The time scale is drawn by the main chart of whichever frame is shown, as the
			// background of that frame's time scale view.
			time_scale_drawable = chart_main_composite.getTimeScaleDrawable();
			View time_scale = frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale);
			time_scale.setBackgroundDrawable(time_scale_drawable);
			time_scale_drawable.setView(time_scale);
		} else {		
			time_scale_drawable = chart_main.getTimeScaleDrawable();
			View time_scale = frame_tech_diagram.findViewById(R.id.pnl_time_scale);
			time_scale.setBackgroundDrawable(time_scale_drawable);
			time_scale_drawable.setView(time_scale);

		}

									// 副圖	
		for(int i=0 ;i< chartSubIds.length ;i++){
			chartSub[i] = (ChartView)frame_tech_diagram.findViewById(chartSubIds[i]);
			if(chartSub[i] != null){	
				chartSub[i].setOnTouchListener(chart_touch_listener);
				frame_tech_diagram.findViewById(chartSubButtonIds[i]).setOnClickListener(this);
				frame_tech_diagram.findViewById(chartSubControlPanelIds[i]).setOnClickListener(this);
			}
		}
									// 大圖	
		View chart_full_pnl = frame_tech_diagram.findViewById(R.id.pnl_chart_full);
			if(chart_full_pnl != null){
				chart_full = (ChartView)chart_full_pnl.findViewById(R.id.chart_full);	
				chart_full.setOnTouchListener(chart_touch_listener);	
				chart_full_pnl.findViewById(R.id.pnl_chart_full_ctrl).setOnClickListener(this);
				if(!pnl_chart_full_visibility)
					chart_full_pnl.setVisibility(View.GONE);	
			}
										// 一般線 X 座標單位	
				int unit_width = mSetupInfo.getUnitWidth();
				if(unit_width > 3){
					chart_main.setUnitWidth(unit_width);
					if (CommonInfo.showMode ==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple"))
						chart_main_composite.setUnitWidth(unit_width);
					for(int i=0 ;i<chartSubIds.length ;i++){
						if(chartSub[i] != null){
							chartSub[i].setUnitWidth(unit_width);
						}
					}
				}		
										// 初始化ChartView 的Layer
				initLayers(true);	
				chart_touch_listener.init(activity , chart_event_listener);
				// In portrait the setup and inquiry labels come from the message properties; if
				// that fails the properties are loaded again and the labels are set only when both
				// texts and views exist.
				if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					try {
						((TextView)frame_tech_diagram.findViewById(R.id.pnl_setup_setting)).setText(chartMessageProp.getProperty("SETTING"));
						((TextView)frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)).setText(chartMessageProp.getProperty("FIND_PRICE"));
					} catch(Exception e) {
						e.printStackTrace();
						chartMessageProp=ChartMessageUtility.initMessageProperties(activity);
						if(chartMessageProp!=null && chartMessageProp.getProperty("SETTING")!=null && chartMessageProp.getProperty("FIND_PRICE")!=null){
			                	if(frame_tech_diagram.findViewById(R.id.pnl_setup_setting)!=null)
			                		((TextView)frame_tech_diagram.findViewById(R.id.pnl_setup_setting)).setText(chartMessageProp.getProperty("SETTING"));
			                	if(frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)!=null)
			                		((TextView)frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)).setText(chartMessageProp.getProperty("FIND_PRICE"));
						}
					}
			}
		
			((TextView)panel_data_bar.findViewById(R.id.lbl_time)).setText(chartMessageProp.getProperty("LABEL_TIME"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_open)).setText(chartMessageProp.getProperty("LABEL_OPEN"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_hi)).setText(chartMessageProp.getProperty("LABEL_HI"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_low)).setText(chartMessageProp.getProperty("LABEL_LOW"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_close)).setText(chartMessageProp.getProperty("LABEL_CLOSE"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_vol)).setText(chartMessageProp.getProperty("LABEL_VOLUME"));
		}
	}

	/**
	 * Builds fresh main and overlay layers from the setup ids, loads the overlay's stored
	 * parameters for the current frequency code, stacks them on chart_main (with a volume layer
	 * first on some small pages) and saves the setup. Each call replaces the static layers, so the
	 * value rows must be refreshed afterwards.
	 */
	private void doActionChartMain(final byte chartMainId, final byte chartMainPointId) {

		TechSetupInfo.Info info = mSetupInfo.getInfo(chartMainId);
		TechSetupInfo.Info info_point = mSetupInfo.getInfo(chartMainPointId);
		layerMain = LayerFactory.newChart(info.layerId);
		layerMainPoint = LayerFactory.newChart(info_point.layerId);

		if(layerMainPoint != null){
			layerMainPoint.setDigitShown(digit);
			layerMain.setDigitShown(digit);
			Param param = layerMainPoint.getParam();

			if(param != null){
				// Parameters are stored per frequency code, so minute and day charts can keep
				// different settings; setParam runs only when loadParam found stored values.
				if(mSetupInfo.loadParam(param.getKEY(), frequency_type.frequencyCode + "_" + sid, param)){
					layerMainPoint.setParam(param);
				}
			}
		}

		ArrayList<Layer> list = new ArrayList<Layer>();

		// Small pages draw the main layer in its small form; the double-window state 2 page and
		// the multiple-window Simple page also put a volume layer into the candlestick chart.
		if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
			if(AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2 &&
					isComposite){
				list.add(new VolumeInCandlestick());
				layerMain.setSmallView(true);
			}else if(isComposite){
				layerMain.setSmallView(true);
			}
		}else if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){

			if(settings.getBoolean("Simple")){
				list.add(new VolumeInCandlestick());
				layerMain.setSmallView(true);
			}else if(settings.getBoolean("Medium")){
				layerMain.setSmallView(true);
			}
		}else if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW){
			if(isComposite){
				layerMain.setSmallView(true);
			}
		}else{
			if(isComposite){
				layerMain.setSmallView(true);
			}
		}
		list.add(layerMain);
		list.add(layerMainPoint);
		// calculateTimeScale recomputes the visible range for the new layer list before the
		// redraw.
		chart_main.setLayers(list);
		chart_main.calculateTimeScale();
		chart_main.invalidate();

		// The Simple page's composite chart shares the same layer objects.
		if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW &&
				settings.getBoolean("Simple")){
			chart_main_composite.setLayers(list);
			chart_main_composite.calculateTimeScale();
			chart_main_composite.invalidate();
		}

		((Button)frame_tech_diagram.findViewById(R.id.btn_chart_main)).setText(layerMain.getName());
		// The main layer button is shown only in the old show mode.
		if(com.drateto.variable.object.CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION){
			((Button)frame_tech_diagram.findViewById(R.id.btn_chart_main)).setVisibility(View.GONE);
		}else{
			((Button)frame_tech_diagram.findViewById(R.id.btn_chart_main)).setVisibility(View.VISIBLE);
		}
		((Button)frame_tech_diagram.findViewById(R.id.btn_chart_main_point)).setText(layerMainPoint.getName());
		// Keeps the frequency buttons in step with frequency_type after each rebuild.
		refreshFrequencySelectBox();
		mSetupInfo.saveView();
	}

	/**
	 * Rebuilds sub-chart index from setup id: a layer with its stored parameters, the main time
	 * scale and a data source. Info type 0 layers draw from the main bars; any other type gets its
	 * own DataTsCtrl, which queries only when showChartSub allows it. Nothing happens when the
	 * sub-chart view is absent.
	 */
	private void doActionChartSub(int index, final byte id) {
        if( chartSub[index] != null ) {
			// Clearing first keeps the old layer from drawing against the new data.
			chartSub[index].onDataInit(null);
            TechSetupInfo.Info info = mSetupInfo.getInfo(id);
            if (info != null) {
                layerSub[index] = LayerFactory.newChart(info.layerId);
                if (layerSub[index] != null) {
                    layerSub[index].setStk(mItemData);
                    Param param = layerSub[index].getParam();

                    if (param != null) {
                        if (mSetupInfo.loadParam(param.getKEY(), frequency_type.frequencyCode + "_" + sid, param)) {
                            layerSub[index].setParam(param);
                        }
                    }
                }

                ArrayList<Layer> list = new ArrayList<Layer>();
                list.add(layerSub[index]);
                chartSub[index].setLayers(list);
                // A type 0 layer reuses data; an old series loader is told to exit so its late
                // reply cannot overwrite this chart.
                if (info.type == 0) {
                    if (dataTsCtrlSub[index] != null) {
                        dataTsCtrlSub[index].exit();
                    }
                    dataTsCtrlSub[index] = null;
                    chartSub[index].onDataInit(data);
                } else {
                    chartSub[index].onDataInit(null);
                    // A new DataTsCtrl starts with no series, so its first query asks for the
                    // whole span of the main bars.
                    dataTsCtrlSub[index] = new DataTsCtrl(mItemData, chartSub[index], info);
                    if (showChartSub[index]) {
                        dataTsCtrlSub[index].query(index);
                    }
                }

                // Sharing the main time scale keeps the sub-chart's bars under the main chart's
                // bars.
                TimeScale timeScale = chart_main.getTimeScale();
                chartSub[index].setTimeScale(timeScale);
                if (tdisComposite) {
                    chartSub[index].setChartFrequencyText(info.name);
                }
                chartSub[index].invalidate();

                // update chart name
                ((Button) frame_tech_diagram.findViewById(chartSubButtonIds[index])).setText(info.name);
            }
            mSetupInfo.saveView();
        }
	}

	/**
	 * Runs on the UI thread for DATA_INIT after the first reply: hands data to all charts, aligns
	 * every chart's price column with the main one, clears the cursor and refreshes the panels.
	 * Sub-charts with their own series are queried here if they have not been yet.
	 */
	private void doDataInit() {
		hideProgressBar();
		// The main chart goes first because the price column width is measured from its data.
		chart_main.onDataInit(data, true);

		if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW &&
				settings.getBoolean("Simple")){
			chart_main_composite.onDataInit(data, true);
		}

		// 價格刻度寬度
		int width = chart_main.measureWidthValueScale();

		for(int i = 0; i < 3; i++){
			if(statusChartSub[i] != STATUS_HIDE){
				if(chartSub[i] != null){
					if(dataTsCtrlSub[i] == null){
						chartSub[i].onDataInit(data);
					}else{
						if(showChartSub[i]){
							// dataTsSented stops a second request when doDataInit runs again, for
							// example after a sub-chart tap on a composite page.
							if(!dataTsSented[i]){
								dataTsCtrlSub[i].query(i);
							}
						}
					}
				}
			}
		}

		if(chart_full != null){
			chart_full.onDataInit(data);
		}

		// Bar indexes may have changed, so any cursor is cleared.
		this.setSelect(-1);
		chart_main.setWidthValueScale(width);

		if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW &&
				settings.getBoolean("Simple")){
			chart_main_composite.setWidthValueScale(width);
		}

		View view = frame_tech_diagram.findViewById(R.id.pnl_chart_ctrl);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The control panel ends 10 pixels left of the price column.
		layoutParams.rightMargin = width  + 10;
		view.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		frame_tech_diagram.findViewById(R.id.pnl_space).setLayoutParams(params);

		if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW &&
				settings.getBoolean("Simple")){
			frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale_ctrl).setLayoutParams(params);
		}else{
			frame_tech_diagram.findViewById(R.id.pnl_time_scale_ctrl).setLayoutParams(params);
		}

		for(int i = 0 ; i < chartSubIds.length ; i++){
			if(statusChartSub[i] != STATUS_HIDE){
				if(chartSub[i] != null){
					frame_tech_diagram.findViewById(chartSubControlPanelIds[i]).setLayoutParams(params);	// 與chart同樣間隔
					if(chartSub[i] != null){
						chartSub[i].setWidthValueScale(width);
					}
				}
			}
		}

		// The range refresh copies the main time scale to the sub-charts now that they have data.
		this.refreshChartRange();

		if(pnl_chart_full_visibility){
			frame_tech_diagram.findViewById(R.id.pnl_chart_full_ctrl).setLayoutParams(params);	// 與chart同樣間隔
		}else{
			frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
		}

		frame_tech_diagram.findViewById(R.id.pnl_time_scale).refreshDrawableState();
		if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW &&
				!settings.getBoolean("Full")){
			frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale).refreshDrawableState();
		}

		updatePanelData();

		// After a stock switch, the next refreshValueBar scrolls to the last bar once.
		if(isChangeStockNeedMoveLast){
			isChangeStockNeedMoveLast = false;
			isNeedMoveLast = true;
		}

		//在建立走勢圖，刷新成交價台
		this.refreshValueBar();
	}

	/**
	 * Handles the result of a sub-chart parameter popup: status 0 reloads the stored parameters
	 * into the layer, 1 maximizes, 2 minimizes and 3 restores the sub-chart; id is not read.
	 */
	private void doResultChartSub(int status, int index, final byte id) {
		switch (status) {
		case 0:
			Param p = layerSub[index].getParam();
			mSetupInfo.loadParam(p.getKEY(), frequency_type.frequencyCode + "_" + sid, p);
			layerSub[index].setParam(p);
			this.refreshValueBar();
			break;
		case 1:
			this.changeChartSubView(index, STATUS_MAX);
			break;
		case 2:
			this.changeChartSubView(index, STATUS_MINI);
			break;
		case 3:
			this.changeChartSubView(index, STATUS_NORMAL);
			break;
		}
	}

	/**
	 * Tells the surrounding pager whether it may scroll: a long press passes false while the
	 * cursor is dragged, and most other paths pass true. Multiple-window pages ask the parent
	 * (request 102 with the area, or request 2), while single-window new-one pages and pages with
	 * a FRAME setting notify the observer.
	 */
	private void doViewMove(boolean status) {
		if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			if(settings.getBoolean("Simple")){
				Intent intent = new Intent();
				intent.putExtra("Area",settings.getInt("Area"));
				intent.putExtra("ScrollStatus", status);
				getParentFragment().onActivityResult(102, 0, intent);
			}else if(settings.getBoolean("Medium")){
				Intent intent = new Intent();
				intent.putExtra("Scroll", status);
				getParentFragment().onActivityResult(2, 0, intent);
			}
		}else if(com.drateto.variable.object.CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW &&
				com.drateto.variable.object.CommonInfo.isNewOneMode){
			Bundle bundle = new Bundle();
			bundle.putBoolean("IsScroll",status);
			AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
		}else{
			String fragmentName = settings.getString("FRAME");
			if(fragmentName != null){
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", fragmentName);
				bundle.putBoolean("IsScroll",status);
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
			}
		}
	}

	/**
	 * Pinch zoom: the new unit width is the chart width divided by the unit count, accepted only
	 * between 4 and 89 pixels and applied around the focus point. For example width 600 and 40
	 * units give 15 and return true; 200 units give 3 and return false, so the gesture is ignored.
	 */
	private boolean doZoom(float focus, int units) {
		int width = chart_main.layoutChart.width / units;
		if (width <= 3 || width >= 90) {
			return false;
		} else {
			//設置技術線清單的值
			this.mSetupInfo.setUnitWidth(width);
			//設置圖表的焦點
			chart_main.setUnitWidth(width, focus);
			// The selection is applied again after zooming so the cursor stays on its bar and in
			// view.
			int select = chart_main.getTimeScale().select;
			this.refreshChartRange();

			//刷新資料線清單的值
			if (select != -1) {
				this.setSelect(select);
			}
			return true;
		}
	}

	/**
	 * Widens bars by one pixel, up to 89; the width is stored in the setup so it survives a
	 * reload.
	 */
	private void doZoomIn() {
		// 保護單元顯示區間
		int width = chart_main.getUnitWidth() + 1;
		if (width < 90) {
			this.mSetupInfo.setUnitWidth(width);
			chart_main.setUnitWidth(width);
			int select = chart_main.getTimeScale().select;
		    this.refreshChartRange();
		    if (select != -1) {
		    	this.setSelect(select);
		    }
		}
	}

	/**
	 * Narrows bars by one pixel, down to 4.
	 */
	private void doZoomOut() {
		// 保護單元顯示區間
		int width = chart_main.getUnitWidth() - 1;
		if (width > 3) {
			// 設置技術線清單的值
			this.mSetupInfo.setUnitWidth(width);
		    // 設置圖表的焦點
			chart_main.setUnitWidth(width);
			int select = chart_main.getTimeScale().select;
			this.refreshChartRange();
		    // 刷新資料線清單的值
			if (select != -1) {
				this.setSelect(select);
			}
		}
	}

	/**
	 * Cache key: frequency symbol, revert flag, item code, then C on composite pages or F on full
	 * pages; day bars on a full page give "D" + "N" + code + "F" and revert day gives "D" + "Y" +
	 * code + "F", so the two never share an entry.
	 */
	private String getCachePath() {
		String tm = tdisComposite ? "C" : "F";//判斷是否為複合版走勢圖
		return frequency_type.symbol + frequency_type.needRevert + mItemData.code + tm;
	}

	/**
	 * Requested orientation 0 is landscape, where a progress dialog is used; other orientations
	 * hide the overlay through the handler so it runs on the UI thread.
	 */
	private void hideProgressBar() {
		if(this.activity.getRequestedOrientation() == 0){
			progressDialog.dismissProgressDialog();
		}else{
			eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.PROGRESS_OFF, null));
		}
	}

	/**
	 * Applies the setup to the views: shows sub-charts two and three according to
	 * mSetupInfo.layout, resets their states to NORMAL when isContentCreated, rebuilds every
	 * layer, recreates the overview layer and finally lays the page out with changeSubChartState.
	 */
	private void initLayers(boolean isContentCreated) {
		if (isContentCreated) {
			// Sub-chart one always starts NORMAL on a fresh build.
			this.statusChartSub[0] = 2;
		}
		// update sub chart
		if (this.mSetupInfo.layout > 0) { // 顯示
			// layout above 0 shows sub-chart two and above 1 also sub-chart three; a hidden one
			// gets HIDE whatever isContentCreated is.
			this.chartSub[1].setVisibility(View.VISIBLE);
			frame_tech_diagram.findViewById(R.id.pnl_chart_sub1_ctrl).setOnTouchListener(null);	// 恢復觸控
			frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.VISIBLE);
			frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.VISIBLE);
			if (isContentCreated) {
				this.statusChartSub[1] = 2;
			}
		} else { // 隱藏
			this.chartSub[1].setVisibility(View.GONE);
			// While sub-chart two is hidden, the sub-chart one control panel takes the shared
			// touch listener, and onDrag treats drags there as resizing the lower panel.
			frame_tech_diagram.findViewById(R.id.pnl_chart_sub1_ctrl).setOnTouchListener(chart_touch_listener);	// 禁止觸控
			frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.GONE);
			frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);
			this.statusChartSub[1] = 0;
		}
		// A layout without sub-chart three keeps it HIDE so every loop skips it.
		if (this.chartSub[2] == null) { // 沒有副圖三
			this.statusChartSub[2] = 0;
		} else {
			if (this.mSetupInfo.layout > 1) { // 顯示
				this.chartSub[2].setVisibility(View.VISIBLE);
				frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.VISIBLE);
				if (isContentCreated) {
					this.statusChartSub[2] = 2;
				}
			} else { // 隱藏
				this.chartSub[2].setVisibility(View.GONE);
				frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
				this.statusChartSub[2] = 0;
			}
		}
		this.refreshChartSubView();

		this.doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);

		this.doActionChartSub(0, mSetupInfo.chart_sub1);
		this.doActionChartSub(1, mSetupInfo.chart_sub2);
		this.doActionChartSub(2, mSetupInfo.chart_sub3);

		this.refreshValueBar();

		View view = frame_tech_diagram.findViewById(R.id.pnl_chart_full);
		if (view != null) {
			if (pnl_chart_full_visibility) {
				ArrayList<Layer> list = new ArrayList<Layer>();
				// A fresh overview layer on every rebuild; the next refreshChartRange sets its
				// range.
				this.candlestickFull = new CandlestickFull();
				list.add(this.candlestickFull);
				chart_full.setLayers(list);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}

		frame_tech_diagram.findViewById(R.id.pnl_chart).requestLayout();

		// 顯示或隱藏副圖
		this.changeSubChartState();
	}

	/**
	 * Reads the first stored byte under key and returns value when nothing is stored or reading
	 * fails.
	 */
	private byte loadSQLliteValuesByte(String key, byte value) {
		try {
			byte[] values = DBUtility.loadByteData(activity, key);
			if (values != null && values.length >= 1) {
				value = values[0];
			}
		} catch (Exception e) {
			// 讀取失敗時回傳預設值
		}
		return value;
	}
	
	/**
	 * Starts loading the current item: clears the sent flags and chart data, swaps in a new
	 * DataCtrl, resets the sub-chart series loaders, updates the header and sliding title, and
	 * then either shows the item's error or sends the chart query.
	 */
	private void loadStock()
	{
    	// Cleared so every sub-chart series is requested again once new bars arrive.
    	for(int i=0; i<this.dataTsSented.length; ++i)
    		dataTsSented[i] = false;

    	// Before createView there are no charts to load into.
    	if(chart_main == null)
    		return;
    	
		if(!isComposite)
			host.switchDelayHint(CommonInfo.isDelayItem(mItemData));
		
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple"))
		{
			chart_main_composite.onDataInit(null, true);
		}
		
		if(chart_full != null)
		{
			chart_full.onDataInit(null);
		}

		// exit() makes the old loader ignore replies and unregisters it, so only the new loader's
		// query fills data.
		if(dataCtrl != null)
			dataCtrl.exit();
		dataCtrl = new DataCtrl();
		
		for(int i=0; i<chartSubButtonIds.length; ++i)
		{
			if(chartSub[i] == null)
                continue;

			chartSub[i].onDataInit(null);
			// Visible sub-charts with their own series get a new loader holding no series, so the
			// next query asks for the full span again.
			if(statusChartSub[i] != STATUS_HIDE && dataTsCtrlSub[i] != null)
			{
				dataTsCtrlSub[i].exit();
				
				TechSetupInfo.Info setupInfo = null;
				switch(i)
				{
					case 0:
						setupInfo = mSetupInfo.getInfo(mSetupInfo.chart_sub1); break;
					case 1:
						setupInfo = mSetupInfo.getInfo(mSetupInfo.chart_sub2); break;
					case 2:
						setupInfo = mSetupInfo.getInfo(mSetupInfo.chart_sub3); break;
				}
			
				dataTsCtrlSub[i] = new DataTsCtrl(mItemData, chartSub[i], setupInfo);
			}
		}

		TextView txt_header = (TextView)frame_tech_diagram.findViewById(R.id.txt_header);
        LinearLayout child = (LinearLayout) frame_tech_diagram.findViewById(R.id.pnl_name2);
        if(frame_tech_diagram != null)
            frame_tech_diagram.findViewById(R.id.pnl_header);

        if(txt_header != null && tdisComposite == false)
        {
            // Items with name2 show it on two lines instead of the single header.
            if(mItemData.name2 != null)
            {
                TextView child1 = (TextView)frame_tech_diagram.findViewById(R.id.txt_name2_1);
                TextView child2 = (TextView)frame_tech_diagram.findViewById(R.id.txt_name2_2);

                // set text
                child1.setText(mItemData.name2[0]);
                child2.setText(mItemData.name2[1]);

                // visibility
                txt_header.setVisibility(View.GONE);
                child.setVisibility(View.VISIBLE);
            }
            else
            {
                // markets 11, 12 and 13 show the code instead of the name
                if(mItemData.marketType == null) {
                    // With no market type the name is used, or the code when there is no name.
                    txt_header.setText(mItemData.name != null ? mItemData.name : mItemData.code);
                }
                else if(mItemData.marketType.equals("11")
                        || mItemData.marketType.equals("12")
                        || mItemData.marketType.equals("13") ) {
                    txt_header.setText(mItemData.code);
                }
                else {
                    txt_header.setText(mItemData.name);
                }
                // visibility
                txt_header.setVisibility(View.VISIBLE);
                child.setVisibility(View.GONE);
            }
        }
		
		// slidingViewBackup is this layout's own title; on the multiple-window full page it also
		// becomes slidingView.
		slidingViewBackup = (SlidingView) frame_tech_diagram.findViewById(R.id.slidingTitle);

		// Only the multiple-window full page uses this layout's title as the sliding title that
		// query and onStockChange update.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full"))
		{
			slidingView = slidingViewBackup;
		}
		if(slidingViewBackup != null)
		{
			if(mItemData.name2 != null) {
				slidingViewBackup.setTextName(mItemData.name);
			}
			else
			{
				if(mItemData.marketType == null) {
					slidingViewBackup.setTextName(mItemData.name != null ? mItemData.name : mItemData.code);
				}
				else if(mItemData.marketType.equals("11")
						|| mItemData.marketType.equals("12")
						|| mItemData.marketType.equals("13") ) {
					slidingViewBackup.setTextName(mItemData.code);
				}
				else {
					slidingViewBackup.setTextName(mItemData.name);
				}
			}

			if(!isJustChangeStock)
			{
				// Swiping through items is enabled only when the list holds more than one.
				slidingViewBackup.setEnableSliding(stkItemList.size()>1);
			}

			slidingViewBackup.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
				@Override
				public void clickName(boolean show) {
					// On the multiple-window full page the current position is read from the
					// composite data so the popup highlights the right row.
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full"))
					{
						Bundle data = com.drateto.function.util.Utility.getCompositeData();
						int mPagePosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
						itemPosition = mPagePosition;
						popupAdapter.notifyDataSetChanged();
					}
					if(show)
					{
						switch (CommonInfo.showMode) {
						case CommonInfo.SHOW_MODE_OLD_VERSION:
						case CommonInfo.SHOW_MODE_SINGLE_WINDOW:
						case CommonInfo.SHOW_MODE_DOUBLE_WINDOW:
						case CommonInfo.SHOW_MODE_MULTIPLE_WINDOW:
							// The popup takes the right third of the screen, offset two thirds of
							// the width and one third wide; on a 1080 pixel wide screen that is
							// offset 720 and width 360.
							itemPopupWindow.setHorizontalOffset((int)(UICalculator.getWidth(activity)*2.0f/3.0f));
							itemPopupWindow.setWidth((int)(UICalculator.getWidth(activity)/3));
							itemPopupWindow.setAnchorView(slidingViewBackup);
							itemPopupWindow.show();
							itemPopupWindow.getListView().setSelection(itemPosition);
							itemPopupWindow.getListView().setPadding((int)UICalculator.getRatioWidth(activity, 5), 0, (int)UICalculator.getRatioWidth(activity, 5), 0);
							itemPopupWindow.getListView().setDivider(new ColorDrawable(0xFF000000));
							itemPopupWindow.getListView().setDividerHeight((int)UICalculator.getRatioWidth(activity, 1));
							itemPopupWindow.getListView().setCacheColorHint(0);
							break;
						}
					}
					else
					{
						switch (CommonInfo.showMode) {
						case CommonInfo.SHOW_MODE_OLD_VERSION:
						case CommonInfo.SHOW_MODE_SINGLE_WINDOW:
						case CommonInfo.SHOW_MODE_DOUBLE_WINDOW:
						case CommonInfo.SHOW_MODE_MULTIPLE_WINDOW:
							itemPopupWindow.dismiss();
							break;
						}
					}
				}

				@Override
				public void onNextItem() {
					// Multiple-window pages ask the parent to switch (105 for next, 106 for
					// previous); the other modes switch through nextItem and previousItem.
					isJustChangeStock = true;

					switch (CommonInfo.showMode) {
					case CommonInfo.SHOW_MODE_DOUBLE_WINDOW:
						nextItem();
						break;
					case CommonInfo.SHOW_MODE_MULTIPLE_WINDOW:
						getParentFragment().onActivityResult(105, 0, null);
						break;
					case CommonInfo.SHOW_MODE_SINGLE_WINDOW:
						nextItem();
						break;
					case CommonInfo.SHOW_MODE_OLD_VERSION:
						nextItem();
						break;
					}
				}

				@Override
				public void onPreviousItem() {
					isJustChangeStock = true;
					switch (CommonInfo.showMode) {
					case CommonInfo.SHOW_MODE_DOUBLE_WINDOW:
						previousItem();
						break;
					case CommonInfo.SHOW_MODE_MULTIPLE_WINDOW:
						getParentFragment().onActivityResult(106, 0, null);
						break;
					case CommonInfo.SHOW_MODE_SINGLE_WINDOW:
						previousItem();
						break;
					case CommonInfo.SHOW_MODE_OLD_VERSION:
						previousItem();
						break;
					}
				}

			});
			if(itemPopupWindow != null)
			{
				// Closing the popup by any means switches the sliding view back.
				itemPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if(slidingViewBackup != null)
						{
							slidingViewBackup.switchSlidingView();
						}
					}
				});
			}
		}
		
		// Full pages show or hide the stock list panel from lst_stock_visibility.
		if(!tdisComposite)
		{
			frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(
					lst_stock_visibility ? View.VISIBLE : View.GONE);
			if(frame_tech_diagram.findViewById(R.id.pnl_header) != null)
				frame_tech_diagram.findViewById(R.id.pnl_header).setSelected(lst_stock_visibility);
		}
		// An item with an error, or no item, drops data and shows the error panel; no chart
		// request is sent.
		if(mItemData == null || mItemData.error != null)	// error
		{
			data = null;
			TextView error = (TextView)frame_tech_diagram.findViewById(R.id.txt_error);
			if(this.mItemData!=null)
				UICalculator.setAutoText(error, mItemData.error+ "(\u6280\u8853\u7dda\u5716)", (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity,16), Color.WHITE);
			else UICalculator.setAutoText(error, "error(\u6280\u8853\u7dda\u5716)", (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity,16), Color.WHITE);
			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.GONE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.VISIBLE);
		}
		else
		{
			// The reply arrives in DataCtrl.callback, which posts DATA_INIT.
			this.dataCtrl.query();
			
			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.VISIBLE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.GONE);
		}
		
		if(isJustChangeStock)
		{
			// The switch is finished, so the next loadStock updates the title's sliding state
			// again.
			isJustChangeStock = false;
		}
	}
	
	// Merges the new records into the cached ones, keeping at most the tick limit,
	// or drops the cache when it no longer fits.
	private void mergeCache(String _cacheKey, String[] _recodes)
	{
		// Nothing to merge when the cache is empty; the entry read is the same one saved under
		// _cacheKey.
		byte[] bt = DiskCacheUtility.loadDataFromCache(mDiskLruCache, getCachePath());
		if(bt == null) return;
		
		// Records are separated by character 3 and fields by character 2; each field is KEY=VALUE,
		// with S the code, T the frequency symbol, C the bar count and D the bar lines, one
		// "time,open,high,low,close,volume" per line.
		String field = String.valueOf((char) 2), symbol = String.valueOf((char) 3);
		
		String string = com.drateto.function.util.Utility.readString(CommonUtility.copyByteArray(bt));
		if(string.length() > 0)
		{
			String[] symbols = string.split(symbol); 
			String date = null;
			int cacheLeng = 0;
			
			for(int n = 0; n < symbols.length; ++n)
			{
				String[] fields = symbols[n].split(field);
				for(int m = 0; m < fields.length; ++m)
				{
					String[] contents = fields[m].split("=");
					// A cached entry for another code or frequency is left as it is and nothing is
					// merged.
					if(contents[0].equalsIgnoreCase("S") && contents.length > 1)
					{
						String data = contents[1];
						if(!mItemData.code.equals(data))
							return;
					}
					else if(contents[0].equalsIgnoreCase("T") && contents.length > 1)
					{
						String type = contents[1];
						if(!frequency_type.symbol.equals(type))
						{
							return;
						}
					}
					else if(contents[0].equalsIgnoreCase("C") && contents.length > 1)
					{
						cacheLeng = Integer.parseInt(contents[1]);
					}
					else if(contents[0].equalsIgnoreCase("D") && contents.length > 1)
					{
						date = contents[1];
					}
				}
			}
			
			int num = 0;
			String recodeDate = null;
			
			// From the new records, C gives the number of new bars and D their lines; the inner
			// loop stops at the first D field.
			for(int i = 0; i < _recodes.length; ++i)
			{
				String[] fields = _recodes[i].split(field);
				for(int m = 0; m < fields.length; ++m)
				{
					String[] contents = fields[m].split("=");
					if(contents[0].equalsIgnoreCase("C") && contents.length > 1)
					{
						num = Integer.parseInt(contents[1]);
					}
					else if(contents[0].equalsIgnoreCase("D") && contents.length > 1)
					{
						recodeDate = contents[1];
						break;
					}
				}
			}
			
			// id is the time of the last cached bar; the new data must start with that same time,
			// otherwise the two cannot be joined and the cache entry is deleted.
			String id = date.substring(date.lastIndexOf("\n")+1, date.length());
			String[] elements = id.split(",");
			id = elements[0];
			
			if(!id.equals(recodeDate.substring(0, recodeDate.indexOf(","))) )
			{
				DiskCacheUtility.deleteDataFromCache(mDiskLruCache, _cacheKey);
				DiskCacheUtility.flush(mDiskLruCache);
				
				return;
			}
			
			int gotta_size;
			
			if(tdisComposite)
			{
				gotta_size = compositeTickSize;
			}
			else
			{
				gotta_size = fullTickSize;
			}
			// Merges only when the joined bars would exceed the size and the reply is smaller than
			// it. With size 1000, 1000 cached and 3 new bars, the 2 oldest lines are dropped, the
			// text is cut before the last cached time and the 3 new lines appended, leaving 1000.
			// Otherwise, such as 250 cached plus 3, the entry is deleted.
			if(cacheLeng + num > gotta_size && num < gotta_size)
			{
				String[] dates = string.split("D=");
				int lastIndex = 0;
				// Skips num - 1 line breaks to drop that many of the oldest lines.
				for(int e=0; e<num-1; ++e)
				{
					lastIndex = dates[1].indexOf("\n", lastIndex);
					++lastIndex;
				}
				String dataString = dates[0]+"D="+dates[1].substring(lastIndex, dates[1].length());
								
				// Cutting at id removes the last cached line, which the new data repeats as its
				// first line.
				dates = dataString.split(id);
				dataString = dates[0]+recodeDate;
				
				dataString = dataString.trim();
								
				DiskCacheUtility.saveDataToCache(mDiskLruCache, _cacheKey, com.drateto.function.util.Utility.readBytes(dataString));
				DiskCacheUtility.flush(mDiskLruCache);
			}
			else
			{
				DiskCacheUtility.deleteDataFromCache(mDiskLruCache, _cacheKey);
				DiskCacheUtility.flush(mDiskLruCache);
			}		
		}	
	}

	/**
	 * Parses a cached reply, in the same record format as parseGetChart2, into _data, reading only
	 * the D field. Unlike parseGetChart2 it does not catch bad lines, so any parse error reaches
	 * the PARSE_GETCHART2_CACHE handler, which deletes the entry and requests fresh bars.
	 */
	private void parseChart2Cache(String _cachePath, FrequencyType _frequenceType, TradeData _data, byte[] _bt)
	{
		String field = String.valueOf((char) 2), symbol = String.valueOf((char) 3);
		
		
		String string = com.drateto.function.util.Utility.readString(CommonUtility.copyByteArray(_bt));
		if(string.length() > 0)
		{
			String symbols[] = string.split(symbol);
			for(int n = 0; n < symbols.length; ++n)
			{
				String fields[] = symbols[n].split(field);
				for(int m = 0; m < fields.length; ++m)
				{
					String contents[] = fields[m].split("=");
					if(contents[0].equalsIgnoreCase("S"))
					{
						String data = contents[1];
					}
					else if(contents[0].equalsIgnoreCase("T"))
					{
						// the cycle type is not read here
					}
					else if(contents[0].equalsIgnoreCase("C"))
					{
						String count = contents[1];
					}
					else if(contents[0].equalsIgnoreCase("D") && contents.length > 1)
					{
						String lines[] = contents[1].split("\n");
						
						boolean didParse = false;
						// Items whose special tag holds I_E3 have their prices converted from
						// fraction notation; others go through the market's price format.
						if(mItemData.specialTag != null)
							if(mItemData.specialTag.containsKey("I_E3"))
								didParse = true;
						
						// tickLength is the number of lines just parsed; DATA_CHANGE uses it to
						// scroll.
						tickLength = lines.length;
						for(int i=0; i<lines.length; ++i)
						{
							String values[] = lines[i].split(",");
							float _open, _high, _low, _close;
							
							long _time_l;
							long _vol_l;
							
							
							if(didParse)
							{
							_time_l = Long.parseLong(values[0]);
							_open = Float.parseFloat(
								STKItemUtility.convertFractionFormat
								(mItemData.specialTag, values[1]));
							_high = Float.parseFloat(
								STKItemUtility.convertFractionFormat
								(mItemData.specialTag, values[2]));
							_low = Float.parseFloat(
								STKItemUtility.convertFractionFormat
								(mItemData.specialTag, values[3]));
							_close = Float.parseFloat(
								STKItemUtility.convertFractionFormat
								(mItemData.specialTag, values[4]));
							}

							else
							{
								_time_l = Long.parseLong(FinanceFormat.formatPrice(mItemData.marketType, values[0]));
								_open = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, values[1]));
								_high = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, values[2]));
								_low = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, values[3]));
								_close = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, values[4]));
							}
							// Volumes with a decimal point are truncated to whole units, so "12.7"
							// becomes 12.
							if(values[5].indexOf(".")>-1)
							{
								float f = Float.parseFloat(values[5]);
								_vol_l = (long) f;
							}
							else
							{
								_vol_l = Long.parseLong(values[5]);
							}
							_data.add(_time_l, _open, _close, _high, _low, _vol_l);
						}
						
						// Digits are recalculated from the item, then given to the data and both
						// main layers so all show the same precision.
						_data.setDigitShown
								(digit = calculateDigit());
						
						layerMainPoint.setDigitShown(digit);
						layerMain.setDigitShown(digit);
						
						_data.type = mItemData.type;
					}
				}
			}
		}
	}
	
	/**
	 * Returns to the composite page. In landscape it only requests portrait and sets
	 * popbackFromLandscape, and onConfigurationChanged then calls this method again in portrait;
	 * otherwise it tells the parent which function to show and pops according to the show mode.
	 */
	private void popBackToComposite() {
		mSetupInfo.saveView();
		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			popbackFromLandscape = true;
		}
		else {
			sendPopbackTarget();
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW
				&& CommonInfo.isNewOneMode)
			{
				getFragmentManager().popBackStack();
			}
			else
				switch (CommonInfo.showMode) {
				case CommonInfo.SHOW_MODE_DOUBLE_WINDOW:
					getFragmentManager().popBackStack();
					break;
				case CommonInfo.SHOW_MODE_MULTIPLE_WINDOW:
					if(arguments.getBoolean("Full"))
					{
						getParentFragment().onActivityResult(104, 0, null);
					}
					break;
				}
		}
	}
	/**
	 * Requests a snapshot of the current item. On success it merges the snapshot into mItemData,
	 * registers for pushes, adds the push observer once, stores the item in the list and, on the
	 * UI thread, rebuilds the layers and calls loadStock, which sends the chart query. An item
	 * that already carries an error sends nothing.
	 */
	private void query(){
		if (mItemData.error == null) {
			showProgressBar();

			PublishTelegram publisher = PublishTelegram.getInstance();
			publisher.send(publisher.getServerName(mItemData.code, true),
					FunctionTelegram.getInstance().getSTK(mItemData.code),
					new ICallback() {
						@Override
						public void callback(TelegramData telegramData) {
							hideProgressBar();

							// Both gateway and server codes must be 0; otherwise the reply's
							// message is shown as a toast.
							if (telegramData.gatewayCode == 0
									&& telegramData.peterCode == 0) {
								STKItem data = ParserTelegram
										.parseSTK(ParserTelegram.ParserType.QUERY,
												CommonUtility
														.copyByteArray(telegramData.content)).list.get(0);
								STKItemUtility.updateItem(mItemData, data);

								if (mItemData.error == null) {
									// Push registration is skipped in composite mode.
									// The push observer is added only once, so repeated queries do
									// not duplicate it.
									if (!isComposite) {
										PublishTelegram publisher = PublishTelegram
												.getInstance();
										publisher.register(publisher
												.getServerName(mItemData.code,
														false), mItemData.code);
									}

									if (!NetworkManager.getInstance()
											.hasObserver(push)) {
										NetworkManager.getInstance()
												.addObserver(push);
									}

									// 設定目前股票
									stkItemList.set(itemPosition,mItemData);

									activity.runOnUiThread(new Runnable() {
										public void run() {
											initLayers(true);
											isJustChangeStock = true;
											isChangeStockNeedMoveLast = true;
											loadStock();
											if (slidingView != null) {
												try {
													// Markets 11, 12 and 13 show the code in the title,
													// the others the name; any exception falls back to
													// the name.
													if(stkItemList.get(itemPosition).marketType.equals("11")){
														slidingView.setTextName(stkItemList.get(itemPosition).code);// 顯示NAME
													}else if(stkItemList.get(itemPosition).marketType.equals("12")){
														slidingView.setTextName(stkItemList.get(itemPosition).code);// 顯示NAME
													}else if(stkItemList.get(itemPosition).marketType.equals("13")){
														slidingView.setTextName(stkItemList.get(itemPosition).code);//　顯示NAME
													}else{
														slidingView.setTextName(stkItemList.get(itemPosition).name);//　顯示NAME
													}
												} catch (Exception e) {
													slidingView.setTextName(stkItemList.get(itemPosition).name);
													e.printStackTrace();
												}
											}
											if (slidingViewBackup != null) {
												try {
													if(stkItemList.get(itemPosition).marketType.equals("11")){
														slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);// 顯示NAME
													}else if(stkItemList.get(itemPosition).marketType.equals("12")){
														slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);// 顯示NAME
													}else if(stkItemList.get(itemPosition).marketType.equals("13")){
														slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);//　顯示NAME
													}else{
														slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);//　顯示NAME
													}
												} catch (Exception e) {
													slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
													e.printStackTrace();
												}
											}
											refreshRightMenu();
										}
									});
								}
							} else {
								ToastUtility.showMessage(activity,
										telegramData.message);
							}
						}

						// A timeout shows the message from the properties and hides the progress
						// indicator.
						public void callbackTimeout() {
							ToastUtility.showMessage(activity,getMessageProperties(activity).getProperty(
							"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							hideProgressBar();
						}
					});
		}
	}

	/**
	 * Pushes the main chart's visible range to every visible sub-chart and the overview, then
	 * pulls the cursor back into view: with range 100 to 159, a cursor at 170 moves to 159 and one
	 * at 90 moves to 100.
	 */
	private void refreshChartRange() {
		TimeScale timeScale = chart_main.getTimeScale();

		for (int i = 0; i < statusChartSub.length; i++) {
			if (statusChartSub[i] != STATUS_HIDE
					&& chartSub[i] != null)
				chartSub[i].setTimeScale(timeScale);
		}

		if (timeScale.select != -1) {
			if (timeScale.select < timeScale.indexStart) {
				setSelect(timeScale.indexStart);

			} else if (timeScale.select > timeScale.indexEnd) {
				setSelect(timeScale.indexEnd);
			}
		}

		if (candlestickFull != null) {
			candlestickFull.setRange(timeScale.indexStart, timeScale.indexEnd);
		}
		refreshValueBar();
		// The time scale drawable is redrawn last so it shows the new range.
		time_scale_drawable.invalidateSelf();
	}

	/* 顯示技術走勢圖狀態 */
	private void refreshChartSubView() {
		// Applies statusChartSub to the views: MINI hides the chart and shows the extend icon,
		// NORMAL shows it with the mini icon and MAX with the shrink icon; HIDE leaves the views
		// as they are.
		for (int i = 0; i < chartSubButtonIds.length; i++) {
			if(chartSub[i] != null){
				ImageView btn_chart_sub_zoom = (ImageView) frame_tech_diagram
						.findViewById(chartSubZoomButtonIds[i]);
				switch (statusChartSub[i]) {
				case STATUS_MINI:
					btn_chart_sub_zoom
					.setImageResource(R.drawable.slt_ico_extend);
					btn_chart_sub_zoom.invalidate();
					if(chartSub[i] != null){
						chartSub[i].setVisibility(View.GONE);
						chartSub[i].requestLayout();
					}
					break;
				case STATUS_NORMAL:
					btn_chart_sub_zoom.setImageResource(R.drawable.slt_ico_mini);
					btn_chart_sub_zoom.invalidate();
					if(chartSub[i] != null){
						chartSub[i].setVisibility(View.VISIBLE);
						chartSub[i].requestLayout();
					}
					break;
				case STATUS_MAX:
					btn_chart_sub_zoom
							.setImageResource(R.drawable.slt_ico_shrink);
					btn_chart_sub_zoom.invalidate();
					if(chartSub[i] != null){
						chartSub[i].setVisibility(View.VISIBLE);
						chartSub[i].requestLayout();
					}
					break;
				}
			}
		}
	}

	/**
	 * Stores value as a single byte under name; loadSQLliteValuesByte reads it back.
	 */
	private void saveSQLliteValuesByte(String name, byte value) {
		byte[] data = { value };
		DBUtility.saveData(activity, name, data);
	}

	/**
	 * Sets the height of the lower panel holding the sub-charts, clamps it and saves it for the
	 * current orientation.
	 */
	private void setChartDnHeight(int height) {
		Resources resources = activity.getResources();

		// Get the height of the action bar
		TypedArray abSize = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int actionBarHeight = (int) abSize.getDimension(0, 0);
		abSize.recycle();

		ViewGroup pnl_chart = (ViewGroup) frame_tech_diagram
				.findViewById(R.id.pnl_chart);
		ViewGroup pnl_chart_dn = (ViewGroup) pnl_chart
				.findViewById(R.id.pnl_chart_dn);

		// Upper bound: half of the screen height left after the action bar, the getDpi value and
		// the status bar.
		int chartMax = (int) UICalculator.getHeight(activity) - actionBarHeight
				- (int) com.drateto.securities.utility.PhoneUtility.getDpi(activity)
				- UICalculator.getStatusBarHeight(activity);
		chartMax /= 2;
		// 圖表Min：固定微控圖的高，與 全主圖 (如果勾選)
		int chartMin;
		// Lower bound: the fixed height of each visible sub-chart plus the overview chart; the
		// main-only layout (state 2) has no lower bound.
		if (mWindowState != 2) {
			chartMin = 0;
			for (int i = 0; i < statusChartSub.length; i++) {
				if (statusChartSub[i] != STATUS_HIDE) {
					chartMin += resources
							.getDimensionPixelSize(R.dimen.dmn_pnl_chart_sub_height);
				}
			}
			if (pnl_chart_full_visibility) {
				chartMin += resources.getDimensionPixelSize(R.dimen.dmn_pnl_chart_full_height);
			}
		} else {
			chartMin = 0;
		}

		// -1 asks for the largest height less 10 pixels.
		if (height == -1) {
			height = chartMax;
			height -= 10;
		}
		// Clamps to the maximum and then the minimum, so the minimum wins if they cross; with
		// maximum 800 and minimum 200, 900 becomes 800 and 150 becomes 200.
		if (height > chartMax)
			height = chartMax;
		if (height < chartMin)
			height = chartMin;

		LinearLayout.LayoutParams params;

		// At the minimum the sub-charts get zero height and weight, collapsing to their control
		// bars; above it each gets the height with weight 1.
		if (height == chartMin) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 1);
		}
		for (int i = 0; i < statusChartSub.length; i++) {
			if(chartSub[i] != null)
				chartSub[i].setLayoutParams(params);
		}

		pnl_chart_dn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height, 0));

		// Saved under the orientation that changeSubChartState reads back.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mSetupInfo.setHeightDnH(height);
		} else {
			mSetupInfo.setHeightDnV(height);
		}

		mSetupInfo.saveView();
	}

	/**
	 * Sets the frequency label drawn inside a composite main chart: the text is kept only on the
	 * double-window state 2 page and the multiple-window Simple page, and elsewhere an empty
	 * string clears it.
	 */
	private void setMainChartFrequencyText(String frequency) {
		String freStr = "";

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			int windowsStatus = AppInfo.info
					.getInt(AppInfoKey.WINDOWS_STATUS);

			if (windowsStatus == 2) {
				freStr = frequency;
			}
		}else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			if (chart_main != null
					&& arguments.getBoolean("Simple")) {
				freStr = frequency;
			}
		}

		// FrequencyType.setType calls this before the views exist; the chart_main check makes
		// those calls do nothing.
		if ((tdisComposite && chart_main != null)) {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
					&& arguments.getBoolean("Simple")) {
				((ChartView)frame_tech_diagram_composite.findViewById(R.id.chart_main)).setChartFrequencyText(freStr);
				((ChartView)frame_tech_diagram_composite.findViewById(R.id.chart_main)).invalidate();
			}else {
				((ChartView)frame_tech_diagram.findViewById(R.id.chart_main)).setChartFrequencyText(freStr);
				((ChartView)frame_tech_diagram.findViewById(R.id.chart_main)).invalidate();
			}
		}
	}

	/**
	 * Changes the item and keeps dependent state valid: clears the cursor when the code changes,
	 * maps revert frequencies to their origin ones for items without them and recomputes the
	 * fraction rule.
	 */
	private void setSTKItem(STKItem stkItem, boolean isInitialConfig) {
		// 改變股票時，清除目前游標
		if (mItemData != null && stkItem != null
				&& !mItemData.code.equals(stkItem.code)) {
			setSelect(-1);
		}

		this.mItemData = stkItem;
		// For items outside markets 01 and 02, or of type ZZ, type 8, 9 or 10 becomes 5, 6 or 7
		// and is stored.
		if (!("01".equals(mItemData.marketType) || "02"
				.equals(mItemData.marketType))
				|| "ZZ".equals(mItemData.type)) {

			if (frequency_type.type == 8) {
				frequency_type.setType(5);
				saveSQLliteValuesByte("TechParam_Frequency_" + sid,
						(byte) 5);
			}

			if (frequency_type.type == 9) {
				frequency_type
						.setType(6);
				saveSQLliteValuesByte("TechParam_Frequency_" + sid,
						(byte) 6);
			}

			if (frequency_type.type == 10) {
				frequency_type
						.setType(7);
				saveSQLliteValuesByte("TechParam_Frequency_" + sid,
						(byte) 7);
			}
		}

		if ((!CommonUtility.isShowFraction(activity, mItemData) || mItemData.cBuy == null
				|| mItemData.cBuy.equals("")
				|| mItemData.cBuy.equals("1"))) {
			isFraction = false;
		} else {
			isFraction = true;
		}
		Utility.setUtilityFraction(isFraction, mItemData);
	}

	/**
	 * Moves the cursor to select on every chart, or clears it with -1. A cursor index is clamped
	 * to the bars (300 bars and select 350 give 299), sets state_pnl_top to 3 and scrolls the
	 * charts just enough to show it; clearing resets the state to 0 and the touch listener. The
	 * data box and panels follow.
	 */
	private void setSelect(int select) {
		// It may run before createView, for example from item changes, so it returns until both
		// views exist.
		if (frame_tech_diagram == null || chart_main == null)
			return;

		// With no bars a non-negative index is handled like a clear for the panel state.
		if (select != -1 && data != null) {
			select = Math.min(data.size() - 1, Math.max(0, select));
			// 調整游標
			state_pnl_top = 3;
			if (!tdisComposite) {
				frame_tech_diagram.findViewById(R.id.pnl_chart_ctrl).setVisibility(View.VISIBLE);
			}

		} else {
			state_pnl_top = 0;
			if (chart_touch_listener != null) {
				chart_touch_listener
						.setChartState(0);
			}

			frame_tech_diagram.findViewById(R.id.pnl_chart_ctrl).setVisibility(
					View.GONE);
		}

		chart_main.setSelect(select);

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
				&& arguments.getBoolean("Simple")) {
			chart_main_composite.setSelect(select);
		}

		time_scale_drawable.invalidateSelf();

		for (int i = 0; i < chartSubIds.length; i++) {
			if (statusChartSub[i] != STATUS_HIDE && chartSub[i] != null)
				chartSub[i].setSelect(select);
		}

		if (select != -1) {
			lst_stock_visibility = false;
			frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(View.GONE);
			selectLast = select;
			TimeScale timeScale = chart_main.getTimeScale();

			// offset is how far the cursor lies outside the visible range: range 100 to 159 and
			// cursor 170 give 11, so the charts move 11 bars right; inside the range it is 0.
			int offset;
			if (select < timeScale.indexStart)
				offset = select - timeScale.indexStart;
			else if (select > timeScale.indexEnd)
				offset = select - timeScale.indexEnd;
			else
				offset = 0;

			// 移動畫面使游標可見
			if (offset != 0) {
				chart_main.moveBy(offset);

				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
						&& arguments.getBoolean("Simple")) {				
					chart_main_composite.moveBy(offset);
				}

				for (int i = 0; i < statusChartSub.length; i++) {
					if (statusChartSub[i] != STATUS_HIDE
							&& chartSub[i] != null)
						chartSub[i].setTimeScale(timeScale);
				}

				if (candlestickFull != null) {
					candlestickFull.setRange(timeScale.indexStart,
							timeScale.indexEnd);
				}
			}
		}
		
		TimeScale timeScale = chart_main.getTimeScale();
		// 移動 Data box 的box
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW
				|| CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			if (tdisComposite) {
				if (select == -1) {
					panel_data_box.setVisibility(View.INVISIBLE);
				} else {
					// location is the cursor's fraction across the visible range; past the middle
					// the box aligns to the left edge, otherwise to the right, so it sits on the
					// side away from the cursor.
					double location = (select - timeScale.indexStart)
							/ (double) (timeScale.indexEnd - timeScale.indexStart);
					int widthPanelData = chart_main.getWidth()
							- chart_main.getWidthValueScale();

					RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) panel_data_box
							.getLayoutParams());
					// The box is inset by an eighth of the plot width on each side, plus the price
					// column on the right.
					int marginWidth = widthPanelData / 8;
					params.setMargins(marginWidth, 0, marginWidth
							+ chart_main.getWidthValueScale(), 0);

					if (location > 0.5) {
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);//Remove property
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//Add property
					} else {
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);//Remove property
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//Add property
					}

					panel_data_box.setVisibility(View.VISIBLE);
				}
			}
		}
		updatePanelData();
		refreshValueBar();
	}

	/**
	 * Sets the type label drawn inside a sub-chart on composite pages.
	 */
	private void setSubChartTypeText(int subChartIndex, String type) {
		if (tdisComposite) {
			if(chartSub[subChartIndex] != null){
				chartSub[subChartIndex].setChartFrequencyText(type);
				((ChartView)frame_tech_diagram.findViewById(R.id.chart_main)).invalidate();
			}
		}
	}


    /**
     * Opens the sub-chart layer picker for result id no (4, 5 or 9) with chartType preselected:
     * two categories normally, four when either TechDiagramIncludeNewSub or ForceIncludeNewSub is
     * "Y". The first category is always the preferred list.
     */
    private void showChartSubSelect(View view, int no, byte chartType) {
        String[] titles;
        TechSetupInfo.Info[][] data;
        String prop = configProperties.getProperty("TechDiagramIncludeNewSub");
        boolean includeNew;
        // Either flag set to "Y" switches on the four-category list; a missing ForceIncludeNewSub
        // counts as not "Y".
        if (prop != null && prop.equals("Y") || "Y".equals(configProperties.getProperty("ForceIncludeNewSub"))) {
            includeNew = true;
        } else {
            includeNew = false;
        }
        if (includeNew) {
            titles = new String[4];
            data = new TechSetupInfo.Info[4][];
            titles[0] = chartMessageProp.getProperty("COMMON");
            titles[1] = chartMessageProp.getProperty("PRICE_AND_VOLUME");
            titles[2] = chartMessageProp.getProperty("BARGAINING_CHIP");
            titles[3] = chartMessageProp.getProperty("FINANCE");

            data[0] = mSetupInfo.preferred_list[1].toArray(new TechSetupInfo.Info[0]);
            data[1] = TechSetupInfo.FORMULA_LIST[2][0];
            data[2] = TechSetupInfo.FORMULA_LIST[2][1];
            data[3] = TechSetupInfo.FORMULA_LIST[2][2];
        } else {
            titles = new String[2];
            data = new TechSetupInfo.Info[2][];
            titles[0] = chartMessageProp.getProperty("COMMON");
            titles[1] = chartMessageProp.getProperty("PRICE_AND_VOLUME");
            data[0] = mSetupInfo.preferred_list[1].toArray(new TechSetupInfo.Info[0]);
            data[1] = TechSetupInfo.FORMULA_LIST[2][0];
        }

        TechniqueDiagramSelectOption lvPopupWindow = new TechniqueDiagramSelectOption(activity, this, no,
                chartMessageProp.getProperty("SUB_DIAGRAM_INDEX"),
                chartType, titles, data);

        // Layouts with pnl_popup_window show the picker inside it; others use a centered popup at
        // 70% by 80% of the frame.
        View panel = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
        if (panel != null) {
            lvPopupWindow.showPanel(panel);
        } else {
            lvPopupWindow.showCenter(view, (int) (frame_tech_diagram.getWidth() * 0.7), (int) (frame_tech_diagram.getHeight() * 0.8));
        }
    }

    /**
     * Counterpart of hideProgressBar: landscape uses the host's progress dialog, other
     * orientations post PROGRESS_ON.
     */
    private void showProgressBar() {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            host.showProgressDialog();
        } else {
            Handler eventHandler = this.eventHandler;
            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.PROGRESS_ON, null));
        }
    }

    /**
     * 更新Panel資訊
     */
    private void updatePanelData() {
        // States 0 and 1 show the frequency row and setup bar and hide the data bar; nothing else
        // is updated.
        if (state_pnl_top == 0 || state_pnl_top == 1) {
            frequencySelectLayout.setVisibility(View.VISIBLE);
            panel_data_bar.setVisibility(View.GONE);
            if (panel_setup_bar != null && !tdisComposite) {
                panel_setup_bar.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (panel_setup_bar != null) {
            panel_setup_bar.setVisibility(View.GONE);
        }

        if (!tdisComposite) {
            frequencySelectLayout.setVisibility(View.GONE);
            panel_data_bar.setVisibility(View.VISIBLE);
        }


        int index = 0;
        // State 2 shows the last bar with the hide button, state 3 the cursor bar with the close
        // button.
        if (state_pnl_top == 2) {
            index = data.size() - 1;
            panel_data_bar.findViewById(R.id.pnl_data_bar_hide).setVisibility(View.VISIBLE);
            panel_data_bar.findViewById(R.id.pnl_data_bar_close).setVisibility(View.GONE);
        } else if (state_pnl_top == 3) {
            index = chart_main.getSelect();
            panel_data_bar.findViewById(R.id.pnl_data_bar_hide).setVisibility(View.GONE);
            panel_data_bar.findViewById(R.id.pnl_data_bar_close).setVisibility(View.VISIBLE);
        }

        // The reference price is the previous bar's close, or bar 0's own close for index 0.
        double ref = data.getClose((index - 1 > -1) ? index - 1 : 0);

        txt_time.setTextColor(Color.YELLOW);
        txt_time.setText(data.getShortTimeString(index));
        box_txt_time.setTextColor(Color.YELLOW);
        box_txt_time.setText(data.getShortTimeString(index));
        box_txt_time.invalidate();

        // Bar 0 has no previous bar, so its prices are yellow; later bars use getColor, where
        // above the reference is red, below green and equal yellow, so with reference 50.0 an open
        // of 51.0 is red.
        if (index == 0) {
            txt_open.setTextColor(Color.YELLOW);
            txt_open_fraction.setTextColor(Color.YELLOW);
            box_txt_open.setTextColor(Color.YELLOW);
            box_txt_open_fraction.setTextColor(Color.YELLOW);
        } else {
            txt_open.setTextColor(getColor(ref, data.getOpen(index)));
            txt_open_fraction.setTextColor(getColor(ref, data.getOpen(index)));
            box_txt_open.setTextColor(getColor(ref, data.getOpen(index)));
            box_txt_open_fraction.setTextColor(getColor(ref, data.getOpen(index)));
        }
        // Fraction items show the FuturesNumberChartView and hide the plain text view; the box
        // versions also get the time label's height.
        if (isFraction) {
            txt_open.setVisibility(View.GONE);
            txt_open_fraction.setVisibility(View.VISIBLE);
            txt_open_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getOpen(index), mItemData, null));
        } else {
            txt_open_fraction.setVisibility(View.GONE);
            txt_open.setVisibility(View.VISIBLE);
            txt_open.setText(data.getOpenStr(index));
        }

        if (isFraction) {
            box_txt_open.setVisibility(View.GONE);
            box_txt_open_fraction.setVisibility(View.VISIBLE);
            box_txt_open_fraction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, box_txt_time.getHeight()));
            box_txt_open_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getOpen(index), mItemData, null));
        } else {
            box_txt_open_fraction.setVisibility(View.GONE);
            box_txt_open.setVisibility(View.VISIBLE);
            box_txt_open.setText(data.getOpenStr(index));
        }


        if (index == 0) {
            txt_close.setTextColor(Color.YELLOW);
            txt_close_fraction.setTextColor(Color.YELLOW);
            box_txt_close.setTextColor(Color.YELLOW);
            box_txt_close_fraction.setTextColor(Color.YELLOW);
        } else {
            txt_close.setTextColor(getColor(ref, data.getClose(index)));
            txt_close_fraction.setTextColor(getColor(ref, data.getClose(index)));
            box_txt_close.setTextColor(getColor(ref, data.getClose(index)));
            box_txt_close_fraction.setTextColor(getColor(ref, data.getClose(index)));
        }
        if (isFraction) {
            txt_close.setVisibility(View.GONE);
            txt_close_fraction.setVisibility(View.VISIBLE);
            txt_close_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getClose(index), mItemData, null));
        } else {
            txt_close_fraction.setVisibility(View.GONE);
            txt_close.setVisibility(View.VISIBLE);
            txt_close.setText(data.getCloseStr(index));
        }

        if (isFraction) {
            box_txt_close.setVisibility(View.GONE);
            box_txt_close_fraction.setVisibility(View.VISIBLE);
            box_txt_close_fraction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, box_txt_time.getHeight()));
            box_txt_close_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getClose(index), mItemData, null));
        } else {
            box_txt_close_fraction.setVisibility(View.GONE);
            box_txt_close.setVisibility(View.VISIBLE);
            box_txt_close.setText(data.getCloseStr(index));
        }

        if (index == 0) {
            txt_hi.setTextColor(Color.YELLOW);
            txt_hi_fraction.setTextColor(Color.YELLOW);
            box_txt_hi.setTextColor(Color.YELLOW);
            box_txt_hi_fraction.setTextColor(Color.YELLOW);
        } else {
            txt_hi.setTextColor(getColor(ref, data.getHi(index)));
            txt_hi_fraction.setTextColor(getColor(ref, data.getHi(index)));
            box_txt_hi.setTextColor(getColor(ref, data.getHi(index)));
            box_txt_hi_fraction.setTextColor(getColor(ref, data.getHi(index)));
        }
        if (isFraction) {
            txt_hi.setVisibility(View.GONE);
            txt_hi_fraction.setVisibility(View.VISIBLE);
            txt_hi_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getHi(index), mItemData, null));
        } else {
            txt_hi_fraction.setVisibility(View.GONE);
            txt_hi.setVisibility(View.VISIBLE);
            txt_hi.setText(data.getHiStr(index));
        }

        if (isFraction) {
            box_txt_hi.setVisibility(View.GONE);
            box_txt_hi_fraction.setVisibility(View.VISIBLE);
            box_txt_hi_fraction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, box_txt_time.getHeight()));
            box_txt_hi_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getHi(index), mItemData, null));
        } else {
            box_txt_hi_fraction.setVisibility(View.GONE);
            box_txt_hi.setVisibility(View.VISIBLE);
            box_txt_hi.setText(data.getHiStr(index));
        }

        if (index == 0) {
            txt_low.setTextColor(Color.YELLOW);
            txt_low_fraction.setTextColor(Color.YELLOW);
            box_txt_low.setTextColor(Color.YELLOW);
            box_txt_low_fraction.setTextColor(Color.YELLOW);
        } else {
            txt_low.setTextColor(getColor(ref, data.getLow(index)));
            txt_low_fraction.setTextColor(getColor(ref, data.getLow(index)));
            box_txt_low.setTextColor(getColor(ref, data.getLow(index)));
            box_txt_low_fraction.setTextColor(getColor(ref, data.getLow(index)));
        }
        if (isFraction) {
            txt_low.setVisibility(View.GONE);
            txt_low_fraction.setVisibility(View.VISIBLE);
            txt_low_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getLow(index), mItemData, null));
        } else {
            txt_low_fraction.setVisibility(View.GONE);
            txt_low.setVisibility(View.VISIBLE);
            txt_low.setText(data.getLowStr(index));
        }

        if (isFraction) {
            box_txt_low.setVisibility(View.GONE);
            box_txt_low_fraction.setVisibility(View.VISIBLE);
            box_txt_low_fraction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, box_txt_time.getHeight()));
            box_txt_low_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getLow(index), mItemData, null));
        } else {
            box_txt_low_fraction.setVisibility(View.GONE);
            box_txt_low.setVisibility(View.VISIBLE);
            box_txt_low.setText(data.getLowStr(index));

        }

        txt_vol.setTextColor(Color.YELLOW);
        box_txt_vol.setTextColor(Color.YELLOW);

        // Volume is formatted for the item's market and always shown in yellow.
        String unformattedVol = Long.toString(data.getVolume(index));
        String formattedVol = com.drateto.appwidget.utility.Utility.formatVolume(activity, mItemData.marketType, unformattedVol);
        txt_vol.setText(formattedVol);
        box_txt_vol.setText(formattedVol);
    }

    /**
     * Called on an item change: forgets the pending chart request, drops queued handler work and
     * clears the cursor.
     */
    @Override
    public void changeStock() {
        chart2PackageNo = -999;
        eventHandler.removeCallbacksAndMessages(null);
        setSelect(-1);
    }

    /**
     * A status 0 report from either server name of this code re-registers the push on full pages
     * and reloads the item; any other report closes the progress dialog.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        super.onNetworkStatus(networkStatus);
        if ((networkStatus.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, true))
                || networkStatus.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, false)))
                && networkStatus.status == 0) {
            if (!tdisComposite) {
                try {
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    telegram.register(telegram.getServerName(mItemData.code, false), mItemData.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshData();
        } else {
            host.dismissProgressDialog();
        }
    }

    /**
     * Full pages set full screen for landscape and request the item snapshot, while composite
     * pages skip the snapshot request; a multiple-window Medium composite page reports its
     * FunctionCode to the parent with request 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!tdisComposite) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                eventHandler.sendEmptyMessage(EventHandler.GO_FULLSCREEN);
                if (getActionBar() != null) {
                    getActionBar().hide();
                }
            } else {
                eventHandler.sendEmptyMessage(EventHandler.GO_NON_FULLSCREEN);
            }

            query();
        }

        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && args.getBoolean("Medium")) {
            Intent data = new Intent();
            data.putExtra("FunctionCode", args.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, data);
        }
    }

    /**
     * Request 11 carries a frequency chosen on another page: it syncs the Medium page's buttons,
     * applies and stores the type (revert types minus 3) and rebuilds the layers. The behaviour
     * request code is handed to BehaviorUtility.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (data.getStringExtra("functionName").equals("TechnicalDiagram")) {
                if (data.getStringExtra("action").equals("frequencySelect")) {
                    int type = data.getIntExtra("data", 5);
                    if (args.getBoolean("Medium") && frequencySelect.getChildCount() > 0) {
                        for (int i = 0; i < 8; i++) {
                            ((Button) frequencySelect.getChildAt(i)).setSelected(false);
                            if (i == type) {
                                ((Button) frequencySelect.getChildAt(i)).setSelected(true);
                            }
                        }
                    }
                    frequency_type.setType(type);
                    AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);

                    int index = frequency_type.type;
                    if (index > 7)
                        index -= 3;
                    saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) index);

                    doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
                    doActionChartSub(0, mSetupInfo.chart_sub1);
                    doActionChartSub(1, mSetupInfo.chart_sub2);
                    doActionChartSub(2, mSetupInfo.chart_sub3);
                    refreshValueBar();
                }
            }
        } else if (requestCode == BehaviorUtility.requestCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, "TechniqueDiagram", BehaviorUtility.requestCode);
        }
    }

	/**
	 * 換到下一檔 (最後一檔之後回到第一檔)。
	 */
	private void nextItem() {
		// With 5 items, position 4 wraps to 0.
		changeStockPosition(itemPosition == stkItemList.size() - 1 ? 0 : itemPosition + 1);
	}

	/**
	 * 換到上一檔 (第一檔之前回到最後一檔)。
	 */
	private void previousItem() {
		// With 5 items, position 0 wraps to 4.
		changeStockPosition(itemPosition == 0 ? stkItemList.size() - 1 : itemPosition - 1);
	}

	/**
	 * 換到清單中的第 position 檔並重新查詢 (onStockChange)。
	 */
	private void changeStockPosition(int position) {
		// The adapter is refreshed afterwards so the highlighted row follows the new position.
		selectStockItem(position, true);
		if (popupAdapter != null) {
			popupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 告訴個股頁返回時要顯示的功能頁 (request 200，FUNCTION_CODE)。
	 */
	private void sendPopbackTarget() {
		// Request 200 tells the parent which function page to show on return; popbackFunctionCode
		// is set in onCreate.
		if (getParentFragment() != null) {
			Intent data = new Intent();
			data.putExtra("FUNCTION_CODE", popbackFunctionCode);
			getParentFragment().onActivityResult(200, 0, data);
		}
	}

	/**
	 * 標題列選單：列出自選股名稱 (期貨類 11、12、13 顯示代碼)，目前這檔以黃色標示。
	 */
	private class PopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing list gives no rows.
			return stkItemList == null ? 0 : stkItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return stkItemList == null ? null : stkItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated and sized once, to 48 ratio units high, and then reused
			// through convertView.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_stock_detail_popup, parent, false);
				DratetoTextView textName = (DratetoTextView) convertView.findViewWithTag("TextName");
				textName.setTextSize(UICalculator.getRatioWidth(activity, 16));
				textName.setGravity(Gravity.CENTER);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) UICalculator.getRatioWidth(activity, 48)));
			}
			DratetoTextView textName = (DratetoTextView) convertView.findViewWithTag("TextName");
			// The current item is yellow, the others white.
			textName.setTextColor(position == itemPosition ? 0xFFFFFF00 : 0xFFFFFFFF);
			STKItem item = (STKItem) getItem(position);
			// Items of markets 11, 12 and 13, and items without a name, show their code.
			if (item != null && item.name != null && !("11".equals(item.marketType)
					|| "12".equals(item.marketType) || "13".equals(item.marketType))) {
				textName.setStkItemKey("NAME");
			} else {
				textName.setStkItemKey("CODE");
			}
			textName.setSTKItem(item);
			textName.invalidate();
			return convertView;
		}
	}

	/**
	 * Frequency choice handed to the picker; its id is the FrequencyType type that comes back
	 * through onResult(1, id).
	 */
	private class FrequencyOption implements TechniqueDiagramSelectOption.Option {
		public int id;
		public String name;

		public FrequencyOption(int id1, String name) {
			id = id1;
			this.name = name;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	/**
	 * Handles taps on the page's controls. Every tap first pushes back LoopHandler's data bar
	 * deadline; taps on btn_close, btn_function, btn_order and pnl_revert do nothing here.
	 */
	@Override
	public void onClick(View view) {
		loopHandler.resetTime();
		if (view.getId() != R.id.btn_close && view.getId() != R.id.btn_function && view.getId() != R.id.btn_order
				&& view.getId() != R.id.pnl_revert) {
			if (view.getId() == R.id.pnl_data_bar_hide) {
				setSelect(-1);
			}
			else if (view.getId() == R.id.pnl_data_bar_close) {
				setSelect(-1);
			}
			else if (view.getId() == R.id.btn_frequency) {
				if (mItemData != null && mItemData.marketType != null) {
					String[] ss = {""};
					// 上市、上櫃的非指數商品才有還原頻率
					boolean hasRevert = (mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))
							&& !mItemData.type.equals("ZZ");
					// Items with revert frequencies get eleven options, others the eight origin
					// ones; the picker reports back with result id 1.
					TechniqueDiagramSelectOption.Option[][] options = hasRevert
							? new TechniqueDiagramSelectOption.Option[1][11]
							: new TechniqueDiagramSelectOption.Option[1][8];
					options[0][0] = new FrequencyOption(0, chartMessageProp.getProperty("TIME_MINUTE"));
					options[0][1] = new FrequencyOption(1, chartMessageProp.getProperty("TIME_FIVE_MINUTE"));
					options[0][2] = new FrequencyOption(2, chartMessageProp.getProperty("TIME_QUARTER"));
					options[0][3] = new FrequencyOption(3, chartMessageProp.getProperty("TIME_HALF_HOUR"));
					options[0][4] = new FrequencyOption(4, chartMessageProp.getProperty("TIME_HOUR"));
					options[0][5] = new FrequencyOption(5, chartMessageProp.getProperty("TIME_DAY"));
					options[0][6] = new FrequencyOption(6, chartMessageProp.getProperty("TIME_WEEK"));
					options[0][7] = new FrequencyOption(7, chartMessageProp.getProperty("TIME_MONTH"));
					if ((mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))
							&& !mItemData.type.equals("ZZ")) {
						options[0][8] = new FrequencyOption(8, chartMessageProp.getProperty("TIME_REVERT_DAY"));
						options[0][9] = new FrequencyOption(9, chartMessageProp.getProperty("TIME_REVERT_WEEK"));
						options[0][10] = new FrequencyOption(10, chartMessageProp.getProperty("TIME_REVERT_MONTH"));
					}
					TechniqueDiagramSelectOption option = new TechniqueDiagramSelectOption(activity, this, 1,
							chartMessageProp.getProperty("TIME_CYCLE"), frequency_type.type, ss, options);
					View popupPanel = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
					if (popupPanel != null) {
						option.showPanel(popupPanel);
						return;
					}
					option.showCenter(view, (int) (frame_tech_diagram.getWidth() * 0.95),
							(int) (frame_tech_diagram.getHeight() * 0.8));
				}
			}
			else if (view.getId() == R.id.pnl_setup) {
				// The view is saved first so the setup popup edits current values; its result
				// comes back as onResult(0).
				mSetupInfo.saveView();
				TechniqueDiagramSetup setup = new TechniqueDiagramSetup(activity, activity, false, frequency_type.frequencyCode,
						this, 0);
				setup.show(frame_tech_diagram, frame_tech_diagram.getWidth(), frame_tech_diagram.getHeight());
			}
			else if (view.getId() == R.id.pnl_inquiry) {
				// Inquiry toggles the cursor: off while selecting, otherwise back to selectLast
				// when it is visible, else onto the last visible bar.
				if (state_pnl_top == 3) {
					setSelect(-1);
				}
				else {
					TimeScale timeScale = chart_main.getTimeScale();
					if (timeScale.indexStart <= selectLast && selectLast <= timeScale.indexEnd) {
						setSelect(selectLast);
					}
					else {
						setSelect(timeScale.indexEnd);
					}
				}
			}
			else if (view.getId() == R.id.pnl_rotate) {
				// 0: 橫向, 1: 直向
				if (activity.getRequestedOrientation() == 0) {
					// Rotating back to portrait shows the action bar; on multiple-window pages the
					// layout and full-screen flag follow at once.
					getActionBar().show();
					activity.setRequestedOrientation(1);
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
						changeSubChartState();
						eventHandler.sendEmptyMessage(EventHandler.GO_NON_FULLSCREEN);
					}
				}
				else {
					// Rotating to landscape sets isRotate and hides the action bar;
					// multiple-window pages also tell the parent with request 112.
					isRotate = true;
					getActionBar().hide();
					activity.setRequestedOrientation(0);
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
						changeSubChartState();
						eventHandler.sendEmptyMessage(EventHandler.GO_FULLSCREEN);
						getParentFragment().onActivityResult(112, 0, null);
					}
				}
			}
			else if (view.getId() == R.id.pnl_zoom) {
				popBackToComposite();
			}
			else if (view.getId() == R.id.btn_chart_main) {
				if (!tdisComposite) {
					String[] ss = {""};
					TechSetupInfo.Info[][] infos = {TechSetupInfo.FORMULA_LIST[0][0]};
					TechniqueDiagramSelectOption option = new TechniqueDiagramSelectOption(activity, this, 2,
							chartMessageProp.getProperty("MAIN_TYPE"), mSetupInfo.chart_main, ss, infos);
					View popupPanel = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
					if (popupPanel != null) {
						option.showPanel(popupPanel);
					}
					else {
						option.showCenter(view, (int) (frame_tech_diagram.getWidth() * 0.7),
								(int) (frame_tech_diagram.getHeight() * 0.8));
					}
				}
			}
			else if (view.getId() == R.id.btn_chart_main_point) {
				String[] ss = {"\u5e38\u7528", "\u5168\u90e8"};
				TechSetupInfo.Info[][] infos = {mSetupInfo.preferred_list[0].toArray(new TechSetupInfo.Info[0]),
						TechSetupInfo.FORMULA_LIST[1][0]};
				TechniqueDiagramSelectOption option = new TechniqueDiagramSelectOption(activity, this, 3,
						chartMessageProp.getProperty("MAIN_DIAGRAM_INDEX"), mSetupInfo.chart_main_point, ss, infos);
				View popupPanel = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
				if (popupPanel != null) {
					option.showPanel(popupPanel);
				}
				else {
					option.showCenter(view, (int) (frame_tech_diagram.getWidth() * 0.7),
							(int) (frame_tech_diagram.getHeight() * 0.8));
				}
			}
			else if (view.getId() == R.id.btn_chart_sub1) {
				showChartSubSelect(frame_tech_diagram, 4, mSetupInfo.chart_sub1);
			}
			else if (view.getId() == R.id.btn_chart_sub2) {
				showChartSubSelect(frame_tech_diagram, 5, mSetupInfo.chart_sub2);
			}
			else if (view.getId() == R.id.btn_chart_sub3) {
				showChartSubSelect(frame_tech_diagram, 9, mSetupInfo.chart_sub3);
			}
			else if (view.getId() == R.id.zoom_in) {
				doZoomIn();
			}
			else if (view.getId() == R.id.zoom_out) {
				doZoomOut();
			}
			else if (view.getId() == R.id.img_move_left) {
				// Left and right arrows step the cursor one bar, stopping at the first and last
				// bars.
				int select = chart_main.getSelect();
				setSelect(select > 0 ? select - 1 : select);
			}
			else if (view.getId() == R.id.img_move_right) {
				int select = chart_main.getSelect();
				setSelect(select < data.size() - 1 ? select + 1 : select);
			}
			else if (view.getId() == R.id.pnl_chart_sub1_ctrl) {
				// A tap toggles a sub-chart between STATUS_MINI and STATUS_NORMAL; STATUS_MAX falls
				// back to STATUS_NORMAL.
				int status = statusChartSub[0];
				if (status == STATUS_MINI) {
					changeChartSubView(0, STATUS_NORMAL);
				}
				else if (status == STATUS_NORMAL) {
					changeChartSubView(0, STATUS_MINI);
				}
				else if (status == STATUS_MAX) {
					changeChartSubView(0, STATUS_NORMAL);
				}
			}
			else if (view.getId() == R.id.pnl_chart_sub2_ctrl) {
				int status = statusChartSub[1];
				if (status == STATUS_MINI) {
					changeChartSubView(1, STATUS_NORMAL);
				}
				else if (status == STATUS_NORMAL) {
					changeChartSubView(1, STATUS_MINI);
				}
				else if (status == STATUS_MAX) {
					changeChartSubView(1, STATUS_NORMAL);
				}
			}
			else if (view.getId() == R.id.pnl_chart_sub3_ctrl) {
				int status = statusChartSub[2];
				if (status == STATUS_MINI) {
					changeChartSubView(2, STATUS_NORMAL);
				}
				else if (status == STATUS_NORMAL) {
					changeChartSubView(2, STATUS_MINI);
				}
				else if (status == STATUS_MAX) {
					changeChartSubView(2, STATUS_NORMAL);
				}
			}
			else if (view.getId() == R.id.pnl_chart_full_ctrl) {
				// Closing the overview chart hides it, applies the lower panel height again so the
				// freed space is used, and saves hasFull as false.
				pnl_chart_full_visibility = false;
				frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
				setChartDnHeight(((ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_dn)).getHeight());
				mSetupInfo.hasFull = false;
				mSetupInfo.saveTechParam();
			}
			else if (view.getId() == R.id.btnZoomToFull || view.getId() == R.id.btnZoomToFullStage3
					|| view.getId() == R.id.btnZoomToFullStage3Layout) {
				// Before the full page opens, the view and frequency are saved, revert types as
				// minus 3, so the new page starts with the same settings.
				mSetupInfo.saveView();
				saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) (frequency_type.type > 7 ? frequency_type.type - 3 : frequency_type.type));
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !arguments.getBoolean("Simple")) {
					// Multiple-window pages other than Simple ask the parent with request 103;
					// others open a new chart page through the host with the item, the list and
					// the position.
					getParentFragment().onActivityResult(103, 0, null);
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TechniqueDiagram");
					Bundle config = new Bundle();
					config.putParcelable("stkItem", mItemData);
					config.putParcelableArrayList("ItemSet", mItemSet);
					config.putInt("ItemPosition", itemsIndex);
					if (tdisComposite) {
						config.putBoolean("IsStockDetailFrame", true);
					}
					bundle.putBundle("Config", config);
					host.doFunctionEvent(bundle, 100, getParentFragment());
					// IS_FULL_BACK makes this fragment's onDestroyView remove its STOCK_CHANGE
					// observer; onDetach sets it false again.
					AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);
				}
			}
			else if (view.getId() == R.id.btnZoomToFullStage2 || view.getId() == R.id.btnZoomToFullStage2Layout) {
				// Stage 2 zoom closes the transparent row and opens the full page the same way.
				frequencySelectLayoutTransparent.setVisibility(View.GONE);
				mSetupInfo.saveView();
				saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) (frequency_type.type > 7 ? frequency_type.type - 3 : frequency_type.type));
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "TechniqueDiagram");
				Bundle config = new Bundle();
				config.putParcelable("stkItem", mItemData);
				config.putParcelableArrayList("ItemSet", mItemSet);
				config.putInt("ItemPosition", itemsIndex);
				if (tdisComposite) {
					config.putBoolean("IsStockDetailFrame", true);
				}
				bundle.putBundle("Config", config);
				host.doFunctionEvent(bundle, 100, getParentFragment());
				AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);
			}
			else if (view.getId() == R.id.panel_data_box && state_pnl_top == 3) {
				setSelect(-1);
				chart_touch_listener.onViewMove.onMove(true);
			}
		}
	}

	/**
	 * Completes a pop that was deferred for rotation. Multiple-window full pages rebuild their
	 * views in place for the new orientation; other modes remove and re-add this fragment so its
	 * views are created again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(popbackFromLandscape) {
			popbackFromLandscape = false;

			popBackToComposite();
			return;
		}
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			if (arguments.getBoolean("Full")) {
				// The content is replaced by a freshly built layout and the item reloaded into it.
				ViewGroup parentViewGroup = (ViewGroup) getView();
				parentViewGroup.removeAllViews();

				createView();
				parentViewGroup.addView(frame_tech_diagram);
				loadStock();
			}

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && arguments.getBoolean("Full")) {
				changeSubChartState();
			}

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isRotate = false;
			}
		}
		else {
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ShowBottomMenu(false);
			}
			else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isRotate = false;
				ShowBottomMenu(false);
			}

			// commitAllowingStateLoss lets the re-add go through even after the state has been
			// saved.
			getFragmentManager().beginTransaction()
					.remove(this)
					.add(getId(), this).commitAllowingStateLoss();
		}
	}

	/**
	 * Prepares non-view state in a required order: message properties before FrequencyType, whose
	 * setType reads its names, while LoopHandler starts ticking on construction. It then picks the
	 * item from composite data, arguments or saved state, loads the setup and restores the stored
	 * frequency.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		popbackFunctionCode = "TechniqueDiagram";
		enableCache = "Y".equals(configProperties.getProperty("TechDiagramEnableCache", "N"));
		chartMessageProp = ChartMessageUtility.initMessageProperties(activity);

		loopHandler = new LoopHandler();
		// 頻率type初始化
		frequency_type = new FrequencyType();

		eventHandler = new EventHandler();

		// The multiple-window full page uses the full layout even when opened as a composite.
		if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full")) {
			tdisComposite = false;
		}
		else
			tdisComposite = isComposite;

		itemsIndex = com.drateto.function.util.Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
		mItemSet = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
		// Composite pages take the item from the composite data, new full pages from the "stkItem"
		// argument and recreated ones from saved state.
		if (tdisComposite) {
			mItemData = (STKItem) com.drateto.function.util.Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			isFraction = CommonUtility.isShowFraction(activity, mItemData) && mItemData.cBuy != null && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1");

			Utility.setUtilityFraction(isFraction, mItemData);
		} else if (savedInstanceState == null) {
			// 接收其他function push過來的STKItem
			mItemData = (STKItem) arguments.getParcelable("stkItem");
			isFraction = CommonUtility.isShowFraction(activity, mItemData) && mItemData.cBuy != null && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1");

			Utility.setUtilityFraction(isFraction, mItemData);
		} else {
			mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
			isFraction = CommonUtility.isShowFraction(activity, mItemData) && mItemData.cBuy != null && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1");

			Utility.setUtilityFraction(isFraction, mItemData);
		}
		// The old show mode never uses the composite layout.
		if(isShowOldMode())
			tdisComposite = false;
		mSetupInfo = new TechSetupInfo(activity);

		mSetupInfo.loadView();

		pnl_chart_full_visibility = mSetupInfo.hasFull;   // 第四隻圖表的顯示狀態

		// 設定儲存頻率的key值
		sid = Agent.getSid();
		// The stored frequency is kept per sid; 5 (day) is used when nothing is stored.
		String frequency_key = "TechParam_Frequency_" + sid;
		byte frequency_type_value = loadSQLliteValuesByte(frequency_key, (byte) 5);

		// 儲存的頻率超出範圍時重設為預設值
		if(frequency_type_value > 10){
			saveSQLliteValuesByte(frequency_key, (byte) 5);
			frequency_type_value = (byte) 5;
		}

		frequency_type.setType(frequency_type_value);
		AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, (int) frequency_type_value);
		if(mItemData != null && mItemData.marketType != null) {
			String type = mItemData.type;
		}

		if(savedInstanceState != null) {
			isRotate = savedInstanceState.getBoolean("Rotate");
		}

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			ShowBottomMenu(false);
		}
		// The cache directory "TD" is opened only when caching is enabled.
		if(enableCache){
			mDiskLruCache = DiskCacheUtility.getDiskLruCache(activity, "TD");
		}
	}

	/**
	 * Builds the view for the current show mode: wires touch movement to doViewMove, registers
	 * composite observers, decides which sub-charts may query, creates the item popup where the
	 * title slides, runs createView and returns the composite frame for multiple-window Simple
	 * pages, the normal frame otherwise.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (!isComposite) {
			host.switchDelayHint(CommonInfo.isDelayItem(mItemData));
		}

		chart_touch_listener.setOnViewMove(new OnTouchListenerImp1.OnViewMove() {

			@Override
			public void onMove(boolean move) {
				doViewMove(move);
			}
		});
		// Single-window pages take the position from the composite data and ask the parent to
		// follow it; a parent of another type is ignored through the catch.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
			itemPosition = com.drateto.function.util.Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

			try{
				((StockDetailFrameV1)getParentFragment()).rotationChangeStock(itemPosition);
			}catch(Exception e){}

			if(this.slidingView != null) {
				this.slidingView.setTextName(stkItemList.get(itemPosition).name);
			}
		}

		// Composite pages follow window folding and touch events and start from the current window
		// state.
		if (tdisComposite) {
			AppInfo.observer.registerObserver(this,
					EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.registerObserver(this,
					EnumSet.ObserverType.WINDOW_TOUCH);

			mWindowState = AppInfo.info
					.getInt(AppInfoKey.WINDOWS_STATUS);
		}

		// 依顯示模式決定副圖顯示
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            // showChartSub decides which sub-charts request their own series: single-window
            // new-one composite pages only sub-chart one; multiple-window Full all, Medium one and
            // Simple none; double-window composite pages none in state 2 and one otherwise.
            if (CommonInfo.isNewOneMode && isComposite) {
                showChartSub = new boolean[]
                        {true, false, false};
            } else {
                showChartSub = new boolean[]
                        {true, true, true};
            }
        } else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			if(settings.getBoolean("Full")) {//完整
                showChartSub = new boolean[]
                        {true, true, true};
			} else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && settings.getBoolean("Medium")) {//中等
                showChartSub = new boolean[]
                        {true, false, false};
			} else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && settings.getBoolean("Simple")) {//單純
                showChartSub = new boolean[]
                        {false, false, false};
            }

		} else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isComposite) {//內嵌
			if (mWindowState == 2) {
                showChartSub = new boolean[]{false, false, false};
			} else {
                showChartSub = new boolean[]{true, false, false};
			}
		} else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && !isComposite) {
            showChartSub = new boolean[]
                    {true, true, true};
		}else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            showChartSub = new boolean[]
                    {true, true, true};
		}

		// IsStockDetailFrame and NewStockDetail come from the caller's settings; isNewStockDetail
		// changes how onKeyDown handles back.
		if(settings.getBoolean("IsStockDetailFrame")) {
			compositeLoaded = true;
		}

		if(settings.getBoolean("NewStockDetail")) {
			isNewStockDetail = true;
		}else {
			isNewStockDetail = false;
		}

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW){

			if(!CommonInfo.isNewOneMode) {
				compositeLoaded = false;
			}

			// Item popups exist only where the title slides through items: single-window pages and
			// the multiple-window full page.
			popupAdapter = new PopupAdapter();
			itemPopupWindow = new ListPopupWindow(activity);
			itemPopupWindow.setAdapter(popupAdapter);
			itemPopupWindow.setModal(true);
			itemPopupWindow.setOnItemClickListener(itemV3ClickListener);
			ColorDrawable cd = new ColorDrawable(0xf0505050);
			itemPopupWindow.setBackgroundDrawable(cd);

		}

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && settings.getBoolean("Full") ) {

			popupAdapter = new PopupAdapter();
			itemPopupWindow = new ListPopupWindow(activity);
			itemPopupWindow.setAdapter(popupAdapter);
			itemPopupWindow.setModal(true);
			itemPopupWindow.setOnItemClickListener(itemV3ClickListener);
			ColorDrawable cd = new ColorDrawable(0xf0505050);
			itemPopupWindow.setBackgroundDrawable(cd);

		}

		// Only full pages listen for network status, which re-registers pushes after a reconnect.
		if (!isComposite) {
			needsNetworkListener = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}

		mSetupInfo.loadView();
		mIsExit = false;

		// 橫式時隱藏 ActionBar
		int rotation = activity.getRequestedOrientation();

		if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
		}else {
			getActionBar().show();
		}
		// -----------------------------------------------------------------------------------------------
		// 靜態佈置區塊
		// -----------------------------------------------------------------------------------------------
		createView();

		if (!isComposite) {
			host.switchDelayHint(CommonInfo.isDelayItem(mItemData));
		}

		// The Simple page returns the composite frame and lets touches anywhere on it reach the
		// shared listener.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && settings.getBoolean("Simple")) {//單純版

			frame_tech_diagram_composite.setOnTouchListener(chart_touch_listener);
			progressBar = (RelativeLayout) frame_tech_diagram_composite.findViewWithTag("ProgressBar");
			return frame_tech_diagram_composite;

		} else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			progressBar = (RelativeLayout) frame_tech_diagram_composite.findViewWithTag("ProgressBar");
			return frame_tech_diagram;
		}else {
			progressBar = (RelativeLayout) frame_tech_diagram.findViewWithTag("ProgressBar");
			return frame_tech_diagram;
		}

	}

	/**
	 * Tears down in order: flushes the cache, saves the setup, unregisters observers, drops
	 * pending handler messages, stops the loader and the push observer, then sets mIsExit so any
	 * later message is ignored.
	 */
	@Override
	public void onDestroyView() {
		if (enableCache) {
			DiskCacheUtility.flush(mDiskLruCache);
		}

		mSetupInfo.saveView();
		if (!isComposite) {
			host.switchDelayHint(false);
		}

		super.onDestroyView();

		if (tdisComposite) {
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.WINDOW_TOUCH);
		}

		if (AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)) {
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.STOCK_CHANGE);
		}

		eventHandler.removeCallbacksAndMessages(null);
		loopHandler.removeCallbacksAndMessages(null);

		if(dataCtrl != null) {
			dataCtrl.exit();
		}
		NetworkManager.getInstance().removeObserver(push);

		mIsExit = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 由full畫面進入詳細個股表狀態復原
		AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, false);
	}

	/**
	 * Event 0 from the chart restores a saved position: scrolls to timeScaleOld's start, syncs the
	 * other charts and restores its selection.
	 */
	@Override
	public void onEvent(int event) {
		if (event == 0) {
			if (timeScaleOld != null) {
				chart_main.moveTo(timeScaleOld.indexStart);
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && settings.getBoolean("Simple")) {
					chart_main_composite.moveTo(timeScaleOld.indexStart);
				}
				refreshChartRange();
				setSelect(timeScaleOld.select);
				timeScaleOld = null;
			}
		}
	}

	/**
	 * Back in landscape only rotates to portrait and shows the action bar. Otherwise the old show
	 * mode pops this page unless the new stock detail handles back. On multiple-window pages every
	 * key that reaches the end returns to the composite page and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getActionBar().show();
				return true;
			}
			if(!isNewStockDetail) {
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
					getActionBar().show();
					getFragmentManager().popBackStack();
				}
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			popBackToComposite();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops refresh requests while hidden and pauses video.
	 */
	@Override
	public void onPause() {
		super.onPause();

		isInBackground = true;

		VideoUtility.getInstance().VideoOnResume(false);
	}

	/**
	 * Receives popup results by id: 0 setup, 1 frequency, 2 main layer, 3 overlay, 4, 5 and 9
	 * sub-chart layers, 6 overlay parameters, and 7, 8 and 10 sub-chart parameter results; args[0]
	 * carries the chosen value.
	 */
	@Override
	public void onResult(int id, int... args) {
		if (id == 0) {
			// A new setup object reads the edited settings; the page is rebuilt and reloaded, and
			// the lower panel height clamped again.
			mSetupInfo = new TechSetupInfo(activity);
			mSetupInfo.loadView();

			pnl_chart_full_visibility = mSetupInfo.hasFull;
			initLayers(true);
			lst_stock_visibility = false;
			loadStock();
			setChartDnHeight(((ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_dn)).getHeight());

		} else if (id == 1) {
			int i;

			// A new frequency needs a new series for every sub-chart, so the sent flags are
			// cleared.
			for (i = 0; i < dataTsSented.length; i++) {
				dataTsSented[i] = false;
			}

			frequency_type.setType(args[0]);
			data = null;
			doActionChartMain(mSetupInfo.chart_main,
					mSetupInfo.chart_main_point);
			doActionChartSub(0, mSetupInfo.chart_sub1);
			doActionChartSub(1, mSetupInfo.chart_sub2);
			doActionChartSub(2, mSetupInfo.chart_sub3);
			refreshValueBar();

			AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX,
					frequency_type.type);

			// 類型大於 7 時，儲存的索引減 3
			int intervalIndex = frequency_type.type;

			// Revert types are stored 3 lower, so type 9 (revert week) is stored as 6, and day,
			// week and month share storage with their revert forms.
			if (intervalIndex > 7) {
				intervalIndex = intervalIndex - 3;
			}

			saveSQLliteValuesByte("TechParam_Frequency_" + sid,
					(byte) intervalIndex);

			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				Intent intent = new Intent();
				intent.putExtra("functionName", "TechnicalDiagram");
				intent.putExtra("action", "frequencySelect");
				intent.putExtra("data", intervalIndex);
				// Multiple-window parents get the stored index with request 110 so other pages can
				// follow.
				getParentFragment().onActivityResult(110, 0, intent);
			}

			// 顯示時間頻率選取
			((TextView) frame_tech_diagram.findViewById(R.id.btn_frequency))
					.setText(frequency_type.name);

			// A loader is created when none exists, then the bars are requested.
			if(dataCtrl ==null) {
				dataCtrl = new DataCtrl();
			}
			dataCtrl.query();

		} else if (id == 2) {
			mSetupInfo.chart_main = (byte) args[0];
			doActionChartMain(mSetupInfo.chart_main,
					mSetupInfo.chart_main_point);
		} else if (id == 3) {
			mSetupInfo.chart_main_point = (byte) args[0];
			doActionChartMain(mSetupInfo.chart_main,
					mSetupInfo.chart_main_point);
			refreshValueBar();
		} else if (id == 4) {
			mSetupInfo.chart_sub1 = (byte) args[0];
			doActionChartSub(0, mSetupInfo.chart_sub1);
			refreshValueBar();
		} else if (id == 5) {
			mSetupInfo.chart_sub2 = (byte) args[0];
			doActionChartSub(1, mSetupInfo.chart_sub2);
			refreshValueBar();
		} else if (id == 9) {
			mSetupInfo.chart_sub3 = (byte) args[0];
			doActionChartSub(2, mSetupInfo.chart_sub3);
			refreshValueBar();
		} else if (id == 6) {
			// Reloads the overlay's stored parameters after the parameter popup has saved them.
			Param param = layerMainPoint.getParam();
			mSetupInfo.loadParam(param.getKEY(),
					String.valueOf(frequency_type.frequencyCode + "_"
							+ sid), param);
			layerMainPoint.setParam(param);
			refreshValueBar();
		} else if (id == 7) {
			// Sub-chart parameter results go to doResultChartSub with the sub-chart index 0, 1 or
			// 2; its third argument is not read there.
			doResultChartSub(args[0], 0, mSetupInfo.chart_sub1);
		} else if (id == 8) {
			doResultChartSub(args[0], 1, mSetupInfo.chart_sub1);
		} else if (id == 10) {
			doResultChartSub(args[0], 2, mSetupInfo.chart_sub1);
		}
	}

	/**
	 * Re-reads the stored frequency, marks its button and chart label, syncs the transparent row,
	 * restarts the one-second loop and re-registers the push on full pages.
	 */
	@Override
	public void onResume() {
		super.onResume();

		isInBackground = false;

		byte intervalIndex;

		intervalIndex = loadSQLliteValuesByte("TechParam_Frequency_" + sid,
				(byte) 5);

		// setType also refreshes the chart's frequency label through setMainChartFrequencyText.
		frequency_type.setType(intervalIndex);

		AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX,
				intervalIndex);

		if (frame_tech_diagram.findViewById(R.id.frequencySelectStage3) != null) {
			// The stored value is 0 to 7 and matches a button tag.
			Button btn = (Button) frequencySelect
					.findViewWithTag((int) intervalIndex);
			btn.setSelected(true);
			final String str = btn.getText().toString();
			setMainChartFrequencyText(str);
		}

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && tdisComposite && frequencySelectTransparent != null) {
			for(int i = 0 ;i <8 ;i++) { // 8個頻率選項
				((Button)(frequencySelectTransparent.getChildAt(i))).setSelected(false);
			}
			((Button)(frequencySelectTransparent.findViewWithTag((int) intervalIndex))).setSelected(true);
		}

		VideoUtility.getInstance().VideoOnResume(true);
		if (loopHandler != null) {
			loopHandler.loopResume();

			if(!tdisComposite) {
				try{
					PublishTelegram instance = PublishTelegram.getInstance();
					instance.register(instance.getServerName(mItemData.code, false), mItemData.code);
				}catch(Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Only full pages save the item; composite pages read theirs from the composite data in
	 * onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (!tdisComposite)
			outState.putParcelable("stkItem", mItemData);

		outState.putBoolean("Rotate", isRotate);
	}

	/**
	 * Switches to item. The old loader is stopped first so its reply cannot fill the new chart.
	 * Composite pages in portrait rebuild and load at once; other pages request a snapshot whose
	 * callback does the rebuild. An item with an error shows the error panel with its code in the
	 * title.
	 */
	@Override
	protected void onStockChange(STKItem item) {
		super.onStockChange(item);
		dataCtrl.exit();
		setSTKItem(item, false);

		// 內嵌模式且直向狀態下切換股票
		if (isComposite && activity.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {

			initLayers(true);
			isJustChangeStock = true;
			isChangeStockNeedMoveLast = true;
			loadStock();

			if (this.slidingView != null) {
				try {
					if(stkItemList.get(itemPosition).marketType.equals("11") || stkItemList.get(itemPosition).marketType.equals("12") || stkItemList.get(itemPosition).marketType.equals("13")){
						this.slidingView.setTextName(stkItemList.get(itemPosition).code);//台指期顯示 code
					}else {
						this.slidingView.setTextName(stkItemList.get(itemPosition).name);
					}
				} catch (Exception e) {
					this.slidingView.setTextName(stkItemList.get(itemPosition).name);
					e.printStackTrace();
				}
			}

			if (this.slidingViewBackup != null) {
				try {
					if(stkItemList.get(itemPosition).marketType.equals("11") || stkItemList.get(itemPosition).marketType.equals("12") || stkItemList.get(itemPosition).marketType.equals("13")){
						this.slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);//台指期顯示 code
					}else {
						this.slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
					}
				} catch (Exception e) {
					this.slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
					e.printStackTrace();
				}
			}

		}else {
			query();
		}

		if (mItemData != null && mItemData.error != null) {
			if (this.slidingView != null) {
				this.slidingView.setTextName(stkItemList.get(itemPosition).code);
			}

			if (this.slidingViewBackup != null) {
				this.slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);
			}

			data = null;
			final TextView txv_error = (TextView) frame_tech_diagram
					.findViewById(R.id.txt_error);

			if(mItemData!=null) {
				UICalculator.setAutoText(txv_error, (mItemData.error +"(技術線圖)"),
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16), Color.WHITE);
			}else {
				UICalculator.setAutoText(txv_error, "error(技術線圖)",
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						Color.WHITE);
			}

			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.GONE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Feeds the newest bar to every chart and scrolls to the end when the view already reaches
	 * within two bars of it: with 300 bars (last index 299), indexEnd 298 scrolls because 299 <
	 * 300, but indexEnd 290 does not.
	 */
	public void onSubChartChange() {
		int i;
		TimeScale ts;

		ts = chart_main.getTimeScale();
		boolean move = data.length() - 1 < ts.indexEnd + 2;

		i = data.length() - 1;

		if (chart_full != null){
			chart_full.onDataChange(data, i);
		}

		chart_main.onDataChange(data, i);

		for (i = 0; i < 3; i++)

			if (statusChartSub[i] != STATUS_HIDE) {
				if (chartSub[i] != null) {
					chartSub[i].onDataChange(data, data.length() - 1);
				}
			}

		if (move) {
			chart_main.moveTo(data.length() - 1);
			TimeScale ts2 = chart_main.getTimeScale();

			for (i = 0; i < 3; i++) {
				if (statusChartSub[i] != STATUS_HIDE) {
					if (chartSub[i] != null) {
						chartSub[i].setTimeScale(ts2);
					}
				}
			}
		}

		updatePanelData();
	}

	/**
	 * Parses a chart reply into chartData. Records split on character 3, fields on character 2 and
	 * each field on "="; C is the bar count and D holds one "time,open,high,low,close,volume" line
	 * per bar. With caching on, a reply of the mode's full size is stored whole, and other counts
	 * except 0 and 1 are merged into the cached entry.
	 */
	public void parseGetChart2(String list, FrequencyType frequency, TradeData chartData, byte[] request) {
		String FDS = String.valueOf((char) 2);
		String Sharp = String.valueOf((char) 3);
		String subtext = com.drateto.function.util.Utility.readString(CommonUtility.copyByteArray(request));
		if (subtext.length() > 0) {
			String rows[] = subtext.split(Sharp);
			for (int i = 0; i < rows.length; i++) {
				String cols[] = rows[i].split(FDS);
				for (int j = 0; j < cols.length; j++) {
					String colDetails[] = cols[j].split("=");
					if (colDetails[0].equalsIgnoreCase("S")) {// 股票代碼
						String code = colDetails[1];
					}
					else if (colDetails[0].equalsIgnoreCase("T")) {// 版本
					}
					else if (colDetails[0].equalsIgnoreCase("C")) {// 資料碼週期
						String col = colDetails[1];
						if (enableCache && mDiskLruCache != null) {
							try {
								if (tdisComposite && Integer.parseInt(col) == compositeTickSize) {
									String key = getCachePath();
									DiskCacheUtility.saveDataToCache(mDiskLruCache, key, com.drateto.function.util.Utility.readBytes(subtext));
									DiskCacheUtility.flush(mDiskLruCache);
								}
								else if (!tdisComposite && Integer.parseInt(col) == fullTickSize) {
									String key = getCachePath();
									DiskCacheUtility.saveDataToCache(mDiskLruCache, key, com.drateto.function.util.Utility.readBytes(subtext));
									DiskCacheUtility.flush(mDiskLruCache);
								}
								else if (!col.equals("1") && !col.equals("0")) {
									String key = getCachePath();
									mergeCache(key, cols);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (colDetails[0].equalsIgnoreCase("D") && colDetails.length > 1) {
						String text = colDetails[1];
						String lines[] = text.split("\n");

						// This local flag only chooses the price conversion, fraction notation for
						// items with I_E3 in their special tag; it is separate from the field
						// isFraction.
						boolean isFraction = false;

						if (mItemData.specialTag != null) {
							if (mItemData.specialTag.containsKey("I_E3")) {
								isFraction = true;
							}
						}

						tickLength = lines.length;
						for (int i1 = 0; i1 < lines.length; i1++) {
							// A bad line is logged and skipped, so the other bars still load.
							try {

								long _time = 0l;
								float _open = 0f;
								float _close = 0f;
								float _high = 0f;
								float _low = 0f;
								long _volumn = 0l;
								String[] tt = lines[i1].split(",");

								if (isFraction) {
									_time = Long.parseLong(tt[0]);
									_open = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, tt[1]));
									_high = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, tt[2]));
									_low = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, tt[3]));
									_close = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, tt[4]));
								}
								else {
									_time = Long.parseLong(FinanceFormat.formatPrice(mItemData.marketType, tt[0]));
									_open = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, tt[1]));
									_high = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, tt[2]));
									_low = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, tt[3]));
									_close = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, tt[4]));
								}

								if (tt[5].indexOf(".") > -1) {
									_volumn = (long) Float.parseFloat(tt[5]);
								}
								else {
									_volumn = Long.parseLong(tt[5]);
								}
								chartData.add(_time, _open, _close, _high, _low, _volumn);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						digit = calculateDigit();
						chartData.setDigitShown(digit);
						layerMainPoint.setDigitShown(digit);
						layerMain.setDigitShown(digit);

						// The raw reply is kept on the data object.
						chartData.pureData = request;
						chartData.type = mItemData.type;
					}
				}
			}
		}
	}

	/**
	 * Parses the JSON form of a chart reply: root.rc must be "000", and root.tick holds bars with
	 * keys t, o, h, l, c and v. Bars are added from the last array element to the first. A missing
	 * key throws JSONException, which ends parsing with the bars read so far.
	 */
	public void parseGetChartRDX(String tickkey, FrequencyType frequency, TradeData chartData, String subtext) {
		try {
			JSONObject jData = new JSONObject(subtext);
			JSONObject jRoot = jData.getJSONObject("root");

			if (!jRoot.getString("rc").equals("000")) {
				Log.d("TechniqueDiagram", "tele error!!\n" + jData.toString());
				return;
			}

			JSONArray jOHLC = jRoot.getJSONArray("tick");

			if (jOHLC.length() > 0) {
				digit = 0;
				for (int i0 = jOHLC.length() - 1; i0 >= 0; i0--) {
					JSONObject ohlc = jOHLC.getJSONObject(i0);
					// These reads check that all four price keys exist before any conversion.
					ohlc.getString("o");
					ohlc.getString("h");
					ohlc.getString("l");
					ohlc.getString("c");
					long time = Long.parseLong(ohlc.getString("t"));
					float open = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, ohlc.getString("o")));
					float high = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, ohlc.getString("h")));
					float low = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, ohlc.getString("l")));
					float close = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, ohlc.getString("c")));
					long volumn = 0l;
					// Volumes with a decimal point are truncated, as in parseGetChart2.
					if (ohlc.getString("v").indexOf(".") > -1) {
						volumn = (long) Float.parseFloat(ohlc.getString("v"));
					}
					else {
						volumn = Long.parseLong(ohlc.getString("v"));
					}

					chartData.add(time, open, close, high, low, volumn);
				}
				digit = calculateDigit();
				chartData.setDigitShown(digit);
				layerMainPoint.setDigitShown(digit);
				layerMain.setDigitShown(digit);

				chartData.type = mItemData.type;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Observer push of a new item: clears the cursor on a code change, adopts the item, recomputes
	 * the fraction rule and posts DATA_CHANGE.
	 */
	@Override
	public void pushStock(STKItem tStockData, STKItem lastStockData) {

		if (mItemData != null && tStockData != null && !mItemData.code.equals(tStockData.code)) {
			setSelect(-1);
		}

		mItemData = tStockData;

		isFraction = CommonUtility.isShowFraction(activity, tStockData) && null != mItemData.cBuy && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1") ? true : false;

		Utility.setUtilityFraction(isFraction, mItemData);

		// 收到訊息換完股票...圖表內的圖告更新(副圖)
		eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_CHANGE, mItemData));
	}

	/**
	 * Redraws every chart view; a failure is only logged.
	 */
	public void reflashAllChart() {
		try {
			chart_main.invalidate();
			if (chart_full != null) {
				chart_full.invalidate();
			}
			for (ChartView c : chartSub) {
				if (c != null) {
					c.invalidate();
				}
			}
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")) {
				chart_main_composite.invalidate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reload entry point used after a reconnect: applies full screen for landscape on the
	 * multiple-window full page, lets the pager scroll again and calls loadStock.
	 */
	@Override
	public void refreshData() {
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full")) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				eventHandler.sendEmptyMessage(EventHandler.GO_FULLSCREEN); 
			} else {
				eventHandler.sendEmptyMessage(EventHandler.GO_NON_FULLSCREEN);
			}
		}
		if (chart_touch_listener != null) {
			chart_touch_listener.onViewMove.onMove(true);
		}
		loadStock();
	}
	
	/**
	 * When the page stops being visible the pager's scroll lock is released.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser && chart_touch_listener.onViewMove != null) {
			chart_touch_listener.onViewMove.onMove(true);
		}
	}
	
	/**
	 * Marks the button of the current frequency; types above 7 are reduced by 3 (10 becomes 7) so
	 * they match a button tag. The transparent row is synced on the double-window state 2 page and
	 * hidden otherwise, and the normal row is synced on other double-window composite states.
	 */
	public void refreshFrequencySelectBox() {
		int type = frequency_type.type;
		while (type > 7) {
			type = type - 3;
		}
		// (折合型態)選 單日分時 需要同步
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && tdisComposite && mWindowState == 2 && frequencySelectTransparent != null) {
			for (int i = 0; i < 8; i++) {
				Button btn_select = (Button) frequencySelectTransparent.getChildAt(i);
				btn_select.setSelected(false);
			}
			Button btn_select = (Button) frequencySelectTransparent.findViewWithTag(type);

			btn_select.setSelected(true);
			setMainChartFrequencyText(btn_select.getText().toString());
		}
		else if (frequencySelectLayoutTransparent != null) {
			frequencySelectLayoutTransparent.setVisibility(View.GONE);
		}

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && tdisComposite && mWindowState != 2 && frame_tech_diagram.findViewById(R.id.frequencySelect) != null) {
			for (int i = 0; i < 8; i++) {
				Button btn_select = (Button) frequencySelect.getChildAt(i);
				btn_select.setSelected(false);
			}
			Button btn_select = (Button) frequencySelect.findViewWithTag(type);

			btn_select.setSelected(true);
			setMainChartFrequencyText(btn_select.getText().toString());
		}
	}

	/**
	 * Refreshes the indicator value rows above each chart and then scrolls: composite pages always
	 * jump to the last bar, full pages only once while isNeedMoveLast is set.
	 */
	public void refreshValueBar() {
		frame_tech_diagram.invalidate();
		reflashAllChart();
		int pos = 0;
		// Main Value

		TimeScale timeScale = chart_main.getTimeScale();

		pnl_chart_main_value = (ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_main_value);
		int index = 0;
		// Each value row is a pair of children, text at index*2 and arrow at index*2+1, with six
		// pairs in all; rows past the layer's count are hidden.
		for (index = 0; index < layerMainPoint.getAdvCount(); index++) {
			int iconIdx = layerMainPoint.getColorIndex(index);
			int color = Render.getColor(iconIdx);
			String text = layerMainPoint.getAdvValue(index, timeScale);
			int tendency = layerMainPoint.getAdvTend(index, timeScale);
			TextView tv = (TextView) pnl_chart_main_value.getChildAt(index * 2);
			ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(index * 2 + 1);
			tv.setText(text);
			tv.setTextColor(color);
			tv.setVisibility(View.VISIBLE);
			// Tendency 1 shows the up arrow, -1 the down arrow, anything else no arrow.
			if (tendency == 1) {
				iv.setImageResource(valueIconIds[iconIdx][0]);
			}
			else if (tendency == -1) {
				iv.setImageResource(valueIconIds[iconIdx][1]);
			}
			else {
				iv.setImageDrawable(null);
			}
			iv.setVisibility(View.VISIBLE);
		}
		for (index = index; index < 6; index++) {
			TextView tv = (TextView) pnl_chart_main_value.getChildAt(index * 2);
			ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(index * 2 + 1);
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}

		// Sub Value
		for (pos = 0; pos < layerSub.length; pos++) {
			// Hidden sub-charts keep their rows as they are.
			if (statusChartSub[pos] == STATUS_HIDE) {
				continue;
			}
			ViewGroup pnl_chart_sub_value = (ViewGroup) frame_tech_diagram.findViewById(subChartValueIds[pos]);
			TechFormula lyr = layerSub[pos];
			for (index = 0; index < lyr.getAdvCount(); index++) {
				int iconIdx = lyr.getColorIndex(index);
				int color = Render.getColor(iconIdx);
				String text = lyr.getAdvValue(index, timeScale);
				int tendency = lyr.getAdvTend(index, timeScale);
				TextView tv = (TextView) pnl_chart_sub_value.getChildAt(index * 2);
				ImageView iv = (ImageView) pnl_chart_sub_value.getChildAt(index * 2 + 1);
				tv.setText(text);
				tv.setTextColor(color);
				tv.setVisibility(View.VISIBLE);

				if (tendency == 1) {
					iv.setImageResource(valueIconIds[iconIdx][0]);
				}
				else if (tendency == -1) {
					iv.setImageResource(valueIconIds[iconIdx][1]);
				}
				else {
					iv.setImageDrawable(null);
				}
				iv.setVisibility(View.VISIBLE);
			}
			for (index = index; index < 6; index++) {
				TextView tv = (TextView) pnl_chart_sub_value.getChildAt(index * 2);
				ImageView iv = (ImageView) pnl_chart_sub_value.getChildAt(index * 2 + 1);
				tv.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
			}
		}

		if (tdisComposite) {
			chart_main.moveLast();
			// 副圖lasted

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")) {
				chart_main_composite.moveLast();
			}

			for (ChartView chart : chartSub) {
				if (chart != null) {
					chart.moveLast();
				}
			}
			reflashAllChart();
		}
		else {
			if (isNeedMoveLast) {
				chart_main.moveLast();

				for (ChartView chart : chartSub) {
					if (chart != null) {
						chart.moveLast();
					}
				}
				reflashAllChart();
				isNeedMoveLast = false;
			}
		}
	}
	/**
	 * Observer entry: WINDOW_CHANGE stores the new state and posts only when it differs from the
	 * old one; STOCK_CHANGE and STOCK_PUSH take the item from the composite data and post a reload
	 * or a redraw; WINDOW_TOUCH forwards its bundle as LAYOUT_CHANGE.
	 */
	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle what, Bundle passBundle) {
		
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			// 改變 主畫面折合 or 展開
			Message nMsg = new Message();
			nMsg.what = EventHandler.WINDOWS_CHANGE;
			nMsg.arg1 = what.getInt("BEFORE_STATUS");
			// mWindowState is updated even when the state has not changed.
			mWindowState = nMsg.arg2 = what.getInt("AFTER_STATUS");
			if (nMsg.arg1 != nMsg.arg2) {

				eventHandler.sendMessage(nMsg);
			}
		}
		else if (type == EnumSet.ObserverType.STOCK_CHANGE) { // 換股

			mItemData = AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

			// (折合型態)換股 需要將選框拿掉
			setSelect(-1);

			isFraction = CommonUtility.isShowFraction(activity, mItemData) && null != mItemData.cBuy && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1") ? true : false;

			Utility.setUtilityFraction(isFraction, mItemData);

			eventHandler.sendEmptyMessage(EventHandler.STOCK_CHANGE);
		}
		else if (type == EnumSet.ObserverType.STOCK_PUSH) { // Push

			mItemData = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

			isFraction = CommonUtility.isShowFraction(activity, mItemData) && null != mItemData.cBuy && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1") ? true : false;

			Utility.setUtilityFraction(isFraction, mItemData);

			// 收到訊息換完股票...圖表內的圖告更新
			eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_CHANGE, mItemData));
		}
		else if (type == EnumSet.ObserverType.WINDOW_TOUCH) { // 點選下一檔商品
			eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.LAYOUT_CHANGE, passBundle));
		}
	}

	/**
	 * Replaces the item without reloading: clears the cursor on a code change and recomputes the
	 * fraction rule.
	 */
	@Override
	public void setSTKItem(STKItem tStockData) {
		if (mItemData != null && tStockData != null && !mItemData.code.equals(tStockData.code)) {
			setSelect(-1);
		}

		mItemData = tStockData;

		isFraction = CommonUtility.isShowFraction(activity, tStockData) && null != mItemData.cBuy && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1") ? true : false;

		Utility.setUtilityFraction(isFraction, tStockData);
	}
	
	/**
	 * Colors a price against the reference d0: lower is green, higher red, equal yellow; with d0
	 * 10.0, a price of 9.5 is green.
	 */
	private int getColor(double d0, double d1) {
		int color = 0xFFFFFF00;
		if (d0 > d1) {
			color = 0xFF00FF00;
		}
		else if (d0 < d1) {
			color = 0xFFFF0000;
		}

		return color;
	}
	
	private void getViewError(String errorMsg) {
	}
	
	@Override
	public void onExtendValueScale(int orientation) {

	}

	/**
	 * Describes one of eleven bar frequencies: 0 to 7 are minute, five, fifteen, thirty and sixty
	 * minutes, day, week and month, and 8 to 10 are revert day, week and month. setType maps each
	 * to its request symbols, display name, ChartData frequency, parameter code and revert flag.
	 */
	public class FrequencyType {
		private final static String REVERT_NEED_NOT_STRING = "N";
		private final static String REVERT_NEED_STRING = "Y";
		/**
		 * Parameter codes by frequency: minute 0, day 1, five to sixty minutes 4 to 7, and week
		 * and month use the literals 2 and 3. Revert types share their origin's code and so share
		 * its indicator parameters.
		 */
		private final static byte PARAM_MINUTE = 0;
		private final static byte PARAM_FIVE_MINUTE = 4;
		private final static byte PARAM_FIFTEEN_MINUTE = 5;
		private final static byte PARAM_THIRTY_MINUTE = 6;
		private final static byte PARAM_SIXTY_MINUTE = 7;
		private final static byte PARAM_DAY = 1;
		private final static byte PARAM_MONTH = 2;
		private final static byte PARAM_YEAR = 3;

		public final static int TYPE_ORIGIN_MINUTE = 0;
		public final static int TYPE_ORIGIN_MINUTE_FIVE = 1;
		public final static int TYPE_ORIGIN_QUARTER = 2;
		public final static int TYPE_ORIGIN_HALF = 3;
		public final static int TYPE_ORIGIN_HOUR = 4;
		public final static int TYPE_ORIGIN_DAY = 5;
		public final static int TYPE_ORIGIN_WEEK = 6;
		public final static int TYPE_ORIGIN_MONTH = 7;
		public final static int TYPE_REVERT_DAY = 8;
		public final static int TYPE_REVERT_WEEK = 9;
		public final static int TYPE_REVERT_MONTH = 10;

		/**
		 * Defaults before the first setType; both constructors call setType at once.
		 */
		private ChartData.Frequency frequency = ChartData.Frequency.Minute;
		private int type = TYPE_ORIGIN_MINUTE;
		private String name = null;
		int frequencyCode = 0 ;
		private String symbolOld = null;
		private String symbol = null;
		private String symbolRDX = null;
		/**
		 * "Y" for revert types; it is sent with the request and is part of the cache key.
		 */
		private String needRevert = REVERT_NEED_NOT_STRING;

		/**
		 * Resets the fields, then fills them for type; an unknown type returns false and leaves
		 * the symbols and name empty and frequency null. The name is always passed to
		 * setMainChartFrequencyText.
		 */
		public boolean setType(int type) {
			boolean result = true;
			symbol = "";
			symbolRDX = "";
			name = "";
			frequency = null;
			this.type = type;

			switch (type) {
				case TYPE_ORIGIN_MINUTE:
					// symbolOld is set only for origin types; revert types keep the previous
					// value.
					this.symbolOld = "A";
					this.symbol = "N1";
					this.symbolRDX = "1";
					this.name = chartMessageProp.getProperty("TIME_MINUTE");
					frequency = ChartData.Frequency.Minute;
					frequencyCode = PARAM_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_MINUTE_FIVE:
					this.symbolOld = "3";
					this.symbol = "N5";
					this.symbolRDX = "2";
					this.name = chartMessageProp.getProperty("TIME_FIVE_MINUTE");
					frequency = ChartData.Frequency.FiveMinute;
					frequencyCode = PARAM_FIVE_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_QUARTER:
					this.symbolOld = "8";
					this.symbol = "N15";
					this.symbolRDX = "3";
					this.name = chartMessageProp.getProperty("TIME_QUARTER");
					frequency = ChartData.Frequency.QuarterHour;
					frequencyCode = PARAM_FIFTEEN_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_HALF:
					this.symbolOld = "9";
					this.symbol = "N30";
					this.symbolRDX = "4";
					this.name = chartMessageProp.getProperty("TIME_HALF_HOUR");
					frequency = ChartData.Frequency.HalfHour;
					frequencyCode = PARAM_THIRTY_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_HOUR:
					this.symbolOld = "4";
					this.symbol = "N60";
					this.symbolRDX = "5";
					this.name = chartMessageProp.getProperty("TIME_HOUR");
					frequency = ChartData.Frequency.Hour;
					frequencyCode = PARAM_SIXTY_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_DAY:
					this.symbolOld = "5";
					this.symbol = "D";
					this.symbolRDX = "6";
					// Day, week and month take the _COMPOSITE names.
					this.name = chartMessageProp.getProperty("TIME_DAY_COMPOSITE");
					frequency = ChartData.Frequency.Day;
					frequencyCode = PARAM_DAY;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_WEEK:
					this.symbolOld = "6";
					this.symbol = "W";
					this.symbolRDX = "7";
					this.name = chartMessageProp.getProperty("TIME_WEEK_COMPOSITE");
					frequency = ChartData.Frequency.Week;
					frequencyCode = 2;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_MONTH:
					this.symbolOld = "7";
					this.symbol = "M";
					this.symbolRDX = "8";
					this.name = chartMessageProp.getProperty("TIME_MONTH_COMPOSITE");
					frequency = ChartData.Frequency.Month;
					frequencyCode = 3;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				// Revert types reuse the origin symbols, while symbolRDX gets an X and needRevert
				// is Y.
				case TYPE_REVERT_DAY:
					this.symbol = "D";
					this.symbolRDX = "6X";
					this.name = chartMessageProp.getProperty("TIME_REVERT_DAY");
					frequency = ChartData.Frequency.Day;
					frequencyCode = PARAM_DAY;
					needRevert = REVERT_NEED_STRING;
					break;
				case TYPE_REVERT_WEEK:
					this.symbol = "W";
					this.symbolRDX = "7X";
					this.name = chartMessageProp.getProperty("TIME_REVERT_WEEK");
					frequency = ChartData.Frequency.Week;
					frequencyCode = 2;
					needRevert = REVERT_NEED_STRING;
					break;
				case TYPE_REVERT_MONTH:
					this.symbol = "M";
					this.symbolRDX = "8X";
					this.name = chartMessageProp.getProperty("TIME_REVERT_MONTH");
					frequency = ChartData.Frequency.Month;
					frequencyCode = 3;
					needRevert = REVERT_NEED_STRING;
					break;
				default:
					result = false;
			}
			setMainChartFrequencyText(name);
			return result;
		}

		/**
		 * The default frequency is day.
		 */
		private FrequencyType() {
			this.setType(TYPE_ORIGIN_DAY);
		}

		private FrequencyType(int type) {
			this.setType(type);
		}
	}

	/**
	 * Turns gestures from the shared touch listener into chart actions; most gestures first push
	 * back LoopHandler's data bar deadline. A drag scrolls from the index where it began, so
	 * indexStartDrag holds that start until onFinish or onFling clears it.
	 */
	private class ChartEventListener implements
		OnTouchListenerImp1.OnTouchEventListener {
		private int indexStartDrag = -1;
		/**
		 * Times used to speed up repeated drags.
		 */
		long lastEventTime = 0;
		long gestureStartTime = 0;

		@Override
		public boolean onClick(View v, float x, float y) {
			loopHandler.resetTime();

			// A header tap toggles the stock list and its selected look.
			if (v.getId() == R.id.pnl_header) {
				// 點擊公告區
				lst_stock_visibility = !(lst_stock_visibility);
				frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(
					lst_stock_visibility ? View.VISIBLE : View.GONE);
				v.setSelected(lst_stock_visibility);
				return true;
			} else if (v.getId() == R.id.chart_main || v.getId() == R.id.chart_sub1 || v.getId() == R.id.chart_sub2 || v.getId() == R.id.chart_sub3) {
				// 在圖的範圍內。
				if (tdisComposite) {
					// 複合介面
					if (v.getId() == R.id.chart_sub1) {
						// 點擊 副圖一
						if (state_pnl_top == 3) {
							// Taps on the price column at the right are ignored for the cursor.
							if (x < v.getWidth() - chart_main.widthValueScale) {
								final int index = chart_main
								.calculateDataIndex(x, y);
								if (index != -1) {
									setSelect(index);
								}
							}
						} else {
							// Outside selection a tap cycles to the next sub layer, where -1 means
							// there is none; doDataInit then reloads the charts so the new layer
							// gets data.
							byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub1);
							if (mNextSubLayer != -1) {
								mSetupInfo.chart_sub1 = mNextSubLayer;
								doActionChartSub(0, mSetupInfo.chart_sub1);
								doDataInit();
							}
						}
					} else if (v.getId() == R.id.chart_sub2) {
						// 點擊 副圖二
						if (state_pnl_top == 3) {
							if (x < v.getWidth() - chart_main.widthValueScale) {
								final int index = chart_main
								.calculateDataIndex(x, y);
								if (index != -1) {
									setSelect(index);
								}
							}
						} else {
							byte mNextSubLayer = mSetupInfo
								.getNextSubLayer(mSetupInfo.chart_sub2);
							if (mNextSubLayer != -1) {
								mSetupInfo.chart_sub2 = mNextSubLayer;
								doActionChartSub(1, mSetupInfo.chart_sub2);
								doDataInit();
							}
						}
					} else if (v.getId() == R.id.chart_sub3) {
						// 點擊 副圖三
						byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub3);
						if (mNextSubLayer != -1) {
							mSetupInfo.chart_sub3 = mNextSubLayer;
							doActionChartSub(2, mSetupInfo.chart_sub3);
							doDataInit();
						}
					} else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW	&& (mWindowState == 2) && (v.getId() == R.id.chart_main)) {
						// 正在看主圖
						if (state_pnl_top == 3) {
							if (x < v.getWidth() - chart_main.widthValueScale) {
								final int index = chart_main.calculateDataIndex(x, y);
								if (index != -1) {
									setSelect(index);
								}
							}
						} else {
							// On the main-only page a tap toggles the transparent frequency row.
							if (frequencySelectLayoutTransparent.getVisibility() == View.GONE) {
								frequencySelectLayoutTransparent.setVisibility(View.VISIBLE);
							} else {
								frequencySelectLayoutTransparent.setVisibility(View.GONE);
							}
						}
					} else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && (mWindowState != 2) && (v.getId() == R.id.chart_main)) {
						if (state_pnl_top == 3) {
							if (x < v.getWidth() - chart_main.widthValueScale) {
								final int index = chart_main.calculateDataIndex(x, y);
								if (index != -1) {
									setSelect(index);
								}
							}
						}
						// Other double-window composite states report the tap as not handled.
						return false;
					}
				} else {
					// 單圖介面
					if (x < v.getWidth() - chart_main.widthValueScale) {
						if (state_pnl_top == 3) {
							final int index = chart_main.calculateDataIndex(x, y);
							if (index != -1) {
								setSelect(index);
							}
						} else {
							if (v.getId() == R.id.chart_main) {
								// 點選「主圖 」區
								if (!tdisComposite) {
									// Main chart taps toggle the data bar for the last bar;
									// showing it needs the stock list closed or portrait.
									if (state_pnl_top == 2) {
										state_pnl_top = 0;
										updatePanelData();
									} else if (!lst_stock_visibility || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
										state_pnl_top = 2;
										updatePanelData();
									}
								}
							} else if (v.getId() == R.id.chart_sub1) {
								// 點選「副圖一」區
								if (!tdisComposite) {
									byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub1);
									if (mNextSubLayer != -1) {
										mSetupInfo.chart_sub1 = mNextSubLayer;
										doActionChartSub(0, mSetupInfo.chart_sub1);
										refreshValueBar();
									}
								}
							} else if (v.getId() == R.id.chart_sub2) {
								// 點選「副圖二」區
								if (!tdisComposite) {
									byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub2);
									if (mNextSubLayer != -1) {
										mSetupInfo.chart_sub2 = mNextSubLayer;
										doActionChartSub(1, mSetupInfo.chart_sub2);
										refreshValueBar();
									}
								}
							} else if (v.getId() == R.id.chart_sub3) {
								// 點選 「副圖三」區
								if (!tdisComposite) {
									byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub3);
									if (mNextSubLayer != -1) {
										mSetupInfo.chart_sub3 = mNextSubLayer;
										doActionChartSub(2, mSetupInfo.chart_sub3);
										refreshValueBar();
									}
								}
							}
						}

					} else {
						if (!tdisComposite) {
							TechSetupInfo.Info selectLayout = null;
							Param formulaParam = null;
							TechniqueDiagramLayerParam param = null;
							int type = 0;
							int index = 0;

							if (v.getId() == R.id.chart_main) {
								selectLayout = mSetupInfo.getInfo(mSetupInfo.chart_main_point);
								if (layerMainPoint != null) {
									formulaParam = layerMainPoint.getParam();
								}
								// type is the onResult id of the parameter popup (6 overlay, 7, 8
								// and 10 sub-charts) and index the sub-chart's status.
								type = 6;
								index = 0;
							} else if (v.getId() == R.id.chart_sub1) {
								index = statusChartSub[0];
								selectLayout = mSetupInfo.getInfo(mSetupInfo.chart_sub1);
								if (layerSub[0] != null) {
									formulaParam = layerSub[0].getParam();
								}

								type = 7;
							} else if (v.getId() == R.id.chart_sub2) {
								index = statusChartSub[1];
								selectLayout = mSetupInfo.getInfo(mSetupInfo.chart_sub2);
								if (layerSub[1] != null) {
									formulaParam = layerSub[1].getParam();
								}

								type = 8;
							} else if (v.getId() == R.id.chart_sub3) {
								index = statusChartSub[2];
								selectLayout = mSetupInfo.getInfo(mSetupInfo.chart_sub3);
								if (layerSub[2] != null) {
									formulaParam = layerSub[2].getParam();
								}
								type = 10;
							}

							if (selectLayout != null) {
								// Layers without parameters get a popup with an empty key and no
								// values.
								if (formulaParam == null) {
									param = new TechniqueDiagramLayerParam(activity,
										TechniqueDiagram.this,
										type, index, selectLayout,
										mSetupInfo, "", "", null);
								} else {
									param = new TechniqueDiagramLayerParam(activity,
										TechniqueDiagram.this,
										type,
										index,
										selectLayout,
										mSetupInfo,
										formulaParam.getKEY(),
										frequency_type.frequencyCode
											+ "_" + sid,
										formulaParam.copy()
								);
								}

								Rect position = new Rect();
								position.top = 0;
								position.bottom = v.getHeight();
								position.right = v.getWidth();
								position.left = position.right
									- chart_main.getWidthValueScale();

								View pnl_popup = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
								if (pnl_popup != null) {
									param.showPanel(pnl_popup);
								} else {
									param.showCenter(v, (int) (frame_tech_diagram .getWidth() * 0.9),
											(int) (frame_tech_diagram .getHeight() * 0.9));
								}
							}
						}
					}
				}
			} else if (v.getId() == R.id.chart_full) {
				// 點選 cover large view
				int start = candlestickFull.getRangeStart();
				// A tap on the overview centers the main chart on the tapped bar: a range of 100
				// to 160 gives half width 30, so tapping bar 500 moves the start to 470.
				int end = candlestickFull.getRangeEnd();
				int space = (end - start) / 2;

				int cursorIndex = chart_full.calculateDataIndex(x, y);
				int tarIndex = cursorIndex - space;

				chart_main.moveTo(tarIndex);
				refreshChartRange();
				return true;
			} else {// 點選 主圖的其他地方
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
					&& arguments.getBoolean("Simple")) {
					// The Simple page toggles its frequency row; the first time it shows, the row
					// is made 2 dp shorter, which is 6 pixels at density 3.
					if (frequencySelect.getVisibility() == View.GONE) {
						frequencySelect.setVisibility(View.VISIBLE);
						if (!taransparentSetted) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frequencySelect
								.getLayoutParams();
							final float scale = activity.getResources()
								.getDisplayMetrics().density;
							int left_pad = (int) (2 * scale + 0.5f);
							params.height = params.height - left_pad;
							frequencySelect.setLayoutParams(params);
							taransparentSetted = true;
						}
					} else {
						frequencySelect.setVisibility(View.GONE);
					}
				} else {
					if (v.getId() == R.id.chart_main) {
						// 點選 主圖的其他地方
					}
				}
			}
			// Unhandled taps return false.
			return false;
		}

		/**
		 * Double tap. Without a FRAME setting, on the main chart it returns to the composite page
		 * or asks the multiple-window parent with request 101; on the Simple page other views ask
		 * the parent with request 100; elsewhere a sub-chart toggles between MAX and NORMAL. With
		 * FRAME set, double-window pages announce a window change.
		 */
		@Override
		public boolean onDoubleClick(View view, float x, float y) {

			String win = arguments.getString("FRAME");

			if(win == null){
				loopHandler.resetTime();

				if(view.getId() == R.id.chart_main){
					if(tdisComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
						return false;
					}

					if((CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode)
							|| CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW ||
							CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full") == true){
						popBackToComposite();
					}
					else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full") == false){
						getParentFragment().onActivityResult(101, 0, null);
						return true;
					}
				}else{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
							&& arguments.getBoolean("Simple") == true){
						if(arguments.getBoolean("Simple") == true){
							getParentFragment().onActivityResult(100,
									arguments.getInt("Area"), null);
						}
					}else{
						for(int i = 0; i < 3; i++){
							if(chartSub[i] != null && view.getId() == chartSub[i].getId()){
								if(statusChartSub[i] == STATUS_MAX){
									changeChartSubView(i, STATUS_NORMAL);
								}else{
									changeChartSubView(i, STATUS_MAX);
								}
							break;
							}
						}
					}
				}

			}else{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
					frequencySelectLayoutTransparent.setVisibility(View.GONE);

					Bundle b = new Bundle();
					b.putString("FRAME", win);
					AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
				}
			}

			return true;
		}

		/**
		 * Drag. Composite pages react only while selecting. Drags on the time bar, the spacer or
		 * the sub-chart control panel resize the lower panel; on the overview they center the main
		 * chart; on charts they move the cursor or scroll.
		 */
		@Override
		public boolean onDrag(View view, float startX, float startY, float x, float y) {

			if(tdisComposite && state_pnl_top != 3){
				return false;
			}

			int id = view.getId();
			loopHandler.resetTime();

			if(id == R.id.pnl_time || id == R.id.pnl_space || id == R.id.pnl_chart_sub1_ctrl){

				ViewGroup root_chart = (ViewGroup)frame_tech_diagram.findViewById(R.id.pnl_chart);
				ViewGroup pnl_chart_dn = (ViewGroup)root_chart.findViewById(R.id.pnl_chart_dn);
				// The new height is the current one less y: 400 and y 50 give 350, which
				// setChartDnHeight then clamps.
				int height = (int) (pnl_chart_dn.getHeight() - y);

				setChartDnHeight(height);
			}else if(id == R.id.chart_full){
				int start = candlestickFull.getRangeStart();
				int end = candlestickFull.getRangeEnd();
				int half = (end - start) / 2;
				int index = chart_full.calculateDataIndex(x, y);
				chart_main.moveTo(index -  half);
				refreshChartRange();
				return true;
			}
			else if(id == R.id.chart_main || ((id == R.id.chart_sub1 || id == R.id.chart_sub2
					|| id == R.id.chart_sub3) && (state_pnl_top == 3 || turnOnsubchartChangeStockFunction == false))){

				if(state_pnl_top == 3){
					int index = chart_main.calculateDataIndex(x, y);
					if(index != -1){

						TimeScale ts = chart_main.getTimeScale();

						// The cursor is kept inside the visible range while dragging.
						if(index < ts.indexStart){
							index = ts.indexStart;
						}

						if(index > ts.indexEnd){
							index = ts.indexEnd;
						}

						setSelect(index);
					}
				}else{
					if(data == null){
						return false;
					}

					// dragging repeatedly within a second speeds up the scroll, up to four times
					long curTime = System.currentTimeMillis();
					long elapsedTime = curTime - lastEventTime;
					float timeFactor=1f;

					// Acceleration: while events come less than a second apart, timeFactor is the
					// whole number of 2-second steps since the gesture began, held between 1 and
					// 4, so it is 1 until 4 s, 2 until 6 s, 3 until 8 s and then 4. A pause of a
					// second or more starts a new gesture.
					if(elapsedTime < 1000){
						timeFactor = (curTime - gestureStartTime)/2000;
						if(timeFactor < 1){
							timeFactor = 1f;
						}

						if(timeFactor > 4){
							timeFactor = 4f;
						}
					}
					else{
						gestureStartTime = curTime;
						timeFactor = 1f;
					}
					lastEventTime = curTime;
					TimeScale ts = chart_main.getTimeScale();
					// Bars to move: with startX 300, x 240, unit width 10 and factor 1, step is 6,
					// so the chart starts 6 bars after where the drag began.
					int step = (int)(((startX - x) / ts.unitWidth)*timeFactor);
					int index = 0;
					// The start index is captured once per drag so each event moves relative to it
					// rather than to the previous move.
					if(indexStartDrag == -1){
						indexStartDrag = ts.indexStart;
					}
					index = indexStartDrag + step;
					chart_main.moveTo(index);
					refreshChartRange();
				}
			}

			return false;
		}

		/**
		 * The end of a gesture on a chart forgets the drag start.
		 */
		@Override
		public boolean onFinish(View view) {
			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2
				|| view.getId() == R.id.chart_sub3){
				indexStartDrag=-1;
			}
			return true;
		}

		/**
		 * A fling on the header, or on a sub-chart outside selection, switches item when the stock
		 * list is closed: right flings go back, left flings forward. It does nothing on composite
		 * pages or while turnOnsubchartChangeStockFunction is false.
		 */
		@Override
		public boolean onFling(View view, float velocityX, float velocityY) {

			if(tdisComposite || turnOnsubchartChangeStockFunction == false){
				return false;
			}

			loopHandler.resetTime();
			if(view.getId() == R.id.pnl_header || ((view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3) && state_pnl_top != 3)){

				if(lst_stock_visibility == false){
					if(mItemData == null){
						return true;
					}

					frame_tech_diagram.findViewById(R.id.pnl_header_button);

					if(velocityX > 0){
						isJustChangeStock = true;
						int m = CommonInfo.showMode;
						// showMode 2 and 1 switch here; 3 asks the parent with 106 or 105.
						if(m == 2){
							previousItem();
						}else if(m == 3){
							getParentFragment().onActivityResult(106, 0, null);
						}else if(m == 1){
							previousItem();
						}
					}
					else{
						int m = CommonInfo.showMode;
						if(m == 2){
							isJustChangeStock = true;
							nextItem();
						}else if(m == 3){
							getParentFragment().onActivityResult(105, 0, null);
						}else if(m == 1){
							nextItem();
						}
					}
				}

				return true;
			}
			else{
				if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
						view.getId() == R.id.chart_sub3){
					indexStartDrag = -1;
				}
			}
			return false;
		}

		/**
		 * A long press toggles the cursor: on when off, at the pressed bar or the last visible bar
		 * if none, and off when on. It also closes the transparent row and tells the pager not to
		 * scroll.
		 */
		@Override
		public boolean onLongPress(View view, float x, float y) {

			loopHandler.resetTime();

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				if(frequencySelectLayoutTransparent != null){
					if(frequencySelectLayoutTransparent.getVisibility() == View.VISIBLE){
						frequencySelectLayoutTransparent.setVisibility(View.GONE);
					}
				}

				if(state_pnl_top == 3){
					setSelect(-1);
				}else{
					if(chart_touch_listener != null){
						// The shared listener gets state 3, the same number as the selecting panel
						// state.
						chart_touch_listener.setChartState(3);
					}
					int index = chart_main.calculateDataIndex(x, y);
					if(index == -1){
						index = chart_main.getTimeScale().indexEnd;
					}

					setSelect(index);
				}

				if(chart_touch_listener.onViewMove != null){
					chart_touch_listener.onViewMove.onMove(false);
				}

				return true;
			}

			return false;
		}

		@Override
		public boolean onPress(View view, float x, float y) {
			return false;
		}

		/**
		 * Button-style zoom from the gesture listener, one pixel per call.
		 */
		@Override
		public boolean onZoomIn(View view) {

			loopHandler.resetTime();

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				doZoomIn();
				return true;
			}

			return false;
		}

		@Override
		public boolean onZoomOut(View view) {

			loopHandler.resetTime();

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				doZoomOut();
				return true;
			}

			return false;
		}

		/**
		 * Pinch zoom with a unit count; a state below 1 gives no count to work with.
		 */
		@Override
		public boolean onZoomIn(View view, float scale, int state) {

			loopHandler.resetTime();

			if(state < 1){ // 無縮放比例可參考值
				return false;
			}

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				return doZoom(scale, state);
			}

			return false;
		}

		@Override
		public boolean onZoomOut(View view, float scale, int state) {

			if(state < 1){ // 無縮放比例可參考值
				return false;
			}

			loopHandler.resetTime();

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				return doZoom(scale, state);
			}

			return false;
		}

	}

	/**
	 * Created in onCreate, so its messages run on the main thread; network callbacks post here so
	 * views are touched only there. Ids 1 to 8 are layout and progress work, 100001 and up data
	 * events.
	 */
	private class EventHandler extends Handler{
		public static final int WINDOWS_CHANGE = 1;
		public static final int STOCK_CHANGE = 2;
		public static final int LAYOUT_CHANGE = 3;
		public static final int PROGRESS_ON = 4;
		public static final int PROGRESS_OFF =5;
		public static final int GO_FULLSCREEN = 6;
		public static final int GO_NON_FULLSCREEN = 7;
		public static final int PARSE_GETCHART2_CACHE = 8;

		public static final int SHOW_ERROR = 100001;

		public static final int DATA_INIT = 100003;
		public static final int DATA_CHANGE = 100004;
		public static final int DATA_INVALIDATE = 100005;
		public static final int WIDTH_SCALE_CHANGE = 100006;

		@Override
		public void handleMessage(Message msg) {

			// Messages that arrive after onDestroyView are dropped.
			if(mIsExit == true){
				return;
			}

			switch(msg.what){

			case PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				break;

			case PROGRESS_OFF:
				progressBar.setVisibility(View.INVISIBLE);
				break;

			case WINDOWS_CHANGE:
				// Double-window composite pages stop sub-chart queries in state 2 and initialize
				// the charts again otherwise, before the layout changes.
				if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
					if(mWindowState == 2){
						showChartSub = new boolean[] {false, false, false};
					}else{
						showChartSub = new boolean[] {true, false, false};
						doDataInit();
					}
				}
				changeSubChartState();
				break;

			case STOCK_CHANGE:

				// Landscape requests a new snapshot; portrait reloads the chart directly.
				if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					query();
				}else{
					loadStock();
				}
				break;

			case LAYOUT_CHANGE:
				int curPage = com.drateto.function.util.Utility.getCompositeCurrentPage(arguments);

				// Pages other than the current one hide while a touch is down and show again
				// afterwards; the keys are compared exactly as written, spaces included.
				if(arguments.getInt("PAGE ") != curPage){
					Bundle b = (Bundle)msg.obj;
					String eventKey = b.getString("TOUCH ");

					if(eventKey.equals("TOUCH_DOWN ")){
						frame_tech_diagram.setVisibility(View.GONE);
		            }
					else{
						frame_tech_diagram.setVisibility(View.VISIBLE);
					}
		        }
				break;

			case GO_FULLSCREEN:
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				break;

			case GO_NON_FULLSCREEN:
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				break;

			case PARSE_GETCHART2_CACHE:
				try{
					byte[] tchart2Bytes = (byte[]) msg.obj;
					// Cached bars are parsed into data, then only newer bars are requested; if
					// parsing fails the cache entry is deleted and a full request is sent instead.
					parseChart2Cache(mItemData.type, frequency_type, data, tchart2Bytes);
					dataCtrl.queryCache();
				}catch(Exception e){
					e.printStackTrace();
					DiskCacheUtility.deleteDataFromCache(mDiskLruCache, getCachePath());
					dataCtrl.sendTelegramCommand("", frequency_type, (tdisComposite) ? compositeCounterStr : fullCounterStr);
				}
				break;


			case SHOW_ERROR:
				String message = (String)msg.obj;
				DialogUtility.showSimpleAlertDialog(activity, message).show();
				hideProgressBar();
				break;

			case DATA_CHANGE:{
				if(data == null){
					break;
				}
				hideProgressBar();

				// Incremental update: the new bars go to every chart, and the view scrolls with
				// them when its right edge already reaches the first new bar.
				TimeScale ts = chart_main.getTimeScale();

				int lastIndex = data.length() - 1;
				boolean needMove = false;

				// The first new bar is lastIndex - tickLength + 1: with lastIndex 302 and 3 lines
				// that is 300, so indexEnd 300 or more scrolls by 2, while indexEnd 299 does not.
				if(tickLength > 1 && ts.indexEnd - (lastIndex - tickLength + 1) > -1)
					needMove = true;

				if(chart_full != null){
					chart_full.onDataChange(data, lastIndex);
				}

				chart_main.onDataChange(data, lastIndex);

				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
						&& arguments.getBoolean("Simple") == true){
					chart_main_composite.onDataChange(data, lastIndex);
				}


				for(int i = 0; i < 3; i++){
					if(statusChartSub[i] != STATUS_HIDE && chartSub[i] != null){
						chartSub[i].onDataChange(data, lastIndex);
					}
				}

				if(needMove){
					int lastEndIndex = ts.indexEnd;
					chart_main.moveBy(tickLength - 1);

					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
							&& arguments.getBoolean("Simple") == true){
						chart_main_composite.moveBy(tickLength - 1);
					}

					ts = chart_main.getTimeScale();

					for(int i = 0; i < 3; i++){
						if(statusChartSub[i] != STATUS_HIDE && chartSub[i] != null){
							chartSub[i].setTimeScale(ts);
						}
					}

					// While selecting, the cursor moves by the same amount so it stays on its bar.
					if(state_pnl_top == 3){
						int newEndIndex = ts.indexEnd;
						int moved = newEndIndex - lastEndIndex;
						setSelect(ts.select + moved);
					}
				}

				// The count serves one update only.
				tickLength = 0;
				updatePanelData();
				refreshValueBar();
			}break;
			// A sub-chart series arrived: syncs the range and redraws the chart in obj and every
			// visible sub-chart.
			case DATA_INVALIDATE:
				hideProgressBar();
				refreshChartRange();
				((View) msg.obj).invalidate();
				for(int i = 0; i < 3; i++){
					if(statusChartSub[i] != STATUS_HIDE && chartSub[i] != null){
						chartSub[i].invalidate();
					}
				}
				break;
				
			case DATA_INIT:
				// First full reply: adopt it and run doDataInit.
				data = (TradeData)msg.obj;
				doDataInit();
				break;

			default:
				break;
			}
		}
	}

    /**
     * Loads the separate series of one sub-chart whose layer type is not 0, aligned bar for bar to
     * the main data. query requests the main span, or the part after the series already held;
     * callback either builds the series from scratch or extends it and updates matching values,
     * then posts DATA_INVALIDATE.
     */
    public class DataTsCtrl implements ICallback{

        private boolean exit;
        private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
        private AfterData tsdata = null;
        /**
         * Number of this loader's last request; other replies are ignored.
         */
        private int tsPackageNo=-999;
        private STKItem item;
        private ChartView chart;
        private TechSetupInfo.Info info;

        public DataTsCtrl(STKItem item, ChartView chart, TechSetupInfo.Info info){
            this.exit=false;
            this.item=item;
            this.chart=chart;
            this.info=info;
        }

        private void sendTelegramCommand(String info_code,String symbol, long start, long end) {
            String content = FunctionTelegram.getInstance().getTS(mItemData.code, info_code, symbol, String.valueOf(start), String.valueOf(end));
            // The request is sent with this object as its callback.
            tsPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true),content, this);
        }

        @Override
        public void callback(TelegramData data) {
            // Replies after exit() or to older requests are ignored.
            if(exit){
                return;
            }

            if (data.packageNo != tsPackageNo){
                return;
            }

            TradeData tradeData = TechniqueDiagram.this.data;
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                // Nothing is done until main bars exist, because the series is aligned to them.
                if(tradeData != null){
                    try{
                        String s = com.drateto.function.util.Utility.readString(data.content);
                        String[] lines = s.split("\n");
                        String[] tmp = lines[0].split("=");
                        // An empty reply, or a header whose value is N, gives an empty series
                        // marked unsupported.
                        if(s == null || s.length() == 0 || tmp[1].equalsIgnoreCase("N")){
                            tsdata = new AfterData(frequency_type.frequency, item.code, info.size);
                            tsdata.setSupport(false);
                            chart.onDataInit(tsdata);
                            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE,chart));
                        }else{
                            if(tsdata == null){
                                tsdata = new AfterData(frequency_type.frequency, item.code, info.size);
                                int size1 = tradeData.size();
                                int cnt = 1;
                                int length = lines.length;
                                // 依時間對齊主線圖資料，沒有對應的時間補空值
                                for(int i = 0; i < size1;){
                                    long time = tradeData.getTime(i);
                                    if(cnt < length){
                                        String[] strs = lines[cnt].split(",");
                                        long date = Long.parseLong(strs[0]);
                                        if(time==date){
                                            tsdata.add(time, strs);
                                            i++;
                                            cnt++;
                                        }else if(time < date){
                                            tsdata.add(time, null);
                                            i++;
                                        }else if(time > date){
                                            cnt++;
                                        }
                                    }else{
                                        tsdata.add(time, null);
                                        i++;
                                    }
                                }

                                chart.onDataInit(tsdata);
                                TimeScale timescale = chart_main.getTimeScale();
                                chart.setTimeScale(timescale);
                                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE,chart));
                            }else{
                                int size1 = tradeData.size();
                                int size2 = tsdata.size();
                                // Main times later than the last held time are appended; every
                                // branch advances i, so the loop ends after size1 steps.
                                for(int i = 0; i < size1;){
                                    long time = tradeData.getTime(i);
                                    if(size2 > 0){
                                        long date = tsdata.getTime(size2 - 1);
                                        if(time==date){
                                            i++;
                                        }else if(time < date){
                                            i++;
                                        }else if(date < time){
                                            tsdata.addTime(time);
                                            i++;
                                        }
                                    }else{
                                        tsdata.addTime(time);
                                        i++;
                                    }
                                }
                                // Line 0 is the header and the last line is left out of the merge,
                                // so the rows read are lines[1] to lines[length-2]. The loop below
                                // also stops once j reaches the end of tsdata.
                                int first = 1;
                                int last = lines.length - 1;
                                size2 = tsdata.size();
                                int j = 0;
                                int i = first;
                                // Walks reply lines and held times together and replaces values
                                // where times match; lines older than the held time are skipped,
                                // and held times without a line keep their values.
                                for(; i < last && j < size2;){
                                    String[] strs = lines[i].split(",");
                                    long time = tsdata.getTime(j);
                                    long date = Long.parseLong(strs[0]);
                                    if(time==date){
                                        tsdata.changeValue(j,time, strs);
                                        j++;
                                        i++;
                                    }else if(time < date){
                                        j++;
                                    }else if(date < time){
                                        i++;
                                    }
                                }

                                // i is where the line walk stopped and is passed as the change
                                // index.
                                chart.onDataChange(tsdata, i);
                                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE,chart));
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("GET_DATA_ERROR")));
                    }
                }
            } else {
                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, data.message));
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout closes the dialog and shows the timeout message.
            host.dismissProgressDialog();
            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
        }

        /**
         * Later replies to this loader are then ignored.
         */
        public void exit(){
            exit = true;
        }

        /**
         * Marks sub-chart cnt as sent and requests from the first section's start, or from the
         * held series' end when one exists, up to the main data's section end; with no main bars
         * nothing is sent.
         */
        public void query(int cnt){
            TradeData tradeData = TechniqueDiagram.this.data;
            if(tradeData != null){
                dataTsSented[cnt] = true;
                if(tsdata == null){
                    sendTelegramCommand(this.info.code,frequency_type.symbol,tradeData.getSection(0).time_start,tradeData.getSection(0).time_end);
                }else{
                    sendTelegramCommand(this.info.code,frequency_type.symbol,tsdata.getSection(0).time_end,tradeData.getSection(0).time_end);
                }
            }
        }
    }


    /** 即時Push */
    private class DataCtrl implements ICallback, com.drateto.network.IObserver{
        /**
         * dataDirty records pushes since the last query; stateCallback turns the first reply after
         * a query into DATA_INIT and later ones into DATA_CHANGE.
         */
        private boolean dataDirty = false;
        private boolean exit = false;
        private static final int STATE_LOAD = 0;
        private static final int STATE_PUSH = 1;
        private int stateCallback = STATE_LOAD;

        public DataCtrl(){
            // Registers itself once as a network observer so pushAlarm receives item pushes;
            // exit() removes it.
            if(!NetworkManager.getInstance().hasObserver(this))
                NetworkManager.getInstance().addObserver(this);
        }

        private void sendTelegramCommand(String startTime, FrequencyType frequencyType, String counter) {
            // Builds the request for one of two protocols: symbolRDX through publishD2QTelegram,
            // or symbol with market and type through the quote server. query passes an empty start
            // with the full counter; queryCache and LoopHandler pass the last bar time with an
            // empty counter.
            if(CommonInfo.isRDX()) {
            	String content = FunctionTelegram.getInstance().getChartRDX(mItemData.code, frequencyType.symbolRDX,frequencyType.needRevert,startTime,counter, false);
                // The package number is kept on the fragment so callback can drop replies to older
                // requests.
                TechniqueDiagram.this.chart2PackageNo = PublishTelegram.getInstance().publishD2QTelegram(content, this);
            } else {
            	String content = FunctionTelegram.getInstance().
                    getChart2(mItemData.code, mItemData.marketType+mItemData.type, frequencyType.symbol, frequencyType.needRevert, startTime, counter);
            	TechniqueDiagram.this.chart2PackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true) ,content, this);
            }
        }

        @Override
        public void callback(TelegramData data) {

            // The dialog is closed even for replies that are then ignored.
            host.dismissProgressDialog();
            if(exit){
                return;
            }

            if (data.gatewayCode == 0 && data.peterCode==0) {
                try{
                    if (data.packageNo != TechniqueDiagram.this.chart2PackageNo){
                        return;
                    }
                    if(mItemData != null){
                        if(CommonInfo.isRDX()){
                            parseGetChartRDX(mItemData.type, frequency_type, TechniqueDiagram.this.data, data.json);
                        } else{
                            parseGetChart2(mItemData.type, frequency_type, TechniqueDiagram.this.data, data.content);
                        }

                        // The first reply after query triggers the full init; later ones are
                        // incremental, appended to the same TradeData and shown through
                        // DATA_CHANGE.
                        if(stateCallback == STATE_LOAD){
                            stateCallback = STATE_PUSH;
                            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INIT, TechniqueDiagram.this.data));
                        }else{
                            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_CHANGE, TechniqueDiagram.this.data));
                        }
                    } else {
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, "TechniqueDiagram=mItemData==null"));
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("GET_DATA_ERROR")));

                }
            } else if(Logger.level > 0) {
                Logger.L("TechDiagram Server ERROR");
            }
        }

        @Override
        public void callbackTimeout() {
            host.dismissProgressDialog();
            // A timeout is reported only when there is no data object.
            if (TechniqueDiagram.this.data == null){
                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("ERROR_PUBLISH_TIMEOUT")));
            }
        }

        public void exit(){
            this.exit = true;
            NetworkManager.getInstance().removeObserver(this);
        }

        /**
         * Starts a fresh load: updates the frequency label on full pages, shows progress, resets
         * the states and the panel, replaces data with an empty TradeData, then either posts the
         * cached reply for parsing or requests the mode's full bar count.
         */
        public void query(){
            if(!tdisComposite){
                UICalculator.setAutoText((TextView)frame_tech_diagram.findViewById(R.id.btn_frequency),frequency_type.name,(int)UICalculator.getWidth(activity)/7,Math.min(UICalculator.getRatioWidth(activity, 14),16*activity.getResources().getDisplayMetrics().density));
            }
            showProgressBar();
            this.stateCallback = STATE_LOAD;
            this.dataDirty = false;
            // Back to state 0, so the frequency row shows until LoopHandler moves the state on.
            state_pnl_top = 0;
            TechniqueDiagram.this.data = new TradeData(frequency_type.frequency, mItemData.code,2);


            try{
                if (enableCache && (mDiskLruCache != null)) {
                    byte[] bs = DiskCacheUtility.loadDataFromCache(mDiskLruCache, getCachePath());
                    if (bs != null && bs.length > 0) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.PARSE_GETCHART2_CACHE, bs));
                    } else {
                        sendTelegramCommand("", frequency_type, tdisComposite ? compositeCounterStr : fullCounterStr);
                    }
                } else {
                    sendTelegramCommand("", frequency_type, tdisComposite ? compositeCounterStr : fullCounterStr);
                }
            }catch(Exception e){
                e.printStackTrace();
                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("GET_DATA_ERROR")));
            }
        }

        /**
         * After the cached bars are parsed, asks for bars from the last cached time on; symbols
         * starting with N get "00" appended to that time.
         */
        public void queryCache() {
            long first = TechniqueDiagram.this.data.getTime(TechniqueDiagram.this.data.length() - 1);
            if(TechniqueDiagram.this.frequency_type.symbol.startsWith("N")) {
                TechniqueDiagram.this.dataCtrl.sendTelegramCommand(String.valueOf(first) + "00", TechniqueDiagram.this.frequency_type, "");
            } else {
                TechniqueDiagram.this.dataCtrl.sendTelegramCommand(String.valueOf(first), TechniqueDiagram.this.frequency_type, "");
            }
        }

        @Override
        public void pushMessage(String pushKey, String pushMessage) {
        }

        @Override
        public void pushAlarm(String pushKey, String pushType, byte[] payload) {
            if(exit){
                return;
            }
            // Pushes for the current code update mItemData and mark the loader dirty, so
            // LoopHandler asks for new bars; market 06 volumes are divided by 1000, so 25000
            // becomes 25.
            STKItem pushItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, payload).list.get(0);
            if(mItemData != null && mItemData.code.equals(pushItem.code)){
                hasNewPush = true;
                STKItemUtility.updateItem(mItemData, pushItem);
                if (mItemData.marketType != null && mItemData.marketType.equals("06"))
                    mItemData.volume = String.valueOf(Long.parseLong(mItemData.volume) / 1000);
                this.dataDirty = true;
            }
        }
    }

    /**
     * One-second timer created in onCreate: requests new bars when pushes have arrived and the
     * refresh interval has passed, and steps the data bar state. It re-posts itself while isRun is
     * true and mIsExit is false.
     */
    private class LoopHandler extends Handler{
        private final static long INTERVAL_CHECK = 1000;
        private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        public boolean isRun = false;
        private long time_change = 0;
        private long timePnlTop = 0;


        public LoopHandler(){
            isRun = true;
            sendEmptyMessageDelayed(0,INTERVAL_CHECK);
        }

        private void exit(){
            this.isRun = false;
        }

        @Override
        public void handleMessage(Message msg) {

            if (mIsExit)  return;

            if(TechniqueDiagram.this.mItemData != null && TechniqueDiagram.this.mItemData.error == null && TechniqueDiagram.this.data != null){
                long currentTimeMillis = System.currentTimeMillis();
                // All must hold: a loader with dirty data, more than INTERVAL_REFRESH[refresh] ms
                // since the last request, a new push and the page in front; with refresh index 0
                // that allows a request every 5 s at most.
                if(TechniqueDiagram.this.dataCtrl != null && dataCtrl.dataDirty && currentTimeMillis-time_change > INTERVAL_REFRESH[mSetupInfo.refresh] && hasNewPush && !isInBackground){
                    hasNewPush = false;
                    time_change = currentTimeMillis;
                    // With no bars yet it loads as a first query would: from the cache when
                    // present, else with a full request.
                    if(TechniqueDiagram.this.data.length() == 0){
                        try{
                            if (enableCache && (mDiskLruCache != null)) {
                                byte[] bs = DiskCacheUtility.loadDataFromCache(mDiskLruCache, getCachePath());
                                if (bs != null && bs.length > 0) {
                                    parseChart2Cache(mItemData.type, frequency_type, TechniqueDiagram.this.data, bs);
                                } else {
                                    TechniqueDiagram.this.dataCtrl.sendTelegramCommand("", frequency_type, tdisComposite ? compositeCounterStr : fullCounterStr);
                                }
                            } else {
                                TechniqueDiagram.this.dataCtrl.sendTelegramCommand("", frequency_type, tdisComposite ? compositeCounterStr : fullCounterStr);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            TechniqueDiagram.this.eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("GET_DATA_ERROR")));
                        }
                    }else{
                        // Otherwise only bars after the last held time are requested; the time is
                        // padded with zeros to 14 digits, so an 8-digit value gets six zeros.
                        String first = String.valueOf(TechniqueDiagram.this.data.getTime(TechniqueDiagram.this.data.length() - 1));

                        // 補滿14碼時間(yyyyMMddHHmmss)
                        while (first.length() < 14) {
                            first += "0";
                        }

                        TechniqueDiagram.this.dataCtrl.sendTelegramCommand(first, frequency_type, "");
                    }
                }

                // Data bar timer: state 0 becomes 1 with a deadline 30,000,000 ms (about 8.3
                // hours) ahead, and state 1 becomes 2 once the deadline passes; the change shows
                // the next time updatePanelData runs.
                if(!lst_stock_visibility || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    switch (state_pnl_top) {
                        case 0:
                            timePnlTop = currentTimeMillis+30000000L;
                            state_pnl_top = 1;
                            break;

                        case 1:
                            if(currentTimeMillis > timePnlTop){
                                state_pnl_top = 2;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if(this.isRun)
                sendEmptyMessageDelayed(0,INTERVAL_CHECK);
        }

        /**
         * Clears queued ticks before starting again, so resuming never leaves two loops running.
         */
        public void loopResume(){
            loopHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0,INTERVAL_CHECK);
        }

        /**
         * Every user action moves the deadline to 3 seconds from now, so in state 1 the panel
         * state turns to 2 three seconds after the last action.
         */
        public void resetTime(){
            this.timePnlTop = System.currentTimeMillis()+(1000*3);
        }
    }

}
