/*
 * Shows a confirmation screen with a bundled HTML page in a web view. The user can either pop back
 * out or agree and jump to a stock-detail view. The agree handler stores false under TVIX_CAUTION,
 * then asks the host to open StockDetail with the items this fragment received. Those items and
 * the function name come from the fragment arguments on first creation and from the saved state
 * after recreation. onSaveInstanceState writes them back under the same keys, so the agree handler
 * still has them after a restart.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.util.ArrayList;

public class RuleConfirmV2 extends RuleConfirm {
    String functionName;
    /**
     * Items forwarded as the ItemSet of the StockDetail event. They are filled in onCreate, so the
     * agree handler set up in setupContent relies on onCreate having run first.
     */
    ArrayList<STKItem> selectedItems;


    @Override
    protected void setupContent(View content) {
        // Falls back to the built-in default title when the properties have no RULE_CONFIRM_TITLE
        // entry.
        String title = properties.getProperty("RULE_CONFIRM_TITLE", "\u6ce8\u610f\u4e8b\u9805");

        WebView webView = (DratetoWebView) content.findViewById(R.id.content);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/taiwanvix_disclaimer.html");

        ((DratetoTextView) actionBarView.findViewById(R.id.actionbar_title)).setText(title);
        ((DratetoTextView) actionBarView.findViewById(R.id.actionbar_title)).setTextSize(UICalculator.getRatioWidth(activity, 20));
        ((DratetoTextView) actionBarView.findViewById(R.id.actionbar_title)).setGravity(Gravity.CENTER);
        Button back = (Button) content.findViewById(R.id.back);
        back.setBackgroundResource(SkinUtility.getColor(SkinKey.X00));
        back.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        // Each button label is sized against half the screen width, with a base text size scaled
        // from 18.
        UICalculator.setAutoText(back, properties.getProperty("BACK", ""),
                (int) (UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 18));
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Popping the back stack leaves without touching the TVIX_CAUTION preference.
                getFragmentManager().popBackStack();
            }
        });

        Button agree = (Button) content.findViewById(R.id.agree);
        agree.setContentDescription("\u95b1\u8b80\u4e26\u540c\u610f");
        agree.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
        agree.setTextColor(0xffffffff);
        UICalculator.setAutoText(agree, properties.getProperty("READANDAGREE", ""),(int)(UICalculator.getWidth(activity)/2.0f), UICalculator.getRatioWidth(activity, 18));
        agree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharePreferenceManager manager = new SharePreferenceManager(getContext());
                manager.loadPreference();
                // Agreement is recorded in shared preferences before the event is dispatched.
                manager.putBoolean("TVIX_CAUTION", false);

                Bundle bundle = new Bundle();
                Bundle config = new Bundle();
                bundle.putString("FunctionEvent", "StockDetail");
                bundle.putString("FunctionType", "EventManager");
                // The nested Config bundle carries the items, opens at index 0 and sets Back to
                // false. It is attached to the event bundle under the Config key.
                config.putParcelableArrayList("ItemSet", selectedItems);
                config.putInt("ItemPosition", 0);
                config.putBoolean("Back", false);
                bundle.putBundle("Config", config);
                host.doFunctionEvent(bundle);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null saved state means a fresh creation, so the values come from the arguments.
        // Otherwise the values written by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            Bundle args = this.arguments;
            selectedItems = args.getParcelableArrayList("ItemSet");
            functionName = args.getString("FunctionName");
        } else {
            selectedItems = savedInstanceState.getParcelableArrayList("ItemSet");
            functionName = savedInstanceState.getString("FunctionName");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back after recreation.
        outState.putParcelableArrayList("ItemSet", this.selectedItems);
        outState.putString("FunctionName", functionName);
    }
}
