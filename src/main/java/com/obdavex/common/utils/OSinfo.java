/*
 * Classifies the OS from the lower-cased os.name property, read once at class load; Mac names are
 * split between isMacOS and isMacOSX by whether they contain an x.
 */
package com.obdavex.common.utils;

/**
 * 操作系统判断
 */
public class OSinfo {

    private static final String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS.contains("windows");
    }

    public static boolean isMacOS() {
        return OS.contains("mac") && OS.contains("os") && !OS.contains("x");
    }

    public static boolean isMacOSX() {
        return OS.contains("mac") && OS.contains("os") && OS.contains("x");
    }
}
