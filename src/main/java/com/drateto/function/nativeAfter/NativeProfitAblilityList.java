/*
 * A fragment that shows profitability data for one stock id as a chart plus a table. The left and
 * right buttons switch between a trend chart and a return chart. A function popup chooses between
 * per-quarter and total series, and a season popup sets the season index. Data comes from
 * sendRDXTel with RDXCallback, or from sendTel with queryTW. Each callback parses the reply,
 * caches it in mNativeProfitLossAbs or mNativeProfitLossPercent, and posts HANDLER_UPDATE_LAYOUT
 * to handler, which rebuilds the views. The user's choices are saved to preferences in the click
 * handlers and read back in onCreate.
 */
package com.drateto.function.nativeAfter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.nativeAfter.adapter.FourSeasonAdapter;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.nativeafter.NativeAfterProfitAbilityChartView;

import java.util.ArrayList;

/**
 * activity, progressHelper, messageProperties, configProperties, noDataText and the preference
 * helpers are not declared in this class, so they are inherited from NativeAfterBaseFragment.
 */
public class NativeProfitAblilityList extends NativeAfterBaseFragment {
    /**
     * Package-private so that NativeProfitAblilityList$1 builds the same preference keys (TAG +
     * "item1Index" and so on) as checkIndex and onCreate.
     */
    static String TAG = NativeProfitAblilityList.class.getSimpleName();

    private static boolean DEBUG = false;
    private  LinearLayout contentLayout;

    private TextView mFunctionItemSpinner;
    private Drawable itemDrawDown;
    private Drawable itemDrawUP;
    private ListPopupWindow mfunctionlistpopupwindow;
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    private final int ITEM_TAB_COLOR=0xff182125;
    private final int ITEM_COLOR = 0xff777e81;
    private PopupWindow pop;

    /**
     * Selects the active cache: 0 means mNativeProfitLossAbs and 1 means mNativeProfitLossPercent.
     * It is package-private because the picker callback reads it, and onCreate reads it back with
     * changeSubjectPercentLimit as the limit.
     */
    int changeSubjectPercent;
    private DratetoButton LeftTableText;
    private DratetoButton RightTableText;
    private ListView listView;
    private String idCode;
    /**
     * A null value means no data is held for that subject. setSTKItem clears both caches, queryTW
     * clears the active one on a failed reply, and the tab clicks send a request whenever the
     * active one is null.
     */
    NativeProfitLoss mNativeProfitLossAbs;
    NativeProfitLoss mNativeProfitLossPercent;

    private String idName;
    private String itemCode;
    private String itemName;
    private FourSeasonAdapter fourSeasonAdapter;
    private ImageView icon;
    private LinearLayout mProfitLayout;
    private LinearLayout mTrendLayout;
    private ListPopupWindow fourSeasonTimePopupwindow;
    private View forSeasonTimeArrowIcon;
    private RelativeLayout fourSeasonTimeLayout;
    /**
     * These three fields pick which entries of the chosen series fill table columns q1, q2 and q3
     * in Adapter.getView. They default to 0, 1 and 2 and are saved under TAG-prefixed keys.
     */
    int item1Index = 0;
    int item2Index = 1;
    int item3Index = 2;
    /**
     * Passed to fourSeasonAdapter and compared against each row of the season popup. Its
     * preference key "commonFourSeasonTimeIndex" has no TAG prefix, unlike the other keys in this
     * class.
     */
    protected int seasonIndex = 0;

    private NativeAfterProfitAbilityChartView profitChartView, returnChartView;
    private String[] functionItem;
    private LinearLayout mQuarterItem;
    private Adapter adapter;
    private String[] subjectItem;
    private String[] seasonTime;
    private String[] subjectList;
    /**
     * Row colors for the trend tab; entries 0 to 4 match the colors given to fourSeasonTitle1 to
     * fourSeasonTitle5. Adapter.getView indexes this array by row position, so trend-tab rows must
     * not exceed its five entries.
     */
    private int[] itemColor = new int[]{0xffffaf00, 0xffa9c413, 0xffe64d3e,0xff7a50a4,0xff0c8bcf};

