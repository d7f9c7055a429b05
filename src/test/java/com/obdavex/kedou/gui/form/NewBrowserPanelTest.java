/*
 * Tests NewBrowserPanel end to end against a local HTTP server, and separately checks its static
 * isStreamUrl rule. The first test serves one page whose video element requests an m3u8 path. It
 * opens that page in the panel and waits for the panel's items list to fill. It then selects the
 * first table row and calls record, which must add a matching DownloaderItem to the
 * MainWindowTable singleton. The test removes that item again afterwards.
 */
package com.obdavex.kedou.gui.form;

import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.model.MainWindowTable;
import com.obdavex.client.util.MybatisUtil;
import com.obdavex.kedou.gui.browser.model.NetworkFilterItem;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 直播嗅探浏览器：Chromium 打开本地页面，列出播放器请求的 m3u8 并提交录制；直播流地址规则
 */
class NewBrowserPanelTest {

    @Test
    void listsThePagePlayersStreamAndRecordsIt() throws Exception {
        // Sets up the database file before any panel or table code runs.
        MybatisUtil.initDbFile();
        // Port 0 lets the system choose a free port, and the real port is read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same body, but only /page.html gets status 200. The /logo.png
            // and /live/room.m3u8 requests get 404, yet the stream request must still be listed
            // and the image request must not.
            byte[] body = ("<html><body><img src='/logo.png'><video src='/live/room.m3u8' autoplay muted></video></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page.html") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        NewBrowserPanel panel = new NewBrowserPanel();
        try {
            panel.addressField.setText(base + "/page.html");
            SwingUtilities.invokeAndWait(panel::open);
            // Polls up to 600 times at 100 ms, about 60 seconds, until the player's first request
            // shows up.
            for (int i = 0; i < 600 && panel.items.isEmpty(); i++) {
                Thread.sleep(100);
            }
            // The extra second lets later requests arrive, so the size check would catch a
            // duplicate stream entry or a listed logo request.
            Thread.sleep(1000);
            NetworkFilterItem item = panel.items.get(0);
            assertEquals(1, panel.items.size());
            assertEquals(base + "/live/room.m3u8", item.getUrl());
            // The referer stored with the stream is the page that loaded it.
            assertEquals(base + "/page.html", item.getHeaders().get("referer"));

            // Selection and record run on the event thread, and invokeAndWait returns only after
            // record has finished and set the status label.
            SwingUtilities.invokeAndWait(() -> {
                panel.table.setRowSelectionInterval(0, 0);
                panel.record();
            });
            assertEquals("已添加录制任务", panel.statusLabel.getText());
            DownloaderItem recorded = MainWindowTable.getINSTANCE().getItems().stream()
                    .filter(i -> item.getUrl().equals(i.getUrl())).findFirst().orElseThrow();
            // Takes the added task back out of the shared singleton so later tests do not see it.
            MainWindowTable.getINSTANCE().remove(recorded);
        } finally {
            // The panel is closed and the server stopped even when an assertion fails.
            panel.close();
            server.stop(0);
        }
    }

    @Test
    void streamUrlRules() {
        // 直播规则、视频规则（.json 不被 .js 排除）；被排除规则否决的直播/视频地址、脚本和无关地址
        for (String url : new String[]{"https://a.com/live/x.m3u8?t=1", "https://a.com/v/1.mp4", "https://a.com/api.json?u=x.m3u8"}) {
            // The url doubles as the assertion message, so a failure names the address.
            assertTrue(NewBrowserPanel.isStreamUrl(url), url);
        }
        for (String url : new String[]{"https://a.com/1_720p.m3u8", "https://a.com/upload/x.mp4", "https://a.com/app.js?src=x.m3u8",
                "https://a.com/index.html"}) {
            assertFalse(NewBrowserPanel.isStreamUrl(url), url);
        }
    }
}
