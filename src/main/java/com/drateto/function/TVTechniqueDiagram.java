package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.CandlestickFull;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.IObserver;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import java.util.ArrayList;
import java.util.Properties;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.VolumeInCandlestick;
import com.drateto.variable.utility.DBUtility;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.drateto.function.util.Utility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.widget.SlidingView;
import android.app.Activity;
import android.graphics.Color;
import com.drateto.function.td.TechniqueDiagramSelectOption;
import com.drateto.function.td.TechniqueDiagramSetup;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.ListPopupWindow;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.td.Agent;
import com.drateto.function.video.VideoUtility;
import com.drateto.variable.object.EnumSet;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Render;
import java.text.SimpleDateFormat;
import android.graphics.Rect;
import com.drateto.function.td.TechniqueDiagramLayerParam;
import android.view.WindowManager;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.utility.STKItemUtility;


/**
 * Besides being a fragment, the class is an observer of window, touch and stock events, the click
 * listener for most buttons, the chart's event listener, and the OnResultListener that receives
 * the choices made in the option and setup panels as numbered flags in onResult.
 */
public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {
    private static final String TAG = "TVTechniqueDiagram";
    private static final boolean DEBUG = false;

    /**
     * Message codes for the small layout handler below; of these only HANDLER_SET_LAYOUT is acted
     * on there, and the other two are not handled by that callback.
     */
    private static final int HANDLER_PROGRESS_ON = 4;
    private static final int HANDLER_PROGRESS_OFF = 5;
    private static final int HANDLER_SET_LAYOUT = 6;

    /**
     * These numbers match the flag values that onResult handles and the mode passed to the option
     * panels: for example 4 opens the first sub chart selector and comes back as flag 4, and 7 is
     * the first sub chart's parameter panel.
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

    // input parameters
    private String sid = null; // 商品代號

    /**
     * Display state of each sub chart pane, kept in statusChartSub: hidden, minimized to its
     * header, normal share of the space, or maximized over the other panes. changeChartSubView
     * moves panes between these states.
     */
    public static final int STATUS_HIDE = 0;
    public static final int STATUS_MINI = 1;
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_MAX = 3;

    /**
     * Size of the chart frame, read once by the global layout listener in createView and then used
     * to fit the title and frequency texts.
     */
    private int mWidth, mHeight;

    private static final int STATE_SETUP = 0;
    private static final int STATE_WAIT = 1;
    private static final int STATE_LAST = 2;
    private static final int STATE_SELECT = 3;

    // input data
    private TechSetupInfo mSetupInfo;

    // view component
    private View panel_setup_bar;
    /**
     * Row holding the frequency buttons; when no row exists in the layout it is replaced by a
     * detached View, so later setVisibility calls still have a target.
     */
    private View frequencySelectLayout;
    private LinearLayout frequencySelect;
    private LinearLayout main_chart_value_layout;
    /**
     * Set when the user rotates to landscape and cleared when the configuration returns to
     * portrait; it is kept across recreation through onSaveInstanceState.
     */
    private boolean isRotate;
    /** 標題列的個股名稱 (可左右滑動換股)；slidingViewBackup 為技術線圖版面內的標題 */
    private SlidingView slidingView, slidingViewBackup;
    /** 點標題列時列出自選股的選單 */
    private ListPopupWindow listPopupWindow;
    private PopupAdapter popupAdapter;
    /** 由個股主頁開啟 (設定的 "IsStockDetailFrame") */
    private boolean isStockDetailFrame;
    /**
     * Last bar index given to setSelect; the inquiry button reopens the crosshair there when that
     * bar is still inside the visible range.
     */
    private int selectLast;
    private LinearLayout panel_data_bar;
    private TextView tech_prdouct_frequency;
    private Button btn_frequency;
    private RelativeLayout progressBar;

    private TextView tv_product_name;
    private TextView tv_time;
    private RelativeLayout tv_time_layout;
    private TextView tv_open;
    private RelativeLayout tv_open_layout;
    private TextView tv_high;
    private RelativeLayout tv_high_layout;
    private TextView tv_low;
    private RelativeLayout tv_low_layout;
    private TextView tv_close;
    private RelativeLayout tv_close_layout;

    /**
     * Top panel state: 0 blank, 1 waiting for LoopHandler's deadline, 2 showing the last bar, 3
     * showing the bar under the crosshair (the value bar). Taps, setSelect and the loop change it.
     */
    private int state_pnl_top = PNL_TOP_BLANK;
    private boolean lst_stock_visibility = false;
    private boolean isLineVisible = false;
    private boolean isFirstOpenLine = true;

    /**
     * Composite mode flag; when true, most touch gestures, the value panel and the selection logic
     * in setSelect are skipped, and changeSubChartState lays out the reduced composite view.
     */
    private boolean tdisComposite = false;

    private RelativeLayout frame_tech_diagram = null;
    private RelativeLayout frame_tech_diagram_composite = null;
    private ChartView chart_main = null;
    private ChartView chart_main_composite = null;

    /**
     * One entry per sub chart; only the first starts as normal, and initLayers resets the others
     * according to the setup layout.
     */
    private int[] statusChartSub = {STATUS_NORMAL, STATUS_HIDE, STATUS_HIDE};
    /**
     * Marks which sub charts count when the widest value scale is measured; onCreateView chooses
     * it per window mode.
     */
    private boolean[] showChartSub = {false, false, false};
    /**
     * The three sub chart views; an entry stays null when the inflated layout has no view for that
     * id, and the code checks for null before using it.
     */
    private ChartView[] chartSub = {null, null, null};
    private TechFormula[] layerSub = {null, null, null};
    /**
     * Non-null only for a sub chart whose formula needs its own series; doActionChartSub creates
     * or drops it and loadStock renews it on a stock change.
     */
    private DataTsCtrl[] dataTsCtrlSub = {null, null, null};
    private DataCtrl dataCtrl = null;
    private STKItem mItemData;
    private ArrayList<STKItem> mItemSet;

    private TextView txt_low, txt_open, txt_hi, txt_close, txt_vol, txt_time;
    int[] chartSubIds = {R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3};
    /**
     * Refresh intervals in milliseconds indexed by mSetupInfo.refresh: 5, 10, 20 and 30 seconds,
     * and Long.MAX_VALUE as the last option, which the elapsed-time test in LoopHandler cannot
     * exceed.
     */
    private long[] INTERVAL_REFRESH = {5 * 1000, 10 * 1000, 20 * 1000, 30 * 1000, 9223372036854775807L};

    /**
     * Static, so shared by every instance of this fragment; doActionChartMain replaces them and
     * parseGetChart2 sets their shown decimal digits.
     */
    private static TechFormula layerMain;
    private static TechFormula layerMainPoint;

    private CandlestickFull candlestickFull;
    /**
     * Decimal places found in the last parsed bar series, applied to the series and both main
     * layers.
     */
    private static int digit = 0;

    // for listener
    private ChartEventListener chart_event_listener = new ChartEventListener();

    private boolean pnl_chart_full_visibility;
    private ChartView chart_full = null;

    private int itemsIndex = 0;

    // message
    private Properties prop = CommonUtility.getMessageProperties(activity);
    private Properties chartMessageProp = ChartMessageUtility.initMessageProperties(activity);

    /**
     * The handler's constructor already schedules its first tick; onCreateView clears that and
     * schedules a fresh one.
     */
    private LoopHandler loopHandler = new LoopHandler();

    // frequency
    private FrequencyType frequency_type = new FrequencyType();

    /**
     * Current main bar series. It is set to null before layers are rebuilt on a frequency change,
     * replaced by DataCtrl.query, and read by DataTsCtrl to align its own series.
     */
    private TradeData data = null;
    private EventHandler eventHandler = new EventHandler();
    /**
     * Set in onDestroyView; both handlers return at once when it is true, so queued messages do
     * nothing after the view is gone.
     */
    private boolean mIsExit = false;

    /**
     * Ensures the frequency row height is trimmed only once, on its first reveal in onClick.
     */
    private boolean taransparentSetted = false;
    /**
     * Set by a push for this stock and cleared by LoopHandler when it re-requests; a refresh needs
     * both this and DataCtrl.dataDirty.
     */
    private boolean hasNewPush = false;

    /**
     * True between onPause and onResume; LoopHandler does not refresh while it is set.
     */
    private boolean isInBackground = false;

    private TimeScaleDrawable time_scale_drawable = null;

    /**
     * Composite window status, -1 until onCreateView registers for window changes; status 2 is the
     * layout in which changeSubChartState hides every sub chart and setChartDnHeight counts no sub
     * chart heights.
     */
    private int mWindowState = -1;
    private ViewGroup pnl_chart_main_value = null;

    /**
     * Set when the user switches stock by swipe or sliding title; loadStock then shows the new
     * name in a toast and clears it, and while set it does not re-enable sliding.
     */
    private boolean isJustChangeStock = false;
    private boolean isFraction = false;

    /**
     * Turns raw touches on the composite frame into the click, drag, fling and zoom calls of
     * ChartEventListener.
     */
    private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();

    int[] chartSubValuePanelIds = {R.id.pnl_chart_sub1_value, R.id.pnl_chart_sub2_value, R.id.pnl_chart_sub3_value};
    /**
     * Arrow icons for the value labels, one row per layer colour index (six rows, so colour
     * indexes 0 to 5) with the up icon in column 0 and the down icon in column 1.
     */
    int[][] valueIconIds = {
            {R.drawable.img_ico_value_up1, R.drawable.img_ico_value_dn1},
            {R.drawable.img_ico_value_up2, R.drawable.img_ico_value_dn2},
            {R.drawable.img_ico_value_up3, R.drawable.img_ico_value_dn3},
            {R.drawable.img_ico_value_up4, R.drawable.img_ico_value_dn4},
            {R.drawable.img_ico_value_up5, R.drawable.img_ico_value_dn5},
            {R.drawable.img_ico_value_up6, R.drawable.img_ico_value_dn6}
    };

    private LinearLayout pnl_time = null;

    /**
     * Package number of the latest bar request; DataCtrl.callback drops replies with any other
     * number, and -999 marks that no reply should match, as set by changeStock.
     */
    private int chart2PackageNo = -999;
    /**
     * Bar index reached by the remote's left and right keys; a later tap on the frame reopens the
     * crosshair there instead of at the last bar.
     */
    private int afterMove;


    /**
     * Runs after the first layout pass, when mWidth is known, and fits the stock name and
     * frequency texts into a sixth of the frame width, starting from ratio size 12; for a 1200 px
     * frame each text gets at most 200 px.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_SET_LAYOUT:
                    if (tv_product_name != null)
                        UICalculator.setAutoText(tv_product_name, stkItemList.get(itemPosition).name, mWidth / 6, (int) (UICalculator.getRatioWidth(activity, 12)));

                    if (tech_prdouct_frequency != null && btn_frequency != null)
                        UICalculator.setAutoText(tech_prdouct_frequency, btn_frequency.getText().toString(), mWidth / 6, (int) (UICalculator.getRatioWidth(activity, 12)));

                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    int[] chartSubZoomButtonIds = {R.id.btn_chart_sub1_zoom, R.id.btn_chart_sub2_zoom, R.id.btn_chart_sub3_zoom};
    int[] chartSubButtonIds = {R.id.btn_chart_sub1, R.id.btn_chart_sub2, R.id.btn_chart_sub3};
    /**
     * When set, onEvent(0) scrolls both main charts back to its start index, restores its
     * selection and clears it.
     */
    private TimeScale timeScaleOld = null;
    int[] chartSubCtrlPanelIds = {R.id.pnl_chart_sub1_ctrl, R.id.pnl_chart_sub2_ctrl, R.id.pnl_chart_sub3_ctrl};

    /**
     * Picking a stock in the title popup: the multiple-window host gets request code 107 with the
     * position as result code, while single-window mode switches stock here.
     */
    private AdapterView.OnItemClickListener itemV3ClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listPopupWindow.dismiss();
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                getParentFragment().onActivityResult(107, position, null);
            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
                changeStockPosition(position);
            }
        }
    };

    /**
     * Changes one pane's status and rebalances the others so that at most one pane is maximized.
     * Example: statuses [normal, normal, hidden] and minimize pane 0 gives [mini, normal, hidden];
     * one normal pane remains, so it is promoted, giving [mini, max, hidden].
     */
    private void changeChartSubView(int subIndex, int newStatus) {
        int j = 0;
        // Maximizing a pane shrinks every other visible pane to mini; hidden panes stay hidden.
        if (newStatus == STATUS_MAX) {
            while (j < 3) {
                if (this.statusChartSub[j] != STATUS_HIDE) {
                    if (subIndex == j) {
                        this.statusChartSub[j] = STATUS_MAX;
                    } else {
                        this.statusChartSub[j] = STATUS_MINI;
                    }
                }
                j++;
            }
        } else if (newStatus == STATUS_NORMAL) {
            // Restoring a pane that is not maximized makes it normal and brings the first
            // maximized pane found back to normal.
            if (this.statusChartSub[subIndex] != STATUS_MAX) {
                this.statusChartSub[subIndex] = STATUS_NORMAL;
                while (j < 3) {
                    if (this.statusChartSub[j] == STATUS_MAX) {
                        this.statusChartSub[j] = STATUS_NORMAL;
                        break;
                    }
                    j++;
                }
            } else {
                // Restoring the maximized pane itself puts every visible pane back to normal.
                while (j < 3) {
                    if (this.statusChartSub[j] != STATUS_HIDE) {
                        this.statusChartSub[j] = STATUS_NORMAL;
                    }
                    j++;
                }
            }
        } else if (newStatus == STATUS_MINI) {
            this.statusChartSub[subIndex] = STATUS_MINI;
            int normalCount = 0;
            for (int k = 0; k < 3; k++) {
                if (this.statusChartSub[k] == STATUS_NORMAL) {
                    normalCount++;
                }
            }
            // the only remaining normal sub chart takes the whole space
            if (normalCount == 1) {
                while (j < 3) {
                    if (this.statusChartSub[j] == STATUS_NORMAL) {
                        this.statusChartSub[j] = STATUS_MAX;
                        break;
                    }
                    j++;
                }
            }
        }
        // Applies the new statuses to icons and visibility after the array has been fully updated.
        refreshChartSubView();
    }

    /**
     * Lays out either the composite view or the full view. In composite mode the setup bar,
     * overlay and zoom buttons are hidden and the frequency row shown; otherwise all sub charts
     * are counted and the saved lower-area height is restored. A NullPointerException from an
     * absent view ends the update where it occurs.
     */
    private void changeSubChartState() {
        try {
            doActionChartMain(this.mSetupInfo.chart_main, this.mSetupInfo.chart_main_point);
            if (this.tdisComposite) {
                this.frequencySelectLayout.setVisibility(View.VISIBLE);
                this.panel_setup_bar.setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.btn_chart_main_point).setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.btn_chart_sub1).setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.btn_split).setVisibility(View.GONE);
                // Window status 2: only the main chart and time strip stay, the three sub chart
                // panes and the value row are gone, and the saved frequency's button text is drawn
                // on the chart.
                if (this.mWindowState == 2) {

                    eventHandler.sendEmptyMessage(EventHandler.WIDTH_SCALE_CHANGE);
                    // Saved frequency index for this sid, or 5 (day) when none is stored.
                    byte predefQuency = loadSQLliteValuesByte("TechParam_Frequency_" + this.sid, (byte) 5);

                    if (frame_tech_diagram.findViewById(R.id.frequencySelect) != null) {
                        // Frequency buttons carry their index as an Integer tag in createView, so
                        // the tag lookup finds the button of the saved frequency.
                        Button frequencyButton = (Button) this.frequencySelect.findViewWithTag((int) predefQuency);
                        setMainChartFrequencyText(frequencyButton.getText().toString());
                    }
                    this.pnl_time.setVisibility(View.VISIBLE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_main_value_layout).setVisibility(View.GONE);
                    frame_tech_diagram.findViewById(R.id.pnlTopInfoBar).setVisibility(View.GONE);
                    this.chartSub[0].setVisibility(View.GONE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub1).setVisibility(View.GONE);
                    this.chartSub[1].setVisibility(View.GONE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);
                    this.chartSub[2].setVisibility(View.GONE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
                } else {

                    // Other composite states: the frequency label is cleared, the lower area gets
                    // weight 2, and only the first sub chart is shown while its control pane is
                    // kept invisible.
                    eventHandler.sendEmptyMessage(EventHandler.WIDTH_SCALE_CHANGE);
                    setMainChartFrequencyText("");
                    frame_tech_diagram.findViewById(R.id.pnl_chart_dn).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
                    frame_tech_diagram.findViewById(R.id.pnlTopInfoBar).setVisibility(View.VISIBLE);
                    this.pnl_time.setVisibility(View.VISIBLE);
                    this.chartSub[0].setVisibility(View.VISIBLE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub1).setVisibility(View.INVISIBLE);
                    this.chartSub[1].setVisibility(View.GONE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);
                    this.chartSub[2].setVisibility(View.GONE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
                }
            } else {
                // Full view: all three sub charts count for the value-scale width, and the
                // lower-area height saved for the current orientation is reapplied.
                this.showChartSub = new boolean[]{true, true, true};
                this.mSetupInfo.loadView();
                // A requested orientation other than landscape or portrait leaves the lower-area
                // height as it is.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setChartDnHeight(this.mSetupInfo.getHeightDnH());
                } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setChartDnHeight(this.mSetupInfo.getHeightDnV());
                }
                this.frequencySelectLayout.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {

        }
    }
	
	/**
	 * Inflates the full and composite layouts, picks the time strip and frequency row for the
	 * mode, builds the eight frequency buttons, wires click listeners, binds the charts and
	 * time-scale drawable, and finally builds the layers through initLayers; mSetupInfo must
	 * already be loaded.
	 */
	private void createView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		frame_tech_diagram = (RelativeLayout) inflater.inflate(R.layout.tv_fragment_tech_diagram_chart, null, false);

		frame_tech_diagram_composite= (RelativeLayout) inflater.inflate(R.layout.fragment_tech_diagram_chart_composite, null, false);
		
		frame_tech_diagram.setBackgroundResource(R.drawable.shape_black);
		frame_tech_diagram_composite.setBackgroundResource(R.drawable.shape_black);
		// In the Simple multiple-window mode the composite layout is the one returned by
		// onCreateView, so its time strip is used.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")){
			pnl_time = (LinearLayout) frame_tech_diagram_composite.findViewById(R.id.pnl_time);
		}else{
			pnl_time = (LinearLayout) frame_tech_diagram.findViewById(R.id.pnl_time);
		}
		if( tdisComposite==true && mWindowState == 2){
			pnl_time.setVisibility(View.VISIBLE);
		}else{
			pnl_time.setVisibility(View.VISIBLE);
		}
		// A tap on the frame toggles the crosshair: when the value bar is up it is closed;
		// otherwise it opens at the last bar the first time, and afterwards at afterMove, the bar
		// the remote keys last reached.
		frame_tech_diagram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loopHandler.resetTime();
				if (state_pnl_top == PNL_TOP_VALUE_BAR) {
					isLineVisible = false;
					TVTechniqueDiagram.this.setSelect(-1);
				} else {
					isLineVisible = true;

					int selectIndex;
					if (isFirstOpenLine) {
						isFirstOpenLine = false;
						selectIndex = data.size() - 1;
					} else {
						selectIndex = afterMove;
					}

					// afterMove can be -1 after the left key scrolls from index 0; the last
					// visible bar is selected then.
					if (selectIndex == -1) {
						setSelect(chart_main.getTimeScale().indexEnd);
					} else {
						setSelect(selectIndex);
					}
				}
			}
		});

		// 開始分配畫面空間
		frame_tech_diagram.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// The listener removes itself on its first call so the frame size is read only
				// once; the older removal method name is needed before Jelly Bean.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					frame_tech_diagram.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					frame_tech_diagram.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				mWidth = frame_tech_diagram.getWidth();
				mHeight = frame_tech_diagram.getHeight();

				handler.sendEmptyMessage(HANDLER_SET_LAYOUT);
			}

		});

		// The data bar starts hidden; the value cells below start invisible and updatePanelData
		// reveals them only while the crosshair is open.
		panel_data_bar = (LinearLayout) frame_tech_diagram.findViewById(R.id.panel_data_bar);
		panel_data_bar.setVisibility(View.GONE);

		txt_time = (TextView) panel_data_bar.findViewById(R.id.txt_time);
		txt_open = (TextView) panel_data_bar.findViewById(R.id.txt_open);
		txt_close = (TextView) panel_data_bar.findViewById(R.id.txt_close);
		txt_hi = (TextView) panel_data_bar.findViewById(R.id.txt_hi);
		txt_low = (TextView) panel_data_bar.findViewById(R.id.txt_low);
		txt_vol = (TextView) panel_data_bar.findViewById(R.id.txt_vol);

		tv_time_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_time_layout);
		tv_time_layout.setVisibility(View.INVISIBLE);
		tv_open_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_open_layout);
		tv_open_layout.setVisibility(View.INVISIBLE);
		tv_high_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_high_layout);
		tv_high_layout.setVisibility(View.INVISIBLE);
		tv_low_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_low_layout);
		tv_low_layout.setVisibility(View.INVISIBLE);
		tv_close_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_close_layout);
		tv_close_layout.setVisibility(View.INVISIBLE);

		tech_prdouct_frequency = (TextView) frame_tech_diagram.findViewById(R.id.tech_prdouct_frequency);
		tv_product_name = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_name);
		tv_time = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_time);
		tv_open = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_open);
		tv_high = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_high);
		tv_low = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_low);
		tv_close = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_close);

		panel_data_bar.findViewById(R.id.pnl_data_bar_hide).setOnClickListener(this);
		panel_data_bar.findViewById(R.id.pnl_data_bar_close).setOnClickListener(this);

		panel_setup_bar = frame_tech_diagram.findViewById(R.id.panel_setup_bar);
		panel_setup_bar.setVisibility(View.GONE);

		frame_tech_diagram.findViewById(R.id.btn_chart_main).setOnClickListener(this);

		main_chart_value_layout = (LinearLayout) frame_tech_diagram.findViewById(R.id.main_chart_value_layout);
		main_chart_value_layout.setVisibility(View.GONE);

		View pnl_chart_sub1 = frame_tech_diagram.findViewById(R.id.pnl_chart_sub1);
		pnl_chart_sub1.setVisibility(View.GONE);

		// Each window mode has its own frequency row id in the layout.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			frequencySelectLayout = frame_tech_diagram.findViewById(R.id.frequencySelectLayoutStage3);
		} else {
			frequencySelectLayout = frame_tech_diagram.findViewById(R.id.frequencySelectLayout);
		}


		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			if(arguments.getBoolean("Simple")){
				frequencySelect = (LinearLayout) frame_tech_diagram_composite.findViewById(R.id.frequencySelectStage3);
			}else{
				frequencySelect = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelectStage3);
			}
		}else{
			frequencySelect = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelect);
		}

		// The stored range index is applied before the buttons are built so that the matching
		// button is highlighted in the loop below.
		frequency_type.setType(AppInfo.info.getInt(AppInfoKey.TECHNIQUE_RANGE_INDEX));
		Button btn = null;
		if (frequencySelect !=null){	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.setMargins(0, 0, (int) UICalculator.getRatioWidth(activity, 1), 0);
			
			// textSize starts high so the loop keeps the smallest size any of the eight labels
			// needs; in portrait that size is then applied to all buttons so they look the same.
			float textSize = 999;
			// Eight buttons cover frequency types 0 to 7; the three revert types 8 to 10 are
			// reachable only through the frequency option panel.
			int type_size = 8;
			for (int i = 0; i < type_size; i++) {

				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					btn = (Button) inflater.inflate(R.layout.radio_button_for_tech_diagram_stage3, frequencySelect, false);
				} else {
					btn = (Button) inflater.inflate(R.layout.radio_button_for_tech_diagram, frequencySelect, false);
				}

				// Both id and tag hold the type index: the click handler reads the id, and
				// onResume and changeSubChartState look the button up by tag.
				btn.setId(i);
				btn.setTag(i);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Multiple-window buttons show the choice through the selected state; the
						// other modes mark it with a gray background after clearing all eight.
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
							for (int j = 0; j < type_size; j++) {
								((Button) frequencySelect.getChildAt(j)).setSelected(false);
							}
							v.setSelected(true);
						} else {
							for (int j = 0; j < type_size; j++) {
								frequencySelect.getChildAt(j).setBackgroundResource(0);
							}
							v.setBackgroundResource(R.drawable.shape_gray);
						}

						frequency_type.setType(v.getId());
						AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);
						int frequencyIndex = frequency_type.type;

						// Types 8, 9 and 10 would be stored as 5, 6 and 7; the ids of these eight
						// buttons are 0 to 7, so the stored value equals the type here.
						if (frequencyIndex > 7) {
							frequencyIndex = frequencyIndex - 3;
						}
						saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) frequencyIndex);

						// The host is told with request code 110, passing the stored index in an
						// Intent.
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
							Intent data = new Intent();
							data.putExtra("functionName", "TechnicalDiagram");
							data.putExtra("action", "frequencySelect");
							data.putExtra("data", frequencyIndex);
							getParentFragment().onActivityResult(110, 0, data);
						}
						// The series is cleared before the layers are rebuilt, so doActionChartSub
						// hands null to sub charts that draw from the shared series until the new
						// query answers.
						TVTechniqueDiagram.this.data = null;
						
						doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
						doActionChartSub(0, mSetupInfo.chart_sub1);
						doActionChartSub(1, mSetupInfo.chart_sub2);
						doActionChartSub(2, mSetupInfo.chart_sub3);
						refreshValueBar();
						// When dataCtrl is still null the call throws, and a new DataCtrl is
						// created and queried instead.
						try {
							dataCtrl.query();
						} catch (Exception e) {
							dataCtrl = new DataCtrl();
							dataCtrl.query();
							e.printStackTrace();
						}
						
						
					}
				});

				// Fits each label into a sixteenth of the screen width starting at ratio size 12,
				// e.g. 1920 px gives 120 px per label.
				float textSizeTemp = UICalculator.getAutoText(btn, new FrequencyType(i).name,
						(int) (UICalculator.getWidth(activity) / 16f), UICalculator.getRatioWidth(activity, 12), Color.WHITE);

				if (textSizeTemp < textSize) {
					textSize = textSizeTemp;
				}

				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					frequencySelect.addView(btn, params);
				} else {
					frequencySelect.addView(btn);
				}

				// Highlights the button of the stored range index at build time.
				if (i == AppInfo.info.getInt(AppInfoKey.TECHNIQUE_RANGE_INDEX)) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
						btn.setBackgroundResource(R.drawable.bg_btn_radio_stage3);
					} else {
						btn.setBackgroundResource(R.drawable.shape_gray);
					}
				}
			}

			for (int j = 0; j < frequencySelect.getChildCount(); j++) {
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

					UICalculator.setAutoText(((Button) frequencySelect.getChildAt(j)),
							new FrequencyType(j).name, (int) (UICalculator.getWidth(activity) / 16f), textSize, Color.WHITE);

				}
			}
		} else {
			// No frequency row in this layout: a detached view stands in so later visibility
			// changes have a target.
			frequencySelectLayout = new View(activity);
		}
		
		// 頻率
		btn_frequency = (Button) frame_tech_diagram.findViewById(R.id.btn_frequency);
		// The frequency button opens the option panel in onClick, which offers all eleven
		// frequency types.
		btn_frequency.setOnClickListener(this);
		btn_frequency.setText(frequency_type.name);


		// The zoom-to-full button id depends on the window mode and the layout may not contain it.
		Button btnZoomToFull = null;
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			btnZoomToFull = (Button) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage3);
		} else {
			btnZoomToFull = (Button) frame_tech_diagram.findViewById(R.id.btnZoomToFull);
		}

		if (btnZoomToFull != null)
			btnZoomToFull.setOnClickListener(this);

		// 找價
		frame_tech_diagram.findViewById(R.id.pnl_inquiry).setOnClickListener(this);

		// 設定
		frame_tech_diagram.findViewById(R.id.pnl_setup).setOnClickListener(this);

		// 旋轉
		View pnl_rotate = frame_tech_diagram.findViewById(R.id.pnl_rotate);
		if (pnl_rotate != null)
			pnl_rotate.setOnClickListener(this);
		
    	
		// Both main charts get the same layers and data throughout the class so the full and
		// composite layouts stay in step.
		chart_main = (ChartView) frame_tech_diagram.findViewById(R.id.chart_main);
		chart_main_composite = (ChartView) frame_tech_diagram_composite.findViewById(R.id.chart_main);
		chart_main.setOnChartEventListener(this);
		
		
		
		// 十字線控制
		frame_tech_diagram.findViewById(R.id.img_move_left).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.zoom_in).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.zoom_out).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.img_move_right).setOnClickListener(this);

		frame_tech_diagram.findViewById(R.id.btn_chart_main_point).setOnClickListener(this);

		// The time strip is drawn by the time-scale drawable of the chart actually shown, which is
		// the composite one in the Simple multiple-window mode.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")){
			time_scale_drawable = chart_main_composite.getTimeScaleDrawable();

			View mTimescaleView = frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale);
			mTimescaleView.setBackgroundDrawable(time_scale_drawable);
			time_scale_drawable.setView(mTimescaleView);
		}else{
			time_scale_drawable = chart_main.getTimeScaleDrawable();

			View mTimescaleView = frame_tech_diagram.findViewById(R.id.pnl_time_scale);
			mTimescaleView.setBackgroundDrawable(time_scale_drawable);
			time_scale_drawable.setView(mTimescaleView);
		}

		// Sub Chart Setup
		for (int i = 0; i < chartSubIds.length; i++) {
			// findViewById returns null for a sub chart id missing from the layout; later code
			// tests each entry for null.
			chartSub[i] = (ChartView) frame_tech_diagram.findViewById(chartSubIds[i]);
		}

		// 全螢幕 Chart
		View pnl_chart_full = frame_tech_diagram.findViewById(R.id.pnl_chart_full);
		// The overview panel is optional; it is hidden unless the setup enabled it.
		if (pnl_chart_full != null) {
			chart_full = (ChartView) pnl_chart_full.findViewById(R.id.chart_full);
			pnl_chart_full.findViewById(R.id.pnl_chart_full_ctrl).setOnClickListener(this);
			if(pnl_chart_full_visibility==false){
				pnl_chart_full.setVisibility(View.GONE);
			}
				
				
		}

		// A saved unit width is applied only above 3 pixels per bar, the same lower bound
		// doZoomOut keeps.
		int uw = mSetupInfo.getUnitWidth();
		if (uw > 3) {
			chart_main.setUnitWidth(uw);
			chart_main_composite.setUnitWidth(uw);
			for (int i = 0; i < chartSubIds.length; i++) {
				if (chartSub[i] != null )
					chartSub[i].setUnitWidth(uw);
			}
		}
		
		// Must follow the sub chart lookup above, since initLayers reads chartSub and builds their
		// layers.
		initLayers(true);		
        chart_touch_listener.init(activity,chart_event_listener);
        
		// In portrait the setting and find-price labels are set; if that throws, the properties
		// are reloaded and the labels set again.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			try {
				((TextView) frame_tech_diagram.findViewById(R.id.pnl_setup_setting)).setText(chartMessageProp.getProperty("SETTING"));
				((TextView) frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)).setText(chartMessageProp.getProperty("FIND_PRICE"));
			} catch (Exception e) {
				e.printStackTrace();
				chartMessageProp = ChartMessageUtility.initMessageProperties(activity);
				((TextView) frame_tech_diagram.findViewById(R.id.pnl_setup_setting)).setText(chartMessageProp.getProperty("SETTING"));
				((TextView) frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)).setText(chartMessageProp.getProperty("FIND_PRICE"));
			}
		}
		
		((TextView) panel_data_bar.findViewById(R.id.lbl_time)).setText(chartMessageProp.getProperty("LABEL_TIME"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_open)).setText(chartMessageProp.getProperty("LABEL_OPEN"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_hi)).setText(chartMessageProp.getProperty("LABEL_HI"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_low)).setText(chartMessageProp.getProperty("LABEL_LOW"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_close)).setText(chartMessageProp.getProperty("LABEL_CLOSE"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_vol)).setText(chartMessageProp.getProperty("LABEL_VOLUME"));
	}

    /**
     * Builds new main formula and overlay layers for the chosen setup entries and gives them to
     * both main charts. Saved overlay parameters are looked up by the parameter key plus
     * frequencyCode, an underscore and sid, e.g. "1_" followed by sid for daily bars.
     */
    private void doActionChartMain(byte diagram, byte diagram2) {
        TechSetupInfo.Info i = mSetupInfo.getInfo(diagram);
        TechSetupInfo.Info i2 = mSetupInfo.getInfo(diagram2);

        layerMain = LayerFactory.newChart(i.layerId);

        layerMainPoint = LayerFactory.newChart(i2.layerId);

        if (layerMainPoint != null) {
            layerMainPoint.setDigitShown(digit);
            layerMain.setDigitShown(digit);
            Param p = layerMainPoint.getParam();
            if (p != null) {
                // 讀取參數
                String key = p.getKEY();
                if (mSetupInfo.loadParam(key, frequency_type.frequencyCode + "_" + sid, p)) {
                    layerMainPoint.setParam(p);
                }
            }
        }

        ArrayList<Layer> layers = new ArrayList<Layer>();
        // Double-window status 2 and the Simple multiple-window mode draw volume inside the candle
        // panel and switch the main layer to its small view; double-window landscape and Medium
        // only use the small view.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            if (AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2) {
                layers.add(new VolumeInCandlestick());
                layerMain.setSmallView(Boolean.valueOf(true));
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layerMain.setSmallView(Boolean.valueOf(true));
            }
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (arguments.getBoolean("Simple")) {
                layers.add(new VolumeInCandlestick());
                layerMain.setSmallView(Boolean.valueOf(true));
            } else if (arguments.getBoolean("Medium")) {
                layerMain.setSmallView(Boolean.valueOf(true));
            }
        }
        layers.add(layerMain);
        layers.add(layerMainPoint);

        // Both main charts receive the same list, then recalculate their time scale for the new
        // layers before redrawing.
        chart_main.setLayers(layers);

        chart_main.calculateTimeScale();
        chart_main.invalidate();

        chart_main_composite.setLayers(layers);
        chart_main_composite.calculateTimeScale();
        chart_main_composite.invalidate();

        ((Button) frame_tech_diagram.findViewById(R.id.btn_chart_main)).setText(layerMain.getName());
        ((Button) frame_tech_diagram.findViewById(R.id.btn_chart_main_point)).setText(layerMainPoint.getName());

        // Saves the chosen layers so the next setup load restores them.
        mSetupInfo.saveView();
    }

    /**
     * Rebuilds one sub chart's layer and data source; it returns at once when that sub chart view
     * does not exist. Saved parameters use the same key scheme as the main overlay.
     */
    private void doActionChartSub(int index, byte diagram) {
        if (chartSub[index] == null) {
            return;
        }
        // The old data is detached before the layer is swapped.
        chartSub[index].onDataInit(null);

        TechSetupInfo.Info i = mSetupInfo.getInfo(diagram);
        layerSub[index] = LayerFactory.newChart(i.layerId);
        if (layerSub[index] != null) {
            layerSub[index].setStk(mItemData);
            Param p = layerSub[index].getParam();
            if (p != null) {
                // 讀取參數
                String key = p.getKEY();
                if (mSetupInfo.loadParam(key, frequency_type.frequencyCode + "_" + sid, p)) {
                    layerSub[index].setParam(p);
                }
            }
        }

        ArrayList<Layer> layers = new ArrayList<Layer>();
        layers.add(layerSub[index]);

        chartSub[index].setLayers(layers);

        // Info type 0 means the formula is computed from the main series; any other type needs a
        // separate series from DataTsCtrl, and a previous controller is told to exit so its late
        // replies are ignored.
        if (i.type == 0) {
            // drawn from the shared trade data
            if (dataTsCtrlSub[index] != null) {
                dataTsCtrlSub[index].exit();
            }

            dataTsCtrlSub[index] = null;
            chartSub[index].onDataInit(data);
        } else {
            // needs its own data query
            chartSub[index].onDataInit(null);
            // The new controller queries at once; its query sends nothing while the main series is
            // null, and doDataInit queries it again once the series arrives.
            dataTsCtrlSub[index] = new DataTsCtrl(mItemData, chartSub[index], i);
            dataTsCtrlSub[index].query();
        }

        // Every sub chart shares the main chart's TimeScale object, which keeps their visible
        // ranges aligned.
        TimeScale timeScale = chart_main.getTimeScale();
        chartSub[index].setTimeScale(timeScale);
        chartSub[index].invalidate();
        ((Button) frame_tech_diagram.findViewById(chartSubButtonIds[index])).setText(i.name);
        mSetupInfo.saveView();
    }

    /**
     * Feeds a freshly loaded series to all charts and sizes the value-scale column. The width is
     * the largest of the main chart and the counted sub charts: main 60 px and a sub chart 72 px
     * give 72 for all, and the control panel's right margin becomes 82.
     */
    private void doDataInit() {
        hideProgressBar();

        chart_main.onDataInit(data);
        chart_main_composite.onDataInit(data);

        int maxWidth = chart_main.measureWidthValueScale();

        // Hidden panes are skipped; a pane with its own series re-queries it against the new main
        // series instead of taking data.
        for (int i = 0; i < 3; i++) {
            if (statusChartSub[i] != STATUS_HIDE) {
                if (chartSub[i] != null) {
                    if (dataTsCtrlSub[i] == null) {
                        chartSub[i].onDataInit(data);
                    } else {
                        dataTsCtrlSub[i].query();
                    }

                    if (showChartSub[i]) {
                        maxWidth = Math.max(maxWidth, chartSub[i].measureWidthValueScale());
                    }
                }
            }
        }

        if (chart_full != null) {
            chart_full.onDataInit(data);
        }

        // Any old crosshair is cleared before the layout is adjusted.
        setSelect(-1);

        chart_main.setWidthValueScale(maxWidth);
        chart_main_composite.setWidthValueScale(maxWidth);
        View pnl_chart_ctrl = frame_tech_diagram
                .findViewById(R.id.pnl_chart_ctrl);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pnl_chart_ctrl
                .getLayoutParams();
        lp.rightMargin = maxWidth + 10;
        pnl_chart_ctrl.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        frame_tech_diagram.findViewById(R.id.pnl_space).setLayoutParams(lp2);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")) {
            frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale_ctrl).setLayoutParams(lp2);
        } else {
            frame_tech_diagram.findViewById(R.id.pnl_time_scale_ctrl).setLayoutParams(lp2);
        }

        for (int i = 0; i < chartSubIds.length; i++) {
            if (statusChartSub[i] == STATUS_HIDE || chartSub[i] == null) {
                continue;
            }
            View pnl_chart_sub_ctrl = frame_tech_diagram
                    .findViewById(chartSubCtrlPanelIds[i]);
            pnl_chart_sub_ctrl.setLayoutParams(lp2);
            chartSub[i].setWidthValueScale(maxWidth);
        }

        // Runs after the widths are set so the sub charts take the main chart's updated time
        // scale.
        refreshChartRange();

        if (pnl_chart_full_visibility) {
            View pnl_chart_full_ctrl = frame_tech_diagram
                    .findViewById(R.id.pnl_chart_full_ctrl);
            pnl_chart_full_ctrl.setLayoutParams(lp2);
        } else {
            frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
        }
        frame_tech_diagram.findViewById(R.id.pnl_time_scale).refreshDrawableState();
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !arguments.getBoolean("Full")) {
            frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale).refreshDrawableState();
        }

        updatePanelData();
        refreshValueBar();
    }

    /**
     * Handles a sub chart parameter panel result: operation 0 reloads the saved parameters into
     * the layer, and 1, 2 and 3 maximize, minimize or restore the pane.
     */
    private void doResultChartSub(int oper, int index, byte diagram) {
        switch (oper) {
            case 0:
                Param p = layerSub[index].getParam();
                mSetupInfo.loadParam(p.getKEY(), frequency_type.frequencyCode + "_" + sid, p);
                layerSub[index].setParam(p);
                refreshValueBar();
                break;
            case 1:
                changeChartSubView(index, STATUS_MAX);
                break;
            case 2:
                changeChartSubView(index, STATUS_MINI);
                break;
            case 3:
                changeChartSubView(index, STATUS_NORMAL);
                break;
        }
    }

    /**
     * Zoom driven by a gesture: the new unit width is the chart width divided by the requested
     * column count, e.g. 800 px and 100 columns give 8. It is accepted only from 4 to 89, ratio is
     * passed on to setUnitWidth, and false tells the caller nothing changed.
     */
    private boolean doZoom(float ratio, int columnCount) {
        int unitWidth = chart_main.layoutChart.width / columnCount;

        if (unitWidth > 3 && unitWidth < 90) {
            mSetupInfo.setUnitWidth(unitWidth);
            chart_main.setUnitWidth(unitWidth, ratio);

            int selected = chart_main.getTimeScale().select;

            refreshChartRange();

            // The selection is re-applied so the crosshair stays on a visible bar after the range
            // changed.
            if (selected != -1) {
                setSelect(selected);
            }

            return true;
        }
        return false;
    }

    /**
     * Widens each bar by one pixel while the result stays below 90; composite mode also jumps to
     * the latest bar.
     */
    private void doZoomIn() {
        int unitWidth = chart_main.getUnitWidth() + 1;

        if (unitWidth < 90) {
            mSetupInfo.setUnitWidth(unitWidth);
            chart_main.setUnitWidth(unitWidth);

            int selected = chart_main.getTimeScale().select;

            if (tdisComposite) {
                chart_main.moveLast();
            }
            refreshChartRange();
            if (selected != -1) {
                setSelect(selected);
            }
        }
    }

    /**
     * Narrows each bar by one pixel while the result stays above 3, so the narrowest bar is 4 px.
     */
    private void doZoomOut() {
        int unitWidth = chart_main.getUnitWidth() - 1;

        if (unitWidth > 3) {
            mSetupInfo.setUnitWidth(unitWidth);
            chart_main.setUnitWidth(unitWidth);

            int selected = chart_main.getTimeScale().select;

            if (tdisComposite) {
                chart_main.moveLast();
            }
            refreshChartRange();

            if (selected != -1) {
                setSelect(selected);
            }
        }
    }

    /**
     * Landscape uses the host's progress dialog; other orientations hide the inline progress view
     * through EventHandler.
     */
    private void hideProgressBar() {
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            host.dismissProgressDialog();
        } else {
            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.PROGRESS_OFF, null));
        }
    }

    /**
     * Sets sub chart visibility from the setup layout (0 shows one sub chart, 1 two, 2 or more
     * three), rebuilds all layers and the overview chart, then lays out the view. With
     * fromOnCreate the shown panes are reset to status 2, normal.
     */
    private void initLayers(boolean fromOnCreate) {
        if (fromOnCreate) {
            statusChartSub[0] = 2;
        }

        if (mSetupInfo.layout > 0) {
            chartSub[1].setVisibility(View.VISIBLE);
            frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.VISIBLE);
            frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.VISIBLE);
            if (fromOnCreate) {
                statusChartSub[1] = 2;
            }
        } else {
            chartSub[1].setVisibility(View.GONE);
            frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.GONE);
            frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);

            // The second pane is hidden whenever the layout is 0, regardless of fromOnCreate.
            statusChartSub[1] = 0;
        }

        // A layout without a third sub chart view keeps that pane hidden.
        if (chartSub[2] == null) {
            statusChartSub[2] = 0;

        } else if (mSetupInfo.layout > 1) {
            chartSub[2].setVisibility(View.VISIBLE);
            frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.VISIBLE);

            if (fromOnCreate) {
                statusChartSub[2] = 2;
            }
        } else {
            chartSub[2].setVisibility(View.GONE);
            frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
            statusChartSub[2] = 0;
        }

        // Icons and visibility follow the new statuses before the layers are built.
        refreshChartSubView();

        doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);

        doActionChartSub(0, mSetupInfo.chart_sub1);

        doActionChartSub(1, mSetupInfo.chart_sub2);

        doActionChartSub(2, mSetupInfo.chart_sub3);

        refreshValueBar();

        View pnl_chart_full = frame_tech_diagram
                .findViewById(R.id.pnl_chart_full);

        // The overview chart gets a CandlestickFull layer only when enabled; refreshChartRange
        // later marks the main chart's range on it.
        if (pnl_chart_full != null) {
            if (pnl_chart_full_visibility) {
                ArrayList<Layer> layers = new ArrayList<Layer>();
                candlestickFull = new CandlestickFull();

                layers.add(candlestickFull);

                chart_full.setLayers(layers);

                pnl_chart_full.setVisibility(View.VISIBLE);
            } else {
                pnl_chart_full.setVisibility(View.GONE);
            }
        }

        frame_tech_diagram.findViewById(R.id.pnl_chart).requestLayout();

        // Last, since it may reload the setup and resize the lower area after all views exist.
        changeSubChartState();
    }

    /**
     * Returns the first stored byte for the key, or the given default when nothing or an empty
     * array is stored or loading throws.
     */
    private byte loadSQLliteValuesByte(String key, byte resutVal) {
        try {
            byte[] result = DBUtility.loadByteData(mActivity, key);
            if (result != null && result.length >= 1) {
                resutVal = result[0];
                return resutVal;
            } else {
                return resutVal;
            }
        } catch (Exception e) {

        }
        return resutVal;
    }

	/**
	 * These values coincide with STATUS_MINI, STATUS_NORMAL and STATUS_MAX, so
	 * refreshChartSubView's cases pick the icon for those pane states.
	 */
	private final static int STATUS_EXPAND = 1;
	private final static int STATUS_PREVIEW = 2;
	private final static int STATUS_FULL = 3;

	/**
	 * Top panel states used with state_pnl_top; the values 1 and 2 appear as plain numbers
	 * elsewhere in the class.
	 */
	private final static int PNL_TOP_BLANK = 0;
	private final static int PNL_TOP_VALUE_BAR = 3;



	/**
	 * Starts loading the current stock. The charts are emptied, dataCtrl is replaced (the old one
	 * exits and leaves the network observer list), sub chart controllers are renewed, header names
	 * are set, and the query is sent when the item loaded without error.
	 */
	private void loadStock()
	{
		chart_main.onDataInit(null);
		chart_main_composite.onDataInit(null);

		if (chart_full != null)
		{
			chart_full.onDataInit(null);
		}

		if (dataCtrl != null)
		{
			dataCtrl.exit();
		}
		dataCtrl = new DataCtrl();

		for (int i = 0; i < chartSubButtonIds.length; i++)
		{
			if (chartSub[i] != null)
			{
				chartSub[i].onDataInit(null);
				if (statusChartSub[i] != STATUS_HIDE)
				{
					// Only visible panes that already had a controller get a new one, built from
					// the layer info for that pane, so its own series starts empty for the new
					// stock.
					if (dataTsCtrlSub[i] != null)
					{
						dataTsCtrlSub[i].exit();
						TechSetupInfo.Info info = null;
						switch (i)
						{
							case 0:
								info = mSetupInfo.getInfo(mSetupInfo.chart_sub1);
								break;
							case 1:
								info = mSetupInfo.getInfo(mSetupInfo.chart_sub2);
								break;
							case 2:
								info = mSetupInfo.getInfo(mSetupInfo.chart_sub3);
								break;
						}
						dataTsCtrlSub[i] = new DataTsCtrl(mItemData, chartSub[i], info);
					}
				}
			}
		}

		TextView txt_name2 = (TextView) frame_tech_diagram.findViewById(R.id.txt_header);
		LinearLayout pnl_name2 = (LinearLayout) frame_tech_diagram.findViewById(R.id.pnl_name2);
		if (frame_tech_diagram != null)
		{
			frame_tech_diagram.findViewById(R.id.pnl_header);
		}
		// A two-part name fills two text lines; otherwise the single name is shown.
		if (txt_name2 != null && tdisComposite == false)
		{
			String name2[] = mItemData.name2;
			if (name2 != null)
			{
				TextView txt_name2_1 = (TextView) frame_tech_diagram.findViewById(R.id.txt_name2_1);
				TextView txt_name2_2 = (TextView) frame_tech_diagram.findViewById(R.id.txt_name2_2);
				txt_name2_1.setText(name2[0]);
				txt_name2_2.setText(name2[1]);
				txt_name2.setVisibility(View.GONE);
				pnl_name2.setVisibility(View.VISIBLE);
			}
			else
			{
				txt_name2.setText(mItemData.name);
				txt_name2.setVisibility(View.VISIBLE);
				pnl_name2.setVisibility(View.GONE);
			}
		}

		slidingViewBackup = (SlidingView) frame_tech_diagram.findViewById(R.id.slidingTitle);

		// In the Full multiple-window layout the in-layout title also acts as the title slider.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			if (config.getBoolean("Full"))
			{
				slidingView = slidingViewBackup;
			}
		}

		if (slidingViewBackup != null)
		{
			String name2[] = mItemData.name2;
			if (name2 != null)
			{
				slidingViewBackup.setTextName(name2[0]);
			}
			else
			{
				slidingViewBackup.setTextName(mItemData.name);
			}


			// Sliding between stocks is enabled only when the list holds more than one stock; the
			// check is skipped right after a stock change.
			if (!isJustChangeStock)
			{
				slidingViewBackup.setEnableSliding(stkItemList.size() > 1);
			}
			slidingViewBackup.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
				@Override
				public void onPreviousItem()
				{
					isJustChangeStock = true;
					// Double and single windows switch stock here; the multiple-window host is
					// asked instead, with request code 106 for previous and 105 for next.
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
					{
						previousItem();
					}
					else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						TVTechniqueDiagram.this.getParentFragment().onActivityResult(106, 0, null);
					}
					else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
					{
						previousItem();
					}
				}

				@Override
				public void onNextItem()
				{
					isJustChangeStock = true;
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
					{
						nextItem();
					}
					else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						TVTechniqueDiagram.this.getParentFragment().onActivityResult(105, 0, null);
					}
					else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
					{
						nextItem();
					}
				}

				@Override
				public void clickName(boolean checked)
				{
					// In Full multiple-window mode the current position is re-read from the
					// composite data so the popup highlights the right stock.
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						if (config.getBoolean("Full"))
						{
							Bundle compositeData = Utility.getCompositeData();
							itemPosition = compositeData.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
							popupAdapter.notifyDataSetChanged();
						}
					}
					if (checked)
					{
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						{
						 	// The popup fills the right third of the screen: for a 1920 px screen
						 	// it is offset by 1280 px and 640 px wide, and the list scrolls to the
						 	// current stock.
						 	listPopupWindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 2 / 3));
							listPopupWindow.setWidth((int) (UICalculator.getWidth(activity) / 3));
							listPopupWindow.setAnchorView(slidingViewBackup);
							listPopupWindow.show();
							listPopupWindow.getListView().setSelection(itemPosition);
							listPopupWindow.getListView().setPadding((int) UICalculator.getRatioWidth(activity, 5), 0,
									(int) UICalculator.getRatioWidth(activity, 5), 0);
							listPopupWindow.getListView().setDivider(new ColorDrawable(0xFF000000));
							listPopupWindow.getListView().setDividerHeight((int) UICalculator.getRatioWidth(activity, 1));
							listPopupWindow.getListView().setCacheColorHint(0x00000000);
						}
					}
					else
					{
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						{
							listPopupWindow.dismiss();
						}
					}
				}
			});
			// Closing the popup flips the title slider back.
			if (listPopupWindow != null)
			listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
         

				@Override
				public void onDismiss()
				{
					if (slidingViewBackup != null)
					{
						slidingViewBackup.switchSlidingView();
					}
				}
			});
		}

		// The stock list panel and the header's selected state follow lst_stock_visibility.
		if (!tdisComposite)
		{
			frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(lst_stock_visibility ? View.VISIBLE : View.GONE);
			if (frame_tech_diagram.findViewById(R.id.pnl_header) != null)
			{
				frame_tech_diagram.findViewById(R.id.pnl_header).setSelected(lst_stock_visibility);
			}
		}

		if (mItemData != null && mItemData.error == null) // loading success
		{
			// The query reply later arrives in DataCtrl.callback, which posts DATA_INIT to draw
			// the series.
			dataCtrl.query();
			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.VISIBLE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.GONE);
		}
		else
		// loading failed
		{
			// On failure the series is dropped and the error text, with a fixed suffix, is fitted
			// to the screen width starting at ratio size 16.
			data = null;
			TextView txt_error = (TextView) frame_tech_diagram.findViewById(R.id.txt_error);
			if (mItemData != null)
				UICalculator.setAutoText(txt_error, mItemData.error + "(\u6280\u8853\u7dda\u5716)", (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), 0xFFffffff);
			else
				UICalculator.setAutoText(txt_error, "error(\u6280\u8853\u7dda\u5716)", (int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16), 0xFFffffff);

			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.GONE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.VISIBLE);
		}
		// After a swipe or slide the new stock's name is shown briefly, then the flag is cleared.
		if (isJustChangeStock)
		{
			if (mItemData.name != null)
			Toast.makeText(activity, mItemData.name, Toast.LENGTH_SHORT).show();
			isJustChangeStock = false;
		}
	}

	/**
	 * Pushes the main chart's time scale to the visible sub charts and keeps the crosshair inside
	 * it: with indexStart 100, indexEnd 159 and select 170, bar 159 is selected. It then updates
	 * the overview range, value labels and time strip.
	 */
	private void refreshChartRange()
	{
		TimeScale timeScale = chart_main.getTimeScale();
		for (int i = 0; i < statusChartSub.length; i++)
		{
			if (statusChartSub[i] != STATUS_HIDE)
			{
				if (chartSub[i] != null)
				{
					chartSub[i].setTimeScale(timeScale);
				}
			}
		}
		if (timeScale.select != -1)
		{
			if (timeScale.select < timeScale.indexStart)
			{
				setSelect(timeScale.indexStart);
			}
			else if (timeScale.select > timeScale.indexEnd)
			{
				setSelect(timeScale.indexEnd);
			}
		}
		if (candlestickFull != null)
		{
			candlestickFull.setRange(timeScale.indexStart, timeScale.indexEnd);
		}
		refreshValueBar();
		time_scale_drawable.invalidateSelf();
	}

	/**
	 * Applies pane states: a normal pane shows with the mini icon, a minimized pane is gone and
	 * shows the extend icon, and a maximized pane shows with the shrink icon; hidden panes are not
	 * changed here.
	 */
	private void refreshChartSubView()
	{
		for (int i = 0; i < chartSubButtonIds.length; i++)
		{
			if (chartSub[i] != null)
			{
				ImageView imageview = (ImageView) frame_tech_diagram.findViewById(chartSubZoomButtonIds[i]);
				switch (statusChartSub[i])
				{
					case STATUS_PREVIEW:
						imageview.setImageResource(R.drawable.slt_ico_mini);
						imageview.invalidate();
						chartSub[i].setVisibility(View.VISIBLE);
						chartSub[i].requestLayout();
						break;
					case STATUS_EXPAND:
						imageview.setImageResource(R.drawable.slt_ico_extend);
						imageview.invalidate();
						chartSub[i].setVisibility(View.GONE);
						chartSub[i].requestLayout();
						break;
					case STATUS_FULL:
						imageview.setImageResource(R.drawable.slt_ico_shrink);
						imageview.invalidate();
						chartSub[i].setVisibility(View.VISIBLE);
						chartSub[i].requestLayout();
						break;
				}
			}
		}
	}

	/**
	 * Stores a single byte under the key, the format loadSQLliteValuesByte reads back.
	 */
	private void saveSQLliteValuesByte(String key, byte value)
	{
		byte[] byte_value = new byte[1];
		byte_value[0] = value;
		DBUtility.saveData(activity, key, byte_value);
	}

	/**
	 * Sets the lower chart area height and saves it per orientation. The ceiling h is half of the
	 * screen height minus the action bar, a dpi value and the status bar; -1 asks for h minus 10.
	 * The floor is the time strip plus one sub chart height per visible pane plus the overview
	 * when shown.
	 */
	private void setChartDnHeight(int dnHeight)
	{
		Resources res = this.activity.getResources();
		TypedArray actionbarSizeTypedArray = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		float actionBarHeight = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();
		ViewGroup pnl_chart = (ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart);
		ViewGroup pnl_chart_dn = (ViewGroup) pnl_chart.findViewById(R.id.pnl_chart_dn);
		// Example: a 1920 px screen minus 168, 480 and 72 gives 1200, halved to 600, so a request
		// of 700 becomes 600.
		int h = (int) UICalculator.getHeight(this.activity) - (int) actionBarHeight - (int) com.drateto.securities.utility.PhoneUtility.getDpi(this.activity) - UICalculator.getStatusBarHeight(this.activity);
		h /= 2;
		if (dnHeight == -1)
		{
			dnHeight = h - 10;
		}
		// In window status 2 no sub chart is shown, so the floor stays 0.
		int hSub = 0;
		if (mWindowState != 2)
		{
			hSub = res.getDimensionPixelSize(R.dimen.dmn_pnl_time_height);
			for (int i = 0; i < statusChartSub.length; i++)
			{
				if (statusChartSub[i] != STATUS_HIDE)
				{
					hSub += res.getDimensionPixelSize(R.dimen.dmn_pnl_chart_sub_height);
				}
			}
			if (pnl_chart_full_visibility)
			{
				hSub += res.getDimensionPixelSize(R.dimen.dmn_pnl_chart_full_height);
			}
		}
		// The ceiling is applied before the floor, so when the floor is larger it wins.
		if (dnHeight > h)
		{
			dnHeight = h;
		}
		if (dnHeight < hSub)
		{
			dnHeight = hSub;
		}
		LinearLayout.LayoutParams params;
		// At the floor the sub charts get zero height and zero weight; above it they share the
		// given height with weight 1.
		if (dnHeight == hSub)
		{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
		}
		else
		{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dnHeight, 1);
		}
		for (int i = 0; i < statusChartSub.length; i++)
		{
			if (chartSub[i] != null)
			{
				chartSub[i].setLayoutParams(params);
			}
		}
		// The lower area itself takes the exact height with no weight.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dnHeight, 0);
		pnl_chart_dn.setLayoutParams(params);
		if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			mSetupInfo.setHeightDnH(dnHeight);
		}
		else
		{
			mSetupInfo.setHeightDnV(dnHeight);
		}
		mSetupInfo.saveView();
	}

	/**
	 * The label is kept only in double-window status 2 or in the Simple multiple-window mode with
	 * a chart; other cases blank it. It is drawn on the chart only in composite mode.
	 */
	private void setMainChartFrequencyText(String chartFrequencyText)
	{
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
		{
			int windowStatus = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
			if (windowStatus != 2)
			{
				chartFrequencyText = "";
			}
		}
		else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			if(chart_main == null)
			{
				chartFrequencyText = "";
			}
			else
			{
				if(!config.getBoolean("Simple"))
				{
					chartFrequencyText = "";
				}
			}
		}
		else
		{
			chartFrequencyText = "";
		}
		if(tdisComposite)
		{
			if(chart_main != null)
			{
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && config.getBoolean("Simple"))
				{
					((ChartView) frame_tech_diagram_composite.findViewById(R.id.chart_main)).setChartFrequencyText(chartFrequencyText);
					((ChartView) frame_tech_diagram_composite.findViewById(R.id.chart_main)).invalidate();
				}
				else
				{
					((ChartView) frame_tech_diagram.findViewById(R.id.chart_main)).setChartFrequencyText(chartFrequencyText);
					((ChartView) frame_tech_diagram.findViewById(R.id.chart_main)).invalidate();
				}
			}
		}
	}

	/**
	 * Stores the item and whether its prices show as fractions, and hands the same flag to the
	 * chart utility.
	 */
	private void setSTKItem(STKItem itemData, boolean needChange)
	{
		mItemData = itemData;
		isFraction = CommonUtility.isShowFraction(activity, itemData);
		com.drateto.finance.chart.Utility.setUtilityFraction(isFraction, itemData);
	}

	/**
	 * Moves the crosshair to a bar, or clears it with -1. Other indexes are clamped to 0..size-1,
	 * so 250 with 200 bars becomes 199; the main charts, time strip and visible sub charts get the
	 * index, and the view scrolls when the bar lies outside the visible range. Composite mode
	 * ignores the call.
	 */
	private void setSelect(int index)
	{
		if (tdisComposite == false)
		{
			if (index == -1)
			{
				state_pnl_top = PNL_TOP_BLANK;
				frame_tech_diagram.findViewById(R.id.pnl_chart_ctrl).setVisibility(View.GONE);
			}
			else
			{
				// The series must be loaded here, since its size is read.
				index = Math.min(data.size() - 1, Math.max(0, index));
				state_pnl_top = PNL_TOP_VALUE_BAR;
			}
			chart_main.setSelect(index);
			chart_main_composite.setSelect(index);
			time_scale_drawable.invalidateSelf();
			for (int i = 0; i < chartSubIds.length; i++)
			{
				if (statusChartSub[i] != STATUS_HIDE)
				{
					if (chartSub[i] != null)
					{
						chartSub[i].setSelect(index);
					}
				}
			}
			if (index != -1)
			{
				// Stock Container
				lst_stock_visibility = false;
				// Opening the crosshair closes the stock list.
				frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(View.GONE);

				selectLast = index;
				TimeScale timeScale = chart_main.getTimeScale();
				// Scroll distance needed: with indexStart 100, indexEnd 159 and index 170, the
				// charts move by 11; with index 90 they move by -10.
				int offset = 0;
				if (index < timeScale.indexStart)
				{
					offset = index - timeScale.indexStart;
				}
				else if (index > timeScale.indexEnd)
				{
					offset = index - timeScale.indexEnd;
				}
				// Moving the main chart updates its shared TimeScale, which is passed again to the
				// sub charts and the overview range.
				if (offset != 0)
				{
					chart_main.moveBy(offset);
					chart_main_composite.moveBy(offset);
					for (int i = 0; i < statusChartSub.length; i++)
					{
						if (statusChartSub[i] != STATUS_HIDE)
						{
							if (chartSub[i] != null)
							{
								chartSub[i].setTimeScale(timeScale);
							}
						}
					}
					if (candlestickFull != null)
					{
						candlestickFull.setRange(timeScale.indexStart, timeScale.indexEnd);
					}
				}
			}
			updatePanelData();
			refreshValueBar();
		}
	}

    /**
     * Resets the expected package number and drops queued events, so replies and messages for the
     * previous stock have no effect.
     */
    @Override
    public void changeStock() {
        chart2PackageNo = -999;
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        super.onNetworkStatus(status);
        // Reacts only to the servers this stock's requests use (both server name variants); status
        // 0 reloads the stock, any other status or server just closes the progress dialog.
        if (status.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, true))
                || status.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, false))) {
            if (status.status == 0) {
                refreshData();
            } else {
                functionHost.dismissProgressDialog();
            }
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Outside composite mode the full-screen flag follows the orientation before loading
        // starts.
        if (!tdisComposite) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActionBar().hide();
                eventHandler.sendEmptyMessage(EventHandler.GO_FULLSCREEN);
            } else {
                getActionBar().show();
                eventHandler.sendEmptyMessage(EventHandler.GO_NON_FULLSCREEN);
            }
            loadStock();
        }

        // A Medium multiple-window instance opened from TV passes its function code to the host
        // with request code 1.
        if (arguments.getBoolean("FromTV", false)) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && config.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Frequency sync from the host, request code 11; here data is the Intent parameter, not
        // the bar series field.
        if (requestCode == 11
                && data.getStringExtra("functionName").equals("TechnicalDiagram")
                && data.getStringExtra("action").equals("frequencySelect")) {
            // Defaults to 5, the day frequency, when no index is passed.
            int index = data.getIntExtra("data", 5);
            if (config.getBoolean("Medium") && frequencySelect.getChildCount() > 0) {
                for (int i = 0; i < 8; i++) {
                    ((Button) frequencySelect.getChildAt(i)).setSelected(false);
                    if (i == index)
                        ((Button) frequencySelect.getChildAt(i)).setSelected(true);
                }
            }
            // The stored range index and all layers follow the new frequency.
            frequency_type.setType(index);
            AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);
            int range = frequency_type.type;
            doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
            doActionChartSub(0, mSetupInfo.chart_sub1);
            doActionChartSub(1, mSetupInfo.chart_sub2);
            doActionChartSub(2, mSetupInfo.chart_sub3);
            refreshValueBar();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ChartMessageUtility.initMessageProperties(activity);
        Bundle b = getArguments();
        if (b.getBoolean("FromTV", false)) {
            Utility.addCompositeItem(config);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click resets LoopHandler's top panel deadline.
        loopHandler.resetTime();
        if (v.getId() == R.id.btn_close
                || v.getId() == R.id.btn_function
                || v.getId() == R.id.btn_order
                || v.getId() == R.id.pnl_revert) {
            // nothing to do for these views
        } else if (v.getId() == R.id.pnl_data_bar_hide) {
            setSelect(-1);
        } else if (v.getId() == R.id.pnl_data_bar_close) {
            setSelect(-1);
        } else if (v.getId() == R.id.btn_frequency) {
            // Offers all eleven frequency types, including the three revert types; mode 1 brings
            // the choice back as onResult flag 1.
            String[] title = new String[]{""};
            TechniqueDiagramSelectOption.Option[][] optionList = new TechniqueDiagramSelectOption.Option[1][11];
            optionList[0][0] = new FrequencyOption(0, chartMessageProp.getProperty("TIME_MINUTE"));
            optionList[0][1] = new FrequencyOption(1, chartMessageProp.getProperty("TIME_FIVE_MINUTE"));
            optionList[0][2] = new FrequencyOption(2, chartMessageProp.getProperty("TIME_QUARTER"));
            optionList[0][3] = new FrequencyOption(3, chartMessageProp.getProperty("TIME_HALF_HOUR"));
            optionList[0][4] = new FrequencyOption(4, chartMessageProp.getProperty("TIME_HOUR"));
            optionList[0][5] = new FrequencyOption(5, chartMessageProp.getProperty("TIME_DAY"));
            optionList[0][6] = new FrequencyOption(6, chartMessageProp.getProperty("TIME_WEEK"));
            optionList[0][7] = new FrequencyOption(7, chartMessageProp.getProperty("TIME_MONTH"));
            optionList[0][8] = new FrequencyOption(8, chartMessageProp.getProperty("TIME_REVERT_DAY"));
            optionList[0][9] = new FrequencyOption(9, chartMessageProp.getProperty("TIME_REVERT_WEEK"));
            optionList[0][10] = new FrequencyOption(10, chartMessageProp.getProperty("TIME_REVERT_MONTH"));

            TechniqueDiagramSelectOption selectPanel = new TechniqueDiagramSelectOption(this.activity, this,
                    1, chartMessageProp.getProperty("TIME_CYCLE"), frequency_type.type, title, optionList);
            // Layouts with a popup area host the panel there; otherwise it is centred at 95% of
            // the frame width and 80% of its height.
            View v2 = this.frame_tech_diagram.findViewById(R.id.pnl_popup_window);
            if (v2 != null) {
                selectPanel.showPanel(v2);
            } else {
                selectPanel.showCenter(v, (int) (this.frame_tech_diagram.getWidth() * 0.95),
                        (int) (this.frame_tech_diagram.getHeight() * 0.8));
            }
        } else if (v.getId() == R.id.pnl_setup) {
            // The view is saved first so the setup dialog starts from the current choices; its
            // result reaches onResult as flag 0.
            mSetupInfo.saveView();
            TechniqueDiagramSetup tdis = new TechniqueDiagramSetup(activity, activity, false, frequency_type.frequencyCode, this, 0);
            tdis.show(frame_tech_diagram, frame_tech_diagram.getWidth(), frame_tech_diagram.getHeight());
        } else if (v.getId() == R.id.pnl_inquiry) {
            // The inquiry button toggles the crosshair, reopening it at the last selected bar when
            // still visible or else at the last visible bar.
            if (state_pnl_top == PNL_TOP_VALUE_BAR) {
                setSelect(-1);
            } else {
                TimeScale timeScale = chart_main.getTimeScale();
                if(timeScale.indexStart <= selectLast && selectLast <= timeScale.indexEnd){
                    setSelect(selectLast);
                } else {
                    setSelect(timeScale.indexEnd);
                }
            }
        } else if (v.getId() == R.id.pnl_rotate) {
            // Rotation flips the requested orientation; in multiple-window mode the layout and
            // full-screen flag are updated at once, and going to landscape also tells the host
            // with request code 112.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActionBar().show();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    changeSubChartState();
                    eventHandler.sendEmptyMessage(EventHandler.GO_NON_FULLSCREEN);
                }
            } else {
                isRotate = true;
                getActionBar().hide();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    changeSubChartState();
                    eventHandler.sendEmptyMessage(EventHandler.GO_FULLSCREEN);
                    getParentFragment().onActivityResult(112, 0, null);
                }
            }
        } else if (v.getId() == R.id.btn_chart_main) {
            if (!tdisComposite) {
                String[] title = new String[]{""};
                // Main formula choices come from the first formula group; mode 2 returns as
                // onResult flag 2.
                TechSetupInfo.Info[][] optionList = new TechSetupInfo.Info[][]{TechSetupInfo.FORMULA_LIST[0][0]};
                TechniqueDiagramSelectOption selectPanel = new TechniqueDiagramSelectOption(this.activity, this,
                        2, chartMessageProp.getProperty("MAIN_TYPE"), mSetupInfo.chart_main, title, optionList);
                View v2 = this.frame_tech_diagram.findViewById(R.id.pnl_popup_window);
                if (v2 != null) {
                    selectPanel.showPanel(v2);
                } else {
                    selectPanel.showCenter(v, (int) (this.frame_tech_diagram.getWidth() * 0.7),
                            (int) (this.frame_tech_diagram.getHeight() * 0.8));
                }
            }
        } else if (v.getId() == R.id.btn_chart_main_point) {

            // The overlay panel has a preferred tab and a tab with all overlays; mode 3 returns as
            // onResult flag 3.
            String[] title = new String[]{"常用", "全部"};
            TechSetupInfo.Info[][] optionList = new TechSetupInfo.Info[][]{mSetupInfo.preferred_list[0].toArray(new TechSetupInfo.Info[0]),
                    TechSetupInfo.FORMULA_LIST[1][0]};
            TechniqueDiagramSelectOption selectPanel = new TechniqueDiagramSelectOption(this.activity, this, 3, chartMessageProp.getProperty("MAIN_DIAGRAM_INDEX"), mSetupInfo.chart_main_point, title, optionList);
            View v2 = this.frame_tech_diagram.findViewById(R.id.pnl_popup_window);
            if (v2 != null) {
                selectPanel.showPanel(v2);
            } else {
                selectPanel.showCenter(v, (int) (this.frame_tech_diagram.getWidth() * 0.7),
                        (int) (this.frame_tech_diagram.getHeight() * 0.8));
            }
        } else if (v.getId() == R.id.btn_chart_sub1) {
            // Sub chart selectors use modes 4, 5 and 9, the onResult flags that rebuild that pane.
            showChartSubSelect(frame_tech_diagram, 4, mSetupInfo.chart_sub1);
        } else if (v.getId() == R.id.btn_chart_sub2) {
            showChartSubSelect(frame_tech_diagram, 5, mSetupInfo.chart_sub2);
        } else if (v.getId() == R.id.btn_chart_sub3) {
            showChartSubSelect(frame_tech_diagram, 9, mSetupInfo.chart_sub3);
        } else if (v.getId() == R.id.zoom_in) {
            doZoomIn();
        } else if (v.getId() == R.id.zoom_out) {
            doZoomOut();
        } else if (v.getId() == R.id.img_move_left) {
            // The arrow buttons step the crosshair one bar, stopping at the first and last bars.
            int select = chart_main.getSelect();
            setSelect(select > 0 ? select - 1 : select);
        } else if (v.getId() == R.id.img_move_right) {
            int select = chart_main.getSelect();
            setSelect(select < data.size() - 1 ? select + 1 : select);
        } else if (v.getId() == R.id.pnl_chart_sub1_ctrl) {
            // Tapping a pane's control cycles it: mini to normal, normal to mini, max back to
            // normal.
            switch (statusChartSub[0]) {
                case STATUS_MINI:
                    changeChartSubView(0, STATUS_NORMAL);
                    break;
                case STATUS_NORMAL:
                    changeChartSubView(0, STATUS_MINI);
                    break;
                case STATUS_MAX:
                    changeChartSubView(0, STATUS_NORMAL);
                    break;
            }
        } else if (v.getId() == R.id.pnl_chart_sub2_ctrl) {
            switch (statusChartSub[1]) {
                case STATUS_MINI:
                    changeChartSubView(1, STATUS_NORMAL);
                    break;
                case STATUS_NORMAL:
                    changeChartSubView(1, STATUS_MINI);
                    break;
                case STATUS_MAX:
                    changeChartSubView(1, STATUS_NORMAL);
                    break;
            }
        } else if (v.getId() == R.id.pnl_chart_sub3_ctrl) {
            switch (statusChartSub[2]) {
                case STATUS_MINI:
                    changeChartSubView(2, STATUS_NORMAL);
                    break;
                case STATUS_NORMAL:
                    changeChartSubView(2, STATUS_MINI);
                    break;
                case STATUS_MAX:
                    changeChartSubView(2, STATUS_NORMAL);
                    break;
            }
        } else if (v.getId() == R.id.pnl_chart_full_ctrl) {
            // Closing the overview hides it, re-fits the lower area with its smaller floor and
            // stores the choice in the setup.
            pnl_chart_full_visibility = false;

            frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
            setChartDnHeight(((ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_dn)).getHeight());

            mSetupInfo.hasFull = false;
            mSetupInfo.saveTechParam();
        } else if (v.getId() == R.id.btnZoomToFull || v.getId() == R.id.btnZoomToFullStage3) {
            // A non-Simple multiple-window instance asks the host with request 103; otherwise a
            // full technique chart event is sent with the item, list and position, and
            // IS_FULL_BACK is set, which onDestroyView checks.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !config.getBoolean("Simple")) {
                getParentFragment().onActivityResult(103, 0, null);
            } else {
                Bundle b = new Bundle();
                b.putString("FunctionType", "EventManager");
                b.putString("FunctionEvent", "TechniqueDiagram");
                Bundle bundle = new Bundle();
                bundle.putParcelable("stkItem", mItemData);
                bundle.putParcelableArrayList("ItemSet", mItemSet);
                bundle.putInt("ItemPosition", itemsIndex);
                if (tdisComposite) {
                    bundle.putBoolean("IsStockDetailFrame", true);
                }
                b.putBundle("Config", bundle);
                functionHost.doFunctionEvent(b);
                AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);
            }
        }

    }

    /**
     * Frequency option for the selection panel; the id is the frequency type index returned in
     * onResult.
     */
    private class FrequencyOption implements TechniqueDiagramSelectOption.Option {

        public int id;
        public String name;

        public FrequencyOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }
    }

    /**
     * Opens the sub chart formula selector with a preferred tab and a price-and-volume tab; mode
     * and the current choice are passed through to the panel.
     */
    private void showChartSubSelect(View anchor, int mode, byte lastValue) {
        String[] title = new String[]{chartMessageProp.getProperty("COMMON"), chartMessageProp.getProperty("PRICE_AND_VOLUME")};
        TechSetupInfo.Info[][] optionList = new TechSetupInfo.Info[][]{mSetupInfo.preferred_list[1].toArray(new TechSetupInfo.Info[0]),
                TechSetupInfo.FORMULA_LIST[2][0]};

        TechniqueDiagramSelectOption selectPanel = new TechniqueDiagramSelectOption(this.activity, this, mode,
                chartMessageProp.getProperty("SUB_DIAGRAM_INDEX"), lastValue, title, optionList);
        View v2 = this.frame_tech_diagram.findViewById(R.id.pnl_popup_window);
        if (v2 != null) {
            selectPanel.showPanel(v2);
        } else {
            selectPanel.showCenter(anchor,
                    (int) (this.frame_tech_diagram.getWidth() * 0.7),
                    (int) (this.frame_tech_diagram.getHeight() * 0.8));
        }
    }

    /**
     * Mirrors hideProgressBar: landscape shows the host dialog, other orientations post
     * PROGRESS_ON.
     */
    private void showProgressBar() {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            functionHost.showProgressDialog();
        } else {
            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.PROGRESS_ON, null));
        }
    }

    // Updates the time/open/high/low/close values in the top data bar
    private void updatePanelData() {
        // States 0 and 1 hide the five value cells; state 2 hides them too, and state 3 shows the
        // selected bar. Each value is coloured against the previous bar's close: with a previous
        // close of 10, an open of 10.5 is red, 9.8 green and 10 yellow; the first bar is yellow.
        if (tdisComposite) {
            return;
        }
        if (state_pnl_top == PNL_TOP_BLANK || state_pnl_top == 1) {
            tv_time_layout.setVisibility(View.INVISIBLE);
            tv_open_layout.setVisibility(View.INVISIBLE);
            tv_high_layout.setVisibility(View.INVISIBLE);
            tv_low_layout.setVisibility(View.INVISIBLE);
            tv_close_layout.setVisibility(View.INVISIBLE);
        } else {
            if (panel_setup_bar != null) {
                panel_setup_bar.setVisibility(View.GONE);
            }
            if (!tdisComposite) {
                frequencySelectLayout.setVisibility(View.GONE);
                tv_time_layout.setVisibility(View.VISIBLE);
                tv_open_layout.setVisibility(View.VISIBLE);
                tv_high_layout.setVisibility(View.VISIBLE);
                tv_low_layout.setVisibility(View.VISIBLE);
                tv_close_layout.setVisibility(View.VISIBLE);
            }

            int index = 0;
            if (state_pnl_top == 2) {
                index = data.size() - 1;
                tv_time_layout.setVisibility(View.INVISIBLE);
                tv_open_layout.setVisibility(View.INVISIBLE);
                tv_high_layout.setVisibility(View.INVISIBLE);
                tv_low_layout.setVisibility(View.INVISIBLE);
                tv_close_layout.setVisibility(View.INVISIBLE);
            } else if (state_pnl_top == PNL_TOP_VALUE_BAR) {
                index = chart_main.getSelect();

                View pnl_data_bar_hide = panel_data_bar.findViewById(R.id.pnl_data_bar_hide);
                pnl_data_bar_hide.setVisibility(View.GONE);
            }
            // For bar 0 the previous close falls back to bar 0 itself.
            double preClose = data.getClose((index - 1) > -1 ? (index - 1) : 0);
            tv_time.setTextColor(Color.YELLOW);
            tv_time.setText(data.getShortTimeString(index));

            if (index == 0) {
                tv_open.setTextColor(Color.YELLOW);
            } else {
                tv_open.setTextColor(getColor(preClose, data.getOpen(index)));
            }
            tv_open.setText(data.getOpenStr(index));

            if (index == 0) {
                tv_close.setTextColor(Color.YELLOW);
            } else {
                tv_close.setTextColor(getColor(preClose, data.getClose(index)));
            }
            tv_close.setText(data.getCloseStr(index));

            if (index == 0) {
                tv_high.setTextColor(Color.YELLOW);
            } else {
                tv_high.setTextColor(getColor(preClose, data.getHi(index)));
            }
            tv_high.setText(data.getHiStr(index));
            if (index == 0) {
                tv_low.setTextColor(Color.YELLOW);
            } else {
                tv_low.setTextColor(getColor(preClose, data.getLow(index)));
            }
            tv_low.setText(data.getLowStr(index));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration mConfiguration) {
        // Multiple-window Full rebuilds its view tree and reloads; other modes remove and re-add
        // the fragment so it is recreated for the new orientation.
        super.onConfigurationChanged(mConfiguration);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (arguments.getBoolean("Full")) {
                ViewGroup vp = (ViewGroup) getView();
                vp.removeAllViews();
                createView();
                vp.addView(frame_tech_diagram);
                loadStock();
            }
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT && arguments.getBoolean("Full")) {
                changeSubChartState();
            }
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
                isRotate = false;

        } else {
            int rotation =
                    mConfiguration.orientation;

            if (rotation == Configuration.ORIENTATION_LANDSCAPE) {//橫轉螢幕

                ShowBottomMenu(false);
            } else if (rotation == Configuration.ORIENTATION_PORTRAIT) {//直轉螢幕
                isRotate = false;
                ShowBottomMenu(false);
            }
            getFragmentManager().beginTransaction().remove(this).add(this.getId(), this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chartMessageProp = ChartMessageUtility.initMessageProperties(activity);
        // Full multiple-window is treated as non-composite even when the host is in composite
        // mode.
        if (isCompositeMode && (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full"))) {
            tdisComposite = false;
        } else
            tdisComposite = isCompositeMode;
        sid = Agent.getSid();

        itemsIndex = AppInfo.info.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
        itemsIndex = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);//從剛剛的儲存路徑重新取得
        mItemSet = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
        // The frequency from arguments, or 5 (day), is saved for this sid and read back below, so
        // that value is the one that applies here.
        if (arguments.containsKey("FrequencyPos")) {
            frequency_type.setType(arguments.getInt("FrequencyPos"));
            saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) frequency_type.type);
        } else {
            frequency_type.setType(5);
            saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) frequency_type.type);
        }

        // The stock comes from composite data, then arguments, then saved state on recreation.
        if (tdisComposite) {
            mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
        } else if (savedInstanceState == null) {
            mItemData = (STKItem) arguments.getParcelable("stkItem");
        } else {
            mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
        }
        if (isShowOldMode()) {
            tdisComposite = false;
        }

        // The setup decides whether the overview panel is shown.
        mSetupInfo = new TechSetupInfo(activity);
        mSetupInfo.loadView();
        pnl_chart_full_visibility = mSetupInfo.hasFull;

        byte frequencyPos = loadSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) 5);
        frequency_type.setType(frequencyPos);
        AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequencyPos);
        if (mItemData != null && mItemData.marketType != null) {
            String stockTvType = mItemData.type;
        }

        if (savedInstanceState != null) {
            isRotate = savedInstanceState.getBoolean("Rotate");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;

        // Single window: the position comes from composite data and the parent is told; an
        // exception there is ignored.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            itemPosition = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            try {
                ((StockDetailFrameV1) getParentFragment()).rotationChangeStock(itemPosition);
            } catch (Exception e) {

            }
            if (slidingView != null) {
                slidingView.setTextName(stkItemList.get(itemPosition).name);
            }
        }

        // Which sub charts count for the value-scale width depends on the window mode and its size
        // argument.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            if (CommonInfo.isNewOneMode) {
                showChartSub = new boolean[]{false, false, false};
            } else {
                showChartSub = new boolean[]{true, true, true};
            }
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full")) {
            showChartSub = new boolean[]{true, true, true};
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Medium")) {
            showChartSub = new boolean[]{true, false, false};
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")) {
            showChartSub = new boolean[]{false, false, false};
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isCompositeMode) {
            showChartSub = new boolean[]{false, false, false};
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && !isCompositeMode) {
            showChartSub = new boolean[]{true, true, true};
        }

        if (arguments.getBoolean("IsStockDetailFrame")) {
            isStockDetailFrame = true;
        }

        //處理Popupwindow
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            isStockDetailFrame = false;
            // Single window and Full multiple-window build the title's stock popup list, which the
            // sliding title opens.
            popupAdapter = new PopupAdapter();
            listPopupWindow = new ListPopupWindow(activity);
            listPopupWindow.setAdapter(popupAdapter);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(itemV3ClickListener);
            ColorDrawable cw = new ColorDrawable(0xF0505050);
            listPopupWindow.setBackgroundDrawable(cw);
        }
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Full")) {
            popupAdapter = new PopupAdapter();
            listPopupWindow = new ListPopupWindow(activity);
            listPopupWindow.setAdapter(popupAdapter);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(itemV3ClickListener);
            ColorDrawable cw = new ColorDrawable(0xF0505050);
            listPopupWindow.setBackgroundDrawable(cw);
        }


        //Slidemenu focus與鍵盤
        STVFrameMenu.setTechFramListener(new TVFocusInterface() {
            // The frame listener maps TV remote keys: up and down zoom, left and right step the
            // crosshair or scroll one bar, and focus calls make the frame focusable.
            @Override
            public void onFocus() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frame_tech_diagram.setFocusable(true);
                        frame_tech_diagram.requestFocus();
                    }
                });
            }

            @Override
            public void onCancelFocus() {
                frame_tech_diagram.setFocusable(false);
            }

            @Override
            public void onKeyUp() {//zoom in
                doZoomIn();
            }

            @Override
            public void onKeyDown() {//zoom out
                doZoomOut();
            }

            @Override
            public void onKeyLeft() {//上一步
                // With the crosshair open, left selects the previous bar; otherwise the view
                // scrolls one bar back, e.g. indexStart 40 moves to 39, and afterMove records it.
                if (isLineVisible) {
                    int instance = chart_main.getSelect();
                    if (instance > 0) {
                        instance--;
                    }
                    setSelect(instance);
                    afterMove = instance;
                } else {
                    isFirstOpenLine = false;
                    int instance = chart_main.getTimeScale().indexStart;
                    instance--;
                    afterMove = instance;
                    chart_main.moveTo(instance);
                    refreshChartRange();
                }
            }

            @Override
            public void onKeyRight() {//下一步
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TVTechniqueDiagram", " in tech rihgt");
                        frame_tech_diagram.setFocusable(true);
                        frame_tech_diagram.requestFocus();
                    }
                });
                // Right mirrors left, stopping at the last bar when the crosshair is open.
                if (isLineVisible) {
                    int instance = chart_main.getSelect();
                    if (instance < data.size() - 1) {
                        instance++;
                    }
                    setSelect(instance);
                    afterMove = instance;
                } else {
                    int instance = chart_main.getTimeScale().indexStart;
                    instance++;
                    afterMove = instance;
                    chart_main.moveTo(instance);
                    refreshChartRange();
                }
            }

            @Override
            public void onBackKey() {

            }


        });

        super.onCreateView(inflater, container, savedInstanceState);
        mSetupInfo.loadView();
        mIsExit = false;
        // Drops the tick queued by LoopHandler's constructor before scheduling one, so a single
        // loop chain runs.
        loopHandler.removeCallbacksAndMessages(null);
        loopHandler.sendEmptyMessageDelayed(0, LoopHandler.INTERVAL_CHECK);

        // The action bar is hidden in landscape and shown otherwise.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//若橫式螢幕則隱藏ActionBar
            getActionBar().hide();
        } else {
            getActionBar().show();
        }
        //註冊監聽技術線圖時組合式之視窗狀態動作
        if (tdisComposite) {
            // Composite instances follow window changes and touches; onDestroyView removes both
            // registrations.
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
        }
        // Views are built after the observers are registered and mWindowState is read, since
        // createView uses it.
        createView();
        // The Simple multiple-window mode returns the composite frame, which gets the touch
        // listener and its own progress view.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Simple")) {
            frame_tech_diagram_composite.setOnTouchListener(chart_touch_listener);
            progressBar = (RelativeLayout) frame_tech_diagram_composite.findViewWithTag("ProgressBar");
            return frame_tech_diagram_composite;
        } else {
            progressBar = (RelativeLayout) frame_tech_diagram.findViewWithTag("ProgressBar");
            return frame_tech_diagram;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters, stops both handlers and the data controller, then sets mIsExit so queued
        // messages are ignored.
        if (tdisComposite) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        if(AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        }
        eventHandler.removeCallbacksAndMessages(null);
        loopHandler.removeCallbacksAndMessages(null);//移除loopHandler
        if (dataCtrl != null) {
            dataCtrl.exit();
        }
        mIsExit = true;
        STVFrameMenu.setTechFramListener(null);
        AppInfo.TVisInTech = false;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, false);
    }

    @Override
    public void onEvent(int code) {
        // Code 0 restores a saved scroll position and selection, if one is held.
        if (code == 0) {
            if (timeScaleOld != null) {
                chart_main.moveTo(timeScaleOld.indexStart);
                chart_main_composite.moveTo(timeScaleOld.indexStart);
                refreshChartRange();
                setSelect(timeScaleOld.select);
                timeScaleOld = null;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as in the background so LoopHandler stops refreshing.
        isInBackground = true;
        VideoUtility.getInstance().VideoOnResume(false);
    }

    @Override
    public void onResult(int flag, int... items) {
        // Flag 0 reloads the setup and rebuilds the whole view; the remaining flags match the
        // ID_POP values.
        if (flag == 0)//重新載入技術線圖設定
        {
            mSetupInfo = new TechSetupInfo(activity);
            mSetupInfo.loadView();
            pnl_chart_full_visibility = mSetupInfo.hasFull;
            initLayers(true);
            lst_stock_visibility = false;//點選設定時就隱藏自選股
            loadStock();
            ViewGroup pnl_chart_dn = (ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_dn);
            int height = pnl_chart_dn.getHeight();
            setChartDnHeight(height);
        } else if (flag == 1) {//頻率處理
            // Flag 1 switches frequency: the series is cleared, layers rebuilt, the range index
            // stored, and the query resent.
            frequency_type.setType(items[0]);
            data = null;
            doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
            doActionChartSub(0, mSetupInfo.chart_sub1);
            doActionChartSub(1, mSetupInfo.chart_sub2);
            doActionChartSub(2, mSetupInfo.chart_sub3);
            refreshValueBar();
            AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);
            // Revert types are stored as their plain counterparts: 9 (revert week) is saved as 6.
            int tmp = frequency_type.type > 7 ? frequency_type.type - 3 : frequency_type.type;
            saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) tmp);
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                Intent intent = new Intent();
                intent.putExtra("functionName", "TechnicalDiagram");
                intent.putExtra("action", "frequencySelect");
                intent.putExtra("data", tmp);
                getParentFragment().onActivityResult(110, 0, intent);
            }

            TextView btn_frequency = (TextView) frame_tech_diagram.findViewById(R.id.btn_frequency);
            btn_frequency.setText(frequency_type.name);
            dataCtrl.query();
        } else if (flag == 2) {//主圖技術指標
            // The assignment inside the call stores the new choice in the setup before building.
            doActionChartMain(mSetupInfo.chart_main = (byte) items[0], mSetupInfo.chart_main_point);
        } else if (flag == 3) {//主圖點選技術指標
            doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point = (byte) items[0]);
            refreshValueBar();
        } else if (flag == 4) {//第一個子圖技術指標
            // After changing a sub chart, doDataInit re-feeds data and re-measures the value-scale
            // width.
            doActionChartSub(0, mSetupInfo.chart_sub1 = (byte) items[0]);
            doDataInit();
        } else if (flag == 5) {//第二個子圖技術指標
            doActionChartSub(1, mSetupInfo.chart_sub2 = (byte) items[0]);
            doDataInit();
        } else if (flag == 9) {//第三個子圖技術指標
            doActionChartSub(2, mSetupInfo.chart_sub3 = (byte) items[0]);
            doDataInit();
        } else if (flag == 6) {
            // Flag 6 reloads the overlay's saved parameters after its parameter panel saved them.
            Param param = layerMainPoint.getParam();
            mSetupInfo.loadParam(param.getKEY(), "" + frequency_type.frequencyCode + "_" + sid, param);
            layerMainPoint.setParam(param);
            refreshValueBar();
        } else if (flag == 7) {
            // items[0] is the panel's operation, handled by doResultChartSub.
            doResultChartSub(items[0], 0, mSetupInfo.chart_sub1);//重新整理子圖
        } else if (flag == 8) {
            doResultChartSub(items[0], 1, mSetupInfo.chart_sub1);//重新整理子圖
        } else if (flag == 10) {
            doResultChartSub(items[0], 2, mSetupInfo.chart_sub1);//重新整理子圖
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // Restores the last frequency button for this sid, 5 when none is stored.
        byte frequencyPos = loadSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) 5);//抓出上一次的按鍵位置
        frequency_type.setType(frequencyPos);
        AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequencyPos);

        // The saved button is found by its tag and marked, and its text is used as the chart
        // frequency label.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (frame_tech_diagram.findViewById(R.id.frequencySelectStage3) != null) {
                Button btn = (Button) frequencySelect.findViewWithTag((int) frequencyPos);
                btn.setSelected(true);
                String text = btn.getText().toString();
                setMainChartFrequencyText(text);
            }
        } else {
            if (frame_tech_diagram.findViewById(R.id.frequencySelect) != null) {
                Button btn = (Button) frequencySelect.findViewWithTag((int) frequencyPos);
                btn.setBackgroundResource(R.drawable.shape_gray);
                String text = btn.getText().toString();
                setMainChartFrequencyText(text);
            }
        }

        VideoUtility.getInstance().VideoOnResume(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Composite instances take their item from composite data, so only non-composite ones save
        // it.
        if (!tdisComposite) {
            savedInstanceState.putParcelable("stkItem", mItemData);
        }
        savedInstanceState.putBoolean("Rotate", isRotate);
    }

    @Override
    protected void onStockChange(STKItem item) {
        super.onStockChange(item);
        // The old controller exits before loadStock creates a new one.
        dataCtrl.exit();
        setSTKItem(item, false);
        isJustChangeStock = true;
        loadStock();
        if (slidingView != null) {
            try {
                // Market types 11, 12 and 13 show the code in the title, others the name; if
                // anything throws, the name is used.
                if (stkItemList.get(itemPosition).marketType.equals("11")
                        || stkItemList.get(itemPosition).marketType.equals("12")
                        || stkItemList.get(itemPosition).marketType.equals("13")) {
                    slidingView.setTextName(stkItemList.get(itemPosition).code);
                } else {
                    slidingView.setTextName(stkItemList.get(itemPosition).name);
                }
            } catch (Exception e) {
                slidingView.setTextName(stkItemList.get(itemPosition).name);
                e.printStackTrace();
            }
        }
        if (slidingViewBackup != null) {
            try {
                if (stkItemList.get(itemPosition).marketType.equals("11")
                        || stkItemList.get(itemPosition).marketType.equals("12")
                        || stkItemList.get(itemPosition).marketType.equals("13")) {
                    slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);
                } else {
                    slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
                }
            } catch (Exception e) {
                slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onExtendValueScale(int extendvalue) {

	}

	/**
	 * Parses a bar reply into data. Records are split by character 0x03, fields by 0x02, and each
	 * field is KEY=value; only D fields are used, holding lines of
	 * time,price,price,price,price,volume.
	 */
	public void parseGetChart2(String kind, FrequencyType type, TradeData data,
			byte[] d) {
		final String HEAD_TYPE = String.valueOf((char) 0x02);
		final String TAIL_TYPE = String.valueOf((char) 0x03);
		final String SPLITKEY = "=";
		final String SPLITLINE = "\n";
		final SimpleDateFormat dateFormat;

		// Parsing works on a copy of the bytes.
		d = CommonUtility.copyByteArray(d);
		String temp = Utility.readString(d);
		String[] field = null;
		String[] item = null;
		String[] line = null;
		String[] colmn;
		long date = 0;
		String subTmp = "";
		float price[] = new float[4];
		long vol = 0;
		// Minute-based frequencies use a date-time pattern, others a date-only pattern.
		if (type.frequencyCode == FrequencyType.PARAM_MINUTE
				|| type.frequencyCode == FrequencyType.PARAM_FIVE_MINUTE
				|| type.frequencyCode == FrequencyType.PARAM_FIFTEEN_MINUTE
				|| type.frequencyCode == FrequencyType.PARAM_THIRTY_MINUTE
				|| type.frequencyCode == FrequencyType.PARAM_SIXTY_MINUTE)
			dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		else
			dateFormat = new SimpleDateFormat("yyyyMMdd");
		// An empty reply adds nothing.
		if (temp.length() > 0) {
			field = temp.split(TAIL_TYPE);
			for (int i = 0; i < field.length; i++) {
				item = field[i].split(HEAD_TYPE);
				for (int j = 0; j < item.length; j++) {
					subTmp = item[j];
					String[] params = subTmp.split(SPLITKEY);
					if (params[0].equalsIgnoreCase("S")) {
						String param = params[1];
					} else if (params[0].equalsIgnoreCase("T")) {

					} else if (params[0].equalsIgnoreCase("C")) {
						String param = params[1];
					}

					else if (params[0].equalsIgnoreCase("D")) {
						// A D field without a value is skipped.
						if(params.length > 1){
							int tempDigit = 0;
							line = params[1].split(SPLITLINE);
							for(int k = 0 ; k < line.length ; k++){
								colmn = line[k].split(",");
								// Columns 1..4 are the four prices; each is stripped of trailing
								// zeros after the point, so "12.3400" counts 2 decimals. A price
								// with no point counts 0 decimals, and the largest count is kept.
								for(int o = 1 ; o < 5 ; o++){
									String str = colmn[o];
									// strip trailing zeros of the decimal part
									while(str.contains(".") && str.endsWith("0")){
										str = str.substring(0, str.length()-1);
									}
									if(str.contains(".")){
										tempDigit = Math.max(tempDigit, str.length()-str.indexOf(".")-1);
									}
								}
							}
							// digit is the largest count over all prices: "12.3400", "15" and
							// "9.5" give 2.
							digit = tempDigit;
							for (int k = 0; k < line.length; k++) {
								try {
									colmn = line[k].split(",");
									// A line that fails to parse is logged and skipped, and the
									// next line continues.
									date = Long.parseLong(colmn[0]);
									price[0] = Float.parseFloat(colmn[1]);
									price[1] = Float.parseFloat(colmn[2]);
									price[2] = Float.parseFloat(colmn[3]);
									price[3] = Float.parseFloat(colmn[4]);
									// A volume with a decimal point is truncated: "1234.7" becomes
									// 1234.
									if (colmn[5].indexOf(".") > -1)
										vol = (long) Float
												.parseFloat(colmn[5]);
									else
										vol = Long.parseLong(colmn[5]);

									if (kind != null) {
										kind.equals("ZZ");
									}

									// Prices go to add as columns 1, 4, 2 and 3, in that order.
									data.add(date, price[0],
											price[3], price[1], price[2],
											vol);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The decimal digits are reapplied after each line.
								data.setDigitShown(TVTechniqueDiagram.digit);
								layerMainPoint.setDigitShown(TVTechniqueDiagram.digit);
								layerMain.setDigitShown(TVTechniqueDiagram.digit);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void pushStock(STKItem itemData, STKItem item) {
		mItemData = itemData;
		// The push is handled on the handler's thread as a data change.
		eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_CHANGE, itemData));
	}

	public void reflashAllChart() {
		// Redraws every chart; an exception stops the loop and is ignored.
		try {
			chart_main.invalidate();
			chart_main_composite.invalidate();
			if (chart_full != null) {
				chart_full.invalidate();
			}
			for (ChartView chartView : chartSub) {
				chartView.invalidate();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void refreshData() {

		Bundle b = arguments;

		// Full instances reset the full-screen flag by orientation before reloading.
		if (b.getBoolean("Full")) {
			int tabStatus = activity
					.getRequestedOrientation();
			if (tabStatus == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				eventHandler.sendEmptyMessage(EventHandler.GO_FULLSCREEN);
			} else {
				eventHandler.sendEmptyMessage(EventHandler.GO_NON_FULLSCREEN);
			}
		}

		loadStock();
	}

	public void refreshValueBar() {
		// Fills the value labels of the main overlay and each visible sub chart at the main
		// chart's time scale. Each panel holds six slots as child pairs, text at 2i and arrow at
		// 2i+1; with three values, slots 0 to 2 are shown and children 6 to 11 are hidden.
		frame_tech_diagram.invalidate();
		reflashAllChart();
		TimeScale mainTimeScale = this.chart_main.getTimeScale();

		pnl_chart_main_value = (ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_main_value);
		int i = 0;
		for (; i < layerMainPoint.getAdvCount(); i++) {

			int valueColorIndex = layerMainPoint.getColorIndex(i);

			int value_color = Render.getColor(valueColorIndex);

			String value = this.layerMainPoint.getAdvValue(i, mainTimeScale);
			int value_tend = this.layerMainPoint.getAdvTend(i, mainTimeScale);

			TextView t = (TextView) pnl_chart_main_value.getChildAt(i * 2);

			ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(i * 2 + 1);

			t.setText(value);
			t.setTextColor(value_color);
			t.setVisibility(View.VISIBLE);
			// Trend 1 shows the up arrow, -1 the down arrow, anything else no arrow.
			if (value_tend == 1) {
				iv.setImageResource(valueIconIds[valueColorIndex][0]);
			} else if (value_tend == -1) {
				iv.setImageResource(valueIconIds[valueColorIndex][1]);
			} else {
				iv.setImageDrawable(null);
			}
			iv.setVisibility(View.VISIBLE);

		}
		for (; i < 6; i++) {
			TextView t = (TextView) pnl_chart_main_value.getChildAt(i * 2);
			ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(i * 2 + 1);
			t.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}

		for (int chartIndex = 0; chartIndex < layerSub.length; chartIndex++) {

			// Hidden panes keep their previous labels.
			if (statusChartSub[chartIndex] != STATUS_HIDE) {
				ViewGroup pnl_chart_main_value = (ViewGroup) frame_tech_diagram.findViewById(chartSubValuePanelIds[chartIndex]);

				TechFormula layer = this.layerSub[chartIndex];

				for (i = 0; i < layer.getAdvCount(); i++) {

					int valueColorIndex = layer.getColorIndex(i);

					int value_color = Render.getColor(valueColorIndex);

					String value = layer.getAdvValue(i, mainTimeScale);
					int value_tend = layer.getAdvTend(i, mainTimeScale);

					TextView t = (TextView) pnl_chart_main_value.getChildAt(i * 2);

					ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(i * 2 + 1);

					t.setText(value);
					t.setTextColor(value_color);
					t.setVisibility(View.VISIBLE);
					if (value_tend == 1) {
						iv.setImageResource(valueIconIds[valueColorIndex][0]);
					} else if (value_tend == -1) {
						iv.setImageResource(valueIconIds[valueColorIndex][1]);
					} else {
						iv.setImageDrawable(null);
					}
					iv.setVisibility(View.VISIBLE);
				}
				for (; i < 6; i++) {
					TextView t = (TextView) pnl_chart_main_value.getChildAt(i * 2);
					ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(i * 2 + 1);
					t.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void updateChange(EnumSet.ObserverType observerType, Bundle bundleKey, Bundle data) {
		if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
			// The new window status is stored, but a message is posted only when it differs from
			// the old one.
			int sBeforeStatus = bundleKey.getInt("BEFORE_STATUS");
			int sAfterStatus = bundleKey.getInt("AFTER_STATUS");

			Message msg = new Message();
			msg.what = EventHandler.WINDOWS_CHANGE;
			msg.arg1 = sBeforeStatus;
			msg.arg2 = sAfterStatus;
			mWindowState = sAfterStatus;
			if (msg.arg1 != msg.arg2) {
				eventHandler.sendMessage(msg);
			}
		} else if (observerType == EnumSet.ObserverType.STOCK_CHANGE) {
			// Stock changes and pushes read the item from composite data before posting.
			mItemData = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			eventHandler.sendEmptyMessage(EventHandler.STOCK_CHANGE);
		} else if (observerType == EnumSet.ObserverType.STOCK_PUSH) {
			mItemData = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_CHANGE, mItemData));
		} else if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
			// Touch events carry their bundle to LAYOUT_CHANGE.
			eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.LAYOUT_CHANGE, data));
		}
	}

	/**
	 * Updates all charts after the series grew and follows the newest bar when the view is near
	 * the end: with indexEnd 198 and last index 199, 199 < 200, so the view moves to 199.
	 */
	public void onSubChartChange() {
		TimeScale main_timeScale = this.chart_main.getTimeScale();

		int lastIndex = this.data.length() - 1;

		boolean needMove = false;

		if (lastIndex < (main_timeScale.indexEnd + 2)) {
			needMove = true;
		}

		if (chart_full != null) {
			this.chart_full.onDataChange(this.data, lastIndex);
		}
		this.chart_main.onDataChange(this.data, lastIndex);

		int minWidthValueScale = 0;
		minWidthValueScale = chart_main.measureWidthValueScale();
		for (int i = 0; i < 3; i++) {
			if (statusChartSub[i] != STATUS_HIDE) {
				if (chartSub[i] != null) {
					chartSub[i].onDataChange(this.data, lastIndex);
					if (showChartSub[i])
						minWidthValueScale = Math
								.max(minWidthValueScale,
										chartSub[i].measureWidthValueScale());
				}
			}
		}

		// All visible sub charts take the widest value scale found.
		this.chart_main.setWidthValueScale(minWidthValueScale);

		for (int i = 0; i < 3; i++) {
			if (statusChartSub[i] != STATUS_HIDE) {
				if (chartSub[i] != null) {
					chartSub[i].setWidthValueScale(minWidthValueScale);
				}
			}
		}

		if (needMove) {
			chart_main.moveTo(lastIndex);
			main_timeScale = this.chart_main.getTimeScale();
			for (int i = 0; i < 3; i++) {
				if (statusChartSub[i] != STATUS_HIDE) {
					if (chartSub[i] != null) {
						chartSub[i].setTimeScale(main_timeScale);
					}
				}
			}
		}

		updatePanelData();
	}

	private int getColor(double open, double close) {
		// Colours a value against a reference: above it red, below it green, equal yellow.
		if (open > close) {
			return 0xff00ff00;
		} else if (open < close) {
			return 0xffff0000;
		} else {
			return 0xffffff00;
		}
	}

	/**
	 * Same as the private overload, used through the interface.
	 */
	@Override
	public void setSTKItem(STKItem item) {
		this.mItemData = item;
		isFraction = CommonUtility.isShowFraction(activity, item);
		com.drateto.finance.chart.Utility.setUtilityFraction(isFraction, item);
	}
	
	private void getViewError(String msg) {
	}
	
	/**
	 * Maps a frequency type 0 to 10 to the request symbol, display name, chart frequency,
	 * parameter code and revert flag. frequencyCode forms the parameter storage suffix, and revert
	 * types share their symbol and code with the plain ones and differ only by needRevert.
	 */
	class FrequencyType {

		/**
		 * Parameter codes: the week types use PARAM_MONTH and the month types PARAM_YEAR.
		 */
		private static final byte PARAM_MINUTE = 0x00;
		private static final byte PARAM_FIVE_MINUTE = 0x04;
		private static final byte PARAM_FIFTEEN_MINUTE = 0x05;
		private static final byte PARAM_THIRTY_MINUTE = 0x06;
		private static final byte PARAM_SIXTY_MINUTE = 0x07;
		private static final byte PARAM_DAY = 0x01;
		private static final byte PARAM_MONTH = 0x02;
		private static final byte PARAM_YEAR = 0x03;
		private final static String REVERT_NEED_STRING = "Y";
		private final static String REVERT_NEED_NOT_STRING = "N";

		// 舊K線代碼
		private final static int TYPE_ORIGIN_MINUTE = 0;
		private final static int TYPE_ORIGIN_MINUTE_FIVE = 1;
		private final static int TYPE_ORIGIN_QUARTER = 2;
		private final static int TYPE_ORIGIN_HALF = 3;
		private final static int TYPE_ORIGIN_HOUR = 4;
		private final static int TYPE_ORIGIN_DAY = 5;
		private final static int TYPE_ORIGIN_WEEK = 6;
		private final static int TYPE_ORIGIN_MONTH = 7;
		private final static int TYPE_REVERT_DAY = 8; // 還原日線
		private final static int TYPE_REVERT_WEEK = 9; // 還原周線
		private final static int TYPE_REVERT_MONTH = 10; // 還原月線

		private ChartData.Frequency frequency = ChartData.Frequency.Minute;
		private String name = null;
		int frequencyCode = 0;
		private String symbolOld = null;
		private String symbol = null;
		private int type = 0;
		private String needRevert = REVERT_NEED_NOT_STRING;

		/**
		 * 設定該週期的相關參數
		 * 
		 * @param type
		 *            週期參數
		 * @return 是否有找到對應的設定
		 */
		public boolean setType(int type) {
			// Fields are reset first; an unknown type leaves symbol and name empty and frequency
			// null, keeps the old frequencyCode, and returns false.
			symbol = "";
			name = "";
			this.frequency = null;

			this.type = type;

			boolean found = true;
			switch (type) {
			case TYPE_ORIGIN_MINUTE:
				symbolOld = "A";
				symbol = "N1";
				name = chartMessageProp.getProperty("TIME_MINUTE");
				this.frequency = ChartData.Frequency.Minute;
				frequencyCode = PARAM_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_MINUTE_FIVE:
				symbolOld = "3";
				symbol = "N5";
				name = chartMessageProp.getProperty("TIME_FIVE_MINUTE");
				this.frequency = ChartData.Frequency.FiveMinute;
				frequencyCode = PARAM_FIVE_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_QUARTER:
				symbolOld = "8";
				symbol = "N15";
				name = chartMessageProp.getProperty("TIME_QUARTER");
				this.frequency = ChartData.Frequency.QuarterHour;
				frequencyCode = PARAM_FIFTEEN_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_HALF:
				symbolOld = "9";
				symbol = "N30";
				name = chartMessageProp.getProperty("TIME_HALF_HOUR");
				this.frequency = ChartData.Frequency.HalfHour;
				frequencyCode = PARAM_THIRTY_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_HOUR:
				symbolOld = "4";
				symbol = "N60";
				name = chartMessageProp.getProperty("TIME_HOUR");
				this.frequency = ChartData.Frequency.Hour;
				frequencyCode = PARAM_SIXTY_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_DAY:
				symbolOld = "5";
				symbol = "D";
				name = chartMessageProp.getProperty("TIME_DAY_COMPOSITE");
				this.frequency = ChartData.Frequency.Day;
				frequencyCode = PARAM_DAY;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_WEEK:
				symbolOld = "6";
				symbol = "W";
				name = chartMessageProp.getProperty("TIME_WEEK_COMPOSITE");
				this.frequency = ChartData.Frequency.Week;
				frequencyCode = PARAM_MONTH;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_MONTH:
				symbolOld = "7";
				symbol = "M";
				name = chartMessageProp.getProperty("TIME_MONTH_COMPOSITE");
				this.frequency = ChartData.Frequency.Month;
				frequencyCode = PARAM_YEAR;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_REVERT_DAY:
				symbol = "D";
				name = chartMessageProp.getProperty("TIME_REVERT_DAY");
				this.frequency = ChartData.Frequency.Day;
				frequencyCode = PARAM_DAY;
				needRevert = REVERT_NEED_STRING;
				break;
			case TYPE_REVERT_WEEK:
				symbol = "W";
				name = chartMessageProp.getProperty("TIME_REVERT_WEEK");
				this.frequency = ChartData.Frequency.Week;
				frequencyCode = PARAM_MONTH;
				needRevert = REVERT_NEED_STRING;
				break;
			case TYPE_REVERT_MONTH:
				symbol = "M";
				name = chartMessageProp.getProperty("TIME_REVERT_MONTH");
				this.frequency = ChartData.Frequency.Month;
				frequencyCode = PARAM_YEAR;
				needRevert = REVERT_NEED_STRING;
				break;
			default:
				found = false;
				break;
			}

			// Every call, including from the constructors, updates the chart's frequency label.
			setMainChartFrequencyText(name);
			return found;
		}

		/**
		 * Defaults to daily bars.
		 */
		private FrequencyType() {
			setType(TYPE_ORIGIN_DAY);
		}

		private FrequencyType(int type) {
			setType(type);
		}
	}

    private class ChartEventListener implements OnTouchListenerImp1.OnTouchEventListener {
        /**
         * Start index captured at the beginning of a drag; reset by fling and finish.
         */
        private int indexStartDrag = -1;
        // time of the last drag event
        long lastDragTime = 0L;
        // start time of the current run of quick drags
        long burstStartTime = 0L;

        @Override
        public boolean onClick(View view, float x, float y) {
            loopHandler.resetTime();
            // Tapping the header toggles the stock list.
            if (view.getId() == R.id.pnl_header) {
                lst_stock_visibility = !lst_stock_visibility;
                frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(lst_stock_visibility ? View.VISIBLE : View.GONE);
                view.setSelected(lst_stock_visibility);
                return true;
            } else if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1
                    || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                if (tdisComposite)
                    return false;
                View target = view;
                // Taps left of the value-scale column act on the chart area; taps on the column
                // open the parameter panel.
                if (x < (target.getWidth() - chart_main.widthValueScale)) {
                    // With the crosshair open, a tap moves it to the tapped bar.
                    if (state_pnl_top == PNL_TOP_VALUE_BAR) {
                        int idx = chart_main.calculateDataIndex(x, y);
                        if (idx != -1) {
                            setSelect(idx);
                        }
                    } else if (view.getId() == R.id.chart_main) {
                        if (!tdisComposite) {
                            // A main chart tap toggles between blank and the last-bar state; that
                            // state is entered only when the stock list is closed or in portrait.
                            if (state_pnl_top == 2) {
                                state_pnl_top = PNL_TOP_BLANK;
                                updatePanelData();
                            } else {
                                if ((!lst_stock_visibility || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                                    state_pnl_top = 2;
                                    updatePanelData();
                                }
                            }
                        }
                    } else if (view.getId() == R.id.chart_sub1) {
                        if (!tdisComposite) {
                            // Tapping the first sub chart steps to the previous formula, the other
                            // two to the next; -1 means there is none.
                            byte nextLayer = mSetupInfo.getPreviousSubLayer(mSetupInfo.chart_sub1);
                            if (nextLayer != -1) {
                                mSetupInfo.chart_sub1 = nextLayer;
                                doActionChartSub(0, mSetupInfo.chart_sub1);
                                doDataInit();
                            }
                        }
                    } else if (view.getId() == R.id.chart_sub2) {
                        if (!tdisComposite) {
                            byte nextLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub2);
                            if (nextLayer != -1) {
                                mSetupInfo.chart_sub2 = nextLayer;
                                doActionChartSub(1, mSetupInfo.chart_sub2);
                                doDataInit();
                            }
                        }
                    } else if (view.getId() == R.id.chart_sub3) {
                        if (!tdisComposite) {
                            byte nextLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub3);
                            if (nextLayer != -1) {
                                mSetupInfo.chart_sub3 = nextLayer;
                                doActionChartSub(2, mSetupInfo.chart_sub3);
                                doDataInit();
                            }
                        }
                    }
                } else {
                    if (!tdisComposite) {
                        int pane_id = 0;
                        int sub_status = 0;
                        Param param = null;

                        // find the layer info and parameters of the clicked chart
                        TechSetupInfo.Info info = null;
                        // Pane ids 6, 7, 8 and 10 match the onResult flags that reload the
                        // parameters.
                        if (view.getId() == R.id.chart_main) {
                            pane_id = 6;
                            info = mSetupInfo.getInfo(mSetupInfo.chart_main_point);
                            if (layerMainPoint != null) {
                                param = layerMainPoint.getParam();
                            }
                        } else if (view.getId() == R.id.chart_sub1) {
                            pane_id = 7;
                            sub_status = statusChartSub[0];
                            info = mSetupInfo.getInfo(mSetupInfo.chart_sub1);
                            if (layerSub[0] != null) {
                                param = layerSub[0].getParam();
                            }
                        } else if (view.getId() == R.id.chart_sub2) {
                            pane_id = 8;
                            sub_status = statusChartSub[1];
                            info = mSetupInfo.getInfo(mSetupInfo.chart_sub2);
                            if (layerSub[1] != null) {
                                param = layerSub[1].getParam();
                            }
                        } else if (view.getId() == R.id.chart_sub3) {
                            pane_id = 10;
                            sub_status = statusChartSub[2];
                            info = mSetupInfo.getInfo(mSetupInfo.chart_sub3);
                            if (layerSub[2] != null) {
                                param = layerSub[2].getParam();
                            }
                        }
                        if (info != null) {
                            TechniqueDiagramLayerParam panel;
                            // The panel gets param.copy() with the storage key; a layer with no
                            // parameters gets empty keys.
                            if (param != null) {
                                panel = new TechniqueDiagramLayerParam(activity, TVTechniqueDiagram.this, pane_id, sub_status, info, mSetupInfo, param.getKEY(),String.valueOf(frequency_type.frequencyCode)+"_"+sid, param.copy());
                            } else {
                                panel = new TechniqueDiagramLayerParam(activity, TVTechniqueDiagram.this, pane_id, sub_status, info, mSetupInfo, "", "", null);
                            }
                            Rect rect = new Rect();
                            rect.top = 0;
                            rect.bottom = view.getHeight();
                            rect.right = view.getWidth();
                            rect.left = rect.right - chart_main.getWidthValueScale();
                            View popupWindow = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
                            if (popupWindow != null) {
                                panel.showPanel(popupWindow);
                            }else{
                                panel.showCenter(view,(int)(0.9*(float)frame_tech_diagram.getWidth()),(int)(0.9*(float)frame_tech_diagram.getHeight()));
                            }
                        }
                    }
                }
                return false;
            } else if (view.getId() == R.id.chart_full) {
                // The overview centres the main chart on the tapped bar: range 100 to 160 and a
                // tap on bar 300 give moveTo(270).
                int startIndex = candlestickFull.getRangeStart();
                int endtIndex = candlestickFull.getRangeEnd();
                int override = (endtIndex - startIndex) / 2;
                int select_idx = chart_full.calculateDataIndex(x, y);
                chart_main.moveTo(select_idx - override);
                refreshChartRange();
                return true;
            } else {
                // In the Simple multiple-window mode other taps toggle the frequency row; its
                // first reveal trims 2 dp, rounded, from its height, e.g. 6 px at density 3.
                boolean isPortvolume = (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) && args.getBoolean("Simple");
                if (isPortvolume) {
                    if (frequencySelect.getVisibility() == View.GONE) {
                        frequencySelect.setVisibility(View.VISIBLE);
                        if (!taransparentSetted) {
                            RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) frequencySelect.getLayoutParams();
                            float dimension=getResources().getDisplayMetrics().density;
                            int result = (int) (2*dimension+0.5f);
                            lParam.height-=result;
                            frequencySelect.setLayoutParams(lParam);
                            taransparentSetted = true;
                        }
                    }else
                        frequencySelect.setVisibility(View.GONE);
                }
            }
            return false;
        }

        @Override
        public boolean onPress(View view, float x, float y) {
            return false;
        }

        @Override
        public boolean onDoubleClick(View view, float x, float y) {
            return false;
        }

        @Override
        public boolean onLongPress(View view, float x, float y) {
            return false;
        }

        @Override
        public boolean onDrag(View view, float startX, float startY, float x, float y) {
            // Composite mode ignores drags.
            if (tdisComposite)
                return false;
            loopHandler.resetTime();
            // Dragging the time strip, spacer or first sub chart control resizes the lower area to
            // its height minus y.
            if (view.getId() == R.id.pnl_time || view.getId() == R.id.pnl_space || view.getId() == R.id.pnl_chart_sub1_ctrl) {
                ViewGroup tdi_menu = frame_tech_diagram.findViewById(R.id.pnl_chart);
                tdi_menu = tdi_menu.findViewById(R.id.pnl_chart_dn);

                int max = tdi_menu.getHeight();
                int height = (int) ((max - y));
                setChartDnHeight(height);
            } else if (view.getId() == R.id.chart_full) {
                int startIndex = candlestickFull.getRangeStart();
                int endtIndex = candlestickFull.getRangeEnd();
                int override = (endtIndex - startIndex) / 2;
                int select_idx = chart_full.calculateDataIndex(x, y);
                chart_main.moveTo(select_idx - override);
                refreshChartRange();
                return true;
            } else if (view.getId() == R.id.chart_main
                    || ((view.getId() == R.id.chart_sub1
                    || view.getId() == R.id.chart_sub2
                    || view.getId() == R.id.chart_sub3)
                    && state_pnl_top == PNL_TOP_VALUE_BAR)) {
                if (tdisComposite)
                    return false;
                // With the crosshair open, the drag moves it, kept inside the visible range.
                if (state_pnl_top == PNL_TOP_VALUE_BAR) {
                    int idx = chart_main.calculateDataIndex(x, y);
                    if (idx != -1) {
                        TimeScale scale = chart_main.getTimeScale();

                        if (idx < scale.indexStart) {
                            idx = scale.indexStart;
                        }
                        if (idx > scale.indexEnd) {
                            idx = scale.indexEnd;
                        }
                        setSelect(idx);
                    }
                } else {
                    if (data != null) {
                        // A drag within a second of the previous one speeds up: the factor is the
                        // whole seconds since the burst began divided by 2, kept from 1 to 4, so 5
                        // s in gives 2.
                        long currentTime = System.currentTimeMillis();
                        float scale;
                        // dragging again within a second speeds up the move, up to 4 times
                        if ((currentTime - lastDragTime) < 1000) {
                            float multi = (currentTime - burstStartTime) / 2000L;
                            if (multi < 1f)
                                multi = 1f;
                            if (multi > 4f)
                                multi = 4f;

                            scale = multi;
                        } else {
                            burstStartTime = currentTime;
                            scale = 1;
                        }
                        lastDragTime = currentTime;

                        TimeScale timeScale = chart_main.getTimeScale();
                        // Bars to move: 120 px leftward with 8 px bars and factor 2 gives 30,
                        // applied from the start index captured when the drag began.
                        int move = (int) ((startX - x) / timeScale.unitWidth * scale);
                        if (indexStartDrag == -1) {
                            indexStartDrag = timeScale.indexStart;
                        }
                        int startIdx = indexStartDrag + move;
                        chart_main.moveTo(startIdx);
                        refreshChartRange();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onFling(View view, float velocityX, float velocityY) {
            if (tdisComposite)
                return false;
            loopHandler.resetTime();
            // Swipes on the header, or on sub charts without a crosshair, switch stock while the
            // list is closed: rightward velocity goes to the previous stock.
            if (view.getId() == R.id.pnl_header || ((view.getId() == R.id.chart_sub1
                    || view.getId() == R.id.chart_sub2
                    || view.getId() == R.id.chart_sub3)
                    && state_pnl_top != PNL_TOP_VALUE_BAR)) {
                if (!lst_stock_visibility && mItemData != null) {
                    frame_tech_diagram.findViewById(R.id.pnl_header_button);
                    if (velocityX > 0) {
                        isJustChangeStock = true;
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                            previousItem();
                        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                            getParentFragment().onActivityResult(106, 0, null);
                        }
                    } else {

                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                            isJustChangeStock = true;
                            nextItem();
                        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                            getParentFragment().onActivityResult(105, 0, null);
                        }

                    }
                }
                return true;
            }
            // A fling ends the drag, so the next drag captures a new start index.
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                indexStartDrag = -1;
            }
            return false;
        }

        @Override
        public boolean onFinish(View view) {
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                indexStartDrag = -1;
            }
            return true;
        }

        @Override
        public boolean onZoomIn(View view) {
            // Composite mode ignores zoom gestures.
            if (tdisComposite)
                return false;
            loopHandler.resetTime();
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                doZoomIn();
                return true;
            }
            return false;
        }

        @Override
        public boolean onZoomOut(View view) {
            if (tdisComposite)
                return false;
            loopHandler.resetTime();
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                doZoomOut();
                return true;
            }
            return false;
        }

        @Override
        public boolean onZoomIn(View view, float x, int num) {
            loopHandler.resetTime();
            // A gesture with fewer than one column is ignored.
            if (num < 1)
                return false;
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                return doZoom(x, num);
            } else
                return false;
        }

        @Override
        public boolean onZoomOut(View view, float x, int num) {
            if (num < 1)
                return false;
            loopHandler.resetTime();
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                return doZoom(x, num);
            } else
                return false;
        }
    }
    /**
     * Runs UI work posted by callbacks, observers and pushes; every message is dropped after
     * mIsExit is set.
     */
    private class EventHandler extends Handler {
        public static final int WINDOWS_CHANGE = 1;
        public static final int STOCK_CHANGE = 2;
        public static final int LAYOUT_CHANGE = 3;
        public static final int PROGRESS_ON = 4;
        public static final int PROGRESS_OFF = 5;
        public static final int GO_FULLSCREEN = 6;
        public static final int GO_NON_FULLSCREEN = 7;
        public static final int DATA_INIT = 100003;
        public static final int DATA_CHANGE = 100004;
        public static final int DATA_INVALIDATE = 100005;
        public static final int WIDTH_SCALE_CHANGE = 100006;
        public static final int SHOW_ERROR = 100001; //for error msg

        @Override
        public void handleMessage(Message msg) {
            if(mIsExit)
                return;

            switch (msg.what) {
                case WINDOWS_CHANGE:
                    changeSubChartState();
                    break;
                case STOCK_CHANGE:
                    loadStock();
                    break;
                case LAYOUT_CHANGE:
                    // Touch events on other pages hide this frame while touched down and show it
                    // otherwise.
                    if (arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments)) {
                        Bundle bundle = (Bundle) msg.obj;
                        if (bundle.getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            frame_tech_diagram.setVisibility(View.GONE);
                        } else {
                            frame_tech_diagram.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case PROGRESS_OFF:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;

                case GO_FULLSCREEN:
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                case GO_NON_FULLSCREEN:
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;

                // The first reply stores the series and lays everything out.
                case DATA_INIT:
                    data = (TradeData) msg.obj;
                    doDataInit();
                    break;
                case DATA_CHANGE: {
                    hideProgressBar();

                    TimeScale scale = chart_main.getTimeScale();
                    int len = data.length()-1;

                    // Follows the newest bar only when the view is near the end: indexEnd 198 and
                    // last index 199 scroll, while last index 210 leaves a view the user scrolled
                    // back.
                    boolean bScrollToEnd = (len < (scale.indexEnd+2));

                    if (chart_full!=null) {
                        chart_full.onDataChange(data, len);
                    }

                    chart_main.onDataChange(data, len);
                    chart_main_composite.onDataChange(data, len);

                    // The widest value scale of the main and counted sub charts applies to all.
                    int maxWidthValue = chart_main.measureWidthValueScale();
                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != STATUS_HIDE &&
                                chartSub[i] != null) {
                            chartSub[i].onDataChange(data, len);

                            if (showChartSub[i]) {
                                maxWidthValue = Math.max(maxWidthValue, chartSub[i].measureWidthValueScale());
                            }
                        }
                    }

                    chart_main.setWidthValueScale(maxWidthValue);
                    chart_main_composite.setWidthValueScale(maxWidthValue);
                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != STATUS_HIDE &&
                                chartSub[i] != null) {
                            chartSub[i].setWidthValueScale(maxWidthValue);
                        }
                    }


                    if (bScrollToEnd) {
                        chart_main.moveTo(len);
                        chart_main_composite.moveTo(len);

                        TimeScale ts = chart_main.getTimeScale();
                        for (int i=0; i<3; i++) {
                            if (statusChartSub[i] != STATUS_HIDE &&
                                    chartSub[i] != null) {
                                chartSub[i].setTimeScale(ts);
                            }
                        }
                    }

                    updatePanelData();
                    refreshValueBar();
                    break;
                }
                case DATA_INVALIDATE: {
                    hideProgressBar();

                    // The sub chart whose own series changed is passed in msg.obj and redrawn
                    // after the range refresh.
                    View v = (View) msg.obj;

                    int maxWidthValue = chart_main.measureWidthValueScale();
                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != STATUS_HIDE &&
                                chartSub[i] != null) {
                            if (showChartSub[i]) {
                                maxWidthValue = Math.max(maxWidthValue, chartSub[i].measureWidthValueScale());
                            }
                        }
                    }

                    chart_main.setWidthValueScale(maxWidthValue);
                    chart_main_composite.setWidthValueScale(maxWidthValue);

                    refreshChartRange();
                    v.invalidate();
                    break;
                }
                case WIDTH_SCALE_CHANGE:{
                    // Re-measures and applies the value-scale width without new data, e.g. after a
                    // window change.
                    int maxWidthValue = chart_main.measureWidthValueScale();
                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != STATUS_HIDE &&
                                chartSub[i] != null) {
                            if (showChartSub[i]) {
                                maxWidthValue = Math.max(maxWidthValue, chartSub[i].measureWidthValueScale());
                            }
                        }
                    }

                    chart_main.setWidthValueScale(maxWidthValue);
                    chart_main_composite.setWidthValueScale(maxWidthValue);

                    chart_main.invalidate();
                    chart_main_composite.invalidate();

                    for (int i=0; i<3; i++) {
                        if (statusChartSub[i] != STATUS_HIDE &&
                                chartSub[i] != null) {
                            chartSub[i].setWidthValueScale(maxWidthValue);

                            chartSub[i].invalidate();
                        }
                    }
                    break;
                }
                case SHOW_ERROR:
                    // Shows the message in a simple alert and hides progress.
                    DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();
                    hideProgressBar();
                    break;
            }
        }
    }

    /**
     * Fetches and aligns a separate series for one sub chart. The first request covers the main
     * series' first section, and later ones run from the last fetched end to the main end; replies
     * are merged onto the main bar times.
     */
    public class DataTsCtrl implements ICallback{
        private STKItem item = null;
        private ChartView chart = null;
        private TechSetupInfo.Info info = null;
        private boolean exit = false;

        private SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
        private AfterData tsdata = null;

        public DataTsCtrl(STKItem item, ChartView chart, TechSetupInfo.Info info) {
            this.item = item;
            this.chart = chart;
            this.info = info;
        }

        private void sendTelegramCommand(String serviceCode, String frequency, long pid, long lid) {
            // The request goes to this stock's server with the service code, frequency symbol and
            // time bounds.
            String telegram = FunctionTelegram.getInstance().getTS(mItemData.code, serviceCode,
                    frequency, String.valueOf(pid), String.valueOf(lid));
            PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true), telegram, this);
        }

        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();

            // A controller replaced by doActionChartSub or loadStock ignores its late replies.
            if (exit)
                return;

            TradeData quote = data;

            // Both result codes must be zero for success; otherwise the message is shown.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {

                if (quote != null) {
                    try {
                        String value = Utility.readString(telegramData.content);
                        String[] values = value.split("\n");
                        // The first line carries a flag after "="; an empty reply or flag N gives
                        // an empty series marked unsupported.
                        String[] flags = values[0].split("=");

                        if (value == null || value.length() == 0 || flags[1].equalsIgnoreCase("N")) {
                            tsdata = new AfterData(frequency_type.frequency, item.code, info.size);
                            tsdata.setSupport(false);
                            chart.onDataInit(tsdata);

                            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE, chart));
                        } else {
                            // First load is a two-pointer merge of main times with reply lines
                            // from index 1: equal times take the values, a main time without a
                            // line gets null. Main times [1,2,3] and reply times [2,4] give 1
                            // empty, 2 with values, 3 empty.
                            if (tsdata == null) {
                                tsdata = new AfterData(frequency_type.frequency, item.code, info.size);
                                int baseLen = quote.size();
                                int newLen = values.length;

                                int b=0, n=1;
                                while (b < baseLen) {
                                    long quoteTime = quote.getTime(b);
                                    long time;

                                    if (n < newLen) {
                                        String[] v = values[n].split(",");
                                        time = Long.parseLong(v[0]);

                                        if (quoteTime == time) {
                                            tsdata.add(quoteTime, v);
                                            b ++;
                                            n ++;
                                        } else if (quoteTime < time) {
                                            tsdata.add(quoteTime, null);
                                            b ++;
                                        } else if (quoteTime > time) {
                                            n ++;
                                        }
                                    } else {
                                        tsdata.add(quoteTime, null);
                                        b ++;
                                    }
                                }

                                chart.onDataInit(tsdata);

                                TimeScale timeScale = chart_main.getTimeScale();
                                chart.setTimeScale(timeScale);

                                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE, chart));
                            } else {
                                int baseLen = quote.size();

                                //merge time
                                int b=0;
                                // Later loads pass to addTime each main time later than the first
                                // stored time, skipping earlier and equal ones.
                                int tsLen = tsdata.size();
                                while (b < baseLen) {
                                    long quoteTime = quote.getTime(b);

                                    boolean foundTs = false;
                                    if (tsLen>0){
                                        long beginTime = tsdata.getTime(0);
                                        if(quoteTime == beginTime) {
                                            foundTs = true;
                                        } else if (quoteTime < beginTime){
                                            b++;
                                            continue;
                                        } else if (beginTime < quoteTime) {
                                            tsdata.addTime(quoteTime);
                                            b++;
                                        }
                                    } else {
                                        tsdata.addTime(quoteTime);
                                        b++;
                                    }

                                    if (foundTs) {
                                        b ++;
                                    }
                                }

                                //add value
                                baseLen = values.length - 1;
                                // Then the reply values replace the stored ones where the times
                                // match, again with two pointers.
                                int len = tsdata.size();
                                int t = 0;
                                b = 1;
                                while (b < baseLen) {
                                    String[] v = values[b].split(",");
                                    long quoteTime = tsdata.getTime(t);
                                    long time = Long.parseLong(v[0]);

                                    if (quoteTime == time) {
                                        tsdata.changeValue(t, quoteTime, v);
                                        t ++;
                                        b ++;
                                    } else if (quoteTime < time) {
                                        t++;
                                    } else if (time < quoteTime){
                                        b ++;
                                    }
                                }

                                chart.onDataChange(tsdata,b);
                                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INVALIDATE, chart));
                            }
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                        // Any parse failure shows a generic data error.
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("GET_DATA_ERROR")));
                    }
                }
            } else {
                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, telegramData.message));
            }
        }

        @Override
        public void callbackTimeout() {
            // Closes progress and reports a server timeout.
            host.dismissProgressDialog();

            eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
        }

        public void exit() {
            exit = true;
        }

        /**
         * Sends nothing while the main series is null.
         */
        public void query() {
            showProgressBar();

            TradeData quote = data;

            if (quote != null) {
                if (tsdata == null) {
                    sendTelegramCommand(info.code, frequency_type.symbol, quote.getSection(0).time_start, quote.getSection(0).time_end);
                } else {
                    sendTelegramCommand(info.code, frequency_type.symbol, tsdata.getSection(0).time_end, quote.getSection(0).time_end);
                }
            }
        }
    }

    private class DataCtrl implements ICallback, com.drateto.network.IObserver {
        /**
         * Set by exit; replies and pushes are then ignored.
         */
        private boolean exit = false;
        /**
         * Set by a matching push; LoopHandler re-requests only while it is true.
         */
        private boolean dataDirty = false;
        /**
         * LOAD until the first reply, which posts DATA_INIT; PUSH afterwards, so later replies
         * post DATA_CHANGE.
         */
        private int stateCallback;
        private final static int STATE_LOAD = 0;
        private final static int STATE_PUSH = 1;

        /**
         * Registers once with the network manager to receive pushes; exit removes it.
         */
        public DataCtrl() {
            if (!NetworkManager.getInstance().hasObserver(this)) {
                NetworkManager.getInstance().addObserver(this);
            }
        }

        @Override
        public void pushMessage(String arg0, String arg1) {

        }

        @Override
        public void pushAlarm(String pack_no, String version, byte[] response) {
            if (exit) return;

            // A push for this stock updates the item; market type 06 volume is divided by 1000, so
            // "25000" becomes "25".
            STKItem tmp = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, response).list.get(0);

            if (mItemData != null && mItemData.code.equals(tmp.code)){
                hasNewPush = true;
                STKItemUtility.updateItem(mItemData, tmp);
                if (mItemData.marketType != null && mItemData.marketType.equals("06")) {
                    mItemData.volume = String.valueOf(Long.parseLong(mItemData.volume)/1000);
                }
                dataDirty = true;
            }
        }

        private void sendTelegramCommand(String time, FrequencyType frequencyType, String size) {
            // The package number is kept so callback accepts only this reply.
            dataDirty = false;
            String sendString = FunctionTelegram.getInstance().getChart2(mItemData.code, mItemData.marketType+mItemData.type, frequencyType.symbol, frequencyType.needRevert, time, size);
            chart2PackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true), sendString, this);
        }

        public void query() {
            // The frequency button shows the current name outside composite mode.
            if(!tdisComposite)
                ((TextView) frame_tech_diagram.findViewById(R.id.btn_frequency)).setText(frequency_type.name);
            showProgressBar();

            // Starts a fresh load: the state returns to LOAD, the top panel to blank, and a new
            // empty series asks for up to 1000 bars.
            stateCallback = STATE_LOAD;
            dataDirty = false;
            state_pnl_top = PNL_TOP_BLANK;
            data = new TradeData(frequency_type.frequency, mItemData.code, 2);
            sendTelegramCommand("", frequency_type, "1000");
        }

        public void exit() {
            exit = true;
            NetworkManager.getInstance().removeObserver(this);
        }

        @Override
        public void callback(TelegramData td) {
            host.dismissProgressDialog();
            // A replaced controller ignores late replies.
            if (exit) {
                return;
            }

            if (td.gatewayCode == 0 && td.peterCode == 0) {
                try {
                    int packageNo = td.packageNo;
                    int currentPackageNo = chart2PackageNo;
                    // A reply to an older request is dropped.
                    if (packageNo != currentPackageNo) {
                        return;
                    }
                    if (mItemData == null) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, "TVTechniqueDiagram=mItemData==null"));
                        return;
                    }

                    // The reply is parsed into the current series before the handler is told.
                    parseGetChart2(mItemData.type, frequency_type, data, td.content);

                    if (stateCallback == STATE_LOAD) {
                        stateCallback = STATE_PUSH;
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_INIT, data));
                    } else {
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.DATA_CHANGE, data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("GET_DATA_ERROR")));

                }
            } else {
                // Failure codes are shown in the alert.
                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, String.format("gatewayCode=%s\npeterCode=%s",
                        td.gatewayCode, td.peterCode)));
            }
        }

        @Override
        public void callbackTimeout() {
            host.dismissProgressDialog();

            // A timeout is reported only when no series or no bars exist yet. A timeout on a
            // refresh is silently ignored.
            if ( data == null || data.length() == 0 ) {
                eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SHOW_ERROR, chartMessageProp.getProperty("ERROR_PUBLISH_TIMEOUT")));
            }
        }
    }

    private class LoopHandler extends Handler {

        /**
         * The loop ticks every second while isRun is true.
         */
        private static final long INTERVAL_CHECK = 1000;

        private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");

        public boolean isRun;
        private long time_change = 0;
        /**
         * Deadline after which state 1 becomes state 2.
         */
        private long timePnlTop = 0;

        public LoopHandler() {
            isRun = true;
            sendEmptyMessageDelayed(0, INTERVAL_CHECK);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mIsExit) {
                return;
            }

            if (mItemData != null && mItemData.error == null) {
                long ms = System.currentTimeMillis();

                // Refreshes when a push marked data dirty, the setup's interval has passed, a new
                // push arrived and the fragment is in the foreground. An empty series asks for
                // 1000 bars, otherwise bars from the last bar's time.
                if(dataCtrl != null && dataCtrl.dataDirty && (ms - time_change) > INTERVAL_REFRESH[mSetupInfo.refresh] && hasNewPush && !isInBackground)	{
                    hasNewPush = false;
                    time_change = ms;
                    if (data.length() == 0) {
                        dataCtrl.sendTelegramCommand("", frequency_type, "1000");
                    } else {
                        long time = data.getTime(data.length() - 1);
                        dataCtrl.sendTelegramCommand(String.valueOf(time), frequency_type, "");
                    }
                }

                // In landscape with the stock list open, ticks continue but the top panel does not
                // advance.
                if (lst_stock_visibility && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (isRun) {
                        sendEmptyMessageDelayed(0, INTERVAL_CHECK);
                    }
                    return;
                }

                // Blank moves to waiting with a deadline 30000000 ms ahead; resetTime shortens it
                // to 3 s from the last touch, after which the waiting state becomes 2.
                switch (state_pnl_top) {
                    case PNL_TOP_BLANK:
                        timePnlTop = ms + 30000000;
                        state_pnl_top = 1;
                        break;

                    case 1:
                        if (ms > timePnlTop) {
                            state_pnl_top = 2;
                            int index = chart_main.getTimeScale().select;
                        }
                        break;

                }
            }

            if (isRun) {
                sendEmptyMessageDelayed(0, INTERVAL_CHECK);
            }
        }

        /**
         * Stops rescheduling; the current tick still completes.
         */
        private void exit() {
            isRun = false;
        }

        public void resetTime() {
            timePnlTop = System.currentTimeMillis() + 3000;
        }
    }

    /**
     * 換到下一檔 (最後一檔之後回到第一檔)。
     */
    private void nextItem() {
        changeStockPosition(itemPosition == stkItemList.size() - 1 ? 0 : itemPosition + 1);
    }

    /**
     * 換到上一檔 (第一檔之前回到最後一檔)。
     */
    private void previousItem() {
        changeStockPosition(itemPosition == 0 ? stkItemList.size() - 1 : itemPosition - 1);
    }

    /**
     * 換到清單中的第 position 檔並重新查詢 (onStockChange)。
     */
    private void changeStockPosition(int position) {
        // The popup list is refreshed so the highlighted row follows the new position.
        selectStockItem(position, true);
        if (popupAdapter != null) {
            popupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 標題列選單：列出自選股名稱 (期貨類 11、12、13 顯示代碼)，目前這檔以黃色標示。
     */
    private class PopupAdapter extends android.widget.BaseAdapter {

        @Override
        public int getCount() {
            // An absent list shows an empty popup.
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
            // Rows are inflated and sized once, then reused.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_stock_detail_popup, parent, false);
                com.drateto.widget.DratetoTextView textName = (com.drateto.widget.DratetoTextView) convertView.findViewWithTag("TextName");
                textName.setTextSize(UICalculator.getRatioWidth(activity, 16));
                textName.setGravity(android.view.Gravity.CENTER);
                convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.getRatioWidth(activity, 48)));
            }
            com.drateto.widget.DratetoTextView textName = (com.drateto.widget.DratetoTextView) convertView.findViewWithTag("TextName");
            // The current stock is yellow, others white.
            textName.setTextColor(position == itemPosition ? 0xFFFFFF00 : 0xFFFFFFFF);
            STKItem item = (STKItem) getItem(position);
            // Market types 11, 12 and 13, or items without a name, show their code; others show
            // their name.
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
}
