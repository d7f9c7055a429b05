/*
 * Holds one saveCookie flag; Lombok @Data generates its getter and setter.
 */
package com.obdavex.kedou.callback.model;

import lombok.Data;

@Data
public class CookieMonitorParam {
    private boolean saveCookie;
}
