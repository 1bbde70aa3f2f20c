/*
 * Computes three volume ratio lines, each comparing volume on rising, falling and unchanged closes
 * over a trailing window whose length comes from cycle. setAnalysisCycle must run before
 * calculate, and the display methods read cycle[0..2] and the value rows that calculate fills.
 */
package com.drateto.function.classical.td.formula;

public class VR extends BaseFormula{
	private int [] cycle;
	private double [][] value;
	/******************
	 * 
	 * (vu+(vb/2)) * 100 / (vd+(vb/2))
	 * vu = 過去x期上漲日，為收盤較前日收盤大，成交量之和
	 * vd = 過去x期下跌日，為收盤較前日收盤小，成交量之和
	 * vb = 過去x期平盤日，為收盤與前日收盤相等，成交量之和
	 * x = 天數
	 * 
	 * 本指標屬成交量為依據
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[3][this.diagram.count];
			
			double vu;
			double vd;
			double vb;
			
			for(int i = 0 ; i< getLineCount() ; i++){
				int tick = cycle[i]-1;
				
				// A period below 2 leaves its row at 0.
				if(tick>0){
					while(tick<diagram.count){
						vu = 0;
						vd = 0;
						vb = 0;
						
						for(int j = 0 ; j < cycle[i] ; j++){
							int count = tick - j;
							
							// Index 0 has no previous close and is skipped, so the first window,
							// ending at cycle[i]-1, counts only cycle[i]-1 changes.
							if(count>0){
								if(this.diagram.close[count] > this.diagram.close[count-1]){
									vu = vu + this.diagram.volume[count];
								}else if(this.diagram.close[count] < this.diagram.close[count-1]){
									vd = vd + this.diagram.volume[count];
								}else{
									vb = vb + this.diagram.volume[count];
								}
							}
						}
						
						// With no falling or unchanged volume the bar keeps 0 rather than dividing
						// by zero; for vu=300, vd=100 and vb=200 the value is
						// (300+100)*100/(100+100) = 200.
						if(vd > 0  ||  vb > 0)
							value[i][tick] = (vu + (vb / 2)) * 100 / (vd + (vb / 2));
						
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
		return "%1.3f";
	}
	
	@Override
	public double [][] getResult(int percentage){
		return this.value;
	}
	
	@Override
	public String [] getSearchTickBarInfo(int idx){
		String tmp [] = new String[3];
		
		tmp[0] = cycle[0]+":"+String.format(getFormatPattern(), this.value[0][idx])+"%";
		tmp[1] = cycle[1]+":"+String.format(getFormatPattern(), this.value[1][idx])+"%";
		tmp[2] = cycle[2]+":"+String.format(getFormatPattern(), this.value[2][idx])+"%";
		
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
			this.cycle = new int[]{10,15,25};
		}else{
			this.cycle = p;
		}
	}

	@Override
	public String getName() {
		return "VR";
	}
}
