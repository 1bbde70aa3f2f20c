/*
 * Loads the monthly revenue breakdown for one stock code and shows it under two tabs: the current
 * month (a month chart plus a list) and the year (a bar chart plus a month picker popup).
 * refreshData sends the request by one of two telegram paths. Each callback stores the parsed
 * PMPortfolio in mPMPortfolio and posts HANDLER_UPDATE_LAYOUT, and that handler is the one place
 * where views are shown, hidden and refilled. The tab choice (upTabIndex) and the chart toggle
 * (isShowChart) are saved as boolean prefs. indexSelectMonth is shared by the list adapter, the
 * popup, the year chart and the header text. setSTKItem resets this state for a new stock.
 */
package com.drateto.function.nativeAfter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.nativeafter.NativeAfterProtfolioChartView;
import com.drateto.widget.nativeafter.NativePMPortfolioMonth;

/**
 * Shows a product's marketing portfolio for the current month or by year,
 * as a chart and as a list.
 */
public class NativeProjectionMarketingPortfolio extends NativeAfterBaseFragment {
    /**
     * TAG also prefixes the pref keys "isShowChart" and "upTabIndex", so renaming the class
     * changes the stored keys and the saved tab and chart choices start again from their defaults.
     */
    private static String TAG = NativeProjectionMarketingPortfolio.class.getSimpleName();
    private static boolean DEBUG = false;
    private String idName;
    /**
     * Stock code sent in both requests. It comes from the "stkID" argument, from saved state, or
     * from setSTKItem, and onSaveInstanceState writes it back under "stkID".
     */
    private String idCode;
    private String itemCode;
    private String itemName;

    private NativePMPortfolioMonth mMonthDraw;
    private NativeAfterProtfolioChartView mYearDraw;
    /**
     * Labels for the month picker, one per entry in mPMPortfolio.items, each built as "YYYY年MM月"
     * from that entry's first date. It holds the single placeholder "--" when there is no data.
     */
    private String[] tmp_month;
    private RelativeLayout layoutListItem;
    /**
     * Last parsed reply. Null means no reply yet or a failed one; the handler reads it together
     * with dataValid to choose between waiting, no-data and drawing.
     */
    private PMPortfolio mPMPortfolio;
    /**
     * Index into mPMPortfolio.items for the month being shown. The month tab and setSTKItem reset
     * it to 0. The popup and year-chart touches change it.
     */
    private int indexSelectMonth;

    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    private final int ITEM_COLOR = 0xff777e81;

    private View layout_2;
    private DratetoButton textLeftButton;
    private DratetoButton textRightButton;
    private int txtWidth = 0;
    private LinearLayout layoutMonth;
    private LinearLayout layoutYear;
    private TextView textMonthYear;
    /**
     * isShowChart chooses chart or list-only display. upTabIndex is true for the month tab ("當月")
     * and false for the year tab ("年度"). Both are overwritten from prefs in onCreate.
     */
    private boolean isShowChart = false;
    private boolean isShowChartDefault = false;
    private boolean upTabIndex = true,
            upTabIndexDefault = true;
    private Drawable down;
    private Drawable up;
    private ImageView icon;

    private ListPopupWindow mlistpopupwindow;
    private ListView listView;
    private LinearLayout contentLayout;
    private PMPortfolioAdapter adapter;
    private String SendTelContent;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A null bundle means first creation, so the code comes from the fragment arguments with
        // "" as default. On recreation it comes from the value onSaveInstanceState saved under the
        // same key.
        if (bundle == null) {
            idCode = getArguments().getString("stkID", "");
        } else {
            idCode = bundle.getString("stkID");
        }

