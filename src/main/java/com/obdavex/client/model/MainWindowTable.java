/*
 * Serves both as the Swing table model of the recording list and as the engine that records it.
 * Tasks live in a CopyOnWriteArrayList read by both the table and the monitor. startMonitor() runs
 * check() on every task every five seconds, and add() and update() also call it at once. check()
 * submits record() to the wait pool when a task is due. record() runs ffmpeg, spots the first
 * written data in its progress output, then cleans up, writes history, runs post-processing and
 * sets the next status. Stopping goes through quitAsync().
 */
package com.obdavex.client.model;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.message.MessageManageHelper;
import com.obdavex.client.service.LiveRecordHistoryService;
import com.obdavex.client.service.LiveRoomBackupService;
import com.obdavex.client.service.PostExecuteManageService;
import com.obdavex.client.service.VideoListService;
import com.obdavex.client.service.ProxyManagerHelper;
import com.obdavex.client.util.VideoInfoHelper;
import com.obdavex.common.enums.DownloadStatusEnum;
import com.obdavex.common.model.DownloadConfig;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.utils.FfmpegUtil;
import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.swing.*;
import javax.swing.table.AbstractTableModel;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The recording list: the main window's table model, and the recorder that runs one ffmpeg per task, monitors
 * the tasks (retry while not live, schedules) and stops them.
 */
public class MainWindowTable extends AbstractTableModel {
    private static final Logger log = LoggerFactory.getLogger(MainWindowTable.class);
    @Getter
    private static final MainWindowTable INSTANCE = new MainWindowTable();
    /**
     * Must match the status column's position in COLUMNS.
     */
    public static final int STATUS_COLUMN = 2;
    private static final String[] COLUMNS = {"直播间", "录制地址", "状态", "定时", "保存目录"};
    /** wait before a failed or ended stream is tried again */
    private static final long RETRY_MILLIS = 30_000;

