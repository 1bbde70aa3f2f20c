/*
 * Shows the detail page for one subscription item and lets the user switch per-row reminder flags
 * on and off. onCreate takes the header values from the fragment arguments or the saved state, and
 * onCreateView draws them into the header, status button, pie and calendar. onActivityCreated then
 * queries the row details over the "S" channel. The detail callback queues an update to the UI
 * handler and chains a second query for the alerts already set. The alert callback queues a second
 * update that marks those rows as selected. On back, the current selections are compared with that
 * server snapshot: any difference sends a set-alert request, otherwise the fragment just pops.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SubscriptionPrefectureAlert;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.SubscriptionPrefectureDetail;
import com.drateto.variable.object.trade.ITradeAccount;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;

/**
 * Abstract base; a subclass supplies the action bar views through createContentView, and
 * everything else in the page is built here.
 */
public abstract class BaseSubscriptionPrefectureDetail extends BaseFragment {

    private final String TAG = BaseSubscriptionPrefectureDetail.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Taken from NetworkManager.getInstance() in onCreate; getShowHideAlertIconStatus needs its
     * clock offset.
     */
    private NetworkManager networkManager;
    /**
     * Header strings, read once in onCreate and written back in onSaveInstanceState. Only code
     * reaches the server queries. priceDifference and premium may hold the placeholder "--"
     * instead of a number.
     */
    private String code, name, sellPrice, canBuyCount, priceDifference, deal, totalSellCount, status, date, premium;
    /**
     * Row titles from the SUBSCRIPTION_PREFECTURE_DETAIL_COLUMN property, split on commas and
     * matched to rows by index. There must be at least data.totalColumn of them, or UPDATE_DATA
     * indexes past the end.
     */
    private String[] allTitles;

    // view
    protected View actionBarCustomView, titleView, backButton, contentView, extraView;
    private TextView mStkCode, mStkName, mBuyPrice, mCanBuyCount, mRange, mNowPrice, mSellTotal, mBuy;
    private ImageView mHeadIcon, buy_icon;
    private LinearLayout buy_layout;
    private SubscriptionCalendarView mCalendar;
    private SubscriptionCirclePieView mCirlcePie;
    private ItemAdapter adapter;
    /**
     * Snapshot of the alert flags as the server reported them, keyed by functionId. Back
     * navigation compares data.terms against it to decide whether to send a set-alert request.
     */
    private Bundle originalSelect;

    /**
     * Must assign actionBarCustomView, titleView and backButton, because onCreateView uses all
     * three right after this call returns.
     */
    protected abstract void createContentView(LayoutInflater inflater,ViewGroup parent);

    //measure move
    private int downX = 0;
    /**
     * X positions of the last down and up touch on the top area; only read by the touch listener
     * set in onCreateView.
     */
    private int upX = 0;

    /**
     * Parsed alert list from the server, or null until queryAllAlert succeeds; UPDATE_DATA uses it
     * to mark which rows already have an alert.
     */
    private SubscriptionPrefectureAlert dataItem;
    /**
     * Parsed row details. rowData is indexed by list position; terms maps each functionId to its
     * current selected flag. Stays null until the first query succeeds, and both back paths and
     * getCount check for that.
     */
    private SubscriptionPrefectureDetail data;
    /**
     * Header text size for this class; ItemAdapter declares its own field of the same name with
     * 16, which shadows this one inside the adapter.
     */
    private int contentTextSize = 14;

    /**
     * Message codes for handler: a full data refresh, and the two icon swaps for a single row's
     * alert image.
     */
    private final int UPDATE_DATA = 0x00;
    private final int HANDLER_ALERT_STATUS_PRESSED = 0x01;
    private final int HANDLER_ALERT_STATUS_NORMAL = 0x02;

