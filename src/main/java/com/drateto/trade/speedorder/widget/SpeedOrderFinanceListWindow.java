/*
 * Shows a popup listing the first user's online finance-list products for one speed-order market,
 * and lets the user pick one to pass back to the host. The constructor builds the view, adapter,
 * handler and dismiss logic. showAsDropDown opens the popup and sends one quote query. The query
 * callback fills the list and registers push for the returned codes, and pushAlarm updates
 * matching rows in place. Network threads hand UI work to the handler built in initial(). The
 * isExist flag stops late responses after dismissal, when push is deregistered and the observer
 * removed.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper.FinanceListItem;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.widget.ScreenUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class SpeedOrderFinanceListWindow implements IObserver, ICallback, OnItemSelectedListener, OnItemClickListener {
    /**
     * Message "what" codes handled by the handler: UPDATE refreshes the list, TOAST shows msg.obj
     * as text, PUSH registers push for the codes in msg.obj.
     */
    private final int UPDATE = 1;
    private final int TOAST = 2;
    private final int PUSH = 3;
    Context context;

    SpeedOrderMarket speedOrderMarket;
    List<FinanceListItem> financeListItems;

    ListView listView;

    PopupWindow popupWindow;
    private OnPopupWindowsListener listener;

    private Handler handler;
    /**
     * True from dismissal until the next showAsDropDown; the handler, callback and pushAlarm all
     * return early while it is set, so responses arriving after the popup closes are dropped.
     */
    private boolean isExist;

    /**
     * Set only when a row without an error text is forwarded to the listener; reported through
     * onDismiss so the host can tell a pick from a plain close.
     */
    private boolean hasSelectedItem;

    /**
     * Codes from the last registerPush call, reused by deRegisterPush so the same set is released.
     */
    private String registerCode;

    /**
     * Host callbacks: onShow after the popup opens, onItemSelected for a valid pick,
     * openFinanceListEdit from the edit link, and onDismiss(hasSelectedItem) whenever the popup
     * closes.
     */
    public interface OnPopupWindowsListener {
        void onItemSelected(STKItem stkItem, FinanceListItem financeListItem);
        void onDismiss(boolean hasSelectedItem);
        void onShow();
        void openFinanceListEdit();
    }

    /**
     * Builds the whole popup immediately but does not show it or touch the network; call
     * showAsDropDown for that.
     */
    public SpeedOrderFinanceListWindow(Context context, SpeedOrderMarket speedOrderMarket, OnPopupWindowsListener listener) {
        this.context = context;
        this.speedOrderMarket = speedOrderMarket;
        this.listener = listener;
        initial();
    }

    /**
     * The overseas-futures market uses a different push topic from every other market;
     * registerPush must use the same choice.
     */
    private void deRegisterPush() {
        if (speedOrderMarket == SpeedOrderMarket.OVERSEAS_FUTURES) {
            PublishTelegram.getInstance()
                    .deregister(
                            "e",
                            registerCode);
        } else {
            PublishTelegram.getInstance()
                    .deregister(
                            "P",
                            registerCode);
        }
    }

    /**
     * Server name for the quote query, chosen by the same overseas-futures test as the push
     * topics.
     */
    private String getServerName() {
        return speedOrderMarket == SpeedOrderMarket.OVERSEAS_FUTURES ? "E" : "S";
    }

    private void initial() {
        View child = LayoutInflater.from(context).inflate(R.layout.speedorder_finance_list_popup_window, null);
        listView = (ListView) child.findViewById(R.id.listview01);

        View textEmpty = child.findViewById(R.id.text01);
        View textSelect = child.findViewById(R.id.text02);
        // Opening the edit screen always closes this popup, which runs the dismiss listener and
        // its cleanup.
        textSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openFinanceListEdit();
                }
                popupWindow.dismiss();
            }
        });

        financeListItems = loadFinanceListItem();
        // An empty list swaps the ListView for the empty-state text; the adapter is still
        // installed below so later code can cast it.
        if (financeListItems.isEmpty()) {
            listView.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
        }

        List<STKItem> items = new ArrayList<>();
        for (FinanceListItem financeListItem : financeListItems) {
            STKItem stkItem = new STKItem();
            // Full-trade products get a "*" prefix, e.g. code "ABC" becomes "*ABC", matching the
            // codes queryStocks sends.
            stkItem.code = financeListItem.isFullTradeProduct ? "*" + financeListItem.code : financeListItem.code;
            stkItem.name = financeListItem.name;
            items.add(stkItem);
        }

        // Created on the constructing thread, so its messages run there, normally the UI thread,
        // even when posted from network callbacks.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isExist) return;
                switch (msg.what) {
                    case UPDATE:
                        List<STKItem> stkItems = (List<STKItem>) msg.obj;
                        // UPDATE from the query carries a new list that replaces the adapter's
                        // rows; UPDATE from pushAlarm has no object because rows were already
                        // changed in place, so only the refresh runs.
                        if (stkItems != null) {
                            FinanceListItemAdapter adapter =
                                    (FinanceListItemAdapter) listView.getAdapter();
                            adapter.update(stkItems);
                        }
                        ((FinanceListItemAdapter) listView.getAdapter()).notifyDataSetChanged();
                        break;
                    case TOAST:
                        String str = (String) msg.obj;
                        if (!TextUtils.isEmpty(str)) {
                            ToastUtility.showNormalToast(context, str).show();
                        }
                        break;
                    case PUSH:
                        String code = (String) msg.obj;
                        registerPush(code);
                        break;
                    default:
                        break;
                }
            }
        };

        FinanceListItemAdapter adapter = new FinanceListItemAdapter(context, items, financeListItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Popup is 60% of screen width, e.g. 648 px on a 1080 px wide display.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.6);

        popupWindow =
                new PopupWindow(child, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Cleanup order: set isExist first so in-flight responses are ignored, then stop push and
        // observing, then tell the host.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                isExist = true;
                deRegisterPush();
                if (NetworkManager.getInstance().hasObserver(SpeedOrderFinanceListWindow.this)) {
                    NetworkManager.getInstance().removeObserver(SpeedOrderFinanceListWindow.this);
                }
                if (listener != null) {
                    listener.onDismiss(hasSelectedItem);
                }
            }
        });


        // Deferred so the rows are measured after the list has been laid out, since the measuring
        // uses listView.getWidth().
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListViewHeightBasedOnChildren(listView);
            }
        },50);
    }


    private List<FinanceListItem> loadFinanceListItem() {
        // Always reads the first user in UserGroup and keeps only that user's online item list for
        // this market.
        String userId = UserGroup.getInstance().getUser(0).getID();
        return FinanceListHelper.loadFinanceListItem(context, userId, speedOrderMarket).onlineItemList;

    }

    private void queryStocks(List<FinanceListItem> financeListItems) {
        // Nothing is sent for an empty or null list, so callback never runs and no push is
        // registered.
        if (financeListItems == null || financeListItems.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (FinanceListItem financeListItem : financeListItems) {
            // Adds "*" for full-trade products unless it is already there; each code is followed
            // by a comma, e.g. ["A", "*B"] gives "A,*B,".
            if (financeListItem.isFullTradeProduct && !financeListItem.code.startsWith("*")) {
                sb.append("*");
                sb.append(financeListItem.code);
                sb.append(",");
            } else {
                sb.append(financeListItem.code);
                sb.append(",");
            }
        }
        String telegram =
                FunctionTelegram.getInstance().getSTK(sb.toString());
        // This object is the ICallback, so the reply arrives in callback or callbackTimeout; a
        // negative id means the send failed at once and no reply will come.
        int id = PublishTelegram.getInstance().send(getServerName(), telegram, this);
        if (id < 0) {
            ToastUtility.showNormalToast(context, "查詢商品報價失敗！").show();
        }
    }

    private void registerPush(String codes) {
        // An empty code string releases the current registration instead of registering nothing.
        if (TextUtils.isEmpty(codes)) {
            deRegisterPush();
            return;
        }
        // Observer is added only once, so repeated registrations do not cause duplicate pushAlarm
        // calls.
        if (!NetworkManager.getInstance().hasObserver(this)) {
            NetworkManager.getInstance().addObserver(this);
        }
        registerCode = codes;
        if (speedOrderMarket == SpeedOrderMarket.OVERSEAS_FUTURES) {
            PublishTelegram.getInstance().register("e", codes);
        } else {
            PublishTelegram.getInstance().register("P", codes);
        }
    }

    /**
     * Sizes the ListView to fit every row: each row is built and measured, then dividers are
     * added, e.g. three 40 px rows with a 2 px divider give 120 + 2 * 2 = 124 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Rows may be as wide as the list but no wider; height is left unconstrained so each row
        // reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.invalidate();
    }

    /**
     * Despite the name, this places the popup at the top center of the window, pushed down by the
     * action bar plus status bar height, with the anchor's measured width as the x offset.
     */
    public void showAsDropDown(View view) {
        int height = ScreenUtility.getActionBarHeight(context) + ScreenUtility.getStatusBarHeight(context);
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                view.getMeasuredWidth(), height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setOverlapAnchor(false);
        }
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        if (listener != null) {
            listener.onShow();
        }
        // Must be cleared before queryStocks, because callback ignores replies while isExist is
        // true; hasSelectedItem is reset so each opening reports its own result.
        isExist = false;
        hasSelectedItem = false;
        queryStocks(financeListItems);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }


    @Override
    public void callback(TelegramData data) {
        if (isExist) return;
        // On success, parsed rows replace the adapter list via the handler and push is registered
        // for exactly the returned codes; on failure the server message is toasted and any push is
        // released.
        if (data.isSuccess()) {
            STKItemArray array =
                    ParserTelegram.parseSTK(
                            ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
            // A reply with no items leaves the list and push registration unchanged.
            if (array.count > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (STKItem item : array.list) {
                    stringBuffer.append(item.code);
                    stringBuffer.append(",");
                }
                handler.sendMessage(handler.obtainMessage(UPDATE, array.list));
                registerPush(stringBuffer.toString());
            }
        } else {
            handler.sendMessage(handler.obtainMessage(TOAST, data.message));
            deRegisterPush();
        }
    }

    @Override
    public void callbackTimeout() {
        // A timeout is handled like a failed reply: toast the message, then release push.
        handler.sendMessage(handler.obtainMessage(TOAST, "查詢商品報價逾時!"));
        deRegisterPush();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            STKItem item = (STKItem) parent.getAdapter().getItem(position);
            FinanceListItem financeListItem = ((FinanceListItemAdapter) parent.getAdapter()).getFinanceListItem(position);
            // A row with an error text shows that text in a dialog and is not forwarded, so
            // hasSelectedItem stays false; the popup closes in every case.
            if (!TextUtils.isEmpty(item.error)) {
                DialogUtility.showSimpleAlertDialog(context, item.error).show();
            } else {
                hasSelectedItem = true;
                listener.onItemSelected(item, financeListItem);
            }
        }
        popupWindow.dismiss();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void pushMessage(String topic, String sourceString) {
    }

    @Override
    public void pushAlarm(String topic, String sourceString, byte[] data) {
        if (isExist) return;
        // Push data is parsed, then each shown row is matched by code against every pushed item.
        Logger.debug("FinanceListWindow.pushAlarm == [" + topic + "] == " + sourceString);

        STKItemArray itemArray =
                ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data));
        List<STKItem> stkItems =
                ((FinanceListItemAdapter) listView.getAdapter()).getSTKItems();
        boolean push = false;
        // Locks the adapter's list while its items are changed in place, so the list contents do
        // not shift during the loops.
        synchronized (stkItems) {
            for (STKItem stkItem1 : stkItems) {
                for (STKItem stkItem2 : itemArray.list) {
                    if (stkItem1.code.equals(stkItem2.code)) {
                        // A row is only rewritten when the deal price changed, and one UPDATE
                        // refreshes the list after the loop however many rows changed.
                        if (!stkItem1.deal.equals(stkItem2.deal)) {
                            STKItemUtility.updateItem(stkItem1, stkItem2);
                            push = true;
                        }
                    }
                }
            }
            if (push) {
                handler.sendEmptyMessage(UPDATE);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click follows the same path as a selection: validate, forward, then dismiss.
        onItemSelected(parent, view, position, id);
    }


    /**
     * Holds two lists matched by position: the quote rows shown and the finance-list entries
     * passed to the host on selection. update replaces only the quote rows.
     */
    public class FinanceListItemAdapter extends BaseAdapter {
        private List<STKItem> items;
        private List<FinanceListItem> financeListItems;
        private Context context;
        public FinanceListItemAdapter(Context context, List<STKItem> items, List<FinanceListItem> financeListItems) {
            this.context = context;
            this.items = items;
            this.financeListItems = financeListItems;
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        public FinanceListItem getFinanceListItem(int position) {
            return financeListItems == null ? null : financeListItems.get(position);
        }

        public List<STKItem> getSTKItems() {
            return items;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder; sizing and text keys are set only when a new row
         * view is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.speedorder_finance_list_item_view, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.seppedorder_finance_list_item_view_stock_name);
                holder.priceView = (DratetoTextView) convertView.findViewById(R.id.speedorder_finance_list_item_view_dealprice);
                holder.rangeView = (DratetoTextView) convertView.findViewById(R.id.speedorder_finance_list_item_view_updnrange);

                holder.priceView.setStkItemKey("SIMPLE_PRICE_TEXT");
                holder.rangeView.setStkItemKey("SIMPLE_PRICE_TEXT");

                float width = UICalculator.getRatioWidth(context, 12);
                float width_name = UICalculator.getRatioWidth(context, 14);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width_name);
                holder.priceView.setTextSize(width);
                holder.rangeView.setTextSize(width);

                // Price and range views are made as tall as the price text size plus 5 dp, e.g. 30
                // px text with 5 dp = 15 px at density 3 gives 45 px.
                int height = (int) (width + UICalculator.convertDpToPixel(5, context));

                LayoutParams layoutParams1 = holder.priceView.getLayoutParams();
                layoutParams1.height = height;

                LayoutParams layoutParams2 = holder.rangeView.getLayoutParams();
                layoutParams2.height = height;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            STKItem item = (STKItem) getItem(position);
            getFinanceListItem(position);

            // Default text color comes from comparing the deal price with yClose; it is used for
            // the range and, when no flag is set, for the price.
            int color = FinanceFormat.getFinanceColor(item.yClose, item.deal);

            holder.priceView.setSTKItem(item);
            holder.rangeView.setSTKItem(item);

            // Items of market type "04" with name2 show two lines, name2[0] followed by "月" and
            // then name2[1]; all others show the plain name.
            if (item.name2 != null && item.marketType.equals("04")) {
                holder.nameView.setText(item.name2[0] + "月\n" + item.name2[1]);
            } else {
                holder.nameView.setText(item.name);
            }

            holder.priceView.setText(FinanceFormat.formatPrice(item.marketType, item.deal));
            // A "*" flag gives white text on the red background, "/" gives white on green; any
            // other or empty flag uses the normal color on a transparent background.
            boolean updnFlag = !TextUtils.isEmpty(item.upDnFlag) && (item.upDnFlag.equals("*") || item.upDnFlag.equals("/"));
            if (updnFlag) {
                holder.priceView.setTextColor(Color.WHITE);
                holder.priceView.setBackgroundColor(item.upDnFlag.equals("*") ? SpeedOrderHelper.colorRed : SpeedOrderHelper.colorGreen);
            } else {
                holder.priceView.setTextColor(color);
                holder.priceView.setBackgroundColor(Color.TRANSPARENT);
            }

            // 漲跌
            String upDnPriceStr = item.upDnPrice;
            // The regex matches all-zero ranges such as "0", "00" or "0.00"; those, or an empty
            // upDnPrice, show "--".
            if (!TextUtils.isEmpty(upDnPriceStr) && !item.range.matches("^[0]+(\\.[0]+)?$")) {
                upDnPriceStr = getUpDnPrice(item);
            } else {
                upDnPriceStr = "--";
            }
            holder.rangeView.setText(upDnPriceStr);
            holder.rangeView.setTextColor(color);
            holder.priceView.invalidate();
            return convertView;
        }

        /**
         * Adds a sign from getUpDnPriceStatus(deal, yClose): 1 gives "+", -1 gives "-", any other
         * status leaves the text as is, e.g. "1.5" with status 1 becomes "+1.5".
         */
        private String getUpDnPrice(STKItem item) {
            String price = item.upDnPrice;
            int upDnType = FinanceFormat.getUpDnPriceStatus(item.deal, item.yClose);
            if (upDnType == 1) {
                price = "+" + price;
            } else if (upDnType == -1) {
                price = "-" + price;
            }
            return price;
        }

        /**
         * Replaces the row list with the given list itself, so pushAlarm later updates and locks
         * that same list.
         */
        public void update(List<STKItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the name, price and range views of one recycled row so getView skips repeated
     * findViewById calls.
     */
    static class ViewHolder {
        TextView nameView;
        DratetoTextView priceView;
        DratetoTextView rangeView;
    }

}
