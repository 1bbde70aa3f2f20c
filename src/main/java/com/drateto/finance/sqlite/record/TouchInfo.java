/*
 * Holds three identifier strings and a used marker. encrypt returns a new copy with the three
 * strings passed through CryptUtil.encString, and decrypt decodes them in place and returns this.
 */
package com.drateto.finance.sqlite.record;

import android.text.TextUtils;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;

public class TouchInfo implements DataCrypt<TouchInfo> {
    public String uniqueId = "";
    public String accountCode = "";
    public String accountId = "";
    public String used = "0";

    /**
     * Null, empty or "0" all mean unused; any other text, such as "1", counts as used.
     */
    public boolean isUsed() {
        if (TextUtils.isEmpty(used) || used.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public TouchInfo decrypt() {
        uniqueId = CryptUtil.decString(uniqueId);
		accountId  = CryptUtil.decString(accountId);
		accountCode = CryptUtil.decString(accountCode);

		return this;
		
    }

	@Override
	public TouchInfo encrypt() {
		TouchInfo that = new TouchInfo();
		that.uniqueId = CryptUtil.encString(uniqueId);
		that.accountId  = CryptUtil.encString(accountId);
		that.accountCode = CryptUtil.encString(accountCode);
		// used is copied without encoding, and decrypt leaves it alone, so it reads the same in
		// both forms.
		that.used = used;
		
		return that;
	}
}
