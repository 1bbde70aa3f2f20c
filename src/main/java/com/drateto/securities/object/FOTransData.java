/*
 * Parses a futures or options code string into its parts and turns them into contract fields:
 * product, year, month, exercise price, capu and bsMode. The static getFOTransData splits the code
 * by its length and separators, checks the product prefix against an allowed list, and returns a
 * Bundle that holds either IDCODE and TARGET or only ERROR. transformat runs that on the
 * instance's idCode and, for market "03" or "04", expands the TARGET pieces through
 * TransFutureShortDate, revOptionDate, getFutureYear and getExercisePrice. futureDV is assigned
 * only through setFutureDV and is read during transformat, so it has to be set first for those
 * reads to see a value.
 */
package com.drateto.securities.object;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Each instance holds one code; the public fields are filled only by transformat and blanked by
 * initialVariable.
 */
public class FOTransData {

    /**
     * Result of the last transformat call; it is null until then, and getTransResult returns an
     * empty Bundle in its place.
     */
    private Bundle mTransResultBundle;
    /**
     * Message copied from the ERROR entry by transformat; it stays null when no parse has run and
     * when every parse so far has succeeded.
     */
    private String error;
    public String fMarket;
    public String idCode;
    private String market;
    public String productCode;
    public String dateCode;
    public String exercisePrice;
    public String year;
    public String month;
    public String capu;
    public String bsMode;
    public String contractDate;
    /**
     * Allowed product prefixes; the two-argument constructor leaves it empty, so getFOTransData
     * then reports every non-empty code as unavailable.
     */
    private String[] productCodeArray;
    private long margin;
    /**
     * Base year for expanding a one-digit year code in getFutureYear; it is zero when the
     * two-argument constructor is used.
     */
    private int echoYear;
    /**
     * Read as a decimal-place count by getExercisePrice and, for market 03, used as the date code
     * in place of FF, WW or NN.
     */
    private String futureDV;

    public FOTransData(String idCode, String market) {
        this.idCode = idCode;
        this.market = market;
        this.productCodeArray = new String[0];
        initialVariable();
    }

