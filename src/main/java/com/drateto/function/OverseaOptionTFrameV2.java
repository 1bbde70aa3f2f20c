/*
 * Displays an option chain as a T-shaped quote board. Each list row pairs a call on the left and a
 * put on the right around a middle strike column, under a header with the underlying's time, price
 * and change. queryOptEx fetches the chain for the product at optionProductsIndex and the month in
 * inMonth from server "E", stores it in optionData, subscribes every code for pushes and passes
 * control to the handler, which rebuilds CustomAdapter and scrolls to the strike nearest the
 * underlying price. Pushes arrive through pushOptEx, which records the changed columns per code
 * and queues short redraw frames on handlerCallPush or handlerPutPush. The call and put column
 * groups scroll sideways in mirror through shared ScrollerCompat instances, and a rotation
 * rebuilds titles, scrollers and buttons with a different column width.
 */
package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.OptionTFrameRowView;
import com.drateto.widget.utility.DialogUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 海期選擇權 T 字報價 V2 Fragment
 */
public class OverseaOptionTFrameV2 extends BaseFragment {

    private final String TAG = OverseaOptionTFrameV2.class.getSimpleName();
    private final boolean DEBUG = false;
    private STKItem stkItem;
    private final int TITLE_BACKGROUND_COLOR = 0xff529ab5;
    private final int DV_TEXT_COLOR = 0xffffa421;
    private final int FLASH_LINE_COLOR = 0xffff23ff;
    /**
     * Length in milliseconds of one push highlight. HANDLER_PUSH_DATA schedules frames every
     * ANIMATION_RANGE_TIME while the frame time is below this limit, so 1500 and 250 give six
     * frames at 0, 250, 500, 750, 1000 and 1250 ms. The same value is handed to every row view
     * through setTotalAnimationTime.
     */
    private final int TOTAL_ANIMATION_TIME = 1500;
    private final int ANIMATION_RANGE_TIME = 250;
    /**
     * How long a header underline stays visible after flashUnderLine shows it, before a
     * dismissUnderline runnable hides it again.
     */
    private final int FLASH_LINE_TIME = 800;
    /**
     * Width of the up, down and landscape rotate buttons. It is set in onCreate from a screen
     * ratio and is zero until then.
     */
    private int UP_DN_BTN_SIZE = 0;
    /**
     * Height in pixels of the three header underlines that flash when a pushed value changes.
     */
    private int FLASH_LINE_HEIGHT = 3;
    private View layout_2;
    private int columnTitleTextSize;
    private int dataTextSize;
    private int columnHeight;
    private DecimalFormat df = null;
    /**
     * Column keys in title order for the call side. Each key selects a field through
     * STKItemUtility.getSTKItemColumn, and the same keys name the changed columns that pushOptEx
     * records for a push.
     */
    private String[] columnLeftKey;
    /**
     * columnLeftKey reversed, so the put side reads outward from the strike column in mirror order
     * to the call side.
     */
    private String[] columnRightKey;
    private String[] columnTitle;
    private String[] defaultItem;
    /**
     * Month labels for the month picker, built from the reply's month list with a 月 suffix added.
     * The picker strips that suffix again to get the value stored in inMonth.
     */
    private String[] months;
    /**
     * Strike prices of the current chain as strings, one per row, in the same order as the
     * adapter's groups. findBalancePrice parses each entry as a float, and getGroupView shows
     * entry groupPosition in the middle cell.
     */
    private String[] dv;
    private String currentDV;
    /**
     * Index in dv of the strike nearest the underlying price. getGroupView colours that row's
     * strike with DV_TEXT_COLOR and every other strike yellow.
     */
    private int currentDVPorision;
    /**
     * Month sent with each query. A product change clears it to empty, and every successful reply
     * replaces it with the reply's current month.
     */
    private String inMonth = "";
    /**
     * Index into functionIDs and functionNames of the product shown. switchBtnStatus(int) clamps
     * it to the array bounds, and the up and down buttons move it by one.
     */
    private int optionProductsIndex = 0;
    private String[] functionIDs;
    private String[] functionNames;
    private View actionbar;
    private TextView actionBarTitle;
    private DratetoButton horizentalChangeMonthBtn;
    private TextView price, time;
    private TextView upDnPrice;
    private DratetoDialog dialog;
    private OptionData optionData;
    /**
     * Number of columns each side can scroll: titleCount - 2 in portrait, where two columns per
     * side are visible, and titleCount - 3 in landscape, where three are. Multiplied by the
     * current column width it gives the full scroll range in pixels; with twelve titles that is 10
     * columns in portrait and 9 in landscape.
     */
    private int scrollerMaxColumn = 0;
    /**
     * Scrollers shared by the title layout and every row layout of the same side, so one fling
     * moves that side's title and all of its rows together.
     */
    private ScrollerCompat scrollerCompatLeft;
    private ScrollerCompat scrollerCompatRight;
    private ScrollerCompat scrollerCompatMain;
    /**
     * Column width in pixels: a fifth of the screen width in portrait and a seventh of the screen
     * height in landscape, both measured once in onCreate.
     */
    private int verticalColumnWidth;
    private int horizentalColumnWidth;
    private RelativeLayout verticalSubTilteMainLayout;
    private RelativeLayout horizentalSubTilteMainLayout;
    private LinearLayout right_actionbar_layout;
    private int titleCount;
    private int timePriceUpdnTextSize = 0;
    private TextView verticalSubTitle, horizentalSubTitle;
    private ImageButton roatateBtn, horizentalRotateBtn;
    private int rotateBtnSize = 0;
    private DratetoButton rightUpBtn;
    private DratetoButton rightDnBtn;
    private Button horizentalUpBtn;
    private Button horizentalDnBtn;
    private int horizentalBtnHeight = 0;
    private int horizentalBtnTextSize = 0;
    private int vertialBtnWidthHeight = 0;
    private FinanceListExpanableListView expandableListView;
    private CustomAdapter dataAdapter;
    private int subTitleTextSize = 0;
    private int count = 0;
    private int total = 0;
    /**
     * Horizontal offset of the put side in pixels, from 0 up to the full scroll range; the call
     * side always uses the negated value. getGroupView applies it to each bound row so rows that
     * appear after a slide line up with the titles.
     */
    private int scrollXPos = 0;
    private FinanceDataLayout titleLeft;
    private FinanceDataLayout titleRight;
    /**
     * Chooses which control set is used: portrait works with the action bar buttons and
     * actionBarTitle, landscape with the horizental* buttons and sub title. onResume,
     * switchBtnStatus and the handler pick their views by this flag, so it must be flipped before
     * the layout for the new orientation is built.
     */
    private boolean isPortrait = true;
    /**
     * X of the last touch down on the list. onSliding and onFling use it to tell whether a gesture
     * started over the call side, the put side or the strike column.
     */
    private float touchDownX;
    private float touchUpX;
    /**
     * Set by pushOptEx when a push updates data. updateTimePriceUpDn flashes header underlines
     * only while it is true, so values filled before any push arrives do not flash.
     */
    private boolean isPush = false;
    private int animationCallTime = 0;
    private boolean isUpdateCallPushData;
    private int animationPutTime = 0;
    private boolean isUpdatePutPushData;
    /**
     * First list position to show, chosen by findBalancePrice so the balance row sits a few rows
     * below the top of the list.
     */
    private int priceBalancePosition = 0;
    /**
     * Message codes for handler. HANDLER_CHANGE_TITLE shares the value 0 with the two push
     * animation codes, which is harmless because those are only sent to their own handlers.
     */
    private final int HANDLER_CHANGE_TITLE = 0;
    private final int HANDLER_CALL_BACK_OPTEX = 2;
    private final int SET_ADTAPTER = 3;
    private final int HANDLER_ROTATE = 4;
    private final int HANDLER_PUSH_DATA = 5;
    private final int HANDLER_UPDATE_TARGER = 6;
    private boolean hasDefaultItem = false;
    private Bundle mCodePosition, mPositionCode;
    /**
     * Per option code, a Bundle whose keys are the column keys that changed in the latest push.
     * pushOptEx writes it before the stored item is replaced, and HANDLER_PUSH_DATA hands it to
     * the row view so only those columns are highlighted.
     */
    private Bundle recordUpdateKey;
    /**
     * Per option code, a Bundle holding the current animation frame time in milliseconds, stored
     * under the code itself. HANDLER_PUSH_DATA resets it and the two animation handlers update it
     * on each frame.
     */
    private Bundle updateTime;
    private Bundle updateFlag;
    private String targetName;
    private String marketType;
    /**
     * Main UI handler. Every view change after a query, a rotation or a push arrives here as a
     * message, so the view work runs on this handler's thread rather than inside the network
     * callbacks.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // After a successful query: the product and month title, the sub title, the icon
                // and the button states are refreshed, then the header, and finally SET_ADTAPTER
                // rebuilds the list. The title calls sit in a try block, so a failure there still
                // lets the button states and list update.
                case HANDLER_CALL_BACK_OPTEX:
                    try {
/*When select columnTitle display*/
                        UICalculator.setAutoText(isPortrait ? actionBarTitle : horizentalChangeMonthBtn,
                                String.format("%s%s%s", functionNames[optionProductsIndex], inMonth,
                                        messageProperties.getProperty("MONTH_NAME")),
                                (int) (UICalculator.getWidth(activity) / 2f), subTitleTextSize, Color.WHITE);
                        // The sub title shows the underlying's name followed by its code in
                        // brackets, so a name N with code C gives "N(C)", fitted to the screen
                        // width minus a margin.
                        UICalculator.setAutoText(isPortrait ? verticalSubTitle : horizentalSubTitle,
                                String.format("%s%s", targetName, "(" + optionData.getTarget().code + ")"),
                                (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)),
                                subTitleTextSize, Color.YELLOW);
                        showSpinerIco();
                    } catch (Exception e) {
                    }

                    // Re-enables the navigation that onResume or a button press disabled, and
                    // clamps optionProductsIndex to the product list.
                    switchBtnStatus(optionProductsIndex);
                    updateTimePriceUpDn(optionData.getTarget());
                    // Queued rather than run inline, so the list rebuild starts after this message
                    // has finished updating titles and header.
                    handler.sendEmptyMessage(SET_ADTAPTER);

                    break;
                // A new adapter is set each time, which makes the list inflate its rows again;
                // each row picks up the current column width, scroll range and call and put code
                // arrays, which getGroupView only sets when a row is inflated.
                case SET_ADTAPTER:
                    dataAdapter = new CustomAdapter();
                    layout_2.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    expandableListView.setAdapter(dataAdapter);
                    // Titles return to their starting offsets: the call title is scrolled to its
                    // far end so its last columns sit next to the strike column, the put title to
                    // zero, and scrollXPos 0 tells getGroupView to reset rows the same way.
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                    dataAdapter.notifyDataSetChanged();
                    // currentDVPorision and priceBalancePosition are recomputed first; the
                    // selection is posted so it runs after the list has taken in the new adapter.
                    findBalancePrice();
                    expandableListView.post(new Runnable() {
                        public void run() {
                            expandableListView.setSelectionFromTop(priceBalancePosition, 0);
                        }
                    });
                    // Closes the progress dialog opened by queryOptEx or by the rotation path.
                    host.dismissProgressDialog();
                    break;
                // Refreshes only the portrait action bar title, sub title, icon and buttons,
                // without rebuilding the list.
                case HANDLER_CHANGE_TITLE:
                    host.showProgressDialog();
                    UICalculator.setAutoText(actionBarTitle, String.format("%s%s%s", functionNames[optionProductsIndex], inMonth, messageProperties.getProperty("MONTH_NAME")),
                            (int) (UICalculator.getWidth(activity) / 2f), subTitleTextSize, Color.WHITE);
                    UICalculator.setAutoText(verticalSubTitle, String.format("%s%s", targetName, "(" + optionData.getTarget().code + ")"),
                            (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)), subTitleTextSize, Color.YELLOW);
                    showSpinerIco();
                    switchBtnStatus(optionProductsIndex);
                    host.dismissProgressDialog();
                    break;
                // Runs after an orientation switch, when the caller has already rebuilt scrollers,
                // titles and controls for the new orientation; this refreshes their texts, the
                // header and the list with the new column width and scroll range.
                case HANDLER_ROTATE:
                    host.showProgressDialog();
                    // The host's bottom menu is enabled only in portrait, where the action bar is
                    // shown.
                    if (isPortrait) {
                        host.setBottomMenuEnable(true);
                    } else {
                        host.setBottomMenuEnable(false);
                    }
                    // In landscape the product and month text is fitted into a sixth of the width
                    // on the month button; in portrait it becomes the action bar title.
                    if (!isPortrait) {
                        UICalculator.setAutoText(horizentalChangeMonthBtn,
                                String.format("%s%s%s", functionNames[optionProductsIndex], inMonth,
                                        messageProperties.getProperty("MONTH_NAME")),
                                (int) (UICalculator.getWidth(activity) / 6f), horizentalBtnTextSize, Color.WHITE);
                    } else {
                        actionBarTitle.setText(String.format("%s%s%s", functionNames[optionProductsIndex], inMonth,
                                messageProperties.getProperty("MONTH_NAME")));
                    }

                    UICalculator.setAutoText(isPortrait ? verticalSubTitle : horizentalSubTitle,
                            String.format("%s%s", targetName, "(" + optionData.getTarget().code + ")"),
                            (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)),
                            subTitleTextSize, Color.YELLOW);
                    showSpinerIco();
                    switchBtnStatus(optionProductsIndex);
                    updateTimePriceUpDn(optionData.getTarget());
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                    dataAdapter = new CustomAdapter();
                    layout_2.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    expandableListView.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();

                    findBalancePrice();
                    expandableListView.post(new Runnable() {
                        public void run() {
                            expandableListView.setSelectionFromTop(priceBalancePosition, 0);
                        }
                    });
                    host.dismissProgressDialog();
                    break;
                // The pushed option code arrives as the message object; a null object becomes an
                // empty code, and an empty code animates nothing.
                case HANDLER_PUSH_DATA:
                    String code;
                    if (msg.obj != null) {
                        code = msg.obj.toString();
                    } else {
                        code = "";
                    }
                    if (!(code.equals(""))) {
                        // The code decides the side: call codes animate through handlerCallPush,
                        // put codes through handlerPutPush. The row is found by tag, because
                        // getGroupView tags each side's row view with its option code on every
                        // bind.
                        if (optionData.getCallPositionByCode(code) >= 0) {
                            OptionTFrameRowView rowView = (OptionTFrameRowView) expandableListView.findViewWithTag(code);
                            if (rowView != null) {
                                animationCallTime = 0;
                                // A new, empty time bundle for this code, so each push starts its
                                // highlight from zero instead of continuing an earlier one.
                                Bundle timeBundle = new Bundle();
                                updateTime.putBundle(code, timeBundle);
                                // Schedules one frame per ANIMATION_RANGE_TIME while the time
                                // stays below TOTAL_ANIMATION_TIME: frames at 0, 250, ..., 1250
                                // ms, six in all. An empty changed-column bundle schedules none.
                                // The row view receives the updated item and the changed keys
                                // before the frames run.
                                while (recordUpdateKey.getBundle(code).size() > 0 && animationCallTime < TOTAL_ANIMATION_TIME) {
                                    rowView.setStkItem(optionData.getOptionById(code));
                                    rowView.setUpdateColumnKey(recordUpdateKey.getBundle(code));

                                    Message msgC = Message.obtain();
                                    msgC.what = HANDLER_CALL_PUSH_ANIMATION;
                                    msgC.obj = rowView;
                                    msgC.arg1 = animationCallTime;

                                    // Each frame message carries the row view and its delay in
                                    // arg1, which the animation handler stores as the elapsed
                                    // time.
                                    handlerCallPush.sendMessageDelayed(msgC, animationCallTime);
                                    animationCallTime += ANIMATION_RANGE_TIME;
                                }
                            }
                            // A row that is not on screen animates nothing; its changed values
                            // show when the row is rebound.
                            isUpdateCallPushData = false;
                        } else if (optionData.getPutPositionByCode(code) >= 0) {
                            // Same steps as the call side, with the put row and handlerPutPush.
                            OptionTFrameRowView rowView = (OptionTFrameRowView) expandableListView.findViewWithTag(code);
                            if (rowView != null) {
                                animationPutTime = 0;
                                Bundle timeBundle = new Bundle();
                                updateTime.putBundle(code, timeBundle);
                                while (recordUpdateKey.getBundle(code).size() > 0 && animationPutTime < TOTAL_ANIMATION_TIME) {
                                    rowView.setStkItem(optionData.getOptionById(code));
                                    rowView.setUpdateColumnKey(recordUpdateKey.getBundle(code));

                                    Message msgC = Message.obtain();
                                    msgC.what = HANDLER_PUT_PUSH_ANIMATION;
                                    msgC.obj = rowView;
                                    msgC.arg1 = animationPutTime;

                                    handlerPutPush.sendMessageDelayed(msgC, animationPutTime);
                                    animationPutTime += ANIMATION_RANGE_TIME;
                                }
                            }
                            isUpdatePutPushData = false;
                        }
                    }
                    break;
                // A push for the underlying refreshes only the header; the balance strike was
                // recomputed in pushOptEx and reaches rows when they are next bound.
                case HANDLER_UPDATE_TARGER:
                    updateTimePriceUpDn(optionData.getTarget());
                    break;
                // Unknown message codes are left unhandled by returning false.
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Shares value 0 with HANDLER_CHANGE_TITLE, which causes no clash because it is only sent to
     * handlerCallPush.
     */
    private final int HANDLER_CALL_PUSH_ANIMATION = 0;
    /**
     * Runs one frame of a call row's push highlight: the frame time from arg1 is stored in
     * updateTime under the row's tag, the bundle is handed to the row and the row is redrawn. An
     * exception, for example from a missing time bundle, is printed and that frame is skipped.
     */
    private Handler handlerCallPush = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CALL_PUSH_ANIMATION:
                    OptionTFrameRowView rowView = (OptionTFrameRowView) msg.obj;
                    animationCallTime = msg.arg1;
                    if (rowView != null) {
                        try {
                            updateTime.getBundle(rowView.getTag().toString()).putInt(rowView.getTag().toString(), animationCallTime);
                            rowView.setUpdateTime(updateTime.getBundle(rowView.getTag().toString()));
                            rowView.invalidate();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    private final int HANDLER_PUT_PUSH_ANIMATION = 0;
    /**
     * Frame step for put rows, doing the same work as handlerCallPush.
     */
    private Handler handlerPutPush = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PUT_PUSH_ANIMATION:
                    OptionTFrameRowView rowView = (OptionTFrameRowView) msg.obj;
                    animationCallTime = msg.arg1;
                    if (rowView != null) {
                        try {
                            updateTime.getBundle(rowView.getTag().toString()).putInt(rowView.getTag().toString(), animationCallTime);
                            rowView.setUpdateTime(updateTime.getBundle(rowView.getTag().toString()));
                            rowView.invalidate();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * When server E reports status 0, the chain is queried again so the board is filled afresh
     * whenever that status arrives.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        super.onNetworkStatus(networkStatus);
        if (networkStatus.status == 0) {
            if (networkStatus.serverName.equals("E")) {
                queryOptEx();
            }
        }
    }

    /**
     * The action bar is shown only in portrait; landscape uses the sub title bar inside the layout
     * instead.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isPortrait) {
            actionBar().show();
        } else {
            actionBar().hide();
        }
    }

    /**
     * Reads the product lists from the fragment arguments, restores or initialises the query
     * state, builds the column titles and keys and converts every size from screen ratios. Must
     * run before onCreateView, which depends on titleCount, the column widths and the keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float screenWidth = UICalculator.getWidth(activity);
        float screenHeiget = UICalculator.getHeight(activity);

        // Row and data layouts compute their sizes from the screen before any title or row is
        // built.
        FinanceRowLayout.calcSize(activity, screenWidth, screenHeiget);
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeiget);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        functionIDs = fragmentArgs.getStringArray("functionIDs");
        functionNames = fragmentArgs.getStringArray("functionNames");
        // A saved state brings back the chain, orientation, product, month and push bookkeeping,
        // so the views are rebuilt in the same orientation; without one, the product starts at the
        // "selected" argument in portrait with empty data.
        if (savedInstanceState != null) {
            mCodePosition = savedInstanceState.getBundle("mCodePosition");
            mPositionCode = savedInstanceState.getBundle("mPositionCode");
            inMonth = savedInstanceState.getString("inMonth");

            optionProductsIndex = savedInstanceState.getInt("optionProductsIndex");
            isPortrait = savedInstanceState.getBoolean("isPortrait");
            optionData = savedInstanceState.getParcelable("optionData");
            stkItem = savedInstanceState.getParcelable("stkItem");

            recordUpdateKey = savedInstanceState.getBundle("recordUpdateKey");
            updateTime = savedInstanceState.getBundle("updateTime");
            updateFlag = savedInstanceState.getBundle("updateFlag");

        } else {
            mCodePosition = new Bundle();
            mPositionCode = new Bundle();
            inMonth = "";
            optionProductsIndex = fragmentArgs.getInt("selected");
            isPortrait = true;
            optionData = new OptionData();
            stkItem = new STKItem();
            recordUpdateKey = new Bundle();
            updateTime = new Bundle();
            updateFlag = new Bundle();
        }
        // Two-decimal format for the header change, so 5.5 is shown as "5.50".
        df = new DecimalFormat("#0.00");


//------- align left
        String[] temp = new String[12];

        temp[0] = messageProperties.getProperty("DATE");
        temp[1] = messageProperties.getProperty("YCLOSE");
        temp[2] = messageProperties.getProperty("OPEN");
        temp[3] = messageProperties.getProperty("LOW");
        temp[4] = messageProperties.getProperty("HI");
        temp[5] = messageProperties.getProperty("VOLUME");
        temp[6] = messageProperties.getProperty("STARTDAY");
        temp[7] = messageProperties.getProperty("SELL");
        temp[8] = messageProperties.getProperty("BUY");
        temp[9] = messageProperties.getProperty("RANGE");
        temp[10] = messageProperties.getProperty("UPDN_PRICE");
        temp[11] = messageProperties.getProperty("DEAL");

        //columnTitle follow the factetKey order, right_data is right->left
        columnTitle = temp;
        // Keys line up with columnTitle by index, so key i names the field shown under title i.
        columnLeftKey = new String[]{"DATE", "YCLOSE", "OPEN", "LOW", "HI", "VOLUME", "STARTDAY", "SELL", "BUY", "RANGE", "UPDN_PRICE", "DEAL"};

        // Twelve titles; scrollerMaxColumn, the title widths and every row width are derived from
        // this count.
        titleCount = columnTitle.length;

        // Reverses the keys into the put order: position 0 gets DEAL, position 11 gets DATE.
        columnRightKey = new String[titleCount];
        int k = 0;
        for (int i = titleCount - 1; i >= 0; i--) {
            columnRightKey[k] = columnLeftKey[i];
            k++;
        }

        // Portrait fits five columns across the width, two call, the strike and two put; landscape
        // fits seven, three on each side of the strike.
        verticalColumnWidth = (int) (UICalculator.getWidth(activity) / 5f);
        horizentalColumnWidth = (int) (UICalculator.getHeight(activity) / 7f);
        columnHeight = (int) UICalculator.getRatioWidth(activity, 36);

        // Header values, column titles, row data and sub titles all use the same 14-unit text
        // size.
        timePriceUpdnTextSize = (int) UICalculator.getRatioWidth(activity, 14);
        columnTitleTextSize = (int) UICalculator.getRatioWidth(activity, 14);
        dataTextSize = (int) UICalculator.getRatioWidth(activity, 14);
        subTitleTextSize = (int) UICalculator.getRatioWidth(activity, 14);
        rotateBtnSize = (int) UICalculator.getRatioWidth(activity, 14);
        vertialBtnWidthHeight = (int) UICalculator.getRatioWidth(activity, 24);
        UP_DN_BTN_SIZE = (int) UICalculator.getRatioWidth(activity, 36);

        horizentalBtnHeight = (int) UICalculator.getRatioWidth(activity, 24);
        horizentalBtnTextSize = (int) UICalculator.getRatioWidth(activity, 12);
    }

    /**
     * Inflates the action bar and body, builds the controls for the current orientation, sets up
     * the header, scrollers and title row, wires the list's touch callbacks and queues a first
     * list build with whatever data optionData holds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // In multiple-window mode a different action bar layout replaces the default one before
        // any of its views are looked up.
        actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
        }
        layout_2 = inflater.inflate(R.layout.fragment_option_t_frame_v2, container, false);
        Utility.hiddenKeyboard(activity, layout_2);

        verticalSubTilteMainLayout = (RelativeLayout) layout_2.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout);
        horizentalSubTilteMainLayout = (RelativeLayout) layout_2.findViewById(R.id.option_t_frame_horizental_sub_title_main_layout);
        // scrollerMaxColumn must be set before the layout and scroller setup below, since
        // initScroller and the rows read it.
        if (isPortrait) {
            scrollerMaxColumn = titleCount - 2;
            verticalLayout();
        } else {
            scrollerMaxColumn = titleCount - 3;
            horizentalLayout();
        }

        // The time and price labels and the call and put headings are each fitted to one column
        // width.
        UICalculator.setAutoText((TextView) layout_2.findViewById(R.id.option_t_frame_title_time), "時:", isPortrait ? verticalColumnWidth : horizentalColumnWidth,
                UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        UICalculator.setAutoText((TextView) layout_2.findViewById(R.id.option_t_frame_title_price), "價:", isPortrait ? verticalColumnWidth : horizentalColumnWidth,
                UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        UICalculator.setAutoText((TextView) layout_2.findViewById(R.id.option_t_frame_call), messageProperties.getProperty("OPTION_CALL"), isPortrait ? verticalColumnWidth : horizentalColumnWidth,
                UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        UICalculator.setAutoText((TextView) layout_2.findViewById(R.id.option_t_frame_put), messageProperties.getProperty("OPTION_PUT"), isPortrait ? verticalColumnWidth : horizentalColumnWidth,
                UICalculator.getRatioWidth(activity, 16), Color.WHITE);

        // Each header value has an underline that starts hidden, a quarter of the width wide and
        // FLASH_LINE_HEIGHT high; flashUnderLine shows it briefly when a push changes that value.
        time = (TextView) layout_2.findViewById(R.id.option_t_frame_title_time_val);
        layout_2.findViewById(R.id.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
        layout_2.findViewById(R.id.option_t_frame_title_time_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        layout_2.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        layout_2.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;

        price = (TextView) layout_2.findViewById(R.id.option_t_frame_title_price_val);
        layout_2.findViewById(R.id.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
        layout_2.findViewById(R.id.option_t_frame_title_price_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        layout_2.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        layout_2.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;

        upDnPrice = (TextView) layout_2.findViewById(R.id.option_t_frame_up_dn_price_val);
        layout_2.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
        layout_2.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        layout_2.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        layout_2.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;

        //Both side scroller
        initScroller();
        // Titles are built after initScroller, which has already attached the scrollers to the
        // title layouts.
        createColumnTitle();

        // The list reports touches, slides and flings; the listener below moves both side titles
        // and every visible row together.
        expandableListView = (FinanceListExpanableListView) layout_2.findViewById(R.id.option_t_frame_expanablelistview);
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
            @Override
            public void onCloseHeader() {

            }

            @Override
            public void onFling(int x, int y, int scrollXvelocity, int velocity_y, int minx, int maxx, int miny,
                                int maxy, int overx, int overy) {
                // A fling starting over the call side, the first two or three columns, sends the
                // reversed velocity to the put scroller; one starting over the put side reverses
                // it for the call scroller. Either way the two sides move in opposite directions,
                // each limited to the full scroll range.
                if (touchDownX <= (isPortrait? verticalColumnWidth*2:horizentalColumnWidth*3)) {
                    //right
                    scrollerCompatRight.fling(titleRight.getScrollX(), y, -scrollXvelocity, velocity_y, minx,
                            scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), miny, maxy, overx, overy);
                    titleRight.invalidate();
                    //left
                    scrollerCompatLeft.fling(titleLeft.getScrollX(), y, scrollXvelocity, velocity_y, minx,
                            scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), miny, maxy, overx, overy);
                    titleLeft.invalidate();

                    // The put scroller's final position becomes the offset used for rows bound
                    // later.
                    scrollXPos = scrollerCompatRight.getFinalX();
                } else if (touchDownX >= UICalculator.getWidth(activity) - (isPortrait? verticalColumnWidth*2:horizentalColumnWidth*3)) {
                    //right
                    scrollerCompatRight.fling(titleRight.getScrollX(), y, scrollXvelocity, velocity_y, minx,
                            scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), miny, maxy, overx, overy);
                    titleRight.invalidate();
                    //left
                    scrollerCompatLeft.fling(titleLeft.getScrollX(), y, -scrollXvelocity, velocity_y, minx,
                            scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), miny, maxy, overx, overy);

                    titleLeft.invalidate();
                    scrollXPos = scrollerCompatRight.getFinalX();
                } else {
                    // Flings that start over the strike column are ignored.
                    return;
                }

                // Every visible row's two data layouts are redrawn so they follow the scrollers
                // during the fling.
                for (int i = 0; i < expandableListView.getChildCount(); i++) {
                    if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                        ((FinanceDataLayout) expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data)).invalidate();
                        ((FinanceDataLayout) expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data)).invalidate();
                    }
                }
            }

            @Override
            public void onSliding(int scrollXXX) {
                // Same side test as in onFling; on the call side the distance is negated, so both
                // sides end up scrolling in mirror whichever side the finger started on.
                if (touchDownX <= (isPortrait? verticalColumnWidth*2:horizentalColumnWidth*3)) {
                    scrollXXX = -scrollXXX;
                } else if (touchDownX >= UICalculator.getWidth(activity) - (isPortrait? verticalColumnWidth*2:horizentalColumnWidth*3)) {

                } else {
                    return;
                }

                // Three cases: sliding back past the start resets everything to offset 0; sliding
                // forward beyond the full range pins everything at that range; otherwise each side
                // moves by the distance, the call side in the opposite direction. Example with a
                // range of 720 px: offset 700 and a slide of 30 fall in the third case and give
                // 730; the next forward slide then pins to 720.
                if (titleRight.getScrollX() <= 0 && scrollXXX < 0) {
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollTo(0, 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollTo(0, 0);
                        }
                    }
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                } else if (titleRight.getScrollX() > scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth)
                        && scrollXXX > 0) {
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollTo(
                                    scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollTo(
                                    -scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                        }
                    }
                    titleLeft.scrollTo(0, 0);
                    titleRight.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    scrollXPos = scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                } else {
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollBy(scrollXXX, 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollBy(-scrollXXX, 0);
                        }
                    }
                    titleLeft.scrollBy(-scrollXXX, 0);
                    titleRight.scrollBy(scrollXXX, 0);
                    scrollXPos += scrollXXX;
                }
            }

            @Override
            public void onRefreshing(int index, String message) {

            }

            @Override
            public void onPulling(int index, String message) {

            }

            @Override
            public void onTouchUp(float x, float y) {
                // Stored for completeness; only touchDownX takes part in the side test.
                touchUpX = x;
            }

            @Override
            public void onTouchDown(float x, float y) {
                // Recorded for the side test in onSliding and onFling.
                touchDownX = x;
            }

            @Override
            public void onOpenLeftMenu() {

            }

            @Override
            public void onCloseLeftMenu() {

            }
        });

        // No expand indicator, since rows are groups without children.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setOnGroupExpandListener(null);

        // Builds the list from whatever optionData holds now; the query started in onResume
        // rebuilds it when the reply arrives.
        handler.sendEmptyMessage(SET_ADTAPTER);

        return layout_2;
    }

    /**
     * Finds the strike nearest the underlying's deal price, stores its index in currentDVPorision
     * and sets priceBalancePosition a few rows above it. Example with dv {100, 110, 120} and deal
     * 113: 100 and 110 are below, 120 is the first above; 113 - 110 = 3 is less than 120 - 113 =
     * 7, so index 1 wins. A tie picks the higher strike; a price above every strike, a missing
     * target or a target with an error leaves index 0.
     */
    private void findBalancePrice() {
        int tmp = 0;
        if (optionData.getTarget() != null && optionData.getTarget().error == null) {
            currentDV = "-1";
            float pStrike = 0f;
            // deal and every dv entry must parse as floats; parseFloat throws otherwise.
            float currentPrice = Float.parseFloat(optionData.getTarget().deal);
            for (int i = 0; i < dv.length; i++) {
                pStrike = Float.parseFloat(dv[i]);
                if (currentPrice == pStrike) {
                    currentDV = dv[i];
                    tmp = i;
                    break;
                } else if (currentPrice < pStrike) {
                    if (i == 0) {
                        currentDV = dv[i];
                        tmp = i;
                    } else {
                        if ((currentPrice - Float.parseFloat(dv[i - 1])) < (pStrike - currentPrice)) {
                            currentDV = dv[i - 1];
                            tmp = i - 1;
                        } else {
                            currentDV = dv[i];
                            tmp = i;
                        }
                    }
                    break;
                }
            }
        }
        currentDVPorision = tmp;
        // Scroll target: three rows above the balance row in portrait, two in landscape, when the
        // balance index is at least 3. Index 5 gives 2 in portrait and 3 in landscape, while index
        // 2 stays 2.
        if (tmp - 3 >= 0) {
            if (isPortrait) {
                tmp -= 3;
            } else {
                tmp -= 2;
            }
        }
        priceBalancePosition = tmp;

    }

    /**
     * Fills the call title with the twelve titles in key order and the put title in reverse, each
     * cell one column wide, and sizes and labels the strike title cell. Old children are removed
     * first, so it can run again after a rotation with the new width.
     */
    private void createColumnTitle() {
        int i = 0;
        //left scroller
        FinanceDataLayout left = (FinanceDataLayout) layout_2.findViewById(R.id.option_t_frame_column_left_title);
        if (left.getChildCount() > 0) {
            left.removeAllViews();
        }
        left.setIsTitle(true);
        left.setHeight();

        // Each title cell is one column wide and uses the list title height from resources.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(isPortrait ? verticalColumnWidth : horizentalColumnWidth,
                (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)));

        for (i = 0; i < titleCount; i++) {
            final TextView textview = new TextView(activity);
            textview.setBackgroundResource(R.drawable.bg_option_t_frame_v2_title);
            textview.setTextColor(Color.WHITE);
            textview.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(textview, columnTitle[i], isPortrait ? verticalColumnWidth : horizentalColumnWidth, columnTitleTextSize, Color.WHITE);


            // Tags "left_i" and "right_i" carry the index into columnTitle.
            textview.setTag("left_" + i);
            textview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }

            });
            ((FinanceDataLayout) layout_2.findViewById(R.id.option_t_frame_column_left_title)).addView(textview, params);
        }

        //middle title beautifer
        ((TextView)layout_2.findViewById(R.id.option_t_frame_column_middle_title)).setBackgroundResource(R.drawable.bg_option_t_frame_v2_title);
        ((TextView)layout_2.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().width = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
        ((TextView)layout_2.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height));
        ((TextView)layout_2.findViewById(R.id.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
        ((TextView)layout_2.findViewById(R.id.option_t_frame_column_middle_title)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        UICalculator.setAutoText((TextView)layout_2.findViewById(R.id.option_t_frame_column_middle_title),
                messageProperties.getProperty("COMPLIANCE_TITLE", "履約價"), isPortrait ? verticalColumnWidth : horizentalColumnWidth, columnTitleTextSize, Color.WHITE);

        //right scroller
        if (((FinanceDataLayout) layout_2.findViewById(R.id.option_t_frame_column_right_title)).getChildCount() > 0) {
            ((FinanceDataLayout) layout_2.findViewById(R.id.option_t_frame_column_right_title)).removeAllViews();
        }

        FinanceDataLayout right = ((FinanceDataLayout) layout_2.findViewById(R.id.option_t_frame_column_right_title));
        right.setIsTitle(true);
        right.setHeight();

        // Reverse order matches columnRightKey, so the put title's first cell, next to the strike
        // column, is DEAL.
        for (i = titleCount - 1; i >= 0; i--) {
            final TextView textview = new TextView(activity);
            textview.setBackgroundResource(R.drawable.bg_option_t_frame_v2_title);
            textview.setTextColor(Color.WHITE);
            textview.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(textview, columnTitle[i], isPortrait ? verticalColumnWidth : horizentalColumnWidth, columnTitleTextSize, Color.WHITE);

            textview.setTag("right_" + i);
            textview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }

            });
            ((FinanceDataLayout) layout_2.findViewById(R.id.option_t_frame_column_right_title)).addView(textview, params);
        }

    }

    /**
     * Attaches the shared scrollers to the two side titles and the main title, sizes the side
     * titles to the visible column count and starts the call title at its far end. The scrollers
     * are created once and reused across rotations, while the widths are recomputed on every call.
     */
    private void initScroller() {
        //left scroller
        if (scrollerCompatLeft == null) {
            scrollerCompatLeft = ScrollerCompat.create(activity);
        }
        titleLeft = (FinanceDataLayout) layout_2.findViewById(R.id.option_t_frame_column_left_title);
        titleLeft.setScroller(scrollerCompatLeft);
        // Two columns visible per side in portrait, three in landscape.
        titleLeft.getLayoutParams().width = isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3;

        //right scroller
        if (scrollerCompatRight == null) {
            scrollerCompatRight = ScrollerCompat.create(activity);
        }
        titleRight = (FinanceDataLayout) layout_2.findViewById(R.id.option_t_frame_column_right_title);
        titleRight.setScroller(scrollerCompatRight);
        titleRight.getLayoutParams().width = isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3;

        //main scroller
        if (scrollerCompatMain == null) {
            scrollerCompatMain = ScrollerCompat.create(activity);
        }

        FinanceRowLayout main = (FinanceRowLayout) layout_2.findViewById(R.id.option_t_frame_column_main_title);
        main.setScroller(scrollerCompatMain);
        main.setIsTitle(true);
        main.setHeight();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) main.getLayoutParams();
        // The main title spans both sides plus the strike column: 12 × 2 + 1 = 25 column widths.
        lp.width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount * 2 + (isPortrait ? verticalColumnWidth : horizentalColumnWidth);
        main.setBackgroundColor(TITLE_BACKGROUND_COLOR);
        // Scrolled to the full range so the call title shows its last columns, next to the strike
        // column.
        titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);

    }

    /**
     * Shows an underline and posts a runnable that hides it after FLASH_LINE_TIME; each call posts
     * its own hide.
     */
    private void flashUnderLine(View v) {
        v.setVisibility(View.VISIBLE);
        v.postDelayed(new dismissUnderline(v), FLASH_LINE_TIME);
    }

    /**
     * Runnable that hides one underline; INVISIBLE keeps the line's space in the layout.
     */
    private class dismissUnderline implements Runnable {
        View v;

        public dismissUnderline(View v) {
            this.v = v;
        }

        @Override
        public void run() {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In portrait, shows a link icon after the action bar title when the reply listed any months
     * and removes it when it listed none; landscape gets no icon.
     */
    private void showSpinerIco() {
        if (isPortrait) {
            if (months.length > 0) {
                Drawable check = Utility.getRes(activity).getDrawable(R.drawable.ic_link);
                check.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25), (int) UICalculator.getRatioWidth(activity, 25));
                actionBarTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                actionBarTitle.setCompoundDrawables(null, null, check, null);
                // The inflated bar becomes the action bar's custom view here, once the month list
                // is not empty.
                actionBar().setCustomView(actionbar);
            } else {

                Drawable check = Utility.getRes(activity).getDrawable(R.drawable.ic_link);
                check.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25), (int) UICalculator.getRatioWidth(activity, 25));
                actionBarTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                actionBarTitle.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Disables navigation for the current orientation, then queries the chain if server E is
     * connected; otherwise a later status 0 from E starts the query through onNetworkStatus.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPortrait) {
            // Navigation stays disabled until the query answers or fails and switchBtnStatus runs.
            // This prevents a product or month change while a request is still in flight.
            rightUpBtn.setEnabled(false);
            rightUpBtn.setClickable(false);
            rightDnBtn.setEnabled(false);
            rightDnBtn.setClickable(false);
            roatateBtn.setEnabled(false);
            roatateBtn.setClickable(false);
            actionBarTitle.setEnabled(false);
            actionBarTitle.setClickable(false);
        } else {
            horizentalUpBtn.setEnabled(false);
            horizentalUpBtn.setClickable(false);
            horizentalDnBtn.setEnabled(false);
            horizentalDnBtn.setClickable(false);
            horizentalRotateBtn.setEnabled(false);
            horizentalRotateBtn.setClickable(false);
            horizentalChangeMonthBtn.setEnabled(false);
            horizentalChangeMonthBtn.setClickable(false);
        }
        if (NetworkManager.getInstance().isConnect("E")) {
            queryOptEx();
        }

    }

    /**
     * Receives pushes. Only the first parsed item is used. A known option code gets its changed
     * columns recorded and replaces the stored item before HANDLER_PUSH_DATA animates its row; the
     * underlying's code replaces the target, moves the balance strike and refreshes the header.
     * Any other code only clears isPush.
     */
    private IObserver pushOptEx = new IObserver() {
        @Override
        public void pushMessage(String serverName, String message) {
        }

        @Override
        public void pushAlarm(String serverName, String server, byte[] content) {
            // Parses a copy of the pushed bytes as a list of STK items.
            ArrayList<STKItem> stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(content)).list;
            boolean isCall;
            STKItem response = stkArray.get(0);
            //only call and put will do else do target
            if (optionData.getOptionById(response.code) != null) {

                if (response != null) {
                    isPush = true;
                    // The market type from the query reply is set on each pushed item before it is
                    // stored.
                    response.marketType = marketType;
                    Bundle updateKey = new Bundle();
                    // A code found among the call positions marks a call; anything else known to
                    // optionData is treated as a put.
                    if (optionData.getCallPositionByCode(response.code) >= 0) {
                        isCall = true;
                    } else {
                        isCall = false;
                    }

                    try {
                        //find the updated column title
                        for (int i = 0; i < titleCount; i++) {
                            // A column counts as changed when the pushed value is present and
                            // differs from the stored one; absent fields are skipped. The
                            // comparison must happen before setOptionById replaces the stored
                            // item.
                            if (STKItemUtility.getSTKItemColumn(response, columnLeftKey[i]) != null) {
                                if (!STKItemUtility.getSTKItemColumn(response, columnLeftKey[i]).equals(STKItemUtility.getSTKItemColumn(optionData.getOptionById(response.code), columnLeftKey[i]))) {
                                    if (isCall) {
                                        isUpdateCallPushData = true;
                                    } else {
                                        isUpdatePutPushData = true;
                                    }
                                    updateKey.putString(columnLeftKey[i], columnLeftKey[i]);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Replaces the previous change set for this code, so only the latest push's
                    // columns are highlighted.
                    recordUpdateKey.putBundle(response.code, updateKey);

                    optionData.setOptionById(response.code, response);

                    // The row animation continues on the handler's thread, with the option code as
                    // the message object.
                    Message msgC = Message.obtain();
                    msgC.what = HANDLER_PUSH_DATA;
                    msgC.obj = response.code;
                    handler.sendMessage(msgC);
                } else {

                    isPush = false;
                }

            } else if(optionData.getTarget().code.equals(response.code)){
                if (response != null) {
                    isPush = true;
                    response.marketType = marketType;
                    optionData.setTarget(response);
                    // The balance strike follows the new underlying price before the header
                    // refresh is queued.
                    findBalancePrice();
                    handler.sendEmptyMessage(HANDLER_UPDATE_TARGER);
                }else {

                    isPush = false;
                }
            }else{

                isPush = false;
            }

        }
    };

    /**
     * One group per strike row and no children. Each row binds the call at option position 2 ×
     * group and the put at 2 × group + 1, with strike dv[group] between them.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // No children, so a row never expands.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {

            return optionData.getOptionList().get(mPositionCode.get(Integer.toString(groupPosition)));
        }

        @Override
        public int getGroupCount() {
            // With no data the list is empty.
            if (optionData != null) {
                return optionData.getCount();
            } else {
                return 0;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * A new row is sized to match the titles and bound to the shared scrollers; a recycled row
         * reuses its holder. Every bind re-tags both sides with their option codes, which
         * HANDLER_PUSH_DATA uses to find rows, and re-applies scrollXPos.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewDataHolder holder;
            if (convertView == null) {

                convertView = activity.getLayoutInflater().inflate(R.layout.item_option_t_frame, parent, false);
                holder = new ViewDataHolder();
                convertView.setTag(holder);

                // The full-width row shares the main scroller and starts at the same offset as the
                // call title.
                FinanceRowLayout main = (FinanceRowLayout) convertView.findViewById(R.id.list_item_option_t_frame_column_row);
                main.setScroller(scrollerCompatMain);
                main.setIsOption(true);
                main.setIsTitle(false);
                main.setHeight();
                //make sure the column position follow title
                main.getLayoutParams().width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount * 2 + (isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                main.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);

                //left
                FinanceDataLayout left = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data);
                left.setScroller(scrollerCompatLeft);
                // Both data layouts are told the full scroll range in pixels.
                left.setTotalRowWidth((isPortrait ? verticalColumnWidth : horizentalColumnWidth) * scrollerMaxColumn);
                left.setIsOption(true);
                left.isLeft(true);
                left.setHeight();
                //make sure the column position follow title
                left.getLayoutParams().width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount;
                holder.leftColumn = (OptionTFrameRowView) left.findViewById(R.id.llist_item_option_t_left_data_textview);
                holder.leftColumn.setColumnWidth(isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                holder.leftColumn.setColumnKey(columnLeftKey);
                holder.leftColumn.setFontSize(dataTextSize);
                holder.leftColumn.setPadding(0);
                holder.leftColumn.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
                holder.leftColumn.setCallCodes(optionData.getCallCodes());

                //middle
                holder.middleColumn = (TextView) convertView.findViewById(R.id.list_item_option_t_middle_column_data);
                // The strike cell is one column wide with the title background.
                holder.middleColumn.getLayoutParams().width = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
                holder.middleColumn.setBackgroundResource(R.drawable.bg_option_t_frame_v2_title);

                //right
                FinanceDataLayout right = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data);
                right.setScroller(scrollerCompatRight);
                right.setTotalRowWidth((isPortrait ? verticalColumnWidth : horizentalColumnWidth) * scrollerMaxColumn);
                right.setIsOption(true);
                right.isLeft(false);
                right.setHeight();
                //make sure the column position follow title
                right.getLayoutParams().width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount;
                holder.rightColumn = (OptionTFrameRowView) right.findViewById(R.id.llist_item_option_t_right_data_textview);
                holder.rightColumn.setColumnWidth(isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                holder.rightColumn.setColumnKey(columnRightKey);
                holder.rightColumn.setFontSize(dataTextSize);
                holder.rightColumn.setPadding(0);
                holder.rightColumn.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
                holder.rightColumn.setCallCodes(optionData.getPutCodes());
            } else {

                holder = (ViewDataHolder) convertView.getTag();
            }

            // getCallCodes and getPutCodes need an entry for every group index.
            holder.leftColumn.setTag(optionData.getCallCodes()[groupPosition]);
            holder.middleColumn.setTag(groupPosition);
            holder.rightColumn.setTag(optionData.getPutCodes()[groupPosition]);
            holder.leftColumn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening details from landscape first returns to portrait, with the portrait
                    // scroll range.
                    if (!isPortrait) {
                        actionBar().show();
                        isPortrait = !isPortrait;
                        scrollerMaxColumn = titleCount - 2;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    // Asks the host to open stock details with every call code as the item set and
                    // this row as the starting position.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle args = new Bundle();
                    ArrayList<STKItem> list = new ArrayList<STKItem>();
                    for (int i = 0; i < optionData.getCallCodes().length; i++) {
                        STKItem stkItem = new STKItem();
                        stkItem.code = optionData.getCallCodes()[i];
                        list.add(stkItem);
                    }
                    args.putParcelableArrayList("ItemSet", list);
                    args.putInt("ItemPosition", groupPosition);
                    bundle.putBundle("Config", args);
                    host.doFunctionEvent(bundle);
                }
            });
            holder.rightColumn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPortrait) {
                        actionBar().show();
                        isPortrait = !isPortrait;
                        scrollerMaxColumn = titleCount - 2;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Same request for the put side, with every put code as the item set.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle args = new Bundle();
                    ArrayList<STKItem> list = new ArrayList<STKItem>();
                    for (int i = 0; i < optionData.getPutCodes().length; i++) {
                        STKItem stkItem = new STKItem();
                        stkItem.code = optionData.getPutCodes()[i];
                        list.add(stkItem);
                    }
                    args.putParcelableArrayList("ItemSet", list);
                    args.putInt("ItemPosition", groupPosition);
                    bundle.putBundle("Config", args);
                    host.doFunctionEvent(bundle);

                }
            });

            holder.middleColumn.setText("");
            holder.leftColumn.setStkItem(optionData.getOptionById(optionData.getOptionCodeByPosition(groupPosition * 2)));
            holder.leftColumn.invalidate();
            //----- set middle number
            UICalculator.setAutoText(holder.middleColumn, dv[groupPosition], isPortrait ? verticalColumnWidth : horizentalColumnWidth, dataTextSize, currentDVPorision != groupPosition ? Color.YELLOW : DV_TEXT_COLOR);

            holder.rightColumn.setStkItem(optionData.getOptionById(optionData.getOptionCodeByPosition(groupPosition * 2 + 1)));
            holder.rightColumn.invalidate();
            // Rows bound after a slide take the current offset; the call side is shifted by the
            // negated value.
            if (scrollXPos != 0) {
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data)).scrollTo(scrollXPos, 0);
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data)).scrollTo(-scrollXPos, 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data)).scrollTo(0, 0);
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data)).scrollTo(0, 0);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

    }

    /**
     * Requests the chain for the current product and month, then on reply stores it, builds the
     * month and strike lists, subscribes every code for pushes and hands over to
     * HANDLER_CALL_BACK_OPTEX. Error replies, timeouts and a failed send show a toast, close the
     * progress dialog and re-enable the buttons.
     */
    private void queryOptEx() {
        host.showProgressDialog();
        // Drops every pending message and runnable on handler, including queued list builds, push
        // animations and button restores, before the new request goes out.
        handler.removeCallbacksAndMessages(null);
        // A negative return means the request was not sent, handled after the call.
        int ret = PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getOptEX(functionIDs[optionProductsIndex], 0, 9999, inMonth),
                new ICallback() {

                    @Override
                    public void callback(TelegramData td) {
                        // Both the server code and the gateway code must be 0; anything else shows
                        // the reply's message.
                        if (td.peterCode == 0 && td.gatewayCode == 0) {
                            optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));
                        } else {
                            ToastUtility.showMessage(activity, td.message);
                            host.dismissProgressDialog();
                            restoreBtnStatus();
                            return;
                        }
                        if (optionData != null) {
                            // Options come in call and put pairs, so the row count is half the
                            // option count.
                            count = optionData.getOptionList().size() / 2;
                            String[] temp = optionData.getMonthList();
                            months = new String[temp.length];
                            for (int i = 0; i < temp.length; i++) {
                                // Each month entry must contain "Opt" with text after it; an entry
                                // "XOpt05" gives the label "05月".
                                months[i] = temp[i].split("Opt")[1] + "月";
                            }
                            dv = optionData.getExercisePriceList();

                            // The reply's month becomes inMonth, filling in the empty value sent
                            // after a product change.
                            inMonth = optionData.getCurrentMonth();
                            total = count * 2;

                            // Subscription list: the target code at index 0, then every option
                            // code; 40 options give 41 codes.
                            String[] keys = optionData.getOptionList().keySet().toArray(new String[0]);
                            // target code first, then every option code
                            String[] preCodes = new String[keys.length + 1];
                            for (int i = 0; i < keys.length + 1; i++) {
                                if (i == 0) {
                                    preCodes[0] = optionData.getTarget().code;
                                } else {
                                    preCodes[i] = keys[i - 1];
                                }
                            }

                            marketType = optionData.getTarget().marketType;
                            targetName = optionData.getTarget().name;

                            // Registers the codes for pushes under "e"; the observer is added only
                            // if it is not already registered, so repeated queries do not add it
                            // twice.
                            PublishTelegram.getInstance().register("e", preCodes);
                            if (!NetworkManager.getInstance().hasObserver(pushOptEx)) {
                                NetworkManager.getInstance().addObserver(pushOptEx);
                            }

                            // The balance strike is computed before the list is built, so the
                            // first bind already knows the balance row.
                            findBalancePrice();
                            handler.sendEmptyMessage(HANDLER_CALL_BACK_OPTEX);
                        } else {
                            ToastUtility.showMessage(activity, td.message);
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        // On timeout the buttons are re-enabled so the user can retry.
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                        restoreBtnStatus();
                    }

                });
        // Send failure: getErrorMessage turns the return code into text.
        if (ret < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(ret));
            host.dismissProgressDialog();
            restoreBtnStatus();
        }
    }

    /**
     * Posted to handler so switchBtnStatus updates the buttons on the handler's thread.
     */
    private void restoreBtnStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                switchBtnStatus(optionProductsIndex);
            }
        });
    }

    /**
     * Caches the call view, strike cell and put view of an inflated row.
     */
    private class ViewDataHolder {
        OptionTFrameRowView leftColumn;
        TextView middleColumn;
        OptionTFrameRowView rightColumn;
    }

    /**
     * Stops pushes and drops every pending message on the three handlers so nothing touches the
     * destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PublishTelegram.getInstance().deregister("e");
        NetworkManager.getInstance().removeObserver(pushOptEx);
        handler.removeCallbacksAndMessages(null);
        handlerCallPush.removeCallbacksAndMessages(null);
        handlerPutPush.removeCallbacksAndMessages(null);
    }

    /**
     * Back in portrait leaves the screen after stopping pushes and pending messages; back in
     * landscape only returns to portrait and rebuilds the layout. Both cases consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPortrait) {
                PublishTelegram.getInstance().deregister("e");
                handler.removeCallbacksAndMessages(null);
                handlerCallPush.removeCallbacksAndMessages(null);
                handlerPutPush.removeCallbacksAndMessages(null);
                activity.onBackPressed();
            } else {
                // The same steps as the landscape rotate button.
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scrollerMaxColumn = titleCount - 2;
                initScroller();
                createColumnTitle();
                verticalLayout();
                layout_2.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                handler.sendEmptyMessage(HANDLER_ROTATE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clamps the product index and enables the up and down buttons for the current orientation: up
     * is off at the first product, down at the last, both on in between, both off with a single
     * product. With three products, 0 enables only down, 2 only up and 1 both; -1 is clamped to 0
     * and 5 to 2.
     */
    private void switchBtnStatus(int selectedPosition) {
        if (selectedPosition <= 0) {
            optionProductsIndex = 0;
            if (isPortrait) {
                if (functionIDs.length > 1) {
                    rightUpBtn.setEnabled(false);
                    rightUpBtn.setClickable(false);
                    rightDnBtn.setEnabled(true);
                    rightDnBtn.setClickable(true);
                } else {
                    rightUpBtn.setEnabled(false);
                    rightUpBtn.setClickable(false);
                    rightDnBtn.setEnabled(false);
                    rightDnBtn.setClickable(false);
                }
            } else {

                if (functionIDs.length > 1) {
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);
                    horizentalDnBtn.setClickable(true);
                    horizentalDnBtn.setEnabled(true);
                } else {
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);
                    horizentalDnBtn.setClickable(false);
                    horizentalDnBtn.setEnabled(false);
                }
            }

        } else if (selectedPosition >= functionIDs.length - 1) {
            optionProductsIndex = functionIDs.length - 1;
            if (isPortrait) {
                if (functionIDs.length > 1) {
                    rightUpBtn.setClickable(true);
                    rightUpBtn.setEnabled(true);
                    rightDnBtn.setClickable(false);
                    rightDnBtn.setEnabled(false);
                } else {
                    rightUpBtn.setClickable(false);
                    rightUpBtn.setEnabled(false);
                    rightDnBtn.setClickable(false);
                    rightDnBtn.setEnabled(false);
                }
            } else {

                if (functionIDs.length > 1) {
                    horizentalUpBtn.setClickable(true);
                    horizentalUpBtn.setEnabled(true);
                    horizentalDnBtn.setClickable(false);
                    horizentalDnBtn.setEnabled(false);
                } else {
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);
                    horizentalDnBtn.setClickable(false);
                    horizentalDnBtn.setEnabled(false);
                }
            }

        } else {

            if (isPortrait) {
                if (functionIDs.length > 1) {
                    rightUpBtn.setClickable(true);
                    rightDnBtn.setClickable(true);
                    rightUpBtn.setEnabled(true);
                    rightDnBtn.setEnabled(true);
                } else {
                    rightUpBtn.setClickable(false);
                    rightDnBtn.setClickable(false);
                    rightUpBtn.setEnabled(false);
                    rightDnBtn.setEnabled(false);
                }
            } else {
                if (functionIDs.length > 1) {
                    horizentalUpBtn.setClickable(true);
                    horizentalUpBtn.setEnabled(true);
                    horizentalDnBtn.setClickable(true);
                    horizentalDnBtn.setEnabled(true);
                } else {
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);
                    horizentalDnBtn.setClickable(false);
                    horizentalDnBtn.setEnabled(false);
                }
            }
        }
        // The rotate and month controls are re-enabled here, so they become usable again only
        // after a query reply, a failed query or a layout build.
        if (isPortrait) {
            roatateBtn.setEnabled(true);
            roatateBtn.setClickable(true);
        } else {
            horizentalRotateBtn.setEnabled(true);
            horizentalRotateBtn.setClickable(true);
        }
        if (isPortrait) {
            actionBarTitle.setEnabled(true);
            actionBarTitle.setClickable(true);
        } else {
            horizentalChangeMonthBtn.setEnabled(true);
            horizentalChangeMonthBtn.setClickable(true);
        }

    }

    /**
     * Builds the landscape controls: hides the action bar, shows the landscape sub title bar and
     * wires its month, rotate, up and down buttons, then sets the button states. Needs the
     * landscape scroll range and scrollers already set.
     */
    private void horizentalLayout() {
        //hide actionbar
        actionBar().hide();
        //show sub title bar
        verticalSubTilteMainLayout.setVisibility(View.GONE);
        horizentalSubTilteMainLayout.setVisibility(View.VISIBLE);


        /*Initial btn change month*/
        horizentalChangeMonthBtn = (DratetoButton) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_change_month_btn);
        horizentalChangeMonthBtn.getLayoutParams().height = horizentalBtnHeight;
        UICalculator.setAutoText(horizentalChangeMonthBtn, inMonth, (int) UICalculator.getWidth(activity) / 6, horizentalBtnTextSize, Color.WHITE);

        horizentalChangeMonthBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a month strips the 月 suffix, so "05月" becomes "05", and queries that
                // month for the same product.
                dialog = DialogUtility.showMenuAlertDialog(activity, months, messageProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        inMonth = months[arg2].split("月")[0];
                        // to query
                        queryOptEx();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        /*Initial sub title*/
        horizentalSubTitle = (TextView) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_horizental_sub_title);
        // Placeholder until the first reply fills in the sub title.
        UICalculator.setAutoText(horizentalSubTitle, "--", (int) (UICalculator.getWidth(activity) - rotateBtnSize), subTitleTextSize, Color.YELLOW);

        /*Initial sub title roate btn*/
        horizentalRotateBtn = (ImageButton) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_horizental_rotate_btn);
        horizentalRotateBtn.setImageResource(R.drawable.ic_screen_rotate);
        horizentalRotateBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        horizentalRotateBtn.getLayoutParams().height = horizentalBtnHeight;
        horizentalRotateBtn.getLayoutParams().width = UP_DN_BTN_SIZE;

        horizentalRotateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to portrait: the flag flips first because initScroller,
                // createColumnTitle and verticalLayout read it, and the list stays hidden until
                // HANDLER_ROTATE rebuilds it.
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scrollerMaxColumn = titleCount - 2;
                initScroller();
                createColumnTitle();
                verticalLayout();
                layout_2.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                handler.sendEmptyMessage(HANDLER_ROTATE);
            }
        });


        /*Initial horizental up btn*/
        horizentalUpBtn = (Button) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_horizental_up_btn);
        horizentalUpBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
        horizentalUpBtn.getLayoutParams().height = horizentalBtnHeight;
        UICalculator.setAutoText(horizentalUpBtn, getResources().getString(R.string.BtnPageUp), UP_DN_BTN_SIZE - horizentalBtnTextSize, horizentalBtnTextSize, Color.WHITE);
        horizentalUpBtn.setVisibility(View.VISIBLE);
        horizentalUpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons are disabled while the query runs and re-enabled by switchBtnStatus when
                // it answers or fails. The month is cleared so the request for the new product
                // carries no old month.
                switchBtnStatus(true);
                if (optionProductsIndex <= 0) {
                    optionProductsIndex = 0;
                } else {
                    optionProductsIndex--;
                }
                inMonth = "";
                queryOptEx();

            }
        });

        /*Initial horizental down btn*/
        horizentalDnBtn = (DratetoButton) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_horizental_dn_btn);
        horizentalDnBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
        horizentalDnBtn.getLayoutParams().height = horizentalBtnHeight;
        UICalculator.setAutoText(horizentalDnBtn, getResources().getString(R.string.BtnPageDown), UP_DN_BTN_SIZE - horizentalBtnTextSize, horizentalBtnTextSize, Color.WHITE);
        horizentalDnBtn.setVisibility(View.VISIBLE);
        horizentalDnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next product, clamped at the last one, with the same flow as the up button.
                switchBtnStatus(true);
                if (optionProductsIndex >= functionIDs.length - 1) {
                    optionProductsIndex = functionIDs.length - 1;
                } else {
                    optionProductsIndex++;
                }
                inMonth = "";
                queryOptEx();
            }
        });
        switchBtnStatus(optionProductsIndex);

    }

    /**
     * Builds the portrait controls in the action bar: back button, month title, up and down
     * buttons, plus the sub title and rotate button in the layout, then sets the button states.
     */
    private void verticalLayout() {
        actionBar().show();
        //show sub title bar
        verticalSubTilteMainLayout.setVisibility(View.VISIBLE);
        horizentalSubTilteMainLayout.setVisibility(View.GONE);
        /*Initial white btn back */
        ((Button) actionbar.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("BACK", ""));
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            ((Button) actionbar.findViewWithTag("BtnLeft")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        ((Button) actionbar.findViewWithTag("BtnLeft")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving stops the push registration and pending messages before going back.
                PublishTelegram.getInstance().deregister("e");
                handler.removeCallbacksAndMessages(null);
                handlerCallPush.removeCallbacksAndMessages(null);
                handlerPutPush.removeCallbacksAndMessages(null);
                activity.onBackPressed();
            }
        });

        ((Button) actionbar.findViewWithTag("BtnRight")).setVisibility(View.GONE);


        /*Initial title btn */
        actionBarTitle = (TextView) actionbar.findViewWithTag("Text");
        UICalculator.setAutoText(actionBarTitle, "--", (int) (UICalculator.getWidth(activity) / 2f), subTitleTextSize, Color.WHITE);
        actionBarTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = DialogUtility.showMenuAlertDialog(activity, months, messageProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Picking a month strips the 月 suffix and queries that month for the same
                        // product.
                        inMonth = months[arg2].split("月")[0];
                        // to query
                        queryOptEx();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        /*Initial white btn zoom up,down */
        actionbar.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        // The up button is the view tagged "BtnZoomDown" and the down button the one tagged
        // "BtnZoomUp"; each is a tenth of the width.
        rightUpBtn = (DratetoButton) actionbar.findViewWithTag("BtnZoomDown");
        rightUpBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10f);
        rightUpBtn.setText(R.string.BtnPageUp);
        rightUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous product, clamped at the first, with the same flow as the landscape
                // buttons.
                switchBtnStatus(true);
                if (optionProductsIndex <= 0) {
                    optionProductsIndex = 0;
                } else {
                    optionProductsIndex--;
                }
                inMonth = "";
                queryOptEx();
            }
        });

        rightDnBtn = (DratetoButton) actionbar.findViewWithTag("BtnZoomUp");
        rightDnBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10f);
        rightDnBtn.setText(R.string.BtnPageDown);
        rightDnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBtnStatus(true);
                if (optionProductsIndex >= functionIDs.length - 1) {
                    optionProductsIndex = functionIDs.length - 1;
                } else {
                    optionProductsIndex++;
                }
                inMonth = "";
                queryOptEx();
            }
        });


        // Custom view on and home icon off, so the action bar shows only the inflated bar set in
        // showSpinerIco.
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        //remove operation bar
        actionBar().setBackgroundDrawable(null);

        verticalSubTitle = (TextView) layout_2.findViewById(R.id.option_t_frame_vertical_sub_title);
        UICalculator.setAutoText(verticalSubTitle, "--",
                (int) (UICalculator.getWidth(activity) - rotateBtnSize), subTitleTextSize, Color.YELLOW);


        /*initial roate btn*/
        roatateBtn = (ImageButton) layout_2.findViewById(R.id.option_t_frame_vertical_rotate_btn);
        roatateBtn.setImageResource(R.drawable.ic_screen_rotate);
        roatateBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        roatateBtn.getLayoutParams().height = vertialBtnWidthHeight;
        roatateBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10f);
        roatateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns to landscape, where three columns per side are visible, so the scroll
                // range is titleCount - 3.
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                scrollerMaxColumn = titleCount - 3;
                initScroller();
                createColumnTitle();
                horizentalLayout();
                layout_2.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                handler.sendEmptyMessage(HANDLER_ROTATE);
            }
        });

        switchBtnStatus(optionProductsIndex);
    }

    /**
     * Fills the header with the item's time, deal price and change from yesterday's close. Each
     * value is rewritten only when its text differs, and its underline flashes only while isPush
     * is set. deal and yClose must parse as floats.
     */
    private void updateTimePriceUpDn(STKItem stkItem) {

        float price1 = Float.parseFloat(stkItem.deal);
        float price0 = Float.parseFloat(stkItem.yClose);
        float result = price1 - price0;

        // Time is hour:minute:second as the item gives them, with no padding added.
        String timeResult = String.format("%s:%s:%s", stkItem.hour, stkItem.minute, stkItem.second);

        if (!(time.getText().equals(timeResult))) {
            UICalculator.setAutoText(time, timeResult, (int) UICalculator.getWidth(activity) / 4, timePriceUpdnTextSize, Color.WHITE);

            // The underline takes the text view's current width.
            if (isPush) {
                layout_2.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = time.getWidth();
                flashUnderLine(layout_2.findViewById(R.id.option_t_frame_title_time_val_under_line));
            }
        }
        String priceResult = FinanceFormat.formatPriceStyle(stkItem.deal);
        if (!(price.getText().equals(priceResult))) {
            // red above yesterday's close, green below, yellow when equal
            int statusColor = price1 > price0 ? Color.RED : (price1 < price0 ? Color.GREEN : Color.YELLOW);
            UICalculator.setAutoText(price, FinanceFormat.formatPriceStyle(stkItem.deal), (int) UICalculator.getWidth(activity) / 4, timePriceUpdnTextSize, statusColor);
            if (isPush) {
                layout_2.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = price.getWidth();
                flashUnderLine(layout_2.findViewById(R.id.option_t_frame_title_price_val_under_line));
            }
        }
        String updnResult;
        int updnResultColor = Color.WHITE;
        // Change: deal 105.5 and close 100 give "+5.50" in red; 98 and 100 give "-2.00" in green;
        // equal prices give "--" in white.
        if (result > 0) {
            updnResult = "+" + df.format(result);
            updnResultColor = Color.RED;
        } else if (result < 0) {
            updnResult = df.format(result);
            updnResultColor = Color.GREEN;
        } else {
            updnResult = "--";
        }
        if (!(upDnPrice.getText().toString().equals(updnResult))) {
            UICalculator.setAutoText(upDnPrice, updnResult, (int) UICalculator.getWidth(activity) / 4, timePriceUpdnTextSize, updnResultColor);
            if (isPush) {
                layout_2.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = upDnPrice.getWidth();
                flashUnderLine(layout_2.findViewById(R.id.option_t_frame_up_dn_price_val_under_line));
            }
        }
    }

    /**
     * Saves the keys onCreate reads back; both sides must use the same names.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("mCodePosition", mCodePosition);
        outState.putBundle("mPositionCode", mPositionCode);
        outState.putString("inMonth", inMonth);
        outState.putInt("optionProductsIndex", optionProductsIndex);
        outState.putBoolean("isPortrait", isPortrait);
        outState.putParcelable("optionData", optionData);
        outState.putParcelable("stkItem", stkItem);

        outState.putBundle("recordUpdateKey", recordUpdateKey);
        outState.putBundle("updateTime", updateTime);
        outState.putBundle("updateFlag", updateFlag);
    }

    /**
     * Only true has an effect: it disables the up and down buttons of the current orientation
     * before a product change; false leaves them as they are.
     */
    private void switchBtnStatus(boolean value) {
        if (value) {
            if (isPortrait) {
                rightUpBtn.setClickable(false);
                rightUpBtn.setEnabled(false);
                rightDnBtn.setClickable(false);
                rightDnBtn.setEnabled(false);
            } else {
                horizentalUpBtn.setClickable(false);
                horizentalUpBtn.setEnabled(false);
                horizentalDnBtn.setClickable(false);
                horizentalDnBtn.setEnabled(false);
            }
        }
    }

}
