/*
 * Carries one outgoing request: the target server, a command code, the payload as text or bytes,
 * timing, priority and the ICallback to notify. RD2_REQ pairs a message id with a raw body.
 */
package com.drateto.network;

public class Command {
    public static int FRONT_RUN = 1;
    public static int BACKGROUND_RUN = 99;

    public String serverName;
    public String serverType;
    public int command;
    public String telegram;
    public byte[] byteCommand;
    public String telegramType;
    public String checkCode;
    public long sendCommandTime;
    public int priority;
    public ICallback callback;
    public int packageNo;
    public String funcId;
    public String accountType;

    public RD2_REQ req;

    public static class RD2_REQ {
        public int message_id;
        public byte[] body;

        public RD2_REQ(int i) {
            message_id = i;
        }

        /**
         * Decodes body with the platform default charset; a null body throws NullPointerException.
         */
        public String toString() {
            String reqStr = new String(body);
            return "id=" + message_id + " req=" + reqStr;
        }
    }
}
