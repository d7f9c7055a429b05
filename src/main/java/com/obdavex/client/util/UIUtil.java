/*
 * Gives the screen scale as DPI over 96, so 144 dpi yields 1.5, and 1 in a headless environment.
 */
package com.obdavex.client.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * 界面工具
 */
public class UIUtil {

    /**
     * 屏幕缩放比例，96 dpi 为 1
     */
    public static double getScreenScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1d;
        }
        return Toolkit.getDefaultToolkit().getScreenResolution() / 96d;
    }
}
