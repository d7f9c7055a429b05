package com.obdavex.client.service;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONUtil;
import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.model.LiveRecordHistoryEntry;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.VideoInfoHelper;
import lombok.Getter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Record history of each live room: one JSON line per finished recording in {@code <config dir>/history/<live name>.jsonl}.
 */
public class LiveRecordHistoryService {
    @Getter
    private static final LiveRecordHistoryService INSTANCE = new LiveRecordHistoryService();
    private static final JSONConfig JSON_CONFIG = JSONConfig.create().setDateFormat("yyyy-MM-dd HH:mm:ss");

    public File getHistoryDir() {
        return FileUtil.mkdir(new File(ConfigUtil.getInstance().getConfigDir(), "history"));
    }

    public boolean isDanmakuRecord(DownloaderItem item) {
        return item.isDanmakuRecord();
    }

    public File resolveHistoryFile(DownloaderItem item) {
        return new File(getHistoryDir(), VideoInfoHelper.createLiveName(item.getVideoInfo()) + ".jsonl");
    }

    public synchronized void addHistory(DownloaderItem item, LiveRecordHistoryEntry entry) {
        FileUtil.appendUtf8String(JSONUtil.toJsonStr(entry, JSON_CONFIG) + "\n", resolveHistoryFile(item));
    }

    /** Entries of the item's live room, newest start first; unreadable lines are skipped. */
    public synchronized List<LiveRecordHistoryEntry> loadHistory(DownloaderItem item) {
        File file = resolveHistoryFile(item);
        List<LiveRecordHistoryEntry> entries = new ArrayList<>();
        if (!file.isFile()) {
            return entries;
        }
        for (String line : FileUtil.readLines(file, StandardCharsets.UTF_8)) {
            if (JSONUtil.isTypeJSONObject(line)) {
                entries.add(JSONUtil.toBean(line, JSON_CONFIG, LiveRecordHistoryEntry.class));
            }
        }
        entries.sort(Comparator.comparing(LiveRecordHistoryEntry::getStartTime,
                Comparator.nullsLast(Comparator.reverseOrder())));
        return entries;
    }

    /** The entry's save folder, else the task's current one. */
    public File resolveEntrySaveDir(LiveRecordHistoryEntry entry, DownloaderItem item) {
        return StrUtil.isNotBlank(entry.getSaveDir()) ? new File(entry.getSaveDir()) : item.getSaveDir();
    }

    public synchronized void clearHistory(DownloaderItem item) {
        FileUtil.del(resolveHistoryFile(item));
    }

    public static String formatTime(LocalDateTime time) {
        return time == null ? "" : LocalDateTimeUtil.format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** e.g. 3725 -> 01:02:05; hours go past 24. */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        return "%02d:%02d:%02d".formatted(s / 3600, s % 3600 / 60, s % 60);
    }

    public static String getRecordTypeLabel(boolean danmakuRecord) {
        return danmakuRecord ? "弹幕录制" : "直播录制";
    }
}
