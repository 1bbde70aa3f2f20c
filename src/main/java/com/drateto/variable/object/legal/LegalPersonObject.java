/*
 * Holds a result code, stock code, name and an array of LegalPersonItem rows, and passes all of
 * them through an Android Parcel. transfer() first calls transferValue() on every row. It then
 * scans the rows and stores, for each of eight net buy/sell and open-interest series and for the
 * close price, the array index of the largest and the smallest value. writeToParcel and the
 * private Parcel constructor must write and read the fields in exactly the same order, and the
 * index fields carry over as plain ints rather than being recomputed.
 */
package com.drateto.variable.object.legal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * The only declared constructor is private and takes a Parcel, so code outside this class cannot
 * call new and gets instances through CREATOR.
 */
public class LegalPersonObject implements Parcelable {
    private String rc;
    private String stk;
    private String n;
    /**
     * May be null; transfer() and writeToParcel both check for that. getItem() hands out this same
     * array reference, so a caller that changes entries leaves the stored indices out of date
     * until transfer() runs again.
     */
    private LegalPersonItem[] item;

    public LegalPersonItem[] getItem() {
        return item;
    }

    /******* 最大最小與其對應之日期index ******/
    // 買賣超 - 外資
    private int maxVolumeByForeignInvestorsIndex;// 買賣超 - 外資 最大index
    /**
     * Every index field below is a position in item and is assigned only by transfer() and the
     * Parcel constructor. They stay 0 when transfer() has not run, or when it returns early on a
     * null or single-entry array.
     */
    private int minVolumeByForeignInvestorsIndex;// 買賣超 - 外資 最小index
    // 買賣超 - 投信
    private int maxVolumeByInvestmentTrustIndex;
    private int minVolumeByInvestmentTrustIndex;
    // 買賣超 - 自營商
    private int maxVolumeByDealerIndex;
    private int minVolumeByDealerIndex;
    // 買賣超 - 合計
    private int maxVolumeByTotalIndex;
    private int minVolumeByTotalIndex;

    // 未平倉 - 外資
    private int maxOpenInterestByForeignInvestorsIndex;// 未平倉 - 外資 最大index
    private int minOpenInterestByForeignInvestorsIndex;// 未平倉 - 外資 最小index
    // 未平倉 - 投信
    private int maxOpenInterestByInvestmentTrustIndex;
    private int minOpenInterestByInvestmentTrustIndex;
    // 未平倉 - 自營商
    private int maxOpenInterestByDealerIndex;
    private int minOpenInterestByDealerIndex;
    // 未平倉 - 合計
    private int maxOpenInterestByTotalIndex;
    private int minOpenInterestByTotalIndex;

    // 收盤
    private int maxClosePriceIndex;
    private int minClosePriceIndex;

    public String getResultCode() {
        return rc;
    }

    public String getStkCode() {
        return stk;
    }

    public String getStkName() {
        // Callers never receive null here: a missing n is turned into an empty string.
        return n == null ? "" : n;
    }

    /**
     * These getters return whatever was last computed or unparcelled; they do not call transfer()
     * themselves.
     */
    public int getMaxClosePriceIndex() {
        return maxClosePriceIndex;
    }

    public int getMaxOpenInterestByDealerIndex() {
        return maxOpenInterestByDealerIndex;
    }

    public int getMaxOpenInterestByForeignInvestorsIndex() {
        return maxOpenInterestByForeignInvestorsIndex;
    }

    public int getMaxOpenInterestByInvestmentTrustIndex() {
        return maxOpenInterestByInvestmentTrustIndex;
    }

    public int getMaxOpenInterestByTotalIndex() {
        return maxOpenInterestByTotalIndex;
    }

    public int getMaxVolumeByDealerIndex() {
        return maxVolumeByDealerIndex;
    }

    public int getMaxVolumeByForeignInvestorsIndex() {
        return maxVolumeByForeignInvestorsIndex;
    }

    public int getMaxVolumeByInvestmentTrustIndex() {
        return maxVolumeByInvestmentTrustIndex;
    }

    public int getMaxVolumeByTotalIndex() {
        return maxVolumeByTotalIndex;
    }

    public int getMinClosePriceIndex() {
        return minClosePriceIndex;
    }

    public int getMinOpenInterestByDealerIndex() {
        return minOpenInterestByDealerIndex;
    }

    public int getMinOpenInterestByForeignInvestorsIndex() {
        return minOpenInterestByForeignInvestorsIndex;
    }

