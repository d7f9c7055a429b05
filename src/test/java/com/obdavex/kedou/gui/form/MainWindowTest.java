/*
 * Records live HLS through the main window against an ffmpeg process that keeps writing a
 * five-segment playlist into a temp folder, served by a loopback HttpServer. The root handler
 * answers by file name alone and logs each request's Referer, so /a, /b and /daily paths all reach
 * the same stream; /hook collects the webhook bodies that notifications send once pointed at it.
 * record submits a URL through parseUrl with a fixed Referer header, and the tests then watch item
 * status, .ts files in the save folder, webhooks, the message queue and record history. stop
 * removes this server's items from the shared table and ends ffmpeg and the server.
 */
package com.obdavex.kedou.gui.form;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import com.obdavex.client.message.MessageQueen;
import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.model.MainWindowTable;
import com.obdavex.client.model.UrlParseParam;
import com.obdavex.client.service.LiveRecordHistoryService;
import com.obdavex.client.util.MybatisUtil;
import com.obdavex.common.enums.DownloadStatusEnum;
import com.obdavex.common.enums.MessageTypeEnum;
import com.obdavex.kedou.App;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Recording through the main window: a live HLS stream made by ffmpeg, served on loopback (any folder maps to it).
 */
class MainWindowTest {
    static final MainWindowTable table = MainWindowTable.getINSTANCE();
    static final List<String> referers = new CopyOnWriteArrayList<>();
    static final List<String> hooks = new CopyOnWriteArrayList<>();
    static HttpServer server;
    static Process source;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        MybatisUtil.initDbFile();
        File hls = Files.createTempDirectory("hls").toFile();
        // -re feeds input in real time so the playlist grows like a live stream; -g 10 at 10 fps
        // puts a keyframe every second to match 1-second segments, and delete_segments removes
        // files that leave the five-entry list.
        source = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-re", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine", "-c:v", "libx264", "-preset", "ultrafast", "-g", "10", "-c:a", "aac",
                "-f", "hls", "-hls_time", "1", "-hls_list_size", "5", "-hls_flags", "delete_segments",
                new File(hls, "live.m3u8").getPath()).start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor HttpServer runs handlers on its single dispatcher thread; the cached
        // pool lets several recordings fetch at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            // String.valueOf stores a missing header as the text "null" rather than a null
            // element.
            referers.add(String.valueOf(ex.getRequestHeaders().getFirst("Referer")));
            File file = new File(hls, FileUtil.getName(ex.getRequestURI().getPath()));
            byte[] body = file.isFile() ? FileUtil.readBytes(file) : null;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        // Requests under /hook go to this more specific context instead of the root one.
        server.createContext("/hook", ex -> {
            hooks.add(IoUtil.readUtf8(ex.getRequestBody()));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        App.config.setNotifyEnabled(true);
        App.config.setNotifyWebhookUrl(base + "/hook");
        // Waits up to 20 seconds for ffmpeg's first playlist before any test records.
        await(() -> new File(hls, "live.m3u8").isFile(), 20);
    }

    @AfterAll
    static void stop() throws Exception {
        App.config.setNotifyEnabled(false);
        for (DownloaderItem item : table.getItems()) {
            if (item.getUrl().startsWith(base)) {
                table.remove(item);
            }
        }
        source.destroy();
        server.stop(0);
    }

    static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Five 200 ms polls per second; the final assertion re-checks the condition, so success on
        // the last poll still passes.
        for (int i = 0; i < seconds * 5 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    static DownloaderItem record(String path, int segmentSecond) {
        return MainWindow.getInstance().parseUrl(new UrlParseParam().setUrl(base + path).setRecordUrl(true)
                .setHeaders(Map.of("Referer", "http://page.test/room")).setSegmentSecond(segmentSecond));
    }

    static File[] files(DownloaderItem item) {
        // listFiles returns null when the folder is missing, so an empty array keeps callers'
        // length and index checks simple.
        File[] files = item.getSaveDir().listFiles((d, n) -> n.endsWith(".ts"));
        return files == null ? new File[0] : files;
    }

    @Test
    void twoStreamsRecordAtOnceAndStopLeavesPlayableFilesHistoryAndASavedList() throws Exception {
        DownloaderItem a = record("/a/live.m3u8", 0);
        DownloaderItem b = record("/b/live.m3u8", 1);
        // Submitting a URL that is already recording is refused.
        assertThrows(IllegalArgumentException.class, () -> record("/a/live.m3u8", 0));
        await(() -> a.getStatus() == DownloadStatusEnum.RECORDING && b.getStatus() == DownloadStatusEnum.RECORDING, 30);
        assertEquals("录制中", table.getValueAt(table.getItems().indexOf(a), MainWindowTable.STATUS_COLUMN));
        // a keeps appending to its first file, which must grow past this size, while b, with
        // 1-second segments, must reach at least two files.
        long size = files(a)[0].length();
        await(() -> files(a)[0].length() > size && files(b).length >= 2, 20);
        assertTrue(referers.contains("http://page.test/room"));
        assertTrue(hooks.stream().anyMatch(h -> h.contains("\"event\":\"start\"") && h.contains("/a/live.m3u8")));
        // The export lists URLs newline-separated in the order they were added, a before b.
        assertTrue(table.exportAllUrl().contains(a.getUrl() + "\n" + b.getUrl()));

        table.stopRecord(a);
        table.stopRecord(b);
        // Stopping is complete only once status is STOP and both processes are released.
        await(() -> a.getStatus() == DownloadStatusEnum.STOP && a.getProcess() == null && b.getProcess() == null, 20);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                files(a)[0].getPath()).start();
        // ffprobe exiting 0 and reporting more than 1 second shows the stopped file is readable
        // media.
        assertEquals(0, probe.waitFor());
        assertTrue(Double.parseDouble(IoUtil.readUtf8(probe.getInputStream()).trim()) > 1);
        assertEquals(1, LiveRecordHistoryService.getINSTANCE().loadHistory(a).size());

        // load rebuilds the table from its saved list; the restored item must come back stopped
        // and keep its Referer header.
        table.load();
        DownloaderItem restored = table.getItems().stream().filter(i -> i.getUrl().equals(a.getUrl())).findFirst().orElseThrow();
        assertTrue(restored.isStopped());
        assertEquals(DownloadStatusEnum.STOP, restored.getStatus());
        assertEquals("http://page.test/room", restored.getVideoInfo().getDownloadConfig().getHeaders().get("Referer"));
    }

    @Test
    void deadUrlFailsAndQueuesAMessage() throws Exception {
        // Nothing serves none.m3u8, so the recording must fail, queue an inner_fail message naming
        // the path, send a fail webhook and leave no save folder.
        DownloaderItem dead = record("/dead/none.m3u8", 0);
        await(() -> dead.getStatus() == DownloadStatusEnum.FAIL, 20);
        assertTrue(MessageQueen.getINSTANCE().list().stream().anyMatch(m -> m.type() == MessageTypeEnum.inner_fail
                && m.content().contains("/dead/none.m3u8")));
        await(() -> hooks.stream().anyMatch(h -> h.contains("\"event\":\"fail\"")), 10);
        assertFalse(dead.getSaveDir().exists());
    }

    @Test
    void dailyScheduleOutsideNowStopsTheRecordingAndKeepsTheTaskWaiting() throws Exception {
        DownloaderItem item = record("/daily/live.m3u8", 0);
        await(() -> item.getStatus() == DownloadStatusEnum.RECORDING, 30);
        LocalTime now = LocalTime.now();
        // The daily window is set 2 to 3 hours ahead, so now falls outside it; with
        // endTimeStopRecord the running task must finish and the item wait, keeping the one file
        // already written.
        table.update(item.setDailyStartTime(now.plusHours(2)).setDailyEndTime(now.plusHours(3)).setEndTimeStopRecord(true));
        await(() -> item.getRecordTask().isDone(), 20);
        assertEquals(DownloadStatusEnum.WAITING, item.getStatus());
        assertEquals(1, files(item).length);
    }
}
