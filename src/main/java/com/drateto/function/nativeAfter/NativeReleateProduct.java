/*
 * Shows the products related to one stock on three tabs: warrants, futures and options. A warrant
 * query, sent either as an RDX request or to server "S", returns the warrant list together with a
 * futures code and an option code. The futures and options tabs can only query once those codes
 * are known, so until then they fall back to the warrant query, and its callback re-clicks the
 * selected tab. Each network callback stores its result in shared fields and posts
 * HANDLER_UPDATE_LAYOUT, and that one handler case chooses between the no-data text, the
 * not-supported text and the tab's list. setSTKItem clears every cached result, so the next tab
 * click queries again, and tapping a row opens stock detail or the option frame.
 */
package com.drateto.function.nativeAfter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.telegram.utility.RDXTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeRelateOption;
import com.drateto.variable.object.nativeafter.NativeRelateWarrants;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 產品別的相關商品分頁
 */
public class NativeReleateProduct extends NativeAfterBaseFragment {
    /**
     * Also used as the prefix of the preference key that stores the selected tab, so the stored
     * key is the simple class name followed by "select_index".
     */
    private static String TAG = NativeReleateProduct.class.getSimpleName();
    /**
     * Only gates the Log.d calls; nothing else in this class reads it.
     */
    private static boolean DEBUG = false;

    private LinearLayout contentLayout, contentView;
    private View layout_2;
    private DratetoButton btnWarrants, btnFuture, btnOptions;
    /**
     * The last parsed warrant response. When it is non-null together with mWarrants, the tab
     * handlers know a warrant query has completed even if the futures or option code never
     * arrived.
     */
    private NativeRelateWarrantsList list;
    /**
     * A comma-separated list of markets that deregisterMarketProduct splits and releases. It
     * starts empty, and an empty string splits to a single empty entry, which is skipped.
     */
    private String registerMarket = "";
    /**
     * idCode is the stock code sent in every warrant, futures and option query. optCode comes from
     * the warrant response and is used by non-RDX option queries and clicks, while pJoptCode is
     * taken from the RDX option response.
     */
    private String idCode, idName, optCode, mFeatureCode, pJoptCode;
    private String itemCode, itemName;
    private String[] mPositionList, originalPositionList;
    /**
     * Maps a futures item code to its index in mFutureSTK; both push handlers look items up
     * through it. sendFeature and sendRDXFutureTel replace it with a new, empty Bundle before each
     * futures query.
     */
    private Bundle mPosition; // 對應所有項目在陣列中的排序
    private LinearLayout layoutListItem;
    private ListView listViewWarrants, listViewFeatures, listViewOptions;
    private WarrantsAdapter mWarrantsadapter;
    private FeaturesAdapter mFeatruresdapter;
    private OptionsAdapter mOptionsadapter;
    private ArrayList<STKItem> mItemData;
    private ArrayList<STKItem> originalItemData;
    /**
     * Futures rows shown on tab 1. futureCallback replaces it only when the parsed response has at
     * least one item, so an empty response keeps the previous list.
     */
    private ArrayList<STKItem> mFutureSTK;
    private TextView textItemName, textItemTypePrice, textItemPriceUpDn, textItemDateRang, notSupportView;
    /**
     * A quarter of the screen width, truncated to an int; for example, a width of 1080 gives 270.
     */
    private int txtWidth;
    private final int ITEM_TEXT_DEFAULT_COLOR = -6050126; // 未選中的字之顏色
    private final int ITEM_TEXT_SELECT_COLOR = -1973791; // 選中的字之顏色
    private String SendTelContent;
    /**
     * functionNoData means the stock has no related products at all (both codes are "0", or the
     * non-RDX warrant query failed), which hides the whole page behind noDataText.
     * isSelectTypeNoData means only the current tab has nothing; every tab click resets it.
     */
    private boolean functionNoData = false, isSelectTypeNoData = false; // 功能無資料
    private ArrayList<NativeRelateOption> mOption;
    /**
     * Warrants after sortWarrants has reordered them, so the layout handler binds the sorted
     * order.
     */
    private ArrayList<NativeRelateWarrants> mWarrants; // 商品資料

    /**
     * Restored from preferences in onCreate and written back on every tab click, so a recreated
     * page opens on the last tab that was used.
     */
    private int select_index = 0;//0:權證 1:期貨 2:選擇權
    private int select_indexDefault = 0;
    /**
     * Passed as the upper bound when select_index is read back from preferences.
     */
    private int select_indexLimit = 2; // 0~2

    /**
     * refreshData sets needRefresh, and each tab click clears it before querying. onResume calls
     * refreshData only when the flag is still set. isOrignal is set back to true when the view is
     * destroyed.
     */
    private boolean isOrignal = true, isShowDelay = false,
            needRefresh = false;

    /**
     * The two message codes handled by handler: one redraws from the cached fields, the other
     * replays the selected tab's click.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_PERFORM_CLICK = 1;
    /**
     * handlerData drops every push update while this is false, and it is initialised to false.
     */
    private boolean canPush = false; // 判斷是推搬或報價功能被開啟了, 如果是才能更新資料
    // Call back function

