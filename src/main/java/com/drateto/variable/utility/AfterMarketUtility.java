/*
 * Computes tiered high/low bands for chart objects and shortens price strings for display. Most
 * band methods follow one pattern: parse an input string (a failed parse leaves 0), keep a running
 * high and low in four slots, then derive a center and second levels from them. The four slots
 * cover nested windows of openQ: below 20, below 60, below 120, and unbounded. All state lives in
 * the ADCorpObject or ADLoanStk passed in, so each call builds on what earlier calls stored, and
 * entries must arrive in rising openQ order for the slots to hold window extremes. calLegalGetVol
 * instead rebuilds its bands in one pass from the object's item list. The formatPrice overloads
 * cut a numeric string down according to its count of integer digits.
 */
package com.drateto.variable.utility;

import android.app.Activity;

import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.ADLoanStk;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * AD 專屬計算/工具
 */
public class AfterMarketUtility
{
    private static final boolean DEBUG = false;
    private static final String TAG = "AfterMarketUtility";

    /**
     * 計算彙總中法人的資料
     *
     * @param adCorpObjectTmp 有資料的那一筆 AD 法人物件
     */
    public static void calLegalGetVol(ADCorpObject adCorpObjectTmp)
    {
        // Each call fills one slot of the leftGet* arrays, using window lengths 20, 60, 120 and
        // 240 for slots 0 to 3. The calls are independent, so their order does not matter. Each
        // one re-reads the item list from index 0, so windows always start at the first item.
        calLegalGetSort(20, adCorpObjectTmp);
        calLegalGetSort(60, adCorpObjectTmp);
        calLegalGetSort(120, adCorpObjectTmp);
        calLegalGetSort(240, adCorpObjectTmp);
    }

    /**
     * Finds the highest and lowest value among the first `sort` items, taken over three parallel
     * series. It then writes a five-level band into slot sortInt of the leftGet* arrays. Each
     * series is copied into its own float array and sorted in descending order, so index 0 holds
     * the series maximum and index sort-1 its minimum. The three maxima are compared to pick the
     * overall high, and the three minima to pick the overall low. The center and second levels are
     * then derived from those two values.
     */
    private static void calLegalGetSort(int sort, ADCorpObject adCorpObjectTmp)
    {
        float[] vol1 = new float[sort];
        float[] vol2 = new float[sort];
        float[] vol3 = new float[sort];
        // The item count is read outside the try block, so a null item list is not absorbed here
        // and propagates to the caller. The count decides how many array positions come from real
        // data.
        int sortTemp = adCorpObjectTmp.item.size();

        for (int i = 0; i < sort; i++)
        {
            try
            {
                // When the list has fewer items than the window, the missing positions are padded
                // with 0. For example, with 15 items and sort 20, positions 15 to 19 are 0. In
                // that case the low can never be above 0 and the high never below 0, because those
                // zeros take part in the sort.
                if (i >= sortTemp)
                {
                    vol1[i] = 0;
                    vol2[i] = 0;
                    vol3[i] = 0;
                }
                else
                {
                    // Thousands separators are removed before parsing, so "1,234.5" becomes
                    // 1234.5. The h, j and l strings of the same item fill the same index in vol1,
                    // vol2 and vol3.
                    vol1[i] = Float.parseFloat(adCorpObjectTmp.item.get(i).h.replace(",", ""));
                    vol2[i] = Float.parseFloat(adCorpObjectTmp.item.get(i).j.replace(",", ""));
                    vol3[i] = Float.parseFloat(adCorpObjectTmp.item.get(i).l.replace(",", ""));
                }
            }
            catch (Exception e)
            {
                // Any parse or access failure on one item zeroes all three series at that index,
                // not only the field that failed. This keeps the arrays the same length and lets
                // the loop continue.
                e.printStackTrace();
                vol1[i] = 0;
                vol2[i] = 0;
                vol3[i] = 0;
            }
        }

        // 排序
        float tempBuy1;
        float tempBuy2;
        float tempBuy3;

        // This is a bubble sort that swaps when the next element is larger, which leaves each
        // array in descending order. All three arrays are sorted in the same pass but
        // independently of each other. After sorting, only index 0 and index sort-1 are read, so
        // only the extremes matter, not the order in between.
        for (int i = 0; i < sort - 1; i++)
        {
            for (int j = 0; j < sort - i - 1; j++)
            {
                if (vol1[j + 1] > vol1[j])
                {
                    tempBuy1 = vol1[j + 1];
                    vol1[j + 1] = vol1[j];
                    vol1[j] = tempBuy1;
                }

                if (vol2[j + 1] > vol2[j])
                {
                    tempBuy2 = vol2[j + 1];
                    vol2[j + 1] = vol2[j];
                    vol2[j] = tempBuy2;
                }

                if (vol3[j + 1] > vol3[j])
                {
                    tempBuy3 = vol3[j + 1];
                    vol3[j + 1] = vol3[j];
                    vol3[j] = tempBuy3;
                }
            }
        }

        int sortInt;

        // This maps the window length to a slot index. Any length other than 20, 60 or 120 falls
        // through to slot 3, which is where 240 lands.
        if (sort == 20)
        {
            sortInt = 0;
        }
        else if (sort == 60)
        {
            sortInt = 1;
        }
        else if (sort == 120)
        {
            sortInt = 2;
        }
        else
        {
            sortInt = 3;
        }

        // This picks the largest of the three series maxima. Because the comparisons use >=, ties
        // resolve to vol1 first, then vol2. For example, maxima 80, 95 and 95 give 95, taken from
        // vol2.
        if (vol1[0] >= vol2[0] && vol1[0] >= vol3[0])
        {
            adCorpObjectTmp.leftGetFirstHigh[sortInt] = vol1[0];
        }
        else if (vol2[0] >= vol1[0] && vol2[0] >= vol3[0])
        {
            adCorpObjectTmp.leftGetFirstHigh[sortInt] = vol2[0];
        }
        else
        {
            adCorpObjectTmp.leftGetFirstHigh[sortInt] = vol3[0];
        }

        // This picks the smallest of the three series minima in the same way, with ties going to
        // vol1 first, then vol2. Since the arrays are sorted descending, the minimum of each
        // series sits at index sort-1.
        if (vol1[sort - 1] <= vol2[sort - 1] && vol1[sort - 1] <= vol3[sort - 1])
        {
            adCorpObjectTmp.leftGetFirstLow[sortInt] = vol1[sort - 1];
        }
        else if (vol2[sort - 1] <= vol1[sort - 1] && vol2[sort - 1] <= vol3[sort - 1])
        {
            adCorpObjectTmp.leftGetFirstLow[sortInt] = vol2[sort - 1];
        }
        else
        {
            adCorpObjectTmp.leftGetFirstLow[sortInt] = vol3[sort - 1];
        }

        // The center is the midpoint of high and low, and each second level is the midpoint
        // between the center and its extreme. For example, high 100 and low -20 give center 40,
        // second high 70 and second low 10. These three lines must run in this order, because the
        // second levels read the center just written.
        adCorpObjectTmp.leftGetCenter[sortInt] = (adCorpObjectTmp.leftGetFirstHigh[sortInt] + adCorpObjectTmp.leftGetFirstLow[sortInt]) / 2;
        adCorpObjectTmp.leftGetSecondHigh[sortInt] = (adCorpObjectTmp.leftGetFirstHigh[sortInt] + adCorpObjectTmp.leftGetCenter[sortInt]) / 2;
        adCorpObjectTmp.leftGetSecondLow[sortInt] = (adCorpObjectTmp.leftGetFirstLow[sortInt] + adCorpObjectTmp.leftGetCenter[sortInt]) / 2;
    }

