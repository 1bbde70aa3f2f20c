/*
 * Computes the CDP pivot levels from each bar's predecessor. Five levels go into value, but only
 * the middle row is exposed through getResult as the single drawn line. The tick bar text shows
 * all five levels for one bar, and no period is used.
 */
package com.drateto.function.classical.td.formula;

public class CDP extends BaseFormula{
	private double [][] value ;
	private double [][] line ;
	
	/*************
	 * 
	 * 以前一日的最高(H)、最低(L)、收盤(C)計算：
	 * AH = (5H - 3L + 2C) / 4，NH = (H - L + 2C) / 2，CDP = (H + L + 2C) / 4
	 * NL = (-H + L + 2C) / 2，AL = (-3H + 5L + 2C) / 4
	 * 線圖只畫 CDP，五個值於資訊列另外顯示；第一筆沒有前一日，為 0
	 */
	@Override
	public boolean calculate() {
		try{
			// Bar 0 has no previous bar, so all five levels stay 0 there.
			value = new double[5][this.diagram.count];
			
			for(int i = 1 ; i < this.diagram.count ; i++){
				double hi = this.diagram.hi[i-1];
				double low = this.diagram.low[i-1];
				double close = this.diagram.close[i-1];
				// Example with H 110, L 90 and C 100: AH 120, NH 110, CDP 100, NL 90, AL 80.
				value[0][i] = (hi * 5 - low * 3 + close * 2) / 4;
				value[1][i] = (hi - low + close * 2) / 2;
				value[2][i] = (hi + low + close * 2) / 4;
				value[3][i] = (-hi + low + close * 2) / 2;
				value[4][i] = (hi * -3 + low * 5 + close * 2) / 4;
			}
			// line holds a reference to the same row as value[2], not a copy, so both see the same
			// numbers.
			line = new double[][] { value[2] };
			
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	protected String getFormatPattern(){
		return "%1.2f";
	}

	@Override
	public double [][] getResult(int percentage){
		return this.line;
	}
	
	@Override
	public String [] getSearchTickBarInfo(int idx) {
		String tmp []= new String[5];
		
		tmp[0] = "AH:"+format(this.value[0][idx]);
		tmp[1] = "NH:"+format(this.value[1][idx]);
		tmp[2] = "CDP:"+format(this.value[2][idx]);
		tmp[3] = "NL:"+format(this.value[3][idx]);
		tmp[4] = "AL:"+format(this.value[4][idx]);
	
		return tmp;
	}
	
	@Override
	public int getLineCount(){
		return 1;
	}
	
	/**************
	 * 此指標不依賴於盤面之選定天數，故回傳null
	 * 
	 * 於設定時，也無需作任何動作
	 */
	@Override
	public int[] getAnalysisCycle() {
		return null;
	}
	
	@Override
	public void setAnalysisCycle(int fid , int[] p) {
		
	}
	
	@Override
	public String getName() {
		return "CDP";
	}
}
