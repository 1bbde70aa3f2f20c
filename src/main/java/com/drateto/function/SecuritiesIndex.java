/*
 * Shows one ADLoanStk data set, fetched by telegram, on three switchable pages, each pairing a
 * chart widget with a list fed by its own BaseAdapter. refreshData publishes the request. The
 * queryTW callback parses the reply into the shared mADLoanStk and posts handler messages that
 * push it into every chart and adapter. All visible changes run through one Handler keyed by
 * message number. Tab and sub-tab indexes persist in preferences and in the saved Bundle, and a
 * sub-tab index picks a PERIOD entry that limits how many rows appear. Pages are sized only after
 * the first layout pass, when the root height is known.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.object.ADLoanStkItem;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.AfterMarketSecuritiesIndex;
import com.drateto.widget.AfterMarketSecuritiesOffset;
import com.drateto.widget.AfterMarketSecuritiesProportion;
import com.drateto.widget.AfterMarketSecuritiesStock;
import com.drateto.widget.DratetoButton;

/**
 * Acts as an IObserver so the composite container can notify it through updateChange. Registration
 * happens in onCreateView and removal in onDestroyView, both only when isComposite is set.
 */
public class SecuritiesIndex extends BaseFragment
        implements IObserver {
    private final boolean DEBUG = false;
    private final String TAG = "SecuritiesIndex";
    private final int DEFAULT_TOP_TAB_HEIGHT = 30;
    private final int DEFAULT_TOP_TAB_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_HEIGHT = 30;
    public final int A = 0;
    public final int B = 1;
    public final int C = 2;
    public final int D = 3;
    /**
     * Period table shared with the A chart widget. Sub-tab indexes 0 to 3 select an entry, so it
     * is read at indexes up to 3 and must hold at least four values. The adapters use the chosen
     * entry as a row limit in getCount.
     */
    public final int[] PERIOD = AfterMarketSecuritiesIndex.PERIOD;
    public final int DEFAULT_CHILD_TOP_TAB_HEIGHT = 34;
    public final int DEFAULT_CHILD_TOP_TAB_TEXT_SIZE = 14;
    public final int DEFAULT_CHILD_ITEM_TEXT_SIZE = 14;
    public final int DEFAULT_CHILD_ITEM_HEIGHT = 40;
    public final int DEFAULT_BUTTOM_TITLE_HEIGHT = 30;
    /**
     * The handler switches on literal numbers that equal these constants. A renumbered constant
     * must therefore be matched in the case labels and in every Message.what set in this class.
     */
    private final int HANDLER_CHANGE_TAB = 0;
    private final int HANDLER_LAYOUT_CHANGE = 1;
    private final int HANDLER_A_CHANGE_TAB = 2;
    private final int UPDATE_A_DATA = 3;
    private final int HANDLER_A_RESET_LAYOUT = 4;
    private final int HANDLER_C_CHANGE_TAB = 8;
    private final int UPDATE_C_DATA = 9;
    private final int HANDLER_C_RESET_LAYOUT = 10;
    private final int HANDLER_D_CHANGE_TAB = 11;
    private final int UPDATE_D_DATA = 12;
    private final int HANDLER_D_RESET_LAYOUT = 13;
    /**
     * Top tab labels, split on commas from a message property. Indexes 0 to 2 are read for the
     * three top tabs, so the property needs at least three entries.
     */
    private String[] titlteNames;
    private String[] titleCodes;
    private int topTabTextSize;
    /**
     * Selected top tab, 0 to 2. It equals the id given to the matching button, which the click
     * listeners compare against to skip re-selecting the current tab.
     */
    private int tabIndex;
    /**
     * Root of the inflated layout. Every page view is looked up under it, and its measured height
     * drives all window heights computed in setAllHeight.
     */
    private View layout_2;
    /**
     * True while the chart and list are both shown in full screen; false shows the list alone. The
     * icon toggles it, updateChange forces it back to true, and it is passed as msg.obj to reset
     * messages 4, 10 and 13.
     */
    private boolean isListIcon;
    private ImageView icon;
    /**
     * Holds the code from the last setSTKItem call, or an empty string when the item has none. It
     * is saved and restored with the instance state.
     */
    private String idCode;
    private DratetoButton tabA;
    private DratetoButton tabB;
    private DratetoButton tabC;
    private GestureDetector gestureDetector;
    /**
     * Bound to the looper of the thread that constructs the fragment, so every view update below
     * runs on that thread wherever the telegram callback or observer notification came from. Each
     * handled case returns true to mark the message consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Top-tab switch. It highlights the selected button with the pressed drawable and
                // Z06 text, resets the other two to the normal drawable and A04 text, then shows
                // exactly one page container and hides the other two.
                case 0:
                    // Top tab 0 shows the A page, tab 1 shows the C page, and any other index
                    // shows the D page. So the B button leads to c_main_layoyt and the C button to
                    // d_main_layoyt.
                    if (SecuritiesIndex.this.tabIndex == 0) {
                        SecuritiesIndex.this.tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.tabA.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.tabB.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.tabC.setTextColor(SkinUtility.getColor(SkinKey.A04));


                        SecuritiesIndex.this.layout_2.findViewById(R.id.a_main_layoyt).setVisibility(View.VISIBLE);
                        SecuritiesIndex.this.layout_2.findViewById(R.id.c_main_layoyt).setVisibility(View.GONE);
                        SecuritiesIndex.this.layout_2.findViewById(R.id.d_main_layoyt).setVisibility(View.GONE);
                    } else if (SecuritiesIndex.this.tabIndex == 1) {
                        SecuritiesIndex.this.tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.tabA.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.tabB.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.tabC.setTextColor(SkinUtility.getColor(SkinKey.A04));


                        SecuritiesIndex.this.layout_2.findViewById(R.id.a_main_layoyt).setVisibility(View.GONE);
                        SecuritiesIndex.this.layout_2.findViewById(R.id.c_main_layoyt).setVisibility(View.VISIBLE);
                        SecuritiesIndex.this.layout_2.findViewById(R.id.d_main_layoyt).setVisibility(View.GONE);
                    } else {
                        SecuritiesIndex.this.tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.tabA.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.tabB.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.tabC.setTextColor(SkinUtility.getColor(SkinKey.Z06));


                        SecuritiesIndex.this.layout_2.findViewById(R.id.a_main_layoyt).setVisibility(View.GONE);
                        SecuritiesIndex.this.layout_2.findViewById(R.id.c_main_layoyt).setVisibility(View.GONE);
                        SecuritiesIndex.this.layout_2.findViewById(R.id.d_main_layoyt).setVisibility(View.VISIBLE);
                    }


                    return true;
                // Touch notification from the container, sent by updateChange with the touch
                // Bundle as message data. Only when this fragment's PAGE argument differs from the
                // composite's current page, the root is hidden on the down touch value and shown
                // for any other value.
                case 1:
                    if (SecuritiesIndex.this.fragmentArgs.getInt("PAGE ") != Utility.getCompositeCurrentPage(SecuritiesIndex.this.fragmentArgs)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            SecuritiesIndex.this.layout_2.setVisibility(View.GONE);
                        } else {
                            SecuritiesIndex.this.layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                // A-page sub-tab switch. It highlights one of four buttons, sets the period on
                // both adapter and chart, then rebinds the adapter so the list length follows the
                // new period.
                case 2:
                    if (SecuritiesIndex.this.atabIndex == 0) {
                        SecuritiesIndex.this.aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.aTAB_A.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (SecuritiesIndex.this.atabIndex == 1) {
                        SecuritiesIndex.this.aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.aTAB_B.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (SecuritiesIndex.this.atabIndex == 2) {
                        SecuritiesIndex.this.aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.aTAB_C.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {
                        SecuritiesIndex.this.aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.aTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.aTAB_D.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }

                    // Only full screen honours the sub-tab; the simple view is fixed at PERIOD[0].
                    // Example: atabIndex 2 gives PERIOD[2] to both adapter and chart in full
                    // screen, while the same index in simple mode still gives PERIOD[0].
                    if (SecuritiesIndex.this.isFullScreen) {
                        if (SecuritiesIndex.this.atabIndex == 0) {
                            SecuritiesIndex.this.aAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                            SecuritiesIndex.this.adiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                        } else if (SecuritiesIndex.this.atabIndex == 1) {
                            SecuritiesIndex.this.aAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[1]);
                            SecuritiesIndex.this.adiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[1]);
                        } else if (SecuritiesIndex.this.atabIndex == 2) {
                            SecuritiesIndex.this.aAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[2]);
                            SecuritiesIndex.this.adiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[2]);
                        } else {
                            SecuritiesIndex.this.aAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[3]);
                            SecuritiesIndex.this.adiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[3]);
                        }
                    } else {
                        SecuritiesIndex.this.aAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                        SecuritiesIndex.this.adiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                    }

                    // setContentData recomputes the period from atabIndex and isFullScreen by the
                    // same rule as above, so the adapter ends with the same value.
                    // notifyDataSetChanged then makes the list call getCount and getView again.
                    SecuritiesIndex.this.aAdapter.setContentData(SecuritiesIndex.this.mADLoanStk);
                    SecuritiesIndex.this.aAdapter.notifyDataSetChanged();

                    return true;
                // Posted by queryTW after new data arrives. It hands mADLoanStk to the chart with
                // the period of the current mode and sub-tab, then rebinds the A adapter so its
                // row count follows the new data.
                case 3:
                    if (SecuritiesIndex.this.isFullScreen) {
                        SecuritiesIndex.this.adiagram.setContentData(SecuritiesIndex.this.mADLoanStk, SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.atabIndex]);
                    } else {
                        SecuritiesIndex.this.adiagram.setContentData(SecuritiesIndex.this.mADLoanStk, SecuritiesIndex.this.PERIOD[0]);
                    }

                    SecuritiesIndex.this.aAdapter.setContentData(SecuritiesIndex.this.mADLoanStk);
                    SecuritiesIndex.this.aAdapter.notifyDataSetChanged();

                    return true;
                // Final step of resetALayout, which has already set the parts GONE and had
                // setAllHeight recompute sizes. It refreshes the chart titles for the mode, then
                // re-shows and resizes the parts according to the mode and the Boolean in msg.obj.
                case 4:
                    SecuritiesIndex.this.aSetLeftRightText();
                    Object obj5 = msg.obj;
                    // A missing msg.obj counts as true, meaning chart-and-list mode. resetALayout
                    // always supplies isListIcon here.
                    boolean show5 = obj5 == null ? true : ((Boolean) obj5).booleanValue();
                    if (SecuritiesIndex.this.isFullScreen) {
                        if (show5) {
                            SecuritiesIndex.this.adiagram.setPeriod(SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.atabIndex]);
                            SecuritiesIndex.this.aAdapter.setPeriod(SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.atabIndex]);

                            SecuritiesIndex.this.aAdapter.notifyDataSetChanged();


                            // The sub-tab bar gets 30 ratio units, as in createALayout. The chart,
                            // title strip and list then take the heights that setAllHeight split
                            // from the root height.
                            SecuritiesIndex.this.layout_2.findViewById(R.id.atab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 30);
                            SecuritiesIndex.this.layout_2.findViewById(R.id.atab_layout).requestLayout();
                            SecuritiesIndex.this.layout_2.findViewById(R.id.atab_layout).postInvalidate();

                            // aupWindowHeight and adownWindowHeight are the A-page halves. They
                            // set aside the taller three-line title strip (abottomTitleHeight),
                            // not the bottomTitleHeight used by the C and D pages.
                            SecuritiesIndex.this.adiagramLayout.getLayoutParams().height = SecuritiesIndex.this.aupWindowHeight;
                            SecuritiesIndex.this.adiagramLayout.requestLayout();
                            SecuritiesIndex.this.adiagramLayout.postInvalidate();


                            SecuritiesIndex.this.atitle_layout.getLayoutParams().height = SecuritiesIndex.this.abottomTitleHeight;
                            SecuritiesIndex.this.atitle_layout.requestLayout();
                            SecuritiesIndex.this.atitle_layout.postInvalidate();


                            SecuritiesIndex.this.alistview.getLayoutParams().height = SecuritiesIndex.this.adownWindowHeight;
                            SecuritiesIndex.this.alistview.requestLayout();
                            SecuritiesIndex.this.alistview.postInvalidate();

                            SecuritiesIndex.this.layout_2.findViewById(R.id.atab_layout).setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.adiagramLayout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.atitle_layout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.alistview.setVisibility(View.VISIBLE);
                        } else {
                            SecuritiesIndex.this.aAdapter.setPeriod(SecuritiesIndex.this.PERIOD[3]);
                            SecuritiesIndex.this.aAdapter.notifyDataSetChanged();


                            SecuritiesIndex.this.atitle_layout.getLayoutParams().height = SecuritiesIndex.this.abottomTitleHeight;
                            SecuritiesIndex.this.atitle_layout.requestLayout();
                            SecuritiesIndex.this.atitle_layout.postInvalidate();


                            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the list sizes itself
                            // to its rows.
                            SecuritiesIndex.this.alistview.getLayoutParams().height = -2;
                            SecuritiesIndex.this.alistview.requestLayout();
                            SecuritiesIndex.this.alistview.postInvalidate();

                            SecuritiesIndex.this.atitle_layout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.alistview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SecuritiesIndex.this.adiagram.setPeriod(SecuritiesIndex.this.PERIOD[0]);
                        SecuritiesIndex.this.adiagram.requestLayout();
                        SecuritiesIndex.this.adiagram.postInvalidate();

                        SecuritiesIndex.this.adiagramLayout.setVisibility(View.VISIBLE);
                    }


                    return true;
                // C-page counterpart of message 2. It is driven by ctabIndex and applied to cTAB_A
                // to cTAB_D, cAdapter and cdiagram.
                case 8:
                    if (SecuritiesIndex.this.ctabIndex == 0) {
                        SecuritiesIndex.this.cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.cTAB_A.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (SecuritiesIndex.this.ctabIndex == 1) {
                        SecuritiesIndex.this.cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.cTAB_B.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (SecuritiesIndex.this.ctabIndex == 2) {
                        SecuritiesIndex.this.cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.cTAB_C.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {
                        SecuritiesIndex.this.cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.cTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.cTAB_D.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }


                    if (SecuritiesIndex.this.isFullScreen) {
                        if (SecuritiesIndex.this.ctabIndex == 0) {
                            SecuritiesIndex.this.cAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                            SecuritiesIndex.this.cdiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                        } else if (SecuritiesIndex.this.ctabIndex == 1) {
                            SecuritiesIndex.this.cAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[1]);
                            SecuritiesIndex.this.cdiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[1]);
                        } else if (SecuritiesIndex.this.ctabIndex == 2) {
                            SecuritiesIndex.this.cAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[2]);
                            SecuritiesIndex.this.cdiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[2]);
                        } else {
                            SecuritiesIndex.this.cAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[3]);
                            SecuritiesIndex.this.cdiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[3]);
                        }
                    } else {
                        SecuritiesIndex.this.cAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                        SecuritiesIndex.this.cdiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                    }

                    SecuritiesIndex.this.cAdapter.setContentData(SecuritiesIndex.this.mADLoanStk);
                    SecuritiesIndex.this.cAdapter.notifyDataSetChanged();

                    return true;
                // C-page counterpart of message 3, posted by queryTW together with messages 3 and
                // 12.
                case 9:
                    if (SecuritiesIndex.this.isFullScreen) {
                        SecuritiesIndex.this.cdiagram.setContentData(SecuritiesIndex.this.mADLoanStk, SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.ctabIndex]);
                    } else {
                        SecuritiesIndex.this.cdiagram.setContentData(SecuritiesIndex.this.mADLoanStk, SecuritiesIndex.this.PERIOD[0]);
                    }

                    SecuritiesIndex.this.cAdapter.setContentData(SecuritiesIndex.this.mADLoanStk);
                    SecuritiesIndex.this.cAdapter.notifyDataSetChanged();

                    return true;
                // C-page counterpart of message 4, posted by resetCLayout.
                // cSetLeftRightTextAndColor also reapplies the chart's text sizes and colours each
                // time.
                case 10:
                    SecuritiesIndex.this.cSetLeftRightTextAndColor();
                    Object obj6 = msg.obj;
                    boolean show6 = obj6 == null ? true : ((Boolean) obj6).booleanValue();
                    if (SecuritiesIndex.this.isFullScreen) {
                        if (show6) {
                            SecuritiesIndex.this.cdiagram.setPeriod(SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.ctabIndex]);
                            SecuritiesIndex.this.cAdapter.setPeriod(SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.ctabIndex]);

                            SecuritiesIndex.this.cAdapter.notifyDataSetChanged();


                            SecuritiesIndex.this.layout_2.findViewById(R.id.ctab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 30);
                            SecuritiesIndex.this.layout_2.findViewById(R.id.ctab_layout).requestLayout();
                            SecuritiesIndex.this.layout_2.findViewById(R.id.ctab_layout).postInvalidate();

                            // The C and D pages share upWindowHeight, bottomTitleHeight and
                            // downWindowHeight, all computed in setAllHeight from the single-row
                            // title height.
                            SecuritiesIndex.this.cdiagramLayout.getLayoutParams().height = SecuritiesIndex.this.upWindowHeight;
                            SecuritiesIndex.this.cdiagramLayout.requestLayout();
                            SecuritiesIndex.this.cdiagramLayout.postInvalidate();


                            SecuritiesIndex.this.ctitle_layout.getLayoutParams().height = SecuritiesIndex.this.bottomTitleHeight;
                            SecuritiesIndex.this.ctitle_layout.requestLayout();
                            SecuritiesIndex.this.ctitle_layout.postInvalidate();


                            SecuritiesIndex.this.clistview.getLayoutParams().height = SecuritiesIndex.this.downWindowHeight;
                            SecuritiesIndex.this.clistview.requestLayout();
                            SecuritiesIndex.this.clistview.postInvalidate();

                            SecuritiesIndex.this.layout_2.findViewById(R.id.ctab_layout).setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.cdiagramLayout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.ctitle_layout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.clistview.setVisibility(View.VISIBLE);
                        } else {
                            SecuritiesIndex.this.cAdapter.setPeriod(SecuritiesIndex.this.PERIOD[3]);
                            SecuritiesIndex.this.cAdapter.notifyDataSetChanged();


                            SecuritiesIndex.this.ctitle_layout.getLayoutParams().height = SecuritiesIndex.this.bottomTitleHeight;
                            SecuritiesIndex.this.ctitle_layout.requestLayout();
                            SecuritiesIndex.this.ctitle_layout.postInvalidate();


                            SecuritiesIndex.this.clistview.getLayoutParams().height = -2;
                            SecuritiesIndex.this.clistview.requestLayout();
                            SecuritiesIndex.this.clistview.postInvalidate();

                            SecuritiesIndex.this.ctitle_layout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.clistview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SecuritiesIndex.this.cdiagram.setPeriod(SecuritiesIndex.this.PERIOD[0]);
                        SecuritiesIndex.this.cdiagram.requestLayout();
                        SecuritiesIndex.this.cdiagram.postInvalidate();

                        SecuritiesIndex.this.cdiagramLayout.setVisibility(View.VISIBLE);
                    }


                    return true;
                // D-page counterpart of message 2, driven by dtabIndex and applied to dTAB_A to
                // dTAB_D, dAdapter and ddiagram.
                case 11:
                    if (SecuritiesIndex.this.dtabIndex == 0) {
                        SecuritiesIndex.this.dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.dTAB_A.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (SecuritiesIndex.this.dtabIndex == 1) {
                        SecuritiesIndex.this.dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.dTAB_B.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (SecuritiesIndex.this.dtabIndex == 2) {
                        SecuritiesIndex.this.dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.dTAB_C.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        SecuritiesIndex.this.dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {
                        SecuritiesIndex.this.dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        SecuritiesIndex.this.dTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        SecuritiesIndex.this.dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        SecuritiesIndex.this.dTAB_D.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }


                    if (SecuritiesIndex.this.isFullScreen) {
                        if (SecuritiesIndex.this.dtabIndex == 0) {
                            SecuritiesIndex.this.dAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                            SecuritiesIndex.this.ddiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                        } else if (SecuritiesIndex.this.dtabIndex == 1) {
                            SecuritiesIndex.this.dAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[1]);
                            SecuritiesIndex.this.ddiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[1]);
                        } else if (SecuritiesIndex.this.dtabIndex == 2) {
                            SecuritiesIndex.this.dAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[2]);
                            SecuritiesIndex.this.ddiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[2]);
                        } else {
                            SecuritiesIndex.this.dAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[3]);
                            SecuritiesIndex.this.ddiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[3]);
                        }
                    } else {
                        SecuritiesIndex.this.dAdapter.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                        SecuritiesIndex.this.ddiagram.setPeriod(AfterMarketSecuritiesIndex.PERIOD[0]);
                    }

                    SecuritiesIndex.this.dAdapter.setContentData(SecuritiesIndex.this.mADLoanStk);
                    SecuritiesIndex.this.dAdapter.notifyDataSetChanged();

                    return true;
                // D-page counterpart of message 3, posted by queryTW.
                case 12:
                    if (SecuritiesIndex.this.isFullScreen) {
                        SecuritiesIndex.this.ddiagram.setContentData(SecuritiesIndex.this.mADLoanStk, SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.dtabIndex]);
                    } else {
                        SecuritiesIndex.this.ddiagram.setContentData(SecuritiesIndex.this.mADLoanStk, SecuritiesIndex.this.PERIOD[0]);
                    }

                    SecuritiesIndex.this.dAdapter.setContentData(SecuritiesIndex.this.mADLoanStk);
                    SecuritiesIndex.this.dAdapter.notifyDataSetChanged();

                    return true;
                // D-page counterpart of message 4, posted by resetDLayout.
                case 13:
                    SecuritiesIndex.this.dSetLeftRightTextAndColor();
                    Object obj7 = msg.obj;
                    boolean show7 = obj7 == null ? true : ((Boolean) obj7).booleanValue();
                    if (SecuritiesIndex.this.isFullScreen) {
                        if (show7) {
                            SecuritiesIndex.this.ddiagram.setPeriod(SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.dtabIndex]);
                            SecuritiesIndex.this.dAdapter.setPeriod(SecuritiesIndex.this.PERIOD[SecuritiesIndex.this.dtabIndex]);

                            SecuritiesIndex.this.dAdapter.notifyDataSetChanged();


                            SecuritiesIndex.this.layout_2.findViewById(R.id.dtab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 30);
                            SecuritiesIndex.this.layout_2.findViewById(R.id.dtab_layout).requestLayout();
                            SecuritiesIndex.this.layout_2.findViewById(R.id.dtab_layout).postInvalidate();

                            SecuritiesIndex.this.ddiagramLayout.getLayoutParams().height = SecuritiesIndex.this.upWindowHeight;
                            SecuritiesIndex.this.ddiagramLayout.requestLayout();
                            SecuritiesIndex.this.ddiagramLayout.postInvalidate();


                            SecuritiesIndex.this.dtitle_layout.getLayoutParams().height = SecuritiesIndex.this.bottomTitleHeight;
                            SecuritiesIndex.this.dtitle_layout.requestLayout();
                            SecuritiesIndex.this.dtitle_layout.postInvalidate();


                            SecuritiesIndex.this.dlistview.getLayoutParams().height = SecuritiesIndex.this.downWindowHeight;
                            SecuritiesIndex.this.dlistview.requestLayout();
                            SecuritiesIndex.this.dlistview.postInvalidate();

                            SecuritiesIndex.this.layout_2.findViewById(R.id.dtab_layout).setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.ddiagramLayout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.dtitle_layout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.dlistview.setVisibility(View.VISIBLE);
                        } else {
                            SecuritiesIndex.this.dAdapter.setPeriod(SecuritiesIndex.this.PERIOD[3]);
                            SecuritiesIndex.this.dAdapter.notifyDataSetChanged();


                            SecuritiesIndex.this.dtitle_layout.getLayoutParams().height = SecuritiesIndex.this.bottomTitleHeight;
                            SecuritiesIndex.this.dtitle_layout.requestLayout();
                            SecuritiesIndex.this.dtitle_layout.postInvalidate();


                            SecuritiesIndex.this.dlistview.getLayoutParams().height = -2;
                            SecuritiesIndex.this.dlistview.requestLayout();
                            SecuritiesIndex.this.dlistview.postInvalidate();

                            SecuritiesIndex.this.dtitle_layout.setVisibility(View.VISIBLE);
                            SecuritiesIndex.this.dlistview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SecuritiesIndex.this.ddiagram.setPeriod(SecuritiesIndex.this.PERIOD[0]);
                        SecuritiesIndex.this.ddiagram.requestLayout();
                        SecuritiesIndex.this.ddiagram.postInvalidate();

                        SecuritiesIndex.this.ddiagramLayout.setVisibility(View.VISIBLE);
                    }


                    return true;
            }
            // Returning false for any other what value lets the Handler's own handleMessage see
            // the message.
            return false;
        }
    });
    /**
     * Receives the reply to the request sent in sendTelegram. On success the shared mADLoanStk is
     * replaced and messages 3, 9 and 12 refresh all three pages; otherwise the server's message is
     * shown as a toast.
     */
    private ICallback queryTW = new ICallback() {
        public void callback(TelegramData telegramData) {
            // Both gateway and peter codes must be 0 for the reply to be parsed. Any other
            // combination takes the toast branch and leaves mADLoanStk unchanged.
            if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0)) {
                SecuritiesIndex.this.mADLoanStk = ParserTelegram.parseADLoanStk(telegramData.json);

                // The updates are sent through the handler rather than applied here, so the chart
                // and list changes run on the handler's thread.
                SecuritiesIndex.this.handler.sendEmptyMessage(3);
                SecuritiesIndex.this.handler.sendEmptyMessage(9);
                SecuritiesIndex.this.handler.sendEmptyMessage(12);
            } else {
                ToastUtility.showMessage(SecuritiesIndex.this.activity, telegramData.message);
            }
        }

        // A timeout leaves mADLoanStk and the views as they were. It only shows the configured
        // timeout message.
        public void callbackTimeout() {
            ToastUtility.showMessage(SecuritiesIndex.this.activity, SecuritiesIndex.this.messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };
    /**
     * Chooses between the full-screen layout (sub-tabs, chart, title strip, list and switch icon)
     * and the simple chart-only layout. onCreate sets it false on first creation, and
     * onActivityCreated can overwrite it from the Medium or Simple argument. It is not written to
     * the Bundle.
     */
    private boolean isFullScreen;
    /**
     * Window state taken from the STATUS argument and updated from AFTER_STATUS on each
     * WINDOW_CHANGE notification.
     */
    private int mWindowState;
    /**
     * Sub-tab labels shared by all three pages. Indexes 0 to 3 are read, so the property needs at
     * least four entries. They are re-read from properties on every creation.
     */
    private String[] subtitlteNames;
    private String[] subtitleCodes;
    private int subtopTabTextSize;
    private DratetoButton aTAB_A;
    private DratetoButton aTAB_B;
    private DratetoButton aTAB_C;
    private DratetoButton aTAB_D;
    private RelativeLayout adiagramLayout;
    private AfterMarketSecuritiesIndex adiagram;
    private ListView alistview;
    private aItemAdapter aAdapter;
    /**
     * A-page sub-tab, 0 to 3, equal to the button id. It picks PERIOD[atabIndex] in full screen
     * and is persisted under its own preference key.
     */
    private int atabIndex;
    /**
     * Row height for the C and D lists, 30 ratio units.
     */
    private int itemHeight;
    private int aitemWidth;
    private LinearLayout atitle_layout;
    /**
     * A-page title strip texts. Indexes 0 to 4 are read, for the date cell and four value labels.
     */
    private String[] abottomTitle;
    /**
     * Three 14-unit text lines plus 10 units. Example: if getRatioWidth gives 28 for 14 and 20 for
     * 10, the height is 28*3+20 = 104 pixels.
     */
    private int abottomTitleHeight;
    /**
     * Latest parsed reply, shared by all three pages. It is null until the first successful
     * callback, and while it is null each adapter reports zero rows.
     */
    private ADLoanStk mADLoanStk;
    /**
     * Title strip height for the C and D pages: 30 ratio units in full screen, 0 otherwise.
     */
    private int bottomTitleHeight;
    /**
     * Chart height for the C and D pages. downWindowHeight is the list height, and lastHeight is
     * their sum.
     */
    private int upWindowHeight;
    private int downWindowHeight;
    private int lastHeight;
    /**
     * A-page list and chart heights, split from alastHeight the same way as the C and D values.
     */
    private int adownWindowHeight;
    private int aupWindowHeight;
    private int alastHeight;
    private DratetoButton cTAB_A;
    private DratetoButton cTAB_B;
    private DratetoButton cTAB_C;
    private DratetoButton cTAB_D;
    private RelativeLayout cdiagramLayout;
    private AfterMarketSecuritiesOffset cdiagram;
    private ListView clistview;
    private cItemAdapter cAdapter;
    private int ctabIndex;
    private LinearLayout ctitle_layout;
    /**
     * C-page title texts. The loop in createCLayout draws every entry and gives indexes 1 and 3 an
     * icon.
     */
    private String[] cbottomTitle;
    /**
     * A quarter of the screen width. It is the cell width of each C title entry and of each of the
     * four C list columns.
     */
    private int citemWidth;
    private DratetoButton dTAB_A;
    private DratetoButton dTAB_B;
    private DratetoButton dTAB_C;
    private DratetoButton dTAB_D;
    private RelativeLayout ddiagramLayout;
    private AfterMarketSecuritiesProportion ddiagram;
    private ListView dlistview;
    private dItemAdapter dAdapter;
    private int dtabIndex;
    private LinearLayout dtitle_layout;
    /**
     * D-page title texts, drawn in createDLayout with icons on indexes 1 and 2.
     */
    private String[] dbottomTitle;
    /**
     * A third of the screen width, used for the D date column; the two D value columns each take
     * half of what is left.
     */
    private int ditemWidth;

    /**
     * Each property is split on commas and its first two parts are used, so it needs at least two
     * entries. Full screen passes an empty first part and only the second; the simple view passes
     * both.
     */
    private void aSetLeftRightText() {
        String[] tempTitle = null;
        if (this.isFullScreen) {
            tempTitle = this.messageProperties.getProperty("SECURITIES_A_INDEX_LEFT_TITLE").split(",");


            this.adiagram.setLeftText("", tempTitle[1]);

            tempTitle = this.messageProperties.getProperty("SECURITIES_A_INDEX_RIGHT_TITLE").split(",");


            this.adiagram.setRightText("", tempTitle[1]);
        } else {
            tempTitle = this.messageProperties.getProperty("SECURITIES_A_INDEX_LEFT_TITLE").split(",");


            this.adiagram.setLeftText(tempTitle[0], tempTitle[1]);

            tempTitle = this.messageProperties.getProperty("SECURITIES_A_INDEX_RIGHT_TITLE").split(",");


            this.adiagram.setRightText(tempTitle[0], tempTitle[1]);
        }
    }

    /**
     * Applies the same split-on-comma rule to the B title properties, after setting a 10-unit text
     * size on both sides. The left colour is a fixed ARGB int and the right one comes from skin
     * key A00.
     */
    private void cSetLeftRightTextAndColor() {
        String[] tempTitle = null;

        tempTitle = this.messageProperties.getProperty("SECURITIES_B_INDEX_LEFT_TITLE").split(",");

        String[] tempTitle2 = this.messageProperties.getProperty("SECURITIES_B_INDEX_RIGHT_TITLE").split(",");


        if (this.isFullScreen) {
            this.cdiagram.setLeftTextSizeAndColor((int) UICalculator.getRatioWidth(this.activity, 10), -16736615);
            this.cdiagram.setRightTextSizeAndColor((int) UICalculator.getRatioWidth(this.activity, 10), SkinUtility.getColor(SkinKey.A00));


            this.cdiagram.setLeftText("", tempTitle[1]);

            this.cdiagram.setRightText("", tempTitle2[1]);
        } else {
            this.cdiagram.setLeftTextSizeAndColor((int) UICalculator.getRatioWidth(this.activity, 10), -16736615);
            this.cdiagram.setRightTextSizeAndColor((int) UICalculator.getRatioWidth(this.activity, 10), SkinUtility.getColor(SkinKey.A00));


            this.cdiagram.setLeftText(tempTitle[0], tempTitle[1]);

            this.cdiagram.setRightText(tempTitle2[0], tempTitle2[1]);
        }
    }

    /**
     * Click entry point for the top tabs; it records the change as coming from a click.
     */
    private void changeTab(int tabIndex) {
        changeTab(tabIndex, true);
    }

    /**
     * Stores the index in the field and in preferences before queuing message 0, so a later
     * onCreate without a saved Bundle reopens on the same tab. The highlight and page swap happen
     * when the handler runs, not within this call.
     */
    private void changeTab(int tabIndex, boolean fromClick) {
        SharePreferenceManager prefManager = new SharePreferenceManager(this.activity);
        prefManager.loadPreference();

        this.tabIndex = tabIndex;
        prefManager.putInt(SharePreferenceKey.SECURITIES_INDEX_TOP_TAB_INDEX_RECORD, tabIndex);

        Message message = Message.obtain();
        message.what = 0;
        message.obj = Boolean.valueOf(fromClick);
        this.handler.sendMessage(message);
    }

    /**
     * A-page sub-tab switch. It saves the index to the field and to preferences, then queues
     * message 2. createALayout also calls it to apply the restored index.
     */
    private void changeATab(int tabIndex) {
        SharePreferenceManager prefManager = new SharePreferenceManager(this.activity);
        prefManager.loadPreference();

        this.atabIndex = tabIndex;
        prefManager.putInt(SharePreferenceKey.SECURITIES_INDEX_A_TOP_TAB_INDEX_RECORD, tabIndex);

        Message message = Message.obtain();
        message.what = 2;
        this.handler.sendMessage(message);
    }

    /**
     * C-page sub-tab switch, with the same steps as changeATab under its own preference key and
     * message 8.
     */
    private void changeCTab(int tabIndex) {
        SharePreferenceManager prefManager = new SharePreferenceManager(this.activity);
        prefManager.loadPreference();

        this.ctabIndex = tabIndex;
        prefManager.putInt(SharePreferenceKey.SECURITIES_INDEX_B_TOP_TAB_INDEX_RECORD, tabIndex);

        Message message = Message.obtain();
        message.what = 8;
        this.handler.sendMessage(message);
    }

    /**
     * D-page sub-tab switch, with the same steps under its own preference key and message 11.
     */
    private void changeDTab(int tabIndex) {
        SharePreferenceManager prefManager = new SharePreferenceManager(this.activity);
        prefManager.loadPreference();

        this.dtabIndex = tabIndex;
        prefManager.putInt(SharePreferenceKey.SECURITIES_INDEX_C_TOP_TAB_INDEX_RECORD, tabIndex);

        Message message = Message.obtain();
        message.what = 11;
        this.handler.sendMessage(message);
    }

    /**
     * Only the left property is split. The right property is passed whole as the first argument
     * with an empty second one, in both modes.
     */
    private void dSetLeftRightTextAndColor() {
        String[] tempTitle = null;
        if (this.isFullScreen) {
            tempTitle = this.messageProperties.getProperty("SECURITIES_D_INDEX_LEFT_TITLE").split(",");


            this.ddiagram.setLeftText("", tempTitle[1]);


            this.ddiagram.setRightText(this.messageProperties.getProperty("SECURITIES_D_INDEX_RIGHT_TITLE"), "");
        } else {
            tempTitle = this.messageProperties.getProperty("SECURITIES_D_INDEX_LEFT_TITLE").split(",");


            this.ddiagram.setLeftText(tempTitle[0], tempTitle[1]);


            this.ddiagram.setRightText(this.messageProperties.getProperty("SECURITIES_D_INDEX_RIGHT_TITLE"), "");
        }

    }

    /**
     * Builds the A page on each view creation. It wires four sub-tab buttons, configures the
     * chart's colours and titles, fills the five-label title strip and attaches an empty adapter.
     * Real sizes and visibility come later from resetALayout.
     */
    private void createALayout(LayoutInflater inflater, ViewGroup container) {
        this.layout_2.findViewById(R.id.a_main_layoyt).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));


        this.layout_2.findViewById(R.id.atab_layout).getLayoutParams().height = ((int) UICalculator.getRatioWidth(this.activity, 30));

        this.layout_2.findViewById(R.id.atab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        // Each button's id is set to its sub-tab index because the click listener compares
        // atabIndex with v.getId(). The buttons are wired in the order A, D, C, B, but their ids
        // still run 0 to 3 by index.
        this.aTAB_A = ((DratetoButton) this.layout_2.findViewById(R.id.atab_twenty));
        this.aTAB_A.setId(0);
        this.aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        // Each of the four A tabs is fitted to a quarter of the screen width, as are C and D.
        UICalculator.setAutoText(this.aTAB_A, this.subtitlteNames[0], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));


        this.aTAB_A.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // A click on the tab already selected returns here, so no preference write or
                // message is issued.
                if (SecuritiesIndex.this.atabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeATab(0);
            }
        });
        this.aTAB_D = ((DratetoButton) this.layout_2.findViewById(R.id.atab_two_fourty));
        this.aTAB_D.setId(3);
        this.aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.aTAB_D, this.subtitlteNames[3], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.aTAB_D.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.atabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeATab(3);
            }
        });
        this.aTAB_C = ((DratetoButton) this.layout_2.findViewById(R.id.atab_one_twenty));
        this.aTAB_C.setId(2);
        this.aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.aTAB_C, this.subtitlteNames[2], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.aTAB_C.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.atabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeATab(2);
            }
        });
        this.aTAB_B = ((DratetoButton) this.layout_2.findViewById(R.id.atab_sixty));
        this.aTAB_B.setId(1);
        this.aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.aTAB_B, this.subtitlteNames[1], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.aTAB_B.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.atabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeATab(1);
            }
        });
        this.adiagramLayout = ((RelativeLayout) this.layout_2.findViewById(R.id.adiagram_layout));
        this.adiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));


        this.adiagram = ((AfterMarketSecuritiesIndex) this.layout_2.findViewById(R.id.adiagram));

        // Sets the chart's full-screen flag from the current mode. resetALayout sets it again with
        // whatever isFullScreen holds when it runs.
        this.adiagram.setIsFullScreen(AfterMarketSecuritiesIndex.FUNCTION_ID[0], this.isFullScreen);

        this.adiagram.setLeftTextSizeAndColor((int) UICalculator.getRatioWidth(this.activity, 10), SkinUtility.getColor(SkinKey.A00));


        this.adiagram.setRightTextSizeAndColor((int) UICalculator.getRatioWidth(this.activity, 10), SkinUtility.getColor(SkinKey.A01));


        // Needs adiagram assigned first, since it writes the left and right titles onto it.
        aSetLeftRightText();

        this.adiagram.setOtherTwoLineColor(SkinUtility.getColor(SkinKey.A00));

        this.adiagram.setOtherThreeLineColor(SkinUtility.getColor(SkinKey.A01));
        // The chart starts with null data and the period of the current mode; the real data
        // arrives later through message 3.
        if (this.isFullScreen) {
            this.adiagram.setContentData(null, AfterMarketSecuritiesIndex.PERIOD[this.atabIndex]);
        } else {
            this.adiagram.setContentData(null, AfterMarketSecuritiesIndex.PERIOD[0]);
        }

        this.atitle_layout = ((LinearLayout) this.layout_2.findViewById(R.id.atitle_layout));
        this.atitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        // INVISIBLE keeps the space for the title and list until the first reset sets their
        // real sizes.
        this.atitle_layout.setVisibility(View.INVISIBLE);

        TextView text = (TextView) this.layout_2.findViewById(R.id.adate);
        text.setTextColor(SkinUtility.getColor(SkinKey.A04));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));
        text.setText(this.abottomTitle[0]);


        // The two dots reuse skin colours A00 and A01, the same keys given to the chart's left and
        // right texts and lines just above, so each legend entry matches its chart colour.
        text = (TextView) this.layout_2.findViewById(R.id.aleft_up_dot);
        text.setTextColor(SkinUtility.getColor(SkinKey.A00));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));
        text.setText(getString(R.string.Circle));

        text = (TextView) this.layout_2.findViewById(R.id.aleft_up);
        text.setTextColor(SkinUtility.getColor(SkinKey.A04));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));
        text.setText(this.abottomTitle[1]);


        text = (TextView) this.layout_2.findViewById(R.id.aleft_down_dot);
        text.setTextColor(SkinUtility.getColor(SkinKey.A01));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));
        text.setText(getString(R.string.Circle));

        text = (TextView) this.layout_2.findViewById(R.id.aleft_down);
        text.setTextColor(SkinUtility.getColor(SkinKey.A04));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));
        text.setText(this.abottomTitle[2]);

        text = (TextView) this.layout_2.findViewById(R.id.aright_up);
        text.setTextColor(SkinUtility.getColor(SkinKey.A04));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));
        text.setText(this.abottomTitle[3]);

        text = (TextView) this.layout_2.findViewById(R.id.aright_down);
        text.setTextColor(SkinUtility.getColor(SkinKey.A04));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));
        text.setText(this.abottomTitle[4]);


        this.alistview = ((ListView) this.layout_2.findViewById(R.id.alistview));

        this.alistview.setVisibility(View.INVISIBLE);
        this.aAdapter = new aItemAdapter();


        // Starting with null data makes getCount return 0 until message 3 supplies the parsed
        // reply.
        this.aAdapter.setContentData(null);
        this.aAdapter.setItemHeight(this.abottomTitleHeight);
        this.alistview.setAdapter(this.aAdapter);
        // Called last so the queued message 2 finds the tabs, chart and adapter already assigned.
        // It also writes the restored index back to preferences.
        changeATab(this.atabIndex);
    }

    /**
     * Builds the C page like createALayout, except that the title strip is built in code from
     * cbottomTitle. The chart container also starts INVISIBLE here.
     */
    private void createCLayout(LayoutInflater inflater, ViewGroup container) {
        this.layout_2.findViewById(R.id.c_main_layoyt).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));


        this.layout_2.findViewById(R.id.ctab_layout).getLayoutParams().height = ((int) UICalculator.getRatioWidth(this.activity, 30));

        this.layout_2.findViewById(R.id.ctab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        this.cTAB_A = ((DratetoButton) this.layout_2.findViewById(R.id.ctab_twenty));
        this.cTAB_A.setId(0);
        this.cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.cTAB_A, this.subtitlteNames[0], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));


        this.cTAB_A.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.ctabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeCTab(0);
            }
        });
        this.cTAB_B = ((DratetoButton) this.layout_2.findViewById(R.id.ctab_sixty));
        this.cTAB_B.setId(1);
        this.cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.cTAB_B, this.subtitlteNames[1], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.cTAB_B.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.ctabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeCTab(1);
            }
        });
        this.cTAB_C = ((DratetoButton) this.layout_2.findViewById(R.id.ctab_one_twenty));
        this.cTAB_C.setId(2);
        this.cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.cTAB_C, this.subtitlteNames[2], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.cTAB_C.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.ctabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeCTab(2);
            }
        });
        this.cTAB_D = ((DratetoButton) this.layout_2.findViewById(R.id.ctab_two_fourty));
        this.cTAB_D.setId(3);
        this.cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.cTAB_D, this.subtitlteNames[3], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.cTAB_D.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.ctabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeCTab(3);
            }
        });
        this.cdiagramLayout = ((RelativeLayout) this.layout_2.findViewById(R.id.cdiagram_layout));
        this.cdiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));


        // Unlike the A chart container, this one starts INVISIBLE. Message 10 makes it visible in
        // the modes that show the chart.
        this.cdiagramLayout.setVisibility(View.INVISIBLE);

        this.cdiagram = ((AfterMarketSecuritiesOffset) this.layout_2.findViewById(R.id.cdiagram));

        this.cdiagram.setIsStock(false);
        this.cdiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[1], this.isFullScreen);

        // This call sets text sizes and colours as well as titles, so this page has no separate
        // size-and-colour calls.
        cSetLeftRightTextAndColor();

        this.cdiagram.setOtherTwoLineColor(SkinUtility.getColor(SkinKey.A00));

        // setPeriodArray gives the chart the whole table, while setContentData passes the single
        // entry for the current mode.
        this.cdiagram.setPeriodArray(AfterMarketSecuritiesIndex.PERIOD);
        if (this.isFullScreen) {
            this.cdiagram.setContentData(null, AfterMarketSecuritiesIndex.PERIOD[this.ctabIndex]);
        } else {
            this.cdiagram.setContentData(null, AfterMarketSecuritiesIndex.PERIOD[0]);
        }

        this.ctitle_layout = ((LinearLayout) this.layout_2.findViewById(R.id.ctitle_layout));
        this.ctitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        this.ctitle_layout.setVisibility(View.INVISIBLE);

        // 5 ratio units, used as the vertical margin on every title cell and as the right padding
        // on entry 3.
        int padding = (int) UICalculator.getRatioWidth(this.activity, 5);


        // One LayoutParams object, citemWidth wide with WRAP_CONTENT height and centred, is shared
        // by every title cell added in the loop below.
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(this.citemWidth, -2);
        tempParams.gravity = Gravity.CENTER;
        tempParams.setMargins(0, padding, 0, padding);

        // Entry 1 gets a square icon in a fixed ARGB colour, entry 3 a circle icon in A00, and all
        // others plain centred text. Example on a 1080-pixel screen: every cell is 270 wide, and
        // entry 3's text is fitted to 270 minus 14 and 5 ratio units.
        int len = this.cbottomTitle.length;
        for (int i = 0; i < len; i++) {
            if (i == 1) {
                View c2 = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                c2.getLayoutParams().width = this.citemWidth;


                TextView text = (TextView) c2.findViewById(R.id.icon);
                text.setTextColor(-16738157);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));

                text.setGravity(Gravity.CENTER);
                text.setText(getString(R.string.Square));


                TextView text2 = (TextView) c2.findViewById(R.id.text);
                text2.setGravity(Gravity.CENTER);

                UICalculator.setAutoText(text2, this.cbottomTitle[i], this.citemWidth, UICalculator.getRatioWidth(this.activity, 14), SkinUtility.getColor(SkinKey.A04));


                this.ctitle_layout.addView(c2, tempParams);
            } else if (i == 3) {
                View c2 = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);

                c2.getLayoutParams().width = this.citemWidth;


                c2.setPadding(0, 0, padding, 0);


                TextView text = (TextView) c2.findViewById(R.id.icon);
                text.setTextColor(SkinUtility.getColor(SkinKey.A00));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));

                text.setGravity(Gravity.CENTER);
                text.setText(getString(R.string.Circle));


                TextView text2 = (TextView) c2.findViewById(R.id.text);
                text2.setGravity(Gravity.CENTER);

                // The text width leaves room for the 14-unit icon and the 5-unit right padding set
                // on this cell.
                UICalculator.setAutoText(text2, this.cbottomTitle[i], (int) (this.citemWidth - UICalculator.getRatioWidth(this.activity, 14) - UICalculator.getRatioWidth(this.activity, 5)), UICalculator.getRatioWidth(this.activity, 14), SkinUtility.getColor(SkinKey.A04));


                this.ctitle_layout.addView(c2, tempParams);
            } else {
                TextView c3 = new TextView(this.activity);
                c3.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(c3, this.cbottomTitle[i], this.citemWidth, UICalculator.getRatioWidth(this.activity, 14), SkinUtility.getColor(SkinKey.A04));


                this.ctitle_layout.addView(c3, tempParams);
            }
        }

        this.clistview = ((ListView) this.layout_2.findViewById(R.id.clistview));

        this.clistview.setVisibility(View.INVISIBLE);
        this.cAdapter = new cItemAdapter();


        this.cAdapter.setContentData(null);
        // Row cells are sized only when a row is first inflated, so the width and height must be
        // set before the adapter is attached.
        this.cAdapter.setItemHeight(this.citemWidth, this.itemHeight);
        this.clistview.setAdapter(this.cAdapter);
        // Applies the restored C sub-tab and queues message 8, as at the end of createALayout.
        changeCTab(this.ctabIndex);
    }

    /**
     * Builds the D page like createCLayout, with a three-column title strip whose widths match the
     * dItemAdapter columns.
     */
    private void createDLayout(LayoutInflater inflater, ViewGroup container) {
        this.layout_2.findViewById(R.id.d_main_layoyt).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));


        this.layout_2.findViewById(R.id.dtab_layout).getLayoutParams().height = ((int) UICalculator.getRatioWidth(this.activity, 30));

        this.layout_2.findViewById(R.id.dtab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        this.dTAB_A = ((DratetoButton) this.layout_2.findViewById(R.id.dtab_twenty));
        this.dTAB_A.setId(0);
        this.dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.dTAB_A, this.subtitlteNames[0], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));


        this.dTAB_A.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.dtabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeDTab(0);
            }
        });
        this.dTAB_B = ((DratetoButton) this.layout_2.findViewById(R.id.dtab_sixty));
        this.dTAB_B.setId(1);
        this.dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.dTAB_B, this.subtitlteNames[1], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.dTAB_B.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.dtabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeDTab(1);
            }
        });
        this.dTAB_C = ((DratetoButton) this.layout_2.findViewById(R.id.dtab_one_twenty));
        this.dTAB_C.setId(2);
        this.dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.dTAB_C, this.subtitlteNames[2], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.dTAB_C.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.dtabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeDTab(2);
            }
        });
        this.dTAB_D = ((DratetoButton) this.layout_2.findViewById(R.id.dtab_two_fourty));
        this.dTAB_D.setId(3);
        this.dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.dTAB_D, this.subtitlteNames[3], (int) (UICalculator.getWidth(this.activity) / 4.0F), this.subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));

        this.dTAB_D.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.dtabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeDTab(3);
            }
        });
        this.ddiagramLayout = ((RelativeLayout) this.layout_2.findViewById(R.id.ddiagram_layout));
        this.ddiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));


        this.ddiagramLayout.setVisibility(View.INVISIBLE);

        this.ddiagram = ((AfterMarketSecuritiesProportion) this.layout_2.findViewById(R.id.ddiagram));

        // Marked as stock type with vertical data hidden. The chart texts use skin A00 on the left
        // and a fixed ARGB int on the right.
        this.ddiagram.setIsStock(true);
        this.ddiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[3], this.isFullScreen);
        this.ddiagram.setShowVerticalData(false);

        this.ddiagram.setLeftTextSizeAndColor((int) UICalculator.getRatioWidth(this.activity, 10), SkinUtility.getColor(SkinKey.A00));


        this.ddiagram.setRightTextSizeAndColor((int) UICalculator.getRatioWidth(this.activity, 10), -7378678);

        dSetLeftRightTextAndColor();

        this.ddiagram.setOtherTwoLineColor(SkinUtility.getColor(SkinKey.A00));

        this.ddiagram.setPeriodArray(AfterMarketSecuritiesStock.PERIOD);
        if (this.isFullScreen) {
            this.ddiagram.setContentData(null, AfterMarketSecuritiesStock.PERIOD[this.dtabIndex]);
        } else {
            this.ddiagram.setContentData(null, AfterMarketSecuritiesStock.PERIOD[0]);
        }

        this.dtitle_layout = ((LinearLayout) this.layout_2.findViewById(R.id.dtitle_layout));
        this.dtitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        this.dtitle_layout.setVisibility(View.INVISIBLE);


        int padding = (int) UICalculator.getRatioWidth(this.activity, 5);


        int len = this.dbottomTitle.length;
        for (int i = 0; i < len; i++) {
            if (i == 1) {
                // Entries 1 and 2 take half the width left after the date column, using the same
                // formula as dItemAdapter.setItemHeight, so title cells line up with list columns.
                // Example: on a 1080-pixel screen ditemWidth is 360, and each entry gets (1080 -
                // 360) / 2 = 360.
                LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(this.activity) - this.ditemWidth) / 2, -2);
                tempParams.gravity = Gravity.CENTER;
                tempParams.setMargins(0, padding, 0, padding);


                View c2 = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                c2.getLayoutParams().width = this.ditemWidth;


                TextView text = (TextView) c2.findViewById(R.id.icon);
                text.setTextColor(SkinUtility.getColor(SkinKey.A00));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));

                text.setGravity(Gravity.CENTER);
                text.setText(getString(R.string.Circle));


                TextView text2 = (TextView) c2.findViewById(R.id.text);
                text2.setGravity(Gravity.CENTER);

                UICalculator.setAutoText(text2, this.dbottomTitle[i], this.ditemWidth, UICalculator.getRatioWidth(this.activity, 14), SkinUtility.getColor(SkinKey.A04));


                this.dtitle_layout.addView(c2, tempParams);
            } else if (i == 2) {
                LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(this.activity) - this.ditemWidth) / 2, -2);
                tempParams.gravity = Gravity.CENTER;
                tempParams.setMargins(0, padding, 0, padding);


                View c2 = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);


                c2.getLayoutParams().width = this.ditemWidth;

                c2.setPadding(0, 0, padding, 0);


                TextView text = (TextView) c2.findViewById(R.id.icon);
                text.setTextColor(SkinUtility.getColor(SkinKey.A08));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(this.activity, 14));

                text.setGravity(Gravity.CENTER);
                text.setText(getString(R.string.Dash));


                TextView text2 = (TextView) c2.findViewById(R.id.text);
                text2.setGravity(Gravity.CENTER);

                UICalculator.setAutoText(text2, this.dbottomTitle[i], (int) (this.ditemWidth - UICalculator.getRatioWidth(this.activity, 10)), UICalculator.getRatioWidth(this.activity, 14), SkinUtility.getColor(SkinKey.A04));


                this.dtitle_layout.addView(c2, tempParams);
            } else {
                LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(this.ditemWidth, -2);
                tempParams.gravity = Gravity.CENTER;
                tempParams.setMargins(0, padding, 0, padding);

                TextView c3 = new TextView(this.activity);
                c3.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(c3, this.dbottomTitle[i], this.ditemWidth, UICalculator.getRatioWidth(this.activity, 14), SkinUtility.getColor(SkinKey.A04));


                this.dtitle_layout.addView(c3, tempParams);
            }
        }

        this.dlistview = ((ListView) this.layout_2.findViewById(R.id.dlistview));

        this.dlistview.setVisibility(View.INVISIBLE);
        this.dAdapter = new dItemAdapter();


        this.dAdapter.setContentData(null);
        // Passes ditemWidth and itemHeight; setItemHeight derives the width of the other two
        // columns from the first.
        this.dAdapter.setItemHeight(this.ditemWidth, this.itemHeight);
        this.dlistview.setAdapter(this.dAdapter);
        changeDTab(this.dtabIndex);
    }

    /**
     * Prepares all non-view state before onCreateView runs: property files, label arrays, tab
     * indexes and derived sizes.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first because every title array below is split from these properties.
        this.messageProperties = CommonUtility.getMessageProperties(this.activity);

        this.configProperties = CommonUtility.getConfigProperties(this.activity);
        // On first creation, titles come from the message properties and tab indexes from
        // preferences, defaulting to 0. On re-creation, both come from the saved Bundle, the
        // sub-tab names and sizes are recomputed, and preferences are not read.
        if (savedInstanceState == null) {
            SharePreferenceManager prefManager = new SharePreferenceManager(this.activity);
            prefManager.loadPreference();


            this.titlteNames = this.messageProperties.getProperty("SECURITIES_INDEX_TITLE_NAMES").split(",");

            this.titleCodes = this.messageProperties.getProperty("SECURITIES_INDEX_TITLE_CODES").split(",");

            this.topTabTextSize = ((int) UICalculator.getRatioWidth(this.activity, 14));

            // A missing preference value falls back to tab 0.
            this.tabIndex = prefManager.getInt(SharePreferenceKey.SECURITIES_INDEX_TOP_TAB_INDEX_RECORD, 0);


            // First creation starts in chart-and-list mode, with no code and not full screen.
            // onActivityCreated may switch to full screen later.
            this.isListIcon = true;
            this.idCode = "";
            this.isFullScreen = false;


            this.subtitlteNames = this.messageProperties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");


            this.subtitleCodes = this.messageProperties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(",");


            this.subtopTabTextSize = ((int) UICalculator.getRatioWidth(this.activity, 14));


            this.itemHeight = ((int) UICalculator.getRatioWidth(this.activity, 30));


            this.atabIndex = prefManager.getInt(SharePreferenceKey.SECURITIES_INDEX_A_TOP_TAB_INDEX_RECORD, 0);

            this.abottomTitle = this.messageProperties.getProperty("SECURITIES_INDEX_A_SUB_BOTTOM_TITLE_NAMES").split(",");


            // Screen width divided by 5, then truncated: a 1080-pixel screen gives 216.
            this.aitemWidth = ((int) (UICalculator.getWidth(this.activity) / 5.0F));


            this.abottomTitleHeight = ((((int) UICalculator.getRatioWidth(this.activity, 14)) * 3) + (int) UICalculator.getRatioWidth(this.activity, 10));


            this.ctabIndex = prefManager.getInt(SharePreferenceKey.SECURITIES_INDEX_B_TOP_TAB_INDEX_RECORD, 0);

            this.cbottomTitle = this.messageProperties.getProperty("SECURITIES_INDEX_B_SUB_BOTTOM_TITLE_NAMES").split(",");


            // Screen width divided by 4: 1080 pixels give 270.
            this.citemWidth = ((int) (UICalculator.getWidth(this.activity) / 4.0F));


            this.dtabIndex = prefManager.getInt(SharePreferenceKey.SECURITIES_INDEX_C_TOP_TAB_INDEX_RECORD, 0);

            this.dbottomTitle = this.messageProperties.getProperty("SECURITIES_INDEX_C_SUB_BOTTOM_TITLE_NAMES").split(",");


            // Screen width divided by 3: 1080 pixels give 360, and a 1081-pixel screen also gives
            // 360 after truncation.
            this.ditemWidth = ((int) (UICalculator.getWidth(this.activity) / 3.0F));
        } else {
            this.titlteNames = savedInstanceState.getStringArray("titlteNames");
            this.titleCodes = savedInstanceState.getStringArray("titleCodes");
            this.topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            this.tabIndex = savedInstanceState.getInt("tabIndex");
            this.isListIcon = savedInstanceState.getBoolean("isListIcon");
            this.idCode = savedInstanceState.getString("idCode");
            this.atabIndex = savedInstanceState.getInt("atabIndex");
            this.aitemWidth = savedInstanceState.getInt("aitemWidth");
            this.abottomTitle = savedInstanceState.getStringArray("abottomTitle");
            this.abottomTitleHeight = savedInstanceState.getInt("abottomTitleHeight");
            this.ctabIndex = savedInstanceState.getInt("ctabIndex");
            this.citemWidth = savedInstanceState.getInt("citemWidth");
            this.cbottomTitle = savedInstanceState.getStringArray("cbottomTitle");
            this.dtabIndex = savedInstanceState.getInt("dtabIndex");
            this.ditemWidth = savedInstanceState.getInt("ditemWidth");
            this.dbottomTitle = savedInstanceState.getStringArray("dbottomTitle");
            // Sub-tab labels and the ratio-derived sizes are not kept in the Bundle. They are
            // rebuilt here from the properties and the current screen.
            this.subtitlteNames = this.messageProperties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
            this.subtitleCodes = this.messageProperties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(",");
            this.subtopTabTextSize = ((int) UICalculator.getRatioWidth(this.activity, 14));
            this.itemHeight = ((int) UICalculator.getRatioWidth(this.activity, 30));
        }
    }

    /**
     * Inflates the root, wires the three top tabs and the chart/list icon, builds the three pages
     * and defers their sizing until the first layout pass. In composite mode it also registers for
     * container notifications and routes touches to the gesture detector.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);


        this.layout_2 = inflater.inflate(R.layout.fragment_securities_index_layout, container, false);


        this.layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        this.layout_2.findViewById(R.id.tab_layout).getLayoutParams().height = ((int) UICalculator.getRatioWidth(this.activity, 30));

        this.layout_2.findViewById(R.id.tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        this.tabA = ((DratetoButton) this.layout_2.findViewById(R.id.tab_a));
        this.tabA.setId(0);
        this.tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        // Each top tab is fitted to a third of the screen width.
        UICalculator.setAutoText(this.tabA, this.titlteNames[0], (int) (UICalculator.getWidth(this.activity) / 3.0F), this.topTabTextSize, SkinUtility.getColor(SkinKey.A04));


        this.tabA.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Button ids 0 to 2 equal the tab indexes, so tapping the selected tab does
                // nothing.
                if (SecuritiesIndex.this.tabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeTab(0);
            }
        });
        this.tabB = ((DratetoButton) this.layout_2.findViewById(R.id.tab_b));
        this.tabB.setId(1);
        this.tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.tabB, this.titlteNames[1], (int) (UICalculator.getWidth(this.activity) / 3.0F), this.topTabTextSize, SkinUtility.getColor(SkinKey.A04));


        this.tabB.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.tabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeTab(1);
            }
        });
        this.tabC = ((DratetoButton) this.layout_2.findViewById(R.id.tab_c));
        this.tabC.setId(2);
        this.tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


        UICalculator.setAutoText(this.tabC, this.titlteNames[2], (int) (UICalculator.getWidth(this.activity) / 3.0F), this.topTabTextSize, SkinUtility.getColor(SkinKey.A04));


        this.tabC.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (SecuritiesIndex.this.tabIndex == v.getId()) {
                    return;
                }
                SecuritiesIndex.this.changeTab(2);
            }
        });
        this.icon = ((ImageView) this.layout_2.findViewById(R.id.icon_diagram_list_switch));
        // This sets the icon's initial visibility. setAllHeight sets it again by mode on every
        // reset, after onActivityCreated has had the chance to choose the mode.
        if (this.isFullScreen) {
            this.icon.setVisibility(View.VISIBLE);
        } else {
            this.icon.setVisibility(View.GONE);
        }
        this.icon.getLayoutParams().width = ((int) UICalculator.getRatioWidth(this.activity, 30));


        this.icon.getLayoutParams().height = ((int) UICalculator.getRatioWidth(this.activity, 30));
        if (this.isListIcon) {
            this.icon.setImageResource(R.drawable.icon_list);
        } else {
            this.icon.setImageResource(R.drawable.icon_diagram);
        }

        // Flips between chart-and-list and list-only, swaps the icon image, and resets all three
        // pages so the handler lays them out again in the new mode.
        this.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SecuritiesIndex.this.isListIcon = (!SecuritiesIndex.this.isListIcon);
                // runOnUiThread runs the block at once when called on the UI thread, which is
                // where click listeners run.
                SecuritiesIndex.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (SecuritiesIndex.this.isListIcon) {
                            SecuritiesIndex.this.icon.setImageResource(R.drawable.icon_list);
                        } else {
                            SecuritiesIndex.this.icon.setImageResource(R.drawable.icon_diagram);
                        }

                        SecuritiesIndex.this.resetALayout(SecuritiesIndex.this.isFullScreen);
                        SecuritiesIndex.this.resetCLayout(SecuritiesIndex.this.isFullScreen);
                        SecuritiesIndex.this.resetDLayout(SecuritiesIndex.this.isFullScreen);
                    }
                });
            }
        });
        // Only queues message 0, which runs after the three pages below are built. fromClick is
        // false because the index comes from stored state.
        changeTab(this.tabIndex, false);

        createALayout(inflater, container);
        createCLayout(inflater, container);
        createDLayout(inflater, container);

        // Sizing needs layout_2.getHeight(), which is 0 until the view has been laid out. This
        // listener runs the three resets once, after the first global layout.
        this.layout_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16, and older versions use
                // removeGlobalOnLayoutListener. Removing the listener first keeps later layouts,
                // including those the resets cause, from running it again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    SecuritiesIndex.this.layout_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    SecuritiesIndex.this.layout_2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                SecuritiesIndex.this.resetALayout(SecuritiesIndex.this.isFullScreen);
                SecuritiesIndex.this.resetCLayout(SecuritiesIndex.this.isFullScreen);
                SecuritiesIndex.this.resetDLayout(SecuritiesIndex.this.isFullScreen);
            }
        });
        // Composite hosting only: it reads the starting window state, defaulting to 0, and
        // subscribes to the window change and touch notifications that updateChange handles.
        if (this.isComposite) {
            this.mWindowState = this.fragmentArgs.getInt("STATUS", 0);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);

            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);


            // The root and all three lists forward touches to one GestureDetector, so a double-tap
            // over any of them reaches GestureWindow. A ListView handles its own touch events, so
            // each list needs its own listener.
            this.gestureDetector = new GestureDetector(this.activity, new GestureWindow());
            this.layout_2.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return SecuritiesIndex.this.gestureDetector.onTouchEvent(event);
                }
            });
            this.alistview.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return SecuritiesIndex.this.gestureDetector.onTouchEvent(event);
                }
            });
            this.clistview.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return SecuritiesIndex.this.gestureDetector.onTouchEvent(event);
                }
            });
            this.dlistview.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return SecuritiesIndex.this.gestureDetector.onTouchEvent(event);
                }
            });
        }
        return this.layout_2;
    }

    /**
     * Dismisses the host's progress dialog and drops every queued handler message, so no case runs
     * against destroyed views. It then undoes the observer registrations made under the same
     * isComposite check.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.host.dismissProgressDialog();
        this.handler.removeCallbacksAndMessages(null);
        if (this.isComposite) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    /**
     * Keys must match the getters in onCreate's restore branch. isFullScreen is not saved, and the
     * sub-tab labels and ratio sizes are recomputed in onCreate instead.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("titlteNames", this.titlteNames);
        outState.putStringArray("titleCodes", this.titleCodes);
        outState.putInt("topTabTextSize", this.topTabTextSize);
        outState.putInt("tabIndex", this.tabIndex);
        outState.putBoolean("isListIcon", this.isListIcon);
        outState.putString("idCode", this.idCode);
        outState.putInt("atabIndex", this.atabIndex);
        outState.putInt("aitemWidth", this.aitemWidth);
        outState.putStringArray("abottomTitle", this.abottomTitle);
        outState.putInt("abottomTitleHeight", this.abottomTitleHeight);
        outState.putInt("ctabIndex", this.ctabIndex);
        outState.putInt("citemWidth", this.citemWidth);
        outState.putStringArray("cbottomTitle", this.cbottomTitle);
        outState.putInt("dtabIndex", this.dtabIndex);
        outState.putInt("ditemWidth", this.ditemWidth);
        outState.putStringArray("dbottomTitle", this.dbottomTitle);
    }

    /**
     * In composite multi-window mode, the Medium or Simple argument decides full screen and
     * reports the FunctionCode argument to the parent fragment through onActivityResult. The
     * resets read isFullScreen when they run, so any later reset uses the value set here.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ((this.isComposite) && (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)) {
            // Medium is checked first, so it wins when both flags are set; it uses request code 1
            // with result code 0.
            if (this.fragmentArgs.getBoolean("Medium")) {
                this.isFullScreen = true;
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", this.fragmentArgs.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (this.fragmentArgs.getBoolean("Simple")) {
                this.isFullScreen = false;
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", this.fragmentArgs.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, this.fragmentArgs.getInt("Area"), intent);
            }
        }
    }

    /**
     * Network status changes trigger no action here; new data comes through refreshData.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status) {
    }

    /**
     * Requests product type A00; the reply or timeout arrives in queryTW.
     */
    public void refreshData() {
        sendTelegram("A00");
    }

    /**
     * A negative result from publishD2QTelegram is turned into an error message by getErrorMessage
     * and shown as a toast.
     */
    private void sendTelegram(String productType) {
        int result = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getADLoanStk(productType), this.queryTW);


        if (result < 0) {
            ToastUtility.showMessage(this.activity, getErrorMessage(result));
        }
    }

    /**
     * Hides every A-page part and the shared icon, and recomputes all heights from the current
     * root height. It then queues message 4 with isListIcon, so the handler re-shows the parts
     * that fit the mode at their new sizes.
     */
    private void resetALayout(boolean isFullScreen) {
        this.layout_2.findViewById(R.id.atab_layout).setVisibility(View.GONE);


        this.adiagramLayout.setVisibility(View.GONE);


        this.atitle_layout.setVisibility(View.GONE);


        this.alistview.setVisibility(View.GONE);


        // The icon is shared by all pages. setAllHeight, called next, makes it visible again in
        // full screen.
        this.icon.setVisibility(View.GONE);


        // The shown callers always pass this.isFullScreen as the parameter.
        this.adiagram.setIsFullScreen(AfterMarketSecuritiesIndex.FUNCTION_ID[0], isFullScreen);
        // Each of the three resets calls this. The repeated calls yield the same heights as long
        // as the root height is unchanged.
        setAllHeight(isFullScreen);
        Message message = Message.obtain();
        message.obj = Boolean.valueOf(this.isListIcon);
        message.what = 4;
        this.handler.sendMessage(message);
    }

    /**
     * C-page counterpart of resetALayout, ending with message 10.
     */
    private void resetCLayout(boolean isFullScreen) {
        this.layout_2.findViewById(R.id.ctab_layout).setVisibility(View.GONE);


        this.cdiagramLayout.setVisibility(View.GONE);


        this.ctitle_layout.setVisibility(View.GONE);


        this.clistview.setVisibility(View.GONE);


        this.icon.setVisibility(View.GONE);


        this.cdiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[1], isFullScreen);
        setAllHeight(isFullScreen);
        Message message = Message.obtain();
        message.obj = Boolean.valueOf(this.isListIcon);
        message.what = 10;
        this.handler.sendMessage(message);
    }

    /**
     * D-page counterpart of resetALayout, ending with message 13.
     */
    private void resetDLayout(boolean isFullScreen) {
        this.layout_2.findViewById(R.id.dtab_layout).setVisibility(View.GONE);


        this.ddiagramLayout.setVisibility(View.GONE);


        this.dtitle_layout.setVisibility(View.GONE);


        this.dlistview.setVisibility(View.GONE);


        this.icon.setVisibility(View.GONE);


        this.ddiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[2], isFullScreen);
        setAllHeight(isFullScreen);
        Message message = Message.obtain();
        message.obj = Boolean.valueOf(this.isListIcon);
        message.what = 13;
        this.handler.sendMessage(message);
    }

    /**
     * A null code is stored as an empty string, so idCode is never null after this call.
     */
    public void setSTKItem(STKItem item) {
        if (item.code != null) {
            this.idCode = item.code;
        } else {
            this.idCode = "";
        }
    }

    /**
     * Splits the root height left after the top tab bar (taken as 24 ratio units) and the sub-tab
     * bar (30 units) into chart, title and list heights for both the shared C/D values and the A
     * values.
     */
    private void setAllHeight(boolean state) {
        int topTabHeight = (int) UICalculator.getRatioWidth(this.activity, 24);
        if (state) {
            this.bottomTitleHeight = ((int) UICalculator.getRatioWidth(this.activity, 30));
            // Example: if getRatioWidth gives 48 for 24 and 60 for 30, a 1000-pixel root in full
            // screen leaves 1000 - 48 - 60 - 60 = 832, split 416 for the chart and 416 for the
            // list. An odd 833 gives 416 and 417, since the list takes the remainder.
            this.lastHeight = ((int) (this.layout_2.getHeight() - topTabHeight - UICalculator.getRatioWidth(this.activity, 30) - this.bottomTitleHeight));
            this.upWindowHeight = (this.lastHeight / 2);
            this.downWindowHeight = (this.lastHeight - this.upWindowHeight);


            // The A page subtracts its taller title strip instead: with abottomTitleHeight 104 in
            // the example above, 1000 - 48 - 60 - 104 = 788, split 394 and 394.
            this.alastHeight = ((int) (this.layout_2.getHeight() - topTabHeight - UICalculator.getRatioWidth(this.activity, 30) - this.abottomTitleHeight));
            this.aupWindowHeight = (this.alastHeight / 2);
            this.adownWindowHeight = (this.alastHeight - this.aupWindowHeight);

            this.icon.setVisibility(View.VISIBLE);
        } else {
            // Simple mode gives the whole remainder to the chart, 1000 - 48 - 60 - 0 = 892 in the
            // example, with list heights of 0. It also hides the icon.
            this.bottomTitleHeight = 0;
            this.lastHeight = ((int) (this.layout_2.getHeight() - topTabHeight - UICalculator.getRatioWidth(this.activity, 30) - this.bottomTitleHeight));
            this.upWindowHeight = this.lastHeight;
            this.downWindowHeight = 0;

            this.alastHeight = ((int) (this.layout_2.getHeight() - topTabHeight - UICalculator.getRatioWidth(this.activity, 30)));
            this.aupWindowHeight = this.alastHeight;
            this.adownWindowHeight = 0;

            this.icon.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the shared observer for both subscribed types. Every notification returns to
     * chart-and-list mode and lays out all three pages again, then either records the new window
     * state or forwards the touch data to message 1.
     */
    public void updateChange(EnumSet.ObserverType type, Bundle bundle, Bundle touchXy) {
        this.isListIcon = true;

        resetALayout(this.isFullScreen);
        resetCLayout(this.isFullScreen);
        resetDLayout(this.isFullScreen);
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            // For WINDOW_CHANGE the bundle must be non-null, since AFTER_STATUS is read from it.
            this.mWindowState = bundle.getInt("AFTER_STATUS");
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // The touch Bundle becomes the message data that case 1 reads.
            Message msg = new Message();
            msg.what = 1;
            msg.setData(touchXy);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Handles double-taps for composite hosting; other gestures keep the default listener
     * behaviour.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
        private GestureWindow() {
        }

        /**
         * Returning true for the down event keeps the detector receiving the rest of the gesture,
         * which double-tap detection needs.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * In multi-window mode it tells the parent fragment through onActivityResult: code 100
         * with the Area argument for a Simple window, 101 otherwise. In other modes it broadcasts
         * NOTIFICATION_WINDOW_CHANGE with the FRAME argument, or does nothing when FRAME is
         * missing.
         */
        public boolean onDoubleTap(MotionEvent e) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (SecuritiesIndex.this.fragmentArgs.getBoolean("Simple")) {
                    SecuritiesIndex.this.getParentFragment().onActivityResult(100, SecuritiesIndex.this.fragmentArgs.getInt("Area"), null);
                } else {
                    SecuritiesIndex.this.getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String FRAME = SecuritiesIndex.this.fragmentArgs.getString("FRAME");
                if (FRAME == null) {
                    return true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", FRAME);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }

        /**
         * Returning true consumes the events that follow the second tap, so the touch listeners
         * report them as handled.
         */
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * Caches the five A row labels on the row view's tag, so recycled rows skip findViewById.
     */
    private class aViewHolder {
        TextView dateText;
        TextView leftUpText;
        TextView leftDownText;
        TextView rightUpText;
        TextView rightDownText;

        private aViewHolder() {
        }
    }

    /**
     * Lists the A-page rows from an ADLoanStk, limited to period rows.
     */
    private class aItemAdapter extends BaseAdapter {
        private final String TYPE_A = "A00";
        private final String TYPE_B = "B00";
        private ADLoanStk mADLoanStk;
        private int height;
        private String productType = "A00";
        /**
         * This start value is replaced by setContentData, which createALayout calls before
         * attaching the adapter.
         */
        private int period = 20;

        private aItemAdapter() {
        }

        /**
         * Row count is the smaller of period and the item list size, or 0 when there is no data.
         * Example: period 20 with 35 items shows 20 rows, and with 12 items it shows 12.
         */
        public int getCount() {
            if ((this.mADLoanStk != null) && (this.mADLoanStk.item != null)) {
                if (this.period >= this.mADLoanStk.item.size()) {
                    return this.mADLoanStk.item.size();
                }
                return this.period;
            }

            return 0;
        }

        /**
         * Assumes data is present. ListView only asks for positions below getCount, which is 0
         * without data.
         */
        public Object getItem(int position) {
            return this.mADLoanStk.item.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and styles a row only when no recycled view is given. A recycled row keeps its
         * styling and only has its texts replaced.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            aViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new aViewHolder();


                view = SecuritiesIndex.this.activity.getLayoutInflater().inflate(R.layout.item_securities_left_layout, parent, false);


                view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                holder.dateText = ((TextView) view.findViewById(R.id.date));
                holder.dateText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));


                holder.leftUpText = ((TextView) view.findViewById(R.id.left_up));

                holder.leftUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.leftUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));


                holder.leftDownText = ((TextView) view.findViewById(R.id.left_down));

                holder.leftDownText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.leftDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));


                holder.rightUpText = ((TextView) view.findViewById(R.id.right_up));

                holder.rightUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.rightUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));


                holder.rightDownText = ((TextView) view.findViewById(R.id.right_down));

                holder.rightDownText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.rightDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (aViewHolder) convertView.getTag();
            }

            holder.dateText.setText("");
            holder.leftUpText.setText("");
            holder.leftDownText.setText("");
            holder.rightUpText.setText("");
            holder.rightDownText.setText("");

            // Field a fills the date, b and d the left up/down pair, and c and e the right up/down
            // pair.
            holder.dateText.setText(((ADLoanStkItem) getItem(position)).a);
            holder.leftUpText.setText(((ADLoanStkItem) getItem(position)).b);
            holder.leftDownText.setText(((ADLoanStkItem) getItem(position)).d);
            holder.rightUpText.setText(((ADLoanStkItem) getItem(position)).c);
            holder.rightDownText.setText(((ADLoanStkItem) getItem(position)).e);

            return view;
        }

        /**
         * Replaces the data and picks the period by the same rule as handler message 2: the
         * sub-tab's entry in full screen, PERIOD[0] otherwise. The list redraws only after
         * notifyDataSetChanged.
         */
        public void setContentData(ADLoanStk c) {
            this.mADLoanStk = c;
            if (SecuritiesIndex.this.isFullScreen) {
                if (SecuritiesIndex.this.atabIndex == 0) {
                    setPeriod(SecuritiesIndex.this.PERIOD[0]);
                } else if (SecuritiesIndex.this.atabIndex == 1) {
                    setPeriod(SecuritiesIndex.this.PERIOD[1]);
                } else if (SecuritiesIndex.this.atabIndex == 2) {
                    setPeriod(SecuritiesIndex.this.PERIOD[2]);
                } else {
                    setPeriod(SecuritiesIndex.this.PERIOD[3]);
                }
            } else {
                setPeriod(SecuritiesIndex.this.PERIOD[0]);
            }
        }

        public void setItemHeight(int height) {
            this.height = height;
        }

        /**
         * Takes effect at the next getCount call; callers follow it with notifyDataSetChanged.
         */
        public void setPeriod(int p) {
            this.period = p;
        }

        public void setProductType(String type) {
            this.productType = type;
        }
    }

    /**
     * Caches the four C row labels on the row view's tag.
     */
    private class cViewHolder {
        TextView dateText;
        TextView leftText;
        TextView centerText;
        TextView rightText;

        private cViewHolder() {
        }
    }

    /**
     * Lists the C-page rows in four equal-width columns, with the same row count rule as
     * aItemAdapter.
     */
    private class cItemAdapter extends BaseAdapter {
        private final String TYPE_A = "A00";
        private final String TYPE_B = "B00";
        private ADLoanStk mADLoanStk;
        private int height;
        private int width;
        private String productType = "A00";
        private int period = 20;

        private cItemAdapter() {
        }

        public int getCount() {
            if ((this.mADLoanStk != null) && (this.mADLoanStk.item != null)) {
                if (this.period >= this.mADLoanStk.item.size()) {
                    return this.mADLoanStk.item.size();
                }
                return this.period;
            }

            return 0;
        }

        public Object getItem(int position) {
            return this.mADLoanStk.item.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            cViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new cViewHolder();
                view = SecuritiesIndex.this.activity.getLayoutInflater().inflate(R.layout.item_securities_center_layout, parent, false);


                view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                // Row and cell sizes come from setItemHeight and are applied only at inflation, so
                // a later change of width or height affects newly inflated rows only.
                view.getLayoutParams().height = this.height;

                holder.dateText = ((TextView) view.findViewById(R.id.date));
                holder.dateText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                holder.dateText.getLayoutParams().width = this.width;
                holder.dateText.getLayoutParams().height = this.height;

                holder.dateText.setGravity(Gravity.CENTER);


                holder.leftText = ((TextView) view.findViewById(R.id.left));

                holder.leftText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                holder.leftText.getLayoutParams().width = this.width;
                holder.leftText.getLayoutParams().height = this.height;

                // Value columns are right-aligned and vertically centred, while the date column is
                // centred.
                holder.leftText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


                holder.centerText = ((TextView) view.findViewById(R.id.center));

                holder.centerText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                holder.centerText.getLayoutParams().width = this.width;
                holder.centerText.getLayoutParams().height = this.height;

                holder.centerText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


                holder.rightText = ((TextView) view.findViewById(R.id.right));

                holder.rightText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                holder.rightText.getLayoutParams().width = this.width;
                holder.rightText.getLayoutParams().height = this.height;

                holder.rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (cViewHolder) convertView.getTag();
            }

            holder.dateText.setText("");
            holder.leftText.setText("");
            holder.centerText.setText("");
            holder.rightText.setText("");


            // Each cell text is fitted to the column width at 14 ratio units, with fields f, g and
            // h filling the three value columns.
            UICalculator.setAutoText(holder.dateText, ((ADLoanStkItem) getItem(position)).a, this.width, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));

            UICalculator.setAutoText(holder.leftText, ((ADLoanStkItem) getItem(position)).f, this.width, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));

            UICalculator.setAutoText(holder.centerText, ((ADLoanStkItem) getItem(position)).g, this.width, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));

            // Field h is shown with the SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT property text
            // appended.
            String text = ((ADLoanStkItem) getItem(position)).h;
            UICalculator.setAutoText(holder.rightText, text + SecuritiesIndex.this.messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), this.width, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));

            return view;
        }

        /**
         * Uses the same data and period rule as aItemAdapter.setContentData, driven by ctabIndex.
         */
        public void setContentData(ADLoanStk c) {
            this.mADLoanStk = c;
            if (SecuritiesIndex.this.isFullScreen) {
                if (SecuritiesIndex.this.ctabIndex == 0) {
                    setPeriod(SecuritiesIndex.this.PERIOD[0]);
                } else if (SecuritiesIndex.this.ctabIndex == 1) {
                    setPeriod(SecuritiesIndex.this.PERIOD[1]);
                } else if (SecuritiesIndex.this.ctabIndex == 2) {
                    setPeriod(SecuritiesIndex.this.PERIOD[2]);
                } else {
                    setPeriod(SecuritiesIndex.this.PERIOD[3]);
                }
            } else {
                setPeriod(SecuritiesIndex.this.PERIOD[0]);
            }
        }

        /**
         * createCLayout passes citemWidth as the column width and itemHeight as the row height.
         */
        public void setItemHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setPeriod(int p) {
            this.period = p;
        }

        public void setProductType(String type) {
            this.productType = type;
        }
    }

    /**
     * Caches the three D row labels on the row view's tag.
     */
    private class dViewHolder {
        TextView dateText;
        TextView centerText;
        TextView rightText;

        private dViewHolder() {
        }
    }

    /**
     * Lists the D-page rows as a date column and two wider value columns, with the same row count
     * rule as aItemAdapter.
     */
    private class dItemAdapter extends BaseAdapter {
        private final String TYPE_A = "A00";
        private final String TYPE_B = "B00";
        private ADLoanStk mADLoanStk;
        private int height;
        private int width;
        private String productType = "A00";
        private int period = 20;
        /**
         * Width of each of the two value columns, derived in setItemHeight.
         */
        private int centerRightWidth;

        private dItemAdapter() {
        }

        public int getCount() {
            if ((this.mADLoanStk != null) && (this.mADLoanStk.item != null)) {
                if (this.period >= this.mADLoanStk.item.size()) {
                    return this.mADLoanStk.item.size();
                }
                return this.period;
            }

            return 0;
        }

        public Object getItem(int position) {
            return this.mADLoanStk.item.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            dViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new dViewHolder();
                view = SecuritiesIndex.this.activity.getLayoutInflater().inflate(R.layout.item_securities_right_layout, parent, false);


                view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                view.getLayoutParams().height = this.height;

                holder.dateText = ((TextView) view.findViewById(R.id.date));
                holder.dateText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                holder.dateText.getLayoutParams().width = this.width;
                holder.dateText.getLayoutParams().height = this.height;

                holder.dateText.setGravity(Gravity.CENTER);


                holder.centerText = ((TextView) view.findViewById(R.id.center));

                holder.centerText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                // Both value columns use centerRightWidth, matching the widths of D title entries
                // 1 and 2.
                holder.centerText.getLayoutParams().width = this.centerRightWidth;
                holder.centerText.getLayoutParams().height = this.height;

                holder.centerText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


                holder.rightText = ((TextView) view.findViewById(R.id.right));

                holder.rightText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                holder.rightText.getLayoutParams().width = this.centerRightWidth;
                holder.rightText.getLayoutParams().height = this.height;

                holder.rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (dViewHolder) convertView.getTag();
            }

            holder.dateText.setText("");
            holder.centerText.setText("");
            holder.rightText.setText("");


            // The date text is fitted to the outer ditemWidth, which createDLayout also passed in
            // as this.width.
            UICalculator.setAutoText(holder.dateText, ((ADLoanStkItem) getItem(position)).a, SecuritiesIndex.this.ditemWidth, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));

            // Field i gets the percent suffix property appended; field j is shown as it is.
            String text = ((ADLoanStkItem) getItem(position)).i;
            UICalculator.setAutoText(holder.centerText, text + SecuritiesIndex.this.messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), this.centerRightWidth, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));

            UICalculator.setAutoText(holder.rightText, ((ADLoanStkItem) getItem(position)).j, this.centerRightWidth, UICalculator.getRatioWidth(SecuritiesIndex.this.activity, 14));

            return view;
        }

        /**
         * Uses the same data and period rule, driven by dtabIndex.
         */
        public void setContentData(ADLoanStk c) {
            this.mADLoanStk = c;
            if (SecuritiesIndex.this.isFullScreen) {
                if (SecuritiesIndex.this.dtabIndex == 0) {
                    setPeriod(SecuritiesIndex.this.PERIOD[0]);
                } else if (SecuritiesIndex.this.dtabIndex == 1) {
                    setPeriod(SecuritiesIndex.this.PERIOD[1]);
                } else if (SecuritiesIndex.this.dtabIndex == 2) {
                    setPeriod(SecuritiesIndex.this.PERIOD[2]);
                } else {
                    setPeriod(SecuritiesIndex.this.PERIOD[3]);
                }
            } else {
                setPeriod(SecuritiesIndex.this.PERIOD[0]);
            }
        }

        /**
         * Example: a 1080-pixel screen with width 360 gives (1080 - 360) / 2 = 360 per value
         * column. The difference is truncated to int before the integer halving, so an odd 721
         * gives 360.
         */
        public void setItemHeight(int width, int height) {
            this.width = width;
            // date column takes the item width, the other two columns share the rest
            this.centerRightWidth = ((int) (UICalculator.getWidth(SecuritiesIndex.this.activity) - this.width) / 2);


            this.height = height;
        }

        public void setPeriod(int p) {
            this.period = p;
        }

        public void setProductType(String type) {
            this.productType = type;
        }
    }
}
