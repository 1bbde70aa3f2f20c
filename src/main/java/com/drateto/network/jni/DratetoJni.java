/*
 * Declares static native entry points for connecting, disconnecting, sending D2Q, query-push,
 * authorization and heartbeat telegrams, and fetching server info. None of them has a Java body.
 */
package com.drateto.network.jni;

public class DratetoJni {

    public native static void setJNIEnv();
    
    public native static void connectTacoServer();
    
    public native static void disConnectQueryPushService();

    public native static void disConnectAuthService();

    public native static void disConnectAll();

    public native static String jniTest(String str);

    public native static int checkJniConnect();

    public native static void sendD2QTelegram(String funcId, String telegram);

    public native static void sendD2QTelegram(String funcId, int sno );

    /**
     * DataHolder's d2q branch reads func, sno and content from the object returned here.
     */
    public native static D2QData getD2QInfo();

    public native static Maria getServerMaria(String serverName, String serverType);

    public native static void getServer(String serverName, String serverType);

    public native static void sendQueryPushTelegram(String funcId, int sno );

    public native static void sendAuthorizeTelegram();

    public native static void sendHeartBeat();
}
