package com.obdavex.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Kind of a message in the message queue.
 */
@Getter
@AllArgsConstructor
public enum MessageTypeEnum {
    inner_info("通知"),
    inner_fail("失败");

    private final String desc;
}
