package com.obdavex.kedou.callback.model;

import com.obdavex.client.model.UrlParseParam;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The JSON body POSTed to the cookie callback; taskId + callbackTime identify one delivery.
 */
@Data
@Accessors(chain = true)
public class CookieCallbackPayload {
    private String taskId;
    private String callbackTime;
    /**
     * VideoHostEnum name of the platform
     */
    private String host;
    private UrlParseParam urlParseParam;
    private CookieCallbackResult result;
}
