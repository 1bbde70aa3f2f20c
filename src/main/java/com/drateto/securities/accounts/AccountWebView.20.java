package com.drateto.securities.accounts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the account web page and the camera preview used for image capture; camera and preview
 * callbacks are driven by SurfaceHolder lifecycle, so camera is non-null only between
 * surfaceCreated and surfaceDestroyed.
 */
public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
    public volatile boolean         disableClickLink;

    protected DratetoWebView mWebView;
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    private Activity mActivity;

    private UserGroup group;
    private com.drateto.securities.object.ACCInfo mACCInfo;
    public AccountWebCommand accountWebCommand;

    private Handler handler;

    private String mTpProdId;
    private String mPid;
    private String mSN;
    private String mIMEI;

    private long mTimeMargin;
    private String mOS;

    private View layout_2;
    private ProgressBar mProgress;
    private ProgressBar uploadProgress;
    private TextView uploadText;
    Camera.PictureCallback pictureCallback;

    @SuppressWarnings({ "unused", "unchecked" })
    public void startDeleteStock(String data[], final View layout) {
        final String key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        final EditText editTPWD;
        if (mACCInfo.isLongTouchShowPw)
            editTPWD = (EditText) layout.findViewById(R.id.et_show_mp);
        else
            editTPWD = (EditText) layout.findViewById(R.id.ET_TPWD);
        // 限制交易密碼長度為10
        if (mTpProdId.equals("ESUN"))
            editTPWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        CheckBox cbTPWD = (CheckBox) layout.findViewById(R.id.CB_TPWD);

        boolean gettpwd = false;
        boolean tradePW = false;
        // A hidden trade-password dialog means the stored password is used instead, so no typed
        // trade password is required.
        if (DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID()))
            tradePW = true;
        if (TPParameters.getInstance().getTPWD() == 0 || tradePW)
            gettpwd = false;
        else
            gettpwd = true;

        boolean getcapwd = false;
        if (TPParameters.getInstance().getCAPWD() == 0)
            getcapwd = false;
        else
            getcapwd = true;

        // Either password kind requires non-empty input; handler message 2 reports a missing
        // password, message 1 other errors.
        if ((gettpwd || getcapwd) && editTPWD.getText().length() <= 0) {
            Message msgErr = handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W"));
            handler.sendMessage(msgErr);
            return;
        }

        // Trade password wins over certificate password when both are enabled; only one of them is
        // checked or remembered.
        if (gettpwd) {
            if (cbTPWD != null && cbTPWD.isChecked()) {
                // The checkbox decides whether the typed trade password is remembered under key;
                // unchecked clears any earlier saved value.
                DB_Utility.setPreference(mActivity, key, editTPWD.getText().toString().getBytes());
            } else {
                DB_Utility.deletePreference(mActivity, key);
            }
        } else if (getcapwd) {
            String capwd = "";
            String tpprod = this.mTpProdId;
            capwd = DB_Utility.getPassword(mActivity, tpprod, group.getMapUserInfo().getID());
            // 判斷憑證密碼
            if (!editTPWD.getText().toString().equals(capwd)) {
                Message msgErr = handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W"));
                handler.sendMessage(msgErr);
                return;
            } else {
                if (cbTPWD != null && cbTPWD.isChecked())
                    group.getMapUserInfo().setCAPWD(editTPWD.getText().toString());
            }
        }
        TradeInfo orderInfo = new TradeInfo();
        orderInfo.setStockID(data[1]);
        orderInfo.setOriginalVol(data[2]);
        orderInfo.setChangeVol(data[3]);
        // Sub volume starts equal to the change volume before any unit conversion.
        orderInfo.setSubvol(data[3]);
        orderInfo.setUnit(data[4]);
        orderInfo.setORDERNO(data[6]);
        orderInfo.setONO(data[7]);

        if (accountWebCommand != null)
            accountWebCommand.setupTradeInfoAccWebParam(mActivity, orderInfo);

        // With unit mode on, volume is counted in units: change 3000 with unit 1000 gives 3. A
        // change smaller than one unit, such as 500 with unit 1000, is sent as the raw amount 500.
        // A non-numeric field throws NumberFormatException, and unit 0 throws ArithmeticException.
        if (TPParameters.getInstance().getUNIT() == 0)
            orderInfo.setVol(data[3]);
        else {
            int vol = 0;
            if (Integer.parseInt(data[3]) < Integer.parseInt(data[4]))
                orderInfo.setVol(data[3]);
            else {
                vol = Integer.parseInt(data[3]) / Integer.parseInt(data[4]);
                orderInfo.setVol(String.valueOf(vol));
            }
        }
        if (editTPWD != null)
            orderInfo.setTPpwd(editTPWD.getText().toString().trim());
        // Overrides the typed value with the stored one, since the dialog was hidden and the field
        // may be empty.
        if (tradePW)
            orderInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group
                    .getMapUserInfo().getID()))));

        if (TPParameters.getInstance().isCERT64())
            orderInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
        orderInfo.setOU(FS_DB_Utility.getFSOU(mActivity, this.mTpProdId, group.getMapUserInfo().getID()));

        // Only accounts needing a certificate are signed; others send the delete telegram
        // unsigned.
        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
            FS_DB_Utility.setOldGCCAbyID(mActivity, this.mTpProdId, group.getMapUserInfo().getID());
            Hashtable<String, String> rawsd = TPParameters.getInstance().getRAWSD();
            String data1;
            // A configured RAWSD template takes precedence over the per-broker raw data built
            // below.
            if (rawsd != null && TPParameters.getInstance().getRAWSD().size() > 0) {
                rawsd = TPParameters.getInstance().getRAWSD();
                rawsd = TPUtil.setupRAWDATA(mActivity, rawsd, orderInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

                try {
                    data1 = TPParameters.getInstance().getRAWSD_String(rawsd);
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                    e.printStackTrace();
                    data1 = "";
                }
                if (!formatSign(orderInfo, data1))
                    return;
            } else {
                RawDataObj raw_data = new RawDataObj();
                raw_data.setAccount_type(group.getMapUserInfo().getSelectSCUserDetailInfo().getTYPE());
                raw_data.setAccount_BID(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID());
                raw_data.setAccount_AC(group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());
                raw_data.setAccount_ID(group.getMapUserInfo().getID());
                raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                raw_data.setStock_odo(data[6]);
                raw_data.setStock_odoserial(data[7]);
                // Each mTpProdId branch reads different data indexes, so the column layout of data
                // must match the broker in use.
                if (this.mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                    raw_data.setStock_action(3);
                    raw_data.setStock_id(orderInfo.getStockID());
                    // Character codes: 'B' becomes 65, anything else 66.
                    raw_data.setStock_bs(data[12].equals("B") ? 65 : 66);
                    raw_data.setStock_tradetype(data[9].equals("0") ? 33 : (data[9].equals("3") ? 34 : 35));
                    raw_data.setStock_market(data[8]);
                    raw_data.setTrade_date(data[13]);
                    // An empty price flag means a limit price taken from data[11]; flag letters
                    // instead select a price type and send price "0". Unknown flags leave the
                    // price type unset.
                    if (data[10].equals("")) {
                        raw_data.setStock_pricetype(52);
                        raw_data.setStock_pricce(data[11]);
                    } else {
                        if (data[10].equals("L"))
                            raw_data.setStock_pricetype(51);
                        else if (data[10].equals("-"))
                            raw_data.setStock_pricetype(50);
                        else if (data[10].equals("H"))
                            raw_data.setStock_pricetype(49);
                        raw_data.setStock_pricce("0");
                    }
                    if (raw_data.getStock_market().equals("S_MARKET_SHARE")) {
                        raw_data.setStock_ordersum(Integer.parseInt(orderInfo.getVol()));
                    } else
                        raw_data.setStock_ordersum(Integer.parseInt(orderInfo.getVol()));
                } else if (this.mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                    raw_data.setStock_market(data[8]);
                    raw_data.setStock_ordersum(Integer.parseInt(orderInfo.getVol()));
                    raw_data.setstock_unit(data[4]);
                    raw_data.setAccount_ENumber(group.getMapUserInfo().getSelectSCUserDetailInfo().getENumber());
                } else if (this.mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                    raw_data.setAccount_PW(group.getMapUserInfo().getPWD());
                    raw_data.setCNT(data[8]);
                    raw_data.setSEQNO_F(data[9]);
                    raw_data.setSEQNO_L(data[10]);

                    // 體系別
                    if (data[12].equals("3"))
                        raw_data.setMarket("06");
                    else
                        raw_data.setMarket("01");

                    // 體系別
                    if (data[13].equals("1"))
                        raw_data.setStock_market("S_MARKET_NORMAL");
                    else if (data[13].equals("2"))
                        raw_data.setStock_market("S_MARKET_SHARE");
                    else if (data[13].equals("3"))
                        raw_data.setStock_market("S_MARKET_AFTER");
                } else if (this.mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                    raw_data.setStock_pricce(data[9]);
                    raw_data.setStock_odo(data[6]);
                    raw_data.setStock_odoserial(data[8]);
                    // Sent quantity is remaining volume plus filled volume; in unit mode both must
                    // be in the same units.
                    raw_data.setStock_ordersum(Integer.parseInt(orderInfo.getVol()) + Integer.parseInt(data[10])); // 量+已成交量
                } else if (this.mTpProdId.toUpperCase(Locale.US).equals("SLS")) {
                    raw_data.setStock_odo(data[8]);
                    raw_data.setStock_odoserial(data[9]);
                } else if (this.mTpProdId.toUpperCase(Locale.US).equals("FUL")) {
                    raw_data.setStock_market(data[8]);
                    raw_data.setTrade_date(data[9]);
                    raw_data.setStock_odoserial(data[10]);
                    raw_data.setStock_odo(data[11]);
                } else if (this.mTpProdId.toUpperCase(Locale.US).equals("FSC")) {
                    raw_data.setStock_market(data[8]);
                    raw_data.setTrade_date(data[9]);
                    raw_data.setStock_odoserial(data[10]);
                    raw_data.setStock_odo(data[11]);
                } else if (this.mTpProdId.toUpperCase(Locale.US).equals("ESUN")) {
                    raw_data.setStock_id(data[1]); // 股票代號
                    // Throws NumberFormatException if the original volume is not an integer.
                    raw_data.setStock_original_ordersum(Integer.valueOf((String) data[2])); // 原始交易數量
                    raw_data.setSo_Change_Vol(data[3]); // 應異動數量
                    raw_data.setstock_unit(data[4]); // 交易單位
                    raw_data.setStock_odo(data[6]); // 委託單號
                    raw_data.setTrade_date(data[8]); // 交易日
                    raw_data.setSTATE(Integer.parseInt(data[9])); // 狀態
                    raw_data.setStock_market(data[10]); // 市場別
                    if (!TextUtils.isEmpty(data[11])) { // 交易類別
                        // "A" is mapped to 99; any other non-empty value must be an integer.
                        if (data[11].equals("A")) {
                            raw_data.setStock_tradetype(99); // 全部
                        } else
                            raw_data.setStock_tradetype(Integer.parseInt(data[11]));
                    }

                    raw_data.setStock_bs(data[12].equals("B") ? 1 : 0); // 交易別
                    raw_data.setSo_Price_Type(data[13]);
                    raw_data.setStock_original_price(data[14]);
                    raw_data.setSo_Orcn(data[15]);
                }
                // Raw data is passed through a static field, so getRawData reads whatever was last
                // stored there.
                RawDataExceptions.raw_data = raw_data;
                String[] data2 = RawDataExceptions.getRawData(mActivity, this.mTpProdId, "2", mTimeMargin);
                Base64 base64 = new Base64();

                // Certificate serial, CN and OU are set before setupRawData, which builds the text
                // that gets signed.
                orderInfo.setCertID(CertificateUtility.getCertSerial(mActivity, this.mTpProdId, group.getMapUserInfo().getID()));
                orderInfo.setCACN(CertificateUtility.getCN(mActivity, this.mTpProdId, group.getMapUserInfo().getID()));
                orderInfo.setOU(FS_DB_Utility.getFSOU(mActivity, this.mTpProdId, group.getMapUserInfo().getID()));
                data2[0] = TradeHelper.setupRawData(orderInfo, data2);
                FS_DB_Utility.setOldGCCAbyID(mActivity, this.mTpProdId, group.getMapUserInfo().getID());
                try {
                    orderInfo.setSignCA(CertificateUtility.signIn(mActivity, this.mTpProdId, group.getMapUserInfo().getID(), data2[0],
                            TPParameters.getInstance().getP7() == 1));
                    Logger.debug("S2=pid==" + this.mTpProdId + "\n" + "uid==" + group.getMapUserInfo().getID() + "\n" + "data==" + data2[0] + "\n"
                            + "sign==" + orderInfo.getSignCA() + "\n" + mTimeMargin);

                } catch (Exception e2) {
                    e2.printStackTrace();
                    Logger.debug("S2=pid==" + this.mTpProdId + "\n" + "uid==" + group.getMapUserInfo().getID() + "\n" + "data==" + data2[0] + "\n"
                            + mTimeMargin + "\n" + e2.getMessage());
                    String message = ACCInfo.getMessage("SNP_CASIGN_MSG");
                    handler.sendMessage(handler.obtainMessage(1, message));
                    return;
                }

            }

        }
        // Tags are filtered from the telegram before it is published.
        String cmd = TPTelegram.doTradeDelete(group.getMapUserInfo(), orderInfo, mSN, mIMEI, mTimeMargin, mPid);
        publishTpTradeCommand(filterTag(cmd), null);

    }

    /**
     * Re-enables link clicks even when no progress bar is showing.
     */
    public void stopProgress() {
        disableClickLink = false;
        if (mProgress != null && mProgress.isShown()) {
            if (layout_2.findViewById(R.id.bg_webview_progress) != null)
                layout_2.findViewById(R.id.bg_webview_progress).setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);

        }
    }

    public void stopUpLoadProgress() {
        if (uploadProgress != null && uploadProgress.isShown()) {
            uploadProgress.setVisibility(View.INVISIBLE);
            uploadText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Releases any earlier camera before opening a new one, since only one open is
            // allowed.
            releaseCameraAndPreview();
            camera = Camera.open();

            // Setup Picture Size
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
            int tmpW, tmpH, w, h;
            tmpW = w = 640;
            tmpH = h = 480;
            // Picks the last supported size whose width is 640 to 800; if none qualifies 640x480
            // is requested anyway.
            for (int i = 0; i < sizes.size(); i++) {
                tmpW = sizes.get(i).width;
                if (tmpW >= 640 && tmpW <= 800) {// 根據預期的照片大小手動設定
                    w = tmpW;
                    tmpH = sizes.get(i).height;
                    h = tmpH;
                }
            }
            params.setPictureSize(w, h);

            List<String> listSupportedSceneModes = params.getSupportedSceneModes();
            // Night scene mode is used whenever supported.
            for (int i = 0; i < listSupportedSceneModes.size(); i++) {
                if (listSupportedSceneModes.get(i).equals(Camera.Parameters.SCENE_MODE_NIGHT))
                    params.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);

            }

            // Auto focus is preferred; continuous picture focus is the fallback on API 14 and
            // above.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                // set the focus mode
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 無法自動對焦時
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setParameters(params);
            camera.setPreviewDisplay(surfaceHolder);
            // Rotates the preview 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("failed to open Camera");
            e.printStackTrace();
        }

    }

    private ArrayList<byte[]> ArrayImageByte;
    private int imageBlockSize;

    @Override
    @SuppressWarnings("deprecation")
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Fails with NullPointerException if surfaceCreated could not open the camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;

    }

    public void transJPG(Bitmap myBitmap) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the largest size.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytedata = stream.toByteArray();
        // Splits the JPEG into imageBlockSize-byte blocks for upload; imageBlockSize must be set
        // first.
        ArrayImageByte = getDivByte(bytedata, imageBlockSize);

    }

    public void updateWebView(final String Url) {
        // Null url or view is ignored silently.
        if (mWebView != null && Url != null) {
            mWebView.loadUrl(Url);
        }
    }
}
