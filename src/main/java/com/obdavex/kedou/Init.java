package com.obdavex.kedou;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.obdavex.client.client.LiveExtractChannelPool;
import com.obdavex.client.client.UserServiceClient;
import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.message.MessageManageHelper;
import com.obdavex.client.message.MessageQueen;
import com.obdavex.client.model.AuthenticationResponse;
import com.obdavex.client.model.MainWindowTable;
import com.obdavex.client.service.FileManageService;
import com.obdavex.client.service.LiveRoomBackupService;
import com.obdavex.client.service.PostExecuteManageService;
import com.obdavex.client.service.ProxyManagerHelper;
import com.obdavex.client.service.RemoteCmdExecutor;
import com.obdavex.client.service.SnifferService;
import com.obdavex.client.service.VideoListService;
import com.obdavex.client.upload.UploadManageHelper;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.SystemUtil;
import com.obdavex.client.util.UIUtil;
import com.obdavex.common.component.Result;
import com.obdavex.common.enums.MessageTypeEnum;
import com.obdavex.common.utils.FileUtil;
import com.obdavex.common.utils.MyPathUtil;
import com.obdavex.common.utils.YtDlpHelper;
import com.obdavex.downloader.donwloader.ScriptHelper;
import com.obdavex.extractor.extract.ExtractorHelper;
import com.obdavex.kedou.callback.CookieCallbackHttpServer;
import com.obdavex.kedou.gui.component.LawHtmlViewer;
import com.obdavex.kedou.gui.component.TopMenuBar;
import com.obdavex.kedou.gui.frame.MainFrame;
import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.formdev.flatlaf.intellijthemes.FlatCyanLightIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatDarkPurpleIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatGrayIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatHighContrastIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatLightFlatIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatMonocaiIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatOneDarkIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatVuesionIJTheme;
import com.formdev.flatlaf.intellijthemes.FlatXcodeDarkIJTheme;
import com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatGitHubDarkIJTheme;
import com.formdev.flatlaf.intellijthemes.materialthemeuilite.FlatMonokaiProIJTheme;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Static startup helpers: fonts, theme, tray, background services, and the confirmed shutdown.
 */
public class Init {
    private static final Log logger = LogFactory.get();
    private static final String FONT_SIZE_INIT_PROP = "fontSizeInit";
    private static final ConfigUtil configUtil = ConfigUtil.getInstance();

