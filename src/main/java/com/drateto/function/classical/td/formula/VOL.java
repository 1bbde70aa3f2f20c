package com.drateto.function.classical.td.formula;

public class VOL extends BaseFormula{
	private double [][] value;
	private int [] cycle;
	
	/*******
	 * 
	 * volume = sum(i=0..n)(v)/n;
	 * 即量平均值
	 * n值由setAnalysisCycle設定
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[3][this.diagram.count];
			// The window sum is a double, so large volumes keep their precision before the average is
			// stored.
			double sum;
			
			for(int i = 0 ; i< getLineCount() ; i++){
				// The first average lands at index cycle[i]-1, the first bar with a full window;
				// earlier bars stay 0, and a period of 0 or less leaves the whole row 0.
				int tick = cycle[i]-1;
				
				if(tick>=0){
					while(tick<diagram.count ){
						sum = 0;
						// Each window is summed afresh, so a period costs period * count
						// additions; e.g. period 5 at tick 4 averages volumes 0..4.
						for(int j=0; j<cycle[i] ; j++){
							sum = sum + this.diagram.volume[tick-j];
						}
						
						value[i][tick] = sum / cycle[i];
						tick++;
					}
				}
			}
			
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	protected String getFormatPattern(){
		return null;
	}
	
	@Override
	public double [][] getResult(int percentage){
		return this.value;
	}
	
	@Override
	public String [] getSearchTickBarInfo(int idx){
		String tmp [] = new String[3];
		
		tmp[0] = cycle[0]+"T:"+String.format("%1.2f", this.value[0][idx]);
		tmp[1] = cycle[1]+"T:"+String.format("%1.2f", this.value[1][idx]);
		tmp[2] = cycle[2]+"T:"+String.format("%1.2f", this.value[2][idx]);
		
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
	public void setAnalysisCycle(int fid , int[] p){
		if(p==null){
			// Default periods depend on fid when none are given; a supplied array is kept as is,
			// with no check on its values.
			if(fid==5){
				this.cycle = new int[]{4,8,13};
			}else if(fid == 6){
				this.cycle = new int[]{3,6,12};
			}else{
				this.cycle = new int[]{5,10,22};
			}
		}else{
			this.cycle = p;
		}
	}

	@Override
	public String formatTWStyle(double value){
		// Volume is shown as a whole number, dropping the fraction of the average.
		return Integer.toString((int)value);
	}
	
	@Override
	public int getDiagramLimitMode(){
		return 2;
	}
	
	@Override
	public String formatTDValue(double value){
		return formatTWStyle(value);
	}
	
	@Override
	public String getName() {
		return "VOL";
	}
}
