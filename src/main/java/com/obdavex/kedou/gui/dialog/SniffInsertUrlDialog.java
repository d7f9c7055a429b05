/*
 * Lets the user adjust a sniffed URL, add a title and request headers, and submit it for recording
 * through MainWindow.parseUrl. onOK checks the URL, parses the header text into an ordered map,
 * builds a UrlParseParam flagged for recording, and closes the dialog only when submission does
 * not throw; on failure the error is shown and the dialog stays open for another try.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.StrUtil;

import com.obdavex.client.model.UrlParseParam;
import com.obdavex.kedou.gui.form.MainWindow;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * 自定义录制：修改嗅探到的链接，填写标题和请求头后提交到录制列表
 */
public class SniffInsertUrlDialog extends JDialog {
    final JTextField urlField = new JTextField(40);
    final JTextField titleField = new JTextField();
    final JTextArea headersArea = new JTextArea(6, 40);

    public SniffInsertUrlDialog(String url) {
        setTitle("自定义录制");
        setModal(true);
        urlField.setText(url);
        // Zero rows with one column stacks each label above its field at equal heights with 4 px
        // gaps.
        JPanel fields = new JPanel(new GridLayout(0, 1, 0, 4));
        fields.add(new JLabel("链接"));
        fields.add(urlField);
        fields.add(new JLabel("标题"));
        fields.add(titleField);
        fields.add(new JLabel("请求头（每行一个，如 Referer: https://example.com/）"));
        JPanel form = new JPanel(new BorderLayout(0, 4));
        form.setBorder(new EmptyBorder(10, 10, 10, 10));
        form.add(fields, BorderLayout.NORTH);
        // The header area sits in the centre, so it takes any extra height when the dialog is
        // resized.
        form.add(new JScrollPane(headersArea), BorderLayout.CENTER);
        ComponentUtil.setFormContent(this, form, new JButton("提交录制"), this::onOK, true);
    }

    void onOK() {
        if (StrUtil.isBlank(urlField.getText())) {
            JOptionPane.showMessageDialog(this, "请输入链接");
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        // Each non-blank trimmed line is one header. Splitting with a limit of 2 cuts only at the
        // first colon, so "X-Time: 12:30" gives key X-Time and value 12:30. Lines without a colon,
        // or with a blank side, give fewer than two parts and are skipped. A repeated key keeps
        // its first position but takes the later value.
        for (String line : StrUtil.splitTrim(headersArea.getText(), '\n')) {
            List<String> pair = StrUtil.splitTrim(line, ':', 2);
            if (pair.size() == 2) {
                headers.put(pair.get(0), pair.get(1));
            }
        }
        UrlParseParam param = new UrlParseParam().setUrl(urlField.getText().trim()).setRecordUrl(true)
                .setNewTitle(StrUtil.emptyToNull(titleField.getText().trim())).setHeaders(headers);
        try {
            // Any exception from submission is caught and shown, and the method returns before the
            // success message and dispose.
            MainWindow.getInstance().parseUrl(param);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "提交录制失败：" + e.getMessage());
            return;
        }
        JOptionPane.showMessageDialog(this, "已提交录制任务");
        dispose();
    }
}