    /**
     * 權證電文
     */
    private ICallback RDXWarrantCallback = new ICallback() {

        // Handles the RDX warrant response. A body is accepted only when both transport codes are
        // 0 and the parsed result is "000"; every other outcome shows the server message and
        // redraws with the existing state.
        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                // The result code parsed from the body must be "000". Any other falls into the
                // toast branch.
                if ("000".equals(ParserTelegram.parseResult(telegramData.json))) {
                    String responseContent = telegramData.json;
                    if (DEBUG)
                        Log.d(TAG, "telegramData.content="
                                + telegramData.json);
                    list = ParserTelegram.parserSpNewStock(responseContent);
                    // These codes decide what the futures and options tabs do. "0" makes that tab
                    // show its no-data text, and any other value is sent as the query key.
                    mFeatureCode = list.feature_code;
                    optCode = list.Opt_code;
                    if (list.list != null) {
                        // mWarrants gets its own copy, which sortWarrants then reorders. The
                        // adapter is given the unsorted list here, and the layout message later
                        // rebinds it to mWarrants.
                        mWarrants = (ArrayList<NativeRelateWarrants>) list.list.clone();
                        sortWarrants();
                        mWarrantsadapter.setContent(list.list);
                    } else {
                        // With no warrants, both codes being "0" means there is nothing related at
                        // all. Otherwise only the warrant tab is empty, and the other tabs may
                        // still have data.
                        if (mFeatureCode.equals("0")
                                && optCode.equals("0")) {
                            noDataText
                                    .setText(messageProperties
                                            .getProperty("LISTVIEW_NO_DATA"));
                            functionNoData = true;
                        } else {
                            isSelectTypeNoData = true;
                        }
                    }

                    // A non-zero tab means the warrant query was only a prerequisite. For example,
                    // with select_index 2, replaying btnOptions' click now finds optCode set and
                    // sends the option query.
                    if (select_index != 0) {
                        handler.sendEmptyMessage(HANDLER_PERFORM_CLICK);
                    } else {
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    }
                } else {
                    ToastUtility.showMessage(context, telegramData.message);// 顯示Server回傳原因
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                }
            } else {
                ToastUtility.showMessage(context, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);

            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility
                    .showMessage(
                            context,
                            messageProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * 權證電文
     */
    private ICallback queryWarrantsTW = new ICallback() {

        // Handles the non-RDX warrant response. The content bytes are read as a string and the
        // result code is parsed before the transport codes are checked, and the result must equal
        // "000".
        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();
            String result = STKItemUtility.readString(telegramData.content);
            result = ParserTelegram.parseResult(result);

            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0
                    && result.equals("000")) {// 0表示成功，抓到資料
                String responseContent = STKItemUtility
                        .readString(telegramData.content); // 取得Server回傳內容
                if (DEBUG)
                    Log.d(TAG, "telegramData.content="
                            + telegramData.json);
                list = new NativeRelateWarrantsList();
                list = ParserTelegram.parserSpNewStock(responseContent);
                mFeatureCode = list.feature_code;
                optCode = list.Opt_code;
                if (list.list != null) {
                    // The same copy-then-sort step as the RDX path, so mWarrants holds the sorted
                    // order and the parsed list keeps the server order.
                    mWarrants = (ArrayList<NativeRelateWarrants>) list.list.clone();
                    sortWarrants();
                    mWarrantsadapter.setContent(list.list);
                } else {
                    if (mFeatureCode.equals("0") && optCode.equals("0")) {
                        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
                        functionNoData = true;
                    } else {
                        isSelectTypeNoData = true;
                    }
                }

                if (select_index != 0) {
                    handler.sendEmptyMessage(HANDLER_PERFORM_CLICK);
                } else {
                    handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                }
            } else {
                // On failure every cached code is cleared and functionNoData is set, so the layout
                // update below hides the page behind noDataText. Until setSTKItem resets the flag,
                // later layout updates still take that branch first.
                mWarrants = null;
                list = null;
                mFeatureCode = null;
                optCode = null;
                pJoptCode = null;
                functionNoData = true;
                ToastUtility.showMessage(context, telegramData.message);// 顯示Server回傳原因
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);

            }
        }

        // Unlike the RDX warrant timeout, this one posts no layout update, so the page keeps
        // whatever it showed before.
        @Override
        public void callbackTimeout() {
            ToastUtility
                    .showMessage(
                            context,
                            messageProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));// 顯示"向伺服器交換數據逾時"

