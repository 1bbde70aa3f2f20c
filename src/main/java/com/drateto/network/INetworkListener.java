/*
 * Receives a NetworkStatus when the network status changes.
 */
package com.drateto.network;

public interface INetworkListener {
    public void onNetworkStatusChanged(NetworkStatus ns);
}
