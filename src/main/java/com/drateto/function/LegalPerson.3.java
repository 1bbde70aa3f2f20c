package com.drateto.function;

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
import com.drateto.function.object.IObserver;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.AfterMarketLegalDiagram;

/**
 * Fragment screen whose right-hand pane is built once by createHold: four period tabs, a diagram,
 * a legend row and a lower list, all found inside layout_2.
 */
public class LegalPerson extends BaseFragment implements IObserver {
    private int righttabIndex;
    private int tabIndex;
    private int topTabTextSize;
    private String[] righttitlteNames;
    private TextView rightaUp, rightbUp, rightcUp, rightdUp;
    private ImageView icon;
    private LinearLayout RIGHT_TAB_A, RIGHT_TAB_B, RIGHT_TAB_C, RIGHT_TAB_D, righttitle_layout, righttitle_layout_data;
    private RelativeLayout rightdiagramLayout;
    private AfterMarketLegalDiagram rightdiagram;
    private ListView rightupListview;
    private ListView rightdownListview;
    private int itemWidth,itemRightHeight;
    private String[] rightbottomTitle;
    private int rightbottomTitleNum;
    private View layout_2;
    private RightItemDownAdapter rightdownAdapter;

    /**
     * Requires layout_2 to be inflated and righttitlteNames to hold at least four entries, because
     * indices 0 to 3 are read without a length check. inflater and container are used only to
     * inflate the legend items.
     */
    private void createHold(LayoutInflater inflater, ViewGroup container) {

        layout_2.findViewById(R.id.right_tab_main_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        layout_2.findViewById(R.id.right_tab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 40);

        layout_2.findViewById(R.id.right_tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        RIGHT_TAB_A = (LinearLayout) layout_2.findViewById(R.id.right_tab_twenty_layout);
        // Each tab's view id is reset to its position, 0 to 3. The click handler compares
        // v.getId() with righttabIndex, so the ids must match the indices passed to
        // rightchangeTab.
        RIGHT_TAB_A.setId(0);
        RIGHT_TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        RIGHT_TAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so the same period is not
                // reloaded.
                if (righttabIndex != v.getId()) {
                    rightchangeTab(0);
                }
            }
        });
        rightaUp = (TextView) layout_2.findViewById(R.id.right_tab_twenty_up);

        // Each tab label gets a quarter of the screen width, because the four tabs share one row.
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
        // The diagram, legend row and lower list start INVISIBLE rather than GONE, so they keep
        // their space in the layout. Only the up list, data title and divider are GONE.
        rightdiagramLayout.setVisibility(View.INVISIBLE);

        rightdiagram = (AfterMarketLegalDiagram) layout_2.findViewById(R.id.right_diagram);
        rightdiagram.setHasVol(false);
        rightdiagram.setLeftText(properties.getProperty("LEGAL_PERSON_LEFT_STOCK_TITLE"), properties.getProperty("LEGAL_PERSON_LEFT_W"));
        rightdiagram.setRightText(properties.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"), "");
        rightdiagram.setPeriodArray(AfterMarketLegalDiagram.PERIOD);
        // The diagram's own tab index is fixed at 1, while the period passed below follows
        // tabIndex. These are two separate indices.
        rightdiagram.setTabIndex(1);
        // Null content with the current period sets up an empty diagram until data is supplied.
        // tabIndex must be a valid index into AfterMarketLegalDiagram.PERIOD.
        rightdiagram.setContentData(null, AfterMarketLegalDiagram.PERIOD[tabIndex]);

        righttitle_layout = (LinearLayout) layout_2.findViewById(R.id.right_title_layout);
        righttitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        righttitle_layout.getLayoutParams().height = itemRightHeight;
        righttitle_layout.setVisibility(View.INVISIBLE);

        // This margin, 5 ratio-width units, is used as the vertical margin of every legend cell
        // and as the right padding of cells 2 to 4.
        final int margin = (int) UICalculator.getRatioWidth(context, 5);

        // All legend cells share one LayoutParams instance, so each is itemWidth wide and centred.
        // A change to lp affects every cell.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, margin, 0, margin);
        // The number of legend cells follows rightbottomTitle.length. Indices 1 to 4 get styled
        // markers, and every other index, including 0 and any beyond 4, falls to the last branch.
        rightbottomTitleNum = rightbottomTitle.length;
        for (int i = 0; i < rightbottomTitleNum; i++) {
            // Cells 1 to 3 show a circle marker in colours A00, 0xFFB6441B and A01. The marker
            // colours should match how the lower list draws those columns.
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
                // Cell 4 uses a dash marker and, unlike cells 1 to 3, appends a newline and three
                // ideographic spaces. That pads the label to two lines.
                View layout = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                layout.getLayoutParams().width = itemWidth;
                layout.setPadding(0, 0, margin, 0);
                TextView iconText = (TextView) layout.findViewById(R.id.icon);
                iconText.setTextColor(SkinUtility.getColor(SkinKey.A08));
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
                iconText.setText(getString(R.string.Dash));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                UICalculator.setAutoText(text, rightbottomTitle[i] + "\n\u3000\u3000\u3000", itemWidth, UICalculator.getRatioWidth(context, 14), SkinUtility.getColor(SkinKey.A04));
                righttitle_layout.addView(layout, lp);
            } else {
                View layout = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                layout.getLayoutParams().width = itemWidth;
                TextView iv = (TextView) layout.findViewById(R.id.icon);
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

        rightupListview = (ListView) layout_2.findViewById(R.id.right_listview_up);
        rightupListview.setVisibility(View.GONE);
        righttitle_layout_data = (LinearLayout) layout_2.findViewById(R.id.right_title_layout_data);
        righttitle_layout_data.setVisibility(View.GONE);

        layout_2.findViewById(R.id.right_divide_line).setVisibility(View.GONE);
        rightdownListview = (ListView) layout_2.findViewById(R.id.right_listview_down);
        rightdownListview.setVisibility(View.INVISIBLE);

        // The adapter starts with no data and uses the same itemWidth and itemRightHeight as the
        // legend row. This keeps list columns lined up under the titles.
        rightdownAdapter = new RightItemDownAdapter();
        rightdownAdapter.setContentData(null);
        rightdownAdapter.setItemWidthHeight(itemWidth, itemRightHeight);
        rightdownListview.setAdapter(rightdownAdapter);
        // This call runs last, after every view it may touch has been assigned. It applies the
        // initial selection, so the tab state is set even though no click has occurred.
        rightchangeTab(righttabIndex);
    }

    /**
     * Shortcut that always passes true as the second argument of changeTab.
     */
    private void changeTab(int tab) {
        changeTab(tab, true);
    }
}
