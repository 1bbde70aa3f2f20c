package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.WebButton;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
    private Activity mActivity;
    protected DratetoWebView webView;

    public AccountPageInfoHelper pageInfoHelper;
    private UserGroup group;
    private boolean enableWebButton;
    private boolean enableLoadWithOverviewMode;
    private boolean useWideViewPort;

    private View layout_2;
    private ProgressBar mProgress;

    private File tmpFile;
    private RelativeLayout uploadLayout;
    private ProgressBar uploadProgress;
    private TextView uploadText;
    private String mTpProdId;
    private String mOS;
    private String mIMEI;
    private long mTimeMargin;
    private String mPid;
    private String mSN;

    private boolean isSaveFile;
    private boolean isWaterMark;
    private boolean isFirstPicture;
    private boolean isReload;
    private boolean keepPage;
    public String htmlContent;
    private ImageView iv_LeftArrow, iv_RightArrow;
    private Handler handler;
    Camera.PictureCallback pictureCallback;

    public volatile boolean disableClickLink;

    private AccountWebViewCallback mCallback;
    public onPageFinishedListener mPageFinishedListener;
    private CustomDialogInterface mCustomDialogInterface;
    public onSTKCalendarListener mSTKCalendarListener;

    public List<WebButton> mWebButtonGroup;

    public interface onSTKCalendarListener {
        void onSTKCalendar(String code);
    }

    public interface onPageFinishedListener {
        void DoAfterPageFinished();
    }

    public interface CustomDialogInterface {
        AlertDialog.Builder getCustomDialog(Context context);
    }

    @Override
    public void onLeftArrowChange(boolean isEnable) {
        // The image and enabled state change only on a real transition, so repeated scroll
        // callbacks do not reload the drawable.
        if (isEnable) {
            if (!iv_LeftArrow.isEnabled()) {
                iv_LeftArrow.setEnabled(true);
                iv_LeftArrow.setImageResource(R.drawable.left_arrow_enable);
            }
        } else {
            if (iv_LeftArrow.isEnabled()) {
                iv_LeftArrow.setEnabled(false);
                iv_LeftArrow.setImageResource(R.drawable.left_arrow_disable);
            }
        }
    }

    @Override
    public void onRightArrowChange(boolean isEnable) {
        if (isEnable) {
            if (!iv_RightArrow.isEnabled()) {
                iv_RightArrow.setEnabled(true);
                iv_RightArrow.setImageResource(R.drawable.right_arrow_enable);
            }
        } else {
            if (iv_RightArrow.isEnabled()) {
                iv_RightArrow.setEnabled(false);
                iv_RightArrow.setImageResource(R.drawable.right_arrow_disable);
            }
        }
    }

    public void postStopProgress() {
        handler.sendEmptyMessage(18);
    }

    public AccountPageInfoHelper.PageInfo removePageInfo() {
        return pageInfoHelper.remove();
    }

    /**
     * Every forward request goes to the main menu. fwdId and data are not used.
     */
    public void runForward(ForwardId fwdId, Object data) {
        onForward(ForwardId.MainMenu, null);
    }

    public void savePicFile(Bitmap watermark) {
        try {
            FileOutputStream out = null;
            String fileName = mPid + "_" + TPUtil.getPhoneDateTime(mTimeMargin) + ".jpg";
            // The JPEG goes to the root of external storage under the name pid_phoneDateTime.jpg,
            // where the time is adjusted by mTimeMargin. Quality 100 keeps the image uncompressed
            // in quality terms.
            out = new FileOutputStream("/" + Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
            watermark.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // close is reached only when compress returns, so an exception between open and close
            // leaves the stream open.
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(AccountWebViewCallback callback) {
        this.mCallback = callback;
    }

    public void setCustomDialogInterface(CustomDialogInterface customDialogInterface) {
        this.mCustomDialogInterface = customDialogInterface;
    }

    public void setKeepPage(boolean keepPage) {
        this.keepPage = keepPage;
    }

    public void setLoadWithOverviewMode(boolean enabled) {
        this.enableLoadWithOverviewMode = enabled;
        // The flag is kept so it can be applied later when the web view does not exist yet.
        if (this.webView != null)
            this.webView.getSettings().setLoadWithOverviewMode(this.enableLoadWithOverviewMode);
    }

    public void setOnPageFinishedListener(onPageFinishedListener l) {
        this.mPageFinishedListener = l;
    }

    public void setOnSTKCalendarListener(onSTKCalendarListener l) {
        this.mSTKCalendarListener = l;
    }

    public void setPageInfo(final AccountsObject account, final String pageName) {
        pageInfoHelper.update(new AccountPageInfoHelper.PageInfo(account, pageName));
    }

    public void setRELOAD(boolean isReload) {
        Logger.debug("AccountWebView:setRELOAD(" + isReload + ")");
        this.isReload = isReload;
    }

    public void setSaveFile(boolean enable) {
        this.isSaveFile = enable;
    }

    public void setUseWideViewPort(boolean enabled) {
        this.useWideViewPort = enabled;
        if (this.webView != null)
            this.webView.getSettings().setUseWideViewPort(this.useWideViewPort);
    }

    public void setWaterMark(boolean value) {
        this.isWaterMark = value;
    }

    /**
     * The list is always stored, but the buttons are built only once the layout exists and buttons
     * are enabled.
     */
    public void setWebButtonGroup(List<WebButton> list) {
        this.mWebButtonGroup = list;

        if (layout_2 != null && enableWebButton) {
            this.createWebButtonGroup(list);
        }
    }

    public void setWebButtonVisibility(boolean enabled) {
        this.enableWebButton = enabled;
        if (layout_2 != null) {
            layout_2.findViewById(R.id.web_btn_layout).setVisibility(this.enableWebButton ? View.VISIBLE : View.GONE);
            layout_2.requestLayout();
        }
    }

    public void setWebViewData(AccountsObject account, String pageHtmlName) {
        setWebViewData(account, pageHtmlName, false);
    }

    /**
     * Builds the signed payload for changing a futures/options order. When TPParameters supplies a
     * RAWFP template the raw data is filled from it and handed to formatSign; otherwise it is
     * assembled field by field per mTpProdId and signed here. Returns the updated tradInfo on
     * success and null when signing fails or formatSign rejects the data.
     */
    public TradeInfo setupFOTradeChangeRawData(Context context, TradeInfo tradInfo, final String[] data, final String hidepwd, final String tmpORCN) {
        Hashtable<String, String> rawFP = TPParameters.getInstance().getRAWFP();
        String dataRawFP = "";
        if (rawFP != null) {
            Hashtable<String, String> raw_data = TPUtil.setupRAWDATA(context,
                    TPParameters.getInstance().getRAWFP(), tradInfo,
                    group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI,
                    mTimeMargin);

            try {
                dataRawFP = TPParameters.getInstance().getRAWFP_String(
                        raw_data);
            } catch (Exception e) {

                handler.sendMessage(handler.obtainMessage(
                        1, e.getMessage()));

                e.printStackTrace();
            }
            // If the template cannot be turned into a string, dataRawFP stays empty and formatSign
            // still runs with it; the error text has already been posted as handler message 1.
            if (formatSign(tradInfo, dataRawFP)) {
                return tradInfo;
            }
        } else {
            RawDataObj rawDataObj = new RawDataObj();
            rawDataObj.setAccount_type(group.getMapUserInfo()
                    .getSelectFCUserDetailInfo().getTYPE());
            rawDataObj.setAccount_BID(group.getMapUserInfo()
                    .getSelectFCUserDetailInfo().getBID());
            rawDataObj.setAccount_AC(group.getMapUserInfo()
                    .getSelectFCUserDetailInfo().getAC());
            rawDataObj.setAccount_ID(group.getMapUserInfo().getID());

            // Each branch reads different positions of data, so callers must pass an array laid
            // out for the active mTpProdId; a shorter array throws ArrayIndexOutOfBoundsException.
            if (this.mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
                rawDataObj.setFo_Price(hidepwd);
                rawDataObj.setFo_Orcn(tmpORCN);
                rawDataObj.setFo_Vol(data[2]);
                rawDataObj.setFo_Odo(tradInfo.getORDERNO());
                rawDataObj.setFo_OdoSerial(tradInfo.getONO());
                // For DCN the account type taken from data[10] overwrites the one copied from the
                // selected user detail above.
                rawDataObj.setAccount_type(data[10]);
            } else if (this.mTpProdId.toUpperCase(Locale.US).equals("HNS")) {
                rawDataObj.setFo_Odo(tradInfo.getONO());
                rawDataObj.setFo_OdoSerial(tradInfo.getORDERNO());
                rawDataObj.setFo_Orcn(tmpORCN);
                rawDataObj.setFo_Price(hidepwd);
                // The fourth "_"-separated part of the order number is used as the account type,
                // so ORDERNO must have at least four parts here.
                rawDataObj.setAccount_type(tradInfo.getORDERNO().split("_")[3]);
            } else if (this.mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                rawDataObj.setFo_Price(hidepwd);
                rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                rawDataObj.setFo_Odo(tradInfo.getONO());
                rawDataObj.setFo_OdoSerial(tradInfo.getORDERNO());
                rawDataObj.setFo_Vol(data[2]);
                rawDataObj.setFo_Orcn(tmpORCN);
            } else if (this.mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                String[] ret;
                rawDataObj.setAccount_Combination(group.getMapUserInfo()
                        .getSelectFCUserDetailInfo().getFTemp());
                rawDataObj.setStock_action(4);
                rawDataObj.setFo_Item(data[10]);
                rawDataObj.setFo_Vol(data[2]);
                // data[12] and data[13] each hold one leg as CP_Date_Price_BS, for example
                // "C_202401_100_B". A second leg with no "_" gets empty strings for every field.
                ret = data[12].split("_");
                if (ret.length > 0) {
                    rawDataObj.setFo_CP1(ret[0]);
                    rawDataObj.setFo_Date1(ret[1]);
                    rawDataObj.setFo_Price1(ret[2]);
                    rawDataObj.setFo_BS1(ret[3]);
                }
                ret = data[13].split("_");
                if (ret.length > 1) {
                    rawDataObj.setFo_CP2(ret[0]);
                    rawDataObj.setFo_Date2(ret[1]);
                    rawDataObj.setFo_Price2(ret[2]);
                    rawDataObj.setFo_BS2(ret[3]);
                } else {
                    rawDataObj.setFo_CP2("");
                    rawDataObj.setFo_Date2("");
                    rawDataObj.setFo_Price2("");
                    rawDataObj.setFo_BS2("");
                }
                rawDataObj.setFo_Kind(data[14]);
                rawDataObj.setFo_Mark(data[15]);
                rawDataObj.setFo_Price(hidepwd);
                rawDataObj.setFo_PriceType(data[16]);
                rawDataObj.setFo_TradeDate(data[17]);
                rawDataObj.setFo_OdoSerial(tradInfo.getORDERNO());
                rawDataObj.setFo_Orcn(tmpORCN);

            } else if (this.mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                rawDataObj.setFo_Orcn(tmpORCN);
                rawDataObj.setFo_Odo(tradInfo.getORDERNO());
                rawDataObj.setFo_OdoSerial(data[10]);
                rawDataObj.setFo_Price(hidepwd);
                rawDataObj.setAccount_type(data[11]);
            } else if (this.mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                rawDataObj.setAccount_PW(group.getMapUserInfo().getPWD());
                // An "N" in data[9] marks the order as double; any other value leaves the flag at
                // its default.
                if (data[9].equals("N")) {
                    rawDataObj.setfo_Double(true);
                }
                rawDataObj.setFo_Odo(data[10]);

                rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                rawDataObj.setFo_Vol(data[2]);
                rawDataObj.setFo_Price(hidepwd);

                // The mark is "1" only when the price field is exactly "M"; every other price
                // gives "2".
                if (hidepwd.equals("M")) {
                    rawDataObj.setFo_Mark("1");
                } else {
                    rawDataObj.setFo_Mark("2");
                }

                rawDataObj.setFo_Orcn(tmpORCN);
            } else if (this.mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                rawDataObj.setFo_Odo(tradInfo.getONO());
                rawDataObj.setFo_OdoSerial(tradInfo.getORDERNO());
            } else if (this.mTpProdId.toUpperCase(Locale.US).equals("ESUN")) {
                rawDataObj.setFo_Change_Price(hidepwd);
                rawDataObj.setFo_OdoSerial(data[4]);
                rawDataObj.setFo_Modus(data[9]);
                rawDataObj.setFo_TradeDate(data[10]);
                // data[11] must be a decimal integer or parseInt throws NumberFormatException and
                // nothing is signed.
                rawDataObj.setSTATE(Integer.parseInt(data[11]));
                rawDataObj.setFo_Order_Type(data[12]);
                rawDataObj.setFo_BS1(data[13]);
                rawDataObj.setFo_Item(data[14]);
                rawDataObj.setFo_Vol(data[15]);
                rawDataObj.setFo_PriceType(data[16]);
                rawDataObj.setFo_Price(data[17]);
                rawDataObj.setFo_Orcn(data[18]);
                rawDataObj.setFo_Kind(data[19]);

                // The second buy/sell side and second item are optional trailing fields, read only
                // when the array is long enough.
                if (data.length > 20) {
                    rawDataObj.setFo_BS2(data[20]);
                }
                if (data.length > 21) {
                    rawDataObj.setFo_Item2(data[21]);
                }

                rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
            }

            // The order type passed to getRawData defaults to "7", with separate values for MLS,
            // SKIS and TCS. The SKIS test is case-sensitive, unlike the others.
            String OrderType = "7";
            if (this.mTpProdId.toUpperCase(Locale.US).equals("MLS")
                    || this.mTpProdId.equals("SKIS")) {
                OrderType = "10";
            } else if (this.mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                OrderType = "16";
            }

            // getRawData reads the object from this static field, so it has to be set just before
            // the call, and a later call replaces it.
            RawDataExceptions.raw_data = rawDataObj;
            String[] tempStrings = RawDataExceptions.getRawData(mActivity,
                    this.mTpProdId, OrderType, mTimeMargin);

            String signStr = "";
            // 原始電文
            Base64 base64 = new Base64();

            // The certificate serial, CN and OU are looked up again on every signing for the
            // current user ID.
            tradInfo.setCertID(CertificateUtility.getCertSerial(context, this.mTpProdId, group.getMapUserInfo().getID()));
            tradInfo.setCACN(CertificateUtility.getCN(context, this.mTpProdId, group.getMapUserInfo().getID()));
            tradInfo.setOU(FS_DB_Utility.getFSOU(context, this.mTpProdId, group.getMapUserInfo().getID()));

            // DCN takes a different path: MD5 is set to 0, CertID and CASN are swapped to CN and
            // serial, and the Base64 of the file named by tempStrings[1] becomes the raw data. The
            // string signed is the unmodified tempStrings[0].
            if (this.mTpProdId.equals("DCN")) {
                TPParameters.getInstance().setMD5(0);
                tradInfo.setCertID(CertificateUtility.getCN(context, this.mTpProdId, group.getMapUserInfo().getID()));
                tradInfo.setCASN(CertificateUtility.getCertSerial(context, this.mTpProdId, group.getMapUserInfo().getID()));
                tradInfo.setRawData(base64.encode(IOUtility.readBytes(tempStrings[1])));
            } else {
                // 組合簽章電文
                signStr = TradeHelper.setupRawData(tradInfo, tempStrings);
                // For other products the assembled sign string replaces tempStrings[0] so that it
                // is what signIn signs.
                tempStrings[0] = signStr;
            }

            FS_DB_Utility.setOldGCCAbyID(context, this.mTpProdId,
                    group.getMapUserInfo().getID());

            try {
                // The P7 parameter equal to 1 selects the PKCS#7 form of the signature.
                tradInfo.setSignCA(CertificateUtility.signIn(context, this.mTpProdId,
                        group.getMapUserInfo().getID(), tempStrings[0],
                        TPParameters.getInstance().getP7() == 1));

                Logger.debug("S2=pid==" + this.mTpProdId + "\nuid=="
                        + group.getMapUserInfo().getID() + "\ndata=="
                        + tempStrings[0] + "\n" + mTimeMargin);
                return tradInfo;
            } catch (Exception e) {
                e.printStackTrace();

                Logger.debug("S2=pid==" + this.mTpProdId + "\nuid=="
                        + group.getMapUserInfo().getID() + "\ndata=="
                        + tempStrings[0] + "\n" + mTimeMargin + "\n"
                        + e.getMessage());

                // On a signing failure the user sees the SNP_CASIGN_MSG text through handler
                // message 1, and the method falls through to return null.
                handler.sendMessage(handler.obtainMessage(
                        1,
                        ACCInfo.getMessage("SNP_CASIGN_MSG")));
            }
        }
        return null;
    }

    /**
     * Replaces the page content and its button set. It clears the reload and keep-page flags
     * first, so a new page is never treated as a reload. layout_2 must already be inflated.
     */
    public void setupWebViewContent(String content, List<WebButton> dataList) {
        Logger.debug("AccountWebView:setupWebViewContent()");

        this.isReload = false;
        this.keepPage = false;

        this.mWebButtonGroup = dataList;
        this.htmlContent = content;

        // A null or empty list hides the button bar and skips creating buttons.
        boolean enable = (dataList != null && !dataList.isEmpty());

        LinearLayout layout = (LinearLayout) layout_2.findViewById(R.id.LinearLayout_WebButton);
        // The old buttons are removed before the new group is added, so buttons never pile up
        // across pages.
        layout.removeAllViews();
        layout.setVisibility(enable ? View.VISIBLE : View.GONE);

        this.setWebButtonVisibility(enable);

        if (enable) {
            this.createWebButtonGroup(dataList);
        }

        this.loadHtml(this.htmlContent);
    }

    public void showProgress() {

        // Clicking a link is blocked from the moment progress is requested, even when the spinner
        // is already showing.
        disableClickLink = true;

        if (mProgress != null && !mProgress.isShown()) {
            if (this.layout_2.findViewById(R.id.bg_webview_progress) != null) {
                this.layout_2.findViewById(R.id.bg_webview_progress).setVisibility(View.VISIBLE);
                // The listener returns false, so touches on the progress background still pass on
                // to the views below.
                this.layout_2.findViewById(R.id.bg_webview_progress).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
            mProgress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The first call only shows the bar and sets its maximum to mSum; progress values start being
     * shown from the second call.
     */
    public void showUpLoadProgress(int mSum, int mProcess) {
        if (uploadProgress != null && uploadLayout != null) {
            if (!uploadProgress.isShown()) {
                uploadLayout.setVisibility(View.VISIBLE);
                uploadProgress.setMax(mSum);
                uploadProgress.setVisibility(View.VISIBLE);
                uploadText.setVisibility(View.VISIBLE);
            } else {
                // Reaching mSum ends the upload: the bar is reset and hidden, message 19 or 20 is
                // sent depending on isFirstPicture, and the temporary file is removed.
                if (mProcess == mSum) {
                    uploadProgress.setProgress(0);
                    uploadLayout.setVisibility(View.GONE);
                    stopUpLoadProgress();

                    if (isFirstPicture) {
                        handler.sendEmptyMessage(19);
                    } else {
                        handler.sendEmptyMessage(20);
                    }
                    if (tmpFile != null)
                        tmpFile.delete();

                } else {
                    uploadProgress.setProgress(mProcess);
                }
            }
        }
    }
}
