/*
 * Holds one shared CmdExecutor, set through setCmdExecutor; volatile makes a new value visible to
 * other threads.
 */
package com.obdavex.extractor.extract;

/**
 * 解析器公共组件
 */
public class ExtractorHelper {

    private static volatile CmdExecutor cmdExecutor;

    public static void setCmdExecutor(CmdExecutor executor) {
        cmdExecutor = executor;
    }
}
