/*
 * Builds, signs and sends an OSF order, following the step order set by OrderExecutor.execute:
 * checkCA, then obtainAndSetupTradInfo, then checkCASign, then sendOrderCommand, because
 * getConfirmView stays null here. The constructor copies the market, contract, item and order
 * settings out of the OrderHandlerParams. obtainAndSetupTradInfo turns them into a TradeInfo and
 * calls signData, which stores a certificate signature on it. Signing builds a raw text from the
 * RAWEO template table through getTPRawData, or from a RawDataObj when that table is absent.
 * sendOrderCommand then packs the TradeInfo into a telegram published to TP_SERVER with the stored
 * callback.
 */
package com.drateto.trade.speedorder.order.executor;

import android.content.Context;
import android.view.View;

import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.widget.search.OsfSearchWindow;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Hashtable;

/**
 * Every input is held in a field set once in the constructor and read by the later steps.
 * obtainAndSetupTradInfo dereferences marketInfo, entryItem, futureListItem, mSTKItem and
 * orderParams.osfOrderParams directly, so any of them being null there throws.
 */
public class OSFOrderExecutor extends OrderExecutor {
    private UserInfo mUserInfo;
    private UserDetailInfo userDetailInfo;
    private Context mContext;
    private ICallback mCallBack;
    private STKItem mSTKItem;
    private String mProdId;
    private OsfSearchWindow.TradeMarketInfo marketInfo;
    private EOCatalogEntry.EntryItem entryItem;
    private OsfSearchWindow.FutureListItem futureListItem;
    private OrderHandlerParams orderParams;
    /**
     * Holds the same product id as mProdId. It is the telegram target id and goes into the "G:"
     * tag passed to doEOTradeNew.
     */
    private String pid;
    public OSFOrderExecutor(Context c, OrderHandlerParams orderHandlerParams, ICallback callback) {
        super(c, orderHandlerParams);
        mUserInfo = orderHandlerParams.userInfo;
        userDetailInfo=orderHandlerParams.userDetailInfo;
        mContext = c;
        mCallBack=callback;
        mSTKItem = orderHandlerParams.item;
        mProdId= ACCInfo.getInstance().getTPProdID();

        marketInfo = orderHandlerParams.osfTradeMarket;
        entryItem = orderHandlerParams.osfMarketSubItem;
        futureListItem = orderHandlerParams.osfItemInfo;
        this.orderParams = orderHandlerParams;
        pid=ACCInfo.getInstance().getTPProdID();
    }

    /**
     * Left empty. execute calls it only when getConfirmView returns a view, and the inherited
     * getConfirmView returns null.
     */
    @Override
    public void startOrder(View v, TradeInfo tradeInfo) {

    }

    @Override
    public boolean checkCA() {
        // CA readiness is judged from the selected EC account detail, as signData does.
        if (mUserInfo.getSelectECUserDetailInfo().isNeedCA()) {
            return TradeUtility.checkAndRequestCA(mContext, mUserInfo, TPLibAdapter.getInstance());
        } else {
            return true;
        }
    }

    @Override
    public boolean checkCASign(TradeInfo tradeInfo) {
        ACCInfo acc=ACCInfo.getInstance();
        // Rejects only when all three hold: the EC account needs CA, isSIGNSPACE is set, and
        // signData left SignCA null or empty. That happens, for example, when signing threw or the
        // template raw text came out empty.
        if (mUserInfo.getSelectECUserDetailInfo().isNeedCA() &&
                acc.isSIGNSPACE() &&
                (tradeInfo.getSignCA() == null ||
                        tradeInfo.getSignCA().equals(""))) {
            // message 1 shows an alert dialog
            handler.sendMessage(handler.obtainMessage(1,
                    ACCInfo.getMessage("SNP_CASIGN_MSG")));
            // Returning false makes execute stop before anything is sent.
            return false;
        }
        return true;
    }


