package com.obdavex.client.model;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.VideoInfoHelper;
import com.obdavex.common.enums.DownloadStatusEnum;
import com.obdavex.common.model.VideoInfo;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.File;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.concurrent.Future;

/**
 * A recording task of the recording list. The fields marked transient live only while the program runs.
 */
@Data
@Accessors(chain = true)
public class DownloaderItem {
    private Long id;
    private VideoInfo videoInfo;
    private transient volatile DownloadStatusEnum status = DownloadStatusEnum.MONITORING;
    /** stopped by the user: not monitored until started again */
    private boolean stopped;
    private boolean danmakuRecord;
    /** timed recording (date range) */
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    /** daily timed recording (time of day; an end before the start runs past midnight) */
    private LocalTime dailyStartTime;
    private LocalTime dailyEndTime;
    private boolean endTimeStopRecord;

    private transient volatile Process process;
    private transient long nextTryMillis;
    private transient Future<?> recordTask;
    private transient boolean failNotified;

    public String getUrl() {
        return videoInfo.getSelectedVideoInfoItem().getBaseUrl();
    }

    /** {@code <save path>/<live name>} */
    public File getSaveDir() {
        return new File(ConfigUtil.getInstance().getSaveFilePath(), VideoInfoHelper.createLiveName(videoInfo));
    }

    /** Whether the schedule lets the task record at {@code now}; a task without a schedule always may. */
    public boolean isInSchedule(LocalDateTime now) {
        if (startTime != null && endTime != null) {
            return !now.isBefore(startTime) && now.isBefore(endTime);
        }
        if (dailyStartTime != null && dailyEndTime != null) {
            LocalTime t = now.toLocalTime();
            return dailyStartTime.isBefore(dailyEndTime)
                    ? !t.isBefore(dailyStartTime) && t.isBefore(dailyEndTime)
                    : !t.isBefore(dailyStartTime) || t.isBefore(dailyEndTime);
        }
        return true;
    }

    public String getScheduleText() {
        if (startTime != null && endTime != null) {
            return "%s ~ %s".formatted(startTime.toString().replace('T', ' '), endTime.toString().replace('T', ' '));
        }
        if (dailyStartTime != null && dailyEndTime != null) {
            return "每天 %s ~ %s".formatted(dailyStartTime, dailyEndTime);
        }
        return "";
    }
}
