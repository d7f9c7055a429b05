/*
 * Shows a modal dialog with a single label about the current user. The label text comes from
 * UserServiceClient and is fetched once, while the dialog is being constructed.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.client.UserServiceClient;
import com.obdavex.client.model.UserInfo;
import com.obdavex.common.component.Result;
import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * 用户信息：账号与会员状态，没人登录时显示未登录
 */
public class UserDialog extends JDialog {
    final JLabel infoLabel = new JLabel(loadUserText());

    public UserDialog() {
        super(App.mainFrame, "用户信息", true);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(20, 60, 20, 60));
        content.add(infoLabel, BorderLayout.CENTER);
        setContentPane(content);
        ComponentUtil.setESCKey(this);
        pack();
        setLocationRelativeTo(App.mainFrame);
    }

    /**
     * There are four outcomes. If no one is logged in, it returns 未登录 and sends no request. A
     * failed Result returns its message. Success returns two HTML lines with the username and the
     * VIP state. An IOException returns a failure text followed by the exception message.
     */
    private static String loadUserText() {
        if (!App.config.isLogin()) {
            return "未登录";
        }
        try {
            Result<UserInfo> rsp = UserServiceClient.INSTANCE.getUserInfo();
            if (!rsp.isSuccess()) {
                return rsp.getMessage();
            }
            return "<html>账号：%s<br/>会员：%s</html>".formatted(rsp.getData().getUsername(), rsp.getData().isVip() ? "已开通" : "未开通");
        } catch (IOException e) {
            return "用户信息获取失败：" + e.getMessage();
        }
    }
}
