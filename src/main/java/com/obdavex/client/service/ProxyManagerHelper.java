package com.obdavex.client.service;

import com.obdavex.client.util.ConfigUtil;

/**
 * Applies the proxy settings to the program's HTTP(S) calls; ffmpeg takes {@link #getProxyUrl()} as -http_proxy.
 */
public class ProxyManagerHelper {

    public static void setProxy() {
        ConfigUtil config = ConfigUtil.getInstance();
        for (String scheme : new String[]{"http", "https"}) {
            if (config.isProxyEnabled()) {
                System.setProperty(scheme + ".proxyHost", config.getProxyHost());
                System.setProperty(scheme + ".proxyPort", String.valueOf(config.getProxyPort()));
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    /**
     * @return http://host:port when the proxy is on, else null
     */
    public static String getProxyUrl() {
        ConfigUtil config = ConfigUtil.getInstance();
        return config.isProxyEnabled() ? "http://%s:%d".formatted(config.getProxyHost(), config.getProxyPort()) : null;
    }
}
