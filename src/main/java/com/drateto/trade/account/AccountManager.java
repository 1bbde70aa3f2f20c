/*
 * Shows a table of accounts built from the UserGroup singleton, one row per user with certificate
 * status and login state, and routes taps to a personal-info event or a login dialog. onCreate
 * captures the activity, ACCInfo and TPLibAdapter; onCreateView sets up the custom action bar and
 * then calls setupContent, which adds a row and a divider per account and a hint line at the end.
 * onViewContentChange and startRefreshView post to NotifyContentUpdater, which keeps the table's
 * first child and rebuilds everything after it.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.List;

public class AccountManager extends BaseFragment implements ITPView {

    /**
     * Set in onCreate, so every later step here depends on onCreate having run first.
     */
    protected Activity activity3;
    /**
     * Re-read from the singleton in onCreateView and setupContent, so each rebuild sees the
     * current flags and login type.
     */
    protected ACCInfo accInfo;
    protected TPLibAdapter tpLibAdapter;
    /**
     * The inflated account_manager layout; the refresh handler dereferences it, so a refresh must
     * not be posted before onCreateView has assigned it.
     */
    protected ViewGroup contentView;

    @Override
    public void onViewContentChange() {
        NotifyContentUpdater.sendEmptyMessage(0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * rebuilds run there; the message's what value is ignored and any message causes a full
     * rebuild.
     */
    public Handler NotifyContentUpdater = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            TableLayout table = (TableLayout) contentView.findViewById(R.id.account_table);
            if (table != null) {
                // Keeps child 0 and drops what the previous setupContent appended; with 2 accounts
                // the table holds 1 + 2 rows + 2 dividers + 1 hint = 6 children, so 5 are removed,
                // and without this each refresh would duplicate the rows.
                table.removeViews(1, table.getChildCount() - 1);
                setupContent();
                table.requestLayout();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity3 = this.getActivity();
        accInfo = ACCInfo.getInstance();
        tpLibAdapter = TPLibAdapter.getInstance(activity3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accInfo = ACCInfo.getInstance();
        LayoutInflater inflater3 = activity3.getLayoutInflater();
        // Inflated without a parent because it becomes the fragment's returned view, while
        // rootView below is inflated against the container only to serve as the custom action bar
        // view.
        contentView = (ViewGroup) inflater3.inflate(R.layout.account_manager, null);
        View rootView = inflater3.inflate(R.layout.trade_actionbar_normal, container, false);

        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(rootView);
        TextView titleTextView = (TextView) rootView.findViewWithTag("Text");
        // Each property lookup falls back to the built-in text when the key is missing.
        titleTextView.setText(messageProperties.getProperty("ACCOUNT_MANAGER", "帳號管理"));
        Button back = (Button) (rootView.findViewWithTag("BtnLeft"));
        back.setText(messageProperties.getProperty("BACK", "返回"));
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            back.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity3.onBackPressed();
            }
        });

        // The edit button is offered only when getMAM is true; otherwise it is removed from the
        // layout with GONE.
        if (true == accInfo.getMAM()) {
            Button right = (Button) (rootView.findViewWithTag("BtnRight"));
            right.setText(messageProperties.getProperty("ACCOUNT_EDIT", "編輯"));
            rootView.findViewWithTag("BtnRight").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Events are dispatched as a bundle of FunctionType, FunctionEvent and a
                    // Config sub-bundle; the PersonalInfo and AccountSequence events below use the
                    // same shape.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountEditor");
                    bundle.putBundle("Config", new Bundle());
                    function.doFunctionEvent(bundle);
                }
            });
        } else {
            rootView.findViewWithTag("BtnRight").setVisibility(View.GONE);
        }

        ShowBottomMenu(true);
        setupContent();
        return contentView;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                activity3.onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds one entry per user in getAllUserList order and stores i as the last argument, which
     * onAccountClicked later feeds back to getUser; the SUN product ID takes the name from
     * getFirstUserInfoName(0), other products from getName, and an empty user list yields an empty
     * array.
     */
    public AccountInfo[] getHouseholdsAccountInfo() {
        List<UserInfo> userList = UserGroup.getInstance().getAllUserList();
        AccountInfo[] accountArray = new AccountInfo[userList.size()];


        for (int i = 0; i < userList.size(); ++i) {
            UserInfo user = userList.get(i);
            if (accInfo.getTPProdID().equals("SUN")) {
                accountArray[i] = new AccountInfo(user.getPersonalID(), user.getFirstUserInfoName(0)
                        , user.getID(), checkCAStatus(user), user.isLogin(), i);
            } else {
                accountArray[i] = new AccountInfo(user.getPersonalID(), user.getName(), user.getID(), checkCAStatus(user), user.isLogin()
                        , i);
            }
        }
        return accountArray;
    }


    /**
     * Same count as the user list, but each entry also carries the branch and account of the
     * user's first detail record, so a user whose account list is empty would throw
     * IndexOutOfBoundsException at get(0).
     */
    protected AccountInfo[] getAllUsersAccountInfo() {
        UserGroup userGroup = UserGroup.getInstance();
        int send = userGroup.getAllUserList().size();
        AccountInfo[] accountArray = new AccountInfo[send];
        for (int i = 0; i < accountArray.length; ++i) {
            UserInfo user = userGroup.getUser(i);
            List<UserDetailInfo> userDetailList = user.getAllAccountList();
            UserDetailInfo userDetail = userDetailList.get(0);

            accountArray[i] = new AccountInfo(user.getPersonalID(), user.getName(), userDetail.getBID(), userDetail.getAC(), checkCAStatus(user),
                    user.isLogin(), i);
        }
        return accountArray;
    }


    /**
     * The index comes from the row and is resolved through getUser; a logged-in user opens
     * PersonalInfo with the user serialized into Config, a logged-out user gets the login dialog,
     * and a null user only shows an alert.
     */
    protected void onAccountClicked(int userInfoIndex, AccountInfo accountInfo) {

        String key;
        UserGroup userGroup = UserGroup.getInstance();
        UserInfo user = userGroup.getUser(userInfoIndex);
        if (user != null) {
            key = user.getKEY();
        } else {
            key = userGroup.getUser(0).getKEY();
        }
        if (user != null) {
            if (true == user.isLogin()) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "PersonalInfo");
                Bundle subBundle = new Bundle();
                subBundle.putSerializable("user", user);
                bundle.putBundle("Config", subBundle);
                function.doFunctionEvent(bundle);
            } else {
                showLoginDialog(user, accountInfo);
            }

        } else {
            DialogUtility.showSimpleAlertDialog(activity3, messageProperties.getProperty("NO_ACCOUNT_ERROR_MESSAGE",
                    "無可使用的帳號,請查明後再試!")).show();
        }
    }

    protected void setupContent() {
        accInfo = ACCInfo.getInstance();
        AccountInfo[] accountInfoArray;
        TableLayout table = (TableLayout) contentView.findViewById(R.id.account_table);

        LinearLayout accountLayout = (LinearLayout) table.findViewById(R.id.accountLayout);

        accountLayout.setPadding(2, 4, 2, 4);
        TextView title_account = (TextView) table.findViewById(R.id.title_account);
        // Each column title is sized against the screen width and UICalculator's ratio width of
        // 20, the same for all three titles.
        UICalculator.getAutoTextSize(title_account, title_account.getText().toString(), (int) UICalculator.getWidth(activity3)
                , UICalculator.getRatioWidth(activity3, 20));

        LinearLayout caLayout = (LinearLayout) table.findViewById(R.id.caLayout);
        caLayout.setPadding(2, 4, 2, 4);
        TextView title_ca = (TextView) table.findViewById(R.id.title_ca);

        UICalculator.getAutoTextSize(title_ca, title_ca.getText().toString(), (int) UICalculator.getWidth(activity3)
                , UICalculator.getRatioWidth(activity3, 20));

        LinearLayout loginLayout = (LinearLayout) table.findViewById(R.id.loginLayout);
        loginLayout.setPadding(2, 4, 2, 4);
        TextView title_login = (TextView) table.findViewById(R.id.title_login);
        UICalculator.getAutoTextSize(title_login, title_login.getText().toString(), (int) UICalculator.getWidth(activity3)
                , UICalculator.getRatioWidth(activity3, 20));

        // init accountInfoArray
        if (ACCInfo.getInstance().getLoginType() == 6) {
            // Login types 6 and 5 both list branch and account per user; every other type falls
            // through to the household list.
            accountInfoArray = getAllUsersAccountInfo();
        } else if (ACCInfo.getInstance().getLoginType() == 5) {
            accountInfoArray = getAllUsersAccountInfo();
        } else {
            accountInfoArray = getHouseholdsAccountInfo();
        }

        // Full width and 1 pixel high, shared by every divider line added below.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        for (int i = 0; i < accountInfoArray.length; ++i) {
            ImageView line = new ImageView(activity3);
            line.setBackgroundResource(R.drawable.main);

            AccountTableRow tableRow = new AccountTableRow(activity3);
            tableRow.initWithAccountInfo(accountInfoArray[i]);
            tableRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity3, 16));
            tableRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row itself carries the user index and AccountInfo, so the listener needs
                    // no captured loop variable.
                    AccountTableRow tableRow = (AccountTableRow) v;
                    onAccountClicked(tableRow.getUserInfoIndex(), tableRow.getAccountInfo());
                }
            });
            // One shared listener for every row's sign-in button; it reads the row's AccountInfo
            // from the button's tag.
            tableRow.setSignInButtonOnClickListener(signInOnClickListener);
            table.addView(tableRow);
            table.addView(line, params);
        }

        // The sequence button is shown only when AC_SEQUENCE is set, and the null checks let a
        // layout without the button pass through untouched.
        if (accInfo.getAC_SEQUENCE()) {
            Button sequenceBtn = (Button) contentView.findViewById(R.id.button_sequence);
            if (sequenceBtn != null) {
                sequenceBtn.setVisibility(View.VISIBLE);
                sequenceBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "AccountSequence");
                        bundle.putBundle("Config", new Bundle());
                        function.doFunctionEvent(bundle);
                    }
                });
            }
        } else {
            Button sequenceBtn = (Button) contentView.findViewById(R.id.button_sequence);
            if (sequenceBtn != null) {
                sequenceBtn.setVisibility(View.GONE);
            }
        }

        // Added last, after the final divider, so a refresh removes it together with the rows and
        // adds it again.
        table.addView(createDetailHintView());
    }


    protected View createDetailHintView() {
        TextView textView = new TextView(activity3);
        textView.setTextColor(Color.WHITE);
        textView.setText(messageProperties.getProperty(
           "ACCOUNT_INTO_DETAIL_DESCRIPTION",
           "★ 點選帳號列即可進入子功能項目"
        ));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity3, 16));
        return textView;
    }

    /**
     * Returns N when no certificate serial is stored for this product ID and user ID, Y when the
     * stored expiration string is null or 13 characters or shorter, and otherwise compares the
     * remaining days against CA_CHECK_DATE_RANGE.
     */
    private String checkCAStatus(UserInfo user) {
        String AC = accInfo.getTPProdID();
        String ID = user.getID();

        if (true == DB_Utility.checkCertSerialExit(activity3, AC, ID)) {
            String times = DB_Utility.getExpirationDate(activity3, AC, ID);

            if (null != times && times.length() > 13) {
                String now = TPUtil.getPhoneDateTime(CommonUtility.getMargin());
                // Days left until expiration; with the default range of 30, -1 gives E, 12.5 gives
                // D and 45 gives Y, and a non-numeric range property would make parseInt throw
                // NumberFormatException.
                float i = TPUtil.getDifferenceDays(now, times);
                if (i <= 0) {
                    return "E";
                } else if (i <= Integer.parseInt(messageProperties.getProperty("CA_CHECK_DATE_RANGE", "30"))) {
                    return "D";
                } else {
                    return "Y";
                }
            } else {
                return "Y";
            }

        } else {
            return "N";
        }
    }

    protected OnClickListener signInOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold an AccountInfo; the user is looked up by its id, bid and number,
            // and a null result is still passed on to showLoginDialog.
            AccountInfo accInfo = (AccountInfo) v.getTag();
            TPLoginInfo info = new TPLoginInfo();
            UserInfo user = UserGroup.getInstance().findUserInfoByBidAndAc(accInfo.getId(), accInfo.getBid(), accInfo.getNumber());
            showLoginDialog(user, accInfo);
        }
    };

    /**
     * With a null user the key comes from the first user in the group, so the group must hold at
     * least one user in that case; this fragment is passed in as the dialog's ITPView.
     */
    protected void showLoginDialog(UserInfo user, AccountInfo accInfo) {

        String key;
        if (user != null) {
            key = user.getKEY();
        } else {
            key = UserGroup.getInstance().getUser(0).getKEY();
        }
        TPLoginDialog loginDialog;
        // no password is passed; the dialog asks for it
        loginDialog = tpLibAdapter.TLHelper.getTPLoginDialog(this, null, tpLibAdapter.fingerTouchHelper);

        loginDialog.setAccountInfo(accInfo);

        loginDialog.setKeys(key);
        // Login mode 2 and sub-user login are always set together here, for every account opened
        // from this table.
        loginDialog.setLoginMode(2);
        loginDialog.setSubUserLogin(true);
        loginDialog.setLoginUserInfo(user);
        loginDialog.showTPLoginDialog();
    }

    /**
     * Public refresh entry that posts the same rebuild message as onViewContentChange.
     */
    public void startRefreshView() {
        NotifyContentUpdater.sendEmptyMessage(0);
    }
}
