package com.drateto.trade.setup;

import android.os.Bundle;

import com.drateto.trade.order.StrategyData;
import com.drateto.variable.object.STKItem;

public class EO_Setup {
    private static EO_Setup instance;
    private StrategyData StrData;

    private EO_Setup() {
    }

    /**
     * Clear the exist instance.
     *
     */
    public static void clear() {
        instance = null;
    }

    /**
     * synchronized the instance
     *
     * @return	the instance of the EO_Setup
     */
    public synchronized static EO_Setup getInstance() {
        // Creation is synchronized, but clear() is not, so a clear racing a get may hand out a
        // discarded instance.
        if (instance == null) {
            instance = new EO_Setup();
        }
        return instance;
    }

    /**
     * Returns null unless specialTag holds "I_0" and its first comma field is "N" in any case;
     * otherwise it returns every comma field, with "N" at [0].
     */
    public static String[] getOsfTradeMessage(STKItem mSTKItem) {
        String data[] = null;

        if(mSTKItem.specialTag != null){
            Bundle bundle = mSTKItem.specialTag;
            String I_STR = (String) bundle.get("I_0");
            if(I_STR != null){
                String I_STR2[] = I_STR.split(",");
                if(I_STR2[0].equalsIgnoreCase("N")){
                    data = I_STR.split(",");
                }
            }
        }

        return data;
    }

    /**
     * The method for fetching the StrategyData.
     *
     * @return	the StrategyData
     */
    public StrategyData getStrategyData() {
        return StrData;
    }

    /**
     * The method for initializing StrategyData.
     *
     */
    public void initStrategyData() {
        StrData = null;
        // Replaces any previous strategy with an empty one, so earlier references held elsewhere
        // no longer track this singleton.
        StrData = new StrategyData();
    }

    /**
     * The method for setting the StrategyData.
     *
     * @param mStrData	the StrategyData

     */
    public void setStrategyData(StrategyData mStrData) {
        this.StrData = mStrData;
    }
}
