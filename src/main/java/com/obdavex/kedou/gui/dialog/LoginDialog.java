/*
 * Modal login form. onLogin checks the fields, disables the button and calls UserServiceClient in
 * the background. On success it stores the token in App.config, switches the menu to logout,
 * starts the live extract channel pool and closes. On failure it shows the server's message or the
 * I/O error.
 */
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

import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 登录：成功后保存令牌，菜单改为注销
 */
public class LoginDialog extends JDialog {
    final JTextField usernameField = new JTextField(20);
    final JPasswordField passwordField = new JPasswordField(20);
    final JButton loginButton = new JButton("登录");

    public LoginDialog() {
        super(App.mainFrame, "登录", true);
        JPanel form = ComponentUtil.createFormPanel();
        ComponentUtil.addFormRow(form, "账号", usernameField);
        ComponentUtil.addFormRow(form, "密码", passwordField);
        ComponentUtil.setFormContent(this, form, loginButton, this::onLogin, false);
    }

    void onLogin() {
        String username = usernameField.getText().trim();
        // The password field's char array is copied into a String for the client call.
        String password = new String(passwordField.getPassword());
        // hasBlank is true when either value is blank, so both fields must be filled.
        if (StrUtil.hasBlank(username, password)) {
            JOptionPane.showMessageDialog(this, "请输入账号和密码");
            return;
        }
        // Disabled so a second click cannot start a parallel login while the request runs; the
        // finally block re-enables it on every outcome.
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
                // Network failures arrive as IOException and are shown under the same title as a
                // refused login.
                JOptionPane.showMessageDialog(this, "登录失败：" + e.getMessage(), "登录失败", JOptionPane.WARNING_MESSAGE);
            } finally {
                loginButton.setEnabled(true);
            }
        });
    }
}
