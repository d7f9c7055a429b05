/*
 * Two browser task kinds: fetching a page, or filtering network requests.
 */
package com.obdavex.kedou.gui.browser.model;

public enum BrowserTaskTypeEnum {
    /**
     * 获取页面
     */
    GET_PAGE,
    /**
     * 网络过滤
     */
    NETWORK_FILTER
}
