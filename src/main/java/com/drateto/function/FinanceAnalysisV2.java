/*
 * Shows three tabs of diagnostic data (analysis, finance, type) for the stock code held in idCode.
 * A tab button sets topTabIndex and posts a message to the handler. The handler's changeTopTab
 * shows the matching panel and sends an ADDiag request whose row is topTabIndex + 1. The reply is
 * parsed into the model for the current tab, and UPDATE_DATA is posted so the handler fills that
 * tab's views or refreshes its adapter. In composite mode, touches on several views feed one
 * GestureDetector, and window notifications from AppInfo.observer arrive through updateChange.
 * Sizes, titles, tab index, total and code are saved and restored through the instance-state
 * Bundle, but parsed data is not.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.ADDiagFinance;
import com.drateto.variable.object.ADDiagStock;
import com.drateto.variable.object.ADDiagType;
import com.drateto.variable.object.ADDiagTypeObject;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.AbilityDiagram;
import com.drateto.widget.AppraiseWidget;
import com.drateto.widget.DratetoButton;

/**
 * updateChange only receives WINDOW_CHANGE and WINDOW_TOUCH, and only when onCreateView registered
 * this fragment in composite mode; onDestroyView removes the same two registrations.
 */
public class FinanceAnalysisV2 extends BaseFragment implements IObserver {

    private final String TAG = FinanceAnalysisV2.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Stock code sent with every request. It is empty until setSTKItem supplies a code, and it is
     * saved and restored with the instance state.
     */
    private String idCode;

    /**
     * Split from a comma-separated config value and indexed by ANALYSIS, FINANCE and TYPE, so it
     * needs at least three entries.
     */
    private String[] topTabNames;
    private String[] topTabCodes;
    /**
     * Needs at least four entries, one per title of the second area. The character count of each
     * entry also sets the width left for the matching value text.
     */
    private String[] secondAreaNames;
    /**
     * Index 0 labels the left half of the type header and index 1 labels the right half.
     */
    private String[] typeTopAreaTitle;
    /**
     * Index 4 is the center column and sets typeEmptyWidth; the other entries become quarter-width
     * header cells, so at least five entries are required.
     */
    private String[] typeTopTitle;
    /**
     * Its length sets the row count of the finance list, whatever the reply contains.
     */
    private String[] financeContentTitle;

    private LinearLayout content_analysis;
    private DratetoButton analysisBtn;
    private View layout_2;
    /**
     * ANALYSIS, FINANCE and TYPE serve as tab indexes, array indexes into topTabNames and the ids
     * assigned to the tab buttons. The request row is the index plus one, so ANALYSIS sends "1"
     * and TYPE sends "3".
     */
    private  final int ANALYSIS = 0;
    private DratetoButton financeBtn;
    private final int FINANCE = 1;
    private DratetoButton typeBtn;
    private final int TYPE = 2;
    /**
     * The selected tab. The handler, the reply callback and the reply filter in sendTelegram all
     * read it at the moment they run, so changing it redirects where later replies go.
     */
    private int topTabIndex;

    private TextView lineOneLeftTitle;
    private TextView lineOneLeftValue;
    private TextView lineOneRightTitle;
    private TextView lineOneRightValue;
    private TextView lineTwoLeftTitle;
    private TextView lineTwoLeftValue;
    private TextView lineTwoRightTitle;
    private TextView lineTwoRightValue;
    private AbilityDiagram ability;
    private AppraiseWidget appraise;
    private LinearLayout content_finance;
    private TextView updateTime;
    private ListView financeListview;
    private ItemFinanceAdapter itemFinanceAdapter;
    private LinearLayout content_type;
    private TextView type_top_left_text;
    private TextView type_top_right_text;
    private LinearLayout type_top_title_layout;
    private ListView typeListview;
    private ItemTypeAdapter itemTypeAdapter;
    /**
     * Signed sum of the eight appraise values, accumulated by setContentDetail. It is reset to 0
     * before each left and right pass and appended to the total label.
     */
    private int totalText;

    /**
     * Each DEFAULT_* value is a design-unit size that onCreate scales through
     * UICalculator.getRatioWidth into the pixel field beside it.
     */
    private int secondAreaTextSize;
    private final int DEFAULT_SECOND_AREA_TEXT_SIZE = 14;
    private int topTabHeight;
    private final int DEFAULT_TOP_TAB_HEIGHT = 30;
    private int topTabTextSize;
    private final int DEFAULT_TOP_TAB_TEXT_SIZE = 14;
    private int bottomHeight;
    private final int DEFAULT_BOTTOM_HEIGHT = 30;
    private int bottomTextSize;
    private final int DEFAULT_BOTTOM_TEXT_SIZE = 14;
    private int abilityTextSize;
    private final int DEFAULT_ABILITY_TEXT_SIZE = 14;
    private int itemTextSize;
    private final int DEFAULT_ITEM_TEXT_SIZE = 14;
    /**
     * typeEmptyWidth is the center column width (characters of typeTopTitle[4] × scaled text
     * size). typeOtherWidth is half of what remains after a margin of twice the scaled 5. For
     * example, with a width of 1080, a margin unit of 10 and a center of 140, (1080 − 20 − 140) /
     * 2 = 460, giving four columns of 115 per side.
     */
    private int typeEmptyWidth;
    private int typeOtherWidth;
    /**
     * Assigned in onCreate on both paths. Green marks a negative appraise value and red marks zero
     * or positive.
     */
    private int faceGreenColor;
    private int faceRedColor;
    /**
     * ARGB colour with alpha 0x77, so the yellow is partly transparent. It is passed to the
     * ability diagram after the A08 colour.
     */
    private final int YELLOW_HALF = 0x77FFFF00;

