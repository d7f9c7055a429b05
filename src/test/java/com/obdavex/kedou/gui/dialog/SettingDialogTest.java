/*
 * Fills and saves the settings dialog on the Swing event thread, then reads the settings file with
 * Props to check that save path, font size and file-clear choice were stored as text and that the
 * save folder was created.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.setting.dialect.Props;

import com.obdavex.kedou.App;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SettingDialogTest {

    @Test
    void savedSettingsAreInSettingsFile() throws Exception {
        // A non-ASCII folder name under the temp dir checks that the path survives the UTF-8 round
        // trip and is created as a directory.
        String savePath = new File(System.getProperty("java.io.tmpdir"), "onerecord_test" + File.separator + "录播_2").getAbsolutePath();
        SwingUtilities.invokeAndWait(() -> {
            SettingDialog dialog = new SettingDialog();
            dialog.savePathField.setText(savePath);
            dialog.fontSizeSpinner.setValue(16);
            dialog.clearFileSpinner.setValue(3);
            dialog.onSave();
        });
        Props props = new Props(new File(App.config.getSettingFilePath()), "UTF-8");
        assertEquals(savePath, props.getProperty("saveFilePath"));
        assertEquals("16", props.getProperty("fontSize"));
        assertEquals("3", props.getProperty("clearFileSelect"));
        assertEquals(true, new File(savePath).isDirectory());
    }
}