    @Override
    public TradeInfo obtainAndSetupTradInfo() {
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setText_Account(handlerParams.accountKey);
        tradeInfo.setMARK(marketInfo.code);
        tradeInfo.setStockID(entryItem.idCode);
        tradeInfo.setText_Stock(mSTKItem.name);
        tradeInfo.setSDate(futureListItem.date);
        tradeInfo.setEOTRADE(orderParams.osfOrderParams.tradeCode);
        tradeInfo.setDAYTRADE(orderParams.osfOrderParams.dayTrade);
        // bsMode "B" gives the buy label; any other value gives the sell label, while BS keeps the
        // raw mode.
        tradeInfo.setText_BS(handlerParams.bsMode.equals("B")? "買" : "賣");
        tradeInfo.setBS(handlerParams.bsMode);
        String price1 = "";
        String price2 = "";
        String price3 = "";
        // When cBuy calls for fraction display, EORDERPRICE1 gets the formatted price up to the
        // first "@", EORDERPRICE2 gets cBuy itself, and EORDERPRICE3 gets the numerator computed
        // from the raw price and cBuy. Otherwise EORDERPRICE1 carries the raw price value and the
        // other two stay empty.
        if (TradeUtility.isShowFractionNumber(mSTKItem.cBuy)) {
            price1 = mSTKItem.cBuy;
            price2 = orderParams.price.priceValue;
            price2 = FinanceFormat.formatOSFPrice(mContext, price2, mSTKItem.cBuy).split("@")[0];
            price3 = FinanceFormat.getNumerator(orderParams.price.priceValue, price1);
        } else {
            price1 = "";
            price2 = orderParams.price.priceValue;
            price3 = "";
        }
        // The display text is kept separate from the three EORDERPRICE parts, which the MLS branch
        // of signData copies into PRICE, PRICE_M and PRICE_S.
        tradeInfo.setText_Price(orderParams.price.display);
        tradeInfo.setEORDERPRICE1(price2);
        tradeInfo.setEORDERPRICE2(price1);
        tradeInfo.setEORDERPRICE3(price3);
        tradeInfo.setText_Vol(orderParams.osfOrderParams.orderVolume);
        tradeInfo.setVol(orderParams.osfOrderParams.orderVolume);
        // Signing comes last because both raw-text paths read fields set above; a field changed
        // after this call would not be covered by SignCA.
        signData(tradeInfo);
        return tradeInfo;
    }

    @Override
    public boolean showAlertMessage(View confirmView) {
        return false;
    }

    @Override
    public void sendOrderCommand(TradeInfo tradeInfo) {
        // The order goes out only when the account key contains the AC of getLastMapAccount(3) and
        // a volume is present.
        String accStr = UserGroup.getInstance().getLastMapAccount(3).getAC();
        boolean hasTrade = tradeInfo.getText_Account().contains(accStr);
        if (hasTrade && !tradeInfo.getVol().equals("")) {
            String str = TPTelegram.doEOTradeNew(mUserInfo, tradeInfo, CommonInfo.getSN(),
                    PhoneInfo.imei, CommonUtility.getMargin(), "G:"+pid);

            // Volume is cleared after the telegram text is built. Calling this again with the same
            // TradeInfo therefore takes the certificate alert branch instead of sending a second
            // order.
            tradeInfo.setVol("");
            PublishTelegram.getInstance().send("p", "TP_SERVER", pid, str, mCallBack);
        } else if (!hasTrade) {
            DialogUtility.showSimpleAlertDialog(mContext, "下單程序失敗,下單帳號[" +
                    accStr + "]").show();
        } else {
            DialogUtility.showSimpleAlertDialog(mContext, "下單程序失敗,請確認您的憑證是否正常!!").show();
        }
    }

