/*
 * init sets a 15-second default timeout for Hutool HTTP requests and, through JVM system
 * properties, for connecting and reading on the JDK's URL connections.
 */
package com.obdavex.common.net;

import cn.hutool.http.HttpGlobalConfig;

/**
 * 全局网络设置
 */
public class NetService {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * 设置进程内 HTTP 请求的默认超时
     */
    public static void init() {
        HttpGlobalConfig.setTimeout(TIMEOUT_MILLIS);
        System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(TIMEOUT_MILLIS));
        System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(TIMEOUT_MILLIS));
    }
}
