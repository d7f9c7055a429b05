/*
 * Modal dialog over the main frame that lists the app name, version and site. Its buttons open the
 * site in a browser or show the bundled disclaimer HTML in a child viewer.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.IoUtil;

import com.obdavex.kedou.App;
import com.obdavex.kedou.UiConsts;
import com.obdavex.kedou.gui.component.NewLawHtmlViewer;
import com.obdavex.kedou.utils.BrowserUtil;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * 关于：名称、版本、官网，可查看免责声明
 */
public class AboutDialog extends JDialog {

    public AboutDialog() {
        super(App.mainFrame, "关于", true);
        // Zero rows with one column puts each added component on its own row, with 8-pixel
        // vertical gaps.
        JPanel content = new JPanel(new GridLayout(0, 1, 0, 8));
        content.setBorder(new EmptyBorder(16, 24, 16, 24));
        content.add(new JLabel(UiConsts.APP_NAME + " (" + UiConsts.APP_EN_NAME + ")"));
        content.add(new JLabel("版本：" + UiConsts.APP_VERSION));
        JButton siteButton = new JButton("官网：" + UiConsts.OFFICE_SITE);
        siteButton.addActionListener(e -> BrowserUtil.openBrowser(UiConsts.OFFICE_SITE));
        JButton lawButton = new JButton("免责声明");
        lawButton.addActionListener(e -> showDisclaimer());
        // Zero gaps keep the two buttons side by side on one left-aligned row.
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttons.add(siteButton);
        buttons.add(lawButton);
        content.add(buttons);
        setContentPane(content);
        ComponentUtil.setESCKey(this);
        // pack sizes the dialog to its content before it is centred on the main frame.
        pack();
        setLocationRelativeTo(App.mainFrame);
    }

    private void showDisclaimer() {
        // The disclaimer is read as UTF-8 from the classpath each time the button is pressed.
        String html = IoUtil.readUtf8(AboutDialog.class.getResourceAsStream("/html/免责声明-一号录播.html"));
        NewLawHtmlViewer viewer = new NewLawHtmlViewer(this, "免责声明", html);
        viewer.setVisible(true);
    }
}
