/*
 * Holds a list of server endpoints plus two step counts, and turns them into an ordered list of
 * URIs to try. A group can come from Gson, where the JSON key "list" fills serverlist. It can also
 * come from a single host name, or from a numeric selector that picks fixed endpoints and, for
 * selectors 1, 2 and 4, swaps in a host saved in SQLite. getRandomList walks the list round-robin
 * from a random start, taking one entry per timeout step until timesup is reached.
 */
package com.drateto.loginflow.object;

import com.google.gson.annotations.SerializedName;
import com.drateto.loginflow.DBUtility;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;
import com.drateto.loginflow.R;

import java.util.ArrayList;
import java.util.Random;

public class GSGroup {
    public int timeout = 4;
    public int timesup = 16;
    @SerializedName("list")
    public ArrayList<GSobject> serverlist = new ArrayList<GSobject>();

    public GSGroup(int timeout, int timesup, ArrayList<GSobject> serverlist) {
        this.timeout = timeout;
        this.timesup = timesup;
        this.serverlist = serverlist;
    }

    /**
     * Keeps the default timeout of 4 and timesup of 16, so getRandomList returns this one URI four
     * times.
     */
    public GSGroup(String servername) {
        GSobject servers = new GSobject("https://" + servername + "/M/s2.asp", "");
        serverlist.add(servers);
    }

    /**
     * Reads a host stored under prodID + "_GETSERVER_IP". When that host is present and non-empty,
     * it replaces the default host for selectors 1, 2 and 4 only. A selector other than 0, 1, 2, 4
     * or 5 leaves serverlist empty.
     */
    public GSGroup(int time) {
        String dnsIP = null;
        FlowSettings setting = null;
        setting = FlowManager.getInstance().getSettings();
        byte[] store = DBUtility.loadDataFromSQLlite(setting.context, setting.prodID + "_GETSERVER_IP");
        if (store != null) {
            dnsIP = DBUtility.readString(store);
        }
        GSobject servers = null;
        switch (time) {
            case 0:
                // 測試模式 (enableHttpGetFileDebugMode) 與取檔一樣改向 http_get_file_url 的測試主機取清單
                if ("Y".equalsIgnoreCase(setting.context.getString(R.string.enableHttpGetFileDebugMode))) {
                    serverlist.add(new GSobject(setting.context.getString(R.string.http_get_file_url) + "M/s2.asp", "TEST_DNS"));
                    // Breaking here adds only the test entry and skips both default entries below.
                    break;
                }
                servers = new GSobject("https://gs1.example/M/s2.asp", "GS1_DNS");
                serverlist.add(servers);
                servers = new GSobject("https://gs2.example/M/s2.asp", "GS2_DNS");
                serverlist.add(servers);
                break;
            case 1:
                servers = (dnsIP == null || dnsIP.equals("")) ? new GSobject("https://auth.example/AndroidAuthcs3.asp", "") : new GSobject("https://" + dnsIP + "/AndroidAuthcs3.asp", "");
                serverlist.add(servers);
                break;
            case 2:
                servers = (dnsIP == null || dnsIP.equals("")) ? new GSobject("http://wap.example/istyle/svc1/s10.asp", "") : new GSobject("http://" + dnsIP + "/istyle/svc1/s10.asp", "");
                serverlist.add(servers);
                break;
            case 4:
                servers = (dnsIP == null || dnsIP.equals("")) ? new GSobject("http://wap.example/APB/s2.asp", "") : new GSobject("http://" + dnsIP + "/APB/s2.asp", "");
                serverlist.add(servers);
                break;
            case 5:
                servers = new GSobject("https://service.example/M/s1.asp", "");
                serverlist.add(servers);
                break;
        }
    }

    /**
     * Throws IllegalArgumentException on an empty list, because nextInt(0) is invalid. With two
     * entries, timeout 4 and timesup 16, time runs 0, 4, 8, 12 and gives four URIs; a start at
     * index 1 yields second, first, second, first.
     */
    public String[] getRandomList() {
        int listSize = serverlist.size();
        Random rv = new Random();
        int index = rv.nextInt(listSize);
        int time = 0;
        ArrayList<String> servers = new ArrayList<String>();
        while (time < timesup) {
            String uri = serverlist.get(index % listSize).uri;
            // The trimmed URI is written back into the entry, so later calls find it already
            // trimmed.
            if (uri.endsWith("?")) { // drop a trailing '?' from the stored uri
                uri = uri.substring(0, uri.length() - 1);
                serverlist.get(index % listSize).uri = uri;
            }
            servers.add(serverlist.get(index % listSize).uri);
            time = time + timeout;
            index = index + 1;
        }
        return servers.toArray(new String[servers.size()]);
    }
}
