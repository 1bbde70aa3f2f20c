/*
 * Shows basic company data for one stock in three tabs, all fed by a single query whose parsed
 * reply is cached in mADCompany. refreshData sends that query over one of two transports chosen by
 * CommonInfo.isRDX. Each transport has its own callback, which parses the reply, hands it to the
 * list adapter and posts HANDLER_UPDATE_LAYOUT, so the list and the no-data text are updated
 * through the handler. The selected tab is kept in upTabIndex and saved as a preference. It
 * decides both the label array txtArray and which list inside ADCompany the adapter reads. In the
 * first two tabs a row can place a phone call; in the third, a row opens a market list through
 * host.doFunctionEvent.
 */
package com.drateto.function.nativeAfter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

public class NativeStockBaseData extends NativeAfterBaseFragment {
    private View layoutView;
    /**
     * Log tag, and also the prefix of the preference key that stores the selected tab (TAG +
     * "upTabIndex").
     */
    private static String TAG = NativeStockBaseData.class.getSimpleName();
    private static boolean DEBUG = false;

    private LinearLayout contentLayout;
    private String idName;
    private String idCode;
    /**
     * Set by refreshData and never cleared in this class, so onResume triggers the automatic load
     * only once per fragment instance.
     */
    private boolean dataLoaded = false;
    private String itemName;
    private String itemCode;
    /**
     * Text colour for an unselected tab button; ITEM_TEXT_SELECT_COLOR below marks the selected
     * one.
     */
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
    private int txtWidth = 0;
    /**
     * Row labels for the current tab, split from a comma-separated config property. A missing
     * property yields a single empty label, because "".split(",") returns one element.
     */
    private String[] txtArray;
    private String[] valueArray;
    private DratetoButton mCompanyData, mContactInfo, mIndustryInfo;
    /**
     * Parsed reply of the last successful query, or null before any reply, after setSTKItem, or
     * after a failed non-RDX reply. The handler treats null with dataValid still true as "still
     * loading".
     */
    private ADCompany mADCompany;

    private String SendTelContent;

    private ListView listView;
    private FinDiagAdapter adapter;

    /**
     * Selected tab: 0 company data, 1 contact info, 2 industry classification. The same index
     * picks the config key, the ADCompany list in the adapter and the row layout.
     */
    private int upTabIndex = 0;
    private int upTabIndexDefault = 0;
    private int upTabIndexLimit = 2;

    /**
     * Switches the fragment to another stock. It takes the code (empty when the item has none),
     * marks the data valid again and drops the cached company and the adapter content, so the
     * previous stock's rows are cleared before the next query. It does not send a query itself;
     * dataLoaded stays true, so a new load depends on refreshData being called.
     */
    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");

        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
        dataValid = true;

        mADCompany = null;
        if (adapter != null) {
            adapter.setContent(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * RDX transport: sends the query as a URL-style string and routes the reply to RDXCallback. A
     * negative request id means the request was not sent, so the error is shown and the progress
     * dialog closed at once, because no callback will do it.
     */
    private void sendRDXTel() {
        String strCon = "SpNewCompany?stk="+idCode+"&Type=1";
        int requestID = PublishTelegram.getInstance().publishD2QTelegram(strCon, RDXCallback);
        if(requestID < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(requestID));
            host.dismissProgressDialog();
        }
    }

    /**
     * Non-RDX transport: same query in the semicolon-separated field format, sent as an "S"
     * telegram and answered in queryTW. A negative request id is handled the same way as in
     * sendRDXTel.
     */
    private void sendTel() {
        String strCon = "FUN=GFQS;UTF8=N;QS=SpNewCompany;stk="+idCode+";Type=1&old=1";
        int requestID = PublishTelegram.getInstance().send("S", strCon, queryTW);
        if(requestID < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(requestID));
            host.dismissProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh start: the stock id comes from the arguments. A "moveTabTo" argument other than -1
        // is written to the preference rather than kept directly.
        if(savedInstanceState == null) {
            idCode = getArguments().getString("stkID", "");
            if(getArguments().getInt("moveTabTo",-1)!=-1) {
                upTabIndex = getArguments().getInt("moveTabTo",-1);
                putIntPref(TAG + "upTabIndex", upTabIndex);
            }
        } else {
            idCode = savedInstanceState.getString("stkID");
        }
        // The tab is always reread from the preference, so a stored "moveTabTo" value, or the last
        // tab the user chose, wins over the field's default. getIntPrefLimited gets default 0 and
        // limit 2.
        upTabIndex = getIntPrefLimited(TAG + "upTabIndex", upTabIndexDefault, upTabIndexLimit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // One fifth of the screen width.
        txtWidth = ((int)UICalculator.getWidth(activity))/5;

        // Labels for the restored tab must exist before the adapter can draw any row.
        if(upTabIndex == 0) {
            txtArray = (configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "")).split(",");
        } else if(upTabIndex == 1) {
            txtArray = (configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "")).split(",");
        } else {
            txtArray = (configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "")).split(",");
        }

