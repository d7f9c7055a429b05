package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import com.obdavex.downloader.donwloader.ScriptHelper;

/**
 * ffmpeg 相关工具
 */
public class FfmpegUtil {

    /**
     * ffmpeg 可执行文件路径
     */
    public static String getFfmpegPath() {
        if (StrUtil.isBlank(ScriptHelper.ffmpegPath)) {
            ScriptHelper.initFfmpegPath();
        }
        return ScriptHelper.ffmpegPath;
    }

    /**
     * ffprobe 可执行文件路径，与 ffmpeg 同目录
     */
    public static String getFfprobePath() {
        return getFfmpegPath().replaceFirst("ffmpeg(\\.exe)?$", "ffprobe$1");
    }
}
