package com.drateto.securities.accounts;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
    public AccountWebCommand accountWebCommand;
    protected DratetoWebView webView;
    public AccountPageInfoHelper pageInfoHelper;
    private ACCInfo accInfo;
    private UserGroup group;
    private Activity mActivity;
    private AccountWebViewCallback mCallback;
    private String mCurrentPageCommand;
    private ProgressBar mProgress;
    private String poc_command;

    private Handler handler;
    Camera.PictureCallback pictureCallback;
    private long lastClickTime;
    private String mIMEI;
    private String mOS;
    private String mPid;
    private String mSN;
    private String mTpProdId;
    private long mTimeMargin;
    private boolean isPad;
    private boolean keepPage;
    private boolean isReload;


    /**
     * "FUN=" URLs are sent as commands and remembered in poc_command. "$" URLs run actions, with
     * "$INFO" only displaying. Anything else needs a function name to open a query dialog.
     */
    public void doActionOnPage(final String strFunction, final String url) {

        String strID;
        boolean isDoAction;

        if (url.startsWith("FUN=")) { //POC 事件需求
            String command = poc_command = processCommand(url, new HashMap<>());
            mCallback.onPublishTPCommand(command, "處理中...");
        } else if (url.startsWith("$")) {

            strID = url;
            if (strID.startsWith("$INFO")) {
                isDoAction = false;
            } else {
                isDoAction = true;
            }

            // Only the "$" path is guarded against double taps.
            if (isFastDoubleClick()) {
                return;
            }
            do$Action(strID, isDoAction);
        } else if (TextUtils.isEmpty(strFunction)) {
            return;
        } else {
            executeQueryDialog(strFunction, url);
        }
    }

    public void doAlterSTOCK(final View tipsMsgView, final String[] strRawDatas) {

        int nQvolLimit = Integer.parseInt(strRawDatas[4]);
        int nInputQvol = Integer.parseInt(strRawDatas[3]);
        // A current quantity below the unit means odd-lot input, so the entered value is taken as
        // shares rather than lots.
        boolean isDecrease = nInputQvol < nQvolLimit;
        int maxQIndex = getChangableVolume(Integer.parseInt(strRawDatas[3]), nQvolLimit);
        String key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        CheckBox rememberCheckBox = (CheckBox) tipsMsgView.findViewById(R.id.CB_TPWD);
        EditText et;
        // The visible-password field is used only when its layout exists. Otherwise the plain
        // password field is used.
        if (accInfo.isLongTouchShowPw) {
            if (tipsMsgView.findViewById(R.id.LinearLayout02) != null) {
                tipsMsgView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
                tipsMsgView.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
                et = (EditText) tipsMsgView.findViewById(R.id.et_show_mp);
                layoutShowPW(tipsMsgView);
            } else {
                et = (EditText) tipsMsgView.findViewById(R.id.ET_TPWD);
            }
        } else {
            et = (EditText) tipsMsgView.findViewById(R.id.ET_TPWD);
        }

        boolean isHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        // A password is required when the trade password is on and its dialog isn't hidden, or
        // whenever the CA password is on.
        if ((TPParameters.getInstance().getTPWD() != 0 && !isHide) ||
                TPParameters.getInstance().getCAPWD() != 0) {
            if (et.getText().length() <= 0) {
                String result = ACCInfo.getMessage("A_TPPWD_W");
                handler.sendMessage(handler.obtainMessage(2, result));
                return;
            }
        }

        // The trade password is stored under the key only while "remember" is checked. Otherwise
        // any stored copy is deleted.
        if (TPParameters.getInstance().getTPWD() != 0 && !isHide) {
            if (rememberCheckBox != null && rememberCheckBox.isChecked())
                DB_Utility.setPreference(mActivity, key, et.getText().toString().getBytes());
            else
                DB_Utility.deletePreference(mActivity, key);
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            String pwd =
                    DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
            // The CA password must match the stored one before anything is built. It is kept in
            // memory only when "remember" is checked.
            if (!et.getText().toString().equals(pwd)) {
                String result = ACCInfo.getMessage("A_CAPWD_W");
                handler.sendMessage(handler.obtainMessage(1, result));
                return;
            } else if (rememberCheckBox != null && rememberCheckBox.isChecked()) {
                group.getMapUserInfo().setCAPWD(et.getText().toString());
            }
        }

        String strViewQvol = ((EditText) tipsMsgView.findViewById(R.id.ET_Alter)).getText().toString().trim();

        // The entered quantity must be within 1..maxQIndex. A non-numeric entry makes parseInt
        // throw instead of showing the toast.
        if (strViewQvol.equals("") || Integer.parseInt(strViewQvol) <= 0 ||
                Integer.parseInt(strViewQvol) > maxQIndex) {
            String result = ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE");
            Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
            return;
        }

        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setStockID(strRawDatas[1]);
        tradeInfo.setOriginalVol(strRawDatas[2]);
        tradeInfo.setChangeVol(strRawDatas[3]);
        tradeInfo.setUnit(strRawDatas[4]);
        tradeInfo.setORDERNO(strRawDatas[6]);
        tradeInfo.setONO(strRawDatas[7]);

        if (accountWebCommand != null)
            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tradeInfo);

        if (et != null)
            tradeInfo.setTPpwd(et.getText().toString().trim());
        // With the dialog hidden, the stored password replaces whatever was typed.
        if (isHide)
            tradeInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));

        String strRAWSS = "";
        if (isDecrease) {
            tradeInfo.setVol(String.valueOf(Integer.parseInt(strViewQvol)));
            tradeInfo.setSubvol(String.valueOf(Integer.parseInt(strViewQvol)));
        } else {
            int tmpVol = Integer.parseInt(strViewQvol);
            // With UNIT 0, the entered whole lots are converted to shares. For example, 3 lots
            // times unit 1000 gives 3000.
            if (TPParameters.getInstance().getUNIT() == 0) {
                //unit
                tmpVol *= Integer.parseInt(strRawDatas[4]);
            }
            tradeInfo.setVol(String.valueOf(tmpVol));
            tradeInfo.setSubvol(String.valueOf(tmpVol));
        }

        if (TPParameters.getInstance().isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
        }

        tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
            if (TPParameters.getInstance().getRAWSS() != null) {
                Hashtable<String, String> table =
                        TPParameters.getInstance().getRAWSS();
                Hashtable<String, String> results = TPUtil.setupRAWDATA(mActivity, table, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                try {
                    // If building the string fails, the error is shown and signing still proceeds
                    // with the empty string.
                    strRAWSS = TPParameters.getInstance().getRAWSS_String(results);
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                    e.printStackTrace();
                }
                // Signing failure has already posted its message, so the method just stops.
                if (!formatSign(tradeInfo, strRAWSS))
                    return;
            } else {
                RawDataObj rawDataObj = new RawDataObj();
                rawDataObj.setAccount_type(group.getMapUserInfo().getSelectSCUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(group.getMapUserInfo().getID());
                rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                rawDataObj.setStock_odo(strRawDatas[6]);
                rawDataObj.setStock_odoserial(strRawDatas[7]);
                if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                    rawDataObj.setStock_action(2);
                    rawDataObj.setStock_id(tradeInfo.getStockID());
                    // The order's buy/sell flag and trade type are packed into the fields as
                    // character codes: 65 for "B", 66 otherwise, and 33/34/35 for trade type "0",
                    // "3" and anything else.
                    rawDataObj.setStock_bs(strRawDatas[12].equals("B") ? 65 : 66);
                    rawDataObj.setStock_tradetype(strRawDatas[9].equals("0") ? 33 : (strRawDatas[9].equals("3") ? 34 : 35));
                    rawDataObj.setStock_market(strRawDatas[8]);
                    rawDataObj.setTrade_date(strRawDatas[13]);
                    if (strRawDatas[10].equals("")) {
                        // An empty price flag means a limit price taken from field 11. The flags
                        // "L", "-" and "H" pick codes 51, 50 and 49 and send price "0". Any other
                        // flag leaves the price type unset.
                        rawDataObj.setStock_pricetype(52);
                        rawDataObj.setStock_pricce(strRawDatas[11]);
                    } else {
                        if (strRawDatas[10].equals("L")) {
                            rawDataObj.setStock_pricetype(51);
                        } else if (strRawDatas[10].equals("-")) {
                            rawDataObj.setStock_pricetype(50);
                        } else if (strRawDatas[10].equals("H")) {
                            rawDataObj.setStock_pricetype(49);
                        }
                        rawDataObj.setStock_pricce("0");
                    }
                    if (rawDataObj.getStock_market().equals("S_MARKET_SHARE")) {
                        rawDataObj.setAccount_ENumber(tradeInfo.getOriginalVol());
                        rawDataObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                    } else {
                        rawDataObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                    }
                } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {

                    rawDataObj.setStock_market(strRawDatas[8]);
                    rawDataObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                    // unit
                    rawDataObj.setstock_unit(strRawDatas[4]);
                    rawDataObj.setAccount_ENumber(group.getMapUserInfo().getSelectSCUserDetailInfo().getENumber());
                } else if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                    rawDataObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                    rawDataObj.setAccount_PW(group.getMapUserInfo().getPWD());
                    rawDataObj.setCNT(strRawDatas[8]);
                    rawDataObj.setSEQNO_F(strRawDatas[9]);
                    rawDataObj.setSEQNO_L(strRawDatas[10]);
                    rawDataObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));

                    if (strRawDatas[12].equals("3"))
                        rawDataObj.setMarket("06");
                    else
                        rawDataObj.setMarket("01");
                    if (strRawDatas[13].equals("1"))
                        rawDataObj.setStock_market("S_MARKET_NORMAL");
                    else if (strRawDatas[13].equals("2"))
                        rawDataObj.setStock_market("S_MARKET_SHARE");
                    else if (strRawDatas[13].equals("3"))
                        rawDataObj.setStock_market("S_MARKET_AFTER");
                } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                    rawDataObj.setStock_odo(strRawDatas[6]);
                    rawDataObj.setStock_odoserial(strRawDatas[8]);
                    rawDataObj.setStock_pricce(strRawDatas[9]);
                    // Here the sum adds field 10 to the entered volume rather than sending the
                    // volume alone.
                    rawDataObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(strRawDatas[10]));
                } else if (mTpProdId.toUpperCase(Locale.US).equals("SLS")) {
                    rawDataObj.setStock_odo(strRawDatas[8]);
                    rawDataObj.setStock_odoserial(strRawDatas[9]);
                    rawDataObj.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
                } else if (mTpProdId.toUpperCase(Locale.US).equals("FUL")) {
                    rawDataObj.setStock_market(strRawDatas[8]);
                    rawDataObj.setTrade_date(strRawDatas[9]);
                    rawDataObj.setStock_odoserial(strRawDatas[10]);
                    rawDataObj.setStock_odo(strRawDatas[11]);
                    // 舊數量-退回數量+請減數量
                    rawDataObj.setStock_ordersum(Integer.parseInt(strRawDatas[3]) - Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(strRawDatas[12]));
                } else if (mTpProdId.toUpperCase(Locale.US).equals("FSC")) {
                    // 舊數量-退回數量+請減數量
                    rawDataObj.setStock_market(strRawDatas[8]);
                    rawDataObj.setTrade_date(strRawDatas[9]);
                    rawDataObj.setStock_odoserial(strRawDatas[10]);
                    rawDataObj.setStock_odo(strRawDatas[11]);
                    // Same formula as FUL. For example, old 10, entered 3 and field 12 of 0 give
                    // 7.
                    rawDataObj.setStock_ordersum(Integer.parseInt(strRawDatas[3]) - Integer.parseInt(tradeInfo.getVol()) + Integer.parseInt(strRawDatas[12]));
                } else if (mTpProdId.toUpperCase(Locale.US).equals("ESUN")) {

                    rawDataObj.setSo_Change_Vol(strViewQvol);       // 使用者輸入的要改單數量
                    rawDataObj.setStock_id(strRawDatas[1]);//stockID
                    rawDataObj.setStock_original_ordersum(Integer.valueOf(strRawDatas[2]));
                    rawDataObj.setstock_unit(strRawDatas[4]);//unit
                    rawDataObj.setStock_odo(strRawDatas[6]);//odo
                    rawDataObj.setTrade_date(strRawDatas[8]);//TRADE_DATE
                    rawDataObj.setSTATE(Integer.parseInt(strRawDatas[9]));//STATE
                    rawDataObj.setStock_market(strRawDatas[10]);//market
                    rawDataObj.setStock_tradetype(Integer.parseInt(strRawDatas[11]));//trade type
                    // This broker encodes buy as 1 and everything else as 0, unlike the 65/66
                    // codes used for PLS.
                    rawDataObj.setStock_bs(strRawDatas[12].equals("B") ? 1 : 0); //bs
                    rawDataObj.setSo_Price_Type(strRawDatas[13]);//price type
                    rawDataObj.setStock_original_price(strRawDatas[14]);//price
                    rawDataObj.setSo_Orcn(strRawDatas[15]);
                }

                // The raw data object travels through a static field, so it must be set right
                // before getRawData reads it.
                RawDataExceptions.raw_data = rawDataObj;

                String[] rawResults = RawDataExceptions.getRawData(mActivity, mTpProdId, "3", mTimeMargin);

                //doSign
                new Base64();
                tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                String RawData = TradeHelper.setupRawData(tradeInfo, rawResults);
                // Slot 0 is replaced with the composed raw data so that exactly this string is
                // signed below.
                rawResults[0] = RawData;

                // Must run before signIn. Any signing failure aborts the alter with the CA sign
                // message and sends no telegram.
                FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                try {
                    String signIn =
                            CertificateUtility.signIn(mActivity, mTpProdId,
                                    group.getMapUserInfo().getID(), rawResults[0], TPParameters.getInstance().getP7() == 1);
                    tradeInfo.setSignCA(signIn);
                    Logger.debug("S2=pid==" + mTpProdId + "\n" + "uid==" + group.getMapUserInfo().getID() + "\n" +
                            "data==" + strRawDatas[0] + "\n" +
                            "sign==" + tradeInfo.getSignCA() + "\n" +
                            mTimeMargin);
                } catch (Exception e) {
                    e.printStackTrace();

                    Logger.debug("S2=pid==" + mTpProdId + "\n" + "uid==" + group.getMapUserInfo().getID() + "\n" +
                            "data==" + strRawDatas[0] + "\n" + mTimeMargin + "\n" + e.getMessage());

                    handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                    return;
                }

            }

        }
        // Both signing paths and the no-CA path converge here to send the alter telegram.
        String data = TPTelegram.doTradeAlter(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
        String command = filterTag(data);

        publishTpTradeCommand(command, null);
    }

    /**
     * Drops entries 6, 7 and 8 and shifts the rest down by three. For example, a 14-entry array
     * becomes 11 entries. The input needs at least 11 entries.
     */
    public String[] formatSPtoSS(String[] strRawDatas) {
        String[] tmpModifyRawDatas = new String[strRawDatas.length - 3];
        // drops entries 6 to 8, shifting the rest down
        tmpModifyRawDatas[0] = strRawDatas[0];
        tmpModifyRawDatas[1] = strRawDatas[1];
        tmpModifyRawDatas[2] = strRawDatas[2];
        tmpModifyRawDatas[3] = strRawDatas[3];
        tmpModifyRawDatas[4] = strRawDatas[4];
        tmpModifyRawDatas[5] = strRawDatas[5];
        tmpModifyRawDatas[6] = strRawDatas[9];
        tmpModifyRawDatas[7] = strRawDatas[10];

        if (strRawDatas.length > 11) {
            for (int i = 11; i < strRawDatas.length; i++) {
                tmpModifyRawDatas[i - 3] = strRawDatas[i];
            }
        }

        return tmpModifyRawDatas;
    }

    public boolean formatSign(TradeInfo tradeInfo, String orgRawdata) {
        //doSign
        new Base64();
        tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        if (mTpProdId.equals("DCN")) {
            tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        }

        tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        // With CAZERO on, a NUL character is appended so the signed data ends in a zero byte.
        if (TPParameters.getInstance().getCAZERO() != 0)
            orgRawdata += '\0';
        String rawData = TradeHelper.setupRawDataFromString(tradeInfo, orgRawdata);

        FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
        try {
            // Returns false after posting the CA sign message, and callers must then stop the
            // trade.
            String signIn = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), rawData, TPParameters.getInstance().getP7() == 1);
            tradeInfo.setSignCA(signIn);
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
            return false;
        }

        return true;
    }

    /**
     * Returns the largest quantity the user may enter. doAlterSTOCK passes the current quantity as
     * nVolLimit and the unit as nInputQvol. For example, 5000 and 1000 give 5000/1000-1 = 4, or 5
     * for SUN, MLS and TSS.
     */
    public int getChangableVolume(int nVolLimit, int nInputQvol) {
        int maxQIndex;
        String tpName = ACCInfo.getInstance().getTPProdID();

        // When the current quantity is below the unit (odd lot), the limit is that quantity minus
        // one, except for TSS. For example, 300 with unit 1000 gives 299.
        if (nInputQvol > 0 && nVolLimit < nInputQvol) {
            maxQIndex = nVolLimit;
            if (!tpName.equals("TSS"))
                maxQIndex--;
        } else {
            // A zero or negative unit is treated as 1 so the division cannot throw.
            if (nInputQvol <= 0) nInputQvol = 1;
            if (tpName.toUpperCase(Locale.US).equals("SUN") ||
                    tpName.toUpperCase(Locale.US).equals("MLS") ||
                    tpName.equals("TSS"))
                maxQIndex = (nVolLimit / nInputQvol);
            else
                maxQIndex = (nVolLimit / nInputQvol) - 1;
        }
        return maxQIndex;

    }

    public String getCurrentPageCommand() {
        return mCurrentPageCommand;
    }
    public ArrayList<byte[]> getDivByte(byte[] byteKey, int divSize) {
        ArrayList<byte[]> divFile = new ArrayList<byte[]>();

        // Splits into divSize chunks with a shorter last chunk. For example, 10 bytes with divSize
        // 4 give lengths 4, 4 and 2. A divSize of 0 throws ArithmeticException.
        int leftOvers = byteKey.length % divSize;
        // Integer division already truncates, so floor does not change the result.
        int divBlocks = (int) Math.floor(byteKey.length / divSize);
        int i = 0;
        for (i = 0; i < divBlocks; i++) {
            divFile.add(Arrays.copyOfRange(byteKey, i * divSize, ((i + 1) * divSize)));
        }

        if (leftOvers > 0) {
            divFile.add(Arrays.copyOfRange(byteKey, i * divSize, byteKey.length));
        }
        return divFile;
    }

    /**
     * Unlike doAlterSTOCK, this does not check for the layout first, so the result can be null if
     * et_show_mp is absent.
     */
    public EditText getFOAlterPricePassword(View tipsMsgView){
        EditText editText;
        if (accInfo.isLongTouchShowPw) {
            editText = (EditText) tipsMsgView.findViewById(R.id.et_show_mp);
        } else {
            editText = (EditText) tipsMsgView.findViewById(R.id.ET_TPWD);
        }
        return editText;
    }

    /**
     * Drops the current page, then pops until a page marked new is on top. Returns null on an
     * empty or first page. If no new page is found, the last entry examined is returned even
     * though it has been removed.
     */
    public AccountPageInfoHelper.PageInfo getHistoryBack() {
        if (pageInfoHelper.isEmpty() || pageInfoHelper.isFirstPage())
            return null;

        AccountPageInfoHelper.PageInfo backInfo = null;

        pageInfoHelper.remove();
        boolean isFound = false;
        while (!pageInfoHelper.isEmpty() && !isFound) {

            backInfo = pageInfoHelper.get();
            isFound = backInfo.isNewPage();

            if (!isFound)
                pageInfoHelper.remove();
        }
        return backInfo;
    }
    public AccountPageInfoHelper.PageInfo getPageInfo() {
        return pageInfoHelper.get();
    }

    /**
     * When no page is stored, the last command sent is reloaded instead.
     */
    public String getReloadCommand() {
        AccountPageInfoHelper.PageInfo pageInfo = pageInfoHelper.get();
        Logger.debug("AccountWebView:getReloadCommand() == " + "pageInfo == " + pageInfo);

        if (pageInfo == null) {
            return mCurrentPageCommand;
        }
        return pageInfo.command;
    }
    public WebView getWebView() {
        return webView;
    }

    /**
     * Only an accepted click moves lastClickTime, so repeated fast taps never extend the window. A
     * zero or negative gap, such as the same millisecond or a clock set back, is not counted as a
     * double click.
     */
    public boolean isFastDoubleClick() {
        int interval = ACCInfo.getInstance().getPreventFastClickInterval();

        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < interval) {
            // 快速重複點擊
            return true;
        }
        lastClickTime = time;
        return false;
    }


    public boolean isKeepPage() {
        return keepPage;
    }

    public void isPad(boolean isPad) {
        this.isPad = isPad;
    }

    public boolean isProgressing() {
        return mProgress != null && mProgress.isShown();
    }

    public boolean isRELOAD() {
        return isReload;
    }

    public View layoutShowPW(View view) {
        ImageView imv_show_mp;
        final EditText et_show_mp;
        imv_show_mp = (ImageView) view.findViewById(R.id.imv_show_mp);
        et_show_mp = (EditText) view.findViewById(R.id.et_show_mp);
        imv_show_mp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Changing the input type moves the cursor, so the old position is restored
                // afterward. Holding the eye icon shows the text and releasing it hides the text
                // again.
                int old = et_show_mp.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    et_show_mp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    et_show_mp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                et_show_mp.setSelection(old);
                // The touch is consumed, so the icon gets no click events.
                return true;
            }
        });
        return view;

    }

    public void onActivePopMsgReload() {
        Logger.debug("AccountWebView:onActivePopMsgReload()");
        // Set before publishing so the reload can be told apart from normal navigation.
        isReload = true;
        String command = getReloadCommand();
        publishTPCommand(command, "重新整理頁面中...");
    }
}
