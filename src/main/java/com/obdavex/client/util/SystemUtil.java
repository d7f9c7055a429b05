/*
 * Detects the operating system through OSinfo and opens a file or folder with the platform's
 * opener: explorer on Windows, open on macOS, xdg-open elsewhere. The opener's output is
 * discarded, and only a non-Windows opener that exits non-zero within one second is reported as a
 * failure.
 */
package com.obdavex.client.util;

import com.obdavex.common.utils.OSinfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 系统相关工具
 */
public class SystemUtil {

    public static boolean isMacOs() {
        return OSinfo.isMacOS() || OSinfo.isMacOSX();
    }

    public static boolean isWindowsOs() {
        return OSinfo.isWindows();
    }

    public static boolean isWin7() {
        return isWindowsOs() && System.getProperty("os.name").toLowerCase().contains("windows 7");
    }

    /**
     * 用系统程序打开文件夹或文件，打不开时抛出 IOException
     */
    public static void openWindowsFile(File file) throws IOException {
        // A null or missing file is rejected before any process starts; for null the message reads
        // "null".
        if (file == null || !file.exists()) {
            throw new IOException("文件不存在：" + file);
        }
        String cmd = isWindowsOs() ? "explorer" : isMacOs() ? "open" : "xdg-open";
        Process process = new ProcessBuilder(cmd, file.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // xdg-open may keep running as long as the file manager it started: only a quick failure is reported
            if (!isWindowsOs() && process.waitFor(1, TimeUnit.SECONDS) && process.exitValue() != 0) {
                throw new IOException(cmd + " 打开失败：" + file.getAbsolutePath());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see it; the open itself is treated as
            // done.
            Thread.currentThread().interrupt();
        }
    }
}
