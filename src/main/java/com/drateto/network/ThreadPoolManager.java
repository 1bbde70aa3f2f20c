/*
 * Runs network Runnables on one shared cached thread pool, created under the class lock by the
 * first execute call.
 */
package com.drateto.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 網路工作共用的執行緒池
 */
public class ThreadPoolManager {
    private static ExecutorService pool;

    public static synchronized void execute(Runnable runnable) {
        if (pool == null) {
            pool = Executors.newCachedThreadPool();
        }
        pool.execute(runnable);
    }
}
