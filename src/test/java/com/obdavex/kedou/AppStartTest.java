/*
 * Starts the whole application once for the class and checks what a first start leaves behind.
 * That includes a visible main window with menus, the database file, the font size entries and the
 * raised beforeVersion in the saved settings file, and a disclaimer window whose 同意 button saves
 * agree. The @BeforeAll step writes the settings before calling App.main, so the start reads an
 * older version, agree false and a save folder under the system temp dir.
 */
package com.obdavex.kedou;

import cn.hutool.setting.dialect.Props;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.MybatisUtil;
import com.obdavex.kedou.gui.component.LawHtmlViewer;
import com.obdavex.kedou.gui.dialog.SnifferVideoListDialogTest;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 启动：主窗口、菜单、数据库、首次字号、免责声明同意
 */
class AppStartTest {

    @BeforeAll
    static void start() {
        ConfigUtil config = ConfigUtil.getInstance();
        // These values are set, then saved below before App.main runs, so the start reads them
        // from the settings file.
        config.setPassGuide(true);
        // agree starts false, so the later check that it turns true shows the button click set it.
        config.setProps("agree", false);
        // an earlier install: the upgrade scripts after it run at start
        config.setBeforeVersion("v1.7.0");
        // mkdirs fails quietly if the folder is already there from an earlier run, which is fine
        // here.
        File saveDir = new File(System.getProperty("java.io.tmpdir"), "onerecord_test");
        saveDir.mkdirs();
        config.setSaveFilePath(saveDir.getAbsolutePath());
        config.save();
        App.main(new String[0]);
    }

    /**
     * Each call rereads the settings file, so assertions see what was written to disk rather than
     * in-memory config.
     */
    static Props savedProps() {
        return new Props(new File(App.config.getSettingFilePath()), "UTF-8");
    }

    @Test
    void startShowsMainWindowWithDatabaseAndFirstRunFontSize() {
        assertTrue(App.mainFrame.isVisible());
        assertTrue(App.mainFrame.getJMenuBar().getMenuCount() > 0);
        assertTrue(new File(MybatisUtil.getDbFilePath()).exists());
        assertEquals("true", savedProps().getProperty("fontSizeInit"));
        assertNotNull(savedProps().getProperty("fontSize"));
        // Starting from v1.7.0, the start leaves v1.7.1 saved as the new beforeVersion.
        assertEquals("v1.7.1", savedProps().getProperty("beforeVersion"));
    }

    @Test
    void agreeingToDisclaimerIsSaved() throws Exception {
        // This takes the first visible disclaimer window among all open windows, and orElseThrow
        // fails the test if none is showing.
        LawHtmlViewer viewer = (LawHtmlViewer) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof LawHtmlViewer && w.isVisible()).findFirst().orElseThrow();
        // The click runs on the Swing event thread, and invokeAndWait makes the handler finish
        // before the assertions read the config.
        SwingUtilities.invokeAndWait(() -> SnifferVideoListDialogTest.find(viewer.getContentPane(), AbstractButton.class, b -> "同意".equals(b.getText())).doClick());
        assertTrue(App.config.getAgree());
        assertEquals("true", savedProps().getProperty("agree"));
    }
}
