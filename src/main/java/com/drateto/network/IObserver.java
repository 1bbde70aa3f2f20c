/*
 * Receives typed text messages, and alarms with a title, content and bytes.
 */
package com.drateto.network;

public interface IObserver {
    void pushMessage(String type, String message);
    void pushAlarm(String title, String content, byte[] data);
}