        valueArray = new String[txtArray.length];
        for (int i = 0; i < valueArray.length; i++) {
            valueArray[i] = "--";
        }

        // Inflates the layout and styles the tab bar: height and font are scaled from the screen
        // width by UICalculator.getRatioWidth.
        layoutView = inflater.inflate(R.layout.native_stockbasedata, container,
                false);
        LinearLayout tabLayout = (LinearLayout) layoutView.findViewById(R.id.tab_layout);
        tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        mCompanyData = (DratetoButton) layoutView.findViewById(R.id.company_data);
        mContactInfo = (DratetoButton) layoutView.findViewById(R.id.commun_info);
        mIndustryInfo = (DratetoButton) layoutView.findViewById(R.id.industry_type);

        mCompanyData.setText("公司資料");
        mCompanyData.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        mCompanyData.setTextColor(ITEM_TEXT_SELECT_COLOR);
        mCompanyData.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        // Each of the three tab listeners does the same four steps for its own index. It restyles
        // all three buttons so only it looks pressed, reloads txtArray for its tab, sets and saves
        // upTabIndex, and re-sets the adapter content. The adapter's getCount and getView switch
        // on upTabIndex, so notifying the adapter is enough to redraw the list for the new tab.
        // When no reply has arrived yet, the list is not notified.
        mCompanyData.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCompanyData.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                mCompanyData.setTextColor(ITEM_TEXT_SELECT_COLOR);
                mContactInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mContactInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                mIndustryInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                txtArray = (configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "")).split(",");
                upTabIndex = 0;
                putIntPref(TAG + "upTabIndex", upTabIndex);

                if (mADCompany != null) {
                    adapter.setContent(mADCompany);
                    adapter.notifyDataSetChanged();
                }
            }

        });

        mContactInfo.setText("聯絡資訊");
        mContactInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        mContactInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mContactInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        mContactInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContactInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                mContactInfo.setTextColor(ITEM_TEXT_SELECT_COLOR);
                mCompanyData.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mCompanyData.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                mIndustryInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                txtArray = configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
                upTabIndex = 1;
                putIntPref(TAG + "upTabIndex", upTabIndex);

                if (mADCompany != null) {
                    adapter.setContent(mADCompany);
                    adapter.notifyDataSetChanged();
                }
            }

        });

        mIndustryInfo.setText("產業分類");
        mIndustryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        mIndustryInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        mIndustryInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                mIndustryInfo.setTextColor(ITEM_TEXT_SELECT_COLOR);
                mCompanyData.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mCompanyData.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                mContactInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                mContactInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);


                txtArray = configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
                upTabIndex = 2;
                putIntPref(TAG + "upTabIndex", upTabIndex);

                if (mADCompany != null) {
                    adapter.setContent(mADCompany);
                    adapter.notifyDataSetChanged();
                }
            }

        });

        // Setup styles that do not depend on a listener: reset all three buttons to unselected,
        // then mark the restored tab as pressed.
        mCompanyData.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mCompanyData.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        mIndustryInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        mContactInfo.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        mContactInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

        if(upTabIndex == 0) {
            mCompanyData.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            mCompanyData.setTextColor(ITEM_TEXT_SELECT_COLOR);
        } else if(upTabIndex == 1) {
            mContactInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            mContactInfo.setTextColor(ITEM_TEXT_SELECT_COLOR);
        } else if(upTabIndex == 2) {
            mIndustryInfo.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            mIndustryInfo.setTextColor(ITEM_TEXT_SELECT_COLOR);
        }

        listView = (ListView) layoutView.findViewById(R.id.basedata_listview);

        // A cached company from before the view was recreated is handed over at once, so the rows
        // come back without a new query.
        adapter = new FinDiagAdapter();
        if(mADCompany != null){
            adapter.setContent(mADCompany);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) layoutView.findViewById(R.id.content_layout);

        // noDataText is shown in place of contentLayout when the handler finds a failed load with
        // no data.
        noDataText = (TextView) layoutView.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending HANDLER_UPDATE_LAYOUT messages, since the handler touches adapter,
        // contentLayout and noDataText, which belong to the destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only on the first resume; later resumes keep the cached reply.
        if (!dataLoaded) {
            refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }

    /**
     * Sends the query first, then replays a click on the current tab. The click restyles the
     * buttons, reloads txtArray and saves the tab. Finally a layout update is posted so the list
     * reflects whatever content is already cached while the reply is pending.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        dataLoaded = true;

        if (CommonInfo.isRDX()) {
            sendRDXTel();
        } else {
            sendTel();
        }

        if(upTabIndex == 0) {
            mCompanyData.performClick();
        } else if(upTabIndex == 1) {
            mContactInfo.performClick();
        } else if(upTabIndex == 2) {
            mIndustryInfo.performClick();
        }

        if(upTabIndex == 0) {
            txtArray = (configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "")).split(",");
        } else if(upTabIndex == 1) {
            txtArray = (configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "")).split(",");
        } else {
            txtArray = (configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "")).split(",");
        }
        if(mADCompany != null){
            adapter.setContent(mADCompany);
        }
        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

    }

    /**
     * The only message code the handler acts on; any other code returns false.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;

    /**
     * Created with no Looper argument, so messages run on the looper of the thread that built the
     * fragment. The callbacks only post here and let the handler touch the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT:

                    // The list is refreshed in every case. Visibility changes only once the
                    // outcome is known. With data, the content is shown. With a failed load
                    // (dataValid false) and no data, the no-data text is shown. While the load is
                    // still pending (null company, dataValid true), both views keep their current
                    // visibility.
                    adapter.notifyDataSetChanged();

                    if (mADCompany != null || !dataValid) {
                        if (mADCompany == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Reply handler for sendRDXTel. The progress dialog is closed first on the success and error
     * paths. On failure, dataValid is cleared and the reply's message is shown; mADCompany is not
     * reset here, so an earlier company can stay on screen.
     */
    private ICallback RDXCallback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();

            // Success requires both codes to be 0 and the result code parsed from the JSON to be
            // "000".
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content="+telegramData.json);

                // The parsed company replaces any earlier one and goes straight to the adapter;
                // the handler then decides visibility.
                mADCompany = ParserTelegram.parserSpNewCompany(telegramData.json);
                adapter.setContent(mADCompany);

                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                dataValid = false;
                ToastUtility.showMessage(activity, telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Reply handler for sendTel. The raw content bytes are turned into a string with
     * STKItemUtility.readString before parsing; the RDX path reads telegramData.json instead.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();

            String parseRes = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            // Success needs both codes to be 0 and the result code "000". If the gateway code is
            // non-zero, the content is still parsed first, on the line above.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && parseRes.equals("000")) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content="+telegramData.json);

                mADCompany = ParserTelegram.parserSpNewCompany(STKItemUtility.readString(telegramData.content));
                adapter.setContent(mADCompany);

                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                // Unlike the RDX path, a failure here also drops the cached company. With
                // dataValid false, the handler then always shows the no-data text.
                dataValid = false;
                mADCompany = null;
                ToastUtility.showMessage(activity, telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Adapter over the cached ADCompany. The list it reads depends on upTabIndex: item_company for
     * tab 0, item_communication for tab 1, item_type_quote for tab 2. Rows in tabs 0 and 1 show a
     * label and a text value. Rows in tab 2 show a market name and up to two clickable type names.
     */
    private class FinDiagAdapter extends BaseAdapter {

        /**
         * Company being shown; null means the list is empty in every tab.
         */
        private ADCompany value;

        /**
         * Sizes in pixels, recomputed from the screen width by setContent. getCount returns 0
         * while value is null, so getView never runs before setContent has set textSize.
         */
        private int textSize;
        private int colume_heigh;
        private int margin;

        /**
         * Row count for the current tab. A null company, a null list and an empty list all give 0.
         */
        @Override
        public int getCount() {
            if(upTabIndex == 0) {
                if(value == null || value.item_company == null || value.item_company.size() == 0) {
                    return 0;
                }
                return value.item_company.size();
            } else if (upTabIndex ==1) {
                if(value == null || value.item_communication == null || value.item_communication.size() == 0) {
                    return 0;
                }
                return value.item_communication.size();
            } else {
                if(value == null || value.item_type_quote == null || value.item_type_quote.size() == 0) {
                    return 0;
                }
                return value.item_type_quote.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if(upTabIndex == 0) {
                if(value == null || value.item_company == null || value.item_company.size() == 0) {
                    return null;
                }
                return value.item_company.get(position);
            } else if (upTabIndex ==1) {
                if(value == null || value.item_communication == null || value.item_communication.size() == 0) {
                    return null;
                }
                return value.item_communication.get(position);
            } else {
                if(value == null || value.item_type_quote == null || value.item_type_quote.size() == 0) {
                    return null;
                }
                return value.item_type_quote.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            View rowView = convertView;
            ViewHolder holder;

            // New rows are sized once on creation. The title is six text heights wide. The two
            // content columns start at half of what remains after seven text heights. Example:
            // width 1080 and textSize 42 give a 252 px title and two 393 px columns.
            if (rowView == null) {

                holder = new ViewHolder();

                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.stockbasedata_item, parent,
                        false);

                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) rowView.getLayoutParams();

                holder.titleView = (TextView) rowView.findViewById(R.id.item_title);
                LayoutParams titleParams = holder.titleView.getLayoutParams();
                titleParams.width = textSize * 6;
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                holder.contentView = (TextView) rowView.findViewById(R.id.item_content);
                holder.contentView.setGravity(Gravity.LEFT);

                holder.contentView.getLayoutParams().width = ((int) UICalculator.getWidth(activity) - 7 * textSize)/2;
                holder.contentView.setSingleLine(false);

                //第二欄用於產業分類
                holder.contentView2 = (TextView) rowView.findViewById(R.id.item_content2);
                holder.contentView2.getLayoutParams().width = ((int) UICalculator.getWidth(activity) - 7 * textSize)/2;

                // The holder is stored as the row's tag. The row click listener below reads it
                // back from v.getTag().
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Tab 2 titles come from the item's marketName. In tabs 0 and 1 getTitle returns "",
            // so the label is txtArray[position]. Positions beyond txtArray get an empty title.
            if (upTabIndex == 2) {
                holder.titleView.setText(getTitle(position));
            } else if (txtArray.length > position && txtArray[position] != null) {

                if (!getTitle(position).equals("")) {
                    holder.titleView.setText(getTitle(position));
                }else {
                    holder.titleView.setText(txtArray[position]);
                }
                holder.titleView.setTextColor(0xFFA3AEB2);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                holder.titleView.setText("");
            }

            // Recycled rows can move between tabs, so the column layout is reset on every bind.
            // Tabs 0 and 1 hide the second column and give the first the full width (786 px in the
            // example above); tab 2 shows both halves.
            if(upTabIndex != 2) {
                holder.contentView2.setVisibility(View.GONE);
                holder.contentView.getLayoutParams().width = (int) UICalculator.getWidth(activity) - 7 * textSize;
            }
            else {
                holder.contentView2.setVisibility(View.VISIBLE);
                holder.contentView.getLayoutParams().width = ((int) UICalculator.getWidth(activity) - 7 * textSize)/2;
            }

            // Only rows whose label contains one of the two keywords checked here get the phone
            // icon. The icon is sized to one text height and placed at the right.
            if (upTabIndex != 2 && (String) getItem(position)  != null) {
                if (txtArray.length > position && txtArray[position] != null && (txtArray[position].indexOf("總機") >= 0 || txtArray[position].indexOf("電話") >= 0)) {
                    Drawable icon_phone = getResources().getDrawable(R.drawable.icon_phone);
                    icon_phone.setBounds(0, 0, textSize, textSize);
                    holder.contentView.setText((String) getItem(position) + " ");
                    holder.contentView.setTextColor(0xFFE1E1E1);
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.contentView.setCompoundDrawables(null, null, icon_phone, null);
                } else {
                    holder.contentView.setText((String) getItem(position)+" ");
                    holder.contentView.setText((String) getItem(position));
                    holder.contentView.setTextColor(0xFFFFFFFF);
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.contentView.setCompoundDrawables(null, null, null, null);
                }
            }

            // Tab 2 content. Row 0 shows only its first type name. Other rows show up to two
            // names, and a row with no names shows blanks. Each name is padded with a trailing
            // space.
            if (upTabIndex == 2) {
                ADCompanyTypeQuoteItem item = (ADCompanyTypeQuoteItem) getItem(position);
                if (position == 0 && item.typeNames != null) {
                    holder.contentView.setText(item.typeNames.get(0)+" ");
                    holder.contentView2.setText(" ");
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.contentView.setCompoundDrawables(null, null, null, null);
                } else {
                    if (item.typeNames == null) {
                        holder.contentView.setText(" ");
                        holder.contentView2.setText(" ");
                    } else {
                        if (item.typeNames.size() > 1) {
                            holder.contentView.setText(item.typeNames.get(0) + " ");
                            holder.contentView2.setText(item.typeNames.get(1) + " ");
                        } else {
                            holder.contentView.setText(item.typeNames.get(0) + " ");
                            holder.contentView2.setText(" ");
                        }
                    }
                    holder.contentView2.setTextColor(0xFF00C0BA);
                    holder.contentView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.contentView.setCompoundDrawables(null, null, null, null);
                }

                holder.contentView.setTextColor(0xFF00C0BA);
            }
            // 撥打電話 listener
            if (upTabIndex != 2) {
                holder.contentView2.setOnClickListener(null);
                // Dials only when the row's title contains one of the two keywords used for the
                // icon. The number is the shown text, trailing space included. ACTION_CALL starts
                // the call directly, which Android allows only with the call-phone permission.
                rowView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ViewHolder holder = (ViewHolder) v.getTag();
                        String number = holder.contentView.getText().toString();
                        String title = holder.titleView.getText().toString();
                        if (title != null && (title.indexOf("總機") >= 0 || title.indexOf("電話") >= 0)) {
                            if (number != null) {
                                Log.d(TAG, " calling");
                                Uri uri = Uri.parse("tel:" + number);
                                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                                startActivity(intent);
                            }

                        }
                    }
                });

                // Tapping the value dials for fixed positions only: row 4 in tab 0, rows 2 and 6
                // in tab 1. It does not check the label.
                holder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String Tv = ((TextView) v).getText().toString();
                        if ((upTabIndex == 0 && position == 4)
                                || (upTabIndex == 1 && (position == 2 || position == 6))) {
                            Log.d(TAG, " calling");
                            Uri uri = Uri.parse("tel:" + Tv);
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Tapping the first type name opens the market list for the first quote code,
                // prefixed with "STK". Before that, the parent fragment's onActivityResult gets
                // request code 1031 with the current group, page index and tab. Nothing happens
                // when the item has no codes.
                holder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ADCompanyTypeQuoteItem item = (ADCompanyTypeQuoteItem) getItem(position);
                        if ((item.typeQuoteCodes == null)
                                || (item.typeQuoteCodes.size() == 0)) {
                        } else {
                            Intent data = new Intent();
                            data.putExtra("NativeBackGroup", nativeGroupPos);
                            data.putExtra("NativeBackIndex", pageIndex);
                            data.putExtra("NativeBackTab", upTabIndex);
                            getParentFragment().onActivityResult(1031, 0, data);

                            String market = "STK" + item.typeQuoteCodes.get(0);
                            Bundle eventBundle = new Bundle();
                            eventBundle.putString("FunctionType", "EventManager");

                            Bundle bundle = new Bundle();
                            bundle.putString("MarketType", market);
                            bundle.putString("FunctionName", item.typeNames.get(0));

                            eventBundle.putString("FunctionEvent", "FinanceListManager");
                            eventBundle.putBundle("Config", bundle);
                            host.doFunctionEvent(eventBundle);
                        }
                    }
                });
                // Same as the first column but uses the second code and name, so it needs at least
                // two quote codes; with fewer the tap does nothing.
                holder.contentView2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final ADCompanyTypeQuoteItem item = (ADCompanyTypeQuoteItem) getItem(position);
                        if ((item.typeQuoteCodes == null)
                                || (item.typeQuoteCodes.size() < 2)) {
                        } else {
                            Intent data = new Intent();
                            data.putExtra("NativeBackGroup", nativeGroupPos);
                            data.putExtra("NativeBackIndex", pageIndex);
                            data.putExtra("NativeBackTab", upTabIndex);
                            getParentFragment().onActivityResult(1031, 0, data);

                            String market = "STK" + item.typeQuoteCodes.get(1);
                            Bundle eventBundle = new Bundle();
                            eventBundle.putString("FunctionType", "EventManager");

                            Bundle bundle = new Bundle();
                            bundle.putString("MarketType", market);
                            bundle.putString("FunctionName", item.typeNames.get(1));

                            eventBundle.putString("FunctionEvent", "FinanceListManager");
                            eventBundle.putBundle("Config", bundle);
                            host.doFunctionEvent(eventBundle);

                        }
                    }
                });
                rowView.setOnClickListener(null);
            }

            holder.titleView.invalidate();
            holder.contentView.invalidate();
            holder.contentView2.invalidate();
            rowView.invalidate();
            return rowView;
        }

        /**
         * Gives a title only in tab 2 and only for an in-range row with a non-null marketName;
         * otherwise "".
         */
        public String getTitle(int position) {

            if (upTabIndex == 2) {
                if (value != null && value.item_type_quote != null && value.item_type_quote.size() > position && value.item_type_quote.get(position).marketName != null) {
                    return value.item_type_quote.get(position).marketName;
                }
            }
            return "";

        }

        /**
         * Swaps in the company without notifying the list; callers call notifyDataSetChanged or
         * post the handler message. It also recomputes the row sizes from the screen width.
         */
        public void setContent(ADCompany value) {
            this.value = value;
            textSize = (int)UICalculator.getRatioWidth(activity, 14);
            colume_heigh = (int)UICalculator.getRatioWidth(activity, 32);
            margin = (int)UICalculator.getRatioWidth(activity, 5);
        }

    }

    /**
     * Row views cached in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView contentView2;
    }

}