    /**
     * The what codes handled by the handler below; any other code returns false.
     */
    private final int HANDLER_CHANGE_TOP_TAB_STATUS = 0;
    private final int UPDATE_DATA = 1;
    private final int HANDLER_LAYOUT_CHANGE = 2;
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * fragment. All view changes for tab switches, data updates and window touches go through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_CHANGE_TOP_TAB_STATUS:
                    changeTopTab();
                    break;
                case UPDATE_DATA:
                    // Chooses the branch by topTabIndex when the message is handled, not by which
                    // reply posted it. The filter in sendTelegram keeps the two in step.
                    if (topTabIndex == 0) {
                        // Values come from the first stock item. The width is the screen width
                        // minus the title width (text size × title characters); with 1080 and a
                        // 4-character title at size 28, that is 1080 − 112 = 968.
                        UICalculator.setAutoText(lineOneLeftValue, mADDiagStock.item.get(0).a,
                                (int) (UICalculator.getWidth(activity) - secondAreaTextSize * secondAreaNames[0].length()),
                                secondAreaTextSize, SkinUtility.getColor(SkinKey.Z06));
                        lineOneRightValue = (TextView) layout_2.findViewById(R.id.line_one_right_value);
                        UICalculator.setAutoText(lineOneRightValue, mADDiagStock.item.get(0).d,
                                (int) (UICalculator.getWidth(activity) - secondAreaTextSize * secondAreaNames[1].length()),
                                secondAreaTextSize, SkinUtility.getColor(SkinKey.Z06));
                        lineTwoLeftValue = (TextView) layout_2.findViewById(R.id.line_two_left_value);
                        UICalculator.setAutoText(lineTwoLeftValue, mADDiagStock.item.get(0).b,
                                (int) (UICalculator.getWidth(activity) - secondAreaTextSize * secondAreaNames[2].length()),
                                secondAreaTextSize, SkinUtility.getColor(SkinKey.Z06));
                        lineTwoRightValue = (TextView) layout_2.findViewById(R.id.line_two_right_value);
                        UICalculator.setAutoText(lineTwoRightValue, mADDiagStock.item.get(0).e,
                                (int) (UICalculator.getWidth(activity) - secondAreaTextSize * secondAreaNames[3].length()),
                                secondAreaTextSize, SkinUtility.getColor(SkinKey.Z06));

                        // Uses the same styling as setDefaultAbility, now with the parsed
                        // mADDiagStock.
                        ability.setDetailAbilityDiagram(
                                SkinUtility.getColor(SkinKey.A00), (int) UICalculator.getRatioWidth(activity, 2),
                                SkinUtility.getColor(SkinKey.A04), (int) UICalculator.getRatioWidth(activity, 2),
                                SkinUtility.getColor(SkinKey.A01), (int) UICalculator.getRatioWidth(activity, 2),
                                SkinUtility.getColor(SkinKey.A08), (int) UICalculator.getRatioWidth(activity, 2),
                                SkinUtility.getColor(SkinKey.A08), YELLOW_HALF,
                                messageProperties.getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(","),
                                abilityTextSize, SkinUtility.getColor(SkinKey.Z06), mADDiagStock);

                        // Cleared first so the total covers only this reply; otherwise each
                        // refresh would add onto the previous sum.
                        totalText = 0;
                        // Filled by setContentDetail: magnitudes, sign flags (true for zero or
                        // positive) and colours, one slot each for the four values of this side.
                        int[] leftContent = new int[4];
                        boolean[] leftTC = new boolean[4];
                        int[] leftColor = new int[4];
                        setContentDetail(leftContent, leftColor, leftTC, true);
                        appraise.setLeftContentDetail(
                                leftContent, leftTC, leftColor, SkinUtility.getColor(SkinKey.Z05),
                                (int) UICalculator.getRatioWidth(activity, 1));

                        int[] rightContent = new int[4];
                        boolean[] rightTC = new boolean[4];
                        int[] rightColor = new int[4];
                        // The right side reads fields j to m of the first item, where the left
                        // read f to i.
                        setContentDetail(rightContent, rightColor, rightTC, false);
                        appraise.setRightContentDetail(
                                rightContent, rightTC, rightColor, SkinUtility.getColor(SkinKey.Z05),
                                (int) UICalculator.getRatioWidth(activity, 1));

                        // Label followed by the signed sum; for example, left values 3, −2, 0, 1
                        // and right values −1, 4, 0, 0 give 5.
                        appraise.setTotal(messageProperties.getProperty("APPRAISE_WIDGET_TOTAL_TEXT") + totalText);
                        appraise.refreshAllContent();

                        // 在超出top window的邊界時會有機會不能把事件轉到該fragment，所以直接交給gd
                        appraise.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                            }
                        });
                    } else if (topTabIndex == 1) {
                        // The update time always shows the title followed by " --". Only the list
                        // rows take the new data, which the callback already handed to the
                        // adapter.
                        UICalculator.setAutoText(updateTime, messageProperties.getProperty("FINANCE_ANALYSIS_V2_UPDATE_TIME_TITLE") + " --",
                                (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 14));
                        itemFinanceAdapter.notifyDataSetChanged();
                    } else if (topTabIndex == 2) {
                        // The adapter already holds the new ADDiagType from the callback, so only
                        // a redraw is needed.
                        itemTypeAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_LAYOUT_CHANGE:
                    // Runs only when this fragment's page argument differs from the composite's
                    // current page. A TOUCH_DOWN value in the message data hides the whole layout,
                    // and any other value shows it again.
                    if (arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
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
     * Position of the type row last touched, written by each row's touch listener before the event
     * reaches the gesture detector. onSingleTapUp then selects it.
     */
    private int typeSelectedIndex;
    private ADDiagStock mADDiagStock;
    private ADDiagFinance mADDiagFinance;
    private ADDiagType mADDiagType;
    private GestureDetector gestureDetector;
    /**
     * Starts from the "STATUS" argument in composite mode and is replaced by AFTER_STATUS on each
     * WINDOW_CHANGE notification.
     */
    private int mWindowState;

    /**
     * Receives events from every touch listener that forwards to gestureDetector. onDown returns
     * true so the detector keeps getting the rest of the gesture and can recognise taps and double
     * taps.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In multiple-window mode the type highlight is cleared and the parent fragment is
            // told through onActivityResult, with the request code chosen by the "Simple"
            // argument. Otherwise a window-change notification carries the "FRAME" argument, and
            // with no frame the double tap is consumed without effect.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (topTabIndex == TYPE) {
                    itemTypeAdapter.setSelectedIndex(-1);
                }
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frm = arguments.getString("FRAME");
                if (frm == null)
                    return true;
                Bundle sourceCustomSetting = new Bundle();
                sourceCustomSetting.putString("FRAME", frm);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, sourceCustomSetting, null);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // GestureDetector reports a single tap up for the first tap of a double tap too, so a
            // double tap on the type tab selects the row and then onDoubleTap clears it with −1.
            itemTypeAdapter.setSelectedIndex(typeSelectedIndex);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consumes the events that occur inside a double tap.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Handles replies for whichever tab is selected when the reply arrives. The parser and adapter
     * are chosen by the current topTabIndex, and sendTelegram passes on only replies whose row
     * still matches that tab. The UI update is handed
     * to the handler, and an error or timeout only shows a toast.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData td) {
            // Dismissed before checking the outcome, so the dialog closes on success and on error
            // alike.
            progressHelper.dismissProgressDialog();

            // Success requires both codes to be 0; anything else shows the reply's own message and
            // leaves the current data unchanged.
            if (td.gatewayCode == 0 && td.peterCode == 0) {
                if (topTabIndex == 0) {
                    // The stock model has no adapter, so the handler reads mADDiagStock directly.
                    // The other two models are handed to their adapters here, before UPDATE_DATA
                    // triggers the redraw.
                    mADDiagStock = ParserTelegram.parseADDiagStock(td.json);
                } else if (topTabIndex == 1) {
                    mADDiagFinance = ParserTelegram.parseADDiagFinance(td.json);
                    itemFinanceAdapter.setContent(mADDiagFinance);
                } else {
                    mADDiagType = ParserTelegram.parseADDiagType(td.json);
                    itemTypeAdapter.setContent(mADDiagType);
                }
                handler.sendEmptyMessage(UPDATE_DATA);
            } else {
                ToastUtility.showMessage(activity, td.message);
            }
        }

        @Override
        public void callbackTimeout() {
            // On timeout the current data stays on screen.
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            progressHelper.dismissProgressDialog();
        }
    };

    /**
     * Resets all three buttons to the normal background, then marks the selected one and shows
     * only its panel. Every call also sends a fresh request for that tab, including the first call
     * from onCreateView.
     */
    private void changeTopTab() {
        analysisBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        typeBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        financeBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        if (topTabIndex == ANALYSIS) {
            analysisBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            content_analysis.setVisibility(View.VISIBLE);
            content_type.setVisibility(View.GONE);
            content_finance.setVisibility(View.GONE);
        } else if (topTabIndex == FINANCE) {
            financeBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            content_analysis.setVisibility(View.GONE);
            content_type.setVisibility(View.GONE);
            content_finance.setVisibility(View.VISIBLE);
        } else if (topTabIndex == TYPE) {
            typeBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            content_analysis.setVisibility(View.GONE);
            content_type.setVisibility(View.VISIBLE);
            content_finance.setVisibility(View.GONE);
        }
        sendTelegram((topTabIndex + 1) + "", idCode);
    }

    /**
     * Wraps queryTW so replies are compared with the tab selected when they arrive. If row "1" is
     * requested and the user switches to FINANCE, whose row is "2", the late "1" reply is dropped.
     * Timeouts are forwarded without that check.
     */
    private void sendTelegram(final String row, String c) {
    int result = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getADDiag(row, c), new ICallback() {
        @Override
        public void callback(TelegramData td) {
            if (row.equals((topTabIndex + 1) + "")) {
                queryTW.callback(td);
            }
        }

        @Override
        public void callbackTimeout() {
            queryTW.callbackTimeout();
        }
    });
        // A negative result means the request was not published. The toast uses getErrorMessage
        // for that code and no callback will follow.
        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));
            progressHelper.dismissProgressDialog();
        }
    }

    /**
     * Fills three parallel four-slot arrays from the first stock item: fields f to i for the left
     * side, j to m for the right. If mADDiagStock is null the arrays keep Java's defaults (0,
     * false, and colour 0, which is fully transparent) and totalText is unchanged.
     */
    private void setContentDetail(int[] content, int[] colorArray, boolean[] tc, boolean isLeft) {
        if (mADDiagStock != null) {
            int a = 0;
            int abs_a = 0;
            int b = 0;
            int abs_b = 0;
            int c = 0;
            int abs_c = 0;
            int d = 0;
            int abs_d = 0;

            if (isLeft) {
                // Each value is parsed twice: as written for the sign and with every "-" removed
                // for the magnitude. " -3 " gives −3 and 3. Any failure, such as a missing item or
                // text that is not a number, sets both to 0.
                try {
                    a = Integer.parseInt(mADDiagStock.item.get(0).f.trim());
                    abs_a = Integer.parseInt(mADDiagStock.item.get(0).f.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    a = 0;
                    abs_a = 0;
                }

                try {
                    b = Integer.parseInt(mADDiagStock.item.get(0).g.trim());
                    abs_b = Integer.parseInt(mADDiagStock.item.get(0).g.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    b = 0;
                    abs_b = 0;
                }

                try {
                    c = Integer.parseInt(mADDiagStock.item.get(0).h.trim());
                    abs_c = Integer.parseInt(mADDiagStock.item.get(0).h.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    c = 0;
                    abs_c = 0;
                }            

                try {
                    d = Integer.parseInt(mADDiagStock.item.get(0).i.trim());
                    abs_d = Integer.parseInt(mADDiagStock.item.get(0).i.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    d = 0;
                    abs_d = 0;
                }
            } else {
                try {
                    a = Integer.parseInt(mADDiagStock.item.get(0).j.trim());
                    abs_a = Integer.parseInt(mADDiagStock.item.get(0).j.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    a = 0;
                    abs_a = 0;
                }

                try {
                    b = Integer.parseInt(mADDiagStock.item.get(0).k.trim());
                    abs_b = Integer.parseInt(mADDiagStock.item.get(0).k.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    b = 0;
                    abs_b = 0;
                }

                try {
                    c = Integer.parseInt(mADDiagStock.item.get(0).l.trim());
                    abs_c = Integer.parseInt(mADDiagStock.item.get(0).l.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    c = 0;
                    abs_c = 0;
                }            

                try {
                    d = Integer.parseInt(mADDiagStock.item.get(0).m.trim());
                    abs_d = Integer.parseInt(mADDiagStock.item.get(0).m.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    d = 0;
                    abs_d = 0;
                }
            }

            // Only magnitudes are shown; the sign is carried by the colour and the boolean flag.
            content[0] = abs_a;
            content[1] = abs_b;
            content[2] = abs_c;
            content[3] = abs_d;

            // Zero counts as non-negative, so "0" gets red and true, while "-5" gets green and
            // false.
            if (a < 0) {
                colorArray[0] = faceGreenColor;
                tc[0] = false;
            } else {
                colorArray[0] = faceRedColor;
                tc[0] = true;
            }
            if (b < 0) {
                colorArray[1] = faceGreenColor;
                tc[1] = false;
            } else {
                colorArray[1] = faceRedColor;
                tc[1] = true;
            }
            if (c < 0) {
                colorArray[2] = faceGreenColor;
                tc[2] = false;
            } else {
                colorArray[2] = faceRedColor;
                tc[2] = true;
            }
            if (d < 0) {
                colorArray[3] = faceGreenColor;
                tc[3] = false;
            } else {
                colorArray[3] = faceRedColor;
                tc[3] = true;
            }

            // Adds the signed values, so the total can go down; the handler resets totalText
            // before the left pass and the right pass add up.
            totalText = totalText + a + b + c + d;
        }
    }

    /**
     * Passes the current mADDiagStock, which is null until the first stock reply is parsed,
     * because parsed data is not saved across recreation.
     */
    private void setDefaultAbility() {
        ability.setDetailAbilityDiagram(
                SkinUtility.getColor(SkinKey.A00), (int) UICalculator.getRatioWidth(activity, 2),
                SkinUtility.getColor(SkinKey.A04), (int) UICalculator.getRatioWidth(activity, 2),
                SkinUtility.getColor(SkinKey.A01), (int) UICalculator.getRatioWidth(activity, 2),
                SkinUtility.getColor(SkinKey.A08), (int) UICalculator.getRatioWidth(activity, 2),
                SkinUtility.getColor(SkinKey.A08), YELLOW_HALF,
                messageProperties.getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(","),
                abilityTextSize, SkinUtility.getColor(SkinKey.Z06), mADDiagStock);
    }

    /**
     * Sets sizes and title colour, then zero placeholders. The left side defaults to green with
     * false flags and the right side to red with true flags. The total shows whatever totalText
     * holds, which is 0 on a fresh start or the restored sum.
     */
    private void setDefaultAppraise() {
        appraise.setTitleTextSize(bottomTextSize);
        appraise.setTitleHeight(bottomHeight);
        appraise.setContentHeight(bottomHeight);
        appraise.setLeftRightTitleTextColor(SkinUtility.getColor(SkinKey.A04));

        appraise.setLeftContentDetail(new int[] {0, 0, 0, 0},
                new boolean[] {false, false, false, false},
                new int[] {faceGreenColor, faceGreenColor, faceGreenColor, faceGreenColor},
                Color.BLACK, (int) UICalculator.getRatioWidth(activity, 1));

        appraise.setRightContentDetail(new int[] {0, 0, 0, 0},
                new boolean[] {true, true, true, true},
                new int[] {faceRedColor, faceRedColor, faceRedColor, faceRedColor},
                Color.BLACK, (int) UICalculator.getRatioWidth(activity, 1));
        appraise.setTotal(messageProperties.getProperty("APPRAISE_WIDGET_TOTAL_TEXT") + totalText);
        appraise.refreshAllContent();

        // 在超出top window的邊界時會有機會不能把事件轉到該fragment，所以直接交給gd
        appraise.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Writes "--" into the four value views using the same width rule as the UPDATE_DATA branch,
     * so placeholders and real values fit the same space.
     */
    private void setSecondAreaValueDefault() {
        UICalculator.setAutoText(lineOneLeftValue, "--",
                (int) (UICalculator.getWidth(activity) - secondAreaTextSize * secondAreaNames[0].length()),
                secondAreaTextSize, SkinUtility.getColor(SkinKey.Z06));
        lineOneRightValue = (TextView) layout_2.findViewById(R.id.line_one_right_value);
        UICalculator.setAutoText(lineOneRightValue, "--",
                (int) (UICalculator.getWidth(activity) - secondAreaTextSize * secondAreaNames[1].length()),
                secondAreaTextSize, SkinUtility.getColor(SkinKey.Z06));
        lineTwoLeftValue = (TextView) layout_2.findViewById(R.id.line_two_left_value);
        UICalculator.setAutoText(lineTwoLeftValue, "--",
                (int) (UICalculator.getWidth(activity) - secondAreaTextSize * secondAreaNames[2].length()),
                secondAreaTextSize, SkinUtility.getColor(SkinKey.Z06));
        lineTwoRightValue = (TextView) layout_2.findViewById(R.id.line_two_right_value);
        UICalculator.setAutoText(lineTwoRightValue, "--",
                (int) (UICalculator.getWidth(activity) - secondAreaTextSize * secondAreaNames[3].length()),
                secondAreaTextSize, SkinUtility.getColor(SkinKey.Z06));
    }

    /**
     * In composite multiple-window mode it reports the FunctionCode back to the parent fragment.
     * "Medium" is checked before "Simple", so when both are set only the Medium branch runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 視窗恢復動作
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (arguments.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (arguments.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, arguments.getInt("Area"), intent);
            }
        }

    }

    /**
     * Properties are loaded before either branch, since views built later read messageProperties.
     * The restore branch reads the same keys onSaveInstanceState writes, so a key renamed in one
     * place must be renamed in the other.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        if (savedInstanceState == null) {
            topTabNames = configProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TAB_NAMES").split(",");
            topTabCodes = configProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TAB_CODES").split(",");
            secondAreaNames = configProperties.getProperty("FINANCE_ANALYSIS_V2_SECOND_AREA_NAMES").split(",");
            secondAreaTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_SECOND_AREA_TEXT_SIZE);
            topTabHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_TOP_TAB_HEIGHT);
            topTabTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_TOP_TAB_TEXT_SIZE);
            bottomHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_BOTTOM_HEIGHT);
            bottomTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_BOTTOM_TEXT_SIZE);
            abilityTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_ABILITY_TEXT_SIZE);
            topTabIndex = ANALYSIS;

            typeTopAreaTitle = messageProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_AREA_TITLE").split(",");
            typeTopTitle = messageProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TITLE").split(",");
            // Character count of the center title times the scaled size-14 text, so the center
            // column is wide enough for that title on one line.
            typeEmptyWidth = typeTopTitle[4].length() * (int) (UICalculator.getRatioWidth(activity, DEFAULT_TOP_TAB_TEXT_SIZE));
            typeOtherWidth = (int) (UICalculator.getWidth(activity) - 2 * UICalculator.getRatioWidth(activity, 5) - typeEmptyWidth) / 2;

            itemTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE);
            financeContentTitle = messageProperties.getProperty("FINANCE_ANALYSIS_V2_TAB_FINANCE").split(",");
            totalText = 0;
            // Empty until setSTKItem is called, so a request sent before that carries an empty
            // code.
            idCode = "";
        } else {
            topTabNames = savedInstanceState.getStringArray("topTabNames");
            topTabCodes = savedInstanceState.getStringArray("topTabCodes");
            secondAreaNames = savedInstanceState.getStringArray("secondAreaNames");
            secondAreaTextSize = savedInstanceState.getInt("secondAreaTextSize");
            topTabHeight = savedInstanceState.getInt("topTabHeight");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            bottomHeight = savedInstanceState.getInt("bottomHeight");
            bottomTextSize = savedInstanceState.getInt("bottomTextSize");
            abilityTextSize = savedInstanceState.getInt("abilityTextSize");
            topTabIndex = savedInstanceState.getInt("topTabIndex");
            typeTopAreaTitle = savedInstanceState.getStringArray("typeTopAreaTitle");
            typeTopTitle = savedInstanceState.getStringArray("typeTopTitle");
            typeEmptyWidth = savedInstanceState.getInt("typeEmptyWidth");
            typeOtherWidth = savedInstanceState.getInt("typeOtherWidth");
            itemTextSize = savedInstanceState.getInt("itemTextSize");
            financeContentTitle = savedInstanceState.getStringArray("financeContentTitle");
            totalText = savedInstanceState.getInt("totalText");
            idCode = savedInstanceState.getString("idCode");
        }
        // Fixed values set on both paths, which is why they are not saved.
        faceGreenColor = 0xFF008400;
        faceRedColor = 0xFFAF0000;
    }

    /**
     * Must run after onCreate, because every size and title array used here is set there. The
     * three panels are built once; tab switches only change their visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        layout_2 = inflater.inflate(R.layout.fragment_finance_analysis_v2, container, false);

        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        LinearLayout tab_layout = (LinearLayout) layout_2.findViewById(R.id.tab_layout);
        tab_layout.getLayoutParams().height = topTabHeight;

        analysisBtn = (DratetoButton) layout_2.findViewById(R.id.tab_analysis);
        analysisBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // The layout id is replaced with the tab constant so onClick can compare v.getId() with
        // topTabIndex; a click on the active tab does nothing and sends no request.
        analysisBtn.setId(ANALYSIS);
        UICalculator.setAutoText(analysisBtn, topTabNames[ANALYSIS], (int) (UICalculator.getWidth(activity) / 3.0f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        analysisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = ANALYSIS;
                    // The switch is posted to the handler rather than run here, so it goes through
                    // the same path as the other view updates.
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB_STATUS);
                }
            }
        });

        financeBtn = (DratetoButton) layout_2.findViewById(R.id.tab_finance);
        financeBtn.setId(FINANCE);
        financeBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(financeBtn, topTabNames[FINANCE], (int) (UICalculator.getWidth(activity) / 3.0f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        financeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = FINANCE;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB_STATUS);
                }
            }
        });

        typeBtn = (DratetoButton) layout_2.findViewById(R.id.tab_type);
        typeBtn.setId(TYPE);
        typeBtn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(typeBtn, topTabNames[TYPE], (int) (UICalculator.getWidth(activity) / 3.0f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        typeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = TYPE;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB_STATUS);
                }
            }
        });

        content_analysis = (LinearLayout) layout_2.findViewById(R.id.content_analysis);

        LinearLayout firstArea = (LinearLayout) layout_2.findViewById(R.id.second_top_layout);
        firstArea.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

        lineOneLeftTitle = (TextView) layout_2.findViewById(R.id.line_one_left_title);
        // The title width is text size × character count, the same amount the handler subtracts
        // when sizing the matching value.
        UICalculator.setAutoText(lineOneLeftTitle, secondAreaNames[0], secondAreaTextSize * secondAreaNames[0].length(), secondAreaTextSize, SkinUtility.getColor(SkinKey.A04));
        lineOneRightTitle = (TextView) layout_2.findViewById(R.id.line_one_right_title);
        UICalculator.setAutoText(lineOneRightTitle, secondAreaNames[1], secondAreaTextSize * secondAreaNames[1].length(), secondAreaTextSize, SkinUtility.getColor(SkinKey.A04));
        lineTwoLeftTitle = (TextView) layout_2.findViewById(R.id.line_two_left_title);
        UICalculator.setAutoText(lineTwoLeftTitle, secondAreaNames[2], secondAreaTextSize * secondAreaNames[2].length(), secondAreaTextSize, SkinUtility.getColor(SkinKey.A04));
        lineTwoRightTitle = (TextView) layout_2.findViewById(R.id.line_two_right_title);
        UICalculator.setAutoText(lineTwoRightTitle, secondAreaNames[3], secondAreaTextSize * secondAreaNames[3].length(), secondAreaTextSize, SkinUtility.getColor(SkinKey.A04));
        lineOneLeftValue = (TextView) layout_2.findViewById(R.id.line_one_left_value);
        lineOneRightValue = (TextView) layout_2.findViewById(R.id.line_one_right_value);
        lineTwoLeftValue = (TextView) layout_2.findViewById(R.id.line_two_left_value);
        lineTwoRightValue = (TextView) layout_2.findViewById(R.id.line_two_right_value);
        // Shows placeholders until the first stock reply arrives.
        setSecondAreaValueDefault();

        ability = (AbilityDiagram) layout_2.findViewById(R.id.ability);
        setDefaultAbility();
        appraise = (AppraiseWidget) layout_2.findViewById(R.id.appraise);
        setDefaultAppraise();

        content_finance = (LinearLayout) layout_2.findViewById(R.id.content_finance);

        updateTime = (TextView) layout_2.findViewById(R.id.update_time);
        UICalculator.setAutoText(updateTime, messageProperties.getProperty("FINANCE_ANALYSIS_V2_UPDATE_TIME_TITLE") + " --",
                (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));

        financeListview = (ListView) layout_2.findViewById(R.id.finance_listview);
        itemFinanceAdapter = new ItemFinanceAdapter();
        itemFinanceAdapter.setContentTitle(financeContentTitle);
        // mADDiagFinance is null after creation, so every finance row shows its title with "--"
        // until a finance reply is parsed.
        itemFinanceAdapter.setContent(mADDiagFinance);
        financeListview.setAdapter(itemFinanceAdapter);

        content_type = (LinearLayout) layout_2.findViewById(R.id.content_type);

        type_top_left_text = (TextView) layout_2.findViewById(R.id.type_top_left_text);
        // Each half title gets typeOtherWidth, and the spacer between them gets the center width,
        // so the header lines up with the data columns below.
        UICalculator.setAutoText(type_top_left_text, typeTopAreaTitle[0], typeOtherWidth,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
        type_top_left_text.getLayoutParams().width = typeOtherWidth;
        type_top_left_text.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        layout_2.findViewById(R.id.type_top_empty).getLayoutParams().width = typeEmptyWidth;
        layout_2.findViewById(R.id.type_top_empty).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        type_top_right_text = (TextView) layout_2.findViewById(R.id.type_top_right_text);
        UICalculator.setAutoText(type_top_right_text, typeTopAreaTitle[1], typeOtherWidth,
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
        type_top_right_text.getLayoutParams().width = typeOtherWidth;
        type_top_right_text.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        type_top_title_layout = (LinearLayout) layout_2.findViewById(R.id.type_top_title_layout);
        // Height is the scaled size-14 text times one more than the character count of
        // typeTopTitle[0].
        type_top_title_layout.getLayoutParams().height = 
                (int) (UICalculator.getRatioWidth(activity, DEFAULT_TOP_TAB_TEXT_SIZE) * (typeTopTitle[0].length() + 1));
        type_top_title_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
        // One LayoutParams object of each kind is shared by every header cell added in the loop.
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(typeOtherWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams paramsEmpty = new LinearLayout.LayoutParams(typeEmptyWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 4 takes the center width and colour Z06; every other index takes a quarter of
        // typeOtherWidth and colour A04. This matches the row layout in ItemTypeAdapter: four
        // quarter cells, the center, then four more.
        for (int i = 0; i < typeTopTitle.length; i++) {
            TextView textTitle = new TextView(activity);
            textTitle.setText(typeTopTitle[i]);
            textTitle.setGravity(Gravity.CENTER);
            if (i == 4) {
                UICalculator.setAutoText(textTitle, typeTopTitle[i], typeEmptyWidth, UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
                type_top_title_layout.addView(textTitle, paramsEmpty);
            } else {
                UICalculator.setAutoText(textTitle, typeTopTitle[i], typeOtherWidth / 4, UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
                type_top_title_layout.addView(textTitle, paramsText);
            }
        }

        typeListview = (ListView) layout_2.findViewById(R.id.type_listview);
        itemTypeAdapter = new ItemTypeAdapter();
        // With null content getCount returns 0, so the type list stays empty until a type reply
        // arrives.
        itemTypeAdapter.setContent(mADDiagType);
        typeListview.setAdapter(itemTypeAdapter);

        // Shows the tab from onCreate, possibly restored, and sends its first request.
        changeTopTab();

        gestureDetector = new GestureDetector(activity, new GestureWindow());
        // Only composite instances register for window notifications and route touches from the
        // layout, the appraise widget, its list and the finance list into the gesture detector.
        if (isComposite) {
            mWindowState = arguments.getInt("STATUS", 0);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

            layout_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // 在超出top window的邊界時會有機會不能把事件轉到該fragment，所以直接交給gd
            appraise.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            appraise.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            financeListview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending tab, data and layout messages so none of them touch views after those
        // views are destroyed.
        handler.removeCallbacksAndMessages(null);
        if (isComposite) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Parsed models are not written here, so a recreated fragment shows placeholders until the
        // request from changeTopTab returns.
        super.onSaveInstanceState(outState);
        outState.putStringArray("topTabNames", topTabNames);
        outState.putStringArray("topTabCodes", topTabCodes);
        outState.putStringArray("secondAreaNames", secondAreaNames);
        outState.putInt("secondAreaTextSize", secondAreaTextSize);
        outState.putInt("topTabHeight", topTabHeight);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("bottomHeight", bottomHeight);
        outState.putInt("bottomTextSize", bottomTextSize);
        outState.putInt("abilityTextSize", abilityTextSize);
        outState.putInt("topTabIndex", topTabIndex);
        outState.putStringArray("typeTopAreaTitle", typeTopAreaTitle);
        outState.putStringArray("typeTopTitle", typeTopTitle);
        outState.putInt("typeEmptyWidth", typeEmptyWidth);
        outState.putInt("typeOtherWidth", typeOtherWidth);
        outState.putInt("itemTextSize", itemTextSize);
        outState.putStringArray("financeContentTitle", financeContentTitle);
        outState.putInt("totalText", totalText);
        outState.putString("idCode", idCode);
    }

    @Override
    public void refreshData() {
        // Re-requests only the current tab, using the same row rule as changeTopTab.
        sendTelegram((topTabIndex + 1) + "", idCode);
    }

    @Override
    public void setSTKItem(STKItem item) {
        // Only stores the code; no request is sent until a tab change or refreshData.
        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {

    }

    @Override
    public void updateChange(EnumSet.ObserverType observerType, Bundle sourceCustomSetting, Bundle sourceWindowSetting) {
        // WINDOW_CHANGE only records the new status. WINDOW_TOUCH passes the window Bundle to the
        // handler, which decides whether to hide or show the layout.
        if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowState = sourceCustomSetting.getInt("AFTER_STATUS");
        } else if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(sourceWindowSetting);
            handler.sendMessage(msg);
        }
    }

    /**
     * Cached views for one type row: four columns, a center block with two lines, then four more
     * columns.
     */
    private class TypeViewHolder {
        TextView column1Text;
        TextView column2Text;
        TextView column3Text;
        TextView column4Text;
        RelativeLayout centerLayout;
        TextView centerTopText;
        TextView centerBottomText;
        TextView column5Text;
        TextView column6Text;
        TextView column7Text;
        TextView column8Text;
    }

    private class FinanceViewHolder {
        TextView titleText;
        TextView contentText;
    }

    /**
     * The row count comes from the title array, not from the data. Each row shows a title and a
     * value, each laid out in half the screen width.
     */
    private class ItemFinanceAdapter extends BaseAdapter {

        private String[] title;
        private ADDiagFinance mADDiagFinance;

        /**
         * Computed when the adapter is constructed, so itemTextSize must already be set by
         * onCreate.
         */
        private int height = itemTextSize * 3;

        public ItemFinanceAdapter() {

        }

        @Override
        public int getCount() {
            return title == null ? 0 : title.length;
        }

        @Override
        public Object getItem(int position) {
            return mADDiagFinance.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            FinanceViewHolder holder;
            // A new row is inflated once, its height is fixed, and its views are cached in the
            // tag. A recycled row reuses them and is cleared below before new text is written.
            if (convertView == null) {
                holder = new FinanceViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.item_finance_analysis_finance_v2, parent, false);
                view.getLayoutParams().height = height;
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.contentText = (TextView) view.findViewById(R.id.content);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FinanceViewHolder) view.getTag();
            }

            holder.titleText.setText("");
            holder.contentText.setText("");

            holder.titleText.setTextColor(SkinUtility.getColor(SkinKey.A04));
            holder.contentText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

            UICalculator.setAutoText(holder.titleText, title[position], (int) (UICalculator.getWidth(activity) / 2.0f), itemTextSize);

            // Shows "--" while no finance data or item list is present.
            if (mADDiagFinance != null && mADDiagFinance.item != null) {
                UICalculator.setAutoText(holder.contentText, 
                                         getItem(position) == null ? "--" : (String) getItem(position), 
                                         (int) (UICalculator.getWidth(activity) / 2.0f), itemTextSize);
            } else {
                UICalculator.setAutoText(holder.contentText, "--", 
                                         (int) (UICalculator.getWidth(activity) / 2.0f), itemTextSize);
            }

            return view;
        }

        public void setContentTitle(String[] title) {
            this.title = title;
        }

        public void setContent(ADDiagFinance mADDiagFinance) {
            this.mADDiagFinance = mADDiagFinance;
        }

    }

    /**
     * The row count comes from mADDiagType.count. selectedIndex, −1 for none, picks the row drawn
     * with the highlight colours.
     */
    private class ItemTypeAdapter extends BaseAdapter {
        private int height = itemTextSize * 4;
        private int selectedIndex = -1;
        /**
         * The constructor body runs after the field initializers and replaces this value.
         */
        private int centerBottomTextColor = 0xFFCE980C;
        private int selectedBG = 0xFF0C8BCF;
        private int notSelectedBG = 0xFF2C3235;
        /**
         * Read from the skin when the adapter is created, not on each bind.
         */
        private int selectedTextColor = SkinUtility.getColor(SkinKey.A16);

        private ADDiagType mADDiagType;

        public ItemTypeAdapter() {
            centerBottomTextColor = 0xFFF4AF03;
        }

        @Override
        public int getCount() {
            return mADDiagType == null ? 0 : mADDiagType.count;
        }

        @Override
        public Object getItem(int position) {
            return mADDiagType.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TypeViewHolder holder;
            // Each column gets a quarter of typeOtherWidth and the center gets typeEmptyWidth,
            // matching the header cells built in onCreateView.
            if (convertView == null) {
                holder = new TypeViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.item_finance_analysis_v2, parent, false);

                holder.column1Text = (TextView) view.findViewById(R.id.one);
                holder.column1Text.getLayoutParams().width = typeOtherWidth / 4;
                holder.column1Text.getLayoutParams().height = height;
                holder.column1Text.setGravity(Gravity.CENTER);
                holder.column2Text = (TextView) view.findViewById(R.id.two);
                holder.column2Text.getLayoutParams().width = typeOtherWidth / 4;
                holder.column2Text.getLayoutParams().height = height;
                holder.column2Text.setGravity(Gravity.CENTER);
                holder.column3Text = (TextView) view.findViewById(R.id.three);
                holder.column3Text.getLayoutParams().width = typeOtherWidth / 4;
                holder.column3Text.getLayoutParams().height = height;
                holder.column3Text.setGravity(Gravity.CENTER);
                holder.column4Text = (TextView) view.findViewById(R.id.four);
                holder.column4Text.getLayoutParams().width = typeOtherWidth / 4;
                holder.column4Text.getLayoutParams().height = height;
                holder.column4Text.setGravity(Gravity.CENTER);
                holder.centerLayout = (RelativeLayout) view.findViewById(R.id.center);
                holder.centerLayout.getLayoutParams().width = typeEmptyWidth;
                holder.centerLayout.getLayoutParams().height = height;
                holder.centerLayout.setGravity(Gravity.CENTER);
                holder.centerTopText = (TextView) view.findViewById(R.id.center_top);
                holder.centerBottomText = (TextView) view.findViewById(R.id.center_bottom);
                holder.column5Text = (TextView) view.findViewById(R.id.five);
                holder.column5Text.getLayoutParams().width = typeOtherWidth / 4;
                holder.column5Text.getLayoutParams().height = height;
                holder.column5Text.setGravity(Gravity.CENTER);
                holder.column6Text = (TextView) view.findViewById(R.id.six);
                holder.column6Text.getLayoutParams().width = typeOtherWidth / 4;
                holder.column6Text.getLayoutParams().height = height;
                holder.column6Text.setGravity(Gravity.CENTER);
                holder.column7Text = (TextView) view.findViewById(R.id.seven);
                holder.column7Text.getLayoutParams().width = typeOtherWidth / 4;
                holder.column7Text.getLayoutParams().height = height;
                holder.column7Text.setGravity(Gravity.CENTER);
                holder.column8Text = (TextView) view.findViewById(R.id.eight);
                holder.column8Text.getLayoutParams().width = typeOtherWidth / 4;
                holder.column8Text.getLayoutParams().height = height;
                holder.column8Text.setGravity(Gravity.CENTER);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TypeViewHolder) view.getTag();
            }

            // A recycled row is cleared and reset to unselected colours before the values for this
            // position are written.
            holder.column1Text.setText("");
            holder.column2Text.setText("");
            holder.column3Text.setText("");
            holder.column4Text.setText("");
            holder.centerTopText.setText("");
            holder.centerBottomText.setText("");
            holder.column5Text.setText("");
            holder.column6Text.setText("");
            holder.column7Text.setText("");
            holder.column8Text.setText("");

            holder.column1Text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.column2Text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.column3Text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.column4Text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.centerLayout.setBackgroundColor(notSelectedBG);
            holder.centerTopText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.centerBottomText.setTextColor(centerBottomTextColor);
            holder.column5Text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.column6Text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.column7Text.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.column8Text.setTextColor(SkinUtility.getColor(SkinKey.Z06));

            // A fresh listener is set on each bind so it captures this row's position; it records
            // the position before passing the event to the gesture detector.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    typeSelectedIndex = position;
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // The selected row uses selectedTextColor in all eight columns and selectedBG behind
            // the center. The center top shows the 1-based position, so position 0 gives "1."
            // followed by field c.
            UICalculator.setAutoText(holder.column1Text, ((ADDiagTypeObject) getItem(position)).d, typeOtherWidth / 4, itemTextSize, selectedIndex != position ? SkinUtility.getColor(SkinKey.Z06) : selectedTextColor);
            UICalculator.setAutoText(holder.column2Text, ((ADDiagTypeObject) getItem(position)).e, typeOtherWidth / 4, itemTextSize, selectedIndex != position ? SkinUtility.getColor(SkinKey.Z06) : selectedTextColor);
            UICalculator.setAutoText(holder.column3Text, ((ADDiagTypeObject) getItem(position)).f, typeOtherWidth / 4, itemTextSize, selectedIndex != position ? SkinUtility.getColor(SkinKey.Z06) : selectedTextColor);
            UICalculator.setAutoText(holder.column4Text, ((ADDiagTypeObject) getItem(position)).g, typeOtherWidth / 4, itemTextSize, selectedIndex != position ? SkinUtility.getColor(SkinKey.Z06) : selectedTextColor);
            holder.centerLayout.setBackgroundColor(selectedIndex != position ? notSelectedBG : selectedBG);
            UICalculator.setAutoText(holder.centerTopText, (position + 1) + "." + ((ADDiagTypeObject) getItem(position)).c, typeEmptyWidth, itemTextSize, SkinUtility.getColor(SkinKey.Z06));
            // Called without a colour argument, after the center bottom colour was set to
            // centerBottomTextColor above.
            UICalculator.setAutoText(holder.centerBottomText, ((ADDiagTypeObject) getItem(position)).a + messageProperties.getProperty("FINANCE_ANALYSIS_V2_MINUTE"), typeEmptyWidth, itemTextSize);
            UICalculator.setAutoText(holder.column5Text, ((ADDiagTypeObject) getItem(position)).h, typeOtherWidth / 4, itemTextSize, selectedIndex != position ? SkinUtility.getColor(SkinKey.Z06) : selectedTextColor);
            UICalculator.setAutoText(holder.column6Text, ((ADDiagTypeObject) getItem(position)).i, typeOtherWidth / 4, itemTextSize, selectedIndex != position ? SkinUtility.getColor(SkinKey.Z06) : selectedTextColor);
            UICalculator.setAutoText(holder.column7Text, ((ADDiagTypeObject) getItem(position)).j, typeOtherWidth / 4, itemTextSize, selectedIndex != position ? SkinUtility.getColor(SkinKey.Z06) : selectedTextColor);
            UICalculator.setAutoText(holder.column8Text, ((ADDiagTypeObject) getItem(position)).k, typeOtherWidth / 4, itemTextSize, selectedIndex != position ? SkinUtility.getColor(SkinKey.Z06) : selectedTextColor);

            return view;
        }

        public void setContent(ADDiagType mADDiagType) {
            this.mADDiagType = mADDiagType;
        }

        /**
         * Takes −1 to clear the highlight. The redraw goes through runOnUiThread so the list is
         * refreshed on the UI thread.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ItemTypeAdapter.this.notifyDataSetChanged();
                }
            });
        }

    }
}
