package com.obdavex.kedou.utils;

import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.utils.FfmpegUtil;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FfplayUtilTest {

    @Test
    void commandUsesFfplayBesideFfmpegWithTheStreamsHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.apple.mpegurl");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("User-Agent", "UA");
            headers.put("Referer", "http://r/");
            headers.put("Cookie", "");
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.getSelectedVideoInfoItem().setBaseUrl("http://127.0.0.1:%d/live/../a.m3u8".formatted(port));
            videoInfo.getDownloadConfig().setHeaders(headers);

            String cmd = FfplayUtil.genFfplayCmd(videoInfo);

            String ffplay = cmd.substring(0, cmd.indexOf(' '));
            assertEquals("ffplay", new File(ffplay).getName());
            assertEquals(new File(FfmpegUtil.getFfmpegPath()).getParent(), new File(ffplay).getParent());
            assertEquals(" -user_agent \"UA\"  -headers \"Referer: http://r/\" \"http://127.0.0.1:%d/a.m3u8\"".formatted(port),
                    cmd.substring(ffplay.length()));
        } finally {
            server.stop(0);
        }
    }
}
