/*
 * Turns received DratetoPackage payloads into TelegramData for three formats: gateway-framed
 * telegrams, push messages, and text-headed D2Q messages. Each method builds a fresh TelegramData
 * and copies identifiers from the package header or the text headers. On success it fills content
 * or json; on failure it sets peterCode and message. Decompression failures it catches are
 * returned in that result rather than thrown. Integer reads at fixed offsets go through
 * TelegramUtility, so byte order follows that helper.
 */
package com.drateto.network;

import android.util.Log;

public class DratetoParser {
    /**
     * 解析電文內容
     */
    public TelegramData getTelegramData(DratetoPackage pkg) {
        boolean isDebugMode = Logger.level > 0;
        /*
            content  -> gateway code 4 Byte | data length 4 Byte | content 內容
            L> Gateway code = 0  -> Telegram ID 10 Byte | error message flag 1 Byte | content
                                    -> error message flag = 0
                                       L> code 4 Byte | message length 4 Byte | message
                                    -> error message flag != 0
                                       L> content (可能是 json 或 binary)
               Gateway code != 0  -> message
         */
        byte[] rawData = pkg.content;
        TelegramData msgData = new TelegramData();
        // telegramID defaults to funcId and is replaced only when the gateway code is 0 and the ID
        // bytes are parsed below.
        msgData.telegramID = pkg.funcId;
        msgData.funcId = pkg.funcId;
        msgData.packageNo = pkg.packageHeader[0];
        // gateway code
        msgData.gatewayCode = TelegramUtility.getIntegerFromBytes(rawData, 0);
        // A nonzero gateway code means everything after the 4-byte code is plain message text (the
        // else branch below).
        if (msgData.gatewayCode == 0) {
            byte[] data = null;
            // Third-party responses carry the body uncompressed after the 8-byte code/length
            // prefix, so the declared length is ignored for them.
            if (pkg.packageHeader[2] == Network.S_C_THIRDPARTY_GETEX) {
                // 不需解壓縮
                data = TelegramUtility.readBytes(rawData, 8, rawData.length - 8);
            } else {
                // 解壓縮
                try {
                    // dataLength is the declared uncompressed size passed to uncompress. Values
                    // above 9,999,999 are refused with code -8889 before any buffer is made.
                    int dataLength = TelegramUtility.getIntegerFromBytes(rawData, 4);
                    if (dataLength > 9999999) {
                        Log.e("Drateto", "***********************************");
                        Log.e("Drateto", "DratetoParser parser error , might cause out of memory.{FUNCID:" + pkg.funcId + ";SERVERNAME=" + pkg.serverName + ";DataLength:" + dataLength + "}");
                        Log.e("Drateto", "***********************************");
                        msgData.peterCode = -8889;
                        msgData.message = "(" + msgData.peterCode + ")" + pkg.serverName + "電文(" + pkg.funcId + ")解壓縮資料長度過大(" + dataLength + ")失敗!";
                        return msgData;
                    } else {
                        final byte[] zipData = TelegramUtility.readBytes(rawData, 8, rawData.length - 8);
                        data = TelegramUtility.uncompress(zipData, dataLength);
                    }
                } catch (Exception e) {
                    // -8888 covers any exception from slicing or decompressing, such as a
                    // truncated payload.
                    msgData.peterCode = -8888;
                    msgData.message = "(" + msgData.peterCode + ")" + pkg.serverName + "電文解壓縮失敗!";
                    return msgData;
                }
            }

            // 解析 Telegram ID
            for (int iIndex = 0; iIndex <= 10; iIndex++) {
                if (iIndex == 10 || data[iIndex] == 0) {
                    // 長度小於或等於 10
                    msgData.telegramID = TelegramUtility.readString(data, 0, iIndex);
                    break;
                }
            }
            // Byte 10 is the error flag. Zero selects the error layout: code at 11, message length
            // at 15, message text from 19. Any other value makes bytes 11 onward the content.
            if (data[10] == 0) {
                // Error Message
                msgData.peterCode = TelegramUtility.getIntegerFromBytes(data, 11);
                msgData.message = "(" + msgData.peterCode + ")" + TelegramUtility.readString(data, 19, TelegramUtility.getIntegerFromBytes(data, 15));
                if (isDebugMode) {
                    Logger.L("(" + msgData.peterCode + ")" + TelegramUtility.readString(data, 19, TelegramUtility.getIntegerFromBytes(data, 15)));
                }
            } else {
                // telegram data
                msgData.content = TelegramUtility.readBytes(data, 11, data.length - 11);
                if (isDebugMode) {
                    Logger.L("data==" + TelegramUtility.readString(msgData.content));
                }
            }
        } else {
            // The text starts right after the gateway code at offset 4 and runs to the end; no
            // length field is read in this case.
            msgData.message = "(" + msgData.gatewayCode + ")" + TelegramUtility.readString(rawData, 4, rawData.length - 4);
            if (isDebugMode) {
                Logger.L("(" + msgData.gatewayCode + ")" + TelegramUtility.readString(rawData, 4, rawData.length - 4));
            }
        }
        // Check codes are copied only when the package carries one.
        if (pkg != null && pkg.checkCode != null) {
            msgData.clientSendChkCode = pkg.clientSendChkCode;
            msgData.checkCode = pkg.checkCode;
        }
        return msgData;
    }

