package com.obdavex.kedou;

import cn.hutool.json.JSONUtil;

import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.enums.LocaleEnum;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.MybatisUtil;
import com.obdavex.common.net.NetService;
import com.obdavex.kedou.gui.component.UserGuideWizard;
import com.obdavex.kedou.gui.dialog.AboutDialog;
import com.obdavex.kedou.gui.dialog.SettingDialog;
import com.obdavex.kedou.gui.form.LoadingForm;
import com.obdavex.kedou.gui.form.MainWindow;
import com.obdavex.kedou.gui.frame.MainFrame;
import com.obdavex.kedou.utils.UpgradeUtil;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.extras.FlatDesktop;
import com.formdev.flatlaf.extras.FlatInspector;
import com.formdev.flatlaf.extras.FlatUIDefaultsInspector;
import com.formdev.flatlaf.util.SystemInfo;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动类
 */
public class App {


    private static final Logger log = LoggerFactory.getLogger(App.class);


    public static ConfigUtil config;
    public static MainFrame mainFrame;

    public static SystemTray tray;
    public static TrayIcon trayIcon;
    public static PopupMenu popupMenu;


    static {
        // These properties are set in the static block so they exist before main runs and before
        // any class that reads them is loaded. APP_EN_NAME is a compile-time constant, so reading
        // it here does not initialize UiConsts.
        System.setProperty("app.name", UiConsts.APP_EN_NAME);
        System.setProperty("easyexcel.default.converter", "java");
        // 关闭 polyglot 解释器模式警告
        System.setProperty("polyglot.engine.WarnInterpreterOnly", "false");
        // 配置信息
        config = ConfigUtil.getInstance();
    }

    /**
     * 启动客户端
     */
    public static void main(final String[] args) {
        NetService.init();
        // 更新地址
        System.setProperty("client.list", JSONUtil.toJsonStr(UiConsts.clientList));
        // Touching clientList above initializes UiConsts, whose resource bundle lookup reads
        // App.config. That works only because the static block assigned config before main
        // started.
        System.setProperty("update.client.list", JSONUtil.toJsonStr(UiConsts.updateClientList));
        // 国际化
        Locale.setDefault(LocaleEnum.values()[config.getLanguageSelected()].getLocale());
        // mac 本地化
        if (SystemInfo.isMacOS) {
            // 设置顶部菜单栏
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            // The macOS menu bar and appearance properties are read when AWT starts up, so they
            // must be set before the theme is installed or any frame is created.
            System.setProperty("apple.awt.application.name", UiConsts.APP_EN_NAME);
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", UiConsts.APP_EN_NAME);
            System.setProperty("apple.awt.application.appearance", "system");

            // Sets an Action to be invoked when the application displays the About window.
            FlatDesktop.setAboutHandler(() -> {
                // Exceptions are printed and kept inside the handler, so a dialog that fails to
                // build does not escape into the desktop callback.
                try {
                    AboutDialog dialog = new AboutDialog();
                    dialog.pack();
                    dialog.setVisible(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            // Sets an Action to be invoked when the application displays the Preferences dialog.
            FlatDesktop.setPreferencesHandler(() -> {
                try {
                    SettingDialog dialog = new SettingDialog();
                    dialog.pack();
                    dialog.setVisible(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            // Sets an Action to be invoked when the application should quit, e.g. on Command+Q on macOS.
            FlatDesktop.setQuitHandler(FlatDesktop.QuitResponse::performQuit);
        }
        // This is registered before Init.initTheme, so the theme setup picks up the extra defaults
        // from the "themes" package.
        FlatLaf.registerCustomDefaultsSource("themes");
        // 主题
        Init.initTheme();
        // 主题调试器
        FlatInspector.install("ctrl shift alt X");
        // Both inspectors stay installed in every run and open only through their key
        // combinations.
        FlatUIDefaultsInspector.install("ctrl shift alt Y");


        // 创建主窗口
        {
            // The frame is created after the look and feel is set up, so it and its children use
            // the chosen theme.
            mainFrame = new MainFrame();
            mainFrame.init();
        }
        // 加载窗口
        JPanel loadingPanel = new LoadingForm().getLoadingPanel();
        mainFrame.add(loadingPanel);
        mainFrame.pack();
        // 首次显示一个 loading frame
        mainFrame.setVisible(true);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Screens 1366 pixels wide or narrower always start maximized, whatever the setting says.
        if (config.isDefaultMaxWindow() || screenSize.getWidth() <= 1366) {
            mainFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        if (config.isAutoCheckUpdate()) {
            // The update check runs on the executor so network time never delays startup. An
            // IOException is only logged.
            GlobalExecutor.getWaitExecutor().submit(() -> {
                try {
                    UpgradeUtil.checkUpdate(true);
                } catch (IOException e) {
                    log.warn("请求更新失败", e);
                }
            });
        }
        // The window's close button does nothing on its own. Any closing behaviour has to come
        // from a listener, and the tray exit goes through Init.shutdown.
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The font overrides run after the theme installs its defaults and before MainWindow
        // builds its components, so those components pick up the configured font.
        Init.initGlobalFont();
        // 顶级容器控件
        mainFrame.setContentPane(MainWindow.getInstance().getContentPane());
        // 初始化数据库
        try {
            // A database failure is logged and startup continues.
            MybatisUtil.initDbFile();
        } catch (SQLException sqlException) {
            log.error("init db fail", sqlException);
        }
        // Applies the upgrade scripts between the stored version and this one.
        UpgradeUtil.smoothUpgrade();

        MainWindow.getInstance().init();
        // This must run after the content pane is set, because tray setup and the save path check
        // both read mainFrame's content pane.
        Init.initOthers();
        // 等待初始化后，移除等待展示页面
        mainFrame.remove(loadingPanel);
        MainWindow.getInstance().getContentPane().updateUI();
        // The guide is shown at most once. The flag is saved only after showGuaide returns.
        if (!config.isPassGuide()) {
            UserGuideWizard.showGuaide();
            config.setPassGuide(true);
            config.save();
        }
    }
}
