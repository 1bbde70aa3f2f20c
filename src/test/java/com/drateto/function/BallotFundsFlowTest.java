package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/** 抽籤資訊與資金流向 */
public class BallotFundsFlowTest extends SignedInScreens {
    /** 抽籤資訊頁載入下載的 apply.htm (替身的承銷股)；上市資金流向的類股名稱欄與底色不同 (看得到) */
    @Test
    public void ballotPageAndFundsFlowSectorNamesShow() throws Exception {
        activity.openFunction("UnderwritingBallot", null);
        assertTrue(until(() -> html(activity.getCurrentFragment().getView()).contains("德鈊遊戲"), 30000));
        Bundle config = new Bundle();
        config.putString("MarketType", "01ZZ");
        config.putString("FunctionName", "上市資金流向");
        activity.openFunction("IndexFundsFlowPortrait", config);
        final ViewGroup[] rows = new ViewGroup[1];
        // The ScrollView is kept only after it has a height, meaning it has been laid out.
        assertTrue(until(() -> (rows[0] = find(activity.getCurrentFragment().getView(), android.widget.ScrollView.class)) != null
                && rows[0].getHeight() > 0, 30000));
        // The sector-name column is taken as the first child of the scroll view's first child.
        View names = ((ViewGroup) rows[0].getChildAt(0)).getChildAt(0);
        // More than one colour means the names are drawn in something other than the background
        // alone.
        assertTrue("sector names readable", colours(names) > 1);
        screenshot("funds-flow");
    }
}
