/*
 * Reads the cookie callback settings from ConfigUtil and turns them into the callback URL, the
 * header map a sender must include, and a text snippet of urlParseParam.callback settings for
 * EagleEge. Settings captures the config values once, so each builder works from one set of
 * values, and the ConfigUtil overloads just wrap it. parseHeaders is shared with the auth
 * validator, so the headers written into the snippet come from the same JSON the validator checks.
 */
package com.obdavex.kedou.callback;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.obdavex.client.util.ConfigUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cookie 回调服务配置解析与 EagleEge 接入片段生成。
 */
public final class CookieCallbackConfigHelper {

    /**
     * Fields mirror the config getters one to one; nothing is normalized here, so path and host
     * may still be blank or untrimmed.
     */
    public record Settings(int port,
                           String path,
                           String publicHost,
                           String username,
                           String password,
                           String secret,
                           String headersJson) {

        public static Settings from(ConfigUtil config) {
            return new Settings(
                    config.getCookieCallbackHttpPort(),
                    config.getCookieCallbackPath(),
                    config.getCookieCallbackPublicHost(),
                    config.getCookieCallbackUsername(),
                    config.getCookieCallbackPassword(),
                    config.getCookieCallbackSecret(),
                    config.getCookieCallbackHeaders()
            );
        }
    }

    private CookieCallbackConfigHelper() {
    }

    /**
     * A blank path yields the default; otherwise the path is trimmed, given a leading slash, and
     * stripped of one trailing slash. For example " cb/ " becomes "/cb", "cb//" becomes "/cb/",
     * and "/" stays "/".
     */
    public static String normalizePath(String path) {
        if (StrUtil.isBlank(path)) {
            return "/api/monitor/cookie/callback";
        }
        String normalized = path.trim();
        if (!normalized.startsWith("/")) {
            normalized = "/" + normalized;
        }
        if (normalized.length() > 1 && normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    public static String buildCallbackUrl(ConfigUtil config) {
        return buildCallbackUrl(Settings.from(config));
    }

    public static String buildCallbackUrl(Settings settings) {
        String host = StrUtil.blankToDefault(settings.publicHost(), "127.0.0.1").trim();
        String path = normalizePath(settings.path());
        return "http://" + host + ":" + settings.port() + path;
    }

    /**
     * Every path returns a new mutable LinkedHashMap, so callers may add to it. Keys and values go
     * through String.valueOf, and entries with a null key or null value are dropped, so a JSON
     * null header is omitted.
     */
    public static Map<String, String> parseHeaders(String headersJson) {
        if (StrUtil.isBlank(headersJson)) {
            return new LinkedHashMap<>();
        }
        Map<?, ?> raw = JSONUtil.toBean(headersJson.trim(), Map.class);
        Map<String, String> headers = new LinkedHashMap<>();
        if (raw == null) {
            return headers;
        }
        raw.forEach((key, value) -> {
            if (key != null && value != null) {
                headers.put(String.valueOf(key), String.valueOf(value));
            }
        });
        return headers;
    }

    public static Map<String, String> buildEagleEgeHeaders(ConfigUtil config) {
        return buildEagleEgeHeaders(Settings.from(config));
    }

    /**
     * callback headers: configured headers plus secret and basic auth, unless already set
     */
    public static Map<String, String> buildEagleEgeHeaders(Settings settings) {
        Map<String, String> headers = new LinkedHashMap<>(parseHeaders(settings.headersJson()));
        if (StrUtil.isNotBlank(settings.secret())) {
            headers.putIfAbsent("X-Callback-Secret", settings.secret());
        }
        if (StrUtil.isNotBlank(settings.username())) {
            String token = settings.username() + ":" + StrUtil.nullToEmpty(settings.password());
            // Username "u" with a null password gives the token "u:", which is sent as "Basic
            // dTo=". This matches what the validator decodes and compares.
            headers.putIfAbsent("Authorization", "Basic " + Base64.encode(token, StandardCharsets.UTF_8));
        }
        return headers;
    }

    public static String buildEagleEgeConfigSnippet(ConfigUtil config) {
        return buildEagleEgeConfigSnippet(Settings.from(config));
    }

    /**
     * The output is three lines: the enable flag, the URL, and the headers as a JSON object. An
     * empty header map is written as the literal {}.
     */
    public static String buildEagleEgeConfigSnippet(Settings settings) {
        StringBuilder builder = new StringBuilder();
        builder.append("urlParseParam.callback = true\n");
        builder.append("urlParseParam.callbackConfig.url = ")
                .append(buildCallbackUrl(settings))
                .append('\n');
        Map<String, String> headers = buildEagleEgeHeaders(settings);
        if (headers.isEmpty()) {
            builder.append("urlParseParam.callbackConfig.headers = {}\n");
        } else {
            builder.append("urlParseParam.callbackConfig.headers = ")
                    .append(JSONUtil.toJsonStr(headers))
                    .append('\n');
        }
        return builder.toString();
    }
}
