/*
 * Holds the static helpers that read, derive, copy, merge and display the quote fields of STKItem
 * objects, for both the regular board and a parallel set of oddIntra fields for odd-lot data.
 * Incoming data flows through updateItem, which drops stale updates by date and volume, may
 * rescale prices by the "I_E3" factor through convertFractionFormat and calFraction, copies
 * non-null fields onto the held item while raising change flags in its pushFlag Bundle, and ends
 * with calculate. calculate derives change, range, amplitude, average price, outside volume, tick
 * seconds and the odd-lot spread. Display code then reads the item through setColumnData,
 * getFractionInfo and drawItemName, which colour values against the previous close with
 * getFinanceColor. Column choices are stored with DBUtility under keys built from
 * CommonInfo.prodID, as indices into the FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT property, and
 * the static fields fractionValue and activeFlagColors are shared by every caller.
 */
package com.drateto.variable.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.object.STKItem;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * 除了STKItem.java外，所有與STKItem有關的存取與操作都要放到這裡
 */
public class STKItemUtility {
    /**
     * Mode codes passed as financeMode to getCustomColumnNameV3 and saveCustomColumnV3, where each
     * selects a property list or a DBUtility key; a mode a method does not handle falls into its
     * last branch or does nothing.
     */
    public static final int FINANCE_MODE_MUTIPLE=0,FINANCE_MODE_SIMPLE=1,FINANCE_MODE_BIG=2,FINANCE_MODE_CHART=3,
            FINANCE_MODE_INVESTMENT_MUTIPLE=4,FINANCE_MODE_ODD_LOT=5;
    /**
     * Android colour ints under short names for price colouring: red for a value above the
     * previous close or equal to upPrice, green for one below it or equal to downPrice, yellow for
     * an unchanged value, transparent to clear a background.
     */
    private static final int red = Color.RED, yellow = Color.YELLOW, green = Color.GREEN, transparent = Color.TRANSPARENT;
    /**
     * Scratch value written by getFractionInfo on each call and read back within that call; being
     * static, it holds only the most recently parsed price.
     */
    static BigDecimal fractionValue;

    /**
     * Lazily built cache of ARGB colours for the stock active flags. It is filled from the
     * STOCK_ACTIVE_FLAG_COLORS property on the first getStockActiveFlagsColor call and reused
     * afterwards, whatever Context is passed later.
     */
    private static int[] activeFlagColors;

    /**
     * Copies each per-trade volume from singleVolume into the volume column of the matching tick
     * row, then clears singleVolumeFlag so a batch is written once; the odd-intraday list is
     * handled the same way. Row i must exist for every index of singleVolume, and the column is
     * derived from the length of row 0, so all rows are expected to share that length.
     */
    private static void appendSingleVolume(STKItem item) {
        if (item.tick != null && item.singleVolume != null && item.singleVolumeFlag) {
            // Codes ending in ".OD" keep the volume one column before the last, other codes in the
            // last column; for a 7-column row that is index 5 or index 6 respectively.
            final boolean isOddLot = item.code.endsWith(".OD");
            int volumeIndex = isOddLot ? (item.tick.get(0).length - 2) : (item.tick.get(0).length - 1);
            for (int i = 0; i < item.singleVolume.length; ++i) {
                item.tick.get(i)[volumeIndex] = item.singleVolume[i];
            }
            // Clearing the flag stops a later calculate call from rewriting the same volumes until
            // updateItem delivers a new singleVolume array with its flag set.
            item.singleVolumeFlag = false;
        }
        if (item.oddIntraTick != null && item.oddIntraSingleVolume != null && item.oddIntraSingleVolumeFlag) {
            // Odd-intraday rows always take the volume in the second-to-last column, whatever the
            // item code.
            int volumeIndex = item.oddIntraTick.get(0).length - 2;
            for (int i = 0; i < item.oddIntraSingleVolume.length; ++i) {
                item.oddIntraTick.get(i)[volumeIndex] = item.oddIntraSingleVolume[i];
            }
            item.oddIntraSingleVolumeFlag = false;
        }
    }

    /**
     * 附加盤中segment tick 的秒到每筆交易的時間後面
     * modifyTickData 為 true 才進行
     */
    public static void appendTickSecondAndSingleVol(STKItem item) {
        // Each extendTick entry is read as "seconds rest", split at the first space. The seconds
        // are appended to tick column 0 after a colon, and the remainder either moves into tick
        // column 5 or stays in extendTick. Entries that are null or missing, or that contain no
        // space, leave their tick row untouched.
        if (item.tick != null && item.modifyTickData && item.extendTick != null && item.extendTick.length > 0) {
            String[] tTick;
            for (int i = 0; i < item.tick.size(); i++) {
                tTick = item.tick.get(i);
                // The bounds check lets tick hold more rows than extendTick; the extra rows keep
                // their time without seconds.
                if (i < item.extendTick.length && item.extendTick[i] != null && item.extendTick[i].indexOf(' ') != -1) {
                    // With extendTick[i] = "15 200", column 0 gains ":15" and extendTick[i]
                    // becomes "200". Running this again on the same row would append a second
                    // suffix and parse the trimmed remainder, which is why modifyTickData is
                    // cleared once the loop ends.
                    tTick[0] = tTick[0] + ':' + item.extendTick[i].substring(0, item.extendTick[i].indexOf(' '));
                    item.extendTick[i] = item.extendTick[i].substring(item.extendTick[i].indexOf(' ') + 1, item.extendTick[i].length());
                    // Items of type "ZZ" in market "01" or "02" keep the remainder in extendTick,
                    // and their column 5 is not overwritten. For every other item the remainder is
                    // moved into column 5 and the extendTick slot is set to null.
                    if (!(item.type != null && item.marketType != null && item.type.equals("ZZ") && (item.marketType.equals("01") || item.marketType.equals("02")))) {
                        tTick[5] = item.extendTick[i];
                        item.extendTick[i] = null;
                    }
                    item.tick.set(i, tTick);
                }
            }
            // Cleared only after the whole list is processed; updateItem sets it again from the
            // incoming data whenever a new tick list arrives.
            item.modifyTickData = false;
        }

        // Same seconds-and-remainder pass over the odd-intraday tick list, with its own flag and
        // extend array and the same "ZZ" market exception.
        if (item.oddIntraTick != null && item.oddIntraModifyTickData && item.oddIntraExtendTick != null && item.oddIntraExtendTick.length > 0) {
            String[] oddTick;
            for (int i = 0; i < item.oddIntraTick.size(); i++) {
                oddTick = item.oddIntraTick.get(i);
                if (i < item.oddIntraExtendTick.length && item.oddIntraExtendTick[i] != null && item.oddIntraExtendTick[i].indexOf(' ') != -1) {
                    oddTick[0] = oddTick[0] + ':' + item.oddIntraExtendTick[i].substring(0, item.oddIntraExtendTick[i].indexOf(' '));
                    item.oddIntraExtendTick[i] = item.oddIntraExtendTick[i].substring(item.oddIntraExtendTick[i].indexOf(' ') + 1, item.oddIntraExtendTick[i].length());
                    if (!(item.type != null && item.marketType != null && item.type.equals("ZZ") && (item.marketType.equals("01") || item.marketType.equals("02")))) {
                        oddTick[5] = item.oddIntraExtendTick[i];
                        item.oddIntraExtendTick[i] = null;
                    }
                    item.oddIntraTick.set(i, oddTick);
                }
            }
            item.oddIntraModifyTickData = false;
        }
    }

    /**
     * Derives the average trade price from turnover and volume for the regular and odd-intraday
     * boards, stored as two-decimal text or "--" when it cannot be computed. Regular: capital /
     * volume, times 1000 for ".OD" codes, divided by unit for market types "07" and "08". Odd
     * intraday: capital / (volume / 1000).
     */
    public static void calAdveragePrice(STKItem item) {
        final String capital, volume, oddIntraCapital, oddIntraVolume;
        Float adv_deal = 0f, oddIntraAdvDeal = 0f;

        capital = item.capital;
        volume = item.volume;

        // A null field, "-" or a volume of exactly "0" skips the division and stores "--"
        // directly.
        if (capital == null || volume == null || volume.equals("0") || capital.equals("-") || volume.equals("-")) {
            item.advDeal = "--";
        } else {
            try {
                adv_deal = Float.parseFloat(capital) / Float.parseFloat(volume);

                // For ".OD" codes the quotient is scaled by 1000: capital 250 over volume 500
                // gives 0.5, stored as "500.00".
                if (item.code.endsWith(".OD")) {
                    adv_deal = adv_deal * 1000;
                }

                // A null marketType, or a unit that is null or non-numeric, throws here and lands
                // in the catch, which turns the whole result into "--". A unit of zero or less
                // leaves the quotient undivided.
                if (item.marketType.equals("07") || item.marketType.equals("08")) {
                    int unitForOption = Integer.parseInt(item.unit);
                    if (unitForOption > 0) {
                        adv_deal = adv_deal / unitForOption;
                    }
                }

            } catch (Exception exc) {
                // Any parse failure becomes 0, and a zero average is shown as "--" just like
                // missing input.
                adv_deal = 0.0f;
            }

            if (adv_deal == 0.0f) {
                item.advDeal = "--";
            } else {
                // Locale.TAIWAN writes a dot as the decimal separator, so an average of 12.5 is
                // stored as "12.50".
                item.advDeal = String.format(Locale.TAIWAN, "%1.2f", adv_deal);
            }
        }

        oddIntraCapital = item.oddIntraCapital;
        oddIntraVolume = item.oddIntraVolume;
        if (oddIntraCapital == null || oddIntraVolume == null || oddIntraVolume.equals("0") || oddIntraCapital.equals("-") || oddIntraVolume.equals("-")) {
            item.oddIntraAdvDeal = "--";
        } else {
            try {
                // Odd-intraday volume is divided by 1000 before dividing the turnover: capital
                // 25000 with volume 500 gives 25000 / 0.5 = "50000.00".
                oddIntraAdvDeal = Float.parseFloat(oddIntraCapital) / (Float.parseFloat(oddIntraVolume) / 1000f);
            } catch (Exception e) {
                oddIntraAdvDeal = 0f;
            }

            if (oddIntraAdvDeal == 0.0f) {
                item.oddIntraAdvDeal = "--";
            } else {
                item.oddIntraAdvDeal = String.format(Locale.TAIWAN, "%1.2f", oddIntraAdvDeal);
            }
        }
    }

