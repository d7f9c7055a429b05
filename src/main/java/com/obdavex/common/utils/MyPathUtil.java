/*
 * Checks that a path consists only of Chinese characters, Latin letters, digits and underscores
 * between separators, after an optional drive prefix.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import java.util.regex.Pattern;

/**
 * 路径校验
 */
public class MyPathUtil {

    private static final Pattern SEGMENT = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9_]+");

    private static final Pattern DRIVE = Pattern.compile("^[A-Za-z]:");

    /**
     * 每一段路径只允许中文、英文、数字、下划线；允许分隔符与盘符
     */
    public static boolean isValidPath(String path) {
        if (StrUtil.isBlank(path)) {
            return false;
        }
        // Only a leading drive letter and colon are removed, so C:\a_b passes while a colon
        // anywhere else fails.
        String rest = DRIVE.matcher(path).replaceFirst("");
        for (String segment : rest.split("[/\\\\]")) {
            // Empty pieces from leading, doubled or trailing separators are skipped, but a dot or
            // space in any name fails, so a.txt is invalid.
            if (!segment.isEmpty() && !SEGMENT.matcher(segment).matches()) {
                return false;
            }
        }
        return true;
    }
}
