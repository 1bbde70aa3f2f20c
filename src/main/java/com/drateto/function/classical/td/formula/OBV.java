package com.drateto.function.classical.td.formula;

/**
 * Computes on-balance volume as one running total that needs no period. Each bar's volume is added
 * or subtracted according to the direction of the close. Every value builds on the previous one,
 * so bar order matters. The tick bar text goes through formatTWStyle instead of the %1.0f pattern.
 */
public class OBV extends BaseFormula{
	private double [][] value ;

	/*************
	 * 
	 * 收盤上漲加當日成交量，下跌減當日成交量，平盤不變；第一筆為 0
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			
			// Bar 0 keeps the array's zero fill, which is the starting total.
			for(int i = 1 ; i < this.diagram.count ; i++){
				if(this.diagram.close[i] > this.diagram.close[i-1]){
					// Example: from a total of 0, a rise on volume 500 gives 500, then a fall on
					// volume 200 gives 300.
					value[0][i] = value[0][i-1] + this.diagram.volume[i];
				}else if(this.diagram.close[i] < this.diagram.close[i-1]){
					value[0][i] = value[0][i-1] - this.diagram.volume[i];
				}else{
					value[0][i] = value[0][i-1];
				}
			}
			
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	protected String getFormatPattern(){
		// Shows no decimals, since the value is a sum of volumes.
		return "%1.0f";
	}

	@Override
	public double [][] getResult(int percentage){
		return this.value;
	}
	
	@Override
	public String [] getSearchTickBarInfo(int idx) {
		String tmp []= new String[1];
		
		tmp[0] = "OBV:"+formatTWStyle(this.value[0][idx]);
	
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
		return "OBV";
	}
}
