/*
 * Builds a settings screen that shows the phone number stored by MobileAuth, with two buttons: one
 * deletes that number and the other dispatches an event to change or authorize a number. onAttach
 * reads the message and config properties and the functionName and functionID arguments, and
 * onCreate sets the base text sizes. onCreateView needs both of these when it inflates the layout,
 * sizes each label with UICalculator and wires the click handlers. Whether the delete button is
 * enabled, and what the right button says, both follow from whether a number is shown. Two
 * STVFrameMenu key slots move focus onto the buttons, and the back key is handed to the activity.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.loginflow.MobileAuth;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

public class TVSetting extends BaseFragment {
    private static final String TAG = "TVSetting";

    private final boolean DEBUG = false;

    private TextView subTitle, title, descriptionTitle, descriptionContent, mobile_authorize_phone_number;

    private Button btnRight;

    private String functionName, functionID;

    /**
     * Base text sizes set in loadRes. Each one goes through UICalculator.getRatioWidth against the
     * activity before it is applied, so these are inputs to scaling rather than final sizes.
     */
    private int BUTTON_TEXT_SIZE, TITLE_TEXT_SIZE, CONTENT_TEXT_SIZE, DESCRIPTION_TITLE_TEXT_SIZE;

    private View layout_2 = null, actionbar = null;

    private Button back;

    private DratetoButton leftBtn, rightBtn;

    /**
     * Must run before onCreateView reads the sizes; onCreate calls it, and Android runs onCreate
     * before onCreateView.
     */
    private void loadRes() {
        BUTTON_TEXT_SIZE = 14;
        TITLE_TEXT_SIZE = 12;
        CONTENT_TEXT_SIZE = 10;
        DESCRIPTION_TITLE_TEXT_SIZE = 12;
    }

    public TVSetting() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The properties are loaded at attach time because every label in onCreateView reads
        // messageProperties, and Android calls onAttach before onCreate and onCreateView.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // arguments comes from the base class and must already be set when the fragment attaches.
        // functionName is forwarded in the change-number event, while functionID is only stored.
        functionName = arguments.getString("functionName");
        functionID = arguments.getString("functionID");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().hide();
        // Inflated without attaching to container; the returned root is what the fragment manager
        // adds.
        layout_2 = inflater.inflate(R.layout.tv_fragment_mobile_authorize_setting, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));

        subTitle = (TextView) layout_2.findViewById(R.id.mobile_authorize_setting_title);
        // Each label is auto-fitted to a fraction of the screen width: a quarter for this title, a
        // third for the number and half for each button. The text size is ratio-scaled from the
        // loadRes values.
        UICalculator.setAutoText(subTitle, messageProperties.getProperty("MOBILE_NO"), (int) (UICalculator.getWidth(activity) / 4f), UICalculator.getRatioWidth(activity, TITLE_TEXT_SIZE));
        subTitle.setTextColor(SkinUtility.getColor(SkinKey.Z06));

        mobile_authorize_phone_number = (TextView) layout_2.findViewById(R.id.mobile_authorize_phone_number);
        int viewWidth = (int) (UICalculator.getWidth(activity) / 3f);
        // The stored number, if any. An empty result is what the check after the button setup uses
        // to decide between the delete-enabled and authorize states.
        UICalculator.setAutoText(mobile_authorize_phone_number, MobileAuth.getUniquePhone(), viewWidth, UICalculator.getRatioWidth(activity, 12));
        mobile_authorize_phone_number.setTextColor(SkinUtility.getColor(SkinKey.Z06));

        leftBtn = (DratetoButton) layout_2.findViewById(R.id.mobile_authorize_setting_left_button);
        UICalculator.setAutoText(leftBtn, messageProperties.getProperty("DEL_MOBILE_AUTHORIZE"), (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, BUTTON_TEXT_SIZE));
        leftBtn.setBackgroundResource(R.drawable.tv_mobile_vertify_btn);
        leftBtn.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        leftBtn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored number is removed first. Stock data is then updated with the fixed
                // code string and two null arguments.
                MobileAuth.deleteUniquePhone(activity);
                CustomStockUtilityV3.updateAndSaveData(activity, "00000000000000", null, null);
                // Non-securities products leave this screen through an EventManager event that
                // shows the PRECAUTION text. Securities products stay here and switch the screen
                // in place.
                if (CommonInfo.productType != CommonInfo.VERSION_SECURITIES) {
                    Bundle returnData = new Bundle();
                    String message = messageProperties.getProperty("PRECAUTION", "");
                    returnData.putString("functionName", message);
                    // The precaution text travels as functionName, together with Back=false,
                    // inside the Config bundle that the TVRuleConfirm event receives.
                    returnData.putBoolean("Back", false);
                    Bundle d = new Bundle();
                    d.putBundle("Config", returnData);
                    d.putString("FunctionType", "EventManager");
                    d.putString("FunctionEvent", "TVRuleConfirm");
                    host.doFunctionEvent(d);
                } else {
                    // Puts the screen into the same state as the empty-number case below: blank
                    // number, delete disabled, and the right button relabelled with
                    // AUTHORIZE_MOBILE_NO.
                    mobile_authorize_phone_number.setText("");
                    leftBtn.setEnabled(false);
                    UICalculator.setAutoText(rightBtn, messageProperties.getProperty("AUTHORIZE_MOBILE_NO"), (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, BUTTON_TEXT_SIZE));
                }
            }

        });

        rightBtn = (DratetoButton) layout_2.findViewById(R.id.mobile_authorize_setting_right_button);
        // A provisional label. The empty-number check further down sets the final text for the
        // right button.
        UICalculator.setAutoText(rightBtn, messageProperties.getProperty("CHANGE_MOBILE_NO"), (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, BUTTON_TEXT_SIZE));
        rightBtn.setBackgroundResource(R.drawable.tv_change_number_right_btn);
        rightBtn.setTextColor(SkinUtility.getColor(SkinKey.Z06));

        rightBtn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before dispatch, so anything doFunctionEvent runs already sees the flag as
                // true.
                AppInfo.isFromeSystemSettingToAuthorize = true;

                Bundle d = new Bundle();
                d.putString("FunctionType", "EventManager");
                d.putString("FunctionEvent", "TvMobileAuthorizeChangeNumber");
                Bundle returnData = new Bundle();
                // Only the screen's own functionName is forwarded in Config; functionID is not
                // sent.
                returnData.putString("functionName", functionName);

                d.putBundle("Config", returnData);
                host.doFunctionEvent(d);
            }

        });

        // An empty number disables delete and offers authorize. Otherwise delete is enabled and
        // the button offers change. For example, an empty getUniquePhone result gives the
        // AUTHORIZE_MOBILE_NO label.
        if (mobile_authorize_phone_number.getText().equals("")) {
            leftBtn.setEnabled(false);
            UICalculator.setAutoText(rightBtn, messageProperties.getProperty("AUTHORIZE_MOBILE_NO"), (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, BUTTON_TEXT_SIZE));
        } else {
            leftBtn.setEnabled(true);
            UICalculator.setAutoText(rightBtn, messageProperties.getProperty("CHANGE_MOBILE_NO"), (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, BUTTON_TEXT_SIZE));
        }

        descriptionTitle = (TextView) layout_2.findViewById(R.id.mobile_authorize_setting_description_title);
        descriptionTitle.setText(messageProperties.getProperty("DESCRIPTION"));
        // setAutoText then replaces the plain text set just above with the same text followed by a
        // colon, sized at a quarter of the width.
        UICalculator.setAutoText(descriptionTitle, messageProperties.getProperty("DESCRIPTION") + ":", (int) (UICalculator.getWidth(activity) / 4f), UICalculator.getRatioWidth(activity, DESCRIPTION_TITLE_TEXT_SIZE));
        // 0xffffffff is opaque white in ARGB, so the description does not follow the skin colours
        // used for the other labels.
        descriptionTitle.setTextColor(0xffffffff);

        descriptionContent = (TextView) layout_2.findViewById(R.id.mobile_authorize_setting_description_content);
        // Called with empty text and the full screen width; the two description items are set
        // directly afterwards with setText.
        UICalculator.setAutoText(descriptionContent, "", (int) (UICalculator.getWidth(activity)), UICalculator.getRatioWidth(activity, CONTENT_TEXT_SIZE));
        // Two ideographic spaces indent each of the two description items, and a newline separates
        // them.
        descriptionContent.setText("　　" + messageProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM1") + "\n" + "　　" + messageProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM2"));
        descriptionContent.setTextColor(0xffffffff);

        // The bottom menu is shown for every product type except the Android TV build.
        if (CommonInfo.productType != CommonInfo.VERSION_ANDROID_TV) {
            ShowBottomMenu(true);
        }
        // Slot 1 puts key focus on the delete button on left, right or focus, and makes it
        // non-focusable again when focus is cancelled.
        STVFrameMenu.setOnKeyListener(1, new TVFocusInterface() {

            @Override
            public void onKeyRight() {
                leftBtn.setFocusable(true);
                leftBtn.requestFocus();
            }

            @Override
            public void onKeyLeft() {
                leftBtn.setFocusable(true);
                leftBtn.requestFocus();
            }

            @Override
            public void onFocus() {
                leftBtn.setFocusable(true);
                leftBtn.requestFocus();
            }

            @Override
            public void onCancelFocus() {
                leftBtn.setFocusable(false);
            }

            @Override
            public void onKeyUp() {

            }

            @Override
            public void onKeyDown() {

            }

            @Override
            public void onBackKey() {

            }
        });

        // Slot 2 does the same for the right button, but only on right and focus; left does
        // nothing here.
        STVFrameMenu.setOnKeyListener(2, new TVFocusInterface() {

            @Override
            public void onKeyRight() {
                rightBtn.setFocusable(true);
                rightBtn.requestFocus();
            }

            @Override
            public void onKeyLeft() {
            }

            @Override
            public void onFocus() {
                rightBtn.setFocusable(true);
                rightBtn.requestFocus();
            }

            @Override
            public void onCancelFocus() {
                rightBtn.setFocusable(false);
            }

            @Override
            public void onKeyUp() {

            }

            @Override
            public void onKeyDown() {

            }

            @Override
            public void onBackKey() {

            }

        });
        return layout_2;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after the activity handles it; every other key goes
        // to the base class.
        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK:
            activity.onBackPressed();
            return true;

        default:
            return super.onKeyDown(keyCode, event);

        }
    }

}
