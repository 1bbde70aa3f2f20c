package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.WebButton;
import com.drateto.securities.phone.login.ITPLoginHelper;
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
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll
{
    public interface onSTKCalendarListener
    {
        void onSTKCalendar(String value);
    }

    public interface onPageFinishedListener
    {
        void DoAfterPageFinished();
    }

    public interface CustomDialogInterface
    {
        AlertDialog.Builder getCustomDialog(Context context);
    }

    private static final int $AO1ParamPosition = 3;
    private static final int $AS1ParamPosition = 5;
    private static final int $DSEX1ParamPosition = 5;
    private static final int $EDSEX1ParamPosition = 5;
    private static final int $ES1ParamPosition = 7;
    private static final int $FS1ParamPosition = 11;
    private static final int $FSEX1ParamPosition = 11;
    private static final int $GDSEX1ParamPosition = 5;
    private static final int $GS1ParamPosition = 9;
    private static final int $IS1ParamPosition = 5;
    private static final int $NAO1ParamPosition = 4;
    private static final int $NAS1ParamPosition = 7;
    private static final int $SP1ParamPosition = 12;
    private static final int $SS1ParamPosition = 9;
    private ArrayList<byte[]> ArrayImageByte;
    public AccountWebCommand accountWebCommand;
    protected DratetoWebView webView;
    private Camera camera;
    public volatile boolean disableClickLink;
    public Hashtable<String, String> func_Action;
    private WebButtonHorizontalScrollView horizontalScrollView;
    public String htmlContent;
    private ImageView imageView1;
    public boolean isTransaction;
    private ImageView iv_LeftArrow;
    private ImageView iv_RightArrow;
    private long lastClickTime;
    private View layout_2;
    private AccountWebViewCallback mCallback;
    private int mCurArrowView;
    private CustomDialogInterface mCustomDialogInterface;
    public onPageFinishedListener mPageFinishedListener;
    private ProgressBar mProgress;
    public onSTKCalendarListener mSTKCalendarListener;
    public List<WebButton> mWebButtonGroup;
    private AccountsObject mWebViewData;
    private String queryKind;
    public boolean stopAction;
    private SurfaceHolder surfaceHolder;
    private File tmpFile;
    private RelativeLayout uploadLayout;
    private ProgressBar uploadProgress;
    private TextView uploadText;
    private final int SHOW_DIALOG;
    private final int SHOW_TOAST;
    private final int EMPTY_TPWD;
    private final int ERR_CAPWD;
    private final int EMPTY_OMWD;
    private final int EMPTY_DO;
    private final int EMPTY_ALERTPRICE;
    private final int EO_UPDATE;
    private final int TIMER;
    private final int SHOW_WEBVIEW_PROGRESS;
    private final int HIDE_WEBVIEW_PROGRESS;
    private final int SHOW_BEHIND_ID_MESSAGE;
    private final int SHOW_FINAL_DIALOG;
    private final int SHOW_$INFO_DIALOG;
    private String mCurrentPageCommand;
    private String poc_command;
    private final String EMPTY_VALUE;
    private CertificateUtility caUtility;
    private String jump_command;
    private AlertDialog DO_Dialog;
    private AlertDialog explain_Dialog;
    private String FORMSTR;
    private String FUNCSTR;
    public boolean isNewAO;
    private boolean isWaterMark;
    private boolean isSaveFile;
    private int imageBlockSize;
    private boolean isImageLarge;
    private String pParam;
    private String photoRaw;
    private String photoPath1;
    private String photoPath2;
    private String photo1Data;
    private final int TAKE_PICTURE_ONE;
    private final int TAKE_PICTURE_TWO;
    private boolean isFirstPicture;
    public String CSS;
    private final String EmptyHtml;
    final GestureDetector gestureDetector;
    private Handler handler;
    private AccountHelper.CaCheckListener onCACheckListener;
    Camera.PictureCallback pictureCallback;
    Camera.AutoFocusCallback autoFocusCallback;
    private Activity mActivity;
    private ITPLoginHelper mTpLoginHelper;
    private UserGroup group;
    private ACCInfo accInfo;
    private AccountsObject ACO;
    private boolean isPad;
    private boolean useWideViewPort;
    private boolean enableLoadWithOverviewMode;
    private boolean enableWebButton;
    private AccountVariable variables;
    private String mIMEI;
    private String mOS;
    private String mProdId;
    private String mTpProdId;
    private String mPid;
    private String mUnique;
    private long mTimeMargin;
    private String mSN;
    private boolean isReload;
    private boolean keepPage;
    private TPLib mTPLib;
    public AccountPageInfoHelper pageInfoHelper;
    protected final String tag;
    private IFingerTouchHelper fingerTouchHelper;

    public AccountWebView(Activity activity, AccountVariable variable, ITPLoginHelper accountHelper, TPLib tpLib)
    {
        this(activity, variable, accountHelper, tpLib, null);
    }

    /**
     * Shows a dialog for reducing the quantity of an existing order, then checks the trade
     * password, optionally signs the request, and sends the alter telegram. telegram[0] is shown
     * as text, telegram[1] and telegram[2] are the original and changeable volume, and the order
     * number fields sit at fixed positions that depend on isMLS.
     */
    private void AlterEOSTOCK(final String[] telegram, final boolean isMLS)
    {
        // The upper bound is one less than the changeable volume. For example, "5" gives a maximum
        // of 4, so only 1 to 4 is accepted below. A non-numeric telegram[2] throws
        // NumberFormatException before any dialog is shown.
        final int max = Integer.parseInt(telegram[2]) - 1;
        final View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);
        String tmp = telegram[0] + "\n\n可變更數量:" + max + "口" + "\n";
        final CheckBox cb_keep_Pswd;
        final EditText tpwd;
        ((TextView) dialogView.findViewById(R.id.TV_Data)).setText(tmp);

        // The field label depends on whether ESUBVOL is 1; the entered number is still sent
        // unchanged as the subtract volume.
        tmp = TPParameters.getInstance().getESUBVOL() == 1 ? "保留量" : "欲減量";
        ((TextView) dialogView.findViewById(R.id.TV_AlterTitle)).setText(tmp);
        ((TextView) dialogView.findViewById(R.id.TV_Unit)).setText("口");


        // This one key both stores and reads the remembered trade password for the current user
        // ID. The same key is built again when the hidden-dialog path reads the password back.
        final String SQLite_Type = TPUtil.getSQLiteKey("TWPD", group
                .getMapUserInfo().getID());

        cb_keep_Pswd = (CheckBox) dialogView
                .findViewById(R.id.CB_TPWD);

        // Only one of the two password fields is used. The other stays hidden, and tpwd always
        // points at the visible one, so later reads never see the wrong field.
        if (accInfo.isLongTouchShowPw)
        {
            dialogView.findViewById(R.id.ET_TPWD).setVisibility(
                    View.GONE);
            dialogView.findViewById(R.id.et_show_mp_eye).setVisibility(
                    View.VISIBLE);
            tpwd = (EditText) dialogView
                    .findViewById(R.id.et_show_mp);
            layoutShowPW(dialogView);
        }
        else
        {
            tpwd = (EditText) dialogView
                    .findViewById(R.id.ET_TPWD);
        }

        // For the ESUN product the password input is capped at 10 characters.
        if (mTpProdId.equals("ESUN"))
        {
            tpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        // The last argument tells checkPWDInput whether this order type requires a trade password.
        checkPWDInput(dialogView, SQLite_Type,
                (accInfo.isEOUseTPWD()));// 是否要輸入交易密碼

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_ALTER_TITLE"))
                .setView(dialogView)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String realTPwd = "";
                        TradeInfo tradeInfo = new TradeInfo();

                        // 隱藏交易密碼checkbox
                        boolean hideTxPwdDlg = DB_Utility.checkTradePwDialogHide(mActivity,
                                group.getMapUserInfo().getID());

                        // An empty password is rejected if the trade password is on and its dialog
                        // is not hidden, or if the CA password is on in any case. Nothing is saved
                        // or sent after this return.
                        if ((TPParameters.getInstance().getTPWD() != 0 && !hideTxPwdDlg)
                                || TPParameters.getInstance().getCAPWD() != 0)
                        {
                            if (tpwd.getText().length() <= 0)
                            {
                                handler.sendMessage(handler
                                        .obtainMessage(2,
                                                ACCInfo.getMessage("A_TPPWD_W")));
                                return;
                            }
                        }

                        //儲存交易密碼
                        if (TPParameters.getInstance().getTPWD() != 0 && !hideTxPwdDlg)
                        {
                            // Leaving the box unticked deletes any stored password, so unticking
                            // it forgets a password saved earlier.
                            if (cb_keep_Pswd != null && cb_keep_Pswd.isChecked())
                            {
                                //記住交易密碼
                                DB_Utility.setPreference(
                                        mActivity,
                                        SQLite_Type,
                                        tpwd.getText().toString().getBytes());
                            }
                            else
                            {
                                DB_Utility.deletePreference(
                                        mActivity,
                                        SQLite_Type);
                            }
                        }
                        else if (TPParameters.getInstance().getCAPWD() != 0)
                        {
                            // This branch runs only when the trade-password branch above did not.
                            // The typed value must match the stored password, otherwise the dialog
                            // returns before any order data is built.
                            realTPwd = DB_Utility.getPassword(
                                    mActivity,
                                    mTpProdId,
                                    group.getMapUserInfo().getID());

                            if (!tpwd.getText().toString().equals(
                                    realTPwd))
                            {
                                handler.sendMessage(handler
                                        .obtainMessage(1,
                                                ACCInfo.getMessage("A_CAPWD_W")));
                                return;
                            }
                            else if (cb_keep_Pswd != null
                                    && cb_keep_Pswd.isChecked())
                            {
                                group.getMapUserInfo()
                                        .setCAPWD(
                                                tpwd.getText()
                                                        .toString());
                            }
                        }

                        // 進行下單動作
                        EditText alter = (EditText) dialogView.findViewById(R.id.ET_Alter);
                        String v = alter.getText().toString().trim();

                        // The empty check comes first so parseInt never sees "". Other non-numeric
                        // input still throws from parseInt. The value must fall between 1 and max
                        // inclusive.
                        if ((v.equals(""))
                                || (Integer.parseInt(v) <= 0)
                                || (Integer.parseInt(v) > max))
                        {

                            Toast.makeText(
                                    mActivity,
                                    ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),
                                    Toast.LENGTH_SHORT).show();

                            return;
                        }

                        tradeInfo.setOriginalVol(telegram[1]);
                        tradeInfo.setChangeVol(telegram[2]);
                        // With isMLS the order number, ONO and Fo_Odo come from indices 15, 16 and
                        // 17. Without it they come from 4, 5 and 6, so the telegram must be long
                        // enough for the chosen layout.
                        tradeInfo.setORDERNO(isMLS ? telegram[15] : telegram[4]);
                        tradeInfo.setONO(isMLS ? telegram[16] : telegram[5]);

                        if (accountWebCommand != null)
                            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tradeInfo);

                        //輸入交易密碼
                        if (tpwd != null)
                        {
                            tradeInfo.setTPpwd(tpwd.getText()
                                    .toString().trim());
                        }

                        // When the password dialog is hidden, the stored password replaces
                        // whatever was typed. It is read with the same key used when saving.
                        if (hideTxPwdDlg)
                        {
                            realTPwd = IOUtility
                                    .readString(DB_Utility
                                            .getPreference(
                                                    mActivity,
                                                    TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
                                                            .getID())));

                            tradeInfo.setTPpwd(realTPwd);
                        }

                        //欲變量
                        tradeInfo.setSubvol(String.valueOf(Integer
                                .parseInt(v)));
                        if (TPParameters.getInstance().isCERT64())
                        {
                            // 查詢憑證明文，用來組XML資料
                            tradeInfo.setCERT64(AccountUtility
                                    .getCERT64(
                                            mActivity,
                                            group.getMapUserInfo()));
                        }
                        // OU is set even when no certificate is needed. The CA path sets it again
                        // with the same arguments.
                        tradeInfo.setOU(FS_DB_Utility.getFSOU(
                                mActivity,
                                mTpProdId,
                                group.getMapUserInfo().getID()));

                        if (group.getMapUserInfo()
                                .getSelectECUserDetailInfo()
                                .isNeedCA())
                        {
                            String xmlRaw = "";
                            String[] rawdata = null;

                            // There are two signing routes. Without a RAWES template the raw data
                            // is built from a RawDataObj. With a template, XML is produced from it
                            // and passed to formatSign.
                            if (TPParameters.getInstance().getRAWES() == null)
                            {
                                RawDataObj rawobj = new RawDataObj();
                                rawobj.setAccount_type(group
                                        .getMapUserInfo()
                                        .getSelectECUserDetailInfo()
                                        .getTYPE());
                                rawobj.setAccount_BID(group
                                        .getMapUserInfo()
                                        .getSelectECUserDetailInfo()
                                        .getBID());
                                rawobj.setAccount_AC(group
                                        .getMapUserInfo()
                                        .getSelectECUserDetailInfo()
                                        .getAC());
                                rawobj.setAccount_ID(group
                                        .getMapUserInfo()
                                        .getID());

                                // Only MLS gets the extra password, IP, Fo_Odo and volume fields.
                                // Fo_Vol reads the subtract volume, so setSubvol must run before
                                // this.
                                if (mTpProdId
                                        .toUpperCase(Locale.US)
                                        .equals("MLS"))
                                {
                                    //特別處理
                                    rawobj.setAccount_PW(group
                                            .getMapUserInfo()
                                            .getPWD());
                                    rawobj
                                            .setFo_Odo(isMLS ? telegram[17]
                                                    : telegram[6]);
                                    rawobj.setAccount_ip(group
                                            .getMapUserInfo()
                                            .getIP());
                                    rawobj.setFo_Vol(tradeInfo
                                            .getSubvol());
                                }

                                // The raw data object goes through a static field that getRawData
                                // reads. It has to be assigned right before the call.
                                RawDataExceptions.raw_data = rawobj;

                                rawdata = RawDataExceptions
                                        .getRawData(
                                                mActivity,
                                                mTpProdId, "13",
                                                mTimeMargin);

                                Base64 b64 = new Base64();
                                tradeInfo
                                        .setCertID(CertificateUtility
                                                .getCertSerial(
                                                        mActivity,
                                                        mTpProdId,
                                                        group.getMapUserInfo()
                                                                .getID()));
                                tradeInfo.setCACN(CertificateUtility
                                        .getCN(mActivity,
                                                mTpProdId,
                                                group.getMapUserInfo()
                                                        .getID()));
                                tradeInfo.setOU(FS_DB_Utility.getFSOU(
                                        mActivity,
                                        mTpProdId,
                                        group
                                                .getMapUserInfo()
                                                .getID()));
                                // For DCN the MD5 flag is cleared on the shared TPParameters
                                // instance, which affects later users of it. The cert ID becomes
                                // the CN, the serial goes into CASN, and rawdata[1] is
                                // base64-encoded. Other products instead rebuild rawdata[0] from
                                // tradeInfo.
                                if (mTpProdId
                                        .equals("DCN"))
                                {
                                    TPParameters.getInstance()
                                            .setMD5(0);
                                    tradeInfo
                                            .setCertID(CertificateUtility
                                                    .getCN(mActivity,
                                                            mTpProdId,
                                                            group
                                                                    .getMapUserInfo()
                                                                    .getID()));
                                    tradeInfo
                                            .setCASN(CertificateUtility
                                                    .getCertSerial(
                                                            mActivity,
                                                            mTpProdId,
                                                            group
                                                                    .getMapUserInfo()
                                                                    .getID()));
                                    tradeInfo.setRawData(b64
                                            .encode(IOUtility
                                                    .readBytes(rawdata[1])));

                                }
                                else
                                {
                                    rawdata[0] = TradeHelper
                                            .setupRawData(
                                                    tradeInfo,

                                                    rawdata);
                                }

                                // 產生簽章資料
                                FS_DB_Utility.setOldGCCAbyID(
                                        mActivity,
                                        mTpProdId,
                                        group.getMapUserInfo()
                                                .getID());

                                // rawdata[0] is signed, in P7 form when P7 is 1. If signing fails,
                                // the error is logged, a message is shown, and the order is not
                                // sent.
                                try
                                {
                                    String Sign = CertificateUtility
                                            .signIn(
                                                    mActivity,
                                                    mTpProdId,
                                                    group.getMapUserInfo()
                                                            .getID(),
                                                    rawdata[0],
                                                    TPParameters
                                                            .getInstance()
                                                            .getP7() == 1);
                                    tradeInfo.setSignCA(Sign);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    Logger.debug("S2=pid==" + mTpProdId
                                            + "\nuid=="
                                            + group.getMapUserInfo()
                                            .getID()
                                            + "\ndata=="
                                            + rawdata[0]
                                            + "\n" + mTimeMargin
                                            + "\n" + e.getMessage());

                                    handler.sendMessage(handler
                                            .obtainMessage(
                                                    1,
                                                    ACCInfo.getMessage("SNP_CASIGN_MSG")));
                                    return;
                                }
                            }
                            else
                            {
                                Hashtable<String, String> tmpRaw = TPParameters
                                        .getInstance()
                                        .getRAWES();
                                Hashtable<String, String> rawData = TPUtil
                                        .setupRAWDATA(
                                                mActivity,
                                                tmpRaw,
                                                tradeInfo,
                                                group.getMapUserInfo(),
                                                mTpProdId,
                                                mPid,
                                                mSN,
                                                mOS,
                                                mIMEI, mTimeMargin);

                                // If building the XML throws, a message is shown but xmlRaw stays
                                // "". It is still passed to formatSign, which decides whether to
                                // continue.
                                try
                                {
                                    xmlRaw = TPParameters
                                            .getInstance()
                                            .getRAWES_String(
                                                    rawData);
                                }
                                catch (Exception e)
                                {
                                    handler.sendMessage(handler
                                            .obtainMessage(1,
                                                    e.getMessage()));
                                    e.printStackTrace();
                                }

                                // formatSign returning false stops the order; it is expected to
                                // have reported the reason itself.
                                if (!formatSign(tradeInfo, xmlRaw))
                                    return;
                            }
                        }// need_CA結束


                        // The telegram is built only after every password, range and signing check
                        // has passed. filterTag is applied before publishing.
                        String telegramStr = TPTelegram
                                .doEOTradeAlter(
                                        group.getMapUserInfo(),
                                        tradeInfo,
                                        mSN,
                                        mIMEI, mTimeMargin, mPid);

                        publishTpTradeCommand(filterTag(telegramStr), null);

                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
                .show();
    }

}
