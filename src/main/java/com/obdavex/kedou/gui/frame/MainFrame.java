package com.obdavex.kedou.gui.frame;

import com.obdavex.client.util.SystemUtil;
import com.obdavex.kedou.UiConsts;
import com.obdavex.kedou.gui.component.TopMenuBar;
import com.obdavex.kedou.gui.listener.FrameListener;
import com.obdavex.kedou.utils.ComponentUtil;
import com.obdavex.kedou.utils.FrameUtil;

import javax.swing.JFrame;

public class MainFrame extends JFrame {

    public static TopMenuBar topMenuBar;

    public void init() {
        setName(UiConsts.APP_NAME);
        // This version string must match the one UpgradeUtil compares against, so change both
        // together.
        setTitle(UiConsts.APP_NAME + " v1.7.1");
        FrameUtil.setFrameIcon(this);
        if(SystemUtil.isMacOs()){
        }
        // Each call to init overwrites the public static field with the instance from
        // getInstance().
        topMenuBar = TopMenuBar.getInstance();
        topMenuBar.init();
        setJMenuBar(topMenuBar);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.7, 0.66);
        FrameListener.addListeners();
    }

}
