package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * 弹幕输出设置：弹幕转 ASS 时的字体、字号、滚动时间、不透明度，以及转换输出哪些格式
 */
public class DanmakuSettingDialog extends JDialog {

    private final ConfigUtil config = ConfigUtil.getInstance();
    final JComboBox<String> fontComboBox = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    final JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(config.getDanmakuFontSize(), 10, 120, 1));
    final JSpinner scrollSecondSpinner = new JSpinner(new SpinnerNumberModel(config.getDanmakuScrollSecond(), 2, 60, 1));
    final JSpinner opacitySpinner = new JSpinner(new SpinnerNumberModel(config.getDanmakuOpacity(), 10, 100, 5));
    final JCheckBox assCheckBox = new JCheckBox("ASS 字幕", config.isDanmakuToAss());
    final JCheckBox jsonCheckBox = new JCheckBox("JSON", config.isDanmakuToJson());

    public DanmakuSettingDialog() {
        super(App.mainFrame, "弹幕设置", true);
        fontComboBox.setEditable(true);
        fontComboBox.setSelectedItem(config.getDanmakuFontName());
        JPanel formats = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        formats.add(assCheckBox);
        formats.add(jsonCheckBox);
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 6));
        form.setBorder(new EmptyBorder(12, 12, 12, 12));
        form.add(new JLabel("字体"));
        form.add(fontComboBox);
        form.add(new JLabel("字号"));
        form.add(fontSizeSpinner);
        form.add(new JLabel("滚动时间（秒）"));
        form.add(scrollSecondSpinner);
        form.add(new JLabel("不透明度（%）"));
        form.add(opacitySpinner);
        form.add(new JLabel("弹幕转换输出格式"));
        form.add(formats);

        JButton okButton = new JButton("保存");
        okButton.addActionListener(e -> onSave());
        JButton cancelButton = new JButton("取消");
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout());
        content.add(form, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        ComponentUtil.setESCKey(this);
        pack();
        setLocationRelativeTo(App.mainFrame);
    }

    void onSave() {
        config.setDanmakuFontName(String.valueOf(fontComboBox.getSelectedItem()).trim());
        config.setDanmakuFontSize((Integer) fontSizeSpinner.getValue());
        config.setDanmakuScrollSecond((Integer) scrollSecondSpinner.getValue());
        config.setDanmakuOpacity((Integer) opacitySpinner.getValue());
        config.setDanmakuToAss(assCheckBox.isSelected());
        config.setDanmakuToJson(jsonCheckBox.isSelected());
        config.save();
        dispose();
    }
}