    /**
     * Case-insensitive linear search of prod for productCode; an empty array always yields false.
     */
    private static boolean CheckProductSet(String productCode, String marketCode, String[] prod) {
        boolean bRet = false;
        for (int i = 0; i < prod.length; i++) {
            if (productCode.equalsIgnoreCase(prod[i])) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    /**
     * Strips the trailing date part: codes of up to five characters lose two, six-character codes
     * lose three, and longer ones are returned whole. "TXFB5" gives "TXF"; a code shorter than two
     * characters makes substring throw.
     */
    public static String ParseFutureMainID(String IDCode) {
        String mainID = IDCode;
        if (IDCode.length() <= 5) {
            // 商品＋年月碼
            mainID = IDCode.substring(0, IDCode.length() - 2);
        } else if (IDCode.length() == 6) {
            // 商品＋年碼＋月碼
            mainID = IDCode.substring(0, IDCode.length() - 3);
        }
        return mainID;
    }

    /**
     * Returns the date part that ParseFutureMainID strips: "TXFB5" gives "B5" and a six-character
     * code gives its last three characters; any other length, including under five, returns the
     * code unchanged.
     */
    public static String ParseFutureShortID(String IDCode) {
        String shortID = IDCode;
        if (IDCode.length() == 5) {
            shortID = IDCode.substring(IDCode.length()-2, IDCode.length());
        } else if (IDCode.length() == 6) {
            shortID = IDCode.substring(IDCode.length()-3, IDCode.length());
        }
        return shortID;
    }

    /**
     * 撈取期權履約價，依小數位數取得
     *
     * @param strExercisePrice 履約價
     */
    private String getExercisePrice(String strExercisePrice) {

        // Inserts a decimal point futureDV digits from the right, so "17500" with futureDV "2"
        // gives "175.00". If futureDV is null, non-numeric or longer than the string, the call
        // throws inside the try and the digits come back unchanged; zero or a negative count also
        // leaves them as they are.
        StringBuffer strResult = new StringBuffer(strExercisePrice);

        try {
            if (Integer.parseInt(this.futureDV) > 0) {
                strResult.insert(strResult.length() - Integer.parseInt(this.futureDV), ".");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult.toString();
    }

    public static Bundle getFOTransData(String IDCode, String market, String[] prod) {
        Bundle transResultBundle = new Bundle();
        String project = "";
        String[] target;
        if (!TextUtils.isEmpty(IDCode)) {

            // Ten or more characters with no slash is an option code: a three-character product, a
            // five-character exercise price, a month letter and a year digit. For example,
            // "TXO17500C5" gives ["TXO","17500","C","5"].
            if (IDCode.length() >= 10 && IDCode.indexOf("/") == -1) {
                // 期權
                if (IDCode.length() == 10) {
                    target = new String[4];
                    target[0] = IDCode.substring(0, 3);
                    target[1] = IDCode.substring(3, 8);
                    target[2] = IDCode.substring(8, 9);
                    target[3] = IDCode.substring(9);
                    project = target[0];

                    // A third character of 1, 2, 4 or 5 is replaced with O, so "TX1" is checked
                    // against the product list as "TXO". The prefix of idCode itself still carries
                    // the digit for revOptionDate.
                    String secondMarket = target[0].substring(2, 3);
                    if ("1".equals(secondMarket) || "2".equals(secondMarket)
                            || "4".equals(secondMarket) || "5".equals(secondMarket)) {
                        target[0] = target[0].substring(0, 2) + "O";
                        project = target[0];
                    }
                } else {
                    // Longer codes are two comma-separated legs, each split like a ten-character
                    // code into four entries. A code without a comma, or a leg under ten
                    // characters, makes the split throw. Only the first leg's prefix is normalized
                    // and checked.
                    target = new String[8];
                    String[] manyCondition = IDCode.split(",");
                    target[0] = manyCondition[0].substring(0, 3);
                    target[1] = manyCondition[0].substring(3, 8);
                    target[2] = manyCondition[0].substring(8, 9);
                    target[3] = manyCondition[0].substring(9);
                    target[4] = manyCondition[1].substring(0, 3);
                    target[5] = manyCondition[1].substring(3, 8);
                    target[6] = manyCondition[1].substring(8, 9);
                    target[7] = manyCondition[1].substring(9);
                    project = target[0];

                    String secondMarket = target[0].substring(2, 3);
                    if ("1".equals(secondMarket) || "2".equals(secondMarket)
                            || "4".equals(secondMarket) || "5".equals(secondMarket)) {
                        target[0] = target[0].substring(0, 2) + "O";
                        project = target[0];
                    }
                }
            } else {

                if (IDCode.indexOf("/") == -1) {
                    // 短天期
                    target = new String[2];

                    // A six-character code is split three and three only while
                    // ACCInfo.getInstance().isFuture_Short() returns true. Otherwise the last two
                    // characters are the date, so "TXFB5" gives ["TXF","B5"].
                    if (ACCInfo.getInstance().isFuture_Short() && IDCode.length() == 6) {
                        target[0] = IDCode.substring(0, IDCode.length() - 3);
                        target[1] = IDCode.substring(IDCode.length() - 3);
                    } else {
                        target[0] = IDCode.substring(0, IDCode.length() - 2);
                        target[1] = IDCode.substring(IDCode.length() - 2);
                    }
                } else {
                    target = new String[3];
                    // More than ten characters with a slash is a two-leg pair parsed leg by leg,
                    // so "TXFB5/TXFC5" gives ["TXF","B5","C5"].
                    if (IDCode.indexOf("/") != -1 && IDCode.length() > 10) {
                        // 利潤試算（ex:TXFB5/TXFC5）
                        String[] manyCondition = IDCode.split("/");
                        target[0] = ParseFutureMainID(manyCondition[0]);
                        target[1] = ParseFutureShortID(manyCondition[0]);
                        target[2] = ParseFutureShortID(manyCondition[1]);
                    } else {
                        // Shorter slash forms take the two characters before the slash as the
                        // first date and everything after it as the second, so "MXB5/C5" gives
                        // ["MX","B5","C5"]. A slash in the first two positions gives a negative
                        // index and substring throws.
                        int slash = IDCode.indexOf("/");
                        target[0] = IDCode.substring(0, slash - 2);
                        target[1] = IDCode.substring(slash - 2, slash);
                        target[2] = IDCode.substring(slash + 1);
                    }
                }
                // For short and slash forms, the product part before the first date is the part
                // that gets checked.
                project = target[0];
            }
            // 判斷該商品是否可用
            if (CheckProductSet(project, market, prod)) {
                // IDCODE過關
                transResultBundle.putString("IDCODE", IDCode);
                transResultBundle.putStringArray("TARGET", target);

            } else {// IDCODE該商品不可用
                transResultBundle.putString("ERROR", ACCInfo.getInstance().getMessage("FO_STOCK_UNAVAILBLE"));
            }
        } else {// IDCODE空白
            transResultBundle.putString("ERROR", ACCInfo.getInstance().getMessage("FO_IDCODE_EMPTY"));
        }
        return transResultBundle;
    }

    /**
     * Maps the letters F, G, H, J, K, M, N, Q, U, V and X to "01" through "11"; any other string,
     * not only Z, returns "12". A null argument throws.
     */
    public static final String getFutureMonth(String Month) {

        if (Month.equals("F")) {
            return "01";
        } else if (Month.equals("G")) {
            return "02";
        } else if (Month.equals("H")) {
            return "03";
        } else if (Month.equals("J")) {
            return "04";
        } else if (Month.equals("K")) {
            return "05";
        } else if (Month.equals("M")) {
            return "06";
        } else if (Month.equals("N")) {
            return "07";
        } else if (Month.equals("Q")) {
            return "08";
        } else if (Month.equals("U")) {
            return "09";
        } else if (Month.equals("V")) {
            return "10";
        } else if (Month.equals("X")) {
            return "11";
        } else {
            return "12";
        }
    }

    /**
     * Blanks the display fields but leaves dateCode, error and the result Bundle as they were.
     */
    private void initialVariable() {
        productCode = "";
        exercisePrice = "";
        year = "";
        month = "";
        capu = "";
        bsMode = "";
        contractDate = "";
    }

    /**
     * Letters A to L give mode "B" with months 01 to 12, and M to X give "S" with months 01 to 12.
     * Any other letter leaves both entries null. A week digit from 1 to 5 found in productCode is
     * then appended, turning "01" into "01W1".
     */
    public static String[] revOptionDate(String type, String productCode) {
        String[] date = new String[2];
        if (type.equals("A")) {
            date[0] = "B";
            date[1] = "01";
        } else if (type.equals("B")) {
            date[0] = "B";
            date[1] = "02";
        } else if (type.equals("C")) {
            date[0] = "B";
            date[1] = "03";
        } else if (type.equals("D")) {
            date[0] = "B";
            date[1] = "04";
        } else if (type.equals("E")) {
            date[0] = "B";
            date[1] = "05";
        } else if (type.equals("F")) {
            date[0] = "B";
            date[1] = "06";
        } else if (type.equals("G")) {
            date[0] = "B";
            date[1] = "07";
        } else if (type.equals("H")) {
            date[0] = "B";
            date[1] = "08";
        } else if (type.equals("I")) {
            date[0] = "B";
            date[1] = "09";
        } else if (type.equals("J")) {
            date[0] = "B";
            date[1] = "10";
        } else if (type.equals("K")) {
            date[0] = "B";
            date[1] = "11";
        } else if (type.equals("L")) {
            date[0] = "B";
            date[1] = "12";
        } else if (type.equals("M")) {
            date[0] = "S";
            date[1] = "01";
        } else if (type.equals("N")) {
            date[0] = "S";
            date[1] = "02";
        } else if (type.equals("O")) {
            date[0] = "S";
            date[1] = "03";
        } else if (type.equals("P")) {
            date[0] = "S";
            date[1] = "04";
        } else if (type.equals("Q")) {
            date[0] = "S";
            date[1] = "05";
        } else if (type.equals("R")) {
            date[0] = "S";
            date[1] = "06";
        } else if (type.equals("S")) {
            date[0] = "S";
            date[1] = "07";
        } else if (type.equals("T")) {
            date[0] = "S";
            date[1] = "08";
        } else if (type.equals("U")) {
            date[0] = "S";
            date[1] = "09";
        } else if (type.equals("V")) {
            date[0] = "S";
            date[1] = "10";
        } else if (type.equals("W")) {
            date[0] = "S";
            date[1] = "11";
        } else if (type.equals("X")) {
            date[0] = "S";
            date[1] = "12";
        }

        String week;
        // The week digit is the third character, or the fourth when productCode contains ".IO",
        // unless that character is O. productCode needs at least three characters (four in the
        // ".IO" case), or substring throws outside the try.
        if (productCode.contains(".IF") && !productCode.substring(2, 3).equals("O")) {
            week = productCode.substring(2, 3);
        } else if (productCode.contains(".IO") && !productCode.substring(3, 4).equals("O")) {
            week = productCode.substring(3, 4);
        } else {
            week = productCode.substring(2, 3);
        }
        try {
            // A letter such as O fails parseInt and is ignored. Digits 0 and 6 to 9 fail the range
            // check; that exception is printed and caught, and date keeps its plain month.
            int iW = Integer.parseInt(week);
            if (iW <= 0 || iW >= 6) {
                throw new Exception("短天期商品日期錯誤：" + iW);
            } else {
                date[1] = date[1] + "W" + iW;
            }
        } catch (NumberFormatException e) {
            // 忽略文字比對的錯誤
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Expands a two-character date code (month letter, year digit) into year plus month. While
     * isFuture_Short() returns true it also expands a three-character code (week digit, month
     * letter, year digit). With echoYear 2025, "B5" gives "202502", or "2025/02" when function is
     * true, and "1B5" gives "202502W1". Any other length returns an empty string.
     */
    public String TransFutureShortDate(boolean function, String del) {

        StringBuffer sb = new StringBuffer();
        if (del.length() == 2) {
            sb.append(getFutureYear(margin, del.substring(1, 2)));
            if (function) {
                sb.append("/");
            }
            sb.append(getFutureMonth(del.substring(0, 1)));
        } else if (del.length() == 3 && ACCInfo.getInstance().isFuture_Short()) {
            sb.append(getFutureYear(margin, del.substring(2, 3)));
            if (function) {
                sb.append("/");
            }
            sb.append(getFutureMonth(del.substring(1, 2)));
            sb.append("W");
            sb.append(del.substring(0, 1));
        } else {
            return "";
        }

        return sb.toString();
    }

    public String getCaPuFullName() {
        String strMode = "";
        // Any value other than C or P, including an empty one, gives an empty string.
        if (!TextUtils.isEmpty(capu)) {
            if (capu.equals("C")) {
                strMode = "Call";
            } else if (capu.equals("P")) {
                strMode = "Put";
            }
        }
        return strMode;
    }

    /**
     * Expands a one-digit year against echoYear. With echoYear 2025, "5" gives "2025", and any
     * other digit, "4" included, gives "2026".
     */
    public final String getFutureYear(long margin, String year) {
        String str_SystemYear = String.valueOf(echoYear);
        String str_System_LastDigit = year;
        String str_BackUpMonth_LastDiget = "";

        if (str_SystemYear.endsWith(str_System_LastDigit)) {// 如果這個年份一樣，則直接把系統年份帶上
            return (str_SystemYear);
        } else {
            int year_BackUp = Integer.parseInt(str_SystemYear);// 如果這個年份不是系統的
            // 就會把系統年加一，放一年的資訊進來
            str_BackUpMonth_LastDiget = String.valueOf(year_BackUp + 1);

            return (str_BackUpMonth_LastDiget);
        }
    }

    /**
     * Null before transformat or after an error, since the Bundle then has no TARGET entry.
     */
    public String[] getTraget() {
        return getTransResult().getStringArray("TARGET");
    }

    public Bundle getTransResult() {
        return mTransResultBundle == null ? new Bundle() : mTransResultBundle;
    }

    /**
     * Returns true when no error text is stored, so true means the last transformat succeeded or
     * none has run.
     */
    public boolean isError() {
        return TextUtils.isEmpty(error);
    }

    public void setFutureDV(String futureDV) {
        this.futureDV = futureDV;
    }

    /**
     * Parses idCode and fills the public fields. On ERROR the message is kept and the fields are
     * blanked; a market other than 03 or 04 sets only productCode.
     */
    public void transformat() {
        mTransResultBundle = getFOTransData(idCode, market, productCodeArray);
        if (mTransResultBundle.containsKey("ERROR")) {
            error = mTransResultBundle.getString("ERROR");
            initialVariable();
        } else {
            if (mTransResultBundle.containsKey("TARGET")) {
                String[] target = mTransResultBundle.getStringArray("TARGET");
                productCode = target[0];
                // For futures, year and month are cut from the expanded date, so "202502W1" gives
                // year "2025" and month "02W1". A date code that TransFutureShortDate cannot
                // expand yields an empty string, and substring then throws.
                if (market.equals("03")) {
                    dateCode = target[1];
                    if (dateCode.equals("FF") || dateCode.equals("WW") || dateCode.equals("NN")) {
                        dateCode = this.futureDV;
                    }
                    contractDate = TransFutureShortDate(false, dateCode);
                    year = contractDate.substring(0, 4);
                    month = contractDate.substring(4);
                    bsMode = "B";
                    exercisePrice = "";
                    capu = "";
                } else if (market.equals("04")) {
                    // The first three characters of idCode are passed instead of target[0], whose
                    // third character may have been replaced with O.
                    String[] dates = revOptionDate(target[2], idCode.substring(0, 3));
                    bsMode = dates[0];
                    capu = bsMode.equals("B") ? "C" : "P";

                    year = getFutureYear(margin, target[3]);
                    month = dates[1];
                    contractDate = year + month;
                    exercisePrice = getExercisePrice(target[1]);
                    dateCode = contractDate;
                }
            } else {
                initialVariable();
            }
        }
    }

    /**
     * Full constructor: prod feeds the product check, and echoYear feeds the year expansion in
     * getFutureYear.
     */
    public FOTransData(String idCode, String market, String[] prod, long margin, int echoYear) {
        this.idCode = idCode;
        this.market = market;
        this.productCodeArray = prod;
        this.margin = margin;
        this.echoYear = echoYear;
        initialVariable();
    }

    /**
     * Uses the same letter mapping as the two-argument overload. The week digit is appended only
     * when isEchoYear is true, and it is always read from the third character, with no .IF or .IO
     * handling.
     */
    public static String[] revOptionDate(String type, String productCode, boolean isEchoYear) {
        String[] date = new String[2];
        if (type.equals("A")) {
            date[0] = "B";
            date[1] = "01";
        } else if (type.equals("B")) {
            date[0] = "B";
            date[1] = "02";
        } else if (type.equals("C")) {
            date[0] = "B";
            date[1] = "03";
        } else if (type.equals("D")) {
            date[0] = "B";
            date[1] = "04";
        } else if (type.equals("E")) {
            date[0] = "B";
            date[1] = "05";
        } else if (type.equals("F")) {
            date[0] = "B";
            date[1] = "06";
        } else if (type.equals("G")) {
            date[0] = "B";
            date[1] = "07";
        } else if (type.equals("H")) {
            date[0] = "B";
            date[1] = "08";
        } else if (type.equals("I")) {
            date[0] = "B";
            date[1] = "09";
        } else if (type.equals("J")) {
            date[0] = "B";
            date[1] = "10";
        } else if (type.equals("K")) {
            date[0] = "B";
            date[1] = "11";
        } else if (type.equals("L")) {
            date[0] = "B";
            date[1] = "12";
        } else if (type.equals("M")) {
            date[0] = "S";
            date[1] = "01";
        } else if (type.equals("N")) {
            date[0] = "S";
            date[1] = "02";
        } else if (type.equals("O")) {
            date[0] = "S";
            date[1] = "03";
        } else if (type.equals("P")) {
            date[0] = "S";
            date[1] = "04";
        } else if (type.equals("Q")) {
            date[0] = "S";
            date[1] = "05";
        } else if (type.equals("R")) {
            date[0] = "S";
            date[1] = "06";
        } else if (type.equals("S")) {
            date[0] = "S";
            date[1] = "07";
        } else if (type.equals("T")) {
            date[0] = "S";
            date[1] = "08";
        } else if (type.equals("U")) {
            date[0] = "S";
            date[1] = "09";
        } else if (type.equals("V")) {
            date[0] = "S";
            date[1] = "10";
        } else if (type.equals("W")) {
            date[0] = "S";
            date[1] = "11";
        } else if (type.equals("X")) {
            date[0] = "S";
            date[1] = "12";
        }

        if (isEchoYear) {
            if (!productCode.substring(2, 3).equals("O")) {
                String week = productCode.substring(2, 3);
                try {
                    int iW = Integer.parseInt(week);
                    if (iW <= 0 || iW >= 6) {
                        throw new Exception("短天期商品日期錯誤：" + iW);
                    } else {
                        date[1] = date[1] + "W" + iW;
                    }
                } catch (NumberFormatException e) {
                    // 忽略文字比對的錯誤
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return date;
    }
}
