/*
 * Builds the main window content once, as an eager singleton: an address bar with record, sniff,
 * browser and message buttons above a table backed by the shared MainWindowTable model. Every way
 * of adding a task ends in parseUrl, which checks for duplicates, builds a VideoInfo from a
 * UrlParseParam and adds a DownloaderItem to the model. The address bar reaches parseUrl through
 * recordAction, and NewBrowserPanel calls it directly. init must be called once the UI exists.
 * Right-click menu actions change or remove their row's item through the same model.
 */
package com.obdavex.kedou.gui.form;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import com.obdavex.client.message.MessageManageHelper;
import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.model.MainWindowTable;
import com.obdavex.client.model.UrlParseParam;
import com.obdavex.client.service.VideoListService;
import com.obdavex.client.util.SystemUtil;
import com.obdavex.client.util.VideoInfoHelper;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.kedou.App;
import com.obdavex.kedou.gui.component.StatusCellRenderer;
import com.obdavex.kedou.gui.dialog.DanmakuDisplayDialog;
import com.obdavex.kedou.gui.dialog.LiveRecordHistoryDialog;
import com.obdavex.kedou.gui.dialog.SelectDateTimeDurationDialog;
import com.obdavex.kedou.gui.dialog.SelectEveryDayTimeDurationDialog;
import com.obdavex.kedou.gui.dialog.SnifferVideoListDialog;
import com.obdavex.kedou.gui.frame.DiaplayDanmakuViewerFrame;
import com.obdavex.kedou.gui.frame.NewSniffBrowserFrame;
import com.obdavex.kedou.utils.JTableHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.swing.*;
import java.awt.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.LinkedHashMap;

/**
 * 主窗口内容：直播流地址录制、录制列表及其右键菜单、嗅探与消息入口
 */
public class MainWindow {
    private static final Logger log = LoggerFactory.getLogger(MainWindow.class);
    private static final MainWindow INSTANCE = new MainWindow();

    private final JPanel contentPane = new JPanel(new BorderLayout(0, 6));
    private final JTextField urlField = new JTextField();
    /**
     * The model is a shared singleton, so tasks added from any caller appear in this table.
     */
    private final MainWindowTable tableModel = MainWindowTable.getINSTANCE();
    private final JTable table = new JTable(tableModel);

    public static MainWindow getInstance() {
        return INSTANCE;
    }

    private MainWindow() {
        JButton recordButton = new JButton("录制");
        recordButton.addActionListener(e -> recordAction());
        // Pressing Enter in the address field records, exactly like the button.
        urlField.addActionListener(e -> recordAction());
        JButton snifferButton = new JButton("嗅探");
        snifferButton.addActionListener(e -> SnifferVideoListDialog.getINSTANCE().setVisible(true));
        JButton browserButton = new JButton("直播嗅探浏览器");
        browserButton.addActionListener(e -> new NewSniffBrowserFrame());
        JButton messageButton = new JButton("消息(0)");
        messageButton.addActionListener(e -> MessageManageHelper.showMessages(contentPane));
        MessageManageHelper.bind(messageButton);

        JPanel urlPanel = new JPanel(new BorderLayout(6, 0));
        urlPanel.add(new JLabel("直播流地址"), BorderLayout.WEST);
        urlPanel.add(urlField, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        buttons.add(recordButton);
        buttons.add(snifferButton);
        buttons.add(browserButton);
        buttons.add(messageButton);
        urlPanel.add(buttons, BorderLayout.EAST);
        urlPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));

        table.setRowHeight(28);
        // Single selection keeps the popup menu tied to one row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(MainWindowTable.STATUS_COLUMN).setCellRenderer(new StatusCellRenderer());
        // Both press and release are checked because Swing reports the popup trigger on press on
        // some platforms and on release on others.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        JTableHelper.setupTableTooltip(table, scrollPane);

