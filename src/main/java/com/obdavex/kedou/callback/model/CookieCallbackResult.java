package com.obdavex.kedou.callback.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The cookie check result in a callback; cookie is a JSON array of browser cookies or an {@code a=b; c=d} string.
 */
@Data
@Accessors(chain = true)
public class CookieCallbackResult {
    private boolean valid;
    private boolean cookieSaved;
    private String cookie;
    private String message;
}