    public int getMinOpenInterestByInvestmentTrustIndex() {
        return minOpenInterestByInvestmentTrustIndex;
    }

    public int getMinOpenInterestByTotalIndex() {
        return minOpenInterestByTotalIndex;
    }

    public int getMinVolumeByDealerIndex() {
        return minVolumeByDealerIndex;
    }

    public int getMinVolumeByForeignInvestorsIndex() {
        return minVolumeByForeignInvestorsIndex;
    }

    public int getMinVolumeByInvestmentTrustIndex() {
        return minVolumeByInvestmentTrustIndex;
    }

    public int getMinVolumeByTotalIndex() {
        return minVolumeByTotalIndex;
    }

    /**
     * 計算最大最小值
     */
    public void transfer() {
        // Returning here leaves every index field at its previous value rather than resetting it.
        if (item == null) {
            return;
        }
        // transferValue() runs on every entry, index 0 included, even when the array turns out to
        // be too short for the scans below.
        for (LegalPersonItem mItem : item) {
            mItem.transferValue();
        }
        // Each scan seeds from item[1] and starts its loop at 1, so at least two entries are
        // needed; with fewer, the indices keep their old values.
        if (item.length < 2) {
            return;
        }
        // 買賣超 - 外資 最大最小
        double tmaxVolumeByForeignInvestors = item[1].getVolumeByForeignInvestorsDouble();
        double tminVolumeByForeignInvestors = item[1].getVolumeByForeignInvestorsDouble();

        // 買賣超 - 外資
        maxVolumeByForeignInvestorsIndex = 1;
        minVolumeByForeignInvestorsIndex = 1;
        // Reused by every scan below; each loop overwrites it before reading it.
        double tmpValue = 0;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getVolumeByForeignInvestorsDouble();
            if (tmpValue > tmaxVolumeByForeignInvestors) {
                maxVolumeByForeignInvestorsIndex = i;
                tmaxVolumeByForeignInvestors = tmpValue;
            }
            if (tmpValue < tminVolumeByForeignInvestors) {
                minVolumeByForeignInvestorsIndex = i;
                tminVolumeByForeignInvestors = tmpValue;
            }
        }

        // 買賣超 - 投信
        double tmaxVolumeByInvestmentTrust = item[1].getVolumeByInvestmentTrustDouble();
        double tminVolumeByInvestmentTrust = item[1].getVolumeByInvestmentTrustDouble();

