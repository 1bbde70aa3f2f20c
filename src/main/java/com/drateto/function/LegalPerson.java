/*
 * Shows figures for one code on two top tabs: a left panel with four period tabs, a diagram, an
 * upper summary list and a lower item list, and a right panel with four period tabs, a diagram and
 * a lower list of two-line cells. sendTelegram publishes one query with queryTW as its callback,
 * and a good reply is parsed into the shared mADCorpObject. The reply feeds the panel under the
 * selected top tab. Tab switches, panel resets and text refreshes are posted as messages to one
 * Handler, so they run in queue order on that handler's thread. Selected tab indexes go to shared
 * preferences and the instance bundle, and panel heights are only computed after the first layout
 * pass, when the root view's height is known.
 */
package com.drateto.function;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.object.IObserver;
import com.drateto.network.ICallback;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.widget.AfterMarketLegalDiagram;
import com.drateto.widget.DratetoButton;
import android.os.Message;
import android.view.ViewGroup;
import com.drateto.function.util.Utility;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.drateto.variable.utility.UICalculator;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.SharePreferenceKey;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import com.drateto.function.object.AppInfo;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import android.widget.BaseAdapter;
import com.drateto.variable.object.ADCorpObjectItem;

/**
 * Besides being a fragment, it registers as an observer of window change and window touch events
 * when shown inside a composite page; updateChange is the entry point for those events, and
 * onDestroyView removes both registrations.
 */
public class LegalPerson extends BaseFragment implements IObserver {
	public static final int LEFT = 0, RIGHT = 1;

    /**
     * Reply handler for every query sent by sendTelegram. A reply counts as good only when
     * gatewayCode and peterCode are both 0. Any other reply only shows data.message as a toast and
     * keeps the previous mADCorpObject, so the panels keep showing the last good data.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(TelegramData data) {

            if (data.gatewayCode == 0 && data.peterCode == 0) {

                // The parsed object replaces the shared mADCorpObject, which the title and tab
                // text methods read later when the handler runs; the diagrams and adapters get
                // their own reference through setContentData below.
                mADCorpObject = ParserTelegram.parseADCorp(data.json);
                // Clearing isFirst is what lets refreshData resend the query. Before the first
                // good reply refreshData does nothing, and a failed or timed-out reply does not
                // clear it.
                isFirst = false;
                // Only the panel under the selected top tab is fed. With tabIndex 1 on a non-stock
                // item neither branch runs, so the object is stored but nothing is redrawn until
                // the user switches back to tab 0 and a new reply arrives.
                if (tabIndex == 0) {
                    // 開始準備畫圖
                    leftdiagram.setContentData(mADCorpObject, AfterMarketLegalDiagram.PERIOD[tabIndex]);

                    // The upper left list only needs the object; its row count comes from
                    // periodCount in the reply, not from the item list.
                    leftupAdapter.setContentData(mADCorpObject);

                    // setContentData also resets this adapter's period from the top tabIndex,
                    // which is 0 here. The lower left list is therefore cut to PERIOD[0] rows
                    // after each reply, whatever lefttabIndex holds, until a later left tab
                    // message or reset message sets the period again.
                    leftdownAdapter.setContentData(mADCorpObject);

                    // The text and list refresh is posted rather than run here, so it happens on
                    // the handler's thread after both adapters already hold the new object.
                    handler.sendEmptyMessage(UPDATE_LEFT_DATA);
                } else if (isStock) {
                    // 開始準備畫圖
                    rightdiagram.setContentData(mADCorpObject, AfterMarketLegalDiagram.PERIOD[tabIndex]);

                    // With tabIndex 1 this call also sets the adapter's period to PERIOD[1]
                    // through setContentData, replacing whatever the right period tab had chosen
                    // until the next right tab or reset message.
                    rightdownAdapter.setContentData(mADCorpObject);

                    handler.sendEmptyMessage(UPDATE_RIGHT_DATA);
                }
            } else {

                // The server's own message text is shown as it is; no field of this fragment
                // changes on a failed reply.
                ToastUtility.showMessage(context, data.message);
            }

        }

        @Override
        public void callbackTimeout() {
            // A timeout only shows a message. isFirst keeps its value, so a timeout before any
            // good reply leaves refreshData doing nothing.
            ToastUtility.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }

    };

	// layout 元件
	// top tab元件
	private DratetoButton left, right;

	private LinearLayout leftlayout, rightlayout;

	// 左右各分為上下兩個windows
	private ListView leftupListview, leftdownListview, rightupListview,
			rightdownListview;

	// 上面的banner，裡面有4個欄位的文字
	private LinearLayout lefttitle_layout, lefttitle_layout_data,
			LEFT_TAB_A, LEFT_TAB_B, LEFT_TAB_C, LEFT_TAB_D;
	/**
	 * The Up views hold the four left tab names; the Down views under them show the v2, v6, v12
	 * and v24 values of the latest reply, filled by updateLeftTabData.
	 */
	private TextView leftaUp, leftbUp, leftcUp, leftdUp, leftaDown, leftbDown,
			leftcDown, leftdDown;

	// 中間分隔
	private RelativeLayout leftdiagramLayout, rightdiagramLayout;

	private LinearLayout righttitle_layout, righttitle_layout_data,
			RIGHT_TAB_A, RIGHT_TAB_B, RIGHT_TAB_C, RIGHT_TAB_D;
	/**
	 * Labels of the four right period tabs, set from righttitlteNames in createHold.
	 */
	private TextView rightaUp, rightbUp, rightcUp, rightdUp, rightaDown,
			rightbDown, rightcDown, rightdDown;

	// 矩陣圖
	private AfterMarketLegalDiagram leftdiagram,
			rightdiagram;

	// 下面的windows
	private LeftItemDownAdapter leftdownAdapter;
	private RightItemDownAdapter rightdownAdapter;
	/**
	 * The left panel has an upper list of per-period summaries and a lower list of items; the
	 * right panel uses only a lower list, and its upper list view is hidden in createHold.
	 */
	private LeftItemUpAdapter leftupAdapter;

	// 四個tab相關
	private int tabIndex, lefttabIndex = 0, righttabIndex = 0;
	/**
	 * Root view inflated in onCreateView. Every findViewById in this class searches it, so no view
	 * lookup or panel build may run before onCreateView has set it.
	 */
	private View layout_2;
	/**
	 * Switch between diagram mode and list mode; it is shown only for stock items, and
	 * resetLeftLayout hides it when the panels are closed.
	 */
	private ImageView icon;

    private final boolean DEBUG = false;
    private final String TAG = "LegalPerson";

	/**
	 * isStock decides whether the right panel can be shown at all; isFirst stays true until the
	 * first good reply arrives.
	 */
	private boolean isStock, isFirst;

	/**
	 * Code sent in each query; setSTKItem sets it, and it starts as an empty string in onCreate.
	 */
	private String idCode;

	// 四個欄位的文字
	private String[] titlteNames, titleCodes, lefttitlteNames,
			lefttitleCodes, righttitlteNames, righttitleCodes,
			leftperiodNames, rightperiodNames, leftbottomTitle,
			rightbottomTitle;

	// 左右 上下windows總共的高度
	private int itemHeight, itemLeftHeight, itemRightHeight,
			leftdownWindowHeight, rightdownWindowHeight, upWindowHeight;

	/**
	 * Height given to the left title row by the reset message: two thirds of itemLeftHeight when
	 * open, 0 when closed.
	 */
	private int leftbottomTitleHeight;

	/**
	 * Number of left legend cells; createInOut sets it from leftbottomTitle, and
	 * updateLeftTitleData creates or updates exactly this many data cells.
	 */
	private int leftbottomTitleNum;
	
	/**
	 * Height given to the right title row by the reset message: a full itemRightHeight when open,
	 * 0 when closed.
	 */
	private int rightbottomTitleHeight;

	/**
	 * Number of right legend cells; createHold sets it from rightbottomTitle, and
	 * updateRightTitleData loops over this many data cells.
	 */
	private int rightbottomTitleNum;

	// 上面的banner的文字大小
	private int topTabTextSize, lefttopTabTextSize, righttopTabTextSize;

	// 全畫面相關
	private boolean isListIcon;

    /**
     * Whether this fragment is in its enlarged window state. It is passed as isOpen to both reset
     * methods and, in the reset handlers, chooses between the saved period tab and PERIOD[0].
     */
    private boolean isFullScreen = false;

	/**
	 * leftlastHeight and rightlastHeight are what remains of each panel below its tab and title
	 * rows; itemWidth is one column of a five-column row; the period tab heights are 0 while the
	 * panels are closed.
	 */
	private int leftlastHeight, rightlastHeight, itemWidth,
			periodLeftTabLayoutHeight, periodRightTabLayoutHeight;

	/**
	 * Window state, taken from the STATUS argument at view creation and from AFTER_STATUS on
	 * window change updates.
	 */
	private int mWindowState;

	/**
	 * Latest parsed reply, read by the title and tab text methods on the handler's thread; it
	 * stays null until the first good reply and is never set back to null.
	 */
	private ADCorpObject mADCorpObject;

	// 手勢偵測
	private GestureDetector gestureDetector;

    // 上方選單元件高度
    private final int DEFAULT_TOP_TAB_HEIGHT = 30;
    private final int DEFAULT_TOP_TAB_TEXT_SIZE = 14;

    // ITEM 文字大小
    private final int DEFAULT_ITEM_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_HEIGHT = 30;

    // 項目
    private final int A = 0;
    private final int B = 1;
    private final int C = 2;
    private final int D = 3;

    // 上方選單元件高度
    private final int DEFAULT_LEFT_TOP_TAB_HEIGHT = 40;
    private final int DEFAULT_LEFT_TOP_TAB_TEXT_SIZE = 14;

    // ITEM 文字大小
    private final int DEFAULT_LEFT_ITEM_TEXT_SIZE = 14;

    // ITEM 高
    private final int DEFAULT_LEFT_ITEM_HEIGHT = 40;


    private final int DIVIDE_LEFT_LINE_COLOR = -15262432;

    // 上方選單元件高度
    private final int DEFAULT_RIGHT_TOP_TAB_HEIGHT = 40;
    private final int DEFAULT_RIGHT_TOP_TAB_TEXT_SIZE = 14;

    // ITEM 文字大小
    private final int DEFAULT_RIGHT_ITEM_TEXT_SIZE = 14;

    // ITEM 高
    private final int DEFAULT_RIGHT_ITEM_HEIGHT = 40;

    private final int DEVIDE_RIGHT_LINE_COLOR = -15262432;

    // HANDLER MESSAGE ID
    private final int HANDLER_CHANGE_TAB = 1;
    private final int HANDLER_LAYOUT_CHANGE = 2;

    /**
     * A left period tab switch goes through id 3, which sets the period and then posts id 4 to
     * refresh the left texts and lists.
     */
    private final int HANDLER_LEFT_CHANGE_TAB = 3;
    private final int UPDATE_LEFT_DATA = 4;

    /**
     * The right side mirrors the left: id 5 sets the period and posts id 6 to refresh the right
     * title data and lower list.
     */
    private final int HANDLER_RIGHT_CHANGE_TAB = 5;
    private final int UPDATE_RIGHT_DATA = 6;
	
	/**
	 * Both reset ids carry isListIcon in msg.obj; the handler reads a null obj as true, which is
	 * diagram mode.
	 */
	private final int HANDLER_LEFT_RESET_LAYOUT = 7 ;
    private final int HANDLER_RIGHT_RESET_LAYOUT = 8 ;

