/*
 * Sets both scroll bars of a pane to move 16 units per wheel or arrow step, so scrolling goes
 * faster.
 */
package com.obdavex.client.util;

import javax.swing.JScrollPane;

/**
 * 滚动面板工具
 */
public class ScrollUtil {

    /**
     * 加快滚轮滚动速度
     */
    public static void smoothPane(JScrollPane scrollPane) {
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
    }
}
