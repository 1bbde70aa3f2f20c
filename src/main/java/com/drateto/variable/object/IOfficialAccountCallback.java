/*
 * Register outcome callback; both methods carry a message string.
 */
package com.drateto.variable.object;

public interface IOfficialAccountCallback {
     void onRegisterSuccess(String messageString);
     void onRegisterFailed(String messageString);
}
