/*
 * Shows a modal dialog that lists one downloader item's recording history, loaded from
 * LiveRecordHistoryService, in a read-only table. entries holds the loaded records in the same
 * order as the table rows, so a selected row index is used directly as an index into that list. A
 * path label opens the folder of the history file, and a double-click or the popup menu opens the
 * save folder of the selected entry. The clear button asks for typed confirmation, clears the
 * stored history and reloads both the table and the tip text.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.model.LiveRecordHistoryEntry;
import com.obdavex.client.service.LiveRecordHistoryService;
import com.obdavex.client.util.SystemUtil;
import com.obdavex.client.util.VideoInfoHelper;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * 直播间录制历史查看弹窗（列表形式）
 */
public class LiveRecordHistoryDialog extends JDialog {

    private final DownloaderItem downloaderItem;
    private final LiveRecordHistoryService historyService = LiveRecordHistoryService.getINSTANCE();
    private final DefaultTableModel tableModel;
    private final JLabel tipLabel;
    /**
     * Reassigned on every reload; its order must match the table rows because row indexes are used
     * to look up entries.
     */
    private List<LiveRecordHistoryEntry> entries = new ArrayList<>();

    public LiveRecordHistoryDialog(DownloaderItem downloaderItem) {
        // The title comes from a static helper because no instance field can be used before super
        // returns; the null owner and true make a modal dialog without a parent frame.
        super((Frame) null, buildDialogTitle(downloaderItem), true);
        this.downloaderItem = downloaderItem;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        ComponentUtil.setESCKey(this);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        String[] columns = {"开播时间", "停止时间", "录制时长", "直播间标题"};
        tableModel = new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only; rows are only rebuilt from the service.
                return false;
            }
        };
        // At this point tipLabel is still null, which is why reloadTableData checks it; the tip is
        // built later from the entries loaded here.
        reloadTableData();

        JTable table = new JTable(tableModel);
        // With no sorter, view rows equal model rows, so getSelectedRow maps straight to entries;
        // a sorted view would open the wrong entry's folder.
        table.setAutoCreateRowSorter(false);
        JScrollPane scrollPane = new JScrollPane(table);

        // Resolved once; the label keeps this path even after the history is cleared.
        File historyFile = historyService.resolveHistoryFile(downloaderItem);
        JLabel pathLabel = new JLabel("<html>历史文件：<a href='#'>"
                + historyFile.getAbsolutePath()
                + "</a>（点击打开目录）</html>");
        pathLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pathLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        pathLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openDirectory(historyFile.getParentFile());
            }
        });

        tipLabel = new JLabel(buildTipText());
        tipLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left double-click opens a folder; single clicks just select.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    openSelectedSaveDir(table);
                }
            }
        });

        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem openSaveDirItem = new JMenuItem("打开保存目录");
        openSaveDirItem.addActionListener(e -> openSelectedSaveDir(table));
        popupMenu.add(openSaveDirItem);
        table.setComponentPopupMenu(popupMenu);

        JButton clearButton = new JButton("清空历史");
        clearButton.addActionListener(e -> clearHistoryAction());

        JButton closeButton = new JButton("关闭");
        closeButton.addActionListener(e -> dispose());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(clearButton);
        buttonPanel.add(closeButton);

        JPanel contentPane = new JPanel(new BorderLayout());
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(pathLabel, BorderLayout.NORTH);
        northPanel.add(tipLabel, BorderLayout.SOUTH);
        contentPane.add(northPanel, BorderLayout.NORTH);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPane);

        setSize(900, 420);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.75d, 0.55d);
    }

    private void reloadTableData() {
        // Removing all rows first keeps a reload from appending duplicates after a clear.
        tableModel.setRowCount(0);
        entries = historyService.loadHistory(downloaderItem);
        for (LiveRecordHistoryEntry entry : entries) {
            tableModel.addRow(new Object[]{
                    LiveRecordHistoryService.formatTime(entry.getStartTime()),
                    LiveRecordHistoryService.formatTime(entry.getStopTime()),
                    LiveRecordHistoryService.formatDuration(entry.getDurationSeconds()),
                    entry.getTitle() == null ? "" : entry.getTitle()
            });
        }
        if (tipLabel != null) {
            tipLabel.setText(buildTipText());
        }
    }

    private String buildTipText() {
        if (entries.isEmpty()) {
            return "暂无录制历史";
        }
        return "共 %d 条记录，按开播时间倒序排列；双击记录或右键可打开保存目录".formatted(entries.size());
    }

    private void openSelectedSaveDir(JTable table) {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        openSaveDir(row);
    }

    private void openSaveDir(int row) {
        // Out-of-range rows are ignored, so a stale index after a reload opens nothing.
        if (row < 0 || row >= entries.size()) {
            return;
        }
        LiveRecordHistoryEntry entry = entries.get(row);
        File saveDir = historyService.resolveEntrySaveDir(entry, downloaderItem);
        openDirectory(saveDir);
    }

    /**
     * Falls back only one level. Example: /a/b is missing and the user agrees, so /a is tried; if
     * /a is also missing, an error is shown. When the path is a file, its folder is opened
     * instead.
     */
    private void openDirectory(File dir) {
        if (dir == null) {
            JOptionPane.showMessageDialog(this, "目录不存在");
            return;
        }
        if (!dir.exists()) {
            int choice = JOptionPane.showConfirmDialog(this, "目录不存在，是否尝试打开上级目录？\n"
                    + dir.getAbsolutePath(), "目录不存在", JOptionPane.YES_NO_OPTION);
            if (choice != JOptionPane.YES_OPTION) {
                return;
            }
            dir = dir.getParentFile();
            if (dir == null || !dir.exists()) {
                JOptionPane.showMessageDialog(this, "无法打开目录");
                return;
            }
        }
        try {
            SystemUtil.openWindowsFile(dir.isFile() ? dir.getParentFile() : dir);
        } catch (IOException ex) {
            // A failure to open is shown to the user, not rethrown.
            JOptionPane.showMessageDialog(this, "打开目录失败：" + ex.getMessage());
        }
    }

    private void clearHistoryAction() {
        // With nothing loaded, no confirmation is asked and the service is not called.
        if (entries.isEmpty()) {
            JOptionPane.showMessageDialog(this, "暂无录制历史");
            return;
        }
        boolean confirmed = ComponentUtil.showConfirmWithTextInput(
                this,
                "确定清空该直播间的全部录制历史吗？此操作不可恢复。",
                "清空录制历史",
                "确认清空",
                "请输入「确认清空」以继续：",
                "确定",
                "取消");
        if (!confirmed) {
            return;
        }
        historyService.clearHistory(downloaderItem);
        // Reloading refreshes both the table and the tip count after the clear.
        reloadTableData();
    }

    private static String buildDialogTitle(DownloaderItem downloaderItem) {
        String liveName = VideoInfoHelper.createLiveName(downloaderItem.getVideoInfo());
        String typeLabel = LiveRecordHistoryService.getRecordTypeLabel(
                LiveRecordHistoryService.getINSTANCE().isDanmakuRecord(downloaderItem));
        return "录制历史（%s） - %s".formatted(typeLabel, liveName);
    }
}
