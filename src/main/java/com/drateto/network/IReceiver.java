/*
 * Receives one message as a table of string keys and values.
 */
package com.drateto.network;

import java.util.Hashtable;

public interface IReceiver {
    void onMessage(Hashtable<String, String> data);
}