    private final List<DownloaderItem> items = new CopyOnWriteArrayList<>();
    /**
     * Set once by setStopStatus() and read from the monitor and record threads, hence volatile;
     * once true, no new recording starts.
     */
    private volatile boolean shutdown;
    /**
     * Guarded by the object lock of startMonitor(), so the schedule is registered only once.
     */
    private boolean monitoring;

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        DownloaderItem item = items.get(row);
        return switch (column) {
            case 0 -> VideoInfoHelper.createLiveName(item.getVideoInfo());
            case 1 -> item.getUrl();
            case 2 -> item.getStatus().getDesc();
            case 3 -> item.getScheduleText();
            // Column 4, and any index past it, shows the save directory.
            default -> item.getSaveDir().getPath();
        };
    }

    public DownloaderItem getItem(int row) {
        return items.get(row);
    }

    public List<DownloaderItem> getItems() {
        // A copy, so callers cannot change the monitored list.
        return new ArrayList<>(items);
    }

    /** Loads the saved list; tasks not stopped by the user are monitored again. */
    public void load() throws SQLException {
        items.clear();
        for (DownloaderItem item : VideoListService.INSTANCE.list()) {
            // Status is transient and not stored, so it is rebuilt from the saved stopped flag.
            items.add(item.setStatus(item.isStopped() ? DownloadStatusEnum.STOP : DownloadStatusEnum.MONITORING));
        }
        SwingUtilities.invokeLater(this::fireTableDataChanged);
    }

    /** Checks every task every 5 seconds: starts, retries and stops recordings as status and schedule say. */
    public synchronized void startMonitor() {
        if (!monitoring) {
            monitoring = true;
            // Each pass starts 5 seconds after the previous pass ends, so slow passes never
            // overlap. An exception escaping check() would end the schedule.
            GlobalExecutor.getScheduledExecutorService().scheduleWithFixedDelay(
                    () -> items.forEach(this::check), 0, 5, TimeUnit.SECONDS);
        }
    }

    /** Adds a task, saves it and starts recording it. */
    public void add(DownloaderItem item) throws SQLException {
        // Saved first, so a failing save throws before the task is listed or backed up.
        VideoListService.INSTANCE.save(item);
        items.add(item);
        SwingUtilities.invokeLater(this::fireTableDataChanged);
        LiveRoomBackupService.getINSTANCE().backup();
        // check() only submits the recording, so add does not wait for ffmpeg.
        check(item);
    }

    public void remove(DownloaderItem item) throws SQLException {
        // Marked stopped before removal, so a check or record running at the same time treats it
        // as stopped.
        item.setStopped(true);
        VideoListService.INSTANCE.delete(item.getId());
        items.remove(item);
        SwingUtilities.invokeLater(this::fireTableDataChanged);
        LiveRoomBackupService.getINSTANCE().backup();
        quitAsync(item);
    }

    public void startRecord(DownloaderItem item) {
        // Clearing the retry time and fail flag lets the next check start at once and lets a new
        // failure be notified again.
        item.setStopped(false).setFailNotified(false).setNextTryMillis(0).setStatus(DownloadStatusEnum.MONITORING);
        update(item);
    }

    public void stopRecord(DownloaderItem item) {
        // The stopped flag is set before ffmpeg is told to quit, so record() ends with STOP rather
        // than FAIL.
        item.setStopped(true).setStatus(DownloadStatusEnum.STOP);
        update(item);
        quitAsync(item);
    }

    /** Saves a changed task (stop flag, schedule) and checks it at once. */
    public void update(DownloaderItem item) {
        // A save failure is only logged; the in-memory change still applies and the task is still
        // checked.
        try {
            VideoListService.INSTANCE.save(item);
            LiveRoomBackupService.getINSTANCE().backup();
        } catch (SQLException e) {
            log.error("保存录制任务失败", e);
        }
        refresh(item);
        check(item);
    }

    private void refresh(DownloaderItem item) {
        SwingUtilities.invokeLater(() -> {
            // The row is looked up on the event thread, since the list may have changed since the
            // call; a removed task updates nothing.
            int row = items.indexOf(item);
            if (row >= 0) {
                fireTableRowsUpdated(row, row);
            }
        });
    }

    private void setStatus(DownloaderItem item, DownloadStatusEnum status) {
        // Only a real change fires a row update, so the 5-second monitor does not repaint
        // unchanged rows.
        if (item.getStatus() != status) {
            item.setStatus(status);
            refresh(item);
        }
    }

    /** One monitor step for a task. */
    private synchronized void check(DownloaderItem item) {
        // synchronized serialises checks from the monitor and from add/update, so a task never
        // gets two record tasks at once.
        if (shutdown || item.isStopped() || !items.contains(item)) {
            return;
        }
        boolean inSchedule = item.isInSchedule(LocalDateTime.now());
        // A running recording is left alone unless its schedule has ended and endTimeStopRecord is
        // set. Then every check sends quit again until ffmpeg ends.
        if (item.getRecordTask() != null && !item.getRecordTask().isDone()) {
            if (!inSchedule && item.isEndTimeStopRecord()) {
                quitAsync(item);
            }
            return;
        }
        if (!inSchedule) {
            setStatus(item, DownloadStatusEnum.WAITING);
        } else if (System.currentTimeMillis() >= item.getNextTryMillis()) {
            // A FAIL status stays visible during a retry until data actually arrives.
            if (item.getStatus() != DownloadStatusEnum.FAIL) {
                setStatus(item, DownloadStatusEnum.MONITORING);
            }
            item.setRecordTask(GlobalExecutor.getWaitExecutor().submit(() -> record(item)));
        }
    }

    /** Runs ffmpeg for the task until the stream ends or ffmpeg is told to quit, then records the outcome. */
    private void record(DownloaderItem item) {
        VideoInfo info = item.getVideoInfo();
        String liveName = VideoInfoHelper.createLiveName(info);
        File dir = FileUtil.mkdir(item.getSaveDir());
        LocalDateTime start = LocalDateTime.now();
        String base = liveName + "_" + LocalDateTimeUtil.format(start, "yyyyMMdd_HHmmss");
        boolean recorded = false;
        String lastError = "";
        try {
            // stderr is merged into stdout, so one reader sees both progress and errors and
            // neither pipe fills up and stalls ffmpeg.
            Process process = new ProcessBuilder(buildCommand(info, dir, base)).redirectErrorStream(true).start();
            item.setProcess(process);
            // A stop or shutdown that came before the process was stored found nothing to quit, so
            // the quit is sent again here.
            if (item.isStopped() || shutdown) {
                quitAsync(item);
            }
            try (BufferedReader reader = process.inputReader()) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // "out_time_us=" is 12 characters, so substring(12) is the value; text that is
                    // not a number parses as 0.
                    if (line.startsWith("out_time_us=")) {
                        if (!recorded && NumberUtil.parseLong(line.substring(12), 0L) > 0) {
                            recorded = true;
                            setStatus(item, DownloadStatusEnum.RECORDING);
                            // Only the first positive progress of an attempt sets RECORDING and
                            // sends the start notice.
                            MessageManageHelper.notify("start", "开始录制", liveName + " 开始录制：" + item.getUrl());
                        }
                    } else if (!line.matches("\\w+=.*")) {
                        lastError = line;
                    }
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // Also covers ffmpeg failing to start, for example a missing executable; recorded then
            // stays false.
            lastError = e.getMessage();
        }
        item.setProcess(null);
        // Depth 1 limits the search to files directly in dir, and the prefix limits it to this
        // attempt's files.
        List<File> files = FileUtil.loopFiles(dir, 1, f -> f.getName().startsWith(base));
        // An attempt that wrote nothing leaves empty files; they are deleted, and an emptied live
        // folder is removed as well.
        files.stream().filter(f -> f.length() == 0).forEach(FileUtil::del);
        if (FileUtil.isDirEmpty(dir)) {
            FileUtil.del(dir);
        }
        // History and post-processing follow only an attempt that wrote data; post-processing gets
        // each file in turn.
        if (recorded) {
            LocalDateTime stop = LocalDateTime.now();
            LiveRecordHistoryService.getINSTANCE().addHistory(item, new LiveRecordHistoryEntry().setStartTime(start)
                    .setStopTime(stop).setDurationSeconds(Duration.between(start, stop).toSeconds())
                    .setTitle(StrUtil.blankToDefault(info.getTitle(), liveName)).setSaveDir(dir.getAbsolutePath()));
            files.stream().filter(File::isFile).forEach(PostExecuteManageService.getINSTANCE()::execute);
        }
        // During shutdown the status stays STOP as setStopStatus() set it.
        if (shutdown) {
            return;
        }
        // Every attempt, good or bad, sets the 30-second wait, so a stream that just ended is not
        // reopened at once.
        item.setNextTryMillis(System.currentTimeMillis() + RETRY_MILLIS);
        if (item.isStopped()) {
            setStatus(item, DownloadStatusEnum.STOP);
        } else if (recorded) {
            item.setFailNotified(false);
            // A success re-arms the failure notice; the status then depends on whether the
            // schedule still holds.
            setStatus(item, item.isInSchedule(LocalDateTime.now()) ? DownloadStatusEnum.MONITORING : DownloadStatusEnum.WAITING);
        } else {
            setStatus(item, DownloadStatusEnum.FAIL);
            // A run of failures sends one notice only, until a recording succeeds or the task is
            // restarted.
            if (!item.isFailNotified()) {
                item.setFailNotified(true);
                MessageManageHelper.notify("fail", "录制失败", liveName + " 录制失败：" + item.getUrl() + "\n" + lastError);
            }
        }
    }

    /** ffmpeg copying the stream (headers and user agent passed on) into dir, in segments when segmentSecond is set. */
    private static List<String> buildCommand(VideoInfo info, File dir, String base) {
        String url = info.getSelectedVideoInfoItem().getBaseUrl();
        DownloadConfig config = info.getDownloadConfig();
        // -progress pipe:1 writes key=value progress to stdout for record(); -y overwrites
        // existing output.
        List<String> cmd = new ArrayList<>(List.of(FfmpegUtil.getFfmpegPath(), "-hide_banner", "-loglevel", "error",
                "-nostats", "-progress", "pipe:1", "-y"));
        // Network options apply only to http(s) URLs. -rw_timeout is in microseconds, so 15000000
        // is 15 seconds.
        if (url.startsWith("http")) {
            cmd.addAll(List.of("-rw_timeout", "15000000"));
            String proxyUrl = ProxyManagerHelper.getProxyUrl();
            if (proxyUrl != null) {
                cmd.addAll(List.of("-http_proxy", proxyUrl));
            }
            StringBuilder headers = new StringBuilder();
            config.getHeaders().forEach((k, v) -> {
                if (StrUtil.isBlank(v)) {
                    return;
                }
                // User-Agent goes through -user_agent; the other headers are joined into one
                // -headers value, each line ending in CRLF. Blank values are skipped.
                if ("User-Agent".equalsIgnoreCase(k)) {
                    cmd.addAll(List.of("-user_agent", v));
                } else {
                    headers.append(k).append(": ").append(v).append("\r\n");
                }
            });
            if (!headers.isEmpty()) {
                cmd.addAll(List.of("-headers", headers.toString()));
            }
        }
        cmd.addAll(List.of("-i", url, "-c", "copy"));
        // With segmentSecond at 600, for example, a new file starts every 600 seconds as
        // base_000.ts, base_001.ts and so on, each with timestamps reset to 0.
        if (config.getSegmentSecond() > 0) {
            cmd.addAll(List.of("-f", "segment", "-segment_time", String.valueOf(config.getSegmentSecond()),
                    "-reset_timestamps", "1", new File(dir, base + "_%03d.ts").getPath()));
        } else {
            cmd.add(new File(dir, base + ".ts").getPath());
        }
        return cmd;
    }

    private CompletableFuture<Void> quitAsync(DownloaderItem item) {
        // Runs on the wait pool because quit() can block for up to 10 seconds.
        return CompletableFuture.runAsync(() -> quit(item), GlobalExecutor.getWaitExecutor());
    }

    /** Sends 'q' to ffmpeg so it closes the file properly; kills it if it has not ended after 10 seconds. */
    private static void quit(DownloaderItem item) {
        Process process = item.getProcess();
        // Nothing to do when ffmpeg has not started yet or has already ended.
        if (process == null) {
            return;
        }
        try {
            OutputStream stdin = process.getOutputStream();
            // 'q' on stdin makes ffmpeg stop and finish its output file; a write error means the
            // process is already gone.
            stdin.write('q');
            stdin.flush();
        } catch (IOException ignore) {
            // ffmpeg already gone
        }
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, ffmpeg is killed at once.
            process.destroyForcibly();
        }
    }

    /** Before exit: no task is started any more, and all show as stopped (the saved list is kept as it is). */
    public void setStopStatus() {
        shutdown = true;
        // Only the shown status changes; stopped flags are not touched or saved.
        items.forEach(item -> setStatus(item, DownloadStatusEnum.STOP));
    }

    /** Stops every running ffmpeg cleanly and waits until their recordings are finished off (history, post-processing). */
    public void allFinishDownloadAction() {
        // All quit requests run in parallel, so this wait takes about 10 seconds at most rather
        // than 10 per task.
        CompletableFuture.allOf(items.stream().map(this::quitAsync).toArray(CompletableFuture[]::new)).join();
        for (DownloaderItem item : items) {
            try {
                if (item.getRecordTask() != null) {
                    // Each record task then gets up to 15 seconds to write history and run
                    // post-processing; a timeout is only logged.
                    item.getRecordTask().get(15, TimeUnit.SECONDS);
                }
            } catch (Exception e) {
                log.warn("等待录制结束失败 {}", item.getUrl(), e);
            }
        }
    }

    /** The tasks' URLs, one a line. */
    public String exportAllUrl() {
        // Empty text when there are no tasks.
        return items.stream().map(DownloaderItem::getUrl).collect(Collectors.joining("\n"));
    }
}
