/*
 * Gives a frame the same logo at seven sizes, from 16 to 1024 pixels, so the platform can pick a
 * fitting one wherever the icon is shown.
 */
package com.obdavex.kedou.utils;

import com.obdavex.kedou.UiConsts;

import java.util.Arrays;

import javax.swing.JFrame;

/**
 * 窗口工具
 */
public class FrameUtil {

    /**
     * 设置窗口图标
     */
    public static void setFrameIcon(JFrame frame) {
        frame.setIconImages(Arrays.asList(UiConsts.IMAGE_LOGO_1024, UiConsts.IMAGE_LOGO_512, UiConsts.IMAGE_LOGO_256,
                UiConsts.IMAGE_LOGO_128, UiConsts.IMAGE_LOGO_64, UiConsts.IMAGE_LOGO_32, UiConsts.IMAGE_LOGO_16));
    }
}
