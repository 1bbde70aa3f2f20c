/*
 * A settings screen that shows the phone number bound through MobileAuth and lets the user either
 * remove that binding or start the change-number flow. onCreate loads the message and config
 * properties and, through loadRes, the text sizes; onCreateView needs all of them, so it must run
 * afterwards. onCreateView builds a custom action bar that depends on the show mode, fills in the
 * labels, and sets the buttons to the bound or unbound state. Deleting clears the phone and the
 * custom stock data. Then it either re-runs login and returns to the menu, or, for the securities
 * product, redraws this page as unbound.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.network.DratetoLogin;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.MobileAuth;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

public class MobileAuthorizeSetting extends BaseFragment {

    private final static String TAG="MobileAuthorizeSetting";
    private final boolean DEBUG=false;

    /**
     * Both are read from the fragment arguments in onCreate. functionName becomes the action bar
     * title and is passed on to the change-number event; functionID is only stored.
     */
    private String functionName;
    private String functionID;
    private TextView subTitle;
    private DratetoButton leftBtn;
    private DratetoButton rightBtn;
    private TextView descriptionTitle;
    private TextView descriptionContent;

    /**
     * Root content view, inflated in onCreateView and returned as this fragment's view.
     */
    private View layout_2;

    private TextView mobile_authorize_phone_number;

    /**
     * Custom action bar view; which layout is inflated depends on CommonInfo.showMode.
     */
    private View actionbar = null;

    /**
     * Base sizes from integer resources, filled by loadRes and scaled with
     * UICalculator.getRatioWidth where they are used. They stay 0 until loadRes runs.
     */
    private int BUTTON_TEXT_SIZE;

    private int TITLE_TEXT_SIZE;

    private int CONTENT_TEXT_SIZE;

    private int DESCRIPTION_TITLE_TEXT_SIZE;

    /**
     * Left action bar view. It is only cast to DratetoActionBarButton in the non-multi-window
     * branch, where the simple layout is inflated.
     */
    private View back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every label below comes from messageProperties, and both property sets are handed to
        // DratetoLogin, so they must be loaded before the view is built.
        messageProperties= CommonUtility.getMessageProperties(mActivity);
        configProperties=CommonUtility.getConfigProperties(mActivity);
        functionName = arguments.getString("functionName");
        functionID = arguments.getString("functionID");

        loadRes();
    }

    /**
     * Runs the login flow. On a notification it clears the back stack and asks the host for the
     * Menu event, passing Back=false in the Config bundle. The callback can fire after doLogin
     * returns.
     */
    private void doDratetoLogin(){
        DratetoLogin login = new DratetoLogin(mActivity, messageProperties, configProperties, new ILoginFlowCallback() {
            @Override
            public void onNotification(int type, Bundle bundle) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the menu opens on
                // an empty back stack rather than on top of this page.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                Bundle params;
                Bundle options;

                params = new Bundle();
                options = new Bundle();
                options.putBoolean("Back", false);
                params.putBundle("Config", options);
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "Menu");
                host.doFunctionEvent(params);
            }

            @Override
            public void onInterrupt(int type, Bundle bundle) {

            }
        });

        login.doLogin();
    }

    /**
     * Reads the four text-size integers; onCreateView depends on them, so this runs at the end of
     * onCreate.
     */
    private void loadRes(){
        BUTTON_TEXT_SIZE = Utility.getResInteger(mActivity, R.integer.mobile_authorize_setting_button_text_size);
        TITLE_TEXT_SIZE = Utility.getResInteger(mActivity, R.integer.mobile_authorize_setting_title_text_size);
        CONTENT_TEXT_SIZE = Utility.getResInteger(mActivity, R.integer.mobile_authorize_setting_content_text_size);
        DESCRIPTION_TITLE_TEXT_SIZE = Utility.getResInteger(mActivity, R.integer.mobile_authorize_setting_decription_title_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            back = actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_back_2);
            // In this layout the title is located by the tag "Text" rather than by an id.
            TextView title = (TextView) actionbar.findViewWithTag("Text");
            title.setTextColor(Color.WHITE);
            title.setText(functionName);
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            back = actionbar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) back).setText(messageProperties.getProperty("BACK", ""));
            DratetoTextView title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
            // The base size of 20 is scaled by screen width, the same way the other sizes are.
            title.setTextSize(UICalculator.getRatioWidth(mActivity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(functionName);
        }

        // Pops only the top entry, unlike the login callback, which clears the whole stack.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // Passing only DISPLAY_SHOW_CUSTOM replaces all display flags, so only the custom view is
        // shown.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbar);

        layout_2 = inflater.inflate(R.layout.fragment_mobile_authorize_setting, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));
        if (CommonInfo.productType == CommonInfo.VERSION_ANDROID_TV) {
            View root = layout_2.findViewById(R.id.mobile_authorize_setting_root);
            root.setBackgroundResource(R.drawable.tv_system_setting_bg);
        }

        subTitle = (TextView) layout_2.findViewById(R.id.mobile_authorize_setting_title);
        // Text is auto-fitted to a quarter of the screen width; the phone number and buttons get
        // half.
        UICalculator.setAutoText(subTitle, messageProperties.getProperty("MOBILE_NO"), (int)(UICalculator.getWidth(mActivity)/4f), UICalculator.getRatioWidth(mActivity, TITLE_TEXT_SIZE));
        subTitle.setTextColor(SkinUtility.getColor(SkinKey.Z06));

        mobile_authorize_phone_number = (TextView)layout_2.findViewById(R.id.mobile_authorize_phone_number);
        // A null or empty phone falls back to the AUTHORIZE_MOBILE_NOT_SYNC message, or "" if that
        // key is absent.
        String phone_number = (MobileAuth.getUniquePhone()==null || MobileAuth.getUniquePhone().length()==0) ? getMessageProperties(mActivity).getProperty("AUTHORIZE_MOBILE_NOT_SYNC", "") : MobileAuth.getUniquePhone();
        UICalculator.setAutoText(mobile_authorize_phone_number, phone_number, (int)(UICalculator.getWidth(mActivity)/2f), UICalculator.getRatioWidth(mActivity, 18));
        mobile_authorize_phone_number.setTextColor(SkinUtility.getColor(SkinKey.Z06));

        //左按鈕
        leftBtn = (DratetoButton)layout_2.findViewById(R.id.mobile_authorize_setting_left_button);
        leftBtn.setContentDescription("雲端同步左按鈕");
        UICalculator.setAutoText(leftBtn, messageProperties.getProperty("DEL_MOBILE_AUTHORIZE"), (int) (UICalculator.getWidth(mActivity) / 2f), UICalculator.getRatioWidth(mActivity, BUTTON_TEXT_SIZE));
        leftBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W02));
        leftBtn.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the phone binding first, then the stored custom stock data (V3), then
                // the in-memory custom data (V2).
                MobileAuth.deleteUniquePhone(mActivity);
                CustomStockUtilityV3.DeleteData(mActivity);
                CustomStockUtilityV2.clearCustomData();
                // Product 100001 skips the re-login, so the page stays open after the delete and
                // shows the unbound state.
                if (CommonInfo.productType != CommonInfo.VERSION_SECURITIES){
                    doDratetoLogin();
                } else {
                    // Repeats the unbound setup used at first display: placeholder text, delete
                    // disabled and the right button relabelled AUTHORIZE_MOBILE_NO.
                    UICalculator.setAutoText(mobile_authorize_phone_number, getMessageProperties(mActivity).getProperty("AUTHORIZE_MOBILE_NOT_SYNC", ""), (int)(UICalculator.getWidth(mActivity)/2f), UICalculator.getRatioWidth(mActivity, 18));
                    leftBtn.setEnabled(false);
                    UICalculator.setAutoText(rightBtn, messageProperties.getProperty("AUTHORIZE_MOBILE_NO"), (int)(UICalculator.getWidth(mActivity)/2f), UICalculator.getRatioWidth(mActivity, BUTTON_TEXT_SIZE));
                }
            }
        });
        //右按鈕
        rightBtn = (DratetoButton)layout_2.findViewById(R.id.mobile_authorize_setting_right_button);
        rightBtn.setContentDescription("雲端同步右按鈕");
        UICalculator.setAutoText(rightBtn, messageProperties.getProperty("CHANGE_MOBILE_NO"), (int)(UICalculator.getWidth(mActivity)/2f), UICalculator.getRatioWidth(mActivity, BUTTON_TEXT_SIZE));
        rightBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
        rightBtn.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // Starts the change-number flow through the host's EventManager and carries functionName
        // in Config.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before dispatch, so the flow that handles the event can
                // see that it came from system settings.
                AppInfo.isFromeSystemSettingToAuthorize = true;
                Bundle params;
                Bundle options;

                params = new Bundle();
                params.putString("FunctionType", "EventManager");
                params.putString("FunctionEvent", "MobileAuthorizeChangeNumber");

                options = new Bundle();
                options.putString("functionName", functionName);
                params.putBundle("Config", options);

                host.doFunctionEvent(params);

            }
        });

        // Sets the initial state and overrides the label set above. For example, with no bound
        // phone, the delete button is disabled and the right button reads AUTHORIZE_MOBILE_NO.
        // With a number bound, delete is enabled and it reads CHANGE_MOBILE_NO.
        if(MobileAuth.getUniquePhone()==null || MobileAuth.getUniquePhone().length()==0){

            leftBtn.setEnabled(false);
            UICalculator.setAutoText(rightBtn, messageProperties.getProperty("AUTHORIZE_MOBILE_NO"), (int)(UICalculator.getWidth(mActivity)/2f), UICalculator.getRatioWidth(mActivity, BUTTON_TEXT_SIZE));
        }else{

            leftBtn.setEnabled(true);
            UICalculator.setAutoText(rightBtn, messageProperties.getProperty("CHANGE_MOBILE_NO"), (int)(UICalculator.getWidth(mActivity)/2f), UICalculator.getRatioWidth(mActivity, BUTTON_TEXT_SIZE));
        }
        descriptionTitle=(TextView)layout_2.findViewById(R.id.mobile_authorize_setting_description_title);
        descriptionTitle.setText(messageProperties.getProperty("DESCRIPTION"));
        // setAutoText replaces the text set just above, now with a colon appended.
        UICalculator.setAutoText(descriptionTitle, messageProperties.getProperty("DESCRIPTION")+":", (int)(UICalculator.getWidth(mActivity)/4f), UICalculator.getRatioWidth(mActivity, DESCRIPTION_TITLE_TEXT_SIZE));
        descriptionTitle.setTextColor(Color.WHITE);

        descriptionContent=(TextView)layout_2.findViewById(R.id.mobile_authorize_setting_description_content);
        // Called with empty text to apply the full-width fit and size. The real text is set on the
        // next line.
        UICalculator.setAutoText(descriptionContent, "", (int)(UICalculator.getWidth(mActivity)), UICalculator.getRatioWidth(mActivity, CONTENT_TEXT_SIZE));
        // Joins two description items with a newline, each indented by two full-width spaces.
        descriptionContent.setText("　　"+messageProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM1")+"\n"+"　　"+messageProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM2"));
        descriptionContent.setTextColor(Color.WHITE);


        // The bottom menu is requested on every product except Android TV.
        if(CommonInfo.productType != CommonInfo.VERSION_ANDROID_TV) {
            ShowBottomMenu(true);
        }
        return layout_2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mActivity.onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