    /**
     * Row colors for the return tab, matching fourSeasonTitle6 and fourSeasonTitle7. getView
     * indexes it by row position, so only two return-tab rows have a color.
     */
    private int[] itemProfitColor = new int[]{0xffffaf00, 0xff0c8bcf};
    private LinearLayout fourSeasonTitleFullLayout;
    private LinearLayout fourSeasonContentTitleLayout;
    private TextView fourSeasonTitle1;
    private TextView fourSeasonTitle2;
    private TextView fourSeasonTitle3;
    private TextView fourSeasonTitle4;
    private TextView fourSeasonTitle5;
    private TextView fourSeasonTitle6;
    private TextView fourSeasonTitle7;
    private TextView fourSeasonTimeTitle;
    private RelativeLayout layoutClosePictureIcon;
    /**
     * The three message codes used by handler. The picker callback posts the literal 0, which
     * equals HANDLER_UPDATE_LAYOUT.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_UPDATE_YEAR = 1;
    private final int HANDLER_REFRESH_LISTVIEW = 2;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * fragment. Callbacks post here instead of touching views directly, and every data-driven view
     * change for this screen goes through this switch.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the freshly parsed or cached result; a null obj (error, timeout)
                // shows the content area again with the previous charts, or the no-data text when
                // neither subject has loaded.
                case HANDLER_UPDATE_LAYOUT: {
                    // result is used only for the per-quarter trend series and both return series.
                    // The table always reads from mNativeProfitLossAbs through getContent.
                    NativeProfitLoss result = null;
                    if (msg.obj != null) {
                        result = (NativeProfitLoss) msg.obj;


                        // A non-null obj with both caches null still shows the no-data text and
                        // skips every chart and table update below.
                        if(mNativeProfitLossAbs==null&&mNativeProfitLossPercent==null){
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            // Restores the spinner label, which the function popup may have
                            // changed, before the charts are redrawn.
                            mFunctionItemSpinner.setText(functionItem[selectFunctionItemIndex]);

                            // The trend tab shows the five title columns and the return tab shows
                            // the two others. This matches the five colors in itemColor and the
                            // two in itemProfitColor passed to the charts below.
                            if (upTabIndex) {
                                fourSeasonTitle1.setVisibility(View.VISIBLE);
                                fourSeasonTitle2.setVisibility(View.VISIBLE);
                                fourSeasonTitle3.setVisibility(View.VISIBLE);
                                fourSeasonTitle4.setVisibility(View.VISIBLE);
                                fourSeasonTitle5.setVisibility(View.VISIBLE);
                                fourSeasonTitle6.setVisibility(View.GONE);
                                fourSeasonTitle7.setVisibility(View.GONE);
                            } else {
                                fourSeasonTitle1.setVisibility(View.GONE);
                                fourSeasonTitle2.setVisibility(View.GONE);
                                fourSeasonTitle3.setVisibility(View.GONE);
                                fourSeasonTitle4.setVisibility(View.GONE);
                                fourSeasonTitle5.setVisibility(View.GONE);
                                fourSeasonTitle6.setVisibility(View.VISIBLE);
                                fourSeasonTitle7.setVisibility(View.VISIBLE);
                            }
                            if (upTabIndex) {
                                mTrendLayout.setVisibility(View.VISIBLE);
                                mProfitLayout.setVisibility(View.GONE);
                                // Function item 0 draws the per-quarter series and any other index
                                // draws the total series. The total series here is read from
                                // mNativeProfitLossAbs, and the final argument is 0 for the trend
                                // chart and 1 for the return chart.
                                if (selectFunctionItemIndex == 0) {
                                    profitChartView
                                            .setData(
                                                    result.pic_unit_q,
                                                    itemColor, 0);
                                    profitChartView.postInvalidate();
                                } else {
                                    profitChartView
                                            .setData(
                                                    mNativeProfitLossAbs.pic_total,
                                                    itemColor, 0);
                                    profitChartView.postInvalidate();
                                }
                                // Carries the current row selection (-1 for none) over to the
                                // redrawn trend chart. Tab, function and season changes reset it
                                // to -1 before posting.
                                profitChartView
                                        .setSelectLineIndex(indexSelectLine);
                            } else {

                                mTrendLayout.setVisibility(View.GONE);
                                mProfitLayout.setVisibility(View.VISIBLE);

                                if (selectFunctionItemIndex == 0) {
                                    returnChartView
                                            .setData(
                                                    result.list_unit_q,
                                                    itemProfitColor, 1);
                                    returnChartView.postInvalidate();
                                } else {
                                    returnChartView
                                            .setData(
                                                    result.list_total,
                                                    itemProfitColor, 1);
                                    returnChartView.postInvalidate();
                                }
                            }

                            // This replaces the Adapter that onCreateView attached, so after the
                            // first successful update the list is driven by fourSeasonAdapter.
                            listView.setAdapter(fourSeasonAdapter);

                            // getContent picks the series by tab and function item and returns a
                            // shallow ArrayList clone. The adapter therefore gets its own list,
                            // but the item objects are shared with the cache.
                            if(mNativeProfitLossAbs!=null) {
                                ArrayList<NativeProfitLossItem> ma = getContent(mNativeProfitLossAbs);
                                fourSeasonAdapter.setAutoContent(ma);

                            }
                            // The season index is pushed on every update because the season popup
                            // only re-posts the cached result and does not talk to the adapter
                            // directly.
                            fourSeasonAdapter.setSeasonIndex(seasonIndex);
                            fourSeasonAdapter.notifyDataSetChanged();
                            fourSeasonAdapter.notifyDataSetInvalidated();

                            // In chart-hidden mode the chart made visible above is hidden again.
                            if (isShowChart) {
                                mTrendLayout.setVisibility(View.GONE);
                                mProfitLayout.setVisibility(View.GONE);

                            }

                            return true;
                        }
                    }
                    // This is reached when obj is null, from an error or a timeout. For example,
                    // if a timeout arrives while mNativeProfitLossAbs is already loaded, the
                    // content stays visible with the previously drawn charts and table.
                    if (mNativeProfitLossAbs == null && mNativeProfitLossPercent == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    return true;
                }
                // Posted only by the chart toggle. It re-applies chart visibility for the current
                // tab and does not redraw any data.
                case HANDLER_UPDATE_YEAR:
                    if (isShowChart) {
                        mTrendLayout.setVisibility(View.GONE);
                        mProfitLayout.setVisibility(View.GONE);
                    } else {
                        if (upTabIndex) {
                            mTrendLayout.setVisibility(View.VISIBLE);
                        } else {
                            mProfitLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                // Posted by touches on either chart. It copies indexSelectLine into the table
                // highlight and scroll position and into the selected bar of both charts, so all
                // three views show the same entry.
                case HANDLER_REFRESH_LISTVIEW:
                    fourSeasonAdapter.setSelectIndex(indexSelectLine);
                    fourSeasonAdapter.notifyDataSetInvalidated();
                    listView.setSelection(indexSelectLine);

                    profitChartView.setSelectBarItem(indexSelectLine);
                    profitChartView.invalidate();

                    returnChartView.setSelectBarItem(indexSelectLine);
                    returnChartView.invalidate();
                    return true;
            }
            return false;
        }
    });
    /**
     * The root view inflated in onCreateView and returned to the framework.
     */
    private View layout_2;
    private int sel_year_item = 0;
    private int changeSubjectPercentDefault = 0;
    private int changeSubjectPercentLimit = 1;
    private int selectFunctionItemIndexDefault = 0;
    private int selectFunctionItemIndexLimit = 1;
    /**
     * Index into functionItem: 0 is the per-quarter series and 1 is the total series. onCreate
     * reads it back with selectFunctionItemIndexLimit as the limit.
     */
    private int selectFunctionItemIndex;
    private int txtWidth = 0;
    /**
     * When true, both chart layouts are hidden and only the table shows. It is flipped by
     * layoutClosePictureIcon and saved under TAG + "isShowChart".
     */
    private boolean isShowChart = false;
    private boolean isShowChartDefault = false;
    /**
     * true is the left (trend) tab and false is the right (return) tab. Only the two tab click
     * handlers change it, and they save it.
     */
    private boolean upTabIndex = true;
    private boolean upTabIndexDefault = true;
    /**
     * -1 means no row or bar is selected. Any other value is a row position shared by the table,
     * both charts and fourSeasonAdapter.
     */
    private int indexSelectLine = -1;

