package com.obdavex.client.service;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONUtil;
import com.obdavex.client.util.ConfigUtil;
import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Backs up the saved recording list as a dated JSON file ({@code live_rooms_yyyyMMdd.json}, one per day) in the backup
 * folder, at start and whenever the list changes; the newest {@value #KEEP} are kept.
 */
public class LiveRoomBackupService {
    private static final Logger log = LoggerFactory.getLogger(LiveRoomBackupService.class);
    private static final int KEEP = 7;
    @Getter
    private static final LiveRoomBackupService INSTANCE = new LiveRoomBackupService();

    private LiveRoomBackupService() {
        backup();
    }

    public static File getBackupDir() {
        return FileUtil.mkdir(new File(ConfigUtil.getInstance().getConfigDir(), "backup"));
    }

    public synchronized void backup() {
        try {
            File dir = getBackupDir();
            String name = "live_rooms_" + LocalDateTimeUtil.format(LocalDate.now(), "yyyyMMdd") + ".json";
            FileUtil.writeUtf8String(JSONUtil.toJsonPrettyStr(VideoListService.INSTANCE.list()), new File(dir, name));
            File[] backups = dir.listFiles((d, n) -> n.startsWith("live_rooms_") && n.endsWith(".json"));
            Arrays.sort(backups, Comparator.comparing(File::getName).reversed());
            for (int i = KEEP; i < backups.length; i++) {
                FileUtil.del(backups[i]);
            }
        } catch (Exception e) {
            log.warn("备份直播间列表失败", e);
        }
    }
}
