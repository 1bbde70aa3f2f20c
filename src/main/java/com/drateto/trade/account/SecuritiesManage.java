/*
 * Screen for choosing a favourite securities broker from the configured broker code list and
 * logging in to it or out of it. onCreate reads parallel code and name arrays from config and
 * restores the favourites saved in preferences, keeping only codes that are still configured. It
 * then builds three vectors: serviceVector holds every code with the favourites first, checkVector
 * holds a "1"/"0" flag at the same index, and oftenVector holds the favourite codes or a single
 * NOOFTEN placeholder. OftenAdapter draws the favourite rows with a login/logout button, and
 * ServiceAdapter draws every broker with a checkbox that moves a code into or out of the favourite
 * block and starts a file download. The login state always comes from the first user in UserGroup:
 * CHECK_LOGIN messages update the UI from it, and LOG_OUT_CLEAR_SETTING messages tear the session
 * down and restore the app's default product settings.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;
import com.drateto.loginflow.GetTPFiles;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * 證券商管理：利用設定檔裡的證券商名稱和產品代號，來設定目前要登入的證券商
 */

public class SecuritiesManage extends BaseFragment {
    /**
     * Login state of the first UserGroup user, as last seen by CHECK_LOGIN or by
     * OftenAdapter.getView. The login button's click listener reads it at click time to choose
     * between confirming a logout and starting a login. It is static, so every instance of this
     * screen shares it.
     */
    private static boolean tempIsLogin;
    private Button back, mSecuritiesLogin, btnRight;
    private View layout_2, actionbar;
    private TextView title, oftenSecuritiesText, serviceSecuritiesText;
    private ListView oftenListView, serviceListView;
    /**
     * Favourite codes, or just the NOOFTEN placeholder when there are none. Its size is
     * OftenAdapter's row count, so with no favourites the list still shows one placeholder row.
     */
    private Vector<String> oftenVector = new Vector<String>();
    /**
     * Every configured code, with the favourites at indexes 0 to oftenCount-1 and the other codes
     * after them. OftenAdapter also reads row data from here, which works only because the
     * favourites sit in that leading block.
     */
    private Vector<String> serviceVector = new Vector<String>();
    /**
     * Kept index-aligned with serviceVector: "1" at index i means serviceVector[i] is a favourite.
     * Any move in one vector must be repeated in the other.
     */
    private Vector<String> checkVector = new Vector<String>();
    /**
     * Number of favourites, which is also where the favourite block ends in serviceVector and
     * checkVector. When it is zero, oftenVector holds only the placeholder.
     */
    private int oftenCount = 0;
    private ACCInfo accInfo;
    /**
     * Parallel arrays loaded in onCreate. Entry i of names is the display name for entry i of
     * codes.
     */
    private String[] codes, names;
    private String headerName;
    private OftenAdapter oftenAdapter = new OftenAdapter();
    private ServiceAdapter serviceAdapter = new ServiceAdapter();
    private TPLibAdapter TPLib;
    private IFingerTouchHelper fingerTouchHelper;
    private ITPLoginHelper itlHelper;
    /**
     * Text shown when there is no favourite. It is also stored as the only entry of oftenVector in
     * that case.
     */
    private final String NOOFTEN = "您尚未設定常用券商，請選擇常用券商!";
    private UserGroup group;
    /**
     * Set by onBackPressed. The next handler message that finishes (a confirmed login in
     * CHECK_LOGIN, or the teardown in LOG_OUT_CLEAR_SETTING) clears it and pops this fragment.
     */
    private boolean needPopback = false;
    private FlowSettings fSettings;
    private final int CHECK_LOGIN = 1, LOG_OUT_CLEAR_SETTING = 2;
    /**
     * True from the moment a checkbox starts GetTPFiles until that download's notification arrives
     * with code 3. onBackPressed reads it to decide whether to drop the saved favourites.
     */
    private boolean isGetFileing = false;
    /**
     * A Handler built without a Looper argument uses the looper of the thread that creates it.
     * Both message types therefore run later, one after another in the order they were sent, and
     * never inside the method that sends them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_LOGIN: {
                    // Covers three cases: a null user list, an empty user list, and a first user
                    // who is not logged in. All three end with the button showing LOGIN_OK and
                    // isLoginInTelecom false.
                    if (UserGroup.getInstance().getAllUserList() != null) {
                        group = UserGroup.getInstance();
                        List<UserInfo> userList = group.getAllUserList();
                        if (userList.size() != 0) {
                            // Set true as soon as any user exists. The else branch below resets it
                            // to false when that first user is not logged in.
                            CommonInfo.isLoginInTelecom = true;
                            UserInfo info = userList.get(0);
                            // Keeps the static flag in step with the button label, so the next
                            // click takes the matching branch.
                            tempIsLogin = info.isLogin();
                            if (info.isLogin()) {
                                // mSecuritiesLogin is the button of the most recently built
                                // favourite row, because each OftenAdapter.getView replaces it;
                                // with no favourite there is no button yet.
                                if (mSecuritiesLogin != null) {
                                    mSecuritiesLogin.setText(accInfo.getMessage("LOGOUT"));
                                    mSecuritiesLogin.invalidate();
                                    mSecuritiesLogin.postInvalidate();
                                }

                                // Both lists are redrawn because ServiceAdapter disables every
                                // checkbox while the first user is logged in.
                                oftenAdapter.notifyDataSetChanged();
                                serviceAdapter.notifyDataSetChanged();

                                // Only the logged-in branch pops the fragment. After a back press
                                // with no login, the pop is left to the LOG_OUT_CLEAR_SETTING
                                // message that follows.
                                if (needPopback) {
                                    needPopback = false;
                                    try {
                                        getFragmentManager().popBackStack();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                CommonInfo.isLoginInTelecom = false;
                                if (mSecuritiesLogin != null) {
                                    mSecuritiesLogin.setText(accInfo.getMessage("LOGIN_OK"));
                                    mSecuritiesLogin.invalidate();
                                }
                            }
                        } else {
                            CommonInfo.isLoginInTelecom = false;
                            if (mSecuritiesLogin != null) {
                                mSecuritiesLogin.setText(accInfo.getMessage("LOGIN_OK"));
                                mSecuritiesLogin.invalidate();
                            }
                        }
                    } else {
                        CommonInfo.isLoginInTelecom = false;
                        if (mSecuritiesLogin != null) {
                            mSecuritiesLogin.setText(accInfo.getMessage("LOGIN_OK"));
                            mSecuritiesLogin.invalidate();
                        }
                    }
                    return true;
                }
                // Order matters here. The session is dropped first: the trade config is reloaded
                // with no broker, the users are cleared, and the TP connection is closed and
                // logged out. ACCInfo, Properties and TPPID are then set back to the app's own
                // product values. Last come the UI refresh and the optional pop.
                case LOG_OUT_CLEAR_SETTING: {
                    try {
                        // The no-argument overload passes a null TPPID, so the trade config is
                        // reloaded without any broker's settings.
                        reloadSetting();

                        UserGroup.clear();
                        NetworkManager.getInstance().disconnectAndRemoveTP();
                        TPLibAdapter.getInstance(activity).tradeLogout();

                        //==========重新new
                        accInfo.clear();
                        // accInfo is fetched again from getInstance after clear. It is then set up
                        // again with the activity, the message file and CommonInfo's product,
                        // unique ID and serial.
                        accInfo = accInfo.getInstance();
                        accInfo.setActivity(activity);
                        accInfo.clearMessage();
                        accInfo.resetMessage();
                        accInfo.loadMessage("acc_message.properties");

                        accInfo.setMULTI_SECURITIES(true);
                        accInfo.setTPProdID(CommonInfo.prodID);
                        accInfo.setTPUniqueID(CommonInfo.uniqueID);
                        accInfo.setSimpleSN(CommonInfo.getSimpleSN());

                        Properties.getInstance().reset();

                        // Uses the same "G:" prefix as the login path, but with the app's own
                        // product ID in place of a broker code.
                        fSettings.TPPID = "G:" + CommonInfo.prodID;

                        itlHelper.stopConnect();
                        UserGroup.clear();
                        StrategyInfo.clear();
                        TPParameters.clear();
                        Accounts.clearTabPreference(getActivity());
                        accInfo.setTWCA_GENKEY(false);
                        // group holds the UserGroup reference taken earlier. Its first user, if
                        // any, is marked logged out, because both adapters read that flag to
                        // choose labels and to enable checkboxes.
                        List<UserInfo> userGroupList = group.getAllUserList();
                        if (userGroupList != null && userGroupList.size() != 0) {
                            UserInfo info = userGroupList.get(0);
                            info.setLoginStatus(false);
                        }
                        oftenAdapter.notifyDataSetChanged();
                        serviceAdapter.notifyDataSetChanged();

                        itlHelper.clearAllSecuritiesSettingValues();

                        // The pop happens only after the full teardown. Inside the try, a failure
                        // at any earlier step skips it.
                        if (needPopback) {
                            needPopback = false;
                            getFragmentManager().popBackStack();
                        }

                        NetworkManager.getInstance().removeServerIP("p");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                    return true;
                }
                default:
                    return false;
            }
        }
    });

    /**
     * Shared by the action-bar back button and the hardware back key. needPopback is set before
     * any message is queued, so whichever message ends up handling the pop will see it.
     */
    private void onBackPressed() {
        itlHelper.stopProgressDialog();
        needPopback = true;

        // If a broker's files are still downloading, the saved favourite list is removed. The next
        // onCreate then starts with no favourites.
        if (isGetFileing) {
            preferenceManager.remove(SharePreferenceKey.OFTEN__SECURITY);
        }

        // The check on the next line runs now, before the queued CHECK_LOGIN is handled. A
        // logged-in user is left as is, so CHECK_LOGIN pops the screen; otherwise the teardown
        // message is queued as well and does the pop.
        handler.sendEmptyMessage(CHECK_LOGIN);
        if (group.getAllUserList() != null && group.getAllUserList().size() > 0 && group.getAllUserList().get(0) != null && group.getAllUserList().get(0).isLogin()) {
            ;
        } else {
            handler.sendEmptyMessage(LOG_OUT_CLEAR_SETTING);
        }
    }

