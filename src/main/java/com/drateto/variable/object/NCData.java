/*
 * Holds one chart series as parallel per-point lists (key, open, high, low, close, close text,
 * volume, volume text, optional minute and spread lists), plus running price, volume and spread
 * extremes with their display texts, and carries it across Android components as a Parcelable. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. In that
 * format every list is preceded by -1 when null or by its size otherwise. addData merges another
 * series into this one by key, while appendRDXPushData and appendSmallRDXPushData place one pushed
 * point by its minute offset from range.get(0). All three also widen the extremes, and they
 * dereference the point lists, so those lists must already be non-null.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * description : XCData/RDXData 封裝類別，可用來序列化使用
 */
public class NCData implements Parcelable {
    /**
     * Its ".OD" suffix decides whether addData and the spread extreme step also touch the spread
     * lists and spread extremes.
     */
    public String itemCode;
    public String startDate;
    public int startDateOfYear;
    public int rangeCount;
    /**
     * The push methods parse range.get(0) as HHMM to get the session start, so it needs at least
     * four digit characters before any push arrives.
     */
    public ArrayList<String> range;
    public String topPrice;
    public String bottomPrice;
    /**
     * Starts at the lowest double, so the first price compared by addData or a push method
     * replaces it.
     */
    public double maxPrice = -Double.MAX_VALUE;
    /**
     * Starts at the highest double, so the first price compared replaces it.
     */
    public double minPrice = Double.MAX_VALUE;
    /**
     * Defaults to 0, so only a volume above 0 ever replaces it.
     */
    public float maxVolume;
    public int startDateOfMonth;
    public int startDateOfDay;
    public String maxPriceText;
    public String minPriceText;
    public String maxVolumeText;
    public boolean hasNeedDrawVolumeFlag = false;
    public boolean isNeedDrawVolume = false;
    public int rangeDistance = 0;
    public boolean isAllDay = false;
    /**
     * The keys addData matches on; a new key is appended only when it is larger than the current
     * last key, so the list keeps whatever ascending order it starts with.
     */
    public ArrayList<Integer> idx;
    public ArrayList<Double> open;
    public ArrayList<Double> high;
    public ArrayList<Double> low;
    public ArrayList<Double> close;
    public ArrayList<String> closeText;
    public ArrayList<Float> volume;
    public ArrayList<String> volumeText;
    /**
     * -1 until an extreme is recorded; the push methods set it to the computed minute offset,
     * which is itself -1 when no usable time came in.
     */
    public int maxPriceOfIndex = -1;
    public int minPriceOfIndex = -1;
    public ArrayList<Integer> minute;
    public int totalMinute;
    /**
     * Read and written by addData only for ".OD" items; the push methods never touch it.
     */
    public ArrayList<Double> spread;
    public ArrayList<String> spreadText;
    public double maxSpread;
    public double minSpread;
    public String maxSpreadText;
    public String minSpreadText;
    public String aaStrendsType;

    public NCData() {

    }

