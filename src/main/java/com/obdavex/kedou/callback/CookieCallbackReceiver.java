/*
 * Authenticates a cookie callback, rejects non-cookie and repeated callbacks, then stores a valid
 * cookie for its host or raises a failure message for an invalid one. onCookieCallback returns the
 * status and ack the HTTP server writes back: 401 from the auth check, 400 for a non-cookie
 * payload, and 200 for both accepted and duplicate callbacks. The dedupe key is recorded before
 * handling and removed if handling throws, so a failed attempt can be retried.
 */
package com.obdavex.kedou.callback;

import cn.hutool.core.util.StrUtil;

import com.obdavex.client.message.MessageQueen;
import com.obdavex.client.service.HostCookieService;
import com.obdavex.common.enums.MessageTypeEnum;
import com.obdavex.common.enums.VideoHostEnum;
import com.obdavex.common.utils.CookieFormatUtil;
import com.obdavex.kedou.callback.model.CallbackAck;
import com.obdavex.kedou.callback.model.CookieCallbackPayload;
import com.obdavex.kedou.callback.model.CookieCallbackResult;
import com.sun.net.httpserver.Headers;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cookie 回调接收：校验、幂等去重后处理结果。
 */
public class CookieCallbackReceiver {

    private static final Logger log = LoggerFactory.getLogger(CookieCallbackReceiver.class);

    /**
     * Bounds the dedupe memory, so a callback replayed after 1000 newer distinct keys is processed
     * again.
     */
    private static final int MAX_PROCESSED = 1000;

    /** The most recent callbacks handled; the oldest is dropped past MAX_PROCESSED. */
    private final Map<String, Boolean> processed = Collections.synchronizedMap(new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            // The LinkedHashMap keeps insertion order, so eviction removes the earliest inserted
            // key no matter how recently it was looked up.
            return size() > MAX_PROCESSED;
        }
    });

    public HandleResult onCookieCallback(Headers requestHeaders, CookieCallbackPayload payload) {
        CallbackAck authError = CookieCallbackAuthValidator.validate(requestHeaders);
        if (authError != null) {
            return HandleResult.of(401, authError);
        }
        // The business type is compared case-insensitively; a missing payload, parse parameter or
        // type is rejected the same way.
        if (payload == null || payload.getUrlParseParam() == null
                || payload.getUrlParseParam().getBusinessType() == null
                || !"cookie".equalsIgnoreCase(payload.getUrlParseParam().getBusinessType())) {
            return HandleResult.of(400, CallbackAck.fail("not a cookie callback"));
        }

        // Missing fields become "null" through string concatenation; for example, task 42 with no
        // callback time gives "42|null", so all such callbacks from one task dedupe together.
        String dedupeKey = payload.getTaskId() + "|" + payload.getCallbackTime();
        // putIfAbsent on the synchronized map runs under its lock, so two concurrent deliveries
        // with the same key cannot both proceed.
        if (processed.putIfAbsent(dedupeKey, Boolean.TRUE) != null) {
            return HandleResult.of(200, CallbackAck.ok("duplicate ignored"));
        }

        try {
            handleCookieResult(payload);
        } catch (RuntimeException e) {
            // Not handled, so a retry of the same callback is not taken for a duplicate.
            processed.remove(dedupeKey);
            throw e;
        }
        return HandleResult.of(200, CallbackAck.ok("accepted"));
    }

    private void handleCookieResult(CookieCallbackPayload payload) {
        CookieCallbackResult result = payload.getResult();
        // A null result still counts as handled, and its key stays in the dedupe map.
        if (result == null) {
            log.warn("[cookie-callback] task={} host={} result=null", payload.getTaskId(), payload.getHost());
            return;
        }

        if (result.isValid()) {
            log.info("[cookie-callback] task={} host={} valid=true saved={} url={}",
                    payload.getTaskId(), payload.getHost(), result.isCookieSaved(),
                    payload.getUrlParseParam().getUrl());
            // Saving needs both a cookie and a host; a valid result without them is only logged.
            if (StrUtil.isNotBlank(result.getCookie()) && StrUtil.isNotBlank(payload.getHost())) {
                // The host must match an enum constant name exactly, or valueOf throws. The key is
                // then removed and the server replies 400.
                VideoHostEnum videoHostEnum = VideoHostEnum.valueOf(payload.getHost());
                String cookie;
                // youtube_live cookies are converted to Netscape cookie-file form and every other
                // host gets header form. The cookie is saved under the raw host string.
                if (Arrays.asList(VideoHostEnum.youtube_live).contains(videoHostEnum)) {
                    cookie = CookieFormatUtil.toNetscape(result.getCookie());
                } else {
                    cookie = CookieFormatUtil.toHeader(result.getCookie());
                }
                HostCookieService.INSTANCE.save(payload.getHost(), cookie);
                log.info("[cookie-callback] cookie saved for host={}", payload.getHost());
            }
        } else {
            log.warn("[cookie-callback] task={} host={} valid=false msg={}",
                    payload.getTaskId(), payload.getHost(), result.getMessage());
            // An invalid cookie is surfaced as an inner_fail message titled with the host.
            MessageQueen.getINSTANCE().add(MessageTypeEnum.inner_fail,
                    "Cookie 失效：" + payload.getHost(),
                    "任务ID：" + payload.getTaskId() + "\n" + result.getMessage());
        }
    }

    /**
     * The status becomes the HTTP response code and the ack becomes the JSON body.
     */
    public record HandleResult(int status, CallbackAck ack) {
        static HandleResult of(int status, CallbackAck ack) {
            return new HandleResult(status, ack);
        }
    }
}
