/*
 * Builds, optionally signs and sends a stock order from the fields in handlerParams.
 * obtainAndSetupTradInfo fills a new TradeInfo with stock, side, trade type, price, volume and
 * certificate data. When the account needs a CA signature it signs a raw string built from the
 * "#RAWSO" template if one exists, and otherwise falls back to signRawData. signRawData builds a
 * RawDataObj through buildRawData, fetches a template with fetchRawData and signs the result.
 * sendOrderCommand then packs the TradeInfo into a telegram and publishes it. Two static fields,
 * RawDataObj.stock_type and RawDataExceptions.raw_data, are written along the way and are shared
 * beyond this object.
 */
package com.drateto.trade.speedorder.order.executor;

import android.content.Context;
import android.view.View;

import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;

import java.util.ArrayList;

/**
 * Stock order executor; the handler and handlerParams it uses come from OrderExecutor, and errors
 * are reported by posting handler messages with what set to 1 or 2.
 */
public class StockOrderExecutor extends OrderExecutor {

    private Context mContext;
    private STKItem mSTKItem;
    /**
     * Optional P-value list copied into the TradeInfo slots P0 to P9 by setPValues, only when PNUM
     * is on.
     */
    private ArrayList<String> pValue;
    /**
     * Product id read once at construction; obtainAndSetupTradInfo and sendOrderCommand read
     * ACCInfo again on each call instead.
     */
    private String mProdId;
    /**
     * Passed to PublishTelegram.send so the reply to a sent order reaches the caller.
     */
    private ICallback mCallBack;
    private UserInfo mUserInfo;

    public StockOrderExecutor(
            Context context,
            OrderHandlerParams handlerParams,
            ICallback callback) {

        super(context, handlerParams);

        this.mUserInfo = handlerParams.userInfo;

        this.mContext = context;

        this.mCallBack = callback;

        this.mSTKItem = handlerParams.item;

        this.mProdId = ACCInfo.getInstance().getTPProdID();

        this.pValue = handlerParams.pValue;
    }

