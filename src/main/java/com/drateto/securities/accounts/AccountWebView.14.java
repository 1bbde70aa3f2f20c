package com.drateto.securities.accounts;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll{
    protected DratetoWebView webView;
    private Activity mActivity;
    private UserGroup group;
    private String pParam;
    private ACCInfo accInfo;
    private Handler handler;
    private AccountWebViewCallback mCallback;
    private String mCurrentPageCommand;
    private boolean isReload;
    private String mIMEI, mOS, mTpProdId, mPid, photoPath1, photoPath2, photoRaw, queryKind;
    private ArrayList<byte[]> ArrayImageByte;
    private int mCurArrowView;
    private View layout_2;
    private String mSN;
    private boolean keepPage;
    private long mTimeMargin;
    private Camera camera;
    private ImageView iv_LeftArrow;
    private ImageView iv_RightArrow;
    private WebButtonHorizontalScrollView horizontalScrollView;

    final GestureDetector gestureDetector;
    private void new_NAO(final String[] command){
        // Nothing is done unless checkCACODE passes.
        if(!checkCACODE()){
            return;
        }
        List<UserDetailInfo> userList = group.getMapUserInfo().getSCUserList();
        // With no SC accounts, an error message goes to the handler as what 1, and no dialog is
        // shown.
        if (userList == null || userList.size() == 0) {
            handler.sendMessage(handler.obtainMessage(
                    1, ACCInfo.getMessage("ERR_SULIST_NULL")));
            return;
        }

        int listSize = userList.size();
        final String[] list = new String[listSize];
        // Each choice is shown as BID-AC. NAO_Dialog receives that same joined string.
        for (int i = 0; i < userList.size(); i++) {
            list[i] = userList.get(i).getBID() + "-"
                    + userList.get(i).getAC();
        }

        // A single account skips the picker and goes straight to NAO_Dialog.
        if (listSize == 1) {
            NAO_Dialog(list[0], command);
        } else {
            final CharSequence[] _list = list;
            getDialogStyle(mActivity)
                    .setTitle("帳號選擇")
                    .setItems(list,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String str = _list[which].toString();
                                    NAO_Dialog(str, command);
                                }
                            })
                    .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                            null).show();
        }
    }

    private void onForward(ForwardId forwardId, Object data) {
        // Forward requests are dropped when no callback is set.
        if (mCallback != null) {
            mCallback.onForward(forwardId, data);
        }
    }

    private String processCommand(String command,
                                  HashMap<String, String> hashMap) {
        // queryKind is read before the loop because the QTYPE and QDATA branches use its part
        // after the first dot as the data type. For example, "X.3" gives type "3", and a kind with
        // no dot gives "0".
        queryKind = AccountHelper.extractQueryKind(command);
        int isStartPos = command.indexOf((char) 2);
        String[] isSplitData = new String[2];
        StringBuffer isOrderStr = new StringBuffer();

        int isLastStart = 0;

        // When KPPARAM is 2, a missing SDATE, EDATE or STKID becomes an empty field instead of a
        // null value.
        boolean mIsEmptyField = TPParameters.getInstance().getKPPARAM() == 2;

        // isLastStart marks where the untouched text since the last placeholder begins. isStartPos
        // is the next opening delimiter, or -1 when none remain.
        while (isStartPos != -1) {
            int isEndPos = command.indexOf((char) 2, isStartPos + 1);
            if (isEndPos != -1) {
                isSplitData[0] = command.substring(isLastStart,
                        isStartPos);
                isSplitData[1] = command.substring(isStartPos + 1,
                        isEndPos);

                if (isSplitData[1].equals("ID")) {
                    isSplitData[1] = group.getMapUserInfo().getID();
                } else if (isSplitData[1].equals("PWD")) {
                    isSplitData[1] = group.getMapUserInfo().getPWD();
                } else if (isSplitData[1].equals("PWDU")) {
                    // This variant URL-encodes the password with the platform default charset, for
                    // placement inside a URL.
                    isSplitData[1] = URLEncoder.encode(group.getMapUserInfo()
                            .getPWD());
                } else if (isSplitData[1].equals("BID")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectSCUserDetailInfo().getBID();
                } else if (isSplitData[1].equals("FBID")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectFCUserDetailInfo().getBID();
                } else if (isSplitData[1].equals("GBID")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectGCUserDetailInfo().getBID();
                } else if (isSplitData[1].equals("EBID")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectECUserDetailInfo().getBID();
                } else if (isSplitData[1].equals("IBID")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectICUserDetailInfo().getBID();
                } else if (isSplitData[1].equals("AC")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectSCUserDetailInfo().getAC();
                } else if (isSplitData[1].equals("FAC")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectFCUserDetailInfo().getAC();
                } else if (isSplitData[1].equals("GAC")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectGCUserDetailInfo().getAC();
                } else if (isSplitData[1].equals("EAC")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectECUserDetailInfo().getAC();
                } else if (isSplitData[1].equals("IAC")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectICUserDetailInfo().getAC();
                } else if (isSplitData[1].equals("MID")) {
                    isSplitData[1] = group.getUser(0).getID();
                } else if (isSplitData[1].equals("QTYPE")) {
                    // A missing QTYPE becomes an empty string. A missing QDATA, by contrast,
                    // becomes "00".
                    if (hashMap.get("QTYPE") == null) {
                        isSplitData[1] = "";
                    } else {
                        String dataType = "0";
                        if (queryKind.indexOf(".") != -1) {
                            dataType = queryKind.substring(queryKind
                                    .indexOf(".") + 1);
                        }
                        isSplitData[1] = TPParameters.getInstance()
                                .getQTYPE(dataType).get(hashMap.get("QTYPE").toString());

                    }
                } else if (isSplitData[1].equals("QDATA")) {
                    if (hashMap.get("QDATA") == null) {
                        isSplitData[1] = "00";
                    } else {
                        String dataType = "0";
                        if (queryKind.indexOf(".") != -1) {
                            dataType = queryKind.substring(queryKind
                                    .indexOf(".") + 1);
                        }

                        isSplitData[1] = TPParameters.getInstance()
                                .getQDATA(dataType)
                                .get(hashMap.get("QDATA").toString());

                    }
                } else if (isSplitData[1].equals("EMARK")) {
                    isSplitData[1] = TPParameters.getInstance().getEMARKCODE();
                } else if (isSplitData[1].equals("_BID")) {
                    // _BID, _AC and ACTYPE always take the first entry of the combined SC and FC
                    // list.
                    isSplitData[1] = group.getMapUserInfo().getAllScFcUserList()
                            .get(0).getBID();
                } else if (isSplitData[1].equals("_AC")) {
                    isSplitData[1] = group.getMapUserInfo().getAllScFcUserList()
                            .get(0).getAC();
                } else if (isSplitData[1].equals("ACTYPE")) {
                    isSplitData[1] = group.getMapUserInfo().getAllScFcUserList()
                            .get(0).getTYPE();
                } else if (isSplitData[1].equals("SDATE")) {
                    isSplitData[1] = hashMap.get("SDATE");
                    if (mIsEmptyField && isSplitData[1] == null) {
                        isSplitData[1] = "";
                    }
                } else if (isSplitData[1].equals("EDATE")) {
                    isSplitData[1] = hashMap.get("EDATE");
                    if (mIsEmptyField && isSplitData[1] == null) {
                        isSplitData[1] = "";
                    }
                } else if (isSplitData[1].equals("STKID")) {
                    isSplitData[1] = hashMap.get("STKID");
                    if (mIsEmptyField && isSplitData[1] == null) {
                        isSplitData[1] = "";
                    }
                } else if (isSplitData[1].equals("STYPE")) {
                    isSplitData[1] = hashMap.get("STYPE");
                } else if (isSplitData[1].equals("MT")) {
                    isSplitData[1] = hashMap.get("MT");
                } else if (isSplitData[1].equals("STKTYPE")) {
                    isSplitData[1] = hashMap.get("STKTYPE");
                } else if (isSplitData[1].equals("MARK")) {
                    isSplitData[1] = hashMap.get("MARK");
                } else if (isSplitData[1].equals("VOL")) {
                    isSplitData[1] = hashMap.get("VOL");
                } else if (isSplitData[1].equals("SUBVOL")) {
                    isSplitData[1] = hashMap.get("SUBVOL");
                } else if (isSplitData[1].equals("ONO")) {
                    isSplitData[1] = hashMap.get("ONO");
                } else if (isSplitData[1].equals("ORDERNO")) {
                    isSplitData[1] = hashMap.get("ORDERNO");
                } else if (isSplitData[1].equals("CASRC")) {
                    isSplitData[1] = group.getMapUserInfo().getCATYPE();
                } else if (isSplitData[1].equals("BS")) {
                    isSplitData[1] = hashMap.get("BS");
                } else if (isSplitData[1].equals("BS2")) {
                    isSplitData[1] = hashMap.get("BS2");
                } else if (isSplitData[1].equals("TRADEUNIT")) {
                    isSplitData[1] = hashMap.get("TRADEUNIT");
                } else if (isSplitData[1].equals("MARKET")) {
                    isSplitData[1] = hashMap.get("MARKET");
                } else if (isSplitData[1].equals("ORDERPRICE")) {
                    isSplitData[1] = hashMap.get("ORDERPRICE");
                } else if (isSplitData[1].equals("CN")) {
                    // The function code is read from the text after "FUN=" up to the first comma
                    // in the whole command. The substring end is an index into command, not into
                    // fun.
                    int splitFun = command.indexOf("FUN=");
                    String fun = command.substring(splitFun);
                    int splitPos = command.indexOf(",");
                    String order = fun.substring(4, splitPos);
                    // For W3333 the certificate serial is sent. Other functions take CN from
                    // hashMap first, and fall back to the stored certificate's CN.
                    if(order.equals("W3333")){
                        isSplitData[1] = CertificateUtility
                                .getCertSerial(mActivity, mTpProdId, group
                                        .getMapUserInfo().getID());
                    } else{
                        if (hashMap.get("CN") != null) {
                            isSplitData[1] = hashMap.get("CN");
                        } else {
                            isSplitData[1] = CertificateUtility
                                    .getCN(mActivity, mTpProdId, group
                                            .getMapUserInfo().getID());
                        }
                    }
                } else if (isSplitData[1].equals("RAWDATA")) {
                    isSplitData[1] = hashMap.get("RAWDATA");
                } else if (isSplitData[1].equals("SIGN")) {
                    isSplitData[1] = hashMap.get("SIGN");
                } else if (isSplitData[1].equals("ORG")) {
                    isSplitData[1] = "GPHONE";
                } else if (isSplitData[1].equals("VER")) {
                    isSplitData[1] = mSN;
                } else if (isSplitData[1].equals("UCODE")) {
                    isSplitData[1] = mIMEI;
                } else if (isSplitData[1].equals("OSVER")) {
                    isSplitData[1] = mOS;
                } else if (isSplitData[1].equals("SDATE")) {
                    isSplitData[1] = hashMap.get("SDATE");
                } else if (isSplitData[1].equals("EDATE")) {
                    isSplitData[1] = hashMap.get("EDATE");
                } else if (isSplitData[1].equals("TIME")) {
                    isSplitData[1] = TPUtil.getPhoneDateTime(mTimeMargin);
                } else if (isSplitData[1].equals("TPWD")) {
                    isSplitData[1] = hashMap.get("TPWD");
                } else if (isSplitData[1].equals("PID")) {
                    isSplitData[1] = mPid;
                } else if (isSplitData[1].equals("IP")) {
                    isSplitData[1] = group.getMapUserInfo().getIP();
                } else if (isSplitData[1].equals("STOCKID")) {
                    isSplitData[1] = hashMap.get("STOCKID");
                } else if (isSplitData[1].equals("GSTOCKID")) {
                    isSplitData[1] = hashMap.get("GSTOCKID");
                } else if (isSplitData[1].equals("ESTOCKID")) {
                    isSplitData[1] = hashMap.get("ESTOCKID");
                } else if (isSplitData[1].equals("POS")) {
                    isSplitData[1] = hashMap.get("POS");
                } else if (isSplitData[1].equals("OTRADE")) {
                    isSplitData[1] = hashMap.get("OTRADE");
                } else if (isSplitData[1].equals("DATE")) {
                    isSplitData[1] = hashMap.get("DATE");
                } else if (isSplitData[1].equals("DATE2")) {
                    isSplitData[1] = hashMap.get("DATE2");
                } else if (isSplitData[1].equals("STPRICE")) {
                    isSplitData[1] = hashMap.get("STPRICE");
                } else if (isSplitData[1].equals("STPRICE2")) {
                    isSplitData[1] = hashMap.get("STPRICE2");
                } else if (isSplitData[1].equals("CAPU")) {
                    isSplitData[1] = hashMap.get("CAPU");
                } else if (isSplitData[1].equals("CAPU2")) {
                    isSplitData[1] = hashMap.get("CAPU2");
                } else if (isSplitData[1].equals("ORCN")) {
                    isSplitData[1] = hashMap.get("ORCN");
                } else if (isSplitData[1].equals("DAYTRADE")) {
                    isSplitData[1] = hashMap.get("DAYTRADE");
                } else if (isSplitData[1].equals("CURRTPWD")) {
                    isSplitData[1] = hashMap.get("CURRTPWD");
                } else if (isSplitData[1].equals("CURR")) {
                    isSplitData[1] = hashMap.get("CURR");
                } else if (isSplitData[1].equals("AMT")) {
                    isSplitData[1] = hashMap.get("AMT");
                } else if (isSplitData[1].equals("KEY")) {
                    // The KEY comes from the mapped user, or from user 0 when that is empty. If
                    // both are empty, the token name stays in place.
                    UserInfo userInfo = group.getMapUserInfo();
                    if (!userInfo.getKEY().equals("")) {
                        isSplitData[1] = userInfo.getKEY();
                    } else if (userInfo.getKEY().equals("")) {
                        userInfo = UserGroup.getInstance().getUser(0);

                        if (!userInfo.getKEY().equals("")) {
                            isSplitData[1] = userInfo.getKEY();
                        }
                    }
                } else if (isSplitData[1].contains("{")) {
                    isSplitData[1] = hashMap.get(isSplitData[1]);
                } else if (isSplitData[1].equals("DATA")) {
                    isSplitData[1] = hashMap.get("DATA");
                } else if (isSplitData[1].equals("FTIME")) {
                    isSplitData[1] = ACCInfo.getInstance().getFTIME();
                } else if (isSplitData[1].equals("CSKEY")) {
                    isSplitData[1] = group.getMapUserInfo()
                            .getSelectICUserDetailInfo().CSKEY;
                } else if (isSplitData[1].equals("MKEY")) {
                    isSplitData[1] = group.getMKEY();
                } else if (isSplitData[1].equals("CERT")) { // Cert
                    byte[] cert = FS_DB_Utility.getPFX(mActivity, mTpProdId,
                            group.getMapUserInfo().getID());
                    if (cert != null) {
                        String CertificatePath = null;
                        String type = FS_DB_Utility.getCATYPE(mActivity,
                                mTpProdId, group.getMapUserInfo().getID());
                        // An FSCA certificate is Base64-encoded from its bytes, while other types
                        // are read as text. Both are URL-encoded as UTF-8 afterwards.
                        if (type.equals("FSCA")) {
                            Base64 base64 = new Base64();
                            CertificatePath = base64.encode(cert);
                        } else {
                            CertificatePath = IOUtility.readString(cert);
                        }
                        // This empty default stays if UTF-8 encoding throws. With no stored
                        // certificate, the field is empty too.
                        isSplitData[1] = "";
                        try {
                            isSplitData[1] = URLEncoder.encode(
                                    CertificatePath, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isSplitData[1] = "";
                    }
                } else if (isSplitData[1].equals("CHKCODE")) {
                    // CHKCODE is also stored on accInfo, so later code can compare against the
                    // exact value that was sent. It is the user ID followed by the phone time
                    // adjusted by mTimeMargin.
                    accInfo.CHKCODE = group.getMapUserInfo().getID()
                            + TPUtil.getPhoneDateTime(mTimeMargin);
                    isSplitData[1] = accInfo.CHKCODE;
                }

                // A token that matches no branch keeps its own name, so the name is written into
                // the output as plain text. A value looked up from hashMap that turns out null is
                // appended by StringBuffer as the four letters "null".
                isOrderStr.append(isSplitData[0]);
                isOrderStr.append(isSplitData[1]);
                isLastStart = isEndPos + 1;
                isStartPos = command.indexOf((char) 2, isLastStart);
            } else {
                isOrderStr.append(command.substring(isLastStart, isStartPos));
                isOrderStr.append(command.substring(isStartPos + 1));
                isLastStart = command.length();
                isStartPos = command.indexOf((char) 2, isLastStart);
            }
        }

        // This adds any plain text after the last closed placeholder.
        if (isLastStart < command.length()) {
            isOrderStr.append(command.substring(isLastStart));
        }

        command = isOrderStr.toString();
        return command;
    }

    private boolean publishTPCommand(String command,
                                     String jsFunctionHandler) {
        AccountWebViewCallback.TPCommandParameter parameter = new AccountWebViewCallback.TPCommandParameter(command,
                jsFunctionHandler);
        // isReload is carried onto the parameter so the receiver can tell a reload from a fresh
        // request.
        if (isReload) {
            parameter.isReload = true;
        }
        return publishTPCommand(parameter);
    }

    private boolean publishTpTradeCommand(String command,
                                          String jsFunctionHandler) {
        AccountWebViewCallback.TPCommandParameter parameter = new AccountWebViewCallback.TPCommandParameter(command,
                jsFunctionHandler);
        // This is the same as publishTPCommand, except that the parameter is marked as a trade
        // command.
        parameter.isTradeCommand = true;
        if (isReload) {
            parameter.isReload = true;
        }
        return publishTPCommand(parameter);
    }

    private void releaseCameraAndPreview() {

        // Preview is stopped before release. The field is then nulled so a second call does
        // nothing.
        if (camera != null) {
            camera.stopPreview();

            camera.release();
            camera = null;
        }

    }

    private void reloadCurrentPage(AccountsObject object) {
        AccountPageInfoHelper.PageInfo pageInfo = getPageInfo();
        mCurrentPageCommand = pageInfo.command;
        // The page object is replaced only on reload. The command is always refreshed from the
        // current page info.
        if (isReload) {
            pageInfo.object = object;
        } else if (keepPage) {
            AccountsObject mPageObject = pageInfo.object;
        }
    }

    /**
     * This builds the W1102 telegram, using the current photo paths and the mapped user's login
     * data.
     */
    private void sendCameraTelegram() {
        UserGroup uGInstance = UserGroup.getInstance();
        UserInfo userInfo = uGInstance.getMapUserInfo();

        TradeInfo tp_info = new TradeInfo();
        // CERT64 is attached only when the parameters ask for it.
        if (TPParameters.getInstance().isCERT64()) {
            tp_info.setCERT64(AccountUtility.getCERT64(mActivity,
                    uGInstance.getMapUserInfo()));
        }
        String fsou = FS_DB_Utility
                .getFSOU(mActivity, mTpProdId, uGInstance.getMapUserInfo()
                        .getID());
        tp_info.setOU(fsou);

        boolean is_need_sign = false;
        // A signature is needed when either the selected SC account or the selected FC account
        // requires CA. If signing photoRaw fails, nothing is sent.
        if ((uGInstance.getMapUserInfo().getSelectSCUserDetailInfo() != null && uGInstance
                .getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA())
                || (uGInstance.getMapUserInfo()
                .getSelectFCUserDetailInfo() != null && uGInstance
                .getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA())) {
            is_need_sign = true;
            if (!formatSign(tp_info, photoRaw))
                return;
        }

        String command = TPTelegram.W1102(mSN, userInfo.getIP(), mIMEI,
                mTimeMargin, mPid, userInfo.getID(), ACCInfo.getInstance()
                        .getAPSOURCE(), userInfo.getKEY(), pParam, photoPath1,
                photoPath2, userInfo, tp_info, is_need_sign);
        publishTpTradeCommand(command, null);

    }

    /**
     * Each element of ArrayImageByte is sent as one UTIL telegram carrying that chunk's bytes. The
     * first and last chunks are flagged; a single chunk is flagged both first and final.
     */
    private void sendPhotoFile(final String fileName){

        UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();

        int totalOffset, offset = totalOffset = 0;
        final int arraySize = ArrayImageByte.size();
        byte[] imgByte;
        String command;
        for (int i = 0; i < arraySize; i++) {
            boolean isFirst = false, isFinal = false;
            if(i == 0)isFirst = true;
            if (i == arraySize - 1) isFinal = true;
            imgByte = ArrayImageByte.get(i);
            // offset is this chunk's length and totalOffset is where the chunk starts in the file.
            // With chunks of 100 and 50 bytes, the starts are 0 and then 100.
            offset = imgByte.length;

                //SN,serverIP,iMac,timemargin,pid,userID,isFirst,isFinal,fileSize,offset,fileName,RawData
                command = TPTelegram.uploadPhotoFile(mSN, userInfo.getIP(),
                        mIMEI, mTimeMargin, "UTIL", userInfo.getID(),
                        isFirst, isFinal, offset, totalOffset, fileName, "");
                // The last two numbers are the chunk count and this chunk's 1-based index.
                publishTPCommand(command, imgByte, null,
                        "UTIL", arraySize, i + 1, false);

            // The position advances only after the telegram, so each telegram carries its own
            // start position.
            totalOffset += offset;

            try {
                // This pauses 250 ms between chunks and blocks the calling thread. An interrupt is
                // logged and the loop goes on with the next chunk.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void setLeftRightArrow() {
        horizontalScrollView = (WebButtonHorizontalScrollView) layout_2
                .findViewById(R.id.horizontal_scroll_view);
        horizontalScrollView.setiWebButtonHorizontalScroll(this);

        iv_LeftArrow = (ImageView) layout_2.findViewById(R.id.leftArrow);
        iv_RightArrow = (ImageView) layout_2.findViewById(R.id.rightArrow);

        // Both arrows start disabled until the layout pass or scrolling enables them.
        iv_LeftArrow.setEnabled(false);
        iv_RightArrow.setEnabled(false);
        iv_LeftArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // The touched arrow is remembered so the gesture handler knows which way to
                // scroll. The touch is always consumed, even when the arrow is disabled.
                mCurArrowView = arg0.getId();
                // forward touches to the gesture detector while the arrow is enabled
                if (iv_LeftArrow.isEnabled()) {
                    gestureDetector.onTouchEvent(arg1);
                }
                return true;
            }
        });

        iv_RightArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                mCurArrowView = arg0.getId();
                // forward touches to the gesture detector while the arrow is enabled
                if (iv_RightArrow.isEnabled()) {
                    gestureDetector.onTouchEvent(arg1);
                }
                return true;
            }
        });

        layout_2.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the measuring below runs only
                        // once. Below API 16, only the older method name exists.
                        if (Build.VERSION.SDK_INT < 16) {
                            layout_2.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            layout_2.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }

                        // The room for the buttons is the screen width minus one arrow width on
                        // each side. For example, 1080 - 2*48 = 984 pixels.
                        int maxWidth = mActivity.getResources()
                                .getDisplayMetrics().widthPixels
                                - (iv_LeftArrow.getWidth() * 2);

                        View child = horizontalScrollView.getChildAt(0);

                        // Arrows are shown only when the button row is wider than that room. The
                        // visible width is then clipped to it, and the right arrow starts enabled.
                        if (child.getWidth() > maxWidth) {
                            onRightArrowChange(true);

                            horizontalScrollView.setDisplayWidth(maxWidth);
                            iv_RightArrow.setVisibility(View.VISIBLE);
                            iv_LeftArrow.setVisibility(View.VISIBLE);
                        } else {
                            iv_RightArrow.setVisibility(View.GONE);
                            iv_LeftArrow.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void setNewSOActionPopUpWindow(String[] mPopUpWindowNameItems, String[] mPopUpWindowCodeItems){
        final ArrayList<View>arrDisplayView=new ArrayList<>();

        // An empty view list is handed to the callback, which fills or uses it as it needs.
        // mCallback must not be null here.
        mCallback.showSOActionPopUpWindow(mPopUpWindowCodeItems, arrDisplayView, mPopUpWindowNameItems,true);
        mCallback.getStkSOActionPopUpWindow(mPopUpWindowNameItems);

    }

    Camera.PictureCallback pictureCallback;
}
