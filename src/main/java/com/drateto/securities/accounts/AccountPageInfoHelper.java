/*
 * Keeps PageInfo entries in a list used as a stack. add pushes an entry, and the no-argument get,
 * remove and update act on the last entry. On an empty list, get and remove return null and update
 * does nothing. On a non-empty list, an out-of-range index still throws IndexOutOfBoundsException.
 * PageInfo derives its new-page flag, caption and stylesheet name from an AccountsObject.
 */
package com.drateto.securities.accounts;

import android.text.TextUtils;

import com.drateto.securities.object.AccountsObject;

import java.util.ArrayList;
import java.util.List;

public class AccountPageInfoHelper {
	private List<PageInfo> mPageInfo;

	public static class PageInfo {
		public static final String DEFAULT_CSS_FILE = "ACCOUNTS.css";

		public AccountsObject object;
		public String command;
		public boolean newPage;
		public String caption;
		public String cssFile;

		public boolean reload4ActiveMsg;
		public String reloadAccount;

		/**
		 * object must be non-null, because its NEWPAGE, CAP and CSS values are read here.
		 * reloadAccount starts empty, so it is never null before setReload runs.
		 */
		public PageInfo(final AccountsObject object, final String command) {
			super();
			reloadAccount = "";

			this.object = object;
			this.command = command;

			setNewPage(object.getNEWPAGE());

			caption = TextUtils.isEmpty(object.getCAP()) ? "" : object.getCAP();
			// A CSS value of "FUND" gives "FUND.css". A null or empty value falls back to
			// ACCOUNTS.css.
			cssFile = TextUtils.isEmpty(object.getCSS()) ? DEFAULT_CSS_FILE : object.getCSS() + ".css";
		}

		public boolean isNewPage() {
			return newPage;
		}

		/**
		 * Null or empty counts as "N". Only "Y" or "y" marks a new page.
		 */
		public void setNewPage(String newPage) {
			if (TextUtils.isEmpty(newPage)) {
				newPage = "N";
			}
			this.newPage = newPage.equalsIgnoreCase("Y");
		}

		/**
		 * Any non-empty value sets reload4ActiveMsg. The account is the second '='-separated
		 * field, so "acc=123" gives "123" and "a=b=c" gives "b". A value with no '=', such as
		 * "abc", leaves reloadAccount unchanged.
		 */
		public void setReload(final String reload) {
			reload4ActiveMsg = !TextUtils.isEmpty(reload);
			if (!TextUtils.isEmpty(reload)) {
				String[] values = reload.split("=");
				if (values.length > 1) {
					reloadAccount = values[1];
				}
			}
		}

	}

	public AccountPageInfoHelper() {
		super();

		mPageInfo = new ArrayList<PageInfo>();
	}

	public void add(final PageInfo pageInfo) {
		mPageInfo.add(pageInfo);
	}

	public void clear() {
		mPageInfo.clear();
	}

	public PageInfo get(int location) {
		if (mPageInfo.isEmpty()) {
			return null;
		}
		return mPageInfo.get(location);
	}

	public PageInfo get() {
		return get(mPageInfo.size() - 1);
	}

	public int getCounts() {
		return mPageInfo.size();
	}

	public boolean isEmpty() {
		return mPageInfo.isEmpty();
	}

	/**
	 * True only when exactly one page is held.
	 */
	public boolean isFirstPage() {
		return (mPageInfo.size() == 1);
	}

	public PageInfo remove(int location) {
		if (mPageInfo.isEmpty()) {
			return null;
		}
		return mPageInfo.remove(location);
	}

	public PageInfo remove() {
		return remove(mPageInfo.size() - 1);
	}

	public void update(int location, final PageInfo pageInfo) {
		if (mPageInfo.isEmpty()) {
			return;
		}
		mPageInfo.set(location, pageInfo);
	}

	public void update(final PageInfo pageInfo) {
		update(mPageInfo.size() - 1, pageInfo);
	}

}
