package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.StrUtil;

import com.obdavex.client.client.LiveExtractChannelPool;
import com.obdavex.client.client.UserServiceClient;
import com.obdavex.client.model.AuthenticationResponse;
import com.obdavex.common.component.Result;
import com.obdavex.kedou.App;
import com.obdavex.kedou.gui.component.TopMenuBar;
import com.obdavex.kedou.utils.BackGroundUtil;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * 登录：成功后保存令牌，菜单改为注销
 */
public class LoginDialog extends JDialog {
    final JTextField usernameField = new JTextField(20);
    final JPasswordField passwordField = new JPasswordField(20);
    final JButton loginButton = new JButton("登录");

    public LoginDialog() {
        super(App.mainFrame, "登录", true);
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 6));
        form.setBorder(new EmptyBorder(12, 12, 12, 12));
        form.add(new JLabel("账号"));
        form.add(usernameField);
        form.add(new JLabel("密码"));
        form.add(passwordField);
        loginButton.addActionListener(e -> onLogin());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(loginButton);
        JPanel content = new JPanel(new BorderLayout());
        content.add(form, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(loginButton);
        ComponentUtil.setESCKey(this);
        pack();
        setLocationRelativeTo(App.mainFrame);
    }

    void onLogin() {
        String username = usernameField.getText().trim();
        String password = new String(passwordField.getPassword());
        if (StrUtil.hasBlank(username, password)) {
            JOptionPane.showMessageDialog(this, "请输入账号和密码");
            return;
        }
        loginButton.setEnabled(false);
        BackGroundUtil.doBackGroup(() -> {
            try {
                Result<AuthenticationResponse> rsp = UserServiceClient.INSTANCE.login(username, password);
                if (rsp.isSuccess()) {
                    App.config.setLoginToken(rsp.getData().getToken());
                    TopMenuBar.getInstance().markLoginToLogout();
                    LiveExtractChannelPool.getInstance().start();
                    dispose();
                } else {
                    JOptionPane.showMessageDialog(this, rsp.getMessage(), "登录失败", JOptionPane.WARNING_MESSAGE);
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "登录失败：" + e.getMessage(), "登录失败", JOptionPane.WARNING_MESSAGE);
            } finally {
                loginButton.setEnabled(true);
            }
        });
    }
}
