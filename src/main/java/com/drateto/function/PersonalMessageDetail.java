/*
 * Shows one personal message in a WebView, inside a fragment whose action bar holds a back button,
 * an exit button when not logged in, and a link to notification settings. onCreate reads the
 * message keys and any saved HTML, and onActivityCreated requests the message body through the
 * legacy or V3 telegram. Each network callback posts the body to handler, which stores it in
 * content and reloads the WebView, so content always holds what is shown and is saved in
 * onSaveInstanceState. UrlWebViewClient calls back into settitleView to retitle the page and load
 * a follow-up URL, and into handleSTK to open a quote or order popup.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.PopWindowDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class PersonalMessageDetail extends BaseFragment implements UrlWebViewClient.WebViewClientCallback {
    private final boolean DEBUG = false;
    private final String TAG = "PersonalMessageDetail";
    /**
     * Message codes for handler: a new HTML body to display, or a resolved stock item to show in a
     * popup.
     */
    private final int HANDLER_WEB_VIEW_REFRESH = 0;
    private final int HANDLER_GET_STK = 1;
    /**
     * Divisor applied to the screen height in inches when computing scale for the stock popup.
     */
    private final float normalSize = 3;

    /**
     * Message keys read from the fragment arguments; both go into the detail query, and act also
     * goes back to the message list.
     */
    private String act;
    private String sn;
    private float scale;
    private boolean isLogin = true;
    private View layout_2;
    private View titleView;
    private DratetoWebView webView;
    /**
     * HTML currently shown in the WebView; it is kept in step with each reload so it can be saved
     * and restored across recreation.
     */
    private String content;
    private String rootPath;
    private UrlWebViewClient urlWebViewClient;
    private boolean backToMessageList;
    private String itemCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "isLogin" argument defaults to the logged-in flow, and a missing
        // "BackToMessageList" defaults to false, which goBack then uses to pick a route.
        act = arguments.getString("Act");
        sn = arguments.getString("Sn");
        isLogin = arguments.getBoolean("isLogin", true);
        backToMessageList = arguments.getBoolean("BackToMessageList", false);

        // Used as the base URL for loadDataWithBaseURL so that relative references in the message
        // HTML resolve against the app's files directory.
        rootPath = "file://" + activity.getFilesDir().getPath() + "/";

        // A fresh start begins with an empty page; after recreation, the HTML saved under
        // "WebContent" is shown again without waiting for the query.
        if (savedInstanceState == null)
            content = "";
        else
            content = savedInstanceState.getString("WebContent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonInfo.isAppExcuteDefult = false;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen height in inches divided by normalSize; for example, 1920 pixels at density 3
        // gives 1920 / 480 = 4 inches, so scale = 4 / 3 ≈ 1.33.
        scale = (metrics.heightPixels / (160 * metrics.density)) / normalSize;

        actionBar().show();
        host.setBottomMenu();
        if (isLogin)
            host.setBottomMenuEnable(false);
        else
            host.setBottomMenuEnable(false);

        messageProperties = CommonUtility.getMessageProperties(activity);
        View actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        titleView = actionBarView.findViewById(R.id.actionbar_title);
        View leftButton = actionBarView.findViewById(R.id.actionbar_left);
        DratetoActionBarButton leftButton_old = (DratetoActionBarButton)leftButton;
        leftButton_old.setText(messageProperties.getProperty("BACK", ""));
        View rightButton = actionBarView.findViewById(R.id.actionbar_right);
        rightButton.setVisibility(View.INVISIBLE);

        DratetoTextView titleView_old = (DratetoTextView)titleView;
        titleView_old.setText(messageProperties.getProperty("PERSONAL_MESSAGE_TITLE", ""));
        titleView_old.setTextSize(UICalculator.getRatioWidth(activity, 20));
        titleView_old.setGravity(Gravity.CENTER);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Without a login, the right button becomes an exit button that ends the whole process
        // instead of staying hidden.
        if (!isLogin) {
            if (rightButton != null) {
                rightButton.setVisibility(View.VISIBLE);
                // In showMode 3 the right button is a plain Button, so it is cast that way. In
                // other modes it is a DratetoActionBarButton.
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    Button bt = (Button) rightButton;
                    bt.setText(messageProperties.getProperty("EXIT", ""));
                }else {
                    DratetoActionBarButton rightbt = (DratetoActionBarButton)rightButton;
                    rightbt.setText(messageProperties.getProperty("EXIT", ""));
                }
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Behavior records are saved and the after-service is started before
                        // System.exit, because the process ends right after and anything not yet
                        // persisted would be lost.
                        BehaviorUtility.getInstance().saveBehaviorToDB();
                        AdsBehaviorUtility.getInstance().saveBehaviorToDB();
                        if (CommonInfo.enableAfterService)
                            activity.startService(new Intent(activity, OnFinishService.class));
                        activity.finish();
                        System.exit(0);
                    }
                });
            }
        }

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM; without it the custom view set on the next line
        // would not be displayed.
        actionBar().setDisplayOptions(16);
        actionBar().setCustomView(actionBarView);

        layout_2 = inflater.inflate(R.layout.fragment_personal_message_detail, container, false);
        ViewGroup.MarginLayoutParams linearParams =
                (ViewGroup.MarginLayoutParams)layout_2.findViewById(R.id.notification_setting).getLayoutParams();
        linearParams.leftMargin = (int)UICalculator.getRatioWidth(activity, 5);
        linearParams.rightMargin = (int)UICalculator.getRatioWidth(activity, 5);
        linearParams.bottomMargin = (int)UICalculator.getRatioWidth(activity, 5);
        linearParams.topMargin = (int)UICalculator.getRatioWidth(activity, 5);
        layout_2.findViewById(R.id.notification_setting).setLayoutParams(linearParams);
        layout_2.findViewById(R.id.notification_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                openFunction("PushMessageSetting", bundle);
            }
        });

        layout_2.findViewById(R.id.notification_patent_layout).setBackgroundColor(
                SkinUtility.getColor(SkinKey.Z07));
        TextView notificationPatent = (TextView)layout_2.findViewById(R.id.notification_patent_text);
        notificationPatent.setText(
            getMessageProperties(activity).getProperty("PERSONAL_MESSAGE_PATENT", ""));
        notificationPatent.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, 12));

        layout_2.findViewById(R.id.notification_setting_layout).setBackgroundResource(
                SkinUtility.getColor(SkinKey.W00));
        TextView notificationSetting = (TextView)layout_2.findViewById(R.id.notification_setting_text);
        notificationSetting.setText(
                getMessageProperties(activity).getProperty("PERSONAL_MESSAGE_NOTIFICATION", ""));
        notificationSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        Drawable drawable = null;
        // The two-argument getDrawable with a theme is used on newer SDKs, and the older
        // single-argument overload otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            drawable = activity.getResources().getDrawable(R.drawable.btn_actionbar_setting,null);
        } else {
            drawable = activity.getResources().getDrawable(R.drawable.btn_actionbar_setting);
        }
        if (null != drawable) {
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon has no size; here it is a square of 30 ratio units.
            drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(activity, 30),
                    (int)UICalculator.getRatioWidth(activity, 30));
            notificationSetting.setCompoundDrawables(drawable, null, null, null);
        }

        webView = (DratetoWebView) layout_2.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webView.setBackgroundColor(0xff000000);
        urlWebViewClient = new UrlWebViewClient(activity, host, messageProperties);
        urlWebViewClient.setScale(activity.getResources().getDisplayMetrics().density);
        urlWebViewClient.setClientCallback(this);
        webView.setWebViewClient(urlWebViewClient);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        // The first load shows an empty page or the restored HTML; "root" is passed as the history
        // URL.
        webView.loadDataWithBaseURL(rootPath, content, "text/html", "utf-8", "root");

        return layout_2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and sent through the same routing as the action bar
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // RDX builds query by sn and phone through the V3 JSON telegram, and other builds use the
        // legacy telegram keyed by product, act and sn.
        if(CommonInfo.isRDX()){
            queryMailDetailV3();
        }else {
            queryMailDetail();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("WebContent", content);
    }

    @Override
    public void settitleView(String[] content, String title) {
        // Called through the WebViewClientCallback registered on urlWebViewClient; content must
        // have at least four entries, since index 1 picks whether the title changes and index 3 is
        // the URL handed to checkChargeDialog.
        if (true == content[1].equalsIgnoreCase("2") || true == content[1].equalsIgnoreCase("3")) {
            // In showMode 3 the title view is a plain TextView, so it must not be cast to
            // DratetoTextView.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                TextView titleViewOld = (TextView)titleView;
                titleViewOld.setText(title);
            }else {
                DratetoTextView titleViewOld = (DratetoTextView)titleView;
                titleViewOld.setText(title);
            }
        }

        checkChargeDialog(content[3]);
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress dialog is requested on every update below 100 and dismissed at 100;
            // this also closes the dialog after a successful query reloads the page.
            if (newProgress < 100) {
                host.showProgressDialog();
            } else if (newProgress >= 100) {
                host.dismissProgressDialog();
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void handleSTK(STKItem item) {
        // Posted to handler so that the popup is built on the looper thread that created handler
        // rather than in the caller's thread.
        handler.obtainMessage(HANDLER_GET_STK, item).sendToTarget();
    }

    @Override
    public void msetNewFragment(String name, Bundle bundle) {
        openFunction(name, bundle);
    }

    private void goBack() {
        // Three routes: without a login, the activity handles back; at status 3 or higher, when
        // this page did not come from the list, the fragment is popped; otherwise the message list
        // is opened with BackToMessageList set so it knows how to return.
        if (!isLogin)
            activity.onBackPressed();
        else if (CommonInfo.getStatus() >= 3 && true != backToMessageList)
            getFragmentManager().popBackStack();
        else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            bundle.putString("Act", act);
            bundle.putBoolean("BackToMessageList", true);
            openFunction("PersonalMessageList", bundle);
        }
    }

    public void queryMailDetail() {
        // Success requires both gatewayCode and peterCode to be 0. The byte content is copied,
        // decoded to a string and posted to handler; the progress dialog is then closed by
        // MyWebChromeClient once the page finishes loading.
        int result = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getGETMAILDC(CommonInfo.prodID, act, sn),
                new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        if ((telegramData.gatewayCode == 0) && telegramData.peterCode == 0) {
                            handler.obtainMessage(HANDLER_WEB_VIEW_REFRESH, CommonUtility.readString(CommonUtility.copyByteArray(telegramData.content))).sendToTarget();

                            Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
                            // Removes only the first pending push entry, under itemCode, whose
                            // TYPE equals act, marking this message as read in the push data.
                            if (pushData != null && pushData.containsKey(itemCode)) {
                                ArrayList<Bundle> datas = pushData.getParcelableArrayList(itemCode);
                                for (int j = 0; j < datas.size(); j++) {
                                    if (datas.get(j).getString("TYPE").equals(act)) {
                                        datas.remove(j);
                                        break;
                                    }
                                }
                            }
                        } else {
                            ToastUtility.showMessage(activity, telegramData.message);
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
                });
        // A negative result means the telegram was not sent at all, so no callback will follow,
        // and the error is shown and the dialog closed here.
        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));
            host.dismissProgressDialog();
        }
    }

    public void queryMailDetailV3() {
        int result = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().
                        getGETMAILDC_V3(sn,MobileAuth.uniquePhone),
                new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        // Besides the gateway and peter codes, the V3 reply must carry result
                        // "000"; the body is then parsed out of the JSON.
                        String ret = ParserTelegram.parseResult(telegramData.json);

                        if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && ret.equals("000")) {
                            handler.obtainMessage(HANDLER_WEB_VIEW_REFRESH, ParserTelegram.parsemsgContent(telegramData.json)).sendToTarget();

                            Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
                            if (pushData != null && pushData.containsKey(itemCode)) {
                                ArrayList<Bundle> datas = pushData.getParcelableArrayList(itemCode);
                                for (int j = 0; j < datas.size(); j++) {
                                    if (datas.get(j).getString("TYPE").equals(act)) {
                                        datas.remove(j);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Result "005" fails without a toast, but the progress dialog is still
                            // dismissed.
                            if(!ret.equals("005"))
                                ToastUtility.showMessage(activity, telegramData.message);
                            host.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
                });
        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));
            host.dismissProgressDialog();
        }
    }

    @Override
    public String SendTelegramError(int result) {
        return getErrorMessage(result);
    }

    private void checkChargeDialog(String els) {
        final String url;
        boolean isFree = false;

        // A "free;" marker skips the charge prompt, and the URL is the text after its first
        // occurrence; for example, "free;page.html" gives index 0 + 5 = 5 and url "page.html". A
        // string of exactly "free;" is not longer than 5, so it is loaded unchanged as the URL.
        if (els.length() > 5 && els.indexOf("free;") > -1) {
            int index = els.indexOf("free;") + 5;
            url = els.substring(index);
            isFree = true;
        } else
            url = els;

        int chargeType = TeleCharge.getCharge();
        // The charge prompt appears only for non-free links, when the charge type is neither 0 nor
        // 5, and when not on Wi-Fi; cancelling closes the dialog without loading the URL.
        if (!isFree && (chargeType != 0) && (chargeType != 5) && !isWifi()) {
            String system_message = messageProperties.getProperty("MSG_NOTIFICATION");
            String content_message = messageProperties.getProperty("TO_SAY_CHARGE");
            String ok = messageProperties.getProperty("OK");
            String cancel = messageProperties.getProperty("CANCEL");
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    webView.loadUrl(url);
                }
            };

            final DialogInterface.OnClickListener listenerNO = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            };

            DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert, system_message, content_message,
                    ok, listener, cancel, listenerNO, true).show();
        } else {
            webView.loadUrl(url);
        }
    }

    private boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network.
        return info != null && ConnectivityManager.TYPE_WIFI == info.getType() ? true : false;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WEB_VIEW_REFRESH:
                    // A null body is replaced with an empty string, so that both the WebView and
                    // the saved state get a string.
                    content = (String) msg.obj;

                    if (content == null)
                        content = "";
                    webView.loadDataWithBaseURL(rootPath, content, "text/html", "utf-8", "root");
                    break;
                case HANDLER_GET_STK:
                    STKItem item = (STKItem) msg.obj;
                    // A popup is shown only for an item with no error and non-null marketType and
                    // type; an item with an error shows that error, and a null item or any other
                    // case shows the generic ERROR_ITEM message.
                    if (item != null && item.error == null && item.marketType != null && item.type != null) {
                        String[] itemTitle = new String[]{item.code, item.name, item.marketType};
                        final boolean supportOrder = TradeImpl.order.isSupportOrder(item);
                        final PopWindowDialog dialog = new PopWindowDialog(activity, itemTitle, supportOrder);
                        dialog.setScale(scale);
                        OnSTKItemClickListener listener = new OnSTKItemClickListener(activity, host, layout_2);
                        if (!isLogin)
                            listener.setIsLogin(false);
                        // When the item supports ordering, the popup gets two extra buttons that
                        // place an order with arguments 2 and 3 and then close the popup.
                        if (supportOrder) {
                            listener.setDialogListener(dialog, item.name, item.code, item.marketType, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TradeImpl.order.order(activity, item, 2, item.deal, false);
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TradeImpl.order.order(activity, item, 3, item.deal, false);
                                    dialog.dismiss();
                                }
                            });
                        } else
                            listener.setDialogListener(dialog, item.name, item.code, item.marketType);

                        dialog.showDialog();
                    } else if (item != null && item.error != null) {
                        DialogUtility.showSimpleAlertDialog(activity, item.error).show();
                    } else {
                        DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("ERROR_ITEM")).show();
                    }
                    break;
                default:
                    // Returning false for unknown codes leaves the message unhandled by this
                    // callback.
                    return false;
            }
            return true;
        }
    });
}
