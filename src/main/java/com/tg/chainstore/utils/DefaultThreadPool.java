/*
 * Shares one pool of five threads: getInstance creates it once under the class lock, and tasks
 * beyond five running ones wait in the queue.
 */
package com.tg.chainstore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class DefaultThreadPool {

    private static DefaultThreadPool instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(5);

    public static synchronized DefaultThreadPool getInstance() {
        if (instance == null) {
            instance = new DefaultThreadPool();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
