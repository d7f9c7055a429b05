/*
 * Modal settings dialog for the executable used by the live-sniffing browser. It shows the path
 * stored in config and the browser currently resolved, and lets the user pick a file or reset the
 * field to the DEFAULT_BROWSER value. On save it checks the path, writes it to config and closes.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.gui.browser.model.BrowserConstants;
import com.obdavex.kedou.gui.form.NewBrowserPanel;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * 浏览器设置：直播嗅探浏览器使用的浏览器可执行文件（default 为自动查找系统中的浏览器）
 */
public class BrowserSettingDialog extends JDialog {
    private final ConfigUtil config = App.config;
    final JTextField pathField = new JTextField(config.getBrowserPath(), 36);

    public BrowserSettingDialog() {
        super(App.mainFrame, "浏览器设置", true);
        // The hint shows what NewBrowserPanel resolves at the moment the dialog opens, which may
        // differ from the stored value shown in the field.
        String found = NewBrowserPanel.resolveBrowserPath();
        JLabel hint = new JLabel("当前使用：" + StrUtil.blankToDefault(found, "未找到浏览器，请选择 Chrome/Chromium/Edge 的可执行文件"));
        JButton chooseButton = new JButton("选择");
        chooseButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                pathField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        JButton defaultButton = new JButton("默认");
        defaultButton.addActionListener(e -> pathField.setText(BrowserConstants.DEFAULT_BROWSER));
        JPanel pathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pathPanel.add(new JLabel("浏览器可执行文件"));
        pathPanel.add(pathField);
        pathPanel.add(chooseButton);
        pathPanel.add(defaultButton);

        JPanel form = new JPanel(new BorderLayout(0, 6));
        form.setBorder(new EmptyBorder(10, 10, 10, 10));
        form.add(pathPanel, BorderLayout.NORTH);
        form.add(hint, BorderLayout.CENTER);
        ComponentUtil.setFormContent(this, form, new JButton("保存"), this::onSave, true);
    }

    void onSave() {
        // A blank field falls back to DEFAULT_BROWSER, so saving it empty resets to automatic
        // lookup.
        String path = StrUtil.blankToDefault(pathField.getText().trim(), BrowserConstants.DEFAULT_BROWSER);
        // Only a non-default value has to name an existing file; when it does not, the dialog
        // stays open and nothing is saved.
        if (!BrowserConstants.DEFAULT_BROWSER.equals(path) && !FileUtil.isFile(path)) {
            JOptionPane.showMessageDialog(this, "浏览器可执行文件不存在：" + path);
            return;
        }
        // The path is written to config and saved to disk before the dialog closes.
        config.setBrowserPath(path);
        config.save();
        dispose();
    }
}
