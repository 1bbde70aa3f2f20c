/*
 * Computes the directional movement index as three lines, +DI, -DI and ADX, from the single period
 * in cycle[0], which setAnalysisCycle must set first. calculate carries the smoothed true range
 * and directional movements forward in local variables, so each bar depends on all the earlier
 * ones. getResult exposes the whole array.
 */
package com.drateto.function.classical.td.formula;

public class DMI extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	
	/*************
	 * 
	 * TR = max(最高-最低, 最高-前日收盤, 前日收盤-最低)
	 * +DM = 最高-前日最高 (大於0且大於 前日最低-最低 時)，-DM = 前日最低-最低 (大於0且大於 最高-前日最高 時)
	 * 以n日平均為起點，其後以 (前值*(n-1)+當日值)/n 平滑
	 * +DI = +DM*100/TR，-DI = -DM*100/TR
	 * DX = |+DI - -DI| * 100 / (+DI + -DI)，ADX = DX 的平滑值，自 2n 起
	 */
	@Override
	public boolean calculate() {
		try{
			int n = cycle[0];
			value = new double[getLineCount()][this.diagram.count];
			double tr = 0, pdm = 0, mdm = 0;
			
			// The loop starts at n because the seed window reaches back to bar 1 and compares each
			// bar with its predecessor; bars 0 to n-1 stay 0 in every line.
			for(int i = n ; i < this.diagram.count ; i++){
				if(i == n){
					tr = 0;
					pdm = 0;
					mdm = 0;
					// Seed example with n = 14 at i = 14: k runs from 14 down to 1, summing 14
					// one-bar moves before averaging.
					for(int k = i ; k > i - n ; k--){
						double priceVar = Math.max(this.diagram.hi[k] - this.diagram.low[k], 0);
						priceVar = Math.max(this.diagram.hi[k] - this.diagram.close[k-1], priceVar);
						priceVar = Math.max(this.diagram.close[k-1] - this.diagram.low[k], priceVar);
						tr += priceVar;
						double up = this.diagram.hi[k] - this.diagram.hi[k-1];
						double down = this.diagram.low[k-1] - this.diagram.low[k];
						// When up equals down, neither side counts, because both tests are strict.
						if(up > 0 && up > down)
							pdm += up;
						if(down > 0 && up < down)
							mdm += down;
					}
					tr = tr / n;
					pdm = pdm / n;
					mdm = mdm / n;
				}else{
					double priceVar = Math.max(this.diagram.hi[i] - this.diagram.low[i], 0);
					priceVar = Math.max(this.diagram.hi[i] - this.diagram.close[i-1], priceVar);
					priceVar = Math.max(this.diagram.close[i-1] - this.diagram.low[i], priceVar);
					tr = (tr * (n-1) + priceVar) / n;
					double up = this.diagram.hi[i] - this.diagram.hi[i-1];
					double down = this.diagram.low[i-1] - this.diagram.low[i];
					// On a bar with no qualifying move, the old value still decays by (n-1)/n;
					// with n = 14, a +DM of 1.4 drops to 1.3.
					pdm = (up > 0 && up > down) ? (pdm * (n-1) + up) / n : pdm * (n-1) / n;
					mdm = (down > 0 && up < down) ? (mdm * (n-1) + down) / n : mdm * (n-1) / n;
				}
				// A zero true range gives 0 here instead of dividing by zero.
				value[0][i] = tr > 0 ? pdm * 100 / tr : 0;
				value[1][i] = tr > 0 ? mdm * 100 / tr : 0;
				
				// ADX
				if(i == 2 * n){
					double sum = 0;
					for(int p = i ; p > i - n ; p--){
						// When both DI values are 0, that bar's DX counts as 0.
						sum += (value[0][p] + value[1][p]) > 0 ? Math.abs(100 * (value[0][p] - value[1][p]) / (value[0][p] + value[1][p])) : 0;
					}
					value[2][i] = sum / n;
				}else if(i > 2 * n){
					double dx = (value[0][i] + value[1][i]) > 0 ? Math.abs(100 * (value[0][i] - value[1][i]) / (value[0][i] + value[1][i])) : 0;
					// Reads the previous ADX, which already exists because the i == 2n branch ran
					// on an earlier pass.
					value[2][i] = (value[2][i-1] * (n-1) + dx) / n;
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
		
		tmp[0] = "+DI:"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[1] = "-DI:"+String.format(getFormatPattern(), this.value[1][idx]);
		tmp[2] = "ADX:"+String.format(getFormatPattern(), this.value[2][idx]);
	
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
		if(p==null){
			this.cycle = new int[]{14};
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
		return "DMI";
	}
}
