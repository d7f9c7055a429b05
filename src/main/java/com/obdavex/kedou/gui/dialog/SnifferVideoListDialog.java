package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.swing.clipboard.ClipboardUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.client.client.UserServiceClient;
import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.enums.LocaleEnum;
import com.obdavex.client.enums.PlayerEnum;
import com.obdavex.client.model.SnifferItemListTable;
import com.obdavex.client.model.SnifferItemModel;
import com.obdavex.client.model.UrlParseParam;
import com.obdavex.client.service.SnifferService;
import com.obdavex.client.util.CertInstallUtil;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.JTableUtil;
import com.obdavex.common.enums.VideoHostEnum;
import com.obdavex.common.model.VideoListItem;
import com.obdavex.common.utils.OSinfo;
import com.obdavex.kedou.App;
import com.obdavex.kedou.gui.form.MainWindow;
import com.obdavex.kedou.utils.BackGroundUtil;
import com.obdavex.kedou.utils.BrowserUtil;
import com.obdavex.kedou.utils.ComponentUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnifferVideoListDialog extends JFrame {
    private final static Logger log = LoggerFactory.getLogger(SnifferVideoListDialog.class);

    private JPanel contentPane;
    private JButton startSnifferBtn;
    private JButton selectDownloadBtn;
    private JTable videoListTable;
    private JButton clearBtn;
    private JButton caInstallButton;
    private JLabel certInstallLabel;

    private DefaultTableModel tableModel;
    private final UserServiceClient userServiceClient = UserServiceClient.INSTANCE;
    private static final ResourceBundle res = ResourceBundle.getBundle("client", LocaleEnum.values()[App.config.getLanguageSelected()].getLocale());
    private final Set<String> hadPutDownloadUrlSet = ConcurrentHashMap.newKeySet();

    private final ConfigUtil configUtil = ConfigUtil.getInstance();
    private final AtomicInteger putDownloadCount = new AtomicInteger(0);
    private static final String putDownloadMessageFormat = "您已成功提交%s个录制任务，请勿重复提交！";

    private AtomicBoolean running = new AtomicBoolean(false);

    // Track all captured stream URLs for deduplication
    final Set<String> snifferUrlSet = new HashSet<>();

    CompletableFuture<Void> completableFuture;

    private static SnifferVideoListDialog INSTANCE = new SnifferVideoListDialog();

    public static SnifferVideoListDialog getINSTANCE() {
        return INSTANCE;
    }

    private Pattern liveUrlPattern = Pattern.compile("(\\.m3u8)|(\\.flv)|(\\.mp3\\?)|(\\.mp3$)|(\\.mpd)");


    private SnifferVideoListDialog() {
        // 主面板
        setContentPane(contentPane);
        setTitle("嗅探结果");
        getRootPane().setDefaultButton(startSnifferBtn);
        // 居中窗口
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.4, 0.7);

        // 检查证书安装状态
        BackGroundUtil.doBackGroup(new Runnable() {
            @Override
            public void run() {
                checkCertInstalled();
            }
        });

        // 开启抓包按钮
        startSnifferBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                running.set(!running.get());
                if (running.get()) {
                    startSnifferBtn.setText("停止嗅探");

                    SnifferService.setSystemProxy();

                    snifferUrlSet.clear();

                    try {
                        completableFuture = SnifferService.startSniffer(9999, new Consumer<SnifferItemModel>() {
                            @Override
                            public void accept(SnifferItemModel snifferItemModel) {
                                if (!ReUtil.contains(liveUrlPattern, snifferItemModel.getUrl())) {
                                    return;
                                }

                                if (ReUtil.contains("(\\.mp3\\?)|(\\.mp3$)", snifferItemModel.getUrl())) {
                                    snifferItemModel.setRequestHeaders(new HashMap<>());
                                }

                                if (snifferUrlSet.contains(snifferItemModel.getUrl())) {
                                    return;
                                }
                                if (snifferItemModel.getUrl().contains("wxqcloud.qq.com")) {
                                    snifferItemModel.setHost("weixin");
                                    snifferItemModel.setTitle(VideoHostEnum.weixin.getDesc());
                                }
                                Map<String, String> headers = snifferItemModel.getRequestHeaders();
                                String referer = headers.get("Referer");
                                if (referer != null && referer.contains("douyu")) {
                                    String userAgent = headers.get("User-Agent");
                                    headers.clear();
                                    headers.put("Referer", "https://www.douyu.com/");
                                    headers.put("Origin", "https://www.douyu.com");
                                    headers.put("User-Agent", userAgent);
                                    snifferItemModel.setHost("douyu");
                                }

                                // 登记到记录里
                                addSnifferItem(snifferItemModel);
                                snifferUrlSet.add(snifferItemModel.getUrl());

                            }
                        });
                    } catch (Exception exception) {
                        log.error("嗅探开启失败：" + exception.getMessage());
                        // Back to stopped, with the system proxy reset, so the user can try again.
                        closeSniff();
                        JOptionPane.showMessageDialog(contentPane, "嗅探开启失败：" + exception.getMessage());
                    }
                } else {
                    closeSniff();
                }
            }
        });

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeSniff();
            }
        });


        selectDownloadBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int taskCount = putDownloadTask(true);
                JOptionPane.showConfirmDialog(contentPane, putDownloadMessageFormat.formatted(taskCount), "任务提交", JOptionPane.DEFAULT_OPTION);
            }
        });

        init();

        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem miCopyVideoLink = new JMenuItem(res.getString("copyVideoLink"));
        popupMenu.add(miCopyVideoLink);
        miCopyVideoLink.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyVideoLinkAction();
            }
        });

        JMenuItem prePlayVideoLink = new JMenuItem("预览");
        popupMenu.add(prePlayVideoLink);
        prePlayVideoLink.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int index = videoListTable.getSelectedRow();
                if (index < 0) {
                    return;
                }
                index = videoListTable.convertRowIndexToModel(index);
                SnifferItemModel snifferItemModel = (SnifferItemModel) tableModel.getValueAt(index, SnifferItemListTable.header.self.ordinal());
                String content = snifferItemModel.getUrl();
                preplay(content);
            }
        });

        JMenuItem configSubmitMenuItem = new JMenuItem("自定义录制");
        popupMenu.add(configSubmitMenuItem);
        configSubmitMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int index = videoListTable.getSelectedRow();
                if (index < 0) {
                    return;
                }
                index = videoListTable.convertRowIndexToModel(index);
                SnifferItemModel snifferItemModel = (SnifferItemModel) tableModel.getValueAt(index, SnifferItemListTable.header.self.ordinal());
                String content = snifferItemModel.getUrl();
                SniffInsertUrlDialog sniffInsertUrlDialog = new SniffInsertUrlDialog(content);
                sniffInsertUrlDialog.pack();
                sniffInsertUrlDialog.setVisible(true);
            }
        });

        videoListTable.setComponentPopupMenu(popupMenu);

        clearBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int rowCount = tableModel.getRowCount();
                for (int i = rowCount - 1; i >= 0; i--) {
                    tableModel.removeRow(i);
                }
                snifferUrlSet.clear();
            }
        });

        // 证书安装按钮
        caInstallButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // 打开安装教程页面（打不开时复制链接并提示）
                BrowserUtil.openBrowser("https://help.example/blog/cert-install");
            }
        });
    }

    /**
     * 检查证书安装状态
     */
    private void checkCertInstalled() {
        String certPath = "ca.crt";
        // 证书的Subject，用于查找已安装的证书
        final String certSubject = "OneRecord";

        try {
            // 使用 Subject 进行检查
            if (CertInstallUtil.checkCertInstalledBySubject(certSubject)) {
                certInstallLabel.setText("证书已经安装，无需重复安装");
            } else {
                // 显示安装提示
                int result = JOptionPane.showConfirmDialog(
                    contentPane,
                    "检测到证书未安装，是否立即安装？\n安装需要管理员权限。",
                    "证书安装",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
                );

                if (result == JOptionPane.YES_OPTION) {
                    // 尝试安装证书
                    boolean success = CertInstallUtil.installCertificate(ConfigUtil.getInstance().getCaFilePath());
                    if (success) {
                        JOptionPane.showMessageDialog(
                            contentPane,
                            "证书安装成功！\n请重启应用以生效。",
                            "安装成功",
                            JOptionPane.INFORMATION_MESSAGE
                        );
                    } else {
                        JOptionPane.showMessageDialog(
                            contentPane,
                            "证书安装失败，请以管理员身份运行程序后重试。\n或参考教程手动安装。",
                            "安装失败",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(
                contentPane,
                "证书检查失败: " + ex.getMessage(),
                "错误",
                JOptionPane.ERROR_MESSAGE
            );
            ex.printStackTrace();
        }
    }

    private void preplay(String url) {
        String player = configUtil.getPlayerName();
        PlayerEnum playerEnum = PlayerEnum.valueOf(player);

        List<String> command = null;
        String path = configUtil.getPlayerPath();
        if (OSinfo.isMacOS() || OSinfo.isMacOSX()) {
            // 使用默认的播放器预览
            if (playerEnum.equals(PlayerEnum.iina)) {
                command = List.of("open", "-a", "IINA", url);
            } else if (playerEnum.equals(PlayerEnum.vlc)) {
                command = List.of("/Applications/VLC.app/Contents/MacOS/VLC", url);
            } else if (playerEnum.equals(PlayerEnum.ffplay)) {
                if (StrUtil.isBlank(path)) {
                    JOptionPane.showInternalMessageDialog(getContentPane(), "请设置ffplay的路径，并且添加执行权限");
                    return;
                }
                command = List.of(path, url);
            }
            try {
                startProcess(command, null);
            } catch (IOException e) {
                JOptionPane.showInternalMessageDialog(getContentPane(), "预览启动失败，消息：" + e.getMessage());
            }
        } else {
            // 使用配置的预览工具
            if (StrUtil.isBlank(path)) {
                JOptionPane.showInternalMessageDialog(getContentPane(), "请设置预览工具的目录");
                return;
            }
            command = new ArrayList<>();

            File workDir = new File(path);
            if (path.endsWith("exe")) {
                command.add(workDir.getAbsolutePath());
                workDir = workDir.getParentFile();
            } else {
                command.add(resolveExecutable(workDir, player));
            }
            command.add(url);
            try {
                startProcess(command, workDir);
            } catch (IOException e) {
                JOptionPane.showInternalMessageDialog(getContentPane(), "预览启动失败，消息：" + e.getMessage());
            }
        }
    }

    private static String resolveExecutable(File dir, String name) {
        File exe = new File(dir, name + ".exe");
        if (exe.isFile()) {
            return exe.getAbsolutePath();
        }
        File plain = new File(dir, name);
        return plain.isFile() ? plain.getAbsolutePath() : name;
    }

    private static void startProcess(List<String> command, File workDir) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command);
        if (workDir != null) {
            builder.directory(workDir);
        }
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.start();
    }

    private void closeSniff() {
        startSnifferBtn.setText("开始嗅探");
        if (completableFuture != null) {
            completableFuture.complete(null);
            completableFuture.cancel(true);
        }
        snifferUrlSet.clear();
        running.set(false);

        SnifferService.resetSystemProxy();
    }

    public void addSnifferItem(SnifferItemModel snifferItemModel) {
        Object[] data = new Object[]{
                snifferItemModel.getUrl(),
                snifferItemModel.getTitle(),  // 标题，用于保存视频
                false, // 是否选中
                "",
                snifferItemModel};
        tableModel.addRow(data);
        updateUI();
    }

    private void copyVideoLinkAction() {
        int index = videoListTable.getSelectedRow();
        if (index < 0) {
            return;
        }
        index = videoListTable.convertRowIndexToModel(index);
        SnifferItemModel snifferItemModel = (SnifferItemModel)
                tableModel.getValueAt(index, SnifferItemListTable.header.self.ordinal());
        String content = snifferItemModel.getUrl();
        ClipboardUtil.setStr(content);
    }

    private void copyVideoTitleAction() {
        int index = videoListTable.getSelectedRow();
        if (index < 0) {
            return;
        }
        VideoListItem videoListItem = (VideoListItem)
                tableModel.getValueAt(index, SnifferItemListTable.header.self.ordinal());
        String content = videoListItem.getTitle();
        ClipboardUtil.setStr(content);
    }

    private void updateParseState(int index, String state) {
        if (index < 0) {
            return;
        }
        Vector vector = (Vector) tableModel.getDataVector().get(index);
        vector.set(SnifferItemListTable.header.downloadState.ordinal(), state);
        updateUI();
    }

    public void updateUI() {
        if (videoListTable != null) {
            SwingUtilities.invokeLater(() -> {
                videoListTable.updateUI();
            });
        }
    }

    void init() {
        tableModel = SnifferItemListTable.prepareTableModel();
        videoListTable.setModel(tableModel);
        videoListTable.setIntercellSpacing(new Dimension(1, 1));
        videoListTable.setShowHorizontalLines(true);
        videoListTable.setRowSelectionAllowed(true);
        videoListTable.setAutoCreateRowSorter(true);
        videoListTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        TableColumn column = videoListTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(400);
        JTableUtil.hideColumn(videoListTable, SnifferItemListTable.header.self.ordinal());
    }

    /**
     * @param selectFlag 为true时只提交勾选的行
     * @return 提交的任务数量
     */
    private int putDownloadTask(boolean selectFlag) {
        ThreadPoolExecutor batchExecutor = GlobalExecutor.getBatchExecutor();
        int taskCount = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            boolean selected = (boolean) tableModel.getValueAt(i, SnifferItemListTable.header.selectState.ordinal());
            if (!selected && selectFlag) {
                continue;
            }
            SnifferItemModel snifferItemModel = (SnifferItemModel) tableModel.getValueAt(i, SnifferItemListTable.header.self.ordinal());
            // Marked when submitted, so a second press before the task ends does not submit it again.
            if (!hadPutDownloadUrlSet.add(snifferItemModel.getUrl())) {
                log.warn("视频[{}]已提交过。", snifferItemModel.getUrl());
                continue;
            }
            taskCount++;
            updateParseState(i, "准备提交");
            final int finalI = i;
            batchExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                UrlParseParam urlParseParam = new UrlParseParam();
                                urlParseParam.setUrl(snifferItemModel.getUrl())
                                        .setRecordUrl(true)
                                        .setHeaders(snifferItemModel.getRequestHeaders())
                                        .setNewTitle(snifferItemModel.getTitle())
                                        .setHost(snifferItemModel.getHost());
                                if (configUtil.isRecordLatestSelect()) {
                                    if (configUtil.getSegmentMinute() != null) {
                                        urlParseParam.setSegmentSecond(configUtil.getSegmentMinute() * 60);
                                    }
                                    urlParseParam.setResolutionCheck(configUtil.isResolutionCheck());
                                }
                                MainWindow.getInstance().parseUrl(urlParseParam);
                                putDownloadCount.incrementAndGet();
                                updateParseState(finalI, "提交成功");
                            } catch (Exception e) {
                                hadPutDownloadUrlSet.remove(snifferItemModel.getUrl());
                                log.error("download{} fail", snifferItemModel.getUrl(), e);
                            }
                        }
                    }
            );
        }
        return taskCount;
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(3, 4, new Insets(10, 10, 10, 10), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(panel1, new com.intellij.uiDesigner.core.GridConstraints(2, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(panel2, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        selectDownloadBtn = new JButton();
        selectDownloadBtn.setText("选择录制");
        panel2.add(selectDownloadBtn, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        startSnifferBtn = new JButton();
        startSnifferBtn.setText("开启嗅探");
        panel2.add(startSnifferBtn, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        clearBtn = new JButton();
        clearBtn.setText("清空列表");
        panel2.add(clearBtn, new com.intellij.uiDesigner.core.GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(panel3, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel3.add(scrollPane1, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        videoListTable = new JTable();
        scrollPane1.setViewportView(videoListTable);
        certInstallLabel = new JLabel();
        certInstallLabel.setText("https支持需要安装证书，教程请点击右侧按钮");
        contentPane.add(certInstallLabel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        caInstallButton = new JButton();
        caInstallButton.setText("证书安装");
        contentPane.add(caInstallButton, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        contentPane.add(spacer1, new com.intellij.uiDesigner.core.GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}
