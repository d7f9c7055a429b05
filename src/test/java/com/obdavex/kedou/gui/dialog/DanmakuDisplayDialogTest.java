/*
 * Checks that DanmakuDisplayDialog.load fills its table with one row per danmaku, sorted by the
 * time in the p attribute even when the file lists them out of order. Times are shown as hh:mm:ss
 * with the fraction dropped, and text appears with XML entities decoded. As worked numbers, 3725.4
 * s is 1 h 2 min 5.4 s and shows as 01:02:05, and 2.5 s shows as 00:00:02.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.FileUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The danmaku viewer lists time and text of a danmaku XML file, in time order.
 */
class DanmakuDisplayDialogTest {
    @TempDir
    Path tmp;

    @Test
    void listsDanmakuSortedByTime() {
        File xml = FileUtil.writeUtf8String("<?xml version=\"1.0\" encoding=\"UTF-8\"?><i>"
                + "<d p=\"3725.4,1,25,16777215,0,0,0,0\">晚 &amp; 安</d><d p=\"2.5,1,25,16777215,0,0,0,0\">开场</d></i>",
                tmp.resolve("dm.xml").toFile());
        // The dialog is built on the temp dir, and the file is loaded with an explicit load call.
        DanmakuDisplayDialog dialog = new DanmakuDisplayDialog(tmp.toFile());
        dialog.load(xml);
        // Any JTable matches, so this relies on the dialog holding a single table.
        JTable table = SnifferVideoListDialogTest.find(dialog.getContentPane(), JTable.class, t -> true);
        assertEquals(2, table.getRowCount());
        assertEquals("00:00:02", table.getValueAt(0, 0));
        assertEquals("开场", table.getValueAt(0, 1));
        assertEquals("01:02:05", table.getValueAt(1, 0));
        assertEquals("晚 & 安", table.getValueAt(1, 1));
    }
}
