package com.drateto.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class TelegramUtility {
    public static final int RDX_ROUTE_AUTH_INT = 1;
    public static final int RDX_ROUTE_D2Q_INT = 4;
    public static final int RDX_ROUTE_PUSH_BATCH_INT = 3;
    public static final int RDX_ROUTE_PUSH_MERGE_INT = 2;
    public static final int RDX_ROUTE_SYS_INT = 32768;

    private static final byte[] RDX_ROUTE_SYS = {(byte) 0, (byte) 128};
    private static final byte[] RDX_ROUTE_AUTH = {(byte) 1, (byte) 0};
    private static final byte[] RDX_ROUTE_D2Q = {(byte) 4, (byte) 0};
    private static final byte[] RDX_ROUTE_PUSH_MERGE = {(byte) 2, (byte) 0};
    private static final byte[] RDX_ROUTE_PUSH_BATCH = {(byte) 3, (byte) 0};
    public static boolean JniInit = false;

    public static byte[] appendDataInfo(String str) {
        byte[] data = str.getBytes();
        byte[] data_service = new byte[(data.length + 1)];
        System.arraycopy(data, 0, data_service, 0, data.length);
        return data_service;
    }

    public static byte[] appendServiceInfo(String str) {
        byte[] data_service = new byte[11];
        byte[] service = str.getBytes();
        System.arraycopy(service, 0, data_service, 0, service.length);
        return data_service;
    }

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            baos.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return baos.toByteArray();
    }

    public static byte[] decompress(byte[] data, int sourceLength) throws IOException, DataFormatException {
        int bodySize = data.length - sourceLength;
        Inflater decompresser = new Inflater();
        decompresser.setInput(data, sourceLength, bodySize);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bodySize);
        byte[] buf = new byte[1024];
        while (!decompresser.finished()) {
            int n;
            try {
                n = decompresser.inflate(buf);
            } catch (DataFormatException e) {
                decompresser.end();
                throw e;
            }
            if (n == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                decompresser.end();
                throw new DataFormatException("incomplete compressed data");
            }
            baos.write(buf, 0, n);
        }
        baos.close();
        byte[] decompressedData = baos.toByteArray();
        decompresser.end();
        return decompressedData;
    }

    public static byte[] generate(String str, String type, int status) {
        byte[] msgBytes = readBytes((str + '\u0000'));
        if (msgBytes == null) {
            return null;
        }
        byte[] lengthBytes = getBytesFromInteger(msgBytes.length);
        byte[] compressedMsgBytes = compress(msgBytes);
        byte[] compressedLengthBytes = getBytesFromInteger(compressedMsgBytes.length);
        byte[] typeBytes = null;
        if (type.equals("JAVA")) {
            typeBytes = new byte[]{(byte) 74, (byte) 65, (byte) 86, (byte) 65, (byte) 0};
        } else if (type.equals("STK")) {
            typeBytes = new byte[]{(byte) 83, (byte) 84, (byte) 75, (byte) 0};
        } else if (type.equals("TDATA")) {
            typeBytes = new byte[]{(byte) 84, (byte) 68, (byte) 65, (byte) 84, (byte) 65, (byte) 0};
        } else if (type.equals("MIT")) {
            typeBytes = new byte[]{(byte) 77, (byte) 73, (byte) 84, (byte) 0};
        } else if (type.equals("UTIL")) {
            typeBytes = new byte[]{(byte) 85, (byte) 84, (byte) 73, (byte) 76, (byte) 0};
        } else if (type.equals("TOOL")) {
            typeBytes = new byte[]{(byte) 84, (byte) 79, (byte) 79, (byte) 76, (byte) 0};
        } else if (type.equals("AUTH")) {
            typeBytes = new byte[]{(byte) 65, (byte) 85, (byte) 84, (byte) 72, (byte) 0};
        } else if (type.equals("SYS")) {
            typeBytes = new byte[]{(byte) 83, (byte) 89, (byte) 83, (byte) 0};
        } else if (type.equals("STK1")) {
            typeBytes = new byte[]{(byte) 83, (byte) 84, (byte) 75, (byte) 49, (byte) 0};
        }
        byte[] content = new byte[((typeBytes.length + 11) + compressedMsgBytes.length)];

        content[0] = (byte) status;
        content[1] = getBytesFromInteger(typeBytes.length)[0];
        System.arraycopy(lengthBytes, 0, content, 2, 4);
        System.arraycopy(compressedLengthBytes, 0, content, 6, 4);
        content[10] = (byte) 1;
        System.arraycopy(typeBytes, 0, content, 11, typeBytes.length);
        System.arraycopy(compressedMsgBytes, 0, content, typeBytes.length + 11, compressedMsgBytes.length);
        return content;
    }

    public static byte[] getCommandWrap(Command command, int version) {
        byte[] data;
        byte[] header;
        if (command.serverType.equals("TP_SERVER")) {
            byte[] telegramBytes;
            if (command.byteCommand != null) {
                telegramBytes = readBytes(command.telegram);
                data = new byte[(telegramBytes.length + command.byteCommand.length)];
                System.arraycopy(telegramBytes, 0, data, 0, telegramBytes.length);
                System.arraycopy(command.byteCommand, 0, data, telegramBytes.length, command.byteCommand.length);
            } else {
                data = readBytes((command.telegram + '\u0000'));
            }
            byte[] body = generate(data, command.telegramType, version);
            header = generateHeader(command.packageNo, body.length, command.command);
            byte[] result = new byte[(header.length + body.length)];
            System.arraycopy(header, 0, result, 0, header.length);
            System.arraycopy(body, 0, result, header.length, body.length);
            return result;
        }
        byte[] body = generate(command.telegram, command.telegramType, version);
        header = generateHeader(command.packageNo, body.length, command.command);
        byte[] result = new byte[(header.length + body.length)];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }

    public static byte[] getEchoCommandWrap(int jobID) {
        byte[] data = new byte[]{(byte) 48};
        byte[] result = generateHeader(jobID, data.length, Network.C_S_ECHO);
        byte[] target = new byte[(result.length + data.length)];
        System.arraycopy(result, 0, target, 0, result.length);
        System.arraycopy(data, 0, target, result.length, data.length);
        return target;
    }

    public static int getIntegerFromBytes(byte[] data, int offset) {
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16) | ((data[offset + 3] & 255) << 24);
    }

    public static long getLongFromBytes(byte[] data, int offset) {
        return ((long) (data[offset] & 255))
                | ((data[offset + 1] & 255L) << 8)
                | ((data[offset + 2] & 255L) << 16)
                | ((data[offset + 3] & 255L) << 24)
                | ((data[offset + 4] & 255L) << 32)
                | ((data[offset + 5] & 255L) << 40)
                | ((data[offset + 6] & 255L) << 48)
                | ((data[offset + 7] & 255L) << 56);
    }

    public static String getPhoneDate(long milliseconds) {
        StringBuffer buffer = new StringBuffer();
        Calendar cc1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date d = new Date();
        d.setTime(System.currentTimeMillis() + milliseconds);
        cc1.setTime(d);
        buffer.delete(0, buffer.length());
        buffer.append(cc1.get(1));
        if (cc1.get(2) + 1 < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(cc1.get(2) + 1));
        if (cc1.get(5) < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(cc1.get(5)));
        return buffer.toString();
    }

    public static String getPhoneDateTime(long milliseconds) {
        StringBuffer buffer = new StringBuffer();
        Calendar cc1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date d = new Date();
        d.setTime(System.currentTimeMillis() + milliseconds);
        cc1.setTime(d);
        buffer.delete(0, buffer.length());
        buffer.append(cc1.get(1));
        if (cc1.get(2) + 1 < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(cc1.get(2) + 1));
        if (cc1.get(5) < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(cc1.get(5)));
        if (cc1.get(11) < 10) {
            buffer.append("0");
        }
        buffer.append(cc1.get(11));
        if (cc1.get(12) < 10) {
            buffer.append("0");
        }
        buffer.append(cc1.get(12));
        if (cc1.get(13) < 10) {
            buffer.append("0");
        }
        buffer.append(cc1.get(13));
        return buffer.toString();
    }

    public static byte[] getPushCommandWrap(Command command) {
        byte[] data = appendDataInfo(command.telegram);
        byte[] extend = appendServiceInfo(command.telegramType);
        byte[] header = generateHeader(command.packageNo, extend.length + data.length, command.command);
        byte[] result = new byte[(header.length + extend.length + data.length)];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(extend, 0, result, header.length, extend.length);
        System.arraycopy(data, 0, result, header.length + extend.length, data.length);
        return result;
    }

    public static byte[] getPushEchoCommandWrap() {
        return generateHeader(1, 0, Network.C_S_ECHO);
    }

    public static byte[] getPushTPCommandWrap(String service, String telegram, int commandId) {
        if (!(commandId == Network.C_S_REGDATA || commandId == Network.C_S_DEREGDATA)) {
            return null;
        }
        byte[] data = appendDataInfo(telegram);
        byte[] extend = appendServiceInfo("@" + service);
        byte[] header = generateHeader(1, extend.length + data.length, commandId);
        byte[] result = new byte[(header.length + extend.length + data.length)];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(extend, 0, result, header.length, extend.length);
        System.arraycopy(data, 0, result, header.length + extend.length, data.length);
        return result;
    }

    public static byte[] getRDXAuthCommandWrap(Command command) {
        byte[] data = readBytes(command.telegram);
        if (data == null) {
            return null;
        }
        int dataSize = data.length + 2;
        byte[] target = new byte[(dataSize + 4)];

        target[0] = (byte) (dataSize & 255);
        target[1] = (byte) ((dataSize >> 8) & 255);
        target[2] = (byte) ((dataSize >> 16) & 255);
        target[3] = (byte) ((dataSize >> 24) & 255);

        target[4] = RDX_ROUTE_AUTH[0];
        target[5] = RDX_ROUTE_AUTH[1];

        System.arraycopy(data, 0, target, 4 + 2, data.length);

        return target;
    }

    public static byte[] getRDXD2QCommandWrap(Command command, int version) {
        byte[] data = readBytes(command.telegram);
        if (data == null) {
            return null;
        }
        int dataSize = data.length + 6;
        byte[] target = new byte[(dataSize + 4)];

        target[0] = (byte) (dataSize & 255);
        target[1] = (byte) ((dataSize >> 8) & 255);
        target[2] = (byte) ((dataSize >> 16) & 255);
        target[3] = (byte) ((dataSize >> 24) & 255);

        target[4] = RDX_ROUTE_D2Q[0];
        target[5] = RDX_ROUTE_D2Q[1];

        int packageNo = command.packageNo;
        target[6] = (byte) (packageNo & 255);
        target[7] = (byte) ((packageNo >> 8) & 255);
        target[8] = (byte) ((packageNo >> 16) & 255);
        target[9] = (byte) ((packageNo >> 24) & 255);


        System.arraycopy(data, 0, target, 4 + 6, data.length);

        return target;
    }

    public static byte[] getRDXHeartbeatCommandWrap() {
        int dataSize = 3;
        byte[] target = {(byte) (dataSize & 255),
                (byte) ((dataSize >> 8) & 255),
                (byte) ((dataSize >> 16) & 255),
                (byte) ((dataSize >> 24) & 255),
                RDX_ROUTE_SYS[0],
                RDX_ROUTE_SYS[1],
                (byte) 4};

        return target;
    }

    public static byte[] getRDXPushCommandWrap(Command command, boolean batch) {
        byte[] data = readBytes(command.telegram);
        if (data == null) {
            return null;
        }
        int dataSize = data.length + 6;
        byte[] target = new byte[(dataSize + 4)];

        target[0] = (byte) (dataSize & 255);
        target[1] = (byte) ((dataSize >> 8) & 255);
        target[2] = (byte) ((dataSize >> 16) & 255);
        target[3] = (byte) ((dataSize >> 24) & 255);
        target[4] = batch ? RDX_ROUTE_PUSH_BATCH[0] : RDX_ROUTE_PUSH_MERGE[0];
        target[5] = batch ? RDX_ROUTE_PUSH_BATCH[1] : RDX_ROUTE_PUSH_MERGE[1];

        int packageNo = command.packageNo;
        target[6] = (byte) (packageNo & 255);
        target[7] = (byte) ((packageNo >> 8) & 255);
        target[8] = (byte) ((packageNo >> 16) & 255);
        target[9] = (byte) ((packageNo >> 24) & 255);

        System.arraycopy(data, 0, target, 4 + 6, data.length);

        return target;

    }

    public static int getRDXServiceId(String routeName) {
        int routeId = 0;
        if (routeName.equals("RDX_AUTH_SERVICE")) {
            routeId = RDX_ROUTE_AUTH_INT;
        } else if (routeName.equals("RDX_D2Q_SERVICE")) {
            routeId = RDX_ROUTE_D2Q_INT;
        } else if (routeName.equals("RDX_PUSH_MERGE_SERVICE")) {
            routeId = RDX_ROUTE_PUSH_MERGE_INT;
        } else if (routeName.equals("RDX_PUSH_BATCH_SERVICE")) {
            routeId = RDX_ROUTE_PUSH_BATCH_INT;
        }
        return routeId;
    }

    public static byte[] getRDXSessionConnectCommandWrap(String routeName) {
        int routeId = getRDXServiceId(routeName);

        int dataSize = 3;
        byte[] target = {(byte) (dataSize & 255),
                (byte) ((dataSize >> 8) & 255),
                (byte) ((dataSize >> 16) & 255),
                (byte) ((dataSize >> 24) & 255),
                (byte) (routeId & 255),
                (byte) (128),
                (byte) 2};
        return target;
    }

    public static byte[] getRDXSessionDisconnectCommandWrap(String routeName) {
        int routeId = getRDXServiceId(routeName);

        int dataSize = 3;
        byte[] target = {(byte) (dataSize & 255),
                (byte) ((dataSize >> 8) & 255),
                (byte) ((dataSize >> 16) & 255),
                (byte) ((dataSize >> 24) & 255),
                (byte) (routeId & 255),
                (byte) (128),
                (byte) 3};
        return target;
    }

    public static int getShortFromBytes(byte[] data, int offset) {
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8);
    }

    public static long getUTC(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int mon = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        int hour = Integer.parseInt(date.substring(8, 10));
        int minute = Integer.parseInt(date.substring(10, 12));
        int sec = Integer.parseInt(date.substring(12, 14));
        Calendar cc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cc.set(Calendar.YEAR, year);
        if (mon == 1) {
            cc.set(Calendar.MONTH, Calendar.JANUARY);
        } else if (mon == 2) {
            cc.set(Calendar.MONTH, Calendar.FEBRUARY);
        } else if (mon == 3) {
            cc.set(Calendar.MONTH, Calendar.MARCH);
        } else if (mon == 4) {
            cc.set(Calendar.MONTH, Calendar.APRIL);
        } else if (mon == 5) {
            cc.set(Calendar.MONTH, Calendar.MAY);
        } else if (mon == 6) {
            cc.set(Calendar.MONTH, Calendar.JUNE);
        } else if (mon == 7) {
            cc.set(Calendar.MONTH, Calendar.JULY);
        } else if (mon == 8) {
            cc.set(Calendar.MONTH, Calendar.AUGUST);
        } else if (mon == 9) {
            cc.set(Calendar.MONTH, Calendar.SEPTEMBER);
        } else if (mon == 10) {
            cc.set(Calendar.MONTH, Calendar.OCTOBER);
        } else if (mon == 11) {
            cc.set(Calendar.MONTH, Calendar.NOVEMBER);
        } else if (mon == 12) {
            cc.set(Calendar.MONTH, Calendar.DECEMBER);
        }
        cc.set(Calendar.DAY_OF_MONTH, day);
        cc.set(Calendar.HOUR_OF_DAY, hour);
        cc.set(Calendar.MINUTE, minute);
        cc.set(Calendar.SECOND, sec);
        cc.set(Calendar.MILLISECOND, 0);
        return cc.getTime().getTime();
    }

    public static int[] parseHeader(byte[] data) {
        return new int[]{getIntegerFromBytes(data, 0), getIntegerFromBytes(data, 4), getIntegerFromBytes(data, 8)};
    }

    public static String readANSIString(byte[] data) {
        byte zero = (byte) 0;
        int ansiLength = 0;
        int len = data.length;
        // count bytes up to the first NUL terminator
        for (int ii = 0; ii < len && data[ii] != zero; ii++) {
            ansiLength++;
        }
        byte[] ansi = readBytes(data, 0, ansiLength);
        return readString(ansi, 0, ansi.length);
    }

    public static byte readByte(byte[] data, int idx, int len) {
        return readBytes(data, idx, len)[0];
    }

    public static byte[] readBytes(byte[] data, int idx, int len) {
        byte[] tmp = new byte[len];
        System.arraycopy(data, idx, tmp, 0, len);
        return tmp;
    }

    public static String readString(byte[] data) {
        if (data == null) {
            return null;
        }
        return readString(data, 0, data.length);
    }

    public static void setRDXSessionConnect(DratetoSocket socket, int routeId, boolean isConnect) {
        if (routeId == RDX_ROUTE_AUTH_INT) {
            socket.isAuthSessionConnect = isConnect;
        } else if (routeId == RDX_ROUTE_D2Q_INT) {
            socket.isD2QSessionConnect = isConnect;
        } else if (routeId == RDX_ROUTE_PUSH_MERGE_INT) {
            socket.isPushMergeSessionConnect = isConnect;
        } else if (routeId == RDX_ROUTE_PUSH_BATCH_INT) {
            socket.isPushBatchSessionConnect = isConnect;
        }
    }

    public static byte[] uncompress(byte[] data, int sourceLength) throws DataFormatException {
        if (sourceLength < 0) {
            throw new DataFormatException("invalid length: " + sourceLength);
        }
        Inflater decompresser = new Inflater();
        try {
            decompresser.setInput(data, 0, data.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(sourceLength, 8192));
            byte[] buf = new byte[1024];
            while (baos.size() < sourceLength && !decompresser.finished()) {
                int n = decompresser.inflate(buf, 0, Math.min(buf.length, sourceLength - baos.size()));
                if (n == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    break;
                }
                baos.write(buf, 0, n);
            }
            if (baos.size() < sourceLength) {
                throw new DataFormatException("length mismatch: " + baos.size() + " of " + sourceLength);
            }
            return baos.toByteArray();
        } finally {
            decompresser.end();
        }
    }

    public static byte[] ungzip(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gzin = new GZIPInputStream(bais, 256);

        byte[] buff = new byte[256];
        int n = 0;
        while ((n = gzin.read(buff)) != -1) {
            out.write(buff, 0, n);
        }
        gzin.close();
        bais.close();
        return out.toByteArray();
    }

    public static String readString(byte[] data, int idx, int len) {
        try {
            return new String(data, idx, len, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (RuntimeException e2) {
            return "";
        }
    }

    public static byte[] readBytes(String data) {
        try {
            return data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static void setRDXSessionConnect(DratetoSocket socket, String routeName, boolean isConnect) {
        if (routeName.equals("RDX_AUTH_SERVICE")) {
            socket.isAuthSessionConnect = isConnect;
        } else if (routeName.equals("RDX_D2Q_SERVICE")) {
            socket.isD2QSessionConnect = isConnect;
        } else if (routeName.equals("RDX_PUSH_MERGE_SERVICE")) {
            socket.isPushMergeSessionConnect = isConnect;
        } else if (routeName.equals("RDX_PUSH_BATCH_SERVICE")) {
            socket.isPushBatchSessionConnect = isConnect;
        }
    }

    public static byte[] generate(byte[] body, String telegramType, int status) {
        byte[] lengthBytes = getBytesFromInteger(body.length);
        byte[] compressedMsgBytes = compress(body);
        byte[] compressedLengthBytes = getBytesFromInteger(compressedMsgBytes.length);
        byte[] typeBytes = readBytes(telegramType);
        byte[] byteData = new byte[(typeBytes.length + 1)];
        System.arraycopy(typeBytes, 0, byteData, 0, typeBytes.length);

        byte[] content = new byte[((byteData.length + 11) + compressedMsgBytes.length)];

        content[0] = (byte) status;
        content[1] = getBytesFromInteger(byteData.length)[0];
        System.arraycopy(lengthBytes, 0, content, 2, 4);
        System.arraycopy(compressedLengthBytes, 0, content, 6, 4);
        content[10] = (byte) 1;
        System.arraycopy(byteData, 0, content, 11, byteData.length);
        System.arraycopy(compressedMsgBytes, 0, content, byteData.length + 11, compressedMsgBytes.length);

        return content;
    }

    public static byte[] generateHeader(int packageNumber, int dataLength, int commandNumber) {
        byte[] header = new byte[16];
        header[0] = (byte) 37;
        header[1] = (byte) 57;
        header[2] = (byte) 40;
        header[3] = (byte) 64;
        header[4] = (byte) (packageNumber & 255);
        header[5] = (byte) ((packageNumber >> 8) & 255);
        header[6] = (byte) ((packageNumber >> 16) & 255);
        header[7] = (byte) ((packageNumber >> 24) & 255);
        header[8] = (byte) (dataLength & 255);
        header[9] = (byte) ((dataLength >> 8) & 255);
        header[10] = (byte) ((dataLength >> 16) & 255);
        header[11] = (byte) ((dataLength >> 24) & 255);
        header[12] = (byte) (commandNumber & 255);
        header[13] = (byte) ((commandNumber >> 8) & 255);
        header[14] = (byte) ((commandNumber >> 16) & 255);
        header[15] = (byte) ((commandNumber >> 24) & 255);
        return header;
    }

    public static byte[] getBytesFromInteger(int num) {
        return new byte[]{(byte) (num & 255), (byte) ((num >> 8) & 255), (byte) ((num >> 16) & 255), (byte) ((num >> 24) & 255)};
    }

    public static byte[] getBytesFromShort(int num) {
        return new byte[]{(byte) (num & 255), (byte) ((num >> 8) & 255)};
    }
}
