/*
 * Builds a broker web page address plus a query string of app and account parameters, loads it by
 * GET or POST (or from a local loader file), and relays JSON commands from the page to a notify
 * interface. The constructor first fills account fields through initialVariable, which also
 * creates notifyInterface; then it builds the query string and registers the "external" bridge, so
 * that order must hold. startPage resolves the address lazily through initUrl and records it as
 * the home page. JavaScriptListener parses each notify call's "cmd" and forwards it to
 * notifyInterface, whose MyJsNotifyInterface calls back into this view's abstract methods, which
 * subclasses supply. Chooser and camera results come back through onActivityResult, matched to the
 * pending ValueCallback.
 */
package com.drateto.securities.widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.drateto.finance.sqlite.IPermission;
import com.drateto.finance.sqlite.IPermissionCallback;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.utility.ToastUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript呼叫的規範
 * <p>
 * 1.Javascript呼叫：<br>
 * window['external'].notify(JSON字串) : 直接將JSON傳給java
 * </p><p>
 * <p>
 * 參數：JSON字串<br>
 * 格式：{
 * "cmd" : 字串
 * }
 * </p>
 */
public abstract class DratetoWebViewExt extends DratetoWebView {
	/**
	 * Server selection: parseUrlMode maps "1", "2" and "3" to develop, uat and official; getServer
	 * means the Properties WVURL is used as-is; none is what any other non-empty code yields.
	 */
	public enum URLMODE {
        none, develop, uat, official, getServer
    };

	/**
	 * Receives the code parsed from a "STOCK(" link; when one is set, handleUrlOverride calls it
	 * instead of forwarding to the quotation page itself.
	 */
	public static interface ITouchStockFromWebView {
		public void openQuotation(String stockCode);
	}

    /**
     * Used by getUrlByMode only when the ACCInfo message DEV_SITE is empty.
     */
    public static final String DEV_SITE = "https://dev.securities.example/stockapi/broker.asp";     // 開發版本
    /**
     * Used by getUrlByMode only when the ACCInfo message UAT_SITE is empty.
     */
    public static final String UAT_SITE = "https://uat.securities.example/stockapi/broker.asp";      // UAT版本
    /**
     * Last fallback for official mode, after Properties WVURL and the ACCInfo message
     * OFFICIAL_SITE are both empty.
     */
    public static final String OFFICIAL_SITE = "https://www.securities.example/stockapi/broker.asp";    // 正式機版本

    /**
     * Request code for the single-Uri mUploadMessage path in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 111;
    /**
     * Request code onShowFileChooser passes to startActivityForResult; onActivityResult answers
     * uploadMessage only for this code.
     */
    private static final int REQUEST_SELECT_FILE = 998;

    /**
     * Taken from the view's own getContext(); it is cast to Activity for runOnUiThread and
     * startActivityForResult, so the view must live in an Activity.
     */
    private Context context;
    /**
     * Start address resolved by initUrl; startPage calls initUrl only while this is empty, so once
     * set it is reused. In local-loader mode it is a plain file path without a scheme.
     */
    private String url;
    /**
     * Set by startPage to url without the query string; getHomePage falls back to url while this
     * is empty.
     */
    private String homePage;
    // HTTP參數
    protected String org = "GPHONE";
    /**
     * Read once when the object is built, so a later change of the product ID in ACCInfo does not
     * reach the query string.
     */
    protected String prodId = ACCInfo.getInstance().getTPProdID();
    protected String pidDesc = "";
    /**
     * Android release string, sent as the os parameter.
     */
    protected String os=Build.VERSION.RELEASE;
    protected String ver = "";
    protected String apName = "";
    protected String apVer = "";
    protected String idNo = "";
    /**
     * MD5 hex of the user's password, set in initialVariable and sent as pwd; stays "" when no
     * user was found.
     */
    private String pwd = "";
    /**
     * When non-empty it is sent URL-encoded as dsturl and the channel parameter is left out.
     */
    private String dsturl;
    private String market;
    /**
     * Unique ID from ACCInfo, set in initialVariable.
     */
    private String uid = "";
    protected String hid;

    // 註冊為external的JavascriptInterface
    protected JavaScriptListener javascriptListener;
    /**
     * Branch and account of the first non-null currency account picked in initialVariable, or ""
     * when there is none; setBid and setAc override them.
     */
    private String bid = "";
    private String ac = "";
    /**
     * Cached from getChannel() before initialVariable runs. Because this happens inside the
     * superclass constructor, a subclass's getChannel runs before the subclass's own field
     * initializers.
     */
    private String channel;
    /**
     * Pending multi-file callback from onShowFileChooser. Each path that answers it sets it back
     * to null, and onShowFileChooser answers any leftover one with null before storing a new one.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Single-Uri callback read by the FILECHOOSER_RESULTCODE branches of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Absolute path of the temp image created for the camera; read when the chooser result carries
     * no intent.
     */
    private String mCameraPhotoPath;
    /**
     * Result passed to mUploadMessage when the result intent is null.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Appended after "&" exactly as given, with no encoding, so it must already be one or more
     * encoded key=value pairs.
     */
    private String wvprops;
    /**
     * Last query string built; it starts with "?".
     */
    private String params = "";
    /**
     * Created at the end of initialVariable so that it exists before setJavascriptInterface hands
     * it to JavaScriptListener; the delegating methods below use it without a null check.
     */
    protected JsNotifyInterface notifyInterface;
    /**
     * Adds debug=Y to the query string; initUrl turns it on in develop mode and setDEBUG can set
     * it either way.
     */
    private boolean DEBUG;
    protected boolean reservedFlag;

	// 是否使用本地端的網頁
	protected boolean loadBrokerAspWithLocalFile;
	/**
	 * Result of setupChannelDependenceUrl(channel); when true and the local loader is off,
	 * addresses come from getChannelUrl.
	 */
	protected boolean useChannelUrl;
	/**
	 * Set by initUrl and read right after to pick the address and the debug flag.
	 */
	protected URLMODE urlMode;

    /**
     * Sent as EC-KEY only when non-empty.
     */
    private String ec_key;
    /**
     * Sent as FBSID only when non-empty.
     */
    private String fbsid;

