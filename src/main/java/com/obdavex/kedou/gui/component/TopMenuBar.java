/*
 * Builds the main window's menu bar as a single lazily created instance. It fills the bar with
 * settings, user, toolbox, help, tutorial and about menus whose items open dialogs, local folders
 * or help pages in the system browser. The label bundle and the initial login label both read
 * App.config, so the configuration must be loaded before this class is first touched and before
 * init runs. Each call to init appends another full set of menus. Logout and update checks hand
 * their work to background executors, and the update check uses the updateChecking flag so that
 * only one check runs at a time.
 */
package com.obdavex.kedou.gui.component;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.obdavex.client.client.UserServiceClient;
import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.container.HostContainer;
import com.obdavex.client.enums.LocaleEnum;
import com.obdavex.client.model.MainWindowTable;
import com.obdavex.client.service.LiveRecordHistoryService;
import com.obdavex.client.service.LiveRoomBackupService;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.SystemUtil;
import com.obdavex.common.enums.ToolboxOperateType;
import com.obdavex.common.utils.FfmpegUtil;
import com.obdavex.common.utils.OSinfo;
import com.obdavex.kedou.App;
import com.obdavex.kedou.Init;
import com.obdavex.kedou.gui.dialog.AboutDialog;
import com.obdavex.kedou.gui.dialog.BrowserSettingDialog;
import com.obdavex.kedou.gui.dialog.CookieEditorDialog;
import com.obdavex.kedou.gui.dialog.DanmakuSettingDialog;
import com.obdavex.kedou.gui.dialog.DanmakuTransTypeOperateDialog;
import com.obdavex.kedou.gui.dialog.LoginDialog;
import com.obdavex.kedou.gui.dialog.NotifySettingDialog;
import com.obdavex.kedou.gui.dialog.ProxySettingDialog;
import com.obdavex.kedou.gui.dialog.SettingDialog;
import com.obdavex.kedou.gui.dialog.ShowTextDialog;
import com.obdavex.kedou.gui.dialog.ToolBatchCompressVideoDialog;
import com.obdavex.kedou.gui.dialog.ToolBatchCutVideoDialog;
import com.obdavex.kedou.gui.dialog.ToolBatchMergeSubtitleVideoDialog;
import com.obdavex.kedou.gui.dialog.ToolBoxOperateDialog;
import com.obdavex.kedou.gui.dialog.ToolBoxProcessOperateDialog;
import com.obdavex.kedou.gui.dialog.ToolMergeSubtitleAndVideoDialog;
import com.obdavex.kedou.gui.dialog.UploadSettingDialog;
import com.obdavex.kedou.gui.dialog.UserDialog;
import com.obdavex.kedou.gui.frame.StatisticsViewer;
import com.obdavex.kedou.utils.BackGroundUtil;
import com.obdavex.kedou.utils.BrowserUtil;
import com.obdavex.kedou.utils.OpenDirectoryUtil;
import com.obdavex.kedou.utils.UpgradeUtil;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopMenuBar extends JMenuBar {

    /**
     * SLF4J logger used for browser and folder-opening failures.
     */
    private static final Logger log = LoggerFactory.getLogger(TopMenuBar.class);

    /**
     * Hutool logger that records exceptions thrown while building or showing the settings and
     * about dialogs.
     */
    private static final Log logger = LogFactory.get();

    /**
     * The shared bar, which stays null until the first getInstance call.
     */
    private static TopMenuBar menuBar;

    /**
     * Loaded once when the class initializes, using the selected language index as a position in
     * LocaleEnum.values(). Index 0 picks the first enum constant, and an index past the last
     * constant fails class initialization. A later language change does not reach this bundle.
     */
    private static final ResourceBundle res = ResourceBundle.getBundle("client", LocaleEnum.values()[App.config.getLanguageSelected()].getLocale());

    /**
     * Help article addresses that the help and tutorial menus open in the system browser.
     */
    private static final String DATA_TRANSFER_URL = "https://site.example/blog/1888510223139307522";

    private static final String MP4_RECOVERY_URL = "https://site.example/blog/1887731541562982401";

    private static final String pandaliveBreak19_URL = "https://site.example/blog/1888199716285022209";

    private static final String SOOP_LIVE_ACCOUNT_LIMIT_URL = "https://site.example/blog/1888202266111475713";

    private static final String SOOP_LIVE_1080P_LIMIT_URL = "https://site.example/blog/2046856721647370241";

    private static final String BILIBILI_ORIGIN_URL = "https://site.example/blog/1875140508618686465";

    private static final String WECHAT_RECORD_URL = "https://site.example/blog/1880135633077895170";

    private static final String TIKTOK_RECORD_URL = "https://site.example/blog/1897643595027546114";

    private static final String TAOBAO_RECORD_URL = "https://site.example/blog/1897491993864011778";

    private static final String FIRST_TEACH_RECORD_URL = "https://site.example/blog/1892149389932724225";

    private static final String DANMAKU_QA_URL = "https://site.example/blog/1892789595065122817";

    private static final String PREPLAY_TEACH_URL = "https://site.example/blog/1905101955985408001";

    /**
     * Assigned in init, so it is null until init has run. Its text only mirrors the login state;
     * the click handler decides what to do by reading App.config.isLogin() when clicked.
     */
    public JMenuItem loginMenuItem;


    private TopMenuBar() {
    }

    /**
     * Creates the bar on the first call and returns that same object on every later call. Menus
     * are built by init, not here.
     */
    public static TopMenuBar getInstance() {
        if (menuBar == null) {
            menuBar = new TopMenuBar();
        }
        return menuBar;
    }

    /**
     * Builds every menu and adds it to the shared bar; every item's listener calls back into a
     * private method of this class.
     */
    public void init() {
        // The constructor is private and only getInstance calls it, so this is the same object
        // init runs on.
        TopMenuBar topMenuBar = getInstance();
        JMenu fileMenu = new JMenu();
        fileMenu.setText(res.getString("file"));
        JMenuItem openStoreDirMenuItem = new JMenuItem();
        openStoreDirMenuItem.setText(res.getString("openStorePath"));
        openStoreDirMenuItem.addActionListener(e -> openStoreDirAction());
        fileMenu.add(openStoreDirMenuItem);


        JMenu appMenu = new JMenu();
        appMenu.setText(res.getString("setting"));
        JMenuItem settingMenuItem = new JMenuItem();
        settingMenuItem.setText(res.getString("commonSetting"));
        // F4 opens the general settings without opening the menu first.
        settingMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        settingMenuItem.addActionListener(e -> settingActionPerformed());
        appMenu.add(settingMenuItem);

        JMenuItem danmakuSettingMenuItem = new JMenuItem();
        danmakuSettingMenuItem.setText("弹幕设置");
        danmakuSettingMenuItem.addActionListener(e -> danmakuSettingActionPerformed());
        appMenu.add(danmakuSettingMenuItem);

        JMenuItem uploadSettingMenuItem = new JMenuItem();
        uploadSettingMenuItem.setText(res.getString("uploadSetting"));
        uploadSettingMenuItem.addActionListener(e -> uploadSettingActionPerformed());
        appMenu.add(uploadSettingMenuItem);

        JMenuItem notifySettingMenuItem = new JMenuItem();
        notifySettingMenuItem.setText("通知设置");
        notifySettingMenuItem.addActionListener(e -> notifySettingActionPerformed());
        appMenu.add(notifySettingMenuItem);

        JMenuItem proxySettingMenuItem = new JMenuItem();
        proxySettingMenuItem.setText("代理设置");
        proxySettingMenuItem.addActionListener(e -> proxySettingActionPerformed());
        appMenu.add(proxySettingMenuItem);

        JMenuItem browserSettingMenuItem = new JMenuItem();
        browserSettingMenuItem.setText("浏览器设置");
        browserSettingMenuItem.addActionListener(e -> browserSettingActionPerformed());
        appMenu.add(browserSettingMenuItem);
        JMenuItem cookieSettingMenuItem = new JMenuItem();
        cookieSettingMenuItem.setText("COK管理");
        // F6 opens the cookie editor directly.
        cookieSettingMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        cookieSettingMenuItem.addActionListener(e -> cookieSettingActionPerformed());
        appMenu.add(cookieSettingMenuItem);
        topMenuBar.add(appMenu);

        JMenu userMenu = new JMenu(res.getString("user"));
        topMenuBar.add(userMenu);

        // The starting label comes from the login state at build time; afterwards
        // markLoginToLogout and markLogoutToLogin keep it in sync.
        loginMenuItem = new JMenuItem(res.getString("login"));
        if (App.config.isLogin()) {
            loginMenuItem.setText(res.getString("logout"));
        }
        userMenu.add(loginMenuItem);
        loginMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Branches on the configured login state rather than on the label, so the action
                // follows App.config even if the label is out of date.
                if (App.config.isLogin()) {
                    // The logout request runs off the event thread, so the window stays responsive
                    // while the server answers.
                    BackGroundUtil.doBackGroup(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The token is cleared and the label switched only after logout
                                // returns. If logout throws, both stay as they were and a failure
                                // prompt appears instead.
                                UserServiceClient.INSTANCE.logout();
                                App.config.setLoginToken(null);
                                markLogoutToLogin();
                            } catch (Exception exception) {
                                JOptionPane.showConfirmDialog(App.mainFrame.getContentPane(), "注销失败，请重试");
                            }
                        }
                    });
                } else {
                    // Logging in goes entirely through the dialog; this handler does not change
                    // the label on that path.
                    LoginDialog loginDialog = new LoginDialog();
                    loginDialog.pack();
                    loginDialog.setVisible(true);
                }
            }
        });
        JMenuItem userMenuItem = new JMenuItem(res.getString("userInfo"));
        userMenuItem.addActionListener(e -> userActionPerformed());
        userMenu.add(userMenuItem);

        JMenuItem byLoginMenuItem = new JMenuItem("百度网盘登录");
        byLoginMenuItem.addActionListener(e -> BaiduyunpanHelper.byLoginAction());

        JMenuItem aliyunpanMenuItem = new JMenuItem("阿里云盘登录");
        aliyunpanMenuItem.addActionListener(e -> AliyunpanHelper.aliyunpanLogin());

        //工具组件
        JMenu toolMenu = new JMenu(res.getString("toolbox"));
        // Menus appear left to right in the order of these add calls: settings, user, toolbox,
        // help, tutorials, about.
        topMenuBar.add(toolMenu);
        createToolMenu(toolMenu);


        JMenu helpMenu = new JMenu();
        helpMenu.setText(res.getString("help"));
        topMenuBar.add(helpMenu);
        createHelpMenu(helpMenu);

        JMenu teachMenu = new JMenu();
        teachMenu.setText("入门教程");
        topMenuBar.add(teachMenu);
        createTeach(teachMenu);

        JMenu aboutMenu = new JMenu();
        aboutMenu.setText(res.getString("about"));
        topMenuBar.add(aboutMenu);
        createAbout(aboutMenu);
    }

    /**
     * Each tool item reuses its label string as the dialog title, so changing a label also changes
     * that dialog's title. The merge and audio-extract entries open ToolBoxOperateDialog, and the
     * three transcoding entries open ToolBoxProcessOperateDialog; both receive a
     * ToolboxOperateType. The remaining entries each open their own dialog or frame class.
     */
    private void createToolMenu(JMenu toolMenu) {
        // 音视频合并
        String avMerge = "音视频合并";
        JMenuItem avMergeMenuItem = new JMenuItem(avMerge);
        avMergeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // AV_MERGE, TS_MERGE, FILE_MERGE and EXTRACT_AUDIO all share the same operate
                // dialog and differ only in the type passed here.
                openToolboxOperateDialog(avMerge, ToolboxOperateType.AV_MERGE);
            }
        });
        toolMenu.add(avMergeMenuItem);

        //视频片段合并
        String tsMerge = "视频片段合并";
        JMenuItem tsMergeMenuItem = new JMenuItem(tsMerge);
        tsMergeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openToolboxOperateDialog(tsMerge, ToolboxOperateType.TS_MERGE);
            }
        });
        toolMenu.add(tsMergeMenuItem);

        //文件合并
        String btnFileMerge = "文件合并";
        JMenuItem btnFileMergeMenuItem = new JMenuItem(btnFileMerge);
        btnFileMergeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openToolboxOperateDialog(btnFileMerge, ToolboxOperateType.FILE_MERGE);
            }
        });
        toolMenu.add(btnFileMergeMenuItem);


        //音频提取
        String btnSplitAv = "音频提取";
        JMenuItem btnSplitAvMenuItem = new JMenuItem(btnSplitAv);
        btnSplitAvMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openToolboxOperateDialog(btnSplitAv, ToolboxOperateType.EXTRACT_AUDIO);
            }
        });
        toolMenu.add(btnSplitAvMenuItem);

        //视频转MP4
        String btnVideoTranscode = "视频转MP4";
        JMenuItem btnVideoTranscodeMenuItem = new JMenuItem(btnVideoTranscode);
        btnVideoTranscodeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Transcoding entries use the process dialog rather than the plain operate dialog.
                openToolboxProcessOperateDialog(btnVideoTranscode, ToolboxOperateType.VIDEO_TRANSCODE);
            }
        });
        toolMenu.add(btnVideoTranscodeMenuItem);

        //视频转h264
        String transcode2H264 = "视频转h264编码(常用编码)";
        JMenuItem transcode2H264MenuItem = new JMenuItem(transcode2H264);
        transcode2H264MenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openToolboxProcessOperateDialog(transcode2H264, ToolboxOperateType.VIDEO_TO_H264);
            }
        });
        toolMenu.add(transcode2H264MenuItem);

        //视频转Hevc
        String transcode2Hevc = "视频转Hevc编码(压缩效率高)";
        JMenuItem transcode2HevcMenuItem = new JMenuItem(transcode2Hevc);
        transcode2HevcMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openToolboxProcessOperateDialog(transcode2Hevc, ToolboxOperateType.VIDEO_TO_H265);
            }
        });
        toolMenu.add(transcode2HevcMenuItem);


        //获取音视频参数
        String btnGetVideoMeta = "获取媒体文件参数";
        JMenuItem btnGetVideoMetaMenuItem = new JMenuItem(btnGetVideoMeta);
        btnGetVideoMetaMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null result is ignored, so no metadata is read and no message is shown.
                File file = OpenDirectoryUtil.openFile(App.mainFrame);
                if (Objects.nonNull(file)) {
                    try {
                        // The metadata is read synchronously inside the listener, so the window
                        // waits until FfmpegUtil returns or gives up.
                        String content = FfmpegUtil.extractMediaMetaStr(file.getAbsolutePath());
                        openShowTextContentDialog(file.getName(), content);
                    } catch (TimeoutException timeoutException) {
                        JOptionPane.showInternalMessageDialog(App.mainFrame.getContentPane(), "元信息检查超时");
                    } catch (Exception exception) {
                        JOptionPane.showInternalMessageDialog(App.mainFrame.getContentPane(), "元信息检查失败:" + exception.getMessage());
                    }
                }
            }
        });
        toolMenu.add(btnGetVideoMetaMenuItem);

        // danmaku2ass/json
        String danmaku2assJsonMeta = "弹幕xml转ass/json";
        JMenuItem danmaku2assJsonMetaMenuItem = new JMenuItem(danmaku2assJsonMeta);
        danmaku2assJsonMetaMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the dialog that converts danmaku XML to ASS or JSON.
                openDanmaku2assJsonOperateDialog();

            }
        });
        toolMenu.add(danmaku2assJsonMetaMenuItem);

        //字幕视频合并
        String danmakuVideoMerge = "字幕视频合并";
        JMenuItem danmakuVideoMergeMenuItem = new JMenuItem(danmakuVideoMerge);
        danmakuVideoMergeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openDanmakuVideoMergeOperateDialog();
            }
        });
        toolMenu.add(danmakuVideoMergeMenuItem);

        //批量字幕视频合并
        String batchDanmakuVideoMerge = "批量字幕视频合并";
        JMenuItem batchDanmakuVideoMergeMenuItem = new JMenuItem(batchDanmakuVideoMerge);
        batchDanmakuVideoMergeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openBatchDanmakuVideoMergeOperateDialog();
            }
        });
        toolMenu.add(batchDanmakuVideoMergeMenuItem);

        //批量视频压缩
        String batchVideoCompress = "批量视频压缩";
        JMenuItem batchVideoCompressMenuItem = new JMenuItem(batchVideoCompress);
        batchVideoCompressMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openBatchVideoCompressOperateDialog();
            }
        });
        toolMenu.add(batchVideoCompressMenuItem);

        //批量视频剪切
        String batchVideoCut = "批量视频剪切";
        JMenuItem batchVideoCutMenuItem = new JMenuItem(batchVideoCut);
        batchVideoCutMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openBatchVideoCutOperateDialog();
            }
        });
        toolMenu.add(batchVideoCutMenuItem);

        String showDanmakuStatistics = "弹幕统计信息展示";
        JMenuItem showDanmakuStatisticsMenuItem = new JMenuItem(showDanmakuStatistics);
        showDanmakuStatisticsMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens a StatisticsViewer frame rather than a dialog.
                openShowDanmakuStatisticDialog();
            }
        });
        toolMenu.add(showDanmakuStatisticsMenuItem);

    }


    /**
     * Like the other open helpers below, this builds a new window on every click, sizes it with
     * pack and then shows it; nothing is cached between clicks.
     */
    private void openDanmaku2assJsonOperateDialog() {
        DanmakuTransTypeOperateDialog dialog = new DanmakuTransTypeOperateDialog();
        dialog.pack();
        dialog.setVisible(true);
    }

    private void openBatchVideoCompressOperateDialog() {
        ToolBatchCompressVideoDialog dialog = new ToolBatchCompressVideoDialog();
        dialog.pack();
        dialog.setVisible(true);
    }

    private void openBatchVideoCutOperateDialog() {
        ToolBatchCutVideoDialog dialog = new ToolBatchCutVideoDialog();
        dialog.pack();
        dialog.setVisible(true);
    }

    private void openShowDanmakuStatisticDialog() {
        StatisticsViewer statisticsViewer = new StatisticsViewer();
        statisticsViewer.pack();
        statisticsViewer.setVisible(true);
    }

    private void openBatchDanmakuVideoMergeOperateDialog() {
        ToolBatchMergeSubtitleVideoDialog dialog = new ToolBatchMergeSubtitleVideoDialog();
        dialog.pack();
        dialog.setVisible(true);
    }

    private void openDanmakuVideoMergeOperateDialog() {
        ToolMergeSubtitleAndVideoDialog dialog = new ToolMergeSubtitleAndVideoDialog();
        dialog.pack();
        dialog.setVisible(true);
    }


    /**
     * Used by the media metadata tool, with the file name as the title and FfmpegUtil's text as
     * the content.
     */
    private void openShowTextContentDialog(String title, String content) {
        ShowTextDialog showTextDialog = new ShowTextDialog(title, content);
        showTextDialog.pack();
        showTextDialog.setVisible(true);
    }

    /**
     * Shared by the merge and extract tools; the type decides which operation the dialog is built
     * for.
     */
    private void openToolboxOperateDialog(String title, ToolboxOperateType type) {
        ToolBoxOperateDialog toolBoxOperateDialog = new ToolBoxOperateDialog(title, type);
        toolBoxOperateDialog.pack();
        toolBoxOperateDialog.setVisible(true);
    }

    /**
     * Shared by the transcoding tools, mirroring openToolboxOperateDialog with the process dialog
     * class.
     */
    private void openToolboxProcessOperateDialog(String title, ToolboxOperateType type) {
        ToolBoxProcessOperateDialog toolBoxOperateDialog = new ToolBoxProcessOperateDialog(title, type);
        toolBoxOperateDialog.pack();
        toolBoxOperateDialog.setVisible(true);
    }

    /**
     * Builds the about menu: the about dialog, the supported-platform page, the F5 update check
     * and two subscription pages opened in the browser.
     */
    private void createAbout(JMenu aboutMenu) {
        JMenuItem aboutMenuItem = new JMenuItem();
        aboutMenuItem.setText(res.getString("about"));
        aboutMenuItem.addActionListener(e -> aboutActionPerformed());
        aboutMenu.add(aboutMenuItem);
        JMenuItem supportHostListMenuItem = new JMenuItem();
        supportHostListMenuItem.setText(res.getString("supportHostList"));
        supportHostListMenuItem.addActionListener(e -> BrowserUtil.openBrowser("https://site.example/#platform"));
        aboutMenu.add(supportHostListMenuItem);
        JMenuItem checkUpdateMenuItem = new JMenuItem();
        checkUpdateMenuItem.setText(res.getString("checkUpdate"));
        // F5 starts an update check; repeated presses during a running check are dropped by
        // checkUpdateActionPerformed.
        checkUpdateMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        checkUpdateMenuItem.addActionListener(e -> checkUpdateActionPerformed());
        aboutMenu.add(checkUpdateMenuItem);

        JMenuItem plusMenuItem = new JMenuItem();
        plusMenuItem.setText("高级订阅");
        plusMenuItem.addActionListener(e -> BrowserUtil.openBrowser("https://plus.site.example/"));
        aboutMenu.add(plusMenuItem);


        JMenuItem plusBackMenuItem = new JMenuItem();
        plusBackMenuItem.setText("高级订阅备用");
        plusBackMenuItem.addActionListener(e -> BrowserUtil.openBrowser("https://shop.example/bl/purchase"));
        aboutMenu.add(plusBackMenuItem);

    }

    /**
     * Builds the tutorial menu: the in-app guide wizard first, then the tutorial article in the
     * browser.
     */
    private void createTeach(JMenu teachMenu) {

        JMenuItem openGuideMenuItem = new JMenuItem();
        openGuideMenuItem.setText("入门引导");
        openGuideMenuItem.addActionListener(e -> UserGuideWizard.showGuaide());
        teachMenu.add(openGuideMenuItem);

        JMenuItem firstTeachMenuItem = new JMenuItem();
        firstTeachMenuItem.setText("入门教程");
        firstTeachMenuItem.addActionListener(e -> BrowserUtil.openBrowser(FIRST_TEACH_RECORD_URL));
        teachMenu.add(firstTeachMenuItem);
    }

    /**
     * Builds the help menu. It holds the recording-URL export, help articles opened in the
     * browser, and four folder openers for configuration, logs, room backups and record history.
     */
    private void createHelpMenu(JMenu helpMenu) {
        JMenuItem exportAllLinkMenuItem = new JMenuItem();
        exportAllLinkMenuItem.setText("导出所有录制链接");
        exportAllLinkMenuItem.addActionListener(e -> exportAllUrl());
        helpMenu.add(exportAllLinkMenuItem);
        JMenuItem dataTransferMenuItem = new JMenuItem();
        dataTransferMenuItem.setText(res.getString("dataTransfer"));
        dataTransferMenuItem.addActionListener(e -> BrowserUtil.openBrowser(DATA_TRANSFER_URL));
        helpMenu.add(dataTransferMenuItem);
        JMenuItem mp4TruncateRecoveryMenuItem = new JMenuItem();
        mp4TruncateRecoveryMenuItem.setText(res.getString("mp4TruncateRecovery"));
        mp4TruncateRecoveryMenuItem.addActionListener(e -> BrowserUtil.openBrowser(MP4_RECOVERY_URL));
        helpMenu.add(mp4TruncateRecoveryMenuItem);
        JMenuItem pandaliveMenuItem = new JMenuItem();
        pandaliveMenuItem.setText(res.getString("pandaliveBreak19"));
        pandaliveMenuItem.addActionListener(e -> BrowserUtil.openBrowser(pandaliveBreak19_URL));
        helpMenu.add(pandaliveMenuItem);
        JMenuItem soopliveMenuItem = new JMenuItem();
        soopliveMenuItem.setText(res.getString("soopliveBreakAccountLimit"));
        soopliveMenuItem.addActionListener(e -> BrowserUtil.openBrowser(SOOP_LIVE_ACCOUNT_LIMIT_URL));
        helpMenu.add(soopliveMenuItem);
        JMenuItem sooplive1080pMenuItem = new JMenuItem();
        sooplive1080pMenuItem.setText(res.getString("sooplive1080pLimit"));
        sooplive1080pMenuItem.addActionListener(e -> BrowserUtil.openBrowser(SOOP_LIVE_1080P_LIMIT_URL));
        helpMenu.add(sooplive1080pMenuItem);
        JMenuItem tiktokMenuItem = new JMenuItem();
        tiktokMenuItem.setText("tiktok直播录制常见问题");
        tiktokMenuItem.addActionListener(e -> BrowserUtil.openBrowser(TIKTOK_RECORD_URL));
        helpMenu.add(tiktokMenuItem);
        JMenuItem taobaoMenuItem = new JMenuItem();
        taobaoMenuItem.setText("淘宝直播录制教程");
        taobaoMenuItem.addActionListener(e -> BrowserUtil.openBrowser(TAOBAO_RECORD_URL));
        helpMenu.add(taobaoMenuItem);
        JMenuItem bilibiliOriginMenuItem = new JMenuItem();
        bilibiliOriginMenuItem.setText(res.getString("bilibiliOriginRecord"));
        bilibiliOriginMenuItem.addActionListener(e -> BrowserUtil.openBrowser(BILIBILI_ORIGIN_URL));
        helpMenu.add(bilibiliOriginMenuItem);
        JMenuItem wechatMenuItem = new JMenuItem();
        wechatMenuItem.setText(res.getString("wechatRecord"));
        wechatMenuItem.addActionListener(e -> BrowserUtil.openBrowser(WECHAT_RECORD_URL));
        helpMenu.add(wechatMenuItem);
        JMenuItem danmakuMenuItem = new JMenuItem();
        danmakuMenuItem.setText("弹幕录制及使用说明");
        danmakuMenuItem.addActionListener(e -> BrowserUtil.openBrowser(DANMAKU_QA_URL));
        helpMenu.add(danmakuMenuItem);
        JMenuItem preplayMenuItem = new JMenuItem();
        preplayMenuItem.setText("直播预览教程");
        preplayMenuItem.addActionListener(e -> BrowserUtil.openBrowser(PREPLAY_TEACH_URL));
        helpMenu.add(preplayMenuItem);
        JMenuItem openConfigStorePathMenuItem = new JMenuItem();
        openConfigStorePathMenuItem.setText("打开配置存储路径");
        openConfigStorePathMenuItem.addActionListener(e -> openConfigStorePath());
        helpMenu.add(openConfigStorePathMenuItem);

        JMenuItem openLogStorePathMenuItem = new JMenuItem();
        openLogStorePathMenuItem.setText("打开日志存储路径");
        openLogStorePathMenuItem.addActionListener(e -> openLogsStorePath());
        helpMenu.add(openLogStorePathMenuItem);
        JMenuItem openLiveBackupPathMenuItem = new JMenuItem();
        openLiveBackupPathMenuItem.setText(res.getString("openLiveBackupPath"));
        openLiveBackupPathMenuItem.addActionListener(e -> openLiveBackupStorePath());
        helpMenu.add(openLiveBackupPathMenuItem);
        JMenuItem openLiveRecordHistoryPathMenuItem = new JMenuItem();
        openLiveRecordHistoryPathMenuItem.setText(res.getString("openLiveRecordHistoryPath"));
        openLiveRecordHistoryPathMenuItem.addActionListener(e -> openLiveRecordHistoryStorePath());
        helpMenu.add(openLiveRecordHistoryPathMenuItem);

        // This extra help article is added only on Windows, so other systems show one item fewer.
        if (OSinfo.isWindows()) {
            JMenuItem luanmaFixMenuItem = new JMenuItem();
            luanmaFixMenuItem.setText("韩语/日语等乱码解决");
            luanmaFixMenuItem.addActionListener(e -> BrowserUtil.openBrowser("https://site.example/blog/1930281012632846337"));
            helpMenu.add(luanmaFixMenuItem);
        }


    }

    /**
     * Only changes the label and needs init to have run, since loginMenuItem is null before that.
     */
    public void markLoginToLogout() {
        loginMenuItem.setText(res.getString("logout"));
    }

    /**
     * Counterpart of markLoginToLogout, called by the logout path in init after the token is
     * cleared.
     */
    public void markLogoutToLogin() {
        loginMenuItem.setText(res.getString("login"));
    }

    /**
     * True while an update check task is queued or running, and cleared by that task's finally
     * block.
     */
    private final AtomicBoolean updateChecking = new AtomicBoolean(false);

    /**
     * Starts at most one background update check at a time. synchronized makes the flag test and
     * set a single step, so two quick presses cannot both pass.
     */
    private synchronized void checkUpdateActionPerformed() {
        if (updateChecking.get()) {
            return;
        }
        updateChecking.set(true);
        // The check runs on the wait executor, so the event thread returns right after submitting.
        GlobalExecutor.getWaitExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    UpgradeUtil.checkUpdate(false);
                } catch (IOException e) {
                    // Only IOException produces a message; other exceptions leave the task without
                    // one.
                    JOptionPane.showMessageDialog(App.mainFrame, res.getString("checkUpdateFail"), res.getString("netException"), JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    // Runs for every outcome, so a failed check still allows the next press to
                    // start a new one.
                    updateChecking.set(false);
                }
            }
        });

    }

    /**
     * Any exception while building or showing the dialog is logged and swallowed, so the menu
     * keeps working.
     */
    private void aboutActionPerformed() {
        try {
            AboutDialog dialog = new AboutDialog();
            dialog.pack();
            dialog.setVisible(true);
        } catch (Exception e2) {
            logger.error(e2);
        }
    }

    /**
     * 打开配置存储位置
     */
    private void openConfigStorePath() {
        // The settings file path is turned into its parent folder below, so the folder opens
        // rather than the file.
        String path = ConfigUtil.getInstance().getSettingFilePath();
        try {
            File file = new File(path);
            SystemUtil.openWindowsFile(file.getParentFile());
        } catch (IOException ex) {
            // The failure text is the bundle's help message followed directly by the exception
            // message.
            JOptionPane.showInternalMessageDialog(this, res.getString("openFileFailHelpMessage") + ex.getMessage());
        }
    }

    /**
     * 打开日志存储位置
     */
    private void openLogsStorePath() {
        // Unlike the configuration path, the log path is opened as is, without taking its parent.
        String path = ConfigUtil.getInstance().getLogFilePath();
        try {
            File file = new File(path);
            SystemUtil.openWindowsFile(file);
        } catch (IOException ex) {
            JOptionPane.showInternalMessageDialog(this, res.getString("openFileFailHelpMessage") + ex.getMessage());
        }
    }

    private void openLiveBackupStorePath() {
        try {
            // The backup directory comes from LiveRoomBackupService; an IOException while opening
            // it gets the same help message as the other folder openers.
            File file = LiveRoomBackupService.getBackupDir();
            SystemUtil.openWindowsFile(file);
        } catch (IOException ex) {
            JOptionPane.showInternalMessageDialog(this, res.getString("openFileFailHelpMessage") + ex.getMessage());
        }
    }

    private void openLiveRecordHistoryStorePath() {
        try {
            // The history directory comes from the service singleton; failures show the same help
            // message.
            File file = LiveRecordHistoryService.getINSTANCE().getHistoryDir();
            SystemUtil.openWindowsFile(file);
        } catch (IOException ex) {
            JOptionPane.showInternalMessageDialog(this, res.getString("openFileFailHelpMessage") + ex.getMessage());
        }
    }

    private void exportAllUrl() {
        // The target is the save path, a separator, a fixed prefix, a twelve-digit minute
        // timestamp and .txt. Two exports within the same minute get the same name, and
        // FileOutputStream without append replaces the earlier file.
        String saveFile = ConfigUtil.getInstance().getSaveFilePath() + File.separator + "OneRecord_ExportUrl_" + LocalDateTimeUtil.format(LocalDateTime.now(), "yyyyMMddHHmm") + ".txt";
        // The content is whatever the main table's exportAllUrl returns; this method adds no
        // formatting.
        String content = MainWindowTable.getINSTANCE().exportAllUrl();
        try {
            // The true argument tells Hutool to close the stream once the content is written.
            IoUtil.writeUtf8(new FileOutputStream(saveFile), true, content);
            JOptionPane.showInternalMessageDialog(this, "导出到文件：" + saveFile);
        } catch (FileNotFoundException e) {
            JOptionPane.showInternalMessageDialog(this, "导出失败，文件不存在：" + saveFile);
        }
    }

    private void openTutorialPageAction() {
        Desktop desktop = Desktop.getDesktop();
        try {
            // The page address is the host chosen by HostContainer plus a fixed tutorial path, so
            // the page follows whichever host is selected.
            String host = HostContainer.getINSTANCE().selectOneValidHost();
            String url = host + "/article/pc-client-tutorial/";
            desktop.browse(new URI(url));
        } catch (IOException | URISyntaxException e1) {
            // Failures are only logged and the user sees no message.
            log.warn("browser open url fail", e1);
        }
    }

    private void openSupportHostListPageAction() {
        Desktop desktop = Desktop.getDesktop();
        try {
            // Opens the site root with Desktop.browse, logging rather than showing IO and URI
            // errors.
            desktop.browse(new URI("https://site.example"));
        } catch (IOException | URISyntaxException e1) {
            log.warn("browser open url fail", e1);
        }
    }

    private void openStoreDirAction() {
        // Opens the recording save directory from App.config; failures are only logged, unlike the
        // help-menu folder openers, which show a message.
        File file = new File(App.config.getSaveFilePath());
        try {
            SystemUtil.openWindowsFile(file);
        } catch (IOException ioException) {
            log.warn("save path open fail", ioException);
        }
    }

    private void exitActionPerformed() {
        // Delegates the whole shutdown to Init.shutdown.
        Init.shutdown();
    }

    /**
     * As with the other settings openers below, errors while building or showing the dialog are
     * logged through the Hutool logger and swallowed, so one failing dialog does not break the
     * menu.
     */
    private void settingActionPerformed() {
        try {
            SettingDialog dialog = new SettingDialog();
            dialog.pack();
            dialog.setVisible(true);
        } catch (Exception e2) {
            logger.error(e2);
        }
    }

    /**
     * Same pattern as the general settings dialog, for upload settings.
     */
    private void uploadSettingActionPerformed() {
        try {
            UploadSettingDialog dialog = new UploadSettingDialog();
            dialog.pack();
            dialog.setVisible(true);
        } catch (Exception e2) {
            logger.error(e2);
        }
    }

    /**
     * Same pattern, for danmaku settings.
     */
    private void danmakuSettingActionPerformed() {
        try {
            DanmakuSettingDialog dialog = new DanmakuSettingDialog();
            dialog.pack();
            dialog.setVisible(true);
        } catch (Exception e2) {
            logger.error(e2);
        }
    }

    /**
     * Same pattern, for notification settings.
     */
    private void notifySettingActionPerformed() {
        try {
            NotifySettingDialog dialog = new NotifySettingDialog();
            dialog.pack();
            dialog.setVisible(true);
        } catch (Exception e2) {
            logger.error(e2);
        }
    }

    /**
     * Same pattern, for proxy settings.
     */
    private void proxySettingActionPerformed() {
        try {
            ProxySettingDialog dialog = new ProxySettingDialog();
            dialog.pack();
            dialog.setVisible(true);
        } catch (Exception e2) {
            logger.error(e2);
        }
    }

    /**
     * Same pattern, for browser settings.
     */
    private void browserSettingActionPerformed() {
        try {
            BrowserSettingDialog dialog = new BrowserSettingDialog();
            dialog.pack();
            dialog.setVisible(true);
        } catch (Exception e2) {
            logger.error(e2);
        }
    }

    /**
     * Same pattern, for the cookie editor also reachable through F6.
     */
    private void cookieSettingActionPerformed() {
        try {
            CookieEditorDialog dialog = new CookieEditorDialog();
            dialog.pack();
            dialog.setVisible(true);
        } catch (Exception e2) {
            logger.error(e2);
        }
    }

    /**
     * Unlike the settings openers, this has no try block, so an exception here propagates out of
     * the menu listener.
     */
    private void userActionPerformed() {
        UserDialog userDialog = new UserDialog();
        userDialog.pack();
        userDialog.setVisible(true);
    }
}
