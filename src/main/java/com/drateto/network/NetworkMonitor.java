/*
 * Calls doAction() on every registered IMonitorAction in turn on one background thread, then
 * sleeps 300 ms and repeats until stop() sets the flag.
 */
package com.drateto.network;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NetworkMonitor implements Runnable {
	private Thread thread;
	private volatile boolean stop;
	boolean verbose;
	private ArrayList<IMonitorAction> queue = new ArrayList<IMonitorAction>(5);


	/**
	 * Access to the list is synchronized on the list itself, so adding waits while run() iterates.
	 */
	public void addActionListener(IMonitorAction monitorAction) {
		synchronized (queue) {
			queue.add(monitorAction);
		}
	}

	@Override
	public void run() {
		verbose = Logger.level>0;
		while (!stop) {
			try {
				if(queue != null){
					synchronized (queue) {
						// The lock is held for the whole pass, so a slow action also delays
						// registration; an exception from one action skips the rest of that pass.
						for(int i=0;i<queue.size();i++){
							queue.get(i).doAction();
						}
					}
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
				if(verbose){
					Logger.L("NetworkMonitor Error!");
				}
				

			}
			try {
				TimeUnit.MILLISECONDS.sleep(300);
			} catch (InterruptedException i) {
				i.printStackTrace();
			}
		}
	}

	public void start() {
		// thread is never reset, so calling start() again after stop() does not launch a new loop.
		if (thread == null) {
			stop = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() {
		stop = true;
	}
}
