/*
 * Modal form for recording notifications: a checkbox and a webhook URL are loaded from App.config
 * and written back and saved on save.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.StrUtil;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import javax.swing.*;
import javax.swing.border.EmptyBorder;
import java.awt.*;

/**
 * 通知设置：录制开始与录制失败时向 Webhook 地址 POST JSON（event、title、content、time），同时写入消息列表
 */
public class NotifySettingDialog extends JDialog {
    private final ConfigUtil config = App.config;
    final JCheckBox enabledCheckBox = new JCheckBox("开启录制通知（开始录制、录制失败）");
    final JTextField webhookField = new JTextField(36);

    public NotifySettingDialog() {
        super(App.mainFrame, "通知设置", true);
        JPanel form = new JPanel(new GridLayout(0, 1, 6, 6));
        form.setBorder(new EmptyBorder(12, 12, 12, 12));
        form.add(enabledCheckBox);
        form.add(new JLabel("Webhook 地址（接收 JSON POST）"));
        form.add(webhookField);
        enabledCheckBox.setSelected(config.isNotifyEnabled());
        webhookField.setText(config.getNotifyWebhookUrl());
        ComponentUtil.setFormContent(this, form, new JButton("保存"), this::onSave, true);
    }

    void onSave() {
        String url = webhookField.getText().trim();
        // The URL is checked only when notifications are on; when they are off, any text, even a
        // blank one, is saved.
        if (enabledCheckBox.isSelected() && !StrUtil.startWithAny(url, "http://", "https://")) {
            JOptionPane.showMessageDialog(this, "请填写以 http:// 或 https:// 开头的 Webhook 地址");
            return;
        }
        // Validation happens before anything changes, so a rejected save leaves config untouched
        // and the dialog open.
        config.setNotifyEnabled(enabledCheckBox.isSelected());
        config.setNotifyWebhookUrl(url);
        config.save();
        dispose();
    }
}
