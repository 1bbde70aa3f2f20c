package com.drateto.loginflow;

import com.drateto.finance.sqlite.util.SharePreferenceManager;

import org.robolectric.RuntimeEnvironment;

/**
 * For tests that start MyDrateto without going through the start-up flow: points the flow's server list
 * (GS_ServerList_0) at a closed local port. Otherwise the flow asks http_get_file_url (127.0.0.1:18080), where a
 * Guba test of another fork may be running a stand-in; a file download cut off when that stand-in stops ends the
 * process (LoginManager's GetFileError exit).
 */
public final class ServerListOff {
    public static void use() {
        SharePreferenceManager sp = new SharePreferenceManager(RuntimeEnvironment.getApplication());
        sp.loadPreference();
        sp.putString("GS_ServerList_0", "{\"timeout\":4,\"timesup\":4,\"list\":[{\"uri\":\"http://127.0.0.1:1/M/s2.asp\",\"desc\":\"off\"}]}");
    }
}
