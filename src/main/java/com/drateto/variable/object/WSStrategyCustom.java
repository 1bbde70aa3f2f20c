/*
 * Plain data holder for a custom-strategy result page: all fields are public and there are no
 * methods or initializers, so dateList, stockIdList and matchList stay null until a caller assigns
 * them.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class WSStrategyCustom {

    /**
     * One entry of matchList; because it is static, it can be built without an enclosing
     * WSStrategyCustom.
     */
    public static class StrategyCustomMatch {
        public String stockId;  //股票編號
        public char status;     //狀態
    }

    public ArrayList<String> dateList;              //策略日期清單
    public String[] stockIdList;                    //股票編號清單
    public int totalNums;                           //每一日期的總匹配個數
    public int numsPerPage;                         //每頁請求的的資料數
    public int pageIndex;                           //頁數索引
    public int removeNums;                          //移除個股個數
    public int maxPages;                            //最大頁數
    public String updateDate;                       //更新的日期
    public String updateTime;                       //更新的時間
    public String updateDateTime;                   //更新的時間(含日期)
    public char historyIndex;                       //歷史回傳的索引
    public ArrayList<StrategyCustomMatch> matchList;//個股狀態清單

}
