/*
 * Shows a web page inside a fragment and puts the first load and later link navigations through a
 * charge check. onCreate reads the URL and optional title from the Param array, cuts off a "free;"
 * marker and flags the page as free. onCreateView builds the action bar and creates the web view.
 * It then either loads the URL directly or waits until the user confirms a charge warning. The
 * inner client intercepts link navigations and warns again unless the link has the marker or a
 * previous confirmation still holds. It then hands intent links, forwarded actions and common
 * actions to their handlers before falling back to a plain load. The back key and the left
 * action-bar button share goBack, which walks web history before leaving the fragment.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;

public class SecuritiesWebView extends BaseFragment implements DratetoWebView.AccountsCallback{

    private DratetoWebView dratetoWebView;
    private String url;
    private String title;
    /**
     * Set when the user accepts the charge warning for a link, so the redirects that follow are
     * not asked about again. Any link that passes without a warning clears it.
     */
    private boolean haveAsked;
    /**
     * True when the initial URL carried the "free;" marker, which skips the charge warning when
     * the view is created.
     */
    private boolean free;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 0 is the URL and index 1 the optional action-bar title.
        String[] params = arguments.getStringArray("Param");
        if (params.length > 0) {
            url = params[0];
        }
        if (params.length > 1) {
            title = params[1];
        }

        // Everything up to and including the first "free;" is dropped, where 5 is the marker's
        // length. For example, "free;page.html" becomes "page.html".
        if (url.length() > 5 && url.indexOf("free;") > -1) {
            url = url.substring(url.indexOf("free;") + 5);
            free = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionBar().show();
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);
        View abView = inflater.inflate(R.layout.actionbar_normal, container, false);
        actionBar().setCustomView(abView);


        String webTitle;
        // An absent or empty title falls back to the built-in default title.
        if (title == null || title.length() <= 0) {
            webTitle = "\u8a0a\u606f\u901a\u77e5";
        } else {
            webTitle = title;
        }
        ((TextView) abView.findViewWithTag("Text")).setText(webTitle);
        ((Button) abView.findViewWithTag("BtnLeft")).setText(properties.getProperty("BACK"));

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            ((Button) abView.findViewWithTag("BtnLeft")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }

        abView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        abView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        dratetoWebView = new DratetoWebView(activity);
        dratetoWebView.setWebViewClient(new MyClient());
        // SDK is the string form of the API level, so it is parsed before comparing. The wide
        // viewport is enabled above level 8.
        if (Integer.parseInt(Build.VERSION.SDK) > 8) {
            dratetoWebView.getSettings().setUseWideViewPort(true);
        }
        dratetoWebView.requestFocus();

        // Any charge value other than 0 or 5 triggers the warning unless the page was flagged
        // free. In that case the page loads only after the user presses OK.
        if (!free && (TeleCharge.getCharge() != 0 && TeleCharge.getCharge() != 5))
        {
            DialogUtility.showTwoButtonAlertDialog(
                    activity,
                    android.R.drawable.ic_dialog_alert,
                    properties.getProperty("MSG_NOTIFICATION"),
                    properties.getProperty("TO_SAY_CHARGE"),
                    properties.getProperty("OK"),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dratetoWebView.loadUrl(url);
                        }
                    },
                    properties.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Declining leaves the same way goBack does once web history is used
                            // up: flow 3 is moved to 1 before the activity handles back.
                            if (FlowManager.getInstance().isStartFlow(3))
                            {
                                FlowManager.getInstance().setStartFlow(1);
                            }
                            activity.onBackPressed();
                            arg0.dismiss();
                        }
                    },
                    new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            if (FlowManager.getInstance().isStartFlow(3))
                            {
                                FlowManager.getInstance().setStartFlow(1);
                            }
                            activity.onBackPressed();
                            arg0.dismiss();
                        }
                    },
                    true).show();
        }
        else
            dratetoWebView.loadUrl(url);

        // The web view alone is the fragment's content view. The inflated action-bar view is only
        // installed as the custom view.
        return dratetoWebView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it steps through web history first. Other keys go to the
        // base fragment.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void goBack() {
        // The fragment only leaves when the web view has no earlier page.
        if (dratetoWebView.canGoBack() == true) {
            dratetoWebView.goBack();
        } else {
            // 執行流程中
            if (FlowManager.getInstance().isStartFlow(3)) {
                FlowManager.getInstance().setStartFlow(1);
            }
            activity.onBackPressed();
        }

    }

    @Override
    public void onForward(DratetoWebView.ForwardAccountsFunctionId requestCode, Object param) {

    }

    @Override
    public void showNewWebPage(String url, String text) {

    }

    @Override
    public void onExitApp() {

    }

    private class MyClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.debug("SecuritiesWebView:MyClient.shouldOverrideUrlLoading() == " + url);
            // There are three outcomes: a warning for an unconfirmed charged link, a load with the
            // marker removed, or a plain load. Each returns true, so the web view does not load
            // the original URL by itself.
            if (needERRORMessage(url)) {
                DialogUtility.showTwoButtonAlertDialog(
                        activity,
                        android.R.drawable.ic_dialog_alert,
                        properties.getProperty("MSG_NOTIFICATION"),
                        properties.getProperty("TO_SAY_CHARGE"),
                        properties.getProperty("OK"),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                haveAsked = true;//該網頁跳轉中不再詢問，直到其他網頁在詢問
                                // A link that triggers the warning contains no marker, so getUrl
                                // returns it unchanged. It is loaded straight on the view, without
                                // the intent and forward handlers in loadUrl.
                                view.loadUrl(getUrl(url));
                            }
                        },
                        properties.getProperty("CANCEL"),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        },
                        new DialogInterface.OnCancelListener(){
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                arg0.dismiss();
                            }
                        },
                        true).show();
                // Nothing loads while the dialog is open, and cancelling leaves the current page
                // in place.
                return true;
            } else if (mustDelTag(url) == true) {
                String openUrl = getUrl(url);
                Logger.debug("SecuritiesWebView open url == " + openUrl);
                boolean result = loadUrl(view, openUrl);
                haveAsked = false;//重設詢問狀態
                return result;
            } else {
                boolean result = loadUrl(view, url);
                haveAsked = false;//重設詢問狀態
                return result;
            }
        }

        private boolean loadUrl(WebView view, String url) {
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    SecuritiesWebView.this.getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (DratetoWebView.forwardUrlAction(activity, url) == true) {

            } else if (dratetoWebView.commonUrlAction(url) == true) {

            } else {
                view.loadUrl(url);
            }
            // Returns true in every branch, including a failed intent launch.
            return true;

        }

        /**
         * 電信收費中、網址無"free;"標記且尚未詢問時，需要跳出收費警告
         * @return true 需要跳出警告
         */
        private boolean needERRORMessage(String url) {
            // "free;x" gives false. A plain URL with a charge value of 1 and haveAsked false gives
            // true. URLs of five characters or fewer never trigger the warning.
            return (url.length() > 5 && url.indexOf("free;") < 0 && TeleCharge.getCharge() != 0
                    && TeleCharge.getCharge() != 5
                    && !haveAsked);
        }

        /**
         *
         * @param url
         * @return true 網址中存在需要移除的"free;"標記
         */
        private boolean mustDelTag(String url) {
            // Requires more than five characters, the marker's length, so a bare "free;" is left
            // as it is.
            return url.length() > 5 && url.indexOf("free;") > -1;
        }

        private String getUrl(String url) {
            if (mustDelTag(url) == true) {
                // For example, "free;page.html" gives "page.html". Any text before the marker is
                // dropped as well.
                return url.substring(url.indexOf("free;") + 5);
            } else {
                return url;
            }
        }

    }

}
