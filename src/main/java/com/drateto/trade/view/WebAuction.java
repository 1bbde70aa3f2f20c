/*
 * A fragment that opens a login page in a DratetoWebViewAuction and answers the page's certificate
 * requests. onCreate resolves userID, the CaInfo, the broker code pidNo and test mode.
 * onCreateView builds the action bar and the WebView, makes this fragment its callback target and
 * calls checkCA. checkCA goes on to checkChargeDialog only when a certificate exists; that step
 * may ask before loading over a non-Wi-Fi connection and then calls loadUrl. The IWebViewAuction
 * callbacks turn CA data into a javascript: URL through getLoadJavaStr and post it to the WebView,
 * while a sticky EventBus event can replace userID.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.loginflow.TeleCharge;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewAuction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.changeIDEvent;
import com.drateto.securities.vote.util.DownloadDOC;
import com.drateto.securities.widget.DratetoWebViewAuction;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.widget.utility.DialogUtility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebAuction extends BaseFragment implements IWebViewAuction {

    /**
     * Progress dialog shown by the download listener in doDownload.
     */
    private ProgressDialog dialog;

    private DratetoWebViewAuction mWebView;
    /**
     * Created once in onCreate for the current product ID and userID, and passed to every signing
     * call.
     */
    private CaInfo ca_info;
    private String userID;

    /**
     * 測試模式
     */
    boolean testMode = false;

    /**
     * 登入網址的券商代號 (Brkid)
     */
    private String pidNo = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layoutMain = new LinearLayout(activity);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        View view = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        TextView titleView = (TextView) view.findViewWithTag("Text");
        titleView.setText(ACCInfo.getInstance().getMessage("WEB_AUCTION_TITLE_TEXT"));

        Button btnLeft = (Button) view.findViewWithTag("BtnLeft");

        btnLeft.setText(messageProperties.getProperty("BACK", ""));
        // The left button goes back in the web history first and leaves the screen only when there
        // is none, unlike the hardware Back key in onKeyDown.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        Button btnRight = (Button) view.findViewWithTag("BtnRight");
        btnRight.setVisibility(View.INVISIBLE);
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(view);

        mWebView = new DratetoWebViewAuction(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the WebView share the vertical space with any sibling views in layoutMain.
        params.weight = 1;
        // Gives the web view this fragment as the receiver of its IWebViewAuction callbacks.
        mWebView.iWebViewAuction = this;
        // For example, a RELEASE of "X" gives the string "Android AndroidX inAPP".
        String ua = "Android "
                + "Android" + android.os.Build.VERSION.RELEASE + " inAPP";
        mWebView.getSettings().setUserAgentString(ua);

        dialog = new ProgressDialog(activity);

        // onCreate registers this fragment too, and onDestroyView unregisters it, so this guarded
        // call re-registers when the view is rebuilt without registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        checkCA();

        layoutMain.addView(mWebView, params);

        return layoutMain;
    }

    /**
     * 確認CA，無憑證時提示並返回上一頁
     */
    private void checkCA() {

        // Looks for a stored certificate for the current product ID and userID. If none exists,
        // the alert's OK button leaves the screen and nothing is loaded.
        if (CertificateUtility.checkCertSerialExit(getActivity(), ACCInfo.getInstance().getTPProdID(), userID)) {
            checkChargeDialog();
        } else {

            Dialog dialog = DialogUtility.showOneButtonAlertDialog(activity,
                    android.R.drawable.ic_dialog_alert,
                    messageProperties.getProperty("MSG_NOTIFICATION"),
                    ACCInfo.getInstance().getMessage("CA_NOT_EXIT2"),
                    messageProperties.getProperty("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                        }
                    },
                    false);
            dialog.show();
        }
    }

    private void checkChargeDialog() {
        int telecharge = TeleCharge.getCharge();

        // The prompt appears only when the charge code is neither 0 nor 5 and the device is not on
        // Wi-Fi. For example, code 3 on mobile data shows the dialog, while code 3 on Wi-Fi loads
        // at once. OK loads the page; Cancel closes the dialog and leaves the screen.
        if (telecharge != 0 && telecharge != 5 && !isWifi()) {
            DialogUtility.showTwoButtonAlertDialog(
                    activity,
                    android.R.drawable.ic_dialog_alert,
                    messageProperties.getProperty("MSG_NOTIFICATION"),
                    "此功能會產生額外的資費費用,您是否確定要繼續使用?",
                    messageProperties.getProperty("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadUrl();
                        }
                    },
                    messageProperties.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.onBackPressed();
                        }
                    }, true
            ).show();
        } else {
            loadUrl();
        }

    }

    /**
     * 將web_data轉成js function
     */
    private String getLoadJavaStr(String dataStr, String functionName) {
        String javaScript = "javascript:" + functionName;
        // Produces four quoted arguments. With functionName "f" and dataStr "abc", the result is
        // "javascript:f('0','','','abc')". dataStr goes into the last argument unchanged.
        javaScript += "(" + "'0'" + "," + "'" + "" + "','" + "','" + dataStr + "')";
        return javaScript;
    }

    /**
     * 檢查是否有使用Wifi
     */
    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and this reports false, so the
        // charge prompt can still appear.
        return (activeNetwork != null && ConnectivityManager.TYPE_WIFI == activeNetwork.getType()) ? true : false;
    }

    /**
     * 載入登入網址
     */
    private void loadUrl() {
        String url = "";
        // The two branches differ only in the host. Both append Brkid=pidNo and ID=userID, so both
        // values must be resolved in onCreate first.
        if (testMode) {
            url = "https://scastest.twse.com.tw/SCAS/Account/Login?Brkid=" + pidNo + "&ID=" + userID;
            mWebView.loadUrl(url);
        } else {
            url = "https://scas.twse.com.tw/SCAS/Account/Login?Brkid=" + pidNo + "&ID=" + userID;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here delivers any sticky changeIDEvent at once, so onEvent can set userID
        // before the empty check below. Only when no such event exists does the UserGroup ID fill
        // it in.
        EventBus.getDefault().register(this);

        if(TextUtils.isEmpty(userID)){
            userID = UserGroup.getInstance().getMapUserInfo().getID();
        }

        // Built after userID is settled. A later changeIDEvent changes userID but does not rebuild
        // ca_info.
        if (ca_info == null) {
            ca_info = CaInfo.createInstance(getActivity(), ACCInfo.getInstance().getTPProdID(), userID);
        }

        // The broker code comes from ACCInfo's auction map, keyed by the current product ID.
        pidNo = ACCInfo.getInstance().getMAP_AUCTION(ACCInfo.getInstance().getTPProdID());

        // 測試模式
        if (configProperties.containsKey("WebAuction_TestMode") && configProperties.getProperty("WebAuction_TestMode").equals("Y")) {
            testMode = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key always leaves the screen, without walking the web history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 設定下載處理並載入網址
     */
    @Override
    public void doDownload(final String url) {
        // Posted so the listener setup and the load run on the WebView's thread. The listener is
        // installed before the load so that a download started by this URL reaches it.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.setDownloadListener(new DownloadListener() {

                    @Override
                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype,
                                                long contentLength) {
                        // The non-cancelable dialog is shown just before the DownloadDOC execute
                        // call and dismissed right after it returns.
                        dialog.setMessage("資料傳送中，請稍候...");
                        dialog.setCancelable(false);
                        dialog.show();
                        new DownloadDOC(getContext(), activity, 1).execute(url, userAgent, contentDisposition);
                        dialog.dismiss();
                    }
                });

                mWebView.loadUrl(url);
            }
        });
    }

    @Override
    public void loadResetKey(String cmdStr) {
        // A reset passes an empty data argument to the page function named by cmdStr.
        String jsStr = getLoadJavaStr("", cmdStr);
        loadJavaFunction(jsStr);
    }

    @Override
    public void loadSelectSigner(String cmdStr) {
        // The signer data comes from the web view using the CaInfo built in onCreate.
        String data = mWebView.getDataStr(getActivity(), ca_info);
        String jsStr = getLoadJavaStr(data, cmdStr);
        loadJavaFunction(jsStr);
    }

    @Override
    public void loadSignP7(String orignData, String cmdStr) {
        // orignData is signed with ca_info, and the resulting P7 string becomes the data argument.
        String p7Data = mWebView.getDataStrP7(getActivity(), ca_info, orignData);
        String jsStr = getLoadJavaStr(p7Data, cmdStr);
        loadJavaFunction(jsStr);
    }

    @Override
    public void loadJavaFunction(final String jsStr) {
        // Posting runs loadUrl on the WebView's UI thread, whatever thread calls this method.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(jsStr);
            }
        });
    }

    /**
     * A sticky event posted earlier is delivered again on registration; the new ID takes effect on
     * the next loadUrl or certificate check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(changeIDEvent data) {
        userID = data.getMessage();
    }
}