    private class ViewHolder {
        TextView subjectText;
        TextView q1Text;
        TextView q2Text;
        TextView q3Text;
    }

    /**
     * Returns false for an empty list and changes nothing. Otherwise it clamps each out-of-range
     * index and saves the new value. For example, size 2 with item3Index 2 gives Math.min(2, 1) =
     * 1. Size 1 turns all three into 0, because every Math.min then yields 0.
     */
    private boolean checkIndex(ArrayList<NativeProfitLossItem> data) {
        if (data.size() == 0) {
            return false;
        }
        if (data.size() <= item1Index) {
            item1Index = Math.min(0, data.size()-1);
            putIntPref(TAG + "item1Index", item1Index);
        }
        if (data.size() <= item2Index) {
            item2Index = Math.min(1, data.size()-1);
            putIntPref(TAG + "item2Index", item2Index);
        }
        if (data.size() <= item3Index) {
            item3Index = Math.min(2, data.size()-1);
            putIntPref(TAG + "item3Index", item3Index);
        }
        return true;
    }
    /**
     * Table adapter: one row per subject in subjectList and one column for each of item1Index,
     * item2Index and item3Index. The row count is the length of the data array in the item1Index
     * entry.
     */
    private class Adapter extends BaseAdapter {
        private final int textColor = 0xffe1e1e1;
        private final int BGColor = 0xff111416;
        private final int SelColor = 0xff283337;
        private int text_size;
        private NativeProfitLoss value;
        private ArrayList<NativeProfitLossItem> value_item;
        private int colume_width;

        @Override
        public int getCount() {
            // The empty and null checks give zero rows. get(item1Index) still needs item1Index to
            // be below the list size, and checkIndex is the routine that clamps it.
            if ( value_item == null || value_item.size() == 0 || value_item.get(item1Index)==null ){
                return 0;
            }
            return value_item.get(item1Index).data.length;
        }

        @Override
        public Object getItem(int position) {
            return value_item.get(item1Index).data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled. Its height is fixed from the
            // 32-unit ratio width, and the holder stored as the tag saves repeated findViewById
            // calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.native_profit_ability_item, parent, false);
                holder.subjectText = (TextView) convertView.findViewById(R.id.item_subject);
                holder.q1Text = (TextView) convertView.findViewById(R.id.item_q1);
                holder.q2Text = (TextView) convertView.findViewById(R.id.item_q2);
                holder.q3Text = (TextView) convertView.findViewById(R.id.item_q3);
                int  itemHeight= (int) UICalculator.getRatioWidth(activity, 32);

                convertView.getLayoutParams().height = itemHeight;

                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the selected row gets SelColor; every other row is repainted with BGColor,
            // because recycled views keep their old background.
            if (indexSelectLine != -1 && position == indexSelectLine) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(BGColor);
            }
            // Both tabs show the Circle resource string plus the subject name. Only the color
            // source differs: itemProfitColor for the return tab and itemColor for the trend tab,
            // both indexed by row.
            if (!upTabIndex) {
                holder.subjectText.setText(  activity.getResources().getString(R.string.Circle)+ " "+subjectList[position]);
                holder.subjectText.setTextColor(itemProfitColor[position]);
            } else {
                holder.subjectText.setText(  activity.getResources().getString(R.string.Circle)+ " "+subjectList[position]);
                holder.subjectText.setTextColor(itemColor[position]);

            }
            holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            String unit = "";
            // Rows whose subject equals this literal get no unit; every other row gets "%"
            // appended to its values.
            if ("\u6bcf\u80a1\u7a05\u5f8c\u6de8\u5229"
                    .equals(subjectList[position])) {
                unit = "";
            } else {
                unit = "%";
            }
            // Shows "--" when the list, the chosen item entry or that row's value is null. Each
            // column repeats the same check with its own index.
            if (value_item != null && value_item.get(item1Index)!=null&&value_item.get(item1Index).data[position] != null) {
                holder.q1Text.setText(value_item.get(item1Index).data[position] + unit);
            } else {
                holder.q1Text.setText("--");
            }

            holder.q1Text.setTextColor(textColor);
            holder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            if (value_item != null&& value_item.get(item2Index)!=null&&value_item.get(item2Index).data[position] != null) {
                holder.q2Text.setText(value_item.get(item2Index).data[position] + unit);
            } else {
                holder.q2Text.setText("--");
            }

            holder.q2Text.setTextColor(textColor);
            holder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            if (value_item != null&&value_item.get(item3Index) !=null&&value_item.get(item3Index).data[position] != null) {
                holder.q3Text.setText(value_item.get(item3Index).data[position] + unit);
            } else {
                holder.q3Text.setText("--");
            }

            holder.q3Text.setTextColor(textColor);
            holder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            holder.subjectText.invalidate();
            holder.q1Text.invalidate();
            holder.q2Text.invalidate();
            holder.q3Text.invalidate();

