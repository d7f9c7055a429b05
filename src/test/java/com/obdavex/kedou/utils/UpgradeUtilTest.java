/*
 * Tests UpgradeUtil's update check and smoothUpgrade against a process started from the
 * update-stub directory in the user's home. serveSummary writes summary.json into that directory
 * with a chosen newest version. manualCheckDialogText runs checkUpdate(false) on another thread
 * and waits for a dialog of the expected type. It reads that dialog's text through text, then
 * disposes it. The tests share App.config, and the test that changes serverHost puts it back.
 */
package com.obdavex.kedou.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.obdavex.client.enums.LocaleEnum;
import com.obdavex.client.util.MybatisUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.gui.dialog.LoginDialogTest;
import com.obdavex.kedou.gui.dialog.UpdateInfoDialog;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Update check against the stand-in's version summary, and the upgrade scripts.
 */
class UpgradeUtilTest {
    /**
     * Static and created when the class loads, so the directory exists before start launches the
     * process.
     */
    static final File dir = FileUtil.mkdir(FileUtil.file(System.getProperty("user.home"), "update-stub"));
    static Process stub;

    @BeforeAll
    static void start() {
        FileUtil.writeUtf8String("", new File(dir, "accounts.txt"));
        stub = LoginDialogTest.startStub(dir);
    }

    @AfterAll
    static void stop() {
        // Ends the process started for the class once every test has run.
        stub.destroy();
    }

    static void serveSummary(String newest) {
        // versionIndex is a JSON string nested inside the JSON, which is why its quotes are
        // escaped twice. %1$s puts the newest version into currentVersion, into the index with
        // rank 3, and into its own detail entry with title t3.
        FileUtil.writeUtf8String(("{\"currentVersion\":\"%s\",\"versionIndex\":\"{\\\"v1.7.0\\\":\\\"0\\\",\\\"v1.7.1\\\":\\\"1\\\","
                + "\\\"v1.7.2\\\":\\\"2\\\",\\\"%1$s\\\":\\\"3\\\"}\",\"versionDetailList\":[{\"version\":\"v1.7.0\",\"title\":\"t0\",\"log\":\"l0\"},"
                + "{\"version\":\"v1.7.1\",\"title\":\"t1\",\"log\":\"l1\"},{\"version\":\"v1.7.2\",\"title\":\"t2\",\"log\":\"修复一\\n修复二\"},"
                + "{\"version\":\"%1$s\",\"title\":\"t3\",\"log\":\"新功能\"}]}").formatted(newest), new File(dir, "summary.json"));
    }

    /** Runs a manual check in the background and returns the text of the dialog it opens, closing it. */
    static String manualCheckDialogText(Class<?> dialogType) {
        // The check runs off the test thread so the test can find the dialog it opens. An
        // IOException is rethrown unchecked so that join reports it.
        CompletableFuture<Void> check = CompletableFuture.runAsync(() -> {
            try {
                UpgradeUtil.checkUpdate(false);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Up to 100 polls at 100 ms, about 10 seconds, before the check is failed.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && dialogType.isInstance(window)) {
                    String text = text(window);
                    // The dialog is disposed before join, so a check still waiting on that dialog
                    // can return.
                    window.dispose();
                    check.join();
                    return text;
                }
            }
            ThreadUtil.sleep(100);
        }
        // fail returns its type parameter, so it can serve as the String result here.
        return fail("no dialog opened");
    }

    /**
     * Gathers text depth first: an editor pane gives its content and an option pane its message.
     * Any other container joins its children's text, and a leaf that is neither pane gives an
     * empty string.
     */
    static String text(Component component) {
        if (component instanceof JEditorPane pane) {
            return pane.getText();
        }
        if (component instanceof JOptionPane pane) {
            return String.valueOf(pane.getMessage());
        }
        StringBuilder text = new StringBuilder();
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                text.append(text(child));
            }
        }
        return text.toString();
    }

    @Test
    void newerVersionListsTheVersionsAfterTheCurrentOne() {
        // v1.10.0 is newer than v1.7.1 although it sorts before it as plain text
        serveSummary("v1.10.0");
        // Versions up to v1.7.1 are left out, so t1 must be absent while v1.7.2 and the newest
        // version both appear.
        String html = manualCheckDialogText(UpdateInfoDialog.class);
        assertTrue(html.contains("v1.7.2") && html.contains("t2") && html.contains("v1.10.0") && html.contains("t3"), html);
        assertFalse(html.contains("t1"), html);
    }

    @Test
    void sameVersionSaysItIsTheLatest() {
        serveSummary("v1.7.1");
        // Expects the nowIsLatestVersion text from the client bundle in the first LocaleEnum's
        // locale, shown in a plain JDialog.
        assertEquals(ResourceBundle.getBundle("client", LocaleEnum.values()[0].getLocale()).getString("nowIsLatestVersion"),
                manualCheckDialogText(JDialog.class));
    }

    @Test
    void unreachableServerFailsTheCheck() {
        String serverHost = App.config.getServerHost();
        // Points serverHost at a local port that was free when picked, so the connection attempt
        // fails.
        App.config.setProps("serverHost", "http://127.0.0.1:" + NetUtil.getUsableLocalPort());
        try {
            assertThrows(IOException.class, () -> UpgradeUtil.checkUpdate(false));
        } finally {
            // serverHost is restored even when the assertion fails, because App.config is shared
            // by the other tests.
            App.config.setProps("serverHost", serverHost);
        }
    }

    @Test
    void smoothUpgradeRunsTheScriptsAfterTheStoredVersion() throws Exception {
        // Starting from a stored v1.7.0, smoothUpgrade must record v1.7.1 and leave an
        // upgrade_probe table in the database.
        App.config.setBeforeVersion("v1.7.0");
        UpgradeUtil.smoothUpgrade();
        assertEquals("v1.7.1", App.config.getBeforeVersion());
        // getTables with that name pattern yields a row only when the table exists.
        try (Connection connection = MybatisUtil.getConnection();
             ResultSet tables = connection.getMetaData().getTables(null, null, "upgrade_probe", null)) {
            assertTrue(tables.next());
        }
    }
}
