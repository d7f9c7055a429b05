package com.obdavex.kedou.gui.browser.model;

/**
 * cookie刷新类型
 */
public enum CookieRefreshTypeEnum {
    /**
     * 动态(有效期比较短)
     */
    dyn,
    /**
     * 静态(有效期时间长)
     */
    sta
}
