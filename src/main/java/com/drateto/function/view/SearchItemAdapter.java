/*
 * Backs a search result list with two data sets, one per tab, and the isLefTab flag picks which
 * one getCount, getItem and getView use. Data arrives through setContentData, setContentItemData
 * or the direct setters, each of which also sets the active tab. Each row shows an add icon, code
 * and name, an optional related-stock button and an arrow. Tapping a row either hands the item
 * once to the static listener or raises a stock-detail event. Tapping the related button sends
 * four queries whose callbacks share the count and flag fields and, through a Handler, open the
 * related-stock popup or report no match.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.Properties;

public class SearchItemAdapter extends BaseAdapter {
    private final boolean DEBUG = false;

    private final String TAG = SearchItemAdapter.class.getSimpleName();

    /**
     * This field is static, so one listener is shared by every instance. A row click uses it once
     * and then clears it, so setListener must be called again before the next pick.
     */
    private static CommonSearchInterface listener;

    private Activity activity;
    private IFunction function;
    private SpPdasn2sid2 searchData;
    private ArrayList<SpPdasn2sid2Detail> leftData;
    private ArrayList<SpPdasn2sid2Detail> rightData;
    private Bundle config;

    /* ProgressBar */
    private FrameLayout progressBar;
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;

    private int height;
    private int codeColumnWidth;
    private int nameColumnWidth;
    private int iconWidth;

    /* 共用搜尋頁，1=左邊tab，2=右邊tab */
    public final int ALL_DATA = 0;
    public final int LEFT_DATA = 1;
    public final int RIGHT_DATA = 2;

    /**
     * Counts the related-stock replies and timeouts received since the related button was last
     * pressed; the value 4 means every query has answered.
     */
    private int count = 0;
    /**
     * havedata is set when the fourth answer itself carries data, or once the popup has been
     * opened; dataFound is set when any answer carried data.
     */
    private boolean havedata = false;
    private boolean dataFound = false;
    /**
     * The Handler is created in a field initializer, so it posts to the looper of the thread that
     * constructs the adapter, and changePopupUI runs on that thread.
     */
    private Handler handle = new Handler();

    /**
     * Selects leftData or rightData for getCount, getItem and getView; the constructor starts on
     * the left tab.
     */
    private boolean isLefTab;
    private Properties messageProperties;

    public SearchItemAdapter(Activity activity, IFunction function,Bundle config){
        this.activity = activity;
        this.function = function;
        this.config = config;

        // Uses the same width split as the record list: code gets a quarter of the width left
        // after six 5-unit paddings, the icon 30 units, and the name the remainder.
        float paddingWidth = UICalculator.getRatioWidth(activity, 5) * 6;
        int totalWidth = (int)(UICalculator.getWidth(activity) - paddingWidth);

        height =(int) UICalculator.getRatioWidth(activity, 48);

        codeColumnWidth = totalWidth / 4;

        iconWidth = (int) UICalculator.getRatioWidth(activity, 30);

        nameColumnWidth = totalWidth - codeColumnWidth - iconWidth;

        isLefTab = true;

        messageProperties = CommonUtility.getMessageProperties(activity);
    }

    @Override
    public int getCount() {
        int size = 0;

        // A missing list for the active tab counts as empty, so no rows show before data arrives.
        if (isLefTab) {
            if (leftData != null) {
                size = leftData.size();
            }

        } else {
            if (rightData != null) {
                size = rightData.size();
            }
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        if (isLefTab) {
            return leftData.get(position);
        } else {
            return rightData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<SpPdasn2sid2Detail> getLeftData() {
        return leftData;
    }

    public ArrayList<SpPdasn2sid2Detail> getRightData() {
        return rightData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;
        View view;

        if (convertView == null) {
            viewHolder = new SearchViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);

            // set height
            view.getLayoutParams().height = height;

            // progressBar is overwritten by each newly inflated row, so the field refers to the
            // overlay of the most recently inflated row.
            progressBar = (FrameLayout)view.findViewById(R.id.progress_bar_layout);
            progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
            progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
            progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

            // 新增自選股icon
            viewHolder.icon = (ImageView)view.findViewById(R.id.add_custom);
            viewHolder.icon.getLayoutParams().width = iconWidth;
            viewHolder.icon.getLayoutParams().height = iconWidth;

            viewHolder.codeText = (TextView)view.findViewById(R.id.code);
            viewHolder.codeText.getLayoutParams().width = codeColumnWidth;
            viewHolder.codeText.getLayoutParams().height = height;
            viewHolder.codeText.setGravity(Gravity.CENTER_VERTICAL);

            viewHolder.nameText = (TextView)view.findViewById(R.id.name);
            viewHolder.nameText.getLayoutParams().width = nameColumnWidth;
            viewHolder.nameText.getLayoutParams().height = height;
            viewHolder.nameText.setGravity(Gravity.CENTER_VERTICAL);

            // 聯想股
            viewHolder.interrelatedButton = (DratetoButton)view.findViewById(R.id.interrelated);
            // The button height is 12 units plus two 10-unit amounts, 32 ratio units in all.
            viewHolder.interrelatedButton.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 12) + (UICalculator.getRatioWidth(activity, 10) * 2));
            viewHolder.interrelatedButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            viewHolder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            viewHolder.interrelatedButton.setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);
            viewHolder.interrelatedButton.setText(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

            viewHolder.arrow = (ImageView)view.findViewById(R.id.arrow);

            view.setTag(viewHolder);
        }else {
            viewHolder = (SearchViewHolder)convertView.getTag();
            view = convertView;
        }

        // Clear the recycled view's content
        viewHolder.icon.setBackgroundResource(0);
        viewHolder.codeText.setText("");
        viewHolder.nameText.setText("");

        // 是否顯示聯想股icon
        viewHolder.interrelatedButton.setVisibility(View.GONE);
        // The button is hidden first because rows are recycled. It shows only when marketType is
        // non-null and equal to one of the three listed values.
        if (((SpPdasn2sid2Detail) getItem(position)).marketType != null &&
            (((SpPdasn2sid2Detail) getItem(position)).marketType.equals("01") || ((SpPdasn2sid2Detail) getItem(position)).marketType.equals("02") || ((SpPdasn2sid2Detail) getItem(position)).marketType.equals("ZZ"))) {
            viewHolder.interrelatedButton.setVisibility(View.VISIBLE);
        }

        // Items of Type "ZZ" show no arrow
        if (config.getBoolean("FromInvestAdd")) {
            // Bundle.getBoolean gives false when the key is absent, so outside this mode the arrow
            // keeps whatever state the layout or an earlier binding left.
            viewHolder.arrow.setVisibility(View.VISIBLE);
            if (((SpPdasn2sid2Detail) getItem(position)).Type != null && ((SpPdasn2sid2Detail) getItem(position)).Type.equals("ZZ")) {
                viewHolder.arrow.setVisibility(View.INVISIBLE);
            }
        }

        // 新增自選股
        viewHolder.icon.setBackgroundResource(R.drawable.btn_add);
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFromSearchView = false;
                // The popup gets a fresh STKItem holding only the code, name and market type
                // copied from the row.
                STKItem item = new STKItem();
                item.code = ((SpPdasn2sid2Detail)getItem(position)).code;
                item.name = ((SpPdasn2sid2Detail)getItem(position)).name;
                item.marketType = ((SpPdasn2sid2Detail)getItem(position)).marketType;
                DratetoPopwindow.getCommonAddCustom(activity, function, config, item, isFromSearchView);
            }
        });

        /* 設定Auto text, code, name及contentDescription */
        UICalculator.setAutoText(viewHolder.codeText, ((SpPdasn2sid2Detail) getItem(position)).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(viewHolder.nameText, ((SpPdasn2sid2Detail) getItem(position)).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
        // The content description uses the row name when present, and otherwise the position,
        // giving for example "Column3".
        if(((SpPdasn2sid2Detail) getItem(position)).name != null){
            view.setContentDescription("Column" + ((SpPdasn2sid2Detail) getItem(position)).name);
        }
        else{
            view.setContentDescription("Column" + position);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Items of Type "ZZ" cannot be picked when adding to an investment
                if (config.getBoolean("FromInvestAdd") && ((SpPdasn2sid2Detail) getItem(position)).Type != null &&
                        ((SpPdasn2sid2Detail) getItem(position)).Type.equals("ZZ")) {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("INVESTADD_NOT_NOT_SUPPORT"));
                    return;
                }

                // 使用者行為紀錄
                CommonUtility.userRecord(activity, ((SpPdasn2sid2Detail) getItem(position)).code);

                // In the listener path, searchData must already be non-null from setContentData,
                // since its marketType is read here. The search-level market type wins when it is
                // non-empty and the app is not in multiple-window mode; otherwise the row's own
                // market type is used.
                if (listener != null) {
                    STKItem item = new STKItem();
                    item.code = ((SpPdasn2sid2Detail) getItem(position)).code;
                    item.name = ((SpPdasn2sid2Detail) getItem(position)).name;

                    /* 將市場別放到STKItem中 */
                    if (!searchData.marketType.equals("") && CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        /* 國內 */
                        item.marketType = searchData.marketType;
                    } else {
                        /* 複委託 */
                        item.marketType = ((SpPdasn2sid2Detail) getItem(position)).marketType;
                    }

                    // Both listener overloads are called for the same pick. The listener is then
                    // cleared, so later clicks fall through to the stock-detail event.
                    listener.onStkItem(item, (SpPdasn2sid2Detail) getItem(position), position);

                    listener.onStkItem(item, 0);

                    listener = null;

                }else {
                    // use functionEvent
                    Bundle StkDetailBundle;

                    // The event bundle wraps a Config bundle with a one-item ItemSet at position 0
                    // and the Back flag, and doFunctionEvent receives it.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    StkDetailBundle = new Bundle();
                    ArrayList<STKItem> stkItemData = new ArrayList<>();
                    STKItem item = new STKItem();
                    item.code = ((SpPdasn2sid2Detail) getItem(position)).code;
                    item.name = ((SpPdasn2sid2Detail) getItem(position)).name;
                    item.marketType = ((SpPdasn2sid2Detail) getItem(position)).marketType;
                    stkItemData.add(item);
                    StkDetailBundle.putParcelableArrayList("ItemSet", stkItemData);
                    StkDetailBundle.putInt("ItemPosition", 0);
                    StkDetailBundle.putBoolean("Back", AppInfo.isBackFromPopupWindow);
                    bundle.putBundle("Config", StkDetailBundle);
                    function.doFunctionEvent(bundle);

                    // After the event, the right drawer is closed and the popup dismissed; the
                    // drawer object is cast to SimpleSideDrawer.
                    SimpleSideDrawer slidingMenu = (SimpleSideDrawer) function.getSimpleSideDrawer();
                    slidingMenu.closeRightSide();
                    DratetoPopwindow.dismissPopup();
                }

            }
        });

        // 聯想股按鈕
        viewHolder.interrelatedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /* 將右邊Title代股票名稱 */
                String stockName = ((SpPdasn2sid2Detail) getItem(position)).name;
                // The title and code go into the shared config bundle, which is later passed to
                // the related-stock popup.
                config.putString("actionbarTitleString", stockName);
                config.putString("itemCode", ((SpPdasn2sid2Detail) getItem(position)).code);

                // Counters are reset before the four queries so that the fourth answer of this
                // round is the one that completes it.
                count = 0;
                havedata = false;
                dataFound = false;
                sendQueryTelegram(((SpPdasn2sid2Detail) getItem(position)).code, ((SpPdasn2sid2Detail) getItem(position)).name, "A");
                sendQueryTelegram(((SpPdasn2sid2Detail) getItem(position)).code, ((SpPdasn2sid2Detail) getItem(position)).name, "B");
                sendQueryTelegram(((SpPdasn2sid2Detail) getItem(position)).code, ((SpPdasn2sid2Detail) getItem(position)).name, "C");
                sendQueryTelegram(((SpPdasn2sid2Detail) getItem(position)).code, ((SpPdasn2sid2Detail) getItem(position)).name, "D");

            }
        });

        return view;
    }

    private class SearchViewHolder {
        ImageView icon;
        TextView codeText;
        TextView nameText;
        DratetoButton interrelatedButton;
        ImageView arrow;
    }

    public SpPdasn2sid2 getContentData(){
        return searchData;
    }

    /**
     * searchData is stored even when null, but the active tab's list is replaced only when
     * dataArray is non-null, so an empty result keeps the previous rows.
     */
    public void setContentData(SpPdasn2sid2 data, boolean isLefTab) {
        searchData = data;
        this.isLefTab = isLefTab;
        if (searchData != null && searchData.dataArray != null) {
            if (isLefTab) {
                leftData = data.dataArray;
            } else {
                rightData = data.dataArray;
            }
        }
    }

    /**
     * The tab flag is set even when false is returned. A null or empty list leaves both lists
     * unchanged; otherwise its items are appended to the active tab's list.
     */
    public boolean setContentItemData(ArrayList<SpPdasn2sid2Detail> data, boolean isLefTab){
        this.isLefTab = isLefTab;
        if (data == null || data.size() == 0) {
            return false;
        }
        else {

            /* 將data放到原本tab的list */
            if(isLefTab){
                leftData = setData(leftData,data);
            }else{
                rightData = setData(rightData,data);
            }

            return true;
        }
    }

    /**
     * Appends the new list to the source list, creating the source when it is null; the caller
     * stores the returned list.
     */
    private ArrayList<SpPdasn2sid2Detail> setData(ArrayList<SpPdasn2sid2Detail> sourceData, ArrayList<SpPdasn2sid2Detail> newData){
        /* 判斷資料來源是否有資料 */
        if(sourceData == null){
            sourceData = new ArrayList<>();
        }

        /* 取得新資料的內容，並將內容加入至來源資料中 */
        int size = newData.size();
        // Items are appended by reference in newData's order, with no duplicate check.
        for(int i = 0; i < size; i++){
            SpPdasn2sid2Detail newDataDetail = newData.get(i);
            sourceData.add(newDataDetail);
        }

        return sourceData;
    }

    private void sendQueryTelegram(String code, final String name, final String type) {

        FunctionTelegram tgft = FunctionTelegram.getInstance();

        // Each query sends the code under one type with the fixed arguments "A", "1" and "100".
        // send returns a negative value when the request could not be sent, and that case is
        // reported by the toast below.
        int size = PublishTelegram.getInstance().send("S", tgft.getSpPdasn2sid2("A", code, type, "1", "100"), new ICallback() {

            @Override
            public void callbackTimeout() {
                // A timeout counts as an answer; if it is the fourth and nothing was found, the
                // no-match path is posted.
                count++;
                if (havedata == false && dataFound == false && count == 4) {
                    handle.post(changePopupUI);
                }

                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }

            @Override
            public void callback(TelegramData data) {
                count++;

                // Only a reply with both result codes zero is parsed. Any other reply shows its
                // message and still counts toward four.
                if(data.gatewayCode == 0 && data.peterCode == 0) { //獲得collect回覆
                    SpPdasn2sid2Interrelated sp = null;

                    try {
                        if (type.equals("B")) { //選擇權需要另外解析
                            sp = ParserTelegram.parseSpPdasn2sid2IterrelatedOption(new String(data.content));
                        } else {
                            sp = ParserTelegram.parseSpPdasn2sid2Iterrelated(new String(data.content), true);
                        }
                    } catch (Exception e) {
                        // A parse failure leaves sp null, so the reply counts as one without data.
                        Log.e(TAG, "parse interrelated reply failed, type " + type, e);
                    }

                    // Trace: if reply A is the first with data, count is 1 and dataFound becomes
                    // true, and the posted run opens the popup at once, sets havedata and resets
                    // count to 0. The remaining three replies then bring count only to 3, so no
                    // second popup opens.
                    if (sp != null && sp.dataArray != null && sp.dataArray.size() > 0) { //有資料就開啟聯想股popup
                        dataFound = true;
                        if (count == 4) {
                            havedata = true;
                        }

                        handle.post(changePopupUI);

                    }

                } else {  //comm 流程發生問題

                    ToastUtility.showMessage(activity, data.message);
                }

                // This check runs for every reply and posts the no-match run only when this is the
                // fourth answer and none carried data.
                if (havedata == false && dataFound == false && count == 4) {
                    handle.post(changePopupUI);
                }
            }

        });

        if (size < 0) {
            ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, size));
        }
    }

    /**
     * There are three outcomes. All four answered with no data gives a no-match toast. havedata
     * with count at 4 opens the popup. Data found before the fourth answer opens the popup and
     * marks havedata. havedata already set with count below 4 does nothing, and each outcome that
     * acts resets count to 0.
     */
    private Runnable changePopupUI = new Runnable() {

        @Override
        public void run() {
            if(count == 4 && havedata == false && dataFound == false){
                count = 0;

                ToastUtility.showMessage(activity, messageProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));

            }else if(havedata == true) {
                if (count == 4 && havedata == true) {
                    DratetoPopwindow.getCommonInterrelated(activity, function, config, listener);
                    havedata = true;
                    count = 0;

                }
            }else{
                DratetoPopwindow.getCommonInterrelated(activity, function, config, listener);

                havedata = true;

                count = 0;

            }
        }

    };

    /**
     * Replaces the listener for all instances; passing null makes row clicks raise the
     * stock-detail event.
     */
    public static void setListener(CommonSearchInterface mainListener) {
        listener = mainListener;
    }

    public void setIsLeftTab(boolean isLeftTab) {
        isLefTab = isLeftTab;
    }

    /**
     * Replaces the list outright, unlike setContentItemData, which appends, and also switches the
     * active tab.
     */
    public void setLeftData(ArrayList<SpPdasn2sid2Detail> data, boolean isLefTab){
        leftData = data;
        this.isLefTab = isLefTab;
    }

    /**
     * Works the same way as setLeftData, but for the right tab's list.
     */
    public void setRightData(ArrayList<SpPdasn2sid2Detail> data, boolean isLefTab){
        rightData = data;
        this.isLefTab = isLefTab;
    }
}
