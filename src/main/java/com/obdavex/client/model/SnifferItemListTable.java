/*
 * Builds the table model for sniffing results. The header enum's ordinals are the column indexes,
 * and only the selection column can be edited, as a check box.
 */
package com.obdavex.client.model;

import javax.swing.table.DefaultTableModel;

/**
 * 嗅探结果表格：列顺序与 header 一致，只有勾选列可编辑
 */
public class SnifferItemListTable {

    public enum header {
        url, title, selectState, downloadState, self
    }

    public static DefaultTableModel prepareTableModel() {
        // The five titles must stay in the same order as the header constants, since the model
        // finds columns by their ordinals.
        return new DefaultTableModel(new Object[]{"链接", "标题", "选择", "状态", ""}, 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                // Boolean.class makes JTable draw and edit this column as a check box.
                return column == header.selectState.ordinal() ? Boolean.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return column == header.selectState.ordinal();
            }
        };
    }
}
