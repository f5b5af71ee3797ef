/*
 * Lazily creates one cached thread pool on the first request and returns that same pool afterward;
 * the synchronized getter keeps concurrent first calls from creating two.
 */
package com.garnevo.skewer.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceProvider {

    public static ExecutorService sharedThreadPool;

    public static synchronized ExecutorService getSharedThreadPoolExecutor() {
        if (sharedThreadPool == null) {
            sharedThreadPool = Executors.newCachedThreadPool();
        }
        return sharedThreadPool;
    }
}
