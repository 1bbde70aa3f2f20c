package com.drateto.trade.classic.order;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;

public class EOOrder_Push extends BaseFragment implements ICallback, IObserver {
    private static String FILE_NAME = "";
    private static String FILE_NAME_DETAIL = "";
    private STKItem[] items;
    private String[] fo_o_list;
    private String[] StoreData = null;
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    private int INIT_STATE = 0;
    private int can_order_mode = 0;
    private int EO_MARKET_SELECTED = -1;
    private int EO_ITEMLIST_SELECTED = -1;
    private int funcID;
    private String OPTYPE = "";

    private boolean isDayTradable;
    private TradeUtility tu;

    private ACCInfo accInfo;
    private EOITEMLIST EItemList;
    private EOItem EItem;

    private STKItem[] stk;

    private EO_Setup eo;
    private EOCatalogHelper eoHelp;
    private Hashtable<String, EOCatalogEntry> MarketData;
    private TPLibAdapter TPLib;
    private UserGroup group;

    private boolean isOrdering = false;
    private boolean isComfirm = false;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;
    private static View OrderEOView;
    boolean alarmSuspended = true;

    public void setData(Object obj) {
        StoreData = (String[]) obj;
    }

    public void setFuncID(int funcID) {
        this.funcID = funcID;
    }

    public void setOPType(String type) {
        OPTYPE = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        TPLib = TPLibAdapter.getInstance(activity);//TP連線
        eoHelp = EOCatalogHelper.getInstance();//期貨商品基本資料
        eo = EO_Setup.getInstance();
        eo.initStrategyData();

        tu = TradeUtility.getInstance();//下單工具
        isDayTradable = true;
        EO_MARKET_SELECTED = -1;
        EO_ITEMLIST_SELECTED = -1;
        // Any earlier registration of this fragment as a network observer is removed, so it is not
        // registered twice.
        if (NetworkManager.getInstance().hasObserver(this)) {
            NetworkManager.getInstance().removeObserver(this);
        }
        // Arguments, when present, overwrite data given earlier through setData.
        if (getArguments() != null) {
            StoreData = getArguments().getStringArray("EODATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The trade theme is applied only when more than one display mode exists.
        if (CommonInfo.showMultiMode.length > 1) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                    R.style.DratetoClassicTradeTheme));
        }
        if (checkPad()){
            OrderEOView = inflater.inflate(R.layout.pad_order_eo2, container, false);
        }else{
            OrderEOView = inflater.inflate(R.layout.order_eo2, container, false);
        }

        getActionBarCompat().hide();
        ShowBottomMenu(false);

        // The price-type spinner starts disabled. The product files load right after this.
        OrderEOView.findViewById(R.id.Spinner_PriceType).setEnabled(false);

