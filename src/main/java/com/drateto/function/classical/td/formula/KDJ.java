package com.drateto.function.classical.td.formula;

/**
 * Computes K, D and J lines. K and D use the same windowed RSV and smoothing as KD. An optional
 * fourth cycle entry picks the formula for J. k and d are seeded at 50 on every calculate and
 * carried from bar to bar. J is derived from them on each bar and keeps no state of its own.
 */
public class KDJ extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	
	/*************
	 * 
	 * RSV = (收盤價 - n日內最低價) / (n日內最高價 - n日內最低價) * 100
	 * K = 前日K * (k週期-1)/k週期 + RSV/k週期
	 * D = 前日D * (d週期-1)/d週期 + K/d週期
	 * 第四個參數為0時 J = 3K - 2D，否則 J = 3D - 2K
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			double k = 50, d = 50;
			// A cycle array of only three entries selects the 3K - 2D form.
			int formulaType = cycle.length > 3 ? cycle[3] : 0;
			
			// Bars before cycle[0]-1 stay 0 in all three lines.
			for(int i = cycle[0]-1 ; i < this.diagram.count ; i++){
				double hh = Double.MIN_VALUE;
				double ll = Double.MAX_VALUE;
				for(int j = 0 ; j < cycle[0] ; j++){
					if(hh < this.diagram.hi[i-j])
						hh = this.diagram.hi[i-j];
					if(ll > this.diagram.low[i-j])
						ll = this.diagram.low[i-j];
				}
				double rsv = 0;
				// A flat window, where the highest high equals the lowest low, leaves RSV at 0.
				if(hh > ll){
					rsv = (this.diagram.close[i] - ll) * 100 / (hh - ll);
				}
				k = (k * (cycle[1]-1) / cycle[1]) + (rsv / cycle[1]);
				d = (d * (cycle[2]-1) / cycle[2]) + (k / cycle[2]);
				value[0][i] = k;
				value[1][i] = d;
				if(formulaType == 0){
					// Example: k 60 and d 53.33 give J = 180 - 106.67 = 73.33; the other form
					// gives 160 - 120 = 40.
					value[2][i] = 3 * k - 2 * d;
				}else{
					value[2][i] = 3 * d - 2 * k;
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
		String tmp []= new String[3];
		
		tmp[0] = "K:"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[1] = "D:"+String.format(getFormatPattern(), this.value[1][idx]);
		tmp[2] = "J:"+String.format(getFormatPattern(), this.value[2][idx]);
	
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
		// Null selects periods 9, 3 and 3 with J form 0.
		if(p==null){
			this.cycle = new int[]{9,3,3,0};
			return;
		}
		
		// The fourth value picks the J formula and may be 0.
		for(int i = 0 ;i < p.length && i < 3 ; i++){
			if(p[i]<=0)
				p[i] = 1;
		}
		
		this.cycle = p;
	}
	
	@Override
	public String getName() {
		return "KDJ";
	}
}
