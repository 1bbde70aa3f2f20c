package com.dorteren;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drateto.function.R;
import com.drateto.function.StockDetailFrameV3;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;

/** 一頁式模式 (顯示模式 3) 的使用者：自選清單點一列，一頁式個股頁在標題列下顯示報價、走勢圖、五檔與明細 (替身的資料) */
public class OnePageDetailTest extends SignedInUse {

    @Override
    protected int chosenMode() {
        return 3;
    }

    @Test
    public void onePageDetailShowsTheQuoteBelowItsBar() throws Exception {
        Fragment detail = detailFromList(0);
        assertTrue(detail.toString(), detail instanceof StockDetailFrameV3);
        // 報價列 (替身 2330 的成交價，隨替身的撮合變動)、走勢圖與五檔、明細的分頁在標題列之下看得見
        ViewGroup quote = detail.getView().findViewById(R.id.viewpager_list);
        DratetoTextView first = (DratetoTextView) ((ViewGroup) quote.getChildAt(0)).getChildAt(0);
        assertTrue(seen(), until(() -> seen().contains("走勢圖|技術圖|") && seen().contains("RTDiagramChart") && seen().contains("五檔|詳細報價|")
                && "DEAL".equals(first.getStkItemKey()) && first.getStkItem().deal != null && first.getStkItem().deal.matches("[0-9.]+")
                && Math.abs(Double.parseDouble(first.getStkItem().deal) - 580) <= 58)); // 替身 2330 昨收 580，成交價在漲跌停內
        assertTrue(quote.isShown() && quote.getHeight() > 0);
        screenshot("one-page-detail.png");
    }
}
