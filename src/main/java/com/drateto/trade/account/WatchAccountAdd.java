/*
 * Fragment that adds, changes or unlocks a watch PIN tied to a trading login account and stores it
 * in the local database. onCreate reads the INFO argument: its first field picks the mode, and for
 * non-add modes the second field fixes the account. onCreateView chooses the candidate user ids,
 * then builds the action bar and form; the confirm button runs checkValidation, which writes
 * through updateSQLlite, reports by toast and closes the screen. getUserIndex maps the chosen or
 * fixed account back to its position in the shared UserGroup.
 */
package com.drateto.trade.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;

import java.util.List;

public class WatchAccountAdd extends BaseFragment{
    /**
     * The first field of the INFO argument is compared with these strings to pick add, edit or
     * unlock behaviour; the chosen string also becomes the action-bar title.
     */
    public final static String ADD_ACCOUNT = "新增交易登入帳號";
    public final static String EDIT_ACCOUNT = "變更手錶密碼";
    public final static String UNLOCK_ACCOUNT = "解鎖交易登入帳號";
    private ACCInfo accInfo;

    private ViewGroup layout_2;
    private Spinner accountSpinner;
    private EditText ED_WatchPW;
    private EditText ED_CWatchPW;
    private EditText ED_UserPW;
    private String funcString;
    /**
     * Account fixed for edit and unlock modes, taken from the INFO argument; only element 0 is
     * read.
     */
    private String[] account_id;
    private UserGroup group;
    /**
     * Required PIN length; 4 unless the finance item PINCODE_MAX_LENGTH overrides it in
     * setupContent.
     */
    private int PINCode_MaxLength = 4;
    /**
     * Reused by showTextToast so that a new message replaces the one on screen instead of queueing
     * another toast.
     */
    private Toast toast = null;
    /**
     * Unmasked ids behind the add-mode spinner, in the same order as the masked entries shown, so
     * a spinner position indexes this array directly.
     */
    private String[] userIDs;

