package com.drateto.securities.accounts;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import com.drateto.securities.model.TpCommandAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.WebButton;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.PhoneUtility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll
{
    protected final String basePath;
    protected DratetoWebView webView;

    private boolean isReload;
    private Activity mActivity;
    private UserGroup group;
    private ACCInfo accInfo;
    private Handler handler;
    private String mTpProdId;
    private String mCurrentPageCommand;

    Camera.PictureCallback pictureCallback;

    public boolean stopAction;
    public Hashtable<String, String> func_Action;
    public volatile boolean disableClickLink;

    public onPageFinishedListener mPageFinishedListener;

    public interface CustomDialogInterface
    {
        /**
         * 取得自定義的AlertDialog的Builder
         */
        public AlertDialog.Builder getCustomDialog(Context context);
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

    public interface onSTKCalendarListener
    {
        public void onSTKCalendar(String command);
    }
    public interface onPageFinishedListener
    {
        public void DoAfterPageFinished();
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
                        handler.sendMessage(handler.obtainMessage(1, accInfo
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
