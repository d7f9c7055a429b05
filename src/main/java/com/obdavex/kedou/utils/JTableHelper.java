/*
 * Adds a custom hover popup to a table: each call creates one borderless always-on-top window with
 * a label, shared by the listeners it registers. On each mouse move over a cell with non-blank
 * text, the text is cut to 100 characters, wrapped in 300px-wide HTML with newlines as line
 * breaks, and the window is packed and placed just below and right of the cursor, flipping when it
 * would pass the screen edge. It is hidden off any cell, on blank cells, when the pointer leaves
 * the table, or when either scroll bar of the given pane moves; a null pane skips those scroll
 * hooks.
 */
package com.obdavex.kedou.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JWindow;

/**
 * JTable帮助类，提供悬浮提示功能
 */
public class JTableHelper {
    
    /**
     * 为JTable添加悬浮提示功能
     *
     * @param fileListTable 要添加提示功能的JTable
     * @param scrollPanel   包含JTable的滚动面板，用于监听滚动事件
     */
    public static void setupTableTooltip(JTable fileListTable, JScrollPane scrollPanel) {
        // 创建轻量级的自定义悬浮提示窗口
        JWindow tooltipWindow = new JWindow();
        tooltipWindow.setAlwaysOnTop(true);

        // 创建提示标签
        JLabel tooltipLabel = new JLabel();
        tooltipLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.DARK_GRAY, 1),
                BorderFactory.createEmptyBorder(5, 8, 5, 8)));
        tooltipLabel.setBackground(new Color(255, 255, 225)); // 淡黄色背景
        // Needed for the background color to paint, since a JLabel is not opaque by default.
        tooltipLabel.setOpaque(true);
        tooltipLabel.setFont(new Font("Microsoft YaHei", Font.PLAIN, 12));
        tooltipWindow.add(tooltipLabel);

        // 为JTable添加鼠标移动监听器以显示自定义悬浮提示
        fileListTable.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Point point = e.getPoint();
                // rowAtPoint and columnAtPoint return -1 outside the rows or columns, such as the
                // empty area under the last row.
                int row = fileListTable.rowAtPoint(point);
                int col = fileListTable.columnAtPoint(point);

                if (row >= 0 && col >= 0) {
                    Object cellValue;
                    // If reading the value throws, the handler returns without hiding, so a popup
                    // from the previous cell stays shown.
                    try {
                        // 尝试获取单元格的值，忽略可能出现的任何异常
                        cellValue = fileListTable.getValueAt(row, col);
                    } catch (Exception exception) {
                        // 捕获任何可能出现的异常，包括数组越界等
                        return;
                    }

                    if (cellValue != null && !cellValue.toString().trim().isEmpty()) {
                        String content = cellValue.toString();
                        // 限制提示框内容长度，最多100个字符
                        if (content.length() > 100) {
                            // A 150-character value shows its first 100 characters plus three
                            // dots; cutting happens before HTML wrapping, so the added tags are
                            // never cut.
                            content = content.substring(0, 100) + "...";
                        }
                        // 设置提示框的文本内容
                        tooltipLabel.setText("<html><body style='width: 300px'>" + content.replaceAll("\n", "<br>") + "</body></html>");

                        // 获取鼠标当前位置并显示提示框
                        Point locationOnScreen = e.getLocationOnScreen();
                        // Packing first makes getWidth and getHeight below reflect the new text.
                        tooltipWindow.pack();

                        // 获取屏幕尺寸
                        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                        int x = locationOnScreen.x + 15;
                        int y = locationOnScreen.y + 15;

                        // 确保提示框不超出屏幕右边界
                        if (x + tooltipWindow.getWidth() > screenSize.width) {
                            // With a 1920-wide screen, cursor x 1900 and width 320, 1915 plus 320
                            // overflows, so x becomes 1900 minus 320 minus 5, which is 1575; only
                            // the right and bottom edges are checked, against the default screen
                            // size.
                            x = locationOnScreen.x - tooltipWindow.getWidth() - 5;
                        }

                        // 确保提示框不超出屏幕下边界
                        if (y + tooltipWindow.getHeight() > screenSize.height) {
                            y = locationOnScreen.y - tooltipWindow.getHeight() - 5;
                        }

                        tooltipWindow.setLocation(x, y);
                        tooltipWindow.setVisible(true);
                    } else {
                        tooltipWindow.setVisible(false);
                    }
                } else {
                    tooltipWindow.setVisible(false);
                }
            }
        });

        // 添加鼠标离开表格事件以隐藏提示
        fileListTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                tooltipWindow.setVisible(false);
            }
        });

        // 添加滚动面板滚动事件以隐藏提示
        if (scrollPanel != null) {
            scrollPanel.getVerticalScrollBar().addAdjustmentListener(e -> tooltipWindow.setVisible(false));

            scrollPanel.getHorizontalScrollBar().addAdjustmentListener(e -> tooltipWindow.setVisible(false));
        }
    }
}
