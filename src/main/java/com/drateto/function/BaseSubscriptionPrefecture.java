/*
 * Base list screen for subscription entries: it sends an FQS query on network channel "S", parses
 * the reply into a SubscriptionPrefectureData, and shows one row per entry in a ListView through
 * ItemAdapter. The reply arrives in queryTW, which hands the parsed object to the handler as an
 * UPDATE_DATA message; the handler stores it in totalData, enables the alert button and refreshes
 * the adapter. Subclasses must build titleView, alertSettingButton and customActionBarView in
 * setupHeaderViews, because onCreateView uses them right after that call. Taps on a row or its
 * header turn into function events, an account detail jump or an order menu, each built from the
 * entry at that row's position.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.trade.ITradeAccount;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;
import com.drateto.widget.utility.DialogUtility;

public abstract class BaseSubscriptionPrefecture extends BaseFragment
{
    private final String TAG = "BaseSubscriptionPrefecture";
    private final boolean DEBUG = false;
    
    /**
     * Message code that queryTW puts on the handler and that handleMessage switches on; it is the
     * only case the handler handles.
     */
    private final int UPDATE_DATA = 0;
    
    protected View titleBarView;
    protected View titleView;
    
    protected View rootView;
    protected View customActionBarView;
    
    protected View alertSettingButton;
    
    private String titleText;
    
    /**
     * Latest parsed list, shared by the callback, the handler, the adapter and every click
     * listener. It stays null until the first reply or a failed send, and the adapter treats null
     * as zero rows. It is a plain field, so it outlives onDestroyView and a recreated view reuses
     * it.
     */
    private SubscriptionPrefectureData totalData;
    
    private ListView listView;
    private ItemAdapter adapter;
    
    /**
     * Code-to-name map handed to the alert screen; it is created once and reused on every click,
     * so names written by an earlier list stay in it next to the current ones.
     */
    private Bundle stkNames;
    
    /**
     * Handler bound to the looper of the thread that constructs the fragment; queryTW posts here
     * so totalData and the adapter are changed on that thread and not on the network callback's
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            boolean result = false;
            
            switch (msg.what)
            {
                case UPDATE_DATA:
                {
                    // Replaces the whole reference with the parsed object, so any placeholder set
                    // earlier in queryTW or sendTelegram is dropped here.
                    totalData = (SubscriptionPrefectureData) msg.obj;
                    
                    // Only enables the alert button; a reply with zero entries leaves the button
                    // in whatever state onCreateView gave it.
                    if (totalData != null && totalData.count != 0)
                    {
                        alertSettingButton.setEnabled(true);
                    }
                    
                    adapter.notifyDataSetChanged();
                    
                    result = true;
                    break;
                }
            }
            
            return result;
        }
    });
    
    /**
     * Reply handler for the query sent in sendTelegram. The progress dialog is dismissed first on
     * every path, success needs both gatewayCode and peterCode to be 0, and any other code shows
     * the server's message as a toast and leaves the current list unchanged.
     */
    private ICallback queryTW = new ICallback()
    {
        public void callback(TelegramData telegramData)
        {
            functionHost.dismissProgressDialog();
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
            {
                if (totalData == null)
                {
                    totalData = new SubscriptionPrefectureData();
                }
                
                // Parsing is done on the callback's thread; only the finished object crosses to
                // the handler in the message.
                SubscriptionPrefectureData tmp = ParserTelegram.parseFQS(new String(telegramData.content));
                
                Message msg = handler.obtainMessage();
                msg.what = UPDATE_DATA;
                msg.obj = tmp;
                handler.sendMessage(msg);
            }
            else
            {
                ToastUtility.showMessage(activity, telegramData.message);
            }
        }
        
        // Called when no reply arrives in time; the timeout text comes from the properties file,
        // and the dialog opened by sendTelegram is closed here because no callback will follow.
        public void callbackTimeout()
        {
            ToastUtility.showMessage(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            
            functionHost.dismissProgressDialog();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Reads the configured menu title used by onCreateView when CommonInfo.isTrade is set.
        super.onCreate(savedInstanceState);
        
        // 依據目錄顯示
        String menuCode = CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Code");
        try
        {
            
            if(!TextUtils.isEmpty(menuCode))
            {
                // MENU_Code and MENU_Name are parallel comma lists, and the index of "MENU_I29" in
                // the first picks the name in the second. For example, codes "A,MENU_I29,B" with
                // names "X,Y,Z" give titleText "Y". A missing MENU_Name or a shorter name list
                // throws inside the try, leaving titleText null, so the default title is kept.
                String[] codes = menuCode.split(",");
                
                for(int i=0; i<codes.length; i++)
                {
                    if(codes[i].equals("MENU_I29"))
                    {
                        titleText = CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Name").split(",")[i];
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 導至該帳號下定後的詳細資料明細
     *
     * @param activity
     * @param purchaseCode
     */
    public static void forwardAccountDetail(Activity activity, String purchaseCode)
    {
        // Acts only when the host is a TradeMainActivity and a purchase code is present; in every
        // other case the call does nothing.
        if (activity instanceof TradeMainActivity && !TextUtils.isEmpty(purchaseCode))
        {
            ((TradeMainActivity) activity).forwardAccountDetail("MENU_I29", 100179, purchaseCode);
        }
    }
    
    /**
     * Starts the query. The progress dialog is shown before sending, and a negative send result
     * means no callback will ever come, so this method clears the list itself.
     */
    private void sendTelegram()
    {
        functionHost.showProgressDialog();
        
        int sendResult = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFQS(), queryTW);
        
        if (sendResult < 0)
        {
            if (totalData == null)
            {
                // A failed send still leaves a non-null totalData with count 0, so getCount
                // returns 0 and the list is shown empty instead of keeping stale rows.
                totalData = new SubscriptionPrefectureData();
            }
            
            totalData.count = 0;
            
            // The adapter may not exist yet, because onNetworkStatus can call this before
            // onCreateView has built the list.
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            
            ToastUtility.showMessage(activity, getErrorMessage(sendResult));
            
            functionHost.dismissProgressDialog();
        }
    }
    
    /**
     * Posts the dialog to the UI thread, so it can be called from a network callback thread.
     */
    private void showSimpleAlertDialog(final String message)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                (DialogUtility.showSimpleAlertDialog(activity, message)).show();
            }
        });
    }
    
    @Override
    protected void onNetworkStatus(NetworkStatus status)
    {
        // A status of 0 resends the query; any other status closes the dialog, since a query sent
        // before will not be answered.
        if (status.status == 0)
        {
            sendTelegram();
        }
        else
        {
            functionHost.dismissProgressDialog();
        }
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Fetches only when there is no data yet and channel "S" reports a connection, so a view
        // recreated with a kept totalData shows it without a new request.
        if (totalData == null && NetworkManager.getInstance().isConnect("S"))
        {
            sendTelegram();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before calling super.onCreateView so the flag is already true while the base
        // fragment's onCreateView runs.
        needsNetworkListener = true;
        
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Must assign alertSettingButton, titleView and customActionBarView; the next lines cast
        // alertSettingButton to ImageButton and dereference all three.
        setupHeaderViews(inflater, container);
        
        ((ImageButton) alertSettingButton).setImageResource(R.drawable.btn_menu_alert_setting_normal_v2);
        alertSettingButton.setBackgroundColor(Color.TRANSPARENT);
        alertSettingButton.setContentDescription("申購鬧鐘");
        
        // The button starts enabled only if an earlier reply held at least one entry; on a first
        // visit it stays disabled until the handler enables it.
        if (totalData != null && totalData.count != 0)
        {
            alertSettingButton.setEnabled(true);
        }
        else
        {
            alertSettingButton.setEnabled(false);
        }
        
        // Opens the alert screen with a "SubscriptionPrefectureAlert" event whose Config carries
        // every current entry as code mapped to name.
        alertSettingButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Bundle leftData = new Bundle();
                leftData.putString("FunctionType", "EventManager");
                leftData.putString("FunctionEvent", "SubscriptionPrefectureAlert");
                
                Bundle configData = new Bundle();
                if (stkNames == null)
                {
                    stkNames = new Bundle();
                }
                
                // Walks totalData.count entries, so count must not exceed the size of
                // totalData.data.
                for (int i = 0; i < totalData.count; i++)
                {
                    stkNames.putString(totalData.data.get(i).code, totalData.data.get(i).name);
                }
                
                configData.putBundle("stkNames", stkNames);
                
                leftData.putBundle("Config", configData);
                
                functionHost.doFunctionEvent(leftData);
            }
        });
        
        // In multiple-window mode the title is set through TextView; otherwise through
        // DratetoTextView; the same skin color and default title text are used in both.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            ((TextView) titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
            ((TextView) titleView).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }
        else
        {
            ((DratetoTextView) titleView).setTextColor(SkinUtility.getColor(SkinKey.Z06));
            ((DratetoTextView) titleView).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }
    
        // 依據目錄顯示
        if(CommonInfo.isTrade && !TextUtils.isEmpty(titleText))
        {
            ((DratetoTextView) titleView).setText(titleText);
        }
    
        // 16: 顯示自訂 ActionBar 內容
        actionBar().setDisplayOptions(16);
        actionBar().setCustomView(customActionBarView);
        
        // Inflated without a parent; the screen background and the list both use skin color A05.
        rootView = inflater.inflate(R.layout.fragment_subscription_prefecture, null);
        rootView.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        
        listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        // A transparent cache color hint lets the skin background show while the list scrolls.
        listView.setCacheColorHint(0);
        
        return rootView;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        // Removing pending messages stops a reply that arrived during teardown from touching the
        // destroyed view's adapter and button; totalData itself is kept.
        functionHost.dismissProgressDialog();
        
        handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only delegates, so totalData is not saved; after the fragment is recreated from a saved
        // state it is null and onActivityCreated fetches again.
        super.onSaveInstanceState(outState);
    }

    protected abstract void setupHeaderViews(LayoutInflater inflater, ViewGroup container);
    
    /**
     * Row view cache stored with setTag, so findViewById and the size setup run once per inflated
     * row instead of on every bind.
     */
    class ViewHolder
    {
        LinearLayout headLayout;
        RelativeLayout contentLayout;
        ImageView headImage; //左邊圖示
        TextView headCode; //代號
        TextView headName; //名稱
        TextView headBuyPrice; //賣出價
        
        SubscriptionCalendarView calendarView; //日曆
        TextView canBuyCount; //可申購數量
        TextView priceRange; //價差
        TextView nowPrice; //成交價格
        TextView sellTotal; //總承銷數量
        SubscriptionCirclePieView premiumPieView; //溢價率圓餅圖
        
        TextView buyText; //購買資料文案
        ImageView buyIcon; //購買ICON
        LinearLayout buyLayout; //購買資料內容&背景色
        
        ImageView arrowImage;
    }
    
    /**
     * Binds totalData.data to rows. getItem returns the position itself, and the listeners look
     * entries up by position in totalData.
     */
    private class ItemAdapter extends BaseAdapter
    {
        /**
         * Touch coordinates are adapter fields shared by the listeners of all rows; a down on one
         * row and an up on another would mix their values.
         */
        private int downX = 0;
        private int downY = 0;
        private int upX = 0;
        private int upY = 0;
        
        /**
         * Base size for the content texts; it goes through UICalculator.getRatioWidth like the
         * other sizes here.
         */
        private int contentTextSize = 14;
        
        public int getCount()
        {
            // Uses the parsed count, not the list's size; a null totalData gives 0 rows.
            return totalData != null ? totalData.count : 0;
        }
        
        public Object getItem(int position)
        {
            return position;
        }
        
        public long getItemId(int position)
        {
            return position;
        }
        
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            
            if (convertView == null)
            {
                holder = new ViewHolder();
                
                // Only a new row is inflated and sized; a recycled row reuses the holder from its
                // tag.
                convertView = activity.getLayoutInflater().inflate(R.layout.item_subscription_prefecture, parent, false);
                
                holder.headLayout = (LinearLayout) convertView.findViewById(R.id.head);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content);
                
                //左邊的icon frame
                holder.headImage = (ImageView) convertView.findViewById(R.id.head_img);
                holder.headImage.setBackgroundResource(R.drawable.subscription_head_icon);
                // Icon sizes are ratio widths, so the head and arrow icons are square at 16 and
                // the buy icon at 14.
                holder.headImage.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
                holder.headImage.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
                
                //設定 左邊的標題 - 代號
                holder.headCode = (TextView) convertView.findViewById(R.id.head_code);
                //設定 左邊的標題 - 名稱
                holder.headName = (TextView) convertView.findViewById(R.id.head_name);
                //設定 左邊的標題 - 賣出價
                holder.headBuyPrice = (TextView) convertView.findViewById(R.id.head_buy_price);
                
                //右邊的內容 - 日期日曆
                holder.calendarView = (SubscriptionCalendarView) convertView.findViewById(R.id.calendar);
                //右邊的內容 - 可申購數量
                holder.canBuyCount = (TextView) convertView.findViewById(R.id.canBuyCount);
                //右邊的內容 - 價差
                holder.priceRange = (TextView) convertView.findViewById(R.id.range);
                //右邊的內容 - 成交價格
                holder.nowPrice = (TextView) convertView.findViewById(R.id.nowPrice);
                //右邊的內容 - 總承銷數量
                holder.sellTotal = (TextView) convertView.findViewById(R.id.sellTotal);
                //右邊的內容 - 溢價率圓餅圖
                holder.premiumPieView = (SubscriptionCirclePieView) convertView.findViewById(R.id.circle_pie);
                holder.premiumPieView.setCircleSize((int) UICalculator.getRatioWidth(activity, 47), (int) UICalculator.getRatioWidth(activity, 47));
                
                //右邊的icon arrow
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
                holder.arrowImage.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
                holder.arrowImage.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
                
                //購買按鈕 - 文案
                holder.buyText = (TextView) convertView.findViewById(R.id.buy);
                //購買按鈕 - ICON
                holder.buyIcon = (ImageView) convertView.findViewById(R.id.buy_icon);
                holder.buyIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 14);
                holder.buyIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 14);
                //購買按鈕 - Layout (背景色)
                holder.buyLayout = (LinearLayout) convertView.findViewById(R.id.buy_layout);
                // The buy badge is four icon widths plus three gaps wide and one icon plus two
                // gaps high. If getRatioWidth returned its input unchanged, that is 14*4+5*3 = 71
                // wide and 14+5*2 = 24 high.
                holder.buyLayout.getLayoutParams().width = (int) (UICalculator.getRatioWidth(activity, 14) * 4 + UICalculator.getRatioWidth(activity, 5) * 3);
                holder.buyLayout.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 14) + UICalculator.getRatioWidth(activity, 5) * 2);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // A recycled row still shows the previous entry, so every text, color and icon is
            // cleared before the new values are written.
            holder.headCode.setText("");
            holder.headName.setText("");
            holder.headBuyPrice.setText("");
            
            holder.canBuyCount.setText("");
            holder.priceRange.setText("");
            holder.nowPrice.setText("");
            holder.sellTotal.setText("");
            holder.buyText.setText("");
            holder.buyLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.buyIcon.setImageResource(0);
            holder.calendarView.setCalendarText("");
            
            // Splits a row tap by where it lands. ACTION_DOWN returns true so the row keeps
            // getting the event stream, and only ACTION_UP triggers a jump.
            convertView.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    boolean result = false;
                    
                    if (MotionEvent.ACTION_DOWN == event.getAction())
                    {
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        result = true;
                    }
                    else if (MotionEvent.ACTION_UP == event.getAction())
                    {
                        upX = (int) event.getX();
                        upY = (int) event.getY();
                        
                        // A horizontal move over ratio width 5 counts as a swipe and is not
                        // handled; vertical movement is not checked.
                        if (Math.abs(upX - downX) > UICalculator.getRatioWidth(activity, 5))
                        {
                            return false;
                        }
                        
                        // getX is relative to the row and is compared with half the screen width.
                        // With a width of 1080, an up at x 400 takes the left branch and one at x
                        // 700 the right.
                        if (upX <= UICalculator.getWidth(activity) / 2f)
                        {
                            //點到左半邊
                            ITradeAccount account = TradeImpl.account;
                            // A purchase code exists only when a trade account is set and returns
                            // one for this entry's status; otherwise it is null and the tap falls
                            // through to the detail screen.
                            String purchaseCode = account == null ? null : account.getPurchaseCode(activity, totalData.data.get(position).status);
                            
                            if (purchaseCode != null)
                            {
                                //導至購買明細
                                forwardAccountDetail(getActivity(), purchaseCode);
                            }
                            else
                            {
                                //導至申購詳細資料
                                Bundle leftData = new Bundle();
                                // Same detail event as the right half: every field of the entry
                                // goes into Config as a string under its own key.
                                leftData.putString("FunctionType", "EventManager");
                                leftData.putString("FunctionEvent", "SubscriptionPrefectureDetail");
                                
                                Bundle configData = new Bundle();
                                configData.putString("code", totalData.data.get(position).code);
                                configData.putString("name", totalData.data.get(position).name);
                                configData.putString("sellPrice", totalData.data.get(position).sellPrice);
                                configData.putString("canBuyCount", totalData.data.get(position).canBuyCount);
                                configData.putString("priceDifference", totalData.data.get(position).priceDifference);
                                configData.putString("deal", totalData.data.get(position).deal);
                                configData.putString("totalSellCount", totalData.data.get(position).totalSellCount);
                                configData.putString("status", totalData.data.get(position).status);
                                configData.putString("date", totalData.data.get(position).date);
                                configData.putString("premium", totalData.data.get(position).premium);
                                
                                leftData.putBundle("Config", configData);
                                
                                functionHost.doFunctionEvent(leftData);
                            }
                        }
                        else
                        {
                            //點到右半邊為詳細資料
                            Bundle leftData = new Bundle();
                            leftData.putString("FunctionType", "EventManager");
                            leftData.putString("FunctionEvent", "SubscriptionPrefectureDetail");
                            
                            Bundle configData = new Bundle();
                            configData.putString("code", totalData.data.get(position).code);
                            configData.putString("name", totalData.data.get(position).name);
                            configData.putString("sellPrice", totalData.data.get(position).sellPrice);
                            configData.putString("canBuyCount", totalData.data.get(position).canBuyCount);
                            configData.putString("priceDifference", totalData.data.get(position).priceDifference);
                            configData.putString("deal", totalData.data.get(position).deal);
                            configData.putString("totalSellCount", totalData.data.get(position).totalSellCount);
                            configData.putString("status", totalData.data.get(position).status);
                            configData.putString("date", totalData.data.get(position).date);
                            configData.putString("premium", totalData.data.get(position).premium);
                            
                            leftData.putBundle("Config", configData);
                            
                            functionHost.doFunctionEvent(leftData);
                        }
                        
                        result = true;
                    }
                    else
                    {
                        // Move, cancel and other actions are not consumed.
                        result = false;
                    }
                    
                    return result;
                }
            });
            
            // The header opens the common order menu for this entry, passing only its code and
            // name in a new STKItem.
            holder.headLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    STKItem stkItem = new STKItem();
                    stkItem.code = totalData.data.get(position).code;
                    stkItem.name = totalData.data.get(position).name;
                    
                    DratetoPopwindow.getCommonCommissionOrderMenu(activity, stkItem, functionHost, arguments);
                }
            });
            
            // Code and name each get a third of the screen width minus a ratio-5 margin, and the
            // price gets a ratio-10 margin, so the three fit in one header line.
            UICalculator.setAutoText(holder.headCode, totalData.data.get(position).code, (int) (UICalculator.getWidth(activity) / 3f - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(holder.headName, totalData.data.get(position).name, (int) (UICalculator.getWidth(activity) / 3f - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(holder.headBuyPrice, properties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE") + totalData.data.get(position).sellPrice, (int) (UICalculator.getWidth(activity) / 3f - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.A16));
            
            UICalculator.setAutoText(holder.canBuyCount, properties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT") + totalData.data.get(position).canBuyCount, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));
    
            // Content descriptions carry the position, for example "Column3" and "BodyContent3"
            // for the fourth row.
            holder.headLayout.setContentDescription("Column" + position);
            holder.contentLayout.setContentDescription("BodyContent" + position);
            
            int pricePassShowColor = SkinUtility.getColor(SkinKey.A01);
            
            // Price difference color: "--" uses Z06, a positive value uses A00, and zero or
            // negative keeps A01. For example "1.5" gives A00, while "0" and "-0.2" give A01. Any
            // other non-numeric text would throw from parseFloat.
            if (totalData.data.get(position).priceDifference.equals("--"))
            {
                pricePassShowColor = SkinUtility.getColor(SkinKey.Z06);
            }
            else if (Float.parseFloat(totalData.data.get(position).priceDifference) > 0)
            {
                pricePassShowColor = SkinUtility.getColor(SkinKey.A00);
            }
            UICalculator.setAutoText(holder.priceRange, properties.getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE") + totalData.data.get(position).priceDifference, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), pricePassShowColor);
            UICalculator.setAutoText(holder.nowPrice, properties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL") + totalData.data.get(position).deal, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(holder.sellTotal, properties.getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT") + totalData.data.get(position).totalSellCount, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));
            
            String statusContent = properties.getProperty("SUBSCRIPTION_PREFECTURE_END");
            int statusContentColor = SkinUtility.getColor(SkinKey.A30);
            int statusContentBackColor;
            int statusContentIcon = R.drawable.menu_stop;
            
            // Status badge: NOT_STARTED gets background A30 with the stop icon, CAN_BUY gets A31
            // with the go icon, and any other status gets A15 with the stop icon and the end text.
            if (totalData.data.get(position).status.equals(SubscriptionPrefectureData.NOT_STARTED))
            {
                statusContent = properties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
                statusContentBackColor = SkinUtility.getColor(SkinKey.A30);
            }
            else if (totalData.data.get(position).status.equals(SubscriptionPrefectureData.CAN_BUY))
            {
                statusContent = properties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
                statusContentBackColor = SkinUtility.getColor(SkinKey.A31);
                statusContentIcon = R.drawable.menu_go;
            }
            else
            {
                statusContent = properties.getProperty("SUBSCRIPTION_PREFECTURE_END");
                statusContentBackColor = SkinUtility.getColor(SkinKey.A15);
            }
            
            holder.buyLayout.setBackgroundColor(statusContentBackColor);
            holder.buyIcon.setImageResource(statusContentIcon);
            
            // The badge text is always drawn in Z06; only its background and icon follow the
            // status.
            UICalculator.setAutoText(holder.buyText, statusContent, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, contentTextSize), SkinUtility.getColor(SkinKey.Z06));
            
            // "--" is shown as it is and any other value gets a percent sign, so "12.5" is shown
            // as "12.5%"; the raw value without the sign goes in the last argument.
            String premium = totalData.data.get(position).premium.equals("--") ? "--" : (totalData.data.get(position).premium + "%");
            int premiumPieColor = SubscriptionCirclePieView.GREEN_COLOR;
            
            // The ring is blue only for a positive numeric price difference; "--", zero and
            // negatives keep it green, matching the branches of the price color above.
            if (!totalData.data.get(position).priceDifference.equals("--") && Float.parseFloat(totalData.data.get(position).priceDifference) > 0f)
            {
                premiumPieColor = SubscriptionCirclePieView.BLUE_COLOR;
            }
            
            holder.premiumPieView.setCircleDetail(premium, //主要字眼 === 百分比
                    10, //主要字眼 === 字眼大小
                    SkinUtility.getColor(SkinKey.Z06), //主要字眼 === 顏色
                    properties.getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"), //次要字眼 === 溢價率
                    8, //次要字眼 === 字眼大小
                    SkinUtility.getColor(SkinKey.Z06), //次要字眼 === 顏色
                    SubscriptionCirclePieView.WHITE_COLOR, //圓心顏色
                    premiumPieColor, //環形顏色
                    SkinUtility.getColor(SkinKey.A05), //外圈顏色(背景底色)
                    totalData.data.get(position).premium //溢價率數值
                );
            
            int calendarStatus = SubscriptionCalendarView.SUBSCRIPTION_NOT_STARTED;
            int calendarColor;
            int calendarTextColor = SkinUtility.getColor(SkinKey.Z19);
            
            // Calendar mapping follows the same three-way status split as the badge: NOT_STARTED
            // uses Z17, CAN_BUY uses Z18 and the purchase state, and anything else uses Z19 and
            // the end state.
            if (totalData.data.get(position).status.equals(SubscriptionPrefectureData.NOT_STARTED))
            {
                calendarColor = SkinUtility.getColor(SkinKey.Z17);
                calendarStatus = SubscriptionCalendarView.SUBSCRIPTION_NOT_STARTED;
            }
            else if (totalData.data.get(position).status.equals(SubscriptionPrefectureData.CAN_BUY))
            {
                calendarColor = SkinUtility.getColor(SkinKey.Z18);
                calendarStatus = SubscriptionCalendarView.SUBSCRIPTION_CAN_PURCHASE;
            }
            else
            {
                calendarColor = SkinUtility.getColor(SkinKey.Z19);
                calendarStatus = SubscriptionCalendarView.SUBSCRIPTION_END;
            }
            
            // The entry's date string is passed to the calendar unchanged along with the fixed
            // cell size.
            holder.calendarView.setCalendarDetail(64, //單格寬
                    72, //單格高
                    totalData.data.get(position).date, //日期
                    20,
                    calendarColor,
                    12,
                    calendarStatus);
            return convertView;
        }
    }
}