    /**
     * initialVariable must run before buildQueryString, which needs idNo, bid and ac, and before
     * setJavascriptInterface, which needs idNo and notifyInterface. The clients are installed
     * last, once the bridge is in place.
     */
    public DratetoWebViewExt(Context context, String pidDesc, String ver, String apVer, boolean reservedFlag, String hid) {
        super(context);
        this.pidDesc = pidDesc;
        this.ver = ver;
        this.apVer = apVer;
        this.hid = hid;
        this.context = getContext();
        // Must be set before initialVariable, which passes it to setupChannelDependenceUrl and
        // checks it against the channel list.
        this.channel = getChannel();

        initialVariable();
        removeCookie(context);

        // Builds an initial params value; getHttpParameter rebuilds on every call, so setters used
        // later still take effect.
        buildQueryString();
        setJavascriptInterface();
        setWebChromeClient(new MyWebChromeClient());
        setWebViewClient(new MyWebViewClient());
    }

    /**
     * Reads the whole file in one call into a buffer sized by available() and decodes it with
     * IOUtility.readString. It returns "" for an empty path, and null when opening or sizing the
     * file throws, because the buffer is then never allocated.
     */
    private String getHtmlContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        byte[] buffer = null;
        try {
            File file = new File(path);
            FileInputStream in = new FileInputStream(file);
            // size  為字串的長度 ，這裡一次性讀完
            int size = in.available();
            buffer = new byte[size];
            in.read(buffer);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (buffer == null) {
            return null;
        }
        return IOUtility.readString(buffer);
    }

    /**
     * Fills apName, uid, idNo, pwd, bid and ac from the chosen user and sets the two loader flags.
     * Calls made here run during construction, so overridable methods invoked here, such as
     * setupChannelDependenceUrl and createJsNotifyInterface, see subclass fields before their
     * initializers.
     */
    private void initialVariable() {
        // 設定PACKAGE NAME
        this.apName = this.context.getPackageName();
        this.uid = ACCInfo.getInstance().getTPUniqueID();
        UserInfo ui;
        // 部分頻道需要用IDNO取主要帳號
        if (((ACCInfo.getInstance().getTPProdID().equals("TBS") && "profile".equals(getChannel()))
                || "stock_sip".equals(getChannel())
                || "epassbook".equals(getChannel())
                || (ACCInfo.getInstance().getTPProdID().equals("TSS") && "dcbook".equals(getChannel()))
                || (ACCInfo.getInstance().getTPProdID().equals("CSC") && "diamond".equals(getChannel()))
                || (ACCInfo.getInstance().getTPProdID().equals("CSC") && "portal".equals(getChannel()))
                || (ACCInfo.getInstance().getTPProdID().equals("CSC") && "wisdom".equals(getChannel()))
        )) {
            // For the listed product/channel pairs the first user of the group is used; for every
            // other pair it is the map user.
            ui = UserGroup.getInstance().getUser(0);
        } else ui = UserGroup.getInstance().getMapUserInfo();
        UserDetailInfo acc = null;
        if (ui != null) {
            // 若對應幣別沒有資料則取下一個幣別資料
            acc = ui.getCurrentAccount(0);
            if (acc == null) acc = ui.getCurrentAccount(1);
            if (acc == null) acc = ui.getCurrentAccount(2);
            this.idNo = ui.getID();
            // If ui is null, idNo and pwd keep their "" defaults.
            this.pwd = new MD5().getMD5ofStr(ui.getPWD());
        }
        if (acc == null) {
            this.bid = "";
            this.ac = "";
        } else {
            this.bid = acc.getBID();
            this.ac = acc.getAC();
        }
        // 1.先取得properties是否設定使用本地端loader
        this.loadBrokerAspWithLocalFile = Properties.getInstance().loadBrokerAspWithLocalFile;
        // 2.設定不使用local file loader，要看是否有覆寫setupChannelDependenceUrl且必須return true
		this.useChannelUrl = setupChannelDependenceUrl(this.channel);

        this.getSettings().setAllowFileAccess(true);

        // Overridable factory; notifyApp casts the result to MyJsNotifyInterface, so an override
        // must return that type or a subclass of it for notifyApp to work.
        notifyInterface = createJsNotifyInterface(context, this);
    }

    private void loadLocalUrl() {
        // 確認檔案內容可讀取後再載入
        String alertDialog;
        if (fileIsExists(url)) {
            alertDialog = getHtmlContent(url);
            if (alertDialog != null) {
                this.loadUrlSafty("file://" + url);
            }
        } else {
            ToastUtility.showMessage(context, "無法開啟本地端檔案，檔案不存在!\n" + url);
        }
    }


    /**
     * Returns false for a missing file and for any exception, such as a null path, which makes new
     * File throw inside the try.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns "" when unset so that buildQueryString can test it with equals(""). Otherwise it
     * returns the value encoded with the one-argument URLEncoder.encode, which uses the platform
     * default charset.
     */
    public String getDsturl() {
        if (dsturl == null) return "";
        return URLEncoder.encode(dsturl);
    }

    /**
     * Filter state lives in notifyInterface, where the page sets it through billing.setfilter;
     * these methods only forward to it.
     */
    public String getFilterData() {
        return notifyInterface.getFilterData();
    }

    public LinkedHashMap<String, String> getFilterResult() {
        return notifyInterface.getFilterResult();
    }

    public String getHomePage() {
        if (!TextUtils.isEmpty(this.homePage)) {
            return homePage;
        }

        return this.url;
    }

    /**
     * Rebuilds each time, so setter changes and the current map user's key are always included.
     */
    public String getHttpParameter() {
        buildQueryString();
        return this.params;
    }

    /**
     * Drops the leading "?" for a POST body; for example "?org=GPHONE&pid=..." becomes
     * "org=GPHONE&pid=...". buildQueryString always starts with "?", so unless it is overridden
     * the strip always happens.
     */
    public String getHttpPostData() {
        String parameter = getHttpParameter();
        if (parameter.startsWith("?")) {
            return parameter.substring(parameter.indexOf("?") + 1);
        }

        return parameter;
    }

    public String getMarket() {
        return this.market == null ? "" : this.market;
    }

    public String getStartPageUrl() {
        return url;
    }

