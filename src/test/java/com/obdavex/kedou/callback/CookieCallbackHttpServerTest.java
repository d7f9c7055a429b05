/*
 * Runs the cookie callback HTTP server on a free local port for the whole class and posts JSON
 * callbacks to it with Hutool's HTTP client. Each payload carries a fresh task id, a host key, a
 * result holding the browser cookie array and a valid flag, and a urlParseParam with a
 * businessType. The tests check how accepted cookies are stored per host through
 * HostCookieService, the JSON replies for a duplicate, a GET and a wrong business type, and that
 * every configured auth element is required. Server settings live in the shared ConfigUtil
 * instance, and auth fields are cleared after each test so the others post without them.
 */
package com.obdavex.kedou.callback;

import cn.hutool.core.codec.Base64;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.obdavex.client.message.MessageQueen;
import com.obdavex.client.service.HostCookieService;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.MybatisUtil;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CookieCallbackHttpServerTest {

    /**
     * The first cookie has a fractional expiry and is secure. The second has no expiry, a deeper
     * path and a value containing '='. Both are traced through the stored formats below.
     */
    private static final String BROWSER_COOKIES = """
            [{"name":"SID","value":"abc","domain":".youtube.com","path":"/","expiry":1767225600.5,"secure":true},
             {"name":"PREF","value":"f6=8","domain":"www.youtube.com","path":"/feed","secure":false}]""";
    private static final ConfigUtil config = ConfigUtil.getInstance();
    /**
     * url is built once after the server starts. taskSeq is static, so task ids stay distinct
     * across all tests in the class.
     */
    private static String url;
    private static int taskSeq;

    @BeforeAll
    static void startServer() throws Exception {
        // The database file is initialised before any callback is stored.
        MybatisUtil.initDbFile();
        try (ServerSocket socket = new ServerSocket(0)) {
            config.setCookieCallbackHttpPort(socket.getLocalPort());
        }
        config.setCookieCallbackHttpEnabled(true);
        // The path is given with a trailing slash, and the URL checked below has none, so
        // buildCallbackUrl drops it.
        config.setCookieCallbackPath("api/monitor/cookie/callback/");
        // restart picks up the port, switch and path set just above.
        CookieCallbackHttpServer.getINSTANCE().restart();
        url = CookieCallbackConfigHelper.buildCallbackUrl(config);
    }

    @AfterAll
    static void stopServer() {
        CookieCallbackHttpServer.getINSTANCE().stop();
    }

    @AfterEach
    void clearAuth() {
        config.setCookieCallbackUsername(null);
        config.setCookieCallbackPassword(null);
        config.setCookieCallbackSecret(null);
        config.setCookieCallbackHeaders(null);
    }

    @Test
    void validCookieIsStoredNetscapeForYoutubeAndAsHeaderElsewhere() {
        assertEquals("http://127.0.0.1:" + config.getCookieCallbackHttpPort() + "/api/monitor/cookie/callback", url);
        assertAnswer(200, "accepted", post(payload("youtube_live", "cookie", true), Map.of()));
        // For this host the cookies are stored in Netscape format. The fields are domain, TRUE for
        // the dot-prefixed domain and FALSE otherwise, path, secure flag, expiry cut from
        // 1767225600.5 to whole seconds (0 when absent), then name and value.
        assertEquals("# Netscape HTTP Cookie File\n"
                        + ".youtube.com\tTRUE\t/\tTRUE\t1767225600\tSID\tabc\n"
                        + "www.youtube.com\tFALSE\t/feed\tFALSE\t0\tPREF\tf6=8\n",
                HostCookieService.INSTANCE.getCookie("youtube_live"));
        assertAnswer(200, "accepted", post(payload("douyin_live", "cookie", true), Map.of()));
        // Other hosts get header form, with pairs joined by "; " and the '=' inside f6=8 kept as
        // is.
        assertEquals("SID=abc; PREF=f6=8", HostCookieService.INSTANCE.getCookie("douyin_live"));
    }

    @Test
    void duplicatesWrongMethodOrTypeAndInvalidResults() {
        String body = payload("kuaishou_live", "cookie", false);
        // A result with valid false is still accepted, and it adds a message titled with the host
        // to the end of MessageQueen.
        assertAnswer(200, "accepted", post(body, Map.of()));
        List<MessageQueen.Message> messages = MessageQueen.getINSTANCE().list();
        assertEquals("Cookie 失效：kuaishou_live", messages.get(messages.size() - 1).title());
        // Posting the identical body again, with the same task id, returns duplicate ignored.
        assertAnswer(200, "duplicate ignored", post(body, Map.of()));
        assertAnswer(405, "method not allowed", HttpRequest.get(url).execute());
        // businessType record gives 400. The payload has a new task id, so the rejection comes
        // from the type, not from duplicate handling.
        assertAnswer(400, "not a cookie callback", post(payload("kuaishou_live", "record", true), Map.of()));
    }

    @Test
    void configuredAuthRejectsRequestsWithoutIt() {
        config.setCookieCallbackUsername("eagle");
        config.setCookieCallbackPassword("pw");
        config.setCookieCallbackSecret("s3cret");
        config.setCookieCallbackHeaders("{\"X-Token\":\"abc\"}");
        // Three auth parts are in force here: Basic credentials as base64 of user:password, the
        // secret header, and the custom header from the configured JSON.
        Map<String, String> auth = Map.of("Authorization", "Basic " + Base64.encode("eagle:pw"),
                "X-Callback-Secret", "s3cret", "X-Token", "abc");
        assertAnswer(200, "accepted", post(payload("huya_live", "cookie", true), auth));
        // Each header is dropped in turn, and each such request must get 401. Every post has a new
        // task id, so none is refused as a duplicate instead.
        for (String missing : auth.keySet()) {
            Map<String, String> headers = new HashMap<>(auth);
            headers.remove(missing);
            assertAnswer(401, "unauthorized", post(payload("huya_live", "cookie", true), headers));
        }
    }

    /**
     * The cookie array is the same in every payload. Only the valid flag and its message change.
     */
    private static String payload(String host, String businessType, boolean valid) {
        JSONObject result = JSONUtil.createObj().set("valid", valid).set("cookie", JSONUtil.parseArray(BROWSER_COOKIES))
                .set("message", valid ? "ok" : "登录已失效");
        // The pre-increment makes the first id task-1. callbackTime is the current clock time.
        return JSONUtil.createObj().set("taskId", "task-" + (++taskSeq)).set("callbackTime", System.currentTimeMillis())
                .set("host", host).set("result", result)
                .set("urlParseParam", JSONUtil.createObj().set("url", "https://live.example/1").set("businessType", businessType))
                .toString();
    }

    private static HttpResponse post(String body, Map<String, String> headers) {
        HttpRequest request = HttpRequest.post(url).body(body, "application/json");
        // One request header is added per map entry, and an empty map adds none.
        headers.forEach(request::header);
        return request.execute();
    }

    /**
     * The reply body must be JSON with a message field. A non-JSON body fails in parseObj.
     */
    private static void assertAnswer(int status, String message, HttpResponse response) {
        assertEquals(status, response.getStatus());
        assertEquals(message, JSONUtil.parseObj(response.body()).getStr("message"));
    }
}
