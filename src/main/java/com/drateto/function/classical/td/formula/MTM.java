package com.drateto.function.classical.td.formula;

/**
 * Computes momentum, the close minus the close cycle[0] bars earlier, in the first line. The
 * second line is a cycle[1]-bar simple average of that momentum. The second loop reads values the
 * first loop wrote, so the loops must run in this order.
 */
public class MTM extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	/*************
	 * 
	 * MTM = 收盤價 - n日前收盤價
	 * MA = MTM 的m日平均
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[getLineCount()][this.diagram.count];
			
			// Bars before cycle[0] have no earlier close and stay 0.
			for(int i = cycle[0] ; i < this.diagram.count ; i++){
				value[0][i] = this.diagram.close[i] - this.diagram.close[i-cycle[0]];
			}
			// The average starts where every value in its window is a real momentum.
			for(int i = cycle[0] + cycle[1] - 1 ; i < this.diagram.count ; i++){
				// With cycle 10 and 10, momentum starts at bar 10 and the average at bar 19,
				// covering bars 10 to 19.
				double sum = 0;
				for(int j = 0 ; j < cycle[1] ; j++){
					sum += value[0][i-j];
				}
				value[1][i] = sum / cycle[1];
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
		
		tmp[0] = "MTM"+cycle[0]+":"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[1] = "MA"+cycle[1]+":"+String.format(getFormatPattern(), this.value[1][idx]);
	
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
		// Null selects 10 and 10; otherwise non-positive entries are raised to 1 in the caller's
		// array.
		if(p==null){
			this.cycle = new int[]{10,10};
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
		return "MTM";
	}
}