    /**
     * Maps the TradeInfo and the selected account detail into a RawDataObj with numeric codes. The
     * side becomes 65 only for "B" and 66 for any other value. The trade type is picked by
     * priority: SFBA "Y" first, then SSR "Y", then type "C", then "D", and 35 for everything else,
     * so type "G" also gets 35.
     */
    protected RawDataObj buildRawData(TradeInfo tradeInfo, UserInfo userInfo) {
        RawDataObj raw_data = new RawDataObj();

        raw_data.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE());
        raw_data.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
        raw_data.setAccount_PW(userInfo.getPWD());
        raw_data.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
        raw_data.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
        raw_data.setAccount_ID(userInfo.getID());
        raw_data.setMarket(tradeInfo.getMT());
        raw_data.setStock_action(1);
        raw_data.setStock_id(tradeInfo.getStockID());
        raw_data.setStock_bs(tradeInfo.getBS().equals("B") ? 65 : 66);
        raw_data.setStock_tradetype((tradeInfo.getSFBA().equals("Y") ? 36 : tradeInfo.getSSR().equals("Y") ? 37 : tradeInfo.getType().equals("C") ?
                33 : tradeInfo.getType().equals("D") ? 34 : 35));
        // Market "0" maps to normal and "1" to odd-lot; any other value maps to after-hours.
        // Orders built by obtainAndSetupTradInfo always have "0".
        raw_data.setStock_market(tradeInfo.getMarket().equals("0") ? "S_MARKET_NORMAL" : (tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_AFTER"));
        raw_data.setTrade_date(TradeUtility.getInstance().getDate(CommonUtility.getMargin()));

        raw_data.setAccount_ip(userInfo.getIP());
        raw_data.setstock_unit(String.valueOf(this.mSTKItem.unit));

        // The flag strings "#1", "#3", "#5", "#9", "N" and "M" each get their own price-type code.
        // Any other string, such as "25.5", counts as a fixed price with code 0.
        String priceValue = handlerParams.price.priceValue;

        if (priceValue.equals("#1")) {
            raw_data.setStock_pricetype(51);
        } else if (priceValue.equals("#3")) {
            raw_data.setStock_pricetype(53);
        } else if (priceValue.equals("#5")) {
            raw_data.setStock_pricetype(50);
        } else if (priceValue.equals("#9")) {
            raw_data.setStock_pricetype(49);
        } else if (priceValue.equals("N")) {
            raw_data.setStock_pricetype(54);
        } else if (priceValue.equals("M")) {
            raw_data.setStock_pricetype(55);
        } else {
            //'定值'
            raw_data.setStock_pricetype(0);
        }

        if (Price.isFlagPrice(handlerParams.price.priceValue)) {
            //Flag prices carry no numeric price
            raw_data.setStock_pricce("0");
        } else {
            //Add price
            raw_data.setStock_pricce(handlerParams.price.priceValue);
        }


        // Odd-lot volume is taken as entered; otherwise it is multiplied by the lot unit, so a
        // volume of "3" with unit 1000 gives 3000. Integer.parseInt throws NumberFormatException
        // if the volume is not a whole number.
        if (raw_data.getStock_market().equals("S_MARKET_SHARE")) {//零股市場不用千*股
            raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
        } else {
            raw_data.setStock_ordersum(MathUtility.multiply(tradeInfo.getVol(), this.mSTKItem.unit).intValue());//千*股
        }

        // Runs after the market branch, so for this product id the raw volume overwrites the
        // multiplied one in every market.
        if (ACCInfo.getInstance().getTPProdID().equals("MLS")) {
            raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
        }
        raw_data.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo().getENumber());

        // Kept under the same flag that makes obtainAndSetupTradInfo set ORCN, so the condition
        // code is only copied when it was filled in.
        if (ACCInfo.getInstance().isOpenStockMatching()) {
            //StockMatching
            raw_data.setSo_Orcn(tradeInfo.getORCN());
        }
        return raw_data;
    }

    @Override
    public boolean checkCA() {

        if (this.mUserInfo.getSelectSCUserDetailInfo().isNeedCA()) {
            return TradeUtility.checkAndRequestCA(
                    this.mContext,
                    this.mUserInfo,
                    TPLibAdapter.getInstance()
            );
        } else {
            return true;
        }
    }

    @Override
    public boolean showAlertMessage(View view) {
        return false;
    }

    @Override
    public void startOrder(View view, TradeInfo trade) {

    }