            host.dismissProgressDialog();
        }
    };

    /**
     * 商品電文
     */
    private ICallback futureCallback = new ICallback() {

        // Handles the futures response for both paths. The progress dialog is dismissed before the
        // isAdded check, so it closes even when the fragment has already been detached.
        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();
            if (!isAdded())
                return;
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                STKItemArray stkItemArray;
                // RDX responses are parsed as JSON and the others as a binary QUERY response; both
                // parsers receive a copy of the content bytes.
                if (CommonInfo.isRDX()) {
                    stkItemArray = ParserTelegram.parseSTKJSON(CommonUtility
                            .copyByteArray(telegramData.content)
                    );
                } else
                    stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                            CommonUtility.copyByteArray(telegramData.content)
                    );
                // A zero count leaves mFutureSTK unchanged, so the previous rows, or null, are
                // bound again below.
                if (stkItemArray.count > 0) {
                    mFutureSTK = stkItemArray.list;
                }
                mFeatruresdapter.setContent(mFutureSTK);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                ToastUtility.showMessage(context, telegramData.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            host.dismissProgressDialog();
            if (!isAdded())
                return;
            ToastUtility
                    .showMessage(
                            context,
                            messageProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));// 顯示"向伺服器交換數據逾時"

        }
    };

    /**
     * Receives pushed quotes and messages. Quotes are sent on to handlerData only when their code
     * is in mPosition; messages are shown by the host and may trigger a redraw of the futures
     * list.
     */
    private IObserver callbackPush = new IObserver() {

        @Override
        public void pushAlarm(String apn, String content, byte[] originalData) {
            // Only the first item of the push payload is used.
            STKItemArray itemSet = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH,
                    CommonUtility.copyByteArray(originalData)
            );
            STKItem stkItem = itemSet.list.get(0);
            // msg.what carries the item's index in mFutureSTK instead of a message type, which is
            // why handlerData reads the position from it.
            if (mPosition.containsKey(stkItem.code)) {
                Message msg = new Message();
                msg.what = mPosition.getInt(stkItem.code);
                msg.obj = stkItem;
                handlerData.sendMessage(msg);
            }
        }

        @Override
        public void pushMessage(String subject, String msg) {
            host.setPushMessage(activity, msg);
            try {
                // The message must have at least two ";" fields, and the second must have at least
                // seven "@@" tokens. For example, "a;p@@q@@r@@s@@t@@u@@2330" gives token[6]
                // "2330"; shorter messages throw and are caught below.
                String[] result = msg.split(";");
                String[] token = result[1].split("@@");
                if (mPosition != null && mPosition.containsKey(token[6])) {
                    mFeatruresdapter.setContent(mFutureSTK);
                    handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * 商品更新
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            STKItemArray data = (STKItemArray) msg.obj;
            Iterator<STKItem> itemSet = data.list.iterator();
            while (itemSet.hasNext()) {
                STKItem stkItem = itemSet.next();
                // Bundle.getInt returns 0 for a missing key, so a code that is not in mPosition
                // resolves to the first row for the fraction check below.
                int pos = mPosition.getInt(stkItem.code);
                String deal = stkItem.deal;

                // Fraction formatting applies only when the stored row shows fractions and the
                // incoming item has no "I_E3" tag. The conversion uses the stored row's specialTag
                // with the incoming deal.
                if (CommonUtility.isShowFraction(context, mFutureSTK.get(pos))) {
                    if (stkItem.specialTag == null
                            || !stkItem.specialTag.containsKey("I_E3"))
                        STKItemUtility.convertFractionFormat(
                                mFutureSTK.get(pos).specialTag, stkItem.deal);
                }

                STKItem stkItemOld = new STKItem();
                STKItem stkItemNew = new STKItem();
                STKItemUtility.copyItem(stkItemOld, stkItem);
                STKItemUtility.copyItem(stkItemNew, mFutureSTK.get(pos));
                STKItemUtility.updateItem(stkItemNew, stkItemOld);

                // Every row whose code matches is updated, not only the one at pos. The name is
                // copied first; then, if both upDnPrice and range are null, the scan stops for
                // this item and its deal is not copied.
                for (int i = 0; i < mFutureSTK.size(); i++) {
                    if (mFutureSTK.get(i).code
                            .equals(stkItem.code)) {
                        String name = stkItem.name;
                        if (name != null)
                            mFutureSTK.get(i).name = name;
                        String upDnPrice = stkItem.upDnPrice;
                        String dealText = stkItem.deal;
                        String range = stkItem.range;
                        if (upDnPrice == null && range == null) {
                            break;
                        }
                        // Each field is overwritten only when the pushed value is non-null. For
                        // example, an update with deal "101" and range null changes the deal and
                        // keeps the old range.
                        if (upDnPrice != null) {
                            mFutureSTK.get(i).upDnPrice = upDnPrice;
                        }
                        if (dealText != null) {
                            mFutureSTK.get(i).deal = dealText;
                        }
                        if (range != null) {
                            mFutureSTK.get(i).range = range;
                        }
                    }
                }

            }

            mFeatruresdapter.setContent(mFutureSTK);
            handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            return true;
        }
    });
    /**
     * Applies one pushed quote from callbackPush to mFutureSTK, where msg.what is the row index
     * from mPosition. It does nothing until canPush is true.
     */
    private Handler handlerData = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (!canPush) {
                return true;
            }

            int pos = msg.what;
            STKItem stkItem = (STKItem) msg.obj;

            String deal = stkItem.deal;

            // The same fraction rule as handlerQueryData: convert using the stored row's
            // specialTag unless the push carries an "I_E3" tag.
            if (CommonUtility.isShowFraction(context, mFutureSTK.get(pos))) {
                if (stkItem.specialTag == null
                        || !stkItem.specialTag.containsKey("I_E3"))
                    STKItemUtility.convertFractionFormat(
                            mFutureSTK.get(pos).specialTag, stkItem.deal);
            }

            STKItem stkItemOld = new STKItem();
            STKItem stkItemNew = new STKItem();
            STKItemUtility.copyItem(stkItemOld, stkItem);
            STKItemUtility.copyItem(stkItemNew, mFutureSTK.get(pos));
            STKItemUtility.updateItem(stkItemNew, stkItemOld);

            for (int i = 0; i < mFutureSTK.size(); i++) {
                if (mFutureSTK.get(i).code.equals(stkItem.code)) {
                    String name = stkItem.name;
                    if (name != null)
                        mFutureSTK.get(i).name = name;
                    String upDnPrice = stkItem.upDnPrice;
                    String dealText = stkItem.deal;
                    String range = stkItem.range;
                    // Unlike handlerQueryData, returning here also skips the adapter rebind and
                    // the layout update.
                    if (upDnPrice == null && range == null) {
                        return true;
                    } else {
                        if (upDnPrice != null) {
                            mFutureSTK.get(i).upDnPrice = upDnPrice;
                        }
                        if (dealText != null) {
                            mFutureSTK.get(i).deal = dealText;
                        }
                        if (range != null) {
                            mFutureSTK.get(i).range = range;
                        }
                    }
                }
            }

            mFeatruresdapter.setContent(mFutureSTK);
            handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

            return true;
        }
    });
    /**
     * The main UI handler. Network callbacks post to it instead of touching views directly, and
     * HANDLER_UPDATE_LAYOUT checks its states in this order: no function data, then no data for
     * the tab, then warrants still missing on tab 0, then normal content.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT:
                    if (functionNoData) {
                        contentLayout.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);
                        notSupportView.setVisibility(View.GONE);
                        noDataText.setText(messageProperties
                                .getProperty("LISTVIEW_NO_DATA"));
                        noDataText.setVisibility(View.VISIBLE);
                    } else if (isSelectTypeNoData) {
                        // The tab bar stays visible so the user can switch tabs, and only the list
                        // area is replaced by the tab-specific message.
                        contentLayout.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                        if (select_index == 0) {
                            notSupportView.setText(messageProperties
                                    .getProperty("AFTER_WARRENT_NO_DATA"));
                        }else if (select_index == 1) {
                            notSupportView.setText(messageProperties
                                    .getProperty("AFTER_FUTURE_NO_DATA"));
                        }else if (select_index == 2) {
                            notSupportView.setText(messageProperties
                                    .getProperty("AFTER_OPTION_NO_DATA"));
                        } else {
                            notSupportView.setText(messageProperties
                                    .getProperty("AFTER_NOT_SUPPORT"));
                        }
                        notSupportView.setVisibility(View.VISIBLE);

                        noDataText.setVisibility(View.GONE);
                    } else if (mWarrants == null && select_index == 0) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.VISIBLE);
                        notSupportView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                    }

                    // All three adapters are rebound on every update, so hidden lists also hold
                    // the latest data when their tab is chosen; setContent also recomputes sizes
                    // each time.
                    mWarrantsadapter.setContent(mWarrants);
                    mFeatruresdapter.setContent(mFutureSTK);
                    mOptionsadapter.setContent(mOption);
                    mWarrantsadapter.notifyDataSetChanged();
                    mFeatruresdapter.notifyDataSetChanged();
                    mOptionsadapter.notifyDataSetChanged();
                    // The header labels and list visibility must match the block in onCreateView.
                    // The options tab has no header row, so layoutListItem is hidden there.
                    if (select_index == 0) {
                        textItemName.setText("權證名稱");
                        textItemTypePrice.setText("類型");
                        textItemPriceUpDn.setText("履約價");
                        textItemDateRang.setText("最後交易日");

                        listViewWarrants.setVisibility(View.VISIBLE);
                        listViewFeatures.setVisibility(View.GONE);
                        listViewOptions.setVisibility(View.GONE);

                        layoutListItem.setVisibility(View.VISIBLE);
                    } else if (select_index == 1) {
                        textItemName.setText("商品");
                        textItemTypePrice.setText("成交");
                        textItemPriceUpDn.setText("漲跌");
                        textItemDateRang.setText("幅度");
                        listViewWarrants.setVisibility(View.GONE);
                        listViewFeatures.setVisibility(View.VISIBLE);
                        listViewOptions.setVisibility(View.GONE);

                        layoutListItem.setVisibility(View.VISIBLE);
                    } else {
                        listViewWarrants.setVisibility(View.GONE);
                        listViewFeatures.setVisibility(View.GONE);
                        listViewOptions.setVisibility(View.VISIBLE);

                        layoutListItem.setVisibility(View.GONE);

                    }
                    break;
                case HANDLER_PERFORM_CLICK:
                    // Replays the selected tab's click so it can query, now that the warrant
                    // response has set the codes it needs.
                    if (select_index == 0)
                        btnWarrants.performClick();
                    else if (select_index == 1)
                        btnFuture.performClick();
                    else if (select_index == 2)
                        btnOptions.performClick();

                    break;

                default:
                    // Unknown codes return false, so the message is not consumed by this callback.
                    return false;
            }
            return true;
        }
    });

    /**
     * On first creation the stock code comes from the arguments, and after recreation it comes
     * from the saved state. A moveTabTo argument other than -1 is written to preferences so the
     * clamped read below returns it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            idCode = getArguments().getString("stkID", "");
            // moveTabTo only applies when present. It is stored so the preference read below
            // returns it.
            if (getArguments().getInt("moveTabTo", -1) != -1) {
                select_index = getArguments().getInt("moveTabTo", -1);
                putIntPref(TAG + "select_index", select_index);
            }
        } else {
            idCode = savedInstanceState.getString("stkID");
        }

        // The tab always comes from preferences, with default 0 and limit 2.
        select_index = getIntPrefLimited(TAG + "select_index", select_indexDefault, select_indexLimit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);

        txtWidth = (int) UICalculator.getWidth(context) / 4;

        // Every view field below is looked up in this layout, so each must exist in
        // native_relate_purduct.
        layout_2 = inflater.inflate(R.layout.native_relate_purduct, container, false);
        LinearLayout layout_1 = (LinearLayout) layout_2.findViewById(R.id.tab_layout);
        layout_1.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 30);

        btnWarrants = (DratetoButton) layout_2.findViewById(R.id.btn_warrants);
        btnFuture = (DratetoButton) layout_2.findViewById(R.id.btn_features);
        btnOptions = (DratetoButton) layout_2.findViewById(R.id.btn_options);

        btnWarrants.setText("權證");
        btnWarrants.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 13));
        btnWarrants.setTextColor(ITEM_TEXT_SELECT_COLOR);
        btnWarrants.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        // The warrants tab queries only while mWarrants is null; after that it redraws from the
        // cached sorted list.
        btnWarrants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing needRefresh stops onResume from repeating a refresh that this click
                // already handles. Clearing isSelectTypeNoData drops the previous tab's
                // not-supported state.
                needRefresh = false;
                isSelectTypeNoData = false;
                btnWarrants.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                btnWarrants.setTextColor(ITEM_TEXT_SELECT_COLOR);

                btnFuture.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                btnFuture.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                btnOptions.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                btnOptions.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                if (mWarrants == null) {
                    if (CommonInfo.isRDX()) {
                        sendRDXWarrantTel();
                    } else {
                        sendWarrantTel();
                    }
                }
                // Set after the query is sent. The warrant callback checks select_index, and with
                // 0 it only redraws instead of replaying a click.
                select_index = 0;
                putIntPref(TAG + "select_index", select_index);
                if (mWarrants != null) {
                    mWarrantsadapter.setContent(mWarrants);
                    mWarrantsadapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                }

            }
        });

        btnFuture.setText("期貨");
        btnFuture.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 13));
        btnFuture.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        btnFuture.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // The futures tab needs mFeatureCode from the warrant response. Null with warrants loaded
        // means no futures, and null without them fetches warrants first. "0" means no futures,
        // the same tab with rows cached reuses them, and otherwise the futures list is queried.
        btnFuture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needRefresh = false;
                isSelectTypeNoData = false;
                btnFuture.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                btnFuture.setTextColor(ITEM_TEXT_SELECT_COLOR);

                btnWarrants.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                btnWarrants.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                btnOptions.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                btnOptions.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                if (mFeatureCode == null) {
                    if (mWarrants != null && list != null) {
                        isSelectTypeNoData = true;
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    } else if (CommonInfo.isRDX()) {
                        sendRDXWarrantTel();
                    } else {
                        sendWarrantTel();
                    }
                } else {
                    if (mFeatureCode.equals("0")) {
                        isSelectTypeNoData = true;
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    } else if (select_index == 1 && mFutureSTK != null){
                        //if no change ,load old data
                    } else if (CommonInfo.isRDX()) {
                        sendRDXFutureTel();
                    } else {
                        sendFeature();
                    }
                }

                select_index = 1;
                putIntPref(TAG + "select_index", select_index);
                if (mFutureSTK != null) {
                    mFeatruresdapter.setContent(mFutureSTK);
                    mFeatruresdapter.notifyDataSetChanged();
                }
                // Always posted, so the tab switches at once and shows the cached list, or an
                // empty one, while any query is pending.
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }
        });

        btnOptions.setText("選擇權");
        btnOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 13));
        btnOptions.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        btnOptions.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // The options tab follows the same rules as the futures tab, keyed on optCode. A null
        // optCode is first filled from the parsed list, if there is one.
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needRefresh = false;
                isSelectTypeNoData = false;
                btnOptions.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                btnOptions.setTextColor(ITEM_TEXT_SELECT_COLOR);

                btnWarrants.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                btnWarrants.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                btnFuture.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                btnFuture.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                if (optCode == null && list != null && list.Opt_code != null) {
                    optCode = list.Opt_code;
                }
                if (optCode == null) {
                    if (mWarrants != null && list != null) {
                        isSelectTypeNoData = true;
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    } else {
                        // The layout update goes before the warrant query so the tab switches
                        // immediately; the warrant callback then replays this click because
                        // select_index is 2.
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                        if (CommonInfo.isRDX()) {
                            sendRDXWarrantTel();
                        } else {
                            sendWarrantTel();
                        }
                    }
                } else {
                    if (optCode.equals("0")) {
                        isSelectTypeNoData = true;
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    } else if (select_index == 2 && mOption != null){
                        //if no change ,load old data
                    } else if (CommonInfo.isRDX()) {
                        sendRDXOptTel();
                    } else {
                        queryOptEx();
                    }
                }

                select_index = 2;
                putIntPref(TAG + "select_index", select_index);
                if (mOption != null) {
                    mOptionsadapter.setContent(mOption);
                    mOptionsadapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }
        });

        // Every tab is reset to the unselected style first, so only the tab restored from
        // select_index ends up highlighted.
        btnWarrants.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        btnWarrants.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        btnFuture.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        btnFuture.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        btnOptions.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        btnOptions.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        if (select_index == 0) {
            btnWarrants.setTextColor(ITEM_TEXT_SELECT_COLOR);
            btnWarrants.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        } else if (select_index == 1) {
            btnFuture.setTextColor(ITEM_TEXT_SELECT_COLOR);
            btnFuture.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        } else if (select_index == 2) {
            btnOptions.setTextColor(ITEM_TEXT_SELECT_COLOR);
            btnOptions.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }

        contentView = (LinearLayout) layout_2
                .findViewById(R.id.content_view);

        layoutListItem = (LinearLayout) layout_2.findViewById(R.id.list_item);
        layoutListItem.setBackgroundColor(-16184821);

        textItemName = (TextView) layout_2.findViewById(R.id.item_name);
        textItemName.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                context, 20);

        textItemPriceUpDn = (TextView) layout_2.findViewById(R.id.item_price_updn);
        textItemPriceUpDn.getLayoutParams().height = (int) UICalculator
                .getRatioWidth(
                        context, 20);
        textItemPriceUpDn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(
                context, 12));

        textItemDateRang = (TextView) layout_2.findViewById(R.id.item_date_range);
        textItemDateRang.getLayoutParams().height = (int) UICalculator
                .getRatioWidth(
                        context, 20);
        textItemDateRang.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(
                context, 12));

        textItemTypePrice = (TextView) layout_2.findViewById(R.id.item_type_price);

        textItemTypePrice.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                context, 20);
        textItemTypePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(
                context, 12));

        listViewWarrants = (ListView) layout_2
                .findViewById(R.id.warrants_listview);
        listViewFeatures = (ListView) layout_2
                .findViewById(R.id.features_listview);
        listViewOptions = (ListView) layout_2
                .findViewById(R.id.options_listview);

        mWarrantsadapter = new WarrantsAdapter();
        mFeatruresdapter = new FeaturesAdapter();
        mOptionsadapter = new OptionsAdapter();

        // mWarrants is a field of the fragment, so it outlives a destroyed view, and a recreated
        // view is refilled from it without a new query.
        if (mWarrants != null) {
            mWarrantsadapter.setContent(mWarrants);
        }
        listViewWarrants.setAdapter(mWarrantsadapter);
        listViewFeatures.setAdapter(mFeatruresdapter);
        listViewOptions.setAdapter(mOptionsadapter);

        contentLayout = (LinearLayout) layout_2
                .findViewById(R.id.content_layout);
        noDataText = (TextView) layout_2
                .findViewById(R.id.no_data_text);
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
        notSupportView = (TextView) layout_2
                .findViewById(R.id.not_support_view);
        // Default text; the layout handler replaces it with the tab's own no-data message whenever
        // isSelectTypeNoData is set.
        notSupportView.setText(messageProperties.getProperty("AFTER_NOT_SUPPORT"));
        notSupportView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));

        // The initial header labels and list visibility for the restored tab, matching the
        // HANDLER_UPDATE_LAYOUT branch.
        if (select_index == 0) {
            textItemName.setText("權證名稱");
            textItemTypePrice.setText("類型");
            textItemPriceUpDn.setText("履約價");
            textItemDateRang.setText("最後交易日");

            listViewWarrants.setVisibility(View.VISIBLE);
            listViewFeatures.setVisibility(View.GONE);
            listViewOptions.setVisibility(View.GONE);

            layoutListItem.setVisibility(View.VISIBLE);
        } else if (select_index == 1) {
            textItemName.setText("商品");
            textItemTypePrice.setText("成交");
            textItemPriceUpDn.setText("漲跌");
            textItemDateRang.setText("幅度");

            listViewWarrants.setVisibility(View.GONE);
            listViewFeatures.setVisibility(View.VISIBLE);
            listViewOptions.setVisibility(View.GONE);

            layoutListItem.setVisibility(View.VISIBLE);
        } else {
            listViewWarrants.setVisibility(View.GONE);
            listViewFeatures.setVisibility(View.GONE);
            listViewOptions.setVisibility(View.VISIBLE);

            layoutListItem.setVisibility(View.GONE);

        }

        return layout_2;
    }

    /**
     * Releases the markets listed in registerMarket, skipping empty entries. On RDX, each
     * non-empty entry sends one remove-push request listing every entry, each followed by a comma.
     * Otherwise each entry is deregistered from the server named for its market type.
     */
    private void deregisterMarketProduct() {
        if (registerMarket != null) {
            String[] marketArray = registerMarket.split(",");
            for (int i = 0; i < marketArray.length; i++) {
                if (marketArray[i].length() <= 0) continue;
                if (CommonInfo.isRDX()) {
                    String removePushList = "";
                    if (marketArray.length > 0) {
                        for (int j = 0; j < marketArray.length; j++) {
                            removePushList += marketArray[j] + ",";
                        }
                    }
                    PublishTelegram.getInstance().publishQueryPushTelegram(FunctionTelegram.getInstance().removePush(removePushList),null);
                } else {
                    PublishTelegram.getInstance().deregister(PublishTelegram.getInstance().getServerNameFromMarketType(marketArray[i],false));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending layout and click messages so nothing touches the destroyed views, then
        // stops market pushes and removes the push observer.
        handler.removeCallbacksAndMessages(null);
        isOrignal = true;
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (messageProperties == null) {
            messageProperties = CommonUtility.getMessageProperties(context);
        }
        if (configProperties == null) {
            configProperties = CommonUtility.getConfigProperties(context);
        }

        // The flag is cleared before refreshData runs, so the refresh is not repeated on the next
        // resume.
        if (needRefresh) {
            needRefresh = false;
            refreshData();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the stock code is saved; the selected tab is restored from preferences in onCreate.
        outState.putString("stkID",idCode);
    }

    /**
     * Marks a refresh as pending and replays the current tab's click. Because tabs reuse cached
     * data, a click only queries when the cache is empty, for example after setSTKItem.
     */
    @Override
    public void refreshData() {
        super.refreshData();

        needRefresh = true;
        if (select_index == 0) {
            btnWarrants.performClick();
        }else if (select_index == 1) {
            btnFuture.performClick();
        }else if (select_index == 2) {
            if(btnOptions.hasOnClickListeners()){
                btnOptions.performClick();
            }else{
                btnOptions.performClick();
            }
        }
    }

    /**
     * Queries up to 100 items, starting at 0, for mFeatureCode from the server matched to that
     * market type; futureCallback handles the reply. The futures index map and originalItemData
     * are reset first.
     */
    private void sendFeature() {
        if (originalItemData == null) {
            originalItemData = new ArrayList<STKItem>();
        } else {
            originalItemData.clear();
        }
        mPosition = new Bundle();
        PublishTelegram pt = PublishTelegram.getInstance();

        // Without the code there is nothing to query. If warrants are missing too they are
        // fetched, and their callback replays the futures click.
        if (mFeatureCode == null) {

            if (mWarrants == null) {
                if (CommonInfo.isRDX()) {
                    sendRDXWarrantTel();
                } else {
                    sendWarrantTel();
                }
            }
            return;
        }

        int tel_id = pt.send(pt.getServerNameFromMarketType(mFeatureCode, true), FunctionTelegram.getInstance()
                .getSTKRange(mFeatureCode, 0, 100), futureCallback);

        // A negative id means the request was not sent, and getErrorMessage turns the id into the
        // message shown.
        if (tel_id < 0) {
            ToastUtility.showMessage(context, getErrorMessage(tel_id));
        }
    }

    /**
     * Sends the RDX futures query using the stock code and kind "1", and futureCallback handles
     * the reply. mFeatureCode must be known, otherwise the warrant query runs when warrants or
     * futures are missing.
     */
    private void sendRDXFutureTel() {
        if (originalItemData == null) {
            originalItemData = new ArrayList<STKItem>();
        } else {
            originalItemData.clear();
        }
        mPosition = new Bundle();
        PublishTelegram pt = PublishTelegram.getInstance();


        if (mFeatureCode == null) {
            if (mWarrants == null || mFutureSTK == null) {
                sendRDXWarrantTel();
            }
            return;
        }

        int tel_id = pt.publishQueryPushTelegram(RDXTelegram.gePJsubject(idCode,"1"),futureCallback);
        if (tel_id < 0) {
            ToastUtility.showMessage(context, getErrorMessage(tel_id));
        }
    }

    /**
     * Sends the RDX option query using the stock code and kind "2". The reply lists the months,
     * each shown as the raw month string followed by the MONTH_NAME text, and its category ID is
     * kept in pJoptCode for option row clicks.
     */
    private void sendRDXOptTel() {
        if (DEBUG)
            Log.d(TAG, "queryOptExRDX");
        // Queued layout or click messages are dropped before the new query, so a pending redraw
        // from an earlier tab is discarded.
        handler.removeCallbacksAndMessages(null);
        PublishTelegram pt = PublishTelegram.getInstance();
        int tel_id = pt.publishQueryPushTelegram(RDXTelegram.gePJsubject(idCode,"2"),new ICallback() {

            @Override
            public void callback(TelegramData telegramData) {

                if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                    OptionData optionData = ParserTelegram.parseOptEX(CommonUtility
                            .copyByteArray(telegramData.content));
                    if (optionData != null) {
                        String[] list = optionData.getMonthList();
                        mOption = new ArrayList<NativeRelateOption>();
                        pJoptCode = optionData.getCatID();
                        // Replaces mOption with a fresh list each time; an empty month array
                        // leaves an empty list, which the adapter shows as zero rows.
                        for (int i = 0; i < list.length; i++) {
                            NativeRelateOption data = new NativeRelateOption();
                            data.month = list[i].toString() + messageProperties.getProperty("MONTH_NAME");
                            mOption.add(data);
                        }

                        mOptionsadapter.setContent(mOption);
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

                    }
                } else {
                    ToastUtility.showMessage(context, telegramData.message);
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtility
                        .showMessage(
                                context,
                                messageProperties
                                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });

        if (tel_id < 0) {
            ToastUtility.showMessage(context, getErrorMessage(tel_id));
            host.dismissProgressDialog();
        }
    }

    /**
     * Sends the non-RDX option query for optCode, items 0 to 9999, to server "S". The reply's
     * month entries become rows whose label is the text after "Opt" plus MONTH_NAME.
     */
    private void queryOptEx() {
        if (DEBUG)
            Log.d(TAG, "queryOptEx");
        handler.removeCallbacksAndMessages(null);
        PublishTelegram pt = PublishTelegram.getInstance();
        int tel_id = pt.send("S",
                FunctionTelegram.getInstance().getOptEX(optCode, 0, 9999, ""),
                new ICallback() {

                    @Override
                    public void callback(TelegramData telegramData) {

                        if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                            OptionData optionData = ParserTelegram.parseOptEX(CommonUtility
                                    .copyByteArray(telegramData.content));
                            if (optionData != null) {
                                String[] list = optionData.getMonthList();
                                mOption = new ArrayList<NativeRelateOption>();
                                for (int i = 0; i < list.length; i++) {
                                    NativeRelateOption data = new NativeRelateOption();
                                    // split("Opt")[1] keeps the text between the first and second
                                    // "Opt". For example, "XOpt7" becomes "7" followed by the
                                    // MONTH_NAME text.
                                    data.month = list[i].split("Opt")[1].toString() + messageProperties.getProperty("MONTH_NAME");
                                    mOption.add(data);
                                }

                                mOptionsadapter.setContent(mOption);
                                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

                            }
                        } else {
                            ToastUtility.showMessage(context, telegramData.message);
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility
                                .showMessage(
                                        context,
                                        messageProperties
                                                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }
                });
        if (tel_id < 0) {
            ToastUtility.showMessage(context, getErrorMessage(tel_id));
        }
    }

    /**
     * Requests "SpNewStock" for idCode through the RDX query channel; RDXWarrantCallback parses
     * the reply.
     */
    private void sendRDXWarrantTel() {
        String sendTel = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewStock", idCode);

        PublishTelegram pt = PublishTelegram.getInstance();
        int tel_id = pt.publishD2QTelegram(sendTel, RDXWarrantCallback);
        if (tel_id < 0) {
            ToastUtility.showMessage(context, getErrorMessage(tel_id));
            host.dismissProgressDialog();
        }
    }

    /**
     * Requests "SpNewStock" for idCode with an extra argument "1" from server "S"; queryWarrantsTW
     * parses the reply.
     */
    private void sendWarrantTel() {
        String sendTel = FunctionTelegram.getInstance().getSpStockAfter("SpNewStock", idCode,"1");
        PublishTelegram pt = PublishTelegram.getInstance();
        int tel_id = pt.send("S", sendTel, queryWarrantsTW);
        if (tel_id < 0) {
            ToastUtility.showMessage(context, getErrorMessage(tel_id));
            host.dismissProgressDialog();
        }
    }

    /**
     * Rebuilds mWarrants grouped by type in the order 認購, 認售, 牛證, followed by every other type,
     * keeping the server order inside each group. For example, the types [牛證, 認購, X, 認售] become
     * [認購, 認售, 牛證, X].
     */
    private void sortWarrants() {
        String[] sSort = new String[] { "認購", "認售", "牛證" };
        ArrayList<NativeRelateWarrants> mTempWarrants = (ArrayList<NativeRelateWarrants>) mWarrants.clone();
        ArrayList<NativeRelateWarrants> mTempWarrantsSort = (ArrayList<NativeRelateWarrants>) mWarrants.clone();

        ArrayList<NativeRelateWarrants> warrantsCalls = new ArrayList<NativeRelateWarrants>();
        ArrayList<NativeRelateWarrants> warrantsOthers = new ArrayList<NativeRelateWarrants>();

        // 先依 認購、認售、牛證 排序，其餘類型放在最後
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < mWarrants.size(); i++) {
                if (j < 3) {
                    if (sSort[j].equals(mTempWarrantsSort.get(i).type)) {
                        // Each placed entry is copied into a new object that keeps only price,
                        // name, code, expiry date and type.
                        NativeRelateWarrants data = new NativeRelateWarrants();
                        data.price = mTempWarrants.get(i).price;
                        data.stock_name = mTempWarrants.get(i).stock_name;
                        data.stock_code = mTempWarrants.get(i).stock_code;
                        data.expire_date = mTempWarrants.get(i).expire_date;
                        data.type = mTempWarrants.get(i).type;
                        warrantsCalls.add(data);
                        mTempWarrantsSort.get(i).type = "";
                    }
                } else {
                    if ("".equals(mTempWarrantsSort.get(i).type)) continue;
                    NativeRelateWarrants data = new NativeRelateWarrants();
                    data.price = mTempWarrants.get(i).price;
                    data.stock_name = mTempWarrants.get(i).stock_name;
                    data.stock_code = mTempWarrants.get(i).stock_code;
                    data.expire_date = mTempWarrants.get(i).expire_date;
                    data.type = mTempWarrants.get(i).type;
                    warrantsCalls.add(data);
                }
            }
        }

        mWarrants = (ArrayList<NativeRelateWarrants>) warrantsCalls.clone();
    }

    /**
     * Switches the page to another stock. Every cached result and code is cleared, so the next tab
     * click or refresh queries again; a null code becomes "".
     */
    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");

        String stkID = stkItem.code;
        if (stkID != null) {
            idCode = stkID;
            idName = stkItem.name;
        } else {
            idCode = "";
        }
        mWarrants = null;
        list = null;
        mFeatureCode = null;
        optCode = null;
        pJoptCode = null;
        mFutureSTK = null;
        mOption = null;
        functionNoData = false;
    }

    /**
     * Binds the warrant rows: name, type, strike price and last trading date. Tapping a row opens
     * stock detail.
     */
    private class WarrantsAdapter extends BaseAdapter {
        private int text_size, date_width, colume_width, colume_heigh;
        private ArrayList<NativeRelateWarrants> value;
        private final int[] color_colume = {0xFFFF0000, 0xFF00FF00, 0xFFFFFFFF,
                -18944};

        @Override
        public int getCount() {
            // Returns 0 when no list has been set or the list is empty, so getView is never asked
            // for a row of a null list.
            if (value == null || value == null || value.size() == 0)
                return 0;
            return value.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewgrop) {
            ViewHolder holder;
            // Rows are recycled, and the ViewHolder kept in the view's tag saves repeating the
            // findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(
                        R.layout.native_relate_w_f_item, viewgrop, false);

                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view
                        .getLayoutParams();
                holder.nameText = (TextView) view.findViewById(R.id.item_name);
                holder.typePriceText = (TextView) view
                        .findViewById(R.id.item_type_price);
                holder.updnPriceText = (TextView) view
                        .findViewById(R.id.item_updn_price);
                holder.rangeDateText = (TextView) view
                        .findViewById(R.id.item_range_date);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (value.get(position) != null) {
                holder.nameText.setText(value.get(position).stock_name);
                holder.nameText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.typePriceText.setText(value.get(position).type);
                // The type text's color: 認購 uses the first color, 認售 the second, and every other
                // type the third; the price always uses the fourth.
                if ("認購".equals(value.get(position).type))
                    holder.typePriceText.setTextColor(color_colume[0]);
                else if ("認售".equals(value.get(position).type))
                    holder.typePriceText.setTextColor(color_colume[1]);
                else
                    holder.typePriceText.setTextColor(color_colume[2]);
                holder.typePriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.updnPriceText.setText(value.get(position).price);
                holder.updnPriceText.setTextColor(color_colume[3]);
                holder.updnPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.rangeDateText.setText(value.get(position).expire_date);
                holder.rangeDateText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                holder.rangeDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            }

            // view上的事件整合
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();

                    ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                    int tel_id = 0;
                    // On RDX, detail opens at once with every warrant as an item (market type
                    // "01", price as deal) at the tapped position. Otherwise the tapped code is
                    // queried first and detail opens on the single result.
                    if (CommonInfo.isRDX()) {
                        for (int i=0;i<value.size();i++) {
                            STKItem stkItem = new STKItem();
                            stkItem.name = value.get(i).stock_name;
                            stkItem.code = value.get(i).stock_code;
                            stkItem.deal = value.get(i).price;
                            stkItem.marketType = "01";
                            itemSet.add(stkItem);
                        }
                        Intent i = new Intent();
                        i.putExtra("NativeBackGroup", nativeGroupPos);
                        i.putExtra("NativeBackIndex", pageIndex);
                        // Passes this page's group and index to the parent fragment through
                        // onActivityResult with request code 1031 before detail opens.
                        getParentFragment().onActivityResult(1031, 0, i);

                        Bundle extData = new Bundle();
                        extData.putParcelableArrayList("ItemSet", itemSet);
                        extData.putInt("ItemPosition", position);
                        openFunction("StockDetail", extData);

                    } else {
                        PublishTelegram pt = PublishTelegram.getInstance();
                        tel_id = pt.send("S",
                                FunctionTelegram.getInstance().getSTK(
                                        value.get(position).stock_code),
                                new ICallback() {

                                    @Override
                                    public void callback(
                                            TelegramData telegramData) {
                                        host.dismissProgressDialog();
                                        if (telegramData.gatewayCode == 0
                                                && telegramData.peterCode == 0) {

                                            ArrayList<STKItem> itemSet = ParserTelegram
                                                    .parseSTK(
                                                            ParserTelegram.ParserType.QUERY,
                                                            telegramData.content
                                                    ).list;

                                            // A null result list or a null first item shows an
                                            // error toast and opens nothing.
                                            if (itemSet == null
                                                    || itemSet.get(0) == null) {
                                                ToastUtility
                                                        .showMessage(
                                                                context,
                                                                messageProperties
                                                                        .getProperty("GetStockOptionInfoError"));// 顯示"取得個股的選擇權資訊錯誤"
                                                return;
                                            }
                                            Intent i = new Intent();
                                            i.putExtra("NativeBackGroup", nativeGroupPos);
                                            i.putExtra("NativeBackIndex", pageIndex);
                                            getParentFragment().onActivityResult(1031, 0, i);
                                            Bundle extData = new Bundle();
                                            extData.putParcelableArrayList("ItemSet", itemSet);
                                            extData.putInt("ItemPosition", 0);
                                            openFunction("StockDetail", extData);
                                        } else {
                                            ToastUtility.showMessage(context,
                                                    telegramData.message);
                                        }
                                    }

                                    @Override
                                    public void callbackTimeout() {
                                        ToastUtility
                                                .showMessage(
                                                        context,
                                                        messageProperties
                                                                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        Message msg = handler.obtainMessage();
                                        msg.what = HANDLER_UPDATE_LAYOUT;
                                        handler.sendMessage(msg);
                                    }
                                });
                    }

                    // tel_id stays 0 on the RDX path, so only a failed non-RDX send reaches this
                    // message.
                    if (tel_id < 0) {
                        ToastUtility.showMessage(context, getErrorMessage(tel_id));
                        host.dismissProgressDialog();
                    }
                }
            });

            return view;
        }

        /**
         * Keeps a copy of the list, so later changes to the caller's list do not reorder rows. A
         * null argument keeps the previous rows. Sizes are recomputed from the screen width on
         * every call.
         */
        public void setContent(ArrayList<NativeRelateWarrants> vec) {
            if (vec != null)
                value = (ArrayList<NativeRelateWarrants>) vec.clone();
            text_size = (int) (UICalculator.getRatioWidth(context, 14)); // 文字大小
            date_width = (int) (UICalculator.getWidth(context) / 3.0F);
            colume_width = (int) ((UICalculator.getWidth(context) - date_width) / 3.0F);
            colume_heigh = (int) UICalculator.getRatioWidth(context, 48);
        }
    }

    /**
     * Shared by the warrant and futures adapters, which inflate the same row layout.
     */
    private class ViewHolder {
        TextView nameText, typePriceText, updnPriceText, rangeDateText;
    }

    /**
     * Binds the futures rows: name, deal, change and range. Tapping a row opens stock detail paged
     * over the whole futures list.
     */
    private class FeaturesAdapter extends BaseAdapter {
        private int text_size, colume_width, colume_heigh, title_width;
        private ArrayList<STKItem> value;
        private final int[] color_colume = { 0xFFFF0000, 0xFF00FF00, -18944 };

        @Override
        public int getCount() {
            if (value == null || value == null || value.size() == 0)
                return 0;
            return value.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewgrop) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.native_relate_w_f_item, viewgrop, false);

                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                holder.nameText = (TextView) view.findViewById(R.id.item_name);
                holder.typePriceText = (TextView) view.findViewById(R.id.item_type_price);
                holder.updnPriceText = (TextView) view.findViewById(R.id.item_updn_price);
                holder.rangeDateText = (TextView) view.findViewById(R.id.item_range_date);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (value.get(position) != null) {
                // The name is sized to fit a quarter of the screen width minus 10 pixels.
                UICalculator.setAutoText(holder.nameText, value.get(position).name,
                        (int) UICalculator.getWidth(context) / 4 - 10, text_size, ITEM_TEXT_SELECT_COLOR);

                holder.updnPriceText.setText(value.get(position).upDnPrice);
                // A null, "--" or "0" change is shown as "-" in the third color. Any other value
                // uses the first color without a minus sign and the second color with one; for
                // example, "-1.5" uses the second color.
                if (value.get(position).upDnPrice == null
                        || "--".equals(value.get(position).upDnPrice)
                        || "0".equals(value.get(position).upDnPrice)) {
                    holder.updnPriceText.setTextColor(color_colume[2]);
                    holder.updnPriceText.setText("-");
                } else if (value.get(position).upDnPrice.indexOf("-") < 0)
                    holder.updnPriceText.setTextColor(color_colume[0]);
                else
                    holder.updnPriceText.setTextColor(color_colume[1]);

                holder.typePriceText.setText(value.get(position).deal);
                // Deal and range follow the change's rules, except that "--" is not treated as
                // empty, so it contains "-" and is shown as is in the second color.
                if (value.get(position).deal == null
                        || "0".equals(value.get(position).deal)) {
                    holder.typePriceText.setTextColor(color_colume[2]);
                    holder.typePriceText.setText("-");
                } else if (value.get(position).deal.indexOf("-") < 0)
                    holder.typePriceText.setTextColor(color_colume[0]);
                else
                    holder.typePriceText.setTextColor(color_colume[1]);

                holder.rangeDateText.setText(value.get(position).range);
                if (value.get(position).range == null
                        || "0".equals(value.get(position).range)) {
                    holder.rangeDateText.setTextColor(color_colume[2]);
                    holder.rangeDateText.setText("-");
                } else if (value.get(position).range.indexOf("-") < 0)
                    holder.rangeDateText.setTextColor(color_colume[0]);
                else
                    holder.rangeDateText.setTextColor(color_colume[1]);

                holder.typePriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.updnPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.rangeDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            }

            // view上的事件整合
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    Intent i = new Intent();
                    i.putExtra("NativeBackGroup", nativeGroupPos);
                    i.putExtra("NativeBackIndex", pageIndex);
                    getParentFragment().onActivityResult(1031, 0, i);

                    // On RDX, pending push and layout messages are dropped and the markets and
                    // push observer are released before detail opens.
                    if (CommonInfo.isRDX()) {
                        handlerData.removeCallbacksAndMessages(null);
                        handler.removeCallbacksAndMessages(null);
                        deregisterMarketProduct();
                        NetworkManager.getInstance().removeObserver(callbackPush);
                    }

                    Bundle extData = new Bundle();
                    ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                    STKItem stkItem = new STKItem();
                    stkItem.code = "2330";
                    stkItem.marketType = "03";
                    itemSet.add(stkItem);
                    // The whole futures list is passed with the tapped position, so detail opens
                    // on that row.
                    extData.putParcelableArrayList("ItemSet", value);
                    extData.putInt("ItemPosition", position);
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "StockDetail");
                    config.putBundle("Config", extData);
                    host.doFunctionEvent(config);
                }
            });

            return view;
        }

        /**
         * Stores the caller's list itself, not a copy, so rows that the push handlers merge into
         * mFutureSTK appear after the next notifyDataSetChanged.
         */
        public void setContent(ArrayList<STKItem> vec) {
            value = vec;
            text_size = (int) (UICalculator.getRatioWidth(context, 14)); // 文字大小
            title_width = (int) (UICalculator.getWidth(context) / 3.0F);
            colume_width = (int) ((UICalculator.getWidth(context) * 2.0F / 9.0F));
            colume_heigh = (int) UICalculator.getRatioWidth(context, 32);
        }

    }

    /**
     * Binds one row per option month, with a fixed-size arrow. Tapping a row opens the option
     * frame for that month.
     */
    private class OptionsAdapter extends BaseAdapter {

        private int text_size, colume_width, colume_heigh;
        private ArrayList<NativeRelateOption> value;
        private final int[] color_colume = { -15954993, -43512, -5651437 };

        @Override
        public int getCount() {
            if (value == null || value == null || value.size() == 0)
                return 0;
            return value.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewgrop) {
            OptionHolder holder;
            if (view == null) {
                holder = new OptionHolder();
                view = activity.getLayoutInflater().inflate(R.layout.native_relate_option_item, viewgrop, false);

                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                holder.monthText = (TextView) view.findViewById(R.id.item_month);
                // The widths come from the last setContent call. The arrow is two-thirds of
                // text_size wide and text_size tall; for example, a text_size of 42 gives 28 by
                // 42.
                holder.monthText.getLayoutParams().width = colume_width;
                holder.arrowView = view.findViewById(R.id.item_arrow);
                holder.arrowView.getLayoutParams().width = text_size * 2 / 3;
                holder.arrowView.getLayoutParams().height = text_size;

                view.getLayoutParams().height = colume_heigh;
                view.setTag(holder);
            } else {
                holder = (OptionHolder) view.getTag();
            }

            if (value.get(position) != null) {
                holder.monthText.setText(value.get(position).month);
                holder.monthText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                holder.monthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            }

            // view上的事件整合
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    OptionHolder holder = (OptionHolder) v.getTag();
                    host.showProgressDialog();
                    Intent i = new Intent();
                    i.putExtra("NativeBackGroup", nativeGroupPos);
                    i.putExtra("NativeBackIndex", pageIndex);
                    getParentFragment().onActivityResult(1031, 0, i);

                    Bundle extData = new Bundle();
                    ArrayList<String> IDs = new ArrayList<String>();
                    // The option ID sent on is pJoptCode on RDX and optCode otherwise, together
                    // with the row position, stock name and month text.
                    if (CommonInfo.isRDX())
                        IDs.add(pJoptCode);
                    else
                        IDs.add(optCode);
                    extData.putStringArrayList("functionIDs", IDs);
                    extData.putInt("OPTPosition", position);
                    ArrayList<String> names = new ArrayList<String>();
                    names.add(idName);
                    extData.putStringArrayList("functionNames", names);
                    extData.putString("Month", mOption.get(position).month);
                    extData.putBoolean("isReleateProduct", true);
                    openFunction("OptionTFrame", extData);

                    host.dismissProgressDialog();
                }
            });

            return view;
        }

        /**
         * Keeps a reference to the list, like FeaturesAdapter. The month column is 90% of the
         * screen width; for example, 1080 gives 972.
         */
        public void setContent(ArrayList<NativeRelateOption> vec) {
            value = vec;
            text_size = (int) (UICalculator.getRatioWidth(context, 14)); // 文字大小
            colume_width = (int) (UICalculator.getWidth(context) * 9f / 10f);
            colume_heigh = (int) UICalculator.getRatioWidth(context, 32);
        }

    }

    /**
     * Holds the month text and arrow view of one option row so recycled rows skip the findViewById
     * calls.
     */
    private class OptionHolder {
        TextView monthText;
        View arrowView;
    }
}
