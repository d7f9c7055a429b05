/*
 * Runs one embedded HTTP server that accepts cookie callbacks on the configured port and path and
 * passes them to a single CookieCallbackReceiver. start reads the config on each call and then
 * stops the server, keeps it when the path and port are unchanged, or replaces it. start, restart
 * and stop synchronize on the singleton so the server and its bound path change together. Requests
 * run on GlobalExecutor's wait executor, and each one is parsed as JSON, handed to the receiver,
 * and answered with a small JSON body. A shutdown hook stops the server when the JVM exits.
 */
package com.obdavex.kedou.callback;

import cn.hutool.json.JSONUtil;

import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.message.MessageQueen;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.enums.MessageTypeEnum;
import com.obdavex.kedou.callback.model.CallbackAck;
import com.obdavex.kedou.callback.model.CookieCallbackPayload;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cookie 回调 HTTP 服务。
 * <p>
 * 监听配置的端口与路径，接收 POST 的 Cookie 回调，交由 {@link CookieCallbackReceiver} 处理。
 */
public class CookieCallbackHttpServer {

    private static final Logger log = LoggerFactory.getLogger(CookieCallbackHttpServer.class);

    /**
     * Created lazily by getINSTANCE.
     */
    private static CookieCallbackHttpServer INSTANCE;

    private HttpServer httpServer;
    /**
     * Path of the live context, which is null while stopped so that getCallbackPath falls back to
     * the config.
     */
    private String boundPath;
    /**
     * One receiver lives as long as this object, so its dedupe history survives restarts of the
     * HTTP server.
     */
    private final CookieCallbackReceiver receiver = new CookieCallbackReceiver();

    private CookieCallbackHttpServer() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::stop, "cookie-callback-http-shutdown"));
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances, each with its own
     * shutdown hook and receiver.
     */
    public static synchronized CookieCallbackHttpServer getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new CookieCallbackHttpServer();
        }
        return INSTANCE;
    }

    public synchronized void start() {
        ConfigUtil config = ConfigUtil.getInstance();
        if (!config.isCookieCallbackHttpEnabled()) {
            log.info("cookie callback http server disabled");
            // Disabling the server in config also tears down one that is already running.
            stop();
            return;
        }
        String callbackPath = CookieCallbackConfigHelper.normalizePath(config.getCookieCallbackPath());
        int port = config.getCookieCallbackHttpPort();
        // If the path and port are unchanged, the running server is kept; any change rebinds. The
        // port is compared against the actually bound address.
        if (httpServer != null && callbackPath.equals(boundPath) && isSamePort(port)) {
            return;
        }

        // The old server must release its port before a new one can bind, which matters when only
        // the path changed.
        stop();
        try {
            // A backlog of 0 asks for the system default backlog. If the bind throws, httpServer
            // stays null after the stop above, so a later start retries.
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
            httpServer.createContext(callbackPath, this::handleCallback);
            httpServer.setExecutor(GlobalExecutor.getWaitExecutor());
            httpServer.start();
            // The path is recorded only after a successful start, keeping it null whenever no
            // server runs.
            boundPath = callbackPath;
            log.info("cookie callback http server started: {}",
                    CookieCallbackConfigHelper.buildCallbackUrl(config));
        } catch (IOException e) {
            log.error("cookie callback http server start fail, port={}", port, e);
            // A bind failure is reported to the user message queue instead of being thrown, and
            // the server stays stopped.
            MessageQueen.getINSTANCE().add(MessageTypeEnum.inner_fail,
                    "Cookie 回调 HTTP 服务启动失败",
                    "端口 " + port + " 可能被占用。\n" + e.getMessage());
        }
    }

    public synchronized void restart() {
        stop();
        start();
    }

    public synchronized void stop() {
        if (httpServer != null) {
            // A delay of 0 closes the server at once without waiting for exchanges in progress.
            httpServer.stop(0);
            httpServer = null;
            boundPath = null;
            log.info("cookie callback http server stopped");
        }
    }

    public boolean isRunning() {
        return httpServer != null;
    }

    public String getCallbackPath() {
        return boundPath == null
                ? CookieCallbackConfigHelper.normalizePath(ConfigUtil.getInstance().getCookieCallbackPath())
                : boundPath;
    }

    /**
     * Returns the configured port, which can differ from the bound port until start runs again.
     */
    public int getPort() {
        return ConfigUtil.getInstance().getCookieCallbackHttpPort();
    }

    private boolean isSamePort(int port) {
        return httpServer != null && httpServer.getAddress().getPort() == port;
    }

    /**
     * Only POST is accepted and anything else gets 405. Any exception from reading, JSON parsing
     * or the receiver, including one rethrown after the dedupe rollback, becomes a 400 "bad
     * request".
     */
    private void handleCallback(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                writeJson(exchange, 405, CallbackAck.fail("method not allowed"));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            CookieCallbackPayload payload = JSONUtil.toBean(body, CookieCallbackPayload.class);
            CookieCallbackReceiver.HandleResult result =
                    receiver.onCookieCallback(exchange.getRequestHeaders(), payload);
            writeJson(exchange, result.status(), result.ack());
        } catch (Exception e) {
            log.warn("cookie callback handle fail", e);
            writeJson(exchange, 400, CallbackAck.fail("bad request"));
        }
    }

    private void writeJson(HttpExchange exchange, int statusCode, CallbackAck ack) throws IOException {
        // The body carries only the ok and message fields, for example ok false with message
        // "unauthorized".
        byte[] bytes = JSONUtil.createObj().set("ok", ack.ok()).set("message", ack.message()).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is the UTF-8 byte count, so non-ASCII messages get the right Content-Length.
        // Headers must be sent before the body stream is written.
        exchange.sendResponseHeaders(statusCode, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }
}
