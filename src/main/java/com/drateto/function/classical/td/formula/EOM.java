package com.drateto.function.classical.td.formula;

/**
 * Computes ease of movement. Each bar first gets an em value, the midpoint change scaled by range
 * over volume. An n-bar simple average of em then forms the single output line. calculate needs
 * cycle from setAnalysisCycle, and em is a local array rebuilt on every call.
 */
public class EOM extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	/*************
	 * 
	 * EM = ((最高+最低)/2 - (前日最高+前日最低)/2) / (成交量 / (10000 * (最高-最低)))
	 * EOM = EM 的n日平均
	 * 最高等於最低時 EM 為 0；成交量為 0 時以 1/(10000*(最高-最低)) 為分母
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			double [] em = new double[this.diagram.count];
			
			// Bar 0 has no predecessor, so em[0] stays 0; the first average at i = cycle[0] covers
			// bars 1 to cycle[0] and never uses it.
			for(int i = 1 ; i < this.diagram.count ; i++){
				double range = this.diagram.hi[i] - this.diagram.low[i];
				double move = ((this.diagram.hi[i] + this.diagram.low[i]) / 2) - ((this.diagram.hi[i-1] + this.diagram.low[i-1]) / 2);
				if(range == 0){
					em[i] = 0;
				}else if(this.diagram.volume[i] == 0){
					// Zero volume is treated as a volume of 1: a move of 2 with a range of 0.5
					// gives 2 / (1/5000) = 10000.
					em[i] = move / (1 / (10000 * range));
				}else{
					em[i] = move / (this.diagram.volume[i] / (10000 * range));
				}
				// An average is written only once the window is full of bars that have a
				// predecessor; earlier bars stay 0.
				if(i >= cycle[0]){
					double sum = 0;
					for(int j = 0 ; j < cycle[0] ; j++){
						sum += em[i-j];
					}
					value[0][i] = sum / cycle[0];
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
		String tmp []= new String[1];
		
		tmp[0] = cycle[0]+"EOM:"+String.format(getFormatPattern(), this.value[0][idx]);
	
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
	public String getName() {
		return "EOM";
	}
}