    /**
     * Precedence is the local loader, then the channel address, then the per-mode site. official
     * checks Properties WVURL, then the ACCInfo message, then OFFICIAL_SITE; develop and uat check
     * the message, then their constant.
     */
    public String getUrlByMode(URLMODE urlMode) {
        if (loadBrokerAspWithLocalFile) {
            return this.getLocalUrl(urlMode);
        } else if (this.useChannelUrl) {
            return this.getChannelUrl(urlMode);
        }

        // none and getServer match no case, so they return this ACCInfo message with no constant
        // fallback.
        String url = ACCInfo.getInstance().getMessage("OFFICIAL_SITE");
		switch (urlMode) {
			case official:
                if (!TextUtils.isEmpty(Properties.getInstance().WVURL)) {
                    url = Properties.getInstance().WVURL;
                } else {
                    url = ACCInfo.getInstance().getMessage("OFFICIAL_SITE");
                    if (TextUtils.isEmpty(url)) {
                        url = OFFICIAL_SITE;
                    }
                }
				break;
			case develop:
				url = ACCInfo.getInstance().getMessage("DEV_SITE");
				if (TextUtils.isEmpty(url)) {
					url = DEV_SITE;
				}
				break;
			case uat:
				url = ACCInfo.getInstance().getMessage("UAT_SITE");
				if (TextUtils.isEmpty(url)) {
					url = UAT_SITE;
				}
				break;
		}


        return url;
    }

    public boolean isResetFilter() {
        return notifyInterface.isResetFilter();
    }

    /**
     * Fixed fields are always present even when empty, for example "&bid=&acc=". Values are
     * appended raw except dsturl and key, which are URL-encoded. Optional fields follow: market,
     * channel (only without dsturl), wvprops, EC-KEY, FBSID, key and debug.
     */
    protected String buildQueryString() {
        StringBuilder sb = new StringBuilder();
        sb.append("?org=");
        sb.append(org);
        sb.append("&pid=");
        sb.append(prodId);
        sb.append("&piddesc=");
        sb.append(pidDesc);
        sb.append("&os=");
        sb.append(os);
        sb.append("&hid=");
        sb.append(hid);
        sb.append("&ver=");
        sb.append(ver);
        sb.append("&apname=");
        sb.append(apName);
        sb.append("&apver=");
        sb.append(apVer);
        sb.append("&idno=");
        sb.append(idNo);
        sb.append("&pwd=");
        sb.append(pwd);

        if (!getDsturl().equals("")) {
            sb.append("&dsturl=");
            sb.append(getDsturl());
        }

        if (!TextUtils.isEmpty(market)) {
            sb.append("&market=");
            sb.append(market);
        }

        sb.append("&bid=");
        sb.append(bid);
        sb.append("&acc=");
        sb.append(ac);

        // getExtra is abstract and also runs during construction; null becomes an empty extra
        // value.
        String extra = this.getExtra();
        sb.append("&extra=");
        sb.append(extra != null ? extra : "");

        // 當url有dsturl時，就不帶channel
        if (TextUtils.isEmpty(this.dsturl) && !TextUtils.isEmpty(this.channel)) {
            sb.append("&channel=");
            sb.append(this.channel);
        }

        if (!TextUtils.isEmpty(wvprops)) {
            sb.append("&");
            sb.append(wvprops);
        }

        if (!TextUtils.isEmpty(this.ec_key)) {
            sb.append("&EC-KEY=");
            sb.append(this.ec_key);
        }

        if (!TextUtils.isEmpty(this.fbsid)) {
            sb.append("&FBSID=");
            sb.append(this.fbsid);
        }

        // The key is read fresh from the map user on each build, so a changed key shows up in the
        // next call to getHttpParameter.
        UserInfo ui = UserGroup.getInstance().getMapUserInfo();
        if (ui != null) {
            String key = ui.getKEY();
            if (!TextUtils.isEmpty(key)) {
                key = URLEncoder.encode(key);
                sb.append("&key=");
                sb.append(key);
            }
        }

        // Appended only when DEBUG is set, so the value written is always Y.
        if (this.DEBUG) {
            sb.append("&debug=");
            sb.append((this.DEBUG) ? "Y" : "N");
        }

        // Routed through setHttpParameter so a subclass can change what is stored; the method then
        // returns the stored params field.
        setHttpParameter(sb.toString());

        return params;
    }

    /**
     * Empty input means official; "1", "2" and "3" select develop, uat and official; any other
     * code, for example "4", gives none, which initUrl then treats as official when it falls back
     * to getUrlByMode.
     */
    protected URLMODE parseUrlMode(String mode) {
        if (TextUtils.isEmpty(mode)) return URLMODE.official;

        URLMODE urlMode = URLMODE.none;
        if (mode.equals("1")) {
            urlMode = URLMODE.develop;
        } else if (mode.equals("2")) {
            urlMode = URLMODE.uat;
        } else if (mode.equals("3")) {
            urlMode = URLMODE.official;
        }

        return urlMode;
    }

    /**
     * The cast throws ClassCastException if createJsNotifyInterface was overridden to return
     * another type.
     */
    protected void notifyApp(String method, String param) {
        MyJsNotifyInterface temp = (MyJsNotifyInterface) notifyInterface;
        temp.callAppNotify(method, param);
    }

    @Override
    public void loadUrl(String arg0) {
        // 不記錄網址參數，避免帳號資訊寫入log
        String logUrl = arg0 != null && arg0.indexOf('?') >= 0 ? arg0.substring(0, arg0.indexOf('?')) : arg0;
        Logger.debug("loadUrl == " + logUrl);
        super.loadUrl(arg0);
    }

    /**
     * WebView calls must run on the UI thread, so this posts the load there; the cast requires
     * context to be an Activity.
     */
    public void loadUrlSafty(final String url) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    /**
     * Called from initialVariable during construction, before subclass field initializers have
     * run.
     */
    protected MyJsNotifyInterface createJsNotifyInterface(Context context, WebView webView) {
        return new MyJsNotifyInterface(context, webView);
    }

    public void dratetoLibClose() {
        notifyInterface.dratetoLibClose();
    }

    public void dratetoLibFocus(String jsonData, String state, String callback) {
        // String.valueOf on a null state yields the text "null", not null.
        notifyInterface.dratetoLibFocus(jsonData, String.valueOf(state), callback);
    }

    public void dratetoLibInitial() {
        notifyInterface.dratetoLibInitial();
    }