    /**
     * Created with the looper of the thread that builds the fragment, so view and adapter changes
     * queued from the network callbacks run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_ALERT_STATUS_NORMAL:
                    ((ImageView) msg.obj).setImageResource(R.drawable.action_bar_alert_v2);
                    return true;
                case HANDLER_ALERT_STATUS_PRESSED:
                    ((ImageView) msg.obj).setImageResource(R.drawable.btn_menu_alert_setting_pressed_v2);
                    return true;
                case UPDATE_DATA:
                    // Only the detail callback sends an object. The alert callback sends an empty
                    // message, so the data already held is kept and just re-marked.
                    if(msg.obj != null){
                        data = (SubscriptionPrefectureDetail) msg.obj;
                    }
                    // Titles are reapplied on every refresh; that is harmless because each row
                    // always gets the same title by index.
                    if(data != null){
                        int size = data.totalColumn;
                        for(int i = 0; i < size; i++){
                            data.rowData.get(i).title = allTitles[i];
                        }
                    }

                    // Walks every group of alerts and keeps only entries for this item's code
                    // whose xcnts is not "0". For example, an entry with functionId F and xcnts
                    // "2" sets F true in both data.terms and originalSelect, so leaving without
                    // touching it is not seen as a change. Flags are only ever set true here,
                    // never cleared.
                    if(dataItem != null ){
                        if(dataItem.data != null){
                            int size1 = dataItem.data.size();
                            for(int i1 = 0; i1 < size1; i1++){
                                int size2 = dataItem.data.get(i1).size();
                                for(int i2 = 0; i2 < size2; i2++){
                                    if(code.equals(dataItem.data.get(i1).get(i2).code)){
                                        if(!dataItem.data.get(i1).get(i2).xcnts.equals("0")){
                                            data.terms.putBoolean(dataItem.data.get(i1).get(i2).functionId,true);
                                            originalSelect.putBoolean(dataItem.data.get(i1).get(i2).functionId,true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after both the first and second update, so the list redraws once with
                    // rows and again with bells.
                    adapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });

    /**
     * Handles the row-detail reply. On success it does not dismiss the progress dialog, because
     * the chained alert query shows it again and queryAllAlert dismisses it.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {

            // A request counts as successful only when both the gatewayCode and peterCode of the
            // reply are 0.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                SubscriptionPrefectureDetail detail = data;
                if(detail == null){
                    detail = new SubscriptionPrefectureDetail();
                }
                // The parsed result replaces whatever the lines above assigned to detail.
                detail = ParserTelegram.parseFQSDetail(new String(telegramData.content));
                // Sent to handler rather than applied here, so data and the adapter are only
                // touched on the handler's thread.
                handler.sendMessage(handler.obtainMessage(UPDATE_DATA, detail));

                // The alert query goes out only after a successful detail reply, so dataItem is
                // never filled while data is still null from this path.
                sendGetAllAlertTelegram();
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
                functionCallback.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionCallback.dismissProgressDialog();
        }
    };

    /**
     * Handles the existing-alert reply. It keeps the page open only when the parsed retcode is
     * "200" or "255"; any other retcode shows its state text and leaves the page.
     */
    private ICallback queryAllAlert = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {

            // Dismissed first, because every branch below ends this request.
            functionCallback.dismissProgressDialog();
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                if(dataItem == null){
                    dataItem = new SubscriptionPrefectureAlert();
                }
                // The fresh parse replaces the object created just above.
                dataItem = ParserTelegram.parseFQSAlert(new String(telegramData.content));

                if(dataItem.retcode.equals("200") || dataItem.retcode.equals("255")){
                    handler.sendEmptyMessage(UPDATE_DATA);
                }else{
                    ToastUtility.showMessage(activity, dataItem.state);
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionCallback.dismissProgressDialog();
            // Unlike a detail timeout, an alert timeout also leaves the page.
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Handles the reply to saving alert changes. The page is popped after any reply, success or
     * failure, but a timeout leaves it open.
     */
    private ICallback setAlert = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {

            functionCallback.dismissProgressDialog();
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                String res = new String(telegramData.content);
                // Shows the value after "=" in the second comma-separated field. For example, the
                // content "a=1,msg=Done" shows "Done". Content with fewer fields or no "=" throws
                // here.
                ToastUtility.showMessage(activity, res.split(",")[1].split("=")[1]);
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
            }
            getFragmentManager().popBackStack();
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionCallback.dismissProgressDialog();
        }
    };

