/*
 * Checks that parseDuration accepts ISO-8601 durations and h:m:s clock text with a fractional
 * second, trims surrounding spaces, treats blank text as zero, and rejects other text with a
 * message ending in that text.
 */
package com.obdavex.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class DurationUtilTest {

    @Test
    void parsesIsoAndClockTextBlankIsZero() {
        assertEquals(Duration.ofSeconds(65), DurationUtil.parseDuration("PT1M5S"));
        // 1 h, 2 min and 3.5 s are 3600 + 120 + 3.5 = 3723.5 s, which is 3,723,500 ms.
        assertEquals(Duration.ofMillis(3_723_500), DurationUtil.parseDuration(" 01:02:03.5 "));
        assertEquals(Duration.ZERO, DurationUtil.parseDuration(""));
    }

    @Test
    void rejectsOtherText() {
        for (String text : new String[]{"1:2:3:4", "PTx"}) {
            assertEquals("时间格式错误：" + text, assertThrows(IllegalArgumentException.class, () -> DurationUtil.parseDuration(text)).getMessage());
        }
    }
}
