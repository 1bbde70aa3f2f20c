package com.drateto.telegram.parser;

import android.os.Bundle;
import android.util.Log;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

public class RDXParser {

    /**
     * Applies one "name, 0x03, value" line to stk and sets the matching stkKey flag so later code
     * knows which fields this telegram carried. Unknown tag names change nothing except the final
     * isDelayTagShown reset.
     */
    private static void setSTKItemTag(String line, STKItem stk) {
        String tagName = line.split(ParserTelegram.tag0x03)[0];
        String tagValue = line.split(ParserTelegram.tag0x03)[1];
        // A value of "N/A" blanks the name so that no branch below matches and the field keeps its
        // previous value.
        if (tagValue.equals("N/A")) {
            tagName = "";
        }

        if (tagName.equals("0000")) {
            stk.code = tagValue;
            stk.stkKey.putBoolean("CODE", true);
        } else if (tagName.equals("0009")) {

            if (tagValue.length() == 1) {
                // A one-character market type is left-padded. For example, "3" becomes "03".
                stk.marketType = "0" + tagValue;
            } else {
                stk.marketType = tagValue;
            }

            stk.stkKey.putBoolean("MARKET_TYPE", true);
        } else if (tagName.equals("0005")) {

            stk.type = tagValue;
            stk.stkKey.putBoolean("TYPE", true);
        } else if (tagName.equals("0001")) {

            stk.name = tagValue;
            stk.stkKey.putBoolean("NAME", true);
            // name2 is derived from marketType as it stands now, so a 0009 tag that comes after
            // 0001 in the same telegram does not affect it.
            stk.name2 = CommonUtility.getStkName2(stk.name, stk.marketType, stk);
        } else if (tagName.equals("0012")) {

            stk.availableDealDataTime = tagValue;
        } else if (tagName.equals("0101")) {

            if (!tagValue.equals("-")) {
                // The value is expected as three '-'-separated parts that are joined without
                // separators.
                String[] date = tagValue.split("-");
                stk.date1 = date[0] + date[1] + date[2];
                // date is date1 followed by time when both are known. Whichever of 0101 and 0102
                // arrives second completes it.
                if (stk.time != null) {
                    stk.date = stk.date1 + stk.time;
                } else {
                    stk.date = stk.date1;
                }

                stk.stkKey.putBoolean("DATE", true);

                try {
                    stk.year = date[0];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.year = "0000";
                }

                try {
                    stk.month = date[1];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.month = "00";
                }

                try {
                    stk.day = date[2];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.day = "00";
                }
            }
        } else if (tagName.equals("0102")) {

            if (!tagValue.equals("-")) {
                // The value is expected as three ':'-separated parts, which are joined without
                // separators.
                String[] time = tagValue.split(":");
                stk.time = time[0] + time[1] + time[2];
                if (stk.date1 != null) {
                    stk.date = stk.date1 + stk.time;
                } else {
                    stk.date = stk.time;
                }

                stk.stkKey.putBoolean("TIME", true);

                try {
                    stk.hour = time[0];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.hour = "00";
                }

                try {
                    stk.minute = time[1];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.minute = "00";
                }

                try {
                    stk.second = time[2];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.second = "00";
                }
            }
        } else if (tagName.equals("0010")) {

            if (!tagValue.equals("-")) {
                try {
                    String temp[] = tagValue.split("[|]");
                    // Currency is set only when the value holds both a code and a name separated
                    // by '|'.
                    if (temp.length >= 2) {
                        stk.currencyCode = temp[0];
                        stk.currencyName = temp[1];
                    }
                } catch (Exception e) {
                    stk.currencyCode = null;
                    stk.currencyName = null;
                }
            }
        } else if (tagName.equals("0107")) {

            stk.buy = tagValue;
            stk.stkKey.putBoolean("BUY", true);
        } else if (tagName.equals("0110")) {

            stk.sell = tagValue;
            stk.stkKey.putBoolean("SELL", true);
        } else if (tagName.equals("0104")) {

            stk.deal = tagValue;
            stk.stkKey.putBoolean("DEAL", true);
        } else if (tagName.equals("0116")) {

            stk.allVolume = tagValue;
            stk.stkKey.putBoolean("ORDER_VOLUME", true);
        } else if (tagName.equals("0105")) {

            stk.hi = tagValue;
            stk.stkKey.putBoolean("HI", true);
        } else if (tagName.equals("0106")) {

            stk.low = tagValue;
            stk.stkKey.putBoolean("LOW", true);
        } else if (tagName.equals("0113")) {

            stk.volume = tagValue;
            stk.stkKey.putBoolean("VOLUME", true);
        } else if (tagName.equals("0002")) {

            stk.yClose = tagValue;
            stk.stkKey.putBoolean("YCLOSE", true);
        } else if (tagName.equals("0003")) {

            stk.upPrice = tagValue;
            stk.stkKey.putBoolean("UP_PRICE", true);
        } else if (tagName.equals("0004")) {

            stk.downPrice = tagValue;
            stk.stkKey.putBoolean("DOWN_PRICE", true);
        } else if (tagName.equals("0103")) {

            stk.open = tagValue;
            stk.stkKey.putBoolean("OPEN", true);
        } else if (tagName.equals("0108")) {

            stk.cBVolume = tagValue;
            stk.stkKey.putBoolean("CB_VOLUME", true);
        } else if (tagName.equals("0111")) {

            stk.cSVolume = tagValue;
            stk.stkKey.putBoolean("CS_VOLUME", true);
        } else if (tagName.equals("0109")) {

            stk.indexCBuy = tagValue;
            stk.stkKey.putBoolean("CB_ORDER_ZZ", true);
        } else if (tagName.equals("0112")) {

            stk.indexCSell = tagValue;
            stk.stkKey.putBoolean("CS_ORDER_ZZ", true);
        } else if (tagName.equals("0123")) {

            // The array is created lazily and reused across telegrams. Slots 0-7 hold bit flags
            // and slot 8 is the "no status" marker.
            if (stk.stockActiveFlags == null) {
                stk.stockActiveFlags = new boolean[9];
            }

            // productStatus combines two sources. Bits 0-3 of 0123 keep their own weight and bit 4
            // (0x10) becomes 256. For example, 0123 "17" (0x11) gives 1 + 256 = 257.
            Long classes = new Long(0);
            if (tagValue.equals("-")) {
                stk.rdxStatusCode0123 = tagValue;
            } else {
                stk.rdxStatusCode0123 = tagValue;
                Long temp = Long.parseLong(tagValue);
                if ((temp & 1L) > 0) {
                    classes += 1L;
                }
                if ((temp & 2L) > 0) {
                    classes += 2L;
                }
                if ((temp & 4L) > 0) {
                    classes += 4L;
                }
                if ((temp & 8L) > 0) {
                    classes += 8L;
                }
                if ((temp & 0x10L) > 0) {
                    classes += 256L;
                }

            }

            // merge in the status bits of the last received 0008 tag
            if (stk.rdxErrorCode0008 != null && stk.rdxErrorCode0008.length() > 0 && !stk.rdxErrorCode0008.equals("-")) {
                // The 0008 bits 0x80-0x400 map to 16-128, and 0x800/0x1000 map to 512/1024, so
                // they never collide with the 0123 weights. With 0008 "128" stored, the 257 above
                // becomes 273.
                Long temp = Long.parseLong(stk.rdxErrorCode0008);
                if ((temp & 0x80L) > 0) {
                    classes += 16L;
                }
                if ((temp & 0x100L) > 0) {
                    classes += 32L;
                }
                if ((temp & 0x200L) > 0) {
                    classes += 64L;
                }
                if ((temp & 0x400L) > 0) {
                    classes += 128L;
                }
                if ((temp & 0x800L) > 0) {
                    classes += 512L;
                }
                if ((temp & 0x1000L) > 0) {
                    classes += 1024L;
                }
            }

            // The 0008 branch builds this same sum from the stored 0123 value, so productStatus
            // comes out the same whichever of the two tags arrives last.
            stk.productStatus = String.valueOf(classes);

            if (tagValue.equals("-")) {
                // "-" clears all eight bit flags and sets slot 8, which marks that no status value
                // was given.
                for (int i = 0; i < 8; i++) {
                    stk.stockActiveFlags[i] = false;
                }
                stk.stockActiveFlags[8] = true;
            } else {
                Long flagsLong = Long.parseLong(tagValue);
                int status = 1;

                // one flag per bit of the lowest eight bits
                for (int i = 0; i < 8; i++) {
                    if ((flagsLong & status) > 0) {
                        stk.stockActiveFlags[i] = true;
                    } else {
                        stk.stockActiveFlags[i] = false;
                    }
                    status *= 2;
                }

                stk.stockActiveFlags[8] = false;
            }


            stk.stkKey.putBoolean("PRODUCT_STATUS", true);
            stk.stkKey.putBoolean("RDX_STATUS_CODE", true);

            stk.stkKey.putBoolean("RDX_STATUS_ATIVITE", true);
        } else if (tagName.equals("0114")) {

            stk.startDay = tagValue;
            stk.stkKey.putBoolean("STARTDAY", true);
        } else if (tagName.equals("0115")) {

            if (tagValue.equals("-")) {
                stk.capital = tagValue;
            } else {
                if (CommonInfo.isRDX()) {
                    stk.capital = tagValue;
                } else {
                    // Outside RDX mode the last three characters are dropped. For example,
                    // "1234567000" becomes "1234567". This requires a value of at least three
                    // characters.
                    stk.capital = tagValue.substring(0, tagValue.length() - 3);
                }
            }
            stk.stkKey.putBoolean("CAPITAL", true);
        } else if (tagName.equals("0124")) {

            if (!tagValue.equals("-")) {
                String[] buy = tagValue.split(":");
                String[] buyPrice5 = new String[buy.length];
                String[] buyVolume5 = new String[buy.length];
                BigDecimal bdVolumeTotal = new BigDecimal(0);
                for (int m = 0; m < buy.length; m++) {
                    buyPrice5[m] = buy[m].split("_")[0];
                    // Each level is "price_volume", and levels are separated by ':'.
                    buyVolume5[m] = buy[m].split("_")[1];
                    try {
                        // A volume that does not parse adds zero, so one bad level does not void
                        // the total.
                        bdVolumeTotal = bdVolumeTotal.add(new BigDecimal(buyVolume5[m]));
                    } catch (Exception e) {
                        bdVolumeTotal = bdVolumeTotal.add(new BigDecimal(0));
                    }
                }
                stk.buyPrice5 = buyPrice5;
                stk.stkKey.putBoolean("BUY_FIVE", true);
                stk.buyVolume5 = buyVolume5;
                // The split yields no elements only when the value held nothing but separators. In
                // that case the total is shown as "--".
                if (buy.length == 0) {
                    stk.buyVolumeTotal = "--";
                } else {
                    // intValue drops any fraction of the sum. For example, volumes "1.5" and "2"
                    // total "3".
                    stk.buyVolumeTotal = String.valueOf(bdVolumeTotal.intValue());
                }
            }
        } else if (tagName.equals("0125")) {

            if (!tagValue.equals("-")) {
                String[] sell = tagValue.split(":");
                String[] sellPrice5 = new String[sell.length];
                String[] sellVolume5 = new String[sell.length];
                BigDecimal bdVolumeTotal = new BigDecimal(0);

                for (int m = 0; m < sell.length; m++) {
                    sellPrice5[m] = sell[m].split("_")[0];
                    sellVolume5[m] = sell[m].split("_")[1];

                    try {
                        bdVolumeTotal = bdVolumeTotal.add(new BigDecimal(sellVolume5[m]));
                    } catch (Exception e) {
                        bdVolumeTotal = bdVolumeTotal.add(new BigDecimal(0));
                    }
                }
                stk.sellPrice5 = sellPrice5;
                stk.stkKey.putBoolean("SELL_FIVE", true);
                stk.sellVolume5 = sellVolume5;

                if (sell.length == 0) {
                    stk.sellVolumeTotal = "--";
                } else {
                    stk.sellVolumeTotal = String.valueOf(bdVolumeTotal.intValue());
                }
            }
        } else if (tagName.equals("0131")) {

            stk.nOffset = tagValue;
        } else if (tagName.equals("0133")) {

            // Tags 0133-0137 share one five-slot array, each writing its own index. Slots for tags
            // not yet received stay null.
            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[0] = tagValue;
            stk.stkKey.putBoolean("UP_STOCK_COUNT", true);
        } else if (tagName.equals("0134")) {

            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[1] = tagValue;
            stk.stkKey.putBoolean("DOWN_STOCK_COUNT", true);
        } else if (tagName.equals("0135")) {

            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[2] = tagValue;
            stk.stkKey.putBoolean("UP_LIMIT_STOCK_COUNT", true);
        } else if (tagName.equals("0136")) {

            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[3] = tagValue;
            stk.stkKey.putBoolean("DOWN_LIMIT_STOCK_COUNT", true);
        } else if (tagName.equals("0137")) {

            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[4] = tagValue;
            stk.stkKey.putBoolean("FLAT_STOCK_COUNT", true);
        } else if (tagName.equals("0138")) {

            stk.upDnPrice = tagValue;
            stk.stkKey.putBoolean("UPDN_PRICE", true);
        } else if (tagName.equals("0139")) {

            stk.range = tagValue;
            stk.stkKey.putBoolean("RANGE", true);
        } else if (tagName.equals("0140")) {

            stk.flap = tagValue;
            stk.stkKey.putBoolean("FLAP", true);
        } else if (tagName.equals("0141")) {

            stk.advDeal = tagValue;
            stk.stkKey.putBoolean("ADV_PRICE", true);
        } else if (tagName.equals("0142")) {

            stk.forecast = tagValue;
            stk.stkKey.putBoolean("FORECAST", true);
        } else if (tagName.equals("0143")) {

            // This logs the previous value before it is overwritten.
            Log.i("TEXT", "stk.allVolumeSingle : " + stk.allVolumeSingle);
            stk.allVolumeSingle = tagValue;
            stk.stkKey.putBoolean("ALL_VOLUME_SINGLE", true);
        } else if (tagName.equals("0201")) {

            stk.oddLotDate = tagValue;
        } else if (tagName.equals("0202")) {

            stk.oddLotTime = tagValue;
        } else if (tagName.equals("0203")) {

            stk.oddLotDeal = tagValue;
        } else if (tagName.equals("0204")) {

            stk.oddLotBuy = tagValue;
        } else if (tagName.equals("0205")) {

            stk.oddLotSell = tagValue;
        } else if (tagName.equals("0206")) {

            stk.oddLotVolume = tagValue;
        } else if (tagName.equals("0130")) {

            stk.reckon = tagValue;
            stk.stkKey.putBoolean("RECKON", true);
        } else if (tagName.equals("v")) {

            stk.status = tagValue;
            stk.stkKey.putBoolean("STATUS", true);
        } else if (tagName.equals("x")) {

            String[] a = tagValue.split(";");
            String[] b;
            ArrayList<String[]> tickList = new ArrayList<String[]>();
            try {
                for (int m = 0; m < a.length; m++) {
                    b = a[m].split(ParserTelegram.tag0x20);
                    String[] c = new String[7];
                    // Only the first five fields are kept. c[5] stays null and c[6] is "NO". The
                    // first field gets a colon after its second character, so "0930" becomes
                    // "09:30".
                    System.arraycopy(b, 0, c, 0, 5);
                    c[0] = new StringBuilder(c[0]).insert(2, ":").toString();
                    c[6] = "NO";
                    tickList.add(c);
                }
            } catch (Exception e) {
                // Rows parsed before the failure stay in the list, and this zero row is appended
                // after them.
                tickList.add(new String[]{"0", "0", "0", "0", "0", "0", "NO"});
            }
            // Both tick tags replace the whole tick list rather than appending to it.
            stk.modifyTickData = true;
            stk.tick = tickList;
            stk.stkKey.putBoolean("TICK", true);
        } else if (tagName.equals("y")) {
            stk.buyBestFive = tagValue;
            stk.stkKey.putBoolean("BESTFIVE", true);
        } else if (tagName.equals("z")) {
            stk.last = tagValue;
            stk.stkKey.putBoolean("LAST", true);
        } else if (tagName.equals("9999")) {

            if (!tagValue.equals("-")) {
                stk.error = tagValue;
                stk.stkKey.putBoolean("ERROR", true);
            }

        } else if (tagName.equals("C")) {
            String[] fictitious;
            try {
                // The limit of 4 keeps any further commas inside the fourth element.
                fictitious = tagValue.split(",", 4);
            } catch (Exception e) {
                fictitious = new String[]{"0", "0", "0", "0"};
            }

            stk.fictitious = fictitious;
            stk.stkKey.putBoolean("FICTITIOUS", true);
        } else if (tagName.equals("D")) {
            stk.futureDV = tagValue;
            stk.stkKey.putBoolean("FUTURE_DV", true);
        } else if (tagName.equals("0119")) {
            // Codes 1 and 2 are shifted to "0" and "1". Any other value is stored as received.
            if (tagValue.equals("1")) {
                stk.ioDishFlag = "0";
            } else if (tagValue.equals("2")) {
                stk.ioDishFlag = "1";
            } else {
                stk.ioDishFlag = tagValue;
            }
            stk.stkKey.putBoolean("IO_DISH_FLAG", true);
        } else if (tagName.equals("0120")) {
            stk.ioCount = tagValue;
        } else if (tagName.equals("0121")) {
            stk.insideVolume = tagValue;
            stk.stkKey.putBoolean("INSIDE", true);
        } else if (tagName.equals("0122")) {
            stk.outsideVolume = tagValue;
            stk.stkKey.putBoolean("OUTSIDE", true);

        } else if (tagName.equals("H")) {
            if(tagValue != null && tagValue.length() > 0) {
                // A null or empty value leaves the previous extendTick in place.
                stk.extendTick = tagValue.split(";");
                stk.stkKey.putBoolean("EXTEND_TICK", true);
            }
        } else if (tagName.equals("I")) {

            stk.specialTag = new Bundle();
            String specialTagArray[] = tagValue.split("\r\n");

            for (String sTag : specialTagArray) {
                String sTagKeyValue[] = sTag.split("=");
                if(sTagKeyValue.length == 2) {
                    // Keys are prefixed with "I_", and a key that already starts with '_' gets
                    // only the "I". For example, "a=1" is stored under "I_a". Lines with no '=' or
                    // with more than one '=' are dropped.
                    String specialKey = tagName + ((sTagKeyValue[0].charAt(0) == '_') ? sTagKeyValue[0] : ("_" + sTagKeyValue[0]));
                    stk.specialTag.putString(specialKey, sTagKeyValue[1]);
                }
            }
        } else if (tagName.equals("0006")) {
            try {
                // Empty, one-character or "-" values fall back to "1000".
                if (tagValue == null || tagValue.length() <= 1 || tagValue.equals("-")) {
                    stk.unit = "1000";
                } else {
                    stk.unit = tagValue;
                }
            } catch (Exception e) {
                stk.unit = "1000";
            }
            stk.stkKey.putBoolean("UNIT", true);
        } else if (tagName.equals("L")) {
            stk.digitFormat = tagValue;
            stk.stkKey.putBoolean("DIGIT_FORMAT", true);
        }else if(tagName.equals("M")) {
            // A single field sets only the code. The name is updated only when a second field is
            // present.
            String[] splitM = tagValue.split(",");

            if(splitM.length > 0) {
                stk.warrantCode = splitM[0];
                stk.stkKey.putBoolean("WARRANT_CODE", true);
            }
            if(splitM.length > 1) {
                stk.warrantName = splitM[1];
                stk.stkKey.putBoolean("WARRANT_NAME", true);
            }
        }else if (tagName.startsWith("05") && Integer.parseInt(tagName.substring(2)) <= 36) {

            // tag 05nn fills entries 2*nn-2 and 2*nn-1 of nData
            int i = Integer.parseInt(tagName.substring(2));
            if (!tagValue.equals("-") && i >= 1) {
                if (stk.nData == null) {
                    // Entries that no 05nn tag has filled stay at -66.
                    stk.nData = new int[36 * 2];
                    for (int index = 0; index < stk.nData.length; index++) {
                        stk.nData[index] = -66;
                    }
                }
                try {
                    byte[] b = tagValue.getBytes("US-ASCII");
                    if (b.length >= 2) {
                        // Each of the first two ASCII bytes is offset by 111. For example, a byte
                        // of 112 stores 1. A value shorter than two bytes leaves the entries
                        // unchanged.
                        stk.nData[2 * i - 2] = (int) b[0] - 111;
                        stk.nData[2 * i - 1] = (int) b[1] - 111;
                        stk.stkKey.putBoolean("SMALL_NC", true);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else if (tagName.equals("N")) {
            // tag N is ignored
        } else if (tagName.equals("0008")) {

            stk.rdxErrorCode0008 = tagValue;

            Long classes = new Long(0);
            Long xclasses = new Long(0);
            if (!tagValue.equals("-")) {
                Long temp = Long.parseLong(tagValue);
                // Unlike the other bit tests, this is an else-if chain. Only the lowest set bit of
                // 0x01-0x10 counts and maps to 1-5. For example, "6" (bits 0x02 and 0x04) gives
                // classes 2.
                if ((temp & 1L) > 0) {
                    classes = classes + 1L;
                } else if ((temp & 2L) > 0) {
                    classes = classes + 2L;
                } else if ((temp & 4L) > 0) {
                    classes = classes + 3L;
                } else if ((temp & 8L) > 0) {
                    classes = classes + 4L;
                } else if ((temp & 0x10L) > 0) {
                    classes = classes + 5L;
                }

                // These bits are tested independently and use the same weights as the 0123 branch,
                // so the combined productStatus agrees.
                if ((temp & 0x80L) > 0) {
                    xclasses = xclasses + 16L;
                }
                if ((temp & 0x100L) > 0) {
                    xclasses = xclasses + 32L;
                }
                if ((temp & 0x200L) > 0) {
                    xclasses = xclasses + 64L;
                }
                if ((temp & 0x400L) > 0) {
                    xclasses = xclasses + 128L;
                }
                if ((temp & 0x800L) > 0) {
                    xclasses = xclasses + 512L;
                }
                if ((temp & 0x1000L) > 0) {
                    xclasses = xclasses + 1024L;
                }
            }

            // merge in the status bits of the last received 0123 tag
            if (stk.rdxStatusCode0123 != null && stk.rdxStatusCode0123.length() > 0 && !stk.rdxStatusCode0123.equals("-")) {
                Long temp = Long.parseLong(stk.rdxStatusCode0123);
                if ((temp & 1L) > 0) {
                    xclasses += 1L;
                }
                if ((temp & 2L) > 0) {
                    xclasses += 2L;
                }
                if ((temp & 4L) > 0) {
                    xclasses += 4L;
                }
                if ((temp & 8L) > 0) {
                    xclasses += 8L;
                }
                if ((temp & 0x10L) > 0) {
                    xclasses += 256L;
                }
            }
            stk.classes = String.valueOf(classes);
            stk.stkKey.putBoolean("CLASS", true);
            stk.stkKey.putBoolean("RDX_ERROR_CODE", true);

            stk.productStatus = String.valueOf(xclasses);
            stk.stkKey.putBoolean("PRODUCT_STATUS", true);
            stk.stkKey.putBoolean("RDX_STATUS_CODE", true);
        } else if (tagName.equals("S")) {

            stk.productMessage = tagValue;
            stk.stkKey.putBoolean("PRODUCT_MESSAGE", true);
        } else if (tagName.equals("T")) {

            stk.productMessage = tagValue;
            stk.stkKey.putBoolean("PRODUCT_MESSAGE", true);
        } else if (tagName.equals("V")) {
            // tag V is ignored
        } else if (tagName.equals("0301")) {
            if (tagValue.equals("-")) {
                // "000000" is the value the 0302 branch checks for to tell that no pause time is
                // set.
                stk.pauseDealDateTime = "000000";
            } else {
                stk.pauseDealDateTime = tagValue;
                // Once a pause time is set, a resume time of "000000" is replaced with "999999".
                if (stk.resumeDealDataTime != null && stk.resumeDealDataTime.equals("000000")) {
                    stk.resumeDealDataTime = "999999";
                }
            }
        } else if (tagName.equals("0302")) {
            if (tagValue.equals("-")) {
                // With "-" as the resume value, "999999" is kept only while a real six-digit pause
                // time is stored. Otherwise the resume time becomes "000000".
                if (stk.pauseDealDateTime != null && stk.pauseDealDateTime.length() == 6 && !stk.pauseDealDateTime.equals("000000")) {
                    stk.resumeDealDataTime = "999999";
                } else {
                    stk.resumeDealDataTime = "000000";
                }
            } else {
                stk.resumeDealDataTime = tagValue;
            }
        } else if (tagName.equals("X")) {
            String[] a = tagValue.split(";");
            String[] b;
            ArrayList<String[]> tickList = new ArrayList<String[]>();
            try {
                for (int m = 0; m < a.length; m++) {
                    b = (a[m].split(ParserTelegram.tag0x20));
                    // Unlike tag x, every field of the row is kept. Only the first field gets the
                    // colon inserted.
                    b[0] = new StringBuilder(b[0]).insert(2, ":").toString();
                    tickList.add(b);
                }
            } catch (Exception e) {
                tickList.add(new String[]{"0", "0", "0", "0", "0", "0", "0", "0", "0", "NO"});
            }

            stk.modifyTickData = true;
            stk.tick = tickList;
            stk.stkKey.putBoolean("TICK", true);
        } else if (tagName.equals("0132")) {
            stk.DNO = tagValue;
            stk.stkKey.putBoolean("DNO", true);
        } else if (tagName.equals("0401")) {
            stk.smallRTDDate = tagValue;
        } else if (tagName.equals("0402")) {
            stk.smallRTDTime = tagValue;
        } else if (tagName.equals("0406")) {
            stk.smallRTDDeal = tagValue;
        } else if (tagName.equals("0411")) {
            stk.smallRTDDate = tagValue;
        } else if (tagName.equals("0412")) {
            stk.smallRTDTime = tagValue;
        } else if (tagName.equals("0416")) {
            stk.smallRTDDeal = tagValue;
        }

        // This runs for every line, including unknown and "N/A" tags.
        stk.isDelayTagShown = false;
    }

}
