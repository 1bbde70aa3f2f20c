/*
 * Receives the chosen group and item IDs, along with the name, group map and command type.
 */
package com.drateto.securities.model;

import java.util.HashMap;

public interface IAccountDialogListener {
	public void processParameterCommandByCallback(String groupId,
			String itemListId, String t_name, HashMap<String, String> customGroupList,
			String commandType);
}
