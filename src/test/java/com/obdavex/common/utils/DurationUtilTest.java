package com.obdavex.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class DurationUtilTest {

    @Test
    void parsesIsoClockAndSeconds() {
        assertEquals(Duration.ofSeconds(65), DurationUtil.parseDuration("PT1M5S"));
        assertEquals(Duration.ofMillis(3_723_500), DurationUtil.parseDuration("01:02:03.5"));
        assertEquals(Duration.ofSeconds(125), DurationUtil.parseDuration("2:05"));
        assertEquals(Duration.ofMillis(1500), DurationUtil.parseDuration(" 1.5 "));
        assertEquals(Duration.ZERO, DurationUtil.parseDuration(""));
        assertEquals(Duration.ZERO, DurationUtil.parseDuration(null));
    }

    @Test
    void rejectsOtherText() {
        for (String text : new String[]{"abc", "-3", "1:2:3:4", "1:", "PTx"}) {
            assertEquals("时间格式错误：" + text, assertThrows(IllegalArgumentException.class, () -> DurationUtil.parseDuration(text)).getMessage());
        }
    }
}
