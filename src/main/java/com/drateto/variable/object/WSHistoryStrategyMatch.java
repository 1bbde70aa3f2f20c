/*
 * One page of strategy-match history with paging counts, a date list and match rows. Its nested
 * StrategyMatch is a different class from WSGetItemData.StrategyMatch despite the same simple
 * name.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class WSHistoryStrategyMatch {
    public char historyIndex;
    public int totalNums;
    public int maxPages;
    public int pageIndex;
    public int numsPerPage;
    public int removeNums;
    public int uniqueId;
    public ArrayList<String> dateList;
    public ArrayList<StrategyMatch> matchList;

    public static class StrategyMatch {
        public char status;
        public String stockId;
        public float[] addField;
    }
}
