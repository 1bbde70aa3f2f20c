package com.drateto.trade.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebViewFragment extends BaseFragment {

    private long mTimeMargin;
    private String mOS;
    private String mSN;
    private String mIMEI;
    private String mPid;
    private String mTpProdId;
    private UserGroup group;
    private NewOrderFrame.MyAccountWebViewCallback mCallback;
    private Activity mActivity;
    private String queryKind;
    private ACCInfo accInfo;
    private Handler handler;
    private STKItem stkItem;

    private BestFiveOrderView bestFiveViewForChangePrice;

    private BestFiveOrderView bestFiveViewForDeleteStock;
    private BestFiveOrderView bestFiveViewForChangeVol;

    protected ActionViewPagerAdapter actionViewPagerAdapter;
    /**
     * 將命令字串中以 0x02 包夾的參數名稱替換為對應的值。
     *
     * @param paramString 輸入一個命令字串。
     * @param param 參數名稱與值的對照表。
     * @return 回傳替換後的命令字串。
     */
    private String processCommand(String paramString, HashMap<String, String> param)
    {
        String keyIn = "";
        queryKind = AccountHelper.extractQueryKind(paramString);
        // Placeholders are names wrapped in a pair of characters with code 2. Scanning starts at
        // the first one, and text before it is copied as it stands.
        int nIndex = paramString.indexOf(2);
        String[] temp = new String[2];
        StringBuffer sb = new StringBuffer();
        int nStart = 0, nEnd = paramString.length(), nTemp = 0;
        boolean bValue = false;
        // With KPPARAM 2, a missing SDATE, EDATE or STKID becomes an empty string. Otherwise
        // StringBuffer.append writes a null value as the text "null".
        if (TPParameters.getInstance().getKPPARAM() == 2)
            bValue = true;
        while (nIndex != -1)
        {
            nTemp = paramString.indexOf(2, nIndex + 1);
            // A closing delimiter was found, so temp[0] holds the literal text before the
            // placeholder and temp[1] holds its name. The name is replaced in place by its value.
            if (nTemp != -1)
            {
                temp[0] = paramString.substring(nStart, nIndex);
                temp[1] = paramString.substring(nIndex + 1, nTemp);
                // A name that matches no branch keeps its own text. It is then written out without
                // its delimiters.
                if (temp[1].equals("ID"))
                {
                    temp[1] = group.getMapUserInfo().getID();
                }
                else if (temp[1].equals("PWD"))
                {
                    temp[1] = group.getMapUserInfo().getPWD();
                }
                else if (temp[1].equals("PWDU"))
                { // URL encode 密碼
                    temp[1] = java.net.URLEncoder.encode(group.getMapUserInfo().getPWD());
                }
                else if (temp[1].equals("BID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectSCUserDetailInfo().getBID();
                }
                else if (temp[1].equals("FBID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectFCUserDetailInfo().getBID();
                }
                else if (temp[1].equals("GBID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectGCUserDetailInfo().getBID();
                }
                else if (temp[1].equals("EBID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectECUserDetailInfo().getBID();
                }
                else if (temp[1].equals("IBID"))
                {
                    temp[1] = group.getMapUserInfo().getSelectICUserDetailInfo().getBID();
                }
                else if (temp[1].equals("AC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectSCUserDetailInfo().getAC();
                }
                else if (temp[1].equals("FAC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectFCUserDetailInfo().getAC();
                }
                else if (temp[1].equals("GAC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectGCUserDetailInfo().getAC();
                }
                else if (temp[1].equals("EAC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectECUserDetailInfo().getAC();
                }
                else if (temp[1].equals("IAC"))
                {
                    temp[1] = group.getMapUserInfo().getSelectICUserDetailInfo().getAC();
                }
                else if (temp[1].equals("MID"))
                {
                    temp[1] = group.getUser(0).getID();
                }
                else if (temp[1].equals("QTYPE"))
                {
                    if (param.get("QTYPE") == null)
                        temp[1] = "";
                    else
                    {
                        keyIn = "0";
                        if (queryKind.indexOf(".") != -1)
                            keyIn = queryKind.substring(queryKind.indexOf(".") + 1);
                        // The table is chosen by the part of queryKind after its first "." and
                        // falls back to "0" when there is no dot. For example, "Q.5" selects table
                        // "5", and the QTYPE value from param is then looked up in it.
                        keyIn = (String) TPParameters.getInstance().getQTYPE(keyIn).get(param.get("QTYPE").toString());
                        temp[1] = keyIn;
                    }
                }
                else if (temp[1].equals("QDATA"))
                {
                    if (param.get("QDATA") == null)
                        temp[1] = "00";
                    else
                    {
                        keyIn = "0";
                        if (queryKind.indexOf(".") != -1)
                            keyIn = queryKind.substring(queryKind.indexOf(".") + 1);
                        // Same table choice as QTYPE. A missing QDATA param yields "00" instead of
                        // an empty string.
                        keyIn = (String) TPParameters.getInstance().getQDATA(keyIn).get(param.get("QDATA").toString());
                        temp[1] = keyIn;
                    }
                }
                else if (temp[1].equals("EMARK"))
                {
                    temp[1] = TPParameters.getInstance().getEMARKCODE();
                }
                else if (temp[1].equals("_BID"))
                {
                    // The _BID, _AC and ACTYPE values always come from the first entry of the
                    // combined SC/FC list, whatever account is selected.
                    temp[1] = ((UserDetailInfo) group.getMapUserInfo().getAllScFcUserList().get(0)).getBID();
                }
                else if (temp[1].equals("_AC"))
                {
                    temp[1] = ((UserDetailInfo) group.getMapUserInfo().getAllScFcUserList().get(0)).getAC();
                }
                else if (temp[1].equals("ACTYPE"))
                {
                    temp[1] = ((UserDetailInfo) group.getMapUserInfo().getAllScFcUserList().get(0)).getTYPE();
                }
                else if (temp[1].equals("SDATE"))
                {
                    temp[1] = param.get("SDATE");
                    if (bValue && temp[1] == null)
                    {
                        temp[1] = "";
                    }
                }
                else if (temp[1].equals("EDATE"))
                {
                    temp[1] = param.get("EDATE");
                    if (bValue && temp[1] == null)
                    {
                        temp[1] = "";
                    }
                }
                else if (temp[1].equals("STKID"))
                {
                    temp[1] = param.get("STKID");
                    if (bValue && temp[1] == null)
                    {
                        temp[1] = "";
                    }
                }
                else if (temp[1].equals("STYPE"))
                {
                    temp[1] = param.get("STYPE");
                }
                else if (temp[1].equals("MT"))
                {
                    temp[1] = param.get("MT");
                }
                else if (temp[1].equals("STKTYPE"))
                {
                    temp[1] = param.get("STKTYPE");
                }
                else if (temp[1].equals("MARK"))
                {
                    temp[1] = param.get("MARK");
                }
                else if (temp[1].equals("VOL"))
                {
                    temp[1] = param.get("VOL");
                }
                else if (temp[1].equals("SUBVOL"))
                {
                    temp[1] = param.get("SUBVOL");
                }
                else if (temp[1].equals("ONO"))
                {
                    temp[1] = param.get("ONO");
                }
                else if (temp[1].equals("ORDERNO"))
                {
                    temp[1] = param.get("ORDERNO");
                }
                else if (temp[1].equals("CASRC"))
                {
                    temp[1] = group.getMapUserInfo().getCATYPE();
                }
                else if (temp[1].equals("BS"))
                {
                    temp[1] = param.get("BS");
                }
                else if (temp[1].equals("BS2"))
                {
                    temp[1] = param.get("BS2");
                }
                else if (temp[1].equals("TRADEUNIT"))
                {
                    temp[1] = param.get("TRADEUNIT");
                }
                else if (temp[1].equals("MARKET"))
                {
                    temp[1] = param.get("MARKET");
                }
                else if (temp[1].equals("ORDERPRICE"))
                {
                    temp[1] = param.get("ORDERPRICE");
                }
                else if (temp[1].equals("CN"))
                {
                    // W3333 takes the certificate serial. Every other function takes CN from param
                    // first and falls back to the stored certificate CN.
                    boolean isTempSt = false;
                    if (paramString.substring(paramString.indexOf("FUN=")).substring(4, paramString.indexOf(",")).equals("W3333"))
                        isTempSt = true;
                    if (isTempSt)
                    {
                        temp[1] = CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    }
                    else
                    {
                        if (param.get("CN") != null)
                            temp[1] = param.get("CN").toString();
                        else
                            temp[1] = CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    }
                }
                else if (temp[1].equals("RAWDATA"))
                {
                    temp[1] = param.get("RAWDATA");
                }
                else if (temp[1].equals("SIGN"))
                {
                    temp[1] = param.get("SIGN");
                }
                else if (temp[1].equals("ORG"))
                {
                    temp[1] = "GPHONE";
                }
                else if (temp[1].equals("VER"))
                {
                    temp[1] = mSN;
                }
                else if (temp[1].equals("UCODE"))
                {
                    temp[1] = mIMEI;
                }
                else if (temp[1].equals("OSVER"))
                {
                    temp[1] = mOS;
                }
                else if (temp[1].equals("SDATE"))
                {
                    temp[1] = param.get("SDATE");
                }
                else if (temp[1].equals("EDATE"))
                {
                    temp[1] = param.get("EDATE");
                }
                else if (temp[1].equals("TIME"))
                {
                    temp[1] = TPUtil.getPhoneDateTime(mTimeMargin);
                }
                else if (temp[1].equals("TPWD")) // Transaction password
                {
                    temp[1] = param.get("TPWD");
                }
                else if (temp[1].equals("PID"))
                {
                    temp[1] = mPid;
                }
                else if (temp[1].equals("IP"))
                {
                    temp[1] = group.getMapUserInfo().getIP();
                }
                else if (temp[1].equals("STOCKID"))
                {
                    temp[1] = param.get("STOCKID");
                }
                else if (temp[1].equals("GSTOCKID"))
                {
                    temp[1] = param.get("GSTOCKID");
                }
                else if (temp[1].equals("ESTOCKID"))
                {
                    temp[1] = param.get("ESTOCKID");
                }
                else if (temp[1].equals("POS"))
                {
                    temp[1] = param.get("POS");
                }
                else if (temp[1].equals("OTRADE"))
                {
                    temp[1] = param.get("OTRADE");
                }
                else if (temp[1].equals("DATE"))
                {
                    temp[1] = param.get("DATE");
                }
                else if (temp[1].equals("DATE2"))
                {
                    temp[1] = param.get("DATE2");
                }
                else if (temp[1].equals("STPRICE"))
                {
                    temp[1] = param.get("STPRICE");
                }
                else if (temp[1].equals("STPRICE2"))
                {
                    temp[1] = param.get("STPRICE2");
                }
                else if (temp[1].equals("CAPU"))
                {
                    temp[1] = param.get("CAPU");
                }
                else if (temp[1].equals("CAPU2"))
                {
                    temp[1] = param.get("CAPU2");
                }
                else if (temp[1].equals("ORCN"))
                {
                    temp[1] = param.get("ORCN");
                }
                else if (temp[1].equals("DAYTRADE"))
                {
                    temp[1] = param.get("DAYTRADE");
                }
                else if (temp[1].equals("CURRTPWD"))
                { // the current password;
                    temp[1] = param.get("CURRTPWD");
                }
                else if (temp[1].equals("CURR"))
                {
                    temp[1] = param.get("CURR");
                }
                else if (temp[1].equals("AMT"))
                {
                    temp[1] = param.get("AMT");
                }
                else if (temp[1].equals("KEY"))
                {
                    // An empty KEY on the mapped user falls back to user 0 of the shared UserGroup
                    // instance. If both are empty, temp[1] stays "KEY" and the name itself is
                    // written.
                    UserInfo mapUserInfo = group.getMapUserInfo();
                    if (!mapUserInfo.getKEY().equals(""))
                        temp[1] = mapUserInfo.getKEY();
                    else if (mapUserInfo.getKEY().equals(""))
                    {
                        mapUserInfo = UserGroup.getInstance().getUser(0);
                        if (!mapUserInfo.getKEY().equals(""))
                        {
                            temp[1] = mapUserInfo.getKEY();
                        }
                    }
                }
                else if (temp[1].contains("{"))
                {
                    temp[1] = param.get(temp[1]);
                }
                else if (temp[1].equals("DATA"))
                {
                    temp[1] = param.get("DATA");
                }
                else if (temp[1].equals("FTIME"))
                {
                    temp[1] = ACCInfo.getInstance().getFTIME();
                }
                else if (temp[1].equals("CSKEY"))
                {
                    temp[1] = group.getMapUserInfo().getSelectICUserDetailInfo().CSKEY;
                }
                else if (temp[1].equals("MKEY"))
                {
                    temp[1] = group.getMKEY();
                }
                else if (temp[1].equals("CERT")) // the certificate, URL-encoded
                {
                    String strCert = "";
                    // Without a stored PFX, CERT becomes an empty string.
                    byte[] pfx = FS_DB_Utility.getPFX(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    if (pfx != null)
                    {
                        // FSCA certificates are binary and are Base64-encoded first. Other types
                        // are read as text. Either form is then URL-encoded as UTF-8.
                        if (FS_DB_Utility.getCATYPE(mActivity, mTpProdId, group.getMapUserInfo().getID()).equals("FSCA"))
                        {
                            Base64 base64 = new Base64();
                            strCert = base64.encode(pfx);
                        }
                        else
                            strCert = IOUtility.readString(pfx);

                        try
                        {
                            strCert = java.net.URLEncoder.encode(strCert, "utf-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                            // If encoding fails, an empty string is sent instead of a half-encoded
                            // certificate.
                            strCert = "";
                        }
                    }
                    temp[1] = strCert;
                }

                sb.append(temp[0]);
                sb.append(temp[1]);
                // Scanning resumes after the closing delimiter. A new pair must start at or after
                // nStart.
                nStart = nTemp + 1;
                nIndex = paramString.indexOf(2, nStart);
            }
            else
            {
                // A lone delimiter with no partner: the text on both sides is kept, the delimiter
                // is dropped, and scanning ends.
                sb.append(paramString.substring(nStart, nIndex));
                sb.append(paramString.substring(nIndex + 1));
                nStart = paramString.length();
                nIndex = paramString.indexOf(2, nStart);
            }
        }

        if (nStart < nEnd)
            sb.append(paramString.substring(nStart)); // Cover last command(s)
        return sb.toString();
    }

    /**
     * 顯示進度並透過 callback 發布 TP 命令.
     * @param commandObject 要發布的命令參數
     */
    private boolean publishTPCommand(AccountWebView.AccountWebViewCallback.TPCommandParameter commandObject)
    {
        // Without a callback, nothing is sent, no progress is shown, and false is returned.
        if (mCallback != null)
        {
            showProgress();
            return mCallback.onPublishTPCommand(commandObject);
        }
        return false;
    }

    /**
     * Updates the cached stock item and asks the handler to refresh.
     */
    private void pushStockData(STKItem iItem) {
        // The cached item is created once and then updated in place. This lets the best-five views
        // that hold this same reference see the new data.
        if (stkItem == null)
            stkItem = new STKItem();

        STKItemUtility.updateItem(stkItem, iItem);

        // The refresh runs through the handler and does not redraw here directly.
        handler.sendEmptyMessage(33);
    }

    /** The function for best five view **/
    private void refreshBestFiveView() {
        // Each view is optional because it exists only after its setup method ran with an adapter
        // present.
        if (bestFiveViewForDeleteStock != null) {
            bestFiveViewForDeleteStock.setItemData(stkItem);
            bestFiveViewForDeleteStock.invalidate();
        }

        if (bestFiveViewForChangeVol != null) {
            bestFiveViewForChangeVol.setItemData(stkItem);
            bestFiveViewForChangeVol.invalidate();
        }

        if (bestFiveViewForChangePrice != null) {
            bestFiveViewForChangePrice.setItemData(stkItem);
            bestFiveViewForChangePrice.invalidate();
        }
    }

    private void resetBestFiveView() {
        if (bestFiveViewForDeleteStock != null) {
            // Each view gets its own empty STKItem, so the cached stkItem stays untouched and is
            // not shared with the cleared views.
            bestFiveViewForDeleteStock.setItemData(new STKItem());
            bestFiveViewForDeleteStock.invalidate();
        }

        if (bestFiveViewForChangeVol != null) {
            bestFiveViewForChangeVol.setItemData(new STKItem());
            bestFiveViewForChangeVol.invalidate();
        }

        if (bestFiveViewForChangePrice != null) {
            bestFiveViewForChangePrice.setItemData(new STKItem());
            bestFiveViewForChangePrice.invalidate();
        }
    }

    /**
     * Unlike setSOActionPopUpWindow, this builds no action views. An empty list is passed, and the
     * stock-matching fetch is requested every time.
     */
    private void setNewSOActionPopUpWindow(String[] stockInfo, String[] newStockInfo) {
        ArrayList<View> actionViewArray = new ArrayList<View>();
        mCallback.showSOActionPopUpWindow(newStockInfo, actionViewArray, stockInfo, Boolean.TRUE);
        mCallback.getStkSOActionPopUpWindow(stockInfo);
    }

    /**
     * Builds one page per recognised action in the order given. Unknown actions add no page, so
     * the page list can be shorter than actions.
     */
    private void setSOActionPopUpWindow(String[] stockInfo, String[] actions, boolean volAlter) {
        List<View> actionViewArray = new ArrayList<View>();
        ArrayList<String> btnNameArray = new ArrayList<String>();
        boolean notifyShow = false;
        for (String action : actions) {
            // Delete gets volAlter itself. Change-volume instead gets stockInfo converted by
            // formatSPtoSS when volAlter is true.
            if (action.equals("刪單")) {
                View v = deleteStock(stockInfo, volAlter);
                actionViewArray.add(v);
            } else if (action.equals("改量")) {
                if (volAlter)
                    actionViewArray.add(AlterSTOCK(formatSPtoSS(stockInfo)));
                else
                    actionViewArray.add(AlterSTOCK(stockInfo));
            } else if (action.equals(ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"))) {
                // The alert-price action adds no page. It only makes onChangeSOSTOCK and the
                // matching fetch run after the popup is shown.
                notifyShow = true;
            }
        }

        // The popup must be shown before the follow-up calls, which act on it.
        showSoActionPopup(actions, actionViewArray, stockInfo);

        if (notifyShow) {
            onChangeSOSTOCK(stockInfo);
            getStkSOActionPopUpWindow(stockInfo);
        } else if (accInfo.isOpenStockMatching()) {
            getStkSOActionPopUpWindow(stockInfo);
        }
    }

    private void setupBestFiveViewForDeleteStock(View view) {
        // With no pager adapter, nothing is set up and the field stays null, so refresh and reset
        // skip this view.
        if (actionViewPagerAdapter != null) {
            view.findViewById(com.drateto.trade.R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForDeleteStock = (BestFiveOrderView) view.findViewById(com.drateto.trade.R.id.BestFive);
            // This view is configured as a real order-page view, not a virtual one. It starts with
            // the current cached stkItem, which may still be null at this point.
            bestFiveViewForDeleteStock.setStageMode(2);
            bestFiveViewForDeleteStock.setItemData(stkItem);
            bestFiveViewForDeleteStock.setVirtual(false);
            bestFiveViewForDeleteStock.setIsOrderPage(true);
            bestFiveViewForDeleteStock.setVisibility(View.VISIBLE);
            // Text size and top height are scaled from the host activity's width ratio, with 20
            // and 18 as the base values.
            bestFiveViewForDeleteStock.setTextSize(UICalculator.getRatioWidth(hostActivity, 20));
            bestFiveViewForDeleteStock.setTopTextSize(UICalculator.getRatioWidth(hostActivity, 18));
            bestFiveViewForDeleteStock.setTopHeight(UICalculator.getRatioWidth(hostActivity, 20));
            bestFiveViewForDeleteStock.invalidate();
        }
    }

    private void setupBestFiveViewForChangeVol(View view) {
        // Same setup as the delete-stock view. This view is looked up by the same ids inside the
        // change-volume page's own layout.
        if (actionViewPagerAdapter != null) {
            view.findViewById(com.drateto.trade.R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForChangeVol = (BestFiveOrderView) view.findViewById(com.drateto.trade.R.id.BestFive);
            bestFiveViewForChangeVol.setStageMode(2);
            bestFiveViewForChangeVol.setItemData(stkItem);
            bestFiveViewForChangeVol.setVirtual(false);
            bestFiveViewForChangeVol.setIsOrderPage(true);
            bestFiveViewForChangeVol.setVisibility(View.VISIBLE);
            bestFiveViewForChangeVol.setTextSize(UICalculator.getRatioWidth(hostActivity, 20));
            bestFiveViewForChangeVol.setTopTextSize(UICalculator.getRatioWidth(hostActivity, 18));
            bestFiveViewForChangeVol.setTopHeight(UICalculator.getRatioWidth(hostActivity, 20));
            bestFiveViewForChangeVol.invalidate();
        }
    }
}
