/*
 * Opens an 800 by 600 window of danmaku statistics as soon as it is constructed. One
 * DanmakuChartPanel is given to the statistics panel and also placed inside that panel's main
 * panel, so both refer to the same chart; addFile hands files straight to the statistics panel.
 */
package com.obdavex.kedou.gui.frame;

import com.obdavex.kedou.gui.dialog.DanmakuChartPanel;
import com.obdavex.kedou.gui.dialog.DanmakuStatisitcDisplayPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFrame;

public class StatisticsViewer extends JFrame{
    DanmakuStatisitcDisplayPanel danmakuStatisitcDisplayPanel;

    public StatisticsViewer() {
        super();
        this.setTitle("弹幕统计信息展示");
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        final DanmakuChartPanel chartPanel = new DanmakuChartPanel();
        danmakuStatisitcDisplayPanel = new DanmakuStatisitcDisplayPanel(chartPanel);
        // The CENTER constraint has effect only if the main panel uses a BorderLayout.
        danmakuStatisitcDisplayPanel.getMainPanel().add(chartPanel, BorderLayout.CENTER);
        this.add(danmakuStatisitcDisplayPanel.getMainPanel());
        this.setSize(800, 600);
        this.setVisible(true);
    }

    public void addFile(File file) throws FileNotFoundException {
        danmakuStatisitcDisplayPanel.addFile(file);
    }

}