            // A row click selects that row on the chart of the active tab and records it in
            // indexSelectLine. notifyDataSetChanged then re-runs getView, so the previously
            // highlighted row goes back to BGColor.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (upTabIndex) {
                        profitChartView.setSelectLineIndex(position);
                        profitChartView.invalidate();
                        indexSelectLine = position;
                        v.setBackgroundColor(SelColor);
                        adapter.notifyDataSetChanged();
                    } else {
                        returnChartView.setSelectLineIndex(position);
                        returnChartView.invalidate();
                        indexSelectLine = position;
                        v.setBackgroundColor(SelColor);
                        adapter.notifyDataSetChanged();

                    }
                }
            });
            return convertView;
        }
        /**
         * Uses the same four-way series choice as getContent. The text size comes from the 14-unit
         * ratio width and colume_width is a quarter of the screen width. The chosen list is
         * cloned, so later adds or removes on the cached list do not change value_item.
         */
        public void setContent(NativeProfitLoss value) {
            this.value = value;
            text_size = (int) UICalculator
                    .getRatioWidth(activity, 14);
            colume_width = (int) (UICalculator.getWidth(activity) / 4);
            if (upTabIndex && selectFunctionItemIndex == 0) {
                value_item = (ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone();
            } else if (upTabIndex && selectFunctionItemIndex == 1) {
                value_item = (ArrayList<NativeProfitLossItem>) value.pic_total.clone();
            } else if (!upTabIndex && selectFunctionItemIndex == 0) {
                value_item = (ArrayList<NativeProfitLossItem>) value.list_unit_q.clone();
            } else {
                value_item = (ArrayList<NativeProfitLossItem>) value.list_total.clone();
            }
        }
    }


    /**
     * Reply handler for sendRDXTel. It closes the progress dialog first on every path, and on
     * every path it posts HANDLER_UPDATE_LAYOUT. The message carries a parsed result only on
     * success and null otherwise.
     */
    private ICallback RDXCallback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {

            progressHelper.dismissProgressDialog();
            // Success needs gatewayCode 0, peterCode 0 and a result string of "000" parsed from
            // the JSON.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                if ("000".equals(ParserTelegram.parseResult(telegramData.json))) {
                    if (DEBUG) {
                        Log.d(TAG, "telegramData.content=" + telegramData.json);
                    }

                    NativeProfitLoss pic = null;

                    // The posted object pic and the cached copy are separate parse calls. For
                    // subject 1, the cache is parsed from the raw content through readString,
                    // while pic is parsed from json.
                    if (changeSubjectPercent == 0) {
                        pic = ParserTelegram.parserSpNewFinRatio1(telegramData.json);
                        mNativeProfitLossAbs = ParserTelegram.parserSpNewFinRatio1(telegramData.json);
                    } else {
                        pic = ParserTelegram.parserSpNewFinRatio1(telegramData.json);
                        mNativeProfitLossPercent =  ParserTelegram.parserSpNewFinRatio1(STKItemUtility.readString(telegramData.content));
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_LAYOUT;

                    msg.obj = pic;
                    handler.sendMessage(msg);
                } else {
                    // When the result code is not "000", the server message is shown and the
                    // handler gets a null obj, so the current caches decide between the content
                    // area and the no-data text.
                    ToastUtility.showMessage(activity, telegramData.message);

                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                }

            } else {
                // When the gateway or peter code is non-zero, the caches are left as they were and
                // the same null-obj update follows.
                ToastUtility.showMessage(activity, telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // On timeout the caches are not cleared, so previously loaded data stays on screen.
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Backs the function-item popup. selectedIndex is copied from selectFunctionItemIndex once,
     * when the adapter is built in onCreateView, and after that it is updated only by clicks in
     * this popup.
     */
    private class popupAdapter extends BaseAdapter {
        int selectedIndex;
        String[] items;
        String prefix;

        public popupAdapter(String[] itemIDs, boolean adjustText) {
            prefix = "";
            this.items = itemIDs;
            selectedIndex = selectFunctionItemIndex;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            TextView viewItem = (TextView) convertView.findViewById(R.id.textview_item);
            viewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) (UICalculator.getRatioWidth(activity, 12)));
            viewItem.setText(prefix + items[position]);
            // The highlighted row is the one last picked in this popup, which is not always the
            // persisted selectFunctionItemIndex.
            if (position == selectedIndex) {
                viewItem.setBackgroundColor(0xff0c8bce);
            } else {
                viewItem.setBackgroundColor(0xff2d3236);
            }
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking the current item again only closes the popup.
                    if (selectedIndex != position) {

                        selectedIndex = position;
                        // Saves the new function item and re-posts the active subject's cache,
                        // which may be null. No request is sent from here.
                        selectFunctionItemIndex = position;
                        putIntPref(TAG + "selectFunctionItemIndex", selectFunctionItemIndex);


                        Message msg = handler.obtainMessage();
                        if (changeSubjectPercent == 0 ) {
                            msg.obj = mNativeProfitLossAbs;
                        } else  {
                            msg.obj = mNativeProfitLossPercent;
                        }
                        msg.what = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(msg);
                        // sendMessage only queues the message, so the handler, running later on
                        // the same Looper, already sees indexSelectLine as -1. The trend chart is
                        // cleared right away as well.
                        indexSelectLine=-1;
                        profitChartView.setSelectLineIndex(indexSelectLine);
                        mFunctionItemSpinner.setText(functionItem[selectedIndex]);
                    }
                    mfunctionlistpopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Maps tab and function item to a series: trend tab with 0 gives pic_unit_q, trend tab with 1
     * gives pic_total, return tab with 0 gives list_unit_q, and anything else gives list_total.
     * For example, the trend tab with index 2 falls through to list_total. value must not be null,
     * and the returned list is a shallow clone.
     */
    public ArrayList<NativeProfitLossItem> getContent(NativeProfitLoss value) {
        if (upTabIndex && selectFunctionItemIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone();
        } else if (upTabIndex && selectFunctionItemIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) value.pic_total.clone();
        } else if (!upTabIndex && selectFunctionItemIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) value.list_unit_q.clone();
        } else {
            return (ArrayList<NativeProfitLossItem>) value.list_total.clone();
        }
    }


    /**
     * Requests "SpNewFinRatio1" for idCode, with RDXCallback receiving the reply. A negative code
     * means the request was not published; the error text is shown and the progress dialog is
     * closed here, because no callback will close it.
     */
    final void sendRDXTel() {
        String request = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewFinRatio1", idCode);
        int errorCode = PublishTelegram.getInstance().publishD2QTelegram(request, RDXCallback);

        if (errorCode < 0) {
            ToastUtility.showMessage(activity, errorMessage(errorCode));
            progressHelper.dismissProgressDialog();
        }
    }

    /**
     * Sends the same "SpNewFinRatio1" request for idCode on channel "S", with queryTW receiving
     * the reply. A negative code only shows the error text.
     */
    final void sendTel() {
        String request = FunctionTelegram.getInstance().getSpStockAfter("SpNewFinRatio1", idCode);
        int errorCode = PublishTelegram.getInstance().send("S", request, queryTW);

        if (errorCode < 0) {
            ToastUtility.showMessage(activity, errorMessage(errorCode));
        }
    }

