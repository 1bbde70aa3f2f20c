/*
 * Runs a decaying fling on a single worker thread. The caller sets both speeds, then calls
 * startFling and then scroll. The worker passes shrinking deltas to the listener until 62 steps
 * end or stopFling clears the flag.
 */
package com.drateto.widget.tframe;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TFrameScroller {

	private Object holder;
	/**
	 * Volatile because the UI thread sets and clears it while the worker thread reads it.
	 */
	private volatile boolean isFling;
	private float speed_X;
	private float speed_Y;
	private LinkedBlockingQueue workingQueue;
	private ThreadPoolExecutor threadPool;
	private IScrollListener scrollListener;
	private Runnable drawAnimation = new Runnable() {
		
		@Override
		public void run() {
			while(isFling) {
				synchronized(holder) {
					drawFlingAnimation();
				}
			}
		}
	};
	
	public TFrameScroller() {
		holder = new Object();
		workingQueue = new LinkedBlockingQueue();
		isFling = false;
		threadPool = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS, workingQueue);
	}
	
	private void drawFlingAnimation() {
		// Speeds are pixels per second, so dividing by 1000 and multiplying by 16 gives the move
		// for one 16 ms step. At 1000 px/s the first delta is 16·sqrt(0.984) ≈ 15.9 and the 62nd
		// is 16·sqrt(0.008) ≈ 1.4.
		float t = 16;
		float variableX = (speed_X / 1000) * t;
		float variableY = (speed_Y / 1000) * t;
		float temp = 0;
		for(int i = 0; i < 62; i++) {
			if(!isFling) return;
			temp += 16;
			float tempVariableX = (float)Math.sqrt(1-(temp / 1000)) * variableX;
			float tempVariableY = (float)Math.sqrt(1-(temp / 1000)) * variableY;
				try {
					// X is negated to match the view's drag convention, where a rightward finger
					// gives a negative X delta.
					scrollListener.setupScreen(-tempVariableX, tempVariableY);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		isFling = false;
	}
	
	public void destroyScroller() {
		threadPool.shutdown();
	}
	
	public boolean getFlingStatus() {
		return isFling;
	}
	
	public void scroll() {
		threadPool.execute(drawAnimation);
	}
	
	public void setScrollListener(IScrollListener l) {
		scrollListener = l;
	}
	
	public void setSpeedX(float x) {
		speed_X = x;
	}
	
	public void setSpeedY(float y) {
		speed_Y = y;
	}
	
	public void startFling() {
		isFling = true;
	}
	
	public void stopFling() {
		isFling = false;
	}

}
