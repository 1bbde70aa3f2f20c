/*
 * Computes a percent range oscillator over the single period in cycle[0], plus a mirrored second
 * row. getResult and getSearchTickBarInfo read both rows back after setAnalysisCycle and calculate
 * have run.
 */
package com.drateto.function.classical.td.formula;

public class WMSR extends BaseFormula{
	private int [] cycle;
	private double [][] value;
	
	/********
	 * 威池-百分率隨機指標
	 * 2線 = -(1線 + 100)
	 * 
	 * %R = ((Ndays' highest high - today's close) / (Ndays' highest high - Ndays' lowest low)) *-100
	 * Ndays' lowest low = lowest low of selected previous Ndays;
	 * Ndays' highest high = highest high of selected previous Ndays
	 * 
	 * value = 0~(-100);
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[2][this.diagram.count];

			// Each bar from cycle[0]-1 onward scans the cycle[0] bars ending at it for the highest
			// high and lowest low; earlier bars stay 0.
			for(int i = cycle[0]-1 ; i < this.diagram.count ; i++){
				double high = 0 , low = Double.MAX_VALUE;

				for(int j=0 ; j < cycle[0] ; j++){
					if(this.diagram.hi[i-j] > high)
						high = this.diagram.hi[i-j];
					if(this.diagram.low[i-j] < low)
						low = this.diagram.low[i-j];
				}

				// A window with no range would divide by zero, so it leaves both rows 0; with high
				// 20, low 10 and close 17.5, row 0 is 2.5*-100/10 = -25 and row 1 is -(-25+100) =
				// -75.
				if(high != low){
					value[0][i] = (high - this.diagram.close[i]) * -100 / (high - low);
					value[1][i] = -1 * (value[0][i] + 100);
				}
			}
			
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	protected String getFormatPattern(){
		return "%1.3f";
	}
	
	@Override
	public double [][] getResult(int percentage){
		return this.value;
	}
	
	@Override
	public String [] getSearchTickBarInfo(int idx){
		String tmp [] = new String[3];
		
		tmp[0] = cycle[0]+":"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[1] = "TW:"+String.format(getFormatPattern(), this.value[1][idx]);
		tmp[2] = "NO";
		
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
	public void setAnalysisCycle(int fid , int[] p){
		if(p==null){
			this.cycle = new int[]{9};
		}else{
			this.cycle = p;
		}
	}

	@Override
	public int getDiagramLimitMode(){
		return 1;
	}
	
	@Override
	public String getName() {
		return "WMSR";
	}
}
