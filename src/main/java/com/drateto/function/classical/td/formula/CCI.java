/*
 * Computes the commodity channel index for up to three periods at once, one output line per entry
 * in cycle. setAnalysisCycle must run before calculate, because calculate reads cycle. calculate
 * fills value, which getResult returns whole and getSearchTickBarInfo formats for one bar.
 */
package com.drateto.function.classical.td.formula;

public class CCI extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	/*************
	 * 
	 * TP = (最高 + 最低 + 收盤) / 3
	 * MA = TP 的n日平均
	 * MD = |MA(該日) - TP| 的n日平均
	 * CCI = (TP - MA) / (0.015 * MD)，MD 為 0 時 CCI 為 0
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			
			// Both bounds apply: entries beyond the third are ignored, and a shorter cycle array
			// leaves the remaining lines at 0.
			for(int n = 0 ; n < cycle.length && n < getLineCount() ; n++){
				double [] ma = new double[this.diagram.count];
				// The loop starts at the first full window, so earlier bars keep Java's zero fill;
				// with cycle 3, ma[2] averages the typical prices of bars 0, 1 and 2.
				for(int j = cycle[n]-1 ; j < this.diagram.count ; j++){
					for(int k = 0 ; k < cycle[n] ; k++){
						ma[j] += typicalPrice(j-k);
					}
					ma[j] = ma[j] / cycle[n];
				}
				for(int j = cycle[n]-1 ; j < this.diagram.count ; j++){
					double md = 0;
					for(int k = 0 ; k < cycle[n] ; k++){
						// Each deviation is taken from this bar's average ma[j], not from each
						// older bar's own average.
						md += Math.abs(ma[j] - typicalPrice(j-k));
					}
					md = md / cycle[n];
					if(md == 0){
						value[n][j] = 0;
					}else{
						// Example: TP 105, MA 100 and MD 2.5 give 5 / 0.0375 = 133.33.
						value[n][j] = (typicalPrice(j) - ma[j]) / (0.015 * md);
					}
				}
			}
			
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	private double typicalPrice(int i){
		return (this.diagram.hi[i] + this.diagram.low[i] + this.diagram.close[i]) / 3.0;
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
		String tmp []= new String[3];
		
		tmp[0] = cycle[0]+"T:"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[1] = cycle[1]+"T:"+String.format(getFormatPattern(), this.value[1][idx]);
		tmp[2] = cycle[2]+"T:"+String.format(getFormatPattern(), this.value[2][idx]);
	
		return tmp;
	}
	
	@Override
	public int getLineCount(){
		return 3;
	}
	
	@Override
	public int[] getAnalysisCycle() {
		return this.cycle;
	}
	
	@Override
	public void setAnalysisCycle(final int fid , int[] p){
		// Null selects 3, 6 and 12; otherwise non-positive periods are raised to 1 in the caller's
		// own array, which is then stored by reference.
		if(p==null){
			this.cycle = new int[]{3,6,12};
			return;
		}
		
		for(int i = 0 ;i < p.length ; i++){
			if(p[i]<=0)
				p[i] = 1;
		}
		
		this.cycle = p;
	}

	
	@Override
	public String getName() {
		return "CCI";
	}
}
