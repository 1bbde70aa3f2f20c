package com.drateto.network;

/**
 * One reply handed to ICallback.callback: the codes of the gateway and the quote server, the
 * message when either is not 0, and the content (raw bytes, or json for D2Q replies).
 */
public class TelegramData {
    public int packageNo;
    public String telegramID;
    public String funcId;
    public int gatewayCode;//gateway 回傳碼, 0 為成功
    public int peterCode;//server 回傳碼, 0 為成功
    public String message;
    public byte[] content;
    public String json;
    public String bringBack;
    public String checkCode;//server 回傳驗證用的checkCode
    public String clientSendChkCode;//client端送出的checkCode
    public RD2_ACK ack;

    public static class RD2_ACK {
        public int message_id;
        public int code;

        public RD2_ACK(int i) {
            message_id = i;
        }
    }

    public boolean isSuccess() {
        return gatewayCode == 0 && peterCode == 0;
    }
}
