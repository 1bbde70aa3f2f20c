/*
 * Turns a "key=value" template line into its key, its raw value and a lookup table built by
 * RawDataHelper. format has TPUtil.setupRAWDATA fill that table from trade, user and account data,
 * then replaces each placeholder in value (text between two characters with code 2) with a
 * formatted table entry. The object can travel through Java serialization or an Android Parcel.
 * The TYPE enum pairs each numbered kind with its "#RAW..." key constant.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.ParcelHelper;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPUtil;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class RawData implements Serializable, Parcelable {

    /**
     * A fixed ID, so a serialized form is accepted as long as the field layout matches.
     */
    private static final long serialVersionUID = -6009411860536749540L;

    /**
     * The 25 constants carry values 0 to 24 in declaration order, and each keyString returns the
     * matching "#RAW..." constant below.
     */
    public enum TYPE {
        RAWTSS(0) {
            public String keyString() {
                return RawData.RAWTSS;
            }
        },
        RAWSO(1) {
            public String keyString() {
                return RawData.RAWSO;
            }
        },
        RAWSD(2) {
            public String keyString() {
                return RawData.RAWSD;
            }
        },
        RAWSS(3) {
            public String keyString() {
                return RawData.RAWSS;
            }
        },
        RAWFO(4) {
            public String keyString() {
                return RawData.RAWFO;
            }
        },
        RAWFOT(5) {
            public String keyString() {
                return RawData.RAWFOT;
            }
        },
        RAWFD(6) {
            public String keyString() {
                return RawData.RAWFD;
            }
        },
        RAWFS(7) {
            public String keyString() {
                return RawData.RAWFS;
            }
        },
        RAWFP(8) {
            public String keyString() {
                return RawData.RAWFP;
            }
        },
        RAWFI(9) {
            public String keyString() {
                return RawData.RAWFI;
            }
        },
        RAWFR(10) {
            public String keyString() {
                return RawData.RAWFR;
            }
        },
        RAWGO(11) {
            public String keyString() {
                return RawData.RAWGO;
            }
        },
        RAWGD(12) {
            public String keyString() {
                return RawData.RAWGD;
            }
        },
        RAWGS(13) {
            public String keyString() {
                return RawData.RAWGS;
            }
        },
        RAWEO(14) {
            public String keyString() {
                return RawData.RAWEO;
            }
        },
        RAWED(15) {
            public String keyString() {
                return RawData.RAWED;
            }
        },
        RAWES(16) {
            public String keyString() {
                return RawData.RAWES;
            }
        },
        RAWAO(17) {
            public String keyString() {
                return RawData.RAWAO;
            }
        },
        RAWAD(18) {
            public String keyString() {
                return RawData.RAWAD;
            }
        },
        RAWDO(19) {
            public String keyString() {
                return RawData.RAWDO;
            }
        },
        RAWDS(20) {
            public String keyString() {
                return RawData.RAWDS;
            }
        },
        RAWGDO(21) {
            public String keyString() {
                return RawData.RAWGDO;
            }
        },
        RAWGDS(22) {
            public String keyString() {
                return RawData.RAWGDS;
            }
        },
        RAWID(23) {
            public String keyString() {
                return RawData.RAWID;
            }
        },
        RAWEDS(24) {
            public String keyString() {
                return RawData.RAWEDS;
            }
        };

        private int value;

        public int getValue() {
            return value;
        }

        TYPE(int value) {
            this.value = value;
        }

        public abstract String keyString();
    }

    public static final String RAWTSS = "#RAWTSS";
    public static final String RAWSO = "#RAWSO";
    public static final String RAWSD = "#RAWSD";
    public static final String RAWSS = "#RAWSS";
    public static final String RAWFO = "#RAWFO";
    public static final String RAWFOT = "#RAWFOT";
    public static final String RAWFD = "#RAWFD";
    public static final String RAWFS = "#RAWFS";
    public static final String RAWFP = "#RAWFP";
    public static final String RAWFI = "#RAWFI";
    public static final String RAWFR = "#RAWFR";
    public static final String RAWGO = "#RAWGO";
    public static final String RAWGD = "#RAWGD";
    public static final String RAWGS = "#RAWGS";
    public static final String RAWEO = "#RAWEO";
    public static final String RAWED = "#RAWED";
    public static final String RAWES = "#RAWES";
    public static final String RAWAO = "#RAWAO";
    public static final String RAWAD = "#RAWAD";
    public static final String RAWDO = "#RAWDO";
    public static final String RAWDS = "#RAWDS";
    public static final String RAWGDO = "#RAWGDO";
    public static final String RAWGDS = "#RAWGDS";
    public static final String RAWID = "#RAWID";
    public static final String RAWEDS = "#RAWEDS";

    /**
     * key, value and rawMap stay null if parsing fails, while source always holds the text exactly
     * as given.
     */
    public String key;
    public String value;
    public final String source;
    public Map<String, String> rawMap;

    /**
     * Any exception from initial is logged and swallowed, so bad content gives an object with null
     * fields instead of a throw. For example, content without "=" fails at the first substring,
     * before key is set.
     */
    public RawData(String content) {
        source = content;

        try {
            initial(content);
        } catch (Exception e) {
            Logger.debug("  !!!!! initial RawData failed {" + content + "} !!!!!");
            e.printStackTrace();
        }
    }

    private void initial(String content) {
        // Splits at the first "=": "A = x=1" gives key "A" (trimmed) and value " x=1" (not
        // trimmed).
        key = content.substring(0, content.indexOf("=")).trim();
        value = content.substring(content.indexOf("=") + 1);
        rawMap = RawDataHelper.createRawDataTable(key, value);
    }

    public String format(final Context context, final TradeInfo ti, final UserInfo ui,
                         String account, String password, String order, String filter, String synchronize_key,
                         long timeOffset) throws Exception {

        // The returned table replaces rawMap, so later calls start from the filled table. The cast
        // needs rawMap to be a Hashtable.
        rawMap = TPUtil.setupRAWDATA(context, (Hashtable) rawMap, ti, ui, account,
                password, order, filter, synchronize_key, timeOffset);

        String rawString = value;
        // placeholders are delimited by the control character 0x02
        int start = rawString.indexOf(2);

        StringBuffer finalRawString = new StringBuffer();

        // Without any delimiter, value is returned unchanged.
        if (start != -1) {

            // Index of the closing delimiter of the last complete placeholder; -1 until one is
            // found.
            int end = -1;

            while (start != -1) {
                // Copies the literal text between the previous closing delimiter and this opening
                // one. At index 0 nothing precedes, so nothing is copied.
                if (start != 0) {
                    finalRawString.append(rawString.substring(end + 1, start));
                }
                // Moves past the opening delimiter before looking for the closing one.
                start++;
                end = rawString.indexOf(2, start);

                if (end != -1) {
                    String tempStr = rawString.substring(start, end);

                    // A placeholder such as "ACC,%-10s,S" looks up ACC and pads its text to width
                    // 10. The key must be followed by two more comma parts, or reading
                    // tempArray[2] throws.
                    String[] tempArray = tempStr.split(","); //KEY,OUTPUT_FORMAT,VALUE_TYPE
                    // A missing or empty table entry is treated as "".
                    String value = (!TextUtils.isEmpty(rawMap.get(tempArray[0]))) ? rawMap.get(tempArray[0]) : "";

                    String key = tempArray[0];

                    // A key missing from the table aborts the whole format with an exception. A
                    // key that is present but empty is still formatted.
                    if (rawMap.containsKey(key)) {
                        if (tempArray[2].equals("S")) {

                            finalRawString.append(String.format(tempArray[1], value));

                        } else if (tempArray[2].equals("I")) {

                            // "%05d" with "42" gives "00042". An empty or non-numeric value gives
                            // a plain "0" without the pattern's padding.
                            if (!value.equals("")) {

                                try {
                                    finalRawString.append(String.format(tempArray[1],
                                            Integer.parseInt(value)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    finalRawString.append("0");
                                }

                            } else {
                                finalRawString.append("0");
                            }

                        } else if (tempArray[2].equals("F")) {

                            if (!value.equals("")) {
                                try {
                                    finalRawString.append(String.format(tempArray[1],
                                            Float.parseFloat(value)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    finalRawString.append("0");
                                }
                            } else {
                                finalRawString.append("0");
                            }

                        }
                    } else {
                        throw new Exception("KEY::" + tempArray[0] + " 無法置換!");
                    }

                    // Searches for the next opening delimiter after this placeholder's closing
                    // one.
                    start = rawString.indexOf(2, end + 1);
                } else {
                    // An opening delimiter with no partner: the rest of the text after it is
                    // copied and the delimiter itself is dropped. Because end is -1 here, the
                    // search below finds nothing, the loop ends, and the tail is not appended
                    // twice.
                    finalRawString.append(rawString.substring(start));
                    start = rawString.indexOf(2, start);
                }
            }
            // Adds the literal text after the last closed placeholder.
            if (end != -1) {
                finalRawString.append(rawString.substring(end + 1));
            }
        } else {
            finalRawString.append(rawString);
        }

        return finalRawString.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeString(source);
        out.writeString(key);
        out.writeString(value);

        //write map
        ParcelHelper.writeMap(out, arg1, rawMap);
    }

    /**
     * Android uses this to rebuild a RawData from a Parcel and to create typed arrays.
     */
    public static final Parcelable.Creator<RawData> CREATOR = new Parcelable.Creator<RawData>() {
        public RawData createFromParcel(Parcel in) {
            return new RawData(in);
        }

        public RawData[] newArray(int size) {
            return new RawData[size];
        }
    };

    /**
     * Restores the already-parsed fields directly, without running initial again on source.
     */
    public RawData(Parcel in) {
        source = in.readString();
        key = in.readString();
        value = in.readString();
        rawMap = ParcelHelper.readHashtable(in, String.class, String.class);
    }
}
