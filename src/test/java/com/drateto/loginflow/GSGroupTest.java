/*
 * Builds a GSGroup from JSON with Gson, without an Android runtime, and checks the address
 * sequence getRandomList produces from it.
 */
package com.drateto.loginflow;

import static org.junit.Assert.assertEquals;

import com.drateto.loginflow.object.GSGroup;
import com.drateto.loginflow.object.GSobject;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;

public class GSGroupTest {

    /** 伺服器清單：共試 timesup/timeout 次（無條件進位），從隨機一台開始輪替，去掉結尾的 '?'。 */
    @Test
    public void randomListRotatesThroughServersForTheWholeTime() {
        GSGroup group = new Gson().fromJson("{\"timeout\":4,\"timesup\":18,\"list\":["
                + "{\"uri\":\"http://a/M/s2.asp?\",\"desc\":\"A\"},{\"uri\":\"http://b/M/s2.asp\",\"desc\":\"B\"},"
                + "{\"uri\":\"http://c/M/s2.asp\",\"desc\":\"C\"}]}", GSGroup.class);
        ArrayList<String> order = new ArrayList<String>();
        // The expected order, with '?' removed so it compares against the returned addresses.
        for (GSobject o : group.serverlist) order.add(o.uri.replace("?", ""));

        String[] list = group.getRandomList();
        // 18 / 4 = 4.5, which rounds up to 5 tries over 3 servers.
        assertEquals(5, list.length);
        int start = order.indexOf(list[0]);
        for (int i = 0; i < list.length; i++) {
            // From a start at index 2 the list reads c, a, b, c, a, because (2 + i) % 3 wraps
            // around.
            assertEquals(order.get((start + i) % 3), list[i]);
        }
        // After the call, the stored first URI has no trailing '?' either, and the descriptions
        // keep their list order.
        assertEquals("http://a/M/s2.asp", group.serverlist.get(0).uri);
        assertEquals("B", group.serverlist.get(1).desc);
    }
}