        // The prefs are read here, before onCreateView, so the first tab styling and switch icon
        // already match the last choice.
        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
        upTabIndex = getBooleanPref(TAG + "upTabIndex", upTabIndexDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        txtWidth = (int) UICalculator.getWidth(activity) / 5;

        layout_2 = inflater.inflate(R.layout.native_pm_portfolio_layout, container, false);
        layout_2.setBackgroundColor(0xff111416);
        LinearLayout tabLayout = layout_2.findViewById(R.id.tab_layout);
        tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        textLeftButton = layout_2.findViewById(R.id.the_month);
        textRightButton = layout_2.findViewById(R.id.the_year);

        textLeftButton.setText("當月");
        textLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        // Each tab button gets half of the width left after the 30-unit square switch button and
        // 10 px. For example, with a 1080 px screen and a 90 px square, each gets (1080 - 90 - 10)
        // / 2 = 490 px.
        int w = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 2;
        textLeftButton.getLayoutParams().width = w;
        textLeftButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
        textLeftButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        textLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textLeftButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                textLeftButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
                textRightButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                textRightButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                textMonthYear.setBackgroundColor(0xff111416);
                textMonthYear.setTextColor(ITEM_COLOR);
                // The month tab always starts from the first entry of items, and the header shows
                // that entry's label when labels exist.
                indexSelectMonth = 0;
                if (tmp_month != null && tmp_month.length > 0)
                    textMonthYear.setText(tmp_month[indexSelectMonth]);

                // mPMPortfolio is null until a reply arrives, so the adapter is only refilled when
                // there is data.
                if (mPMPortfolio != null) {
                    adapter.setContent(mPMPortfolio);
                    adapter.notifyDataSetChanged();
                }

                upTabIndex = true;
                putBooleanPref(TAG + "upTabIndex", upTabIndex);

                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                message.obj = 0;
                handler.sendMessage(message);
            }
        });

        textRightButton.setText("年度");
        textRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        textRightButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        textRightButton.getLayoutParams().width = w;
        textRightButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        textRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textRightButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                textRightButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
                textLeftButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                textLeftButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                if (mPMPortfolio != null) {
                    adapter.setContent(mPMPortfolio);
                    adapter.notifyDataSetChanged();
                }

                // The header gets a lighter background in the year tab, where it acts as the
                // trigger for the month picker.
                textMonthYear.setBackgroundColor(0xff182125);

                upTabIndex = false;
                putBooleanPref(TAG + "upTabIndex", upTabIndex);

                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                message.obj = 0;
                handler.sendMessage(message);
            }
        });

        // Restores the saved tab's styling when the view is built. The click listeners are not run
        // here, so no message is posted.
        if (upTabIndex) {
            textLeftButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            textLeftButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
            textRightButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            textRightButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            textRightButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            textRightButton.setTextColor(ITEM_TEXT_SELECT_COLOR);
            textLeftButton.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            textLeftButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }

        RelativeLayout swChartbtn = layout_2.findViewById(R.id.icon_background);
        swChartbtn.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        swChartbtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        swChartbtn.setBackgroundColor(0xff2c3235);

        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
        icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);
        // The icon shows the list glyph while charts are hidden and the chart glyph while they are
        // shown.
        if (!isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }

        swChartbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped and saved first. Click callbacks run on the UI thread, where
                // runOnUiThread runs the Runnable at once, so the icon and the redraw follow
                // straight away.
                isShowChart = !isShowChart;
                putBooleanPref(TAG + "isShowChart", isShowChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowChart) {
                            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        } else {
                            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        }
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    }
                });
            }
        });

        if (!isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }
        layoutListItem = layout_2.findViewById(R.id.list_item);
        textMonthYear = layout_2.findViewById(R.id.item_month_year);
        textMonthYear.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        // The header row has three equal columns, each a third of the screen width (month,
        // "金額(千)", "比例"). The list adapter uses the same third-width columns, so rows line up
        // under the header.
        textMonthYear.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 3);
        textMonthYear.setTextColor(ITEM_COLOR);
        TextView item_money = layout_2.findViewById(R.id.money_item);
        item_money.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 3);
        item_money.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        item_money.setText("金額(千)");
        item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 10));
        item_money.setTextColor(ITEM_COLOR);
        TextView item_rate = layout_2.findViewById(R.id.rate_item);
        item_rate.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 3);
        item_rate.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        item_rate.setText("比例");
        item_rate.setTextColor(ITEM_COLOR);
        item_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 10));

        // setCompoundDrawables draws with the bounds already set on the drawable, so both arrows
        // are given 15x12-unit bounds here once and reused.
        down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        down.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
        up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        up.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
        textMonthYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        // When data is already held, for example after the view is recreated, the header shows the
        // selected entry's first date. A date such as "202403" is split after four characters into
        // "2024年03月".
        if (mPMPortfolio != null && mPMPortfolio.items != null) {
            String dateItems = mPMPortfolio.items.get(indexSelectMonth).list.get(0).date;
            String tmp = dateItems.substring(0, 4) + "年" + dateItems.substring(4) + "月";
            textMonthYear.setText(tmp);
        } else {
            textMonthYear.setText("--");
        }

        // In the month tab the header has no arrow and no click action. In the year tab it shows
        // the down arrow and opens the month picker.
        if (upTabIndex) {
            textMonthYear.setCompoundDrawables(null, null, null, null);
        } else {
            textMonthYear.setCompoundDrawables(null, null, down, null);
            textMonthYear.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
            textMonthYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textMonthYear.setTextColor(0xff0c8bce);
                    // mlistpopupwindow is assigned further down, before the view is returned, so
                    // it exists by the time any click can reach this listener.
                    mlistpopupwindow.show();
                    textMonthYear.setCompoundDrawables(null, null, up, null);
                }
            });
        }

        // The picker is half the screen width, eight 14-unit rows tall and modal. It is anchored
        // under the header and shifted 12 units right.
        mlistpopupwindow = new ListPopupWindow(activity);
        mlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 2);
        mlistpopupwindow.setHeight((int) UICalculator.getRatioWidth(activity, 14) * 8);
        mlistpopupwindow.setModal(true);
        mlistpopupwindow.setAnchorView(textMonthYear);
        mlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
        // Starting from a one-item "--" array means the picker always has at least one row, even
        // with no data.
        tmp_month = new String[1];
        tmp_month[0] = "--";
        if (mPMPortfolio != null && mPMPortfolio.items != null) {
            tmp_month = new String[mPMPortfolio.items.size()];
            for (int i = 0; i < tmp_month.length; i++) {
                String dateItems = mPMPortfolio.items.get(i).list.get(0).date;
                String tmp = dateItems.substring(0, 4) + "年" + dateItems.substring(4) + "月";
                tmp_month[i] = tmp;
            }
            mlistpopupwindow.setAdapter(new popupAdapter(tmp_month));
        } else {
            mlistpopupwindow.setAdapter(new popupAdapter(tmp_month));
        }


        // Runs on any dismissal, whether by picking a row or tapping outside. It puts the header
        // back to its normal color and down arrow.
        mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textMonthYear.setTextColor(ITEM_COLOR);
                textMonthYear.setCompoundDrawables(null, null, down, null);
            }
        });


        layoutMonth = layout_2.findViewById(R.id.month_layout);
        // Each chart container is a third of the screen height minus two 14-unit rows. Both are
        // built up front, and the handler chooses which one is visible.
        layoutMonth.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - 2 * (int) UICalculator.getRatioWidth(activity, 14);
        mMonthDraw = new NativePMPortfolioMonth(activity);
        layoutMonth.addView(mMonthDraw);
        layoutYear = layout_2.findViewById(R.id.year_layout);
        layoutYear.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - 2 * (int) UICalculator.getRatioWidth(activity, 14);
        mYearDraw = new NativeAfterProtfolioChartView(activity);
        layoutYear.addView(mYearDraw);
        // checkSelectBarItem returns -1 when the touch hits no bar, which keeps the current month;
        // any other value becomes the selected month. A redraw is posted for every touch event,
        // and the chart still gets the event through its own onTouchEvent.
        mYearDraw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                int tmp = mYearDraw.checkSelectBarItem(event);
                if (tmp != -1)
                    indexSelectMonth = tmp;

                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                return mYearDraw.onTouchEvent(event);
            }
        });

        listView = layout_2.findViewById(R.id.basedata_listview);

        // The adapter only gets content if data is already held. Until then its getCount returns
        // 0.
        adapter = new PMPortfolioAdapter();
        if (mPMPortfolio != null)
            adapter.setContent(mPMPortfolio);
        listView.setAdapter(adapter);
        contentLayout = layout_2.findViewById(R.id.content_layout);

        noDataText = layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layout_2;
    }


    /**
     * Rows of the month picker, one per label. The row equal to indexSelectMonth is highlighted.
     * Picking a row updates the shared month index, the year chart, the header and the list.
     */
    private class popupAdapter extends BaseAdapter {
        String[] months;

        public popupAdapter(String[] months) {
            this.months = months;
        }

        @Override
        public int getCount() {
            return months.length;
        }

        @Override
        public Object getItem(int position) {
            return months[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }

            TextView textview = convertView.findViewById(R.id.textview_item);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
            textview.setText(months[position]);
            // The highlight is worked out again on every getView because rows are recycled and may
            // have shown another position.
            if (position == indexSelectMonth) {
                textview.setBackgroundColor(0xff0c8bce);
            } else {
                textview.setBackgroundColor(0xff2d3236);
            }
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a different month posts a redraw and moves the year chart's bar
                    // selection. Picking the current month just sets the header text and closes
                    // the popup.
                    if (indexSelectMonth != position) {
                        indexSelectMonth = position;
                        Message message = handler.obtainMessage();
                        message.what = HANDLER_UPDATE_LAYOUT;
                        message.obj = 0;
                        handler.sendMessage(message);
                        mYearDraw.setSelectBarItem(position);
                    }
                    textMonthYear.setText(months[indexSelectMonth]);
                    textMonthYear.setTextColor(0xff777e81);
                    mlistpopupwindow.dismiss();
                }
            });
            return convertView;
        }

    }


    /**
     * List rows for the entries of items[indexSelectMonth].list. Each row shows a colored square
     * title with the item name, the money value, and the rate followed by " %".
     */
    private class PMPortfolioAdapter extends BaseAdapter {
        private PMPortfolio value;
        private final String item_title = activity.getResources().getString(R.string.Square);
        private int text_size;
        private int colume_width;
        private int colume_heigh;

        private final int textColor = 0xffe1e1e1;
        private final int BGColor = 0xff111416;
        private final int SelColor = 0xff283337;
        private final int[] color_colume = {0xffaf00, 0x0c8bcf, 0xe64d3e, 0x7a50a4, 0xa9c413, 0xff5608, 0xaa204a, 0x00c0ba};

        /**
         * Thirty HTML font wrappers around the square title. Row i uses index i % 30, so row 31
         * reuses the second color.
         */
        private final String[] color_colume1 = {
                "<font color='#ffaf00'>" + item_title + "</font>",
                "<font color='#0c8bcf'>" + item_title + "</font>",
                "<font color='#e64d3e'>" + item_title + "</font>",
                "<font color='#7a50a4'>" + item_title + "</font>",
                "<font color='#a9c413'>" + item_title + "</font>",
                "<font color='#ff5608'>" + item_title + "</font>",
                "<font color='#aa204a'>" + item_title + "</font>",
                "<font color='#00c0ba'>" + item_title + "</font>"

                , "<font color='#1CBB43'>" + item_title + "</font>"
                , "<font color='#6563DB'>" + item_title + "</font>"
                , "<font color='#E8DD41'>" + item_title + "</font>"
                , "<font color='#50D517'>" + item_title + "</font>"
                , "<font color='#0F9AC4'>" + item_title + "</font>"
                , "<font color='#264ECD'>" + item_title + "</font>"
                , "<font color='#AB7400'>" + item_title + "</font>"
                , "<font color='#CD26AD'>" + item_title + "</font>"
                , "<font color='#5E728E'>" + item_title + "</font>"
                , "<font color='#AB0000'>" + item_title + "</font>"
                , "<font color='#C09E9E'>" + item_title + "</font>"
                , "<font color='#CD265E'>" + item_title + "</font>"
                , "<font color='#D3AE71'>" + item_title + "</font>"
                , "<font color='#D37671'>" + item_title + "</font>"
                , "<font color='#71D3BF'>" + item_title + "</font>"
                , "<font color='#B571D3'>" + item_title + "</font>"
                , "<font color='#8C71D3'>" + item_title + "</font>"
                , "<font color='#D3CB71'>" + item_title + "</font>"
                , "<font color='#D371A4'>" + item_title + "</font>"
                , "<font color='#71D37F'>" + item_title + "</font>"
                , "<font color='#71A9D3'>" + item_title + "</font>"
                , "<font color='#9BBAC2'>" + item_title + "</font>"};

        @Override
        public int getCount() {
            // Counts the entries of the selected month. It returns 0 when there is no value, the
            // items are null or empty, or indexSelectMonth is past the end of items, so no getView
            // runs in those cases.
            if (value != null && value.items != null && value.items.size() != 0 && indexSelectMonth < value.items.size())
                return value.items.get(indexSelectMonth).list.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position. getItem returns null, so the rows read the data
            // straight from value.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // The holder is built once per inflated row. Column widths and row height come from
            // setContent, which has always run by then because getCount is 0 while value is null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.stock_pm_portfolio_item, parent, false);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                holder.nameView = (TextView) convertView.findViewById(R.id.item_pm_name);
                holder.nameView.getLayoutParams().width = colume_width;
                holder.moneyView = (TextView) convertView.findViewById(R.id.item_money);
                holder.moneyView.getLayoutParams().width = colume_width;
                holder.rateView = (TextView) convertView.findViewById(R.id.item_rate);
                holder.rateView.getLayoutParams().width = colume_width;
                convertView.getLayoutParams().height = colume_heigh;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row is highlighted only in the month tab, when its position matches the item
            // selected in the month chart. In the year tab every row uses the plain background.
            if (upTabIndex && mMonthDraw.getSelectItem() == position)
                convertView.setBackgroundColor(SelColor);
            else
                convertView.setBackgroundColor(BGColor);
            // Text is written only for non-null entries. The name gets the position's colored
            // square in front of it through Html.fromHtml.
            if (value.items.get(indexSelectMonth).list.get(position) != null) {
                holder.nameView.setText(Html.fromHtml(color_colume1[position % color_colume1.length] + " " + value.items.get(indexSelectMonth).list.get(position).itemName));
                holder.nameView.setTextColor(textColor);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            }
            if (value.items.get(indexSelectMonth).list.get(position) != null) {
                holder.moneyView.setText(value.items.get(indexSelectMonth).list.get(position).money);
                holder.moneyView.setTextColor(textColor);
                holder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.rateView.setText(value.items.get(indexSelectMonth).list.get(position).rate + " %");
                holder.rateView.setTextColor(textColor);
                holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            }

            // Clicks do nothing in the year tab. In the month tab a click selects the matching
            // chart item and posts a redraw; notifyDataSetChanged in the handler then moves the
            // row highlight.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holderView = (ViewHolder) v.getTag();
                    if (!upTabIndex) {
                        return;
                    }
                    mMonthDraw.setSelectItem(position);
                    handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView nameView, moneyView, rateView;
        }

        /**
         * Besides storing the data, sets text size (14 units), column width (a third of the
         * screen) and row height (32 units). It does not notify the list, so callers call
         * notifyDataSetChanged or post a redraw.
         */
        public void setContent(PMPortfolio value) {
            this.value = value;
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            colume_width = (int) (UICalculator.getWidth(activity) / 3);
            colume_heigh = (int) UICalculator.getRatioWidth(activity, 32);
        }

    }


    /**
     * Builds the "SpNewMthRev" request for idCode and publishes it with RDXCallback. A negative
     * result means it was not sent, so the error is shown and the progress dialog closed.
     */
    private void sendRDXTel() {
        String telContent = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewMthRev", idCode);
        int res = PublishTelegram.getInstance().publishD2QTelegram(telContent, RDXCallback);
        if (res < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(res));
            progressHelper.dismissProgressDialog();
        }
    }

    /**
     * The other path builds the same request, sends it on channel "S" and answers through queryTW.
     * A negative result is handled the same way as above.
     */
    private void sendTel() {
        String telContent = FunctionTelegram.getInstance().getSpStockAfter("SpNewMthRev", idCode);
        int res = PublishTelegram.getInstance().send("S", telContent, queryTW);
        if (res < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(res));
            progressHelper.dismissProgressDialog();
        }
    }

    /**
     * Handles the RDX reply, which arrives in telegramData.json. It succeeds only when the gateway
     * and peter codes are both 0 and the parsed result is "000".
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            progressHelper.dismissProgressDialog();
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                // The reply counts as a success only if the result code parsed from it is "000";
                // any other goes to the error branch.
                if ("000".equals(ParserTelegram.parseResult(telegramData.json))) {
                    if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                    // A successful reply replaces mPMPortfolio and the adapter's content, and the
                    // posted redraw then draws charts and list for the current tab.
                    mPMPortfolio = ParserTelegram.parserSpNewMthRev(telegramData.json);
                    adapter.setContent(mPMPortfolio);
                    handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                } else {
                    // On failure dataValid becomes false, but any earlier mPMPortfolio is kept.
                    // The redraw therefore shows the no-data text only when nothing was held
                    // before.
                    dataValid = false;
                    ToastUtility.showMessage(activity, telegramData.message);
                    Message message = handler.obtainMessage();
                    message.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(message);
                }
            } else {
                dataValid = false;
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };

    /**
     * Handles the reply for the non-RDX path, whose payload arrives in telegramData.content and is
     * read with STKItemUtility.readString before parsing. The result code is parsed before the
     * gateway and peter codes are checked.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            progressHelper.dismissProgressDialog();
            String SendTelContent = STKItemUtility.readString(telegramData.content);
            String result = ParserTelegram.parseResult(SendTelContent);
            if (telegramData.gatewayCode == 0 &&
                    telegramData.peterCode == 0 &&
                    result.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                mPMPortfolio = ParserTelegram.parserSpNewMthRev(STKItemUtility.readString(telegramData.content));
                adapter.setContent(mPMPortfolio);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                // Unlike RDXCallback, a failure here also clears mPMPortfolio, so the redraw
                // always shows the no-data text afterwards.
                dataValid = false;
                mPMPortfolio = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };
    /**
     * Every redraw goes through this single message code, whether it comes from a tab click, a
     * chart touch, the popup or a reply.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    /**
     * Built with the Looper of the thread that creates the fragment, so messages are handled on
     * that thread and views are touched there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT:
                    // Each redraw first refreshes the list, shows the list and header row, and
                    // hides the no-data text. One of the three cases below then changes this.
                    adapter.notifyDataSetChanged();
                    layoutListItem.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    // mPMPortfolio is null while dataValid is still true when a request is pending
                    // (setSTKItem sets both), so the empty list stays on screen with zero rows.
                    if (mPMPortfolio == null && dataValid) {
                        // data has not arrived yet
                    } else if (mPMPortfolio == null || mPMPortfolio.items == null) {
                        listView.setVisibility(View.GONE);
                        layoutYear.setVisibility(View.GONE);
                        layoutMonth.setVisibility(View.GONE);
                        layoutListItem.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        if (upTabIndex) {
                            noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
                            noDataText.setText(Html.fromHtml("<big>" + "本商品當月並未申報" + "</big> <br/><br/>" + " 註：自2013.01.01起，本項改為自願申報(非必要項目)"));
                        } else {
                            noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
                            noDataText.setText(Html.fromHtml("<big>" + "本商品不支援此服務" + "</big>"));
                        }
                    } else {
                        // Month tab: the header shows mPMPortfolio.date with no arrow and no click
                        // action. The month chart gets the data and is visible only when
                        // isShowChart is set, and the year chart stays hidden.
                        if (upTabIndex) {
                            textMonthYear.setCompoundDrawables(null, null, null, null);
                            textMonthYear.setText(mPMPortfolio.date);
                            textMonthYear.setOnClickListener(null);

                            mMonthDraw.setdata(mPMPortfolio);
                            mMonthDraw.invalidate();
                            layoutYear.setVisibility(View.GONE);
                            if (isShowChart) {
                                layoutMonth.setVisibility(View.VISIBLE);
                            } else {
                                layoutMonth.setVisibility(View.GONE);
                            }

                            String[] tmp_month = new String[mPMPortfolio.items.size()];
                            String dateItems = mPMPortfolio.date.replace("年", "").replace("月", "");
                        } else {
                            // Year tab: the bar chart gets the data, and the picker labels are
                            // rebuilt from this reply so they match its items. The arrow and click
                            // handler come back because the month tab removes them.
                            mYearDraw.setData(mPMPortfolio);
                            mYearDraw.invalidate();
                            layoutMonth.setVisibility(View.GONE);
                            if (isShowChart) {
                                layoutYear.setVisibility(View.VISIBLE);
                            } else {
                                layoutYear.setVisibility(View.GONE);
                            }
                            // In the year tab the list stays visible whether or not the chart is
                            // shown.
                            listView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                            if (mPMPortfolio != null && mPMPortfolio.items != null) {
                                String dateItems = mPMPortfolio.items.get(indexSelectMonth).list.get(0).date;
                                String tmp = dateItems.substring(0, 4) + "年" + dateItems.substring(4) + "月";
                                textMonthYear.setText(tmp);
                            } else {
                                textMonthYear.setText("--");
                            }

                            tmp_month = new String[1];
                            tmp_month[0] = "--";
                            if (mPMPortfolio != null && mPMPortfolio.items != null) {
                                tmp_month = new String[mPMPortfolio.items.size()];
                                for (int i = 0; i < tmp_month.length; i++) {
                                    String dateItems = mPMPortfolio.items.get(i).list.get(0).date;
                                    String tmp = dateItems.substring(0, 4) + "年" + dateItems.substring(4) + "月";
                                    tmp_month[i] = tmp;
                                }
                                mlistpopupwindow.setAdapter(new popupAdapter(tmp_month));
                            } else {
                                mlistpopupwindow.setAdapter(new popupAdapter(tmp_month));
                            }

                            textMonthYear.setCompoundDrawables(null, null, down, null);
                            textMonthYear.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                            textMonthYear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    textMonthYear.setTextColor(0xff0c8bce);
                                    mlistpopupwindow.show();
                                    textMonthYear.setCompoundDrawables(null, null, up, null);
                                }
                            });
                        }
                    }
                    // Returning true marks the update message as handled. Any other what value
                    // falls through and returns false.
                    return true;
                default:
                    break;
            }


            return false;
        }
    });


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping queued messages stops a late redraw from touching the views of a destroyed
        // layout. The popup is closed because its anchor view is going away.
        handler.removeCallbacksAndMessages(null);
        if (mlistpopupwindow != null) {
            mlistpopupwindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "stkID" key that onCreate reads back when the bundle is not null.
        outState.putString("stkID", idCode);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (CommonInfo.isRDX()) {
            sendRDXTel();
        } else {
            sendTel();
        }
        if (upTabIndex) {
            textLeftButton.performClick();
        } else {
            textRightButton.performClick();
        }
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        String idc = item.code;
        if (idc != null)
            idCode = idc.toString();
        else
            idCode = "";
        dataValid = true;
        mPMPortfolio = null;
        indexSelectMonth = 0;
    }
}
