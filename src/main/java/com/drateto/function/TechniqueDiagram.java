package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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

public class TechniqueDiagram extends SlidingActionBarFragment implements
		IObserver,View.OnClickListener, ChartView.ChartViewListener, OnResultListener{
	private static final String TAG = "TechniqueDiagram";
	private static final boolean DEBUG = false;
	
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
	
	public static final int STATUS_HIDE = 0;
	public static final int STATUS_MINI = 1;
	public static final int STATUS_NORMAL = 2;
	public static final int STATUS_MAX = 3;
	
	private String sid;
	
	private FrequencyType frequency_type;
	
	private int state_pnl_top = 0;
	
	private boolean lst_stock_visibility = false;
	
	private boolean tdisComposite = false;
	
	private RelativeLayout frame_tech_diagram = null;
	private RelativeLayout frame_tech_diagram_composite = null;
	
	private TextView txt_open;
	private TextView txt_hi;
	private TextView txt_low;
	private TextView txt_close;
	
	private FuturesNumberChartView txt_open_fraction = null;
	private FuturesNumberChartView txt_hi_fraction = null;
	private FuturesNumberChartView txt_low_fraction = null;
	private FuturesNumberChartView txt_close_fraction = null;
	
	private TextView txt_vol;
	
	private TextView txt_time;
	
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
	
	private LinearLayout frequencySelect;
	private View frequencySelectLayout;
	private View frequencySelectLayoutTransparent;
	private LinearLayout frequencySelectTransparent;
	
	private boolean isRotate;
	private DiskLruCache mDiskLruCache;
	private STKItem mItemData;
	private ArrayList<STKItem> mItemSet;
	private TechSetupInfo mSetupInfo;
	private boolean pnl_chart_full_visibility;
	private int selectLast;
	
	private ChartView chart_main = null;
	private ChartView chart_main_composite = null;
	
	// 圖形的顯示狀態
	// 0 : 關閉,
	// 1 : 單獨縮小, 2 : 正常大小, 3 : 最大化
	private int statusChartSub[] = { STATUS_NORMAL, STATUS_HIDE, STATUS_HIDE };
	/**
	 * Each index matches the same position in statusChartSub, chartSub, layerSub, dataTsCtrlSub,
	 * dataTsSented and the id arrays below.
	 */
	private boolean showChartSub[] = { false, false, false };
	
	// 技術圖形顯示
	private ChartView chartSub[] = { null, null, null };
	
	// 技術圖形參數
	private TechFormula layerSub[] = { null, null, null };
	private CandlestickFull candlestickFull;
	// 資料提供者
	private DataTsCtrl dataTsCtrlSub[] = { null, null, null };
	
	private boolean dataTsSented[] = { false, false, false };
	
	private DataCtrl dataCtrl = null;
	
	private static final int HANDLER_PROGRESS_ON = 4;
	private static final int HANDLER_PROGRESS_OFF = 5;
	private RelativeLayout progressBar;
	
	int chartSubIds[] = { R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3 };
	
	/**
	 * Refresh intervals in milliseconds: 5, 10, 20 and 30 seconds, and Long.MAX_VALUE, which in
	 * effect never refreshes.
	 */
	private long INTERVAL_REFRESH[] = { 5 * 1000, 10 * 1000, 20 * 1000, 30 * 1000, Long.MAX_VALUE };
	
	private ChartEventListener chart_event_listener = new ChartEventListener();
	
	private ChartView chart_full = null;
	
	private int itemsIndex = 0;
	
	private TradeData data = null;
	
	private boolean mIsExit = false;
	
	private boolean taransparentSetted = false;
	
	private Properties chartMessageProp;
	
	private boolean hasNewPush = false;
	private boolean isInBackground = false;
	private TimeScaleDrawable time_scale_drawable = null;
	
	private int mWindowState = -1;
	
	private ViewGroup pnl_chart_main_value = null;
	private boolean isJustChangeStock = false;
	private boolean isChangeStockNeedMoveLast = true;
	
	private boolean isNeedMoveLast = true;
	
	private boolean isFraction = false;
	
	private boolean enableCache = false;
	
	private int compositeTickSize = 300;
	private int fullTickSize = 1000;
	
	/**
	 * These strings are built once when the fields are set, so they do not follow later changes to
	 * the tick sizes.
	 */
	private String compositeCounterStr = String.valueOf(compositeTickSize);
	private String fullCounterStr = String.valueOf(fullTickSize);
	
	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
	
	int subChartValueIds[] = { R.id.pnl_chart_sub1_value, R.id.pnl_chart_sub2_value, R.id.pnl_chart_sub3_value };
	int valueIconIds[][] = {
			{ R.drawable.img_ico_value_up1, R.drawable.img_ico_value_dn1 },
			{ R.drawable.img_ico_value_up2, R.drawable.img_ico_value_dn2 },
			{ R.drawable.img_ico_value_up3, R.drawable.img_ico_value_dn3 },
			{ R.drawable.img_ico_value_up4, R.drawable.img_ico_value_dn4 },
			{ R.drawable.img_ico_value_up5, R.drawable.img_ico_value_dn5 },
			{ R.drawable.img_ico_value_up6, R.drawable.img_ico_value_dn6 } };
	
	/**
	 * These fields are static, so every instance of this fragment shares them.
	 */
	private static TechFormula layerMain;
	private static TechFormula layerMainPoint;
	private LinearLayout pnl_time = null;
	
	private static int digit = 0;
	
	private static int tickLength = 0;
	
	private int chart2PackageNo = -999;
	private boolean turnOnsubchartChangeStockFunction = false;
	
	private boolean popbackFromLandscape = false;
	
	int[] chartSubZoomButtonIds = { R.id.btn_chart_sub1_zoom, R.id.btn_chart_sub2_zoom, R.id.btn_chart_sub3_zoom };
	int[] chartSubButtonIds = { R.id.btn_chart_sub1, R.id.btn_chart_sub2, R.id.btn_chart_sub3 };
	
	private TimeScale timeScaleOld = null;
	
	int[] chartSubCtrlIds = { R.id.pnl_chart_sub1_ctrl, R.id.pnl_chart_sub2_ctrl, R.id.pnl_chart_sub3_ctrl };
	
	private static final int STATE_SETUP = 0;
	private static final int STATE_WAIT = 1;
	private static final int STATE_LAST = 2;
	private static final int STATE_SELECT = 3;
	
	private EventHandler eventHandler;
	private LoopHandler loopHandler;
	
	
	/**
	 * Returns the largest number of decimal places among the formatted open, high, low, deal, up
	 * limit, down limit and previous close prices; fields that are null or empty are skipped, and
	 * a null item gives 0.
	 */
	private int calculateDigit() {
		if (mItemData==null){
			return 0;
		}
		
		int digit = 0;
		String str[] = new String[] {mItemData.open,mItemData.hi,mItemData.low,mItemData.deal,mItemData.upPrice,mItemData.downPrice,mItemData.yClose};
		
		for(int i=0;i<str.length;i++){
			if (str[i]!=null&&str[i].length()>0){
				String newStr = FinanceFormat.formatPrice(mItemData.marketType, str[i]); 
				// For example, "123.45" has its dot at index 3 and length 6, giving 6 - 3 - 1 = 2
				// digits; a price with no dot adds nothing.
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
			// Shrinking one chart: if exactly one other chart is left at normal size, that chart
			// is promoted to maximized.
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
			case STATUS_NORMAL: {
				// A chart that is not maximized becomes normal and turns the first maximized
				// chart, if any, back to normal.
				if (statusChartSub[pno] != STATUS_MAX) {
					statusChartSub[pno] = STATUS_NORMAL;
					
					for (int i = 0; i < 3; i++) {
						if (statusChartSub[i] == STATUS_MAX) {
							statusChartSub[i] = STATUS_NORMAL;
							break;
						}
					}
				} else {
					// Restoring a maximized chart sets every visible chart back to normal; hidden
					// charts stay hidden.
					for (int i = 0; i < 3; i++) {
						if (statusChartSub[i] != STATUS_HIDE) {
							statusChartSub[i] = STATUS_NORMAL;
						}
					}
				}
			}
				break;
			// Every visible chart except pno is minimized and pno is maximized; hidden ones are
			// untouched.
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
		
		refreshChartSubView();
	}
	
	
	/**
	 * Lays out the main chart and the sub charts for the current mode. Non-composite mode shows
	 * all three sub charts and the setup bar. Composite mode shows the frequency selector and,
	 * depending on the window state, either only the main chart or the main chart plus the first
	 * sub chart.
	 */
	private void changeSubChartState() {
		
		try {
			doActionChartMain(this.mSetupInfo.chart_main, this.mSetupInfo.chart_main_point);
			
			if (!tdisComposite) {
				this.showChartSub = new boolean[] { true, true, true };
				
				this.mSetupInfo.loadView();
				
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
				
				// Window state 2 shows only the main chart, with the saved frequency (default 5)
				// as its title and every sub chart panel hidden.
				if (mWindowState == 2) {
					byte freq = this.loadSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) 5);
					
					View temp = this.frame_tech_diagram.findViewById(R.id.frequencySelect);
					if (temp != null) {
						// The frequency buttons are tagged with an Integer, so the byte is widened
						// to int to match the tag; findViewWithTag compares tags with equals.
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
					// The fetched params are discarded and replaced with a height of 0 plus a
					// weight, so the panel's height comes only from its weight; any margins on the
					// old params are lost.
					chart_up_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					chart_up_params.weight = 1;
					targetView.setLayoutParams(chart_up_params);

					this.frame_tech_diagram.requestLayout();
				} else {
					this.setMainChartFrequencyText("");
					
					targetView = null;
					
					// Read the app's own targetSdkVersion; any failure leaves it at 0, which takes
					// the else branches below (upper weight 1, lower weight 2).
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
					// As above, a zero height makes the weight set below decide the panel's share
					// of the space.
					chart_up_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					
					// Stretch the upper chart to weight 2 only when the app targets API 26+ and
					// the device runs API 24+; otherwise it gets weight 1 and the lower panel
					// weight 2, so the two panels always split 2:1 one way or the other.
					if (target_sdk >= Build.VERSION_CODES.O && PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.N) {
						chart_up_params.weight = 2;
					} else {
						chart_up_params.weight = 1;
					}
					targetView.setLayoutParams(chart_up_params);
					
					targetView = this.frame_tech_diagram.findViewById(R.id.pnl_chart_dn);
					LinearLayout.LayoutParams chart_dn_params = (LinearLayout.LayoutParams) targetView.getLayoutParams();
					chart_dn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					
					// Must mirror the condition above: the upper and lower weights are always set
					// as a pair, so changing one branch without the other breaks the split.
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
	
	private AdapterView.OnItemClickListener itemV3ClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			itemPopupWindow.dismiss();

			// Show mode 3 passes the chosen position to the parent fragment as result code 107;
			// show mode 1 switches stock directly, and any other mode only closes the popup.
			if (CommonInfo.showMode == 3) {
				getParentFragment().onActivityResult(107, position, null);
			} else if (CommonInfo.showMode == 1) {
				changeStockPosition(position);
			}
		}
	};
	private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {
		
		@Override
		public void pushAlarm(String obj, String tag, byte[] data) {
			// Only the first parsed item of a push is used, and it is applied only when its code
			// matches the stock on screen.
			ArrayList<STKItem> items = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list;
			STKItem stockData = items.get(0);
			if(stockData.code.equals(mItemData.code)) {
				STKItemUtility.updateItem(mItemData, stockData);
				// Prices are drawn as fractions only when the utility allows it and cBuy is set to
				// something other than "" or "1".
				isFraction = (CommonUtility.isShowFraction(activity, mItemData)
					&& (mItemData.cBuy != null && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1")));
				Utility.setUtilityFraction(isFraction, mItemData);
				
				// The UI update is handed to eventHandler as message 100004 carrying the updated
				// item.
				Message msg = eventHandler.obtainMessage(100004,mItemData); 
				eventHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void pushMessage(String obj, String msg) {
		}
	};

}
