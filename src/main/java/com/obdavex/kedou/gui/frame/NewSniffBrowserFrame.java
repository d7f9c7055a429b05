/*
 * Opens a visible live-sniffing browser window as soon as it is constructed, holding one
 * NewBrowserPanel whose content panel fills the frame. Closing the window closes that panel, sets
 * the close flag and disposes the frame, and other code can poll isClose or reach the panel
 * through getNewBrowserPanel.
 */
package com.obdavex.kedou.gui.frame;

import com.obdavex.kedou.gui.form.NewBrowserPanel;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;

public class NewSniffBrowserFrame extends JFrame {
    NewBrowserPanel newBrowserPanel;
    /**
     * Atomic so a thread other than the event thread reliably sees the value set by windowClosing.
     */
    AtomicBoolean close = new AtomicBoolean(false);
    public NewSniffBrowserFrame() {
        super();
        initBrowser();
        this.setTitle("直播嗅探工具");
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // 设置窗口大小
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.8, 0.8);
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    private void initBrowser() {
        newBrowserPanel = new NewBrowserPanel();
        this.add(newBrowserPanel.getContentPanel());
        this.addWindowListener(new WindowAdapter() {
            @Override
            @lombok.SneakyThrows
            public void windowClosing(WindowEvent e) {
                if( newBrowserPanel != null){
                    newBrowserPanel.close();
                }
                close.set(true);
                dispose();
            }
        });
    }

    public boolean isClose() {
        return close.get();
    }

    public NewBrowserPanel getNewBrowserPanel() {
        return newBrowserPanel;
    }

}
