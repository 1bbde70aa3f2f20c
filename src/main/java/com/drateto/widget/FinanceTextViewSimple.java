/*
 * Draws one row of a quote list as three right-aligned text cells, each a quarter of the activity
 * width, with a thin line under each cell. The first two cells show the first two column keys, and
 * the third shows the key at mColunmIndex; DrawTextUtility fills them in from the STKItem given to
 * setStkItem. setAnimationPosition records the time a value changed for each row code and column
 * key, in three levels of nested Bundles. onDraw later turns the time since that change into one
 * of the colours in mAnimationLineColorArray and uses it for that cell's underline. setStkItem
 * must be called before the first draw, and change lines appear only after setStkCode has given
 * the row codes to walk.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class FinanceTextViewSimple extends View {
    private final String TAG = "FinanceTextViewSimple";
    private final boolean DEBUG = false;
    private NCData ncData;
    private STKItem mStkItem;
    /**
     * Column keys in display order; mColNumber holds its length, and setColumnKey keeps the two in
     * step.
     */
    private String[] mColumnKey;
    /**
     * Row codes looked up in mAnimationRowBundle; setStkCode sets mRowNumber to its length at the
     * same time.
     */
    private String[] mStkCode;
    private int mColNumber;
    private int mRowNumber;
    /**
     * Index into mColumnKey of the key shown in the third cell; with the default of 4, onDraw
     * needs at least five column keys.
     */
    private int mColunmIndex;

    private NCData getNCData(int row){
        if(ncDatas == null || ncDatas.isEmpty()){
            return null;
        }
        return ncDatas.get(row);
    }

    private int ncPosition;
    private ArrayList<NCData> ncDatas;

    /**
     * Width of one cell; cell j spans from j times this width to j+1 times it, less the paddings.
     */
    private int mColumnWidth;
    private int mColumnHeight;

    private int mFontSize;
    private int mLeftPadding;
    private int mRightPadding;
    private int mGravity;

    private int mAnimationLineHeight;

    /**
     * Underline colours; the drawing code reads indexes 0 to 5, so any replacement array needs at
     * least six entries.
     */
    private int[] mAnimationLineColorArray;
    private int mTotalAnimationTime;
    private int mAnimationTime;

    /**
     * Change times: the row bundle maps a row code to a column bundle, which maps a column key to
     * a time bundle holding that same key with a millisecond time. The column and time fields hold
     * the most recently touched entries, and a null column field means nothing has been stored
     * yet.
     */
    private Bundle mAnimationRowBundle;
    private Bundle mAnimationColumnBundle;
    private Bundle mAnimationTimeBundle;

    private Paint paint;

    public FinanceTextViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FinanceTextViewSimple(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
        init(context, attrs);
    }

    public FinanceTextViewSimple(Context context) {
        super(context);
        // The context must be an Activity, because the column names and every size are read
        // through a cast to it.
        mColumnKey = STKItemUtility.getCustomColumnName((Activity) context);
        mColNumber = mColumnKey.length;
        mColunmIndex = 4;
        // If UICalculator.getWidth returns 1080, each cell is 270 wide and the three drawn cells
        // reach 810.
        mColumnWidth = (int) (UICalculator.getWidth((Activity) context) / 4.0F);
        mColumnHeight = (int) UICalculator.getRatioWidth((Activity) context, 48);
        mFontSize = (int) UICalculator.getRatioWidth((Activity) context, 18);
        mLeftPadding = (int) UICalculator.getRatioWidth((Activity) context, 5);
        mRightPadding = (int) UICalculator.getRatioWidth((Activity) context, 5);
        mGravity = Gravity.RIGHT;
        mAnimationLineHeight = (int) UICalculator.getRatioWidth((Activity) context, 3);
        mAnimationLineColorArray = new int[] { 0xCCFF23FF, 0x99FF23FF, 0x66FF23FF, 0x33FF23FF, 0x00FF23FF, 0x00000000 };
        mTotalAnimationTime = 1500;
        // With six colours and 1500 ms this is 250 ms per colour step.
        mAnimationTime = mTotalAnimationTime / mAnimationLineColorArray.length;
        if (paint == null) {
            paint = new Paint();
        }
    }

    /**
     * Sets the same defaults as the one-argument constructor; the attribute set is not read.
     */
    private void init(Context context, AttributeSet set) {
        mColumnKey = STKItemUtility.getCustomColumnName((Activity) context);
        mColNumber = mColumnKey.length;
        mColunmIndex = 4;
        mColumnWidth = (int) (UICalculator.getWidth((Activity) context) / 4.0F);
        mColumnHeight = (int) UICalculator.getRatioWidth((Activity) context, 48);
        mFontSize = (int) UICalculator.getRatioWidth((Activity) context, 18);
        mLeftPadding = (int) UICalculator.getRatioWidth((Activity) context, 5);
        mRightPadding = (int) UICalculator.getRatioWidth((Activity) context, 5);
        mGravity = Gravity.RIGHT;
        mAnimationLineHeight = (int) UICalculator.getRatioWidth((Activity) context, 3);
        // Same six-entry layout and order as the one-argument constructor; index 4 is the colour
        // shown once the full time has passed.
        mAnimationLineColorArray = new int[] { 0xCCFF23FF, 0x99FF23FF, 0x66FF23FF, 0x33FF23FF, 0x00FF23FF, 0x00000000 };
        mTotalAnimationTime = 1500;
        mAnimationTime = mTotalAnimationTime / mAnimationLineColorArray.length;

        if (paint == null) {
            paint = new Paint();
        }
    }

    public int getAnimationLineHeight() {
        return mAnimationLineHeight;
    }

    public int getAnimationTime() {
        return mAnimationTime;
    }

    public int getColumnHeight() {
        return mColumnHeight;
    }

    public String[] getColumnKey() {
        return mColumnKey;
    }

    public int getColumnNumber() {
        return mColNumber;
    }

    public int getColumnWidth() {
        return mColumnWidth;
    }

    /**
     * Returns mColunmIndex, the index of the key drawn in the third cell.
     */
    public int getColunmThreeIndex() {
        return mColunmIndex;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getGravity() {
        return mGravity;
    }

    public int getLeftPadding() {
        return mLeftPadding;
    }

    public int getRightPadding() {
        return mRightPadding;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public String[] getStkCode() {
        return mStkCode;
    }

    public STKItem getStkItem() {
        return mStkItem;
    }

    public int getTotalAnimationTime() {
        return mTotalAnimationTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only cells 0, 1 and 2, whatever mColNumber is; keys past those cells are never
        // drawn.
        for (int j = 0; j < 3; j++) {

            if (j < 2) {
                // Cell j spans x from mColumnWidth*j plus the left padding to mColumnWidth*(j+1)
                // minus the right padding, and y from 0 to mColumnHeight; with width 270 and
                // paddings of 5, cell 1 spans 275 to 535.
                DrawTextUtility.drawTextBySTK(getContext(), this.mStkItem, null, mColumnKey[j], mColumnWidth * j + mLeftPadding, 0,
                        mColumnWidth * (j + 1) - mRightPadding, mColumnHeight, canvas, mFontSize, mGravity, null);
            } else {
                // The third cell passes its key with "SIMPLE" appended, while the change-time
                // lookup uses the bare key.
                DrawTextUtility.drawTextBySTK(getContext(), this.mStkItem, null, mColumnKey[mColunmIndex] + "SIMPLE",
                        mColumnWidth * j + mLeftPadding, 0, mColumnWidth * (j + 1) - mRightPadding, mColumnHeight, canvas, mFontSize,
                        mGravity, null);
            }
            // 產生最底線
            if (paint != null) {
                // Each cell gets a fresh Paint set to colour index 5, the base underline drawn
                // before any change timing applies.
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(mAnimationLineColorArray[5]);

                // When the deal price equals the up or down price, the cell gets no underline, and
                // the same test below also skips the change-time lines.
                if (null != mStkItem.upPrice && mStkItem.upPrice.equals(mStkItem.deal)) {
                    // 沒有底色表示
                } else if (null != mStkItem.downPrice && mStkItem.downPrice.equals(mStkItem.deal)) {
                    // 沒有底色表示
                } else {
                    // The underline fills the bottom mAnimationLineHeight pixels of the cell,
                    // between the same x bounds as its text.
                    canvas.drawRect(mColumnWidth * j + mLeftPadding, mColumnHeight - mAnimationLineHeight, mColumnWidth * (j + 1)
                            - mRightPadding, mColumnHeight, paint);
                }
            }
        }

        // 知道哪邊會更新，做底線的判斷
        if (null != mStkItem.upPrice && mStkItem.upPrice.equals(mStkItem.deal)) {
            // 沒有底色表示
        } else if (null != mStkItem.downPrice && mStkItem.downPrice.equals(mStkItem.deal)) {
            // 沒有底色表示
        } else {
            // Change-time lines are drawn after all three cells, so they paint over the base
            // underlines.
            checkAnimationLineStatus(canvas);
        }

    }

    /**
     * Looks up a timestamp for each row code and column key. The elapsed time picks the colour: at
     * least the total time uses index 4, four steps up to the total time uses index 3, 250 ms
     * bands select indexes 2 to 0, and anything under one step uses index 5.
     */
    private void checkAnimationLineStatus(Canvas canvas) {
        for (int j = 0; j < mRowNumber; j++) {
            // If no change has been stored yet, nothing is drawn for any row.
            if (mAnimationRowBundle == null) {
                break;
            }
            // These locals shadow the fields of the same names, so the loop only reads stored
            // bundles and leaves the fields as setAnimationPosition set them.
            Bundle mAnimationColumnBundle = mAnimationRowBundle.getBundle(mStkCode[j]);
            for (int k = 0; k < mColNumber; k++) {
                // A row code with no stored changes is skipped.
                if (mAnimationColumnBundle == null) {
                    break;
                }
                // Only keys 0, 1 and mColunmIndex are handled, because those are the three visible
                // cells.
                if (k >= 2 && k != mColunmIndex) {
                    continue;
                }
                // Keys 0 and 1 keep their cell, and mColunmIndex maps to cell 2; with the default
                // index 4, key 4 is drawn under cell 2.
                int cell = k < 2 ? k : 2;
                Bundle mAnimationTimeBundle = mAnimationColumnBundle.getBundle(mColumnKey[k]);
                // The time sits under the column key inside a bundle that is also stored under
                // that key, so both lookups use mColumnKey[k].
                if (mAnimationTimeBundle == null || !mAnimationTimeBundle.containsKey(mColumnKey[k])) {
                    continue;
                }
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // With a 1500 ms total and 250 ms steps, a change 1600 ms ago gives index 4, 1100
                // ms gives index 3, 800 ms gives 2, 600 ms gives 1, 300 ms gives 0, and 100 ms
                // gives 5.
                if (System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) >= mTotalAnimationTime) {
                    paint.setColor(mAnimationLineColorArray[4]);
                    // Keys 0 and 1 are drawn under cells 0 and 1, and the key at mColunmIndex
                    // under the third cell, matching the cells that are drawn.
                    canvas.drawRect(mColumnWidth * cell + mLeftPadding, mColumnHeight - mAnimationLineHeight, mColumnWidth * (cell + 1)
                            - mRightPadding, mColumnHeight, paint);
                    continue;
                } else if (System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) >= mAnimationTime * 4
                        && System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) < mTotalAnimationTime) {
                    paint.setColor(mAnimationLineColorArray[3]);
                    canvas.drawRect(mColumnWidth * cell + mLeftPadding, mColumnHeight - mAnimationLineHeight, mColumnWidth * (cell + 1)
                            - mRightPadding, mColumnHeight, paint);
                } else if (System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) >= mAnimationTime * 3
                        && System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) < mAnimationTime * 4) {
                    paint.setColor(mAnimationLineColorArray[2]);
                    canvas.drawRect(mColumnWidth * cell + mLeftPadding, mColumnHeight - mAnimationLineHeight, mColumnWidth * (cell + 1)
                            - mRightPadding, mColumnHeight, paint);
                } else if (System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) >= mAnimationTime * 2
                        && System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) < mAnimationTime * 3) {
                    paint.setColor(mAnimationLineColorArray[1]);
                    canvas.drawRect(mColumnWidth * cell + mLeftPadding, mColumnHeight - mAnimationLineHeight, mColumnWidth * (cell + 1)
                            - mRightPadding, mColumnHeight, paint);
                } else if (System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) >= mAnimationTime
                        && System.currentTimeMillis() - mAnimationTimeBundle.getLong(mColumnKey[k]) < mAnimationTime * 2) {
                    paint.setColor(mAnimationLineColorArray[0]);
                    canvas.drawRect(mColumnWidth * cell + mLeftPadding, mColumnHeight - mAnimationLineHeight, mColumnWidth * (cell + 1)
                            - mRightPadding, mColumnHeight, paint);
                } else {
                    paint.setColor(mAnimationLineColorArray[5]);
                    canvas.drawRect(mColumnWidth * cell + mLeftPadding, mColumnHeight - mAnimationLineHeight, mColumnWidth * (cell + 1)
                            - mRightPadding, mColumnHeight, paint);
                }
            }
        }
    }

    /**
     * The array is kept as given, and mAnimationTime is not derived from its length here.
     */
    public void setAnimationColorArray(int[] animationLineColorArray) {
        mAnimationLineColorArray = animationLineColorArray;
    }

    public void setAnimationLineHeight(int animationLineHeight) {
        mAnimationLineHeight = animationLineHeight;
    }

    /**
     * Records a change time for a row code and column key, which onDraw later turns into an
     * underline colour. Null or empty arguments print an error and store nothing.
     */
    public void setAnimationPosition(String whichRowCode, String whichColumnKey) {
        if (whichRowCode == null || whichRowCode.length() == 0 || whichColumnKey == null || whichColumnKey.length() == 0) {
            System.err.println("whichRowCode || whichColumnKey ERROR!");
            return;
        }
        // A null column field means no change was ever stored, so all three bundle levels are
        // created here.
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
                        Long pastTime = mAnimationTimeBundle.getLong(whichColumnKey);
                        // A stored 0 counts as unset and is replaced by the current time.
                        if (pastTime == 0) {
                            mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                        } else if (System.currentTimeMillis() - pastTime > mTotalAnimationTime) {
                            mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mTotalAnimationTime);
                        } else if (System.currentTimeMillis() - pastTime >= mAnimationTime * 4
                                && System.currentTimeMillis() - pastTime < mAnimationTime * 5) {
                            mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mAnimationTime * 4);
                        } else if (System.currentTimeMillis() - pastTime >= mAnimationTime * 3
                                && System.currentTimeMillis() - pastTime < mAnimationTime * 4) {
                            mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mAnimationTime * 3);
                        } else if (System.currentTimeMillis() - pastTime >= mAnimationTime * 2
                                && System.currentTimeMillis() - pastTime < mAnimationTime * 3) {
                            mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mAnimationTime * 2);
                        } else if (System.currentTimeMillis() - pastTime >= mAnimationTime
                                && System.currentTimeMillis() - pastTime < mAnimationTime * 2) {
                            mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis() - mAnimationTime);
                        } else {
                            // Elapsed times under one step keep the old time. With the default
                            // 1500 ms total, times from 1250 to 1500 ms also end up here, because
                            // the bands above stop at five steps.
                            mAnimationTimeBundle.putLong(whichColumnKey, pastTime);
                        }
                    } else {
                        // The time bundle exists but lacks the key, so the time is put in and the
                        // bundle is stored again under the column key.
                        mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                        mAnimationColumnBundle.putBundle(whichColumnKey, mAnimationTimeBundle);
                    }
                } else {
                    // Creates a new time bundle for the new column.
                    mAnimationTimeBundle = new Bundle();
                    mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                    mAnimationColumnBundle.putBundle(whichColumnKey, mAnimationTimeBundle);
                }
            } else {
                // A new row code is stored with new column and time bundles.
                mAnimationColumnBundle = new Bundle();
                mAnimationTimeBundle = new Bundle();
                mAnimationTimeBundle.putLong(whichColumnKey, System.currentTimeMillis());
                mAnimationColumnBundle.putBundle(whichColumnKey, mAnimationTimeBundle);
                mAnimationRowBundle.putBundle(whichRowCode, mAnimationColumnBundle);
            }
        }
    }

    /**
     * mTotalAnimationTime is left unchanged; both the drawing and setAnimationPosition use the two
     * values exactly as set.
     */
    public void setAnimationTime(int animationTime) {
        mAnimationTime = animationTime;
    }

    public void setColumnHeight(int columnHeight) {
        mColumnHeight = columnHeight;
    }

    /**
     * columnKey must not be null, because its length is read here.
     */
    public void setColumnKey(String[] columnKey) {
        mColumnKey = columnKey;
        mColNumber = mColumnKey.length;
    }

    public void setColumnWidth(int columnWidth) {
        mColumnWidth = columnWidth;
    }

    /**
     * Chooses which key the third cell shows; it must be a valid index into mColumnKey.
     */
    public void setColunmThreeIndex(int index) {
        mColunmIndex = index;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setLeftPadding(int leftPadding) {
        mLeftPadding = leftPadding;
    }

    /**
     * Stores the item and asks for a new layout and a redraw; postInvalidate may be called from
     * any thread.
     */
    public void setNCDatas(NCData ncData){
        this.ncData = ncData;
        requestLayout();
        postInvalidate();
    }

    public void setRightPadding(int rightPadding) {
        mRightPadding = rightPadding;
    }

    /**
     * stkCode must not be null; its length becomes the number of rows walked when drawing change
     * lines.
     */
    public void setStkCode(String[] stkCode) {
        mStkCode = stkCode;
        mRowNumber = mStkCode.length;
    }

    /**
     * onDraw reads this item's price fields, so it must be set before the view draws; no redraw is
     * requested here.
     */
    public void setStkItem(STKItem stkItem) {
        mStkItem = stkItem;
    }

    /**
     * mAnimationTime is not recomputed, so change it too to keep it equal to the total divided by
     * the colour count, as the constructors set it.
     */
    public void setTotalAnimationTime(int totalAnimationTime) {
        mTotalAnimationTime = totalAnimationTime;
    }

}
