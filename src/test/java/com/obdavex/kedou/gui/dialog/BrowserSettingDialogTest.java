/*
 * Drives BrowserSettingDialog.onSave with three path values and checks the stored browser path and
 * NewBrowserPanel.resolveBrowserPath after each. A missing file brings up an error message and
 * leaves default in place, an existing file is saved and resolved unchanged, and a blank field
 * stores default, which resolves to a fixed path. The first check assumes the setting was default
 * when the test began.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.gui.form.NewBrowserPanel;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 浏览器设置：不存在的文件不保存，选中的文件和 default 保存后由嗅探浏览器使用
 */
class BrowserSettingDialogTest {

    @Test
    void savesAnExistingFileOrDefaultAndRefusesAMissingOne(@TempDir File dir) throws Exception {
        BrowserSettingDialog dialog = new BrowserSettingDialog();
        dialog.pathField.setText("/nonexistent/chrome");
        // invokeLater is used rather than invokeAndWait because onSave waits on a modal message
        // that the test thread answers on the next line.
        SwingUtilities.invokeLater(dialog::onSave);
        SnifferVideoListDialogTest.answer("浏览器可执行文件不存在", JOptionPane.OK_OPTION);
        assertEquals("default", ConfigUtil.getInstance().getBrowserPath());

        File browser = new File(dir, "chrome");
        // An empty file is enough, since only its existence is checked on save.
        browser.createNewFile();
        dialog.pathField.setText(browser.getAbsolutePath());
        SwingUtilities.invokeAndWait(dialog::onSave);
        assertEquals(browser.getAbsolutePath(), NewBrowserPanel.resolveBrowserPath());

        dialog.pathField.setText(" ");
        // A field holding only a space counts as blank and stores default.
        SwingUtilities.invokeAndWait(dialog::onSave);
        assertEquals("default", ConfigUtil.getInstance().getBrowserPath());
        assertEquals("/usr/bin/chromium", NewBrowserPanel.resolveBrowserPath());
    }
}
