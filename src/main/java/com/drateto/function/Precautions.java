/*
 * Shows a notice page from the precautions.txt file as HTML in a web view, under a custom action
 * bar that shows only a title, with a back button and an agree button below. The two buttons and
 * the hardware back key all post HANDLER_RESTART to a Handler created in the constructor. Its
 * callback opens a confirmation dialog whose confirm button asks functionCallback to run the
 * RestartProgram event, while cancel only closes the dialog. onAttach loads the message properties
 * and the function name before onCreateView needs them.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoWebView;

public class Precautions extends BaseFragment{

    private static final String TAG = "Precautions";

    private final boolean DEBUG = false;

    private final int BCAKGROUND_COLOR = 0xFFBED6FF;

    /**
     * File loaded from the app's files by CommonUtility.loadFile and shown as HTML.
     */
    private final String FILE = "precautions.txt";

    private final String MIMETYPE = "text/html";

    private final String ENCODING = "utf-8";

    private View rootLayout = null;

    private final int HANDLER_RESTART = 1;

    private Handler handler;

    private String functionName;

    /**
     * The handlerCallback field initializer runs before this constructor body, so the callback is
     * already set when it is passed in; the Handler uses the Looper of the thread that builds the
     * fragment.
     */
    public Precautions() { this.handler = new Handler(handlerCallback); }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        messageProperties = CommonUtility.getMessageProperties(activity);

        configProperties = CommonUtility.getConfigProperties(activity);

        functionName = arguments.getString("functionName");

    }

    /**
     * Product type 100001 does nothing. Any other type requests RestartProgram without the Cnfig
     * bundle that the dialog's confirm path adds.
     */
    private void clearAllValue(){

        switch(CommonInfo.productType){
            case 100001:
                break;
            default:
                Bundle extras = new Bundle();
                extras.putString("FunctionType", "EventManager");
                extras.putString("FunctionEvent", "RestartProgram");

                functionCallback.doFunctionEvent(extras);

                break;
        }
    }

    private Handler.Callback handlerCallback = new Handler.Callback(){

        @Override
        public boolean handleMessage(Message message) {

            // Only HANDLER_RESTART is handled; other codes return false, so the Handler falls
            // through to its own handleMessage.
            switch(message.what){
                case HANDLER_RESTART:
                    final AlertDialog dialog =
                                    new AlertDialog.Builder(activity)
                                    .setIcon(R.drawable.ic_alert_icon)
                                    .setTitle(messageProperties.getProperty("MSG_NOTIFICATION", ""))
                                    .setMessage(messageProperties.getProperty("MOBILE_AUTHORIZE_RESTART", ""))
                                    .setPositiveButton(messageProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Cnfig carries Back set to false, nested in extras
                                            // next to the event type and name.
                                            Bundle extras = new Bundle();
                                            Bundle cnfig = new Bundle();

                                            cnfig.putBoolean("Back", false);
                                            extras.putBundle("Cnfig", cnfig);

                                            extras.putString("FunctionType", "EventManager");
                                            extras.putString("FunctionEvent", "RestartProgram");

                                            functionCallback.doFunctionEvent(extras);
                                        }
                                    })

                                    .setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Cancel only closes the dialog; the user stays on
                                            // this page.
                                            dialog.dismiss();
                                        }
                                    })

                                    .show()
                    ;

                    return true;
            }

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the custom view, hides the home icon and clears the bar background so the
        // navigator's black drawable is what appears.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        getActionBar().setBackgroundDrawable(null);

        View navigator = inflater.inflate(R.layout.actionbar_normal, container, false);
        navigator.setBackgroundResource(R.drawable.background_black);

        ((TextView)navigator.findViewWithTag("Text")).setText(messageProperties.getProperty("RULE_CONFIRM_TITLE", "注意事項"));

        (navigator.findViewWithTag("BtnLeft")).setVisibility(View.GONE);
        (navigator.findViewWithTag("BtnRight")).setVisibility(View.GONE);

        // The title text is read from RULE_CONFIRM_TITLE, and the left and right buttons, found by
        // tag, are hidden before the navigator is installed.
        getActionBar().setCustomView(navigator);

        rootLayout = inflater.inflate(R.layout.fragment_mobile_authorize_precautions, container, false);

        rootLayout.setBackgroundColor(BCAKGROUND_COLOR);

        // The file text is read as a string and handed to the web view unchanged as HTML.
        String htmltext = Utility.readString(CommonUtility.loadFile(activity, FILE));

        WebView webView = (DratetoWebView) rootLayout.findViewById(R.id.content);

        webView.getSettings().setBuiltInZoomControls(false);

        // A plain WebViewClient makes link clicks load inside this web view instead of being sent
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        // Loaded with an about:blank base URL, text/html and utf-8, and a null history URL.
        webView.loadDataWithBaseURL("about:blank", htmltext, MIMETYPE, ENCODING, null);

        Button back = (Button) rootLayout.findViewById(R.id.back);
        back.setBackgroundResource(R.drawable.btn_white_mobile_authorize_setting);
        back.setTextColor(Color.BLACK);
        // The label is fitted to half the screen width at a base size of 18.
        UICalculator.setAutoText(back, messageProperties.getProperty("BACK", ""), (int)(UICalculator.getWidth(activity)/ 2), UICalculator.getRatioWidth(activity, 18));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back does not pop the fragment; it posts the same restart prompt as the agree
                // button.
                handler.sendEmptyMessage(HANDLER_RESTART);
            }
        });

        Button agree = (Button) rootLayout.findViewById(R.id.agree);
        agree.setBackgroundResource(R.drawable.btn_blue2);
        agree.setTextColor(Color.WHITE);

        UICalculator.setAutoText(agree, messageProperties.getProperty("READANDAGREE", ""), (int)(UICalculator.getWidth(activity)/ 2), UICalculator.getRatioWidth(activity, 18));

        agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Agreeing also only opens the restart prompt; the restart happens after the
                // dialog is confirmed.
                handler.sendEmptyMessage(HANDLER_RESTART);
            }
        });

        return rootLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed (true) after posting the prompt, so the default back handling
        // does not run; other keys go to the base class.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                handler.sendEmptyMessage(HANDLER_RESTART);

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