    /**
     * Decides whether a row date is still open. It compares the current phone time, shifted by the
     * server margin, with a "yyyy/MM/dd" string. A later day gives VISIBLE and an earlier day
     * gives INVISIBLE. On the same day, the result is VISIBLE up to and including 08:30 and
     * INVISIBLE from 08:31. Rows with a different text shape make parseInt or split throw.
     */
    @SuppressLint("SimpleDateFormat")
    private int getShowHideAlertIconStatus(String year){
        // Read as a digit string that starts with year, month, day, hour and minute in fixed
        // widths, 4 then 2, 2, 2 and 2 characters.
        String dateTime = TelegramUtility.getPhoneDateTime(networkManager.getDataTimeMargin());
        int year1 = Integer.parseInt(dateTime.substring(0, 4));
        int month1 = Integer.parseInt(dateTime.substring(4, 6));
        int day1 = Integer.parseInt(dateTime.substring(6, 8));
        int hour1 = Integer.parseInt(dateTime.substring(8, 10));
        int minutes1 = Integer.parseInt(dateTime.substring(10, 12));

        int year2 = Integer.parseInt(year.split("/")[0]);
        int month2 = Integer.parseInt(year.split("/")[1]);
        int day2 = Integer.parseInt(year.split("/")[2]);

        // Year, month and day are compared in turn, and the first field that differs decides. The
        // month and day tests flip the operand order but mean the same thing as the year test.
        if (year1 > year2) {
            return View.INVISIBLE;
        } else if (year1 < year2) {
            return View.VISIBLE;
        }else{
            if (month2 < month1) {
                return View.INVISIBLE;
            } else if (month2 > month1) {
                return View.VISIBLE;
            } else {
                if (day1 > day2) {
                    return View.INVISIBLE;
                } else if (day1 < day2) {
                    return View.VISIBLE;
                } else {

                    // For example, 08:30 gives VISIBLE and 08:31 gives INVISIBLE; any hour before
                    // 8 is VISIBLE.
                    if (hour1<8 || hour1==8 && minutes1 <=30) {
                        return View.VISIBLE;
                    } else {
                        return View.INVISIBLE;
                    }
                }
            }
        }
    }

