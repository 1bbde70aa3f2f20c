/*
 * Validates each insertion into an EditText: if the inserted part holds any character above
 * U+00FF, it shows an alert through the fragment's activity and empties the whole field. Deletions
 * (count of 0) are never checked.
 */
package com.drateto.trade.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.drateto.widget.utility.DialogUtility;

class CustomLoginPageFragment$1 implements TextWatcher {
	EditText editText;
	CustomLoginPageFragment fragment ;	

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
				
		String temp = s.toString();
		if (count > 0) {
			// all of the newly entered text
			String modify = s.subSequence(start, start + count).toString();
			// A CJK character fails the first test and clears the field; "é" (U+00E9) is within
			// 0x00–0xFF and passes.
			if (modify.matches("(?s).*[^\\x00-\\xff].*") || modify.matches("[\\u4e00-\\u9fa5]+")) {
				DialogUtility.showSimpleAlertDialog(fragment.getActivity(), "輸入格式有誤，請重新輸入!").show();
				
				editText.setText("");
				editText.setSelection(0);
			}
		}
	}
}
