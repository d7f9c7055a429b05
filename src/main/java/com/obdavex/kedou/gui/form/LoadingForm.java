/*
 * Builds a panel that holds only a centered "please wait" label; the panel is created once and
 * getLoadingPanel always returns that same panel.
 */
package com.obdavex.kedou.gui.form;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 启动加载页
 */
public class LoadingForm {

    private final JPanel loadingPanel;

    public LoadingForm() {
        loadingPanel = new JPanel(new BorderLayout());
        loadingPanel.add(new JLabel("加载中，请稍候...", SwingConstants.CENTER), BorderLayout.CENTER);
    }

    public JPanel getLoadingPanel() {
        return loadingPanel;
    }
}
