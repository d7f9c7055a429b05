/*
 * Lets the user edit the application's stored settings in one modal form bound to the shared
 * App.config object. The constructor builds the rows, then load copies the current config values
 * into the widgets, so the form opens showing what is saved. Nothing is written until onSave runs:
 * it checks the save path, creates that folder, copies each widget back into the config, persists
 * it with config.save and closes the dialog. Theme, language, font and font size are labelled as
 * taking effect after a restart, while startClearSchedule is called on save whenever the clean-up
 * day count is above zero.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.StrUtil;

import com.obdavex.client.enums.LocaleEnum;
import com.obdavex.client.enums.PlayerEnum;
import com.obdavex.client.service.FileManageService;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.utils.MyPathUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * 常用设置：主题、语言、字体下次启动生效
 */
public class SettingDialog extends JDialog {

    /**
     * Display names for the theme box; load selects by matching config.getTheme() against these
     * strings, so a stored name missing from this list leaves the non-editable box on its current
     * item.
     */
    static final String[] THEMES = {"Flat Darcula", "系统默认", "Flat Light", "Flat IntelliJ", "Flat Dark", "Dark purple",
            "IntelliJ Cyan", "IntelliJ Light", "Monocai", "Monokai Pro", "One Dark", "Gray", "High contrast", "GitHub Dark",
            "Xcode-Dark", "Vuesion"};