    @Override
    public boolean checkCASign(TradeInfo trade) {
        ACCInfo accInfo = ACCInfo.getInstance();
        if (this.mUserInfo.getSelectSCUserDetailInfo().isNeedCA()) {
            if (accInfo.isSIGNSPACE() && (trade.getSignCA() == null || trade.getSignCA().equals(""))) {
                this.handler.sendMessage(this.handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                return false;
            }
        }
        return true;
    }

    /**
     * Looks the template up by context, product id, type and margin. signRawData reads indexes 0
     * and 1 of the result, so the returned array needs at least two entries.
     */
    protected String[] fetchRawData(RawDataObj raw_data, String type) {

        return RawDataExceptions.getRawData(
                this.mContext,
                ACCInfo.getInstance().getTPProdID(),
                type,
                CommonUtility.getMargin()
        );
    }

    /**
     * Copies entry i into slot Pi. A null list does nothing, and entries from index 10 on match no
     * case and are dropped. For example, a list of three values sets P0 to P2 and leaves the other
     * slots as they were.
     */
    protected void setPValues(TradeInfo tradeInfo) {

        if(pValue == null){
            return ;
        }

        for(int i=0; i<pValue.size(); i++){
            String val = pValue.get(i);

            switch (i) {
                case 0:
                    tradeInfo.setP0(val);
                    break;
                case 1:
                    tradeInfo.setP1(val);
                    break;
                case 2:
                    tradeInfo.setP2(val);
                    break;
                case 3:
                    tradeInfo.setP3(val);
                    break;
                case 4:
                    tradeInfo.setP4(val);
                    break;
                case 5:
                    tradeInfo.setP5(val);
                    break;
                case 6:
                    tradeInfo.setP6(val);
                    break;
                case 7:
                    tradeInfo.setP7(val);
                    break;
                case 8:
                    tradeInfo.setP8(val);
                    break;
                case 9:
                    tradeInfo.setP9(val);
                    break;
            }
        }
    }

    /**
     * Signing path used when signing is needed but no "#RAWSO" template exists. It builds the
     * RawDataObj, fetches the template and lets TradeHelper.setupRawData produce the string to
     * sign. It then signs that string with the snapshot product id and stores the signature in the
     * TradeInfo.
     */
    protected TradeInfo signRawData(TradeInfo tradeInfo, UserInfo uinfo) {
        ACCInfo.getInstance().getTPProdID();
        TPParameters tpPar = TPParameters.getInstance();


        RawDataObj raw_data = buildRawData(tradeInfo, uinfo);

        // Published through a static field before the template is fetched, so the object is
        // visible to any code that reads RawDataExceptions.raw_data during or after the fetch.
        RawDataExceptions.raw_data = raw_data;

        String[] rst = fetchRawData(raw_data, getRawDataType());

        final String m01_msg = "====== ORDER ======";
        Logger.debug(m01_msg);
        Logger.debug("RAW DATA== " + rst[1]);

        // The formatted string replaces index 0, and that is the exact text passed to signIn and
        // logged.
        rst[0] = TradeHelper.setupRawData(tradeInfo, rst);

        try {
            boolean sign_sym;
            // Parameter P7 equal to 1 turns on the boolean flag passed to signIn; any other value
            // turns it off.
            sign_sym = tpPar.getP7() == 1;
            String ca = CertificateUtility.signIn(
                    this.mContext,
                    this.mProdId,
                    uinfo.getID(),
                    rst[0],
                    sign_sym
            );

            tradeInfo.setSignCA(ca);

            String msg
                    = "S2=pid==" + this.mProdId
                    + "\nuid==" + uinfo.getID()
                    + "\ndata==" + rst[0]
                    + "\nsign==" + tradeInfo.getSignCA();

            Logger.debug(msg, null);

        } catch (Exception e) {

            String msg
                    = "S2=pid==" + this.mProdId
                    + "\nuid==" + uinfo.getID()
                    + "\ndata==" + rst[0];

            Logger.debug(msg, e);
        }

        return tradeInfo;
    }

    @Override
    public TradeInfo obtainAndSetupTradInfo() {

        ACCInfo accInfo = ACCInfo.getInstance();

        TradeInfo tradeInfo = new TradeInfo();

        tradeInfo.FMode = "Y";

        tradeInfo.setText_Account(handlerParams.accountKey);

        tradeInfo.setText_Stock(this.mSTKItem.name + "(" + this.mSTKItem.code + ")");

        tradeInfo.setStockID(this.mSTKItem.code);

        tradeInfo.setMT(this.mSTKItem.marketType);

        tradeInfo.setSTKTYPE(this.mSTKItem.type);

        String bsResource = handlerParams.bsMode;

        tradeInfo.setBS(bsResource);

        // Static, so it holds the type of the last stock prepared by any executor.
        RawDataObj.stock_type = this.mSTKItem.type;

        StockTransactionType type = handlerParams.stockOrderType;


        // Market is always normal here, and SFBA, BFSA and OPTYPE are cleared so only the switch
        // below sets them.
        tradeInfo.setMarket("0");//正常交易
        tradeInfo.setSFBA("");
        tradeInfo.setBFSA("");
        tradeInfo.setOPTYPE("");

        // Cash uses type "C", MarginLoad "D" and StockLoan "G". MarginTrading uses "D" for buy and
        // "G" for sell and sets OPTYPE "Y". dayTradeSell uses "C" with BFSA "Y" for buy or SFBA
        // "Y" for sell. Any other value leaves the type unset. In buildRawData a day-trade sell
        // therefore gets trade type 36 through SFBA, while a day-trade buy falls through to type
        // "C" and gets 33.
        switch (type) {
            case Cash:
                tradeInfo.setType("C");
                if (bsResource.equals("B")) {
                    tradeInfo.setText_Trust("現買");//現買
                } else {
                    tradeInfo.setText_Trust("現賣");//現賣
                }
                break;
            case MarginLoad:
                tradeInfo.setType("D");
                if (bsResource.equals("B")) {
                    tradeInfo.setText_Trust("資買");//資買
                } else {
                    tradeInfo.setText_Trust("資賣");//資賣
                }
                break;
            case StockLoan:
                tradeInfo.setType("G");
                if (bsResource.equals("B")) {
                    tradeInfo.setText_Trust("劵買");//劵買
                } else {
                    tradeInfo.setText_Trust("劵賣");//劵賣
                }
                break;
            case MarginTrading:
                if (bsResource.equals("B")) {
                    tradeInfo.setType("D");
                    tradeInfo.setText_Trust("資買");
                } else {
                    tradeInfo.setType("G");
                    tradeInfo.setText_Trust("劵賣");
                }
                tradeInfo.setOPTYPE("Y");
                break;
            case dayTradeSell:
                tradeInfo.setType("C");
                if (bsResource.equals("B")) {
                    tradeInfo.setBFSA("Y");//現沖
                } else {
                    tradeInfo.setSFBA("Y");//現沖
                }
                break;
            default:
                break;
        }

        if (bsResource.equals("B")) {
            tradeInfo.setText_BS("買");//買
        } else {
            tradeInfo.setText_BS("賣");//賣
        }

        // P-values are copied only when the account setting PNUM is on.
        if (accInfo.isPNUM()) {
            this.setPValues(tradeInfo);
        }

        if (accInfo.isOpenStockMatching()) {
            tradeInfo.setORCN(handlerParams.sCondition.getCODE());
        }


        // The order price comes from Price.getOrderPrice, while the display text keeps the raw
        // value, which may be a flag string such as "M".
        tradeInfo.setPrice(handlerParams.price.getOrderPrice());
        tradeInfo.setText_Price(handlerParams.price.priceValue);

        tradeInfo.setVol(handlerParams.volume);
        tradeInfo.setText_Vol(tradeInfo.getVol());
        tradeInfo.setUnit(String.valueOf(this.mSTKItem.unit));


        UserInfo userInfo = handlerParams.userInfo;

        TPParameters tpPar = TPParameters.getInstance();
        // The base64 certificate is attached only when the CERT64 parameter is on.
        if (tpPar.isCERT64()) {
            String cert64 = AccountUtility.getCERT64(this.mContext, userInfo);
            tradeInfo.setCERT64(cert64);
        }

        String ou = FS_DB_Utility.getFSOU(
                this.mContext,
                this.mProdId,
                userInfo.getID()
        );

        tradeInfo.setOU(ou);

        // SIGNFLAG forces signing even for accounts that do not need CA.
        boolean sign_ca = userInfo.getSelectSCUserDetailInfo().isNeedCA();

        if (accInfo.isSIGNFLAG()) {
            sign_ca = true;
        }


        String prod_id = ACCInfo.getInstance().getTPProdID();

        // Serial and CN are both read for the current user id so the server can match them with
        // the signature.
        tradeInfo.setCertID(CertificateUtility.getCertSerial(
                this.mContext,
                prod_id,
                userInfo.getID())
        );


        tradeInfo.setCACN(CertificateUtility.getCN(
                this.mContext,
                prod_id,
                userInfo.getID())
        );

        tradeInfo.setCASN(CertificateUtility.getCertSerial(
                this.mContext,
                prod_id,
                this.mUserInfo.getID())
        );

        String uid = userInfo.getID();

        FS_DB_Utility.setOldGCCAbyID(this.mContext, prod_id, uid);


        // Unsigned path. With a "#RAWSO" template, the built string is wrapped by getRawData_SIGN
        // and stored as raw data. If building fails, a what=1 message is posted and an empty
        // string is used. Without a template, no raw data is set.
        if (sign_ca == false) {
            if (RawDataHelper.getInstance().hasRawData("#RAWSO")) {
                String tmp;
                try {
                    tmp = TradeUtility.getRawDataString(
                            this.mContext,
                            "#RAWSO",
                            userInfo,
                            tradeInfo
                    );
                } catch (Exception e) {
                    this.handler.sendMessage(this.handler.obtainMessage(1, e.getMessage()));
                    e.printStackTrace();
                    tmp = "";
                }

                String rawData = TradeHelper.getRawData_SIGN(tmp);

                tradeInfo.setRawData(rawData);
            }

            //不需要CA憑證，不幫他簽
        } else {

            // Signed path with a template: the string is built, formatted by
            // setupRawDataFromString and signed. A failure while building posts what=1 and
            // continues with empty data, so an empty string gets signed.
            if (RawDataHelper.getInstance().hasRawData("#RAWSO")) {


                String data;
                try {
                    data = TradeUtility.getRawDataString(
                            this.mContext,
                            "#RAWSO",
                            userInfo,
                            tradeInfo
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                    this.handler.sendMessage(this.handler.obtainMessage(1, e.getMessage()));
                    data = "";
                }

                // A nonzero CAZERO parameter appends a NUL character to the data before it is
                // formatted and signed.
                if (TPParameters.getInstance().getCAZERO() != 0) {
                    data += '\0';
                }

                String strTemp = TradeHelper.setupRawDataFromString(
                        tradeInfo,
                        data
                );

                try {

                    boolean isSymbol = tpPar.getP7() == 1;
                    String signValue = CertificateUtility.signIn(
                            this.mContext,
                            prod_id,
                            userInfo.getID(),
                            strTemp,
                            isSymbol
                    );
                    tradeInfo.setSignCA(signValue);

                    String msg = "S1=pid==" + prod_id
                            + "\nuid==" + userInfo.getID()
                            + "\ndata==" + strTemp
                            + "\nsign==" + tradeInfo.getSignCA();
                    Logger.debug(msg);
                } catch (Exception e) {
                    String msg
                            = "S1=pid==" + prod_id
                            + "\nuid==" + userInfo.getID()
                            + "\ndata==" + strTemp;

                    Logger.debug(msg, e);
                }
            } else {
                //Enter raw data logic
                return this.signRawData(tradeInfo, userInfo);
            }
        }

        return tradeInfo;
    }

    @Override
    public void sendOrderCommand(TradeInfo tradeInfo) {

        String strTrans_id = TPTelegram.doTradeNew(
                this.mUserInfo,
                tradeInfo,
                CommonInfo.getSN(),
                PhoneInfo.imei,
                CommonUtility.getMargin(),
                "G:" + ACCInfo.getInstance().getTPProdID(),
                true
        );

        final String trading = "p";

        final String tpServer = "TP_SERVER";

        int msgID =
                PublishTelegram.getInstance().send(
                        trading,
                        tpServer,
                        ACCInfo.getInstance().getTPProdID(),
                        strTrans_id,
                        this.mCallBack
                );

        if (msgID < 0) {
            this.handler.sendMessage(this.handler.obtainMessage(2, "下單失敗[" + handlerParams.price + "]!"));
        }
    }

    /**
     * Type key passed to fetchRawData by signRawData; overriding it selects a different raw-data
     * template.
     */
    protected String getRawDataType() {
        return "1";
    }
}
