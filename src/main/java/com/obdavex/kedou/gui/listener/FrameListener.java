/*
 * Adds one window listener to App.mainFrame: closing the window only hides it when both App.tray
 * and App.trayIcon are set, and otherwise calls Init.shutdown directly.
 */
package com.obdavex.kedou.gui.listener;

import com.obdavex.kedou.App;
import com.obdavex.kedou.Init;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 主窗口事件：关闭时有托盘则隐藏到托盘，否则询问退出
 */
public class FrameListener {

    public static void addListeners() {
        App.mainFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (App.tray != null && App.trayIcon != null) {
                    App.mainFrame.setVisible(false);
                } else {
                    Init.shutdown();
                }
            }
        });
    }
}
