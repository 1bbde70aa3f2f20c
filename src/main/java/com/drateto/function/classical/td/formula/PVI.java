package com.drateto.function.classical.td.formula;

/**
 * Computes the positive volume index as one line that needs no period. It starts at 100 and
 * changes only on bars whose volume rose above the previous bar's. Each value builds on the last,
 * so bars are processed in order.
 */
public class PVI extends BaseFormula{
	private double [][] value ;

	/*************
	 * 
	 * 成交量增加時 PVI = 前日PVI + (收盤價 - 前日收盤價) * 前日PVI / 前日收盤價，否則不變；第一筆為 100
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			
			// An empty diagram skips the seed and leaves a zero-length row.
			if(this.diagram.count > 0)
				value[0][0] = 100;
			for(int i = 1 ; i < this.diagram.count ; i++){
				double previousClose = this.diagram.close[i-1];
				// A zero previous close makes this bar 0, and every later value then stays 0
				// because changes scale from the previous value.
				if(previousClose == 0){
					value[0][i] = 0;
				}else if(this.diagram.volume[i-1] < this.diagram.volume[i]){
					// Example: PVI 100 with the close moving from 40 to 38 on higher volume gives
					// 100 - 2*100/40 = 95.
					value[0][i] = value[0][i-1] + (this.diagram.close[i] - previousClose) * value[0][i-1] / previousClose;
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
		return "%1.2f";
	}

	@Override
	public double [][] getResult(int percentage){
		return this.value;
	}
	
	@Override
	public String [] getSearchTickBarInfo(int idx) {
		String tmp []= new String[1];
		
		tmp[0] = "PVI:"+String.format(getFormatPattern(), this.value[0][idx]);
	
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
		return "PVI";
	}
}
