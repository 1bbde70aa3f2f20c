/*
 * Computes a weighted close for each bar that counts the close twice against the high and low. It
 * has no period, so the cycle methods neither store nor return one.
 */
package com.drateto.function.classical.td.formula;

public class WC extends BaseFormula{
	private double [][] value ;
	
	/*************
	 * 
	 * ((2*c)+h+l) / 4
	 * WC = 指標
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			
			for(int i = 0 ; i < this.diagram.count ; i++){
				// For close 10, high 12 and low 6 the value is (20+12+6)/4 = 9.5.
				value[0][i]=(this.diagram.close[i]*2+this.diagram.hi[i]+this.diagram.low[i])/4;
			}
			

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
		return this.value;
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
	public String [] getSearchTickBarInfo(int idx) {
		String tmp []= new String[1];
		
		// The single label shows the value with two decimals.
		tmp[0] = "WC:"+String.format(getFormatPattern(), this.value[0][idx]);
	
		return tmp;
	}
	
	@Override
	public int getLineCount(){
		return 1;
	}
	
	@Override
	public String getName() {
		return "WC";
	}
}
