/*
 * Colours table cells by the status text in the cell, using substring checks and exact matches
 * against DownloadStatusEnum descriptions. The first matching branch wins. Any other text falls
 * back to the table's foreground colour.
 */
package com.obdavex.kedou.gui.component;

import com.obdavex.common.enums.DownloadStatusEnum;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatusCellRenderer extends DefaultTableCellRenderer {
    // 定义自定义颜色（柔和蓝色和绿色）
    private static final Color SOFT_BLUE = new Color(0, 102, 204);
    private static final Color SOFT_GREEN = new Color(0, 153, 102);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // super sets the text and the default colours. The foreground is overridden only after
        // this call.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A null value keeps whatever foreground super chose.
        if (value != null) {
            String status = value.toString();
            // 根据当前状态设置文本颜色
            if (status.contains("监控中")) {
                component.setForeground(SOFT_BLUE);
            } else if (status.contains("录制中") || status.equals(DownloadStatusEnum.MONITORING.getDesc())) {
                component.setForeground(SOFT_GREEN);
            } else if (status.contains("录制失败")) {
                component.setForeground(Color.RED);
            } else if (status.equals(DownloadStatusEnum.INVALID.getDesc())) {
                component.setForeground(Color.GRAY);
            } else {
                // The renderer component is reused for every cell, so the colour must be reset
                // here. Otherwise the colour from an earlier cell would carry over. This also
                // replaces the selection foreground on selected rows.
                component.setForeground(table.getForeground());
            }
        }

        return component;
    }
}
