package com.drateto.function;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.AfterMarketLegalDiagram;
import com.drateto.widget.DratetoButton;

/**
 * 盤後三大法人
 */
public class LegalPerson extends BaseFragment implements IObserver {

    private final boolean DEBUG = false;
    private final String TAG = "LegalPerson";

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


    /**
     * Packed ARGB color held as a signed int.
     */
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

    private final int HANDLER_LEFT_CHANGE_TAB = 3;
    private final int UPDATE_LEFT_DATA = 4;

    private final int HANDLER_RIGHT_CHANGE_TAB = 5;
    private final int UPDATE_RIGHT_DATA = 6;
	
	/**
	 * Sent with msg.obj set to a Boolean: true or null expands the left panel, false collapses it.
	 */
	private final int HANDLER_LEFT_RESET_LAYOUT = 7 ;
    /**
     * Same message contract as the left reset, applied to the right panel.
     */
    private final int HANDLER_RIGHT_RESET_LAYOUT = 8 ;

    private DratetoButton left, right;
    private ListView leftupListview, leftdownListview;

    private LinearLayout LEFT_TAB_A;
    private LinearLayout LEFT_TAB_B;
    private LinearLayout LEFT_TAB_C;
    private LinearLayout LEFT_TAB_D;

    private TextView leftaUp, leftbUp, leftcUp, leftdUp;

	private TextView rightaUp, rightbUp, rightcUp, rightdUp;

    private LeftItemUpAdapter leftupAdapter;
    private LeftItemDownAdapter leftdownAdapter;

    private int tabIndex;

    /**
     * Index of the selected left period tab, 0 to 3, mapped to AfterMarketLegalDiagram.PERIOD.
     */
    private int lefttabIndex = 0;

    /**
     * Index of the selected right period tab, 0 to 3, mapped the same way as the left.
     */
    private int righttabIndex = 0;

    private boolean isFirst;

    private boolean isStock;

    private AfterMarketLegalDiagram leftdiagram;
    private RelativeLayout leftdiagramLayout;

    private AfterMarketLegalDiagram rightdiagram;
    private RelativeLayout rightdiagramLayout;

    private ADCorpObject mADCorpObject;

    private View layout_2;

    private int upWindowHeight;
    private int leftbottomTitleHeight;
    private int rightbottomTitleHeight;
    private int periodLeftTabLayoutHeight;
    private int periodRightTabLayoutHeight;
    private int rightdownWindowHeight;
    private int leftdownWindowHeight;

    /**
     * Read by the reset cases to decide whether the tab's period is kept on expand.
     */
    private boolean isFullScreen = false;

    private LinearLayout RIGHT_TAB_A, RIGHT_TAB_B, RIGHT_TAB_C, RIGHT_TAB_D;

    private LinearLayout lefttitle_layout, righttitle_layout, lefttitle_layout_data;

    private RightItemDownAdapter rightdownAdapter;

    private ListView rightdownListview;

