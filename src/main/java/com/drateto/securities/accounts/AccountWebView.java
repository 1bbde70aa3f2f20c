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
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import android.view.ViewGroup;
import android.text.TextUtils;
import com.drateto.securities.object.UserDetailInfo;
import android.content.DialogInterface.OnClickListener;
import android.widget.Button;
import java.lang.reflect.Field;
import java.util.HashMap;
import android.view.Gravity;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import android.text.Html;
import java.net.URLDecoder;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import com.drateto.securities.model.ForwardId;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.SurfaceView;
import android.webkit.WebView;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.utility.StringUtil;
import android.os.Message;
import android.text.InputType;
import android.webkit.WebSettings;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import java.util.Arrays;
import android.graphics.Bitmap;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import com.drateto.securities.model.TpCommandAction;
import com.drateto.securities.utility.PhoneUtility;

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

    /**
     * The values a Message's what field can carry for the handler below. Each must stay distinct,
     * since handleMessage tells them apart by value alone.
     */
    private final int SHOW_DIALOG = 1;

    private final int SHOW_TOAST = 2;

    private final int EMPTY_TPWD = 4;// 交易密碼

    private final int ERR_CAPWD = 5;// CA密碼

    private final int EMPTY_OMWD = 6;

    private final int EMPTY_DO = 13;// DO委託

    private final int EMPTY_ALERTPRICE = 14;// 空的警示價格

    private final int EO_UPDATE = 15;

    private final int TIMER = 16;

    private final int SHOW_WEBVIEW_PROGRESS = 17;

    private final int HIDE_WEBVIEW_PROGRESS = 18;

    private final int SHOW_BEHIND_ID_MESSAGE = 19;

    private final int SHOW_FINAL_DIALOG = 20;

    private final int SHOW_$INFO_DIALOG = 21;
    private String mCurrentPageCommand = "";

    private String poc_command = "";

    private final String EMPTY_VALUE = "";

    private CertificateUtility caUtility = new CertificateUtility();

    private String jump_command = "";

    private AlertDialog DO_Dialog = null;

    private AlertDialog explain_Dialog = null;

	private String	FORMSTR		= null;
	private String FUNCSTR =		null;
    public boolean isNewAO = true;

    private boolean isWaterMark = false;
    private boolean isSaveFile = false;

    /* size 50000 */
    private int imageBlockSize = 50000;

    private boolean isImageLarge = false;

    private String pParam = "";

    private String photoRaw = "";

    private String photoPath1 = "";

    private String photoPath2 = "";

    private String photo1Data = "";

    /**
     * Request codes for the two camera captures. They must differ so the activity result can tell
     * the first photo from the second.
     */
    private final int TAKE_PICTURE_ONE = 91;

    private final int TAKE_PICTURE_TWO = 92;

    private boolean isFirstPicture = false;

    public String CSS = "";

    private final String EmptyHtml = "<html><body></body></html>";

    /**
     * A long press jumps the button bar to its end in the current direction, and a single tap
     * moves it by one page.
     */
    final GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    int direction = getCurrentBtnDirection();
                    horizontalScrollView.fullScroll(direction);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    int direction = getCurrentBtnDirection();
                    horizontalScrollView.pageScroll(direction);
                    return true;
                }
            });

    /**
     * Posts dialogs, toasts and progress changes onto the thread that owns this Handler, which is
     * the thread that built this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == SHOW_DIALOG) {
                String message = (String) msg.obj;
                getDialogStyle(mActivity)
                        .setIcon(mActivity.getResources().getDrawable(R.drawable.alert_icon))
                        .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                        .setMessage(Html.fromHtml(message))
                        .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (what == SHOW_TOAST) {
                Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
            } else if (what == SHOW_WEBVIEW_PROGRESS) {
                showProgress();
            } else if (what == HIDE_WEBVIEW_PROGRESS) {
                stopProgress();
            } else if (what == SHOW_$INFO_DIALOG) {
                // message format: ...(title,messageKey)
                String message = (String) msg.obj;
                // msg.obj has the form "...(title,messageKey)". The content runs from the first
                // "(" to the last ")" and is split at its first comma. A title can't hold a comma,
                // but the key can. For "$INFO(Help,MSG_A)" the title is "Help" and the key is
                // "MSG_A".
                String content = message.substring(message.indexOf("(") + 1, message.lastIndexOf(")"));
                String[] parts = {content.substring(0, content.indexOf(",")),
                        content.substring(content.indexOf(",") + 1)};
                WebView webView = new DratetoWebView(mActivity);
                // The message text is wrapped in an html element with the page CSS, so the dialog
                // looks like the main page.
                StringBuffer buffer = new StringBuffer().append("<html>").append(ReadCSS());
                webView.loadDataWithBaseURL("about:blank",
                        buffer.append(ACCInfo.getMessage(parts[1])).append("</body></html>").toString(),
                        "text/html", "utf-8", null);
                getDialogStyle(mActivity).setTitle(parts[0]).setView(webView)
                        .setPositiveButton("\u95dc\u3000\u9589", null).show();
            } else if (what == SHOW_BEHIND_ID_MESSAGE) {
                getDialogStyle(mActivity).setTitle("\u8a0a\u606f")
                        .setMessage("\u8acb\u8f49\u8eab\u5206\u8b49\u7ffb\u81f3\u53cd\u9762\u9032\u884c\u62cd\u651d")
                        .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int sdk = Build.VERSION.SDK_INT;
                                // From API 29, outside legacy storage mode, the shared external
                                // root can't be written. The photo goes to the app's external
                                // cache instead.
                                if (sdk >= 29 && !Environment.isExternalStorageLegacy()) {
                                    tmpFile = new File(mActivity.getExternalCacheDir(), "image.jpg");
                                } else {
                                    tmpFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
                                }
                                Uri uri = sdk >= 24
                                        ? FileProvider.getUriForFile(mActivity,
                                        "com.drateto.securities.fileProvider", tmpFile)
                                        : Uri.fromFile(tmpFile);
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                intent.putExtra("output", uri);
                                // The camera app writes the image to tmpFile. The result comes
                                // back to the activity under TAKE_PICTURE_TWO, which marks it as
                                // the second photo.
                                mActivity.startActivityForResult(intent, TAKE_PICTURE_TWO);
                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
            } else if (what == SHOW_FINAL_DIALOG) {
                finalDialog();
            }
        }
    };

    private AccountHelper.CaCheckListener onCACheckListener = new AccountHelper.CaCheckListener() {
        @Override
        public void onDownloadCA(String id, String key) {
            mTPLib.getCA(id, key, mTpProdId);
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            InputStream is = new ByteArrayInputStream(data);

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inSampleSize 1 decodes at full resolution, so memory use grows with the sensor size.
            opt.inSampleSize = 1;
            Bitmap bm = BitmapFactory.decodeStream(is, null, opt);

            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (isWaterMark) {
                Matrix matrix = new Matrix();

                // The frame is rotated 90 degrees before it is shown or saved.
                matrix.setRotate(90);
                Bitmap bm_ = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                        matrix, true);
                Canvas canvas = new Canvas(bm_);
                Bitmap bm2 = BitmapFactory.decodeResource(
                        mActivity.getResources(), R.drawable.waternark);
                // The watermark is drawn centred. For a rotated image 1080 wide and a mark 200
                // wide, x = 540 - 100 = 440.
                canvas.drawBitmap(bm2, (bm_.getWidth() / 2 - bm2.getWidth() / 2),
                        (bm_.getHeight() / 2 - bm2.getHeight() / 2), null);
                imageView1.setImageBitmap(bm_);
                if (isSaveFile) {
                    savePicFile(bm_);
                }

                // The rotated, marked bitmap is converted to JPEG even when it isn't saved to a
                // file.
                transJPG(bm_);
            } else {
                Matrix matrix = new Matrix();

                matrix.setRotate(90);
                Bitmap bm_;
                try {
                    bm_ = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                            matrix, true);
                } catch (OutOfMemoryError e) {
                    bm_ = Bitmap.createBitmap(bm, 0, 0, bm.getWidth() / 2, bm.getHeight() / 2,
                            matrix, true);
                }

                imageView1.setImageBitmap(bm_);
                if (isSaveFile) {
                    savePicFile(bm_);
                }

                transJPG(bm_);
            }

            // The preview stops after takePicture, so it is restarted to allow the next shot.
            camera.startPreview();
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // A picture is taken only after focus succeeds. A failed focus takes nothing and
            // doesn't retry.
            if (success) {
                /* 调节聚焦后调用takePicture()拍照 */
                camera.takePicture(null, null, pictureCallback);
            }
        }
    };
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

	private boolean keepPage = false;
    private TPLib mTPLib;
    public AccountPageInfoHelper pageInfoHelper;
    protected final String tag = getClass().getSimpleName();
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
                                        .obtainMessage(SHOW_TOAST,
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
                                        .obtainMessage(SHOW_DIALOG,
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
                                            .obtainMessage(SHOW_DIALOG,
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

	/** 單按鈕 變更委託數量 */
	private void AlterFOSTOCK(final String[] data) {
		// The changeable volume comes from data[2], the current volume. Expected fields include
		// data[0] for the text shown, data[1] for the original volume, and data[4]/data[5] for the
		// order numbers, plus higher indexes per product.
		int vol = getChangableVolume(Integer.parseInt(data[2]), 0);
		View convertView = LayoutInflater.from(mActivity).inflate(
				R.layout.accounts_web_alter, null);
		String message = "";
		message += data[0] + '\n'+'\n';
		message += "可變更數量:" + vol + "口" + '\n';
		((TextView) convertView.findViewById(R.id.TV_Data)).setText(message);
		// A FSUBVOL of 1 means the entered figure is the quantity to keep; any other value means
		// the quantity to reduce.
		int type = TPParameters.getInstance().getFSUBVOL();
		String head = ((type == 1) ? "保留量" : "欲減量");
		((TextView) convertView.findViewById(R.id.TV_AlterTitle)).setText(head);
		((TextView) convertView.findViewById(R.id.TV_Unit)).setText("口");

		String tradePwKey = TPUtil.getSQLiteKey("TWPD",
				group.getMapUserInfo().getID());
		CheckBox cb_TPWD=  ((CheckBox) convertView.findViewById(R.id.CB_TPWD));

		EditText passwordInput ;
		// With long-touch display on, the plain field is hidden and the field with the eye control
		// is used instead.
		if(accInfo.isLongTouchShowPw) {
			convertView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			convertView.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			passwordInput =  (EditText) convertView.findViewById(R.id.et_show_mp);
			layoutShowPW(convertView);
		}else{
			passwordInput = ((EditText) convertView.findViewById(R.id.ET_TPWD));
		}
		// For ESUN, input in the password field is capped at 10 characters.
		if(mTpProdId.equals("ESUN")) passwordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10) });//長度不能超過
		checkPWDInput(convertView, tradePwKey, true);

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("DIALOG_ALTER_TITLE"))
				.setView(convertView)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								boolean hasTWPw = DB_Utility.checkTradePwDialogHide(mActivity,
										group.getMapUserInfo().getID());
								// A password is required when the trade password applies and none
								// is stored, or when the CA password applies at all. An empty
								// field stops the order before any preference is written.
								if (((TPParameters.getInstance().getTPWD() != 0 && !hasTWPw)
										|| TPParameters.getInstance().getCAPWD() != 0)
										&& passwordInput.getText().length() <= 0) {
									handler.sendMessage(handler
											.obtainMessage(SHOW_TOAST,
													ACCInfo.getMessage("A_TPPWD_W")));
									return;
								}

								// The checkbox decides whether the typed trade password is stored
								// under tradePwKey. Leaving it unchecked deletes any stored copy.
								if (TPParameters.getInstance().getTPWD() != 0 && !hasTWPw) {
									if (cb_TPWD != null
											&& cb_TPWD
											.isChecked()) {
										DB_Utility.setPreference(mActivity, tradePwKey, passwordInput.getText().toString().getBytes());
									} else {
										DB_Utility.deletePreference(mActivity, tradePwKey);
									}
								} else if (TPParameters.getInstance().getCAPWD() != 0) {
									// The CA password must match the one stored for this product
									// and ID, otherwise the order stops. It is kept in the user
									// info only when the box is checked.
									if (passwordInput.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID())) == false) {
										handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("A_CAPWD_W")));
										return;
									}
									if (cb_TPWD != null && cb_TPWD.isChecked()) {
										group.getMapUserInfo().setCAPWD(passwordInput.getText().toString());
									}
								}

								String alterV = ((EditText) convertView
										.findViewById(R.id.ET_Alter))
										.getText().toString().trim();
								// alterV must be a whole number from 1 to vol. Non-numeric text is
								// not caught here, so Integer.parseInt throws instead of showing
								// the toast.
								if (alterV.equals("")
										|| Integer.parseInt(alterV) <= 0
										|| Integer.parseInt(alterV) > vol) {
									Toast.makeText(
											mActivity,
											ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),
											Toast.LENGTH_SHORT).show();
									return;
								}
								TradeInfo info = new TradeInfo();
								info.setOriginalVol(data[1]);
								info.setChangeVol(data[2]);
								info.setORDERNO(data[4]);
								info.setONO(data[5]);
								if (accountWebCommand != null) {
									accountWebCommand.setupTradeInfoAccWebParam(mActivity, info);
								}

								if (passwordInput != null)
									info.setTPpwd(passwordInput.getText().toString().trim());

								// When a trade password is already stored for this ID, the stored
								// value replaces whatever was typed in the field.
								if (hasTWPw) {
									info.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD",
											group.getMapUserInfo().getID()))));
								}
								// Parsing and re-printing normalizes the text, so "03" is sent as
								// "3". alterV already passed the range check above, so this parse
								// cannot fail on an empty value.
								info.setSubvol(String.valueOf(Integer
										.parseInt(alterV)));
								if (TPParameters.getInstance()
										.isCERT64())
									info.setCERT64(AccountUtility
											.getCERT64(mActivity, group
													.getMapUserInfo()));
								info.setOU(FS_DB_Utility.getFSOU(mActivity,
										mTpProdId, group.getMapUserInfo()
												.getID()));

								// Signing data is built only for accounts that need CA. Without it
								// the telegram is sent without a signature.
								if(group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()){
                                    // When a RAWFS template is configured, the signed text comes
                                    // from it. Otherwise a RawDataObj is filled with
                                    // product-specific fields.
                                    if (TPParameters.getInstance().getRAWFS() != null) {

                                        String sTmp = "";
                                        Hashtable<String, String> rawfs = TPParameters.getInstance().getRAWFS();
                                        Hashtable<String, String> rawData = TPUtil.setupRAWDATA(mActivity, rawfs, info, group.getMapUserInfo(),
                                                mTpProdId, mPid, mSN, mOS,
                                                mIMEI, mTimeMargin);
                                        try {
                                            sTmp = TPParameters.getInstance().getRAWFS_String(rawData);
                                        } catch (Exception e) {
											handler.sendMessage(handler
													.obtainMessage(
															1,
															e.getMessage()));
                                            e.printStackTrace();
                                        }
                                        // If building the string failed, sTmp stays "" and
                                        // formatSign decides whether to go on. A false result
                                        // aborts without sending.
                                        if (formatSign(info, sTmp) == false)
                                            return;

                                    } else {

                                        RawDataObj rawDataObj = new RawDataObj();
                                        rawDataObj.setAccount_type(group.getMapUserInfo().getSelectFCUserDetailInfo().getTYPE());
                                        rawDataObj.setAccount_BID(group.getMapUserInfo().getSelectFCUserDetailInfo().getBID());
                                        rawDataObj.setAccount_AC(group.getMapUserInfo().getSelectFCUserDetailInfo().getAC());
                                        rawDataObj.setAccount_ID(group.getMapUserInfo().getID());


                                        /** CSC */
                                        if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                                            rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                                            // Products differ in which of data[4] and data[5] is
                                            // the order number and which is the serial, so each
                                            // branch maps them separately.
                                            rawDataObj.setFo_Odo(data[5]);
                                            rawDataObj.setFo_OdoSerial(data[4]);
                                            rawDataObj.setFo_Vol(alterV);
                                        }

                                        /** DCN */
                                        if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {

											// DCN sends the volume that stays on the order, not
											// the amount taken off: data[2] minus the entered
											// amount plus data[8]. Example: data[2]=5, alterV=2,
											// data[8]=1 gives 4, and that value also replaces the
											// subvol set earlier.
											int changeV =
													Integer.parseInt(data[2]) - Integer.parseInt(alterV) + Integer.parseInt(data[8]);

                                            info.setSubvol(String.valueOf(changeV));
                                            rawDataObj.setFo_Odo(data[4]);
                                            rawDataObj.setFo_OdoSerial(data[5]);
                                            rawDataObj.setFo_Vol(String.valueOf(changeV));
                                            rawDataObj.setAccount_type(data[10]);
                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("HNS")) {
                                            rawDataObj.setFo_Vol(alterV);
                                            rawDataObj.setFo_Odo(data[5]);
                                            rawDataObj.setFo_OdoSerial(data[4]);

                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                                            rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                                            rawDataObj.setFo_Odo(data[4]);
                                            rawDataObj.setFo_OdoSerial(data[5]);
                                            rawDataObj.setFo_Vol(alterV);
                                            rawDataObj.setAccount_ENumber(group.getMapUserInfo().getSelectSCUserDetailInfo().getENumber());

                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                                            rawDataObj.setFo_Odo(data[4]);
                                            rawDataObj.setFo_OdoSerial(data[10]);
                                            rawDataObj.setAccount_type(data[11]);
                                            // For SKIS the volume sent is the entered amount plus
                                            // data[8].
                                            rawDataObj.setFo_Vol(String.valueOf(Integer.parseInt(alterV)+Integer.parseInt(data[8])));
                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                                            rawDataObj.setAccount_Combination(group.getMapUserInfo().getSelectFCUserDetailInfo().getFTemp());
                                            rawDataObj.setStock_action(2); //變更
                                            rawDataObj.setFo_Item(data[10]);
                                            rawDataObj.setFo_Vol(info.getSubvol());//e. 填入改量口數
                                            String token = "_";

                                            String[] tempArray1 = data[12].split(token);

                                            // split never returns an empty array for a non-empty
                                            // input, so this check does not guarantee indexes 1 to
                                            // 3 exist. Unlike the second leg, a short value here
                                            // throws.
                                            if (tempArray1.length > 0) {
                                                rawDataObj.setFo_CP1(tempArray1[0]);//f. Item.j(買賣權別)
                                                rawDataObj.setFo_Date1(tempArray1[1]);//g. Item.j(契約月份，例：201409)
                                                rawDataObj.setFo_Price1(tempArray1[2]);//h. Item.j(履約價，例：06800)
                                                rawDataObj.setFo_BS1(tempArray1[3]);
                                            }

                                            String[] tempArray2 = data[13].split(token);

                                            // A second leg is filled only when data[13] splits
                                            // into more than one part; otherwise its fields are
                                            // sent empty.
                                            if (tempArray2.length > 1) {
                                                rawDataObj.setFo_CP2(tempArray2[0]);//l. 若支援複式單則同f
                                                rawDataObj.setFo_Date2(tempArray2[1]);//m. 若支援複式單則同g
                                                rawDataObj.setFo_Price2(tempArray2[2]);//n. 若支援複式單則同h
                                                rawDataObj.setFo_BS2(tempArray2[3]);
                                            } else {
                                                rawDataObj.setFo_CP2("");
                                                rawDataObj.setFo_Date2("");
                                                rawDataObj.setFo_Price2("");
                                                rawDataObj.setFo_BS2("");
                                            }
                                            rawDataObj.setFo_Kind(data[14]); //o. ‘N’ 或 ‘O’（查詢委託變更相關資訊結果可知）
                                            rawDataObj.setFo_Mark(data[15]);
                                            rawDataObj.setFo_Price(data[7]);
                                            rawDataObj.setFo_PriceType(data[16]);
                                            rawDataObj.setFo_TradeDate(data[17]);
                                            rawDataObj.setFo_OdoSerial(info.getORDERNO());
                                            rawDataObj.setFo_Odo(info.getONO());
                                            // Time-in-force codes: ROD becomes " ", FOK becomes
                                            // "1", IOC becomes "2". Any other value leaves Orcn
                                            // unset.
                                            if (data[6].equals("ROD")) {
                                                rawDataObj.setFo_Orcn(" ");
                                            } else if (data[6].equals("FOK")) {
                                                rawDataObj.setFo_Orcn("1");
                                            } else if (data[6].equals("IOC")) {
                                                rawDataObj.setFo_Orcn("2");
                                            }
                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                                            rawDataObj.setAccount_PW(group.getMapUserInfo().getPWD());
                                            if (data[9].equals("N"))
                                                rawDataObj.setfo_Double(true);

                                            rawDataObj.setFo_Odo(data[10]);
                                            rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                                            rawDataObj.setFo_Vol(info.getSubvol());
                                        } else if (mTpProdId.toUpperCase(Locale.US).equals("ESUN")) {
                                            rawDataObj.setFo_Change_Vol(alterV);
                                            rawDataObj.setFo_OdoSerial(data[4]);
                                            rawDataObj.setFo_Modus(data[9]);
                                            rawDataObj.setFo_TradeDate(data[10]);
                                            rawDataObj.setSTATE(Integer.parseInt(data[11]));
                                            rawDataObj.setFo_Order_Type(data[12]);
                                            rawDataObj.setFo_BS1(data[13]);
                                            rawDataObj.setFo_Item(data[14]);
                                            rawDataObj.setFo_Vol(data[15]);
                                            rawDataObj.setFo_PriceType(data[16]);
                                            rawDataObj.setFo_Price(data[17]);
                                            rawDataObj.setFo_Orcn(data[18]);
                                            rawDataObj.setFo_Kind(data[19]);
                                            // ESUN rows may have only 20 fields; the second-leg
                                            // side and item are read only when present.
                                            if (data.length > 20)
                                                rawDataObj.setFo_BS2(data[20]);
                                            if (data.length > 21)
                                                rawDataObj.setFo_Item2(data[21]);
                                        }

                                        // The raw data is passed through a static field, so it
                                        // must be set right before getRawData reads it.
                                        RawDataExceptions.raw_data = rawDataObj;
                                        String[] rawData = RawDataExceptions.getRawData(mActivity, mTpProdId, "6", mTimeMargin);
                                        treatTradeInfoData(info, rawData);
                                    }
                                }

						        String result = TPTelegram.doFOTradeAlter(
										group.getMapUserInfo(),
										info, mSN, mIMEI,
										mTimeMargin, mPid);

								// The response is filtered before it is passed on as a trade
								// command.
								publishTpTradeCommand(filterTag(result), null);
							}
						})
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}
    protected final String basePath;
    private void AlterGOSTOCK(final String[] strOrder)
    {
        final int nSTOCKVol = Integer.parseInt(strOrder[3]);
        View v_AlterDialog = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);
        String strSTOCKData = strOrder[0] +   "\n可變更數量:" + nSTOCKVol + "股\n";
        boolean isKGIUnitNeeded = mTpProdId.toUpperCase(Locale.US).equals("KGI");
        if (isKGIUnitNeeded && strOrder.length > 7) strSTOCKData = strSTOCKData + ACCInfo.getMessage("GO_UNIT_SHOW") + strOrder[7] + "股\n";

        ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText(strSTOCKData);
        String alertText = "";
        if (TPParameters.getInstance().getGSUBVOL() == 0) { alertText = "欲減量"; }
        else                                              { alertText = "保留量"; }

        ((TextView)v_AlterDialog.findViewById(R.id.TV_AlterTitle)).setText(alertText);
        ((TextView)v_AlterDialog.findViewById(R.id.TV_Unit)).setText("股");

        final String strSQLiteKey = TPUtil.getSQLiteKey("TWPD", this.group.getMapUserInfo().getID());

        EditText et_temp;
        if (accInfo.isLongTouchShowPw)
        {
            v_AlterDialog.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            v_AlterDialog.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            et_temp = (EditText)v_AlterDialog.findViewById(R.id.et_show_mp);
            layoutShowPW(v_AlterDialog);
        }
        else
        {
            et_temp = (EditText)v_AlterDialog.findViewById(R.id.ET_TPWD);
        }

        final EditText ET_TPWD = et_temp;
        final CheckBox CB_TPWD = (CheckBox)v_AlterDialog.findViewById(R.id.CB_TPWD);

        if (mTpProdId.equals("ESUN")) ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        checkPWDInput(v_AlterDialog, strSQLiteKey, true);

        AlertDialog.Builder Builder = getDialogStyle(mActivity);
        Builder.setTitle(ACCInfo.getMessage("DIALOG_ALTER_TITLE"))
               .setView(v_AlterDialog)
               .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
               {
                  public void onClick(DialogInterface dialog, int which)
                  {
                      boolean isHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
                      if ((TPParameters.getInstance().getTPWD() != 0 && !isHide) || TPParameters.getInstance().getCAPWD() != 0)
                      {
                          if (ET_TPWD.getText().length() <= 0)
                          {
                              handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
                              return;
                          }
                      }

                      if (TPParameters.getInstance().getTPWD() != 0 && !isHide)
                      {
                          if (CB_TPWD != null && CB_TPWD.isChecked())
                          {
                              DB_Utility.setPreference(mActivity, strSQLiteKey, ET_TPWD.getText().toString().getBytes());
                          }
                          else
                          {
                              DB_Utility.deletePreference(mActivity, strSQLiteKey);
                          }
                      }
                      else if (TPParameters.getInstance().getCAPWD() != 0)
                      {
                          if (!ET_TPWD.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID())))
                          {
                              handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("A_CAPWD_W")));
                              return;
                          }

                          if (CB_TPWD != null && CB_TPWD.isChecked())
                          {
                              group.getMapUserInfo().setCAPWD(ET_TPWD.getText().toString());
                          }
                      }

                      String sNewSTOCKVol = ((EditText)v_AlterDialog.findViewById(R.id.ET_Alter)).getText().toString().trim();
                      if (!sNewSTOCKVol.equals("")
                      && Integer.parseInt(sNewSTOCKVol) > 0
                      && Integer.parseInt(sNewSTOCKVol) <= nSTOCKVol)
                      {
                          String rawgsStr = "";
                          TradeInfo series = new TradeInfo();
                          series.setStockID(strOrder[1]);
                          series.setOriginalVol(strOrder[2]);
                          series.setONO(strOrder[6]);
                          series.setORDERNO(strOrder[5]);

                          if (accountWebCommand != null) accountWebCommand.setupTradeInfoAccWebParam(mActivity, series);
                          if (ET_TPWD != null) series.setTPpwd(ET_TPWD.getText().toString().trim());

                          if (isHide)
                          {
                              String path = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
                              byte[] pwd = DB_Utility.getPreference(mActivity, path);
                              series.setTPpwd(IOUtility.readString(pwd));
                          }

                          series.setSubvol(String.valueOf(Integer.parseInt(sNewSTOCKVol)));
                          if (TPParameters.getInstance().isCERT64()) series.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                          series.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                          if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA() && TPParameters.getInstance().getRAWGS() != null)
                          {
                              Hashtable<String, String> ht_RAWDATA = TPParameters.getInstance().getRAWGS();
                              ht_RAWDATA = TPUtil.setupRAWDATA(mActivity, ht_RAWDATA, series, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

                              try
                              {
                                  rawgsStr = TPParameters.getInstance().getRAWGS_String(ht_RAWDATA);
                              }
                              catch (Exception e)
                              {
                                  handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
                                  e.printStackTrace();
                              }

                              if (!formatSign(series, rawgsStr)) return;
                          }

                          String strResponse = TPTelegram.doGOTradeChange(group.getMapUserInfo(), series, mSN, mIMEI, mTimeMargin, mPid);
                          publishTpTradeCommand(filterTag(strResponse), null);
                      }
                      else
                      {
                          Toast.makeText(mActivity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),0).show();
                      }
                  }
               });
        Builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), null);

        Builder.show();
    }

    private View AlterSTOCK (final String[] strOrder)
    {
        final int nSTOCKVol = Integer.parseInt(strOrder[4]);
        final int nJunipVol = Integer.parseInt(strOrder[3]);
        final boolean isSTOCK = nJunipVol< nSTOCKVol;
        final int nOriginalDailogVol = getChangableVolume(nJunipVol, nSTOCKVol);

        View v_AlterDialog = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_alter, null);
        if (isSTOCK) ((TextView)v_AlterDialog.findViewById(R.id.TV_Unit)).setText("股");
        String strSTOCKData = "";
        if (isSTOCK) strSTOCKData = strOrder[0] +   "\n\n可變更數量:" + nOriginalDailogVol + "股\n";
        else         strSTOCKData = strOrder[0] +   "\n\n可變更數量:" + nOriginalDailogVol + "單位\n";

        ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText(strSTOCKData);
        ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
        String alertText = "";

        if (TPParameters.getInstance().getSUBVOL() == 0)
        {
            alertText = "保留量";
        }
        else if (TPParameters.getInstance().getSUBVOL() == 1)
        {
            alertText = "欲減量";
        }
        else if (TPParameters.getInstance().getSUBVOL() == 2)
        {
            if (isSTOCK) alertText = "欲減量";
            else         alertText = "保留量";
        }
        else if (TPParameters.getInstance().getSUBVOL() == 3)
        {
            if (isSTOCK) alertText = "保留量";
            else         alertText = "欲減量";
        }

        ((TextView)v_AlterDialog.findViewById(R.id.TV_AlterTitle)).setText(alertText);

        final String strSQLiteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        EditText et_temp;
        if (accInfo.isLongTouchShowPw)
        {
            v_AlterDialog.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            v_AlterDialog.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            et_temp = (EditText)v_AlterDialog.findViewById(R.id.et_show_mp);
            layoutShowPW(v_AlterDialog);
        }
        else
        {
            et_temp = (EditText)v_AlterDialog.findViewById(R.id.ET_TPWD);
        }

        final EditText ET_TPWD = et_temp;
        final CheckBox CB_TPWD = (CheckBox)v_AlterDialog.findViewById(R.id.CB_TPWD);

        if (mTpProdId.equals("ESUN")) ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});


        checkPWDInput(v_AlterDialog, strSQLiteKey, true);


        TPLoginDialog.loginLastClickTime =0;

        return v_AlterDialog;
    }

    private void CAPWD_Dialog(final String mString)
    {
        View ET_TPWDView = LayoutInflater.from(mActivity).inflate(R.layout.order_tppwd, null);

        final UserInfo UI = group.getMapUserInfo();

        final EditText ET_TPWD;
        if (accInfo.isLongTouchShowPw)
        {
            View tempView = createLayoutShowPW();
            ET_TPWD = (EditText)tempView.findViewById(R.id.et_show_mp);
            ET_TPWD.setMinEms(6);
            ET_TPWDView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            ((LinearLayout)ET_TPWDView.findViewById(R.id.layout_et_tpwd_eye)).addView(tempView);
            ET_TPWDView.findViewById(R.id.layout_et_tpwd_eye).setVisibility(View.VISIBLE);
        }
        else
        {
            ET_TPWD = (EditText)ET_TPWDView.findViewById(R.id.ET_TPWD);
        }

        if (mTpProdId.equals("ESUN")) ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        if (TPParameters.getInstance().getCAPWD() == 1)
        {
            ((TextView)ET_TPWDView.findViewById(R.id.TV_TPWD)).setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
            ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));

            if (!UI.getCAPWD().equals(""))
            {
                ET_TPWD.setText(UI.getCAPWD());
                ((CheckBox)ET_TPWDView.findViewById(R.id.CB_TPWD)).setChecked(true);
            }
        }

        final CheckBox CB_TPWD = (CheckBox)ET_TPWDView.findViewById(R.id.CB_TPWD);

        AlertDialog.Builder Builder = getDialogStyle(mActivity).setTitle("輸入憑證密碼");
        Builder.setView(ET_TPWDView);

        Builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (TPParameters.getInstance().getCAPWD() != 0)
                {
                    if (ET_TPWD.getText().length() <= 0)
                    {
                        handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("O_CAPWD_W")));
                        return;
                    }
                }

                if (!ET_TPWD.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID())))
                {
                    handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("O_CAPWD_W")));
                    return;
                }

                if (CB_TPWD != null && CB_TPWD.isChecked())
                {
                    group.getMapUserInfo().setCAPWD(ET_TPWD.getText().toString());
                }

                publishTPCommand(filterTag(mString), null);
            }
        });

        Builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
            }
        });

        Builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                return false;
            }
        });
        Builder.show();
    }

    private void ChangeFOSTOCK (final String[] strOrder)
    {
        View v_AlterDialog = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_change, null);

        if (strOrder[7].equals("M"))
        {
            ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText("原委託價：市價");
        }
        else if (strOrder[7].equals("N"))
        {
            ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText("原委託價：範圍市價");

        }
        else
        {
            ((TextView)v_AlterDialog.findViewById(R.id.TV_Data)).setText("原委託價：" + strOrder[7]);
        }

        final String strSQLiteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        final EditText ET_TPWD = getFOAlterPricePassword (v_AlterDialog) ;
        if (accInfo.isLongTouchShowPw)
        {
            v_AlterDialog.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            v_AlterDialog.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            layoutShowPW(v_AlterDialog);
        }

        if (mTpProdId.equals("ESUN")) ET_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});


        checkPWDInput(v_AlterDialog, strSQLiteKey, true);

        final Spinner s = (Spinner) v_AlterDialog.findViewById(R.id.SP_MPrice);

        ArrayAdapter<String> adapter = null;
        if(TPParameters.getInstance().isNPRICEFLAG())
            adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, new String []{"限價","市價","範圍市價"});
        else
            adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, new String []{"限價","市價"});


        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);


        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            int defaultTextColor = mActivity.getResources().getColor(android.R.color.transparent);

            public void onItemSelected(android.widget.AdapterView <?> adapterView, View view, int position, long id) {

                switch(position)
                {
                    case 0:
                        v_AlterDialog.findViewById(R.id.ET_AlterPrice).setEnabled(true);
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setText("");
                        if (defaultTextColor == mActivity.getResources().getColor(android.R.color.transparent))
                            defaultTextColor = ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).getCurrentTextColor();
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setTextColor(defaultTextColor);
                        v_AlterDialog.findViewById(R.id.RB_ROD).setEnabled(true);
                        v_AlterDialog.findViewById(R.id.RB_IOC).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(false);
                        ((RadioButton) v_AlterDialog.findViewById(R.id.RB_ROD)).setChecked(true);
                        break;
                    case 1:
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setText("市價");
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setTextColor(Color.MAGENTA);
                        v_AlterDialog.findViewById(R.id.ET_AlterPrice).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_ROD).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_IOC).setEnabled(true);
                        ((RadioButton) v_AlterDialog.findViewById(R.id.RB_IOC)).setChecked(true);
                        if(strOrder[8].equals("") || Integer.parseInt(strOrder[8])<= 0)
                            v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(true);
                        else
                            v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(false);
                        break;
                    case 2:
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setText("範圍市價");
                        ((EditText) v_AlterDialog.findViewById(R.id.ET_AlterPrice)).setTextColor(Color.MAGENTA);
                        v_AlterDialog.findViewById(R.id.ET_AlterPrice).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_ROD).setEnabled(false);
                        v_AlterDialog.findViewById(R.id.RB_IOC).setEnabled(true);
                        ((RadioButton) v_AlterDialog.findViewById(R.id.RB_IOC)).setChecked(true);
                        if(strOrder[8].equals("") || Integer.parseInt(strOrder[8])<= 0)
                            v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(true);
                        else
                            v_AlterDialog.findViewById(R.id.RB_FOK).setEnabled(false);
                        break;
                    default:
                        break;
                }
            }


            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        showChangeFOStockDialog(mActivity, v_AlterDialog, strOrder);
        EditText alterPrice=(EditText)v_AlterDialog.findViewById(R.id.ET_AlterPrice);
        if(alterPrice!=null && alterPrice.isShown())
            alterPrice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength)});
    }
	private void DO_Confirm(final TradeInfo info) {

		final View inflater = this.isPad ? LayoutInflater.from(this.mActivity).inflate(R.layout.pad_accounts_web_check, null)
				: LayoutInflater.from(this.mActivity).inflate(R.layout.accounts_web_check, null);
		
		final String name;
		String id;
		id = this.group.getMapUserInfo().getID();
		name = TPUtil.getSQLiteKey("TWPD", id);
		final CheckBox cbTpwd = (CheckBox) inflater.findViewById(R.id.CB_TPWD);
		if (this.accountWebCommand != null) {
			this.accountWebCommand.setupTradeInfoAccWebParam(mActivity, info);
		}
		final EditText pwdEdit = this.accInfo.isLongTouchShowPw ? (EditText)  inflater.findViewById(R.id.et_show_mp)
				: (EditText) inflater.findViewById(R.id.ET_TPWD);
		if (this.mTpProdId.equals("ESUN")) {
			pwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}

		this.checkPWDInput(inflater, name, true);

		if (TPParameters.getInstance().getTPWD() == 0 && TPParameters.getInstance().getCAPWD() == 0) {
			LinearLayout LinearLayout02 = (LinearLayout) inflater.findViewById(R.id.LinearLayout02);
			if (LinearLayout02 != null) {
				((ViewGroup) LinearLayout02.getParent()).removeView(LinearLayout02);
			}

		}

		// 檢查交易密碼的旗標開啟
		final boolean isHidden = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

		//若旗標開啟則不顯示 交易密碼輸入區
		if (isHidden) {
			LinearLayout LinearLayout02 = (LinearLayout) inflater.findViewById(R.id.LinearLayout02);
			if (LinearLayout02 != null) {
				((ViewGroup) LinearLayout02.getParent()).removeView(LinearLayout02);
			}
		}
		
		if (this.DO_Dialog != null) {
			this.DO_Dialog.dismiss();
		}

        final String amountStr;
        
        if (info.getDOFLAG().equals("Y")) {
        	amountStr = "全部出金";
        } else {
        	amountStr = info.getAMT();
        }
        
        String permittedBalanceFilteredTxt = info.getCURR();

        String strMsg =  "幣別：" +
        		(TPParameters.getInstance().getCURR().get(permittedBalanceFilteredTxt) != null ? TPParameters.getInstance().getCURR().get(
        				permittedBalanceFilteredTxt)
        				: permittedBalanceFilteredTxt) + "\n"
        + "金額：" + amountStr;
		
		if(isPad){
			TextView tv = (TextView) inflater.findViewById(R.id.TV_Data);
			tv.setTextAppearance(mActivity, android.R.style.TextAppearance_Small);
		}
		
		((TextView) inflater.findViewById(R.id.TV_Data)).setText(strMsg);

        
		DialogInterface.OnClickListener button01 = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/** 若交易密碼輸入區則開啟程序*/
				if (TPParameters.getInstance().getTPWD() == 1 && !isHidden) {
					if (pwdEdit.length() == 0) {
						handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("O_TPPWD_W")));
						return;
					}
					else {
						info.setTPpwd(pwdEdit.getText().toString());
					}
				}

                /**
                 *  以下程序為隱藏交易密碼時 從sharePreference讀取 使用者的交易密碼
                 */
				if(isHidden) {
					byte[] keyByte = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
					 String TPwd = IOUtility.readString(keyByte);
					info.setTPpwd(TPwd);
				}

                String rawDataTP = "";
				if (TPParameters.getInstance().getCAPWD() != 0) {
					if (!pwdEdit.getText().toString()
							.equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
						handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("A_CAPWD_W")));
						return;
					}
					else {
						if (cbTpwd != null && cbTpwd.isChecked()) {
							group.getMapUserInfo().setCAPWD(pwdEdit.getText().toString());
						}
						else {
							group.getMapUserInfo().setCAPWD("");
						}
					}
				}
				
				if (TPParameters.getInstance().isCERT64()) {
					info.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				
				//TP:OU
				info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

				boolean isCA_OK = true;
				if(group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()){
					
					FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
					UserInfo caInfo = group.getMapUserInfo();
					
					isCA_OK = AccountHelper.isUserCAExist(
							mActivity, 
							caInfo, 
							AccountHelper.AccountType.FuturesOptions, 
							onCACheckListener,
							mCustomDialogInterface);

					
					if (isCA_OK) {
						/** 取得並設定 rawData和Signdata 至traninfo **/
	                    if (TPParameters.getInstance().getRAWDO() != null) {
	                        Hashtable<String, String> hstCert = TPParameters.getInstance().getRAWDO();
	                        Hashtable<String, String> hstExtra = TPUtil.setupRAWDATA(
	                                mActivity, hstCert, info, group.getMapUserInfo(), 
	                                mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            
                            try {
                                rawDataTP = TPParameters.getInstance().getRAWDO_String(hstExtra);
	                        } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
	                            e.printStackTrace();
	                        }
	                        isCA_OK = formatSign(info, rawDataTP);
					} else if (mTpProdId.equals("TCS")) {
	                        RawDataObj rawdate = new RawDataObj();
	                        rawdate.setAccount_BID(caInfo.getSelectFCUserDetailInfo().getBID());
	                        rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
	                        rawdate.setAccount_ID(caInfo.getID());
	                        rawdate.setAccount_ip(caInfo.getIP());
	                        String[] tmp = info.gettmpDATA();

	                        rawdate.setCURR(tmp[0]);

	                        // 檢查轉出金額的選項若為全部轉出(DOFlag = Y) ， 金額則改為99999999999999

	                        if (info.getDOFLAG().equals("Y")) {
	                            info.setAMT("99999999999999");
	                        }
	                        rawdate.setMONEY(info.getAMT());
	 					   rawdate.setBANKID(tmp[3]);
	                       rawdate.setBANKACC(tmp[4]);
	                        RawDataExceptions.raw_data = rawdate;

	                        String[] rawDataTCS = RawDataExceptions.getRawData(mActivity, mTpProdId,
	                                "7", mTimeMargin);
	                        isCA_OK = formatSign2(info, rawDataTCS);
						}else if (mTpProdId.equals("DCN")) {
	                        RawDataObj rawdate = new RawDataObj();
	                        rawdate.setAccount_BID(caInfo.getSelectFCUserDetailInfo().getBID());
	                        rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
	                        String[] tmp = info.gettmpDATA();

	                        rawdate.setCURR(tmp[0]);

	                        rawdate.setMONEY(info.getAMT());
	                        rawdate.setBANKID(tmp.length > 3 ? tmp[3] : "");
	                        rawdate.setBANKACC(tmp.length > 4 ? tmp[4] : rawDataTP);

	                        RawDataExceptions.raw_data = rawdate;

	                        String pdf_Type = "8";
	                        String[] rawDaraDBCN = RawDataExceptions.getRawData(mActivity, mTpProdId,
	                                pdf_Type, mTimeMargin);
	                        
	                        Base64 base = new Base64();
	        				TPParameters.getInstance().setMD5(0);
	        				info.setCertID(CertificateUtility.getCN(mActivity, mTpProdId,
	        						group.getMapUserInfo().getID()));
	        				info.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId,
	        						group.getMapUserInfo().getID()));
	        				info.setRawData(base.encode(IOUtility.readBytes(rawDaraDBCN[1])));// RawData
	        				try {
	        					info.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId,
	        							group.getMapUserInfo().getID(), rawDaraDBCN[0]));// RawData簽章
	        				} catch (Exception e) {
	        					e.printStackTrace();
	        					Logger.debug("S2=pid==" + mTpProdId + "\nuid==" + "" + "\ndata==" + rawDaraDBCN[0] + "\n"
	        							+ mTimeMargin + "\n" + e.getMessage());
	        					isCA_OK = false;
	        				}
                        }else if (mTpProdId.equals("SKIS")) {
	                        RawDataObj rawdate = new RawDataObj();
	                        rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
	                        String[] tmp = info.gettmpDATA();
	                        rawdate.setMONEY(info.getAMT());
	                        rawdate.setCURR(tmp[0]);
	                        rawdate.setBANKID(tmp[3]);
	                        rawdate.setBANKACC(tmp[4]);

	                        RawDataExceptions.raw_data = rawdate;

	                        String pdf_Type = "7";
	                        String rawDataTemp = RawDataExceptions.getRawData(mActivity, mTpProdId,
	                                pdf_Type, mTimeMargin)[1];
	                        isCA_OK = formatSign(info, rawDataTemp);
	                        
	                    } else if(mTpProdId.equals("MLS")){
							RawDataObj rawdate = new RawDataObj();
							rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
							String[] tmp = info.gettmpDATA();
							rawdate.setMONEY(info.getAMT());
							rawdate.setAccount_PW(caInfo.getPWD());
							rawdate.setAccount_ip(caInfo.getIP());
							rawdate.setAccount_ID(caInfo.getID());
							
							if(tmp.length>4){
								info.setPARAM(tmp[4]);
							}							
							//銀行帳號
							if(tmp.length > 5) {
								rawdate.setBANKID(tmp[5]);

								rawdate.setBANKACC(tmp[6]);
							}
							
							RawDataExceptions.raw_data = rawdate;

							String pdf_Type = "7";
							String rawDataTemp = RawDataExceptions.getRawData(mActivity, mTpProdId,
									pdf_Type, mTimeMargin)[1];
							isCA_OK = formatSign(info, rawDataTemp);
							
						}else if (mTpProdId.equals("HNS")) {
                            RawDataObj rawdate = new RawDataObj();
                            rawdate.setAccount_ID(caInfo.getID());
                            rawdate.setAccount_BID(caInfo.getSelectFCUserDetailInfo().getBID());
                            rawdate.setAccount_AC(caInfo.getSelectFCUserDetailInfo().getAC());
                            String[] tmp = info.gettmpDATA();
                            rawdate.setMONEY(info.getAMT());
                            rawdate.setBANKID(tmp[5]);
                            rawdate.setBANKACC(tmp[6]);
                            rawdate.setSEC_BANKID(tmp[3]);
                            rawdate.setSEC_BANKACC(tmp[4]);
                            rawdate.setCURR(tmp[0]);
                            RawDataExceptions.raw_data = rawdate;
                            String pdf_Type = "8";
                            String rawDataTemp = RawDataExceptions.getRawData(mActivity, mTpProdId,
                                    pdf_Type, mTimeMargin)[1];

                            isCA_OK = formatSign(info, rawDataTemp);
						}
					}
				}

				if (isCA_OK) {
					/** 若交易密碼開啟 將密碼存入sharePreference**/
					if (TPParameters.getInstance().getTPWD() != 0) {
						CheckBox cb = (CheckBox) inflater.findViewById(R.id.CB_TPWD);
						if (cb != null) {
							if (cb.isChecked()) {
								byte[] keyDataTPWD = pwdEdit.getText().toString().getBytes();
								DB_Utility.setPreference(mActivity, name, keyDataTPWD);
							}
							else {
								DB_Utility.deletePreference(mActivity, name);
							}
						}
					}
                    String tpTelegram = TPTelegram.doNewDO(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
                    publishTpTradeCommand(filterTag(tpTelegram), null);
                }
			}
		};
		AlertDialog.Builder dialogBuilder = getDialogStyle(mActivity);
		dialogBuilder.setTitle("出金確認").setView(inflater)
				.setPositiveButton(ACCInfo.getMessage("OK"), button01)
				.setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}


    // 出金確認，確認後送出 EDO 電文
    private void EDO_Confirm(final TradeInfo trade) {
        final View checkLayout;

        if (isPad) {
            checkLayout = LayoutInflater.from(mActivity).inflate(R.layout.pad_accounts_web_check, null);
        } else {
            checkLayout = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        }
        final String ou = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final EditText et = (EditText) checkLayout.findViewById(R.id.ET_TPWD);
        final CheckBox cb = (CheckBox) checkLayout.findViewById(R.id.CB_TPWD);
        checkPWDInput(checkLayout, ou, true);

        // 隱藏交易密碼與憑證密碼
        if (0 == TPParameters.getInstance().getTPWD() && 0 == TPParameters.getInstance().getCAPWD()) {
            LinearLayout linearLayout = (LinearLayout) checkLayout.findViewById(R.id.LinearLayout02);
            if (linearLayout != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
        }

        //檢查交易密碼輸入對話框是否使用者勾選一律隱藏
        final boolean checkTradePwDialogHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        if (checkTradePwDialogHide) {
            LinearLayout linearLayout = (LinearLayout) checkLayout.findViewById(R.id.LinearLayout02);
            if (linearLayout != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
        }

        if (DO_Dialog != null) {
            DO_Dialog.dismiss();
        }
        String data = "";

        String amount;
        if (!trade.getDOFLAG().equals("Y")) {
            amount = trade.getAMT();
        } else {
            amount = "全部出金";
        }
        String curr = TPParameters.getInstance().getCURR().get(trade.getCURR());
        data = "幣別：" + (curr != null ? curr : trade.getCURR()) + "\n金額：" + amount;
        if (isPad) {
            ((TextView) checkLayout.findViewById(R.id.TV_Data)).setTextAppearance(mActivity, android.R.style.TextAppearance_Small);
        }
        ((TextView) checkLayout.findViewById(R.id.TV_Data)).setText(data);

        getDialogStyle(mActivity).setTitle("出金確認").setView(checkLayout).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (1 == TPParameters.getInstance().getTPWD() && !checkTradePwDialogHide) {
                    //check form
                    if (0 == et.length()) {
                        handler.sendMessage(handler.obtainMessage(SHOW_TOAST, accInfo.getMessage("O_TPPWD_W")));
                        return;
                    }

                    trade.setTPpwd(et.getText().toString());
                }
                if (checkTradePwDialogHide) {
                    byte[] source = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
                    trade.setTPpwd(IOUtility.readString(source));
                }

                int capwd = TPParameters.getInstance().getCAPWD();
                String rawData = "";

                boolean isGoNext = true;

                if (0 != capwd) {
                    // check form
                    if (!et.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, accInfo.getMessage("A_CAPWD_W")));
                        return;
                    }
                    if (cb != null && cb.isChecked()) {
                        group.getMapUserInfo().setCAPWD(et.getText().toString());
                    } else {
                        group.getMapUserInfo().setCAPWD("");
                    }
                }

                if (TPParameters.getInstance().isCERT64()) {
                    trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                }
                trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {
                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    UserInfo user = group.getMapUserInfo();
                    isGoNext = AccountHelper.isUserCAExist(mActivity, user, AccountHelper.AccountType.FuturesOptions, onCACheckListener, mCustomDialogInterface);

                    if (isGoNext && TPParameters.getInstance().getRAWEDO() != null) {
                        Hashtable<String, String> raw = TPParameters.getInstance().getRAWEDO();
                        Hashtable<String, String> args = TPUtil.setupRAWDATA(mActivity, raw, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                        try {
                            rawData = TPParameters.getInstance().getRAWEDO_String(args);
                        } catch (Exception e) {
                            handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
                            e.printStackTrace();
                        }

                        //raw data format
                        if (!formatSign(trade, rawData)) {
                            return;
                        }
                    }
                }

                if (isGoNext) {
                    if (0 != TPParameters.getInstance().getTPWD()) {
                        CheckBox savecb = (CheckBox) checkLayout.findViewById(R.id.CB_TPWD);
                        if (savecb != null) {
                            if (savecb.isChecked()) {
                                DB_Utility.setPreference(mActivity,
                                        ou,
                                        et.getText().toString().getBytes());
                            } else {
                                DB_Utility.deletePreference(mActivity, ou);
                            }
                        }
                    }

                    String paramH = TPTelegram.doNewEDO(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);
                    paramH = filterTag(paramH);
                    publishTpTradeCommand(paramH, null);
                }
            }
        }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    // 國外出金確認，確認後送出 GDO 電文
    private void GDO_Confirm(final TradeInfo trade) {

        final View checkLayout;

        if (isPad) {
            checkLayout = LayoutInflater.from(mActivity).inflate(R.layout.pad_accounts_web_check, null);
        } else {
            checkLayout = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        }

        final String ou = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final EditText et = (EditText) checkLayout.findViewById(R.id.ET_TPWD);
        final CheckBox cb = (CheckBox) checkLayout.findViewById(R.id.CB_TPWD);
        checkPWDInput(checkLayout, ou, true);

        // 隱藏交易密碼與憑證密碼
        if (0 == TPParameters.getInstance().getTPWD() && 0 == TPParameters.getInstance().getCAPWD()) {
            LinearLayout linearLayout = (LinearLayout) checkLayout.findViewById(R.id.LinearLayout02);
            if (linearLayout != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
        }

        //檢查交易密碼輸入對話框是否使用者勾選一律隱藏
        final boolean checkTradePwDialogHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        if (checkTradePwDialogHide) {
            LinearLayout linearLayout = (LinearLayout) checkLayout.findViewById(R.id.LinearLayout02);
            if (linearLayout != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
        }

        if (DO_Dialog != null) {
            DO_Dialog.dismiss();
        }
        String data = "";

        String amount;
        if (!trade.getDOFLAG().equals("Y")) {
            amount = trade.getAMT();
        } else {
            amount = "全部出金";
        }
        String curr;
        if (TPParameters.getInstance().getGCURR().size() > 0) {
            curr = TPParameters.getInstance().getGCURR().get(trade.getCURR()).toString();
        } else {
            curr = trade.getCURR();
        }
        data = "幣別：" + curr + "\n金額：" + amount;
        if (isPad) {
            ((TextView) checkLayout.findViewById(R.id.TV_Data)).setTextAppearance(mActivity, android.R.style.TextAppearance_Small);
        }
        ((TextView) checkLayout.findViewById(R.id.TV_Data)).setText(data);

        getDialogStyle(mActivity).setTitle("出金確認").setView(checkLayout).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                if (1 == TPParameters.getInstance().getTPWD() && !checkTradePwDialogHide) {
                    //check form
                    if (0 == et.length()) {
                        handler.sendMessage(handler.obtainMessage(SHOW_TOAST, accInfo.getMessage("O_TPPWD_W")));
                        return;
                    }

                    trade.setTPpwd(et.getText().toString());
                }

                if (checkTradePwDialogHide) {
                    byte[] source = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
                    trade.setTPpwd(IOUtility.readString(source));
                }

                int capwd = TPParameters.getInstance().getCAPWD();
                String rawData = "";

                if (0 != capwd) {
                    //check form
                    if (!et.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, accInfo.getMessage("A_CAPWD_W")));
                        return;
                    }
                    if (cb != null && cb.isChecked()) {
                        group.getMapUserInfo().setCAPWD(et.getText().toString());
                    } else {
                        group.getMapUserInfo().setCAPWD("");
                    }
                }

                boolean isGoNext = true;

                if (TPParameters.getInstance().isCERT64()) {
                    trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                }
                trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA()) {
                    UserInfo user = group.getMapUserInfo();
                    isGoNext = AccountHelper.isUserCAExist(mActivity, user, AccountHelper.AccountType.OverSeasStock, onCACheckListener, mCustomDialogInterface);

                    if (isGoNext) {
                        if (TPParameters.getInstance().getRAWGDO() == null) {
                            if (mTpProdId.equals("DCN")) {
                                RawDataObj rawDataObj = new RawDataObj();
                                rawDataObj.setAccount_BID(user.getSelectGCUserDetailInfo().getBID());
                                rawDataObj.setAccount_AC(user.getSelectGCUserDetailInfo().getAC());
                                rawDataObj.setFo_Price(trade.getAMT());
                                rawDataObj.setCURR(trade.getCURR());

                                RawDataExceptions.raw_data = rawDataObj;
                                String[] signData = RawDataExceptions.getRawData(mActivity, mTpProdId, "16", mTimeMargin);

                                Base64 base = new Base64();
                                TPParameters.getInstance().setMD5(0);
                                //CA
                                trade.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                trade.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                trade.setRawData(base.encode(IOUtility.readBytes(signData[1])));
                                try {
                                    trade.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), signData[0]));
                                } catch (Exception e) {
                                    // 簽章失敗則不送出
                                    isGoNext = false;
                                    e.printStackTrace();

                                    String tmp ="S2=pid==" + mTpProdId +
                                            "\nuid==" +
                                            "\ndata==" + signData[0] +
                                            "\n" + mTimeMargin +
                                            "\n" + e.getMessage();
                                    Logger.debug(tmp);
                                }
                            }

                        } else {
                            Hashtable<String, String> raw = TPParameters.getInstance().getRAWGDO();
                            Hashtable<String, String> args = TPUtil.setupRAWDATA(mActivity, raw, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            try {
                                rawData = TPParameters.getInstance().getRAWGDO_String(args);
                            } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
                                e.printStackTrace();
                            }
                            //format
                            isGoNext = formatSign(trade, rawData);
                        }
                    }
                }

                if (isGoNext) {

                    if (0 != TPParameters.getInstance().getTPWD()) {
                        CheckBox savecb = (CheckBox) checkLayout.findViewById(R.id.CB_TPWD);
                        if (savecb != null) {
                            if (savecb.isChecked()) {
                                DB_Utility.setPreference(mActivity,
                                        ou,
                                        et.getText().toString().getBytes());
                            } else {
                                DB_Utility.deletePreference(mActivity, ou);
                            }
                        }
                    }

                    keepPage = true;
                    String paramH = TPTelegram.doGDOEX(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);
                    paramH = filterTag(paramH);
                    publishTpTradeCommand(paramH, null);
                }
            }
        }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    // 通用交易：arg 以逗號分隔為 訊息,簽章資料(Base64),參數[,是否需確認(Y)][,轉送主機(IP...)]
    private void GENDialog(final String arg) {
        Logger.debug("AccountWebView::GENDialog() == "+arg);
        String[] fields = arg.split(",");

        boolean askRequired = false;
        if ((fields.length >= 4) && (!TextUtils.isEmpty(fields[3])) && (fields[3].equalsIgnoreCase("Y")))
        {
            askRequired = true;
        }

        String tpServerIp = "";
        if ((fields.length >= 5) && (!TextUtils.isEmpty(fields[4])) && (fields[4].startsWith("IP")))
        {
            tpServerIp = fields[4];
        }

        TradeInfo trade = new TradeInfo();
        UserInfo user = group.getMapUserInfo();
        String sigObj = fields[1];
        String gpram = fields[2];
        trade.setGPARAM(gpram);
        boolean needCA = true;
        UserDetailInfo udi = user.getCurrentAccount(user.currentType);
        if(udi == null) {
            udi = user.getAllUnhiddenAccountList().get(0);
        }
        if((udi != null) && (!udi.isNeedCA())){
            needCA = false;
        }

        if(needCA) {
            if(CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID())) {
                trade.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                trade.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                if (mTpProdId.equals("DCN")) {
                    trade.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                }

                trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, user.getID()));
                if (TPParameters.getInstance().isCERT64()) {
                    trade.setCERT64(AccountUtility.getCERT64(mActivity, user));
                }

            } else {
                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("CA_NOT_EXIT2")));
                return;
            }
        }

        String raw = sigObj;
        Base64 base = new Base64();
        raw = IOUtility.readString(base.decode(raw));

        trade.setRawData(TradeHelper.getRawData_SIGN(raw));

        if(needCA) {
            if (!TextUtils.isEmpty(raw)) {
                String signCA = AccountUtility.getSignData(mActivity, user.getID(), raw);
                trade.setSignCA(signCA);
            } else {
                trade.setSignCA("");
            }
        } else {
            trade.setSignCA("");
        }

        String paramH = TPTelegram.W1101ORDER(user, trade, gpram, mSN, mIMEI, mTimeMargin, mPid);

        final AccountWebViewCallback.TPCommandParameter parameter = new AccountWebViewCallback.TPCommandParameter(paramH, null);
        parameter.forwardServer = tpServerIp;
        parameter.isTradeCommand = true;

        if(askRequired) {
            TextView view = new TextView(mActivity);
            view.setText(fields[0]);
            view.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);

            getDialogStyle(mActivity).setTitle("確認訊息")
                    .setView(view).setPositiveButton(ACCInfo.getMessage("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            publishTPCommand(parameter);
                        }
                    })
                    .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
        } else {
            publishTPCommand(parameter);
        }
    }

    /**
     * Uses reflection to set the dialog superclass's private mShowing field to true. This works
     * only when that superclass declares mShowing; any reflection failure is printed and ignored.
     */
    private void closeDialog(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void keepDialog(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms the action titled AO_TITLE and, on OK, sends a W9101ORDER telegram. The title must
     * hold at least one "-", because name[0] becomes the BID and name[1] the AC; a title such as
     * "123-4567" gives BID 123 and AC 4567. values needs at least three entries: text, stock ID
     * and an optional ID.
     */
    private void NAO_Dialog(final String title, final String[] values)
    {
        final View layout = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        ((TextView) layout.findViewById(R.id.TV_Data)).setText(values[0]);
        LinearLayout linear = (LinearLayout) layout.findViewById(R.id.LinearLayout02);
        ((ViewGroup) linear.getParent()).removeView(linear);
        final String name[] = title.split("-");

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("AO_TITLE"))
                .setView(layout)
                .setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        final TradeInfo tradeInfo = new TradeInfo();


                        tradeInfo.setStockID(values[1]);

                        // An empty values[2] falls back to the logged-in user's ID.
                        if (!values[2].equals(""))
                            tradeInfo.setID(values[2]);
                        else
                            tradeInfo.setID(group.getMapUserInfo().getID());
                        tradeInfo.setBID(name[0]);
                        tradeInfo.setAC(name[1]);

                        if (accountWebCommand != null)
                            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tradeInfo);

                        if (TPParameters.getInstance().isCERT64()) {
                            tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                        }

                        tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        // When the selected SC account needs CA and a RAWAO template exists, the
                        // raw data must be built and signed before sending. If formatSign fails,
                        // the order is dropped.
                        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA() && TPParameters.getInstance().getRAWAO() != null) {
                            String rawdata = "";
                            Hashtable<String, String> table = TPParameters.getInstance().getRAWAO();
                            Hashtable<String, String> RAWDATA = TPUtil.setupRAWDATA(mActivity, table, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            try {
                                rawdata = TPParameters.getInstance().getRAWAO_String(RAWDATA);
                            } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
                                e.printStackTrace();
                            }

                            if (!formatSign(tradeInfo, rawdata))
                                return;
                        }

                        // keepPage is set only once signing has passed or was not needed, right
                        // before the telegram is published.
                        keepPage = true;

                        String telegram = TPTelegram.W9101ORDER(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
                        publishTpTradeCommand(filterTag(telegram), null);
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    /**
     * Asks the user to confirm suspending or running an order, then sends a do2014 telegram.
     * values needs at least six entries, because index 4 is the order number and index 5 is the
     * ONO. An operation other than SUSPEND or RUN adds no question text, and its CA block is
     * skipped.
     */
    private void RS_FOSTOCK(final String operation, final String[] values) {
        String message = values[0];
        if (operation.equals("SUSPEND"))
            message += " 是否要暫停?";
        else if (operation.equals("RUN"))
            message += " 是否要執行?";

        final View layout = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        ((TextView) layout.findViewById(R.id.TV_Data)).setText(message);

        final String key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final EditText et;
        // When long-touch password display is on, the masked field is hidden and the show-password
        // field reads the input instead.
        if (accInfo.isLongTouchShowPw) {
            layout.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            layout.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            et = (EditText) layout.findViewById(R.id.et_show_mp);
            layoutShowPW(layout);
        } else
            et = (EditText) layout.findViewById(R.id.ET_TPWD);

        // ESUN limits the trade password to 10 characters.
        if (mTpProdId.equals("ESUN")) {
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        final CheckBox chbox = (CheckBox) layout.findViewById(R.id.CB_TPWD);
        //判斷是否顯示交易密碼輸入
        checkPWDInput(layout, key, true);

        getDialogStyle(mActivity).setTitle("功能資訊")
                .setView(layout)
                .setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //判斷交易密碼輸入的條件
                        if (!checkTPWD_CPWD(key, et.getText().toString(), chbox))
                            return;


                        final TradeInfo tradeInfo = new TradeInfo();


                        tradeInfo.setORDERNO(values[4]);
                        tradeInfo.setONO(values[5]);
                        tradeInfo.setSTATE(operation);

                        if (accountWebCommand != null)
                            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tradeInfo);

                        tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        if (et != null)
                            tradeInfo.setTPpwd(et.getText().toString().trim());

                        // Signing applies only when the selected FC account needs CA and the
                        // template for the chosen operation exists. RAWFI is used for SUSPEND and
                        // RAWFR for RUN.
                        if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()
                                && (operation.equals("SUSPEND") && TPParameters.getInstance().getRAWFI() != null
                                || operation.equals("RUN") && TPParameters.getInstance().getRAWFR() != null)) {
                            String rawdata = "";
                            Hashtable<String, String> table;
                            Hashtable<String, String> RAWDATA;
                            if (operation.equals("SUSPEND")) {
                                table = TPParameters.getInstance().getRAWFI();
                                RAWDATA = TPUtil.setupRAWDATA(mActivity, table, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            } else {
                                table = TPParameters.getInstance().getRAWFR();
                                RAWDATA = TPUtil.setupRAWDATA(mActivity, table, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            }
                            try {
                                if (operation.equals("SUSPEND"))
                                    rawdata = TPParameters.getInstance().getRAWFI_String(RAWDATA);
                                else
                                    rawdata = TPParameters.getInstance().getRAWFR_String(RAWDATA);
                            } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
                                e.printStackTrace();
                            }

                            if (!formatSign(tradeInfo, rawdata))
                                return;
                        }
                        String telegram = TPTelegram.do2014(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
                        publishTpTradeCommand(filterTag(telegram), null);
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    /**
     * Resets the captured images and detaches this class from any old surface before opening the
     * second camera dialog. This stops stale callbacks from reaching a holder that is no longer
     * used.
     */
    private void callCameraDialog2() {
        isImageLarge = false;
        ArrayImageByte = null;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(AccountWebView.this);
            surfaceHolder = null;
        }
        CameraDialog(ACCInfo.getMessage("PHOTO_TITLE2_TEXT"), true);
    }

    /**
     * An image list that is null or empty counts as no photo. In that case an alert is shown and
     * false is returned.
     */
    private boolean checkImageData() {
        if (ArrayImageByte == null || ArrayImageByte.size() == 0) {
            getDialogStyle(mActivity).setIcon(mActivity.getResources().getDrawable(R.drawable.alert_icon))
                    .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                    .setMessage(ACCInfo.getMessage("PHOTO_CAMERA_NOT_TEXT"))
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }

                    }).show();
            return false;
        }
        return true;
    }

    private void checkALLInput(final View layout) {
        // The "all withdraw" row is kept only when DOFLAG is 1; for any other value it is removed
        // from the layout.
        if (TPParameters.getInstance().getDOFLAG() != 1) {
            LinearLayout linear = (LinearLayout) layout.findViewById(R.id.LinearLayout03);
            ((ViewGroup) linear.getParent()).removeView(linear);
        } else
        {
            if (TPParameters.getInstance().getDOFLAG() == 1)//All Do
            {
                Button btn = (Button) layout.findViewById(R.id.button_alldo);
                btn.setText("全部出金");
            }
        }
    }

    /**
     * Returns true only for DO or DS when CURRTPWD is 1, or for the EX and CO tags when
     * numberOfCurrent is "Y". Every other case returns false.
     */
    private boolean checkShowCURRPW(String tag, String numberOfCurrent) {
        if (tag.equals("DO") || tag.equals("DS")) {
            if (TPParameters.getInstance().getCURRTPWD() != 1 || TPParameters.getInstance().getCURRTPWD() != 1)
                return false;
        } else if (tag.equals("DOEX") || tag.equals("DSEX") || tag.equals("GDOEX") || tag.equals("GDSEX") || tag.equals("EDOEX") || tag.equals("EDSEX") || tag.equals("CO")) {
            if (numberOfCurrent.equals("Y")) {

            } else if (numberOfCurrent.equals("N")) {
                return false;
            } else {
                return false;
            }
        } else//其它所有的狀況
            return false;

        return true;
    }

    /**
     * 判斷交易密碼的輸入是否為真
     * 1.是否輸入了交易密碼的值
     * 2.都通過了才回傳真
     */
    private boolean checkTPWD_CPWD(String key, String ecPWD, CheckBox chbox) {
        // A non-empty password is required whenever TPWD or CAPWD is non-zero.
        if (TPParameters.getInstance().getTPWD() != 0 || TPParameters.getInstance().getCAPWD() != 0) {
            if (ecPWD.length() <= 0) {
                handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
                return false;
            }
        }

        // if need remember trade password
        if (TPParameters.getInstance().getTPWD() != 0) {
            if (chbox != null && chbox.isChecked()) {
                DB_Utility.setPreference(mActivity, key, ecPWD.getBytes());
            } else {
                DB_Utility.deletePreference(mActivity, key);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            // For CAPWD, the input must equal the stored password. It is kept on the user only
            // when the box is ticked.
            if (!ecPWD.equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("A_CAPWD_W")));
                return false;
            } else {
                // if need remember electronicCode
                if (chbox != null && chbox.isChecked()) {
                    group.getMapUserInfo().setCAPWD(ecPWD);
                }
            }
        }

        return true;
    }

    /**
     * 判斷CA卡的數據
     */
    private boolean checkCA() {
        // Falls back to the first unhidden account when there is no current one, so an empty list
        // fails here. A null detail is treated as needing CA.
        UserInfo user = group.getMapUserInfo();
        UserDetailInfo detail = user.getCurrentAccount(user.currentType);

        if (detail == null) {
            detail = user.getAllUnhiddenAccountList().get(0);
        }

        boolean needCA = true;

        if (detail != null && !detail.isNeedCA()) {
            needCA = false;
        }
        // 有憑證或是不需要憑證 return true
        if ((needCA && CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID()))
                || !needCA) {
            return true;
        }
        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("CA_NOT_EXIT2")));
        return false;
    }

    /**
     * 判斷CA卡與使用者的CACode
     */
    private boolean checkCACODE() {
        UserInfo user = group.getMapUserInfo();
        // The check is skipped when there is no certificate serial or the CACODE is empty.
        // Otherwise both values lose their leading zeros and are upper-cased before comparing, so
        // "00ab12" matches "AB12".
        if (CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID()) && !user.getCACODE().equals("")) {
            String sn = TPUtil.trimLeft(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()),
                    '0').toUpperCase();
            String cn = TPUtil.trimLeft(user.getCACODE(), '0').toUpperCase();

            if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                if (!cn.equals(sn)) {
                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("CA_STOP2")));
                    return false;
                }
            } else {
                if (!cn.equals(sn)) {
                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("CA_STOP2")));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 只負責交易密碼的作業(顯示與是否能輸入)
     * 1.主要判斷是否有顯示的作業
     * 2.要顯示&可以輸入
     *
     * @param showChecked 不顯示交易密碼時, 設為true改為輸入出金密碼, 否則移除密碼區塊
     */
    private void checkCURPWDInput(final int tag, final View layout, final String key, boolean showChecked) {
        // deleteFlag means the user chose to hide the trade password dialog. It sends the code
        // into the no-display branch, and it also removes LinearLayout02 afterwards, even when
        // that row was relabelled.
        boolean deleteFlag = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());//檢查使用者是否要每次顯示交易密碼

        // With showChecked set, the hidden trade-password row is reused as a withdrawal-password
        // field and its remember checkbox is dropped.
        if (TPParameters.getInstance().getTPWD() != 1 || deleteFlag || tag != 1) {//不顯示的作業
            if (!showChecked) {
                LinearLayout layout02 = (LinearLayout) layout.findViewById(R.id.LinearLayout02);
                ((ViewGroup) layout02.getParent()).removeView(layout02);
            } else if (showChecked) {
                ((TextView) layout.findViewById(R.id.TV_TPWD)).setText("輸入出金密碼：");
                ((EditText) layout.findViewById(R.id.ET_TPWD)).setHint("密碼");
                if (layout.findViewById(R.id.CB_TPWD) != null) {
                    CheckBox chbox = (CheckBox) layout.findViewById(R.id.CB_TPWD);
                    ((ViewGroup) chbox.getParent()).removeViewInLayout(chbox);
                }
            }

        } else {//要顯示&可以輸入
            // When KPTPWD is 0, remembering is not offered. Otherwise a saved password is
            // prefilled and the box is ticked.
            if (TPParameters.getInstance().getKPTPWD() == 0) {
                if (layout.findViewById(R.id.CB_TPWD) != null) {
                    CheckBox chbox = (CheckBox) layout.findViewById(R.id.CB_TPWD);
                    ((ViewGroup) chbox.getParent()).removeViewInLayout(chbox);
                }
            } else {
                byte[] value = DB_Utility.getPreference(mActivity, key);
                if (value != null) {
                    ((EditText) layout.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(value));
                    ((CheckBox) layout.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }
        }

        if (deleteFlag) {
            LinearLayout layout02 = (LinearLayout) layout.findViewById(R.id.LinearLayout02);
            if (layout02 != null)
                ((ViewGroup) layout02.getParent()).removeView(layout02);
        }

        // Only SNP shows the withdrawal time notes, and the text depends on the current tab. All
        // other products drop both note rows.
        if (mTpProdId.toUpperCase(Locale.US).equals("SNP") && (layout.findViewById(R.id.TV_DO_TIMEMSG) != null)) {
            String PRDType = getTabPreference();

            if (PRDType.equals("期權")) {
                layout.findViewById(R.id.LinearLayout05).setVisibility(View.VISIBLE);

                String DO_TIMEMSG = ACCInfo.getMessage("FO_DO_TIMEMSG") + "\n" +
                        ACCInfo.getMessage("FO_DO_TIMEMSG1");
                ((TextView) layout.findViewById(R.id.TV_DO_TIMEMSG)).setText(DO_TIMEMSG);
            } else if (PRDType.equals(AccountHelper.TAB_OSTOCK)) {
                layout.findViewById(R.id.LinearLayout05).setVisibility(View.GONE);

                StringBuffer sbf = new StringBuffer();
                sbf.append("說明；").append("\n");
                sbf.append(ACCInfo.getMessage("GO_DO_TIMEMSG1")).append("\n");
                sbf.append(ACCInfo.getMessage("GO_DO_TIMEMSG2")).append("\n");
                sbf.append(ACCInfo.getMessage("GO_DO_TIMEMSG3")).append("\n");
                sbf.append(ACCInfo.getMessage("GO_DO_TIMEMSG4")).append("\n");

                ((TextView) layout.findViewById(R.id.TV_DO_TIMEMSG)).setText(sbf.toString());
            }
        } else {
            if ((layout.findViewById(R.id.LinearLayout04) != null)) {
                LinearLayout layout01 = (LinearLayout) layout.findViewById(R.id.LinearLayout04);
                ((ViewGroup) layout01.getParent()).removeView(layout01);
            }

            if ((layout.findViewById(R.id.LinearLayout05) != null)) {
                LinearLayout layout02 = (LinearLayout) layout.findViewById(R.id.LinearLayout05);
                ((ViewGroup) layout02.getParent()).removeView(layout02);
            }
        }
    }

    /**
     * Turns a comma-separated command such as "fn,EBID,x" into the call javascript:fn('<BID>','x')
     * and loads it in the web view. An empty script does nothing. Each parameter is trimmed after
     * processCommand runs on it.
     */
    private void RunScript(String script) {
        if (script.equals(""))
            return;

        String function = "";
        String[] params = null;
        String[] temp = script.split(",");

        function = temp[0];

        if (temp.length > 1) {
            params = new String[temp.length - 1];

            for (int i = 1; i < temp.length; i++) {
                HashMap<String, String> tranbidaacs = new HashMap<String, String>();
                String pp = processCommand(temp[i], tranbidaacs).trim();

                // Both the bare form and the %02-wrapped form of the EBID and EAC tokens are
                // replaced with the BID and AC of the selected EC account. All other parameters
                // pass through unchanged.
                if (pp.equals("EBID") || pp.equals("%02EBID%02"))
                    params[i - 1] = group.getMapUserInfo().getSelectECUserDetailInfo().getBID();
                else if (pp.equals("EAC") || pp.equals("%02EAC%02"))
                    params[i - 1] = group.getMapUserInfo().getSelectECUserDetailInfo().getAC();
                else
                    params[i - 1] = pp;
            }
        }
        // The script is built and run only when a web view exists. Without one, the parsed
        // parameters are discarded.
        if (webView != null) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("javascript:").append(function).append("(");
            if (params != null)
                for (int i = 0; i < params.length; i++) {
                    // The first argument has no leading comma and later ones do, so two parameters
                    // produce ('a','b').
                    if (i == 0)
                        buffer.append("'").append(escapeScriptArgument(params[i])).append("'");
                    else
                        buffer
                                .append(",")
                                .append("'")
                                .append(escapeScriptArgument(params[i])).append("'")
                        ;
                }
            buffer.append(")");
            webView.loadUrl(buffer.toString());
        }
    }

    private static String escapeScriptArgument(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                sb.append(c);
            else
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Defaults the stylesheet name to ACCOUNTS.css when CSS is empty, then decodes the file with
     * the platform charset.
     */
    private String ReadCSS() {
        if (TextUtils.isEmpty(CSS)) {
            CSS = "ACCOUNTS.css";
        }

        byte[] d = IOUtility.loadFile(mActivity, CSS);

        return new String(d);
    }

	/**
	 * Builds the password panel for a delete confirmation; str[0] is set as data text, then both
	 * data lines are hidden, so only the password input shows.
	 */
	private View confirmDeleteStock(final String[] str, final boolean format) {
		View v = LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(str[0]);
		((TextView) v.findViewById(R.id.TV_Data)).setVisibility(View.INVISIBLE);

		final String sqliteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		final EditText pwField;

		// With long-touch display the visible-password field and its eye toggle replace the plain
		// field, so pwField must be taken from whichever is shown.
		if (this.accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwField = (EditText) v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwField = (EditText) v.findViewById(R.id.ET_TPWD);
		}

		// The ESUN product caps password input at 10 characters.
		if(mTpProdId.equals("ESUN")){
			pwField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		checkPWDInput(v, sqliteKey, true);
		// Resetting the shared login click time lets the next login-dialog action through without
		// waiting out an earlier click.
		TPLoginDialog.loginLastClickTime = 0;
		((TextView) v.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);
		return v;
	}

	private void createWebButtonGroup(List<WebButton> webBtns)
	{
		LinearLayout layout = (LinearLayout) layout_2
				.findViewById(R.id.LinearLayout_WebButton);
		// Clears old buttons first so repeated calls do not stack duplicates.
		layout.removeAllViews();

		// With web buttons turned off the bar is hidden, and the arrow update below is skipped.
		if(!enableWebButton){
			layout.setVisibility(View.GONE);
			return;
		}

		if (!webBtns.isEmpty()) {		
			
			for (int i = 0, g = webBtns.size(); i < g; i++) {
				WebButton webButton = webBtns.get(i);
				Button btn = new Button(mActivity);
				btn.setGravity(Gravity.CENTER);
				btn.setText(webButton.text);								
				if (isPad) {
					btn.setTextAppearance(mActivity,android.R.style.TextAppearance_Small);
					// On tablets the bar height is fixed at 80 pixels; this is reset on each pass
					// of the loop.
					layout.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 80));
				}

				// Disabled buttons stay visible but get no click listener.
				if (!webButton.enable) {
					btn.setEnabled(false);
					btn.setOnClickListener(null);
				} else {
					btn.setOnClickListener(new AccountWebViewClickListener(
							mActivity, webBtns.get(i)));
				}					
				layout.addView(btn);
			}
		}		
		// Runs even for an empty list so the cleared bar and its scroll arrows are refreshed.
		layout.requestLayout();		
		setLeftRightArrow();
	}
	
	private void deleteEOSTOCK(final String[] Data,final boolean isApp_ALTERNATIVE) {
		
		View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(Data[0]);

		final String sqliteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		final EditText pwField;

		if (this.accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwField = (EditText) v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwField = (EditText) v.findViewById(R.id.ET_TPWD);
		}

		if(mTpProdId.equals("ESUN")){
			pwField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		// Unlike the other delete dialogs, the EO path asks for the trade password only when the
		// account setting calls for it.
		checkPWDInput(v, sqliteKey, this.accInfo.isEOUseTPWD());

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
				.setView(v).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// When the hide flag is set the stored trade password is used instead, so
						// the typed field is not required for the trade password check.
						boolean hideFlag = DB_Utility.checkTradePwDialogHide(
								mActivity, group.getMapUserInfo().getID());
						// A password is required when the trade password or the CA password check applies
						final boolean useTPWD = accInfo.isEOUseTPWD()
								&& (TPParameters.getInstance().getTPWD() != 0) && !hideFlag;
						// The CA password check alone is enough to demand input, even when the
						// trade password is hidden or disabled.
						final boolean usePWD = useTPWD
								|| (TPParameters.getInstance().getCAPWD() != 0);
						// Proceeds when a password was typed or none is needed; otherwise the else
						// branch posts message 2 with the trade-password prompt and sends nothing.
						if (pwField.getText().length() > 0 || !usePWD) {
							// Remembering the trade password follows the checkbox: checked stores
							// the typed text under sqliteKey, unchecked deletes any stored copy.
							if (useTPWD
									&& (TPParameters.getInstance().getTPWD() != 0)) {
								if (cb != null && cb.isChecked()) {
									DB_Utility.setPreference(mActivity,
											sqliteKey, pwField.getText()
													.toString()
													.getBytes());
								} else {
									DB_Utility.deletePreference(
											mActivity, sqliteKey);
								}
							} else if (TPParameters.getInstance().getCAPWD() != 0) {
								String i = DB_Utility.getPassword(
										mActivity, 
										mTpProdId,
										group.getMapUserInfo()
												.getID());
								// The typed CA password must match the stored one; on mismatch
								// message 1 is posted and the delete is abandoned before any
								// telegram is built.
								if (pwField.getText().toString()
										.equals(i)) {
									if (cb != null && cb.isChecked()) {
										group.getMapUserInfo()
												.setCAPWD(
														pwField
																.getText()
																.toString());
									}
								} else {
									handler.sendMessage(handler.obtainMessage(
											1, ACCInfo.getMessage("A_CAPWD_W")));
									return;
								}
							}

							TradeInfo tradeInfo = new TradeInfo();
							tradeInfo.setOriginalVol(Data[1]);// 冲销量
							tradeInfo.setSubvol(Data[2]);// 可用量

							// Alternative rows put the order fields at indexes 15, 16 and 17
							// instead of 4, 5 and 6; both layouts need at least that many entries.
							tradeInfo
									.setORDERNO(isApp_ALTERNATIVE ? Data[15]
											: Data[4]);// 序号
							tradeInfo.setONO(isApp_ALTERNATIVE ? Data[16]
									: Data[5]);// 委托书号
							if (accountWebCommand != null) {
								accountWebCommand.setupTradeInfoAccWebParam(
										mActivity, tradeInfo);
							}
							if (pwField != null) {
								tradeInfo.setTPpwd(pwField.getText()
										.toString().trim());
							}

							// Overrides the typed password set just above, so with the hide flag
							// the stored value is what gets sent.
							if (hideFlag) {
								byte[] tpData = DB_Utility
										.getPreference(
												mActivity,
												TPUtil.getSQLiteKey(
														"TWPD",
														group.getMapUserInfo()
																.getID()));
								String pass = IOUtility
										.readString(tpData);
								tradeInfo.setTPpwd(pass);
							}
							if (TPParameters.getInstance().isCERT64()) {
								tradeInfo
										.setCERT64(AccountUtility
												.getCERT64(
														mActivity,
														group.getMapUserInfo()));
							}

							// OU網域字串
						String ou = FS_DB_Utility.getFSOU(mActivity, mTpProdId,group.getMapUserInfo().getID());
							tradeInfo.setOU(ou);

							if (group.getMapUserInfo().getSelectECUserDetailInfo().isNeedCA()) {
								if (TPParameters.getInstance().getRAWED() != null) {
									Hashtable<String, String> r = TPParameters.getInstance().getRAWED();
									
									Hashtable<String, String> rawDataObj = TPUtil
											.setupRAWDATA(mActivity, r, tradeInfo, group
													.getMapUserInfo(), mTpProdId, mPid,
													mSN, mOS, mIMEI, mTimeMargin);
									// If building the signed string throws, the error is posted
									// and formatSign still runs with an empty string; a false
									// result stops the delete.
									String rawed = "";
									try {
										rawed = TPParameters.getInstance().getRAWED_String(rawDataObj);
										
									} catch (final Exception e) {
										handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
										e.printStackTrace();
									}
									if (!formatSign(tradeInfo, rawed))
										return;

								} else {
									// Without a RAWED template the raw data is assembled by hand
									// and handed over through the static
									// RawDataExceptions.raw_data before getRawData reads it.
									RawDataObj rawObj = new RawDataObj();
									rawObj.setAccount_type(group.getMapUserInfo()
											.getSelectECUserDetailInfo().getTYPE());
									rawObj.setAccount_BID(group.getMapUserInfo()
											.getSelectECUserDetailInfo().getBID());
									rawObj.setAccount_AC(group.getMapUserInfo()
											.getSelectECUserDetailInfo().getAC());
									rawObj.setAccount_ID(group.getMapUserInfo().getID());
									rawObj.setAccount_ip(group.getMapUserInfo().getIP());

									// Only the MLS product adds the password, order number and
									// available volume to the raw data.
									if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
										rawObj.setAccount_PW(group.getMapUserInfo()
												.getPWD());
										rawObj.setFo_Odo(isApp_ALTERNATIVE ? Data[17]
												: Data[6]); // 委託書號
										rawObj.setAccount_ip(group.getMapUserInfo()
												.getIP());
										rawObj.setFo_Vol(Data[2]); // 可用量
									}
									RawDataExceptions.raw_data = rawObj;

									String[] ra = RawDataExceptions.getRawData(
											mActivity, 
											mTpProdId, "12", mTimeMargin);
									treatTradeInfoData(tradeInfo, ra);
								}
							}

							// The telegram is built only after every password and signing step has
							// passed; each failure above returns early.
							String trade_data = TPTelegram
									.doEOTradeDelete(group.getMapUserInfo(),
											tradeInfo, mSN, mIMEI,
											mTimeMargin, mPid);
							publishTpTradeCommand(filterTag(trade_data), null);
						} else {
							handler.sendMessage(handler.obtainMessage(
									2, ACCInfo.getMessage("A_TPPWD_W")));
						}
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}
	
	private void deleteFOSTOCK(final String[] str, final boolean isAlternative) {
		String title = "";
		title = str[0];
		// Alternative rows get a delete-order question added to the title.
		if(isAlternative){
			title = str[0]+" 是否要刪單?";
		}
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(title);

		final String sqliteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		final EditText pwField;

		if (this.accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwField = (EditText) v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwField = (EditText) v.findViewById(R.id.ET_TPWD);
		}

		if(mTpProdId.equals("ESUN")){
			pwField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		checkPWDInput(v, sqliteKey, true);

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
				.setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFOSTOCKOK(str, v);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	private void deleteGOSTOCK(final String[] str) {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(str[0]);

		final String sqliteKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		final EditText pwField;

		if (this.accInfo.isLongTouchShowPw) {
			v.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			pwField = (EditText) v.findViewById(R.id.et_show_mp);
			layoutShowPW(v);
		} else {
			pwField = (EditText) v.findViewById(R.id.ET_TPWD);
		}

		if(mTpProdId.equals("ESUN")){
			pwField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		checkPWDInput(v, sqliteKey, true);

		getDialogStyle(mActivity)
				.setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
				.setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteGOSTOCKOK(str, v);
					}
				}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	private View deleteStock(final String[] str, final boolean isAlternative) {
		String[] obj = isAlternative ? formatSPtoSS(str)
				: str;
		// In alternative mode the reformatted row is also stored on the web command so later steps
		// see the same fields as the dialog.
		if (isAlternative && accountWebCommand != null) {
			accountWebCommand.getWebCommandObject().obj = obj;
		}
		// A non-null view from the product-specific check takes precedence over the generic
		// confirmation.
		View view = checkConfirmDialog4Esun(obj, false);
		if (view != null) {
			return view;
		} else {
			return confirmDeleteStock(obj, isAlternative);
		}
	}

	/**
	 * 顯示取消申購資訊對話框，確認後送出取消申購電文
	 * 
	 * @param data
	 */
	private void delete_AS(String[] data) {
		final UserInfo userInfo = this.group.getMapUserInfo();
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.accounts_web_check, null);
		((TextView) v.findViewById(R.id.TV_Data)).setText(data[0]);
		CheckBox cb;
		final EditText passwordField;
		//判斷是否將輸入框替換為長按顯示明碼的
		if(accInfo.isLongTouchShowPw){
			v.findViewById(
					R.id.ET_TPWD).setVisibility(View.GONE);
			v.findViewById(
					R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			
			passwordField = ((EditText) v
					.findViewById(R.id.et_show_mp));
			layoutShowPW(v);
		}else{
			passwordField = ((EditText) v
					.findViewById(R.id.ET_TPWD));
		}
		cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
		// ESUN passwords are capped at 10 characters.
		if(this.mTpProdId.equals("ESUN")){
			passwordField.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(10)
					
			});
		}
		
		// The password row stays only when a CA password is configured, or when a trade password
		// is configured and the product ID is not "SUN". Otherwise the row is removed from the
		// layout, so the click handler then reads an empty field.
		if (TPParameters.getInstance().getCAPWD() != 0
				|| (TPParameters.getInstance().getTPWD() != 0
						&& !this.accInfo.getTPProdID().equals("SUN"))) {
			int value;
			if ((value = TPParameters.getInstance().getCAPWD()) != 0) {
				((TextView) v.findViewById(R.id.TV_TPWD))
						.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
				// 憑證密碼
				passwordField.setHint(ACCInfo.getMessage("CA_MP"));
				// A saved CA password prefills the field and pre-ticks "remember", so confirming
				// keeps it saved.
				if (!userInfo.getCAPWD().equals("")) {
					passwordField.setText(userInfo.getCAPWD());
					cb.setChecked(true);
					// With CAPWD mode 2 and a saved password, the whole row is hidden and the
					// saved password is submitted silently.
					if (value == 2) {
						((LinearLayout) v.findViewById(R.id.LinearLayout02))
								.setVisibility(View.GONE);

					}
				}
			}
			
		}else {
			LinearLayout ll = (LinearLayout) v
					.findViewById(R.id.LinearLayout02);
			((ViewGroup) ll.getParent()).removeView(ll);

		}
		
		getDialogStyle(mActivity).setTitle("取消申購資訊")
				.setView(v).setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								TradeInfo info = new TradeInfo();
								// This stays empty unless CERT64 is enabled.
								String cert64="";
								//檢查CA密碼
								if (TPParameters
										.getInstance()
										.getCAPWD() != 0
										&& !AccountWebView.this.accInfo
												.getTPProdID()
												.equals("SUN")) {
									String cdpw = passwordField
											.getText()
											.toString();
									// The typed CA password must match the one stored for this
									// product and user ID. On a mismatch only a toast is shown and
									// nothing is sent.
									if (!cdpw
											.equals(DB_Utility
													.getPassword(
															AccountWebView.this.mActivity,
															AccountWebView.this.mTpProdId,
															userInfo.getID()))) {
										Toast.makeText(
												AccountWebView.this.mActivity,
												ACCInfo.getMessage("O_CAPWD_W"),
												Toast.LENGTH_SHORT)
												.show();
										return;
									} else {
										// The checkbox decides whether the password is remembered
										// on userInfo; unticking it clears the saved value.
										if (cb != null && cb.isChecked()) {
											userInfo.setCAPWD(cdpw);

										} else {
											userInfo.setCAPWD("");
										}
									}
								} else if (TPParameters
										.getInstance()
										.getTPWD() == 1
										&& !AccountWebView.this.accInfo
												.getTPProdID()
												.equals("SUN")) {

									// When TPWD is 1, an empty trade password posts message 2 to
									// the handler and sends nothing. A non-empty one travels with
									// the order.
									if (passwordField
											.length() != 0) {
										info.setTPpwd(passwordField
												.getText()
												.toString());
										if (cb != null && cb.isChecked()) {
											userInfo.setTPWD(passwordField
													.getText()
													.toString());

										} else {
											userInfo.setTPWD("");
										}
									} else {
										handler.sendMessage(handler
												.obtainMessage(
														2,
														ACCInfo.getMessage("O_TPPWD_W")));
										return;
									}
								}
								// data[0] is only the dialog text. data[1] to data[3] are optional
								// stock ID, ORDERNO and ONO, and any that are missing are left
								// unset on the TradeInfo.
								if (data.length > 1)
									info.setStockID(data[1]);
								if (data.length > 2)
									info.setORDERNO(data[2]);
								if (data.length > 3)
									info.setONO(data[3]);

								// add external params
								if (AccountWebView.this.accountWebCommand != null)
									AccountWebView.this.accountWebCommand
											.setupTradeInfoAccWebParam(
													AccountWebView.this.mActivity,
													info);
							
								
								if(TPParameters.getInstance().isCERT64()){
	                   				 cert64 = AccountUtility.getCERT64(AccountWebView.this.mActivity,group.getMapUserInfo());
	                                 
	                                      info.setCERT64(cert64);
	                                    
	                   			}

                        
                                //proc OU
                                String ou = FS_DB_Utility.getFSOU(AccountWebView.this.mActivity,AccountWebView.this.mTpProdId,group.getMapUserInfo().getID());
                                // The OU is looked up by product and user ID and set on every
                                // order, whether or not it is signed.
                                info.setOU(ou);
                             
								// Signing runs only when the selected sub-account needs a CA. A
								// false result from any signer aborts before the telegram is
								// built.
								if (AccountWebView.this.group
										.getMapUserInfo()
										.getSelectSCUserDetailInfo()
										.isNeedCA()) {
									boolean b;
									// A configured RAWAD key table takes priority over every
									// per-product branch below.
									if (TPParameters
											.getInstance()
											.getRAWAD() != null) {
										Hashtable<String, String> rawadkey = TPParameters
												.getInstance()
												.getRAWAD();
										Hashtable<String, String> rawadtable = TPUtil
												.setupRAWDATA(
														AccountWebView.this.mActivity,
														rawadkey,
														info,
														AccountWebView.this.group
																.getMapUserInfo(),
														AccountWebView.this.mTpProdId,
														mPid,
														AccountWebView.this.mSN,
														AccountWebView.this.mOS,
														AccountWebView.this.mIMEI,
														mTimeMargin);
										String signString="";
										try {
											signString = TPParameters
													.getInstance()
													.getRAWAD_String(
															rawadtable);
										} catch (Exception e) {
											// If building the sign string fails, message 1 is
											// posted, but signing still goes ahead with the empty
											// string. The result of formatSign then decides
											// whether to continue.
											handler.sendMessage(handler
													.obtainMessage(
															1,
															e.getMessage()));
											e.printStackTrace();
										}
										b = AccountWebView.this
												.formatSign(info,
														signString);
									} else if (AccountWebView.this.mTpProdId
											.equals("TCS")
											|| AccountWebView.this.mTpProdId
													.equals("SLS")) {
										RawDataObj raw_data = new RawDataObj();
										UserInfo user_info = AccountWebView.this.group
												.getMapUserInfo();
										raw_data.setAccount_BID(user_info
												.getSelectSCUserDetailInfo()
												.getBID());
										raw_data.setAccount_AC(user_info
												.getSelectSCUserDetailInfo()
												.getAC());

										// TCS signs with the sub-account's ID, while SLS uses the
										// login user's ID.
										if (AccountWebView.this.mTpProdId
												.equals("TCS"))
											raw_data.setAccount_ID(user_info
													.getSelectSCUserDetailInfo()
													.getID());
										else
											raw_data.setAccount_ID(user_info
													.getID());

										raw_data.setAccount_ip(user_info
												.getIP());
										// 股票代號
										raw_data.setStock_id(data[1]);

										if (AccountWebView.this.mTpProdId
												.equals("TCS")) {
											// TCS reads data[4] and data[5], while SLS reads
											// data[2] as its date. The caller must pass arrays
											// long enough for the branch taken, or indexing
											// throws.
											raw_data.setsdate(data[4]);
											raw_data.setpdate(data[5]);
										} else if (AccountWebView.this.mTpProdId
												.equals("SLS")) {
											raw_data.setsdate(data[2]);
										}

										// The raw data goes through a static field, so it must be
										// assigned immediately before getRawData, and it replaces
										// whatever an earlier call left there.
										RawDataExceptions.raw_data = raw_data;

										String[] sRawdata = RawDataExceptions
												.getRawData(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														"10",
														mTimeMargin);
										b = AccountWebView.this
												.formatSign2(info,
														sRawdata);
									} else if (AccountWebView.this.mTpProdId
											.equals("HNS")) {
										RawDataObj raw_data = new RawDataObj();

										UserInfo user_info = AccountWebView.this.group
												.getMapUserInfo();

										raw_data.setAccount_BID(user_info
												.getSelectSCUserDetailInfo()
												.getBID());
										raw_data.setAccount_AC(user_info
												.getSelectSCUserDetailInfo()
												.getAC());

										raw_data.setAccount_ID(user_info
												.getID());
										// 股票代號
										raw_data.setStock_id(data[1]);
										// HNS also needs data[1], data[4] and data[5] to be
										// present.
										raw_data.setsdate(data[4]);
										raw_data.setpdate(data[5]);

										RawDataExceptions.raw_data = raw_data;

										String[] sRawdata = RawDataExceptions
												.getRawData(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														"11",
														mTimeMargin);
										b = AccountWebView.this
												.formatSign2(info,
														sRawdata);
									} else if (AccountWebView.this.mTpProdId
											.equals("DCN")) {
										RawDataObj raw_data = new RawDataObj();
										String SN;
										SN = CertificateUtility
												.getCertSerial(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														AccountWebView.this.group
																.getMapUserInfo()
																.getID());
										// The certificate serial is put on the TradeInfo itself,
										// not only into the raw data.
										info.setCASN(SN);

										UserInfo user_info = AccountWebView.this.group
												.getMapUserInfo();

										// DCN needs data[4] to data[6]; it uses no stock ID.
										raw_data.setTrade_date(data[4]);
										raw_data.setFo_OdoSerial(data[5]);
										raw_data.setFo_Odo(data[6]);

										raw_data.setAccount_BID(user_info
												.getSelectSCUserDetailInfo()
												.getBID());
										raw_data.setAccount_AC(user_info
												.getSelectSCUserDetailInfo()
												.getAC());
										RawDataExceptions.raw_data = raw_data;
										String[] sRawdata = RawDataExceptions
												.getRawData(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														"11",
														mTimeMargin);
										b = AccountWebView.this
												.formatSign2(info,
														sRawdata);
									} else if (AccountWebView.this.mTpProdId
											.equals("SKIS")) {
										RawDataObj raw_data = new RawDataObj();
										UserInfo user_info = AccountWebView.this.group
												.getMapUserInfo();
										// 分行代號+帳號
										raw_data.setAccount_BID(user_info
												.getSelectSCUserDetailInfo()
												.getBID());
										raw_data.setAccount_AC(user_info
												.getSelectSCUserDetailInfo()
												.getAC());
										// 股票代號
										raw_data.setStock_id(data[1]);
										RawDataExceptions.raw_data = raw_data;
										String[] sRawdata = RawDataExceptions
												.getRawData(
														AccountWebView.this.mActivity,
														AccountWebView.this.mTpProdId,
														"11",
														mTimeMargin);
										b = AccountWebView.this
												.formatSign2(info,
														sRawdata);
									} else {
										// Products with no RAWAD table and no branch of their own
										// send the order unsigned.
										b = true;
									}
	
									if (!b) 
										return;
									
								}

								// keepPage is set before publishing, so the current page stays
								// while the result comes back.
								AccountWebView.this.keepPage = true;
								String msg = TPTelegram
										.W9102ORDER(
												AccountWebView.this.group
														.getMapUserInfo(),
												info,
												AccountWebView.this.mSN,
												AccountWebView.this.mIMEI,
												mTimeMargin,
												mPid);
								// 送出電文
								publishTpTradeCommand(
										filterTag(msg), null);

							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	// Shows the withdrawal-cancel confirmation dialog and sends the cancel telegram once confirmed.
	private void delete_DS(String[] orderNo) {
		final View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
		TextView info = (TextView) v.findViewById(R.id.TV_Data);
		info.setText(orderNo[0]);
		final String infoID = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final EditText tpwdEdit = (EditText) v.findViewById(R.id.ET_TPWD);

		checkCURPWDInput(1, v, infoID, checkShowCURRPW("DS", ""));

		// For HNS and CAP the LinearLayout02 block is taken out of the dialog. The OK handler also
		// lets these two products through with an empty trade password.
		if (mTpProdId.equals("HNS") || mTpProdId.equals("CAP")) {
			LinearLayout la = (LinearLayout) v.findViewById(R.id.LinearLayout02);
			if (la != null) {
				((ViewGroup) la.getParent()).removeView(la);
			}
		}

		getDialogStyle(mActivity)
				.setTitle("出金取消資訊")
				.setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean hideTDpage = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
								// The typed trade password is required only when CURRTPWD is
								// non-zero and the trade-password dialog is not hidden for this
								// user. HNS and CAP are exempt.
								if (TPParameters.getInstance().getCURRTPWD() != 0 && !hideTDpage) {
									if (tpwdEdit.getText().length() <= 0) {
										if (!mTpProdId.equals("HNS") && !mTpProdId.equals("CAP")) {
											handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("FO_OMPWD_W")));
											return;
										}
									}
								}
								TradeInfo tradeInfo = new TradeInfo();
								tradeInfo.setORDERNO(orderNo[1]);
								if (orderNo.length > 2) {
									tradeInfo.setONO(orderNo[2]);
								}
								if (tpwdEdit != null) {
									tradeInfo.setTPpwd(tpwdEdit.getText().toString().trim());
								}
								// With the password dialog hidden, the stored password replaces
								// whatever was typed. This runs after the typed value is read so
								// that the stored one wins.
								if (hideTDpage) {
									tradeInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity,
											TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
								}

								if (TPParameters.getInstance().isCERT64()) {
									tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
								}
								tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

								if (group.getMapUserInfo()
										.getSelectFCUserDetailInfo().isNeedCA()) {
									// GCCA is updated before the CA existence check so the check
									// sees the refreshed value.
									FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID()); //更新GCCA

									final UserInfo user = group.getMapUserInfo();
									boolean isCAExist = AccountHelper.isUserCAExist(mActivity, user, AccountHelper.AccountType.FuturesOptions, onCACheckListener, mCustomDialogInterface);

									if (isCAExist) {
										String msg = "";
										// When a RAWDS template is configured it wins over every
										// product-specific branch below. The raw data is then
										// built from the template and TradeInfo, not from orderNo.
										if (TPParameters.getInstance().getRAWDS() != null) {
											Hashtable<String, String> table = TPParameters.getInstance().getRAWDS();
											table = TPUtil.setupRAWDATA(mActivity, table,
													tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
											try {
												msg = TPParameters.getInstance().getRAWDS_String(table);
											} catch (Exception e1) {
												handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e1.getMessage()));
												e1.printStackTrace();
											}
											// formatSign returning false aborts the cancel before
											// any telegram is built. The same applies to
											// formatSign2 and the other product branches.
											if (!formatSign(tradeInfo, msg)) return;

										} else if (mTpProdId.equals("TCS")) {
											RawDataObj raw = new RawDataObj();

											raw.setAccount_BID(user.getSelectFCUserDetailInfo().getBID());
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											raw.setAccount_ID(user.getID());
											raw.setAccount_ip(user.getIP());
											raw.setStock_odoserial(orderNo[1]);

											// getRawData reads its input from the static
											// RawDataExceptions.raw_data. That field must be
											// assigned just before each call.
											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(mActivity, mTpProdId,
													"8", mTimeMargin);

											if (!formatSign2(tradeInfo, DATA)) return;

										} else if (mTpProdId.equals("DCN")) {

											RawDataObj raw = new RawDataObj();
											raw.setAccount_BID(user.getSelectFCUserDetailInfo().getBID());
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											// DCN reads orderNo[2] and orderNo[3], so the array
											// must have at least four entries.
											raw.setFo_OdoSerial(orderNo[2]);
											raw.setBANKACC(orderNo[3]);
											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(mActivity, mTpProdId, "9", mTimeMargin);
											Base64 base64 = new Base64();

											// 不做ＭＤ５ＣＡ的
											TPParameters.getInstance().setMD5(0);
											tradeInfo.setCertID(CertificateUtility.getCN(mActivity,
													mTpProdId, group.getMapUserInfo().getID()));
											tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity,
													mTpProdId, group.getMapUserInfo().getID()));
											tradeInfo.setRawData(base64
													.encode(IOUtility.readBytes(DATA[1])));

											try {
												(tradeInfo)
														.setSignCA(CertificateUtility.signIn(
																mActivity, mTpProdId, group.getMapUserInfo().getID(),
																DATA[0]));
											} catch (final Exception e) {
												// The signing failure is logged with product, data
												// and time margin. The user gets only the generic
												// CA-sign message and nothing is sent.
												String message = "S2=pid==" + mTpProdId + "\n" + "uid==" + "" + "\n"
														+ "data==" + DATA[0] + "\n" + mTimeMargin + "\n"
														+ e.getMessage();
												Logger.debug(message);

												handler.sendMessage(handler.obtainMessage(SHOW_DIALOG,
														ACCInfo.getMessage("SNP_CASIGN_MSG")));
												return;
											}

										} else if (mTpProdId.equals("SKIS")) {

											RawDataObj raw = new RawDataObj();
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											raw.setFo_OdoSerial(orderNo[1]);
											raw.setCURR(orderNo[3]);
											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(
													mActivity, mTpProdId, "8", mTimeMargin);

											if (!formatSign(tradeInfo, DATA[1])) return;

										} else if (mTpProdId.equals("HNS")) {
											RawDataObj raw = new RawDataObj();
											raw.setAccount_BID(user.getSelectFCUserDetailInfo().getBID());
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											raw.setAccount_ID(user.getID());
											// For HNS, orderNo[1] must hold at least three
											// "_"-separated parts: serial, currency and trade
											// date. Fewer parts throw
											// ArrayIndexOutOfBoundsException inside the click
											// handler.
											String[] odo = orderNo[1].split("_");
											raw.setFo_OdoSerial(odo[0]);
											raw.setCURR(odo[1]);
											raw.setFo_TradeDate(odo[2]);

											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(
													mActivity, mTpProdId, "9", mTimeMargin);

											if (!formatSign(tradeInfo, DATA[1]))
												return;

										} else if (mTpProdId.equals("MLS")) { // MLS
											RawDataObj raw = new RawDataObj();
											raw.setAccount_AC(user.getSelectFCUserDetailInfo().getAC());
											raw.setFo_Odo(orderNo[1]);
											raw.setFo_OdoSerial(orderNo[2]);
											raw.setfo_OdoSerialNumber(orderNo[3]);
											raw.setAccount_ip(group.getMapUserInfo().getIP());
											raw.setAccount_PW(user.getPWD());
											raw.setAccount_ID(user.getID());

											RawDataExceptions.raw_data = raw;
											String[] DATA = RawDataExceptions.getRawData(mActivity, mTpProdId, "8", mTimeMargin);

											if (!formatSign(tradeInfo, DATA[1]))
												return;
										}
									} else {
										// With CA required but missing, nothing is sent.
										// isUserCAExist is given the listener and dialog interface
										// to handle the missing-certificate case.
										return;
									}
								}

								// The remember-password checkbox is honoured only when TPWD is
								// non-zero. Checked stores the typed text under infoID, and
								// unchecked deletes any stored copy.
								if (TPParameters.getInstance().getTPWD() != 0) {
									final CheckBox cb = (CheckBox) v.findViewById(R.id.CB_TPWD);
									if (cb != null) {
										if (cb.isChecked()) {
											DB_Utility.setPreference(mActivity,
													infoID, tpwdEdit.getText().toString().getBytes());
										} else {
											DB_Utility.deletePreference(mActivity, infoID);
										}
									}
								}
								// keepPage is set once every check has passed and the telegram is
								// about to be sent.
								keepPage = true;
								String tmp = TPTelegram.doNewDS(group.getMapUserInfo(),
										tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
								// With CAPWD 2 and a CA password already held, the telegram goes
								// out directly. Any other non-zero CAPWD goes through CAPWD_Dialog
								// first, and CAPWD 0 sends directly.
								if (TPParameters.getInstance().getCAPWD() != 0) {
									if ((((TPParameters.getInstance().getCAPWD() == 2)) && (!TextUtils.isEmpty(group.getMapUserInfo().getCAPWD())))) {
										publishTpTradeCommand(filterTag(tmp), null);
									} else {
										CAPWD_Dialog(tmp);
									}
								} else {
									publishTpTradeCommand(filterTag(tmp), null);
								}
							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * Same cancel flow as delete_DS, with three differences. The password requirement is driven by
	 * orderNo[3]. Extra parameters come from accountWebCommand. Signing uses only the RAWDS
	 * template, with no product-specific branches.
	 */
	private void delete_DSEX(String[] orderNo) {
		final View v = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
		final TextView info = (TextView) v.findViewById(R.id.TV_Data);
		info.setText(orderNo[0]);
		final String infoID = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

		final EditText tpwdEdit = (EditText) v.findViewById(R.id.ET_TPWD);

		checkCURPWDInput(1, v, infoID, checkShowCURRPW("DSEX", orderNo[3]));

		if (mTpProdId.equals("HNS") || mTpProdId.equals("CAP")) {
			LinearLayout la = (LinearLayout) v.findViewById(R.id.LinearLayout02);
			if (la != null) {
				((ViewGroup) la.getParent()).removeView(la);
			}
		}

		getDialogStyle(mActivity)
				.setTitle("出金取消資訊")
				.setView(v)
				.setPositiveButton(ACCInfo.getMessage("OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean hideTDpage = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
								// In this variant the password requirement comes from the order
								// itself: orderNo[3] equal to "Y" makes it mandatory. orderNo must
								// therefore have at least four entries.
								if (orderNo[3].equals("Y")) {
									if (tpwdEdit.getText().length() <= 0) {
										if (!mTpProdId.equals("HNS") && !mTpProdId.equals("CAP")) {
											handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("FO_OMPWD_W")));
											return;
										}
									}
								}
								TradeInfo tradeInfo = new TradeInfo();
								tradeInfo.setORDERNO(orderNo[1]);
								if (orderNo.length > 2) {
									tradeInfo.setONO(orderNo[2]);
								}
								if (tpwdEdit != null) {
									tradeInfo.setTPpwd(tpwdEdit.getText().toString().trim());
								}
								// Adds the web command's parameters before the stored-password
								// override and signing, so the signed raw data includes them.
								if (accountWebCommand != null) {
									accountWebCommand.setupTradeInfoAccWebParam(mActivity,tradeInfo);
								}

								if (hideTDpage) {
									tradeInfo.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity,
											TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
								}

								if (TPParameters.getInstance().isCERT64()) {
									tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
								}
								tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

								// Starts as true so accounts that need no CA still send. Inside
								// the CA block it becomes the result of the CA check and then of
								// signing, and any false skips sending.
								boolean isCAExist = true;
								if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {

									final UserInfo user = group.getMapUserInfo();

									isCAExist = AccountHelper.isUserCAExist(mActivity, user, AccountHelper.AccountType.FuturesOptions, onCACheckListener, mCustomDialogInterface);

									// Without a RAWDS template, an account with an existing CA is
									// sent unsigned here.
									if (isCAExist && TPParameters.getInstance().getRAWDS() != null) {
										String msg = "";
										Hashtable<String, String> table = TPParameters.getInstance().getRAWDS();
										table = TPUtil.setupRAWDATA(mActivity, table, tradeInfo, group.getMapUserInfo(),
												mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
										try {
											msg = TPParameters.getInstance().getRAWDS_String(table);
										} catch (Exception e1) {
											handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e1.getMessage()));
											e1.printStackTrace();
										}

										isCAExist = formatSign(tradeInfo, msg);
									}
								}

								if (isCAExist) {
									if (TPParameters.getInstance().getTPWD() != 0) {
										final CheckBox cb = (CheckBox) v
												.findViewById(R.id.CB_TPWD);
										if (cb != null) {
											if (cb.isChecked()) {
												DB_Utility.setPreference(mActivity,
														infoID, tpwdEdit.getText().toString().getBytes());
											} else {
												DB_Utility.deletePreference(mActivity, infoID);
											}
										}
									}

									String tmp = TPTelegram.doNewDS(group.getMapUserInfo(),
											tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
									// The CAPWD rules are the same as in delete_DS: 2 plus a
									// stored CA password sends directly, other non-zero values
									// prompt, and 0 sends directly.
									if (TPParameters.getInstance().getCAPWD() != 0) {
										if ((((TPParameters.getInstance().getCAPWD() == 2)) && (!TextUtils.isEmpty(group.getMapUserInfo().getCAPWD())))) {
											publishTpTradeCommand(filterTag(tmp), null);
										} else {
											CAPWD_Dialog(tmp);
										}
									} else {
										publishTpTradeCommand(filterTag(tmp), null);
									}
								}
							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
				.show();
	}

	/**
	 * Builds the confirmation dialog for cancelling this kind of withdrawal. data must hold at
	 * least four entries: [0] the text shown, [1] the order number, [2] the ONO and [3] the "Y"
	 * flag that asks for a password.
	 */
	private void delete_EDSEX(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View partview = inflater.inflate(R.layout.accounts_web_check, null);
		TextView tv = (TextView) partview.findViewById(R.id.TV_Data);
		tv.setText(data[0]);

		final String keyTWPD = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		final EditText pwdTPwd = (EditText) partview.findViewById(R.id.ET_TPWD);
		checkCURPWDInput(1, partview, keyTWPD, checkShowCURRPW("DSEX", data[3]));
		// For HNS and CAP the new-password block is taken out of the dialog. The null check lets
		// layouts without LinearLayout02 pass unchanged.
		if(mTpProdId.equals("HNS")||
				mTpProdId.equals("CAP")){
			LinearLayout llNewPw = (LinearLayout)partview.findViewById(R.id.LinearLayout02);
			if (llNewPw != null) {
				((ViewGroup) llNewPw.getParent()).removeView(llNewPw);
			}
		}
		getDialogStyle(mActivity).setTitle("出金取消資訊").setView(partview).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean TPWD = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

				// A trade password is required only when data[3] is "Y"; HNS and CAP skip the
				// check because their password block is removed from the layout above.
				if (data[3].equals("Y") && pwdTPwd.getText().length() <= 0&&!mTpProdId.equals("HNS")&&!mTpProdId.equals("CAP"))
					handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("FO_OMPWD_W")));
				else {
					TradeInfo trade = new TradeInfo();
					trade.setORDERNO(data[1]);
					// data[2] is guarded by the length check, but data[3] is read before this
					// point, so a shorter array fails earlier anyway.
					if (data.length > 2)
						trade.setONO(data[2]);
					if (pwdTPwd != null) {
						trade.setTPpwd(pwdTPwd.getText().toString().trim());
					}
					// When the trade password dialog is hidden, the saved password overrides
					// whatever was typed, so the stored value wins even if the field is not empty.
					if (TPWD) {
						trade.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
					}
					// CERT64 is set before the raw data is built and signed below, so setupRAWDATA
					// and the signature see the certificate already on the trade.
					if (TPParameters.getInstance().isCERT64()) {
						trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
					}
					trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

					boolean isCACheckValid = true;
					if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {
						isCACheckValid = AccountHelper.isUserCAExist(mActivity, group.getMapUserInfo(), AccountHelper.AccountType.FuturesOptions, onCACheckListener,
								mCustomDialogInterface);

						// Signing runs only when the CA check passed and a RAWEDS template exists.
						// With no template the trade goes out unsigned while isCACheckValid stays
						// true.
						if (isCACheckValid && TPParameters.getInstance().getRAWEDS() != null) {
							Hashtable<String, String> hashtable = TPParameters.getInstance().getRAWEDS();
							hashtable = TPUtil.setupRAWDATA(mActivity, hashtable, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

							String certResult = "";
							// If building the string throws, the error goes to the handler as
							// message 1 and certResult stays "", which formatSign then receives.
							try {
								certResult = TPParameters.getInstance().getRAWEDS_String(hashtable);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
								e.printStackTrace();
							}
							// 憑證簽名
							isCACheckValid = formatSign(trade, certResult);
						}
					}

					// Nothing is sent when the CA check or the signature fails. The password is
					// saved or deleted only after that check passes.
					if (isCACheckValid) {
						if (TPParameters.getInstance().getTPWD() != 0) {
							CheckBox cb = (CheckBox) partview.findViewById(R.id.CB_TPWD);
							if (cb != null) {
								if (cb.isChecked()) {
									// Whether the box is checked decides whether the raw typed
									// password is stored under keyTWPD or any stored one is
									// removed.
									DB_Utility.setPreference(mActivity, keyTWPD, pwdTPwd.getText().toString().getBytes());
								} else {
									DB_Utility.deletePreference(mActivity, keyTWPD);
								}
							}
						}
						String request = TPTelegram.doNewEDS(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);

						// With CAPWD on, the CA password dialog appears when no CA password is
						// stored or when the mode is not 2. Only mode 2 with a stored password
						// sends the request at once.
						if (TPParameters.getInstance().getCAPWD() != 0) {
							if (group.getMapUserInfo().getCAPWD().equals("") || TPParameters.getInstance().getCAPWD() != 2) {
								CAPWD_Dialog(request);
							} else {
								publishTpTradeCommand(filterTag(request), null);
							}
						} else {
							publishTpTradeCommand(filterTag(request), null);
						}

					}
				}
			}
		}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/**
	 * Same flow as delete_EDSEX for the overseas-stock account (GC detail, RAWGDS template,
	 * doGDSEX telegram). The difference is that account-web parameters are applied to the trade
	 * before the saved password is.
	 */
	private void delete_GDSEX(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View partview = inflater.inflate(R.layout.accounts_web_check, null);
		TextView tv = (TextView) partview.findViewById(R.id.TV_Data);
		tv.setText(data[0]);

		final String keyTWPD = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
		EditText etTempTpwd;
		// With long-touch show-password the visible field is et_show_mp, so pwdTPwd must point to
		// it and not to ET_TPWD. Otherwise the check and send would read the hidden, empty field.
		if (accInfo.isLongTouchShowPw) {
			partview.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			partview.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			etTempTpwd =  (EditText) partview.findViewById(R.id.et_show_mp);
			layoutShowPW(partview);
		} else {
			etTempTpwd = (EditText) partview.findViewById(R.id.ET_TPWD);
		}
		final EditText pwdTPwd = etTempTpwd;

		//交易密碼限制10碼
		if (mTpProdId.equals("ESUN")) {
			pwdTPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}

		checkCURPWDInput(1, partview, keyTWPD, checkShowCURRPW("GDSEX", data[3]));
		if(mTpProdId.equals("HNS")||
				mTpProdId.equals("CAP")){
			LinearLayout llNewPw = (LinearLayout)partview.findViewById(R.id.LinearLayout02);
			if (llNewPw != null) {
				((ViewGroup) llNewPw.getParent()).removeView(llNewPw);
			}
		}
		getDialogStyle(mActivity).setTitle("出金取消資訊").setView(partview).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean TPWD = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

				if (data[3].equals("Y") && pwdTPwd.getText().length() <= 0&&!mTpProdId.equals("HNS")&&!mTpProdId.equals("CAP"))
					handler.sendMessage(handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("FO_OMPWD_W")));
				else {
					TradeInfo trade = new TradeInfo();
					trade.setORDERNO(data[1]);
					if (data.length > 2)
						trade.setONO(data[2]);
					if (pwdTPwd != null) {
						trade.setTPpwd(pwdTPwd.getText().toString().trim());
					}
					// The account-web parameters are applied before the saved password and CERT64,
					// so those two can still override anything this call sets on the trade.
					if(accountWebCommand!=null){
						accountWebCommand.setupTradeInfoAccWebParam(mActivity, trade);
					}

					if (TPWD) {
						trade.setTPpwd(IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()))));
					}
					if (TPParameters.getInstance().isCERT64()) {
						trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
					}
					trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

					boolean isCACheckValid = true;
					if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA()) {
						isCACheckValid = AccountHelper.isUserCAExist(mActivity, group.getMapUserInfo(), AccountHelper.AccountType.OverSeasStock, onCACheckListener,
								mCustomDialogInterface);

						if (isCACheckValid && TPParameters.getInstance().getRAWGDS() != null) {
							Hashtable<String, String> hashtable = TPParameters.getInstance().getRAWGDS();
							hashtable = TPUtil.setupRAWDATA(mActivity, hashtable, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

							String certResult = "";
							try {
								certResult = TPParameters.getInstance().getRAWGDS_String(hashtable);
							} catch (Exception e) {
								handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
								e.printStackTrace();
							}
							// 憑證簽名
							isCACheckValid = formatSign(trade, certResult);
						}
					}

					if (isCACheckValid) {
						if (TPParameters.getInstance().getTPWD() != 0) {
							CheckBox cb = (CheckBox) partview.findViewById(R.id.CB_TPWD);
							if (cb != null) {
								if (cb.isChecked()) {
									DB_Utility.setPreference(mActivity, keyTWPD, pwdTPwd.getText().toString().getBytes());
								} else {
									DB_Utility.deletePreference(mActivity, keyTWPD);
								}
							}
						}
						String request = TPTelegram.doGDSEX(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);

						if (TPParameters.getInstance().getCAPWD() != 0) {
							if (group.getMapUserInfo().getCAPWD().equals("") || TPParameters.getInstance().getCAPWD() != 2) {
								CAPWD_Dialog(request);
							} else {
								publishTpTradeCommand(filterTag(request), null);
							}
						} else {
							publishTpTradeCommand(filterTag(request), null);
						}

					}
				}
			}
		}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

	/** 刪除基金申購 本方法訂定此類明細按鈕的處理 */
	private void delete_IS(final String[] data) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View partview = inflater.inflate(R.layout.accounts_web_check, null);
		TextView tv = (TextView) partview.findViewById(R.id.TV_Data);
		tv.setText(data[0]);

		// Unlike the other two methods this is not null-checked, so the layout must contain
		// LinearLayout02.
		LinearLayout llNewPw = (LinearLayout) partview.findViewById(R.id.LinearLayout02);
		((ViewGroup) llNewPw.getParent()).removeView(llNewPw);

		if(this.accInfo.getTPProdID().equals("PSC")){
			getDialogStyle(mActivity).setTitle("刪單確認");			
		}else{
			getDialogStyle(mActivity).setTitle("取消基金申購");
		}

		// getDialogStyle is called again here; the title set above carries over only if it returns
		// the same builder.
		getDialogStyle(mActivity).setView(partview).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				TradeInfo trade = new TradeInfo();
				trade.setStockID(data[1]);
				trade.setORDERNO(data[2]);
				trade.setONO(data[3]);

				if(accountWebCommand!=null){
					accountWebCommand.setupTradeInfoAccWebParam(mActivity, trade);
				}

				if (TPParameters.getInstance().isCERT64()) {
					trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
				}
				trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

				// For the IC account, a RAWID template is signed and a failed signature stops the
				// send. Without a template the raw data is built from the detail fields in data.
				if (group.getMapUserInfo().getSelectICUserDetailInfo().isNeedCA()) {
					if (TPParameters.getInstance().getRAWID() != null) {
						Hashtable<String, String> hashtable = TPParameters.getInstance().getRAWID();
						hashtable = TPUtil.setupRAWDATA(mActivity, hashtable, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);

						String certResult = "";
						try {
							certResult = TPParameters.getInstance().getRAWID_String(hashtable);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
							e.printStackTrace();
						}
						// 憑證簽名
						if (!formatSign(trade, certResult)) {
							return;
						}
					} else {
						RawDataObj rawData = new RawDataObj();
						rawData.setAccount_BID(group.getMapUserInfo().getSelectICUserDetailInfo().getBID());
						rawData.setAccount_AC(group.getMapUserInfo().getSelectICUserDetailInfo().getAC());

						rawData.setfund_del_kd(data[4]);
						//實體單號
						rawData.setfund_ono(data[5]);
						rawData.setfund_ch_kd(data[6]);
						//委託序號
						rawData.setfund_seqno(data[7]);
						//舊投信交易序號
						rawData.setfund_old_txseq(data[8]);
						//新投信交易序號
						rawData.setfund_txseq(data[9]);
						// This overwrites the AC set from getAC() three lines up with the detail's
						// ID, so the ID is what ends up in Account_AC.
						rawData.setAccount_AC(group.getMapUserInfo().getSelectICUserDetailInfo().getID());
						rawData.setAccount_ID(group.getMapUserInfo().getID());
						// getRawData reads the static RawDataExceptions.raw_data, so that field
						// must be set right before the call.
						RawDataExceptions.raw_data=rawData;
						String[] chkAry = RawDataExceptions.getRawData(mActivity,mTpProdId,"12",mTimeMargin);
						treatTradeInfoData(trade,chkAry);
					}
				}

				// keepPage is set before the request is published, so the flag is already in place
				// when the response is handled.
				keepPage = true;
				String request = TPTelegram.W12001ORDER(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);
				publishTpTradeCommand(filterTag(request), null);
			}
		}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
	}

    private boolean formatSign2(TradeInfo aTI, String[] sa_RawData) {
        new Base64();
        aTI.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        aTI.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        aTI.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
        if (TPParameters.getInstance().getCAZERO() != 0)// "12345\0"
            sa_RawData[1] = sa_RawData[1] + '\0';
        sa_RawData[0] = TradeHelper.setupRawData(aTI, sa_RawData);
        FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());

        try {
            aTI.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), sa_RawData[0], TPParameters.getInstance().getP7() == 1));
            return true;
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, accInfo.getMessage("SNP_CASIGN_MSG")));
            return false;
        }
    }

    private String[] emptyArray(String[] aArr, int aSize) {
        String[] rT = aArr;
        if (rT.length < aSize) {
            rT = new String[aSize];
            for (int i = 0; i < rT.length; i++) {
                try {
                    rT[i] = aArr[i];
                } catch (Exception e) {
                    rT[i] = "";
                }
            }
        }
        return rT;
    }

    private String executeQueryDialog(String aName, String aCommand) {
        String rE = "";
        if (aCommand.startsWith("[") || aCommand.startsWith("{")) {
            mCallback.executeQuery(aName, aCommand, null, aCommand);

        } else if (aCommand.startsWith("$")) {
            do$Action(aCommand, false);
        } else {
            rE = processCommand(aCommand, new HashMap<String, String>());
            mCurrentPageCommand = rE;
        }
        return rE;
    }

    // Focus direction matching the arrow currently shown
    private int getCurrentBtnDirection() {
        if (mCurArrowView == R.id.leftArrow) {
            return View.FOCUS_LEFT;
        }
        if (mCurArrowView == R.id.rightArrow) {
            return View.FOCUS_RIGHT;
        }
        return 0;
    }

    private AlertDialog.Builder getDialogStyle(Context context) {
        if (mCustomDialogInterface != null) {
            return mCustomDialogInterface.getCustomDialog(context);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    private void finalDialog() {
        AlertDialog alertdialog = getDialogStyle(mActivity)
                .setMessage(TextUtils.isEmpty(photo1Data) ? accInfo.getMessage("PHOTO_OPEN_TEXT") : photo1Data)
                .setTitle("訊息").setCancelable(false)
                .setPositiveButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();

                    }
                })
                .setNeutralButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        sendCameraTelegram();
                        arg0.dismiss();

                    }
                }).create();

        alertdialog.show();

    }

    private void delete_NAS(final String[] aData) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.accounts_web_check, null);
        ((TextView) view.findViewById(R.id.TV_Data)).setText(aData[0]);

        final String key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
                .getID());
        final EditText passwordField;

        if (accInfo.isLongTouchShowPw) {
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            passwordField = (EditText) view.findViewById(R.id.et_show_mp);
            layoutShowPW(view);
        } else {
            passwordField = (EditText) view.findViewById(R.id.ET_TPWD);
        }
        if(mTpProdId.equals("ESUN")){
            passwordField.setFilters( new InputFilter[] { new InputFilter.LengthFilter(10) } );
            checkPWDInput(view,key,true);
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.CB_TPWD);

        LinearLayout llPWDEdit = (LinearLayout) view
                .findViewById(R.id.LinearLayout02);
        ViewGroup parent = (ViewGroup) llPWDEdit.getParent();
        parent.removeView(llPWDEdit);

        AlertDialog.Builder builder = getDialogStyle(mActivity).setTitle("取消申購資訊").setView(view);

        builder.setPositiveButton(accInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if (mTpProdId.equals("ESUN")) {
                            if (TPParameters.getInstance().getCAPWD() != 0 && (passwordField.getText().length() <= 0)) {
                                handler.sendMessage(handler.obtainMessage(SHOW_TOAST, accInfo.getMessage("A_TPPWD_W")));
                            }
                            boolean isHideTradePPdialog = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
                            if (TPParameters.getInstance().getTPWD() != 0 && !isHideTradePPdialog) {

                                if (checkBox != null && checkBox.isChecked()) {

                                    byte[] TP_PWD = passwordField.getText().toString().getBytes();
                                    DB_Utility.setPreference(mActivity, key, TP_PWD);
                                } else {
                                    DB_Utility.deletePreference(mActivity, key);
                                }
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                String se_ca = passwordField.getText().toString();
                                String mSavePwd = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
                                if (!se_ca.equals(mSavePwd)) {
                                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, accInfo.getMessage("A_CAPWD_W")));
                                    return;
                                }
                                if (checkBox != null && checkBox.isChecked()) {
                                    group.getMapUserInfo().setCAPWD(se_ca);
                                }
                            }
                        }

                        TradeInfo aTI = new TradeInfo();
                        aTI.setStockID(aData[1]);
                        aTI.setORDERNO(aData[2]);
                        aTI.setONO(aData[3]);
                        aTI.setBID(aData[4]);
                        aTI.setAC(aData[5]);
                        if (accountWebCommand != null) {
                            accountWebCommand.setupTradeInfoAccWebParam(mActivity, aTI);
                        }
                        if (TPParameters.getInstance().isCERT64()) {
                            aTI.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                        }
                        aTI.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
                            boolean signOk;
                            if (TPParameters.getInstance().getRAWAD() != null) {
                                Hashtable<String, String> h = TPParameters.getInstance().getRAWAD();
                                h = TPUtil.setupRAWDATA(mActivity, h, aTI, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                                String s_RawData;
                                try {
                                    s_RawData = TPParameters.getInstance().getRAWAD_String(h);
                                } catch (Exception e) {
                                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
                                    e.printStackTrace();
                                    s_RawData = "";
                                }
                                signOk = formatSign(aTI, s_RawData);
                            } else {
                                if (mTpProdId.equals("TCS") || mTpProdId.equals("SLS")) {
                                    RawDataObj obj = new RawDataObj();
                                    UserInfo uift = group.getMapUserInfo();
                                    obj.setAccount_BID(uift.getSelectSCUserDetailInfo().getBID());
                                    obj.setAccount_AC(uift.getSelectSCUserDetailInfo().getAC());
                                    if (mTpProdId.equals("TCS")) {
                                        obj.setAccount_ID(uift.getSelectSCUserDetailInfo().getID());
                                    } else
                                        obj.setAccount_ID(uift.getID());
                                    obj.setAccount_ip(uift.getIP());
                                    obj.setStock_id(aData[1]);
                                    if (mTpProdId.equals("TCS")) {
                                        obj.setsdate(aData[4]);// SDATE
                                        obj.setpdate(aData[5]);// date
                                    } else if (mTpProdId.equals("SLS")) {
                                        obj.setsdate(aData[2]);
                                    }
                                    RawDataExceptions.raw_data = obj;
                                    String[] sa_RawData = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);

                                    signOk = formatSign2(aTI, sa_RawData);
                                } else
                                    signOk = true;
                            }
                            if (!signOk)
                                return;
                        }
                        keepPage = true;

                        String W9102ORDER = TPTelegram.W9102ORDER(group.getMapUserInfo(), aTI, mSN, mIMEI, mTimeMargin, mPid);

                        W9102ORDER = filterTag(W9102ORDER);
                        publishTpTradeCommand(W9102ORDER, null);
                    }
                });
        builder.setNegativeButton(accInfo.getMessage("CANCEL"), null);
        builder.show();

    }

    private String filterTag(String aStr) {
        String rS = aStr;
        if (aStr.indexOf("]") != -1)
            rS = rS.substring(rS.indexOf("]") + 1);
        else if (aStr.indexOf("{") != -1)
            rS = rS.substring(rS.indexOf("}") + 1);
        return rS;

    }

    private String getTabPreference() {
        String rS = AccountHelper.TAB_OFUTURES;
        if (ACO.getLIST() != null) {
            rS = "證券";
        } else if (ACO.getFOLIST() != null) {
            rS = "期權";
        } else if (ACO.getGLIST() != null) {
            rS = AccountHelper.TAB_OSTOCK;
        }

        SharePreferenceManager pm = new SharePreferenceManager(mActivity);
        pm.loadPreference("thi", 0);
        rS = pm.getString("thi", rS);

        return rS;
    }

    private void loadHtml(String aHtml) {
        StringBuffer sb = new StringBuffer()
                .append("<html>")
                .append(ReadCSS())
                .append(aHtml)
                .append("</body></html>");

        webView.loadDataWithBaseURL("file://" + basePath, sb.toString(),
                "text/html", "utf-8", null);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.invalidate();
                stopProgress();
            }
        });
    }

	private void new_AO(final String[] data) {
		final UserInfo userInfo = group.getMapUserInfo();
		View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        ((TextView) view.findViewById(R.id.TV_Data)).setText(data[0]);//產生顯示想要輸入交易密碼的資料
        CheckBox cb_cacode = (CheckBox) view.findViewById(R.id.CB_TPWD);

        EditText edX;
        if(accInfo.isLongTouchShowPw){
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            edX = (EditText) view.findViewById(R.id.et_show_mp);
            layoutShowPW(view);
        }else{
            edX = (EditText) view.findViewById(R.id.ET_TPWD);
        }
        final EditText editText = edX;

        if(mTpProdId.equals("ESUN")){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        if (TPParameters.getInstance().getCAPWD() == 0 && (TPParameters.getInstance().getTPWD()==0 ||
                    accInfo.getTPProdID().equals("SUN"))) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.LinearLayout02);
            ll.setVisibility(View.GONE);
        } else if (TPParameters.getInstance().getTPWD()==1) {
            if (!userInfo.getCAPWD().equals("")) {
                editText.setText(userInfo.getCAPWD());
                cb_cacode.setChecked(true);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            TextView tv = (TextView) view
                    .findViewById(R.id.TV_TPWD);//交易密碼
            tv.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
            editText.setHint(ACCInfo.getMessage("CA_MP"));
            if (!userInfo.getCAPWD().equals("")) {
                editText.setText(userInfo.getCAPWD());
                cb_cacode.setChecked(true);
                if(TPParameters.getInstance().getCAPWD()==2){
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.LinearLayout02);
                    ll.setVisibility(View.GONE);
                }
            }
        }
        if(!checkCACODE()){
        	return;
        }
		AlertDialog.Builder alertDialog = getDialogStyle(mActivity);
		alertDialog.setTitle(ACCInfo.getMessage("AO_TITLE"));
		alertDialog.setView(view);
		alertDialog.setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {//確認
            @Override
			public void onClick(DialogInterface dialog, int which) {

				if(!accInfo.getTPProdID().equals("SUN") && TPParameters.getInstance().getTPWD()!=0 || TPParameters.getInstance().getCAPWD()!=0){//非簡單下單且需要交易密碼
					if(editText.getText().length() <=0){
						Toast.makeText(mActivity, ACCInfo.getMessage("O_TPPWD_W"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
                if (TPParameters.getInstance().getCAPWD()==0 && TPParameters.getInstance().getTPWD()!=0) {
					if (cb_cacode != null && cb_cacode.isChecked()) {
						userInfo.setTPWD(editText.getText().toString());
					} else {
						userInfo.setTPWD("");
					}
				} else if (TPParameters.getInstance().getCAPWD() != 0) {
					if (editText.getText().toString().equals(
								DB_Utility.getPassword(mActivity, mTpProdId, userInfo.getID()))) {
						if (cb_cacode != null && cb_cacode.isChecked()) {
							userInfo.setCAPWD(editText.getText().toString());
						} else {
							userInfo.setCAPWD("");
						}
					} else {
						Toast.makeText(mActivity, ACCInfo.getMessage("O_CAPWD_W"),
								Toast.LENGTH_SHORT).show();	//交易密碼驗證錯誤
						return;
					}
				}

                TradeInfo tradeInfo = new TradeInfo();
                tradeInfo.setStockID(data[1]);

                if(TPParameters.getInstance().isCERT64()){
                    tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                }

				tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));


				if(group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()){
					boolean rawdataSuccess = true;
					if(TPParameters.getInstance().getRAWAO()!=null){
						Hashtable<String, String> rawAO = TPParameters.getInstance().getRAWAO();
						Hashtable<String, String> rawdataForAO = TPUtil.setupRAWDATA(mActivity, rawAO, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
						String rawData = "";
						try {
							rawData = TPParameters.getInstance().getRAWAO_String(rawdataForAO);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
							e.printStackTrace();
						}
						rawdataSuccess = formatSign(tradeInfo, rawData);
					}else if(mTpProdId.equals("TCS") || mTpProdId.equals("SLS")){
						RawDataObj rawData = new RawDataObj();
						UserInfo userInfo = group.getMapUserInfo();
						rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
						rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
						if(mTpProdId.equals("TCS")){
							rawData.setAccount_ID(userInfo.getSelectSCUserDetailInfo().getID());
						}else{
							rawData.setAccount_ID(userInfo.getID());
						}
						rawData.setAccount_ip(userInfo.getIP());
						rawData.setStock_id(data[1]);
						rawData.setsdate(data[2]);
						if(mTpProdId.equals("TCS")){
							rawData.setpdate(data[3]);
						}
						RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "9", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
		   			}else if(mTpProdId.equals("SKIS")){
		   				RawDataObj rawData = new RawDataObj();
		   				UserInfo userInfo = group.getMapUserInfo();
		   				rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
		   				rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
		   				rawData.setStock_id(data[1]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "9", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
		   			}else if(mTpProdId.equals("MLS")){
		   				RawDataObj rawData = new RawDataObj();
		   				UserInfo userInfo = group.getMapUserInfo();
		   				rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
		   				rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
		   				rawData.setAccount_ID(userInfo.getID());
		   				rawData.setAccount_ip(userInfo.getIP());
		   				rawData.setStock_id(data[1]);
		   				rawData.setTrade_date(data[2]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "9", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
		   			}
					else if(mTpProdId.equals("HNS")){

						RawDataObj rawData = new RawDataObj();
						UserInfo userInfo = group.getMapUserInfo();
						rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
						rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
						rawData.setAccount_ID(userInfo.getID());
						rawData.setStock_id(data[1]);
						rawData.setsdate(data[2]);
						RawDataExceptions.raw_data = rawData;
						String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
						rawdataSuccess = formatSign2(tradeInfo, raw_data);
					}
					else if(mTpProdId.equals("DCN")){
						RawDataObj rawData = new RawDataObj();
						tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
						UserInfo userInfo = group.getMapUserInfo();
						rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
						rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
						rawData.setStock_id(data[1]);
						rawData.setStock_ordersum(Integer.parseInt(data[2]));
						rawData.setTrade_date(data[3]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
					}
					else if(mTpProdId.equals("FUL")){
		   				RawDataObj rawData = new RawDataObj();
		   				UserInfo userInfo = group.getMapUserInfo();
		   				rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
		   				rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
		   				rawData.setAccount_ID(userInfo.getID());
		   				rawData.setAccount_ip(userInfo.getIP());
		   				rawData.setStock_id(data[1]);
		   				rawData.setsdate(data[2]);
		   				rawData.setMarket(data[3]);
		   				rawData.setStock_ordersum(Integer.valueOf(data[4]));
		   				rawData.setStock_pricce(data[5]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
					}
					else if(mTpProdId.equals("FSC")){
		   				RawDataObj rawData = new RawDataObj();
		   				UserInfo userInfo = group.getMapUserInfo();
		   				rawData.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID());
		   				rawData.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC());
		   				rawData.setAccount_ID(userInfo.getID());
		   				rawData.setAccount_ip(userInfo.getIP());
		   				rawData.setStock_id(data[1]);
		   				rawData.setsdate(data[6]);
		   				rawData.setMarket(data[3]);
		   				rawData.setStock_ordersum(Integer.valueOf(data[4]));
		   				rawData.setStock_pricce(data[5]);
		   				RawDataExceptions.raw_data = rawData;
		   				String[] raw_data = RawDataExceptions.getRawData(mActivity, mTpProdId, "10", mTimeMargin);
		   				rawdataSuccess = formatSign2(tradeInfo, raw_data);
					}
					if(rawdataSuccess==false){
						return;
					}
				}


				keepPage = true;
				String telegram = TPTelegram.W9101ORDER(
						group.getMapUserInfo(),
						tradeInfo,
						mSN,
						mIMEI,
						mTimeMargin,
						mPid);
				publishTpTradeCommand(filterTag(telegram), null);

                if(mProgress!=null&&!mProgress.isShown()){
                    isNewAO = false;
                    showProgress();
                }
			}
		});

		alertDialog.setNegativeButton(ACCInfo.getMessage("CANCEL"), null);
		alertDialog.show();
	}

	private void new_CO(final String data[]) {
        View conView;
        DO_Dialog = null;
        explain_Dialog = null;
        final UserInfo userInfo = group.getMapUserInfo();
        final TradeInfo tradeInfo = new TradeInfo();
        conView = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_co, null);
        final EditText pwEdit = (EditText) conView.findViewById(R.id.ET_TPWD);
        final CheckBox pwCheckBox = (CheckBox) conView.findViewById(R.id.CB_TPWD);
        final EditText editText = (EditText) conView.findViewById(R.id.et_cawd);
        CheckBox checkBox = (CheckBox) conView.findViewById(R.id.cb_cawd);
        final String key = TPUtil.getSQLiteKey("TWPD", userInfo.getID());
        TextView tv = (TextView) conView.findViewById(R.id.tv_content);

		StringBuffer sb =  new StringBuffer();
        sb.append(Html.fromHtml(URLDecoder.decode(data[1]))).append('\n');
        tv.setText(sb);
		if (data != null && data[2]!=null) {
			if (data[2].equals("Y")) {
    			conView.findViewById(R.id.LinearLayout02).setVisibility(View.VISIBLE);
    			if(data[4]!=null&&data[4].equals("Y")){
    			    checkBox.setVisibility(View.VISIBLE);
                }
    		}
		}
        if (data != null && data[5]!=null && data[5].equals("Y")) {
            conView.findViewById(R.id.pw_layout).setVisibility(View.VISIBLE);
            if(data[7]!=null&&data[7].equals("Y")){
                pwCheckBox.setVisibility(View.VISIBLE);
                if(key!=null && !TextUtils.isEmpty(userInfo.getCAPWD())){
                    pwCheckBox.setChecked(true);
                    pwEdit.setText(userInfo.getCAPWD());
                }
            }
        }

        View customView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_doex_topbar, null);
        AlertDialog.Builder builder = getDialogStyle(mActivity);

        TextView title = (TextView)customView.findViewById(R.id.Dialog_Title);
        title.setText(URLDecoder.decode(data[0]));
        title.setGravity(Gravity.CENTER);

        builder.setCustomTitle(customView);
		builder.setView(conView);
		builder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        if(pwEdit.getText().length()<=0){
                            handler.sendMessage(handler.obtainMessage(SHOW_TOAST,
                                    ACCInfo.getMessage("A_CAPWD_W")));

                        }else {
                            if (pwCheckBox != null && pwCheckBox.isChecked()) {
                                DB_Utility.setPreference(mActivity, key, pwEdit.getText().toString().getBytes());
                                userInfo.setCAPWD(pwEdit.getText().toString());
                                tradeInfo.setTPpwd(pwEdit.getText().toString().trim());
                            } else {
                                DB_Utility.deletePreference(mActivity, key);
                                userInfo.setCAPWD(pwEdit.getText().toString());
                                tradeInfo.setTPpwd(pwEdit.getText().toString().trim());
                            }
                            String telegram = TPTelegram.W1103(
                                    group.getMapUserInfo(),
                                    tradeInfo,
                                    mSN,
                                    mIMEI,
                                    mTimeMargin,
                                    mPid,
                                    group.getMapUserInfo().getID(),
                                    pwEdit.getText().toString(),
                                    "",
                                    data[8],
                                    data[9]
                            );
                            publishTpTradeCommand(filterTag(telegram), null);
                        }

					}
				});
		builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), null);

		DO_Dialog = builder.create();

		DO_Dialog.show();
	}

	// Shows the withdrawal dialog; values[0] is the currency, values[1] the withdrawable limit
	private void new_DO(final String[] values) {

		
		// Both references are cleared before building, so a failed check below never leaves a
		// stale dialog referenced.
		DO_Dialog = null;
		explain_Dialog = null;
		View v ;
		if(isPad){
			v = LayoutInflater.from(mActivity).inflate(
				R.layout.pad_accounts_web_ds, null);
		}else{
			v = LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_ds, null);
		}
		StringBuffer content = new StringBuffer();
		if (TPParameters.getInstance().getCURR().get(values[0]) != null) {
			content.append(ACCInfo.getMessage("DO_CURR_NAME")
					+ TPParameters.getInstance().getCURR()
							.get(values[0]));
		} else {
			content.append(ACCInfo.getMessage("DO_CURR_NAME") + values[0]);
		}
		content.append('\n');
		// An empty limit, or a negative one, leaves the limit line out. A non-numeric, non-empty
		// value makes parseDouble throw before the dialog is shown.
		if (!(values[1].equals(""))) {
			if (Double.parseDouble(values[1]) >= 0) {
				content.append(ACCInfo.getMessage("DO_AMT_LIMIT") + values[1]);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.TV_Data);
		tv.setText(content);
		final EditText et = (EditText) v.findViewById(R.id.ET_Alter);
		et.setText("");
		((TextView) v.findViewById(R.id.TV_Unit)).setText("");
		((TextView) v.findViewById(R.id.TV_AlterTitle)).setText(ACCInfo.getMessage("DO_AMT_INPUT"));
		// When the CA code check fails, the method returns before any dialog is created. DO_Dialog
		// and explain_Dialog are left null from the resets above.
		if (!checkCACODE())
			return;
		String strpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final EditText pwdText = (EditText) v.findViewById(R.id.ET_TPWD);
		Button btn = (Button) v.findViewById(R.id.button_alldo);
		btn.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
		// This dialog passes an empty flag, unlike the DOEX variants, which pass values[3].
		checkCURPWDInput(0, v, strpwd,checkShowCURRPW("DO", ""));
		checkALLInput(v);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TradeInfo info = new TradeInfo();
					info.setCURR(values[0]);
					info.setAMT("");
					info.setDOFLAG("Y");
					// The "withdraw all" path always attaches the raw values array. The
					// typed-amount path attaches it only for the listed product IDs.
					info.settmpDATA(values);
					if (pwdText != null) {
						info.setTPpwd(pwdText.getText().toString().trim());
					}
					DO_Confirm(info);
				}
			});
		//獨立顯示TopBar
			View titleView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_doex_topbar, null);
			AlertDialog.Builder doConfirm = getDialogStyle(mActivity);
			doConfirm.setCustomTitle(titleView);
			doConfirm.setView(v);
		// The notice dialog is built only when isPayExplain is set. Otherwise BTN_explain keeps
		// its layout visibility and has no click handler.
		if(ACCInfo.getInstance().isPayExplain){
			final AlertDialog.Builder  ab = getDialogStyle(mActivity);
			ab.setTitle("注意事項");
			titleView.findViewById(R.id.BTN_explain).setVisibility(View.VISIBLE);
			titleView.findViewById(R.id.BTN_explain).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The same builder is shown again on every tap, so each tap opens a new notice
					// dialog.
					ab.show();
				}
			});
			// The notice dialog's positive button has an empty handler, so it only dismisses the
			// notice.
			ab.setPositiveButton(ACCInfo.getMessage("確定"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ab.setMessage(Html.fromHtml(ACCInfo.getMessage("EXPLAIN_MESSAGE")));
		}
			doConfirm.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The password check here depends on the global CURRTPWD setting, not on a
					// per-call flag as in the other withdrawal dialogs. When CURRTPWD is 0, an
					// empty password field is accepted.
					if (TPParameters.getInstance().getCURRTPWD() != 0
							&& pwdText.getText().length() <= 0) {
						handler.sendMessage(handler.obtainMessage(SHOW_TOAST, accInfo
								.getMessage("FO_OMPWD_W")));// 請輸入交易密碼
					} else {
						if (et.getText().length() <= 0)
							handler.sendMessage(handler.obtainMessage(SHOW_TOAST, accInfo
									.getMessage("FO_EMPTY_DO")));// 請輸入出金金額
						else {
							// Both sides are parsed as doubles, so a non-numeric amount or an
							// empty values[1] throws here. Equal amounts pass, e.g. 500 against a
							// limit of 500 goes on to DO_Confirm.
							if(Double.valueOf(et.getText().toString()) > Double.valueOf(values[1])){
								handler.sendMessage(handler.
										obtainMessage(SHOW_TOAST, accInfo.getMessage("出金委託金額不可大於可出金金額")));
							}else{
								TradeInfo info = new TradeInfo();
								info.setCURR(values[0]);
								info.setAMT(et.getText().toString());
								if (pwdText != null) {
									info.setTPpwd(pwdText.getText().toString().trim());
								}
								// tmpDATA is attached only for these product IDs. For every other
								// product the raw values array is not passed on to DO_Confirm.
								if ((mTpProdId.equals("TCS") || mTpProdId
										.equals("HNS")) || mTpProdId.equals("SKIS")|| mTpProdId.equals("DCN")) {
									info.settmpDATA(values);
								}
								DO_Confirm(info);
							}
						}
					}
				}
			});
			// A null listener means Cancel only dismisses the dialog.
			doConfirm.setNegativeButton(ACCInfo.getMessage("CANCEL"),null);
		

		DO_Dialog = doConfirm.create();
		DO_Dialog.show();
	}

	// Shows the withdrawal application dialog; values[3] tells whether the trade password is required
	private void new_DOEX(final String[] values) {
		DO_Dialog = null;
		View v ;
		if(isPad){
			v= LayoutInflater.from(mActivity).inflate(
				R.layout.pad_accounts_web_ds, null);
		}else{
			v= LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_ds, null);
		}
		StringBuffer content = new StringBuffer();
		if (TPParameters.getInstance().getCURR().get(values[0]) != null) {
			content.append(ACCInfo.getMessage("DO_CURR_NAME")
					+ TPParameters.getInstance().getCURR()
							.get(values[0]));
		} else {
			content.append(ACCInfo.getMessage("DO_CURR_NAME") + values[0]);
		}
		content.append('\n');
		if (!(values[1].equals(""))) {
			if (Double.parseDouble(values[1]) >= 0) {
				content.append(ACCInfo.getMessage("DO_AMT_LIMIT") + values[1]);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.TV_Data);
		tv.setText(content);
		final EditText et = (EditText) v.findViewById(R.id.ET_Alter);
		et.setText("");
		((TextView) v.findViewById(R.id.TV_Unit)).setText("");
		((TextView) v.findViewById(R.id.TV_AlterTitle)).setText(ACCInfo.getMessage("DO_AMT_INPUT"));
		if (!checkCACODE())
			return;
		String strpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final EditText pwdText = (EditText) v.findViewById(R.id.ET_TPWD);
		Button btn = (Button) v.findViewById(R.id.button_alldo);
		btn.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
		checkCURPWDInput(0, v, strpwd, checkShowCURRPW("DOEX", values[3]));
		checkALLInput(v);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TradeInfo info = new TradeInfo();
				info.setCURR(values[0]);
				info.setAMT("");
				info.setDOFLAG("Y");
				if (pwdText != null) {
					info.setTPpwd(pwdText.getText().toString().trim());
				}
				// values[4] is optional. A four-element array simply leaves PARAM unset.
				if (values.length > 4) {
					info.setPARAM(values[4]);
				}
				DO_Confirm(info);
			}

		});
		AlertDialog.Builder doConfirm = getDialogStyle(mActivity);
		doConfirm.setTitle("出金申請資訊");
		doConfirm.setView(v);
		doConfirm.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// values[3] must equal exactly "Y" to require the password. Any other
						// value, including lowercase, skips the check.
						if (values[3].equals("Y")
								&& pwdText.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(SHOW_TOAST, accInfo
									.getMessage("FO_OMPWD_W")));// 請輸入交易密碼
						} else {
							if (et.getText().length() <= 0)
								handler.sendMessage(handler.obtainMessage(
										2,
										accInfo.getMessage("FO_EMPTY_DO")));// 請輸入出金金額
							else {
								TradeInfo info = new TradeInfo();

								info.setCURR(values[0]);
								info.setAMT(et.getText().toString());
								if (pwdText != null) {
									info.setTPpwd(pwdText.getText().toString().trim());
								}
								if (mTpProdId.equals("TCS")
										|| mTpProdId.equals("SKIS")){
									info.settmpDATA(values);
								}
								else if (mTpProdId.equals("DCN")){
									info.settmpDATA(values);
								} else if(TPParameters.getInstance().getRAWDO()==null){
									info.settmpDATA(values);
								}
								if (values.length > 4) {
									info.setPARAM(values[4]);
								}
								DO_Confirm(info);
							}
						}
					}
				});
		doConfirm.setNegativeButton(ACCInfo.getMessage("CANCEL"),null);

		DO_Dialog = doConfirm.create();
		DO_Dialog.show();
	}

	// Shows the foreign-currency withdrawal application dialog, confirmed through EDO_Confirm
	private void new_EDOEX(final String[] values) {
		DO_Dialog = null;
		View v ;
		if(isPad){
			v = LayoutInflater.from(mActivity).inflate(
				R.layout.pad_accounts_web_ds, null);
		}else{
			v = LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_ds, null);
		}
		StringBuffer content = new StringBuffer();
		if (TPParameters.getInstance().getCURR().get(values[0]) != null) {
			content.append(ACCInfo.getMessage("DO_CURR_NAME")
					+ TPParameters.getInstance().getCURR()
							.get(values[0]));
		} else {
			content.append(ACCInfo.getMessage("DO_CURR_NAME") + values[0]);
		}
		content.append('\n');
		if (!(values[1].equals(""))) {
			if (Double.parseDouble(values[1]) >= 0) {
				content.append(ACCInfo.getMessage("DO_AMT_LIMIT") + values[1]);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.TV_Data);
		tv.setText(content);
		final EditText et = (EditText) v.findViewById(R.id.ET_Alter);
		et.setText("");
		((TextView) v.findViewById(R.id.TV_Unit)).setText("");
		((TextView) v.findViewById(R.id.TV_AlterTitle)).setText(ACCInfo.getMessage("DO_AMT_INPUT"));
		if (!checkCACODE())
			return;
		String strpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final EditText pwdText = (EditText) v.findViewById(R.id.ET_TPWD);
		Button btn = (Button) v.findViewById(R.id.button_alldo);
		btn.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
		checkCURPWDInput(0, v, strpwd, checkShowCURRPW("EDOEX", values[3]));
		checkALLInput(v);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TradeInfo info = new TradeInfo();
				info.setCURR(values[0]);
				// The withdraw-all path also sets ECURR. The typed-amount path below sets only
				// CURR.
				info.ECURR=(values[0]);
				info.setAMT("");
				info.setDOFLAG("Y");
				if (pwdText != null) {
					info.setTPpwd(pwdText.getText().toString().trim());
				}
				if (values.length > 4) {
					info.setPARAM(values[4]);
				}
				EDO_Confirm(info);
			}
		});
		
		//獨立顯示TopBar
		View titleView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_doex_topbar, null);
		AlertDialog.Builder doConfirm = getDialogStyle(mActivity);
		doConfirm.setTitle("出金申請資訊");
		// setCustomTitle replaces the text title set just above.
		doConfirm.setCustomTitle(titleView);
		doConfirm.setView(v);
	
		if(ACCInfo.getInstance().isPayExplain){
			final AlertDialog.Builder  ab = getDialogStyle(mActivity);
			ab.setTitle("注意事項");
			titleView.findViewById(R.id.BTN_explain).setVisibility(View.VISIBLE);
			titleView.findViewById(R.id.BTN_explain).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					ab.show();
				}
			});
			ab.setPositiveButton(ACCInfo.getMessage("確定"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			ab.setMessage(Html.fromHtml(ACCInfo.getMessage("EO_EXPLAIN_MESSAGE")));
		}
	
		doConfirm.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (values[3].equals("Y")
								&& pwdText.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(SHOW_TOAST, accInfo
									.getMessage("FO_OMPWD_W")));// 請輸入交易密碼
						} else {
							if (et.getText().length() <= 0)
								handler.sendMessage(handler.obtainMessage(
										2,
										accInfo.getMessage("FO_EMPTY_DO")));// 請輸入出金金額
							else {
								TradeInfo info = new TradeInfo();
								info.setCURR(values[0]);
								info.setAMT(et.getText().toString());
								if (pwdText != null) {
									info.setTPpwd(pwdText.getText().toString()
											.trim());
								}
								// This follows the same tmpDATA rule as new_DOEX: always for these
								// three products, otherwise only when RAWDO is null.
								if (mTpProdId.equals("TCS")
										|| mTpProdId.equals("SKIS") || mTpProdId.equals("DCN")) {
									info.settmpDATA(values);

								} else {
									if(TPParameters.getInstance().getRAWDO()==null){
										info.settmpDATA(values);	
									}
								}
								if (values.length > 4) {
									info.setPARAM(values[4]);
								}
								EDO_Confirm(info);
							}
						}
					}
				});
		doConfirm.setNegativeButton(ACCInfo.getMessage("CANCEL"), null);
		
		DO_Dialog = doConfirm.create();
		DO_Dialog.show();
	}

	// Shows the withdrawal dialog built on the GCURR currency table; values[2] is the limit,
	// values[4] tells whether the trade password is required
	private void new_GDOEX(final String[] values) {
		DO_Dialog = null;
		View v ;
		if(isPad){
			v= LayoutInflater.from(mActivity).inflate(
				R.layout.pad_accounts_web_ds, null);
		}else{
			v= LayoutInflater.from(mActivity).inflate(
					R.layout.accounts_web_ds, null);
		}
		StringBuffer content = new StringBuffer();
		final String aaa001Curr = values[0];
		String beg = "";
		// This logs the size of the CURR table, although the lookup below uses GCURR.
		Logger.debug("TPParameters.getInstance().getCURR().size() : "
				+ TPParameters.getInstance().getCURR().size());
		// When GCURR has entries, values[0] must be one of its keys, or toString() on the null
		// lookup throws. An empty GCURR falls back to the raw currency code.
		if (TPParameters.getInstance().getGCURR().size() > 0) {
			beg = (TPParameters.getInstance().getGCURR()
					.get(values[0])).toString();
		} else {
			beg = aaa001Curr;
		}

		content.append(ACCInfo.getMessage("DO_CURR_NAME") + beg);
		content.append('\n');
		if (!(values[2].equals(""))) {
			if (Double.parseDouble(values[2]) >= 0) {
				content.append(ACCInfo.getMessage("DO_AMT_LIMIT") + values[2]);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.TV_Data);
		tv.setText(content);
		final EditText et = (EditText) v.findViewById(R.id.ET_Alter);
		et.setText("");
		((TextView) v.findViewById(R.id.TV_Unit)).setText("");
		((TextView) v.findViewById(R.id.TV_AlterTitle)).setText(ACCInfo.getMessage("DO_AMT_INPUT"));
		if (!checkCACODE())
			return;
		String strpwd = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final EditText pwdText = (EditText) v.findViewById(R.id.ET_TPWD);
		Button btn = (Button) v.findViewById(R.id.button_alldo);
		// The withdraw-all button is wired only when GDOFLAG is 1. Any other value hides it, so
		// only the typed-amount path remains.
		if (TPParameters.getInstance().getGDOFLAG() == 1) {
			btn.setTextAppearance(mActivity,
					android.R.style.TextAppearance_Medium);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TradeInfo info = new TradeInfo();
					info.setCURR(values[0]);
					// The "withdraw all" path sends a fixed fourteen-digit amount instead of the
					// typed value. Unlike the other handlers it reads values[5] without a length
					// check, so a shorter array throws here.
					info.setAMT("99999999999999");
					info.setDOFLAG("Y");
					info.setPARAM(values[5]);
					info.setMARK(values[1]);
					if (pwdText != null) {
						info.setTPpwd(pwdText.getText().toString().trim());
					}
					GDO_Confirm(info);
				}
			});
		} else {
			btn.setVisibility(View.GONE);
		}
		checkCURPWDInput(0, v, strpwd, checkShowCURRPW("GDOEX", values[4]));
		checkALLInput(v);
		AlertDialog.Builder doConfirm = getDialogStyle(mActivity);
		doConfirm.setTitle("出金申請資訊");
		doConfirm.setView(v);
		doConfirm.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here the password requirement comes from values[4]. The other dialogs
						// read it from values[3] or from CURRTPWD.
						if (values[4].equals("Y")
								&& pwdText.getText().length() <= 0) {
							handler.sendMessage(handler.obtainMessage(SHOW_TOAST, accInfo
									.getMessage("FO_OMPWD_W")));// 請輸入交易密碼
						} else {
							if (et.getText().length() <= 0)
								handler.sendMessage(handler.obtainMessage(
										2,
										accInfo.getMessage("FO_EMPTY_DO")));// 請輸入出金金額
							else {
								TradeInfo info = new TradeInfo();

								info.setCURR(values[0]);
								info.setMARK(values[1]);
								// values[5] is optional on this path. Without it, PARAM stays
								// unset.
								if (values.length > 5) {
									info.setPARAM(values[5]);
								}
								info.setAMT(et.getText().toString());
								if (pwdText != null) {
									info.setTPpwd(pwdText.getText().toString()
											.trim());
								}
								GDO_Confirm(info);
							}
						}
					}
				});
		doConfirm.setNegativeButton(ACCInfo.getMessage("CANCEL"),null);

		DO_Dialog = doConfirm.create();
		DO_Dialog.show();
	}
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
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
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

	/**
	 * 設定有商品但無剔除彈跳視窗或庫存,只按鈕彈跳視窗
	 * 
	 * @param data
	 *            String[]
	 * @param btnName
	 *            String[]
	 * @param isFOStockorder
	 *            boolean
	 */
	private void setSOActionPopUpWindow(final String[] data,
			final String[] btnName, final boolean isFOStockorder) {
		List<View> list = new ArrayList<View>();
		List<String[]> action = new ArrayList<String[]>();

		// Each button label adds its view in button order. Labels other than the three listed add
		// nothing, so the list can be shorter than btnName.
		for (String s : btnName) {
			if (s.equals("刪單")) {
				list.add(deleteStock(data, isFOStockorder));
			} else if (s.equals("改量")) {
				if (isFOStockorder) {
					list.add(AlterSTOCK(formatSPtoSS(data)));
				} else {
					list.add(AlterSTOCK(data));
				}
			} else if (s.equals("改價")) {
				list.add(mCallback.addChangeSOStock(data));
			}
		}
		mCallback.showSOActionPopUpWindow(btnName, list, data, isFOStockorder);
		mCallback.getStkSOActionPopUpWindow(data);
	}

	/**
	 * 設定交易資訊的憑證資料並簽章
	 * 
	 * @param c
	 *            TradeInfo
	 * @param data
	 *            String[]
	 */
	private void treatTradeInfoData(TradeInfo c, String[] data) {
		Base64 base = new Base64();
		c.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group
				.getMapUserInfo().getID()));
		c.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group
				.getMapUserInfo().getID()));
		c.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group
				.getMapUserInfo().getID()));
		// DCN overrides the generic setup: the cert ID becomes the CN, the serial moves to CASN,
		// and the raw data is the Base64 of data[1]. MD5 is turned off globally through the
		// singleton.
		if (mTpProdId.equals("DCN")) {
			// 關閉 MD5
			TPParameters.getInstance().setMD5(0);

			c.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group
					.getMapUserInfo().getID()));
			c.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId,
					group.getMapUserInfo().getID()));
			c.setRawData(base.encode(IOUtility.readBytes(data[1])));
		} else {
			// For other products, data[0] is replaced in place with the raw data built by
			// TradeHelper, and that value is then signed.
			data[0] = TradeHelper.setupRawData(c, data);
		}

		FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group
				.getMapUserInfo().getID());
		try {
			// If signing fails, the user sees SNP_CASIGN_MSG and signCA stays unset. The caller
			// cannot tell from the return value that this happened.
			c.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group
					.getMapUserInfo().getID(), data[0], TPParameters
					.getInstance().getP7() == 1));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("S2=pid==" + mTpProdId + "\nuid=="
					+ group.getMapUserInfo().getID() + "\ndata==" + data[0]
					+ "\n" + mTimeMargin + "\n" + e.getMessage());
			handler.sendMessage(handler.obtainMessage(SHOW_DIALOG,
					ACCInfo.getMessage("SNP_CASIGN_MSG")));
			return;
		}

	}

	/**
	 * 期貨改價檢查輸入改價欄位是否合法
	 * 
	 * @param v
	 * @param changePrice
	 * @return String
	 */
	private String validateFOChangePrice(final View v, final String changePrice) {

		String msgValue = null;

		String msg = ACCInfo.getMessage("FO_P_EMPTY");

		if (TextUtils.isEmpty(changePrice)) {
			return msg;
		} else {

			if (StringUtil.hasFullCharacter(changePrice)) {
				return ACCInfo.getMessage("ERROR_FULL_TYPE_CHAR");
			}

			// 請注意：在價格欄位，若輸入「-」字元，驗證會通過
			boolean isMatch = false;
			try {
				// Accepts an optional leading minus, an integer part and an optional fraction with
				// at least one digit; "1." or ".5" fail and get the FO_P_EMPTY message, not a
				// format-specific one.
				isMatch = changePrice.matches("^[-]?\\d+(\\.\\d+)?$");
				if (!isMatch) {
					return msg;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return msg;
			}

		}

		// The length limits apply only to CBS; every other product returns null once the format
		// check passes. A leading minus sign counts toward the integer length.
		if (mTpProdId.toUpperCase(Locale.US).equals("CBS")) {

			if (!TextUtils.isEmpty(changePrice)) {
				msgValue = changePrice;

				if (msgValue.contains(".")) {
					// The regex above allows at most one dot with digits on both sides, so the
					// split always yields exactly two parts here. For example "12345.6789" passes
					// (5 and 4 digits) and "123456.1" is rejected.
					final String strChkSizePrice[] = msgValue.split("\\.");
					final int integerLen = strChkSizePrice[0].length();
					final int decLen = strChkSizePrice[1].length();

					if (integerLen > 5 || decLen > 4) {
						return ACCInfo.getInstance().getMessage(
								"STOCK_PRICE_LIMIT_MSG", "\n");
					}
				} else {

					final int strSiz = msgValue.length();

					if (strSiz > 5) {
						return ACCInfo.getInstance().getMessage(
								"STOCK_PRICE_LIMIT_MSG", "\n");
					}

				}
			}

		}
		return null;
	}

	public void CameraDialog(String msg, final boolean second) {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		View takePto = factory.inflate(R.layout.camera_view, null);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SurfaceView surfaceView = (SurfaceView) takePto
				.findViewById(R.id.surfaceView1);
		imageView1 = (ImageView) takePto.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isImageLarge) {
					isImageLarge = false;
					// 100dp is converted to pixels for the small preview; the large state uses -1
					// (MATCH_PARENT) for both sides.
					int i = (int) (100 * mActivity.getResources()
							.getDisplayMetrics().density);
					ViewGroup.LayoutParams params = imageView1.getLayoutParams();
					params.height = i;
					params.width = i;
					imageView1.setLayoutParams(params);
				} else {
					isImageLarge = true;
					ViewGroup.LayoutParams params = imageView1.getLayoutParams();
					params.height = -1;
					params.width = -1;
					imageView1.setLayoutParams(params);
				}
			}

		});
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);

		getDialogStyle(mActivity).setView(takePto)
				.setTitle(msg)
				.setCancelable(false)
				.setPositiveButton("上傳", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (checkImageData()) {
							closeDialog(dialog);
							// The first dialog uploads photoPath1 and then opens the second
							// dialog. The second uploads photoPath2 and then shows the final
							// dialog. Nothing happens until checkImageData() passes.
							if (second)
								sendPhotoFile(photoPath2);
							else
								sendPhotoFile(photoPath1);
							if (!second)
								callCameraDialog2();
							else
								finalDialog();
						} else {
							keepDialog(dialog);
						}
					}
				}).setNegativeButton(("取消"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						closeDialog(dialog);
					}
				}).setNeutralButton("拍照", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 讓對話框在按下拍照後不會關閉
						try {
							// Clearing the dialog's mShowing flag by reflection keeps the dialog
							// open after the take-photo button is pressed. If the field lookup
							// fails, the exception is only printed and the dialog closes as usual.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// camera stays null when the surface callback could not open it.
						if (camera != null) {
							camera.autoFocus(autoFocusCallback);
						}

					}
				}).create().show();
	}

	/**
	 * 依資料開啟網址: 0 外部瀏覽器, 1 外部瀏覽器並離開程式, 2/3 新頁面或目前網頁
	 * 
	 * @param data
	 *            String[]
	 */
	public void ShowURLData(String[] data) {
		// The layout is data[0] = new-page flag ("N" means reuse the current page), data[1] = open
		// type, and data[3] = URL. A non-numeric data[1] throws NumberFormatException here,
		// outside the try block.
		boolean isNewPage = !data[0].equals("N");
		int type = Integer.parseInt(TPUtil.trim(data[1]));
		String url = data[3];
		// URLs containing "touchstock" go to the menu handler and never reach the type switch,
		// even when mCallback is null.
		if (url.contains("touchstock")) {
			if (mCallback != null) {
				mCallback.showMenuFeatures(url);
			}
			return;
		}
		try {
			switch (type) {
			case 0:
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				break;
			case 1:
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				if (mCallback != null) {
					mCallback.onExitApp();
				}
				break;
			case 2:
			case 3:
				if (isNewPage) {
					if (mCallback != null) {
						mCallback.showNewWebPage(data);
					}
				} else {
					webView.loadUrl(url);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(SHOW_DIALOG,
					ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
		}
	}

	public void UpdateEO(String data, String jsFunction) {
		if (webView != null) {
			// 跳脫字串內的引號, 避免破壞 JavaScript 語法
			String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'");
			String script = "javascript:" + jsFunction + "('" + escaped + "')";
			webView.loadUrl(script);
		}
	}

	public void WVLoadUrl(final String url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@SuppressLint("JavascriptInterface")
	public void addJavaScriptListener(Object listener) {
		WebView view = webView;
		if (view != null) {
			view.addJavascriptInterface(listener, "external");
			ACCInfo info = ACCInfo.getInstance();
			// Only for SNP and BOT on API 17 and below, the accessibility bridge interfaces are
			// removed after "external" is registered.
			if ((info.getTPProdID().equals("SNP") || info.getTPProdID().equals("BOT"))
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			}
		}
	}

	public void addPageInfo(AccountsObject object, String title) {
		pageInfoHelper.add(new AccountPageInfoHelper.PageInfo(object, title));
	}

	/**
	 * 判斷是否要修改交易密碼的密碼提示方塊
	 * 
	 * @param view
	 *            View
	 * @param key
	 *            String
	 * @param isAutoSetEquityData
	 *            boolean
	 */
	public void checkPWDInput(final View view, final String key,
			final boolean isAutoSetEquityData) {

		final boolean isTPWDhide = DB_Utility.checkTradePwDialogHide(
				mActivity, group.getMapUserInfo().getID());

		// The trade password is needed only when TPWD is enabled and the user has not hidden its
		// dialog. The CA password depends only on CAPWD.
		final boolean isTPWD = (TPParameters.getInstance().getTPWD() != 0)
				&& !isTPWDhide;

		final boolean isCAPWD = TPParameters.getInstance().getCAPWD() != 0;

		EditText etPassword = null;

		if (accInfo.isLongTouchShowPw) {
			// With long-touch display enabled, the plain field is hidden and et_show_mp is used
			// instead. If ET_TPWD is absent, etPassword ends up null, and the ESUN filter below
			// would then throw.
			if (view.findViewById(R.id.ET_TPWD) != null) {
				view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
				view.findViewById(R.id.et_show_mp_eye).setVisibility(
						View.VISIBLE);
				etPassword = (EditText) view.findViewById(R.id.et_show_mp);
				layoutShowPW(view);
			} else {
				etPassword = (EditText) view.findViewById(R.id.ET_TPWD);
			}
		} else {
			etPassword = (EditText) view.findViewById(R.id.ET_TPWD);
		}

		final TextView tvPWTitle = (TextView) view.findViewById(R.id.TV_TPWD);

		// ESUN 密碼長度限制
		if (mTpProdId.equals("ESUN")) {
			etPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });// 10碼
		}

		// When neither password applies, the whole password block is detached from the view.
		if (!(isAutoSetEquityData && isTPWD) && !isCAPWD) {
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.LinearLayout02);
			if (ll != null && ll.getParent() != null)
				((ViewGroup) ll.getParent()).removeView(ll);

			return;
		}

		if (isAutoSetEquityData && isTPWD) {

			// This repeats the hide check from above. isTPWD is already false when the dialog is
			// hidden, so this branch cannot be reached with a true result.
			if(DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID())){
				LinearLayout ll = (LinearLayout) view
						.findViewById(R.id.LinearLayout02);
				if (ll != null && ll.getParent() != null)
					((ViewGroup) ll.getParent()).removeView(ll);

				return;
			}
			
			//是否不提供記忆交易密码: 1:提供, 0:不提供
			switch (TPParameters.getInstance().getKPTPWD()) {
			case 0:
				CheckBox cb = (CheckBox) view.findViewById(R.id.CB_TPWD);
				if (cb != null && cb.getParent() != null)
					((ViewGroup) cb.getParent()).removeView(cb);
				break;
			case 1:
				tvPWTitle.setText(ACCInfo.getMessage("TPWD_TITLE"));
				byte[] bEncode = DB_Utility.getPreference(mActivity, key);
	
				if (bEncode != null) {
					EditText et = (EditText) view.findViewById(R.id.ET_TPWD);
					// The saved password is always restored into ET_TPWD, even when etPassword
					// points at et_show_mp.
					et.setText(IOUtility.readString(bEncode));
	
					CheckBox cbTPWD = (CheckBox) view.findViewById(R.id.CB_TPWD);
					cbTPWD.setChecked(true);
				}
				break;

			}
		} else {
			tvPWTitle.setText(ACCInfo.getMessage("CAPWD_TITLE"));
			
			//是否記忆憑證密碼 1:記忆憑證密碼, 2:連憑證密碼儲存打勾都不顯示
			int kpCAPWD = TPParameters.getInstance().getCAPWD();
			
			final boolean isAutoInputCAPW = !TextUtils.isEmpty(group.getMapUserInfo().getCAPWD());

			if (kpCAPWD != 0) {
				etPassword.setHint(ACCInfo.getMessage("CA_MP"));

				if (isAutoInputCAPW) {
					etPassword.setText(group.getMapUserInfo().getCAPWD());
					CheckBox cb = (CheckBox) view.findViewById(R.id.CB_TPWD);
					cb.setChecked(true);
					
					// kpCAPWD 2 hides the entire password row once a stored CA password has been
					// filled in.
					if(kpCAPWD == 2) {
						LinearLayout myLinearData = (LinearLayout) view
								.findViewById(R.id.LinearLayout02);
						myLinearData.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 期貨改價彈跳視窗
	 * @param context
	 * @param v
	 * @param result
	 */
	private void showChangeFOStockDialog(final Context context,
			final View v, final String[] result) {

		final String tpwdKey = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
				.getID());
		final CheckBox cbFOTPWD = (CheckBox) v.findViewById(R.id.CB_TPWD);

		final EditText etFOPassword = getFOAlterPricePassword(v);
		getDialogStyle(mActivity).setTitle("改價資訊")
		.setView(v)
		.setPositiveButton(ACCInfo.getMessage("OK"), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newPrice = "";
						boolean isTPWDhide = DB_Utility
								.checkTradePwDialogHide(context,group.getMapUserInfo().getID());
						// step0. validate input data
						if ((TPParameters.getInstance().getTPWD() != 0 && !isTPWDhide)
								|| TPParameters.getInstance().getCAPWD() != 0) {
							// An empty password is rejected whenever either password type is
							// required.
							if (etFOPassword.getText().length() <= 0) {
								handler.sendMessage(handler.obtainMessage(SHOW_TOAST,
										ACCInfo.getMessage("A_TPPWD_W")));
								return;
							}
						}
						// step1. check tpwd
						if (TPParameters.getInstance().getTPWD() != 0 && !isTPWDhide) {
						if (cbFOTPWD != null && cbFOTPWD.isChecked()) {
							DB_Utility.setPreference(mActivity, tpwdKey,
								etFOPassword.getText().toString().getBytes());
						} else {
							DB_Utility.deletePreference(mActivity, tpwdKey);
						}
						} else if (TPParameters.getInstance().getCAPWD() != 0) {
							if (!etFOPassword
									.getText()
									.toString()
									.equals(DB_Utility.getPassword(mActivity,
											mTpProdId, group.getMapUserInfo()
													.getID()))) {
							handler.sendMessage(handler.obtainMessage(SHOW_DIALOG,
									ACCInfo.getMessage("A_CAPWD_W")));
							return;
							}
						if (cbFOTPWD != null && cbFOTPWD.isChecked()) {
							group.getMapUserInfo().setCAPWD(
									etFOPassword.getText().toString());
						}
					}
					// step2. validate new price data
					newPrice = ((EditText) v.findViewById(R.id.ET_AlterPrice)).getText().toString().trim();
					// The market-order labels map to the codes M and N and skip numeric
					// validation.
					if (newPrice.equals("市價")) {
						newPrice = "M";
					} else if (newPrice.equals("範圍市價")) {
						newPrice = "N";
					} else {
						String validateMsg = validateFOChangePrice(v, newPrice);
						if (!TextUtils.isEmpty(validateMsg)) {
							handler.sendMessage(handler.obtainMessage(SHOW_DIALOG,
									validateMsg));
							return;
						}
					}
					// step3. create trade info
					String tag = "";
					// ROD leaves the tag empty; FOK sets "1" and IOC sets "2". If no button is
					// checked, the tag also stays empty.
					if (!((RadioButton) v.findViewById(R.id.RB_ROD))
							.isChecked()) {
						if (((RadioButton) v.findViewById(R.id.RB_FOK))
								.isChecked()) {
							tag = "1";
						} else if (((RadioButton) v.findViewById(R.id.RB_IOC))
								.isChecked()) {
							tag = "2";
						}
					}
					TradeInfo c = new TradeInfo();
					c.setOriginalVol(result[1]);
					c.setChangeVol(result[2]);
					c.setORDERNO(result[4]);
					c.setONO(result[5]);
					c.setORDERPRICE(newPrice);
					c.setPrice(newPrice);
					c.setORCN(tag);
					if (accountWebCommand != null)
						accountWebCommand.setupTradeInfoAccWebParam(mActivity,
								c);

					if (etFOPassword != null) {
						c.setTPpwd(etFOPassword.getText().toString().trim());
					}
					// When the password dialog is hidden, the saved trade password replaces
					// whatever was typed.
					if (isTPWDhide) {
						c.setTPpwd(IOUtility.readString(DB_Utility.getPreference(
								context, TPUtil.getSQLiteKey("TWPD", group
										.getMapUserInfo().getID()))));
					}
					if (TPParameters.getInstance().isCERT64()) {
						c.setCERT64(AccountUtility.getCERT64(context, group
								.getMapUserInfo()));
					}
					c.setOU(FS_DB_Utility.getFSOU(context, mTpProdId, group
							.getMapUserInfo().getID()));

					if (group.getMapUserInfo().getSelectFCUserDetailInfo()
							.isNeedCA()) {
						// The CA raw data is set up only for accounts that need CA, and must be
						// done before the telegram is built.
						setupFOTradeChangeRawData(context, c, result, newPrice, tag);
					}
					// step4. redirect command with trade info
					String FOTradeChangeCmd = TPTelegram.doFOTradeChange(
							group.getMapUserInfo(), c, mSN, mIMEI, mTimeMargin, mPid);
					publishTpTradeCommand(filterTag(FOTradeChangeCmd), null);
				}
			}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
		.show();
	} // end of showChangeFOStockDialog

	public View checkConfirmDialog4Esun(final String[] data,
			final boolean isDeleteStock) {
		String msg = data[0];
		if (isDeleteStock) {
			msg = data[0] + " 是否要刪單?";
		}
		View confirmFOData = null;
		if (mTpProdId.equals("ESUN")) {

			OrderBoxV2 orderBox = new OrderBoxV2(mActivity, mTpProdId);
			// isCAPWDsign is true when no CA password is stored; the confirm view is built only
			// when one is stored. getCAPWD() must not return null here.
			boolean isCAPWDsign = group.getMapUserInfo().getCAPWD().equals("");

			if (!orderBox.getComfirmStatu() && !isCAPWDsign) {

				LayoutInflater factory = LayoutInflater.from(mActivity);
				confirmFOData = factory.inflate(R.layout.accounts_web_check,
						null);
				TextView tradeData = (TextView) confirmFOData
						.findViewById(R.id.TV_Data);
				tradeData.setText(msg);
				this.checkPWDInput(confirmFOData,
						TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()), true);

			}
		}
		// Returns null for products other than ESUN, or when the confirm box is suppressed.
		return confirmFOData;
	}

    public void clearQueue() {
        pageInfoHelper.clear();
    }

    /**
     * Inflates the detail layout and wires the web view, progress bars and upload overlay. Must
     * run before any method that touches webView, mProgress or the upload views, since those
     * fields stay null until this call.
     */
    public View create() {
        layout_2 = mActivity.getLayoutInflater().inflate(R.layout.accounts_detail_tendyinfo, null);
        setWebButtonVisibility(enableWebButton);

        webView = (DratetoWebView) layout_2
                .findViewById(R.id.WV_Accounts);

        webView.setDefaultItem();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new myWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Applied after the settings object exists so the flags stored in useWideViewPort and
        // enableLoadWithOverviewMode take effect on this web view.
        setUseWideViewPort(useWideViewPort);
        setLoadWithOverviewMode(enableLoadWithOverviewMode);

        mProgress = (ProgressBar) layout_2
                .findViewById(R.id.webview_progressbar);
        // The page progress bar starts hidden and is shown only while a page is loading.
        stopProgress();

        uploadLayout = (RelativeLayout) layout_2.findViewById(R.id.upload_layout);
        uploadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // swallows clicks so they do not reach the views below the upload overlay
            }
        });
        uploadProgress = (ProgressBar) layout_2.findViewById(R.id.probar_upload);
        uploadText = (TextView) layout_2.findViewById(R.id.upload_text);
        return layout_2;
    }

    /**
     * Builds a password field with an eye icon. Holding the icon shows the text in plain form, and
     * releasing it masks the text again.
     */
    public View createLayoutShowPW() {
        View getLayoutShowPW = View.inflate(
                mActivity, R.layout.et_show_mp_eye, null);
        ImageView imv_show_TPW = (ImageView) getLayoutShowPW
                .findViewById(R.id.imv_show_mp);
        final EditText et_show_TPW = (EditText) getLayoutShowPW
                .findViewById(R.id.et_show_mp);
        imv_show_TPW.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor position is read before setInputType, because changing the input type
                // resets the selection. It is put back after the change.
                int cursorIndexStart = et_show_TPW.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 长按显示密码
                    et_show_TPW.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {// 释放为星星
                    et_show_TPW.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                et_show_TPW.setSelection(cursorIndexStart);
                // Consuming the event keeps ACTION_UP coming to this listener, so the text is
                // masked again when the finger lifts.
                return true;
            }
        });
        return getLayoutShowPW;
    }

    /**
     * Cancels a futures/options order. originalVol is the split row of the selected order. Indices
     * 1, 2, 4 and 5 are always read. Broker branches read further indices up to 21, so a short row
     * throws ArrayIndexOutOfBoundsException. parentView must hold CB_TPWD and the password
     * EditText chosen by isLongTouchShowPw.
     */
    public void deleteFOSTOCKOK(String originalVol[], View parentView) {
        String tpdwID = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
                .getID());
        CheckBox cb_TPWD = null;
        EditText et_TPWD = null;
        cb_TPWD = (CheckBox) parentView.findViewById(R.id.CB_TPWD);
        if (this.accInfo.isLongTouchShowPw) {
            et_TPWD = (EditText) parentView.findViewById(R.id.et_show_mp);
        } else {
            et_TPWD = (EditText) parentView.findViewById(R.id.ET_TPWD);

        }
        // For "ESUN" the trade password field takes at most 10 characters.
        if (mTpProdId.equals("ESUN")) {
            et_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    10)});
        }

        // 保存交易密碼 BEGIN
        boolean hideTradePw = DB_Utility.checkTradePwDialogHide(mActivity,
                group.getMapUserInfo().getID());
        // A password is required when the trade password is on and its dialog is not hidden, or
        // when a certificate password is on. An empty field sends message 2 and stops before
        // anything is stored or sent.
        if (
                ((TPParameters.getInstance().getTPWD() != 0 && !hideTradePw) ||
                        (TPParameters.getInstance().getCAPWD() != 0)) &&
                        (et_TPWD.getText().length() <= 0)) {

            Message msg = handler.obtainMessage(SHOW_TOAST,
                    ACCInfo.getMessage("A_TPPWD_W"));
            handler.sendMessage(msg);
            return;
        }

        // With the trade password on, a checked CB_TPWD stores the typed password under the "TWPD"
        // key for this user ID. An unchecked box deletes the stored one.
        if (
                TPParameters.getInstance().getTPWD() != 0 && !hideTradePw) {
            if (cb_TPWD != null && cb_TPWD.isChecked()) {
                DB_Utility.setPreference(mActivity, tpdwID, et_TPWD.getText()
                        .toString().getBytes());
            } else {
                DB_Utility.deletePreference(mActivity, tpdwID);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            // check certificate password
            String gpibPW = DB_Utility.getPassword(mActivity, this.mTpProdId,
                    group.getMapUserInfo().getID());
            // The certificate password must match the stored one exactly, with no trimming. A
            // mismatch sends message 1 and cancels the request.
            if (!et_TPWD.getText().toString().equals(gpibPW)) {
                Message msg = handler.obtainMessage(SHOW_DIALOG,
                        ACCInfo.getMessage("A_CAPWD_W"));
                handler.sendMessage(msg);
                return;
            }

            if (cb_TPWD != null && cb_TPWD.isChecked()) {
                group.getMapUserInfo().setCAPWD(et_TPWD.getText().toString());
            }
        }
        // 保存交易密碼 END
        TradeInfo tmpFOTDeleteInfo = new TradeInfo();
        // Index 1 is the original volume, 2 the sub volume, 4 the order number and 5 ONO.
        tmpFOTDeleteInfo.setOriginalVol(originalVol[1]);
        tmpFOTDeleteInfo.setSubvol(originalVol[2]);
        tmpFOTDeleteInfo.setORDERNO(originalVol[4]);
        tmpFOTDeleteInfo.setONO(originalVol[5]);

        if (accountWebCommand != null) {
            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tmpFOTDeleteInfo);
        }

        // The trimmed field text is the default. The hidden-dialog branch below overrides it with
        // the stored password, so these two steps must stay in this order.
        if (et_TPWD != null) {
            tmpFOTDeleteInfo.setTPpwd(et_TPWD.getText().toString().trim());
        }

        // 設定交易密碼 BEGIN
        if (hideTradePw) {
            tmpFOTDeleteInfo.setTPpwd(IOUtility.readString(DB_Utility
                    .getPreference(mActivity, TPUtil.getSQLiteKey("TWPD",
                            group.getMapUserInfo().getID()))));
        }
        // 設定交易密碼 END

        if (TPParameters.getInstance().isCERT64()) {
            tmpFOTDeleteInfo.setCERT64(AccountUtility.getCERT64(mActivity,
                    group.getMapUserInfo()));
        }

        String strFOOUTag = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
        tmpFOTDeleteInfo.setOU(strFOOUTag);

        // Signing data is needed only when the selected FC account requires CA. A template from
        // getRAWFD is preferred. Without it, the per-broker RawDataObj path below is used.
        if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {

            Hashtable<String, String> rawfd = TPParameters.getInstance()
                    .getRAWFD();
            if (rawfd != null) {
                Hashtable<String, String> rawdata = TPParameters.getInstance()
                        .getRAWFD();
                String setupRAWDATA = "";
                rawdata = TPUtil.setupRAWDATA(mActivity, rawdata,
                        tmpFOTDeleteInfo, group.getMapUserInfo(), mTpProdId,
                        mPid, mSN, mOS, mIMEI, mTimeMargin);

                // On a formatting failure the error text is posted, but setupRAWDATA stays "" and
                // formatSign still runs with it.
                try {
                    setupRAWDATA = TPParameters.getInstance()
                            .getRAWFD_String(rawdata);

                } catch (Exception ex) {
                    Message msg = handler.obtainMessage(SHOW_DIALOG,
                            ex.getMessage());
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }

                // A false result from formatSign cancels the request before any telegram is built.
                if (!formatSign(tmpFOTDeleteInfo, setupRAWDATA)) {
                    return;
                }
            } else {

                RawDataObj rawDataObj = new RawDataObj();
                rawDataObj.setAccount_type(group.getMapUserInfo().getSelectFCUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(group.getMapUserInfo().getSelectFCUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(group.getMapUserInfo().getSelectFCUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(group.getMapUserInfo().getID());
                // Each broker expects different columns of originalVol, so index meanings differ
                // per branch. Note that DCN and TCS swap ORDERNO and ONO compared with CSC and
                // HNS.
                if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                    rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getONO());
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getORDERNO());
                } else if (mTpProdId.toUpperCase(Locale.US).equals("HNS")) {
                    rawDataObj.setFo_Vol(originalVol[2]);
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getONO());
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getORDERNO());
                } else if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getORDERNO());
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getONO());
                    rawDataObj.setAccount_type(originalVol[10]);
                } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                    rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getORDERNO());
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getONO());

                } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                    rawDataObj.setFo_Odo(originalVol[4]);
                    rawDataObj.setFo_OdoSerial(originalVol[10]);
                    rawDataObj.setAccount_type(originalVol[11]);

                } else if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {

                    rawDataObj.setAccount_Combination(group.getMapUserInfo().getSelectFCUserDetailInfo().getFTemp());
                    rawDataObj.setStock_action(3);
                    rawDataObj.setFo_Item(originalVol[10]);
                    rawDataObj.setFo_Vol(originalVol[2]);

                    // Column 12 holds "CP_date_price_BS" for the first leg, so it must have at
                    // least 4 parts. For example, "C_202401_100_B" gives CP "C", date "202401",
                    // price "100" and BS "B".
                    String[] temp = originalVol[12].split("_");
                    if (temp.length > 0) {
                        rawDataObj.setFo_CP1(temp[0]);
                        rawDataObj.setFo_Date1(temp[1]);
                        rawDataObj.setFo_Price1(temp[2]);
                        rawDataObj.setFo_BS1(temp[3]);
                    }
                    // The second leg needs at least 2 parts to be used. Otherwise all its fields
                    // are set to "" so that no value is left unset for a single-leg order.
                    temp = originalVol[13].split("_");
                    if (temp.length > 1) {
                        rawDataObj.setFo_CP2(temp[0]);
                        rawDataObj.setFo_Date2(temp[1]);
                        rawDataObj.setFo_Price2(temp[2]);
                        rawDataObj.setFo_BS2(temp[3]);
                    } else {
                        rawDataObj.setFo_CP2("");
                        rawDataObj.setFo_Date2("");
                        rawDataObj.setFo_Price2("");
                        rawDataObj.setFo_BS2("");
                    }
                    rawDataObj.setFo_Kind(originalVol[14]);
                    rawDataObj.setFo_Mark(originalVol[15]);
                    rawDataObj.setFo_Price(originalVol[7]);
                    rawDataObj.setFo_PriceType(originalVol[16]);
                    rawDataObj.setFo_TradeDate(originalVol[17]);
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getORDERNO());
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getONO());

                    // Time-in-force maps to a code: ROD becomes " ", FOK becomes "1" and IOC
                    // becomes "2". Any other value leaves Fo_Orcn unset.
                    if (originalVol[6].equals("ROD")) {
                        rawDataObj.setFo_Orcn(" ");
                    } else if (originalVol[6].equals("FOK")) {
                        rawDataObj.setFo_Orcn("1");
                    } else if (originalVol[6].equals("IOC")) {
                        rawDataObj.setFo_Orcn("2");
                    }
                } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                    rawDataObj.setAccount_PW(group.getMapUserInfo().getPWD());
                    // An "N" in column 9 marks the order as double.
                    if (originalVol[9].equals("N")) {
                        rawDataObj.setfo_Double(true);
                    }
                    rawDataObj.setFo_Odo(originalVol[10]);
                    rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                    rawDataObj.setFo_Vol(originalVol[2]);
                } else if (mTpProdId.toUpperCase(Locale.US).equals("ESUN")) {
                    rawDataObj.setFo_Change_Vol(originalVol[2]);
                    rawDataObj.setFo_OdoSerial(originalVol[4]);
                    rawDataObj.setFo_Modus(originalVol[9]);
                    rawDataObj.setFo_TradeDate(originalVol[10]);
                    // Column 11 must hold an integer, or parseInt throws NumberFormatException.
                    rawDataObj.setSTATE(Integer
                            .parseInt(originalVol[11]));
                    rawDataObj.setFo_Order_Type(originalVol[12]);

                    rawDataObj.setFo_BS1(originalVol[13]);
                    rawDataObj.setFo_Item(originalVol[14]);
                    rawDataObj.setFo_Vol(originalVol[15]);
                    rawDataObj.setFo_PriceType(originalVol[16]);
                    rawDataObj.setFo_Price(originalVol[17]);
                    rawDataObj.setFo_Orcn(originalVol[18]);
                    rawDataObj.setFo_Kind(originalVol[19]);
                    // Columns 20 and 21 are optional second-leg fields and are read only when the
                    // row is long enough.
                    if (originalVol.length > 20) {
                        rawDataObj.setFo_BS2(originalVol[20]);
                    }
                    if (originalVol.length > 21) {
                        rawDataObj.setFo_Item2(originalVol[21]);
                    }
                    rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                }
                // The object is published through a static field before getRawData, which reads
                // it. Type "5" selects the futures/options delete form.
                RawDataExceptions.raw_data = rawDataObj;

                String[] rawData = RawDataExceptions.getRawData(mActivity,
                        mTpProdId, "5",
                        mTimeMargin);
                treatTradeInfoData(tmpFOTDeleteInfo, rawData);
            }
        }

        // The telegram is built, has its tags filtered, and is then published with no extra
        // argument.
        String telegramStr = TPTelegram.doFOTradeDelete(
                group.getMapUserInfo(), tmpFOTDeleteInfo, mSN, mIMEI, mTimeMargin, mPid);
        telegramStr = filterTag(telegramStr);

        publishTpTradeCommand(telegramStr, null);
    }

    /**
     * Cancels a securities order. It follows the same password flow as deleteFOSTOCKOK, but the
     * column layout differs: stock ID is at 1, ORDERNO at 5 and ONO at 6. The sub volume at 3 is
     * also used as the volume.
     */
    public void deleteGOSTOCKOK(String[] originalVol, View parentView) {

        String tpdwID = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
                .getID());
        CheckBox cb_TPWD = null;
        EditText et_TPWD = null;
        cb_TPWD = (CheckBox) parentView.findViewById(R.id.CB_TPWD);
        if (accInfo.isLongTouchShowPw) {
            et_TPWD = (EditText) parentView.findViewById(R.id.et_show_mp);
        } else {
            et_TPWD = (EditText) parentView.findViewById(R.id.ET_TPWD);
        }
        if (mTpProdId.equals("ESUN")) {
            et_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    10)});
        }
        boolean hideTradePw = DB_Utility.checkTradePwDialogHide(mActivity,
                group.getMapUserInfo().getID());
        // This password check matches the futures path: an empty required password sends message 2
        // and stops.
        if (((TPParameters.getInstance().getTPWD() != 0 && !hideTradePw)
                || (TPParameters.getInstance().getCAPWD() != 0))
                && et_TPWD.getText().length() <= 0) {
            Message msg = handler.obtainMessage(SHOW_TOAST,
                    ACCInfo.getMessage("A_TPPWD_W"));
            handler.sendMessage(msg);
            return;
        }

        if (TPParameters.getInstance().getTPWD() != 0 && !hideTradePw) {
            if (cb_TPWD != null && cb_TPWD.isChecked()) {
                DB_Utility.setPreference(mActivity, tpdwID, et_TPWD.getText()
                        .toString().getBytes());
            } else {
                DB_Utility.deletePreference(mActivity, tpdwID);
            }

        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            String gpibPW = DB_Utility.getPassword(mActivity, this.mTpProdId,
                    group.getMapUserInfo().getID());
            if (!et_TPWD.getText().toString().equals(gpibPW)) {
                Message msg = handler.obtainMessage(SHOW_DIALOG,
                        ACCInfo.getMessage("A_CAPWD_W"));
                handler.sendMessage(msg);
                return;
            }

            if (cb_TPWD != null && cb_TPWD.isChecked()) {
                group.getMapUserInfo().setCAPWD(et_TPWD.getText().toString());
            }
        }
        TradeInfo tmpTradeInfo = new TradeInfo();
        tmpTradeInfo.setStockID(originalVol[1]);
        tmpTradeInfo.setOriginalVol(originalVol[2]);
        tmpTradeInfo.setSubvol(originalVol[3]);
        tmpTradeInfo.setONO(originalVol[6]);
        tmpTradeInfo.setORDERNO(originalVol[5]);
        tmpTradeInfo.setVol(originalVol[3]);
        if (accountWebCommand != null) {
            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tmpTradeInfo);
        }

        if (et_TPWD != null) {
            tmpTradeInfo.setTPpwd(et_TPWD.getText().toString().trim());
        }
        if (hideTradePw) {
            tmpTradeInfo.setTPpwd(IOUtility.readString(DB_Utility
                    .getPreference(mActivity, TPUtil.getSQLiteKey("TWPD",
                            group.getMapUserInfo().getID()))));
        }

        if (TPParameters.getInstance().isCERT64()) {
            tmpTradeInfo.setCERT64(AccountUtility.getCERT64(mActivity,
                    group.getMapUserInfo()));
        }

        String strTradeOUTag = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
        tmpTradeInfo.setOU(strTradeOUTag);
        // set raw data
        if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA()) {
            if (TPParameters.getInstance().getRAWGD() != null) {
                String setupRAWDATA = "";
                Hashtable<String, String> rawdata = TPParameters.getInstance()
                        .getRAWGD();
                rawdata = TPUtil.setupRAWDATA(mActivity, rawdata,
                        tmpTradeInfo, group.getMapUserInfo(), mTpProdId, mPid,
                        mSN, mOS, mIMEI, mTimeMargin);

                try {
                    setupRAWDATA = TPParameters.getInstance().getRAWGD_String(
                            rawdata);
                } catch (Exception ex) {
                    Message msg = handler.obtainMessage(SHOW_DIALOG,
                            ex.getMessage());
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }
                if (!formatSign(tmpTradeInfo, setupRAWDATA)) {
                    return;
                }

            } else {
                RawDataObj rawDataObj = new RawDataObj();
                rawDataObj.setAccount_type(group.getMapUserInfo().getSelectGCUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(group.getMapUserInfo().getSelectGCUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(group.getMapUserInfo().getSelectGCUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(group.getMapUserInfo().getID());
                rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                // The generic fields use columns 6 and 7 as order number and serial. Later
                // branches may override them.
                rawDataObj.setStock_odo(originalVol[6]);
                rawDataObj.setStock_odoserial(originalVol[7]);

                RawDataExceptions.raw_data = rawDataObj;

                String[] rawData = null;
                // For "MLS", no RawDataExceptions call is made. Both raw data entries are set to
                // column 5.
                if (accInfo.getTPProdID().equals("MLS")) {
                    rawData = new String[2];
                    rawData[0] = originalVol[5];
                    rawData[1] = originalVol[5];
                } else if (accInfo.getTPProdID().equals("ESUN")) {
                    rawDataObj.setFo_Vol(originalVol[2]);
                    rawDataObj.setSo_Change_Vol(originalVol[3]);
                    rawDataObj.setFo_OdoSerial(originalVol[5]);
                    rawDataObj.setFo_TradeDate(originalVol[8]);
                    rawDataObj.setStock_market(originalVol[9]);
                    rawDataObj.setStock_tradetype(Integer
                            .parseInt(originalVol[10]));
                    rawDataObj.setFo_BS1(originalVol[11]);
                    rawDataObj.setStock_id(originalVol[12]);
                    rawDataObj.setFo_Price(originalVol[13]);
                    // Type "15" selects the securities delete form.
                    rawData = RawDataExceptions.getRawData(mActivity,
                            mTpProdId, "15",
                            mTimeMargin);
                } else {
                    rawData = RawDataExceptions.getRawData(mActivity,
                            mTpProdId, "15",
                            mTimeMargin);
                }
                treatTradeInfoData(tmpTradeInfo, rawData);
            }
        }
        String telegramStr = TPTelegram.doGOTradeDelete(
                group.getMapUserInfo(), tmpTradeInfo, mSN, mIMEI, mTimeMargin, mPid);
        telegramStr = filterTag(telegramStr);

        publishTpTradeCommand(telegramStr, null);
    }		// 為 true 時才處理 $AO 命令

	public void do$Action(String action, boolean bUrlDecode) {
		Logger.debug("AccountWebView::do$Action(" + action + "," + bUrlDecode + ")");

//region 選單命令
		// Command 對應生成方式.
		accountWebCommand = null;
		try {
			// 此功能只開放給 CSC 使用.
			if(accInfo.getTPProdID().equals("CSC"))
				accountWebCommand = AccountWebCommandFactory.create(action);
		} catch (Exception e) {
			e.printStackTrace();
			accountWebCommand = null;
		}
//endregion
		int p1 = action.indexOf("(") + 1;
		int p2 = action.indexOf(")");

		if (action.startsWith("$SS") || action.startsWith("$SP") || action.startsWith("$SN")
				|| action.startsWith("$FSEX")
				|| action.startsWith("$FS")
				|| action.startsWith("$GS")
				|| action.startsWith("$ES")
				|| action.startsWith("$EP")) {
			UserInfo mapUserInfo = group.getMapUserInfo();
			Boolean isExist = AccountHelper.isUserCAExist(mActivity, mapUserInfo,
					AccountHelper.AccountType.mapTypeFromCommand(action), onCACheckListener, mCustomDialogInterface);

			if (!isExist) {
				return;
			}

			// http cgi (service=SS)
			// command: $SS(order_type,order_price,order_volume,
			// order_day_trade,order_euro_deal_time,can_change_vO,
			// can_change_P)

			String[] params = action.substring(action.indexOf("(") + 1, action.lastIndexOf(")")).split(",", -1);
			params[0] = TPUtil.replaceFullSpace(params[0], "\n");
			final String[] fields = emptyArray(params, 8);
			if (accountWebCommand != null)
			accountWebCommand.getWebCommandObject().obj = fields;
			ACCInfo.getInstance().setNewAccountPopupWindow(false);
			if (action.startsWith("$SS")) {
				if (fields[5].equals("Y"))
					setSOActionPopUpWindow(fields, new String[]{"刪單"}, false);
				else if (fields[5].equals("N"))
					setSOActionPopUpWindow(fields, new String[]{"刪單", "改量"}, false);
			} else if (action.startsWith("$SP")) {
				if (fields[5].equals("Y") && fields[6].equals("Y") && fields[7].equals("Y"))
					if (!fields[0].contains("市價")) {
						setSOActionPopUpWindow(fields, new String[]{"刪單", "改量",
								ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")}, true);
					} else {
						setSOActionPopUpWindow(fields, new String[]{"刪單", "改量"}, true);
					}
				else if (fields[5].equals("Y") && fields[6].equals("Y"))
					setSOActionPopUpWindow(fields, new String[]{"刪單", "改量"}, true);
				else if (fields[5].equals("Y") && fields[7].equals("Y"))
					if (!fields[0].contains("市價")) {
						setSOActionPopUpWindow(fields, new String[]{"刪單",
								ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")}, true);
					} else {
						setSOActionPopUpWindow(fields, new String[]{"刪單"}, true);
					}
				else
					setSOActionPopUpWindow(fields, new String[]{"刪單"}, true);
			} else if (action.startsWith("$SN")) {
				ACCInfo.getInstance().setNewAccountPopupWindow(true);
				if (fields[10].equals("Y") && fields[11].equals("Y")&&fields[12].equals("Y"))
					if (!fields[13].contains("市價")) {
						setNewSOActionPopUpWindow(fields, new String[]{"刪單",
								ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"), "改量"});
					} else{
						setNewSOActionPopUpWindow(fields, new String[]{"刪單", "改量"});
					}
				else if (fields[10].equals("Y") && fields[11].equals("Y"))
					setNewSOActionPopUpWindow(fields, new String[]{"刪單", "改量"});
				else if (fields[10].equals("Y") && fields[12].equals("Y"))
					if (!fields[13].contains("市價")) {
						setNewSOActionPopUpWindow(fields, new String[]{"刪單",
								ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")});
					} else {
						setNewSOActionPopUpWindow(fields, new String[]{"刪單"});
					}
				else
					setNewSOActionPopUpWindow(fields, new String[]{"刪單"});

			} else if (action.startsWith("$GS")) {
				if (fields[4].equals("Y")) {
					View delView = checkConfirmDialog4Esun(fields,false);
					if(delView!=null)
						deleteGOSTOCKOK(fields,delView);
					else
						deleteGOSTOCK(fields);
				} else if (fields[4].equals("N")) {
					final String[] items = new String[]{"刪單", "改量"};
					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										View delView = checkConfirmDialog4Esun(fields,false);
										if(delView!=null)
											deleteGOSTOCKOK(fields,delView);
										else
											deleteGOSTOCK(fields);
									} else if (item == 1) {
										AlterGOSTOCK(fields);
									}
								}
							}).show();
				}
			} else if (action.startsWith("$ES")) {
				if (fields[3].equals("Y")) {
					deleteEOSTOCK(fields, false);
				} else if (fields[3].equals("N")) {
					final String[] items = new String[]{"刪單", "改量"};
					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										deleteEOSTOCK(fields, false);
									} else if (item == 1) {
										AlterEOSTOCK(fields, false);
									}

								}
							}).show();

				}

			} else if (action.startsWith("$EP")) {
				// http cgi (service=EP)
				// order:
				// pl_order_type,pl_bus_key,pl_pl_order_volume,modify_pl_order_volume,can_change_pl
				// confirm_dialog
				// command:
				// $EP(pl_order_type,pl_bus_key,pl_pl_order_volume,can_change_pl,order_day_trade)
				// ($EP(B,211189838,1,1,Y,N))
				if (fields[3].equals("Y") && fields[4].equals("Y")) {
					// http cgi (service=EU)
					// order:
					// pl_order_type,pl_bus_key,old_order_type,order_type,contract_price,modify_pl_order_volume,pl_order_cnt
					// command:
					// $EP(pl_order_type,pl_bus_key,modify_pl_order_volume,can_change_pl,order_day_trade,can_change_price)

					String[] items;
					if (TPParameters.getInstance().getTrade2703() == 1 && fields[5].equals("Y")) {
						items = new String[]{"刪單", "改量", "改價"};
					} else {
						items = new String[]{"刪單", "改量"};
					}
					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										deleteEOSTOCK(fields, true);
									} else if (item == 1) {
										AlterEOSTOCK(fields, true);
									} else if (item == 2) {
										mCallback.onChangeEOSTOCK(fields);
									}
								}
							}).show();
				} else if (fields[3].equals("Y") && fields[4].equals("N")) {
					if (TPParameters.getInstance().getTrade2703() == 1 && fields[5].equals("Y")) {
						final String[] items = new String[]{"刪單", "改價"};
						getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
								.setItems(items, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int item) {
										if (item == 0) {
											deleteEOSTOCK(fields, true);
										} else if (item == 1) {
											// 改價
											mCallback.onChangeEOSTOCK(fields);
										}
									}
								}).show();
					} else {
						deleteEOSTOCK(fields, true);
					}
				}
			} else if (action.startsWith("$FSEX")) {
				// http cgi (service=FU)
				// order: order_type,order_price,bus_key
				// command: FSEX($FSEX(RSIPD,order_type,bus_key))
				String rsipd = fields[3];
				if (rsipd != null) {
					final String codes[] = new String[rsipd.length()];
					String names[] = new String[rsipd.length()];

					for (int i = 0; i < rsipd.length(); i++) {
						switch (rsipd.charAt(i)) {
							case 'S':
								names[i] = "改量";
								break;
							case 'P':
								names[i] = "改價";
								break;
							case 'R':
								names[i] = "執行";
								break;
							case 'I':
								names[i] = "暫停";
								break;
							case 'D':
								names[i] = "刪單";
								break;
						}

						codes[i] = String.valueOf(rsipd.charAt(i));
					}

					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(names, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {

									String code = codes[item];

									if (code.equals("D")) {
										View delView = checkConfirmDialog4Esun(codes,true);
										if(delView!=null)
											deleteFOSTOCKOK(codes,delView);
										else
											deleteFOSTOCK(codes, true);
									} else if (code.equals("S")) {
										AlterFOSTOCK(codes);
									} else if (code.equals("P")) {
										ChangeFOSTOCK(codes);
									} else if (code.equals("I")) {
										RS_FOSTOCK("SUSPEND", codes);
									} else if (code.equals("R")) {
										RS_FOSTOCK("RUN", codes);
									}

								}
							}).show();
				}
			} else // FS
			if (fields[3].equals("Y")) {
				// <applield> =
				// order_type,order_price,order_volume,can_change_vO,can_change_P,can_change_vI,order_product,order_day_trade,order_position,order_euro_deal_time,bus_key
				// http cgi (service=FU)
				// order: order_type,order_price,bus_key
				// command: FS($FS(order_type,bus_key,fu_client_type))
				if ((fields[6].equals("ROD") || fields[6].equals(""))
						&& TPParameters.getInstance().getTrade2103() == 1) {
					String[] items = new String[]{"刪單", "改價"};

					// command: $FO(D,book_id)
					getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
							.setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int item) {
									if (item == 0) {
										View delView = checkConfirmDialog4Esun(fields,false);
										if(delView!=null)
											deleteFOSTOCKOK(fields,delView);
										else
											deleteFOSTOCK(fields, false);
									} else if (item == 1) {
										ChangeFOSTOCK(fields);

									}
								}
							}).show();

				} else {
					View delView = checkConfirmDialog4Esun(fields,false);
					if(delView!=null)
						deleteFOSTOCKOK(fields,delView);
					else
						deleteFOSTOCK(fields, false);
				}
			} else if (fields[3].equals("N")) {
				// command: FO($FO(order_type,order_price,can_change_vO,can_change_P,can_change_vI,order_product))
				String[] items = new String[]{"刪單", "改量"};
				if ((fields[6].equals("ROD") || fields[6].equals(""))
						&& TPParameters.getInstance().getTrade2103() == 1) {
					items = new String[]{"刪單", "改量", "改價"};
					// command: $FO(D,book_id)
				}

				getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("MSG_FUNC"))
						.setItems(items, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									View delView = checkConfirmDialog4Esun(fields,false);
									if(delView!=null)
										deleteFOSTOCKOK(fields,delView);
									else
										deleteFOSTOCK(fields, false);
								} else if (item == 1) {
									AlterFOSTOCK(fields);
								} else if (item == 2) {
									ChangeFOSTOCK(fields);
								}

							}
						}).show();

			}
		} else if (action.startsWith("$FORM")) {
			FORMSTR = TPUtil.ParseFuncStr(action, UserGroup.getInstance().getMapUserInfo());
			int starIndex = action.indexOf("*");
			if (starIndex > -1) {
				// "*" 之後到 "]" 為要呼叫的 javascript 函式名稱
				FUNCSTR = action.substring(starIndex + 1, action.indexOf("]", starIndex));
				if (isScriptFunctionName(FUNCSTR)) {
					webView.loadUrl("javascript:" + FUNCSTR + "()");
				} else {
					Logger.debug("AccountWebView::do$Action invalid function name: " + FUNCSTR);
				}
			} else {
				publishTPCommand(action.substring(action.indexOf("(") + 1, action.lastIndexOf(")")), "");
			}
		} else if (action.startsWith("$SO") || action.startsWith("$SY")
				|| action.startsWith("$FO") || action.startsWith("$GO")
				|| action.startsWith("$EO")
				|| action.startsWith("$ST(")) {
			String[] params = action.substring(p1, p2).split(",", -1);

			if (action.startsWith("$SOX")) {
				onForward(ForwardId.StockSpeedOrder, params);
			}
			else if (action.startsWith("$SOEX")) {
            	/*
            	 * order: ma_account_id,ma_bs_kind,ma_order_kind,ma_territorial,
            	 * ma_order_price, ma_order_volume, ma_client_id, ma_order_view,
            	 * ma_order_rxtra
            	 *
            	 * command: 0123456789A=+0123456789B+0123456789C+
            	 * command:
            	 * $SOEX(0123456789a,J,J,0,0.0,1,,L${888888888}&99999999&0003&.OD)
            	 */
				// ($SOEX(a,ab,cde,f,g,h,i,i0,j|k|l|m.n|o|p)) parse
				String[] tmparray = new String[8];

				tmparray[0] = params[2];
				tmparray[1] = params[3];
				tmparray[2] = params[4];
				tmparray[3] = params[5];
				tmparray[4] = params[6];
				if (params.length > 7) {
					tmparray[5] = params[7];
				} else {
					tmparray[5] = "";
				}
				tmparray[6] = params[0];
				tmparray[7] = params[1];

				if (!TextUtils.isEmpty(tmparray[0])
						&& tmparray[0].endsWith(".OD")) {
					onForward(ForwardId.OddLotOrder, tmparray);
				} else {
					onForward(ForwardId.StockOrder, tmparray);
				}
			} // 新單
			else if (action.startsWith("$SO")) {
				if (!TextUtils.isEmpty(params[0])
						&& params[0].endsWith(".OD")) {
					onForward(ForwardId.OddLotOrder, params);
				} else {
					onForward(ForwardId.StockOrder, params);
				}
			} else if (action.startsWith("$SY")) {
				if (!TextUtils.isEmpty(params[0])
						&& params[0].endsWith(".OD")) {
					onForward(ForwardId.OddLotOrder, params);
				} else {
					onForward(ForwardId.StockDayTradeOrder, params);
				}
			} else if (action.startsWith("$ST(")) {
				// http cgi (service=ST)
				// command: $ST(order_type,order_price,order_volume,order_day_trade,order_euro_deal_time,can_change_vO,can_change_P,order_market_type,pl_order_cnt)
				// ST($ST(09:02:07,0;09:02:15,1673297;09:02:23,1673293))

				if (!TextUtils.isEmpty(params[0])
						&& params[0].endsWith(".OD")) {
					onForward(ForwardId.OddLotOrder, params);
				} else {
					onForward(ForwardId.StockDayTradeDefaultPriceOrder, params);
				}
			} else if (action.startsWith("$GO")) {
					onForward(ForwardId.SubBrokerageOrder, params);
			} else if (action.startsWith("$EOEX")) {
				String[] tmparray = new String[10];
				tmparray[0] = params[1];
				tmparray[1] = params[2];
				tmparray[2] = params[3];
				tmparray[3] = params[4];
				tmparray[4] = params[5];
				tmparray[5] = "";
				if (params.length > 6) {
					String temp = "0000000" + params[6];
					tmparray[6] = temp.substring(temp.length() - 7);
				}
				if (params.length > 7) {
					tmparray[7] = params[7];
				}
				if (!TextUtils.isEmpty(tmparray[7])
						&& (tmparray[7].equals("C") || tmparray[7].equals("P"))) {
					tmparray[8] = ".IO";
				} else {
					tmparray[8] = "";
				}
				tmparray[9] = params[0];

				onForward(ForwardId.OverseasFuturesOrder, tmparray);
			} else if (action.startsWith("$EOX")) {
				onForward(ForwardId.OverSeasSpeedOrder, params);
			} else if (action.startsWith("$EO")) {
				if (params.length < 7) {
					// 海外期權新單
					onForward(ForwardId.OverseasFuturesOrder, params);
				} else {
					// 海外期貨新單
					String[] tmparray = new String[9];
					tmparray[0] = params[0];
					tmparray[1] = params[1];
					tmparray[2] = params[2];
					tmparray[3] = params[3];
					tmparray[4] = params[4];
					tmparray[5] = "";
					String temp = "0000000" + params[5];
					tmparray[6] = temp.substring(temp.length() - 7);
					tmparray[7] = params[6];
					if (!TextUtils.isEmpty(tmparray[7])
							&& (tmparray[7].equals("C") || tmparray[7]
									.equals("P"))) {
						tmparray[8] = ".IO";
					} else {
						tmparray[8] = "";
					}
					onForward(ForwardId.OverseasFuturesOrder, tmparray);
				}
			} else if (action.startsWith("$FO1")) {
				onForward(ForwardId.AccChangeOrder, params);
			} else if (action.startsWith("$FOX")) {
				boolean isCP = false;
				if (params.length >= 4
						&& !TextUtils.isEmpty(params[3])
						&& ((params[3].equalsIgnoreCase("C") || params[3]
								.equalsIgnoreCase("P")))) {
					isCP = true;
				}

				if (!isCP) {
					// 期貨速刪改單
					onForward(ForwardId.FuturesSpeedOrder, params);
				} else {
					// 選擇權速刪改單
					onForward(ForwardId.OptionSpeedOrder, params);
				}
			} else {// 國內期權
				onForward(ForwardId.FuturesOptionsOrder, params);
			}

		} else if (action.startsWith("$DO") || action.startsWith("$DS")
				|| action.startsWith("$DOEX") || action.startsWith("$DSEX")
				|| action.startsWith("$GDOEX") || action.startsWith("$GDSEX")
				|| action.startsWith("$EDOEX") || action.startsWith("$EDSEX")
				|| action.startsWith("$CO")) // 速刪改
		{
			if (bUrlDecode)
				isReload = true;
			String[] tmparray;
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			tmparray = action.substring(p_1, p_2).split(",");
			if (accountWebCommand != null)
				accountWebCommand.getWebCommandObject().obj = tmparray;
			if (action.startsWith("$DOEX")) {
				// order: multi_cancel_order, multi_bus_key
				// command: $DOEX(D,${order_bus_key})
				// command: $DOEX(D,163500536&163501746)
				new_DOEX(tmparray);

			} else if (action.startsWith("$DO")) {
				// order: id,ma_client_id,ma_product,ma_bus_key
				// command:
				// $DO(D,${order_bus_key},${otfa_short_name},${ma_bus_key},${order_location})
				new_DO(tmparray);
			} else if (action.startsWith("$GDOEX")) {
				// order: multi_cancel_order, multi_bus_key
				// command: $GDOEX(multi_cancel_order, multi_bus_key)
				// command: $GDOEX(D,163500536&163501746)
				new_GDOEX(tmparray);

			} else if (action.startsWith("$GDSEX")) {
				// order: old_order_type,order_type,order_price,current_match_price,pl_order_cnt,order_bus_key
				delete_GDSEX(tmparray);

			} else if (action.startsWith("$DSEX")) {
				// order: old_order_type,order_type,order_price,current_match_price,pl_order_cnt,order_bus_key
				delete_DSEX(tmparray);

			} else if (action.startsWith("$DS")) {
				// order: book_id,otfa_short_name,bus_key
				delete_DS(tmparray);
			} else if (action.startsWith("$EDOEX")) {
				// order: multi_cancel_order, multi_bus_key
				// command: $EDOEX(multi_cancel_order, multi_bus_key)
				// command: $EDOEX(D,163500536&163501746)
				new_EDOEX(tmparray);

			} else if (action.startsWith("$EDSEX")) {
				// order: old_order_type,order_type,order_price,current_match_price,pl_order_cnt,order_bus_key
				delete_EDSEX(tmparray);

			} else if (action.startsWith("$CO")) {
				// order: ma_bus_key
				new_CO(tmparray);
			}

		} else if (action.startsWith("$AO") || action.startsWith("$NAO")
				|| action.startsWith("$AS") || action.startsWith("$NAS")
				|| action.startsWith("$IS")) {
			UserInfo mapUserInfo = group.getMapUserInfo();
			boolean isExist = AccountHelper.isUserCAExist(mActivity, mapUserInfo,
					AccountHelper.AccountType.mapTypeFromCommand(action), onCACheckListener, mCustomDialogInterface);
			if (!isExist) {
				if(accInfo.subscription_caaply) {
					// 在 CA 選單，若未發現 CA，直接提供申請服務.
					TPLoginInfo tpInfo = new TPLoginInfo();
					tpInfo.SN = mSN;
					tpInfo.TimeMargin = mTimeMargin;
					tpInfo.PhoneIMEI = mIMEI;
					TPLoginCallback callback = new TPLoginCallback(mTpLoginHelper,
							tpInfo, fingerTouchHelper);
					callback.checkCAStatus();
				}
				return;
			}

			String[] tmparray = action.substring(action.indexOf("(") + 1, action.length())
					.split(",");
			tmparray[tmparray.length - 1] = tmparray[tmparray.length - 1]
					.replace(")", "");
			if (accountWebCommand != null)
				accountWebCommand.getWebCommandObject().obj = tmparray;
			if (action.startsWith("$NAO")) {
				// order: ,ma_fact_acc,ma_bs_kind,ma_trade_amt,ma_exchange_price
				new_NAO(tmparray);
			} else if (action.startsWith("$AO")) {
				// order:
				// old_ma_bs_kind,ma_bs_kind,ma_service_rate,ma_fact_acc,ma_exchange_want,ma_exchange_rate,ma_total_weights,ma_bs_kind,ma_service_rate,ma_fact_acc,ma_exchange_want,ma_exchange_rate,ma_total_weights,ma_bus_key,ma_bond_date
				// command: $AO(${ca_oc_order_terms},${as_mapid},BS)
				if (isNewAO)
					new_AO(tmparray);
			} else if (action.startsWith("$NAS")) {
				// $NAS(${ot_fr_currency},${ot_ta_currency},${ca_center_account},${client_account_fe},${ca_delv_account},${ca_curr_type},${ot_remittance_order},${ot_cur_buy_exr},${csj_cust_id},${ma_oc_terms}3,${nt_statement_channel},${ca_mail_acct_id},${ca_office_fax},${pp_client_email},${cacoYN},${nocacoYN})
				delete_NAS(tmparray);
			} else if (action.startsWith("$AS")) {
				// command: $AS(${orders_bus_key},${ca_oc_order_status},${submie})
				delete_AS(tmparray);
			} else if (action.startsWith("$IS")) {
				// command: $IS(${invoice_group_acc},${invoice_acc})
				delete_IS(tmparray);
			}
		} else if (action.startsWith("$INFO")) {
			try{
				String tmpaction = bUrlDecode?URLDecoder.decode(action):action;
				handler.sendMessage(handler.obtainMessage(SHOW_$INFO_DIALOG, tmpaction));
    		}catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, "處理$INFO資訊異常，無法顯示訊息內容!"));
			}

		} else if (action.startsWith("$URL")) {
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			String[] tmpstringarray = action.substring(p_1, p_2).split(",");
			ShowURLData(tmpstringarray);
		} else if (action.startsWith("$CANCEL")) {
			onForward(ForwardId.back, null);
		} else if (action.startsWith("$END")) {
			onForward(ForwardId.account, null);
		} else if (action.startsWith("$UPPAGE")) {
			onForward(ForwardId.historyBack, null);

		} else if (action.startsWith("$STOCK")) {
			// stkcode
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			String stkcode = action.substring(p_1, p_2);
			onForward(ForwardId.RtDiagram, stkcode);
		} else if (action.startsWith("$GEN")) {// 透過webservice回應解值，發出msgbox的類型有不同的key儲存的值轉換。
			final String tmpaction = URLDecoder.decode(action);
			int p_1 = tmpaction.indexOf("(") + 1;
			int p_2 = tmpaction.lastIndexOf(")");
			GENDialog(tmpaction.substring(p_1, p_2));
		} else if (action.startsWith("$SCRIPT")) {
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			RunScript(action.substring(p_1, p_2));
		} else if (action.startsWith("$RANGE")) {// $RANGE(美國證券參考文件-庫存証券說明書 送達(手動)
			// (一年)),品種查詢,40,48,T-CNK061,T-CNK062)
			final String[] params_range = action.substring(action.indexOf("(") + 1, action.lastIndexOf(")")).split(",");
			final EditText input = new EditText(mActivity);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(params_range[3]);
			jump_command = params_range[4];
			final String maxValue = params_range[2];
			getDialogStyle(mActivity).setTitle(params_range[0]).setView(input)
					.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String tValue = input.getText().toString().trim();
							boolean isEnableOK = true;

							if (TextUtils.isEmpty(maxValue) || TextUtils.isEmpty(tValue)
							        || (Integer.valueOf(tValue) > Integer.valueOf(maxValue))
							        || (Integer.valueOf(tValue) < 1))
								isEnableOK = false;


							if (isEnableOK) {
								String sub_Action = func_Action.get(jump_command); // 取的$GO動作
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("POS", tValue);
								sub_Action = processCommand(sub_Action, map);
								publishTPCommand(sub_Action, null);
							} else {
								Toast.makeText(mActivity, "頁次輸入錯誤", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();

		} else if (action.startsWith("$CALENDAR")) {
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			String id = action.substring(p_1, p_2);
			mSTKCalendarListener.onSTKCalendar(id);
		} else if (action.startsWith("$PHOTO1")) {
			if (checkCA()) {
				final String tmpaction = URLDecoder.decode(action);
				int p_1 = tmpaction.indexOf("(") + 1;
				int p_2 = tmpaction.lastIndexOf(")");
				final String[] photoarr = tmpaction.substring(p_1, p_2).split(",");
				getDialogStyle(mActivity).setTitle("訊息").setMessage(photoarr[3])
						.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								pParam = photoarr[2];
								Base64 trans = new Base64();
								photoRaw = IOUtility.readString(trans.decode(photoarr[1]));
								photo1Data = photoarr[4];

								photoPath1 = IOUtility.readString(trans.decode(photoarr[5]));
								photoPath2 = IOUtility.readString(trans.decode(photoarr[6]));

								Intent intent;
								try {
									if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
											|| Environment.isExternalStorageLegacy()){
										tmpFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
									}else{
										tmpFile = new File(mActivity.getExternalCacheDir(), "image.jpg");
									}

									Uri mFileUri;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										mFileUri = FileProvider.getUriForFile(mActivity, "com.drateto.securities.fileProvider", tmpFile);
									} else {
										mFileUri = Uri.fromFile(tmpFile);
									}

									intent = new Intent("android.media.action.IMAGE_CAPTURE");
									intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
									mActivity.startActivityForResult(intent, 91);
									mTPLib.setUploadPicture(new IUpLoadPicture() {
										
										@Override
										public void uploadPicture(byte[] imageByte, boolean bFirst) {
											ArrayImageByte = getDivByte(
													imageByte, imageBlockSize);
											if(bFirst)
												isFirstPicture = true;
											else
												isFirstPicture = false;
											new Thread(new Runnable() {
												public void run() {
													sendPhotoFile(isFirstPicture?photoPath1:photoPath2);
												}
											}).start();
											
										}
									});
								} catch (ActivityNotFoundException e) {
									Toast.makeText(mActivity, "Take Picture Error", Toast.LENGTH_SHORT).show();
								}

							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
			}

		} else if (action.startsWith("$PHOTO")) {
			if (checkCA()) {
				final String tmpaction = URLDecoder.decode(action);
				int p_1 = tmpaction.indexOf("(") + 1;
				int p_2 = tmpaction.lastIndexOf(")");
				final String[] arr_Param = tmpaction.substring(p_1, p_2).split(",");

				getDialogStyle(mActivity).setTitle("訊息").setMessage(arr_Param[3])
						.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								pParam = arr_Param[2];
								Base64 trans = new Base64();
								photoRaw = IOUtility.readString(trans.decode(arr_Param[1]));
								// $PHOTO("E04","語系參數(GUID的參數,
								// DLL key)","日期電文序號(DLL
								// Order)","交易動作([1:申請,2:覆核,3:異動]-[1:申請,2:取消,3:異動]-[動作時間：14碼yyyyMMddHHmmss])",統編,帳號種類,存入單號,存入批號,身分證補換補發,申請原因1補發,...申請原因n)

								photoPath1 = IOUtility.readString(trans.decode(arr_Param[4]));
								photoPath2 = IOUtility.readString(trans.decode(arr_Param[5]));
								CameraDialog(ACCInfo.getMessage("PHOTO_TITLE1_TEXT"), false);

							}
						}).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();

			}
		} else if (action.startsWith("$SCHEME")) {// 開啟外部apk
			int p_1 = action.indexOf("(") + 1;
			int p_2 = action.lastIndexOf(")");
			String packageName = action.substring(p_1, p_2);
			PackageManager packageManager = mActivity.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		}
	}