    /**
     * Single dispatcher for all view work. It is built with the Handler constructor that takes no
     * Looper during field initialization, so it runs on the Looper of the thread that constructs
     * the fragment. Every known id returns true after its work; an unknown id falls through to
     * false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CHANGE_TAB: {
                    // The selected top button gets the pressed background with Z06 text, and the
                    // other one the plain background with A04 text.
                    if (tabIndex == 0) {
                        left.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        left.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        right.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        right.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        // The panels are only swapped for stock items; for other items the main
                        // panel visibility is left as the layout file set it.
                        if (isStock) {
                            layout_2.findViewById(R.id.right_tab_main_layout).setVisibility(View.GONE);
                            layout_2.findViewById(R.id.left_tab_main_layout).setVisibility(View.VISIBLE);
                        }
                    } else {

                        left.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        left.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        right.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        right.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        if (isStock) {
                            layout_2.findViewById(R.id.right_tab_main_layout).setVisibility(View.VISIBLE);
                            layout_2.findViewById(R.id.left_tab_main_layout).setVisibility(View.GONE);

                        }
                    }

                    // msg.obj is the isNeedSend flag from changeTab. Boolean.TRUE.equals also
                    // treats a null obj as false, so the initial changeTab(tabIndex, false) from
                    // onCreateView restyles the buttons without sending a query.
                    if (Boolean.TRUE.equals(msg.obj)) {
                        sendTelegram(idCode);
                    }

                    return true;
                }

                case HANDLER_LAYOUT_CHANGE: {
                    // The keys "PAGE " and "TOUCH " and the value "TOUCH_DOWN " include trailing
                    // spaces and must match the senders exactly. The root view is only hidden or
                    // shown when this fragment's page is not the composite's current page; on the
                    // current page a touch changes nothing.
                    if (arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments)) {
                        String touch = msg.getData().getString("TOUCH ");
                        // A touch-down hides the whole root view; any other touch value shows it
                        // again.
                        if (touch.equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }


                case HANDLER_LEFT_CHANGE_TAB: {
                    // Exactly one of the four left tabs gets the pressed background and Z06 text,
                    // all others the plain background and A04; any index above 2 is treated as the
                    // fourth tab.
                    if (lefttabIndex == 0) {

                        LEFT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        leftaUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        LEFT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftbUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftcUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftdUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (lefttabIndex == 1) {

                        LEFT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftaUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        leftbUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        LEFT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftcUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftdUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (lefttabIndex == 2) {

                        LEFT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftaUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftbUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        leftcUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        LEFT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftdUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {

                        LEFT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftaUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftbUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        leftcUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        LEFT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        leftdUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }

                    // The lower list and the diagram both take PERIOD at the tab's own index, with
                    // any index above 2 mapped to PERIOD[3], so the two always show the same span
                    // after a tab switch.
                    if (lefttabIndex == 0) {
                        leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                        leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                    } else if (lefttabIndex == 1) {
                        leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                        leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                    } else if (lefttabIndex == 2) {
                        leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                        leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                    } else {
                        leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                        leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                    }
                    // The refresh is queued behind this message, so the new period is already set
                    // when the adapters are notified.
                    handler.sendEmptyMessage(UPDATE_LEFT_DATA);

                    return true;
                }

                case UPDATE_LEFT_DATA: {

                    // The title data row is filled before the tab values, and both adapters are
                    // notified last; the two text methods read mADCorpObject directly rather than
                    // the adapters' copies.
                    updateLeftTitleData();
                    updateLeftTabData();
                    // Notifying makes each ListView call getCount again, which is the moment a
                    // changed period takes effect on the number of rows.
                    leftupAdapter.notifyDataSetChanged();
                    leftdownAdapter.notifyDataSetChanged();
                    return true;
                }

                case HANDLER_RIGHT_CHANGE_TAB: {
                    // Same highlight rule as the left tabs: one pressed tab, and any index above 2
                    // treated as the fourth.
                    if (righttabIndex == 0) {

                        RIGHT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        rightaUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        RIGHT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightbUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightcUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightdUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (righttabIndex == 1) {

                        RIGHT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightaUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        rightbUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        RIGHT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightcUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightdUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (righttabIndex == 2) {

                        RIGHT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightaUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightbUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        rightcUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        RIGHT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightdUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {

                        RIGHT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightaUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightbUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        rightcUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        RIGHT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        rightdUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }

                    // The right diagram and lower list take PERIOD at the tab's index, with any
                    // index above 2 mapped to PERIOD[3].
                    if (righttabIndex == 0) {
                        {
                            rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                        }
                    } else if (righttabIndex == 1) {
                        rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                        rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                    } else if (righttabIndex == 2) {
                        rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                        rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                    } else {
                        rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                        rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                    }
                    // Queued behind this message for the same reason as on the left: the period
                    // must be in place before the list is notified.
                    handler.sendEmptyMessage(UPDATE_RIGHT_DATA);

                    return true;
                }

                case UPDATE_RIGHT_DATA: {

                    // The right side only refreshes its title data and lower list; it has no upper
                    // list and no per-tab value line.
                    updateRightTitleData();
                    rightdownAdapter.notifyDataSetChanged();
                    return true;
                }


                case HANDLER_LEFT_RESET_LAYOUT: {
                    // This local flag is the isListIcon value carried in msg.obj and hides the
                    // field of the same name; the fragment's own isFullScreen field is read below
                    // as LegalPerson.this.isFullScreen.
                    boolean isFullScreen = msg.obj == null ? true : (boolean) msg.obj;
                    // Diagram mode: the upper list is hidden, and the period tab row, diagram,
                    // title row and lower list are sized from the heights resetLeftLayout just
                    // computed, then shown.
                    if (isFullScreen) {

                        leftupListview.setVisibility(View.GONE);

                        View layout = layout_2.findViewById(R.id.left_tab_layout);
                        ViewGroup.LayoutParams fsLP = layout.getLayoutParams();
                        fsLP.height = periodLeftTabLayoutHeight;
                        // requestLayout makes the new height take effect on the next layout pass;
                        // postInvalidate queues a redraw. Changing the LayoutParams field alone
                        // would not resize the view.
                        layout.requestLayout();
                        layout.postInvalidate();

                        fsLP = leftdiagramLayout.getLayoutParams();
                        // upWindowHeight is shared with the right side. When both reset methods
                        // are called back to back on the handler's thread, this message is handled
                        // after resetRightLayout has run, so it reads the value that method wrote:
                        // half of the right panel's remaining height when open, the whole window
                        // when closed.
                        fsLP.height = upWindowHeight;
                        leftdiagramLayout.requestLayout();
                        leftdiagramLayout.postInvalidate();
                        fsLP = lefttitle_layout.getLayoutParams();
                        fsLP.height = leftbottomTitleHeight;
                        lefttitle_layout.requestLayout();
                        lefttitle_layout.postInvalidate();
                        fsLP = leftdownListview.getLayoutParams();
                        fsLP.height = leftdownWindowHeight;
                        leftdownListview.requestLayout();
                        leftdownListview.postInvalidate();
                        // In the enlarged state the lower list and diagram follow the saved left
                        // tab; in the normal state both fall back to PERIOD[0].
                        if (LegalPerson.this.isFullScreen) {
                            if (lefttabIndex == 0) {
                                leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                                leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            } else if (lefttabIndex == 1) {
                                leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                                leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                            } else if (lefttabIndex == 2) {
                                leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                                leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                            } else {
                                leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                                leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                            }
                        } else {
                            leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            leftdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                        }
                        // The refresh is queued, so it runs after the views below are made visible
                        // and redraws their texts with the period just set.
                        handler.sendEmptyMessage(UPDATE_LEFT_DATA);
                        // Views are shown only after their heights are set, so they do not appear
                        // at their old sizes; resetLeftLayout hid them before posting this
                        // message.
                        layout.setVisibility(View.VISIBLE);
                        leftdiagramLayout.setVisibility(View.VISIBLE);
                        lefttitle_layout.setVisibility(View.VISIBLE);
                        lefttitle_layout_data.setVisibility(View.VISIBLE);
                        leftdownListview.setVisibility(View.VISIBLE);

                    } else {
                        // List mode: the period tab row, diagram and title data row are hidden,
                        // the title row keeps leftbottomTitleHeight, and both lists size to their
                        // content.
                        layout_2.findViewById(R.id.left_tab_layout).setVisibility(View.GONE);
                        leftdiagramLayout.setVisibility(View.GONE);
                        lefttitle_layout_data.setVisibility(View.GONE);

                        ViewGroup.LayoutParams fsLP = lefttitle_layout.getLayoutParams();
                        fsLP.height = leftbottomTitleHeight;
                        lefttitle_layout.requestLayout();
                        lefttitle_layout.postInvalidate();
                        fsLP = leftupListview.getLayoutParams();
                        fsLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        leftupListview.requestLayout();
                        leftupListview.postInvalidate();
                        fsLP = leftdownListview.getLayoutParams();
                        fsLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        leftdownListview.requestLayout();
                        leftdownListview.postInvalidate();
                        // Only the lower list's period changes here; the diagram keeps the period
                        // it had, and the lower list shows up to PERIOD[3] rows.
                        leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                        handler.sendEmptyMessage(UPDATE_LEFT_DATA);
                        lefttitle_layout.setVisibility(View.VISIBLE);
                        leftupListview.setVisibility(View.VISIBLE);
                        leftdownListview.setVisibility(View.VISIBLE);
                    }

                    return true;
                }

                case HANDLER_RIGHT_RESET_LAYOUT: {
                    // Same rule as on the left: the local flag is isListIcon from msg.obj, and a
                    // null obj means diagram mode.
                    boolean isFullScreen = msg.obj == null ? true : (boolean) msg.obj;
                    if (isFullScreen) {

                        // Same sizing as the left side, but the right panel has no upper list or
                        // title data row to toggle here.
                        View layout = layout_2.findViewById(R.id.right_tab_layout);
                        ViewGroup.LayoutParams fsLP = layout.getLayoutParams();
                        fsLP.height = periodRightTabLayoutHeight;
                        layout.requestLayout();
                        layout.postInvalidate();

                        fsLP = rightdiagramLayout.getLayoutParams();
                        fsLP.height = upWindowHeight;
                        rightdiagramLayout.requestLayout();
                        rightdiagramLayout.postInvalidate();
                        fsLP = righttitle_layout.getLayoutParams();
                        fsLP.height = rightbottomTitleHeight;
                        righttitle_layout.requestLayout();
                        righttitle_layout.postInvalidate();
                        fsLP = rightdownListview.getLayoutParams();
                        fsLP.height = rightdownWindowHeight;
                        rightdownListview.requestLayout();
                        rightdownListview.postInvalidate();
                        // In the enlarged state the saved right tab picks the period; in the
                        // normal state the diagram and lower list fall back to PERIOD[0].
                        if (LegalPerson.this.isFullScreen) {
                            if (righttabIndex == 0) {
                                rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                                rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            } else if (righttabIndex == 1) {
                                rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                                rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                            } else if (righttabIndex == 2) {
                                rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                                rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                            } else {
                                rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                                rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                            }
                        } else {
                            rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            rightdiagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                        }
                        handler.sendEmptyMessage(UPDATE_RIGHT_DATA);
                        layout.setVisibility(View.VISIBLE);
                        rightdiagramLayout.setVisibility(View.VISIBLE);
                        righttitle_layout.setVisibility(View.VISIBLE);
                        rightdownListview.setVisibility(View.VISIBLE);

                    } else {
                        // List mode on the right hides the period tab row and diagram, keeps the
                        // title row height and lets the lower list wrap its content, capped at
                        // PERIOD[3] rows.
                        layout_2.findViewById(R.id.right_tab_layout).setVisibility(View.GONE);
                        rightdiagramLayout.setVisibility(View.GONE);

                        ViewGroup.LayoutParams fsLP = righttitle_layout.getLayoutParams();
                        fsLP.height = rightbottomTitleHeight;
                        righttitle_layout.requestLayout();
                        righttitle_layout.postInvalidate();
                        fsLP = rightdownListview.getLayoutParams();
                        fsLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        rightdownListview.requestLayout();
                        rightdownListview.postInvalidate();
                        rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                        handler.sendEmptyMessage(UPDATE_RIGHT_DATA);
                        righttitle_layout.setVisibility(View.VISIBLE);
                        rightdownListview.setVisibility(View.VISIBLE);
                    }

                    return true;
                }
            }


            // Returning false lets the Handler pass unknown ids on to its own handleMessage, which
            // does nothing by default.
            return false;
        }
    });

    /**
     * Builds the right panel: four period tabs whose view ids 0 to 3 double as tab indexes, the
     * diagram, the legend row built from rightbottomTitle, and the lower list with its adapter. It
     * needs layout_2, righttitlteNames, rightbottomTitle, itemWidth and itemRightHeight set first.
     * Most parts start INVISIBLE or GONE until a reset message sizes and shows them, and the
     * method ends by posting the saved right tab.
     */
    private void createHold(LayoutInflater inflater, ViewGroup container) {

        layout_2.findViewById(R.id.right_tab_main_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // The tab row is 40 ratio units high, the same value resetRightLayout stores in
        // periodRightTabLayoutHeight when the panel is open.
        layout_2.findViewById(R.id.right_tab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 40);

        layout_2.findViewById(R.id.right_tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        RIGHT_TAB_A = (LinearLayout) layout_2.findViewById(R.id.right_tab_twenty_layout);
        // setId replaces the layout id with the tab index, so the click handler can compare
        // v.getId() with righttabIndex and ignore a tap on the tab already selected. The view
        // cannot be found again by its layout id after this.
        RIGHT_TAB_A.setId(0);
        RIGHT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        RIGHT_TAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (righttabIndex != v.getId()) {
                    rightchangeTab(0);
                }
            }
        });
        rightaUp = (TextView) layout_2.findViewById(R.id.right_tab_twenty_up);

