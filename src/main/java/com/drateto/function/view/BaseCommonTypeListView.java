/*
 * Shows a popup panel of stock lists, one list per horizontally scrolling tab, and opens a stock's
 * detail when a row is tapped. The constructor stores the activity, function, bundle and the
 * parallel tabCodes and tabNames arrays, then onCreate loads message strings and onCreateView
 * builds the tabs and list and sends the first request. requestStockList sends the current tab's
 * query through PublishTelegram, and its callback posts parsed items to the handler. The handler
 * is the single place where the spinner, tab highlight, list contents and scroll position change.
 * Tapping a tab changes currentTab and re-requests, and each reply carries the tab index it was
 * made for, so replies that arrive after a tab switch are dropped.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.object.DratetoPopupwindowInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Nothing on screen comes from this View's own drawing, because it has no drawing code; callers
 * display the inflated rootView returned by getView().
 */
public class BaseCommonTypeListView extends View {
    private final String TAG = BaseCommonTypeListView.class.getSimpleName();

    private final boolean DEBUG = false;

    /**
     * Passed through UICalculator.getRatioWidth for both the width and the height, so the spinner
     * scales with the screen and stays square.
     */
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
    /**
     * Milliseconds before the spinner hides, used only by dismissProgressBar(true); the false
     * variant hides it on the next handled message.
     */
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;
    /**
     * ARGB colour with alpha 0x77 over black, which dims the list behind the spinner without
     * hiding it.
     */
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";
    protected View rootView;
    private ListView listview;
    private ItemAdapter adapter;
    private int mPosition = 0;
    private DratetoButton actionbar_back;
    private TextView actionbar_title;
    private FrameLayout progressBar;

    protected Bundle bundle;
    protected Activity activity;
    protected IFunction function;
    private LinearLayout scrollview_layout;
    private HorizontalScrollView hScrollview;
    private String[] tabNames;
    private String[] tabCodes;
    /**
     * Index into both tabNames and tabCodes. Tab click listeners write it, and the network
     * callbacks read it to decide whether a reply is still wanted.
     */
    private int currentTab = 0;
    private String[][] contentCodes;
    private String[][] contentNames;
    private String gsn;
    protected Properties messageProperties;
    private LinearLayout content;
    /**
     * Static, so one listener is shared by every instance. When it is null, a row click closes the
     * popup through DratetoPopwindow.dismissPopup() instead.
     */
    private static DratetoPopupwindowInterface mDratetoPopupwindowInterface;

    /**
     * Message codes handled by the handler below: spinner on and off, switch tab and reload, fill
     * the adapter, and scroll the tab strip to the selected tab.
     */
    private final int HANDLER_PROGRESS_ON = 0;
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_SUB_TAB = 3;
    private final int HANDLER_SET_ADAPTER = 4;
    private final int HANDLER_H_SCROLLVIEW_POSITION = 5;

    /**
     * Without an explicit Looper, the Handler binds to the Looper of the thread that constructs
     * this object. Work posted from network callbacks therefore runs there and does not touch
     * views from the callback thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.GONE);
                    return true;
                case HANDLER_SUB_TAB:
                    changeTab();
                    requestStockList();
                    return true;
                case HANDLER_SET_ADAPTER:
                    // arg1 holds the tab that was current when the request was sent. For example,
                    // a tab 1 reply that arrives after the user switched to tab 2 is discarded,
                    // and the spinner stays up for tab 2's own reply.
                    if (msg.arg1 != currentTab) {
                        return true;
                    }
                    // msg.obj is always the ArrayList posted by requestStockList, which is why the
                    // unchecked cast holds.
                    adapter.setStkItemArray((ArrayList<STKItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    dismissProgressBar();
                    return true;
                case HANDLER_H_SCROLLVIEW_POSITION:
                    // Estimates the selected tab's left edge with the same sizes onCreateView
                    // gives each tab: the tab width is the name length times the 14-unit ratio
                    // width, and the left margin is 10 units, written here as 5×2. For example,
                    // with currentTab 2 and earlier names of 2 and 3 characters, x = 5·w14 +
                    // 2·w5·2.
                    int x = 0;

                    for (int i = 0; i < currentTab; i++) {
                        x += tabNames[i].length();
                    }

                    x = (int) (x * UICalculator.getRatioWidth(activity, 14) + currentTab * UICalculator.getRatioWidth(activity, 5) * 2.0f);
                    hScrollview.scrollTo(x, 0);
                    return true;
            }
            // Returning false for unknown codes lets other handling of the message proceed.
            return false;
        }

    });

    /**
     * All tabs are first reset to the unselected colour with a hidden underline, and then only
     * currentTab is highlighted, so exactly one tab looks selected whatever was highlighted
     * before.
     */
    private void changeTab() {
        final int SIZE = tabNames.length;
        for (int i = 0; i < SIZE; i++) {
            // The "tab_i" tags assigned in onCreateView must exist for every index below
            // tabNames.length, because the returned view is used without a null check.
            View view = scrollview_layout.findViewWithTag("tab_" + i);

            TextView text = (TextView) view.findViewById(R.id.text);
            text.setTextColor(SkinUtility.getColor(SkinKey.A04));

            TextView line = (TextView) view.findViewById(R.id.underline);
            line.setVisibility(View.INVISIBLE);
        }

        View view = scrollview_layout.findViewWithTag("tab_" + currentTab);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setTextColor(SkinUtility.getColor(SkinKey.A16));

        TextView line = (TextView) view.findViewById(R.id.underline);
        line.setVisibility(View.VISIBLE);

        // The list is emptied and the spinner shown while the new tab loads, so the previous tab's
        // rows are never shown under the new tab's highlight.
        showProgressBar();
        adapter.setStkItemArray(null);
        adapter.notifyDataSetChanged();
    }

