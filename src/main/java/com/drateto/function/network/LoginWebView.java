/*
 * Shows a fragment whose body is a web view rendering HTML passed in the arguments under
 * WebContent, topped by a custom action bar with an exit button and a notification title. onAttach
 * loads the configuration and message properties that onCreateView later reads for the button and
 * title text. MyWebViewClient routes taps on links: phone links go to the dialer, and web links
 * load in place. Both the exit button and the back key finish the activity and then end the
 * process.
 */
package com.drateto.function.network;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoWebView;

public class LoginWebView extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getFragmentActionBar().show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loaded here so the message texts are ready when onCreateView builds the action bar.
        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = inflater;
        View customLayout = layoutInflater.inflate( R.layout.actionbar_normal, container, false );

        // In multiple-window mode, the first inflated layout is discarded and the v3 layout is
        // used instead.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            customLayout = layoutInflater.inflate( R.layout.actionbar_normal_v3, container, false );
        }

        // Views are found by tag, so each layout variant must tag its buttons BtnLeft and BtnRight
        // and its title Text.
        Button btn = (Button) customLayout.findViewWithTag("BtnLeft");
        String message = messageProperties.getProperty("EXIT");
        btn.setText(message);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity and then terminates the whole process, not only this screen.
                activity.finish();
                System.exit(0);
            }
        });

        Button btn1 = (Button) customLayout.findViewWithTag("BtnRight");
        // INVISIBLE rather than GONE keeps the right button's space, so the title stays where the
        // layout places it.
        btn1.setVisibility(View.INVISIBLE);

        TextView textView = (TextView) customLayout.findViewWithTag("Text");
        textView.setTextColor(Color.WHITE);
        textView.setText(messageProperties.getProperty("MSG_NOTIFICATION"));

        getFragmentActionBar().setDisplayShowCustomEnabled(true);
        getFragmentActionBar().setDisplayShowHomeEnabled(false);
        getFragmentActionBar().setBackgroundDrawable(null);
        getFragmentActionBar().setCustomView(customLayout);


        final DratetoWebView mWebView = new DratetoWebView(activity);
        mWebView.setWebViewClient(new MyWebViewClient());

        // The page comes from the argument string rather than the network, and its base URL is
        // about:blank.
        mWebView.loadDataWithBaseURL("about:blank", arguments.getString("WebContent"), "text/html", "utf-8", null);

        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the web view take the remaining height inside the vertical layout.
        viewLp.weight = 1;

        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(viewLp);
        mainLayout.addView(mWebView, viewLp);

        return mainLayout;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Any URL starting with "tel:" opens the dialer instead of loading; http and https load
            // inside this view; every other scheme is dropped, since true is always returned.
            if( url.startsWith( "tel:" ) )
            {
                Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse(url) );
                activity.startActivity(intent);
            }
            else {
                if( url.startsWith("http:") || url.startsWith("https:") ) {
                    view.loadUrl(url);
                }
            }
            return true;
        }
    }

    /**
     * The back key behaves like the exit button; false is still returned to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                activity.finish();
                System.exit(0);
                break;
        }
        return false;

    }

}