    /**
     * 計算法人區塊價格的階層
     */
    public static void calLegalPrice(ADCorpObject adCorpObjectTmp, String price, int openQ)
    {
        // Folds one price into the right-side price bands of the object and recomputes the derived
        // levels for the slots it touched. A price that cannot be parsed (including null) leaves
        // valTemp at 0, and that 0 is then compared like a real price.
        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A price with openQ below 20 can be the extreme of every window, so it is written to all
        // four slots. A price with openQ from 20 to 59 updates slots 1 to 3, one from 60 to 119
        // updates slots 2 and 3, and anything higher touches only slot 3. Only the narrowest slot
        // of the bucket is compared, and a win overwrites the wider slots. This gives each
        // window's extreme only while calls arrive with rising openQ.
        if (openQ < 20)
        {
            if (adCorpObjectTmp.rightFirstHigh[0] <= valTemp)
            {
                adCorpObjectTmp.rightFirstHigh[0] = valTemp;
                adCorpObjectTmp.rightFirstHigh[1] = valTemp;
                adCorpObjectTmp.rightFirstHigh[2] = valTemp;
                adCorpObjectTmp.rightFirstHigh[3] = valTemp;
            }

            // A stored low of 0 is treated as not yet set and is always replaced. Without this
            // check, zero-filled arrays would keep a low of 0 for positive prices. For example,
            // with a stored low of 0 and a price of 35.5, the low becomes 35.5.
            if (adCorpObjectTmp.rightFirstLow[0] >= valTemp || adCorpObjectTmp.rightFirstLow[0] == 0)
            {
                adCorpObjectTmp.rightFirstLow[0] = valTemp;
                adCorpObjectTmp.rightFirstLow[1] = valTemp;
                adCorpObjectTmp.rightFirstLow[2] = valTemp;
                adCorpObjectTmp.rightFirstLow[3] = valTemp;
            }

            // Derived levels are recomputed for every slot this bucket may have changed. For high
            // 50 and low 30, the center is 40, the second high 45 and the second low 35.
            adCorpObjectTmp.rightCenter[0] = (adCorpObjectTmp.rightFirstHigh[0] + adCorpObjectTmp.rightFirstLow[0]) / 2;
            adCorpObjectTmp.rightSecondHigh[0] = (adCorpObjectTmp.rightFirstHigh[0] + adCorpObjectTmp.rightCenter[0]) / 2;
            adCorpObjectTmp.rightSecondLow[0] = (adCorpObjectTmp.rightFirstLow[0] + adCorpObjectTmp.rightCenter[0]) / 2;

            adCorpObjectTmp.rightCenter[1] = (adCorpObjectTmp.rightFirstHigh[1] + adCorpObjectTmp.rightFirstLow[1]) / 2;
            adCorpObjectTmp.rightSecondHigh[1] = (adCorpObjectTmp.rightFirstHigh[1] + adCorpObjectTmp.rightCenter[1]) / 2;
            adCorpObjectTmp.rightSecondLow[1] = (adCorpObjectTmp.rightFirstLow[1] + adCorpObjectTmp.rightCenter[1]) / 2;

            adCorpObjectTmp.rightCenter[2] = (adCorpObjectTmp.rightFirstHigh[2] + adCorpObjectTmp.rightFirstLow[2]) / 2;
            adCorpObjectTmp.rightSecondHigh[2] = (adCorpObjectTmp.rightFirstHigh[2] + adCorpObjectTmp.rightCenter[2]) / 2;
            adCorpObjectTmp.rightSecondLow[2] = (adCorpObjectTmp.rightFirstLow[2] + adCorpObjectTmp.rightCenter[2]) / 2;

            adCorpObjectTmp.rightCenter[3] = (adCorpObjectTmp.rightFirstHigh[3] + adCorpObjectTmp.rightFirstLow[3]) / 2;
            adCorpObjectTmp.rightSecondHigh[3] = (adCorpObjectTmp.rightFirstHigh[3] + adCorpObjectTmp.rightCenter[3]) / 2;
            adCorpObjectTmp.rightSecondLow[3] = (adCorpObjectTmp.rightFirstLow[3] + adCorpObjectTmp.rightCenter[3]) / 2;
        }
        else if (openQ >= 20 && openQ < 60)
        {
            // Slot 0 is left alone from here on, so it keeps the extremes seen while openQ was
            // below 20.
            if (adCorpObjectTmp.rightFirstHigh[1] <= valTemp)
            {
                adCorpObjectTmp.rightFirstHigh[1] = valTemp;
                adCorpObjectTmp.rightFirstHigh[2] = valTemp;
                adCorpObjectTmp.rightFirstHigh[3] = valTemp;
            }

            if (adCorpObjectTmp.rightFirstLow[1] >= valTemp || adCorpObjectTmp.rightFirstLow[1] == 0)
            {
                adCorpObjectTmp.rightFirstLow[1] = valTemp;
                adCorpObjectTmp.rightFirstLow[2] = valTemp;
                adCorpObjectTmp.rightFirstLow[3] = valTemp;
            }

            adCorpObjectTmp.rightCenter[1] = (adCorpObjectTmp.rightFirstHigh[1] + adCorpObjectTmp.rightFirstLow[1]) / 2;
            adCorpObjectTmp.rightSecondHigh[1] = (adCorpObjectTmp.rightFirstHigh[1] + adCorpObjectTmp.rightCenter[1]) / 2;
            adCorpObjectTmp.rightSecondLow[1] = (adCorpObjectTmp.rightFirstLow[1] + adCorpObjectTmp.rightCenter[1]) / 2;

            adCorpObjectTmp.rightCenter[2] = (adCorpObjectTmp.rightFirstHigh[2] + adCorpObjectTmp.rightFirstLow[2]) / 2;
            adCorpObjectTmp.rightSecondHigh[2] = (adCorpObjectTmp.rightFirstHigh[2] + adCorpObjectTmp.rightCenter[2]) / 2;
            adCorpObjectTmp.rightSecondLow[2] = (adCorpObjectTmp.rightFirstLow[2] + adCorpObjectTmp.rightCenter[2]) / 2;

            adCorpObjectTmp.rightCenter[3] = (adCorpObjectTmp.rightFirstHigh[3] + adCorpObjectTmp.rightFirstLow[3]) / 2;
            adCorpObjectTmp.rightSecondHigh[3] = (adCorpObjectTmp.rightFirstHigh[3] + adCorpObjectTmp.rightCenter[3]) / 2;
            adCorpObjectTmp.rightSecondLow[3] = (adCorpObjectTmp.rightFirstLow[3] + adCorpObjectTmp.rightCenter[3]) / 2;
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adCorpObjectTmp.rightFirstHigh[2] <= valTemp)
            {
                adCorpObjectTmp.rightFirstHigh[2] = valTemp;
                adCorpObjectTmp.rightFirstHigh[3] = valTemp;
            }

            if (adCorpObjectTmp.rightFirstLow[2] >= valTemp || adCorpObjectTmp.rightFirstLow[2] == 0)
            {
                adCorpObjectTmp.rightFirstLow[2] = valTemp;
                adCorpObjectTmp.rightFirstLow[3] = valTemp;
            }

            adCorpObjectTmp.rightCenter[2] = (adCorpObjectTmp.rightFirstHigh[2] + adCorpObjectTmp.rightFirstLow[2]) / 2;
            adCorpObjectTmp.rightSecondHigh[2] = (adCorpObjectTmp.rightFirstHigh[2] + adCorpObjectTmp.rightCenter[2]) / 2;
            adCorpObjectTmp.rightSecondLow[2] = (adCorpObjectTmp.rightFirstLow[2] + adCorpObjectTmp.rightCenter[2]) / 2;

            adCorpObjectTmp.rightCenter[3] = (adCorpObjectTmp.rightFirstHigh[3] + adCorpObjectTmp.rightFirstLow[3]) / 2;
            adCorpObjectTmp.rightSecondHigh[3] = (adCorpObjectTmp.rightFirstHigh[3] + adCorpObjectTmp.rightCenter[3]) / 2;
            adCorpObjectTmp.rightSecondLow[3] = (adCorpObjectTmp.rightFirstLow[3] + adCorpObjectTmp.rightCenter[3]) / 2;
        }
        else
        {
            // With openQ of 120 or more, only the unbounded slot 3 changes, so it ends up holding
            // the extreme of all calls.
            if (adCorpObjectTmp.rightFirstHigh[3] <= valTemp)
            {
                adCorpObjectTmp.rightFirstHigh[3] = valTemp;
            }

            if (adCorpObjectTmp.rightFirstLow[3] >= valTemp || adCorpObjectTmp.rightFirstLow[3] == 0)
            {
                adCorpObjectTmp.rightFirstLow[3] = valTemp;
            }

            adCorpObjectTmp.rightCenter[3] = (adCorpObjectTmp.rightFirstHigh[3] + adCorpObjectTmp.rightFirstLow[3]) / 2;
            adCorpObjectTmp.rightSecondHigh[3] = (adCorpObjectTmp.rightFirstHigh[3] + adCorpObjectTmp.rightCenter[3]) / 2;
            adCorpObjectTmp.rightSecondLow[3] = (adCorpObjectTmp.rightFirstLow[3] + adCorpObjectTmp.rightCenter[3]) / 2;
        }
    }

    /**
     * 計算法人區塊數量的階層
     */
    public static void calLegalVol(ADCorpObject adCorpObjectTmp, String leftVol, int openQ)
    {
        // Folds one volume into the leftFirstHigh and leftFirstLow slots, using the same nested
        // openQ buckets as calLegalPrice. It computes no center or second levels. A volume that
        // cannot be parsed counts as 0.
        float leftVolFloat = 0;

        try
        {
            leftVolFloat = Float.parseFloat(leftVol);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            if (adCorpObjectTmp.leftFirstHigh[0] <= leftVolFloat)
            {
                adCorpObjectTmp.leftFirstHigh[0] = leftVolFloat;
                adCorpObjectTmp.leftFirstHigh[1] = leftVolFloat;
                adCorpObjectTmp.leftFirstHigh[2] = leftVolFloat;
                adCorpObjectTmp.leftFirstHigh[3] = leftVolFloat;
            }

            // Unlike the price bands, there is no zero-means-unset check here. A stored low of 0
            // is replaced only by a volume of 0 or below. So with all volumes positive and a
            // starting low of 0, the low stays 0.
            if (adCorpObjectTmp.leftFirstLow[0] >= leftVolFloat)
            {
                adCorpObjectTmp.leftFirstLow[0] = leftVolFloat;
                adCorpObjectTmp.leftFirstLow[1] = leftVolFloat;
                adCorpObjectTmp.leftFirstLow[2] = leftVolFloat;
                adCorpObjectTmp.leftFirstLow[3] = leftVolFloat;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adCorpObjectTmp.leftFirstHigh[1] <= leftVolFloat)
            {
                adCorpObjectTmp.leftFirstHigh[1] = leftVolFloat;
                adCorpObjectTmp.leftFirstHigh[2] = leftVolFloat;
                adCorpObjectTmp.leftFirstHigh[3] = leftVolFloat;
            }

            if (adCorpObjectTmp.leftFirstLow[1] >= leftVolFloat)
            {
                adCorpObjectTmp.leftFirstLow[1] = leftVolFloat;
                adCorpObjectTmp.leftFirstLow[2] = leftVolFloat;
                adCorpObjectTmp.leftFirstLow[3] = leftVolFloat;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adCorpObjectTmp.leftFirstHigh[2] <= leftVolFloat)
            {
                adCorpObjectTmp.leftFirstHigh[2] = leftVolFloat;
                adCorpObjectTmp.leftFirstHigh[3] = leftVolFloat;
            }

            if (adCorpObjectTmp.leftFirstLow[2] >= leftVolFloat)
            {
                adCorpObjectTmp.leftFirstLow[2] = leftVolFloat;
                adCorpObjectTmp.leftFirstLow[3] = leftVolFloat;
            }
        }
        else
        {
            if (adCorpObjectTmp.leftFirstHigh[3] <= leftVolFloat)
            {
                adCorpObjectTmp.leftFirstHigh[3] = leftVolFloat;
            }

            if (adCorpObjectTmp.leftFirstLow[3] >= leftVolFloat)
            {
                adCorpObjectTmp.leftFirstLow[3] = leftVolFloat;
            }
        }
    }

    /**
     * 計算法人區塊數量的階層的價格
     */
    public static void calSecuritiesAPrice(final ADLoanStk adLoanStk, String price, int openQ)
    {
        // The five right-side arrays are created together on first use and sized by periodCount.
        // Only rightFirstHigh is checked for null, so the other four must never be set separately.
        // Slots 0 to 3 are written below, so periodCount must be at least 4. New float arrays
        // start at 0, which makes the first non-negative price the high.
        if (adLoanStk.rightFirstHigh == null)
        {
            adLoanStk.rightFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightCenter = new float[adLoanStk.periodCount];
        }

        // A price that cannot be parsed leaves 0, which then takes part in the comparisons.
        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            if (adLoanStk.rightFirstHigh[0] <= valTemp)
            {
                adLoanStk.rightFirstHigh[0] = valTemp;
                adLoanStk.rightFirstHigh[1] = valTemp;
                adLoanStk.rightFirstHigh[2] = valTemp;
                adLoanStk.rightFirstHigh[3] = valTemp;
            }

            // The zero-means-unset rule appears only in the first bucket. If the first calls have
            // openQ below 20, they fill all four lows, so later buckets start from real values. If
            // the first call instead has openQ of 20 or more, that bucket's lows start at 0 and
            // stay there for positive prices. No derived levels are computed in this method.
            if (adLoanStk.rightFirstLow[0] >= valTemp || adLoanStk.rightFirstLow[0] == 0)
            {
                adLoanStk.rightFirstLow[0] = valTemp;
                adLoanStk.rightFirstLow[1] = valTemp;
                adLoanStk.rightFirstLow[2] = valTemp;
                adLoanStk.rightFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.rightFirstHigh[1] <= valTemp)
            {
                adLoanStk.rightFirstHigh[1] = valTemp;
                adLoanStk.rightFirstHigh[2] = valTemp;
                adLoanStk.rightFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightFirstLow[1] >= valTemp)
            {
                adLoanStk.rightFirstLow[1] = valTemp;
                adLoanStk.rightFirstLow[2] = valTemp;
                adLoanStk.rightFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.rightFirstHigh[2] <= valTemp)
            {
                adLoanStk.rightFirstHigh[2] = valTemp;
                adLoanStk.rightFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightFirstLow[2] >= valTemp)
            {
                adLoanStk.rightFirstLow[2] = valTemp;
                adLoanStk.rightFirstLow[3] = valTemp;
            }
        }
        else
        {
            if (adLoanStk.rightFirstHigh[3] <= valTemp)
            {
                adLoanStk.rightFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightFirstLow[3] >= valTemp)
            {
                adLoanStk.rightFirstLow[3] = valTemp;
            }
        }
    }

    /**
     * 計算法人區塊數量的階層的數量
     */
    public static void calSecuritiesAVol(final ADLoanStk adLoanStk, String borrow, String dayLimit, int openQ)
    {
        // Allocated on first use like the price arrays, and sized by periodCount, which must be at
        // least 4.
        if (adLoanStk.leftAFirstHigh == null)
        {
            adLoanStk.leftAFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftASecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftAFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftASecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftACenter = new float[adLoanStk.periodCount];
        }

        // Both inputs default to 0 and are parsed separately, so a bad dayLimit does not discard a
        // good borrow.
        float leftVolFloat = 0;
        float leftVolOther = 0;

        try
        {
            leftVolFloat = Float.parseFloat(borrow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            leftVolOther = Float.parseFloat(dayLimit);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            // Each call offers the larger of borrow and dayLimit as a high candidate and the
            // smaller as a low candidate. For example, borrow 300 and dayLimit 500 offer 500 to
            // the high and 300 to the low. Equal values offer the same number to both.
            if (adLoanStk.leftAFirstHigh[0] <= (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat))
            {
                adLoanStk.leftAFirstHigh[0] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
                adLoanStk.leftAFirstHigh[1] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
                adLoanStk.leftAFirstHigh[2] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
                adLoanStk.leftAFirstHigh[3] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
            }

            if (adLoanStk.leftAFirstLow[0] >= (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther))
            {
                adLoanStk.leftAFirstLow[0] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
                adLoanStk.leftAFirstLow[1] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
                adLoanStk.leftAFirstLow[2] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
                adLoanStk.leftAFirstLow[3] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.leftAFirstHigh[1] <= (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat))
            {
                adLoanStk.leftAFirstHigh[1] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
                adLoanStk.leftAFirstHigh[2] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
                adLoanStk.leftAFirstHigh[3] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
            }

            if (adLoanStk.leftAFirstLow[1] >= (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther))
            {
                adLoanStk.leftAFirstLow[1] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
                adLoanStk.leftAFirstLow[2] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
                adLoanStk.leftAFirstLow[3] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.leftAFirstHigh[2] <= (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat))
            {
                adLoanStk.leftAFirstHigh[2] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
                adLoanStk.leftAFirstHigh[3] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
            }

            if (adLoanStk.leftAFirstLow[2] >= (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther))
            {
                adLoanStk.leftAFirstLow[2] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
                adLoanStk.leftAFirstLow[3] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
            }
        }
        else
        {
            if (adLoanStk.leftAFirstHigh[3] <= (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat))
            {
                adLoanStk.leftAFirstHigh[3] = (leftVolFloat <= leftVolOther ? leftVolOther : leftVolFloat);
            }

            if (adLoanStk.leftAFirstLow[3] >= (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther))
            {
                adLoanStk.leftAFirstLow[3] = (leftVolFloat <= leftVolOther ? leftVolFloat : leftVolOther);
            }
        }

        // The second high is half the high, across all four slots on every call, regardless of
        // which bucket openQ fell in.
        adLoanStk.leftASecondHigh[0] = adLoanStk.leftAFirstHigh[0] / 2;
        adLoanStk.leftASecondHigh[1] = adLoanStk.leftAFirstHigh[1] / 2;
        adLoanStk.leftASecondHigh[2] = adLoanStk.leftAFirstHigh[2] / 2;
        adLoanStk.leftASecondHigh[3] = adLoanStk.leftAFirstHigh[3] / 2;

        // The center is fixed at zero, so this band is laid out around 0 rather than around a
        // midpoint.
        adLoanStk.leftACenter[0] = 0;
        adLoanStk.leftACenter[1] = 0;
        adLoanStk.leftACenter[2] = 0;
        adLoanStk.leftACenter[3] = 0;

        // A low that is still 0 or above is replaced by the negative of the high, which makes the
        // band symmetric. On fresh arrays, borrow 300 and dayLimit 500 give high 500, low -500,
        // second high 250 and second low -250. The mirrored low is stored, so on a later call with
        // borrow 800 and dayLimit 100 the low stays -500 while the high rises to 800. That happens
        // because a negative low is neither replaced by the candidate 100 nor mirrored again.
        if (adLoanStk.leftAFirstLow[0] >= 0)
        {
            adLoanStk.leftAFirstLow[0] = -adLoanStk.leftAFirstHigh[0];
        }
        if (adLoanStk.leftAFirstLow[1] >= 0)
        {
            adLoanStk.leftAFirstLow[1] = -adLoanStk.leftAFirstHigh[1];
        }
        if (adLoanStk.leftAFirstLow[2] >= 0)
        {
            adLoanStk.leftAFirstLow[2] = -adLoanStk.leftAFirstHigh[2];
        }
        if (adLoanStk.leftAFirstLow[3] >= 0)
        {
            adLoanStk.leftAFirstLow[3] = -adLoanStk.leftAFirstHigh[3];
        }

        // The second low is half of whatever low the previous step left, either the mirrored value
        // or a real negative input.
        adLoanStk.leftASecondLow[0] = adLoanStk.leftAFirstLow[0] / 2;
        adLoanStk.leftASecondLow[1] = adLoanStk.leftAFirstLow[1] / 2;
        adLoanStk.leftASecondLow[2] = adLoanStk.leftAFirstLow[2] / 2;
        adLoanStk.leftASecondLow[3] = adLoanStk.leftAFirstLow[3] / 2;
    }

    public static void calSecuritiesBVol(final ADLoanStk adLoanStk, String yesterdayBorrow, String todayReturnStk, int openQ)
    {
        // The left and right B arrays are allocated together on first use. Only leftBFirstHigh is
        // checked for null, and periodCount must be at least 4.
        if (adLoanStk.leftBFirstHigh == null)
        {
            adLoanStk.leftBFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftBSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftBFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftBSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftBCenter = new float[adLoanStk.periodCount];
            adLoanStk.rightBFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightBSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightBFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightBSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightBCenter = new float[adLoanStk.periodCount];
        }

        // The two inputs are parsed separately, and each defaults to 0 on failure.
        float leftVolFloat = 0;
        float rightVolFloat = 0;

        try
        {
            leftVolFloat = Float.parseFloat(yesterdayBorrow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            rightVolFloat = Float.parseFloat(todayReturnStk);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            // yesterdayBorrow drives only the left B bands and todayReturnStk only the right B
            // bands. Both use the same bucket cascade, so one call advances both sides for the
            // same openQ. There is no zero-means-unset check: fresh lows stay at 0 while the
            // inputs remain positive.
            if (adLoanStk.leftBFirstHigh[0] <= leftVolFloat)
            {
                adLoanStk.leftBFirstHigh[0] = leftVolFloat;
                adLoanStk.leftBFirstHigh[1] = leftVolFloat;
                adLoanStk.leftBFirstHigh[2] = leftVolFloat;
                adLoanStk.leftBFirstHigh[3] = leftVolFloat;
            }

            if (adLoanStk.leftBFirstLow[0] >= leftVolFloat)
            {
                adLoanStk.leftBFirstLow[0] = leftVolFloat;
                adLoanStk.leftBFirstLow[1] = leftVolFloat;
                adLoanStk.leftBFirstLow[2] = leftVolFloat;
                adLoanStk.leftBFirstLow[3] = leftVolFloat;
            }


            if (adLoanStk.rightBFirstHigh[0] <= rightVolFloat)
            {
                adLoanStk.rightBFirstHigh[0] = rightVolFloat;
                adLoanStk.rightBFirstHigh[1] = rightVolFloat;
                adLoanStk.rightBFirstHigh[2] = rightVolFloat;
                adLoanStk.rightBFirstHigh[3] = rightVolFloat;
            }

            if (adLoanStk.rightBFirstLow[0] >= rightVolFloat)
            {
                adLoanStk.rightBFirstLow[0] = rightVolFloat;
                adLoanStk.rightBFirstLow[1] = rightVolFloat;
                adLoanStk.rightBFirstLow[2] = rightVolFloat;
                adLoanStk.rightBFirstLow[3] = rightVolFloat;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.leftBFirstHigh[1] <= leftVolFloat)
            {
                adLoanStk.leftBFirstHigh[1] = leftVolFloat;
                adLoanStk.leftBFirstHigh[2] = leftVolFloat;
                adLoanStk.leftBFirstHigh[3] = leftVolFloat;
            }

            if (adLoanStk.leftBFirstLow[1] >= leftVolFloat)
            {
                adLoanStk.leftBFirstLow[1] = leftVolFloat;
                adLoanStk.leftBFirstLow[2] = leftVolFloat;
                adLoanStk.leftBFirstLow[3] = leftVolFloat;
            }


            if (adLoanStk.rightBFirstHigh[1] <= rightVolFloat)
            {
                adLoanStk.rightBFirstHigh[1] = rightVolFloat;
                adLoanStk.rightBFirstHigh[2] = rightVolFloat;
                adLoanStk.rightBFirstHigh[3] = rightVolFloat;
            }

            if (adLoanStk.rightBFirstLow[1] >= rightVolFloat)
            {
                adLoanStk.rightBFirstLow[1] = rightVolFloat;
                adLoanStk.rightBFirstLow[2] = rightVolFloat;
                adLoanStk.rightBFirstLow[3] = rightVolFloat;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.leftBFirstHigh[2] <= leftVolFloat)
            {
                adLoanStk.leftBFirstHigh[2] = leftVolFloat;
                adLoanStk.leftBFirstHigh[3] = leftVolFloat;
            }

            if (adLoanStk.leftBFirstLow[2] >= leftVolFloat)
            {
                adLoanStk.leftBFirstLow[2] = leftVolFloat;
                adLoanStk.leftBFirstLow[3] = leftVolFloat;
            }


            if (adLoanStk.rightBFirstHigh[2] <= rightVolFloat)
            {
                adLoanStk.rightBFirstHigh[2] = rightVolFloat;
                adLoanStk.rightBFirstHigh[3] = rightVolFloat;
            }

            if (adLoanStk.rightBFirstLow[2] >= rightVolFloat)
            {
                adLoanStk.rightBFirstLow[2] = rightVolFloat;
                adLoanStk.rightBFirstLow[3] = rightVolFloat;
            }
        }
        else
        {
            if (adLoanStk.leftBFirstHigh[3] <= leftVolFloat)
            {
                adLoanStk.leftBFirstHigh[3] = leftVolFloat;
            }

            if (adLoanStk.leftBFirstLow[3] >= leftVolFloat)
            {
                adLoanStk.leftBFirstLow[3] = leftVolFloat;
            }


            if (adLoanStk.rightBFirstHigh[3] <= rightVolFloat)
            {
                adLoanStk.rightBFirstHigh[3] = rightVolFloat;
            }

            if (adLoanStk.rightBFirstLow[3] >= rightVolFloat)
            {
                adLoanStk.rightBFirstLow[3] = rightVolFloat;
            }
        }


        // The midpoints are recomputed for all four slots on both sides, whichever bucket changed.
        // For example, high 1000 with low 0 gives center 500, second high 750 and second low 250.
        // The center lines must come before the second-level lines that read them.
        adLoanStk.leftBCenter[0] = (adLoanStk.leftBFirstLow[0] + adLoanStk.leftBFirstHigh[0]) / 2;
        adLoanStk.leftBCenter[1] = (adLoanStk.leftBFirstLow[1] + adLoanStk.leftBFirstHigh[1]) / 2;
        adLoanStk.leftBCenter[2] = (adLoanStk.leftBFirstLow[2] + adLoanStk.leftBFirstHigh[2]) / 2;
        adLoanStk.leftBCenter[3] = (adLoanStk.leftBFirstLow[3] + adLoanStk.leftBFirstHigh[3]) / 2;

        adLoanStk.leftBSecondHigh[0] = (adLoanStk.leftBCenter[0] + adLoanStk.leftBFirstHigh[0]) / 2;
        adLoanStk.leftBSecondHigh[1] = (adLoanStk.leftBCenter[1] + adLoanStk.leftBFirstHigh[1]) / 2;
        adLoanStk.leftBSecondHigh[2] = (adLoanStk.leftBCenter[2] + adLoanStk.leftBFirstHigh[2]) / 2;
        adLoanStk.leftBSecondHigh[3] = (adLoanStk.leftBCenter[3] + adLoanStk.leftBFirstHigh[3]) / 2;

        adLoanStk.leftBSecondLow[0] = (adLoanStk.leftBCenter[0] + adLoanStk.leftBFirstLow[0]) / 2;
        adLoanStk.leftBSecondLow[1] = (adLoanStk.leftBCenter[1] + adLoanStk.leftBFirstLow[1]) / 2;
        adLoanStk.leftBSecondLow[2] = (adLoanStk.leftBCenter[2] + adLoanStk.leftBFirstLow[2]) / 2;
        adLoanStk.leftBSecondLow[3] = (adLoanStk.leftBCenter[3] + adLoanStk.leftBFirstLow[3]) / 2;

        adLoanStk.rightBCenter[0] = (adLoanStk.rightBFirstLow[0] + adLoanStk.rightBFirstHigh[0]) / 2;
        adLoanStk.rightBCenter[1] = (adLoanStk.rightBFirstLow[1] + adLoanStk.rightBFirstHigh[1]) / 2;
        adLoanStk.rightBCenter[2] = (adLoanStk.rightBFirstLow[2] + adLoanStk.rightBFirstHigh[2]) / 2;
        adLoanStk.rightBCenter[3] = (adLoanStk.rightBFirstLow[3] + adLoanStk.rightBFirstHigh[3]) / 2;

        adLoanStk.rightBSecondHigh[0] = (adLoanStk.rightBCenter[0] + adLoanStk.rightBFirstHigh[0]) / 2;
        adLoanStk.rightBSecondHigh[1] = (adLoanStk.rightBCenter[1] + adLoanStk.rightBFirstHigh[1]) / 2;
        adLoanStk.rightBSecondHigh[2] = (adLoanStk.rightBCenter[2] + adLoanStk.rightBFirstHigh[2]) / 2;
        adLoanStk.rightBSecondHigh[3] = (adLoanStk.rightBCenter[3] + adLoanStk.rightBFirstHigh[3]) / 2;

        adLoanStk.rightBSecondLow[0] = (adLoanStk.rightBCenter[0] + adLoanStk.rightBFirstLow[0]) / 2;
        adLoanStk.rightBSecondLow[1] = (adLoanStk.rightBCenter[1] + adLoanStk.rightBFirstLow[1]) / 2;
        adLoanStk.rightBSecondLow[2] = (adLoanStk.rightBCenter[2] + adLoanStk.rightBFirstLow[2]) / 2;
        adLoanStk.rightBSecondLow[3] = (adLoanStk.rightBCenter[3] + adLoanStk.rightBFirstLow[3]) / 2;
    }

    public static void calSecuritiesCIndex(final ADLoanStk adLoanStk, String price, int openQ)
    {
        // Tracks the right index C band from a price, allocating its five arrays on first use.
        // periodCount must be at least 4. A price that cannot be parsed counts as 0.
        if (adLoanStk.rightIndexCFirstHigh == null)
        {
            adLoanStk.rightIndexCFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexCSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexCFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexCSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexCCenter = new float[adLoanStk.periodCount];
        }

        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            if (adLoanStk.rightIndexCFirstHigh[0] <= valTemp)
            {
                adLoanStk.rightIndexCFirstHigh[0] = valTemp;
                adLoanStk.rightIndexCFirstHigh[1] = valTemp;
                adLoanStk.rightIndexCFirstHigh[2] = valTemp;
                adLoanStk.rightIndexCFirstHigh[3] = valTemp;
            }

            // Lows start at 0 in fresh arrays and have no zero-means-unset check. With positive
            // prices, the low stays 0 and the center sits at half the high.
            if (adLoanStk.rightIndexCFirstLow[0] >= valTemp)
            {
                adLoanStk.rightIndexCFirstLow[0] = valTemp;
                adLoanStk.rightIndexCFirstLow[1] = valTemp;
                adLoanStk.rightIndexCFirstLow[2] = valTemp;
                adLoanStk.rightIndexCFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.rightIndexCFirstHigh[1] <= valTemp)
            {
                adLoanStk.rightIndexCFirstHigh[1] = valTemp;
                adLoanStk.rightIndexCFirstHigh[2] = valTemp;
                adLoanStk.rightIndexCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexCFirstLow[1] >= valTemp)
            {
                adLoanStk.rightIndexCFirstLow[1] = valTemp;
                adLoanStk.rightIndexCFirstLow[2] = valTemp;
                adLoanStk.rightIndexCFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.rightIndexCFirstHigh[2] <= valTemp)
            {
                adLoanStk.rightIndexCFirstHigh[2] = valTemp;
                adLoanStk.rightIndexCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexCFirstLow[2] >= valTemp)
            {
                adLoanStk.rightIndexCFirstLow[2] = valTemp;
                adLoanStk.rightIndexCFirstLow[3] = valTemp;
            }
        }
        else
        {
            if (adLoanStk.rightIndexCFirstHigh[3] <= valTemp)
            {
                adLoanStk.rightIndexCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexCFirstLow[3] >= valTemp)
            {
                adLoanStk.rightIndexCFirstLow[3] = valTemp;
            }
        }

        // The midpoints are recomputed for all four slots after every call, so slots that did not
        // change still get consistent derived values.
        adLoanStk.rightIndexCCenter[0] = (adLoanStk.rightIndexCFirstLow[0] + adLoanStk.rightIndexCFirstHigh[0]) / 2;
        adLoanStk.rightIndexCCenter[1] = (adLoanStk.rightIndexCFirstLow[1] + adLoanStk.rightIndexCFirstHigh[1]) / 2;
        adLoanStk.rightIndexCCenter[2] = (adLoanStk.rightIndexCFirstLow[2] + adLoanStk.rightIndexCFirstHigh[2]) / 2;
        adLoanStk.rightIndexCCenter[3] = (adLoanStk.rightIndexCFirstLow[3] + adLoanStk.rightIndexCFirstHigh[3]) / 2;

        adLoanStk.rightIndexCSecondHigh[0] = (adLoanStk.rightIndexCCenter[0] + adLoanStk.rightIndexCFirstHigh[0]) / 2;
        adLoanStk.rightIndexCSecondHigh[1] = (adLoanStk.rightIndexCCenter[1] + adLoanStk.rightIndexCFirstHigh[1]) / 2;
        adLoanStk.rightIndexCSecondHigh[2] = (adLoanStk.rightIndexCCenter[2] + adLoanStk.rightIndexCFirstHigh[2]) / 2;
        adLoanStk.rightIndexCSecondHigh[3] = (adLoanStk.rightIndexCCenter[3] + adLoanStk.rightIndexCFirstHigh[3]) / 2;

        adLoanStk.rightIndexCSecondLow[0] = (adLoanStk.rightIndexCCenter[0] + adLoanStk.rightIndexCFirstLow[0]) / 2;
        adLoanStk.rightIndexCSecondLow[1] = (adLoanStk.rightIndexCCenter[1] + adLoanStk.rightIndexCFirstLow[1]) / 2;
        adLoanStk.rightIndexCSecondLow[2] = (adLoanStk.rightIndexCCenter[2] + adLoanStk.rightIndexCFirstLow[2]) / 2;
        adLoanStk.rightIndexCSecondLow[3] = (adLoanStk.rightIndexCCenter[3] + adLoanStk.rightIndexCFirstLow[3]) / 2;
    }

    public static void calSecuritiesCPercent(final ADLoanStk adLoanStk, String percent, int openQ)
    {
        // Tracks the left index C band from a percent string using the same cascade and midpoints.
        // The input is parsed as given, so a string with a "%" sign fails and counts as 0.
        if (adLoanStk.leftIndexCFirstHigh == null)
        {
            adLoanStk.leftIndexCFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexCSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexCFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexCSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexCCenter = new float[adLoanStk.periodCount];
        }

        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(percent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            if (adLoanStk.leftIndexCFirstHigh[0] <= valTemp)
            {
                adLoanStk.leftIndexCFirstHigh[0] = valTemp;
                adLoanStk.leftIndexCFirstHigh[1] = valTemp;
                adLoanStk.leftIndexCFirstHigh[2] = valTemp;
                adLoanStk.leftIndexCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftIndexCFirstLow[0] >= valTemp)
            {
                adLoanStk.leftIndexCFirstLow[0] = valTemp;
                adLoanStk.leftIndexCFirstLow[1] = valTemp;
                adLoanStk.leftIndexCFirstLow[2] = valTemp;
                adLoanStk.leftIndexCFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.leftIndexCFirstHigh[1] <= valTemp)
            {
                adLoanStk.leftIndexCFirstHigh[1] = valTemp;
                adLoanStk.leftIndexCFirstHigh[2] = valTemp;
                adLoanStk.leftIndexCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftIndexCFirstLow[1] >= valTemp)
            {
                adLoanStk.leftIndexCFirstLow[1] = valTemp;
                adLoanStk.leftIndexCFirstLow[2] = valTemp;
                adLoanStk.leftIndexCFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.leftIndexCFirstHigh[2] <= valTemp)
            {
                adLoanStk.leftIndexCFirstHigh[2] = valTemp;
                adLoanStk.leftIndexCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftIndexCFirstLow[2] >= valTemp)
            {
                adLoanStk.leftIndexCFirstLow[2] = valTemp;
                adLoanStk.leftIndexCFirstLow[3] = valTemp;
            }
        }
        else
        {
            if (adLoanStk.leftIndexCFirstHigh[3] <= valTemp)
            {
                adLoanStk.leftIndexCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftIndexCFirstLow[3] >= valTemp)
            {
                adLoanStk.leftIndexCFirstLow[3] = valTemp;
            }
        }

        adLoanStk.leftIndexCCenter[0] = (adLoanStk.leftIndexCFirstLow[0] + adLoanStk.leftIndexCFirstHigh[0]) / 2;
        adLoanStk.leftIndexCCenter[1] = (adLoanStk.leftIndexCFirstLow[1] + adLoanStk.leftIndexCFirstHigh[1]) / 2;
        adLoanStk.leftIndexCCenter[2] = (adLoanStk.leftIndexCFirstLow[2] + adLoanStk.leftIndexCFirstHigh[2]) / 2;
        adLoanStk.leftIndexCCenter[3] = (adLoanStk.leftIndexCFirstLow[3] + adLoanStk.leftIndexCFirstHigh[3]) / 2;

        adLoanStk.leftIndexCSecondHigh[0] = (adLoanStk.leftIndexCCenter[0] + adLoanStk.leftIndexCFirstHigh[0]) / 2;
        adLoanStk.leftIndexCSecondHigh[1] = (adLoanStk.leftIndexCCenter[1] + adLoanStk.leftIndexCFirstHigh[1]) / 2;
        adLoanStk.leftIndexCSecondHigh[2] = (adLoanStk.leftIndexCCenter[2] + adLoanStk.leftIndexCFirstHigh[2]) / 2;
        adLoanStk.leftIndexCSecondHigh[3] = (adLoanStk.leftIndexCCenter[3] + adLoanStk.leftIndexCFirstHigh[3]) / 2;

        adLoanStk.leftIndexCSecondLow[0] = (adLoanStk.leftIndexCCenter[0] + adLoanStk.leftIndexCFirstLow[0]) / 2;
        adLoanStk.leftIndexCSecondLow[1] = (adLoanStk.leftIndexCCenter[1] + adLoanStk.leftIndexCFirstLow[1]) / 2;
        adLoanStk.leftIndexCSecondLow[2] = (adLoanStk.leftIndexCCenter[2] + adLoanStk.leftIndexCFirstLow[2]) / 2;
        adLoanStk.leftIndexCSecondLow[3] = (adLoanStk.leftIndexCCenter[3] + adLoanStk.leftIndexCFirstLow[3]) / 2;
    }

    public static void calSecuritiesCVol(final ADLoanStk adLoanStk, String borrow, int openQ)
    {
        // Tracks the left C band from a borrow value using the same allocation, cascade and
        // midpoint steps as the other single-input band methods.
        if (adLoanStk.leftCFirstHigh == null)
        {
            adLoanStk.leftCFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftCSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftCFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftCSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftCCenter = new float[adLoanStk.periodCount];
        }

        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(borrow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            if (adLoanStk.leftCFirstHigh[0] <= valTemp)
            {
                adLoanStk.leftCFirstHigh[0] = valTemp;
                adLoanStk.leftCFirstHigh[1] = valTemp;
                adLoanStk.leftCFirstHigh[2] = valTemp;
                adLoanStk.leftCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftCFirstLow[0] >= valTemp)
            {
                adLoanStk.leftCFirstLow[0] = valTemp;
                adLoanStk.leftCFirstLow[1] = valTemp;
                adLoanStk.leftCFirstLow[2] = valTemp;
                adLoanStk.leftCFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.leftCFirstHigh[1] <= valTemp)
            {
                adLoanStk.leftCFirstHigh[1] = valTemp;
                adLoanStk.leftCFirstHigh[2] = valTemp;
                adLoanStk.leftCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftCFirstLow[1] >= valTemp)
            {
                adLoanStk.leftCFirstLow[1] = valTemp;
                adLoanStk.leftCFirstLow[2] = valTemp;
                adLoanStk.leftCFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.leftCFirstHigh[2] <= valTemp)
            {
                adLoanStk.leftCFirstHigh[2] = valTemp;
                adLoanStk.leftCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftCFirstLow[2] >= valTemp)
            {
                adLoanStk.leftCFirstLow[2] = valTemp;
                adLoanStk.leftCFirstLow[3] = valTemp;
            }
        }
        else
        {
            if (adLoanStk.leftCFirstHigh[3] <= valTemp)
            {
                adLoanStk.leftCFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftCFirstLow[3] >= valTemp)
            {
                adLoanStk.leftCFirstLow[3] = valTemp;
            }
        }

        adLoanStk.leftCCenter[0] = (adLoanStk.leftCFirstLow[0] + adLoanStk.leftCFirstHigh[0]) / 2;
        adLoanStk.leftCCenter[1] = (adLoanStk.leftCFirstLow[1] + adLoanStk.leftCFirstHigh[1]) / 2;
        adLoanStk.leftCCenter[2] = (adLoanStk.leftCFirstLow[2] + adLoanStk.leftCFirstHigh[2]) / 2;
        adLoanStk.leftCCenter[3] = (adLoanStk.leftCFirstLow[3] + adLoanStk.leftCFirstHigh[3]) / 2;

        adLoanStk.leftCSecondHigh[0] = (adLoanStk.leftCCenter[0] + adLoanStk.leftCFirstHigh[0]) / 2;
        adLoanStk.leftCSecondHigh[1] = (adLoanStk.leftCCenter[1] + adLoanStk.leftCFirstHigh[1]) / 2;
        adLoanStk.leftCSecondHigh[2] = (adLoanStk.leftCCenter[2] + adLoanStk.leftCFirstHigh[2]) / 2;
        adLoanStk.leftCSecondHigh[3] = (adLoanStk.leftCCenter[3] + adLoanStk.leftCFirstHigh[3]) / 2;

        adLoanStk.leftCSecondLow[0] = (adLoanStk.leftCCenter[0] + adLoanStk.leftCFirstLow[0]) / 2;
        adLoanStk.leftCSecondLow[1] = (adLoanStk.leftCCenter[1] + adLoanStk.leftCFirstLow[1]) / 2;
        adLoanStk.leftCSecondLow[2] = (adLoanStk.leftCCenter[2] + adLoanStk.leftCFirstLow[2]) / 2;
        adLoanStk.leftCSecondLow[3] = (adLoanStk.leftCCenter[3] + adLoanStk.leftCFirstLow[3]) / 2;
    }

    public static void calSecuritiesDPercent(final ADLoanStk adLoanStk, String percent, int openQ)
    {
        // Tracks the left D band from a percent string, keeping stored values rounded to two
        // decimals. The arrays are allocated on first use, and periodCount must be at least 4.
        if (adLoanStk.leftDFirstHigh == null)
        {
            adLoanStk.leftDFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftDSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftDFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftDSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftDCenter = new float[adLoanStk.periodCount];
        }

        float valTemp = 0;

        try
        {
            // A trailing or embedded "%" is removed before parsing, so "12.5%" becomes 12.5. A
            // null percent throws inside the try, is caught, and counts as 0.
            valTemp = Float.parseFloat(percent.replace("%", ""));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // "#.##" formats with at most two decimals, drops trailing zeros and adds no grouping
        // commas, so 3.456 becomes "3.46" and 3.1 becomes "3.1". Locale.US fixes '.' as the
        // decimal separator. Without it, a device locale that uses a comma would produce strings
        // that Float.parseFloat rejects.
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        String valTempStr = df.format(valTemp);

        if (openQ < 20)
        {
            // The comparison uses the unrounded value, but the stored high or low is the
            // two-decimal rounded value. So stored extremes always carry at most two decimals.
            if (adLoanStk.leftDFirstHigh[0] <= valTemp)
            {
                adLoanStk.leftDFirstHigh[0] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstHigh[1] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstHigh[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstHigh[3] = Float.parseFloat(valTempStr);
            }

            if (adLoanStk.leftDFirstLow[0] >= valTemp)
            {
                adLoanStk.leftDFirstLow[0] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstLow[1] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstLow[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstLow[3] = Float.parseFloat(valTempStr);
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.leftDFirstHigh[1] <= valTemp)
            {
                adLoanStk.leftDFirstHigh[1] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstHigh[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstHigh[3] = Float.parseFloat(valTempStr);
            }

            if (adLoanStk.leftDFirstLow[1] >= valTemp)
            {
                adLoanStk.leftDFirstLow[1] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstLow[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstLow[3] = Float.parseFloat(valTempStr);
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.leftDFirstHigh[2] <= valTemp)
            {
                adLoanStk.leftDFirstHigh[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstHigh[3] = Float.parseFloat(valTempStr);
            }

            if (adLoanStk.leftDFirstLow[2] >= valTemp)
            {
                adLoanStk.leftDFirstLow[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftDFirstLow[3] = Float.parseFloat(valTempStr);
            }
        }
        else
        {
            if (adLoanStk.leftDFirstHigh[3] <= valTemp)
            {
                adLoanStk.leftDFirstHigh[3] = Float.parseFloat(valTempStr);
            }

            if (adLoanStk.leftDFirstLow[3] >= valTemp)
            {
                adLoanStk.leftDFirstLow[3] = Float.parseFloat(valTempStr);
            }
        }

        // Each derived level is rounded again after halving, and the second levels are computed
        // from the already rounded center. For example, low 1.25 and high 2.5 give center 1.875,
        // stored as 1.88 under DecimalFormat's default half-even rounding, and second high (1.88 +
        // 2.5) / 2, stored as 2.19.
        adLoanStk.leftDCenter[0] = Float.parseFloat(df.format((adLoanStk.leftDFirstLow[0] + adLoanStk.leftDFirstHigh[0]) / 2));
        adLoanStk.leftDCenter[1] = Float.parseFloat(df.format((adLoanStk.leftDFirstLow[1] + adLoanStk.leftDFirstHigh[1]) / 2));
        adLoanStk.leftDCenter[2] = Float.parseFloat(df.format((adLoanStk.leftDFirstLow[2] + adLoanStk.leftDFirstHigh[2]) / 2));
        adLoanStk.leftDCenter[3] = Float.parseFloat(df.format((adLoanStk.leftDFirstLow[3] + adLoanStk.leftDFirstHigh[3]) / 2));

        adLoanStk.leftDSecondHigh[0] = Float.parseFloat(df.format((adLoanStk.leftDCenter[0] + adLoanStk.leftDFirstHigh[0]) / 2));
        adLoanStk.leftDSecondHigh[1] = Float.parseFloat(df.format((adLoanStk.leftDCenter[1] + adLoanStk.leftDFirstHigh[1]) / 2));
        adLoanStk.leftDSecondHigh[2] = Float.parseFloat(df.format((adLoanStk.leftDCenter[2] + adLoanStk.leftDFirstHigh[2]) / 2));
        adLoanStk.leftDSecondHigh[3] = Float.parseFloat(df.format((adLoanStk.leftDCenter[3] + adLoanStk.leftDFirstHigh[3]) / 2));

        adLoanStk.leftDSecondLow[0] = Float.parseFloat(df.format((adLoanStk.leftDCenter[0] + adLoanStk.leftDFirstLow[0]) / 2));
        adLoanStk.leftDSecondLow[1] = Float.parseFloat(df.format((adLoanStk.leftDCenter[1] + adLoanStk.leftDFirstLow[1]) / 2));
        adLoanStk.leftDSecondLow[2] = Float.parseFloat(df.format((adLoanStk.leftDCenter[2] + adLoanStk.leftDFirstLow[2]) / 2));
        adLoanStk.leftDSecondLow[3] = Float.parseFloat(df.format((adLoanStk.leftDCenter[3] + adLoanStk.leftDFirstLow[3]) / 2));
    }

    public static void calSecuritiesIndexAC(final ADLoanStk adLoanStk, String price, int openQ)
    {
        // Tracks the right index A band from a price, allocating its five arrays on first use.
        // periodCount must be at least 4.
        if (adLoanStk.rightIndexAFirstHigh == null)
        {
            adLoanStk.rightIndexAFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexASecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexAFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexASecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexACenter = new float[adLoanStk.periodCount];
        }

        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            if (adLoanStk.rightIndexAFirstHigh[0] <= valTemp)
            {
                adLoanStk.rightIndexAFirstHigh[0] = valTemp;
                adLoanStk.rightIndexAFirstHigh[1] = valTemp;
                adLoanStk.rightIndexAFirstHigh[2] = valTemp;
                adLoanStk.rightIndexAFirstHigh[3] = valTemp;
            }

            // As in the other price bands, a low of 0 counts as unset only in the first bucket.
            // Later buckets rely on openQ-below-20 calls having filled all four lows.
            if (adLoanStk.rightIndexAFirstLow[0] >= valTemp || adLoanStk.rightIndexAFirstLow[0] == 0)
            {
                adLoanStk.rightIndexAFirstLow[0] = valTemp;
                adLoanStk.rightIndexAFirstLow[1] = valTemp;
                adLoanStk.rightIndexAFirstLow[2] = valTemp;
                adLoanStk.rightIndexAFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.rightIndexAFirstHigh[1] <= valTemp)
            {
                adLoanStk.rightIndexAFirstHigh[1] = valTemp;
                adLoanStk.rightIndexAFirstHigh[2] = valTemp;
                adLoanStk.rightIndexAFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexAFirstLow[1] >= valTemp)
            {
                adLoanStk.rightIndexAFirstLow[1] = valTemp;
                adLoanStk.rightIndexAFirstLow[2] = valTemp;
                adLoanStk.rightIndexAFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.rightIndexAFirstHigh[2] <= valTemp)
            {
                adLoanStk.rightIndexAFirstHigh[2] = valTemp;
                adLoanStk.rightIndexAFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexAFirstLow[2] >= valTemp)
            {
                adLoanStk.rightIndexAFirstLow[2] = valTemp;
                adLoanStk.rightIndexAFirstLow[3] = valTemp;
            }
        }
        else
        {
            if (adLoanStk.rightIndexAFirstHigh[3] <= valTemp)
            {
                adLoanStk.rightIndexAFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexAFirstLow[3] >= valTemp)
            {
                adLoanStk.rightIndexAFirstLow[3] = valTemp;
            }
        }

        adLoanStk.rightIndexACenter[0] = (adLoanStk.rightIndexAFirstLow[0] + adLoanStk.rightIndexAFirstHigh[0]) / 2;
        adLoanStk.rightIndexACenter[1] = (adLoanStk.rightIndexAFirstLow[1] + adLoanStk.rightIndexAFirstHigh[1]) / 2;
        adLoanStk.rightIndexACenter[2] = (adLoanStk.rightIndexAFirstLow[2] + adLoanStk.rightIndexAFirstHigh[2]) / 2;
        adLoanStk.rightIndexACenter[3] = (adLoanStk.rightIndexAFirstLow[3] + adLoanStk.rightIndexAFirstHigh[3]) / 2;

        adLoanStk.rightIndexASecondHigh[0] = (adLoanStk.rightIndexACenter[0] + adLoanStk.rightIndexAFirstHigh[0]) / 2;
        adLoanStk.rightIndexASecondHigh[1] = (adLoanStk.rightIndexACenter[1] + adLoanStk.rightIndexAFirstHigh[1]) / 2;
        adLoanStk.rightIndexASecondHigh[2] = (adLoanStk.rightIndexACenter[2] + adLoanStk.rightIndexAFirstHigh[2]) / 2;
        adLoanStk.rightIndexASecondHigh[3] = (adLoanStk.rightIndexACenter[3] + adLoanStk.rightIndexAFirstHigh[3]) / 2;

        adLoanStk.rightIndexASecondLow[0] = (adLoanStk.rightIndexACenter[0] + adLoanStk.rightIndexAFirstLow[0]) / 2;
        adLoanStk.rightIndexASecondLow[1] = (adLoanStk.rightIndexACenter[1] + adLoanStk.rightIndexAFirstLow[1]) / 2;
        adLoanStk.rightIndexASecondLow[2] = (adLoanStk.rightIndexACenter[2] + adLoanStk.rightIndexAFirstLow[2]) / 2;
        adLoanStk.rightIndexASecondLow[3] = (adLoanStk.rightIndexACenter[3] + adLoanStk.rightIndexAFirstLow[3]) / 2;
    }

    public static void calSecuritiesIndexAJ(final ADLoanStk adLoanStk, String price, int openQ)
    {
        // Tracks the left index A band with the same two-decimal rounding as
        // calSecuritiesDPercent. The input is parsed directly, so no "%" is stripped.
        if (adLoanStk.leftIndexAFirstHigh == null)
        {
            adLoanStk.leftIndexAFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexASecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexAFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexASecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexACenter = new float[adLoanStk.periodCount];
        }

        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The same US-locale "#.##" format is used, so stored values read back with
        // Float.parseFloat.
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        String valTempStr = df.format(valTemp);

        if (openQ < 20)
        {
            if (adLoanStk.leftIndexAFirstHigh[0] <= valTemp)
            {
                adLoanStk.leftIndexAFirstHigh[0] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstHigh[1] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstHigh[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstHigh[3] = Float.parseFloat(valTempStr);
            }

            if (adLoanStk.leftIndexAFirstLow[0] >= valTemp)
            {
                adLoanStk.leftIndexAFirstLow[0] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstLow[1] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstLow[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstLow[3] = Float.parseFloat(valTempStr);
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.leftIndexAFirstHigh[1] <= valTemp)
            {
                adLoanStk.leftIndexAFirstHigh[1] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstHigh[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstHigh[3] = Float.parseFloat(valTempStr);
            }

            if (adLoanStk.leftIndexAFirstLow[1] >= valTemp)
            {
                adLoanStk.leftIndexAFirstLow[1] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstLow[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstLow[3] = Float.parseFloat(valTempStr);
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.leftIndexAFirstHigh[2] <= valTemp)
            {
                adLoanStk.leftIndexAFirstHigh[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstHigh[3] = Float.parseFloat(valTempStr);
            }

            if (adLoanStk.leftIndexAFirstLow[2] >= valTemp)
            {
                adLoanStk.leftIndexAFirstLow[2] = Float.parseFloat(valTempStr);
                adLoanStk.leftIndexAFirstLow[3] = Float.parseFloat(valTempStr);
            }
        }
        else
        {
            if (adLoanStk.leftIndexAFirstHigh[3] <= valTemp)
            {
                adLoanStk.leftIndexAFirstHigh[3] = Float.parseFloat(valTempStr);
            }

            if (adLoanStk.leftIndexAFirstLow[3] >= valTemp)
            {
                adLoanStk.leftIndexAFirstLow[3] = Float.parseFloat(valTempStr);
            }
        }

        adLoanStk.leftIndexACenter[0] = Float.parseFloat(df.format((adLoanStk.leftIndexAFirstLow[0] + adLoanStk.leftIndexAFirstHigh[0]) / 2));
        adLoanStk.leftIndexACenter[1] = Float.parseFloat(df.format((adLoanStk.leftIndexAFirstLow[1] + adLoanStk.leftIndexAFirstHigh[1]) / 2));
        adLoanStk.leftIndexACenter[2] = Float.parseFloat(df.format((adLoanStk.leftIndexAFirstLow[2] + adLoanStk.leftIndexAFirstHigh[2]) / 2));
        adLoanStk.leftIndexACenter[3] = Float.parseFloat(df.format((adLoanStk.leftIndexAFirstLow[3] + adLoanStk.leftIndexAFirstHigh[3]) / 2));

        adLoanStk.leftIndexASecondHigh[0] = Float.parseFloat(df.format((adLoanStk.leftIndexACenter[0] + adLoanStk.leftIndexAFirstHigh[0]) / 2));
        adLoanStk.leftIndexASecondHigh[1] = Float.parseFloat(df.format((adLoanStk.leftIndexACenter[1] + adLoanStk.leftIndexAFirstHigh[1]) / 2));
        adLoanStk.leftIndexASecondHigh[2] = Float.parseFloat(df.format((adLoanStk.leftIndexACenter[2] + adLoanStk.leftIndexAFirstHigh[2]) / 2));
        adLoanStk.leftIndexASecondHigh[3] = Float.parseFloat(df.format((adLoanStk.leftIndexACenter[3] + adLoanStk.leftIndexAFirstHigh[3]) / 2));

        adLoanStk.leftIndexASecondLow[0] = Float.parseFloat(df.format((adLoanStk.leftIndexACenter[0] + adLoanStk.leftIndexAFirstLow[0]) / 2));
        adLoanStk.leftIndexASecondLow[1] = Float.parseFloat(df.format((adLoanStk.leftIndexACenter[1] + adLoanStk.leftIndexAFirstLow[1]) / 2));
        adLoanStk.leftIndexASecondLow[2] = Float.parseFloat(df.format((adLoanStk.leftIndexACenter[2] + adLoanStk.leftIndexAFirstLow[2]) / 2));
        adLoanStk.leftIndexASecondLow[3] = Float.parseFloat(df.format((adLoanStk.leftIndexACenter[3] + adLoanStk.leftIndexAFirstLow[3]) / 2));
    }

    public static void calSecuritiesIndexBPercent(final ADLoanStk adLoanStk, String price, int openQ)
    {
        // Tracks the right index B band from a price with unrounded values, using the same
        // allocation, cascade and midpoints as the other price bands. There is no zero-means-unset
        // check on the low.
        if (adLoanStk.rightIndexBFirstHigh == null)
        {
            adLoanStk.rightIndexBFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexBSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexBFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexBSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexBCenter = new float[adLoanStk.periodCount];
        }

        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            if (adLoanStk.rightIndexBFirstHigh[0] <= valTemp)
            {
                adLoanStk.rightIndexBFirstHigh[0] = valTemp;
                adLoanStk.rightIndexBFirstHigh[1] = valTemp;
                adLoanStk.rightIndexBFirstHigh[2] = valTemp;
                adLoanStk.rightIndexBFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexBFirstLow[0] >= valTemp)
            {
                adLoanStk.rightIndexBFirstLow[0] = valTemp;
                adLoanStk.rightIndexBFirstLow[1] = valTemp;
                adLoanStk.rightIndexBFirstLow[2] = valTemp;
                adLoanStk.rightIndexBFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.rightIndexBFirstHigh[1] <= valTemp)
            {
                adLoanStk.rightIndexBFirstHigh[1] = valTemp;
                adLoanStk.rightIndexBFirstHigh[2] = valTemp;
                adLoanStk.rightIndexBFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexBFirstLow[1] >= valTemp)
            {
                adLoanStk.rightIndexBFirstLow[1] = valTemp;
                adLoanStk.rightIndexBFirstLow[2] = valTemp;
                adLoanStk.rightIndexBFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.rightIndexBFirstHigh[2] <= valTemp)
            {
                adLoanStk.rightIndexBFirstHigh[2] = valTemp;
                adLoanStk.rightIndexBFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexBFirstLow[2] >= valTemp)
            {
                adLoanStk.rightIndexBFirstLow[2] = valTemp;
                adLoanStk.rightIndexBFirstLow[3] = valTemp;
            }
        }
        else
        {
            if (adLoanStk.rightIndexBFirstHigh[3] <= valTemp)
            {
                adLoanStk.rightIndexBFirstHigh[3] = valTemp;
            }

            if (adLoanStk.rightIndexBFirstLow[3] >= valTemp)
            {
                adLoanStk.rightIndexBFirstLow[3] = valTemp;
            }
        }

        adLoanStk.rightIndexBCenter[0] = (adLoanStk.rightIndexBFirstLow[0] + adLoanStk.rightIndexBFirstHigh[0]) / 2;
        adLoanStk.rightIndexBCenter[1] = (adLoanStk.rightIndexBFirstLow[1] + adLoanStk.rightIndexBFirstHigh[1]) / 2;
        adLoanStk.rightIndexBCenter[2] = (adLoanStk.rightIndexBFirstLow[2] + adLoanStk.rightIndexBFirstHigh[2]) / 2;
        adLoanStk.rightIndexBCenter[3] = (adLoanStk.rightIndexBFirstLow[3] + adLoanStk.rightIndexBFirstHigh[3]) / 2;

        adLoanStk.rightIndexBSecondHigh[0] = (adLoanStk.rightIndexBCenter[0] + adLoanStk.rightIndexBFirstHigh[0]) / 2;
        adLoanStk.rightIndexBSecondHigh[1] = (adLoanStk.rightIndexBCenter[1] + adLoanStk.rightIndexBFirstHigh[1]) / 2;
        adLoanStk.rightIndexBSecondHigh[2] = (adLoanStk.rightIndexBCenter[2] + adLoanStk.rightIndexBFirstHigh[2]) / 2;
        adLoanStk.rightIndexBSecondHigh[3] = (adLoanStk.rightIndexBCenter[3] + adLoanStk.rightIndexBFirstHigh[3]) / 2;

        adLoanStk.rightIndexBSecondLow[0] = (adLoanStk.rightIndexBCenter[0] + adLoanStk.rightIndexBFirstLow[0]) / 2;
        adLoanStk.rightIndexBSecondLow[1] = (adLoanStk.rightIndexBCenter[1] + adLoanStk.rightIndexBFirstLow[1]) / 2;
        adLoanStk.rightIndexBSecondLow[2] = (adLoanStk.rightIndexBCenter[2] + adLoanStk.rightIndexBFirstLow[2]) / 2;
        adLoanStk.rightIndexBSecondLow[3] = (adLoanStk.rightIndexBCenter[3] + adLoanStk.rightIndexBFirstLow[3]) / 2;
    }

    public static void calSecuritiesIndexBVol(final ADLoanStk adLoanStk, String borrow, int openQ)
    {
        // Tracks the left index B band from a borrow value. Lows start at 0 and only fall, so they
        // stay 0 for positive inputs.
        if (adLoanStk.leftIndexBFirstHigh == null)
        {
            adLoanStk.leftIndexBFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexBSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexBFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexBSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexBCenter = new float[adLoanStk.periodCount];
        }

        float valTemp = 0;

        try
        {
            valTemp = Float.parseFloat(borrow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (openQ < 20)
        {
            if (adLoanStk.leftIndexBFirstHigh[0] <= valTemp)
            {
                adLoanStk.leftIndexBFirstHigh[0] = valTemp;
                adLoanStk.leftIndexBFirstHigh[1] = valTemp;
                adLoanStk.leftIndexBFirstHigh[2] = valTemp;
                adLoanStk.leftIndexBFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftIndexBFirstLow[0] >= valTemp)
            {
                adLoanStk.leftIndexBFirstLow[0] = valTemp;
                adLoanStk.leftIndexBFirstLow[1] = valTemp;
                adLoanStk.leftIndexBFirstLow[2] = valTemp;
                adLoanStk.leftIndexBFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 20 && openQ < 60)
        {
            if (adLoanStk.leftIndexBFirstHigh[1] <= valTemp)
            {
                adLoanStk.leftIndexBFirstHigh[1] = valTemp;
                adLoanStk.leftIndexBFirstHigh[2] = valTemp;
                adLoanStk.leftIndexBFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftIndexBFirstLow[1] >= valTemp)
            {
                adLoanStk.leftIndexBFirstLow[1] = valTemp;
                adLoanStk.leftIndexBFirstLow[2] = valTemp;
                adLoanStk.leftIndexBFirstLow[3] = valTemp;
            }
        }
        else if (openQ >= 60 && openQ < 120)
        {
            if (adLoanStk.leftIndexBFirstHigh[2] <= valTemp)
            {
                adLoanStk.leftIndexBFirstHigh[2] = valTemp;
                adLoanStk.leftIndexBFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftIndexBFirstLow[2] >= valTemp)
            {
                adLoanStk.leftIndexBFirstLow[2] = valTemp;
                adLoanStk.leftIndexBFirstLow[3] = valTemp;
            }
        }
        else
        {
            if (adLoanStk.leftIndexBFirstHigh[3] <= valTemp)
            {
                adLoanStk.leftIndexBFirstHigh[3] = valTemp;
            }

            if (adLoanStk.leftIndexBFirstLow[3] >= valTemp)
            {
                adLoanStk.leftIndexBFirstLow[3] = valTemp;
            }
        }

        adLoanStk.leftIndexBCenter[0] = (adLoanStk.leftIndexBFirstLow[0] + adLoanStk.leftIndexBFirstHigh[0]) / 2;
        adLoanStk.leftIndexBCenter[1] = (adLoanStk.leftIndexBFirstLow[1] + adLoanStk.leftIndexBFirstHigh[1]) / 2;
        adLoanStk.leftIndexBCenter[2] = (adLoanStk.leftIndexBFirstLow[2] + adLoanStk.leftIndexBFirstHigh[2]) / 2;
        adLoanStk.leftIndexBCenter[3] = (adLoanStk.leftIndexBFirstLow[3] + adLoanStk.leftIndexBFirstHigh[3]) / 2;

        adLoanStk.leftIndexBSecondHigh[0] = (adLoanStk.leftIndexBCenter[0] + adLoanStk.leftIndexBFirstHigh[0]) / 2;
        adLoanStk.leftIndexBSecondHigh[1] = (adLoanStk.leftIndexBCenter[1] + adLoanStk.leftIndexBFirstHigh[1]) / 2;
        adLoanStk.leftIndexBSecondHigh[2] = (adLoanStk.leftIndexBCenter[2] + adLoanStk.leftIndexBFirstHigh[2]) / 2;
        adLoanStk.leftIndexBSecondHigh[3] = (adLoanStk.leftIndexBCenter[3] + adLoanStk.leftIndexBFirstHigh[3]) / 2;

        adLoanStk.leftIndexBSecondLow[0] = (adLoanStk.leftIndexBCenter[0] + adLoanStk.leftIndexBFirstLow[0]) / 2;
        adLoanStk.leftIndexBSecondLow[1] = (adLoanStk.leftIndexBCenter[1] + adLoanStk.leftIndexBFirstLow[1]) / 2;
        adLoanStk.leftIndexBSecondLow[2] = (adLoanStk.leftIndexBCenter[2] + adLoanStk.leftIndexBFirstLow[2]) / 2;
        adLoanStk.leftIndexBSecondLow[3] = (adLoanStk.leftIndexBCenter[3] + adLoanStk.leftIndexBFirstLow[3]) / 2;
    }

    /**
     * 將 price 依整數位數做格式化調整，空值或 0 回傳 "-"
     */
    public static String formatPrice(Activity activity, String price)
    {
        // Only null, the empty string and the exact string "0" map to "-". A string like "0.00" is
        // formatted normally: integer "0" with decimals "00" gives "0.00".
        if (price == null || price.equals("") || price.equals("0"))
        {
            price = "-";
        }
        else
        {
            StringBuilder intStrBuff = null;
            StringBuilder demicalStrBuff = null;

            // The string is split at the first dot into an integer part and a decimal part. All
            // later choices depend on the integer part's character count, and a leading minus sign
            // counts toward it, so "-5.5" is handled as a two-digit value and returns "-5.5".
            if (price.contains("."))
            {
                intStrBuff = new StringBuilder(price.split("\\.")[0]);
                demicalStrBuff = new StringBuilder(price.split("\\.")[1]);
            }
            else
            {
                intStrBuff = new StringBuilder(price);
            }

            // A one-character integer part always gets exactly two decimals, padded or truncated
            // without rounding. "5.6" becomes "5.60", "5.678" becomes "5.67", and "5" becomes
            // "5.00".
            if (intStrBuff.toString().length() < 2)//一位數
            {
                if (demicalStrBuff != null)//有小數
                {
                    if (demicalStrBuff.toString().length() < 2)
                    {
                        price = intStrBuff.append(".").append(demicalStrBuff.substring(0, 1).toString()).append("0")
                                .toString();
                    }
                    else
                    {
                        price = intStrBuff.append(".").append(demicalStrBuff.substring(0, 2).toString())
                                .toString();
                    }
                }
                else
                {
                    price = intStrBuff.append(".").append("00").toString();
                }
            }
            else if (intStrBuff.toString().length() >= 2 && intStrBuff.toString().length() < 3)//超過一位數未滿三位數，有小數顯示小數點第一位
            {
                // A two-character integer part keeps one decimal, truncated, so "12.345" becomes
                // "12.3" and "12" becomes "12.0".
                if (demicalStrBuff != null)
                {
                    price = intStrBuff.append(".").append(demicalStrBuff.substring(0, 1).toString())
                            .toString();
                }
                else
                {
                    price = intStrBuff.append(".").append("0").toString();
                }
            }
            else if (intStrBuff.toString().length() >= 3 && intStrBuff.toString().length() < 5)//超過 2 位數未滿 5 位數
            {
                // Three or four integer characters drop the decimals entirely, so "1234.5" becomes
                // "1234".
                price = intStrBuff.toString();
            }
            else if (intStrBuff.toString().length() >= 5 && intStrBuff.toString().length() < 6)
            {
                // Five integer digits become the first digit, a dot, the next two digits and the
                // MILLION text from the message properties. For example, "12345" gives "1.23" plus
                // that text. The remaining digits and any decimals are discarded, not rounded.
                price = intStrBuff.substring(0, 1).toString()
                        + "." + intStrBuff.substring(1, 3).toString() + CommonUtility.getMessageProperties(activity).getProperty("MILLION");
            }
            else if (intStrBuff.toString().length() >= 6 && intStrBuff.toString().length() < 7)
            {
                // Six integer digits keep two before the dot and one after, so "123456" gives
                // "12.3" plus the MILLION text.
                price = intStrBuff.substring(0, 2).toString()
                        + "." + intStrBuff.substring(2, 3).toString() + CommonUtility.getMessageProperties(activity).getProperty("MILLION");
            }
            else if (intStrBuff.toString().length() >= 7 && intStrBuff.toString().length() < 8)
            {
                // Seven integer digits keep only the first three, so "1234567" gives "123" plus
                // the MILLION text.
                price = intStrBuff.substring(0, 3).toString() + CommonUtility.getMessageProperties(activity).getProperty("MILLION");
            }
            else if (intStrBuff.toString().length() >= 8 && intStrBuff.toString().length() < 10)
            {
                // Eight or nine integer digits are kept whole with two decimals. Appending "00"
                // before cutting to two characters pads short decimals, so "12345678.5" becomes
                // "12345678.50", "12345678.456" becomes "12345678.45", and no decimal gives ".00".
                price = intStrBuff.append(".").append((demicalStrBuff == null ? "00" : demicalStrBuff + "00").substring(0, 2))
                        .toString();
            }
            else if (intStrBuff.toString().length() >= 10 && intStrBuff.toString().length() < 11)
            {
                // Ten integer digits keep one decimal, padded the same way, so "1234567890.78"
                // becomes "1234567890.7" and "1234567890" becomes "1234567890.0".
                price = intStrBuff.append(".").append((demicalStrBuff == null ? "0" : demicalStrBuff + "0").substring(0, 1))
                        .toString();
            }
            else if (intStrBuff.toString().length() >= 11 && intStrBuff.toString().length() < 12)
            {
                // Eleven or more integer digits are returned as the integer part alone, with any
                // decimals dropped.
                price = intStrBuff.toString();
            }
            else
            {
                price = intStrBuff.toString();
            }
        }

        return price;
    }

    /**
     * 將 vol 做格式化調整，目前一律回傳 "-"
     */
    public static String formatVol(Activity activity, String vol)
    {
        if (vol != null && !vol.equals("") && vol.equals("0"))
        {
        }

        return "-";
    }

    /**
     * 將 price 轉為字串後做格式化調整，0 或轉換失敗回傳 "-"
     */
    public static String formatPrice(Activity activity, float price)
    {
        // A zero value returns "-" directly, matching the "0" case of the string overload.
        if (price == 0)
        {
            return "-";
        }

        try
        {
            // Going through BigDecimal.toPlainString avoids the exponent form that String.valueOf
            // produces for large or small floats. For example, 1.0E7f gives "10000000.0", which
            // then formats as "10000000.00", and 1.0E-4f gives "0.00010", which formats as "0.00".
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(price));
            return formatPrice(activity, bigDecimal.toPlainString().replaceAll(",", ""));
        }
        catch (Exception e)
        {
            // NaN and infinite values make the BigDecimal constructor throw, so they end up here
            // and return "-".
            e.printStackTrace();
            return "-";
        }
    }
}