    private void dismissProgressBar() {
        dismissProgressBar(false);
    }

    public BaseCommonTypeListView(Context context) {
        super(context);
    }

    /**
     * messageProperties must be loaded before onCreateView runs, because onCreateView reads the
     * CLOSE text from it.
     */
    private void onCreate() {
        CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
    }

    private void onCreateView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.popupwindow_common_type_list_view, null);

        rootView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar_layout);
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));

        // Both sides use getRatioWidth, which keeps the spinner square on any screen shape.
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);


        // ActionBar
        View actionbar = rootView.findViewById(R.id.actionbar);

        DratetoButton actionbar_icon = (DratetoButton) actionbar.findViewById(R.id.actionbar_icon);
        actionbar_icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 32);
        actionbar_icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
        actionbar_icon.setBackgroundResource(R.drawable.btn_back_2);
        actionbar_icon.setText("返回");
        actionbar_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        actionbar_title = (TextView) actionbar.findViewById(R.id.actionbar_title);
        // The title is set once from the tab selected at construction, fitted into half the screen
        // width at a 16-unit text size.
        UICalculator.setAutoText(actionbar_title, tabNames[currentTab], (int) (UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        actionbar_back = (DratetoButton) actionbar.findViewById(R.id.actionbar_back);
        UICalculator.setAutoText(actionbar_back, messageProperties.getProperty("CLOSE"), (int) (UICalculator.getWidth(activity) / 4.0f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
        actionbar_back.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        content = (LinearLayout) rootView.findViewById(R.id.content);

        hScrollview = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView1);
        scrollview_layout = (LinearLayout) rootView.findViewById(R.id.scrollview_layout);
        scrollview_layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        scrollview_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

        final int size = tabNames.length;
        for (int i = 0; i < size; i++) {
            // The tab width assumes each character takes about 14 ratio units, matching the 14dip
            // text size. For example, a 4-character name gets 4·w14.
            int width = (int) (tabNames[i].length() * UICalculator.getRatioWidth(activity, 14));

            View view = activity.getLayoutInflater().inflate(R.layout.item_common_search_tab, null);
            view.setTag("tab_" + i);

            TextView text = (TextView) view.findViewById(R.id.text);
            text.setGravity(Gravity.CENTER);

            TextView line = (TextView) view.findViewById(R.id.underline);
            line.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 2);
            line.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

            text.setText(tabNames[i]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            if (currentTab == i) {
                text.setTextColor(SkinUtility.getColor(SkinKey.A16));
                line.setVisibility(View.VISIBLE);
            } else {
                text.setTextColor(SkinUtility.getColor(SkinKey.A04));
                line.setVisibility(View.INVISIBLE);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

            // Every tab gets a left margin and only the last also gets a right margin, so the
            // strip has equal padding at both ends.
            params.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
            if (i == size - 1) {
                params.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);
            }
            params.gravity = Gravity.CENTER;
            scrollview_layout.addView(view, params);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The index is parsed back from the tag: "tab_3" splits on "_" into "3",
                    // giving 3. Tapping the tab that is already selected does nothing.
                    if (currentTab != Integer.parseInt(v.getTag().toString().split("_")[1])) {
                        currentTab = Integer.parseInt(v.getTag().toString().split("_")[1]);

                        // The tab switch is posted to the handler rather than run inline, so
                        // changeTab and the new request run as one handled message.
                        handler.sendEmptyMessage(HANDLER_SUB_TAB);
                    }

                }
            });
        }

        TextView divide_under_line = (TextView) rootView.findViewById(R.id.divide_under_line);
        divide_under_line.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 1);
        divide_under_line.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

        listview = (ListView) rootView.findViewById(R.id.listview);
        listview.setCacheColorHint(Color.TRANSPARENT);
        adapter = new ItemAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped stock's code is recorded before navigating away.
                CommonUtility.userRecord(activity, ((STKItem) adapter.getItem(position)).code);

                // Builds the request for the stock detail screen as a one-item ItemSet with
                // ItemPosition 0, so the detail opens on exactly the tapped stock.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();

                ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                itemSet.add((STKItem) adapter.getItem(position));
                config.putParcelableArrayList("ItemSet", itemSet);
                config.putInt("ItemPosition", 0);

                bundle.putBundle("Config", config);

                function.doFunctionEvent(bundle);

                ((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();

                // A registered listener takes over closing the popup; otherwise the shared
                // DratetoPopwindow popup is dismissed directly.
                if (mDratetoPopupwindowInterface != null) {
                    mDratetoPopupwindowInterface.onDismissPopupwindow();
                } else {
                    DratetoPopwindow.dismissPopup();
                }

            }
        });

        // The scroll is posted with a 200 ms delay, so it runs after the tab views just added have
        // had a chance to be laid out; scrollTo on an unmeasured strip would have nothing to
        // scroll.
        handler.sendEmptyMessageDelayed(HANDLER_H_SCROLLVIEW_POSITION, 200);

        // The first load for the initial tab; all later loads come from tab switches.
        requestStockList();
    }

    /**
     * Because the field is static, this also changes the behaviour of instances that are already
     * showing.
     */
    public static void setListener(DratetoPopupwindowInterface listener) {
        mDratetoPopupwindowInterface = listener;
    }

    private void showProgressBar() {
        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
    }

    /**
     * Cached in each row's tag, so recycled rows skip the findViewById lookups.
     */
    private class RecordViewHolder {
        ImageView icon;
        TextView code;
        TextView name;
    }

    public View getView() {
        return rootView;
    }

    private class ItemAdapter extends BaseAdapter {
        private ArrayList<STKItem> stkItemData;
        private int iconWidth;
        private int height;
        private int codeColumnWidth;
        private int nameColumnWidth;

        public ItemAdapter() {
            // Column widths are computed once. listWidth is the screen width minus 6·w5, the code
            // column gets a quarter of it (integer division), the icon gets w30, and the name
            // column takes the rest. For example, with a screen width of 1080 and w5 = 15,
            // listWidth is 990 and the code column is 247.
            final int listWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6.0f);
            height = (int) UICalculator.getRatioWidth(activity, 48);
            codeColumnWidth = listWidth / 4;
            iconWidth = (int) UICalculator.getRatioWidth(activity, 30);
            nameColumnWidth = listWidth - codeColumnWidth - iconWidth;

        }

        @Override
        public int getCount() {
            // A null list means zero rows, which is the empty state changeTab sets while loading.
            return stkItemData == null ? 0 : stkItemData.size();

        }

        @Override
        public Object getItem(int i) {
            // ListView asks only for positions below getCount, so the null list is not reached
            // here when the count is 0.
            return stkItemData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // one row per stock: add button, code and name
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            RecordViewHolder holder = null;

            if (convertView == null) {// if it's not recycled, initialize some attributes
                holder = new RecordViewHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                v = inflater.inflate(R.layout.item_common_search_v2, parent, false);
                v.getLayoutParams().height = height;

                holder.icon = (ImageView) v.findViewById(R.id.add_custom);
                holder.icon.getLayoutParams().width = iconWidth;
                holder.icon.getLayoutParams().height = iconWidth;

                holder.code = (TextView) v.findViewById(R.id.code);
                holder.code.getLayoutParams().width = codeColumnWidth;
                holder.code.getLayoutParams().height = height;
                holder.code.setGravity(Gravity.CENTER_VERTICAL);

                holder.name = (TextView) v.findViewById(R.id.name);
                holder.name.getLayoutParams().width = nameColumnWidth;
                holder.name.getLayoutParams().height = height;
                holder.name.setGravity(Gravity.CENTER_VERTICAL);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (RecordViewHolder) v.getTag();
            }

            // Recycled rows still hold the previous stock's text and icon, so these are cleared
            // before the new values are set.
            holder.icon.setBackgroundResource(0);
            holder.code.setText("");
            holder.name.setText("");

            holder.icon.setBackgroundResource(R.drawable.btn_add);
            // A new listener is attached on every bind so that it captures this call's position; a
            // recycled row therefore acts on the stock it now shows.
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the add-to-custom-list popup for this row's stock.
                    DratetoPopwindow.getCommonAddCustom(activity, function, bundle, (STKItem) getItem(position), false);

                }
            });

            UICalculator.setAutoText(holder.code, ((STKItem) getItem(position)).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(holder.name, ((STKItem) getItem(position)).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            return v;
        }

        public ArrayList<STKItem> getsetStkItemArray() {
            return stkItemData;
        }

        /**
         * The previously held list is emptied in place before being replaced. Callers must not
         * keep using a list they handed in earlier, such as the parser list posted to the handler.
         */
        public void setStkItemArray(ArrayList<STKItem> itemArray) {
            if (stkItemData != null) {
                stkItemData.clear();
            }

            stkItemData = itemArray;

        }
    }

    protected void requestStockList() {
        showProgressBar();

        PublishTelegram pt = PublishTelegram.getInstance();
        // Captured at send time and compared with currentTab in every callback, so the reply is
        // matched to the tab that asked for it.
        final int requestTab = currentTab;
        // Every callback path for the current tab either posts the data or dismisses the progress
        // bar, so the spinner never stays up after a reply or a timeout. Replies for another tab
        // are ignored.
        pt.send(pt.getServerNameFromMarketType(tabCodes[currentTab], true),
                FunctionTelegram.getInstance().getSTKRange(tabCodes[currentTab], 0, 999), new ICallback() {

            @Override
            public void callbackTimeout() {
                if (requestTab != currentTab) {
                    return;
                }
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                dismissProgressBar();
            }

            @Override
            public void callback(TelegramData data) {
                if (requestTab != currentTab) {
                    return;
                }
                if ((data.gatewayCode == 0) && (data.peterCode == 0)) {
                    // The reply content is parsed from a copy made by CommonUtility.copyByteArray.
                    STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                    // An empty result shows the no-data toast and hides the spinner instead of
                    // posting an empty list.
                    if (stkArray.list.size() > 0) {
                        Message msg = Message.obtain();
                        msg.what = HANDLER_SET_ADAPTER;
                        msg.obj = stkArray.list;
                        msg.arg1 = requestTab;
                        handler.sendMessage(msg);

                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
                        dismissProgressBar();
                    }
                } else {
                    // A non-zero gateway or peter code is shown raw in a toast, and nothing is
                    // posted to the list.
                    ToastUtility.showMessage(activity, "peterCode=" + data.peterCode + "\ngatewayCode=" + data.gatewayCode);
                    dismissProgressBar();
                }
            }
        });
    }

    /**
     * With true, the spinner hides after DISMISS_PROGRESS_BAR_DELAY ms; with false, it hides as
     * soon as the handler processes the message. Either way the change goes through the handler.
     */
    private void dismissProgressBar(boolean delayOff) {
        if (delayOff) {
            handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
        } else {
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
        }
    }

    /**
     * The fields must be assigned before onCreate and onCreateView, which read tabNames, tabCodes,
     * currentTab and messageProperties and send the first request. currentTab must be a valid
     * index into both arrays.
     */
    public BaseCommonTypeListView(Activity activity, IFunction function, Bundle bundle, String[] tabCodes, String[] tabNames, int currentTab) {
        super(activity);
        this.activity = activity;
        this.function = function;
        this.bundle = bundle;
        this.tabNames = tabNames;
        this.tabCodes = tabCodes;
        this.currentTab = currentTab;

        onCreate();
        onCreateView();
    }
}