        // Each tab label is fitted into a quarter of the screen width, one of four tabs across the
        // row.
        UICalculator.setAutoText(rightaUp, righttitlteNames[0], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        RIGHT_TAB_B = (LinearLayout) layout_2.findViewById(R.id.right_tab_sixty_layout);
        RIGHT_TAB_B.setId(1);
        RIGHT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        RIGHT_TAB_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (righttabIndex != v.getId()) {
                    rightchangeTab(1);
                }
            }
        });
        rightbUp = (TextView) layout_2.findViewById(R.id.right_tab_sixty_up);

        UICalculator.setAutoText(rightbUp, righttitlteNames[1], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        RIGHT_TAB_C = (LinearLayout) layout_2.findViewById(R.id.right_tab_one_twenty_layout);
        RIGHT_TAB_C.setId(2);
        RIGHT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        RIGHT_TAB_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (righttabIndex != v.getId()) {
                    rightchangeTab(2);
                }
            }
        });
        rightcUp = (TextView) layout_2.findViewById(R.id.right_tab_one_twenty_up);

        UICalculator.setAutoText(rightcUp, righttitlteNames[2], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        RIGHT_TAB_D = (LinearLayout) layout_2.findViewById(R.id.right_tab_two_fourty_layout);
        RIGHT_TAB_D.setId(3);
        RIGHT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        RIGHT_TAB_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (righttabIndex != v.getId()) {
                    rightchangeTab(3);
                }
            }
        });
        rightdUp = (TextView) layout_2.findViewById(R.id.right_tab_two_fourty_up);

        UICalculator.setAutoText(rightdUp, righttitlteNames[3], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        rightdiagramLayout = (RelativeLayout) layout_2.findViewById(R.id.right_diagram_layout);
        rightdiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        // INVISIBLE keeps the diagram's space in the layout until a reset message sizes it and
        // makes it visible.
        rightdiagramLayout.setVisibility(View.INVISIBLE);

        rightdiagram = (AfterMarketLegalDiagram) layout_2.findViewById(R.id.right_diagram);
        // The right diagram is told not to show volume, gets tab index 1, and starts with no data
        // at the period of the current top tab.
        rightdiagram.setHasVol(false);
        rightdiagram.setLeftText(properties.getProperty("LEGAL_PERSON_LEFT_STOCK_TITLE"), properties.getProperty("LEGAL_PERSON_LEFT_W"));
        rightdiagram.setRightText(properties.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"), "");
        rightdiagram.setPeriodArray(AfterMarketLegalDiagram.PERIOD);
        rightdiagram.setTabIndex(1);
        rightdiagram.setContentData(null, AfterMarketLegalDiagram.PERIOD[tabIndex]);

        righttitle_layout = (LinearLayout) layout_2.findViewById(R.id.right_title_layout);
        righttitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        // The right legend row is one full item height, while the left legend row in createInOut
        // starts at half an item height.
        righttitle_layout.getLayoutParams().height = itemRightHeight;
        righttitle_layout.setVisibility(View.INVISIBLE);

        // Five ratio units, used as the top and bottom margin of each legend cell and as the right
        // padding of the cells that carry a marker.
        final int margin = (int) UICalculator.getRatioWidth(context, 5);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, margin, 0, margin);
        // Recorded so updateRightTitleData creates and updates one data cell per legend cell.
        rightbottomTitleNum = rightbottomTitle.length;
        for (int i = 0; i < rightbottomTitleNum; i++) {
            // Cells 1 to 4 carry a marker: circles in A00, a fixed color and A01, then a dash in
            // A08 for cell 4. Cell 0 and any cell past 4 get an invisible dash and centered text.
            if (i == 1) {
                View layout = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                layout.getLayoutParams().width = itemWidth;
                TextView iconText = (TextView) layout.findViewById(R.id.icon);
                iconText.setTextColor(SkinUtility.getColor(SkinKey.A00));
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                iconText.setText(getString(R.string.Circle));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                UICalculator.setAutoText(text, rightbottomTitle[i], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                righttitle_layout.addView(layout, lp);
            } else if (i == 2) {
                View layout = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                layout.getLayoutParams().width = itemWidth;
                layout.setPadding(0, 0, margin, 0);
                TextView iconText = (TextView) layout.findViewById(R.id.icon);
                iconText.setTextColor(0xFFB6441B);
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                iconText.setText(getString(R.string.Circle));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                UICalculator.setAutoText(text, rightbottomTitle[i], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                righttitle_layout.addView(layout, lp);
            } else if (i == 3) {
                View layout = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                layout.getLayoutParams().width = itemWidth;
                layout.setPadding(0, 0, margin, 0);
                TextView iconText = (TextView) layout.findViewById(R.id.icon);
                iconText.setTextColor(SkinUtility.getColor(SkinKey.A01));
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                iconText.setText(getString(R.string.Circle));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                UICalculator.setAutoText(text, rightbottomTitle[i], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                righttitle_layout.addView(layout, lp);
            } else if (i == 4) {
                View layout = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                layout.getLayoutParams().width = itemWidth;
                layout.setPadding(0, 0, margin, 0);
                TextView iconText = (TextView) layout.findViewById(R.id.icon);
                iconText.setTextColor(SkinUtility.getColor(SkinKey.A08));
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                iconText.setText(getString(R.string.Dash));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // A line break and three ideographic spaces (U+3000) are appended to this label,
                // so its text runs over two lines.
                UICalculator.setAutoText(text, rightbottomTitle[i] + "\n\u3000\u3000\u3000", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                righttitle_layout.addView(layout, lp);
            } else {
                View layout = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                layout.getLayoutParams().width = itemWidth;
                TextView iv = (TextView) layout.findViewById(R.id.icon);
                // INVISIBLE rather than GONE keeps the marker's space in the cell while nothing is
                // drawn in it.
                iv.setVisibility(View.INVISIBLE);
                iv.setTextColor(SkinUtility.getColor(SkinKey.A08));
                iv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                iv.setGravity(Gravity.CENTER);
                iv.setText(getString(R.string.Dash));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, rightbottomTitle[i] + "\n\u3000\u3000\u3000", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                righttitle_layout.addView(layout, lp);
            }
        }

        // The right panel uses no upper list, title data row or divider, so they are hidden here
        // and nothing in this class shows them again; updateRightTitleData still fills the data
        // row.
        rightupListview = (ListView) layout_2.findViewById(R.id.right_listview_up);
        rightupListview.setVisibility(View.GONE);
        righttitle_layout_data = (LinearLayout) layout_2.findViewById(R.id.right_title_layout_data);
        righttitle_layout_data.setVisibility(View.GONE);

        layout_2.findViewById(R.id.right_divide_line).setVisibility(View.GONE);
        rightdownListview = (ListView) layout_2.findViewById(R.id.right_listview_down);
        // The lower list keeps its space but stays hidden until a reset message gives it a height
        // and shows it.
        rightdownListview.setVisibility(View.INVISIBLE);

        rightdownAdapter = new RightItemDownAdapter();
        // The adapter starts empty: with a null object getCount returns 0, so the list draws no
        // rows before the first reply.
        rightdownAdapter.setContentData(null);
        rightdownAdapter.setItemWidthHeight(itemWidth, itemRightHeight);
        rightdownListview.setAdapter(rightdownAdapter);
        // Posts the saved right tab so its highlight and the diagram and list period are applied
        // once all views exist; this also writes the index back to shared preferences.
        rightchangeTab(righttabIndex);
    }

    /**
     * Tap entry point for the top buttons; it always asks the handler to send a new query after
     * restyling, unlike the initial call from onCreateView.
     */
    private void changeTab(int tab) {
        changeTab(tab, true);
    }

    /**
     * Builds the left panel the same way createHold builds the right one, adding a value line
     * under each period tab, the upper summary list and the title data row. It needs
     * lefttitlteNames, leftbottomTitle, itemWidth and itemLeftHeight set first and ends by posting
     * the saved left tab.
     */
    private void createInOut(LayoutInflater inflater, final ViewGroup container) {
        layout_2.findViewById(R.id.left_tab_main_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        layout_2.findViewById(R.id.left_tab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 40);
        layout_2.findViewById(R.id.left_tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        LEFT_TAB_A = (LinearLayout) layout_2.findViewById(R.id.left_tab_twenty_layout);
        // As on the right, the view id becomes the tab index so a tap on the selected tab is
        // ignored; the layout id can no longer find this view.
        LEFT_TAB_A.setId(0);
        LEFT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        LEFT_TAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lefttabIndex != v.getId()) {
                    leftchangeTab(0);
                }
            }
        });
        leftaUp = (TextView) layout_2.findViewById(R.id.left_tab_twenty_up);
        UICalculator.setAutoText(leftaUp, lefttitlteNames[0], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        // The lower line under each tab starts as "-" and is replaced by updateLeftTabData once a
        // reply has arrived.
        leftaDown = (TextView) layout_2.findViewById(R.id.left_tab_twenty_down);
        leftaDown.setVisibility(View.VISIBLE);
        UICalculator.setAutoText(leftaDown, "-", (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        LEFT_TAB_B = (LinearLayout) layout_2.findViewById(R.id.left_tab_sixty_layout);
        LEFT_TAB_B.setId(1);
        LEFT_TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        LEFT_TAB_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lefttabIndex != v.getId()) {
                    leftchangeTab(1);
                }
            }
        });
        leftbUp = (TextView) layout_2.findViewById(R.id.left_tab_sixty_up);
        UICalculator.setAutoText(leftbUp, lefttitlteNames[1], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        leftbDown = (TextView) layout_2.findViewById(R.id.left_tab_sixty_down);
        leftbDown.setVisibility(View.VISIBLE);
        UICalculator.setAutoText(leftbDown, "-", (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        LEFT_TAB_C = (LinearLayout) layout_2.findViewById(R.id.left_tab_one_twenty_layout);
        LEFT_TAB_C.setId(2);
        LEFT_TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        LEFT_TAB_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lefttabIndex != v.getId()) {
                    leftchangeTab(2);
                }
            }
        });
        leftcUp = (TextView) layout_2.findViewById(R.id.left_tab_one_twenty_up);
        UICalculator.setAutoText(leftcUp, lefttitlteNames[2], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        leftcDown = (TextView) layout_2.findViewById(R.id.left_tab_one_twenty_down);
        leftcDown.setVisibility(View.VISIBLE);
        UICalculator.setAutoText(leftcDown, "-", (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        LEFT_TAB_D = (LinearLayout) layout_2.findViewById(R.id.left_tab_two_fourty_layout);
        LEFT_TAB_D.setId(3);
        LEFT_TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        LEFT_TAB_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lefttabIndex != v.getId()) {
                    leftchangeTab(3);
                }
            }
        });
        leftdUp = (TextView) layout_2.findViewById(R.id.left_tab_two_fourty_up);
        UICalculator.setAutoText(leftdUp, lefttitlteNames[3], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        leftdDown = (TextView) layout_2.findViewById(R.id.left_tab_two_fourty_down);
        leftdDown.setVisibility(View.VISIBLE);
        UICalculator.setAutoText(leftdDown, "-", (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        // 折線圖
        leftdiagramLayout = (RelativeLayout) layout_2.findViewById(R.id.left_diagram_layout);
        leftdiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        leftdiagramLayout.setVisibility(View.INVISIBLE);
        leftdiagram = (AfterMarketLegalDiagram) layout_2.findViewById(R.id.left_diagram);
        // setHasVol is not called on the left diagram, unlike the right one; it gets tab index 0
        // and its own left-axis titles.
        leftdiagram.setLeftText(properties.getProperty("LEGAL_PERSON_LEFT_TOTAL_TITLE"), properties.getProperty("AFTERMARKET_NO_TITLE"));
        leftdiagram.setRightText(properties.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"), "");
        leftdiagram.setPeriodArray(AfterMarketLegalDiagram.PERIOD);
        leftdiagram.setTabIndex(0);
        // 初始化資料
        leftdiagram.setContentData(null, AfterMarketLegalDiagram.PERIOD[tabIndex]);
        lefttitle_layout = (LinearLayout) layout_2.findViewById(R.id.left_title_layout);
        lefttitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        // Half an item height at build time; resetLeftLayout later stores two thirds of an item
        // height for the reset message to apply when the panel is open.
        lefttitle_layout.getLayoutParams().height = itemLeftHeight / 2;
        lefttitle_layout.setVisibility(View.INVISIBLE);
        // 標題
        final int MARGIN = (int) UICalculator.getRatioWidth(context, 5);
        // Left legend cells fill the row height, unlike the right legend cells, which wrap their
        // content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, MARGIN, 0, MARGIN);
        // leftbottomTitleNum must be set here, before the first reply, because updateLeftTitleData
        // loops over it to create its cells.
        leftbottomTitleNum = leftbottomTitle.length;
        for (int i = 0; i < leftbottomTitleNum; i++) {
            // Cells 1 to 4 get a marker: circles in A00, A01 and a fixed color, then a square in
            // another fixed color for cell 4. Other cells are plain centered TextViews without a
            // marker.
            if (i == 1) {
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                // icon
                TextView icon = (TextView) item.findViewById(R.id.icon);
                icon.setTextColor(SkinUtility.getColor(SkinKey.A00));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(R.string.Circle));
                // text
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, leftbottomTitle[i], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                lefttitle_layout.addView(item, layoutParams);
            } else if (i == 2) {
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, MARGIN, 0);
                // icon
                TextView icon = (TextView) item.findViewById(R.id.icon);
                icon.setTextColor(SkinUtility.getColor(SkinKey.A01));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(R.string.Circle));
                // text
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                // The label width is the item width minus 14 ratio units for the marker and 5 for
                // the right padding. Example: with itemWidth 216 and those units at 21 and 7.5 px,
                // the label gets 216 - 21 - 7.5 = 187.5, cut to 187 by the cast.
                UICalculator.setAutoText(text, leftbottomTitle[i], (int) (itemWidth - UICalculator.getRatioWidth(context, 14) - UICalculator.getRatioWidth(context, 5)), UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                lefttitle_layout.addView(item, layoutParams);
            } else if (i == 3) {
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, MARGIN, 0);
                // icon
                TextView icon = (TextView) item.findViewById(R.id.icon);
                icon.setTextColor(0xffa43e19);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(R.string.Circle));
                // text
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, leftbottomTitle[i], (int) (itemWidth - UICalculator.getRatioWidth(context, 14) - UICalculator.getRatioWidth(context, 5)), UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                lefttitle_layout.addView(item, layoutParams);
            } else if (i == 4) {
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, MARGIN, 0);
                // icon
                TextView icon = (TextView) item.findViewById(R.id.icon);
                icon.setTextColor(0xff009893);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(R.string.Square));
                // text
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, leftbottomTitle[i], (int) (itemWidth - UICalculator.getRatioWidth(context, 14) - UICalculator.getRatioWidth(context, 5)), UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                lefttitle_layout.addView(item, layoutParams);
            } else {
                // Unmarked cells are built in code rather than inflated, so they have no icon view
                // at all.
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, leftbottomTitle[i], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                lefttitle_layout.addView(text, layoutParams);
            }
        }
        // UI
        leftupListview = (ListView) layout_2.findViewById(R.id.left_listview_up);
        // The upper list starts INVISIBLE; the reset message hides it in diagram mode and shows it
        // in list mode.
        leftupListview.setVisibility(View.INVISIBLE);
        leftupAdapter = new LeftItemUpAdapter();
        leftupAdapter.setContentData(null);
        leftupAdapter.setItemWidthHeight(itemWidth, itemLeftHeight);
        leftupListview.setAdapter(leftupAdapter);
        lefttitle_layout_data = (LinearLayout) layout_2.findViewById(R.id.left_title_layout_data);
        // The title data row is one item height; updateLeftTitleData fills it with one TextView
        // per legend cell on its first call with data.
        lefttitle_layout_data.getLayoutParams().height = itemLeftHeight;
        lefttitle_layout_data.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        layout_2.findViewById(R.id.left_divide_line).setBackgroundColor(0xff171d20);
        leftdownListview = (ListView) layout_2.findViewById(R.id.left_listview_down);
        leftdownListview.setVisibility(View.INVISIBLE);
        leftdownAdapter = new LeftItemDownAdapter();
        leftdownAdapter.setContentData(null);
        // Both left adapters get the same cell size, one fifth of the screen wide and
        // itemLeftHeight high.
        leftdownAdapter.setItemWidthHeight(itemWidth, itemLeftHeight);
        leftdownListview.setAdapter(leftdownAdapter);
        // Posts the saved left tab so its highlight, the diagram period and the list period are
        // applied, and writes the index back to shared preferences.
        leftchangeTab(lefttabIndex);
    }

    /**
     * Stores the new left period tab in the field and in shared preferences, then lets the handler
     * restyle the tabs and set the period. The field is set before the message is posted, so the
     * handler reads the new index.
     */
    private void leftchangeTab(int index) {
        // A new manager is created and loaded on each call before the index is written.
        SharePreferenceManager spm = new SharePreferenceManager(context);
        spm.loadPreference();
        lefttabIndex = index;
        spm.putInt(SharePreferenceKey.LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD, index);
        Message m = Message.obtain();
        m.what = HANDLER_LEFT_CHANGE_TAB;
        handler.sendMessage(m);
    }

    /**
     * Computes the left panel heights from the root view's current height and posts
     * HANDLER_LEFT_RESET_LAYOUT to apply them. Everything is hidden first, so nothing is drawn at
     * the old size until the handler shows the parts for the chosen mode. It needs a laid-out
     * root: before the first layout pass getHeight is 0 and the window height comes out negative.
     */
    private void resetLeftLayout(boolean isOpen) {
        layout_2.findViewById(R.id.left_tab_layout).setVisibility(View.GONE);
        leftdiagramLayout.setVisibility(View.GONE);
        lefttitle_layout.setVisibility(View.GONE);
        leftupListview.setVisibility(View.GONE);
        leftdownListview.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
        // A fixed 24 ratio units are taken off the root height before it is split between the
        // parts of the panel.
        final int windowHeight = layout_2.getHeight() - (int) UICalculator.getRatioWidth(context, 24);
        // Example with a 1000 px root, 24 units at 36 px, 40 units at 60 px and itemLeftHeight 60:
        // the window is 964, the title row 40, the rest 964 - 60 - 40 = 864, the diagram 432 and
        // the lower list 864 - 432 - 60 = 372.
        if (isOpen) {
            periodLeftTabLayoutHeight = (int) UICalculator.getRatioWidth(activity, 40);
            leftbottomTitleHeight = itemLeftHeight * 2 / 3;
            leftlastHeight = windowHeight - periodLeftTabLayoutHeight - leftbottomTitleHeight;
            upWindowHeight = leftlastHeight / 2;
            // The lower list also gives up one itemLeftHeight, the height of the title data row
            // that sits between it and the diagram.
            leftdownWindowHeight = leftlastHeight - upWindowHeight - itemLeftHeight;
            icon.setVisibility(View.VISIBLE);
        } else {
            // Closed: the diagram gets the whole window and the period tab row, title row and
            // lower list get 0.
            leftbottomTitleHeight = 0;
            leftlastHeight = windowHeight;
            upWindowHeight = leftlastHeight;
            leftdownWindowHeight = 0;
            // The closed state also zeroes periodLeftTabLayoutHeight. A later open call sets it
            // again.
            periodLeftTabLayoutHeight = 0;
            icon.setVisibility(View.GONE);
        }
        Message m = Message.obtain();
        // The message carries isListIcon, not isOpen; isOpen only changed the heights above, while
        // the handler uses isListIcon to choose between diagram mode and list mode.
        m.obj = isListIcon;
        m.what = HANDLER_LEFT_RESET_LAYOUT;
        handler.sendMessage(m);
    }

    /**
     * Right counterpart of resetLeftLayout: the title row takes a full itemRightHeight and the
     * rest is split evenly between diagram and lower list. Example with a 1000 px root, 24 units
     * at 36 px and 40 units at 60 px: 964 - 60 - 60 = 844, so upWindowHeight and
     * rightdownWindowHeight are 422 each. It writes the same upWindowHeight field as
     * resetLeftLayout and does not touch the switch icon.
     */
    private void resetRightLayout(boolean isOpen) {
        layout_2.findViewById(R.id.right_tab_layout).setVisibility(View.GONE);
        rightdiagramLayout.setVisibility(View.GONE);
        righttitle_layout.setVisibility(View.GONE);
        rightdownListview.setVisibility(View.GONE);
        final int windowHeight = layout_2.getHeight() - (int) UICalculator.getRatioWidth(context, 24);
        if (isOpen) {
            periodRightTabLayoutHeight = (int) UICalculator.getRatioWidth(activity, 40);
            rightbottomTitleHeight = itemRightHeight;
            rightlastHeight = windowHeight - periodRightTabLayoutHeight - rightbottomTitleHeight;
            upWindowHeight = rightlastHeight / 2;
            // Unlike the left side, no row is taken from the lower list here because the right
            // title data row stays hidden.
            rightdownWindowHeight = rightlastHeight - upWindowHeight;
        } else {
            rightbottomTitleHeight = 0;
            rightlastHeight = windowHeight;
            upWindowHeight = rightlastHeight;
            rightdownWindowHeight = 0;
            // As on the left side, closing zeroes the right tab height until the next open call.
            periodRightTabLayoutHeight = 0;
        }
        Message m = Message.obtain();
        m.obj = isListIcon;
        m.what = HANDLER_RIGHT_RESET_LAYOUT;
        handler.sendMessage(m);
    }

    /**
     * Stores the new right period tab in the field and in shared preferences before posting, so
     * the handler reads the new index.
     */
    private void rightchangeTab(int index) {
        SharePreferenceManager spm = new SharePreferenceManager(context);
        spm.loadPreference();
        righttabIndex = index;
        spm.putInt(SharePreferenceKey.LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD, index);
        Message m = Message.obtain();
        m.what = HANDLER_RIGHT_CHANGE_TAB;
        handler.sendMessage(m);
    }

    /**
     * Publishes the query for adCorp through the shared PublishTelegram instance, with queryTW
     * receiving the reply later.
     */
    private void sendTelegram(final String adCorp) {
        int code = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getADCorp(adCorp), queryTW);
        // A negative return code is turned into a message by getErrorMessage and shown as a toast;
        // no reply then reaches queryTW for this call.
        if (code < 0) {
            ToastUtility.showMessage(context, getErrorMessage(code));
        }
    }

    /**
     * Writes the v2, v6, v12 and v24 values of the latest reply under the four left tabs. A null
     * value shows "-" in A04, a value starting with "-" shows without commas in A01, and any other
     * value shows without commas in A00. Example: "-1,234" becomes "-1234" in A01, and "5,600"
     * becomes "5600" in A00. Nothing changes while mADCorpObject is null.
     */
    private void updateLeftTabData() {
        if (null != mADCorpObject) {
            if (null == mADCorpObject.v2) {
                leftaDown.setText("-");
                leftaDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else {
                // An empty string is not null and does not start with "-", so it shows as empty
                // text in A00.
                if (mADCorpObject.v2.startsWith("-")) {
                    leftaDown.setText(mADCorpObject.v2.replaceAll(",", ""));
                    leftaDown.setTextColor(SkinUtility.getColor(SkinKey.A01));
                } else {
                    leftaDown.setText(mADCorpObject.v2.replaceAll(",", ""));
                    leftaDown.setTextColor(SkinUtility.getColor(SkinKey.A00));
                }
            }
            if (null == mADCorpObject.v6) {
                leftbDown.setText("-");
                leftbDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else {
                if (mADCorpObject.v6.startsWith("-")) {
                    leftbDown.setText(mADCorpObject.v6.replaceAll(",", ""));
                    leftbDown.setTextColor(SkinUtility.getColor(SkinKey.A01));
                } else {
                    leftbDown.setText(mADCorpObject.v6.replaceAll(",", ""));
                    leftbDown.setTextColor(SkinUtility.getColor(SkinKey.A00));
                }
            }
            if (null == mADCorpObject.v12) {
                leftcDown.setText("-");
                leftcDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else {
                if (mADCorpObject.v12.startsWith("-")) {
                    leftcDown.setText(mADCorpObject.v12.replaceAll(",", ""));
                    leftcDown.setTextColor(SkinUtility.getColor(SkinKey.A01));
                } else {
                    leftcDown.setText(mADCorpObject.v12.replaceAll(",", ""));
                    leftcDown.setTextColor(SkinUtility.getColor(SkinKey.A00));
                }
            }
            if (null == mADCorpObject.v24) {
                leftdDown.setText("-");
                leftdDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else {
                if (mADCorpObject.v24.startsWith("-")) {
                    leftdDown.setText(mADCorpObject.v24.replaceAll(",", ""));
                    leftdDown.setTextColor(SkinUtility.getColor(SkinKey.A01));
                } else {
                    leftdDown.setText(mADCorpObject.v24.replaceAll(",", ""));
                    leftdDown.setTextColor(SkinUtility.getColor(SkinKey.A00));
                }
            }
        }
    }
	
	/**
	 * Fills the left title data row with the selected tab's name and its f, i, d and v values. The
	 * first call after a reply creates the cells; later calls find them already there and only
	 * change their texts. The field suffix follows lefttabIndex: 0 uses the 2 fields, 1 the 6
	 * fields, 2 the 12 fields and any other index the 24 fields. A null or empty value shows "-".
	 */
	private void updateLeftTitleData()
	{
		// A populated row means the cells exist; their count equals leftbottomTitleNum because the
		// create branch adds exactly that many, and each child is cast to TextView, so the row
		// must hold only TextViews.
		if(lefttitle_layout_data!=null&&lefttitle_layout_data.getChildCount()>0)
		{
			if(lefttabIndex == 0)
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					// Cell 0 shows the tab name, cells 1 to 4 the f, i, d and v values, and any
					// cell past 4 keeps whatever text it has.
					if(i==0)
					{
						UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
								lefttitlteNames[0], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f2!=null&&!mADCorpObject.f2.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i2!=null&&!mADCorpObject.i2.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d2!=null&&!mADCorpObject.d2.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v2!=null&&!mADCorpObject.v2.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
				}
			}
			else if(lefttabIndex == 1)
			{
				// Second tab: the same cells filled from the 6 fields.
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					if(i==0)
					{
						UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
								lefttitlteNames[1], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f6!=null&&!mADCorpObject.f6.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i6!=null&&!mADCorpObject.i6.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d6!=null&&!mADCorpObject.d6.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v6!=null&&!mADCorpObject.v6.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
				}
			}
			else if(lefttabIndex == 2)
			{
				// Third tab: the same cells filled from the 12 fields.
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					if(i==0)
					{
						UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
								lefttitlteNames[2], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f12!=null&&!mADCorpObject.f12.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i12!=null&&!mADCorpObject.i12.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d12!=null&&!mADCorpObject.d12.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v12!=null&&!mADCorpObject.v12.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
				}
			}
			else
			{
				// Any other tab index: the same cells filled from the 24 fields.
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					if(i==0)
					{
						UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
								lefttitlteNames[3], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f24!=null&&!mADCorpObject.f24.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i24!=null&&!mADCorpObject.i24.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d24!=null&&!mADCorpObject.d24.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v24!=null&&!mADCorpObject.v24.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
				}
			}
		}
		else
		{
			// Without a reply the row stays empty, and the next refresh after a good reply creates
			// the cells.
			if(mADCorpObject == null)
			{
				return;
			}
			
			int margin = (int)UICalculator.getRatioWidth(context, 5);
			// New cells use the same width, height rule, gravity and margins as the left legend
			// cells built in createInOut.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			params.setMargins(0, margin, 0, margin);
			
			if(lefttabIndex == 0)
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					TextView mTextView = new TextView(context);
					// Values are right-aligned and vertically centered; cell 0 overrides this to
					// centered for the tab name.
					mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if(i==0)
					{
						mTextView.setGravity(Gravity.CENTER);
						UICalculator.setAutoText(mTextView,
								lefttitlteNames[0], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f2!=null&&!mADCorpObject.f2.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i2!=null&&!mADCorpObject.i2.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d2!=null&&!mADCorpObject.d2.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v2!=null&&!mADCorpObject.v2.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
						// Cell 4 gets the same right padding as the marked legend cells.
						mTextView.setPadding(0,0,margin,0);
					}
					// Cells past 4 are still added, with no text, so the child count always equals
					// leftbottomTitleNum and the refresh branch can update every index it loops
					// over.
					lefttitle_layout_data.addView(mTextView, params);
				}
			}	
			else if(lefttabIndex == 1)
			{
				// Second tab on first creation: same cells, filled from the 6 fields.
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					TextView mTextView = new TextView(context);
					mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if(i==0)
					{
						mTextView.setGravity(Gravity.CENTER);
						UICalculator.setAutoText(mTextView,
								lefttitlteNames[1], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f6!=null&&!mADCorpObject.f6.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i6!=null&&!mADCorpObject.i6.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d6!=null&&!mADCorpObject.d6.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v6!=null&&!mADCorpObject.v6.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
						mTextView.setPadding(0,0,margin,0);
					}
					lefttitle_layout_data.addView(mTextView, params);
				}
			}
			else if(lefttabIndex == 2)
			{
				// Third tab on first creation: same cells, filled from the 12 fields.
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					TextView mTextView = new TextView(context);
					mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if(i==0)
					{
						mTextView.setGravity(Gravity.CENTER);
						UICalculator.setAutoText(mTextView,
								lefttitlteNames[2], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f12!=null&&!mADCorpObject.f12.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i12!=null&&!mADCorpObject.i12.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d12!=null&&!mADCorpObject.d12.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v12!=null&&!mADCorpObject.v12.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
						mTextView.setPadding(0,0,margin,0);
					}
					lefttitle_layout_data.addView(mTextView, params);
				}
			}
			else
			{
				// Any other tab index on first creation: same cells, filled from the 24 fields.
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					TextView mTextView = new TextView(context);
					mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if(i==0)
					{
						mTextView.setGravity(Gravity.CENTER);
						UICalculator.setAutoText(mTextView,
								lefttitlteNames[3], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f24!=null&&!mADCorpObject.f24.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i24!=null&&!mADCorpObject.i24.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d24!=null&&!mADCorpObject.d24.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v24!=null&&!mADCorpObject.v24.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
						mTextView.setPadding(0,0,margin,0);
					}
					lefttitle_layout_data.addView(mTextView, params);
				}
			}
		}
	}
	
	/**
	 * Right counterpart of updateLeftTitleData for the right data row, which createHold leaves
	 * GONE. It is keyed on righttabIndex with the same suffixes: 0 the 2 fields, 1 the 6 fields, 2
	 * the 12 fields and anything else the 24 fields. It reads righttitlteNames for cell 0.
	 */
	private void updateRightTitleData() {
        // As on the left, existing cells are only updated in place; their number equals
        // rightbottomTitleNum because the create branch below adds that many.
        if (righttitle_layout_data != null && righttitle_layout_data.getChildCount() > 0) {
            // Views already exist: only refresh their texts
            switch (righttabIndex) {
                case 0:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        if(i == 0){
                            UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), righttitlteNames[0], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f2 != null && !mADCorpObject.f2.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i2 != null && !mADCorpObject.i2.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d2 != null && !mADCorpObject.d2.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v2 != null && !mADCorpObject.v2.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }
                    }
                    break;
                case 1:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                    	if(i == 0){
                            UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), righttitlteNames[1], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f6 != null && !mADCorpObject.f6.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i6 != null && !mADCorpObject.i6.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d6 != null && !mADCorpObject.d6.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v6 != null && !mADCorpObject.v6.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                    	if(i == 0){
                            UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), righttitlteNames[2], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f12 != null && !mADCorpObject.f12.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i12 != null && !mADCorpObject.i12.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d12 != null && !mADCorpObject.d12.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v12 != null && !mADCorpObject.v12.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }
                    }
                    break;
                default:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                    	if(i == 0){
                            UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), righttitlteNames[3], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f24 != null && !mADCorpObject.f24.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i24 != null && !mADCorpObject.i24.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d24 != null && !mADCorpObject.d24.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v24 != null && !mADCorpObject.v24.equals("")){
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText((TextView) righttitle_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }
                    }
                    break;
            }
        } else {
            if (mADCorpObject == null)
                return;
            // New right cells wrap their height and are right-aligned without vertical centering,
            // unlike the left data cells, which fill the row and are vertically centered.
            int padding = (int) UICalculator.getRatioWidth(context, 5);
            TextView textView;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, padding, 0, padding);
            switch (righttabIndex) {
                case 0:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        textView = new TextView(context);
                        textView.setGravity(Gravity.RIGHT);
                        if(i == 0){
                            textView.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(textView, righttitlteNames[0], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f2 != null && !mADCorpObject.f2.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i2 != null && !mADCorpObject.i2.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d2 != null && !mADCorpObject.d2.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v2 != null && !mADCorpObject.v2.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                            textView.setPadding(0, 0, padding, 0);
                        }
                        // As on the left, cells past 4 are added without text so the child count
                        // stays at rightbottomTitleNum.
                        righttitle_layout_data.addView(textView, params);
                    }
                    break;
                case 1:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        textView = new TextView(context);
                        textView.setGravity(Gravity.RIGHT);
                        if(i == 0){
                            textView.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(textView, righttitlteNames[1], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f6 != null && !mADCorpObject.f6.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i6 != null && !mADCorpObject.i6.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d6 != null && !mADCorpObject.d6.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v6 != null && !mADCorpObject.v6.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                            textView.setPadding(0, 0, padding, 0);
                        }
                        righttitle_layout_data.addView(textView, params);
                    }
                    break;
                case 2:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        textView = new TextView(context);
                        textView.setGravity(Gravity.RIGHT);
                        if(i == 0){
                            textView.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(textView, righttitlteNames[2], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f12 != null && !mADCorpObject.f12.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i12 != null && !mADCorpObject.i12.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d12 != null && !mADCorpObject.d12.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v12 != null && !mADCorpObject.v12.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                            textView.setPadding(0, 0, padding, 0);
                        }
                        righttitle_layout_data.addView(textView, params);
                    }
                    break;
                default:
                    for (int i = 0; i < rightbottomTitleNum; i++) {
                        textView = new TextView(context);
                        textView.setGravity(Gravity.RIGHT);
                        if(i == 0){
                            textView.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(textView, righttitlteNames[3], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                        }else if(i == 1){
                            if(mADCorpObject.f24 != null && !mADCorpObject.f24.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 2){
                            if(mADCorpObject.i24 != null && !mADCorpObject.i24.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 3){
                            if(mADCorpObject.d24 != null && !mADCorpObject.d24.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                        }else if(i == 4){
                            if(mADCorpObject.v24 != null && !mADCorpObject.v24.equals("")){
                                UICalculator.setAutoText(textView, mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }else{
                                UICalculator.setAutoText(textView, "-", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A16));
                            }
                            textView.setPadding(0, 0, padding, 0);
                        }
                        righttitle_layout_data.addView(textView, params);
                    }
                    break;
            }
        }
    }

    /**
     * In a composite page shown in multiple window mode, reports this fragment's size state to the
     * parent fragment through onActivityResult with the FunctionCode argument. "Medium" sets
     * isFullScreen and sends request code 0x01; "Simple" clears it and sends 0x6f with the Area
     * argument as result code. With neither flag, or outside that mode, nothing is sent and
     * isFullScreen keeps its earlier value. This runs after onCreateView, which has already read
     * isFullScreen for the icon.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isComposite) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (arguments.getBoolean("Medium")) {
                    isFullScreen = true;
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                    getParentFragment().onActivityResult(0x01, 0, intent);
                } else if (arguments.getBoolean("Simple")) {
                    isFullScreen = false;
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                    getParentFragment().onActivityResult(0x6f, arguments.getInt("Area"), intent);
                }
            }
        }

    }

    /**
     * Loads display strings and sizes either from properties and shared preferences on a fresh
     * start or from the saved bundle on a restore. Every key read from savedInstanceState is one
     * that onSaveInstanceState writes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharePreferenceManager share = new SharePreferenceManager(activity);
        share.loadPreference();
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // isFirst stays true until the first good reply, so refreshData sends nothing before then.
        isFirst = true;

        if (savedInstanceState == null) {
            // isStock defaults to true when the argument is missing, and picks the stock or index
            // name lists for the two top buttons.
            isStock = arguments.getBoolean("isStock", true);
            if (isStock) {
                // Property values are comma-separated lists. The code later reads titlteNames[0]
                // and [1] and entries 0 to 3 of lefttitlteNames and righttitlteNames, so those
                // lists need at least two and four entries.
                titlteNames = messageProperties.getProperty("LEGAL_PERSON_TITLE_NAMES").split(",");
                titleCodes = messageProperties.getProperty("LEGAL_PERSON_TITLE_CODES").split(",");
            } else {
                titlteNames = messageProperties.getProperty("LEGAL_PERSON_INDEX_TITLE_NAMES").split(",");
                titleCodes = messageProperties.getProperty("LEGAL_PERSON_INDEX_TITLE_CODES").split(",");
            }
            topTabTextSize = (int) UICalculator.getRatioWidth(activity, 14);
            // Each saved tab index defaults to 0 when nothing was stored.
            tabIndex = share.getInt(SharePreferenceKey.LEGAL_PERSON_TOP_TAB_INDEX_RECORD, 0);
            isListIcon = true;
            idCode = "";
            isFullScreen = false;
            lefttitlteNames = messageProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
            lefttitleCodes = messageProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
            lefttopTabTextSize = (int) UICalculator.getRatioWidth(activity, 14);
            lefttabIndex = share.getInt(SharePreferenceKey.LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD, 0);
            // One legend cell is built per entry of leftbottomTitle; its length becomes
            // leftbottomTitleNum in createInOut, which replaces the 0 set here.
            leftbottomTitle = messageProperties.getProperty("LEGAL_PERSON_LIST_TITLE_NAMES").split(",");
            leftbottomTitleNum = 0;
            // leftperiodNames and rightperiodNames come from the same property. leftperiodNames
            // labels the rows of the upper left list and needs an entry for every row below
            // periodCount.
            leftperiodNames = messageProperties.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");
            isListIcon = true;
            isFullScreen = false;
            // One fifth of the screen width, one per column in the five-column rows: a date cell
            // and four value cells. Example: a 1080 px wide screen gives 216 px.
            itemWidth = (int) (UICalculator.getWidth(activity) / 5F);
            itemHeight = (int) UICalculator.getRatioWidth(activity, 30);
            // Left and right rows are 40 ratio units high, the same as the period tab rows.
            itemLeftHeight = (int) UICalculator.getRatioWidth(activity, 40);
            itemRightHeight = (int) UICalculator.getRatioWidth(activity, 40);
            periodLeftTabLayoutHeight = (int) UICalculator.getRatioWidth(activity, 40);
            periodRightTabLayoutHeight = (int) UICalculator.getRatioWidth(activity, 40);
            righttitlteNames = messageProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
            righttitleCodes = messageProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
            righttopTabTextSize = (int) UICalculator.getRatioWidth(activity, 14);
            righttabIndex = share.getInt(SharePreferenceKey.LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD, 0);
            // rightbottomTitle gives one right legend cell per entry; createHold replaces the 0
            // below with its length.
            rightbottomTitle = messageProperties.getProperty("LEGAL_PERSON_RIGHT_LIST_TITLE_NAMES").split(",");
            rightbottomTitleNum = 0;
            rightperiodNames = messageProperties.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");
        } else {
            // Restore branch: the computed heights come back too, and the one-shot layout listener
            // in onCreateView recomputes them from the new root height anyway.
            titlteNames = savedInstanceState.getStringArray("titlteNames");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex = savedInstanceState.getInt("tabIndex");
            isListIcon = savedInstanceState.getBoolean("isListIcon");
            idCode = savedInstanceState.getString("idCode");
            isFullScreen = savedInstanceState.getBoolean("isFullScreen");
            lefttitlteNames = savedInstanceState.getStringArray("lefttitlteNames");
            lefttitleCodes = savedInstanceState.getStringArray("lefttitleCodes");
            lefttopTabTextSize = savedInstanceState.getInt("lefttopTabTextSize");
            lefttabIndex = savedInstanceState.getInt("lefttabIndex");
            leftbottomTitle = savedInstanceState.getStringArray("leftbottomTitle");
            leftbottomTitleNum = savedInstanceState.getInt("leftbottomTitleNum");
            leftperiodNames = savedInstanceState.getStringArray("leftperiodNames");
            leftlastHeight = savedInstanceState.getInt("leftlastHeight");
            leftdownWindowHeight = savedInstanceState.getInt("leftdownWindowHeight");
            leftbottomTitleHeight = savedInstanceState.getInt("leftbottomTitleHeight");
            rightlastHeight = savedInstanceState.getInt("rightlastHeight");
            rightdownWindowHeight = savedInstanceState.getInt("rightdownWindowHeight");
            rightbottomTitleHeight = savedInstanceState.getInt("rightbottomTitleHeight");
            upWindowHeight = savedInstanceState.getInt("upWindowHeight");
            periodLeftTabLayoutHeight = savedInstanceState.getInt("periodLeftTabLayoutHeight");
            periodRightTabLayoutHeight = savedInstanceState.getInt("periodRightTabLayoutHeight");
            itemWidth = savedInstanceState.getInt("itemWidth");
            itemHeight = savedInstanceState.getInt("itemHeight");
            itemLeftHeight = savedInstanceState.getInt("itemLeftHeight");
            itemRightHeight = savedInstanceState.getInt("itemRightHeight");
            isListIcon = savedInstanceState.getBoolean("isListIcon");
            isFullScreen = savedInstanceState.getBoolean("isFullScreen");
            righttitlteNames = savedInstanceState.getStringArray("righttitlteNames");
            righttitleCodes = savedInstanceState.getStringArray("righttitleCodes");
            righttopTabTextSize = savedInstanceState.getInt("righttopTabTextSize");
            righttabIndex = savedInstanceState.getInt("righttabIndex");
            rightbottomTitle = savedInstanceState.getStringArray("rightbottomTitle");
            rightbottomTitleNum = savedInstanceState.getInt("rightbottomTitleNum");
            rightperiodNames = savedInstanceState.getStringArray("rightperiodNames");
        }


    }

    /**
     * Inflates the root view, sets up the two top buttons and the list/diagram switch, builds both
     * panels, hooks gesture handling in composite pages, and posts the saved top tab without a
     * query. Panel sizes are left to a one-shot global layout listener because they depend on the
     * root view's measured height.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        layout_2 = inflater.inflate(R.layout.fragment_legal_person_layout,
                container, false);
        layout_2.setBackgroundColor(SkinUtility
                .getColor(SkinKey.A03));
        // The top tab row is 30 ratio units high.
        layout_2.findViewById(R.id.tab_layout).getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, 30);
        layout_2.findViewById(R.id.tab_layout).setBackgroundColor(
                SkinUtility.getColor(SkinKey.A05));

        left = (DratetoButton) layout_2.findViewById(R.id.tab_left);
        // Button ids 0 and 1 equal the top tab indexes, so a tap on the selected button is ignored
        // and sends no query.
        left.setId(0);
        left.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Each top button label is fitted into half the screen width.
        UICalculator.setAutoText(left, titlteNames[0],
                (int) (UICalculator.getWidth(activity) / 2F), topTabTextSize,
                SkinUtility.getColor(SkinKey.A04));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(0);
                }
            }
        });
        right = (DratetoButton) layout_2.findViewById(R.id.tab_right);
        right.setId(1);
        right.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(right, titlteNames[1],
                (int) (UICalculator.getWidth(activity) / 2F), topTabTextSize,
                SkinUtility.getColor(SkinKey.A04));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(1);
                }
            }
        });

        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        // The switch icon exists only for stock items. In the enlarged state it starts hidden, and
        // resetLeftLayout later shows it only when called with isOpen true.
        if (isStock) {
            if (isFullScreen) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
            }
            icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(
                    activity, 30);
            icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                    activity, 30);

            // isListIcon true shows the list image, and the reset handlers treat true as diagram
            // mode, so the list image is shown while the diagram is visible.
            if (isListIcon) {
                icon.setImageResource(R.drawable.icon_list);
            } else {
                icon.setImageResource(R.drawable.icon_diagram);
            }

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before both resets, so their messages carry the new
                    // mode.
                    isListIcon = !isListIcon;
                    // Click callbacks already run on the UI thread, and runOnUiThread then runs
                    // the image change at once.
                    activity.runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            if (isListIcon) {
                                icon.setImageResource(R.drawable.icon_list);

                            } else {
                                icon.setImageResource(R.drawable.icon_diagram);
                            }


                        }
                    });


                    // Passing isFullScreen keeps the current open or closed sizing and only
                    // changes the mode.
                    resetLeftLayout(isFullScreen);
                    resetRightLayout(isFullScreen);

                }
            });

        } else {
            icon.setVisibility(View.GONE);
        }

        // Both panels must be built before the touch listeners below, which use the list views
        // they create.
        createInOut(inflater, container);
        createHold(inflater, container);


        if (isComposite) {
            // STATUS defaults to 0 when the argument is missing.
            mWindowState = arguments.getInt("STATUS", 0);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

                    // One GestureDetector serves the root and all four lists, so a double tap on
                    // any of them reaches GestureWindow.
                    gestureDetector = new GestureDetector(activity,
                            new GestureWindow());

                    // Each listener returns the detector's result; when that is true the view's
                    // own touch handling does not run for that event.
                    layout_2.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    leftdownListview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    leftupListview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    rightdownListview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    rightupListview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
        }

        // The saved top tab is applied without a query; onResume sends the first query.
        changeTab(tabIndex, false);

        // Heights depend on layout_2.getHeight, which is only known after the first layout pass,
        // so both resets wait for it.
        layout_2.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so later layout passes do not reset the
                        // panels again; removeGlobalOnLayoutListener is used below API level 16
                        // (JELLY_BEAN).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout_2.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            layout_2.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        // Left is reset before right, and the right reset's upWindowHeight is the
                        // one both reset messages read.
                        resetLeftLayout(isFullScreen);
                        resetRightLayout(isFullScreen);

                    }
                });

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressHelper.dismissProgressDialog();

        // Clearing the queue drops pending tab, reset and refresh messages so none of them runs
        // against the views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);

        // Unregisters the same two observer types that onCreateView registered in composite pages.
        if (isComposite) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A query is sent on every resume with whatever idCode holds, including the empty string
        // when setSTKItem has not been called.
        sendTelegram(idCode);
    }

    /**
     * Writes the fields that onCreate restores. mADCorpObject is not saved, so after a restore the
     * panels stay empty until the next reply.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putStringArray("titlteNames", titlteNames);
        bundle.putStringArray("titleCodes", titleCodes);
        bundle.putInt("topTabTextSize", topTabTextSize);
        bundle.putInt("tabIndex", tabIndex);
        bundle.putBoolean("isListIcon", isListIcon);
        bundle.putString("idCode", idCode);
        bundle.putBoolean("isFullScreen", isFullScreen);
        bundle.putStringArray("lefttitlteNames", lefttitlteNames);
        bundle.putStringArray("lefttitleCodes", lefttitleCodes);
        bundle.putInt("lefttopTabTextSize", lefttopTabTextSize);
        bundle.putInt("lefttabIndex", lefttabIndex);
        bundle.putStringArray("leftbottomTitle", leftbottomTitle);
        bundle.putInt("leftbottomTitleNum", leftbottomTitleNum);
        bundle.putStringArray("leftperiodNames", leftperiodNames);
        bundle.putInt("leftlastHeight", leftlastHeight);
        bundle.putInt("leftdownWindowHeight", leftdownWindowHeight);
        bundle.putInt("leftbottomTitleHeight", leftbottomTitleHeight);
        bundle.putInt("rightlastHeight", rightlastHeight);
        bundle.putInt("rightdownWindowHeight", rightdownWindowHeight);
        bundle.putInt("rightbottomTitleHeight", rightbottomTitleHeight);
        bundle.putInt("upWindowHeight", upWindowHeight);
        bundle.putInt("periodLeftTabLayoutHeight", periodLeftTabLayoutHeight);
        bundle.putInt("periodRightTabLayoutHeight", periodRightTabLayoutHeight);
        bundle.putInt("itemWidth", itemWidth);
        bundle.putInt("itemHeight", itemHeight);
        bundle.putInt("itemLeftHeight", itemLeftHeight);
        bundle.putInt("itemRightHeight", itemRightHeight);
        bundle.putBoolean("isListIcon", isListIcon);
        bundle.putBoolean("isFullScreen", isFullScreen);
        bundle.putStringArray("righttitlteNames", righttitlteNames);
        bundle.putStringArray("righttitleCodes", righttitleCodes);
        bundle.putInt("righttopTabTextSize", righttopTabTextSize);
        bundle.putInt("righttabIndex", righttabIndex);
        bundle.putStringArray("rightbottomTitle", rightbottomTitle);
        bundle.putInt("rightbottomTitleNum", rightbottomTitleNum);
        bundle.putStringArray("rightperiodNames", rightperiodNames);

    }

    /**
     * External refresh request: ignored until the first good reply has cleared isFirst, after
     * which it resends the query for idCode.
     */
    @Override
    public void refreshData() {
        if (!isFirst) {
            sendTelegram(idCode);
        }
    }

    /**
     * Network status changes are not acted on here; new queries only come from onResume,
     * refreshData and top button taps.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus netStatus) {

    }

    /**
     * Only stores the code; no query is sent, so a new code takes effect at the next onResume,
     * refreshData or top button tap. A null code becomes the empty string.
     */
    @Override
    public void setSTKItem(STKItem stkItem) {
        if (stkItem.code != null)
            idCode = stkItem.code;
        else
            idCode = "";
    }

    /**
     * Observer callback for window change and window touch. Every call first forces isListIcon
     * back to true and re-runs both resets with the current isFullScreen, so the panels return to
     * diagram mode; the switch icon's image is not changed here. For WINDOW_CHANGE the new state
     * is read from AFTER_STATUS in beforeBundle; for WINDOW_TOUCH message 0x02 is posted.
     */
    @Override
    public void updateChange(EnumSet.ObserverType status, Bundle beforeBundle,
                             Bundle afterBundle) {
        isListIcon = true;
        resetLeftLayout(isFullScreen);
        resetRightLayout(isFullScreen);

        if (status == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowState = beforeBundle.getInt("AFTER_STATUS");
        } else if (status == EnumSet.ObserverType.WINDOW_TOUCH) {

            // 0x02 is HANDLER_LAYOUT_CHANGE. The handler reads "PAGE " from arguments and "TOUCH "
            // from this message's data, and both are the same arguments bundle.
            Message msg = new Message();
            msg.what = 0x02;
            msg.setData(arguments);
            handler.sendMessage(msg);

        }


    }

    // Stores the selected top tab and lets the handler refresh the view
    private void changeTab(int id, boolean isNeedSend) {
        // A new preference manager is loaded on each call before the index is written.
        SharePreferenceManager share = new SharePreferenceManager(activity);
        share.loadPreference();
        // tabIndex is set before posting, so the handler and the next reply in queryTW both see
        // the new tab.
        tabIndex = id;
        share.putInt(SharePreferenceKey.LEGAL_PERSON_TOP_TAB_INDEX_RECORD, id);
        Message msg = Message.obtain();
        msg.what = HANDLER_CHANGE_TAB;
        // isNeedSend travels as a Boolean in msg.obj; the handler sends the query only when it is
        // TRUE.
        msg.obj = isNeedSend;
        handler.sendMessage(msg);
    }
	//構造體
	private class LeftViewDownHolder{
		/**
		 * Views of one lower left row, kept in the row's tag so recycled rows skip findViewById.
		 */
		TextView dateText, dataAText, dataBText, dataCText, dataDText;
	}

	private class RightViewDownHolder{
		/**
		 * Each right cell is a layout holding an upper and a lower text line.
		 */
		LinearLayout dateLayout, dataALayout, dataBLayout, dataCLayout, dataDLayout;
		TextView dateUpText, dateDownText, dataAUpText, dataADownText, dataBUpText, dataBDownText, 
		dataCUpText, dataCDownText, dataDUpText, dataDDownText;
	}

	/**
	 * Lower left list adapter: one row per ADCorpObjectItem, capped at the period. It keeps its
	 * own reference to the reply and its own period, which setPeriod, setContentData and the
	 * handler's tab and reset messages change.
	 */
	private class LeftItemDownAdapter extends BaseAdapter{
		private int width, height;
		/**
		 * Row cap used until setPeriod or setContentData is first called.
		 */
		private int period = 20;
		private ADCorpObject mADCorpObject;
		private String productType = "A0";
		private final String TYPE_A = "A0";
		private final String TYPE_B = "B0";

		private LeftItemDownAdapter(){
		}

		/**
		 * Sizes used only when rows are inflated; recycled rows keep the sizes they were built
		 * with.
		 */
		public void setItemWidthHeight(int width, int height){
			this.width = width;
			this.height = height;
		}

		public void setPeriod(int period){
			this.period = period;
		}

		public void setProductType(String type){
			productType = type;
		}

		/**
		 * The period is reset from the fragment's top tabIndex, not from lefttabIndex: index 0
		 * gives PERIOD[0], 1 gives PERIOD[1], and any index above 2 gives PERIOD[3].
		 */
		public void setContentData(ADCorpObject mADCorpObject){
			this.mADCorpObject = mADCorpObject;

			if(tabIndex == 0){
				setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
			}else if(tabIndex == 1){
				setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
			}else if(tabIndex == 2){
				setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
			}else{
				setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
			}
		}

		@Override
		public int getCount(){
			// Row count is the smaller of the period and the item count, or 0 with no object or no
			// item list. Example: period 20 with 35 items shows 20 rows; with 12 items it shows
			// 12.
			return (mADCorpObject != null && mADCorpObject.item != null) ? ((period >= mADCorpObject.item.size())
					? mADCorpObject.item.size() : period) : 0;
		}

		@Override
		public Object getItem(int position){
			// Only called for positions below getCount, which is 0 while the object or its item
			// list is null.
			return mADCorpObject.item.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			LeftViewDownHolder holder;
			View view = convertView;
			// A row is inflated only when no recycled view is given; each cell is then sized to
			// width by height from setItemWidthHeight.
			if(view == null)
			{
				holder = new LeftViewDownHolder();
				view = activity.getLayoutInflater().inflate(
						R.layout.item_legal_person_left_layout, parent, false);
				view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

				holder.dateText = (TextView) view.findViewById(R.id.date);
				holder.dateText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dateText.getLayoutParams().height = height;
				holder.dateText.getLayoutParams().width = width;
				holder.dateText.setGravity(Gravity.CENTER);

				holder.dataAText = (TextView) view.findViewById(R.id.data_a);
				holder.dataAText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataAText.getLayoutParams().height = height;
				holder.dataAText.getLayoutParams().width = width;
				holder.dataAText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				holder.dataBText = (TextView) view.findViewById(R.id.data_b);
				holder.dataBText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataBText.getLayoutParams().height = height;
				holder.dataBText.getLayoutParams().width = width;
				holder.dataBText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				holder.dataCText = (TextView) view.findViewById(R.id.data_c);
				holder.dataCText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataCText.getLayoutParams().height = height;
				holder.dataCText.getLayoutParams().width = width;
				holder.dataCText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				holder.dataDText = (TextView) view.findViewById(R.id.data_d);
				holder.dataDText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataDText.getLayoutParams().height = height;
				holder.dataDText.getLayoutParams().width = width;
				holder.dataDText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				view.setTag(holder);
			}else{
				holder = (LeftViewDownHolder)view.getTag();
			}

			// Texts are cleared first because a recycled row still holds the previous row's
			// values.
			holder.dateText.setText("");
			holder.dataAText.setText("");
			holder.dataBText.setText("");
			holder.dataCText.setText("");
			holder.dataDText.setText("");

			// Both branches fill the date cell and the four value cells from item fields a to e,
			// fitted into the fragment's itemWidth at 14 ratio units.
			if(productType.equals(TYPE_A)){
				final int textSize = (int) UICalculator.getRatioWidth(activity, 14);
				UICalculator.setAutoText(holder.dateText, 
						((ADCorpObjectItem)getItem(position)).a, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataAText, 
						((ADCorpObjectItem)getItem(position)).b, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBText, 
						((ADCorpObjectItem)getItem(position)).c, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCText, 
						((ADCorpObjectItem)getItem(position)).d, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDText, 
						((ADCorpObjectItem)getItem(position)).e, itemWidth, textSize);
			}else{
				final int textSize = (int) UICalculator.getRatioWidth(activity, 14);
				
				UICalculator.setAutoText(holder.dateText, 
						((ADCorpObjectItem)getItem(position)).a, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataAText, 
						((ADCorpObjectItem)getItem(position)).b, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBText, 
						((ADCorpObjectItem)getItem(position)).c, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCText, 
						((ADCorpObjectItem)getItem(position)).d, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDText, 
						((ADCorpObjectItem)getItem(position)).e, itemWidth, textSize);
			}

			return view;
		}

	}

	/**
	 * Lower right list adapter with two-line cells; it caps rows at the period the same way as the
	 * left one, and setContentData resets the period from the top tabIndex.
	 */
	private class RightItemDownAdapter extends BaseAdapter{
		private int width, height, period = 20;
		private ADCorpObject mADCorpObject;
		private String productType = "A0";
		private final String TYPE_A = "A0";
		private final String TYPE_B = "B0";
		// Text color of the lower line in each cell
		private final int DOWN_TEXT_COLOR = 0xff6d7376;

		private RightItemDownAdapter(){
		}

		public void setItemWidthHeight(int width, int height){
			this.width = width;
			this.height = height;
		}

		public void setPeriod(int period){
			this.period = period;
		}

		public void setProductType(String type){
			this.productType = type;
		}

		public void setContentData(ADCorpObject adcb){
			this.mADCorpObject = adcb;

			if(tabIndex == 0){
				setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
			}else if(tabIndex == 1){
				setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
			}else if(tabIndex == 2){
				setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
			}else{
				setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
			}
		}

		@Override
		public int getCount(){
			// Same cap as the left list: the smaller of period and item count, or 0 without data.
			return (mADCorpObject != null && mADCorpObject.item != null) ? ((period >= mADCorpObject.item.size())
					? mADCorpObject.item.size() : period) : 0;
		}

		@Override
		public Object getItem(int position){
			return mADCorpObject.item.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			RightViewDownHolder holder;
			View view = convertView;

			// A row is inflated only when no recycled view is given; each cell layout is width by
			// height, and each line inside it half that height.
			if(view == null){ 
				holder = new RightViewDownHolder();
				view = activity.getLayoutInflater()
						.inflate(R.layout.item_legal_person_right_layout, parent, false);
				view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

				holder.dateLayout = (LinearLayout) view.findViewById(R.id.date);
				holder.dateLayout.getLayoutParams().height = height;
				holder.dateLayout.getLayoutParams().width = width;

				holder.dateUpText = (TextView) view.findViewById(R.id.date_up);
				holder.dateUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				// Each line takes half the cell height by integer division: a 60 px item height
				// gives 30 px per line, and an odd height such as 61 also gives 30.
				holder.dateUpText.getLayoutParams().height = height / 2;
				holder.dateUpText.getLayoutParams().width = width;

				holder.dateDownText = (TextView) view.findViewById(R.id.date_down);
				holder.dateDownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dateDownText.getLayoutParams().height = height / 2;
				holder.dateDownText.getLayoutParams().width = width;
				// The lower date line and the lower D line are INVISIBLE, so those cells show only
				// their upper line while keeping the space of both.
				holder.dateDownText.setVisibility(View.INVISIBLE);

				holder.dataALayout = (LinearLayout) view.findViewById(R.id.data_a);
				holder.dataALayout.getLayoutParams().height = height;
				holder.dataALayout.getLayoutParams().width = width;

				holder.dataAUpText = (TextView) view.findViewById(R.id.data_a_up);
				holder.dataAUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataAUpText.getLayoutParams().height = height / 2;
				holder.dataAUpText.getLayoutParams().width = width;

				holder.dataADownText = (TextView) view.findViewById(R.id.data_a_down);
				holder.dataADownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dataADownText.getLayoutParams().height = height / 2;
				holder.dataADownText.getLayoutParams().width = width;

				holder.dataBLayout = (LinearLayout) view.findViewById(R.id.data_b);
				holder.dataBLayout.getLayoutParams().height = height;
				holder.dataBLayout.getLayoutParams().width = width;

				holder.dataBUpText = (TextView) view.findViewById(R.id.data_b_up);
				holder.dataBUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataBUpText.getLayoutParams().height = height / 2;
				holder.dataBUpText.getLayoutParams().width = width;

				holder.dataBDownText = (TextView) view.findViewById(R.id.data_b_down);
				holder.dataBDownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dataBDownText.getLayoutParams().height = height / 2;
				holder.dataBDownText.getLayoutParams().width = width;

				holder.dataCLayout = (LinearLayout) view.findViewById(R.id.data_c);
				holder.dataCLayout.getLayoutParams().height = height;
				holder.dataCLayout.getLayoutParams().width = width;

				holder.dataCUpText = (TextView) view.findViewById(R.id.data_c_up);
				holder.dataCUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataCUpText.getLayoutParams().height = height / 2;
				holder.dataCUpText.getLayoutParams().width = width;

				holder.dataCDownText = (TextView) view.findViewById(R.id.data_c_down);
				holder.dataCDownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dataCDownText.getLayoutParams().height = height / 2;
				holder.dataCDownText.getLayoutParams().width = width;

				holder.dataDLayout = (LinearLayout) view.findViewById(R.id.data_d);
				holder.dataDLayout.getLayoutParams().height = height;
				holder.dataDLayout.getLayoutParams().width = width;

				holder.dataDUpText = (TextView) view.findViewById(R.id.data_d_up);
				holder.dataDUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataDUpText.getLayoutParams().height = height / 2;
				holder.dataDUpText.getLayoutParams().width = width;

				holder.dataDDownText = (TextView) view.findViewById(R.id.data_d_down);
				holder.dataDDownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dataDDownText.getLayoutParams().height = height / 2;
				holder.dataDDownText.getLayoutParams().width = width;
				holder.dataDDownText.setVisibility(View.INVISIBLE);

				view.setTag(holder);
			}else{
				holder = (RightViewDownHolder)view.getTag();
			}

			// All ten lines are cleared first because a recycled row still holds the previous
			// row's values.
			holder.dateUpText.setText("");
			holder.dateDownText.setText("");
			holder.dataAUpText.setText("");
			holder.dataADownText.setText("");
			holder.dataBUpText.setText("");
			holder.dataBDownText.setText("");
			holder.dataCUpText.setText("");
			holder.dataCDownText.setText("");
			holder.dataDUpText.setText("");
			holder.dataDDownText.setText("");

			if(productType.equals(TYPE_A)){
				final int textSize = (int) UICalculator.getRatioWidth(activity, 14);
				
				// Cell mapping: date shows a in both lines, A shows h over i, B j over k, C l over
				// m, and D shows f in both lines; the lower date and D lines stay invisible. Both
				// productType branches use the same mapping.
				UICalculator.setAutoText(holder.dateUpText, ((ADCorpObjectItem)getItem(position)).a,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dateDownText, ((ADCorpObjectItem)getItem(position)).a, 
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataAUpText, ((ADCorpObjectItem)getItem(position)).h,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataADownText, ((ADCorpObjectItem)getItem(position)).i,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBUpText, ((ADCorpObjectItem)getItem(position)).j,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBDownText, ((ADCorpObjectItem)getItem(position)).k,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCUpText, ((ADCorpObjectItem)getItem(position)).l,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCDownText, ((ADCorpObjectItem)getItem(position)).m,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDUpText, ((ADCorpObjectItem)getItem(position)).f,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDDownText, ((ADCorpObjectItem)getItem(position)).f,
						itemWidth, textSize);
			}else{
				final int textSize = (int) UICalculator.getRatioWidth(activity, 14);
				
				UICalculator.setAutoText(holder.dateUpText, ((ADCorpObjectItem)getItem(position)).a,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dateDownText, ((ADCorpObjectItem)getItem(position)).a, 
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataAUpText, ((ADCorpObjectItem)getItem(position)).h,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataADownText, ((ADCorpObjectItem)getItem(position)).i,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBUpText, ((ADCorpObjectItem)getItem(position)).j,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBDownText, ((ADCorpObjectItem)getItem(position)).k,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCUpText, ((ADCorpObjectItem)getItem(position)).l,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCDownText, ((ADCorpObjectItem)getItem(position)).m,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDUpText, ((ADCorpObjectItem)getItem(position)).f,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDDownText, ((ADCorpObjectItem)getItem(position)).f,
						itemWidth, textSize);
			}

			return view;
		}
	}

    /**
     * Upper left list: one summary row per period, up to periodCount rows, labelled from
     * leftperiodNames and filled from the object's period fields rather than its item list.
     */
    private class LeftItemUpAdapter extends BaseAdapter {

        private int width;
        private int height;
        private ADCorpObject mADCorpObject;

        @Override
        public int getCount() {

            // Rows come from periodCount in the reply; 0 before the first reply.
            return mADCorpObject == null ? 0 : mADCorpObject.periodCount;
        }

        @Override
        public Object getItem(int position) {

            // getView does not call this; rows are built from the object's period fields.
            return mADCorpObject.item.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LeftViewHolderUp vh;

            if (convertView == null) {
                vh = new LeftViewHolderUp();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_legal_person_left_layout, parent, false);

                convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                vh.dateView = (TextView) convertView.findViewById(R.id.date);
                // Upper rows use A16 text with a left-aligned date cell, unlike the centered Z06
                // date cell in the lower rows.
                vh.dateView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dateView.getLayoutParams().height = height;
                vh.dateView.getLayoutParams().width = width;
                vh.dateView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

                vh.dataAView = (TextView) convertView.findViewById(R.id.data_a);
                vh.dataAView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dataAView.getLayoutParams().height = height;
                vh.dataAView.getLayoutParams().width = width;
                vh.dataAView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

                vh.dataBView = (TextView) convertView.findViewById(R.id.data_b);
                vh.dataBView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dataBView.getLayoutParams().height = height;
                vh.dataBView.getLayoutParams().width = width;
                vh.dataBView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

                vh.dataCView = (TextView) convertView.findViewById(R.id.data_c);
                vh.dataCView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dataCView.getLayoutParams().height = height;
                vh.dataCView.getLayoutParams().width = width;
                vh.dataCView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

                vh.dataDView = (TextView) convertView.findViewById(R.id.data_d);
                vh.dataDView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                vh.dataDView.getLayoutParams().height = height;
                vh.dataDView.getLayoutParams().width = width;
                vh.dataDView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

                convertView.setTag(vh);

            } else {
                vh = (LeftViewHolderUp) convertView.getTag();
            }

            // Texts are cleared first because recycled rows keep the previous row's values.
            vh.dateView.setText("");
            vh.dataAView.setText("");
            vh.dataBView.setText("");
            vh.dataCView.setText("");
            vh.dataDView.setText("");

            // leftperiodNames needs an entry for every position below periodCount, since the label
            // is read by position.
            UICalculator.setAutoText(vh.dateView, leftperiodNames[position], itemWidth,
                    UICalculator.getRatioWidth(activity, 14));

            // Row 0 shows the 2 fields, row 1 the 6 fields, row 2 the 12 fields, and every later
            // row the 24 fields.
            if (position == 0) {
                UICalculator.setAutoText(vh.dataAView, mADCorpObject.f2, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataBView, mADCorpObject.i2, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataCView, mADCorpObject.d2, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataDView, mADCorpObject.v2, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                
            } else if (position == 1) {
                UICalculator.setAutoText(vh.dataAView, mADCorpObject.f6, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataBView, mADCorpObject.i6, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataCView, mADCorpObject.d6, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataDView, mADCorpObject.v6, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
            } else if (position == 2) {
                UICalculator.setAutoText(vh.dataAView, mADCorpObject.f12, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataBView, mADCorpObject.i12, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataCView, mADCorpObject.d12, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataDView, mADCorpObject.v12, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
            } else {
                UICalculator.setAutoText(vh.dataAView, mADCorpObject.f24, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataBView, mADCorpObject.i24, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataCView, mADCorpObject.d24, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
                UICalculator.setAutoText(vh.dataDView, mADCorpObject.v24, itemWidth,
                        UICalculator.getRatioWidth(activity, 14));
            }


            return convertView;
        }

        /**
         * Sizes used only when rows are inflated; call before the list first draws, since recycled
         * rows keep their sizes.
         */
        public void setItemWidthHeight(int itemWidth, int itemHeight) {
            width = itemWidth;
            height = itemHeight;
        }

        public void setContentData(ADCorpObject mADCorpObject) {
            this.mADCorpObject = mADCorpObject;
        }
    }

    /**
     * Cached views of one upper left row, stored in the row's tag.
     */
    private class LeftViewHolderUp {
        TextView dateView;
        TextView dataAView;
        TextView dataBView;
        TextView dataCView;
        TextView dataDView;
    }


    /**
     * Turns a double tap on the root or any list into a window size change. In multiple window
     * mode a "Simple" page sets isFullScreen and asks the parent with request code 100 and the
     * Area argument; any other page clears it and sends 101. Outside that mode the FRAME argument,
     * if present, is broadcast as NOTIFICATION_WINDOW_CHANGE.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                boolean mode = args.getBoolean("Simple");
                if(mode){
                    // isFullScreen changes here, but the panels are only resized by a later reset
                    // call, such as one from updateChange.
                    isFullScreen=true;
                    getParentFragment().onActivityResult(100, args.getInt("Area"), null);
                }
                else{
                    isFullScreen=false;
                    getParentFragment().onActivityResult(101, 0, null);
                }
            }
            else{
                //彈窗
                String frame = args.getString("FRAME");
                // Without a FRAME argument the double tap is still consumed but nothing is
                // broadcast.
                if(frame==null)
                    return true;
                Bundle b = new Bundle();
                b.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true consumes ACTION_DOWN in the touch listeners; returning false would
            // stop the views from passing on the rest of the gesture, and no double tap could be
            // reported.
            return true;
        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Every event inside a double tap is reported as handled, so the touch listeners
            // return true for it.
            return true;
        }
    }

}
