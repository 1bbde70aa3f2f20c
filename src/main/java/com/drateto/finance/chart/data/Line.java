/*
 * A straight line kept as one point and a slope; calculateY returns point.y + slope·(x − point.x),
 * or 0 when no point is set.
 */
package com.drateto.finance.chart.data;

public class Line{
	private Point point=null;
	private double slope=0;

	public Line(Point p, double slope) {
		this.point=p;
		this.slope=slope;
	}

	public Line(Point p1, Point p2) {
		point=p1;
		// With equal x values the double division gives an infinite or NaN slope.
		slope=(p1.y-p2.y)/(p1.x-p2.x);
	}
	
	public double calculateY(double x){
		if(point==null)
			return 0;
		else
			return point.y+slope*(x-point.x);
	}

	public Point getPoint() {
		return point;
	}

	public double getSlope() {
		return slope;
	}

	public void setPoint(Point p) {
		point=p;
	}

	public void setSlope(double s) {
		slope=s;
	}

}
