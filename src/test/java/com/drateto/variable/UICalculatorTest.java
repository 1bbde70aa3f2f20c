/*
 * Checks the screen-relative sizes and text fitting of UICalculator on a landscape xhdpi screen of
 * 360 by 640 dp. Sizes scale against a 320-pixel base and use the shorter side unless width only
 * is requested. Native graphics mode makes TextView and text-width measurement use real font
 * metrics.
 */
package com.drateto.variable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 以 320 像素寬為基準換算螢幕大小；放不下時縮小字型。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-land-xhdpi")
public class UICalculatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ratioSizesFollowTheShorterSideUnlessAskedForWidth() {
        // 橫放 xhdpi：寬 1280、高 720 像素
        assertEquals(1280f, UICalculator.getWidth(context), 0.5f);
        assertEquals(720f, UICalculator.getHeight(context), 0.5f);
        // 20 * 720 / 320：轉向時大小不變
        assertEquals(45f, UICalculator.getRatioWidth(context, 20), 0.01f);
        // 只看寬度：20 * 1280 / 320
        assertEquals(80f, UICalculator.getRatioWidth(context, 20, false), 0.01f);
        // The int form returns 45 for the same input of 20.
        assertEquals(45, UICalculator.getRatioWidthInt(context, 20));
    }

    @Test
    public void autoTextShrinksOnlyWhenTheTextDoesNotFit() {
        TextView view = new TextView(context);
        float size = UICalculator.getRatioWidth(context, 18);

        // At width 1000, "2330" fits, so the text stays at the ratio size for 18: 18 * 720 / 320,
        // or 40.5 pixels.
        UICalculator.setAutoText(view, "2330", 1000, size);
        assertEquals(size, view.getTextSize(), 0.01f);

        String longName = "臺灣積體電路製造股份有限公司(2330)";
        // The width is half the text's own width at full size, so the text cannot fit without
        // shrinking.
        int width = UICalculator.getTextWidth(longName, size) / 2;
        UICalculator.setAutoText(view, longName, width, size, 0xFFFFFFFF);
        assertTrue(view.getTextSize() < size);
        // One pixel of slack covers rounding in the width measurement.
        assertTrue(UICalculator.getTextWidth(longName, view.getTextSize()) <= width + 1);
        assertEquals(longName, view.getText().toString());
        assertEquals(0xFFFFFFFF, view.getCurrentTextColor());
    }
}
