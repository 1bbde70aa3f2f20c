/*
 * Computes relative strength lines over closing prices, one row per configured period. Each row is
 * seeded from plain sums of rises and falls, then smoothed bar by bar. setAnalysisCycle must set
 * the periods before calculate fills value. getResult and getSearchTickBarInfo only read that
 * array afterwards.
 */
package com.drateto.function.classical.td.formula;

public class RSI extends BaseFormula{
	private double [][] value ;
	private int [] cycle;
	/***********
	 * 
	 * RSI = 100 - 100 / [1 + sum(淨上漲) / sum(淨下跌)]
	 * 
	 * 上漲，取收盤價與昨日收盤價差，即淨上漲
	 * 下跌，取昨日收盤價與收盤價差，即淨下跌
	 * 需取一寬度，取n日平均，即盤面選定天數-1起算
	 */
	@Override
	public boolean calculate() {
		try{
			value = new double[3][this.diagram.count];
			
			for(int n = 0 ; n < cycle.length ; n++){
                // A period not shorter than the bar count leaves its whole row at 0, and every bar
                // before index cycle[n] stays 0 as well.
                if(cycle[n] < diagram.count){
                	double sumUp = 0;
                	double sumDown = 0;

                	// The seed sums cycle[n] differences, over closes 0..cycle[n], and is stored at
                	// index cycle[n], the last close it used.
                	for(int i = 0 ; i < cycle[n] ; i++){
                		if(diagram.close[i+1] > diagram.close[i]){
                			sumUp = sumUp + (diagram.close[i+1] - diagram.close[i]);
                		}else if(diagram.close[i+1] < diagram.close[i]){
                			sumDown = sumDown + (diagram.close[i] - diagram.close[i+1]);
                		}
                	}

                	// A seed with neither rise nor fall is the neutral 50; one with no net rise is 0,
                	// and 100 applies only when there were rises and no falls.
                	if(sumUp == 0 && sumDown == 0){
                		value[n][cycle[n]] = 50;
                	}else if(sumUp == 0){
                		value[n][cycle[n]] = 0;
                	}else if(sumDown == 0){
                		value[n][cycle[n]] = 100;
                	}else{
                		value[n][cycle[n]] = (100 - (100 / (1 + (sumUp / sumDown))));
                	}
                	
                	// 取n日平均作為平滑起點
                	sumUp = sumUp / cycle[n];
                	sumDown = sumDown / cycle[n];
                	
                	// Each later bar blends the new change into the running averages as new =
                	// (old*(p-1) + change)/p; with p=2, both averages at 1 and a rise of 2, up =
                	// (1+2)/2 = 1.5 and down = 1/2 = 0.5.
                	for(int i = cycle[n]+1 ; i < diagram.count ; i++){//自cycle[n]+1起
                		if(diagram.close[i] > diagram.close[i-1]){
                			double a = diagram.close[i]-diagram.close[i-1];
                			sumUp = ((sumUp*(cycle[n]-1)) + a ) / cycle[n];
                			sumDown = (sumDown*(cycle[n]-1)) / cycle[n];
                		}else{
                			// An unchanged close also lands here with b = 0, so both averages
                			// decay toward 0.
                			double b = diagram.close[i-1]-diagram.close[i];
                			sumUp = (sumUp*(cycle[n]-1)) / cycle[n];                			
                			sumDown = (sumDown*(cycle[n]-1) + b) / cycle[n];
                		}

                		if(sumUp + sumDown != 0){
                			// up*100/(up+down) equals 100 - 100/(1 + up/down); the averages above
                			// give 150/2 = 75.
                			value[n][i] = (sumUp * 100) / (sumUp + sumDown); 
                		}else{
                			value[n][i] = 50;
                		}

                	}//end for(int i = cycle[n]+1 ; i < diagram.count ; i++)
	            }//end if(cycle[n] < diagram.count)
			}//end for
			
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
		
		// Reads cycle[0..2] and value rows 0..2, giving labels of the form period:value with three
		// decimals.
		tmp[0] = cycle[0]+":"+String.format(getFormatPattern(), this.value[0][idx]);
		tmp[1] = cycle[1]+":"+String.format(getFormatPattern(), this.value[1][idx]);
		tmp[2] = cycle[2]+":"+String.format(getFormatPattern(), this.value[2][idx]);
		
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
			this.cycle = new int[]{6,12,24};
			return;
		}
		
		// Zero or negative periods become 1, written back into the caller's array, which is then
		// kept by reference; a period of 1 makes each value 100 after a rise, 0 after a fall and
		// 50 after an unchanged close.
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
		return "RSI";
	}

}
