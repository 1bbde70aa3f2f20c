/*
 * Shows a full-screen dialog where the user picks an exchange, then a tradable product, then a
 * contract month, and passes the choice to an OnItemSelectedListener. Loading runs as a chain. The
 * constructor asks for the exchange catalog file or reuses a downloaded one, loadCatalogs selects
 * an exchange, selectProduct asks the server for that product's STK range, and the GETRANGE reply
 * builds the month list. Network replies arrive through callback, and text and progress updates
 * are posted to the handler, which reads the current selected indices and arrays when it runs. A
 * default set with setDefaultItem steers the chain toward a remembered exchange, product and
 * month, and OnSearchWindowInitialListener hears once whether the first load succeeded.
 */
package com.drateto.trade.speedorder.widget.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class OsfSearchWindow extends Dialog implements ICallback {
    private EOCatalogHelper eoHelper;
    private Context context;
    private Properties configProperties;
    private Properties messageProperties;
    private View contentView;
    /**
     * Built by buildFutureItems in the same order as stkList and contractDates, so one index picks
     * the matching entry in all three.
     */
    protected ArrayList<FutureListItem> futureItems;
    /**
     * Contracts parsed from the latest GETRANGE reply; each reply replaces the list rather than
     * adding to it.
     */
    private ArrayList<STKItem> stkList;

    /**
     * Positions into the exchange arrays, productEntryList and contractDates. The handler and the
     * OK button read them when they run, not when a message was queued.
     */
    private int selectedExchangeIndex;
    private int selectedProductIndex;
    private int selectedContractDateIndex;

    private String exchangeName;
    private String exchangeCode;

    /**
     * Message codes for handler; the cases only touch views, so network callbacks update the
     * screen through this queue.
     */
    private final int HANDLE_PARSE_ITEMLIST = 0;
    private final int SHOW_TOAST = 1;
    private final int SHOW_DIALOG = 2;
    private final int SHOW_PROGRESS = 3;
    private final int STOP_PROGRESS = 4;
    private final int SET_CONTRACT_MONTH = 5;
    private final int SET_EXCHANGE = 6;
    private final int SET_PRODUCT = 7;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the dialog, so these
     * view updates run on that thread. Cases read fields such as selectedContractDateIndex when
     * handled, so a change made before handling shows the newer value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_PARSE_ITEMLIST:
                    break;
                case SHOW_TOAST:
                    String toastMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(toastMsg))
                        ToastUtility.showNormalToast(context, toastMsg).show();
                    break;
                case SHOW_DIALOG:
                    String alertMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(alertMsg))
                        DialogUtility.showSimpleAlertDialog(context, alertMsg).show();
                    break;
                case SHOW_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case STOP_PROGRESS:
                    progressBar.setVisibility(View.GONE);
                    break;
                case SET_CONTRACT_MONTH:
                    // Needs contractDates built by buildFutureItems; the index shown is whatever
                    // the field holds when the message is handled.
                    contractDate.setText(contractDates[selectedContractDateIndex]);
                    break;
                case SET_EXCHANGE:
                    exchangeTextView.setText(exchangeNameArray[selectedExchangeIndex]);
                    break;
                case SET_PRODUCT:
                    // selectProduct sends SET_PRODUCT only when productEntryList is not empty.
                    EOCatalogEntry.EntryItem item = productEntryList.get(selectedProductIndex);
                    contractProduct.setText(item.cName);
                    break;
            }
        }
    };

    /**
     * Static, so the value set by requestEntryList is shared by every instance and is what
     * loadCatalogs and parseFileBundle pass to the helper; it stays empty until a download is
     * requested.
     */
    protected static String fileType = "";

    private ProgressBar progressBar;

    private ArrayList<EOCatalogEntry.EntryItem> productEntryList;

    /**
     * Display strings from toOsfDate, one per stkList entry; findContractDateIndex matches
     * defaults against these strings.
     */
    protected String[] contractDates;
    private boolean isCheckDefaultItem;
    private ArrayList<EOCatalogEntry> exchangeList;

    private OnItemSelectedListener onItemSelectedListener;
    private TextView exchangeTextView;
    private TextView contractProduct;
    private TextView contractDate;
    private String[] exchangeCodeArray;
    private EOCatalogEntry currentExchangeEntry;

    private String[] exchangeNameArray;
    /**
     * True from the constructor until postInitialState first runs, so the initial listener hears
     * only one result.
     */
    private boolean initialState;
    private OnSearchWindowInitialListener onSearchWindowInitialListener;
    /**
     * Default remembered by setDefaultItem; changeExchange and buildFutureItems use it to
     * preselect product and month. User picks clear it so later reloads start from the first
     * entries.
     */
    private STKItem previousSTKItem;
    private FutureListItem previousFutureListItem;

    private STKItem selectedStkitem;

    /**
     * Inflates the views, then starts loading with requestEntryList; the result usually arrives
     * later through callback. If the catalog is already downloaded and selecting a product fails
     * at once, failure is reported here, before any initial listener can be set.
     */
    public OsfSearchWindow(@NonNull Context context, EOCatalogHelper eoHelper,
                           OnItemSelectedListener onItemSelectedListener) {
        super(context, R.style.MyFullScreenDialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        configProperties = CommonUtility.getConfigProperties(context);
        this.onItemSelectedListener = onItemSelectedListener;
        this.eoHelper = eoHelper;
        this.configProperties = CommonUtility.getConfigProperties(context);
        messageProperties = CommonUtility.getMessageProperties(context);
        View layoutView = obtainAndSetupLayout();
        this.setContentView(layoutView);

        /* then fetch server data update local data */
        initialState = true;
        requestEntryList();
    }

    /**
     * Forgets the default so the next product and month lists begin at index 0 instead of matching
     * it.
     */
    private void clearPreviousItem() {
        previousSTKItem = null;
        previousFutureListItem = null;
    }

    private View obtainAndSetupLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.speedorder_futures_search_window, null);
        View actionBar = contentView.findViewById(R.id.actionbar);
        actionBar.getLayoutParams().height = (int)UICalculator.getRatioWidth(context, 30);
        ImageView ivBack = actionBar.findViewById(R.id.actionbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onCancel();
                }
                dismiss();
            }
        });

        Button okButton = contentView.findViewById(R.id.button1);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectedListener != null) {
                    // With a listener set, nothing happens and the dialog stays open until a
                    // GETRANGE reply has filled both lists; with no listener the dialog just
                    // closes.
                    if (stkList == null || stkList.isEmpty() || futureItems == null || futureItems.isEmpty()) {
                        return;
                    }
                    // stkList and futureItems share indices, so the same month index yields the
                    // raw contract and its display item.
                    STKItem stkItem = stkList.get(selectedContractDateIndex);
                    EOCatalogEntry.EntryItem entryItem = productEntryList.get(selectedProductIndex);
                    FutureListItem futureListItem = futureItems.get(selectedContractDateIndex);
                    // Name and code come from the last changeExchange call.
                    TradeMarketInfo marketInfo = new TradeMarketInfo(exchangeName, exchangeCode);
                    onItemSelectedListener.onItemSelected(marketInfo, entryItem, futureListItem, stkItem);
                }
                dismiss();
            }
        });

        exchangeTextView = (TextView) contentView.findViewById(R.id.select1);
        exchangeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomUpDialog(exchangeNameArray, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Picking the current exchange again does nothing; a new one drops the
                        // default so the product list starts at its first entry.
                        if (selectedExchangeIndex != position) {
                            clearPreviousItem();
                            changeExchange(position);
                        }
                    }
                });
            }
        });

        contractProduct = (TextView) contentView.findViewById(R.id.select2);
        contractProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default is dropped as soon as the picker opens, even if the user then
                // cancels.
                clearPreviousItem();
                // Names are filled in list order, so a tapped position is the same index into
                // productEntryList.
                String[] list = new String[productEntryList.size()];
                int count = 0;
                for (EOCatalogEntry.EntryItem item : productEntryList) {
                    list[count] = item.cName;
                    count++;
                }
                showBottomUpDialog(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (selectedProductIndex != position) {
                            selectProduct(position);
                        }
                    }
                });
            }
        });

        contractDate = (TextView) contentView.findViewById(R.id.select3);
        contractDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomUpDialog(contractDates, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Here the default is dropped only after a tap, unlike the product picker.
                        clearPreviousItem();
                        if (selectedContractDateIndex != position) {
                            changeContractDate(position);
                        }
                    }
                });
            }
        });
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);

        return contentView;
    }

    /**
     * Reports only on the first call after construction, so the listener learns whether the first
     * load chain ended in success or failure; later calls do nothing.
     */
    private void postInitialState(boolean status) {
        if (initialState) {
            initialState = false;
            if (onSearchWindowInitialListener != null) {
                onSearchWindowInitialListener.onInitialComplete(status);
            }
        }
    }

    /**
     * Lists data in a cancelable bottom sheet; a tap is forwarded to the given listener and then
     * the sheet closes.
     */
    private void showBottomUpDialog(String[] data, AdapterView.OnItemClickListener onItemClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View innerView = inflater.inflate(R.layout.speedorder_bottom_up_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(innerView);
        dialog.setCancelable(true);
        ListView listView = (ListView) innerView.findViewById(R.id.listview01);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.speedorder_fo_search_list_item_single_textview,
                data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With a null listener, taps are ignored and the sheet stays open until cancelled.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(adapterView, view, position, id);
                    dialog.dismiss();
                }
            }
        });
        TextView cancelButton = (TextView) innerView.findViewById(R.id.text_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DialogUtility.showPopFromBottomDialog(dialog, null);
    }

    /**
     * Keeps only the tradable entries of the current exchange, in the map's iteration order; that
     * order defines the product indices used everywhere else. Requires currentExchangeEntry to be
     * set by changeExchange.
     */
    private void updateProductEntryList() {
        if (productEntryList != null) {
            productEntryList.clear();
        } else {
            productEntryList = new ArrayList<EOCatalogEntry.EntryItem>();
        }
        Set<Map.Entry<String, EOCatalogEntry.EntryItem>> entrySet = currentExchangeEntry.mCatalogEntryMap.entrySet();
        for (Map.Entry<String, EOCatalogEntry.EntryItem> item : entrySet) {
            String key = item.getKey();
            EOCatalogEntry.EntryItem entryItem = item.getValue();
            if (entryItem.tradable) {
                productEntryList.add(entryItem);
            }
        }
    }

    /**
     * Turns the parsed contracts into display items and month strings and chooses the month to
     * show. For example, with contracts A, B, C and a remembered default whose code equals B,
     * selectedContractDateIndex ends at 1; with no default or no match it stays 0. A null stkList
     * leaves the old lists in place, yet success is still reported.
     */
    protected void buildFutureItems() {
        selectedContractDateIndex = 0;
        if (stkList != null) {
            futureItems = new ArrayList<FutureListItem>();
            contractDates = new String[stkList.size()];
            for (int i = 0; i < stkList.size(); i++) {
                STKItem stk = stkList.get(i);
                String date = toOsfDate(stk.code);
                contractDates[i] = date;
                if (previousSTKItem != null && previousSTKItem.code.equals(stk.code)) {
                    selectedContractDateIndex = i;
                }

                FutureListItem item = new FutureListItem();
                item.code = stk.code;
                item.deal = stk.deal;
                item.yclose = stk.yClose;
                item.cBuy = stk.cBuy;
                item.specTag = stk.specialTag;
                item.marketType = stk.marketType;
                item.date = date;

                // i equals the current size here, so this appends.
                futureItems.add(i, item);
            }

            // An empty reply leaves the month label unchanged.
            if (futureItems.size() > 0) {
                String code = futureItems.get(selectedContractDateIndex).code;
                handler.sendEmptyMessage(SET_CONTRACT_MONTH);
            }
        }
        postInitialState(true);
    }

    /**
     * Both this and createFutureListItemBySTKItem format with getOsfDateString, which keeps
     * default dates comparable with contractDates.
     */
    protected String toOsfDate(String code) {
        return TradeUtility.getOsfDateString(code);
    }

    /**
     * Handles replies to the two requests this dialog sends. Only replies with both error codes
     * zero are parsed, and every reply ends by hiding the progress bar.
     */
    @Override
    public void callback(TelegramData data) {
        if (data.peterCode == 0 && data.gatewayCode == 0) {
            TPTelegramData telegramData = TPParse.parseTelegram(context, data);
            if (telegramData.funcID.equals("GETFILE")) {
                Bundle responseBundle = ParserTelegram.parseFile(data.content);
                if (responseBundle != null) {
                    // When STATUS is 2, the bundle is not parsed and the download flag is left
                    // alone, but loadCatalogs still runs on whatever the helper already holds.
                    if (responseBundle.getByte("STATUS") != 2) {
                        parseFileBundle(responseBundle);//FileBundle処理
                        EOCatalogHelper.hasDownloadEList = true;
                    }
                    //FileBundleある、もしくは変更されました
                    loadCatalogs();
                } else {
                    //ここは返信エラー
                    postInitialState(false);
                }
            } else if (telegramData.funcID.equals("GETRANGE")) {
                stkList = new ArrayList<STKItem>();
                // The list is parsed from a copy of the reply bytes.
                stkList = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;
                buildFutureItems();
            } else {
                // Any other function ID counts as a failure only if it carries a message; an empty
                // one leaves the initial result unreported.
                String msg = data.message;
                if (msg != null && msg.length() > 0) {
                    showAlert(data.message);
                    postInitialState(false);
                }
            }
        }
        stopProgressDialog();
    }

    @Override
    public void callbackTimeout() {

    }

    public OnSearchWindowInitialListener getOnSearchWindowInitialListener() {
        return onSearchWindowInitialListener;
    }

    /**
     * Preselects the exchange, product and month of a given contract. It reads exchangeCodeArray,
     * so it must run after loadCatalogs has set it. The exchange comes from the I_E2 value in the
     * contract's tag bundle; when that is missing or unknown nothing changes, though the default
     * stays remembered.
     */
    public void setDefaultItem(STKItem stkItem, FutureListItem futureListItem) {
        if (stkItem == null) {
            return;
        }

        if (futureListItem == null) {
            futureListItem = createFutureListItemBySTKItem(stkItem);
        }
        this.previousSTKItem = stkItem;
        this.previousFutureListItem = futureListItem;
        String categoryCode = stkItem.specialTag.getString("I_E2");
        int index = findCategoryIndex(categoryCode);
        if (index == -1) {
            return;
        }
        // Exchange 0 is taken to be already shown from the initial load, so only product and month
        // need adjusting; any other index reloads the exchange, and changeExchange then uses the
        // remembered item.
        if (index > 0) {
            changeExchange(index);
        } else {
            this.changeDefaultProductAndDate(this.previousFutureListItem);
        }
    }

    public void setOnSearchWindowInitialListener(OnSearchWindowInitialListener onSearchWindowInitialListener) {
        this.onSearchWindowInitialListener = onSearchWindowInitialListener;
    }

    private FutureListItem createFutureListItemBySTKItem(STKItem stkItem) {
        String date = TradeUtility.getOsfDateString(stkItem.code);
        FutureListItem futureListItem = new FutureListItem();
        futureListItem.code = stkItem.code;
        futureListItem.deal = stkItem.deal;
        futureListItem.yclose = stkItem.yClose;
        futureListItem.cBuy = stkItem.cBuy;
        futureListItem.specTag = stkItem.specialTag;
        futureListItem.marketType = stkItem.marketType;
        futureListItem.date = date;
        return futureListItem;
    }

    /**
     * Returns the first index whose code equals e2.
     */
    private int findCategoryIndex(String e2) {
        if (TextUtils.isEmpty(e2)) {
            return -1;
        }

        int index = 0;
        for (String code : exchangeCodeArray) {
            if (code.equals(e2)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Works like setDefaultItem one level down. A product other than the first triggers a new
     * range request, and buildFutureItems matches the remembered month in its reply. Product 0 is
     * assumed loaded, so the month is looked up in the current contractDates.
     */
    private void changeDefaultProductAndDate(FutureListItem futureListItem) {
        Bundle bundle = futureListItem.specTag;
        String i1Code = bundle.getString("I_1");
        int index = findProductIndex(i1Code);
        if (index == -1) {
            return;
        }

        if (index > 0) {
            selectProduct(index);
        } else {
            String contractDate = futureListItem.date;
            index = findContractDateIndex(contractDate);

            if (index == -1) {
                return;
            }

            // Only a month other than the first is changed here.
            if (index > 0) {
                changeContractDate(index);
            }
        }
    }

    /**
     * Needs productEntryList and stkList to cover the given indices. Clearing the default keeps a
     * later rebuild of the month list from jumping back to it.
     */
    private void changeContractDate(int position) {
        selectedContractDateIndex = position;
        // The item passed in the message is not read by the handler.
        EOCatalogEntry.EntryItem item = productEntryList.get(selectedProductIndex);
        selectedStkitem = stkList.get(position);
        handler.sendMessage(handler.obtainMessage(SET_CONTRACT_MONTH, item));
        previousFutureListItem = null;
        previousSTKItem = null;
    }

    /**
     * Returns the first exact match; contractDates must already be built, since its length is
     * read.
     */
    private int findContractDateIndex(String contractDate) {
        if (TextUtils.isEmpty(contractDate) || contractDates.length == 0) {
            return -1;
        }
        for (int i = 0; i < contractDates.length; i++) {
            if (contractDates[i].equals(contractDate)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the first exchange once the catalog arrays are loaded.
     */
    private void changeExchange() {
        changeExchange(0);
    }

    /**
     * Stores the exchange, posts its name, rebuilds the tradable product list from the helper's
     * catalog for that code, and selects a product, which in turn requests the contract months. If
     * either catalog array is missing, it alerts and reports initial failure instead.
     */
    private void changeExchange(int position) {
        this.selectedExchangeIndex = position;
        if (this.exchangeCodeArray != null) {
            exchangeName = exchangeNameArray[selectedExchangeIndex];
            exchangeCode = this.exchangeCodeArray[this.selectedExchangeIndex];
        }
        if (this.exchangeNameArray == null || this.exchangeCodeArray == null) {
            handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, "缺少交易所定義檔!"));
            postInitialState(false);
            return;
        }
        handler.sendEmptyMessage(SET_EXCHANGE);
        currentExchangeEntry = eoHelper.findCatalogByCode(exchangeCode);
        updateProductEntryList();
        int index = 0;
        // When a default item is remembered, its I_1 code picks the product. The future item's
        // bundle is preferred over the STKItem's. If there is no match, the first product is
        // used.
        if (previousSTKItem != null) {
            Bundle bundle = null;
            if (previousFutureListItem != null) {
                bundle = previousFutureListItem.specTag;
            } else {
                bundle = previousSTKItem.specialTag;
            }
            String i1Code = bundle.getString("I_1");
            index = findProductIndex(i1Code);
            if (index == -1) {
                index = 0;
            }
        }
        selectProduct(index);
    }

    private int findProductIndex(String i1Code) {
        // Returns -1 when the list is empty or has no match. Callers handle that value before
        // calling selectProduct.
        if (TextUtils.isEmpty(i1Code) || productEntryList.isEmpty()) {
            return -1;
        }
        int index = 0;
        for (index = 0; index < productEntryList.size(); index++) {
            if (productEntryList.get(index).idCode.equals(i1Code)) {
                return index;
            }
        }
        return -1;
    }

    public void showProgressDialog() {
        handler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void stopProgressDialog() {
        handler.sendEmptyMessage(STOP_PROGRESS);
    }

    /**
     * SET_PRODUCT is queued only when the list is not empty.
     */
    protected void selectProduct(int index) {
        selectedProductIndex = index;
        if(!productEntryList.isEmpty()) {
            handler.sendEmptyMessage(SET_PRODUCT);
            // Starts the range request for the chosen product's market type; the chain continues
            // in callback when the reply arrives.
            requestStkRange(productEntryList.get(selectedProductIndex).marketType);
        }else {
            String alert = ACCInfo.getInstance().getMessage("EO_ITEM_NO");
            showAlert(alert);
            postInitialState(false);
        }
    }

    /**
     * Downloads the exchange catalog file once per process, tracked by the static hasDownloadEList
     * flag. When the flag is already set, the stored catalogs load right away on the calling
     * thread.
     */
    protected void requestEntryList() {
        if (!EOCatalogHelper.hasDownloadEList) {
            handler.sendEmptyMessage(SHOW_PROGRESS);
            fileType = "ELIST";
            String isPCOMS = "PCOMS\\" + ACCInfo.getInstance().getTPProdID();
            String fv = eoHelper.getFileVersion(fileType);
            String sendcontent = FunctionTelegram.getInstance().getFile(fileType, fv, isPCOMS, ".txt");
            PublishTelegram.getInstance().send("E", sendcontent, this);
        } else {
            loadCatalogs();
        }
    }

    /**
     * Shows progress first; callback hides it when the reply arrives.
     */
    protected void requestStkRange(String marketType) {
        showProgressDialog();
        String str = FunctionTelegram.getInstance().getSTKRange(marketType, 0, 100);
        PublishTelegram.getInstance().send("E", str, this);
    }

    /**
     * The name and code arrays are read as parallel lists: the same index gives an exchange's name
     * and its code.
     */
    protected void loadCatalogs() {
        exchangeNameArray = eoHelper.getCatalogNameList();
        exchangeCodeArray = eoHelper.getCatalogIdList();

        exchangeList = eoHelper.getEOCatalogEntryList(fileType);
        changeExchange();
    }

    protected void parseFileBundle(Bundle responseBundle) {
        eoHelper.parseResponseFromBundle(context, responseBundle, fileType);//FileBundle処理
    }

    protected void showAlert(String apiMsg) {
        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, apiMsg));
    }

    /**
     * Display copy of an STKItem, built by buildFutureItems or createFutureListItemBySTKItem. date
     * holds the formatted month string, and specTag is the contract's tag bundle, whose I_1 value
     * locates the product.
     */
    public static class FutureListItem {
        public String code = "";
        public String date = "";
        public String deal = "";
        public String yclose = "";
        public String cBuy = "";
        public Bundle specTag;
        public String marketType = "";
    }

    protected class SelectItem {

    }

    /**
     * Exchange name and code handed to the listener along with a selection.
     */
    public static class TradeMarketInfo {
        public String name;
        public String code;

        public TradeMarketInfo(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }

    /**
     * onItemSelected gets the chosen exchange, product entry, month item and contract; onCancel is
     * called from the back button only.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(TradeMarketInfo info, EOCatalogEntry.EntryItem item, FutureListItem futureItem, STKItem stkItem);

        void onCancel();
    }

    /**
     * Called at most once per window, with the outcome of the first load.
     */
    public interface OnSearchWindowInitialListener {
        void onInitialComplete(boolean status);
    }
}