        contentPane.add(urlPanel, BorderLayout.NORTH);
        contentPane.add(scrollPane, BorderLayout.CENTER);
    }

    public JPanel getContentPane() {
        return contentPane;
    }

    /** Restores the saved recording list and starts monitoring it. */
    public void init() {
        try {
            // Invalid rows are purged before loading, so they never reach the table.
            VideoListService.INSTANCE.removeInvalidData();
            tableModel.load();
        } catch (Exception e) {
            log.error("加载录制列表失败", e);
            JOptionPane.showMessageDialog(contentPane, "加载录制列表失败：" + e.getMessage());
        }
        // This sits outside the try block, so the monitor starts even when loading failed.
        tableModel.startMonitor();
    }

    private void recordAction() {
        String url = urlField.getText().trim();
        if (url.isEmpty()) {
            JOptionPane.showMessageDialog(contentPane, "请输入直播流地址");
            return;
        }
        UrlParseParam param = new UrlParseParam().setUrl(url).setRecordUrl(true);
        // Segment length and the resolution check are copied from settings only when
        // isRecordLatestSelect is on; otherwise the param keeps its own defaults. Minutes become
        // seconds: 30 gives 1800, and null gives 0.
        if (App.config.isRecordLatestSelect()) {
            Integer segmentMinute = App.config.getSegmentMinute();
            param.setSegmentSecond(segmentMinute == null ? 0 : segmentMinute * 60)
                    .setResolutionCheck(App.config.isResolutionCheck());
        }
        try {
            parseUrl(param);
            // The field is cleared only on success, so a rejected address stays there for
            // correction.
            urlField.setText("");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(contentPane, "添加录制失败：" + ex.getMessage());
        }
    }

    /**
     * Adds a direct stream URL (m3u8/flv/...) as a recording task with the given headers, title and settings,
     * saves it and starts recording it. A URL already in the list is refused; synchronized, as the sniffer adds from
     * several threads.
     */
    public synchronized DownloaderItem parseUrl(UrlParseParam param) {
        // The URL is trimmed before the duplicate check, so the same address with surrounding
        // spaces still counts as a duplicate.
        String url = StrUtil.trim(param.getUrl());
        if (StrUtil.isEmpty(url)) {
            throw new IllegalArgumentException("录制地址为空");
        }
        // The check and the add below run inside this synchronized method, so two callers passing
        // the same URL cannot both get past the check.
        if (tableModel.getItems().stream().anyMatch(item -> url.equals(item.getUrl()))) {
            throw new IllegalArgumentException("该地址已在录制列表中");
        }
        VideoInfo info = new VideoInfo().setTitle(param.getNewTitle()).setHost(param.getHost());
        // The stream URL becomes the base URL of the selected video item; title and host are taken
        // from the param as given.
        info.getSelectedVideoInfoItem().setBaseUrl(url);
        info.getDownloadConfig().setSegmentSecond(param.getSegmentSecond()).setResolutionCheck(param.isResolutionCheck());
        if (param.getHeaders() != null) {
            // The headers are copied into a new LinkedHashMap, which keeps their order and
            // detaches the task from the caller's map.
            info.getDownloadConfig().setHeaders(new LinkedHashMap<>(param.getHeaders()));
        }
        DownloaderItem item = new DownloaderItem().setVideoInfo(info);
        try {
            tableModel.add(item);
        } catch (SQLException e) {
            throw new IllegalStateException("保存录制任务失败：" + e.getMessage(), e);
        }
        return item;
    }

    private void showPopup(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        // rowAtPoint returns -1 below the last row; such clicks, and events that are not popup
        // triggers, are ignored.
        if (!e.isPopupTrigger() || row < 0) {
            return;
        }
        // The clicked row is selected first, so the user sees which task the menu acts on.
        table.setRowSelectionInterval(row, row);
        DownloaderItem item = tableModel.getItem(row);
        String liveName = VideoInfoHelper.createLiveName(item.getVideoInfo());
        JPopupMenu menu = new JPopupMenu();
        // The label is chosen when the menu opens, but the action checks isStopped again at click
        // time.
        addMenuItem(menu, item.isStopped() ? "开始录制" : "停止录制",
                () -> {
                    if (item.isStopped()) {
                        tableModel.startRecord(item);
                    } else {
                        tableModel.stopRecord(item);
                    }
                });
        addMenuItem(menu, "删除", () -> deleteAction(item));
        addMenuItem(menu, "定时录制", () -> timedRecordAction(item));
        addMenuItem(menu, "每日定时录制", () -> dailyRecordAction(item));
        addMenuItem(menu, "录制历史", () -> new LiveRecordHistoryDialog(item).setVisible(true));
        addMenuItem(menu, "弹幕查看", () -> new DiaplayDanmakuViewerFrame(
                new DanmakuDisplayDialog(item.getSaveDir()), "弹幕查看 - " + liveName));
        addMenuItem(menu, "打开保存目录", () -> {
            try {
                // mkdir creates the save directory first, so there is a directory to open even for
                // a task that has not written any files yet.
                SystemUtil.openWindowsFile(FileUtil.mkdir(item.getSaveDir()));
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(contentPane, "打开目录失败：" + ex.getMessage());
            }
        });
        menu.show(table, e.getX(), e.getY());
    }

    private static void addMenuItem(JPopupMenu menu, String text, Runnable action) {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.addActionListener(e -> action.run());
        menu.add(menuItem);
    }

    private void deleteAction(DownloaderItem item) {
        // Only YES removes the task; NO or closing the confirm dialog leaves it in place.
        int rsp = JOptionPane.showConfirmDialog(contentPane, "确定删除该录制任务吗？（已录制的文件不会删除）", "删除",
                JOptionPane.YES_NO_OPTION);
        if (rsp == JOptionPane.YES_OPTION) {
            try {
                tableModel.remove(item);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(contentPane, "删除失败：" + ex.getMessage());
            }
        }
    }

    private void timedRecordAction(DownloaderItem item) {
        // Without a saved range, the dialog opens at now and one hour later; a saved end is kept
        // even when the start was defaulted.
        LocalDateTime start = item.getStartTime() == null ? LocalDateTime.now() : item.getStartTime();
        LocalDateTime end = item.getEndTime() == null ? start.plusHours(1) : item.getEndTime();
        SelectDateTimeDurationDialog dialog = new SelectDateTimeDurationDialog(start, end, item.isEndTimeStopRecord());
        dialog.setVisible(true);
        // Nothing changes unless the dialog reports a submit.
        if (!dialog.isSubmit()) {
            return;
        }
        try {
            // Both texts are trimmed and parsed with the pattern yyyy-MM-dd HH:mm; either parse
            // error stops here with one message.
            start = LocalDateTimeUtil.parse(dialog.getStartDateTime().trim(), "yyyy-MM-dd HH:mm");
            end = LocalDateTimeUtil.parse(dialog.getEndDateTime().trim(), "yyyy-MM-dd HH:mm");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(contentPane, "时间格式错误，应为 yyyy-MM-dd HH:mm");
            return;
        }
        // Equal times are rejected as well as reversed ones, so the range always has a positive
        // length.
        if (!end.isAfter(start)) {
            JOptionPane.showMessageDialog(contentPane, "结束时间需晚于开始时间");
            return;
        }
        // Setting a date range clears the daily window, so an item carries only one kind of
        // schedule. The item is also un-stopped and its retry time set to 0 before the model is
        // updated.
        item.setStartTime(start).setEndTime(end).setDailyStartTime(null).setDailyEndTime(null)
                .setEndTimeStopRecord(dialog.isEndTimeStopRecord()).setStopped(false).setNextTryMillis(0);
        tableModel.update(item);
    }

    private void dailyRecordAction(DownloaderItem item) {
        // The dialog defaults to a 20:00–23:00 window when none is saved.
        LocalTime start = item.getDailyStartTime() == null ? LocalTime.of(20, 0) : item.getDailyStartTime();
        LocalTime end = item.getDailyEndTime() == null ? LocalTime.of(23, 0) : item.getDailyEndTime();
        SelectEveryDayTimeDurationDialog dialog = new SelectEveryDayTimeDurationDialog(start, end, item.isEndTimeStopRecord());
        dialog.setVisible(true);
        if (!dialog.isSubmit()) {
            return;
        }
        try {
            start = LocalTime.parse(dialog.getStartDateTime().trim());
            // LocalTime.parse accepts ISO times such as 22:00 or 22:00:30.
            end = LocalTime.parse(dialog.getEndDateTime().trim());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(contentPane, "时间格式错误，应为 HH:mm");
            return;
        }
        // There is no start-before-end check here: an end earlier than the start, like 22:00 to
        // 02:00, is a window that runs past midnight. The date range is cleared, mirroring
        // timedRecordAction.
        item.setDailyStartTime(start).setDailyEndTime(end).setStartTime(null).setEndTime(null)
                .setEndTimeStopRecord(dialog.isEndTimeStopRecord()).setStopped(false).setNextTryMillis(0);
        tableModel.update(item);
    }
}
