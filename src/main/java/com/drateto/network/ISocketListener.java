/*
 * Receives packages from a DratetoSocket and that socket's status changes.
 */
package com.drateto.network;

public interface ISocketListener {
    void onContent(DratetoPackage t);
    void onNetworkStatusChanged(DratetoSocket ms);
}
