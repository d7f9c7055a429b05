/*
 * Shows a file or directory chooser that opens where the last selection was made and remembers the
 * new one. The two methods differ only in selection mode; both read and write the last selected
 * path through one shared ConfigUtil instance and return null when the dialog is cancelled or
 * closed.
 */
package com.obdavex.kedou.utils;

import com.obdavex.client.util.ConfigUtil;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class OpenDirectoryUtil {
    static ConfigUtil configUtil = ConfigUtil.getInstance();

    public static File openFile(Component parent) {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        String path = configUtil.getLastSelectPath();
        File file = new File(path);
        if (file.exists()) {
            // The saved path may name a file, since openFile stores chosen files; JFileChooser
            // then starts in that file's parent folder.
            jFileChooser.setCurrentDirectory(file);
        }
        // The result is null unless the dialog was approved.
        if (jFileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        file = jFileChooser.getSelectedFile();
        if (file != null) {
            // Stores the absolute path so the next call to either method starts there.
            configUtil.setLastSelectPath(file.getAbsolutePath());
        }
        return file;
    }

    public static File openDir(Component parent) {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        String path = configUtil.getLastSelectPath();
        File file = new File(path);
        if (file.exists()) {
            jFileChooser.setCurrentDirectory(file);
        }
        if (jFileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        file = jFileChooser.getSelectedFile();
        if (file != null) {
            configUtil.setLastSelectPath(file.getAbsolutePath());
        }
        return file;
    }

}
