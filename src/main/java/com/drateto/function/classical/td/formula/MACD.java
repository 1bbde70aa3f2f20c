package com.drateto.function.classical.td.formula;

/**
 * Computes MACD from a weighted price. Two exponential averages of that price give DIF, a third
 * average smooths DIF into the signal line stored in value, and OSC is DIF minus the signal. Each
 * line lives in its own single-row array, and getResult picks one by its argument. calculate reads
 * cycle, so setAnalysisCycle must run first.
 */
public class MACD extends BaseFormula{
	private double [][] value ;
	private double [][] dif ;
	private double [][] osc ;
	private int [] cycle;
	
	/*************
	 * 
	 * P = (最高 + 最低 + 2 * 收盤) / 4
	 * DIF = EMA(P, 短週期) - EMA(P, 長週期)
	 * MACD = EMA(DIF, 訊號週期)
	 * OSC = DIF - MACD
	 * EMA 權重 2/(n+1)，第一筆以P為起點
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[1][this.diagram.count];
			dif = new double[1][this.diagram.count];
			osc = new double[1][this.diagram.count];
			double ema1 = 0, ema2 = 0;
			// Example with 12 and 26: the weights are 2/13 ≈ 0.154 and 2/27 ≈ 0.074.
			double ema1Factor = 2.0 / (cycle[0] + 1);
			double ema2Factor = 2.0 / (cycle[1] + 1);
			
			for(int i = 0 ; i < this.diagram.count ; i++){
				double p = (this.diagram.hi[i] + this.diagram.low[i] + this.diagram.close[i] * 2) / 4;
				// Seeding both averages with the first price makes DIF start at 0.
				if(i == 0){
					ema1 = p;
					ema2 = p;
				}else{
					ema1 = ema1 + (p - ema1) * ema1Factor;
					ema2 = ema2 + (p - ema2) * ema2Factor;
				}
				dif[0][i] = ema1 - ema2;
				
				if(i == 0){
					// This matches DIF, which is 0 on the first bar because both averages start
					// from the same price.
					value[0][i] = 0;
				}else{
					// Uses the same 2/(n+1) weight with n from cycle[2]; with 9 the weight is 0.2,
					// so a signal of 1 and a DIF of 2 give 1.2.
					value[0][i] = value[0][i-1] + (dif[0][i] - value[0][i-1]) * 2 / (cycle[2] + 1);
				}
				osc[0][i] = dif[0][i] - value[0][i];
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

	/**
	 * 0: MACD 訊號線，1: DIF，2: OSC (DIF - MACD)
	 */
	@Override
	public double [][] getResult(int percentage){
		// Any index other than 1 or 2 returns the signal line.
		if(percentage == 1)
			return this.dif;
		else if(percentage == 2)
			return this.osc;
		return this.value;
	}
	
	@Override
	public String [] getSearchTickBarInfo(int idx) {
		String tmp []= new String[3];
		
		tmp[0] = "DIF:"+String.format(getFormatPattern(), this.dif[0][idx]);
		tmp[1] = "MACD:"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[2] = "OSC:"+String.format(getFormatPattern(), this.osc[0][idx]);
	
		return tmp;
	}
	
	@Override
	public int getLineCount(){
		// Stays 1 because each array that getResult returns has a single row.
		return 1;
	}
	
	@Override
	public int[] getAnalysisCycle() {
		return this.cycle;
	}
	
	@Override
	public void setAnalysisCycle(final int fid , int[] p){
		if(p==null){
			this.cycle = new int[]{12,26,9};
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
		return "MACD";
	}
}