/**
 * Reply handler for sendTel. Unlike RDXCallback, it reads the result code from the raw content
 * through readString, and it clears the active cache on failure, so the next tab click sends a new
 * request.
 */
private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            String result = ParserTelegram
                    .parseResult(STKItemUtility
                            .readString(telegramData.content));


            // result is read before the gateway and peter codes are checked, so the parse happens
            // even for failed replies.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && result.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG,
                            "telegramData.content="
                                    + telegramData.json);
                }
                NativeProfitLoss pic = null;

                if (changeSubjectPercent == 0) {
                    pic = ParserTelegram.parserSpNewFinRatio1(STKItemUtility
                            .readString(telegramData.content));
                    mNativeProfitLossAbs = ParserTelegram.parserSpNewFinRatio1(STKItemUtility
                            .readString(telegramData.content));
                } else {
                    pic = ParserTelegram.parserSpNewFinRatio1(STKItemUtility
                            .readString(telegramData.content));
                    mNativeProfitLossPercent = ParserTelegram.parserSpNewFinRatio1(STKItemUtility
                            .readString(telegramData.content));
                }


                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;

                msg.obj = pic;
                handler.sendMessage(msg);


            } else {
                // Only the active subject's cache is cleared. The posted null obj then shows the
                // no-data text only if the other cache is null too.
                if (changeSubjectPercent == 0) {
                    mNativeProfitLossAbs = null;

                } else {
                    mNativeProfitLossPercent = null;
                }
                ToastUtility.showMessage(activity,
                        telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // The timeout leaves both caches untouched and posts a null-obj update, as RDXCallback
            // does.
            ToastUtility
                    .showMessage(
                            activity,
                            messageProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };



    /**
     * Backs the season popup. Its rows come from FOUR_SEASON_TIME_SELECT_CONTENT, and the
     * highlight is compared with seasonIndex each time a row is drawn.
     */
    private class FourSeasonTimePopAdapter extends BaseAdapter {

        private String[] seasonName;

        public FourSeasonTimePopAdapter(String[] seasonName,
                boolean adjustText) {
            this.seasonName = seasonName;
        }

        @Override
        public int getCount() {
            return seasonName.length;
        }

        @Override
        public Object getItem(int position) {
            return seasonName[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.listpopup_item, parent, false);
            TextView viewItem = (TextView) convertView
                    .findViewById(R.id.textview_item);

            viewItem.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (int) UICalculator.getRatioWidth(
                            activity, 12));

            viewItem.setText(seasonName[position]);
            if (position == seasonIndex) {
                viewItem.setBackgroundColor(0xff0c8bce);
            } else {
                viewItem.setBackgroundColor(0xff2d3236);
            }
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new season is saved, the row selection is reset and the active cache is
                    // re-posted. The season is applied only through
                    // fourSeasonAdapter.setSeasonIndex in the handler, and no request is sent.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        putIntPref("commonFourSeasonTimeIndex", seasonIndex);
                        indexSelectLine = -1;

                        Message msg = handler.obtainMessage();
                        if (changeSubjectPercent == 0) {
                           msg.obj = mNativeProfitLossAbs;
                        } else {
                            msg.obj = mNativeProfitLossPercent;
                        }
                        msg.what = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(msg);

                    }
                    fourSeasonTimePopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * On first creation idCode comes from the "stkID" argument, defaulting to an empty string;
     * after recreation it comes from the bundle written in onSaveInstanceState. The saved choices
     * are restored here, before onCreateView uses them.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState == null) {
            idCode = getArguments().getString("stkID", "");
        } else {
            idCode = savedState.getString("stkID");
        }
        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
        upTabIndex = getBooleanPref(
                TAG + "upTabIndex", upTabIndexDefault);
        selectFunctionItemIndex = getIntPrefLimited(
                TAG + "selectFunctionItemIndex",
                selectFunctionItemIndexDefault, selectFunctionItemIndexLimit);
        changeSubjectPercent = getIntPrefLimited(TAG + "changeSubjectPercent",
                changeSubjectPercentDefault, changeSubjectPercentLimit);
        // Read with 0 as the default and 4 as the limit of getIntPrefLimited. The same call is
        // repeated in refreshData.
        seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);

        // These are read with plain getIntPref and no limit, so a saved value can exceed the size
        // of the current series; checkIndex is the clamp.
        item1Index = getIntPref(TAG + "item1Index", 0);
        item2Index = getIntPref(TAG + "item2Index", 1);
        item3Index = getIntPref(TAG + "item3Index", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The properties must be loaded first, because subjectItem, subjectList, functionItem and
        // seasonTime are all split from comma-separated config values below.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        txtWidth = (int) (UICalculator.getWidth(activity) / 5);
        subjectItem = configProperties.getProperty(
                "STOCK_PERCENT_SUBJECT", "").split(",");

        subjectList = configProperties.getProperty(
                "STOCK_PROFIT_ABILITY_PROFIT", "").split(",");
        layout_2 = inflater.inflate(R.layout.native_profit_ablitity_list_layout,
                container, false);
        layout_2.setBackgroundColor(0xff111416);
        // Splits the screen width left after a 30-unit ratio width and 10 pixels into three. For
        // example, with a width of 1080 and a ratio width of 90, (1080 - 90 - 10) / 3 = 326. The
        // two tab buttons and the spinner all use this width.
        int spinnerLayoutWidth =(int)( UICalculator
                .getWidth(activity) - UICalculator.getRatioWidth(
                activity, 30) - (1 * 10f))/3;

        LinearLayout tabItemLayout = (LinearLayout)layout_2
                .findViewById(R.id.tab_layout);

        ViewGroup.LayoutParams tabItemLayoutParams = tabItemLayout
                .getLayoutParams();


        tabItemLayoutParams.height = (int) (UICalculator.getRatioWidth(activity, 30));

        mFunctionItemSpinner = (TextView) layout_2
                .findViewById(R.id.spinner_item_text);
        ViewGroup.LayoutParams functionItemSpinnerParams = mFunctionItemSpinner.getLayoutParams();

         functionItemSpinnerParams.width = spinnerLayoutWidth;

        mFunctionItemSpinner.setBackgroundColor(0xff2c3235);
        mFunctionItemSpinner
                .setTextColor(ITEM_TEXT_SELECT_COLOR);
        mFunctionItemSpinner.setHeight((int) (UICalculator.getRatioWidth(activity, 14) * 4.7));
        mFunctionItemSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 13));

        // Opening the popup swaps the arrow to itemDrawUP and changes the text color; the dismiss
        // listener below restores both.
        mFunctionItemSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfunctionlistpopupwindow.show();
                mFunctionItemSpinner
                        .setCompoundDrawables(null, null, itemDrawUP, null);
                mFunctionItemSpinner
                        .setTextColor(0xff0c8bcf);
            }
        });

        itemDrawDown = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        itemDrawDown.setBounds(0, 0,
                (int) (UICalculator.getRatioWidth(activity, 15)),
                (int) (UICalculator.getRatioWidth(activity, 12)));
        itemDrawUP = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        itemDrawUP.setBounds(0, 0,
                (int) (UICalculator.getRatioWidth(activity, 15)),
                (int) (UICalculator.getRatioWidth(activity, 12)));


        // A modal popup half the screen wide, anchored under the spinner.
        mfunctionlistpopupwindow = new ListPopupWindow(activity);
        mfunctionlistpopupwindow.setWidth(((int) UICalculator
                .getWidth(activity) * 1 / 2));
        mfunctionlistpopupwindow.setModal(true);
        mfunctionlistpopupwindow.setAnchorView(mFunctionItemSpinner);
        mfunctionlistpopupwindow.setHorizontalOffset((int) (UICalculator
                .getRatioWidth(activity, 12)));
        // selectFunctionItemIndex must be below the number of comma-separated entries, or the
        // setText on the next line fails.
        functionItem = (configProperties.getProperty(
                "STOCK_PROFIT_LOSS_ITEM", "")).split(",");
        mFunctionItemSpinner.setText(functionItem[selectFunctionItemIndex]);

        mFunctionItemSpinner
                .setCompoundDrawables(null, null, itemDrawDown, null);
        final popupAdapter fundCaseAdapter = new popupAdapter(functionItem, true);
        mfunctionlistpopupwindow.setAdapter(fundCaseAdapter);
        mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mFunctionItemSpinner.setCompoundDrawables(null, null,
                        itemDrawDown, null);
                mFunctionItemSpinner
                        .setTextColor(ITEM_TEXT_SELECT_COLOR);
            }
        });

        mQuarterItem = (LinearLayout) layout_2.findViewById(R.id.quarter_item);
        LeftTableText = (DratetoButton) layout_2.findViewById(R.id.the_income);
        RightTableText = (DratetoButton) layout_2.findViewById(R.id.the_year);

        LeftTableText.setText("\u5229\u6f64\u6bd4\u7387");
        LeftTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 13));
        LeftTableText.getLayoutParams().width = spinnerLayoutWidth;

        LeftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
        LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        // The left tab sets subject 0 and the trend tab, saves both, clears the selection and
        // loads the profit subject list. It then either redraws from the cache or sends a request
        // for the current mode.
        LeftTableText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LeftTableText
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                LeftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                layoutClosePictureIcon.setVisibility(View.VISIBLE);
                changeSubjectPercent = 0;
                putIntPref(TAG + "changeSubjectPercent",
                        changeSubjectPercent);
                upTabIndex = true;
                putBooleanPref(
                        TAG + "upTabIndex",
                        upTabIndex);

                indexSelectLine = -1;
                subjectList = configProperties.getProperty(
                        "STOCK_PROFIT_ABILITY_PROFIT", "").split(",");

                Message msg = handler.obtainMessage();

                // changeSubjectPercent was just set to 0, so from this click either the first
                // branch redraws from mNativeProfitLossAbs, or the else branch requests data.
                if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
                    msg.obj = mNativeProfitLossAbs;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
                    msg.obj = mNativeProfitLossPercent;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else {

                    if (CommonInfo.isRDX()) {
                        sendRDXTel();

                    } else {
                        sendTel();

                    }

                }

            }
        });

        RightTableText.setText("\u5831\u916c\u6bd4\u7387");
        RightTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 13));
        RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        RightTableText.getLayoutParams().width = spinnerLayoutWidth;
        RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // The right tab does the same as the left tab, but with upTabIndex false and the subject
        // list read from STOCK_PROFIT_ABILITY_PAY.
        RightTableText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RightTableText
                        .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                RightTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                LeftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                layoutClosePictureIcon.setVisibility(View.VISIBLE);
                changeSubjectPercent = 0;
                putIntPref(TAG + "changeSubjectPercent",
                        changeSubjectPercent);
                upTabIndex = false;
                putBooleanPref(
                        TAG + "upTabIndex",
                        upTabIndex);

                indexSelectLine = -1;
                subjectList = configProperties.getProperty(
                        "STOCK_PROFIT_ABILITY_PAY", "").split(",");

                Message msg = handler.obtainMessage();
                if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
                    msg.obj = mNativeProfitLossAbs;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else if (changeSubjectPercent == 1 &&  mNativeProfitLossPercent != null) {
                    msg.obj = mNativeProfitLossPercent;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else {

                    if (CommonInfo.isRDX()) {
                        sendRDXTel();

                    } else {
                        sendTel();

                    }

                }
            }
        });

        // Restores the highlight of whichever tab was saved, without clicking it, so no data is
        // loaded here.
        if (upTabIndex) {
            LeftTableText
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            LeftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

        } else {
            RightTableText
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            RightTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            LeftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

        }

        DratetoButton allItem = (DratetoButton) layout_2.findViewById(R.id.the_all);
        allItem.getLayoutParams().width = (int) UICalculator.getRatioWidth(
                activity, 30);
        allItem.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                activity, 30);
        allItem.setText(getMessageProperties(activity).getProperty("BTN_ALL"));
        allItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 13));
        allItem.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        // Opens a stock-info popup for idCode, with "Stockinfo_financial_profitablity" as the
        // second argument; the returned window is stored in pop.
        allItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop = DratetoPopwindow.getStockinfo_popup(activity, idCode,
                        "Stockinfo_financial_profitablity");
            }
        });

        layoutClosePictureIcon = (RelativeLayout) layout_2.findViewById(R.id.icon_background);
        layoutClosePictureIcon.getLayoutParams().width = (int) (UICalculator
                .getRatioWidth(activity, 30));
        layoutClosePictureIcon.getLayoutParams().height = (int) (UICalculator
                .getRatioWidth(activity, 30));

        layoutClosePictureIcon.setBackgroundColor(0xff2c3235);

        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) (UICalculator
                .getRatioWidth(activity, 16));
        icon.getLayoutParams().height = (int) (UICalculator
                .getRatioWidth(activity, 12));
        // The icon shows the mode the toggle will switch to: the list icon while charts are hidden
        // and the chart icon while they are shown.
        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }
        // Flipping isShowChart only changes chart visibility through HANDLER_UPDATE_YEAR; the
        // cached data and the table are not reloaded.
        layoutClosePictureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isShowChart = !isShowChart;

                putBooleanPref(TAG + "isShowChart",
                        isShowChart);

                // The click already runs on the UI thread, so runOnUiThread runs the block at once
                // rather than queueing it.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isShowChart) {
                            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        } else {
                            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        }
                        handler.sendEmptyMessage(HANDLER_UPDATE_YEAR);
                    }
                });

            }
        });

        fourSeasonTitleFullLayout = (LinearLayout) layout_2
                .findViewById(R.id.four_season_title_layout);

        ViewGroup.LayoutParams fourSeasonTitleFullLayoutParams = fourSeasonTitleFullLayout
                .getLayoutParams();

        fourSeasonTitleFullLayoutParams.height = (int) (UICalculator
                .getRatioWidth(activity, 18));

        fourSeasonTimeLayout = (RelativeLayout) layout_2
                .findViewById(R.id.season_title_layout);
        fourSeasonTimeTitle = (TextView) layout_2
                .findViewById(R.id.season_title);

        forSeasonTimeArrowIcon = layout_2
                .findViewById(R.id.four_season_time_arrow_icon);
        forSeasonTimeArrowIcon
                .setBackgroundResource(R.drawable.b_btn_more_small_n);
        forSeasonTimeArrowIcon.getLayoutParams().height = (int) (UICalculator
                .getRatioWidth(activity, 8));
        forSeasonTimeArrowIcon.getLayoutParams().width = (int) (UICalculator
                .getRatioWidth(activity, 8));

        fourSeasonTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fourSeasonTimePopupwindow.show();
                forSeasonTimeArrowIcon
                        .setBackgroundResource(R.drawable.b_btn_more_small_p);
            }
        });
        fourSeasonContentTitleLayout = (LinearLayout) layout_2
                .findViewById(R.id.season_content_title_layout);

        fourSeasonTitle1 = (TextView) layout_2
                .findViewById(R.id.season_content_title1);
        // The five trend titles each get a seventh of the screen width and the two return titles a
        // third. Their colors follow itemColor and itemProfitColor in order, so each title matches
        // its chart line and table row.
        UICalculator.setAutoText(fourSeasonTitle1, "\u6bdb\u5229\u7387",
                (int) UICalculator.getWidth(activity) / 7,
                UICalculator.getRatioWidth(activity, 12), 0xffffaf00);

        fourSeasonTitle2 = (TextView) layout_2
                .findViewById(R.id.season_content_title2);
        UICalculator.setAutoText(fourSeasonTitle2, "\u71df\u76ca\u7387",
                (int) UICalculator.getWidth(activity) / 7,
                UICalculator.getRatioWidth(activity, 12), 0xffa9c413);

        fourSeasonTitle3 = (TextView) layout_2
                .findViewById(R.id.season_content_title3);
        UICalculator.setAutoText(fourSeasonTitle3, "\u7a05\u524d\u6de8\u5229\u7387",
                (int) UICalculator.getWidth(activity) / 7,
                UICalculator.getRatioWidth(activity, 12), 0xffe64d3e);

        fourSeasonTitle4 = (TextView) layout_2
                .findViewById(R.id.season_content_title4);
        UICalculator.setAutoText(fourSeasonTitle4, "\u7a05\u5f8c\u6de8\u5229\u7387",
                (int) UICalculator.getWidth(activity) / 7,
                UICalculator.getRatioWidth(activity, 12), 0xff7a50a4);

        fourSeasonTitle5 = (TextView) layout_2
                .findViewById(R.id.season_content_title5);
        UICalculator.setAutoText(fourSeasonTitle5, "EPS(\u5143)",
                (int) UICalculator.getWidth(activity) / 7,
                UICalculator.getRatioWidth(activity, 12), 0xff0c8bcf);

        fourSeasonTitle6 = (TextView) layout_2
                .findViewById(R.id.season_content_title6);
        UICalculator.setAutoText(fourSeasonTitle6, "\u8cc7\u7522\u5831\u916c\u7387",
                (int) UICalculator.getWidth(activity) / 3,
                UICalculator.getRatioWidth(activity, 12), 0xffffaf00);

        fourSeasonTitle7 = (TextView) layout_2
                .findViewById(R.id.season_content_title7);
        UICalculator.setAutoText(fourSeasonTitle7, "\u80a1\u6771\u6b0a\u76ca\u5831\u916c\u7387",
                (int) UICalculator.getWidth(activity) / 3,
                UICalculator.getRatioWidth(activity, 12), 0xff0c8bcf);

        // Sets the initial title visibility from the saved tab; the layout update in the handler
        // repeats the same choice.
        if (upTabIndex) {
            fourSeasonTitle1.setVisibility(View.VISIBLE);
            fourSeasonTitle2.setVisibility(View.VISIBLE);
            fourSeasonTitle3.setVisibility(View.VISIBLE);
            fourSeasonTitle4.setVisibility(View.VISIBLE);
            fourSeasonTitle5.setVisibility(View.VISIBLE);
            fourSeasonTitle6.setVisibility(View.GONE);
            fourSeasonTitle7.setVisibility(View.GONE);

        } else {
            fourSeasonTitle1.setVisibility(View.GONE);
            fourSeasonTitle2.setVisibility(View.GONE);
            fourSeasonTitle3.setVisibility(View.GONE);
            fourSeasonTitle4.setVisibility(View.GONE);
            fourSeasonTitle5.setVisibility(View.GONE);
            fourSeasonTitle6.setVisibility(View.VISIBLE);
            fourSeasonTitle7.setVisibility(View.VISIBLE);
        }

        seasonTime = configProperties.getProperty(
                "FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");

        // A modal popup a quarter of the screen wide, anchored to the season title, whose dismiss
        // listener restores the arrow icon.
        fourSeasonTimePopupwindow = new ListPopupWindow(activity);
        fourSeasonTimePopupwindow.setWidth(((int) UICalculator
                .getWidth(activity) * 1 / 4));
        fourSeasonTimePopupwindow.setModal(true);
        fourSeasonTimePopupwindow.setAnchorView(fourSeasonTimeTitle);
        fourSeasonTimePopupwindow.setHorizontalOffset((int) (UICalculator
                .getRatioWidth(activity, 12)));

        FourSeasonTimePopAdapter fourSeasonTimeAdapter = new FourSeasonTimePopAdapter(
                seasonTime, false);

        fourSeasonTimePopupwindow.setAdapter(fourSeasonTimeAdapter);

        fourSeasonTimePopupwindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                        forSeasonTimeArrowIcon
                                .setBackgroundResource(R.drawable.b_btn_more_small_n);
                    }
                });

        mProfitLayout = (LinearLayout) layout_2
                .findViewById(R.id.profit_rate_layout);
        ViewGroup.LayoutParams profitLayoutParams = mProfitLayout
                .getLayoutParams();
        // Each chart area is a third of the screen height minus two 14-unit ratio widths. For
        // example, a height of 1920 with a ratio width of 42 gives 640 - 84 = 556.
        profitLayoutParams.height = (int) UICalculator.getHeight(activity) * 1
                / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;

        returnChartView = new NativeAfterProfitAbilityChartView(activity);
        // checkSelectBarItem returns -1 when the touch hits no bar. Otherwise the hit index
        // becomes the shared selection and is applied through HANDLER_REFRESH_LISTVIEW. Every
        // event still goes to the chart's own onTouchEvent.
        returnChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG)
                    Log.d(TAG, "layout onTouch");
                int selectBar = returnChartView.checkSelectBarItem(event);
                if (selectBar != -1) {
                    indexSelectLine = selectBar;
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_REFRESH_LISTVIEW;
                    handler.sendMessage(msg);
                }
                return returnChartView.onTouchEvent(event);
            }
        });
        mProfitLayout.addView(returnChartView);

        mTrendLayout = (LinearLayout) layout_2.findViewById(R.id.trend_layout);
        ViewGroup.LayoutParams trendLayoutParams = mTrendLayout
                .getLayoutParams();

        trendLayoutParams.height = (int) UICalculator.getHeight(activity) * 1
                / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;

        profitChartView = new NativeAfterProfitAbilityChartView(activity);
        profitChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG)
                    Log.d(TAG, "layout onTouch");
                int selectBar = profitChartView.checkSelectBarItem(event);
                if (selectBar != -1) {
                    indexSelectLine = selectBar;
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_REFRESH_LISTVIEW;
                    handler.sendMessage(msg);
                }
                return profitChartView.onTouchEvent(event);
            }
        });
        mTrendLayout.addView(profitChartView);

        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        adapter = new Adapter();


        // fourSeasonAdapter is given the trend chart at construction. Its item click listener
        // selects the same bar on both charts and stores the position as the shared selection.
        fourSeasonAdapter=new FourSeasonAdapter(activity, profitChartView);

        fourSeasonAdapter.setmOnItemClickInterface(new FourSeasonAdapter.OnItemClickInterface() {
            @Override
            public void onItemClick(int position) {
                profitChartView.setSelectBarItem(position);
                profitChartView.invalidate();

                returnChartView.setSelectBarItem(position);
                returnChartView.invalidate();
                indexSelectLine = position;
                fourSeasonAdapter.notifyDataSetChanged();

            }
        });
        contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UICalculator.getRatioWidth(activity, 16));
        // Adapter is the initial list adapter; the first successful layout update replaces it with
        // fourSeasonAdapter.
        listView.setAdapter(adapter);

        return layout_2;
    }

    /**
     * The handler is a field and outlives the view. Removing its pending messages stops queued
     * updates from touching views that no longer exist, and the popups are dismissed for the same
     * reason.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (mfunctionlistpopupwindow != null) {
            mfunctionlistpopupwindow.dismiss();
        }
        if (fourSeasonTimePopupwindow != null) {
            fourSeasonTimePopupwindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stock id is stored here so that onCreate can restore it when the fragment is
        // recreated.
        outState.putString("stkID", idCode);
    }

    /**
     * Resets the subject to 0, re-reads the season index and clicks the active tab, which redraws
     * from the cache or sends a request. onCreateView must have run first, because LeftTableText
     * and RightTableText are created there.
     */
    @Override
    public void refreshData() {
        super.refreshData();


        changeSubjectPercent = 0;
        putIntPref(TAG + "changeSubjectPercent",
                changeSubjectPercent);        seasonIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        if (upTabIndex) {
            LeftTableText.performClick();
        } else {
            RightTableText.performClick();
        }
    }

    /**
     * A null code becomes an empty id. Both caches are cleared, but nothing is requested here; the
     * next refreshData or tab click loads data for the new id.
     */
    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }

        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
        mNativeProfitLossAbs = null;
        mNativeProfitLossPercent = null;
    }


}
