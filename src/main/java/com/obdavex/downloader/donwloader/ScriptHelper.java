/*
 * Locates external tools by executable file name, checking the working directory and then each
 * PATH entry, and keeps the ffmpeg location that FfmpegUtil reads and fills on first use.
 */
package com.obdavex.downloader.donwloader;

import com.obdavex.client.util.SystemUtil;

import java.io.File;

/**
 * 外部脚本工具路径
 */
public class ScriptHelper {

    public static volatile String ffmpegPath;

    public static void initFfmpegPath() {
        ffmpegPath = findTool("ffmpeg");
    }

    /**
     * 先找程序目录下的工具，再找 PATH 中的，都没有时返回工具名
     */
    public static String findTool(String name) {
        // On Windows the .exe suffix is needed both for the file checks below and for the returned
        // name.
        String fileName = SystemUtil.isWindowsOs() ? name + ".exe" : name;
        File local = new File(System.getProperty("user.dir"), fileName);
        if (local.canExecute()) {
            return local.getAbsolutePath();
        }
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File file = new File(dir, fileName);
            if (file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        // When nothing executable is found, the bare file name, such as ffmpeg.exe on Windows, is
        // returned instead of null.
        return fileName;
    }
}