    /**
     * 初始化字体和缩放
     */
    public static void initGlobalFont() {
        // 初始化字体大小
        if (StrUtil.isEmpty(App.config.getProps(FONT_SIZE_INIT_PROP))) {
            int fontSize = 12;
            if (SystemUtil.isMacOs()) {
                fontSize = 15;
            } else {
                // The cast truncates. For example, a scale of 1.25 gives 15 and 1.5 gives 18.
                fontSize = (int) (fontSize * UIUtil.getScreenScale());
            }
            App.config.setFontSize(fontSize);
            App.config.setProps(FONT_SIZE_INIT_PROP, true);
            App.config.save();
        }
        // Every default that is a FontUIResource is replaced by one shared font from the config.
        // Plain Font values that are not UI resources are left alone. This must run after the
        // theme setup, because installing a look and feel resets these defaults.
        Font font = new Font(App.config.getFont(), Font.PLAIN, App.config.getFontSize());
        FontUIResource fontRes = new FontUIResource(font);
        // Putting new values only replaces values for existing keys, so the key set being
        // enumerated does not change.
        for (Enumeration<Object> keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                UIManager.put(key, fontRes);
            }
        }
    }

    public static void initOthers() {
        // Tool path setup and temp cleanup run in the background and are not awaited. Nothing
        // later in this method can rely on them having finished.
        CompletableFuture.runAsync(() -> {
            // 初始化脚本路径
            ScriptHelper.initFfmpegPath();
            YtDlpHelper.initYtDlpPath();
            // 清理临时文件
            clearTempDir();
        });
        initTray();

        ExtractorHelper.setCmdExecutor(new RemoteCmdExecutor());
        // 移除脏数据
        VideoListService.INSTANCE.removeInvalidData();
        // 定时刷新登录token
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Login is checked on every run, so logging in after startup is picked up at the
                // next tick.
                if (App.config.isLogin()) {
                    try {
                        Result<AuthenticationResponse> rsp = UserServiceClient.INSTANCE.refreshToken();
                        if (rsp.isSuccess()) {
                            App.config.setLoginToken(rsp.getData().getToken());
                            // ui变更
                            TopMenuBar.getInstance().markLoginToLogout();
                        } else if (rsp.getCode() == 403) {
                            String hostname = null;
                            try {
                                InetAddress addr = InetAddress.getLocalHost();
                                hostname = addr.getHostName();
                            } catch (UnknownHostException e) {
                                // If the local host name cannot be resolved, NetUtil's local
                                // address string is used instead.
                                hostname = NetUtil.getLocalhostStr();
                            }
                            // ui变更
                            TopMenuBar.getInstance().markLogoutToLogin();
                            MessageQueen.getINSTANCE().add(MessageTypeEnum.inner_fail, "登录信息已失效，请重新登录", "登录信息已失效，请重新登录。\n设备名：" + hostname);
                            JOptionPane.showInternalMessageDialog(MainFrame.topMenuBar, "登录信息已失效，请重新登录", "登录失效提醒", JOptionPane.WARNING_MESSAGE);
                        }
                    } catch (Exception e) {
                        // Every exception is caught here because a task that throws is never run
                        // again by scheduleWithFixedDelay.
                        logger.warn("refresh token fail", e);
                    }
                }

            }
        };
        // The initial delay is 0, so the first refresh runs at startup. Each later run starts 12
        // hours after the previous one finishes.
        GlobalExecutor.getScheduledExecutorService().scheduleWithFixedDelay(task, 0, 12, TimeUnit.HOURS);
        // 校验保存路径
        checkDestDir();
        // 未同意免责声明时展示免责声明
        if (!App.config.getAgree()) {
            InputStream contentInputstream = Init.class.getResourceAsStream("/html/免责声明-一号录播.html");
            LawHtmlViewer lawHtmlViewer = new LawHtmlViewer(App.mainFrame, "免责声明", IoUtil.readUtf8(contentInputstream));
            lawHtmlViewer.pack();
            lawHtmlViewer.setVisible(true);
        }
        // 后台更新消息信息
        MessageManageHelper.updateMessageInfo();
        // 更新上传信息
        UploadManageHelper.setUploadInfo();
        // 初始化后置处理服务
        PostExecuteManageService.getINSTANCE();
        // 启动备用直播间
        LiveRoomBackupService.getINSTANCE();
        // 启动cookie回调http服务
        CookieCallbackHttpServer.getINSTANCE().start();
        // 启动即登录状态，获取主播状态
        if (App.config.isLogin()) {
            // The channel pool starts only if the user is already logged in at startup.
            LiveExtractChannelPool.getInstance().start();
        }
        // vip用户设置代理池
        try {
            // Any failure in the VIP check or in setting the proxy is ignored, so startup always
            // continues.
            if (UserServiceClient.INSTANCE.isVip()) {
                ProxyManagerHelper.setProxy();
            }
        } catch (Exception ignore) {
        }
        // 自动清理
        if (App.config.getClearFileSelect() > 0) {
            FileManageService.getINSTANCE().startClearSchedule();
        }
        // win7
        if (SystemUtil.isWin7()) {
            JOptionPane.showInternalMessageDialog(MainFrame.topMenuBar, "当前系统为win7，请到官网下载对应版本，否则无法录制", "用错版本提醒", JOptionPane.WARNING_MESSAGE);
        }


    }


    /**
     * Only warns the user. The path is neither changed nor reported back. The checks run in order,
     * and only the first failing one shows a message.
     */
    public static void checkDestDir() {
        String destDir = App.config.getSaveFilePath();
        File destFile = new File(destDir);
        if (!destFile.exists()) {
            JOptionPane.showInternalMessageDialog(App.mainFrame.getContentPane(), "文件保存路径不存在，请重新选择保存路径");
            return;
        }
        if (!MyPathUtil.isValidPath(destDir)) {
            JOptionPane.showInternalMessageDialog(App.mainFrame.getContentPane(), "文件保存路径只能允许中文英文数字下划线，请重新选择保存路径");
            return;
        }
    }

    /**
     * The config value is matched literally. An unknown name falls through to Flat Darcula. Any
     * exception is logged, and the look and feel that was active before stays in place.
     */
    public static void initTheme() {
        try {
            switch (App.config.getTheme()) {
                case "系统默认":
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    break;
                case "Flat Light":
                    setAccentColor();
                    FlatLightLaf.setup();
                    break;
                case "Flat IntelliJ":
                    setAccentColor();
                    FlatIntelliJLaf.setup();
                    break;
                case "Flat Dark":
                    setAccentColor();
                    FlatDarkLaf.setup();
                    break;

                case "Dark purple":
                    FlatDarkPurpleIJTheme.setup();
                    break;
                case "IntelliJ Cyan":
                    FlatCyanLightIJTheme.setup();
                    break;
                case "IntelliJ Light":
                    FlatLightFlatIJTheme.setup();
                    break;
                case "Monocai":
                    FlatMonocaiIJTheme.setup();
                    break;
                case "Monokai Pro":
                    FlatMonokaiProIJTheme.setup();
                    // Only this theme rounds buttons, with an arc of 5.
                    UIManager.put("Button.arc", 5);
                    break;
                case "One Dark":
                    FlatOneDarkIJTheme.setup();
                    break;
                case "Gray":
                    FlatGrayIJTheme.setup();
                    break;
                case "High contrast":
                    FlatHighContrastIJTheme.setup();
                    break;
                case "GitHub Dark":
                    FlatGitHubDarkIJTheme.setup();
                    break;
                case "Xcode-Dark":
                    FlatXcodeDarkIJTheme.setup();
                    break;
                case "Vuesion":
                    FlatVuesionIJTheme.setup();
                    break;
                case "Flat Darcula":
                default:
                    setAccentColor();
                    FlatDarculaLaf.setup();
                    break;

            }
            // 浅色主题下加深 FlatSVGIcon 的颜色
            if (!FlatLaf.isLafDark()) {
                // The filter is applied to every SVG icon. Each darker() scales RGB by 0.7, so a
                // channel of 200 becomes 140 and then 98.
                FlatSVGIcon.ColorFilter.getInstance().setMapper(color -> color.darker().darker());
            }
            if (App.config.isUnifiedBackground()) {
                // This is set only when the option is on. Nothing here sets it back to false.
                UIManager.put("TitlePane.unifiedBackground", true);
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }


    @SuppressWarnings("all")
    private static void setAccentColor() {
    }


    /**
     * 系统托盘
     */
    public static void initTray() {
        try {
            // The null check stops repeated calls from adding a second icon. App.tray is assigned
            // before add, so if add fails, later calls do not retry.
            if (SystemTray.isSupported() && App.tray == null) {
                App.tray = SystemTray.getSystemTray();
                App.popupMenu = new PopupMenu();
                // 设置字体
                App.popupMenu.setFont(App.mainFrame.getContentPane().getFont());
                MenuItem openItem = new MenuItem(UiConsts.APP_EN_NAME);
                MenuItem exitItem = new MenuItem("exit");
                openItem.addActionListener(e1 -> showMainFrame());
                exitItem.addActionListener(e1 -> shutdown());
                App.popupMenu.add(openItem);
                App.popupMenu.addSeparator();
                App.popupMenu.add(exitItem);
                App.trayIcon = new TrayIcon(UiConsts.IMAGE_LOGO_64, UiConsts.APP_EN_NAME, App.popupMenu);
                // 设置图标自动缩放
                App.trayIcon.setImageAutoSize(true);
                // 托盘图标的动作和鼠标点击事件
                App.trayIcon.addActionListener(e1 -> {
                    // The icon's action always restores to NORMAL, which drops maximization. Left
                    // click goes through showMainFrame, which keeps it.
                    App.mainFrame.setVisible(true);
                    App.mainFrame.setExtendedState(Frame.NORMAL);
                    App.mainFrame.requestFocus();
                });
                App.trayIcon.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        switch (e.getButton()) {
                            case MouseEvent.BUTTON1:
                                // 左键
                                showMainFrame();
                                break;
                            case MouseEvent.BUTTON3:
                                // 右键
                                logger.debug("托盘图标右键事件");
                                break;
                            default:
                                break;
                        }
                    }
                });
                try {
                    App.tray.add(App.trayIcon);
                } catch (AWTException e) {
                    logger.error("exception", e);
                }
            }
        } catch (Exception e) {
            logger.error("exception", e);
        }
    }


    /**
     * 清理临时目录中超过两分钟的文件
     */
    public static void clearTempDir() {
        File dirFile = new File(FileUtil.getProjectTempDir());
        File[] files = dirFile.listFiles();
        // listFiles returns null for a missing directory, and isEmpty covers both null and an
        // empty array.
        if (ObjectUtil.isEmpty(files)) {
            return;
        }
        long newStamp = System.currentTimeMillis();
        for (File file : files) {
            // 小于两分钟，不进行清理
            if (newStamp - file.lastModified() > (1000 * 60 * 2)) {
                cn.hutool.core.io.FileUtil.del(file);
            }

        }
    }

    /**
     * 显示主窗口
     */
    public static void showMainFrame() {
        App.mainFrame.setVisible(true);
        // The extended state is a bit mask. An iconified window that was maximized goes back to
        // MAXIMIZED_BOTH. Any other combination is left unchanged.
        if (App.mainFrame.getExtendedState() == Frame.ICONIFIED) {
            App.mainFrame.setExtendedState(Frame.NORMAL);
        } else if (App.mainFrame.getExtendedState() == (Frame.ICONIFIED | Frame.MAXIMIZED_BOTH)) {
            App.mainFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        App.mainFrame.requestFocus();
    }

    /**
     * 关闭软件
     */
    public static void shutdown() {
        // 显示主窗口
        showMainFrame();
        Object[] options = {"关闭", "取消"};
        // Cancel is the default button. Only index 0 (close) goes on; closing the dialog returns
        // -1 and counts as cancel.
        int rsp = JOptionPane.showOptionDialog(App.mainFrame, "是否关闭软件？", "关闭", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        if (rsp != 0) {
            return;
        }
        if (SystemUtil.isWindowsOs()) {
            // The system proxy is reset only on Windows, after the window is hidden.
            App.mainFrame.setVisible(false);
            SnifferService.resetSystemProxy();
        }
        // The stop status is set before downloads are finished, and both happen before temp files
        // are cleared and the process exits.
        MainWindowTable.getINSTANCE().setStopStatus();
        // 结束所有下载
        MainWindowTable.getINSTANCE().allFinishDownloadAction();

        // The two-minute rule still applies here, so very recent temp files are left in place.
        Init.clearTempDir();
        // 释放所有资源，包括其下所有的组件。
        App.mainFrame.dispose();
        // 结束应用程序
        System.exit(0);
    }

}