    /**
     * All view work for this screen is funneled through this handler so updates from the network
     * callback run on the handler's thread; each case returns true to mark the message consumed,
     * and unknown ids fall through to false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CHANGE_TAB: {
                    // tabIndex 0 highlights the left button; any other value highlights the right
                    // one. The left and right panels are swapped only for stock items, otherwise
                    // only the button look changes.
                    if (tabIndex == 0) {
                        left.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        left.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        right.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        right.setTextColor(SkinUtility.getColor(SkinKey.A04));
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

                    return true;
                }

                case HANDLER_LAYOUT_CHANGE: {
                    // Visibility is toggled only when the stored page differs from the composite's
                    // current page; on the current page the layout is left as it is.
                    if (pageState.getInt("PAGE ") != Utility.getCompositeCurrentPage(pageState)) {
                        String touch = msg.getData().getString("TOUCH ");
                        // getString returns null when the bundle has no "TOUCH " entry, and then
                        // equals throws, so senders must always put that key. The key and the
                        // compared value both carry a trailing space and must match exactly.
                        if (touch.equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }


                case HANDLER_LEFT_CHANGE_TAB: {
                    // Exactly one of the four left tabs gets the pressed background and Z06 text
                    // color; the rest get the normal background and A04. Values above 2 select tab
                    // D.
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

                    if (lefttabIndex == 0) {
                        // The left tab index maps straight to PERIOD[index]; any index above 2
                        // falls into PERIOD[3].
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
                    // The period must be set on both adapter and diagram before UPDATE_LEFT_DATA
                    // runs, because that step redraws the titles and lists from the current
                    // period.
                    handler.sendEmptyMessage(UPDATE_LEFT_DATA);

                    return true;
                }

                // Titles and tab data are rebuilt before notifyDataSetChanged so both lists redraw
                // from the refreshed values.
                case UPDATE_LEFT_DATA: {

                    updateLeftTitleData();
                    updateLeftTabData();
                    leftupAdapter.notifyDataSetChanged();
                    leftdownAdapter.notifyDataSetChanged();
                    return true;
                }

                case HANDLER_RIGHT_CHANGE_TAB: {
                    // Same one-pressed-tab rule as the left side, applied to the right tabs A to
                    // D.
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

                    // Same mapping as on the left: tab 0 to 3 selects PERIOD[0] to PERIOD[3], with
                    // every other value taking PERIOD[3].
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
                    // Posted rather than run inline, so the refresh happens after this message
                    // returns, once the new period is in place.
                    handler.sendEmptyMessage(UPDATE_RIGHT_DATA);

                    return true;
                }

                // The right side has only a lower list, so unlike the left refresh there is no
                // upper adapter or tab data to rebuild.
                case UPDATE_RIGHT_DATA: {

                    updateRightTitleData();
                    rightdownAdapter.notifyDataSetChanged();
                    return true;
                }


                case HANDLER_LEFT_RESET_LAYOUT: {
                    // The local isFullScreen shadows the field; a null msg.obj counts as true, so
                    // sending this message without an object always restores the expanded layout
                    // with diagram and period tabs.
                    boolean isFullScreen = msg.obj == null ? true : (boolean) msg.obj;
                    if (isFullScreen) {

                        leftupListview.setVisibility(View.GONE);

                        // The fixed heights measured earlier are written back before the views are
                        // made visible again, so they reappear at their expanded sizes.
                        View layout = layout_2.findViewById(R.id.left_tab_layout);
                        ViewGroup.LayoutParams fsLP = layout.getLayoutParams();
                        fsLP.height = periodLeftTabLayoutHeight;
                        layout.requestLayout();
                        layout.postInvalidate();

                        fsLP = leftdiagramLayout.getLayoutParams();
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
                        // This reads the field, not the local: the field decides whether the
                        // selected left tab's period is restored or the period resets to PERIOD[0]
                        // when the diagram comes back.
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
                        // The period was just set above, so the refresh reflects it; visibility is
                        // restored only after the message is queued.
                        handler.sendEmptyMessage(UPDATE_LEFT_DATA);
                        layout.setVisibility(View.VISIBLE);
                        leftdiagramLayout.setVisibility(View.VISIBLE);
                        lefttitle_layout.setVisibility(View.VISIBLE);
                        lefttitle_layout_data.setVisibility(View.VISIBLE);
                        leftdownListview.setVisibility(View.VISIBLE);

                    } else {
                        // Collapsed mode hides the period tabs, diagram and title data row, and
                        // lets both lists wrap their content.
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
                        // In the collapsed layout the adapter is switched to PERIOD[3] while the
                        // diagram keeps its previous period, since the diagram is hidden here.
                        leftdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                        handler.sendEmptyMessage(UPDATE_LEFT_DATA);
                        lefttitle_layout.setVisibility(View.VISIBLE);
                        leftupListview.setVisibility(View.VISIBLE);
                        leftdownListview.setVisibility(View.VISIBLE);
                    }

                    return true;
                }

                case HANDLER_RIGHT_RESET_LAYOUT: {
                    // Same null-means-true rule as the left reset; the local shadows the field of
                    // the same name, which is read further down through LegalPerson.this.
                    boolean isFullScreen = msg.obj == null ? true : (boolean) msg.obj;
                    if (isFullScreen) {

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
                        // Field, not local: when the field is false the right side falls back to
                        // PERIOD[0] rather than the tab the user had picked.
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
                        // Collapsed right layout uses PERIOD[3] for the list only; the hidden
                        // diagram keeps whatever period it had.
                        rightdownAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                        handler.sendEmptyMessage(UPDATE_RIGHT_DATA);
                        righttitle_layout.setVisibility(View.VISIBLE);
                        rightdownListview.setVisibility(View.VISIBLE);
                    }

                    return true;
                }
            }


            return false;
        }
    });

    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(TelegramData data) {

            // Both the gateway code and the peter code must be 0 for the payload to be parsed; any
            // other value shows the server message instead.
            if (data.gatewayCode == 0 && data.peterCode == 0) {

                mADCorpObject = ParserTelegram.parseADCorp(data.json);
                // Cleared only after a successful reply, so a failed or timed-out query leaves
                // isFirst as it was.
                isFirst = false;
                // Data goes to the left views when tabIndex is 0; the right views are fed only for
                // stock items. A non-stock item with tabIndex 1 parses the data but refreshes
                // nothing. tabIndex also indexes PERIOD here, so it must stay within that array's
                // bounds.
                if (tabIndex == 0) {
                    // 開始準備畫圖
                    leftdiagram.setContentData(mADCorpObject, AfterMarketLegalDiagram.PERIOD[tabIndex]);

                    leftupAdapter.setContentData(mADCorpObject);

                    leftdownAdapter.setContentData(mADCorpObject);

                    handler.sendEmptyMessage(UPDATE_LEFT_DATA);
                } else if (isStock) {
                    // 開始準備畫圖
                    rightdiagram.setContentData(mADCorpObject, AfterMarketLegalDiagram.PERIOD[tabIndex]);

                    rightdownAdapter.setContentData(mADCorpObject);

                    handler.sendEmptyMessage(UPDATE_RIGHT_DATA);
                }
            } else {

                // On a non-zero code the reply message is shown as is; the stored data and the
                // views are left unchanged.
                ToastUtility.showMessage(context, data.message);
            }

        }

        @Override
        public void callbackTimeout() {
            // A timeout only shows a message looked up by the WITH_SERVER_EXCHANGE_DATA_TIMEOUT
            // key; no retry happens here.
            ToastUtility.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }

    };

}
