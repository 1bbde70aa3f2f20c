package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import java.util.ArrayList;
import java.util.Hashtable;

public class EoTrade extends BaseTrade implements ICallback {

    private static int STYLE;
    private String OVERSEAS_OPTIONS;
    private EO_Setup eo;
    private EOCatalogHelper eoHelp;
    private boolean isDayTradable;
    private String selected_order_mode;
    private ArrayList<STKItem> stk;

    private String[] pricetype_list = new String[]{"限價", "市價", "停損限價", "停損市價"};
    private String[] eotrade_list = new String[]{"自動", "新倉", "平倉"};

    private Spinner SP_PRICETYPE;

    private Spinner SP_EOTRADE;

    private boolean MCHECK = false;

    private String exname = "";

    private int INIT_STATE = 0;
    private int MODE = 0;

    private String OptionSelectIdCode = "";

    private int selectMarket = 0;
    private int selectItem = 0;
    private String saveMonth = "";
    private String saveMode = "";
    private String saveDate = "";
    private String saveStprice = "";
    private String saveCP = "";
    private String saveBS = "";

    private String saveOptionID = "";

    private OptionData optionData;

    @Override
    public void doConfirm() {
        // When exactly one item is loaded, its tradability is checked first. A first element of
        // "N" blocks the order, with the second element as the message or a default text when that
        // element is null or empty.
        if(stk != null && stk.size() == 1 && stk.get(0)!= null){
            String telegram[] = EO_Setup.getOsfTradeMessage(stk.get(0));
            if (telegram != null && telegram[0].equals("N")) {
                String message = telegram[1];
                if(message == null || message.equals("")){
                    message = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
                }
                showAlert(message);
                return;
            }
        }

        // The sending flag blocks a second confirm while one is still running. It is reset here
        // only when checkInput fails; on the other paths it stays set until other code clears it.
        if (sending) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            return;
        }