    /**
     * Computes buyAdv only for the codes POW00 and OTC00: cBVolume divided by indexCBuy when
     * CommonInfo.isRDX() is true, and by cBuy otherwise. Other codes, a null input or a divisor of
     * "0" leave buyAdv as it was.
     */
    public static void calBuyAdvantageValue(STKItem item) {
        String code = null, cBuy = null, indexCBuy = null, cBVolume = null;

        try {
            code = item.code;

            if (CommonInfo.isRDX()) {
                if (code.equals("POW00") || code.equals("OTC00")) {
                    cBVolume = item.cBVolume;
                    indexCBuy = item.indexCBuy;

                    if (cBVolume != null && indexCBuy != null && !indexCBuy.equals("0")) {
                        // Example: cBVolume "3000" over indexCBuy "1200" stores "2.50".
                        item.buyAdv = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(cBVolume) / Float.parseFloat(indexCBuy));
                    }
                }
            } else {
                if (code.equals("POW00") || code.equals("OTC00")) {
                    cBVolume = item.cBVolume;
                    cBuy = item.cBuy;

                    if (cBVolume != null && cBuy != null && !cBuy.equals("0")) {
                        item.buyAdv = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(cBVolume) / Float.parseFloat(cBuy));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null code or text that isn't a number, resets buyAdv to
            // null.
            item.buyAdv = null;
        }
    }

    /**
     * Same scheme as calBuyAdvantageValue but writes advDeal: volume over allVolume under RDX,
     * over sell otherwise. The field is shared with calAdveragePrice, so whichever of the two runs
     * last decides the stored value.
     */
    public static void calDealAdvantageValue(STKItem item) {
        String code, volume, sell, allVolume;

        try {
            code = item.code;

            if (CommonInfo.isRDX()) {
                if (code.equals("POW00") || code.equals("OTC00")) {
                    volume = item.volume;
                    allVolume = item.allVolume;

                    // Both "0" and "0.0" count as a zero divisor and leave advDeal unchanged.
                    if (volume != null && allVolume != null && !allVolume.equals("0") && !allVolume.equals("0.0")) {
                        item.advDeal = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(volume) / Float.parseFloat(allVolume));
                    }
                }
            } else {
                if (code.equals("POW00") || code.equals("OTC00")) {
                    volume = item.volume;
                    sell = item.sell;

                    if (volume != null && sell != null && !sell.equals("0") && !sell.equals("0.0")) {
                        item.advDeal = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(volume) / Float.parseFloat(sell));
                    }
                }
            }
        } catch (Exception e) {
            item.advDeal = null;
        }
    }

    /**
     * 規則如下 :
     * 1. 無成交價 : "!"
     * 2. deal = up : "*"
     * 3. deal = down : "/"
     * 4. 其他 : 依 deal 與昨收比較回傳 "+", "-", "="
     */
    public static void calDnUp(STKItem item) {
        String dnUpFlag;
        String dnUpPrice;
        String rangeStr;

        try {
            // Only converLong[0], the deal, decides between "!" and the other cases. The other
            // three conversions are still evaluated, so an exception from any of them sends the
            // item to the "=" and "0" fallback in the catch.
            final long[] converLong = new long[]{
                    FinanceFormat.converLong(item.deal),
                    FinanceFormat.converLong(item.upPrice),
                    FinanceFormat.converLong(item.downPrice),
                    FinanceFormat.converLong(item.yClose)
            };
            if (converLong[0] == 0) {
                dnUpFlag = "!";
                dnUpPrice = "0";
            } else {
                // The limit checks compare strings exactly, so "12.50" does not match "12.5"; the
                // change amount itself still comes from getUpdn against yClose.
                if (item.deal.equals(item.upPrice)) {
                    dnUpFlag = "*";
                    dnUpPrice = getUpdn(item.deal, item.yClose)[1];
                } else if (item.deal.equals(item.downPrice)) {
                    dnUpFlag = "/";
                    dnUpPrice = getUpdn(item.deal, item.yClose)[1];
                } else {
                    final String[] updn = getUpdn(item.deal, item.yClose);
                    dnUpFlag = updn[0];
                    dnUpPrice = updn[1];
                }
            }
        } catch (Exception e) {
            dnUpFlag = "=";
            dnUpPrice = "0";
        }
        item.upDnFlag = dnUpFlag;
        item.upDnPrice = dnUpPrice;
        // Range is the unsigned change times 100 divided by yClose, rounded half-up to two places.
        // With change "0.15" and yClose "12.35", 15.00 / 12.35 gives "1.21%". Because getUpdn
        // returns a magnitude, the sign lives only in upDnFlag.
        if (dnUpPrice != null && item.yClose != null && !item.yClose.equals("0")) {
            BigDecimal bigUpDownPrice = new BigDecimal(dnUpPrice).multiply(new BigDecimal(100));
            try {
                BigDecimal bigRange = bigUpDownPrice.divide(new BigDecimal(item.yClose), 2, BigDecimal.ROUND_HALF_UP);
                if (bigRange.compareTo(new BigDecimal("0")) > 0) {
                    // A zero result, or one of 100000 or more, is stored as "0", which
                    // setColumnData shows as "--". A non-numeric yClose throws
                    // NumberFormatException, which this ArithmeticException catch does not handle,
                    // so it leaves the method.
                    if (bigRange.compareTo(new BigDecimal("100000")) < 0) {
                        rangeStr = new StringBuilder(bigRange.toPlainString()).append("%").toString();
                    } else {
                        rangeStr = "0";
                    }
                } else {
                    rangeStr = "0";
                }
            } catch (ArithmeticException e) {
                rangeStr = "0";
            }
        } else {
            rangeStr = "0";
        }
        item.range = rangeStr;

        String flag;
        String price;

        try {
            // Repeats the flag, change and range derivation for the odd-intraday deal, using the
            // regular board's upPrice, downPrice and yClose as reference. A null odd deal gives
            // "=" and "0" rather than "!".
            if (item.oddIntraDeal != null) {
                final long[] converLong = new long[]{
                        FinanceFormat.converLong(item.oddIntraDeal),
                        FinanceFormat.converLong(item.upPrice),
                        FinanceFormat.converLong(item.downPrice),
                        FinanceFormat.converLong(item.yClose)
                };
                if (converLong[0] == 0) {
                    flag = "!";
                    price = "0";
                } else {
                    if (item.oddIntraDeal.equals(item.upPrice)) {
                        flag = "*";
                        price = getUpdn(item.oddIntraDeal, item.yClose)[1];
                    } else if (item.oddIntraDeal.equals(item.downPrice)) {
                        flag = "/";
                        price = getUpdn(item.oddIntraDeal, item.yClose)[1];
                    } else {
                        final String[] updn = getUpdn(item.oddIntraDeal, item.yClose);
                        flag = updn[0];
                        price = updn[1];
                    }
                }
            } else {
                flag = "=";
                price = "0";
            }
        } catch (Exception e) {
            flag = "=";
            price = "0";
        }
        item.oddIntraUpDnFlag = flag;
        item.oddIntraUpDnPrice = price;

        if (price != null && item.yClose != null && !item.yClose.equals("0")) {
            BigDecimal bigUpDownPrice = new BigDecimal(price).multiply(new BigDecimal(100));
            try {
                BigDecimal bigRange = bigUpDownPrice.divide(new BigDecimal(item.yClose), 2, BigDecimal.ROUND_HALF_UP);
                if (bigRange.compareTo(new BigDecimal("0")) > 0) {
                    if (bigRange.compareTo(new BigDecimal("100000")) < 0) {
                        rangeStr = new StringBuilder(bigRange.toPlainString()).append("%").toString();
                    } else {
                        rangeStr = "0";
                    }
                } else {
                    rangeStr = "0";
                }
            } catch (ArithmeticException e) {
                rangeStr = "0";
            }
        } else {
            rangeStr = "0";
        }
        item.oddIntraRange = rangeStr;
    }

    /**
     * Amplitude: (hi - low) times 100 / yClose as a two-decimal percentage; hi 13, low 12 and
     * yClose 12.5 give 100 / 12.5 = "8.00%". Missing, "-" or zero inputs and a zero result give
     * "0". The odd-intraday amplitude uses oddIntraHi and oddIntraLow with the same yClose.
     */
    public static void calFlap(STKItem item) {
        String flapStr;

        if (item.hi == null || item.low == null || item.yClose == null || item.yClose.equals("0") || item.hi.equals("-") || item.low.equals("-") || item.yClose.equals("-")) {
            flapStr = "0";
        } else {
            // hi and low are parsed outside the try, so non-numeric text other than "-" throws
            // NumberFormatException out of the method.
            BigDecimal flapPrice = new BigDecimal(item.hi).subtract(new BigDecimal(item.low));
            try {
                BigDecimal bigRange = flapPrice.multiply(new BigDecimal(100)).divide(new BigDecimal(item.yClose), 2, BigDecimal.ROUND_HALF_UP);

                if (bigRange.compareTo(new BigDecimal("0")) > 0) {
                    flapStr = new StringBuilder(bigRange.toPlainString()).append("%").toString();
                } else {
                    flapStr = "0";
                }
            } catch (ArithmeticException e) {
                flapStr = "0";
            }
        }
        item.flap = flapStr;

        if (item.oddIntraHi == null || item.oddIntraLow == null || item.yClose == null || item.yClose.equals("0") || item.oddIntraHi.equals("-") || item.oddIntraLow.equals("-") || item.yClose.equals("-")) {
            flapStr = "0";
        } else {
            BigDecimal flapPrice = new BigDecimal(item.oddIntraHi).subtract(new BigDecimal(item.oddIntraLow));
            try {
                BigDecimal bigRange = flapPrice.multiply(new BigDecimal(100)).divide(new BigDecimal(item.yClose), 2, BigDecimal.ROUND_HALF_UP);
                if (bigRange.compareTo(new BigDecimal("0")) > 0) {
                    flapStr = new StringBuilder(bigRange.toPlainString()).append("%").toString();
                } else {
                    flapStr = "0";
                }
            } catch (ArithmeticException e) {
                flapStr = "0";
            }
        }
        item.oddIntraFlap = flapStr;
    }

    /**
     * Sets forecast for POW00 and OTC00 only: buy times a time-dependent factor read from the
     * config entries "POW00Value" or "OTC00Value", which must be Hashtables of String factors
     * keyed by time. Any failure, including a missing "1330" entry, is printed and leaves forecast
     * unchanged.
     */
    public static void calForecastValue(Context context, STKItem item) {
        try {
            String code = item.code;
            if ((code.equals("POW00") || code.equals("OTC00")) && item.hour != null && item.minute != null && item.buy != null && !item.buy.equals("0")) {
                Properties pro = CommonUtility.getConfigProperties(context);
                // The lookup key is hour and minute joined without a separator, so "09" and "30"
                // give "0930".
                String time = item.hour + item.minute;
                Hashtable pow00Value, otc00Value;

                pow00Value = (Hashtable) pro.get("POW00Value");
                otc00Value = (Hashtable) pro.get("OTC00Value");

                if (code.equals("POW00")) {
                    double buy = Double.parseDouble(item.buy);
                    double multiple;

                    if (pow00Value != null) {
                        //  查無該時間時改用 1330 的倍數
                        multiple = pow00Value.get(time) != null ? Double.parseDouble((String) pow00Value.get(time)) : Double.parseDouble((String) pow00Value.get("1330"));
                        // The long cast truncates toward zero: buy 1001 with factor 1.5 gives
                        // 1501.5, stored as "1501".
                        item.forecast = String.valueOf((long) (buy * multiple));
                    }
                } else if (code.equals("OTC00")) {
                    double buy = Double.parseDouble(item.buy);
                    double multiple;

                    if (otc00Value != null) {
                        //  查無該時間時改用 1330 的倍數
                        multiple = otc00Value.get(time) != null ? Double.parseDouble((String) otc00Value.get(time)) : Double.parseDouble((String) otc00Value.get("1330"));
                        item.forecast = String.valueOf((long) (buy * multiple));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies a price by the fraction factor with integer arithmetic on the digit strings, so
     * no binary rounding occurs. Both numbers lose their dots and are multiplied as whole numbers,
     * and the dot is put back using the combined count of decimals. The factor "1" returns the
     * price as given, and an empty price returns "".
     */
    private static String calFraction(String _Fraction, String priceStr) {
        final String originalPrice = priceStr;
        String rtStr = priceStr;
        if (TextUtils.isEmpty(priceStr)) {
            return "";
        }
        // The price is parsed before the try block, so a price such as "-" throws
        // NumberFormatException to the caller instead of reaching the fallback that returns
        // originalPrice.
        BigDecimal strBig = new BigDecimal(priceStr);
        priceStr = strBig.stripTrailingZeros().toPlainString();
        try {
            // Trailing zeros after a dot are removed from the factor, so "0.50" and "0.5" count
            // the same number of decimals.
            if (_Fraction.contains(".")) {
                while (_Fraction.endsWith("0")) {
                    _Fraction = _Fraction.substring(0, _Fraction.length() - 1);
                }
                if (_Fraction.endsWith(".")) {
                    _Fraction = _Fraction.substring(0, _Fraction.length() - 1);
                }
            }
            if (priceStr.contains(".")) {
                while (priceStr.endsWith("0")) {
                    priceStr = priceStr.substring(0, priceStr.length() - 1);
                }
                if (priceStr.endsWith(".")) {
                    priceStr = priceStr.substring(0, priceStr.length() - 1);
                }
            }

            // Returns rtStr, which still holds the untouched input, so factor "1" keeps "12.50" as
            // "12.50" rather than the stripped form.
            if ("1".equals(_Fraction)) {
                return rtStr;
            }
            // Decimal counts are taken before the dots are removed; the price's decimals plus the
            // factor's decimals give the number of decimals in the product.
            int digitCount = countDigit(_Fraction);
            int priceDigitCount = countDigit(priceStr);
            if (digitCount != 0) {
                _Fraction = _Fraction.replace(".", "");
            }
            if (priceDigitCount != 0) {
                priceStr = priceStr.replace(".", "");
            }
            BigDecimal factor = new BigDecimal(_Fraction);
            BigDecimal price = new BigDecimal(priceStr);
            // mark is a whole number here because both operands had their dots removed, so
            // longValue drops no fraction.
            BigDecimal mark = price.multiply(factor);
            rtStr = String.valueOf(mark.longValue());
            digitCount += priceDigitCount;
            if (digitCount > 0) {
                // Price 12.34 and factor 0.5 become 1234 x 5 = 6170 with 3 decimals, giving
                // "6.170" and then "6.17". A product of 5 with 2 decimals is left-padded to "005"
                // so the dot can go in as "0.05". A leading minus sign stays in front of the
                // padding.
                while (rtStr.replace("-", "").length() <= digitCount) {
                    rtStr = rtStr.startsWith("-") ? "-0" + rtStr.substring(1) : "0" + rtStr;
                }
                rtStr = rtStr.substring(0, rtStr.length() - digitCount) + "." + rtStr.substring(rtStr.length() - digitCount, rtStr.length());
                while (rtStr.endsWith("0")) {
                    rtStr = rtStr.substring(0, rtStr.length() - 1);
                }
                if (rtStr.endsWith(".")) {
                    rtStr = rtStr.substring(0, rtStr.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure after parsing, the caller gets back the price text exactly as it was
            // passed in.
            return originalPrice;
        }
        return rtStr;
    }

    /**
     * Outside volume is total volume minus inside volume, so 500 - 320 gives "180"; a null or
     * non-integer value on either side gives "0". The odd-intraday pair is computed in its own
     * try, so a failure in one leaves the other intact.
     */
    public static void calOutsideVol(STKItem item) {
        try {
            item.outsideVolume = Long.toString((Long.parseLong(item.volume) - Long.parseLong(item.insideVolume)));
        } catch (Exception e) {
            item.outsideVolume = "0";
        }

        try {
            item.oddIntraOutsideVolume = Long.toString((Long.parseLong(item.oddIntraVolume) - Long.parseLong(item.oddIntraInsideVolume)));
        } catch (Exception e) {
            item.oddIntraOutsideVolume = "0";
        }
    }

    /**
     * Mirror of calBuyAdvantageValue for the sell side, only for POW00 and OTC00: cSVolume over
     * indexCSell under RDX and over cSell otherwise. A zero divisor leaves sellAdv unchanged, and
     * any exception sets it to null.
     */
    public static void calSellAdvantageValue(STKItem item) {
        String code = null, cSVolume = null, indexCSell = null;
        try {
            code = item.code;
            if (CommonInfo.isRDX()) {
                if (code.equals("POW00") || code.equals("OTC00")) {
                    cSVolume = item.cSVolume;
                    indexCSell = item.indexCSell;
                    if (cSVolume != null && indexCSell != null && !indexCSell.equals("0")) {
                        item.sellAdv = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(cSVolume) / Float.parseFloat(indexCSell));
                    }
                }
            } else {
                if (code.equals("POW00") || code.equals("OTC00")) {
                    cSVolume = item.cSVolume;
                    String cSell = item.cSell;
                    if (cSVolume != null && cSell != null && !cSell.equals("0")) {
                        item.sellAdv = String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(cSVolume) / Float.parseFloat(cSell));
                    }
                }
            }
        } catch (Exception e) {
            item.sellAdv = null;
        }
    }


    /**
     * Recomputes the derived fields of an item after its raw fields changed; updateItem ends with
     * this call. Under RDX the average price and outside volume are not recomputed. Both modes
     * then fill tick volumes and seconds, and finally derive the odd-intraday spread against the
     * regular deal.
     */
    public static void calculate(STKItem item) {
        if (CommonInfo.isRDX()) {
            calDnUp(item);
            calFlap(item);
        } else {
            calDnUp(item);
            calFlap(item);
            calAdveragePrice(item);
            calOutsideVol(item);
        }
        appendSingleVolume(item);
        appendTickSecondAndSingleVol(item);
        try {
            // Without both deals the spread is "0" with flag "!". The return only ends the spread
            // step, because every other derivation above has already run.
            if (item.oddIntraDeal == null || item.oddIntraDeal.equals("0") || item.deal == null || item.deal.equals("0")) {
                item.oddIntraSpread = "0";
                item.oddIntraSpreadFlag = "!";
                return;
            }
            // The parse acts as a numeric check: a non-numeric odd deal throws into the catch,
            // which sets spread and rate to null.
            Double.parseDouble(item.oddIntraDeal);
            // The regular deal is the first argument, so the flag is "+" when the regular deal is
            // above the odd-intraday deal: deal "100" and odd deal "99.5" give flag "+" and spread
            // "0.5".
            final String[] updn = getUpdn(item.deal, item.oddIntraDeal);
            item.oddIntraSpreadFlag = updn[0];
            item.oddIntraSpread = updn[1];
            String dividend = item.deal != null ? item.deal : item.yClose;
            String rate;
            // Matches all-zero text such as "0", "000" or "0.00", for which the division below
            // would fail; the rate is then null.
            if (TextUtils.isEmpty(dividend) || dividend.matches("^[0]+(\\.[0]+)?$")) {
                rate = null;
            } else {
                // Rate is spread times 100 divided by the dividend, first to four places and then
                // rounded to two: 0.5 x 100 / 100 = 0.5000, stored as "0.50". Like the range, it
                // is unsigned.
                rate = new BigDecimal(item.oddIntraSpread)
                        .multiply(new BigDecimal(100))
                        .divide(new BigDecimal(dividend), 4, BigDecimal.ROUND_HALF_UP)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString();
            }
            item.oddIntraSpreadRate = rate;
        } catch (Exception ex) {
            ex.printStackTrace();
            item.oddIntraSpread = null;
            item.oddIntraSpreadRate = null;
        }
    }

    //  顯示正確的小數點
    public static void convertFractionFormat(Bundle pushFlag, STKItem item) {
        String fraction;

        // The factor comes from the "I_E3" entry of the given Bundle. Without it the factor "1" is
        // used, so calFraction returns each price unchanged once it has parsed as a number.
        if (pushFlag != null && pushFlag.containsKey("I_E3"))
            fraction = pushFlag.getString("I_E3");
        else
            fraction = "1";

        //  成交價
        if (item.deal != null)
            item.deal = calFraction(fraction, item.deal);

        //  昨收
        if (item.yClose != null)
            item.yClose = calFraction(fraction, item.yClose);

        //  買一
        if (item.buy != null)
            item.buy = calFraction(fraction, item.buy);

        //  賣一
        if (item.sell != null)
            item.sell = calFraction(fraction, item.sell);

        //  高價
        if (item.hi != null)
            item.hi = calFraction(fraction, item.hi);

        //  低價
        if (item.low != null)
            item.low = calFraction(fraction, item.low);

        //  開盤
        if (item.open != null)
            item.open = calFraction(fraction, item.open);

        //  漲停
        if (item.upPrice != null)
            item.upPrice = calFraction(fraction, item.upPrice);

        //  跌停
        if (item.downPrice != null)
            item.downPrice = calFraction(fraction, item.downPrice);

        //  買一至五價
        if (item.buyPrice5 != null) {
            // Order-book arrays are converted in place, so any other object holding the same array
            // reference sees the converted prices too.
            for (int i = 0; i < item.buyPrice5.length; ++i)
                item.buyPrice5[i] = calFraction(fraction, item.buyPrice5[i]);
        }

        //  賣一至五價
        if (item.sellPrice5 != null) {
            for (int i = 0; i < item.sellPrice5.length; ++i)
                item.sellPrice5[i] = calFraction(fraction, item.sellPrice5[i]);
        }

        // upDnPrice and cSell are scaled by the same factor as the prices, while the volume fields
        // are left alone.
        if (item.upDnPrice != null)
            item.upDnPrice = calFraction(fraction, item.upDnPrice);

        if (item.cSell != null) {
            item.cSell = calFraction(fraction, item.cSell);
        }
    }

    /**
     * Copies every listed field of item into itemCopy. It is synchronized on the class like
     * updateItem and setColumnData, so it cannot interleave with them. Strings and most arrays are
     * shared by reference; only the two tick lists and the pushFlag Bundle get new containers.
     */
    public static synchronized void copyItem(STKItem itemCopy, STKItem item) {
        itemCopy.code = item.code;
        itemCopy.marketType = item.marketType;
        itemCopy.type = item.type;
        itemCopy.year = item.year;
        itemCopy.month = item.month;
        itemCopy.day = item.day;
        itemCopy.hour = item.hour;
        itemCopy.minute = item.minute;
        itemCopy.second = item.second;
        itemCopy.date = item.date;
        itemCopy.name = item.name;
        itemCopy.name2 = item.name2;
        itemCopy.buy = item.buy;
        itemCopy.sell = item.sell;
        itemCopy.deal = item.deal;
        itemCopy.hi = item.hi;
        itemCopy.low = item.low;
        itemCopy.yClose = item.yClose;
        itemCopy.upPrice = item.upPrice;
        itemCopy.downPrice = item.downPrice;
        itemCopy.open = item.open;
        itemCopy.volume = item.volume;
        itemCopy.allVolume = item.allVolume;
        itemCopy.cBuy = item.cBuy;
        itemCopy.cSell = item.cSell;
        itemCopy.indexCBuy = item.indexCBuy;
        itemCopy.indexCSell = item.indexCSell;
        itemCopy.cBVolume = item.cBVolume;
        itemCopy.cSVolume = item.cSVolume;
        itemCopy.advDeal = item.advDeal;
        itemCopy.dealAdvValue = item.dealAdvValue;
        itemCopy.classes = item.classes;
        itemCopy.startDay = item.startDay;
        itemCopy.capital = item.capital;
        itemCopy.buyPrice5 = item.buyPrice5;
        itemCopy.sellPrice5 = item.sellPrice5;
        itemCopy.buyVolume5 = item.buyVolume5;
        itemCopy.buyVolumeTotal = item.buyVolumeTotal;
        itemCopy.sellVolume5 = item.sellVolume5;
        itemCopy.sellVolumeTotal = item.sellVolumeTotal;
        itemCopy.nOffset = item.nOffset;
        itemCopy.reckon = item.reckon;
        itemCopy.status = item.status;
        itemCopy.modifyTickData = item.modifyTickData;
        // Each tick row is copied into a new String array, so in-place edits by
        // appendTickSecondAndSingleVol or appendSingleVolume on one item do not change the other's
        // rows. A null source list leaves itemCopy.tick as it was.
        if (item.tick != null) {
            itemCopy.tick = new ArrayList<>();
            for (int i = 0; i < item.tick.size(); i++) {
                int len = item.tick.get(i).length;
                String[] str = new String[len];
                for (int j = 0; j < len; j++) {
                    str[j] = item.tick.get(i)[j];
                }
                itemCopy.tick.add(str);
            }
        }
        // singleVolume, extendTick and the order-book arrays are assigned by reference, so both
        // items share them and an in-place change to one array shows in both.
        itemCopy.singleVolume = item.singleVolume;
        itemCopy.singleVolumeFlag = item.singleVolumeFlag;
        itemCopy.buyBestFive = item.buyBestFive;
        itemCopy.last = item.last;
        itemCopy.error = item.error;
        itemCopy.fictitious = item.fictitious;
        itemCopy.futureDV = item.futureDV;
        itemCopy.ioDishFlag = item.ioDishFlag;
        itemCopy.ioCount = item.ioCount;
        itemCopy.insideVolume = item.insideVolume;
        itemCopy.outsideVolume = item.outsideVolume;
        itemCopy.extendTick = item.extendTick;
        itemCopy.unit = item.unit;
        itemCopy.digitFormat = item.digitFormat;
        itemCopy.warrantCode = item.warrantCode;
        itemCopy.warrantName = item.warrantName;
        itemCopy.productStatus = item.productStatus;
        itemCopy.productMessage = item.productMessage;
        itemCopy.pauseDealDateTime = item.pauseDealDateTime;
        itemCopy.resumeDealDataTime = item.resumeDealDataTime;
        itemCopy.upDnFlag = item.upDnFlag;
        itemCopy.upDnPrice = item.upDnPrice;
        itemCopy.range = item.range;
        itemCopy.flap = item.flap;
        itemCopy.forecast = item.forecast;
        itemCopy.allVolumeSingle = item.allVolumeSingle;
        itemCopy.buyAdv = item.buyAdv;
        itemCopy.sellAdv = item.sellAdv;
        itemCopy.nSize = item.nSize;
        itemCopy.nYClose = item.nYClose;
        itemCopy.nData = item.nData;
        itemCopy.specialTag = item.specialTag;
        itemCopy.currencyCode = item.currencyCode;
        itemCopy.currencyName = item.currencyName;

        // A new Bundle is created even when the source has none, so itemCopy.pushFlag is never
        // null afterwards; putAll copies the entries without sharing the Bundle object itself.
        itemCopy.pushFlag = new Bundle();

        if (item.pushFlag != null)
            itemCopy.pushFlag.putAll(item.pushFlag);

        itemCopy.minVolume = item.minVolume;
        itemCopy.soundOn = item.soundOn;

        itemCopy.availableDealDataTime = item.availableDealDataTime;

        itemCopy.oddLotSell = item.oddLotSell;
        itemCopy.oddLotVolume = item.oddLotVolume;
        itemCopy.oddLotBuy = item.oddLotBuy;
        itemCopy.oddLotTime = item.oddLotTime;
        itemCopy.oddLotDeal = item.oddLotDeal;
        itemCopy.oddLotDate = item.oddLotDate;

        itemCopy.oddIntraOpen = item.oddIntraOpen;
        itemCopy.oddIntraHi = item.oddIntraHi;
        itemCopy.oddIntraLow = item.oddIntraLow;
        itemCopy.oddIntraDeal = item.oddIntraDeal;
        itemCopy.oddIntraUpDnPrice = item.oddIntraUpDnPrice;
        itemCopy.oddIntraRange = item.oddIntraRange;
        itemCopy.oddIntraStartDay = item.oddIntraStartDay;
        itemCopy.oddIntraVolume = item.oddIntraVolume;
        itemCopy.oddIntraPriceMargin = item.oddIntraPriceMargin;
        itemCopy.oddIntraMarginRange = item.oddIntraMarginRange;
        itemCopy.oddIntraDate = item.oddIntraDate;
        itemCopy.oddIntraTime = item.oddIntraTime;
        itemCopy.oddIntraAdvDeal = item.oddIntraAdvDeal;
        itemCopy.oddIntraInsideVolume = item.oddIntraInsideVolume;
        itemCopy.oddIntraOutsideVolume = item.oddIntraOutsideVolume;
        itemCopy.oddIntraFlap = item.oddIntraFlap;
        itemCopy.oddIntraBuyPrice5 = item.oddIntraBuyPrice5;
        itemCopy.oddIntraBuyVolume5 = item.oddIntraBuyVolume5;
        itemCopy.oddIntraBuyVolumeTotal = item.oddIntraBuyVolumeTotal;
        itemCopy.oddIntraSellPrice5 = item.oddIntraSellPrice5;
        itemCopy.oddIntraSellVolume5 = item.oddIntraSellVolume5;
        itemCopy.oddIntraSellVolumeTotal = item.oddIntraSellVolumeTotal;
        itemCopy.oddIntraYear = item.oddIntraYear;
        itemCopy.oddIntraMonth = item.oddIntraMonth;
        itemCopy.oddIntraDay = item.oddIntraDay;
        itemCopy.oddIntraHour = item.oddIntraHour;
        itemCopy.oddIntraMinute = item.oddIntraMinute;
        itemCopy.oddIntraSecond = item.oddIntraSecond;
        itemCopy.oddIntraBuy = item.oddIntraBuy;
        itemCopy.oddIntraSell = item.oddIntraSell;
        itemCopy.oddIntraUpDnFlag = item.oddIntraUpDnFlag;
        itemCopy.oddIntraIoDishFlag = item.oddIntraIoDishFlag;

        // Odd-intraday tick rows get the same row-by-row copy as the regular ticks.
        if (item.oddIntraTick != null) {
            itemCopy.oddIntraTick = new ArrayList<>();
            for (int i = 0; i < item.oddIntraTick.size(); i++) {
                final int len = item.oddIntraTick.get(i).length;
                final String[] str = new String[len];
                for (int j = 0; j < len; j++) {
                    str[j] = item.oddIntraTick.get(i)[j];
                }
                itemCopy.oddIntraTick.add(str);
            }
        }

        itemCopy.oddIntraCapital = item.oddIntraCapital;
        itemCopy.oddIntraProductStatus = item.oddIntraProductStatus;

        itemCopy.oddIntraSpread = item.oddIntraSpread;
        itemCopy.oddIntraSpreadRate = item.oddIntraSpreadRate;
        itemCopy.oddIntraSpreadFlag = item.oddIntraSpreadFlag;

        itemCopy.oddIntraSingleVolume = item.oddIntraSingleVolume;
        itemCopy.oddIntraSingleVolumeFlag = item.oddIntraSingleVolumeFlag;
        itemCopy.oddIntraModifyTickData = item.oddIntraModifyTickData;
        itemCopy.oddIntraExtendTick = item.oddIntraExtendTick;
    }

    /**
     * Compares two volume strings by numeric value, or as plain strings when either is not a
     * number.
     */
    private static int compareVolume(String a, String b) {
        // Numeric comparison ranks "900" below "1000", where plain string order would rank it
        // above. Null arguments throw NullPointerException, which is not caught here, so callers
        // check for null first.
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            // Fallback for text that isn't a number: plain lexicographic order, which need not
            // match numeric order.
            return a.compareTo(b);
        }
    }

    /**
     * Returns the number of decimals left after trailing zeros are dropped: "0.250" gives 2, "5.0"
     * gives 0, and text without a dot gives 0.
     */
    private static int countDigit(String _Fraction) {
        if (_Fraction.contains(".")) {
            int offset = 0;
            //  移除小數點後結尾的'0'
            while (_Fraction.endsWith("0")) {
                _Fraction = _Fraction.substring(0, _Fraction.length() - 1);
            }
            offset = _Fraction.lastIndexOf(".");
            offset = _Fraction.length() - 1 - offset;
            return offset;
        }
        return 0;
    }

    /**
     * Colours and writes a security's name into either one view or a two-line pair. Items whose
     * classes is not "0" start red, and turn white when productStatus is zero, negative or
     * unparseable, or has bit 0x80, 0x100 or 0x200 set; a missing productStatus keeps red. Items
     * without classes are cyan for market type "05" and white otherwise, as is a null item.
     */
    public static void drawItemName(STKItem item, TextView newTextView, TextView topTextView, TextView downTextView, int maxwidth, float sizePx, float aspectRatio) {
        String name = "";
        int color = Color.RED;

        if (item != null && item.classes != null && !item.classes.equals("0")) {
            if (item.productStatus != null && !item.productStatus.equals("")) {
                long productStatus = 0;

                try {
                    productStatus = Long.parseLong(item.productStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (productStatus > 0) {
                    if ((productStatus & 0x80) > 0 || (productStatus & 0x100) > 0 || (productStatus & 0x200) > 0) {
                        color = Color.WHITE;
                    }
                } else {
                    color = Color.WHITE;
                }
            }
        } else if (item != null && item.marketType != null) {
            if (item.marketType.equals("05"))
                color = Color.CYAN;
            else
                color = Color.WHITE;
        } else {
            color = Color.WHITE;
        }

        // A null name2 selects the single view, filled through getStockName so some codes wrap
        // onto two lines; otherwise name2[0] and name2[1] go to the top and bottom views. A null
        // item takes the two-view path with empty text.
        if (item != null && item.name2 == null) {
            newTextView.setVisibility(View.VISIBLE);
            topTextView.setVisibility(View.INVISIBLE);
            downTextView.setVisibility(View.INVISIBLE);

            newTextView.setTextColor(color);
            UICalculator.setAutoText(newTextView, getStockName(item) != null ? getStockName(item) : name, maxwidth, sizePx);
        } else {
            newTextView.setVisibility(View.INVISIBLE);
            topTextView.setVisibility(View.VISIBLE);
            downTextView.setVisibility(View.VISIBLE);

            topTextView.setTextColor(color);
            downTextView.setTextColor(color);

            UICalculator.setAutoText(topTextView, item != null && item.name2 != null ? item.name2[0] : "", maxwidth, sizePx);
            UICalculator.setAutoText(downTextView, item != null && item.name2 != null ? item.name2[1] : name, maxwidth, sizePx);
        }
    }

    /**
     * Builds an eight-entry row for the after-hours data from cBuy, cSell, reckon and nOffset. It
     * returns null when any of those four is null or all four are "0". Entry 0 is a label from the
     * message properties, entries 1 to 4 copy the fields, 5 tells which side reckon equals, 6
     * repeats nOffset, and 7 holds deal minus reckon.
     */
    public static String[] getAfterOddData(Context context, STKItem item) {
        String[] temp = null;
        if (item != null && item.cBuy != null && item.cSell != null && item.nOffset != null && item.reckon != null) {
            if (item.cBuy.equals("0") && item.cSell.equals("0") && item.nOffset.equals("0") && item.reckon.equals("0"))
                return temp;
            temp = new String[8];

            if (context != null)
                temp[0] = CommonUtility.getMessageProperties(context).getProperty("TRANSACTIONDETAIL_ODDLOT", "盤後");
            else
                temp[0] = "盤後";

            temp[1] = item.cBuy;
            temp[2] = item.cSell;
            temp[3] = item.reckon;
            temp[4] = item.nOffset;

            // Entry 5 is "0" when reckon equals cBuy and "1" when it equals cSell, checked in that
            // order; it stays null when reckon matches neither.
            if (temp[3].equals(temp[1]))
                temp[5] = "0";
            else if (temp[3].equals(temp[2]))
                temp[5] = "1";

            temp[6] = item.nOffset;

            // Entry 7 carries a sign only when negative: deal 9.5 against reckon 10 gives "-0.5",
            // deal 10.5 gives "0.5", and a missing or zero deal or reckon gives "0".
            if (item.deal == null || item.deal.equals("0") || item.reckon == null || item.reckon.equals("0")) {
                temp[7] = "0";
            } else {
                final String[] updn = getUpdn(item.deal, item.reckon);
                if (updn[0].equals("-"))
                    temp[7] = updn[0] + updn[1];
                else
                    temp[7] = updn[1];
            }
        }//if
        return temp;
    }

    /**
     * Returns the column codes for the quote list. The saved setting is a list of indices into
     * FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT, separated by "," and ";". Without a saved setting,
     * the default codes from FINANCE_LIST_MANAGER_DEFAULT_COLUMN are used. When the pick has to be
     * rebuilt, it is resized to the default length, saved, and then read back from storage.
     */
    public static String[] getCustomColumnName(Activity activity) {
        //  先取到選取的column index
        String columnSetting = DBUtility.loadData(activity, CommonInfo.prodID + "_ColumnSetting");
        //  把字串轉換成 map 的 key值
        String[] columnPick = null;

        final String[] allOptionsToTest = CommonUtility.getMessageProperties(activity).getProperty(
                "FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
        String[] allOptionsRevision = null;

        // With no stored setting, the pick starts from the default codes themselves rather than
        // from indices.
        if (columnSetting == null)
            columnPick = allOptionsToTest;
        else {
            final String[] allOptions = CommonUtility.getMessageProperties(activity).getProperty(
                    "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
            final ArrayList<String> colTemp = new ArrayList<>();

            // Each cell is an index into the sort list. Cells that aren't integers, or that fall
            // outside the list, are printed and skipped, which can make the pick shorter than the
            // stored text suggests.
            for (String line : columnSetting.split(";"))// Loop Cell
                for (String cell : line.split(",")) {
                    try {
                        //  取出 map 在陣列出現的位置
                        colTemp.add(allOptions[Integer.parseInt(cell)]);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }//for

            columnPick = colTemp.toArray(new String[colTemp.size()]);
        }//else

        //check自訂項目與default項目是否一樣。
        allOptionsRevision = CommonUtility.getMessageProperties(activity).getProperty(
                "FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");


        // Rebuilds to exactly the default length. Matched picks come first in their saved order,
        // followed by unused defaults when the pick is shorter or by blanks when it is longer, and
        // the list is then cut to the default length.
        if (columnPick.length != allOptionsRevision.length) {

            final String[] sortArr = new String[allOptionsRevision.length];
            final ArrayList<String> sortArrList = new ArrayList<>();
            final ArrayList<String> defaultFillerInTakenValues = new ArrayList<>();
            int i;
            int j;
            boolean match = false;
            for (i = 0; i < columnPick.length; i++) {
                for (j = 0; j < allOptionsRevision.length; j++) {
                    // A matched default is blanked so it is not offered again as filler. With
                    // defaults A,B,C,D and pick B,X, B is kept and A, C and D fill the gap, giving
                    // B,A,C,D.
                    if (columnPick[i].equals(allOptionsRevision[j])) {
                        match = true;
                        allOptionsRevision[j] = "";
                    }
                }
                if (match) {
                    sortArrList.add(columnPick[i]);
                    match = false;
                } else if (columnPick.length >= allOptionsRevision.length) {
                    if (columnPick.length > allOptionsRevision.length) {
                        defaultFillerInTakenValues.add("");
                    }
                }
            }

            if (columnPick.length < allOptionsRevision.length) {

                for (j = 0; j < allOptionsRevision.length; j++) {
                    if (!allOptionsRevision[j].equals("")) {
                        defaultFillerInTakenValues.add(allOptionsRevision[j]);
                    }
                }
            }


            for (i = 0; i < defaultFillerInTakenValues.size(); i++) {
                sortArrList.add(defaultFillerInTakenValues.get(i));
            }

            // sortArrList must hold at least as many entries as the default list at this point;
            // entries beyond that length are dropped.
            for (i = 0; i < allOptionsRevision.length; i++) {
                sortArr[i] = sortArrList.get(i);
            }

            columnPick = sortArr;
            // saveCustomColumn turns the entries of columnPick into index strings in place, so
            // after this call the array no longer holds codes; the reload below rebuilds the codes
            // from storage.
            saveCustomColumn(activity, columnPick);
        } else {
            // With equal lengths, a rebuild and save happen only when the comparison loop below
            // leaves saveNewArr set.
            boolean saveNewArr = false;
            boolean match = false;

            for (int i = 0; i < allOptionsToTest.length; i++) {
                for (int j = 0; j < allOptionsToTest.length; j++) {
                    match = columnPick[i].equals(allOptionsToTest[j]);
                    saveNewArr = !match;
                }
            }
            if (saveNewArr) {
                final String[] sortArr = new String[allOptionsToTest.length];
                final ArrayList<String> sortArrList = new ArrayList<>();
                final ArrayList<String> defaultFillerInTakenValues = new ArrayList<>();
                int i, j;

                for (i = 0; i < columnPick.length; i++) {
                    for (j = 0; j < allOptionsToTest.length; j++) {
                        if (columnPick[i].equals(allOptionsToTest[j])) {
                            sortArrList.add(columnPick[i]);
                        } else if (columnPick.length > allOptionsToTest.length) {
                            defaultFillerInTakenValues.add("");
                        } else {
                            defaultFillerInTakenValues.add(allOptionsToTest[j]);
                        }
                    }
                }

                for (i = 0; i < defaultFillerInTakenValues.size(); i++) {
                    sortArrList.add(defaultFillerInTakenValues.get(i));
                }

                for (i = 0; i < allOptionsToTest.length; i++) {
                    sortArr[i] = sortArrList.get(i);
                }

                columnPick = sortArr;
                saveCustomColumn(activity, columnPick);
            }
        }

        // Reading the stored setting again yields the codes that were just saved and undoes the
        // in-place index conversion done by saveCustomColumn. When nothing is stored, the default
        // codes chosen above are returned.
        columnSetting = DBUtility.loadData(activity, CommonInfo.prodID + "_ColumnSetting");
        if (columnSetting != null) {
            //  把字串轉換成 map 的 key值

            final String[] allOptions = CommonUtility.getMessageProperties(activity).getProperty(
                    "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
            final ArrayList<String> colTemp = new ArrayList<>();

            for (String line : columnSetting.split(";"))// Loop Cell
                for (String cell : line.split(",")) {
                    try {
                        //  取出 map 在陣列出現的位置
                        colTemp.add(allOptions[Integer.parseInt(cell)]);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }//for
            columnPick = colTemp.toArray(new String[colTemp.size()]);
        }
        return columnPick;
    }// getCustomColumnName()

    /**
     * Returns the column codes for one finance mode. Investment and odd-lot modes return fixed
     * property lists. The other modes look for a saved index list: first under the mode's own key,
     * then under the shared "_ColumnSetting" key, and last they build one from the default codes.
     * Every index is then mapped to its code in the sort list.
     */
    public static String[] getCustomColumnNameV3(Activity activity, int financeMode) {
        if (financeMode == FINANCE_MODE_INVESTMENT_MUTIPLE) {
            return CommonUtility.getMessageProperties(activity).getProperty(
                    "FINANCE_LIST_MANAGER_INVESTMENT_COLUMN", "").split(",");
        } else if (financeMode == FINANCE_MODE_ODD_LOT) {
            return CommonUtility.getMessageProperties(activity).getProperty(
                    "FINANCE_LIST_MANAGER_ODD_COLUMN", "ODD_DEAL,ODD_UPDN_PRICE,ODD_RANGE,ODD_STARTDAY,ODD_VOLUME,ODD_PRICE_DIFF,ODD_PRICE_DIFF_RATE,ODD_DATE").split(",");
        } else {
            //  先取到選取的column index
            String columnSetting;
            //  把字串轉換成 map 的 key值
            String[] columnPick = null;

            // Only FINANCE_MODE_SIMPLE reads the EasyMode key; every other mode reaching here,
            // including BIG and CHART, reads the MutipleMode key.
            if (financeMode == FINANCE_MODE_SIMPLE)
                columnSetting = DBUtility.loadData(activity, CommonInfo.prodID + "_ColumnSetting_EasyMode");
            else
                columnSetting = DBUtility.loadData(activity, CommonInfo.prodID + "_ColumnSetting_MutipleMode");

            if (columnSetting == null) {
                columnSetting = DBUtility.loadData(activity, CommonInfo.prodID + "_ColumnSetting");
                if (columnSetting == null) {
                    String config = null;
                    if (financeMode == FINANCE_MODE_SIMPLE)
                        config = CommonUtility.getMessageProperties(activity).getProperty(
                                "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE", "DEAL,UPDN_PRICE,RANGE,BUY,SELL,SMALL_NC");
                    else
                        config = CommonUtility.getMessageProperties(activity).getProperty(
                                "FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "DEAL,UPDN_PRICE,RANGE,BUY,SELL,STARTDAY,VOLUME,CB_VOLUME,CS_VOLUME,HI,LOW,OPEN,FLAP,YCLOSE,DATE");
                    // Default codes are converted to index strings, so all three sources end in
                    // the same index form before the shared mapping below.
                    columnPick = transColumnCodeToColumnSort(activity, config.split(","));
                } else
                    columnPick = columnSetting.replaceAll(";", ",").split(",");
            } else
                columnPick = columnSetting.split(",");

            // Maps each stored index back to a code, so index "2" picks the third entry of the
            // sort list. An index outside the list, one that isn't a number, or a null left by
            // transColumnCodeToColumnSort for an unknown code throws, and nothing here catches it.
            String[] temp = CommonUtility.getMessageProperties(activity).getProperty(
                    "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");

            String[] tempColumnPick = new String[columnPick.length];
            for (int i = 0; i < columnPick.length; i++)
                tempColumnPick[i] = temp[Integer.parseInt(columnPick[i])];

            return tempColumnPick;
        }
    }

    /**
     * Parses both prices and delegates to the float overload. Text that isn't a number is printed
     * and counted as 0, so yClose "10" against deal "abc" compares 10 with 0 and yields green.
     * Float.parseFloat throws NullPointerException for null, which these catches do not handle.
     */
    public static int getFinanceColor(String yClose, String deal) {
        float fYClose = 0.0f, fDeal = 0.0f;

        try {
            fYClose = Float.parseFloat(yClose);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            fDeal = Float.parseFloat(deal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return getFinanceColor(fYClose, fDeal);
    }

    /**
     * Splits a price into the parts of a mixed fraction for display: the integer part in left, the
     * numerator in up, and the denominator, taken from cBuy, in down. Whole numbers, non-numeric
     * text, and a cBuy that is null, empty or "1" come back whole in left, with empty up and down.
     */
    public static FractionItem getFractionInfo(String type, STKItem item) {
        FractionItem fraction = new FractionItem();
        String price = "";
        if (type == null || item == null) {
            fraction.left = price;
            fraction.up = price;
            fraction.down = price;
            return fraction;
        }
        //  判斷用哪一筆資料
        if (type.equals("DEAL")) {
            // For DEAL, a missing, empty or "0" deal falls back to yClose and then to "0". BUY and
            // SELL take their field as is, and any other type keeps an empty price, which fails to
            // parse and comes back empty.
            if (item.deal != null && !item.deal.equals("") && !item.deal.equals("0"))
                price = item.deal;
            else
                price = item.yClose != null ? item.yClose : "0";
        } else if (type.equals("BUY"))
            price = item.buy;
        else if (type.equals("SELL"))
            price = item.sell;

        if (price == null) {
            fraction.left = "";
            fraction.up = "";
            fraction.down = "";
        } else {
            try {
                // The parsed value goes into the static field. Non-numeric text returns at once,
                // with the text in left.
                fractionValue = new BigDecimal(price);
            } catch (NumberFormatException e) {
                fraction.left = price;
                fraction.up = "";
                fraction.down = "";
                return fraction;
            }

            price = fractionValue.toPlainString();

            // Only prices carrying decimals become fractions; a price with scale 0, such as "12",
            // is returned whole.
            if (fractionValue.scale() > 0) {
                if (item.cBuy == null || item.cBuy.equals("") || item.cBuy.equals("1")) {
                    fraction.left = price;
                    fraction.up = "";
                    fraction.down = "";
                } else {
                    String[] result = new String[3];//  int, up, down
                    // Price "12.5" with cBuy "8" gives left "12", fractional digits "5" and up = 5
                    // x 8 / 10 = 4, read as 12 and 4/8. Price "0.25" with cBuy "4" gives an empty
                    // left and up = 25 x 4 / 100 = 1. The integer part is taken as an absolute
                    // value.
                    String left = fractionValue.intValue() != 0 ? String.valueOf(Math.abs(fractionValue.intValue())) : "";
                    String springState = price.substring(price.length() - fractionValue.scale(), price.length());
                    // The numerator is rounded down to at most ten decimals and its trailing zeros
                    // are stripped, so a price that isn't a whole multiple of 1/cBuy shows a
                    // decimal numerator.
                    String up = new BigDecimal(springState).multiply(new BigDecimal(item.cBuy)).divide(new BigDecimal(10).pow(fractionValue.scale()), 10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                    result[0] = left;
                    result[1] = up;
                    result[2] = item.cBuy;

                    fraction.left = result[0];
                    fraction.up = result[1];
                    fraction.down = result[2];
                }
            } else {
                fraction.left = price;
                fraction.up = "";
                fraction.down = "";
            }
        }//else
        return fraction;
    }

    /**
     * A null item throws, while a null code returns null through the String overload.
     */
    public static String getMarketByStkCode(STKItem item) {
        return getMarketByStkCode(item.code);
    }

    /**
     * Maps a two-digit month to an option month letter: calls use A to L for "01" to "12" and puts
     * use M to X. Any text other than "01" to "11", including "12", "1" or an empty string, gives
     * the last letter, L or X. A null month throws NullPointerException.
     */
    public static String getOptionDate(String month, boolean isCall) {
        if (isCall) {
            if (month.equals("01"))
                return "A";
            else if (month.equals("02"))
                return "B";
            else if (month.equals("03"))
                return "C";
            else if (month.equals("04"))
                return "D";
            else if (month.equals("05"))
                return "E";
            else if (month.equals("06"))
                return "F";
            else if (month.equals("07"))
                return "G";
            else if (month.equals("08"))
                return "H";
            else if (month.equals("09"))
                return "I";
            else if (month.equals("10"))
                return "J";
            else if (month.equals("11"))
                return "K";
            else
                return "L";
        } else {
            if (month.equals("01"))
                return "M";
            else if (month.equals("02"))
                return "N";
            else if (month.equals("03"))
                return "O";
            else if (month.equals("04"))
                return "P";
            else if (month.equals("05"))
                return "Q";
            else if (month.equals("06"))
                return "R";
            else if (month.equals("07"))
                return "S";
            else if (month.equals("08"))
                return "T";
            else if (month.equals("09"))
                return "U";
            else if (month.equals("10"))
                return "V";
            else if (month.equals("11"))
                return "W";
            else
                return "X";
        }
    }

    /**
     * Returns the raw text of one field for a column code. An unknown code gives "", while a known
     * code whose field is null gives null. Under RDX the SELL, C_BUY and C_SELL codes read
     * allVolume, indexCBuy and indexCSell instead. A null column throws NullPointerException.
     */
    public static String getSTKItemColumn(STKItem item, String column) {
        if (column.equals("CODE"))
            return item.code;
        else if (column.equals("MARKET_TYPE"))
            return item.marketType;
        else if (column.equals("TYPE"))
            return item.type;
        else if (column.equals("NAME"))
            return item.name;
        else if (column.equals("DATE"))
            return item.date;
        else if (column.equals("SELL")) {
            if (CommonInfo.isRDX())
                return item.allVolume;
            else
                return item.sell;
        } else if (column.equals("BUY"))
            return item.buy;
        else if (column.equals("DEAL"))
            return item.deal;
        else if (column.equals("HI"))
            return item.hi;
        else if (column.equals("LOW"))
            return item.low;
        else if (column.equals("VOLUME"))
            return item.volume;
        else if (column.equals("YCLOSE"))
            return item.yClose;
        else if (column.equals("UP_PRICE"))
            return item.upPrice;
        else if (column.equals("DOWN_PRICE"))
            return item.downPrice;
        else if (column.equals("OPEN"))
            return item.open;
        else if (column.equals("C_BUY")) {
            if (CommonInfo.isRDX())
                return item.indexCBuy;
            else
                return item.cBuy;
        } else if (column.equals("C_SELL")) {
            if (CommonInfo.isRDX())
                return item.indexCSell;
            else
                return item.cSell;
        } else if (column.equals("CB_ORDER_ZZ"))
            return item.indexCBuy;
        else if (column.equals("CS_ORDER_ZZ"))
            return item.indexCSell;
        else if (column.equals("CB_VOLUME"))
            return item.cBVolume;
        else if (column.equals("CS_VOLUME"))
            return item.cSVolume;
        else if (column.equals("CLASS"))
            return item.classes;
        else if (column.equals("STARTDAY"))
            return item.startDay;
        else if (column.equals("CAPITAL"))
            return item.capital;
        else if (column.equals("RECKON"))
            return item.reckon;
        else if (column.equals("STATUS"))
            return item.status;
        else if (column.equals("LAST"))
            return item.last;
        else if (column.equals("ERROR"))
            return item.error;
        else if (column.equals("FUTURE_DV"))
            return item.futureDV;
        else if (column.equals("IO_DISH_FLAG"))
            return item.ioDishFlag;
        else if (column.equals("UNIT"))
            return item.unit;
        else if (column.equals("DIGIT_FORMAT"))
            return item.digitFormat;
        else if (column.equals("WARRANT_CODE"))
            return item.warrantCode;
        else if (column.equals("WARRANT_NAME"))
            return item.warrantName;
        else if (column.equals("PRODUCT_STATUS"))
            return item.productStatus;
        else if (column.equals("PRODUCT_MESSAGE"))
            return item.productMessage;
        else if (column.equals("PRODUCT_DEAL_DATE_TIME"))
            return item.pauseDealDateTime;
        else if (column.equals("STKITEM_UPDN_FLAG"))
            return item.upDnFlag;
        else if (column.equals("UPDN_PRICE"))
            return item.upDnPrice;
        else if (column.equals("RANGE"))
            return item.range;
        else if (column.equals("FLAP"))
            return item.flap;
        else if (column.equals("ADV_PRICE"))
            return item.advDeal;
        else if (column.equals("INSIDE"))
            return item.insideVolume;
        else if (column.equals("NOFFSET"))
            return item.nOffset;
        else if (column.equals("OUTSIDE"))
            return item.outsideVolume;
        else if (column.equals("ALL_VOLUME_SINGLE"))
            return item.allVolumeSingle;

        //  找不到時回傳空值
        return "";
    }

    /**
     * Returns the colour of the first true flag, or 0 when none is set. The colour table is built
     * only while the cache is empty, with one entry for each element of stockActiveFlags, each
     * parsed from the comma-separated property.
     */
    public static int getStockActiveFlagsColor(Context context, boolean[] stockActiveFlags) {
        if (activeFlagColors == null || activeFlagColors.length == 0) {
            String[] strColors = CommonUtility.getMessageProperties(context).getProperty("STOCK_ACTIVE_FLAG_COLORS", "").split(",");
            activeFlagColors = new int[strColors.length];
            for (int i = 0; i < stockActiveFlags.length; ++i) {
                // Long.decode accepts hex text such as "0xFFFF0000", which exceeds the int range;
                // the cast then keeps the low 32 bits as an ARGB colour int.
                final long longColor = Long.decode(strColors[i]);
                activeFlagColors[i] = (int) longColor;
            }
        }

        for (int i = 0; i < stockActiveFlags.length; ++i) {
            if (stockActiveFlags[i])
                return activeFlagColors[i];
        }
        return 0;
    }

    /**
     * Returns the name from STOCK_ACTIVE_FLAG_NAMES at the index of the first true flag, or ""
     * when no flag is set. Unlike the colour table, the property is read again on every call.
     */
    public static String getStockActiveFlagsName(Context context, boolean[] stockActiveFlags) {
        String[] strNames = CommonUtility.getMessageProperties(context).getProperty("STOCK_ACTIVE_FLAG_NAMES", "").split(",");

        for (int i = 0; i < stockActiveFlags.length; ++i) {
            if (stockActiveFlags[i])
                return strNames[i];
        }
        return "";
    }

    /**
     * 取得STKItem的Name時，要分成兩行顯示的Item在此進行客製化
     *
     * @param item 股票物件
     * @return Name
     */
    private static String getStockName(STKItem item) {
        try {
            // Only codes that contain ".IF", start with "SCN" and do not end in "FF.IF" are split.
            // The last four characters of the name move to a second line, so "ABCDEFGH" becomes
            // "ABCD" over "EFGH". A code or name too short for these substrings is printed, and
            // the full name is returned.
            if (item.code != null && item.code.contains(".IF") && item.code.substring(0, 3).equals("SCN") && !item.code.equals("SCNFF.IF") && !item.code.substring(item.code.length() - 5).equals("FF.IF")) {
                return item.name.substring(0, item.name.length() - 4) + "\n" + item.name.substring(item.name.length() - 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item.name;
    }

    /**
     * Reads a 32-bit little-endian int from the first four bytes, so {0x10, 0x27, 0x00, 0x00}
     * gives 0x2710 = 10000. Masking with 0xFF stops negative bytes from sign-extending, and an
     * array shorter than four throws.
     */
    public static int getTotalFromBytes(byte[] result) {
        return (result[0] & 0xFF) | ((result[1] & 0xFF) << 8) | ((result[2] & 0xFF) << 16) | ((result[3] & 0xFF) << 24);
    }

    /**
     * 計算 deal 與基準價的大小比較與差值
     *
     * @param deal  成交
     * @param upper 比較基準價
     * @return 回傳 + , - , = , 以及 upDnPrice
     */
    //  可能會碰到非數字檢查
    private static String[] getUpdn(String deal, String upper) {
        // Returns {flag, magnitude}. The flag is "+" when deal is greater than upper, "-" when
        // smaller and "=" when equal, and the magnitude is non-negative text. Anything
        // unparseable, including null, yields "=" and "0".
        String flag = "=";
        String number = "0";
        StringBuilder strDeal = null;
        StringBuilder strUpper = null;
        try {
            strDeal = new StringBuilder(deal);
            strUpper = new StringBuilder(upper);
            // A trailing dot, as in "12.", is removed first so it does not count as a decimal
            // position.
            if (strDeal.indexOf(".") == strDeal.length() - 1)
                strDeal.deleteCharAt(strDeal.indexOf("."));
            if (strUpper.indexOf(".") == strUpper.length() - 1)
                strUpper.deleteCharAt(strUpper.indexOf("."));
            //  兩數小數位數需一致後再相減
            int unit = -1;
            int dealunit = strDeal.indexOf(".") == -1 ? 0 : (strDeal.length() - strDeal.indexOf(".") - 1);
            int upperunit = strUpper.indexOf(".") == -1 ? 0 : (strUpper.length() - strUpper.indexOf(".") - 1);
            // Both numbers are brought to the same count of decimals by dropping the dots and
            // appending zeros to the shorter one; "12.5" and "12.35" become 1250 and 1235 with
            // unit 2.
            if (strDeal.indexOf(".") != -1 || strUpper.indexOf(".") != -1) {
                if (dealunit > upperunit) {
                    int diff = dealunit - upperunit;
                    if (strDeal.indexOf(".") != -1)
                        strDeal.deleteCharAt(strDeal.indexOf("."));
                    if (strUpper.indexOf(".") != -1)
                        strUpper.deleteCharAt(strUpper.indexOf("."));
                    for (int j = 0; j < diff; j++) {
                        strUpper.append("0");
                    }
                    unit = dealunit;
                } else if (dealunit < upperunit) {
                    int diff = upperunit - dealunit;
                    if (strDeal.indexOf(".") != -1)
                        strDeal.deleteCharAt(strDeal.indexOf("."));
                    if (strUpper.indexOf(".") != -1)
                        strUpper.deleteCharAt(strUpper.indexOf("."));
                    for (int j = 0; j < diff; j++) {
                        strDeal.append("0");
                    }
                    unit = upperunit;
                } else {
                    if (strDeal.indexOf(".") != -1)
                        strDeal.deleteCharAt(strDeal.indexOf("."));
                    if (strUpper.indexOf(".") != -1)
                        strUpper.deleteCharAt(strUpper.indexOf("."));
                    unit = dealunit;
                }
            }
            // Text that is not an integer once the dots are removed, or that overflows a long,
            // falls back to "=" and "0" through the catch.
            long l_deal = Long.parseLong(String.valueOf(strDeal));
            long l_upper = Long.parseLong(String.valueOf(strUpper));
            long l_upper_lower;
            if (l_deal > l_upper) {
                flag = "+";
                l_upper_lower = l_deal - l_upper;
                //  long重新建立，要進行小數點處理
                //  要記得長度問題
                StringBuilder str_upper_lower = new StringBuilder(String.valueOf(l_upper_lower));
                // The difference is left-padded until it has more digits than decimals, and the
                // dot is then inserted unit places from the end: 1250 - 1235 = 15 with unit 2
                // becomes "015" and then "0.15".
                int _sill = unit - str_upper_lower.length() + 1;
                if (_sill > 0)
                    for (int j = 0; j < _sill; j++) {
                        str_upper_lower.insert(0, "0");
                    }

                if (unit > 0) {
                    str_upper_lower.insert(str_upper_lower.length() - unit, ".");
                }
                number = String.valueOf(str_upper_lower);
            } else if (l_deal < l_upper) {
                flag = "-";
                l_upper_lower = l_upper - l_deal;
                StringBuilder str_upper_lower = new StringBuilder(String.valueOf(l_upper_lower));
                int _sill = unit - str_upper_lower.length() + 1;
                if (_sill > 0)
                    for (int j = 0; j < _sill; j++) {
                        str_upper_lower.insert(0, "0");
                    }

                if (unit > 0) {
                    str_upper_lower.insert(str_upper_lower.length() - unit, ".");
                }
                number = String.valueOf(str_upper_lower);
            } else {
                flag = "=";
                number = "0";
            }
        } catch (Exception exc) {
            flag = "=";
            number = "0";
        }
        return new String[]{flag, number};
    }

    /**
     * Encodes text as UTF-8. Every Java platform must support UTF-8, so the null return is reached
     * only if that support fails; a null text throws NullPointerException.
     */
    public static byte[] readBytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readString(byte[] buff) {
        // A null buffer returns null instead of throwing.
        return buff == null ? null : readString(buff, 0, buff.length);
    }

    /**
     * Decodes length bytes from offset as UTF-8 and trims leading and trailing characters up to
     * the space, which include zero padding. A bad offset or length yields "" instead of an
     * exception.
     */
    public static String readString(byte[] buff, int offset, int length) {
        String result = null;
        try {
            result = new String(buff, offset, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            result = "";
            e.printStackTrace();
        } catch (RuntimeException e) {
            result = "";
            e.printStackTrace();
        }

        return result;
    }

    //  儲存選取欄位的資料 key值
    private static void saveCustomColumn(Activity activity, String[] columnName) {
        // Saves a list of column codes as their indices in the sort list, overwriting the entries
        // of columnName in place. Codes that are not found in the list are saved as they are.
        StringBuilder temp = null;
        String[] allOptions = CommonUtility.getMessageProperties(activity).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
        //  找陣列中此column position
        for (int i = 0; i < columnName.length; i++)
            for (int j = 0; j < allOptions.length; j++)
                if (columnName[i].equals(allOptions[j]))
                    columnName[i] = Integer.toString(j);
        //  陣列轉文字
        temp = new StringBuilder();
        // Entries are joined with ",", and every third entry starts a new ";" group, so indices 0
        // to 4 are saved as "0,1,2;3,4".
        for (int i = 0; i < columnName.length; i++) {
            if (i != 0) {
                if (i % 3 == 0)
                    temp.append(";");
                else
                    temp.append(",");
            }
            temp.append(columnName[i]);
        }
        DBUtility.saveData(activity, CommonInfo.prodID + "_ColumnSetting", temp.toString());
    }

    // 儲存自訂項目選取的資料
    public static void saveCustomColumnV3(Activity activity, int financeMode, String columnSetting) {
        // Writes the raw setting text under one key per mode. MUTIPLE and SIMPLE use the keys read
        // by getCustomColumnNameV3, BIG and CHART use separate "_Hide" keys, and the investment
        // and odd-lot modes save nothing.
        if (financeMode == FINANCE_MODE_MUTIPLE) {
            DBUtility.saveData(activity, CommonInfo.prodID + "_ColumnSetting_MutipleMode", columnSetting);
        } else if (financeMode == FINANCE_MODE_SIMPLE) {
            DBUtility.saveData(activity, CommonInfo.prodID + "_ColumnSetting_EasyMode", columnSetting);
        } else if (financeMode == FINANCE_MODE_BIG) {
            DBUtility.saveData(activity, CommonInfo.prodID + "_ColumnSetting_MutipleMode_Hide", columnSetting);
        } else if (financeMode == FINANCE_MODE_CHART) {
            DBUtility.saveData(activity, CommonInfo.prodID + "_ColumnSetting_EasyMode_Hide", columnSetting);
        }
    }

    /**
     * 依欄位填入資料與顏色
     *
     * @param column  要填入的項目ID
     * @param context
     * @param item    要填入的資料
     */
    public synchronized static void setColumnData(Context context, TextView textView, STKItem item, String column, final int maxwidth, final float settingHeight) {
        // Fills one view for one column code, setting text and text colour, and for DEAL, BUY and
        // SELL also the background. "-999" is a placeholder that shows "--". Prices are formatted
        // by FinanceFormat.formatPrice according to market type, and UICalculator.setAutoText
        // sizes them to maxwidth and settingHeight.
        if (column.equals("-999")) {
            textView.setTextColor(Color.WHITE);
            textView.setText("--");
        } else if (column.equals("DEAL")) {
            //  成交價
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
                textView.setBackgroundColor(transparent);
            } else {
                final String deal = item.deal;
                final String upPrice = item.upPrice;
                final String downPrice = item.downPrice;
                // A missing deal or a deal of "0" means no trade yet and is shown as "--" in
                // yellow with the background cleared.
                if (deal == null || deal.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                    textView.setBackgroundColor(transparent);
                } else {
                    //Update background color
                    if (upPrice != null && upPrice.equals(deal)) {
                        // A deal whose text equals upPrice gets a red background, and one equal to
                        // downPrice a green background, both with white text. Otherwise the
                        // background is cleared and the colour follows the deal against yClose.
                        textView.setBackgroundColor(red);
                        textView.setTextColor(Color.WHITE);
                    } else if (downPrice != null && downPrice.equals(deal)) {
                        textView.setBackgroundColor(green);
                        textView.setTextColor(Color.WHITE);
                    } else {
                        textView.setBackgroundColor(transparent);
                        textView.setTextColor(getFinanceColor(item.yClose, deal));
                    }
                    UICalculator.setAutoText(textView, FinanceFormat.formatPrice(item.marketType, deal), maxwidth, settingHeight);
                }
            }
        } else if (column.equals("UPDN_PRICE")) {
            //  漲跌
            String flag = item == null ? null : item.upDnFlag;
            // Flags "=" and "!" mean no change or no trade and show "--". "+" and "*" get a plus
            // sign and "-" and "/" a minus sign, because upDnPrice itself is unsigned; the colour
            // compares deal with yClose rather than reading the flag.
            if (flag == null || flag.equals("=") || flag.equals("!")) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
            } else {
                textView.setTextColor(getFinanceColor(item.yClose, item.deal));
                if (flag.equals("+") || flag.equals("*"))
                    UICalculator.setAutoText(textView, "+" + FinanceFormat.formatPrice(item.marketType, item.upDnPrice), maxwidth, settingHeight);
                else if (flag.equals("-") || flag.equals("/"))
                    UICalculator.setAutoText(textView, "-" + FinanceFormat.formatPrice(item.marketType, item.upDnPrice), maxwidth, settingHeight);
                else
                    UICalculator.setAutoText(textView, FinanceFormat.formatPrice(item.marketType, item.upDnPrice), maxwidth, settingHeight);
            }
        } else if (column.equals("RANGE")) {
            //  漲跌 %
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
            } else {
                String range = item.range;
                // The range text is unsigned, so its colour comes from deal against yClose. The
                // "0" that calDnUp stores for no change or no usable yClose shows "--".
                if (range == null || range.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                }//if
                else {
                    textView.setTextColor(getFinanceColor(item.yClose, item.deal));
                    UICalculator.setAutoText(textView, range, maxwidth, settingHeight);
                }//else
            }//else
        } else if (column.equals("FLAP")) {
            //  振幅 %
            textView.setTextColor(Color.YELLOW);
            // Amplitude text is always yellow, and the "0" that calFlap stores when it cannot
            // compute shows "--".
            if (item == null) {
                textView.setText("--");
            } else {
                String flap = item.flap;
                if (flap == null || flap.equals("0")) {
                    textView.setText("--");
                }//if
                else {
                    UICalculator.setAutoText(textView, flap, maxwidth, settingHeight);
                }//else
            }//else
        } else if (column.equals("VOLUME")) {
            //  總量
            textView.setTextColor(Color.YELLOW);
            if (item == null) {
                textView.setText("--");
            } else {
                String volume = item.volume;
                String type = item.type;
                if (volume == null || volume.equals("0")) {
                    textView.setText("--");
                } else {
                    // For type "ZZ" this column shows the buy field in white, formatted as a
                    // volume. Market type "06" shows volume divided by unit through
                    // MathUtility.div_down, with 3 as its last argument.
                    if (type != null && type.equals("ZZ")) {
                        textView.setTextColor(Color.WHITE);
                        UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, item.buy), maxwidth, settingHeight);
                    } else if (item.marketType.equals("06")) {
                        UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, MathUtility.div_down(volume, item.unit, 3)), maxwidth, settingHeight);
                    } else {
                        UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, volume), maxwidth, settingHeight);
                    }
                }
            }
        } else if (column.equals("BUY")) {
            //  買一
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
                textView.setBackgroundColor(transparent);
            } else {
                final String buy = item.buy;
                if (buy == null || buy.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                    textView.setBackgroundColor(transparent);
                } else if (item.type.equals("ZZ")) {
                    textView.setTextColor(Color.WHITE);
                    textView.setText("--");
                    textView.setBackgroundColor(transparent);
                } else {
                    final String upPrice = item.upPrice;
                    final String downPrice = item.downPrice;
                    if (upPrice != null && upPrice.equals(buy)) {
                        textView.setBackgroundColor(red);
                        textView.setTextColor(Color.WHITE);
                    } else if (downPrice != null && downPrice.equals(buy)) {
                        textView.setBackgroundColor(green);
                        textView.setTextColor(Color.WHITE);
                    } else {
                        textView.setBackgroundColor(transparent);
                        textView.setTextColor(getFinanceColor(item.yClose, buy));
                    }
                    UICalculator.setAutoText(textView, FinanceFormat.formatPrice(item.marketType, buy), maxwidth, settingHeight);
                }//else
            }
        } else if (column.equals("SELL")) {

            //  賣一
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
                textView.setBackgroundColor(transparent);
            } else {
                final String sell = item.sell;
                if (sell == null || sell.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                    textView.setBackgroundColor(transparent);
                } else if (item.type.equals("ZZ")) {
                    textView.setTextColor(Color.WHITE);
                    textView.setText("--");
                    textView.setBackgroundColor(transparent);
                } else {
                    final String upPrice = item.upPrice;
                    final String downPrice = item.downPrice;
                    if (upPrice != null && upPrice.equals(sell)) {
                        textView.setBackgroundColor(red);
                        textView.setTextColor(Color.WHITE);
                    } else if (downPrice != null && downPrice.equals(sell)) {
                        textView.setBackgroundColor(green);
                        textView.setTextColor(Color.WHITE);
                    } else {
                        textView.setBackgroundColor(transparent);
                        textView.setTextColor(getFinanceColor(item.yClose, sell));
                    }//else
                    UICalculator.setAutoText(textView, FinanceFormat.formatPrice(item.marketType, sell), maxwidth, settingHeight);
                }//else
            }//else
        } else if (column.equals("OPEN")) {
            //  開盤
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
            } else {
                final String open = item.open;
                if (open == null || open.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                }//if
                else {
                    textView.setTextColor(getFinanceColor(item.yClose, open));
                    UICalculator.setAutoText(textView, FinanceFormat.formatPrice(item.marketType, open), maxwidth, settingHeight);
                }//else
            }//else
        } else if (column.equals("YCLOSE")) {
            //  昨收
            textView.setTextColor(Color.YELLOW);
            if (item == null) {
                textView.setText("--");
            } else {
                final String yClose = item.yClose;
                if (yClose == null || yClose.equals("0")) {
                    textView.setText("--");
                }//if
                else {
                    UICalculator.setAutoText(textView, FinanceFormat.formatPrice(item.marketType, yClose), maxwidth, settingHeight);
                }//else
            }//else
        } else if (column.equals("HI")) {
            //  最高
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
            } else {
                final String hi = item.hi;
                if (hi == null || hi.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                }//if
                else {
                    textView.setTextColor(getFinanceColor(item.yClose, hi));
                    UICalculator.setAutoText(textView, FinanceFormat.formatPrice(item.marketType, hi), maxwidth, settingHeight);
                }//else
            }//else
        } else if (column.equals("LOW")) {
            //  最低
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
            } else {
                final String low = item.low;
                if (low == null || low.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                }//if
                else {
                    textView.setTextColor(getFinanceColor(item.yClose, low));
                    UICalculator.setAutoText(textView, FinanceFormat.formatPrice(item.marketType, low), maxwidth, settingHeight);
                }//else
            }//else
        } else if (column.equals("DATE")) {
            //  時間
            textView.setTextColor(Color.YELLOW);
            // Missing time parts print as "00", so a null item, or one without a time, shows
            // "00:00:00".
            final String hour = item == null ? null : item.hour;
            final String minute = item == null ? null : item.minute;
            final String second = item == null ? null : item.second;

            //  GUI 填入資料
            UICalculator.setAutoText(textView, (hour == null ? "00" : hour) + ":" + (minute == null ? "00" : minute) + ":" + (second == null ? "00" : second), maxwidth, settingHeight);
        } else if (column.equals("CB_VOLUME")) {
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
            } else {
                String cBVolume = item.cBVolume;
                if (cBVolume == null || cBVolume.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                } else {
                    textView.setTextColor(Color.YELLOW);
                    if (item.type.equals("ZZ")) {
                        // For "ZZ", the value is divided by 10000 and shown with two decimals,
                        // followed by the MILLION message text: 123456 becomes "12.35" plus that
                        // text.
                        UICalculator.setAutoText(textView, String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(cBVolume) / 10000.f) + CommonUtility.getMessageProperties(context).getProperty("MILLION", ""), maxwidth, settingHeight);
                    } else {
                        if (item.marketType.equals("06")) {
                            UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, MathUtility.div_down(cBVolume, item.unit, 3)), maxwidth, settingHeight);
                        } else {
                            UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, cBVolume), maxwidth, settingHeight);
                        }
                    }
                }//else
            }//else
        } else if (column.equals("CS_VOLUME")) {
            if (item == null) {
                textView.setTextColor(Color.YELLOW);
                textView.setText("--");
            } else {
                String cSVolume = item.cSVolume;
                if (cSVolume == null || cSVolume.equals("0")) {
                    textView.setTextColor(Color.YELLOW);
                    textView.setText("--");
                }//if
                else {
                    textView.setTextColor(Color.YELLOW);
                    if (item.type.equals("ZZ")) {
                        UICalculator.setAutoText(textView, String.format(Locale.TAIWAN, "%1.2f", Float.parseFloat(cSVolume) / 10000.f) + CommonUtility.getMessageProperties(context).getProperty("MILLION", ""), maxwidth, settingHeight);
                    } else {
                        if (item.marketType.equals("06")) {
                            UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, MathUtility.div_down(cSVolume, item.unit, 3)), maxwidth, settingHeight);
                        } else {
                            UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, cSVolume), maxwidth, settingHeight);
                        }
                    }
                }//else
            }//else
        } else if (column.equals("STARTDAY")) {
            // The colour is first set from ioDishFlag: "0" green, "1" red, any other value yellow
            // and null white. An empty or "0" startDay then resets it to white and shows "--".
            if (item == null) {
                textView.setTextColor(Color.WHITE);
            } else {
                String ioDishFlag = item.ioDishFlag;
                if (ioDishFlag == null) {
                    textView.setTextColor(Color.WHITE);
                } else if (ioDishFlag.equals("0")) {
                    textView.setTextColor(Color.GREEN);
                } else if (ioDishFlag.equals("1")) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(Color.YELLOW);
                }
            }

            if (item == null) {
                textView.setTextColor(Color.WHITE);
                textView.setText("--");
            } else {
                final String startDay = item.startDay;
                if (startDay == null || startDay.equals("0")) {
                    textView.setTextColor(Color.WHITE);
                    textView.setText("--");
                }//if
                else {
                    // Market type "06" divides startDay by unit in the same way as the volume
                    // columns.
                    if (item.marketType.equals("06"))
                        UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, MathUtility.div_down(startDay, item.unit, 3)), maxwidth, settingHeight);
                    else {
                        UICalculator.setAutoText(textView, FinanceFormat.formatVolume(context, item.marketType, startDay), maxwidth, settingHeight);
                    } // else
                }
            }
        } else {
            //  error, 無此項目
            textView.setTextColor(Color.YELLOW);
            textView.setText("--");
        }//else
    }// setColumnData()

    //  將欄位代碼轉成欄位名稱
    private String[] transColumnCodeToColumnName(Activity activity, String[] column) {
        // Maps each column code to its display text from the message properties, with "" for codes
        // that have no entry; unlike the other helpers, it is an instance method.
        String[] column_name = new String[column.length];
        for (int i = 0; i < column.length; i++)
            column_name[i] = CommonUtility.getMessageProperties(activity).getProperty(column[i], "");

        return column_name;
    }

    //  將欄位代碼轉成排序索引
    private static String[] transColumnCodeToColumnSort(Activity activity, String[] column) {
        // Maps each code to the string form of its position in the sort list, so a code in the
        // third position gives "2". A code absent from the list leaves a null entry, and for a
        // code listed twice the later position wins.
        String[] allOptions = CommonUtility.getMessageProperties(activity).getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
        String[] column_name = new String[column.length];
        for (int i = 0; i < column.length; i++) {
            for (int j = 0; j < allOptions.length; j++) {
                if (column[i].equals(allOptions[j]))
                    column_name[i] = String.valueOf(j);
            }
        }

        return column_name;
    }

    public static synchronized void updateItem(STKItem item, STKItem updateData) {
        // Overload that merges with change notification enabled.
        updateItem(item, updateData, false);
    }

    /**
     * Returns null for a null or empty code. Otherwise a code containing a dot uses the "fix" rule
     * and any other code the "NA" rule, both from CommonInfo.getMarketCodeRules().
     */
    public static String getMarketByStkCode(String stkCode) {
        if (stkCode == null || stkCode.length() == 0)
            return null;
        if (stkCode.contains(".")) {
            return CommonInfo.getMarketCodeRules().getString("fix");
        } else {
            return CommonInfo.getMarketCodeRules().getString("NA");
        }
    }

    /**
     * Merges a pushed update into the held item under the class lock, then recalculates it. An
     * update whose code is the item's code plus ".OD" is odd-intraday data and goes into the
     * oddIntra fields; any other update goes to the regular fields. Non-null fields overwrite and
     * null fields keep the held value. When disableNotify is false, each changed watched field
     * sets a boolean in pushFlag under its column name.
     */
    public static synchronized void updateItem(STKItem item, STKItem updateData, Boolean disableNotify) {
        boolean isOddLot;

        if (updateData == null)
            return;

        // Item code "ABC" with update code "ABC.OD" is an odd-lot update. "ABC.OD" against an item
        // already coded "ABC.OD" is not, because only the stripped code is compared.
        isOddLot = updateData.code.endsWith(".OD") && item.code.equals(updateData.code.substring(0, updateData.code.length() - 3));

        if (isOddLot) {
            // The staleness check is skipped when either date is null, so the first dated update
            // always passes. With equal dates, an update carrying volume "900" is dropped while
            // "1500" is held.
            if (item.oddIntraDate != null && updateData.date != null) {
                // Dates are compared as strings, so they must share a fixed-width format. Volumes
                // are compared by numeric value.
                final int compare = updateData.date.compareTo(item.oddIntraDate);
                if (compare < 0) // 資料過期返回
                    return;
                else if (compare == 0) // 同日但成交量較少返回
                    if (item.oddIntraVolume != null && updateData.volume != null && compareVolume(updateData.volume, item.oddIntraVolume) < 0)
                        return;
            }
        } else {
            if (item.date != null && updateData.date != null) {
                final int compare = updateData.date.compareTo(item.date);
                if (compare < 0) // 資料過期返回
                    return;
                else if (compare == 0) // 同日但成交量較少返回
                    if (item.volume != null && updateData.volume != null && compareVolume(updateData.volume, item.volume) < 0)
                        return;
            }
        }

        if (item == null)
            return;

        // pushFlag is created only on this path, which is why every putBoolean below is also
        // guarded by !disableNotify; with notifications disabled, a null pushFlag is never
        // touched.
        if (!disableNotify) {
            if (item.pushFlag == null)
                item.pushFlag = new Bundle();

            // When fractions are shown for the item and the update carries no "I_E3" tag of its
            // own, the update's prices are rescaled before merging, using the held item's
            // specialTag as the source of the factor.
            if (CommonUtility.isShowFraction(null, item)) {
                if (updateData.specialTag == null || !updateData.specialTag.containsKey("I_E3"))
                    convertFractionFormat(item.specialTag, updateData);
            }//if
        }//if

        // Odd-lot updates arrive in the regular field names of updateData, such as deal, volume
        // and hi, but are written to oddIntraDeal, oddIntraVolume and oddIntraHi of the held item.
        if (isOddLot) {
            if (updateData.deal != null) {
                // A change is flagged only when a previous value exists and differs, so the very
                // first value for a field raises no flag.
                if (!disableNotify && item.oddIntraDeal != null && !item.oddIntraDeal.equals(updateData.deal))
                    item.pushFlag.putBoolean("ODD_INTRA_DEAL", true);

                item.oddIntraDeal = updateData.deal;
            }

            if (updateData.upDnPrice != null)
                item.oddIntraUpDnPrice = updateData.upDnPrice;

            if (updateData.range != null)
                item.oddIntraRange = updateData.range;

            if (updateData.advDeal != null)
                item.oddIntraAdvDeal = updateData.advDeal;

            if (updateData.volume != null) {
                if (!disableNotify && item.oddIntraVolume != null && !item.oddIntraVolume.equals(updateData.volume))
                    item.pushFlag.putBoolean("ODD_INTRA_VOLUME", true);

                item.oddIntraVolume = updateData.volume;
            }

            if (updateData.startDay != null) {
                if (!disableNotify && item.oddIntraStartDay != null && !item.oddIntraStartDay.equals(updateData.startDay))
                    item.pushFlag.putBoolean("ODD_INTRA_STARTDAY", true);

                item.oddIntraStartDay = updateData.startDay;
            }

            if (updateData.insideVolume != null)
                item.oddIntraInsideVolume = updateData.insideVolume;

            if (updateData.outsideVolume != null)
                item.oddIntraOutsideVolume = updateData.outsideVolume;

            if (updateData.flap != null)
                item.oddIntraFlap = updateData.flap;

            if (updateData.hi != null) {
                if (!disableNotify && item.oddIntraHi != null && !item.oddIntraHi.equals(updateData.hi))
                    item.pushFlag.putBoolean("ODD_INTRA_HI", true);

                item.oddIntraHi = updateData.hi;
            }

            if (updateData.low != null) {
                if (!disableNotify && item.oddIntraLow != null && !item.oddIntraLow.equals(updateData.low))
                    item.pushFlag.putBoolean("ODD_INTRA_LOW", true);

                item.oddIntraLow = updateData.low;
            }

            if (updateData.open != null) {
                if (!disableNotify && item.oddIntraOpen != null && !item.oddIntraOpen.equals(updateData.open))
                    item.pushFlag.putBoolean("ODD_INTRA_OPEN", true);

                item.oddIntraOpen = updateData.open;
            }

            if (updateData.buyPrice5 != null)
                item.oddIntraBuyPrice5 = updateData.buyPrice5;

            if (updateData.sellPrice5 != null)
                item.oddIntraSellPrice5 = updateData.sellPrice5;

            if (updateData.buyVolume5 != null)
                item.oddIntraBuyVolume5 = updateData.buyVolume5;

            if (updateData.buyVolumeTotal != null)
                item.oddIntraBuyVolumeTotal = updateData.buyVolumeTotal;

            if (updateData.sellVolume5 != null)
                item.oddIntraSellVolume5 = updateData.sellVolume5;

            if (updateData.sellVolumeTotal != null)
                item.oddIntraSellVolumeTotal = updateData.sellVolumeTotal;

            if (updateData.buy != null) {
                if (!disableNotify && item.oddIntraBuy != null && !item.oddIntraBuy.equals(updateData.buy))
                    item.pushFlag.putBoolean("ODD_INTRA_BUY", true);

                item.oddIntraBuy = updateData.buy;
            }

            if (updateData.sell != null) {
                if (!disableNotify && item.oddIntraSell != null && !item.oddIntraSell.equals(updateData.sell))
                    item.pushFlag.putBoolean("ODD_INTRA_SELL", true);

                item.oddIntraSell = updateData.sell;
            }

            // The held list is cleared and refilled with the update's row arrays, so it shares
            // those rows with updateData. The modify flag is taken from the update so that
            // calculate at the end appends seconds to the new rows.
            if (updateData.tick != null) {
                item.oddIntraModifyTickData = updateData.modifyTickData;
                if (item.oddIntraTick == null) {
                    item.oddIntraTick = new ArrayList<>();
                    item.oddIntraTick.addAll(updateData.tick);
                } else {
                    item.oddIntraTick.clear();
                    item.oddIntraTick.addAll(updateData.tick);
                }
            }

            if (updateData.upDnFlag != null)
                item.oddIntraUpDnFlag = updateData.upDnFlag;

            if (updateData.capital != null)
                item.oddIntraCapital = updateData.capital;

            if (updateData.date != null) {
                if (!disableNotify && item.oddIntraDate != null && !item.oddIntraDate.equals(updateData.date))
                    item.pushFlag.putBoolean("ODD_INTRA_DATE", true);

                item.oddIntraDate = updateData.date;
            }

            if (updateData.year != null)
                item.oddIntraYear = updateData.year;

            if (updateData.month != null)
                item.oddIntraMonth = updateData.month;

            if (updateData.day != null)
                item.oddIntraDay = updateData.day;

            if (updateData.hour != null)
                item.oddIntraHour = updateData.hour;

            if (updateData.minute != null)
                item.oddIntraMinute = updateData.minute;

            if (updateData.second != null)
                item.oddIntraSecond = updateData.second;

            if (updateData.productStatus != null)
                item.oddIntraProductStatus = updateData.productStatus;

            if (updateData.ioDishFlag != null)
                item.oddIntraIoDishFlag = updateData.ioDishFlag;

            if (updateData.singleVolume != null) {
                item.oddIntraSingleVolume = updateData.singleVolume;
                item.oddIntraSingleVolumeFlag = updateData.singleVolumeFlag;
            }

            if (updateData.extendTick != null)
                item.oddIntraExtendTick = updateData.extendTick;
        } else {
            // Regular update: each non-null field replaces the held one, and the watched fields
            // raise their change flags first.
            if (updateData.code != null)
                item.code = updateData.code;

            if (updateData.marketType != null)
                item.marketType = updateData.marketType;

            if (updateData.type != null)
                item.type = updateData.type;

            if (updateData.year != null)
                item.year = updateData.year;

            if (updateData.month != null)
                item.month = updateData.month;

            if (updateData.day != null)
                item.day = updateData.day;

            if (updateData.hour != null)
                item.hour = updateData.hour;

            if (updateData.minute != null)
                item.minute = updateData.minute;

            if (updateData.second != null)
                item.second = updateData.second;

            if (updateData.date != null) {
                if (!disableNotify && item.date != null && !item.date.equals(updateData.date))
                    item.pushFlag.putBoolean("DATE", true);

                item.date = updateData.date;
            }

            if (updateData.name != null)
                item.name = updateData.name;

            // name2 is replaced whenever either name field arrives, so a new name without a name2
            // clears a previous two-line name.
            if (updateData.name2 != null || updateData.name != null)
                item.name2 = updateData.name2;

            if (updateData.buy != null) {
                if (!disableNotify && item.buy != null && !item.buy.equals(updateData.buy))
                    item.pushFlag.putBoolean("BUY", true);

                item.buy = updateData.buy;
            }

            if (updateData.sell != null) {
                if (!disableNotify && item.sell != null && !item.sell.equals(updateData.sell))
                    item.pushFlag.putBoolean("SELL", true);

                item.sell = updateData.sell;
            }

            if (updateData.deal != null) {
                if (!disableNotify && item.deal != null && !item.deal.equals(updateData.deal))
                    item.pushFlag.putBoolean("DEAL", true);

                item.deal = updateData.deal;
            }

            if (updateData.hi != null) {
                if (!disableNotify && item.hi != null && !item.hi.equals(updateData.hi))
                    item.pushFlag.putBoolean("HI", true);

                item.hi = updateData.hi;
            }

            if (updateData.low != null) {
                if (!disableNotify && item.low != null && !item.low.equals(updateData.low))
                    item.pushFlag.putBoolean("LOW", true);

                item.low = updateData.low;
            }

            if (updateData.yClose != null) {
                if (!disableNotify && item.yClose != null && !item.yClose.equals(updateData.yClose))
                    item.pushFlag.putBoolean("YCLOSE", true);

                item.yClose = updateData.yClose;
            }

            if (updateData.upPrice != null) {
                if (!disableNotify && item.upPrice != null && !item.upPrice.equals(updateData.upPrice))
                    item.pushFlag.putBoolean("UP_PRICE", true);

                item.upPrice = updateData.upPrice;
            }

            if (updateData.downPrice != null) {
                if (!disableNotify && item.downPrice != null && !item.downPrice.equals(updateData.downPrice))
                    item.pushFlag.putBoolean("DOWN_PRICE", true);

                item.downPrice = updateData.downPrice;
            }

            if (updateData.open != null) {
                if (!disableNotify && item.open != null && !item.open.equals(updateData.open))
                    item.pushFlag.putBoolean("OPEN", true);

                item.open = updateData.open;
            }

            if (updateData.volume != null) {
                if (!disableNotify && item.volume != null && !item.volume.equals(updateData.volume))
                    item.pushFlag.putBoolean("VOLUME", true);

                item.volume = updateData.volume;
            }


            // allVolume changes raise the same "VOLUME" flag as volume changes.
            if (updateData.allVolume != null) {
                if (!disableNotify && item.allVolume != null && !item.allVolume.equals(updateData.allVolume))
                    item.pushFlag.putBoolean("VOLUME", true);

                item.allVolume = updateData.allVolume;
            }

            if (updateData.cBuy != null) {
                if (!disableNotify && item.cBuy != null && !item.cBuy.equals(updateData.cBuy))
                    item.pushFlag.putBoolean("C_BUY", true);
                item.cBuy = updateData.cBuy;
            }

            if (updateData.cSell != null) {
                if (!disableNotify && item.cSell != null && !item.cSell.equals(updateData.cSell))
                    item.pushFlag.putBoolean("C_SELL", true);
                item.cSell = updateData.cSell;
            }

            if (updateData.indexCBuy != null) {
                if (!disableNotify && item.indexCBuy != null && !item.indexCBuy.equals(updateData.indexCBuy))
                    item.pushFlag.putBoolean("CB_ORDER_ZZ", true);
                item.indexCBuy = updateData.indexCBuy;
            }

            if (updateData.indexCSell != null) {
                if (!disableNotify && item.indexCSell != null && !item.indexCSell.equals(updateData.indexCSell))
                    item.pushFlag.putBoolean("CS_ORDER_ZZ", true);
                item.indexCSell = updateData.indexCSell;
            }

            if (updateData.cBVolume != null) {
                if (!disableNotify && item.cBVolume != null && !item.cBVolume.equals(updateData.cBVolume))
                    item.pushFlag.putBoolean("CB_VOLUME", true);

                item.cBVolume = updateData.cBVolume;
            }

            if (updateData.cSVolume != null) {
                if (!disableNotify && item.cSVolume != null && !item.cSVolume.equals(updateData.cSVolume))
                    item.pushFlag.putBoolean("CS_VOLUME", true);

                item.cSVolume = updateData.cSVolume;
            }


            if (updateData.advDeal != null)
                item.advDeal = updateData.advDeal;

            if (updateData.dealAdvValue != null)
                item.dealAdvValue = updateData.dealAdvValue;

            if (updateData.classes != null)
                item.classes = updateData.classes;

            if (updateData.startDay != null) {
                if (!disableNotify && item.startDay != null && !item.startDay.equals(updateData.startDay))
                    item.pushFlag.putBoolean("STARTDAY", true);

                item.startDay = updateData.startDay;
            }

            if (updateData.capital != null)
                item.capital = updateData.capital;

            if (updateData.buyPrice5 != null)
                item.buyPrice5 = updateData.buyPrice5;

            if (updateData.sellPrice5 != null)
                item.sellPrice5 = updateData.sellPrice5;

            if (updateData.buyVolume5 != null)
                item.buyVolume5 = updateData.buyVolume5;

            if (updateData.buyVolumeTotal != null)
                item.buyVolumeTotal = updateData.buyVolumeTotal;

            if (updateData.sellVolume5 != null)
                item.sellVolume5 = updateData.sellVolume5;

            if (updateData.sellVolumeTotal != null)
                item.sellVolumeTotal = updateData.sellVolumeTotal;

            if (updateData.nOffset != null)
                item.nOffset = updateData.nOffset;

            if (updateData.reckon != null)
                item.reckon = updateData.reckon;

            if (updateData.status != null)
                item.status = updateData.status;

            // As on the odd-lot path, the held list is refilled with the update's row arrays, and
            // modifyTickData comes from the update.
            if (updateData.tick != null) {
                item.modifyTickData = updateData.modifyTickData;
                if (item.tick == null) {
                    item.tick = new ArrayList<>();
                    item.tick.addAll(updateData.tick);
                } else {
                    item.tick.clear();
                    item.tick.addAll(updateData.tick);
                }
            }

            if (updateData.singleVolume != null) {
                item.singleVolume = updateData.singleVolume;
                item.singleVolumeFlag = updateData.singleVolumeFlag;
            }

            if (updateData.buyBestFive != null)
                item.buyBestFive = updateData.buyBestFive;

            if (updateData.last != null)
                item.last = updateData.last;

            if (updateData.error != null)
                item.error = updateData.error;

            if (updateData.fictitious != null)
                item.fictitious = updateData.fictitious;

            if (updateData.futureDV != null)
                item.futureDV = updateData.futureDV;

            if (updateData.ioDishFlag != null)
                item.ioDishFlag = updateData.ioDishFlag;

            if (updateData.ioCount != null)
                item.ioCount = updateData.ioCount;

            if (updateData.insideVolume != null)
                item.insideVolume = updateData.insideVolume;

            if (updateData.outsideVolume != null)
                item.outsideVolume = updateData.outsideVolume;

            if (updateData.extendTick != null)
                item.extendTick = updateData.extendTick;

            if (updateData.unit != null)
                item.unit = updateData.unit;

            if (updateData.digitFormat != null)
                item.digitFormat = updateData.digitFormat;

            if (updateData.warrantCode != null)
                item.warrantCode = updateData.warrantCode;

            if (updateData.warrantName != null)
                item.warrantName = updateData.warrantName;

            if (updateData.productStatus != null)
                item.productStatus = updateData.productStatus;

            if (updateData.productMessage != null)
                item.productMessage = updateData.productMessage;

            if (updateData.pauseDealDateTime != null)
                item.pauseDealDateTime = updateData.pauseDealDateTime;

            if (updateData.resumeDealDataTime != null)
                item.resumeDealDataTime = updateData.resumeDealDataTime;

            if (updateData.upDnFlag != null)
                item.upDnFlag = updateData.upDnFlag;

            if (updateData.upDnPrice != null)
                item.upDnPrice = updateData.upDnPrice;

            if (updateData.range != null)
                item.range = updateData.range;

            if (updateData.flap != null)
                item.flap = updateData.flap;

            if (updateData.forecast != null)
                item.forecast = updateData.forecast;

            if (updateData.allVolumeSingle != null)
                item.allVolumeSingle = updateData.allVolumeSingle;

            if (updateData.buyAdv != null)
                item.buyAdv = updateData.buyAdv;

            if (updateData.sellAdv != null)
                item.sellAdv = updateData.sellAdv;

            // nSize and nYClose are assigned without a null check, unlike the fields around them.
            item.nSize = updateData.nSize;
            item.nYClose = updateData.nYClose;

            if (updateData.nData != null)
                item.nData = updateData.nData;

            if (updateData.specialTag != null)
                item.specialTag = updateData.specialTag;

            if (updateData.currencyCode != null) {
                item.currencyCode = updateData.currencyCode;
            }

            if (updateData.currencyName != null) {
                item.currencyName = updateData.currencyName;
            }

            if (updateData.minVolume != null)
                item.minVolume = updateData.minVolume;

            // When the held item already has an upDnStockCount array, entries are merged one by
            // one over the held array's length, and null entries in the update keep the held
            // value, so the update's array must be at least as long. Otherwise the update's array
            // is adopted as is.
            if (updateData.upDnStockCount != null) {
                int i;

                if (item.upDnStockCount != null) {
                    for (i = 0; i < item.upDnStockCount.length; ++i) {
                        if (updateData.upDnStockCount[i] != null)
                            item.upDnStockCount[i] = updateData.upDnStockCount[i];
                    }//for
                } else
                    item.upDnStockCount = updateData.upDnStockCount;
            }

            if (updateData.oddLotDate != null)
                item.oddLotDate = updateData.oddLotDate;

            if (updateData.oddLotDeal != null)
                item.oddLotDeal = updateData.oddLotDeal;

            if (updateData.oddLotTime != null)
                item.oddLotTime = updateData.oddLotTime;

            if (updateData.oddLotVolume != null)
                item.oddLotVolume = updateData.oddLotVolume;

            if (updateData.oddLotBuy != null)
                item.oddLotBuy = updateData.oddLotBuy;

            if (updateData.oddLotSell != null)
                item.oddLotSell = updateData.oddLotSell;

            if (updateData.availableDealDataTime != null)
                item.availableDealDataTime = updateData.availableDealDataTime;

            if (updateData.stockActiveFlags != null)
                item.stockActiveFlags = updateData.stockActiveFlags;

            // A regular update may also carry oddIntra fields directly; they are merged with the
            // same change flags as on the odd-lot path.
            if (updateData.oddIntraDeal != null) {
                if (!disableNotify && item.oddIntraDeal != null && !item.oddIntraDeal.equals(updateData.oddIntraDeal))
                    item.pushFlag.putBoolean("ODD_INTRA_DEAL", true);

                item.oddIntraDeal = updateData.oddIntraDeal;
            }

            if (updateData.oddIntraUpDnPrice != null)
                item.oddIntraUpDnPrice = updateData.oddIntraUpDnPrice;

            if (updateData.oddIntraRange != null)
                item.oddIntraRange = updateData.oddIntraRange;

            if (updateData.oddIntraAdvDeal != null)
                item.oddIntraAdvDeal = updateData.oddIntraAdvDeal;

            if (updateData.oddIntraVolume != null) {
                if (!disableNotify && item.oddIntraVolume != null && !item.oddIntraVolume.equals(updateData.oddIntraVolume))
                    item.pushFlag.putBoolean("ODD_INTRA_VOLUME", true);

                item.oddIntraVolume = updateData.oddIntraVolume;
            }

            if (updateData.oddIntraStartDay != null) {
                if (!disableNotify && item.oddIntraStartDay != null && !item.oddIntraStartDay.equals(updateData.oddIntraStartDay))
                    item.pushFlag.putBoolean("ODD_INTRA_STARTDAY", true);

                item.oddIntraStartDay = updateData.oddIntraStartDay;
            }

            if (updateData.oddIntraInsideVolume != null)
                item.oddIntraInsideVolume = updateData.oddIntraInsideVolume;

            if (updateData.oddIntraOutsideVolume != null)
                item.oddIntraOutsideVolume = updateData.oddIntraOutsideVolume;

            if (updateData.oddIntraFlap != null)
                item.oddIntraFlap = updateData.oddIntraFlap;

            if (updateData.oddIntraHi != null) {
                if (!disableNotify && item.oddIntraHi != null && !item.oddIntraHi.equals(updateData.oddIntraHi))
                    item.pushFlag.putBoolean("ODD_INTRA_HI", true);

                item.oddIntraHi = updateData.oddIntraHi;
            }

            if (updateData.oddIntraLow != null) {
                if (!disableNotify && item.oddIntraLow != null && !item.oddIntraLow.equals(updateData.oddIntraLow))
                    item.pushFlag.putBoolean("ODD_INTRA_LOW", true);

                item.oddIntraLow = updateData.oddIntraLow;
            }

            if (updateData.oddIntraOpen != null) {
                if (!disableNotify && item.oddIntraOpen != null && !item.oddIntraOpen.equals(updateData.oddIntraOpen))
                    item.pushFlag.putBoolean("ODD_INTRA_OPEN", true);

                item.oddIntraOpen = updateData.oddIntraOpen;
            }

            if (updateData.oddIntraBuyPrice5 != null)
                item.oddIntraBuyPrice5 = updateData.oddIntraBuyPrice5;

            if (updateData.oddIntraSellPrice5 != null)
                item.oddIntraSellPrice5 = updateData.oddIntraSellPrice5;

            if (updateData.oddIntraBuyVolume5 != null)
                item.oddIntraBuyVolume5 = updateData.oddIntraBuyVolume5;

            if (updateData.oddIntraBuyVolumeTotal != null)
                item.oddIntraBuyVolumeTotal = updateData.oddIntraBuyVolumeTotal;

            if (updateData.oddIntraSellVolume5 != null)
                item.oddIntraSellVolume5 = updateData.oddIntraSellVolume5;

            if (updateData.oddIntraSellVolumeTotal != null)
                item.oddIntraSellVolumeTotal = updateData.oddIntraSellVolumeTotal;

            if (updateData.oddIntraBuy != null) {
                if (!disableNotify && item.oddIntraBuy != null && !item.oddIntraBuy.equals(updateData.oddIntraBuy))
                    item.pushFlag.putBoolean("ODD_INTRA_BUY", true);

                item.oddIntraBuy = updateData.oddIntraBuy;
            }

            if (updateData.oddIntraSell != null) {
                if (!disableNotify && item.oddIntraSell != null && !item.oddIntraSell.equals(updateData.oddIntraSell))
                    item.pushFlag.putBoolean("ODD_INTRA_SELL", true);

                item.oddIntraSell = updateData.oddIntraSell;
            }

            if (updateData.oddIntraTick != null) {
                item.oddIntraModifyTickData = updateData.oddIntraModifyTickData;
                if (item.oddIntraTick == null) {
                    item.oddIntraTick = new ArrayList<>();
                    item.oddIntraTick.addAll(updateData.oddIntraTick);
                } else {
                    item.oddIntraTick.clear();
                    item.oddIntraTick.addAll(updateData.oddIntraTick);
                }
            }

            if (updateData.oddIntraUpDnFlag != null)
                item.oddIntraUpDnFlag = updateData.oddIntraUpDnFlag;

            if (updateData.oddIntraCapital != null)
                item.oddIntraCapital = updateData.oddIntraCapital;

            if (updateData.oddIntraDate != null) {
                if (!disableNotify && item.oddIntraDate != null && !item.oddIntraDate.equals(updateData.oddIntraDate))
                    item.pushFlag.putBoolean("ODD_INTRA_DATE", true);

                item.oddIntraDate = updateData.oddIntraDate;
            }

            if (updateData.oddIntraYear != null)
                item.oddIntraYear = updateData.oddIntraYear;

            if (updateData.oddIntraMonth != null)
                item.oddIntraMonth = updateData.oddIntraMonth;

            if (updateData.oddIntraDay != null)
                item.oddIntraDay = updateData.oddIntraDay;

            if (updateData.oddIntraHour != null)
                item.oddIntraHour = updateData.oddIntraHour;

            if (updateData.oddIntraMinute != null)
                item.oddIntraMinute = updateData.oddIntraMinute;

            if (updateData.oddIntraSecond != null)
                item.oddIntraSecond = updateData.oddIntraSecond;

            if (updateData.oddIntraProductStatus != null)
                item.oddIntraProductStatus = updateData.oddIntraProductStatus;

            if (updateData.oddIntraIoDishFlag != null)
                item.oddIntraIoDishFlag = updateData.oddIntraIoDishFlag;

            if (updateData.oddIntraSingleVolume != null) {
                item.oddIntraSingleVolume = updateData.oddIntraSingleVolume;
                item.oddIntraSingleVolumeFlag = updateData.oddIntraSingleVolumeFlag;
            }

            if (updateData.oddIntraExtendTick != null)
                item.oddIntraExtendTick = updateData.oddIntraExtendTick;
        }//else

        // Derived fields are recomputed for every update that passed the staleness and null
        // checks, on both paths.
        calculate(item);
    }

    /**
     * Rescales a single price by the "I_E3" factor in the Bundle, or returns it unchanged when
     * there is no Bundle or no such entry.
     */
    public static String convertFractionFormat(Bundle pushFlag, String price) {
        if (pushFlag != null && pushFlag.containsKey("I_E3"))
            return calFraction(pushFlag.getString("I_E3"), price);
        else
            return price;
    }

    /**
     * Green when the value is below the previous close, red when above and yellow when equal;
     * yClose 10 with deal 10.5 gives red.
     */
    public static int getFinanceColor(final float yClose, final float deal) {
        return (yClose > deal ? green : (yClose < deal ? red : yellow));
    }
}
//STKItemUtility
