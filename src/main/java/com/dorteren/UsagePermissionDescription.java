/*
 * Shows a usage-permission notice with a custom title bar and two buttons. Agreeing stores a read
 * flag through the trade preferences and swaps the charge screen into the content frame. Refusing
 * asks for confirmation; on confirm it saves behavior records, optionally starts an after-finish
 * service and ends the app. onCreateView inflates the layout, installs the action bar and only
 * then wires the buttons, so setData depends on the views found just before it.
 */
package com.dorteren;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.EventCenter;
import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Properties;

public class UsagePermissionDescription extends BaseFragment {

    private View layout = null, actionbar = null;
    private TextView title, content;
    private Button agree, back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.trade_risk_agreement, container, false);
        setActionbar(inflater, container);

        content = (TextView) layout.findViewById(R.id.textView01);
        agree = (Button) layout.findViewById(R.id.button01);
        back = (Button) layout.findViewById(R.id.button02);
        // The second button is relabelled as refuse here in code, whatever text the layout gives
        // it.
        back.setText("拒絕");
        setData();
        return layout;
    }

    private void setActionbar(LayoutInflater inflater, ViewGroup container) {
        actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
        actionbar.setBackgroundResource(R.drawable.bg_title_charge);
        // Both action bar buttons are made INVISIBLE rather than GONE, so they keep their space
        // and the title stays in place.
        actionbar.findViewById(R.id.BtnLeft).setVisibility(View.INVISIBLE);
        actionbar.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        title = (TextView) actionbar.findViewById(R.id.headerName);
        title.setTextColor(Color.WHITE);

        title.setText(getString(R.string.usage_permission_descriptionfo_msg_title));

        // The inflated bar replaces the standard one: the home area is hidden and the standard
        // background is cleared, so the charge background set above is the one that shows.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);
    }

    private void setData() {
        String text = getString(R.string.usage_permission_descriptionfo_msg_content);
        // The content string holds HTML, so its markup is rendered instead of shown as raw text.
        content.setText(Html.fromHtml(text));
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] hasRead = new byte[]{'1'};
                // The flag is a single byte '1' stored under the key IsReadTradeRiskAgreement.
                TradeImpl.other.setPreference(activity, "IsReadTradeRiskAgreement", hasRead);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                // The charge screen receives Back set to false and is swapped into content_frame
                // by EventCenter.
                EventCenter.changeFragment(getActivity(), getActivity().getSupportFragmentManager(), EnumSet.EventType.CHARGE, bundle, R.id.content_frame);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties prop = CommonUtility.getMessageProperties(activity);
                // The confirm button exits the app; the cancel button and cancelling the dialog
                // only close the dialog.
                DialogUtility.showTwoButtonAlertDialog(activity, prop.getProperty("EXIT_APP_ASK"), prop.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Behavior records are closed and written to the database first, because
                        // System.exit below stops the process and anything not yet saved is lost.
                        BehaviorUtility.getInstance().saveEnd();
                        BehaviorUtility.getInstance().saveBehaviorToDB();
                        AdsBehaviorUtility.getInstance().saveBehaviorToDB();

                        // The after-finish service is started only when CommonInfo enables it, and
                        // always before the process exits.
                        if (CommonInfo.enableAfterService) {
                            activity.startService(new Intent(activity, OnFinishService.class));
                        }
                        activity.finish();
                        // finish alone would leave the process running; System.exit ends it.
                        System.exit(0);
                    }
                }, prop.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }


}