    /**
     * Status 0 re-runs the detail query; any other status just clears the dialog.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {

        if (networkStatus.status == 0) {
            sendTelegram();
        } else
            functionCallback.dismissProgressDialog();
    }

    /**
     * Queries only when data is still null. A fragment instance that comes back from the back
     * stack with rows already loaded does not re-query. A recreated one, which starts with null
     * data, does.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a connection on "S" nothing is sent here; onNetworkStatus sends it later when
        // the status becomes 0.
        if(data == null){
            if(NetworkManager.getInstance().isConnect("S")){
                sendTelegram();
            }
        }
    }

    /**
     * Fresh starts read the header values from arguments and recreations read them from the saved
     * state, using the same ten keys that onSaveInstanceState writes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            code = arguments.getString("code");
            name = arguments.getString("name");
            sellPrice = arguments.getString("sellPrice");
            canBuyCount = arguments.getString("canBuyCount");
            priceDifference = arguments.getString("priceDifference");
            deal = arguments.getString("deal");
            totalSellCount = arguments.getString("totalSellCount");
            status = arguments.getString("status");
            date = arguments.getString("date");
            premium = arguments.getString("premium");
        } else {
            code = savedInstanceState.getString("code");
            name = savedInstanceState.getString("name");
            sellPrice = savedInstanceState.getString("sellPrice");
            canBuyCount = savedInstanceState.getString("canBuyCount");
            priceDifference = savedInstanceState.getString("priceDifference");
            deal = savedInstanceState.getString("deal");
            totalSellCount = savedInstanceState.getString("totalSellCount");
            status = savedInstanceState.getString("status");
            date = savedInstanceState.getString("date");
            premium = savedInstanceState.getString("premium");

        }

        // Split once here so each UPDATE_DATA refresh reuses the same title array.
        String allName = properties.getProperty("SUBSCRIPTION_PREFECTURE_DETAIL_COLUMN");
        allTitles = allName.split(",");

        // Starts empty, so every key reads false until UPDATE_DATA marks server-side alerts.
        originalSelect = new Bundle();

        if (networkManager == null)
            networkManager = NetworkManager.getInstance();
    }



    /**
     * Builds the whole page from the header strings alone. The list stays empty (count 0) until
     * data arrives through handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        needsNetworkListener = true;

        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before the title and back button are used below, since the subclass creates
        // them.
        createContentView(inflater, container);

        // In showMode 3 the title is a plain TextView, otherwise a DratetoTextView, so the cast has
        // to follow the mode.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            ((TextView)titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
            ((TextView)titleView).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }else{
            ((DratetoTextView)titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
            ((DratetoTextView)titleView).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }

        // On back, leaves at once unless both queries have loaded. Otherwise it sends the alert
        // changes first; setAlert pops the page after the reply.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(data != null && dataItem != null){
                    boolean isChange = false;
                    // Checks every column key; a key missing from either Bundle reads false, so
                    // only real differences in the true flags count.
                    for(int i = 0; i < data.totalColumn; i++){
                        if(data.terms.getBoolean(data.allKey[i]) != originalSelect.getBoolean(data.allKey[i])){
                            isChange = true;
                        }
                    }

                    if(isChange){
                        sendSetAlertTelegram();
                    }else{
                        getFragmentManager().popBackStack();
                    }
                }else{
                    getFragmentManager().popBackStack();
                }

            }
        });

        // Replaces the action bar's home area and background with the subclass's custom view.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarCustomView);
        contentView = inflater.inflate(R.layout.fragment_subscription_prefecture_detail_layout, null);
        contentView.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        LinearLayout top = (LinearLayout) contentView.findViewById(R.id.top);
        // The touch handler is installed only for items that can be bought.
        if(status.equals(SubscriptionPrefectureData.CAN_BUY)){
            top.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Consuming ACTION_DOWN is what makes this view receive the matching
                    // ACTION_UP.
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        downX  = (int)event.getX();
                        return true;
                    }else if (MotionEvent.ACTION_UP == event.getAction()) {
                        upX = (int)event.getX();
                        // A horizontal move wider than 5 scaled units is treated as a swipe and
                        // left unconsumed; shorter ones are consumed as taps.
                        if( (Math.abs(upX-downX )) > UICalculator.getRatioWidth(activity, 5)){
                            return false;
                        }
                        if (upX < UICalculator.getWidth(activity)/2) {
                        }
                        if (upX >= UICalculator.getWidth(activity)/2) {
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // Tapping the header opens the order menu for this item, built from just code and name.
        LinearLayout head = (LinearLayout) contentView.findViewById(R.id.head);
        head.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                STKItem item = new STKItem();
                item.code = code;
                item.name = name;
                DratetoPopwindow.getCommonCommissionOrderMenu(activity,item,functionCallback,arguments);
            }
        });
        mHeadIcon = (ImageView) contentView.findViewById(R.id.head_img);
        mHeadIcon.setBackgroundResource(R.drawable.subscription_head_icon);
        mHeadIcon.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 16);
        mHeadIcon.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 16);

        mStkCode = (TextView) contentView.findViewById(R.id.head_code);
        mStkName = (TextView) contentView.findViewById(R.id.head_name);
        mBuyPrice = (TextView) contentView.findViewById(R.id.head_buy_price);

        mCalendar = (SubscriptionCalendarView) contentView.findViewById(R.id.calendar);

        mCanBuyCount = (TextView) contentView.findViewById(R.id.canBuyCount);
        mRange = (TextView) contentView.findViewById(R.id.range);
        mNowPrice = (TextView) contentView.findViewById(R.id.nowPrice);
        mSellTotal = (TextView) contentView.findViewById(R.id.sellTotal);
        mCirlcePie = (SubscriptionCirclePieView) contentView.findViewById(R.id.circle_pie);
        mCirlcePie.setCircleSize((int)UICalculator.getRatioWidth(activity, 47),(int)UICalculator.getRatioWidth(activity, 47));

        ImageView arrow = (ImageView) contentView.findViewById(R.id.arrow);
        arrow.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 16);
        arrow.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 16);
        arrow.setVisibility(View.INVISIBLE);

        mBuy = (TextView) contentView.findViewById(R.id.buy);
        buy_icon = (ImageView) contentView.findViewById(R.id.buy_icon);

        buy_icon.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 14);
        buy_icon.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 14);
        buy_layout = (LinearLayout) contentView.findViewById(R.id.buy_layout);
        // Room for four 14-unit icons with three 5-unit gaps, and one icon high plus a 5-unit
        // margin above and below.
        buy_layout.getLayoutParams().width = (int)(UICalculator.getRatioWidth(activity, 14)*4 + UICalculator.getRatioWidth(activity, 5)*3);
        buy_layout.getLayoutParams().height = (int)(UICalculator.getRatioWidth(activity, 14) + UICalculator.getRatioWidth(activity, 5)*2);

        UICalculator.setAutoText(mStkCode, code, (int)(UICalculator.getWidth(activity) / 3.0f - UICalculator.getRatioWidth(activity, 5)),UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(mStkName, name, (int)(UICalculator.getWidth(activity) / 3.0f - UICalculator.getRatioWidth(activity, 5)),UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(mBuyPrice,properties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE")+sellPrice, (int)(UICalculator.getWidth(activity) / 3.0f - UICalculator.getRatioWidth(activity, 10)),UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A16));
        UICalculator.setAutoText(mCanBuyCount, properties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT") +canBuyCount, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));


        // Price difference colour: "--" uses Z06, a positive number uses A00, and zero or a
        // negative number keeps A01. Any other non-numeric text makes parseFloat throw.
        int kColor= SkinUtility.getColor(SkinKey.A01);
        if(priceDifference.equals("--")) {
            kColor = SkinUtility.getColor(SkinKey.Z06);
        }else if (Float.parseFloat(priceDifference)>0){
            kColor= SkinUtility.getColor(SkinKey.A00);
        }
        UICalculator.setAutoText(mRange, properties.getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE") +priceDifference, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), kColor);
        UICalculator.setAutoText(mNowPrice, properties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL") +deal, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(mSellTotal, properties.getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT") +totalSellCount, (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));

        // Status picks the button colour, label and icon. NOT_STARTED gives A30 with the stop
        // icon, CAN_BUY gives A31 with the go icon, and any other status gives A15, the end label
        // and the stop icon.
        int bc = SkinUtility.getColor(SkinKey.A30);
        String name = properties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
        int res = R.drawable.menu_stop;
        if(status.equals(SubscriptionPrefectureData.NOT_STARTED)){
            bc = SkinUtility.getColor(SkinKey.A30);
            name = properties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
        }else if(status.equals(SubscriptionPrefectureData.CAN_BUY)){
            bc = SkinUtility.getColor(SkinKey.A31);
            res = R.drawable.menu_go;
            name = properties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
        }else{
            bc = SkinUtility.getColor(SkinKey.A15);
            name = properties.getProperty("SUBSCRIPTION_PREFECTURE_END");
        }


        buy_layout.setBackgroundColor(bc);
        UICalculator.setAutoText(mBuy, name, (int) UICalculator.getWidth(activity),UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));
        buy_icon.setImageResource(res);
        // Does nothing when no trade account is set; otherwise it asks the account for a purchase
        // code matching this status and forwards to the account detail.
        buy_layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                ITradeAccount account = TradeImpl.account;
                if(account != null){
                    Activity currentActivity = activity;
                    String purchaseCode = account.getPurchaseCode(currentActivity ,status);
                    BaseSubscriptionPrefecture.forwardAccountDetail(currentActivity ,purchaseCode);
                }
            }
        });

        // Pie label is premium followed by "%", or empty when premium is "--". The pie is blue
        // only when the price difference is a positive number, and green otherwise, including for
        // "--".
        int passRatioPieColor = SubscriptionCirclePieView.GREEN_COLOR;
        String passRatioPie_s ="";

        if(!premium.equals("--")){
            passRatioPie_s = premium + "%";
        }
        if(!priceDifference.equals("--")){
            if(Float.parseFloat(priceDifference)>0){
                passRatioPieColor= SubscriptionCirclePieView.BLUE_COLOR;
            }
        }

        mCirlcePie.setCircleDetail(passRatioPie_s, 10, SkinUtility.getColor(SkinKey.Z06),properties.getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"), 8, SkinUtility.getColor(SkinKey.Z06), SubscriptionCirclePieView.WHITE_COLOR, passRatioPieColor, SkinUtility.getColor(SkinKey.A05) ,premium);

        // Calendar state and colour follow the same three-way status split as the buy button: Z17,
        // Z18 or Z19.
        int state = SubscriptionCalendarView.SUBSCRIPTION_NOT_STARTED;
        int color = SkinUtility.getColor(SkinKey.Z19);
        if(status.equals(SubscriptionPrefectureData.NOT_STARTED)){
            state = SubscriptionCalendarView.SUBSCRIPTION_NOT_STARTED;
            color = SkinUtility.getColor(SkinKey.Z17);
        }else if(status.equals(SubscriptionPrefectureData.CAN_BUY)){
            state = SubscriptionCalendarView.SUBSCRIPTION_CAN_PURCHASE;
            color = SkinUtility.getColor(SkinKey.Z18);
        }else{
            state = SubscriptionCalendarView.SUBSCRIPTION_END;
            color = SkinUtility.getColor(SkinKey.Z19);
        }
        // The date string from the arguments is handed to the calendar as is; the numbers are its
        // size and text parameters.
        mCalendar.setCalendarDetail(64, 72, date, 20, color, 12, state);

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setCacheColorHint(Color.TRANSPARENT);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        return contentView;
    }

    /**
     * Draws one row per column of data, in fixed positions. Row 8 is a percentage, rows 2 and 3
     * are dates checked against the current time, and a row with hasAlertIcon gets a tappable
     * bell.
     */
    private class ItemAdapter extends BaseAdapter{

