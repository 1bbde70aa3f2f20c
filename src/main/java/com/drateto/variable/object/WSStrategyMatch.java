/*
 * Public-field holder for one page of strategy matches, with paging counters and update stamps;
 * nothing here keeps matchList size consistent with totalNums or numsPerPage.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class WSStrategyMatch {

    public static class StrategyMatch {
        public String stockId;  //股票編號
        public char status;     //狀態
        /**
         * The array length is not fixed here; it is whatever length the caller assigns.
         */
        public float addField[];//額外的選股明細
    }

    public int uniqueId;                            //唯一碼
    public int totalNums;                           //總匹配個數
    public ArrayList<StrategyMatch> matchList;
    public int numsPerPage;                         //每頁請求的的匹配個數
    public int pageIndex;                           //頁數索引
    public int removeNums;                          //移除個股個數
    public int maxPages;
    public String updateDate;                       //更新的日期
    public String updateTime;                       //更新的時間
    public String updateDateTime;                   //更新的時間(含日期)

}
