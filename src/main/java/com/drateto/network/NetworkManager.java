/*
 * Keeps one shared manager that owns a growing array of sockets looked up by server name. Outgoing
 * commands are framed for each server type, written to the matching socket, and parked in that
 * socket's callback table under their package number. Each socket reports status changes and
 * received packages through an inner listener. Packages go onto a queue that one background thread
 * drains, handing each to the parser for its server type and then to command callbacks, observers
 * or the receiver. A monitor runs periodic actions for heartbeat echoes, echo timeouts, reply
 * timeouts and disconnecting after time in the background. Address lists and function-routing maps
 * are set through setters and can be saved to and restored from an Android Bundle.
 */
package com.drateto.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.network.jni.Maria;
import com.drateto.network.jni.DratetoJni;
import com.drateto.security.XOR;
import com.drateto.util.IOUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * New instances come only from getInstance. finish drops the static reference, so the next
 * getInstance builds a fresh manager with a new queue, monitor and callback thread.
 */
public class NetworkManager {

    /**
     * notifyNetworkStatus looks up this same literal key and calls that listener before every
     * other registered listener.
     */
    public static final String LISTENER_MAIN = "MainNetworkListener";

    private static NetworkManager instance;
    /**
     * When true, write changes the telegram type of TP commands whose function id is exactly WTMSG
     * to TMSG. This override runs after both SMAP lookups, so it wins over them.
     */
    public static boolean enableDebugWTMSG = false;
    /**
     * Set true by addServerIP or setServerIP once a "TLS" address entry exists, and nothing here
     * sets it back to false. isOpenSsl reads it when choosing between the TLS socket class and the
     * plain one, and the TLS address list.
     */
    public boolean isUsingSslSocket = false;
    /**
     * File names passed to IOUtility. The list file holds comma-joined addresses written by
     * saveMTFIP, and the index file holds a decimal position that getMTFIP parses.
     */
    public static final String MTF_FILENAME = "NM-CORE-10001";
    private static final String MTF_INDEX_FILENAME = "NM-CORE-10002";
    /**
     * MTF holds the address list chosen on the first getMTFIP call, and MTFIndex is the current
     * position in it, which changeMTFIP advances.
     */
    private String[] MTF;
    private int MTFIndex;
    /**
     * Always one of 0 to 5 because setTelecomID maps any other value to 0. It picks the MTF
     * default list and the proxy rules in connect.
     */
    private int telecomID;
    private Hashtable<String, INetworkListener> networkListenerList;
    /**
     * Maps a server name to its address list. The special keys "TLS" and "Proxy" hold the TLS
     * address list and the proxy list. connect and createSocket read it, and the Bundle methods
     * save and restore it.
     */
    private Hashtable<String, ArrayList<String>> tmpServerIP;

    /**
     * Bit mask of servers currently counted as disconnected, using each server's bit from
     * Network.serverNo. notifyNetworkStatus changes it under lockObject, and removeSocket clears
     * the bit of a removed server.
     */
    public long disconnectServer;
    /**
     * Set by disconnectAndRemoveTP. While true, DISCONNECT reports for servers whose bit overlaps
     * Network.TPQP no longer add that bit to disconnectServer.
     */
    public boolean disconnectTP;
    /**
     * Set true by disconnectAll and reset to false at the start of every connect call.
     */
    public boolean disconnectAll;
    /**
     * -1 means no background timer is running. notifyAppLifecycle stores the time the app went to
     * the background, and the first monitor action disconnects everything once 15 seconds have
     * passed.
     */
    private long intoBackgroundTimeMillis = -1;
    private Vector<IObserver> observers;
    private Vector<IObserverV2> observersV2;
    private IReceiver receiver;
    /**
     * Source of the package numbers that pair each request with its reply; see getPackageNo for
     * how it wraps.
     */
    private AtomicInteger packageNo;
    public Context context;
    public static final String[] DEFAULT_MTF_IP = { "https://mtf.example:8516" };
    public static final String[] DEFAULT_CHT_IP = { "http://auth.example/AndroidAuthcs3.asp" };
    public static final String[] DEFAULT_FET_IP = { "http://waps.example/istyle/svc1/s10.asp" };
    public static final String[] DEFAULT_QMA_IP = { "http://waps.example/APB/s2.asp" };
    private boolean hasInitMTF;
    /**
     * Server time minus local time in milliseconds, refreshed from every echo reply that carries a
     * time field.
     */
    public long datatimeMargin;
    public boolean isPeterPush = true;
    private String serverDateTime;
    private boolean needCheckChtLiteLogin = false;

    /**
     * The three fields below must all be non-null before write encrypts TP telegrams. setCRYTag
     * sets them one at a time.
     */
    private String cryKeyIndex;
    private String cryKey;
    private String cryFun;

    public boolean DEBUG;
    /**
     * Null until the first connect creates a socket. connect grows it by copying into a larger
     * array, and removal paths build a new array instead of changing entries, so loops that
     * captured the old array keep a consistent view.
     */
    private DratetoSocket[] dratetoSocket;
    private boolean callbackRunning;
    /**
     * Filled by every socket's listener through onContent and drained only by the CallbackNotify
     * thread, so package handling runs one at a time in arrival order.
     */
    private ConcurrentLinkedQueue<DratetoPackage> dratetoPackageQueue;
    /**
     * Running byte count of every wrapped frame written and every query, push or TP payload
     * received.
     */
    public long totalPacket;
    /**
     * Created on first use by writeJni. It maps a package-number string to the JNI D2Q command
     * that has a callback.
     */
    public Hashtable<String, Command> D2Qqueue;
    /**
     * Holds the latest JNI push-merge command that has a callback. processRDXContent prefers it
     * over the socket's callback table for push replies that are not record lists.
     */
    public Command pushCommand;
    /**
     * Rows of {function id, socket name}. The id may carry an "[accountType]" suffix and is
     * matched without regard to case in write.
     */
    private String[][] funMapSocket;

    /**
     * Maps a function id to the server name it should be redirected to. checkServerName uses it
     * only when that socket exists.
     */
    private HashMap<String, String> mRedirectCommandMap;

    /**
     * SMAP$ maps a function id to a telegram type. SMAP1$ maps a telegram type to a
     * comma-separated list of function ids, and write checks it after SMAP$, so a match there
     * wins.
     */
    private HashMap<String, String> SMAP$ = new HashMap<String, String>();
    private HashMap<String, String> SMAP1$ = new HashMap<String, String>();

    /**
     * Guards the read-modify-write of disconnectServer in notifyNetworkStatus against status
     * reports from several socket threads.
     */
    private Object lockObject;

    private NetworkManager() {
    }

    /**
     * Class-level locking makes concurrent first calls build only one manager. lockObject and
     * DEBUG are set before init, because init starts threads and monitor actions that use them.
     */
    public static NetworkManager getInstance() {
        synchronized (NetworkManager.class) {
            if (instance == null) {
                instance = new NetworkManager();
                instance.lockObject = new Object();
                instance.DEBUG = Logger.level > 0 ? true : false;
                instance.init();
            }
        }
        return instance;
    }

