/*
 * Shows an HTML fragment taken from the shared accounts object in a web view, prefixed with a CSS
 * file, and turns each clicked link into an action instead of a page load. A link can be stored as
 * a VAR command (menu mode), open an external URL, go back, or become a pending function whose
 * named JavaScript callback is run; that callback's alert text fills the pending $FORM template,
 * which is then published as a command through the CA helper. Replies come back through callback,
 * which posts a dialog, CA-open alert or back-stack pop to DLG_handler. Link handling, alerts and
 * replies share pendingFunc, callbackName, DLG, checkGC and the static MODE.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.FSCAOrder;
import com.drateto.securities.certificate.GCCAOrder;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.TWCAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;

public class ShowHtmlPage extends BaseFragment implements ICACallBack {
    protected TPLibAdapter tpLibAdapter;

    /**
     * Static, so it is shared by every instance: it is set to DLG_MENU when the VAR value is
     * non-empty and reset to 0 on a later view creation without one; in DLG_MENU mode clicked
     * links are stored rather than run.
     */
    public static int MODE = 0;
    protected AccountsObject accountsObject;
    protected String title;
    /**
     * Default stylesheet name; loadHtml replaces it with the object's CSS name when that is
     * non-empty, and ReadCSS restores it when it is null.
     */
    protected String cssFileName = "ACCOUNTS.css";
    protected DratetoWebView webview;

    protected ViewGroup contentView;
    private Button[] headerImageButton = new Button[4];

    /**
     * Function string parsed from the last ordinary link click; onJsAlert acts on it only when it
     * starts with "$FORM".
     */
    protected String pendingFunc = "";
    private AlertDialog FDialog = null;
    /**
     * Dialog strings set by callback just before a message is posted; CheckDLG and
     * Show_CAOPEN_MSG_ALERT read them on the handler's thread.
     */
    private String[] DLG;
    /**
     * Text between "*" and the next "]" of the last clicked link; it names the JavaScript function
     * to run and the "[*name]" placeholder that onJsAlert replaces.
     */
    protected String callbackName = "";

    private String YMSG;
    private String NMSG;


    /**
     * Message codes for DLG_handler; OPENCA_MODE shares the value 2 with SHOW_TWCA_OPEN.
     */
    private static final int DLG_DIALOG = 0;
    private static final int DLG_MENU = 1;
    private static final int OPENCA_MODE = 2;


    protected LinearLayout.LayoutParams webview_p;
    protected UserInfo userInfo;
    private FSCAOrder fsca;
    private CAOrderInfo caOrderinfo;
    /**
     * Set when a W1111 reply carries a $CHECKCA action; it makes CheckDLG read the two-element DLG
     * form, and nextMyView clears it once the CA order is started.
     */
    private boolean checkGC = false;

    protected LinearLayout bottomBar, descriptionLayout;
    protected ACCInfo accInfo;
    protected String prodId = "";
    private static final int SHOW_TWCA_OPEN = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is stored first because TPLibAdapter and every later dialog and view use
        // it.
        activity = this.getActivity();

        accInfo = ACCInfo.getInstance();
        prodId = accInfo.getTPProdID();
        tpLibAdapter = TPLibAdapter.getInstance(activity);


        // A user restored from saved state takes priority over the one passed in configBundle.
        if (savedInstanceState != null) {
            userInfo = (UserInfo) savedInstanceState.getSerializable("user");
        } else {
            userInfo = (UserInfo) configBundle.getSerializable("user");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The accounts object is read from UserGroup on every view creation, so the page shows
        // whatever object is currently stored there.
        accountsObject = UserGroup.getInstance().getACO();
        webview_p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the web view take the space left above the optional login bar and
        // description.
        webview_p.weight = 1;
        // When CAP is null the title keeps its previous value.
        if (accountsObject.getCAP() != null) {
            title = accountsObject.getCAP();
        }

        LayoutInflater inflater2 = activity.getLayoutInflater();
        contentView = (ViewGroup) inflater2.inflate(R.layout.show_html_page,
                null);

        final View customBar = inflater2.inflate(
                R.layout.trade_actionbar_normal, container, false);

        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(customBar);

        ((TextView) customBar.findViewWithTag("Text")).setText(title);
        ((Button) customBar.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("CLOSE", "關閉"));

        customBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity gets the first chance to handle Close when it is a TPLoginAction;
                // only when it is not, or btnLeftToLoginDialog returns false, does the page go
                // back.
                if (!(activity instanceof TPLoginAction)
                        || !((TPLoginAction) activity).btnLeftToLoginDialog(((TextView) customBar.findViewWithTag("Text")).getText().toString()))
                    activity.onBackPressed();

            }
        });
        ((Button) customBar.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);


        this.getActionBarCompat().show();
        loadHtml(accountsObject);

        // loadHtml builds a web view only when the object has HTML, so the view may be absent.
        if (webview != null) {
            contentView.addView(webview, webview_p);
        }
        // A non-empty VAR value switches to menu mode and adds the login toggle bar and its
        // description below the web view.
        if (!ACCInfo.getInstance().getVAR().equals("")) {
            accountsObject.getLink_Func();
            MODE = DLG_MENU;

            createLoginBar();
            contentView.addView(bottomBar);
            contentView.addView(descriptionLayout);
        } else if (MODE == DLG_MENU) {
            MODE = 0;
        }

        return contentView;
    }

    protected void loadHtml(AccountsObject accountsObject) {
        if (accountsObject.getHTML() != null) {
            String innerHTML = accountsObject.getHTML();
            if (accountsObject.getCSS() != null && !accountsObject.getCSS().equals("")) {
                cssFileName = accountsObject.getCSS();
            }

            webview = new DratetoWebView(activity);
            webview.setWebViewClient(new myWebViewClient());
            webview.setWebChromeClient(new MyWebChromeClient());

            // With NEWCG set, a touch requests focus for the web view, and returning false still
            // lets the web view handle the touch itself.
            if (ACCInfo.getInstance().getNEWCG()) {
                webview.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.requestFocus();
                        return false;
                    }
                });
            }


            // The document is "<html>", then the CSS text, then the inner HTML, and the closing
            // body and html tags are appended.
            StringBuffer html = new StringBuffer();
            html.append("<html>");
            html.append(ReadCSS());
            html.append(innerHTML);
            html.append("</body></html>");

            // The files directory is the base URL, so relative links resolve under it and reach
            // shouldOverrideUrlLoading with a "/files/" part that is stripped there.
            String url = activity.getFilesDir().getPath() + "/";
            webview.loadDataWithBaseURL("file://" + url, html.toString(),
                    "text/html", "utf-8", null);
        }
    }

    private class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reduce the link to the command text relative to the files directory
            if (url.startsWith("about:")) {
                url = url.replace("about:", "");
            }
            if (url.indexOf("/files/") > -1) {
                url = url.substring(url.indexOf("/files/") + 7);
            }
            // In menu mode the link text is only saved as the VAR command and the web view
            // reference is dropped.
            if (MODE == DLG_MENU) {
                ACCInfo.getInstance().setVARCOMM(url);
                webview = null;

            } else if (url.startsWith("$URL")) {
                // "$URL(N,2,f,page.html)" yields the arguments N, 2, f and page.html, since
                // everything between the brackets is split on commas.
                String temp = url.substring(url.indexOf("(") + 1,
                        url.indexOf(")"));
                ShowURLData(temp.split(","));
            } else if (url.startsWith("$CANCEL")) {
                activity.onBackPressed();
            } else {
                // An ordinary link such as "...[*getData]" sets callbackName to "getData" and runs
                // "javascript:getData()"; the page's alert then carries the result to onJsAlert.
                pendingFunc = TPUtil.ParseFuncStr(url, userInfo);
                int index = url.indexOf("*");
                if (index > -1) {
                    callbackName = url.substring(index + 1,
                            url.indexOf("]", index));
                    String name = "javascript:" + callbackName + "()";
                    webview.loadUrl(name);

                } else {
                    Toast.makeText(activity, "FORM ERROR : " + url,
                            Toast.LENGTH_LONG).show();
                }
            }

            // Returning true for every link means the web view never navigates by itself.
            return true;
        }
    }

    /**
     * Needs at least four fields, the second being an integer. Types 0 and 1 open the URL through
     * ACTION_VIEW; any other type loads it in this web view, but only when the first field is "N"
     * (noFlag false).
     */
    protected void ShowURLData(String[] outString) {

        boolean noFlag = !outString[0].equals("N");
        int type = Integer.parseInt(outString[1]);
        String fun = outString[2];
        String URL = outString[3];

        switch (type) {
            case 0:
            case 1:
                Intent uri = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                activity.startActivity(uri);
                break;

            default:

                if (!noFlag) {
                    webview.loadUrl(URL);
                }
                break;

        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Only a pending $FORM function is published; for args "A,[*f],[CN]" with callback f
            // and alert text "123" the command becomes "A,123," followed by the certificate
            // serial.
            if (pendingFunc.startsWith("$FORM")) {
                String temp = pendingFunc.substring(pendingFunc.indexOf("(") + 1, pendingFunc.indexOf(")"));

                String callbackStr = "[*" + callbackName + "]";
                temp = temp.replace(callbackStr, message);

                if (temp.contains("[CN]")) {
                    String cn = new CertificateUtility().getCertSerial(activity, prodId, userInfo.getID());
                    temp = temp.replace("[CN]", cn);
                }
                // This fragment is passed as the callback target, so the reply arrives in
                // callback.
                tpLibAdapter.caHelper.publishTPCommand(ShowHtmlPage.this, temp);
            }
            // Confirming and returning true keeps the web view from showing its own alert dialog.
            result.confirm();
            return true;
        }
    }

    protected String ReadCSS() {
        if (cssFileName == null) {
            cssFileName = "ACCOUNTS.css";
        }

        // On a read failure a warning dialog is shown and the empty string is returned, so the
        // page still loads without styles.
        String css = "";
        try {
            css = new String(IOUtility.loadFile(activity, cssFileName));
        } catch (Exception e) {
            new AlertDialog.Builder(activity)
                    .setTitle("警告").setMessage("CSS檔案讀取錯誤")
                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        return css;
    }

    @Override
    public void callback(Object response) {
        TPTelegramData tpData = (TPTelegramData) response;
        // Any non-zero gateway or peter code shows the reply's message and nothing else.
        if (tpData.gatewayCode == 0 && tpData.peterCode == 0) {
            AccountsObject accountsObject = (AccountsObject) tpData.tp;
            // A W9999 reply with DLG lines shows the confirmation dialog through the handler.
            if (tpData.funcID.equals("W9999")) {
                if (accountsObject.getDLG() != null) {
                    DLG = accountsObject.getDLG();
                    DLG_handler.sendMessage(DLG_handler.obtainMessage(DLG_DIALOG, accountsObject));
                }
            } else {
                if (accountsObject.getMSG() != null && !accountsObject.getMSG().equals("")) {
                    if (tpData.funcID.equals("W1111") && ACCInfo.getInstance().getNEWCG()) {
                        // "$CHECKCA(ABC)" gives fun "ABC", so DLG becomes the message followed by
                        // "ABC" and the dialog's button starts the CA order.
                        if (accountsObject.getMSGACT() != null && accountsObject.getMSGACT().startsWith("$CHECKCA(")) {
                            String fun = accountsObject.getMSGACT().substring(accountsObject.getMSGACT().indexOf("(") + 1,
                                    accountsObject.getMSGACT().indexOf(")"));
                            DLG = new String[]{accountsObject.getMSG(), fun};
                            checkGC = true;
                            DLG_handler.sendMessage(DLG_handler.obtainMessage(DLG_DIALOG, accountsObject));
                        } else {
                            if (accountsObject.getMSG() != null && !accountsObject.getMSG().equals("")) {
                                showSimpleAlertDialog(accountsObject.getMSG());
                                DLG_handler.sendEmptyMessage(DLG_MENU);
                            }
                        }
                    } else if (tpData.funcID.equals("W1234") && accInfo.getTPProdID().toUpperCase().equals("WLS")) {
                        DLG = new String[]{accountsObject.getMSG()};
                        // 2 is OPENCA_MODE.
                        DLG_handler.sendEmptyMessage(2);
                    } else {
                        showSimpleAlertDialog(accountsObject.getMSG());
                        DLG_handler.sendEmptyMessage(DLG_MENU);
                    }
                } else {
                    // Without an MSG value only the reply's own message, if any, is shown and the
                    // page stays open.
                    if (tpData.message != null && !tpData.message.equals("")) {
                        showSimpleAlertDialog(tpData.message);
                    }
                }
            }

        } else {
            showSimpleAlertDialog(tpData.message);
        }
    }

    /**
     * Dialogs and back-stack changes from callback are queued here instead of being run directly
     * in callback.
     */
    private Handler DLG_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DLG_DIALOG:
                    CheckDLG((AccountsObject) msg.obj);
                    break;
                case DLG_MENU:
                    ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
                    break;
                case OPENCA_MODE:
                    Show_CAOPEN_MSG_ALERT();
                    break;


                default:
                    break;
            }
        }
    };

    private void CheckDLG(AccountsObject accountsObject) {
        // Without DLG lines no dialog is shown.
        if (DLG == null) return;
        String title = "確認訊息";
        String mess = "";
        String positive = "";
        if (!checkGC) {
            // DLG[0] has the form "message:buttonText,yesMessage;..."
            String temp = DLG[0];
            // In the normal form DLG[0] "Saved:OK,done;x" gives title "Saved", positive "OK" and
            // YMSG "done"; a value lacking ":" or "," throws an index error.
            String[] temp1 = temp.split(":");

            title = temp1[0];
            String[] temp2 = temp1[1].split(";");
            temp = temp2[0];
            temp2 = temp.split(",");
            positive = temp2[0];
            this.YMSG = temp2[1];
        } else {
            title = DLG[0];
            mess = DLG[1];
            positive = "確認";
        }

        // The dialog title is fixed and the parsed title is shown as its message text.
        new AlertDialog.Builder(activity).setTitle("確認訊息")
                .setMessage(title).setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In $CHECKCA mode the button starts the CA order for DLG[1]; otherwise it
                        // only goes back.
                        if (checkGC) {
                            nextMyView(DLG[1]);
                        } else {
                            activity.onBackPressed();
                        }
                    }
                }).show();
    }

    /**
     * Builds the CA order info and starts either an FSCA query by func (new FSCA database) or a
     * GCCA order; the page goes back afterwards even when checkGC was already cleared.
     */
    private void nextMyView(String func) {
        if (checkGC) {
            checkGC = false;

            caOrderinfo = new CAOrderInfo();
            caOrderinfo.TPProdID = prodId;
            caOrderinfo.TPUnique = accInfo.getTPUniqueID();
            // The serial is "G:" followed by the product ID and CommonInfo's simple serial.
            String SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
            caOrderinfo.SN = SN;
            caOrderinfo.TimeMargin = CommonInfo.margin;
            caOrderinfo.PhoneModel = PhoneInfo.model;
            caOrderinfo.PhoneIMEI = PhoneInfo.imei;

            if (accInfo.getUseNewFSCADB()) {
                fsca = new FSCAOrder(tpLibAdapter.caHelper, null, UserGroup.getInstance().getUser(0), caOrderinfo);
                // For product TSS the FSCA order is also told to show its dialog and success
                // state.
                if (accInfo.getTPProdID().toUpperCase().equals("TSS")) {
                    fsca.setdialog(true);
                    fsca.setSuccess(true);
                }
                fsca.QueryFSCAbyID(func);

            } else {
                new GCCAOrder(tpLibAdapter.caHelper, UserGroup.getInstance().getUser(0), caOrderinfo, func);
            }
        }
        activity.onBackPressed();
    }

    private void Show_CAOPEN_MSG_ALERT() {
        new AlertDialog.Builder(activity).setTitle("訊息")
                .setMessage(DLG[0]).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unless MODE equals SHOW_TWCA_OPEN, the page is popped and a TWCA order
                        // is started for the first user, whose values are first set as temporary
                        // values on TLHelper.
                        if (SHOW_TWCA_OPEN != MODE) {
                            getFragmentManager().popBackStack();
                            UserInfo userInfo = UserGroup.getInstance().getUser(0);
                            tpLibAdapter.TLHelper.setTmpValue(userInfo);
                            caOrderinfo = new CAOrderInfo();
                            caOrderinfo.TPProdID = prodId;
                            caOrderinfo.TPUnique = accInfo.getTPUniqueID();
                            String SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                            caOrderinfo.SN = SN;
                            caOrderinfo.TimeMargin = CommonInfo.margin;
                            caOrderinfo.PhoneModel = PhoneInfo.model;
                            caOrderinfo.PhoneIMEI = PhoneInfo.imei;

                            new TWCAOrder(tpLibAdapter.TLHelper.getCAHelper(), userInfo, caOrderinfo, 0);
                        } else {
                            activity.onBackPressed();
                        }
                    }
                }).show();
    }


    /**
     * Stores "1" under LOGIN_VAR_CHECK.
     */
    private void save_dislogin() {
        TPUtil.saveDataToSQLlite(activity, "LOGIN_VAR_CHECK", IOUtility.readBytes("1"));
    }

    /**
     * Removes the LOGIN_VAR_CHECK entry.
     */
    private void del_dislogin() {
        TPUtil.deleteDataToSQLlite(activity, "LOGIN_VAR_CHECK");
    }

    protected CompoundButton.OnCheckedChangeListener loginCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The toggle starts checked; turning it off saves the flag and turning it back on
            // deletes it.
            if (isChecked) {
                del_dislogin();
            } else {
                save_dislogin();
            }
        }
    };

    /**
     * Builds two rows: the title and toggle share bottomBar at weights 3 to 1, and the description
     * sits in its own row; both texts are sized to fit half the screen width with a maximum size
     * of 20.
     */
    protected void createLoginBar() {
        bottomBar = new LinearLayout(activity);

        TextView title = new TextView(activity);
        title.setTextColor(Color.BLACK);

        String titlestr = ACCInfo.getMessage("VAR_LOGIN_TITLE");
        int width = (int) (UICalculator.getWidth(activity) / 2f);
        float maxTextSize = 20;
        UICalculator.getAutoTextSize(title, titlestr, width, maxTextSize);

        LinearLayout.LayoutParams titlep = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        bottomBar.addView(title, titlep);

        ToggleButton ckb = new ToggleButton(activity);
        ckb.setChecked(true);
        ckb.setOnCheckedChangeListener(loginCheckListener);
        LinearLayout.LayoutParams ckbp = new LinearLayout.LayoutParams(
                80, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bottomBar.addView(ckb, ckbp);

        bottomBar.setGravity(Gravity.BOTTOM);
        bottomBar.setBackgroundColor(Color.WHITE);

        descriptionLayout = new LinearLayout(activity);

        TextView description = new TextView(activity);
        description.setTextColor(Color.GRAY);

        String desc = ACCInfo.getMessage("VAR_LOGIN_TEXT");
        width = (int) (UICalculator.getWidth(activity) / 2f);
        maxTextSize = 20;
        UICalculator.getAutoTextSize(description, desc, width, maxTextSize);

        LinearLayout.LayoutParams descriptionp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3);

        descriptionLayout.setBackgroundColor(Color.WHITE);

        descriptionLayout.addView(description, descriptionp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // The back key is always handled here and passed to the activity's back handling.
            case KeyEvent.KEYCODE_BACK:
                ShowHtmlPage.this.activity.onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void setButtonProperty(Button button) {
        button.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
    }

    @Override
    public void getDialogView(String btnCAInfo, Button[] btnTPCA, boolean[] isCALayoutBottom) {

    }

    @Override
    public void setButtonControll(Button[] btnTPCA,
                                  boolean[] isCALayoutBottom) {

    }

    @Override
    public void setCaInfo(TextView btnCAInfo) {

    }

    @Override
    public void QueryCA() {

    }

    @Override
    public void callbackTimeout(String funcID, String errMsg) {

    }

    @Override
    public void onPublishCommandFail(String cmd, String errMsg, int source, boolean isBusy) {

    }

    @Override
    public CAType getCAType() {
        return null;
    }

    @Override
    public void setOnStateChangeListener(OnStateChangeListener listener) {

    }

    /**
     * Dialogs are posted to the UI thread, so callback and other paths can call this from another
     * thread.
     */
    protected void showSimpleAlertDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }
}
