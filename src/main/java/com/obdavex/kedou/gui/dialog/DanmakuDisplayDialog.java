/*
 * Dialog for browsing a danmaku XML file. chooseFile asks for a file, starting in the last used
 * folder. load parses it with DanmakuConvertUtil and refills a read-only two-column table of time
 * and text. The label shows the file name and the number of entries.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.service.LiveRecordHistoryService;
import com.obdavex.common.utils.DanmakuConvertUtil;
import com.obdavex.kedou.utils.ComponentUtil;

import javax.swing.*;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import java.awt.*;
import java.io.File;
import java.util.List;

/**
 * 弹幕查看：打开弹幕 XML 文件（{@code <d p="时间,模式,字号,颜色,...">内容</d>}），按时间列出弹幕
 */
public class DanmakuDisplayDialog extends JDialog {
    /**
     * isCellEditable returns false so the table is view only.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(new String[]{"时间", "弹幕"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JLabel fileLabel = new JLabel("未打开弹幕文件");
    /**
     * Starting folder for the file chooser, moved to the parent folder of each file that loads.
     */
    private File currentDir;

    public DanmakuDisplayDialog(File dir) {
        this.currentDir = dir;
        JButton openButton = new JButton("打开弹幕文件");
        openButton.addActionListener(e -> chooseFile());
        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        north.add(openButton);
        north.add(fileLabel);
        JPanel content = new JPanel(new BorderLayout());
        content.add(north, BorderLayout.NORTH);
        content.add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
        setContentPane(content);
        ComponentUtil.setESCKey(this);
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser(currentDir);
        chooser.setFileFilter(new FileNameExtensionFilter("弹幕文件 (*.xml)", "xml"));
        if (chooser.showOpenDialog(getContentPane()) == JFileChooser.APPROVE_OPTION) {
            try {
                load(chooser.getSelectedFile());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(getContentPane(), "弹幕文件读取失败：" + ex.getMessage());
            }
        }
    }

    /** Shows the file's danmaku sorted by time (seconds from the start, shown as HH:mm:ss). */
    public void load(File file) {
        List<DanmakuConvertUtil.Danmaku> list = DanmakuConvertUtil.parseXml(file);
        // Rows are cleared only after parsing succeeds, so a bad file leaves the previous list in
        // place.
        tableModel.setRowCount(0);
        for (DanmakuConvertUtil.Danmaku danmaku : list) {
            // The cast drops the fraction, so a danmaku at 65.9 seconds is formatted from 65.
            tableModel.addRow(new Object[]{LiveRecordHistoryService.formatDuration((long) danmaku.time()), danmaku.text()});
        }
        currentDir = file.getParentFile();
        fileLabel.setText(file.getName() + "（共 " + list.size() + " 条）");
    }
}
