/*
 * Renders an ADCorpObject as a fragment with four period tabs, an AfterMarketLegalDiagram chart, a
 * header row of labels and a ListView of per-item rows, and switches between a composite layout
 * and a list-only layout. The LegalPersonInterface callbacks mostly store incoming state and post
 * messages to one Handler, whose callback does the resizing, tab styling and redraws in message
 * order. The selected tab index is kept in shared preferences and in the saved state and picks the
 * period given to both chart and adapter. onCreate loads the arrays and sizes that onCreateView
 * needs, and the first global layout pass sizes the sections.
 */
package com.drateto.function;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.LegalPersonInterface;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.AfterMarketLegalDiagram;

/**
 * 法人持股(盤後)
 */
public class LegalPersonHold extends BaseFragment implements LegalPersonInterface {

    private final boolean DEBUG = false;
    private final String TAG = "LegalPersonStockHold";

    // 四個 Tab
    private int tabIndex;
    /**
     * Each tab index constant serves three roles: it is the view id set on its tab layout in
     * onCreateView, the index into titlteNames for the tab caption, and the index into
     * AfterMarketLegalDiagram.PERIOD for the period shown. Reordering these values changes all
     * three mappings at once, so they must stay 0 to 3 in step with those arrays.
     */
    private final int TAB_INDEX_TWENTY = 0;
    private final int TAB_INDEX_SIXTY = 1;
    private final int TAB_INDEX_ONE_TWENTY = 2;
    private final int TAB_INDEX_TWO_FOURTY = 3;
    // 預設
    private final int DEFAULT_TOP_TAB_HEIGHT = 40;
    /**
     * These base sizes are not used directly as pixels; each is passed through
     * UICalculator.getRatioWidth, and the result is cast to int or used as a float text size.
     */
    private final int DEFAULT_TOP_TAB_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_HEIGHT = 40;
    private final int DEVIDE_LINE_COLOR = 0xFF171D20;
    // handler
    private final int HANDLER_RESET_LAYOUT = 1;
    /**
     * Message codes for the Handler below; every layout change, data redraw and tab restyle is
     * routed through these codes, so work requested from callbacks runs later on the handler's
     * looper rather than inline.
     */
    private final int UPDATE_DATA = 2;
    private final int HANDLER_CHANGE_TAB = 3;
    private final int HANDLER_LAYOUT_CHANGE = 4;

    // 上方Tab
    private LinearLayout TAB_A; // 20日
    private LinearLayout TAB_B; // 60日
    private LinearLayout TAB_C; // 120日
    private LinearLayout TAB_D; // 240日

    /**
     * Caption views inside the four tab layouts; HANDLER_CHANGE_TAB recolors them so the selected
     * tab uses SkinKey.Z06 and the others SkinKey.A04.
     */
    private TextView tabTwentyUpText;
    private TextView aDown;
    private TextView tabSixtyUpText;
    private TextView bDown;
    private TextView tabOneTwentyUpText;
    private TextView cDown;
    private TextView tabTwoFourtyUpText;
    private TextView dDown;

    /**
     * Tab caption text size, computed once in onCreate from DEFAULT_TOP_TAB_TEXT_SIZE and restored
     * from the saved state afterwards.
     */
    private int topTabTextSize;

    /**
     * Container of the chart; HANDLER_RESET_LAYOUT sets its height to upWindowHeight in composite
     * mode and hides it in list mode.
     */
    private RelativeLayout diagramLayout;
    private AfterMarketLegalDiagram diagram;
    /**
     * Root view inflated in onCreateView; its measured height is the total that resetLayout
     * divides among the tab row, chart, header row and list.
     */
    private View layout_2;
    /**
     * title_layout holds the static labels built from bottomTitle in onCreateView, while
     * title_layout_data receives the per-period value cells that updateTitleData creates on first
     * data and rewrites afterwards.
     */
    private LinearLayout title_layout;
    private LinearLayout title_layout_data;
    /**
     * List fed by ItemDownAdapter; its height is downWindowHeight in composite mode and
     * WRAP_CONTENT in list mode.
     */
    private ListView downListview;
    private ItemDownAdapter downAdapter;
    /**
     * itemWidth is one fifth of the screen width, so five columns fill one row; itemHeight is the
     * header and row height derived from DEFAULT_ITEM_HEIGHT.
     */
    private int itemWidth;
    private int itemHeight;
    private String[] bottomTitle;
    private String[] periodNames;
    /**
     * Height applied to the tab row by HANDLER_RESET_LAYOUT; resetLayout sets it from
     * DEFAULT_TOP_TAB_HEIGHT in full screen and to 0 otherwise.
     */
    private int periodTabLayoutHeight;

    /**
     * Set by onWindowChange and saved in the instance state; it only takes effect when resetLayout
     * is next called, because it picks which height split that method computes.
     */
    private boolean isFullScreen;
    private int mWindowState;
    /**
     * Section heights computed by resetLayout and consumed by HANDLER_RESET_LAYOUT: lastHeight is
     * what remains of the root height after the tab row and header row, split between
     * upWindowHeight for the chart and downWindowHeight for the list.
     */
    private int lastHeight, upWindowHeight, downWindowHeight, bottomTitleHeight;
    /**
     * Latest data object from onRefresh; it is null until the first refresh, and updateTitleData
     * creates no value cells while it is null.
     */
    private ADCorpObject mADCorpObject;
    /**
     * Number of header columns; onCreateView sets it to bottomTitle.length, and updateTitleData
     * builds or rewrites exactly this many value cells.
     */
    private int bottomTitleNum;
    /**
     * Tab captions loaded from LEGAL_PERSON_DIAGRAM_TITLE_NAMES; indices 0 to 3 are read for the
     * four tabs and as the first value cell, so the property must hold at least four
     * comma-separated entries.
     */
    private String[] titlteNames;
    private String[] titleCodes;

