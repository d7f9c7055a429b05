/*
 * Modal Cookie manager over the main frame: a MultiCookieEditorPanel fills the centre, and a
 * bottom-right button opens the cookie callback settings.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Cookie 管理（F6）：每个平台一个 Cookie 编辑器，另可打开 Cookie 回调设置。
 */
public class CookieEditorDialog extends JDialog {

    public CookieEditorDialog() {
        super(App.mainFrame, "Cookie 管理", true);
        JPanel contentPane = new JPanel(new BorderLayout(8, 8));
        contentPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        contentPane.add(new MultiCookieEditorPanel(), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton callbackSettingButton = new JButton("Cookie 回调设置");
        // A fresh callback settings dialog is built and packed on each click before it is shown.
        callbackSettingButton.addActionListener(e -> {
            CookieCallbackSettingDialog dialog = new CookieCallbackSettingDialog();
            dialog.pack();
            dialog.setVisible(true);
        });
        buttonPanel.add(callbackSettingButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPane);

        // The 0.5 and 0.7 factors go to ComponentUtil for the preferred size before the dialog is
        // centred.
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.5, 0.7);
        ComponentUtil.setESCKey(this);
    }
}
