package com.obdavex.client.service;

import cn.hutool.core.io.FileUtil;
import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.util.ConfigUtil;
import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.TimeUnit;

/**
 * Auto clean: once a day deletes recordings (the .ts files the recorder writes) in the save path's live room
 * folders older than the configured number of days.
 */
public class FileManageService {
    private static final Logger log = LoggerFactory.getLogger(FileManageService.class);
    @Getter
    private static final FileManageService INSTANCE = new FileManageService();
    private boolean started;

    public synchronized void startClearSchedule() {
        if (!started) {
            started = true;
            GlobalExecutor.getScheduledExecutorService().scheduleWithFixedDelay(() -> {
                try {
                    clearOldFiles();
                } catch (Exception e) {
                    // a thrown run would end the schedule
                    log.warn("自动清理失败", e);
                }
            }, 1, 24 * 60, TimeUnit.MINUTES);
        }
    }

    /** Deletes recordings older than clearFileSelect days in the save path's sub folders, then the emptied folders. */
    public void clearOldFiles() {
        int days = ConfigUtil.getInstance().getClearFileSelect();
        File[] dirs = new File(ConfigUtil.getInstance().getSaveFilePath()).listFiles(File::isDirectory);
        if (days <= 0 || dirs == null) {
            return;
        }
        long before = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        FileFilter oldRecording = f -> "ts".equalsIgnoreCase(FileUtil.extName(f)) && f.lastModified() < before;
        for (File dir : dirs) {
            for (File file : FileUtil.loopFiles(dir, oldRecording)) {
                log.info("自动清理 {}", file);
                FileUtil.del(file);
            }
            FileUtil.cleanEmpty(dir);
        }
    }
}
