/*
 * Holds the yt-dlp location, filled by initYtDlpPath through ScriptHelper's tool lookup.
 */
package com.obdavex.common.utils;

import com.obdavex.downloader.donwloader.ScriptHelper;

/**
 * yt-dlp 路径
 */
public class YtDlpHelper {

    public static volatile String ytDlpPath;

    public static void initYtDlpPath() {
        ytDlpPath = ScriptHelper.findTool("yt-dlp");
    }
}
