/*
 * Checks the ffplay command line that FfplayUtil.genFfplayCmd builds from a VideoInfo. The
 * executable must be named ffplay and sit in the same directory as the ffmpeg path. Every argument
 * after it must come through bash parsing unchanged. A local server answers each request with
 * status 200, an HLS playlist content type and no body.
 */
package com.obdavex.kedou.utils;

import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.utils.FfmpegUtil;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FfplayUtilTest {

    @Test
    void commandUsesFfplayBesideFfmpegWithTheStreamsHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.apple.mpegurl");
            // A length of -1 means no response body is sent.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            Map<String, String> headers = new LinkedHashMap<>();
            // The values hold double quotes, a dollar variable, single quotes and backticks, which
            // bash would expand or strip unless the command quotes them.
            headers.put("User-Agent", "UA \"5.0\" $HOME");
            headers.put("Referer", "http://r/'a'`b`");
            // An empty Cookie must produce no argument, since the expected list has no cookie
            // entry.
            headers.put("Cookie", "");
            VideoInfo videoInfo = new VideoInfo();
            // The /live/../ segment is expected back as plain /a.m3u8.
            videoInfo.getSelectedVideoInfoItem().setBaseUrl("http://127.0.0.1:%d/live/../a.m3u8".formatted(port));
            videoInfo.getDownloadConfig().setHeaders(headers);

            String cmd = FfplayUtil.genFfplayCmd(videoInfo);

            // The executable is taken as everything before the first space, so the ffmpeg path
            // must contain no spaces.
            String ffplay = cmd.substring(0, cmd.indexOf(' '));
            assertEquals("ffplay", new File(ffplay).getName());
            assertEquals(new File(FfmpegUtil.getFfmpegPath()).getParent(), new File(ffplay).getParent());
            // the shell passes every value on as it is
            Process shell = new ProcessBuilder("bash", "-c", "printf '%s\\n'" + cmd.substring(ffplay.length())).start();
            // printf with a '%s\n' format prints each argument on its own line, so this list is
            // exactly what bash parsed. Referer travels inside -headers, and User-Agent gets its
            // own option.
            assertEquals(List.of("-user_agent", "UA \"5.0\" $HOME", "-headers", "Referer: http://r/'a'`b`",
                            "http://127.0.0.1:%d/a.m3u8".formatted(port)),
                    new String(shell.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList());
        } finally {
            server.stop(0);
        }
    }
}