    /**
     * The dialog reads and writes this shared instance directly, so values set in onSave are
     * visible to any other code holding App.config.
     */
    private final ConfigUtil config = App.config;
    final JComboBox<String> themeComboBox = new JComboBox<>(THEMES);
    /**
     * Items follow LocaleEnum declaration order, and the config stores the selected index rather
     * than the text, so reordering the enum changes what a stored index selects.
     */
    final JComboBox<String> languageComboBox = new JComboBox<>(Arrays.stream(LocaleEnum.values()).map(LocaleEnum::getDesc).toArray(String[]::new));
    /**
     * Lists the installed font families; a stored font that is not installed leaves the selection
     * where it was.
     */
    final JComboBox<String> fontComboBox = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    /**
     * Starts at 12 and is limited to 8 through 40 in steps of 1; load replaces the start value
     * with the saved size.
     */
    final JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(12, 8, 40, 1));
    final JTextField savePathField = new JTextField();
    final JCheckBox defaultMaxWindowCheckBox = new JCheckBox("启动时最大化窗口");
    final JCheckBox autoCheckUpdateCheckBox = new JCheckBox("启动时检查更新");
    final JCheckBox unifiedBackgroundCheckBox = new JCheckBox("标题栏与菜单统一背景");
    /**
     * Items are enum constant names, so a stored player name is selected only if it equals one of
     * them exactly.
     */
    final JComboBox<String> playerNameComboBox = new JComboBox<>(Arrays.stream(PlayerEnum.values()).map(Enum::name).toArray(String[]::new));
    final JTextField playerPathField = new JTextField();
    final JCheckBox recordLatestSelectCheckBox = new JCheckBox("嗅探录制使用下方分段与分辨率设置");
    /**
     * Range 0 to 1440 minutes, where 0 means no segmenting and is saved as null.
     */
    final JSpinner segmentMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1440, 1));
    final JCheckBox resolutionCheckCheckBox = new JCheckBox("录制前检查分辨率");
    /**
     * Range 0 to 3650 days, where 0 turns automatic clean-up off.
     */
    final JSpinner clearFileSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 3650, 1));

    /**
     * Modal and owned by the main frame, so the main window takes no input until this dialog
     * closes.
     */
    public SettingDialog() {
        super(App.mainFrame, "常用设置", true);
        JPanel form = ComponentUtil.createFormPanel();
        JButton choosePathButton = new JButton("选择");
        choosePathButton.addActionListener(e -> chooseSavePath());
        // The path field takes the stretchable centre and the choose button keeps its own width on
        // the right, 4 px apart.
        JPanel savePathPanel = new JPanel(new BorderLayout(4, 0));
        savePathPanel.add(savePathField, BorderLayout.CENTER);
        savePathPanel.add(choosePathButton, BorderLayout.EAST);
        ComponentUtil.addFormRow(form, "主题（重启生效）", themeComboBox);
        ComponentUtil.addFormRow(form, "语言（重启生效）", languageComboBox);
        ComponentUtil.addFormRow(form, "字体（重启生效）", fontComboBox);
        ComponentUtil.addFormRow(form, "字号（重启生效）", fontSizeSpinner);
        ComponentUtil.addFormRow(form, "文件保存路径", savePathPanel);
        // Check boxes get an empty label so they line up in the value column.
        ComponentUtil.addFormRow(form, "", defaultMaxWindowCheckBox);
        ComponentUtil.addFormRow(form, "", autoCheckUpdateCheckBox);
        ComponentUtil.addFormRow(form, "", unifiedBackgroundCheckBox);
        ComponentUtil.addFormRow(form, "播放器", playerNameComboBox);
        ComponentUtil.addFormRow(form, "播放器路径", playerPathField);
        ComponentUtil.addFormRow(form, "", recordLatestSelectCheckBox);
        ComponentUtil.addFormRow(form, "分段时长（分钟，0 不分段）", segmentMinuteSpinner);
        ComponentUtil.addFormRow(form, "", resolutionCheckCheckBox);
        ComponentUtil.addFormRow(form, "自动清理几天前的录制（0 关闭）", clearFileSpinner);
        // Fills every widget from config before the form is handed to setFormContent, so the
        // spinner start values are never what the user sees.
        load();
        ComponentUtil.setFormContent(this, form, new JButton("保存"), this::onSave, true);
    }

    /**
     * Copies each config value into its widget. Values that may be null are defaulted here: a null
     * player path becomes empty text and a null segment length becomes 0, the inverse of how
     * onSave stores 0 as null.
     */
    private void load() {
        themeComboBox.setSelectedItem(config.getTheme());
        languageComboBox.setSelectedIndex(config.getLanguageSelected());
        fontComboBox.setSelectedItem(config.getFont());
        fontSizeSpinner.setValue(config.getFontSize());
        savePathField.setText(config.getSaveFilePath());
        defaultMaxWindowCheckBox.setSelected(config.isDefaultMaxWindow());
        autoCheckUpdateCheckBox.setSelected(config.isAutoCheckUpdate());
        unifiedBackgroundCheckBox.setSelected(config.isUnifiedBackground());
        playerNameComboBox.setSelectedItem(config.getPlayerName());
        playerPathField.setText(StrUtil.nullToEmpty(config.getPlayerPath()));
        recordLatestSelectCheckBox.setSelected(config.isRecordLatestSelect());
        segmentMinuteSpinner.setValue(config.getSegmentMinute() == null ? 0 : config.getSegmentMinute());
        resolutionCheckCheckBox.setSelected(config.isResolutionCheck());
        clearFileSpinner.setValue(config.getClearFileSelect());
    }

    /**
     * Opens a folder-only chooser starting at the typed path; only an approved choice replaces the
     * field, so cancelling keeps the current text, and the choice is still validated in onSave.
     */
    private void chooseSavePath() {
        JFileChooser chooser = new JFileChooser(savePathField.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            savePathField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * 校验保存路径后写入配置文件
     */
    void onSave() {
        // Trimmed once so the same value is both validated and stored.
        String savePath = savePathField.getText().trim();
        // On a rejected path the method returns with the dialog open and no setting written.
        if (!MyPathUtil.isValidPath(savePath)) {
            JOptionPane.showMessageDialog(this, "文件保存路径只能允许中文英文数字下划线，请重新选择保存路径");
            return;
        }
        // Creates the folder and any missing parents before the path is stored; an existing folder
        // is left as it is.
        new File(savePath).mkdirs();
        config.setTheme((String) themeComboBox.getSelectedItem());
        config.setLanguageSelected(languageComboBox.getSelectedIndex());
        config.setFont((String) fontComboBox.getSelectedItem());
        // The cast holds because a SpinnerNumberModel built from int arguments yields Integer
        // values.
        config.setFontSize((Integer) fontSizeSpinner.getValue());
        config.setSaveFilePath(savePath);
        config.setDefaultMaxWindow(defaultMaxWindowCheckBox.isSelected());
        config.setAutoCheckUpdate(autoCheckUpdateCheckBox.isSelected());
        config.setUnifiedBackground(unifiedBackgroundCheckBox.isSelected());
        config.setPlayerName((String) playerNameComboBox.getSelectedItem());
        config.setPlayerPath(playerPathField.getText().trim());
        config.setRecordLatestSelect(recordLatestSelectCheckBox.isSelected());
        int segmentMinute = (Integer) segmentMinuteSpinner.getValue();
        // 0 is stored as null and any positive value as is, e.g. 30 stays 30; load maps null back
        // to 0.
        config.setSegmentMinute(segmentMinute > 0 ? segmentMinute : null);
        config.setResolutionCheck(resolutionCheckCheckBox.isSelected());
        config.setClearFileSelect((Integer) clearFileSpinner.getValue());
        // Persisted only after every setter has run.
        config.save();
        // Read back from config after saving; 0 means clean-up is off, so the schedule is not
        // started.
        if (config.getClearFileSelect() > 0) {
            FileManageService.getINSTANCE().startClearSchedule();
        }
        // Reached only on the success path; a rejected path returns earlier and keeps the dialog
        // open.
        dispose();
    }
}
