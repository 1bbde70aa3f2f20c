/*
 * Declares a request for custom group items for an account dialog, which reports back through an
 * IAccountDialogListener.
 */
package com.drateto.securities.model;

import java.util.HashMap;

public interface IAccountDialog {
	public void getCustomGroupItemsForAccountDialog(
			String callBackCommand, String t_name, String PagType, HashMap<String, String> customGroupList, String commandType,IAccountDialogListener accountDialogListener);
}
