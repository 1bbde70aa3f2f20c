/*
 * Opens the listed-market funds flow page from the index menu and checks two things once it is
 * laid out. The 漲跌幅 column title must fit its view width, and the index panel must draw visible
 * content in its second quarter when rendered into a bitmap.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.widget.ProductBaseInfoView;

import org.junit.Test;

/** 國內指數點「上市資金流向」：上方的指數列在深底上畫出替身的指數報價，欄名放得進各欄 */
public class IndexFundsFlowPanelTest extends SignedInScreens {
    @Test
    public void fundsFlowShowsTheIndexPanelAndFittingColumnTitles() throws Exception {
        Fragment flow = tap(find(menu("MENU_I1", "國內指數").getView(), "上市資金流向"));
        // A height above zero means layout has run, so the widths and drawing checked below are
        // real.
        assertTrue(until(() -> find(flow.getView(), ScrollView.class) != null && find(flow.getView(), ScrollView.class).getHeight() > 0, 30000));
        screenshot("funds-flow-panel");
        TextView title = (TextView) find(flow.getView(), "漲跌幅");
        // The title fits when the text width measured with the view's own paint is no more than
        // the view's width.
        assertTrue(title.getWidth() + " " + title.getPaint().measureText("漲跌幅"), title.getPaint().measureText("漲跌幅") <= title.getWidth());
        ProductBaseInfoView panel = find(flow.getView(), ProductBaseInfoView.class);
        // 第二欄 (漲跌) 畫得出字：與左上角底色不同的點
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the panel off-screen into an ARGB bitmap so its pixels can be read back.
        panel.draw(new Canvas(bitmap));
        int ink = 0;
        // Scans x from a quarter to half of the width over the full height and counts pixels whose
        // colour differs from the corner pixel at (0, 0); more than 100 such pixels count as drawn
        // text.
        for (int x = panel.getWidth() / 4; x < panel.getWidth() / 2; x++)
            for (int y = 0; y < panel.getHeight(); y++)
                if (bitmap.getPixel(x, y) != bitmap.getPixel(0, 0)) ink++;
        assertTrue("change drawn " + ink, ink > 100);
    }
}
