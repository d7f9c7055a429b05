package com.obdavex.common.utils;

import java.net.URI;

/**
 * URL helpers.
 */
public class MyUrlUtil {

    /**
     * Resolves "./" and "../" segments of a URL path; a string that is no URI is returned as it is.
     */
    public static String processUrlRelativePath(String url) {
        try {
            return URI.create(url).normalize().toString();
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}
