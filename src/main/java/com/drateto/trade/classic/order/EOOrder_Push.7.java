package com.drateto.trade.classic.order;

import android.graphics.Color;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FuturesNumberView;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class EOOrder_Push extends BaseFragment implements ICallback,
        IObserver {
    private static String FILE_NAME = "";
    private static String FILE_NAME_DETAIL = "";
    private static View OrderEOView;
    private String OVERSEAS_FUTURES;
    private String OVERSEAS_OPTIONS;
    private EOCatalogHelper eoHelp;
    private UserGroup group;
    private boolean isDayTradable;
    private String[] item_list;
    private EOITEMLIST EItemList;
    private EOItem EItem;
    private String selected_order_mode;
    private String[] pricetype_list = {"限價", "市價", "停損限價", "停損市價"};
    private boolean isOrdering = false;
    private boolean isComfirm = false;
    private View strategyView;
    private TradeUtility tu;
    private Spinner EO_ITEMLIST;
    private STKItem[] stk;
    private String[] StoreData = null;
    private String BS = "";
    private ACCInfo accInfo;
    private String ITEMID = "";
    private String EMARK = "";
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    private String[] fo_o_list;
    private Spinner EO_PRICETYPE;
    private EditText ETPRICE;
    private EditText ETPRICE_M;
    private EditText ET_TOUCH_PRICE;
    private EditText ET_TOUCH_PRICE_M;
    private Spinner EO_KIND;
    private TextView TV_BS;
    private TextView TV_DATE;

    // 期權的view
    private TextView TV_O_BS;
    private TextView TV_O_DATE;
    private TextView TV_O_PRICE;
    private TextView TV_O_CALLPUT;
    private boolean MCHECK = false;

    // views for on-line info
    private FuturesNumberView TV_PRICE_BUY;
    private FuturesNumberView TV_PRICE_SELL;
    private FuturesNumberView TV_PRICE_DEAL;

    private int INIT_STATE = 0;
    boolean alarmSuspended = true;

    /**
     * Reads the option strategy panel, copies side, month, strike and call/put into the order
     * summary views, and returns the option symbol; returns null when no strategy panel exists.
     */
    private String checkOrder() {
        if (strategyView != null) {
            StringBuffer sb = new StringBuffer();
            boolean isB = ((RadioButton) strategyView.findViewById(R.id.RB_B1))
                    .isChecked();
            if (isB) {
                BS = "B";

                TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_BS);
                tv.setText("買", TextView.BufferType.EDITABLE);
                tv.setHint("B");

                // The span covers only the first character, which matches the single-character
                // label set above; the Call and Put spans below use 4 and 3 for the same reason,
                // and a longer label would need a longer span.
                tv.getEditableText().setSpan(new ForegroundColorSpan(Color.RED),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                OrderEOView.setBackgroundColor(Color.rgb(254, 226, 227));
            } else {
                boolean isS = ((RadioButton) strategyView
                        .findViewById(R.id.RB_S1)).isChecked();
                if (isS) {
                    BS = "S";

                    TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_BS);
                    tv.setText("賣", TextView.BufferType.EDITABLE);
                    tv.setHint("S");

                    tv.getEditableText().setSpan(
                            new ForegroundColorSpan(Color.rgb(0, 170, 0)), 0, 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Sell orders use a different background for the "PLS" product; every other
                    // product uses the same sell colour.
                    if (accInfo.getTPProdID().equals("PLS"))
                        OrderEOView.setBackgroundColor(Color.rgb(106, 210, 255));
                    else
                        OrderEOView.setBackgroundColor(Color
                                .rgb(227, 255, 210));
                } else {
                    // With neither side checked BS is cleared, so the order carries no side until
                    // one is picked.
                    BS = "";
                    OrderEOView.setBackgroundColor(Color.rgb(242, 241, 215));
                }
            }

            boolean isCall = ((RadioButton) strategyView
                    .findViewById(R.id.RB_C1)).isChecked();
            boolean isPut = ((RadioButton) strategyView
                    .findViewById(R.id.RB_P1)).isChecked();
            if (isCall) {
                TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT);
                tv.setText("Call", TextView.BufferType.EDITABLE);
                tv.setHint("C");

                tv.getEditableText().setSpan(new ForegroundColorSpan(Color.RED),
                        0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (isPut) {
                TextView tv = (TextView) OrderEOView.findViewById(R.id.TV_O_CALLPUT);
                tv.setText("Put", TextView.BufferType.EDITABLE);
                tv.setHint("P");

                tv.getEditableText().setSpan(
                        new ForegroundColorSpan(Color.rgb(0, 170, 0)), 0, 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            Spinner s = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
            int selection = s.getSelectedItemPosition();

            // This loop reads the list but changes nothing; the result of checkOrder does not
            // depend on it.
            if (accInfo.isFO_POPULAR() && fo_o_list != null) {
                for (int i = 0; i < fo_o_list.length; i++) {
                    if (fo_o_list[i].contains("W"))
                        ;
                }
            }

            String month = s.getSelectedItem().toString();
            String monthDatesetHint = null;

            if (month != null) {
                ((TextView) OrderEOView.findViewById(R.id.TV_O_DATE)).setText(month);
                // The hint keeps the month without "/" so it can serve as the key into fo_o_price
                // and fo_o_price_code and as the date written into the order.
                monthDatesetHint = month.replace("/", "");
                ((TextView) OrderEOView.findViewById(R.id.TV_O_DATE)).setHint(monthDatesetHint);
            }

            selection = ((Spinner) strategyView.findViewById(R.id.Spinner_P1))
                    .getSelectedItemPosition();
            // The strike spinner index is used directly into the arrays stored under the compacted
            // month key, so both maps must hold an entry for every month shown and arrays at least
            // as long as the strike list.
            if (selection != -1) {
                ((TextView) OrderEOView.findViewById(R.id.TV_O_PRICE))
                        .setText(fo_o_price.get(monthDatesetHint)[selection]
                                .toString());
                ((TextView) OrderEOView.findViewById(R.id.TV_O_PRICE))
                        .setHint(fo_o_price_code.get(monthDatesetHint)[selection]);
            }

            String item = EItemList.ITEMTYPE[EO_ITEMLIST
                    .getSelectedItemPosition()];
            // The option symbol is assembled from the item template, the strike code, a
            // call/put-specific month code from the fifth and sixth characters of the compacted
            // date, and the fourth character, then ".IO"; the date must hold at least six
            // characters once "/" is removed, and a strike must be selected, or this throws.
            sb.append(
                    tu.ReplaceOption(item,
                            monthDatesetHint))
                    .append(fo_o_price_code.get(monthDatesetHint)[selection])
                    .append(TradeUtility.getOptionDate(
                            monthDatesetHint.substring(4, 6), isCall))
                    .append(monthDatesetHint.substring(3, 4)).append(".IO");

            return sb.toString();
        } else
            return null;
    }

    /**
     * Treats the device as a tablet when its diagonal is at least 6 inches, worked out from pixels
     * divided by density on each axis; for example 1080x1920 pixels at 400 dpi gives 2.7 and 4.8
     * inches, about 5.5 inches diagonal, which is not a tablet.
     */
    private boolean checkPad() {
        Display screenDisplay = ((WindowManager) activity
                .getSystemService("window")).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        screenDisplay.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if (screenInches >= 6.0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the TradeInfo for the current screen; fields depend on whether futures or options
     * mode is selected, and when the user needs a certificate the raw data is also signed here.
     */
    private TradeInfo checkTradeData() {
        TradeInfo tradeinfo = new TradeInfo();

        tradeinfo.setText_Account(((Spinner) OrderEOView
                .findViewById(R.id.Spinner_Account)).getSelectedItem()
                .toString());

        // Collect trade parameter
        // Items and date, bs
        tradeinfo.setMARK(EMARK);
        tradeinfo.setStockID(ITEMID);

        // item_list is indexed with the spinner position, so it must be at least as long as the
        // item spinner's list.
        int index = EO_ITEMLIST.getSelectedItemPosition();
        if (item_list != null)
            tradeinfo.setText_Stock(item_list[index]);

        if (selected_order_mode.equals(OVERSEAS_FUTURES)) {

            tradeinfo.setSDate(TV_DATE.getText().toString());
            // The day-trade flag is only set when day trading is allowed; otherwise DAYTRADE is
            // left as TradeInfo's default.
            if (isDayTradable) {
                // 當沖
                CheckBox RedDay = (CheckBox) OrderEOView
                        .findViewById(R.id.CB_RED);
                if (RedDay.isChecked())
                    tradeinfo.setDAYTRADE("Y");
                else
                    tradeinfo.setDAYTRADE("");
            }

            tradeinfo.setText_BS(TV_BS.getText().toString());
            tradeinfo.setBS(BS);

        } else if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            String month = TV_O_DATE.getText().toString();
            tradeinfo.setSDate(month.replace("/", ""));
            tradeinfo.setText_BS(TV_O_BS.getText().toString());
            tradeinfo.setBS(BS);

            // When the kind label has no entry in the EOOTRADE table, the spinner position is sent
            // as the trade code instead.
            try {
                tradeinfo.setEOTRADE((String) TPParameters.getInstance()
                        .getEOOTRADE().get(EO_KIND.getSelectedItem().toString()));
            } catch (Exception e) {
                tradeinfo.setEOTRADE(String.valueOf(EO_KIND
                        .getSelectedItemPosition()));
                e.printStackTrace();
            }

            tradeinfo.setText_FKIND(EO_KIND.getSelectedItem().toString());
            tradeinfo.setSTPRICE(TV_O_PRICE.getText().toString());
            tradeinfo.setCAPU(TV_O_CALLPUT.getHint().toString());
            tradeinfo.setText_FCP1(TV_O_CALLPUT.getText().toString());

        }

        int priceIndex = EO_PRICETYPE.getSelectedItemPosition();
        String priceType = pricetype_list[priceIndex];

        String priceUnit = "";
        String orderPrice1 = "";
        // The second order and touch price always take the item's MPRICE, whatever price type is
        // chosen.
        String orderPrice2 = EItem.MPRICE;
        String orderPrice3 = "";
        String touchPrice1 = "";
        String touchPrice2 = EItem.MPRICE;
        String touchPrice3 = "";
        if (priceType.equals("限價")) {
            priceUnit = ETPRICE.getText().toString().trim();
            orderPrice1 = ETPRICE.getText().toString().trim();

            // The third price field is only read when MCHECK is set; otherwise it stays empty.
            if (MCHECK) {
                orderPrice3 = ETPRICE_M.getText().toString().trim();
            }
        } else if (priceType.equals("市價")) {
            // Market orders send "M" as the price and show the market label in place of a number.
            priceUnit = "市價";
            orderPrice1 = "M";
        } else if (priceType.equals("停損限價")) {
            // 停損限價
            priceUnit = ETPRICE.getText().toString().trim();
            orderPrice1 = ETPRICE.getText().toString().trim();

            if (MCHECK) {
                orderPrice3 = ETPRICE_M.getText().toString().trim();
                touchPrice1 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE))
                        .getText().toString().trim();
                touchPrice3 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE_M))
                        .getText().toString().trim();
            } else {
                touchPrice1 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE))
                        .getText().toString().trim();
            }
        } else if (priceType.equals("停損市價")) {
            // 停損市價
            priceUnit = "市價";
            orderPrice1 = "M";
            touchPrice1 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE))
                    .getText().toString().trim();
            if (MCHECK) {
                touchPrice3 = ((EditText) OrderEOView.findViewById(R.id.ET_TPRICE_M))
                        .getText().toString().trim();
            }
        }

        tradeinfo.setText_Price(priceUnit);
        tradeinfo.setEORDERPRICE1(orderPrice1);
        tradeinfo.setEORDERPRICE2(orderPrice2);
        tradeinfo.setEORDERPRICE3(orderPrice3);
        tradeinfo.setETOUCH1(touchPrice1);
        tradeinfo.setETOUCH2(touchPrice2);
        tradeinfo.setETOUCH3(touchPrice3);

        // Quantity
        tradeinfo.setText_Vol(((EditText) OrderEOView.findViewById(R.id.ET_UNIT))
                .getText().toString().trim());
        tradeinfo.setVol(((EditText) OrderEOView.findViewById(R.id.ET_UNIT))
                .getText().toString().trim());

        // collect user info
        UserInfo u = getSelectedUser();
        // RawData stays empty when no certificate is needed, and no signature is attached.
        String RawData = "";
        if (u.getSelectECUserDetailInfo().isNeedCA()) {

            // Two ways to build the signed text: a key/value template when RAWEO is configured,
            // otherwise a RawDataObj filled by field.
            if (TPParameters.getInstance().getRAWEO() != null) {
                Hashtable<String, String> keyValue = TPParameters.getInstance()
                        .getRAWEO();

                keyValue = TPUtil.setupRAWDATA(activity, keyValue, tradeinfo,
                        u, accInfo.getTPProdID(), accInfo.getTPUniqueID(),
                        CommonInfo.getSN(), Build.VERSION.RELEASE, PhoneInfo.imei,
                        CommonInfo.margin);

                // If the template cannot be turned into text, the error is shown and signing goes
                // on with an empty RawData.
                try {
                    RawData = TPParameters.getInstance().getRAWEO_String(
                            keyValue);
                } catch (Exception e) {
                    showSimpleAlertDialog(e.getMessage());
                    e.printStackTrace();
                }

                tradeinfo.setCertID(CertificateUtility.getCertSerial(activity,
                        accInfo.getTPProdID(), u.getID()));
                tradeinfo.setCACN(CertificateUtility.getCN(activity,
                        accInfo.getTPProdID(), u.getID()));
                tradeinfo.setOU(FS_DB_Utility.getFSOU(activity,
                        accInfo.getTPProdID(), group.getMapUserInfo().getID()));
                RawData = TradeHelper.setupRawDataFromString(tradeinfo,
                        RawData);

                // The certificate record for the user is updated before signing.
                FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(),
                        getSelectedUser().getID());
                try {
                    tradeinfo.setSignCA(CertificateUtility.signIn(activity,
                            accInfo.getTPProdID(), getSelectedUser().getID(),
                            RawData, TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                RawDataObj RawTotal = new RawDataObj();

                RawTotal.setAccount_type(u.getSelectECUserDetailInfo()
                        .getTYPE());
                RawTotal.setAccount_BID(u.getSelectECUserDetailInfo().getBID());
                RawTotal.setAccount_AC(u.getSelectECUserDetailInfo().getAC());
                RawTotal.setAccount_ID(u.getID());

                RawTotal.setAccount_ip(u.getIP());
                RawTotal.setFo_Item(tradeinfo.getStockID());
                RawTotal.setFo_Date1(tradeinfo.getSDate());
                RawTotal.setFo_Vol(tradeinfo.getVol());
                RawTotal.setFo_BS1(tradeinfo.getBS());
                RawTotal.setTrade_date(tu.getDate(CommonInfo.margin));

                // Price type, day trade, password and all six price fields go into the raw data
                // only for the "MLS" product.
                if (accInfo.getTPProdID().toUpperCase().equals("MLS")) {
                    RawTotal.setFo_PriceType(pricetype_list[priceIndex]);
                    RawTotal.setDAYTRADE(tradeinfo.getDAYTRADE());
                    RawTotal.setAccount_PW(u.getPWD());

                    RawTotal.setPRICE(tradeinfo.getEORDERPRICE1());
                    RawTotal.setPRICE_M(tradeinfo.getEORDERPRICE2());
                    RawTotal.setPRICE_S(tradeinfo.getEORDERPRICE3());
                    RawTotal.setTOUCH_PRICE(tradeinfo.getETOUCH1());
                    RawTotal.setTOUCH_PRICE_M(tradeinfo.getETOUCH2());
                    RawTotal.setTOUCH_PRICE_S(tradeinfo.getETOUCH3());
                }

                // The raw data object is handed over through a static field, so it must be set
                // before getRawData is called.
                RawDataExceptions.raw_data = RawTotal;

                String[] Raw = RawDataExceptions.getRawData(getContext(),
                        accInfo.getTPProdID(), "11", CommonInfo.margin);

                new Base64();

                tradeinfo.setCertID(CertificateUtility.getCertSerial(activity,
                        accInfo.getTPProdID(), u.getID()));
                tradeinfo.setCACN(CertificateUtility.getCN(activity,
                        accInfo.getTPProdID(), u.getID()));
                tradeinfo.setOU(FS_DB_Utility.getFSOU(activity,
                        accInfo.getTPProdID(), group.getMapUserInfo().getID()));
                // The first element is replaced by the completed raw data, and that is the text
                // that gets signed.
                Raw[0] = TradeHelper.setupRawData(tradeinfo, Raw);
                try {
                    tradeinfo.setSignCA(CertificateUtility.signIn(activity,
                            accInfo.getTPProdID(), getSelectedUser().getID(),
                            Raw[0], TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return tradeinfo;
    }

    // clean ui
    private void cleanView(int futures) {
        if (stk != null) {
            handler.sendEmptyMessage(17);
            alarmSuspended = true;
        }

        // clean up
        if (TV_PRICE_BUY != null) {
            TV_PRICE_BUY.setText("--");
            TV_PRICE_BUY.setTextColor(Color.BLACK);
        }
        if (TV_PRICE_SELL != null) {
            TV_PRICE_SELL.setText("--");
            TV_PRICE_SELL.setTextColor(Color.BLACK);
        }
        if (TV_PRICE_DEAL != null) {
            TV_PRICE_DEAL.setText("--");
            TV_PRICE_DEAL.setTextColor(Color.BLACK);
        }
        // option
        if (TV_O_BS != null)
            TV_O_BS.setText("--");
        if (TV_O_DATE != null)
            TV_O_DATE.setText("--");
        if (TV_O_PRICE != null)
            TV_O_PRICE.setText("--");
        if (TV_O_CALLPUT != null)
            TV_O_CALLPUT.setText("--");
        // set data to null;
        stk = null;
        StoreData = null;
        setupBestTenData(false);
    }

    private boolean isClearOrderParams = false;

    // clean ui
    private void clearOrderParameter() {

        cleanView(0);
        isClearOrderParams = true;

        if (TV_BS != null)
            TV_BS.setText("");
        if (TV_DATE != null)
            TV_DATE.setText("");

        if (ETPRICE != null)
            ETPRICE.setText("");
        if (ETPRICE_M != null)
            ETPRICE_M.setText("");
        if (ET_TOUCH_PRICE != null)
            ET_TOUCH_PRICE.setText("");
        if (ET_TOUCH_PRICE_M != null)
            ET_TOUCH_PRICE_M.setText("");

        ((Spinner) OrderEOView.findViewById(R.id.Spinner_PriceType))
                .setSelection(0);
        ((Spinner) OrderEOView.findViewById(R.id.Spinner_Kind)).setSelection(0);
        ((EditText) OrderEOView.findViewById(R.id.ET_UNIT)).setText("1");
        ((CheckBox) OrderEOView.findViewById(R.id.CB_RED)).setChecked(false);

        // EItem is null after this, so checkTradeData must not run until an item is picked again.
        EItem = null;
    }

    // 將各flag歸零
    private void clearflag() {
        isOrdering = false;
        isComfirm = false;
    }

    // fuctures
    private void eo_futures_getfile() {
        // The futures list is downloaded again unless it is already the current file and flagged
        // as downloaded; even then, INIT_STATE 0 forces a new download.
        boolean needToDownload = true;

        if (FILE_NAME.equals("ELIST")
                && EOCatalogHelper.hasDownloadEList) {
            needToDownload = false;
        }

        if (!needToDownload && (INIT_STATE != 0)) {
            handler.sendEmptyMessage(12);
        } else {
            function.showProgressDialog();
            FILE_NAME = "ELIST";
            // The path separator is a backslash, as the file service expects.
            String subPath = "PCOMS\\" + accInfo.getTPProdID();
            String version = eoHelp.getFileVersion(FILE_NAME);
            String url = FunctionTelegram.getInstance().getFile(FILE_NAME,
                    version, subPath, ".txt");
            PublishTelegram pb = PublishTelegram.getInstance();
            pb.send("E", url, this);
        }
    }

    private void eo_futures_getrange(String ITEMID) {
        // Asks for the range of quote entries 0 to 100 for the item.
        String url = FunctionTelegram.getInstance().getSTKRange(ITEMID, 0, 100);
        PublishTelegram pb = PublishTelegram.getInstance();
        pb.send("E", url, this);
    }

    // option
    private void eo_options_getfile() {
        // Same rule as the futures list, with INIT_STATE 1 forcing a new download of the options
        // list.
        boolean needToDownload = true;

        if (FILE_NAME.equals("OLIST")
                && EOCatalogHelper.hasDownloadOList) {
            needToDownload = false;
        }

        if (!needToDownload && (INIT_STATE != 1)) {
            handler.sendEmptyMessage(12);
        } else {
            function.showProgressDialog();
            FILE_NAME = "OLIST";
            String subPath = "PCOMS\\" + accInfo.getTPProdID();
            String version = eoHelp.getFileVersion(FILE_NAME);
            String url = FunctionTelegram.getInstance().getFile(FILE_NAME,
                    version, subPath, ".txt");
            PublishTelegram pb = PublishTelegram.getInstance();
            pb.send("E", url, this);
        }
    }

    /**
     * The detail file is always requested with an all-zero version, so it is fetched every time;
     * FILE_NAME_DETAIL records which item it belongs to.
     */
    private void eo_options_getrange(String ITEMID) {
        function.showProgressDialog();
        FILE_NAME_DETAIL = ITEMID;

        String subPath = "PCOMS\\" + accInfo.getTPProdID();
        String version = "00000000000000";
        String url = FunctionTelegram.getInstance().getFile(FILE_NAME_DETAIL,
                version, subPath, ".txt");
        PublishTelegram pb = PublishTelegram.getInstance();
        pb.send("E", url, this);
    }

}
