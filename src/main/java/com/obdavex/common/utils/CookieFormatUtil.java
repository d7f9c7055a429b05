package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a cookie (a JSON array of browser cookies with name, value, domain, path, expiry, secure;
 * or a plain {@code a=b; c=d} string) to a request header value or to Netscape cookie-file text.
 */
public final class CookieFormatUtil {

    private CookieFormatUtil() {
    }

    /**
     * @return {@code name=value; name2=value2}
     */
    public static String toHeader(String cookie) {
        JSONArray cookies = browserCookies(cookie);
        if (cookies == null) {
            return String.join("; ", StrUtil.split(StrUtil.nullToEmpty(cookie), ';', true, true));
        }
        List<String> pairs = new ArrayList<>();
        for (JSONObject item : cookies.jsonIter()) {
            pairs.add(item.getStr("name") + "=" + item.getStr("value", ""));
        }
        return String.join("; ", pairs);
    }

    /**
     * One tab-separated line per cookie: domain, include subdomains, path, secure, expiry (seconds, 0 for a
     * session cookie), name, value. A plain string names no domain, so it is returned as given (trimmed).
     */
    public static String toNetscape(String cookie) {
        JSONArray cookies = browserCookies(cookie);
        if (cookies == null) {
            return StrUtil.trim(cookie);
        }
        StringBuilder builder = new StringBuilder("# Netscape HTTP Cookie File\n");
        for (JSONObject item : cookies.jsonIter()) {
            String domain = item.getStr("domain", "");
            Double expiry = item.getDouble("expiry");
            builder.append(String.join("\t", domain,
                    domain.startsWith(".") ? "TRUE" : "FALSE",
                    item.getStr("path", "/"),
                    item.getBool("secure", false) ? "TRUE" : "FALSE",
                    String.valueOf(expiry == null ? 0 : expiry.longValue()),
                    item.getStr("name"),
                    item.getStr("value", ""))).append('\n');
        }
        return builder.toString();
    }

    /**
     * @return the browser cookies, or null when the cookie is not a JSON array
     */
    private static JSONArray browserCookies(String cookie) {
        String text = StrUtil.trim(cookie);
        return JSONUtil.isTypeJSONArray(text) ? JSONUtil.parseArray(text) : null;
    }
}
