package com.drateto.function.classical.td.formula;

/**
 * Computes the psychological line for two periods, with each output line giving the share of
 * rising closes in its window. calculate reads cycle as set by setAnalysisCycle. Lines past the
 * cycle array's length or past the second line are left at 0.
 */
public class PSY extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	/*************
	 * 
	 * PSY = (n日內上漲天數 / n) * 100
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			
			for(int n = 0 ; n < cycle.length && n < getLineCount() ; n++){
				// Bar k is compared with k - 1, so the first value is at index cycle[n].
				for(int i = cycle[n] ; i < this.diagram.count ; i++){
					int rising = 0;
					// k walks back cycle[n] bars and compares each close with the one before; an
					// unchanged close does not count as rising.
					for(int k = i ; k > i - cycle[n] ; k--){
						if(this.diagram.close[k] > this.diagram.close[k-1])
							rising++;
					}
					// Example with 12: 9 rising bars give 75.
					value[n][i] = rising * 100.0 / cycle[n];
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
		String tmp []= new String[2];
		
		tmp[0] = cycle[0]+":"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[1] = cycle[1]+":"+String.format(getFormatPattern(), this.value[1][idx]);
	
		return tmp;
	}
	
	@Override
	public int getLineCount(){
		return 2;
	}
	
	@Override
	public int[] getAnalysisCycle() {
		return this.cycle;
	}
	
	@Override
	public void setAnalysisCycle(final int fid , int[] p){
		if(p==null){
			// Null selects 12 and 24; otherwise non-positive entries in the caller's array become
			// 1.
			this.cycle = new int[]{12,24};
			return;
		}
		
		for(int i = 0 ;i < p.length ; i++){
			if(p[i]<=0)
				p[i] = 1;
		}
		
		this.cycle = p;
	}

	@Override
	public int getDiagramLimitMode(){
		return 2;
	}
	
	@Override
	public String getName() {
		return "PSY";
	}
}
