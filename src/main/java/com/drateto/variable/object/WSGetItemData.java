/*
 * Three-level result: an itemId, its SubItem list with a subId each, and under each a
 * StrategyMatch list of strategyId, matchCount and uniqueId.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class WSGetItemData {
    public int itemId;

    public ArrayList<SubItem> subList;

    public static class SubItem {
        public ArrayList<StrategyMatch> straList;
        public int subId;
    }

    public static class StrategyMatch {
        public int strategyId;
        public int matchCount;
        public int uniqueId;
    }
}
