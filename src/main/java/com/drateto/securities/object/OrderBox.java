/*
 * Reads order-entry settings stored as a comma-separated string in the preference keyed by the
 * product id plus "_ordersetup", and returns single fields by index. The setup mode from ACCInfo
 * decides which array holds the parsed values: six fields in mode 0, two in mode 1, one in mode 2,
 * each defaulting to "1". Each getter re-reads the preference, so in-memory changes from setResult
 * are replaced whenever a stored value exists.
 */
package com.drateto.securities.object;

import android.content.Context;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.DB_Utility;

public class OrderBox {
    private Context context;
    private ACCInfo accInfo;
    private String pid;

    private String[] result = {"1", "1", "1", "1", "1", "1"};
    private String[] result1 = {"1", "1"};
    private String[] result2 = {"1"};

    /**
     * The ORDER_* and *_DEFAULT constants are field positions within the comma-separated setting
     * string.
     */
    public static final int ORDER_CLEAR_STATUS = 0;
    public static final int ORDER_COMFIRM_STATUS = 1;
    public static final int ORDER_FO_ORCN_STATUS = 2;

    public static final int ORDER_STOCK_TYPE_STATUS = 1;    //股票預設類股
    public static final int STOCK_VOL_DEFAULT = 3;
    public static final int FUTURE_VOL_DEFAULT = 4;
    public static final int OPTION_VOL_DEFAULT = 5;

    /**
     * Values of MODE, taken from ACCInfo's order setup mode, that select the result, result1 or
     * result2 array.
     */
    public static final int MLS_STATUS = 0;
    public static final int SUN_STATUS = 1;
    public static final int CAP_STATUS = 2;

    public int MODE = 0;

    public OrderBox(Context c, String id) {
        accInfo = ACCInfo.getInstance();
        // Integer.parseInt throws NumberFormatException if the configured mode is not numeric.
        MODE = Integer.parseInt(accInfo.getORDER_SETUP_MODE());
        context = c;
        context = c;
        pid = id;
        if (MODE == MLS_STATUS) {
            TransPreference();
        }
    }

    /**
     * Moves a setting stored under the per-user key (product id + user ID) to the shared product
     * key and deletes the old key, so later reads find it under pid + "_ordersetup".
     */
    private void TransPreference() {
        byte[] preference = DB_Utility.getPreference(context, pid + UserGroup.getInstance().getMapUserInfo().getID() + "_ordersetup");
        if (preference != null) {
            DB_Utility.setPreference(context, pid + "_ordersetup", preference);
            DB_Utility.deletePreference(context, pid + UserGroup.getInstance().getMapUserInfo().getID() + "_ordersetup");
        }
    }

    /**
     * Only a stored "1" gives true; "0" or any other value gives false.
     */
    public boolean getClearStatu() {
        String result = getResult(OrderBox.ORDER_CLEAR_STATUS);
        boolean temp = false;
        if (result.equals("0"))
            temp = false;
        else if (result.equals("1"))
            temp = true;
        return temp;
    }

    /**
     * Returns false only for "0" in SUN_STATUS mode; for example, "0" in MLS_STATUS mode still
     * returns true.
     */
    public boolean getComfirmStatu() {
        String result = getResult(OrderBox.ORDER_COMFIRM_STATUS);
        boolean temp = true;
        if (result.equals("0") && MODE == OrderBox.SUN_STATUS)
            temp = false;
        else if (result.equals("1"))
            temp = true;
        return temp;
    }

    /**
     * Converts the stored 1-based value to 0-based, e.g. "2" gives 1; a non-numeric field throws
     * NumberFormatException.
     */
    public int getFOORCN() {
        String result = getResult(OrderBox.ORDER_FO_ORCN_STATUS);
        return Integer.parseInt(result) - 1;
    }

    public String getFutureDefaultVol() {
        String result = getResult(OrderBox.FUTURE_VOL_DEFAULT);
        return result;
    }

    public String getOptionDefaultVol() {
        String result = getResult(OrderBox.OPTION_VOL_DEFAULT);
        return result;
    }

    public String[] getResult() {
        return result;
    }

    public String[] getResult1() {
        return result1;
    }

    public String[] getResult2() {
        return result2;
    }

    public String getStockDefaultKind() {
        String result = getResult(OrderBox.ORDER_STOCK_TYPE_STATUS);
        return result;
    }

    public String getStockDefaultVol() {
        String result = getResult(OrderBox.STOCK_VOL_DEFAULT);
        return result;
    }

    public void setResult(String[] result) {
        this.result = result;
    }

    public void setResult1(String[] result1) {
        this.result1 = result1;
    }

    public void setResult2(String[] result2) {
        this.result2 = result2;
    }

    /**
     * In MLS_STATUS mode the index is used without a bound check, so a stored string with fewer
     * fields can throw ArrayIndexOutOfBoundsException. In the other two modes an out-of-range
     * index returns "1", and so does an unknown mode. Example: mode 1 with stored "0,3" and
     * location 1 returns "3".
     */
    private String getResult(int location) {
        byte[] preference = DB_Utility.getPreference(context, pid + "_ordersetup");
        if (MODE == MLS_STATUS) {
            if (preference != null) {
                result = IOUtility.readString(preference).split(",");
            }

            return result[location];
        } else if (MODE == SUN_STATUS) {
            if (preference != null) {
                this.result1 = IOUtility.readString(preference).split(",");
            }
            if (location <= result1.length - 1) {
                return result1[location];
            }
        } else if (MODE == CAP_STATUS) {
            if (preference != null) {
                this.result2 = IOUtility.readString(preference).split(",");
            }
            if (location <= result2.length - 1) {
                return result2[location];
            }
        }

        return "1";
    }

    /**
     * Changes only the in-memory array of the current mode and does not write the preference; a
     * location past that array's length throws, e.g. index 2 in SUN_STATUS mode, whose array has
     * two entries.
     */
    public void setResult(int location, String status) {
        if (MODE == MLS_STATUS) {
            result[location] = status;
        } else if (MODE == SUN_STATUS) {
            result1[location] = status;
        } else if (MODE == CAP_STATUS) {
            result2[location] = status;
        }
    }
}
