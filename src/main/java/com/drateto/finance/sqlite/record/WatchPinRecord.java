/*
 * Holds a pin entry of four strings plus a locked marker. encrypt builds a new copy with those
 * strings passed through CryptUtil.encString, while decrypt decodes this object's strings in place
 * and returns it.
 */
package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;

public class WatchPinRecord implements DataCrypt<WatchPinRecord> {
	public String pin = "";
	public String accountId = "";
	public String password = "";
	public String pid = "";
	public String locked = "0";

	@Override
	public WatchPinRecord decrypt() {
		this.pid = CryptUtil.decString(pid);
		this.pin = CryptUtil.decString(pin);
		this.accountId = CryptUtil.decString(accountId);
		this.password = CryptUtil.decString(password);

		return this;
	}

	@Override
	public WatchPinRecord encrypt() {
		WatchPinRecord record = new WatchPinRecord();
		record.pid = CryptUtil.encString(pid);
		record.pin = CryptUtil.encString(pin);
		record.accountId = CryptUtil.encString(accountId);
		record.password = CryptUtil.encString(password);
		// locked is the only field copied without encoding; decrypt likewise leaves it untouched.
		record.locked = locked;

		return record;
	}
}
