/*
 * Shares three daemon thread pools across the client, so none of their threads keeps the JVM alive
 * at exit. The wait pool is a cached pool that adds threads as tasks block. The scheduled pool has
 * two threads for periodic jobs. The batch pool runs at most four tasks at once and queues the
 * rest without limit.
 */
package com.obdavex.client.component;

import cn.hutool.core.thread.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全局线程池
 */
public class GlobalExecutor {

    private static final ExecutorService WAIT_EXECUTOR = Executors.newCachedThreadPool(
            ThreadFactoryBuilder.create().setNamePrefix("wait-").setDaemon(true).build());

    private static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(2,
            ThreadFactoryBuilder.create().setNamePrefix("schedule-").setDaemon(true).build());

    /**
     * Core and maximum are both 4 and the queue is unbounded, so no thread beyond the four is ever
     * created and the 60-second keep-alive has nothing to remove.
     */
    private static final ThreadPoolExecutor BATCH_EXECUTOR = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), ThreadFactoryBuilder.create().setNamePrefix("batch-").setDaemon(true).build());

    public static ExecutorService getWaitExecutor() {
        return WAIT_EXECUTOR;
    }

    public static ScheduledExecutorService getScheduledExecutorService() {
        return SCHEDULED_EXECUTOR;
    }

    public static ThreadPoolExecutor getBatchExecutor() {
        return BATCH_EXECUTOR;
    }
}
