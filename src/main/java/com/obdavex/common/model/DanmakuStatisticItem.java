/*
 * One row of danmaku statistics: an offset from the live start, plus the danmaku, entry, gift and
 * like counts for that interval.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.time.Duration;

/**
 * 弹幕统计文件的一行：直播开始后的时间点与该时间段内的各项数量
 */
@Data
@Accessors(chain = true)
public class DanmakuStatisticItem {
    private Duration duration;
    private long danmakuCount;
    private long enterCount;
    private long giftCount;
    private long likeCount;
}
