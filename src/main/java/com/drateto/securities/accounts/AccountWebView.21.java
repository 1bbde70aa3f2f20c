package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.WebButton;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

public class AccountWebView implements SurfaceHolder.Callback,
        WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {

    private final String EMPTY_VALUE = "";

    public List<WebButton> mWebButtonGroup;
    private WebButtonHorizontalScrollView horizontalScrollView;

    public String htmlContent;

    private boolean isPad;
    private boolean useWideViewPort;
    private boolean enableLoadWithOverviewMode;
    private boolean enableWebButton;

    private CertificateUtility caUtility = new CertificateUtility();

    public Hashtable<String, String> func_Action;

    private AlertDialog DO_Dialog = null;

    private AlertDialog explain_Dialog = null;

    private Activity mActivity;

    private AccountWebViewCallback mCallback;

    public String CSS = "";
    private ProgressBar mProgress;

    private String mTpProdId;
    private String mProdId;
    private String mPid;
    private String mOS;
    private long mTimeMargin;
    private String mIMEI;
    private String mUnique;
    private String mSN;

    private AccountVariable variables;

    private ITPLoginHelper mTpLoginHelper;
    private UserGroup group;
    private ACCInfo accInfo;
    private AccountsObject ACO;
    public boolean isNewAO = true;

    private File tmpFile;

    private boolean isReload;
    private boolean keepPage;

    public AccountPageInfoHelper pageInfoHelper;
    private AccountsObject mWebViewData;
    private String mCurrentPageCommand = "";

    private final String EmptyHtml = "<html><body></body></html>";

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

    private TPLib mTPLib;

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

    private String poc_command = "";

    private String jump_command = "";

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

    private String FORMSTR = "";

    private String FUNCSTR = "";

    private boolean isWaterMark = false;
    private boolean isSaveFile = false;

    /* size 50000 */
    private int imageBlockSize = 50000;

    private boolean isImageLarge = false;

    private String pParam = "";

    protected final String basePath;

    private IFingerTouchHelper fingerTouchHelper;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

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

    private Camera camera;

    private ImageView imageView1;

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
}
