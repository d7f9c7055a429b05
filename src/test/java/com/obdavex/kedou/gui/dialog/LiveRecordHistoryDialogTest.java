/*
 * Checks LiveRecordHistoryService's history file for one DownloaderItem whose title contains a
 * space, and the table that LiveRecordHistoryDialog builds from it. Three entries are added out of
 * order, the dialog is built on the Swing event thread, and rows are expected newest first by
 * start time. The test then checks how an entry's save folder is resolved and finally clears the
 * history.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.model.LiveRecordHistoryEntry;
import com.obdavex.client.service.LiveRecordHistoryService;
import com.obdavex.common.model.VideoInfo;
import org.junit.jupiter.api.Test;

import javax.swing.*;
import java.io.File;
import java.time.LocalDateTime;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Record history of a live room: the dialog lists the entries newest first, an entry without a save folder opens the
 * task's, clearing empties the history.
 */
class LiveRecordHistoryDialogTest {
    final LiveRecordHistoryService service = LiveRecordHistoryService.getINSTANCE();
    final DownloaderItem item = new DownloaderItem().setVideoInfo(new VideoInfo().setTitle("历史 测试"));

    @Test
    void entriesAreListedNewestFirstAndClearEmptiesThem() throws Exception {
        // History left by an earlier run is cleared first, so exactly three entries exist.
        service.clearHistory(item);
        LocalDateTime t = LocalDateTime.of(2026, 3, 14, 10, 30, 5);
        // Entries are added in the order 1, 3, 2, so the newest-first order cannot come from
        // insertion order.
        for (int h : new int[]{1, 3, 2}) {
            // Entry 3 lasts 3 × 13 × 3600 + 5 = 140405 s, shown below as 39:00:05, with hours past
            // 24 not folded into days. Entry 2 has no save folder.
            service.addHistory(item, new LiveRecordHistoryEntry().setStartTime(t.plusHours(h)).setStopTime(t.plusHours(h + 1))
                    .setDurationSeconds(h * 13 * 3600L + 5).setTitle("第" + h + "场").setSaveDir(h == 2 ? null : "/rec/" + h));
        }
        // The space in the title becomes an underscore in the file name, which ends in .jsonl.
        assertEquals("历史_测试.jsonl", service.resolveHistoryFile(item).getName());
        // A one-element array lets the lambda on the event thread hand the dialog back to the
        // test.
        JDialog[] dialog = new JDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new LiveRecordHistoryDialog(item));
        assertEquals("录制历史（直播录制） - 历史_测试", dialog[0].getTitle());
        JTable table = SnifferVideoListDialogTest.find(dialog[0].getContentPane(), JTable.class, any -> true);
        assertEquals(List.of("第3场", "第2场", "第1场"), List.of(table.getValueAt(0, 3), table.getValueAt(1, 3), table.getValueAt(2, 3)));
        // The newest row's start is 10:30:05 plus three hours, which is 13:30:05.
        assertEquals("2026-03-14 13:30:05", table.getValueAt(0, 0));
        assertEquals("39:00:05", table.getValueAt(0, 2));
        List<LiveRecordHistoryEntry> entries = service.loadHistory(item);
        // loadHistory also returns newest first, so get(0) is entry 3 with its own folder.
        assertEquals(new File("/rec/3"), service.resolveEntrySaveDir(entries.get(0), item));
        // Entry 2 has no save folder, so it falls back to the item's own save folder.
        assertEquals(item.getSaveDir(), service.resolveEntrySaveDir(entries.get(1), item));
        SwingUtilities.invokeAndWait(dialog[0]::dispose);

        service.clearHistory(item);
        assertTrue(service.loadHistory(item).isEmpty());
    }
}
