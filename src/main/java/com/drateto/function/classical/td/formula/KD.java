package com.drateto.function.classical.td.formula;

/**
 * Computes stochastic K and D lines from a lookback window in cycle[0] and smoothing periods in
 * cycle[1] and cycle[2]. Both lines carry across bars in the locals k and d, which are seeded at
 * 50 on every calculate, so each value depends on all earlier bars. LongTerm inherits all of this
 * unchanged.
 */
public class KD extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	
	/*************
	 * 
	 * RSV = (收盤價 - n日內最低價) / (n日內最高價 - n日內最低價) * 100
	 * K = 前日K * (k週期-1)/k週期 + RSV/k週期
	 * D = 前日D * (d週期-1)/d週期 + K/d週期
	 * 無前一日K、D值時以50代替
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			double k = 50, d = 50;
			
			// The first value appears at bar cycle[0]-1, when a full window exists; earlier bars
			// stay 0 in both lines.
			for(int i = cycle[0]-1 ; i < this.diagram.count ; i++){
				double maxH = Double.MIN_VALUE;
				double minL = Double.MAX_VALUE;
				for(int j = 0 ; j < cycle[0] ; j++){
					if(maxH < this.diagram.hi[i-j])
						maxH = this.diagram.hi[i-j];
					if(minL > this.diagram.low[i-j])
						minL = this.diagram.low[i-j];
				}
				// A flat window gives RSV 0 rather than dividing by zero.
				double rsv = (maxH > minL) ? ((this.diagram.close[i] - minL) * 100.0) / (maxH - minL) : 0;
				// Example with cycle 9, 3, 3, starting from k = 50 with RSV 80: k becomes 50*2/3 +
				// 80/3 = 60, then d becomes 50*2/3 + 60/3 = 53.33.
				k = k * (cycle[1]-1) / cycle[1] + rsv / cycle[1];
				d = d * (cycle[2]-1) / cycle[2] + k / cycle[2];
				value[0][i] = k;
				value[1][i] = d;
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
		
		tmp[0] = "K"+cycle[0]+":"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[1] = "D"+cycle[0]+":"+String.format(getFormatPattern(), this.value[1][idx]);
	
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
		// Null selects 9, 3 and 3; otherwise non-positive entries in the caller's array become 1,
		// which also keeps the smoothing divisors nonzero.
		if(p==null){
			this.cycle = new int[]{9,3,3};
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
		return "KD";
	}
}
