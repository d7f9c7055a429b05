/*
 * Chainable page-fetch request with a url and load-wait rules that default to waiting for load for
 * up to 15 seconds. Page capture is on by default, alongside optional scripts, a cookie refresh
 * type and url limit patterns; setters return this through @Accessors(chain = true).
 */
package com.obdavex.kedou.gui.browser.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GetRequest {
    /**
     * 请求url
     */
    private String url;
    /**
     * 等待类型
     */
    private WaitType waitType = WaitType.load;
    /**
     * 最大允许等待时间,单位:秒
     */
    private int waitSeconds = 15;
    /**
     * 根据内容判断页面是否加载完毕
     */
    private String waitPagePattern;
    /**
     * 根据网络请求地址判断页面是否加载完毕
     */
    private String waitUrlPattern;
    /**
     * 是否获取页面内容,默认:获取页面
     */
    private boolean getPage = true;
    /**
     * 执行js
     */
    private List<RequestJs> requestJsList;
    /**
     * cookie刷新类型
     */
    private CookieRefreshTypeEnum cookieRefreshType;
    /**
     * 用于限制加载js,样式等
     */
    private List<String> limitUrlPatterns;

    /**
     * Creates the script list lazily because it starts null, so new
     * GetRequest().addRequestJs(a).addRequestJs(b) yields two entries in order.
     */
    public GetRequest addRequestJs(RequestJs requestJs) {
        if (requestJsList == null) {
            requestJsList = new ArrayList<RequestJs>();
        }
        requestJsList.add(requestJs);
        return this;
    }

}
