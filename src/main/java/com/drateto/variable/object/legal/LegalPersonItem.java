/*
 * Carries one dated row of figures as strings: volume and open interest for three investor groups
 * plus their totals, and a close price, with a parsed double kept beside each string.
 * transferValue() fills the doubles from the strings and falls back to 0 for null or unparsable
 * text, so every double reads 0 until it is called. copy() duplicates only the strings, so a copy
 * needs transferValue() again. Both constructors are private, so outside code gets instances only
 * through copy() or the Parcelable CREATOR. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.drateto.variable.object.legal;

import android.os.Parcel;
import android.os.Parcelable;

public class LegalPersonItem implements Parcelable {
    private String date;

    private String volumeByForeignInvestors;
    private String volumeByInvestmentTrust;
    private String volumeByDealer;
    private String volumeByTotal;

    private String openInterestByForeignInvestors;
    private String openInterestByInvestmentTrust;
    private String openInterestByDealer;
    private String openInterestByTotal;

    private String closePrice;

    /**
     * Parsed forms of the string fields above; each is 0 until transferValue() runs, and it stays
     * 0 when its string is null or not a number.
     */
    private double volumeByForeignInvestorsDouble;
    private double volumeByInvestmentTrustDouble;
    private double volumeByDealerDouble;
    private double volumeByTotalDouble;

    private double openInterestByForeignInvestorsDouble;
    private double openInterestByInvestmentTrustDouble;
    private double openInterestByDealerDouble;
    private double openInterestByTotalDouble;

    private double closePriceDouble;

    /**
     * The new item shares the same String references, which are immutable, so the copy cannot
     * change the original. Its double fields are left at 0, so call transferValue() on the copy
     * before reading any getter ending in Double.
     */
    public LegalPersonItem copy() {
        LegalPersonItem item = new LegalPersonItem();

        item.date = this.date;

        item.volumeByForeignInvestors = this.volumeByForeignInvestors;
        item.volumeByInvestmentTrust = this.volumeByInvestmentTrust;
        item.volumeByDealer = this.volumeByDealer;
        item.volumeByTotal = this.volumeByTotal;

        item.openInterestByForeignInvestors = this.openInterestByForeignInvestors;
        item.openInterestByInvestmentTrust = this.openInterestByInvestmentTrust;
        item.openInterestByDealer = this.openInterestByDealer;
        item.openInterestByTotal = this.openInterestByTotal;

        item.closePrice = this.closePrice;

        return item;
    }

    public String getClosePrice() {
        return closePrice;
    }

    /**
     * Returns 0 if transferValue() has not run since the item was built or copied, even when
     * closePrice holds a number.
     */
    public double getClosePriceDouble() {
        return closePriceDouble;
    }

    public String getDate() {
        return date;
    }

    public String getOpenInterestByDealer() {
        return openInterestByDealer;
    }

    public double getOpenInterestByDealerDouble() {
        return openInterestByDealerDouble;
    }

    public String getOpenInterestByForeignInvestors() {
        return openInterestByForeignInvestors;
    }

    public double getOpenInterestByForeignInvestorsDouble() {
        return openInterestByForeignInvestorsDouble;
    }

    public String getOpenInterestByInvestmentTrust() {
        return openInterestByInvestmentTrust;
    }

    public double getOpenInterestByInvestmentTrustDouble() {
        return openInterestByInvestmentTrustDouble;
    }

    public String getOpenInterestByTotal() {
        return openInterestByTotal;
    }

    public double getOpenInterestByTotalDouble() {
        return openInterestByTotalDouble;
    }

    public String getVolumeByDealer() {
        return volumeByDealer;
    }

    public double getVolumeByDealerDouble() {
        return volumeByDealerDouble;
    }

    public String getVolumeByForeignInvestors() {
        return volumeByForeignInvestors;
    }

    public double getVolumeByForeignInvestorsDouble() {
        return volumeByForeignInvestorsDouble;
    }

    public String getVolumeByInvestmentTrust() {
        return volumeByInvestmentTrust;
    }

    public double getVolumeByInvestmentTrustDouble() {
        return volumeByInvestmentTrustDouble;
    }

    public String getVolumeByTotal() {
        return volumeByTotal;
    }

    public double getVolumeByTotalDouble() {
        return volumeByTotalDouble;
    }

    /**
     * Parses each of the nine strings independently, so one bad field does not stop the rest. For
     * example, with volumeByDealer "abc" and volumeByTotal "1200", volumeByDealerDouble becomes 0
     * and volumeByTotalDouble becomes 1200.0. Surrounding whitespace is tolerated, but text with a
     * thousands separator such as "1,200" fails and yields 0.
     */
    public void transferValue() {
        try {
            // Double.parseDouble throws NullPointerException, not NumberFormatException, on null,
            // so both are caught and a field left null also falls back to 0.
            volumeByForeignInvestorsDouble = Double.parseDouble(volumeByForeignInvestors);
        } catch (NumberFormatException | NullPointerException e) {
            volumeByForeignInvestorsDouble = 0;
        }

        try {
            volumeByInvestmentTrustDouble = Double.parseDouble(volumeByInvestmentTrust);
        } catch (NumberFormatException | NullPointerException e) {
            volumeByInvestmentTrustDouble = 0;
        }

        try {
            volumeByDealerDouble = Double.parseDouble(volumeByDealer);
        } catch (NumberFormatException | NullPointerException e) {
            volumeByDealerDouble = 0;
        }

        try {
            volumeByTotalDouble = Double.parseDouble(volumeByTotal);
        } catch (NumberFormatException | NullPointerException e) {
            volumeByTotalDouble = 0;
        }

        try {
            openInterestByForeignInvestorsDouble = Double.parseDouble(openInterestByForeignInvestors);
        } catch (NumberFormatException | NullPointerException e) {
            openInterestByForeignInvestorsDouble = 0;
        }

        try {
            openInterestByInvestmentTrustDouble = Double.parseDouble(openInterestByInvestmentTrust);
        } catch (NumberFormatException | NullPointerException e) {
            openInterestByInvestmentTrustDouble = 0;
        }

        try {
            openInterestByDealerDouble = Double.parseDouble(openInterestByDealer);
        } catch (NumberFormatException | NullPointerException e) {
            openInterestByDealerDouble = 0;
        }

        try {
            openInterestByTotalDouble = Double.parseDouble(openInterestByTotal);
        } catch (NumberFormatException | NullPointerException e) {
            openInterestByTotalDouble = 0;
        }

        try {
            closePriceDouble = Double.parseDouble(closePrice);
        } catch (NumberFormatException | NullPointerException e) {
            closePriceDouble = 0;
        }
    }

    /**
     * Android's Parcelable contract requires this public static field. The framework uses it to
     * rebuild items through the private Parcel constructor when reading them back.
     */
    public static final Parcelable.Creator<LegalPersonItem> CREATOR = new Parcelable.Creator<LegalPersonItem>() {
        @Override
        public LegalPersonItem createFromParcel(Parcel in) {
            return new LegalPersonItem(in);
        }

        @Override
        public LegalPersonItem[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new LegalPersonItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Writes the ten strings, then the nine doubles. The Parcel constructor must read them in
     * exactly this order and type, or every later field would come from the wrong slot. The
     * doubles are written as they stand, so an item sent before transferValue() arrives with
     * zeros.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(date);

        out.writeString(volumeByForeignInvestors);
        out.writeString(volumeByInvestmentTrust);
        out.writeString(volumeByDealer);
        out.writeString(volumeByTotal);

        out.writeString(openInterestByForeignInvestors);
        out.writeString(openInterestByInvestmentTrust);
        out.writeString(openInterestByDealer);
        out.writeString(openInterestByTotal);

        out.writeString(closePrice);

        out.writeDouble(volumeByForeignInvestorsDouble);
        out.writeDouble(volumeByInvestmentTrustDouble);
        out.writeDouble(volumeByDealerDouble);
        out.writeDouble(volumeByTotalDouble);

        out.writeDouble(openInterestByForeignInvestorsDouble);
        out.writeDouble(openInterestByInvestmentTrustDouble);
        out.writeDouble(openInterestByDealerDouble);
        out.writeDouble(openInterestByTotalDouble);

        out.writeDouble(closePriceDouble);
    }

    /**
     * Used only by copy(); it leaves every string null and every double 0.
     */
    private LegalPersonItem() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, so a new field must go at the
     * same position in both methods. The doubles are restored directly, so transferValue() need
     * not run again after unparceling.
     */
    private LegalPersonItem(Parcel in) {
        date = in.readString();

        volumeByForeignInvestors = in.readString();
        volumeByInvestmentTrust = in.readString();
        volumeByDealer = in.readString();
        volumeByTotal = in.readString();

        openInterestByForeignInvestors = in.readString();
        openInterestByInvestmentTrust = in.readString();
        openInterestByDealer = in.readString();
        openInterestByTotal = in.readString();

        closePrice = in.readString();

        volumeByForeignInvestorsDouble = in.readDouble();
        volumeByInvestmentTrustDouble = in.readDouble();
        volumeByDealerDouble = in.readDouble();
        volumeByTotalDouble = in.readDouble();

        openInterestByForeignInvestorsDouble = in.readDouble();
        openInterestByInvestmentTrustDouble = in.readDouble();
        openInterestByDealerDouble = in.readDouble();
        openInterestByTotalDouble = in.readDouble();

        closePriceDouble = in.readDouble();
    }
}
