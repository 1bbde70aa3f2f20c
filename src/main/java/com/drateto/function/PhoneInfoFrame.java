/*
 * Shows a read-only, scrollable text page of device, network and connection details, titled with
 * the function name passed in the fragment arguments. onCreate loads the message and config
 * properties and reads the arguments first. onCreateView then installs a custom action bar with a
 * back button and builds a black scrolling layout whose single text view is filled by getContent.
 * getContent reads static fields of PhoneInfo, CommonInfo and AppInfo plus the socket list of the
 * NetworkManager singleton. The page is therefore a snapshot taken when the view is created and is
 * not refreshed while it stays on screen.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class PhoneInfoFrame extends BaseFragment {

    private final boolean DEBUG = false;

    private static final String TAG = "PhoneInfoFrame";

    private String functionName;

    private String functionID;

    /**
     * Builds one line per item: a localized label looked up in messageProperties, then the value,
     * then a newline. A missing label key gives an empty label rather than null, so each line
     * still starts with its value.
     */
    private StringBuffer getContent(){

        StringBuffer content = new StringBuffer();

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM1", "")).append(PhoneInfo.countryIso).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM2", "")).append(PhoneInfo.operator).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM3", "")).append(PhoneInfo.operatorName).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM4", "")).append(PhoneInfo.phoneType).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM5", "")).append(PhoneInfo.networkType).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM6", "")).append(PhoneInfo.networkRoaming).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM7", "")).append(PhoneInfo.imei).append("\n");

        // A zero SDK code is shown as an empty value instead of the digit 0.
        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM8", "")).append((PhoneInfo.sdkVersionCode == 0) ? "" : PhoneInfo.sdkVersionCode).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM9", "")).append(PhoneInfo.imsi).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM10", "")).append(PhoneInfo.bluetooth).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM11", "")).append(PhoneInfo.wifiStatusText).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM12", "")).append(PhoneInfo.airMode).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM13", "")).append(PhoneInfo.dataRoaming).append("\n");

        // One unlabeled line per socket follows the fixed items, written as serverName=value; a
        // null array simply adds no socket lines.
        NetworkManager instance = NetworkManager.getInstance();
        DratetoSocket dratetoSockets[] = instance.getAllDratetoSocket();
        if (dratetoSockets != null) {
            for (DratetoSocket dratetoSocket : dratetoSockets) {
                content.append(dratetoSocket.serverName).append("=");

                // Prefers the private IP and falls back to currentIP only when the private one is
                // null; the chosen address is passed through getURLLastTwoNumber before it is
                // shown.
                String ip = dratetoSocket.currentPrivateIP;
                if (ip == null) {
                    ip = dratetoSocket.currentIP;
                }
                content.append(instance.getURLLastTwoNumber(ip)).append("\n");
            }
        }

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM15", "")).append(CommonInfo.prodID).append("\n");

        // Timestamp of the moment the text is built, as 14 digits in the pattern yyyyMMddHHmmss.
        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM16", "")).append(PhoneUtility.getSystemDate("yyyyMMddHHmmss")).append("\n");

        // The null check keeps the word null off the page, which StringBuffer.append would write
        // for a null String.
        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM17", "")).append((AppInfo.registrationID == null) ? "" : AppInfo.registrationID).append("\n");

        content.append(messageProperties.getProperty("PHONE_STATUS_ITEM19", "")).append(PhoneInfo.clientIp).append("\n");

        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Properties are loaded here so they exist before onCreateView and getContent read labels
        // from them.
        messageProperties = CommonUtility.getMessageProperties(activity);

        configProperties = CommonUtility.getConfigProperties(activity);

        // The function name becomes the action bar title; functionID is kept alongside it.
        functionName = arguments.getString("functionName");

        functionID = arguments.getString("functionID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The custom action bar content comes from this layout, and the back button and title are
        // looked up inside it.
        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);

        final DratetoActionBarButton actionLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
        actionLeft.setText(messageProperties.getProperty("BACK", ""));
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment back stack, returning to whatever was shown before this
                // page.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView title = (DratetoTextView) view.findViewById(R.id.actionbar_title);
        // Title size is scaled to the screen width from a base of 20.
        title.setTextSize(UICalculator.getRatioWidth(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(functionName);

        // With only DISPLAY_SHOW_CUSTOM set, the standard title and home items are hidden, so only
        // the inflated view shows.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

        // The body is built in code: a full-size vertical black layout holding a scroll view,
        // which holds one text view.
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setBackgroundColor(0xFF000000);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView content = new TextView(activity);
        // Adds 10 pixels of left padding so the text does not touch the screen edge.
        content.setPadding(10, 0, 0, 0);
        content.setTextColor(0xFFFFFFFF);
        // Unit PX applies the width-scaled value from getRatioWidth as raw pixels, without further
        // density scaling.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        // The content is computed once here; later changes to the source fields do not reach this
        // view.
        content.setText(getContent());

        scrollView.addView(content);
        rootLayout.addView(scrollView);


        return rootLayout;
    }
}
