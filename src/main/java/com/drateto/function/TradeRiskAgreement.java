/*
 * Shows a trade risk agreement screen with its own action-bar title, HTML content and two buttons.
 * Accepting stores the preference "IsReadTradeRiskAgreement" as the single byte '1' and switches
 * the content frame to the charge fragment. Going back asks whether to exit the app. On confirm,
 * it saves behaviour records, optionally starts a finish service, then finishes the activity and
 * ends the process.
 */
package com.drateto.function;

import android.app.Dialog;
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

import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Properties;

public class TradeRiskAgreement extends BaseFragment {

    private int CONTEXT_TEXT_SIZE;
    private View layout_2 = null;
    private View actionbar = null;
    private TextView title, content;
    private Button back;

    protected Button chargeButton;

    /**
     * Both side buttons are made INVISIBLE rather than GONE, so they keep their space and the
     * title stays centred between them.
     */
    private void setActionbar(LayoutInflater inflater, ViewGroup container) {

        actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
        actionbar.setBackgroundResource(R.drawable.bg_title_charge);
        actionbar.findViewById(R.id.BtnLeft).setVisibility(View.INVISIBLE);
        actionbar.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
        title = (TextView) actionbar.findViewById(R.id.headerName);
        title.setTextColor(Color.WHITE);
        title.setText(getString(R.string.fo_rule_msg_title));


        // Home display and the default background are turned off so that only the custom view is
        // shown.
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from an integer resource in onCreate, before any view is built.
        CONTEXT_TEXT_SIZE = Utility.getResInteger(mActivity, R.integer.offline_push_description_context_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = inflater.inflate(R.layout.trade_risk_agreement, container, false);
        setActionbar(inflater, container);

        content = (TextView) layout_2.findViewById(R.id.textView01);
        chargeButton = (Button) layout_2.findViewById(R.id.button01);
        back = (Button) layout_2.findViewById(R.id.button02);


        // setData needs content, chargeButton and back, so it runs after they are found.
        setData();

        return layout_2;
    }

    /**
     * Protected so that subclasses can change the text and buttons. It fills the content by
     * replacing the literal "{fo_rule_secname}" with the sec-name string and rendering the result
     * as HTML.
     */
    protected void setData() {
        String text = getString(R.string.fo_rule_msg_content)
                .replace("{fo_rule_secname}", getString(R.string.fo_rule_secname));
        content.setText(Html.fromHtml((text)));

        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                byte data[] = {'1'};
                TradeImpl.other.setPreference(mActivity, "IsReadTradeRiskAgreement", data);

                Bundle mBundle = new Bundle();
                // Back=false is passed to the charge fragment, which replaces content_frame.
                mBundle.putBoolean("Back", false);
                EventCenter.changeFragment(getActivity(), getActivity().getSupportFragmentManager(), EnumSet.EventType.CHARGE, mBundle, R.id.content_frame);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Properties messageProperties = CommonUtility.getMessageProperties(mActivity);
                Dialog dialog = DialogUtility.showTwoButtonAlertDialog(mActivity,
                        messageProperties.getProperty("EXIT_APP_ASK"),
                        messageProperties.getProperty("CONFIRM"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ends and writes behaviour records and ads behaviour before
                                // exiting, because System.exit stops the process right after.
                                BehaviorUtility.getInstance().saveEnd();
                                BehaviorUtility.getInstance().saveBehaviorToDB();
                                AdsBehaviorUtility.getInstance().saveBehaviorToDB();

                                // The finish service is started only when enableAfterService is
                                // set.
                                if (CommonInfo.enableAfterService) {
                                    mActivity.startService(new Intent(mActivity,
                                            OnFinishService.class));
                                }

                                mActivity.finish();
                                System.exit(0);
                            }
                        },
                        messageProperties.getProperty("CANCEL"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both Cancel and a back-press cancel only close the dialog and
                                // leave the screen as it was.
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });

    }
}
