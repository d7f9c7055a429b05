package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A live stream to record: title, host and the selected stream with its download settings.
 */
@Data
@Accessors(chain = true)
public class VideoInfo {
    private String title;
    private String host;
    private VideoInfoItem selectedVideoInfoItem = new VideoInfoItem();
    private DownloadConfig downloadConfig = new DownloadConfig();
}
