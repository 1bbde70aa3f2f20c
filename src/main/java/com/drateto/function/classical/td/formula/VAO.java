/*
 * Derives one volume-weighted line from where each bar closes within its high-low range. It has no
 * period, so calculate reads the bars directly and the cycle methods store nothing.
 */
package com.drateto.function.classical.td.formula;

import com.drateto.variable.utility.MathUtility;

public class VAO extends BaseFormula{
	private double [][] value;
	
	/**********
	 * 
	 * val = vol * ((2*c-l-h)/(h-l))
	 * VAO = 指標
	 * 本身並無特定週期紀律
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			
			for(int i = 0 ; i<this.diagram.count ; i++){
				// A bar with no range would divide by zero, so it gets 0.
				if(this.diagram.low[i] == this.diagram.hi[i]){
					value[0][i] = 0;
				}else{
					double a = MathUtility.sub(MathUtility.mul(this.diagram.close[i],2),this.diagram.low[i]);
					double s = MathUtility.sub(a,this.diagram.hi[i]);
					double b = MathUtility.sub(this.diagram.hi[i],this.diagram.low[i]);
					double v = MathUtility.div(s,b);
				
					// The ratio (2c-l-h)/(h-l) runs from -1 at the low to +1 at the high; with
					// h=12, l=8, c=11 and volume 100 it is (22-20)/4 = 0.5, giving 50.
					value[0][i] = MathUtility.mul(v,this.diagram.volume[i]);
				}
			}
			
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	protected String getFormatPattern() {
		return "%1.2f";
	}
	
	@Override
	public double [][] getResult(int percentage){
		return this.value;
	}
	
	@Override
	public String [] getSearchTickBarInfo(int idx) {
		String tmp []= new String[1];
		
		tmp[0] = "VAO:"+String.format(getFormatPattern(), this.value[0][idx]);
	
		return tmp;
	}
	
	/**********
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
	public int getLineCount(){
		return 1;
	}
	
	@Override
	public String getName() {
		return "VAO";
	}
}
