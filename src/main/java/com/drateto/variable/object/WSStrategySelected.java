/*
 * Public-field holder of per-strategy counts plus one overall count; nothing here keeps the total
 * equal to the sum of the entries.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class WSStrategySelected {

    public static class SelectedStrategyMatch {
        public int uniqueId;                            //策略唯一碼
        public int matchNums;                           //個股次數
    }

    public ArrayList<SelectedStrategyMatch> selectedList;
    public int matchNums;                           //總匹配個數

}
