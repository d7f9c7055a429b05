/*
 * Checks an incoming cookie callback's headers against the configured credentials before the
 * receiver acts on it. validate returns null when the request passes or when no username, secret
 * or expected header is configured, and returns a failed "unauthorized" ack otherwise. The checks
 * run in a fixed order: Basic auth, then the shared secret header, then each configured header,
 * and the first mismatch ends the check. Expected headers come from
 * CookieCallbackConfigHelper.parseHeaders, the same JSON used to build the headers a sender is
 * told to include.
 */
package com.obdavex.kedou.callback;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.StrUtil;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.callback.model.CallbackAck;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class CookieCallbackAuthValidator {

    private CookieCallbackAuthValidator() {
    }

    /**
     * Null means accept, and the receiver turns a non-null result into a 401 reply. Lookups use
     * Headers.getFirst, so only the first value of a repeated header is compared.
     */
    static CallbackAck validate(Headers requestHeaders) {
        ConfigUtil config = ConfigUtil.getInstance();
        // With nothing configured, every request passes unchecked.
        if (!isAuthConfigured(config)) {
            return null;
        }
        // Basic auth is enforced only when a username is set; a password on its own has no effect.
        if (StrUtil.isNotBlank(config.getCookieCallbackUsername())
                && !matchesBasicAuth(requestHeaders.getFirst("Authorization"),
                config.getCookieCallbackUsername(), config.getCookieCallbackPassword())) {
            return CallbackAck.fail("unauthorized");
        }
        if (StrUtil.isNotBlank(config.getCookieCallbackSecret())) {
            String secret = requestHeaders.getFirst("X-Callback-Secret");
            // Calling equals on the configured value makes a missing header, which arrives as
            // null, count as a mismatch.
            if (!config.getCookieCallbackSecret().equals(secret)) {
                return CallbackAck.fail("unauthorized");
            }
        }
        Map<String, String> expectedHeaders = CookieCallbackConfigHelper.parseHeaders(config.getCookieCallbackHeaders());
        for (Map.Entry<String, String> entry : expectedHeaders.entrySet()) {
            String headerName = entry.getKey();
            // These two names were already verified by the dedicated checks above when their
            // settings are present, so any configured value for them is not compared again here.
            if (("Authorization".equalsIgnoreCase(headerName) && StrUtil.isNotBlank(config.getCookieCallbackUsername()))
                    || ("X-Callback-Secret".equalsIgnoreCase(headerName) && StrUtil.isNotBlank(config.getCookieCallbackSecret()))) {
                continue;
            }
            String actual = requestHeaders.getFirst(headerName);
            if (!entry.getValue().equals(actual)) {
                return CallbackAck.fail("unauthorized");
            }
        }
        return null;
    }

    private static boolean isAuthConfigured(ConfigUtil config) {
        return StrUtil.isNotBlank(config.getCookieCallbackUsername())
                || StrUtil.isNotBlank(config.getCookieCallbackSecret())
                || !CookieCallbackConfigHelper.parseHeaders(config.getCookieCallbackHeaders()).isEmpty();
    }

    private static boolean matchesBasicAuth(String authorization, String username, String password) {
        // The prefix match is case-sensitive and needs exactly "Basic " with one space.
        if (StrUtil.isBlank(authorization) || !authorization.startsWith("Basic ")) {
            return false;
        }
        String encoded = authorization.substring("Basic ".length()).trim();
        String decoded;
        try {
            // Any exception while decoding counts as a mismatch rather than an error.
            decoded = Base64.decodeStr(encoded, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return false;
        }
        // A null password compares as empty, so username "u" with no password expects the decoded
        // text "u:".
        String expected = username + ":" + StrUtil.nullToEmpty(password);
        return expected.equals(decoded);
    }
}
