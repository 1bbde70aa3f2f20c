/*
 * Draws one row of plain text cells, one per column key, taking each cell's text from the
 * FinancialItem field whose name matches the key. Cell sizes start from static values that
 * calcSize derives from the screen size. calcSize therefore has to run before a view is built, or
 * the sizes copied in are zero. After construction, the setters scale height, font size and
 * padding through UICalculator, while width and gravity are stored as given. setColumnKey and
 * setData must both be called before the first draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

public class FinanceTextView_V2 extends View {
    private final String TAG = "FinanceTextView";

    private final boolean DEBUG = false;

    private FinancialItem mFinancial_Item;

    private Context mContext;

    protected Paint paint;
    private String[] mStkCode;
    private String[] mColumnKey;
    private int mRowNumber;
    private int mColNumber;

    protected int columnWidth;

    protected int columnHeight;

    protected int fontSize;

    protected int leftPadding;

    protected int rightPadding;

    protected int gravity;

    /**
     * These statics are shared by all instances and written only by calcSize; the constructors
     * copy them into the per-instance fields.
     */
    private static int column_width;

    private static int column_height;
    /**
     * Base value passed to getRatioWidth to derive the row height.
     */
    private final static int DATA_HEIGHT = 44;

    private static int font_size;

    private static int animation_line_height;

    private int pageIndex;

    public FinanceTextView_V2(Context context, AttributeSet set) {
        super(context, set);
        init(context, set);
    }

    public FinanceTextView_V2(Context context, AttributeSet set, int defSytle) {
        this(context, set);
        init(context, set);
    }

    /**
     * Unlike init, this leaves the Paint at its defaults, without the white colour and fill style.
     */
    public FinanceTextView_V2(Context context) {
        super(context);
        columnWidth = column_width;
        columnHeight = column_height;
        fontSize = font_size;
        // Paddings start at an unscaled 5, while setLeftPadding and setRightPadding scale their
        // argument.
        leftPadding = 5;
        rightPadding = 5;
        gravity = Gravity.RIGHT;
        this.mContext = context;

        if (paint == null) {
            paint = new Paint();
        }
        pageIndex = 0;
    }

    /**
     * A screen width of 1080 gives column_width 270; the height and font size come from
     * UICalculator for the base values DATA_HEIGHT and 14.
     */
    public static void calcSize(Context context, float screenWidth, float screenHeight) {
        column_width = (int) (screenWidth / 4);
        column_height = (int) UICalculator.getRatioWidth(screenWidth, screenHeight, DATA_HEIGHT, true);
        font_size = (int) UICalculator.getRatioWidth(screenWidth, screenHeight, 14, true);
    }


    private void init(Context context, AttributeSet set) {
        columnWidth = column_width;
        columnHeight = column_height;
        fontSize = font_size;
        leftPadding = 5;
        rightPadding = 5;
        gravity = Gravity.RIGHT;

        this.mContext = context;

        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }
        pageIndex = 0;
    }

    public int getColumnHeight() {
        return columnHeight;
    }

    public String[] getColumnKey() {
        return mColumnKey;
    }

    public int getColumnNumber() {
        return mColNumber;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getGravity() {
        return gravity;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public String[] getStkCode() {
        return mStkCode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell j shows key j, so the key order sets the cell order; a key other than a to r leaves
        // its cell text empty.
        for (int j = 0; j < mColumnKey.length; j++) {
            String text = "";
            if(mColumnKey[j].equals("a")){
                text = mFinancial_Item.a;
            }else if(mColumnKey[j].equals("b")){
                text = mFinancial_Item.b;
            }else if(mColumnKey[j].equals("c")){
                text = mFinancial_Item.c;
            }else if(mColumnKey[j].equals("d")){
                text = mFinancial_Item.d;
            }else if(mColumnKey[j].equals("e")){
                text = mFinancial_Item.e;
            }else if(mColumnKey[j].equals("f")){
                text = mFinancial_Item.f;
            }else if(mColumnKey[j].equals("g")){
                text = mFinancial_Item.g;
            }else if(mColumnKey[j].equals("h")){
                text = mFinancial_Item.h;
            }else if(mColumnKey[j].equals("i")){
                text = mFinancial_Item.i;
            }else if(mColumnKey[j].equals("j")){
                text = mFinancial_Item.j;
            }else if(mColumnKey[j].equals("k")){
                text = mFinancial_Item.k;
            }else if(mColumnKey[j].equals("l")){
                text = mFinancial_Item.l;
            }else if(mColumnKey[j].equals("m")){
                text = mFinancial_Item.m;
            }else if(mColumnKey[j].equals("n")){
                text = mFinancial_Item.n;
            }else if(mColumnKey[j].equals("o")){
                // Key "o" reads field o.
                text = mFinancial_Item.o;
            }else if(mColumnKey[j].equals("p")){
                text = mFinancial_Item.p;
            }else if(mColumnKey[j].equals("q")){
                text = mFinancial_Item.q;
            }else if(mColumnKey[j].equals("r")){
                text = mFinancial_Item.r;
            }
            // Cell j spans columnWidth*j plus leftPadding to columnWidth*(j+1) minus rightPadding,
            // over the full row height.
            DrawTextUtility.drawSimpleText(getContext(), columnWidth * j + leftPadding, 0, columnWidth * (j + 1) - rightPadding, columnHeight, canvas, fontSize, paint, text, gravity);
        }
    }

    public void setColumnHeight(int columnHeight) {
        // The argument is scaled through getRatioWidth before it is stored, unlike the argument to
        // setColumnWidth.
        this.columnHeight = (int) UICalculator.getRatioWidth(mContext, columnHeight);
    }

    public void setColumnKey(String[] columnKey) {
        mColumnKey = columnKey;
        mColNumber = mColumnKey.length;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * No redraw is requested here.
     */
    public void setData(FinancialItem mFinancial_Item) {
        this.mFinancial_Item = mFinancial_Item;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = (int) UICalculator.getRatioWidth(mContext, fontSize);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = (int) UICalculator.getRatioWidth(mContext, leftPadding);
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = (int) UICalculator.getRatioWidth(mContext, rightPadding);
    }

    public void setStkCode(String[] stkCode) {
        mStkCode = stkCode;
        // A null array counts as zero rows.
        mRowNumber = mStkCode == null ? 0 : mStkCode.length;
    }


}
