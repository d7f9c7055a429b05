/*
 * Configures the application's main window in init rather than in the constructor: name and title,
 * icon, the shared TopMenuBar as menu bar, size and centering, then frame listeners.
 */
package com.obdavex.kedou.gui.frame;

import com.obdavex.kedou.UiConsts;
import com.obdavex.kedou.gui.component.TopMenuBar;
import com.obdavex.kedou.gui.listener.FrameListener;
import com.obdavex.kedou.utils.ComponentUtil;
import com.obdavex.kedou.utils.FrameUtil;

import javax.swing.JFrame;

public class MainFrame extends JFrame {

    /**
     * Static, so the menu bar is reachable without a frame reference; each init call reassigns it.
     */
    public static TopMenuBar topMenuBar;

    public void init() {
        setName(UiConsts.APP_NAME);
        setTitle(UiConsts.APP_NAME + " " + UiConsts.APP_VERSION);
        FrameUtil.setFrameIcon(this);
        topMenuBar = TopMenuBar.getInstance();
        topMenuBar.init();
        setJMenuBar(topMenuBar);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.7, 0.66);
        FrameListener.addListeners();
    }

}