        sending = true;
        if (checkInput() == false) {
            sending = false;
            return;
        }
        tradeInfo = buildTradeInfo(orderView);

        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);

        if (tradeInfo.getBS().trim().equals("B")) {
            // A buy order gets a fixed ARGB background colour, a sell order gets the configured
            // sell colour, and any other BS value keeps the layout default.
            headerView.setBackgroundColor(-72989);
        } else if (tradeInfo.getBS().trim().equals("S")) {
            headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }

        ((TextView) headerView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

        showAccountInfo(headerView);

        String strBuffer = "";
        strBuffer += "交易所：" + exname + "\n";
        strBuffer += "商品：" + tradeInfo.getText_Stock() + "\n";
        strBuffer += "履約月：" + tradeInfo.getSDate() + "\n";
        strBuffer += "買賣：" + tradeInfo.getText_BS() + "\n";

        if (selected_order_mode.equals(OVERSEAS_OPTIONS)) {
            strBuffer += "履約價：" + tradeInfo.getSTPRICE() + "\n";
            strBuffer += "買賣權：" + tradeInfo.getText_FCP1() + "\n";
            strBuffer += "倉別：" + tradeInfo.getText_FKIND() + "\n";
        }

        strBuffer += "類別：" + pricetype_list[SP_PRICETYPE.getSelectedItemPosition()] + "\n";

        if (STYLE == 0) {
            if (isDayTradable) {
                if (orderView.findViewById(R.id.cb_daytrade) != null) {
                    if (((CheckBox) orderView.findViewById(R.id.cb_daytrade)).isChecked()) {
                        strBuffer += "當沖：是\n";
                    } else {
                        strBuffer += "當沖：否\n";
                    }
                }
            }
        } else if (STYLE == 1) {
            strBuffer += "倉別：" + eotrade_list[SP_EOTRADE.getSelectedItemPosition()] + "\n";
        }

        if (tradeInfo.getText_Price().equals("市價")) {
            strBuffer += "價格：" + tradeInfo.getText_Price() + "\n";
        } else {
            if (MCHECK == true) {
                strBuffer += "價格：" + tradeInfo.getText_Price();
                // The fractional part of the price (EORDERPRICE3 "/" EORDERPRICE2) is shown only
                // when it is non-empty and not all zeros; for example, "0" and "00.000" are both
                // left out.
                if (!TextUtils.isEmpty(tradeInfo.getEORDERPRICE3()) && !tradeInfo.getEORDERPRICE3().matches("^[0]+(\\.[0]+)?$")) {
                    strBuffer += (" " + tradeInfo.getEORDERPRICE3() + "/");
                    strBuffer += tradeInfo.getEORDERPRICE2() + "\n";
                } else {
                    strBuffer += "\n";
                }

            } else {
                strBuffer += "價格：" + tradeInfo.getText_Price() + "\n";
            }
        }

        if (MCHECK == true) {
            // With MCHECK on, the touch price shows its fractional part only when ETOUCH3 is
            // non-empty and not the single string "0"; "00" still passes this check.
            if (!tradeInfo.getETOUCH1().equals("") && !tradeInfo.getETOUCH3().equals("") && !tradeInfo.getETOUCH3().equals("0")) {
                strBuffer += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + " " + tradeInfo.getETOUCH3() + "/" + tradeInfo.getETOUCH2() + "\n";
            } else if (!tradeInfo.getETOUCH1().equals("")) {
                strBuffer += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
            }
        } else if (!tradeInfo.getETOUCH1().equals("")) {
            strBuffer += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getETOUCH1() + "\n";
        }

        strBuffer += "數量：" + tradeInfo.getText_Vol() + "口";

        ((TextView) headerView.findViewById(R.id.TV_Data)).setText(strBuffer);

        LinearLayout L02 = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
        ViewGroup group = (ViewGroup) L02.getParent();
        // LinearLayout02 is removed from the confirm header, so the layout is expected to contain
        // it with a parent. A missing view throws here.
        group.removeView(L02);

        if (isOrderSetup) {
            if (confirmStatus.getComfirmStatu()) {
                ComfirmDialog();
            } else {
                // The confirming flag keeps a second direct send from starting while one is in
                // progress. It returns after the header has already been built.
                if (confirming) {
                    return;
                }
                confirming = true;
                // When a trade password is required and a HideTradeDialog preference exists, the
                // stored password is read and sent without prompting. Otherwise the password
                // dialog is shown.
                if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isEOUseTPWD()) {
                    String TP_Key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                    String TP_pwd_key = "";
                    byte[] pwd = DB_Utility.getPreference(activity, TP_Key);
                    if (pwd != null) {
                        TP_pwd_key = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                        byte[] TP_DATA = DB_Utility.getPreference(activity, TP_pwd_key);
                        String T_PWD = IOUtility.readString(TP_DATA);
                        tradeInfo.setTPpwd(T_PWD);
                        SendOrder();
                    } else {
                        TPPWD_Dialog();
                    }
                } else {
                    if (TPParameters.getInstance().getCAPWD() != 0) {
                        CAPWD_Dialog();
                    } else {
                        SendOrder();
                    }
                }
            }
        } else {
            ComfirmDialog();
        }

    }

    @Override
    public void RunSignData() {
        // Signing happens only when the selected account needs a certificate; otherwise tradeInfo
        // carries no signature.
        if (userInfo.getSelectECUserDetailInfo().isNeedCA()) {
            Hashtable<String, String> raw = TPParameters.getInstance().getRAWEO();

            if (raw != null) {
                // When the RAWEO template is present, the signed text is built from that template.
                // Otherwise it is built from RawDataObj fields.
                String rawString = buildRawData(3, TPParameters.getInstance().getRAWEO());

                new Base64();

                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));
                String rawDataString = TradeHelper.setupRawDataFromString(tradeInfo, rawString);

                FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, userInfo.getID());
                try {
                    // If signing fails, confirming is cleared, but SendOrder still goes on to
                    // SendTPCommand without a signature.
                    String signCA = CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), rawDataString, TPParameters.getInstance().getP7() == 1 ? true : false);
                    tradeInfo.setSignCA(signCA);
                } catch (Exception e) {
                    e.printStackTrace();
                    confirming = false;
                }

            } else {
                RawDataObj rawDataObj = new RawDataObj();

                rawDataObj.setAccount_type(userInfo.getSelectECUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(userInfo.getSelectECUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(userInfo.getSelectECUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(userInfo.getID());
                rawDataObj.setAccount_ip(userInfo.getIP());

                rawDataObj.setFo_Item(tradeInfo.getStockID());
                rawDataObj.setFo_Date1(tradeInfo.getSDate());
                rawDataObj.setFo_Vol(tradeInfo.getVol());
                rawDataObj.setFo_BS1(tradeInfo.getBS());
                rawDataObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddhhmmss"));

                // Only for the MLS product ID does the raw data also carry price type, day-trade
                // flag, password and the split price and touch fields.
                if (accInfo.getTPProdID().toUpperCase().equals("MLS") == true) {
                    rawDataObj.setFo_PriceType(pricetype_list[SP_PRICETYPE.getSelectedItemPosition()]);
                    rawDataObj.setDAYTRADE(tradeInfo.getDAYTRADE());
                    rawDataObj.setAccount_PW(userInfo.getPWD());
                    rawDataObj.setPRICE(tradeInfo.getEORDERPRICE1());
                    rawDataObj.setPRICE_M(tradeInfo.getEORDERPRICE2());
                    rawDataObj.setPRICE_S(tradeInfo.getEORDERPRICE3());

                    rawDataObj.setTOUCH_PRICE(tradeInfo.getETOUCH1());
                    rawDataObj.setTOUCH_PRICE_M(tradeInfo.getETOUCH2());
                    rawDataObj.setTOUCH_PRICE_S(tradeInfo.getETOUCH3());
                }

                RawDataExceptions.raw_data = rawDataObj;
                String Sign_Data[] = RawDataExceptions.getRawData(getContext(), tpProdId, "11", CommonUtility.getMargin());


                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userGroup.getMapUserInfo().getID()));

                // The first element of Sign_Data is overwritten with the final raw text, which is
                // the string that gets signed.
                Sign_Data[0] = TradeHelper.setupRawData(tradeInfo, Sign_Data);
                try {
                    String signCA = CertificateUtility.signIn(activity, tpProdId, userInfo.getID(), Sign_Data[0], tpParameters.getP7() == 1 ? true : false);
                    tradeInfo.setSignCA(signCA);
                } catch (Exception e) {
                    confirming = false;
                }
            }
        }
    }

    @Override
    public void SendOrder() {
        confirmButton.setEnabled(false);
        RunSignData();
        // The empty-password check runs after signing, so certificate work can happen even when
        // the order is then refused.
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            clearflag();
            stopProgressDialog();
            return;
        }
        SendTPCommand();
    }

    @Override
    public void callback(TelegramData data) {
        // A non-zero peterCode or gatewayCode rejects the whole reply before any parsing. The
        // flags are cleared so another order can be sent, and an empty message shows no alert.
        if (data.peterCode != 0 || data.gatewayCode != 0) {
            if (data.message != null && data.message.length() > 0) {
                showAlert(data.message);
            }
            clearflag();
            stopProgressDialog();
            return;
        }

        TPTelegramData tpdata = TPParse.parseTelegram(activity, data);

        // INIT_STATE sequences the GETFILE replies: state 0 sets bit 0x1 of MODE, states 1 and 2
        // set bit 0x2, and every branch leaves INIT_STATE at 2. Only states 0 and 1 post message 2
        // to init_handler, so a reply arriving in state 2 parses the file without starting another
        // step.
        if (tpdata.funcID.equals("GETFILE") && INIT_STATE == 0) {
            Bundle bundle = ParserTelegram.parseFile(data.content);
            // A null parse result only stops the progress dialog and returns early, leaving
            // INIT_STATE and MODE as they were; the final stopProgressDialog at the end of
            // callback is not reached.
            if (bundle == null) {
                stopProgressDialog();
                return;
            }
            // A STATUS byte of 2 skips parseFileData and leaves MODE unchanged, but INIT_STATE
            // still moves to 2 and message 2 is still posted, so initialization goes on without
            // that file's data.
            if (bundle.getByte("STATUS") != 2) {
                MODE |= 0x00000001;
                parseFileData(data);
            }

            INIT_STATE = 2;
            init_handler.sendEmptyMessage(2);
        } else if (tpdata.funcID.equals("GETFILE") && INIT_STATE == 1) {
            Bundle bundle = ParserTelegram.parseFile(data.content);
            if (bundle == null) {
                stopProgressDialog();
                return;
            }
            // In state 1, INIT_STATE is set to 2 before the file is parsed, the reverse of the
            // state 0 branch; parseFileData therefore already runs with INIT_STATE at 2.
            INIT_STATE = 2;

            if (bundle.getByte("STATUS") != 2) {
                MODE |= 0x00000002;
                parseFileData(data);
            }
            init_handler.sendEmptyMessage(2);
        } else if (tpdata.funcID.equals("GETFILE") && INIT_STATE == 2) {
            Bundle bundle = ParserTelegram.parseFile(data.content);
            if (bundle == null) {
                stopProgressDialog();
                return;
            }
            INIT_STATE = 2;

            if (bundle.getByte("STATUS") != 2) {
                MODE |= 0x00000002;
                parseFileData(data);
            }
        } else if (tpdata.funcID.equals("GETRANGE")) {
            stk = new ArrayList<STKItem>();
            // The list parsed from the reply replaces the empty list created above; doConfirm only
            // checks tradability when this list holds exactly one non-null item.
            stk = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;
            ParseRangeData();
        } else if (tpdata.funcID.equals("GETSTK")) {
            stockItem = new STKItem();
            // Only the first parsed item is used. A non-empty error string shows an alert; a null
            // item shows a progress message instead of an error.
            stockItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);
            if (stockItem == null || stockItem.error == null || stockItem.error.equals("")) {
                if (stockItem != null) {
                    TransSTKDATA(stockItem);
                    stk_handler.sendEmptyMessage(6);
                    // Message 7 is posted one second after message 6, so the two handler steps
                    // always run in that order.
                    stk_handler.sendEmptyMessageDelayed(7, 1000);
                } else {
                    showProgressDialog(activity.getResources().getString(R.string.no_find_product));
                }
            } else {
                showAlert(stockItem.error);
            }
        } else if (tpdata.funcID.equals("GETOPTEX")) {
            optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(data.content));
            if (optionData == null) {
                ToastUtility.showMessage(activity, data.message);
            } else {
                if (spareFlag0) {
                    if (spareNames[8] != null && !spareNames[8].equals("")) {
                        OptionSelectIdCode = spareNames[8];
                        stk_handler.sendEmptyMessage(10);
                    }
                }
                // A saved option ID from restored state is used once and then cleared, so later
                // GETOPTEX replies do not select it again. If spareNames[8] is also set, message
                // 10 is posted twice and the saved ID replaces the spareNames value.
                if (!saveOptionID.equals("")) {
                    OptionSelectIdCode = saveOptionID;
                    saveOptionID = "";
                    stk_handler.sendEmptyMessage(10);
                }
            }
        } else if (tpdata.funcID.equals("W1701")) {
            AccountsObject data2 = (AccountsObject) tpdata.tp;

            if (accInfo.isACTIVE_POP_MSG()) {
                sendActiveMsg(data2);
            } else {
                if (data2.getMSG() != null) {
                    showAlert(data2.getMSG());
                } else {
                    showAlert(ACCInfo.getMessage("O_DONE"));
                }
            }

            // After a W1701 reply, either message 9 is posted or only the flags are cleared,
            // depending on clearDataAfterOrder.
            if (clearDataAfterOrder()) {
                stk_handler.sendEmptyMessage(9);
            } else {
                clearflag();
            }
        }

        stopProgressDialog();
    }

    @Override
    public void callbackTimeout() {
        stopProgressDialog();
        clearflag();
        ToastUtility.showMessage(activity, "callbackTimeout !! ");
    }

    @Override
    public PageOrderType getPageOrderType() {
        return PageOrderType.OverSeasFutures;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.eo_order, container, false);
    }


    @Override
    public void doBackFunction() {
        // Deregistering "e" after the base back handling stops this page's publish updates.
        super.doBackFunction();
        PublishTelegram.getInstance().deregister("e");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eo = EO_Setup.getInstance();
        eo.initStrategyData();
        eoHelp = EOCatalogHelper.getInstance();
        userInfo = loadAccountInfo(defaultVisible, 3);

        // STYLE is static, so its value is shared by every instance: 1 when EOTRADE_SHOW is
        // configured, which shows the position spinner; otherwise 0, which shows the day-trade
        // checkbox.
        if (tpParameters.getEOTRADE_SHOW() != null) {
            STYLE = 1;
        } else {
            STYLE = 0;
        }

        if (getArguments() != null) {
            spareNames = getArguments().getStringArray("EODATA");
            if (spareNames != null)
                spareFlag0 = true;
        }

        // Removing an existing telegramObserver keeps a leftover registration from delivering
        // replies to this page.
        if (NetworkManager.getInstance().hasObserver(telegramObserver))
            NetworkManager.getInstance().removeObserver(telegramObserver);

        // A fresh start clears the restore flag. A recreated page reloads the saved selections and
        // sets spareFlag1 so later steps restore them.
        if (savedInstanceState == null) {
            spareFlag1 = false;
            spareText4 = "";
        } else {
            spareText4 = savedInstanceState.getString("IDCODE");
            selectMarket = savedInstanceState.getInt("MARKET");
            selectItem = savedInstanceState.getInt("ITEM");
            saveMonth = savedInstanceState.getString("MONTH");
            saveMode = savedInstanceState.getString("MODE");
            saveDate = savedInstanceState.getString("DATE");
            saveStprice = savedInstanceState.getString("STPRICE");
            saveCP = savedInstanceState.getString("CP");
            saveBS = savedInstanceState.getString("BS");
            saveOptionID = savedInstanceState.getString("OPTIONID");
            spareFlag1 = true;
        }
    }
}
