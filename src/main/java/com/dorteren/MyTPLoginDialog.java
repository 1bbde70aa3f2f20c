/*
 * Extends the base trading login dialog in two ways. The input view built by the parent gets a
 * click handler that opens the password-center dialog. The password field gets an optional length
 * cap, an optional numeric key listener, and a watcher that clears the field when a wide or
 * whitespace character is typed. The helper passed to the constructor is kept so the password
 * center can reach the fragment manager of the host activity.
 */
package com.dorteren;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.kernal.MainActivity;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPUtil;

public class MyTPLoginDialog  extends TPLoginDialog {
    /**
     * Same helper that is handed to the parent constructor; here it is used only to reach the
     * activity that owns the fragment manager.
     */
    private ITPLoginHelper itpLoginHelper;

    public MyTPLoginDialog(ITPLoginHelper loginHelper, ITPView tpView, ITPNotification tpNotification, TPLoginInfo loginInfo, IFingerTouchHelper fingerTouchHelper) {
        super(loginHelper, tpView, tpNotification, loginInfo, fingerTouchHelper);
        itpLoginHelper = loginHelper;
    }

    private void openPasswordCenter() {
        // Precondition: the helper's activity must be a MainActivity, otherwise this cast throws
        // ClassCastException.
        FragmentManager fragmentManager = ((MainActivity)itpLoginHelper.getMyActivity()).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Any dialog already shown under the tag "dialog" is removed in the same transaction, so
        // repeated taps leave one password center instead of a stack of them.
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets back undo it, which removes the new
        // dialog again.
        ft.addToBackStack(null);
        PasswordCenterDialog passwordDialog = new PasswordCenterDialog();
        passwordDialog.show(ft, "dialog");
    }

    /**
     * 建立登入元件，並設定密碼中心按鈕
     */
    @Override
    protected View createInputView(Context context, int count) {

        View loginView = super.createInputView(context, count);
        // The parent's layout must contain a password_center button; if it is absent, findViewById
        // returns null and the next line throws.
        Button center = (Button)loginView.findViewById(R.id.password_center);
        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordCenter();
            }
        });
        return loginView;
    }


    @Override
    protected void setupPasswordInput(EditText editText)
    {
        editText.setSingleLine();
        if (accInfo.LOGIN_PW_LIMIT== true)
        {
            int inputLength = accInfo.LOGIN_PW_LIMIT_MAX;
            InputFilter[] filters = new InputFilter[1];
            // setFilters replaces every filter on the field, so this cap is the only filter
            // afterwards; with a limit of 12, input stops at the twelfth character.
            filters[0] = new InputFilter.LengthFilter(inputLength);
            editText.setFilters(filters);
        }

        if(isNumericPassword()){
            // Numeric passwords swap in the shared number key listener, so only the keys that
            // listener accepts reach the field.
            editText.setKeyListener(TPUtil.getNumberKeyListen());
        }

        //輸入全形、中文或空白字元時清空並提示
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the text below calls this method again with empty text, and this length
                // check makes that second call do nothing.
                if (s.toString().length() > 0) {
                    // Only the last character of the whole text is tested. For "ab" followed by a
                    // full-width "Ａ", whose code point is above 0xff, the first pattern matches
                    // and the field is cleared.
                    String a = s.toString().substring(s.toString().length() - 1, s.toString().length());
                    boolean isChineseWord = (a.matches("[^\\x00-\\xff]") || a.matches("[\\u4e00-\\u9fa5]+"));
                    boolean isNullWord = a.matches("[\\s]");
                    if ((isChineseWord == true) || (isNullWord == true)) {
                        // On a match the helper shows the format error, the field is emptied and
                        // the cursor is put back at position 0.
                        loginHelper.showDialogMessage("輸入格式有誤,請重新輸入!");
                        editText.setText("");
                        editText.setSelection(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

}
