/*
 * Runs a polled state machine on a worker thread. run repeats until flowStatus is THREAD_END,
 * sleeping while it is THREAD_WAIT and otherwise calling onFlow, which does one step and sets the
 * next state. The steps shown are a network check, choosing server URLs, and an HTTP request whose
 * callbacks move flowStatus on; a successful response goes to receiveAuthInfo. Listener callbacks
 * are posted through a Handler, so they run on that Handler's Looper thread rather than on the
 * worker thread, while flowStatus is written by both the loop and the HTTP callbacks.
 */
package com.drateto.loginflow;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public class FlowManagerRDX extends FlowManager {

    /**
     * Message codes for the handler below: the notify* methods post the first three with a
     * FlowState or String payload, and onFlow posts HANDLER_NO_ONLINE as an empty message.
     */
    private static final int HANDLER_FLOW_STATUS = 0;
    private static final int HANDLER_FLOW_EXIT = 1;
    private static final int HANDLER_FLOW_ACTION = 2;
    private static final int HANDLER_NO_ONLINE = 6;

    private MariaBackData mMariaBackData = new MariaBackData();

    private MariaGetFiles mMariaGetFiles = new MariaGetFiles();
    private MariaGetUserId mMariaGetUserId = new MariaGetUserId();

    /**
     * The anonymous Handler keeps an implicit reference to this manager, and its no-argument
     * constructor binds it to the Looper of the thread that constructs the manager.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case drops its message when statusListener is null.
            if (msg.what == HANDLER_FLOW_STATUS) {
                if (statusListener != null) {
                    FlowState state = (FlowState) msg.obj;
                    statusListener.onFlowStatusChanged(state);
                }
            } else if (msg.what == HANDLER_FLOW_EXIT) {
                if (statusListener != null) {
                    String str = (String) msg.obj;
                    statusListener.onFlowNotifyExit(str);
                }
            } else if (msg.what == HANDLER_FLOW_ACTION) {
                if (statusListener != null) {
                    FlowState state = (FlowState) msg.obj;
                    statusListener.onFlowStatusAction(state);
                }
            } else if (msg.what == HANDLER_NO_ONLINE) {
                if (statusListener != null) {
                    statusListener.onFlowNotifyExit(settings.getMessage("NO_APN_SETTING"));
                }
            }
        }
    };

    public MariaBackData getMariaBackData() {
        return mMariaBackData;
    }

    public MariaGetUserId getMariaGetUserId() {
        return mMariaGetUserId;
    }

    @Override
    public String[] getServerDomains() {
        byte[] ipb = DBUtility.loadDataFromSQLlite(settings.context, settings.prodID
                + "_GETSERVER_IP");
        String getserver_ip = null;
        if (ipb != null) {
            getserver_ip = DBUtility.readString(ipb);
        }

        String[] serverUrls;
        if (getserver_ip != null && !getserver_ip.equals("")) {
            serverUrls = new String[]{"https://" + getserver_ip + Maria.API_GetMaria};
        } else {
            serverUrls = new String[]{Maria.Server + Maria.API_GetMaria};
        }

        // serverIndex comes from the value receiveAuthInfo saves for the "INTERNET" source, minus
        // one, so a stored "3" gives 2; with nothing stored it is -1.
        ipb = DBUtility.loadDataFromSQLlite(settings.context, domainIndexNames[1]);
        if (ipb != null) {
            serverIndex = Integer.parseInt(DBUtility.readString(ipb)) - 1;
        } else {
            serverIndex = -1;
        }
        return serverUrls;
    }

    @Override
    public String getServerParam(String uid) {
        // pid, name, ver and hid are URL-encoded, while platform, device and uid are appended as
        // they are; uid is added only when it is non-empty.
        StringBuilder param = new StringBuilder();
        param.append("?pid=");
        param.append(FlowAssist.getURLEncode(settings.prodID));
        param.append("&name=");
        param.append(FlowAssist.getURLEncode(settings.packageName));
        param.append("&ver=");
        param.append(FlowAssist.getURLEncode(settings.versionName));
        param.append("&platform=");
        param.append(Maria.Platform);
        param.append("&device=");
        param.append(Maria.Device);
        param.append("&hid=");
        param.append(FlowAssist.getURLEncode(settings.IMEI));
        if (uid != null && uid.length() > 0) {
            param.append("&uid=");
            param.append(uid);
        }
        return param.toString();
    }

    @Override
    public void notifyExit(String msg) {
        // Posting rather than calling lets any thread report; the listener sees the message later
        // on the handler's thread.
        Message objMsg = handler.obtainMessage(HANDLER_FLOW_EXIT, msg);
        handler.sendMessage(objMsg);
    }

    @Override
    public void notifyStatusAction(FlowState state) {
        Message objMsg = handler.obtainMessage(HANDLER_FLOW_ACTION, state);
        handler.sendMessage(objMsg);
    }

    @Override
    public void notifyStatusChanged(FlowState state) {
        Message objMsg = handler.obtainMessage(HANDLER_FLOW_STATUS, state);
        handler.sendMessage(objMsg);
    }

    protected void onFlow() {
        // Each call handles only the current state. Steps that start asynchronous work first set
        // THREAD_WAIT, so the loop sleeps until a callback writes a new state. A state with no
        // branch here leaves flowStatus unchanged, and run calls onFlow again at once.
        FlowAssist.Logger.debug("FlowManagerRDX appInitFlow=" + flowStatus);
        if (FlowState.THREAD_CHECK_NETWORK_STATUS == flowStatus) {
            notifyStatusChanged(new FlowState(flowStatus));
            if (FlowAssist.isNetworkAvailable(settings.context)) {
                flowStatus = FlowState.THREAD_GET_SERVER_INFO;
            } else {
                flowStatus = FlowState.THREAD_END;
                handler.sendEmptyMessage(HANDLER_NO_ONLINE);
            }
        } else if (FlowState.THREAD_GET_SERVER_INFO == flowStatus) {
            serverUrls = this.getServerDomains();
            flowStatus = FlowState.THREAD_GET_SERVER_OR_TELE_AIUTHORIZE;
        } else if (FlowState.THREAD_GET_SERVER_OR_TELE_AIUTHORIZE == flowStatus) {
            notifyStatusChanged(new FlowState(flowStatus));
            // THREAD_WAIT is set before the request so that a state written by the callback is not
            // overwritten afterwards.
            flowStatus = FlowState.THREAD_WAIT;
            sendGetServerAndTelecomAuthorizeCommand(null);
        } else if (FlowState.THREAD_FINANCE_SOCKET_CONNECT == flowStatus) {
            notifyStatusChanged(new FlowState(flowStatus));
            flowStatus = FlowState.THREAD_WAIT;
            notifyStatusAction(new FlowState(FlowState.ACTION_SOCKET_CONNECT));
        } else if (FlowState.THREAD_GET_FILES == flowStatus) {
            flowStatus = FlowState.THREAD_WAIT;
            FlowManager.getInstance().setStartFlow(FlowState.DOWNLOAD_FILES_FLOW);
            mMariaGetFiles.init();
        } else if (FlowState.THREAD_GET_USER_ID == flowStatus) {
            flowStatus = FlowState.THREAD_WAIT;
            mMariaGetUserId.send();
        }
    }

    private void sendGetServerAndTelecomAuthorizeCommand(String uid) {
        telegramSender.sendHttpRequest(getServerUrl(uid).toString(), false,
                new FlowAssist.HttpCallback() {
                    @Override
                    public void onHttpCallback(String respBody, byte[] respByte) {
                        receiveAuthInfo("INTERNET", respBody, null, "3G");
                    }

                    @Override
                    public void onHttpException(String requestUrl, String errorMsg) {
                        // retryCount is not changed here. While it is at most the URL count, the
                        // state goes back to the request step and onFlow sends again; with one URL
                        // that happens for counts 0 and 1. Otherwise the flow ends and the error
                        // text goes to the listener.
                        if (retryCount <= serverUrls.length) {
                            flowStatus = FlowState.THREAD_GET_SERVER_OR_TELE_AIUTHORIZE;
                        } else {
                            flowStatus = FlowState.THREAD_END;
                            TeleCharge.setShowTele(settings.context, true);
                            notifyExit(errorMsg);
                        }
                    }
                });
    }

    @Override
    public void receiveAuthInfo(String fromwhere, String getserverjson, byte[] bytes,
                                String typeName) {
        // The source name selects a slot in domainIndexNames, and any name not listed falls back
        // to 0 like "CHINA"; "FET" gives 5. The current serverIndex is saved there as decimal
        // text.
        int type = 0;
        if (fromwhere.equalsIgnoreCase("CHINA")) {
            type = 0;
        } else if (fromwhere.equalsIgnoreCase("INTERNET")) {
            type = 1;
        } else if (fromwhere.equalsIgnoreCase("QMA")) {
            type = 3;
        } else if (fromwhere.equalsIgnoreCase("CHT")) {
            type = 4;
        } else if (fromwhere.equalsIgnoreCase("FET")) {
            type = 5;
        } else if (fromwhere.equalsIgnoreCase("TCC")) {
            type = 6;
        }
        DBUtility.saveDataToSQLlite(settings.context, domainIndexNames[type],
                DBUtility.readBytes(Integer.toString(serverIndex)));

        // When parsing succeeds but TeleCharge.getCharge() is not 0, nothing is posted and
        // flowStatus is left unchanged. A parse failure posts the exit message before ending the
        // loop.
        if (mMariaBackData.parseData(settings, getserverjson)) {
            if (TeleCharge.getCharge() == 0) {
                notifyStatusAction(new FlowState(FlowState.ACTION_SET_SERVER_IP));
            }
        } else {
            TeleCharge.setShowTele(settings.context, true);
            notifyExit(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
            flowStatus = FlowState.THREAD_END;
        }
    }

    @Override
    public void run() {
        // THREAD_END is the only way out; an interrupt during the 200 ms sleep is printed and the
        // loop continues.
        while (true) {
            if (FlowState.THREAD_END == flowStatus) {
                break;
            }
            if (FlowState.THREAD_WAIT == flowStatus) {
                try {
                    TimeUnit.MILLISECONDS.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else {
                onFlow();
            }
        }
    }
}