        /**
         * Shadows the outer contentTextSize, so rows use 16 while the header uses 14.
         */
        private int contentTextSize = 16;
        @Override
        public int getCount() {
            // Zero while data is null, so getView, which reads data directly, is never called
            // before the first refresh.
            return (data!=null? data.totalColumn : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a row view or reuses a recycled one. Because views are reused, every visible
         * property is reset before the row's own values are applied.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {


            ViewHolder holder;
            View listView;

            // A new row gets its fixed 40-unit height, colours and bell size once; recycled rows
            // keep them through the ViewHolder tag.
            if(convertView == null){
                holder = new ViewHolder();
                listView = activity.getLayoutInflater().inflate(
                        R.layout.item_subscription_prefecture_detail, parent, false);

                listView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                int height = (int) UICalculator.getRatioWidth(activity, 40);
                listView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, height));

                holder.title = (TextView) listView.findViewById(R.id.title);
                holder.title.setTextColor(SkinUtility.getColor(SkinKey.A04));
                holder.content = (TextView) listView.findViewById(R.id.content);
                holder.content.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                holder.alert = (ImageView) listView.findViewById(R.id.alert);
                holder.alert.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 20);
                holder.alert.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
                holder.alert.setImageResource(R.drawable.action_bar_alert_v2);
                listView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
                listView = convertView;
            }
            // Text, colour and bell visibility are cleared here so a recycled row shows nothing
            // from its previous position.
            holder.alert.setTag(position);
            holder.title.setText("");
            holder.content.setText("");
            holder.content.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            holder.alert.setVisibility(View.INVISIBLE);
            // Titles get half the width after the 20-unit bell area.
            UICalculator.setAutoText(holder.title, data.rowData.get(position).title,(int)((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20))/2),UICalculator.getRatioWidth(activity, contentTextSize));
            // Row 8 gets "%" appended unless it holds "--". It also gets the wider content width,
            // because it reserves no second bell gap.
            if(position == 8) {
                if (data.rowData.get(position).content.equals("--")) {
                    UICalculator.setAutoText(holder.content, data.rowData.get(position).content, (int) ((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)) / 2), UICalculator.getRatioWidth(activity, contentTextSize));
                } else {
                    UICalculator.setAutoText(holder.content, data.rowData.get(position).content + "%", (int) ((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)) / 2), UICalculator.getRatioWidth(activity, contentTextSize));
                }
            }else if(position == 2 || position == 3){
                // Rows 2 and 3 hold dates: still open (VISIBLE) shows in the fixed highlight
                // colour, closed in the normal text colour.
                UICalculator.setAutoText(holder.content, data.rowData.get(position).content,(int)((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)*2)/2),UICalculator.getRatioWidth(activity, contentTextSize));
                if(getShowHideAlertIconStatus(data.rowData.get(position).content) == View.VISIBLE){
                    holder.content.setTextColor(Color.parseColor("#ffffb600"));
                }
                else
                    holder.content.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            }else{
                // Other rows subtract two bell widths so the content does not run under the bell.
                UICalculator.setAutoText(holder.content, data.rowData.get(position).content,(int)((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 20)*2)/2),UICalculator.getRatioWidth(activity, contentTextSize));
            }
            // The bell shows only for flagged rows whose content date is still open. Its image
            // follows this row's flag in data.terms.
            if(data.rowData.get(position).hasAlertIcon){
                holder.alert.setVisibility(getShowHideAlertIconStatus(data.rowData.get(position).content));
                if(data.terms.getBoolean(data.rowData.get(position).functionId)){
                    holder.alert.setImageResource(R.drawable.btn_menu_alert_setting_pressed_v2);
                }else{
                    holder.alert.setImageResource(R.drawable.action_bar_alert_v2);
                }
            }else{
                holder.alert.setVisibility(View.INVISIBLE);
            }

            // A tap flips this row's flag in data.terms and queues an icon swap through handler.
            // Nothing is sent to the server until back navigation finds a difference from
            // originalSelect.
            listView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A hidden bell means the row has no alert or its date has passed, so the tap
                    // is ignored.
                    if(v.findViewById(R.id.alert).getVisibility() == View.INVISIBLE){
                        return;
                    }

                    // position is the final parameter captured when the row was bound; each
                    // rebinding sets a new listener, so a recycled view toggles its current row.
                    if(data.terms.getBoolean(data.rowData.get(position).functionId)){
                        data.terms.putBoolean(data.rowData.get(position).functionId,false);
                        Message msg = Message.obtain();
                        msg.what = HANDLER_ALERT_STATUS_NORMAL;
                        msg.obj = v.findViewById(R.id.alert);
                        handler.sendMessage(msg);
                    }else{
                        data.terms.putBoolean(data.rowData.get(position).functionId.toString(),true);
                        Message msg = Message.obtain();
                        msg.what = HANDLER_ALERT_STATUS_PRESSED;
                        msg.obj = v.findViewById(R.id.alert);
                        handler.sendMessage(msg);
                    }
                }
            });
            return listView;
        }

    }

    /**
     * Caches the three child views of a row so recycling skips findViewById.
     */
    private class ViewHolder{
        TextView title, content;
        ImageView alert;
    }

    /**
     * Clears queued messages so an UPDATE_DATA or icon swap that arrives after the view is gone
     * does not touch a dead adapter or image.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionCallback.dismissProgressDialog();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The hardware back key follows the same save-or-leave rule as backButton, and always consumes
     * the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if(data != null && dataItem != null){
                    boolean isChange = false;
                    for(int i = 0; i < data.totalColumn; i++){

                        if(data.terms.getBoolean(data.allKey[i]) != originalSelect.getBoolean(data.allKey[i])){
                            isChange = true;
                        }
                    }

                    if(isChange){
                        sendSetAlertTelegram();
                    }else{
                        getFragmentManager().popBackStack();
                    }
                }else{
                    getFragmentManager().popBackStack();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends the row-detail query for code. A negative send status means nothing was queued, so the
     * error is shown and the dialog closed here; otherwise queryTW closes it.
     */
    private void sendTelegram() {

        functionCallback.showProgressDialog();

        int status = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFQS(code),queryTW);

        if (status < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(status));
            functionCallback.dismissProgressDialog();
        }
    }

    /**
     * Second step of loading; called only from queryTW after a successful detail reply.
     */
    private void sendGetAllAlertTelegram() {

        functionCallback.showProgressDialog();

        int status = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFQSAlert(code),queryAllAlert);

        if (status < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(status));
            functionCallback.dismissProgressDialog();
        }
    }

    /**
     * Sends the whole data object, with its current terms, as the new alert settings; setAlert
     * closes the dialog and leaves the page.
     */
    private void sendSetAlertTelegram() {

        functionCallback.showProgressDialog();

        int status = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setFQSAlert(code,data),setAlert);

        if (status < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(status));
            functionCallback.dismissProgressDialog();
        }
    }

    /**
     * Saves only the ten header strings. data, dataItem and originalSelect are not saved, so a
     * recreated fragment starts with null data and queries again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
        outState.putString("name", name);
        outState.putString("sellPrice", sellPrice);
        outState.putString("canBuyCount", canBuyCount);
        outState.putString("priceDifference", priceDifference);
        outState.putString("deal", deal);
        outState.putString("totalSellCount", totalSellCount);
        outState.putString("status", status);
        outState.putString("date", date);
        outState.putString("premium", premium);
    }
}
