package com.drateto.function.classical.td.formula;

import com.drateto.variable.object.DiagramData;

/**
 * 技術指標公式：以 setData 放入K線資料，calculate 後以 getResult 取得各線的值 ([線][K棒])。
 */
public interface IFormula {

	/**
	 * 技術線圖電文的資料型態代碼，依 dataType 取用：0 一分、1 舊的五分代碼 (讀回時轉為 2)、2 五分、3 六十分、
	 * 4 日、5 週、6 月、7 十五分、8 三十分。
	 */
	String[] diagramDataType = { "A", "2", "3", "4", "5", "6", "7", "8", "9" };

	boolean calculate();

	String format(double currentPriceStr);

	String formatTDValue(double currentPriceStr);

	DiagramData getData();

	void setData(DiagramData diagramData);

	int getDiagramLimitMode();

	int getScale();

	int getLineCount();

	String getName();

	double[][] getResult(int index);

	String[] getSearchTickBarInfo(int index);

	int[] getAnalysisCycle();

	void setAnalysisCycle(int fid, int[] cycle);
}
