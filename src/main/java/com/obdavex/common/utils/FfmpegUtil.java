/*
 * Resolves the ffmpeg and ffprobe executables from ScriptHelper's shared path, looking it up on
 * first use, and runs ffprobe on a file to get its media description.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import com.obdavex.downloader.donwloader.ScriptHelper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * ffmpeg 相关工具
 */
public class FfmpegUtil {

    /**
     * ffmpeg 可执行文件路径
     */
    public static String getFfmpegPath() {
        // A blank path means no lookup has run yet, so ScriptHelper fills it once here.
        if (StrUtil.isBlank(ScriptHelper.ffmpegPath)) {
            ScriptHelper.initFfmpegPath();
        }
        return ScriptHelper.ffmpegPath;
    }

    /**
     * ffprobe 可执行文件路径，与 ffmpeg 同目录
     */
    public static String getFfprobePath() {
        // Swaps only a trailing ffmpeg name, so /opt/bin/ffmpeg becomes /opt/bin/ffprobe and
        // ffmpeg.exe becomes ffprobe.exe; a path not ending that way comes back unchanged.
        return getFfmpegPath().replaceFirst("ffmpeg(\\.exe)?$", "ffprobe$1");
    }

    /**
     * ffprobe 输出的媒体文件参数；超过 10 秒抛 TimeoutException，不是媒体文件时抛出带 ffprobe 提示的 IOException
     */
    public static String extractMediaMetaStr(String path) throws IOException, InterruptedException, TimeoutException {
        return FfmpegRunner.exec(List.of(getFfprobePath(), "-hide_banner", path), 10, null);
    }
}