    /**
     * Returns the name at the first index whose code equals the argument, or "" when the code is
     * not configured. For example, with codes {"A","B"} and names {"X","Y"}, "B" gives "Y". codes
     * must already be loaded by onCreate.
     */
    public String getSecuritiesName(String code) {
        String result = "";
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                result = names[i];
                break;
            }
        }
        return result;
    }

    /**
     * Called through the callback registered with TPLibAdapter in onCreate. It only queues
     * CHECK_LOGIN, so the UI update runs on the handler's thread.
     */
    private void multiNotifyLogin() {
        Logger.debug("==================觸發itlHelper.notifySecuritiesManage()");
        handler.sendEmptyMessage(CHECK_LOGIN);
    }

    /**
     * Chooses between two config lists depending on TeleCharge.isCHTLiteLogin(). It then wires up
     * the TP login helpers and rebuilds the three vectors from the saved favourites.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TeleCharge.isCHTLiteLogin()) {
            codes = getConfigValues("SECURITIES_Code_HAMI");
            names = getConfigValues("SECURITIES_Name_HAMI");
        } else {
            codes = getConfigValues("SECURITIES_Code");
            names = getConfigValues("SECURITIES_Name");
        }

        group = UserGroup.getInstance();

        fSettings = FlowManager.getInstance().getSettings();

        if (fSettings.IMEI == null || fSettings.IMEI.length() == 0) {
            fSettings.IMEI = PhoneInfo.imei;
        }

        // The message is handled only after onCreate returns. By then accInfo, which the handler
        // uses for button labels, has been assigned below.
        handler.sendEmptyMessage(CHECK_LOGIN);

        accInfo = ACCInfo.getInstance();
        accInfo.clearMessage();
        accInfo.loadMessage("acc_message.properties");

        TPLib = TPLibAdapter.getInstance(activity);
        // TPLibAdapter calls back through this interface. The callback only forwards to
        // multiNotifyLogin, which re-reads the login state.
        TPLib.setNotifyLoginFunction(new TPLibAdapter.INotifyLoginFunction() {
            @Override
            public void multiNotifyLogin() {
                SecuritiesManage.this.multiNotifyLogin();
            }
        });
        itlHelper = TPLib.TLHelper;
        fingerTouchHelper = TPLib.fingerTouchHelper;
        headerName = accInfo.getMessage("SECURITIES_MANAGER_TITLE");

        // The vectors start out empty, so calling onCreate again on the same instance does not
        // append a second copy of each code.
        oftenVector.clear();
        serviceVector.clear();
        checkVector.clear();
        oftenCount = 0;

        // The flag is only ever turned on here, and only when the config value is exactly "Y".
        if (configProperties.get("MULTI_SECURITIES") != null
                && configProperties.get("MULTI_SECURITIES").equals("Y")) {
            accInfo.setMULTI_SECURITIES(true);
        }

        //-------判斷券商是否已被勾選，設定好checkVector的對應順序-------
        if (!preferenceManager.getString(SharePreferenceKey.OFTEN__SECURITY, "").equals("")) {
            // Filters the saved list against the configured codes. For example, "A,Z,B" with codes
            // {A,B,C} gives oftenVector [A,B].
            String[] split = preferenceManager.getString(SharePreferenceKey.OFTEN__SECURITY, "").split(",");
            //-------只保留仍在證券商清單中的常用證券商-------
            for (int i = 0; i < split.length; i++) {
                for (int j = 0; j < codes.length; j++) {
                    if (!split[i].equals(codes[j])) {
                        continue;
                    }
                    oftenVector.addElement(split[i]);
                    break;
                }
            }
        }

        //-------產生會用到的三個vector-------
        boolean isFound = false;
        // Codes are walked in config order. Each favourite is inserted at index oftenCount, the
        // end of the favourite block, and every other code is appended, so favourites keep config
        // order. For example, codes {A,B,C} with oftenVector [C,A] give serviceVector [A,C,B],
        // checkVector [1,1,0] and oftenCount 2.
        if (oftenVector.size() != 0) {
            for (int i = 0; i < codes.length; i++) {
                isFound = false;
                for (int j = 0; j < oftenVector.size(); j++) {
                    isFound = oftenVector.get(j).equals(codes[i]);
                    if (isFound) {
                        break;
                    }
                }
                if (isFound) {
                    checkVector.insertElementAt("1", oftenCount);
                    serviceVector.insertElementAt(codes[i], oftenCount);
                    oftenCount++;
                } else {
                    checkVector.addElement("0");
                    serviceVector.addElement(codes[i]);
                }
            }
        } else {
            // With no favourite, oftenCount stays 0 and the placeholder becomes oftenVector's only
            // entry.
            oftenVector.addElement(NOOFTEN);
            for (int i = 0; i < codes.length; i++) {
                checkVector.addElement("0");
                serviceVector.addElement(codes[i]);
            }
        }

        //-------將新的常用證券商寫入preference-------
        String data = "";
        // Writes back the first oftenCount favourites joined by commas, so codes that are no
        // longer configured drop out of the preference. For example, [A,B] gives "A,B", and no
        // favourite gives "".
        for (int i = 0; i < oftenCount; i++) {
            if (i == oftenCount - 1) {
                data += oftenVector.get(i);
            } else {
                data += oftenVector.get(i) + ",";
            }
        }
        preferenceManager.putString(SharePreferenceKey.OFTEN__SECURITY, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The custom action bar comes from a layout whose buttons are found by tag. The left
        // button is wired to onBackPressed, and the right button is hidden.
        actionbar = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        back = (Button) actionbar.findViewWithTag("BtnLeft");
        back.setText(messageProperties.getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnRight = (Button) actionbar.findViewWithTag("BtnRight");
        btnRight.setVisibility(View.GONE);

        title = (TextView) actionbar.findViewWithTag("Text");
        title.setText(messageProperties.getProperty("SECURITIES_MANAGE_TITLE"));

        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionbar);

        layout_2 = inflater.inflate(R.layout.securities_manage, container, false);
        oftenSecuritiesText = (TextView) layout_2.findViewById(R.id.OFTEN_TEXT);
        // Text size is computed in pixels by UICalculator.getRatioWidth from a base of 16, so it
        // scales with the screen width.
        oftenSecuritiesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        // The count shown here is refreshed by the checkbox listener each time a favourite
        // changes.
        oftenSecuritiesText.setText(messageProperties.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
        oftenListView = (ListView) layout_2.findViewById(R.id.OFTEN_LIST);
        oftenListView.setAdapter(oftenAdapter);
        oftenListView.setDividerHeight(1);

        serviceSecuritiesText = (TextView) layout_2.findViewById(R.id.SERVICE_TEXT);
        serviceSecuritiesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        // The service count is codes.length, which no action on this screen changes.
        serviceSecuritiesText.setText(messageProperties.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + codes.length + ")");
        serviceListView = (ListView) layout_2.findViewById(R.id.SERVICE_LIST);
        serviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        serviceListView.setAdapter(serviceAdapter);
        serviceListView.setDividerHeight(1);

        return layout_2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN event of the back key is consumed. Every other key and action goes
        // to the base class.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    onBackPressed();
                    return true;
                }
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds one row per oftenVector entry. Each row takes its code from serviceVector at the same
     * position, which matches oftenVector's order as long as both keep the favourites in the same
     * order.
     */
    private class OftenAdapter extends BaseAdapter {
        public OftenAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return oftenVector.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is ignored. This also lets each
            // call replace mSecuritiesLogin with a fresh button.
            View view = new LinearLayout(activity);
            ((LinearLayout) view).setGravity(Gravity.CENTER_VERTICAL);
            ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
            // With no favourite, the single placeholder row shows only the NOOFTEN text.
            if (oftenCount == 0) {
                TextView text = new TextView(activity);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
                text.setText(NOOFTEN);
                ((LinearLayout) view).addView(text);
                return view;
            }

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 40), (int) UICalculator.getRatioWidth(activity, 40));
            p.setMargins(10, 10, 0, 10);
            ImageView securitiesIcon = new ImageView(activity);
            // The icon is read from the app's private file "<code>_ICON.png", and
            // try-with-resources closes the stream. If the file is missing, the IOException is
            // printed and the row is shown without an icon.
            try (FileInputStream in = activity.openFileInput(serviceVector.get(pos) + "_ICON.png")) {
                // setBackground exists from API level 16. Older devices fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    securitiesIcon.setBackground(Drawable.createFromStream(in, serviceVector.get(pos) + "_ICON.png"));
                } else {
                    securitiesIcon.setBackgroundDrawable(Drawable.createFromStream(in, serviceVector.get(pos) + "_ICON.png"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((LinearLayout) view).addView(securitiesIcon, p);

            //-------設定券商名稱介面
            LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
            sp.setMargins(10, 10, 0, 10);
            TextView securitiesName = new TextView(activity);
            securitiesName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
            securitiesName.setText(getSecuritiesName(serviceVector.get(pos)) + messageProperties.getProperty("SECURITIES_MANAGE_SECURITY"));
            ((LinearLayout) view).addView(securitiesName, sp);

            //-------設定登入與登出按鈕介面
            boolean isLogin = false;
            // The field is reassigned for every favourite row, so CHECK_LOGIN later updates only
            // the most recently built button.
            mSecuritiesLogin = new Button(activity);
            if (group.getAllUserList() != null) {
                List<UserInfo> list = group.getAllUserList();
                if (list.size() != 0) {
                    UserInfo temp = list.get(0);
                    isLogin = temp.isLogin();

                    if (temp.isLogin()) {
                        mSecuritiesLogin.setText(accInfo.getMessage("LOGOUT"));
                        mSecuritiesLogin.invalidate();
                    }else {
                        mSecuritiesLogin.setText(accInfo.getMessage("LOGIN_OK"));
                    }
                } else {
                    mSecuritiesLogin.setText(accInfo.getMessage("LOGIN_OK"));
                }
            } else {
                mSecuritiesLogin.setText(accInfo.getMessage("LOGIN_OK"));
            }

            mSecuritiesLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
            // Resets the static flag from the current first user each time a row is drawn, in
            // addition to the updates CHECK_LOGIN makes.
            tempIsLogin = isLogin;
            mSecuritiesLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The branch uses the static flag at click time, not the isLogin local
                    // computed when the row was drawn.
                    if (tempIsLogin) {
                        // Logout asks for confirmation first, naming accInfo's current securities
                        // name. OK queues the teardown message, and Cancel does nothing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(messageProperties.getProperty("MULTI_SECURITY_LOGOUT_NOTIFY_TITLE"))
                                .setMessage(messageProperties.getProperty("MULTI_SECURITY_LOGOUT_NOTIFY_MESSAGE") + "「" + accInfo.getSecuritiesName() + "」?");
                        builder.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(LOG_OUT_CLEAR_SETTING);
                            }
                        }).setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    } else {
                        // The login path points every setting at this row's broker code before
                        // starting TPLogin: the trade config, the ACCInfo product ID, TPPID and
                        // the securities name.
                        NetworkManager.getInstance().disconnectTP = false;

                        if (accInfo.isMultiSecurities()) {
                            Accounts.clearTabPreference(activity);
                        }

                        reloadSetting(serviceVector.get(pos));

                        accInfo = accInfo.getInstance();
                        accInfo.setTPProdID(serviceVector.get(pos));
                        accInfo.setSimpleSN(CommonInfo.getSimpleSN());

                        fSettings.TPPID = "G:" + serviceVector.get(pos);
                        accInfo.setSecuritiesName(getSecuritiesName(serviceVector.get(pos)) + "證券");
                        TPLoginInfo loginInfo = new TPLoginInfo();
                        // The serial is "G:", then the broker code, then the app_sn string
                        // resource.
                        loginInfo.SN = "G:" + accInfo.getTPProdID()
                                + getString(R.string.app_sn);
                        loginInfo.TimeMargin = CommonInfo.margin;
                        loginInfo.PhoneModel = PhoneInfo.model;
                        loginInfo.PhoneIMEI = PhoneInfo.imei;
                        // The login result is not returned here. The button label changes only
                        // when a CHECK_LOGIN message is handled, for example from the callback
                        // registered in onCreate.
                        new TPLogin(itlHelper, loginInfo, fingerTouchHelper).run(0);
                    }
                }
            });
            ((LinearLayout) view).addView(mSecuritiesLogin, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) mSecuritiesLogin.getLayoutParams()).setMargins(10, 10, 10, 10);

            return view;
        }
    }

    /**
     * Builds one row per configured code. Views are reused through a ViewHolder, and the checkbox
     * shows checkVector's flag at the same index.
     */
    private class ServiceAdapter extends BaseAdapter {
        private class ViewHolder {
            LinearLayout bgLayout;
            ImageView securitiesIcon;
            TextView securitiesName;
            CheckBox securitiesCheck;
        }

        public ServiceAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return serviceVector.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Only a newly inflated row gets its layout params and text size. Recycled rows keep
            // the ones they already have.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.securities_manage_item, null);
                viewHolder = new ViewHolder();

                viewHolder.bgLayout = (LinearLayout) view.findViewById(R.id.bgLayout);
                viewHolder.securitiesIcon = (ImageView) view.findViewById(R.id.securitiesIcon);
                viewHolder.securitiesName = (TextView) view.findViewById(R.id.securitiesName);
                viewHolder.securitiesCheck = (CheckBox) view.findViewById(R.id.securitiesCheck);
                viewHolder.bgLayout.setOrientation(LinearLayout.HORIZONTAL);
                viewHolder.bgLayout.setGravity(Gravity.CENTER_VERTICAL);

                //-------icon size部分
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 40), (int) UICalculator.getRatioWidth(activity, 40));
                p.setMargins(10, 10, 0, 10);
                viewHolder.securitiesIcon.setLayoutParams(p);

                //-------券商名稱部分
                LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                sp.setMargins(10, 10, 0, 10);
                viewHolder.securitiesName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
                viewHolder.securitiesName.setLayoutParams(sp);

                //-------checkBox大小部分
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cp.setMargins(10, 10, 10, 10);
                viewHolder.securitiesCheck.setLayoutParams(cp);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                // The old listener is removed before setChecked runs below. Otherwise a recycled
                // row would fire its previous listener, with a stale pos, and move vector entries.
                viewHolder.securitiesCheck.setOnCheckedChangeListener(null);
            }

            //-------需帶入icon來
            viewHolder.securitiesIcon.setBackgroundDrawable(null);
            try (FileInputStream in = activity.openFileInput(serviceVector.get(pos) + "_ICON.png")) {
                viewHolder.securitiesIcon.setBackgroundDrawable(Drawable.createFromStream(in, serviceVector.get(pos) + "_ICON.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            viewHolder.securitiesName.setText(getSecuritiesName(serviceVector.get(pos)) + messageProperties.getProperty("SECURITIES_MANAGE_SECURITY"));

            //-------checkBox的判斷部分會有點特殊-------
            boolean isLogin = false;
            if (group.getAllUserList() != null) {
                List<UserInfo> list = group.getAllUserList();
                if (list.size() != 0) {
                    isLogin = list.get(0).isLogin();
                } else {
                    isLogin = false;
                }
            } else {
                isLogin = false;
            }

            // Checked follows checkVector, but every checkbox is disabled while the first user is
            // logged in. As a result, favourites can only change when nobody is logged in.
            if (checkVector.get(pos).equals("1")) {
                viewHolder.securitiesCheck.setChecked(true);
                if (isLogin) {
                    viewHolder.securitiesCheck.setEnabled(false);
                } else {
                    viewHolder.securitiesCheck.setEnabled(true);
                }
            } else {
                viewHolder.securitiesCheck.setChecked(false);
                if (isLogin) {
                    viewHolder.securitiesCheck.setEnabled(false);
                } else {
                    viewHolder.securitiesCheck.setEnabled(true);
                }
            }

            viewHolder.securitiesCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String str = "";
                    // Checking a box queues CHECK_LOGIN and the teardown, which run after this
                    // listener, then replaces the current favourite. For example, serviceVector
                    // [A,B,C], checkVector [1,0,0] and oftenVector [A], with C checked at pos 2,
                    // becomes [C,A,B], [1,0,0] and [C], with oftenCount still 1.
                    if (isChecked) {
                        handler.sendEmptyMessage(CHECK_LOGIN);
                        handler.sendEmptyMessage(LOG_OUT_CLEAR_SETTING);

                        // The first favourite's flag is cleared and the count reduced first, so
                        // the new code is inserted at index oftenCount, the start of the freed
                        // slot.
                        if (oftenCount > 0) {
                            checkVector.setElementAt("0", 0);
                            oftenCount--;
                        }
                        String removeCode = serviceVector.get(pos);
                        serviceVector.removeElementAt(pos);
                        serviceVector.insertElementAt(removeCode, oftenCount);
                        // Removing element 0 also drops the NOOFTEN placeholder when there was no
                        // favourite before.
                        oftenVector.removeElementAt(0);
                        oftenVector.addElement(removeCode);
                        checkVector.setElementAt("1", pos);
                        String removeCheck = checkVector.get(pos);
                        checkVector.removeElementAt(pos);
                        checkVector.insertElementAt(removeCheck, oftenCount);
                        oftenCount++;

                        FlowManager.getInstance().setTelegramSender(TPLib.GetTPFileTelegramSender);
                        isGetFileing = true;
                        // oftenVector.toString() looks like "[C]", so the substring strips the
                        // brackets. Several entries would be passed as "C, A".
                        new GetTPFiles(activity, SecuritiesManageGetTPFileNotification, CommonInfo.settingDirectory, oftenVector.toString().substring(1, oftenVector.toString().length() - 1)).init();
                    } else {
                        handler.sendEmptyMessage(CHECK_LOGIN);
                        handler.sendEmptyMessage(LOG_OUT_CLEAR_SETTING);

                        UserGroup.clear();

                        oftenCount--;
                        String removeCode = serviceVector.get(pos);
                        serviceVector.removeElementAt(pos);
                        serviceVector.addElement(removeCode);
                        // While other favourites remain, the code is removed from oftenVector by
                        // value. When none remain, element 0 is replaced by the placeholder.
                        if (oftenCount != 0) {
                            for (int i = 0; i < oftenVector.size(); i++) {
                                if (removeCode.equals(oftenVector.get(i))) {
                                    oftenVector.removeElementAt(i);
                                    break;
                                }
                            }
                        } else {
                            oftenVector.removeElementAt(0);
                            oftenVector.addElement(NOOFTEN);
                        }
                        // The "0" flag moves to the end with its code, so checkVector stays
                        // aligned with serviceVector.
                        checkVector.setElementAt("0", pos);
                        String removeCheck = checkVector.get(pos);
                        checkVector.removeElementAt(pos);
                        checkVector.addElement(removeCheck);
                    }
                    oftenSecuritiesText.setText(messageProperties.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
                    serviceSecuritiesText.setText(messageProperties.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + codes.length + ")");
                    // Saves the favourites in the same comma-joined format that onCreate reads
                    // back.
                    for (int i = 0; i < oftenCount; i++) {
                        if (i == oftenCount - 1) {
                            str += oftenVector.get(i);
                        } else {
                            str += oftenVector.get(i) + ",";
                        }
                    }
                    preferenceManager.putString(SharePreferenceKey.OFTEN__SECURITY, str);
                    // Both lists are refreshed because the rows changed position in the shared
                    // vectors.
                    oftenAdapter.notifyDataSetChanged();
                    serviceAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    public void reloadSetting() {
        reloadSetting(null);
    }

    /**
     * Clears only the trade config and then loads it again for the given broker code, or with null
     * for none.
     */
    public void reloadSetting(String TPPID) {
        CommonUtility.clearOnlyTradeConfigProperties();
        CommonUtility.getTradeConfigProperties(activity, TPPID);
    }

    /**
     * Message code 3 ends the in-progress download flag. Every message, including that one, is
     * still forwarded to TPLib's own notification handler.
     */
    public GetTPFiles.INotification SecuritiesManageGetTPFileNotification = new GetTPFiles.INotification() {
        @Override
        public void notification(Message msg) {
            if (msg.what == 3) {
                isGetFileing = false;
            }
            TPLib.GetTPFileNotification.notification(msg);
        }
    };
}
