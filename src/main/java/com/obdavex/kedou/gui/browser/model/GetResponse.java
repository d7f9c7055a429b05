/*
 * Result of a page fetch: the final url after redirects, the page text, and cookies in both
 * name=value header form and Netscape file form.
 */
package com.obdavex.kedou.gui.browser.model;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GetResponse {
    /**
     * 目标url(经过302转向后的最后一个)
     */
    private String destUrl;
    /**
     * 得到的页面内容
     */
    private String page;
    /**
     * cookie内容=name1=value1;name2=value2...这种格式
     */
    private String cookie;
    /**
     * Cookie内容=netscape cookie文件格式
     */
    private String netscapeCookie;

    /**
     * Leaves every field null so values can be set through the chained setters.
     */
    public GetResponse() {
    }

    public GetResponse(String destUrl, String page, String cookie, String netscapeCookie) {
        this.destUrl = destUrl;
        this.page = page;
        this.cookie = cookie;
        this.netscapeCookie = netscapeCookie;
    }
}
