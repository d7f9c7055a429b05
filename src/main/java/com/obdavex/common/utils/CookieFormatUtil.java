package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;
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
        List<String> pairs = new ArrayList<>();
        if (isJsonArray(cookie)) {
            for (JSONObject item : JSONUtil.parseArray(cookie.trim()).jsonIter()) {
                pairs.add(item.getStr("name") + "=" + item.getStr("value", ""));
            }
        } else {
            for (String pair : StrUtil.split(StrUtil.nullToEmpty(cookie), ';', true, true)) {
                pairs.add(pair);
            }
        }
        return String.join("; ", pairs);
    }

    /**
     * One tab-separated line per cookie: domain, include subdomains, path, secure, expiry (seconds, 0 for a
     * session cookie), name, value. A plain string names no domain, so it is returned as given (trimmed).
     */
    public static String toNetscape(String cookie) {
        if (!isJsonArray(cookie)) {
            return StrUtil.trim(cookie);
        }
        StringBuilder builder = new StringBuilder("# Netscape HTTP Cookie File\n");
        for (JSONObject item : JSONUtil.parseArray(cookie.trim()).jsonIter()) {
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

    private static boolean isJsonArray(String cookie) {
        return JSONUtil.isTypeJSONArray(StrUtil.trim(cookie));
    }
}
