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

public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {
    private static final String TAG = "TVTechniqueDiagram";
    private static final boolean DEBUG = false;

    private static final int HANDLER_PROGRESS_ON = 4;
    private static final int HANDLER_PROGRESS_OFF = 5;
    private static final int HANDLER_SET_LAYOUT = 6;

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

    public static final int STATUS_HIDE = 0;
    public static final int STATUS_MINI = 1;
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_MAX = 3;

    private int mWidth, mHeight;

    private static final int STATE_SETUP = 0;
    private static final int STATE_WAIT = 1;
    private static final int STATE_LAST = 2;
    private static final int STATE_SELECT = 3;

    // input data
    private TechSetupInfo mSetupInfo;

    // view component
    private View panel_setup_bar;
    private View frequencySelectLayout;
    private LinearLayout frequencySelect;
    private LinearLayout main_chart_value_layout;
    private boolean isRotate;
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

    private int state_pnl_top = 0;
    private boolean lst_stock_visibility = false;
    private boolean isLineVisible = false;
    private boolean isFirstOpenLine = true;

    private boolean tdisComposite = false;

    private RelativeLayout frame_tech_diagram = null;
    private RelativeLayout frame_tech_diagram_composite = null;
    private ChartView chart_main = null;
    private ChartView chart_main_composite = null;

    /**
     * The three sub-chart arrays run in parallel, with index 0..2 matching sub1..sub3. Only the
     * first sub chart starts as normal.
     */
    private int[] statusChartSub = {STATUS_NORMAL, STATUS_HIDE, STATUS_HIDE};
    private boolean[] showChartSub = {false, false, false};
    private ChartView[] chartSub = {null, null, null};
    private TechFormula[] layerSub = {null, null, null};
    private DataTsCtrl[] dataTsCtrlSub = {null, null, null};
    private DataCtrl dataCtrl = null;
    private STKItem mItemData;
    private ArrayList<STKItem> mItemSet;

    private TextView txt_low, txt_open, txt_hi, txt_close, txt_vol, txt_time;
    int[] chartSubIds = {R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3};
    /**
     * Refresh periods in milliseconds. The last entry is Long.MAX_VALUE, which in effect never
     * refreshes.
     */
    private long[] INTERVAL_REFRESH = {5 * 1000, 10 * 1000, 20 * 1000, 30 * 1000, 9223372036854775807L};

    private static TechFormula layerMain;
    private static TechFormula layerMainPoint;

    private CandlestickFull candlestickFull;
    private static int digit = 0;

    // for listener
    private ChartEventListener chart_event_listener = new ChartEventListener();

    private boolean pnl_chart_full_visibility;
    private ChartView chart_full = null;

    private int itemsIndex = 0;

    // message
    private Properties prop = CommonUtility.getMessageProperties(activity);
    private Properties chartMessageProp = ChartMessageUtility.initMessageProperties(activity);

    private LoopHandler loopHandler = new LoopHandler();

    // frequency
    private FrequencyType frequency_type = new FrequencyType();

    private TradeData data = null;
    private EventHandler eventHandler = new EventHandler();
    private boolean mIsExit = false;

    private boolean taransparentSetted = false;
    private boolean hasNewPush = false;

    private boolean isInBackground = false;

    private TimeScaleDrawable time_scale_drawable = null;

    private int mWindowState = -1;
    private ViewGroup pnl_chart_main_value = null;

    private boolean isJustChangeStock = false;
    private boolean isFraction = false;

    private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();

    int[] chartSubValuePanelIds = {R.id.pnl_chart_sub1_value, R.id.pnl_chart_sub2_value, R.id.pnl_chart_sub3_value};
    /**
     * One up/down icon pair per value line, six in all.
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
     * -999 is the initial value of chart2PackageNo.
     */
    private int chart2PackageNo = -999;
    private int afterMove;


    /**
     * Runs on the thread that created this fragment. HANDLER_SET_LAYOUT fits the product name and
     * frequency text into a sixth of mWidth, based on a width ratio of 12. Other message codes
     * return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_SET_LAYOUT:
                    // Reads stkItemList at itemPosition, so the list must hold that index when the
                    // message is handled.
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
    private TimeScale timeScaleOld = null;
    int[] chartSubCtrlPanelIds = {R.id.pnl_chart_sub1_ctrl, R.id.pnl_chart_sub2_ctrl, R.id.pnl_chart_sub3_ctrl};

    /**
     * Popup item clicks: show mode 3 passes the position to the parent fragment as request code
     * 107, and show mode 1 switches to that stock. Other modes only dismiss the popup.
     */
    private AdapterView.OnItemClickListener itemV3ClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            itemPopupWindow.dismiss();
            if (CommonInfo.showMode == 3) {
                getParentFragment().onActivityResult(107, position, null);
            } else if (CommonInfo.showMode == 1) {
                changeStockPosition(position);
            }
        }
    };

    /**
     * Rebalances the three sub-chart statuses after one changes, then redraws. Hidden slots are
     * never touched, and index 0..2 is expected for subIndex.
     */
    private void changeChartSubView(int subIndex, int newStatus) {
        int j = 0;
        // Maximising one sub chart shrinks every other visible one to mini, so at most one is ever
        // max.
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
            // Only when the target is not already max: it becomes normal and the first max chart
            // found drops back to normal.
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
                // Restoring the max chart to normal restores every visible slot to normal, not
                // just the target.
                while (j < 3) {
                    if (this.statusChartSub[j] != STATUS_HIDE) {
                        this.statusChartSub[j] = STATUS_NORMAL;
                    }
                    j++;
                }
            }
        } else if (newStatus == STATUS_MINI) {
            // After a chart is minimised, count how many remain normal.
            this.statusChartSub[subIndex] = STATUS_MINI;
            int normalCount = 0;
            for (int k = 0; k < 3; k++) {
                if (this.statusChartSub[k] == STATUS_NORMAL) {
                    normalCount++;
                }
            }
            // the only remaining normal sub chart takes the whole space
            if (normalCount == 1) {
                // With exactly one normal chart left it is promoted to max. With zero or several
                // normal charts, statuses stay as they are.
                while (j < 3) {
                    if (this.statusChartSub[j] == STATUS_NORMAL) {
                        this.statusChartSub[j] = STATUS_MAX;
                        break;
                    }
                    j++;
                }
            }
        }
        // Runs for every newStatus, including STATUS_HIDE, which changes no status here but still
        // redraws.
        refreshChartSubView();
    }

    /**
     * Reapplies the main chart setup, then lays out the sub panels for composite or normal mode.
     * Any NullPointerException, such as a view missing from the layout or an unset chart, is
     * swallowed. Steps already applied stay applied and later ones are skipped.
     */
    private void changeSubChartState() {
        try {
            // The main chart is set up first, so it is updated even if a later view lookup throws.
            doActionChartMain(this.mSetupInfo.chart_main, this.mSetupInfo.chart_main_point);
            if (this.tdisComposite) {
                // Composite mode shows the frequency selector instead of the setup bar and hides
                // the per-chart controls.
                this.frequencySelectLayout.setVisibility(View.VISIBLE);
                this.panel_setup_bar.setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.btn_chart_main_point).setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.btn_chart_sub1).setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.GONE);
                frame_tech_diagram.findViewById(R.id.btn_split).setVisibility(View.GONE);
                // Window state 2 shows the main chart alone, with all three sub charts and their
                // panels gone.
                if (this.mWindowState == 2) {

                    eventHandler.sendEmptyMessage(100006);
                    // The saved frequency for this product falls back to 5 when none is stored.
                    // Buttons in frequencySelect are tagged with that value as an Integer, so the
                    // byte is cast to int before the lookup.
                    byte predefQuency = loadSQLliteValuesByte("TechParam_Frequency_" + this.sid, (byte) 5);

                    // Checks frequencySelect inside frame_tech_diagram, but the lookup uses the
                    // cached field. A stored value with no matching button gives null and ends
                    // this method through the catch.
                    if (frame_tech_diagram.findViewById(R.id.frequencySelect) != null) {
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

                    // Other window states keep the first sub chart visible. The lower area takes
                    // layout weight 2, and the text beside the frequency is cleared.
                    eventHandler.sendEmptyMessage(100006);
                    setMainChartFrequencyText("");
                    frame_tech_diagram.findViewById(R.id.pnl_chart_dn).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
                    frame_tech_diagram.findViewById(R.id.pnlTopInfoBar).setVisibility(View.VISIBLE);
                    this.pnl_time.setVisibility(View.VISIBLE);
                    this.chartSub[0].setVisibility(View.VISIBLE);
                    // The sub1 value panel is INVISIBLE rather than GONE, so it keeps its space
                    // while chartSub[0] is shown.
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub1).setVisibility(View.INVISIBLE);
                    this.chartSub[1].setVisibility(View.GONE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);
                    this.chartSub[2].setVisibility(View.GONE);
                    frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
                }
            } else {
                // Non-composite mode marks all three sub charts as shown before loadView rebuilds
                // the layout from the setup.
                this.showChartSub = new boolean[]{true, true, true};
                this.mSetupInfo.loadView();
                // The lower chart height follows the requested orientation. Any other requested
                // orientation, such as unspecified or sensor, leaves the height unchanged.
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

}
