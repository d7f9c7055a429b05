/*
 * Exercises three background jobs against shared global state: the live-room list backup into its
 * backup folder, the cleaner that deletes old recordings under App.config's save path, and the
 * post-recording step that hands a finished file to an external upload tool. The cleaner and
 * upload tests reset some App.config fields in finally blocks, because the config object is shared
 * with every other test. The upload test runs the tool through a shell wrapper that sets
 * NETDISK_STUB_DIR to a folder inside the JUnit temp dir, so an uploaded file can be checked
 * there.
 */
package com.obdavex.client.service;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONUtil;
import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.upload.UploadManageHelper;
import com.obdavex.client.util.MybatisUtil;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.kedou.App;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Room list backups, auto clean of old recordings, upload of finished recordings.
 */
class BackgroundServicesTest {
    /**
     * JUnit gives each test method its own empty directory, so files from one test do not reach
     * another.
     */
    @TempDir
    Path tmp;

    @Test
    void backupWritesTheSavedListAsDatedJsonAndKeepsSeven() throws Exception {
        // The database file is prepared before VideoListService.save is used.
        MybatisUtil.initDbFile();
        File dir = LiveRoomBackupService.getBackupDir();
        // Nine old backups are seeded with the live_rooms_2000 prefix. With today's file that
        // makes ten, and the count check below expects the backup run to leave seven.
        for (int d = 1; d <= 9; d++) {
            FileUtil.writeUtf8String("[]", new File(dir, "live_rooms_2000010%d.json".formatted(d)));
        }
        DownloaderItem item = new DownloaderItem().setVideoInfo(new VideoInfo());
        // backup.m3u8 is the marker that the last assertion looks for in the written JSON.
        item.getVideoInfo().getSelectedVideoInfoItem().setBaseUrl("http://127.0.0.1:1/backup.m3u8");
        VideoListService.INSTANCE.save(item);
        LiveRoomBackupService.getINSTANCE().backup();
        // The item is deleted only after backup(), so today's file still holds it while the saved
        // list returns to how it was.
        VideoListService.INSTANCE.delete(item.getId());

        String[] names = dir.list((d, n) -> n.startsWith("live_rooms_"));
        assertEquals(7, names.length);
        // Today's file is the only one without the seeded prefix. loopFiles searches recursively,
        // and get(0) throws if no such file was written.
        File today = FileUtil.loopFiles(dir, f -> !f.getName().startsWith("live_rooms_2000")).get(0);
        assertTrue(today.getName().matches("live_rooms_\\d{8}\\.json"));
        assertTrue(JSONUtil.parseArray(FileUtil.readUtf8String(today)).toString().contains("backup.m3u8"));
    }

    @Test
    void autoCleanDeletesOnlyRecordingsOlderThanTheConfiguredDays() {
        // The real save path is kept so the finally block can restore it.
        String savePath = App.config.getSaveFilePath();
        App.config.setSaveFilePath(tmp.toString());
        // Four files are created in two room folders. The old .ts, the other room's .ts and the
        // .txt are aged ten days, and new.ts keeps the current time.
        File old = FileUtil.writeUtf8String("old", tmp.resolve("room/old.ts").toFile());
        File fresh = FileUtil.writeUtf8String("new", tmp.resolve("room/new.ts").toFile());
        File oldRoom = FileUtil.writeUtf8String("old", tmp.resolve("gone/old.ts").toFile());
        File notes = FileUtil.writeUtf8String("mine", tmp.resolve("room/notes.txt").toFile());
        long tenDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10);
        // setLastModified can return false on some file systems. Asserting here stops the test
        // instead of letting the cleaner run on wrong ages.
        assertTrue(old.setLastModified(tenDaysAgo) && oldRoom.setLastModified(tenDaysAgo) && notes.setLastModified(tenDaysAgo));
        try {
            // With 0 days configured, a run deletes nothing, even a ten-day-old recording.
            App.config.setClearFileSelect(0);
            FileManageService.getINSTANCE().clearOldFiles();
            assertTrue(old.exists());
            // With 7 days, the ten-day-old .ts files go. The recent .ts and the old .txt stay, so
            // only recordings are judged by age. The gone folder is removed once its only file is
            // deleted.
            App.config.setClearFileSelect(7);
            FileManageService.getINSTANCE().clearOldFiles();
            assertFalse(old.exists());
            assertTrue(fresh.exists() && notes.exists());
            assertFalse(oldRoom.getParentFile().exists());
        } finally {
            // This resets the value to 0, not to whatever it was before the test.
            App.config.setClearFileSelect(0);
            App.config.setSaveFilePath(savePath);
        }
    }

    @Test
    void finishedRecordingIsUploadedOnlyWhenUploadIsOn() throws Exception {
        // The user file is written into the tool's folder before any upload is attempted.
        File disk = tmp.resolve("disk").toFile();
        FileUtil.writeUtf8String("stub-user", new File(disk, "aliyunpan/.user"));
        // The wrapper sets NETDISK_STUB_DIR to the disk folder and then execs the script under
        // stubs/ with all arguments passed through.
        File tool = FileUtil.writeUtf8String("#!/bin/sh\nNETDISK_STUB_DIR='%s' exec '%s' \"$@\"\n"
                .formatted(disk, new File("stubs/aliyunpan").getAbsolutePath()), tmp.resolve("aliyunpan").toFile());
        // Without the execute bit, starting the wrapper as the tool path would fail.
        assertTrue(tool.setExecutable(true));
        App.config.setAliyunpanToolPath(tool.getPath());
        App.config.setUploadTarget(UploadManageHelper.ALIYUNPAN);
        App.config.setUploadDir("/录播");
        File recording = FileUtil.writeUtf8String("ts data", tmp.resolve("rec.ts").toFile());
        try {
            // execute returns a future, and waiting up to 20 seconds lets the post step finish.
            // With upload still off, no copy may appear.
            PostExecuteManageService.getINSTANCE().execute(recording).get(20, TimeUnit.SECONDS);
            assertFalse(new File(disk, "aliyunpan/录播/rec.ts").exists());
            App.config.setUploadEnabled(true);
            // Once upload is on, the same file lands at uploadDir inside the tool's folder with
            // its contents unchanged.
            PostExecuteManageService.getINSTANCE().execute(recording).get(20, TimeUnit.SECONDS);
            assertEquals("ts data", FileUtil.readUtf8String(new File(disk, "aliyunpan/录播/rec.ts")));
        } finally {
            // Only the upload switch is turned back off. The tool path, target and folder stay
            // set.
            App.config.setUploadEnabled(false);
        }
    }
}
