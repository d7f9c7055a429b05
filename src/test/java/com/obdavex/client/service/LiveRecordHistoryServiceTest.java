package com.obdavex.client.service;

import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.model.LiveRecordHistoryEntry;
import com.obdavex.common.model.VideoInfo;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * History file per live room: newest start first, the display formats, the save folder fallback, clearing.
 */
class LiveRecordHistoryServiceTest {
    final LiveRecordHistoryService service = LiveRecordHistoryService.getINSTANCE();
    final DownloaderItem item = new DownloaderItem().setVideoInfo(new VideoInfo().setTitle("历史 测试"));

    @Test
    void entriesComeBackNewestFirstAndClearEmptiesThem() {
        service.clearHistory(item);
        LocalDateTime t = LocalDateTime.of(2026, 3, 14, 10, 30, 5);
        for (int h : new int[]{1, 3, 2}) {
            service.addHistory(item, new LiveRecordHistoryEntry().setStartTime(t.plusHours(h)).setStopTime(t.plusHours(h + 1))
                    .setDurationSeconds(3600).setTitle("第" + h + "场").setSaveDir(h == 2 ? null : "/rec/" + h));
        }
        assertEquals("历史_测试.jsonl", service.resolveHistoryFile(item).getName());
        List<LiveRecordHistoryEntry> entries = service.loadHistory(item);
        assertEquals(List.of("第3场", "第2场", "第1场"), entries.stream().map(LiveRecordHistoryEntry::getTitle).toList());
        assertEquals(new File("/rec/3"), service.resolveEntrySaveDir(entries.get(0), item));
        assertEquals(item.getSaveDir(), service.resolveEntrySaveDir(entries.get(1), item));

        service.clearHistory(item);
        assertTrue(service.loadHistory(item).isEmpty());
    }

    @Test
    void formats() {
        assertEquals("2026-03-14 10:30:05", LiveRecordHistoryService.formatTime(LocalDateTime.of(2026, 3, 14, 10, 30, 5)));
        assertEquals("", LiveRecordHistoryService.formatTime(null));
        assertEquals("01:02:05", LiveRecordHistoryService.formatDuration(3725));
        assertEquals("26:00:00", LiveRecordHistoryService.formatDuration(26 * 3600));
        assertEquals("00:00:00", LiveRecordHistoryService.formatDuration(-5));
        assertEquals("直播录制", LiveRecordHistoryService.getRecordTypeLabel(false));
        assertEquals("弹幕录制", LiveRecordHistoryService.getRecordTypeLabel(true));
        assertEquals("历史_测试_danmaku.jsonl", service.resolveHistoryFile(item.setDanmakuRecord(true)).getName());
    }
}