    /**
     * Records the new tab both in this field and in shared preferences, then defers all visual
     * work to HANDLER_CHANGE_TAB. The click listeners call it only when the tapped tab differs
     * from tabIndex, while onCreateView calls it unconditionally to style the restored tab.
     */
    private void changeTab(int tabIndex) {
        // A fresh manager is created and loaded on each call, so the write below is made against
        // the current stored preferences.
        SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
        manager.loadPreference();
        this.tabIndex = tabIndex;
        // Persisting here lets onCreate restore the last chosen tab the next time the fragment
        // starts without a saved instance state.
        manager.putInt(SharePreferenceKey.LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD, this.tabIndex);
        // Message.obtain reuses a pooled Message; the handler then restyles the tabs, rewrites the
        // header values, updates both periods and posts UPDATE_DATA.
        Message msg = Message.obtain();
        msg.what = HANDLER_CHANGE_TAB;
        handler.sendMessage(msg);
    }

    /**
     * Computes section heights for the current mode and asks the handler to apply them. All four
     * sections are hidden first, so they reappear together when HANDLER_RESET_LAYOUT makes them
     * visible with the new heights.
     */
    private void resetLayout(boolean isFullScreen) {
        layout_2.findViewById(R.id.tab_layout).setVisibility(View.GONE);
        diagramLayout.setVisibility(View.GONE);
        title_layout.setVisibility(View.GONE);
        downListview.setVisibility(View.GONE);

        // Example in full screen: root height 1000 with tab row 60 and item height 60 gives
        // lastHeight 880, split into 440 for the chart and 440 for the list. With an odd remainder
        // such as 881, integer division gives the chart 440 and the list 441, so no pixel is lost.
        if (isFullScreen) {
            periodTabLayoutHeight = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_HEIGHT);
            bottomTitleHeight = itemHeight;
            lastHeight = layout_2.getHeight() - periodTabLayoutHeight - bottomTitleHeight;
            // The chart gets the floor of half the remaining height; the list takes the rest,
            // which is why downWindowHeight is computed by subtraction rather than by a second
            // division.
            upWindowHeight = lastHeight / 2;
            downWindowHeight = lastHeight - upWindowHeight;
        } else {
            // Outside full screen the header row and list get zero height and the chart receives
            // the whole root height.
            bottomTitleHeight = 0;
            lastHeight = layout_2.getHeight();
            upWindowHeight = lastHeight;
            downWindowHeight = 0;
            // periodTabLayoutHeight is 0 here, and the full-screen branch sets the tab row height
            // again.
            periodTabLayoutHeight = 0;
        }
        // 為了讓 View 間的 y 值正確紀錄，利用 handler 重設 Layout
        handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
    }

    /**
     * 更新標題列數值，尚未建立時依目前 Tab 建立
     */
    private void updateTitleData() {

        // Cells are rewritten in place once they exist; this relies on title_layout_data holding
        // at least bottomTitleNum children, which the creation branch below guarantees because it
        // adds one per column.
        if (title_layout_data != null && title_layout_data.getChildCount() > 0) {
            // 已經 create ，直接更新
            if (tabIndex == TAB_INDEX_TWENTY) {
                // Column 0 shows the tab caption, and columns 1 to 4 show the f, i, d and v fields
                // with the suffix of the current tab (2, 6, 12 or 24). A null or empty field is
                // shown as a dash, and columns past index 4 are left as they were.
                for (int i = 0; i < bottomTitleNum; i++) {
                    // Only text and color change here; gravity and padding keep the values set
                    // when the cells were created.
                    if (i == 0) {
                        UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), titlteNames[0], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        // The null check comes before equals, so a missing field shows as a dash
                        // instead of throwing.
                        if (mADCorpObject.f2 == null || mADCorpObject.f2.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i2 == null || mADCorpObject.i2.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d2 == null || mADCorpObject.d2.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v2 == null || mADCorpObject.v2.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    }
                }

            } else if (tabIndex == TAB_INDEX_SIXTY) {
                // Same column layout as the first tab, reading the fields with suffix 6 and
                // caption titlteNames[1].
                for (int i = 0; i < bottomTitleNum; i++) {
                    if (i == 0) {
                        UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), titlteNames[1], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f6 == null || mADCorpObject.f6.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i6 == null || mADCorpObject.i6.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d6 == null || mADCorpObject.d6.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v6 == null || mADCorpObject.v6.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    }
                }
            } else if (tabIndex == TAB_INDEX_ONE_TWENTY) {
                // Same column layout, reading the fields with suffix 12 and caption
                // titlteNames[2].
                for (int i = 0; i < bottomTitleNum; i++) {
                    if (i == 0) {
                        UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), titlteNames[2], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f12 == null || mADCorpObject.f12.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i12 == null || mADCorpObject.i12.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d12 == null || mADCorpObject.d12.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v12 == null || mADCorpObject.v12.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    }
                }
            } else {
                // Any tabIndex other than the first three lands here and reads the fields with
                // suffix 24 and caption titlteNames[3].
                for (int i = 0; i < bottomTitleNum; i++) {
                    if (i == 0) {
                        UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), titlteNames[3], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f24 == null || mADCorpObject.f24.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i24 == null || mADCorpObject.i24.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d24 == null || mADCorpObject.d24.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v24 == null || mADCorpObject.v24.equals("")) {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText((TextView) title_layout_data.getChildAt(i), mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    }
                }
            }
        } else {
            // Cells are built only from real data, so before the first onRefresh this method does
            // nothing and title_layout_data stays empty.
            if (mADCorpObject == null) {
                return;
            }
            // create Layout
            int rightMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);

            // One LayoutParams instance sizes every value cell: fixed itemWidth, content height,
            // centered, with rightMargin applied as top and bottom margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.setMargins(0, rightMargin, 0, rightMargin);

            // The creation branches mirror the update branches above: column 0 gets the tab
            // caption, columns 1 to 4 the suffixed fields or a dash, and any further column a new
            // TextView with no text.
            if (tabIndex == TAB_INDEX_TWENTY) {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView text = new TextView(ownerActivity);
                    // Value cells are right-aligned by default; only the caption cell in column 0
                    // is switched to centered below.
                    text.setGravity(Gravity.RIGHT);
                    if (i == 0) {
                        text.setGravity(Gravity.CENTER);
                        UICalculator.setAutoText(text, titlteNames[0], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f2 == null || mADCorpObject.f2.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i2 == null || mADCorpObject.i2.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d2 == null || mADCorpObject.d2.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v2 == null || mADCorpObject.v2.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                        // The last value column also gets right padding of rightMargin, so its
                        // right-aligned text does not touch the row edge.
                        text.setPadding(0, 0, rightMargin, 0);
                    }
                    // Cells are appended in column order, which is the order the update branch
                    // later reads back with getChildAt(i).
                    title_layout_data.addView(text, lp);
                }
            } else if (tabIndex == TAB_INDEX_SIXTY) {
                // Creation for the second tab, using the suffix-6 fields and titlteNames[1].
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView text = new TextView(ownerActivity);
                    text.setGravity(Gravity.RIGHT);
                    if (i == 0) {
                        text.setGravity(Gravity.CENTER);
                        UICalculator.setAutoText(text, titlteNames[1], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f6 == null || mADCorpObject.f6.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i6 == null || mADCorpObject.i6.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d6 == null || mADCorpObject.d6.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v6 == null || mADCorpObject.v6.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                        text.setPadding(0, 0, rightMargin, 0);
                    }
                    title_layout_data.addView(text, lp);
                }
            } else if (tabIndex == TAB_INDEX_ONE_TWENTY) {
                // Creation for the third tab, using the suffix-12 fields and titlteNames[2].
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView text = new TextView(ownerActivity);
                    text.setGravity(Gravity.RIGHT);
                    if (i == 0) {
                        text.setGravity(Gravity.CENTER);
                        UICalculator.setAutoText(text, titlteNames[2], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f12 == null || mADCorpObject.f12.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i12 == null || mADCorpObject.i12.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d12 == null || mADCorpObject.d12.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v12 == null || mADCorpObject.v12.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                        text.setPadding(0, 0, rightMargin, 0);
                    }
                    title_layout_data.addView(text, lp);
                }
            } else {
                // Creation for any other tab index, using the suffix-24 fields and titlteNames[3].
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView text = new TextView(ownerActivity);
                    text.setGravity(Gravity.RIGHT);
                    if (i == 0) {
                        text.setGravity(Gravity.CENTER);
                        UICalculator.setAutoText(text, titlteNames[3], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f24 == null || mADCorpObject.f24.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i24 == null || mADCorpObject.i24.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d24 == null || mADCorpObject.d24.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v24 == null || mADCorpObject.v24.equals("")) {
                            UICalculator.setAutoText(text, "-", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(text, mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A16));
                        }
                        text.setPadding(0, 0, rightMargin, 0);
                    }
                    title_layout_data.addView(text, lp);
                }
            }
        }
    }

    /**
     * Handler built with a Callback and no explicit Looper, so it binds to the looper of the
     * thread constructing the fragment. Routing layout, tab and data work through it orders those
     * steps by message sequence and defers them past the caller's current work.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each handled case returns true after the switch; unknown codes return false so other
            // handling can take them.
            switch (msg.what) {
                case HANDLER_RESET_LAYOUT:
                    // A null obj comes from resetLayout and a Boolean comes from onSwitchToList.
                    // Null or true selects the composite layout with tabs, chart, header and list;
                    // false selects the list-only layout.
                    if (msg.obj == null || (Boolean) msg.obj) {

                        // The stored heights from resetLayout are applied here; requestLayout
                        // makes the new LayoutParams take effect, and postInvalidate requests a
                        // redraw.
                        layout_2.findViewById(R.id.tab_layout).getLayoutParams().height = periodTabLayoutHeight;
                        layout_2.findViewById(R.id.tab_layout).requestLayout();
                        layout_2.findViewById(R.id.tab_layout).postInvalidate();

                        // In full screen this is half the remaining height; otherwise it is the
                        // full root height.
                        diagramLayout.getLayoutParams().height = upWindowHeight;
                        diagramLayout.requestLayout();
                        diagramLayout.postInvalidate();

                        title_layout.getLayoutParams().height = bottomTitleHeight;
                        title_layout.requestLayout();
                        title_layout.postInvalidate();

                        // downWindowHeight is 0 outside full screen, so the list is visible but
                        // occupies no space.
                        downListview.getLayoutParams().height = downWindowHeight;
                        downListview.requestLayout();
                        downListview.postInvalidate();

                        // Sections become visible only after their heights are set, so they do not
                        // appear with stale sizes.
                        layout_2.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
                        diagramLayout.setVisibility(View.VISIBLE);

                        title_layout.setVisibility(View.VISIBLE);
                        downListview.setVisibility(View.VISIBLE);

                        // 為全螢幕，設定接放到位置後，接受資料
                        if (isFullScreen) {
                            // In full screen the adapter and chart take the period of the selected
                            // tab, keeping them in step with the tab highlight.
                            if (tabIndex == TAB_INDEX_TWENTY) {
                                downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                                diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            } else if (tabIndex == TAB_INDEX_SIXTY) {
                                downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                                diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                            } else if (tabIndex == TAB_INDEX_ONE_TWENTY) {
                                downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                                diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                            } else {
                                downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                                diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                            }
                        } else {
                            // 要注意 退出全螢幕 或 手勢切換 要設定 Adapter 的 Period 才會更新表內容
                            downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            // Outside full screen the chart is also set to the first period,
                            // independent of tabIndex.
                            diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                        }

                        // Data redraw is queued after the layout change, so UPDATE_DATA runs with
                        // the new heights and period already set.
                        handler.sendEmptyMessage(UPDATE_DATA);

                    } else {

                        // List-only layout: the tab row and chart are hidden, the header row keeps
                        // bottomTitleHeight, and the list sizes itself to its content.
                        layout_2.findViewById(R.id.tab_layout).setVisibility(View.GONE);
                        diagramLayout.setVisibility(View.GONE);

                        title_layout.getLayoutParams().height = bottomTitleHeight;
                        title_layout.requestLayout();
                        title_layout.postInvalidate();

                        // WRAP_CONTENT lets the list take as much height as its rows need instead
                        // of the split computed by resetLayout.
                        downListview.getLayoutParams().height = AbsListView.LayoutParams.WRAP_CONTENT;
                        downListview.requestLayout();
                        downListview.postInvalidate();

                        title_layout.setVisibility(View.VISIBLE);
                        downListview.setVisibility(View.VISIBLE);

                        // 列表模式一律使用最後一個期間
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);

                        // As in the composite branch, the redraw is queued after the new period is
                        // set.
                        handler.sendEmptyMessage(UPDATE_DATA);
                    }

                    break;
                // Refreshes the header values and makes the list re-query getCount and getView
                // with the adapter's current data and period.
                case UPDATE_DATA:
                    // Before the first onRefresh, mADCorpObject is null and this call creates no
                    // header cells.
                    updateTitleData();
                    // 不在onRefresh 作 List Notify 所以在這邊Notify
                    downAdapter.notifyDataSetChanged();
                    break;
                // Restyles the four tabs, refreshes the header values for the new tab, sets both
                // periods and queues a data redraw.
                case HANDLER_CHANGE_TAB:
                    if (tabIndex == TAB_INDEX_TWENTY) {
                        // The selected tab gets the pressed drawable and SkinKey.Z06 text; the
                        // other three get the normal drawable and SkinKey.A04 text, so exactly one
                        // tab appears selected.
                        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabTwentyUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabSixtyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabOneTwentyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabTwoFourtyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                    } else if (tabIndex == TAB_INDEX_SIXTY) {
                        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabTwentyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabSixtyUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabOneTwentyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabTwoFourtyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                    } else if (tabIndex == TAB_INDEX_ONE_TWENTY) {
                        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabTwentyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabSixtyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabOneTwentyUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabTwoFourtyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                    } else {
                        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabTwentyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabSixtyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabOneTwentyUpText.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabTwoFourtyUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                    }

                    // When the cells already exist this rewrites them with the new tab's caption
                    // and fields; otherwise it creates them if data is present.
                    updateTitleData();

                    // Tab index 0 to 3 maps to PERIOD[0] to PERIOD[3]; for example the second tab
                    // sets PERIOD[1] on both the adapter and the chart.
                    if (tabIndex == TAB_INDEX_TWENTY) {
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                        diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                    } else if (tabIndex == TAB_INDEX_SIXTY) {
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                        diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                    } else if (tabIndex == TAB_INDEX_ONE_TWENTY) {
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                        diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                    } else {
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                        diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                    }

                    // Posted rather than run inline, so the list refresh happens after this
                    // message finishes.
                    handler.sendEmptyMessage(UPDATE_DATA);

                    break;

                // Hides the root view while a WINDOW_TOUCH event carries the touch-down value and
                // shows it for any other value, but only when the PAGE entry in configArgs differs
                // from the page Utility.getCompositeCurrentPage reports for the same bundle.
                case HANDLER_LAYOUT_CHANGE:
                    if (configArgs.getInt("PAGE ") != Utility.getCompositeCurrentPage(configArgs)) {
                        // The event bundle comes from onWindowChange through msg.setData.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Returning false reports the message as unhandled by this callback.
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Without a saved state, captions, labels and sizes come from the message properties, screen
     * metrics and the stored tab index. With a saved state, every value written in
     * onSaveInstanceState is read back under the same key, so the two methods must stay in sync.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        // A null savedInstanceState marks a fresh start rather than a recreation.
        if (savedInstanceState == null) {
            SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
            manager.loadPreference();
            // Each property is split on commas into an array; the code later indexes titlteNames
            // from 0 to 3 and bottomTitle by column.
            titlteNames = messageProps.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
            titleCodes = messageProps.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
            topTabTextSize = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE);
            // The tab saved by changeTab is restored here, defaulting to the first tab when
            // nothing was stored.
            tabIndex = manager.getInt(SharePreferenceKey.LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD, 0);

            bottomTitle = messageProps.getProperty("LEGAL_PERSON_RIGHT_LIST_TITLE_NAMES").split(",");
            // Example: a 1080-pixel-wide screen gives itemWidth 216, so five header columns fill
            // the width.
            itemWidth = (int) (UICalculator.getWidth(ownerActivity) / 5.0f);
            itemHeight = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_HEIGHT);
            periodTabLayoutHeight = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_HEIGHT);
            // Set to its real value from bottomTitle.length in onCreateView.
            bottomTitleNum = 0;
            periodNames = messageProps.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");
            isFullScreen = false;
        } else {
            // Restores the values saved under the same keys in onSaveInstanceState; the layout
            // heights are restored too but are recomputed when resetLayout runs after the first
            // layout pass.
            titlteNames = savedInstanceState.getStringArray("titlteNames");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex = savedInstanceState.getInt("tabIndex");

            // Section heights from the previous instance, kept until resetLayout replaces them.
            lastHeight = savedInstanceState.getInt("lastHeight");
            upWindowHeight = savedInstanceState.getInt("upWindowHeight");
            downWindowHeight = savedInstanceState.getInt("downWindowHeight");
            bottomTitleHeight = savedInstanceState.getInt("bottomTitleHeight");

            periodTabLayoutHeight = savedInstanceState.getInt("periodTabLayoutHeight");
            bottomTitle = savedInstanceState.getStringArray("bottomTitle");
            itemWidth = savedInstanceState.getInt("itemWidth");
            itemHeight = savedInstanceState.getInt("itemHeight");
            bottomTitleNum = savedInstanceState.getInt("bottomTitleNum");
            periodNames = savedInstanceState.getStringArray("periodNames");
            // isFullScreen is restored from the value written in onSaveInstanceState, so the
            // first layout pass uses the saved mode.
            isFullScreen = savedInstanceState.getBoolean("isFullScreen");
        }

    }

    /**
     * Builds the view tree, wires the tab listeners, sets up the chart, header row and list
     * adapter, then registers a one-shot layout listener and calls changeTab to style the restored
     * tab. It reads titlteNames, bottomTitle, itemWidth and itemHeight, so onCreate must have set
     * them first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listenNetwork is set before the superclass method runs, so the value is in place when
        // BaseFragment.onCreateView executes.
        super.listenNetwork = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false; the view is returned to the framework at the end of
        // this method.
        layout_2 = inflater.inflate(R.layout.fragment_legal_person_left_layout, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // Initial tab row height from DEFAULT_TOP_TAB_HEIGHT, later replaced by
        // periodTabLayoutHeight when HANDLER_RESET_LAYOUT runs.
        layout_2.findViewById(R.id.tab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_HEIGHT);
        layout_2.findViewById(R.id.tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // Each tab layout gets its tab index as view id, which lets the click listener compare
        // v.getId() with tabIndex.
        TAB_A = (LinearLayout) layout_2.findViewById(R.id.tab_twenty_layout);
        TAB_A.setId(TAB_INDEX_TWENTY);
        // 預設
        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        TAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected tab does nothing, so no preference write or restyle
                // happens.
                if (tabIndex != v.getId()) {
                    changeTab(TAB_INDEX_TWENTY);
                }
            }
        });
        tabTwentyUpText = (TextView) layout_2.findViewById(R.id.tab_twenty_up);
        // Tab captions are fitted to a quarter of the screen width, the share of one of four tabs;
        // for example 270 pixels on a 1080-pixel screen.
        UICalculator.setAutoText(tabTwentyUpText, titlteNames[0], (int) (UICalculator.getWidth(ownerActivity) / 4.0f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        TAB_B = (LinearLayout) layout_2.findViewById(R.id.tab_sixty_layout);
        TAB_B.setId(TAB_INDEX_SIXTY);
        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        TAB_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(TAB_INDEX_SIXTY);
                }
            }
        });
        tabSixtyUpText = (TextView) layout_2.findViewById(R.id.tab_sixty_up);
        UICalculator.setAutoText(tabSixtyUpText, titlteNames[1], (int) (UICalculator.getWidth(ownerActivity) / 4.0f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        TAB_C = (LinearLayout) layout_2.findViewById(R.id.tab_one_twenty_layout);
        TAB_C.setId(TAB_INDEX_ONE_TWENTY);
        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        TAB_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(TAB_INDEX_ONE_TWENTY);
                }
            }
        });
        tabOneTwentyUpText = (TextView) layout_2.findViewById(R.id.tab_one_twenty_up);
        UICalculator.setAutoText(tabOneTwentyUpText, titlteNames[2], (int) (UICalculator.getWidth(ownerActivity) / 4.0f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        TAB_D = (LinearLayout) layout_2.findViewById(R.id.tab_two_fourty_layout);
        TAB_D.setId(TAB_INDEX_TWO_FOURTY);
        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        TAB_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(TAB_INDEX_TWO_FOURTY);
                }

            }
        });
        tabTwoFourtyUpText = (TextView) layout_2.findViewById(R.id.tab_two_fourty_up);
        UICalculator.setAutoText(tabTwoFourtyUpText, titlteNames[3], (int) (UICalculator.getWidth(ownerActivity) / 4.0f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        // The chart starts INVISIBLE so it keeps its place in layout, and becomes visible when
        // HANDLER_RESET_LAYOUT applies the computed heights.
        diagramLayout = (RelativeLayout) layout_2.findViewById(R.id.diagram_layout);
        diagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        diagramLayout.setVisibility(View.INVISIBLE);

        diagram = (AfterMarketLegalDiagram) layout_2.findViewById(R.id.diagram);
        diagram.setHasVol(false);
        // Axis captions come from the message properties; the right side is given an empty second
        // string.
        diagram.setLeftText(messageProps.getProperty("LEGAL_PERSON_LEFT_STOCK_TITLE"), messageProps.getProperty("LEGAL_PERSON_LEFT_W"));
        diagram.setRightText(messageProps.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"), "");
        // The chart receives the same PERIOD array the adapter indexes, and both are told the
        // period for tabIndex.
        diagram.setPeriodArray(AfterMarketLegalDiagram.PERIOD);
        diagram.setTabIndex(1);
        // Before any data arrives the chart is given null content with the period of the restored
        // tab; onRefresh later passes the real object.
        diagram.setContentData(null, AfterMarketLegalDiagram.PERIOD[tabIndex]);

        // The header row starts INVISIBLE at itemHeight; HANDLER_RESET_LAYOUT later applies
        // bottomTitleHeight, which is 0 outside full screen.
        title_layout = (LinearLayout) layout_2.findViewById(R.id.title_layout);
        title_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        title_layout.getLayoutParams().height = itemHeight;
        title_layout.setVisibility(View.INVISIBLE);
        // create Layout
        int rightMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);

        // Shared LayoutParams for every header label: itemWidth wide, centered, with rightMargin
        // as top and bottom margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, rightMargin, 0, rightMargin);
        // bottomTitleNum is fixed here from the label array and also bounds the value cells
        // updateTitleData builds.
        bottomTitleNum = bottomTitle.length;

        // Every column inflates the same item layout and differs in symbol text, symbol color,
        // alignment and padding; columns 1 to 3 show a circle symbol, column 4 a dash, and all
        // other columns hide the symbol and center the title.
        for (int i = 0; i < bottomTitleNum; i++) {
            // Column 1 uses SkinKey.A00 for its symbol and has no right padding, unlike columns 2
            // to 4.
            if (i == 1) {
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                TextView symbol = (TextView) item.findViewById(R.id.icon);
                symbol.setTextColor(SkinUtility.getColor(SkinKey.A00));
                symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 14));
                symbol.setText(ownerActivity.getResources().getString(R.string.Circle));
                TextView title = (TextView) item.findViewById(R.id.text);
                title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                UICalculator.setAutoText(title, bottomTitle[i], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(item, lp);

            } else if (i == 2) {
                // Columns 2 to 4 get rightMargin as right padding, matching the right padding on
                // the last value cell.
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, rightMargin, 0);
                TextView symbol = (TextView) item.findViewById(R.id.icon);
                // This symbol color is a fixed ARGB literal, not a skin color, so it does not
                // change with the skin.
                symbol.setTextColor(0xFFB6441B);
                symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 14));
                symbol.setText(ownerActivity.getResources().getString(R.string.Circle));
                TextView title = (TextView) item.findViewById(R.id.text);
                title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                UICalculator.setAutoText(title, bottomTitle[i], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(item, lp);

            } else if (i == 3) {
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, rightMargin, 0);
                TextView symbol = (TextView) item.findViewById(R.id.icon);
                symbol.setTextColor(SkinUtility.getColor(SkinKey.A01));
                symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 14));
                symbol.setText(ownerActivity.getResources().getString(R.string.Circle));
                TextView title = (TextView) item.findViewById(R.id.text);
                title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                UICalculator.setAutoText(title, bottomTitle[i], itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(item, lp);
            } else if (i == 4) {
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, rightMargin, 0);
                TextView symbol = (TextView) item.findViewById(R.id.icon);
                symbol.setTextColor(SkinUtility.getColor(SkinKey.A08));
                symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 14));
                symbol.setText(ownerActivity.getResources().getString(R.string.Dash));
                TextView title = (TextView) item.findViewById(R.id.text);
                title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // The label is extended with a fixed suffix that begins with a line break, so the
                // header text spans two lines.
                UICalculator.setAutoText(title, bottomTitle[i] + "\n　　　", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(item, lp);
            } else {
                // Columns 0 and any beyond 4 land here: the symbol is kept INVISIBLE so it still
                // takes space, and the title is centered instead of left-aligned.
                View item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                TextView symbol = (TextView) item.findViewById(R.id.icon);
                symbol.setVisibility(View.INVISIBLE);
                symbol.setTextColor(SkinUtility.getColor(SkinKey.A08));
                symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 14));
                symbol.setGravity(Gravity.CENTER);
                symbol.setText(ownerActivity.getResources().getString(R.string.Dash));
                TextView title = (TextView) item.findViewById(R.id.text);
                title.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(title, bottomTitle[i] + "\n　　　", itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(item, lp);
            }
        }

        // The upper list is hidden and never given an adapter here.
        ListView upListview = (ListView) layout_2.findViewById(R.id.listview_up);
        upListview.setVisibility(View.GONE);

        // The value row starts GONE; updateTitleData fills it, but nothing in this class makes it
        // visible.
        title_layout_data = (LinearLayout) layout_2.findViewById(R.id.title_layout_data);
        title_layout_data.setVisibility(View.GONE);

        layout_2.findViewById(R.id.divide_line).setVisibility(View.GONE);

        // The lower list starts INVISIBLE until HANDLER_RESET_LAYOUT sets its height and shows it.
        downListview = (ListView) layout_2.findViewById(R.id.listview_down);
        downListview.setVisibility(View.INVISIBLE);
        // The adapter starts with null data, so getCount returns 0 and no rows are drawn until
        // onRefresh supplies an object.
        downAdapter = new ItemDownAdapter();
        downAdapter.setContentData(null);
        // The adapter copies these sizes at set time, so later changes to itemWidth or itemHeight
        // do not reach it.
        downAdapter.setItemWidthHeight(itemWidth, itemHeight);
        downListview.setAdapter(downAdapter);

        // Heights can only be split once layout_2 has been measured; this listener waits for the
        // first global layout and then calls resetLayout with the current mode.
        layout_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions use the
                // deprecated removeGlobalOnLayoutListener. Removing the listener inside its own
                // callback makes it run once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout_2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Uses isFullScreen as restored in onCreate or last set by onWindowChange.
                resetLayout(isFullScreen);
            }
        });

        // Called with the restored tab so it is highlighted, persisted and applied to the chart
        // and adapter; the tab index is unchanged, the call just replays the tab-change work.
        changeTab(tabIndex);

        return layout_2;
    }

    /**
     * Stores the product type in the adapter without notifying it; the list shows the change on
     * the next UPDATE_DATA.
     */
    @Override
    public void onCurrentProductType(String productType) {
        downAdapter.setProductType(productType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending message and callback, so nothing queued here runs against views
        // after they are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Entry point for new data: the object goes to the chart with the current tab's period and to
     * the adapter, then UPDATE_DATA refreshes the header and list.
     */
    @Override
    public void onRefresh(Object observable) {
        // The cast assumes the observable is an ADCorpObject; another type throws
        // ClassCastException.
        mADCorpObject = (ADCorpObject) observable;
        // PERIOD is indexed by tabIndex, so tabIndex must stay within 0 to 3.
        diagram.setContentData(mADCorpObject, AfterMarketLegalDiagram.PERIOD[tabIndex]);
        // setContentData also resets the adapter's period from tabIndex, replacing any period set
        // earlier by the layout handler.
        downAdapter.setContentData(mADCorpObject);
        // The header and list redraw is deferred to the handler, consistent with the other data
        // paths.
        handler.sendEmptyMessage(UPDATE_DATA);
    }

    /**
     * Saves every value that onCreate reads back on recreation, under the same keys; adding a
     * field to one method requires adding it to the other.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("titlteNames", titlteNames);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);

        outState.putInt("lastHeight", lastHeight);
        outState.putInt("upWindowHeight", upWindowHeight);
        outState.putInt("downWindowHeight", downWindowHeight);
        outState.putInt("bottomTitleHeight", bottomTitleHeight);

        outState.putInt("periodTabLayoutHeight", periodTabLayoutHeight);
        outState.putStringArray("bottomTitle", bottomTitle);
        outState.putInt("itemWidth", itemWidth);
        outState.putInt("itemHeight", itemHeight);
        outState.putInt("bottomTitleNum", bottomTitleNum);
        outState.putStringArray("periodNames", periodNames);
        // Saving the mode lets the recreated fragment run its first resetLayout in the same layout
        // mode.
        outState.putBoolean("isFullScreen", isFullScreen);
    }

    /**
     * Boxes isCompositeState into msg.obj; true or false is how HANDLER_RESET_LAYOUT tells the
     * composite layout from the list-only layout, while a null obj from resetLayout counts as
     * composite. The code argument is not used here.
     */
    @Override
    public void onSwitchToList(int code, boolean isCompositeState) {
        Message msg = Message.obtain();
        // Autoboxing turns the boolean into a Boolean, which the handler unboxes after its null
        // check.
        msg.obj = isCompositeState;
        msg.what = HANDLER_RESET_LAYOUT;
        handler.sendMessage(msg);
    }

    /**
     * Stores the full-screen flag and the composite bundle for later use and handles two event
     * types: WINDOW_CHANGE records the new state from the data bundle, WINDOW_TOUCH forwards the
     * event bundle to HANDLER_LAYOUT_CHANGE. It does not recompute layout by itself.
     */
    @Override
    public void onWindowChange(EnumSet.ObserverType type, Bundle data, Bundle eventBundle, boolean isFullScreen, Bundle composite) {
        // The new flag is read by resetLayout and by the full-screen check in HANDLER_RESET_LAYOUT
        // the next time they run.
        this.isFullScreen = isFullScreen;
        // configArgs is read by HANDLER_LAYOUT_CHANGE to compare page numbers.
        this.configArgs = composite;

        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowState = data.getInt("AFTER_STATUS");
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // The event bundle is attached with setData, which HANDLER_LAYOUT_CHANGE reads back
            // with getData.
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(eventBundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Lets interface callers get the fragment itself.
     */
    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * Adapter for the lower list; it holds its own reference to the data object, a row limit
     * called period and a product type. Rows map to entries of the data object's item list in
     * order, and each row has five two-line cells.
     */
    private class ItemDownAdapter extends BaseAdapter {

        private final String TYPE_A = "A0";
        private final String TYPE_B = "B0";
        private final int DOWN_TEXT_COLOR = 0xFF6D7376;
        /**
         * Cell sizes copied from setItemWidthHeight; each cell is width by height, and each line
         * in it is half that height.
         */
        private int width, height;
        /**
         * Separate from the fragment's field of the same name; it is set only through
         * setContentData.
         */
        private ADCorpObject mADCorpObject;
        /**
         * Compared with TYPE_A in getView to choose a fill branch; the two branches fill the cells
         * from the same item fields.
         */
        private String productType = "A0";
        /**
         * Upper bound on the number of rows; 20 until setPeriod or setContentData changes it.
         */
        private int period = 20;

        /**
         * Row count is the smaller of period and the item list size. Example: period 20 with 15
         * items gives 15 rows, period 20 with 30 items gives 20 rows; with no data object or a
         * null item list it is 0.
         */
        @Override
        public int getCount() {
            if (mADCorpObject == null || mADCorpObject.item == null) {
                return 0;
            } else if (period >= mADCorpObject.item.size()) {
                return mADCorpObject.item.size();
            } else {
                return period;
            }
        }

        /**
         * Returns the raw entry; valid only for positions below getCount, which never exceeds the
         * list size.
         */
        @Override
        public Object getItem(int position) {
            return mADCorpObject.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through a ViewDownHolder stored as the view tag, so the lookups and
         * sizing happen once per created row. Each call clears every text and then fills the row
         * from the item at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewDownHolder holder;

            // A new row is inflated with the parent for layout params but not attached; the list
            // attaches it after getView returns.
            if (convertView == null) {
                holder = new ViewDownHolder();
                view = ownerActivity.getLayoutInflater().inflate(R.layout.item_legal_person_right_layout, parent, false);
                view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                holder.dateLayout = (LinearLayout) view.findViewById(R.id.date);
                // Each cell container is set to the adapter's width and height, matching the
                // header columns, which are also itemWidth wide.
                holder.dateLayout.getLayoutParams().height = height;
                holder.dateLayout.getLayoutParams().width = width;

                holder.dateUpText = (TextView) view.findViewById(R.id.date_up);
                holder.dateUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                // Each cell has an upper and a lower line at half the row height; example: height
                // 60 gives 30 each, and an odd height of 61 gives 30 each with one pixel left
                // over.
                holder.dateUpText.getLayoutParams().height = height / 2;
                holder.dateUpText.getLayoutParams().width = width;

                holder.dateDownText = (TextView) view.findViewById(R.id.date_down);
                holder.dateDownText.setTextColor(DOWN_TEXT_COLOR);
                holder.dateDownText.getLayoutParams().height = height / 2;
                holder.dateDownText.getLayoutParams().width = width;
                // The lower line of the date cell is kept INVISIBLE, so only the upper date shows
                // while the row keeps its two-line height.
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
                // Likewise, the lower line of the last cell is hidden, so only its upper value is
                // visible.
                holder.dataDDownText.setVisibility(View.INVISIBLE);

                // The holder is tagged here and read back on reuse, so the tag must be a
                // ViewDownHolder for every row this adapter creates.
                view.setTag(holder);
            } else {
                view = convertView;
                // Recycled rows keep the sizes and colors set at creation; only text is changed
                // below.
                holder = (ViewDownHolder) view.getTag();
            }
            // Clearing every line first keeps a recycled row from showing values of the item it
            // displayed before.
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

            // Date cell shows field a, then the pairs h and i, j and k, l and m fill cells A to C,
            // and f fills both lines of the last cell. Text is fitted to itemWidth from the outer
            // fragment, the same value passed to setItemWidthHeight.
            if (productType.equals(TYPE_A)) {
                UICalculator.setAutoText(holder.dateUpText, mADCorpObject.item.get(position).a, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dateDownText, mADCorpObject.item.get(position).a, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

                UICalculator.setAutoText(holder.dataAUpText, mADCorpObject.item.get(position).h, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataADownText, mADCorpObject.item.get(position).i, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

                UICalculator.setAutoText(holder.dataBUpText, mADCorpObject.item.get(position).j, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataBDownText, mADCorpObject.item.get(position).k, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

                UICalculator.setAutoText(holder.dataCUpText, mADCorpObject.item.get(position).l, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataCDownText, mADCorpObject.item.get(position).m, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

                // Both lines of the last cell get field f; the lower one is hidden, so one copy is
                // visible.
                UICalculator.setAutoText(holder.dataDUpText, mADCorpObject.item.get(position).f, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataDDownText, mADCorpObject.item.get(position).f, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
            } else {
                // Non-TYPE_A products take this branch, which assigns the same fields to the same
                // cells.
                UICalculator.setAutoText(holder.dateUpText, mADCorpObject.item.get(position).a, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dateDownText, mADCorpObject.item.get(position).a, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

                UICalculator.setAutoText(holder.dataAUpText, mADCorpObject.item.get(position).h, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataADownText, mADCorpObject.item.get(position).i, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

                UICalculator.setAutoText(holder.dataBUpText, mADCorpObject.item.get(position).j, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataBDownText, mADCorpObject.item.get(position).k, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

                UICalculator.setAutoText(holder.dataCUpText, mADCorpObject.item.get(position).l, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataCDownText, mADCorpObject.item.get(position).m, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

                UICalculator.setAutoText(holder.dataDUpText, mADCorpObject.item.get(position).f, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataDDownText, mADCorpObject.item.get(position).f, itemWidth, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
            }

            return view;
        }

        /**
         * Sets the data and picks the period from the fragment's tabIndex, tab 0 to 3 mapping to
         * PERIOD[0] to PERIOD[3]. It does not notify the list, so callers post UPDATE_DATA
         * afterwards.
         */
        public void setContentData(ADCorpObject adCorpObject) {
            mADCorpObject = adCorpObject;
            if (tabIndex == TAB_INDEX_TWENTY) {
                setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
            } else if (tabIndex == TAB_INDEX_SIXTY) {
                setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
            } else if (tabIndex == TAB_INDEX_ONE_TWENTY) {
                setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
            } else {
                setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
            }
        }

        /**
         * Stores cell sizes used when rows are created; rows already created keep their sizes.
         */
        public void setItemWidthHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Changes the row limit used by getCount; it takes effect on the next
         * notifyDataSetChanged.
         */
        public void setPeriod(int period) {
            this.period = period;
        }

        /**
         * Changes the fill branch used by getView for rows drawn afterwards.
         */
        public void setProductType(String productType) {
            this.productType = productType;
        }
    }

    /**
     * Caches the five cell containers and their upper and lower text views of one row, so getView
     * does not look them up again on reuse.
     */
    private class ViewDownHolder {
        LinearLayout dateLayout;
        TextView dateUpText;
        TextView dateDownText;
        LinearLayout dataALayout;
        TextView dataAUpText;
        TextView dataADownText;
        LinearLayout dataBLayout;
        TextView dataBUpText;
        TextView dataBDownText;
        LinearLayout dataCLayout;
        TextView dataCUpText;
        TextView dataCDownText;
        LinearLayout dataDLayout;
        TextView dataDUpText;
        TextView dataDDownText;
    }
}