    /**
     * Decodes a push payload: a 4-byte message ID whose top bit flags compression, followed either
     * by a function ID and data separated by 0x03, or by compressed data. pkg.content is modified
     * in place because the flag bit is cleared.
     */
    public TelegramData getPushData(DratetoPackage pkg) {
        TelegramData data = new TelegramData();
        byte[] bytes = pkg.content;
        // 第 4 個 byte 的最高位元是壓縮旗標，取出後清除
        int gzip = bytes[3] >> 7;
        bytes[3] = (byte) (bytes[3] & 0x7f);

        // message id
        data.packageNo = TelegramUtility.getIntegerFromBytes(bytes, 0);
        byte[] content = null;
        int index = 4;
        if (gzip == 0) {
            // 未壓縮時，push 會回傳 func_id 與 data
            // func_id 與 data 中間是以 "0x03" 分隔。
            // func_id 位元 +  "0x03" (佔 1 byte)  +  data 的位元數
            for (int i = index; i < bytes.length; i++) {
                if (bytes[i] == 0x03) {
                    data.telegramID = TelegramUtility.readString(bytes, index, i - index);
                    // 重新定義 index，讓可以撈到後面的 content
                    index = i + 1;
                    break;
                }
            }
            // If no 0x03 is found, index stays 4, telegramID keeps its default, and the whole
            // remainder becomes content.
            content = new byte[bytes.length - index];
            // 截掉 push port 回的 funcid
            System.arraycopy(bytes, index, content, 0, content.length);
        } else {
            // 解壓縮
            try {
                // Decompression starts at offset 4, past the message ID. On failure content stays
                // null and code -8888 with a message is returned.
                content = TelegramUtility.decompress(bytes, 4);
            } catch (Exception e) {
                e.printStackTrace();
                data.peterCode = -8888;
                data.message = "(" + data.peterCode + ")" + pkg.serverName + "電文解壓縮失敗!";
            }
        }
        data.content = content;
        return data;
    }

    /**
     * Parses a text message whose CRLF-separated "Name: value" header lines come before a JSON or
     * gzip body. Func sets telegramID and Sno sets packageNo.
     */
    public TelegramData getD2QData(DratetoPackage pkg) {
        TelegramData msgData = new TelegramData();
        String packageStr = TelegramUtility.readString(pkg.content);
        // 有 Content-Encoding 時內容接在標頭後的空行之後 (壓縮內容不一定含 "{")
        int headerEnd = packageStr.indexOf("\r\n\r\n");
        // Without a Content-Encoding header the body is taken to start at the first "{". A result
        // of -1 sends control to the header-only branch below.
        int dataStart = headerEnd >= 0 && packageStr.substring(0, headerEnd).contains("Content-Encoding") ? headerEnd + 4 : packageStr.indexOf("{");
        if (dataStart >= 0) {
            String datas[] = packageStr.substring(0, dataStart).split("\r\n");
            String json = "";
            try {
                for (String data : datas) {
                    // Splitting on ":" keeps only the text up to the next colon as the value, and
                    // lines without a colon are skipped.
                    String[] content = data.trim().split(":");
                    if (content.length >= 2) {
                        String type = content[0];
                        String value = content[1].trim();
                        if (type.equals("Func")) {
                            // d2q
                            msgData.telegramID = value;
                        } else if (type.equals("Sno")) {
                            msgData.packageNo = Integer.parseInt(value);
                        }
                        // A gzip header overwrites json with the inflated body, while the plain
                        // substring is set only while json is still empty. So the gzip result wins
                        // whatever the header order. Byte offsets equal character offsets here
                        // only because the header is ASCII.
                        if (type.equals("Content-Encoding") && value.equals("gzip")) {
                            // 由原始 byte 解壓縮 (標頭為 ASCII，字元位置即 byte 位置)
                            json = TelegramUtility.readString(TelegramUtility.ungzip(TelegramUtility.readBytes(pkg.content, dataStart, pkg.content.length - dataStart)));
                        } else if (json.length() == 0) {
                            json = packageStr.substring(dataStart);
                        }
                    }
                }
                // Any parse or inflate exception skips this assignment, leaving json unset.
                msgData.json = json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (packageStr.contains("Func:") && packageStr.contains("Sno")) {
            // Header-only message. The Sno value is read up to the first CRLF after the Func line,
            // so this expects Sno on the line right after Func. The whole raw text is kept as
            // json.
            String rawStr = packageStr;
            int func = packageStr.indexOf("Func:");
            packageStr = packageStr.substring(func + 5);
            int enter = packageStr.indexOf("\r\n");
            msgData.telegramID = packageStr.substring(0, enter).trim();
            packageStr = packageStr.substring(enter + 2);
            msgData.packageNo = Integer.parseInt(
                    packageStr.substring(packageStr.indexOf("Sno:") + 4, packageStr.indexOf("\r\n")).trim()
            );
            msgData.json = rawStr;
        }
        return msgData;
    }
}
