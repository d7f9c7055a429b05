/*
 * Shows a danmaku display dialog's content in its own top-level window, which is disposed on close
 * and is made visible as soon as it is constructed.
 */
package com.obdavex.kedou.gui.frame;

import com.obdavex.kedou.gui.dialog.DanmakuDisplayDialog;
import com.obdavex.kedou.utils.ComponentUtil;

import javax.swing.JFrame;

public class DiaplayDanmakuViewerFrame extends JFrame {
    DanmakuDisplayDialog dialog;

    public DiaplayDanmakuViewerFrame(DanmakuDisplayDialog dialog,String title) {
        setTitle(title);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.add(dialog.getContentPane());
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.35, 0.6);
        this.setVisible(true);
    }
}
