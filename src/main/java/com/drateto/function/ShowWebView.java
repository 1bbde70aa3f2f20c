package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PopWindowDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ShowWebView extends BaseFragment {
    
    /**
     * Argument keys. WEB_URL holds either an address or raw HTML markup; WEB_ONLY_URL decides
     * which one onCreateView assumes.
     */
    public static final String WEB_URL="webviewrul";
    public static final String WEB_TITLE="webviewtitle";
    public static final String WEB_ONLY_URL="webviewonlyrul";
    public static final String WEB_HTML="webviewhtml";
    /**
     * Reference size in inches that the measured screen size is divided by to get scale.
     */
    private final float normalSize=(float)3;
    
    private TextView titleView;
    private String title;
    private String webViewURL;
    private View content;
    private String rootPath;
    /**
     * dataWebView gets id 100 and urlWebView gets id 101, and checkChargeDialog toggles them by
     * those ids. Both stay null when WEB_URL is empty.
     */
    private WebView dataWebView,urlWebView;
    private int actionType=0;
    private FunctionTelegram telegramContent;
    private PublishTelegram telegram;
    /**
     * Passed to every stock PopWindowDialog; see the trace in onAttach.
     */
    private float scale;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Used as the base URL for HTML content, so relative links in the markup resolve to
        // rootPath plus the link text. DataWebViewClient strips the prefix back off to recover the
        // action text.
        rootPath="file://" +"/data/data/"+activity.getPackageName()+"/files/";
        
        messageProperties=CommonUtility.getMessageProperties(activity);
        
        // onCreateView calls equals on this value, so the WEB_URL argument is expected to be
        // present. An empty string selects the no-data message.
        webViewURL=arguments.getString(WEB_URL);
        title=arguments.getString(WEB_TITLE);
        
        telegramContent=FunctionTelegram.getInstance();
        telegram=PublishTelegram.getInstance();
        
        DisplayMetrics aDisplayMetrics=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
        
        // heightPixels divided by density*160 gives the physical size in inches. For example, 1920
        // px at density 3.0 gives 1920/480 = 4, so scale = 4/3 ≈ 1.33.
        float width= aDisplayMetrics.heightPixels / (aDisplayMetrics.density*160f); //實體螢幕尺寸
        scale= width/normalSize;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_show_webview, container,false);
        content=view.findViewById(R.id.layoutBody);
    
        View infoView= inflater.inflate(R.layout.actionbar_normal, container, false);
        // Multi-window mode inflates a different action bar layout. Both layouts must contain
        // views tagged "Text", "BtnLeft" and "BtnRight", or the casts below get null.
        if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            infoView= inflater.inflate(R.layout.actionbar_normal_v3, container, false);
        }
    
        //Title: Show Name
        titleView=(TextView)infoView.findViewWithTag("Text");
        titleView.setText(title);
    
        Button backBtn=(Button)infoView.findViewWithTag("BtnLeft");
        backBtn.setText(messageProperties.getProperty("BACK", ""));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Calls the activity back action directly, so this button skips the WebView
                // history steps that the hardware back key takes in doBackEvent.
                activity.onBackPressed();
            }
        });
    
        Button rightBtn=(Button)infoView.findViewWithTag("BtnRight");
        // INVISIBLE keeps the button's layout space, unlike GONE.
        rightBtn.setVisibility(View.INVISIBLE);
    
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(infoView);
        
        // With an empty WEB_URL no WebView is created and only a centred no-data label is added.
        // doBackEvent null-checks both WebViews for this case.
        if(!webViewURL.equals("")){
        
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); //fill, fill
            lParams.weight=1;
        
            dataWebView=new WebView(activity);
            dataWebView.getSettings().setJavaScriptEnabled(true);
            // JavaScript stays on, but pages loaded from file URLs may not read other file URLs or
            // other origins.
            dataWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            dataWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            dataWebView.setWebViewClient(new DataWebViewClient());
            dataWebView.setWebChromeClient(new MyWebChromeClient());
            dataWebView.setVerticalScrollBarEnabled(false);
            dataWebView.requestFocus();
            // These fixed ids are how checkChargeDialog finds the two views inside content.
            dataWebView.setId(100);
            //是否僅為顯示URL
            if(arguments.getBoolean(WEB_ONLY_URL)){
                dataWebView.loadUrl(webViewURL);
            }
            else{
                dataWebView.loadDataWithBaseURL(rootPath, webViewURL, "text/html", "utf-8", "root");
            }
            ((LinearLayout)content.findViewById(R.id.layoutBody)).addView(dataWebView, lParams);
        
        
            urlWebView=new WebView(activity);
            urlWebView.getSettings().setJavaScriptEnabled(true);
            urlWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            urlWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            urlWebView.setWebViewClient(new UrlWebViewClient());
            urlWebView.setWebChromeClient(new MyWebChromeClient());
            urlWebView.setVerticalScrollBarEnabled(false);
            urlWebView.requestFocus();
            urlWebView.setId(101);
            
            // Hidden until checkChargeDialog reveals it. Both views share the weight-1 params, so
            // whichever is visible fills the body.
            urlWebView.setVisibility(View.GONE);
            ((LinearLayout)content.findViewById(R.id.layoutBody)).addView(urlWebView, lParams);
        }
        else{
            TextView testTV=new TextView(activity);
            testTV.setText("查無資料!!");
            testTV.setTextSize(UICalculator.getRatioWidth(activity,16));
            testTV.setGravity(Gravity.CENTER_VERTICAL);
            testTV.setPadding(0,(int)UICalculator.getRatioWidth(activity,20),0,(int)UICalculator.getRatioWidth(activity,20));
            ((LinearLayout)content.findViewById(R.id.layoutBody)).addView(testTV);
        }
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Focusable in touch mode so the root view receives the back key through the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both DOWN and UP of the back key are consumed, but action happens only on
                    // UP, so one press moves exactly one step back.
                    if (arg2.getAction() == KeyEvent.ACTION_UP)
                        doBackEvent();
                    return true;
                }
                
                return false;
            }
        });
    }
    
    private void doBackEvent(){
        // While urlWebView is visible, back goes through its history first. When it has none, the
        // original title and dataWebView are restored instead of leaving the fragment.
        if(urlWebView!=null && urlWebView.getVisibility()==View.VISIBLE){
            if(true==urlWebView.canGoBack())
                urlWebView.goBack();
            else{
                titleView.setText(title);
                urlWebView.setVisibility(View.GONE);
                dataWebView.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(dataWebView!=null && dataWebView.canGoBack())
                dataWebView.goBack();
            else
                activity.onBackPressed();
        }
    }
    
    /**
     * No active network counts as not Wi-Fi, which makes the charge notice appear for non-free
     * addresses.
     */
    private boolean isWifi(){
        ConnectivityManager connectMgr=(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo=connectMgr.getActiveNetworkInfo();
        return (activeNetInfo!=null && (activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI)); 
    }
    
    private class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any progress below 100 shows the host progress dialog, and reaching 100 dismisses
            // it. The else branch is taken for every value of 100 or more.
            if (newProgress<100) 
                host.showProgressDialog();
            else if(newProgress>=100)
                host.dismissProgressDialog();
            super.onProgressChanged(view, newProgress);
        }
    }
    
    private class DataWebViewClient extends WebViewClient{
    
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        
            String actionURL;
            
            if(url.indexOf("tel:")>-1){
            
                actionURL=url.substring(url.indexOf("tel:")+4).trim();
                Intent intent_call = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:"+actionURL));
                activity.startActivity(intent_call);
                return true;
            }
            else if(url.indexOf("file://")==0){
                actionURL=url.replace(rootPath, "");
                
                return doActionPage(actionURL, view);
            }
            return false;
        }
    }
    
    /**
     * Returning false keeps every navigation inside urlWebView instead of handing it to another
     * app.
     */
    private class UrlWebViewClient extends WebViewClient{
    
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            return false;
        }
    }
    
    private boolean doActionPage(String url, WebView aView){
        if(url.charAt(0)!='$') return false;
        
        String actionURL=url.substring(0, url.indexOf("("));
        final String[] tmp=url.substring(url.indexOf("(")+1, url.lastIndexOf(")")).split(",", 50);
        
        // The name must match a StrList constant exactly, since Enum.valueOf throws
        // IllegalArgumentException for any other text.
        switch (StrList.valueOf(actionURL)) {
            
            case $STOCK:
                actionType=1;
                host.showProgressDialog();
    
                // tmp[0] is the stock code sent as an "S" request. A negative return means the
                // request was not sent, which is handled after the call; otherwise the callback
                // ends the progress dialog.
                int connection=telegram.send("S",telegramContent.getSTK(tmp[0]),new ICallback() {
        
                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
            
                    @Override
                    public void callback(final TelegramData data) {
                        // A reply counts as successful only when both gatewayCode and peterCode
                        // are 0. Otherwise the reply's message is shown.
                        if(data.gatewayCode==0 && data.peterCode==0){
                    
                            final STKItem stkItem;
                    
                            ArrayList<STKItem> list=ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data.content).list;
                            if(list==null || list.size()==0){
                                stkItem=null;
                            }
                            else{
                                stkItem=list.get(0);
                            }
                            // A popup needs the first parsed item with no error and both
                            // marketType and type set. It is built through runOnUiThread, so the
                            // callback thread does not matter.
                            if(stkItem!=null && stkItem.error==null && stkItem.marketType!=null && stkItem.type!=null){
                    
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        PopWindowDialog aDialog=new PopWindowDialog(activity,new String[] {stkItem.code,stkItem.name,stkItem.marketType}, false);
                                        aDialog.setScale(scale);
                                        OnSTKItemClickListener aListener=new OnSTKItemClickListener(activity, host);
                                        aListener.setDialogListener(aDialog, stkItem.name, stkItem.code, stkItem.marketType);
                                        aDialog.showDialog();
                                    }
                                });
                            }
                            else{
                                // An item's own error text takes precedence. An empty list or
                                // incomplete item falls back to the ERROR_ITEM message.
                                if(stkItem!=null && stkItem.error!=null)
                                    ToastUtility.showMessage(activity,stkItem.error);
                                else
                                    ToastUtility.showMessage(activity,messageProperties.getProperty("ERROR_ITEM"));
                            }
                        }
                        else{
                            ToastUtility.showMessage(activity, data.message);
                        }
                
                        host.dismissProgressDialog();
                    }
            
                });
    
                if(connection<0){
                    ToastUtility.showMessage(activity,getErrorMessage(connection));
                    host.dismissProgressDialog();
                }
                break;
            // Goes back in the same WebView that raised the action, not necessarily dataWebView.
            case $UPPAGE:
                if(aView.canGoBack())
                    aView.goBack();
                break;
            // These names are recognised but do nothing. They still reach the final return true,
            // so the WebView does not try to load their file URL.
            case $SO:
                break;
            case $SY:
                break;
            case $FO:
                break;
            case $GO:
                break;
            case $EO:
                break;
            // Needs at least two arguments: tmp[0] is the dialog title and tmp[1] is its message.
            case $INFO:
                Bundle data = new Bundle();
                data.putString("title", tmp[0]);
                data.putString("message",tmp[1]);
                Dialog dialog = DialogUtility.showNormalAlertDialog(activity, data, new DialogInterface.OnClickListener() {
            
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                    }
                });
                dialog.show();
                break;
            // Arguments: tmp[0] "Y" opens the address through a host event, anything else opens it
            // in urlWebView. tmp[1] "2" or "3" puts the title into the bar. tmp[2] is the
            // URL-encoded title. tmp[3] is the address, optionally marked "free;". Commas split
            // arguments, so tmp[3] holds only the text up to the next comma.
            case $URL:
                
                String title=null;
                try {
                    title=URLDecoder.decode(tmp[2],"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A failed decode leaves title null, which becomes an empty title.
                if(title==null) title="";
                final String pageTitle=title;
                
                if(true==tmp[0].equalsIgnoreCase("Y")){
                    //判斷是否屬於免費的部分
                    boolean free=false;
                    if(tmp[3].length()>5){
                        if(tmp[3].indexOf("free;")>-1){
                            free=true;
                            tmp[3]=tmp[3].substring(tmp[3].indexOf("free;")+5);
                        }
                    }
    
                    int bChargeType= TeleCharge.getCharge();
                    // The notice appears only when the address is not free, the TeleCharge type is
                    // neither 0 nor 5, and the device is off Wi-Fi. Otherwise the event is sent
                    // directly. pageTitle is the final copy the listener needs.
                    if(false==free && bChargeType!=0 && bChargeType!=5 && false==isWifi())
                        DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert
                                , messageProperties.getProperty("MSG_NOTIFICATION")
                                , messageProperties.getProperty("TO_SAY_CHARGE")
                                , messageProperties.getProperty("OK")
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle data=new Bundle();
                                        data.putString("FunctionType", "EventManager");
                                        data.putString("FunctionEvent", "ShowWebUrl");
            
                                        Bundle config=new Bundle();
                                        config.putString(WEB_TITLE, pageTitle);
                                        config.putString(WEB_URL, tmp[3]);
            
                                        data.putBundle("Config", config);
            
                                        host.doFunctionEvent(data);
                                    }
                                }
                                , messageProperties.getProperty("CANCEL")
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                                , true).show();
                    else{
                        Bundle eventData=new Bundle();
                        eventData.putString("FunctionType", "EventManager");
                        eventData.putString("FunctionEvent", "ShowWebUrl");
    
                        Bundle config=new Bundle();
                        config.putString(WEB_TITLE, title);
                        config.putString(WEB_URL, tmp[3]);
    
                        eventData.putBundle("Config", config);
    
                        host.doFunctionEvent(eventData);
                    }
                }
                else{
                    // The bar title is replaced before the charge check, so it changes even if the
                    // notice is then cancelled.
                    if(true==tmp[1].equalsIgnoreCase("2") || true==tmp[1].equalsIgnoreCase("3"))
                        titleView.setText(title);
                    
                    // The untrimmed tmp[3] is passed, because checkChargeDialog does its own
                    // "free;" handling.
                    checkChargeDialog(tmp[3]);
                }
                break;
        }
        
        // Every recognised action consumes the click, so the WebView never loads the action URL
        // itself.
        return true;
    }
    
    /**
     * 非免費網址且非Wi-Fi連線時先提示收費，確認後以urlWebView開啟
     * @param targetUrl 可加上"free;"前綴的網址
     */
    private void checkChargeDialog(final String targetUrl){
        // Set on every branch so the final value can be captured by the listener. It is the
        // address with "free;" and anything before it removed.
        final String targetUrl2;
        boolean free=false;
        
        if(targetUrl.length()>5){
            if(targetUrl.indexOf("free;")>-1){
                free=true;
                targetUrl2=targetUrl.substring(targetUrl.indexOf("free;")+5);
            }
            else
                targetUrl2=targetUrl;
        }
        else
            targetUrl2=targetUrl;
        
        
        int bChargeType= TeleCharge.getCharge();
        // Same charge rule as the "Y" branch of $URL: not free, charge type not 0 or 5, and not on
        // Wi-Fi.
        if(false==free && bChargeType!=0 && bChargeType!=5 && false==isWifi())
            DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert
                    , messageProperties.getProperty("MSG_NOTIFICATION")
                    , messageProperties.getProperty("TO_SAY_CHARGE")
                    , messageProperties.getProperty("OK")
                    , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Swaps the views by the ids set in onCreateView. doBackEvent later
                        // restores dataWebView when urlWebView has no history left.
                        content.findViewById(100).setVisibility(View.GONE);
                        content.findViewById(101).setVisibility(View.VISIBLE);
    
                        urlWebView.loadUrl(targetUrl2);
                    }
                }
                    , messageProperties.getProperty("CANCEL")
                    , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
            , true).show();
        else{
            // Free addresses, charge types 0 and 5, and Wi-Fi connections open at once without the
            // notice.
            content.findViewById(100).setVisibility(View.GONE);
            content.findViewById(101).setVisibility(View.VISIBLE);
            
            urlWebView.loadUrl(targetUrl2);
        }
    }
    
    /**
     * Constant names include the leading '$' so that the raw action text maps directly through
     * valueOf.
     */
    enum StrList {
        $SO,$SY,$FO,$GO,$EO,$STOCK,$UPPAGE,$INFO,$URL
    }
}
