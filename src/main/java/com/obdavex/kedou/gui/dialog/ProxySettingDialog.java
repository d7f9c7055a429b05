/*
 * Modal HTTP proxy form. Fields are loaded from App.config, and onSave checks the host and port,
 * writes and saves them, then calls ProxyManagerHelper.setProxy.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.client.service.ProxyManagerHelper;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 代理设置：保存后立即用于程序的 HTTP 请求和 ffmpeg
 */
public class ProxySettingDialog extends JDialog {
    private final ConfigUtil config = App.config;
    final JCheckBox enabledCheckBox = new JCheckBox("开启 HTTP 代理");
    final JTextField hostField = new JTextField(18);
    final JTextField portField = new JTextField(18);

    public ProxySettingDialog() {
        super(App.mainFrame, "代理设置", true);
        JPanel form = ComponentUtil.createFormPanel();
        ComponentUtil.addFormRow(form, "", enabledCheckBox);
        ComponentUtil.addFormRow(form, "代理主机", hostField);
        ComponentUtil.addFormRow(form, "代理端口", portField);
        enabledCheckBox.setSelected(config.isProxyEnabled());
        hostField.setText(config.getProxyHost());
        portField.setText(String.valueOf(config.getProxyPort()));
        ComponentUtil.setFormContent(this, form, new JButton("保存"), this::onSave, false);
    }

    void onSave() {
        String host = hostField.getText().trim();
        String port = portField.getText().trim();
        // Host and port are required even when the proxy is off; isInteger runs first so parseInt
        // never sees non-numeric text, so 8080 passes while 0 or 70000 are rejected.
        if (StrUtil.isBlank(host) || !NumberUtil.isInteger(port) || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
            JOptionPane.showMessageDialog(this, "请填写代理主机和 1-65535 的端口");
            return;
        }
        config.setProxyEnabled(enabledCheckBox.isSelected());
        config.setProxyHost(host);
        config.setProxyPort(Integer.parseInt(port));
        config.save();
        // setProxy is called only after the new values are stored and saved.
        ProxyManagerHelper.setProxy();
        dispose();
    }
}
