/*
 * Hides a table column on screen while keeping it in the column model, by setting every width
 * limit of its TableColumn to zero.
 */
package com.obdavex.client.util;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * 表格工具
 */
public class JTableUtil {

    /**
     * 隐藏列：列保留在模型中，界面宽度为 0
     */
    public static void hideColumn(JTable table, int index) {
        TableColumn column = table.getColumnModel().getColumn(index);
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);
        column.setWidth(0);
    }
}
