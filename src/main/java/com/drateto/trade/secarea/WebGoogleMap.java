/*
 * Fragment that shows a titled page in an embedded WebView. onCreate takes a "Data" string array
 * from configBundle, with the title first and the URL second. onCreateView then installs a custom
 * action bar carrying that title and a back button, and returns a full-size WebView that loads the
 * URL. The action bar is replaced each time the view is created.
 */
package com.drateto.trade.secarea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;

public class WebGoogleMap extends BaseFragment {
    private String header;
    private String url;

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);

        Bundle bundle = configBundle;
        // Requires configBundle to carry a "Data" array with at least two entries; a missing key
        // or a shorter array throws.
        String str[] = bundle.getStringArray("Data");
        header = str[0];
        url = str[1];

        getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because this view goes into the action bar, not
        // into the fragment's returned layout.
        View root = inflater.inflate(R.layout.trade_actionbar_normal, container, false);

        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setCustomView(root);

        TextView title = (TextView) root.findViewWithTag("Text");
        title.setText(header);

        Button backButton = (Button) root.findViewWithTag("BtnLeft");
        // The label comes from messageProperties under key BACK; the click forwards to the host
        // activity's back handling.
        backButton.setText(messageProperties.getProperty("BACK"));
        root.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        View btn = root.findViewWithTag("BtnRight");
        // INVISIBLE hides the right button but keeps its layout space.
        btn.setVisibility(View.INVISIBLE);

        LinearLayout layout = new LinearLayout(activity);
        WebView webView = new WebView(activity);
        // Setting a WebViewClient keeps link navigation inside this WebView; MyClient returns the
        // base class result, so each followed URL loads here.
        webView.setWebViewClient(new MyClient());
        // Settings are applied before loadUrl so the first page already runs with JavaScript, zoom
        // controls and a wide viewport.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocus();
        webView.loadUrl(url);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return layout;
    }

    private class MyClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