//end region 選單命令

	private static boolean isScriptFunctionName(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}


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
                handler.sendMessage(handler.obtainMessage(SHOW_TOAST, result));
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
                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, result));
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
                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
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

                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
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
            handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("SNP_CASIGN_MSG")));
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
        handler.sendEmptyMessage(HIDE_WEBVIEW_PROGRESS);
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
                        handler.sendEmptyMessage(SHOW_BEHIND_ID_MESSAGE);
                    } else {
                        handler.sendEmptyMessage(SHOW_FINAL_DIALOG);
                    }
                    if (tmpFile != null)
                        tmpFile.delete();

                } else {
                    uploadProgress.setProgress(mProcess);
                }
            }
        }
    }

    protected DratetoWebView mWebView;
    private com.drateto.securities.object.ACCInfo mACCInfo;

    @SuppressWarnings({ "unused", "unchecked" })
    public void startDeleteStock(String data[], final View layout) {
        final String key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());

        final EditText editTPWD;
        if (accInfo.isLongTouchShowPw)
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
            Message msgErr = handler.obtainMessage(SHOW_TOAST, ACCInfo.getMessage("A_TPPWD_W"));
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
                Message msgErr = handler.obtainMessage(SHOW_DIALOG, ACCInfo.getMessage("A_CAPWD_W"));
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
                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, e.getMessage()));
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
                    raw_data.setStock_original_ordersum(Integer.valueOf(data[2])); // 原始交易數量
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
                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, message));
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

    @Override
    @SuppressWarnings("deprecation")
    public void surfaceDestroyed(SurfaceHolder holder) {
        // If surfaceCreated could not open the camera there is nothing to release.
        if (camera == null) return;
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

    public AccountPageInfoHelper.PageInfo getPageInfo(int position) {
        return pageInfoHelper.get(position);
    }

    public AccountPageInfoHelper.PageInfo removePageInfo(int position) {
        return pageInfoHelper.remove(position);
    }

    public void setPageInfo(AccountsObject obj, String command, int position) {
        pageInfoHelper.update(position, new AccountPageInfoHelper.PageInfo(obj,
                command));
    }

    public AccountWebView(Activity _Activity,AccountVariable variables,
                          ITPLoginHelper tpLoginHelper, TPLib tpLib,
                          IFingerTouchHelper fingerTouchHelper) {
        this.mActivity = _Activity;
        this.mTpLoginHelper = tpLoginHelper;
        group = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        this.ACO = group.getACO();
        this.isPad = false;
        this.useWideViewPort = true;
        this.enableLoadWithOverviewMode = false;
        this.enableWebButton = true;

        this.variables = variables;
        this.mIMEI = variables.imei;
        this.mOS = variables.os;
        this.mProdId = variables.getProdId(AccountVariable.ProdType.TP);
        this.mTpProdId = variables.getProdId(AccountVariable.ProdType.DRATETO);
        this.mPid =  variables.getPid(AccountVariable.ProdType.DRATETO);
        this.mUnique = variables.unique;
        this.mTimeMargin = variables.margin;
        this.mSN = variables.sn;

        this.isReload = false;
        this.keepPage = false;

        this.mTPLib = tpLib;

        pageInfoHelper = new AccountPageInfoHelper();

        // basePath ends in "/", so a file name can be appended to it directly.
        basePath = mActivity.getFilesDir().getPath() + "/";

        this.fingerTouchHelper = fingerTouchHelper;
    }

    /**
     * Chooses how the page stack changes before reading its top entry. An empty stack always gets
     * the page pushed. When keepPage or isReload is set, the current entry is reloaded. Otherwise,
     * with clear set, the stack is left as is. With NEWPAGE equal to "Y" the page is pushed, and
     * in any other case it replaces the current entry.
     */
    public void setWebViewData(AccountsObject object, String command, boolean clear) {
        mCurrentPageCommand = command;

        Logger.debug("setWebViewData():: keeppage== " + this.keepPage + ";isReload == "
                + this.isReload + ";command == " + command);

        if (pageInfoHelper.isEmpty()) {
            addPageInfo(object, command);
        } else {
            if (keepPage || isReload) {
                reloadCurrentPage(object);
            } else {
                if (!clear) {
                    // NEWPAGE counts only when it is exactly "Y". A null, empty or lowercase value
                    // means the current entry is replaced.
                    boolean newPage = !TextUtils.isEmpty(object.getNEWPAGE()) && object.getNEWPAGE().equals("Y");
                    if (newPage) {
                        addPageInfo(object, command);
                    } else {
                        setPageInfo(object, command);
                    }
                }
            }
        }

        Logger.debug("Current PageInfo size == " + pageInfoHelper.getCounts());

        // The fields below are filled from the top entry, not from the object passed in. So when
        // clear is set, the page already on the stack is the one shown.
        AccountPageInfoHelper.PageInfo info = pageInfoHelper.get();

        mWebViewData = info.object;
        // A top entry with no object leaves CSS, htmlContent, the buttons and the actions with
        // their earlier values.
        if (mWebViewData == null) return;

        if (!TextUtils.isEmpty(info.cssFile)) {
            CSS = info.cssFile;
        } else {
            CSS = "";
        }

        Logger.debug("Current PageInfo CSS == " + CSS);

        // An empty or null HTML body is swapped for a blank document, so the page is cleared and
        // never keeps the old content.
        if (!TextUtils.isEmpty(mWebViewData.getHTML())) {
            htmlContent = mWebViewData.getHTML();
        } else {
            htmlContent = EmptyHtml;
        }
        mWebButtonGroup = mWebViewData.getWebButtonGroup();
        func_Action = mWebViewData.getLink_Func();
        info.setReload(mWebViewData.getRELOAD());
    }

    private boolean publishTPCommand(String command, byte[] photoContent, String waitMessage, String type) {
        AccountWebViewCallback.TPCommandParameter parameter =
                new AccountWebViewCallback.TPCommandParameter(command, waitMessage);
        parameter.photoContent = photoContent;
        parameter.type = type;
        return publishTPCommand(parameter);
    }

    private boolean publishTPCommand(String command, byte[] photoContent, String waitMessage, String type,
                                     int count, int currently, boolean withProgress) {
        AccountWebViewCallback.TPCommandParameter parameter =
                new AccountWebViewCallback.TPCommandParameter(command, waitMessage);
        parameter.photoContent = photoContent;
        parameter.type = type;
        parameter.count = count;
        parameter.currently = currently;
        return publishTPCommand(parameter, withProgress);
    }

    private boolean publishTPCommand(AccountWebViewCallback.TPCommandParameter parameter) {
        return publishTPCommand(parameter, true);
    }

    /**
     * Without a callback nothing is sent, no progress is shown, and false is returned.
     */
    private boolean publishTPCommand(AccountWebViewCallback.TPCommandParameter parameter, boolean withProgress) {
        if (mCallback != null) {
            if (withProgress) {
                showProgress();
            }
            return mCallback.onPublishTPCommand(parameter);
        }
        return false;
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Only runs when FORMSTR starts with "$FORM". The template is the text between the
            // first "(" and the first ")" after it. The alert message fills the "[*" + FUNCSTR +
            // "]" slot, and a null message fills it with an empty string.
            if (FORMSTR.startsWith("$FORM")) {
                String format = FORMSTR.substring(FORMSTR.indexOf("(") + 1,
                        FORMSTR.indexOf(")"));
                if (message == null)
                    message = "";
                String command = format.replace("[*" + FUNCSTR + "]", message);// 需要回來的字串參數
                // "[CN]" is replaced with the certificate serial for the logged-in user's ID.
                if (command.contains("[CN]")) {
                    command = command.replace(
                            "[CN]",
                            CertificateUtility.getCertSerial(mActivity, mTpProdId,
                                    UserGroup.getInstance().getMapUserInfo()
                                            .getID()));
                }
                publishTPCommand(command, "\u7a0b\u5e8f\u57f7\u884c\u4e2d\u8acb\u7a0d\u5019...");
            }
            // The alert is always confirmed, so no native dialog is shown and the page's script
            // doesn't stay blocked. Whether a command was sent makes no difference here.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgress != null) {
                // isNewAO is set back to true only when a progress bar exists and loading reaches
                // 100.
                if (newProgress >= 100) {
                    isNewAO = true;
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /** This interface is to be implemented in your application, and communicate with your TP communication api. **/
    public interface AccountWebViewCallback extends TpCommandAction
    {
        public class TPCommandParameter
        {
            public String command;
            public String message;
            public String type;
            public String forwardServer;
            public boolean isTradeCommand;
            public byte[] photoContent;
            public boolean isReload = false;
            public String key = "";
            /**
             * stk分批傳資料的數量，預設為0
             */
            public int count;
            /**
             * stk分批傳資料的目前第幾批，預設為0
             */
            public int currently;

            /**
             * The default type is the product id held by the ACCInfo singleton.
             */
            public TPCommandParameter()
            {
                type = ACCInfo.getInstance().getTPProdID();
            }

            public TPCommandParameter(String command, String message)
            {
                this();
                this.command = command;
                this.message = message;
            }

            /**
             * This constructor does not call this(), so type is exactly the argument given.
             */
            public TPCommandParameter(String command, String message, String type)
            {
                this.command = command;
                this.message = message;
                this.type = type;
            }

            /**
             * forwardServer is accepted but never assigned, and type is left null because the
             * default constructor is not called.
             */
            public TPCommandParameter(String command, String message, String forwardServer, int count, int currently) {
                this.command = command;
                this.message = message;
                this.count = count;
                this.currently = currently;
            }
        }

        /** Publishes a tp command. **/
        public boolean onPublishTPCommand(String command, String message);

        /**
         * 發送電文(自設圖片)
         *
         * @param command
         *            指令
         * @param photoContent
         *            自設圖片
         * @param message
         *            提示訊息
         */
        public boolean onPublishTPCommand(String command, byte[] photoContent, String message, String type);

        public boolean onPublishTPCommand(TPCommandParameter parameter);

        public void getStkSOActionPopUpWindow(String[] titles);

        /**
         * 修改股票預約單
         * @param stocks 已存在的股票
         */
        public void onChangeSOSTOCK(String[] stocks);

        /**
         * 修改股票取消預約單
         * @param stocks 已存在的股票
         */
        public void onChangeEOSTOCK(String[] stocks);

        public View addChangeSOStock(String[] stocks);

        /**
         * 顯示股票預約單的POPUP WINDOW
         * @param filterStocksName 取消的股票
         * @param allStocks 目前預約的股票
         * @param isSingle 是否為單選
         */
        public void showSOActionPopUpWindow(String[] filterStocksName, List<View> allStocks, String[] action, Boolean isSingle);

        /**
         * 顯示各開戶選項功能
         */
        public void showMenuFeatures(String actionWord);

        /**
         * 執行查詢明細的DIALOG
         * @param YWPath yw電文代號
         * @param command TP電文
         * @param action 額外的參數
         * @param func_name 額外的參數
         */
        public void executeQuery(String YWPath, String command, String action, String func_name);
    }
    /**
     * Routes link taps into commands and clears progress when a load fails.
     */
    private class myWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.invalidate();
            if (null != mPageFinishedListener)
            {
                mPageFinishedListener.DoAfterPageFinished();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            stopProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling the handler refuses the page on any certificate error, so the load stops
            // and the progress indicator is cleared.
            handler.cancel();
            stopProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("AccountWebView::shouldOverrideUrlLoading() disableClickLink == " + disableClickLink);
            // 主連結列印中或動作進行中時，不能再執行任何動作
            if (stopAction || isProgressing() || disableClickLink)
                return true;

            Logger.debug("AccountWebView::shouldOverrideUrlLoading() url == " + url);
            // Only the ESUN product id sets the SIGN level before a link is handled: 2 when a TWCA
            // key was generated for this product and user id, otherwise 0. The key is built as
            // PRODID_USERID_TWCA_GENKEY.
            if (mTpProdId.toUpperCase(Locale.US).equals("ESUN"))
            {
                if (DB_Utility.isTWCA_GENKEY(mActivity, mTpProdId.toUpperCase(Locale.US) + "_" + group.getMapUserInfo().getID() + "_TWCA_GENKEY"))
                    TPParameters.getInstance().setSIGN(2);
                else
                    TPParameters.getInstance().setSIGN(0);
            }

            // Web, phone and touchstockfbs schemes are handed to another app through ACTION_VIEW,
            // and the WebView never loads them itself.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("touchstockfbs") || url.startsWith("tel:")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                mActivity.startActivity(intent);

            } else {
                // Everything after the first occurrence of basePath is taken as the command. If
                // basePath is absent, indexOf returns -1 and the substring starts at
                // basePath.length() - 1 instead.
                String command = url.substring(url.indexOf(basePath)
                        + basePath.length());

                // "@" commands map through func_Action to a page function. An unmapped one posts
                // message 1 with the A_COMMAND_UNFIND_W text to the handler.
                if (command.startsWith("@")) {
                    if (func_Action.containsKey(command)) {
                        String function = func_Action.get(command);
                        doActionOnPage(command, function);
                    } else {
                        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, accInfo
                                .getMessage("A_COMMAND_UNFIND_W")));
                    }
                } else if (command.startsWith("$")) {
                    do$Action(command, true);
                } else if (command.startsWith("tel:")) {
                    String phone = command.substring(4);
                    PhoneUtility.dialPhone(mActivity, phone);
                }
            }

            // True is returned on every path, so the WebView never loads any link URL by itself.
            return true;
        }
    }

    /**
     * Turns a WebButton tap into a TP command and publishes it. It also records which command the
     * current page came from, so a reload can repeat it.
     */
    private class AccountWebViewClickListener implements View.OnClickListener {

        private Context context;
        private WebButton mButton;

        public AccountWebViewClickListener(Context context, WebButton btn) {
            this.context = context;
            this.mButton = btn;
        }

        @Override
        public void onClick(View v) {
            String command = mButton.command;
            String linkFunction = mButton.linkFunction;
            String tp_command = null;
            Logger.debug("AccountWebView:WebButton->onClick() == " + command);

            // $RELOAD is checked before the "@" and "$" prefixes, so it never reaches do$Action.
            if (command.equals("$RELOAD")) {
                isReload = true;
                tp_command = getReloadCommand();
            }
            else if (command.startsWith("@")) {
                tp_command = executeQueryDialog(command, linkFunction);
            } else if (linkFunction.startsWith("$")) {
                do$Action(linkFunction, false);
            } else if (linkFunction != null && !linkFunction.equals("")) {
                HashMap<String, String> params = new HashMap<>();
                tp_command = processCommand(linkFunction, params);
            } else {
                Toast.makeText(context, "無法判定的電文格式!!" + command, Toast.LENGTH_LONG).show();
            }

            if (TextUtils.isEmpty(tp_command) == false) {
                // 去除 ] 及 } 之前的前綴
                if (tp_command.indexOf("]") != -1)
                    tp_command = tp_command.substring(tp_command.indexOf("]") + 1);
                if (tp_command.indexOf("}") != -1)
                    tp_command = tp_command.substring(tp_command.indexOf("}") + 1);

                if (command.equals("$RELOAD")) {
                    isReload = true;
                    mCurrentPageCommand = tp_command;
                } else if (mCurrentPageCommand.equals("")) {
                    mCurrentPageCommand = tp_command;
                } else {
                    // Both the stored command and the new one must contain a comma, or substring
                    // receives -1 and throws. The stored command is replaced only when its head
                    // before the comma contains the new command's head.
                    String tpcommand = mCurrentPageCommand.substring(0, mCurrentPageCommand.indexOf(","));
                    String command_element = tp_command.substring(0, tp_command.indexOf(","));
                    if (tpcommand.contains(command_element)) {
                        mCurrentPageCommand = tp_command;
                    }
                }
                Logger.debug("AccountWebView:WebButton->onClick() == " + tp_command);
                publishTPCommand(tp_command, "重新整理頁面中...");
            }

        }

    }

}