    /**
     * Mirrors writeToParcel field by field; adding, removing or reordering a field in one without
     * the other shifts every later read.
     */
    public NCData(Parcel in) {
        itemCode = in.readString();
        startDate = in.readString();
        startDateOfYear = in.readInt();
        startDateOfMonth = in.readInt();
        startDateOfDay = in.readInt();
        rangeCount = in.readInt();
        // The stored count is only tested against -1 as a null marker; readStringList takes the
        // actual length from the data written by writeStringList.
        if (in.readInt() != -1) {
            range = new ArrayList<>();
            in.readStringList(range);
        }

        topPrice = in.readString();
        bottomPrice = in.readString();
        maxPrice = in.readDouble();
        maxPriceText = in.readString();
        minPrice = in.readDouble();
        minPriceText = in.readString();
        maxVolume = in.readFloat();
        maxVolumeText = in.readString();
        // Booleans travel as single bytes, with any nonzero byte read as true.
        hasNeedDrawVolumeFlag = in.readByte() != 0;
        isNeedDrawVolume = in.readByte() != 0;
        rangeDistance = in.readInt();
        isAllDay = in.readByte() != 0;

        if (in.readInt() != -1) {
            idx = new ArrayList<Integer>();
            in.readList(idx, Integer.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            open = new ArrayList<Double>();
            in.readList(open, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            high = new ArrayList<Double>();
            in.readList(high, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            low = new ArrayList<Double>();
            in.readList(low, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            close = new ArrayList<Double>();
            in.readList(close, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            closeText = new ArrayList<>();
            in.readStringList(closeText);
        }
        if (in.readInt() != -1) {
            volume = new ArrayList<Float>();
            in.readList(volume, Long.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            volumeText = new ArrayList<String>();
            in.readStringList(volumeText);
        }
        maxPriceOfIndex = in.readInt();
        minPriceOfIndex = in.readInt();
        if (in.readInt() != -1) {
            minute = new ArrayList();
            in.readList(minute, Integer.class.getClassLoader());
        }
        totalMinute = in.readInt();

        if (in.readInt() != -1) {
            spread = new ArrayList<>();
            in.readList(spread, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            spreadText = new ArrayList<String>();
            in.readStringList(spreadText);
        }
        maxSpread = in.readDouble();
        maxSpreadText = in.readString();
        minSpread = in.readDouble();
        minSpreadText = in.readString();
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to size typed arrays.
     */
    public static final Creator<NCData> CREATOR = new Creator<NCData>() {
        @Override
        public NCData createFromParcel(Parcel in) {
            return new NCData(in);
        }

        @Override
        public NCData[] newArray(int size) {
            return new NCData[size];
        }
    };

    /**
     * 以目前XC/RDX 資料合併新的資料
     *
     * @param ncData 欲合併的 NCData 類別
     */
    public void addData(NCData ncData) {
        // Number of incoming points; every incoming point list is indexed in step with idx, so
        // each must be at least this long.
        int size = ncData.idx.size();
        // On an empty target the incoming lists are appended whole, with no key matching or
        // ordering check.
        if (this.idx.size() == 0) {
            this.idx.addAll(ncData.idx);
            this.open.addAll(ncData.open);
            this.high.addAll(ncData.high);
            this.low.addAll(ncData.low);
            this.close.addAll(ncData.close);
            this.closeText.addAll(ncData.closeText);
            this.volume.addAll(ncData.volume);
            this.volumeText.addAll(ncData.volumeText);

            //選擇權才需要買賣價差
            if (itemCode.endsWith(".OD")) {
                this.spread.addAll(ncData.spread);
                this.spreadText.addAll(ncData.spreadText);
            }
        } else {
            int indexTemp = -1;
            // Each incoming key is searched linearly with indexOf, so the merge costs target size
            // times incoming size.
            for (int n = 0; n < size; n++) {
                indexTemp = this.idx.indexOf(ncData.idx.get(n));

                // Example: target keys [1,2,3] and incoming [2,3,4,0]: 2 and 3 overwrite their
                // points in place, 4 is appended, and 0 is dropped because it is neither present
                // nor larger than the last key, 4.
                if (indexTemp != -1) {
                    //如果這個時間在原來的資料裡面有，就更新他就好
                    this.open.set(indexTemp, ncData.open.get(n));
                    this.high.set(indexTemp, ncData.high.get(n));
                    this.low.set(indexTemp, ncData.low.get(n));
                    this.close.set(indexTemp, ncData.close.get(n));
                    this.closeText.set(indexTemp, ncData.closeText.get(n));
                    this.volume.set(indexTemp, ncData.volume.get(n));
                    this.volumeText.set(indexTemp, ncData.volumeText.get(n));

                    if (itemCode.endsWith(".OD")) {
                        this.spread.set(indexTemp, ncData.spread.get(n));
                        this.spreadText.set(indexTemp, ncData.spreadText.get(n));
                    }
                } else {
                    //這個時間在原來的資料沒有，就 add 進去
                    if (ncData.idx.get(n) > this.idx.get(this.idx.size() - 1)) {
                        this.idx.add(ncData.idx.get(n));
                        this.open.add(ncData.open.get(n));
                        this.high.add(ncData.high.get(n));
                        this.low.add(ncData.low.get(n));
                        this.close.add(ncData.close.get(n));
                        this.closeText.add(ncData.closeText.get(n));
                        this.volume.add(ncData.volume.get(n));
                        this.volumeText.add(ncData.volumeText.get(n));

                        if (itemCode.endsWith(".OD")) {
                            this.spread.add(ncData.spread.get(n));
                            this.spreadText.add(ncData.spreadText.get(n));
                        }
                    }
                }
            }
        }

        // Float.MAX_VALUE acts as the "max not set yet" marker. The field default of
        // -Double.MAX_VALUE is below any incoming max, so the first real max is taken. If the
        // incoming max is larger, its index and text are taken with it.
        if ((ncData.maxPrice != Float.MAX_VALUE && ncData.maxPrice > this.maxPrice) || this.maxPrice == Float.MAX_VALUE) {
            this.maxPrice = ncData.maxPrice;
            this.maxPriceOfIndex = ncData.maxPriceOfIndex;
            this.maxPriceText = ncData.maxPriceText;
        }
        // Float.MIN_VALUE acts as the "min not set yet" marker in the same way. The field default
        // is Double.MAX_VALUE, above any incoming min, so the first real min is taken.
        if ((ncData.minPrice != Float.MIN_VALUE && ncData.minPrice < this.minPrice) || this.minPrice == Float.MIN_VALUE) {
            this.minPrice = ncData.minPrice;
            this.minPriceOfIndex = ncData.minPriceOfIndex;
            this.minPriceText = ncData.minPriceText;
        }
        // maxVolume only grows; its text is replaced together with the value so the two stay
        // paired.
        if (ncData.maxVolume > this.maxVolume) {
            this.maxVolume = ncData.maxVolume;
            this.maxVolumeText = ncData.maxVolumeText;
        }

        // Both spread extremes default to 0, so minSpread only moves once an incoming minimum is
        // below 0 and maxSpread only once one is above 0.
        if (itemCode.endsWith(".OD")) {
            if (ncData.maxSpread > this.maxSpread) {
                this.maxSpread = ncData.maxSpread;
                this.maxSpreadText = ncData.maxSpreadText;
            }
            if (ncData.minSpread < this.minSpread) {
                this.minSpread = ncData.minSpread;
                this.minSpreadText = ncData.minSpreadText;
            }
        }
    }

    /**
     * 利用推播資訊 更新對應時間點的資料 <br>
     * push 過來的資料以 0x02 (或 0x04) 作為單位切割，取得每個欄位的資料，每個欄位再用 0x03 作為單位切割資料<br>
     * 0402 時間<br>
     * 0403 開盤價<br>
     * 0404 最高價<br>
     * 0405 最低價<br>
     * 0406 收盤價<br>
     * 0407 成交量<br>
     *
     * @param stkItem 這次推播的商品物件
     * @param aStr    推播過來的資料
     */
    public void appendRDXPushData(STKItem stkItem, String aStr) {
        // 0x04 separators become 0x02 so a single split yields every field whichever separator was
        // sent.
        aStr = aStr.replace((char) 0x04, (char) 0x02);
        String[] updateInfo = aStr.split(String.valueOf((char) 0x02));
        // Slots: 0 for tag 0401, 1 time (0402), 2 open, 3 high, 4 low, 5 close, 6 volume (0407); a
        // slot stays null when its tag is missing or its value is "N/A".
        String[] updateData = new String[7];
        // The first field must carry "0000" and a value equal to stkItem.code; otherwise no slot
        // is filled, no list changes and the early return below fires because the volume slot is
        // null.
        if ((updateInfo[0].split(String.valueOf((char) 0x03)))[0].equals("0000")) {
            if ((updateInfo[0].split(String.valueOf((char) 0x03)))[1].equals(stkItem.code)) {
                for (int i = 1; i < updateInfo.length; i++) {
                    // Each field is split on 0x03 into tag and value; a field lacking 0x03 makes
                    // the [1] access throw ArrayIndexOutOfBoundsException.
                    if ((updateInfo[i].split(String.valueOf((char) 0x03)))[1].equals("N/A")) {
                        continue;
                    } else {
                        // Tags are matched by prefix of the whole field, and a repeated tag
                        // overwrites the value taken from an earlier one.
                        if (updateInfo[i].startsWith("0401")) {
                            updateData[0] = updateInfo[i].split(String.valueOf((char) 0x03))[1];
                        }
                        if (updateInfo[i].startsWith("0402")) {
                            updateData[1] = updateInfo[i].split(String.valueOf((char) 0x03))[1];
                        }
                        if (updateInfo[i].startsWith("0403")) {
                            updateData[2] = updateInfo[i].split(String.valueOf((char) 0x03))[1];
                        }
                        if (updateInfo[i].startsWith("0404")) {
                            updateData[3] = updateInfo[i].split(String.valueOf((char) 0x03))[1];
                        }
                        if (updateInfo[i].startsWith("0405")) {
                            updateData[4] = updateInfo[i].split(String.valueOf((char) 0x03))[1];
                        }
                        if (updateInfo[i].startsWith("0406")) {
                            updateData[5] = updateInfo[i].split(String.valueOf((char) 0x03))[1];
                        }
                        if (updateInfo[i].startsWith("0407")) {
                            updateData[6] = updateInfo[i].split(String.valueOf((char) 0x03))[1];
                        }
                    }
                }
            }
        }

        int index = -1;
        // The session start is read as HHMM from range.get(0), and the pushed time takes hour from
        // characters 0-1 and minute from 3-4. Example: start "0845", time "09:30" gives (9-8)*60 +
        // 30 - 45 = 45.
        if (updateData[1] != null && updateData[1].length() > 0 && !updateData[1].equals("-")) {
            int startHour = Integer.parseInt(range.get(0).substring(0, 2));
            int startMinute = Integer.parseInt(range.get(0).substring(2, 4));
            int hour = Integer.parseInt(updateData[1].substring(0, 2));
            int minute = Integer.parseInt(updateData[1].substring(3, 5));

            // A time earlier than the session start yields a negative index, which changes no list
            // but still reaches the extreme updates.
            index = ((hour - startHour) * 60) + (minute) - startMinute;
        }
        if (index > -1) {
            // An index at or past the current size appends one point at the end, not at that
            // index. Example: with 45 points, index 50 lands at position 45.
            if (index >= open.size()) {
                // Each price list grows only if its own field arrived, so open, high, low and
                // close can end up with different lengths.
                if (updateData[2] != null) {
                    open.add(Double.parseDouble(updateData[2]));
                }
                if (updateData[3] != null) {
                    high.add(Double.parseDouble(updateData[3]));
                }
                if (updateData[4] != null) {
                    low.add(Double.parseDouble(updateData[4]));
                }
                if (updateData[5] != null) {
                    close.add(Double.parseDouble(updateData[5]));
                    closeText.add(updateData[5]);
                }
                // Missing, "-" or unparseable volume is stored as 0 and "0", so the volume lists
                // grow with every appended point.
                try {
                    if (updateData[6] != null && !updateData[6].equals("-")) {
                        volume.add(Float.valueOf(updateData[6]));
                        volumeText.add(updateData[6]);
                    } else {
                        volume.add(0f);
                        volumeText.add("0");
                    }
                } catch (NumberFormatException e) {
                    volume.add(0f);
                    volumeText.add("0");
                }
            } else {
                // An index inside the list overwrites that point; the index must also be within
                // high, low, close and the volume lists, or set throws IndexOutOfBoundsException.
                if (updateData[2] != null) {
                    open.set(index, Double.parseDouble(updateData[2]));
                }
                if (updateData[3] != null) {
                    high.set(index, Double.parseDouble(updateData[3]));
                }
                if (updateData[4] != null) {
                    low.set(index, Double.parseDouble(updateData[4]));
                }
                if (updateData[5] != null) {
                    close.set(index, Double.parseDouble(updateData[5]));
                    closeText.set(index, updateData[5]);
                }

                try {
                    if (updateData[6] != null && !updateData[6].equals("-")) {
                        volume.set(index, Float.valueOf(updateData[6]));
                        volumeText.set(index, updateData[6]);
                    } else {
                        volume.set(index, 0f);
                        volumeText.set(index, "0");
                    }
                } catch (NumberFormatException e) {
                    volume.set(index, 0f);
                    volumeText.set(index, "0");
                }
            }
        }

        // The extremes are updated only when both close and volume are usable. The price is parsed
        // as double, matching the double fields.
        if (updateData[6] == null || updateData[6].equals("-") || updateData[5] == null || updateData[5].equals("-")) {
            return;
        }

        // The extremes are compared against every accepted close, even when the index was negative
        // and no point was stored.
        if (Double.parseDouble(updateData[5]) > maxPrice) {
            maxPrice = Double.parseDouble(updateData[5]);
            maxPriceOfIndex = index;
            // BigDecimal.toPlainString avoids exponent notation; for example, a max of 1.0E7
            // becomes "10000000".
            maxPriceText = BigDecimal.valueOf(maxPrice).toPlainString();
        }

        if (Double.parseDouble(updateData[5]) < minPrice) {
            minPrice = Double.parseDouble(updateData[5]);
            minPriceOfIndex = index;
            minPriceText = BigDecimal.valueOf(minPrice).toPlainString();
        }

        // The volume is parsed as float, as in the list step above.
        if (Float.parseFloat(updateData[6]) > maxVolume) {
            maxVolume = Float.parseFloat(updateData[6]);
            maxVolumeText = BigDecimal.valueOf(maxVolume).toPlainString();
        }
    }

    /**
     * 利用小 K 推播資訊 更新對應時間點的資料
     *
     * @param stkItem 這次推播的商品物件
     */
    public void appendSmallRDXPushData(STKItem stkItem) {
        // Slots take the push item's date, time and deal price; only the time and price drive the
        // update.
        String[] updateData = new String[3];

        updateData[0] = stkItem.smallRTDDate;
        updateData[1] = stkItem.smallRTDTime;
        updateData[2] = stkItem.smallRTDDeal;

        int index = -1;
        // Same minute-offset rule as appendRDXPushData: HHMM from range.get(0), and the pushed
        // time read at characters 0-1 and 3-4.
        if (updateData[1] != null && updateData[1].length() > 0 && !updateData[1].equals("-")) {
            int startHour = Integer.parseInt(range.get(0).substring(0, 2));
            int startMinute = Integer.parseInt(range.get(0).substring(2, 4));
            int hour = Integer.parseInt(updateData[1].substring(0, 2));
            int minute = Integer.parseInt(updateData[1].substring(3, 5));

            index = ((hour - startHour) * 60) + (minute) - startMinute;
        }
        if (index > -1) {
            // The test uses close.size() because only close and the volume lists grow here, so
            // open may stay shorter than close.
            if (index >= close.size()) {
                if (updateData[2] != null) {
                    close.add(Double.parseDouble(updateData[2]));
                    closeText.add(updateData[2]);
                }
                // This push carries no volume, so each appended point gets volume 0 and text "0"
                // even when no price is added.
                volume.add(0f);
                volumeText.add("0");
            } else {
                // Overwrites close at the index when a price came in, and always resets that
                // point's volume to 0.
                if (updateData[2] != null) {
                    close.set(index, Double.parseDouble(updateData[2]));
                    closeText.set(index, updateData[2]);
                }
                volume.set(index, 0f);
                volumeText.set(index, "0");
            }
        }

        // A missing or "-" price leaves every extreme untouched.
        if (updateData[2] == null || updateData[2].equals("-") || updateData[2] == null || updateData[2].equals("-")) {
            return;
        }

        // maxPriceOfIndex may be set to -1 when the time was missing or came before the session
        // start.
        if (Double.parseDouble(updateData[2]) > maxPrice) {
            maxPrice = Double.parseDouble(updateData[2]);
            maxPriceOfIndex = index;
            maxPriceText = BigDecimal.valueOf(maxPrice).toPlainString();
        }

        if (Double.parseDouble(updateData[2]) < minPrice) {
            minPrice = Double.parseDouble(updateData[2]);
            minPriceOfIndex = index;
            minPriceText = BigDecimal.valueOf(minPrice).toPlainString();
        }

        // The volume stored at this point (always 0 here) is compared, as in appendRDXPushData.
        if (index > -1 && index < volume.size() && volume.get(index) > maxVolume) {
            maxVolume = volume.get(index);
            maxVolumeText = BigDecimal.valueOf(maxVolume).toPlainString();
        }
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly. Each list writes -1 when null,
     * otherwise its size followed by the list, and the reader uses that int only as a null marker.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(itemCode);
        parcel.writeString(startDate);
        parcel.writeInt(startDateOfYear);
        parcel.writeInt(startDateOfMonth);
        parcel.writeInt(startDateOfDay);
        parcel.writeInt(rangeCount);
        if (range == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(range.size());
            parcel.writeStringList(range);
        }
        parcel.writeString(topPrice);
        parcel.writeString(bottomPrice);
        // Extremes are written raw, so an unset maxPrice travels as -Double.MAX_VALUE and still
        // compares correctly after unparcelling.
        parcel.writeDouble(maxPrice);
        parcel.writeString(maxPriceText);
        parcel.writeDouble(minPrice);
        parcel.writeString(minPriceText);
        parcel.writeFloat(maxVolume);
        parcel.writeString(maxVolumeText);
        // Booleans are written as one byte, 1 or 0, matching the nonzero test on read.
        parcel.writeByte((byte) (hasNeedDrawVolumeFlag ? 1 : 0));
        parcel.writeByte((byte) (isNeedDrawVolume ? 1 : 0));
        parcel.writeInt(rangeDistance);
        parcel.writeByte((byte) (isAllDay ? 1 : 0));

        if (idx == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(idx.size());
            parcel.writeList(idx);
        }

        if (open == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(open.size());
            parcel.writeList(open);
        }

        if (high == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(high.size());
            parcel.writeList(high);
        }

        if (low == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(low.size());
            parcel.writeList(low);
        }

        if (close == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(close.size());
            parcel.writeList(close);
        }

        if (closeText == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(closeText.size());
            parcel.writeStringList(closeText);
        }

        if (volume == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(volume.size());
            parcel.writeList(volume);
        }
        if (volumeText == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(volumeText.size());
            parcel.writeStringList(volumeText);
        }
        parcel.writeInt(maxPriceOfIndex);
        parcel.writeInt(minPriceOfIndex);
        // minute is only carried through parcelling; no method here reads or fills it.
        if (minute == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(minute.size());
            parcel.writeList(minute);

        }
        parcel.writeInt(totalMinute);

        if (spread == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(spread.size());
            parcel.writeList(spread);
        }
        if (spreadText == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(spreadText.size());
            parcel.writeStringList(spreadText);
        }

        // Spread extremes and texts come last, so they are read last by the constructor as well.
        parcel.writeDouble(maxSpread);
        parcel.writeString(maxSpreadText);
        parcel.writeDouble(minSpread);
        parcel.writeString(minSpreadText);
    }
}