        // Starts the GETFILE sequence. The rest of the screen setup happens in callback once the
        // files arrive.
        eo_futures_getfile();//先初始化所以期貨合約資訊
        return OrderEOView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Message 17 is posted before going back, the same step taken when a quote query fails.
        handler.sendEmptyMessage(17);
        activity.onBackPressed();
        return true;
    }

    private Toast toast;

    /**
     * The Toast is shown on the UI thread because network callbacks may arrive on other threads.
     * One instance is reused, so a new message replaces the old text instead of stacking.
     */
    private void showToast(String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                }
                toast.show();
            }
        });
    }

    @Override
    protected void onNetworkChanged(NetworkStatus status) {
        // Status 0 posts message 3. Other network statuses are ignored here.
        if (status.status == 0) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void callback(TelegramData sender) {
        function.dismissProgressDialog();
        TPParse tpTool = new TPParse();
        TPTelegramData data = tpTool.parseTelegram(activity, sender);
        if (data.gatewayCode == 0) {// stk 或 tp success
            if (data.peterCode == 0) {// tp success
                if (data.funcID.toUpperCase(Locale.US).startsWith("GETFILE")) {// 下載期貨清單
                    if (FILE_NAME.equals("ELIST") || FILE_NAME.equals("OLIST") || !FILE_NAME_DETAIL.equals("")) {// 商品設定檔
                        if (FILE_NAME_DETAIL.equals("")) {
                            // 解析檔案
                            Bundle file_info = ParserTelegram.parseFile(sender.content);
                            // GETFILE replies move INIT_STATE through a fixed sequence. In state 0
                            // the reply is the futures list, which then requests the options list.
                            // In state 1 it is the options list, which then posts message 0. From
                            // state 2 on, every reply rebuilds the catalog.
                            if (INIT_STATE == 0) {// 期貨商品 download
                                INIT_STATE = 1;
                                // 開啟期貨下單
                                if (file_info.getByte("STATUS") != 2)
                                    can_order_mode = can_order_mode | 1;
                                eo_options_getfile();
                            } else if (INIT_STATE == 1) {// 選擇權商品 download
                                INIT_STATE = 2;
                                // 開啟選擇權下單
                                if (file_info.getByte("STATUS") != 2)
                                    can_order_mode = can_order_mode | 2;
                                handler.sendEmptyMessage(0);
                            } else {// 建立 hashtable 並解析儲存下來的檔案
                                // The name of the cached file follows FILE_NAME. Any other name
                                // leaves TXT empty.
                                String TXT = "";
                                if (FILE_NAME.equals("ELIST")) {
                                    TXT = "ELIST.txt";
                                } else if (FILE_NAME.equals("PLIST")) {
                                    TXT = "PLIST.txt";
                                } else if (FILE_NAME.equals("OLIST")) {
                                    TXT = "OLIST.txt";
                                }

                                EOCatalogHelper target = EOCatalogHelper.getInstance();
                                byte[] fileData = null;
                                boolean hasReadFromLocal = false;
                                try {
                                    // STATUS 1 takes the downloaded bytes and falls back to the
                                    // local copy when none arrived. STATUS 0 or 2 reads the local
                                    // copy. Any other status leaves fileData null, so the local
                                    // file is tried below.
                                    if (file_info.getByte("STATUS") != 2 &&
                                            file_info.getByte("STATUS") != 0) {
                                        if (file_info.getByte("STATUS") == 1) {
                                            fileData = data.data;
                                            if (fileData == null) {
                                                hasReadFromLocal = true;
                                                fileData = IOUtility.loadFile(activity, TXT);
                                            }
                                        }
                                    } else {
                                        hasReadFromLocal = true;
                                        fileData = IOUtility.loadFile(activity, TXT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The local file is read again only if the failure happened
                                    // before the first local read, so the same file is not loaded
                                    // twice.
                                    if (!hasReadFromLocal) {
                                        fileData = IOUtility.loadFile(activity, TXT);
                                    }
                                }


                                try {
                                    // With neither downloaded nor local data, the user is told no
                                    // product matched and the catalog is left unbuilt.
                                    if (fileData == null) {
                                        fileData = IOUtility.loadFile(activity, TXT);
                                        if(fileData == null){
                                            showToast(ACCInfo.getMessage("NO_MATCH_PRODUCT"));
                                            return;
                                        }

                                    }
                                    target.parseResponse(IOUtility.readString(fileData),
                                            FILE_NAME);
                                    // Only freshly downloaded data with STATUS 1 is cached to disk
                                    // along with its version. Data that was read back from disk is
                                    // never rewritten.
                                    if (file_info.getByte("STATUS") == 1 && !hasReadFromLocal) {
                                        IOUtility.saveFile(activity, TXT, fileData);
                                        target.setFileVersion(FILE_NAME,
                                                IOUtility.readString(data.version));
                                    }
                                    if (FILE_NAME.equals("ELIST")) {
                                        EOCatalogHelper.hasDownloadEList = true;
                                    } else if (FILE_NAME.equals("PLIST")) {
                                        EOCatalogHelper.hasDownloadPList = true;
                                    } else if (FILE_NAME.equals("OLIST")) {
                                        EOCatalogHelper.hasDownloadOList = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast(ACCInfo.getMessage("NO_MATCH_PRODUCT"));
                                } finally {
                                    function.dismissProgressDialog();
                                }

                                // MarketData is rebuilt from scratch on every catalog reply. It
                                // pairs each catalog id with the entry at the same index, so both
                                // lists must keep the same order.
                                MarketData = new Hashtable<String, EOCatalogEntry>();

                                String[] list = target.getCatalogIdList();
                                if (list != null) {
                                    for (int i = 0; i < list.length; i++) {
                                        EOCatalogEntry mCatalogEntry = target
                                                .getCatalogEntryByIndex(i);
                                        MarketData.put(list[i], mCatalogEntry);
                                    }
                                }


                                handler.sendEmptyMessage(12);
                            }
                        } else {//解析期權報價小數設定
                            // Parses the quote-decimal settings, one
                            // "key=decimals,count,v1,v2,..." entry per CRLF-separated line. For
                            // example "K=2,3,100,250,500" stores codes {"100","250","500"} and
                            // prices {1.00, 2.50, 5.00}. A line without "=" or with fewer than
                            // count values throws here.
                            String[] temp = IOUtility.readString(data.data).split("\r\n");
                            fo_o_list = new String[temp.length];
                            for (int i = 0; i < temp.length; i++) {
                                String[] temp2 = temp[i].split("=");
                                fo_o_list[i] = temp2[0];
                                temp2 = temp2[1].split(",");
                                BigDecimal[] tempData = new BigDecimal[Integer
                                        .parseInt(temp2[1])];
                                String[] tempData2 = new String[Integer.parseInt(temp2[1])];
                                // A decimals field of "0" keeps each value as written. Any other
                                // digit count inserts a point that many places from the right. A
                                // value shorter than that count makes insert throw.
                                if (temp2[0].equals("0")) {
                                    for (int j = 0; j < tempData.length; j++) {
                                        tempData2[j] = new String(temp2[j + 2]);
                                        tempData[j] = new BigDecimal(temp2[j + 2]);
                                    }
                                } else {
                                    for (int j = 0; j < tempData.length; j++) {
                                        tempData2[j] = new String(temp2[j + 2]);
                                        StringBuffer sb = new StringBuffer(temp2[j + 2]);
                                        sb.insert(sb.length()
                                                - Integer.parseInt(temp2[0]), ".");
                                        tempData[j] = new BigDecimal(sb.toString());
                                    }
                                }
                                // Both maps use the same key, and LinkedHashMap keeps the file's
                                // line order. A repeated key replaces the earlier arrays.
                                fo_o_price.put(fo_o_list[i], tempData);
                                fo_o_price_code.put(fo_o_list[i], tempData2);
                            }
                            // Only a nine-element StoreData starts the quote subscription. Null or
                            // any other length skips it, and the detail file is still cleared
                            // below.
                            if (StoreData != null && StoreData.length == 9) {
                                function.showProgressDialog();
                                String channel = null;
                                // A non-empty StoreData[8] is used directly as the channel source.
                                // Otherwise the file name is built from StoreData[2], [6] and [7].
                                // With the slashes removed, that code must be at least six
                                // characters long for the substring calls.
                                if (StoreData[8] != null
                                        && !StoreData[8].equals("")) {
                                    channel = FunctionTelegram.getInstance().getEOSTK(
                                            StoreData[8]);
                                } else {
                                    String TempFileName = FILE_NAME_DETAIL;
                                    String STKCode = StoreData[2]
                                            .replace("/", "");
                                    TempFileName = tu.ReplaceOption(TempFileName, STKCode);
                                    StringBuilder filename = new StringBuilder();
                                    filename.append(TempFileName).append(StoreData[6]).append(
                                            TradeUtility.getOptionDate(STKCode.substring(4, 6),
                                                    StoreData[7].equals("C") || StoreData[7].equals("B"))).append(
                                            STKCode.substring(3, 4)).append(".IO");
                                    channel = FunctionTelegram.getInstance().getEOSTK(
                                                filename.toString());
                                }
                                PublishTelegram.getInstance().send("E", channel, this);
                            }
                            // Clearing the detail name sends the next GETFILE reply back through
                            // the catalog path instead of this decimal parser.
                            FILE_NAME_DETAIL = "";
                        }
                    }
                } else if (data.funcID.toUpperCase(Locale.US).startsWith("GETRANGE")) {
                    STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(sender.content));
                    if (stkArray != null) {
                        ArrayList<STKItem> stk = stkArray.list;
                        this.items = new STKItem[stk.size()];
                        this.items = stk.toArray(this.items);
                        ParseRangeData();
                    }
                } else if (data.funcID.toUpperCase(Locale.US).endsWith("GETSTK")) {
                    STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(sender.content));
                    // A reply whose first item carries an error shows that error and re-enables
                    // push handling. An empty or unparsable reply leaves the screen.
                    if (stkArray != null && stkArray.list.size() > 0) {
                        if (stkArray.list.get(0).error == null) {
                            ArrayList<STKItem> stk = stkArray.list;
                            this.stk = new STKItem[stk.size()];
                            this.stk = stk.toArray(this.stk);
                            //名稱交易單位參考價@
                            TransSTKDATA(this.stk[0]);
                            handler.sendEmptyMessage(10);
                        } else {// 沒有資料的時候會顯示訊息
                            showSimpleAlertDialog(stkArray.list.get(0).error);
                            handler.sendEmptyMessage(17);
                            alarmSuspended = true;
                        }
                    } else {
                        showSimpleAlertDialog("查無此商品!");
                        activity.onBackPressed();
                    }
                } else if (data.parse_funcID.equals("W6701")) {
                    EItemList = data.eoitemlist;
                    handler.sendEmptyMessage(9);
                } else if (data.parse_funcID.equals("W6702")) {
                    // The new EOItem is replaced at once by the parsed one, so EItem ends up as
                    // data.eoitem.
                    EItem = new EOItem();
                    EItem = data.eoitem;
                    handler.sendEmptyMessage(10);
                } else {
                    // Any other TP reply is treated as an order result. The ordering and confirm
                    // flags are cleared first, so a new order can be sent whatever the outcome.
                    AccountsObject obj = (AccountsObject) data.tp;
                    isOrdering = false;
                    isComfirm = false;
                    if (obj.getMSG() != null) {
                        showSimpleAlertDialog(obj.getMSG());
                    } else {
                        if (!TextUtils.isEmpty(obj.getHTML())) {

                            handler.sendMessage(handler.obtainMessage(
                                    14, obj.getHTML()));
                            handler.sendEmptyMessage(11);
                        } else {
                            showSimpleAlertDialog(ACCInfo
                                    .getMessage("O_DONE"));
                        }
                    }
                    // When the order box is in use with option 4 enabled, message 11 is sent only
                    // if its clear status is set. In every other case it is always sent.
                    if(isOSS && oss.isEnable(4)){
                        if(oss.getClearStatu()){
                            handler.sendEmptyMessage(11);
                        }
                    }else{
                        handler.sendEmptyMessage(11);
                    }
                }
            } else {
                // A TP-level failure shows the server message and resets the order flags. It also
                // posts messages 2 and 11 in that order.
                showSimpleAlertDialog(data.message);
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(11);
                isOrdering = false;
                isComfirm = false;
            }
        } else {
            handler.sendEmptyMessage(11);
            showSimpleAlertDialog(data.message);
            activity.onBackPressed();
        }
    }


    @Override
    public void callbackTimeout() {
        function.dismissProgressDialog();
        showToast("callbackTimeout !! ");
    }

    public View createLayoutShowPW() {
        View v = View.inflate(activity, R.layout.et_show_mp_eye, null);
        ImageView imv = (ImageView) v.findViewById(R.id.imv_show_mp);
        final EditText et_show = (EditText) v.findViewById(R.id.et_show_mp);
        imv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor position is saved because changing the input type resets the
                // selection. It is restored after the switch.
                int CursorPos = et_show.getSelectionStart();//取得ET遊標位置
                // The password is shown in plain text only while the eye icon is held, and masked
                // again on release. Returning true consumes the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//  點下 / 按住
                    et_show.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {//放開
                    et_show.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }

                et_show.setSelection(CursorPos);//設定ET遊標位置
                return true;
            }
        });
        return v;
    }

    /**
     * Pad and phone layouts use different spinner item resources.
     */
    private ArrayAdapter<Object> setupAdapter(Object[] array) {
        ArrayAdapter<Object> adapter;
        if (checkPad()) {
            adapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview_pad, array);
            adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        } else {
            adapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview, array);
            adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        }
        return adapter;
    }

    @Override
    public void pushMessage(String ip, String filename) {

    }

    @Override
    public void pushAlarm(String ip, String filename, byte[] b) {
        // Push quotes are ignored while alarmSuspended is true, which is the initial value. This
        // stops updates from reaching stk before it has been filled.
        if (alarmSuspended)
            return;
        ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, b).list;
        STKItem[] item = list.toArray(new STKItem[list.size()]);
        if (item == null)
            return;
        // Only an update for the item on display is merged into stk[0]. Quotes for other codes are
        // dropped.
        if (stk[0].code.equals(item[0].code)) {
            STKItemUtility.updateItem(stk[0], item[0]);
            handler.sendEmptyMessage(7);
        }
    }
}