    public void signData(TradeInfo tradeInfo) {
        // When the selected EC account does not need CA, nothing is signed and SignCA keeps its
        // prior value.
        if (mUserInfo.getSelectECUserDetailInfo().isNeedCA()) {
            // This local shadows the field of the same name; both read the same product id.
            String mProdId= ACCInfo.getInstance().getTPProdID();
            UserGroup userGroup=UserGroup.getInstance();
            String rawTemp = "";
            Hashtable table = TPParameters.getInstance().getRAWEO();
            // With a RAWEO template table, the raw text comes from getTPRawData with idclass 3.
            // Without one, a RawDataObj is filled and rendered by RawDataExceptions.
            if (table != null) {
                Hashtable rawData = TPParameters.getInstance().getRAWEO();
                rawTemp = getTPRawData(tradeInfo, 3, rawData);
                // Emptiness is taken before setupRawDataFromString rewrites rawTemp, so an empty
                // template result skips signing even if that rewrite adds text.
                boolean hasRawTemp = !rawTemp.equals("");
                Base64 base64 = new Base64();
                // Cert serial, CN and OU are placed on the TradeInfo before
                // setupRawDataFromString, which receives the TradeInfo with them set.
                tradeInfo.setCertID(CertificateUtility.getCertSerial(mContext, mProdId,
                        mUserInfo.getID()));
                String cn = CertificateUtility.getCN(mContext, mProdId, mUserInfo.getID());
                tradeInfo.setCACN(cn);

                // OU is looked up by the mapped user's ID, while the certificate calls use
                // mUserInfo's ID.
                String ou = FS_DB_Utility.getFSOU(mContext, mProdId,
                        userGroup.getMapUserInfo().getID());

                tradeInfo.setOU(ou);

                rawTemp = TradeHelper.setupRawDataFromString(tradeInfo, rawTemp);
                FS_DB_Utility.setOldGCCAbyID(mContext, mProdId, mUserInfo.getID());
                String str = "";
                // A signing exception is caught with no action, leaving SignCA unset. checkCASign
                // can then reject the order when a signature is required.
                try {
                    if (hasRawTemp) {
                        // The last argument is true only when the P7 parameter equals 1.
                        str = CertificateUtility.signIn(mContext, mProdId, mUserInfo.getID(),
                                rawTemp, TPParameters.getInstance().getP7() == 1);
                        tradeInfo.setSignCA(str);
                    }
                } catch (Exception e) {
                }
            } else {
                RawDataObj rawData = new RawDataObj();
                rawData.setAccount_type(mUserInfo.getSelectECUserDetailInfo().getTYPE());
                rawData.setAccount_BID(mUserInfo.getSelectECUserDetailInfo().getBID());
                rawData.setAccount_AC(mUserInfo.getSelectECUserDetailInfo().getAC());
                rawData.setAccount_ID(mUserInfo.getID());
                rawData.setAccount_ip(mUserInfo.getIP());
                rawData.setFo_Item(tradeInfo.getStockID());
                rawData.setFo_Date1(tradeInfo.getSDate());
                rawData.setFo_Vol(tradeInfo.getVol());
                rawData.setFo_BS1(tradeInfo.getBS());
                // Trade date is the device's current time, formatted down to the second.
                rawData.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));

                // The MLS product adds price type, day trade, password, the three price and
                // touch-price parts, and kind "2".
                if (mProdId.toUpperCase().equals("MLS")) {
                    rawData.setFo_PriceType(orderParams.osfOrderParams.priceType);
                    rawData.setDAYTRADE(tradeInfo.getDAYTRADE());
                    rawData.setAccount_PW(mUserInfo.getPWD());
                    rawData.setPRICE(tradeInfo.getEORDERPRICE1());
                    rawData.setPRICE_M(tradeInfo.getEORDERPRICE2());
                    rawData.setPRICE_S(tradeInfo.getEORDERPRICE3());
                    rawData.setTOUCH_PRICE(tradeInfo.getETOUCH1());
                    rawData.setTOUCH_PRICE_M(tradeInfo.getETOUCH2());
                    rawData.setTOUCH_PRICE_S(tradeInfo.getETOUCH3());
                    rawData.setFo_Kind("2");

                    // SDate is split on "W". The first part becomes Fo_Date1, and any second part
                    // is appended to the stock id with every "T" removed. For example, SDate
                    // "202406W2" with stock id "ABT" gives Fo_Date1 "202406" and Fo_Item "AB2".
                    // Without a "W", Fo_Date1 is the whole SDate and Fo_Item keeps the stock id
                    // set above.
                    String[] dateStrArr = tradeInfo.getSDate().split("W");
                    rawData.setFo_Date1(dateStrArr[0]);
                    if (dateStrArr.length > 1) {
                        String tempItemStr = tradeInfo.getStockID();
                        tempItemStr = tempItemStr.replace("T", "");
                        rawData.setFo_Item(tempItemStr + dateStrArr[1]);
                    }
                }

                // The RawDataObj is handed over through the static field rather than as an
                // argument, so it is assigned right before getRawData is called.
                RawDataExceptions.raw_data = rawData;
                String[] rawTemp2 = RawDataExceptions.getRawData(mContext, mProdId, "11",
                        CommonUtility.getMargin());

                Base64 base64 = new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(mContext, mProdId,
                        mUserInfo.getID()));
                String cn = CertificateUtility.getCN(mContext, mProdId, mUserInfo.getID());
                tradeInfo.setCACN(cn);

