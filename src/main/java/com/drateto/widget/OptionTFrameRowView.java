/*
 * Draws one row of quote data as equal-width text columns, one per column key, and puts a thin bar
 * under each column whose color is picked from a fade palette. The owner pushes state through
 * setters such as setStkItem, setUpdateColumnKey, setUpdateTime and the sizing setters, and onDraw
 * reads that state on every pass. Nothing here calls invalidate, so redrawing is up to the caller.
 * The bar is skipped whenever the item's deal price equals its up or down limit price.
 * setAnimationPosition keeps its own nested bundle of timestamps per row code and column key,
 * which onDraw does not read.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

public class OptionTFrameRowView extends View {

    private final String TAG = "OptionTFrameRowView";
    private final boolean DEBUG = false;
    /**
     * Row height and font size are base values, scaled by UICalculator.getRatioWidth against the
     * activity in the constructors.
     */
    private final int DATA_HEIGHT = 48;
    private final int FONT_SIZE = 16;
    /**
     * Total fade length, split evenly over the palette entries, so with six colors each step lasts
     * 1500 / 6 = 250.
     */
    private final int ANIMATION_TIME = 1500;

    private String[] mCallCodes; // 選擇權買方代號
    private String[] mPutCodes;  // 選擇權賣方代號
    private int mColumnHeight;
    private int mColumnWidth;
    private int mFontSize;
    private int mGravity;
    private int mPaddingleft_right;
    private int mPaddingtop_bottom;
    private int mAnimationLineHeight;   // 動畫線的高度
    private int mUnderLinePadding;      // 底線與左右兩邊的間隔
    private int mTotalAnimationTime;    // 整段動畫時間
    private int mAnimationTime;         // 單個時間點的動畫時間
    /**
     * onDraw reads indices 0 to 5 directly, so any replacement array needs at least six entries,
     * and index 5 is the color used when no fade step applies.
     */
    private int[] mAnimationLineColorArray;
    private Paint mPaint;

    /**
     * Keys are column names and only their presence is tested, so the stored values do not matter.
     */
    private Bundle mUpdateColumnKey;
    /**
     * Maps an item code to an int time value that onDraw sorts into a palette index.
     */
    private Bundle mUpdateTime;

    private STKItem mStkItem;
    private String[] mColumnKey;

    // 動畫打勾點位
    private Bundle mAnimationTimeBundle;
    private Bundle mAnimationColumnBundle;
    /**
     * Root of the setAnimationPosition store: a row code maps to a column bundle, which maps the
     * column key to a time bundle holding a millisecond timestamp under that same key; the two
     * fields above point at the last column and time bundles touched.
     */
    private Bundle mAnimationRowBundle;

    public OptionTFrameRowView(Context context) {
        super(context);

        // The context must be an Activity or this cast throws; each column is a fifth of
        // UICalculator.getWidth wide, so the twelve default keys are laid out at x offsets
        // reaching well past five widths.
        Activity act = (Activity) context;
        mColumnWidth = (int) (UICalculator.getWidth(act) / 5.0f);
        mColumnKey = new String[]{"DATE", "YCLOSE", "OPEN", "LOW", "HI", "VOLUME", "STARTDAY", "SELL", "BUY", "RANGE", "UPDN_PRICE", "DEAL"};
        mColumnHeight = (int) UICalculator.getRatioWidth(act, DATA_HEIGHT);
        mPaddingleft_right = 5;
        mPaddingtop_bottom = 5;
        mUnderLinePadding = 5;
        mFontSize = (int) UICalculator.getRatioWidth(act, FONT_SIZE);
        mGravity = Gravity.CENTER;
        mAnimationLineHeight = 3;
        mAnimationLineColorArray = new int[]{0x00ff23ff, 0x33ff23ff, 0x66ff23ff, 0x99ff23ff, 0xccff23ff, 0x00000000};
        mTotalAnimationTime = ANIMATION_TIME;
        // Integer division gives 1500 / 6 = 250; this is computed once and is not recomputed by
        // setTotalAnimationTime or setAnimationColorArray.
        mAnimationTime = ANIMATION_TIME / mAnimationLineColorArray.length;
        mPaint = new Paint();

        mUpdateColumnKey = new Bundle();
        mUpdateTime = new Bundle();
    }

    public OptionTFrameRowView(Context context, AttributeSet attrs, int defStyle) {
        // The two-argument constructor already runs init, so on this path init runs a second time
        // with the same values.
        this(context, attrs);
        init(context, attrs);
    }

    public OptionTFrameRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Sets the same defaults as the one-argument constructor; the attribute set is not read.
     */
    private void init(Context context, AttributeSet attr){
        Activity act = (Activity) context;
        mColumnWidth = (int) (UICalculator.getWidth(act) / 5.0f);
        mColumnKey = new String[]{"DATE", "YCLOSE", "OPEN", "LOW", "HI", "VOLUME", "STARTDAY", "SELL", "BUY", "RANGE", "UPDN_PRICE", "DEAL"};
        mColumnHeight = (int) UICalculator.getRatioWidth(act, DATA_HEIGHT);
        mPaddingleft_right = 5;
        mPaddingtop_bottom = 5;
        mUnderLinePadding = 5;
        mFontSize = (int) UICalculator.getRatioWidth(act, FONT_SIZE);
        mGravity = Gravity.CENTER;
        mAnimationLineHeight = 3;
        mAnimationLineColorArray = new int[]{0x00ff23ff, 0x33ff23ff, 0x66ff23ff, 0x99ff23ff, 0xccff23ff, 0x00000000};
        mTotalAnimationTime = ANIMATION_TIME;
        mAnimationTime = ANIMATION_TIME / mAnimationLineColorArray.length;
        mPaint = new Paint();

        mUpdateColumnKey = new Bundle();
        mUpdateTime = new Bundle();
    }

    public String[] getCallCodes() {
        return mCallCodes;
    }

    public String[] getPutCodes() {
        return mPutCodes;
    }

    /**
     * 判斷是否有達到漲跌停（重畫底線的條件）
     */
    private boolean checkDrawUnderline(STKItem stkItem) {
        // A null item or any empty price field counts as not at a limit, so the bar stays enabled.
        if (stkItem == null || TextUtils.isEmpty(stkItem.upPrice) || TextUtils.isEmpty(stkItem.downPrice) || TextUtils.isEmpty(stkItem.deal))
            return false;

        // Plain string equality, so prices written differently, such as 10 and 10.0, do not match.
        boolean isRise = stkItem.upPrice.equals(stkItem.deal);
        boolean isFall = stkItem.downPrice.equals(stkItem.deal);
        if (isRise || isFall) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mColumnKey.length; i++) {
            // Each text cell spans column i inset by the left-right padding on both sides; with
            // width 200 and padding 5, column 2 spans x 405 to 595.
            DrawTextUtility.drawTextBySTK(getContext(),
                    mStkItem, null, mColumnKey[i],
                    mColumnWidth * i + mPaddingleft_right,
                    0,
                    mColumnWidth * (i + 1) - mPaddingleft_right,
                    mColumnHeight,
                    canvas,
                    mFontSize,
                    mGravity,
                    null);
            // The paint is reset for every column so a color from an earlier column never carries
            // over.
            mPaint.reset();
            mPaint.setAntiAlias(true);
            // Only columns listed in mUpdateColumnKey get the fading underline; if no update time
            // exists for the current item code the rect is drawn with the transparent last color.
            if (mUpdateColumnKey != null && mUpdateColumnKey.containsKey(mColumnKey[i])) {
                if (mUpdateTime != null && mStkItem != null && mUpdateTime.containsKey(mStkItem.code)) {
                    // Sorts the stored time against the total: with total 1500 and step 250,
                    // values 1250 to 1499 use color 0, values 1000 to 1249 use color 1, and so on
                    // down to 250 to 499 for color 4; values below 250 or at 1500 and above fall
                    // to color 5.
                    if (mUpdateTime.getInt(mStkItem.code) >= mTotalAnimationTime - mAnimationTime
                            && mUpdateTime.getInt(mStkItem.code) < mTotalAnimationTime) {
                        mPaint.setColor(mAnimationLineColorArray[0]);
                    } else if (mUpdateTime.getInt(mStkItem.code) >= mTotalAnimationTime - mAnimationTime * 2
                            && mUpdateTime.getInt(mStkItem.code) < mTotalAnimationTime - mAnimationTime) {
                        mPaint.setColor(mAnimationLineColorArray[1]);
                    } else if (mUpdateTime.getInt(mStkItem.code) >= mTotalAnimationTime - mAnimationTime * 3
                            && mUpdateTime.getInt(mStkItem.code) < mTotalAnimationTime - mAnimationTime * 2) {
                        mPaint.setColor(mAnimationLineColorArray[2]);
                    } else if (mUpdateTime.getInt(mStkItem.code) >= mTotalAnimationTime - mAnimationTime * 4
                            && mUpdateTime.getInt(mStkItem.code) < mTotalAnimationTime - mAnimationTime * 3) {
                        mPaint.setColor(mAnimationLineColorArray[3]);
                    } else if (mUpdateTime.getInt(mStkItem.code) >= mTotalAnimationTime - mAnimationTime * 5
                            && mUpdateTime.getInt(mStkItem.code) < mTotalAnimationTime - mAnimationTime * 4) {
                        mPaint.setColor(mAnimationLineColorArray[4]);
                    } else {
                        mPaint.setColor(mAnimationLineColorArray[5]); // 透明色
                    }
                } else {
                    mPaint.setColor(mAnimationLineColorArray[5]); // 透明色
                }
                if (!checkDrawUnderline(mStkItem)) {    // 沒有達到漲跌停（重畫底線的條件）
                    // Update columns inset the bar by the underline padding rather than the text
                    // padding, and the bar fills the bottom mAnimationLineHeight pixels of the
                    // row.
                    canvas.drawRect(mColumnWidth * i + mUnderLinePadding,
                            mColumnHeight - mAnimationLineHeight,
                            mColumnWidth * (i + 1) - mUnderLinePadding,
                            mColumnHeight,
                            mPaint);
                }
            } else {
                mPaint.reset();
                mPaint.setAntiAlias(true);
                if (!checkDrawUnderline(mStkItem)) {    // 沒有達到漲跌停（重畫底線的條件）
                    mPaint.setColor(mAnimationLineColorArray[5]); // 透明色
                    // Columns that are not being updated still get a bar, always in palette color
                    // 5, inset by the text padding.
                    canvas.drawRect(mColumnWidth * i + mPaddingleft_right,
                            mColumnHeight - mAnimationLineHeight,
                            mColumnWidth * (i + 1) - mPaddingleft_right,
                            mColumnHeight,
                            mPaint);
                }
            }
        }
    }

    /**
     * 設置動畫漸層線
     */
    public void setAnimationColorArray(int[] lineColorArray) {
        // The array is kept by reference, and mAnimationTime keeps its earlier value.
        this.mAnimationLineColorArray = lineColorArray;
    }

    public void setAnimationLineHeight(int height) {
        mAnimationLineHeight = height;
    }

    /**
     * Records or adjusts a start time for one row code and column key; blank arguments only print
     * to standard error.
     */
    public void setAnimationPosition(String whichRowCode, String whichColumnKey) {
        if (whichRowCode == null || whichRowCode.length() == 0 || whichColumnKey == null || whichColumnKey.length() == 0)
            System.err.println("whichRowCode || whichColumnKey ERROR!");
        else {
            // The column field is null only before the first successful call, so this branch
            // builds the whole nested store.
            if (mAnimationColumnBundle == null) {
                mAnimationRowBundle = new Bundle();
                mAnimationColumnBundle = new Bundle();
                mAnimationTimeBundle = new Bundle();
                mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                mAnimationColumnBundle.putBundle(whichColumnKey, mAnimationTimeBundle);
                mAnimationRowBundle.putBundle(whichRowCode, mAnimationColumnBundle);
            } else {
                if (mAnimationRowBundle.containsKey(whichRowCode)) {
                    mAnimationColumnBundle = mAnimationRowBundle.getBundle(whichRowCode);
                    if (mAnimationColumnBundle.containsKey(whichColumnKey)) {
                        mAnimationTimeBundle = mAnimationColumnBundle.getBundle(whichColumnKey);
                        if (mAnimationTimeBundle.containsKey(whichColumnKey)) {
                            Long mCurrentTime = mAnimationTimeBundle.getLong(whichColumnKey);
                            // A stored zero is treated as unset and replaced with the current
                            // time.
                            if(mCurrentTime == 0){
                                mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                            } else if (System.currentTimeMillis() - mCurrentTime > mTotalAnimationTime) {
                                mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mTotalAnimationTime);
                            } else if (System.currentTimeMillis() - mCurrentTime >= mAnimationTime * 4 && System.currentTimeMillis() - mCurrentTime < mAnimationTime * 5) {
                                mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mAnimationTime * 4);
                            } else if (System.currentTimeMillis() - mCurrentTime >= mAnimationTime * 3 && System.currentTimeMillis() - mCurrentTime < mAnimationTime * 4) {
                                mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mAnimationTime * 3);
                            } else if (System.currentTimeMillis() - mCurrentTime >= mAnimationTime * 2 && System.currentTimeMillis() - mCurrentTime < mAnimationTime * 3) {
                                mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mAnimationTime * 2);
                            } else if (System.currentTimeMillis() - mCurrentTime >= mAnimationTime && System.currentTimeMillis() - mCurrentTime < mAnimationTime * 2) {
                                mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mAnimationTime);
                            } else {
                                mAnimationTimeBundle.putLong(whichColumnKey, mCurrentTime);
                            }
                        } else {
                            // The column bundle exists but lacks the timestamp key, so one is
                            // written into it.
                            mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                            mAnimationColumnBundle.putBundle(whichColumnKey, mAnimationTimeBundle);
                        }
                    } else {
                        // An unknown column under a known row gets a fresh time bundle.
                        mAnimationTimeBundle = new Bundle();
                        mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                        mAnimationColumnBundle.putBundle(whichColumnKey, mAnimationTimeBundle);
                    }
                } else {
                    // A new row code gets its own column and time bundles.
                    mAnimationColumnBundle = new Bundle();
                    mAnimationTimeBundle = new Bundle();
                    mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                    mAnimationColumnBundle.putBundle(whichColumnKey, mAnimationTimeBundle);
                    mAnimationRowBundle.putBundle(whichRowCode, mAnimationColumnBundle);
                }
            }
        }
    }

    /**
     * 設置選擇權買方代號
     */
    public void setCallCodes(String[] stringArray) {
        mCallCodes = stringArray;
    }

    public void setColumnHeight(int height) {
        mColumnHeight = height;
    }

    public void setColumnKey(String[] ColumnKey) {
        mColumnKey = ColumnKey;
    }

    public void setColumnWidth(int width) {
        mColumnWidth = width;
    }

    public void setFontSize(int size) {
        mFontSize = size;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Calls the two-int overload declared below, which only stores fields; View.setPadding is not
     * called, so the view's own padding is unchanged.
     */
    public void setPadding(int padding) {
        setPadding(padding, padding);
    }

    /**
     * 設置選擇權賣方代號
     */
    public void setPutCodes(String[] stringArray) {
        mPutCodes = stringArray;
    }

    public void setStkItem(STKItem item) {
        mStkItem = item;
    }

    /**
     * 設置整個動畫時間
     */
    public void setTotalAnimationTime(int time) {
        // Only the total changes and the step length stays as set at construction, so the bucket
        // limits in onDraw shift with the total but keep their width.
        this.mTotalAnimationTime = time;
    }

    /**
     * 設置底線左右兩邊的間隔
     */
    public void setUnderLinePadding(int padding) {
        this.mUnderLinePadding = padding;
    }

    /**
     * 設置要閃動畫的 columnKey
     */
    public void setUpdateColumnKey(Bundle updateKey) {
        // Kept by reference; a null bundle sends every column down the plain-bar path in onDraw.
        this.mUpdateColumnKey = updateKey;
    }

    /**
     * Keyed by STKItem.code; a null bundle or a missing code makes update columns use color 5.
     */
    public void setUpdateTime(Bundle updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * onDraw reads the left-right value for the text cells and the plain bars.
     */
    public void setPadding(int pt_pb, int pl_pr) {
        this.mPaddingtop_bottom = pt_pb;
        this.mPaddingleft_right = pl_pr;
    }
}
