/*
 * Three event kinds: request header, response header and fetched data.
 */
package com.obdavex.kedou.gui.browser.model;

public enum EventTypeEnum {
    REQUEST_HEADER,
    RESPONSE_HEADER,
    GET_DATA,
    ;
}