                String ou = FS_DB_Utility.getFSOU(mContext, mProdId,
                        userGroup.getMapUserInfo().getID());
                tradeInfo.setOU(ou);

                // setupRawData receives the whole array, and its result replaces the first entry,
                // which is the text that gets signed.
                rawTemp2[0] = TradeHelper.setupRawData(tradeInfo, rawTemp2);

                String str = "";
                try {
                    // Unlike the template path, signing here is attempted without first checking
                    // that the raw text is non-empty.
                    str = CertificateUtility.signIn(mContext, mProdId, mUserInfo.getID(),
                            rawTemp2[0], TPParameters.getInstance().getP7() == 1);
                    tradeInfo.setSignCA(str);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * TPUtil.setupRAWDATA fills a value table from the trade, user and device data. idclass then
     * picks the template: 0 SO, 1 FO, 2 GO, 3 EO. Any other idclass returns an empty string;
     * signData passes 3.
     */
    public String getTPRawData(TradeInfo tradeInfo, int idclass, Hashtable<String, String> rawDataExceptions) {
        // Main, sub and raw ids all take the same product id.
        String main_id = ACCInfo.getInstance().getTPProdID();
        String sub_id = ACCInfo.getInstance().getTPProdID();
        String raw_id = sub_id;
        String sn = CommonInfo.getSN();
        String ua = CommonInfo.getUserAgent();
        String imei = PhoneInfo.imei;
        long margin = CommonUtility.getMargin();

        Hashtable data = null;

        data = TPUtil.setupRAWDATA(mContext, rawDataExceptions, tradeInfo, mUserInfo, main_id,
                raw_id, sn, ua, imei, margin);

        String focusString = "";
        try {
            if (idclass == 0)
                focusString = TPParameters.getInstance().getRAWSO_String(data);
            else if (idclass == 1)
                focusString = TPParameters.getInstance().getRAWFO_String(data);
            else if (idclass == 2)
                focusString = TPParameters.getInstance().getRAWGO_String(data);
            else if (idclass == 3)
                focusString = TPParameters.getInstance().getRAWEO_String(data);
        } catch(Exception ex) {
            // A template error is shown to the user and an empty string is returned, so signing
            // is then skipped.
            DialogUtility.showSimpleAlertDialog(mContext, ex.getMessage()).show();
            ex.printStackTrace();
        }
        Logger.debug("rawData =" + focusString);
        return focusString;
    }

    /**
     * Plain holder for order-entry values: price type, day-trade flag, trade code, volume and
     * price.
     */
    public static class OrderParams {
        public String priceType;
        public String dayTrade;
        public String tradeCode;
        public String orderVolume;
        public Price price;
    }
}
