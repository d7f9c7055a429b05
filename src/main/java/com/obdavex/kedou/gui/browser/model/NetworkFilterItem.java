/*
 * A media request caught in the browser: its URL and request headers, with chainable Lombok
 * accessors.
 */
package com.obdavex.kedou.gui.browser.model;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 浏览器中匹配到的一条媒体请求
 */
@Data
@Accessors(chain = true)
public class NetworkFilterItem {
    private String url;
    private Map<String, String> headers;
}
