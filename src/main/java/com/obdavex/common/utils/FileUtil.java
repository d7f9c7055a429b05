/*
 * Returns the absolute path of the temp folder under the configured config directory, creating it
 * when missing.
 */
package com.obdavex.common.utils;

import com.obdavex.client.util.ConfigUtil;

import java.io.File;

/**
 * 项目文件路径
 */
public class FileUtil {

    /**
     * 临时目录
     */
    public static String getProjectTempDir() {
        File dir = new File(ConfigUtil.getInstance().getConfigDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
