/*
 * Shows, for one stock, a table of broker rows on two tabs (the buy-over tab and the sell-over
 * tab), with a period picker and a column-set picker. A tab click either replays that tab's cached
 * NativeSpNewDealer through the handler or sends a request: sendRDXTel when CommonInfo.isRDX() is
 * true, sendTel otherwise. The reply callbacks parse the reply into incomeDealer or yearDealer and
 * post HANDLER_UPDATE_LAYOUT. The handler switches between the table and the no-data text, sets
 * the date label and passes the dealer to Adapter.setContent, which picks one period list by
 * select_function_item. Tab, period and column-set choices are stored in preferences keyed by TAG,
 * and forTab sets replyIncome so each reply is tied to the tab that asked for it.
 */
package com.drateto.function.nativeAfter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewDealerItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class NativeBrokerageBuySell extends NativeAfterBaseFragment{
    private static String TAG = NativeProfitLossList.class.getSimpleName();
    private static boolean DEBUG = false;
    private String SendTelContent;
    /**
     * Label colours: the SELECT colour marks the active tab or a closed spinner, the DEFAULT
     * colour marks the inactive tab, and ITEM_COLOR is used for the header cells.
     */
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
    private final int ITEM_COLOR = 0xFF777E81;
    private Drawable item_down,item_up;
    private ListPopupWindow mlistpopupwindow;
    private LinearLayout contentLayout;
    private View viewNotSupport;
    /**
     * item1 to item4 are the header cells that show the titles of the chosen column set. topItem1,
     * topItem3 and topItem4 are hidden in onCreateView, so only incomeYearLabel stays visible in
     * that row.
     */
    private TextView topItem1, item1, item2, item3, item4, topItem3, topItem4, item_subject, function_item_spinner;
    private ListPopupWindow mfunctionlistpopupwindow;
    private Drawable up, down;
    private DratetoButton the_income, the_year;
    /**
     * Persisted choices. change_subject_percent indexes subject_item (the column set) and
     * select_function_item indexes function_item (the period). Each Limit value is passed to
     * getIntPrefLimited when the choice is read back in onCreate.
     */
    private int change_subject_percent = 0, change_subject_percentDefault = 0, change_subject_percentLimit = 1, select_function_item = 0, select_function_itemDefault = 0, select_function_itemLimit = 3;
    private int txtWidth = 0;
    protected ListView dataListView;
    protected Adapter adapter;
    protected String stockId;
    /**
     * Last parsed result for each tab. A null value, either before loading or after setSTKItem or
     * a failed queryTW reply clears it, makes the next click on that tab send a request instead of
     * replaying the cache.
     */
    protected NativeSpNewDealer incomeDealer;
    protected NativeSpNewDealer yearDealer;
    // true: buy-over brokers tab, false: sell-over brokers tab
    protected boolean isIncome = true;
    protected TextView incomeYearLabel;
    private boolean income_or_yearDefault = true;
    private String[] subject_item, function_item;
    private int[] item_color = {0xFF0C8BCF, 0xFFE44736, 0xFFFFAF00};
    private LinearLayout quarter_item;
    protected View rootView;
    /**
     * The what codes handled by the handler below. HANDLER_UPDATE_LAYOUT carries a dealer in obj,
     * or null to show the no-data text.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_UPDATE_YEAR = 1;
    // Tab that sent the request whose reply is being handled
    private boolean replyIncome;

    /**
     * Wraps a reply callback so replyIncome is set to the tab that was current at send time right
     * before the target runs. Both steps run under the fragment's monitor, so two wrapped replies
     * cannot interleave their replyIncome values. Timeouts are passed straight through and do not
     * set replyIncome.
     */
    private ICallback forTab(final ICallback target, final boolean income) {
        return new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                synchronized (NativeBrokerageBuySell.this) {
                    replyIncome = income;
                    target.callback(telegramData);
                }
            }

            @Override
            public void callbackTimeout() {
                target.callbackTimeout();
            }
        };
    }


    /**
     * Adapter for the broker table. items is a copy of one period list from the dealer last passed
     * to setContent, and it is refilled before each notifyDataSetInvalidated in the handler.
     */
    public class Adapter extends BaseAdapter {
        private String percent;
        protected ArrayList<NativeSpNewDealerItem> items;
        private int text_size, colume_width_4, colume_width_5, colume_width_6, colume_width_7, colume_width_8;
        private final int textColor = 0xFFE1E1E1;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;

        /**
         * Returns 0 until setContent has run, so the list stays empty before the first successful
         * reply.
         */
        @Override
        public int getCount() {
            if (items != null && items.size() != 0)
                return items.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup vgroup) {
            ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                v = activity.getLayoutInflater().inflate(R.layout.native_brokerage_buy_sell_item, vgroup, false);
                holder.subjectView = (TextView) v.findViewById(R.id.item_subject);
                holder.buyView = (TextView) v.findViewById(R.id.item_q1);
                holder.buyView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.sellView = (TextView) v.findViewById(R.id.item_q2);
                holder.sellView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.buySellView = (TextView) v.findViewById(R.id.item_q3);
                holder.buySellView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.rateView = (TextView) v.findViewById(R.id.item_q4);
                holder.rateView.setVisibility(View.VISIBLE);
                holder.rateView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                v.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 32);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The broker name is fitted by UICalculator.setAutoText to colume_width_4 and
            // text_size, both computed in setContent. For example, a 1080-pixel-wide screen gives
            // a name column of 1080 / 5 = 216.
            UICalculator.setAutoText(holder.subjectView, items.get(pos).Brokerage, colume_width_4, text_size, textColor);
            // First column set: buy, sell, net and rate, in the same order as the header titles
            // set from subject_item.
            if (change_subject_percent == 0) {
                if (items != null && items.size() != 0 && items.get(pos) != null) {
                    holder.buyView.setText(items.get(pos).buy);
                    holder.sellView.setText(items.get(pos).sell);
                    holder.buySellView.setText(items.get(pos).buysell);
                    holder.buySellView.setVisibility(View.VISIBLE);
                    holder.rateView.setText(items.get(pos).rate);
                } else {
                    holder.buyView.setText("--");
                    holder.sellView.setText("--");
                    holder.buySellView.setText("--");
                    holder.rateView.setText("--");
                }
                holder.buyView.setTextColor(textColor);
                holder.buyView.setTextSize(Typeface.NORMAL, text_size);
                holder.sellView.setTextColor(textColor);
                holder.sellView.setTextSize(Typeface.NORMAL, text_size);
                // The net and rate columns are red on the buy-over tab and green on the sell-over
                // tab. The buy and sell columns keep the plain text colour.
                if (isIncome == true) {
                    holder.buySellView.setTextColor(Color.RED);
                    holder.buySellView.setTextSize(Typeface.NORMAL, text_size);
                    holder.rateView.setTextColor(Color.RED);
                    holder.rateView.setTextSize(Typeface.NORMAL, text_size);
                } else {
                    holder.buySellView.setTextColor(Color.GREEN);
                    holder.buySellView.setTextSize(Typeface.NORMAL, text_size);
                    holder.rateView.setTextColor(Color.GREEN);
                    holder.rateView.setTextSize(Typeface.NORMAL, text_size);
                }
            } else {
                // Second column set: rate moves into the first number cell and buy and sell
                // averages follow. The net column is removed, to match a header whose title set
                // has only three fields, where item3 is hidden.
                if (items != null && items.size() != 0 && items.get(pos) != null) {
                    holder.buyView.setText(items.get(pos).rate);
                    holder.sellView.setText(items.get(pos).buyAvg);
                    holder.buySellView.setVisibility(View.GONE);
                    holder.rateView.setText(items.get(pos).sellAvg);
                } else {
                    holder.buyView.setText("--");
                    holder.sellView.setText("--");
                    holder.buySellView.setVisibility(View.GONE);
                    holder.rateView.setText("--");
                }
                // In this mode only the rate cell takes the tab colour.
                if (isIncome == true) {
                    holder.buyView.setTextColor(Color.RED);
                    holder.buyView.setTextSize(Typeface.NORMAL, text_size);
                } else {
                    holder.buyView.setTextColor(Color.GREEN);
                    holder.buyView.setTextSize(Typeface.NORMAL, text_size);
                }
                holder.sellView.setTextColor(textColor);
                holder.sellView.setTextSize(Typeface.NORMAL, text_size);
                holder.rateView.setTextColor(textColor);
                holder.rateView.setTextSize(Typeface.NORMAL, text_size);
            }
            // Forces a redraw, because a recycled row may keep its old text colour and size until
            // it is invalidated.
            holder.subjectView.invalidate();
            holder.buyView.invalidate();
            holder.sellView.invalidate();
            holder.buySellView.invalidate();
            holder.rateView.invalidate();
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                }
            });
            return v;
        }

        private class ViewHolder {
            TextView subjectView;
            TextView buyView;
            TextView sellView;
            TextView buySellView;
            TextView rateView;
        }

        /**
         * Selects the period list: 0 gives oneDay, 1 gives fiveDays, 2 gives tenDays, and any
         * other value gives oneMonth. ArrayList.clone makes a shallow copy, so the list itself is
         * new but the row objects are shared with the dealer. indus must be non-null; the handler
         * calls this only when message.obj is non-null. The sizes are recomputed on every call
         * from the screen width. For example, at 1080 the width-5 column is 1080 * 7 / 40 = 189.
         */
        public void setContent(NativeSpNewDealer indus) {
            if (select_function_item == 0) {
                items = (ArrayList<NativeSpNewDealerItem>) indus.oneDay.clone();
            } else if (select_function_item == 1) {
                items = (ArrayList<NativeSpNewDealerItem>) indus.fiveDays.clone();
            } else if (select_function_item == 2) {
                items = (ArrayList<NativeSpNewDealerItem>) indus.tenDays.clone();
            } else {
                items = (ArrayList<NativeSpNewDealerItem>) indus.oneMonth.clone();
            }
            text_size = (int) UICalculator.getRatioWidth(context, 14);
            colume_width_4 = (int) (UICalculator.getWidth(context) / 5);
            colume_width_5 = (int) (UICalculator.getWidth(context) * 7 / 40);
            colume_width_6 = (int) (UICalculator.getWidth(context) * 20 / 80);
            colume_width_7 = (int) (UICalculator.getWidth(context) * 7 / 30);
            colume_width_8 = (int) (UICalculator.getWidth(context) * 9 / 30);
        }

    }

    /**
     * Type "1" asks for the buy-over data and "2" for the sell-over data. The callback is wrapped
     * with the tab current at send time, so a reply that arrives after a tab switch is cached
     * under its own tab but not drawn. A negative id from publishD2QTelegram shows the error text
     * and closes the progress dialog here.
     */
    private void sendRDXTel() {
        String type = isIncome ? "1" : "2";
        String RDXWords = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewDealer", stockId, type);
        int errorID = PublishTelegram.getInstance().publishD2QTelegram(RDXWords, forTab(RDXCallback, isIncome));
        if (errorID < 0) {
            ToastUtility.showMessage(context, getErrorMessage(errorID));
            progressDialog.dismissProgressDialog();
        }
    }


    /**
     * Callback for sendRDXTel. It reads the payload from telegramData.json and closes the progress
     * dialog first on every reply path.
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            // 关闭等待视窗
            progressDialog.dismissProgressDialog();
            // Success needs both codes at zero and a result code of "000" parsed from the JSON.
            // The parsed result is stored
            // for the tab that sent the request, and shown only if that tab is still current.
            if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0) && ("000".equals(ParserTelegram.parseResult(telegramData.json)))) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                // The parsed dealer is cached even when it will not be shown, so switching back to
                // that tab in the first column set replays it without a request.
                Message message = handler.obtainMessage();
                if (replyIncome) {
                    incomeDealer = ParserTelegram.parserSpNewDealer(telegramData.json);
                    message.obj = incomeDealer;
                } else {
                    yearDealer = ParserTelegram.parserSpNewDealer(telegramData.json);
                    message.obj = yearDealer;
                }
                message.what = HANDLER_UPDATE_LAYOUT;
                // If the user switched tabs while waiting, the reply is kept but not drawn. This
                // stops sell-over rows from appearing under the buy-over tab, and the reverse.
                if (replyIncome == isIncome)
                    handler.sendMessage(message);
            } else {
                // A failure for the current tab still posts an update, but without obj, so the
                // handler shows the no-data text. Unlike queryTW, this path keeps the cached dealer.
                ToastUtility.showMessage(context, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                if (replyIncome == isIncome)
                    handler.sendMessage(message);
            }
        }

        // A timeout posts an empty update whatever tab is current, so the no-data text replaces
        // the table. Both caches are left unchanged.
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };

    /**
     * Same request as sendRDXTel for the current tab, built with getSpStockAfter and sent on the
     * "S" channel through send. A negative return shows the error text; this path does not use the
     * progress dialog.
     */
    private void sendTel() {
        String type = isIncome ? "1" : "2";
        String SendTelContent = FunctionTelegram.getInstance().getSpStockAfter("SpNewDealer", stockId, type);
        int error = PublishTelegram.getInstance().send("S", SendTelContent, forTab(queryTW, isIncome));
        if (error < 0)
            ToastUtility.showMessage(context, getErrorMessage(error));
    }

    /**
     * Callback for sendTel. Unlike RDXCallback, the payload is in telegramData.content and is
     * turned into a string with STKItemUtility.readString before it is parsed.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(context, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            // As in RDXCallback, a timeout posts an update with no obj, which shows the no-data
            // text.
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }

        @Override
        public void callback(TelegramData telegramData) {
            // The result code is parsed before the gateway and peter codes are checked; success
            // needs all three: both codes 0 and the result "000".
            String paser = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0) && (paser.equals("000"))) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + STKItemUtility.readString(telegramData.content));
                Message message = handler.obtainMessage();
                if (replyIncome) {
                    incomeDealer = ParserTelegram.parserSpNewDealer(STKItemUtility.readString(telegramData.content));
                    message.obj = incomeDealer;
                } else {
                    yearDealer = ParserTelegram.parserSpNewDealer(STKItemUtility.readString(telegramData.content));
                    message.obj = yearDealer;
                }
                message.what = HANDLER_UPDATE_LAYOUT;
                // Only a reply for the tab still shown is drawn; a reply for the other tab is only
                // cached.
                if (replyIncome == isIncome)
                    handler.sendMessage(message);
            } else {
                // On failure the cache for the requesting tab is cleared, so the next tab switch
                // requests the data again instead of reusing stale rows.
                if (replyIncome)
                    incomeDealer = null;
                else
                    yearDealer = null;
                ToastUtility.showMessage(context, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                if (replyIncome == isIncome)
                    handler.sendMessage(message);
            }
        }
    };
    /**
     * Single place where the table is refilled. Messages are handled on the looper of the thread
     * that created the fragment, so the reply callbacks reach the views only through messages sent
     * here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_UPDATE_LAYOUT:
                    // A null obj comes from a failure, a timeout, or a period change on a tab with
                    // no cache, and each of these shows the no-data text.
                    if (message.obj != null) {
                        NativeSpNewDealer indus = (NativeSpNewDealer) message.obj;
                        // A non-null obj can still meet a null cache for the current tab, for
                        // example when setSTKItem cleared both caches after the message was
                        // queued. The no-data text is shown then, although the rows below are
                        // still loaded from obj.
                        if ((isIncome && incomeDealer == null) || (!isIncome && yearDealer == null)) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        // Keeps the spinner label in step with select_function_item, which a
                        // period change may have just updated.
                        function_item_spinner.setText(function_item[select_function_item]);

                        if (indus != null) {
                            setIncomeYear_Text(indus);
                            incomeYearLabel.setTextColor(0xFFFFB600);
                        }
                        if (isIncome == true) {
                            select_function_item = select_function_item;
                        } else {
                            select_function_item = select_function_item;
                            // On the sell-over tab the down arrow of item4 is reset.
                            // setCompoundDrawables needs drawables that already have bounds, which
                            // onCreateView sets.
                            item4.setCompoundDrawables(null, null, down, null);
                            item4.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
                        }
                        // setContent copies the list for the current period.
                        // notifyDataSetInvalidated then makes the ListView rebuild its rows from
                        // the new items.
                        adapter.setContent(indus);
                        adapter.notifyDataSetInvalidated();
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;
                case HANDLER_UPDATE_YEAR:
                    // Redraws the current rows without reloading items.
                    adapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
        isIncome = getBooleanPref(TAG + "income_or_year", income_or_yearDefault);
        select_function_item = getIntPrefLimited(TAG + "select_function_item", select_function_itemDefault, select_function_itemLimit);
        change_subject_percent = getIntPrefLimited(TAG + "change_subject_percent", change_subject_percentDefault, change_subject_percentLimit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);
        txtWidth = (int) UICalculator.getWidth(context) / 5;
        // Column-title sets are split on ';', and each set is later split on ',' into three or
        // four titles. change_subject_percent must be a valid index into this array.
        subject_item = configProperties.getProperty("STOCK_DEALER_INOUT_TITLE", "").split(";");

        rootView = inflater.inflate(R.layout.native_brokerage_buy_sell, container, false);
        rootView.setBackgroundColor(0xFF111416);
        // Width shared by the spinner and both tab buttons: the screen width minus a ratio margin
        // and 10 pixels, split in three. For example, a 1080-pixel width with a 45-pixel margin
        // gives (1080 - 45 - 10) / 3 ≈ 341.
        int spinner_item_width = (int) ((UICalculator.getWidth(context) - UICalculator.getRatioWidth(context, 30) - 10) / 3);
        LinearLayout tab_layout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
        tab_layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 30);

        function_item_spinner = (TextView) rootView.findViewById(R.id.spinner_item_text);
        function_item_spinner.setBackgroundColor(0xFF2C3235);
        function_item_spinner.setTextColor(0xFFE1E1E1);
        function_item_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 13));
        function_item_spinner.getLayoutParams().width = spinner_item_width;
        function_item_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfunctionlistpopupwindow.show();
                function_item_spinner.setCompoundDrawables(null, null, item_up, null);
                function_item_spinner.setTextColor(0xFF0C8BCF);
            }
        });
        // Bounds are set here because setCompoundDrawables draws nothing for a drawable without
        // bounds.
        item_down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        item_down.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 15), (int) UICalculator.getRatioWidth(context, 12));
        item_up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        item_up.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 15), (int) UICalculator.getRatioWidth(context, 12));
        mfunctionlistpopupwindow = new ListPopupWindow(context);
        // The period popup is half the screen wide, anchored to the spinner and shifted by a ratio
        // offset.
        mfunctionlistpopupwindow.setWidth((((int) UICalculator.getWidth(context) * 1) / 2));
        mfunctionlistpopupwindow.setModal(true);
        mfunctionlistpopupwindow.setAnchorView(function_item_spinner);
        mfunctionlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(context, 12));
        // Period names are split on ','. select_function_item, restored in onCreate, indexes this
        // array right away.
        function_item = configProperties.getProperty("STOCK_DEALER_INOUT_DAYS", "").split(",");
        function_item_spinner.setText(function_item[select_function_item]);
        function_item_spinner.setCompoundDrawables(null, null, item_down, null);
        mfunctionlistpopupwindow.setAdapter(new popupAdapter(function_item, true));
        mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                function_item_spinner.setCompoundDrawables(null, null, item_down, null);
                function_item_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
            }
        });

        quarter_item = (LinearLayout) rootView.findViewById(R.id.quarter_item);
        the_income = (DratetoButton) rootView.findViewById(R.id.the_income);
        the_year = (DratetoButton) rootView.findViewById(R.id.the_year);
        the_income.setText("買超券商");
        the_income.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 13));
        the_income.getLayoutParams().width = spinner_item_width;
        the_income.setTextColor(ITEM_TEXT_SELECT_COLOR);
        // Selecting the buy-over tab restyles both buttons and stores the choice. The cached
        // incomeDealer is replayed only in the first column set; in any other column set, or when
        // there is no cache, a new request is sent, through the RDX path or the plain path.
        the_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                the_income.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                the_income.setTextColor(ITEM_TEXT_SELECT_COLOR);
                the_year.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                the_year.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                isIncome = true;
                putBooleanPref(TAG + "income_or_year", isIncome);
                if ((change_subject_percent == 0 && incomeDealer != null)) {
                    Message message = handler.obtainMessage();
                    message.obj = incomeDealer;
                    message.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(message);
                } else {
                    if (CommonInfo.isRDX())
                        sendRDXTel();
                    else
                        sendTel();
                }
            }
        });

        the_year.setText("賣超券商");
        the_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 13));
        the_year.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        the_year.getLayoutParams().width = spinner_item_width;
        // Mirror of the buy-over click for the sell-over tab, using yearDealer as the cache.
        the_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                the_year.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                the_year.setTextColor(ITEM_TEXT_SELECT_COLOR);
                the_income.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                the_income.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                isIncome = false;
                putBooleanPref(TAG + "income_or_year", isIncome);
                if (change_subject_percent == 0 && yearDealer != null) {
                    Message message = handler.obtainMessage();
                    message.obj = yearDealer;
                    message.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(message);
                } else {
                    if (CommonInfo.isRDX())
                        sendRDXTel();
                    else
                        sendTel();
                }
            }
        });
        // Applies the restored tab to the button styles without sending anything; the first load
        // comes from onResume or refreshData.
        if (isIncome) {
            the_income.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            the_income.setTextColor(ITEM_TEXT_SELECT_COLOR);
            the_year.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            the_year.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            the_year.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            the_year.setTextColor(ITEM_TEXT_SELECT_COLOR);
            the_income.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            the_income.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }
        topItem1 = (TextView) rootView.findViewById(R.id.lab_item1);
        topItem1.setVisibility(View.GONE);
        incomeYearLabel = (TextView) rootView.findViewById(R.id.lab_item2);
        incomeYearLabel.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 2.0f);
        incomeYearLabel.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 16);
        incomeYearLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 14));
        incomeYearLabel.setTextColor(0xFFFFB600);
        topItem3 = (TextView) rootView.findViewById(R.id.lab_item3);
        topItem3.setVisibility(View.GONE);
        topItem4 = (TextView) rootView.findViewById(R.id.lab_item4);
        topItem4.setVisibility(View.GONE);
        LinearLayout list_item = (LinearLayout) rootView.findViewById(R.id.list_item);
        list_item.setBackgroundColor(0xFF090A0B);
        item_subject = (TextView) rootView.findViewById(R.id.item_subject);
        item_subject.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        item_subject.setTextColor(ITEM_COLOR);
        item1 = (TextView) rootView.findViewById(R.id.item_q1);
        item1.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        // Header titles come from the chosen set. With four fields, item1 to item4 show them in
        // order. With three fields, item3 is hidden and item4 shows the third title, so "A,B,C"
        // shows A, B and C with the middle slot empty.
        item1.setText(subject_item[change_subject_percent].split(",")[0]);
        item1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
        item1.setTextColor(ITEM_COLOR);
        item1.setBackgroundColor(0xFF182125);
        item1.setGravity(Gravity.RIGHT);

        item2 = (TextView) rootView.findViewById(R.id.item_q2);
        item2.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        item2.setText(subject_item[change_subject_percent].split(",")[1]);
        item2.setTextColor(ITEM_COLOR);
        item2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
        item2.setBackgroundColor(0xFF182125);
        item2.setGravity(Gravity.RIGHT);

        item3 = (TextView) rootView.findViewById(R.id.item_q3);
        item3.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        item3.setText(subject_item[change_subject_percent].split(",")[2]);
        item3.setTextColor(ITEM_COLOR);
        item3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
        item3.setBackgroundColor(0xFF182125);
        item3.setGravity(Gravity.RIGHT);

        item4 = (TextView) rootView.findViewById(R.id.item_q4);
        item4.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 18);
        item4.setGravity(Gravity.RIGHT);
        if (subject_item[change_subject_percent].split(",").length > 3) {
            item3.setVisibility(View.VISIBLE);
            item4.setText(subject_item[change_subject_percent].split(",")[3]);
        } else {
            item3.setVisibility(View.GONE);
            item4.setText(subject_item[change_subject_percent].split(",")[2]);
        }
        item4.setTextColor(ITEM_COLOR);
        item4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
        item4.setBackgroundColor(0xFF182125);
        // Tapping the header area opens the column-set popup and turns the item4 arrow up; the
        // dismiss listener turns it down again.
        quarter_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlistpopupwindow.show();
                item4.setCompoundDrawables(null, null, up, null);
            }
        });
        // Created after the listener above, but before any tap can run that listener, which reads
        // up.
        down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        down.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 15), (int) UICalculator.getRatioWidth(context, 12));
        up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        up.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 15), (int) UICalculator.getRatioWidth(context, 12));
        item_subject.setText("券商");
        item4.setCompoundDrawables(null, null, down, null);
        item4.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
        mlistpopupwindow = new ListPopupWindow(context);
        // The column-set popup is 80% of the screen wide and shifted right by 20% minus 10 pixels.
        // For example, at 1080 the width is 864 and the offset is 206.
        mlistpopupwindow.setWidth((((int) UICalculator.getWidth(context)) * 8) / 10);
        mlistpopupwindow.setModal(true);
        mlistpopupwindow.setAnchorView(item_subject);
        mlistpopupwindow.setHorizontalOffset((((int) UICalculator.getWidth(context) * 2) / 10) - 10);
        mlistpopupwindow.setAdapter(new popupItemAdapter(subject_item, false));
        mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                item4.setCompoundDrawables(null, null, down, null);
            }
        });

        dataListView = (ListView) rootView.findViewById(R.id.basedata_listview);
        adapter = new Adapter();
        dataListView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        // noDataText is declared outside this file and is assigned here, before the handler can
        // toggle it.
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
        // Shown instead of the table when Utility.checkSupport rejects the stock in onResume or
        // refreshData.
        viewNotSupport = rootView.findViewById(R.id.view_not_support);
        viewNotSupport.setBackgroundColor(Color.BLACK);
        ((TextView) viewNotSupport.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
        ((TextView) viewNotSupport.findViewById(R.id.text)).setText(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (mlistpopupwindow != null) {
            mlistpopupwindow.dismiss();
        }
        if (mfunctionlistpopupwindow != null) {
            mfunctionlistpopupwindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (seeMore) {
            if (CommonInfo.isRDX()) {
                if (Utility.checkSupport(context, stockItem, "100054")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    viewNotSupport.setVisibility(View.GONE);
                    sendRDXTel();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    viewNotSupport.setVisibility(View.VISIBLE);
                }
            } else {
                sendTel();
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", stockId);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (Utility.checkSupport(context, stockItem, "100054")) {
            contentLayout.setVisibility(View.VISIBLE);
            viewNotSupport.setVisibility(View.GONE);
            if (isIncome)
                the_income.performClick();
            else
                the_year.performClick();
        } else {
            contentLayout.setVisibility(View.GONE);
            viewNotSupport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The label text ends with the date carried by the dealer being shown.
     */
    public void setIncomeYear_Text(NativeSpNewDealer indus) {
        incomeYearLabel.setText("買賣超15大  " + indus.date);
    }


    @Override
    public void setSTKItem(STKItem stkitem) {
        super.setSTKItem(stkitem);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        String isin = stkitem.code;
        if (isin != null)
            stockId = isin;
        else
            stockId = "";
        incomeDealer = null;
        yearDealer = null;
    }

    /**
     * Adapter for the period popup. selectedPosition starts from select_function_item when the
     * adapter is built and then follows taps on its rows.
     */
    private class popupAdapter extends BaseAdapter {
        String[] items;
        String prefix = "";
        int selectedPosition;

        public popupAdapter(String[] items, boolean showPrefix) {
            this.items = items;
            this.selectedPosition = select_function_item;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.textview_item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
            tv.setText(prefix + items[position]);
            tv.setContentDescription(items[position]);
            // The selected period is highlighted and the others get the plain popup background.
            if (position == selectedPosition) {
                tv.setBackgroundColor(0xFF0C8BCE);
            } else {
                tv.setBackgroundColor(0xFF2D3236);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changing the period sends no request. It stores the choice and reposts the
                    // current tab's cached dealer, and setContent then picks the other period
                    // list. Without a cache, obj is null and the no-data text shows.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        select_function_item = position;
                        putIntPref(TAG + "select_function_item", select_function_item);
                        Message message = handler.obtainMessage();
                        if (isIncome)
                            message.obj = incomeDealer;
                        else
                            message.obj = yearDealer;
                        message.what = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(message);
                        function_item_spinner.setText(function_item[selectedPosition]);
                    }
                    // Any tap closes the popup, including a tap on the period that is already
                    // selected.
                    mfunctionlistpopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Adapter for the column-set popup. Each row previews one title set in up to four cells, and a
     * tap on a different set changes the header and requests fresh data.
     */
    private class popupItemAdapter extends BaseAdapter {
        String[] items;
        String prefix = "";
        int selectedPosition;

        public popupItemAdapter(String[] items, boolean showPrefix) {
            this.items = items;
            this.selectedPosition = change_subject_percent;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_itemtab, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.lab_item1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
            tv.setText(prefix + items[position].split(",")[0]);
            TextView tv2 = (TextView) convertView.findViewById(R.id.lab_item2);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
            tv2.setText(prefix + items[position].split(",")[1]);
            TextView tv3 = (TextView) convertView.findViewById(R.id.lab_item3);
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
            tv3.setText(prefix + items[position].split(",")[2]);
            TextView tv4 = (TextView) convertView.findViewById(R.id.lab_item4);
            tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 12));
            // Four-field sets use widths of 7/45, 7/45, 7/45 and 11/45 of the screen; three-field
            // sets use 7/35, 7/35 and 7/32 with the fourth cell hidden. For example, at 1080 this
            // gives 168, 168, 168 and 264, or 216, 216 and 236.
            if (items[position].split(",").length > 3) {
                tv4.setText(prefix + items[position].split(",")[3]);
                tv.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7 / 45.0f);
                tv2.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7 / 45.0f);
                tv3.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7 / 45.0f);
                tv3.setGravity(Gravity.CENTER);
                tv4.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 11 / 45.0f);
                tv4.setVisibility(View.VISIBLE);
            } else {
                tv.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7 / 35.0f);
                tv2.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7 / 35.0f);
                tv3.getLayoutParams().width = (int) (UICalculator.getWidth(context) * 7 / 32.0f);
                tv3.setGravity(Gravity.RIGHT);
                tv4.setVisibility(View.GONE);
            }
            // Only the first two rows get content descriptions; the others keep what the recycled
            // view already had.
            if (position == 0) {
                convertView.setContentDescription("表格內容item0");
            } else if (position == 1) {
                convertView.setContentDescription("表格內容item1");
            }
            if (position == selectedPosition) {
                convertView.setBackgroundColor(0xFF0C8BCE);
            } else {
                convertView.setBackgroundColor(0xFF2D3236);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new column set updates the header titles, hides item3 for three-field sets
                    // and changes the weight of the header area to 4.2 or 3.2. It always sends a
                    // request rather than replaying the cache.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        String item[] = items[selectedPosition].split(",");
                        change_subject_percent = position;
                        putIntPref(TAG + "change_subject_percent", change_subject_percent);
                        item1.setText(item[0]);
                        item2.setText(item[1]);
                        item3.setText(item[2]);
                        if (item.length > 3) {
                            item4.setText(item[3]);
                            item3.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) quarter_item.getLayoutParams();
                            layoutParams.weight = 4.2f;
                        } else {
                            item3.setVisibility(View.GONE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) quarter_item.getLayoutParams();
                            layoutParams.weight = 3.2f;
                            item4.setText(item[2]);
                        }
                        // The request goes out for whichever tab is current, and the reply is
                        // drawn through the handler as usual.
                        if (CommonInfo.isRDX()) {
                            sendRDXTel();
                        } else {
                            sendTel();
                        }
                    }
                    // Any tap closes the popup, and the dismiss listener resets the item4 arrow.
                    mlistpopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }
}
