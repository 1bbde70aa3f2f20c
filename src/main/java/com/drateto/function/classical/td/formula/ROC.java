/*
 * Computes a rate-of-change line from a chart's closing prices. setAnalysisCycle must set the
 * period before calculate fills the single result row, which getResult and getSearchTickBarInfo
 * then read.
 */
package com.drateto.function.classical.td.formula;

public class ROC extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	/*************
	 * 
	 * ROC = (收盤價 - n日前收盤價) / n日前收盤價 * 100
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			
			for(int i = cycle[0] ; i < this.diagram.count ; i++){
				// Example with period 12 at i = 20: (close[20] - close[8]) * 100 / close[8].
				// Entries before index 12 stay 0.0.
				value[0][i] = (this.diagram.close[i] - this.diagram.close[i-cycle[0]]) * 100.0 / this.diagram.close[i-cycle[0]];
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
		
		tmp[0] = "ROC"+cycle[0]+":"+String.format(getFormatPattern(), this.value[0][idx]);
	
		return tmp;
	}
	
	@Override
	public int getLineCount(){
		return 1;
	}
	
	@Override
	public int[] getAnalysisCycle() {
		return this.cycle;
	}
	
	@Override
	public void setAnalysisCycle(final int fid , int[] p){
		if(p==null){
			// With no periods given, a period of 12 bars is used.
			this.cycle = new int[]{12};
			return;
		}
		
		for(int i = 0 ;i < p.length ; i++){
			// Entries of zero or less become 1 in the caller's own array, and that same array is
			// then kept as the cycle.
			if(p[i]<=0)
				p[i] = 1;
		}
		
		this.cycle = p;
	}

	
	@Override
	public String getName() {
		return "ROC";
	}
}
