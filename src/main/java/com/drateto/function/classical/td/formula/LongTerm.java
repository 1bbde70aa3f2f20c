package com.drateto.function.classical.td.formula;

/**
 * 長線波動：K9、D9 兩線 (規則同 KD)，TDViewV2 依兩線交叉在線間上色。
 */
public class LongTerm extends KD{

	@Override
	public String getName() {
		return "LongTerm";
	}
}
