/*
 * One public count array; it stays null until a caller assigns it.
 */
package com.drateto.variable.object;

public class WSStrategyGroup {

    public int[] groupMatchNums;                    //個股分類的匹合總筆數

}
