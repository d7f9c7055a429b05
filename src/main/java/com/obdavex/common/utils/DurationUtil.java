/*
 * Turns duration text into a Duration, taking the ISO-8601 branch for text starting with P and
 * otherwise folding colon-separated numbers into seconds.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import java.time.Duration;
import java.time.format.DateTimeParseException;

/**
 * 时长文本解析
 */
public class DurationUtil {

    /**
     * 支持 ISO-8601（PT1M5S）、时:分:秒 / 分:秒（秒可带小数）和纯秒数；空白为 0，其它格式抛 IllegalArgumentException
     */
    public static Duration parseDuration(String text) {
        String s = StrUtil.trim(text);
        if (StrUtil.isEmpty(s)) {
            return Duration.ZERO;
        }
        if (StrUtil.startWithIgnoreCase(s, "P")) {
            try {
                return Duration.parse(s);
            } catch (DateTimeParseException e) {
                throw new IllegalArgumentException("时间格式错误：" + text);
            }
        }
        // Allows at most three colon parts, with a decimal fraction only on the last one, so
        // signs, letters and empty parts are rejected.
        if (!s.matches("(\\d+:){0,2}\\d+(\\.\\d+)?")) {
            throw new IllegalArgumentException("时间格式错误：" + text);
        }
        double seconds = 0;
        for (String part : s.split(":")) {
            // Each step multiplies the sum by 60 before adding the next part, so 1:02:03.5 gives
            // (1*60+2)*60+3.5 = 3723.5 seconds.
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Duration.ofMillis(Math.round(seconds * 1000));
    }
}
