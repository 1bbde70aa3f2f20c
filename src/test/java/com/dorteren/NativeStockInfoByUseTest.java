package com.dorteren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.time.Duration;

/**
 * 個股頁的原生個股分析頁 (IS_NATIVE_STOCK_INFO)：雙視窗個股頁下方的「個股分析」列出基本、籌碼、財務分析的項目，
 * 點「基本分析」的「除權除息」開出原生頁，列出替身算出的除權息。
 */
public class NativeStockInfoByUseTest extends SignedInUse {

    /** 畫一格 (ViewPager 的捲動在繪製時前進) */
    private boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** 手指點一下 (雙視窗的分析項目以手勢認單擊) */
    private void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    @Test
    public void detailAnalysisOpensTheNativeExRightsPage() throws Exception {
        final Fragment detail = detailFromList(0);
        final View root = detail.getView();
        assertTrue(seen(), until(() -> seen().contains("德瑞電")));
        AppStartTest.findText(root, "個股分析").performClick();
        assertTrue(seen(), until(() -> frame() && seen().contains("|籌碼分析|財務分析|基本分析|")));
        AppStartTest.findText(root, "基本分析").performClick();
        assertTrue(seen(), until(() -> seen().contains("除權除息")));
        touch(AppStartTest.findText(root, "除權除息"));
        // 新版頁：各次除權息新的在前 (日期、現金、盈餘、公積、合計)
        assertTrue(seen(), until(() -> frame() && seen().contains("|除權息日期|現金股利|盈餘配股|公積配股|合計|2025/06/12|18|0|0|18|2024/06/13|")));
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewExInter23301"));
        screenshot("native-stock-info.png");
    }
}
