package com.drateto.function;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.IObserver;
import com.drateto.network.ICallback;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.AfterMarketLegalDiagram;

/**
 * Fragment for the legal-person screen; it observes updates through IObserver, and its layout and
 * data changes are driven by messages posted to handler.
 */
public class LegalPerson extends BaseFragment implements IObserver {
    private View layout_2;
    private ImageView icon;

    private LinearLayout lefttitle_layout, lefttitle_layout_data;
    private RelativeLayout leftdiagramLayout;
    private AfterMarketLegalDiagram leftdiagram;

    private LeftItemUpAdapter leftupAdapter;
    private LeftItemDownAdapter leftdownAdapter;

    private ListView leftupListview, leftdownListview;
    private ListView rightdownListview;
    private RelativeLayout rightdiagramLayout;
    private LinearLayout righttitle_layout;
    private int periodLeftTabLayoutHeight, periodRightTabLayoutHeight;
    private int itemLeftHeight, itemRightHeight, itemWidth;
    private int leftbottomTitleHeight;
    private int rightbottomTitleHeight;
    private String[] lefttitlteNames;
    private TextView leftaUp, leftbUp, leftcUp, leftdUp;
    private TextView leftaDown, leftbDown, leftcDown, leftdDown;
    private int topTabTextSize;

    private int leftdownWindowHeight, rightdownWindowHeight, upWindowHeight;
    private int leftlastHeight, rightlastHeight;
    private String[] leftbottomTitle;
    private int leftbottomTitleNum;

    private int lefttabIndex, righttabIndex, tabIndex;
    private boolean isListIcon;
    private LinearLayout LEFT_TAB_A, LEFT_TAB_B, LEFT_TAB_C, LEFT_TAB_D;
    private ADCorpObject mADCorpObject;
    private Handler handler;
    private ICallback queryTW;

