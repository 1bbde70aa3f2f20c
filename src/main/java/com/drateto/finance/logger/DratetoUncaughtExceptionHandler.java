/*
 * Default handler that logs an uncaught throwable through the shared LogManager, flushes and
 * closes the log, then passes the throwable on to the handler it replaced.
 */
package com.drateto.finance.logger;

public class DratetoUncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler origin;
	public DratetoUncaughtExceptionHandler(Thread.UncaughtExceptionHandler e) {
		this.origin = e;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogManager log = LogManager.getInstance();
		log.printException(ex);
		log.stopRecord();
		origin.uncaughtException(thread, ex);
	}

}
