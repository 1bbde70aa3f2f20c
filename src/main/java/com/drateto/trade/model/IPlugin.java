/*
 * Contract for asking whether a plugin applies to a named source and for fetching its Bundle
 * configuration; the constants are shared key strings.
 */
package com.drateto.trade.model;

import android.os.Bundle;

public interface IPlugin {
	final String BACK = "Back";
	final String FUNCTION_TYPE = "FunctionType";
	final String FUNCTION_EVENT = "FunctionEvent";
	final String CONFIG = "Config";
	final String ITPNOTIFICATION = "ITPNotification";
	final String TYPE_EVENT_MANAGER = "EventManager";
	final String LOGIN = "CustomTpLogin";
	public boolean checkPlugable(String from);
	public Bundle getPluginConfig(String from);
}
