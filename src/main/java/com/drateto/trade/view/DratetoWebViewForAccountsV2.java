/*
 * Account web view that adds live stock quotes to the base bridge. Each finished page load queues
 * a delayed INITIAL message that sends init and focus to the page. A TP reply whose text carries a
 * stock-list command after its first CRLF sets stkCode, triggers a one-off quote query and
 * registers for push updates. Query results and push alarms both become SENDJAVASCRIPTPUSH
 * messages, which the handler turns into StockPush calls on the page. The push observer is removed
 * on detach and added back on attach when stkCode is known.
 */
package com.drateto.trade.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.ParserTelegram.ParserType;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DratetoWebViewForAccountsV2 extends DratetoWebViewExtImpl {


    /**
     * Set once an INITIAL message has been handled; setActivation and getisAleadyTag read it.
     */
    private boolean alreadyInititaled = false;
    private boolean isActivated = false;
    private Activity activity;
    private ImageView filterBtn = null;
    private ProgressBar mProgress = null;
    private String stkListcommand = "";
    private STKItemArray stkarray;
    /**
     * Message codes for the handler below; RELOAD and SETPUSH both lead to dratetoLibReload.
     */
    private final int INITIAL = 0, RELOAD = 1, SETPUSH = 2, SENDJAVASCRIPTPUSH = 3, STOP_PROGRESSBAR = 4, REFRESH_FILTER_BTN = 5;
    private String[] stkCode;


    public DratetoWebViewForAccountsV2(Activity activity) {
        super(activity);

        this.activity = activity;
        stkarray = new STKItemArray();
        stkarray.list = new ArrayList<STKItem>();


        // Makes sure the new instance's observer starts unregistered; sendPushCommand or
        // onAttachedToWindow adds it later.
        if (NetworkManager.getInstance().hasObserver(pushStock)) {
            NetworkManager.getInstance().removeObserver(pushStock);
        }
    }

    /**
     * Every finished load, reloads included, queues an INITIAL message one second later, and the
     * parent's result is returned unchanged.
     */
    @Override
    protected boolean shouldSkipPageFinished(WebView view, String url) {

        //在webview loading完成時再初始化網頁
        handler.sendEmptyMessageDelayed(INITIAL, 1000);
        return super.shouldSkipPageFinished(view, url);
    }

    /**
     * Built without a Looper, so it runs on the thread that constructed this view; network
     * callbacks post here instead of calling the page directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case INITIAL:
                    dratetoLibInitial();
                    // The flag is set after init is sent and before focus state 1 is sent.
                    alreadyInititaled = true;
                    dratetoLibFocus(1);
                    break;

                case RELOAD:
                    // RELOAD does nothing while filter data is empty, whereas SETPUSH reloads
                    // unconditionally.
                    if (!TextUtils.isEmpty(getFilterData()))
                        dratetoLibReload();
                    break;

                case SETPUSH:
                    dratetoLibReload();
                    break;

                case SENDJAVASCRIPTPUSH:
                    // msg.obj is an STKItem from either the quote query or a push alarm.
                    STKItem item = (STKItem) msg.obj;
                    sendJavaScriptCommand(item);
                    break;

                case STOP_PROGRESSBAR:
                    stopProgressBar();
                    break;
            }
        }
    };


    private void stopProgressBar() {
        // Safe to call before setProgressBar, since a null bar is skipped; a bar that is not shown
        // is left untouched.
        if (mProgress != null && mProgress.isShown()) {
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgressBar(ProgressBar mProgress) {
        this.mProgress = mProgress;
    }

    @Override
    public void ShowFilterButton(final boolean isShow) {
        if (filterBtn != null) {
            // Does nothing until setFilterBtn supplies a button.
            if (!isShow) {
                filterBtn.setVisibility(View.GONE);
            } else {
                filterBtn.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * True once the page has been sent the init command.
     */
    public boolean getisAleadyTag() {
        return alreadyInititaled;
    }

    /**
     * 將個股報價推送給網頁
     *
     * @param item
     */
    private void sendJavaScriptCommand(STKItem item) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stkid", item.code);
            obj.put("deal", item.deal);
            obj.put("flag", item.upDnFlag);
            obj.put("yclose", item.yClose);

            // The flag argument is the literal '0'. Example: code 1101, deal 40 and yClose 39 give
            // javascript:StockPush("1101","40",'0',"39"), with JSONObject.quote escaping any
            // quotes.
            loadUrlOnUiThread("javascript:StockPush(" + JSONObject.quote(String.valueOf(item.code))
                    + "," + JSONObject.quote(String.valueOf(item.deal)) + ",'0',"
                    + JSONObject.quote(String.valueOf(item.yClose)) + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendPushCommand() {
        // Registers the current stkCode list for "P" pushes and adds the observer only if it is
        // not already present.
        PublishTelegram.getInstance().register("P", stkCode);
        if (!NetworkManager.getInstance().hasObserver(pushStock)) {
            NetworkManager.getInstance().addObserver(pushStock);
        }
    }

    public void setFilterBtn(ImageView filterBtn) {
        this.filterBtn = filterBtn;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only when a stock list has been received, so views that never loaded one
        // stay unsubscribed.
        if (stkCode != null && !NetworkManager.getInstance().hasObserver(pushStock)) {
            NetworkManager.getInstance().addObserver(pushStock);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the observer before detaching, so no pushes reach a detached view.
        if (NetworkManager.getInstance().hasObserver(pushStock)) {
            NetworkManager.getInstance().removeObserver(pushStock);
        }
        super.onDetachedFromWindow();
    }

    /*wake up*/
    public void setActivation() {
        // isActivated can only be set before the first init.
        if (!alreadyInititaled) {
            isActivated = true;
        }
    }

    public IObserver pushStock = new IObserver() {

        @Override
        public void pushAlarm(String arg0, String arg1, byte[] arg2) {
            if (Logger.getMode() > 0) {
                Logger.debug(IOUtility.readString(arg2));
            }

            // Only the first parsed item of each push is considered.
            STKItemArray parser = ParserTelegram.parseSTK(ParserType.PUSH, arg2);
            STKItem item = parser.list.get(0);

            // Each entry of stkCode equal to the item's code posts one message, so a duplicated
            // code posts the item twice.
            for (int i = 0; i < stkCode.length; i++) {
                if (stkCode[i] != null && item != null && stkCode[i].equals(item.code)) {
                    // The return ends the whole alarm as soon as a matching item has both deal and
                    // upDnFlag empty.
                    if (TextUtils.isEmpty(item.deal) || TextUtils.equals(item.deal, "")) {
                        if (TextUtils.isEmpty(item.upDnFlag) || TextUtils
                                .equals(item.upDnFlag, "")) {
                            //防呆，當deal和upDnFlag都是空的時候不送出。
                            return;
                        }
                    }

                    Message msg = Message.obtain();

                    msg.obj = item;
                    msg.what = SENDJAVASCRIPTPUSH;
                    // Hands the item to the handler thread, which calls StockPush on the page.
                    handler.sendMessage(msg);
                }

            }

        }

        @Override
        public void pushMessage(String arg0, String arg1) {
            // To do nothing.
        }
    };


    /**
     * One-off quote query for stkCode; each returned item is pushed to the page like a live
     * update.
     */
    private void sendQueryCommand() {
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(stkCode), new ICallback() {

            @Override
            public void callback(TelegramData arg0) {

                // Only a reply with both codes at 0 is parsed; any other reply is dropped without
                // notice.
                if (arg0.peterCode == 0 && arg0.gatewayCode == 0) {
                    TPParse.parseTelegram(activity, arg0);

                    STKItemArray parser = ParserTelegram
                            .parseSTK(ParserType.QUERY, CommonUtility.copyByteArray(arg0.content));
                    // Each item in the reply is queued as its own message, in reply order.
                    for (int i = 0; i < parser.list.size(); i++) {
                        Message msg = Message.obtain();
                        msg.obj = parser.list.get(i);
                        msg.what = SENDJAVASCRIPTPUSH;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void callbackTimeout() {
                // A timeout only shows a toast; the page receives nothing.
                ToastUtility.showMessage(activity, "伺服器回應逾時。");
            }

        });
    }

    @Override
    public void sendCommand(final String command, String cmd, final String callback) {
        // Unlike the parent, this override shows no progress dialog but still dismisses one, and
        // it also reads a stock list out of the reply text.
        if (cmd.toUpperCase().equals("TP")) {

            PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance()
                    .getTPProdID(), command, new ICallback() {

                @Override
                public void callback(TelegramData arg0) {

                    String value = "";

                    if (arg0.isSuccess()) {
                        value = IOUtility.readString(arg0.content);
                        // Only text after the first CRLF is checked, with every CRLF removed, for
                        // PUSHSTKLST or STKLST.
                        if (!TextUtils.isEmpty(value) && value.indexOf("\r\n") >= 0) {
                            String command = value.substring(value.indexOf("\r\n")).replace("\r\n", "");
                            if (command.indexOf("PUSHSTKLST") >= 0 || command.indexOf("STKLST") >= 0) {
                                stkListcommand = value.substring(value.indexOf("\r\n")).replace("\r\n", "");
                                // The page then receives only the text before the first CRLF.
                                value = value.substring(0, value.indexOf("\r\n"));

                                try {
                                    // The part after the last ';' loses its final character and is
                                    // split on commas; for example a tail of ";1101,2330." gives
                                    // 1101 and 2330. If the substring throws, stkCode keeps its
                                    // previous value.
                                    String codeTemp = stkListcommand.substring(
                                            stkListcommand.lastIndexOf(";") + 1, stkListcommand.length() - 1);
                                    stkCode = codeTemp.split(",");
                                    sendQueryCommand();
                                    sendPushCommand();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // Every "JSON=" is stripped, and the rest is spliced unquoted as the data
                        // value.
                        value = "{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":"
                                + value.replace("JSON=", "") + "}";
                        notifyApp(callback, value);
                    } else {
                        sendJsonResult("A101", arg0.peterCode + "." + arg0.gatewayCode + ":" + arg0.message, callback);
                    }

                    ((IFunction) activity).dismissProgressDialog();
                    // The progress bar is stopped on the main thread through the handler.
                    handler.sendEmptyMessage(STOP_PROGRESSBAR);


                }

                @Override
                public void callbackTimeout() {
                    // On timeout the page gets error A101 through sendJsonResult, and the dialog
                    // and progress bar are cleared as on a reply.
                    sendJsonResult("A101", "電文傳送逾時", callback);
                    ((IFunction) activity).dismissProgressDialog();
                    handler.sendEmptyMessage(STOP_PROGRESSBAR);
                }

            });


        }
    }

}