        // Same seed-at-1 scan as above, applied to the investment-trust volume values.
        maxVolumeByInvestmentTrustIndex = 1;
        minVolumeByInvestmentTrustIndex = 1;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getVolumeByInvestmentTrustDouble();
            if (tmpValue > tmaxVolumeByInvestmentTrust) {
                maxVolumeByInvestmentTrustIndex = i;
                tmaxVolumeByInvestmentTrust = tmpValue;
            }
            if (tmpValue < tminVolumeByInvestmentTrust) {
                minVolumeByInvestmentTrustIndex = i;
                tminVolumeByInvestmentTrust = tmpValue;
            }
        }

        // 買賣超 - 自營商
        double tmaxVolumeByDealer = item[1].getVolumeByDealerDouble();
        double tminVolumeByDealer = item[1].getVolumeByDealerDouble();

        // Same scan, applied to the dealer volume values.
        maxVolumeByDealerIndex = 1;
        minVolumeByDealerIndex = 1;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getVolumeByDealerDouble();
            if (tmpValue > tmaxVolumeByDealer) {
                maxVolumeByDealerIndex = i;
                tmaxVolumeByDealer = tmpValue;
            }
            if (tmpValue < tminVolumeByDealer) {
                minVolumeByDealerIndex = i;
                tminVolumeByDealer = tmpValue;
            }
        }


        // 買賣超 - 合計
        double tmaxVolumeByTotal = item[1].getVolumeByTotalDouble();
        double tminVolumeByTotal = item[1].getVolumeByTotalDouble();

        // Same scan, applied to the total volume values.
        maxVolumeByTotalIndex = 1;
        minVolumeByTotalIndex = 1;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getVolumeByTotalDouble();
            if (tmpValue > tmaxVolumeByTotal) {
                maxVolumeByTotalIndex = i;
                tmaxVolumeByTotal = tmpValue;
            }
            if (tmpValue < tminVolumeByTotal) {
                minVolumeByTotalIndex = i;
                tminVolumeByTotal = tmpValue;
            }
        }


        // 未平倉 - 外資
        double tmaxOpenInterestByFI = item[1].getOpenInterestByForeignInvestorsDouble();
        double tminOpenInterestByFI = item[1].getOpenInterestByForeignInvestorsDouble();

        // The open-interest scans repeat the volume pattern and share its rules for index 0 and
        // ties.
        maxOpenInterestByForeignInvestorsIndex = 1;
        minOpenInterestByForeignInvestorsIndex = 1;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getOpenInterestByForeignInvestorsDouble();
            if (tmpValue > tmaxOpenInterestByFI) {
                maxOpenInterestByForeignInvestorsIndex = i;
                tmaxOpenInterestByFI = tmpValue;
            }
            if (tmpValue < tminOpenInterestByFI) {
                minOpenInterestByForeignInvestorsIndex = i;
                tminOpenInterestByFI = tmpValue;
            }
        }


        // 未平倉 - 投信
        double tmaxOpenInterestByInvestmentTrust = item[1].getOpenInterestByInvestmentTrustDouble();
        double tminOpenInterestByInvestmentTrust = item[1].getOpenInterestByInvestmentTrustDouble();

        // Same scan, applied to the investment-trust open-interest values.
        maxOpenInterestByInvestmentTrustIndex = 1;
        minOpenInterestByInvestmentTrustIndex = 1;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getOpenInterestByInvestmentTrustDouble();
            if (tmpValue > tmaxOpenInterestByInvestmentTrust) {
                maxOpenInterestByInvestmentTrustIndex = i;
                tmaxOpenInterestByInvestmentTrust = tmpValue;
            }
            if (tmpValue < tminOpenInterestByInvestmentTrust) {
                minOpenInterestByInvestmentTrustIndex = i;
                tminOpenInterestByInvestmentTrust = tmpValue;
            }
        }

        // 未平倉 - 自營商
        double tmaxOpenInterestByDealer = item[1].getOpenInterestByDealerDouble();
        double tminOpenInterestByDealer = item[1].getOpenInterestByDealerDouble();

        // Same scan, applied to the dealer open-interest values.
        maxOpenInterestByDealerIndex = 1;
        minOpenInterestByDealerIndex = 1;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getOpenInterestByDealerDouble();
            if (tmpValue > tmaxOpenInterestByDealer) {
                maxOpenInterestByDealerIndex = i;
                tmaxOpenInterestByDealer = tmpValue;
            }
            if (tmpValue < tminOpenInterestByDealer) {
                minOpenInterestByDealerIndex = i;
                tminOpenInterestByDealer = tmpValue;
            }
        }

        // 未平倉 - 合計
        double tmaxOpenInterestByTotal = item[1].getOpenInterestByTotalDouble();
        double tminOpenInterestByTotal = item[1].getOpenInterestByTotalDouble();

        // Same scan, applied to the total open-interest values.
        maxOpenInterestByTotalIndex = 1;
        minOpenInterestByTotalIndex = 1;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getOpenInterestByTotalDouble();
            if (tmpValue > tmaxOpenInterestByTotal) {
                maxOpenInterestByTotalIndex = i;
                tmaxOpenInterestByTotal = tmpValue;
            }
            if (tmpValue < tminOpenInterestByTotal) {
                minOpenInterestByTotalIndex = i;
                tminOpenInterestByTotal = tmpValue;
            }
        }

        // 收盤
        double tmaxClosePrice = item[item.length - 1].getClosePriceDouble();
        // Unlike the scans above, the close-price scan seeds from the last entry, and any zero
        // close is skipped for both max and min.
        double tminClosePrice = item[item.length - 1].getClosePriceDouble();
        // If every close from index 1 on is zero, both close indices stay at item.length - 1.
        maxClosePriceIndex = item.length - 1;
        minClosePriceIndex = item.length - 1;
        for (int i = 1; i < item.length; i++) {
            tmpValue = item[i].getClosePriceDouble();
            // A value equal to the seed does not replace it, so a tie with the last entry keeps
            // the last index. For example, closes [x, 10, 10] leave the max at 2.
            if (tmpValue > tmaxClosePrice && tmpValue != 0) {
                maxClosePriceIndex = i;
                tmaxClosePrice = tmpValue;
            }
            // The extra tminClosePrice == 0 test lets the first non-zero close replace a zero
            // seed. For closes [x, 10, 0, 12, 0], the seed is 0 at 4; i=1 sets both max and min to
            // 1 (value 10); i=3 moves the max to 3 (12 > 10); zeros are skipped. Result: max 3,
            // min 1.
            if ((tmpValue < tminClosePrice || tminClosePrice == 0) && tmpValue != 0) {
                minClosePriceIndex = i;
                tminClosePrice = tmpValue;
            }
        }
    }

    /**
     * Android uses this to rebuild instances and arrays of them from a Parcel; it delegates to the
     * private constructor.
     */
    public static final Creator<LegalPersonObject> CREATOR = new Creator<LegalPersonObject>() {
        @Override
        public LegalPersonObject createFromParcel(Parcel in) {
            return new LegalPersonObject(in);
        }

        @Override
        public LegalPersonObject[] newArray(int size) {
            return new LegalPersonObject[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 reports no special contents, such as file descriptors, in the parcelled
        // data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rc);
        dest.writeString(stk);
        dest.writeString(n);
        // -1 marks a null array. The reader only compares this int against -1, because
        // writeParcelableArray records its own element count.
        if (item == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(item.length);
            dest.writeParcelableArray(item, flags);
        }

        // The index order here is max volume, min volume, max open interest, min open interest,
        // then close. That differs from the field declaration order, and the constructor reads in
        // exactly this order, so any field added must go at the same position in both methods.
        dest.writeInt(maxVolumeByForeignInvestorsIndex);
        dest.writeInt(maxVolumeByInvestmentTrustIndex);
        dest.writeInt(maxVolumeByDealerIndex);
        dest.writeInt(maxVolumeByTotalIndex);
        dest.writeInt(minVolumeByForeignInvestorsIndex);
        dest.writeInt(minVolumeByInvestmentTrustIndex);
        dest.writeInt(minVolumeByDealerIndex);
        dest.writeInt(minVolumeByTotalIndex);
        dest.writeInt(maxOpenInterestByForeignInvestorsIndex);
        dest.writeInt(maxOpenInterestByInvestmentTrustIndex);
        dest.writeInt(maxOpenInterestByDealerIndex);
        dest.writeInt(maxOpenInterestByTotalIndex);
        dest.writeInt(minOpenInterestByForeignInvestorsIndex);
        dest.writeInt(minOpenInterestByInvestmentTrustIndex);
        dest.writeInt(minOpenInterestByDealerIndex);
        dest.writeInt(minOpenInterestByTotalIndex);
        dest.writeInt(maxClosePriceIndex);
        dest.writeInt(minClosePriceIndex);

    }

    /**
     * Reads the fields in the same order writeToParcel writes them. When the marker is -1, item
     * stays null.
     */
    private LegalPersonObject(Parcel in) {
        rc = in.readString();
        stk = in.readString();
        n = in.readString();
        // Any value other than -1 means an array follows. readParcelableArray returns a plain
        // Parcelable array, so its entries are copied into a LegalPersonItem array.
        if (in.readInt() != -1) {
            Parcelable[] parcelables = in.readParcelableArray(LegalPersonItem.class.getClassLoader());
            item = Arrays.copyOf(parcelables, parcelables.length, LegalPersonItem[].class);
        }

        // Mirrors the writeInt sequence in writeToParcel one for one; a mismatch would shift every
        // later index into the wrong field.
        maxVolumeByForeignInvestorsIndex = in.readInt();
        maxVolumeByInvestmentTrustIndex = in.readInt();
        maxVolumeByDealerIndex = in.readInt();
        maxVolumeByTotalIndex = in.readInt();
        minVolumeByForeignInvestorsIndex = in.readInt();
        minVolumeByInvestmentTrustIndex = in.readInt();
        minVolumeByDealerIndex = in.readInt();
        minVolumeByTotalIndex = in.readInt();
        maxOpenInterestByForeignInvestorsIndex = in.readInt();
        maxOpenInterestByInvestmentTrustIndex = in.readInt();
        maxOpenInterestByDealerIndex = in.readInt();
        maxOpenInterestByTotalIndex = in.readInt();
        minOpenInterestByForeignInvestorsIndex = in.readInt();
        minOpenInterestByInvestmentTrustIndex = in.readInt();
        minOpenInterestByDealerIndex = in.readInt();
        minOpenInterestByTotalIndex = in.readInt();
        maxClosePriceIndex = in.readInt();
        minClosePriceIndex = in.readInt();
    }
}
