/*
 * Checks that saving the proxy dialog routes plain HTTP calls through the given host and port,
 * that a newly opened dialog reads the enabled choice back, and that switching it off removes the
 * JVM proxy host properties. A loopback HttpServer acts as the proxy, answers every path with a
 * fixed body and records each request URI it receives.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.http.HttpUtil;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

class ProxySettingDialogTest {

    @Test
    void savingAppliesHostAndPortToHttpCallsAndSwitchingOffRemovesThem() throws Exception {
        List<String> requested = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below for the port field.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().toString());
            byte[] body = "via proxy".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        ProxySettingDialog dialog = new ProxySettingDialog();
        try {
            dialog.enabledCheckBox.setSelected(true);
            dialog.hostField.setText("127.0.0.1");
            dialog.portField.setText(String.valueOf(proxy.getAddress().getPort()));
            dialog.onSave();

            // The .invalid host cannot resolve, so getting the proxy's body and seeing the full
            // absolute URI in its log shows the request went via the proxy.
            assertEquals("via proxy", HttpUtil.get("http://proxied.invalid/page"));
            assertEquals(List.of("http://proxied.invalid/page"), requested);
            ProxySettingDialog reopened = new ProxySettingDialog();
            assertTrue(reopened.enabledCheckBox.isSelected());
            reopened.dispose();
        } finally {
            // Runs in finally so the proxy is switched off even when an assertion fails; the two
            // assertNull checks then confirm both http and https host properties were removed.
            dialog.enabledCheckBox.setSelected(false);
            dialog.onSave();
            proxy.stop(0);
        }
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("https.proxyHost"));
    }
}
