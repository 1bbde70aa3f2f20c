/*
 * Holds one real-time sample: minute index, time, price and volume.
 */
package com.drateto.finance.chart.data;

public class InfoMoment{

	public int index;

	public long time;

	public double price;

	public long volume;

	public InfoMoment(int index,long time,double price,long vol) {

		this.index=index;
		this.time=time;
		this.price=price;
		this.volume=vol;


	}

}