    /**
     * Masks each id with TPUtil.getShowUID, joins the results with commas and splits again. An
     * empty input yields one empty string, and a masked id containing a comma would become several
     * entries.
     */
    private String[] HideUIDs(String[] ravArray) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < ravArray.length; i++) {
            if (stringBuilder.length() == 0) {
                stringBuilder.append(TPUtil.getShowUID(ravArray[i]));
            } else {
                stringBuilder.append(",");
                stringBuilder.append(TPUtil.getShowUID(ravArray[i]));
            }
        }
        return stringBuilder.toString().split(",");
    }

    /**
     * Checks run in order and stop at the first failure: fields complete, login password matches
     * the stored one, PIN equals its confirmation. Only then is the database written, the keyboard
     * hidden and the screen closed.
     */
    private void checkValidation() {
        // The PIN fields are capped at PINCode_MaxLength by a length filter, so requiring at least
        // that length means exactly that length; with 4, an entry of 123 is reported incomplete.
        if (ED_UserPW.length() == 0 || ED_WatchPW.length() < PINCode_MaxLength || ED_CWatchPW.length() < PINCode_MaxLength) {
            DialogUtility.showSimpleAlertDialog(activity, "尚有資料未輸入完畢");
            return;
        }
        if (!ED_UserPW.getText().toString().equals(group.getUser(getUserIndex()).getPWD())) {
            DialogUtility.showSimpleAlertDialog(activity, "登入密碼錯誤，請重新輸入");
            return;
        }
        if (!ED_WatchPW.getText().toString().equals(ED_CWatchPW.getText().toString())) {
            DialogUtility.showSimpleAlertDialog(activity, "兩組手鐲密碼不相符，請重新輸入");
            return;
        } else {
            updateSQLlite();
            hideKeyboard(activity);
            activity.onBackPressed();
        }
    }

    private int getUserIndex() {
        // With a 7005 login only the first user in the group is used.
        if (accInfo.isLogin_7005()) {
            return 0;
        }
        // Add mode reads the unmasked id at the spinner position; edit and unlock use the fixed
        // account id.
        String id = funcString.equals(ADD_ACCOUNT) ? userIDs[accountSpinner.getSelectedItemPosition()] : account_id[0];
        List<UserInfo> users = group.getAllUserList();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getID().equals(id)) {
                return i;
            }
        }
        // If no user has that id, the spinner position itself is returned as the index.
        return accountSpinner.getSelectedItemPosition();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view a fresh View stands in, so getWindowToken has an object to be
        // called on.
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setupContent() {
        if (funcString.equals(ADD_ACCOUNT)){
            // Add mode lists every candidate id, masked, and leaves the spinner selectable.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,R.layout.watch_spinner_textview, HideUIDs(userIDs));
            adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
            this.accountSpinner = layout_2.findViewById(R.id.ID_spinner);
            this.accountSpinner.setAdapter(adapter);
        }
        else{
            // Edit and unlock show the single fixed account in white text and disable the spinner
            // so the account cannot change.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.watch_spinner_textview, HideUIDs(account_id)){
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    View view=super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(R.id.text1);
                    tv.setTextColor(Color.WHITE);
                    return view;
                }
            };
            adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
            this.accountSpinner = layout_2.findViewById(R.id.ID_spinner);
            this.accountSpinner.setAdapter(adapter);
            accountSpinner.setEnabled(false);
        }
        this.ED_UserPW = layout_2.findViewById(R.id.ED_UserPW);
        this.ED_WatchPW = layout_2.findViewById(R.id.ED_WatchPW);
        this.ED_CWatchPW = layout_2.findViewById(R.id.ED_CWatchPW);

        // Must run before the filters and hint below, which use the length. The item's first
        // string is parsed as an int, and a non-numeric value throws NumberFormatException.
        if (TPLibAdapter.getInstance(activity).TLHelper.containsFinanceItemKey("PINCODE_MAX_LENGTH")) {
            String[] str = (String[]) TPLibAdapter.getInstance(activity).TLHelper.getFinanceItem("PINCODE_MAX_LENGTH");
            PINCode_MaxLength = Integer.valueOf(str[0]);
        }

        this.ED_WatchPW.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PINCode_MaxLength)});
        this.ED_WatchPW.setHint("請輸入"+PINCode_MaxLength+"位數字密碼");
        this.ED_CWatchPW.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PINCode_MaxLength)});
    }

    /**
     * Installs the custom action bar: the title is funcString, the left button goes back and the
     * right button runs checkValidation.
     */
    private void setupHeader(View actionBar) {
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBar);

        ((TextView) actionBar.findViewWithTag("Text")).setText(funcString);

        ((Button) actionBar.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("CANCEL", "取消"));
        // In the old show mode the cancel button gets a transparent selector background.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            actionBar.findViewWithTag("BtnLeft").setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        actionBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ((Button) actionBar.findViewWithTag("BtnRight")).setText(messageProperties.getProperty("OK", "確認"));
        actionBar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });
    }

    private void showTextToast(String message) {
        if (toast != null) {
            toast.setText(message);
        } else {
            toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Add mode inserts the product id, user id, login password and PIN; edit and unlock both
     * update the PIN for that product and user, passing "0" as the last argument.
     */
    private void updateSQLlite() {
        //要更新DataBase
        DratetoDatabase myDB = new DratetoDatabase(activity);
        boolean ok;
        if (funcString.equals(ADD_ACCOUNT)) {
            ok = myDB.addWatchPINData(accInfo.getTPProdID(),
                    group.getUser(getUserIndex()).getID(),
                    group.getUser(getUserIndex()).getPWD(),
                    ED_WatchPW.getText().toString());
        }
        else {
            ok = myDB.updateWatchPINData(accInfo.getTPProdID(),
                    group.getUser(getUserIndex()).getID(),
                    ED_WatchPW.getText().toString(), "0");
        }

        // A toast reports success or failure for the current mode; a funcString matching none of
        // the three cases shows nothing.
        if (ok) {//更新成功
            switch (funcString) {
                case EDIT_ACCOUNT:
                    showTextToast("變更成功！");
                    break;
                case ADD_ACCOUNT:
                    showTextToast("新增成功！");
                    break;
                case UNLOCK_ACCOUNT:
                    showTextToast("解鎖成功！");
                    break;
            }
        } else {//更新失敗
            switch (funcString) {
                case EDIT_ACCOUNT:
                    showTextToast("變更失敗！");
                    break;
                case ADD_ACCOUNT:
                    showTextToast("新增失敗！");
                    break;
                case UNLOCK_ACCOUNT:
                    showTextToast("解鎖失敗！");
                    break;
            }
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Stored in the inherited activity field that the dialogs, keyboard hiding and back
        // navigation in this class use.
        activity = getActivity();
        this.group = UserGroup.getInstance();
        this.accInfo = ACCInfo.getInstance();

        // INFO holds the mode string and, for non-add modes, the account id after a comma;
        // EDIT_ACCOUNT's text followed by ",A123" gives edit mode with account_id {"A123"}.
        String strTag = "";
        if (getArguments() != null) {
            strTag = getArguments().getString("INFO", "");
        }
        Logger.debug(strTag);

        if (!TextUtils.isEmpty(strTag)) {
            funcString = strTag.split(",")[0];
            if (!funcString.equals(ADD_ACCOUNT)){
                // Splitting the second field again on commas yields a one-entry array; a missing
                // second field throws ArrayIndexOutOfBoundsException.
                account_id = strTag.split(",")[1].split(",");
            }
        }

        // With no user ids at all, the screen shows an alert and goes back.
        if (this.group.getAllUserInfoID() == null) {
            DialogUtility.showSimpleAlertDialog(activity, this.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
            activity.onBackPressed();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        LayoutInflater init = activity.getLayoutInflater();
        // Inflated without a parent; it is the view returned below and the one setupContent
        // searches for its widgets.
        layout_2 = (ViewGroup) init.inflate(R.layout.add_watch_account, null);
        View actionBar = init.inflate(R.layout.trade_actionbar_normal, container, false);

        // userIDs must be set before setupContent builds the add-mode spinner from it. A 7005
        // login splits the first user's ID on commas; otherwise all user ids in the group are
        // used.
        if(accInfo.isLogin_7005()) {
            this.userIDs = group.getUser(0).getID().split(",");
        } else {
            this.userIDs = this.group.getAllUserInfoID();
        }

        setupHeader(actionBar);
        setupContent();

        ShowBottomMenu(true);
        return layout_2;
    }
}
