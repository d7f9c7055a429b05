/*
 * Modal form for danmaku-to-ASS styling and output formats: each field is seeded from ConfigUtil,
 * and onSave writes every value back, saves the config and closes.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 弹幕输出设置：弹幕转 ASS 时的字体、字号、滚动时间、不透明度，以及转换输出哪些格式
 */
public class DanmakuSettingDialog extends JDialog {

    private final ConfigUtil config = ConfigUtil.getInstance();
    /**
     * Offers the installed font families; setEditable below also allows a typed font name.
     */
    final JComboBox<String> fontComboBox = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    /**
     * Font size stays between 10 and 120 in steps of 1; the stored value must lie in this range,
     * because SpinnerNumberModel throws otherwise.
     */
    final JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(config.getDanmakuFontSize(), 10, 120, 1));
    /**
     * Scroll time ranges from 2 to 60 seconds in steps of 1.
     */
    final JSpinner scrollSecondSpinner = new JSpinner(new SpinnerNumberModel(config.getDanmakuScrollSecond(), 2, 60, 1));
    /**
     * Opacity ranges from 10 to 100 percent in steps of 5.
     */
    final JSpinner opacitySpinner = new JSpinner(new SpinnerNumberModel(config.getDanmakuOpacity(), 10, 100, 5));
    final JCheckBox assCheckBox = new JCheckBox("ASS 字幕", config.isDanmakuToAss());
    final JCheckBox jsonCheckBox = new JCheckBox("JSON", config.isDanmakuToJson());

    public DanmakuSettingDialog() {
        super(App.mainFrame, "弹幕设置", true);
        fontComboBox.setEditable(true);
        // The stored name is shown even when that font is not installed, because the combo box is
        // editable.
        fontComboBox.setSelectedItem(config.getDanmakuFontName());
        JPanel formats = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        formats.add(assCheckBox);
        formats.add(jsonCheckBox);
        JPanel form = ComponentUtil.createFormPanel();
        ComponentUtil.addFormRow(form, "字体", fontComboBox);
        ComponentUtil.addFormRow(form, "字号", fontSizeSpinner);
        ComponentUtil.addFormRow(form, "滚动时间（秒）", scrollSecondSpinner);
        ComponentUtil.addFormRow(form, "不透明度（%）", opacitySpinner);
        ComponentUtil.addFormRow(form, "弹幕转换输出格式", formats);
        ComponentUtil.setFormContent(this, form, new JButton("保存"), this::onSave, true);
    }

    void onSave() {
        // Trimmed so stray spaces typed in the editor are not stored.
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