    public void dratetoLibReload() {
        notifyInterface.dratetoLibReload();
    }

    public void dratetoLibReportNotify(String jsonData, String status, String callback) {
        notifyInterface.dratetoLibReportNotify(jsonData, status, callback);
    }

	/**
	 * none and getServer are mapped to official. The files directory and the loader path are
	 * joined with exactly one slash, and the result ends with "/"; for example "/data/files" and
	 * "/webview-loader/" give "/data/files/webview-loader/".
	 */
	protected String getLocalDirectory(URLMODE urlMode) {
		if(urlMode == URLMODE.none || urlMode == URLMODE.getServer) {
            urlMode = URLMODE.official;
        }

        String localPatch = context.getFilesDir().getPath();
        String loaderPatch = getLoaderDirectory(urlMode);

		StringBuffer buffer = new StringBuffer();
		if (loaderPatch.startsWith("/")) {
			if (localPatch.endsWith("/")) {
				buffer.append(localPatch).append(loaderPatch.substring(1));
			} else {
				buffer.append(localPatch).append(loaderPatch);
			}
		} else {
			if (localPatch.endsWith("/")) {
				buffer.append(localPatch).append(loaderPatch);
			} else {
				buffer.append(localPatch).append("/").append(loaderPatch);
			}
		}

		if(!loaderPatch.endsWith("/")) {
			buffer.append("/");
		}

        return buffer.toString();
    }

    /**
     * For example "/data/files/webview-loader/" plus "index.html" gives
     * "/data/files/webview-loader/index.html".
     */
    protected String getLocalUrl(URLMODE urlMode) {
		return getLocalDirectory(urlMode) + getIndexFileName(urlMode);
    }


    /**
     * Delivers chooser or camera results to the pending WebView callback; results with other
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On API 21 and above, only REQUEST_SELECT_FILE with a pending uploadMessage is handled,
        // and the method then returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (requestCode == REQUEST_SELECT_FILE && this.uploadMessage != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent == null) { //The user has not selected a photo and the camera is on. Take a picture by calling the camera
                            // If no camera path was recorded, uploadMessage stays pending until
                            // the next onShowFileChooser answers it with null.
                            if (this.mCameraPhotoPath != null) {
                                Uri[] results = null;
                                File file = new File(this.mCameraPhotoPath);
                                // Downscales and rewrites the photo in place; if that fails,
                                // results stays null and the page receives null.
                                file = saveBitmapToFile(file, this.uploadMessage);
                                if (file != null) {
                                    // The Uri becomes "file:" followed by the absolute path, for
                                    // example "file:/storage/Pictures/x.jpg".
                                    String path = "file:" + file.getPath();
                                    results = new Uri[]{Uri.parse(path)};
                                }
                                if (this.uploadMessage != null) {
                                    uploadMessage.onReceiveValue(results);
                                    uploadMessage = null;
                                }
                            }
                        } else {
                            // Gallery pick: the chosen Uri is passed on, or null when the intent
                            // has no data.
                            String dataString = intent.getDataString();
                            Uri[] results = null;
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                            if (this.uploadMessage != null) {
                                uploadMessage.onReceiveValue(results);
                                uploadMessage = null;
                            }
                        }
                    } else {
                        // Cancel or any other result code answers the callback with null, which
                        // closes the page's file input so a later chooser can open.
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                }
                return;
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (requestCode == FILECHOOSER_RESULTCODE
                        && this.mUploadMessage != null) {
                    if (requestCode == FILECHOOSER_RESULTCODE) {
                        if (null == this.mUploadMessage) {
                            return;
                        }
                        Uri result = null;
                        try {
                            if (resultCode == Activity.RESULT_OK) {
                                result = intent == null ? mCapturedImageURI : intent.getData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                }
            }
        } else {
            // Below API 21, only a RESULT_OK intent's data is passed on; anything else delivers
            // null.
            if (requestCode == FILECHOOSER_RESULTCODE
                    && this.mUploadMessage != null) {
                if (requestCode == FILECHOOSER_RESULTCODE) {
                    if (null == this.mUploadMessage) {
                        return;
                    }
                    Uri result = null;
                    if (intent != null && resultCode == Activity.RESULT_OK) {
                        result = intent.getData();
                    }
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

	/**
	 * Returns "/webview-loader/" for every mode; subclasses can override it to use a directory per
	 * mode.
	 */
	protected String getLoaderDirectory(URLMODE urlMode) {
		if(urlMode == URLMODE.develop ||
                urlMode == URLMODE.uat ||
                urlMode == URLMODE.official) {
            return "/webview-loader/";
        }
        return "/webview-loader/";
    }

    /**
     * The mode comes from Properties webUrlMode if set, else getServer if WVURL is set, else
     * getWebClubMode. The address then follows getServer, the local loader, the channel address,
     * or getWebClubUrl with getUrlByMode as fallback. Example: webUrlMode "1", no loader, no
     * channel, empty club address gives the DEV_SITE message or the constant, and DEBUG on.
     */
    protected void initUrl() {
        // 使用external的web_url_mode決定版本
        if (!TextUtils.isEmpty(Properties.getInstance().webUrlMode)) {
            urlMode = parseUrlMode(Properties.getInstance().webUrlMode);
        } else {
            // 使用外部傳進來的WVURL
            if (!TextUtils.isEmpty(Properties.getInstance().WVURL)) {
                urlMode = URLMODE.getServer;
            }
            else urlMode = parseUrlMode(getWebClubMode());
        }

        if(urlMode == URLMODE.getServer) {
            url = Properties.getInstance().WVURL;
        } else if (loadBrokerAspWithLocalFile) {
			// 1.是否載入本地端網頁
			url = getLocalUrl(urlMode);
		} else if(useChannelUrl) {
			// 2.是否有自訂的URL
			url = getChannelUrl(urlMode);
		} else {
			url = getWebClubUrl();
			if(TextUtils.isEmpty(url)) {
				// A none mode, for example from an unknown code, falls back to the official site.
				if(urlMode != URLMODE.none) {
					url = getUrlByMode(urlMode);
				} else {
					url = getUrlByMode(URLMODE.official);
				}
			}
		}

        // 開發模式下開啟debug
        if (urlMode == URLMODE.develop) {
            // Only ever turned on here, never off.
            this.DEBUG = true;
        }

        Logger.debug(url);
    }

