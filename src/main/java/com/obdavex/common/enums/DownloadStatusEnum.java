package com.obdavex.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Status of a recording task, shown in the recording list.
 */
@Getter
@AllArgsConstructor
public enum DownloadStatusEnum {
    MONITORING("监控中"),
    RECORDING("录制中"),
    FAIL("录制失败"),
    WAITING("定时等待中"),
    STOP("已停止"),
    INVALID("已失效");

    private final String desc;
}
