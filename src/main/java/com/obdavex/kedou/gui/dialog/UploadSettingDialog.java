/*
 * Edits the upload settings held in the shared App.config: the paths of the two cloud-drive
 * command-line tools, whether finished recordings are uploaded, the target drive and the remote
 * directory. The constructor copies config into the fields. onSave writes every field back and
 * calls config.save(). Both the Save button and the two login buttons go through onSave, so each
 * of them stores the whole form. ESC closes the dialog without saving.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.StrUtil;

import com.obdavex.client.upload.UploadManageHelper;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.gui.component.AliyunpanHelper;
import com.obdavex.kedou.gui.component.BaiduyunpanHelper;
import com.obdavex.kedou.utils.BackGroundUtil;
import com.obdavex.kedou.utils.ComponentUtil;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 上传设置：两个网盘工具的路径与登录，录制完成后是否上传、传到哪个网盘的哪个目录
 */
public class UploadSettingDialog extends JDialog {
    /**
     * The order must match the combo box items, because onSave uses the selected index directly as
     * an index into this array.
     */
    private static final String[] TARGETS = {UploadManageHelper.ALIYUNPAN, UploadManageHelper.BAIDUYUNPAN};

    private final ConfigUtil config = App.config;
    final JTextField aliyunpanToolPathField = new JTextField(28);
    final JTextField baiduyunpanToolPathField = new JTextField(28);
    final JCheckBox uploadEnabledCheckBox = new JCheckBox("录制完成后上传");
    final JComboBox<String> targetComboBox = new JComboBox<>(new String[]{"阿里云盘", "百度网盘"});
    final JTextField uploadDirField = new JTextField(28);

    public UploadSettingDialog() {
        super(App.mainFrame, "上传设置", true);
        JPanel form = ComponentUtil.createFormPanel();
        JButton aliyunpanLoginButton = new JButton("阿里云盘登录");
        aliyunpanLoginButton.addActionListener(e -> login(AliyunpanHelper::aliyunpanLogin));
        JButton baiduyunpanLoginButton = new JButton("百度网盘登录");
        baiduyunpanLoginButton.addActionListener(e -> login(BaiduyunpanHelper::byLoginAction));
        ComponentUtil.addFormRow(form, "阿里云盘工具(aliyunpan)路径", aliyunpanToolPathField);
        // This label is built once, so after a login it still shows the old account until the
        // dialog is opened again.
        ComponentUtil.addFormRow(form, "阿里云盘账号：" + StrUtil.blankToDefault(config.getAliyunpanUsername(), "未登录"), aliyunpanLoginButton);
        ComponentUtil.addFormRow(form, "百度网盘工具(bypy)路径", baiduyunpanToolPathField);
        ComponentUtil.addFormRow(form, "", baiduyunpanLoginButton);
        ComponentUtil.addFormRow(form, "", uploadEnabledCheckBox);
        ComponentUtil.addFormRow(form, "上传到", targetComboBox);
        ComponentUtil.addFormRow(form, "网盘目录", uploadDirField);
        aliyunpanToolPathField.setText(StrUtil.nullToEmpty(config.getAliyunpanToolPath()));
        baiduyunpanToolPathField.setText(StrUtil.nullToEmpty(config.getBaiduyunpanToolPath()));
        uploadEnabledCheckBox.setSelected(config.isUploadEnabled());
        // Any stored target other than BAIDUYUNPAN, including null, selects index 0.
        targetComboBox.setSelectedIndex(UploadManageHelper.BAIDUYUNPAN.equals(config.getUploadTarget()) ? 1 : 0);
        uploadDirField.setText(config.getUploadDir());
        // No cancel button is added, so ESC, bound by setFormContent, is the only way to leave
        // without saving.
        ComponentUtil.setFormContent(this, form, new JButton("保存"), () -> {
            onSave();
            dispose();
        }, false);
    }

    /**
     * 先保存工具路径，再在后台走网盘工具的登录对话
     */
    private void login(Runnable loginAction) {
        // Saving first puts the typed tool paths into config before the login action goes to the
        // background executor, which keeps the dialog responsive while the login runs.
        onSave();
        BackGroundUtil.doBackGroup(loginAction);
    }

    void onSave() {
        config.setAliyunpanToolPath(aliyunpanToolPathField.getText().trim());
        config.setBaiduyunpanToolPath(baiduyunpanToolPathField.getText().trim());
        config.setUploadEnabled(uploadEnabledCheckBox.isSelected());
        config.setUploadTarget(TARGETS[targetComboBox.getSelectedIndex()]);
        // A blank directory is stored as /OneRecord, so an empty upload directory is never saved.
        config.setUploadDir(StrUtil.blankToDefault(uploadDirField.getText().trim(), "/OneRecord"));
        config.save();
    }
}