    /**
     * Creates the shared collections and starts the callback thread first, so packages queued by
     * early sockets are drained. It then registers the periodic monitor actions and optionally
     * brings up the JNI connection. The monitor starts last, so every built-in action is in place
     * before its first run.
     */
    private void init() {
        networkListenerList = new Hashtable<String, INetworkListener>();
        tmpServerIP = new Hashtable<String, ArrayList<String>>();
        observers = new Vector<IObserver>();
        observersV2 = new Vector<IObserverV2>();
        networkMonitor = new NetworkMonitor();
        packageNo = new AtomicInteger();
        dratetoPackageQueue = new ConcurrentLinkedQueue<DratetoPackage>();
        callbackRunning = true;
        new Thread(new CallbackNotify()).start();

        networkMonitor.addActionListener(new IMonitorAction() {

            @Override
            public void doAction() {
                // Example: the app goes to the background at t=1000 ms. At a check at t=16001 the
                // gap is 15001, which is more than 15000, so all sockets disconnect and the
                // lite-login check is flagged. Resetting to -1 makes this fire once for each
                // background period.
                if (intoBackgroundTimeMillis > -1 && System.currentTimeMillis() - intoBackgroundTimeMillis > 15000) {
                    disconnectAll();
                    setNeedCheckChtLite(true);
                    intoBackgroundTimeMillis = -1;
                }
            }
        });

        networkMonitor.addActionListener(new IMonitorAction() {

            @Override
            public void doAction() {
                // Heartbeat action: a connected socket whose last echo went out more than echoTime
                // ms ago gets a new one. writeEcho resets beforeSendEchoTime, so the next one
                // waits a full interval.
                if (dratetoSocket != null) {
                    for (DratetoSocket socket : dratetoSocket) {
                        if (socket.isConnected && (System.currentTimeMillis() - socket.beforeSendEchoTime > socket.echoTime)) {
                            writeEcho(socket);
                        }
                    }
                }
            }

        });

        networkMonitor.addActionListener(new IMonitorAction() {

            @Override
            public void doAction() {
                if (dratetoSocket != null) {
                    for (DratetoSocket socket : dratetoSocket) {
                        // writeEcho clears hasReceiveEcho, and only an echo reply sets it again.
                        // Example: echo sent at 0 with checkConnectStatusTime 10000 and no reply
                        // seen by 10001 means the socket is disconnected.
                        if (socket.isConnected && !socket.hasReceiveEcho && System.currentTimeMillis() - socket.beforeSendEchoTime > socket.checkConnectStatusTime) {
                            Logger.L("[" + socket.serverName + "] Echo received time out!");
                            socket.disconnect();
                        }
                    }
                }
            }

        });

        networkMonitor.addActionListener(new IMonitorAction() {

            @Override
            public void doAction() {
                if (dratetoSocket != null) {
                    for (DratetoSocket socket : dratetoSocket) {
                        if (socket.isConnected && socket.callbackTable != null) {
                            // Only these server types have their pending commands timed out;
                            // PUSH_SERVER and RDX_AUTH_SERVICE sockets are never scanned.
                            if (socket.serverType.equals("RD2_SMART_SERVER") || socket.serverType.equals("RDX_PUSH_MERGE_SERVICE") || socket.serverType.equals("RDX_PUSH_BATCH_SERVICE") || socket.serverType.equals("RDX_D2Q_SERVICE") || socket.serverType.equals("QUERY_SERVER") || socket.serverType.equals("TP_SERVER")) {
                                Hashtable<String, Command> callbackTable = socket.callbackTable;
                                Enumeration<Command> elements = callbackTable.elements();
                                while (elements.hasMoreElements()) {
                                    Command cmd = elements.nextElement();
                                    int readTimeout = socket.readTimeout;
                                    // Query telegrams that contain SpStkTxInfo use a fixed 5000 ms
                                    // limit in place of the socket's readTimeout.
                                    if (socket.serverType.equals("QUERY_SERVER") && cmd.telegram.contains("SpStkTxInfo")) {
                                        readTimeout = 5000;
                                    }
                                    // An expired command is removed by its package-number key, and
                                    // only FRONT_RUN commands get callbackTimeout; others are
                                    // dropped without notice. The 10 ms sleep after each inspected
                                    // command means 50 pending commands hold the monitor for at
                                    // least 500 ms.
                                    if (System.currentTimeMillis() - cmd.sendCommandTime > readTimeout) {
                                        callbackTable.remove(Integer.toString(cmd.packageNo));
                                        if (cmd.priority == Command.FRONT_RUN) {
                                            ICallback callback2 = cmd.callback;
                                            callback2.callbackTimeout();
                                        }
                                    }
                                    try {
                                        TimeUnit.MILLISECONDS.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        });

        // When TelegramUtility.JniInit is set, the native library is loaded and the JNI server
        // lookup, connect and authorize sequence runs during construction.
        if (TelegramUtility.JniInit) {
            loadJni();
            initJniConnect();
        }

        networkMonitor.start();

    }

    /**
     * A null argument keeps the previous value, so one part can be changed without passing the
     * other two again.
     */
    public void setCRYTag(String keyIndex, String key, String fun) {
        if (null != keyIndex)
            cryKeyIndex = keyIndex;
        if (null != key)
            cryKey = key;
        if (null != fun)
            cryFun = fun;
    }

    /**
     * Returns the positive package number on success or a Network error code. For TP_SERVER the
     * command gets its package number, optional encryption, telegram type rewrites and
     * target-socket rewrites before the socket lookup. Every other type uses serverName as given
     * and is framed by its own branch. NOT_FIND_SOCKET comes back when no socket name matches or
     * the server type has no branch.
     */
    public int write(Command mCommand) {
        if (dratetoSocket == null) {
            return Network.SOCKET_NOT_YET_INITIALIZED;
        }
        // The command stores "" when there is no function id, but the local funcId stays null,
        // which skips the type and socket rewrites below.
        String funcId = getFuncId(mCommand.telegram);
        mCommand.funcId = TextUtils.isEmpty(funcId) ? "" : funcId;
        if (mCommand.serverType.equals("TP_SERVER")) {
            mCommand.packageNo = getPackageNo();
            // The package number is already taken before encryption, so an ENCRYPTION_FAIL return
            // still uses up one number. The wire form is the %ETH marker, then the function tag,
            // the key index and the encrypted text.
            if (cryKey != null && cryKeyIndex != null && cryFun != null) {
                try {
                    String encrypted = XOR.encryp(cryKey, mCommand.telegram);
                    mCommand.telegram = new StringBuffer().append("%ETH").append(cryFun).append(cryKeyIndex).append(encrypted).toString();
                } catch (Exception e) {
                    return Network.ENCRYPTION_FAIL;
                }
            }
            // checkServerName returns "" unless a redirect target exists as a socket, and in that
            // case the command keeps its own serverName.
            String serverName = checkServerName(funcId);
            mCommand.serverName = TextUtils.isEmpty(serverName) ? mCommand.serverName : serverName;
            String newAPType = null;
            if (funcId != null) {
                // Case-insensitive scan of id-to-type entries. break ends the scan at the first
                // match.
                if (SMAP$ != null) {
                    for (Map.Entry<String, String> entry : SMAP$.entrySet()) {
                        if (entry.getKey().equalsIgnoreCase(funcId)) {
                            newAPType = entry.getValue();
                            break;
                        }
                    }
                }
                // break leaves only the inner loop, so a later SMAP1$ entry listing the same id
                // can overwrite newAPType. Example: {"A":"X1,X2"} with funcId "x2" sets newAPType
                // to "A".
                if (SMAP1$ != null) {
                    for (Map.Entry<String, String> entry : SMAP1$.entrySet()) {
                        String[] fids = entry.getValue().split(",");
                        if (fids != null && fids.length > 0) {
                            for (int i = 0; i < fids.length; i++) {
                                if (fids[i].equalsIgnoreCase(funcId)) {
                                    newAPType = entry.getKey();
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(newAPType)) {
                    mCommand.telegramType = newAPType;
                }
                if (funcId.equals("WTMSG") && enableDebugWTMSG) {
                    mCommand.telegramType = "TMSG";
                }
            }

            // The account type is appended before the table lookup. Example: funcId "ORD" with
            // accountType "F" looks for "ORD[F]". A match replaces serverName, so it takes
            // precedence over the redirect map applied earlier.
            if (funcId != null && funMapSocket != null) {
                if (!TextUtils.isEmpty(mCommand.accountType)) {
                    funcId += "[" + mCommand.accountType + "]";
                }
                String newSocketName = null;
                for (int i = 0; i < funMapSocket.length; i++) {
                    if (funcId.equalsIgnoreCase(funMapSocket[i][0])) {
                        newSocketName = funMapSocket[i][1];
                        break;
                    }
                }
                if (newSocketName != null) {
                    mCommand.serverName = newSocketName;
                }
            }

            // The first socket with a matching name gets the frame. The command goes into
            // callbackTable, keyed by its package number, only after a successful write. That is
            // how replies and the reply-timeout action find it.
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(mCommand.serverName)) {
                    if (DEBUG) {
                        Logger.L(mCommand.serverName, mCommand.telegram, datatimeMargin);
                    }
                    byte[] tpWrap = null;
                    try {
                        // Any failure while building the frame returns ZIP_FAIL and sends nothing.
                        tpWrap = TelegramUtility.getCommandWrap(mCommand, socket.connectTimeout);
                    } catch (Exception e) {
                        return Network.ZIP_FAIL;
                    }
                    if (tpWrap != null) {
                        totalPacket += tpWrap.length;
                    }
                    if (socket.write(tpWrap)) {
                        mCommand.sendCommandTime = System.currentTimeMillis();
                        socket.callbackTable.put(Integer.toString(mCommand.packageNo), mCommand);
                        return mCommand.packageNo;
                    } else {
                        return Network.SOCKET_DISCONNECT;
                    }
                }
            }
        } else {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(mCommand.serverName)) {
                    if (DEBUG) {
                        Logger.L(mCommand.serverName, mCommand.telegram, datatimeMargin);
                    }
                    if (mCommand.serverType.equals("QUERY_SERVER")) {
                        mCommand.packageNo = getPackageNo();
                        byte[] tpWrap = null;
                        try {
                            tpWrap = TelegramUtility.getCommandWrap(mCommand, socket.connectTimeout);
                        } catch (Exception e) {
                            return Network.ZIP_FAIL;
                        }
                        if (tpWrap != null) {
                            totalPacket += tpWrap.length;
                        }
                        if (socket.write(tpWrap)) {
                            mCommand.sendCommandTime = System.currentTimeMillis();
                            socket.callbackTable.put(Integer.toString(mCommand.packageNo), mCommand);
                            return mCommand.packageNo;
                        } else {
                            return Network.SOCKET_DISCONNECT;
                        }
                    } else if (mCommand.serverType.equals("PUSH_SERVER")) {
                        // Push commands get no send time and no callbackTable entry, so this
                        // request has no reply callback and no timeout.
                        mCommand.packageNo = getPackageNo();
                        byte[] pushWrap = TelegramUtility.getPushCommandWrap(mCommand);
                        if (pushWrap != null) {
                            totalPacket += pushWrap.length;
                        }
                        if (socket.write(pushWrap)) {

                            return mCommand.packageNo;
                        } else {
                            return Network.SOCKET_DISCONNECT;
                        }
                    } else if (mCommand.serverType.equals("RD2_SMART_SERVER")) {
                        mCommand.packageNo = getPackageNo();
                        // Frame choice depends on body size: a 129-byte body is sent with
                        // protocolV2 and a 128-byte body without it. The command is kept for a
                        // reply only when it has a callback.
                        Command.RD2_REQ req = mCommand.req;
                        boolean protocolV2 = req.body.length > 128;
                        byte[] rd2Wrap = RD2Smart.generatePacket(req.message_id, req.body, mCommand.packageNo, protocolV2);
                        if (rd2Wrap != null) {
                            totalPacket += rd2Wrap.length;
                        }
                        if (socket.write(rd2Wrap)) {
                            if (mCommand.callback != null) {
                                mCommand.sendCommandTime = System.currentTimeMillis();
                                socket.callbackTable.put(Integer.toString(mCommand.packageNo), mCommand);
                            }
                            return mCommand.packageNo;
                        } else {
                            return Network.SOCKET_DISCONNECT;
                        }
                    } else if (mCommand.serverType.equals("RDX_AUTH_SERVICE")) {
                        // The session-connect frame goes first when the auth session is not yet
                        // open. The auth command is never put in callbackTable; its reply arrives
                        // on the auth route and sets isAuthorized.
                        if (!socket.isAuthSessionConnect) {
                            if (writeSessionConnect(socket, mCommand.serverType) == false) {
                                return Network.SOCKET_DISCONNECT;
                            }
                        }
                        mCommand.packageNo = getPackageNo();
                        byte[] rdxWrap = TelegramUtility.getRDXAuthCommandWrap(mCommand);
                        if (rdxWrap != null) {
                            totalPacket += rdxWrap.length;
                        }
                        if (socket.write(rdxWrap)) {
                            mCommand.sendCommandTime = System.currentTimeMillis();
                            return mCommand.packageNo;
                        } else {
                            return Network.SOCKET_DISCONNECT;
                        }
                    } else if (mCommand.serverType.equals("RDX_D2Q_SERVICE")) {
                        // isAuthorized becomes true only after an auth reply whose rc is "000"
                        // (see processRDXContent). Until then D2Q sends fail at once.
                        if (!socket.isAuthorized) {
                            return Network.NOT_AUTHORIZED;
                        }
                        if (!socket.isD2QSessionConnect) {
                            if (writeSessionConnect(socket, mCommand.serverType) == false) {
                                return Network.SOCKET_DISCONNECT;
                            }
                        }
                        mCommand.packageNo = getPackageNo();
                        byte[] rdxWrap = TelegramUtility.getRDXD2QCommandWrap(mCommand, socket.connectTimeout);
                        if (rdxWrap != null) {
                            totalPacket += rdxWrap.length;
                        }
                        if (socket.write(rdxWrap)) {
                            if (mCommand.callback != null) {
                                mCommand.sendCommandTime = System.currentTimeMillis();
                                socket.callbackTable.put(Integer.toString(mCommand.packageNo), mCommand);
                            }
                            return mCommand.packageNo;
                        } else {
                            return Network.SOCKET_DISCONNECT;
                        }
                    } else if (mCommand.serverType.equals("RDX_PUSH_MERGE_SERVICE") || mCommand.serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                        // Merge and batch each have their own session flag. Each opens its own
                        // session before the first command of that kind.
                        boolean isBatch = mCommand.serverType.equals("RDX_PUSH_BATCH_SERVICE");
                        if (!socket.isAuthorized) {
                            return Network.NOT_AUTHORIZED;
                        }
                        if (!isBatch) {
                            if (!socket.isPushMergeSessionConnect) {
                                if (writeSessionConnect(socket, mCommand.serverType) == false) {
                                    return Network.SOCKET_DISCONNECT;
                                }
                            }
                        } else {
                            if (!socket.isPushBatchSessionConnect) {
                                if (writeSessionConnect(socket, mCommand.serverType) == false) {
                                    return Network.SOCKET_DISCONNECT;
                                }
                            }
                        }
                        mCommand.packageNo = getPackageNo();
                        byte[] rdxWrap = TelegramUtility.getRDXPushCommandWrap(mCommand, isBatch);
                        if (rdxWrap != null) {
                            totalPacket += rdxWrap.length;
                        }
                        if (socket.write(rdxWrap)) {
                            if (mCommand.callback != null) {
                                mCommand.sendCommandTime = System.currentTimeMillis();
                                socket.callbackTable.put(Integer.toString(mCommand.packageNo), mCommand);
                            }
                            return mCommand.packageNo;
                        } else {
                            return Network.SOCKET_DISCONNECT;
                        }
                    }
                }
            }
        }
        return Network.NOT_FIND_SOCKET;
    }

    /**
     * Sends through the native layer, and only when checkJniConnect returns 0. D2Q commands that
     * have a callback go into D2Qqueue; push-merge commands that have a callback become
     * pushCommand. Any other server type returns NOT_FIND_SERVER_TYPE.
     */
    public int writeJni(Command mCommand) {
        if (mCommand.serverType.equals("RDX_D2Q_SERVICE")) {
            if (DEBUG) {
                Logger.L(mCommand.serverName + "," + mCommand.serverType, mCommand.telegram, datatimeMargin);
            }
            int jr = DratetoJni.checkJniConnect();
            if (jr == 0) {
                mCommand.packageNo = getPackageNo();
                mCommand.sendCommandTime = System.currentTimeMillis();
                DratetoJni.sendD2QTelegram(mCommand.telegram, mCommand.packageNo);
                if (mCommand.callback != null) {
                    if (D2Qqueue == null) {
                        D2Qqueue = new Hashtable<String, Command>();
                    }
                    D2Qqueue.put(Integer.toString(mCommand.packageNo), mCommand);
                }
                return mCommand.packageNo;
            } else {
                return Network.SOCKET_DISCONNECT;
            }
        } else if (mCommand.serverType.equals("RDX_PUSH_MERGE_SERVICE")) {
            if (DEBUG) {
                Logger.L(mCommand.serverName + "," + mCommand.serverType, mCommand.telegram, datatimeMargin);
            }
            int jr = DratetoJni.checkJniConnect();
            if (jr == 0) {
                mCommand.packageNo = getPackageNo();
                mCommand.sendCommandTime = System.currentTimeMillis();
                DratetoJni.sendQueryPushTelegram(mCommand.telegram, mCommand.packageNo);
                if (mCommand.callback != null) {
                    pushCommand = new Command();
                    pushCommand = mCommand;
                }
                return mCommand.packageNo;
            } else {
                return Network.SOCKET_DISCONNECT;
            }
        }

        return Network.NOT_FIND_SERVER_TYPE;
    }

    public boolean write(String funeID, String content, int type) {
        return write(funeID, content, null, type);
    }

    /**
     * Defaults to the socket named "p" unless forceTarget is non-empty. Nothing is kept for a
     * reply; the result is whether the socket write succeeded, and false when there are no sockets
     * or no match.
     */
    public boolean write(String funeID, String content, String forceTarget, int type) {
        String serverName = "p";
        if (!(TextUtils.isEmpty(forceTarget))) {
            serverName = forceTarget;
        }
        if (dratetoSocket == null) {
            return false;
        }
        for (DratetoSocket socket : dratetoSocket) {
            if (socket.serverName.equals(serverName)) {
                byte[] tpWrap = TelegramUtility.getPushTPCommandWrap(funeID, content, type);
                if (tpWrap != null) {
                    totalPacket += tpWrap.length;
                }
                return socket.write(tpWrap);
            }
        }
        return false;
    }

    /**
     * Sets up the native environment and checks the connection before asking for the server object
     * with fixed literal arguments.
     */
    public Maria getMariaServer() {
        DratetoJni.setJNIEnv();
        DratetoJni.checkJniConnect();
        Maria mb = DratetoJni.getServerMaria("10.99.0.88", "xxx");
        return mb;
    }

    public static void loadJni() {
        System.loadLibrary("network-jni");
    }

    /**
     * Order matters: server lookup first, then the native connect, then the authorize telegram on
     * that connection.
     */
    public void initJniConnect() {
        getMariaServer();
        connectTacoServer();
        publishAuthorizeTelegram();
        return;
    }

    public void connectTacoServer() {
        DratetoJni.connectTacoServer();
    }

    public void publishAuthorizeTelegram() {
        DratetoJni.checkJniConnect();
        DratetoJni.sendAuthorizeTelegram();
    }

    /**
     * Returns the text between "FUN=" and the next ';' or ','. Example: "A=1;FUN=Q01;B=2" gives
     * "Q01". It returns null when the command is empty or has no "FUN=", and "" when no terminator
     * follows the id.
     */
    public String getFuncId(String command) {
        int index;
        String fun = "";
        if (!TextUtils.isEmpty(command) && command.contains("FUN=")) {
            index = null == command ? -1 : command.indexOf("FUN=") + 4;
            String part = command.substring(index);
            for (int j = 0, len = part.toCharArray().length; j < len; j++) {
                if (part.toCharArray()[j] == ';' || part.toCharArray()[j] == ',') {
                    fun = command.substring(index, j + index);
                    break;
                }
            }

            return fun;
        } else {
            return null;
        }
    }

    /**
     * The JSON object's entries are merged into SMAP$, not swapped in. If parsing fails partway,
     * entries added before the failure stay and the error is only printed.
     */
    public void setSMAPTag(String config) {
        if (TextUtils.isEmpty(config))
            return;

        try {
            JSONObject json = new JSONObject(config);

            Iterator<String> jIte = json.keys();

            while (jIte.hasNext()) {
                String key = jIte.next();
                String value = json.getString(key);
                if (!TextUtils.isEmpty(key)) {
                    SMAP$.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same merge as setSMAPTag, but into SMAP1$, whose values are comma-separated function-id
     * lists.
     */
    public void setSMAP1Tag(String config) {
        if (TextUtils.isEmpty(config))
            return;

        try {
            JSONObject json = new JSONObject(config);

            Iterator<String> jIte = json.keys();

            while (jIte.hasNext()) {
                String key = jIte.next();
                String value = json.getString(key);
                if (!TextUtils.isEmpty(key)) {
                    SMAP1$.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the whole routing table. A null or empty map leaves the previous table in place.
     * Row order follows HashMap key order, and write stops at the first match.
     */
    public void addFunMapSocket(HashMap<String, String> mapSocket) {
        if (mapSocket != null && mapSocket.size() > 0) {
            funMapSocket = new String[mapSocket.size()][2];
            int i = 0;
            for (String funid : mapSocket.keySet()) {
                funMapSocket[i][0] = funid;
                String address = mapSocket.get(funid);
                funMapSocket[i][1] = address;
                i++;
            }
        }

    }

    public final String readString(byte[] data) {
        if (data == null) {
            return "";
        } else {
            return readString(data, 0, data.length);
        }
    }

    /**
     * Decodes UTF-8 and trims whitespace. An out-of-range index or size ends up in the
     * RuntimeException branch, and every failure returns "".
     */
    public final String readString(byte[] rawData, int index, int readSize) {
        try {
            return new String(rawData, index, readSize, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (DEBUG) {
                Logger.L("no utf8 char==" + new String(rawData, index, readSize).trim());
            }

        }
        return "";
    }

    /**
     * Hashtable.put replaces any listener already registered under the same name.
     */
    public void appendNetworkListener(String listenerName, INetworkListener networkListener) {
        networkListenerList.put(listenerName, networkListener);
    }

    public boolean clearNetworkListener() {
        if (networkListenerList == null) {
            return false;
        }
        networkListenerList.clear();
        return true;
    }

    public boolean removeNetworkListener(String listenerName) {
        if (networkListenerList == null) {
            return false;
        }

        networkListenerList.remove(listenerName);
        return true;
    }

    /**
     * Updates the disconnected-server mask first, then notifies listeners, so listeners see the
     * new mask. Example: serverNo 4 and mask 6 with CONNECTED gives 2; DISCONNECT on mask 2 gives
     * 6 again. Only names in Network.serverNames touch the mask, and statuses other than CONNECTED
     * and DISCONNECT leave it as is.
     */
    private void notifyNetworkStatus(NetworkStatus status) {
        if (DEBUG) {
            Logger.L("[" + Thread.currentThread().getId() + "]NetworkManager::notifyNetworkStatus(" + status.serverName + "-->" + status.status + ")");
        }
        // Keep the bit mask of disconnected servers in step with the reported status
        synchronized (lockObject) {
            for (int i = 0; i < Network.serverNames.length; i++) {
                if (status.serverName.equals(Network.serverNames[i])) {
                    int serverNo = Network.serverNo[i];
                    if (status.status == NetworkStatus.CONNECTED) {
                        if ((disconnectServer & serverNo) > 0) {
                            disconnectServer = disconnectServer - serverNo;
                            if (disconnectServer < 0) {
                                disconnectServer = 0;
                            }
                        }
                    } else if (status.status == NetworkStatus.DISCONNECT && ((serverNo & Network.TPQP) <= 0 || !disconnectTP)) {
                        if ((disconnectServer & serverNo) == 0) {
                            disconnectServer = disconnectServer + serverNo;
                        }
                    }
                    break;
                }
            }
        }
        // Each listener call has its own try so one failing listener does not stop the rest. The
        // main listener is skipped in the loop by a case-insensitive name check because it was
        // already called.
        if (networkListenerList != null && networkListenerList.size() > 0) {
            INetworkListener mainListener = networkListenerList.get("MainNetworkListener");
            if (mainListener != null) {
                try {
                    mainListener.onNetworkStatusChanged(status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Enumeration<String> keys = networkListenerList.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (!key.equalsIgnoreCase("MainNetworkListener")) {
                    INetworkListener listener = networkListenerList.get(key);
                    try {
                        listener.onNetworkStatusChanged(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public boolean hasSocket(String serverName) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * String.matches needs the whole name to match, so only three-character names made of IP and
     * one letter or digit count.
     */
    public boolean hasIPX() {
        if (tmpServerIP != null && tmpServerIP.size() > 0) {
            for (String name : tmpServerIP.keySet()) {
                if (name.matches("^IP[A-Za-z0-9]")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns "disconnect" both for a missing socket and for one that is not connected. The
     * private address comes from the echo reply's P field.
     */
    public String getCurrentIP(String serverName, boolean isPublic) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    if (socket.isConnected) {
                        if (isPublic) {
                            return socket.currentIP;
                        } else {
                            return socket.currentPrivateIP;
                        }
                    } else {
                        return "disconnect";
                    }
                }
            }
        }
        return "disconnect";
    }

    public long getDataTimeMargin() {
        return datatimeMargin;
    }

    public String getServerDateTime() {
        return serverDateTime;
    }

    /**
     * Copies the list into a new array, so callers cannot change the stored list through it. An
     * unknown name gives an empty array.
     */
    public String[] getTmpServerIPByServerName(String serverName) {
        ArrayList<String> servers = tmpServerIP.get(serverName);
        if (servers == null)
            return new String[] {};
        String[] array = new String[servers.size()];
        for (int i = 0; i < servers.size(); i++) {
            String s = servers.get(i);
            array[i] = s;
        }
        return array;
    }

    /**
     * Returns the live array, not a copy, and null before the first connect.
     */
    public DratetoSocket[] getAllDratetoSocket() {
        if (dratetoSocket != null) {
            return dratetoSocket;
        }
        return null;
    }

    public Hashtable<String, ArrayList<String>> getGetServerResponseServerList() {
        return tmpServerIP;
    }

    /**
     * The first call fixes the list from telecomID: 1, 2 and 4 use built-in defaults at index 0. 0
     * loads the saved list and index, falling back to the default list and index 0. For 3 or 5 MTF
     * stays null and null is returned. Example: saved list "a,b,c" with saved index "5" resets to
     * 0 and returns "a". A non-numeric index file makes parseInt throw.
     */
    public String getMTFIP() {
        if (!hasInitMTF) {
            hasInitMTF = true;
            MTFIndex = 0;
            int index = 0;

            switch (telecomID) {
                case 1:
                    MTF = DEFAULT_CHT_IP;
                    break;
                case 2:
                    MTF = DEFAULT_FET_IP;
                    break;
                case 4:
                    MTF = DEFAULT_QMA_IP;
                    break;
                case 0:
                    byte[] data = IOUtility.loadFile(context, MTF_FILENAME);
                    if (data != null) {
                        MTF = IOUtility.readString(data).split(",");
                    } else {
                        MTF = DEFAULT_MTF_IP;
                    }
                    byte[] indexData = IOUtility.loadFile(context, MTF_INDEX_FILENAME);
                    if (indexData != null) {
                        index = Integer.parseInt(IOUtility.readString(indexData));
                        if (index >= MTF.length) {
                            index = 0;
                        }
                        MTFIndex = index;
                    } else {
                        MTFIndex = 0;
                    }
                    break;
            }
        }
        if (MTF != null)
            return MTF[MTFIndex];
        return null;
    }

    /**
     * Wraps around: with three entries, index 2 moves to 0. getMTFIP must have set MTF to a
     * non-null list first.
     */
    public void changeMTFIP() {
        MTFIndex = (MTFIndex + 1) % MTF.length;
    }

    /**
     * Returns the third and fourth dot-separated fields, so "a.b.c.d" gives "c.d". Fewer than four
     * fields, or no dot at all, gives "".
     */
    public String getURLLastTwoNumber(String url) {
        if (url != null && url.contains(".") == true) {
            String URLTwoNumber = "";
            String splitUrl[] = url.split("[.]");
            if (splitUrl.length < 4) {
                return "";
            }
            URLTwoNumber = splitUrl[2] + "." + splitUrl[3];
            return URLTwoNumber;
        } else {

            return "";

        }

    }

    /**
     * Collects "p" and three-character IP names, the names getServerType maps to TP_SERVER, in
     * Hashtable iteration order.
     */
    public ArrayList<String> getTPServerName() {
        Set<Map.Entry<String, ArrayList<String>>> entrySet = tmpServerIP.entrySet();
        ArrayList<String> servers = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<String>> entry : entrySet) {
            String key = entry.getKey();
            if (key.equals("p") || key.matches("^IP[A-Za-z0-9]")) {
                servers.add(key);
            }
        }
        return servers;
    }

    public int MTFCount() {
        return MTF == null ? 0 : MTF.length;
    }

    public Command getPushCommand() {
        return pushCommand;
    }

    /**
     * Produces name@addr1,addr2,<SEPARATED> for each socket, then a Proxy@... segment taken from
     * the first socket only, the format loadServerInfo parses. Returns null when no socket array
     * exists.
     */
    public String saveServerInfo() {
        DratetoSocket[] ipDratetoSocket = getAllDratetoSocket();
        String result = null;
        if (ipDratetoSocket != null) {
            StringBuilder sb = new StringBuilder();
            for (DratetoSocket socket : ipDratetoSocket) {
                sb.append(socket.serverName);
                sb.append("@");
                String[] allServerIP = socket.getAllServerIP();
                for (String allServer : allServerIP) {
                    sb.append(allServer);
                    sb.append(",");
                }
                sb.append("<SEPARATED>");
            }

            String[] allProxyIP = ipDratetoSocket.length > 0 ? ipDratetoSocket[0].getAllProxyIP() : null;
            if (allProxyIP != null) {
                sb.append("Proxy");
                sb.append("@");
                for (String allServer : allProxyIP) {
                    sb.append(allServer);
                    sb.append(",");
                }
                sb.append("<SEPARATED>");
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * Reverses saveServerInfo; empty fields from trailing commas are dropped. Example:
     * "p@x,y,<SEPARATED>" gives p -> [x, y]. A non-empty segment without '@' makes split[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public Hashtable<String, ArrayList<String>> loadServerInfo(String info) {
        Hashtable<String, ArrayList<String>> servers = new Hashtable<String, ArrayList<String>>();
        if (info != null) {
            String[] server = info.split("<SEPARATED>");
            for (String string : server) {
                if (string.length() > 0) {
                    String[] split = string.split("@");
                    ArrayList<String> serverList = new ArrayList<String>();
                    String[] serverIP = split[1].split(",");
                    for (int j = 0; j < serverIP.length; j++) {
                        if (serverIP[j].length() > 0) {
                            serverList.add(serverIP[j]);
                        }
                    }
                    servers.put(split[0], serverList);
                }
            }

        }
        return servers;
    }

    /**
     * Joins with commas and removes the last one, so the file splits back to the same entries in
     * getMTFIP.
     */
    private boolean saveMTFIP() {
        if (MTF != null && MTF.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < MTF.length; i++) {
                sb.append(MTF[i]);
                sb.append(",");
            }
            sb.delete(sb.length() - 1, sb.length());
            IOUtility.saveFile(context, MTF_FILENAME, IOUtility.readBytes(sb.toString()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Packs the redirect map, both SMAP maps, the TLS flag, the address table and DEBUG.
     * restoreBundle reads these from a sub-bundle named "NetWorkManager", so the caller has to
     * store this bundle under that key.
     */
    public Bundle getSavedInfoBundle() {

        Bundle mapBundle = saveStringMap2Bundle(mRedirectCommandMap);

        Bundle SMapBundle = saveStringMap2Bundle(SMAP$);
        Bundle SMap1Bundle = saveStringMap2Bundle(SMAP1$);

        Bundle networkManagerBundle = new Bundle();
        networkManagerBundle.putBundle("RedirectCommandMap", mapBundle);
        networkManagerBundle.putBundle("SMAP$", SMapBundle);
        networkManagerBundle.putBundle("SMAP1$", SMap1Bundle);

        networkManagerBundle.putBoolean("isUsingSslSocket", isUsingSslSocket);

        Bundle tmpServerIPBundle = saveHashtableWithinList(tmpServerIP);
        networkManagerBundle.putBundle("tmpServerIP", tmpServerIPBundle);

        networkManagerBundle.putBoolean("DEBUG", DEBUG);

        return networkManagerBundle;
    }

    /**
     * A missing "NetWorkManager" sub-bundle makes the log call throw NullPointerException. DEBUG
     * is worked out again from Logger.level, not from the saved value. Sockets are not rebuilt;
     * later connect calls create them from the restored address table.
     */
    public void restoreBundle(Bundle savedInfoBundle) {
        Bundle managerBundle = savedInfoBundle.getBundle("NetWorkManager");
        Logger.L("NetworkManager.restoreBundle() == " + managerBundle.toString());

        mRedirectCommandMap = (HashMap<String, String>) getPrimitiveHashMap(managerBundle, "RedirectCommandMap", String.class);

        SMAP$ = (HashMap<String, String>) getPrimitiveHashMap(managerBundle, "SMAP$", String.class);
        SMAP1$ = (HashMap<String, String>) getPrimitiveHashMap(managerBundle, "SMAP1$", String.class);

        isUsingSslSocket = managerBundle.getBoolean("isUsingSslSocket", false);
        tmpServerIP = getHashtableWithinList(managerBundle);

        DEBUG = Logger.level > 0 ? true : false;

        Logger.L("NetworkManager#isUsingSslSocket=" + isUsingSslSocket);
        Logger.L("===== dump tmpServerIP =====");
        Iterator<Map.Entry<String, ArrayList<String>>> iter = NetworkManager.this.tmpServerIP.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            String key = entry.getKey();
            ArrayList<String> val = entry.getValue();

            Logger.L("Server = " + key);
            for (String s : val) {
                Logger.L("-----> " + s);
            }

        }
        Logger.L("===========================");
    }

    /**
     * The timeout setters below change only an existing socket with that name and return false
     * when none matches. Sockets created later do not pick up these values.
     */
    public boolean setConnectTimeout(String serverName, int connectTimeout) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    socket.connectTimeout = connectTimeout;
                    return true;
                }
            }
        }
        return false;
    }

    public boolean setReadTimeout(String serverName, int sec) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    socket.readTimeout = sec;
                    return true;
                }
            }
        }

        return false;
    }

    public boolean setEchoTime(String serverName, int millis) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    socket.echoTime = millis;
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isConnect(String serverName) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    return socket.isConnected;
                }
            }
        }
        return false;
    }

    /**
     * Receives TP push messages in processContent; pushes that arrive before this is set throw
     * inside a try and are only printed.
     */
    public void setReceiver(IReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Stops the callback loop, drops queued packages, disconnects every socket and stops the
     * monitor, in that order. Clearing the static reference means the next getInstance builds a
     * new manager.
     */
    public void finish() {
        callbackRunning = false;
        dratetoPackageQueue.clear();
        disconnectAll();
        networkMonitor.stop();
        instance = null;
    }

    public void addObserver(IObserver o) {
        observers.add(o);
    }

    public void addObserverV2(IObserverV2 o) {
        observersV2.add(o);
    }

    public boolean hasObserver(IObserver o) {
        if (observers != null) {
            return observers.contains(o);
        }
        return false;
    }

    public boolean hasObserverV2(IObserverV2 o) {
        if (observersV2 != null) {
            return observersV2.contains(o);
        }
        return false;
    }

    public void removeAllObserver() {
        observers.removeAllElements();
    }

    public void removeAllObserverV2() {
        observersV2.removeAllElements();
    }

    public void removeObserver(IObserver o) {
        observers.remove(o);
    }

    public void removeObserverV2(IObserverV2 o) {
        observersV2.remove(o);
    }

    /**
     * Extra actions run on the same monitor, one after another with the built-in ones, so a slow
     * action delays heartbeats and timeouts.
     */
    public void addMonitorListener(IMonitorAction action) {
        networkMonitor.addActionListener(action);
    }

    private NetworkMonitor networkMonitor;

    public void setup(Context context) {
        this.context = context;

    }

    /**
     * Any value outside 1 to 5 is stored as 0, which getMTFIP treats as the file-backed list.
     */
    public void setTelecomID(int id) {
        if (id == 1) {
            telecomID = 1;
        } else if (id == 2) {
            telecomID = 2;
        } else if (id == 3) {
            telecomID = 3;
        } else if (id == 4) {
            telecomID = 4;
        } else if (id == 5) {
            telecomID = 5;
        } else {
            telecomID = 0;
        }
    }

    public int telecom() {
        return telecomID;
    }

    /**
     * Sets the send time and clears hasReceiveEcho before writing, so the echo-timeout clock
     * starts even if the write fails. RD2 sockets send nothing while RD2Smart's token() is 0.
     * Query and TP echoes use up a package number. A type not listed here leaves bytes null, and
     * null is passed to the socket write.
     */
    private boolean writeEcho(DratetoSocket socket) {
        if (socket.serverType.equals("RD2_SMART_SERVER") && (RD2Smart.getInstance().token() == 0)) {
            return false;
        }
        socket.beforeSendEchoTime = System.currentTimeMillis();
        socket.hasReceiveEcho = false;
        if (DEBUG) {
            Logger.L("serverName send echo==" + socket.beforeSendEchoTime + "==" + socket.serverName);
        }

        byte[] bytes = null;
        if (socket.serverType.equals("QUERY_SERVER") || socket.serverType.equals("TP_SERVER")) {
            bytes = TelegramUtility.getEchoCommandWrap(getPackageNo());
        } else if (socket.serverType.equals("PUSH_SERVER")) {
            bytes = TelegramUtility.getPushEchoCommandWrap();
        } else if (socket.serverType.equals("RDX_AUTH_SERVICE") || socket.serverType.equals("RDX_D2Q_SERVICE") || socket.serverType.equals("RDX_PUSH_MERGE_SERVICE") || socket.serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
            bytes = TelegramUtility.getRDXHeartbeatCommandWrap();
        } else if (socket.serverType.equals("RD2_SMART_SERVER")) {
            bytes = RD2Smart.getHeartbeatCommandWrap();
        }
        if (bytes != null) {
            totalPacket += bytes.length;
        }
        return socket.write(bytes);
    }

    /**
     * The session flag is set only after the frame was written, so a failed write makes the next
     * command try again.
     */
    private boolean writeSessionConnect(DratetoSocket socket, String serverType) {
        if (DEBUG) {
            Logger.L(socket.serverName, "send session connect==" + serverType, datatimeMargin);
        }
        byte data[] = TelegramUtility.getRDXSessionConnectCommandWrap(serverType);
        if (data != null) {
            totalPacket += data.length;
        }
        if (socket.write(data)) {

            TelegramUtility.setRDXSessionConnect(socket, serverType, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The server type comes from the fixed name table in getServerType.
     */
    public int connect(String serverName) {
        return connect(serverName, getServerType(serverName));
    }

    private boolean checkNetworkInfoTypeIsWifi(Context context) {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if ((networkInfo != null) && networkInfo.isAvailable() && networkInfo.isConnected() && (ConnectivityManager.TYPE_WIFI == networkInfo.getType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the socket on first use, taking addresses from "TLS" when isOpenSsl holds and from
     * the server's own entry otherwise. SOCKET_NO_IP is returned if that entry is missing. An
     * existing socket is started only when it is neither connected nor running. SOCKET_CONNECT is
     * returned whenever a socket exists, including when it was already connected.
     */
    public int connect(String serverName, String serverType) {
        if (DEBUG) {
            Logger.L("NetworkManager::connect(" + serverName + ")");
        }
        disconnectAll = false;

        int newServer = 0;
        DratetoSocket socket = getDratetoSocket(serverName);
        if (socket == null) {
            List<String> serverIps;
            if (isOpenSsl(serverType, serverName)) {
                serverIps = tmpServerIP.get("TLS");
            } else {
                serverIps = tmpServerIP.get(serverName);
            }

            if (serverIps == null) {
                return Network.SOCKET_NO_IP;
            }
            DratetoSocket[] newSocket;
            if (dratetoSocket == null) {
                newServer = 0;
                newSocket = new DratetoSocket[1];
            } else {
                DratetoSocket[] tmpSocket = dratetoSocket;
                newServer = tmpSocket.length;
                newSocket = new DratetoSocket[tmpSocket.length + 1];
                System.arraycopy(tmpSocket, 0, newSocket, 0, tmpSocket.length);
            }

            newSocket[newServer] = createSocket(serverType, serverName, serverIps);
            dratetoSocket = newSocket;

            socket = dratetoSocket[newServer];
        }

        if (!socket.isConnected) {
            if (!socket.isRunning()) {

                // Proxy rules: telecom 5 and 4 never use one. Telecom 1 uses one only off Wi-Fi
                // and only for names other than S and P. Telecom 2 uses one whenever it is off
                // Wi-Fi. Telecom 0 and 3 keep the socket's current setting. Example: telecom 1 on
                // mobile data connecting "E" turns the proxy on.
                if (telecomID == 5) {
                    socket.hasProxy = false;
                } else if (telecomID == 4) {
                    if (checkNetworkInfoTypeIsWifi(context)) {
                        socket.hasProxy = false;
                    } else {
                        socket.hasProxy = false;
                    }
                } else if (telecomID == 1) {
                    if (checkNetworkInfoTypeIsWifi(context)) {
                        socket.hasProxy = false;
                    } else {

                        if (serverName.equals("S") || serverName.equals("P")) {
                            socket.hasProxy = false;
                        } else {
                            socket.hasProxy = true;
                        }

                    }
                } else if (telecomID == 2) {
                    if (checkNetworkInfoTypeIsWifi(context)) {
                        socket.hasProxy = false;
                    } else {
                        socket.hasProxy = true;
                    }
                }
                socket.connect();
            }
        }
        return Network.SOCKET_CONNECT;
    }

    /**
     * Merges by key: lists in the argument replace stored lists with the same name, other stored
     * keys stay, and lists are kept by reference.
     */
    public void updateServerIP(Hashtable<String, ArrayList<String>> serverList) {
        if (serverList != null && !serverList.isEmpty()) {
            if (tmpServerIP == null) {
                tmpServerIP = new Hashtable<String, ArrayList<String>>();
            }
            Set<Map.Entry<String, ArrayList<String>>> entrySet = serverList.entrySet();
            for (Map.Entry<String, ArrayList<String>> entry : entrySet) {
                String key = entry.getKey();
                ArrayList<String> value = entry.getValue();
                tmpServerIP.put(key, value);
            }
        }
    }

    /**
     * Reconnects every known socket; the "ws" socket only while RD2Smart reports itself active.
     */
    public void connectAll() {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals("ws")) {
                    if (RD2Smart.getInstance().isActive()) {
                        connect(socket.serverName);
                    }
                } else {
                    connect(socket.serverName);
                }
            }
        }
    }

    /**
     * Sockets stay in the array, so connect or connectAll can start them again later.
     */
    public void disconnectAll() {
        if (DEBUG) {
            Logger.L("NetworkManager::disconnectAll()");
        }
        disconnectAll = true;
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                socket.disconnect();
            }
        }
    }

    public void disconnect(final String serverName) {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    socket.disconnect();
                    break;
                }
            }
        }
    }

    /**
     * Every socket other than S and P is dropped and created again from the current address table.
     * The loop runs over the array captured when it started, so replacing the field during the
     * loop does not disturb it.
     */
    public void disconnectAllConnetionExceptTW() {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                if ((!socket.serverName.equals("S")) && (!socket.serverName.equals("P"))) {
                    removeSocket(socket.serverName);
                    connect(socket.serverName);
                }
            }
        }

    }

    /**
     * index counts the non-TP sockets seen so far, which is the current socket's position in the
     * shrinking array. Example: [S,p,IPA,P]: S makes index 1, p is cut at 1 giving [S,IPA,P], IPA
     * is cut at 1 giving [S,P], and P makes index 2.
     */
    public void disconnectAndRemoveTP() {
        if (dratetoSocket != null) {
            int index = 0;
            for (DratetoSocket socket : dratetoSocket) {

                if (socket.serverType.equals("TP_SERVER")) {
                    disconnectTP = true;
                    socket.disconnect();
                    DratetoSocket[] tmpSocket = dratetoSocket;
                    dratetoSocket = new DratetoSocket[dratetoSocket.length - 1];
                    System.arraycopy(tmpSocket, 0, dratetoSocket, 0, index);
                    System.arraycopy(tmpSocket, index + 1, dratetoSocket, index, tmpSocket.length - index - 1);
                } else {
                    index++;
                }
            }

        }

    }

    public boolean needCheckChtLiteLogin() {
        return needCheckChtLiteLogin;
    }

    public void setNeedCheckChtLite(boolean needCheckChtLiteLogin) {
        this.needCheckChtLiteLogin = needCheckChtLiteLogin;
    }

    /**
     * Empties the list but keeps the key, so a later connect finds an empty list, not
     * SOCKET_NO_IP.
     */
    public void removeServerIP(String name) {
        if ((tmpServerIP != null) && (tmpServerIP.containsKey(name))) {
            tmpServerIP.get(name).clear();
        }
        return;
    }

    /**
     * Also clears every stored address, so later connect calls return SOCKET_NO_IP until addresses
     * are added again. Nothing happens when no socket array exists.
     */
    public void removeAllSocket() {
        if (dratetoSocket != null) {
            for (DratetoSocket socket : dratetoSocket) {
                socket.disconnect();
            }
            tmpServerIP.clear();
            dratetoSocket = null;
        }
    }

    /**
     * Listeners are detached from matching sockets before any of them is disconnected, and the
     * server's bit is cleared from disconnectServer directly. The array is rebuilt only when at
     * least one socket was removed.
     */
    public void removeSocket(String serverName) {
        if (dratetoSocket != null) {
            ArrayList<DratetoSocket> tmpList = new ArrayList<DratetoSocket>();

            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    socket.removeSocketListener();
                }
            }

            for (DratetoSocket socket : dratetoSocket) {
                if (socket.serverName.equals(serverName)) {
                    if (socket.isConnected) {
                        socket.disconnect();
                    }
                    for (int i = 0; i < Network.serverNames.length; i++) {

                        if (serverName.equals(Network.serverNames[i])) {
                            int temp = Network.serverNo[i];
                            if ((disconnectServer & temp) > 0) {
                                disconnectServer = disconnectServer - temp;

                                if (disconnectServer < 0)

                                {
                                    disconnectServer = 0;
                                }
                            }

                            break;
                        }
                    }
                } else {
                    tmpList.add(socket);
                }

            }

            if (tmpList.size() != dratetoSocket.length) {
                dratetoSocket = tmpList.toArray(new DratetoSocket[0]);

            }

        }
    }

    public void resetBackgroundTimer() {
        intoBackgroundTimeMillis = -1;
    }

    /**
     * Compare-and-set loop, so concurrent writers never get the same number. The first call
     * returns 1, and a counter at Integer.MAX_VALUE wraps to 0.
     */
    private int getPackageNo() {
        int cu;
        int ne;
        do {
            cu = packageNo.get();
            if (cu >= Integer.MAX_VALUE) {
                ne = 0;
            } else {
                ne = cu + 1;
            }
        } while (!packageNo.compareAndSet(cu, ne));
        return ne;

    }

    /**
     * createSocket gives each socket its own instance. Status changes are handled on the reporting
     * thread, while content is only queued for CallbackNotify.
     */
    private class DratetoSocketListener implements ISocketListener {

        @Override
        public void onNetworkStatusChanged(DratetoSocket socket) {
            if (DEBUG) {
                Logger.L("NetworkManager::connect:onNetworkStatusChanged(" + socket.serverName + ") == isConnected=" + socket.isConnected);
            }
            String serverType = socket.serverType;
            // Query, push, TP and RDX sockets send an echo right away and set checkConnected.
            // CHECK_CONNECT is reported now, and CONNECTED or CHECK_AUTHORIZE follows when the
            // echo reply arrives. RD2 sockets wait for their handshake acknowledgement.
            if (socket.isConnected) {
                if (serverType.equals("QUERY_SERVER") || serverType.equals("PUSH_SERVER") || serverType.equals("TP_SERVER")) {
                    socket.checkConnected = true;
                    writeEcho(socket);


                } else if (serverType.equals("RDX_AUTH_SERVICE") || serverType.equals("RDX_D2Q_SERVICE") || serverType.equals("RDX_PUSH_MERGE_SERVICE") || serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                    socket.checkConnected = true;
                    writeEcho(socket);
                }
                NetworkStatus status = new NetworkStatus();
                status.serverName = socket.serverName;
                status.status = NetworkStatus.CHECK_CONNECT;
                notifyNetworkStatus(status);
            } else {
                // Pending commands are dropped without a timeout callback, because the
                // reply-timeout action will no longer see them.
                Hashtable<String, Command> cbt = socket.callbackTable;
                if (cbt != null) {
                    cbt.clear();
                }
                socket.checkConnected = false;
                NetworkStatus status = new NetworkStatus();
                status.serverName = socket.serverName;
                status.status = NetworkStatus.DISCONNECT;
                notifyNetworkStatus(status);

            }
        }

        @Override
        public void onContent(DratetoPackage pkg) {
            NetworkManager.this.dratetoPackageQueue.offer(pkg);
        }

    }

    /**
     * Blocks the caller for 2 seconds before connecting. A socket with this name must already
     * exist, since its name is read right away. AUTO_RECONNECT is reported after connect returns,
     * whatever its result.
     */
    public void reconnect(String serverName) {
        DratetoSocket socket = getDratetoSocket(serverName);
        if (socket.serverName.equals("ws")) {
            if (!RD2Smart.getInstance().isActive()) {
                return;
            }
        }
        try {
            TimeUnit.MILLISECONDS.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (DEBUG) {
            Logger.L("NetworkManager::reconnect(" + socket.serverName + ")");
        }
        connect(serverName);
        NetworkStatus status = new NetworkStatus();
        status.serverName = socket.serverName;
        status.status = NetworkStatus.AUTO_RECONNECT;
        notifyNetworkStatus(status);
    }

    public DratetoSocket getDratetoSocket(String serverName) {
        if (dratetoSocket == null) {
            return null;
        }
        for (DratetoSocket socket : dratetoSocket) {
            if (socket.serverName.equals(serverName)) {
                return socket;
            }
        }
        return null;
    }

    /**
     * Keeps characters up to the first NUL: "AB\0C" gives "AB", and an empty or null source gives
     * "".
     */
    private String trimString(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        char[] strToChar = source.toCharArray();
        StringBuffer temp = new StringBuffer();
        for (char c : strToChar) {
            if (c == '\0') {
                break;
            }

            temp.append(c);
        }

        return temp.toString();
    }

    /**
     * The command is looked up by the header's serial number and removed from the table before the
     * message ID is checked. That happens even when the message carries no data for a callback.
     * Empty content is ignored. Heartbeat acknowledgements mark the echo as received, and a parsed
     * handshake reports CONNECTED.
     */
    public void processRD2Content(DratetoPackage pkg) {
        String serverName = pkg.serverName;
        String serverType = pkg.serverType;
        DratetoSocket socket = getDratetoSocket(serverName);
        if (pkg.content.length == 0) {
            return;
        }

        if (DEBUG) {
            Logger.L(serverName + "," + serverType, pkg.rd2Header.message_id + "," + TelegramUtility.readString(pkg.content), datatimeMargin);
        }

        DratetoPackage.RD2Header h = pkg.rd2Header;
        int msgID = h.message_id;

        Command command = null;
        String key = Integer.toString(h.serial_no);

        if (socket.callbackTable.containsKey(key)) {
            command = socket.callbackTable.get(key);
            socket.callbackTable.remove(key);
        }

        if (msgID == RD2Smart.GENERAL_ERROR_ACK) {
            if (command != null) {
                TelegramData error = RD2Smart.getInstance().parseGeneralError(pkg.content);
                if (error != null) {
                    try {
                        error.packageNo = pkg.rd2Header.serial_no;
                        command.callback.callback(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } else if (msgID == RD2Smart.HEARTBEAT_ACK) {
            if (RD2Smart.getInstance().parseHeartbeat(pkg.content)) {
                socket.hasReceiveEcho = true;
            }
        } else if (msgID == RD2Smart.HANDSHAKE_ACK) {
            if (RD2Smart.getInstance().parseHandshake(pkg.content)) {
                NetworkStatus status = new NetworkStatus();
                status.serverName = serverName;
                status.status = NetworkStatus.CONNECTED;
                notifyNetworkStatus(status);
            }
        } else if ((msgID == RD2Smart.GET_SETTING_FILE_ACK || msgID == RD2Smart.GET_ITEM_DATA_ACK || msgID == RD2Smart.SELECTED_STRATEGY_MATCH_ACK || msgID == RD2Smart.CUSTOMIZE_MATCH_REMOVED_ACK || msgID == RD2Smart.GROUP_SELECTED_STRATEGY_ACK || msgID == RD2Smart.SELECTED_CUSTOMIZE_MATCH_ACK || msgID == RD2Smart.STRATEGY_MATCH_ACK || msgID == RD2Smart.HISTORY_CUSTOMIZE_MATCH_REMOVED_REQ) || (msgID == RD2Smart.HISTORY_CUSTOMIZE_MATCH_REMOVED_ACK || msgID == RD2Smart.NEW_SELECTED_CUSTOMIZE_MATCH_ACK || msgID == RD2Smart.HISTORY_STRATEGY_MATCH_REQ || msgID == RD2Smart.HISTORY_STRATEGY_MATCH_ACK || msgID == RD2Smart.HISTORY_NEW_SELECTED_CUSTOMIZE_MATCH_REQ || msgID == RD2Smart.HISTORY_NEW_SELECTED_CUSTOMIZE_MATCH_ACK)) {
            // Data messages reach a callback only when a waiting command was found; otherwise they
            // are dropped.
            if (command != null) {
                try {
                    TelegramData data = RD2Smart.getInstance().getTelegramData(pkg.rd2Header, pkg.content);
                    command.callback.callback(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Handles query, push and TP packages. Echo replies are checked first for every type. After
     * that the server type picks request-reply matching, observer delivery or receiver delivery.
     */
    private void processContent(DratetoPackage pkg) {
        String serverName = pkg.serverName;
        String serverType = pkg.serverType;
        int[] header = pkg.packageHeader;
        byte[] data = pkg.content;
        if (data != null) {
            totalPacket += data.length;
        }

        // header[0] carries the package number used as the callback-table key, and header[2] the
        // message kind compared with Network codes.
        String packageNoStr = Integer.toString(header[0]);

        DratetoSocket socket = getDratetoSocket(serverName);

        if (header[2] == Network.S_C_ECHO) {
            socket.hasReceiveEcho = true;
            if (data == null) {
                return;
            }
            // Echo reply: 'T' (server time), 'I' or 'P' (private IP) key, value terminated by 0x02
            boolean startFlg = false;
            String needKey = "";
            String dataTime = "";
            int index;
            int startPoint = 0;
            // A key byte starts a field, and a 0x02 seen while a field is open ends it. Example: a
            // T value that converts to 1,000,500 ms when the local clock reads 1,000,000 sets
            // datatimeMargin to 500.
            for (index = 0; index < data.length; index++) {
                if ((data[index] == (byte) 0x54) || (data[index] == (byte) 0x49) || (data[index] == (byte) 0x50)) {
                    startPoint = index + 1;
                    needKey = String.valueOf((char) data[index]);
                    startFlg = true;
                }
                else if ((data[index] == 2) && startFlg) {
                    if ("T".equals(needKey)) {
                        startFlg = false;
                        dataTime = TelegramUtility.readString(data, startPoint, index - startPoint);
                        serverDateTime = dataTime;
                        datatimeMargin = TelegramUtility.getUTC(dataTime) - System.currentTimeMillis();
                    } else if ("I".equals(needKey)) {
                        startFlg = false;
                    } else if ("P".equals(needKey)) {
                        socket.currentPrivateIP = TelegramUtility.readString(data, startPoint, index - startPoint);
                    }
                }
            }

            // The first echo reply after a connect turns the tentative connection into CONNECTED
            // and resets the socket's reconnect counter.
            if (socket.checkConnected) {
                socket.checkConnected = false;
                socket.autoReconnectCount = 0;
                NetworkStatus status = new NetworkStatus();
                status.serverName = serverName;
                status.status = NetworkStatus.CONNECTED;
                notifyNetworkStatus(status);
            }

            return;

        }

        if (serverType.equals("QUERY_SERVER")) {
            // Removed whether or not a command was found, so a late duplicate reply finds nothing.
            Command processCommand = socket.callbackTable.get(packageNoStr);
            socket.callbackTable.remove(packageNoStr);
            if (processCommand != null) {
                try {
                    pkg.funcId = processCommand.funcId;
                    processCommand.callback.callback(new DratetoParser().getTelegramData(pkg));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (serverType.equals("PUSH_SERVER")) {
            // These two message kinds are acknowledged by doing nothing.
            if ((header[2] == Network.S_C_REPREQ) || (header[2] == Network.S_C_DEREGDATA)) {

            } else {
                if (header[2] == Network.S_C_PUSHDATA) {
                    if (data == null) {
                        Logger.L("push data is null");
                        return;
                    }
                    // Push layout: an id length at offset 11 and a content length at offset 15 in
                    // a 19-byte header, then the id, then the content. isValidPushSegment rejects
                    // lengths that would read past the array.
                    if (data.length < 19) {
                        Logger.L("push data is too short");
                        return;
                    }

                    int idLength = TelegramUtility.getIntegerFromBytes(data, 11);
                    int contentLength = TelegramUtility.getIntegerFromBytes(data, 15);

                    if (!isValidPushSegment(data, idLength, contentLength)) {
                        Log.e("NetCore", "Receive Push error , invalid length.{id=" + idLength + ",length=" + contentLength + ",size=" + data.length + "}");
                        return;
                    }

                    // When the first three bytes match this fixed marker, the content after the id
                    // goes to observers as text, unchanged.
                    if ((data[0] == 77) && (data[1] == 83) && (data[2] == 71)) {
                        try {
                            // Lengths of 9999999 or more are refused so that no huge buffer is
                            // allocated.
                            if (contentLength >= 9999999) {
                                Log.e("NetCore", "***********************************");
                                Log.e("NetCore", "Receive Push(MSG) error , might cause out of memory.{length=" + contentLength + "}");
                                Log.e("NetCore", "***********************************");
                                return;
                            }
                            Enumeration<IObserver> elements = observers.elements();

                            while (elements.hasMoreElements()) {
                                IObserver observer = elements.nextElement();
                                observer.pushMessage(serverName, TelegramUtility.readString(TelegramUtility.readBytes(data, idLength + 19, contentLength)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String id = TelegramUtility.readString(data, 19, idLength);
                        // The first 4 content bytes are skipped. Example: contentLength 104 gives
                        // a 100-byte body starting at idLength + 23.
                        int bodyLength = contentLength - 4;

                        if (bodyLength < 0) {
                            Log.e("NetCore", "Receive Push error , invalid length.{length=" + contentLength + "}");
                            return;
                        }

                        if (bodyLength >= 9999999) {
                            Log.e("NetCore", "***********************************");
                            Log.e("NetCore", "Receive Push error , might cause out of memory.{length=" + contentLength + "}");
                            Log.e("NetCore", "***********************************");
                            return;
                        }
                        byte[] body = TelegramUtility.readBytes(data, idLength + 19 + 4, bodyLength);

                        // A six-byte leading marker means the body is handed to pushAlarm as raw
                        // bytes, not decompressed.
                        if ((data[0] == 83) && (data[1] == 84) && (data[2] == 75) && (data[3] == 69) && (data[4] == 88) && (data[5] == 83)) {

                            try {
                                Enumeration<IObserver> elements = observers.elements();

                                while (elements.hasMoreElements()) {
                                    IObserver observer = elements.nextElement();
                                    observer.pushAlarm(serverName, id, body);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            // The first 19 bytes are compared with "@" plus the product id from
                            // resources. A match sends the content after the id to the V2
                            // observers as text.
                            String prodID = "@" + context.getResources().getString(R.string.prod_id);
                            if (TelegramUtility.readString(pkg.content, 0, 19).startsWith(prodID)) {

                                try {

                                    if (contentLength >= 9999999) {
                                        Log.e("NetCore", "***********************************");
                                        Log.e("NetCore", "Receive Push(SubBrokerage) error , might cause out of memory.{length=" + contentLength + "}");
                                        Log.e("NetCore", "***********************************");
                                        return;
                                    }

                                    Enumeration<IObserverV2> elements2 = observersV2.elements();

                                    while (elements2.hasMoreElements()) {
                                        IObserverV2 v2 = elements2.nextElement();
                                        v2.pushMessage(prodID, serverName, TelegramUtility.readString(pkg.content, idLength + 19, contentLength));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // The 4 bytes after the id give the size after decompression.
                                    // If decompression fails the push is dropped.
                                    int size = TelegramUtility.getIntegerFromBytes(pkg.content, idLength + 19);
                                    body = TelegramUtility.uncompress(body, size);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                                Vector<IObserver> tmpObservers = observers;
                                if (tmpObservers != null) {
                                    try {

                                        Enumeration<IObserver> elements = tmpObservers.elements();

                                        while (elements.hasMoreElements()) {
                                            IObserver observer = elements.nextElement();
                                            observer.pushAlarm(serverName, id, body);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (serverType.equals("TP_SERVER")) {
            if ((header[2] == Network.S_C_REPREQ) || (header[2] == Network.S_C_DEREGDATA)) {

            } else if (header[2] == Network.S_C_PUSHDATA) {
                // Same header checks as for PUSH_SERVER. Each text field is cut at its first NUL
                // before being placed in the map.
                if (data == null || data.length < 19) {
                    Logger.L("push data is too short");
                    return;
                }
                int idLength = TelegramUtility.getIntegerFromBytes(data, 11);
                int contentLength = TelegramUtility.getIntegerFromBytes(data, 15);
                if (!isValidPushSegment(data, idLength, contentLength)) {
                    Log.e("NetCore", "Receive Push error , invalid length.{id=" + idLength + ",length=" + contentLength + ",size=" + data.length + "}");
                    return;
                }
                Hashtable<String, String> message = new Hashtable<String, String>();
                message.put("ServerName", serverName);
                message.put("SecuritiesID", trimString(TelegramUtility.readString(data, 0, 11)));
                message.put("ID", trimString(TelegramUtility.readString(data, 19, idLength)));
                message.put("MSG", trimString(TelegramUtility.readString(data, idLength + 19, contentLength)));
                try {
                    receiver.onMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Replies carry a check code worked out from the original telegram, set on the
                // package before parsing.
                Command processCommand = socket.callbackTable.get(packageNoStr);
                socket.callbackTable.remove(packageNoStr);
                if (processCommand != null) {
                    try {
                        pkg.funcId = processCommand.funcId;
                        pkg.clientSendChkCode = processCommand.checkCode;
                        String telegram = processCommand.telegram;
                        pkg.checkCode = pkg.obtainAndSetupCheckCode(telegram);
                        DratetoParser parser = new DratetoParser();
                        TelegramData details = parser.getTelegramData(pkg);
                        processCommand.callback.callback(details);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Example: 119 bytes with idLength 20 and contentLength 80 passes, since 20 ≤ 100 and 80 ≤ 80;
     * contentLength 81 fails. Comparing with subtraction avoids int overflow from adding two large
     * lengths.
     */
    private static boolean isValidPushSegment(byte[] data, int idLength, int contentLength) {
        return idLength >= 0 && contentLength >= 0 && idLength <= data.length - 19 && contentLength <= data.length - 19 - idLength;
    }

    /**
     * Routes by routeId: system routes at or above RDX_ROUTE_SYS_INT carry session and echo
     * control, and the auth, D2Q and push routes carry replies. Empty content is ignored.
     */
    public void processRDXContent(DratetoPackage pkg) {
        String serverName = pkg.serverName;
        String serverType = pkg.serverType;

        if (pkg.content.length == 0) {
            return;
        }
        if (DEBUG) {
            Logger.L(serverName + "," + serverType, TelegramUtility.readString(pkg.content), datatimeMargin);
        }
        DratetoSocket socket = getDratetoSocket(serverName);
        if (pkg.routeId >= TelegramUtility.RDX_ROUTE_SYS_INT) {
            byte[] data = pkg.content;
            // A first byte of 3, or 6 with a non-zero status short at offset 2, marks that session
            // closed, so the next write sends a session-connect frame again.
            if (data[0] == 3) {
                TelegramUtility.setRDXSessionConnect(socket, pkg.routeId - TelegramUtility.RDX_ROUTE_SYS_INT, false);
            } else if (data[0] == 6) {
                int value = TelegramUtility.getShortFromBytes(data, 2);
                if (value != 0) {
                    TelegramUtility.setRDXSessionConnect(socket, pkg.routeId - TelegramUtility.RDX_ROUTE_SYS_INT, false);
                }
            } else if (data[0] == 0x04) {
                // Echo reply: 17 bytes of time from offset 3, of which the first 16 characters are
                // used. An optional trailer after offset 24 gives a new interval that becomes both
                // echoTime and checkConnectStatusTime. A non-numeric trailer makes parseInt throw,
                // which is caught by the callback loop.
                if ((data.length >= 20) && (data[1] == 0x74) && (data[2] == 0x03)) {
                    socket.hasReceiveEcho = true;
                    String dataTime = TelegramUtility.readString(data, 3, 17);
                    if ((data.length > 24) && (data[21] == 0x68) && (data[22] == 0x62) && (data[23] == 0x03)) {
                        String echoTime = TelegramUtility.readString(data, 24, data.length - 24);
                        socket.checkConnectStatusTime = socket.echoTime = Integer.parseInt(echoTime);
                    }
                    serverDateTime = dataTime.substring(0, 16);
                    datatimeMargin = TelegramUtility.getUTC(serverDateTime) - System.currentTimeMillis();

                    // For RDX sockets the first echo moves the state to CHECK_AUTHORIZE, not
                    // CONNECTED; CONNECTED waits for the auth reply.
                    if (socket.checkConnected) {
                        socket.checkConnected = false;
                        socket.autoReconnectCount = 0;
                        NetworkStatus status = new NetworkStatus();
                        status.serverName = serverName;
                        status.status = NetworkStatus.CHECK_AUTHORIZE;
                        notifyNetworkStatus(status);
                    }
                }
            }
        } else if (pkg.routeId == TelegramUtility.RDX_ROUTE_AUTH_INT) {
            // Only rc "000" under root authorizes. Any other value, or any parse failure, clears
            // isAuthorized, and CONNECTED is reported only on success.
            String content = "";
            try {
                content = new String(pkg.content);
                JSONObject json;
                json = new JSONObject(content);
                String rc = json.getJSONObject("root").getString("rc");
                if (rc.equals("000")) {
                    socket.isAuthorized = true;
                } else {
                    socket.isAuthorized = false;
                }
            } catch (Exception e) {
                socket.isAuthorized = false;
            }
            if (socket.isAuthorized) {
                NetworkStatus status = new NetworkStatus();
                status.serverName = serverName;
                status.status = NetworkStatus.CONNECTED;
                notifyNetworkStatus(status);
            }
        } else if (pkg.routeId == TelegramUtility.RDX_ROUTE_D2Q_INT) {
            DratetoParser parser = new DratetoParser();
            TelegramData details = parser.getD2QData(pkg);
            String packageNoStr = Integer.toString(details.packageNo);
            Command processCommand = socket.callbackTable.get(packageNoStr);
            socket.callbackTable.remove(packageNoStr);
            if (processCommand != null) {
                ICallback callback = processCommand.callback;
                if (callback != null) {
                    try {
                        callback.callback(details);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if ((pkg.routeId == TelegramUtility.RDX_ROUTE_PUSH_MERGE_INT) || (pkg.routeId == TelegramUtility.RDX_ROUTE_PUSH_BATCH_INT)) {
            DratetoParser parser = new DratetoParser();
            TelegramData details = parser.getPushData(pkg);
            // For these push IDs, each record's value under key "0000" becomes the alarm id.
            // Example: 10 bytes with a separator at index 4 give a first record of bytes 0 to 3
            // and a last record of bytes 5 to 9, where the final index adds one to the length.
            if ((details.telegramID != null) && (details.telegramID.equals("p") || details.telegramID.equals("b") || details.telegramID.equals("m") || details.telegramID.equals("q"))) {
                try {
                    // Records are separated by 0x01; inside a record key 0x03 value 0x02
                    byte[] mRealContent = details.content;
                    byte[] tempMRData = null;
                    int startIndex = 0;
                    for (int i = 0; i < mRealContent.length; i++) {
                        if ((mRealContent[i] == (byte) 0x01) || (i == (mRealContent.length - 1))) {
                            int mREcopyLength = i - startIndex;
                            if (i == (mRealContent.length - 1)) {
                                mREcopyLength = mREcopyLength + 1;
                            }

                            String result = null;
                            String accountKey = null;
                            int index;
                            int start = startIndex;
                            for (index = start; index < mRealContent.length; index++) {
                                if (mRealContent[index] == (byte) 0x03) {
                                    accountKey = TelegramUtility.readString(mRealContent, start, index - start);
                                    start = index + 1;

                                } else if (mRealContent[index] == (byte) 0x02) {
                                    String value = TelegramUtility.readString(mRealContent, start, index - start);
                                    if ((accountKey != null) && accountKey.equals("0000")) {
                                        result = value;
                                        break;
                                    }
                                    accountKey = null;
                                    start = index + 1;
                                }
                            }
                            tempMRData = new byte[mREcopyLength];
                            System.arraycopy(mRealContent, startIndex, tempMRData, 0, mREcopyLength);
                            startIndex = i + 1;
                            Enumeration<IObserver> e = observers.elements();
                            while (e.hasMoreElements()) {
                                IObserver observer = e.nextElement();
                                observer.pushAlarm(serverName, result, tempMRData);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // pushCommand is preferred while set and is never cleared here. The reply's
                // telegramID becomes the command text before '?', so "Q01?x=1" gives "Q01".
                Command processCommand;
                if (pushCommand != null) {
                    processCommand = getPushCommand();
                } else {
                    String packageNoStr = Integer.toString(details.packageNo);
                    processCommand = socket.callbackTable.get(packageNoStr);
                    socket.callbackTable.remove(packageNoStr);
                }
                if (processCommand != null) {
                    if (processCommand.callback != null) {
                        try {
                            int i = processCommand.telegram.indexOf("?");
                            if (i > 0) {
                                details.telegramID = processCommand.telegram.substring(0, i);
                            }
                            processCommand.callback.callback(details);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs at background priority and sleeps 10 ms whenever the queue is empty. Every callback
     * runs on this one thread, so a slow callback delays all later packages. Exceptions are caught
     * per package so the loop keeps going.
     */
    private class CallbackNotify implements Runnable {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (callbackRunning) {
                try {
                    DratetoPackage pkg = null;
                    pkg = NetworkManager.this.dratetoPackageQueue.poll();
                    if (null == pkg) {
                        TimeUnit.MILLISECONDS.sleep(10);
                        continue;
                    }
                    if (pkg.serverType.equals("QUERY_SERVER") || pkg.serverType.equals("PUSH_SERVER") || pkg.serverType.equals("TP_SERVER")) {

                        processContent(pkg);

                    } else if (pkg.serverType.equals("RDX_AUTH_SERVICE") || pkg.serverType.equals("RDX_D2Q_SERVICE") || pkg.serverType.equals("RDX_PUSH_MERGE_SERVICE") || pkg.serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                        processRDXContent(pkg);
                    } else if (pkg.serverType.equals("RD2_SMART_SERVER")) {
                        processRD2Content(pkg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Each comma-separated address is appended to the "Proxy" list, duplicates included. Only
     * sockets created afterwards get these addresses.
     */
    public void setProxyIP(String proxyIP) {
        if (TextUtils.isEmpty(proxyIP)) {
            return;
        }
        String[] proxy = proxyIP.split(",");
        for (int i = 0; i < proxy.length; i++) {
            if (tmpServerIP.containsKey("Proxy")) {
                tmpServerIP.get("Proxy").add(proxy[i]);
            } else {
                ArrayList<String> ips = new ArrayList<String>();
                ips.add(proxy[i]);
                tmpServerIP.put("Proxy", ips);
            }
        }
    }

    /**
     * Appends to the named list, creating it if needed. Any "TLS" key switches on
     * isUsingSslSocket.
     */
    public void addServerIP(String serverName, String serverIP) {
        if (tmpServerIP != null) {
            if (tmpServerIP.containsKey(serverName)) {
                tmpServerIP.get(serverName).add(serverIP);
            } else {
                ArrayList<String> ips = new ArrayList<String>();
                ips.add(serverIP);
                tmpServerIP.put(serverName, ips);
            }

            if (hasTLS() == true) {
                isUsingSslSocket = true;
            }
        }
    }

    /**
     * Empties the current table before adopting the given table by reference.
     */
    public void setServerIP(Hashtable<String, ArrayList<String>> list) {
        tmpServerIP.clear();
        tmpServerIP = list;
        if (hasTLS() == true) {
            isUsingSslSocket = true;
        }
    }


    public void setRedirectCommandMap(HashMap<String, String> map) {
        mRedirectCommandMap = map;
    }

    public String checkServerName(String address) {
        if (mRedirectCommandMap == null || mRedirectCommandMap.size() <= 0) {
            return "";
        }
        String result = "";
        if (mRedirectCommandMap.containsKey(address)) {
            String serverNameRedirectTo = mRedirectCommandMap.get(address);
            if (hasSocket(serverNameRedirectTo)) {
                result = serverNameRedirectTo;
            }
        }
        return result;
    }

    /**
     * A null table is saved as an empty bundle so that restore finds an entry.
     */
    private Bundle saveHashtableWithinList(Hashtable<String, ArrayList<String>> table) {
        if (table == null) {
            table = new Hashtable<String, ArrayList<String>>();
        }
        Bundle tableBundle = new Bundle();
        for (Map.Entry<String, ArrayList<String>> entry : table.entrySet()) {
            tableBundle.putStringArrayList(entry.getKey(), entry.getValue());
        }

        return tableBundle;
    }

    /**
     * Reads the "tmpServerIP" sub-bundle; a missing or empty one gives an empty table.
     */
    public static Hashtable<String, ArrayList<String>> getHashtableWithinList(Bundle bundle) {
        Hashtable<String, ArrayList<String>> hashtable = new Hashtable<String, ArrayList<String>>();
        Bundle tmpServerIPBundle = bundle.getBundle("tmpServerIP");
        if (tmpServerIPBundle != null && !tmpServerIPBundle.isEmpty()) {
            for (String s : tmpServerIPBundle.keySet()) {
                ArrayList<String> serverIPs = tmpServerIPBundle.getStringArrayList(s);
                Logger.L("===> tmpServerIP : " + s + "->" + serverIPs);
                hashtable.put(s, serverIPs);
            }
        }

        return hashtable;
    }

    private Bundle saveStringMap2Bundle(Map<String, String> sMap) {
        if (sMap == null) {
            sMap = new HashMap<String, String>();
        }

        Bundle mapBundle = new Bundle();

        Set<Map.Entry<String, String>> entrySet = sMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            mapBundle.putString(entry.getKey(), entry.getValue());
        }
        return mapBundle;
    }

    /**
     * Keys come back in bundle order into a LinkedHashMap. A stored value of the wrong class makes
     * cast throw ClassCastException.
     */
    public static <V> Map<String, V> getPrimitiveHashMap(Bundle backupBundle, String tag, Class<V> clazz) {
        Bundle mapBundle = backupBundle.getBundle(tag);
        Map<String, V> map = new LinkedHashMap<String, V>();
        if (mapBundle != null && mapBundle.size() > 0) {
            for (String key : mapBundle.keySet()) {
                V object = clazz.cast(mapBundle.get(key));
                map.put(key, object);
            }
        }

        return map;
    }

    /**
     * Fixed name-to-type table. The "IP" pattern must match the whole name, and any unlisted name
     * gives null.
     */
    private String getServerType(String targetServerName) {
        if (targetServerName.equals("S") || targetServerName.equals("E") || targetServerName.equals("HKQ") || targetServerName.equals("DHKQ") || targetServerName.equals("SSQ") || targetServerName.equals("DSSQ") || targetServerName.equals("USQ") || targetServerName.equals("DUSQ")) {
            return "QUERY_SERVER";
        } else if (targetServerName.equals("P") || targetServerName.equals("e") || targetServerName.equals("HKP") || targetServerName.equals("DHKP") || targetServerName.equals("SSP") || targetServerName.equals("DSSP") || targetServerName.equals("USP") || targetServerName.equals("DUSP")) {
            return "PUSH_SERVER";
        } else if (targetServerName.equals("p") || targetServerName.matches("^IP[A-Za-z0-9]")
        ) {
            return "TP_SERVER";
        } else if (targetServerName.equals("ws")) {
            return "RD2_SMART_SERVER";
        }
        return null;
    }

    private boolean hasTLS() {
        boolean result = false;
        if (tmpServerIP != null && !tmpServerIP.isEmpty()) {
            result = tmpServerIP.containsKey("TLS");
        }
        return result;
    }

    /**
     * Picks the TLS socket class when isOpenSsl holds, copies the addresses into the socket, and
     * adds the proxy list when one exists.
     */
    private DratetoSocket createSocket(String serverType, String serverName, List<String> serverIPs) {
        boolean openSslSocket = isOpenSsl(serverType, serverName);

        Logger.L("networkManager.createSocket(" + serverType + ", " + serverName + ")");
        Logger.L("[" + serverName + "]openSslSocket=" + openSslSocket);
        for (String s : serverIPs) {
            Logger.L("-----> " + s);
        }

        DratetoSocket newSocket = null;

        DratetoSocketListener listener = new DratetoSocketListener();
        if (openSslSocket) {
            newSocket = new DratetoTlsSyncSocketV2(context, listener);
        } else {
            newSocket = new DratetoSocket(context, listener);
        }
        newSocket.serverType = serverType;
        newSocket.serverName = serverName;
        newSocket.addServerIP(serverIPs.toArray(new String[serverIPs.size()]));

        if (tmpServerIP.containsKey("Proxy")) {
            List<String> proxyIPs = tmpServerIP.get("Proxy");
            newSocket.addProxyIP(proxyIPs.toArray(new String[proxyIPs.size()]));
        }

        return newSocket;
    }

    /**
     * True only for type TP_SERVER, name exactly "p", and isUsingSslSocket set. Example:
     * ("TP_SERVER", "IPA") gives false.
     */
    private boolean isOpenSsl(String serverType, String serverName) {
        boolean openSslSocket = true;
        if (TextUtils.isEmpty(serverType) || TextUtils.isEmpty(serverName) || (!serverType.equals("TP_SERVER") || !serverName.equals("p")) || (isUsingSslSocket == false)) {
            openSslSocket = false;
        }
        return openSslSocket;
    }

    /**
     * Going to the foreground cancels the background timer, then either reconnects every socket or
     * just "S" plus, if containP is set, "p". Going to the background only records the time used
     * by the monitor's 15-second rule.
     */
    public void notifyAppLifecycle(boolean isForeground, boolean connectAll, boolean containP) {
        if (isForeground) {
            intoBackgroundTimeMillis = -1;

            if (connectAll) {
                connectAll();
            } else {
                connect("S");
                if (containP) {
                    connect("p");
                }
            }
        } else {
            intoBackgroundTimeMillis = System.currentTimeMillis();
        }

    }
}