    /**
     * A first pass reads only the image bounds. The sample size is doubled while both halved sides
     * stay at 75 or more; the image is decoded at that size and the same file is rewritten as JPEG
     * at quality 100. Any exception, including a failed decode, returns null.
     */
    public File saveBitmapToFile(File file, ValueCallback<Uri[]> uploadMessage) {
        try {
            final int REQUIRED_SIZE = 75;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            int scale = 1;
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) scale *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();
            // Does nothing if the file exists; the output stream below then overwrites the
            // original image.
            file.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(file);
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overrides the account chosen in initialVariable; the next query string build picks it up, as
     * does setBid for the branch.
     */
    public void setAc(String new_ac) {
        ac = new_ac;
    }

    public void setBid(String new_bid) {
        bid = new_bid;
    }

    public void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    @Override
    public void setDefaultItem() {
        super.setDefaultItem();
        this.getSettings().setAllowFileAccessFromFileURLs(true);
        this.getSettings().getAllowUniversalAccessFromFileURLs();
    }

    /**
     * Takes effect on the next build; a non-empty value also drops the channel parameter.
     */
    public void setDsturl(String dsturl) {
        this.dsturl = dsturl;
    }

    public void setEc_key(String ec_key) {
        this.ec_key = ec_key;
    }

    public void setFbsid(String fbsid) {
        this.fbsid = fbsid;
    }

    public void setFilterResetData(String[] result) {
        notifyInterface.setFilterResetData(result);
    }

    public void setFilterResult(LinkedHashMap<String, String> result) {
        notifyInterface.setFilterResult(result);
    }

    protected void setHttpParameter(String params) {
        this.params = params;
    }

    /**
     * idNo is copied into the listener when it is registered, so a later change of user does not
     * reach its userId. The listener is exposed to pages as "external".
     */
    public void setJavascriptInterface() {
        ACCInfo info = ACCInfo.getInstance();
        javascriptListener = new JavaScriptListener(this.context, idNo, notifyInterface);
        this.addJavascriptInterface(javascriptListener, "external");

        // Only the SNP and BOT product IDs on API 17 or lower remove the system interfaces.
        if (info.getTPProdID().equals("SNP") || info.getTPProdID().equals("BOT") ) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 移除系統預設注入的JavascriptInterface
                this.removeJavascriptInterface("accessibility");
                this.removeJavascriptInterface("accessibilityTraversal");
            }
        }
    }

    /**
     * Stored through the parent's setter; handleUrlOverride reads it back with
     * getTouchStockFromWebView.
     */
    public void setListener(ITouchStockFromWebView listener) {
		setTouchStockFromWebView(listener);
    }


    public void setMarket(String market) {
        this.market = market;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setWvprops(String wvprops) {
        this.wvprops = wvprops;
    }

    /**
     * initUrl runs only while url is empty. In local-loader mode, isPost and the query string are
     * ignored. POST sends getHttpPostData as UTF-8 bytes; GET appends getHttpParameter, giving url
     * + "?org=...".
     */
    public void startPage(boolean isPost) {
        if(TextUtils.isEmpty(url))
			initUrl();

        if (loadBrokerAspWithLocalFile) {
            loadLocalUrl();
        } else {
            if (isPost) {
                postUrl(this.url, EncodingUtils.getBytes(this.getHttpPostData(), "UTF-8"));
            } else {
                loadUrl(this.url + this.getHttpParameter());
            }
        }

        // The home page is recorded without parameters, after the load has been started.
        this.homePage = url;

        Logger.debug("start page == " + this.url);
    }

    /**
     * Default password for the getid flow is null; MyJsNotifyInterface.getUserPwd returns whatever
     * this gives.
     */
    public String getLibGetIdMethodPwd(UserInfo ui) {
        return null;
    }

	public void dratetoLibInitial(String channel) {
		notifyInterface.dratetoLibInitial(channel);
	}

	/**
	 * Target of MyJsNotifyInterface.forwardPage when the page asks to change pages.
	 */
	public abstract void forwardPage(String page, String param);

	/**
	 * 顯示/隱藏 篩選按鈕
	 */
	public abstract void ShowFilterButton(boolean visible);

	/**
	 * 顯示通知訊息。
     *
     * @param msg 訊息內容。
	 */
	public abstract void notifyExitMessage(String msg);

	/**
     * 顯示通知訊息。
     *
     * @param msg 訊息內容。
	 */
	public abstract void showDialog(String msg);
    /**
     * Used by MyJsNotifyInterface.showDialog when isText is false; showDialog is used otherwise.
     */
    public abstract void showHtmlDialog(String msg);

	/**
	 * Called from buildQueryString, including during construction, so an override must not rely on
	 * subclass field initializers.
	 */
	public abstract String getExtra();

    /**
     * Called twice during construction, before subclass fields are initialized, and the result is
     * cached in channel.
     */
    public abstract String getChannel();

    public abstract Object getPrevious();
	/**
	 * 取得伺服器時間。
	 */
	public abstract long getServerTime();

	/**
	 * Reached through MyJsNotifyInterface.sendCommand.
	 */
	public abstract void sendCommand(String cmd, String sqlcmd, String methodCallback);

	/**
	 * Used by initUrl and getUrlByMode when useChannelUrl is true and the local loader is off.
	 */
	public abstract String getChannelUrl(URLMODE url_mode);

	/**
	 * File appended to the loader directory by getLocalUrl.
	 */
	protected String getIndexFileName(URLMODE url_mode) {
		return "index.html";
	}

	/**
	 * A null or empty result makes initUrl fall back to getUrlByMode.
	 */
	public abstract String getWebClubUrl();

	/**
	 * Code for parseUrlMode, used only when both webUrlMode and WVURL are empty.
	 */
	public abstract String getWebClubMode();

	/**
	 * Called from onPageFinished for each address that contains "billreport".
	 */
	protected void onBillReportPage(String url) {
	}

    /**
     * Returning true suppresses the default onProgressChanged handling.
     */
    public abstract boolean onProgressChange(WebView view, int progress);

	/**
	 * Called once, during construction; returning true makes addresses come from getChannelUrl.
	 */
	public abstract boolean setupChannelDependenceUrl(String channel);


	/**
	 * Returning true consumes the alert; the default false lets the WebView show its own alert.
	 */
	protected boolean handleJsAlert(WebView view, String url, String message, JsResult result) {

        return false;
    }

	private class MyWebChromeClient extends WebChromeClient {

        /**
         * Creates the file in the public Pictures directory, making the directory first if needed.
         * The name is the product ID, a timestamp and a unique suffix added by createTempFile; it
         * throws IOException if creation fails.
         */
        private File createImageFile() throws IOException {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = ACCInfo.getInstance().getTPProdID()+"_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!storageDir.isDirectory()) {storageDir.mkdirs();}
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        }

        /**
         * Logs message, line and source under the tag "CONTENT"; returning true stops the
         * WebView's own console logging.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message =
                    String.format("%s @ %d: %s", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
            Log.d("CONTENT", message);
            return true;
        }

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

			return onWebChromeClientCreateWindow(this, view, dialog, userGesture, resultMsg);
		}

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            if(handleJsAlert(view, url, message, result)) return true;

            return super.onJsAlert(view, url, message, result);
        }

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The subclass gets the first chance; the default runs only when it returns false.
			boolean res = onProgressChange(view, progress);
			if (!res) {
				super.onProgressChanged(view, progress);
			}

		}

        /**
         * Builds a chooser of the image gallery plus, when possible, the camera writing to a fresh
         * temp file. The result returns through onActivityResult with REQUEST_SELECT_FILE.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            // The previous callback must be answered before it is replaced, or the page's file
            // input would stay blocked.
            if(uploadMessage != null) uploadMessage.onReceiveValue(null);
            uploadMessage = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is prepared only when some app can handle image capture.
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Remembered for onActivityResult, which reads it when the camera returns no
                    // intent.
                    mCameraPhotoPath = photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // The camera entry is dropped when no file could be created.
                    takePictureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only images are offered by the gallery intent.
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if(takePictureIntent != null) intentArray = new Intent[]{takePictureIntent};
            else intentArray = new Intent[0];
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "請選擇上傳的照片:");
            // The camera is shown as an extra entry next to the gallery in the chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            ((Activity)context).startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
            // True tells the WebView the chooser is handled and the callback will be answered
            // later.
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * The load is always cancelled; every product except TBS also shows the SSL_ERROR message
         * with the failing address.
         */
        private void onSslError(final SslErrorHandler sslErrorHandler, SslError error) {

            if (!ACCInfo.getInstance().getTPProdID().equals("TBS")) {
                String message = ACCInfo.getInstance().getMessage("SSL_ERROR", error.getUrl());
                showDialog(message);
            }
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The query string is stripped before logging, as in loadUrl.
            String logUrl = url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
            Logger.debug("DratetoWebViewExt ["+channel+"] on PageFinished.\n" + logUrl);

            // A subclass can stop all further handling for a page.
            if (shouldSkipPageFinished(view, url)) return;

            Logger.debug("onPageFinished cookies = " + CookieManager.getInstance().getCookie(url));
            if (url.contains("billreport")) {
            	onBillReportPage(url);
            }

            // Every finished page from the local loader, or any address containing
            // "webview-loader", starts the library initialization for the channel.
            if (loadBrokerAspWithLocalFile || url.contains("webview-loader")) {
                dratetoLibInitial(channel);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            this.onSslError(handler, error);
        }

        /**
         * This runs on a WebView worker thread. A non-null subclass response is served in place of
         * the network; null falls through to the default load.
         */
        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse response = interceptRequest(view, request);
			if (response != null) {
				return response;
			}

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// handleUrlOverride decides the result; the default runs only when it returns false.
			if(handleUrlOverride(view, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }


	protected boolean shouldSkipPageFinished(WebView view, String url) {

		return false;
	}

	protected WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {

		return null;
	}

	protected boolean handleUrlOverride(WebView view, String url) {

        // 個股分析可能會有'stock'顯示在網頁上，怕壓到接收'STOCK('字串做為排除。
		if (url.contains("STOCK(")) {
			String stockCode = url.substring(url.lastIndexOf("(") + 1).replace(")", "");
			// Without a listener, only a non-empty code forwards to the quotation page; a listener
			// receives the code even when it is empty.
			if (getTouchStockFromWebView() == null) {
				if (!TextUtils.isEmpty(stockCode)) {
					onForward(ForwardId.StockQuotation, stockCode);
				}
			} else {
				getTouchStockFromWebView().openQuotation(stockCode);
			}

			// Returns true even when nothing was done, so the WebView never loads a STOCK( address
			// itself.
			return true;
		} else if (url.contains("http://") || url.contains("https://")) {
			// 加入當排開外部網址時先進入COMMON_URL_ACTION做特別處理
			if (!commonUrlAction(url)) {
				// The address is loaded again in this view, on the UI thread.
				loadUrlOnUiThread(url);
			}

			return true;
		} else if (url.contains("tel://")) {
			dial(url);

			return true;
		}
		// 給各家APP修改
		return commonUrlAction(url);
	}

	/**
	 * Same as loadUrlSafty: it posts to the UI thread and needs an Activity context.
	 */
	protected void loadUrlOnUiThread(String url) {
		Activity activity = (Activity) this.context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUrl(url);
			}
		});
	}

	/**
	 * Static, so it reaches the page only through jsNotifyInterface. Its notify method is called
	 * by the WebView on a worker thread.
	 */
	public static class JavaScriptListener {
        Context context;// WebView 包含的java context
		private JsNotifyInterface jsNotifyInterface;
		/**
		 * Callback function name from the most recent notify call. It is shared across calls, and
		 * doComera reads it when it runs, after any permission prompt.
		 */
		private String mJavascriptCallback;
		private String userId;
		private IActiveMessageJavaCallback iActiveMessageCallback;

        public JavaScriptListener(Context context, String userId, JsNotifyInterface notifyInterface) {
            this.context = context;
			this.userId = userId;
			jsNotifyInterface = notifyInterface;
        }

		/**
		 * Starts the camera through the notify interface with the current callback name; it does
		 * nothing if there is no interface.
		 */
		final void doComera(int maxWidth, String orient, String json) {
			if (jsNotifyInterface != null) {
				jsNotifyInterface.dratetoCamera(json, maxWidth, orient, mJavascriptCallback);
			}
		}

		// 取得相機權限後再開啟相機，權限被拒時重新送出請求
		Handler handler = new Handler() {
			// Built with the no-argument Handler constructor, so it runs on the looper of the
			// thread that created the listener. Only what 0 is handled; msg.obj must be a Bundle
			// with maxWidth, orient and src.
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle;
				int maxWidth;
				String orient;
				String json;
				switch (msg.what) {
					case 0:
						bundle = (Bundle) msg.obj;
						// Missing values fall back to a width of 0 and orient "P".
						maxWidth = bundle.getInt("maxWidth", 0);
						orient = bundle.getString("orient", "P");
						json = bundle.getString("src");
						final Bundle obj = bundle;
						final String src = json;
						String[] per = new String[] {Manifest.permission.CAMERA};
						((IPermission)context).requestPermissions(per, 1, new IPermissionCallback() {
							@Override
							public void onPermissionResult(boolean allowedAll, boolean deniedSomePermission, String message) {
								// Granted means the camera opens. A lasting denial shows the
								// settings dialog. Otherwise an explanation dialog is shown, and
								// its click posts the same bundle again, so the request repeats.
								if (allowedAll) {
									doComera(maxWidth, orient, src);
								} else if (deniedSomePermission) {
									((IPermission)context).showGoToSettingViewDialog(message);
								} else {
									((IPermission) context).showPermissionsDialog(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Message newMsg = new Message();
											newMsg.obj = obj;
											newMsg.what = 0;
											handler.sendMessage(newMsg);
										}
									}, message);
								}
							}
						});
						break;
				}
			}
		};

        @JavascriptInterface
        public void notify(String json) {
			Logger.debug(json);
			if (jsNotifyInterface != null) {
				// The notify interface can consume the whole call by returning true, before any
				// parsing is done.
				if(jsNotifyInterface.onJavascriptInterfaceCall(json)) return;
			}

			String cmd = "";
			String idno = "";
			String OTP_CmdString = "";
			boolean isBatch = false;
			JSONObject jsonObject;

            ACCInfo info = ACCInfo.getInstance();
            String prodID = info.getTPProdID();


			try {
				jsonObject = new JSONObject(json);
				// optString returns "" for a missing key, so cmd is never null.
				cmd = jsonObject.optString("cmd");
				if (!TextUtils.isEmpty(jsonObject.optString("idno"))) {
					idno = jsonObject.optString("idno");
				}
				// With batch "1", the tosign array is serialized back to JSON text; for example
				// ["a","b"] becomes ["a","b"] as a string, and a missing array becomes "[]".
				// Otherwise tosign is read as a plain string.
				isBatch = jsonObject.optString("batch", "0").equals("1");
				if (isBatch) {
					JSONArray array = jsonObject.optJSONArray("tosign");
					if(array == null) array = new JSONArray();
					OTP_CmdString = array.toString();
				} else {
					OTP_CmdString = jsonObject.optString("tosign");
				}
				mJavascriptCallback = jsonObject.optString("callback");
			} catch (JSONException e) {
                String errMsg = info.getMessage("PARSE_JSON_ERROR");
				JsNotifyInterface jsNotify = this.jsNotifyInterface;
				// mJavascriptCallback keeps its earlier value when parsing fails.
				if(jsNotify != null) jsNotify.onJsError("A102", errMsg, true);
				return;
			}

            if (cmd.equals("getid")) {
				if (jsNotifyInterface != null) {
					// getid always reports code "0" with the userId captured at registration.
					jsNotifyInterface.dratetoLibGetId(json, "0", "成功", userId, mJavascriptCallback);
				}
            } else if (cmd.equals("sign")) { // 簽章
                String code, desc;
				// The certificate check uses the idno from the JSON and the expiry check uses
				// userId. The sign call is made even on failure, carrying code A201 or A202 so the
				// interface can report it.
				if (!DB_Utility.checkCertSerialExit(context, prodID, idno)) {
                    code = "A201";
                    desc = "缺少憑證";
                    // 檢查憑證是否過期
                } else if (DB_Utility.CheckCAOverTime(context, prodID, this.userId)) {
                    code = "A202";
                    desc = "憑證過期";
                } else {
                    code = "0";
                    desc = "成功";
                }

				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibSign(json, code, desc, OTP_CmdString, isBatch, mJavascriptCallback);
                }
            } else if (cmd.equals("sendto")) { // 前端傳來值給後端
				String server = jsonObject.optString("server", "");//檢查網址
				String data = jsonObject.optString("data", "");// 拿到webview的http data
				if (jsNotifyInterface != null) {
					// 這邊因為是webview獨有的，所以屬於extension的
					jsNotifyInterface.dratetoLibSendTo(json, data, server, mJavascriptCallback);
                }
            } else if (cmd.equals("alert")) {
                String text = jsonObject.optString("text", "");
                String html = jsonObject.optString("html", "");

				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibAlert(json, text, html);
                }
            } else if (cmd.equals("billing.setfilter")) { // 篩選訊息
                String filter = jsonObject.optString("filter", "");

				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibFilter(json, filter, mJavascriptCallback);
                }
            } else if (cmd.equals("billing.getprops")) {
                String props = jsonObject.optString("props", "");

				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibGetProps(json, props, mJavascriptCallback);
                }
            } else if (cmd.equals("billing.resetfilter")) {
				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibResetfilter(json, mJavascriptCallback);
                }
            } else if (cmd.equals("reload")) {
				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibReload();
                }
            } else if (cmd.equals("init")) {
				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibInitial();
                }
            } else if (cmd.equals("goto")) {
                String page = jsonObject.optString("page", "");

				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibGoto(json, page, mJavascriptCallback);
				}
			} else if (cmd.equals("datetime")) {
				// The type defaults to "datetime" when missing.
				String type = jsonObject.optString("type", "datetime");

				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibDateTime(json, type, mJavascriptCallback);
				}
			} else if (cmd.equals("getcookies")) {
				String domain = jsonObject.optString("domain", "");

				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibGetCookies(json, domain, mJavascriptCallback);
				}
			} else if (cmd.equals("writefile")) {
				String file = jsonObject.optString("filename", "");
				String fileData = jsonObject.optString("data", "");
				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibWriteFile(json, file, fileData, mJavascriptCallback);
				}
			} else if (cmd.equals("readfile")) {
				String file = jsonObject.optString("filename", "");
				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibReadFile(json, file, mJavascriptCallback);
				}
			} else if (cmd.equals("camera")) {
				// A context that implements IPermission goes through the handler's permission flow
				// first; any other context calls the camera directly.
				if (this.context instanceof IPermission) {
					Bundle bundle = new Bundle();
					bundle.putInt("maxWidth", Integer.valueOf(jsonObject.optString("maxwidth", "0")));
					bundle.putString("orient", jsonObject.optString("orient", "P"));
					bundle.putString("src", json);
					Message msg = new Message();
					msg.obj = bundle;
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					int maxWidth = Integer.valueOf(jsonObject.optString("maxwidth", "0"));
					String orient = jsonObject.optString("orient", "P");
					if (jsNotifyInterface != null) {
						jsNotifyInterface.dratetoCamera(json, maxWidth, orient, mJavascriptCallback);
					}
				}
			} else if (cmd.equals("getcainfo")) {
				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoGetCAInfo(json, idno, mJavascriptCallback);
				}
            } else if (cmd.equals("getorderid")) {
                if (jsNotifyInterface != null) {
                    jsNotifyInterface.dratetoLibGetOrderId(json, mJavascriptCallback);
                }
            } else if (cmd.equals("report.notify")) {
                if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibReportNotify(json,  "", mJavascriptCallback);
                }
			} else if (cmd.equals("focus")) {
                if (this.jsNotifyInterface != null) {
                    String status = jsonObject.optString("state","");
					this.jsNotifyInterface.dratetoLibFocus(json, status, mJavascriptCallback);
				}
            } else if (cmd.equals("report.showicon")) {
				if (this.jsNotifyInterface != null) {
					String order_count = jsonObject.optString("order_count", "");
					String order_color = jsonObject.optString("order_color", "");
					String deal_count = jsonObject.optString("deal_count", "");
					String deal_color = jsonObject.optString("deal_color", "");
					String show = jsonObject.optString("show", "");
					if (iActiveMessageCallback != null) {
						iActiveMessageCallback.dratetoLibReportShowIcon(json, order_count, order_color, deal_count, deal_color, show);
					}
					this.jsNotifyInterface.dratetoLibReportShowIcon(json, order_count, order_color, deal_count,  deal_color, show, mJavascriptCallback);
				}
			} else if (cmd.equals("report.showdialog")) {
				if (this.jsNotifyInterface != null) {
					// Same order as report.showicon: the optional callback first, then the notify
					// interface.
					String show = jsonObject.optString("show", "");
					if (iActiveMessageCallback != null) {
						iActiveMessageCallback.dratetoLibReportShowDialog(json, show);
					}
					this.jsNotifyInterface.dratetoLibReportShowDialog(json, show, mJavascriptCallback);
				}
			} else {
				String json_result;
				// Example: cmd "foo" with callback "cb" gives
				// "javascript:cb('{"cmd":"foo","code":"A998",...}')", with cmd escaped by
				// JSONObject.quote. The script goes to dratetoLibError and is also reported as a
				// non-fatal A998 error.
				json_result = "{\"cmd\":" + JSONObject.quote(cmd) + ",\"code\":\"A998\",\"desc\":\"未支援的cmd\"}";
				String result_script;
				result_script = "javascript:" + mJavascriptCallback + "('" + json_result + "')";
				if (jsNotifyInterface != null) {
					jsNotifyInterface.dratetoLibError(json, result_script, mJavascriptCallback);
					jsNotifyInterface.onJsError("A998", result_script, false);
				}
            }
        }

		@JavascriptInterface
		public void setIActiveMessageCallback(IActiveMessageJavaCallback callback) {
			this.iActiveMessageCallback = callback;
		}

    }


	/**
	 * Logs whatever HTML text a page passes to processHTML.
	 */
	class LoadListener {
		@JavascriptInterface
		public void processHTML(String html) {
			Logger.debug(html);
		}
	}


	/**
	 * Reaches the view by casting webView to DratetoWebViewExt, so it must be built with one, as
	 * createJsNotifyInterface does. ver, apVer, hid and pidDesc are set in the constructor before
	 * initialVariable creates this interface, so they are already filled when it reads them.
	 */
	private static class MyJsNotifyInterface extends WebViewJsNotifyInterface {

        public MyJsNotifyInterface(Context context, WebView webView) {
            super(context, webView);
        }

        @Override
        public void forwardPage(String page, String param) {
            DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
            temp.forwardPage(page, param);
        }

        @Override
        public void showDialog(String message, boolean isText) {
            DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
            if (isText) {
                temp.showDialog(message);
            } else {
                temp.showHtmlDialog(message);
            }
		}

		@Override
		public void sendCommand(String cmd, String sqlcmd, String methodCallback) {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			temp.sendCommand(cmd, sqlcmd, methodCallback);
		}



		@Override
		public String getExtra() {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			return temp.getExtra();
		}

		@Override
		public long getServerTime() {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			return temp.getServerTime();
		}

		@Override
		public void notifyExitMessage(String mgs) {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			temp.notifyExitMessage(mgs);
		}

        @Override
        public void showFilterButton(boolean visible) {
            DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
            // Forwards to the view's capitalized ShowFilterButton.
            temp.ShowFilterButton(visible);
        }

		@Override
		public String getUserPwd(UserInfo ui) {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			// Default result is null unless the view overrides getLibGetIdMethodPwd.
			return temp.getLibGetIdMethodPwd(ui);
		}

		@Override
		public String getVer() {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			return temp.ver;
		}

		@Override
		public String getApVer() {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			return temp.apVer;
		}

		@Override
		public String getHid() {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			return temp.hid;
		}

		@Override
		public String getPidDesc() {
			DratetoWebViewExt temp = (DratetoWebViewExt) this.webView;
			return temp.pidDesc;
		}
	}

	/**
	 * Optional receiver for the report.showicon and report.showdialog commands, told before the
	 * notify interface.
	 */
	public interface IActiveMessageJavaCallback {
		public void dratetoLibReportShowIcon(String json, String order_count, String order_color,String deal_count, String deal_color, String show);
		public void dratetoLibReportShowDialog(String json, String show);
	}

}