    /**
     * Builds the left panel: four period tabs, the line chart, the legend row and two lists. It
     * reads lefttitlteNames[0..3], leftbottomTitle, itemWidth, itemLeftHeight and topTabTextSize,
     * so all of them must be set before it runs, and lefttitlteNames needs at least four entries.
     */
    private void createInOut(LayoutInflater inflater, final ViewGroup container) {
        layout_2.findViewById(R.id.left_tab_main_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        layout_2.findViewById(R.id.left_tab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 40);
        layout_2.findViewById(R.id.left_tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        LEFT_TAB_A = (LinearLayout) layout_2.findViewById(R.id.left_tab_twenty_layout);
        // Each tab's view id is overwritten with its index, 0 to 3, so the click handler can
        // compare v.getId() with lefttabIndex. Any lookup of these views by their layout id after
        // this point will no longer find them.
        LEFT_TAB_A.setId(0);
        LEFT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        LEFT_TAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so no preference write
                // or redraw message happens.
                if (lefttabIndex != v.getId()) {
                    leftchangeTab(0);
                }
            }
        });
        leftaUp = (TextView) layout_2.findViewById(R.id.left_tab_twenty_up);
        // Each tab label gets a quarter of the screen width, which fits the four tabs across the
        // full width.
        UICalculator.setAutoText(leftaUp, lefttitlteNames[0], (int) (UICalculator.getWidth(context) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        leftaDown = (TextView) layout_2.findViewById(R.id.left_tab_twenty_down);
        leftaDown.setVisibility(View.VISIBLE);
        // The value line starts as "-" until updateLeftTabData fills it in.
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
        // The chart, legend and lists start INVISIBLE rather than GONE, so they keep their space
        // in the layout until the data message shows them.
        leftdiagramLayout.setVisibility(View.INVISIBLE);
        leftdiagram = (AfterMarketLegalDiagram) layout_2.findViewById(R.id.left_diagram);
        leftdiagram.setLeftText(properties.getProperty("LEGAL_PERSON_LEFT_TOTAL_TITLE"), properties.getProperty("AFTERMARKET_NO_TITLE"));
        leftdiagram.setRightText(properties.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"), "");
        leftdiagram.setPeriodArray(AfterMarketLegalDiagram.PERIOD);
        leftdiagram.setTabIndex(0);
        // 初始化資料
        leftdiagram.setContentData(null, AfterMarketLegalDiagram.PERIOD[tabIndex]);
        lefttitle_layout = (LinearLayout) layout_2.findViewById(R.id.left_title_layout);
        lefttitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        // The legend row is half an item tall.
        lefttitle_layout.getLayoutParams().height = itemLeftHeight / 2;
        lefttitle_layout.setVisibility(View.INVISIBLE);
        // 標題
        final int MARGIN = (int) UICalculator.getRatioWidth(context, 5);
        // All legend cells share this one params object, so every cell gets the same width,
        // centring and 5-unit top and bottom margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, MARGIN, 0, MARGIN);
        // The legend layout is fixed by index: 0 and indexes above 4 are plain text cells, and 1
        // to 4 are marker-plus-text cells. Reordering leftbottomTitle moves the labels but not
        // their marker colours or shapes.
        leftbottomTitleNum = leftbottomTitle.length;
        for (int i = 0; i < leftbottomTitleNum; i++) {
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
                // Cells 2 to 4 have right padding, and their text width is shrunk by the 14-unit
                // marker and the 5-unit margin. For example, with itemWidth 200 and ratio widths
                // of 14 and 5, the text gets 181. Cell 1 is not shrunk and keeps the full
                // itemWidth.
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
                // Index 4 uses a square marker, while indexes 1 to 3 use circles.
                icon.setText(getString(R.string.Square));
                // text
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, leftbottomTitle[i], (int) (itemWidth - UICalculator.getRatioWidth(context, 14) - UICalculator.getRatioWidth(context, 5)), UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                lefttitle_layout.addView(item, layoutParams);
            } else {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, leftbottomTitle[i], itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                lefttitle_layout.addView(text, layoutParams);
            }
        }
        // UI
        leftupListview = (ListView) layout_2.findViewById(R.id.left_listview_up);
        leftupListview.setVisibility(View.INVISIBLE);
        leftupAdapter = new LeftItemUpAdapter();
        // Both list adapters start with no rows; the data comes later through the handler.
        leftupAdapter.setContentData(null);
        leftupAdapter.setItemWidthHeight(itemWidth, itemLeftHeight);
        leftupListview.setAdapter(leftupAdapter);
        lefttitle_layout_data = (LinearLayout) layout_2.findViewById(R.id.left_title_layout_data);
        lefttitle_layout_data.getLayoutParams().height = itemLeftHeight;
        lefttitle_layout_data.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        layout_2.findViewById(R.id.left_divide_line).setBackgroundColor(0xff171d20);
        leftdownListview = (ListView) layout_2.findViewById(R.id.left_listview_down);
        leftdownListview.setVisibility(View.INVISIBLE);
        leftdownAdapter = new LeftItemDownAdapter();
        leftdownAdapter.setContentData(null);
        leftdownAdapter.setItemWidthHeight(itemWidth, itemLeftHeight);
        leftdownListview.setAdapter(leftdownAdapter);
        // Reapplies the current lefttabIndex so the preference is saved and redraw message 3 is
        // posted at build time. This needs handler to be set before createInOut runs.
        leftchangeTab(lefttabIndex);
    }

    /**
     * Records the selected left tab, saves it under the in/out tab preference key so it can be
     * restored later, and posts message 3 to redraw. The handler does the UI work on its own
     * thread.
     */
    private void leftchangeTab(int index) {
        SharePreferenceManager spm = new SharePreferenceManager(context);
        spm.loadPreference();
        lefttabIndex = index;
        spm.putInt(SharePreferenceKey.LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD, index);
        Message m = Message.obtain();
        m.what = 3;
        handler.sendMessage(m);
    }

    /**
     * Collapses the left panel, then recomputes the section heights from the current layout height
     * minus a 24-unit reserve. layout_2 must already be measured; if getHeight() is still 0, the
     * heights come out negative.
     */
    private void resetLeftLayout(boolean isOpen) {
        layout_2.findViewById(R.id.left_tab_layout).setVisibility(View.GONE);
        leftdiagramLayout.setVisibility(View.GONE);
        lefttitle_layout.setVisibility(View.GONE);
        leftupListview.setVisibility(View.GONE);
        leftdownListview.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
        final int windowHeight = layout_2.getHeight() - (int) UICalculator.getRatioWidth(context, 24);
        if (isOpen) {
            // Worked example for the open state: with windowHeight 1000, periodLeftTabLayoutHeight
            // 80 and itemLeftHeight 90, the legend gets 60 and leftlastHeight is 860. The up list
            // gets 430, and the down list gets 860 - 430 - 90 = 340, where the 90 is taken out for
            // the title-data row.
            leftbottomTitleHeight = itemLeftHeight * 2 / 3;
            leftlastHeight = windowHeight - periodLeftTabLayoutHeight - leftbottomTitleHeight;
            upWindowHeight = leftlastHeight / 2;
            leftdownWindowHeight = leftlastHeight - upWindowHeight - itemLeftHeight;
            icon.setVisibility(View.VISIBLE);
        } else {
            leftbottomTitleHeight = 0;
            leftlastHeight = windowHeight;
            upWindowHeight = leftlastHeight;
            leftdownWindowHeight = 0;
            // The closed state also zeroes periodLeftTabLayoutHeight. A later open call then
            // subtracts no tab height unless something sets the field again.
            periodLeftTabLayoutHeight = 0;
            icon.setVisibility(View.GONE);
        }
        Message m = Message.obtain();
        m.obj = isListIcon;
        // Message 7 carries isListIcon (boxed) so the handler can rebuild the left panel with the
        // new sizes.
        m.what = 7;
        handler.sendMessage(m);
    }

    /**
     * This mirrors resetLeftLayout for the right panel. Unlike the left panel, the title takes a
     * full item height, and no extra row is subtracted from the down list. Both methods write the
     * shared upWindowHeight field, so whichever runs last wins.
     */
    private void resetRightLayout(boolean isOpen) {
        layout_2.findViewById(R.id.right_tab_layout).setVisibility(View.GONE);
        rightdiagramLayout.setVisibility(View.GONE);
        righttitle_layout.setVisibility(View.GONE);
        rightdownListview.setVisibility(View.GONE);
        final int windowHeight = layout_2.getHeight() - (int) UICalculator.getRatioWidth(context, 24);
        if (isOpen) {
            rightbottomTitleHeight = itemRightHeight;
            rightlastHeight = windowHeight - periodRightTabLayoutHeight - rightbottomTitleHeight;
            upWindowHeight = rightlastHeight / 2;
            // Worked example: with windowHeight 1000, periodRightTabLayoutHeight 80 and
            // itemRightHeight 90, rightlastHeight is 830. The up list gets 415, and the down list
            // gets 415.
            rightdownWindowHeight = rightlastHeight - upWindowHeight;
        } else {
            rightbottomTitleHeight = 0;
            rightlastHeight = windowHeight;
            upWindowHeight = rightlastHeight;
            rightdownWindowHeight = 0;
            // As on the left side, closing zeroes the right tab height for later layout passes.
            periodRightTabLayoutHeight = 0;
        }
        Message m = Message.obtain();
        m.obj = isListIcon;
        m.what = 8;
        handler.sendMessage(m);
    }

    /**
     * Saves the right tab choice under the hold tab preference key and posts message 5.
     */
    private void rightchangeTab(int index) {
        SharePreferenceManager spm = new SharePreferenceManager(context);
        spm.loadPreference();
        righttabIndex = index;
        spm.putInt(SharePreferenceKey.LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD, index);
        Message m = Message.obtain();
        m.what = 5;
        handler.sendMessage(m);
    }

    /**
     * Sends the D2Q query for the given code, and the result arrives through queryTW. A negative
     * return means the send failed, and only that case shows a toast.
     */
    private void sendTelegram(final String adCorp) {
        int code = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getADCorp(adCorp), queryTW);
        if (code < 0) {
            ToastUtility.showMessage(context, getErrorMessage(code));
        }
    }

    /**
     * Fills the four tab value lines from v2, v6, v12 and v24 in tab order A to D. Nothing changes
     * when no object has arrived yet.
     */
    private void updateLeftTabData() {
        if (null != mADCorpObject) {
            // A null value shows "-" in the neutral colour.
            if (null == mADCorpObject.v2) {
                leftaDown.setText("-");
                leftaDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else {
                // The sign is read from the leading "-" of the raw string. Values with a minus
                // sign get colour A01 and all others get A00, and thousands separators are removed
                // for display, so "-1,234" is shown as "-1234".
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
}
