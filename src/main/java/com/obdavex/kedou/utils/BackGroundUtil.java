/*
 * Hands a Runnable to GlobalExecutor's wait executor, so the caller returns at once.
 */
package com.obdavex.kedou.utils;

import com.obdavex.client.component.GlobalExecutor;

/**
 * 后台执行，避免阻塞界面线程
 */
public class BackGroundUtil {

    public static void doBackGroup(Runnable runnable) {
        GlobalExecutor.getWaitExecutor().execute(runnable);
    }
}
